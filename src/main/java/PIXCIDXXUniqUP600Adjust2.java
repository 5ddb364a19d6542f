/*
 * Runs a capture adjustment panel for a set of camera submodels, keeping per-unit adjust, camera
 * and white balance settings in the PIXCIDXXUniqUP600Parms.keeper arrays: the constructor clones
 * them in and dispose saves them back. widgetsToCameraAndFormat turns widget choices into PRINC
 * trigger bits and video format, formatToCameraAndWidgets decodes those registers back into
 * adjstate, and cameraToFormatAndWidgets applies camera switches such as async mode and double
 * speed. Exposure and rate move between adjstate and the exsync, prin and PRINC divider fields
 * through ratecalc and its inverse setexp, both scaled by adjstate.linetime. framemode reads
 * adjstate.trigmode, so its callers settle the trigger mode first.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/*************************************************************************************************************
 *
 * Panel with controls and adjustments exclusive for the UniqUP 600. This class
 * extends XCAPCaptureAdjustPanel to add extra calculations and displays.
 *
 *************************************************************************************************************
 */
class PIXCIDXXUniqUP600Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {
	/**
	 * Same object as the superclass's captadjparms. The constructor either clones the unit's
	 * stored state or makes a new one, and dispose stores a clone, so edits reach the keeper only
	 * when the panel is disposed.
	 */
	PIXCIDXXUniqUP600State adjstate = null; /* current adjust panel state */
	
