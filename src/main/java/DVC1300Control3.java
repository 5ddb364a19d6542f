/**
 * Connects a camera state object to a switch panel. It registers itself as the panel's notifee, so
 * each panel change comes back through muiAction, is mapped into the held state, and is passed on
 * to the outer notifee along with that state. mapFromSwitches and mapToSwitches convert between a
 * mode number with a raw exposure count and the state's mode code with its shutter or frame time.
 * getSettings reads the panel back into the state first and then returns a clone, so callers never
 * hold the live object.
 */
class DVC1300Control3 extends DVC1300Switches implements MuiInputee, CameraControl {

  MuiInputee notifee;
  DVC1300State state;

  public DVC1300Control3(MuiInputee notifee, DVC1300State startstate) {
    super(null, new DVC1300Settings());
    super.notifee = this;
    this.notifee = notifee;
    // The caller's object is kept by reference, so fixForSeries changes it for the caller as well.
    state = startstate;
    state.fixForSeries(100, 1300);
  }

  /**
   * Only the panel is updated; the held state field is not replaced and picks up these values
   * later when the switches are read back.
   */
  public void setSettings(DVC1300State state) {
    DVC1300Settings su = (DVC1300Settings) super.getSettings();
    mapToSwitches(state, su);
    super.setSettings(su);
  }

  public CameraState getSettings() {
    DVC1300Settings su = (DVC1300Settings) super.getSettings();
    mapFromSwitches(state, su);
    return (DVC1300State) state.clone();
  }

  public void muiAction(Object o, Object value, Object settings) {
    if (value instanceof DVC1300Settings) {
      // Panel updates that arrive before any state exists are dropped.
      if (state == null) return;
      DVC1300Settings su = (DVC1300Settings) value;
      mapFromSwitches(state, su);
      if (notifee != null) notifee.muiAction(this, state, null);
      return;
    }
    super.muiAction(o, value, null);
  }

  public void  setCameraState(CameraState cs) {
    setSettings((DVC1300State)cs);
  }

  public CameraState getCameraState() { return getSettings(); }

  private void mapFromSwitches(DVC1300State state, DVC1300Settings su) {
    double ctimes = 0.08064516129032258;
    if (su.ext) {
      state.binning = 257;
    } else {
      state.binning = 258;
    }
    // Modes 1 to 4 differ only in mode code and a scale of 1 or 4; for example exposure 100 in
    // mode 2 gives 100 * 0.0806 * 4, about 32.26. Modes 0, 6 and 7 leave shutter and frame
    // exposure unchanged, and a mode outside 0 to 7 changes only binning.
    switch (su.mode) {
    case 0:
      state.camMode = IntX.CCC('N', 'R', 'R');
      break;
    case 1:
      state.camMode = IntX.CCC('H', 'N', '.');
      state.shutter = su.exposure * ctimes * 1.0;
      break;
    case 2:
      state.camMode = IntX.CCC('H', 'N', '.');
      state.shutter = su.exposure * ctimes * 4.0;
      break;
    case 3:
      state.camMode = IntX.CCC('H', 'D', '.');
      state.shutter = su.exposure * ctimes * 1.0;
      break;
    case 4:
      state.camMode = IntX.CCC('H', 'D', '.');
      state.shutter = su.exposure * ctimes * 4.0;
      break;
    case 5:
      state.camMode = IntX.CCC('N', 'F', 'R');
      state.frameexposure = su.exposure * (1./12.);
      break;
    case 6:
      state.camMode = IntX.CCC('P', 'D', 'X');
      break;
    case 7:
      state.camMode = IntX.CCC('N', 'O', 'R');
      break;
    }
  }
  private void mapToSwitches(DVC1300State state, DVC1300Settings su) {
    double ctimes = 0.08064516129032258;

    su.ext = state.binning == 257;

    if (state.camMode == IntX.CCC('N', 'R', 'R')) {
      su.mode = 0;
    }
    if (state.camMode == IntX.CCC('N', 'O', 'R')) {
      su.mode = 7;
    }
    if (state.camMode == IntX.CCC('N', 'F', 'R')) {
      su.mode = 5;
      su.exposure = (int) (state.frameexposure / (1./12.));
    }
    // A shutter above 255 counts at scale 1 (about 20.56) moves to the 4x mode; a shutter of 32.26
    // gives mode 2 and about 100 counts, and the int cast truncates, which can lose one count.
    if (state.camMode == IntX.CCC('H', 'N', '.') || state.camMode == IntX.CCC('H', 'D', '.')) {
      if (state.camMode == IntX.CCC('H', 'N', '.')) {
        su.mode = 1;
      } else {
        su.mode = 3;
      }
      int scale = 1;
      if (state.shutter > ctimes * 255) {
        scale = 4;
        su.mode = su.mode + 1;
      }
      su.exposure = (int) (state.shutter / (ctimes * scale));
    }
    // The three PD codes all map to mode 6, but mode 6 always maps back to PDX, so a round trip
    // turns PDP or PDI into PDX. A mode code matching none of these checks leaves su.mode as it
    // was.
    if (state.camMode == IntX.CCC('P', 'D', 'P')) {
      su.mode = 6;
    }
    if (state.camMode == IntX.CCC('P', 'D', 'I')) {
      su.mode = 6;
    }
    if (state.camMode == IntX.CCC('P', 'D', 'X')) {
      su.mode = 6;
    }
  }
}
