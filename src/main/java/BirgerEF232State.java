/*
 * Holds the identification strings and the aperture and focus settings of a lens driven through an
 * EF232 adaptor, on top of the fields from CameraState. equals matches only another
 * BirgerEF232State whose own fields and superclass fields all agree. copy assigns every field from
 * source to destination, then delegates to the superclass copy.
 */
import java.io.Serializable;

/**
    <p>A BirgerEF232State object is a convenient package for the operating parameters of a
    lens controlled via an EF232 adaptor.</p>
*/

class BirgerEF232State extends CameraState implements Serializable {

  public BirgerEF232State() {
    super();
    // The superclass constructor runs first, so these assignments replace its values for timeout,
    // retries and ctrlmode.
    timeout = (short) 1000;
    retries = 2;
    ctrlmode = MINUPLOAD;
  }

  // Test equality for a CameraState.

  public boolean equals(CameraState testState) {
    // Any other CameraState subclass is never equal.
    if (testState instanceof BirgerEF232State)
        return equals((BirgerEF232State) testState);
    else
        return false;
  }

  // Test equality for an BirgerEF232State.

  public boolean equals(BirgerEF232State testState) {
      // Strings are compared with equals, so all eight string fields of this object must be
      // non-null; they start as empty strings. The numeric fields are compared exactly with ==.
      if (this.lensID.equals(testState.lensID) && this.hardwareID.equals(testState.hardwareID)
          && this.serialID.equals(testState.serialID) && this.versionID.equals(testState.versionID)
          && this.libraryID.equals(testState.libraryID)
          && this.focusAxis.equals(testState.focusAxis)
          && this.zoomAxis.equals(testState.zoomAxis) && this.apertureAxis.equals(testState.apertureAxis))

          if ((this.aperture == testState.aperture) && (this.apertureMax == testState.apertureMax)
              && (this.apertureMin == testState.apertureMin) && (this.apertureIndices == testState.apertureIndices)
              && (this.fstopindex == testState.fstopindex) && (this.focusMaxIndex == testState.focusMaxIndex)
              && (this.focus == testState.focus) && (this.focusslop == testState.focusslop))

              return (super.equals(testState));

      // Reached when either group of fields differs.
      return false;
  }

  // Copy a CameraState to the current BirgerEF232State.

  public void copy(CameraState src, CameraState dst) {
    // Mixed state types are rejected with IllegalArgumentException rather than being partly
    // copied.
    if(src instanceof BirgerEF232State && dst instanceof BirgerEF232State)
      copy((BirgerEF232State) src, (BirgerEF232State) dst);
    else
      throw new IllegalArgumentException();
  }

  // Copy a BirgerEF232State to another BirgerEF232State.

  public void copy(BirgerEF232State src, BirgerEF232State dst) {
      // Every field that equals compares is assigned here, so after the superclass copy the two
      // objects compare equal.
      dst.lensID = src.lensID;
      dst.hardwareID = src.hardwareID;
      dst.serialID = src.serialID;
      dst.versionID = src.versionID;
      dst.libraryID = src.libraryID;
      dst.apertureAxis = src.apertureAxis;
      dst.zoomAxis = src.zoomAxis;
      dst.focusAxis = src.focusAxis;
      dst.aperture = src.aperture;
      dst.apertureMax = src.apertureMax;
      dst.apertureMin = src.apertureMin;
      dst.apertureIndices = src.apertureIndices;
      dst.focusMaxIndex = src.focusMaxIndex;
      dst.focus = src.focus;
      dst.focusslop = src.focusslop;
      dst.fstopindex = src.fstopindex;

      super.copy(src, dst);
  }

  // State data:

  /**
      <p>Lens identification.</p>
  */
  public String lensID = "";
  public String hardwareID = "";
  public String serialID = "";
  public String versionID = "";
  public String libraryID = "";

  public String apertureAxis = "";
  public String zoomAxis = "";
  public String focusAxis = "";

  public double aperture = 0.0;
  public double apertureMax = 0.0;
  public double apertureMin = 0.0;
  public int apertureIndices = 0;
  /**
   * This field has no initializer, so it starts at 0.0, yet it is still compared and copied like
   * the others.
   */
  public double fstopindex;

  public int focusMaxIndex = 0;
  public int focus = 0; // The current focus.
  public int focusslop = 1; // A fuzz in focus determination.

}
