/*
 * Builds a capture-adjust window for a camera-link camera and keeps three representations in step:
 * the camera state (camstate), the frame grabber's video state, whose xcdxxformat registers PRINC,
 * exsync and prin carry trigger and timing, and the widget parms (adjstate). State for each unit
 * lives in the shared keeper arrays; the constructor loads and clones it, and dispose writes it
 * back. formatToCameraAndWidgets, cameraToFormatAndWidgets and widgetsToCameraAndFormat each
 * convert one way, then call framemode and the superclass. ratecalc turns exposure and frame rate
 * into register counts, and formatToCameraAndWidgets reads them back. setMuiDisable enables the
 * trigger widgets only when the camera trigger mode is 99.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

// adjust panel for Imperx MDCxxx
class PIXCIDXXImperxMDCAdjust extends XCAPCaptureAdjustPanel implements MuiInputee
{
	/**
	 * Shared by every panel instance; each array is indexed by getUnitID(), so state survives
	 * closing and reopening the panel for the same unit.
	 */
	final PIXCIDXXImperxMDCParms keeper = PIXCIDXXImperxMDCParms.keeper;
	MuiListInput lst_triggerMode;
	MuiDoxInput dox_trigmode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiListInput lst_bits;
	MuiFlip flp_framerate;
	/**
	 * model and submodel select camera-specific branches: bit depth, mirror wiring, pixel dropping
	 * and the color widgets.
	 */
	int model;
	int submodel;
	/**
	 * Assigned in the constructor to the same object as captadjparms, so the superclass and this
	 * class edit one shared parms object.
	 */
	PIXCIDXXImperxMDCState adjstate = null;
	ImperxMDCControl pan_camctrl;
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;

	public PIXCIDXXImperxMDCAdjust(
		MuiFrame frame,
		Kpxlib pxlib,
		VideoImageObj imo,
		ImageVorkerVideo vorker,
		int options,
		int model,
		int submodel,
		String headline)
	{
		super(frame, pxlib, imo, vorker, true, options);
		this.submodel = submodel;
		this.model = model;
		// When option bit 1 is set, or nothing is kept yet, a fresh camera state replaces the kept
		// one; otherwise the kept state is reused and cloned below.
		if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
		{
			keeper.camstate[getUnitID()] = new ImperxMDCState();
		}
		// The kept adjust parms are cloned, so edits in this window reach the keeper only when
		// dispose stores a clone back.
		if ((options & 1) == 0 &&
			keeper.adjstate[getUnitID()] != null)
		{
			captadjparms =
				adjstate = (PIXCIDXXImperxMDCState)keeper.adjstate[getUnitID()].clone();
		}
		else
		{
			captadjparms = adjstate = new PIXCIDXXImperxMDCState();
		}
		// Option bit 4, or no kept serial parms, creates new ones. Otherwise, with an image object
		// and a kept camera state that is not OFFLINE, the kept parms are marked open.
		if ((options & 4) != 0 ||
			keeper.camlinkparm[getUnitID()] == null)
		{
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imo != null);
		}
		else if (imo != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
		{
			keeper.camlinkparm[getUnitID()].open = 1;
		}
		// Working copy; the keeper's entry is replaced only in dispose.
		camstate = (ImperxMDCState)keeper.camstate[getUnitID()].clone();

		// get Kxclib to access getKxcdevinfo()
		Kxcdevinfo bdi = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());
		// With no device info, fpga and bits keep the values they had in the new or cloned
		// adjstate. A matching PCI subsystem and subvendor sets fpga 1, which is what lets
		// setMuiDisable activate lst_bits. Any other board gets fpga 0 and is pinned to 12 bits.
		if (bdi != null)
		{
			if (bdi.pciconfig.type0_SubSystemID == 0x2802 &&
				bdi.pciconfig.type0_SubVendorID == 1)
			{
				adjstate.fpga = 1;
			}
			else
			{
				adjstate.fpga = 0;
				adjstate.bits = 12;
			}
		}
		// camctrl and pan_camctrl refer to one control panel. Without an image object it gets the
		// null serial parms and control objects instead of the unit's.
		camctrl = pan_camctrl = new ImperxMDCControl(
			this,
			(ImperxMDCState)camstate,
			imo != null
				? keeper.camlinkparm[getUnitID()]
				: nullPxlibCameraLinkSerialControlParms(),
			headline,
			cameraName(submodel),
			imo != null
				? new KxclibCamLinkSerialControl(pxlib, getUnitID())
					: nullPxlibCameraLinkSerialControl(),
			"NoAoiWidth",
((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0));

		MoiFrases fra = new MoiFrases(getClass());

		// Bound to the camera state's triggerMode rather than adjstate; muiAction forwards changes
		// to the control panel's own trigger list.
		lst_triggerMode = new MuiListInput(
			this, new RefIntVar(((ImperxMDCState)camstate).triggerMode), fra,
			"Camera Trigger Mode", MuiStyle.intWidth, true,
			32);
		lst_triggerMode.addItem(fra, "Disabled", 0);
		// 99 is the trigger mode in which setMuiDisable enables the frame-grabber trigger widgets
		// and cameraToFormatAndWidgets runs ratecalc.
		lst_triggerMode.addItem(fra, "CC1", 99);
		lst_triggerMode.addItem(fra, "External", 101);
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(fra,
			"Camera's operating mode; a duplicate of the Trigger Mode control for convenience. " +
			"See the Imperx camera's manual for more information.");
		// Stores character codes: 's' for Single Shot, 'c' for Continuous; the conversion methods
		// compare against these.
		dox_trigmode = new MuiDoxInput(
			this, new RefIntVar(adjstate.trigmode), -1,
			true, 131072);
		dox_trigmode.addItem(fra, "Single Shot", (int)'s', true);
		dox_trigmode.addItem(fra, "Continuous", (int)'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(fra,
			"In camera modes where initiation of each exposure is controlled externally " +
			"(to the camera), whether the frame grabber is to continuously generate " +
			"periodic exposure pulses.");
		// Stores character codes 'n', '+', '-' and 'b'; the switch statements in the conversion
		// methods map them to PRINC bits 0, 1 and 4.
		lst_triginput = new MuiListInput(
			this, new RefIntVar(adjstate.triginput), fra,
			"Trigger Input", MuiStyle.intWidth, true,
			32);
		lst_triginput.addItem(fra, "None", (int)'n');
		lst_triginput.addItem(fra, "Rising Edge", (int)'+');
		lst_triginput.addItem(fra, "Falling Edge", (int)'-');
		lst_triginput.addItem(fra, "Snap Button", "Button", (int)'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(fra,
			"In camera modes where initiation of each exposure is controlled externally " +
			"(to the camera), how each single exposure is to be triggered: " +
			"None (for use with Continuous), the rising edge of an external trigger, " +
			"the falling edge of an external trigger, or " +
			"by clicking Snap.");

		int coordGP = MuiStyle.intWidth;
		double fincInc = 1.0;
		double fdecInc = 1.0;

		// Laid out only for submodels 10241 and 10242, and active only when adjstate.fpga is 1.
		lst_bits = new MuiListInput(
			this, new RefIntVar(adjstate.bits), fra,
			"Bit Depth", MuiStyle.intWidth, true,
			32);
		lst_bits.addItem(fra, "8 Bits", 8);
		lst_bits.addItem(fra, "10 Bits", 10);
		lst_bits.addItem(fra, "12 Bits", 12);
		lst_bits.fixVar();
		lst_bits.setTip(fra, "Select capture of fewer bits. This selection interacts w. the camera's Gamma selection!");

		// The 0.0 to 0.0 constraint is only initial; setMuiConstraints replaces it with the range
		// from minfps to the camera's maximum rate.
		ni_framerate = new MuiNumInput(
			this, fra, "Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.0, 0.0),
			new MoiStrDblFreq(102, 3, coordGP,
				786438,
				262144,
				262144),
			new MoiIncDecDbl(fincInc, fdecInc, 5, 4),
			MuiStyle.intWidth, 4259872);
		ni_framerate.setTip(fra, "In camera modes where the initiation of each exposure " +
			"is controlled externally (to the camera) and where the frame grabber is generating " +
			"periodic exposure pulses, the period, or rate, of the exposure pulses.");
		// Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows just one of
		// the two, chosen by trigger input.
		ni_trigerate = new MuiNumInput(
			this, fra, "Min. Retrigger Period", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.005, 48.0),
			new MoiStrDblFreq(102, 3, coordGP,
				786528,
				32,
				262144),
			new MoiIncDecDbl(fincInc, fdecInc, 5, 4),
			MuiStyle.intWidth, 4259872);
		ni_trigerate.setTip(fra, "The minimum period after application of one trigger during which " +
			"any additional triggers to the frame grabber are ignored.");
		// The upper bound is 1024/40 × 2^7 × 2^16 = 214748364.8, the product of a 1024/40 scan
		// period, the largest prescale 2^7 and 2^16 counts; the lower bound 25.6 equals 1024/40.
		// setMuiConstraints repeats both values.
		ni_exposure = new MuiNumInput(
			this, fra, "Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(25.6, 1024*Math.pow(2.0,7)*Math.pow(2.0,16)/40.0),
			new MoiStrDblTime(102, 3, coordGP, 0xF,
				2,
				1),
			new MoiIncDecDbl(10.0), MuiStyle.intWidth,
			4259872);
		ni_exposure.setTip(fra, "In camera modes where the duration of each exposure " +
			"is controlled externally (to the camera) and by the frame grabber, " +
			"the duration of the exposure pulses.");

		// Only these submodels get the white-balance panel and Bayer widgets; later null checks on
		// pan_whitebalance2, ni_sharpen and lst_bayeralg decide whether those widgets are laid
		// out.
		if (submodel == 10241 ||
			submodel == 10244 ||
			submodel == 10252)
		{
			pan_whitebalance2 = new WhiteBalance2Panel(
				null,
				pxlib, imo, vorker,
				keeper.wbparm[getUnitID()], 513);
			addBayerSharpenWidget(fra);
			addBayerAlgWidget(fra);
		}
		// Flip keys 102 and 116 are the ones setMuiDisable switches between: 116 for edge
		// triggers, 102 otherwise.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);
		// A null source makes getMuiInput copy every widget, including both rate widgets.
		getMuiInput(null);// synchronously initialize Mui parms from Mui widgets
		// Runs before card and card0 exist, which is why setMuiDisable checks them for null before
		// switching pages.
		setMuiDisable(camstate); // default conditions
		// Kept as a field because snapExsyncParameters passes it on.
		box_trig = new MuiBoxN(fra, "Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 0, -1,
			1, 1, GridBagConstraints.EAST, lst_triggerMode);
		AwtX.gridBagAdd(box_trig, 0, -1,
			1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1,
			1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, -1,
			1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1,
			1, 1, GridBagConstraints.EAST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box_res = new MuiBoxN(fra, "Resolution", new GridBagLayout(), 3407872);
		if (submodel == 10241 ||
			submodel == 10242)
			AwtX.gridBagAdd(box_res, 0, -1,
				1, 1, GridBagConstraints.EAST,
				lst_bits);
		if (ni_sharpen != null)
			AwtX.gridBagAdd(box_res, 0, -1,
				1, 1, GridBagConstraints.EAST, ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(box_res, 0, -1,
				1, 1, GridBagConstraints.EAST, lst_bayeralg);
		AwtX.gridBagAdd(box_res, 0, -1,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, -1,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,  btn_aoisub);

		// The names "Capt" and "Trig" given here are the ones setMuiDisable uses to bring the
		// trigger page forward.
		card0 = new MuiCard(393216);
		card0.addCard(fra, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fra, "Res", "Capt Res", box_res);
		card0.addCard(fra, "Trig", "Capt Trig", box_trig);
		card = new MuiCard(1310720);
		card.addCard(fra, "Capt", new MuiBox1(fra, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(fra, "Preset", pan_saved);
		if (pan_whitebalance2 != null)
			card.addCard(fra, "Color", new MuiBox1(fra, "Color & White Balance",
				pan_whitebalance2));
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.EAST, new MuiBox1(headline, pan_camctrl));
		swingAdd(BorderLayout.CENTER, new MuiBox1(
			imo == null
			? pxlib.getBoardName()
			: pxlib.modelName(pxlib.getConfModel(imo.getUnitID()), true),
			card));
		// Layout must be complete before packing and showing; hooks are installed last, after the
		// window is visible.
		pack();
		setDefaultLocation();
		setVisible(true);
		// set up deamon hooks
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	/** Set deamon hooks */
	@Override
	protected void setHooks()
	{
		// show and tell if so requested
		if ((_options & 0x40) != 0 &&
			pan_camctrl instanceof ImperxMDCControl)
			pan_camctrl.showAndTell();
		// With option bit 0x40 the constructor skips super.setHooks, leaving setup to this
		// override, which runs show-and-tell first.
		super.setHooks();
	}

	/** Save states to keeper and dispose. */
	@Override
	public void dispose()
	{
		// Each keeper entry is replaced by the state this window ended with; a ClassCastException
		// from the control panel leaves the kept camera state unchanged.
		if (pan_camctrl != null)
		{
			try
			{
				keeper.camstate[getUnitID()] = (ImperxMDCState)pan_camctrl.getCameraState();
			}
			catch (ClassCastException e)
			{
			}
			// Serial parms are stored back only when their class matches the kept object's class,
			// so other parms classes never replace the kept ones.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.camlinkparm[getUnitID()].getClass().getName()))
			{
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
					pan_camctrl.getRS232Parms();
			}
			// A clone is stored, so later changes to this disposed panel's adjstate cannot alter
			// the keeper.
			keeper.adjstate[getUnitID()] = (PIXCIDXXImperxMDCState)adjstate.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		super.dispose();
	}

	/** Get adjust panel type. */
	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	@Override
	protected void snapExsyncParameters(RefString ret, Object[] args)
	{
		// Snapshot uses the trigger box and the camera trigger-mode list.
		snapParameters(ret, args, box_trig, lst_triggerMode);
	}

	@Override
	void getMuiInput(Object src)
	{
		// Values are copied in widget order. Both rate widgets write adjstate.framerate: with a
		// null source both run and ni_trigerate's value wins; otherwise only the widget that fired
		// is read.
		adjstate.bits = lst_bits.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(src);
	}
	/**
	 * Set all Mui Inputs from Mui Parms.
	 */
	@Override
	void setMuiInput()
	{
		// Both rate widgets receive the same framerate, keeping the hidden one consistent with the
		// shown one when the flip changes.
		lst_bits.updateVar(adjstate.bits);
		lst_triggerMode.updateVar(((ImperxMDCState)camstate).triggerMode);
		dox_trigmode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}
	@Override
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxMDCState mdcstate = (ImperxMDCState)camstate;
		// The trigger-mode list and the frame-grabber trigger widgets need a channel that is open
		// or offline.
		lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		lst_bits.setActive(adjstate.fpga == 1, 0);
		// Prior active states are recorded so that any widget that becomes active below brings the
		// Capt and Trig pages forward.
		boolean dt = dox_trigmode.getActive();
		boolean fr = ni_framerate.getActive();
		boolean ex = ni_exposure.getActive();
		boolean ti = lst_triginput.getActive();
		boolean rt = ni_trigerate.getActive();
		boolean online = pan_camctrl.isChannelOpenOrOffline();
		// Trigger widgets apply only in camera trigger mode 99; the free-running rate also needs
		// input None and Continuous.
		dox_trigmode.setActive(online &&
			mdcstate.triggerMode == 99, 0);
		ni_framerate.setActive(online &&
			adjstate.triginput == (int)'n' &&
			adjstate.trigmode == (int)'c' &&
			mdcstate.triggerMode == 99, 0);
		ni_exposure.setActive(online &&
			mdcstate.triggerMode == 99, 0);
		lst_triginput.setActive(online &&
			mdcstate.triggerMode == 99, 0);
		// ni_trigerate ignores the online test and follows only the edge-trigger inputs '+' and
		// '-'.
		ni_trigerate.setActive(
			adjstate.triginput == (int)'+' ||
			adjstate.triginput == (int)'-', 0);
		flp_framerate.setFlip(
			adjstate.triginput == (int)'+' ||
			adjstate.triginput == (int)'-'
			? 116
				: 102);
		if ((!dt && dox_trigmode.getActive()) ||
			(!fr && ni_framerate.getActive()) ||
			(!ex && ni_exposure.getActive()) ||
			(!ti && lst_triginput.getActive()) ||
			(!rt && ni_trigerate.getActive()))
			// don't complain if card hasn't been added yet
			try {
				// During construction the cards do not exist yet; an IllegalArgumentException from
				// setCard is ignored.
				if (card!=null&&card0!=null) {
					card.setCard("Capt");card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {}
		super.setMuiDisable(camstate, vidstate);
	}

	/**
	 * Set all Mui Constraints from Camera State, Mui Inputs,
	 * and Mui Parms loaded by caller.
	 */
	@Override
	void setMuiConstraints(
		CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxMDCState mdcstate = (ImperxMDCState)camstate;
		// minfps comes from the current exsync count plus the longest possible prin period, so the
		// minimum rate falls as exposure grows.
		double minfps = minfps(camstate, vidstate);
		adjstate.maxframerate = pan_camctrl.infoFrameRate(mdcstate);
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, adjstate.maxframerate));
		// Clamps framerate into range; for example a stored 0 becomes minfps, and a value above
		// the camera's maximum becomes that maximum.
		adjstate.framerate =
			Math.min(adjstate.maxframerate, Math.max(minfps, adjstate.framerate));
		double minexp = 25.6;
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexp, 1024*Math.pow(2.0,7)*Math.pow(2.0,16)/40.0));
		// Exposure is clamped into the same 25.6 to 214748364.8 range given to the widget.
		adjstate.exposure =
			Math.max(minexp,
			Math.min(1024*Math.pow(2.0,7)*Math.pow(2.0,16)/40.0, adjstate.exposure));
		super.setMuiConstraints(camstate, vidstate);
	}
	/**
	 * Called by { Mui.muiXXXX() } or from local Mui action handlers when
	 * Parms must be updated based on actions.
	 */
	@Override
	public void muiAction(Object invoker, Object event, Object obj)
	{
		// A trigger-mode choice is pushed into the control panel's own list, then its action is
		// run so the control panel applies it; all other MuiInput invokers are copied into
		// adjstate first.
		if (invoker == lst_triggerMode)
		{
			pan_camctrl.lst_triggerMode.updateVar(
				lst_triggerMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_triggerMode, null, null);
		}
		else
		{
			if (invoker instanceof MuiInput)
				getMuiInput(invoker);
			super.muiAction1(invoker, event);
		}
	}

	/**
	 * Tweak up a Kpx* state to be the best facsimile of what is actually going to get
	 * programmed into the camera or frame grabber, using the current adjstate and
	 * throwing out any useless information.
	 */
	@Override
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxMDCState mdcstate = (ImperxMDCState)camstate;
		// For submodels 10241 and 10242 the grabber's bit depth sets adjstate.bits, and 10 bits
		// means gamma 1. Other submodels keep the bit depth in the camera state.
		if (submodel == 10241 ||
			submodel == 10242)
		{
			adjstate.bits = vidstate.vidformat.dat.pixbits[0][0][0];
			if (vidstate.vidformat.dat.pixbits[0][0][0] == 10)
				mdcstate.gamma = 1;
			else
				mdcstate.gamma = 0;
		}
		else // bits specialized to camera
			mdcstate.bits = vidstate.vidformat.dat.pixbits[0][0][0];
		mdcstate.dualChannel = vidstate.vidformat.is.pixelsperclock;
		if (vidstate.vidimage.bp.mode != 0)
		{
			// Mirroring is read only when bp.mode is nonzero. arg[1] of 1 means no mirror, except
			// for model 14, submodel 10252, where the mapping is reversed;
			// cameraToFormatAndWidgets applies the same reversal.
			mdcstate.mirrorImage =
				vidstate.vidimage.bp.arg[1] == 1 ?
					0 :
					1;
			if (model == 14 && submodel == 10252)
				mdcstate.mirrorImage = // reverse value!
					vidstate.vidimage.bp.arg[1] == 1 ?
						1 :
						0;
		}

		// Inverts ratecalc. For example, exsync 1000, prin 3000 and prescale 1 give an exposure of
		// 2000 scan periods and a frame period of 8000 scan periods. prin still includes the 2
		// that ratecalc added, so the round trip is not exact.
		double scanperiod = 1024.0/adjstate.camclock;
		int exsync = vidstate.xcdxxformat.exsync & 0xFFFF;
		int prin = vidstate.xcdxxformat.prin & 0xFFFF;
		int ck320m = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;
		double controlledInt = exsync*scanperiod*Math.pow(2.0, ck320m);
		double controlledPer = prin*scanperiod*Math.pow(2.0, ck320m);
		adjstate.exposure = controlledInt*1E6;
		adjstate.framerate = 1.0/(controlledInt+controlledPer);
		// In camera trigger mode 0 the exposure comes from the camera's shutter, or from
		// longExposure when exposeMode is 105, scaled by 1000. The switch below can still
		// overwrite triginput.
		if (mdcstate.triggerMode == 0)
		{
			adjstate.exposure = mdcstate.shutter * 1000.0;
			if (mdcstate.exposeMode == 105)
				adjstate.exposure = mdcstate.longExposure * 1000.0;
			adjstate.triginput = (int)'n';
		}
		// Mask 0x13 keeps bits 0, 1 and 4. Bit 0 clear decodes as button or continuous, depending
		// on bit 1; bit 0 set decodes as the rising or falling edge, depending on bit 4.
		switch (vidstate.xcdxxformat.PRINC & 0x13)
		{
		case 0:
		case 16:
			adjstate.triginput = (int)'b';
			adjstate.trigmode = (int)'s';
			break;
		case 1:
		case 3:
			adjstate.triginput = (int)'+';
			adjstate.trigmode = (int)'s';
			break;
		case 2:
		case 18:
			adjstate.triginput = (int)'n';
			adjstate.trigmode = (int)'c';
			break;
		case 17:
		case 19:
			adjstate.triginput = (int)'-';
			adjstate.trigmode = (int)'s';
			break;
		default:
			break;
		}
		framemode(vidstate);
		super.formatToCameraAndWidgets(camstate, vidstate);
	}

	/**
	 * Tweak up a Camera State to be the best facsimile of what is actually gotten
	 * from the camera, using the current adjstate and
	 * throwing out any useless information.
	 */
	@Override
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxMDCState mdcstate = (ImperxMDCState)camstate;
		// A dualChannel value of 2 selects mt mode 1; any other value turns it off.
		vidstate.vidformat.is.pixelsperclock =
			mdcstate.dualChannel;
		if (mdcstate.dualChannel == 2)
		{
			vidstate.vidimage.mt.mode = 1;
			vidstate.vidimage.mt.arg[0] = 1;
		}
		else
		{
			vidstate.vidimage.mt.mode = 0;
			vidstate.vidimage.mt.arg[0] = 0;
		}
		vidstate.vidimage.bp.arg[1] =
			mdcstate.mirrorImage == 0 ?
				1 :
				0;
		if (model == 14 && submodel == 10252)
			// this wiring must be reversed again
			vidstate.vidimage.bp.arg[1] =
				mdcstate.mirrorImage == 0 ?
					0 :
					1;
		if (submodel == 10241 ||
			submodel == 10242)
		{
			// With gamma 0 only 8 or 12 bits are allowed, and anything else falls back to 12;
			// gamma 1 forces 10 bits.
			if (mdcstate.gamma == 0 && (adjstate.bits != 8 && adjstate.bits != 12))
				adjstate.bits = 12;
			if (mdcstate.gamma == 1)
				adjstate.bits = 10;
			vidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
			vidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		}
		else // bits specialized to camera
		{
			vidstate.vidformat.dat.pixbits[0][0][0] = mdcstate.bits;
			vidstate.vidformat.dat.pixbits[0][0][1] = mdcstate.bits;
		}
		// Above 8 bits each pixel uses pixmems 2050 and a dimension atom of 2; at 8 bits or fewer,
		// 1 and 4. widgetsToCameraAndFormat applies the same rule.
		if (vidstate.vidformat.dat.pixbits[0][0][0] > 8)
		{
			vidstate.vidformat.dat.pixmems[0] = 2050;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
		}
		else
		{
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xviddim[3] = 4;
			vidstate.vidformat.xdatdim[3] = 4;
		}
		// Column binning is held in bits 8 to 11 and row binning in bits 0 to 3; both must be
		// nonzero for the integer divisions. For example, binning 0x0202 with an AOI 1000 wide
		// gives xviddim[1] 500.
		int columnBinning = (mdcstate.binning & 0x0F00) >> 8;
		int rowBinning = (mdcstate.binning & 0x000F) >> 0;
		vidstate.vidformat.yviddim[1] = mdcstate.aoiHeight/rowBinning;
		vidstate.vidformat.xviddim[1] = (mdcstate.aoiRight-mdcstate.aoiLeft)/columnBinning;
		vidstate.vidformat.is.hoffset = mdcstate.aoiLeft/columnBinning;
		// Applies only without binning, on the fpga 0 board, for model 14 with submodels 10241 or
		// 10242; the width is not divided here.
		if ((submodel == 10241 ||
			submodel == 10242) &&
			columnBinning == 1 &&
			adjstate.fpga == 0 && model == 14)
			// drop the last 2 pixels of each row
			vidstate.vidformat.xviddim[1] = (mdcstate.aoiRight-mdcstate.aoiLeft)-2;
		// Aspects are reset to 1, then index 0 takes the binning factors.
		vidstate.vidformat.pixelwidth[0] =
		vidstate.vidformat.pixelheight[0] =
			1;
		vidstate.vidformat.pixelwidth[1] =
		vidstate.vidformat.pixelheight[1] =
			1;
		vidstate.vidformat.pixelheight[0] = rowBinning;
		vidstate.vidformat.pixelwidth[0] = columnBinning;
		// In mode 99 the grabber times exposures and ratecalc fills the counts, with continuous
		// bit 1 set. Otherwise the camera runs freely: single shot, no input, bits 0 and 1 cleared
		// and both counts 1.
		if (mdcstate.triggerMode == 99)
		{
			ratecalc(camstate, vidstate);
			adjstate.trigmode = (int)'c';
			vidstate.xcdxxformat.PRINC |= 2;
		}
		else
		{
			adjstate.trigmode = (int)'s';
			adjstate.triginput = (int)'n';
			vidstate.xcdxxformat.PRINC &= ~1;
			vidstate.xcdxxformat.PRINC &= ~2;
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}
		// Bit 6, which minfps reads as lowgain, is cleared on every pass.
		vidstate.xcdxxformat.PRINC &= ~0x40;
		framemode(vidstate);
		super.cameraToFormatAndWidgets(camstate, vidstate);
	}

	/**
	 * Copy Mui Parms to Camera State, and tweak up a Kpx* state to be the best
	 * facsimile of what is actually going to get
	 * programmed into the frame grabber, using the saved adjstate and
	 * throwing out any useless information.
	 */
	@Override
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object invoker)
	{
		ImperxMDCState mdcstate = (ImperxMDCState)camstate;
		// This maps bits to gamma, the inverse of cameraToFormatAndWidgets: 8 or 12 bits give
		// gamma 0, 10 bits gives gamma 1.
		if (submodel == 10241 ||
			submodel == 10242)
		{
			vidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
			vidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
			if (adjstate.bits == 8 || adjstate.bits == 12)
				mdcstate.gamma = 0;
			if (adjstate.bits == 10)
				mdcstate.gamma = 1;
		}
		if (vidstate.vidformat.dat.pixbits[0][0][0] > 8)
		{
			vidstate.vidformat.dat.pixmems[0] =
				2050;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
		}
		else
		{
			vidstate.vidformat.dat.pixmems[0] =
				1;
			vidstate.vidformat.xviddim[3] = 4;
			vidstate.vidformat.xdatdim[3] = 4;
		}
		// PRINC is rebuilt from scratch on every widget change. Continuous is periodic, and the
		// trigger input switch below then adjusts it.
		vidstate.xcdxxformat.PRINC = 0;
		// EXSYNC is a separate field from the lower-case exsync count, which ratecalc sets.
		vidstate.xcdxxformat.EXSYNC = 0;
		// Bit 3 is set on every rebuild.
		vidstate.xcdxxformat.PRINC |= 8;
		if (adjstate.trigmode == (int)'c')
			vidstate.xcdxxformat.PRINC |= 2;
		// Choosing Snap Button from the list is turned back into None; any remaining input other
		// than None forces Single Shot. These interlocks run only with a pxlib.
		if (invoker == lst_triginput && pxlib != null)
		{	// any trigger input selects Single Shot
			if (adjstate.triginput == (int)'b')
				adjstate.triginput = (int)'n';
			if (adjstate.triginput != (int)'n')
				adjstate.trigmode = (int)'s';
		}
		if (invoker == dox_trigmode && pxlib != null)
		{	// Continuous implies no trigger input
			if (adjstate.trigmode == (int)'c')
				adjstate.triginput = (int)'n';
		}
		if (invoker == ni_exposure)
			// exposure changed; set Controlled Frame Rate
			// to maximum.
			adjstate.framerate = adjstate.maxframerate;
		// '+' sets bits 1 and 0 and clears bit 4; '-' also sets bit 4; 'b' clears bits 0 and 1;
		// 'n' clears only bit 0 and keeps continuous bit 1. None with Single Shot leaves bits 0
		// and 1 clear, which formatToCameraAndWidgets reads back as Snap Button.
		switch (adjstate.triginput)
		{
		case (int)'+':
			vidstate.xcdxxformat.PRINC |= 2;
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case (int)'-':
			vidstate.xcdxxformat.PRINC |= 2;
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC |= 0x10;
			break;
		case (int)'b':
			vidstate.xcdxxformat.PRINC &= ~1;
			vidstate.xcdxxformat.PRINC &= ~2;
			break;
		case (int)'n':
			vidstate.xcdxxformat.PRINC &= ~1;
			break;
		}
		// Counts are computed after PRINC's trigger bits, since ratecalc only replaces bits 7 to
		// 9.
		ratecalc(camstate, vidstate);
		framemode(vidstate);
		super.widgetsToCameraAndFormat(camstate, vidstate, invoker);
	}
	/**
	 * Calculate prin and exsync from Camera State.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxMDCState mdcstate = (ImperxMDCState)camstate;
		double maxfps = pan_camctrl.infoFrameRate(mdcstate);
		// Exposure is held in microseconds, and the remaining frame period in seconds is never
		// shorter than 1/maxfps.
		double scanperiod = 1024.0/adjstate.camclock;
		double controlledInt = adjstate.exposure/1E6;
		// For example, 1000 µs at 100 fps with maxfps 500 gives max(0.002, 0.009) = 0.009 s. With
		// a scan period of 25.6e-6 s the counts are 39.06 and 353.56, which fit, so the prescale
		// is 0.
		double controlledPer = Math.max(
			1.0/maxfps,
			1.0/adjstate.framerate-controlledInt);
		// prin carries an extra 2 counts that formatToCameraAndWidgets does not remove.
		double _ck320m = controlledInt/scanperiod;
		double prin = controlledPer/scanperiod+2.0;
		int ck320m = 0;
		// scale down until both counts fit in 16 bits
		while (ck320m < 7 &&
			!(((int)_ck320m <= 0xFFFF) & ((int)prin <= 0xFFFF)))
		{
			// Each halving is matched by one more prescale step, so count × 2^ck320m stays
			// constant. An (int) cast of a huge double saturates at Integer.MAX_VALUE, so the test
			// still fails as it should.
			_ck320m /= 2.0;
			prin /= 2.0;
			ck320m++;
		}
		// If seven halvings still don't fit, the prescale stays at 7 and both counts are
		// clamped to 0xFFFF.
		if (ck320m >= 7)
		{
			ck320m = 7;
			_ck320m = Math.min(_ck320m, 0xFFFF);
			prin = Math.min(prin, 0xFFFF);
		}
		// Both counts are at least 1, so the exposure and period are never zero.
		double exsync = Math.max(1, _ck320m);
		prin = Math.max(1, prin);
		// Bits 7..9 are cleared before the prescale is ORed in.
		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.PRINC |= ck320m << 7;
		// Counts up to 0xFFFF become negative shorts; readers mask them with 0xFFFF.
		vidstate.xcdxxformat.exsync = (short)IntX.round(exsync);
		vidstate.xcdxxformat.prin = (short)IntX.round(prin);
	}
	// calculate minimum frame rate from formatted parameter state
	private double minfps(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxMDCState mdcstate = (ImperxMDCState)camstate;
		double scanperiod = 1024.0/adjstate.camclock;
		int exsync = vidstate.xcdxxformat.exsync & 0xFFFF;
		int ck320m = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;
		int lowgain = (vidstate.xcdxxformat.PRINC & 0x40) >> 6;
		// This is the reciprocal of exposure time plus the longest period: 0xFFFF counts at
		// prescale 2^7.
		return 1.0/(exsync*scanperiod*Math.pow(2.0, ck320m)+
			(Math.pow(2.0, 16.0)-1)*scanperiod*
			Math.pow(2.0,
				7.0));
	}
	private void framemode(Kpxvidstate vidstate)
	{
		// The first matching rule wins: camera mode 0 gives 1; an edge input (bit 0) gives 8 for
		// Continuous or 2 for Single Shot; bit 1 alone gives 1; neither bit gives 4.
		if (((ImperxMDCState)camstate).triggerMode == 0)
			 // always continuous when controlled by camera
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if ((vidstate.xcdxxformat.PRINC & 1) == 1 &&
			adjstate.trigmode == (int)'c')
		{
			vidstate.vidformat.is.fieldperiodicity = 8;
		}
		else if ((vidstate.xcdxxformat.PRINC & 1) == 1 &&
			adjstate.trigmode == (int)'s')
		{
			vidstate.vidformat.is.fieldperiodicity = 2;
		}
		else if ((vidstate.xcdxxformat.PRINC & 3) == 2)
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if ((vidstate.xcdxxformat.PRINC & 3) == 0)
		{
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
		else
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
	}
	/**
	 * Maps submodel codes to the name given to the control panel; unlisted codes yield an empty
	 * string.
	 */
	private String cameraName(int model)
	{
		switch (model)
		{
		case 10241:
			return "MDC1004C";
		case 10242:
			return "MDC1004";
		case 10243:
			return "VGA210";
		case 10244:
			return "VGA210C";
		case 10251:
			return "1M48";
		case 10252:
			return "1M48C";
		default:
			return "";
		}
	}

	/**
	 * Synchronously set camera State, Formatted width, height
	 * from the given AOI; a null AOI selects the full image.
	 */
	@Override
	protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
		Kpxvidstate vidstate, Jpxywindow izoom, Jpxywindow aoifullcopied, Jpxywindow aoi)
	{
		ImperxMDCState mdcstate = (ImperxMDCState)camstate;
		ImperxMDCState minstate = pan_camctrl.getMinState(mdcstate);
		ImperxMDCState maxstate = pan_camctrl.getMaxState(mdcstate);
		/* get constraints */
		ImperxMDCState atomstate = pan_camctrl.getAtomState(mdcstate);
		// A null AOI restores the full height and width from the control panel's maximum state and
		// sets the max-sample flags.
		if (aoi == null) // All button
		{
			mdcstate.aoiTop = 0;
			mdcstate.aoiHeight = maxstate.aoiHeight;
			mdcstate.aoiLeft = 0;
			mdcstate.aoiRight = maxstate.aoiRight;

			vidstate.vidres.x.setmaxdatsamples = 1;
			vidstate.vidres.x.setmaxvidsamples = 1;
			vidstate.vidres.y.setmaxdatsamples = 1;
			vidstate.vidres.y.setmaxvidsamples = 1;
		}
		else // Sub button
		{
			// The vertical step is IntX.lcm of the camera's atom and the buffer's y atom. With a
			// step of 4, row binning 1 and an AOI at row 10 with 101 rows, the top becomes 8 and
			// the height 100; the height is never below one step.
			int yatomdat = IntX.lcm(
				atomstate.aoiTop,
				Math.max(1, vidstate.vidformat.ydatdim[3]));
			int frrowbin = (mdcstate.binning & 0x000F) >> 0;
			mdcstate.aoiTop = yatomdat*frrowbin*(aoi.nwy/yatomdat);
			mdcstate.aoiHeight = frrowbin*Math.max(
				yatomdat,
				yatomdat*(aoi.ydim()/yatomdat));
			int xatomdat = Math.max(1, vidstate.vidformat.xdatdim[3]);
			int xatomvid = Math.max(1, vidstate.vidformat.xvidoffset[3]);
			int fcolbin = (mdcstate.binning & 0x0F00) >> 8;

			vidstate.vidres.x.setmaxdatsamples = 0;
			vidstate.vidres.x.setmaxvidsamples = 0;
			vidstate.vidres.x.setmidvidoffset = 0;
			vidstate.vidres.y.setmidvidoffset = 0;
			// Horizontal samples are rounded down to multiples of xdatdim[3], at least one atom,
			// and the offset to a multiple of xvidoffset[3].
			vidstate.vidres.x.datsamples =
			vidstate.vidres.x.vidsamples = Math.max(
				xatomdat,
				xatomdat*(aoi.xdim()/xatomdat));
			vidstate.vidres.x.vidoffset = xatomvid*(aoi.nwx/xatomvid);
		}
		// Constraints are applied to the camera state before cameraToFormatAndWidgets recomputes
		// the format from it.
		pan_camctrl.setStateConstraints(null, mdcstate);
		cameraToFormatAndWidgets(mdcstate, vidstate);
	}
	/**
	 * Informs superclass as to whether the
	 * Sub button should be enabled.
	 */
	@Override
	protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxMDCState mdcstate = (ImperxMDCState)camstate;
		ImperxMDCState maxstate = pan_camctrl.getMaxState(mdcstate);
		ImperxMDCState minstate = pan_camctrl.getMinState(mdcstate);
		// True only when the full height and full width are selected; isCaptureAllEnabled returns
		// the opposite, so exactly one of the two buttons is enabled.
		if (mdcstate.aoiHeight == maxstate.aoiHeight &&
			vidstate.vidres.x.vidsamples == vidstate.vidformat.xviddim[1] &&
			vidstate.vidres.x.datsamples == vidstate.vidformat.xviddim[1])
			return true;
		else
			return false;
	}
	/**
	 * Informs superclass as to whether the
	 * All button should be enabled.
	 */
	@Override
	protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxMDCState mdcstate = (ImperxMDCState)camstate;
		ImperxMDCState maxstate = pan_camctrl.getMaxState(mdcstate);
		ImperxMDCState minstate = pan_camctrl.getMinState(mdcstate);
		// Same test as isCaptureSubEnabled, inverted.
		if (mdcstate.aoiHeight == maxstate.aoiHeight &&
			vidstate.vidres.x.vidsamples == vidstate.vidformat.xviddim[1] &&
			vidstate.vidres.x.datsamples == vidstate.vidformat.xviddim[1])
			return false;
		else
			return true;
	}
	/**
	 * White balance panel for Imperx color cameras.
	 */
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
	{
		public WhiteBalance2Panel(
			CameraControlPanel ccp,
			Kpxlib pxlib,
			VideoImageObj imo,
			ImageVorkerVideo vorker,
			PIXCIDXXWhiteBalanceParms parm,
			int options)
		{
			// Bit 0x1000 is always added to the caller's options.
			super(ccp, pxlib, imo, vorker, parm, options | 0x1000);
		}

		/**
		 * Compute correction matrix (.ccintorgb[]) and camera-specific parameters
		 * for the given mode index.
		 * @param dcarg Mode index.
		 * @param parmout Output camera correction and other parameters.
		 * @return true if successful, false if not successful.
		 */
		@Override
		protected boolean enumModeParms(int dcarg, PIXCIDXXWhiteBalanceParms.WBC parmout)
		{
			// A -1 triplet means the index has no mode; otherwise the result packs three bytes:
			// source in bits 16 to 23, target in bits 8 to 15 and preferences in bits 0 to 7.
			if (indexToTriplet(dcarg) == -1)
				return false;
			int source = (indexToTriplet(dcarg) >> 16) & 0xff;
			int target = (indexToTriplet(dcarg) >> 8) & 0xff;
			int preferences = (indexToTriplet(dcarg) >> 0) & 0xff;
			parmout.vidimage = new Kpxvidimage();
			// Only when option bit 0x200 is clear do preferences 0 to 4 choose bp.arg[0]; other
			// preference values keep the new Kpxvidimage's default.
			if ((options & 0x200) == 0)
			{
				switch (preferences)
				{
				case 0:
					parmout.vidimage.bp.arg[0] = 27;
					break;
				case 1:
					parmout.vidimage.bp.arg[0] = 51;
					break;
				case 2:
					parmout.vidimage.bp.arg[0] = 15;
					break;
				case 3:
					parmout.vidimage.bp.arg[0] = 18;
					break;
				case 4:
					parmout.vidimage.bp.arg[0] = 0;
					break;
				}
			}
			parmout.vidimage.cs.mode = 0;
			// Keys 3, 5 and 7 set cs.mode 1 and fall through to the settings of 2, 4 and 6, so
			// each pair shares its references, targets and matrix. Any other key gives the
			// identity case.
			switch (source*_ncqmodes()+target)
			{
			case 3:
				parmout.vidimage.cs.mode = 1;
			case 2:
				parmout.vidimage.cs.order = 1;
				parmout.vidimage.wb.mode = 3;
				parmout.vidimage.wb.brightreference[0][0] = 0x0F5E;
				parmout.vidimage.wb.brightreference[0][1] = 0x1023;
				parmout.vidimage.wb.brightreference[0][2] = 0x0F88;
				parmout.vidimage.wb.brighttarget[0][0] = 0x0FE6;
				parmout.vidimage.wb.brighttarget[0][1] = 0x0FC6;
				parmout.vidimage.wb.brighttarget[0][2] = 0x1006;
				parmout.vidimage.wb.darkreference[0][0] = 0x0000;
				parmout.vidimage.wb.gamma[0][0] = (int)((1/1.00)*1000.0);// gamma
				parmout.ccintorgb[1][0+1] = 0.731462618933374; //cc[0][0]
				parmout.ccintorgb[1][0+2] = 0.5997994057754005; //cc[0][1]
				parmout.ccintorgb[1][0+3] = -0.34797464719786636; //cc[0][2]
				parmout.ccintorgb[1][0+4] = 0.0; //cc[0][3]
				parmout.ccintorgb[2][0+1] = -0.1689232112920754; //cc[1][0]
				parmout.ccintorgb[2][0+2] = 1.4930214416545218; //cc[1][1]
				parmout.ccintorgb[2][0+3] = -0.3295646578462578; //cc[1][2]
				parmout.ccintorgb[2][0+4] = 0.0; //cc[1][3]
				parmout.ccintorgb[3][0+1] = -0.005590489067568437; //cc[2][0]
				parmout.ccintorgb[3][0+2] = -0.22606669295472595; //cc[2][1]
				parmout.ccintorgb[3][0+3] = 1.303638667239014; //cc[2][2]
				parmout.ccintorgb[3][0+4] = 0.0; //cc[2][3]
				parmout.saturation = 100;
				break;
			case 5:
				parmout.vidimage.cs.mode = 1;
			case 4:
				parmout.vidimage.cs.order = 1;
				parmout.vidimage.wb.mode = 3;
				parmout.vidimage.wb.brightreference[0][0] = 0x0D65;
				parmout.vidimage.wb.brightreference[0][1] = 0x11D7;
				parmout.vidimage.wb.brightreference[0][2] = 0x0CDF;
				parmout.vidimage.wb.brighttarget[0][0] = 0x1010;
				parmout.vidimage.wb.brighttarget[0][1] = 0x0FF0;
				parmout.vidimage.wb.brighttarget[0][2] = 0x0FB0;
				parmout.vidimage.wb.darkreference[0][0] = 0x0000;
				parmout.vidimage.wb.gamma[0][0] = (int)((1/1.00)*1000.0);// gamma
				parmout.ccintorgb[1][0+1] = 0.7447257676586604; //cc[0][0]
				parmout.ccintorgb[1][0+2] = 0.4340397701280717; //cc[0][1]
				parmout.ccintorgb[1][0+3] = -0.17922730847564153; //cc[0][2]
				parmout.ccintorgb[1][0+4] = 0.0; //cc[0][3]
				parmout.ccintorgb[2][0+1] = -0.2400132649480424; //cc[1][0]
				parmout.ccintorgb[2][0+2] = 1.3708530777439665; //cc[1][1]
				parmout.ccintorgb[2][0+3] = -0.13608225160936124; //cc[1][2]
				parmout.ccintorgb[2][0+4] = 0.0; //cc[1][3]
				parmout.ccintorgb[3][0+1] = 0.01152612310591065; //cc[2][0]
				parmout.ccintorgb[3][0+2] = -0.09519628307589849; //cc[2][1]
				parmout.ccintorgb[3][0+3] = 1.1118755328273375; //cc[2][2]
				parmout.ccintorgb[3][0+4] = 0.0; //cc[2][3]
				parmout.saturation = 100;
				break;
			case 7:
				parmout.vidimage.cs.mode = 1;
			case 6:
				parmout.vidimage.cs.order = 1;
				parmout.vidimage.wb.mode = 3;
				parmout.vidimage.wb.brightreference[0][0] = 0x13CD;
				parmout.vidimage.wb.brightreference[0][1] = 0x0F33;
				parmout.vidimage.wb.brightreference[0][2] = 0x0B81;
				parmout.vidimage.wb.brighttarget[0][0] = 0x100E;
				parmout.vidimage.wb.brighttarget[0][1] = 0x102E;
				parmout.vidimage.wb.brighttarget[0][2] = 0x106E;
				parmout.vidimage.wb.darkreference[0][0] = 0x0000;
				parmout.vidimage.wb.gamma[0][0] = (int)((1/1.00)*1000.0);// gamma
				parmout.ccintorgb[1][0+1] = 0.6017064381252101; //cc[0][0]
				parmout.ccintorgb[1][0+2] = 1.0087522631872632; //cc[0][1]
				parmout.ccintorgb[1][0+3] = -0.7010481779987001; //cc[0][2]
				parmout.ccintorgb[1][0+4] = 0.0; //cc[0][3]
				parmout.ccintorgb[2][0+1] = -0.16538533178288506; //cc[1][0]
				parmout.ccintorgb[2][0+2] = 1.482446411607218; //cc[1][1]
				parmout.ccintorgb[2][0+3] = -0.31052655044472066; //cc[1][2]
				parmout.ccintorgb[2][0+4] = 0.0; //cc[1][3]
				parmout.ccintorgb[3][0+1] = -0.0046063180279556325; //cc[2][0]
				parmout.ccintorgb[3][0+2] = -0.20201031611747464; //cc[2][1]
				parmout.ccintorgb[3][0+3] = 1.4105682825005468; //cc[2][2]
				parmout.ccintorgb[3][0+4] = 0.0; //cc[2][3]
				parmout.saturation = 100;
				break;
			default:
				// identity
				parmout.vidimage.cs.mode = 0;
				parmout.vidimage.cs.order = 1;
				parmout.vidimage.wb.mode = 0;
				parmout.vidimage.wb.gamma[0][0] = (int)((1/1.00)*1000.0);// gamma
				parmout.saturation = 100;
				setIdentity(parmout.ccintorgb);
				break;
			}
			// The color matrix is copied to csintorgb only for modes with white balance enabled,
			// so the identity case leaves csintorgb untouched.
			if (parmout.vidimage.wb.mode != 0)
				LinearAlgebra.copy(parmout.ccintorgb, parmout.csintorgb);
			// The channel-0 values on row 0 are copied to the other channels, and row 0 is copied
			// to row 1. In the identity case the bright values come from the new Kpxvidimage's
			// defaults.
			for (int jdim = 0; jdim < 2; jdim++)
			{
				parmout.vidimage.wb.gamma[jdim][2] =
					parmout.vidimage.wb.gamma[jdim][1] =
						parmout.vidimage.wb.gamma[jdim][0] =
							parmout.vidimage.wb.gamma[0][0];
				parmout.vidimage.wb.darkreference[jdim][2] =
					parmout.vidimage.wb.darkreference[jdim][1] =
						parmout.vidimage.wb.darkreference[jdim][0] =
							parmout.vidimage.wb.darkreference[0][0];
				parmout.vidimage.wb.brighttarget[jdim][0] =
					parmout.vidimage.wb.brighttarget[0][0];
				parmout.vidimage.wb.brighttarget[jdim][1] =
					parmout.vidimage.wb.brighttarget[0][1];
				parmout.vidimage.wb.brighttarget[jdim][2] =
					parmout.vidimage.wb.brighttarget[0][2];
				parmout.vidimage.wb.brightreference[jdim][0] =
					parmout.vidimage.wb.brightreference[0][0];
				parmout.vidimage.wb.brightreference[jdim][1] =
					parmout.vidimage.wb.brightreference[0][1];
				parmout.vidimage.wb.brightreference[jdim][2] =
					parmout.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	}
}
