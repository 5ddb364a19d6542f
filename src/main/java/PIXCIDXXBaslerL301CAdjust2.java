/*
 * Builds a capture-adjustment panel for a line-scan color camera on an imaging board, keeping
 * three views in step: the camera's serial state (camstate, edited through a camera control
 * panel), this panel's adjustment state (adjstate), and the board's video format (kvs). Per-unit
 * states are read from the static keeper arrays at construction, edited as clones, and written
 * back in dispose. The framework moves values in each direction through formatToCameraAndWidgets,
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat. ratecalc turns exposure and line rate
 * into 16-bit tick counts with a shared divider, and formatToCameraAndWidgets turns them back.
 * Each conversion ends by copying the camera's upload stream into the format's serial control
 * data, which downloadFormatToCamera reads back; a nested panel supplies white-balance presets.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL301CAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee
{
  /**
   * The exposure-mode list mirrors the camera control's own list: muiAction forwards its changes
   * there, and getMuiInput does not copy it into adjstate.
   */
  MuiListInput lst_expmode,
	       lst_vertinput, lst_triggerinput;
  MuiNumInput ni_exposure, ni_linerate,
	      ni_lineshift,
	      ni_ydim;

  /**
   * model feeds the fpgaCL2E1Series checks that adjust widths and offsets; submodel selects the
   * camera variant, and setModelAndWidgets accepts only 2359 and 2379.
   */
  int
    model,
    submodel;

  /**
   * The same object is also assigned to captadjparms, so this class and the superclass share it;
   * dispose stores a clone of it in the keeper.
   */
  PIXCIDXXBaslerL301CState adjstate = null;

  /**
   * Same object as the superclass's camctrl, kept with this type so its serial parameters and
   * upload stream can be reached directly.
   */
  CameraControlRS232 pan_camctrl;

  /**
   * card holds the top-level tabs and card0 the capture sub-tabs; both stay null until late in the
   * constructor, and setMuiDisable checks for that before switching tabs.
   */
  MuiCard card, card0;

  public PIXCIDXXBaslerL301CAdjust2(
    MuiFrame frame,
    Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo ivv,
    int options,
    int model, int submodel,
    String title)
  {
    super(frame, kpxlib, obj, ivv,
	  true,
	  options);

    this.submodel = submodel;
    this.model    = model;

    // Set KPX and Camera-specific parameters.

    if ((options&1) != 0  || // camera state: use default settings
	PIXCIDXXBaslerL301CParms.keeper.camstate[getUnitID()] == null)
      PIXCIDXXBaslerL301CParms.keeper.camstate[getUnitID()] =
	new BaslerL301CState();

    // Bit 0 of options resets the camera and adjustment state to defaults. Otherwise the panel
    // edits a clone of the kept adjstate, which dispose writes back.
    if ((options&1) != 0  || // adj state
	PIXCIDXXBaslerL301CParms.keeper.adjstate[getUnitID()] == null)
      captadjparms = adjstate = new PIXCIDXXBaslerL301CState();
    else
      captadjparms = adjstate = (PIXCIDXXBaslerL301CState)
	PIXCIDXXBaslerL301CParms.keeper.adjstate[getUnitID()].clone();

    // Bit value 4 of options resets all three kinds of serial parameters.
    if ((options&4) != 0  ||	// retrieve static rs232 state
	PIXCIDXXBaslerL301CParms.keeper.rs232parm[getUnitID()] == null)
      PIXCIDXXBaslerL301CParms.keeper.rs232parm[getUnitID()] =
	new RS232SerialControlParms();

    // Initialize defaults for the Camera Link serial parameters.
    if ((options&4) != 0  ||
	PIXCIDXXBaslerL301CParms.keeper.camlinkparm[getUnitID()] == null)
      PIXCIDXXBaslerL301CParms.keeper.camlinkparm[getUnitID()] =
	new KxclibCamLinkCOMSerialControlParms(obj != null);
    if ((options&4) != 0  ||
	PIXCIDXXBaslerL301CParms.keeper.clserparm[getUnitID()] == null)
      PIXCIDXXBaslerL301CParms.keeper.clserparm[getUnitID()] =
	new CamLinkCOMSerialControlParms("EPX", 8);

    // A working copy of the kept camera state; the keeper sees changes only when dispose saves the
    // control's state.
    camstate = (BaslerL301CState)
	PIXCIDXXBaslerL301CParms.keeper.camstate[getUnitID()].clone();

    // Bit 0x40 of options passes NOSHOWANDTELL to the control; submodel 2359 chooses which of two
    // model labels it shows. The serial link uses obj's unit, or unit 0 when obj is null.
    camctrl = pan_camctrl =
      new BaslerL301CControl(this,
			   (BaslerL301CState)camstate,
			   PIXCIDXXBaslerL301CParms.keeper.camlinkparm[getUnitID()],
			   title,
			   submodel == 2359?"L301C+BIC":"L301KC-12K",
			   new KxclibCamLinkCOMSerialControl(kpxlib,
							     obj == null? 0: obj.getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
    MoiFrases frases = new MoiFrases(this.getClass());

    lst_expmode =
      new MuiListInput(this,
		       new RefIntVar(((BaslerL301CState)camstate).expMode),
		       frases,
		       "Camera Exp. Mode",
		       MuiStyle1.intWidth,
		       true,
		       32);
    // Item values are two-character codes built by IntX.CC; setMuiDisable and the format
    // conversion methods compare the camera's expMode against these same codes.
    lst_expmode.addItem(frases, "Free Run Prog.", IntX.CC('p','f'));
    lst_expmode.addItem(frases, "Free Run Edge", IntX.CC('e','f'));
    lst_expmode.addItem(frases, "ExSync Edge", IntX.CC('e','x'));
    lst_expmode.addItem(frases, "ExSync Level", IntX.CC('l','x'));
    lst_expmode.addItem(frases, "ExSync Prog.", IntX.CC('p','x'));
    lst_expmode.fixVar();
    lst_expmode.setTip(frases, "Camera's operating mode; a duplicate of the" +
		   " Exposure Mode control for convenience." +
		   " See the Basler camera's manual for more information.");

    lst_triggerinput =
      new MuiListInput(this,
		       new RefIntVar(adjstate.triginput),
		       frases,
		       "H Trigger Input",
		       MuiStyle1.intWidth,
		       true,
		       32);
    // These item values are the codes stored in adjstate.triginput; ratecalc and
    // widgetsToCameraAndFormat treat 110 as no H trigger, and formatToCameraAndWidgets maps PRINC
    // bits back to the three codes.
    lst_triggerinput.addItem(frases, "None", 110);
    lst_triggerinput.addItem(frases, "Rising Edge", 43);
    lst_triggerinput.addItem(frases, "Falling Edge", 45);
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(frases, "In camera modes where initiation of each" +
		   " line exposure is controlled externally (to the camera)," +
		   " how each single exposure is to be initiated: periodically" +
		   " by the imaging board, by the rising edge of an H Valid" +
		   " signal, or the falling edge of an H Valid signal.");

    lst_vertinput =
      new MuiListInput(this,
		       new RefIntVar(adjstate.vertinput),
		       frases,
		       "V Drive",
		       MuiStyle1.intWidth,
		       true,
		       32);
    // The format conversion methods map these values to and from PRINC bit 0x8000: set for
    // Mastered (109), clear for Slaved (115).
    lst_vertinput.addItem(frases, "Mastered", 109);
    lst_vertinput.addItem(frases, "Slaved", 115);
    lst_vertinput.fixVar();
    lst_vertinput.setTip(frases, "Whether each group of lines is captured" +
		   " as an image: periodically, or only when the Frame Valid" +
		   " signal is asserted.");

    ni_linerate =
      new MuiNumInput(this,
			    frases,
			    "Controlled Line Rate",
			    null,
			    new RefDblVar(adjstate.linerate),
			    new MoiConstraintDblFreq(
			      0.003, 8000.),	// bounds are set again for the camera model
			    new MoiStrDblFreq(102, 3,
				MuiStyle1.intWidth,
				786438,
					262144,
					262144),
			    new MoiIncDecDbl(10.0),
			    MuiStyle1.intWidth,
			    -1069481952);
    ni_linerate.setTip(frases, "In camera modes where the initiation of each" +
		   " exposure is controlled externally (to the camera) and" +
		   " where the imaging board is generating periodic exposure" +
		   " pulses, the period, or rate, of the exposure pulses.");

    // The offset, limited to -100..100, is copied to and from kvs.vidimage.sc.arg[1].
    ni_lineshift =
      new MuiNumInput(this,
			    frases,
			    "R/G/B Line Offset",
			    null,
			    new RefIntVar(adjstate.lineshift),
			    new MoiConstraintLong(-100, 100),
			    new MoiStrLong(10),
			    new MoiIncDecLong(1),
			    MuiStyle1.intWidth,
			    -1069481952);

    // Exposure is held in microseconds, since ratecalc divides it by 1e6; setModelAndWidgets
    // replaces these first bounds for each submodel.
    ni_exposure =
      new MuiNumInput(this,
			    frases,
			    "Controlled Exposure",
			    null,
			    new RefDblVar(adjstate.exposure),
			    new MoiConstraintDblTime(
			      64.0e-3,
			      4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)/62.5),
			    new MoiStrDblTime(102, 3,
				MuiStyle1.intWidth,
				7, 1, 1),
			    new MoiIncDecDbl(1.0),
			    MuiStyle1.intWidth,
			    -1069481952);
    ni_exposure.setTip(frases, "In camera modes where the duration of each" +
		   " exposure is controlled externally (to the camera) and by" +
		   " the imaging board, the duration of the exposure pulses.");

    // widgetsToCameraAndFormat writes ydim into both vidsamples and datsamples of the vertical
    // resolution.
    ni_ydim =
      new MuiNumInput(this,
			    frases,
			    "Lines per Image",
			    null,
			    new RefIntVar(adjstate.ydim),
			    new MoiConstraintLong(1, Integer.MAX_VALUE),
			    new MoiStrLong(10),
			    new MoiIncDecLong(1),
			    MuiStyle1.intWidth,
			    4259872);
    ni_ydim.setTip(frases, "The number of consecutive camera lines that are" +
		   " collected and thus the height of the image.");

    // Runs after the numeric widgets exist because it replaces their constraints. It also sets
    // camclock, which the rate conversions divide by, and throws IllegalArgumentException for an
    // unknown submodel.
    setModelAndWidgets();

    // Reads the widget values, now under their fixed constraints, back into adjstate.
    // setMuiDisable then sets which controls are active while card and card0 are still null, so no
    // tab is switched.
    getMuiInput(null);
    setMuiDisable(camstate);

    // Place the capture settings in card panels.
    MuiBoxN timingBox = new MuiBoxN(frases, "Timing & Trigger", new GridBagLayout(),
				    3407872);
    AwtX.gridBagAdd(timingBox, 0, -1, 1,1, GridBagConstraints.EAST, lst_expmode);
    AwtX.gridBagAdd(timingBox, 0, -1, 1,1, GridBagConstraints.EAST, ni_linerate);
    AwtX.gridBagAdd(timingBox, 0, -1, 1,1, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(timingBox, 0, -1, 1,1, GridBagConstraints.EAST, lst_triggerinput);
    AwtX.gridBagAdd(timingBox, 0, -1, 1,1, GridBagConstraints.EAST, lst_vertinput);

    MuiBoxN resBox = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
				    3407872);
    AwtX.gridBagAdd(resBox, 0, -1, 1,1, GridBagConstraints.EAST, ni_lineshift);
    AwtX.gridBagAdd(resBox, 0, -1, 1,1, GridBagConstraints.EAST, ni_ydim);

    // The capture sub-tabs hold buffers from the superclass, then timing and resolution; card0 and
    // the live box share the single Capture tab of the outer card.
    card0 = new MuiCard(393216);
    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frases, "Trig", "Capt Trig", timingBox);
    card0.addCard(frases, "Res", "Capt Res", resBox);

    card = new MuiCard(1310720);
    card.addCard(frases, "Capt",
		new MuiBox1(frases, "Capture",
			    new MuiBorderPanel(null,null, card0, null, box_live)));
    card.addCard(frases, "Preset", pan_saved);

    // The white-balance panel starts from the unit's kept parameters, and dispose stores a copy of
    // its parameters back.
    pan_whitebalance2 = new WhiteBalance2Panel(this,
					   pan_camctrl,
					   kpxlib,
					   obj, ivv,
					   PIXCIDXXBaslerL301CParms.keeper.wbparm[getUnitID()],
					   17);
    card.addCard(frases, "White", new MuiBox1(frases, "White Balance", pan_whitebalance2));

    // The camera control fills the east side and the tabbed settings the center. The center is
    // titled with the board name when obj is null, otherwise with the configured model name of
    // obj's unit.
    swingSetLayout(new BorderLayout());
    swingAdd("East", new MuiBox1(title, pan_camctrl));
    swingAdd("Center", new MuiBox1(obj == null? kpxlib.getBoardName():
		 kpxlib.modelName(kpxlib.getConfModel(obj.getUnitID()), true),
	       card));
    pack(); setVisible(true);
    super.setHooks();
  }

  public void dispose()
  {
    // State is saved only while a camera control exists. A camera state of another class fails the
    // cast and is not saved, so the keeper keeps its earlier one.
    if (pan_camctrl != null) {
      try {
	PIXCIDXXBaslerL301CParms.keeper.camstate[getUnitID()] =
	  (BaslerL301CState)pan_camctrl.getCameraState();
      } catch (ClassCastException cc) {
      }
      // The control's serial parameters go into whichever of the three keeper slots holds an
      // object of the same class; the kind of link last used is kept and the other slots keep
      // their earlier values.
      if (pan_camctrl.getRS232Parms().
	getClass().getName().equals(PIXCIDXXBaslerL301CParms.keeper.rs232parm[getUnitID()].getClass().getName())
	) {
	PIXCIDXXBaslerL301CParms.keeper.rs232parm[getUnitID()] =
	  (RS232SerialControlParms)pan_camctrl.getRS232Parms();
      }
      // Save the settings for Camera Link.
      if (pan_camctrl.getRS232Parms().
	getClass().getName().equals(PIXCIDXXBaslerL301CParms.keeper.camlinkparm[getUnitID()].getClass().getName())
	) {
	PIXCIDXXBaslerL301CParms.keeper.camlinkparm[getUnitID()] =
	  (KxclibCamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
      }
      if (pan_camctrl.getRS232Parms().
	getClass().getName().equals(PIXCIDXXBaslerL301CParms.keeper.clserparm[getUnitID()].getClass().getName())
	) {
	PIXCIDXXBaslerL301CParms.keeper.clserparm[getUnitID()] =
	  (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
      }
      // The keeper gets a clone, so it holds an object separate from the one this panel edited.
      PIXCIDXXBaslerL301CParms.keeper.adjstate[getUnitID()] =
	(PIXCIDXXBaslerL301CState) adjstate.clone();
    }
    if (pan_camctrl != null)
      pan_camctrl.dispose();
    // The white-balance parameters are saved as a copy taken from the panel.
    if (pan_whitebalance2 != null)
      PIXCIDXXBaslerL301CParms.keeper.wbparm[getUnitID()] =
	pan_whitebalance2.getParmsCopy();
    super.dispose();
  }

  public static int getAdjustPanelType()
  {
    // Static, so the panel type can be read without building a panel.
    return TYPECAMERACUSTOM;
  }

// *** MuiInputee I/F ***

  void getMuiInput(Object fi)
  {
    // Copies each adjustment widget's current value into adjstate. The exposure-mode list is left
    // out because its value belongs to the camera state and is forwarded in muiAction.
    adjstate.triginput = lst_triggerinput.getTheVar().get();
    adjstate.vertinput = lst_vertinput.getTheVar().get();
    adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
    adjstate.lineshift = ((RefInt) ni_lineshift.getTheVar()).get();
    adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
    adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();

    super.getMuiInput(fi);
  }

  void setMuiInput()
  {
    // The reverse of getMuiInput: the mode list is loaded from the camera state and the other
    // widgets from adjstate, then the superclass refreshes its own widgets.
    lst_expmode.updateVar(((BaslerL301CState)camstate).expMode);
    ni_ydim.updateVar(adjstate.ydim);
    ni_linerate.updateVar(adjstate.linerate);
    ni_exposure.updateVar(adjstate.exposure);
    ni_lineshift.updateVar(adjstate.lineshift);
    lst_triggerinput.updateVar(adjstate.triginput);
    lst_vertinput.updateVar(adjstate.vertinput);

    super.setMuiInput();
  }

  void setMuiDisable(CameraState newcam, Kpxvidstate kvs)
  {
    BaslerL301CState newbas = (BaslerL301CState) newcam;
    lst_expmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    // Activity is recorded before the update, so a control that has just turned on can be brought
    // into view below.
    boolean  linerate = ni_linerate.getActive(),
	     exposure = ni_exposure.getActive(),
	     trigger = lst_triggerinput.getActive();
    boolean open = pan_camctrl.isChannelOpenOrOffline();

    // Line rate is adjustable only when the channel is open or offline, the H trigger is None
    // (110), and the mode is neither free-run mode. Exposure is adjustable only in ExSync Level
    // mode, and the trigger list in any mode that is not free-run. Example: ExSync Edge with
    // trigger None enables line rate and trigger but not exposure.
    ni_linerate.setActive(open &&
			  adjstate.triginput == 110 &&
			  newbas.expMode != IntX.CC('p','f') &&
			  newbas.expMode != IntX.CC('e','f'),0);
    ni_exposure.setActive(open &&
			  newbas.expMode == IntX.CC('l','x'),0);
    lst_triggerinput.setActive(open &&
			  newbas.expMode != IntX.CC('p','f') &&
			  newbas.expMode != IntX.CC('e','f'),0);
    // Show the trigger settings when one of them has just become active.
    if ((!linerate && ni_linerate.getActive()) ||
        (!exposure && ni_exposure.getActive()) ||
        (!trigger && lst_triggerinput.getActive())) {
      // Tab switching is skipped while card or card0 is null, as during construction, and a
      // rejected tab name is ignored.
      try {
	if (card != null && card0 != null) {
	  card.setCard("Capt");
	  card0.setCard("Trig");
	}
      } catch (IllegalArgumentException e) {}
    }
    // Line offset is active only for the two pixel-hint values that cameraToFormatAndWidgets can
    // write, and always active when no format is given.
    if (ni_lineshift != null)
      if (kvs != null)
	ni_lineshift.
	  setActive(kvs.vidformat.dat.pixhints[0] == 28867 ||
	            kvs.vidformat.dat.pixhints[0] == 28836, 0);
      else
	ni_lineshift.setActive(true, 0);
    super.setMuiDisable(newcam, kvs);
  }

// *** MY OWN PARTS ***

  private void setModelAndWidgets()
  {
    // Sets bounds and clock for the camera variant and clamps adjstate into them. Exposure runs
    // from one tick of four clocks to 65536 counts times the largest divider 2^7: for 2359 that is
    // 4/60 = 0.0667 us up to 65536*128*4/60 = 559240.5 us. Line rate runs from 1000 Hz to
    // maxlinerate.
    BaslerL301CState newbas = (BaslerL301CState)camstate;

    switch (submodel) {
    case 2359: {
      double min = 4.0/60.0,
	     max = Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*4.0/60.0;
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(min, max));
      adjstate.exposure = Math.min(max, Math.max(min, adjstate.exposure));

      // For 2359 the top line rate depends on the camera's spatial shift: 9200 Hz when it is zero,
      // 8000 Hz otherwise.
      if (newbas.spatialShift == 0) {
        adjstate.maxlinerate = 9200;
	ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(1000., adjstate.maxlinerate));
	adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1000., adjstate.linerate));
      }
      else {
        adjstate.maxlinerate = 8000;
	ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(1000., adjstate.maxlinerate));
	adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1000., adjstate.linerate));
      }
      adjstate.pixperchanel = 6144;
      // camclock sets the tick length used by ratecalc and formatToCameraAndWidgets; here a tick
      // of four clocks lasts 4/60e6 s.
      adjstate.camclock = 60.0e6;
      }
      break;
    case 2379:
      {
	double min = 4.0/26.0,
	       max = Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*4.0/26.0;
	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(min, max));
	adjstate.exposure = Math.min(max, Math.max(min, adjstate.exposure));
	// For 2379 the top line rate is 12100 Hz whatever the spatial shift.
	adjstate.maxlinerate = 12100;
	if (newbas.spatialShift == 0) {
	  ni_linerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(1000., adjstate.maxlinerate));
	  adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1000., adjstate.linerate));
	}
	else {
	  ni_linerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(1000., adjstate.maxlinerate));
	  adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1000., adjstate.linerate));
	}
	adjstate.pixperchanel = 6144;
	adjstate.camclock = 26.6e6;
      }
      break;
    // Any other submodel throws, so both the constructor and cameraToFormatAndWidgets fail for it.
    default: throw new IllegalArgumentException();
    }
  }

  void setMuiConstraints(CameraState newcam, Kpxvidstate kvs)
  {
    // Reapplies the 1000..maxlinerate bound for the new camera state and clamps adjstate.linerate;
    // for example, a kept rate of 500 becomes 1000. maxlinerate keeps the value setModelAndWidgets
    // last set.
    BaslerL301CState newbas = (BaslerL301CState)newcam;
    if (newbas.spatialShift == 0) {
      ni_linerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(1000., adjstate.maxlinerate));
      adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1000., adjstate.linerate));
    }
    else {
      ni_linerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(1000., adjstate.maxlinerate));
      adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1000., adjstate.linerate));
    }
    super.setMuiConstraints(newcam, kvs);
  }

  // Set adjpar from kvs, set camstate.
  void formatToCameraAndWidgets(CameraState newcam, Kpxvidstate kvs)
  {
    // The AOI width is the format width, plus 2 on fpgaCL2E1Series boards, capped at 2098;
    // cameraToFormatAndWidgets subtracts the 2 again.
    BaslerL301CState newbas = (BaslerL301CState)newcam;
    newbas.aoiWidth = kvs.vidformat.xviddim[1];
    if (fpgaCL2E1Series(model))
      newbas.aoiWidth = kvs.vidformat.xviddim[1]+2;
    newbas.aoiWidth = Math.min(newbas.aoiWidth, 2098);

    // Calculate the line rate and the exposure in us.
    double mstick = 4.0/adjstate.camclock;
    // The divider sits in PRINC bits 7 to 9 (mask 0x380), where ratecalc writes it.
    int exsync = kvs.xcdxxformat.exsync&0xffff, // makes unsigned
      prin = kvs.xcdxxformat.prin&0xffff,       // makes unsigned
      prin4divexsync = (kvs.xcdxxformat.PRINC&0x380)>>7;
    // The inverse of ratecalc: exposure is exsync ticks and the gap is prin ticks, both scaled by
    // 2^divider. Example with camclock 60e6, divider 0, exsync 1500 and prin 1500: each is
    // 1500*4/60e6 = 1e-4 s, giving exposure 100 us and line rate 1/2e-4 = 5000 Hz.
    double rpnts4divexsync = exsync * mstick * Math.pow(2.0, (double)prin4divexsync);
    double period = prin * mstick * Math.pow(2.0, (double)prin4divexsync);

    adjstate.exposure = rpnts4divexsync * 1.0e6;
    adjstate.linerate = 1/(rpnts4divexsync + period);
    // In ExSync Edge mode the exposure shown is the whole line period in microseconds; in ExSync
    // Prog. mode it is the camera's exposure times 1000.
    if (newbas.expMode == IntX.CC('e','x'))
      adjstate.exposure = 1.0e6/adjstate.linerate;
    if (newbas.expMode == IntX.CC('p','x'))
      adjstate.exposure = newbas.exposure * 1000;
    if (newbas.expMode == IntX.CC('p','f') || newbas.expMode == IntX.CC('e','f')) {
      // In the free run modes exposure and line period come from the camera.
      adjstate.exposure  = newbas.exposure * 1000;
      // A zero line period is skipped, so the line rate keeps the value computed from the
      // registers rather than dividing by zero.
      if (newbas.lineperiod != 0)
	adjstate.linerate = 1/newbas.lineperiod;
      adjstate.triginput = 110;
    }

    framemode(kvs);

    // vertical drive:
    switch (kvs.xcdxxformat.PRINC & 0x8000) {
    // PRINC bit 0x8000 maps to the V Drive list: clear gives Slaved (115), set gives Mastered
    // (109).
    case 0: adjstate.vertinput = 115; break;
    case 0x8000: adjstate.vertinput = 109; break;
    }

    // trigger type in format:
    switch (kvs.xcdxxformat.PRINC & 0x11) {
    // PRINC bit 0 enables the H trigger and bit 0x10 selects the falling edge; with bit 0 clear,
    // 0x10 is ignored and the trigger is None. This overrides the None forced above for free-run
    // modes.
    case 0:
    case 0x10: adjstate.triginput = 110; break;
    case 0x01: adjstate.triginput = 43; break;
    case 0x11: adjstate.triginput = 45; break;
    }

    // Lines per image and line offset are read from the same fields that widgetsToCameraAndFormat
    // writes.
    adjstate.ydim = kvs.vidres.y.datsamples;
    adjstate.lineshift = kvs.vidimage.sc.arg[1];
    super.formatToCameraAndWidgets(newcam, kvs);
    uploadCameraToFormat(newcam, kvs); // update kvs.camcntl with the camera's upload data
  }

  // Set adjpar from camstate, set kvs.
  void cameraToFormatAndWidgets(CameraState newcam, Kpxvidstate kvs)
  {
    // Matches formatToCameraAndWidgets for ExSync Prog. (camera exposure times 1000), while ExSync
    // Edge clears the exposure value.
    BaslerL301CState newbas = (BaslerL301CState)newcam;
    if (newbas.expMode == IntX.CC('e','x'))
      adjstate.exposure = 0;
    if (newbas.expMode == IntX.CC('p','x'))
      adjstate.exposure = newbas.exposure * 1000;

    // On model 14 with submodel 2359, when XXAP.okCustomized fails, two output modes are replaced
    // before the format is built.
    if (model == 14 &&
	!XXAP.okCustomized("owner@customer.example") &&
	submodel == 2359) {
      switch (newbas.outputMode) {
      case 66058: newbas.outputMode = 65802; break;
      case 196872: newbas.outputMode = 65800; break;
      }
    }

    // The low 4 bits of outputMode give the bit depth for the first three pixel components at both
    // indexes. The fourth is zero unless the output-mode switch below sets it.
    kvs.vidformat.dat.pixbits[0][0][0] = newbas.outputMode & 0xf;
    kvs.vidformat.dat.pixbits[0][0][1] = newbas.outputMode & 0xf;
    kvs.vidformat.dat.pixbits[0][1][0] = newbas.outputMode & 0xf;
    kvs.vidformat.dat.pixbits[0][1][1] = newbas.outputMode & 0xf;
    kvs.vidformat.dat.pixbits[0][2][0] = newbas.outputMode & 0xf;
    kvs.vidformat.dat.pixbits[0][2][1] = newbas.outputMode & 0xf;

    kvs.vidformat.dat.pixbits[0][3][0] = 0;
    kvs.vidformat.dat.pixbits[0][3][1] = 0;
    kvs.vidformat.xviddim[1] = newbas.aoiWidth;
    if (fpgaCL2E1Series(model))
      kvs.vidformat.xviddim[1] = newbas.aoiWidth-2;

    // Each output mode sets the pixel hint, pixmems, dimension 3 of xviddim and xdatdim, pixels
    // and pixies per clock, and the horizontal offset, with different offsets on fpgaCL2E1Series
    // boards. An output mode not listed leaves these fields unchanged.
    switch (newbas.outputMode) {
    case 65800:
    case 196872:
      kvs.vidformat.dat.pixhints[0] = 28867;
      kvs.vidformat.dat.pixmems[0] = 1;
      kvs.vidformat.xviddim[3] = 4;
      kvs.vidformat.xdatdim[3] = 4;
      kvs.vidformat.is.pixelsperclock = 1;
      kvs.vidformat.is.pixiesperclock = 1;
      if (fpgaCL2E1Series(model)) {
	kvs.vidformat.is.hoffset = 0;
      }
      // 196872 shares 65800's layout but overrides the pixel hint and uses four pixies per clock.
      // On boards outside fpgaCL2E1Series, only 65800 gets offset 3, so 196872 keeps its earlier
      // hoffset.
      if (newbas.outputMode == 196872) {
	kvs.vidformat.dat.pixhints[0] = 36;
	kvs.vidformat.is.pixiesperclock = 4;
      }
      else if (!fpgaCL2E1Series(model)) kvs.vidformat.is.hoffset = 3;
      break;
    case 65802:
      kvs.vidformat.dat.pixhints[0] = 28867;
      kvs.vidformat.dat.pixmems[0] = 2;
      kvs.vidformat.xviddim[3] = 2;
      kvs.vidformat.xdatdim[3] = 2;
      kvs.vidformat.is.pixelsperclock = 1;
      kvs.vidformat.is.pixiesperclock = 1;
      if (fpgaCL2E1Series(model)) {
	kvs.vidformat.is.hoffset = 0;
      }
      else kvs.vidformat.is.hoffset = 3;
      break;
    case 66056:
      kvs.vidformat.dat.pixhints[0] = 28836;
      kvs.vidformat.dat.pixmems[0] = 1;
      kvs.vidformat.xviddim[3] = 4;
      kvs.vidformat.xdatdim[3] = 4;
      // Only this mode gives the fourth component the same bit depth as the others.
      kvs.vidformat.dat.pixbits[0][3][0] = (newbas.outputMode&0xf);
      kvs.vidformat.dat.pixbits[0][3][1] = (newbas.outputMode&0xf);

      if (fpgaCL2E1Series(model)) {
	kvs.vidformat.is.pixelsperclock = 2;
	kvs.vidformat.is.pixiesperclock = 0;
	kvs.vidformat.is.hoffset = 2;
	kvs.vidformat.xviddim[1] = newbas.aoiWidth-2;
      }
      else {
	kvs.vidformat.is.pixelsperclock = 2;
	kvs.vidformat.is.pixiesperclock = 0;
	kvs.vidformat.is.hoffset = 4;
      }
      break;
    case 66058:
      kvs.vidformat.dat.pixhints[0] = 28867;
      kvs.vidformat.dat.pixmems[0] = 2;
      kvs.vidformat.xviddim[3] = 2;
      kvs.vidformat.xdatdim[3] = 2;
      if (fpgaCL2E1Series(model)) {
	kvs.vidformat.is.pixelsperclock = 2;
	kvs.vidformat.is.pixiesperclock = 0;
	kvs.vidformat.is.hoffset = 2;
	kvs.vidformat.xviddim[1] = newbas.aoiWidth-2;
	kvs.vidformat.dat.pixhints[0] = 28836;
      }
      else {
	kvs.vidformat.is.pixelsperclock = 2;
	kvs.vidformat.is.pixiesperclock = 0;
	kvs.vidformat.is.hoffset = 3;
      }
      break;
    }

    // In free-run modes timing comes from the camera: the trigger is forced to None, PRINC bits 0
    // and 1 are cleared, and both counts are set to 1.
    if (newbas.expMode == IntX.CC('p','f') || newbas.expMode == IntX.CC('e','f')) {
      adjstate.triginput = 110;
      kvs.xcdxxformat.PRINC &= ~1;
      kvs.xcdxxformat.PRINC &= ~2;
      kvs.xcdxxformat.exsync = 1;
      kvs.xcdxxformat.prin = 1;
    }
    else {
      // Otherwise bounds are reapplied, bit 1 is set, and the divider bits are cleared because
      // ratecalc only ORs its divider in. Without the clear, an old divider 5 (0x280) and a new
      // divider 2 (0x100) would read back as 7.
      setModelAndWidgets();
      kvs.xcdxxformat.PRINC |= 2;
      kvs.xcdxxformat.PRINC &= ~0x380;
      ratecalc(newcam, kvs);
      framemode(kvs);
    }
    super.cameraToFormatAndWidgets(newcam, kvs);
    uploadCameraToFormat(newcam, kvs); // update kvs.camcntl with the camera's upload data
  }

  // Set adjustments from widgets and kvs, should set camstate.
  void widgetsToCameraAndFormat(CameraState newcam, Kpxvidstate kvs,
    Object fi)
  {
    BaslerL301CState newbas = (BaslerL301CState)newcam;
    // PRINC is rebuilt from zero on a fixed base of 0x2, 0x4, 0x8, 0x40, 0x1000 and 0x8000. Only
    // the divider, trigger and V drive bits then depend on the settings.
    kvs.xcdxxformat.PRINC = (short)0;
    kvs.xcdxxformat.EXSYNC = (short)0;
    kvs.xcdxxformat.PRINC |= 2;
    kvs.xcdxxformat.PRINC |= 4;
    kvs.xcdxxformat.PRINC |= 8;
    kvs.xcdxxformat.PRINC |= 0x40;
    kvs.xcdxxformat.PRINC |= 0x1000;
    kvs.xcdxxformat.PRINC |= 0x8000;
    if (newbas.expMode == IntX.CC('e','x'))
      adjstate.exposure = adjstate.exposure/1000.0;
    if (newbas.expMode == IntX.CC('p','f') || newbas.expMode == IntX.CC('e','f')) {
      adjstate.triginput = 110;
    }
    else {
      // When exposure is the control just changed, the line rate is raised to its current maximum
      // so the gap after the exposure is as short as the bounds allow. Example: a 9200 Hz maximum
      // gives a 108.7 us period, and a 50 us exposure leaves a 58.7 us gap.
      if (fi == ni_exposure)
        adjstate.linerate = ((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();
      ratecalc(newcam, kvs);
      framemode(kvs);
    }

    switch (adjstate.vertinput)
    {
      // Mastered keeps base bit 0x8000 and Slaved clears it; any other value leaves the base bit
      // set.
      case 109: kvs.xcdxxformat.PRINC |= 0x8000; break;
      case 115: kvs.xcdxxformat.PRINC &= ~0x8000; break;
    }

    switch (adjstate.triginput)
    {
      // None clears bit 0; Rising Edge sets bit 0 and clears 0x10; Falling Edge sets both.
      // formatToCameraAndWidgets decodes this same encoding.
      case 110: kvs.xcdxxformat.PRINC &= ~1; break;
      case 43: kvs.xcdxxformat.PRINC |= 1;
		kvs.xcdxxformat.PRINC &= ~0x10; break;
      case 45: kvs.xcdxxformat.PRINC |= 1;
		kvs.xcdxxformat.PRINC |= 0x10; break;
    }
    kvs.vidres.y.datsamples = adjstate.ydim;
    kvs.vidres.y.vidsamples = adjstate.ydim;
    kvs.vidimage.sc.arg[1] = adjstate.lineshift;
    super.widgetsToCameraAndFormat(newcam, kvs, fi);
    uploadCameraToFormat(newcam, kvs); // update kvs.camcntl with the camera's upload data
  }

  private void ratecalc(CameraState newcam, Kpxvidstate kvs)
  {
    // Converts adjstate.exposure (us) and linerate (Hz) into exsync and prin tick counts and a
    // divider. Example at camclock 60e6: 10000 us at 1000 Hz gives expcount 150000 and a gap time
    // of 0, raised to 15 counts. Two halvings give 37500 and 3.75, so divider 2 is ORed in as
    // 0x100, exsync becomes 37500 and prin 3.
    BaslerL301CState newbas = (BaslerL301CState)newcam;

    // The callers clear the divider bits of PRINC first, since this method only ORs them in.
    kvs.xcdxxformat.prin = (short) 0;
    kvs.xcdxxformat.exsync = (short) 0;

    // register values count in units of: clock period * 4 * 2^divider

    double minper = 4.0/adjstate.camclock;

    // current values:

    double exptime = adjstate.exposure/1.0e6,
	   gaptime = Math.max(0, 1/adjstate.linerate - exptime);

    // halve both counts, raising the divider, until they fit in 16 bits

    double expcount = exptime/minper,
	   gapcount = Math.max(15.0, gaptime/minper);

    int divider, iter;
    for (divider = 0, iter = 0; iter < 7 && ((int)expcount > 65535 || (int)gapcount > 65535); divider++, iter = divider) {
      expcount /= 2.0;
      gapcount /= 2.0;
    }
    // When the loop ends with iter at 7, the divider is held at 7, its largest 3-bit value, and
    // both counts are clamped to 65535.
    if (iter >= 7) {
      divider = 7; expcount = Math.min(expcount, 65535); gapcount = Math.min(gapcount, 65535); }
    // With an H trigger the gap is set to one tick; both counts are then kept at least 1, so a
    // zero exposure still writes 1.
    if (adjstate.triginput != 110) gapcount = 1.0;
    expcount = Math.max(1, expcount); gapcount = Math.max(1, gapcount);

    kvs.xcdxxformat.PRINC |= divider << 7;
    // Counts above 32767 wrap negative as a short; readers mask with 0xffff to recover them, as
    // formatToCameraAndWidgets does.
    kvs.xcdxxformat.exsync = (short)expcount;
    kvs.xcdxxformat.prin= (short)gapcount;
  }

  private void framemode(Kpxvidstate kvs)
  {
    kvs.vidformat.is.fieldperiodicity = 1;
    if ((kvs.xcdxxformat.PRINC & 1) != 0)
      kvs.vidformat.is.fieldperiodicity = 1;
  }

  // MUIS ACTION:

  public void muiAction(Object fi, Object ev, Object extra)
  {
    // A mode change goes to the camera control's own mode list and action, so the camera state is
    // updated there rather than through adjstate.
    if (fi == lst_expmode)
    {
      ((BaslerL301CControl)pan_camctrl).lst_expmode
	.updateVar(lst_expmode.getTheVar().get());
      ((BaslerL301CControl)pan_camctrl).muiAction(
	  ((BaslerL301CControl)pan_camctrl).lst_expmode, null);
    }
    else {
      // Any other input first refreshes adjstate from the widgets, then the superclass handles the
      // change.
      if (fi instanceof MuiInput)
	getMuiInput(fi);
      super.muiAction1(fi, ev);
    }
  }

  private void uploadCameraToFormat(CameraState camstate, Kpxvidstate kvs)
  {
    try {
      // The stream is placed in cntldata8 after the reset, transmit-EOT, receive-EOT and init
      // segments, and its length is recorded in cntlcntadj. Example: segment counts 4, 1, 1 and 10
      // put the data at offset 16. downloadFormatToCamera reads back the same slice.
      byte[] b = pan_camctrl.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);
      System.arraycopy(b, 0,
		       kvs.camcntl.cntldata8,
		       kvs.camcntl.cntlcntreset +
		       kvs.camcntl.cntlcntxmteot +
		       kvs.camcntl.cntlcntrcveot +
		       kvs.camcntl.cntlcntinit,
		       b.length);
      kvs.camcntl.cntlcntadj = b.length;
      // Timeout and retries are only raised, never lowered, and the retry count allows one more
      // attempt than the camera asks for.
      kvs.camcntl.cntlrcvtout = Math.max(kvs.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
      kvs.camcntl.cntlretries = Math.max(kvs.camcntl.cntlretries, pan_camctrl.getUploadDataRetries()+1);
    }
    catch (ArrayIndexOutOfBoundsException aio) {
      // Data too long for cntldata8 is reported; arraycopy checks bounds before copying, so the
      // format keeps its earlier data and cntlcntadj.
      ErrLog.postError((Component)this, mesgCamDataNotFit);
    }
    catch (SerialControlException se) {
      ErrLog.post((Component)this, se);
    }
  }

  void downloadFormatToCamera(CameraState camstate, Kpxcamcntl kcc)
  {
    // The data is sent to the camera only when the control mode is 4 and the adjustment length is
    // nonzero; otherwise the camera is left untouched.
    if (kcc.cntlmode == 4 &&
	kcc.cntlcntadj != 0)
      try {
	byte[] b = new byte[kcc.cntlcntadj];
	System.arraycopy(kcc.cntldata8,
			 kcc.cntlcntreset +
			  kcc.cntlcntxmteot +
			  kcc.cntlcntrcveot +
			  kcc.cntlcntinit,
			 b, 0,
			 b.length);
	pan_camctrl.setUploadDataStream(b);
      }
      catch (SerialControlException se) {
	ErrLog.post((Component)this, se);
      }
  }

  /**
   * A white-balance panel with a single square mode labeled N/A and no standard filter; its
   * presets come from enumModeParms.
   */
  static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
  {
    private final PIXCIDXXBaslerL301CAdjust2	owner;

    public WhiteBalance2Panel(PIXCIDXXBaslerL301CAdjust2	owner,
			      CameraControlPanel camctrl,
			      Kpxlib kpxlib,
			      VideoImageObj obj,
			      ImageVorkerVideo ivv,
			      PIXCIDXXWhiteBalanceParms parm,
			      int bands)
    {
      super(camctrl, kpxlib, obj, ivv, parm, bands);
      this.owner = owner;
    }

    protected String[] _sqmodes()	{ return new String[] { "N/A" }; }
    protected int _nsqmodes()		{ return 1; }

    protected String nameOfStdFilter()	{ return null; }
    protected boolean	enumModeParms(int i, PIXCIDXXWhiteBalanceParms.WBC wbc)
    {
      // indexToTriplet packs three indexes into bits 16-23, 8-15 and 0-7, and -1 ends the
      // enumeration.
      if (indexToTriplet(i) == -1) return false;

      int Csqi = (indexToTriplet(i)>>16)&0xff;
      int Cqmi = (indexToTriplet(i)>>8)&0xff;
      int Siqi = (indexToTriplet(i)>>0)&0xff;

      wbc.vidimage = new Kpxvidimage();
      wbc.vidimage.bp.arg[0] = 0;
      // The preset key is Csqi*_ncqmodes()+Cqmi. Cases 2 to 7 come in pairs that share reference
      // levels, and the odd case of each pair adds saturation 1.1 through csintorgb with cs.mode
      // 1. Example: if _ncqmodes() were 2, Csqi 1 with Cqmi 1 would select case 3.
      switch (Csqi*_ncqmodes()+Cqmi) {
      case 2:
	      wbc.vidimage.wb.brightreference[0][0] = 182;
	      wbc.vidimage.wb.brightreference[0][1] = 347;
	      wbc.vidimage.wb.brightreference[0][2] = 394;
	      wbc.vidimage.wb.brighttarget[0][0] = 394;
	      wbc.vidimage.wb.darkreference[0][0] = 0;
	      wbc.vidimage.wb.gamma[0][0] = 750;
	      wbc.saturation = 100;
	      wbc.vidimage.cs.mode = 0;
	      wbc.vidimage.cs.order = 1;
	      wbc.vidimage.wb.mode = 3;
	break;
      case 3:
	      wbc.vidimage.wb.brightreference[0][0] = 182;
	      wbc.vidimage.wb.brightreference[0][1] = 347;
	      wbc.vidimage.wb.brightreference[0][2] = 394;
	      wbc.vidimage.wb.brighttarget[0][0] = 394;
	      wbc.vidimage.wb.darkreference[0][0] = 0;
	      wbc.vidimage.wb.gamma[0][0] = 750;
	      PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
	      wbc.saturation = 110;
	      wbc.vidimage.cs.mode = 1;
	      wbc.vidimage.cs.order = 1;
	      wbc.vidimage.wb.mode = 3;
	break;
      case 4:
	      wbc.vidimage.wb.brightreference[0][0] = 439;
	      wbc.vidimage.wb.brightreference[0][1] = 679;
	      wbc.vidimage.wb.brightreference[0][2] = 406;
	      wbc.vidimage.wb.brighttarget[0][0] = 679;
	      wbc.vidimage.wb.gamma[0][0] = 750;
	      wbc.saturation = 100;
	      wbc.vidimage.cs.mode = 0;
	      wbc.vidimage.cs.order = 1;
	      wbc.vidimage.wb.mode = 3;
	break;
      case 5:
	      wbc.vidimage.wb.brightreference[0][0] = 439;
	      wbc.vidimage.wb.brightreference[0][1] = 679;
	      wbc.vidimage.wb.brightreference[0][2] = 406;
	      wbc.vidimage.wb.brighttarget[0][0] = 679;
	      wbc.vidimage.wb.gamma[0][0] = 750;
	      PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
	      wbc.saturation = 110;
	      wbc.vidimage.cs.mode = 1;
	      wbc.vidimage.cs.order = 1;
	      wbc.vidimage.wb.mode = 3;
	break;
      case 6:
	      wbc.vidimage.wb.brightreference[0][0] = 601;
	      wbc.vidimage.wb.brightreference[0][1] = 483;
	      wbc.vidimage.wb.brightreference[0][2] = 236;
	      wbc.vidimage.wb.brighttarget[0][0] = 601;
	      wbc.vidimage.wb.darkreference[0][0] = 0;
	      wbc.vidimage.wb.gamma[0][0] = 750;
	      wbc.saturation = 100;
	      wbc.vidimage.cs.mode = 0;
	      wbc.vidimage.cs.order = 1;
	      wbc.vidimage.wb.mode = 3;
	break;
      case 7:
	      wbc.vidimage.wb.brightreference[0][0] = 601;
	      wbc.vidimage.wb.brightreference[0][1] = 483;
	      wbc.vidimage.wb.brightreference[0][2] = 236;
	      wbc.vidimage.wb.brighttarget[0][0] = 601;
	      wbc.vidimage.wb.darkreference[0][0] = 0;
	      wbc.vidimage.wb.gamma[0][0] = 750;
	      PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
	      wbc.saturation = 110;
	      wbc.vidimage.cs.mode = 1;
	      wbc.vidimage.cs.order = 1;
	      wbc.vidimage.wb.mode = 3;
	break;
      // Any other key gets neutral settings: cs.mode 0, gamma 750 and saturation 100.
      default:
	       wbc.vidimage.cs.mode = 0;
	       wbc.vidimage.cs.order = 1;
	       wbc.vidimage.wb.mode = 3;
	       wbc.vidimage.wb.gamma[0][0] = 750;
	       wbc.saturation = 100;
	break;
      }
      // The color-correction matrix is the identity unless cs.mode is nonzero with saturation 100,
      // in which case it copies csintorgb.
      if (wbc.vidimage.cs.mode == 0)
	PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
      else {
	if (wbc.saturation != 100)
	  PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
	else
	  LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
      }
      // Copy the first channel's settings to all colors of both channels.
      for (int nch = 0; nch < 2; nch++) {
	// Gamma, dark reference and bright target of channel 0, color 0 are spread to all three colors
	// of both channels, while bright references keep their per-color values, copied from channel
	// 0. Example for case 2: channel 1 gets 182, 347 and 394, and all six gamma entries become
	// 750.
	wbc.vidimage.wb.gamma[nch][2] =
	  wbc.vidimage.wb.gamma[nch][1] =
	    wbc.vidimage.wb.gamma[nch][0] =
	      wbc.vidimage.wb.gamma[0][0];
	wbc.vidimage.wb.darkreference[nch][2] =
	  wbc.vidimage.wb.darkreference[nch][1] =
	    wbc.vidimage.wb.darkreference[nch][0] =
	      wbc.vidimage.wb.darkreference[0][0];
	wbc.vidimage.wb.brighttarget[nch][2] =
	  wbc.vidimage.wb.brighttarget[nch][1] =
	    wbc.vidimage.wb.brighttarget[nch][0] =
	      wbc.vidimage.wb.brighttarget[0][0];
	wbc.vidimage.wb.brightreference[nch][0] =
	  wbc.vidimage.wb.brightreference[0][0];
	wbc.vidimage.wb.brightreference[nch][1] =
	  wbc.vidimage.wb.brightreference[0][1];
	wbc.vidimage.wb.brightreference[nch][2] =
	  wbc.vidimage.wb.brightreference[0][2];
      }
      return true;
    }
  }
}
