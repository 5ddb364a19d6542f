/*
 * Builds a capture adjustment window for a family of Camera Link cameras on a frame grabber,
 * pairing grabber-side trigger, timing and resolution widgets with an embedded camera serial
 * control panel. Per-unit camera state, adjust state, serial parameters and white-balance
 * parameters are cloned from the shared keeper at construction and written back in dispose, so the
 * next panel for the same unit starts where this one stopped. formatToCameraAndWidgets and
 * cameraToFormatAndWidgets translate between the video format and the camera state: bit depth,
 * packing, pixels per clock, binning and AOI. exportCameraToFormat and downloadFormatToCamera
 * splice the camera's serial upload stream into and out of the format's control data. For color
 * models, a nested white-balance panel supplies fixed correction presets for three color
 * temperatures.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Camera Adjust Panel for the Vieworks VC-4MC80, VC-4M110(C), and VC-4M160(C).
 */

class PIXCIDXXVieworksVCAdjust extends XCAPCaptureAdjustPanel implements MuiInputee
{
	/**
	 * Shared holder of per-unit arrays indexed by getUnitID(). The constructor reads camstate,
	 * adjstate, camlinkparm and wbparm from it, and dispose stores them back.
	 */
	final PIXCIDXXVieworksVCParms 					keeper = PIXCIDXXVieworksVCParms.keeper;
	MuiDoxInput  									dox_trigmode;
	MuiListInput 									lst_triggerMode, lst_triginput, lst_bitpack;
	MuiNumInput  									ni_framerate, ni_exposure, ni_trigerate;
	MuiFlip											flp_framerate;
	/**
	 * model holds the constructor's unused_model argument, and it is the value fpgaCL2E1Series and
	 * fgCLMode are tested against. submodel holds the camera model code.
	 */
	int												model, submodel;

	/**
	 * The same object is assigned to captadjparms, so the base class and these overrides read and
	 * write one adjust state.
	 */
	PIXCIDXXVieworksVCState							adjstate = null;
	VieworksVCControl								pan_camctrl;
	MuiCard												card, card0;
	MuiBoxN												box_trig;

	// 0x0001			start from a fresh camera state and adjust state
	// 0x0002			omit the note card
	// 0x0004			ignore any previous camlinkparm shared data
	// 0x0040			show the camera control panel

	//---------------------------------------------------------------------------------------------------

	public PIXCIDXXVieworksVCAdjust(MuiFrame muiframe, Kpxlib kpxlib, VideoImageObj vobj, ImageVorkerVideo vimgr, int aopts, int unused_model, int vcmodel, String appname)
	{
		super(muiframe, kpxlib, vobj, vimgr, true, aopts);

		submodel = vcmodel;
		model = unused_model;
		// A fresh camera state is made when option 0x0001 asks for one or when the keeper has none
		// for this unit. Otherwise the kept state is reused and cloned further down.
		if ((aopts & 0x0001) != 0 || keeper.camstate[getUnitID()] == null) {
			keeper.camstate[getUnitID()] = new VieworksVCState(cameraName(vcmodel));
		}
		// The kept adjust state is cloned, not shared, so edits made here reach the keeper only
		// when dispose stores a clone back.
		if ((aopts & 0x0001) == 0 && keeper.adjstate[getUnitID()] != null) {
			captadjparms = adjstate = (PIXCIDXXVieworksVCState)keeper.adjstate[getUnitID()].clone();
		} else {
			captadjparms = adjstate = new PIXCIDXXVieworksVCState();
		}
		// Kept serial parameters are reused unless option 0x0004 is set or none exist yet. Either
		// way, the keeper slot is non-null afterwards, which dispose relies on when it compares
		// class names.
		if ((aopts & 0x0004) == 0 && keeper.camlinkparm[getUnitID()] != null) {
			// Use the camera parameters shared amongst all panels.
			if (vobj != null) {
				if (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
					// Reopen the shared serial channel unless the control mode is OFFLINE.
					keeper.camlinkparm[getUnitID()].open = 1;
				}
			}
		} else {
			// The argument is false when there is no video object.
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(vobj != null);
		}

		// The panel edits a clone of the kept camera state, and forces its channel mode to one the
		// grabber supports before the control panel sees it.
		camstate = (VieworksVCState)keeper.camstate[getUnitID()].clone();
		modelToCamera(camstate);

		// The control panel shares this panel's cloned camera state. Without a video object, it
		// gets null serial parameters and a null serial control in place of a real channel. Option
		// 0x0040 passes NOSHOWANDTELL, and the overridden setHooks then shows the panel.
		camctrl = pan_camctrl = new VieworksVCControl(
			this, (VieworksVCState)camstate,
			vobj == null ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()],
			appname, cameraName(vcmodel),
			vobj == null ? nullPxlibCameraLinkSerialControl() : new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
			"",
			(aopts & 0x0040) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
		);

