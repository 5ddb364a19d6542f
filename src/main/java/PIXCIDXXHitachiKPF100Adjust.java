/*
 * Builds a capture-adjust panel for one camera unit and converts between three copies of the same
 * settings: widget values in adjstate, camera-switch values in the camera settings object, and the
 * frame grabber's video format fields exsync, prin and PRINC. The constructor takes clones of the
 * unit's saved state from the shared keeper and builds the widgets and layout. dispose writes that
 * state back to the keeper. formatToCameraAndWidgets reads the video format into adjstate and the
 * switches. cameraToFormatAndWidgets and widgetsToCameraAndFormat go the other way: they turn
 * exposure and period into 16-bit counts of 80 microseconds, with an optional power-of-two
 * divider. Each of the three ends with framemode. When submodel is 515, an inner panel supplies
 * white balance presets.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXHitachiKPF100Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

	/**
	 * Shared holder of per-unit saved camera state, adjust state and white balance parameters,
	 * indexed by getUnitID(); this panel reads it in the constructor and writes it back in
	 * dispose.
	 */
	final PIXCIDXXHitachiKPF100Parms keeper;
	
	MuiNumInput ni_integrationtime;
	MuiNumInput ni_framerate;
	/**
	 * Edits the same adjstate.framerate value as ni_framerate; the two are shown alternately
	 * through flp_framerate.
	 */
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiDoxInput dox_trigmode;
	
	MuiStdBtn btn_std;

	/**
	 * Shows either ni_framerate (key 102) or ni_trigerate (key 116), depending on whether an edge
	 * trigger input is selected.
	 */
	MuiFlip flp_framerate;
	/**
	 * Outer cards (Capt, Preset, optional Color); setMuiDisable switches to "Capt" and card0 to
	 * "Trig" when a trigger control becomes active.
	 */
	MuiCard card;
	MuiCard card0;

	// current state of user inputs within this panel
	PIXCIDXXHitachiKPF100State adjstate = null;
	HitachiKPF100Switches pan_camctrl;
	String camtitle; // 'title' used to name this panel to the user
	int submodel;
	/**
	 * Info dialog currently open, or null; guarded by synchronized(this) in muiAction.
	 */
	MuiDialog dlg_info;
	MuiBoxN box_trig;
	
	public PIXCIDXXHitachiKPF100Adjust(
		MuiFrame			owner, // owning frame
		Kpxlib				kpxlib,
		VideoImageObj 		videoimageobj,
		ImageVorkerVideo	imagevorkervideo,
		int					options,
		int					submodel, 
		String				camtitle) {
		super(owner,	kpxlib, videoimageobj, imagevorkervideo, true, options);

		this.keeper = PIXCIDXXHitachiKPF100Parms.keeper;

		this.camtitle = camtitle;
		this.submodel = submodel;

		// Options bit 1 discards any saved state: it forces fresh camera settings here and a fresh
		// adjust state below, and otherwise a missing saved entry is also replaced.
		if( (options & 1) != 0 ||
			keeper.camstate[getUnitID()] == null )
			keeper.camstate[getUnitID()] = new HitachiKPF100Settings();
		// The panel edits clones, so the keeper's copies change only when dispose stores them
		// back.
		if( (options & 1) == 0 &&
			keeper.adjstate[getUnitID()] != null )
			captadjparms = adjstate =
			(PIXCIDXXHitachiKPF100State)
			keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXHitachiKPF100State();
		camstate =
			(HitachiKPF100Settings)
			keeper.camstate[getUnitID()].clone();

		// Submodel 515 selects the "KP-F100C" label for the switch panel; options bit 0x40 passes
		// NOSHOWANDTELL and also skips setHooks at the end of the constructor.
		camctrl = pan_camctrl =
			new HitachiKPF100Switches(this,
							(HitachiKPF100Settings) camstate, 
							camtitle,
							submodel == 515?
							"KP-F100C":
							"KP-F100",
							(options & 0x40) != 0? CameraControlPanel.NOSHOWANDTELL: 0);

		MoiFrases l = new MoiFrases(getClass());

		// Trigger Mode

		dox_trigmode = new MuiDoxInput(
			this,
			new RefIntVar(adjstate.trigmode),
			-1,
			true,
			131072);
		dox_trigmode.addItem(l,	"Single Shot", 's', true);
		dox_trigmode.addItem(l,	"Continuous", 'c', true);
		dox_trigmode.setTip(
			l,
			"In camera modes where initiation of each exposure " +
			"is controlled externally (to the camera), " +
			"whether the frame grabber is to continuously generate " +
			"periodic exposure pulses.");

		// Trigger Input

		lst_triginput =
		new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			l,
			"Trigger Input",
			MuiStyle.intWidth,
			true,
			32);

		lst_triginput.addItem(
			l,	"None", 'n' );
		lst_triginput.addItem(
			l,
				"Rising Edge",
				'+' );
		lst_triginput.addItem(
			l,
				"Falling Edge",
				'-' );
		lst_triginput.setTip(
			l,
			"In camera modes where initiation of each exposure " +
			"is controlled externally (to the camera), " +
			"how each single exposure is to be triggered: " +
			"By clicking Snap (no external trigger), " +
			"the rising edge of an external trigger, " +
			"or the falling edge of an external trigger.");

		// The range runs from 1/12500 s to 1200 s, and each step is 1/1250 s.
		ni_integrationtime = new MuiNumInput(
			this,
			l, "Controlled Integration",
			null,
			new RefDblVar(adjstate.integration),
			new MoiConstraintDblTime(
				1./12500., 1200.),
			new MoiStrDblTime(102, 3,
				MuiStyle.intWidth,
				15,
				4, 4),
			new MoiIncDecDbl(1./1250.),
			MuiStyle.intWidth,
			4259872);
		ni_integrationtime.setTip(
			l,
			"In camera modes where the duration of each " +
			"exposure is controlled externally (to the camera) " +
			"and by the frame grabber, the duration of the " +
			"exposure pulses.");

		ni_framerate = new MuiNumInput(
			this,
			l,
			"Controlled Frame Rate",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq( 1./1200., 12.),
			new MoiStrDblFreq( 102, 3,
				MuiStyle.intWidth,
				786438,
				262144,
				262144),
			new MoiIncDecDbl(
				1., 1., 5, 4),
			MuiStyle.intWidth,
			4259872);
		ni_framerate.setTip(
			l,
			"In camera modes where the initiation of each " + 
			"exposure is controlled externally (to the camera) " +
			"and where the frame grabber is generating periodic " +
			"exposure pulses, the period, or rate, of the exposure " +
			"pulses.");

		// Bound to adjstate.framerate like ni_framerate, with the same frequency range; only its
		// label, tip and format flags differ.
		ni_trigerate = new MuiNumInput(
			this,
			l, "Min. Retrigger Period",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
				1./1200., 12.),
			new MoiStrDblFreq(102,	3,
				MuiStyle.intWidth,
				786528,
				32,
				262144),
			new MoiIncDecDbl(1., 1., 5, 4),
			MuiStyle.intWidth,
			4259872);
		
		ni_trigerate.setTip(
			l,
			"The minimum period after application of one trigger " +
			"during which any additional triggers to the frame " +
			"grabber are ignored.");

		btn_std =
		new MuiStdBtn(this, 4194816, 64);

		// Only submodel 515 gets the white balance panel and the Bayer sharpen and algorithm
		// widgets; otherwise pan_whitebalance2, ni_sharpen and lst_bayeralg are left as the
		// superclass set them and the null checks below skip them.
		if( this.submodel == 515 )
		{
			pan_whitebalance2 =
			new WhiteBalance2Panel(
				null,
				kpxlib,
				videoimageobj,
				imagevorkervideo,
				keeper.wbparm[getUnitID()],
				513);
			super.addBayerSharpenWidget(l);
			super.addBayerAlgWidget(l);
		}

		// layout

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(
			102, ni_framerate );
		flp_framerate.addFlip(
			116, ni_trigerate );

		// Reads every widget into adjstate (null source means all), then sets the enabled state of
		// the controls from the camera state before they are laid out.
		getMuiInput(null);
		setMuiDisable(camstate);

		box_trig =
		new MuiBoxN( l, "Trigger", new GridBagLayout(), 3407872 );

		AwtX.gridBagAdd(box_trig,
			0,
			-1,
			1, 1,
			GridBagConstraints.WEST,
			ni_integrationtime);
		AwtX.gridBagAdd(box_trig,
			0,
			-1,
			1, 1,
			GridBagConstraints.WEST,
			flp_framerate);
		AwtX.gridBagAdd(box_trig,
			0,
			-1,
			1, 1,
			GridBagConstraints.WEST,
			lst_triginput);
		AwtX.gridBagAdd(box_trig,
			0,
			-1,
			1, 1,
			GridBagConstraints.WEST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box_resolution =
			new MuiBoxN( l, "Resolution", new GridBagLayout(), 3407872 );
		// The resolution box holds the Bayer widgets only when they exist, and always holds the
		// two AOI buttons.
		if(ni_sharpen != null)
			AwtX.gridBagAdd(box_resolution,
				0,
				-1,
				1, 1,
				GridBagConstraints.WEST,
				ni_sharpen);
		if(lst_bayeralg != null)
			AwtX.gridBagAdd(box_resolution,
				0,
				-1,
				1, 1,
				GridBagConstraints.WEST,
				lst_bayeralg);
		AwtX.gridBagAdd(box_resolution,
			0,
			-1,
			1, 1,
			GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL,
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_resolution,
			0,
			-1,
			1, 1,
			GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL,
			btn_aoisub);

		card0 =
			new MuiCard( 393216 );
		card0.addCard( l,
			"Buf", "Capt Buf", box_bufs );
		card0.addCard( l,
			"Res", "Capt Res", box_resolution );
		card0.addCard( l,
			"Trig", "Capt Trig", box_trig );

		card = new MuiCard(
			1310720 );
		card.addCard( l,
			"Capt", new MuiBox1(
				l, "Capture",
				new MuiBorderPanel(
					null,
					null,
					card0,
					null,
					box_live )   ) );
		card.addCard( l,
			"Preset", pan_saved );
		if( pan_whitebalance2 != null )
			card.addCard( l,
				"Color", new MuiBox1(
					l, "Color & White Balance",
					pan_whitebalance2 ) );

		swingSetLayout(
			new BorderLayout() );

		// The title is the board name when there is no video image object, else the model name
		// configured for that unit.
		swingAdd("Center", new MuiBox1(
			videoimageobj == null?
			kpxlib.getBoardName():
			kpxlib.modelName(
				kpxlib.getConfModel( videoimageobj.getUnitID() ),
				true ),
			card ) );
		swingAdd("East", new MuiBox1(
			camtitle, new MuiBorderPanel(
				null,
				pan_camctrl,
				null,
				null,
				new MuiBox1(btn_std, 3407872) ) ) );

		pack();

		setDefaultLocation();
		setVisible(true);

		// With option 0x40 the superclass hooks are not installed.
		if( (options & 0x40) == 0 )
		super.setHooks();
		
	}

	@Override
	protected void setHooks() {
		if((_options & 0x40) != 0) {}
		super.setHooks();
	}

	@Override
	public void dispose() {
		// Saves state only when the switch panel exists; if getCameraState returns some other
		// type, the cast fails and the keeper keeps its earlier camera state.
		if( pan_camctrl != null )
		{
			// Update camstate hidden variable from state
			// of camera-interactive switches.
			try {
				keeper.camstate[getUnitID()] =
					(HitachiKPF100Settings)
					pan_camctrl.getCameraState();
			}
			catch( ClassCastException ex ) {}

			// Update adjstate hidden variable from state
			// of video-interactive switches.
			keeper.adjstate[getUnitID()] =
				(PIXCIDXXHitachiKPF100State)
				adjstate.clone();
		}

		if( pan_camctrl != null )
			pan_camctrl.dispose();
		// Stores a copy of the white balance parameters so later edits to the disposed panel do
		// not reach the keeper.
		if( pan_whitebalance2 != null )
			keeper.wbparm[getUnitID()] =
			pan_whitebalance2.getParmsCopy();

		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	@Override
	protected void snapExsyncParameters(
		RefString	ret,
		Object	args[])
	{
		// Passes the trigger box and integration widget to the shared snapParameters routine.
		snapParameters(
			ret, args,
				box_trig,
				ni_integrationtime);
	}

	@Override
	void getMuiInput(
		Object	source) {
		// Integration, trigger input and trigger mode are always read. Frame rate is read only
		// from the widget that fired, or from both when source is null; both write
		// adjstate.framerate, so with a null source ni_trigerate's value is the one kept.
		adjstate.integration = 	((RefDbl) ni_integrationtime.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		if( (source == null || source == ni_framerate) )
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if( (source == null || source == ni_trigerate) )
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(source);
	}

	@Override
	void setMuiInput()
	{
		// Both rate widgets show the one adjstate.framerate value.
		ni_integrationtime.updateVar(adjstate.integration);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);

		super.setMuiInput();
	}

	@Override
	void setMuiDisable( CameraState camstate, Kpxvidstate fsmkvstate ) {
		HitachiKPF100Settings ss = (HitachiKPF100Settings) camstate;

		// Records which controls were active before the update, so the code below can tell which
		// ones have just become active.
		boolean rem0 = ni_integrationtime.getActive();
		boolean rea0 = ni_framerate.getActive();
		boolean ea0 = lst_triginput.getActive();
		boolean ec0 = dox_trigmode.getActive();
		boolean ec1 = ni_trigerate.getActive();

		// Integration, trigger input and trigger mode are enabled only when the camera switch fd
		// is on. Frame rate also needs continuous mode and no trigger input, e.g. fd on, 'c', 'n'.
		// The retrigger period needs an edge input ('+' or '-') and ignores fd.
		ni_integrationtime.setActive(ss.fd, 3);
		ni_framerate.setActive(ss.fd &&
			adjstate.trigmode == 'c' &&
			adjstate.triginput == 'n', 0);
		lst_triginput.setActive(ss.fd, 0);
		dox_trigmode.setActive(ss.fd, 0);
		ni_trigerate.setActive
			(adjstate.triginput == '+' ||
			adjstate.triginput == '-', 0);
		// For '+' or '-' the flip shows the retrigger period (116); for 'n' it shows the frame
		// rate (102).
		flp_framerate.setFlip(
			adjstate.triginput != '+' &&
			adjstate.triginput != '-'?
			102:
			116 );

		// Brings the Capt card and its Trig sub-card forward only on a change from inactive to
		// active, so a control that was already active does not steal focus.
		if(	!rem0 && ni_integrationtime.getActive() ||
			!rea0 && ni_framerate.getActive() ||
			!ea0 && lst_triginput.getActive() ||
			!ec0 && dox_trigmode.getActive() ||
			!ec1 && ni_trigerate.getActive() )
		{
			// Bring the trigger controls to front when
			// one of them has become active.
			try {
				if(card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch( IllegalArgumentException ex ) {}
		}
		
		super.setMuiDisable(camstate, fsmkvstate);
	}


	@Override
	void setMuiConstraints(
		CameraState camstate,	
		Kpxvidstate vidstate ) {
		HitachiKPF100Settings ss = (HitachiKPF100Settings) camstate;
		// The lower frame-rate limit is 1/1200 Hz. The upper limit is 12 Hz when rm or fd is set,
		// and 24 Hz otherwise.
		double integmin = 1./1200.;
		double integmax = ss.rm || ss.fd?
											12.: 24.;
		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq( integmin, integmax));
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq( integmin, integmax));
		// Clamps the stored rate into the new range, e.g. 20 Hz with fd set becomes 12 Hz.
		adjstate.framerate =
		Math.min(integmax,
			Math.max(integmin, adjstate.framerate));

		super.setMuiConstraints(camstate, vidstate);
	}

	@Override
	void formatToCameraAndWidgets(
		CameraState camstate,	
		Kpxvidstate vidstate ) {
		HitachiKPF100Settings ss = (HitachiKPF100Settings) camstate;
		// triga and trigb come from mode and fd as they are on entry, before fd is updated from
		// exsync further down.
		ss.triga = (ss.mode == 1 || ss.mode == 2) && ss.fd;
		ss.trigb = ss.mode == 2 && ss.fd;

		// Heights of 512 lines or fewer clear rm; taller formats set it.
		if(vidstate.vidformat.yviddim[1] <= 512)
			ss.rm = false;
		else
			ss.rm = true;

		// The low 16 bits of exsync and prin are the exposure and remaining-period counts written
		// by the converters below; masking with 0xFFFF undoes the sign of counts above 32767 that
		// were stored in a short.
		int integ = vidstate.xcdxxformat.exsync & 0xFFFF;
		int interintegerp = vidstate.xcdxxformat.prin & 0xFFFF;

		double integ0;
		double interintegeritp;
		// Without the divider bit 0x40, one count is 80 microseconds, plus a fixed 0.00024 s on
		// the exposure. With it, bits 7 to 9 give xd, and each count is scaled by 2^(xd+1). For
		// example, exsync 100 and prin 1044 with no divider give 0.00824 s + 0.08352 s, which is
		// about 10.9 Hz.
		if((vidstate.xcdxxformat.PRINC & 0x40) == 0)
		{
			integ0 = .00024000000000000003+integ*.00008;
			interintegeritp = interintegerp*.00008;
		}
		else
		{
			int xd = (vidstate.xcdxxformat.PRINC&0x380)>>7;
			integ0 = .00024000000000000003+integ*.00008*Math.pow(2., xd+1);
			interintegeritp = interintegerp*.00008*Math.pow(2., xd+1);
		}
		adjstate.framerate = 1./(integ0 + interintegeritp);

		// When the switches select a fixed camera exposure, integration comes from sdabits instead
		// of from exsync, e.g. sdabits 5 gives 1/2000 s.
		if(ss.triga && !ss.trigb || !ss.triga && !ss.trigb && !ss.fd && (ss.mode == 2))
		{
			switch(sdabits(ss))
			{
				default:
					break;

				case 0:
					integ0 = 1./30.;
					break;

				case 1:
					integ0 = 1./60.;
					break;

				case 2:
					integ0 = 1./125.;
					break;

				case 3:
					integ0 = 1./250.;
					break;

				case 4:
					integ0 = 1./1000.;
					break;

				case 5:
					integ0 = 1./2000.;
					break;

				case 6:
					integ0 = 1./4000.;
					break;

				case 7:
					integ0 = 1./10000.;
					break;
			}
		}
		adjstate.integration = integ0;

		// PRINC bit 0x1 turns on the trigger input and bit 0x10 chooses its edge. If 0x1 is clear,
		// the input is 'n' whatever 0x10 holds.
		switch(vidstate.xcdxxformat.PRINC & 0x11)
		{
			default:
				break;

			case 0x0:
			case 0x10:
				adjstate.triginput = 'n';
				break;

			case 0x1:
				adjstate.triginput = '+';
				break;

			case 0x11:
				adjstate.triginput = '-';
				break;
		}
		// PRINC bit 0x2 set means continuous mode 'c'; clear means single shot 's'.
		adjstate.trigmode = (vidstate.xcdxxformat.PRINC & 2) == 0?
			's': 'c';

		// The first time only, the switches are seeded from the format. A nonzero exsync gives
		// mode 2 with fd on; zero gives mode 1 with fd off. The sda bits are cleared both ways.
		if( !adjstate.setonce )
		{
			adjstate.setonce = true;
			ss.sda0 = false;
			ss.sda1 = false;
			ss.sda2 = false;
			if( (vidstate.xcdxxformat.exsync & 0xFFFF) != 0 )
			{
				ss.mode = 2;
				ss.fd = true;
			}
			else
			{
				ss.mode = 1;
				ss.fd = false;
			}
		}
		else
		{
			if( (vidstate.xcdxxformat.exsync & 0xFFFF) != 0 )
				ss.fd = true;
			else
				ss.fd = false;
			// With fd off, integration falls back to 1/24 s at 512-line height or 1/12 s at full
			// height.
			if(!ss.fd)
				if(!ss.rm)
					adjstate.integration = 0.041666666666666664D;
				else
					adjstate.integration = 0.083333333333333329D;
		}

		framemode(camstate, vidstate);

		super.formatToCameraAndWidgets(camstate, vidstate);
	}

	@Override
	void cameraToFormatAndWidgets(
		CameraState camstate,	
		Kpxvidstate vidstate ) {
		HitachiKPF100Settings ss = (HitachiKPF100Settings) camstate;
		ss.triga = (ss.mode == 1 || ss.mode == 2) && ss.fd;
		ss.trigb = ss.mode == 2 && ss.fd;

		double integ0;
		// Removes the fixed 0.00024 s that the count conversion adds back, so integ0 is the part
		// the exsync count must cover.
		integ0 = adjstate.integration-.00024000000000000003;

		vidstate.vidformat.pixelwidth[0] =
			vidstate.vidformat.pixelwidth[1] =
			1;
		vidstate.vidformat.pixelheight[1] = 1;

		double integ1;
		vidstate.vidformat.pixelheight[0] = 1;
		// With neither rm nor fd, the format is 512 lines with pixelheight[0] of 2; otherwise it
		// is 1024 lines with pixelheight[0] of 1.
		if(!ss.rm && !ss.fd)
		{
			vidstate.vidformat.yviddim[1] = 512;
			vidstate.vidformat.pixelheight[0] = 2;
			integ1 = 0.041666666666666664D;
		} else
		{
			vidstate.vidformat.yviddim[1] = 1024;
			integ1 = 0.083333333333333329D;
		}

			vidstate.vidformat.is.voffset =
			2;

		if(!ss.triga && !ss.trigb && !ss.fd && (ss.mode == 2))
		{
			switch(sdabits(ss))
			{
				default:
					break;

				case 0:
					integ1 = 1./30.;
					break;

				case 1:
					integ1 = 1./60.;
					break;

				case 2:
					integ1 = 1./125.;
					break;

				case 3:
					integ1 = 1./250.;
					break;

				case 4:
					integ1 = 1./1000.;
					break;

				case 5:
					integ1 = 1./2000.;
					break;

				case 6:
					integ1 = 1./4000.;
					break;

				case 7:
					integ1 = 1./10000.;
					break;
			}
		}
		if(!ss.fd)
			adjstate.integration = integ1;

		if(ss.fd)
		{
			vidstate.vidformat.is.voffset =
				1;
			if(submodel == 515)
				vidstate.vidformat.is.voffset =
				2;

			double integ2 = Math.max(0, integ0);
			double integ3 = adjstate.framerate;
			// For mode 1 with fd on, the exposure comes from the sda switch bits rather than from
			// the integration widget.
			if(ss.triga && !ss.trigb)
			{
				switch(sdabits(ss))
				{
					default:
						break;

					case 0:
						integ2 = 1./30.;
						break;

					case 1:
						integ2 = 1./60.;
						break;

					case 2:
						integ2 = 1./125.;
						break;

					case 3:
						integ2 = 1./250.;
						break;

					case 4:
						integ2 = 1./1000.;
						break;

					case 5:
						integ2 = 1./2000.;
						break;

					case 6:
						integ2 = 1./4000.;
						break;

					case 7:
						integ2 = 1./10000.;
						break;
				}
			}
			// The remaining period is one frame period minus the exposure, floored at 0. For
			// example, 0.5 Hz with integ2 0.99976 s leaves 1.00024 s.
			integ3 = Math.max(0, 1/integ3-integ2);
			
			// express exposure and remaining time in 80 microsecond units
			integ2 /= .00008;
			integ3 /= .00008;
			int bj = -1; // divider bits for both intervals
			// Halves both counts until each fits in 16 bits. bj ends at -1 for no divider, or k-1
			// after k halvings, which matches the scale 2^(bj+1) used when reading back. For
			// example, 124997 and 125003 counts halve once to 62498.5 and 62501.5, giving bj 0.
			while( bj <= 7 && (!(integ2 <= 65535.) || !(integ3 <= 65535.)) ) {
				integ2 /= 2;
				integ3 /= 2;
				bj++;
			}

			double integ4;
			double integ5;
			// osc is the minimum remaining-period count before division; in this fd branch it is
			// always 1044.
			int osc = ss.rm || ss.fd? 1044: 522;
			if(bj < 0)
			{
				vidstate.xcdxxformat.PRINC &= 0xFFFFFFBF;
				integ4 = Math.max(osc, integ3);
				integ5 = Math.max(1., integ2);
			} else
			{
				// bj can reach 8 in the loop, but the divider field holds 3 bits, so it is clamped
				// to 7 before it is written to PRINC bits 7 to 9.
				bj =
					Math.min(bj, 7);
					vidstate.xcdxxformat.PRINC |= 0x40;
					vidstate.xcdxxformat.PRINC &= 0xFFFFFC7F;
					vidstate.xcdxxformat.PRINC |= ((bj&0x7)<<7);
					// The minimums are divided by the same 2^(bj+1) as the counts, e.g. bj 0 gives
					// at least 522 period counts and 3 exposure counts.
					integ4 = Math.max(Math.ceil(osc/Math.pow(2., bj+1)), integ3);
					integ5 = Math.max(Math.ceil(6./Math.pow(2., bj+1)), integ2);
			}
				integ4 = Math.max(integ4, 1.);
				integ5 = Math.max(integ5, 1.);
				// Counts up to 65535 are stored in shorts; readers mask with 0xFFFF to get them
				// back unsigned.
				vidstate.xcdxxformat.exsync = (short)
					(IntX.round( integ5 ));
				vidstate.xcdxxformat.prin = (short)
					(IntX.round( integ4 ));

			double exposeitp;
			double interintegeritp;
			if((vidstate.xcdxxformat.PRINC & 0x40) == 0)
			{
				exposeitp = .00024000000000000003+integ5*.00008;
				interintegeritp = integ4*.00008;
			}
			else
			{
				int xd = (vidstate.xcdxxformat.PRINC&0x380)>>7;
				exposeitp = .00024000000000000003+integ5*.00008*Math.pow(2., xd+1);
				interintegeritp = integ4*.00008*Math.pow(2., xd+1);
			}
			// The frame rate is recomputed from the rounded counts actually written, so it
			// reflects rounding and the minimums rather than the requested rate.
			vidstate.vidformat.is.framerate = IntX.doubleToRatio(1.0 / (exposeitp+interintegeritp), 1<<30, 0);
			switch(adjstate.trigmode)
			{
				case 's':
				{
					vidstate.xcdxxformat.PRINC &= 0xFFFFFFFD;
					break;
				}

				case 'c':
				{
					vidstate.xcdxxformat.PRINC |= 2;
					break;
				}
			}
		}
		else
		{
			// With fd off, exsync becomes 0 and the trigger input and continuous-mode bits are
			// cleared. formatToCameraAndWidgets then reads this format back as fd off.
			vidstate.xcdxxformat.exsync = 0;
			adjstate.integration = 0;
			adjstate.triginput = 'n';
			adjstate.trigmode = 's';
			vidstate.xcdxxformat.PRINC &= ~1; 
			vidstate.xcdxxformat.PRINC &= ~2;
		}

		framemode(camstate, vidstate);

		super.cameraToFormatAndWidgets(camstate, vidstate);
	}

	@Override
	void widgetsToCameraAndFormat(
		CameraState camstate,	
		Kpxvidstate vidstate, 
		Object src) {
		HitachiKPF100Settings ss = (HitachiKPF100Settings) camstate;
		// Any edge trigger input forces continuous mode.
		if(adjstate.triginput != 'n')
			adjstate.trigmode = 'c';
		if(adjstate.trigmode == 'c')
		{
			vidstate.xcdxxformat.PRINC |= 2;
		}
		ss.triga = (ss.mode == 1 || ss.mode == 2) && ss.fd;
		ss.trigb = ss.mode == 2 && ss.fd;
		
		double integ0;
		integ0 = Math.max(0, adjstate.integration-.00024000000000000003);

		double integ3 = adjstate.framerate;

		if(ss.triga && !ss.trigb)
		{
			switch(sdabits(ss))
			{
				default:
					break;

				case 0:
					integ0 = 1./30.;
					break;

				case 1:
					integ0 = 1./60.;
					break;

				case 2:
					integ0 = 1./125.;
					break;

				case 3:
					integ0 = 1./250.;
					break;

				case 4:
					integ0 = 1./1000.;
					break;

				case 5:
					integ0 = 1./2000.;
					break;

				case 6:
					integ0 = 1./4000.;
					break;

				case 7:
					integ0 = 1./10000.;
					break;
			}
		}

		// Editing the integration time resets the frame rate to the widget's current maximum, so
		// the period is recomputed around the new exposure.
		if( src == ni_integrationtime )
			integ3 = adjstate.framerate = ((MoiConstraintDbl)
				ni_framerate.getConstraints()).getMaxValue();

		double integ1;
		double integ2;
		// Applies the same count conversion and divider search as cameraToFormatAndWidgets, but
		// starting from the widget values. For example, integration 1 s at 0.5 Hz gives 12497 and
		// 12503 counts, with no divider.
		integ3 = Math.max(0, 1/integ3-integ0);
		integ0 /= .00008;
		integ3 /= .00008;
		int bj = -1;
		while( bj <= 7 && (!(integ0 <= 65535.) || !(integ3 <= 65535.)) )
		{
			integ0 /= 2;
			integ3 /= 2;
			bj++;
		}

		double integ4;
		double integ5;
		int osc = ss.rm || ss.fd? 1044: 522;
		if(bj < 0)
		{
			vidstate.xcdxxformat.PRINC &= 0xFFFFFFBF;
			integ4 = Math.max(osc, integ3);
			integ5 = Math.max(1., integ0);
		} else
		{
			bj =
				Math.min(bj, 7);
				vidstate.xcdxxformat.PRINC |= 0x40;
				vidstate.xcdxxformat.PRINC &= 0xFFFFFC7F;
				vidstate.xcdxxformat.PRINC |= ((bj&0x7)<<7);
				integ4 = Math.max(Math.ceil(osc/Math.pow(2., bj+1)), integ3);
				integ5 = Math.max(Math.ceil(6./Math.pow(2., bj+1)), integ0);
		}
			integ4 = Math.max(integ4, 1.);
			integ5 = Math.max(integ5, 1.);
			vidstate.xcdxxformat.exsync = (short)
				(IntX.round( integ5 ));
			vidstate.xcdxxformat.prin = (short)
				(IntX.round( integ4 ));

		if((vidstate.xcdxxformat.PRINC & 0x40) == 0)
		{
			integ1 = .00024000000000000003+integ5*.00008;
			integ2 = integ4*.00008;
		}
		else
		{
			int xd = (vidstate.xcdxxformat.PRINC&0x380)>>7;
			integ1 = .00024000000000000003+integ5*.00008*Math.pow(2., xd+1);
			integ2 = integ4*.00008*Math.pow(2., xd+1);
		}
		vidstate.vidformat.is.framerate = IntX.doubleToRatio( 1.0 / (integ1+integ2), 1<<30, 0);

		// '+' sets the input bit and clears the edge bit, '-' sets both, and 'n' clears only the
		// input bit.
		switch(adjstate.triginput)
		{
			default:
				break;

			case '+':
				vidstate.xcdxxformat.PRINC |= 1;
				vidstate.xcdxxformat.PRINC &= ~0x10;
				break;

			case '-':
				vidstate.xcdxxformat.PRINC |= 1;
				vidstate.xcdxxformat.PRINC |= 0x10;
				break;

			case 'n':
				vidstate.xcdxxformat.PRINC &= ~1;
				break;
		}

		switch(adjstate.trigmode)
		{
			default:
				break;

			case 'c':
				vidstate.xcdxxformat.PRINC |= 2;
				break;

			case 's':
				vidstate.xcdxxformat.PRINC &= ~2;
				break;
		}

		vidstate.xcdxxformat.PRINC |= 0xc;

		framemode(camstate, vidstate);
		super.widgetsToCameraAndFormat(camstate, vidstate, src);
	}

	/**
	 * Chooses fieldperiodicity from the trigger bits: 2 for trigger input in single shot, 1 for
	 * continuous, and 4 otherwise. With fd off the value is always 1, whatever the bits hold.
	 */
	private void framemode(CameraState camstate, Kpxvidstate vidstate) {
		HitachiKPF100Settings ss = (HitachiKPF100Settings) camstate;
		if((vidstate.xcdxxformat.PRINC & 1) != 0 &&
			(vidstate.xcdxxformat.PRINC & 2) == 0 && ss.fd)
			vidstate.vidformat.is.fieldperiodicity = 2;
		else
		if((vidstate.xcdxxformat.PRINC & 2) != 0 && ss.fd)
			vidstate.vidformat.is.fieldperiodicity = 1;
		else
			vidstate.vidformat.is.fieldperiodicity = 4;
		if( !ss.fd )
		vidstate.vidformat.is.fieldperiodicity = 1;
	}

	/**
	 * Packs the three switches into a 3-bit index with sda0 as the high bit, e.g. sda0 and sda2 on
	 * gives 5.
	 */
	private int sdabits(HitachiKPF100Settings ss) {
		return (ss.sda0 ? 0x4 : 0) | (ss.sda1 ? 0x2 : 0) | (ss.sda2 ? 0x1 : 0);
	}

	@Override
	public void muiAction(
			Object component,
			Object flags,
			Object why
		) {

		// A closing info dialog only clears the reference; the lock keeps this apart from the
		// create-or-show path below.
		synchronized(this) {
			if( component instanceof MuiDialog && component == dlg_info )
			{
				dlg_info = null;
				return;
			}
		}

		if(component.equals(btn_std))
		{
			if(flags instanceof Integer)
			switch((Integer)flags)
			{
				// Standard button flag 512 shows the adjust sketch message. Flag 4194304 shows the
				// info dialog, or creates it if none is open.
				case 512:
					mesgAdjustSketch();
					return;

				case 4194304:
					synchronized(this) {
						if( dlg_info != null )
							dlg_info.setVisible( true );
						else
						dlg_info = MuiDialog.makeMuiDialog(
							getMuiWindow(), this,
							camtitle, false,
							0x64 |
								(XXAP.guiExplicitCloseButton()?
								512: 0),
							new MuiScrollPanel(
								new HitachiKPF100Description() ) );
					}
					return;

				default:
					break;
			}
		}
		// Any other input widget event is first copied into adjstate, then passed to the
		// superclass handler.
		if( component instanceof MuiInput ) {
			getMuiInput(component);
		}

		super.muiAction1(component, flags);
	}
	
	/**
	 * White balance panel whose presets are filled in for this camera by enumModeParms.
	 */
	class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel
{
	public WhiteBalance2Panel(
		CameraControlPanel camctrl,
		Kpxlib kpxlib,
		VideoImageObj videoimageobj,
		ImageVorkerVideo imagevorkervideo,
		PIXCIDXXWhiteBalanceParms parms,
		int options) {
	super(
		camctrl,
		kpxlib,
		videoimageobj,
		imagevorkervideo,
		parms,
		options | 0 );
	}
	
	@Override
	protected boolean enumModeParms(
		int index,
		PIXCIDXXWhiteBalanceParms.WBC wbc)
	{
		// The index maps to a packed triplet: mode in bits 16 to 23, modeq in bits 8 to 15, Bayer
		// algorithm in bits 0 to 7. -1 ends the enumeration. For example, 0x010203 gives mode 1,
		// modeq 2, bayeralg 3.
		if( indexToTriplet(index) == -1 )
			return false;
		int mode = (indexToTriplet(index)>>16)&0xFF;
		int modeq = (indexToTriplet(index)>>8)&0xFF;
		int bayeralg = (indexToTriplet(index)>>0)&0xFF;

		wbc.vidimage = new Kpxvidimage();
		// With option 0x200 set, the Bayer argument is left unset.
		if( (options & 0x200) == 0 )
			switch(bayeralg)
			{
				default:
					break;
				case 0:
					wbc.vidimage.bp.arg[0] =
						27;
					break;
				case 1:
					wbc.vidimage.bp.arg[0] =
						51;
					break;
				case 2:
					wbc.vidimage.bp.arg[0] =
						15;
					break;
				case 3:
					wbc.vidimage.bp.arg[0] =
						18;
					break;
				case 4:
					wbc.vidimage.bp.arg[0] =
						0;
					break;
			}

		// Cases 2, 4 and 6 set reference and target levels with cs.mode 0. Cases 3, 5 and 7 set
		// their own levels with cs.mode 1 and the same color matrix in each. Any other combination
		// gets only gamma 1000 and wb.mode 0.
		switch( mode*_ncqmodes()+modeq )
		{
			default:

				wbc.vidimage.wb.gamma[0][0] =
				1000;

				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 0x1;

				wbc.vidimage.wb.mode = 0;

				break;

			case 2:

				wbc.vidimage.wb.brightreference[0][0] =
				3333;
				wbc.vidimage.wb.brightreference[0][1] =
				4528;
				wbc.vidimage.wb.brightreference[0][2] =
				3826;
				wbc.vidimage.wb.brighttarget[0][0] =
				4122;
				wbc.vidimage.wb.brighttarget[0][1] =
				4090;
				wbc.vidimage.wb.brighttarget[0][2] =
				4026;
				wbc.vidimage.wb.darkreference[0][0] =
				0;

				wbc.vidimage.wb.gamma[0][0] =
				1000;

				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 0x1;

				wbc.vidimage.wb.mode = 3;

				break;

			case 3:

				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 0x1;

				wbc.vidimage.wb.mode = 3;

				wbc.vidimage.wb.brightreference[0][0] =
				3333;
				wbc.vidimage.wb.brightreference[0][1] =
				4528;
				wbc.vidimage.wb.brightreference[0][2] =
				3826;
				wbc.vidimage.wb.brighttarget[0][0] =
				4122;
				wbc.vidimage.wb.brighttarget[0][1] =
				4090;
				wbc.vidimage.wb.brighttarget[0][2] =
				4026;
				wbc.vidimage.wb.darkreference[0][0] =
				0;

				wbc.vidimage.wb.gamma[0][0] =
				1000;

				wbc.ccintorgb[1][1] =
				0.9885836680639676D;
				wbc.ccintorgb[1][2] =
				0.21253331156559463D;
				wbc.ccintorgb[1][3] =
				-0.08408481954030256D;
				wbc.ccintorgb[1][4] =
				0.;

				wbc.ccintorgb[2][1] =
				-0.0787752513499894D;
				wbc.ccintorgb[2][2] =
				1.0992950087117457D;
				wbc.ccintorgb[2][3] =
				-0.14251879233814527D;
				wbc.ccintorgb[2][4] =
				0.;

				wbc.ccintorgb[3][1] =
				0.1153442271518796D;
				wbc.ccintorgb[3][2] =
				-0.31383578320938577D;
				wbc.ccintorgb[3][3] =
				1.5197268288746042D;
				wbc.ccintorgb[3][4] =
				0.;

				break;

			case 4:

				wbc.vidimage.wb.brightreference[0][0] =
				2416;
				wbc.vidimage.wb.brightreference[0][1] =
				5162;
				wbc.vidimage.wb.brightreference[0][2] =
				2613;
				wbc.vidimage.wb.brighttarget[0][0] =
				4072;
				wbc.vidimage.wb.brighttarget[0][1] =
				4040;
				wbc.vidimage.wb.brighttarget[0][2] =
				4104;
				wbc.vidimage.wb.darkreference[0][0] =
				0;

				wbc.vidimage.wb.gamma[0][0] =
				1000;

				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 0x1;

				wbc.vidimage.wb.mode = 3;

				break;

			case 5:

				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 0x1;

				wbc.vidimage.wb.mode = 3;

				wbc.vidimage.wb.brightreference[0][0] =
				2879;
				wbc.vidimage.wb.brightreference[0][1] =
				4946;
				wbc.vidimage.wb.brightreference[0][2] =
				3187;
				wbc.vidimage.wb.brighttarget[0][0] =
				4108;
				wbc.vidimage.wb.brighttarget[0][1] =
				4140;
				wbc.vidimage.wb.brighttarget[0][2] =
				4076;
				wbc.vidimage.wb.darkreference[0][0] =
				0;

				wbc.vidimage.wb.gamma[0][0] =
				1000;

				wbc.ccintorgb[1][1] =
				0.9885836680639676D;
				wbc.ccintorgb[1][2] =
				0.21253331156559463D;
				wbc.ccintorgb[1][3] =
				-0.08408481954030256D;
				wbc.ccintorgb[1][4] =
				0.;

				wbc.ccintorgb[2][1] =
				-0.0787752513499894D;
				wbc.ccintorgb[2][2] =
				1.0992950087117457D;
				wbc.ccintorgb[2][3] =
				-0.14251879233814527D;
				wbc.ccintorgb[2][4] =
				0.;

				wbc.ccintorgb[3][1] =
				0.1153442271518796D;
				wbc.ccintorgb[3][2] =
				-0.31383578320938577D;
				wbc.ccintorgb[3][3] =
				1.5197268288746042D;
				wbc.ccintorgb[3][4] =
				0.;

				break;

			case 6:

				wbc.vidimage.wb.brightreference[0][0] =
				3940;
				wbc.vidimage.wb.brightreference[0][1] =
				4511;
				wbc.vidimage.wb.brightreference[0][2] =
				1992;
				wbc.vidimage.wb.brighttarget[0][0] =
				4072;
				wbc.vidimage.wb.brighttarget[0][1] =
				4040;
				wbc.vidimage.wb.brighttarget[0][2] =
				4104;
				wbc.vidimage.wb.darkreference[0][0] =
				0;

				wbc.vidimage.wb.gamma[0][0] =
				1000;

				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 0x1;

				wbc.vidimage.wb.mode = 3;

				break;

			case 7:

				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 0x1;

				wbc.vidimage.wb.mode = 3;

				wbc.vidimage.wb.brightreference[0][0] =
				4558;
				wbc.vidimage.wb.brightreference[0][1] =
				4181;
				wbc.vidimage.wb.brightreference[0][2] =
				2439;
				wbc.vidimage.wb.brighttarget[0][0] =
				4070;
				wbc.vidimage.wb.brighttarget[0][1] =
				4102;
				wbc.vidimage.wb.brighttarget[0][2] =
				4166;
				wbc.vidimage.wb.darkreference[0][0] =
				0;

				wbc.vidimage.wb.gamma[0][0] =
				1000;

				wbc.ccintorgb[1][1] =
				0.9885836680639676D;
				wbc.ccintorgb[1][2] =
				0.21253331156559463D;
				wbc.ccintorgb[1][3] =
				-0.08408481954030256D;
				wbc.ccintorgb[1][4] =
				0.;

				wbc.ccintorgb[2][1] =
				-0.0787752513499894D;
				wbc.ccintorgb[2][2] =
				1.0992950087117457D;
				wbc.ccintorgb[2][3] =
				-0.14251879233814527D;
				wbc.ccintorgb[2][4] =
				0.;

				wbc.ccintorgb[3][1] =
				0.1153442271518796D;
				wbc.ccintorgb[3][2] =
				-0.31383578320938577D;
				wbc.ccintorgb[3][3] =
				1.5197268288746042D;
				wbc.ccintorgb[3][4] =
				0.;

				break;
		}

		// With cs.mode 0, any matrix is replaced by the identity. The result is then copied into
		// csintorgb.
		if( wbc.vidimage.cs.mode == 0 )
			setIdentity(wbc.ccintorgb);

		LinearAlgebra.copy(
			wbc.ccintorgb, wbc.csintorgb);

		wbc.saturation = 100;

		// Copies row 0 to rows 0 and 1. Gamma and dark reference spread the channel-0 value to all
		// three channels, while the bright target and reference keep their per-channel row-0
		// values.
		for( int k1 = 0; k1 < 2; k1++ )
		{
			wbc.vidimage.wb.gamma[k1][2] =
				wbc.vidimage.wb.gamma[k1][1] =
				wbc.vidimage.wb.gamma[k1][0] =
				wbc.vidimage.wb.gamma[0][0];
			wbc.vidimage.wb.darkreference[k1][2] =
				wbc.vidimage.wb.darkreference[k1][1] =
				wbc.vidimage.wb.darkreference[k1][0] =
				wbc.vidimage.wb.darkreference[0][0];
			wbc.vidimage.wb.brighttarget[k1][0] =
				wbc.vidimage.wb.brighttarget[0][0];
			wbc.vidimage.wb.brighttarget[k1][1] =
				wbc.vidimage.wb.brighttarget[0][1];
			wbc.vidimage.wb.brighttarget[k1][2] =
				wbc.vidimage.wb.brighttarget[0][2];
			wbc.vidimage.wb.brightreference[k1][0] =
				wbc.vidimage.wb.brightreference[0][0];
			wbc.vidimage.wb.brightreference[k1][1] =
				wbc.vidimage.wb.brightreference[0][1];
			wbc.vidimage.wb.brightreference[k1][2] =
				wbc.vidimage.wb.brightreference[0][2];
		}

		return true;
	}

}

}
