/*
 * Holds settings for a port that may be RS-232 or Camera Link, built with portopen and open both
 * 0, 8 bits, 10 stop bits and flow 0, and offers a combined port list. Camera Link entries lead
 * with a char of 4097 or more, the test CamLinkCOMSerialControl.open uses to pick the Camera Link
 * port.
 */
import java.io.Serializable;

class CamLinkCOMSerialControlParms
  extends RS232SerialControlParms
  implements Cloneable, Serializable
{
  protected String devname;
  protected int    nDevIndex;
  
  //--------------------------------------------------------------------------
  public CamLinkCOMSerialControlParms(String devname, int nDevIndex, int parity, int baud)
  {
    super();

    this.portopen= 0;
    this.open    = 0;
    this.baud    = baud;
    this.bits    = 8;
    this.parity  = parity;
    this.stopbits= 10;
    this.flow    = 0;

    this.devname = devname;
    this.nDevIndex  = nDevIndex;
  }

  public CamLinkCOMSerialControlParms(String devname, int nDevIndex, int parity)
  {
    // Passes parity 110 and baud 9600 to the full constructor, whatever parity is given.
    this(devname, nDevIndex, 110, 9600);
  }

  public CamLinkCOMSerialControlParms(String devname, int nDevIndex)
  {
    this(devname, nDevIndex, 110);
  }


  public String[] guiOpenPorts(boolean com2AlsoCam)
  {
    String[] rs232Ports = super.guiOpenPorts(true);
    // RS-232 entries keep their positions and Camera Link entries follow; with 3 RS-232 entries
    // and nDevIndex 2 the result has 5, with lead chars 4097 and 4098 at indexes 3 and 4.
    String[] camlinkPorts = new String[rs232Ports.length+nDevIndex];

    System.arraycopy(rs232Ports, 0, camlinkPorts, 0, rs232Ports.length);

    // Build the camlink port strings
    for ( int i=0; i<nDevIndex; i++ ) {
      camlinkPorts[rs232Ports.length+i] =
          new String(new char[] {(char)(4097+i)})+"clser"+devname+" " + Integer.toString(i);
    }

    return camlinkPorts;
  }


  public String[] guiSearchPort() // doesn't exist
  {
    return new String[] {};
  }

  public int[] guiBits(int nBits)
  {
    return new int[] { 8 };
  }

  public int[] guiParity(int parity)
  {
    return new int[] { 110 };
  }

  public int[] guiStopbits(int stopbits)
  {
    return new int[] { 10 };
  }

  public int[] guiFlow(int flow)
  {
    return new int[] { 0 };
  }

  public String guiLabel()
  {
    return "Serial";
  }

  public Object clone()
  {
    return super.clone();
  }

  public String toString()
  {
    return "("+
      "port="+portopen+","+
      "baud="+baud+","+
      "bits="+bits+","+
      "parity="+parity+","+
      "stopbits="+stopbits+","+
      "flow="+flow+
      ")";
  }
}

// end of file