		MoiFrases frases = new MoiFrases(getClass());
		// May be null. The bit-packing choices below treat null as allowing packing.
		Kxcdevinfo	kxcdevinfo = ((Kxclib)kpxlib).getKxcdevinfo(getUnitID());

		//----------------------------------------------------------------------------------------------------------------------------------------------------------------

		lst_triggerMode = new MuiListInput(this, new RefIntVar(((VieworksVCState)camstate).triggerMode), frases,
										   "Camera Trigger Mode", MuiStyle.intWidth, true, 32); {
			// Item values are character codes matching the camera state's triggerMode, such as 'f'
			// for Free-Run and the pair 't','o' combined by IntX.CC. Selections are forwarded to
			// the control panel in muiAction rather than applied here.
			lst_triggerMode.addItem(frases, "Free-Run",  'f');
			lst_triggerMode.addItem(frases, "Trigger/Overlap", IntX.CC('t', 'o'));
			lst_triggerMode.fixVar();
		} lst_triggerMode.setTip(frases,
			"Camera's operating mode; a duplicate of the Trigger Source control for convenience. " +
			"See the Imperx camera's manual for more information.");

		// Bound to adjstate.trigmode. framemode compares that field against 's' and 'c'.
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 0x20000); {
			dox_trigmode.addItem(frases, "Single Shot", 's', true);
			dox_trigmode.addItem(frases, "Continuous",  'c', true);
			dox_trigmode.fixVar();
		} dox_trigmode.setTip(frases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), whether " +
			"the frame grabber is to continuously generate periodic exposure pulses.");

		// Bound to adjstate.triginput with values 'n', '+', '-' and 'b'. The Snap Button item also
		// carries the short label "Button".
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases, "Trigger Input", MuiStyle.intWidth, true, 32); {
			lst_triginput.addItem(frases, "None" , 'n');
			lst_triginput.addItem(frases, "Rising Edge",  '+');
			lst_triginput.addItem(frases, "Falling Edge", '-');
			lst_triginput.addItem(frases, "Snap Button",  "Button",  'b');
			lst_triginput.fixVar();
		} lst_triginput.setTip(frases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), how each " +
			"single exposure is to be triggered: None (for use with Continuous), the rising edge of an external " +
			"trigger, the falling edge of an external trigger, or by clicking Snap.");

		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), frases, "Bit Packing", MuiStyle.intWidth, true, 32); {
			lst_bitpack.addItem(frases, "Off", 0);
			// On is offered only on fpgaCL2E1Series grabbers whose device info is absent or
			// reports fpgalevel 2 or more. Elsewhere, Off (0) is the only choice.
			if (fpgaCL2E1Series(model) && (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)) {
				lst_bitpack.addItem(frases, "On", 1);
			}

			lst_bitpack.fixVar();
		} lst_bitpack.setTip(frases,
			"With a bit depth of 10: Select unpacked, Off, for faster display rates and processing; select On "+
			"for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient " +
			"video to disk files.");

		//----------------------------------------------------------------------------------------------------------------------------------------------------------------

		ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate", null,
									   new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(0.05, adjstate.maxframerate),
									   new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 0xC0006, 0x40000, 0x40000),
									   new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, 0x410020); {
			// The constraint takes adjstate.maxframerate as it stands when the panel is built. The
			// lower bound is 0.05.
			ni_framerate.setTip(frases,
				"In camera modes where the initiation of each exposure is controlled externally (to the camera) " +
				"and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the " +
				"exposure pulses.");
		}

		// Shares one layout slot with ni_framerate through flp_framerate, bounded 0.005 to 48.
		ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period", null,
									   new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(0.005, 48.0),
									   new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 0xC0060, 32, 0x40000),
									   new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, 0x410020); {
			ni_trigerate.setTip(frases,
				"The minimum period after application of one trigger during which any additional triggers "+
				"to the frame grabber are ignored.");
		}

		// The upper bound is 1024 × 2^7 × 2^16 / 40 = 214,748,364.8. That is 65536 × 128 steps of
		// the 25.6 lower bound, matching the 16-bit count and the maximum prescale of 7 that
		// ratecalc works with.
		ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null,
									  new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(25.6, 1024*Math.pow(2, 7)*Math.pow(2, 16)/40.),
									  new MoiStrDblTime('f', 3, MuiStyle.intWidth, 15, 2, 1),
									  new MoiIncDecDbl(10.0), MuiStyle.intWidth, 0x410020); {
			ni_exposure.setTip(frases,
				"In camera modes where the duration of each exposure is controlled externally (to the camera) and " +
				"by the frame grabber, the duration of the exposure pulses.");
		}

		//----------------------------------------------------------------------------------------------------------------------------------------------------------------

		if (isColor(vcmodel)) {
			// Option bit 0x200 is set, so enumModeParms leaves each preset's Bayer pattern
			// argument alone. dispose saves this panel's parameters back into keeper.wbparm.
			pan_whitebalance2 = new WhiteBalance2Panel(
				null, kpxlib, vobj, vimgr,
				keeper.wbparm[getUnitID()],
				0x201);
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
		}

		//----------------------------------------------------------------------------------------------------------------------------------------------------------------

		flp_framerate = new MuiFlip();
		// Both rate inputs occupy a single slot in the Trigger box, selected by the keys 'f' and
		// 't'.
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		//----------------------------------------------------------------------------------------------------------------------------------------------------------------

		getMuiInput(null);
		setMuiDisable(camstate);

		//----------------------------------------------------------------------------------------------------------------------------------------------------------------

		box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 0x340000);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN	box_resolution = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 0x340000);
		// The packing row appears only on fpgaCL2E1Series grabbers, the same condition under which
		// bitdepthToFormat honours packing.
		if (fpgaCL2E1Series(model)) {
			AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
		}
		if (ni_sharpen != null) {
			AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
		}
		if (lst_bayeralg != null) {
			AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
		}
		AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		MuiBoxN			box_note = new MuiBoxN(frases, "Note", new GridBagLayout(), 0x340000);
		addPreliminaryWarning(box_note);

		//----------------------------------------------------------------------------------------------------------------------------------------------------------------

		card0 = new MuiCard(0x60000);
		// Option 0x0002 drops the Note card. The Buf, Res and Trig cards are always added.
		if ((aopts & 0x0002) == 0) {
			card0.addCard(frases, "!!", "Capt !!", box_note);
		}
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", box_resolution);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(0x140000);

		// The Capture box holds the card set in the center, with box_live beside it.
		MuiBox1			box_captime_right = new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live));

		card.addCard(frases, "Capt",   box_captime_right);
		card.addCard(frases, "Preset", pan_saved);

		//----------------------------------------------------------------------------------------------------------------------------------------------------------------

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.EAST,   new MuiBox1(appname,        pan_camctrl));
		// The title is the board name when there is no video object, otherwise the configured
		// model name for the video object's unit.
		swingAdd(BorderLayout.CENTER, new MuiBox1(vobj == null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(vobj.getUnitID()), true), card));

		//----------------------------------------------------------------------------------------------------------------------------------------------------------------

		pack();
		setDefaultLocation();
		setVisible(true);

		// With 0x0040 clear, the base hooks are installed now. With it set, nothing is installed
		// here, and the override below both shows the control panel and installs the hooks.
		if ((aopts & 0x0040) == 0) {
			super.setHooks();
		}
	}

	/**
	 * Show the camera control panel if requested, then install the hooks.
	 */
	@Override
	protected void setHooks()
	{
		// The instanceof test is also false when pan_camctrl is null, so a missing panel is never
		// shown.
		if ((_options & 0x0040) != 0 && pan_camctrl instanceof VieworksVCControl) {
			pan_camctrl.showAndTell();
		}

		super.setHooks();
	}

	@Override
	public void dispose()
	{
		// Save the camera state and parameters for the next panel.
		if (pan_camctrl != null) {
			try {
				// A state of another class is discarded by the catch, leaving the kept camera
				// state as it was.
				keeper.camstate[getUnitID()] = (VieworksVCState)pan_camctrl.getCameraState();
			} catch (ClassCastException e) {
			}

			// Parameters go back to the keeper only when their runtime class name matches the kept
			// object's, so the cast below cannot fail. Parameters of another class leave the kept
			// ones in place.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName())) {
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			}
			// A clone is stored, so later changes to this panel's adjstate do not reach the
			// keeper.
			keeper.adjstate[getUnitID()] = (PIXCIDXXVieworksVCState)adjstate.clone();
		}

		if (pan_camctrl != null) {
			// Disposed only after its camera state and serial parameters were read above.
			pan_camctrl.dispose();
		}

		if (pan_whitebalance2 != null) {
			// Saved only for color models, since only they create pan_whitebalance2.
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		}

		super.dispose();
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------

	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void snapExsyncParameters(RefString ret, Object args[])
	{
		// Snap parameters are drawn from the Trigger box, with lst_triggerMode as the mode widget.
		snapParameters(ret, args, box_trig, lst_triggerMode);
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	void getMuiInput(Object source)
	{
		// bitpack is copied from its widget explicitly. The base call reads the remaining inputs.
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		super.getMuiInput(source);
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	void setMuiInput()
	{
		// Pushes the current packing and trigger mode back into the two widgets this class manages
		// directly.
		lst_bitpack.updateVar(adjstate.bitpack);

		lst_triggerMode.updateVar(((VieworksVCState)camstate).triggerMode);

		super.setMuiInput();
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	void setMuiDisable(CameraState cst, Kpxvidstate vidstate)
	{
		VieworksVCState vc_cstate = (VieworksVCState)cst;

		// Trigger mode is editable only while the control panel's channel is open or in offline
		// mode.
		lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// Packing is editable only for bit depths other than 8.
		lst_bitpack.setActive(vc_cstate.dataBits != 8, 0);

		super.setMuiDisable(cst, vidstate);
	}

	@Override
	void setMuiConstraints(CameraState cst, Kpxvidstate vidstate)
	{
		VieworksVCState vc_cstate = (VieworksVCState)cst;

		super.setMuiConstraints(cst, vidstate);
	}

	@Override
	public void muiAction(Object source, Object event, Object obj)
	{
		// Trigger mode changes go only to the control panel's duplicate widget and its handler.
		// muiAction1 is not called for this source.
		if(source == lst_triggerMode){
			// Forward to the duplicate widget on the camera control panel.
			pan_camctrl.lst_triggerMode.updateVar(lst_triggerMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_triggerMode, null, null);
		}else{
			// First update the unwigged variables...
			if (source instanceof MuiInput) {
				// Other inputs are first read into the state, so muiAction1 sees current values.
				getMuiInput(source);
			}

			super.muiAction1(source, event);
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Update the camera to make sure any conformity is established.

	protected void modelToCamera(CameraState cst)
	{
		// Steps the channel mode down in order: 8 becomes 4 when fgCLMode lacks bit 4, then 4
		// becomes 2 when it lacks bit 2. Because the second test runs after the first, a mode of 8
		// on a grabber with neither bit ends at 2.
		VieworksVCState	vc_cstate = (VieworksVCState)cst;

		//Make sure the channel modes are legitimate for the model.

		if ((fgCLMode(model) & 4) == 0 && vc_cstate.channelMode == 8) {
			vc_cstate.channelMode = 4;
		}

		if ((fgCLMode(model) & 2) == 0 && vc_cstate.channelMode == 4) {
			vc_cstate.channelMode = 2;
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Update the format to match the current bit depth.

	void bitdepthToFormat(Kpxvidstate vidstate, int xbitdepth, int xbitpack)
	{
		// Both pixbits entries take the depth. Above 8 bits, memory is 2 bytes with dimension [3]
		// of 2. Packing on fpgaCL2E1Series changes this only for depths 12 and 10. For example,
		// depth 10 with packing gives pixmems 0x1005 and dimension 4, while depth 14 with packing
		// stays at 2 bytes. At 8 bits or less, packing is ignored.
		vidstate.vidformat.dat.pixbits[0][0][0] = xbitdepth;
		vidstate.vidformat.dat.pixbits[0][0][1] = xbitdepth;

		if (xbitdepth > 8) {
			// More than 8 bits: 2 bytes per pixel, or a packed format when bit packing is on.
			vidstate.vidformat.dat.pixmems[0] = 2;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
			if (fpgaCL2E1Series(model) && xbitpack != 0  && xbitdepth == 12) {
				vidstate.vidformat.dat.pixmems[0] = 0x1003;		// continuous bit stream
				vidstate.vidformat.xviddim[3] = 2;
				vidstate.vidformat.xdatdim[3] = 2;
			}
			if (fpgaCL2E1Series(model) && xbitpack != 0  && xbitdepth == 10) {
				vidstate.vidformat.dat.pixmems[0] = 0x1005;		// continuous bit stream
				vidstate.vidformat.xviddim[3] = 4;
				vidstate.vidformat.xdatdim[3] = 4;
			}
		} else {
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xviddim[3] = 4;
			vidstate.vidformat.xdatdim[3] = 4;
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Copy the video format to the camera state and the widgets.

	@Override
	void formatToCameraAndWidgets(CameraState cst, Kpxvidstate vidstate)
	{
		VieworksVCState	vc_cstate = (VieworksVCState)cst;
		int					binning;

		//Copy the format to the camera and the widgets.
		vc_cstate.channelMode = vidstate.vidformat.is.pixelsperclock;

		//The packing flag of the pixel memory format gives the bit packing.

		if(vidstate.vidformat.dat.pixbits[0][0][0] > 8){
			// Only above 8 bits is bitpack read back, from the 0x1000 flag that bitdepthToFormat
			// sets. At 8 bits the previous choice stays.
			adjstate.bitpack = (vidstate.vidformat.dat.pixmems[0] & 0x1000) != 0 ? 1 : 0;
		}

		vc_cstate.dataBits = vidstate.vidformat.dat.pixbits[0][0][0];

		// Packs the horizontal factor into the high byte and the vertical factor into the low
		// byte. With width 2, height 2 and xviddim[1] of 1024, binning is 0x0202 and aoiWidth is
		// 2048.
		binning = (vidstate.vidformat.pixelwidth[0]<<8) | (vidstate.vidformat.pixelheight[0]<<0);
		vc_cstate.aoiHeight = vidstate.vidformat.yviddim[1] * ((binning<<0) & 0xFF);
		vc_cstate.aoiWidth  = vidstate.vidformat.xviddim[1] * (binning>>8);
		// Only unbinned formats touch readoutMode. A full-size AOI keeps 'n' or 'a' and otherwise
		// becomes 'n'. Any smaller AOI forces 'a'.
		if(binning == 0x0101){
			if(vc_cstate.aoiHeight == vc_cstate.MAXHEIGHT && vc_cstate.aoiWidth == vc_cstate.MAXWIDTH){
				if(vc_cstate.readoutMode != 'n' && vc_cstate.readoutMode != 'a'){
					vc_cstate.readoutMode = 'n';
				}
			}else{
				vc_cstate.readoutMode = 'a';
			}
		}

		vc_cstate.binning = binning;

		super.formatToCameraAndWidgets(cst, vidstate);
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Copy the camera state to the video format and the widgets.

	@Override
	void cameraToFormatAndWidgets(CameraState cst, Kpxvidstate vidstate)
	{
		VieworksVCState	vc_cstate = (VieworksVCState)cst;
		int							binning;

		// Ensure cameraState.channelMode is correct.

		modelToCamera(cst);

		//Copy the camera state to the format.

		vidstate.vidformat.is.pixelsperclock = vc_cstate.channelMode;

		// The packed or unpacked layout follows the camera's bit depth and the adjust state's
		// packing choice.
		bitdepthToFormat(vidstate, vc_cstate.dataBits, adjstate.bitpack);

		binning = vc_cstate.binning;
		// This is the inverse of formatToCameraAndWidgets, so both bytes of binning must be at
		// least 1. For example, aoiHeight 2048 with binning 0x0202 gives yviddim[1] and ydatdim[1]
		// of 1024.
		vidstate.vidformat.ydatdim[1] = vidstate.vidformat.yviddim[1] = vc_cstate.aoiHeight / ((binning<<0) & 0xFF);
		vidstate.vidformat.xdatdim[1] = vidstate.vidformat.xviddim[1] = vc_cstate.aoiWidth  / (binning>>8);

		vidstate.vidformat.pixelwidth[0]  = (binning>>8);
		// The second entries of pixelwidth and pixelheight are always set to 1.
		vidstate.vidformat.pixelwidth[1]  = 1;
		vidstate.vidformat.pixelheight[0] = (binning & 0xFF);
		vidstate.vidformat.pixelheight[1] = 1;

		super.cameraToFormatAndWidgets(cst, vidstate);
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function to set vidstate from the values saved in the adjust panels.

	@Override
	void widgetsToCameraAndFormat(CameraState cst, Kpxvidstate vidstate, Object src)
	{
		// Refreshes the pixel layout from the current bit depth and packing before the base
		// applies the other widget values.
		bitdepthToFormat(vidstate, ((VieworksVCState)cst).dataBits, adjstate.bitpack);

		super.widgetsToCameraAndFormat(cst, vidstate, src);
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------

	private void ratecalc(CameraState cst, Kpxvidstate vidstate)
	{
		VieworksVCState vc_cstate = (VieworksVCState)cst;

		double	tick, targexp, targper;
		int			prescale;

		// One count is 1024 / camclock. The exposure and period counts below are measured in these
		// units.
		tick = 1024./adjstate.camclock;

		// Exposure is in millionths, converted to seconds, with a floor of 0.0002. The period is
		// the frame interval minus exposure. It is floored at 0.0002 in free-run mode, otherwise
		// at 1 / maxframerate.
		targexp = Math.max(adjstate.exposure/1e6, 0.0002);
		targper = 1/adjstate.framerate - targexp;
		if (vc_cstate.triggerMode == 'f') {
			targper = Math.max(targper, 0.0002);
		} else {
			targper = Math.max(targper, 1.0/adjstate.maxframerate);
		}

		double	exsyncD = targexp / tick;
		// The period count carries two extra counts.
		double	prinD   = targper / tick + 2;

		// Halve both counts until they fit in 16 bits, up to a prescale of 7.
		prescale = 0;
		// Each pass halves both counts and raises the prescale. For example, counts of 200000 and
		// 50000 become 50000 and 12500 after two passes, so the prescale is 2.
		while (prescale <= 7 && ((int)exsyncD > 0xFFFF | (int)prinD > 0xFFFF)) {
			exsyncD /= 2;
			prinD   /= 2;
			prescale++;
		}

		// If the loop ran past 7, the prescale is pinned at 7 and both counts are clamped to
		// 0xFFFF.
		if (prescale >= 8) {
			prescale = 8 - 1;
			exsyncD = Math.min(exsyncD, 0xffff);
			prinD   = Math.min(prinD,   0xffff);
		}

		// Neither count may drop below 1.
		exsyncD = Math.max(1, exsyncD);
		prinD   = Math.max(1, prinD);

		// The prescale is OR-ed into PRINC from bit 7, the field that minfps reads back with mask
		// 0x380.
		vidstate.xcdxxformat.PRINC |= prescale<<7;
		// Rounded counts up to 0xFFFF are narrowed to short, so values above 0x7FFF are stored
		// negative. minfps undoes this with & 0xffff.
		vidstate.xcdxxformat.exsync = (short)IntX.round(exsyncD);
		vidstate.xcdxxformat.prin = (short)IntX.round(prinD);
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------
	// From the current exposure and PRIN, what is the minimum framerate?

	private double minfps(CameraState cst, Kpxvidstate vidstate)
	{
		VieworksVCState vc_cstate = (VieworksVCState)cst;

		double	tick, targexp, targper;
		int			exsync, prescale;

		tick = 1024./adjstate.camclock;

		// Masking recovers the unsigned 16-bit count from the short field.
		exsync = vidstate.xcdxxformat.exsync & 0xffff;
		prescale = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		int	enacap = (vidstate.xcdxxformat.PRINC & 0x40) >> 6;

		// calculate exposure time and period in seconds
		targexp = exsync * tick * Math.pow(2, prescale);
		// The period is taken at its largest count, 0xFFFF, with the top prescale of 2^7, so the
		// result is the lowest rate reachable with the current exposure.
		targper = (double)0xFFFF * tick * Math.pow(2, 7);

		// Calculate minimum framerate
		double minframerate = 1/(targexp+targper);
		return (minframerate);
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------

	private void framemode(Kpxvidstate vidstate)
	{
		// Convert free trig and cont trig
		if (((VieworksVCState)camstate).triggerSource != 'c') {
			// The periodicity is chosen from triggerSource, PRINC's low two bits and trigmode. For
			// example, bit 0 set with trigmode 'c' gives 8. Bit 0 set with another trigmode, such
			// as 'n', falls through to the final branch and gives 1.
			vidstate.vidformat.is.fieldperiodicity = 1;
		} else if ((vidstate.xcdxxformat.PRINC & 0x0001) == 1 && adjstate.trigmode == 'c') {
			vidstate.vidformat.is.fieldperiodicity = 8;
		} else if ((vidstate.xcdxxformat.PRINC & 0x0001) == 1 && adjstate.trigmode == 's') {
			vidstate.vidformat.is.fieldperiodicity = 2;
		} else if ((vidstate.xcdxxformat.PRINC & 0x0003) == 2) {
			vidstate.vidformat.is.fieldperiodicity = 1;
		} else if ((vidstate.xcdxxformat.PRINC & 0x0003) == 0) {
			vidstate.vidformat.is.fieldperiodicity = 4;
		} else {
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------

	private String cameraName(int model)
	{
		// Maps five model codes to camera name strings. Any other code yields an empty name, which
		// the constructor passes to the camera state and the control panel.
		switch(model){
		case 15370:
			return "VC-4M160C";
		case 15371:
			return "VC-4M110C";
		case 15382:
			return "VC-4M160";
		case 15383:
			return "VC-4M110";
		case 15397:
			return "VC-4MC80";
		default:
			return "";
		}
	}

	private boolean isColor(int model)
	{
		// Only codes 15370 and 15371 report color, and every other code reports monochrome.
		switch(model){
		case 15370:
			return true;
		case 15371:
			return true;
		case 15382:
			return false;
		case 15383:
			return false;
		case 15397:
			return false;
		default:
			return false;
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void exportCameraToFormat(CameraState cst, Kpxvidstate vidstate)
	{
		// Without a control panel, the format is left untouched.
		if (pan_camctrl == null) {
			return;
		}

		try {
			// The control data holds four sections whose lengths sum to cntlcnt. The camera's
			// upload stream is appended after them, and cntlcntadj records its length for
			// downloadFormatToCamera.
			int	cntlcnt = vidstate.camcntl.cntlcntreset
						+ vidstate.camcntl.cntlcntxmteot
						+ vidstate.camcntl.cntlcntrcveot
						+ vidstate.camcntl.cntlcntinit;

			byte datab[] = pan_camctrl.getUploadDataStream();
			byte dstrm[] = new byte[cntlcnt + datab.length];

			// Only the first cntlcnt bytes are carried over, so a repeated export replaces the
			// previously appended stream instead of stacking a second one.
			System.arraycopy(vidstate.camcntl.cntldata8, 0,      dstrm, 0,      cntlcnt);
			System.arraycopy(datab,                      0, dstrm, cntlcnt, datab.length);

			vidstate.camcntl.cntldata8 = dstrm;
			vidstate.camcntl.cntlcntadj = datab.length;

			// Timeout and retries are only ever raised. Retries are at least one more than the
			// panel's upload retries.
			vidstate.camcntl.cntlrcvtout = Math.max(
				vidstate.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
			vidstate.camcntl.cntlretries = Math.max(
				vidstate.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1);

			SerialControlParms	parms = pan_camctrl.getRS232Parms();
			if (parms != null) {
				// Stores ten times the baud rate, so 9600 baud becomes 96000.
				vidstate.camcntl.cntlparms[0] = 10 * parms.baud;
			}
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

	@Override
	void downloadFormatToCamera(CameraState cst, Kpxcamcntl camcntl)
	{
		// Runs only for cntlmode 4 with a non-empty appended stream.
		if (camcntl.cntlmode != 4 || camcntl.cntlcntadj == 0) {
			return;
		}

		try {
			byte	datab[] = new byte[camcntl.cntlcntadj];
			// Reads the appended stream from the offset after the four sections, mirroring the
			// layout exportCameraToFormat writes.
			System.arraycopy(camcntl.cntldata8, camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit,
								datab, 0, datab.length);
			pan_camctrl.setUploadDataStream(datab);
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------

	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
	{
		public WhiteBalance2Panel(
			CameraControlPanel camctrl, Kpxlib kpxlib, VideoImageObj vobj, ImageVorkerVideo vimgr,
			PIXCIDXXWhiteBalanceParms parms, int options)
		{
			// Option 0x1000 is always added to the options passed to the base white-balance panel.
			super(camctrl, kpxlib, vobj, vimgr, parms, options|0x1000);
		}

		@Override
		protected String[] _ctmodes() {
			// Mode labels, with the uncorrected mode first, followed by the three color
			// temperature presets.
			String s[] = {"Uncorrected", "6500\u00b0K", "4100\u00b0K", "2800\u00b0K", };
			return s;
		}

		@Override
		protected boolean enumModeParms(int mode, PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			// A mode with no triplet is rejected, and wbc is left untouched.
			if (indexToTriplet(mode) == -1) {
				return false;
			}

			// The triplet packs cq in bits 16 to 23, op in bits 8 to 15 and ct in bits 0 to 7.
			int	cq = (indexToTriplet(mode)>>16) & 0xff;
			int	op = (indexToTriplet(mode)>> 8) & 0xff;
			int	ct = (indexToTriplet(mode)>> 0) & 0xff;

			//--------------------------------------------------------------------------------------------------------------------------------------------------------------

			wbc.vidimage = new Kpxvidimage();

			// Set only when option 0x200 is clear. A ct outside 0 to 4 leaves the argument as the
			// new Kpxvidimage holds it.
			if ((options & 0x200) == 0) {
				// Bayer pattern argument for each index.
				switch (ct) {
					case  0: wbc.vidimage.bp.arg[0] = 0x1b;   break;
					case  1: wbc.vidimage.bp.arg[0] = 0x33;   break;
					case  2: wbc.vidimage.bp.arg[0] = 0x0f;   break;
					case  3: wbc.vidimage.bp.arg[0] = 0x12;   break;
					case  4: wbc.vidimage.bp.arg[0] = 0x00;   break;
				}
			}

			//--------------------------------------------------------------------------------------------------------------------------------------------------------------

			wbc.vidimage.cs.mode = 0;
			// Combines the two indices into one case number. For example, if _ncqmodes() is 2,
			// then cq 1 and op 1 give 3, the 6500° preset with cs.mode 1.
			int	csm = cq*_ncqmodes() + op;

			switch (csm) {
				// 6500°K
				case 3:
					// Each odd case sets cs.mode to 1 and then shares the even case's settings.
					wbc.vidimage.cs.mode = 1;
					// falls through
				case 2: {
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode  = 3;
					wbc.vidimage.wb.brightreference[0][0] = 3087;
					wbc.vidimage.wb.brightreference[0][1] = 4606;
					wbc.vidimage.wb.brightreference[0][2] = 4005;
					wbc.vidimage.wb.brighttarget[0][0]    = 4101;
					wbc.vidimage.wb.brighttarget[0][1]    = 4069;
					wbc.vidimage.wb.brighttarget[0][2]    = 4133;
					wbc.vidimage.wb.darkreference[0][0]   = 0;
					wbc.vidimage.wb.gamma[0][0]           = 700;
					wbc.ccintorgb[1][1] = 0.9609375;
					wbc.ccintorgb[1][2] = 0.241943359375;
					wbc.ccintorgb[1][3] = -0.144287109375;
					wbc.ccintorgb[1][4] = 0.0;
					wbc.ccintorgb[2][1] = -0.5966796875;
					wbc.ccintorgb[2][2] = 1.93505859375;
					wbc.ccintorgb[2][3] = -0.382080078125;
					wbc.ccintorgb[2][4] = 0.0;
					wbc.ccintorgb[3][1] = 0.13818359375;
					wbc.ccintorgb[3][2] = -0.5869140625;
					wbc.ccintorgb[3][3] = 1.521484375;
					wbc.ccintorgb[3][4] = 0.0;
					wbc.saturation = 100;
					break;
				}

				// 4100°K
				case 5:
					wbc.vidimage.cs.mode = 1;
					// falls through
				case 4: {
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode  = 3;
					wbc.vidimage.wb.brightreference[0][0] = 3100;
					wbc.vidimage.wb.brightreference[0][1] = 4865;
					wbc.vidimage.wb.brightreference[0][2] = 2473;
					wbc.vidimage.wb.brighttarget[0][0]    = 4085;
					wbc.vidimage.wb.brighttarget[0][1]    = 4053;
					wbc.vidimage.wb.brighttarget[0][2]    = 4117;
					wbc.vidimage.wb.darkreference[0][0]   = 0;
					wbc.vidimage.wb.gamma[0][0]           = 700;
					wbc.ccintorgb[1][1] = 0.856201171875;
					wbc.ccintorgb[1][2] = 0.2822265625;
					wbc.ccintorgb[1][3] = -0.172607421875;
					wbc.ccintorgb[1][4] = 0.0;
					wbc.ccintorgb[2][1] = -0.400390625;
					wbc.ccintorgb[2][2] = 1.5341796875;
					wbc.ccintorgb[2][3] = -0.121826171875;
					wbc.ccintorgb[2][4] = 0.0;
					wbc.ccintorgb[3][1] = 0.04736328125;
					wbc.ccintorgb[3][2] = -0.3955078125;
					wbc.ccintorgb[3][3] = 1.375244140625;
					wbc.ccintorgb[3][4] = 0.0;
					wbc.saturation = 100;
					break;
				}

				// 2800°K
				case 7:
					wbc.vidimage.cs.mode = 1;
					// falls through
				case 6: {
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode  = 3;
					wbc.vidimage.wb.brightreference[0][0] = 5374;
					wbc.vidimage.wb.brightreference[0][1] = 3967;
					wbc.vidimage.wb.brightreference[0][2] = 1677;
					wbc.vidimage.wb.brighttarget[0][0]    = 4110;
					wbc.vidimage.wb.brighttarget[0][1]    = 4142;
					wbc.vidimage.wb.brighttarget[0][2]    = 4078;
					wbc.vidimage.wb.darkreference[0][0]   = 0;
					wbc.vidimage.wb.gamma[0][0]           = 700;
					wbc.ccintorgb[1][1] = -0.188720703125;
					wbc.ccintorgb[1][2] = 1.598876953125;
					wbc.ccintorgb[1][3] = -0.67431640625;
					wbc.ccintorgb[1][4] = 0.0;
					wbc.ccintorgb[2][1] = -1.23876953125;
					wbc.ccintorgb[2][2] = 2.5;
					wbc.ccintorgb[2][3] = -0.589599609375;
					wbc.ccintorgb[2][4] = 0.0;
					wbc.ccintorgb[3][1] = -0.792724609375;
					wbc.ccintorgb[3][2] = 0.28662109375;
					wbc.ccintorgb[3][3] = 0.89111328125;
					wbc.ccintorgb[3][4] = 0.0;
					wbc.saturation = 100;
					break;
				}

				default: {
					// Unmatched indices, including the uncorrected mode, get no white balance,
					// gamma 1000 and an identity matrix.
					wbc.vidimage.cs.mode      = 0;
					wbc.vidimage.cs.order     = 1;
					wbc.vidimage.wb.mode      = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;

					setIdentity(wbc.ccintorgb);
					break;
				}
			}

			//--------------------------------------

			if (wbc.vidimage.wb.mode != 0) {
				// With white balance active, csintorgb receives the same matrix. In the default
				// case, csintorgb is left as it was.
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);		// identical
			}

			// Rows 0 and 1 take row 0's values. Gamma and dark reference spread the single [0][0]
			// value across all three channels, so gamma 700 fills gamma[0..1][0..2].
			for (int jx = 0; jx < 2; jx++) {
				wbc.vidimage.wb.gamma     [jx][0] =
				wbc.vidimage.wb.gamma     [jx][1] =
				wbc.vidimage.wb.gamma     [jx][2] = wbc.vidimage.wb.gamma     [0][0];
				wbc.vidimage.wb.darkreference[jx][0] =
				wbc.vidimage.wb.darkreference[jx][1] =
				wbc.vidimage.wb.darkreference[jx][2] = wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget   [jx][0] = wbc.vidimage.wb.brighttarget   [0][0];
				wbc.vidimage.wb.brighttarget   [jx][1] = wbc.vidimage.wb.brighttarget   [0][1];
				wbc.vidimage.wb.brighttarget   [jx][2] = wbc.vidimage.wb.brighttarget   [0][2];
				wbc.vidimage.wb.brightreference[jx][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[jx][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[jx][2] = wbc.vidimage.wb.brightreference[0][2];
			}

			//--------------------------------------

			return true;
		}
	}
}
