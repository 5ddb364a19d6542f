/*
 * Holds one camera's settings and readings as a serializable CameraState subclass. Equality
 * compares every field here before deferring to the base class. Cloning and copying keep the
 * offset array per-state.
 */
import java.io.Serializable;

class PerkinElmerSB2480State extends CameraState
  implements Serializable {

  public String id = "";
  public String temp = "";
  public String volt1 = "";
  public String volt2 = "";
  public String volt3 = "";
  public int triggerMode = 99;
  public int videoMode = 1;
  public int testPattern = 0;
  public int outputData = 12;
  public double gain = 3.5000000000000004;
  public double gainbal = 0;

  // array for offset values
  public int[] offset = {0, 0};

  // double values of exposure time and line period
  public double linePeriod = 250.0;
  public double exposure = 249.0;
  public int maxExpRate = 1;

  public int flatfield = 0;
  public int caliblines = 128;

  public PerkinElmerSB2480State() {
    super();
    // Set after super() so this class's retry count replaces any value the base constructor gave.
    super.retries = 3;
  }

  /**
   * A null or differently typed state gives false, since instanceof fails; a matching one goes to
   * the typed overload.
   */
  public boolean equals(CameraState o) {
    if (o instanceof PerkinElmerSB2480State)
      return equals((PerkinElmerSB2480State) o);
    else
      return false;
  }

  /**
   * All fields here must match before the base fields are checked; doubles use exact ==, and both
   * offset arrays need at least two entries.
   */
  public boolean equals(PerkinElmerSB2480State state) {
    if (id.equals(state.id)
      && temp.equals(state.temp)
      && volt1.equals(state.volt1)
      && volt2.equals(state.volt2)
      && volt3.equals(state.volt3)
      && offset[0] == state.offset[0]
      && offset[1] == state.offset[1]
      && gain == state.gain
      && gainbal == state.gainbal
      && outputData == state.outputData
      && testPattern == state.testPattern
      && videoMode == state.videoMode
      && triggerMode == state.triggerMode
      && linePeriod == state.linePeriod
      && exposure == state.exposure
      && maxExpRate == state.maxExpRate
      && flatfield == state.flatfield
      && caliblines == state.caliblines)

      return super.equals(state);
    else
      return false;
  }

  public Object clone() {
    PerkinElmerSB2480State newState =
      (PerkinElmerSB2480State)super.clone();
    // Gives the clone its own offset array rather than this state's.
    newState.offset = offset.clone();

    return newState;
  }

  public void copy(CameraState source,
    CameraState target) {

    // A null or other-typed argument throws IllegalArgumentException.
    if (source instanceof PerkinElmerSB2480State
      && target instanceof PerkinElmerSB2480State)
      this.copy((PerkinElmerSB2480State) source,
        (PerkinElmerSB2480State) target);
    else
      throw new IllegalArgumentException();
  }

  public void copy(PerkinElmerSB2480State source,
    PerkinElmerSB2480State target) {

    target.id = source.id;
    // Writes into the target's existing array, so it keeps its own and needs at least two entries.
    target.offset[0] = source.offset[0];
    target.offset[1] = source.offset[1];
    target.gain = source.gain;
    target.gainbal = source.gainbal;
    target.outputData = source.outputData;
    target.testPattern = source.testPattern;
    target.videoMode = source.videoMode;
    target.triggerMode = source.triggerMode;
    target.linePeriod = source.linePeriod;
    target.exposure = source.exposure;
    target.maxExpRate = source.maxExpRate;
    target.flatfield = source.flatfield;
    target.caliblines = source.caliblines;
    target.temp      = source.temp;
    target.volt1     = source.volt1;
    target.volt2     = source.volt2;
    target.volt3     = source.volt3;


    // Base-class fields are copied last, after this class's own.
    super.copy(source, target);
  }
}
