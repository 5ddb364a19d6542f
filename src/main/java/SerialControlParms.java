import java.io.Serializable;

// ===========================================================================
/** Class SerialControlParms defines the parameters to be passed to
  * SerialControl and is implemented in SerialControl subclass.
  * @see SerialControl
*/
abstract class SerialControlParms implements Cloneable, Serializable
  {
//// ///
////////                    SerialControlParms data
////////

   // RS232/serial parms
   public int open = 0;
   /**
    * The first char is a tag, not part of the name: portName() returns from index 1 on, and
    * SerialControlParmsMux stores the device choice in its top four bits. The default "\0" carries
    * no name.
    */
   public String port = "\0";
   public int baud = 9600;
   public int bits = 8;
   public int parity = 110;
   public int stopbits = 20;
   public int flow = 0;
   /**
    * The older form of the port choice, read where use3 is false: the 1-based port number, 0 for
    * none.
    */
   public int portopen = 0;
   /**
    * true: the port is chosen by open and port, as RS232ParmPanel sets them; false: by portopen.
    */
   public static final boolean use3 = true;

//// ///
////////                        Abstract methods
// =====================================================
  public abstract String[] guiOpenPorts(boolean none);
// =====================================================
  public abstract String[] guiSearchPort();
// =====================================================
  public abstract int[] guiBits(int deflt);
// =====================================================
  public int[] guiBaud(int deflt)
    {
       // Other platforms get an empty list, leaving no baud rate to offer.
       if (WinPeer.isLinux())
         return new int[] {110,300,600,1200,2400,4800,9600,
           19200,38400,57600,115200,230400};
       else if (WinPeer.isWindows())
          return new int[] {110,300,600, // Win32
             1200,2400,4800,9600,14400,19200,
             38400,56000,57600,115200,128000,256000};
       else
         return new int[0];
    }
	
 // =====================================================
 /** set device-limited set of possible baudrates for interface.
   * Subclass can override.
   * @param baud set of baudrate values
 */
  public void setDeviceBaudRates(int[] baud)
    {
    }
  
// =====================================================
  public abstract int[] guiParity(int deflt);
// =====================================================
  public abstract int[] guiStopbits(int deflt);
// =====================================================
  public abstract int[] guiFlow(int deflt);
// =====================================================
  public abstract String guiLabel();
// =====================================================
  public String guiDefaultPort()
    {
      // Returns the first port whose tag is neither '\0' nor 0xFFFF. Entries built like
      // guiNonePort() and guiDisabledOpenPort() start with '\0' and are skipped. Each entry must
      // be non-empty.
      String[] str = guiPorts(false);
      if (str != null)
        for (int i=0; i<str.length; i++)
          if (str[i].charAt(0) != '\0' && str[i].charAt(0) != 0xFFFF)
            return str[i];
      // Returned when no port qualifies or guiPorts returns null.
      return "\0";
    }
  /** returns set of possible port names -- mux support
    */
    // =====================================================
  public String[] guiPorts(boolean none)
    { return guiOpenPorts(none); }
  // =====================================================
  public String guiDisabledOpenPort()
    { return "\0None - Disabled"; }
  // =====================================================
  public String guiNonePort()
    { return "\0(none)"; }
  // =====================================================
  public void updatePortList(boolean delayable)
    { }
  // =====================================================
  public String guiScriptLabel()
    { return guiLabel(); }
// =====================================================
  public String guiName()
    { return guiLabel(); }
// =====================================================
  public String portName()
    { if (open != 0) return port.substring(1); else return ""; }
// =====================================================
  public Object clone()
   {
     // Shallow copy; the class is Cloneable, so CloneNotSupportedException cannot occur here.
     try { return super.clone(); }
     catch (CloneNotSupportedException e) { throw new InternalError(); }
   }
  }
