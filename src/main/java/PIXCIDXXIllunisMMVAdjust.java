/*
 * Builds and runs a capture-adjustment panel for one camera and frame-grabber unit, keeping two
 * states in step: the camera's own settings (camstate, driven through the serial control panel
 * pan_camctrl) and the grabber's trigger and timing settings (adjstate) that shape the video
 * format. Widget edits flow through muiAction into getMuiInput, then widgetsToCameraAndFormat
 * encodes them into the format's PRINC, exsync and prin fields via ratecalc and framemode. Camera
 * changes flow the other way through cameraToFormatAndWidgets, and loaded formats come back
 * through formatToCameraAndWidgets. Per-unit state lives in the shared keeper arrays, seeded by
 * the constructor and written back on dispose so a reopened panel resumes where it left off. A
 * nested white-balance panel supplies color presets and an iterative per-channel gain calibration
 * for the color submodels.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 *	<P>
 *	This panel allows adjustment of Illunis MMV and ES
 *	cameras and frame grabbers.
 *	</P>
 */

class PIXCIDXXIllunisMMVAdjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
{

	/**
	 * Shared holder of per-unit arrays indexed by getUnitID(); the panel works on clones taken at
	 * construction and stores its results back in dispose.
	 */
	final PIXCIDXXIllunisMMVParms keeper = PIXCIDXXIllunisMMVParms.keeper;
	/**
	 * ni_framerate and ni_trigerate both read and write adjstate.framerate; flp_framerate shows
	 * only one of them at a time.
	 */
	MuiNumInput
		ni_exposure,
		ni_framerate,
		ni_trigerate;
	MuiListInput
		lst_triggerMode,
		lst_triginput;
	MuiDoxInput
		dox_trigmode;
	MuiFlip
		flp_framerate;
	/**
	 * Grabber-side trigger and timing values, cloned from the keeper copy unless option bit 1
	 * forces a fresh one; also assigned to captadjparms so the base class works on the same
	 * object.
	 */
	PIXCIDXXIllunisMMVState
		adjstate = null;
	/**
	 * Also stored as the base-class camctrl; most camera reads in this class go through it, so it
	 * must exist before any widget is built or any callback runs.
	 */
	IllunisMMVControl
		pan_camctrl;
	String
		camtitle;
	int
		submodel;
	/**
	 * card is the outer tab set (Capt, Preset, Color) and card0 the inner capture tabs;
	 * setMuiDisable uses both tab names to jump to the trigger settings.
	 */
	MuiCard
		card,
		card0;
	MuiBoxN
		box_trig;

	/**
	 * Option bits used here: 1 discards saved camera and adjustment state, 4 discards saved serial
	 * parameters, 2 omits the Note tab, and 0x40 defers hook installation and passes 8192 instead
	 * of 0 to the control panel. Order matters: keeper state is seeded before camstate is cloned,
	 * the control panel exists before widgets are built, and widgets exist before getMuiInput and
	 * setMuiDisable read them.
	 */
	public PIXCIDXXIllunisMMVAdjust(
		MuiFrame mui0,
		Kpxlib pxlib,
		VideoImageObj videoobj,
		ImageVorkerVideo imagevorker,
		int adjoptions,
		int submodel,
		String camtitle
	) {
		super(mui0,pxlib,videoobj,imagevorker,true,adjoptions);
		this.camtitle = camtitle;
		this.submodel = submodel;

		// A missing or reset per-unit camera state is replaced by a default so the clone below
		// never sees null.
		if (
			(adjoptions&1) != 0 ||
			keeper.camstate[getUnitID()] == null
		)
			keeper.camstate[getUnitID()] = new IllunisMMVState();
		if (
			(adjoptions&1) != 0 ||
			keeper.adjstate[getUnitID()] == null
		)
			captadjparms = adjstate = new PIXCIDXXIllunisMMVState();
		else
			captadjparms = adjstate = (PIXCIDXXIllunisMMVState)
				keeper.adjstate[getUnitID()].clone();
		// With a live video object, an existing serial setup is marked open again unless the saved
		// camera state's ctrlmode has the one value tested below; with no video object, null
		// serial objects go to the control panel instead.
		if (
			(adjoptions&4) != 0 ||
			keeper.camlinkparm[getUnitID()] == null
		)
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(videoobj != null);
		else if (videoobj != null)
		{
			if (keeper.camstate[getUnitID()].ctrlmode != 0x006f)
			{
				keeper.camlinkparm[getUnitID()].open = 1;
			}
		}

		// Working copy; the keeper entry is replaced only in dispose.
		camstate = (IllunisMMVState) keeper.camstate[getUnitID()].clone();
		camctrl = pan_camctrl =
			new IllunisMMVControl(
				this,
				(IllunisMMVState)camstate,
				(videoobj == null)?
					nullPxlibCameraLinkSerialControlParms():
					keeper.camlinkparm[getUnitID()],
				camtitle,
				cameraName(submodel),
				(videoobj == null)?
					nullPxlibCameraLinkSerialControl():
					new KxclibCamLinkSerialControl(pxlib,getUnitID()),
				"",
				((adjoptions&0x40) == 0)? 0: 8192
			);

// [Camera] Control

		MoiFrases mfr = new MoiFrases(this.getClass());

// -- Acquisition --
		lst_triggerMode = new MuiListInput(
			this,
			new RefIntVar(
				((IllunisMMVState)camstate).triggerMode
			),
			mfr,
			"Camera Trigger Mode",
			MuiStyle.intWidth,
			true,
			32
		);
		// Items carry two-character codes built by IntX.CC; setMuiDisable, framemode and the
		// format methods compare the camera's triggerMode against these same codes.
		lst_triggerMode.addItem(mfr,"Free-Run",IntX.CC('F','R'));
		lst_triggerMode.addItem(mfr,"Trig. Prog.",IntX.CC('T','P'));
		lst_triggerMode.addItem(mfr,"Trig. Manual",IntX.CC('T','M'));
		lst_triggerMode.addItem(mfr,"Trig. Double Exp.",IntX.CC('T','D'));
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(mfr,"Camera's operating mode; a duplicate"+
			" of the Trigger Mode control for convenience."+
			" See the Illunis camera's manual for more information.");

// Adjustment [Widgets]

// -- Trigger --
		dox_trigmode = new MuiDoxInput(
			this,
			new RefIntVar(adjstate.trigmode),
			-1,
			true,
			131072
		);
		// Item characters 's' and 'c' are stored in adjstate.trigmode; other methods test them as
		// 0x73 and 0x63 (or 115 and 99), the same character values.
		dox_trigmode.addItem(mfr,"Single Shot",'s',true);
		dox_trigmode.addItem(mfr,"Continuous",'c',true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(mfr,"In camera modes where"+
			" initiation of each exposure is controlled"+
			" externally (to the camera),"+
			" whether the frame grabber is to continuously"+
			" generate periodic exposure pulses.");
		lst_triginput = new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			mfr,
			"Trigger Input",
			MuiStyle.intWidth,
			true,
			32
		);
		// Stored characters 'n', '+', '-' and 'b' appear elsewhere as 0x6e, 0x2b, 0x2d and 0x62
		// (or 110, 43, 45, 98), the same character values.
		lst_triginput.addItem(mfr,"None",'n');
		lst_triginput.addItem(mfr,"Rising Edge",'+');
		lst_triginput.addItem(mfr,"Falling Edge",'-');
		lst_triginput.addItem(mfr,"Snap Button",'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(mfr,"In camera modes where initiation of"+
			" each exposure is controlled externally"+
			" (to the camera),"+
			" how each single exposure is to be triggered:"+
			" None (for use with Continuous),"+
			" the rising edge of an external trigger,"+
			" the falling edge of an external trigger,"+
			" or by clicking Snap.");
		// Bounds in microseconds: one tick of 1024 camera clocks is the minimum, and 2^7 prescale
		// times 2^16 counts of that tick is the maximum, matching the largest prescaler and 16-bit
		// count ratecalc can encode. For example, if camclock/1e6 were 40, the minimum would be
		// 25.6.
		ni_exposure = new MuiNumInput(
			this,
			mfr,
			"Controlled Exposure",
			null,
			new RefDblVar(adjstate.exposure), new MoiConstraintDblTime
			(
				1024.0 / (adjstate.camclock/1e6),
				1024.0 * Math.pow(2,7.0) * Math.pow(2,16.0) /
					(adjstate.camclock/1e6)
			),
			new MoiStrDblTime('f',3,MuiStyle.intWidth,15,1,1),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth,-1069481952
		);
		ni_exposure.setTip(mfr,"In camera modes where"+
			" the duration of each exposure is controlled"+
			" externally (to the camera)"+
			" and by the frame grabber,"+
			" the duration of the exposure pulses.");
		// The 500 upper bound is replaced by adjstate.maxframerate in setMuiConstraints once the
		// camera timing is known.
		ni_framerate = new MuiNumInput(
			this,
			mfr,
			"Controlled Frame Rate",
			null,
			new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(
				0.003,
				500.0
			),
			new MoiStrDblFreq('f',3,MuiStyle.intWidth,0xc0006,0x40000,0x40000),
			new MoiIncDecDbl(1.0,1.0,5,4),
			MuiStyle.intWidth,-1069481952
		);
		ni_framerate.setTip(mfr,"In camera modes where"+
			" the initiation of each exposure is"+
			" controlled externally (to the camera)"+
			" and where the frame grabber is generating periodic exposure"+
			" pulses,"+
			" the period, or rate, of the exposure pulses.");
		// Bound to the same framerate variable as ni_framerate but formatted with different flags;
		// setMuiDisable chooses which of the two the flip shows.
		ni_trigerate = new MuiNumInput(
			this,
			mfr,
			"Min. Retrigger Period",
			null,
			new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(
				0.003,
				500.0
			),
			new MoiStrDblFreq('f',3,MuiStyle.intWidth,0xc0060,0x20,0x40000),
			new MoiIncDecDbl(1.0,1.0,5,4),
			MuiStyle.intWidth,-1069481952
		);
		ni_trigerate.setTip(mfr,"The minimum period after"+
			" application of one trigger during which any additional"+
			" triggers to the frame grabber are ignored.");

// [Resolution] Adjustment [Widgets]

		if (submodel == 822 || submodel == 9474 || submodel == 9476)
		{
			// Only submodels 822, 9474 and 9476 get the white-balance panel and Bayer widgets; the
			// layout and dispose test these for null before using them.
			pan_whitebalance2 = new WhiteBalance2Panel(
				pan_camctrl,
				pxlib,
				videoobj,
				imagevorker,
				keeper.wbparm[getUnitID()],
				0x209
			);

			addBayerSharpenWidget(mfr);
			addBayerAlgWidget(mfr);
		}

		// Face 'f' shows the frame-rate input and face 't' the retrigger-period input; both share
		// one grid slot in the trigger box.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f',ni_framerate);
		flp_framerate.addFlip('t',ni_trigerate);

		// A null source reads every widget into adjstate, so adjstate holds widget-rounded values
		// before the first enable pass.
		getMuiInput(null);
		setMuiDisable(camstate);

// Box [Arrangement]

// -- Trigger --
		box_trig = new MuiBoxN(
			mfr,
			"Trigger",
			new GridBagLayout(),
			3407872
		);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,lst_triggerMode);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,flp_framerate);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,lst_triginput);
		AwtX.gridBagAdd(
			box_trig,0,-1,1,1,GridBagConstraints.EAST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50)
		);

