import java.io.Serializable;

/**
 * Serial port parameters for the Camera Link serial interface.
 */
class KxclibCamLinkSerialControlParms extends RS232SerialControlParms implements Cloneable, Serializable
{
  private int[] baudRateList = null;

  public KxclibCamLinkSerialControlParms(boolean isOpen, int p, int baud)
    { 
    this.baud = baud;
    this.bits = 8;
    this.parity = p;
    this.stopbits = 10;
    this.flow = 0; // no flow
    this.open = isOpen?1:0;
    if (isOpen) // set port always enabled
      this.port = "\u0fffEnabled";
    }

  public KxclibCamLinkSerialControlParms(boolean isOpen, int p)
   { this(isOpen, p, 9600); }

  public KxclibCamLinkSerialControlParms(boolean isOpen)
    { this(isOpen, 110); }

  public KxclibCamLinkSerialControlParms()
    { this(false); }

  public String guiDefaultPort()
    { return "\u0fffEnabled"; }

  /**
   * Override this method if rs-232 is used and not all values of baud are
   * supported (or you want to constrain to particular values).
   *
   * @param bitsI index, if available may be used to alter return
   */
  public int[] guiBaud(int bitsI)
   {
   int[] xrefCXP = new int[] { 9600, 19200, 38400, 57600, 115200, 230400,
      460800, 921600 };
   if (baudRateList != null)
      return IntX.intersection(baudRateList, xrefCXP);
   else
      return xrefCXP;
   }

  /**
   * Identify device baud rates. If set, this set is intersected with
   * those supported by the serial port and used to set the allowed serial
   * baud rates between camera and host.
   * 
   * @param rates list of supported baud rates
   */
  public void setDeviceBaudRates(int[] rates)
    { baudRateList = rates; }

  /**
   * Overload to return list of open ports on GUI seach and serial list. Useful
   * if Java library is not running on device that the port is physically
   * attached or something like a USB RS-232 converter-dongle is being used.
   *
   * @param open true for open, false for closed (or searchable for unopened)
   */
  public String[] guiOpenPorts(boolean open)
    { return open?new String[] { "\u0fffCamera Link" } : new String[] { "\u0fffEnabled" }; }

  /**
   * Return list of closed and/or searchable ports.
   *
   * @param open true for open, false for closed (or searchable for unopened)
   */
  public String[] guiPorts(boolean open)
    { return (open?new String[] { "\u0fffCamera Link" }:null); }

  /**
   * Return entry that means closed/disabled.
   */
  public String guiDisabledOpenPort()
    { return "\0" + "Disabled"; }

  /**
   * Return entry that means no open port(s). This entry is always first in the
   * list (or null)
   *
   * @return the list entry that represents "nothing" chosen.
   */
  public String guiNonePort()
    { return null; }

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
   * @param index Used to figure current bits setting
   * 
   * @return a one element int array
   */
  public int[] guiBits(int index)
    { return new int[] { 8 }; }

  /**
   * Return the list of selectable parity values.
   *
   * @param index Used to figure current parity setting
   * 
   * @return a one element int array holding the current parity
   */
  public int[] guiParity(int index)
    { return new int[] { parity }; }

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
   * Return the label for the serial panel.
   * 
   * @return "Serial"
   */
  public String guiLabel()
    { return "Serial"; }
  
}
