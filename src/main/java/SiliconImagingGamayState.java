import java.io.Serializable;

/**
 * Camera state for the Gamay; equality and copying cover framerate, integration, the two gains and
 * lvdsoe, plus whatever CameraState itself compares.
 */
class SiliconImagingGamayState extends CameraState implements Serializable {
public int framerate = 40;
public int integration = 35;
public int aoi = 269487120;
public int coarsegain = 1;
public int finegain = 35;
public int lvdsoe = 1; // LVDS output enable

  public SiliconImagingGamayState () {
    resetmode = 0;
    }
  // With args of class CameraState the method becomes a diff method.
  public boolean equals(CameraState state) {
    // Any other CameraState subclass never compares equal, even if it shares field values.
    if (state instanceof SiliconImagingGamayState)
      return equals((SiliconImagingGamayState)state);
    else
      return false;
    }
  // With args of class SiliconImagingGamayState the method overloads.
  public boolean equals(SiliconImagingGamayState state) {
    if (  framerate!=state.framerate
       || integration!=state.integration
       || coarsegain!=state.coarsegain
       || finegain!=state.finegain
       || lvdsoe!=state.lvdsoe
       )
      return false;
    else
      return super.equals(state);
    }

  // Return a copy of this.
  public Object clone () {
    // Fields are all ints, so the field-by-field copy from super.clone leaves nothing shared
    // between the two objects.
    return (SiliconImagingGamayState)super.clone();
    }

  /**
   * Copy the compared elements of this to that.
   */
  public void copy(CameraState this0, CameraState that0) {
    // Both sides must be Gamay states; a mixed pair throws rather than copying a partial set of
    // fields.
    if (  this0 instanceof SiliconImagingGamayState
       && that0 instanceof SiliconImagingGamayState
       )
      copy((SiliconImagingGamayState)this0, (SiliconImagingGamayState)that0);
    else
      throw new IllegalArgumentException();
    }
  public void copy(SiliconImagingGamayState this0, SiliconImagingGamayState that0) {
    that0.framerate        = this0.framerate;
    that0.integration      = this0.integration;
    that0.coarsegain  = this0.coarsegain;
    that0.finegain = this0.finegain;
    that0.lvdsoe = this0.lvdsoe;
    // Base-class fields are copied last, after this class's own.
    super.copy(this0, that0);
    }
};
// end of class SiliconImagingGamayState
