import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 ** <code>PIXCIDXXAmber4256Adjust2</code> supports capture and
 ** adjustment of images from an Amber 4256 camera.
 **
 ** @see PIXCIPanel
 ** @see VideoImageObj
 **/

class PIXCIDXXAmber4256Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

  PIXCIDXXAmber4256State adjstate = null;

  CameraControlRS232 pan_camctrl;
  
  String camtitle;
  int submodel;

  MuiCard card;
  MuiCard card0;
  
  public PIXCIDXXAmber4256Adjust2(MuiFrame muiframe, Kpxlib h, VideoImageObj o,
				 ImageVorkerVideo vorker, int options,
				 int model, String title) {
    super(muiframe, h, o, vorker, true, options);

	camtitle = title;
	submodel = model;

    // Every access reads PIXCIDXXAmber4256Parms.keeper afresh, so a keeper replaced by
    // setParmsSaveee is followed; bit 1 of options resets camera and capture adjust state to
    // defaults.
    if ((options & 1) != 0 ||
	PIXCIDXXAmber4256Parms.keeper.camstate[getUnitID()] == null) {
      PIXCIDXXAmber4256Parms.keeper.camstate[getUnitID()] =
        new Amber4256State();
    }

    if ((options & 1) != 0 || 
    	PIXCIDXXAmber4256Parms.keeper.adjstate[getUnitID()] == null) {
      // The panel edits a clone, so the saved state changes only when dispose copies it back.
      captadjparms = adjstate = new PIXCIDXXAmber4256State();
    } else {
      captadjparms = adjstate = (PIXCIDXXAmber4256State)
        PIXCIDXXAmber4256Parms.keeper.adjstate[getUnitID()].clone();
    }

    // Bit 4 of options resets only the RS-232 parameters.
    if ((options & 4) != 0 ||
        PIXCIDXXAmber4256Parms.keeper.rs232parm[getUnitID()] == null) {
      PIXCIDXXAmber4256Parms.keeper.rs232parm[getUnitID()] = 
      	new RS232SerialControlParms();
    }
    
    // Cannot be null here, since an empty slot was filled above.
    camstate = (Amber4256State) 
    	PIXCIDXXAmber4256Parms.keeper.camstate[getUnitID()].clone();
    camctrl = pan_camctrl = 
    	new Amber4256Control(this, (Amber4256State) camstate,
	    	PIXCIDXXAmber4256Parms.keeper.rs232parm[getUnitID()], camtitle, "AE4256", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

    MoiFrases frases = new MoiFrases(getClass());

    getMuiInput(null);

    setMuiDisable(camstate);

    /*
     * Trigger
     */
    new MuiBoxN(frases, "Trigger", new GridBagLayout(), 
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
    this.setVisible(true);

    // Hooks are always installed from the constructor here; no options bit defers them.
    super.setHooks();
  }

  public void dispose() {
    if (pan_camctrl != null) {
      try {
        // If the control returns a state of another class, the cast fails and the previously saved
        // camera state is kept.
        PIXCIDXXAmber4256Parms.keeper.camstate[getUnitID()] =
          (Amber4256State) pan_camctrl.getCameraState();
      } catch (ClassCastException e) {}
      PIXCIDXXAmber4256Parms.keeper.rs232parm[getUnitID()] = 
	(RS232SerialControlParms) pan_camctrl.getRS232Parms();
      // Stored as a clone, so later edits through this panel's copy do not reach the saved state.
      PIXCIDXXAmber4256Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXAmber4256State) adjstate.clone();
    }
    // Disposed only after its camera state and RS-232 parameters have been saved.
    if (pan_camctrl != null) pan_camctrl.dispose();
    super.dispose();
  }

  /** Return the ID for the Adjust Panel type.
   **/
  public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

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
    */
  public void muiAction(Object evtsrc, Object val, Object extra) {
    // MuiInput events refresh this panel's input values before the common handling runs.
    if (evtsrc instanceof MuiInput) getMuiInput(evtsrc);
    super.muiAction1(evtsrc, val);
  }

}
