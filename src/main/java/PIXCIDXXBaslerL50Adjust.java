/*
 * Provides a capture-adjustment panel for two sensor submodels that edits exposure, line rate, H
 * trigger, V drive, pixel clock and image height, and translates them to and from the PRINC,
 * EXSYNC, exsync and prin fields of a video format state. The constructor takes a cloned saved
 * state or a fresh one, builds widgets bound to it, applies submodel limits, reads the widgets
 * back into adjstate and packs the tabs. muiAction copies widget values into adjstate through
 * getMuiInput before passing the event to the superclass. widgetsToCameraAndFormat rebuilds PRINC
 * from fixed bits and the selections and calls ratecalc to turn times into tick counts with a
 * shared power-of-two divider; formatToCameraAndWidgets inverts that mapping. dispose stores a
 * clone of adjstate in the shared keeper under the unit ID so the next panel for that unit can
 * start from it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** Camera-specific {@link XCAPCaptureAdjustPanel} for Basler L50 cameras.

 Exposure and line rate are set through the PRINC, EXSYNC and PRIN
 parameters; PRINC is rebuilt from the widget settings on each change.  */

class PIXCIDXXBaslerL50Adjust
        extends XCAPCaptureAdjustPanel
        implements MuiInputee
{
    /**
     * Shared parameters object whose adjstate array, indexed by unit ID, receives the clone saved
     * by dispose and supplies the starting state to the constructor.
     */
    final PIXCIDXXBaslerL50Parms keeper = PIXCIDXXBaslerL50Parms.keeper;

// Lower-level control widgets.

    MuiNumInput ni_camclock;
    MuiNumInput ni_linerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_ydim;
    MuiListInput lst_triginput;
    MuiListInput lst_vertinput;
    MuiListInput lst_expcontrol;
    /**
     * Selects limits in initModelAndWidgets; any value other than 2365 or 2366 makes the
     * constructor throw IllegalArgumentException.
     */
    int submodel;

    /**
     * Also assigned to captadjparms, so the superclass and this class work on the same state
     * object.
     */
    PIXCIDXXBaslerL50State adjstate = null;

// Widgets retained but also packed together.

    MuiCard card;
    MuiCard card0;
    MuiBoxN box_trig;

    public PIXCIDXXBaslerL50Adjust(MuiFrame frame, Kpxlib dlib, VideoImageObj vid, ImageVorkerVideo ivor,
                                   int xxoptions,int submodel,String modelName)  
        {
        super(frame,dlib,vid,ivor,true,xxoptions);
	// With bit 0 of xxoptions clear and a state already saved for this unit, the panel starts from
	// a clone of that saved state; otherwise it starts from a new default state.
	this.submodel=submodel;

// Associate with camera parameters.

	if ((xxoptions&1)==0 && keeper.adjstate[getUnitID()]!=null)
	    captadjparms = adjstate = (PIXCIDXXBaslerL50State)
		keeper.adjstate[getUnitID()].clone();
	else  captadjparms = adjstate = new PIXCIDXXBaslerL50State();

// Limits and widgets specific to model.

       MoiFrases frases = new MoiFrases(getClass());
	// Item values stored in triginput are the ones tested by setMuiDisable, ratecalc and
	// widgetsToCameraAndFormat: 110 for None, 43 for Rising Edge, 45 for Falling Edge.
	lst_triginput = new MuiListInput(
	    this, new RefIntVar(adjstate.triginput),
	    frases,"H Trigger Input", MuiStyle.intWidth,
	    true,32);
	lst_triginput.addItem(frases,"None",110);
	lst_triginput.addItem(frases,"Rising Edge",43);
	lst_triginput.addItem(frases,"Falling Edge",45);
	lst_triginput.fixVar();
	lst_triginput.setTip(
	    frases,
	    "In camera modes where initiation of each line exposure is controlled externally (to the camera), "
	   +"how each single exposure is to be initiated: "
	   +"periodically by the frame grabber, "
	   +"by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

	// The exposure range runs from 1/camclock up to 2^16 times 2^7 divided by camclock, that is
	// 65536 counts at the largest divider of 128; it is computed once here from the camclock held
	// before initModelAndWidgets runs.
	ni_exposure = new MuiNumInput(
	   this, frases,"Controlled Exposure", null,
	   new RefDblVar(adjstate.exposure), 
	   new MoiConstraintDblTime(1.0/adjstate.camclock,Math.pow(2,16)*Math.pow(2,7)/adjstate.camclock),
	   new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 1, 1), 
	   new MoiIncDecDbl(1.),
	   MuiStyle.intWidth, -1069481952);

	ni_exposure.setTip(
	    frases,
	    "In camera modes where the duration of each exposure is controlled "
	   +"externally (to the camera) and by the frame grabber, "
	   +"the duration of the exposure pulses.");

	// Item values stored in expcontrol: 101 for Enabled, 100 for Disabled; setMuiDisable activates
	// the exposure widget only for 101.
	lst_expcontrol = new MuiListInput(
	    this, new RefIntVar(adjstate.expcontrol),
	    frases,"Exposure Control", MuiStyle.intWidth,
	    true,32);
	lst_expcontrol.addItem(frases,"Enabled",101);
	lst_expcontrol.addItem(frases,"Disabled",100);
	lst_expcontrol.fixVar();
	lst_expcontrol.setTip(
	    frases,
	    "When Enabled, exposure control is implemented by sending the camera a pair of control "
           +"pulses; the interval between pulses is set by Controlled Exposure. The maximum line rate is decreased "
	   +"when this option is Enabled.");

	lst_vertinput = new MuiListInput(
	    this, new RefIntVar(adjstate.vertinput),
	    frases,"V Drive", MuiStyle.intWidth,
	    true,32);
	lst_vertinput.addItem(frases,"Mastered",109);
	lst_vertinput.addItem(frases,"Slaved",115);
	lst_vertinput.fixVar();
	lst_vertinput.setTip(
	    frases,
	    "Whether each group of lines is captured as an image: periodically, "
	   +"or only when the Frame Valid signal is asserted.");

	ni_camclock = new MuiNumInput(
	   this, frases,"Pixel Clock", null,
	   new RefDblVar(adjstate.camclock), 
	   new MoiConstraintDblFreq(1.,40.),
	   new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1048576, 1048576, 1048576),
	   new MoiIncDecDbl(20.),
	   MuiStyle.intWidth, -1069481952);

	ni_camclock.setTip(
	    frases,
	    "A faster pixel clock increases the line rate. A slower pixel clock increases the "
	    +"allowable exposure periods for longer integration and greater sensitivity.");

	// This default range is replaced by the submodel range in initModelAndWidgets.
	ni_linerate = new MuiNumInput(
	   this, frases,"Controlled Line Rate", null,
	   new RefDblVar(adjstate.linerate), 
	   new MoiConstraintDblFreq(0.003,7630.),
	   new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 1<<18, 1<<18),
	   new MoiIncDecDbl(10.),
	   MuiStyle.intWidth, -1069481952);

	ni_linerate.setTip(
	    frases,
	    "In camera modes where the initiation of each exposure is "
	   +"controlled externally (to the camera) and where the frame "
	   +"grabber is generating periodic exposure pulses, the period, "
	   +"or rate, of the exposure pulses.");

	ni_ydim = new MuiNumInput(
	   this, frases,"Lines per Image", null,
	   new RefIntVar(adjstate.ydim), 
	   new MoiConstraintLong(1,Integer.MAX_VALUE),
	   new MoiStrLong(10),
	   new MoiIncDecLong(1),
	   MuiStyle.intWidth, 4259872);
	ni_ydim.setTip(
	    frases,
	    "The number of consecutive camera lines that are collected "
	   +"and thus the height of the image.");

