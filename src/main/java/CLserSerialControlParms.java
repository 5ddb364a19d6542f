/*
 * Describes Camera Link serial ports for the port chooser, using the device name and a port count.
 * Each port entry begins with a character whose code is its 1-based number, and entry 0 is
 * "Disabled" with code 0. Line settings are fixed single choices, and updatePortList refreshes the
 * port count from the native library.
 */
import java.io.Serializable;

//////////////////////////////////////////////////////////////////////////////
// * The <i>CLserSerialControlParms</i> class provides API-specific functionality
// for the implementation of the <i>SerialControlParms</i> class. *
//////////////////////////////////////////////////////////////////////////////

class CLserSerialControlParms extends SerialControlParms implements Cloneable,
  Serializable {

  protected String devname;
  protected int nDevIndex;
  
  public CLserSerialControlParms(String dev, int nDevIndex) {
    super();
    this.devname = dev;
    this.nDevIndex = nDevIndex;
    // With use3 the default is the first port, whose leading char code 1 means port 1.
    if (use3)
      port = guiDefaultPort();
  }

  public String guiDefaultPort() {
    return "\001"+"clser"+devname+" "+Integer.toString(0);
  }

  /**
   * With nDevIndex 2 this returns three entries: Disabled, port 1 "clser<devname> 0" and port 2
   * "clser<devname> 1".
   */
  public String[] guiOpenPorts(boolean disabledOrSearchOn) {
    // disabledOrSearchOn not honored by CameraLink
    String[] portname = new String[1+nDevIndex];
    portname[0] = "\000"+"Disabled";
    for ( int i=0; i<nDevIndex; i++ )
      portname[1+i] = new String(new char[]{(char)(1+i)})+
          "clser"+devname+" "+Integer.toString(i);
    return portname;    
  }

  public String[] guiSearchPort() {
    return new String[0]; // not implemented
  }

  public int[] guiBits(int portopen) {
    return new int[]{8};
  }

  public int[] guiParity(int portopen) {
    return new int[]{'n'};
  }

  public int[] guiStopbits(int portopen) {
    return new int[]{10};
  }

  public int[] guiFlow(int portopen) { // port==1 .. n
    return new int[]{0};
  }
  
  public String guiLabel() {
    return "Camera Link";
  }
  
  public void updatePortList() {
    String regparms = WinPeer.RegQueryValueString(
                          "HKEY_LOCAL_MACHINE", "software\\cameralink",
                          "CLSERIALPATH");
    int[] numSerialPort = new int[]{0};
    // A failed query keeps the port count given to the constructor.
    if (CamPeer.clGetNumSerialPorts(regparms+"\\"+"clser"+devname, numSerialPort) >= 0)
      nDevIndex = numSerialPort[0];
  }

} // class CLserSerialControlParms
