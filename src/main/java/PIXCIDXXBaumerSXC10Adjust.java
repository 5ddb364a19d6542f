/*
 * Builds and drives a capture-adjustment window for a frame grabber paired with an SXC10-family
 * camera, translating between three views of the same settings: the camera state held by a serial
 * camera-control panel, the grabber's video format, and the panel's own widgets. Per-unit state
 * lives in shared keeper arrays indexed by getUnitID(); the constructor works on clones of that
 * state and dispose() writes the clones back. The superclass calls the overridden
 * get/set/constraint/disable and conversion hooks, which keep adjstate, the camera state and the
 * PRINC/exsync/prin fields of the format consistent. A nested panel supplies preset colour and
 * white-balance parameters for colour models.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

// --------------------------------------------------------------------
/**
 * Adjustment panel for frame grabbers capturing video
 * from a live Baumer SXC10 camera.
 *
 */

class PIXCIDXXBaumerSXC10Adjust

    extends XCAPCaptureAdjustPanel

    implements MuiInputee
{
    /**
     * Shared per-unit store of camera state, adjustment state, serial parms and white-balance
     * parms, indexed by unit ID; it outlives this window, so anything not written back in
     * dispose() is lost when the window closes.
     */
    final PIXCIDXXBaumerSXC10Parms
    keeper = PIXCIDXXBaumerSXC10Parms.keeper;

    MuiListInput
    lst_triggerMode;

    MuiNumInput
    ni_exposure;

    MuiNumInput
    ni_framerate;
    /**
     * Edits the same adjstate.framerate as ni_framerate but is labelled as a retrigger period;
     * flp_framerate shows only one of the two at a time.
     */
    MuiNumInput
    ni_trigerate;

    MuiListInput
    lst_triginput;

    MuiDoxInput
    dox_trigmode;

    MuiFlip
    flp_framerate;

    MuiListInput
    lst_bitpack;

    /**
     * Working copy of the adjustment state, also published as captadjparms so the superclass sees
     * the same object; it is cloned in and cloned back out, never shared with the keeper directly.
     */
    PIXCIDXXBaumerSXC10State
    adjstate = null;

    CameraControlRS232
    pan_camctrl;

    /**
     * Outer card deck (Capt, Preset, optional Color); null until late in the constructor, which
     * setMuiDisable relies on.
     */
    MuiCard card;

    /**
     * Inner deck of the capture card (Buf, Res, Trig); also null during the early constructor
     * calls.
     */
    MuiCard card0;

    int model;

    int submodel;

    MuiStdBtn btn_std;

    /**
     * Open tip dialog, or null when none is showing; read and written only under
     * synchronized(this) in muiAction.
     */
    MuiDialog dlg_tip;

    Frase mesgTip;
    MuiBoxN box_trig;

    /**
     * Order matters here: state is created or cloned first, then the camera control, then the
     * widgets that bind to that state, then the enables, and only after pack and show are hooks
     * installed.
     */
    public PIXCIDXXBaumerSXC10Adjust(
	MuiFrame parent,
	Kpxlib pxlib,
	VideoImageObj pxvi,
	ImageVorkerVideo ivv,
	int options,
        int model,
        int submodel,
	String devname)
    {
	// The superclass must exist before getUnitID() can index the keeper arrays below.
	super(parent, pxlib, pxvi, ivv, true, options);

	this.model = model;
	this.submodel = submodel;

	// Be sure we have a camstate.
	if ((options & 1) != 0 ||
	 keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] =
	      new BaumerSXC10State(cameraName(submodel));
	// Split out the format parms.
	if ((options & 1) == 0 &&
	 keeper.adjstate[getUnitID()] != null)
	{
	    // Option bit 1 discards any kept adjustment state; otherwise the kept state is cloned so
	    // edits stay private until dispose() saves them.
	    captadjparms = adjstate = (PIXCIDXXBaumerSXC10State)keeper.
	     adjstate[getUnitID()].clone();
	}
	else
	{
	    captadjparms = adjstate = new PIXCIDXXBaumerSXC10State();
	}
	// Be sure we have serial control parms.
	if ((options & 4) != 0 ||
	 keeper.camlinkparm[getUnitID()] == null)
	{
            // Fresh serial parms are made when option bit 4 is set or none are kept; the
            // constructor flag says whether a live video object exists.
            keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
	      pxvi != null);
	}
	else if (pxvi != null && keeper.camstate[getUnitID()].ctrlmode !=
	  111)
	{
            // Reusing kept parms with a live video object marks the channel open unless the saved
            // camera state's ctrlmode is 111.
            keeper.camlinkparm[getUnitID()].open = 1;
	}

	// The control panel gets its own clone, so the keeper copy changes only when dispose() stores
	// getCameraState().
	camstate = (BaumerSXC10State)keeper.camstate[getUnitID()].clone();

        // Without a video object the control gets placeholder serial parms and control objects
        // instead of a real link to the unit; option 0x40 switches the last argument from 0 to
        // 8192.
        camctrl = pan_camctrl =
	  new BaumerSXC10Control(this, (BaumerSXC10State)camstate,
	  (pxvi == null)? nullPxlibCameraLinkSerialControlParms():
	  keeper.camlinkparm[getUnitID()],
	   devname, cameraName(submodel),
	   pxvi == null ? nullPxlibCameraLinkSerialControl():
	       new KxclibCamLinkSerialControl(pxlib, getUnitID()), "",
	       (options & 0x40) == 0 ? 0 :
	       8192);

	// Assemble tooltip.
	MoiFrases moiF = new MoiFrases(this.getClass());
	// May be null; the bit-packing list below treats null as if the FPGA level were sufficient.
	Kxcdevinfo kxcdevinfo = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());
	mesgTip = moiF.ftext(
"The camera manufacturer has not specified allowable or suggested " +
"limits for the Controlled Frame Rate.  Image quality will be " +
"affected if the Controlled Frame Rate is too large.  Reduce the " +
"Controlled Frame Rate as needed for acceptable image quality.");

	// Allocate widgets.

	lst_triggerMode = new MuiListInput(this, new RefIntVar(((
	  BaumerSXC10State)camstate).triggerMode), moiF, "Camera Trigger Mode",
	  MuiStyle.intWidth, true, 32);
	// This list edits the camera state's triggerMode directly, not adjstate; the items carry the
	// values 102 and 115 that the trigger logic below compares against.
	lst_triggerMode.addItem(moiF, "Free-Run", 
	  102);
	lst_triggerMode.addItem(moiF, "Triggered", 
	  115);
	lst_triggerMode.fixVar();
	lst_triggerMode.setTip(moiF, "Camera's operating mode; a duplicate " +
	  "of the Trigger Mode control for convenience. See the Baumer " +
	  "camera's manual for more information.");

	// Changes per change in camstate.triggerMode control.

	dox_trigmode = new MuiDoxInput(this, new RefIntVar(
	  adjstate.trigmode), -1, true, 131072);
	// Values 115 and 99 stored in adjstate.trigmode are what widgetsToCameraAndFormat and
	// framemode test for single shot versus continuous.
	dox_trigmode.addItem(moiF, "Single Shot",
	  115, true);

	dox_trigmode.addItem(moiF, "Continuous",
	  99, true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(moiF,
	"In camera modes where initiation of each exposure is " +
	"controlled externally (to the camera), whether the frame grabber " +
	"is to continuously generate periodic exposure pulses.");

	// Values 110, 43, 45 and 98 in adjstate.triginput drive the PRINC bit encoding in
	// widgetsToCameraAndFormat and are decoded back in formatToCameraAndWidgets.
	lst_triginput = new MuiListInput(this, 
	  new RefIntVar(adjstate.triginput), moiF,
	  "Trigger Input", MuiStyle.intWidth, true, 32);
	lst_triginput.addItem(moiF, "None",
	  110);
	lst_triginput.addItem(moiF, "Rising Edge",
	  43);
	lst_triginput.addItem(moiF, "Falling Edge",
	  45);
	lst_triginput.addItem(moiF, "Snap Button", "Button",
	  98);
	lst_triginput.fixVar();
	lst_triginput.setTip(moiF,
	"In camera modes where initiation of each exposure is " +
	"controlled externally (to the camera), how each single exposure is " +
	"to be triggered: None (for use with Continuous), the rising edge " +
	"of an external trigger, the falling edge of an external trigger, " +
	"or by clicking Snap.");

	// These starting limits are provisional; setMuiConstraints replaces them with limits derived
	// from the camera clock.
	ni_exposure = new MuiNumInput(this, moiF,
	  "Controlled Exposure", null,
	  new RefDblVar(adjstate.exposure),
	  new MoiConstraintDblTime(
	     0.03279763857002296,
	     Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 1.0 / 30.49),
	  new MoiStrDblTime(102, 3,
	   MuiStyle.intWidth,
	   15, 2, 2),
	  new MoiIncDecDbl(10.0),
	  MuiStyle.intWidth, -1069481952);
	ni_exposure.setTip(moiF,
	"In camera modes where the duration of each exposure is " +
	"controlled externally (to the camera) and by the frame " +
	"grabber, the duration of the exposure pulses.");

	// Changes per change in camstate.triggerMode control:

        ni_framerate = new MuiNumInput(this, moiF,
	  "Controlled Frame Rate", null,
	  new RefDblVar(adjstate.framerate),
	  new MoiConstraintDblFreq(0.005, 15.0),
	  new MoiStrDblFreq(102, 3,
	   MuiStyle.intWidth,
	   786438, 262144,
	       262144),
	  new MoiIncDecDbl(1.0, 1.0, 5, 4),
	  MuiStyle.intWidth, -1069481952);
	// The 0.005 to 15 range here is also provisional and is overwritten by setMuiConstraints from
	// adjstate.maxframerate.
	ni_framerate.setTip(moiF,
	"In camera modes where the initiation of each exposure is " +
	"controlled externally (to the camera) and where the frame " +
	"grabber is generating periodic exposure pulses, the period, or " +
	"rate, of the exposure pulses.");

	// Bound to adjstate.framerate like ni_framerate, so the two widgets always start with the same
	// value.
	ni_trigerate = new MuiNumInput(this, moiF,
	  "Min. Retrigger Period", null,
	  new RefDblVar(adjstate.framerate),
	  new MoiConstraintDblFreq(0.005, 15.0),
	  new MoiStrDblFreq(102, 3,
	   MuiStyle.intWidth,
	   786528,
	   32, 262144),
	  new MoiIncDecDbl(1.0, 1.0, 5, 4),
	  MuiStyle.intWidth, -1069481952);

	// Changers per change in camstate.pixelFormat:
	lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
	  moiF, "Bit Packing", MuiStyle.intWidth, true, 32);
	lst_bitpack.addItem(moiF, "Off",
	  0);
        // Packing is offered only on CL2E1-series boards whose FPGA level is at least 2 (or
        // unknown); otherwise the list holds only Off (0).
        if (fpgaCL2E1Series(model) && (kxcdevinfo == null ||
	  kxcdevinfo.fpgalevel >= 2))
	{
	    lst_bitpack.addItem(moiF, "On", 1);
	}
	lst_bitpack.fixVar();
	lst_bitpack.setTip(moiF,
"With a bit depth of 10 or 12: Select unpacked, Off, for faster " +
"display rates and processing; select On for a smaller frame buffer, " +
"more frame buffers in a given amount of memory, and smaller and more " +
"efficient video to disk files.");

	// Standard buttons.
	btn_std = new MuiStdBtn(this,
	  134217728, 64);


	// Layout Camera Controls and Capture Adjustments
	// and member fields.

	// White Balance panel, color models only.
	if (submodel == 15625 ||
	    submodel == 15626 ||
	    submodel == 15627 ||
	    submodel == 15628 ||
	    submodel == 15629)
	{
	    // Only the five submodels that cameraName maps to names ending in "c" get the
	    // white-balance panel and the Bayer widgets, which also makes ni_sharpen and lst_bayeralg
	    // non-null for the layout below.
	    pan_whitebalance2 = new WhiteBalance2Panel(null,
	      pxlib, pxvi, ivv, keeper.wbparm[getUnitID()],
	      513);
	    addBayerSharpenWidget(moiF);
	    addBayerAlgWidget(moiF);
	}

	// Frame rate widget for free-run, retrigger period for edge triggers.
	flp_framerate = new MuiFlip();
	// The keys 102 and 116 are the values setMuiDisable passes to setFlip: 116 for edge-triggered
	// inputs, 102 otherwise.
	flp_framerate.addFlip(102, ni_framerate);
	flp_framerate.addFlip(116, ni_trigerate);

	// Read widgets into state variables, then set enables.

	getMuiInput(null);
	// Runs before card and card0 exist, which is why setMuiDisable null-checks them before
	// switching cards.
	setMuiDisable(camstate);

	// Kept as a field because snapExsyncParameters snapshots exactly this box.
	box_trig = new MuiBoxN(moiF, "Trigger",  
	  new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0, -1, 2, 1,
	  GridBagConstraints.EAST, lst_triggerMode);
	AwtX.gridBagAdd(box_trig, 1, -1, 1, 1,
	  GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 1, -1, 1, 1,
	  GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trig, 1, -1, 1, 1,
	  GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1, 2, 1,
	  GridBagConstraints.EAST, dox_trigmode,
	  MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(box_trig, 0, 2, 1, 1,
	  GridBagConstraints.SOUTHWEST, btn_std);

	MuiBoxN box_res = new MuiBoxN(moiF, "Resolution",  
	  new GridBagLayout(), 3407872);
	// Packing only affects CL2E1-series boards, so the list is not even placed in the layout
	// elsewhere.
	if (fpgaCL2E1Series(model))
	    AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
	      GridBagConstraints.EAST, lst_bitpack);
	if (ni_sharpen != null)
	    AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
	      GridBagConstraints.EAST, ni_sharpen);
	if (lst_bayeralg != null)
	    AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
	      GridBagConstraints.EAST, lst_bayeralg);
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
	  GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
	  MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
	  GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

	// Various state variables and capture unit widgets together.
	card0 = new MuiCard(393216);	
	// Card keys "Capt" and "Trig" must match the names setMuiDisable passes to setCard.
	card0.addCard(moiF, "Buf", "Capt Buf", box_bufs);
	card0.addCard(moiF, "Res", "Capt Res", box_res);
	card0.addCard(moiF, "Trig", "Capt Trig", box_trig);

	// Main panel.
	card = new MuiCard(1310720);
	MuiBox1 box_cap = new MuiBox1(moiF, "Capture",
	  new MuiBorderPanel(
	    null,
	    null,
	      card0,
	    null,
	    box_live));
	card.addCard(moiF, "Capt", box_cap);
	card.addCard(moiF, "Preset", pan_saved);
	if (pan_whitebalance2 != null)
	    card.addCard(moiF, "Color", new MuiBox1(moiF,
	      "Color & White Balance", pan_whitebalance2));


	// Assemble panels into the final panel.

	swingSetLayout(new BorderLayout());
	// EAST: camera controls.
	swingAdd(BorderLayout.EAST, new MuiBox1(devname,
	  pan_camctrl));

	// CENTER: remaining panels.
	swingAdd(BorderLayout.CENTER,
	  new MuiBox1((pxvi == null) ? pxlib.getBoardName() : pxlib.
	    modelName(pxlib.getConfModel(pxvi.getUnitID()), true), card));

	// The window is packed and shown before hooks are installed.
	pack();
	setDefaultLocation();
	setVisible(true);
        // With option 0x40 the constructor leaves hook installation to a later setHooks() call,
        // whose override first runs the control's showAndTell.
        if ((options & 0x40) == 0) super.setHooks();
    }

    @Override
    protected void setHooks()
    {
        // Option 0x40 also selected a nonzero mode for the control in the constructor.
        if ((_options & 0x40) != 0 && pan_camctrl instanceof
	  BaumerSXC10Control)
        {
            ((BaumerSXC10Control)pan_camctrl).showAndTell();
        }

        super.setHooks();
    }

    @Override
    public void dispose()
    {
	// State is saved only when a control panel exists, and before it is disposed, since its camera
	// state and serial parms are read from it.
	if (pan_camctrl != null)
	{
	    // Save camera state.
	    try {
		// A control returning another state type leaves the kept camera state unchanged instead of
		// failing the dispose.
		keeper.camstate[getUnitID()] =
		  (BaumerSXC10State)pan_camctrl.getCameraState();
	    } catch (ClassCastException ce) {
	    }

	    // Serial parms are stored only when they are the same class as those already kept, so the
	    // placeholder parms used without a video object don't replace real ones.
	    if (pan_camctrl.getRS232Parms().getClass().getName().
	      equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
	    {
		// Save serial control parms.
		keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
		  pan_camctrl.getRS232Parms();
	    }

	    // Save format parms.
	    keeper.adjstate[getUnitID()] = (PIXCIDXXBaumerSXC10State)
	      adjstate.clone();
	}

        if (pan_camctrl != null)
            pan_camctrl.dispose();

	// White-balance parms are saved as a copy so later changes to the disposed panel don't leak
	// into the keeper.
	if (pan_whitebalance2 != null)
	{
	    keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	}

        super.dispose();
    }

    public static int getAdjustPanelType()
    {
	return(8);
    }

    // Snap Ex/Sync parts only.
    @Override
    protected void snapExsyncParameters(RefString script, Object args[])
    {
        // Snapshots only the widgets inside the trigger box plus the camera trigger-mode list.
        snapParameters(script, args, box_trig, lst_triggerMode);
    }


    // Read values from Mui widgets into our state variables.
    @Override
    void getMuiInput(Object source)
    {
	// Pulls every widget value into adjstate; the superclass call last lets it react to the
	// updated values.
	adjstate.bitpack = lst_bitpack.getTheVar().get();

	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();

	// Both rate widgets write the same field: with source null the retrigger widget is read last
	// and wins, otherwise only the widget that fired is read.
	if (source == null || source == ni_framerate)
	    adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if (source == null || source == ni_trigerate)
	    adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

	super.getMuiInput(source);
    }

    // Set Mui widgets per our state variables.
    @Override
    void setMuiInput()
    {
	lst_bitpack.updateVar(adjstate.bitpack);
	ni_exposure.updateVar(adjstate.exposure);
	// Both rate widgets show the single adjstate.framerate value, keeping them in step whichever
	// one is visible.
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);

	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);

	lst_triggerMode.updateVar(((BaumerSXC10State)camstate).triggerMode);

	super.setMuiInput();
    }

    // Change constraints per stateful changes.
    @Override
    void setMuiConstraints(CameraState acs,
      Kpxvidstate kpxvidstate)
    {
	BaumerSXC10State bcs = (BaumerSXC10State)acs;
	double min_exposure;
	double max_exposure;
	double min_framerate;
	double max_framerate;

	// Derived from the camera clock: with camclock 1,024,000 the period 1024/camclock is 0.001, so
	// the minimum is 2 and the maximum is 65536 × 128 × 1000 × 0.001 = 8,388,608, matching a
	// 16-bit count scaled by at most 2^7 in ratecalc.
	min_exposure = 2000.0 *
	  (1024.0/adjstate.camclock);
	max_exposure = Math.pow(2, 16) * Math.pow(2, 7) *
	  1000.0 * (1024.0/adjstate.camclock);
	min_framerate = 0.005;
	max_framerate = adjstate.maxframerate;
	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
	  min_exposure, max_exposure));
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
	  min_framerate, max_framerate));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
	  min_framerate, max_framerate));

	// After the widgets get new limits, the stored values are clamped into them too, so a clock
	// change can't leave an out-of-range exposure or rate for ratecalc.
	adjstate.exposure = Math.min(max_exposure, Math.max(min_exposure, 
	  adjstate.exposure));

	adjstate.framerate = Math.min(max_framerate, Math.max(min_framerate,
	  adjstate.framerate));

	super.setMuiConstraints(acs, kpxvidstate);
    }

    // Change enables per stateful changes.
    @Override
    void setMuiDisable(CameraState acs,
      Kpxvidstate kpxvidstate)
    {
	BaumerSXC10State bcs = (BaumerSXC10State)acs;

	// The trigger-mode list is usable only when the serial channel is open or the control is
	// offline.
	lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	// Packing applies only when the low byte of pixelFormat (the bit depth) isn't 8.
	lst_bitpack.setActive((bcs.pixelFormat & 0xff) !=
	  8, 0);

	// Previous active states are captured so that, after recomputing, the code can tell which
	// controls just became active.
	boolean in_gui = lst_triginput.getActive();
	boolean in_freerun = ni_framerate.getActive();
	boolean in_trigger = ni_exposure.getActive();
	boolean in_fps = dox_trigmode.getActive();
	boolean in_trig = ni_trigerate.getActive();

	boolean channel_open = pan_camctrl.isChannelOpenOrOffline();

        // Grabber-side trigger controls need the camera in Triggered mode (115) with triggerSource
        // 8 and a usable channel.
        lst_triginput.setActive(
	  channel_open &&
	  bcs.triggerMode == 115 &&
          bcs.triggerSource == 8, 0);

	// The controlled frame rate applies only when no external input is chosen (110) and exposures
	// are continuous (99).
	ni_framerate.setActive(
	  channel_open &&
	  bcs.triggerMode == 115 &&
          bcs.triggerSource == 8 &&
          adjstate.triginput ==
	    110 &&
          adjstate.trigmode ==
	    99, 0);

	ni_exposure.setActive(
	  channel_open &&
	  bcs.triggerMode == 115 &&
          bcs.triggerSource == 8 &&
          bcs.triggerExposure == 120, 0);

	dox_trigmode.setActive(
	  channel_open &&
	  bcs.triggerMode == 115 &&
          bcs.triggerSource == 8, 0);

	// The retrigger period depends only on an edge input (43 or 45) being selected, not on the
	// camera mode.
	ni_trigerate.setActive(adjstate.triginput == 
	  43 ||
	  adjstate.triginput == 45, 0);

	// Edge inputs show the retrigger widget (116); every other input shows the frame-rate widget
	// (102).
	flp_framerate.setFlip(adjstate.triginput == 
	  43 ||
	  adjstate.triginput == 
	  45 ?
	  116 :
	  102);

	// Show the trigger card when a trigger control becomes active.
	if ((!in_gui && lst_triginput.getActive()) ||
	  (!in_freerun && ni_framerate.getActive()) ||
	  (!in_trigger && ni_exposure.getActive()) ||
	  (!in_fps && dox_trigmode.getActive()) ||
	  (!in_trig && ni_trigerate.getActive()))
	{
	    // An IllegalArgumentException from setCard is swallowed, so a missing card name doesn't
	    // abort the enable update.
	    try {
		// Both decks are null during the constructor's early setMuiDisable call; skipping then
		// avoids flipping cards before they exist.
		if (card != null && card0 != null)
		{
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    } catch (IllegalArgumentException ae) {
	    }
	}

	super.setMuiDisable(acs, kpxvidstate);
    }

    // Set camera state and widgets per kpxvidstate.
    @Override
    void formatToCameraAndWidgets(CameraState acs,
      Kpxvidstate kpxvidstate)
    {
	BaumerSXC10State bcs = (BaumerSXC10State)acs;

	// The reverse of cameraToFormatAndWidgets: reads the video format and PRINC/exsync/prin back
	// into camera state and adjstate.
	bcs.clTaps = kpxvidstate.vidformat.is.pixelsperclock;
	// The high byte of pixelFormat is kept and only the low byte is replaced by the format's bit
	// depth.
	bcs.pixelFormat = (bcs.pixelFormat & 0xff00) |
	  kpxvidstate.vidformat.dat.pixbits[0][0][1];
	// Packing is read back only for depths above 8: e.g. pixmems 4101 has bit 0x1000 set and gives
	// bitpack 1, while 2050 gives 0.
	if (kpxvidstate.vidformat.dat.pixbits[0][0][0] > 8)
	{
	    adjstate.bitpack = ((kpxvidstate.vidformat.dat.pixmems[0] &
	      0x1000) != 0) ? 1 :
	      0;
	}

	// If not subsampling: use pixelwidth[0/1] but ignore pixelwidth[2/3].
	if (kpxvidstate.vidformat.pixelwidth[1] == 1 &&
	    kpxvidstate.vidformat.pixelheight[1] == 1)
	{
	    // Subsampling is packed with width in the high byte and height in the low byte: 2 across
	    // by 1 down gives 0x0201.
	    bcs.subsample =
	      (kpxvidstate.vidformat.pixelwidth[0]<<8) |
	      (kpxvidstate.vidformat.pixelheight[0] & 0xFF);

	}

	// The area of interest is the capture size times the subsample factor, e.g. 640 wide at width
	// factor 2 gives aoiWidth 1280.
	bcs.aoiHeight = 
	  kpxvidstate.vidformat.yviddim[1] * (bcs.subsample & 0xFF);
	bcs.aoiWidth = 
	  kpxvidstate.vidformat.xviddim[1] * (bcs.subsample>>8);

	// A first guess at trigmode from PRINC bit 2; the switch below overrides it for every PRINC &
	// 0x13 value except 16-free patterns it doesn't list.
	if ((kpxvidstate.xcdxxformat.PRINC & 2) == 0)
	    adjstate.trigmode = 115;
	else
	    adjstate.trigmode = 99;

	// CC polarity.
	if ((kpxvidstate.xcdxxformat.PRINC & 4) == 0)
	    bcs.triggerPolarity = 110;
	else
	    bcs.triggerPolarity = 112;

	// Period between Triggered Exposures.
	double period = 1024.0/adjstate.camclock;

	// Only the low 16 bits hold the counts; bits 7 to 9 of PRINC hold the power-of-two scale that
	// ratecalc wrote.
	int exsync = kpxvidstate.xcdxxformat.exsync & 0x0000FFFF;
	int prin = kpxvidstate.xcdxxformat.prin & 0x0000FFFF;
	int exp = (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;
	// exsync is integration time and prin is dead time.
	double exsync_t = exsync * period * Math.pow(2,exp);
	double prin_t = prin * period * Math.pow(2,exp);
	// Continuing that example, framerate is 1/0.02 = 50 and exposure is 0.01 × 1000 = 10.
	adjstate.framerate = 1/(exsync_t + prin_t);
	adjstate.exposure = exsync_t*1000;

	// Decodes the same PRINC bits 0, 1 and 4 that widgetsToCameraAndFormat sets: bit 0 marks an
	// edge input, bit 4 the falling edge, bit 1 continuous.
	switch(kpxvidstate.xcdxxformat.PRINC & 0x13)
	{
	case 0:
	case 16:
	    adjstate.triginput = 98;
	    adjstate.trigmode = 115;
	    break;
	case 1:
	case 3:
	    adjstate.triginput = 43;
	    adjstate.trigmode = ((kpxvidstate.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
	    break;
	case 2:
	case 18:
	    adjstate.triginput = 110;
	    adjstate.trigmode = 99;
	    break;
	case 17:
	case 19:
	    adjstate.triginput = 45;
	    adjstate.trigmode = ((kpxvidstate.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
	    break;
	}

	// Field periodicity is recomputed from the just-decoded trigger state.
	framemode(kpxvidstate);

	super.formatToCameraAndWidgets(acs, kpxvidstate);
    }

    /**
     * Writes the low byte of pixelFormat as both bit depths and picks the memory layout; 8-bit and
     * unpacked 10/12-bit use one value each, packed layouts are chosen below.
     */
    private void bitdepthToFormat(BaumerSXC10State bcs, Kpxvidstate kpxvidstate)
    {
	kpxvidstate.vidformat.dat.pixbits[0][0][0] =
	  bcs.pixelFormat & 0xff;
	kpxvidstate.vidformat.dat.pixbits[0][0][1] =
	  bcs.pixelFormat & 0xff;

	switch(bcs.pixelFormat & 0xff)
	{
	case 8:
	    kpxvidstate.vidformat.dat.pixmems[0] = 1;
	    kpxvidstate.vidformat.xviddim[3] = 4 / 1;
	    kpxvidstate.vidformat.xdatdim[3] = 4 / 1;
	    break;

	case 10:
	case 12:
	    // Unpacked 10 and 12 bit share this layout; packing replaces it only on CL2E1-series
	    // boards when bitpack is 1.
	    kpxvidstate.vidformat.dat.pixmems[0] = 2050;
	    kpxvidstate.vidformat.xviddim[3] = 4 / 2;
	    kpxvidstate.vidformat.xdatdim[3] = 4 / 2;
            // Packed values carry bit 0x1000, which formatToCameraAndWidgets tests to recover
            // bitpack.
            if (fpgaCL2E1Series(model) &&
	      adjstate.bitpack == 1 &&
              (bcs.pixelFormat & 0xff) ==
	      10)
	    {
                kpxvidstate.vidformat.dat.pixmems[0] =
		  4101;
                kpxvidstate.vidformat.xviddim[3] = 4 / 1;
                kpxvidstate.vidformat.xdatdim[3] = 4 / 1;
	    }
            else if (fpgaCL2E1Series(model) &&
	      adjstate.bitpack == 1 &&
              (bcs.pixelFormat & 0xff) ==
		12)
	    {
                kpxvidstate.vidformat.dat.pixmems[0] =
		  4099;
                kpxvidstate.vidformat.xviddim[3] = 4 / 2;
                kpxvidstate.vidformat.xdatdim[3] = 4 / 2;
	    }
	    break;

	default:
	    break;
	}
    }

    // Set format and widgets per camera state.
    @Override
    void cameraToFormatAndWidgets(CameraState acs, Kpxvidstate kpxvidstate)
    {
	BaumerSXC10State bcs = (BaumerSXC10State)acs;

	bitdepthToFormat(bcs, kpxvidstate);

	kpxvidstate.vidformat.is.pixelsperclock = bcs.clTaps;

	// Divides by the subsample factors packed in bcs.subsample, so a zero byte there would divide
	// by zero.
	kpxvidstate.vidformat.yviddim[1] = bcs.aoiHeight/(bcs.subsample & 0xFF);
	kpxvidstate.vidformat.xviddim[1] = bcs.aoiWidth/(bcs.subsample>>8);

	kpxvidstate.vidformat.pixelwidth[0] = bcs.subsample>>8;
	kpxvidstate.vidformat.pixelwidth[1] = 1;
	kpxvidstate.vidformat.pixelheight[0] = bcs.subsample & 0xFF;
	kpxvidstate.vidformat.pixelheight[1] = 1;

	// The format's clock times 1000 becomes camclock, whose 1024 ratio sets the tick period used
	// in ratecalc and the exposure limits.
	adjstate.camclock = bcs.clClock * 1000.0;

	switch(submodel)
	{
	case 15618:
	    switch(bcs.clTaps)
	    {
	    case 1:
		adjstate.maxframerate = 30;
		break;
	    case 2:
		adjstate.maxframerate = 60;
		break;
	    case 4:
		adjstate.maxframerate = 120;
		break;
	    default:
		adjstate.maxframerate = 30;
		break;
	    }
	    break;
	default:
	    break;
	}
	adjstate.maxframerate = 5000;

	// The polarity bit is cleared then set from the camera state, so a stale bit from an earlier
	// format can't remain.
	kpxvidstate.xcdxxformat.PRINC &= ~4;
	if (bcs.triggerPolarity == 
	  112)
	{
	    kpxvidstate.xcdxxformat.PRINC |= 4;	
	}

	// In free run the grabber trigger is forced to no input and single shot, and PRINC bits 0 and
	// 1 are cleared.
	if (bcs.triggerMode == 102)
	{
	    // Freerun mode.
	    kpxvidstate.xcdxxformat.PRINC |= 8;	

	    adjstate.triginput = 110;
	    adjstate.trigmode = 115;
	    kpxvidstate.xcdxxformat.PRINC &= ~3;
	}

	// Triggered mode recomputes the exsync/prin counts from adjstate.
	if (bcs.triggerMode == 115)
	{
	    // Triggered mode.
	    kpxvidstate.xcdxxformat.PRINC &= ~8;	
	    ratecalc(bcs, kpxvidstate);
	}

	framemode(kpxvidstate);

	super.cameraToFormatAndWidgets(acs, kpxvidstate);
    }

    // Set camera state and format per widgets.
    @Override
    void widgetsToCameraAndFormat(CameraState acs, Kpxvidstate kpxvidstate,
      Object source)
    {
	BaumerSXC10State bcs = (BaumerSXC10State)acs;

	bitdepthToFormat(bcs, kpxvidstate);

	// PRINC is rebuilt from scratch each time, so every bit below is set from the current widgets
	// only.
	kpxvidstate.xcdxxformat.PRINC = 0;
	kpxvidstate.xcdxxformat.EXSYNC = 0;

	// Any external input forces continuous exposures.
	if (adjstate.triginput !=
	  110)
	{
	    adjstate.trigmode = 99;
	}

	if (adjstate.trigmode == 99)
	{
	    // Continuous exposures.
	    kpxvidstate.xcdxxformat.PRINC |= 2;
	}

	// CC polarity.
	kpxvidstate.xcdxxformat.PRINC &= ~4;
	if (bcs.triggerPolarity == 
	  112)
	{
	    kpxvidstate.xcdxxformat.PRINC |= 4;	
	}

	// Choosing continuous from the trigger-mode widget clears the input back to None, but only
	// when a library object exists.
	if (source == dox_trigmode && pxlib != null && adjstate.trigmode ==
	  99)
	{
	    adjstate.triginput = 110;
	}

	// A new exposure resets the rate to the maximum; ratecalc then lowers it to whatever the
	// exposure plus at least one dead-time tick allows.
	if (source == ni_exposure)
	{
	    // Exposure changed: reset rate to the maximum.
	    adjstate.framerate = adjstate.maxframerate;
	}

	// Free run takes exposure from the camera; with an external input the exposure is half the
	// period, e.g. framerate 50 gives 0.5 × 1000 / 50 = 10.
	if (bcs.triggerMode == 102)
	{
	    adjstate.exposure = bcs.exposure;
	}
	else if (adjstate.triginput !=
	  110)
	{
	    // Derive exposure from the rate.
	    adjstate.exposure = 0.5 * 1000.0 / adjstate.framerate;
	}

	// Encodes the input in PRINC: edges set bits 0 and 1 with bit 4 marking falling, Snap Button
	// clears bits 0 and 1, None clears only bit 0.
	switch(adjstate.triginput)
	{
	case 43:
	    kpxvidstate.xcdxxformat.PRINC |= 2;
	    kpxvidstate.xcdxxformat.PRINC |= 1;
	    kpxvidstate.xcdxxformat.PRINC &= ~0x10;
	    break;
	case 45:
	    kpxvidstate.xcdxxformat.PRINC |= 2;
	    kpxvidstate.xcdxxformat.PRINC |= 1;
	    kpxvidstate.xcdxxformat.PRINC |= 0x10;
	    break;
	case 98:
	    kpxvidstate.xcdxxformat.PRINC &= ~1;
	    kpxvidstate.xcdxxformat.PRINC &= ~2;
	    break;
	case 110:
	    kpxvidstate.xcdxxformat.PRINC &= ~1;
	    break;
	}

	// ratecalc may lower adjstate.framerate, so the format's frame-rate ratio is written only
	// after it.
	ratecalc(bcs, kpxvidstate);

	// Note:  Set rate after other parameters set.
	kpxvidstate.vidformat.is.framerate =
	  IntX.doubleToRatio(adjstate.framerate,
	    1<<30, 0);

	framemode(kpxvidstate);

	super.widgetsToCameraAndFormat(acs, kpxvidstate, source);
    }

    /**
     * Converts adjstate exposure and framerate into exsync (integration) and prin (dead time) tick
     * counts plus a shared power-of-two scale in PRINC bits 7 to 9, and corrects framerate to what
     * those counts give.
     */
    private void ratecalc(CameraState acs, Kpxvidstate kpxvidstate)
    {
	BaumerSXC10State bcs = (BaumerSXC10State)acs;

	// Technique for Controlled Frame Rate.

	// Period between Triggered Exposures.
	double period = 1024.0/adjstate.camclock;

	// These multipliers are not used in the calculation below.
	double exsync_mult = 1.0;
	double prin_mult = 1.0;

	// Fpga limits integration time to 16 bits.
	kpxvidstate.xcdxxformat.PRINC &= ~0x3c0;
	kpxvidstate.xcdxxformat.prin &= ~0x0000FFFF;
	kpxvidstate.xcdxxformat.EXSYNC &= ~0x0000FFFF;
	kpxvidstate.xcdxxformat.exsync &= ~0x0000FFFF;

	// With period 0.001 and exposure 10, exsync is 10 / 1000 / 0.001 = 10 ticks.
	double exsync = adjstate.exposure/1000/period;

	// At framerate 50 the frame is 20 ticks, leaving prin 10; dead time never drops below one
	// tick, which can make the rate lower than requested.
	double prin = Math.max(1/(period*adjstate.framerate)-exsync, 1);

	// Correct rate for dead-time.
	adjstate.framerate = 1/((prin + exsync)*period);

	// Halves both counts together, up to 7 times, until each fits 16 bits: exsync 100000 needs one
	// halving to 50000 and exp becomes 1.
	int exp = 0;
	while (exp < 7 && ((int)exsync > 0x0000FFFF ||
	  (int)prin > 0x0000FFFF))
	{
	    exp++;
	    exsync /= 2;
	    prin /= 2;
	}

	// Counts still too big after 7 halvings are clamped to 0xFFFF, and both are kept at least 1.
	prin = Math.min(prin, 0x0000FFFF);
	exsync = Math.min(exsync, 0x0000FFFF);

	prin = Math.max(prin, 1);
	exsync = Math.max(exsync, 1);

	// Integration time.
	kpxvidstate.xcdxxformat.PRINC |= exp << 7;
	// Counts are rounded and cast to short, so values near 0xFFFF end up stored with the sign bit
	// set.
	kpxvidstate.xcdxxformat.exsync = (short)IntX.round(exsync);
	// Dead time.
	kpxvidstate.xcdxxformat.prin = (short)IntX.round(prin);
    }


    /**
     * Picks field periodicity from camera mode and PRINC: free run 1, edge plus continuous 8, edge
     * plus single shot 2, continuous without edge 1, neither bit 4, anything else 1.
     */
    private void framemode(Kpxvidstate kpxvidstate)
    {
	if (((BaumerSXC10State)camstate).triggerMode ==
	  102)
	{
	    kpxvidstate.vidformat.is.fieldperiodicity = 1;
	    return;
	}

	// Relies on widgetsToCameraAndFormat or cameraToFormatAndWidgets having already set PRINC bits
	// 0 and 1 and adjstate.trigmode.
	if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1 &&
	  adjstate.trigmode ==
	  99)
	{
	    kpxvidstate.vidformat.is.fieldperiodicity = 8;
	}
	else if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1 &&
	  adjstate.trigmode ==
	  115)
	{
	    kpxvidstate.vidformat.is.fieldperiodicity = 2;
	}
	else if ((kpxvidstate.xcdxxformat.PRINC &
	   3) == 2)
	{
	    kpxvidstate.vidformat.is.fieldperiodicity = 1;
	}
	else if ((kpxvidstate.xcdxxformat.PRINC &
	   3) == 0)
	{
	    kpxvidstate.vidformat.is.fieldperiodicity = 4;
	}
	else
	{
	    kpxvidstate.vidformat.is.fieldperiodicity = 1;
	}
    }


    // Return camera name.
    private String cameraName(int submodel)
    {
        // Unknown submodels give an empty name, which is then passed to the camera state and the
        // control panel.
        switch (submodel)
        {
        case 15618:
	    return("SXC10");
        case 15625:
	    return("SXC10c");
        case 15619:
	    return("SXC20");
        case 15626:
	    return("SXC20c");
        case 15620:
	    return("SXC21");
        case 15627:
	    return("SXC21c");
        case 15621:
	    return("SXC40");
        case 15628:
	    return("SXC40c");
        case 15622:
	    return("SXC80");
        case 15629:
	    return("SXC80c");
        default:
            break;
        }
	return("");
    }

    // Append our camera upload data to the format's download data.
    @Override
    protected void exportCameraToFormat(CameraState asc,
      Kpxvidstate kpxvidstate)
    {
	// Without a control panel the format's download data is left untouched.
	if (pan_camctrl == null) return;

	try {
	    byte cntldata[] = kpxvidstate.camcntl.cntldata8;

	    // The fixed part of cntldata8 is the sum of the four counts; e.g. 4 + 2 + 2 + 10 gives 18
	    // bytes, and a 30-byte upload makes a 48-byte array with cntlcntadj 30.
	    int xd_size = 
	      (kpxvidstate.camcntl.cntlcntreset +
	      kpxvidstate.camcntl.cntlcntxmteot + 
	      kpxvidstate.camcntl.cntlcntrcveot + 
	      kpxvidstate.camcntl.cntlcntinit);

	    byte xdAdjust[] = pan_camctrl.getUploadDataStream();

	    // Any earlier adjustment bytes beyond the fixed part are dropped, since only xd_size bytes
	    // are copied from the old array.
	    cntldata = new byte[xd_size + xdAdjust.length];
	    System.arraycopy(kpxvidstate.camcntl.cntldata8, 0, cntldata,
	      0, xd_size);
	    System.arraycopy(xdAdjust, 0, cntldata,
	      xd_size, xdAdjust.length);

	    kpxvidstate.camcntl.cntldata8 = cntldata;
	    kpxvidstate.camcntl.cntlcntadj = xdAdjust.length;

	    kpxvidstate.camcntl.cntlrcvtout =
	      Math.max(kpxvidstate.camcntl.cntlrcvtout,
	       pan_camctrl.getUploadDataTimeout());
	    // Timeout and retries are only ever raised, never lowered, and retries allow one more than
	    // the control asks for.
	    kpxvidstate.camcntl.cntlretries =
	      Math.max(kpxvidstate.camcntl.cntlretries,
	       pan_camctrl.getUploadDataRetries()+1);

	    SerialControlParms scp = pan_camctrl.getRS232Parms();
	    if (scp != null)
	    {
		// The first control parameter receives ten times the baud rate.
		kpxvidstate.camcntl.cntlparms[0] = scp.baud * 10;
	    }
	} catch (SerialControlException ec) {
	    ErrLog.post(this, ec);
	}
    }

    // Download camera control file.
    @Override
    void downloadFormatToCamera(CameraState asc, Kpxcamcntl camcntl)
    {
	// Only control mode 4 with adjustment bytes present is handled; it takes the trailing bytes
	// that exportCameraToFormat appended after the fixed part.
	if (camcntl.cntlmode == 4 &&
	  camcntl.cntlcntadj != 0)
	{
	    try {
		// The adjustment bytes follow the fixed download data.
		byte xdAdjust[] = new byte[camcntl.cntlcntadj];

		// Must sum the same four counts as exportCameraToFormat so the split point matches.
		int xd_size = (camcntl.cntlcntreset +
		  camcntl.cntlcntxmteot + 
		  camcntl.cntlcntrcveot + 
		  camcntl.cntlcntinit);

		System.arraycopy(camcntl.cntldata8, xd_size,
		  xdAdjust, 0, xdAdjust.length);

		pan_camctrl.setUploadDataStream(xdAdjust);
	    } catch (SerialControlException ec) {
		ErrLog.post(this,  ec);
	    }
	}
    }

    @Override
    public void muiAction(Object source, Object arg, Object extra)
    {
	// Closing the tip dialog only clears the reference; no other handling runs for that event.
	synchronized (this)
	{
	    if (source instanceof MuiDialog && source == dlg_tip)
	    {
		// Tip dialog closed.
		dlg_tip = null;
		return;
	    }
	}

	// Action from one of our buttons?
	if (source.equals(btn_std) && arg instanceof Integer)
	{
	    // The exclamation button reopens an existing tip dialog or builds one from mesgTip wrapped
	    // to half the screen width.
	    switch((Integer)arg)
	    {
	    case MuiStdBtn.EXCLA:
		// Tip.
		synchronized (this)
		{
		    if (dlg_tip != null)
		    {
			dlg_tip.setVisible(true);
		    }
		    else
		    {
			Frase mesges[] = Frase.roff(
			  MuiStyle.largeLabelFont(),
			  MuiAWT.getScreenWorkWidth()/2,
			  mesgTip);
			dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
			  MuiWindowX.parentMuiWindowOf(this), this,
			  false, new Frase(MuiWindowX.parentMuiWindowOf(
			  this).getTitle()), MuiWindowX.parentMuiWindowOf(
			  this).getScriptTitle(),
			  mesges, MuiStyle.largeLabelFont());
		    }
		}
		return;

	    default:
		break;
	    }
	}

	// mui listel reports a change in Trigger Mode control.
	if (source == lst_triggerMode)
	{
	    // Forward the change to the camera control panel.
	    if (pan_camctrl instanceof BaumerSXC10Control)
	    {
		((BaumerSXC10Control)pan_camctrl).lst_triggerMode.updateVar(
		  lst_triggerMode.getTheVar().get());
		((BaumerSXC10Control)pan_camctrl).muiAction(
		  ((BaumerSXC10Control)pan_camctrl).lst_triggerMode, 
		  null, null);
	    }
	    return;
	}

	// Get widgets' values into our variables.
	if (source instanceof MuiInput)
	{
	    // Reads only the widget that fired, so the two rate widgets don't overwrite each other.
	    getMuiInput(source);
	}

	// The trigger-mode list and tip button return earlier, so only the remaining events reach the
	// superclass.
	super.muiAction1(source, arg);
    }

    /**
     * White-balance panel that supplies built-in colour presets; option 0x1000 is always added to
     * the caller's options.
     */
    class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel
    {
	public WhiteBalance2Panel(
	    CameraControlPanel ccont,
	    Kpxlib pxlib,
	    VideoImageObj pxvi,
	    ImageVorkerVideo ivv,
	    PIXCIDXXWhiteBalanceParms wbparm,
	    int options)
	{
	    super(ccont, pxlib, pxvi, ivv, wbparm,
	      options | 0x1000);
	}

	@Override
	protected String nameOfStdFilter()
	{
	    return(null);
	}

	/**
	 * Fills one preset, chosen by id, and returns false when indexToTriplet gives -1, which ends
	 * the enumeration.
	 */
	@Override
	protected boolean enumModeParms(int id, PIXCIDXXWhiteBalanceParms.WBC wbc)
	{
            int mode;
            int algo;
            int bayer;


	    if (indexToTriplet(id) == -1)
	    {
		return(false);
	    }

	    // The triplet packs mode, algorithm and Bayer choice into bytes: 0x010203 gives mode 1,
	    // algo 2, bayer 3.
	    mode = (indexToTriplet(id) >> 16) & 0xFF;
	    algo = (indexToTriplet(id) >> 8) & 0xFF;
	    bayer = (indexToTriplet(id) >> 0) & 0xFF;

	    wbc.vidimage = new Kpxvidimage();

	    // The Bayer argument is set only when option bit 0x200 is clear; unlisted bayer values
	    // leave it at the new image's default.
	    if ((options & 0x200) == 0)
	    {
		switch(bayer)
		{
		case 0:
		    wbc.vidimage.bp.arg[0] = 27;
		    break;
		case 1:
		    wbc.vidimage.bp.arg[0] = 51;
		    break;
		case 2:
		    wbc.vidimage.bp.arg[0] = 15;
		    break;
		case 3:
		    wbc.vidimage.bp.arg[0] = 18;
		    break;
		case 4:
		    wbc.vidimage.bp.arg[0] = 0;
		    break;
		default:
		    break;
		}
	    }

	    wbc.vidimage.cs.mode = 0;

	    // Odd combined values (3, 5, 7) set cs.mode 1 and fall through to the even case's presets;
	    // other values get identity colour and no white balance.
	    switch(mode * _ncqmodes() + algo)
	    {
	    case 3:
		wbc.vidimage.cs.mode = 1;
		// fall through
	    case 2:
		wbc.vidimage.cs.order = 1;

		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.brightreference[0][0] = 498;
		wbc.vidimage.wb.brightreference[0][1] = 574;
		wbc.vidimage.wb.brightreference[0][2] = 557;
		wbc.vidimage.wb.brighttarget[0][0] = 439;
		wbc.vidimage.wb.brighttarget[0][1] = 538;
		wbc.vidimage.wb.brighttarget[0][2] = 471;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 1000;

		wbc.ccintorgb[1][1] = 1.3198355436325073;
		wbc.ccintorgb[1][2] = 0.33501580357551575;
		wbc.ccintorgb[1][3] = -0.4609500765800476;
		wbc.ccintorgb[1][4] = 0.0;

		wbc.ccintorgb[2][1] = -0.5986432433128357;
		wbc.ccintorgb[2][2] = 2.3194189071655273;
		wbc.ccintorgb[2][3] = -0.9387124180793762;
		wbc.ccintorgb[2][4] = 0.0;

		wbc.ccintorgb[3][1] = 0.24779418110847473;
		wbc.ccintorgb[3][2] = -0.8989814519882202;
		wbc.ccintorgb[3][3] = 1.947884202003479;
		wbc.ccintorgb[3][4] = 0.0;

		wbc.saturation = 100;
		break;

	    case 5:
		wbc.vidimage.cs.mode = 1;
		// fall through
	    case 4:
		wbc.vidimage.cs.order = 1;

		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.brightreference[0][0] = 444;
		wbc.vidimage.wb.brightreference[0][1] = 536;
		wbc.vidimage.wb.brightreference[0][2] = 507;
		wbc.vidimage.wb.brighttarget[0][0] = 416;
		wbc.vidimage.wb.brighttarget[0][1] = 470;
		wbc.vidimage.wb.brighttarget[0][2] = 455;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 1000;

		wbc.ccintorgb[1][1] = 1.3198355436325073;
		wbc.ccintorgb[1][2] = 0.33501580357551575;
		wbc.ccintorgb[1][3] = -0.4609500765800476;
		wbc.ccintorgb[1][4] = 0.0;

		wbc.ccintorgb[2][1] = -0.5986432433128357;
		wbc.ccintorgb[2][2] = 2.3194189071655273;
		wbc.ccintorgb[2][3] = -0.9387124180793762;
		wbc.ccintorgb[2][4] = 0.0;

		wbc.ccintorgb[3][1] = 0.24779418110847473;
		wbc.ccintorgb[3][2] = -0.8989814519882202;
		wbc.ccintorgb[3][3] = 1.947884202003479;
		wbc.ccintorgb[3][4] = 0.0;

		wbc.saturation = 100;
		break;

	    case 7:
		wbc.vidimage.cs.mode = 1;
		// fall through
	    case 6:
		wbc.vidimage.cs.order = 1;

		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.brightreference[0][0] = 650;
		wbc.vidimage.wb.brightreference[0][1] = 511;
		wbc.vidimage.wb.brightreference[0][2] = 316;
		wbc.vidimage.wb.brighttarget[0][0] = 244;
		wbc.vidimage.wb.brighttarget[0][1] = 299;
		wbc.vidimage.wb.brighttarget[0][2] = 262;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 1000;

		wbc.ccintorgb[1][1] = 1.3198355436325073;
		wbc.ccintorgb[1][2] = 0.33501580357551575;
		wbc.ccintorgb[1][3] = -0.4609500765800476;
		wbc.ccintorgb[1][4] = 0.0;

		wbc.ccintorgb[2][1] = -0.5986432433128357;
		wbc.ccintorgb[2][2] = 2.3194189071655273;
		wbc.ccintorgb[2][3] = -0.9387124180793762;
		wbc.ccintorgb[2][4] = 0.0;

		wbc.ccintorgb[3][1] = 0.24779418110847473;
		wbc.ccintorgb[3][2] = -0.8989814519882202;
		wbc.ccintorgb[3][3] = 1.947884202003479;
		wbc.ccintorgb[3][4] = 0.0;

		wbc.saturation = 100;
		break;

	    default:
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 0;
		wbc.vidimage.wb.gamma[0][0] = 1000;
		wbc.saturation = 100;
		setIdentity(wbc.ccintorgb);
		break;
	    }

	    // The colour-correction matrix is also copied to csintorgb only for presets that enable
	    // white balance.
	    if (wbc.vidimage.wb.mode != 0)
	    {
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
	    }

	    // Row 0 values are copied into rows 0 and 1 so both rows carry the same gamma, dark
	    // reference, targets and references.
	    for (int i = 0; i < 2; i++)
	    {
		wbc.vidimage.wb.gamma[i][0] =
		  wbc.vidimage.wb.gamma[i][1] =
		  wbc.vidimage.wb.gamma[i][2] =
		  wbc.vidimage.wb.gamma[0][0];

		wbc.vidimage.wb.darkreference[i][0] =
		  wbc.vidimage.wb.darkreference[i][1] =
		  wbc.vidimage.wb.darkreference[i][2] =
		  wbc.vidimage.wb.darkreference[0][0];

		wbc.vidimage.wb.brighttarget[i][0] =
		  wbc.vidimage.wb.brighttarget[0][0];
		wbc.vidimage.wb.brighttarget[i][1] =
		  wbc.vidimage.wb.brighttarget[0][1];
		wbc.vidimage.wb.brighttarget[i][2] =
		  wbc.vidimage.wb.brighttarget[0][2];

		wbc.vidimage.wb.brightreference[i][0] =
		  wbc.vidimage.wb.brightreference[0][0];
		wbc.vidimage.wb.brightreference[i][1] =
		  wbc.vidimage.wb.brightreference[0][1];
		wbc.vidimage.wb.brightreference[i][2] =
		  wbc.vidimage.wb.brightreference[0][2];
	    }

	    // Every id that maps to a triplet yields a preset, including unlisted combinations, which
	    // get the identity default.
	    return(true);
	}
    }

}
