/*
 * Builds the control panel for a serial-controlled camera and keeps three things in step: the
 * widgets, a BaslerA102KState, and the camera. The constructor reads widget values into the state
 * with getMuiInput, corrects them with setStateConstraints, then redoes widget ranges with
 * setMuiConstraints; that order matters because the ranges are computed from the corrected state.
 * camUploadState turns the state into coded writes, sending only fields that differ from a
 * comparison state, while camDownloadState and camDownloadID query the same codes back. Gain is
 * held in dB and converted to and from camera DN by gain and gain1; exposure and period are held
 * in milliseconds and sent as microseconds. setMuiDisable enables widgets by channel state,
 * exposure mode and binning, and also decides whether the exposure box is shown.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

/**
 * Extends the class-1 serial camera control with this model's widgets; the port, status and
 * information widgets, buttons and panels placed in the layout below are inherited, not declared
 * here.
 */
class BaslerA102KControl extends BaslerClass1Control
{
// GUI
MuiCard              card;
/**
 * Shows either an empty panel or the Exposure & Rate box; setMuiDisable picks the box whenever the
 * current card is not Port.
 */
MuiFlip              flp_panexp;
MuiListInput        lst_outputMode;
MuiListInput        lst_expMode;
MuiNumInput          ni_exposure;
MuiNumInput          ni_period;
MuiListInput     lst_digitalShift;
MuiNumInput          ni_aoiLeft;
MuiNumInput         ni_aoiWidth;
MuiNumInput           ni_aoiTop;
MuiNumInput        ni_aoiHeight;
MuiNumInput              ni_gain;
MuiNumInput           ni_mingain;
MuiNumInput            ni_offset;
MuiListInput       lst_testimage;
MuiListInput          lst_binning;
MuiOnInput    on_limitGainToMin;
MuiOnInput on_limitRateForLowSmear;
// constraints
static int    MAXWIDTH  = 1392;
static int    MAXHEIGHT = 1040;
/**
 * AOI offsets and sizes step by these amounts, and they are also the smallest width and height
 * allowed; getMinState and getAtomState use them.
 */
static int     MODWIDTH = 2;
static int    MODHEIGHT = 2;
/**
 * MINTIMER1 is the lowest exposure; MINTIMER2 is the least gap kept between the exposure and both
 * the minimum frame time and the period.
 */
static double  MINTIMER1 = 0.015;
static double  MINTIMER2 = 0.015;
static double  MINPERIOD = 67.400;

/**
 * flags is tested only for the NOSHOWANDTELL bit; the state passed in is the one every widget and
 * constraint call below reads and writes.
 */
public BaslerA102KControl(
		MuiInputee client, BaslerA102KState state,
		SerialControlParms ioParms,
		String name, String  tip,
		SerialControl ioCntl,
		int flags
) {
	super(client, state, ioParms, name, tip, ioCntl);

// Every label and tip below goes through frases, keyed to this class.
MoiFrases frases = new MoiFrases(this.getClass());
String    tipId    =
		"Identification, as reported by the camera.";
String    tipStatus    =
		"Status, as reported by the camera.";
String    tipManual  =
		"See the Basler camera's manual for more information.";
String    tipAdjust  =
		"Adjustment of the camera's operating mode.";
// Adjustments
lst_outputMode    = new MuiListInput  (this,
		new RefIntVar (state.outputMode),    frases, "Output Mode",
		MuiStyle.intWidth,       true,        0);
	// List values, not item positions, are stored in state.outputMode; camUploadState and
	// camDownloadState map each to its own camera code, so a new item needs a case in both.
	lst_outputMode   .addItem ( frases, "8 Bit 1 Chan.",   0x0108);
	lst_outputMode   .addItem ( frases, "10 Bit 1 Chan.",  0x010A);
	lst_outputMode   .fixVar  ();
	lst_outputMode   .setTip      ( frases, tipAdjust + "  " + tipManual);
lst_expMode       = new MuiListInput  (this,
		new RefIntVar (state.expMode),         frases, "Exposure Mode",
		MuiStyle.intWidth,       true,        0);
	// These three values are compared in setMuiDisable, setStateConstraints, camUploadState and
	// camDownloadState; exposure is editable in both "Prog." modes and the period only in free
	// run.
	lst_expMode     .addItem ( frases, "Free Run Prog.",   
			IntX.CC('p', 'f'));
	lst_expMode     .addItem ( frases, "ExSync Level",  
			IntX.CC('l', 'x'));
	lst_expMode     .addItem ( frases, "ExSync Prog.",   
			IntX.CC('p', 'x'));
	lst_expMode      .fixVar  ();
	lst_expMode      .setTip      ( frases, tipAdjust + "  " + tipManual);
lst_digitalShift  = new MuiListInput  (this,
		new RefIntVar (state.digitalShift),     frases, "Digital Gain",
		MuiStyle.intWidth,       true,        0);
	lst_digitalShift.addItem ( frases, "0 Bits", 0);
	lst_digitalShift.addItem ( frases, "1 Bit",  1);
	lst_digitalShift.addItem ( frases, "2 Bits", 2);
	lst_digitalShift.addItem ( frases, "3 Bits", 3);
	lst_digitalShift.fixVar  ();
	lst_digitalShift .setTip      ( frases, tipAdjust + "  " + tipManual);
// The range given here is only a starting point: the constructor's setMuiConstraints call replaces
// it with one whose upper end is the minimum frame time less MINTIMER2.
ni_exposure       = new MuiNumInput (this,                          frases,
		"Exposure",    null,
		new RefDblVar      (state.exposure),
		new MoiConstraintDblTime (MINTIMER1, 16777.215,         'i', 2048),
		new MoiStrDblTime        (102,  3, MuiStyle.intWidth,       7, 2, 2),
		new MoiIncDecDbl   (10.0),                                  
		MuiStyle.intWidth,  -732889088);
	ni_exposure      .setTip     (frases, tipAdjust + "  " + tipManual);      
ni_period       = new MuiNumInput (this,                          frases,
		"Frame Period",    null,
		new RefDblVar      (state.period),
		new MoiConstraintDblTime (MINTIMER1, 16777.215,         'i', 2048),
		new MoiStrDblTime        (102,  3, MuiStyle.intWidth,   0x20007, 2, 2),
		new MoiIncDecDbl   (10.0),                                  
		MuiStyle.intWidth,  -732889088);
	ni_period      .setTip     (frases, tipAdjust + "  " + tipManual);      
// Left may run from 0 to 1390 in steps of 2; a left plus width beyond 1392 is pulled back in
// setStateConstraints, not by this range.
ni_aoiLeft        = new MuiNumInput (this,                          frases,
		"AOI Left",    null,
		new RefIntVar      (state.aoiLeft),
		new MoiConstraintLongOdd (0, MAXWIDTH - MODWIDTH,       false),
		new MoiStrLong           (10), 
		new MoiIncDecLong  (MODWIDTH),                               
		MuiStyle.intWidth,  -1069481984);
ni_aoiWidth       = new MuiNumInput (this,                          frases,
		"AOI Width",    null,
		new RefIntVar      (state.aoiWidth),
		new MoiConstraintLongOdd (MODWIDTH, MAXWIDTH,           false),
		new MoiStrLong           (10), 
		new MoiIncDecLong  (MODWIDTH),                               
		MuiStyle.intWidth,  -1069481984);
ni_aoiTop         = new MuiNumInput (this,                          frases,
		"AOI Top",    null,
		new RefIntVar      (state.aoiTop),
		new MoiConstraintLongOdd (0, MAXHEIGHT - MODHEIGHT,       false),
		new MoiStrLong           (10), 
		new MoiIncDecLong  (MODHEIGHT),                               
		MuiStyle.intWidth,  -1069481984);
ni_aoiHeight      = new MuiNumInput (this,                          frases,
		"AOI Height",    null,
		new RefIntVar      (state.aoiHeight),
		new MoiConstraintLongOdd (MODHEIGHT, MAXHEIGHT,         false),
		new MoiStrLong           (10), 
		new MoiIncDecLong  (MODHEIGHT),                               
		MuiStyle.intWidth,  -1069481984);
	ni_aoiLeft       .setTip     (frases, tipAdjust + "  " + tipManual);      
	ni_aoiTop        .setTip     (frases, tipAdjust + "  " + tipManual);      
	ni_aoiWidth      .setTip     (frases, tipAdjust + "  " + tipManual);      
	ni_aoiHeight     .setTip     (frases, tipAdjust + "  " + tipManual);      
// Starts with the unbinned, unlimited range of 0 to 29.572 dB; setMuiConstraints swaps it whenever
// binning or the limit switch changes.
ni_gain           = new MuiNumInput (this,                          frases,
		"Gain",    null,
		new RefDblVar      (state.gain),
		new MoiConstraintDbl     (0.0, 29.572,                      'i',  784),
		new MoiStrDbl            (102,  1, MuiStyle.intWidth),
		new MoiIncDecDbl   (1.0),                                   
		MuiStyle.intWidth,  -732889088);
	ni_gain          .setUnits     (frases,"dB");
	ni_gain          .setTip      (frases, tipAdjust + "  " + tipManual);      
// Offset is sent and read back as a plain integer under code 0x84, with no unit conversion.
ni_offset         = new MuiNumInput (this,                          frases,
		"Offset",    null,
		new RefIntVar      (state.offset),
		new MoiConstraintLong    (0L,255L,                    'i',  256),
		new MoiStrLong           (10), 
		new MoiIncDecLong  (1L),                                   
		MuiStyle.intWidth,  -732889088);
	ni_offset        .setTip     (frases, tipAdjust + "  " + tipManual);      
lst_testimage     = new MuiListInput  (this,
		new RefIntVar (state.testimage),    frases, "Test Image",
		MuiStyle.intWidth,       true,        0);
	lst_testimage    .addItem ( frases, "Off", 0);
	lst_testimage    .addItem ( frases, "Diagonal", 1);
	lst_testimage    .addItem ( frases, "Moving Diag",  2);
	lst_testimage    .addItem ( frases, "Vert & Horz",  3);
	lst_testimage    .fixVar  ();
	lst_testimage    .setTip      ( frases, tipAdjust + "  " + tipManual);
lst_binning       = new MuiListInput  (this,
		new RefIntVar (state.binning),    frases, "Binning",
		MuiStyle.intWidth,       true,        0);
	// The high byte holds the first factor and the low byte the second, so 0x0102 shows as 1 × 2.
	// Gain range, frame rate and the limit switch test only the low byte, treating 1 as unbinned.
	lst_binning      .addItem ( frases, "1 "+"\u00d7"+" 1", 0x0101);
	lst_binning      .addItem ( frases, "1 "+"\u00d7"+" 2", 0x0102);
	lst_binning      .addItem ( frases, "2 "+"\u00d7"+" 1", 0x0201);
	lst_binning      .addItem ( frases, "2 "+"\u00d7"+" 2", 0x0202);
	lst_binning      .fixVar  ();
	lst_binning .setTip      ( frases, tipAdjust + "  " + tipManual);
// Has no constraint or step object, since its value comes from the camera in camDownloadID; it
// sits on the Info card and sets the lower gain bound when the limit switch is on.
ni_mingain        = new MuiNumInput (this,                          frases,
		"Min. Gain",    null,
		new RefIntVar      (state.mingain),
		null,  new MoiStrLong           (10), 
		null,  
		MuiStyle.intWidth,  false,  3);
	ni_mingain       .setUnits     (frases,"DN");
	ni_mingain        .setTip      (frases, tipId + "  " + tipManual);      
// The state fields behind both switches are tested only for zero or non-zero, in
// setMuiConstraints.
on_limitGainToMin  = new MuiOnInput(this,
		new RefIntVar (state.limitGainToMin),    -1, 1,  frases, 
		"Limit Gain to Std Operation",
		true,      true,    48);
on_limitRateForLowSmear  = new MuiOnInput(this,
		new RefIntVar (state.limitRateForLowSmear),    -1, 1,  frases, 
		"Limit Frame Rate to Low Smear",
		true,      true,    48);
	on_limitGainToMin         .setTip      (frases, tipAdjust + "  " + tipManual);      
	on_limitRateForLowSmear   .setTip      (frases, tipAdjust + "  " + tipManual);      
//
// enact the definitions
//
getMuiInput             (state, null);
// Widget values were read into state just above. State rules run next, then the widget ranges are
// narrowed from that state with a null source, replacing the ranges given at construction.
setStateConstraints    (null, state);
setMuiConstraints       (null, state);
//
// organize a layout of the widgets
//
MuiPanel panport  = new MuiPanel (new GridBagLayout());
     // The Port card holds only inherited widgets.
     AwtX.gridBagAdd  (panport, 0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
	AwtX.gridBagAdd  (panport, 0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
     AwtX.gridBagAdd  (panport,    0,-1, 1, 1, GridBagConstraints.EAST,
		           lst_logging, MuiStyle.getScaledVerticalInsets(50));
     AwtX.gridBagAdd  (panport,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));
MuiPanel pangain  = new MuiPanel (new GridBagLayout());
     // Each numeric field keeps its natural width and is followed by its slider on its own row,
     // stretched horizontally.
     AwtX.gridBagAdd  (pangain, 0,-1,1,1,GridBagConstraints.EAST,
			       GridBagConstraints.NONE,  ni_gain);
	AwtX.gridBagAdd  (pangain, 0,-1,1,1,GridBagConstraints.EAST,
			       GridBagConstraints.HORIZONTAL,     ni_gain.getScrollPot());
     AwtX.gridBagAdd  (pangain,    0,-1, 1, 1, GridBagConstraints.EAST,
		           GridBagConstraints.NONE,       ni_offset);
	AwtX.gridBagAdd  (pangain, 0,-1,1,1,GridBagConstraints.EAST,
			       GridBagConstraints.HORIZONTAL,   ni_offset.getScrollPot());
     AwtX.gridBagAdd  (pangain,  0,-1,1,1,GridBagConstraints.EAST,lst_digitalShift);
MuiPanel panexp  = new MuiPanel       (new GridBagLayout());
     AwtX.gridBagAdd  (panexp,0,-1,1,1,GridBagConstraints.EAST, 
			       GridBagConstraints.NONE,ni_exposure, MuiStyle.getScaledVerticalInsets(25));
	AwtX.gridBagAdd  (panexp, 0,-1,1,1,GridBagConstraints.EAST,
			       GridBagConstraints.HORIZONTAL,   ni_exposure.getScrollPot());
     AwtX.gridBagAdd  (panexp,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_period);
	AwtX.gridBagAdd  (panexp, 0,-1,1,1,GridBagConstraints.EAST,
			       GridBagConstraints.HORIZONTAL,   ni_period.getScrollPot());
MuiPanel panflex  = new MuiPanel (new GridBagLayout());
     AwtX.gridBagAdd  (panflex,0,-1,1,1,GridBagConstraints.EAST,ni_aoiWidth);
     AwtX.gridBagAdd  (panflex,0,-1,1,1,GridBagConstraints.EAST,ni_aoiLeft);
     AwtX.gridBagAdd  (panflex,0,-1,1,1,GridBagConstraints.EAST,ni_aoiHeight);
     AwtX.gridBagAdd  (panflex,0,-1,1,1,GridBagConstraints.EAST,ni_aoiTop);
     AwtX.gridBagAdd  (panflex,0,-1,1,1,GridBagConstraints.EAST,lst_binning);
MuiPanel panstat  = new MuiPanel (new GridBagLayout());
     AwtX.gridBagAdd  (panstat,0,-1,1,1,GridBagConstraints.EAST,ni_camstatus);
     AwtX.gridBagAdd  (panstat,0,-1,1,1,GridBagConstraints.EAST,btn_camUpdateID, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd  (panstat,0,-1,1,1,GridBagConstraints.EAST,btn_reset, MuiStyle.getScaledVerticalInsets());
MuiPanel panmisc  = new MuiPanel (new GridBagLayout());
     AwtX.gridBagAdd   (panmisc,0,-1,1,1,GridBagConstraints.EAST,lst_testimage);
     AwtX.gridBagAdd   (panmisc,0,-1,1,1,GridBagConstraints.EAST,on_limitGainToMin, MuiStyle.getScaledVerticalInsets());
     AwtX.gridBagAdd   (panmisc,0,-1,1,1,GridBagConstraints.EAST,on_limitRateForLowSmear);
    // Save and load buttons are added only when the superclass created them.
    if (btn_save != null) {
	AwtX.gridBagAdd   (panmisc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_save);
    }
    if (btn_load != null) {
	AwtX.gridBagAdd   (panmisc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_load);
    }
MuiPanel panmode  = new MuiPanel (new GridBagLayout());
     AwtX.gridBagAdd  (panmode,0,-1,1,1,GridBagConstraints.EAST,lst_expMode);
     AwtX.gridBagAdd  (panmode,0,-1,1,1,GridBagConstraints.EAST,lst_outputMode);

// paninfo is inherited and filled here with the identification fields and the minimum gain read
// from the camera.
paninfo = new MuiPanel (new GridBagLayout());
     AwtX.gridBagAdd (paninfo, 0,-1,1,1,GridBagConstraints.EAST,txt_vendor);
     AwtX.gridBagAdd (paninfo, 0,-1,1,1,GridBagConstraints.EAST,txt_model);
     AwtX.gridBagAdd (paninfo, 0,-1,1,1,GridBagConstraints.EAST,txt_id);
     AwtX.gridBagAdd (paninfo, 0,-1,1,1,GridBagConstraints.EAST,txt_serial);
     AwtX.gridBagAdd (paninfo, 0,-1,1,1,GridBagConstraints.EAST,txt_ctrlFirmware);
     AwtX.gridBagAdd (paninfo, 0,-1,1,1,GridBagConstraints.EAST,txt_fpgaFirmware);
     AwtX.gridBagAdd (paninfo, 0,-1,1,1,GridBagConstraints.EAST,ni_mingain);

// The strings "Port" and "Gain" passed to addCard below are also compared and selected by name in
// showAndTell and setMuiDisable, so renaming one place alone breaks the card switching.
card
    = new MuiCard (this, 589824);
card.addCard (frases, "Port",  "CamPort",  panport,  "Communication");  
card.addCard (frases, "Gain",  "CamGain",  pangain,  "Gain & Offset");  
card.addCard (frases, "Mode",  "CamMode",  panmode,  "Timing & Mode");
card.addCard (frases, "AOI",   "CamAOI",   panflex,  "Area of Interest");
card.addCard (frases, "Misc",  "CamMisc",  panmisc,  "Miscellaneous");
card.addCard (frases, "Stat",  "CamStat",  panstat,  "Status");
card.addCard (frases, "Info",  "CamInfo", new MuiScrollPanel (paninfo,0,3), "Information");  

// Index false holds an empty panel and true the exposure box, so setFlip(true) shows the exposure
// and period controls.
flp_panexp       = new MuiFlip  ();
flp_panexp      .addFlip   (false, new MuiPanel());
flp_panexp      .addFlip   (true,  
		new MuiBox1 (frases, "Exposure & Rate", panexp, 
				3407872, 0.5));
// Cards go on top, the flip in the centre and the inherited status panel at the bottom.
swingSetLayout (new BorderLayout ());
swingAdd       (BorderLayout.NORTH, card); 
swingAdd       (BorderLayout.CENTER, flp_panexp);
swingAdd       (BorderLayout.SOUTH,  new MuiBox1      
		(pan_status, 3407872));
// With bit 0x2000 of flags set, the widgets are not refreshed and the port is not opened
// until showAndTell is called.
if ((flags & NOSHOWANDTELL) == 0) {
	showAndTell();
}
}

/**
 * Called by the constructor unless NOSHOWANDTELL was given, otherwise by the owner later. Once the
 * channel is usable and the Port card is still showing, it moves to Gain and shows the exposure
 * box.
 */
public void showAndTell ( ) 
{
	// refresh the enabled state of the widgets and open the RS-232 connection
	setMuiDisable(state);
	rs232open(true);
	// An IllegalArgumentException from the card lookups is swallowed, leaving the card as it was.
	try { 
		if (isChannelOpenOrOffline()  &&  
				card.getCurrentCardName().equals("Port"))
		{
			// once the port is usable, switch away from the Port card
			card.setCard ("Gain");
			flp_panexp .setFlip (true);
		}
	}
	catch (IllegalArgumentException e) {}
}

/**
 * Snaps the settings of the exposure box first, then of each card from index 1 upward, stopping
 * when getCardComponent throws for an index past the last card.
 */
@Override
protected void harvestCameraSettings (RefString rs, Object[] params)
{
	snapSettings (rs, params, flp_panexp);
	for (int iC = 1;;++iC) {
		try {
			snapSettings (rs, params, card.getCardComponent(iC));
		}
		catch (IllegalArgumentException e) {break;}
	}
}

/**
 * Each widget is enabled only while the channel is open or offline; some also need a matching
 * exposure mode or binning. The flip is updated here too, so a card change alone, as in muiAction,
 * hides or shows the exposure box.
 */
@Override
protected void setMuiDisable ( CameraState state ) {
	BaslerA102KState s = (BaslerA102KState) state;
	boolean open = isChannelOpenOrOffline ();
	isChannelOpen ();
   	ni_mingain             .setActive(open, 0);
   	ni_gain                .setActive(open, 0);
   	ni_offset              .setActive(open, 0);
   	ni_aoiWidth            .setActive(open, 0);
   	ni_aoiLeft             .setActive(open, 0);
   	ni_aoiHeight           .setActive(open, 0);
   	ni_aoiTop              .setActive(open, 0);
   	lst_binning            .setActive(open, 0);
   	lst_expMode            .setActive(open, 0);
   	lst_outputMode         .setActive(open, 0);
   	lst_testimage          .setActive(open, 0);
   	lst_digitalShift       .setActive(open, 0);
   	// Exposure is editable in both "Prog." modes and the period only in free run, matching the
   	// free-run check in setStateConstraints.
   	ni_exposure            .setActive(open  && 
   			(s.expMode == IntX.CC('p', 'f') ||
   					s.expMode == IntX.CC('p', 'x')), 0);
   	ni_period              .setActive(open && 
   			(s.expMode == IntX.CC('p', 'f')), 0);
   	// The limit switch matters only when the low binning byte is 1, the one case where
   	// setMuiConstraints reads it.
   	on_limitGainToMin      .setActive(open  &&  ((s.binning & 0xff) == 1), 0);
   	on_limitRateForLowSmear.setActive(open  , 0);
    try {flp_panexp        .setFlip(!card.getCurrentCardName().equals("Port"));
    } catch (IllegalArgumentException e) {}
    super  .setMuiDisable(s);
}

/**
 * Copies every widget value into the state, then lets the superclass read its own widgets.
 */
@Override
protected void getMuiInput (CameraState state, Object source) {
	BaslerA102KState s = (BaslerA102KState) state;
	// Guards against running before this class's widgets are assigned, when the fields are still
	// null.
	if (lst_outputMode  != null) { // pick up our own parms
		s.outputMode            = lst_outputMode            .getTheVar().get();
		s.expMode               = lst_expMode               .getTheVar().get();
		s.digitalShift          = lst_digitalShift          .getTheVar().get();
		s.testimage             = lst_testimage             .getTheVar().get();
		s.binning               = lst_binning               .getTheVar().get();
		s.limitGainToMin        = on_limitGainToMin         .getTheVar().get();
		s.limitRateForLowSmear  = on_limitRateForLowSmear   .getTheVar().get();
		// The numeric widgets hold a RefDbl or RefInt behind the general variable type, so each
		// cast must match the RefDblVar or RefIntVar the widget was built with.
		s.exposure             = ((RefDbl) ni_exposure      .getTheVar()).get();
		s.period               = ((RefDbl) ni_period        .getTheVar()).get();
		s.aoiLeft              = ((RefInt) ni_aoiLeft       .getTheVar()).get();
		s.aoiWidth             = ((RefInt) ni_aoiWidth      .getTheVar()).get();
		s.aoiTop               = ((RefInt) ni_aoiTop        .getTheVar()).get();
		s.aoiHeight            = ((RefInt) ni_aoiHeight     .getTheVar()).get();
		s.gain                 = ((RefDbl) ni_gain          .getTheVar()).get();
		s.offset               = ((RefInt) ni_offset        .getTheVar()).get();
		s.mingain              = ((RefInt) ni_mingain       .getTheVar()).get();
	}		
	super  .getMuiInput (s, source);
}

/**
 * The reverse of getMuiInput: pushes each state field back into its widget, then hands over to the
 * superclass widgets.
 */
@Override
protected void setMuiInput (CameraState state)
{
	BaslerA102KState s = (BaslerA102KState) state;
   	ni_mingain               .updateVar(s.mingain) ;
   	ni_gain                  .updateVar(s.gain)    ;
   	ni_offset                .updateVar(s.offset)  ;
   	ni_aoiHeight             .updateVar(s.aoiHeight);
   	ni_aoiTop                .updateVar(s.aoiTop)  ;
   	ni_aoiWidth              .updateVar(s.aoiWidth);
   	ni_aoiLeft               .updateVar(s.aoiLeft) ;
   	lst_binning              .updateVar(s.binning);
   	lst_expMode              .updateVar(s.expMode);
   	lst_outputMode           .updateVar(s.outputMode);
   	lst_testimage            .updateVar(s.testimage);
   	lst_digitalShift         .updateVar(s.digitalShift);
   	ni_exposure              .updateVar(s.exposure); 
   	ni_period                .updateVar(s.period);
   	on_limitGainToMin        .updateVar(s.limitGainToMin);
   	on_limitRateForLowSmear  .updateVar(s.limitRateForLowSmear);
    super                    .setMuiInput(s);
}

@Override
protected void setMuiConstraints (Object source, CameraState state)
{
	BaslerA102KState s = (BaslerA102KState) state;
	// A null source means a full refresh, as in the constructor. Otherwise only the ranges tied to
	// the changed widget are redone.
	if (source == null || source == lst_binning 
			|| source == on_limitGainToMin
			|| source == ni_gain) {
		// the gain range depends on binning; without binning it may be
		// limited from below by the camera's reported minimum gain
		double mingain, maxgain;
		int    maxDN;
		// With binning the range is 0 to 31 dB; unbinned it tops out at 29.572 dB, which gain
		// turns into DN 1023 ((29.572 + 6.642) / 0.0354). With the limit on and a camera minimum
		// of 300 DN, gain1(300, false) = 20·log10(958/358) − 6.642 ≈ 1.91 dB becomes the floor.
		if ((s.binning & 0xff) != 1) {mingain = 0.0; maxgain = 31.0; maxDN = 832;}
		else {                                                                                                                           
			if (s.limitGainToMin == 0) {mingain = 0.0; maxgain = 29.572; maxDN = 784;}
			else {mingain = gain1(s.mingain, false); maxgain = 29.572; 
			    maxDN = 1024-s.mingain;};
		}
		ni_gain             .setConstraintsAndFix(
				new MoiConstraintDbl     (mingain, maxgain,     'i', maxDN));
		// Clamps the state value to the new range too, since camUploadState sends s.gain.
		s.gain = Math.min(maxgain, Math.max(mingain,s.gain));
	}
	if (source == null || source == lst_expMode || source == on_limitRateForLowSmear
			|| source == ni_aoiHeight || source == lst_binning) {
		// mT3FSEC is the shortest frame time in milliseconds. Unbinned at full height 1040: 646.5
		// + 1041·64.22 = 67499.52 µs, about 14.815 fps, so about 67.5 ms; the exposure may then
		// reach 67.485 ms and the period may not go below 67.5 ms.
		double mT3FSEC = 1e3 / infoMaxFrameRate (s);
		if (s.limitRateForLowSmear != 0) {
			// With the low-smear switch on, the longer of the two frame times is used, so the
			// lower rate wins.
			mT3FSEC = Math.max(mT3FSEC, 1e3 / infoMaxFrameRateLowSmear(s)); };
		// the minimum frame time bounds the exposure from above and the period from below
		ni_exposure           .setConstraintsAndFix(
				new MoiConstraintDblTime (MINTIMER1, mT3FSEC - MINTIMER2,         'i', 4096));
		ni_period               .setConstraintsAndFix(
				new MoiConstraintDblTime (mT3FSEC, 16777.215,         'i', 4096));
		// Clamps the state the same way, keeping the uploaded values inside the new ranges.
		s.exposure = Math.min(mT3FSEC - MINTIMER2, Math.max(MINTIMER1,s.exposure));
		s.period  = Math.min(16777.215, Math.max(mT3FSEC,s.period));
	}
	super                 .setMuiConstraints(source, s);
}

/**
 * Keeps the AOI inside the sensor and, in free run, the period at least MINTIMER2 above the
 * exposure. The widget just edited keeps its change where possible: editing the width shrinks the
 * width, editing the left moves the left.
 */
@Override 
protected void setStateConstraints (Object source, CameraState state)
{
	BaslerA102KState s = (BaslerA102KState) state;
	// Example: left 400 and width 1100 give 1500 > 1392; if left was edited it becomes 292, and if
	// width was edited it becomes 992.
	if (source == ni_aoiLeft  &&  s.aoiLeft  + s.aoiWidth  > MAXWIDTH)  {
		s.aoiLeft  = MAXWIDTH  - s.aoiWidth;}
	if (source == ni_aoiWidth &&  s.aoiLeft  + s.aoiWidth  > MAXWIDTH)  {
		s.aoiWidth = MAXWIDTH  - s.aoiLeft;}				
	// Any other source, null included, keeps the width and moves the offset.
	if (s.aoiLeft  + s.aoiWidth  > MAXWIDTH)  {s.aoiLeft  = MAXWIDTH  - s.aoiWidth;}
	if (source == ni_aoiTop   &&  s.aoiTop   + s.aoiHeight > MAXHEIGHT) {
		s.aoiTop   = MAXHEIGHT - s.aoiHeight;}
	if (source == ni_aoiHeight&&  s.aoiTop   + s.aoiHeight > MAXHEIGHT) {
		s.aoiHeight= MAXHEIGHT - s.aoiTop;}				
	if (s.aoiTop   + s.aoiHeight > MAXHEIGHT) {s.aoiTop   = MAXHEIGHT - s.aoiHeight;}
	// Only in free run: raising the exposure pushes the period up (exposure 10 ms with period 5 ms
	// gives a period of 10.015 ms), and lowering the period pulls the exposure down. A null source
	// applies both, the period first.
	if (s.expMode == IntX.CC('p', 'f')) {
		if (source == null || source == ni_exposure) {
			s.period  = Math.max(s.exposure + MINTIMER2, s.period);}
			if (source == null || source == ni_period) {
				s.exposure = Math.min(s.exposure, s.period - MINTIMER2);}
		}
	super.setStateConstraints(source, s);
}

/**
 * Reads the identification through the superclass, then the minimum gain. Errors with code -15 or
 * below abort the download; milder ones are logged and mingain keeps its old value.
 */
@Override
protected void camDownloadID (CameraState stateX) throws SerialControlException
{
	BaslerA102KState s = (BaslerA102KState) stateX;
	super.camDownloadID (s);
	try {
		byte[] buff = queryByte(8, 16);
		// The value is the first two reply bytes, low byte first: 0x2C, 0x01 gives 44 + 256 = 300.
		s.mingain = (0xff & buff[0]) + (0xff & buff[1]) * 256;
	}
	catch (SerialControlException sce) {
		if (sce.code <= -15) throw sce;
		MuiSystem.theErrorLog.post(this, sce);
	}
}

/**
 * Turns dB into a camera DN. The log form, DN = 658(x−1)/(x+1) with x = 10^((dB+ref)/20), inverts
 * gain1's lower branch; when it rounds above 511 the linear inverse (dB+ref)/0.0354 is used
 * instead. Example: 0 dB with std false gives x ≈ 2.148 and DN ≈ 240; 29.572 dB falls above 511
 * and gives 1023.
 */
private int gain (double gainDb, boolean std) {
	// logarithmic curve up to DN 511, linear above
	double ref = std ? 5.221 : 6.642;
	double gainDL = (658.0*MathX.pow10((gainDb+ref)/20.0)-658.0)/(1.0+MathX.pow10((gainDb+ref)/20.0));
	double gainDLp = (gainDb+ref)/0.035400;
	if (IntX.round(gainDL) <= 511) return IntX.round(gainDL);
	return IntX.round(gainDLp);
}

/**
 * Turns a DN into dB: DN up to 511 use the log curve and higher DN the line, both shifted by the
 * same ref as gain, 5.221 when std is true and 6.642 otherwise.
 */
private double gain1 (int dn, boolean std) {
	double ref = std ? 5.221 : 6.642;
	if (dn<= 511) return 20.0*MathX.log10((658.0+dn)/(658.0-dn)) - ref;
	return 0.035400 * dn - ref;

}

/**
 * Sends only what differs from cmpX, or everything when it is null, using the same codes and byte
 * counts that camDownloadState queries. Exposure and the period gap are also resent when the AOI
 * height changes, and gain when binning changes.
 */
@Override
protected int  camUploadState (OutputStream xmt, CameraState stateX, CameraState cmpX) 
throws SerialControlException
{
	BaslerA102KState s = (BaslerA102KState) stateX;
	BaslerA102KState c = (BaslerA102KState) cmpX;
	if (c == null || s.outputMode != c.outputMode) switch (s.outputMode) {
		case 0x0108: xmt (xmt, 0xC0, 0x0000, 1); break;
		case 0x010A: xmt (xmt, 0xC0, 0x0002, 1); break;
	}	
	if (c == null || s.expMode != c.expMode) {
		                             if (s.expMode == IntX.CC('p', 'f')) xmt (xmt, 0xA0, 0x0000, 1);
		                             if (s.expMode == IntX.CC('l', 'x')) xmt (xmt, 0xA0, 0x0004, 1);
		                             if (s.expMode == IntX.CC('p', 'x')) xmt (xmt, 0xA0, 0x0005, 1);
	}
	if (c == null || s.aoiLeft   != c.aoiLeft ||
			s.aoiWidth  != c.aoiWidth ||
			s.aoiTop    != c.aoiTop ||
			s.aoiHeight != c.aoiHeight)                   {
		                             xmt (xmt, 0xA9,  s.aoiLeft , 2);
		                             xmt (xmt, 0xAB,  s.aoiWidth, 2);
		                             xmt (xmt, 0xA8,  s.aoiTop  , 2);
		                             xmt (xmt, 0xAA,  s.aoiHeight,2);}
	if (c == null || s.aoiHeight != c.aoiHeight ||
			s.exposure  != c.exposure ||
			s.period    != c.period) {
		                             xmt (xmt, 0xA6, 
				IntX.round(s.exposure*1e3), 3);
		                             xmt (xmt, 0xA7, 
				IntX.round((s.period - s.exposure)*1e3), 3);
	}
	if (c == null || s.digitalShift != c.digitalShift) xmt (xmt, 0xA5, s.digitalShift, 1);
	if (c == null || s.binning != c.binning || 
			s.gain != c.gain) xmt (xmt, 0x80, 
			IntX.round(gain(s.gain, (s.binning & 0xff) != 1)), 2);
	if (c == null || s.offset != c.offset) xmt (xmt, 0x84, s.offset, 2);
	if (c == null || s.testimage != c.testimage) xmt (xmt, 0xA1, s.testimage, 1);
	// Binning factors go out less one: 0x0201 sends 1 under 0xA3 and 0 under 0xA4.
	if (c == null || s.binning != c.binning) {xmt (xmt, 0xA3, ((s.binning & 0xff00)>>8)-1, 1);
	xmt (xmt, 0xA4, ((s.binning & 0x00ff)>>0)-1, 1);}
	return super.camUploadState (xmt, s, c);
}

/**
 * Reads back each value camUploadState writes. An unknown output or exposure-mode code leaves that
 * field as it was. Binning is read before gain because the DN-to-dB conversion depends on it.
 */
@Override
protected void camDownloadState (CameraState stateX)
throws SerialControlException
{
	BaslerA102KState s = (BaslerA102KState) stateX;
	try  { 
		switch (queryInt(0xC0, 1)) {
		case 0x0000: s.outputMode = 0x0108; break;
		case 0x0002: s.outputMode = 0x010A; break;}
		switch (queryInt(0xA0, 1)) {				
		case 0x0000: s.expMode = IntX.CC('p', 'f'); break;
		case 0x0004: s.expMode = IntX.CC('l', 'x'); break;
		case 0x0005: s.expMode = IntX.CC('p', 'x'); break;}
		s.exposure = queryInt(0xA6, 3) / 1e3;
		// The period is rebuilt as the exposure plus the gap, undoing the split made on upload.
		s.period   = s.exposure + queryInt(0xA7, 3) / 1e3;
		s.digitalShift = queryInt(0xA5, 1);
		s.aoiLeft   = queryInt(0xA9, 2);
		s.aoiWidth  = queryInt(0xAB, 2);
		s.aoiTop    = queryInt(0xA8, 2);
		s.aoiHeight = queryInt(0xAA, 2);
		s.testimage = queryInt(0xA1, 1);
		s.binning   = ((queryInt(0xA3, 1)+1)<<8) + (queryInt(0xA4, 1)+1);
		s.gain      = gain1(queryInt(0x80, 2), (s.binning & 0xff) != 1);
		s.offset    = queryInt(0x84, 2);
	} catch (SerialControlException sce ) {
		throw sce;
	}
	super.camDownloadState (s);
}

/**
 * A card switch only refreshes enabling, which also shows or hides the exposure box; other input
 * widgets are read before the superclass handles the action.
 */
@Override
public void muiAction (Object sender, Object contents, Object instigator) {
	if (sender == card) { 
		setMuiDisable (state);
		return;};
	if (sender instanceof MuiInput) getMuiInput(sender);
	super.muiAction1 (sender, contents);
}

/**
 * Largest AOI: full size, with each offset at its highest allowed step.
 */
public BaslerA102KState getMaxState (BaslerA102KState hint) {
	BaslerA102KState max = new BaslerA102KState();
	max.aoiHeight = MAXHEIGHT;
	max.aoiWidth  = MAXWIDTH;
	max.aoiTop    = max.aoiHeight - MODHEIGHT;
	max.aoiLeft   = max.aoiWidth - MODWIDTH;
	return max;
}

/**
 * Smallest AOI: one step in each direction, with the other fields as a new BaslerA102KState leaves
 * them.
 */
public BaslerA102KState getMinState (BaslerA102KState hint) {
	BaslerA102KState min = new BaslerA102KState();
	min.aoiHeight = MODHEIGHT;
	min.aoiWidth  = MODWIDTH;
	return min;
}

/**
 * AOI step sizes: each offset and size is set to its step.
 */
public BaslerA102KState getAtomState (BaslerA102KState hint) {
	BaslerA102KState atomic = new BaslerA102KState();
	atomic.aoiHeight = MODHEIGHT;
	atomic.aoiWidth  = MODWIDTH;
	atomic.aoiTop    = MODHEIGHT;
	atomic.aoiLeft   = MODWIDTH;
	return atomic;
}

// frame time in microseconds: 646.5 plus 12.04 per skipped line plus 64.22 per read line
public static double infoMaxFrameRate (BaslerA102KState s) {
	// When binned by the low byte, only half the read lines count, and at full height a fixed rate
	// is returned. Unbinned example at height 520: 646.5 + 520·12.04 + 521·64.22 = 40365.92 µs,
	// about 24.77 fps.
	if ((s.binning & 0xff) == 1)
		return 1.0e6 / (646.5+(1040-s.aoiHeight)*12.04+
			(s.aoiHeight+1)*64.22);
	if (s.aoiHeight != MAXHEIGHT)
		return 1.0e6 / (646.5+(1040-s.aoiHeight)*12.04+
			(s.aoiHeight/2.0+1)*64.22);
	return 14.814814814814815;
}

/**
 * Returns a fixed rate of about 20.12 fps, so with the low-smear switch on setMuiConstraints keeps
 * the frame time at no less than about 49.71 ms.
 */
public static double infoMaxFrameRateLowSmear (BaslerA102KState s) {
	double T1 = 646.5+(1040-s.aoiHeight)*12.04+ (s.aoiHeight+1)*64.22;
	return 20.117270089330827;
}
}