// Initial register copies.

	initModelAndWidgets();  
	// Copies the widget values back into adjstate; sensorsize and pixperchanel have no widgets, so
	// the values set by initModelAndWidgets stay as set.
	getMuiInput(null);
	setMuiDisable(camstate);
        
// Format tabs and pack overall panel.

	box_trig = new MuiBoxN(frases, "Exposure & Rate",
				     new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, ni_linerate);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, lst_vertinput);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, lst_expcontrol);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, ni_camclock);
	MuiBoxN res_box = new MuiBoxN(frases, "Resolution",
				     new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(res_box, 0,-1,1,1, GridBagConstraints.EAST, ni_ydim);

	// Inner tabs: buffers from the superclass, then exposure and rate, then resolution.
	card0 = new MuiCard(393216);
	card0.addCard(frases,"Buf","Capt Buf",box_bufs);
	card0.addCard(frases, "Exp","Capt Exp",box_trig);
	card0.addCard(frases, "Res","Capt Res",res_box);

	card = new MuiCard(1310720);
	card.addCard(frases,"Capt",new MuiBox1(frases,"Capture",new MuiBorderPanel(null,null,card0,null,box_live)));
	card.addCard(frases,"Preset",pan_saved);

	swingSetLayout(new BorderLayout());
	// The title is the board name when there is no video object, otherwise the model name
	// configured for its unit.
	swingAdd("West", new MuiBox1(
            vid==null? dlib.getBoardName():dlib.modelName(dlib.getConfModel(vid.getUnitID()),true),
                card));

	pack();
        super.setDefaultLocation();
	setVisible(true);
        // Bit 0x40 of xxoptions skips installing hooks here.
        if ((xxoptions&0x40)==0)  super.setHooks();

	} // constructor


