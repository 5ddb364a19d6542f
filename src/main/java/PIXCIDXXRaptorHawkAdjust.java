/*
 * Builds and shows a capture adjustment window for one frame grabber unit whose camera is driven
 * over a serial link, joining trigger, bit depth, packing, exposure and rate widgets with a camera
 * control panel. Per-unit state lives in the shared keeper arrays: the constructor takes clones of
 * it, and dispose writes the working copies back. Widget changes go through muiAction into
 * getMuiInput, which copies widget values into adjstate. The overridden hooks translate between
 * adjstate and the video format in both directions. exportCameraToFormat and
 * downloadFormatToCamera move the camera's serial configuration bytes into and out of the format's
 * control data block.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXRaptorHawkAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {

	/**
	 * Shared per-unit store; every array is indexed by getUnitID(), so this panel reads and writes
	 * only its own unit's slot.
	 */
	final PIXCIDXXRaptorHawkParms keeper = PIXCIDXXRaptorHawkParms.keeper;
	MuiListInput lst_videoMode;
	MuiNumInput ni_exposure;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiListInput lst_trigstyle;
	MuiDoxInput dox_trigmode;
	MuiFlip flp_framerate;
	MuiListInput lst_bitpack;
	MuiListInput lst_bits;
	/**
	 * Working copy of the adjust state, also assigned to captadjparms; it is a clone of the keeper
	 * entry, so edits reach the keeper only when dispose runs.
	 */
	PIXCIDXXRaptorHawkState adjstate = null;
	CameraControlRS232 pan_camctrl;
	MuiCard card;
	MuiCard card0;
	int model;
	int submodel;
	MuiBoxN box_trig;

	public PIXCIDXXRaptorHawkAdjust(MuiFrame frame, Kpxlib kpxlib,
			VideoImageObj vidimgobj, ImageVorkerVideo ivv,
			int options, int model, int submodel, String camtitle) {
		// Bit 0x100 is always added for the base class. Option bit 1 forces fresh camera, adjust
		// and ACE state, bit 4 forces fresh serial link parms, and bit 0x40 selects NOSHOWANDTELL
		// and defers setHooks.
		super(frame, kpxlib, vidimgobj, ivv, true, options|0x100);
		this.model = model;
		this.submodel = submodel;
		// Fresh camera state is created when bit 1 is set or the unit has none yet; otherwise the
		// saved one is cloned further down.
		if ((options&1) != 0 || keeper.camstate[getUnitID()] == null){
			keeper.camstate[getUnitID()] = new RaptorHawkState(cameraName(submodel));
		}
		if ((options&1) != 0 || keeper.adjstate[getUnitID()] == null) {
					captadjparms = adjstate = new PIXCIDXXRaptorHawkState(submodel);
		}else {
			captadjparms = adjstate = (PIXCIDXXRaptorHawkState)keeper.adjstate[getUnitID()].clone();
		}
		// When the saved serial parms are kept and a video image object exists, open is set to 1
		// unless the saved camera state is OFFLINE, so the link comes back as it was left.
		if ((options&4) != 0 ||	 keeper.camlinkparm[getUnitID()] == null){
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(vidimgobj != null);
		}else if (vidimgobj!=null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE){
			keeper.camlinkparm[getUnitID()].open = 1;
		}
		if ((options&1) != 0 ||	 keeper.aceparm[getUnitID()] == null)
			keeper.aceparm[getUnitID()] = new PIXCIDXXACEParms();
		// The camera panel edits this private clone; dispose stores its state back into the
		// keeper.
		camstate = (RaptorHawkState)keeper.camstate[getUnitID()].clone();
		// Without a video image object the control panel gets the null serial parms and null
		// serial control.
		camctrl = pan_camctrl = new RaptorHawkControl(this, (RaptorHawkState)camstate,
			vidimgobj == null ? nullPxlibCameraLinkSerialControlParms():keeper.camlinkparm[getUnitID()], camtitle,
			cameraName(submodel),
			vidimgobj == null ?
				nullPxlibCameraLinkSerialControl():
				new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
			(options&0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL:0);
		// Assemble all controls.

		MoiFrases phrases = new MoiFrases(getClass());
		// jinfo may be null; the bit packing list below then offers On whenever the model is in
		// the CL2E1 series.
		Kxcdevinfo jinfo = ((Kxclib)kpxlib).getKxcdevinfo(getUnitID());

		// Writes to camstate's videoMode; muiAction forwards changes to the camera panel's own
		// videoMode list instead of applying them here.
		lst_videoMode = new MuiListInput(this, new RefIntVar(((RaptorHawkState)camstate).videoMode),
			phrases, "Camera Readout Mode",
			MuiStyle.intWidth, true, 32);
		// setMuiDisable and framemode test only the low byte of this value against 'c', the Live
		// item.
		lst_videoMode.addItem(phrases, "Ext. Triggered", IntX.CC('x','s'));
		lst_videoMode.addItem(phrases, "Live", 'c');
		lst_videoMode.fixVar();
		lst_videoMode.setTip(phrases, "Camera's operating mode; a duplicate of the Readout Mode control for convenience. See the Raptor Photonic camera's manual for more information." );

		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),  -1, true, 131072);
		dox_trigmode.addItem(phrases, "Single Shot", 's', true);
		dox_trigmode.addItem(phrases, "Continuous", 'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(phrases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses." );

		lst_triginput = new MuiListInput(this,
			new RefIntVar(adjstate.triginput),
			phrases, "Trigger Input",
			MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(phrases, "None", 'n');
		lst_triginput.addItem(phrases, "Rising Edge", '+');
		lst_triginput.addItem(phrases, "Falling Edge", '-');
		lst_triginput.fixVar();
		lst_triginput.setTip(phrases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger." );

		lst_trigstyle = new MuiListInput(this,
			new RefIntVar(adjstate.trigstyle),
			phrases, "Trigger Role",
			MuiStyle.intWidth, true, 32);
		// Counted stores 'N' (78), which framemode maps to fieldperiodicity 2; Continuous, '~',
		// falls through to 8.
		lst_trigstyle.addItem(phrases, "Continuous", '~');
		lst_trigstyle.addItem(phrases, "Counted", 'N');
		lst_trigstyle.fixVar();

		// Exposure is limited to 1/30.49 s (about 32.8 ms) up to 2^16·2^7/30.49 = 8388608/30.49,
		// about 275,127 s.
		ni_exposure = new MuiNumInput(this,
			phrases, "Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(1./30.49, Math.pow(2.,16)*Math.pow(2.,7)*1. / 30.49),
			new MoiStrDblTime(102, 3,
				MuiStyle.intWidth, 15, 2, 2),
			new MoiIncDecDbl(10.),
			MuiStyle.intWidth, -1069481952);
					ni_exposure.setTip(phrases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses." );


		// Rate limits of 0.005 to 15 Hz correspond to periods from 200 s down to about 66.7 ms.
		ni_framerate = new MuiNumInput(this,
			phrases, "Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(.005, 15.),
			new MoiStrDblFreq(102, 3,
				MuiStyle.intWidth,
				786438,
				262144, 262144),
			new MoiIncDecDbl(1., 1., 5, 4),
			MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip(phrases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses." );

		// Edits the same adjstate.framerate as ni_framerate, with the same range. getMuiInput
		// reads only the widget that changed, so the two cannot overwrite each other on a single
		// edit.
		ni_trigerate = new MuiNumInput(this,
			phrases, "Min. Retrigger Period", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(.005, 15.),
			new MoiStrDblFreq(102, 3,
				MuiStyle.intWidth,
				786528, 32, 262144),
			new MoiIncDecDbl(1., 1., 5, 4),
			MuiStyle.intWidth, -1069481952);

		lst_bitpack = new MuiListInput(this,
			new RefIntVar(adjstate.bitpack),
			phrases, "Bit Packing",
			MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(phrases, "Off", 0);
		// On is offered only for CL2E1-series models whose device info is absent or reports
		// fpgalevel 2 or more; otherwise the list holds only Off.
		if (fpgaCL2E1Series(model) &&
			(jinfo==null || jinfo.fpgalevel>=2) )
			lst_bitpack.addItem(phrases, "On", 1);
		lst_bitpack.fixVar();
		lst_bitpack.setTip(phrases, "Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files." );

		lst_bits = new MuiListInput(this,
			new RefIntVar(adjstate.bits),
			phrases, "Bit Depth",
			MuiStyle.intWidth, true, 32);
		lst_bits.addItem(phrases, "8 Bits", 8);
		lst_bits.addItem(phrases, "12 Bits", 12);
		lst_bits.fixVar();
		lst_bits.setTip(phrases, "Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead." );

		addOrientWidget(phrases);
		// The flip shows ni_framerate under key 'f' and ni_trigerate under key 't'.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);
		
		if (submodel == 16138 && XXAP.okCustomized("custom@oem.example"))
			pan_ace = new PIXCIDXXACEPanel(kpxlib, vidimgobj, ivv, keeper.aceparm[getUnitID()], 0);

		/* Initialize all widgets. */

		getMuiInput(null);
		setMuiDisable(camstate);

		// card deck ----------------------
		box_trig = new MuiBoxN(phrases, "Capture - Trigger",	new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_videoMode);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_trigstyle);

		MuiBoxN box_res = new MuiBoxN(phrases, "Capture - Resolution",	new GridBagLayout(), 3407872);
		// Bit depth and packing are shown only for the three submodels whose depth
		// widgetsToCameraAndFormat writes into the format.
		if (submodel==16131 || submodel==16265 || submodel==16267)
		{
			AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_bits);
			if (fpgaCL2E1Series(model)) // if not fpgaCL2E1Series do not enable bitpacking
				AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST,
					lst_bitpack);
		}
 if (lst_orient != null)
		AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_orient);
		AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoiall,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoisub);

		MuiBoxN box_warn = new MuiBoxN(phrases, "Note", new GridBagLayout(),
				3407872);
		addPreliminaryWarning(box_warn);

// ----------------------------------------------------------------------------------
  card0 = new MuiCard(393216);
		// The warning card appears only for submodel 16268, and only when options bit 2 is clear.
		if (submodel == 16268 && (options&2) == 0)
			card0.addCard(phrases, "!!", "Capt !!", box_warn);
		card0.addCard(phrases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(phrases, "Res", "Capt Res", box_res);

		card0.addCard(phrases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		card.addCard(phrases, "Capt", new MuiBorderPanel(null, null,
				new MuiInsetPanel(card0, 4,
				0, 0, 0 ), null, box_live));
		card.addCard(phrases, "Preset", pan_saved);
		card.addCard(phrases, "Norm", new MuiBox1(phrases, "Pixel Normalization", pan_goc = new PIXCIDXXGainOffsetPanel(kpxlib, vidimgobj, ivv, PIXCIDXXGainOffsetPanel.NOTINLITE)));
		if (pan_ace != null)
			card.addCard(phrases, "Ace", new MuiBox1(phrases, "Auto Contrast Enhancement", pan_ace));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.EAST, new MuiBox1(camtitle, pan_camctrl));

		swingAdd(BorderLayout.CENTER,
				new MuiBox1(vidimgobj == null ? kpxlib.getBoardName() :  kpxlib.modelName(kpxlib.getConfModel(vidimgobj.getUnitID()), true), card));

		/* Size, place and show the window. */
		pack();
		setDefaultLocation();
		setVisible(true);
				// With option 0x40 the hooks are not installed here; the overriding setHooks runs
				// showAndTell first and then installs them.
				if ((options&0x40)==0)
						super.setHooks();
	}

	protected void setHooks() {
		// Show-and-tell runs only in NOSHOWANDTELL mode and only for a RaptorHawkControl panel.
		if ((_options&0x40) != 0 && pan_camctrl instanceof RaptorHawkControl)
			((RaptorHawkControl)pan_camctrl).showAndTell();
		super.setHooks();
	}

	/** Saves the camera and adjust state to the keeper, then disposes the panel. */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
				// A ClassCastException is swallowed, leaving the keeper's camera state unchanged.
				keeper.camstate[getUnitID()] = (RaptorHawkState)pan_camctrl.getCameraState();
			}catch (java.lang.ClassCastException cce){}
			// Serial parms are saved only when their runtime class name matches the keeper's
			// entry, so parms of another class never replace it.
			if (pan_camctrl.getRS232Parms().getClass().getName().
					equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
     keeper.camlinkparm[getUnitID()] =
       (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			// A clone is stored so later use of adjstate cannot change the saved copy.
			keeper.adjstate[getUnitID()] = (PIXCIDXXRaptorHawkState)adjstate.clone();
		}
	 if (pan_camctrl != null) pan_camctrl.dispose();
		if (pan_ace != null)
			keeper.aceparm[getUnitID()] = pan_ace.getParmsCopy();
		super.dispose();
	}
	/** Get our specific, PIXCI&reg; EXSYNC network adjust panel type. */
	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/* Widgets required when this adjust panel is being used to
	 * perform external syncs to this camera.	*/
	protected void snapExsyncParameters(RefString ret,
			Object args[]) {
		snapParameters(ret, args, box_trig, lst_videoMode);
	}

	/**
	 * Since both rate widgets write framerate, src limits the read to the widget that changed.
	 * With a null src both are read and ni_trigerate's value is the one kept.
	 */
	void getMuiInput(Object src) {
		adjstate.bits							= lst_bits.getTheVar().get();
		adjstate.bitpack					= lst_bitpack.getTheVar().get();
		adjstate.trigmode					= dox_trigmode.getTheVar().get();
		adjstate.triginput				= lst_triginput.getTheVar().get();
		adjstate.trigstyle				= lst_trigstyle.getTheVar().get();
		adjstate.exposure					= ((RefDbl)ni_exposure.getTheVar()).get();
		if (src == null || src == ni_framerate)
			adjstate.framerate			= ((RefDbl)ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate			= ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(src);
	}

	/**
	 * Reverse of getMuiInput; both rate widgets show the single framerate value, and the video
	 * mode comes from camstate rather than adjstate.
	 */
	void setMuiInput() {
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_bits.updateVar(adjstate.bits);
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		lst_trigstyle.updateVar(adjstate.trigstyle);
		dox_trigmode.updateVar(adjstate.trigmode);
		lst_videoMode.updateVar(((RaptorHawkState)camstate).videoMode);
		super.setMuiInput();
	}

	void setMuiConstraints(CameraState camst, Kpxvidstate kpxvst) {
		RaptorHawkState raptorstate = (RaptorHawkState)camst;
		super.setMuiConstraints(camst, kpxvst);
	}

	void setMuiDisable(CameraState camst, Kpxvidstate kpxvst) {
		RaptorHawkState raptorstate = (RaptorHawkState)camst;
		lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		// Trigger role is editable only when the video mode's low byte is not 'c' (Live).
		lst_trigstyle.setActive((raptorstate.videoMode&0xff) != 'c', 0);
		lst_bits.      setActive(true, 0);
		// Packing is editable only for depths other than 8, which in this list means 12.
		lst_bitpack.    setActive(adjstate.bits != 8, 0);
		super.setMuiDisable(camst, kpxvst);
	}

	void formatToCameraAndWidgets(CameraState camst, Kpxvidstate kpxvst){
		RaptorHawkState raptorstate = (RaptorHawkState)camst;
		// bitpack is read back only for depths above 8, from bit 0x1000 of pixmems[0]; at 8 bits
		// the previous bitpack is kept.
		adjstate.bits = kpxvst.vidformat.dat.pixbits[0][0][0];
		if (adjstate.bits > 8) adjstate.bitpack =
			(kpxvst.vidformat.dat.pixmems[0]&0x1000) != 0 ? 1:0;
		framemode(raptorstate, kpxvst);
		super.formatToCameraAndWidgets(camst, kpxvst);
	}

	void cameraToFormatAndWidgets(CameraState camst, Kpxvidstate kpxvst) {
		framemode((RaptorHawkState)camst, kpxvst);
		super.cameraToFormatAndWidgets(camst, kpxvst);
	}

	void widgetsToCameraAndFormat(CameraState camst, Kpxvidstate kpxvst, Object src) {
		RaptorHawkState raptorstate = (RaptorHawkState)camst;
		// Only these submodels get their depth written. 12 bits gives pixmems 2, or 4099 (0x1003)
		// with packing on a CL2E1-series model, and formatToCameraAndWidgets reads that 0x1000 bit
		// back as bitpack 1. 8 bits gives pixmems 1 and dimension index 3 set to 4.
		if (submodel == 16131 ||
				submodel == 16265 ||
				submodel == 16267
				) {
			kpxvst.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
			kpxvst.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
			if (adjstate.bits > 8) {
				kpxvst.vidformat.dat.pixmems[0] = 2;
				kpxvst.vidformat.xviddim[3] = 2;
				kpxvst.vidformat.xdatdim[3] = 2;
				if(fpgaCL2E1Series(model) && adjstate.bitpack != 0){  // only if packing is selected
					kpxvst.vidformat.dat.pixmems[0] = 4099;
					kpxvst.vidformat.xviddim[3] = 2;
					kpxvst.vidformat.xdatdim[3] = 2;
				}
			}else {
				kpxvst.vidformat.dat.pixmems[0] = 1;
				kpxvst.vidformat.xviddim[3] = 4;
				kpxvst.vidformat.xdatdim[3] = 4;
			}
		}
		super.widgetsToCameraAndFormat(camst, kpxvst, src);
	}

	private void ratecalc(CameraState camst, Kpxvidstate kpxvst) {
		final RaptorHawkState raptorstate = (RaptorHawkState)camst;
	}

	/**
	 * fieldperiodicity is set by mode: Live ('c' in the low byte) gives 1, Counted trigger role
	 * ('N', 78) gives 2, and anything else gives 8.
	 */
	private void framemode(CameraState camst, Kpxvidstate kpxvst) {
		// set framemode values.
		if ((((RaptorHawkState)camst).videoMode&0xff) ==
			'c') kpxvst.vidformat.is.fieldperiodicity =  1;
		else if (adjstate.trigstyle==78)kpxvst.vidformat.is.fieldperiodicity =  2;
		else kpxvst.vidformat.is.fieldperiodicity =  8;
	}

	public void muiAction(Object source, Object arg1, Object arg2) {
		// A video mode change is mirrored into the camera panel's list and dispatched to its
		// muiAction, then returns without calling getMuiInput or muiAction1.
		if(source == lst_videoMode ){
			if (pan_camctrl instanceof RaptorHawkControl){
				((RaptorHawkControl)pan_camctrl).lst_videoMode.updateVar(
					lst_videoMode.getTheVar().get());
				((RaptorHawkControl)pan_camctrl).muiAction(
					((RaptorHawkControl)pan_camctrl).lst_videoMode,
					null,null);
			}
			return;
		}else if (source instanceof MuiInput)getMuiInput(source);
		super.muiAction1(source, arg1);
	}

	protected void exportCameraToFormat(CameraState camst, Kpxvidstate kpxvst){
		RaptorHawkState raptor = (RaptorHawkState)camst;
		if (pan_camctrl==null)return;
		try{
			// For these submodels the control block is rebuilt as: the existing reset and xmteot
			// bytes, then 'P' (plus its trailing 0 when checksums are on), then the 5-byte mode
			// packet, then the camera upload stream.
			if (submodel==16138||  // OWL320-640
				submodel==16145||  // Ninox
				submodel==16260||  // OWlCLMini
				submodel==16265||  // 128OCOTS
				submodel==16267||  // Ninox
				submodel==16268    // Falcon 3
			){
				// Byte 4 is replaced at the XOR step by setModePaket[1]^[2]^[3]; with checksums
				// on, byte 2 becomes 'r' and cntloptions becomes 13 instead of 12.
				final byte[] setModePaket = new byte[]{4, 'O', 18, 'P', 0,};
				byte[] camSerCntl = pan_camctrl.getUploadDataStream(pan_camctrl.STREAMFORMAT_LENGTHDATA);
				final byte[] chars = new byte[]{'P', 0,};
				// One receive character ('P') without checksums, two with.
				int numChkChars = chars.length - 1;
				int cntloptions = 12; // no checksum by default
				if (raptor.chksum){
					setModePaket[2] = (byte)'r';
					cntloptions = 13;
					numChkChars = chars.length;
				}
				setModePaket[4] = (byte)(setModePaket[1] ^ setModePaket[2] ^ setModePaket[3]);
				final int charsLen = kpxvst.camcntl.cntlcntreset+ kpxvst.camcntl.cntlcntxmteot;
				final byte[] newImageData = new byte [charsLen + numChkChars + setModePaket.length + camSerCntl.length];
				System.arraycopy(kpxvst.camcntl.cntldata8, 0, newImageData, 0, charsLen);
				System.arraycopy(chars, 0, newImageData, charsLen, numChkChars);
				System.arraycopy(setModePaket, 0, newImageData, charsLen+numChkChars, setModePaket.length);
				System.arraycopy(camSerCntl, 0, newImageData, charsLen+numChkChars+setModePaket.length, camSerCntl.length);
				// These counts locate each section later. Example: reset 3, xmteot 2, no checksum,
				// stream 10 gives rcveot 1, init 5, adj 10, and 3+2+1+5+10 = 21 bytes.
				kpxvst.camcntl.cntlcntrcveot = numChkChars;
				kpxvst.camcntl.cntlcntinit = setModePaket.length;
				kpxvst.camcntl.cntlcntadj = camSerCntl.length; // the adjust length includes the camera control data
				kpxvst.camcntl.cntloptions = cntloptions;
				kpxvst.camcntl.cntldata8 = newImageData;
			}
			// For every submodel the adjust section is rebuilt from a newly fetched stream. For
			// the submodels above, nonAdjLen now covers the added P and mode packet (3+2+1+5 = 11
			// in the example), so only the stream is replaced.
			final int nonAdjLen =	kpxvst.camcntl.cntlcntreset + kpxvst.camcntl.cntlcntxmteot +
					kpxvst.camcntl.cntlcntrcveot + kpxvst.camcntl.cntlcntinit;
			final byte[] camSerCntl = pan_camctrl.getUploadDataStream(pan_camctrl.STREAMFORMAT_LENGTHDATA);
			final byte[] newImageData = new byte[nonAdjLen + camSerCntl.length];
			System.arraycopy(kpxvst.camcntl.cntldata8, 0, newImageData, 0, nonAdjLen);
			System.arraycopy(camSerCntl, 0, newImageData, nonAdjLen, camSerCntl.length);
			kpxvst.camcntl.cntldata8 = newImageData;
			kpxvst.camcntl.cntlcntadj = camSerCntl.length; // the adjust length includes the camera control data
			// Timeout and retries are only raised, never lowered; retries are at least the panel's
			// upload retries plus one.
			kpxvst.camcntl.cntlrcvtout = Math.max(kpxvst.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
			kpxvst.camcntl.cntlretries = Math.max(kpxvst.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries()+1);
			SerialControlParms scp = pan_camctrl.getRS232Parms();
			// cntlparms[0] gets ten times the baud rate, e.g. 9600 becomes 96000; it is left as is
			// when there are no serial parms.
			if (scp!=null)kpxvst.camcntl.cntlparms[0] = 10*scp.baud;
		}catch(SerialControlException sce){
			ErrLog.post(this, sce);
		}
	}

void downloadFormatToCamera(CameraState camst, Kpxcamcntl attoctl){
	// Does nothing unless cntlmode is 4 and the adjust section is non-empty.
	if (attoctl.cntlmode != 4 || attoctl.cntlcntadj==0)return;
	try{
		if (submodel==16138||  // OWL320-640
			submodel==16145||  // Ninox
			submodel==16260||  // OWlCLMini
			submodel==16265||  // 128OCOTS
			submodel==16267||	// Ninox
			submodel==16268    // Falcon 3
		){
			// For these submodels the mode packet and camera data are sent together, from just
			// after reset, xmteot and rcveot. With the earlier example the offset is 3+2+1 = 6 and
			// the length is 5+10 = 15.
			byte[] cfgPaket = new byte[attoctl.cntlcntadj + attoctl.cntlcntinit];
			final int offset = attoctl.cntlcntreset + attoctl.cntlcntxmteot + attoctl.cntlcntrcveot;
			System.arraycopy(attoctl.cntldata8, offset, cfgPaket, 0, cfgPaket.length);
			pan_camctrl.setUploadDataStream(cfgPaket);
		}else{
			// For other submodels only the adjust section is sent, skipping all four leading
			// sections.
			final byte[] data = new byte[attoctl.cntlcntadj];
			System.arraycopy(attoctl.cntldata8,
				attoctl.cntlcntreset + attoctl.cntlcntxmteot +	attoctl.cntlcntrcveot + attoctl.cntlcntinit,
				data, 0, data.length);
			pan_camctrl.setUploadDataStream(data);
		}
	}catch(SerialControlException sce){
			ErrLog.post(this, sce);
	}
}

/**
 * Returns the display name for known submodel codes and an empty string for any other code.
 */
private String cameraName(int cmod){
	String cn = "";
	if (cmod == 16138)cn = "Owl-CL-640";
	else if (cmod == 16145)cn = "Ninox-640";
	else if (cmod == 16260)cn = "Owl-CL-640-Mini";
	else if (cmod == 16265)cn = "Owl-1280COTS";
	else if (cmod == 16267)cn = "Ninox-1280";
	else if (cmod == 16268)cn = "Falcon-III";
	else if (cmod == 16133)cn = "Owl-CL-320";
	else if (cmod == 16131)cn = "Hawk";
	return cn;
}

}
