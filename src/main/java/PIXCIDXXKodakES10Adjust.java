/*
 * Builds the capture adjustment window for ES-1.0 camera submodels and keeps three views of the
 * same settings in step: the camera-control panel's state, the grabber's video format bits (PRINC,
 * prin, exsync, frame rate) and a few trigger widgets whose values live in adjstate. The
 * constructor restores per-unit state from the shared static keeper, picks a control panel and
 * optional Toucan and color tabs by submodel, and lays out the cards. formatToCameraAndWidgets
 * decodes grabber bits into adjstate, while cameraToFormatAndWidgets and widgetsToCameraAndFormat
 * encode them back. The encoders end in framemode and, in externally controlled modes, ratecalc,
 * which turns exposure and rate into 16-bit counts with a power-of-two prescale. dispose writes
 * the edited copies back to the keeper, so the next window for the same unit starts from them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//////////////////////////////////////////////////////////////////////////
//  adjustment panel

class PIXCIDXXKodakES10Adjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	/**
	 * Static per-unit storage shared by every instance; each array is indexed by getUnitID(), and
	 * this panel works on clones that are written back only in dispose.
	 */
	final PIXCIDXXKodakES10Parms keeper = PIXCIDXXKodakES10Parms.keeper;

	/**
	 * Mirrors the camera panel's trigger mode; its choices go to pan_camctrl through muiAction and
	 * are not written into adjstate.
	 */
	MuiListInput lst_videomode;		/* Camera Trigger Mode */
	/**
	 * Holds 's' (single shot) or 'c' (continuous) in adjstate.trigmode.
	 */
	MuiDoxInput    dox_trigmode;
	/**
	 * ni_framerate and ni_trigerate both edit adjstate.framerate, and flp_framerate shows only one
	 * of them at a time.
	 */
	MuiNumInput    ni_framerate, ni_exposure, ni_trigerate;
	MuiListInput   lst_triginput;
	MuiFlip        flp_framerate;
	/**
	 * Same object as captadjparms, so the superclass and this class see the same trigger settings.
	 */
	PIXCIDXXKodakES10State adjstate = null;

	KodakMegaplusControl2	pan_camctrl;
	PIXCIDXXToucanWBPanel	pan_toucan = null;

	/**
	 * model is the grabber model used when re-initializing formats; submodel picks the camera
	 * variant, the panel and which branches apply.
	 */
	int model;
	int submodel;
	/**
	 * Kept as fields so setMuiDisable can switch to the Capt/Trig tab; both are null until the
	 * constructor reaches the layout.
	 */
	MuiCard card,card0;
	MuiBoxN box_trig;

	public PIXCIDXXKodakES10Adjust(MuiFrame frame,Kpxlib pxlib,VideoImageObj vidobj,ImageVorkerVideo vorker,
	 int options,int model,int submodel,String title)
	{
		// The superclass must be built first because the code below uses getUnitID(), box_bufs,
		// box_live, pan_saved and the AOI buttons.
		super(frame,pxlib,vidobj,vorker, true,options);

		this.submodel = submodel;
		this.model    = model;

		// Bit 1 of options discards the saved camera state and adjustment state, as does a unit
		// that has never been opened; bit 4 does the same for the serial parameters.
		if(((options & 1) != 0) ||
		 keeper.camstate[getUnitID()] == null) {
			keeper.camstate[getUnitID()] = new KodakMegaplusState();
		}
		if(((options & 1) == 0) && keeper.adjstate[getUnitID()] != null) {
			captadjparms = adjstate = (PIXCIDXXKodakES10State)keeper.adjstate[getUnitID()].clone();
		} else {
			captadjparms = adjstate = new PIXCIDXXKodakES10State();
		}
		if(((options & 4) != 0) || keeper.rs232parm[getUnitID()] == null) {
			keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		}
		// The panel edits a clone, so cancelling or failing leaves the keeper unchanged until
		// dispose copies it back.
		camstate = (KodakMegaplusState)keeper.camstate[getUnitID()].clone();

		KodakMegaplusState s = (KodakMegaplusState)camstate;

		// readout taps and bit depth by submodel
		switch(submodel) {
		case 769:
		case 792:
		case 793:
		case 794:
		case 795:
		case 796:
		case 798:
		case 799:
			// Readout mode 1 or 2 and bit depth are forced into the cloned state before the
			// control panel is built from it; unlisted submodels keep whatever the state already
			// held.
			s.readoutMode = 1;
			s.bitdepth    = 8;
			break;
		case 770:
		case 797:
			s.readoutMode = 2;
			s.bitdepth    = 8;
			break;
		case 771:
			s.readoutMode = 1;
			s.bitdepth    = 10;
			break;
		case 772:
			s.readoutMode = 2;
			s.bitdepth    = 10;
			break;
		default:
			break;
		}
		// Each submodel gets a control panel with its own label; bit 0x40 of options passes
		// NOSHOWANDTELL, pairing with the setHooks logic below.
		switch(submodel) {
		case 770:
		case 797:
			camctrl = pan_camctrl = new KodakMegaplusControl2(
				this,
				(KodakMegaplusState)camstate,
				keeper.rs232parm[getUnitID()],
				"ES-1.0/8bit/2chan",
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL: 0);
			break;
		case 771:
			camctrl = pan_camctrl = new KodakMegaplusControl2(
				this,
				(KodakMegaplusState)camstate,
				keeper.rs232parm[getUnitID()],
				"ES-1.0/10bit/1chan",
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL: 0);
			break;
		case 772:
			camctrl = pan_camctrl = new KodakMegaplusControl2(
				this,
				(KodakMegaplusState)camstate,
				keeper.rs232parm[getUnitID()],
				"ES-1.0/10bit/2chan",
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL: 0);
			break;
		case 792:
			camctrl = pan_camctrl = new KodakMegaplusES10ILCControl(
				this,
				(KodakMegaplusState)camstate,
				keeper.rs232parm[getUnitID()],
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL: 0);
			break;
		case 793:
			camctrl = pan_camctrl = new KodakMegaplusControl2(
				this,
				(KodakMegaplusState)camstate,
				keeper.rs232parm[getUnitID()],
				"ES-1.0/MV",
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL: 0);
			break;
		case 794:
		case 795:
		case 798:
			camctrl = pan_camctrl = new KodakMegaplusControl2(
				this,
				(KodakMegaplusState)camstate,
				keeper.rs232parm[getUnitID()],
				"ES-1.0/8bit/1chan",
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL: 0);
			// Toucan parameters are created once per unit from a keeper copy and then reused by
			// later windows.
			if(keeper.toucanparms[getUnitID()] == null) {
				keeper.toucanparms[getUnitID()] = PIXCIDXXToucanWBParms.getKeeperCopy();
			}
			pan_toucan = new PIXCIDXXES10ToucanWBPanel(pxlib,vidobj,vorker,
				keeper.toucanparms[getUnitID()],false);
			break;
		default:
			camctrl = pan_camctrl = new KodakMegaplusControl2(
				this,
				(KodakMegaplusState)camstate,
				keeper.rs232parm[getUnitID()],
				"ES-1.0/8bit/1chan",
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL: 0);
			break;
		}

		MoiFrases mf = new MoiFrases(getClass());

		// The list starts from the cloned camera state's trigger mode; each item's value is a
		// two-character code built by IntX.CC.
		lst_videomode = new MuiListInput(this,new RefIntVar(s.trigMode),mf,
		 "Camera Trigger Mode",MuiStyle.intWidth,true,4*8);
		lst_videomode.addItem(mf,"Continuous",IntX.CC('C','S'));
		lst_videomode.addItem(mf,"Controlled",IntX.CC('C','D'));
		lst_videomode.addItem(mf,"Trigger",IntX.CC('T','R'));
		// Submodel 793 is not offered the double-exposure mode.
		if(submodel != 793) {
			lst_videomode.addItem(mf,"Trig. Double Exp.",IntX.CC('D','E'));
		}	/* end if */
		lst_videomode.fixVar();
		lst_videomode.setTip(mf,
		 "Camera's operating mode; a duplicate of the Trigger Mode control for convenience." +
		 " See the Redlake (Kodak) MASD camera's manual for more information.");

		// Bound to a copy of adjstate.trigmode; getMuiInput copies the widget value back into
		// adjstate.
		dox_trigmode = new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),-1,true,
		 131072);
		dox_trigmode.addItem(mf,"Single Shot",'s',true);
		dox_trigmode.addItem(mf,"Continuous",'c',true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(mf,
		 "In camera modes where initiation of each exposure is controlled externally (to the camera)," +
		 " whether the frame grabber is to continuously generate periodic exposure pulses.");

		lst_triginput = new MuiListInput(this,new RefIntVar(adjstate.triginput),mf,
		 "Trigger Input",MuiStyle.intWidth,true,4*8);
		lst_triginput.addItem(mf,"None",'n');
		lst_triginput.addItem(mf,"Rising Edge",'+');
		lst_triginput.addItem(mf,"Falling Edge",'-');
		lst_triginput.addItem(mf,"Snap Button","Button",'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(mf,
		 "In camera modes where initiation of each exposure is controlled externally (to the camera)," +
		 " how each single exposure is to be triggered: None (for use with Continuous)," +
		 " the rising edge of an external trigger, the falling edge of an external trigger," +
		 " or by clicking Snap.");

		// The 0.01 to 15 range is only the starting range; setMuiConstraints replaces it with 0.01
		// to adjstate.maxframerate.
		ni_framerate = new MuiNumInput(this,mf,"Controlled Frame Rate",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01,15.0),
			new MoiStrDblFreq('f',3,MuiStyle.intWidth,
				786438,262144,262144),
			new MoiIncDecDbl(1.0,1.0,5,4),
			MuiStyle.intWidth,
			0xC0410020);
		ni_framerate.setTip(mf,
		 "In camera modes where the initiation of each exposure is controlled externally (to the camera)" +
		 " and where the frame grabber is generating periodic exposure pulses," +
		 " the period, or rate, of the exposure pulses.");
		// Bound to the same adjstate.framerate as ni_framerate, so switching the flip between them
		// keeps the rate.
		ni_trigerate = new MuiNumInput(this,mf,"Min. Retrigger Period",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01,15.0),
			new MoiStrDblFreq('f',3,MuiStyle.intWidth,
				786528,32,262144),
			new MoiIncDecDbl(1.0,1.0,5,4),
			MuiStyle.intWidth,
			0xC0410020);
		ni_trigerate.setTip(mf,
		 "The minimum period after application of one trigger during which any additional triggers" +
		 " to the frame grabber are ignored.");
		// Starting range only; setMuiConstraints sets the real limits from trigger and readout
		// mode.
		ni_exposure = new MuiNumInput(this,mf,"Controlled Exposure",
			null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(.1272,32.436),
			new MoiStrDblTime('f',3,MuiStyle.intWidth,
				15,2,2),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth,
			0xC0410020);
		ni_exposure.setTip(mf,
		 "In camera modes where the duration of each exposure is controlled externally (to the camera)" +
		 " and by the frame grabber, the duration of the exposure pulses.");

		// Only submodel 799 gets the color tab and Bayer widgets, so ni_sharpen and lst_bayeralg
		// stay null for the others unless set elsewhere.
		if(submodel == 799) {
			pan_whitebalance2 = new WhiteBalance2Panel(
				pan_camctrl,
				pxlib,vidobj,vorker,
				keeper.wbparm[getUnitID()],
				517);
			addBayerSharpenWidget(mf);
			addBayerAlgWidget(mf);
		}

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f',ni_framerate);
		flp_framerate.addFlip('t',ni_trigerate);

		// Pulls initial widget values into adjstate before controls are enabled; card is still
		// null here, so setMuiDisable cannot switch tabs yet.
		getMuiInput(null);
		setMuiDisable(camstate);

		// Kept as a field because snapExsyncParameters reads its widgets.
		box_trig = new MuiBoxN(mf,"Trigger",
		 new GridBagLayout(),3407872);

		// Align all vertically
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, lst_videomode);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN pan_geometry = new MuiBoxN(mf,"Resolution",
		 new GridBagLayout(),3407872);
		// The sharpen and Bayer widgets are optional, so each is added only when present.
		if(ni_sharpen != null) {
		    AwtX.gridBagAdd(pan_geometry, 0, GridBagConstraints.RELATIVE, 1, 1,
		            GridBagConstraints.EAST, ni_sharpen);
		}
		if(lst_bayeralg != null) {
		    AwtX.gridBagAdd(pan_geometry, 0, GridBagConstraints.RELATIVE, 1, 1,
		            GridBagConstraints.EAST, lst_bayeralg);
		}
        AwtX.gridBagAdd(pan_geometry, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_geometry, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            btn_aoisub);

		// Inner cards (buffers, resolution, trigger) sit inside the outer Capt card; setMuiDisable
		// selects them by the names "Capt" and "Trig".
		card0 = new MuiCard(393216);
		card0.addCard(mf,"Buf","Capt Buf",box_bufs);
		card0.addCard(mf,"Res","Capt Res",pan_geometry);
		card0.addCard(mf,"Trig","Capt Trig",box_trig);

		card = new MuiCard(1310720);
		card.addCard(mf,"Capt",
			new MuiBox1(mf,"Capture",new MuiBorderPanel(null,null,card0,null,box_live)));
		card.addCard(mf,"Preset",pan_saved);
		if(pan_toucan != null) {
			card.addCard(mf,"Toucan",new MuiBox1(mf,"Toucan",pan_toucan));
		}
		if(pan_whitebalance2 != null) {
			card.addCard(mf,"Clr","Color",new MuiBox1(mf,"Color & White Balance",pan_whitebalance2));
		}

		swingSetLayout(new BorderLayout());		

		swingAdd(BorderLayout.EAST,new MuiBox1(title,pan_camctrl));
		// Without a video object the board name is used as the title; otherwise the model name of
		// that unit's configuration is used.
		swingAdd(BorderLayout.CENTER,new MuiBox1(vidobj == null ? pxlib.getBoardName() :
		 pxlib.modelName(pxlib.getConfModel(vidobj.getUnitID()),true),card));

		pack();
		setDefaultLocation();
		setVisible(true);

		// With bit 0x40 set, hooks are not installed here; the overriding setHooks then runs
		// showAndTell before installing them.
		if((options & 0x40) == 0) {
			super.setHooks();
		}
	}

	// Set up hooks for "show and tell".
	protected void setHooks() {
		// showAndTell runs only in the 0x40 mode; both instanceof checks are separate, so a panel
		// matching both gets both calls.
		if((_options & 0x40) != 0) {
			if(pan_camctrl instanceof KodakMegaplusES10ILCControl) {
				((KodakMegaplusES10ILCControl)pan_camctrl).showAndTell();
			}
			if(pan_camctrl instanceof KodakMegaplusControl2) {
				pan_camctrl.showAndTell();
			}
		}
		super.setHooks();
	}

	/**
	 * Saves state only while a camera panel exists; a camera state of another type is skipped by
	 * the ignored ClassCastException, so the keeper keeps its previous entry.
	 */
	public void dispose() {
		if(pan_camctrl != null) {
			try {
				keeper.camstate[getUnitID()] = (KodakMegaplusState)pan_camctrl.getCameraState();
			} catch(ClassCastException e) { }
			keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
			// A clone is stored so later edits to this panel's adjstate cannot reach the keeper
			// after disposal.
			keeper.adjstate[getUnitID()] = (PIXCIDXXKodakES10State)adjstate.clone();
		}
		if(pan_camctrl != null) pan_camctrl.dispose();
		if(pan_whitebalance2 != null) {
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		}
		super.dispose();
	}

	public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

	// Snapshot the exsync parameters to a text string.
	protected void snapExsyncParameters(RefString ret,Object args[]) {
		// The trigger box plus the camera trigger mode list are the widgets recorded in the exsync
		// snapshot.
		snapParameters(ret,args,box_trig,lst_videomode);
	}

	/**
	 * who is the widget that changed, or null to read every widget.
	 */
	void getMuiInput(Object who) {
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		// Both rate widgets write the same field, so with who null the trigger-period widget is
		// read last and its value wins; for a single source only that widget's value is taken.
		if(who == null || who == ni_framerate) {
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		}
		if(who == null || who == ni_trigerate) {
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();	/* same var as framerate */
		}
		super.getMuiInput(who);		// MuiInput values
	}

	/**
	 * Rebinds each widget to fresh copies of adjstate values; both rate widgets again get the same
	 * framerate.
	 */
	void setMuiInput() {
		dox_trigmode.setVar(new RefIntVar(adjstate.trigmode));
		ni_framerate.setVar(new RefDblVar(adjstate.framerate));
		ni_trigerate.setVar(new RefDblVar(adjstate.framerate));	/* same var as framerate */
		ni_exposure.setVar(new RefDblVar(adjstate.exposure));
		lst_triginput.setVar(new RefIntVar(adjstate.triginput));
		lst_videomode.setVar(new RefIntVar(((KodakMegaplusState)camstate).trigMode));

		super.setMuiInput();			// MuiInput value
	}

	/**
	 * Enables controls from the camera state and remembers which were already active, so a control
	 * that becomes enabled can bring its tab into view.
	 */
	void setMuiDisable(CameraState s,Kpxvidstate curvidstate) {
		KodakMegaplusState d = (KodakMegaplusState)s;

		boolean	online = pan_camctrl.isChannelOpenOrOffline();

		lst_videomode.setActive(online,0);

		boolean t,f,e,i,u;

		t = dox_trigmode.getActive();
		f = ni_framerate.getActive();
		e = ni_exposure.getActive();
		i = lst_triginput.getActive();
		u = ni_trigerate.getActive();

		// Single shot/continuous applies only when the camera panel is online, trigSource is 65
		// and the mode is Controlled or Trigger.
		dox_trigmode.setActive(online &&
		 (d.trigSource == 65) &&
			(d.trigMode   == IntX.CC('C','D') ||
			 d.trigMode   == IntX.CC('T','R')),0);

		// The periodic rate is editable only for continuous pulses with no external trigger input;
		// for example, switching Trigger Input to '+' disables it and flips to the trigger period.
		ni_framerate.setActive(online &&
		 (d.trigSource  == 65) &&
			(adjstate.trigmode == 'c') &&
			(adjstate.triginput == 'n') &&
			(d.trigMode    == IntX.CC('C','D') ||
		     d.trigMode    == IntX.CC('D','E') ||
		     d.trigMode    == IntX.CC('T','R')),0);

		ni_exposure.setActive(online &&
		 (d.trigSource == 65) &&
		 (d.trigMode   == IntX.CC('C','D')),0);

		lst_triginput.setActive(online &&
		 (d.trigSource  == 65) &&
		    (d.trigMode == IntX.CC('C','D') ||
		     d.trigMode == IntX.CC('D','E') ||
		     d.trigMode == IntX.CC('T','R')),0);

		// The trigger-period widget depends only on an edge-triggered input, not on the online
		// state or camera mode.
		ni_trigerate.setActive(
		    (adjstate.triginput == '+' || adjstate.triginput == '-'),0);

		flp_framerate.setFlip((adjstate.triginput == '+' || adjstate.triginput == '-') ? 't': 'f');

		// Compares old and new active flags; any false-to-true change selects the Capt card and
		// its Trig tab, and a missing card name is ignored.
		if(!t && dox_trigmode.getActive() ||
		 !f && ni_framerate.getActive() ||
		 !e && ni_exposure.getActive() ||
		 !i && lst_triginput.getActive() ||
		 !u && ni_trigerate.getActive()) {
			// Some stuff newly enabled. Switch to the tab that shows it.
			try {
			    if(card != null && card0 != null) {
				    card.setCard("Capt");
					card0.setCard("Trig");
			    }
			}
			catch(IllegalArgumentException e1) {}
		}
		super.setMuiDisable(s,curvidstate);
	}

	/**
	 * Exposure is in milliseconds with a floor of 0.0512; Controlled mode allows 65536 times 128
	 * times 0.0256, which is 214748.3648, the largest 16-bit count at the highest prescale.
	 */
	void setMuiConstraints(CameraState s,Kpxvidstate curvidstate) {
		KodakMegaplusState d = (KodakMegaplusState)s;

		double max,min;
		min = 0.0512;	// minimum exposure
		if(d.trigMode  == IntX.CC('C','D')) {
			max = Math.pow(2,16) * Math.pow(2,7) * .0256;
		} else {
			// Outside Controlled mode the ceiling depends on readout mode, and an unknown mode
			// leaves the exposure limits untouched.
			if(d.readoutMode == 2) {
				max = 32.436;
			} else if(d.readoutMode == 1) {
				max = 64.872;
			} else {
				max = 0;
			}
		}
		if(max != 0) {
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(min,max));
			// The stored exposure is clamped into the new range, e.g. 100 with a max of 32.436
			// becomes 32.436.
			adjstate.exposure = Math.min(max,Math.max(min,adjstate.exposure));
		}
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.01,adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.01,adjstate.maxframerate));
		// The rate is clamped the same way, to 0.01 through maxframerate, which
		// cameraToFormatAndWidgets sets.
		adjstate.framerate = Math.min(adjstate.maxframerate,Math.max(0.01,adjstate.framerate));
		super.setMuiConstraints(s,curvidstate);
	}

	/**
	 * Decodes the grabber's format into camera state and adjstate, the reverse of
	 * widgetsToCameraAndFormat.
	 */
	void formatToCameraAndWidgets(CameraState d,Kpxvidstate vidstate) {
		KodakMegaplusState kd = (KodakMegaplusState)d;

		// Submodels 792, 794, 795 and 798 keep their fixed readout mode; for the rest a nonzero
		// mt.arg[0] means readout mode 2.
		if(submodel != 792 && submodel != 794 && submodel != 795 && submodel != 798) {
		if(vidstate.vidimage.mt.arg[0] != 0) {
			kd.readoutMode = 2;
		} else {
			kd.readoutMode = 1;
		}
		}
		if((vidstate.xcdxxformat.PRINC & 4) == 0) {
			kd.exposeMode = 80;
		} else {
			kd.exposeMode = 78;
		}
		// Bit depth is taken from the format's pixel bits.
		kd.bitdepth = vidstate.vidformat.dat.pixbits[0][0][1];

		// One count is 512 / 2e7 = 25.6 microseconds; counts are multiplied by 2 to the power of
		// the prescale in PRINC bits 7 to 9.
		double period,width;
		width = 6.36e-05;
		period = 512.0/2e7;
		int exsync,prin,princ;
		exsync = vidstate.xcdxxformat.exsync & 0xffff;
		prin   = vidstate.xcdxxformat.prin   & 0xffff;
		princ  = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
 
		// Example: exsync 391, prin 1303, prescale 0 gives exposure 10.0096 ms and rate
		// 1/(0.0100096 + 0.0333568), about 23.06 per second.
		double exsdur  = exsync*period*Math.pow(2,princ);
		double fieldcycle = prin*period*Math.pow(2,princ);

		adjstate.exposure = exsdur * 1000;

		adjstate.framerate = 1.0/(exsdur+fieldcycle);

		// Without PRINC bit 2 and with field periodicity 1, the rate resets to 30 and single shot,
		// overriding the value just computed.
		if((vidstate.xcdxxformat.PRINC & 2) == 0 &&
		 vidstate.vidformat.is.fieldperiodicity == 1) {
			adjstate.framerate = 30.0;
			adjstate.trigmode = 's';
		}
		int lnbps;
		// Two frames per trigger, as written by cameraToFormatAndWidgets, is read back as the
		// double-exposure mode.
		lnbps = (byte)(vidstate.vidformat.is.framespertrigger-1);
		if(lnbps == 1) {
			kd.trigMode = IntX.CC('D','E');
		}

		// decode the trigger input from the PRINC trigger bits
		switch(vidstate.xcdxxformat.PRINC & 0x13) {
		case 0:
		case 16:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 1:
		case 3:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 2:
		case 18:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 17:
		case 19:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		default:
			break;
		}

		framemode(vidstate);

		super.formatToCameraAndWidgets(d,vidstate);
	}

	/**
	 * Encodes camera state into the format: picks the grabber submodel for the readout and bit
	 * depth, then sets trigger bits and frame count.
	 */
	void cameraToFormatAndWidgets(CameraState d,Kpxvidstate vidstate) {
		KodakMegaplusState kd = (KodakMegaplusState)d;
		int dd = 0;

		int model;
		// Readout 1 gives 1024 lines at up to 15 per second, readout 2 gives 512 lines at up to
		// 30; 8-bit depth selects 769 or 770, otherwise 771 or 772.
		if(kd.readoutMode == 1) {
			model = kd.bitdepth == 8 ? 769: 771;
			adjstate.maxframerate = 15.0;
			adjstate.frameinlines = 1024;
		} else {
			model = kd.bitdepth == 8 ? 770: 772;
			adjstate.maxframerate = 30.0;
			adjstate.frameinlines = 512;
		}
		// These submodels keep their own format, so model 0 skips the re-initialization below.
		if(submodel == 792) {
			model = 0;
		}
		if(submodel == 794 ||
		 submodel == 795) {
			model = 0;
		}
		if(submodel == 796 ||
		 submodel == 797) {
			model = 0;
		}
		if(submodel == 798) {
			model = 0;
		}
		if(submodel == 799) {
			model = 0;
		}

		// Re-initializes the default format only when the needed grabber submodel differs from the
		// current one; the temporary state shares vidstate's vidformat, vidres and mt objects, and
		// failures are only logged.
		if(pxlib != null && model != 0 && model != vidstate.vidformat.fgsubmodel) {
			try {
				Kpxvidstate tmpvidstate = new Kpxvidstate();
				Kpxdevinfo info = new Kpxdevinfo();
				info.model = this.model;
				info.submodel = model;

				tmpvidstate.vidformat = vidstate.vidformat;
				tmpvidstate.vidres = vidstate.vidres;
				tmpvidstate.vidimage.mt = vidstate.vidimage.mt;

				pxlib.initStateCopy(0,0,tmpvidstate,info,"default",
				 31232);
			} catch(JpxerrnoException e1) {
				ErrLog.post(this,e1);
			}
		}

		// In continuous camera mode, or with any trigger source other than 65, the grabber's own
		// trigger bits 1 and 2 are cleared and the widgets reset to single shot with no input.
		if(kd.trigMode == IntX.CC('C','S') || kd.trigSource != 65) {
			adjstate.trigmode = 's';
			vidstate.xcdxxformat.PRINC &= ~2;
			adjstate.triginput = 'n';
			vidstate.xcdxxformat.PRINC &= ~1;
		}
		if(kd.exposeMode != 80) {
			vidstate.xcdxxformat.PRINC |= 4;
		} else {
			vidstate.xcdxxformat.PRINC &= ~4;
		}

		// Frame count and PRINC bit 8 are reset first, then set again only for the externally
		// controlled modes.
		vidstate.vidformat.is.framespertrigger = 1;
		vidstate.xcdxxformat.PRINC &= ~8;

		if((kd.trigMode  == IntX.CC('T','R') || kd.trigMode  == IntX.CC('C','D') || kd.trigMode  == IntX.CC('D','E')) &&
		 kd.trigSource == 65) {
			vidstate.xcdxxformat.PRINC |= 8;
		}
		// Double exposure takes two frames per trigger with no grabber trigger input, so PRINC
		// bits 1 and 2 are cleared.
		if(kd.trigMode == IntX.CC('D','E')) {
			vidstate.vidformat.is.framespertrigger = 2;
			adjstate.trigmode   = 's';
			adjstate.triginput = 'n';
			vidstate.xcdxxformat.PRINC &= ~3;
		}

		if(kd.trigMode != IntX.CC('C','S') && kd.trigSource == 65) {
			adjstate.framerate   = 30.0;
			if(kd.trigMode == IntX.CC('D','E')) {
				// In double exposure the maximum rate comes from delays plus (2 * lines + 4) line
				// times; e.g. all delays 0, 512 lines and 1000 pixels per line give 1e6 / 51400,
				// about 19.46.
				adjstate.maxframerate = 1e6/(adjstate.delay1+kd.transferpulsedelay+kd.transferpulsewidth+
				 (2*adjstate.frameinlines+4)*adjstate.lineinpixels/20.0);
				adjstate.framerate = adjstate.maxframerate;
			}
			ratecalc(d,vidstate);
		}
		framemode(vidstate);

		super.cameraToFormatAndWidgets(d,vidstate);
	}

	/**
	 * Encodes widget values into the format; who is the changed widget, which decides which
	 * defaults are applied.
	 */
	void widgetsToCameraAndFormat(CameraState d,Kpxvidstate vidstate,Object who) {
		KodakMegaplusState kd = (KodakMegaplusState)d;

		// The low 16 bits of PRINC and EXSYNC are rebuilt from scratch each call, so no stale
		// trigger bit survives.
		vidstate.xcdxxformat.PRINC &= ~0xffff;
		vidstate.xcdxxformat.EXSYNC &= ~0xffff;

			if(adjstate.trigmode == 'c') {
				vidstate.xcdxxformat.PRINC |= 2;
			}

		if(kd.exposeMode != 80) {
			vidstate.xcdxxformat.PRINC |= 4;
		}
		if(kd.trigMode != IntX.CC('C','S') && kd.trigSource == 65) {
			// A double-exposure rate is recomputed unless the user is editing a rate widget, so a
			// typed rate is not overwritten.
			if(who != ni_framerate && who != ni_trigerate) {
				if(kd.trigMode == IntX.CC('D','E')) {
					adjstate.framerate = 1e6/(adjstate.delay1+kd.transferpulsedelay+kd.transferpulsewidth+
					 (2*adjstate.frameinlines+4)*adjstate.lineinpixels/20.0);
				}
			}
			if(who == ni_exposure) {
				adjstate.framerate = 30.0;	// preferred default
			}
			// Choosing an external input forces single shot, and choosing continuous forces input
			// 'n', so the two widgets never combine continuous pulses with an edge trigger.
			if(who == lst_triginput && pxlib != null && adjstate.triginput != 'n') {
				adjstate.trigmode = 's';	// single shot default for external trigger
			}
			if(who == dox_trigmode && pxlib != null && adjstate.trigmode == 'c') {
				adjstate.triginput = 'n';	// no trigger for continuous
			}

			// '+' sets bits 1 and 2 with 0x10 clear (3), '-' adds 0x10 (19), 'b' clears bits 1 and
			// 2, and 'n' clears only bit 1; formatToCameraAndWidgets decodes these same values.
			switch(adjstate.triginput) {
			case '+':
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
			ratecalc(d,vidstate);
		}

		// Free-running modes get a fixed rate by readout mode; controlled modes set PRINC bit 8
		// and use the widget rate.
		if((kd.trigMode  != IntX.CC('T','R') && kd.trigMode  != IntX.CC('C','D') && kd.trigMode  != IntX.CC('D','E')) ||
		 kd.trigSource != 65) {
			if(kd.readoutMode == 2) {
				vidstate.vidformat.is.framerate = IntX.doubleToRatio(30.0*10,1073741824,0);
			} else {
				vidstate.vidformat.is.framerate = IntX.doubleToRatio(15.0*10,1073741824,0);
			}
		} else {
			vidstate.xcdxxformat.PRINC |= 8;
			vidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate,1073741824,0);
		}
		framemode(vidstate);

			super.widgetsToCameraAndFormat(d,vidstate,who);
	}

	/**
	 * Derives field periodicity from PRINC bits 8, 1 and 2 and the trigger mode; combinations not
	 * listed, such as bits 8 and 1 with an unknown trigmode, leave it unchanged.
	 */
	private void framemode(Kpxvidstate vidstate) {
		if((vidstate.xcdxxformat.PRINC & 8) == 0) {
			vidstate.vidformat.is.fieldperiodicity = 1;
		} else if((vidstate.xcdxxformat.PRINC & 9) == 9 && adjstate.trigmode == 'c') {
			vidstate.vidformat.is.fieldperiodicity = 8;
		} else if((vidstate.xcdxxformat.PRINC & 9) == 9 && adjstate.trigmode == 's') {
			vidstate.vidformat.is.fieldperiodicity = 2;
		} else if((vidstate.xcdxxformat.PRINC & 0xb) == 10) {
			vidstate.vidformat.is.fieldperiodicity = 1;
		} else if((vidstate.xcdxxformat.PRINC & 0xb) == 8) {
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
	}

	/**
	 * Converts exposure and rate into exsync and prin counts plus a prescale in PRINC bits 7 to 9,
	 * clearing the old values first.
	 */
	private void ratecalc(CameraState d,Kpxvidstate vidstate) {
		KodakMegaplusState kd = (KodakMegaplusState)d;

		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.prin &= ~0xffff;
		vidstate.xcdxxformat.EXSYNC &= ~0;
		vidstate.xcdxxformat.exsync &= ~0xffff;

		double period,fieldcycle;
		double width;
		width = 6.36e-05;
		period = 512.0/2e7;

		double exsdur;
		// Controlled mode uses the widget exposure, other modes the camera state's; Controlled and
		// Trigger add 20 microseconds.
		exsdur = kd.exposure/1e3;
		if(kd.trigMode == IntX.CC('C','D')) {
			exsdur = adjstate.exposure/1e3 + 20e-6;
		}
		if(kd.trigMode == IntX.CC('T','R')) {
			exsdur = kd.exposure/1e3 + 20e-6;
		}
		double exsync;
		exsync = exsdur/period;
		// Double exposure uses a fixed exsync of 2 counts.
		if(kd.trigMode == IntX.CC('D','E')) {
			exsync = 2;
		}
		// prin is the rest of the frame period after exsync and cannot go negative; e.g. 10.02 ms
		// at 30 per second is 391.4 counts, leaving 1302.08 - 391.4 = 910.7.
		fieldcycle = Math.max(0.0,1.0/(period*adjstate.framerate) - exsync);

		// scale both counts down by powers of two until they fit 16 bits
		int prescale;
		prescale = 0;
		// Halve both counts together until each fits 16 bits; prescale is the power-of-two prescale.
		// Example: a 1 s exposure is about 39063 counts and fits at prescale 0, while 5 s is about
		// 195313 counts, which takes prescale 2 (48828).
		while(prescale < 7 && ((int)exsync > 65535 || (int)fieldcycle > 65535)) {
			exsync /= 2;
			fieldcycle /= 2;
			prescale += 1;
		}
		// Past prescale 7 the counts are capped at 65535, so very long settings are shortened
		// rather than overflowing the 16-bit fields.
		if(prescale >= 7) {
			prescale = 7;
			exsync = Math.min(exsync,65535);
			fieldcycle = Math.min(fieldcycle,65535);
		}
		if(kd.trigMode == IntX.CC('T','R') || kd.trigMode == IntX.CC('C','D')) {

			double mincycle = 1.0/30;
			if(kd.readoutMode == 1) {
				mincycle = 1.0/15;
			}
			// Triggered and controlled modes never get a cycle shorter than one readout: 1/30 s,
			// or 1/15 s in readout mode 1. At prescale 0 that is ceil(1302.08) = 1303 counts, or
			// ceil(2604.17) = 2605.
			if((int)fieldcycle < Math.ceil((mincycle/(period*Math.pow(2,prescale))))) {	/* extended cycle */
				fieldcycle = Math.ceil(mincycle/(period*Math.pow(2,prescale)));
			}

			// exsync is kept to at least 2 counts at prescale 0, which drops to 1 at prescale 1
			// and beyond.
			if((int)exsync < Math.ceil((2/Math.pow(2,prescale)))) {
				exsync = Math.ceil(2/Math.pow(2,prescale));
			}
		}
		// Counts are rounded into 16-bit fields; continuing the example, exsync 391 and prin 1303.
		vidstate.xcdxxformat.exsync = (short)IntX.round(exsync);
		vidstate.xcdxxformat.prin = (short)IntX.round(fieldcycle);
		vidstate.xcdxxformat.PRINC |= prescale << 7;
	}

	////////////////////////////////////////////////////////////////////
	//  User input callback.

	public void muiAction(Object source,Object data,Object jobdata)
	{
		// The mirrored trigger mode list is forwarded to the camera panel's own list and action,
		// so the camera panel stays the single place that changes the trigger mode.
		if(source == lst_videomode) {
			pan_camctrl.lst_triggermode.setVar(new RefIntVar(lst_videomode.getTheVar().get()));
			pan_camctrl.muiAction(pan_camctrl.lst_triggermode,null,null);
		}
		else {
			// Other widgets update adjstate first, so muiAction1 sees the new value.
			if(source instanceof MuiInput) {
				getMuiInput(source);
			}
			super.muiAction1(source,data);
		}
	}
	/**
	 * White-balance panel for submodel 799 that supplies fixed preset modes.
	 */
	class WhiteBalance2Panel
		extends PIXCIDXXWhiteBalance3Panel
	{
		public WhiteBalance2Panel(
			CameraControlPanel camctrl,
			Kpxlib pxlib,
			VideoImageObj vidobj,
			ImageVorkerVideo vorker,
			PIXCIDXXWhiteBalanceParms wbparms,
			int options)
		{
			super(camctrl,pxlib,vidobj,vorker,
			 wbparms,
			 (options & ~(0)));
		}

		// Fill in the parameters of one enumerated mode.
		protected boolean enumModeParms(int ii,PIXCIDXXWhiteBalanceParms.WBC wbc) {
			// indexToTriplet packs colorspace, mode and sensor into bytes 2, 1 and 0; -1 means
			// there is no such mode, so false ends the enumeration.
			if(indexToTriplet(ii) == -1) {
				return false;
			}
			int colorspace = (indexToTriplet(ii) >> 16) & 0xFF;
			int modenum    = (indexToTriplet(ii) >> 8) & 0xFF;
			int sensorenum = (indexToTriplet(ii) >> 0) & 0xFF;

			wbc.vidimage = new Kpxvidimage();
			// The sensor byte picks bp.arg[0] unless bit 0x200 of options is set; an unknown
			// sensor value leaves it unchanged.
			if((options & 0x200) == 0) {
				switch(sensorenum) {
				case 4:
					wbc.vidimage.bp.arg[0] = 0;
					break;
				case 0:
					wbc.vidimage.bp.arg[0] = 27;
					break;
				case 1:
					wbc.vidimage.bp.arg[0] = 51;
					break;
				case 2:
					wbc.vidimage.bp.arg[0] = 15;
					break;
				case 3:
					wbc.vidimage.bp.arg[0] = 18;
					break;
				default:
					break;
				}
			}

			// Cases with cs.mode 1 fill rows 1 to 3 of ccintorgb; cs.mode 0 cases and the default
			// get an identity matrix below.
			switch(colorspace * _ncqmodes() + modenum) {

			case 7:
				wbc.vidimage.wb.brightreference  [0][0] = 6829;
				wbc.vidimage.wb.brightreference  [0][1] = 3174;
				wbc.vidimage.wb.brightreference  [0][2] = 1861;
				wbc.vidimage.wb.brighttarget     [0][0] = 4098;
				wbc.vidimage.wb.brighttarget     [0][1] = 4130;
				wbc.vidimage.wb.brighttarget     [0][2] = 4194;
				wbc.vidimage.wb.darkreference    [0][0] =    0;
				wbc.vidimage.wb.gamma            [0][0] = 1000;
				wbc.ccintorgb[1][1] =  0.8413770899711371;
				wbc.ccintorgb[1][2] =  1.3161770479410773;
				wbc.ccintorgb[1][3] = -0.9553474940288369;
				wbc.ccintorgb[1][4] =  0;
				wbc.ccintorgb[2][1] = -0.5818629319538333;
				wbc.ccintorgb[2][2] =  2.4201769118220176;
				wbc.ccintorgb[2][3] = -0.8281777618104438;
				wbc.ccintorgb[2][4] =  0;
				wbc.ccintorgb[3][1] = -1.4202105895127657;
				wbc.ccintorgb[3][2] =  0.7459928821815448;
				wbc.ccintorgb[3][3] =  1.0916760711818918;
				wbc.ccintorgb[3][4] =  0;
				wbc.vidimage.cs.mode               = 1;
				wbc.vidimage.cs.order              = 1;
				wbc.vidimage.wb.mode               = 3;
				break;
			case 6:
				wbc.vidimage.wb.brightreference  [0][0] = 6531;
				wbc.vidimage.wb.brightreference  [0][1] = 3223;
				wbc.vidimage.wb.brightreference  [0][2] = 2194;
				wbc.vidimage.wb.brighttarget     [0][0] = 4108;
				wbc.vidimage.wb.brighttarget     [0][1] = 4076;
				wbc.vidimage.wb.brighttarget     [0][2] = 4140;
				wbc.vidimage.wb.darkreference    [0][0] =    0;
				wbc.vidimage.wb.gamma            [0][0] = 1000;
				wbc.vidimage.cs.mode               = 0;
				wbc.vidimage.cs.order              = 1;
				wbc.vidimage.wb.mode               = 3;
				break;
			case 5:
				wbc.vidimage.wb.brightreference  [0][0] = 4084;
				wbc.vidimage.wb.brightreference  [0][1] = 4508;
				wbc.vidimage.wb.brightreference  [0][2] = 2074;
				wbc.vidimage.wb.brighttarget     [0][0] = 4078;
				wbc.vidimage.wb.brighttarget     [0][1] = 4110;
				wbc.vidimage.wb.brighttarget     [0][2] = 4174;
				wbc.vidimage.wb.darkreference    [0][0] =    0;
				wbc.vidimage.wb.gamma            [0][0] = 1000;
				wbc.ccintorgb[1][1] =  0.7040840414738245;
				wbc.ccintorgb[1][2] =  0.43998542664384727;
				wbc.ccintorgb[1][3] = -0.15935253327996118;
				wbc.ccintorgb[1][4] =  0;
				wbc.ccintorgb[2][1] = -0.2490360862513205;
				wbc.ccintorgb[2][2] =  1.286137069977111;
				wbc.ccintorgb[2][3] = -0.019140922459420884;
				wbc.ccintorgb[2][4] =  0;
				wbc.ccintorgb[3][1] = -0.38770592779247975;
				wbc.ccintorgb[3][2] = -0.1661972466632173;
				wbc.ccintorgb[3][3] =  1.5015088478061538;
				wbc.ccintorgb[3][4] =  0;
				wbc.vidimage.cs.mode               = 1;
				wbc.vidimage.cs.order              = 1;
				wbc.vidimage.wb.mode               = 3;
				break;
			case 4:
				wbc.vidimage.wb.brightreference  [0][0] = 4064;
				wbc.vidimage.wb.brightreference  [0][1] = 4494;
				wbc.vidimage.wb.brightreference  [0][2] = 1969;
				wbc.vidimage.wb.brighttarget     [0][0] = 4104;
				wbc.vidimage.wb.brighttarget     [0][1] = 4072;
				wbc.vidimage.wb.brighttarget     [0][2] = 4008;
				wbc.vidimage.wb.darkreference    [0][0] =    0;
				wbc.vidimage.wb.gamma            [0][0] = 1000;
				wbc.vidimage.cs.mode               = 0;
				wbc.vidimage.cs.order              = 1;
				wbc.vidimage.wb.mode               = 3;
				break;


			case 3:
				wbc.vidimage.wb.brightreference  [0][0] = 5254;
				wbc.vidimage.wb.brightreference  [0][1] = 3919;
				wbc.vidimage.wb.brightreference  [0][2] = 1734;
				wbc.vidimage.wb.brighttarget     [0][0] = 4092;
				wbc.vidimage.wb.brighttarget     [0][1] = 4060;
				wbc.vidimage.wb.brighttarget     [0][2] = 3996;
				wbc.vidimage.wb.darkreference    [0][0] =    0;
				wbc.vidimage.wb.gamma            [0][0] = 1000;
				wbc.ccintorgb[1][1] =  0.6411492278374196;
				wbc.ccintorgb[1][2] =  0.5714419989530658;
				wbc.ccintorgb[1][3] = -0.20443924843444372;
				wbc.ccintorgb[1][4] =  0;
				wbc.ccintorgb[2][1] = -0.21187939280047058;
				wbc.ccintorgb[2][2] =  1.3727510149743831;
				wbc.ccintorgb[2][3] = -0.1271643801197952;
				wbc.ccintorgb[2][4] =  0;
				wbc.ccintorgb[3][1] = -0.4473850571174844;
				wbc.ccintorgb[3][2] = -0.224634210533644;
				wbc.ccintorgb[3][3] =  1.4770754419372425;
				wbc.ccintorgb[3][4] =  0;
				wbc.vidimage.cs.mode               = 1;
				wbc.vidimage.cs.order              = 1;
				wbc.vidimage.wb.mode               = 3;
				break;
			case 2:
				wbc.vidimage.wb.brightreference  [0][0] = 5254;
				wbc.vidimage.wb.brightreference  [0][1] = 3919;
				wbc.vidimage.wb.brightreference  [0][2] = 1734;
				wbc.vidimage.wb.brighttarget     [0][0] = 4092;
				wbc.vidimage.wb.brighttarget     [0][1] = 4060;
				wbc.vidimage.wb.brighttarget     [0][2] = 3996;
				wbc.vidimage.wb.darkreference    [0][0] =    0;
				wbc.vidimage.wb.gamma            [0][0] = 1000;
				wbc.vidimage.cs.mode               = 0;
				wbc.vidimage.cs.order              = 1;
				wbc.vidimage.wb.mode               = 3;
				break;
			default:
				wbc.vidimage.wb.gamma            [0][0] = 1000;
				wbc.vidimage.cs.mode               = 0;
				wbc.vidimage.cs.order              = 1;
				wbc.vidimage.wb.mode               = 3;
				break;
			}
			if(wbc.vidimage.cs.mode == 0) {
				setIdentity(wbc.ccintorgb);
			}
			// The color-space matrix starts as a copy of the correction matrix.
			LinearAlgebra.copy(wbc.ccintorgb,wbc.csintorgb);
			wbc.saturation = 100;
			// Row 0 is copied into rows 0 and 1; gamma and dark reference spread their first value
			// to all three columns, while targets and references keep their per-column values.
			for(int ic = 0;ic < 2;ic += 1) {
				wbc.vidimage.wb.gamma             [ic][2] =
				wbc.vidimage.wb.gamma             [ic][1] =
				wbc.vidimage.wb.gamma             [ic][0] = wbc.vidimage.wb.gamma           [0][0];
				wbc.vidimage.wb.darkreference     [ic][2] =
				wbc.vidimage.wb.darkreference     [ic][1] =
				wbc.vidimage.wb.darkreference     [ic][0] = wbc.vidimage.wb.darkreference   [0][0];
				wbc.vidimage.wb.brighttarget      [ic][0] = wbc.vidimage.wb.brighttarget    [0][0];
				wbc.vidimage.wb.brighttarget      [ic][1] = wbc.vidimage.wb.brighttarget    [0][1];
				wbc.vidimage.wb.brighttarget      [ic][2] = wbc.vidimage.wb.brighttarget    [0][2];
				wbc.vidimage.wb.brightreference   [ic][0] = wbc.vidimage.wb.brightreference [0][0];
				wbc.vidimage.wb.brightreference   [ic][1] = wbc.vidimage.wb.brightreference [0][1];
				wbc.vidimage.wb.brightreference   [ic][2] = wbc.vidimage.wb.brightreference [0][2];
			}
			return true;
		}
	}

}
