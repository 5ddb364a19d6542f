/*
 * Builds and shows a capture-adjustment window for one frame-grabber unit and a two-submodel
 * camera family, and translates between its settings and the grabber's video format. The
 * constructor restores per-unit state from the shared keeper, binds list and number widgets to
 * adjstate fields, and arranges them in nested tab cards. formatToCameraAndWidgets decodes format
 * bits into adjstate. cameraToFormatAndWidgets and widgetsToCameraAndFormat encode adjstate back
 * into PRINC, CLCCSEhi and pixel fields, and both finish through ratecalc and framemode. dispose
 * writes the working copies back to the keeper, and the serial upload stream travels inside the
 * format's camcntl data.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** PIXCI adjustment panel for the SI1920HFM and SI1920HFRGB cameras. */

class PIXCIDXXSiliconImaging1920Adjust extends XCAPCaptureAdjustPanel
implements MuiInputee {

	/**
	 * Shared store indexed by getUnitID(). The constructor reads adjstate, camstate, camlinkparm
	 * and wbparm from it and dispose writes them back, so settings outlive this window.
	 */
	final PIXCIDXXSI1920Parms keeper = PIXCIDXXSI1920Parms.keeper;

	/**
	 * The list inputs are bound to adjstate fields, except lst_videoMode, which mirrors
	 * camstate.videoMode and is forwarded to the camera control panel in muiAction.
	 */
	MuiListInput lst_videoMode;
	MuiListInput lst_cameramodel;
	/**
	 * Both rate inputs read and write adjstate.framerate. flp_framerate holds both, and
	 * setMuiDisable picks which one is flipped in.
	 */
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;

	MuiListInput lst_triginput;
	MuiListInput lst_strobeoutput;
	MuiListInput lst_strobepolarity;
	MuiListInput lst_bits;
	MuiListInput lst_bitpack;
	MuiDoxInput dox_trigmode;

	MuiFlip flp_framerate;

	/**
	 * Working copy of the adjustment parameters. It is also assigned to the inherited
	 * captadjparms, so the base class edits the same object.
	 */
	PIXCIDXXSI1920State adjstate;

	/**
	 * Same object as the inherited camctrl, kept with its concrete type so its lst_videoMode,
	 * infoFrameRate and showAndTell can be reached.
	 */
	SiliconImaging1920Control pan_camctrl;

	/**
	 * Submodel 7183 enables the RGB camera-model item, the white balance panel and the Bayer
	 * widgets; monoModelOf and colorModelOf map it.
	 */
	int submodel;
	int model;

	/**
	 * card is the outer tab set and card0 the capture tabs inside it. Both are still null while
	 * the constructor first calls setMuiDisable, which is why that method checks them.
	 */
	MuiCard card;
	MuiCard card0;
	/**
	 * Kept as a field because snapExsyncParameters passes it to snapParameters.
	 */
	MuiBoxN box_trig;

	/**
	 * Option bits tested here: 1 forces fresh adjstate and camstate, 4 forces fresh serial
	 * parameters, and 0x40 passes NOSHOWANDTELL to the camera panel and defers hook installation.
	 */
	public PIXCIDXXSiliconImaging1920Adjust(
		MuiFrame mfrm,
		Kpxlib pxlib,
		VideoImageObj imgobj,
		ImageVorkerVideo imgwkr,
		int options,
		int model,
		int submodel,
		String camname
	) {
		super(mfrm, pxlib, imgobj, imgwkr, true, options | 0x100);

		this.submodel = submodel;
		this.model = model;

		// Link states to persistent keepers.

		if ( (options & 1) != 0
		|| keeper.adjstate[getUnitID()] == null ) {
			// A new state comes from the submodel. Otherwise a clone of the saved state is used,
			// so edits reach the keeper only when dispose stores a clone.
			captadjparms = adjstate = new PIXCIDXXSI1920State(submodel);
		} else {
			captadjparms = adjstate =
				(PIXCIDXXSI1920State) keeper.adjstate[getUnitID()].clone();
		}

		// Camera state is recreated only on option bit 1 or when none is saved. The camera panel
		// then receives a clone of it.
		if ( (options & 1) != 0
		|| keeper.camstate[getUnitID()] == null ) {
			keeper.camstate[getUnitID()] = new SiliconImaging1920State();
		}

		// Fresh serial parameters are built on option bit 4 or when none are saved; the
		// constructor argument records whether an image object exists.
		if ( (options & 4) != 0
		|| keeper.camlinkparm[getUnitID()] == null ) {
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(imgobj != null);
		} else if (imgobj != null) {
			// The saved serial parms are marked open again unless the saved control mode is OFFLINE.
			if ( keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE ) {
				keeper.camlinkparm[getUnitID()].open = 1;
			}
		}


		// Copy current states to temporaries that are used during widget accesses.

		camstate = (SiliconImaging1920State) keeper.camstate[getUnitID()].clone();

		// Create widgets.

		camctrl = pan_camctrl = new SiliconImaging1920Control(
			this,
			(SiliconImaging1920State) camstate,
			imgobj == null ?
				nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()],
			camname,
			cameraName(submodel),
			"",
			imgobj == null ? nullPxlibCameraLinkSerialControl() :
				new KxclibCamLinkSerialControl(pxlib, getUnitID()),
			(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
		);

		// Phrase source keyed by this class, shared by every widget for labels and tips.
		MoiFrases frases = new MoiFrases(getClass());

		// kxcdevinfo may be null. The bit-packing and strobe lists treat null as capable and offer
		// their extra items, the same as fpgalevel 2 or more.
		Kxcdevinfo kxcdevinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

		// Items 'c', 'g' and 's' are the codes that cc.videoMode is compared with throughout; 'c'
		// is the one labelled Free-run.
		lst_videoMode = new MuiListInput(
			this, new RefIntVar(((SiliconImaging1920State) camstate).videoMode),
			frases, "Camera Video Mode", MuiStyle.intWidth, true, 32
		);
		lst_videoMode.addItem(frases, "Free-run", 'c');
		lst_videoMode.addItem(frases, "Genlock", 'g');
		lst_videoMode.addItem(frases, "Triggered", 's');
		lst_videoMode.fixVar();
		lst_videoMode.setTip(frases,
			"Camera's operating mode; a duplicate of the"
			+ " Video Mode control for convenience."
			+ " See the Silicon Imaging camera's manual"
			+ " for more information."
		);

		// The chosen depth (8 or 12) is written into pixbits in widgetsToCameraAndFormat and read
		// back from pixbits in formatToCameraAndWidgets.
		lst_bits = new MuiListInput(
			this, new RefIntVar(adjstate.bits),
			frases, "Bit Depth", MuiStyle.intWidth, true, 32
		);
		lst_bits.addItem(frases, "8 Bits", 8);
		lst_bits.addItem(frases, "12 Bits", 12);
		lst_bits.fixVar();
		lst_bits.setTip(frases,
			"Capture 12 bits per pixel value for higher dynamic range,"
			+ " 8 bits for smaller saved image sizes and reduced PCI bus overhead."
		);

		lst_bitpack = new MuiListInput(
			this, new RefIntVar(adjstate.bitpack),
			frases, "Bit Packing", MuiStyle.intWidth, true, 32
		);
		// Value 16 means unpacked and 12 means packed. widgetsToCameraAndFormat applies packing
		// only when bitpack is 12 and the model is in fpgaCL2E1Series.
		lst_bitpack.addItem(frases, "Off", 16);
		if ( fpgaCL2E1Series(model)
		&&  (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2) )
			lst_bitpack.addItem(frases, "On", 12);
		lst_bitpack.fixVar();
		lst_bitpack.setTip(frases,
			"With a Bit Depth of 12:"
			+ " Select unpacked, Off, for faster display rates and processing;"
			+ " select On for a smaller frame buffer,"
			+ " more frame buffers in a given amount of memory,"
			+ " and smaller and more efficient video to disk files."
		);

		// Value 1 is monochrome and 0x43 is RGB. setMuiDisable tests 0x43 to activate the sharpen
		// and Bayer widgets, and widgetsToCameraAndFormat uses it to pick the color submodel.
		lst_cameramodel = new MuiListInput(
			this, new RefIntVar(adjstate.cameraAndPixelFormat),
			frases, "Camera Model", MuiStyle.intWidth, true, 32
		);
		lst_cameramodel.addItem(frases, "Monochrome", 1);

			// Only submodel 7183 can choose RGB, so any other submodel always stays at value 1.
			if ( submodel == 7183 /* SI1920HFRGB */ )
				lst_cameramodel.addItem(frases, "RGB", 0x43);

			lst_cameramodel.fixVar();

		// Trigger mode codes are 's' and 'c'. Choosing 'c' forces the trigger input to 'n' in
		// widgetsToCameraAndFormat.
		dox_trigmode = new MuiDoxInput(
			this, new RefIntVar(adjstate.trigmode),
			-1, true, 131072
		);
		dox_trigmode.addItem(frases, "Single Shot", 's', true);
		dox_trigmode.addItem(frases, "Continuous", 'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases,
			"In camera modes where initiation of each exposure is controlled"
			+ " externally (to the camera),"
			+ " whether the frame grabber is to continuously generate periodic"
			+ " exposure pulses."
		);

		// Codes 0x30, 0x31 and 0x33 map to the low two bits of CLCCSEhi: 0x30 clears both, 0x31
		// sets bit 0 and clears bit 1, and 0x33 sets both.
		lst_strobeoutput = new MuiListInput(
			this, new RefIntVar(adjstate.strobeout),
			frases, "Strobe Output", MuiStyle.intWidth, true, 32
		);
		lst_strobeoutput.addItem(frases, "on Controlled Exp.", 0x30);
		if ( fpgaCL2E1Series(model)
		&& (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2) ) {
			lst_strobeoutput.addItem(frases, "on Frame Enable", 0x33);
			lst_strobeoutput.addItem(frases, "on F.E. One-Shot", 0x31);
		}
		lst_strobeoutput.fixVar();
		lst_strobeoutput.setTip(frases,
			"The Strobe Output can be selected for the following options:\n"
			+ "on Controlled Exp.:   Strobe Output occurs during"
			+ " the exposure time of the camera when the camera"
			+ " is in Triggered mode.\n"
			+ "on Frame Enable:   Strobe Output is a copy of the frame enable signal"
			+ " of the camera, continuously.\n"
			+ "on F(frame) E(enable). One-Shot:   Strobe Output is a copy of the"
			+ " first frame enable signal of the camera, once the Trigger Input"
			+ " is detected."
		);

		lst_strobepolarity = new MuiListInput(
			this, new RefIntVar(adjstate.strobepol),
			frases, "Strobe Polarity", MuiStyle.intWidth, true, 32
		);
		// 'n' sets PRINC bit 0x20 and 'p' clears it; formatToCameraAndWidgets reads the same bit
		// back.
		lst_strobepolarity.addItem(frases, "Positive", 'p');
		lst_strobepolarity.addItem(frases, "Negative", 'n');
		lst_strobepolarity.fixVar();
		lst_strobepolarity.setTip(frases,
			"The polarity of the Strobe Output is switched using this selection.  "
			+ "Positive for positive pulses or non-inverted Frame Enable; "
			+ "Negative for negative pulses or inverted Frame Enable."
		);

		lst_triginput = new MuiListInput(
			this, new RefIntVar(adjstate.triginput),
			frases, "Trigger Input", MuiStyle.intWidth, true, 32
		);
		// '\053' and '\055' are the Rising and Falling Edge codes. How each code sets PRINC bits
		// 0x01, 0x02 and 0x10 is set out in widgetsToCameraAndFormat.
		lst_triginput.addItem(frases, "None", 'n');
		lst_triginput.addItem(frases, "Rising Edge", '\053');
		lst_triginput.addItem(frases, "Falling Edge", '\055');
		lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
		lst_triginput.addItem(frases, "Camera Direct", 'x');
			lst_triginput.fixVar();
		lst_triginput.setTip(frases,
			"In camera modes where initiation of each exposure is controlled"
			+ " externally (to the camera),"
			+ " how each single exposure is to be triggered:"
			+ " None (for use with Continuous), the rising edge of an external"
			+ " trigger applied through the " + pxlib.getBoardNameAndNoun() + ", "
			+ "the falling edge of an external trigger applied through the "
				+ pxlib.getBoardNameAndNoun() + ", "
			+ "by clicking Snap, "
			+ "or by a trigger signal applied directly to the SI-640 camera."
		);

		// The initial 0.005 to 15 range is replaced by 0.001 to maxframerate whenever
		// setMuiConstraints runs.
		ni_framerate = new MuiNumInput(
			this, frases, "Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.005, 15.0),
			new MoiStrDblFreq(
				'f', 2, MuiStyle.intWidth, 262150,
				262144, 262144
			),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth, -1069481952
		);
		ni_framerate.setTip(frases,
			"In camera modes where the initiation of each exposure is controlled"
			+ " externally (to the camera) and where the frame grabber is generating"
			+ " periodic exposure pulses,"
			+ " the period, or rate, of the exposure pulses."
		);

		// Edits the same adjstate.framerate as ni_framerate, with a 0.01 step, and is shown
		// instead of it for edge triggers.
		ni_trigerate = new MuiNumInput(
			this, frases, "Min. Retrigger Period", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.005, 15.0),
			new MoiStrDblFreq(
				'f', 2, MuiStyle.intWidth, 262240,
				32, 262144
			),
			new MoiIncDecDbl(0.01),
			MuiStyle.intWidth, -1069481952
		);
		ni_trigerate.setTip(frases,
			"The minimum period after application of one trigger during which"
			+ " any additional triggers to the frame grabber are ignored."
		);

		// The color submodel gets the white balance panel and the sharpen and Bayer widgets;
		// addOrientWidget's flag differs between the two branches.
		if ( submodel == 7183 /* SI1920HFRGB */ ) {
			pan_whitebalance2 = new PIXCIDXXSiliconImaging1920Adjust.WhiteBalance2Panel(
				pan_camctrl, pxlib, imgobj, imgwkr,
				keeper.wbparm[getUnitID()],
				521
			);
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
			addOrientWidget(frases, false);
		} else {
			addOrientWidget(frases, true);
		}

		// Synchronize widgets.

		flp_framerate = new MuiFlip();
		// Keys 'f' and 't' are the values setMuiDisable passes to setFlip.
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// With a null source every widget is read, including both rate inputs, so adjstate matches
		// the widgets before the first enable pass.
		getMuiInput(null);

		// card and card0 are still null at this point; they are created further down.
		setMuiDisable(camstate);

		MuiBoxN box_strobe = new MuiBoxN(frases, "Capture - Strobe",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_strobe, 0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST, lst_strobeoutput);
		AwtX.gridBagAdd(box_strobe, 0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST, lst_strobepolarity);

		// flp_framerate takes one row, so whichever rate input is flipped in appears in the same
		// place.
		box_trig = new MuiBoxN(frases, "Capture - Trigger",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 4, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

		// Capture resolution box.

		MuiBoxN box_cap = new MuiBoxN(frases, "Capture - Resolution",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_cap, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bits);
		// The bit-packing row is laid out only for fpgaCL2E1Series models. Its "On" item also
		// needs fpgalevel 2 or more, or unknown device info.
		if ( fpgaCL2E1Series(model) )
			AwtX.gridBagAdd(box_cap, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bitpack);
		AwtX.gridBagAdd(box_cap, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_cameramodel);
		// ni_sharpen and lst_bayeralg are added here only if set, which the color branch above
		// does.
		if (ni_sharpen != null)
			AwtX.gridBagAdd(box_cap, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(box_cap, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
		AwtX.gridBagAdd(box_cap, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_orient);

		// - Tab card for Capture Resolution, Buffers, Trigger, and Strobe boxes.

		card0 = new MuiCard(393216);
		card0.addCard(frases, "Res", "Capt Res", box_cap);
		// box_bufs, box_live, pan_saved and pan_agc come from the base panel.
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);
		card0.addCard(frases, "Strobe", "Capt Strobe", box_strobe);

		// - Tab card for Capture, Preset, Color, and Flat Field Correction boxes.

		card = new MuiCard(1310720);
		card.addCard(frases, "Capt",
			new MuiBorderPanel(null, null, new MuiInsetPanel(card0, 4, 0, 0, 0), null, box_live));
		card.addCard(frases, "Preset", pan_saved);
			if (pan_whitebalance2 != null) {
				card.addCard(frases, "Color", "Color",
					new MuiBox1(frases, "Color & White Balance", pan_whitebalance2)
				);
			}
			// The auto gain tab is added to the inner capture card, not the outer one.
			if (pan_agc != null)
				card0.addCard(frases, "Agc", new MuiBox1(frases, "Auto Gain Control", pan_agc));
		card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(frases, "Flat Field Correction",
			pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, imgobj, imgwkr,
				65)
		));

		// Stack Camera Link controls and the tab card.

		swingSetLayout(new BorderLayout());
		// Camera controls go on the east side and the tab card in the center. The center title is
		// the board name when there is no image object, else the configured model name.
		swingAdd(BorderLayout.EAST, new MuiBox1(camname, pan_camctrl));
		swingAdd(BorderLayout.CENTER,
			new MuiBox1(
				imgobj == null ?
				pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(imgobj.getUnitID()), true),
				card
			)
		);

		pack();
		setDefaultLocation();
		setVisible(true);

		// With option bit 0x40 clear, the base hooks are installed now, bypassing this class's
		// setHooks override. With it set, installation waits for a later setHooks call, which also
		// runs showAndTell.
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	/**
	 * showAndTell runs only when option bit 0x40 is set. The instanceof test also excludes a null
	 * pan_camctrl.
	 */
	protected void setHooks() {
		if (    (_options & 0x40) != 0
		     && pan_camctrl instanceof SiliconImaging1920Control ) {
			pan_camctrl.showAndTell();
		}
		super.setHooks();
	}

	/**
	 * Saves the camera state, serial parameters, adjustment state and white balance parameters to
	 * the keeper before the camera panel and base are disposed.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
				// A ClassCastException is ignored, so the serial and adjustment state are still
				// saved when the camera state has another type.
				keeper.camstate[getUnitID()] =
					(SiliconImaging1920State) pan_camctrl.getCameraState();
			} catch (ClassCastException e) {
			}

			// The stored serial parameters are replaced only when the panel's object has the same
			// runtime class as the one already kept.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.camlinkparm[getUnitID()].getClass().getName()) )
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();

			// Stores a clone, so later changes to adjstate cannot reach the keeper.
			keeper.adjstate[getUnitID()] = (PIXCIDXXSI1920State) adjstate.clone();

		}

		// Disposed only after its camera state and serial parameters have been read above.
		if (pan_camctrl != null)
			pan_camctrl.dispose();

		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();

		super.dispose();
	}

	//////////////////////////////////////////////////////////////////////////////

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	//////////////////////////////////////////////////////////////////////////////

	protected void snapExsyncParameters(RefString ret, Object[] args) {
		// Hands the trigger box and video mode list to the base snapParameters.
		snapParameters(ret, args, box_trig, lst_videoMode);
	}

	//////////////////////////////////////////////////////////////////////////////

	void getMuiInput(Object src) {
		adjstate.bits = lst_bits.getTheVar().get();
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.strobeout = lst_strobeoutput.getTheVar().get();
		adjstate.strobepol = lst_strobepolarity.getTheVar().get();
		// Both rate inputs write adjstate.framerate, so only the changed one is read. With a null
		// source both are read and the retrigger value, read last, wins.
		if (src == null || src == ni_framerate)
			adjstate.framerate =  ((RefDbl) ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate =  ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(src);
	}

	/**
	 * Inverse of getMuiInput: pushes adjstate, and camstate's video mode, back into the widgets.
	 * Both rate inputs get the same value.
	 */
	void setMuiInput() {
		lst_videoMode.updateVar( ((SiliconImaging1920State) camstate).videoMode );
		lst_bits.updateVar(adjstate.bits);
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		lst_strobeoutput.updateVar(adjstate.strobeout);
		lst_strobepolarity.updateVar(adjstate.strobepol);
		dox_trigmode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}

	/**
	 * Sets which widgets are active from adjstate and the camera's video mode. It records the four
	 * trigger widgets' previous states, and if any turns from inactive to active it brings the
	 * Capt and Trig tabs forward.
	 */
	void setMuiDisable(CameraState c, Kpxvidstate formatto) {
		SiliconImaging1920State cc = (SiliconImaging1920State) c;

		if (ni_sharpen != null)
			ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 0x43, 0);
		if (lst_bayeralg != null)
			lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 0x43, 0);
		// Video mode can be changed only while the camera panel reports its channel open or
		// offline.
		lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		lst_bits.setActive(true, 0);
		// Packing matters only for 12-bit pixels, so an 8-bit depth deactivates it.
		lst_bitpack.setActive(adjstate.bits != 8, 0);
		lst_cameramodel.setActive(true, 0);

		try {
			// IllegalArgumentException is ignored so the rest of the method still runs. The Color
			// tab exists only when pan_whitebalance2 was created.
			if (card != null) card.setDisabledAndUnset(
				adjstate.cameraAndPixelFormat == 0x43, "Color"
			);
		} catch (IllegalArgumentException e) {
		}

		// Disable various independent controls according to the trigger settings.
		// Show the Trigger card if any previously disabled control
		// becomes enabled.

		boolean do1 = dox_trigmode.getActive();
		boolean do2 = lst_triginput.getActive();
		boolean do3 = ni_framerate.getActive();
		boolean do4 = ni_trigerate.getActive();
		// Trigger mode is inactive in video mode 'c' and for camera-direct input 'x'.
		dox_trigmode.setActive(
			cc.videoMode != 'c' && adjstate.triginput != 'x',
			0
		);
		lst_triginput.setActive(cc.videoMode != 'c', 0);
		// Active only outside video mode 'c' with input 'n' and trigger mode 'c'. For example,
		// mode 'g', input 'n', trigger 'c' enables it, while input 'b' disables it.
		ni_framerate.setActive(
			cc.videoMode != 'c' && adjstate.triginput != 'x'
			&& adjstate.triginput == 'n' && adjstate.trigmode == 'c',
			0
		);
		// Active for edge triggers in any video mode. The flip below then shows this input instead
		// of ni_framerate.
		ni_trigerate.setActive(
			adjstate.triginput == '\053' || adjstate.triginput == '\055',
			0
		);
		flp_framerate.setFlip(
			adjstate.triginput == '\053' || adjstate.triginput == '\055' ? 't' : 'f'
		);
		// Example: switching input from 'n' to '\053' makes ni_trigerate active where it was not,
		// so the Capt and Trig tabs are selected.
		if (    (!do1 && dox_trigmode.getActive())
		     || (!do2 && lst_triginput.getActive())
		     || (!do3 && ni_framerate.getActive())
		     || (!do4 && ni_trigerate.getActive()) ) try {
			if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		} catch (IllegalArgumentException e) {
		}

		super.setMuiDisable(c, formatto);
	}

	/**
	 * Bounds both rate inputs to 0.001 through maxframerate and clamps the stored rate to match.
	 * With maxframerate 30, a rate of 45 becomes 30 and 0 becomes 0.001.
	 */
	void setMuiConstraints(CameraState c, Kpxvidstate formatto) {
		SiliconImaging1920State cc = (SiliconImaging1920State) c;
		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.001, adjstate.maxframerate)
		);
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.001, adjstate.maxframerate)
		);
		adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(0.001, adjstate.framerate));
		super.setMuiConstraints(c, formatto);
	}

	//////////////////////////////////////////////////////////////////////////////

	void formatToCameraAndWidgets(CameraState c, Kpxvidstate from) {
		SiliconImaging1920State cc = (SiliconImaging1920State) c;

		// fgcamdope[0] carries the video mode code written by cameraToFormatAndWidgets. It is used
		// only when nonzero and present in the list.
		if ( from.vidformat.fgcamdope[0] != 0
		  && lst_videoMode.hasItem(from.vidformat.fgcamdope[0]) ) {
			cc.videoMode = from.vidformat.fgcamdope[0];
		}

		// Each subsample ratio is a numerator nibble over a denominator nibble: bits 12-15 over
		// 8-11 for x and 4-7 over 0-3 for y. For example, 0x2121 gives 2 and 2.
		double xsubsamp =
			(double) ((cc.subsample & 0x0000F000) >> 12)
		/	(double) ((cc.subsample & 0x00000F00) >>  8)
		;

		double ysubsamp =
			(double) ((cc.subsample & 0x000000F0) >> 4)
		/	(double) ((cc.subsample & 0x0000000F) >> 0)
		;

		// Packing is read from pixmems bit 0x1000 only for depths above 8. The packed value 4099
		// written by widgetsToCameraAndFormat has that bit set, giving bitpack equal to bits (12);
		// otherwise it is 16.
		adjstate.bits = from.vidformat.dat.pixbits[0][0][0];
		if (adjstate.bits > 8)
			adjstate.bitpack =
				(from.vidformat.dat.pixmems[0] & 0x1000) != 0 ?
				adjstate.bits : 16;

		// Inverse of the scaling in cameraToFormatAndWidgets: a 1080-line format with ysubsamp 2
		// gives aoiHeight 540.
		cc.aoiHeight = IntX.round(from.vidformat.yviddim[1] / ysubsamp);
		cc.aoiWidth = IntX.round(from.vidformat.xviddim[1] / xsubsamp);

		// The clock is a numerator over denominator pair. The pair 48000/1000 written by
		// cameraToFormatAndWidgets reads back as 48.0; a zero in either part keeps the old value.
		if ( from.vidformat.is.pixelclkfreq[0] != 0
		&& from.vidformat.is.pixelclkfreq[1] != 0 ) {
			cc.pixelclk = (double) from.vidformat.is.pixelclkfreq[0] / from.vidformat.is.pixelclkfreq[1];
		}

		// Decodes PRINC bits 0x01, 0x02 and 0x10 into input and mode. 0x03 reads as rising edge
		// and 0x13 as falling edge, both single shot; 0x02 and 0x12 read as 'n' continuous.
		switch (from.xcdxxformat.PRINC & 0x13) {
		case 0x10:
			adjstate.triginput = 'x'; adjstate.trigmode = 's';
			break;
		case 0x11:
		case 0x13:
			adjstate.triginput = '\055'; adjstate.trigmode = 's';
			break;
		case 0x00:
			adjstate.triginput = 'b'; adjstate.trigmode = 's';
			break;
		case 0x12:
			adjstate.triginput = 'n'; adjstate.trigmode = 'c';
			break;
		case 0x01:
		case 0x03:
			adjstate.triginput = '\053'; adjstate.trigmode = 's';
			break;
		case 0x02:
			adjstate.triginput = 'n'; adjstate.trigmode = 'c';
			break;
		}

		// Inverse of the strobe encoding; both 0x00 and 0x02 read back as 0x30.
		switch (from.xcdxxformat.CLCCSEhi & 0x03) {
		case 0x00:
			adjstate.strobeout = 0x30;
			break;
		case 0x01:
			adjstate.strobeout = 0x31;
			break;
		case 0x02:
			adjstate.strobeout = 0x30;
			break;
		case 0x03:
			adjstate.strobeout = 0x33;
			break;
		}

		switch (from.xcdxxformat.PRINC & 0x20) {
		case 0x00:
			adjstate.strobepol = 'p';
			break;
		case 0x20:
			adjstate.strobepol = 'n';
			break;
		}

		// Calculate the frame rate from the rate and exposure clocks.

		if (cc.pixelclk != 0) {
			// Both counts are scaled by 2 to the power of the PRINC bits 7-9 shift. With pixelclk
			// 48, a count total of 1000 and shift 0, 1000 × 1024/48e6 is about 0.0213, giving a
			// rate near 46.9.
			double rateclk = 1024. / (cc.pixelclk * 1.E6);
			int ratetot = from.xcdxxformat.exsync & 0x0000FFFF;
			int exptot = from.xcdxxformat.prin & 0x0000FFFF;
			int shift = (from.xcdxxformat.PRINC & 0x00000380) >> 7;
			double ratetotms = ratetot * rateclk * (1 << shift);
			double exptotms = exptot * rateclk * (1 << shift);
			if (ratetotms + exptotms != 0)
				adjstate.framerate = 1. / (ratetotms + exptotms);
		}

		// Fills fieldperiodicity on the incoming format from the decoded trigger state.
		framemode(from);

		super.formatToCameraAndWidgets(c, from);
	}

	/**
	 * Writes camera state into the format: size, pixel aspect, pixel clock, trigger bits for the
	 * video mode, then the rate counts.
	 */
	void cameraToFormatAndWidgets(CameraState c, Kpxvidstate to) {
		SiliconImaging1920State cc = (SiliconImaging1920State) c;

		double xsubsamp =
			(double) ((cc.subsample & 0x0000F000) >> 12)
		/	(double) ((cc.subsample & 0x00000F00) >>  8)
		;

		double ysubsamp =
			(double) ((cc.subsample & 0x000000F0) >> 4)
		/	(double) ((cc.subsample & 0x0000000F) >> 0)
		;

		// Scales the AOI up by the subsample ratios. The pixel aspect numerators are 6 over each
		// ratio, so xsubsamp 2 gives 3.
		to.vidformat.yviddim[1] = IntX.round(cc.aoiHeight * ysubsamp);
		to.vidformat.xviddim[1] = IntX.round(cc.aoiWidth * xsubsamp);
		to.vidformat.pixelwidth[0] = IntX.round(6.0/xsubsamp);
		to.vidformat.pixelheight[0] = IntX.round(6.0/ysubsamp);
		to.vidformat.pixelwidth[1] = to.vidformat.pixelheight[1] = 1;

		// bp.arg[1] depends on the parity of aoiTop, with opposite choices for model 14 and the
		// fpgaCL2E1Series block. The later block wins when both apply.
		if (model == 14) {
			to.vidimage.bp.arg[1] = 0;
			if ( (cc.aoiTop & 1) != 0 ) to.vidimage.bp.arg[1] = 2;
		}

		if ( fpgaCL2E1Series(model) ) {
			to.vidimage.bp.arg[1] = 2;
			if ( (cc.aoiTop & 1) != 0 ) to.vidimage.bp.arg[1] = 0;
		}

		// Stored as thousandths over 1000, so 48.0 becomes 48000/1000.
		to.vidformat.is.pixelclkfreq[0] = IntX.round(cc.pixelclk * 1000);
		to.vidformat.is.pixelclkfreq[1] = 1000;

		// maxframerate comes from the camera panel for the current camera state and also bounds
		// setMuiConstraints and ratecalc.
		adjstate.maxframerate = pan_camctrl.infoFrameRate(cc);
		adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);

		// Video mode 'c' forces trigger mode 's' and input 'n' and clears PRINC bits 0x03. Any
		// other mode clears bit 0x08 instead.
		if (cc.videoMode == 'c') {
			adjstate.trigmode = 's'; adjstate.triginput = 'n';
			to.xcdxxformat.PRINC &= ~0x03;
		} else {
			to.xcdxxformat.PRINC &= ~0x08;
		}

		// Rate counts are computed before fgcamdope records the video mode for the decode path.
		ratecalc(c, to);

		to.vidformat.fgcamdope[0] = cc.videoMode;

		super.cameraToFormatAndWidgets(c, to);
	}

	void widgetsToCameraAndFormat(
		CameraState cio, Kpxvidstate formatiotemp, Object src
	) {
		SiliconImaging1920State cc = (SiliconImaging1920State) cio;
		// Only a camera model change rebuilds the default state for the mono or color submodel,
		// copying its Bayer, color space, pixel data and offsets. A JpxerrnoException is logged
		// and leaves those fields as they were.
		if (src == lst_cameramodel && pxlib != null) {
			try {
				Kpxvidstate dat = new Kpxvidstate();
				Kpxdevinfo devinfo = new Kpxdevinfo();
				devinfo.model = model;
				switch (adjstate.cameraAndPixelFormat) {
				case 0x01:
					cc.isColor = false;
					devinfo.submodel = monoModelOf(submodel);
					break;
				case 0x43:
					cc.isColor = true;
					devinfo.submodel = colorModelOf(submodel);
					break;
				}
				pxlib.initStateCopy(0, 0, dat, devinfo, "default", 31232);

				formatiotemp.vidimage.bp = dat.vidimage.bp;
				captadjparms.bayeralg = formatiotemp.vidimage.bp.arg[0];

				formatiotemp.vidimage.cs = dat.vidimage.cs;
				formatiotemp.vidformat.dat = dat.vidformat.dat;
				formatiotemp.vidformat.xvidoffset = dat.vidformat.xvidoffset;
				formatiotemp.vidformat.yvidoffset = dat.vidformat.yvidoffset;
			} catch (JpxerrnoException e) {
				ErrLog.post(this, e);
			}
		}

		// Applied after the default-state copy so the chosen bit depth overrides the defaults.
		formatiotemp.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
		formatiotemp.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		// 12-bit uses pixmems 2, or 4099 when packed on fpgaCL2E1Series models; 8-bit uses 1. The
		// dimension entries [3] are 2 for 12-bit and 4 for 8-bit.
		if ( adjstate.bits > 8 ) {
			formatiotemp.vidformat.dat.pixmems[0] = 2;
			formatiotemp.vidformat.xviddim[3] = 2;
			formatiotemp.vidformat.xdatdim[3] = 2;
			if ( fpgaCL2E1Series(model)
			&&  adjstate.bitpack == 12 ) {
				formatiotemp.vidformat.dat.pixmems[0] = 4099;
				formatiotemp.vidformat.xviddim[3] = 2;
				formatiotemp.vidformat.xdatdim[3] = 2;
			}
		} else {
			formatiotemp.vidformat.dat.pixmems[0] = 1;
			formatiotemp.vidformat.xviddim[3] = 4;
			formatiotemp.vidformat.xdatdim[3] = 4;
		}

		// Keeps only PRINC bit 0x08, so the trigger, polarity and shift bits are rebuilt from
		// adjstate below.
		formatiotemp.xcdxxformat.PRINC &= 0x08;
		formatiotemp.xcdxxformat.prin = (short) 0;

		// Choosing any input other than 'n' forces single shot; camera-direct 'x' also sets bit
		// 0x10 and clears bits 0x03.
		if (src == lst_triginput && pxlib != null) {
			if (adjstate.triginput != 'n') adjstate.trigmode = 's';
			if (adjstate.triginput == 'x') {
				adjstate.trigmode = 's';
				formatiotemp.xcdxxformat.PRINC &= ~0x03;
				formatiotemp.xcdxxformat.PRINC |= 0x10;
			}
		}
		if (src == dox_trigmode && pxlib != null && adjstate.trigmode == 'c') {
			adjstate.triginput = 'n';
		}
		if (adjstate.trigmode == 'c') {
			formatiotemp.xcdxxformat.PRINC |= 0x02;
		}
		// Encodings: rising edge gives 0x03 and falling edge 0x13, so formatToCameraAndWidgets
		// decodes them back to the same inputs.
		switch (adjstate.triginput) {
		case 'n':
			formatiotemp.xcdxxformat.PRINC &= ~0x01;
			break;
		case 'b':
			formatiotemp.xcdxxformat.PRINC &= ~0x01;
			formatiotemp.xcdxxformat.PRINC &= ~0x02;
			break;
		case '\053':
			formatiotemp.xcdxxformat.PRINC |= 0x02;
			formatiotemp.xcdxxformat.PRINC |= 0x01;
			formatiotemp.xcdxxformat.PRINC &= ~0x10;
			break;
		case '\055':
			formatiotemp.xcdxxformat.PRINC |= 0x02;
			formatiotemp.xcdxxformat.PRINC |= 0x01;
			formatiotemp.xcdxxformat.PRINC |= 0x10;
			break;
		case 'x':
			formatiotemp.xcdxxformat.PRINC &= ~0x01;
			formatiotemp.xcdxxformat.PRINC &= ~0x02;
			formatiotemp.xcdxxformat.PRINC |= 0x10;
			break;
		default:
			break;
		}

		switch (adjstate.strobeout) {
		case 0x30:
			formatiotemp.xcdxxformat.CLCCSEhi &= ~0x03;
			break;
		case 0x31:
			formatiotemp.xcdxxformat.CLCCSEhi &= ~0x02;
			formatiotemp.xcdxxformat.CLCCSEhi |= 0x01;
			break;
		case 0x33:
			formatiotemp.xcdxxformat.CLCCSEhi |= 0x03;
			break;
		}

		switch (adjstate.strobepol) {
		case 'n':
			formatiotemp.xcdxxformat.PRINC |= 0x20;
			break;
		case 'p':
			formatiotemp.xcdxxformat.PRINC &= ~0x20;
			break;
		}

		// Runs last, after the trigger bits are set, because it adds the shift into PRINC and
		// framemode reads PRINC bit 0x01.
		ratecalc(cio, formatiotemp);

		super.widgetsToCameraAndFormat(cio, formatiotemp, src);
	}

	/**
	 * Clears the shift bits and both count fields, then computes an exposure count, a rate count
	 * and a shift from 0 to 7 that keep the counts within 16 bits.
	 */
	private void ratecalc(CameraState cio, Kpxvidstate formatiotemp) {
		SiliconImaging1920State cc = (SiliconImaging1920State) cio;
		formatiotemp.xcdxxformat.PRINC &= ~0x380;
		formatiotemp.xcdxxformat.prin &= ~0x0000FFFF;
		formatiotemp.xcdxxformat.EXSYNC &= ~0;
		formatiotemp.xcdxxformat.exsync &= ~0x0000FFFF;

		// Calculate the exposure and rate parameters necessary to
		// achieve the specified frame rates, and the shift (0..7)
		// and thereby maximum rate/exp.

		double expf = 1.;
		double ratef = 1.;
		int shift = 0;

		// Outside video mode 'c' and with a known clock; otherwise both counts stay 1 and the
		// shift stays 0.
		if (cc.videoMode != 'c' && cc.pixelclk != 0) {
			double rateclk = 1024. / (cc.pixelclk * 1.E6);
			double rateclkms = rateclk;
			// The minimum period 1/maxframerate is added to the exposure term; genlock ('g') uses
			// the minimum period alone.
			double tmrcvms = 1. / adjstate.maxframerate;
			double exptotms = cc.exposure / 1000. + tmrcvms;
			if (cc.videoMode == 'g') {
				exptotms = tmrcvms;
			}
			// The requested period, at least the exposure total, is expressed in clock counts.
			// With pixelclk 48 and rate 0.1, the 10 s period gives 468750 counts, which the loop
			// halves three times to 58593.75 with shift 3.
			ratef = Math.max(1. / adjstate.framerate, exptotms) / rateclkms;

			while (shift < 7 && ( (int) expf > 0xFFFF || (int) ratef > 0xFFFF )) {
				expf /= 2.;
				ratef /= 2.;
				shift++;
			}
			// Once the shift reaches 7 the loop stops, so the shift is held at 7 and both counts
			// are clamped to 0xFFFF.
			if (shift >= 7) {
				shift = 7;
				expf = Math.min(expf, (double) 0xFFFF);
				ratef = Math.min(ratef, (double) 0xFFFF);
			}
		}

		// Counts are floored at 1, and genlock also keeps the exposure count at least 2.
		ratef = Math.max(ratef, 1.);
		expf = Math.max(expf, 1.);
		if (cc.videoMode == 'g') {
			expf = Math.max(expf, 2.);
		}

		// Stored as 16-bit fields, with the shift placed in PRINC bits 7-9 where
		// formatToCameraAndWidgets reads it.
		formatiotemp.xcdxxformat.exsync = (short) IntX.round(expf);
		formatiotemp.xcdxxformat.prin = (short) IntX.round(ratef);
		formatiotemp.xcdxxformat.PRINC |= (shift << 7);

		// Calculate the format frame rate field.

		formatiotemp.vidformat.is.framerate =
			IntX.doubleToRatio( adjstate.framerate, 1<<30, 0 );

		framemode(formatiotemp);
	}

	/**
	 * Sets fieldperiodicity from PRINC bits 0x03, the trigger mode and the panel's own camstate,
	 * not a passed state.
	 */
	private void framemode(Kpxvidstate formatiotemp) {
		SiliconImaging1920State cc = (SiliconImaging1920State) camstate;
		// Bit 0x01 with continuous mode gives 8 and with single shot gives 2. Low bits 0x02 give 1
		// and 0x00 give 4; a rising-edge single shot (0x03) gives 2.
		if ( (formatiotemp.xcdxxformat.PRINC & 0x01) == 0x01
		 && adjstate.trigmode == 'c' && cc.videoMode != 'c' )
			formatiotemp.vidformat.is.fieldperiodicity =
				8;
		else if ( (formatiotemp.xcdxxformat.PRINC & 0x01) == 0x01
		 && adjstate.trigmode == 's' && cc.videoMode != 'c' )
			formatiotemp.vidformat.is.fieldperiodicity =
				2;
		else if ( (formatiotemp.xcdxxformat.PRINC & 0x03)
															== 0x02 && cc.videoMode != 'c' )
			formatiotemp.vidformat.is.fieldperiodicity =
				1;
		else if ( (formatiotemp.xcdxxformat.PRINC & 0x03)
															== 0x00 && cc.videoMode != 'c' )
			formatiotemp.vidformat.is.fieldperiodicity =
				4;

		// Video mode 'c' or camera-direct input overrides any value chosen above with 1.
		if (cc.videoMode == 'c' || adjstate.triginput == 'x')
			formatiotemp.vidformat.is.fieldperiodicity =
				1;
	}

	//////////////////////////////////////////////////////////////////////////////

	public void muiAction(Object w0, Object w1, Object w2) {
		// The video mode is set on the camera panel's own list and handled by that panel. Other
		// inputs are read into adjstate first, then passed to the base handler.
		if (w0 == lst_videoMode) {
			pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
		} else {
			if (w0 instanceof MuiInput) getMuiInput(w0);
			super.muiAction1(w0, w1);
		}
	}

	//////////////////////////////////////////////////////////////////////////////

	protected void exportCameraToFormat(CameraState cio, Kpxvidstate to) {
		// Protect against possible entry before initialization.
		if (pan_camctrl == null) return;

		// The existing reset, transmit, receive and init byte counts form a prefix that is kept.
		// For example, counts 2, 1, 1 and 0 keep 4 bytes, and a 10-byte stream makes a 14-byte
		// array. cntldata8 must hold at least the prefix.
		try {
			// Append the camera's upload data stream to the existing control data.
			int cntl_prefix = to.camcntl.cntlcntreset + to.camcntl.cntlcntxmteot
							  + to.camcntl.cntlcntrcveot + to.camcntl.cntlcntinit;
			byte[] ba2 = pan_camctrl.getUploadDataStream();
			byte[] ba3 = new byte[cntl_prefix + ba2.length];
			System.arraycopy(to.camcntl.cntldata8, 0, ba3, 0, cntl_prefix);
			System.arraycopy(ba2, 0, ba3, cntl_prefix, ba2.length);
			to.camcntl.cntldata8 = ba3;
			to.camcntl.cntlcntadj = ba2.length;

			// Timeout and retries are only raised, never lowered, with one retry added to the
			// panel's count.
			to.camcntl.cntlrcvtout =
				Math.max(to.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
			to.camcntl.cntlretries =
				Math.max(to.camcntl.cntlretries, pan_camctrl.getUploadDataRetries()+1);

			// Pass the serial baud rate along with the control data.
			SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
			if (rs232parms != null) {
				// The baud rate is stored multiplied by ten.
				to.camcntl.cntlparms[0] = rs232parms.baud * 10;
			}

		} catch (SerialControlException e) {
			ErrLog.post(this, e);  // this is not fatal
		}
	}

	void downloadFormatToCamera(CameraState c, Kpxcamcntl fromcntl) {
		// Reverses exportCameraToFormat: when the control mode is 4 and an upload stream is
		// present, the cntlcntadj bytes after the four-count prefix go to the camera panel.
		if ( fromcntl.cntlmode == 4
		 &&  fromcntl.cntlcntadj != 0 ) {
			try {
				byte[] ba = new byte[fromcntl.cntlcntadj];
				System.arraycopy(fromcntl.cntldata8,
					fromcntl.cntlcntreset + fromcntl.cntlcntxmteot + fromcntl.cntlcntrcveot + fromcntl.cntlcntinit,
					ba, 0, ba.length);
				pan_camctrl.setUploadDataStream(ba);
			} catch (SerialControlException e) {
				ErrLog.post(this, e);  // this is not fatal
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////

	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

		public WhiteBalance2Panel(
			CameraControlPanel camctrl,
			Kpxlib pxlib,
			VideoImageObj imgobj,
			ImageVorkerVideo imgwkr,
			PIXCIDXXWhiteBalanceParms parmobj,
			int options
		) {
			// Passes the caller's options with bit 0x1000 added.
			super(camctrl, pxlib, imgobj, imgwkr, parmobj, options | 0x1000);
		}

		/**
		 * Splits the triplet for indstr into bytes: bits 16-23 colsp, 8-15 inttm and 0-7 gain. A
		 * triplet of -1 returns false and leaves wbp untouched.
		 */
		protected boolean enumModeParms(int indstr, PIXCIDXXWhiteBalanceParms.WBC wbp) {
			if (indexToTriplet(indstr) == -1)
				return false;

			int colsp = (indexToTriplet(indstr) >> 16) & 0xFF;
			int inttm = (indexToTriplet(indstr) >> 8) & 0xFF;
			int gain = (indexToTriplet(indstr) >> 0) & 0xFF;

			wbp.vidimage = new Kpxvidimage();

			// Sets bp.arg[0] per gain code only when option bit 0x200 is clear. Gain codes outside
			// 0 to 4 leave the fresh Kpxvidimage value.
			if ( (options & 0x200) == 0 ) {
				switch (gain) {
				case 0x00:
					wbp.vidimage.bp.arg[0] = 0x1b;
					break;
				case 0x01:
					wbp.vidimage.bp.arg[0] = 0x33;
					break;
				case 0x02:
					wbp.vidimage.bp.arg[0] = 0x0f;
					break;
				case 0x03:
					wbp.vidimage.bp.arg[0] = 0x12;
					break;
				case 0x04:
					wbp.vidimage.bp.arg[0] = 0x00;
					break;
				}
			}

			wbp.vidimage.cs.mode = 0;

			switch (colsp * _ncqmodes() + inttm) {

			// Odd cases set cs.mode to 1, then fall through to the matching even case for the
			// shared references, gamma and matrix.
			case 3:
				wbp.vidimage.cs.mode = 1;
			case 2:
				wbp.vidimage.cs.order = 1;
				wbp.vidimage.wb.mode = 3;
				wbp.vidimage.wb.brightreference[0][0] = 3496;
				wbp.vidimage.wb.brightreference[0][1] = 4390;
				wbp.vidimage.wb.brightreference[0][2] = 4285;
				wbp.vidimage.wb.brighttarget[0][0] = 4127;
				wbp.vidimage.wb.brighttarget[0][1] = 4095;
				wbp.vidimage.wb.brighttarget[0][2] = 4159;
				wbp.vidimage.wb.darkreference[0][0] = 0;
				wbp.vidimage.wb.darkreference[0][1] = 0;
				wbp.vidimage.wb.darkreference[0][2] = 0;
				wbp.vidimage.wb.gamma[0][0] = 800;
				wbp.ccintorgb[1][1] =  1.355712890625;
				wbp.ccintorgb[1][2] =  -0.22802734375;
				wbp.ccintorgb[1][3] =  -0.15625;
				wbp.ccintorgb[1][4] =  0;
				wbp.ccintorgb[2][1] =  -0.890625;
				wbp.ccintorgb[2][2] =  3.121337890625;
				wbp.ccintorgb[2][3] =  -1.22509765625;
				wbp.ccintorgb[2][4] =  0;
				wbp.ccintorgb[3][1] =  -0.307861328125;
				wbp.ccintorgb[3][2] =  -1.279541015625;
				wbp.ccintorgb[3][3] =  2.63232421875;
				wbp.ccintorgb[3][4] =  0;
				wbp.saturation = 100;
				break;
			case 5:
				wbp.vidimage.cs.mode = 1;
			case 4:
				wbp.vidimage.cs.order = 1;
				wbp.vidimage.wb.mode = 3;
				wbp.vidimage.wb.brightreference[0][0] = 4066;
				wbp.vidimage.wb.brightreference[0][1] = 4034;
				wbp.vidimage.wb.brightreference[0][2] = 3970;
				wbp.vidimage.wb.brighttarget[0][0] = 4384;
				wbp.vidimage.wb.brighttarget[0][1] = 4084;
				wbp.vidimage.wb.brighttarget[0][2] = 2902;
				wbp.vidimage.wb.darkreference[0][0] = 0;
				wbp.vidimage.wb.darkreference[0][1] = 0;
				wbp.vidimage.wb.darkreference[0][2] = 0;
				wbp.vidimage.wb.gamma[0][0] = 1000;
				wbp.ccintorgb[1][1] =  0.987576769338085;
				wbp.ccintorgb[1][2] =  -0.3181767286923612;
				wbp.ccintorgb[1][3] =   0.3084980942012105;
				wbp.ccintorgb[1][4] =   0.0;
				wbp.ccintorgb[2][1] =  -0.8943949149994622;
				wbp.ccintorgb[2][2] =   2.221578099352561;
				wbp.ccintorgb[2][3] =  -0.31007085081831937;
				wbp.ccintorgb[2][4] =   0.0;
				wbp.ccintorgb[3][1] =  -0.451557706404222;
				wbp.ccintorgb[3][2] =  -3.0916613256610943;
				wbp.ccintorgb[3][3] =   4.513074892639447;
				wbp.ccintorgb[3][4] =   0.0;
				wbp.saturation = 100;
				break;
			case 7:
				wbp.vidimage.cs.mode = 1;
			case 6:
				wbp.vidimage.cs.order = 1;
				wbp.vidimage.wb.mode = 3;
				wbp.vidimage.wb.brightreference[0][0] = 4128;
				wbp.vidimage.wb.brightreference[0][1] = 4302;
				wbp.vidimage.wb.brightreference[0][2] = 3185;
				wbp.vidimage.wb.brighttarget[0][0] = 4106;
				wbp.vidimage.wb.brighttarget[0][1] = 4138;
				wbp.vidimage.wb.brighttarget[0][2] = 4074;
				wbp.vidimage.wb.darkreference[0][0] = 0;
				wbp.vidimage.wb.darkreference[0][1] = 0;
				wbp.vidimage.wb.darkreference[0][2] = 0;
				wbp.vidimage.wb.gamma[0][0] = 800;
				wbp.ccintorgb[1][1] =  1.24169921875;
				wbp.ccintorgb[1][2] =  -0.511474609375;
				wbp.ccintorgb[1][3] =  0.263916015625;
				wbp.ccintorgb[1][4] =  0;
				wbp.ccintorgb[2][1] =  -0.842529296875;
				wbp.ccintorgb[2][2] =  2.04296875;
				wbp.ccintorgb[2][3] =  -0.2001953125;
				wbp.ccintorgb[2][4] =  0;
				wbp.ccintorgb[3][1] =  -0.455322265625;
				wbp.ccintorgb[3][2] =  -2.180908203125;
				wbp.ccintorgb[3][3] =  3.651611328125;
				wbp.ccintorgb[3][4] =  0;
				wbp.saturation = 100;
				break;
			// Any other index gets an identity matrix and gamma 700. The reference and target
			// arrays keep the fresh Kpxvidimage contents.
			default:
				wbp.vidimage.cs.mode = 0;
				wbp.vidimage.cs.order = 1;
				wbp.vidimage.wb.mode = 3;

				wbp.vidimage.wb.gamma[0][0] = 700;
				wbp.saturation = 100;

				setIdentity(wbp.ccintorgb);

				break;
			}

			// Every branch above sets wb.mode to 3, so the matrix copy always runs on this path.
			if (wbp.vidimage.wb.mode != 0)
				LinearAlgebra.copy(wbp.ccintorgb, wbp.csintorgb);

			// Copies row 0's gamma, dark reference, bright target and bright reference into rows 0
			// and 1, with one gamma for all three channels. When ccx is 0, row 0 is copied onto
			// itself.
			for (int ccx = 0; ccx < 2; ccx++) {
				wbp.vidimage.wb.gamma[ccx][0] =
				wbp.vidimage.wb.gamma[ccx][1] =
				wbp.vidimage.wb.gamma[ccx][2] =
					wbp.vidimage.wb.gamma[0][0];

				wbp.vidimage.wb.darkreference[ccx][0] =
					wbp.vidimage.wb.darkreference[0][0];
				wbp.vidimage.wb.darkreference[ccx][1] =
					wbp.vidimage.wb.darkreference[0][1];
				wbp.vidimage.wb.darkreference[ccx][2] =
					wbp.vidimage.wb.darkreference[0][2];

				wbp.vidimage.wb.brighttarget[ccx][0] =
					wbp.vidimage.wb.brighttarget[0][0];
				wbp.vidimage.wb.brighttarget[ccx][1] =
					wbp.vidimage.wb.brighttarget[0][1];
				wbp.vidimage.wb.brighttarget[ccx][2] =
					wbp.vidimage.wb.brighttarget[0][2];

				wbp.vidimage.wb.brightreference[ccx][0] =
					wbp.vidimage.wb.brightreference[0][0];
				wbp.vidimage.wb.brightreference[ccx][1] =
					wbp.vidimage.wb.brightreference[0][1];
				wbp.vidimage.wb.brightreference[ccx][2] =
					wbp.vidimage.wb.brightreference[0][2];
			}

			return true;
		}
	}

	// Translates known model codes to a Silicon Imaging camera name.

	private String cameraName(int model) {
		{ switch (model) {
		// Receives the submodel from the constructor; codes other than 7182 and 7183 give an empty
		// name.
		case 7182:    return "SI1920HFM";
		case 7183:    return "SI1920HFRGB";
		default:      return ""; }}
	}

	// Translates known model codes to less-specific,
	// monochrome, submodel codes.

	private int monoModelOf(int model) {
		{ switch (model) {
		// Both known codes map to 7182, and any other code throws IllegalArgumentException.
		case 7182:    return 7182;
		case 7183:    return 7182;
		default: throw new IllegalArgumentException(); }}
	}

	// Translates known model codes to less-specific,
	// color, submodel codes.

	private int colorModelOf(int model) {
		{ switch (model) {
		// Both known codes map to 7183, and any other code throws IllegalArgumentException.
		case 7182:    return 7183;
		case 7183:    return 7183;
		default: throw new IllegalArgumentException(); }}
	}
}

//////////////////////////////////////////////////////////////////////////////
