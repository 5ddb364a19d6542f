import java.io.Serializable;

/**
  The state info for a Sentech camera.
*/
class SentechSTL7400State extends CameraState implements Serializable {

  /** Identification stuff. */
  public String version = "";

  /* -- various eepromable toggles ----------------------------------------- */

  /** 's'=serial or 'd'=dipswitches. */
  public int/*char*/ ctrl = 's';
  public int/*char*/ sync = 'a'; // or 'e'
  public int		bits = 10; // or 8

  public int[]		gain = {0,0,0,0};
  public int		gaingang = 0;
  /**
   * The gain bank used in the chN gain commands. Uploads send it before the gains.
   */
  public int		gainpos = 1;

// -- State ---------------------------------------------------------------------------------------
  public SentechSTL7400State() {
    super();
  }

/**
  Implement equals() of the superclass method.
*/
public boolean equals(CameraState state_) {
  // These are overloads taking CameraState and SentechSTL7400State, not an override of
  // Object.equals. Any other CameraState subclass compares as unequal.
  if (state_ instanceof SentechSTL7400State) return equals((SentechSTL7400State)state_);
  else return false;
}

/**
  Test for more than just reference identity.
  Note this class compares stuff not handled by its superclass.
*/
public boolean equals(SentechSTL7400State state_) {
  if (!version.equals(state_.version)) return false;
  if ( ctrl  != state_.ctrl  ||  sync  != state_.sync || bits != state_.bits ) return false;
  if ( gainpos != state_.gainpos  ||  gaingang  != state_.gaingang ) return false;
  if ( gain[0] != state_.gain[0] || gain[1] != state_.gain[1]
    || gain[2] != state_.gain[2] || gain[3] != state_.gain[3] ) return false;

  return super.equals(state_);
}


/**
  Override clone as a public method.

  Deep copy. The clone's gain attribute is a new, independent array.

  <i>Usage:</i> To clone an initialization state:
  <blockquote><pre>
    SentechSTL7400State clone = (SentechSTL7400State) (init.clone());
  </pre></blockquote>
*/
public Object clone() {
// -- Shallow copy object and common fields. --------------------------------------------------
  SentechSTL7400State clone = (SentechSTL7400State) super.clone();

// -- Copy public array elements. -------------------------------------------------------------
  clone.gain  = (gain.clone());
  return clone;
}

public void copy(CameraState srce_, CameraState dest_) {
  // Both sides must be SentechSTL7400State. Mixed types throw IllegalArgumentException.
  if (!(srce_ instanceof SentechSTL7400State) || !(dest_ instanceof SentechSTL7400State)) {
    throw new IllegalArgumentException();
  }

  copy((SentechSTL7400State)srce_, (SentechSTL7400State)dest_);
}

/**
  Copy one object's fields to another. The fields must be the same type.
  The class's Cloneable methods are easier to use.
*/
public void copy(SentechSTL7400State srce, SentechSTL7400State dest) {
  dest.version = srce.version;

  dest.ctrl = srce.ctrl;
  dest.sync = srce.sync;
  dest.bits = srce.bits;

  dest.gainpos = srce.gainpos;
  dest.gaingang = srce.gaingang;
  // Copies element by element into dest's own array, which therefore needs at least four entries.
  // The two objects keep separate arrays.
  dest.gain[0] = srce.gain[0];
  dest.gain[1] = srce.gain[1];
  dest.gain[2] = srce.gain[2];
  dest.gain[3] = srce.gain[3];

  super.copy(srce, dest);
}
} // class