protected void setHooks()
	{
	if ((_options&0x40)!=0) {}
	super.setHooks();
	}


public void dispose()
	{
	// Saved before super.dispose so a later constructor for the same unit, with bit 0 of xxoptions
	// clear, can start from these settings.
	keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerL50State) adjstate.clone();
	super.dispose();
	}


    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

    /**
     * Snapshots the parameters of the widgets packed in box_trig only.
     */
    protected void snapExsyncParameters(RefString ret, Object[] args)
    { snapParameters(ret, args, box_trig); }

    
// Data acquisition and data flow.

    void getMuiInput(Object source)
    {
        // Called with null by the constructor and with the changed widget by muiAction; each bound
        // variable is copied into adjstate before the superclass sees the change.
        adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
        adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
        adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
        adjstate.camclock = ((RefDbl)ni_camclock.getTheVar()).get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.vertinput = lst_vertinput.getTheVar().get();
        adjstate.expcontrol = lst_expcontrol.getTheVar().get();
        super.getMuiInput(source);
    }

    /**
     * Reverse of getMuiInput: pushes adjstate values into the widgets, for example after
     * formatToCameraAndWidgets has decoded a format.
     */
    void setMuiInput()
    {
	ni_ydim        .updateVar(adjstate.ydim);
	ni_exposure    .updateVar(adjstate.exposure);
	ni_linerate    .updateVar(adjstate.linerate);
	lst_triginput  .updateVar(adjstate.triginput);
	lst_vertinput  .updateVar(adjstate.vertinput);
	lst_expcontrol .updateVar(adjstate.expcontrol);
	ni_camclock    .updateVar(adjstate.camclock);
	super.setMuiInput();
    }


// Initialization of model specific limits.

private void initModelAndWidgets()
    {
    // Both submodels get a line rate range of 250 to 7518.796992481202 and a camclock of 20; they
    // differ in pixperchanel and sensorsize, and sensorsize sets the minimum time per count phase
    // in ratecalc.
    switch (submodel) {
        case 2365:
	    ni_linerate .setConstraintsAndFix(new MoiConstraintDblFreq(250.,7518.796992481202));
	    adjstate.pixperchanel = 5000;
	    adjstate.camclock = 20.;
	    adjstate.sensorsize = 5250;
	    break;
	case 2366:
	    ni_linerate .setConstraintsAndFix(new MoiConstraintDblFreq(250.,7518.796992481202));
	    adjstate.pixperchanel = 7450;
	    adjstate.camclock = 20.;
	    adjstate.sensorsize = 7700;
	    break;
	default:
	    throw new IllegalArgumentException();
	}
    }


// Setting and getting camera and format information.

void setMuiDisable(CameraState cs, Kpxvidstate vs)
    {
    // adjust widgets where necessary
    boolean linebefore = ni_linerate.getActive();
    // The active states are recorded first so the Capt card is brought forward only when a widget
    // turns from inactive to active.
    boolean trigbefore = lst_triginput.getActive();
    boolean expbefore = ni_exposure.getActive();

    // handle Exposure Control
    ni_exposure.setActive(adjstate.expcontrol==101,0);

    // Controlled Line Rate only applies without H trigger input
    ni_linerate.setActive(adjstate.triginput==110, 0);

    // handle special rules for H Trigger Input
    lst_triginput.setActive(true, 0);

	// bring the capture card forward when a widget became active
	if ( ((!linebefore && ni_linerate.getActive()) ||
	      (!trigbefore && lst_triginput.getActive()) ||
		  (!expbefore && ni_exposure.getActive())
	     ) ) try { if(card != null) card.setCard("Capt"); } catch (IllegalArgumentException e) {}
	    
	super.setMuiDisable(cs, vs);
	} // setMuiDisable()


void setMuiConstraints(CameraState cs, Kpxvidstate vs)
	{
	super.setMuiConstraints(cs,vs);
	}


