import java.io.Serializable;

/**
 * CISVCCG22V31State -- Specs for the CIS VCC-G22V31 camera.
 * <p>
 * This class contains all publically accessible state
 * of the camera at all times.
 *
 */
class CISVCCG22V31State extends CameraState
                       implements Serializable {

  // image dimensions
  public int   MAXWIDTH = 648;
  /**
   * Matches the 494 lines of the Normal scan mode.
   */
  public int   MAXHEIGHT = 494;

  // control loop
  public double gain = 0.;           // -1 - 12 dB
  /**
   * The default is above the 8.3359 ms that the control panel allows, and the panel clamps it on
   * construction.
   */
  public double exposure = 30.;      // millisecs
  public int    data = 10;           // 8 or 10 bit
  // trigger
  public int    trigPolarity = 'p';  // p or n
  public int    trigReset = 'v';     // v or h
  // timing
  public int    trigMode = 'n';      // n or s or p
  public int    scanMode = 494;      // 494, 310, 222 or 124 lines


  /**
   * Constructor--Initializes variables.
   */
  public CISVCCG22V31State() {
  }

  /**
   * Get a copy.
   * @return Identical but different.
   */
  @Override
  public Object clone() {
    // All fields declared in this class are primitives, so the shallow Object clone gives
    // independent copies of them.
    return (CISVCCG22V31State)super.clone();
  }

  /**
   * Is this same as?
   * @param other The other thing.
   * @return True if they're the same.
   */
  @Override
  public boolean equals(CameraState other) {
    if (other instanceof CISVCCG22V31State) {
      return equals((CISVCCG22V31State)other);
    }
    return false;
  }

  /**
   * Is this same as?
   * @param other The other thing.
   * @return True if they're the same.
   */
  public boolean equals(CISVCCG22V31State other) {
    // Exposure and gain are compared with ==, so values that differ only by rounding count as
    // different.
    return ((this.exposure == other.exposure) &&
            (this.trigPolarity == other.trigPolarity) &&
            (this.trigReset == other.trigReset) &&
            (this.trigMode == other.trigMode) &&
            (this.scanMode == other.scanMode) &&
            (this.gain == other.gain) &&
            (this.data == other.data) &&
            super.equals(other));
  }

  /**
   * Copy a source into a destination.
   * @param what Source state.
   * @param into Buffer into which to copy.
   */
  @Override
  public void copy(CameraState what, CameraState into) {
    // Both arguments must be this class; a mismatch throws IllegalArgumentException.
    if (what instanceof CISVCCG22V31State && into instanceof CISVCCG22V31State) {
      copy((CISVCCG22V31State)what, (CISVCCG22V31State)into);
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Copy a source into a destination.
   * @param what Source state.
   * @param into Buffer into which to copy.
   */
  public void copy(CISVCCG22V31State what, CISVCCG22V31State into) {
    // Copies the seven camera settings but not MAXWIDTH or MAXHEIGHT.
    into.trigPolarity = what.trigPolarity;
    into.trigReset = what.trigReset;
    into.trigMode = what.trigMode;
    into.scanMode = what.scanMode;
    into.exposure = what.exposure;
    into.gain = what.gain;
    into.data = what.data;
    super.copy(what, into);
  }
}
