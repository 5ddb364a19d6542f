/*
 * Builds a capture-adjust window driven only by a serial Varian2520Control, keeping camera state,
 * adjust state and serial parameters per unit ID in PIXCIDXXVarian2520Parms.keeper. The
 * constructor restores or resets those slots, builds the control and the capture and preset cards,
 * then installs the hooks; dispose() saves the control's state back. cameraToFormatAndWidgets
 * fills in the frame size and bits per pixel from the camera's reported limits before delegating.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXVarian2520Adjust2
    extends XCAPCaptureAdjustPanel
    implements MuiInputee
    {
    int                     submodel;
    PIXCIDXXVarian2520State    adjstate = null;

    Varian2520Control pan_camctrl;
    MuiCard card;
    MuiCard card0;

public PIXCIDXXVarian2520Adjust2 (MuiFrame winman, Kpxlib kpxlib, VideoImageObj img,
                                 ImageVorkerVideo worker,
                                 int options, int submodel, String name) {
    super (winman, kpxlib, img, worker, true, options);

    this.submodel = submodel;
    
    // Option bit 1 resets the saved camera and adjust state; without that bit, each is reused from
    // keeper as a clone when present.
    if ((options & 1) != 0 || PIXCIDXXVarian2520Parms.keeper.camstate[getUnitID()] == null)
        PIXCIDXXVarian2520Parms.keeper.camstate[getUnitID()] = new Varian2520State();
    if ((options & 1) == 0  &&  PIXCIDXXVarian2520Parms.keeper.adjstate[getUnitID()] != null)
        captadjparms = adjstate = (PIXCIDXXVarian2520State)PIXCIDXXVarian2520Parms.keeper.adjstate[getUnitID()].clone();
    else
        captadjparms = adjstate = new PIXCIDXXVarian2520State();
    // Option bit 4 or an empty slot gives fresh serial parameters, while this panel never touches
    // the IP parameters.
    if ((options & 4) != 0  || PIXCIDXXVarian2520Parms.keeper.rs232parm[getUnitID()] == null) {
        PIXCIDXXVarian2520Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    }

    // The control edits this clone, and in this class keeper receives its state only in dispose().
    camstate = (Varian2520State)PIXCIDXXVarian2520Parms.keeper.camstate[getUnitID()].clone();

    // With option bit 0x40 the control gets CameraControlPanel.NOSHOWANDTELL instead of 0.
    camctrl = pan_camctrl = new Varian2520Control (this, (Varian2520State)camstate, PIXCIDXXVarian2520Parms.keeper.rs232parm[getUnitID()], name, name, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

MoiFrases frases = new MoiFrases (getClass());
addOrientWidget (frases);
getMuiInput (null);
setMuiDisable   (camstate);

MuiBoxN trigtab = new MuiBoxN (frases, "Trigger"    ,     new GridBagLayout(),   3407872);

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
    swingAdd      ("Center", new MuiBox1 (name, pan_camctrl));
    // The card is titled with the board name when img is null, and otherwise with the configured
    // model name of the image's unit.
    swingAdd      ("West"  , new MuiBox1 ((img==null) ? kpxlib.getBoardName() :
                                kpxlib.modelName(kpxlib.getConfModel(img.getUnitID()), true), card));

    pack();
    setVisible (true);

// Hooks are installed whatever the options are, since this class does not override setHooks().
super.setHooks();
}

public void dispose() {
// State and serial parameters are read from the control before it is disposed. A failed cast keeps
// the previously saved camera state, and storing a clone of adjstate means later edits to this
// object's fields don't reach keeper.
if(pan_camctrl != null) {
   try {PIXCIDXXVarian2520Parms.keeper.camstate[getUnitID()] = (Varian2520State)pan_camctrl.getCameraState();}
   catch(ClassCastException exc){}
PIXCIDXXVarian2520Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
PIXCIDXXVarian2520Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXVarian2520State)(adjstate.clone());
}
if(pan_camctrl != null) pan_camctrl.dispose();
super.dispose();
}

public static int getAdjustPanelType() {return TYPECAMERACUSTOM;}

 void setMuiDisable  (CameraState cambase, Kpxvidstate kpxvidstate) 
{
    // Requires a Varian2520State; any other CameraState throws ClassCastException here.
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

                 // Size is set only when the camera has reported nonzero maximum lines and
                 // columns; slot 1 of each dimension array gets the mode's columns or lines per
                 // frame.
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
            // Finds the smallest pixbits of at least 1 with 2^pixbits ≥ infoMaxPixel: 255 and 256
            // give 8, 257 gives 9, and 1 gives 1.
            for (pixbits=1;  1<<pixbits < camstate.infoMaxPixel;  ++pixbits)
                ;
        	state.vidformat.dat.pixbits[0][0][1] = pixbits;
        	}


super.cameraToFormatAndWidgets (cambase, state);
}

 void widgetsToCameraAndFormat (CameraState cambase, Kpxvidstate state, Object  src) 
    {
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

// extra is not forwarded, because muiAction1 gets only the source and the reason.
super.muiAction1 (eventsh, reason);
}

} ////end of class
