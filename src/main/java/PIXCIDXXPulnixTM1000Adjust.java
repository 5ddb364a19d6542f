/*
 * Runs a camera adjustment window for one capture unit. It translates between three forms of the
 * same setup: the camera switch settings, the trigger, rate and exposure choices held in adjstate,
 * and the packed integers in pxljpxcamcard.initialargs together with pxljxcformat's period fields.
 * formatToCameraAndWidgets decodes the packed words into adjstate, while cameraToFormatAndWidgets
 * and widgetsToCameraAndFormat rebuild the words through ratecalc and framemode. Widget edits
 * reach adjstate through muiAction and getMuiInput, and setMuiDisable turns off inputs that the
 * current camera mode ignores. State for each unit outlives the window in the shared keeper: the
 * constructor loads it and dispose stores it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPulnixTM1000Adjust
    extends XCAPCaptureAdjust2
    implements MuiInputee
{
    /**
     * Static store shared by every window, indexed by getUnitID(), so settings for a unit carry
     * over when its window is closed and reopened.
     */
    final PIXCIDXXPulnixTM1000Parms keeper = PIXCIDXXPulnixTM1000Parms.keeper;
    MuiNumInput ni_exposure;
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiListInput lst_videomode;
    MuiDoxInput dox_trigmode;
    MuiFlip flp_framerate;
    MuiStdBtn btn_std;
    String camtitle;
    int model, submodel;
    MuiCard card, card0;
    /**
     * Working copy of the trigger, rate and exposure choices; the constructor also installs it as
     * captadjparms, so the parent class works on the same object.
     */
    PIXCIDXXPulnixTM1000State adjstate = null;
    PulnixTM1000Switches pan_camctrl;
    MuiDialog dlg_info;
    MuiBoxN box_trig;
    public PIXCIDXXPulnixTM1000Adjust(MuiFrame frame,
				      Kpxlib kpxlib,
				      VideoImageObj vido,
				      ImageVorkerVideo vor,
				      int options,
				      int model,
				      int submodel,
				      String camtitle)
    {
	super(frame, kpxlib, vido, vor, true, options);
	this.camtitle = camtitle;
	this.submodel = submodel;
	this.model = model;
	// Bit 0x1 of options discards any saved camera settings. A unit that has never had settings
	// saved also gets fresh defaults.
	if (((options & 1) != 0) ||
	    keeper.camstate[getUnitID()] == null)
	    keeper.camstate[getUnitID()] = new PulnixTM1000Settings();
	// A saved adjstate is cloned rather than shared, so edits stay local until dispose writes a
	// clone back; with bit 0x1 set or nothing saved, a new state is built instead.
	if (((options & 1) == 0) &&
	    keeper.adjstate[getUnitID()] != null)
	    captadjparms = adjstate =
		((PIXCIDXXPulnixTM1000State)
		 keeper.adjstate[getUnitID()].clone());
	else
	    captadjparms = adjstate = new PIXCIDXXPulnixTM1000State();
	// camstate is also a clone, so the keeper's copy changes only when dispose stores the control
	// panel's state.
	camstate =
	    ((PulnixTM1000Settings)keeper.camstate[getUnitID()].clone());
	camctrl = pan_camctrl = new PulnixTM1000Switches
	    (this, ((PulnixTM1000Settings)camstate), "TM1000");
	MoiFrases frases = new MoiFrases(getClass());


	// Create video-source UI widgets.
	lst_videomode = new MuiListInput(this,new RefIntVar(adjstate.videomode),
					 frases, "Trigger Mode",
					 MuiStyle.intWidth, true, 32);
	lst_videomode.addItem(frases, "Normal", 'n');
	lst_videomode.addItem(frases, "Asynchronous", 'a');
	lst_videomode.addItem(frases, "Integrating", 'i');
	lst_videomode.fixVar();

	dox_trigmode = new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),-1,
				       true, 131072);
	dox_trigmode.addItem(frases, "Single Shot", 's', true);
	dox_trigmode.addItem(frases, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip
	    (frases,
	     "In camera modes where initiation of each exposure is " +
	     "controlled externally (to the camera), whether the frame " +
	     "grabber is to continuously generate periodic exposure " +
	     "pulses.");
	lst_triginput = new MuiListInput(this,
					 new RefIntVar(adjstate.triginput),
					 frases, "Trigger Input",
					 MuiStyle.intWidth, true, 32);
	lst_triginput.addItem(frases, "None", 'n');
	lst_triginput.addItem(frases, "Rising Edge", '+');
	lst_triginput.addItem(frases, "Falling Edge", '-');
	lst_triginput.fixVar();
	lst_triginput.setTip
	    (frases,
	     "In camera modes where initiation of each exposure is " +
	     "controlled externally (to the camera), how each single " +
	     "exposure is to be triggered: By clicking Snap (no external " +
	     "trigger), the rising edge of an external trigger, or the " +
	     "falling edge of an external trigger.");
	// Bounds for the exposure input: 1/15.75 is about 0.0635, and 2^7 * 2^16 / 15.75 = 8388608 /
	// 15.75 is about 532610. setMuiConstraints recomputes the same pair.
	final double shutMinSec   = 1.0 / 15.75;
	final double shutMaxSec   = 1.0 * Math.pow(2.0, 7.0)* Math.pow(2.0,16.0) / 15.75;
	ni_exposure = new MuiNumInput
	    (this, frases, "Controlled Exposure",
	     null, new RefDblVar(adjstate.exposure),
	     new MoiConstraintDblTime(shutMinSec,
				      shutMaxSec),
	     new MoiStrDblTime(102,
			       3,
			       MuiStyle.intWidth,
			       15, 2, 2),
	     new MoiIncDecDbl(0.1), MuiStyle.intWidth,
	     -1069481952);
	ni_exposure.setTip
	    (frases,
	     "In camera modes where the duration of each exposure is " +
	     "controlled externally (to the camera) and by the frame " +
	     "grabber, the duration of the exposure pulses.");
	ni_framerate = new MuiNumInput
	    (this, frases, "Controlled Frame Rate",
	     null, new RefDblVar(adjstate.framerate),
	     new MoiConstraintDblFreq(0.005,
				      15.0),
	     new MoiStrDblFreq(102,
			       3,
			       MuiStyle.intWidth,
			       786438,
			       262144,
			       262144),
	     new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
	     -1069481952);
	ni_framerate.setTip
	    (frases,
	     "In camera modes where the initiation of each exposure is " +
	     "controlled externally (to the camera) and where the frame " +
	     "grabber is generating periodic exposure pulses, the period, or " +
	     "rate, of the exposure pulses.");
	// Bound to adjstate.framerate, the same field as ni_framerate; the flip below shows only one
	// of the two at a time.
	ni_trigerate = new MuiNumInput
	    (this, frases, "Min. Retrigger Period", null,
	     new RefDblVar(adjstate.framerate),
	     new MoiConstraintDblFreq(0.005,
				      15.0),
	     new MoiStrDblFreq(102,
			       3,
			       MuiStyle.intWidth,
			       786528,
			       32,
			       262144),
	     new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
	     -1069481952);
	ni_trigerate.setTip
	    (frases,
	     "The minimum period after application of one trigger during " +
	     "which any additional triggers to the frame grabber are " +
	     "ignored.");

	btn_std = new MuiStdBtn(this, 4194816, 64);

	    // setMuiDisable picks 'f' for the frame rate input or 't' for the retrigger input from the
	    // trigger input setting.
	    flp_framerate = new MuiFlip();
	    flp_framerate.addFlip('f', ni_framerate);
	    flp_framerate.addFlip('t', ni_trigerate);

	// Passing null reads every widget into adjstate before the first enable pass.
	getMuiInput(null);
	setMuiDisable(camstate);
	box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
			       3407872);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST,
			ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST,
			flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST,
			lst_triginput);
	// The video mode list is added to the layout only when this check passes; setMuiDisable keeps
	// it inactive either way.
	if(XXAP.okObscureEPIX())
	{
	    AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
			    1, 1, GridBagConstraints.EAST,
			    lst_videomode);
	}

	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN resBox = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
				     3407872);
	AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);


	    // card0 holds the buffer, resolution and trigger pages inside the Capt page of card;
	    // setMuiDisable switches to these pages by their names "Capt" and "Trig".
	    card0 = new MuiCard(393216);
	    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	    card0.addCard(frases, "Res", "Capt Res", resBox );
	    card0.addCard(frases, "Trig", "Capt Trig", box_trig);

	    card = new MuiCard(1310720);
	    card.addCard(frases, "Capt", new MuiBox1
			 (frases, "Capture", new MuiBorderPanel
			  (null, null, card0, null, box_live)));
	    card.addCard(frases, "Preset", pan_saved);


	// Set the window layout.
	swingSetLayout(new BorderLayout());
	swingAdd("West", new MuiBox1
		 ((vido == null ? kpxlib.getBoardName()
		   : kpxlib.modelName(kpxlib.getConfModel(vido.getUnitID()),
				      true)), card));
	swingAdd("Center",
		 new MuiBox1(camtitle, new MuiBorderPanel
			     (null, pan_camctrl, null, null,
			      new MuiBox1(btn_std, 3407872))));
	pack();
	setDefaultLocation();
	setVisible(true);
	// With bit 0x40 set, hooks are installed later through setHooks instead of here.
	if ((options & 0x40) == 0)
	    super.setHooks();
    }
    protected void setHooks()		// Override!
    {
	if ((_options & 0x40) != 0)// else done in ctor
	{
	}
	super.setHooks();
    }
    /**
     * Stores the settings before disposing the control panel, because they are read from that
     * panel. If its state is not of the expected type, the ClassCastException is dropped and the
     * previous camera settings in the keeper stay in place.
     */
    public void dispose()
    {
	if (pan_camctrl != null)
	{
	    try
	    {
		keeper.camstate[getUnitID()] =
		    ((PulnixTM1000Settings)pan_camctrl.getCameraState());
	    }
	    catch (ClassCastException cce)
	    {
	    }
	    keeper.adjstate[getUnitID()] =
		((PIXCIDXXPulnixTM1000State)adjstate.clone());
	}
	if (pan_camctrl != null)
	    pan_camctrl.dispose();
	super.dispose();
    }
    /**
     * Reports TYPECAMERACUSTOM as the kind of adjustment panel.
     */
    public static int getAdjustPanelType()
    {
	return TYPECAMERACUSTOM;
    }
    /**
     * Takes the snapshot from the trigger box only.
     */
    protected void snapExsyncParameters(RefString ret,
					Object[] args)
    {
	snapParameters(ret, args, box_trig);
    }
    /**
     * Copies widget values into adjstate; source names the widget that changed, and null means all
     * of them. Both rate inputs write adjstate.framerate, so when source is null the retrigger
     * value is read last and wins.
     */
    void getMuiInput(Object source)
    {
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.videomode = lst_videomode.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	if(source == null || source == ni_framerate)
	    adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if(source == null || source == ni_trigerate)
	    adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(source);
    }
    /**
     * Pushes adjstate back into the widgets; both rate inputs show the same framerate value.
     */
    void setMuiInput()
    {
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	lst_videomode.updateVar(adjstate.videomode);
	dox_trigmode.updateVar(adjstate.trigmode);
	super.setMuiInput();
    }
    /**
     * Applies the exposure range again and clamps the stored value into it. For example, 0.01 is
     * raised to about 0.0635 and 600000 is lowered to about 532610.
     */
    void setMuiConstraints(CameraState camstate, Jxcformat pxljxcformat,
			   Jpxcamcard pxljpxcamcard,
			   Jpxvidmode pxljpxvidmode)
    {
	double shutMinSec   = 1.0 / 15.75;
	double shutMaxSec   = 1.0 * Math.pow(2.0, 7.0)* Math.pow(2.0,16.0) / 15.75;
	ni_exposure.setConstraintsAndFix
	    (new MoiConstraintDblTime	      // shutMinSec <= ? <= shutMaxSec
	     (shutMinSec, shutMaxSec));
	adjstate.exposure = Math.min(shutMaxSec,
				     Math.max(shutMinSec, adjstate.exposure));
	super.setMuiConstraints
	    (camstate, pxljxcformat, pxljpxcamcard, pxljpxvidmode);
    }
    void setMuiDisable(CameraState camstate, Jxcformat pxljxcformat,
		       Jpxcamcard pxljpxcamcard,
		       Jpxvidmode
		       pxljpxvidmode)
    {
	PulnixTM1000Settings settings =(PulnixTM1000Settings)camstate;
	// Records which widgets are active now, so that widgets which become active on this pass can
	// be detected below; the variable names do not match the widgets they hold.
	boolean old_trigmode = lst_triginput.getActive();
	boolean old_videomode = ni_framerate.getActive();
	boolean old_nrm_asy = dox_trigmode.getActive();
	boolean old_shutter = lst_videomode.getActive();
	boolean old_framerate = ni_trigerate.getActive();
	lst_triginput.setActive(settings.nrm_asy != 'n', 0);
	// The frame rate input applies only when the camera is not in mode 'n', no edge trigger is
	// chosen, and bit 0x2 (continuous pulses) is set in initialargs[0].
	ni_framerate.setActive( (settings.nrm_asy != 'n'
				 && (adjstate.triginput == 'n')) &&
			        ((pxljpxcamcard.initialargs[0] & 2) != 0), 0);
	// Exposure is editable only with shutter setting 9 in mode 'a'; in that case ratecalc turns it
	// into the horizontal count.
	ni_exposure.setActive
	    (settings.shutter == 9 &&
	     (settings.nrm_asy == 'a'), 0);
	dox_trigmode.setActive(settings.nrm_asy != 'n', 0);
	lst_videomode.setActive(false, 0);
	ni_trigerate.setActive(adjstate.triginput == '+' ||
			       adjstate.triginput == '-', 0);
	flp_framerate.setFlip(adjstate.triginput == '+' ||
			      adjstate.triginput == '-' ?
			      't' : 'f');
	// switch to the trigger card when a trigger widget becomes active
	if ((!old_trigmode && lst_triginput.getActive())||
	    (!old_videomode && ni_framerate.getActive()) ||
	    (!old_nrm_asy && dox_trigmode.getActive()) ||
	    (!old_shutter && lst_videomode.getActive()) ||
	    (!old_framerate && ni_trigerate.getActive()))
	{
	    try
	    {
		if(card != null && card0 != null)
		{
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    }
	    catch (IllegalArgumentException ex)
	    {}
	}
	super.setMuiDisable(camstate, pxljxcformat, pxljpxcamcard,
			    pxljpxvidmode);
    }
    /**
     * Decodes the packed words into adjstate. Example: hcnt 1000, vcnt 9000, divcnt 0 and
     * pixcistep 1e-5 give horT_rate 0.01 and verT_rate 0.09, so framerate is 1/0.1 = 10 and, with
     * shutter 9 in mode 'a', exposure is 10 ms.
     */
    void formatToCameraAndWidgets(CameraState camstate,
				  Jxcformat pxljxcformat,
				  Jpxcamcard pxljpxcamcard,
				  Jpxvidmode pxljpxvidmode,
				  Jpxvidparm pxljpxvidparm)
    {
	PulnixTM1000Settings settings =(PulnixTM1000Settings)camstate;
	// pixcistep is the duration of one count unit: 1/maxlinerate, or 1024/camclock on models where
	// fpgaCL2E1Series is true. ratecalc recomputes it the same way, so encoding and decoding
	// agree.
	adjstate.pixcistep = 1.0/adjstate.maxlinerate;
	if(fpgaCL2E1Series(model))
	    adjstate.pixcistep = 1024.0/adjstate.camclock;
	if ((pxljpxcamcard.initialargs[0] & 2) == 0)
	    adjstate.trigmode = 's';
	else
	    adjstate.trigmode = 'c';
	if ((pxljpxcamcard.initialargs[0] & 8) == 0)
	    adjstate.videomode = 'a';
	else
	    adjstate.videomode = 'n';
	if ((pxljpxcamcard.initialargs[0] & 0x4000) != 0)
	    adjstate.videomode = 'i';
	// These fields unpack what ratecalc packs: hcnt from the top half of word 1, vcnt from the top
	// half of word 0, and the halving count divcnt from bits 7 to 9, so each count is scaled by
	// 2^divcnt.
	int hcnt = (pxljpxcamcard.initialargs[1] >> 16) & 0xffff;
	int vcnt = (pxljpxcamcard.initialargs[0] >> 16) & 0xffff;
	int divcnt = (pxljpxcamcard.initialargs[0] & 0x0380) >> 7;
	double horT_rate =  hcnt * adjstate.pixcistep * Math.pow(2.0,divcnt);
	double verT_rate =  vcnt * adjstate.pixcistep * Math.pow(2.0,divcnt);
	double total_rate = horT_rate + verT_rate;
	adjstate.framerate = 1.0/total_rate;
	adjstate.exposure = 1000.0/adjstate.maxframerate; // mS
	// The shutter table runs in opposite directions in the two branches: in mode 'a', setting 1 is
	// 0.0625 ms and rises to 8 ms, while in other modes setting 1 is 8 ms and falls to 0.0625 ms.
	if (settings.nrm_asy == 'a')
	{
	    switch (settings.shutter)
	    {
	    case 0:
	    default:
		adjstate.exposure = 1000.0/adjstate.maxframerate;
		break;
	    case 1:
		adjstate.exposure = 0.0625;
		break;
	    case 2:
		adjstate.exposure = 0.125;
		break;
	    case 3:
		adjstate.exposure = 0.25;
		break;
	    case 4:
		adjstate.exposure = 0.5;
		break;
	    case 5:
		adjstate.exposure = 1.0;
		break;
	    case 6:
		adjstate.exposure = 2.0;
		break;
	    case 7:
		adjstate.exposure = 4.0;
		break;
	    case 8:
		adjstate.exposure = 8.0;
		break;
	    case 9:
		adjstate.exposure = horT_rate * 1000.0;
		break;
	    }	
	}
	else
	{
	    switch (settings.shutter)
	    {
	    case 0:
	    default:
		adjstate.exposure = 1000.0/adjstate.maxframerate;
		break;
	    case 1:
		adjstate.exposure = 8.0;
		break;
	    case 2:
		adjstate.exposure = 4.0;
		break;
	    case 3:
		adjstate.exposure = 2.0;
		break;
	    case 4:
		adjstate.exposure = 1.0;
		break;
	    case 5:
		adjstate.exposure = 0.5;
		break;
	    case 6:
		adjstate.exposure = 0.25;
		break;
	    case 7:
		adjstate.exposure = 0.125;
		break;
	    case 8:
		adjstate.exposure = 0.0625;
		break;
	    }	
	}
	if (settings.nrm_asy == 'a' &&
	    settings.shutter == 9)
	    adjstate.exposure = horT_rate * 1000.0;
	// In integrating mode (bit 0x4000) with shutter 0, exposure comes from the horizontal count.
	if ((pxljpxcamcard.initialargs[0] & 0x4000) != 0 &&
	    settings.shutter == 0)
	    adjstate.exposure = horT_rate * 1000.0;
	if(pxljxcformat.pxform.periodic == 1 &&
	   (pxljpxcamcard.initialargs[0] & 0x4000) == 0 &&
	   (pxljpxcamcard.initialargs[0] & 8) != 0)
	    adjstate.framerate = adjstate.maxframerate;
	// Bits 0x1 and 0x10 give the edge: 1 means rising, 17 means falling, and 0 or 16 means no
	// trigger.
	switch (pxljpxcamcard.initialargs[0] & 0x11)
	{
	case 1:
	    adjstate.triginput = '+';
	    break;
	case 17:
	    adjstate.triginput = '-';
	    break;
	case 0:
	case 16:
	    adjstate.triginput = 'n';
	    break;
	default:
	    break;
	}
	framemode(camstate, pxljxcformat, pxljpxcamcard);
    }
    /**
     * Used when the camera switches change. It sets bits 0x4 and 0x2 of the two words without
     * clearing the rest, then resets framerate to its maximum before ratecalc recomputes the
     * counts.
     */
    void cameraToFormatAndWidgets(CameraState camstate,
				  Jxcformat pxljxcformat,
				  Jpxcamcard pxljpxcamcard,
				  Jpxvidmode pxljpxvidmode,
				  Jpxvidparm pxljpxvidparm)
    {
	PulnixTM1000Settings settings =(PulnixTM1000Settings)camstate;

	pxljpxcamcard.initialargs[0] |= 4;
	adjstate.pixcistep = 1.0/adjstate.maxlinerate;
	if(fpgaCL2E1Series(model))
	    adjstate.pixcistep = 1024.0/adjstate.camclock;
	pxljpxcamcard.initialargs[1] |= 2;// always on
	// Mode 'a' forces no trigger input and single-shot pulses and clears bits 0x1 and 0x2. Bit 0x8
	// is then set for every mode and cleared again for mode 'a', so only mode 'a' ends with 0x8
	// clear.
	if (settings.nrm_asy == 'a')
	{
	    adjstate.videomode = 'n';
	    pxljpxcamcard.initialargs[0] |= 8;
	    adjstate.triginput = 'n';
	    adjstate.trigmode = 's';
	    pxljpxcamcard.initialargs[0] &= ~3;
	}
	pxljpxcamcard.initialargs[0] |= 8;
	if (settings.nrm_asy == 'a')
	{
	    adjstate.videomode = 'a';
	    pxljpxcamcard.initialargs[0] &= ~8;
	}
	adjstate.framerate = adjstate.maxframerate;
	// Integrating mode applies only with shutter 0; any other shutter setting falls back to 'n'.
	if (adjstate.videomode == 'i' &&
	    settings.shutter != 0)
	    adjstate.videomode = 'n';
	ratecalc(camstate, pxljxcformat, pxljpxcamcard);
	framemode(camstate, pxljxcformat, pxljpxcamcard);
    }
    /**
     * Rebuilds both words from zero out of adjstate, so no bits from an earlier encoding remain.
     */
    void widgetsToCameraAndFormat(CameraState camstate,
				  Jxcformat pxljxcformat,
				  Jpxcamcard pxljpxcamcard,
				  Jpxvidmode pxljpxvidmode,
				  Jpxvidparm pxljpxvidparm,
				  Object source)
    {
	PulnixTM1000Settings settings =(PulnixTM1000Settings)camstate;
	pxljpxcamcard.initialargs[0] = 0;
	pxljpxcamcard.initialargs[1] = 0;
	pxljpxcamcard.initialargs[0] |= 4;
	pxljpxcamcard.initialargs[1] |= 2;// always on
	pxljpxcamcard.initialargs[0] |= 
	    0x40;// always on
	// Any edge trigger forces continuous pulses, which sets bit 0x2.
	if (adjstate.triginput != 'n')
	    adjstate.trigmode = 'c';
	if (adjstate.trigmode == 'c')
	    pxljpxcamcard.initialargs[0] |= 2;
	if (adjstate.videomode == 'i' &&
	    settings.shutter != 0)
	    adjstate.videomode = 'n';
	if (adjstate.videomode != 'a')
	    pxljpxcamcard.initialargs[0] |= 8;
	if (adjstate.videomode == 'i')
	    pxljpxcamcard.initialargs[0] |=
		8 |
		    0x4000;    
	// When the exposure is edited, framerate is reset to its maximum, and ratecalc then lowers it
	// to what the new exposure allows.
	if (source == ni_exposure)
	    adjstate.framerate = adjstate.maxframerate;
	// ratecalc runs before the trigger bits are set; its mask keeps bits 0x1 and 0x10, so the
	// order would also work the other way round.
	ratecalc(camstate, pxljxcformat, pxljpxcamcard);
	switch (adjstate.triginput)
	{
	case 'n':
	    pxljpxcamcard.initialargs[0] &= ~1;
	    break;
	case '+':
	    pxljpxcamcard.initialargs[0] |= 1;
	    pxljpxcamcard.initialargs[0] &= ~0x10;
	    break;
	case '-':
	    pxljpxcamcard.initialargs[0] |= 1;
	    pxljpxcamcard.initialargs[0] |= 0x10;
	    break;
	}
	// Sets the frame count per vbsecs period and the timeout from the rate. Example: framerate 15
	// gives vbfields 150 and timeout 2 * ceil(100/150) = 2; framerate 0.005 gives vbfields 0,
	// which is raised to 1, so the timeout is 200.
	pxljxcformat.pxform.vbfields = (int)(10.0 * adjstate.framerate);
	pxljxcformat.pxform.vbsecs = 10;
	pxljxcformat.timeout =   2 *
	    (int)Math.ceil(100.0 / Math.max(1, pxljxcformat.pxform.vbfields));
	framemode(camstate, pxljxcformat, pxljpxcamcard);
    }
    /**
     * Turns exposure and framerate into a horizontal count nht_cnt and a vertical count nvt_rows,
     * both in pixcistep units, packs them with divcnt into the two words, and writes the rate
     * actually reached back to framerate. Example: pixcistep 1e-5, exposure 10 ms and framerate 10
     * give nht_cnt 1000 and nvt_rows 10000 - 1000 = 9000, which reproduces framerate 10.
     */
    private void ratecalc(CameraState camstate,
			  Jxcformat pxljxcformat,
			  Jpxcamcard pxljpxcamcard)
    {
	PulnixTM1000Settings settings =(PulnixTM1000Settings)camstate;
	int divcnt = 0;
	// 0xfc7f clears the top half of word 0 and bits 7 to 9, so the old vertical count and divcnt
	// are removed while the trigger and mode bits stay.
	pxljpxcamcard.initialargs[0] &= 0xfc7f;
	pxljpxcamcard.initialargs[1] &= 0xffff;
	double nvt_rows = 1.0;
	double nht_cnt  = 1.0;
	adjstate.pixcistep = 1.0/adjstate.maxlinerate;
	if(fpgaCL2E1Series(model))
	    adjstate.pixcistep = 1024.0/adjstate.camclock;
	if (settings.nrm_asy != 'n')
	{
	    double exposure_secs = adjstate.exposure/1000.0;
	    double	     pixcistep = adjstate.pixcistep;
	    // Integrating mode rounds the exposure up to a whole number of frame periods. With
	    // maxframerate 30, an exposure of 0.05 s becomes ceil(1.5) * 0.0333 = about 0.0667 s.
	    if (adjstate.videomode == 'i')
	    {
		double minimumT =  1.0/adjstate.maxframerate;
		exposure_secs = Math.ceil(exposure_secs / minimumT) * minimumT;
		exposure_secs = Math.max(exposure_secs, minimumT);
	    }
	    nht_cnt = Math.max(exposure_secs, 0.0) / adjstate.pixcistep;
	    // If the exposure alone is longer than one frame period, nvt_rows clamps to 0, and the
	    // recomputed framerate becomes slower than the one requested.
	    nvt_rows = Math.max
		(1.0/(adjstate.pixcistep*adjstate.framerate) - nht_cnt,
		 0.0);
	    adjstate.framerate =
		1.0 / ((nvt_rows + nht_cnt) * adjstate.pixcistep);
	    // halve both counts until they fit into 16 bits
	    while (divcnt < 7 && ((int)nht_cnt > 0xffff ||
				   (int)nvt_rows > 0xffff))
	    {
		nht_cnt /= 2.0;
		nvt_rows /= 2.0;
		++divcnt;
	    }
	    // After seven halvings divcnt is at 7, the top of the 3-bit field, and both counts are
	    // saturated at 0xffff.
	    if (divcnt >= 7)
	    {
		divcnt = 7;
		nht_cnt = Math.min(nht_cnt, 0xffff);
		nvt_rows = Math.min(nvt_rows, 0xffff);
	    }
	}
	// In mode 'n' the counts are not computed and stay at 1; each count is kept at least 1 before
	// being packed.
	nvt_rows = Math.max(nvt_rows, 1.0);
	nht_cnt  = Math.max(nht_cnt, 1.0);
	pxljpxcamcard.initialargs[1] |= 
	    (((int)nht_cnt) << 16);
	pxljpxcamcard.initialargs[0] |=
	    ((((int)nvt_rows) << 16));
	pxljpxcamcard.initialargs[0] |=
	    (((divcnt) << 7));
    }
    /**
     * Chooses pxform.periodic from the bits. If bit 0x8 is set, the result is 1. If it is clear,
     * the result is 1 with bit 0x2 set, 2 with bit 0x1 set and bit 0x2 clear, and 4 otherwise.
     */
    private void framemode(CameraState camstate,
			   Jxcformat pxljxcformat,
			   Jpxcamcard pxljpxcamcard)
    {
	PulnixTM1000Settings settings =(PulnixTM1000Settings)camstate;
	if (((pxljpxcamcard.initialargs[0] & 1) != 0) &&
	    ((pxljpxcamcard.initialargs[0] & 2) == 0)  &&
	    ((pxljpxcamcard.initialargs[0] & 8) == 0))
	    pxljxcformat.pxform.periodic = 2;
	else if (((pxljpxcamcard.initialargs[0] & 2) != 0)
		 &&  ((pxljpxcamcard.initialargs[0] & 8) == 0))
	    pxljxcformat.pxform.periodic = 1;
	else
	    pxljxcformat.pxform.periodic = 4;
	if (((pxljpxcamcard.initialargs[0] & 8) != 0))
	    pxljxcformat.pxform.periodic = 1;
    }
    /**
     * Closing the info dialog clears dlg_info, so the next request for information builds a new
     * dialog. Two action codes from btn_std are handled here; all other events are first read into
     * adjstate when they come from an input, then passed to the parent's muiAction1.
     */
    public void muiAction(Object source, Object action, Object par)
    {
	synchronized (this) {
	if (source instanceof MuiDialog)
	    if (source == dlg_info)
	    {
		dlg_info = null;
		return;
	    }
	}
	if (source.equals(btn_std) &&
	    (action instanceof Integer))// std button defined here.
	    // Otherwise done in the parent.
	    switch (((Integer)action).intValue())
	    {
	    case 512:
		mesgAdjustSketch();
		return;
	    case 4194304:
		// dlg_info is checked and set under the same lock used in the close branch, so a close and
		// a reopen cannot interleave.
		synchronized(this) {
		if (dlg_info != null)
		    dlg_info.setVisible(true);
		else
		    dlg_info = MuiDialog.makeMuiDialog
			(getMuiWindow(), this, camtitle, false,
			 0x64|
			 (XXAP.guiExplicitCloseButton() ?
			  512 :
			  0),
			 new MuiScrollPanel
			 (new PulnixTM1000Description
			  ("TM1000")));
		}
		return;
	    }
	if (source instanceof MuiInput)
	    getMuiInput(source);
	super.muiAction1(source, action);
    }
}
