import java.io.Serializable;

/**
 * Control parameters for the 1394 camera control interface.
 */
class KxclibFireWireSerialControlParms extends SerialControlParms implements Cloneable, Serializable
{ 
  
  /**
   * Only open is set. With open == 0, open() on a serial control given these parameters succeeds
   * but leaves the port closed, so no transfers take place until open is changed.
   */
  public KxclibFireWireSerialControlParms()
    { this.open = 0; }

  /**
   * The same entry is returned for guiOpenPorts() whether open is true or false, so the GUI shows
   * one fixed port choice for this interface.
   */
  public String guiDefaultPort()
    { return "\u0fffEnabled"; }
 
  /**
   * Overload to return list of open ports on GUI seach and serial list. Useful
   * if Java library is not running on device that the port is physically
   * attached or something like a USB RS-232 converter-dongle is being used.
   *
   * @param open true for open, false for closed (or searchable for unopened)
   */
  public String[] guiOpenPorts(boolean open)
    { return new String[] { "\u0fffEnabled" }; } 
  
  /**
   * Return entry for searching ports.
   * <p>
   * Returns a zero length String array (so no serial search).
   */
  public String[] guiSearchPort()
    { return new String[0]; }

  /**
   * Return the list of selectable bits values: 8-bit data only.
   * 
   * @param bitsIndex Used to figure current bits setting
   * 
   * @return a one element int array
   */
  public int[] guiBits(int bitsIndex)
    { return new int[] { 8 }; }

  /**
   * Return the list of selectable parity values.
   *
   * @param index Used to figure current parity setting
   * 
   * @return a one element int array
   */
  public int[] guiParity(int index) 
    { return new int[] { 110 }; } 

 /**
   * Return the list of selectable stopbit values: one value only.
   * 
   * @param index Used to figure current stopbits setting
   * 
   * @return a one element int array
   */
  public int[] guiStopbits(int index) 
    { return new int[] { 10 }; } 
  
  /**
   * Return the list of selectable flow control values: 0 only.
   * 
   * @param index Used to figure current flow setting
   * 
   * @return a one element int array
   */
  public int[] guiFlow(int index)
    { return new int[] { 0 }; }

  /**
   * Return the label for the panel. (eg, 1394 Ctrl).
   * 
   * @return "1394 Ctrl"
   */
  public String guiLabel()
    { return "1394 Ctrl"; }


}
