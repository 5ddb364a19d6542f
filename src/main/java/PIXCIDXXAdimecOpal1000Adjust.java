/*
 * Builds the capture-adjustment panel for one camera family on a frame grabber unit. It converts
 * among three views of the same settings: the camera's serial-controlled state (camstate), the
 * grabber's video format (Kpxvidstate) and this panel's widgets (adjstate).
 * formatToCameraAndWidgets, cameraToFormatAndWidgets and widgetsToCameraAndFormat each finish by
 * calling their base versions. They rely on ratecalc and framemode, which encode exposure and
 * frame period as 16-bit counts of a 12.8 µs period with a power-of-two prescale in the PRINC
 * bits. Per-unit state lives in the static PIXCIDXXAdimecOpal1000Parms.keeper arrays; the
 * constructor loads clones from them and dispose writes them back. The inner WhiteBalance2Panel
 * supplies color presets and gain and offset calibration loops.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXAdimecOpal1000Adjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	/**
	 * Per-unit store indexed by getUnitID() that outlives this panel. The constructor reads
	 * camstate, adjstate, camlinkparm and wbparm from it, and dispose writes them back.
	 */
	final PIXCIDXXAdimecOpal1000Parms	keeper;
	MuiListInput						lst_videoMode;
	/**
	 * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
	 * them at a time, chosen in setMuiDisable by the trigger input.
	 */
	MuiNumInput							ni_exposure,
										ni_framerate,
										ni_trigerate;

	MuiListInput						lst_triginput,
										lst_bitpack;
	MuiDoxInput							dox_trigmode;
	MuiFlip								flp_framerate;
	/**
	 * The same object is also assigned to the base field captadjparms in the constructor, so both
	 * names refer to one set of panel values.
	 */
	PIXCIDXXAdimecOpal1000State			adjstate;
	CameraControlRS232					pan_camctrl;
	MuiCard								card,
										card0;
	/**
	 * model gates the FPGA-dependent bit packing through fpgaCL2E1Series; submodel selects the
	 * sensor size, the name passed to the control and whether color widgets are built.
	 */
	int									model,
										submodel;

	MuiStdBtn							btn_std;
	/**
	 * Created on the first tip request and set back to null in muiAction when the dialog reports
	 * itself, so the next request builds a new one.
	 */
	MuiDialog							dlg_tip;
	Frase								mesgTip;
	MuiBoxN								box_trig;