void formatToCameraAndWidgets(CameraState cs, Kpxvidstate vs)
    {
    // camclock is taken as the numerator divided by the denominator, for example 20000/1000 gives
    // 20; if either part is zero, the previous camclock is kept.
    if (vs.vidformat.as.pixelclkfreq[0] != 0 && vs.vidformat.as.pixelclkfreq[1] != 0)
	adjstate.camclock = (double) vs.vidformat.as.pixelclkfreq[0] / (double) vs.vidformat.as.pixelclkfreq[1];

    // The default equals the value derived below for a camclock of 20: 4/(20*1000000) = 2e-07.
    double tick = 2e-07;
    if (adjstate.camclock != 0.0)
	tick = 4 / (adjstate.camclock * 1000000);
    // Masking with 65535 recovers unsigned counts from the short values that ratecalc stores.
    int exsync = vs.xcdxxformat.exsync & 65535;
    int prin = vs.xcdxxformat.prin & 65535;
    // Bits 7 to 9 of PRINC hold the divider exponent; for example, PRINC bits 0x180 give jfactor
    // 3, a multiplier of 8.
    int jfactor = (vs.xcdxxformat.PRINC & 0x380)>> 7;
    // Example: exsync 1000, prin 1500, tick 2e-07 and jfactor 0 give 200 µs and 300 µs, so
    // exposure 200 and linerate 1/(500e-6) = 2000.
    double uppertime = exsync * tick * Math.pow(2, jfactor);
    double lowertime = prin * tick * Math.pow(2, jfactor);
    adjstate.exposure  = uppertime * 1000000;
    adjstate.linerate  = 1.0 / (uppertime + lowertime);

    framemode(vs);

    // V Drive from PRINC
    switch (vs.xcdxxformat.PRINC & 0x8000) {
    // Bit 15 clear decodes as Slaved (115); bit 15 set decodes as Mastered (109).
    case 0:
	adjstate.vertinput = 115;
	break;
    case 0x8000:
	adjstate.vertinput = 109;
	break;
    }

    // H Trigger Input from PRINC
    switch (vs.xcdxxformat.PRINC & 0x11) {
    // With bit 0 clear the trigger is None whatever bit 4 holds; with bit 0 set, bit 4 clear means
    // rising edge and bit 4 set means falling edge.
    case 0:
    case 0x10:
	adjstate.triginput = 110;
	break;
    case 0x01:
	adjstate.triginput = 43;
	break;
    case 0x11:
	adjstate.triginput = 45;
	break;
    }

    adjstate.ydim = vs.vidres.y.datsamples;

    super.formatToCameraAndWidgets(cs, vs);
}


void cameraToFormatAndWidgets(CameraState cs, Kpxvidstate vs)
    {
    // do normally
    super.cameraToFormatAndWidgets(cs, vs);
    }


void widgetsToCameraAndFormat(CameraState cs, Kpxvidstate vs, Object source)
    {
	// Both registers are cleared so every bit, including the divider bits that ratecalc ORs in, is
	// rebuilt from the widgets on each call.
	vs.xcdxxformat.PRINC = 0x0;
	vs.xcdxxformat.EXSYNC = 0x0;

	// fixed control bits
	vs.xcdxxformat.PRINC |= 0x2;
	vs.xcdxxformat.PRINC |= 0x4;
	vs.xcdxxformat.PRINC |= 0x8;
	vs.xcdxxformat.PRINC |= 0x40;
	vs.xcdxxformat.PRINC |= 0x800;
	vs.xcdxxformat.PRINC |= 0x1000;
	vs.xcdxxformat.PRINC |= 0x8000;

	// camclock is stored as a ratio over 1000 and truncated, so 20.0005 becomes 20000/1000;
	// formatToCameraAndWidgets divides it back.
	vs.vidformat.as.pixelclkfreq[0] = (int) (adjstate.camclock*1000);
	vs.vidformat.as.pixelclkfreq[1] = 1000;
	vs.vidformat.is.pixelclkfreq[0] = (int) (adjstate.camclock*1000);
	vs.vidformat.is.pixelclkfreq[1] = 1000;

	// exposure control is always disabled
	vs.xcdxxformat.PRINC &= ~0x4000;
	adjstate.expcontrol = 100;
	if (adjstate.expcontrol == 101) vs.xcdxxformat.PRINC |= 0x2000;

	// Exposure is in microseconds. A new line rate sets exposure to half the period: 2000 gives
	// 1000000/2000/2 = 250. A new exposure sets the rate to its reciprocal: 250 gives 4000.
	if (source == ni_linerate && adjstate.expcontrol == 100)
	    adjstate.exposure = 1000000/(adjstate.linerate)/2;
	if (source == ni_exposure)
	    adjstate.linerate = 1000000/(adjstate.exposure);
	// ratecalc runs after the derived value is chosen, so exsync and prin reflect both updated
	// fields.
	ratecalc(cs, vs);

	framemode(vs);

	switch (adjstate.triginput) {
	case 43:
	    vs.xcdxxformat.PRINC |= 0x1;
	    vs.xcdxxformat.PRINC &= ~0x10;
	    break;
	case 45:
	    vs.xcdxxformat.PRINC |= 0x1;
	    vs.xcdxxformat.PRINC |= 0x10;
	    break;
	case 110:
	    vs.xcdxxformat.PRINC &= ~0x1;
	    break;
	}

	// V Drive decides bit 15, so the fixed 0x8000 set above stays only for Mastered.
	switch (adjstate.vertinput) {
	case 109:
	    vs.xcdxxformat.PRINC |= 0x8000;
	    break;
	case 115:
	    vs.xcdxxformat.PRINC &= ~0x8000;
	    break;
	}

    	// Both the data and video sample counts follow Lines per Image.
    	vs.vidres.y.datsamples = adjstate.ydim;
    	vs.vidres.y.vidsamples = adjstate.ydim;

    super.widgetsToCameraAndFormat(cs, vs, source);
    }


