import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 ** <code>PIXCIDXXAmber4256Adjust</code> supports capture and
 ** adjustment of images from an Amber 4256 camera.
 **
 ** @see PIXCIPanel
 ** @see VideoImageObj
 **/

class PIXCIDXXAmber4256Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

  /**
   * Copies the static keeper once at construction; if setParmsSaveee later replaces it, this panel
   * still reads and writes the earlier object.
   */
  final PIXCIDXXAmber4256Parms keeper = PIXCIDXXAmber4256Parms.keeper;

  PIXCIDXXAmber4256State adjstate = null;

  CameraControlRS232 pan_camctrl;
  
  String camtitle;
  int submodel;

  MuiCard card;
  MuiCard card0;
  
  MuiBoxN box_trig;

  public PIXCIDXXAmber4256Adjust(MuiFrame muiframe, Kpxlib h, VideoImageObj o,
				 ImageVorkerVideo vorker, int options,
				 int model, String title) {
    super(muiframe, h, o, vorker, true, options);

	camtitle = title;
	submodel = model;

    // Bit 1 of options drops the saved camera and capture adjust state for this unit and starts
    // from defaults.
    if ((options & 1) != 0 ||
	keeper.camstate[getUnitID()] == null) {
      keeper.camstate[getUnitID()] =
        new Amber4256State();
    }

    if ((options & 1) != 0 || 
	keeper.adjstate[getUnitID()] == null) {
      // The panel edits a clone, so the saved state changes only when dispose copies it back.
      captadjparms = adjstate = new PIXCIDXXAmber4256State();
    } else {
      captadjparms = adjstate = (PIXCIDXXAmber4256State)
	keeper.adjstate[getUnitID()].clone();
    }

    // Bit 4 of options resets only the RS-232 parameters.
    if ((options & 4) != 0 ||
	keeper.rs232parm[getUnitID()] == null) {
      keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    }
    
    // Cannot be null here, since an empty slot was filled above.
    camstate = (Amber4256State) keeper.camstate[getUnitID()].clone();
    // Bit 0x40 of options selects the 8192 argument for the control.
    camctrl = pan_camctrl = new Amber4256Control(this, 
			(Amber4256State) camstate,
		keeper.rs232parm[getUnitID()], camtitle, "AE4256", 
		(options & 0x40) != 0 ? 
			CameraControlPanel.NOSHOWANDTELL : 0);

    MoiFrases frases = new MoiFrases(getClass());

    getMuiInput(null);

    setMuiDisable(camstate);

    /*
     * Trigger
     */
    box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 
      		 3407872);

    /*
     * Capture Resolution
     */
    MuiBoxN box_res = new MuiBoxN(frases, "Resolution", 
			 new GridBagLayout(), 
      		 3407872);

    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
		btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
		btn_aoisub);

    /*
     * Live/Capture
     */

    card0 = new MuiCard(393216);
    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frases, "Res", "Capt Res", box_res);

    card = new MuiCard(1310720);

    card.addCard(frases, "Capt", new MuiBox1(frases,
      "Capture",
      new MuiBorderPanel(null, null, card0, null, box_live)));
    
    card.addCard(frases, "Preset", pan_saved);

    /*
     * Construct the Panel
     */
    this.swingSetLayout(new BorderLayout());

    this.swingAdd("Center", new MuiBox1(camtitle,
	  new MuiBorderPanel(null, pan_camctrl, null, null, null)));

    this.swingAdd("West", 
      new MuiBox1(o == null ? h.getBoardName() :
				h.modelName(h.getConfModel(o.getUnitID()), true),
				card));

    this.pack();
    this.setDefaultLocation();
    this.setVisible(true);

    // With bit 0x40 set, the base hooks are not installed from the constructor.
    if ((options & 0x40) == 0) super.setHooks();
  }

  /**
   * When bit 0x40 of _options is set, the control's showAndTell runs before the base hooks are
   * installed.
   */
  protected void setHooks() {
    if ((_options & 0x40) != 0 &&
      pan_camctrl instanceof Amber4256Control) {
      ((Amber4256Control) pan_camctrl).showAndTell();
    }
    
    super.setHooks();
  }

  public void dispose() {
    if (pan_camctrl != null) {
      // If the control returns a state of another class, the cast fails and the previously saved
      // camera state is kept.
      try {
        keeper.camstate[getUnitID()] =
          (Amber4256State) pan_camctrl.getCameraState();
      } catch (ClassCastException e) {}
      keeper.rs232parm[getUnitID()] = 
	(RS232SerialControlParms) pan_camctrl.getRS232Parms();
      // Stored as a clone, so later edits through this panel's copy do not reach the saved state.
      keeper.adjstate[getUnitID()] = (PIXCIDXXAmber4256State) adjstate.clone();
    }
    // Disposed only after its camera state and RS-232 parameters have been saved.
    if (pan_camctrl != null) pan_camctrl.dispose();
    super.dispose();
  }

  /** Return the ID for the Adjust Panel type.
   **/
  public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

  /**
   * These overrides only delegate to the base panel; no Amber-specific handling is added.
   */
  void getMuiInput(Object o) {
    super.getMuiInput(o);

  }

  void setMuiInput() {
    super.setMuiInput();

  }

  void formatToCameraAndWidgets(CameraState cs, Kpxvidstate vs) {
    super.formatToCameraAndWidgets(cs, vs);

  }

  void cameraToFormatAndWidgets(CameraState cs, Kpxvidstate vs) {
    super.cameraToFormatAndWidgets(cs, vs);

  }

  void widgetsToCameraAndFormat(CameraState cs, Kpxvidstate vs, Object src) {
    super.widgetsToCameraAndFormat(cs, vs, src);

  }

  void setMuiDisable(CameraState cs, Kpxvidstate vs) {
    super.setMuiDisable(cs, vs);

  }

  void setMuiConstraints(CameraState cs, Kpxvidstate vs) {
    super.setMuiConstraints(cs, vs);

  }

  /** Takes action in response to the programmer interface the user has just
    * operated. Used to keep internal state of this panel consistant.
    *
    * @param  evtsrc     The object that sent this event.
    * @param  val        The new value associated with this event.
    * @param  arg        Unused.
    */
  public void muiAction(Object evtsrc, Object val, Object arg) {
    // MuiInput events refresh this panel's input values before the common handling runs.
    if (evtsrc instanceof MuiInput) getMuiInput(evtsrc);
    super.muiAction1(evtsrc, val);
  }

}
