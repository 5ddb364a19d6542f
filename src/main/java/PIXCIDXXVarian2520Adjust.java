/*
 * Builds a capture-adjust window whose camera settings persist between window instances in the
 * shared keeper, with one slot per unit ID. The constructor restores or resets those slots and
 * builds a Varian4030CBControl for submodel 6149 or a Varian2520Control for any other submodel. It
 * then places the capture and preset cards beside that control, and dispose() writes the control's
 * state and parameters back. cameraToFormatAndWidgets copies the camera's reported frame size and
 * pixel depth into the video format before the inherited handling runs.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXVarian2520Adjust
    extends XCAPCaptureAdjustPanel
    implements MuiInputee
    {
    /**
     * This reference is captured once at construction, so this panel does not see a later
     * replacement of the static keeper. Every keeper array has 16 slots, so getUnitID() must lie
     * in 0 to 15.
     */
    final PIXCIDXXVarian2520Parms keeper = PIXCIDXXVarian2520Parms.keeper;

    int                     submodel;
    PIXCIDXXVarian2520State    adjstate = null;

    Varian2520Control pan_camctrl2520;
    Varian4030CBControl pan_camctrl4030;
    MuiCard card;
    MuiCard card0;
    MuiBoxN box_trig;

public PIXCIDXXVarian2520Adjust (MuiFrame winman, Kpxlib kpxlib, VideoImageObj img,
                                 ImageVorkerVideo worker, int options, int submodel, String name) {
    super (winman, kpxlib, img, worker, true, options);
    this.submodel = submodel;

    // Option bit 1 discards this unit's saved camera and adjust state; without that bit, fresh
    // state is made only for an empty slot.
    if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
        keeper.camstate[getUnitID()] = new Varian2520State();

    if ((options & 1) == 0  &&  keeper.adjstate[getUnitID()] != null)
        captadjparms = adjstate = (PIXCIDXXVarian2520State)keeper.adjstate[getUnitID()].clone();
    else
        captadjparms = adjstate = new PIXCIDXXVarian2520State();

    // Option bit 4 resets both the serial and the IP parameters, and any empty slot is filled, so
    // both slots are non-null whichever control is built.
    if ((options & 4) != 0  || keeper.rs232parm[getUnitID()] == null) {
        keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    }
    if ((options & 4) != 0  || keeper.ipparm[getUnitID()] == null) {
        keeper.ipparm[getUnitID()] = new Varian4030CBIPControlParms();
    }

       // The selected control works on this clone, and with option bit 0x40 it receives flag
       // 0x2000.
       camstate = (Varian2520State)keeper.camstate[getUnitID()].clone();

// submodel 6149 uses the IP controlled 4030CB, all others the RS-232 controlled 2520
if(submodel == 6149)
    camctrl = pan_camctrl4030 = new Varian4030CBControl (this, (Varian2520State)camstate, keeper.ipparm[getUnitID()], name, name,
                                                         ((options & 0x40) != 0) ? 0x2000 : 0);
else
    camctrl = pan_camctrl2520 = new Varian2520Control (this, (Varian2520State)camstate, keeper.rs232parm[getUnitID()], name, name,
                                                       ((options & 0x40) != 0) ? 0x2000 : 0);

MoiFrases frases = new MoiFrases (getClass());
addOrientWidget (frases);
getMuiInput (null);
setMuiDisable   (camstate);

// Kept as a field because snapExsyncParameters() snapshots this box.
box_trig = new MuiBoxN (frases,"Trigger",     new GridBagLayout(),   3407872);

MuiBoxN resPanel = new MuiBoxN (frases,"Resolution",  new GridBagLayout(),   3407872);
    AwtX.gridBagAdd (resPanel, 0,-1, 1,1,GridBagConstraints.EAST     , lst_orient);
    AwtX.gridBagAdd(resPanel, 0,-1, 1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(resPanel, 0,-1, 1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

card0 = new MuiCard (393216);
    card0.addCard (frases, "Buf" ,  "Capt Buf" , box_bufs );
    card0.addCard (frases, "Res" ,  "Capt Res" , resPanel );

card = new MuiCard (1310720);
    card.addCard(frases, "Capt",
         new MuiBox1(frases, "Capture", new MuiBorderPanel (null, null, card0, null, box_live)));
    card.addCard (frases, "Preset", pan_saved);

    swingSetLayout (new BorderLayout());
// Only one of the two controls is non-null, so Center gets just the one built above.
if(pan_camctrl2520 != null)  swingAdd("Center", new MuiBox1(name, pan_camctrl2520));
if(pan_camctrl4030 != null)  swingAdd("Center", new MuiBox1(name, pan_camctrl4030));
    swingAdd ("West"  , new MuiBox1 ((img==null) ? kpxlib.getBoardName() :
                                kpxlib.modelName(kpxlib.getConfModel(img.getUnitID()), true), card));

    pack();
    setDefaultLocation ();
    setVisible (true);

// With option bit 0x40 the hooks are not installed here; the setHooks() override below shows the
// 2520 control before installing them.
if((options & 0x40) == 0)
    super.setHooks();
}

/*------------------------------------------------------------------------------
SUMMARY		Method override. If option 0x40 is set, shows the 2520 camera
                control first, then runs the inherited setHooks().
-------------------------------------------------------------------------------*/
protected void setHooks() {
    // With the 4030CB control nothing is shown, and only the hooks are installed.
    if((_options & 0x40) != 0 && pan_camctrl2520 != null)
        pan_camctrl2520.showAndTell();
    super.setHooks();
}

public void dispose() {
// Values are read from the control before it is disposed; if the camera state is not a
// Varian2520State, the cast fails and the earlier saved state stays.
if(pan_camctrl2520 != null) {
   try {    
keeper.camstate[getUnitID()] = (Varian2520State)pan_camctrl2520.getCameraState();
   }catch(ClassCastException exc){}

keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl2520.getRS232Parms();
keeper.adjstate[getUnitID()] = (PIXCIDXXVarian2520State)(adjstate.clone());
}
if(pan_camctrl2520 != null) pan_camctrl2520.dispose();

// Same save for the IP control, storing its IP parameters instead of serial ones.
if(pan_camctrl4030 != null)  {
    try {    
keeper.camstate[getUnitID()] = (Varian2520State)pan_camctrl4030.getCameraState();
    }catch(ClassCastException exc){}
    
keeper.ipparm[getUnitID()] = pan_camctrl4030.getParms();
keeper.adjstate[getUnitID()] = (PIXCIDXXVarian2520State)(adjstate.clone());
}
    if(pan_camctrl4030 != null) pan_camctrl4030.dispose();

super.dispose();
}

public static int getAdjustPanelType() {return TYPECAMERACUSTOM;}

protected void snapExsyncParameters(RefString ret, Object[] args) {
snapParameters(ret, args, box_trig);
}

void setMuiDisable  (CameraState cambase, Kpxvidstate kpxvidstate) 
    {
    // Requires a Varian2520State; any other state throws ClassCastException before the inherited
    // call.
    Varian2520State  camstate = (Varian2520State)cambase;

    super.setMuiDisable (cambase, kpxvidstate);
    }

 void setMuiConstraints  (CameraState cambase, Kpxvidstate kpxvidstate) 
    {
    Varian2520State  camstate = (Varian2520State)cambase;

    super.setMuiConstraints (cambase, kpxvidstate);
}

 void getMuiInput (Object  src) 
{
super.getMuiInput (src);
}

void setMuiInput () {
super.setMuiInput ();
}

void formatToCameraAndWidgets (CameraState cambase, Kpxvidstate state)  {
    Varian2520State      camstate = (Varian2520State)cambase;

    super.formatToCameraAndWidgets (cambase, state);
    }

void cameraToFormatAndWidgets (CameraState cambase, Kpxvidstate state)  {
    Varian2520State      camstate = (Varian2520State)cambase;
                 // Frame size is copied only when the camera has reported nonzero maximum lines
                 // and columns; slot 1 of each dimension array receives the mode's columns or
                 // lines per frame.
                 if (camstate.infoMaxLines != 0  &&  camstate.infoMaxColumns != 0) {
           state.vidformat.xviddim [1]       = camstate.modeColumnsPerFrame;
           state.vidformat.xdatdim [1]       = camstate.modeColumnsPerFrame;
           state.vidformat.yviddim [1]       = camstate.modeLinesPerFrame;
           state.vidformat.ydatdim [1]       = camstate.modeLinesPerFrame;
                 }

											// BITS PER PIXEL
	   if (camstate.infoMaxPixel > 0)
        	{
			int pixbits;
            // Finds the smallest pixbits of at least 1 with 2^pixbits ≥ infoMaxPixel: 4095 and
            // 4096 both give 12, 4097 gives 13, and 1 or 2 gives 1.
            for (pixbits=1;  1<<pixbits < camstate.infoMaxPixel;  ++pixbits)
                ;
        	state.vidformat.dat.pixbits[0][0][1] = pixbits;
        	}


    super.cameraToFormatAndWidgets (cambase, state);
    }

 void widgetsToCameraAndFormat (CameraState cambase, Kpxvidstate state, Object  src) {
    Varian2520State      camstate = (Varian2520State)cambase;
super.widgetsToCameraAndFormat (cambase, state, src);
    }

/*------------------------------------------------------------------------------
 *  SUMMARY     Re-reads the inputs on an input event, then passes the action on.
 *------------------------------------------------------------------------------*/
public void muiAction (Object eventsh, Object reason, Object extra)
{
if (eventsh instanceof MuiInput)
    getMuiInput (eventsh);
// extra is dropped, because muiAction1 receives only the source and the reason.
super.muiAction1 (eventsh, reason);
}

} ////end of class