	/**
	 * Order matters here: adjstate and camstate must exist before the widgets are built, because
	 * the widget constructors read adjstate fields and linetime, and setHooks is called only after
	 * layout, pack and setVisible.
	 */
	public PIXCIDXXUniqUP600Adjust2( /* constructor */
	    MuiFrame muif, /* parent frame */
	    Kpxlib pxlib, /* MuiFrames's associated kpxlib object */
	    VideoImageObj imageobj, /* image object, may be null */
	    ImageVorkerVideo capthr, /* capture thread */
	    int options, /* options flags */
	    int submodel, /* framegrabber submodel value */
	    String camtitle /* camera name */
	    ) {
		super(muif, pxlib, imageobj, capthr, true, options); /*subclass super constructor */

		this.camtitle = camtitle; /* save camera type name */
		this.submodel = submodel; /* save submodel number */

		// Bit 0 of options asks for fresh state. The unit's keeper slot, indexed by getUnitID(),
		// is also filled when empty, so the clone of camera settings below always has a source.
		if ((options & 1) != 0 || PIXCIDXXUniqUP600Parms.keeper.camstate[getUnitID()] == null) {
			/* if acting on a new state OR this is first time of using this state */
			PIXCIDXXUniqUP600Parms.keeper.camstate[getUnitID()] = new UniqUP600Settings();
			/* make new version of serializable app storage for camera controller */
		}

		// Fresh state is used when bit 0 is set or nothing was stored yet; otherwise a clone of
		// the stored state is edited, leaving the keeper copy as it was until dispose.
		if ((options & 1) == 0 && PIXCIDXXUniqUP600Parms.keeper.adjstate[getUnitID()] != null) {
			/* if NOT applying presets and loading from serializable */
			captadjparms = adjstate = (PIXCIDXXUniqUP600State)PIXCIDXXUniqUP600Parms.keeper.adjstate[getUnitID()].clone();
			/* get stored adjust panel settings from main program */
		} else {
			/* else new state specified or no serialisable exists */
			captadjparms = adjstate = new PIXCIDXXUniqUP600State();
			/* make new empty state storage object */
		}
		// Local clone of the camera settings handed to the camera controls; dispose later stores
		// the controls' own state rather than this object.
		camstate = (UniqUP600Settings)PIXCIDXXUniqUP600Parms.keeper.camstate[getUnitID()].clone();
		/* get a fresh local copy of frame grabber board state */

		switch (submodel) { /* switch on specific UniqUP camera model */
			// Each group of submodels fixes maxframerate (the top of the rate range in
			// setConstraints), linetime (the time of one line, which ratecalc divides exposure and
			// period by) and minrnl (the fewest lines ratecalc allows after the exposure).
			// cameraToFormatAndWidgets can later change these for double speed and for submodel
			// 4881.
			case 4865:
			case 4871:
			case 4885:
			case 4886: {
				adjstate.maxframerate = 60.;
				adjstate.linetime = 31.761156106082259933752150911764 / 1000.;
				adjstate.minrnl = 521;
			}
			break;
			case 4866:
			case 4880: {
				adjstate.maxframerate = 45.;
				adjstate.linetime = 28.304557033682425485271185204070 / 1000.;
				adjstate.minrnl = 780;
			}
			break;
			case 4867:
			case 4872: {
				adjstate.maxframerate = 15.;
				adjstate.linetime = 63.572790845518124219023017747547 / 1000.;
				adjstate.minrnl = 1046;
			}
			break;
			case 4868:
			case 4869: {
				adjstate.maxframerate = 15.;
				adjstate.linetime = 63.572790845518124219023017747547 / 1000.;
				adjstate.minrnl = 1044;
			}
			break;
			case 4870:
			case 4875: {
				adjstate.maxframerate = 30.;
				adjstate.linetime = 32.206119162640902395170511833429 / 1000.;
				adjstate.minrnl = 1031;
			}
			break;
			case 4873:
			case 4874:
			case 4882:
			case 4883:
			case 4884: {
				adjstate.maxframerate = 110.;
				adjstate.linetime = 18.000504014112395393130767214962 / 1000.;
				adjstate.minrnl = 521;
			}
			break;
			case 4876:
			case 4877:
			case 4881:
			case 4898: {
				adjstate.maxframerate = 30.;
				adjstate.linetime = 31.839021905247070201933292453685 / 1000.;
				adjstate.minrnl = 50;
			}
			break;
			case 4878:
			case 4879: {
				adjstate.maxframerate = 30.;
				adjstate.linetime = 31.868447050575218469558602999118 / 1000.;
				adjstate.minrnl = 1046;
			}
			break;
			default:
				// dispose runs before pan_camctrl is assigned, so its save block is skipped and
				// nothing from this half-built panel reaches the keeper; the exception then
				// reports the submodel as unsupported to the caller.
				dispose(); /* submodel is not supported */
				throw new IllegalArgumentException();
		}

		// The camera controls hold their own settings object; dispose reads it back with
		// getCameraState.
		pan_camctrl = new UniqUP600Switches(this, (UniqUP600Settings)camstate, camtitle, ""); /* build camera specific controls */
		camctrl = pan_camctrl; /* register them with superclass */

		MoiFrases frases = new MoiFrases(getClass());
		// The shutter-mode characters 's' and 'c' are stored in adjstate.trigmode and compared
		// literally in setMuiDisable, widgetsToCameraAndFormat and framemode.
		dox_mode = new MuiDoxInput(this, new RefIntVar(PIXCIDXXUniqUP600Adjust2.this.adjstate.trigmode), -1, true, 0x20000);
		/* input for async input/shutter mode */
		dox_mode.add(frases, "Single Shot", 's', true);
		dox_mode.add(frases, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(
		    frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), " +
			"whether the imaging board is to continuously generate periodic exposure pulses.");

		// Item characters 'n', '+', '-' and 'b' become adjstate.triginput and are the values
		// matched by the switch in widgetsToCameraAndFormat and by setMuiDisable, so a new item
		// needs cases there too.
		lst_triggerinput = new MuiListInput(this, new RefIntVar(PIXCIDXXUniqUP600Adjust2.this.adjstate.triginput),
			    frases, "Trigger Input", MuiStyle1.intWidth, true, 32);
		/* input for trigger mode */
		lst_triggerinput.addItem(frases, "None", 'n');
		lst_triggerinput.addItem(frases, "Rising Edge", '+');
		lst_triggerinput.addItem(frases, "Falling Edge", '-');
		lst_triggerinput.addItem(frases, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(
		    frases, "In camera modes where initiation of each exposure is controlled " +
			"externally (to the camera), how each single exposure is to be triggered: " +
			"None (for use with Continuous), the rising edge of an external trigger, " +
			"the falling edge of an external trigger, or by clicking Snap.");

		// Initial limits run from one line time to 2^16 × 2^7 = 2^23 line times, both scaled by
		// 1000 into adjstate.exposure's unit; setConstraints later installs the same range. With
		// linetime 0.031761 that is about 31.76 to 2.66e8.
		ni_exposure = new MuiNumInput(
		    this, frases, "Controlled Exposure", null, new RefDblVar(PIXCIDXXUniqUP600Adjust2.this.adjstate.exposure),
		    new MoiConstraintDblTime(1. * adjstate.linetime * 1000, Math.pow(2.,16.) * Math.pow(2.,7.) * adjstate.linetime * 1000),
		    new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2),
		    new MoiIncDecDbl(1.), MuiStyle1.intWidth, -1069481952);
		/* input for async input/exposure mode */
		ni_exposure.setTip(frases,
		    "In camera modes where the duration of each exposure is controlled "+
		    "externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

		// The 15 upper bound is only the starting limit; setConstraints replaces it with the
		// submodel's adjstate.maxframerate.
		ni_framerate = new MuiNumInput(
		    this, frases, "Controlled Frame Rate", null,
		    new RefDblVar(PIXCIDXXUniqUP600Adjust2.this.adjstate.framerate), new MoiConstraintDblFreq(.005, 15.),
		    new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
		    new MoiIncDecDbl(1.), MuiStyle1.intWidth, -1069481952);
		/* input for periodic exposure pulses generated by the frame grabber */
		ni_framerate.setTip(frases,
		    "In camera modes where the initiation of each exposure is "+
		    "controlled externally (to the camera) and where the imaging board " +
		    "is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Bound to adjstate.framerate like ni_framerate, so both inputs edit one value;
		// flp_framerate shows only one of them at a time.
		ni_trigerate = new MuiNumInput(
		    this, frases, "Min. Retrigger Period", null,
		    new RefDblVar(PIXCIDXXUniqUP600Adjust2.this.adjstate.framerate), new MoiConstraintDblFreq(.005, 15.),
		    new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786528, 64, 262144),
		    new MoiIncDecDbl(.1), MuiStyle1.intWidth, -1069481952);
		/* input for minimum interval between triggers */
		ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers are ignored.");

		// Item values 8 and 10 become adjstate.bits, which widgetsToCameraAndFormat writes into
		// pixbits and uses to choose one or two bytes per pixel.
		lst_bits = new MuiListInput(this, new RefIntVar(PIXCIDXXUniqUP600Adjust2.this.adjstate.bits), frases, "Bit Depth", MuiStyle1.intWidth,
		    true, 32); /* input for pixel data bit depth */
		lst_bits.addItem(frases, "8 Bits", 8);
		lst_bits.addItem(frases, "10 Bits", 10);
		lst_bits.fixVar();
		lst_bits.setTip(frases,
		    "Capture 10 bits per pixel value for higher dynamic range, "+
		    "8 bits for smaller saved image sizes and reduced PCI bus overhead.");

		// The flag value is the sum of the two button codes muiAction handles, 4194304 and 512.
		btn_std = new MuiStdBtn(this, 4194816, 64); /* standard panel buttons */

		// Only these submodels get the white balance panel and Bayer widgets; for the rest
		// pan_whitebalance2 stays null, which the layout and dispose test before use.
		if (submodel == 4871 || submodel == 4886 || submodel == 4873 ||
			submodel == 4880 || submodel == 4872 || submodel == 4869
			|| submodel == 4870 || submodel == 4877) {
			/* if color camera */
			pan_whitebalance2 = new WhiteBalance2Panel(this, null, pxlib, imageobj, capthr, PIXCIDXXUniqUP600Parms.keeper.wbparm[getUnitID()],
			    513); /* color correction panel */
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
		}

		// Key 'f' shows the frame rate input and 't' the retrigger input; setMuiDisable picks 't'
		// whenever an edge trigger is selected.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		/* LAYOUT */

		getMuiInput(null); /* get inital state into adjstate, with no camstate active */
		setMuiDisable(camstate); /* set widget active and display status for this camera state, with no kpxcardstate yet */

		// Rows are added top to bottom: exposure, the rate flip, trigger input, then shutter mode
		// with extra vertical spacing.
		MuiBoxN box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
		                                 3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		                ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		                flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		                lst_triggerinput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		                dox_mode, MuiStyle.getScaledVerticalInsets(50));

		/* box for resolution value and processing settings */
		MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
		                                3407872);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
		if (ni_sharpen != null) {
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
		}
		if (lst_bayeralg != null) {
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
		}
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
		                MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		// setMuiDisable selects the "Trig" card of card0 and the "Capt" card of card by these
		// names, so renaming them here breaks that switch.
		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", box_res);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(frases, "Preset", pan_saved);
		if (pan_whitebalance2 != null) {
			card.addCard(frases, "Color", new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));
		}

		/* add these major groups into slots at top level */
		swingSetLayout(new BorderLayout());
		// The title uses the board name when no image object was given, otherwise the configured
		// model name for the image's unit.
		swingAdd("Center", new MuiBox1(
		             imageobj == null ? pxlib.getBoardName()
		             : pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true), card));
		swingAdd("East", new MuiBox1(camtitle, new MuiBorderPanel(
		                                             null, pan_camctrl, null, null, new MuiBox1(	btn_std, 3407872))));
		pack();
		setVisible(true);

		super.setHooks(); /* have superclass add its event handling */
	}

	/*
	Saves the camera, adjust and white balance settings for later reuse, then disposes of the panel.
	*/
	public void dispose() {
		// Guarded by pan_camctrl so the early dispose from the unsupported-submodel path in the
		// constructor, which runs before the controls exist, stores nothing.
		if (pan_camctrl != null) {
			try {
				// If the controls return another state type the cast fails and the keeper keeps
				// its previous camera state, while adjstate is still saved on the next line.
				PIXCIDXXUniqUP600Parms.keeper.camstate[getUnitID()] = (UniqUP600Settings)pan_camctrl.getCameraState(); /* get panel settings */
			} catch (ClassCastException e) {} /* if camera state is of another type */
			PIXCIDXXUniqUP600Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXUniqUP600State)adjstate.clone(); /* copy our settings into serializable */
		}
		if (pan_camctrl != null) {
			pan_camctrl.dispose();
		}
		if (pan_whitebalance2 != null) {
			// White balance parameters are saved only when the colour panel was built, that is,
			// for colour submodels.
			PIXCIDXXUniqUP600Parms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		}

		super.dispose();
	}

	/**
	 * Our camera type.
	 */
	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/**
	 * Camera title for display to user.
	 */
	String camtitle;
	/**
	 * Camera submodel.
	 */
	int submodel; /* camera submodel number of open camera */

	UniqUP600Switches pan_camctrl; /* camera control switches and sliders */

	MuiCard card; /* (embedded) big card of categories of widgets area */
	MuiCard card0; /* (embedded) big card of capture categories area */
	MuiDoxInput dox_mode; /* input for async input/shutter mode */
	MuiNumInput ni_exposure; /* input for async input/exposure mode as exposure duration */
	MuiListInput lst_triggerinput; /* input for trigger source */
	MuiListInput lst_bits; /* input for pixel data bit depth */
	MuiFlip flp_framerate; /* overlapper for framerate versus trigger rate */
	MuiNumInput ni_framerate; /* input for frame rate generated by frame grabber */
	MuiNumInput ni_trigerate; /* input for minimum interval between triggers */
	MuiStdBtn btn_std; /* standard buttons */
	MuiDialog dlg_info; /* camera information dialog */

	/**
	 * Converts current UI text field values to current adjstate.
	 */
	void getMuiInput(Object source) {
		// Each widget's current value is copied into adjstate. The two rate inputs share
		// adjstate.framerate, so only the one named by source is read; with a null source both are
		// read and ni_trigerate, read last, wins.
		adjstate.bits = (lst_bits.getTheVar().get());
		adjstate.triginput = (lst_triggerinput.getTheVar().get());
		adjstate.trigmode = (dox_mode.getTheVar().get());
		adjstate.exposure = (((RefDbl)ni_exposure.getTheVar()).get());
		if (source == null || source == ni_framerate) {
			adjstate.framerate = (((RefDbl)ni_framerate.getTheVar()).get());
		}
		if (source == null || source == ni_trigerate) {
			adjstate.framerate = (((RefDbl)ni_trigerate.getTheVar()).get());
		}
		super.getMuiInput(source);
	}

	/**
	 * Converts current adjstate values to UI text fields.
	 */
	void setMuiInput() {
		// Both rate inputs receive the same framerate, so whichever the flip shows is current.
		lst_bits.updateVar(adjstate.bits);
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		dox_mode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}

	/**
	 * Sets all ranges and constraints in UI text fields.
	 */
	void setConstraints(
	    CameraState camstate, /* camera state */
	    Kpxvidstate cs /* capture state */
	    ) {
		UniqUP600Settings cms = (UniqUP600Settings)camstate; /* our camera state */

		/* SET EXPOSURE AND RATE LIMITS */
		double mintime = adjstate.linetime * 1000;
		double maxtime = Math.pow(2.,16.) * Math.pow(2.,7.) * adjstate.linetime * 1000;
		// The lower rate bound is fixed; the upper is maxframerate, which cameraToFormatAndWidgets
		// may have raised for double speed, for example from 60 to 120.
		double minfr = .005;
		double maxfr = adjstate.maxframerate;
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(mintime, maxtime));
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfr, maxfr));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfr, maxfr));

		/* keep current values within limits */
		adjstate.exposure = Math.min(maxtime, Math.max(mintime, adjstate.exposure));
		adjstate.framerate = Math.min(maxfr, Math.max(minfr, adjstate.framerate));

	}

	/**
	 * Sets selection enable of the UI panel widgets based on settings from XCAPCaptureAdjustPanel class
	 */
	void setMuiDisable(
	    CameraState camstate, /* camera state */
	    Kpxvidstate cs /* capture state */
	    ) {
		UniqUP600Settings cms = (UniqUP600Settings)camstate; /* our camera state */

		boolean v;
		boolean v2;
		boolean v3;
		boolean v4;
		boolean v5;
		/* DISABLE panel widgets */

		v = dox_mode.getActive();
		v2 = lst_triggerinput.getActive();
		v3 = ni_framerate.getActive();
		v4 = ni_exposure.getActive();
		v5 = ni_trigerate.getActive();

		// Shutter mode and trigger input apply only in async mode; frame rate only in async mode
		// with no trigger and continuous mode; exposure only in async mode with shutter position
		// 15, the position for which setexp derives exposure from the registers; retrigger period
		// whenever an edge trigger is chosen.
		dox_mode.setActive(cms.asyncMode, 0);
		lst_triggerinput.setActive(cms.asyncMode, 0);
		ni_framerate.setActive((cms.asyncMode && adjstate.triginput == 'n' && adjstate.trigmode == 'c'), 0);
		ni_exposure.setActive((cms.shutter == 15) && cms.asyncMode, 0);
		ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
		flp_framerate.setFlip((adjstate.triginput == '+' || adjstate.triginput == '-') ? 't' : 'f');

		// Any widget that went from disabled to enabled causes the Capt card and its Trig page to
		// be shown. The null test covers calls made before the cards are built, and an
		// IllegalArgumentException from setCard is ignored.
		if ((v == false && dox_mode.getActive() == true)
		        || (v2 == false && lst_triggerinput.getActive() == true)
		        || (v3 == false && ni_framerate.getActive() == true)
		        || (v4 == false && ni_exposure.getActive() == true)
		        || (v5 == false && ni_trigerate.getActive() == true)
		   ) {
			/* if one of these switched from disabled to active */
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) { }
		}

		super.setMuiDisable(camstate, cs);

	}

	/**
	 * Converts settings of cs.xcdxxformat into the current UI selections.
	 */
	void formatToCameraAndWidgets(
	    CameraState camstate, /* camera state */
	    Kpxvidstate cs /* capture state */
	    ) {
		UniqUP600Settings cms = (UniqUP600Settings)camstate; /* our camera state */

		// setexp reads only the exposure and period counts, the divider bits and the shutter, so
		// its result does not depend on the trigger decoding that follows.
		setexp(camstate, cs); /* set the adjstate exposure and frame rate based on prin and exsync values */

		/* trigger conversion */
		switch (cs.xcdxxformat.PRINC & 0x13) {
			case 0:
			case 16: {
				adjstate.triginput = 'b';
				adjstate.trigmode = 's';
			}
			break;
			case 3:
			case 1: {
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
			}
			break;
			case 19:
			case 17: {
				adjstate.triginput = '-';
				adjstate.trigmode = 's';
			}
			break;
			case 2:
			case 18: {
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
			}
			break;
		}

		// framemode reads the trigmode just decoded, so it must follow the switch.
		framemode(cs);
		// Bit depth is read from the same pixbits slot that widgetsToCameraAndFormat writes.
		adjstate.bits = cs.vidformat.dat.pixbits[0][0][1];
		super.formatToCameraAndWidgets(camstate, cs);
	}

	/**
	 * Converts current camera settings to cs.xcdxxformat and video format settings.
	 */
	void cameraToFormatAndWidgets(
	    CameraState camstate, /* camera state */
	    Kpxvidstate cs /* capture state */
	    ) {
		UniqUP600Settings cms = (UniqUP600Settings)camstate; /* our camera state in (always) */

		/* if camera settings have async mode disabled, remap to what is effective */
		if (cms.asyncMode == false) {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			cs.xcdxxformat.PRINC &= ~0x803;
		}

		/* reset pixel aspect */
		cs.vidformat.pixelheight[0] = cs.vidformat.pixelwidth[0] = 1;
		cs.vidformat.pixelheight[1] = cs.vidformat.pixelwidth[1] = 1;

		// The standard values are written before the double-speed ones, so turning double speed
		// off restores 494 lines, offset 27, minrnl 521 and rate 60 for this group.
		if (submodel == 4865 || submodel == 4871 ||
			submodel == 4885 || submodel == 4886) {
			cs.vidformat.yviddim[1] = 494; /* standard UniqUP display */
			cs.vidformat.is.voffset = 27;
			adjstate.minrnl = 521;
			adjstate.maxframerate = 60.;
			if (cms.doubleSpeed) {
				cs.vidformat.yviddim[1] = 252;
				cs.vidformat.is.voffset = 5;
				adjstate.minrnl = 258;
				adjstate.maxframerate = 120.;
			}
		}

		// Async mode shortens the frame to 1014 lines; double speed then sets 515 lines regardless
		// of async mode.
		if (submodel == 4868 || submodel == 4869) {
			cs.vidformat.yviddim[1] = 1030;
			cs.vidformat.is.voffset = 14;
			adjstate.minrnl = 1044;
			adjstate.maxframerate = 15.;
			if (cms.asyncMode) {
				cs.vidformat.yviddim[1] = 1014; /*async*/
			}
			if (cms.doubleSpeed) {
				cs.vidformat.yviddim[1] = 515;
				cs.vidformat.is.voffset = 5;
				adjstate.minrnl = 521;
				adjstate.maxframerate = 30.;
			}
		}

		// This group changes only the vertical size; its minrnl, maxframerate and linetime stay as
		// the constructor set them.
		if (submodel == 4874 || submodel == 4873 ||
			submodel == 4884 || submodel == 4883 ||
			submodel == 4882) {
			cs.vidformat.yviddim[1] = 494;
			if (cms.asyncMode) {
				cs.vidformat.yviddim[1] = 491; /*async*/
			}
		}
		// linetime is reset on each call because the binned case for 4881 replaces it; without the
		// reset that alternate line time would survive turning double speed off.
		if (submodel == 4876 || submodel == 4881 ||
			submodel == 4877 || submodel == 4898) {
			cs.vidformat.xviddim[1] = 1024;
			cs.vidformat.yviddim[1] = 1024;
			cs.vidformat.is.hoffset = 121;
			cs.vidformat.is.voffset = 10;
			adjstate.minrnl = 50;
			adjstate.maxframerate = 30.;
			adjstate.linetime = 31.839021905247070201933292453685 / 1000.;
			if (cms.doubleSpeed && submodel != 4881) {
				cs.vidformat.xviddim[1] = 532;
				cs.vidformat.yviddim[1] = 515;
				cs.vidformat.is.hoffset = 204;
				cs.vidformat.is.voffset = 6;
				adjstate.minrnl = 50;
				adjstate.maxframerate = 50.;
				adjstate.linetime = 31.839021905247070201933292453685 / 1000.;
			}
			// In double speed 4881 keeps 1024 columns, roughly halves the rows and sets
			// pixelheight[0] to 2; its longer line time means ratecalc uses fewer lines for the
			// same exposure.
			if (cms.doubleSpeed && submodel == 4881) {
				cs.vidformat.xviddim[1] = 1024; /*bin*/
				cs.vidformat.yviddim[1] = 513;
				cs.vidformat.pixelheight[0] = 2;
				cs.vidformat.is.hoffset = 368;
				cs.vidformat.is.voffset = 0;
				adjstate.minrnl = 50;
				adjstate.maxframerate = 50.;
				adjstate.linetime = 38.200015280006112088012240490402 / 1000.;
			}
		}

		// setexp first turns the current counts and shutter into adjstate values using the
		// possibly changed linetime, ratecalc then rebuilds the counts with the new minrnl, and
		// framemode last reads the resulting PRINC bits.
		setexp(camstate, cs); /* set exposure and frame rate from exsync, prin */
		ratecalc(camstate, cs); /* set exsync,prin based on recalculated adjstate.exposure or adjstate.framerate */
		framemode(cs); /* determine frame muxing mode */

		super.cameraToFormatAndWidgets(camstate, cs);
	}

	/**
	 * Converts current UI selections and optional last active widget to settings of cs.xcdxxformat.
	 */
	void widgetsToCameraAndFormat(
	    CameraState camstate, /* camera state */
	    Kpxvidstate cs, /* capture state */
	    Object source /* last active widget, may be null */
	    ) {
		UniqUP600Settings cms = (UniqUP600Settings)camstate; /* our camera state */

		/* SET BIT DEPTH */

		cs.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
		cs.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		if (adjstate.bits > 8) {
			cs.vidformat.dat.pixmems[0] = 2;
			cs.vidformat.xviddim[3] = 2;
			cs.vidformat.xdatdim[3] = 2;
		} else {
			cs.vidformat.dat.pixmems[0] = 1;
			cs.vidformat.xviddim[3] = 4;
			cs.vidformat.xdatdim[3] = 4;
		}

		/* SET TRIGGER MODES */
		cs.xcdxxformat.PRINC &= 0x20; /* clear trigger bits, keep bit 0x20 */
		cs.xcdxxformat.prin = 0;
		// Single shot needs a trigger source. If the trigger input was just changed to None, the
		// mode becomes continuous; otherwise None is replaced by the button. For example, choosing
		// None while in single shot gives continuous with no trigger.
		if (adjstate.trigmode == 's' && adjstate.triginput == 'n') {
			/* single shot without trigger is invalid, so come up with sensible solution */
			if (source == lst_triggerinput) {
				adjstate.trigmode = 'c';
			} else {
				adjstate.triginput = 'b';
			}
		}
		// Bit 0x2 is set here, before the source-driven changes below; the switch on triginput
		// then sets or clears it again for '+', '-' and 'b', while 'n' keeps it.
		if (adjstate.trigmode == 'c') {
			cs.xcdxxformat.PRINC |= 2; /* enable continuous mode */
		}
		// Editing the exposure resets the rate to the submodel maximum, so ratecalc shortens the
		// period to the exposure plus minrnl lines.
		if (source == ni_exposure) {
			adjstate.framerate = adjstate.maxframerate;
		}
		// Choosing a trigger forces single shot, and choosing continuous clears any trigger, so
		// the widget touched last settles a conflict; both need a non-null pxlib.
		if (source == lst_triggerinput && pxlib != null && adjstate.triginput != 'n') {
			adjstate.trigmode = 's'; /* if new trigger, set to snap mode */
		}
		if (source == dox_mode && pxlib != null && adjstate.trigmode == 'c') {
			adjstate.triginput = 'n'; /* if new capture mode, turn off any conflicting trigger */
		}
		// '+' and '-' both set bits 0x2 and 0x1 and differ only in 0x10; 'b' clears 0x1 and 0x2;
		// 'n' clears only 0x1. formatToCameraAndWidgets decodes these same bit patterns.
		switch (adjstate.triginput) {
			case '+': {
				cs.xcdxxformat.PRINC |= 2;
				cs.xcdxxformat.PRINC |= 1;
				cs.xcdxxformat.PRINC &= ~0x10;
			}
			break;
			case '-': {
				cs.xcdxxformat.PRINC |= 2;
				cs.xcdxxformat.PRINC |= 1;
				cs.xcdxxformat.PRINC |= 0x10;
			}
			break;
			case 'b': {
				cs.xcdxxformat.PRINC &= ~1;
				cs.xcdxxformat.PRINC &= ~2;
			}
			break;
			case 'n': {
				cs.xcdxxformat.PRINC &= ~1;
			}
			break;
		}

		// ratecalc leaves bits 0x1, 0x2 and 0x10 alone and ORs in the async and divider bits, and
		// framemode then reads all of them, so this order is needed.
		ratecalc(camstate, cs); /* set prin, exsync based on recalculated adjstate.exposure or adjstate.framerate */

		framemode(cs); /* determine frame muxing mode */

		super.widgetsToCameraAndFormat(camstate, cs, source);

		return;
	}

	/***************************************************************************************************************
	* PRIVATE HELPER: Convert adjstate.exposure and adjstate.framerate into exposure and period register values.
	* Adjusts adjstate.framerate to the achievable rate.
	*****************************************************************************************************************/
	private void ratecalc(CameraState camstate, Kpxvidstate cs) {
		UniqUP600Settings cms = (UniqUP600Settings)camstate; /* our camera state */

		/*CLEAR exposure registers*/
		cs.xcdxxformat.PRINC &= ~0x3c0;
		cs.xcdxxformat.prin &= ~0xffff;
		cs.xcdxxformat.EXSYNC &= ~0;
		cs.xcdxxformat.exsync &= ~0xffff;

		// Outside async mode both counts stay 1 and no divider is used; adjstate.exposure then
		// comes only from the shutter tables in setexp.
		double value1 = 1.; /* calculated exposure in lines */
		double value = 1.; /* calculated remaining frame period in lines */
		int div = 0; /* counter divide exponent */
		int half = 0; /* extra divide by 2 */

		if (cms.asyncMode) {
			/* if in async mode, adjstate.exposure and adjstate.framerate are interconnected, user can specify either */
			cs.xcdxxformat.PRINC |= 0x800;
			double rline = adjstate.linetime;
			double exposure = adjstate.exposure / 1000;
			// Exposure takes at least 2 lines and the remaining period at least minrnl lines; the
			// rate is then recomputed from the total line count. Example: linetime 0.031761,
			// exposure 1000, rate 0.05 give about 31.49 exposure lines and 1/(0.031761×0.05) −
			// 31.49 ≈ 598.2 remaining, the rate comes back as about 0.05, and the counts become 31
			// and 598.
			value1 = Math.max(2 * adjstate.linetime, exposure) / rline;
			value = Math.max(1. / (rline * adjstate.framerate) - value1, adjstate.minrnl);
			adjstate.framerate = 1. / ((value + value1) * rline);
			// Both counts must fit 16 bits. The first halving sets the half bit and each further
			// halving raises div. For example 200000 lines becomes 100000 with half set, then
			// 50000 with div 1, and setexp multiplies by 2^(1+1) to recover 200000.
			if (((int)value1 > 0xffff) | ((int)value > 0xffff)) { /*if too big */
				half = 1;
				value1 /= 2.;
				value /= 2.;
			}
			while (div <= 7 && ((int)value1 > 0xffff || (int)value > 0xffff)) { /*if too big */
				value1 /= 2.;
				value /= 2.;
				div++;
			}
			// If the loop ends with div 8, div is set to 7 and both counts are capped at 0xffff.
			if (div >= 8) { /*limit, not enough bits*/
				div = 7;
				value1 = Math.min(value1, 0xffff);
				value = Math.min(value, 0xffff);
			}
		}
		// Counts below 1, including zero, are raised to 1.
		value = Math.max(value, 1); /* these can not be zero */
		value1 = Math.max(value1, 1); /* these can not be zero */

		/*LOAD exposure registers*/
		cs.xcdxxformat.exsync = (short)value1;
		cs.xcdxxformat.prin = (short)value;
		cs.xcdxxformat.PRINC |= div << 7; /*div*/
		cs.xcdxxformat.PRINC |= half << 6; /*half*/

		cs.vidformat.is.framerate =  IntX.doubleToRatio(adjstate.framerate, 0x40000000, 0);
		return;
	}

	/***************************************************************************************************************
	* PRIVATE HELPER: Convert current hardware register selections and shutter setting into user values.
	* Sets adjstate.exposure, adjstate.framerate.
	*****************************************************************************************************************/
	private void setexp(CameraState camstate, Kpxvidstate cs) {
		UniqUP600Settings cms = (UniqUP600Settings)camstate; /* our camera state */
		if (cms.asyncMode) {
			/* CALCULATE CURRENT EXPOSURE */
			double rline = adjstate.linetime;
			// Reverses ratecalc: each count times linetime times 2^div, doubled again when the
			// half bit is set, gives exposure and remaining period, and the rate is one over their
			// sum. For example counts 31 and 598 with linetime 0.031761 give 1/(629×0.031761) ≈
			// 0.05006.
			int value1 = cs.xcdxxformat.exsync & 0xffff; /* exposure in lines */
			int value = cs.xcdxxformat.prin & 0xffff;
			int div = (cs.xcdxxformat.PRINC & 0x380) >> 7;
			int half = (cs.xcdxxformat.PRINC & 0x40) >> 6; /* extra divide by 2 */
			double exposure = value1 * rline * Math.pow(2.,div);
			double framerate = value * rline * Math.pow(2.,div);
			if (half == 1) {
				exposure = value1 * rline * Math.pow(2.,div + 1);
				framerate = value * rline * Math.pow(2.,div + 1);
			}
			adjstate.framerate = 1. / (exposure + framerate);
			// Fallback for a shutter value outside 0 to 15; every submodel the constructor accepts
			// belongs to one of the groups below.
			adjstate.exposure = (66.66666666666667);
			// In async mode positions 0 to 14 give fixed exposures for each group, and position 15
			// uses the register-derived exposure scaled by 1000 into adjstate's unit.
			if (submodel == 4865 || submodel == 4871 ||
				submodel == 4885 || submodel == 4886) {
				if (cms.doubleSpeed == false) {
					switch (cms.shutter) {
						case 0:
							adjstate.exposure = (16.666666666666668);
							break;
						case 1:
							adjstate.exposure = (4.);
							break;
						case 2:
							adjstate.exposure = (2.);
							break;
						case 3:
							adjstate.exposure = (1.);
							break;
						case 4:
							adjstate.exposure = (0.5);
							break;
						case 5:
							adjstate.exposure = (0.25);
							break;
						case 6:
							adjstate.exposure = (1. / (5));
							break;
						case 7:
							adjstate.exposure = (1. / (6));
							break;
						case 8:
							adjstate.exposure = (0.125);
							break;
						case 9:
							adjstate.exposure = (0.1);
							break;
						case 10:
							adjstate.exposure = (1. / (12));
							break;
						case 11:
							adjstate.exposure = (1. / (15));
							break;
						case 12:
							adjstate.exposure = (0.05);
							break;
						case 13:
							adjstate.exposure = (1. / (31));
							break;
						case 14:
							adjstate.exposure = (1. / (62));
							break;
						case 15:
							adjstate.exposure = exposure * 1000;
							break;
					}
				} else {
					switch (cms.shutter) {
						case 0:
							adjstate.exposure = (8.333333333333334);
							break;
						case 1:
							adjstate.exposure = (4.);
							break;
						case 2:
							adjstate.exposure = (2.);
							break;
						case 3:
							adjstate.exposure = (1.);
							break;
						case 4:
							adjstate.exposure = (0.5);
							break;
						case 5:
							adjstate.exposure = (0.25);
							break;
						case 6:
							adjstate.exposure = (1. / (5));
							break;
						case 7:
							adjstate.exposure = (1. / (6));
							break;
						case 8:
							adjstate.exposure = (0.125);
							break;
						case 9:
							adjstate.exposure = (0.1);
							break;
						case 10:
							adjstate.exposure = (1. / (12));
							break;
						case 11:
							adjstate.exposure = (1. / (15));
							break;
						case 12:
							adjstate.exposure = (0.05);
							break;
						case 13:
							adjstate.exposure = (1. / (31));
							break;
						case 14:
							adjstate.exposure = (1. / (62));
							break;
						case 15:
							adjstate.exposure = exposure * 1000;
							break;
					}
				}
			}
			if (submodel == 4867 || submodel == 4872 ||
				submodel == 4868 || submodel == 4869 ||
				submodel == 4875 || submodel == 4870) {
				switch (cms.shutter) {
					case 0:
						// Position 0 is one frame at the submodel's top rate, 1000 / maxframerate:
						// 66.67 for 15, or 33.33 for 30.
						adjstate.exposure = (1000. / adjstate.maxframerate);
						break;
					case 1:
						adjstate.exposure = (2.);
						break;
					case 2:
						adjstate.exposure = (4. / 3.);
						break;
					case 3:
						adjstate.exposure = (1.);
						break;
					case 4:
						adjstate.exposure = (0.5);
						break;
					case 5:
						adjstate.exposure = (1. / 3.);
						break;
					case 6:
						adjstate.exposure = (2. / (7));
						break;
					case 7:
						adjstate.exposure = (0.25);
						break;
					case 8:
						adjstate.exposure = (2. / (9));
						break;
					case 9:
						adjstate.exposure = (0.2);
						break;
					case 10:
						adjstate.exposure = (1. / 6.);
						break;
					case 11:
						adjstate.exposure = (2. / 15.);
						break;
					case 12:
						adjstate.exposure = (0.1);
						break;
					case 13:
						adjstate.exposure = (1. / (15));
						break;
					case 14:
						adjstate.exposure = (1. / (31));
						break;
					case 15:
						adjstate.exposure = exposure * 1000;
						break;
				}
			}
			if (submodel == 4874 || submodel == 4873 ||
				submodel == 4884 || submodel == 4883 ||
				submodel == 4882) {
				switch (cms.shutter) {
					case 0:
						adjstate.exposure = (1000. / adjstate.maxframerate);
						break;
					case 1:
						adjstate.exposure = (4.);
						break;
					case 2:
						adjstate.exposure = (2.);
						break;
					case 3:
						adjstate.exposure = (1.);
						break;
					case 4:
						adjstate.exposure = (0.5);
						break;
					case 5:
						adjstate.exposure = (0.25);
						break;
					case 6:
						adjstate.exposure = (1. / (5));
						break;
					case 7:
						adjstate.exposure = (1. / (6));
						break;
					case 8:
						adjstate.exposure = (0.125);
						break;
					case 9:
						adjstate.exposure = (0.1);
						break;
					case 10:
						adjstate.exposure = (1. / (12));
						break;
					case 11:
						adjstate.exposure = (1. / (15));
						break;
					case 12:
						adjstate.exposure = (0.05);
						break;
					case 13:
						adjstate.exposure = (1. / (31));
						break;
					case 14:
						adjstate.exposure = (1. / (62));
						break;
					case 15:
						adjstate.exposure = exposure * 1000;
						break;
				}
			}
			if (submodel == 4866 || submodel == 4880) {
				switch (cms.shutter) {
					case 0:
						adjstate.exposure = (1000. / adjstate.maxframerate);
						break;
					case 1:
						adjstate.exposure = (4.);
						break;
					case 2:
						adjstate.exposure = (2.);
						break;
					case 3:
						adjstate.exposure = (1.);
						break;
					case 4:
						adjstate.exposure = (2. / 3.);
						break;
					case 5:
						adjstate.exposure = (0.5);
						break;
					case 6:
						adjstate.exposure = (0.25);
						break;
					case 7:
						adjstate.exposure = (0.2);
						break;
					case 8:
						adjstate.exposure = (0.1111111111111111);
						break;
					case 9:
						adjstate.exposure = (0.08333333333333333);
						break;
					case 10:
						adjstate.exposure = (0.07142857142857142);
						break;
					case 11:
						adjstate.exposure = (0.05555555555555555);
						break;
					case 12:
						adjstate.exposure = (0.041666666666666664);
						break;
					case 13:
						adjstate.exposure = (0.02857142857142857);
						break;
					case 14:
						adjstate.exposure = (0.014084507042253521);
						break;
					case 15:
						adjstate.exposure = exposure * 1000;
						break;
				}
			}
			if (submodel == 4876 || submodel == 4881 ||
				submodel == 4877 || submodel == 4898) {
				switch (cms.shutter) {
					case 0:
						adjstate.exposure = (33.333333333333336);
						break;
					case 1:
						adjstate.exposure = (1000. / 120.);
						break;
					case 2:
						adjstate.exposure = (4.166666666666667);
						break;
					case 3:
						adjstate.exposure = (2.);
						break;
					case 4:
						adjstate.exposure = (1.);
						break;
					case 5:
						adjstate.exposure = (0.5);
						break;
					case 6:
						adjstate.exposure = (0.25);
						break;
					case 7:
						adjstate.exposure = (1. / 6.);
						break;
					case 8:
						adjstate.exposure = (0.125);
						break;
					case 9:
						adjstate.exposure = (0.1);
						break;
					case 10:
						adjstate.exposure = (1. / 12.);
						break;
					case 11:
						adjstate.exposure = (1. / 15.);
						break;
					case 12:
						adjstate.exposure = (0.05);
						break;
					case 13:
						adjstate.exposure = (1. / (31));
						break;
					case 14:
						adjstate.exposure = (1. / (62));
						break;
					case 15:
						adjstate.exposure = exposure * 1000;
						break;
				}
			}
			if (submodel == 4878 || submodel == 4879) {
				switch (cms.shutter) {
					case 0:
						adjstate.exposure = (1000. / adjstate.maxframerate);
						break;
					case 1:
						adjstate.exposure = (8.474576271186441);
						break;
					case 2:
						adjstate.exposure = (4.);
						break;
					case 3:
						adjstate.exposure = (2.);
						break;
					case 4:
						adjstate.exposure = (1.);
						break;
					case 5:
						adjstate.exposure = (0.5);
						break;
					case 6:
						adjstate.exposure = (1. / (4));
						break;
					case 7:
						adjstate.exposure = (1. / (6));
						break;
					case 8:
						adjstate.exposure = (1. / (8));
						break;
					case 9:
						adjstate.exposure = (1. / (10));
						break;
					case 10:
						adjstate.exposure = (1. / 12);
						break;
					case 11:
						adjstate.exposure = (1. / (15));
						break;
					case 12:
						adjstate.exposure = (0.05);
						break;
					case 13:
						adjstate.exposure = (1. / (31));
						break;
					case 14:
						adjstate.exposure = (1. / (62));
						break;
					case 15:
						adjstate.exposure = exposure * 1000;
						break;
				}
			}
		} else {
			/* CALCULATE EXPOSURE FROM THE CAMERA'S SHUTTER CHOICE */
			if (submodel == 4865 || submodel == 4871 ||
				submodel == 4885 || submodel == 4886) {
				// Without async mode every position, including 15, maps to a fixed value, since
				// the counts are then 1; a shutter value outside the table leaves
				// adjstate.exposure unchanged. Positions do not line up with the async table: here
				// position 1 gives 8, there 4.
				if (cms.doubleSpeed == false) {
					switch (cms.shutter) {
						case 0:
							adjstate.exposure = (16.666666666666668);
							break;
						case 1:
							adjstate.exposure = (8.);
							break;
						case 2:
							adjstate.exposure = (4.);
							break;
						case 3:
							adjstate.exposure = (2.);
							break;
						case 4:
							adjstate.exposure = (1.);
							break;
						case 5:
							adjstate.exposure = (0.5);
							break;
						case 6:
							adjstate.exposure = (0.25);
							break;
						case 7:
							adjstate.exposure = (0.2);
							break;
						case 8:
							adjstate.exposure = (1. / 6.);
							break;
						case 9:
							adjstate.exposure = (0.125);
							break;
						case 10:
							adjstate.exposure = (0.1);
							break;
						case 11:
							adjstate.exposure = (2. / (25));
							break;
						case 12:
							adjstate.exposure = (1. / (15));
							break;
						case 13:
							adjstate.exposure = (0.05);
							break;
						case 14:
							adjstate.exposure = (1. / (31));
							break;
						case 15:
							adjstate.exposure = (1. / (62));
							break;
					}
				} else {
					switch (cms.shutter) {
						case 0:
							adjstate.exposure = (8.333333333333334);
							break;
						case 1:
							adjstate.exposure = (4.);
							break;
						case 2:
							adjstate.exposure = (2.);
							break;
						case 3:
							adjstate.exposure = (1.);
							break;
						case 4:
							adjstate.exposure = (0.5);
							break;
						case 5:
							adjstate.exposure = (0.25);
							break;
						case 6:
							adjstate.exposure = (0.2);
							break;
						case 7:
							adjstate.exposure = (1. / 6.);
							break;
						case 8:
							adjstate.exposure = (0.125);
							break;
						case 9:
							adjstate.exposure = (1. / (9));
							break;
						case 10:
							adjstate.exposure = (0.1);
							break;
						case 11:
							adjstate.exposure = (2. / (25));
							break;
						case 12:
							adjstate.exposure = (2. / (30));
							break;
						case 13:
							adjstate.exposure = (0.05);
							break;
						case 14:
							adjstate.exposure = (1. / (31));
							break;
						case 15:
							adjstate.exposure = (1. / (62));
							break;
					}
				}
			}
			if (submodel == 4867 || submodel == 4872 ||
				submodel == 4868 || submodel == 4869 ||
				submodel == 4875 || submodel == 4870) {
				switch (cms.shutter) {
					case 0:
						adjstate.exposure = (1000. / adjstate.maxframerate);
						break;
					case 1:
						adjstate.exposure = (4.);
						break;
					case 2:
						adjstate.exposure = (2.);
						break;
					case 3:
						adjstate.exposure = (4. / 3.);
						break;
					case 4:
						adjstate.exposure = (1.);
						break;
					case 5:
						adjstate.exposure = (0.5);
						break;
					case 6:
						adjstate.exposure = (1. / 3.);
						break;
					case 7:
						adjstate.exposure = (2. / 7.);
						break;
					case 8:
						adjstate.exposure = (0.25);
						break;
					case 9:
						adjstate.exposure = (2. / 9.);
						break;
					case 10:
						adjstate.exposure = (0.2);
						break;
					case 11:
						adjstate.exposure = (1. / 6.);
						break;
					case 12:
						adjstate.exposure = (2. / 15.);
						break;
					case 13:
						adjstate.exposure = (0.1);
						break;
					case 14:
						adjstate.exposure = (1. / 15.);
						break;
					case 15:
						adjstate.exposure = (1. / 31.);
						break;
				}
			}
			if (submodel == 4874 || submodel == 4873 ||
				submodel == 4884 || submodel == 4883 ||
				submodel == 4882) {
				switch (cms.shutter) {
					case 0:
						adjstate.exposure = (1000. / adjstate.maxframerate);
						break;
					case 1:
						adjstate.exposure = (8.);
						break;
					case 2:
						adjstate.exposure = (4.);
						break;
					case 3:
						adjstate.exposure = (2.);
						break;
					case 4:
						adjstate.exposure = (1.);
						break;
					case 5:
						adjstate.exposure = (0.5);
						break;
					case 6:
						adjstate.exposure = (0.25);
						break;
					case 7:
						adjstate.exposure = (0.2);
						break;
					case 8:
						adjstate.exposure = (1. / (6));
						break;
					case 9:
						adjstate.exposure = (0.125);
						break;
					case 10:
						adjstate.exposure = (0.1);
						break;
					case 11:
						adjstate.exposure = (2. / (25));
						break;
					case 12:
						adjstate.exposure = (1. / (15));
						break;
					case 13:
						adjstate.exposure = (0.05);
						break;
					case 14:
						adjstate.exposure = (1. / (31));
						break;
					case 15:
						adjstate.exposure = (1. / (62));
						break;
				}
			}
			if (submodel == 4866 || submodel == 4880) {
				switch (cms.shutter) {
					case 0:
						adjstate.exposure = (1000. / adjstate.maxframerate);
						break;
					case 1:
						adjstate.exposure = (8.333333333333334);
						break;
					case 2:
						adjstate.exposure = (4.);
						break;
					case 3:
						adjstate.exposure = (2.);
						break;
					case 4:
						adjstate.exposure = (1.);
						break;
					case 5:
						adjstate.exposure = (2. / 3.);
						break;
					case 6:
						adjstate.exposure = (0.5);
						break;
					case 7:
						adjstate.exposure = (0.25);
						break;
					case 8:
						adjstate.exposure = (0.2);
						break;
					case 9:
						adjstate.exposure = (0.1111111111111111);
						break;
					case 10:
						adjstate.exposure = (0.08333333333333333);
						break;
					case 11:
						adjstate.exposure = (0.07142857142857142);
						break;
					case 12:
						adjstate.exposure = (0.05555555555555555);
						break;
					case 13:
						adjstate.exposure = (0.041666666666666664);
						break;
					case 14:
						adjstate.exposure = (0.02857142857142857);
						break;
					case 15:
						adjstate.exposure = (0.014084507042253521);
						break;
				}
			}
			if (submodel == 4876 || submodel == 4881 ||
				submodel == 4877 || submodel == 4898) {
				if (cms.doubleSpeed == false) {
					switch (cms.shutter) {
						case 0:
							adjstate.exposure = (33.333333333333336);
							break;
						case 1:
							adjstate.exposure = (16.666666666666668);
							break;
						case 2:
							adjstate.exposure = (8.333333333333334);
							break;
						case 3:
							adjstate.exposure = (4.166666666666667);
							break;
						case 4:
							adjstate.exposure = (2.);
							break;
						case 5:
							adjstate.exposure = (1.);
							break;
						case 6:
							adjstate.exposure = (0.5);
							break;
						case 7:
							adjstate.exposure = (0.25);
							break;
						case 8:
							adjstate.exposure = (1. / 6.);
							break;
						case 9:
							adjstate.exposure = (0.125);
							break;
						case 10:
							adjstate.exposure = (0.1);
							break;
						case 11:
							adjstate.exposure = (1. / 12.);
							break;
						case 12:
							adjstate.exposure = (1. / 15.);
							break;
						case 13:
							adjstate.exposure = (0.05);
							break;
						case 14:
							adjstate.exposure = (1. / 31.);
							break;
						case 15:
							adjstate.exposure = (1. / 62.);
							break;
					}
				} else {
					// Double speed has its own table for this group here, and every position
					// differs from the normal-speed table; in async mode this group has no
					// double-speed table.
					switch (cms.shutter) {
						case 0:
							adjstate.exposure = (20.);
							break;
						case 1:
							adjstate.exposure = (10.);
							break;
						case 2:
							adjstate.exposure = (7.518796992481203);
							break;
						case 3:
							adjstate.exposure = (4.761904761904762);
							break;
						case 4:
							adjstate.exposure = (2.5);
							break;
						case 5:
							adjstate.exposure = (1.1627906976744187);
							break;
						case 6:
							adjstate.exposure = (0.5882352941176471);
							break;
						case 7:
							adjstate.exposure = (0.2857142857142857);
							break;
						case 8:
							adjstate.exposure = (0.2);
							break;
						case 9:
							adjstate.exposure = (0.15384615384615385);
							break;
						case 10:
							adjstate.exposure = (0.11494252873563218);
							break;
						case 11:
							adjstate.exposure = (0.1);
							break;
						case 12:
							adjstate.exposure = (0.07692307692307693);
							break;
						case 13:
							adjstate.exposure = (0.058823529411764705);
							break;
						case 14:
							adjstate.exposure = (0.038461538461538464);
							break;
						case 15:
							adjstate.exposure = (0.019230769230769232);
							break;
					}
				}
			}
			if (submodel == 4878 || submodel == 4879) {
				switch (cms.shutter) {
					case 0:
						adjstate.exposure = (1000. / adjstate.maxframerate);
						break;
					case 1:
						adjstate.exposure = (16.666666666666668);
						break;
					case 2:
						adjstate.exposure = (8.474576271186441);
						break;
					case 3:
						adjstate.exposure = (4.);
						break;
					case 4:
						adjstate.exposure = (2.);
						break;
					case 5:
						adjstate.exposure = (1.);
						break;
					case 6:
						adjstate.exposure = (0.5);
						break;
					case 7:
						adjstate.exposure = (0.25);
						break;
					case 8:
						adjstate.exposure = (1. / 6.);
						break;
					case 9:
						adjstate.exposure = (0.125);
						break;
					case 10:
						adjstate.exposure = (0.1);
						break;
					case 11:
						adjstate.exposure = (1. / 12.);
						break;
					case 12:
						adjstate.exposure = (1. / 15.);
						break;
					case 13:
						adjstate.exposure = (0.05);
						break;
					case 14:
						adjstate.exposure = (1. / (31));
						break;
					case 15:
						adjstate.exposure = (1. / 62.);
						break;
				}
			}
		}
	}

	/***************************************************************************************************************
	* PRIVATE HELPER: Convert current hardware register trigger selections into the frame periodicity
	* of cs.vidformat.is.
	****************************************************************************************************************
	*/
	private void framemode(Kpxvidstate cs) {
		// Async with trigger enable gives 8 in Continuous and 2 in Single Shot; async without
		// trigger gives 1 with bit 2 set and 4 without. The trigger cases read adjstate.trigmode, so
		// it must be current before this is called.
		if ((cs.xcdxxformat.PRINC & 0x801) == 0x801
		        && adjstate.trigmode == 'c') {
			cs.vidformat.is.fieldperiodicity = 8;
		} else if ((cs.xcdxxformat.PRINC & 0x801) == 0x801
		           && adjstate.trigmode == 's') {
			cs.vidformat.is.fieldperiodicity = 2;
		} else if ((cs.xcdxxformat.PRINC & 0x803) == 0x802) {
			cs.vidformat.is.fieldperiodicity = 1;
		} else if ((cs.xcdxxformat.PRINC & 0x803) == 0x800) {
			cs.vidformat.is.fieldperiodicity = 4;
		}
		// All four tests above need bit 0x800, so this sets 1 for formats without async mode; an
		// async edge trigger with a trigmode other than 's' or 'c' leaves the old value.
		if ((cs.xcdxxformat.PRINC & 0x800) == 0) {
			cs.vidformat.is.fieldperiodicity = 1;
		}
	}

	/**
	 * Handles user button presses: the adjust button pops up camera and capture advice,
	 * the info button pops up camera information. Other widget actions update adjstate.
	 *
	 * @param source producer of the action
	 * @param arg Object describing action; for btn_std, an Integer button type
	 */
	public void muiAction(Object source, Object arg, Object extra) {
		// An action from the info dialog clears dlg_info under the lock, so the next info button
		// press builds a new dialog.
		synchronized (this) {
			if (source instanceof MuiDialog && source == dlg_info) {
				dlg_info = null;
				return;
			}
		}

		if (source.equals(btn_std)) {
			if (arg instanceof Integer) {
				switch (((Integer)arg).intValue()) {
					// 512 shows the adjustment advice and 4194304 shows the info dialog; both
					// return without passing the action on to the superclass.
					case 512: {
						mesgAdjustSketch();
					}
					return;
					case 4194304: {
						synchronized (this) {
							if (dlg_info != null) {
								dlg_info.setVisible(true);
							} else {
								// Built once and then reused, so its text reflects
								// adjstate.linetime at the time it was created.
								dlg_info = MuiDialog.makeMuiDialog(
								               getMuiWindow(), this, camtitle, false,
								               new MuiScrollPanel(new UniqUPXXXDescription(adjstate.linetime)));
							}
						}
					}
					return;
				}
			}
		}
		// Any other input widget's value is pulled into adjstate first, passing the widget so that
		// getMuiInput reads only that rate input, before muiAction1 handles the action.
		if (source instanceof MuiInput) {
			getMuiInput(source);
		}

		super.muiAction1(source, arg);
		return;
	}

	/*
	*White Balance panel extension, with fixed presets for standard camera calibrations.
	*/
	static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
		private final PIXCIDXXUniqUP600Adjust2 adjust; /* back reference to adjust panel that we are extending*/

		public WhiteBalance2Panel(PIXCIDXXUniqUP600Adjust2 adjust, CameraControlPanel cam, Kpxlib pxlib, VideoImageObj ode,
			    ImageVorkerVideo capthr, PIXCIDXXWhiteBalanceParms parms, int options) {
			super(cam, pxlib, ode, capthr, parms, options);
			this.adjust = adjust;
		}

		/*
		*Fills in the preset bayer, white balance and color parameters for the given mode index.
		*/
		protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC entry) {
			// indexToTriplet packs flash, capture and Bayer choices into bytes 2, 1 and 0; -1 ends
			// the enumeration.
			if (indexToTriplet(index) == -1) {
				return false; /*out of range*/
			}
			// Multiplication binds tighter than the shift, and the shift tighter than &, so this
			// is (t >> 16) & 0xff; for example 0x020103 gives flash 2, capture 1 and Bayer 3.
			int flash = indexToTriplet(index) >> 8 * 2 & 0xff;
			int capt = indexToTriplet(index) >> 8 * 1 & 0xff;
			int bayer = indexToTriplet(index) >> 8 * 0 & 0xff;

			entry.vidimage = new Kpxvidimage();

			// Bayer arguments are set only when option bit 0x200 is clear; Bayer values without a
			// case leave the arg as the new Kpxvidimage holds it.
			if ((options & 0x200) == 0) {
				/* if defaulting bayer patterns */
				switch (bayer) { /* setup input by user selection */
					case 0:
						entry.vidimage.bp.arg[0] = 16 | 8 | 2 | 1;
						break;
					case 1:
						entry.vidimage.bp.arg[0] = 32 | 16 | 2 | 1;
						break;
					case 2:
						entry.vidimage.bp.arg[0] = 0 | 8 | 4 | 2 | 1;
						break;
					case 3:
						entry.vidimage.bp.arg[0] = 16 | 2;
						break;
					case 4:
						entry.vidimage.bp.arg[0] = 0;
						break;
					default:
						break;
				}
			}

			// flash × _ncqmodes() + capt selects one preset. Presets 2 to 7 alternate between
			// plain white balance (even, cs.mode 0) and white balance with a colour correction
			// matrix (odd, cs.mode 1); any other number sets only gamma and modes. With
			// _ncqmodes() 2, flash 1 and capt 1 give preset 3.
			switch (flash * _ncqmodes() + capt) {
				case 2: {
					entry.vidimage.wb.brightreference[0][0] = 512;
					entry.vidimage.wb.brightreference[0][1] = 585;
					entry.vidimage.wb.brightreference[0][2] = 583;
					entry.vidimage.wb.brighttarget[0][0] = 561;
					entry.vidimage.wb.brighttarget[0][1] = 561;
					entry.vidimage.wb.brighttarget[0][2] = 561;
					entry.vidimage.wb.darkreference[0][0] = (0);
					entry.vidimage.wb.gamma[0][0] = 600;
					entry.vidimage.cs.mode = (0);
					entry.vidimage.cs.order = (1);
					entry.vidimage.wb.mode = 3;
				}
				break;
				case 3: {
					entry.vidimage.wb.brightreference[0][0] = (498);
					entry.vidimage.wb.brightreference[0][1] = (574);
					entry.vidimage.wb.brightreference[0][2] = (557);
					entry.vidimage.wb.brighttarget[0][0] = (439);
					entry.vidimage.wb.brighttarget[0][1] = (538);
					entry.vidimage.wb.brighttarget[0][2] = (471);
					entry.vidimage.wb.darkreference[0][0] = (0);
					entry.vidimage.wb.gamma[0][0] = (600);
					entry.ccintorgb[1][1] = (1.3198355436325072499);
					entry.ccintorgb[1][2] = (0.33501580357551574707);
					entry.ccintorgb[1][3] = (-0.46095007658004760742);
					entry.ccintorgb[1][4] = (0.0);
					entry.ccintorgb[2][1] = (-0.59864324331283569336);
					entry.ccintorgb[2][2] = (2.3194189071655273438);
					entry.ccintorgb[2][3] = (-0.93871241807937622070);
					entry.ccintorgb[2][4] = (0.0);
					entry.ccintorgb[3][1] = (0.24779418110847473145);
					entry.ccintorgb[3][2] = (-0.89898145198822021484);
					entry.ccintorgb[3][3] = (1.9478842020034790039);
					entry.ccintorgb[3][4] = (0.0);
					entry.vidimage.cs.mode = (1);
					entry.vidimage.cs.order = (1);
					entry.vidimage.wb.mode = 3;
				}
				break;
				case 4: {
					entry.vidimage.wb.brightreference[0][0] = (309);
					entry.vidimage.wb.brightreference[0][1] = (400);
					entry.vidimage.wb.brightreference[0][2] = (334);
					entry.vidimage.wb.brighttarget[0][0] = (348);
					entry.vidimage.wb.brighttarget[0][1] = (348);
					entry.vidimage.wb.brighttarget[0][2] = (348);
					entry.vidimage.wb.darkreference[0][0] = (0);
					entry.vidimage.wb.gamma[0][0] = (600);
					entry.vidimage.cs.mode = (0);
					entry.vidimage.cs.order = (1);
					entry.vidimage.wb.mode = 3;
				}
				break;
				case 5: {
					entry.vidimage.wb.brightreference[0][0] = (444);
					entry.vidimage.wb.brightreference[0][1] = (536);
					entry.vidimage.wb.brightreference[0][2] = (507);
					entry.vidimage.wb.brighttarget[0][0] = (416);
					entry.vidimage.wb.brighttarget[0][1] = (470);
					entry.vidimage.wb.brighttarget[0][2] = (455);
					entry.vidimage.wb.darkreference[0][0] = (0);
					entry.vidimage.wb.gamma[0][0] = (600);
					entry.ccintorgb[1][1] = (1.3198355436325072499);
					entry.ccintorgb[1][2] = (0.33501580357551574707);
					entry.ccintorgb[1][3] = (-0.46095007658004760742);
					entry.ccintorgb[1][4] = (0.0);
					entry.ccintorgb[2][1] = (-0.59864324331283569336);
					entry.ccintorgb[2][2] = (2.3194189071655273438);
					entry.ccintorgb[2][3] = (-0.93871241807937622070);
					entry.ccintorgb[2][4] = (0.0);
					entry.ccintorgb[3][1] = (0.24779418110847473145);
					entry.ccintorgb[3][2] = (-0.89898145198822021484);
					entry.ccintorgb[3][3] = (1.9478842020034790039);
					entry.ccintorgb[3][4] = (0.0);
					entry.vidimage.cs.mode = (1);
					entry.vidimage.cs.order = (1);
					entry.vidimage.wb.mode = 3;
				}
				break;
				case 6: {
					entry.vidimage.wb.brightreference[0][0] = (657);
					entry.vidimage.wb.brightreference[0][1] = (517);
					entry.vidimage.wb.brightreference[0][2] = (322);
					entry.vidimage.wb.brighttarget[0][0] = (499);
					entry.vidimage.wb.brighttarget[0][1] = (499);
					entry.vidimage.wb.brighttarget[0][2] = (499);
					entry.vidimage.wb.darkreference[0][0] = (0);
					entry.vidimage.wb.gamma[0][0] = (600);
					entry.vidimage.cs.mode = (0);
					entry.vidimage.cs.order = (1);
					entry.vidimage.wb.mode = 3;
				}
				break;
				case 7: {
					entry.vidimage.wb.brightreference[0][0] = (650);
					entry.vidimage.wb.brightreference[0][1] = (511);
					entry.vidimage.wb.brightreference[0][2] = (316);
					entry.vidimage.wb.brighttarget[0][0] = (244);
					entry.vidimage.wb.brighttarget[0][1] = (299);
					entry.vidimage.wb.brighttarget[0][2] = (262);
					entry.vidimage.wb.darkreference[0][0] = (0);
					entry.vidimage.wb.gamma[0][0] = (600);
					entry.ccintorgb[1][1] = (1.3198355436325072499);
					entry.ccintorgb[1][2] = (0.33501580357551574707);
					entry.ccintorgb[1][3] = (-0.46095007658004760742);
					entry.ccintorgb[1][4] = (0.0);
					entry.ccintorgb[2][1] = (-0.59864324331283569336);
					entry.ccintorgb[2][2] = (2.3194189071655273438);
					entry.ccintorgb[2][3] = (-0.93871241807937622070);
					entry.ccintorgb[2][4] = (0.0);
					entry.ccintorgb[3][1] = (0.24779418110847473145);
					entry.ccintorgb[3][2] = (-0.89898145198822021484);
					entry.ccintorgb[3][3] = (1.9478842020034790039);
					entry.ccintorgb[3][4] = (0.0);
					entry.vidimage.cs.mode = (1);
					entry.vidimage.cs.order = (1);
					entry.vidimage.wb.mode = 3;
				}
				break;
				default: {
					entry.vidimage.wb.gamma[0][0] = (600);
					entry.vidimage.cs.mode = (0);
					entry.vidimage.cs.order = (1);
					entry.vidimage.wb.mode = 3;
				}
					break;
			}

			// Presets without a matrix get the identity rather than whatever entry already held.
			if (entry.vidimage.cs.mode == (0)) {
				PIXCIDXXWhiteBalance2Panel.setIdentity(entry.ccintorgb);
			}

			// csintorgb starts as a copy of the chosen matrix, with saturation at 100.
			LinearAlgebra.copy(entry.ccintorgb, entry.csintorgb);
			entry.saturation = (100);

			/* copy the first channel settings to all color channels */
			for (int c = 0; c < 2; c++) {
				// For c 0 and 1, channel 0's gamma and dark reference are spread across all three
				// colours, and set 0's bright targets and references are copied into set c, so
				// both sets match; for c 0 the target copies are self-copies.
				entry.vidimage.wb.gamma[c][0] = entry.vidimage.wb.gamma[c][1] = entry.vidimage.wb.gamma[c][2] =
				                entry.vidimage.wb.gamma[0][0];
				entry.vidimage.wb.darkreference[c][0] = entry.vidimage.wb.darkreference[c][1] =
				                entry.vidimage.wb.darkreference[c][2] = entry.vidimage.wb.darkreference[0][0];
				entry.vidimage.wb.brighttarget[c][0] = entry.vidimage.wb.brighttarget[0][0];
				entry.vidimage.wb.brighttarget[c][1] = entry.vidimage.wb.brighttarget[0][1];
				entry.vidimage.wb.brighttarget[c][2] = entry.vidimage.wb.brighttarget[0][2];
				entry.vidimage.wb.brightreference[c][0] = entry.vidimage.wb.brightreference[0][0];
				entry.vidimage.wb.brightreference[c][1] = entry.vidimage.wb.brightreference[0][1];
				entry.vidimage.wb.brightreference[c][2] = entry.vidimage.wb.brightreference[0][2];
			}

			return true;
		}
	}

}
