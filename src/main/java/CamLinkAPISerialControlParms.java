/*
 * Describes Camera Link serial settings for one device name and port count, and supplies the
 * choice lists a GUI offers: a port list, and one fixed value each for bits, parity, stop bits and
 * flow, whatever default is passed.
 */
import java.io.Serializable;

class CamLinkAPISerialControlParms
  extends    SerialControlParms
  implements Cloneable, Serializable
{
  protected String devname;
  protected int    nDevIndex;

  //--------------------------------------------------------------------------
  public CamLinkAPISerialControlParms(String devname, int nDevIndex)
  {
    super();

    this.devname = devname;
    this.nDevIndex = nDevIndex;
  }

  public String[] guiOpenPorts(boolean disabled)
  {
    // Slot 0 is Disabled with lead char 0, then one entry per port with lead char 1+i; nDevIndex 2
    // gives Disabled, clser<devname> 0 and clser<devname> 1.
    String[] ports = new String[nDevIndex+1];

    ports[0] = '\0'+"Disabled";
    for (int i=0; i<nDevIndex; i++) {
      ports[i+1] = new String(new char[] {(char)(1+i)})+"clser"+devname+" " + Integer.toString(i);
    }

    return ports;
  }

  public String[] guiSearchPort() // doesn't exist
  {
    return new String[] {};
  }

  public int[] guiBits(int deflt)
  {
    return new int[] { 8 };
  }

  public int[] guiParity(int deflt)
  {
    return new int[] { 110 };
  }

  public int[] guiStopbits(int deflt)
  {
    return new int[] { 10 };
  }

  public int[] guiFlow(int deflt)
  {
    return new int[] { 0 };
  }

  public String guiLabel()
  {
    return "Camera Link";
  }
}

// end of file
