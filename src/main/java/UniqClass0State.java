/*
 * Holds the camera's gain in dB, its raw gain number, and character codes for mode and gain mode.
 * Equality and copying handle these four fields and then defer to CameraState.
 */
import java.io.Serializable;

class UniqClass0State extends CameraState implements Serializable {
  public double gain = 0;
  /**
   * Mode is 'n', 'a' or 'p'; gainmode 'c' selects dB, and any other value selects raw.
   */
  public int mode = 'n';
  public int rawgain = 0;
  public int gainmode = 'c';

  public UniqClass0State() {
    super();
    }

  public boolean equals( CameraState s ) {
    if (s instanceof UniqClass0State)
      return equals( (UniqClass0State)s );
    return false;
    }
  public boolean equals( UniqClass0State s ) {
    if (gain != s.gain) return false;
    if (mode != s.mode) return false;
    if (rawgain != s.rawgain) return false;
    if (gainmode != s.gainmode) return false;
    return super.equals( (CameraState)s );
    }

  public Object clone() {
    return (UniqClass0State)super.clone();
    }

  public void copy( CameraState sfrom, CameraState sto ) {
    // Both states must be UniqClass0State, or IllegalArgumentException is thrown.
    if (!(sfrom instanceof UniqClass0State)
    || !(sto instanceof UniqClass0State)) throw new IllegalArgumentException();
    copy( (UniqClass0State)sfrom, (UniqClass0State)sto );
    }
  public void copy( UniqClass0State sfrom, UniqClass0State sto ) {
    sto.gain = sfrom.gain;
    sto.mode = sfrom.mode;
    sto.rawgain = sfrom.rawgain;
    sto.gainmode = sfrom.gainmode;
    super.copy( sfrom, sto );
    }
  }
