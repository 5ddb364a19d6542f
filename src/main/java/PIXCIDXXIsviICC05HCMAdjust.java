/*
 * Builds a capture-adjust window for a camera with a serial control panel, and maps trigger,
 * exposure and frame-rate settings to and from a frame-grabber format. Per-unit settings live in
 * the shared keeper arrays; the constructor clones them in and dispose writes them back. Widget
 * edits flow through getMuiInput into adjstate. widgetsToCameraAndFormat then encodes adjstate
 * into the PRINC and EXSYNC flag bits and the prin and exsync tick counts through ratecalc, and
 * formatToCameraAndWidgets decodes the same bits back. framemode sets fieldperiodicity after each
 * direction. The camera panel's serial upload stream is appended to cntldata8 on export and
 * extracted again on download.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXIsviICC05HCMAdjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	/**
	 * Shared by every panel instance; its camstate, adjstate, camlinkparm and wbparm arrays are
	 * indexed by getUnitID(), so settings outlive one window and pass to the next one opened for
	 * that unit.
	 */
	final PIXCIDXXIsviICC05HCMParms	keeper	= PIXCIDXXIsviICC05HCMParms.keeper;

	MuiListInput	lst_videoMode;

	MuiNumInput		ni_integrationtime;
	MuiNumInput		ni_framerate;
	MuiNumInput		ni_trigerate;
	MuiListInput	lst_triginput;
	MuiDoxInput		dox_trigmode;

	MuiStdBtn	btn_std;
	MuiDialog	dlg_tip;
	Frase		mesgTip;
	MuiFlip		flp_framerate;

	int					submodel;
	int					model;
	/**
	 * Also assigned to captadjparms in the constructor, so the superclass and this class edit the
	 * same object.
	 */
	PIXCIDXXIsviICC05HCMState adjstate	= null;
	IsviICC05HCMControl			pan_camctrl;

	MuiCard		card;
	MuiCard		card0;

	String		camtitle;
	MuiBoxN		box_trig;

	public
	PIXCIDXXIsviICC05HCMAdjust(
		MuiFrame			framep,
		Kpxlib				kpxlib,
		VideoImageObj		videoImageObj,
		ImageVorkerVideo	imageVorkerVideo,
		int					options,
		int					model,
		int					submodel,
		String				camtitle)
	{
		super(framep, kpxlib, videoImageObj, imageVorkerVideo, true, options);

		this.submodel = submodel;
		this.model = model;
		this.camtitle = camtitle;

		// Options bit 1 forces a fresh camera state; otherwise the kept one is reused, and one is
		// created if the unit has none yet.
		if ((options & 1) != 0
		||  keeper.camstate[this.getUnitID()] == null)
			keeper.camstate[this.getUnitID()] =
				new IsviICC05HCMState(cameraName(submodel));

		// Bit 1 also discards kept adjust settings. The kept copy is cloned so edits reach the
		// keeper only through dispose.
		if ((options & 1) == 0
		&&  keeper.adjstate[this.getUnitID()] != null)
		{
			captadjparms = adjstate =
				(PIXCIDXXIsviICC05HCMState) keeper.adjstate[this.getUnitID()].clone();
		}
		else
			captadjparms = adjstate = new PIXCIDXXIsviICC05HCMState();

		// Options bit 4 discards the kept serial parameters. With a video object, the kept channel
		// is marked open unless ctrlmode is OFFLINE.
		if ((options & 4) != 0
		||  keeper.camlinkparm[this.getUnitID()] == null)
		{
			keeper.camlinkparm[this.getUnitID()] =
				new KxclibCamLinkSerialControlParms(videoImageObj != null);
		}
		else
		if (videoImageObj != null)
		{
			if (keeper.camstate[this.getUnitID()].ctrlmode != CameraState.OFFLINE)
				keeper.camlinkparm[this.getUnitID()].open = 1;
		}

		// A clone as well; the keeper's camera state is replaced only in dispose.
		camstate =
			(IsviICC05HCMState) keeper.camstate[this.getUnitID()].clone();

		setCameraConstraints(camstate);

		MoiFrases frases = new MoiFrases(this.getClass());

		Kxcdevinfo	boardinfo =
			((Kxclib) kpxlib).getKxcdevinfo(this.getUnitID());

		mesgTip = frases.ftext(
"The camera manufacturer has not yet specified allowable or suggested limits" +
" for the Controlled Frame Rate.  If the Controlled Frame Rate is too large," +
" Image quality will be affected, or the camera will stop outputting video." +
"  After using an excessive Controlled Frame Rate, early versions of the" +
" camera may require switching to 'Live - Rolling' mode to restore operation.");

		///////////////////////////////////////////////////////////////////

		camctrl =
		pan_camctrl = new IsviICC05HCMControl(
			this,
			(IsviICC05HCMState) camstate,
			(videoImageObj == null) ? nullPxlibCameraLinkSerialControlParms()
									: keeper.camlinkparm[this.getUnitID()],
			camtitle,
		    cameraName(submodel),
			(videoImageObj == null) ? nullPxlibCameraLinkSerialControl()
									: new KxclibCamLinkSerialControl(
										kpxlib,
										this.getUnitID()),
			"",
			((options & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0);

		// Bound to camstate.videoMode, where 99 is Live and 115 is Trigger. muiAction forwards its
		// changes to the camera panel's own list instead of into adjstate.
		lst_videoMode = new MuiListInput(
			this,
			new RefIntVar(((IsviICC05HCMState) camstate).videoMode),
			frases,
			"Camera Video Mode",
			MuiStyle.intWidth,
			true,
			32);
			lst_videoMode.addItem (frases, "Live",   99);
			lst_videoMode.addItem (frases, "Trigger", 115);
			lst_videoMode.fixVar();
			lst_videoMode.setTip(
				frases,
"Camera's operating mode; a duplicate of the Sensor Mode control for convenience." +
" See the ISVI camera's manual for more information."
		);

		dox_trigmode = new MuiDoxInput(
			this,
			new RefIntVar(adjstate.trigmode),
			-1,
			true,
			131072);
			dox_trigmode.addItem (frases, "Single Shot", 115, true);
			dox_trigmode.addItem (frases, "Continuous",   99, true);
			// The third mode, 23, exists only for this board series. It is enabled when the board
			// info is missing or its fpgalevel is at least 0x25.
			if (fpgaCL2E1Series(model))
			{
			dox_trigmode.addItem (
				frases,
				"Cont. TrigStart",
				23,
				boardinfo == null || boardinfo.fpgalevel >= 0x25);
			}
			dox_trigmode.fixVar();
			dox_trigmode.setTip(
				frases,
"In camera modes where initiation of each exposure is controlled externally" +
" (to the camera), whether the frame grabber is to continuously generate" +
" periodic exposure pulses."
		);

		lst_triginput = new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			frases,
			"Trigger Input",
			MuiStyle.intWidth,
			true,
			32);
			lst_triginput.addItem (frases, "None",		 110);
			lst_triginput.addItem (frases, "Rising Edge",  43);
			lst_triginput.addItem (frases, "Falling Edge", 45);
			lst_triginput.addItem (frases, "Snap Button",  "Button", 98);
			lst_triginput.fixVar();
			lst_triginput.setTip(
				frases,
"In camera modes where initiation of each exposure is controlled externally" +
" (to the camera), how each single exposure is to be triggered: None (for" +
" use with Continuous), the rising edge of an external trigger, the falling" +
" edge of an external trigger, or by clicking Snap."
		);

		// The initial range is pixcistep up to 2^16·2^7 = 8,388,608 steps. setMuiConstraints
		// replaces it with limits derived from camclock.
		ni_integrationtime = new MuiNumInput(
			this,
			frases,
			"Controlled Integration",
			null,
			new RefDblVar(adjstate.integration),
			new MoiConstraintDblTime(
				adjstate.pixcistep, 
				Math.pow(2, 16) * Math.pow(2, 7) * adjstate.pixcistep),
			new MoiStrDblTime(
				102,
				3,
				MuiStyle.intWidth,
				15,
				2,
				2),
			new MoiIncDecDbl(10.0),
			MuiStyle.intWidth,
			-1069481952);
		ni_integrationtime.setTip(
			frases,"In camera modes where the duration of each exposure is controlled" +
			" externally (to the camera) and by the frame grabber, the duration" +
			" of the exposure pulses."
		);

		ni_framerate = new MuiNumInput(
			this,
			frases,
			"Controlled Frame Rate",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
				0.002012072434607646,
				adjstate.maxframerate),
			new MoiStrDblFreq(
				102,
				3,
				MuiStyle.intWidth,
				786438,
				262144,
				262144),
			new MoiIncDecDbl(
				1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952);
		ni_framerate.setTip(
			frases,
"In camera modes where the initiation of each exposure is controlled externally" +
" (to the camera) and where the frame grabber is generating periodic exposure" +
" pulses, the period, or rate, of the exposure pulses."
		);

		// Bound to the same adjstate.framerate as ni_framerate. Only one of the two is shown at a
		// time through flp_framerate.
		ni_trigerate = new MuiNumInput(
			this,
			frases,
			"Min. Retrigger Period",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
				0.002012072434607646,
				adjstate.maxframerate),
			new MoiStrDblFreq(
				102,
				3,
				MuiStyle.intWidth,
				786528,
				32,
				262144),
			new MoiIncDecDbl(
				1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952);
		ni_trigerate.setTip(
			frases,
"The minimum period after application of one trigger during which any additional" +
" triggers to the frame grabber are ignored."
		);

		btn_std = new MuiStdBtn(this, 512, 64);

		// Shows ni_framerate under key 102 or ni_trigerate under key 116; setMuiDisable picks the
		// key from triginput.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);

		// Only this submodel gets the white balance panel and the Bayer widgets. The Color card
		// and the wbparm write-back in dispose both depend on pan_whitebalance2 being non-null.
		if (submodel == 17673)
		{
			pan_whitebalance2 =
				new PIXCIDXXIsviICC05HCMAdjust.
					WhiteBalancePanel(
						null,
						kpxlib,
						videoImageObj,
						imageVorkerVideo,
						keeper.wbparm[this.getUnitID()],
						513);

			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
		}

		// Loads every widget value into adjstate before setMuiDisable reads adjstate to decide
		// which controls are active.
		getMuiInput(null);
		setMuiDisable(camstate);

		////////////////////////////////////////////////////////////////

		box_trig = new MuiBoxN(
			frases,
			"Trigger",
			new GridBagLayout(),
			3407872);
		AwtX.gridBagAdd(
			box_trig,
			0, -1, 2, 1, GridBagConstraints.EAST,
			lst_videoMode);
		AwtX.gridBagAdd(
			box_trig,
			0, -1, 2, 1, GridBagConstraints.EAST,
			ni_integrationtime);
		// The flip sits in column 1 alone, while the other rows span two columns from column 0.
		AwtX.gridBagAdd(
			box_trig,
			1, -1, 1, 1, GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(
			box_trig,
			0, -1, 2, 1, GridBagConstraints.EAST,
			lst_triginput);
		AwtX.gridBagAdd(
			box_trig,
			0, -1, 2, 1, GridBagConstraints.EAST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(
			box_trig,
			0, 2, 1, 1, GridBagConstraints.SOUTHWEST,
			btn_std);

		MuiBoxN box_enh = new MuiBoxN(
			frases,
			"Resolution",
			new GridBagLayout(),
			3407872);
			if (ni_sharpen != null)
				AwtX.gridBagAdd(
					box_enh, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
			if (lst_bayeralg != null)
				AwtX.gridBagAdd(
					box_enh, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
			AwtX.gridBagAdd(
				box_enh,
				0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_aoiall,
				MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(
				box_enh, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_aoisub);

		MuiBoxN box_note =
			new MuiBoxN(
				frases,
				"Note",
				new GridBagLayout(),
				3407872);
			addPreliminaryWarning(box_note);

		card0 = new MuiCard(393216);
			// Options bit 2 leaves out the Note card.
			if ((options & 2) == 0)
			card0.addCard(frases, "!!",			"Capt !!", box_note);
			card0.addCard(frases, "Buf",			"Capt Buf", box_bufs);
			card0.addCard(frases, "Res",			"Capt Res", box_enh);
			card0.addCard(frases, "Trig",			"Capt Trig", box_trig);
		// The card names "Capt" and "Trig" are also used by setMuiDisable to switch cards, so
		// renaming them here needs the same change there.
		card = new MuiCard(1310720);
			card.addCard(
				frases,
				"Capt",
				new MuiBox1(
					frases,
					"Capture",
					new MuiBorderPanel(
						null,
						null,
						card0,
						null,
						box_live)));
		if (pan_whitebalance2 != null)
		card.addCard(
			frases, "Clr", "Color",
			new MuiBox1(
				frases, "Color & White Balance",
				pan_whitebalance2));
		card.addCard(frases, "Preset",		pan_saved);
		card.addCard(
			frases, "Ffc", "Ffc\0Norm",
			new MuiBox1(
				frases,
				"Flat Field Correction",
				pan_goc =
					new PIXCIDXXGainOffsetPanel(
						kpxlib,
						videoImageObj,
						imageVorkerVideo,
						PIXCIDXXGainOffsetPanel.NOTINLITE)));
		swingSetLayout(new BorderLayout());
		swingAdd(
			BorderLayout.EAST,
			new MuiBox1(camtitle, pan_camctrl));
		swingAdd(
			BorderLayout.CENTER,
			new MuiBox1(
				(videoImageObj == null)
					? kpxlib.getBoardName()
					: kpxlib.modelName (
						kpxlib.getConfModel(videoImageObj.getUnitID()),
						true),
				card));
		pack();

		setDefaultLocation();
		this.setVisible(true);

		// With bit 0x40 set, hooks are left for a later setHooks call, whose override first runs
		// showAndTell.
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	protected void
	setHooks()
	{
		if (	(_options & 0x40) != 0
		&&		pan_camctrl instanceof IsviICC05HCMControl)
			pan_camctrl.showAndTell();

		super.setHooks();
	}

	/**
	 * Saves camera state, serial parameters and a clone of adjstate into the keeper before
	 * disposing the camera panel, so the next window for this unit starts from them.
	 */
	public void
	dispose()
	{
		if (pan_camctrl != null)
		{
			try
			{
				// If the panel returns another state type, the ClassCastException is swallowed and
				// the kept state stays as it was.
				keeper.camstate[this.getUnitID()] =
					(IsviICC05HCMState)
						pan_camctrl.getCameraState();
			}
			catch (ClassCastException ee) { }

			// Replaces the kept serial parameters only when the panel's parameters have exactly
			// the same class.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.camlinkparm[this.getUnitID()].getClass().getName()))

				keeper.camlinkparm[this.getUnitID()] =
					(KxclibCamLinkSerialControlParms)
						pan_camctrl.getRS232Parms();

			keeper.adjstate[this.getUnitID()] =
				(PIXCIDXXIsviICC05HCMState) adjstate.clone();
		}

		if (pan_camctrl != null)
			pan_camctrl.dispose();

		if (pan_whitebalance2 != null)
			keeper.wbparm[this.getUnitID()] = pan_whitebalance2.getParmsCopy();

		super.dispose();
	}

	static public int
	getAdjustPanelType() { return TYPECAMERACUSTOM; }

	protected void
	snapExsyncParameters(RefString ret, Object args[])
	{
		// Snapshots the trigger box plus the video mode list, which supplies the camera-side mode.
		snapParameters(ret, args, box_trig, lst_videoMode);
	}

	///////////////////////////////////////////////////////////////////

	void
	getMuiInput(Object src)
	{
		adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();

		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();

		// Both rate widgets write the same field. With src null, ni_trigerate is read second, so
		// its value wins.
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

		super.getMuiInput(src);
	}

	void
	setMuiInput()
	{
		// Both rate widgets receive the same framerate, matching their shared binding.
		lst_videoMode.updateVar(((IsviICC05HCMState) camstate).videoMode);

		ni_integrationtime.updateVar(adjstate.integration);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);

		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);

		super.setMuiInput();
	}

	void
	setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
	{
		IsviICC05HCMState state = (IsviICC05HCMState) camstate;

		lst_videoMode.setActive(
			pan_camctrl.isChannelOpenOrOffline(),
			0);

		// These locals shadow the fields and hold the active states from before this call, so
		// newly enabled controls can be detected below.
		boolean
		ni_integrationtime = this.ni_integrationtime.getActive();
		boolean
		ni_framerate = this.ni_framerate.getActive();
		boolean
		lst_triginput = this.lst_triginput.getActive();
		boolean
		dox_trigmode = this.dox_trigmode.getActive();
		boolean
		ni_trigerate = this.ni_trigerate.getActive();

		// Integration, trigger input and trigger mode are editable only in video mode 115.
		this.ni_integrationtime.setActive(
			state.videoMode == 115,
			0);

		// Frame rate is editable only in mode 115 with Continuous (99) and input None (110). For
		// example, with input 43 it goes inactive and ni_trigerate takes over.
		this.ni_framerate.setActive(
			(	state.videoMode == 115
			&&	adjstate.trigmode == 99
			&&	adjstate.triginput == 110),
			0);

		this.lst_triginput.setActive(
			state.videoMode == 115,
			0);
		this.dox_trigmode.setActive(
			state.videoMode == 115,
			0);
		this.ni_trigerate.setActive(
			 adjstate.triginput == 43
		||   adjstate.triginput == 45,
			0);

		// Edge inputs 43 and 45 show the retrigger period; any other input shows the frame rate.
		flp_framerate.setFlip(
			(	adjstate.triginput == 43
			 ||	adjstate.triginput == 45)
			? 116 : 102);

		// switch to the trigger card when any of its controls becomes active
		if ((!ni_integrationtime && this.ni_integrationtime.getActive())
		||  (!ni_framerate		 && this.ni_framerate.getActive())
		||  (!lst_triginput		 && this.lst_triginput.getActive())
		||  (!dox_trigmode		 && this.dox_trigmode.getActive())
		||  (!ni_trigerate		 && this.ni_trigerate.getActive()))
		{
			try
			{
				// During construction the cards do not exist yet, because setMuiDisable runs
				// before they are built, so no card switch happens then.
				if (card != null && card0 != null)
				{
					card .setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch (IllegalArgumentException ee) {}
		}

		super.setMuiDisable(camstate, vidstate);
	}

	void
	setMuiConstraints(CameraState camstate, Kpxvidstate capstate)
	{
		IsviICC05HCMState state = (IsviICC05HCMState) camstate;

		// One tick is 1024/camclock seconds. The minimum is 2 ticks and the maximum is 65536·128
		// ticks, both in milliseconds. For example, camclock 1,024,000 gives 1 ms per tick, a 2 ms
		// minimum and an 8,388,608 ms maximum.
		double	mininteg	= (1024.0 / adjstate.camclock) * 2000;
		double	maxinteg	= Math.pow(2, 16) * Math.pow(2, 7) * 1000 *
							  (1024.0 / adjstate.camclock);
		double	minframer	= 0.005;
		double	maxframer	= 5000.0;

		ni_integrationtime.setConstraintsAndFix(new MoiConstraintDblTime(mininteg, maxinteg));
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minframer, maxframer));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minframer, maxframer));

		// Clamps the stored values as well as the widgets, so ratecalc starts from in-range
		// integration (ms) and frame rate (Hz).
		adjstate.integration =
			Math.min(
				maxinteg,
				Math.max(mininteg, adjstate.integration));
		adjstate.framerate =
			Math.min(
				maxframer,
				Math.max(minframer, adjstate.framerate));

		super.setMuiConstraints(state, capstate);
	}

	void	formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		IsviICC05HCMState state = (IsviICC05HCMState) camstate;

		// Provisional: PRINC bit 2 gives Continuous (99), otherwise Single Shot (115). The trigger
		// decode below overwrites it.
		if ((vidstate.xcdxxformat.PRINC & 2) == 0)
				adjstate.trigmode = 115;
		else	adjstate.trigmode = 99;

		double	secsPerTick;

		// Base tick length, then scaled by 2 to the power of PRINC bits 7–9, the prescaler. For
		// example, bits 0x100 give a factor of 4.
		secsPerTick = 1024 /
					  adjstate.camclock;

		// scale by the pre-scaler
		secsPerTick *= Math.pow(2,
			((vidstate.xcdxxformat.PRINC &
			  0x380)  >> 7));

		// The 0xFFFF mask reads the counts as unsigned, so a count stored as the short -1 becomes
		// 65535, undoing the short cast in ratecalc.
		int	prin = 0xFFFF & (int)
			vidstate.xcdxxformat.prin;

		int	exsync	= 0xFFFF & (int)
			vidstate.xcdxxformat.exsync;

		// Exposure plus interval make one period. For example, exsync 1000, prin 9000 and a tick
		// of 1e-5 s give 0.01 s + 0.09 s, which is 10 Hz and 10 ms integration.
		double init_t = exsync * secsPerTick;
		double ival_t = prin   * secsPerTick;

		adjstate.framerate = 1.0 / (init_t + ival_t);
		adjstate.integration = init_t * 1000;

		// EXSYNC bit 0x40 marks mode 23; PRINC bit 0x10 then selects the falling edge (45) or the
		// rising edge (43).
		if	((vidstate.xcdxxformat.EXSYNC & 0x40) ==
			  0x40)

		{
			switch(vidstate.xcdxxformat.PRINC & 0x10)
			{
			case 0:
				adjstate.triginput = 43;		break;
			case 0x10:
				adjstate.triginput = 45;	break;
		}
			adjstate.trigmode = 23;
		}
		else
		{
			// Bit 1 is edge triggering, bit 2 is Continuous and bit 0x10 is falling polarity.
			// Pairs such as 2 and 18 differ only in polarity, and 0 or 16 means the Snap button
			// with Single Shot.
			switch(vidstate.xcdxxformat.PRINC &
					0x13)
			{
			case 2:
			case 18:
				adjstate.triginput		= 110;
				adjstate.trigmode		= 99;
				break;

			case 1:
			case 3:
				adjstate.triginput		= 43;
				adjstate.trigmode		=
					((vidstate.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
				break;

			case 17:
			case 19:
				adjstate.triginput		= 45;
				adjstate.trigmode		=
					((vidstate.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
				break;

			case 0:
			case 16:
				adjstate.triginput		= 98;
				adjstate.trigmode		= 115;
				break;
			}
		}

		framemode(vidstate);

		super.formatToCameraAndWidgets(camstate, vidstate);
	}

	protected void
	setCameraConstraints(CameraState camstate)
	{
		IsviICC05HCMState state = (IsviICC05HCMState) camstate;
	}

	void
	cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate capstate)
	{
		IsviICC05HCMState state = (IsviICC05HCMState) camstate;

		// Matches the 5000 Hz upper limit used in setMuiConstraints.
		adjstate.maxframerate = 5000;

		capstate.xcdxxformat.PRINC &=
			~4;

		// Trigger mode clears PRINC bit 8 and computes counts. Live mode sets bit 8, forces
		// None/Single Shot and clears bits 1 and 2.
		if (state.videoMode == 115)
		{
			capstate.xcdxxformat.PRINC &=
				~8;

			ratecalc(camstate, capstate);
		}
		else
		{
			capstate.xcdxxformat.PRINC |=
				8;

			adjstate.triginput = 110;
			adjstate.trigmode = 115;

			capstate.xcdxxformat.PRINC &=
				~3;

		}

		framemode(capstate);

		super.cameraToFormatAndWidgets(camstate, capstate);
	}

	void
	widgetsToCameraAndFormat(
		CameraState			camstate,
		Kpxvidstate			capstate,
		Object				src)
	{
		IsviICC05HCMState state = (IsviICC05HCMState) camstate;

		// Both flag words are rebuilt from zero on every call, so every bit must be derived again
		// below.
		capstate.xcdxxformat.PRINC = 0;
		capstate.xcdxxformat.EXSYNC = 0;

		// Choosing an edge input switches the trigger mode to Continuous, unless mode 23 is
		// selected.
		if (src == lst_triginput
		&&  (adjstate.triginput == 43 ||
			 adjstate.triginput == 45)
		&&   adjstate.trigmode != 23)
			adjstate.trigmode = 99;

		// Choosing a trigger mode resets the input: Continuous takes None and Single Shot takes
		// the Snap button.
		if (src == dox_trigmode && pxlib != null)
		{
			if (adjstate.trigmode == 99)
				adjstate.triginput = 110;
			if (adjstate.trigmode == 115)
				adjstate.triginput = 98;
		}

		if (adjstate.trigmode == 99)
			capstate.xcdxxformat.PRINC |= 2;
		capstate.xcdxxformat.PRINC &=
			~4;

		// Outside mode 23, edge inputs set bits 1 and 2 plus the polarity bit. Snap clears both
		// bits. None clears only bit 1, keeping bit 2 if Continuous set it.
		if (adjstate.trigmode != 23)
		{
			switch(adjstate.triginput)
			{
			case 43:
				capstate.xcdxxformat.PRINC |=
					2;
				capstate.xcdxxformat.PRINC |=
					1;
				capstate.xcdxxformat.PRINC &=
					~0x10;	// rise
				break;

			case 45:
				capstate.xcdxxformat.PRINC |=
					2;
				capstate.xcdxxformat.PRINC |=
					1;
				capstate.xcdxxformat.PRINC |=
					0x10; 	// fall
				break;

			case 98:
				capstate.xcdxxformat.PRINC &=
					~1;
				capstate.xcdxxformat.PRINC &=
					~2;
				break;

			case 110:
				capstate.xcdxxformat.PRINC &=
					~1;
				break;

			default:
				break;
			}

			capstate.xcdxxformat.EXSYNC &=
				~0x40;
		}
		else
		{
			// Mode 23 is flagged in EXSYNC and always sets bit 2. Bit 1 stays clear, so framemode
			// later gives periodicity 1.
			capstate.xcdxxformat.EXSYNC |=
				0x40;
			capstate.xcdxxformat.PRINC |=
				2;

			if (adjstate.triginput == 45)
				capstate.xcdxxformat.PRINC |=
					0x10; 	// fall
		}

		// Recomputes the counts and may adjust adjstate.framerate before it is copied into
		// vidformat.
		ratecalc(camstate, capstate);

		capstate.vidformat.is.framerate =
			IntX.doubleToRatio(
				adjstate.framerate,
				1073741824,
				0);

		framemode(capstate);

		super.widgetsToCameraAndFormat(camstate, capstate, src);
	}

	private void
	ratecalc(CameraState camstate, Kpxvidstate vidstate)
	{
		// Clears the prescaler and count fields. The EXSYNC mask 0xFFBF keeps bit 0x40, so the
		// mode 23 flag set earlier survives.
		vidstate.xcdxxformat.PRINC &= ~(
			0x3C0);

		vidstate.xcdxxformat.prin  &= ~0xFFFF;
		vidstate.xcdxxformat.EXSYNC &= ~(
			0xFFBF);
		vidstate.xcdxxformat.exsync &= ~0xFFFF;

		double	secsPerTick = 1024 / adjstate.camclock;

		double	secsPerInterv;
		// Despite its name, this holds a tick count: integration in ms, converted to seconds, then
		// divided by the tick length.
		double	secsPerInteg =  adjstate.integration /
								1000 / secsPerTick;

		// Interval ticks are the period minus exposure, at least 1, and the frame rate is
		// recomputed from them. For example, with 1e-5 s ticks and 10 ms exposure (1000 ticks),
		// 200 Hz asks for 500 ticks, gets interval 1 and yields about 99.9 Hz.
		secsPerInterv =
		Math.max((1 / (secsPerTick * adjstate.framerate) - secsPerInteg), 1);
		adjstate.framerate =
			1 / ((secsPerInterv + secsPerInteg) * secsPerTick);

		// pre-scale until both counts fit in 16 bits
		int		psc = 0;

		// Halves both counts until each fits in 16 bits, at most 7 times. For example, 200,000
		// ticks needs psc 2, giving 50,000.
		while (psc < 7
		&&   ((int) secsPerInteg > 65535
		 ||   (int) secsPerInterv > 65535))
		{
			psc += 1;
			secsPerInteg /= 2;
			secsPerInterv /= 2;
		}

		// After 7 halvings a count can still exceed 65535, so it is capped here.
		secsPerInterv = Math.min(secsPerInterv, 65535);
		secsPerInteg = Math.min(secsPerInteg, 65535);

		int	prin  = IntX.round(secsPerInterv),
			exsync  = IntX.round(secsPerInteg);

		// Edge-triggered modes other than 23 store an interval of 1.
		if (	(adjstate.triginput == 43
			 ||  adjstate.triginput == 45)
		&&   	adjstate.trigmode != 23)
			prin = 1;

		// The prescaler goes into bits 7–9, which formatToCameraAndWidgets reads back as the power
		// of two.
		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.PRINC |= (psc << 7);

		vidstate.xcdxxformat.exsync = (short) exsync;

		vidstate.xcdxxformat.prin = (short) prin;

		IsviICC05HCMState state = (IsviICC05HCMState) camstate;
	}

	private void
	framemode(Kpxvidstate capstate)
	{
		// In trigger mode, bit 1 with Continuous or mode 23 gives 8 and bit 1 with Single Shot
		// gives 2. Otherwise bits 1–2 equal to 2 give 1, equal to 0 give 4, and anything else
		// gives 1. Live mode always gives 1.
		if (((IsviICC05HCMState) camstate).videoMode == 115)
		{
			if ((capstate.xcdxxformat.PRINC &
				 1) == 1
			&& 	(adjstate.trigmode == 99	||
				 adjstate.trigmode == 23))
				capstate.vidformat.is.fieldperiodicity = 8;
			else if ((capstate.xcdxxformat.PRINC &
					  1) == 1
				  && adjstate.trigmode == 115)
				capstate.vidformat.is.fieldperiodicity = 2;
			else if ((capstate.xcdxxformat.PRINC &
					  3) == 2)
				capstate.vidformat.is.fieldperiodicity = 1;
			else if ((capstate.xcdxxformat.PRINC &
					  3) == 0)
				capstate.vidformat.is.fieldperiodicity = 4;
			else capstate.vidformat.is.fieldperiodicity = 1;
		}
		else
			capstate.vidformat.is.fieldperiodicity = 1;
	}

	private String
	cameraName(int submodel)
	{
		// Unknown submodels yield an empty name.
		switch (submodel)
		{
		default:
			return "";
		case 17673:
			return "IC-C05HCM";
		case 17674:
			return "IC-C10HCM";
		}
	}

	/////////////////////////////////////////////////////////////////////

	public void
	muiAction(
		Object	src,
		Object	tag,
		Object	arg)
	{
		// Returns without getMuiInput, so the video mode reaches camstate only through the camera
		// panel's own action.
		if (src == lst_videoMode)
		{
			pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
			return;
		}
		else

		synchronized (this)
		{
			// The tip dialog reports here when closed; clearing dlg_tip makes the next tip request
			// build a new dialog.
			if (src instanceof MuiDialog)
			{
				if (src == dlg_tip)
				{
					dlg_tip = null;

					return;
				}
			}
		}

		if (src.equals(btn_std) && tag instanceof Integer)
		{
			Integer	message = (Integer) tag;

			switch (message.intValue())
			{
			// Tag 512 shows the frame-rate tip. An open dialog is reused; otherwise mesgTip is
			// wrapped to half the screen width.
			case 512:
				synchronized (this)
				{
					if (dlg_tip != null)
						dlg_tip.setVisible(true);
					else
					{
						Frase[]	mesg = Frase.roff(
							MuiStyle.largeLabelFont(),
							(MuiAWT.getScreenWorkWidth() / 2),
							mesgTip);
	
						dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
							MuiWindowX.parentMuiWindowOf(this),
							this,
							false,
							new Frase(
								MuiWindowX.parentMuiWindowOf(this).getTitle()),
								MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
							mesg,
							MuiStyle.largeLabelFont());
					}
				}
				return;
			}
		}

		// Any other input is read into adjstate before the superclass handles the action.
		if (src instanceof MuiInput)
		{
			getMuiInput(src);
		}

		super.muiAction1(src, tag);
	}

	/////////////////////////////////////////////////////////////////////

	protected void
	exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate)
	{
		if (pan_camctrl == null) return;

		try
		{
			// The reset, transmit-EOT, receive-EOT and init byte counts form a prefix of
			// cntldata8. That prefix is kept, and the camera panel's stream is appended after it.
			int	dataOffset =
				vidstate.camcntl.cntlcntreset	+
				vidstate.camcntl.cntlcntxmteot	+
				vidstate.camcntl.cntlcntrcveot	+
				vidstate.camcntl.cntlcntinit;

			byte[]	camctrlParms = pan_camctrl.getUploadDataStream();
			byte[]	z = new byte[dataOffset + camctrlParms.length];

			System.arraycopy(
				vidstate.camcntl.cntldata8,
				0,
				z,
				0,
				dataOffset);
			System.arraycopy(
				camctrlParms,
				0,
				z,
				dataOffset,
				camctrlParms.length);

			vidstate.camcntl.cntldata8 = z;

			// Records the appended length so downloadFormatToCamera can cut the same slice back
			// out.
			vidstate.camcntl.cntlcntadj =
				camctrlParms.length;
			// Timeout and retries only grow; retries become at least the panel's retries plus one.
			vidstate.camcntl.cntlrcvtout =
				Math.max(
					vidstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			vidstate.camcntl.cntlretries =
				Math.max(
					vidstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);

			SerialControlParms	serparm = pan_camctrl.getRS232Parms();

			// The first serial parameter is stored as ten times the panel's baud rate.
			if (serparm != null)
				vidstate.camcntl.cntlparms[0] =
					10 * serparm.baud;
		}
		catch (SerialControlException ee)
		{
			ErrLog.post(this, ee);
		}
	}

	void
	downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl)
	{
		// Only control mode 4 with a non-empty adjust section carries a stream to hand back to the
		// panel.
		if (camcntl.cntlmode != 4)	return;
		if (camcntl.cntlcntadj == 0)					return;
		try
		{
			byte[]	ctrlstream8 = new byte[camcntl.cntlcntadj];

			System.arraycopy(
				camcntl.cntldata8,
				(	camcntl.cntlcntreset +
					camcntl.cntlcntxmteot +
					camcntl.cntlcntrcveot +
					camcntl.cntlcntinit),
				ctrlstream8,
				0,
				ctrlstream8.length);

			pan_camctrl.setUploadDataStream(ctrlstream8);
		}
		catch (SerialControlException ee)
		{
			ErrLog.post(this, ee);
		}
	}

	/**
	 * White balance panel that adds option 0x1000, supplies its own help text and two correction
	 * modes, and fills default parameters for each mode.
	 */
	class WhiteBalancePanel
	  extends PIXCIDXXWhiteBalance3Panel
	{
		public
	  	WhiteBalancePanel(
			CameraControlPanel		camctrl,
			Kpxlib					pxlib,
			VideoImageObj			videoImageObj,
			ImageVorkerVideo	imageVorker,
			PIXCIDXXWhiteBalanceParms	wbparms,
			int						options)
		{
			super(
				camctrl,
				pxlib,
				videoImageObj,
				imageVorker,
				wbparms,
				options | 0x1000);
		}

		protected void
		colorBalanceHelp(
			MuiFrame frame, Frase title, String scriptTitle)
		{
			MoiFrases frases = new MoiFrases(this.getClass());

			Frase[]	mesg = Frase.roff(
				MuiStyle.largeLabelFont(),
				(MuiAWT.getScreenWorkWidth() / 2),
				frases.ftext(
"For most common illumination conditions:"
+"\na) Choose one of the color qualities, trading quality for speed,"
+"\nb) Cover lens and do 'Adjust Black Balance',"
+"\nc) Point camera at white target, but preferably a target not using"
+" fluorescent brighteners, and do 'Adjust White Balance'."
+"\nd) Optionally, point the camera at a Macbeth chart and do"
+" 'Advanced Color Space Calibration'."));

			new MuiMesgDialog(
				frame, title, scriptTitle, mesg, MuiStyle.largeLabelFont());
		}

		protected String[]
		_ctmodes() { return new String[] { "Uncorrected", "Corrected" }; }

		protected int
		_nctmodes() { return 2; }

		protected String
		nameOfStdFilter()
		{
			return null;
		}

		/**
		 * A mode index maps to a packed triplet; -1 means there is no such mode, and false is
		 * returned.
		 */
		protected boolean
		enumModeParms(int m, PIXCIDXXWhiteBalanceParms.WBC z)
		{
//			m = mode as index (not triple as int)

			if (indexToTriplet(m) == -1) return false;

			// Unpacks one byte each. For example, 0x010203 gives c=1, q=2, e=3.
			int	c = (indexToTriplet(m) >> 16) & 0xFF;
			int	q = (indexToTriplet(m) >>  8) & 0xFF;
			int	e = (indexToTriplet(m) >>  0) & 0xFF;

			z.vidimage = new Kpxvidimage();

			// Unless options bit 0x200 is set, e selects the bp.arg[0] value; unlisted values
			// leave it unchanged.
			if ((options & 0x200) == 0)
			{
				switch (e)
				{
				case 0x00: z.vidimage.bp.arg[0] = 27; break;
				case 0x01: z.vidimage.bp.arg[0] = 51; break;
				case 0x02: z.vidimage.bp.arg[0] = 15; break;
				case 0x03: z.vidimage.bp.arg[0] = 18; break;
				case 0x04: z.vidimage.bp.arg[0] = 0 ; break;
				default: break;
				}
			}

			z.vidimage.cs.mode = 0;

			// Case 3 falls through into case 2, adding cs.mode 1 to the same white balance setup.
			// If _ncqmodes() is 2, then c=1, q=1 reaches case 3.
			switch (c * _ncqmodes() + q)
			{
			case 0x03:
				z.vidimage.cs.mode = 1;
			case 0x02:
				z.vidimage.cs.order = 1;
				z.vidimage.wb.mode = 3;
				z.vidimage.wb.brightreference[0][0] = 1000;
				z.vidimage.wb.brightreference[0][1] = 1000;
				z.vidimage.wb.brightreference[0][2] = 1000;
				z.vidimage.wb.brighttarget[0][0] = 1000;
				z.vidimage.wb.brighttarget[0][1] = 1000;
				z.vidimage.wb.brighttarget[0][2] = 1000;
				z.vidimage.wb.darkreference[0][0] =    0;
				z.vidimage.wb.gamma[0][0]	= 1000;
				z.ccintorgb[1][1] = 1; z.ccintorgb[1][2] = 0;  z.ccintorgb[1][3] =  0; z.ccintorgb[1][4] = 0;
				z.ccintorgb[2][1] = 0; z.ccintorgb[2][2] = 1;  z.ccintorgb[2][3] =  0; z.ccintorgb[2][4] = 0;
				z.ccintorgb[3][1] = 0; z.ccintorgb[3][2] = 0;  z.ccintorgb[3][3] =  1; z.ccintorgb[3][4] = (double) 3 / 2000;
				z.saturation = 100;
				break;
			default:
				z.vidimage.cs.mode = 0;
				z.vidimage.cs.order = 1;
				z.vidimage.wb.mode = 0;
				z.vidimage.wb.gamma[0][0]	= 1000;
				z.saturation = 100;
				setIdentity(z.ccintorgb);
				break;
			}

			// When white balance is on, the same conversion matrix is also used for csintorgb.
			if (z.vidimage.wb.mode != 0)
				LinearAlgebra.copy(z.ccintorgb, z.csintorgb);

			// Rows 0 and 1 both receive row 0's values. Gamma and dark reference repeat element
			// [0][0] across all three channels, while the bright target and reference copy row 0
			// channel by channel.
			for (int j = 0; j < 2; j++)
			{
				z.vidimage.wb.gamma[j][0] =
				z.vidimage.wb.gamma[j][1] =
				z.vidimage.wb.gamma[j][2] =
				z.vidimage.wb.gamma[0][0];
				z.vidimage.wb.darkreference[j][0] =
				z.vidimage.wb.darkreference[j][1] =
				z.vidimage.wb.darkreference[j][2] =
				z.vidimage.wb.darkreference[0][0];
				z.vidimage.wb.brighttarget[j][0] =
				z.vidimage.wb.brighttarget[0][0];
				z.vidimage.wb.brighttarget[j][1] =
				z.vidimage.wb.brighttarget[0][1];
				z.vidimage.wb.brighttarget[j][2] =
				z.vidimage.wb.brighttarget[0][2];
				z.vidimage.wb.brightreference[j][0] =
				z.vidimage.wb.brightreference[0][0];
				z.vidimage.wb.brightreference[j][1] =
				z.vidimage.wb.brightreference[0][1];
				z.vidimage.wb.brightreference[j][2] =
				z.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	}
}
