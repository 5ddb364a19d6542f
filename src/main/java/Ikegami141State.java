/*
 * Holds one set of Ikegami141 settings as plain int fields, with value comparison and
 * field-by-field copying that both end by deferring to CameraState for the inherited fields.
 */
import java.io.Serializable;

class Ikegami141State extends CameraState implements Serializable {

  public int gain =0;
  public int knee =0;
  public int pedestal =0;
  public int hphase =0;
  public int vreset =0;
  public int rtvd1p =0;

  public int shutterMode = 0x6E;
  public int shutter =   10;
  public int randomShutter =  500;


  public Ikegami141State() {
    initmode = 1;
  }

  /**
   * Overloads rather than overrides Object.equals, and dispatches on the runtime type; a state of
   * any other subclass compares unequal.
   */
  public boolean equals(CameraState a) {
    if (a instanceof Ikegami141State) return(equals((Ikegami141State) a));
    else return(false);
  }

  public boolean equals(Ikegami141State a) {
    if (gain != a.gain || knee != a.knee || pedestal != a.pedestal) return(false);
    if (hphase != a.hphase || vreset != a.vreset || rtvd1p != a.rtvd1p) return(false);

    if (shutter != a.shutter || randomShutter != a.randomShutter ||
        shutterMode != a.shutterMode) return(false);

    return(super.equals(a));
  }

  /**
   * Throws IllegalArgumentException unless both arguments are Ikegami141State, so no field is
   * copied between mixed types.
   */
  public void copy(CameraState a, CameraState b) {
    if (a instanceof Ikegami141State && b instanceof Ikegami141State)
          copy((Ikegami141State) a, (Ikegami141State) b);
    else throw new IllegalArgumentException();
  }

  //Copies a's settings into b.

  public void copy(Ikegami141State a, Ikegami141State b) {

    b.gain = a.gain;
    b.knee = a.knee;
    b.pedestal = a.pedestal;
    b.hphase = a.hphase;
    b.vreset = a.vreset;
    b.rtvd1p = a.rtvd1p;
    b.shutter = a.shutter;
    b.randomShutter = a.randomShutter;
    b.shutterMode = a.shutterMode;

    // Inherited fields are copied last, after all nine fields declared here.
    super.copy(a,b);
  }

}