private void ratecalc(CameraState cs, Kpxvidstate vs)
    {
    // The shown callers reach ratecalc only after PRINC has been cleared, so the divider bits ORed
    // in below start from zero.
    vs.xcdxxformat.prin = 0;
    vs.xcdxxformat.exsync = 0;
    vs.xcdxxformat.PRINC |= 0x800;

    // Integer halving: a sensorsize of 5250 gives 2625, so at camclock 20 halfsensort is 2625/20e6
    // = 131.25 µs, the floor for both phases.
    int sensor_readout = adjstate.sensorsize / 2;
    double tick = 4 / (adjstate.camclock * 1000000);
    double halfsensort = sensor_readout / (adjstate.camclock * 1000000);

    double linerateminust = adjstate.exposure / (double) 1000000;
    double uppertime = 0;
    double lowertime = 0;

    // The low phase is the period minus the exposure. Example: exposure 250 and linerate 2000 give
    // 250 µs for each phase, and 1250 counts each at a tick of 2e-07, so jfactor stays 0.
    lowertime = Math.max(halfsensort, 1 / adjstate.linerate - linerateminust);
    uppertime = Math.max(halfsensort, linerateminust);
    uppertime /= tick;
    lowertime /= tick;

    // halve both counts until they fit 16 bits, at most 7 times
    int jfactor = 0;
    // Example: a 50000 µs exposure is 250000 counts; after halving to 125000 and then 62500 it
    // fits, so jfactor is 2.
    while ((int) uppertime > 65535 || (int) lowertime > 65535) {
      uppertime /= 2;
      lowertime /= 2;
      jfactor = jfactor + 1;
      if (jfactor >= 7) break;
    }

    // The loop stops after seven halvings; jfactor is then 7, the largest value the 3-bit field
    // holds, and both counts are capped at 65535.
    if (jfactor >= 7) {
      jfactor = 7;
      uppertime = Math.min(uppertime, 65535);
      lowertime = Math.min(lowertime, 65535);
    }
    // When any H trigger is selected, prin is forced to one count; both counts are then kept at
    // one or more.
    if (adjstate.triginput != 110) lowertime = 1;
    uppertime = Math.max(1, uppertime);
    lowertime = Math.max(1, lowertime);

    // Divider exponent into bits 7 to 9, where formatToCameraAndWidgets reads it back through the
    // 0x380 mask.
    vs.xcdxxformat.PRINC |= (jfactor << 7);
    // The cast to short stores counts above 32767 as negative values; the 65535 mask in
    // formatToCameraAndWidgets restores them.
    vs.xcdxxformat.exsync = (short) IntX.round(uppertime);
    vs.xcdxxformat.prin = (short) IntX.round(lowertime);
  }


private void framemode(Kpxvidstate vs)
    {
    // Called by both translation directions; the field periodicity always ends as 1.
    vs.vidformat.is.fieldperiodicity = 1;
    if ((vs.xcdxxformat.PRINC & 1) != 0)
	vs.vidformat.is.fieldperiodicity = 1;
    }


    public void muiAction(Object w, Object arg1, Object arg2)
	{
	// Only MuiInput sources update adjstate before the superclass handles the event.
	if (w instanceof MuiInput) getMuiInput(w);
	super.muiAction1(w, arg1);
	}

} // class PIXCIDXXBaslerL50Adjust
