/*
 * Holds one set of camera settings: identity, temperature, gain, offset, exposure and trigger
 * sources, four exposure values, a ganged exposure and a line rate. equals compares every field
 * and then defers to CameraState. clone gives the copy its own exposure array. copy writes the
 * fields one by one into an existing target and finishes with the superclass fields.
 */
import java.io.Serializable;

//////////////////////////////////////////////////////////////////////////////
// * The <i>CMOSIcisState</i> class provides a mechanism for the user to handle
// changes in camera settings without compromising the integrity of
// asynchronous acquisition operations. *
//////////////////////////////////////////////////////////////////////////////

class CMOSIcisState extends CameraState implements Serializable {
  public String id = "";
  public int temp = 0;
  public int gain = 1;
  public int offset = -260;
  public int expSource = 105; // discriminate between internal/external
  public int expChannels = 1;
  public int trigSource = 105; // discriminate between internal/external
  public double[] exposure = {0.5,0.5,0.5,0.5};
  public double exposuregang = 0.5;
  public double linerate = 1000.0;

  public CMOSIcisState() { }
  
  /**
   * Any state that is not a CMOSIcisState compares unequal.
   */
  public boolean equals(CameraState state) {
    if (state instanceof CMOSIcisState)
      return equals((CMOSIcisState) state);
    else
      return false;
  }
  
  /**
   * Doubles are compared with != , so a NaN value never matches. A null state throws
   * NullPointerException when id is read.
   */
  public boolean equals(CMOSIcisState state) {
    if (!id.equals(state.id))
      return false;
    if (temp != state.temp ||
        gain != state.gain ||
        expSource != state.expSource ||
        expChannels != state.expChannels ||
        trigSource != state.trigSource ||
        exposure[0] != state.exposure[0] ||
        exposure[1] != state.exposure[1] ||
        exposure[2] != state.exposure[2] ||
        exposure[3] != state.exposure[3] ||
        exposuregang != state.exposuregang ||
        linerate != state.linerate ||
        offset != state.offset)
      return false;
    else
      return super.equals(state);
  }

  public Object clone() {
    CMOSIcisState cl = (CMOSIcisState) super.clone();
    cl.exposure = exposure.clone();
    return cl;
  }

  /**
   * Throws IllegalArgumentException unless both states are CMOSIcisState.
   */
  public void copy(CameraState sourcestate, CameraState targetstate) {
    if ((sourcestate instanceof CMOSIcisState) &&
        (targetstate instanceof CMOSIcisState)) {
      copy((CMOSIcisState) sourcestate, (CMOSIcisState) targetstate);
    } else
      throw new IllegalArgumentException();
  }

  /**
   * Exposure values are copied element by element, so the target keeps its own array and both
   * arrays need at least four elements.
   */
  public void copy(CMOSIcisState sourcestate, CMOSIcisState targetstate) {
    targetstate.id = sourcestate.id;
    targetstate.temp = sourcestate.temp;
    targetstate.gain = sourcestate.gain;
    targetstate.offset = sourcestate.offset;
    targetstate.expSource = sourcestate.expSource;
    targetstate.expChannels = sourcestate.expChannels;
    targetstate.trigSource = sourcestate.trigSource;
    targetstate.exposure[0] = sourcestate.exposure[0];
    targetstate.exposure[1] = sourcestate.exposure[1];
    targetstate.exposure[2] = sourcestate.exposure[2];
    targetstate.exposure[3] = sourcestate.exposure[3];
    targetstate.exposuregang = sourcestate.exposuregang;
    targetstate.linerate = sourcestate.linerate;
    super.copy(sourcestate, targetstate);
  }

} // class CMOSIcisState