// [Resolution] [Box]

		MuiBoxN box_adj = new MuiBoxN(
			mfr,
			"Resolution",
			new GridBagLayout(),
			3407872
		);
		if (ni_sharpen != null)
			AwtX.gridBagAdd(box_adj,0,-1,1,1,GridBagConstraints.EAST,ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(box_adj,0,-1,1,1,GridBagConstraints.EAST,lst_bayeralg);
		AwtX.gridBagAdd(box_adj,0,-1,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets()
		);
		AwtX.gridBagAdd(box_adj,0,-1,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoisub
		);

// [Note]

		MuiBoxN box_note = new MuiBoxN(
			mfr,
			"Note",
			new GridBagLayout(),
			3407872
		);
		addPreliminaryWarning(box_note);

// Cards

		card0 = new MuiCard(393216);
		// Bit 2 of adjoptions suppresses the Note tab; "Trig" is always added, and setMuiDisable
		// switches to it by name.
		if ((adjoptions&2) == 0)
			card0.addCard(mfr,"!!","Capt !!",box_note);
			
		card0.addCard(mfr,"Buf","Capt Buf",box_bufs);
		card0.addCard(mfr,"Res","Capt Res",box_adj);
		card0.addCard(mfr,"Trig","Capt Trig",box_trig);
		card = new MuiCard(1310720);
		card.addCard(
			mfr,"Capt",
			new MuiBox1(mfr,"Capture",
				new MuiBorderPanel(
					null,null,card0,null,box_live
				)
			)
		);

		card.addCard(mfr,"Preset",pan_saved);
		if (pan_whitebalance2 != null)
			card.addCard(mfr,"Color",new MuiBox1(mfr,"Color & White Balance",pan_whitebalance2));

// Install [Widgets]

		this.swingSetLayout(new BorderLayout());
		// The outer title is the board name when there is no video object, else the model name of
		// the unit's configured model.
		this.swingAdd("Center",new MuiBox1(((videoobj == null)? pxlib.getBoardName(): pxlib.modelName(pxlib.getConfModel(videoobj.getUnitID()),true)),card));
		this.swingAdd("East",new MuiBox1(camtitle,pan_camctrl));
			
// [Show]

		this.pack();
		this.setDefaultLocation();
		this.setVisible(true);
		// With option 0x40 the base hooks are not installed here; the overriding setHooks installs
		// them after calling showAndTell on the control panel.
		if ((adjoptions&0x40) == 0)
			super.setHooks();
	}
	/**
	 * The instanceof test is also false when pan_camctrl is null, so showAndTell is skipped in
	 * that case.
	 */
	protected void setHooks()
	{
		if (
			(_options&0x40) != 0 &&
			pan_camctrl instanceof IllunisMMVControl
		)
		{
			pan_camctrl.showAndTell();
		}
		super.setHooks();
	}
	/**
	 * Writes camera state, serial parameters, a clone of adjstate and white-balance parameters
	 * back into keeper for this unit, then disposes the control panel and the base panel.
	 */
	public void dispose()
	{
		if (pan_camctrl != null)
		{
			// The cast fails if the control panel reports a state of another type; the previously
			// saved camera state is then kept.
			try
			{
				keeper.camstate[getUnitID()] =
					(IllunisMMVState)pan_camctrl.getCameraState();
			}
			catch (ClassCastException cce)
			{
			}
			// Serial parameters are stored only when their class name matches the stored entry's;
			// otherwise the stored parameters stay.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.camlinkparm[getUnitID()].getClass().getName()
			))
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
					pan_camctrl.getRS232Parms();
			keeper.adjstate[getUnitID()] = (PIXCIDXXIllunisMMVState)
				adjstate.clone();
		}
		// The control panel is disposed only after its state has been copied out above.
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();
		super.dispose();
	}
	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}
	protected void snapExsyncParameters(
		RefString ret,
		Object[] args
	) {
		// Exsync snap parameters are taken from the trigger box and the trigger-mode list.
		snapParameters(ret,args,box_trig,lst_triggerMode);
	}
	void getMuiInput(Object source)
	{
		// trigmode, triginput and exposure are always copied; each framerate widget is copied only
		// when it is the source or source is null. With a null source ni_trigerate is read last,
		// so its value prevails.
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		if (source == null || source == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (source == null || source == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(source);
	}
	void setMuiInput()
	{
		// Both framerate widgets receive the same adjstate.framerate value.
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);
		lst_triggerMode.updateVar(((IllunisMMVState)camstate).triggerMode);
		super.setMuiInput();
	}
	/**
	 * Both frame-rate widgets get maxframerate from the latest timing pass as their upper bound,
	 * and the stored rate is clamped to match. For example, maxframerate 30 with framerate 45
	 * yields 30, and framerate 0.001 yields 0.003.
	 */
	void setMuiConstraints(
		CameraState camstate,
		Kpxvidstate vidstate
	) {
		IllunisMMVState
			st = (IllunisMMVState) camstate;
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
			0.003,
			adjstate.maxframerate
		));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
			0.003,
			adjstate.maxframerate
		));
		adjstate.framerate = Math.min(
			adjstate.maxframerate,
			Math.max(
				0.003,
				adjstate.framerate
			)
		);
		super.setMuiConstraints(camstate,vidstate);
	}
	void setMuiDisable(
		CameraState camst,
		Kpxvidstate vidstate
	) {
		// Camera state
		IllunisMMVState st = (IllunisMMVState)camst;
		// Active flags are captured before being recomputed, so the change test below can spot
		// widgets that were just enabled.
		boolean
			b_dt = false,
			b_fr = false,
			b_fd = false,
			b_ti = false,
			b_tr = false;
		lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		b_dt = dox_trigmode.getActive();
		b_ti = lst_triginput.getActive();
		b_fr = ni_framerate.getActive();
		b_fd = ni_exposure.getActive();
		b_tr = ni_trigerate.getActive();
		// Trigger mode and input apply in any camera mode except 'F','R'. Frame rate also needs
		// input 'n' (None) with trigmode 'c' (Continuous), and exposure applies only in 'T','M'.
		dox_trigmode.setActive(st.triggerMode != IntX.CC('F','R'), 0);
		ni_framerate.setActive(
			adjstate.triginput == 0x6e && adjstate.trigmode == 0x63 &&
			st.triggerMode != IntX.CC('F','R'), 0);
		ni_exposure.setActive(st.triggerMode == IntX.CC('T','M'), 0);
		lst_triginput.setActive(st.triggerMode != IntX.CC('F','R'), 0);
		// The retrigger period applies to edge inputs '+' and '-' in any camera mode, and the flip
		// then shows it in place of the frame rate.
		ni_trigerate.setActive(
			adjstate.triginput == 0x2b ||
			adjstate.triginput == 0x2d, 0
		);
		flp_framerate.setFlip(
			(adjstate.triginput == 0x2b || adjstate.triginput == 0x2d)?
				't': 'f'
		);
		// When any trigger widget becomes newly usable, the Capt tab and its Trig subtab are
		// brought forward; an IllegalArgumentException from setCard is ignored.
		if (
			!b_dt && dox_trigmode.getActive()		// Newly enabled widget
		||	!b_ti && lst_triginput.getActive()
		||	!b_fr && ni_framerate.getActive()
		||	!b_fd && ni_exposure.getActive()
		||	!b_tr && ni_trigerate.getActive()
		)
		{
			try
			{
				if (
					card != null &&
					card0 != null
				)
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch (IllegalArgumentException iae)
			{
			}
		}
		super.setMuiDisable(camst,vidstate);
	}
	/**
	 * Works backwards from a loaded video format to the camera's binning, scan area and tap count,
	 * and to the grabber's exposure, frame rate and trigger choices.
	 */
	void formatToCameraAndWidgets(
		CameraState camstate,
		Kpxvidstate old
	) {
		IllunisMMVState st = (IllunisMMVState) camstate;
		int btmp;
		double dtmp;
		int
			y = pan_camctrl.infoMaxHeight(),
			x = pan_camctrl.infoMaxWidth();

		// Binning keeps the vertical factor in the low bits (mask 0x1f) and the horizontal factor
		// at bit 8 (mask 0xf00). For example, binning 0x0201 on a 1024 by 1024 sensor expects x
		// 512 and y 1024. Both factors must be nonzero, or the integer division throws
		// ArithmeticException.
		y /= (st.binning&0x1f)>>0;
		x /= (st.binning&0xf00)>>8;
		if (st.partialScan != 0)
			y =  st.aoiHeight/((st.binning&0x1f)>>0);
		// When the format width differs, horizontal binning becomes full width over format width
		// and the low byte is kept; for example, 1024 over 512 stores 2<<8.
		if (old.vidformat.xviddim[1] != x)
		{
			st.binning &= 0xff;
			st.binning |= (pan_camctrl.infoMaxWidth()/old.vidformat.xviddim[1])<<8;
		}
		// A height mismatch is treated as a partial scan: vertical binning resets to 1, the
		// horizontal bits (0xf00) are kept, and the format height becomes the AOI height.
		if (old.vidformat.yviddim[1] != y)
		{
			st.binning &= 0xf00;
			st.binning |= 1;
			st.partialScan = 1;
			st.aoiHeight = old.vidformat.yviddim[1];
		}
		st.taps = old.vidformat.is.pixelsperclock;
		// One tick is 1024 camera clocks; exsync and prin are 16-bit counts, and PRINC bits 7-9
		// (0x380) hold a power-of-two prescaler, undoing what ratecalc stores.
		dtmp = 1024 / adjstate.camclock;
		btmp = old.xcdxxformat.exsync&0xffff;
		int inc = old.xcdxxformat.prin&0xffff;
		int mux = (old.xcdxxformat.PRINC&0x380)>>7;

		// For example, exsync 1000, prin 3000 and mux 2 give 4000 exposure ticks and 12000 gap
		// ticks. Exposure is then stored in microseconds and framerate as one over the 16000-tick
		// period in seconds.
		double locexp = btmp * dtmp * Math.pow(2,(double)mux);
		double locper = inc * dtmp * Math.pow(2,(double)mux);
		adjstate.exposure = locexp*1.0e+6;
		adjstate.framerate = 1.0/(locexp+locper);
		// In camera modes 'T','P' and 'F','R', exposure comes from the camera's own millisecond
		// values instead; free-run also sets the input to 'n'.
		if (st.triggerMode == IntX.CC('T','P'))
		{
			adjstate.exposure = st.exposureTPD*1000.0;	// ms --> us
		}

		if (st.triggerMode == IntX.CC('F','R'))
		{
			adjstate.exposure = st.exposure*1000.0;
			adjstate.triginput = 'n';
		}
		// PRINC
		switch (old.xcdxxformat.PRINC&0x13)
		{
			case 0: case 16:
				adjstate.triginput = 98;
				adjstate.trigmode = 115;
				break;
			case  1: case  3:
				adjstate.triginput = 43;
				adjstate.trigmode = 115;
				break;
			case 17: case 19:
				adjstate.triginput = 45;
				adjstate.trigmode = 115;
				break;
			case  2: case 18:
				adjstate.triginput = 110;
				adjstate.trigmode = 99;
				break;
			default:
				break;
		}
		framemode(old);
		super.formatToCameraAndWidgets(camstate,old);
	}
	/**
	 * Works forward from the camera settings: sets line and frame timing constants by tap count,
	 * then the format's bit depth, dimensions and tap layout, then the frame-rate limit, and
	 * finally the trigger counts.
	 */
	void cameraToFormatAndWidgets(
		CameraState camstate,
		Kpxvidstate vidstate
	) {
		IllunisMMVState st = (IllunisMMVState) camstate;

		// Frame limits
		if (st.taps == 2)
		{
			// Two-tap timing uses its own constants and, unless the width is already pinned to the
			// maximum, forces full width per horizontal binning (bits 8-15 here).
			adjstate.hcount = 692;
			adjstate.vsynctime = 167.1e-06;
			if ((vidstate.vidres.x.setmaxvidsamples&1) == 0)
			{
				vidstate.vidformat.xviddim[1] =
					pan_camctrl.infoMaxWidth()/
					((st.binning&0xff00)>>8);
				vidstate.vidres.x.setmaxdatsamples = 1;
				vidstate.vidres.x.setmaxvidsamples = 1;
			}
		}
		else
		{
			adjstate.hcount = 1194;
			adjstate.vsynctime = 269.3e-06;
		}
		// vcount is the scanned rows plus six: the AOI height in partial scan, else the full
		// sensor height.
		if (st.partialScan != 0)
			adjstate.vcount = 6+st.aoiHeight;
		else
			adjstate.vcount = 6+pan_camctrl.infoMaxHeight();
		vidstate.vidformat.dat.pixbits[0][0][0] = st.bitWidth;
		vidstate.vidformat.dat.pixbits[0][0][1] = st.bitWidth;
		switch (st.bitWidth)
		{
			// 8-bit pixels take one memory unit with a dimension-3 factor of 4, and 10-bit pixels
			// take two with factor 2; other widths leave these fields unchanged.
			case  8:
				vidstate.vidformat.dat.pixmems[0] = 1;
				vidstate.vidformat.xviddim[3] = 4;
				vidstate.vidformat.xdatdim[3] = 4;
				break;
			case 10:
				vidstate.vidformat.dat.pixmems[0] = 2;
				vidstate.vidformat.xviddim[3] = 2;
				vidstate.vidformat.xdatdim[3] = 2;
				break;
			default:
				break;
		}
		if (st.partialScan != 0)
		{
			vidstate.vidformat.yviddim[1] = st.aoiHeight/
				((st.binning&0x1f)>>0);
			adjstate.vcount = 6+st.aoiHeight;
		}
		else
		{
			vidstate.vidformat.yviddim[1] =
				pan_camctrl.infoMaxHeight()/
				((st.binning&0x1f)>>0);
			adjstate.vcount = 6+pan_camctrl.infoMaxHeight();
		}
		// The width is reset to full width over horizontal binning when it differs; for example,
		// 1024 with factor 2 gives 512.
		if (vidstate.vidformat.xviddim[1] !=
			pan_camctrl.infoMaxWidth()/
			((st.binning&0xf00)>>8))
		{
			vidstate.vidformat.xviddim[1] =
				pan_camctrl.infoMaxWidth()/
				((st.binning&0xf00)>>8);
			vidstate.vidres.x.setmaxdatsamples = 1;
			vidstate.vidres.x.setmaxvidsamples = 1;
		}

		vidstate.vidformat.is.pixelsperclock = st.taps;
		vidstate.vidimage.mt.mode = (st.taps == 2)?
			1:
			0;
		vidstate.vidimage.mt.arg[0] = (st.taps==2)? 1: 0;

		// minframetime in seconds is readout clocks over camclock plus the vsync time; for
		// example, hcount 1194 and vcount 1030 give 1229820 clocks. maxframerate also adds
		// exposure (microseconds) and exposureTPD (milliseconds), each converted to seconds.
		adjstate.minframetime = adjstate.hcount*adjstate.vcount /
			adjstate.camclock + adjstate.vsynctime;
		adjstate.maxframerate = 1.0/(adjstate.minframetime +
			adjstate.exposure/1.0e+6 +
			st.exposureTPD/1.0e+3);
		// In 'T','P' the exposure is taken from exposureTPD alone, so the limit counts it only
		// once.
		if (st.triggerMode == IntX.CC('T','P'))
		{
			adjstate.exposure = st.exposureTPD*1000.0;	// ms --> us
			adjstate.maxframerate = 1.0/(adjstate.minframetime +
				st.exposureTPD/1.0e+3);
		}
		// In 'T','M' no counts are computed: the trigger is forced to single shot with input None,
		// PRINC bits 0 and 1 are cleared, and both counts are set to 1.
		if (st.triggerMode != IntX.CC('T','M'))
			ratecalc(camstate,vidstate);
		else
		{
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			vidstate.xcdxxformat.PRINC &= ~1;			// reset
			vidstate.xcdxxformat.PRINC &= ~2;
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}
		// Bit 0x40 of PRINC is cleared in every camera mode before field periodicity is set.
		vidstate.xcdxxformat.PRINC &= ~0x40;
		framemode(vidstate);
		super.cameraToFormatAndWidgets(camstate,vidstate);
	}
	/**
	 * Encodes the widget choices into the format's PRINC and exsync/prin. PRINC restarts from 0x08
	 * on each call, so only bits set below survive.
	 */
	void widgetsToCameraAndFormat(
		CameraState camstate,
		Kpxvidstate vidstate,
		Object source
	)
	{
		IllunisMMVState st = (IllunisMMVState) camstate;

		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;
		vidstate.xcdxxformat.PRINC |= 0x08;

		// If user chooses TI != None, TM = Single
		if (source == lst_triginput && pxlib != null && adjstate.triginput != 0x6e)
		{
			// Choosing an input other than None forces single shot, and choosing Continuous forces
			// input None. Each rule fires only when its own widget is the source and pxlib is
			// non-null.
			adjstate.trigmode = 's';
		}

		// If user chooses TM = Continuous, TI = None
		if (source == dox_trigmode && pxlib != null && adjstate.trigmode == 0x63)
		{
			adjstate.triginput = 0x6e;
		}

		// Continuous mode: always ready to trigger or expose
		if (adjstate.trigmode == 0x63)
		{
			// Continuous sets bit 0x02 here; the input switch below can also set it.
			vidstate.xcdxxformat.PRINC |= 0x02;
		}

		// Exposure overrides
		adjstate.maxframerate = 1.0/(adjstate.minframetime +
			adjstate.exposure/1.0e+6 +
			st.exposureTPD/1.0e+3);
		// maxframerate was just recomputed from the current exposure; after an exposure edit the
		// frame rate jumps to that new maximum.
		if (source == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;

		// Input encoding: '+' sets bits 0 and 1 and clears 0x10, '-' sets all three, 'b' clears
		// bits 0 and 1, and 'n' clears only bit 0, so Continuous keeps bit 1.
		// formatToCameraAndWidgets decodes these same patterns.
		switch (adjstate.triginput)
		{
			case 0x2b:
				vidstate.xcdxxformat.PRINC |= 0x02;
				vidstate.xcdxxformat.PRINC |= 0x01;
				vidstate.xcdxxformat.PRINC &= ~0x10;
				break;
			case 0x2d:
				vidstate.xcdxxformat.PRINC |= 0x02;
				vidstate.xcdxxformat.PRINC |= 0x01;
				vidstate.xcdxxformat.PRINC |= 0x10;
				break;
			case 0x62:
				vidstate.xcdxxformat.PRINC &= ~0x01;
				vidstate.xcdxxformat.PRINC &= ~0x02;
				break;
			case 0x6e:
				vidstate.xcdxxformat.PRINC &= ~0x01;
				break;
			default:
				break;
		}
		// ratecalc must run before framemode, which reads PRINC bit 0.
		ratecalc(camstate,vidstate);
		framemode(vidstate);
		super.widgetsToCameraAndFormat(camstate,vidstate,source);
	}
	// Converts exposure and frame rate into exsync/prin counts and a prescaler
	private void ratecalc(
		CameraState camstate,
		Kpxvidstate vidstate
	) {
		IllunisMMVState st = (IllunisMMVState) camstate;
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;
		// Exposure and the rest of each frame period are converted to tick counts, with the gap at
		// least minframetime. For example, 1000 µs of exposure at 100 Hz leaves a 0.009 s gap.
		double tick = 1024.0 / adjstate.camclock;
		double exptime = adjstate.exposure / 1.0e+6;
		double gaptime = 1.0 / adjstate.framerate - exptime;
		double mingaptime = Math.max(adjstate.minframetime, gaptime);
		double expcnt = exptime / tick;
		double gapcnt = mingaptime / tick;
		int mux = 0;
		// Both counts are halved together until they fit in 16 bits, raising the prescaler up to
		// 7. For example, expcnt 300000 becomes 150000, 75000 and then 37500, with mux 3.
		while (mux < 7 && ((int)expcnt > 65535 || (int)gapcnt > 65535))
		{
			expcnt /= 2.0;
			gapcnt /= 2.0;
			mux++;
		}
		// The loop ends at 7 at most, the largest prescaler, and counts still too large are capped
		// at 65535.
		if (mux >= 7)
		{
			mux = 7;
			expcnt = Math.min(expcnt, 65535.0);
			gapcnt = Math.min(gapcnt, 65535.0);
		}
		// For any input other than None the triggers set the period, so the gap count is 1.
		if (adjstate.triginput != 0x6e)
			gapcnt = 1.0;
		// Both counts are at least 1; the prescaler goes into PRINC bits 7-9 (0x380) after they
		// are cleared.
		double exsynccnt = Math.max(1.0, expcnt);
		double princnt = Math.max(1.0, gapcnt);
		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.PRINC |= mux << 7;
		// The cast to short keeps the low 16 bits; formatToCameraAndWidgets masks with 0xffff to
		// read them back unsigned.
		vidstate.xcdxxformat.exsync = (short) IntX.round(exsynccnt);
		vidstate.xcdxxformat.prin = (short) IntX.round(princnt);
	}
	/**
	 * Sets field periodicity from the PRINC trigger bits and trigmode. With bit 0 set it is 8 for
	 * Continuous and 2 for single shot; low bits 2 give 1, low bits 0 give 4, and free-run always
	 * gives 1. Any other combination leaves the field unchanged.
	 */
	private void framemode(
		Kpxvidstate vidstate
	) {
		IllunisMMVState st = (IllunisMMVState) this.camstate;
		if (
			(vidstate.xcdxxformat.PRINC&1) == 1 && adjstate.trigmode == 0x63 &&
			st.triggerMode != IntX.CC('F','R')
		)
			vidstate.vidformat.is.fieldperiodicity = 8;
		else if (
			(vidstate.xcdxxformat.PRINC&1) == 1 && adjstate.trigmode == 0x73 &&
			st.triggerMode != IntX.CC('F','R')
		)
			vidstate.vidformat.is.fieldperiodicity = 2;
		else if (
			(vidstate.xcdxxformat.PRINC&3) == 2 &&
			st.triggerMode != IntX.CC('F','R')
		)
			vidstate.vidformat.is.fieldperiodicity = 1;
		else if (
			(vidstate.xcdxxformat.PRINC&3) == 0 &&
			st.triggerMode != IntX.CC('F','R')
		)
			vidstate.vidformat.is.fieldperiodicity = 4;
		if (st.triggerMode == IntX.CC('F','R'))
			vidstate.vidformat.is.fieldperiodicity = 1;
	}
	/**
	 * A window that differs from the full sensor size turns on partial scan, with top and height
	 * rounded down to even and the height at least 2; for example, nwy 7 and ydim 5 give top 6 and
	 * height 4. A full frame turns partial scan off and pins both axes to their maximum per
	 * binning.
	 */
	protected void aoiToWidgetsAndCameraAndFormat(
		CameraState camstate,
		Kpxvidstate vidstate,
		Jpxywindow image,
		Jpxywindow camera,
		Jpxywindow format
	) {
		IllunisMMVState state = (IllunisMMVState)camstate;	// Currently set camera parms
		int y;
		if (
			format != null && (
				format.xdim() != pan_camctrl.infoMaxWidth()   ||
				format.ydim() != pan_camctrl.infoMaxHeight()
			)
		)
		{
			y = 2;
			state.aoiTop = y*(format.nwy/y);
			state.aoiHeight = Math.max(y,y * (format.ydim() / y));
			vidstate.vidformat.yviddim[1] = state.aoiHeight;
			state.partialScan = 1;
			// With two taps no horizontal cropping is applied; the width stays full per binning.
			if (state.taps == 2)
			{
				vidstate.vidformat.xviddim[1] =
					pan_camctrl.infoMaxWidth()/
					((state.binning&0xff00)>>8);
				vidstate.vidres.x.setmaxdatsamples = 1;
				vidstate.vidres.x.setmaxvidsamples = 1;
			}
			else
			{
				// Otherwise the width is rounded down to a multiple of lcm(2, xdatdim[3]), at
				// least one such multiple, and the offset to a multiple of lcm(2, xvidoffset[3]).
				// For example, with xdatdim[3] 4 a width of 301 becomes 300.
				int
					xdd = Math.max(1,vidstate.vidformat.xdatdim[3]),
					xvo = Math.max(1,vidstate.vidformat.xvidoffset[3]),
					x1 = IntX.lcm(2,xdd),
					x2 = IntX.lcm(2,xvo);
	
				vidstate.vidres.x.setmaxdatsamples = 0;
				vidstate.vidres.x.setmaxvidsamples = 0;
				vidstate.vidres.x.setmidvidoffset = 0;
				vidstate.vidres.x.vidsamples =
				vidstate.vidres.x.datsamples = Math.max(
					x1,
					x1 * (format.xdim() / x1)
				);
				vidstate.vidres.x.vidoffset = x2*(format.nwx/x2);
			}
		}
		else
		{
			// Full frame
			state.partialScan = 0;
			vidstate.vidformat.yviddim[1] =
				pan_camctrl.infoMaxHeight()/
				((state.binning&0xff)>>0);
			vidstate.vidformat.xviddim[1] =
				pan_camctrl.infoMaxWidth()/
				((state.binning&0xff00)>>8);
			vidstate.vidres.x.setmaxdatsamples = 1;
			vidstate.vidres.x.setmaxvidsamples = 1;
			vidstate.vidres.y.setmaxdatsamples = 1;
			vidstate.vidres.y.setmaxvidsamples = 1;
		}
	}
	/**
	 * Capture-sub is enabled in full scan, and in partial scan only while all four sample counts
	 * still equal the full binned size.
	 */
	protected boolean isCaptureSubEnabled(CameraState state, Kpxvidstate vidstate)
	{
		IllunisMMVState istate = (IllunisMMVState)state;
		if (istate.partialScan == 0)
		{
			return  true;
		}
		if (
			(vidstate.vidres.x.vidsamples == pan_camctrl.infoMaxWidth()/((istate.binning&0xff00)>>8)) &&
			(vidstate.vidres.x.datsamples == pan_camctrl.infoMaxWidth()/((istate.binning&0xff00)>>8)) &&
			(vidstate.vidres.y.vidsamples == pan_camctrl.infoMaxHeight()/((istate.binning&0xff)>>0)) &&
			(vidstate.vidres.y.datsamples == pan_camctrl.infoMaxHeight()/((istate.binning&0xff)>>0))
		)
		{
			return  true;
		}
		return  false;
	}
	/**
	 * Capture-all is enabled in partial scan, and in full scan only when some sample count differs
	 * from the full binned size.
	 */
	protected boolean isCaptureAllEnabled(CameraState state, Kpxvidstate vidstate)
	{
		IllunisMMVState istate = (IllunisMMVState)state;
		if (istate.partialScan != 0)	// resetting aoiall
		{
			return  true;
		}
		if (
			(vidstate.vidres.x.vidsamples == pan_camctrl.infoMaxWidth()/((istate.binning&0xff00)>>8)) &&
			(vidstate.vidres.x.datsamples == pan_camctrl.infoMaxWidth()/((istate.binning&0xff00)>>8)) &&
			(vidstate.vidres.y.vidsamples == pan_camctrl.infoMaxHeight()/((istate.binning&0xff)>>0)) &&
			(vidstate.vidres.y.datsamples == pan_camctrl.infoMaxHeight()/((istate.binning&0xff)>>0))
		)
		{
			return  false;
		}
		return  true;
	}
	/**
	 * Trigger-mode edits are handed to the control panel's own list and action so the camera is
	 * set there, and they skip base handling. Other inputs are read into adjstate before
	 * muiAction1 runs.
	 */
	public void muiAction(
		Object source,		// MUI instance
		Object data,		// action-dependent data
		Object senddata		// non-interpreted data
	) {
		if (source == lst_triggerMode)
		{
			pan_camctrl.lst_triggerMode.updateVar(
				lst_triggerMode.getTheVar().get()
			);
			pan_camctrl.muiAction(pan_camctrl.lst_triggerMode,null,null);
			return;
		}

		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source,data);
	}
	/**
	 * Known submodels map to fixed names; any other value gives an empty string.
	 */
	private String cameraName(int submodel)
	{
		switch (submodel)
		{
			case 821:
				return "ES1020";
			case 822:
				return "ES1020C";
			case 9473:
				return "MMV1020";
			case 9474:
				return "MMV1020C";
			case 9475:
				return "MMV11000";
			case 9476:
				return "MMV11000C";
			default:
				break;
		}
		return  "";
	}
	/**
	 * Appends the control panel's upload bytes after the first j bytes of cntldata8, where j sums
	 * the reset, transmit-end, receive-end and init counts; for example, j 12 and 30 upload bytes
	 * give a 42-byte array with cntlcntadj 30. Timeout and retries are only ever raised, and the
	 * baud is stored times ten. Serial errors are posted to ErrLog rather than thrown.
	 */
	protected void exportCameraToFormat(CameraState state,Kpxvidstate vidstate)
	{
		if (pan_camctrl == null)
			return;
		try
		{
			int
				j = vidstate.camcntl.cntlcntreset +
				vidstate.camcntl.cntlcntxmteot +
				vidstate.camcntl.cntlcntrcveot +
				vidstate.camcntl.cntlcntinit;
			byte[]
				b = pan_camctrl.getUploadDataStream(),
				b1 = new byte[j + b.length];

			System.arraycopy(vidstate.camcntl.cntldata8,0,b1,0,j);
			System.arraycopy(b,0,b1,j,b.length);
			vidstate.camcntl.cntldata8 = b1;
			vidstate.camcntl.cntlcntadj = b.length;
			vidstate.camcntl.cntlrcvtout = Math.max(
				vidstate.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout()
			);
			vidstate.camcntl.cntlretries = Math.max(
				vidstate.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries()+1
			);
			SerialControlParms serial = pan_camctrl.getRS232Parms();
			if (serial != null)
				vidstate.camcntl.cntlparms[0] = serial.baud*10;
		}
		catch (SerialControlException sce)
		{
			ErrLog.post(this,sce);
		}
	}
	/**
	 * White balance for the color models: lists preset modes, applies camera color gains through
	 * the control panel, and calibrates gains from image averages.
	 */
	class WhiteBalance2Panel
	extends		PIXCIDXXWhiteBalance3Panel
	{
		/**
		 * Warning posted at the start of each calibration.
		 */
		protected Frase
			mesgTaps = new MoiFrases(this.getClass()).ferror(
				"The AOI used for the Illunis cameras'"+
				" white calibration must be centered"+
				" in the camera's field of view!"
			);
		public WhiteBalance2Panel(
			CameraControlPanel pan_camctrl,
			Kpxlib pxlib,
			VideoImageObj videoobj,
			ImageVorkerVideo imagevorker,
			PIXCIDXXWhiteBalanceParms parms,
			int options
		) {
			super(pan_camctrl,pxlib,videoobj,imagevorker,parms,options|0);
		}
		/**
		 * indexToTriplet packs g, c and q into bits 16-23, 8-15 and 0-7, and -1 marks an
		 * unavailable mode. q picks bp.arg[0] unless option bit 0x200 is set, and s =
		 * g*_ncqmodes()+c picks the preset.
		 */
		protected boolean enumModeParms(
			int index,
			PIXCIDXXWhiteBalanceParms.WBC wbc
		) {
			int
				ii = 0,
				g = 0,
				c = 0,
				q = 0,
				s = 0;

			if (indexToTriplet(index) == -1)
				return  false;		// Unavailable mode
			else
			{
				g = (indexToTriplet(index)>>16)&0xff;
				c = (indexToTriplet(index)>>8)&0xff;
				q = (indexToTriplet(index)>>0)&0xff;
			}
			wbc.vidimage = new Kpxvidimage();
			if ((options&0x200) == 0)
				switch (q)
				{
					case  0:
						wbc.vidimage.bp.arg[0] = 27;
						break;
					case  1:
						wbc.vidimage.bp.arg[0] = 51;
						break;
					case  2:
						wbc.vidimage.bp.arg[0] = 15;
						break;
					case  3:
						wbc.vidimage.bp.arg[0] = 18;
						break;
					case  4:
						wbc.vidimage.bp.arg[0] = 0;
						break;
					default:
						break;
				}
			// Cases 3, 5 and 7 repeat cases 2, 4 and 6 with cs.mode 1, saturation 120 and
			// csintorgb scaled by 1.2. Any other s gets only unity gamma and the mode settings.
			switch (
				s = g*_ncqmodes()+c
			)
			{
				default:
					wbc.vidimage.wb.gamma[ii][0] = 1000;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case  2:
					wbc.vidimage.wb.brightreference[0][0] = 3925;
					wbc.vidimage.wb.brightreference[0][1] = 4271;
					wbc.vidimage.wb.brightreference[0][2] = 4173;
					wbc.vidimage.wb.brighttarget[0][0] = 4126;
					wbc.vidimage.wb.brighttarget[0][1] = 4158;
					wbc.vidimage.wb.brighttarget[0][2] = 4222;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[ii][0] = 1000;
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case  3:
					wbc.vidimage.wb.brightreference[0][0] = 3925;
					wbc.vidimage.wb.brightreference[0][1] = 4271;
					wbc.vidimage.wb.brightreference[0][2] = 4173;
					wbc.vidimage.wb.brighttarget[0][0] = 4126;
					wbc.vidimage.wb.brighttarget[0][1] = 4158;
					wbc.vidimage.wb.brighttarget[0][2] = 4222;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[ii][0] = 1000;
					setSaturationAndBrightness(
						wbc.csintorgb,
						1.2,
						1.0
					);
					wbc.saturation = 120;
					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case  4:
					wbc.vidimage.wb.brightreference[0][0] = 3836;
					wbc.vidimage.wb.brightreference[0][1] = 4372;
					wbc.vidimage.wb.brightreference[0][2] = 3399;
					wbc.vidimage.wb.brighttarget[0][0] = 4118;
					wbc.vidimage.wb.brighttarget[0][1] = 4086;
					wbc.vidimage.wb.brighttarget[0][2] = 4150;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[ii][0] = 1000;
					wbc.saturation = 100;
					wbc.vidimage.cs.mode =  0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case  5:
					wbc.vidimage.wb.brightreference[0][0] = 3836;
					wbc.vidimage.wb.brightreference[0][1] = 4372;
					wbc.vidimage.wb.brightreference[0][2] = 3399;
					wbc.vidimage.wb.brighttarget[0][0] = 4118;
					wbc.vidimage.wb.brighttarget[0][1] = 4086;
					wbc.vidimage.wb.brighttarget[0][2] = 4150;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[ii][0] = 1000;
					setSaturationAndBrightness(
						wbc.csintorgb,
						1.2,
						1.0
					);
					wbc.saturation = 120;
					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case  6:
					wbc.vidimage.wb.brightreference[0][0] = 4701;
					wbc.vidimage.wb.brightreference[0][1] = 4094;
					wbc.vidimage.wb.brightreference[0][2] = 2638;
					wbc.vidimage.wb.brighttarget[0][0] = 4084;
					wbc.vidimage.wb.brighttarget[0][1] = 4116;
					wbc.vidimage.wb.brighttarget[0][2] = 4180;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[ii][0] = 1000;
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case  7:
					wbc.vidimage.wb.brightreference[0][0] = 4701;
					wbc.vidimage.wb.brightreference[0][1] = 4094;
					wbc.vidimage.wb.brightreference[0][2] = 2638;
					wbc.vidimage.wb.brighttarget[0][0] = 4084;
					wbc.vidimage.wb.brighttarget[0][1] = 4116;
					wbc.vidimage.wb.brighttarget[0][2] = 4180;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[ii][0] = 1000;
					setSaturationAndBrightness(
						wbc.csintorgb,
						1.2,
						1.0
					);
					wbc.saturation = 120;// Boost saturation
					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
			}
			// ccintorgb is the identity unless cs.mode is 1 with saturation 100, in which case it
			// copies csintorgb.
			if (wbc.vidimage.cs.mode == 0)
			{
				setIdentity(wbc.ccintorgb);
			}
			else
			{
				if (wbc.saturation != 100)
					setIdentity(wbc.ccintorgb);
				else
					LinearAlgebra.copy(wbc.ccintorgb,wbc.csintorgb);
			}

			// Row ii (0) is copied into rows 0 and 1, and gamma and the dark reference are
			// replicated across all three channels.
			for (int i=0; i < 2; i++)
			{
				wbc.vidimage.wb.gamma[i][2] =
				wbc.vidimage.wb.gamma[i][1] =
				wbc.vidimage.wb.gamma[i][0] =
				wbc.vidimage.wb.gamma[ii][0];

				wbc.vidimage.wb.darkreference[i][2] =
				wbc.vidimage.wb.darkreference[i][1] =
				wbc.vidimage.wb.darkreference[i][0] =
				wbc.vidimage.wb.darkreference[ii][0];

				wbc.vidimage.wb.brighttarget[i][0] =
					wbc.vidimage.wb.brighttarget[ii][0];
				wbc.vidimage.wb.brighttarget[i][1] =
					wbc.vidimage.wb.brighttarget[ii][1];
				wbc.vidimage.wb.brighttarget[i][2] =
					wbc.vidimage.wb.brighttarget[ii][2];

				wbc.vidimage.wb.brightreference[i][0] =
					wbc.vidimage.wb.brightreference[ii][0];
				wbc.vidimage.wb.brightreference[i][1] =
					wbc.vidimage.wb.brightreference[ii][1];
				wbc.vidimage.wb.brightreference[i][2] =
					wbc.vidimage.wb.brightreference[ii][2];
			}
			return  true;
		}
		/**
		 * Presets 2 through 7 return a new camera state with the same eight preset gains and
		 * PXGAcontrol 1; unavailable or other modes return null.
		 */
		protected CameraState enumModeCamera(
			int index
		) {
			IllunisMMVState state = new IllunisMMVState();
			int g,c,q;

			if (indexToTriplet(index) == -1)
				return  null;
			else
			{
				g = (indexToTriplet(index)>>16)&0xff;
				c = (indexToTriplet(index)>>8)&0xff;
				q = (indexToTriplet(index)>>0)&0xff;
			}
			switch (g*_ncqmodes()+c)
			{
				case 2:
				case 3:
					state.colorGain[0] = -2.5;
					state.colorGain[1] = 9.5;
					state.colorGain[2] = 0.2;
					state.colorGain[3] = -2.5;
					state.colorGain[4] = -2.5;
					state.colorGain[5] = 9.5;
					state.colorGain[6] = 0.2;
					state.colorGain[7] = -2.5;
					state.PXGAcontrol = 1;
					return  state;
				case 4:
				case 5:
					state.colorGain[0] = -2.5;
					state.colorGain[1] = 9.5;
					state.colorGain[2] = 0.2;
					state.colorGain[3] = -2.5;
					state.colorGain[4] = -2.5;
					state.colorGain[5] = 9.5;
					state.colorGain[6] = 0.2;
					state.colorGain[7] = -2.5;
					state.PXGAcontrol = 1;
					return  state;
				case 6:
				case 7:
					state.colorGain[0] = -2.5;
					state.colorGain[1] = 9.5;
					state.colorGain[2] = 0.2;
					state.colorGain[3] = -2.5;
					state.colorGain[4] = -2.5;
					state.colorGain[5] = 9.5;
					state.colorGain[6] = 0.2;
					state.colorGain[7] = -2.5;
					state.PXGAcontrol = 1;
					return  state;
				default:
					break;
			}
			return  null;
		}
		/**
		 * A null cs restores the defaults: only when the panel's state has PXGAcontrol 1 does it
		 * turn that off and set all eight gains to one value, and otherwise it returns false. A
		 * non-null cs copies gains and PXGAcontrol only when they differ, so an unchanged mode
		 * causes no camera write or export. A panel or state of another type gives false.
		 */
		protected boolean setCameraMode(
			CameraState cs,
			CameraControlPanel cntlpan,
			boolean atstartup
		) {
			if (cntlpan == null)
			{
				return  false;
			}
			if (!(cntlpan instanceof IllunisMMVControl))
			{
				return  false;
			}
			IllunisMMVControl pnl = (IllunisMMVControl)cntlpan;
			IllunisMMVState s = (IllunisMMVState)pnl.getTheState();
			if (cs == null)
			{
				if (s.PXGAcontrol != 1)
					return  false;
				s.PXGAcontrol = 0;
				s.colorGain[0] = 3.5952;
				s.colorGain[1] = 3.5952;
				s.colorGain[2] = 3.5952;
				s.colorGain[3] = 3.5952;
				s.colorGain[4] = 3.5952;
				s.colorGain[5] = 3.5952;
				s.colorGain[6] = 3.5952;
				s.colorGain[7] = 3.5952;
				pnl.setCameraState(s);
				PIXCIDXXIllunisMMVAdjust.this.exportCameraToFormat(s);
				return  true;
			}
			if (!(cs instanceof IllunisMMVState))
			{
				return  false;
			}
			IllunisMMVState w = (IllunisMMVState)cs;
			if (
				s.colorGain[0] != w.colorGain[0] ||
				s.colorGain[1] != w.colorGain[1] ||
				s.colorGain[2] != w.colorGain[2] ||
				s.colorGain[3] != w.colorGain[3] ||
				s.colorGain[4] != w.colorGain[4] ||
				s.colorGain[5] != w.colorGain[5] ||
				s.colorGain[6] != w.colorGain[6] ||
				s.colorGain[7] != w.colorGain[7] ||
				s.PXGAcontrol != w.PXGAcontrol
			)
			{
				s.colorGain[0] = w.colorGain[0];
				s.colorGain[1] = w.colorGain[1];
				s.colorGain[2] = w.colorGain[2];
				s.colorGain[3] = w.colorGain[3];
				s.colorGain[4] = w.colorGain[4];
				s.colorGain[5] = w.colorGain[5];
				s.colorGain[6] = w.colorGain[6];
				s.colorGain[7] = w.colorGain[7];
				s.PXGAcontrol = w.PXGAcontrol;
				pnl.setCameraState(s);
				PIXCIDXXIllunisMMVAdjust.this.exportCameraToFormat(s);
			}
			return  true;
		}
		/**
		 * Gains match when each differs by less than a quarter of the panel's step from
		 * getAtomState; for example, a step of 0.1 allows differences below 0.025. PXGAcontrol is
		 * not compared. Two nulls count as equal, while one null or a cast failure counts as
		 * different.
		 */
		protected boolean compareCameraMode(
			CameraControlPanel cntlpan,
			CameraState s,
			CameraState p
		) {
			if (!(cntlpan instanceof IllunisMMVControl))
			{
				return  false;
			}
			IllunisMMVControl pnl = (IllunisMMVControl)cntlpan;
			if (s == null && p == null)
				return  true;	// no parms
			if (s == null || p == null)
				return  false;	// only one set of parms
			try
			{
				IllunisMMVState
					t = (IllunisMMVState)s,
					u = (IllunisMMVState)p;
				IllunisMMVState v = pnl.getAtomState(t);
				if  (
					Math.abs(t.colorGain[0] - u.colorGain[0]) < v.colorGain[0] / 4 &&
					Math.abs(t.colorGain[1] - u.colorGain[1]) < v.colorGain[1] / 4 &&
					Math.abs(t.colorGain[2] - u.colorGain[2]) < v.colorGain[2] / 4 &&
					Math.abs(t.colorGain[3] - u.colorGain[3]) < v.colorGain[3] / 4 &&
					Math.abs(t.colorGain[4] - u.colorGain[4]) < v.colorGain[4] / 4 &&
					Math.abs(t.colorGain[5] - u.colorGain[5]) < v.colorGain[5] / 4 &&
					Math.abs(t.colorGain[6] - u.colorGain[6]) < v.colorGain[6] / 4 &&
					Math.abs(t.colorGain[7] - u.colorGain[7]) < v.colorGain[7] / 4
				)
					return  true;
				else
					return  false;
			}
			catch (ClassCastException cce)
			{
			}
			return  false;
		}
		/**
		 * Calibrates gains 1 to 7 so each channel average matches channel 0. After fixing the
		 * start gains and taking a snap, it steps each gain by its atom until the ratio is within
		 * 1%, the next step would leave the min/max range, or the ratio crosses 1. The finally
		 * block frees the images, ends access and exports the camera state on every exit,
		 * including early returns.
		 */
		protected void cameraWhiteCalibrate(
			VideoImageObj imageobj,
			Jpxabort abort,
			Jpxywindow roi,
			CameraControlPanel cntlpan,
			int abort_target_ticks
		) {
			if (!(cntlpan instanceof IllunisMMVControl))
			{
				return;
			}
			// Without an open (or offline) serial channel the gains can't be set, so the channel's
			// label is reported and nothing else happens.
			if (!PIXCIDXXIllunisMMVAdjust.this.pan_camctrl.isChannelOpenOrOffline())
			{
				ErrLog.postError(this,
					Frase.format(
						mesgCameraWhite232,
						new Frase(
							PIXCIDXXIllunisMMVAdjust.this.pan_camctrl.getRS232Parms().guiLabel()
						)
					)
				);
				return;
			}
			IllunisMMVControl pnl = (IllunisMMVControl)cntlpan;
			IllunisMMVState s = pnl.getState();
			Jpximage
				img = null,
				avg = null;
			Object
				pximage = null;
			ErrLog.postWarning(this,mesgTaps);
			try
			{
				pximage = imageobj.startAccess();
				if (
					abort != null &&
					abort.abortfunc(0,0) != 0
				)
				;

				Jpximagedata imgdat = imageobj.getImageData();
				Kpxvidstate vstate = new Kpxvidstate();
				pxlib.getState(
					0,
					31232 + imageobj.getDefineState(),
					vstate
				);
				img = new Jpximage(14);

				if (imgdat.pixies > 1)
				pxlib.initPximage(
					imageobj.getUnitBit(),
					img,
					33,
					0,
					31232 + imageobj.getDefineState(),
					imagevorker.getCurrentBuffer()+1,
					0
				);
				else
				pxlib.initPximage(
					imageobj.getUnitBit(),
					img,
					1,
					0,
					31232 + imageobj.getDefineState(),
					imagevorker.getCurrentBuffer()+1,
					0
				);
				// Even x wind for correct processing of decimation
				img.wind.nwx = roi.nwx & ~1;
				img.wind.sex = roi.sex & ~1;
				img.wind.nwy = roi.nwy & ~1;
				img.wind.sey = roi.sey & ~1;
				img.xwind(img.wind,'s');
				// Each half of the window needs at least one 2x2 cell, so a width below 4 or a
				// height below 2 is rejected.
				if (img.wind.xdim() < 4 ||
					img.wind.ydim() < 2)
				{
					ErrLog.postErrorECS(0,this,mesgWhiteAOISmall);
					return;
				}

				// The min, max and step states bound and pace each gain's search.
				IllunisMMVState mn = pnl.getMinState(s);
				IllunisMMVState mx = pnl.getMaxState(s);
				IllunisMMVState st = pnl.getAtomState(s);
				avg = new Jpximage();

				double [] value;
				// Every gain starts from the same value with PXGAcontrol on, giving a common
				// baseline for the first snap.
				s.colorGain[0] = s.colorGain[1] = s.colorGain[2] = s.colorGain[3] = s.colorGain[4] = s.colorGain[5] = s.colorGain[6] = s.colorGain[7] = 0.9286;
				s.PXGAcontrol = 1;
				pnl.setState(s);

				if (!snap(
					abort,
					imagevorker,
					true,
					vstate
				))
					return;
				value = getColorAverages(img,avg,vstate.vidimage.bp.arg[1]);
				adjustBlackValues(value,vstate.vidimage);
				if (!checkIntensity(
					this,
					value,
					(1<<imgdat.i_bitsused)-1,
					20,
					80
				))
					return;
				// For example, a channel-0 average of 100 and a channel-k average of 80 give
				// target 1.25, so gain k rises by its step on each pass. best keeps the gain whose
				// ratio came nearest 1, and error keeps the starting ratio so a crossing can be
				// detected.
				for (int k = 1 ; k < value.length; k++)
				{
					double target = value[0]/value[k];
					double best = s.colorGain[k];
					double error = target;
					while (abort == null || abort.abortfunc(k-1,value.length-1) == 0)
					{
						double gain = s.colorGain[k];
						gain += target > 1.0? st.colorGain[k]: -st.colorGain[k];
						// The 0.001 margin keeps a limit reached through repeated floating-point
						// additions from being rejected.
						if (
							(Math.abs(1.000 - target) < 0.010) ||
							(gain > (mx.colorGain[k]+0.001)) ||	// Beware of round off!
							(gain < (mn.colorGain[k]-0.001))
						)
						{
							s.colorGain[k] = best;	// Return to optimal
							break;
						}
						s.colorGain[k] = gain;
						pnl.setState(s);
						if (!snap(
							abort,
							imagevorker,
							true,
							vstate
						))
							return;
							
						double[] value1 = getColorAverages(img,avg,vstate.vidimage.bp.arg[1]);
						adjustBlackValues(value1,vstate.vidimage);
						if (!checkIntensity(
							this,
							value1,
							(1<<imgdat.i_bitsused)-1,
							20,
							80
						))
							return;
						double newtarget = value1[0]/value1[k];
						if (Math.abs(1.0 - newtarget)  < Math.abs(1.0 - target))
						{
							target = newtarget;
							best = s.colorGain[k];
						}
						// If the ratio passes through 1 from its starting side, the best gain is
						// restored and the next channel begins.
						if  (		// Patches overshoot
							(error < 1.0 && newtarget >= 1.0) ||
							(error > 1.0 && newtarget <= 1.0)
						)
						{
							s.colorGain[k] = best;
							break;
						}
					}
				}

				// The final gains are applied and one last snap is taken.
				pnl.setState(s);

				snap(
					abort,
					imagevorker,
					false,
					vstate
				);
			}
			catch (JpxerrnoException jpxe)
			{
				ErrLog.post(this,jpxe);
			}
			finally
			{
				if (img != null)
					img.destruct();
				if (avg != null)
					avg.destruct();
				imageobj.endAccess(pximage);
				PIXCIDXXIllunisMMVAdjust.this.exportCameraToFormat(s);
			}
		}
		/**
		 * Returns eight means: indices 0-3 from the left half and 4-7 from the right, each the
		 * average of one 2x2 cell position found by 2x decimation. The bayer phase XORs the row
		 * and column offsets; for example, bayer 1 with i 0 uses row offset 1 and column offset 0.
		 */
		private double[] getColorAverages(
			Jpximage img,
			Jpximage avg,
			int bayer
		)
		throws JpxerrnoException
		{
			double[] color = new double[8];
			double[] dd = { 0.0 };
			double[] ii = { 0.0 };
			double[] jj = { 0.0 };
			
			for (int i = 0; i < 8; i++) color[i] = 0.0;
			
			Jpxywindow orig = (Jpxywindow)img.wind.clone();
			
			// For each half of the image, compute a sub average
			for (int n = 0 ; n < 2; n++)
			{
				// The right half starts at half the width rounded down to even, keeping the same
				// cell phase; for example, width 102 gives offset 50.
				if (n == 0)
					img.xwind(new Jpxywindow(orig.nwx, orig.nwy, orig.nwx + orig.xdim() / 2, orig.sey), 's');
				else	// round even w/ &~1
					img.xwind(new Jpxywindow(orig.nwx + (orig.xdim() / 2 & ~1), orig.nwy, orig.sex, orig.sey), 's');

				// Average of each position within the 2x2 Bayer cell
				for (int i = 0; i < 4 ; i++)
				{
					dd[0] = ii[0] = jj[0] = 0.0;
					avg.pximage_decimate(
						img,
						0,
						2,	// row factor
						2,	// col factor
						(i&1) ^ (bayer&1),	// row ofs
						((i&2)>>1) ^ ((bayer&2)>>1)	// col ofs
					);
					
					Jpxipl.pxip8_masscenter(
						null,
						avg,
						dd,
						ii,
						jj
					);
					// The total from masscenter in dd, divided by the pixel count, gives the mean.
					color[n * 4 +i] = dd[0] / (avg.wind.xdim() * avg.wind.ydim());
				}
				
				// Exchange positions 2 and 3
				double green = color[n * 4 +2];
				// The swaps reorder the four positions within each half and run only after all
				// four are filled.
				color[n * 4 +2] = color[n * 4 +3];
				color[n * 4 +3] = green;
				// Exchange positions 0 and 1
				double red = color[n * 4 +0];
				color[n * 4 +0] = color[n * 4 +1];
				color[n * 4 +1] = red;
			}
			// Restore window
			img.xwind(orig,'s');
			return  color;
		}
		/**
		 * Only the first four entries are adjusted, with positions 1 and 3 both using channel 1's
		 * black level; entries 4 to 7 are returned unchanged.
		 */
		private void adjustBlackValues(double[] color, Kpxvidimage vid)
		{
			Jpximagedata imgdat = imageobj.getImageData();
			color[0] = adjustBlackValue(color[0],vid,0,IntX.mask(imgdat.i_bitsused));
			color[1] = adjustBlackValue(color[1],vid,1,IntX.mask(imgdat.i_bitsused));
			color[2] = adjustBlackValue(color[2],vid,2,IntX.mask(imgdat.i_bitsused));
			color[3] = adjustBlackValue(color[3],vid,1,IntX.mask(imgdat.i_bitsused));
		}
	}
}
