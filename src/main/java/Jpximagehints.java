import java.io.Serializable;

/**
 * Unit descriptor...
 *
 * This structure is used to provide informative units in images.
 */
class Jpximagehints
  implements Cloneable, Serializable
{
  // Pixel lengths...
  float pixelwidth;           // Size of a pixel in X units
  float pixelheight;          // Size of a pixel in Y units
  float pixeldepth;           // Size of a pixel in Z units

  // Units designations...
  short widthunits;          // X units
  short heightunits;         // Y units
  short depthunits;          // Z units

  /**
   * Default constructor
   */
  public Jpximagehints() {
  }

  // Unit codes are truncated to a byte
  public Jpximagehints(float pixelwidth, float pixelheight, float pixeldepth,
                       int widthunits, int heightunits, int depthunits) 
  {
    this.pixelwidth = pixelwidth;
    this.pixelheight = pixelheight;
    this.pixeldepth = pixeldepth;
    // The byte cast keeps the low 8 bits, sign extended: 200 becomes -56, and 0x1FF becomes -1.
    this.widthunits = (short) (byte) widthunits;
    this.heightunits = (short) (byte) heightunits;
    this.depthunits = (short) (byte) depthunits;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Jpximagehints) {
      Jpximagehints im = (Jpximagehints) obj;
      // Lengths are compared with ==, so a NaN length is never equal, while 0.0 equals -0.0.
      return (this.pixelwidth == im.pixelwidth
           && this.pixelheight == im.pixelheight 
           && this.pixeldepth == im.pixeldepth
           && this.widthunits == im.widthunits 
           && this.heightunits == im.heightunits 
           && this.depthunits == im.depthunits);                                                                   
    }
    return false;
  }


  @Override
  public Object clone() {
    try {
      // All fields are primitives, so the shallow copy is complete.
      return super.clone();

    } catch (CloneNotSupportedException e) {

      // This should never happen!!
      throw new InternalError();
    }
  }

  @Override
  public String toString()
  {
    // Codes without a name are shown in hex. A negative code such as -56 prints as 0x-38.
    String widthUnitsName = Jpximage.unitToString(widthunits);
    String widthUnitsStr;
    if (widthUnitsName.equals("Unknown") || widthUnitsName.equals("Undefined"))
      widthUnitsStr = "0x" + Integer.toString(widthunits, 16);
    else
      widthUnitsStr = "\"" + widthUnitsName + "\"";

    String heightUnitsName = Jpximage.unitToString(heightunits);
    String heightUnitsStr;
    if (heightUnitsName.equals("Unknown") || heightUnitsName.equals("Undefined"))
      heightUnitsStr = "0x" + Integer.toString(heightunits, 16);
    else
      heightUnitsStr = "\"" + heightUnitsName + "\"";

    String depthUnitsName = Jpximage.unitToString(depthunits);
    String depthUnitsStr;
    if (depthUnitsName.equals("Unknown") || depthUnitsName.equals("Undefined"))
      depthUnitsStr = "0x" + Integer.toString(depthunits, 16);
    else
      depthUnitsStr = "\"" + depthUnitsName + "\"";

    return "(pixelwidth=" + pixelwidth 
         + ",pixelheight=" + pixelheight 
         + ",pixeldepth=" + pixeldepth 
         + ",widthunits=" + widthUnitsStr 
         + ",heightunits=" + heightUnitsStr 
         + ",depthunits=" + depthUnitsStr 
         + ")";
  }

}
