import java.io.Serializable;

/**
 * Data Layer descriptor...
 *
 * Values placed in pixel data are described by this structure.
 */
class Jpximagedata
  implements Cloneable, Serializable
{
  // Given request...
  int            pixietype;     // Type of pixies
  int            pixies;        // Pixies in a pixel

  // Pixel usage (pixelhint, i_bitsused)...
  int            pixelhint;      // Pixel usage
  int            i_bitsused;     // Pixel bits used

  // Data formatting (i_bitsxsb, i_endian and i_dirty{read|rite})...
  int            i_bitsxsb;
  int            i_dirtyread;
  int            i_dirtyrite;
  int            i_endian;

  // (real) Limits...
  float          r_minvalue;     // minimum value
  float          r_maxvalue;     // maximum value

  /**
   * Default constructor
   */
  public Jpximagedata() {
  }

  /**
   * A pixelsize of 0 rejects an unrecognised pixietype. pixies must be between 1 and 32.
   */
  public Jpximagedata(int pixietype, int i_bitsused, int pixies
    , int pixelhint)
  {
    int sizeinbytes = Jpximage.pixelsize(pixietype);
    if (sizeinbytes == 0 
      || pixies < 1 
      || pixies > 32)
    {
      throw new IllegalArgumentException();
    }

    this.pixietype = pixietype;
    this.pixelhint = pixelhint;
    this.pixies = pixies;

    // An i_bitsused of 0 means all bits; for a 2-byte pixie it becomes 16.
    if (isUint()) {
      // Integer value; 0 bits used means all bits...
      if (i_bitsused == 0)
        i_bitsused = sizeinbytes * 8;
      if (i_bitsused <= 0
        || i_bitsused > sizeinbytes * 8)
      {
        throw new IllegalArgumentException();
      }
      this.i_bitsused = i_bitsused;
      i_dirtyrite =
      i_dirtyread = 0;
      i_endian = 0;
      // 768 when every bit is used, 512 otherwise. For example, 12 of 16 bits gives 512.
      i_bitsxsb = 768;
      if (i_bitsused != sizeinbytes * 8)
      { // Not all bits used...
        i_bitsxsb = 512;
      }
    } else {
      // Real value...
      this.r_minvalue = 0.0f;
      // Real types get the limits 0 to 1, while their bit and format fields stay 0.
      this.r_maxvalue = 1.0f;
    }
    
  }

  @Override
  public String toString()
  { // Image contents...
    String pixelhintName = Jpximage.hintToString(pixelhint);
    String pixelhintStr;
    // Hints without a name are shown in hex, for example 0x1f.
    if (pixelhintName.equals("Undefined") || pixelhintName.equals("Unknown"))
      pixelhintStr = "0x" + Integer.toString(pixelhint, 16);
    else
      pixelhintStr = "\"" + pixelhintName + "\"";

    return "(Type=" + pixietype 
         + ",Pixies=" + pixies 
         + ",Pixelhint=" + pixelhintStr   
         + ",Bitsused=" + i_bitsused 
         + ",Bitsxsb=" + i_bitsxsb 
         + ")"; 
  }
  
  @Override
  public Object clone() {
    try {
      return super.clone();

    } catch (CloneNotSupportedException e) {

      // This should never happen!!
      throw new InternalError();
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Jpximagedata) {
      Jpximagedata id = (Jpximagedata) obj;
      // Float limits are compared with ==, so a NaN limit never compares equal.
      return (this.pixietype == id.pixietype 
           && this.pixies == id.pixies 
           && this.pixelhint == id.pixelhint 
           && this.i_bitsused == id.i_bitsused 
           && this.i_bitsxsb == id.i_bitsxsb 
           && this.i_dirtyread == id.i_dirtyread 
           && this.i_dirtyrite == id.i_dirtyrite 
           && this.i_endian == id.i_endian 
           && this.r_minvalue == id.r_minvalue 
           && this.r_maxvalue == id.r_maxvalue);
    }
    return false;
  }
  
  /** Report whether the pixie type is real (types 16 and 32)
    @return true if the pixies are real **/
  public boolean isReal()
  { // Return functional is real...
    // Types that are neither real nor uint make both isReal and isUint return false.
    if (pixietype == 16
      || pixietype == 32)
      return true;
    else
      return false;
  }
  /** Report whether the pixie type is unsigned integer (types 1, 2, 4, 8)
    @return true if the pixies are uint**/
  public boolean isUint()
  { // Return functional is uint...
    if (pixietype == 1
     || pixietype == 2
     || pixietype == 4
     || pixietype == 8)
      return true;
    else
      return false;
  }
}
