/*
 * Builds the capture-adjustment window for one frame-grabber unit and its camera. It translates
 * between three forms of the same settings: the camera state (exposure mode, output mode, AOI),
 * the panel's own adjustment state (trigger mode, trigger input, frame rate, exposure, bit
 * packing), and the grabber's video-format fields (PRINC, exsync, prin, pixel bits). The
 * constructor restores or creates per-unit state from the shared keeper, builds the widgets and
 * lays them out on cards; dispose writes the state back to the keeper. The conversion and enable
 * methods each finish by calling their superclass version and share ratecalc, framemode and
 * bitdepthToFormat. A nested panel decodes a status stamp stored at the end of the last image line
 * each time the image changes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Implements MuiInputee so that each widget created with `this` reports its changes through
 * muiAction.
 */
class PIXCIDXXBaslerA400kAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    //////////////////////////////////////////////////////////////////////
    final PIXCIDXXBaslerA400kParms keeper = PIXCIDXXBaslerA400kParms.keeper;
    MuiDoxInput dox_trigmode;
    MuiNumInput ni_framerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_trigerate;
    MuiListInput lst_expMode;
    MuiListInput lst_triginput;
    MuiListInput lst_bitpack;
    /**
     * Holds ni_framerate under key 'f' and ni_trigerate under key 't' in a single grid slot.
     * setMuiDisable shows one of them, depending on the trigger input.
     */
    MuiFlip flp_framerate;

    //////////////////////////////////////////////////////////////////////

    class AoiStampPanel
	extends MuiPanel implements MuiInputee, ImageVatcher {
	/**
	 * Viewer whose current buffer is the one read for the stamp.
	 */
	ImageVorker		iv;
	/**
	 * Image object this panel listens to; it may be null, in which case no listener is registered
	 * and the fields keep their initial zeros.
	 */
	VideoImageObj	io;
	MuiNumInput		ni_aoiseqPos;
	MuiNumInput		ni_aoiseqCounter;
	MuiNumInput		ni_frameCounter;
	MuiNumInput		ni_aoiLeft;
	MuiNumInput		ni_aoiWidth;
	MuiNumInput		ni_aoiTop;
	MuiNumInput		ni_aoiHeight;
	/**
	 * Outer panel, used to read camstate.stamp, which decides whether a stamp is decoded at all.
	 */
	PIXCIDXXBaslerA400kAdjust s;

	/**
	 * Creates seven display-only number fields in one column, in the same order the stamp values
	 * are decoded. It then registers for image events and calls imageUpdated once so the fields
	 * show the current buffer straight away.
	 */
	public AoiStampPanel(PIXCIDXXBaslerA400kAdjust s, VideoImageObj io, ImageVorker iv) {
	    this.iv = iv;
	    this.io = io;
	    this.s = s;
	    // Every field gets the same tip, made from these two strings.
	    String	tip_status	 =
		"Status, as reported by the camera.";
	    String tip_basler =
		"See the Basler A400k User's Manual for more information.";

	    MoiFrases moi = new MoiFrases(getClass());

	    ni_frameCounter = new MuiNumInput(this, moi,
					      "Frame Counter",
					      null, new RefIntVar(0), null,
					      new MoiStrLong(10), null,
					      MuiStyle.intWidth, 35);
	    ni_aoiLeft = new MuiNumInput(this, moi, "AOI Left",
					 null, new RefIntVar(0), null,
					 new MoiStrLong(10), null,
					 MuiStyle.intWidth, 35);
	    ni_aoiTop = new MuiNumInput(this, moi, "AOI Top",
					null, new RefIntVar(0), null,
					new MoiStrLong(10), null,
					MuiStyle.intWidth, 35);
	    ni_aoiWidth = new MuiNumInput(this, moi, "AOI Width",
					  null, new RefIntVar(0), null,
					  new MoiStrLong(10), null,
					  MuiStyle.intWidth, 35);
	    ni_aoiHeight = new MuiNumInput(this, moi, "AOI Height",
					   null, new RefIntVar(0), null,
					   new MoiStrLong(10), null,
					   MuiStyle.intWidth, 35);
	    ni_aoiseqPos = new MuiNumInput(this, moi,
					   "AOI Sequence Position",
					   null, new RefIntVar(0), null,
					   new MoiStrLong(10), null,
					   MuiStyle.intWidth, 35);
	    ni_aoiseqCounter = new MuiNumInput(this, moi,
					       "AOI Sequence Counter",
					       null, new RefIntVar(0), null,
					       new MoiStrLong(10), null,
					       MuiStyle.intWidth, 35);
	    ni_aoiseqPos.setTip(moi, tip_status + " " + tip_basler);
	    ni_aoiseqCounter.setTip(moi, tip_status + " " + tip_basler);
	    ni_frameCounter.setTip(moi, tip_status + " " + tip_basler);
	    ni_aoiLeft.setTip(moi, tip_status + " " + tip_basler);
	    ni_aoiWidth.setTip(moi, tip_status + " " + tip_basler);
	    ni_aoiTop.setTip(moi, tip_status + " " + tip_basler);
	    ni_aoiHeight.setTip(moi, tip_status + " " + tip_basler);

	    swingSetLayout(new GridBagLayout());
	    AwtX.gridBagAdd(this, 0, -1, 1, 1,
                            GridBagConstraints.EAST, ni_aoiseqPos);
	    AwtX.gridBagAdd(this, 0, -1, 1, 1,
                            GridBagConstraints.EAST, ni_aoiseqCounter);
	    AwtX.gridBagAdd(this, 0, -1, 1, 1,
                            GridBagConstraints.EAST, ni_frameCounter);
	    AwtX.gridBagAdd(this, 0, -1, 1, 1,
                            GridBagConstraints.EAST, ni_aoiLeft);
	    AwtX.gridBagAdd(this, 0, -1, 1, 1,
                            GridBagConstraints.EAST, ni_aoiWidth);
	    AwtX.gridBagAdd(this, 0, -1, 1, 1,
                            GridBagConstraints.EAST, ni_aoiTop);
	    AwtX.gridBagAdd(this, 0, -1, 1, 1,
                            GridBagConstraints.EAST, ni_aoiHeight);

	    // The listener is added only when there is an image object, so dispose removes only what
	    // was added.
	    if (io != null) {
		io.addVatcher(this);
		imageUpdated();
	    }
	}

	/**
	 * Unregisters before super.dispose so that no further image events reach a disposed panel.
	 */
	public void dispose() {
	    if (io != null)
		io.removeVatcher(this);
	    super.dispose();
	}

	/**
	 * When the camera state's stamp setting is nonzero, opens a temporary image over the viewer's
	 * current buffer and reads the last 11 pixels of the last line. Each return that skips the
	 * zero-fill at the end happens only after a successful decode. Stamping off, a line narrower
	 * than 16 pixels, a pixel type other than 1 or 2, or an exception all fall through, and every
	 * field is then set to zero.
	 */
	protected void imageUpdated() {
	    if (((BaslerA400kState) s.camstate).stamp != 0)	{
		Jpximage jpx = null;

		// jpx is created inside the try block so that the finally block can destroy it on every
		// path, including the early returns and the logged exception.
		try {
		    jpx = new Jpximage(14);
		    PIXCIDXXBaslerA400kAdjust.this.pxlib.initPximage(io.getUnitBit(), jpx, 0, 0,
				      31232+io.getDefineState(),
				      iv.getCurrentBuffer()+1, 0);

		    // The stamp is read from the end of the last image line.
		    if (jpx.imdim.sex >= 16)	{
			// Pixel type 1 is read as one byte per pixel; pixel type 2 is read below as one short
			// per pixel.
			if (jpx.d.pixietype == 1) {
			    byte s[] = new byte[11];
			    jpx.ioset(0, 1, 1);
			    // Reads s.length (11) values starting at x = width - 11 on row height - 1. For
			    // example, a width of 2048 reads x positions 2037 through 2047 of the bottom row.
			    jpx.ioread_byte(0, s, s.length,
					    jpx.imdim.sex - s.length,
					    jpx.imdim.sey-1);
			    // Masking with 0xff undoes the sign extension of Java bytes, so a stored byte of
			    // -1 displays as 255.
			    ni_aoiseqPos.setVar(new RefIntVar(((int) s[0])
							      & 0xff));
			    ni_aoiseqCounter.setVar(new RefIntVar(((int) s[1])
								  & 0xff));
			    ni_frameCounter.setVar(new RefIntVar(((int) s[2])
								 & 0xff));
			    // Each 16-bit value spans two pixels, with the high byte first. For example,
			    // s[3]=0x01 and s[4]=0x20 give 0x0120 = 288.
			    ni_aoiLeft.setVar(new RefIntVar(
						  (((int) s[4]) & 0xff) |
						  ((((int) s[3]) & 0xff) << 8)));
			    ni_aoiWidth.setVar(new RefIntVar(
						   (((int) s[6]) & 0xff) |
						   ((((int) s[5]) & 0xff) << 8)));
			    ni_aoiTop.setVar(new RefIntVar(
						 (((int) s[8]) & 0xff) |
						 ((((int) s[7]) & 0xff) << 8)));
			    ni_aoiHeight.setVar(new RefIntVar(
						    (((int) s[10]) & 0xff) |
						    ((((int) s[9]) & 0xff)
						     << 8)));
			    // This return skips the zero-fill that follows the try block.
			    return;
			} else if (jpx.d.pixietype == 2) {
			    // With two-byte pixels, each value is shifted right by 2 and then masked, so bits
			    // 2 to 9 become the stamp byte. For example, 0x3FC becomes 0xFF.
			    short s[] = new short[11];
			    jpx.ioset(0, 2, 1);
			    jpx.ioread_short(0, s, s.length,
					     jpx.imdim.sex - s.length,
					     jpx.imdim.sey-1);
			    ni_aoiseqPos.setVar(new RefIntVar(((int) s[0]>>2)
							      & 0xff));
			    ni_aoiseqCounter.setVar(new RefIntVar(((int) s[1]>>2)
								  & 0xff));
			    ni_frameCounter.setVar(new RefIntVar(((int) s[2]>>2)
								 & 0xff));
			    // Uses the same high-first pairing as the byte case, applied after the shift.
			    ni_aoiLeft.setVar(new RefIntVar(
						  (((int) s[4]>>2) & 0xff) |
						  ((((int) s[3]>>2) & 0xff)
						   << 8)));
			    ni_aoiWidth.setVar(new RefIntVar(
						   (((int) s[6]>>2) & 0xff) |
						   ((((int) s[5]>>2) & 0xff)
						    << 8)));
			    ni_aoiTop.setVar(new RefIntVar(
						 (((int) s[8]>>2) & 0xff) |
						 ((((int) s[7]>>2) & 0xff)
						  << 8)));
			    ni_aoiHeight.setVar(new RefIntVar(
						    (((int) s[10]>>2) & 0xff) |
						    ((((int) s[9]>>2) & 0xff)
						     << 8)));
			    return;
			}
		    }
		} catch (JpxerrnoException e) {
		    // The error is logged; execution then runs through finally and on to the zero-fill.
		    ErrLog.post(this, e);
		} finally {
		    if (jpx != null)	{
			// Frees the temporary image on every exit from the try block.
			jpx.destruct();
		    }
		}
	    }
	    // If we reach here, we are returning zero.
	    ni_aoiseqPos.setVar(new RefIntVar(0));
	    ni_aoiseqCounter.setVar(new RefIntVar(0));
	    ni_frameCounter.setVar(new RefIntVar(0));
	    ni_aoiLeft.setVar(new RefIntVar(0));
	    ni_aoiWidth.setVar(new RefIntVar(0));
	    ni_aoiTop.setVar(new RefIntVar(0));
	    ni_aoiHeight.setVar(new RefIntVar(0));
	}

	//////////////////////////////////////////////////////////////////

	public void muiAction(Object input, Object var, Object arg) {
	    // The status fields are display only.
	}

	//////////////////////////////////////////////////////////////////

	public void eventFromImageObj(ImageObj obj,
				      ImageObjEvent e, int aux) {
	    // Flag bits 0x100 or 0x800 are tested first and dispose this panel. Bit 0x40, or any of
	    // bits 1, 2 and 4, only refreshes the stamp fields.
	    if ((e.flags &
		 (0x100 |
		  0x800)) != 0) {
		dispose();
	    } else if ((e.flags & 0x40) != 0) {
		imageUpdated();
	    } else if ((e.flags &
			(2 |
			 1 |
			 4)) != 0)	{
		imageUpdated();
	    }
	}

	public void eventFromImageViewer(ImageObj obj,
					 ImageVorker viewer,
					 ImageObjEvent e,
					 int aux) {
	    // Viewer events refresh the stamp only when flag bit 8 is set.
	    if ((e.flags & 8) != 0)
		imageUpdated();
	}
    }

    //////////////////////////////////////////////////////////////////

    PIXCIDXXBaslerA400kState adjstate = null;
    /**
     * Submodel code. It selects the camera name, the camera clock, the white-balance panel and the
     * pixels-per-clock setting.
     */
    int submodel;
    /**
     * Model code. fpgaCL2E1Series(model) gates the bit-packing option and packed 10-bit storage.
     */
    int model;
    /**
     * The same object is also stored in the superclass's camctrl, so both refer to one control
     * panel.
     */
    BaslerA400kControl	pan_camctrl;
    /**
     * Outer set of tabs. It stays null until near the end of the constructor, which is why
     * setMuiDisable checks it before switching tabs.
     */
    MuiCard card;
    MuiCard card0;
    /**
     * Trigger box, also passed to snapParameters by snapExsyncParameters.
     */
    MuiBoxN box_trig;

    /**
     * Option bit 1 forces fresh camera and adjustment state, bit 4 forces fresh serial parameters,
     * and bit 0x40 sets NOSHOWANDTELL and defers hooks to setHooks.
     */
    public PIXCIDXXBaslerA400kAdjust(MuiFrame frame0, Kpxlib pxlib,
				     VideoImageObj outobj, ImageVorkerVideo iv,
				     int options, int model, int submodel,
				     String title0) {
	super(frame0, pxlib, outobj, iv, true, options);

	this.submodel = submodel;
	this.model = model;

	// Start with a fresh camera state if option bit 1 is set,
	// or if none is kept for this unit.
	if (((options & 1) != 0) ||
	    (keeper.camstate[getUnitID()] == null))	{
	    // Creates the state using the name mapped from submodel. Later code reads keeper.camstate
	    // for this unit, so it must not be null past this point.
	    keeper.camstate[getUnitID()] =
		new BaslerA400kState(cameraName(submodel));
	}

	if (((options & 1) == 0) &&
	    (keeper.adjstate[getUnitID()] != null)) {
	    // Works on a clone, so the keeper's copy changes only when dispose stores adjstate back.
	    captadjparms = adjstate =
		(PIXCIDXXBaslerA400kState) keeper.adjstate[getUnitID()].clone();
	} else {
	    captadjparms = adjstate = new PIXCIDXXBaslerA400kState();
	}
	// Reuses the kept serial parameters unless option bit 4 is set or none exist. When reused with
	// a live output object and a camera that is not OFFLINE, they are marked open. Otherwise new
	// parameters are created, told whether an output object exists.
	if (((options & 4) == 0) &&
	    (keeper.camlinkparm[getUnitID()] != null)) {
	    if ((outobj != null) &&
		(keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)) {
		keeper.camlinkparm[getUnitID()].open = 1;
	    }
	} else {
	    keeper.camlinkparm[getUnitID()] =
		new KxclibCamLinkSerialControlParms(outobj != null);
	}

	// The panel edits a clone of the kept camera state; dispose copies the control panel's state
	// back into the keeper.
	camstate = (BaslerA400kState) keeper.camstate[getUnitID()].clone();
	// Without an output object, placeholder serial parameters and control are used, so the panel
	// can be built with no grabber attached.
	camctrl = pan_camctrl =
	    new BaslerA400kControl(this, (BaslerA400kState) camstate,
				   (outobj == null)
				   ? nullPxlibCameraLinkSerialControlParms()
				   : keeper.camlinkparm[getUnitID()],
				   title0, cameraName(submodel),
				   (outobj == null)
				   ? nullPxlibCameraLinkSerialControl()
				   : new KxclibCamLinkSerialControl(pxlib,
								    getUnitID()),
				   (((options & 0x40) != 0)
				    ? CameraControlPanel.NOSHOWANDTELL : 0));

	MoiFrases moi = new MoiFrases(getClass());

	// devinfo may be null. In that case the packed option is still offered whenever the model
	// series matches.
	Kxcdevinfo devinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

	// Item values are two-character codes built by IntX.CC. setMuiDisable, framemode and the
	// conversion methods test cs.expMode against these same codes. Changes are forwarded to the
	// camera control panel's own list in muiAction.
	lst_expMode = new MuiListInput(this, new RefIntVar(((BaslerA400kState)
							   camstate).expMode),
				       moi,
				       "Camera Exp. Mode",
				       MuiStyle.intWidth, true, 32);
	lst_expMode.addItem(moi, "Free Run Prog.",
			    IntX.CC('p', 'f'));
	lst_expMode.addItem(moi, "Free Run Edge",
			    IntX.CC('l', 'f'));
	lst_expMode.addItem(moi, "EXSYNC Edge",
			    IntX.CC('e', 'x'));
	lst_expMode.addItem(moi, "EXSYNC Level",
			    IntX.CC('l', 'x'));
	lst_expMode.addItem(moi, "EXSYNC Prog.",
			    IntX.CC('p', 'x'));
	lst_expMode.fixVar();
	lst_expMode.setTip(moi,
			   "Camera's operating mode; " +
			   "a duplicate of the Exposure Mode " +
			   "control for convenience. " +
			   "See the Basler camera's manual for more " +
			   "information.");

	// Item values are storage bit counts: 16 means unpacked and 10 means packed. bitdepthToFormat
	// tests for bitpack == 10, and formatToCameraAndWidgets recovers these values from the pixel
	// format.
	lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
				       moi,
				       "Bit Packing",
				       MuiStyle.intWidth, true, 32);
	lst_bitpack.addItem(moi, "Off", 16);
	if (fpgaCL2E1Series(model) &&
	    ((devinfo == null) || (devinfo.fpgalevel >= 2))) {
	    lst_bitpack.addItem(moi, "On", 10);
	}
	lst_bitpack.fixVar();
	lst_bitpack.setTip(moi,
			"With a bit depth of 10: " +
			"Select unpacked, Off, for faster display rates " +
			"and processing; select On for a smaller frame " +
			"buffer, more frame buffers in a given amount " +
			"of memory, and smaller and more efficient " +
			"video to disk files.");


	// Item codes 's' and 'c' are the values of adjstate.trigmode tested in setMuiDisable,
	// framemode and widgetsToCameraAndFormat.
	dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
				       -1, true,
				       131072);
	dox_trigmode.addItem(moi, "Single Shot", 's', true);
	dox_trigmode.addItem(moi, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(moi,
			"In camera modes where initiation of each " +
			"exposure is controlled externally (to the camera), " +
			"whether the frame grabber is to continuously " +
			"generate periodic exposure pulses.");

	// Item codes 'n', '+', '-' and 'b' are the cases of the trigger-input switch in
	// widgetsToCameraAndFormat and of the mapping in formatToCameraAndWidgets.
	lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
					 moi,
					 "Trigger Input",
					 MuiStyle.intWidth, true, 32);
	lst_triginput.addItem(moi, "None", 'n');
	lst_triginput.addItem(moi, "Rising Edge", '+');
	lst_triginput.addItem(moi, "Falling Edge", '-');
	lst_triginput.addItem(moi, "Snap Button", "Button", 'b');
	lst_triginput.fixVar();
	lst_triginput.setTip(moi,
			"In camera modes where initiation of each exposure " +
			"is controlled externally (to the camera), " +
			"how each single exposure is to be triggered: By " +
			"clicking Snap (no external trigger), the rising " +
			"edge of an external trigger, or the falling edge " +
			"of an external trigger.");

	// The initial frequency range is replaced in setMuiConstraints by a range from 0.001 up to the
	// camera's maximum frame rate.
	ni_framerate = new MuiNumInput(this, moi,
				       "Controlled Frame Rate",
				       null,
				       new RefDblVar(adjstate.framerate),
				       new MoiConstraintDblFreq(
					    0.003,
					    58000.0),
				       new MoiStrDblFreq('f', 3,
							 MuiStyle.intWidth,
							 786438,
							 262144, 262144),
				       new MoiIncDecDbl(1, 1, 5, 4),
				       MuiStyle.intWidth,
                                       -1069481952);
	ni_framerate.setTip(moi,
			    "In camera modes where the initiation of each " +
			    "exposure is controlled externally (to the " +
			    "camera) and where the frame grabber is " +
			    "generating periodic exposure pulses, the " +
			    "period, or rate, of the exposure pulses.");

	// Bound to the same adjstate.framerate as ni_framerate, so both widgets edit one value.
	// flp_framerate shows only one of them at a time.
	ni_trigerate = new MuiNumInput(this, moi,
				       "Min. Retrigger Period",
				       null,
				       new RefDblVar(adjstate.framerate),
				       new MoiConstraintDblFreq(
					    0.003,
					    58000.0),
				       new MoiStrDblFreq('f', 3,
							 MuiStyle.intWidth,
							 786528,
							 32, 262144),
				       new MoiIncDecDbl(1, 1, 5, 4),
				       MuiStyle.intWidth,
                                       -1069481952);
	ni_trigerate.setTip(moi,
			"The minimum period after application of one " +
			"trigger during which any additional triggers to " +
 			"the frame grabber are ignored.");

	// The upper limit evaluates to 4 * 128 * 65536 / 62.5 = 536870.912.
	ni_exposure = new MuiNumInput(this, moi,
				      "Controlled Exposure",
				      null,
				      new RefDblVar(adjstate.exposure),
				      new MoiConstraintDblTime(
					    0.064,
					    4.0 * Math.pow(2, 7) * Math.pow(2, 16) / 62.5),
				      new MoiStrDblTime('f', 3, MuiStyle.intWidth,
							15,
							2, 1),
				      new MoiIncDecDbl(10),
				      MuiStyle.intWidth,
                                      -1069481952);
	ni_exposure.setTip(moi,
			"In camera modes where the duration of each " +
			"exposure is controlled externally (to the camera) " +
			"and by the frame grabber, the duration of the " +
			"exposure pulses.");

	// Only these three submodels get the white-balance panel and the Bayer widgets. For the
	// others, ni_sharpen, lst_bayeralg and pan_whitebalance2 stay null, and the layout code below
	// checks each one.
	if ((submodel == 2373) ||
	    (submodel == 2377) ||
	    (submodel == 2388)) {
	    pan_whitebalance2 =
		new WhiteBalance2Panel(pan_camctrl, pxlib, outobj, iv,
		  keeper.wbparm[getUnitID()], 513);
	    addBayerSharpenWidget(moi);
	    addBayerAlgWidget(moi);
	}

	// The keys 'f' and 't' must match those passed to setFlip in setMuiDisable.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// Copies every widget value into adjstate before setMuiDisable runs. The enable rules read
	// adjstate.triginput and adjstate.trigmode.
	getMuiInput(null);
	setMuiDisable(camstate);

	box_trig = new MuiBoxN(moi, "Trigger",
			       new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
                        GridBagConstraints.EAST, lst_expMode);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
                        GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
                        GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
                        GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
                        GridBagConstraints.EAST, dox_trigmode,
                        MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN resBox = new MuiBoxN(moi, "Resolution",
				     new GridBagLayout(),
				     3407872);
	if (ni_sharpen != null)	{
	    AwtX.gridBagAdd(resBox, 0, -1, 1, 1,
                            GridBagConstraints.EAST, ni_sharpen);
	}
	if (lst_bayeralg != null)	{
	    AwtX.gridBagAdd(resBox, 0, -1, 1, 1,
                            GridBagConstraints.EAST, lst_bayeralg);
	}
	// The bit-packing list is always created, but it is placed in the layout only for this model
	// series.
	if (fpgaCL2E1Series(model))	{
	    AwtX.gridBagAdd(resBox, 0, -1, 1, 1,
                            GridBagConstraints.EAST, lst_bitpack);
	}
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1,
                        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                        btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1,
                        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                        btn_aoisub);

	// The card names "Capt" and "Trig" are the ones setMuiDisable passes to setCard, so renaming
	// them breaks the automatic tab switch.
	card0 = new MuiCard(393216);
	card0.addCard(moi, "Buf", "Capt Buf", box_bufs);
	card0.addCard(moi, "Res", "Capt Res", resBox);
	card0.addCard(moi, "Trig", "Capt Trig", box_trig);

	card = new MuiCard(1310720);
	card.addCard(moi, "Capt", new MuiBox1(moi, "Capture",
		     new MuiBorderPanel(null, null, card0, null, box_live)));
	// The stamp panel gets the output object even when it is null; in that case it shows zeros.
	card.addCard(moi, "Stamp", new MuiBox1(moi, "Data Stamp",
		     new AoiStampPanel(this, outobj, iv)));
	card.addCard(moi, "Preset", pan_saved);
	if (pan_whitebalance2 != null) {
	    card.addCard(moi, "Color",
			 new MuiBox1(moi, "White Balance",
				     pan_whitebalance2));
	}

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.EAST, new MuiBox1(title0, pan_camctrl));
	// Without an output object the frame is titled with the board name; otherwise it uses the
	// configured model name of the output unit.
	swingAdd(BorderLayout.CENTER,
		 new MuiBox1((outobj == null)
			     ? pxlib.getBoardName()
			     : pxlib.modelName(
				  pxlib.getConfModel(
				       outobj.getUnitID()), true),
			     card));
	pack();
	setDefaultLocation();
	setVisible(true);
	// With option bit 0x40 the hooks are not set here but through the setHooks override.
	if ((options & 0x40) == 0)
	    super.setHooks();
    }

    /**
     * When option bit 0x40 is set, runs the camera control's showAndTell before the superclass
     * sets the hooks.
     */
    protected void setHooks() {
	if (((_options & 0x40) != 0) &&
	    (pan_camctrl instanceof BaslerA400kControl)) {
	    pan_camctrl.showAndTell();
	}
	super.setHooks();
    }

    /**
     * Writes the camera state, the serial parameters, a clone of adjstate and the white-balance
     * parameters back to the keeper under this unit's ID, then disposes the control panel and the
     * superclass.
     */
    public void dispose() {
	if (pan_camctrl != null)	{
	    try	{
		// If the control panel returns a different state type, the cast fails and the kept camera
		// state is left as it was.
		keeper.camstate[getUnitID()] =
		    (BaslerA400kState) pan_camctrl.getCameraState();
	    } catch (ClassCastException e) {
		// Not our panel type, do not update.
	    }
	    // The serial parameters are stored only when their concrete class matches the one already
	    // kept, compared by class name.
	    if (pan_camctrl.getRS232Parms().getClass().getName().
		equals(keeper.camlinkparm[getUnitID()].getClass().getName())) {
		keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
		    pan_camctrl.getRS232Parms();
	    }
	    keeper.adjstate[getUnitID()] =
		(PIXCIDXXBaslerA400kState) adjstate.clone();
	}

	// Allow parms and panels to be GC'ed...
	if (pan_camctrl != null) {
	    pan_camctrl.dispose();
	}
	if (pan_whitebalance2 != null) {
	    keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	}

	super.dispose();
    }

    //////////////////////////////////////////////////////////////////

    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }

    //////////////////////////////////////////////////////////////////
    protected void snapExsyncParameters(RefString ret,
						  Object args[]) {
	// Delegates to snapParameters with the trigger box and the exposure-mode list.
	snapParameters(ret, args, box_trig, lst_expMode);
    }

    //////////////////////////////////////////////////////////////////

    void getMuiInput(Object input) {
	// Copies widget values into adjstate. With a null input both rate widgets are read, and
	// because they share adjstate.framerate, the retrigger-period value read second wins. With a
	// specific input, only that rate widget updates the field.
	adjstate.bitpack = lst_bitpack.getTheVar().get();
	adjstate.trigmode =  dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	if ((input == null) || (input == ni_framerate))
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if ((input == null) || (input == ni_trigerate))
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	super.getMuiInput(input);
    }
    void setMuiInput() {
	// Pushes adjstate, and the camera state's exposure mode, back into the widgets. Both rate
	// widgets receive the same framerate.
	lst_bitpack.updateVar(adjstate.bitpack);
	lst_expMode.updateVar(((BaslerA400kState) camstate).expMode);
	dox_trigmode.updateVar(adjstate.trigmode);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_triginput.updateVar(adjstate.triginput);
	super.setMuiInput();
    }

    /**
     * Computes which controls are active from the camera state and adjstate. It remembers each
     * control's previous state, and if any control changes from inactive to active, it brings the
     * Capt/Trig tabs forward.
     */
    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
	BaslerA400kState cs = (BaslerA400kState) camstate;

	lst_expMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	// Bit packing is inactive when the low four bits of outputMode are 8. bitdepthToFormat ignores
	// bitpack at 8 bits.
	lst_bitpack.setActive((cs.outputMode & 0xf) !=
			      8, 0);
	boolean lastmode = dox_trigmode.getActive();
	boolean lastrate = ni_framerate.getActive();
	boolean lastexp = ni_exposure.getActive();
	boolean lastinput = lst_triginput.getActive();
	boolean lasttrig = ni_trigerate.getActive();
	boolean open = pan_camctrl.isChannelOpenOrOffline();
	// Trigger mode, like trigger input below, is disabled in the two 'pf'/'lf' exposure modes.
	dox_trigmode.setActive(open &&
			       (cs.expMode !=
				IntX.CC('p', 'f')) &&
			       (cs.expMode !=
				IntX.CC('l', 'f')), 0);
	// Frame rate is editable only with trigger input 'n', continuous mode, an open or offline
	// channel, and a mode other than 'pf' or 'lf'.
	ni_framerate.setActive(open &&
			       (adjstate.triginput ==
				'n') &&
			       (adjstate.trigmode ==
				'c') &&
			       (cs.expMode !=
				IntX.CC('p', 'f')) &&
			       (cs.expMode !=
				IntX.CC('l', 'f')), 0);
	// Exposure is editable only in the 'lx' mode.
	ni_exposure.setActive(open &&
			      (cs.expMode ==
			       IntX.CC('l', 'x')), 0);
	lst_triginput.setActive(open &&
				(cs.expMode !=
				 IntX.CC('p', 'f')) &&
				(cs.expMode !=
				 IntX.CC('l', 'f')), 0);
	// The retrigger period depends only on the trigger input being an edge, not on the channel
	// state.
	ni_trigerate.setActive((adjstate.triginput ==
				'+') ||
			       (adjstate.triginput ==
				'-'), 0);
	// Edge triggers show the retrigger-period widget; every other input shows the frame-rate
	// widget.
	flp_framerate.setFlip(
	    ((adjstate.triginput == '+') ||
	     (adjstate.triginput == '-'))
	    ? (int) 't' : (int) 'f');

	if ((!lastmode && dox_trigmode.getActive()) ||
	    (!lastrate && ni_framerate.getActive()) ||
	    (!lastexp && ni_exposure.getActive()) ||
	    (!lastinput && lst_triginput.getActive()) ||
	    (!lasttrig && ni_trigerate.getActive()))	{
	    try	{
		// card and card0 are assigned late in the constructor, so they can still be null when this
		// runs. An IllegalArgumentException from setCard is ignored.
		if ((card != null) && (card0 != null)) {
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    } catch (IllegalArgumentException e) {
	    }
	}

	super.setMuiDisable(camstate, vidstate);
    }

    //////////////////////////////////////////////////////////////////

    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
	// Both rate widgets get the range 0.001 to the camera's maximum, and the stored framerate is
	// clamped into it. For example, 100 with a maximum of 50 becomes 50.
	BaslerA400kState cs = (BaslerA400kState) camstate;
	double infomin = 0.001;
	double infomax = pan_camctrl.infoMaxFrameRate(cs);

	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(infomin,
								   infomax));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(infomin,
								   infomax));
	adjstate.framerate =
	    Math.min(infomax, Math.max(infomin, adjstate.framerate));

	super.setMuiConstraints(camstate, vidstate);
    }

    public void muiAction(Object input, Object var, Object arg) {
	// An exposure-mode change is written into the camera control's own list and handled by its
	// muiAction. Any other widget is first read into adjstate and then passed on to muiAction1.
	if (input == lst_expMode) {
	    pan_camctrl.lst_expMode.updateVar(lst_expMode.
					       getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_expMode, null, null);
	} else {
	    if (input instanceof MuiInput) {
		getMuiInput(input);
	    }
	    super.muiAction1(input, var);
	}
    }

    //////////////////////////////////////////////////////////////////

    void formatToCameraAndWidgets(CameraState camstate,
					    Kpxvidstate vidstate) {
	// Reverses ratecalc. tsr is seconds per count, 1024/camclock. For example, with camclock
	// 8.5e7, tsr is about 12.047 µs; exsync 100, prin 200 and prescale 1 give an exposure of
	// 2409.4 µs and a frame time of 7228.2 µs plus trt, or about 138.3 Hz when trt is 0.
	BaslerA400kState cs = (BaslerA400kState) camstate;
	double tsr = 1024. / (adjstate.camclock);
	int exsyncc = (((int) vidstate.xcdxxformat.exsync) & 0xffff);
	int princ = (((int) vidstate.xcdxxformat.prin) & 0xffff);
	// Bits 7 to 9 of PRINC hold the power-of-two prescale that ratecalc writes.
	int prescale = (((int) vidstate.xcdxxformat.PRINC) & 0x0380) >> 7;
	double exposurer = exsyncc * tsr * Math.pow(2, prescale);
	double framer = princ * tsr * Math.pow(2, prescale);
	double exposures = exposurer;
	double framets = exposurer + framer + adjstate.trt;

	adjstate.exposure = exposures * 1000000.;
	adjstate.framerate = 1. / framets;
	// In the programmable modes the exposure comes from the camera state, scaled by 1000, instead
	// of from the counts.
	if (cs.expMode == IntX.CC('p', 'x'))
	    adjstate.exposure = cs.exposure * 1000;
	if ((cs.expMode == IntX.CC('p', 'f')) ||
	    (cs.expMode == IntX.CC('l', 'f'))) {
	    adjstate.exposure = cs.exposure * 1000;
	    if (cs.framePeriod != 0) {
		adjstate.framerate = (1. / (cs.framePeriod));
	    }
	    adjstate.triginput = 'n';
	}
	// Maps PRINC bits 0, 1 and 4 back to the trigger settings. Bit 0 means an edge trigger, with
	// bit 4 choosing '-'. Bit 1 alone means continuous with no input. Neither bit means the Snap
	// button in single-shot mode.
	switch (vidstate.xcdxxformat.PRINC & 0x13) {
	case 0x00:
	case 0x10:
	    adjstate.triginput = 'b';
	    adjstate.trigmode = 's';
	    break;
	case 0x01:
	case 0x03:
	    adjstate.triginput = '+';
	    adjstate.trigmode = 's';
	    break;
	case 0x02:
	case 0x12:
	    adjstate.triginput = 'n';
	    adjstate.trigmode = 'c';
	    break;
	case 0x11:
	case 0x13:
	    adjstate.triginput = '-';
	    adjstate.trigmode = 's';
	    break;
	default:
	    break;
	}
	framemode(vidstate);
	// Replaces the low four bits of outputMode with the format's bit depth. For example, 0x408
	// with 10-bit pixels becomes 0x40A.
	cs.outputMode = ((cs.outputMode &
			  ~0xf) |
			 vidstate.vidformat.dat.pixbits[0][0][0]);
	// Above 8 bits, the packing choice is recovered from pixmems bit 0x1000, which
	// bitdepthToFormat sets (as 0x1005) for packed 10-bit.
	if (vidstate.vidformat.dat.pixbits[0][0][0] > 8) {
	    adjstate.bitpack =
		((vidstate.vidformat.dat.pixmems[0] & 0x1000)
		 != 0)
		? vidstate.vidformat.dat.pixbits[0][0][0]
		: 16;
	}
	// The AOI size is taken from index 1 of the video dimensions, the same index
	// cameraToFormatAndWidgets writes.
	cs.aoiHeight = vidstate.vidformat.yviddim[1];
	cs.aoiWidth = vidstate.vidformat.xviddim[1];
	super.formatToCameraAndWidgets(camstate, vidstate);
    }

    /**
     * Sets the pixel depth from the low four bits of outputMode. Depth 8 uses pixmems 1 with
     * alignment 4; depth 10 uses 2 with alignment 2, or 0x1005 with alignment 4 when packed. Other
     * depths change only pixbits. aoiToWidgetsAndCameraAndFormat uses xdatdim[3] as an alignment
     * step.
     */
    private void bitdepthToFormat(BaslerA400kState cs,
				  Kpxvidstate vidstate) {
	vidstate.vidformat.dat.pixbits[0][0][0] = (cs.outputMode &
						   0xf);
	vidstate.vidformat.dat.pixbits[0][0][1] = (cs.outputMode &
						   0xf);
	switch (cs.outputMode & 0xf) {
	case 8:
	    vidstate.vidformat.dat.pixmems[0] = 0x0001;
	    vidstate.vidformat.xviddim[3] = 4;
	    vidstate.vidformat.xdatdim[3] = 4;
	    break;
	case 10:
	    vidstate.vidformat.dat.pixmems[0] = 0x0002;
	    vidstate.vidformat.xviddim[3] = 2;
	    vidstate.vidformat.xdatdim[3] = 2;
	    if (fpgaCL2E1Series(model) &&
		(adjstate.bitpack == 10)) {
		vidstate.vidformat.dat.pixmems[0] = 0x1005;
		vidstate.vidformat.xviddim[3] = 4;
		vidstate.vidformat.xdatdim[3] = 4;
	    }
	    break;
	default:
	    break;
	}
    }
    void cameraToFormatAndWidgets(CameraState camstate,
					    Kpxvidstate vidstate) {
	BaslerA400kState cs = (BaslerA400kState) camstate;

	// Only these submodels set camclock here; the others keep the adjstate value, which ratecalc
	// divides by.
	if ((submodel == 2387) ||
	    (submodel == 2388)) {
	    adjstate.camclock = 8.5E07;
	}

	// For these submodels, the full outputMode values 1034 and 2056 change the horizontal offset
	// and the pixels per clock; any other value gets offset 0 and 4 pixels per clock.
	if ((submodel == 2371) ||
	    (submodel == 2377)) {
	    vidstate.vidformat.is.hoffset = 0;
	    vidstate.vidformat.is.pixelsperclock = 4;
	    if (cs.outputMode == 1034) {
		vidstate.vidformat.is.hoffset = 1;
	    }
	    if (cs.outputMode == 2056) {
		vidstate.vidformat.is.hoffset = 1;
		vidstate.vidformat.is.pixelsperclock = 8;
	    }
	}

	// Runs before the AOI is copied in, so the pixel format matches outputMode.
	bitdepthToFormat(cs, vidstate);
	vidstate.vidformat.yviddim[1] = cs.aoiHeight;
	vidstate.vidformat.xviddim[1] = cs.aoiWidth;
	vidstate.vidformat.pixelheight[0] =
	    vidstate.vidformat.pixelwidth[0] = 1;
	vidstate.vidformat.pixelheight[1] =
	    vidstate.vidformat.pixelwidth[1] = 1;

	if (cs.expMode == IntX.CC('p', 'x')) {
	    adjstate.exposure = cs.exposure * 1000;
	}
	// In the free-run modes the grabber's trigger bits are cleared and both counts are set to 1.
	// In the other modes ratecalc derives the counts from exposure and frame rate, and PRINC bit 2
	// is set.
	if ((cs.expMode == IntX.CC('p', 'f')) ||
	    (cs.expMode == IntX.CC('l', 'f'))) {
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
	    vidstate.xcdxxformat.PRINC &= ~1;
	    vidstate.xcdxxformat.PRINC &= ~2;
	    vidstate.xcdxxformat.exsync =
		vidstate.xcdxxformat.prin = 1;
	} else {
	    ratecalc(cs, vidstate);
	    vidstate.xcdxxformat.PRINC |= 4;
	}

	// framemode runs after PRINC is final, because it reads bits 0 and 1.
	vidstate.xcdxxformat.PRINC &= ~0x40;
	framemode(vidstate);
	super.cameraToFormatAndWidgets(camstate, vidstate);
    }

    // XXX Please fix this method someday if someone has free time!  It
    //	   should be broken down with one method for programming registers
    //	   and then another for handling widgets.

    void widgetsToCameraAndFormat(CameraState camstate,
					    Kpxvidstate vidstate, Object input) {
	// Rebuilds PRINC from zero on every call, so bits from an earlier trigger setting never carry
	// over; only bit 2 is set up front.
	BaslerA400kState cs = (BaslerA400kState) camstate;

	bitdepthToFormat(cs, vidstate);
	vidstate.xcdxxformat.PRINC = 0;
	vidstate.xcdxxformat.EXSYNC = 0;
	vidstate.xcdxxformat.PRINC |= 4;

	// Keeps the two settings consistent: choosing an input other than 'n' forces single shot, and
	// choosing continuous forces input 'n'. Only the widget that actually changed triggers its
	// rule.
	if ((input == lst_triginput) && (pxlib != null)) {
	    if (adjstate.triginput !=
		'n') {
		adjstate.trigmode = 's';
	    }
	}
	if ((input == dox_trigmode) && (pxlib != null)) {
	    if (adjstate.trigmode == 'c') {
		adjstate.triginput = 'n';
	    }
	}
	if (adjstate.trigmode == 'c') {
	    vidstate.xcdxxformat.PRINC |= 2;
	}
	// Changing the exposure resets the frame rate to the camera's maximum for the current state.
	if (input == ni_exposure) {
	    adjstate.framerate = pan_camctrl.infoMaxFrameRate(cs);
	}
	// In the 'ex' mode the exposure follows the frame period. For example, 200 Hz gives
	// 1000000/200 = 5000.
	if ((input == ni_framerate) &&
	    (cs.expMode == IntX.CC('e', 'x'))) {
	    adjstate.exposure = 1000000. / (adjstate.framerate);
	}
	switch (adjstate.triginput) {
	case '+':
	    // Both edge inputs set bits 0 and 1; bit 4 separates falling from rising.
	    vidstate.xcdxxformat.PRINC |= 2;
	    vidstate.xcdxxformat.PRINC |= 1;
	    vidstate.xcdxxformat.PRINC &= ~0x10;
	    break;
	case '-':
	    vidstate.xcdxxformat.PRINC |= 2;
	    vidstate.xcdxxformat.PRINC |= 1;
	    vidstate.xcdxxformat.PRINC |= 0x10;
	    break;
	case 'b':
	    vidstate.xcdxxformat.PRINC &= ~1;
	    vidstate.xcdxxformat.PRINC &= ~2;
	    break;
	case 'n':
	    vidstate.xcdxxformat.PRINC &= ~1;
	    break;
	default:
	    break;
	}

	// ratecalc runs after the trigger bits are set, because it reads triginput and changes only
	// the prescale bits of PRINC.
	ratecalc(cs, vidstate);
	framemode(vidstate);
	super.widgetsToCameraAndFormat(camstate, vidstate, input);
    }

    /**
     * Converts exposure (in µs) and frame rate into grabber counts. For example, with camclock
     * 8.5e7, exposure 10000, 50 Hz and trt 0: both exposure and the idle part are 0.01 s, about
     * 830.08 counts each, so prescale stays 0 and exsync = prin = 831.
     */
    private void ratecalc(CameraState camstate,
			  Kpxvidstate vidstate) {
	BaslerA400kState cs = (BaslerA400kState) camstate;

	vidstate.xcdxxformat.prin = 0;
	vidstate.xcdxxformat.exsync = 0;
	double tsr = 1024. / (adjstate.camclock);
	double exposurer = adjstate.exposure / 1000000.;
	// Clamped at 0 so that an exposure plus trt longer than the period gives no idle time rather
	// than a negative count.
	double framer = Math.max(0, 1 / (adjstate.framerate) -
				 adjstate.trt - exposurer);
	double exposurec = exposurer / tsr;
	double framec = framer / tsr;

	// Halve the counts until both fit in 16 bits, at most 7 times.
	int prescale = 0;
	while ((prescale < 7) &&
	       (((int) exposurec) > 65535 ||
		((int) framec) > 65535))	{
	    // For example, a 1-second exposure is about 83008 counts; one halving gives 41504 and
	    // prescale 1.
	    exposurec = exposurec / 2;
	    framec = framec / 2;
	    prescale++;
	}
        // The loop stops at the 3-bit maximum of 7; counts still too large are clamped to 65535.
        if (prescale >= 7) {
	    prescale = 7;
	    exposurec = Math.min(exposurec, 65535);
	    framec = Math.min(framec, 65535);
        }

	// With any trigger input the idle count is forced to 1, so prin becomes 2.
	if (adjstate.triginput !=
	    'n') {
	    framec = 1;
	}

	// Adding one and flooring at 1 keeps both counts at least 1.
	double exp = Math.max(1, exposurec + 1);
	double frame = Math.max(1, framec + 1);
	// Writes prescale to bits 7 to 9, where formatToCameraAndWidgets reads it back.
	vidstate.xcdxxformat.PRINC &= ~0x0380;
	vidstate.xcdxxformat.PRINC |= prescale << 7;
	// Values above 32767 become negative shorts; formatToCameraAndWidgets masks them with 0xffff,
	// so 40000 reads back as 40000.
	vidstate.xcdxxformat.exsync = (short) IntX.round(exp);
	vidstate.xcdxxformat.prin = (short) IntX.round(frame);
    }

    /**
     * Chooses fieldperiodicity: 1 in free-run modes, 8 for an edge trigger in continuous mode, 2
     * for an edge trigger in single-shot mode, 1 for bit 1 without bit 0, and 4 when neither bit
     * is set. Any other combination leaves the value unchanged.
     */
    private void framemode(Kpxvidstate vidstate) {
	BaslerA400kState cs = (BaslerA400kState) camstate;
	if ((cs.expMode == IntX.CC('p', 'f')) ||
	    (cs.expMode == IntX.CC('l', 'f'))) {
	    vidstate.vidformat.is.fieldperiodicity = 1;
	} else if (((vidstate.xcdxxformat.PRINC & 1) == 1) &&
		   ((adjstate.trigmode == 'c')) &&
		   ((cs.expMode != IntX.CC('p', 'f')) &&
		    (cs.expMode != IntX.CC('l', 'f')))) {
	    vidstate.vidformat.is.fieldperiodicity = 8;
	} else if (((vidstate.xcdxxformat.PRINC & 1) == 1) &&
		   ((adjstate.trigmode == 's')) &&
		   ((cs.expMode != IntX.CC('p', 'f')) &&
		    (cs.expMode != IntX.CC('l', 'f')))) {
	    vidstate.vidformat.is.fieldperiodicity = 2;
	} else if (((vidstate.xcdxxformat.PRINC & 3) == 2) &&
		   ((cs.expMode != IntX.CC('p', 'f')) &&
		    (cs.expMode != IntX.CC('l', 'f')))) {
	    vidstate.vidformat.is.fieldperiodicity = 1;
	} else if (((vidstate.xcdxxformat.PRINC & 3) == 0) &&
		   ((cs.expMode != IntX.CC('p', 'f')) &&
		    (cs.expMode != IntX.CC('l', 'f')))) {
	    vidstate.vidformat.is.fieldperiodicity = 4;
	}
    }

    /**
     * Maps submodel codes to the camera name passed to the state and control panel. Codes not
     * listed get an empty string.
     */
    private String cameraName(int submodel) {
	switch (submodel) {
	case 2369:
	    return "A402k";

	case 2370:
	case 2373:
	    return "A403k";

	case 2371:
	case 2377:
	    return "A404k";

	case 2387:
	case 2388:
	    return "A406k";

	default:
	    return "";
	}
    }

    /**
     * cntldata8 holds a header whose length is the sum of four counts, followed by the adjustment
     * data. The header is kept, and the data is replaced with the control panel's current upload
     * stream. For example, a header of 2+1+1+4 = 8 bytes plus 20 data bytes gives a 28-byte array.
     */
    protected void exportCameraToFormat(CameraState camstate,
					      Kpxvidstate vidstate) {
	if (pan_camctrl == null)
	    return;
	try {
	    int hlen = (vidstate.camcntl.cntlcntreset +
			vidstate.camcntl.cntlcntxmteot +
			vidstate.camcntl.cntlcntrcveot +
			vidstate.camcntl.cntlcntinit);
	    byte old[] = vidstate.camcntl.cntldata8;
	    byte data[] = pan_camctrl.
		getUploadDataStream(BaslerA400kControl.STREAMFORMAT_LENGTHDATA);
	    byte nyu[] = new byte[hlen + data.length];
	    System.arraycopy(old, 0, nyu, 0, hlen);
	    System.arraycopy(data, 0, nyu, hlen, data.length);
	    vidstate.camcntl.cntldata8 = nyu;
	    vidstate.camcntl.cntlcntadj = data.length;
	    // The timeout and retry count are only ever raised, never lowered below what is already
	    // there.
	    vidstate.camcntl.cntlrcvtout =
		Math.max(vidstate.camcntl.cntlrcvtout,
			 pan_camctrl.getUploadDataTimeout());
	    vidstate.camcntl.cntlretries =
		Math.max(vidstate.camcntl.cntlretries,
			 pan_camctrl.getUploadDataRetries() + 1);
	    SerialControlParms parms = pan_camctrl.getRS232Parms();
	    if (parms != null)	{
		vidstate.camcntl.cntlparms[0] = parms.baud * 10;
	    }
	} catch (SerialControlException e) {
	    ErrLog.post(this, e);
	}
    }

    void downloadFormatToCamera(CameraState camstate,
					  Kpxcamcntl camcntl) {
	// Acts only in control mode 4 when adjustment data is present; otherwise the camera is left
	// alone.
	if (!((camcntl.cntlmode == 4) &&
	      (camcntl.cntlcntadj != 0))) {
	    return;
	}
	try {
	    byte data[] = new byte[camcntl.cntlcntadj];
	    // Skips the same header that exportCameraToFormat keeps and hands only the adjustment
	    // bytes to the control panel.
	    System.arraycopy(camcntl.cntldata8, ((camcntl.cntlcntreset +
						  camcntl.cntlcntxmteot +
						  camcntl.cntlcntrcveot +
						  camcntl.cntlcntinit)), data, 0,
			     data.length);
	    pan_camctrl.setUploadDataStream(data);
	} catch (SerialControlException e) {
	    ErrLog.post(this, e);
	}
    }

    //////////////////////////////////////////////////////////////////

    protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
						  Kpxvidstate vidstate,
						  Jpxywindow cr,
						  Jpxywindow ci, Jpxywindow co) {
	// Sets the camera AOI from a measured window, or to the full sensor when there is none, then
	// applies the control panel's constraints and reprograms the format.
	BaslerA400kState cs = (BaslerA400kState) camstate;
	pan_camctrl.getMinState(cs);
	BaslerA400kState cmax = pan_camctrl.getMaxState(cs);
	BaslerA400kState catom =
	    pan_camctrl.getAtomState(cs);
	if (co == null) {
	    // There is no measurement, so make it max
	    cs.aoiLeft = 0;
	    cs.aoiTop = 0;
	    cs.aoiWidth = cmax.aoiWidth;
	    cs.aoiHeight = cmax.aoiHeight;
	    vidstate.vidres.x.setmaxdatsamples =
		vidstate.vidres.x.setmaxvidsamples =
		vidstate.vidres.y.setmaxdatsamples =
		vidstate.vidres.y.setmaxvidsamples = 3;
	} else {
	    // Positions and sizes are snapped to the least common multiple of the camera's step and
	    // the format's alignment. For example, with step 8 and alignment 4 the unit is 8: left 13
	    // becomes 8, width 101 becomes 96, and width 5 becomes 8.
	    int xul = IntX.lcm(catom.aoiLeft,
				       Math.max(1, vidstate.vidformat.xdatdim[3]));
	    int yul = IntX.lcm(catom.aoiTop,
				       Math.max(1, vidstate.vidformat.ydatdim[3]));
	    cs.aoiLeft = xul * (co.nwx / xul);
	    cs.aoiTop = yul * (co.nwy / yul);
	    cs.aoiWidth = Math.max(xul, xul * (co.xdim() / xul));
	    cs.aoiHeight = Math.max(yul, yul * (co.ydim() / yul));
	}

	pan_camctrl.setStateConstraints(null, cs);
	cameraToFormatAndWidgets(cs, vidstate);
    }

    protected boolean isCaptureSubEnabled(CameraState camstate,
						Kpxvidstate vidstate) {
	BaslerA400kState cs = (BaslerA400kState) camstate;
	BaslerA400kState cmax = pan_camctrl.getMaxState(cs);
	// This method and isCaptureAllEnabled are exact opposites: one is true at full sensor size and
	// the other whenever either dimension is smaller.
	return (cs.aoiWidth == cmax.aoiWidth) &&
	    (cs.aoiHeight == cmax.aoiHeight);
    }
    protected boolean isCaptureAllEnabled(CameraState camstate,
					  Kpxvidstate vidstate) {
	BaslerA400kState cs = (BaslerA400kState) camstate;
	BaslerA400kState cmax = pan_camctrl.getMaxState(cs);
	return (cs.aoiWidth != cmax.aoiWidth) ||
	    (cs.aoiHeight != cmax.aoiHeight);
    }

    //////////////////////////////////////////////////////////////////

    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
	/**
	 * Adds no option bits to the superclass.
	 */
	public WhiteBalance2Panel(CameraControlPanel pan_camctrl,
				  Kpxlib pxlib, VideoImageObj outobj,
				  ImageVorkerVideo iv,
				  PIXCIDXXWhiteBalanceParms parms,
				  int options) {
	    super(pan_camctrl, pxlib, outobj, iv, parms,
		  options | 0);
	}

	protected String nameOfStdFilter() {
	    return "B&W 486";
	}

	/**
	 * Unpacks the mode triplet into three bytes: for example, 0x010203 gives out 1, col 2, med 3.
	 * A triplet of -1 returns false. The color matrix is the identity when cs.mode is 0 or
	 * saturation is not 100; otherwise csintorgb is copied.
	 */
	protected boolean enumModeParms(int modei, PIXCIDXXWhiteBalanceParms.WBC pw) {
	    if (indexToTriplet(modei) == -1)
		return false;
	    int out = (indexToTriplet(modei)>>16) & 0xff;
	    int col = (indexToTriplet(modei)>>8) & 0xff;
	    int med = (indexToTriplet(modei)>>0) & 0xff;

	    pw.vidimage = new Kpxvidimage();

	    // Unless option bit 0x200 is set, med selects the Bayer argument. Values outside 0 to 4
	    // leave the default from the new Kpxvidimage.
	    if ((options & 0x200) == 0) {
		switch (med) {
		case 0:
		    pw.vidimage.bp.arg[0] = 27;
		    break;
		case 1:
		    pw.vidimage.bp.arg[0] = 51;
		    break;
		case 2:
		    pw.vidimage.bp.arg[0] = 15;
		    break;
		case 3:
		    pw.vidimage.bp.arg[0] = 18;
		    break;
		case 4:
		    pw.vidimage.bp.arg[0] = 0;
		    break;
		default:
		    break;
		}
	    }

	    // Some "known" presets.
	    switch (out*_ncqmodes()+col) {
	    // The preset key is out * _ncqmodes() + col. Odd keys 3, 5 and 7 match 2, 4 and 6 except
	    // that they use saturation 110 and cs.mode 1.
	    case 2:
		pw.vidimage.wb.brightreference[0][0] = 180;
		pw.vidimage.wb.brightreference[0][1] = 141;
		pw.vidimage.wb.brightreference[0][2] = 95;
		pw.vidimage.wb.brighttarget[0][0] = 180;
		pw.vidimage.wb.darkreference[0][0] = 0;
		pw.vidimage.wb.gamma[0][0] = 1000;
		pw.saturation = 100;
		pw.vidimage.cs.mode = 0;
		pw.vidimage.cs.order = 1;
		pw.vidimage.wb.mode = 3;
		break;
	    case 3:
		pw.vidimage.wb.brightreference[0][0] = 180;
		pw.vidimage.wb.brightreference[0][1] = 141;
		pw.vidimage.wb.brightreference[0][2] = 95;
		pw.vidimage.wb.brighttarget[0][0] = 180;
		pw.vidimage.wb.darkreference[0][0] = 0;
		pw.vidimage.wb.gamma[0][0] = 1000;
		setSaturationAndBrightness(pw.csintorgb, 1.1, 1.0);
		pw.saturation = 110;
		pw.vidimage.cs.mode = 1;
		pw.vidimage.cs.order = 1;
		pw.vidimage.wb.mode = 3;
		break;
	    case 4:
		pw.vidimage.wb.brightreference[0][0] = 191;
		pw.vidimage.wb.brightreference[0][1] = 220;
		pw.vidimage.wb.brightreference[0][2] = 112;
		pw.vidimage.wb.brighttarget[0][0] = 220;
		pw.vidimage.wb.gamma[0][0] = 1000;
		pw.saturation = 100;
		pw.vidimage.cs.mode = 0;
		pw.vidimage.cs.order = 1;
		pw.vidimage.wb.mode = 3;
		break;
	    case 5:
		pw.vidimage.wb.brightreference[0][0] = 191;
		pw.vidimage.wb.brightreference[0][1] = 220;
		pw.vidimage.wb.brightreference[0][2] = 112;
		pw.vidimage.wb.brighttarget[0][0] = 220;
		pw.vidimage.wb.gamma[0][0] = 1000;
		setSaturationAndBrightness(pw.csintorgb, 1.1, 1.0);
		pw.saturation = 110;
		pw.vidimage.cs.mode = 1;
		pw.vidimage.cs.order = 1;
		pw.vidimage.wb.mode = 3;
		break;
	    case 6:
		pw.vidimage.wb.brightreference[0][0] = 222;
		pw.vidimage.wb.brightreference[0][1] = 127;
		pw.vidimage.wb.brightreference[0][2] = 80;
		pw.vidimage.wb.brighttarget[0][0] = 222;
		pw.vidimage.wb.darkreference[0][0] = 0;
		pw.vidimage.wb.gamma[0][0] = 1000;
		pw.saturation = 100;
		pw.vidimage.cs.mode = 0;
		pw.vidimage.cs.order = 1;
		pw.vidimage.wb.mode = 3;
		break;
	    case 7:
		pw.vidimage.wb.brightreference[0][0] = 222;
		pw.vidimage.wb.brightreference[0][1] = 127;
		pw.vidimage.wb.brightreference[0][2] = 80;
		pw.vidimage.wb.brighttarget[0][0] = 222;
		pw.vidimage.wb.darkreference[0][0] = 0;
		pw.vidimage.wb.gamma[0][0] = 1000;
		setSaturationAndBrightness(pw.csintorgb, 1.1, 1.0);
		pw.saturation = 110;
		pw.vidimage.cs.mode = 1;
		pw.vidimage.cs.order = 1;
		pw.vidimage.wb.mode = 3;
		break;
	    case 0:
	    case 1:
	    default:
		pw.vidimage.cs.mode = 0;
		pw.vidimage.cs.order = 1;
		pw.vidimage.wb.mode = 0;
		pw.vidimage.wb.gamma[0][0] = 1000;
		pw.saturation = 100;
		break;
	    }

	    // Calculate matrices...
	    if (pw.vidimage.cs.mode == 0)
		setIdentity(pw.ccintorgb);
	    else if (pw.saturation != 100)
		setIdentity(pw.ccintorgb);
	    else
		LinearAlgebra.copy(pw.ccintorgb, pw.csintorgb);

	    // Duplicate whole gang correctly...
	    for (int i=0; i<2; i++) {
		// For rows 0 and 1, copies the [0][0] gamma, dark reference and bright target to all three
		// channels. The bright reference keeps its three per-channel values and copies row 0 into
		// row 1.
		pw.vidimage.wb.gamma[i][2] =
		    pw.vidimage.wb.gamma[i][1] =
		    pw.vidimage.wb.gamma[i][0] =
		    pw.vidimage.wb.gamma[0][0];

		pw.vidimage.wb.darkreference[i][2] =
		    pw.vidimage.wb.darkreference[i][1] =
		    pw.vidimage.wb.darkreference[i][0] =
		    pw.vidimage.wb.darkreference[0][0];
		pw.vidimage.wb.brighttarget[i][2] =
		    pw.vidimage.wb.brighttarget[i][1] =
		    pw.vidimage.wb.brighttarget[i][0] =
		    pw.vidimage.wb.brighttarget[0][0];

		pw.vidimage.wb.brightreference[i][0] =
		    pw.vidimage.wb.brightreference[0][0];
		pw.vidimage.wb.brightreference[i][1] =
		    pw.vidimage.wb.brightreference[0][1];
		pw.vidimage.wb.brightreference[i][2] =
		    pw.vidimage.wb.brightreference[0][2];
	    }

	    return true;
	}
    }
}
