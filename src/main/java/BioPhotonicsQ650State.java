import java.io.Serializable;

/**
 <p>A BioPhotonicsQ650State object
 is a convenient package for the operating parameters of an
 application of a BioPhotonicsQ650 camera.</p>
 */
class BioPhotonicsQ650State extends CameraState implements Serializable {

  /**
   * Sets ctrlmode after the base constructor, so this value replaces any value set there.
   */
  public BioPhotonicsQ650State() {
    super();
    ctrlmode = MINUPLOAD;
  }

  // Test equality for a CameraState.

  public boolean equals(CameraState testState) {
    if (testState instanceof BioPhotonicsQ650State)
        return equals((BioPhotonicsQ650State) testState);
    else
        return false;
  }

  // Test equality for a BioPhotonicsQ650State.

  public boolean equals(BioPhotonicsQ650State testState) {
    // Compares the same five fields that copy transfers. Keep the two in step when adding a field.
    if ((this.gain != testState.gain)
      || (this.blacklevel != testState.blacklevel)
      || (this.exposure != testState.exposure)
      || (this.scanmode != testState.scanmode)
      || (this.timing != testState.timing))

        return false;
    return super.equals(testState);
  }

  // Copy a CameraState to the current BioPhotonicsQ650State:

  public void copy(CameraState src, CameraState dst) {
    // An argument of any other type throws IllegalArgumentException.
    if(src instanceof BioPhotonicsQ650State && dst instanceof BioPhotonicsQ650State)
      copy((BioPhotonicsQ650State) src, (BioPhotonicsQ650State) dst);
    else
      throw new IllegalArgumentException();
  }

  // Copy a BioPhotonicsQ650State to another BioPhotonicsQ650State:

  public void copy(BioPhotonicsQ650State src, BioPhotonicsQ650State dst) {
      dst.gain = src.gain;
      dst.blacklevel = src.blacklevel;
      dst.exposure = src.exposure;
      dst.scanmode = src.scanmode;
      dst.timing = src.timing;

      super.copy(src, dst);
  }

  // State data:

  public double gain = 0;           // Units: db.
  public double blacklevel = 0;     // Units: %.
  public double exposure = 30;      // Units: ms.
  /**
   * Character codes: scanmode is 'p' or 'i', and timing is 'c' or 'p'. The control tests these
   * exact values.
   */
  public int scanmode = 'p';
  public int timing = 'c';
}