public
PIXCIDXXAdimecOpal1000Adjust (
	MuiFrame							compfr,
	Kpxlib								pxlib,
	VideoImageObj						imageobj,
	ImageVorkerVideo					imagevorker,
	int									options,
	int									model,
	int									submodel,
	String								title
	)
{
	super (compfr, pxlib, imageobj, imagevorker, true, options);

	this.model = model;
	this.submodel = submodel;
	this.keeper = PIXCIDXXAdimecOpal1000Parms.keeper;

	// Option bit 1 discards the saved camera and panel state for this unit. Otherwise the panel
	// edits a clone of the saved adjstate, so keeper changes only when dispose stores it back.
	if ((options & 1) != 0
		|| keeper.camstate [getUnitID ()] == null)
		keeper.camstate [getUnitID ()] = new AdimecOpal1000State ();
	if ((options & 1) != 0
		|| keeper.adjstate [getUnitID ()] == null)
		captadjparms =
			adjstate = new PIXCIDXXAdimecOpal1000State ();
	else
		captadjparms =
			adjstate = (PIXCIDXXAdimecOpal1000State)
				keeper.adjstate [getUnitID ()].clone ();

	// Option bit 4 recreates the serial parameters. Otherwise the saved ones are reopened when an
	// image object exists and ctrlmode is not OFFLINE.
	if ((options & 4) != 0
		|| keeper.camlinkparm [getUnitID ()] == null) {
		keeper.camlinkparm [getUnitID ()] =
			new KxclibCamLinkSerialControlParms (imageobj != null);
	}
	else if (imageobj != null
		&& (keeper.camstate [getUnitID ()].ctrlmode != CameraState.OFFLINE))
		keeper.camlinkparm [getUnitID ()].open = 1;

	// camstate is also a clone; the control constructed below receives this copy, not keeper's
	// entry.
	camstate = (AdimecOpal1000State)
		keeper.camstate [getUnitID ()].clone ();

	MoiFrases fr = new MoiFrases (getClass ());

	mesgTip = fr.ftext ("The camera manufacturer has not precisely " +
		"specified allowable limits for the Controlled Frame Rate.  " +
		"Image quality will be affected if the Controlled Frame Rate is " +
		"too large.  Reduce the Controlled Frame Rate as needed for " +
		"acceptable image quality.");

	// With no image object, the control gets the objects from
	// nullPxlibCameraLinkSerialControlParms and nullPxlibCameraLinkSerialControl instead of the
	// unit's serial parameters and port. Option bit 0x40 passes NOSHOWANDTELL.
	camctrl = pan_camctrl = new AdimecOpal1000Control (
		this,
		(AdimecOpal1000State) camstate,
		imageobj == null
			? nullPxlibCameraLinkSerialControlParms ()
			: keeper.camlinkparm [getUnitID ()],
		title,
		cameraName (submodel),
		imageobj == null
			? nullPxlibCameraLinkSerialControl ()
			: new KxclibCamLinkSerialControl (pxlib, getUnitID ()),
		(options & 0x40) != 0
			? CameraControlPanel.NOSHOWANDTELL
			: 0
		);

		// kxcdo may be null; the bit-packing check below then relies on the model test alone.
		Kxcdevinfo kxcdo = ((Kxclib) pxlib).getKxcdevinfo (getUnitID ());

		// Bound to camstate's videoMode, not to adjstate; muiAction forwards each change to the
		// control's own video mode list, so both lists stay in step.
		lst_videoMode = new MuiListInput (
			this, new RefIntVar (((AdimecOpal1000State) camstate).videoMode),
				fr, "Camera Video Mode", MuiStyle.intWidth,
						true, 32);
		lst_videoMode.addItem (fr, "Continuous",
			IntX.CC (99, 109));
		lst_videoMode.addItem (fr, "Controlled",
			IntX.CC (101, 109));
		lst_videoMode.fixVar ();
		lst_videoMode.setTip (fr,
			"Camera's operating mode; a duplicate of the " +
				"Video Mode control for convenience. See the Adimec camera's " +
				"manual for more information.");

		// The item values 115 (Single Shot) and 99 (Continuous) are the adjstate.trigmode codes
		// tested by framemode, setMuiDisable and the format conversions.
		dox_trigmode = new MuiDoxInput (this,
						new RefIntVar (adjstate.trigmode),
				-1, true, 131072);
		dox_trigmode.addItem (fr, "Single Shot", 115, true);
		dox_trigmode.addItem (fr, "Continuous", 99, true);
		dox_trigmode.fixVar ();
		dox_trigmode.setTip (fr, "In camera modes where "
				+ "initiation of each exposure is controlled "
				+ "externally (to the camera), whether the frame grabber is"
				+ " to continuously generate periodic exposure pulses.");

		// The item values 110 (None), 43 (Rising Edge) and 45 (Falling Edge) are the
		// adjstate.triginput codes mapped to PRINC bits 1 and 0x10 in widgetsToCameraAndFormat.
		lst_triginput = new MuiListInput (this,
							new RefIntVar (adjstate.triginput), fr,
				"Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem (fr, "None", 110);
		lst_triginput.addItem (fr, "Rising Edge", 43);
		lst_triginput.addItem (fr, "Falling Edge", 45);
		lst_triginput.fixVar ();
		lst_triginput.setTip (fr, "In camera modes where "
				+ "initiation of each exposure is controlled "
				+ "externally (to the camera), how each single exposure is "
				+ "to be triggered: By clicking Snap (no external trigger), "
				+ "the rising edge of an external trigger, or the falling "
				+ "edge of an external trigger.");

		// Exposure is held in milliseconds (ratecalc divides it by 1e3). The constraint given here
		// is replaced by setMuiConstraints.
		ni_exposure = new MuiNumInput (this,
							fr, "Controlled Exposure", null,
							new RefDblVar (adjstate.exposure),
					new MoiConstraintDblTime (
							0.03279763857002296,
							Math.pow (2.0, 16.0) * Math.pow (2.0, 7.0) * 1.0 / 30.49),
							new MoiStrDblTime (102, 3,
									MuiStyle.intWidth,
									15,
									2,
									2),
							new MoiIncDecDbl (10.0),
							MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip (fr,"In camera modes where "
				+ "the duration of each exposure is controlled externally "
				+ "(to the camera) and by the frame grabber, the duration "
				+ "of the exposure pulses.");

		// The upper bound of 500 Hz here is provisional; setMuiConstraints replaces it with
		// adjstate.maxframerate.
		ni_framerate = new MuiNumInput (this,
							fr, "Controlled Frame Rate", null,
							new RefDblVar (adjstate.framerate),
					new MoiConstraintDblFreq (0.005, 500.0),
							new MoiStrDblFreq (102, 3,
									MuiStyle.intWidth,
								786438,
								262144,
								262144),
							new MoiIncDecDbl (1d, 1d, 5, 4),
							MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip (fr, "In camera modes "
				+ "where the initiation of each exposure is controlled "
				+ "externally (to the camera) and where the frame grabber "
				+ "is generating periodic exposure pulses, the period, or "
				+ "rate, of the exposure pulses.");
		// Edits the same adjstate.framerate as ni_framerate; its 15 Hz cap is replaced by the same
		// limits in setMuiConstraints.
		ni_trigerate = new MuiNumInput (this,
							fr, "Min. Retrigger Period", null,
							new RefDblVar (adjstate.framerate),
					new MoiConstraintDblFreq (0.005d, 15d),
							new MoiStrDblFreq (102, 3,
									MuiStyle.intWidth,
								786528,
								32,
								262144),

							new MoiIncDecDbl (1d, 1d, 5, 4),
							MuiStyle.intWidth, -1069481952);
		lst_bitpack = new MuiListInput (this, new RefIntVar (adjstate.bitpack), fr,
				"Bit Packing", MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem (fr, "Off", 0);
		// "On" is offered only for CL2E1-series models whose device info is absent or reports
		// fpgalevel 2 or more; otherwise the list holds just "Off".
		if (fpgaCL2E1Series (model) && (kxcdo == null || kxcdo.fpgalevel >= 2))
			lst_bitpack.addItem (fr, "On", 1);
		lst_bitpack.fixVar ();
		lst_bitpack.setTip (fr,
				"With a bit depth of 10 or 12: Select unpacked, "
				+ "Off, for faster display rates and processing; select On "
				+ "for a smaller frame buffer, more frame buffers in a "
				+ "given amount of memory, and smaller and more efficient "
				+ "video to disk files.");

		// muiAction answers this button's EXCLA code by opening the frame-rate tip dialog.
		btn_std = new MuiStdBtn (this, 134217728, 64);

		// color camera models
		if (submodel == 6665 ||
			submodel == 6674 ||
			submodel == 6672 ||
			submodel == 6670 ||
			submodel == 6668)
		{
			// Only the submodels that cameraName labels with a trailing "C" get the white-balance
			// panel and the Bayer sharpen and algorithm widgets; ni_sharpen and lst_bayeralg stay
			// null for the rest and are skipped in the layout.
			pan_whitebalance2 = new WhiteBalance2Panel (
				pan_camctrl,
				pxlib,
				imageobj,
				imagevorker,
				keeper.wbparm [getUnitID ()],
				553);
				addBayerSharpenWidget (fr);
				addBayerAlgWidget (fr);
		}

		// Flip code 102 shows the frame-rate widget and 116 the retrigger widget; setMuiDisable
		// chooses between them.
		flp_framerate = new MuiFlip ();
		flp_framerate.addFlip (102, ni_framerate);
		flp_framerate.addFlip (116, ni_trigerate);

		// Copies the freshly built widget values into adjstate before the first enable pass, so
		// the two agree from the start.
		getMuiInput (null);
		setMuiDisable (camstate);

		box_trig = new MuiBoxN (fr, "Trigger",
			new GridBagLayout (), 3407872);
			AwtX.gridBagAdd (box_trig, 0, -1, 2, 1,
					GridBagConstraints.EAST, lst_videoMode);
			AwtX.gridBagAdd (box_trig, 1, -1, 1, 1,
					GridBagConstraints.EAST, ni_exposure);
			AwtX.gridBagAdd (box_trig, 1, -1, 1, 1,
					GridBagConstraints.EAST, flp_framerate);
			AwtX.gridBagAdd (box_trig, 1, -1, 1, 1,
					GridBagConstraints.EAST, lst_triginput);
			AwtX.gridBagAdd (box_trig, 0, -1, 2, 1,
					GridBagConstraints.EAST, dox_trigmode,
					MuiStyle.getScaledVerticalInsets (50));
			AwtX.gridBagAdd (box_trig, 0, 2, 1,
					1, GridBagConstraints.SOUTHWEST, btn_std);

		MuiBoxN boxn_res = new MuiBoxN (fr, "Resolution",
			new GridBagLayout (), 3407872);
			AwtX.gridBagAdd (boxn_res, 0, -1, 1, 1,
					GridBagConstraints.EAST, lst_bitpack);
			if (ni_sharpen != null)
				AwtX.gridBagAdd (boxn_res, 0, -1, 1, 1,
						GridBagConstraints.EAST, ni_sharpen);
			if (lst_bayeralg != null)
				AwtX.gridBagAdd (boxn_res, 0, -1, 1, 1,
						GridBagConstraints.EAST, lst_bayeralg);
			AwtX.gridBagAdd (boxn_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_aoiall, MuiStyle.getScaledVerticalInsets ());
			AwtX.gridBagAdd (boxn_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_aoisub);
		// The card names "Capt" and "Trig" are the ones setMuiDisable passes to setCard; renaming
		// a card here requires the same change there.
		card0 = new MuiCard (393216);
			card0.addCard (fr, "Buf", "Capt Buf", box_bufs);
			card0.addCard (fr, "Res", "Capt Res", boxn_res);
			card0.addCard (fr, "Trig", "Capt Trig", box_trig);
		card = new MuiCard (1310720);
			card.addCard (fr, "Capt", new MuiBox1 (fr, "Capture",
				new MuiBorderPanel (
					null, null, card0, null, box_live)));
			card.addCard (fr, "Preset", pan_saved);
		if (pan_whitebalance2 != null)
			card.addCard (fr, "Color", new MuiBox1
					(fr, "Color & White Balance", pan_whitebalance2));

		swingSetLayout (new BorderLayout ());
		swingAdd (BorderLayout.EAST, new MuiBox1 (title, pan_camctrl));
		// The outer box title is the board name when there is no image object, else the configured
		// model name for the image object's unit.
		swingAdd (BorderLayout.CENTER, new MuiBox1 (imageobj == null ?
			pxlib.getBoardName () :
			pxlib.modelName (pxlib.getConfModel (imageobj.getUnitID ()), true),
					card));

		pack ();
		setDefaultLocation ();
		setVisible (true);

	// With option 0x40 hooks are not installed here; the setHooks override below runs showAndTell
	// on the control before installing them.
	if ((options & 0x40) == 0)
		super.setHooks ();

}

@Override
protected void
setHooks ()
{

	// Runs showAndTell only when 0x40 suppressed it at construction and the control has the
	// expected class.
	if ((_options & 0x40) != 0
		&& pan_camctrl instanceof AdimecOpal1000Control)
		((AdimecOpal1000Control) pan_camctrl).showAndTell ();

	super.setHooks ();
}

@Override
public void
dispose ()
{
	// Camera state and serial parameters are read back before pan_camctrl.dispose runs below. A
	// state of an unexpected class leaves keeper's previous state in place.
	if (pan_camctrl != null) {
		try {
			keeper.camstate [getUnitID ()] = (AdimecOpal1000State)
				pan_camctrl.getCameraState ();
		}
		catch (ClassCastException ex) {
		}
		// Serial parameters are stored only when the control's object has the same runtime class
		// name as the one already in keeper.
		if (pan_camctrl.getRS232Parms ().getClass ().getName ().equals
				(keeper.camlinkparm [getUnitID ()].getClass ().getName ()))
			keeper.camlinkparm [getUnitID ()] = (KxclibCamLinkSerialControlParms)
				pan_camctrl.getRS232Parms ();
		keeper.adjstate [getUnitID ()] =
			(PIXCIDXXAdimecOpal1000State) adjstate.clone ();
	}

	if (pan_camctrl != null)
		pan_camctrl.dispose ();

	// White-balance settings are kept per unit, so the next panel for this unit starts from them.
	if (pan_whitebalance2 != null)
		keeper.wbparm [getUnitID ()] =
			pan_whitebalance2.getParmsCopy ();

	super.dispose ();
}

public static int
getAdjustPanelType ()
{
	return (8);
}

@Override
protected
void
snapExsyncParameters (
	RefString							ret,
	Object []							args
)
{
	// The trigger box and the video mode list are the widgets handed to the base snapParameters.
	snapParameters (ret, args,
		box_trig, lst_videoMode);
}

@Override
void
getMuiInput (
	Object								trg
)
{
	// trg narrows which rate widget is read: a change to one leaves the other's value out of
	// adjstate.framerate. With trg null both are read and the retrigger widget's value is kept,
	// because it is read last.
	adjstate.bitpack = lst_bitpack.getTheVar ().get ();
	adjstate.trigmode = dox_trigmode.getTheVar ().get ();
	adjstate.triginput = lst_triginput.getTheVar ().get ();

	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();
	if (trg == null || trg == ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar ()).get ();
	if (trg == null || trg == ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar ()).get ();

	super.getMuiInput (trg);
}

@Override
void
setMuiInput ()
{
	// Both rate widgets display the same adjstate.framerate; the video mode comes from camstate
	// rather than adjstate.
	lst_bitpack.updateVar (adjstate.bitpack);
	ni_exposure.updateVar (adjstate.exposure);
	ni_framerate.updateVar (adjstate.framerate);
	ni_trigerate.updateVar (adjstate.framerate);
	lst_triginput.updateVar (adjstate.triginput);
	dox_trigmode.updateVar (adjstate.trigmode);
	lst_videoMode.updateVar (((AdimecOpal1000State) camstate).videoMode);
	super.setMuiInput ();
}

@Override
void
setMuiConstraints (
	CameraState							cmst,
	Kpxvidstate							vidst
)
{
	AdimecOpal1000State 				source = (AdimecOpal1000State) cmst;

	// Rates range from 0.005 Hz up to adjstate.maxframerate, which cameraToFormatAndWidgets
	// obtains from the control.
	ni_framerate.setConstraintsAndFix (
		new MoiConstraintDblFreq (0.005, adjstate.maxframerate));
	ni_trigerate.setConstraintsAndFix (
		new MoiConstraintDblFreq (0.005, adjstate.maxframerate));
	double exposuremin = 0.025599999999999998;
	// The largest 16-bit count at the largest prescale of 2^7, times the 12.8 µs period, in
	// milliseconds: 65536 × 128 × 1000 × 1.28e-05 ≈ 107374 ms. exposuremin is 0.0256 ms, two
	// counts of that period.
	double exposuremax = Math.pow (2.0, 16.0) * Math.pow (2.0, 7.0) * 1000.0 * 1.28e-05;
	double framemin = 0.005;
	double framemax = adjstate.maxframerate;
	ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (exposuremin,
		exposuremax));
	ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq (framemin,
		framemax));
	ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq (framemin,
		framemax));
	// Clamps the stored values as well as the widgets. For example, an exposure of 200000 ms
	// becomes about 107374 ms, and a rate of 0.001 Hz becomes 0.005 Hz.
	adjstate.exposure = Math.min (exposuremax, Math.max (exposuremin, adjstate.exposure));
	adjstate.framerate = Math.min (framemax, Math.max (framemin, adjstate.framerate));
	super.setMuiConstraints (cmst, vidst);
}

@Override
void
setMuiDisable (
	CameraState							cmst,
	Kpxvidstate							vidst
)
{
	AdimecOpal1000State 				source = (AdimecOpal1000State) cmst;

	// Video mode and bit packing are enabled independently of the trigger widgets; bit packing is
	// disabled at 8 bits because bitdepthToFormat packs only 10 or 12 bits.
	lst_videoMode.setActive (pan_camctrl.isChannelOpenOrOffline (), 0);
	lst_bitpack.setActive (source.bits != 8, 0);
	// Prior enable states are captured so that a widget turning on can bring the trigger card
	// forward below.
	boolean	oldtrig = lst_triginput.getActive ();
	boolean	oldframe = ni_framerate.getActive ();
	boolean	oldexpo = ni_exposure.getActive ();
	boolean	oldtrigm = dox_trigmode.getActive ();
	boolean	oldtrigr = ni_trigerate.getActive ();

	boolean active = pan_camctrl.isChannelOpenOrOffline ();
	// trigger and rate widgets only apply in Controlled video mode
	lst_triginput.setActive (active
			&& source.videoMode == IntX.CC (101, 109) &&
		source.trigger == 0,
		0);
	// The frame-rate widget applies only when the grabber generates periodic pulses: trigger input
	// None (110) and Continuous trigger mode (99).
	ni_framerate.setActive (active
			&& source.videoMode == IntX.CC (101, 109) &&
		source.trigger == 0 &&
		adjstate.triginput == 110 &&
		adjstate.trigmode == 99,
		0);
	ni_exposure.setActive (active
			&& source.videoMode == IntX.CC (101, 109) &&
		source.trigger == 0,
		0);
	dox_trigmode.setActive (active
			&& source.videoMode == IntX.CC (101, 109) &&
		source.trigger == 0,
		0);
	// The retrigger widget depends only on an edge trigger being selected (43 or 45), not on the
	// channel state or the video mode.
	ni_trigerate.setActive (
		adjstate.triginput == 43
			|| adjstate.triginput == 45,
		0);
	flp_framerate.setFlip (
		adjstate.triginput == 43
			|| adjstate.triginput == 45
			? 116 :
			102);

	// bring the trigger card forward when one of its widgets becomes active
	if (oldtrig == false && lst_triginput.getActive ()
		|| oldframe == false && ni_framerate.getActive ()
		|| oldexpo == false && ni_exposure.getActive ()
		|| oldtrigm == false && dox_trigmode.getActive ()
		|| oldtrigr == false && ni_trigerate.getActive ())
		try {
			// Reached only when some trigger widget went from inactive to active. Any
			// IllegalArgumentException from setCard is ignored and leaves the cards as they were.
			if (card != null && card0 != null) {
				card.setCard ("Capt");
				card0.setCard ("Trig");
			}
		} catch (java.lang.IllegalArgumentException ex) {}

	super.setMuiDisable (cmst, vidst);
}

@Override
void
formatToCameraAndWidgets (
	CameraState							cmst,
	Kpxvidstate							vidst
)
{
	AdimecOpal1000State 				source = (AdimecOpal1000State) cmst;

	// Reads settings back from the grabber format. bitpack is taken from pixmems bit 0x1000 only
	// above 8 bits, so at 8 bits the previous bitpack choice is kept.
	source.bits = vidst.vidformat.dat.pixbits [0][0][0];
	if (vidst.vidformat.dat.pixbits [0][0][0] > 8)
		adjstate.bitpack = (vidst.vidformat.dat.pixmems [0] & 0x1000) != 0 ?
			1 : 0;
	// The inverse of cameraToFormatAndWidgets: verticalRemap is mt.mode with bit 0 flipped.
	// readout packs 'l' or 'r' from bp.arg[1] bit 0 into the low byte and 'b' or 't' from bit 1
	// into the next byte.
	source.verticalRemap = vidst.vidimage.mt.mode ^ 1;
	source.readout = ((vidst.vidimage.bp.arg [1] & 1) != 0 ? 'l' : 'r')
				| ((vidst.vidimage.bp.arg [1] & 2) != 0 ? 'b' : 't') << 8;
	source.vertBinning = vidst.vidformat.pixelheight [0];

	// PRINC bit 2 clear means Single Shot (115), set means Continuous (99), matching how
	// widgetsToCameraAndFormat sets it.
	if ((vidst.xcdxxformat.PRINC & 2) == 0) {
		adjstate.trigmode = 115;
	}
	else
		adjstate.trigmode = 99;

	// Worked example: exsync 1000, prin 2000, prescale bits giving princ 1. Then exposure = 1000 ×
	// 12.8 µs × 2 = 25.6 ms, period part = 51.2 ms, and framerate = 1 / 0.0768 s ≈ 13.02 Hz.
	double period = 1.28e-05;
	int exsync = vidst.xcdxxformat.exsync & 0xFFFF;
	int prin = vidst.xcdxxformat.prin & 0xFFFF;
	int princ = (vidst.xcdxxformat.PRINC & 0x380) >> 7;
	double exposuretime = exsync * period * Math.pow (2.0, princ);
	double periodtime = prin * period * Math.pow (2.0, princ);
	adjstate.framerate = 1.0 / (exposuretime + periodtime);
	adjstate.exposure = exposuretime * 1e3;
	// Only PRINC bits 1 and 0x10 decide the trigger: neither set, or only 0x10 set, gives None; 1
	// gives rising edge; 0x11 gives falling edge.
	switch (vidst.xcdxxformat.PRINC & 0x11) {
		case 0:
		case 16:
			adjstate.triginput = 110;
			break;
		case 1:
			adjstate.triginput = 43;
			break;
		case 17:
			adjstate.triginput = 45;
			break;
	}

	framemode (vidst);

	super.formatToCameraAndWidgets (cmst, vidst);
}

private
void
bitdepthToFormat (
	AdimecOpal1000State					source,
	Kpxvidstate							vidst
)
{
	// Both pixbits entries take the camera bit depth. Storage is one unit per pixel with a
	// dimension value of 4 at 8 bits, and 2 otherwise.
	vidst.vidformat.dat.pixbits [0][0][0] =
	vidst.vidformat.dat.pixbits [0][0][1] = source.bits;
	if (source.bits == 8) {
		vidst.vidformat.dat.pixmems [0] = 1;
		vidst.vidformat.xviddim [3] = 4;
		vidst.vidformat.xdatdim [3] = 4;
	} else {
		vidst.vidformat.dat.pixmems [0] = 2;
		vidst.vidformat.xviddim [3] = 2;
		vidst.vidformat.xdatdim [3] = 2;
		// Packing applies only to CL2E1-series models at 10 or 12 bits. Both packed pixmems values
		// (4101 and 4099) contain the 0x1000 bit that formatToCameraAndWidgets tests to restore
		// bitpack.
		if (fpgaCL2E1Series (model) && adjstate.bitpack == 1 && source.bits == 10) {
			vidst.vidformat.dat.pixmems [0] = 4101;
			vidst.vidformat.xviddim [3] = 4;
			vidst.vidformat.xdatdim [3] = 4;
		} else if (fpgaCL2E1Series (model) && adjstate.bitpack == 1 && source.bits == 12) {
			vidst.vidformat.dat.pixmems [0] = 4099;
			vidst.vidformat.xviddim [3] = 2;
			vidst.vidformat.xdatdim [3] = 2;
		}
	}
}

@Override
void
cameraToFormatAndWidgets (
	CameraState							cmst,
	Kpxvidstate							vidst
)
{
	AdimecOpal1000State 				source = (AdimecOpal1000State) cmst;

	bitdepthToFormat (source, vidst);
	// mt.mode is verticalRemap with bit 0 flipped; a nonzero mt.mode halves the line count and
	// doubles the line width below.
	vidst.vidimage.mt.mode = source.verticalRemap ^ 1;
	vidst.vidimage.mt.arg [0] = 32;
	// Readout 'l' in the low byte sets bit 0; any second byte other than 't' sets bit 1. This is
	// the inverse of the decoding in formatToCameraAndWidgets.
	vidst.vidimage.bp.arg [1] =
			((source.readout >> 0 & 0xFF) == 'l' ? 1 : 0)
		|	((source.readout >> 8 & 0xFF) == 't' ? 0 : 2);

	// PRINC bit 4 tracks triggerPolarity: set when it is 0, cleared otherwise.
	if (source.triggerPolarity == 0) {
		vidst.xcdxxformat.PRINC |= 4;
	}
	else {
		vidst.xcdxxformat.PRINC &= ~4;
	}
	// Camera trigger values 1 to 3 are reset to 0, so the Controlled-mode test below treats them
	// like 0 and the grabber timing branch is taken.
	if (source.trigger == 1
					|| source.trigger == 2
					|| source.trigger == 3
				)
		source.trigger = 0;

	int width, height;

	// An unknown submodel keeps the 1024 × 1024 default.
	width = 1024; height = 1024;

	// sensor size by camera model
	switch(this.submodel)
	{
		case 6664:
		case 6665:
			width = 1024; height = 1024;
			break;
		case 6667:
		case 6668:
			width = 3296; height = 2472;
			break;
		case 6669:
		case 6670:
			width = 2336; height = 1752;
			break;
		case 6671:
		case 6672:
			width = 1920; height = 1080;
			break;
		case 6673:
		case 6674:
			width = 1600; height = 1200;
			break;
	}

	// Example: 1920 × 1080 with vertBinning 2 and a nonzero mt.mode gives 1080 / 2 / 2 = 270 lines
	// of 1920 × 2 = 3840 pixels. A binning value other than 1, 2, 4 or 8 leaves the y dimensions
	// and pixel sizes unchanged.
	switch(source.vertBinning)
	{
		case 1:
			vidst.vidformat.ydatdim [1] =
			vidst.vidformat.yviddim [1] = height / (vidst.vidimage.mt.mode != 0 ? 2 : 1);

			vidst.vidformat.pixelwidth[0] = 1;
			vidst.vidformat.pixelheight[0] = 1;
			break;
		case 2:
			vidst.vidformat.ydatdim [1] =
			vidst.vidformat.yviddim [1] = height / 2 / (vidst.vidimage.mt.mode != 0 ?  2 : 1);

			vidst.vidformat.pixelwidth[0] = 1;
			vidst.vidformat.pixelheight[0] = 2;
			break;
		case 4:
			vidst.vidformat.ydatdim [1] =
			vidst.vidformat.yviddim [1] = height / 4 / (vidst.vidimage.mt.mode != 0 ? 2 : 1);

			vidst.vidformat.pixelwidth[0] = 1;
			vidst.vidformat.pixelheight[0] = 4;
			break;
		case 8:
			vidst.vidformat.ydatdim [1] =
			vidst.vidformat.yviddim [1] = height / 8 / (vidst.vidimage.mt.mode != 0 ? 2 : 1);

			vidst.vidformat.pixelwidth[0] = 1;
			vidst.vidformat.pixelheight[0] = 8;
			break;
	}
	vidst.vidformat.xviddim [1] =
	vidst.vidformat.xdatdim [1] = width * (vidst.vidimage.mt.mode != 0 ? 2 : 1);

	AdimecOpal1000Control control = (AdimecOpal1000Control) pan_camctrl;
	// maxframerate depends on the camera name and current state; setMuiConstraints uses it as the
	// rate limit, and widgetsToCameraAndFormat uses it after an exposure edit.
	adjstate.maxframerate = AdimecOpal1000Control.infoApproxMaxFrameRate (cameraName (submodel), source);

	// In Controlled mode the grabber generates the exposure timing (bit 8 cleared, counts from
	// ratecalc). Otherwise bit 8 is set, the trigger input and mode fall back to None and Single
	// Shot, and the trigger bits 1 and 2 are cleared.
	if (source.videoMode == IntX.CC (101, 109) &&
		source.trigger == 0) {
		vidst.xcdxxformat.PRINC &= ~8;
		ratecalc (source, vidst);
	}
	else {
		vidst.xcdxxformat.PRINC |= 8;
		adjstate.triginput = 110;
		adjstate.trigmode = 115;
		vidst.xcdxxformat.PRINC &= ~3;
	}
	framemode (vidst);
	super.cameraToFormatAndWidgets (cmst, vidst);
}

@Override
void
widgetsToCameraAndFormat (
	CameraState							cmst,
	Kpxvidstate							vidst,
	Object								trg
)
{
	AdimecOpal1000State 				source = (AdimecOpal1000State) cmst;

	bitdepthToFormat (source, vidst);
	// PRINC and EXSYNC are rebuilt from zero, so no earlier bit survives; the prescale and count
	// fields come from ratecalc below.
	vidst.xcdxxformat.PRINC = 0;
	vidst.xcdxxformat.EXSYNC = 0;

	if (source.triggerPolarity == 0) {
		vidst.xcdxxformat.PRINC |= 4;
	}
	else {
		vidst.xcdxxformat.PRINC &= ~4;
	}

	// An external trigger input forces Continuous mode before bit 2 is set from it, so edge
	// triggers always set PRINC bit 2.
	if (adjstate.triginput != 110)
		adjstate.trigmode = 99;

	if (adjstate.trigmode == 99) {
		vidst.xcdxxformat.PRINC |= 2;
	}

	// After an exposure edit, the rate is raised to the maximum; ratecalc then keeps prin at the
	// smallest period that fits, at least one count.
	if (trg == ni_exposure) {
		adjstate.framerate = adjstate.maxframerate;
	}

	if (source.videoMode == IntX.CC (101, 109) &&
		source.trigger == 0) {
		vidst.xcdxxformat.PRINC &= ~8;
		ratecalc(source,vidst);
	}
	else {
		vidst.xcdxxformat.PRINC |= 8;
		adjstate.triginput = 110;
		adjstate.trigmode = 115;
		vidst.xcdxxformat.PRINC &= ~3;
	}

	// Runs after the mode branch, so outside Controlled mode triginput is already None and bit 1
	// is cleared.
	switch (adjstate.triginput) {
		case 43:
			vidst.xcdxxformat.PRINC |= 1;
			vidst.xcdxxformat.PRINC &= ~0x10;
			break;
		case 45:
			vidst.xcdxxformat.PRINC |= 1;
			vidst.xcdxxformat.PRINC |= 0x10;
			break;
		case 110:
			vidst.xcdxxformat.PRINC &= ~1;
			break;
	}
	// Passes the rate with 1 << 30 (2^30) as the limit argument of doubleToRatio.
	vidst.vidformat.is.framerate = IntX.doubleToRatio (
		adjstate.framerate, 1<<(Integer.SIZE-2), 0);
	framemode (vidst);
	super.widgetsToCameraAndFormat (cmst, vidst, trg);
}

private void
ratecalc (
	CameraState							cmst,
	Kpxvidstate							vidst
)
{
	AdimecOpal1000State 				source = (AdimecOpal1000State) cmst;

	// Clears the prescale field and both counts so that bits from an earlier call cannot merge
	// with the new values.
	vidst.xcdxxformat.PRINC &= ~0x3C0;
	vidst.xcdxxformat.prin &= ~0xFFFF;
	vidst.xcdxxformat.EXSYNC &= ~0xFFFF;
	vidst.xcdxxformat.exsync &= ~0xFFFF;

	// exposure and period counts in units of this period, halved
	// (with a growing power-of-two prescale) until both fit 16 bits
	double period = 1.28e-05;
	// In Continuous video mode both counts stay at 1 with no prescale.
	double exsync = 1, prin = 1;
	int princ = 0;
	if (source.videoMode == IntX.CC (99, 109)) {
		exsync = 1;
		prin = 1;
	}
	else {
		// Example: exposure 10 ms and 30 Hz give exsync = 0.01 / 12.8 µs = 781.25 and prin =
		// 2604.17 − 781.25 = 1822.92. The rate is recomputed from their sum, here 30 Hz, and prin
		// has a floor of one count.
		exsync = adjstate.exposure / 1e3 / period;
		prin = Math.max (1d / (period * adjstate.framerate) - exsync, 1d);

		adjstate.framerate = 1d / ((prin + exsync)*period);

		// Example: exposure 2000 ms at 0.4 Hz gives exsync 156250 and prin 39062.5; two halvings
		// give 39062.5 and 9765.6 with princ 2, both within 16 bits.
		while (princ < 7
			&& ((int) exsync > 0xFFFF || (int) prin > 0xFFFF)) {
			exsync /= 2;
			prin /= 2;
			princ++;
		}

		// At the largest prescale, counts still above 16 bits are capped at 0xFFFF, so the timing
		// no longer matches the requested values.
		if (princ >= 7) {
			princ = 7;
			exsync = Math.min (exsync, (double) 0xFFFF);
			prin = Math.min (prin, (double) 0xFFFF);
		}
	}

	// With an edge trigger the period count is set to one count.
	if (adjstate.triginput != 110)
		prin = 1;

	prin = Math.max (prin, 1d);
	exsync = Math.max (exsync, 1d);

	// A count of 65535 becomes −1 as a short; formatToCameraAndWidgets masks with 0xFFFF, so it
	// reads back as 65535.
	vidst.xcdxxformat.exsync = (short) IntX.round (exsync);
	vidst.xcdxxformat.prin = (short) IntX.round (prin);
	
	// princ occupies bits 7 to 9 (mask 0x380), the field formatToCameraAndWidgets reads back.
	vidst.xcdxxformat.PRINC |= princ << 7;
}

private void
framemode (
	Kpxvidstate							vidst
)
{
	// Bit 8 (camera-timed, not Controlled) gives periodicity 1. With bit 8 clear: an external
	// trigger (bit 1) gives 8 for Continuous or 2 for Single Shot; no trigger gives 1 with bit 2
	// set or 4 without. Any other combination leaves fieldperiodicity unchanged.
	if (((vidst.xcdxxformat.PRINC) & 8) == 8) {
		vidst.vidformat.is.fieldperiodicity = 1;
		return;
	}
	if (((vidst.xcdxxformat.PRINC) & 9) == 1
		&& adjstate.trigmode == 99) {
		vidst.vidformat.is.fieldperiodicity = 8;
	}
	else if (((vidst.xcdxxformat.PRINC) & 9) == 1
		&& adjstate.trigmode == 115) {
		vidst.vidformat.is.fieldperiodicity = 2;
	}
	else if (((vidst.xcdxxformat.PRINC) & 0xB) == 2) {
		vidst.vidformat.is.fieldperiodicity = 1;
	}
	else if (((vidst.xcdxxformat.PRINC) & 0xB) == 0) {
		vidst.vidformat.is.fieldperiodicity = 4;
	}
}

private String cameraName (int submodel)
{
	// Unknown submodels get an empty name, which is passed to the control and to
	// infoApproxMaxFrameRate.
	switch(submodel)
	{
		case 6664: return "1000M";
		case 6665: return "1000C";
		case 6667: return "8000M";
		case 6668: return "8000C";
		case 6669: return "4000M";
		case 6670: return "4000C";
		case 6671: return "2000M";
		case 6672: return "2000C";
		case 6673: return "1600M";
		case 6674: return "1600C";
		default: return "";
	}
}


@Override
public void
muiAction (
	final Object						trg,
	final Object 						codearg1,
	final Object 						codearg2
)
{
	// The video mode list is a duplicate, so its change is copied into the control's own list and
	// handled there; this panel does no further processing of it.
	if (trg == lst_videoMode) {
		if (pan_camctrl instanceof AdimecOpal1000Control) {
			((AdimecOpal1000Control) pan_camctrl).lst_videoMode.updateVar (
				lst_videoMode.getTheVar ().get ());
			((AdimecOpal1000Control) pan_camctrl).muiAction (
				((AdimecOpal1000Control) pan_camctrl).lst_videoMode,					null, null);
		}
		return;
	}

	synchronized (this)
	{
		// A dialog reporting itself here is taken as closed: clearing dlg_tip makes the next tip
		// request build a fresh dialog.
		if (trg instanceof MuiDialog)
		{
			if (trg == dlg_tip) {
			dlg_tip = null;
			return;
			}
		}
	}

	// Only the EXCLA code returns early; other button codes fall through to the generic handling
	// below.
	if (trg.equals (btn_std) && codearg1 instanceof Integer)
	switch (((Integer) codearg1).intValue ())
	{
		case MuiStdBtn.EXCLA:
			synchronized (this)
			{
				if (dlg_tip != null) {
					dlg_tip.setVisible (true);
				} else {
					// The message is laid out for half the screen work width, in the large label
					// font, under the parent window's title.
					Frase [] f = Frase.roff (MuiStyle.largeLabelFont (),
										 MuiAWT.getScreenWorkWidth () / 2,
										 mesgTip);
					dlg_tip = MuiMesgDialog.makeMuiMesgDialog (
										 MuiWindowX.parentMuiWindowOf (this), this, false,
										 new Frase (MuiWindowX.parentMuiWindowOf (this).getTitle ()),
										 MuiWindowX.parentMuiWindowOf (this).getScriptTitle (), f,
										 MuiStyle.largeLabelFont ());
				}
			}
			return;

	}
	// Input widgets refresh adjstate before muiAction1 acts on the change.
	if (trg instanceof MuiInput)
		getMuiInput (trg);

	super.muiAction1 (trg, codearg1);


}

/**
 * White-balance variant for the color submodels. It enumerates preset color modes, maps them to
 * camera gains, and calibrates gains and output offset by repeated snaps through the outer panel's
 * control.
 */
class WhiteBalance2Panel
		extends PIXCIDXXWhiteBalance3Panel
	{
		public
		WhiteBalance2Panel (
			CameraControlPanel cctrl,
			Kpxlib px,
			VideoImageObj obj,
			ImageVorkerVideo worker,
			PIXCIDXXWhiteBalanceParms keeper,
			int options
			) {
			// Adds option bit 0x1000 to every caller's options.
			super (cctrl, px, obj, worker, keeper,
					options | 0x1000);
		}

		@Override
		protected boolean
		enumModeParms (
			int indx,
			PIXCIDXXWhiteBalanceParms.WBC wbc
			)
		{
		
			// indexToTriplet returns −1 past the last mode, which ends enumeration with false.
			if (indexToTriplet (indx) == -1)
				return false;

			int bayspo, colspo, canon;

			// The triplet packs three bytes. For example, 0x010203 gives bayspo 1, colspo 2, canon
			// 3.
			bayspo = (indexToTriplet (indx) >> 16) & 0xff;
			colspo = (indexToTriplet (indx) >> 8) & 0xff;
			canon = (indexToTriplet (indx) >> 0) & 0xff;

			wbc.vidimage = new Kpxvidimage ();
			// canon chooses bp.arg[0] unless option bit 0x200 is set; a canon above 4 leaves it at
			// the new Kpxvidimage's value.
			if ((options & 0x200) == 0)
				switch (canon)
				{
					case 0: wbc.vidimage.bp.arg [0] = 27;
						break;
					case 1: wbc.vidimage.bp.arg [0] = 51;
						break;
					case 2: wbc.vidimage.bp.arg [0] = 15;
						break;
					case 3: wbc.vidimage.bp.arg [0] = 18;
						break;
					case 4: wbc.vidimage.bp.arg [0] = 0;
						break;
				}

			wbc.vidimage.cs.mode = 0;

			// odd modes set the color space mode, then share the even mode's settings
			switch (bayspo * _ncqmodes () + colspo)
			{
				case 3:
					wbc.vidimage.cs.mode = 1;
				case 2:
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					wbc.vidimage.wb.brightreference [0][0] = 0;
    				wbc.vidimage.wb.brightreference [0][1] = 0;
    				wbc.vidimage.wb.brightreference [0][2] = 0;
					wbc.vidimage.wb.brighttarget [0][0] = 0;
					wbc.vidimage.wb.brighttarget [0][1] = 0;
					wbc.vidimage.wb.brighttarget [0][2] = 0;
					wbc.vidimage.wb.darkreference [0][0] = 0;
					wbc.vidimage.wb.gamma [0][0] = 1000;
					// Matrix entries use indices offset by one; the fourth column is zero in every
					// preset.
					wbc.ccintorgb [0+1][0+1] = 0.579345703125; wbc.ccintorgb [0+1][1+1] = 0.718750000000; wbc.ccintorgb [0+1][2+1] = -0.328857421875; wbc.ccintorgb [0+1][3+1] = 0.000000000000;
					wbc.ccintorgb [1+1][0+1] = -0.338867187500; wbc.ccintorgb [1+1][1+1] = 1.651611328125; wbc.ccintorgb [1+1][2+1] = -0.296630859375; wbc.ccintorgb [1+1][3+1] = 0.000000000000;
					wbc.ccintorgb [2+1][0+1] = 0.067382812500; wbc.ccintorgb [2+1][1+1] = -0.520996093750; wbc.ccintorgb [2+1][2+1] = 1.450439453125; wbc.ccintorgb [2+1][3+1] = 0.000000000000;
					wbc.saturation = 100;
					break;
				case 5:
					wbc.vidimage.cs.mode = 1;
				case 4:
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					wbc.vidimage.wb.brightreference [0][0] = 0;
					wbc.vidimage.wb.brightreference [0][1] = 0;
					wbc.vidimage.wb.brightreference [0][2] = 0;
					wbc.vidimage.wb.brighttarget [0][0] = 0;
					wbc.vidimage.wb.brighttarget [0][1] = 0;
					wbc.vidimage.wb.brighttarget [0][2] = 0;
					wbc.vidimage.wb.darkreference [0][0] = 0;
					wbc.vidimage.wb.gamma [0][0] = 1000;
					wbc.ccintorgb [0+1][0+1] = 0.836181640625; wbc.ccintorgb [0+1][1+1] = 0.316162109375; wbc.ccintorgb [0+1][2+1] = -0.193115234375; wbc.ccintorgb [0+1][3+1] = 0.000000000000;
					wbc.ccintorgb [1+1][0+1] = -0.325683593750; wbc.ccintorgb [1+1][1+1] = 1.483886718750; wbc.ccintorgb [1+1][2+1] = -0.135742187500; wbc.ccintorgb [1+1][3+1] = 0.000000000000;
					wbc.ccintorgb [2+1][0+1] = 0.031250000000; wbc.ccintorgb [2+1][1+1] = -0.388183593750; wbc.ccintorgb [2+1][2+1] = 1.347656250000; wbc.ccintorgb [2+1][3+1] = 0.000000000000;
					wbc.saturation = 100;
					break;
				case 7:
					wbc.vidimage.cs.mode = 1;
				case 6:
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					wbc.vidimage.wb.brightreference [0][0] = 0;
					wbc.vidimage.wb.brightreference [0][1] = 0;
					wbc.vidimage.wb.brightreference [0][2] = 0;
					wbc.vidimage.wb.brighttarget [0][0] = 0;
					wbc.vidimage.wb.brighttarget [0][1] = 0;
					wbc.vidimage.wb.brighttarget [0][2] = 0;
					wbc.vidimage.wb.darkreference [0][0] = 0;
					wbc.vidimage.wb.gamma [0][0] = 1000;
					wbc.ccintorgb [0+1][0+1] = 0.554931640625; wbc.ccintorgb [0+1][1+1] = 0.698974609375; wbc.ccintorgb [0+1][2+1] = -0.275146484375; wbc.ccintorgb [0+1][3+1] = 0.000000000000;
					wbc.ccintorgb [1+1][0+1] = -0.341552734375; wbc.ccintorgb [1+1][1+1] = 1.528320312500; wbc.ccintorgb [1+1][2+1] = -0.164306640625; wbc.ccintorgb [1+1][3+1] = 0.000000000000;
					wbc.ccintorgb [2+1][0+1] = 0.097412109375; wbc.ccintorgb [2+1][1+1] = -0.697509765625; wbc.ccintorgb [2+1][2+1] = 1.539550781250; wbc.ccintorgb [2+1][3+1] = 0.000000000000;
					wbc.saturation = 100;
					break;
				// Any other mode gets an identity matrix and white-balance mode 0, so csintorgb is
				// left alone below.
				default:
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 0;
					wbc.vidimage.wb.gamma [0][0] = 1000;
					wbc.saturation = 100;
					setIdentity (wbc.ccintorgb);
					break;
			}

			// The color-space matrix copies the correction matrix only for presets that enable
			// white balance.
			if (wbc.vidimage.wb.mode != 0)
				LinearAlgebra.copy (wbc.ccintorgb, wbc.csintorgb);

			// Copies the row-0 settings into rows 0 and 1. Gamma and dark reference are spread to
			// all three channels; for example, gamma 1000 fills [0][0..2] and [1][0..2]. Bright
			// target and reference are copied per channel.
			for (int j = 0; j < 2; j++)
			{
        		wbc.vidimage.wb.gamma [j][0] =
        		wbc.vidimage.wb.gamma [j][1] =
        		wbc.vidimage.wb.gamma [j][2] =
        			wbc.vidimage.wb.gamma [0][0];
				wbc.vidimage.wb.darkreference [j][0] =
				wbc.vidimage.wb.darkreference [j][1] =
				wbc.vidimage.wb.darkreference [j][2] =
					wbc.vidimage.wb.darkreference [0][0];

				wbc.vidimage.wb.brighttarget [j][0] =
					wbc.vidimage.wb.brighttarget [0][0];
				wbc.vidimage.wb.brighttarget [j][1] =
					wbc.vidimage.wb.brighttarget [0][1];
				wbc.vidimage.wb.brighttarget [j][2] =
					wbc.vidimage.wb.brighttarget [0][2];

				wbc.vidimage.wb.brightreference [j][0] =
					wbc.vidimage.wb.brightreference [0][0];
				wbc.vidimage.wb.brightreference [j][1] =
					wbc.vidimage.wb.brightreference [0][1];
				wbc.vidimage.wb.brightreference [j][2] =
					wbc.vidimage.wb.brightreference [0][2];
			}
			return true;
		}

		@Override
		protected CameraState
		enumModeCamera (
			int										indx
			)
		{
			// Returns the camera gains for preset modes 2 to 7, paired the same way as in
			// enumModeParms. Color gain is left disabled; other modes return null.
			AdimecOpal1000State buff = new AdimecOpal1000State ();
			if (indexToTriplet (indx) == -1)
				return null;

			int bayspo, colspo, canon;

			bayspo = (indexToTriplet (indx) >> 16) & 0xff;
			colspo = (indexToTriplet (indx) >> 8) & 0xff;
			canon = (indexToTriplet (indx) >> 0) & 0xff;
		
			switch (bayspo * _ncqmodes () + colspo)
			{
				case 2:
				case 3:
					buff.rgbGain [0] = 1.12;
					buff.rgbGain [1] = 1.00;
					buff.rgbGain [2] = 1.76;
					buff.enableColorGain = 0;
					break;
				case 4:
				case 5:
					buff.rgbGain [0] = 1.64;
					buff.rgbGain [1] = 1.01;
					buff.rgbGain [2] = 2.23;
					buff.enableColorGain = 0;
					break;
				case 6:
				case 7:
					buff.rgbGain [0] = 1.00;
					buff.rgbGain [1] = 1.25;
					buff.rgbGain [2] = 3.36;
					buff.enableColorGain = 0;
					break;
				default:
					return null;
			}
			return buff;
		}

		@Override
		protected boolean
		setCameraMode (
			CameraState										source,
			CameraControlPanel								cctrl,
			boolean still
			)
		{
			if (cctrl == null)
				return false;
			if (cctrl instanceof AdimecOpal1000Control) {
				boolean goon = true;
				AdimecOpal1000Control ctrl = (AdimecOpal1000Control) cctrl;
				AdimecOpal1000State current = (AdimecOpal1000State) ctrl.getTheState ();
			
				// A null source with color gain disabled turns gain on at unity. A null source
				// with gain already enabled falls through to return false, because null is not an
				// instance of the state class.
				if (source == null && current.enableColorGain == 0) {
					current.enableColorGain = 1;
					current.rgbGain [0] = 1.00;
					current.rgbGain [1] = 1.00;
					current.rgbGain [2] = 1.00;
					ctrl.setCameraState (current);
					PIXCIDXXAdimecOpal1000Adjust.this.exportCameraToFormat (current);
					return true;
				}
				else if (source instanceof AdimecOpal1000State) {
					AdimecOpal1000State alfa =
						(AdimecOpal1000State) source;
					// An update is skipped only when all three gains already match and the enable
					// flag is right. For a still, right means equal to the source; otherwise it
					// must already be 1.
					if (current.rgbGain [0] != alfa.rgbGain [0]
							|| current.rgbGain [1] != alfa.rgbGain [1]
							|| current.rgbGain [2] != alfa.rgbGain [2]
							|| !(still && current.enableColorGain == alfa.enableColorGain
								|| !still && current.enableColorGain == 1)) {
						goon = true;
					}
					else
						goon = false;
					if (goon) {
						current.rgbGain [0] = alfa.rgbGain [0];
						current.rgbGain [1] = alfa.rgbGain [1];
						current.rgbGain [2] = alfa.rgbGain [2];
						current.enableColorGain = alfa.enableColorGain;
						if (!still)
							current.enableColorGain = 1;
						ctrl.setCameraState (current);
						PIXCIDXXAdimecOpal1000Adjust.this.exportCameraToFormat (current);
					}
					// Returns true for a state source even when nothing had to change.
					return true;
				}
				else
					return false;
			}
			return false;
		}

		@Override
		protected boolean
		compareCameraMode (
			CameraControlPanel								cctrl,
			CameraState										s1,
			CameraState										s2
			)
		{
			if (cctrl instanceof AdimecOpal1000Control) {
				AdimecOpal1000Control ctrl = (AdimecOpal1000Control) cctrl;

				// Two nulls compare equal; exactly one null does not.
				if (s1 == null && s2 == null)
					return true;
				else if (s1 == null || s2 == null)
					return false;
				try {
					AdimecOpal1000State alfa = (AdimecOpal1000State) s1;
					AdimecOpal1000State beta = (AdimecOpal1000State) s2;
					AdimecOpal1000State atom = ctrl.getAtomState (alfa);

					// Gains match when each differs by less than a quarter of the first atom gain.
					// For example, an atom gain of 0.01 allows differences under 0.0025.
					if (!(Math.abs (alfa.rgbGain [0] - beta.rgbGain [0]) < atom.rgbGain [0] / 4
							&& Math.abs (alfa.rgbGain [1] - beta.rgbGain [1]) < atom.rgbGain [0] / 4
							&& Math.abs (alfa.rgbGain [2] - beta.rgbGain [2]) < atom.rgbGain [0] / 4))
						return false;
					return true;
				}
				catch (ClassCastException ex) {
					return false;
				}
			}
			return false;
		}

		@Override
		protected void
		cameraWhiteCalibrate (
			final VideoImageObj obj,
			final Jpxabort abort,
			final Jpxywindow adjwind,
			final CameraControlPanel cctrl,
			final int options
			)
		{
			int i, j, c;
			if (cctrl instanceof AdimecOpal1000Control == false)
				return;
			// Calibration needs an open or offline serial channel; otherwise an error naming the
			// serial parameters is posted.
			if (PIXCIDXXAdimecOpal1000Adjust.this.pan_camctrl.isChannelOpenOrOffline () == false) {
				ErrLog.postError (this, (Frase.format (mesgCameraWhite232, new Frase (PIXCIDXXAdimecOpal1000Adjust.this.pan_camctrl.getRS232Parms ().guiLabel ()))));
				return;
			}
			AdimecOpal1000Control ctrl =
					(AdimecOpal1000Control) cctrl;
			AdimecOpal1000State goal = ctrl.getState ();

			Jpximage work = null, dest = null;
			Object av = null;
			try {
				av = obj.startAccess ();
				if (abort != null && abort.abortfunc (0, 0) != 0)
					;
				Jpximagedata imgdto = obj.getImageData ();
				Kpxvidstate vidst = new Kpxvidstate ();

				pxlib.getState (0, 31232 + obj.getDefineState (),
						vidst);
				work = new Jpximage (14);
				if (imgdto.pixies > 1) {
				pxlib.initPximage (obj.getUnitBit (), work,
						33,
						0, 31232 + obj.getDefineState (),
						imagevorker.getCurrentBuffer () + 1,
						0);
				} else {
				pxlib.initPximage (obj.getUnitBit (), work,
						1,
						0, 31232 + obj.getDefineState (),
						imagevorker.getCurrentBuffer () + 1,
						0);
				}
				// Each window corner is rounded down to an even coordinate, for example 37 to 36.
				work.wind.nwx = adjwind.nwx & -2;
				work.wind.sex = adjwind.sex & -2;
				work.wind.nwy = adjwind.nwy & -2;
				work.wind.sey = adjwind.sey & -2;
				work.xwind (work.wind, 115);

				// A window under 2 by 2 leaves no full 2×2 phase for getColorAverages.
				if (work.wind.xdim () < 2 || work.wind.ydim () < 2) {
					ErrLog.postErrorECS (0, this, mesgWhiteAOISmall);
					return;
				}

				AdimecOpal1000State mini = ctrl.getMinState (goal);
				AdimecOpal1000State maxi = ctrl.getMaxState (goal);
				AdimecOpal1000State atom = ctrl.getAtomState (goal);

				double avg [], target;
				double lo [], hi [];

				dest = new Jpximage ();
				// Calibration starts with all three gains at the first minimum gain, to measure
				// the scene before bisection.
				goal.rgbGain [2] =
					goal.rgbGain [1] =
					goal.rgbGain [0] = mini.rgbGain [0];

				ctrl.setState (goal);
				if (!snap (abort, imagevorker, true, vidst))
					return;
				avg = getColorAverages (work, dest,
							vidst.vidimage.bp.arg [1]);
				adjustBlackValues (avg, vidst.vidimage);
				// Stops when checkIntensity rejects the averages for the range 0 to 90 against the
				// full scale of the bits used.
				if (!checkIntensity (this, getColorAveragesRGB (avg),
								(1 << imgdto.i_bitsused) - 1,
							0, 90))
					return;
				// The target is derived from the red, averaged green and blue readings, with 62
				// and the full scale as the other inputs.
				target = brightTargetValue (
									62,
									avg [1], (avg [0] + avg [3]) / 2.0,
									avg [2], (1 << imgdto.i_bitsused) - 1);

				// bisect each color gain between its min and max
				lo = mini.rgbGain.clone ();
				hi = maxi.rgbGain.clone ();
				i = 0;
				// The abort callback gets the iteration count and ceil(log2(max − min)) of the
				// first gain. For example, a range of 1 to 8 gives ceil(2.81) = 3.
				while (abort == null
					|| abort.abortfunc (i,
						(int) Math.ceil (MathX.log2 (
							maxi.rgbGain [0] - mini.rgbGain [0]))) == 0)
				{
					// Each pass sets every gain to the middle of its interval. The loop ends
					// before snapping once all three intervals are no wider than a quarter of
					// their atom gains.
					for (j = 0, c = 0;
							j < 3;
						j++) {
						goal.rgbGain [j] = (hi [j] + lo [j]) / 2.0;
						if (hi [j] - lo [j] <= atom.rgbGain [j] / 4)
							c++;
					}
					if (c == 3)
						break;
					ctrl.setCameraState (goal);
					if (!snap (abort, imagevorker, true, vidst))
						return;
					avg = getColorAverages (work, dest,
								vidst.vidimage.bp.arg [1]);
					adjustBlackValues (avg, vidst.vidimage);
					if (!checkIntensity (this,
							getColorAveragesRGB (avg),
									(1 << imgdto.i_bitsused) - 1,
								0, 90))
						return;
					double [] rgb = getColorAveragesRGB (avg);
					// A channel reading below target raises its lower bound, otherwise it lowers
					// the upper bound, halving each interval per pass.
					for (j = 0; j < 3; j++)
						if (rgb [j] < target)
							lo [j] = goal.rgbGain [j];
						else
							hi [j] = goal.rgbGain [j];
					i++;
				}

				// The final settings are sent again, followed by one more snap called with false
				// instead of true.
				ctrl.setCameraState (goal);
				if (!snap (abort, imagevorker, false, vidst))
					return;
			}
			catch (JpxerrnoException ex) {
				ErrLog.post (this, ex);
				return;
			}
			finally {
				// The finally block also runs on the early returns, so the images are released,
				// access is ended and the camera state is exported to the format in every case.
				if (work != null)
					work.destruct ();
				if (dest != null)
					dest.destruct ();
				obj.endAccess (av);
				PIXCIDXXAdimecOpal1000Adjust.this.exportCameraToFormat (goal);
			}
		}

		@Override
		protected void
		cameraBlackCalibrate (
			final VideoImageObj obj,
			final Jpxabort abort,
			final Jpxywindow adjwind,
			final CameraControlPanel cctrl
			)
		{
			int i;

			if (cctrl instanceof AdimecOpal1000Control == false)
				return;
			if (PIXCIDXXAdimecOpal1000Adjust.this.pan_camctrl.isChannelOpenOrOffline () == false) {
				ErrLog.postError (this, (Frase.format (mesgCameraWhite232, new Frase (PIXCIDXXAdimecOpal1000Adjust.this.pan_camctrl.getRS232Parms ().guiLabel ()))));
				return;
			}
			AdimecOpal1000Control ctrl =
					(AdimecOpal1000Control) cctrl;
			AdimecOpal1000State goal = ctrl.getState ();

			Jpximage work = null, dest = null;
			Object av = null;
			try {
				av = obj.startAccess ();
				if (abort != null && abort.abortfunc (0, 0) != 0)
					;
				Jpximagedata imgdto = obj.getImageData ();
				Kpxvidstate vidst = new Kpxvidstate ();

				pxlib.getState (0, 31232 + obj.getDefineState (),
						vidst);
				work = new Jpximage (14);
				if (imgdto.pixies > 1) {
				pxlib.initPximage (obj.getUnitBit (), work,
						33,
						0, 31232 + obj.getDefineState (),
						imagevorker.getCurrentBuffer () + 1,
						0);
				} else {
				pxlib.initPximage (obj.getUnitBit (), work,
						1,
						0, 31232 + obj.getDefineState (),
						imagevorker.getCurrentBuffer () + 1,
						0);
				}
				work.wind.nwx = adjwind.nwx & -2;
				work.wind.sex = adjwind.sex & -2;
				work.wind.nwy = adjwind.nwy & -2;
				work.wind.sey = adjwind.sey & -2;
				work.xwind (work.wind, 115);

				if (work.wind.xdim () < 2 || work.wind.ydim () < 2) {
					ErrLog.postErrorECS (0, this, mesgBlackAOISmall);
					return;
				}

				AdimecOpal1000State mini = ctrl.getMinState (goal);
				AdimecOpal1000State maxi = ctrl.getMaxState (goal);
				AdimecOpal1000State atom = ctrl.getAtomState (goal);

				double avg [];

				dest = new Jpximage ();

				// bisect the output offset toward the point where the image turns black
				int lo = mini.outputOffset;
				int hi = maxi.outputOffset;
				// The bisection continues while the offset interval exceeds two atoms. When all
				// four averages stay under 2.0, the offset is raised; otherwise it is lowered. For
				// example, a range of 0 to 255 starts at 127.
				for (i = 0;
						hi - lo > atom.outputOffset * 2
						&& (abort == null || abort.abortfunc (i, 20 + MathX.ilog2b (maxi.outputOffset
									- mini.outputOffset)) == 0); i++) {
					goal.outputOffset = (lo + hi) / 2;
					ctrl.setCameraState (goal);
					if (!snap (abort, imagevorker, true, vidst))
						return;
					avg = getColorAverages (work, dest,
								vidst.vidimage.bp.arg [1]);
					if (avg [0] < 2.0
							&& avg [1] < 2.0
							&& avg [2] < 2.0
							&& avg [3] < 2.0)
						lo = goal.outputOffset;
					else
						hi = goal.outputOffset;
				}

				// then step the offset down one at a time
				for (; goal.outputOffset != mini.outputOffset
						&& (abort == null || abort.abortfunc (i, 20 + MathX.ilog2b (maxi.outputOffset
									- mini.outputOffset)) == 0); i++) {
					// Starting from the bisection result, the offset drops one unit per snap. It
					// stops at the minimum or once all four averages fall below 0.1.
					goal.outputOffset--;
					ctrl.setCameraState (goal);
					if (!snap (abort, imagevorker, true, vidst))
						return;
					avg = getColorAverages (work, dest,
								vidst.vidimage.bp.arg [1]);
					if (avg [0] < 0.1
							&& avg [1] < 0.1
							&& avg [2] < 0.1
							&& avg [3] < 0.1)
						break;
				}

				// The chosen offset is sent once more before the finally block exports it.
				ctrl.setCameraState (goal);
			}
			catch (JpxerrnoException ex) {
				ErrLog.post (this, ex);
				return;
			}
			finally {
				if (work != null)
					work.destruct ();
				if (dest != null)
					dest.destruct ();
				obj.endAccess (av);
				PIXCIDXXAdimecOpal1000Adjust.this.exportCameraToFormat (goal);
			}
		}

		/* Returns list of four color averages Gr,R,B,Gb
                */
		private double[]	getColorAverages (Jpximage work, Jpximage dest, int arg2) throws JpxerrnoException {
			double[] avg = new double[]{0,0,0,0};
			for (int j = 0; j < 4; j++) {
				double[] Aa = new double[]{0};
				double[] Ax = new double[]{0};
				double[] Ay = new double[]{0};
				// Decimates by 2 in each axis at a phase picked by j and the low bits of arg2.
				// With arg2 0, j = 0, 1, 2, 3 use (x, y) phases (1,0), (0,0), (1,1), (0,1); bits
				// of arg2 flip the x and y phases.
				dest.pximage_decimate(work, 0, 2, 2, (j&1)^1^arg2&1, (j&2) >> 1 ^ (arg2&2)>> 1);
				Jpxipl.pxip8_masscenter(null, dest, Aa, Ax, Ay);
                // The first result of pxip8_masscenter is divided by the decimated window's pixel
                // count to get the per-pixel average.
                avg[j] = Aa[0] / (dest.wind.xdim() * dest.wind.ydim());
			}
			return avg;
		}

		private double[]	getColorAveragesRGB (double[] ga) {
			// Red is element 1, green is the mean of elements 0 and 3, and blue is element 2.
			return new double[]{ga[1] /* red */, (ga[0]+ga[3]) / 2, ga[2] /* blue */};
		}

		private void adjustBlackValues(double[] avg, Kpxvidimage vidimage) {
			Jpximagedata buff = imageobj.getImageData();
			// Both green elements (0 and 3) use channel 1, red uses channel 0 and blue channel 2,
			// each masked to the image's bits used.
			avg[0] = adjustBlackValue (avg[0], vidimage, 1, 
					IntX.mask (buff.i_bitsused));
			avg[1] = adjustBlackValue (avg[1], vidimage, 0, 
					IntX.mask (buff.i_bitsused));
			avg[2] = adjustBlackValue (avg[2], vidimage, 2, 
					IntX.mask (buff.i_bitsused));
			avg[3] = adjustBlackValue (avg[3], vidimage, 1, 
					IntX.mask (buff.i_bitsused));
		}

	}


}
