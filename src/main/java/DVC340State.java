/*
 * Holds one camera's identity values, read from the device, and its adjustable gain, offset and
 * AOI settings, as public fields the control reads and writes directly. equals and copy cover
 * every field declared here and then defer to CameraState for inherited ones. The CameraState
 * overloads accept only DVC340State: equals returns false otherwise and copy throws
 * IllegalArgumentException.
 */
import java.io.Serializable;

class DVC340State extends CameraState implements Serializable {
  // All necessary settings for camera, AND anything needed to
  // draw the GUI or perform computations

  // Static, intrinsic

  public int serialNumber=0;
  public int firmware=0;
  /**
   * Starts non-null, which the CCDType.equals call in equals relies on.
   */
  public String CCDType="";
  public int version=0;
  public int XDim=0;
  public int YDim=0;
  public int port=0;
  public int grayCode=0;

  // State

  public int gain=0;
  public int offset=0;
  public int aoiLeft=0, aoiTop=0, aoiWidth=0, aoiHeight=0;
  /**
   * Treated as a switch: zero means off and any nonzero value means on.
   */
  public int aoi=0;

  // Constructor

  public DVC340State() {
  }

  // Equality testing

  public boolean equals (CameraState b) {
    // Catches calls made with a CameraState-typed argument and forwards real DVC340State objects
    // to the typed overload.
    if (b instanceof DVC340State)
      return (equals((DVC340State)b));
    else
      return (false);
  }

  public boolean equals (DVC340State b) {

    if (!CCDType.equals(b.CCDType))
      return (false);

    // Then value comparisons

    if (serialNumber!=b.serialNumber||firmware!=b.firmware||version!=b.version||
        XDim!=b.XDim||YDim!=b.YDim||port!=b.port||grayCode!=b.grayCode||
        gain!=b.gain||offset!=b.offset||
        aoiLeft!=b.aoiLeft||aoiTop!=b.aoiTop||aoiWidth!=b.aoiWidth||aoiHeight!=b.aoiHeight||
        aoi!=b.aoi)
      return (false);
    return (super.equals(b));
  }

  // Duplication and copying

  public Object clone() {
    // No field work is done here; the returned object comes from CameraState's clone.
    DVC340State it=(DVC340State)super.clone();
    return (it);
  }

  public void copy(CameraState a,CameraState b) {
    if (a instanceof DVC340State&&b instanceof DVC340State)
      copy((DVC340State)a,(DVC340State)b);
    else throw(new IllegalArgumentException());
  }

  /**
   * Copies from a into b, so a is the source; the control calls n.copy(n,state) to load n into its
   * own state.
   */
  public void copy(DVC340State a,DVC340State b) {
    b.serialNumber=a.serialNumber;
    b.firmware=a.firmware;
    b.CCDType=a.CCDType;
    b.version=a.version;
    b.XDim=a.XDim;
    b.YDim=a.YDim;
    b.port=a.port;
    b.grayCode=a.grayCode;
    b.gain=a.gain;
    b.offset=a.offset;
    b.aoiLeft=a.aoiLeft;
    b.aoiTop=a.aoiTop;
    b.aoiWidth=a.aoiWidth;
    b.aoiHeight=a.aoiHeight;
    b.aoi=a.aoi;
    super.copy(a,b);
  }
}
