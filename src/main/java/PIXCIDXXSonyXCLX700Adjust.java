import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** A panel for adjusting video capture parameters for certain formats 
associated with the Sony XCL-5000 and perhaps identical cameras. 
@see SonyXCLX700Control
*/
class PIXCIDXXSonyXCLX700Adjust extends XCAPCaptureAdjustPanel implements MuiInputee	 
{
    
    final PIXCIDXXSonyXCLX700Parms keeper= PIXCIDXXSonyXCLX700Parms.keeper;
    MuiDoxInput dox_trigmode;
    MuiNumInput ni_framerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    int model;
    int submodel;
    MuiListInput lst_triggerMode;
    MuiFlip flp_framerate;
    PIXCIDXXSonyXCLX700State adjstate= null;
    
    SonyXCLX700Control pan_camctrl;
    
    /** The form that organizes the controls that users see. */
    MuiCard card;
    MuiCard card0;
    MuiBoxN box_trig;

/** Synopsis of constructor:
<dl>
<dt> flags &
<dd> 1: create CameraState (defaults) and adjust state even if private ones exist,
  otherwise clone private camstate[] and adjstate[].
<br/> 4: initialize camera link serial port parms,
  otherwise clone private camlinkparms[].
<br/> 0x40: hooks are set later, camera control is shown when they are set.
</dl>
@param frame owner frame
@param kpxlib board control structure
@param obj imageobj capture to adjust and snap, or null for offline
@param imagevorker video worker
@param flags composite behavioral flags (see source)
@param model board model
@param submodel board submodel
@param title panel custom name
 */
public PIXCIDXXSonyXCLX700Adjust(
MuiFrame frame,
Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo imagevorker,
int flags, int model, int submodel, String title)
{
	// The adjust, camera and serial states are set in the keeper before the camera control is
	// built, because the control reads the kept camera state and serial parms.
	super(frame, kpxlib, obj, imagevorker, true, flags);
    this.submodel= submodel;
    this.model= model;
    
        // Private camera state keeper.
        if(((flags & 1) != 0) || (keeper.camstate[getUnitID()] == null))
		    keeper.camstate[getUnitID()]= new SonyXCLX700State();
        
        // Private adjust state keeper.
        if( ((flags & 1) == 0) && (keeper.adjstate[getUnitID()] != null))
		    captadjparms= adjstate= (PIXCIDXXSonyXCLX700State)keeper.adjstate[getUnitID()].clone();
	    else
		    captadjparms= adjstate= new PIXCIDXXSonyXCLX700State();

        // Private camera link serial config keeper.
        if(((flags & 4) == 0) && (keeper.camlinkparm[getUnitID()] != null)) 
        {
            // Open the serial port when online.
            if((obj != null) && (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)) 
                keeper.camlinkparm[getUnitID()].open= 1;
        }
        else
	        keeper.camlinkparm[getUnitID()]= new KxclibCamLinkSerialControlParms(obj != null);

    // The panel works on a clone, so the keeper changes only when dispose stores the state back.
    camstate= (SonyXCLX700State)keeper.camstate[getUnitID()].clone();

        camctrl=
        pan_camctrl= 
        new SonyXCLX700Control(this, (SonyXCLX700State)camstate,
        (obj == null)?
        nullPxlibCameraLinkSerialControlParms():
        keeper.camlinkparm[getUnitID()],
        title,cameraName(submodel),
        (obj == null)?
        nullPxlibCameraLinkSerialControl():
        new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
        (flags & 0x40) != 0?
            CameraControlPanel.NOSHOWANDTELL:
            0);

    
	MoiFrases fraser= new MoiFrases(getClass());
	
    // Trig Mode and the other adjust widgets are bound to adjstate fields.
    dox_trigmode= new MuiDoxInput(this,
    new RefIntVar(adjstate.trigmode), -1, true, 131072);
    dox_trigmode.addItem(fraser, "Single Shot", 0x73, true);
    dox_trigmode.addItem(fraser, "Continuous", 0x63, true);
    dox_trigmode.fixVar(); 
    dox_trigmode.setTip(fraser,
    "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

    // Trigger input.
    lst_triginput= new MuiListInput(
    this,
    new RefIntVar(adjstate.triginput), fraser, "Trigger Input",
    MuiStyle.intWidth, true, 32);
    lst_triginput.addItem(fraser, "None", 0x6e);
    lst_triginput.addItem(fraser, "Rising Edge", 0x2b);
    lst_triginput.addItem(fraser, "Falling Edge", 0x2d);
    lst_triginput.addItem(fraser, "Snap Button", "Button", 0x62);
    lst_triginput.fixVar(); 
    lst_triginput.setTip(fraser,
    "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");
        
    // Frame rate.
    ni_framerate= new MuiNumInput(
    this, fraser,
    "Controlled Frame Rate", null,
    new RefDblVar(adjstate.framerate),
	new MoiConstraintDblFreq(0.05, adjstate.maxframerate),
    new MoiStrDblFreq(
    'f', 3,
    MuiStyle.intWidth,
    786438,
    262144, 262144),
    new MoiIncDecDbl(1.0, 1.0, 5, 4),
    MuiStyle.intWidth,
    4259872
     );
    // Frame rate and retrigger period both edit adjstate.framerate; flp_framerate shows only one
    // of them at a time.
    ni_framerate.setTip(fraser,
    "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
    
    // Minimum retrigger period.
    ni_trigerate= new MuiNumInput(
    this, fraser,
    "Min. Retrigger Period", null,
    new RefDblVar(adjstate.framerate),
    new MoiConstraintDblFreq(0.005, 48.0),
    new MoiStrDblFreq(
    'f', 3,
    MuiStyle.intWidth,
    786528,
    32, 262144),
    new MoiIncDecDbl(1.0, 1.0, 5, 4),
    MuiStyle.intWidth,
    4259872
     );
    ni_trigerate.setTip(fraser,
    "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

    // Exposure.
    ni_exposure= new MuiNumInput(
    this,
    fraser, 
    "Controlled Exposure", null, 
    new RefDblVar(adjstate.exposure),
    new MoiConstraintDblTime(25.6, 1024 * Math.pow(2, 7) * Math.pow(2, 16) / 40.0),
    new MoiStrDblTime(
    'f', 3,
    MuiStyle.intWidth,
    15, 2, 1),
    new MoiIncDecDbl(10.0),
    MuiStyle.intWidth, 
    4259872
    );
    ni_exposure.setTip(fraser,
    "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

    // Frame period selector.
    flp_framerate= new MuiFlip();
        flp_framerate.addFlip(0x66, ni_framerate);
        flp_framerate.addFlip(0x74, ni_trigerate);

    // With null, every widget is read into adjstate, so setMuiDisable sees the current values.
    getMuiInput(null);
	// Cards do not exist yet, so setMuiDisable's null check on card and card0 skips the card
	// switch here.
	setMuiDisable(camstate);
        
    
    box_trig= new MuiBoxN(fraser, "Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_trig, 0, -0x1, 0x01, 0x01, GridBagConstraints.EAST, flp_framerate);
    AwtX.gridBagAdd(box_trig, 0, -0x1, 0x01, 0x01, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(box_trig, 0, -0x1, 0x01, 0x01, GridBagConstraints.EAST, lst_triginput);
    AwtX.gridBagAdd(box_trig, 0, -0x1, 0x01, 0x01, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

        
        MuiBoxN resBox= new MuiBoxN(fraser, "Resolution", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(resBox, 0, -0x1, 0x01, 0x01, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(resBox, 0, -0x1, 0x01, 0x01, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
 
        card0= new MuiCard(393216);
        card0.addCard(fraser, "Buf", "Capt Buf", box_bufs);
        card0.addCard(fraser, "Res", "Capt Res", resBox);
        card0.addCard(fraser, "Trig", "Capt Trig", box_trig);

       	card= new MuiCard(1310720);
        card.addCard(fraser, "Capt",
        new MuiBox1(fraser, "Capture",
        new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(fraser, "Preset",
        pan_saved);

	swingSetLayout(new BorderLayout());	
    swingAdd(BorderLayout.CENTER,
    new MuiBox1(title, pan_camctrl));
	swingAdd(BorderLayout.WEST, new MuiBox1(
    (obj == null)?
	kpxlib.getBoardName():
    kpxlib.modelName(kpxlib.getConfModel(obj.getUnitID()), true),
	card));
	pack();
	setDefaultLocation();
	setVisible(true);
    // With flag 0x40 the hooks are set later by the caller, and the overriding setHooks then shows
    // the camera control.
    if((flags & 0x40) == 0)
	    super.setHooks();
}	    


@Override
protected void setHooks()
{
    if(((_options & 0x40) != 0) &&
       (pan_camctrl instanceof SonyXCLX700Control))
        pan_camctrl.showAndTell();

    super.setHooks();
}



/** The unit is being destroyed/garbage collected. Close camera control, remember camera state. */
public void dispose() 
{
	if(pan_camctrl != null) {
	    // Remember camera state, camera link config.
	    try {
			// On a ClassCastException the previously kept camera state stays.
			keeper.camstate[getUnitID()]= (SonyXCLX700State)pan_camctrl.getCameraState();
		} catch(ClassCastException nccamstate) {}
        // Serial parms are stored back only when they are of the same class as the kept ones.
        if(pan_camctrl.getRS232Parms().getClass().
        getName().equals(
        keeper.camlinkparm[getUnitID()].getClass().getName()))
        keeper.camlinkparm[getUnitID()]=
        (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();

	    keeper.adjstate[getUnitID()]= (PIXCIDXXSonyXCLX700State)adjstate.clone();
	}
    if(pan_camctrl != null) pan_camctrl.dispose();
	super.dispose();
}
    



/** Return indices to capture-adjust-panel-type properties table. */
public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }



/** Form for snapping, complete with external sync parameters and buttons. */
protected void snapExsyncParameters(RefString ret, Object[] args)
{
	snapParameters(ret, args, box_trig);
}



/** Update the appropriate adjstate variable. */
void getMuiInput(Object obj)
{
    // Get inputs.
    adjstate.trigmode= dox_trigmode.getTheVar().get();
    adjstate.triginput= lst_triginput.getTheVar().get();
    adjstate.exposure= ((RefDbl)ni_exposure.getTheVar()).get();
	// With obj null both branches run and the retrigger period, read second, decides framerate.
	if((obj == null) || (obj == ni_framerate))
	    adjstate.framerate= ((RefDbl)ni_framerate.getTheVar()).get();
	if((obj == null) || (obj == ni_trigerate))
	    adjstate.framerate= ((RefDbl)ni_trigerate.getTheVar()).get();

    super.getMuiInput(obj);
}



/** Update the widgets from the adjstate variables. */
void setMuiInput()
{
    // Update outputs.
    dox_trigmode.updateVar(adjstate.trigmode);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
    ni_exposure.updateVar(adjstate.exposure);
    lst_triginput.updateVar(adjstate.triginput);
    super.setMuiInput();
}



/** Activate appropriate mui widgets. */
void setMuiDisable(CameraState state, Kpxvidstate fmt)
{
	SonyXCLX700State stk= (SonyXCLX700State)state;
	// Active states are recorded before the update, so a control that newly becomes active can
	// bring the Trig card forward.
	boolean b= dox_trigmode.getActive();   
    boolean bf= ni_framerate.getActive();
	boolean be= ni_exposure.getActive();
	boolean bi= lst_triginput.getActive();
	boolean br= ni_trigerate.getActive();
	
	pan_camctrl.isChannelOpenOrOffline();
	
    dox_trigmode.setActive(
    (stk.videoMode != 0x6e) && (stk.extTrigSrc == 0x63), 0);

    ni_framerate.setActive(
    (adjstate.triginput == 0x6e) &&
	(adjstate.trigmode == 0x63) &&
	(stk.extTrigSrc == 0x63) &&
	(stk.videoMode != 0x6e),
	0);
    ni_exposure.setActive(
    (stk.videoMode == IntX.CC(0x74, 0x32)) &&
	(stk.extTrigSrc == 0x63) &&
	(stk.triggerShutter == 0x0c),
	0);
    lst_triginput.setActive(
    (stk.videoMode != 0x6e) && (stk.extTrigSrc == 0x63), 0);

    // Channel rate flip.
    ni_trigerate.setActive(
    (adjstate.triginput == 0x2b) || (adjstate.triginput == 0x2d),   
	0);
    // Rising or falling edge input shows the retrigger period; any other input shows the frame
    // rate.
    flp_framerate.setFlip(
    ((adjstate.triginput == 0x2b) || (adjstate.triginput == 0x2d))?
    0x74: 0x66);

    
	// Set card which shows interactive widgets that changed.
	if(((!b && dox_trigmode.getActive()) ||
		(!bf && ni_framerate.getActive()) ||
		(!be && ni_exposure.getActive()) ||
		(!bi && lst_triginput.getActive()) ||
		(!br && ni_trigerate.getActive())))
	try {
	    if((card != null) && (card0 != null))
	    {
			card.setCard("Capt");
	        card0.setCard("Trig");
	    }
	} catch(IllegalArgumentException e) {}

    // Camera parms.
    super.setMuiDisable(state, fmt);
}



/** Update the frame rate constraints. */
void setMuiConstraints(CameraState state, Kpxvidstate fmt)
{
	SonyXCLX700State stk= (SonyXCLX700State)state;
	
    double mintimentsec= minfps(state, fmt);

    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
    mintimentsec, adjstate.maxframerate));

    ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
    mintimentsec,adjstate.maxframerate));
   
    // Clamps framerate into [minimum, maxframerate], matching the new widget constraints.
    adjstate.framerate= Math.min(adjstate.maxframerate,
    Math.max(mintimentsec, 
	adjstate.framerate));

    
    // Parms, exposure.
    super.setMuiConstraints(state, fmt);
}




/** Translate named events, local parms to shared variables,
fields in superclass to local parms.
@param obj user interacted with object.
@param obj1 2nd user interacted with object, or null if none.
@param obj2 3rd user interacted with object, or null if none.
 */
public void muiAction(Object obj, Object obj1, Object obj2) 
{
	if(obj instanceof MuiInput) getMuiInput(obj);
	super.muiAction1(obj, obj1);
}
	

    
/** Within current ControlState, convert from this
camera's format to mui's widget. */
void formatToCameraAndWidgets(CameraState state, Kpxvidstate fmt)
{
	SonyXCLX700State stk= (SonyXCLX700State)state;    

    // Inverse of ratecalc: counts times clock period times the 2^prescale from PRINC bits 7 to 9
    // give seconds. Counts are read with & 0xffff because ratecalc stores them in shorts.
    double vpcu= 1024.0 / adjstate.camclock;
	int xs= fmt.xcdxxformat.exsync & 0xffff;
	int xp= fmt.xcdxxformat.prin & 0xffff;
	int xpc= (fmt.xcdxxformat.PRINC & 0x380) >> 7;
    
    // Example: exsync 1000 and prescale 2 give es = 4000 * vpcu seconds.
    double es= xs * vpcu * Math.pow(2, xpc);
    double gs= xp * vpcu * Math.pow(2, xpc);
    
    // Exposure is kept in microseconds; the rate is one over exposure plus gap.
    double expuis= es * 1.0e06;
    double ratehz= 1.0 / (es + gs);
    
    adjstate.exposure= expuis;
    adjstate.framerate= ratehz;
    
    // Flexible input setting.
    switch(fmt.xcdxxformat.PRINC & 0x13)
	{
	case 0x00:
    case 0x10:
    	adjstate.triginput= 0x62;
    	adjstate.trigmode= 0x73;
        break;
        
    case 0x01:
    case 0x03:
    	adjstate.triginput= 0x2b;
    	adjstate.trigmode= 0x73;
	    break;
        
    case 0x02:
    case 0x12:
    	adjstate.triginput= 0x6e;
    	adjstate.trigmode= 0x63;
	    break;
        
    case 0x11:
    case 0x13:
    	adjstate.triginput= 0x2d;
    	adjstate.trigmode= 0x73;
        break;        
    }

	if(submodel == 11525)
	stk.bits= fmt.vidformat.dat.pixbits[0][0][1];
    
    
	framemode(fmt);
	
    super.formatToCameraAndWidgets(state, fmt);
}
    


/** Within current ControlState, convert from the
camera state to format and widgets. */
void cameraToFormatAndWidgets(CameraState state, Kpxvidstate fmt)
{
	SonyXCLX700State stk= (SonyXCLX700State)state;    
    
    // Master clock 0x78 is treated as 0x69.
    if(stk.masterClk == 0x78) stk.masterClk= 0x69;

    // Modes 0x72 and 't1' are handled as mode 0x6e.
    if((stk.videoMode == 0x72) || (stk.videoMode == IntX.CC(0x74, 0x31))) stk.videoMode= 0x6e;
            
    fmt.vidformat.is.voffset= 1;
    //voffset depends on model number (either 1 or 0)
    if(model == 14) fmt.vidformat.is.voffset= 0;
           
	fmt.vidformat.pixelwidth[0]=
    fmt.vidformat.pixelwidth[1]= 1;
        
	fmt.vidformat.pixelheight[0]=
    fmt.vidformat.pixelheight[1]= 1;

    if(submodel == 11522) {
    	fmt.vidformat.yviddim[1]= 768;
    	adjstate.maxframerate= 29;
        // Binning 0x0102 halves the rows, doubles the pixel height and doubles the maximum rate.
        if (stk.binning == 0x0102) {
        	fmt.vidformat.yviddim[1]= 370;
            fmt.vidformat.pixelheight[0]= 2;
            adjstate.maxframerate= 58;
        }
    }
	if(submodel == 11524) {
    	fmt.vidformat.yviddim[1]= 480;
        if (fpgaCL2E1Series(model)) fmt.vidformat.yviddim[1]= 494;
    	adjstate.maxframerate= 60;
        if (stk.binning == 0x0102) {
        	fmt.vidformat.yviddim[1] /= 2;
            fmt.vidformat.pixelheight[0]= 2;
            adjstate.maxframerate= 120;
        }
    }
	if(submodel == 11525) {
    	fmt.vidformat.dat.pixbits[0][0][0]=
        fmt.vidformat.dat.pixbits[0][0][1]= stk.bits;
        // More than 8 bits takes two bytes per pixel.
        if (stk.bits > 8) {
        	fmt.vidformat.dat.pixmems[0]= 2;
		    fmt.vidformat.xviddim[3]=
		    fmt.vidformat.xdatdim[3]= 2;
        }
        else {
        	fmt.vidformat.dat.pixmems[0]= 1;
		    fmt.vidformat.xviddim[3]=
		    fmt.vidformat.xdatdim[3]= 4;
        }
    }
                

    
    // Exposure from camera shutter setting.
    if((stk.videoMode != 0x6e) && (stk.triggerShutter != 0x0c))
    {
        switch(stk.triggerShutter)
        {
            case 0x00:
               // Full frame period, e.g. 1000000 / 60, about 16667 us.
               adjstate.exposure= 1000000 / adjstate.maxframerate;
               break;
            case 0x01:
               adjstate.exposure= 10000;
               break;
            case 0x02:
               adjstate.exposure= 8000;
               break;
            case 0x03:
               adjstate.exposure= 4000;
               break;
            case 0x04:
               adjstate.exposure= 2000;
               break;
            case 0x05:
               adjstate.exposure= 1000;
               break;
            case 0x06:
               adjstate.exposure= 500;
               break;
            case 0x07:
               adjstate.exposure= 250;
               break;
            case 0x08:
               adjstate.exposure= 100;
               break;
            case 0x09:
               adjstate.exposure= 40;
               break;
            case 0x0a:
               adjstate.exposure= 20;
               break;
            case 0x0b:
               adjstate.exposure= 10;
               break;
        }            
    }	

    // Rates are computed only for external trigger source 0x63 outside mode 0x6e; otherwise the
    // trigger bits are cleared and both counts set to 1.
    if((stk.videoMode != 0x6e) && (stk.extTrigSrc == 0x63))
    {
        ratecalc(state, fmt);
    } else {
	    adjstate.trigmode= 0x73;
	    adjstate.triginput= 0x6e;
        fmt.xcdxxformat.PRINC&= ~0x1;
        fmt.xcdxxformat.PRINC&= ~0x2;
        fmt.xcdxxformat.exsync= 1;
        fmt.xcdxxformat.prin= 1;
    }
	    
    // Bit 6 of PRINC is always cleared here.
    fmt.xcdxxformat.PRINC&= ~0x40;
    
	framemode(fmt);
    super.cameraToFormatAndWidgets(state, fmt);
}
    
    

/** From current mui widget, get keeper.camstate then set format.
@param obj the object that initiated the update (not necessarily mui object)
*/
void widgetsToCameraAndFormat(CameraState state, Kpxvidstate fmt,
Object obj)
{
	SonyXCLX700State stk= (SonyXCLX700State)state;
    
    // PRINC starts from zero, so the prescale that ratecalc ORs in is the only one present.
    fmt.xcdxxformat.PRINC= 0x0;
    fmt.xcdxxformat.EXSYNC= 0x0;
        
    // Video trigger mode (1) if triggering.
    if(adjstate.trigmode == 0x63)
        fmt.xcdxxformat.PRINC|= 0x2;
    
    // If a trigger input is being set, switch to single shot.
    if((obj == lst_triginput) && (pxlib != null) && (adjstate.triginput != 0x6e))
        adjstate.trigmode= 0x73;
    
    // If continuous is being set, drop the trigger input.
    if((obj == dox_trigmode) && (pxlib != null) && (adjstate.trigmode == 0x63))
        adjstate.triginput= 0x6e;

    // If exposure is being set, reset the rate to the maximum.
    if((obj == ni_exposure) && (pxlib != null))
        adjstate.framerate= adjstate.maxframerate;

    // Flexible input setting.
    switch(adjstate.triginput)
    {
        case 0x62:
		    // Snap button.
		    fmt.xcdxxformat.PRINC&= ~0x1;
		    fmt.xcdxxformat.PRINC&= ~0x2;
	    	break;	

        case 0x2b:
        	// Rising edge trigger.
		    fmt.xcdxxformat.PRINC|= 0x2;
		    fmt.xcdxxformat.PRINC|= 0x1;
		    fmt.xcdxxformat.PRINC&= ~0x10;
	    	break;
            
        case 0x6e:
        	// Fully controlled video.
		    fmt.xcdxxformat.PRINC&= ~0x1;	// Internal control of video timing.
		    break;
            
        case 0x2d:
        	// Falling edge trigger.
		    fmt.xcdxxformat.PRINC|= 0x2;
		    fmt.xcdxxformat.PRINC|= 0x1;
		    fmt.xcdxxformat.PRINC|= 0x10;
		    break;        	        	        	        	
    }

    ratecalc(state, fmt);
	framemode(fmt);
            
	super.widgetsToCameraAndFormat(state, fmt, obj);
}



/** Calculate trigger timing.
*/
private void ratecalc(CameraState state, Kpxvidstate fmt)
{
	SonyXCLX700State stk= (SonyXCLX700State)state;

    double vpcu= 1024.0 / adjstate.camclock;
	/* Exposure and period are counted in clock units,
    each at most 0xffff, with a common prescale of at most 2 ^ 7.
    */
    double expus= adjstate.exposure / 1.0e06;
    // Gap between exposures in seconds: one over the rate minus the exposure. For a rate that is
    // too high it may be negative; the clamps below lift it.
    double periodus= 1.0 / adjstate.framerate - expus;
    double minperiod= 0.0004735256134309083;

    // With trigger overlap 0x01 the gap is at least minperiod seconds.
    if(stk.trigOverlap == 0x01)
        periodus= Math.max(periodus, minperiod);
        
    double nexpsec= expus / vpcu;
	double nperiodsec= periodus / vpcu;
    // Without overlap the gap is at least 990 clock units.
    int minexposure= (stk.trigOverlap == 0x00)?
        990: 1;
    nperiodsec= Math.max(nperiodsec, minexposure);

    
    // Downshift to fit length in no more than 7 iterations.
    int iters= 0;
    // Halves both counts until each fits 16 bits, at most seven times. The int cast saturates on
    // huge values, so the test still holds. Example: 200000 units halve twice to 50000, prescale
    // 2.
    while(iters < 7 &&
	((((int)nexpsec <= 0xffff)&((int)nperiodsec <= 0xffff)) == false))
    {
        iters++;
        nexpsec/= 2;
        nperiodsec/= 2;
    }

    // Frequency too high, didn't fit into format.
	if(iters >= 7) {
        iters= 7;
        nexpsec= Math.min(nexpsec, 0xffff);
        nperiodsec= Math.min(nperiodsec, 0xffff);
    }
        
    // A count is at least 1.
    nexpsec= Math.max(nexpsec, 1);
    nperiodsec= Math.max(nperiodsec, 1);

    // Prescale goes into PRINC bits 7 to 9, read back as (PRINC & 0x380) >> 7.
    fmt.xcdxxformat.PRINC&= ~0x380;
    fmt.xcdxxformat.PRINC|= iters << 7;
    // Counts up to 0xffff wrap into the short; readers mask with & 0xffff.
    fmt.xcdxxformat.exsync= (short) IntX.round(nexpsec);
    fmt.xcdxxformat.prin= (short) IntX.round(nperiodsec);

}



/** Frame wise vs. field wise capture.
*/
private void framemode(Kpxvidstate fmt)
{
	SonyXCLX700State stk= (SonyXCLX700State)camstate;
	
    // Field periodicity: 1 for modes 0x6e, 0x72 and 't1', 8 for external continuous, 2 for
    // external single shot, 4 for Snap Button, 1 otherwise.
    if((stk.videoMode == 0x6e) ||
	   (stk.videoMode == 0x72) ||
	   (stk.videoMode == IntX.CC(0x74, 0x31)))
		fmt.vidformat.is.fieldperiodicity= 1;
    else if(((fmt.xcdxxformat.PRINC & 0x0001) == 1) && (adjstate.trigmode == 0x63))
		// Externally triggered continuous.
		fmt.vidformat.is.fieldperiodicity= 8;
    else if(((fmt.xcdxxformat.PRINC & 0x0001) == 1) && (adjstate.trigmode == 0x73))
		// Externally triggered single shot.
		fmt.vidformat.is.fieldperiodicity= 2;
    else if((fmt.xcdxxformat.PRINC & 0x0003) == 0x0002)
        fmt.vidformat.is.fieldperiodicity= 1;
    else if((fmt.xcdxxformat.PRINC & 0x0003) == 0x0000) 
	    // Snap button.
        fmt.vidformat.is.fieldperiodicity= 4; 
    else 
        fmt.vidformat.is.fieldperiodicity= 1;
}



/** Minimum frame rate.
@param state memory copy of camera parmeter state.
@param fmt memory copy of format state.
@return the frequency in Hertz.
*/
private double minfps(CameraState state, Kpxvidstate fmt)
{
	SonyXCLX700State stk= (SonyXCLX700State)state;
	
    // Clock period.
    double vpcu= 1024.0 / adjstate.camclock;
	
    // Data rate with arbitrary timing.	
	int xs= fmt.xcdxxformat.exsync & 0xffff;
	int xpc= (fmt.xcdxxformat.PRINC & 0x380) >> 7;
	int xpd= (fmt.xcdxxformat.PRINC & 0x40) >> 6;

	// Slowest rate: the longest gap count, 0xffff at prescale 2^7, plus the current exposure.
	double minfpsy= 1 / ((Math.pow(2, 16) - 1) *
        vpcu * Math.pow(2, 7) +
        xs * vpcu * Math.pow(2, xpc));

    return minfpsy;
}

protected void exportCameraToFormat(CameraState cs, Kpxvidstate kf)
{
    if (pan_camctrl == null) return;
    try {
        // Upload data from the camera control is appended after the fixed reset, transmit, receive
        // and init bytes already in cntldata8.
        int axcntl= kf.camcntl.cntlcntreset +
            kf.camcntl.cntlcntxmteot + kf.camcntl.cntlcntrcveot +
            kf.camcntl.cntlcntinit;
        byte b[]= pan_camctrl.getUploadDataStream();
        byte b1[]= new byte[axcntl + b.length];
        System.arraycopy(kf.camcntl.cntldata8, 0, b1, 0, axcntl);
        System.arraycopy(b, 0, b1, axcntl, b.length);
        kf.camcntl.cntldata8= b1;
        kf.camcntl.cntlcntadj= b.length;
        // Timeout and retries only grow, so earlier needs are kept. Retries are at least one more
        // than the control asks.
        kf.camcntl.cntlrcvtout= Math.max(kf.camcntl.cntlrcvtout,
            pan_camctrl.getUploadDataTimeout());
        kf.camcntl.cntlretries= Math.max(kf.camcntl.cntlretries,
            pan_camctrl.getUploadDataRetries() + 1);

        SerialControlParms scp= pan_camctrl.getRS232Parms();
        if (scp != null) {
            // The baud rate is stored times ten.
            kf.camcntl.cntlparms[0]= scp.baud*10; 
        }
    } catch (SerialControlException sce) { ErrLog.post(this, sce); }
}


/** Camera name.
@param submodel PIXCI board submodel number.
@return camera name as string, e.g., "V500".
*/
private String cameraName(int submodel)
{
    switch(submodel)
	{
    case 11522:
	    return "X700";
	case 11524:
        return "V500";
    case 11525:
        return "5000";
	default:
        // Unknown submodels get an empty name.
        return "";
    }
}

}
