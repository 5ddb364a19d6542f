/*
 * Builds the capture-adjustment window for one capture unit, like the first panel, but its control
 * panel uses COM-style serial parameters held in three keeper slots: generic RS232, Camera Link
 * COM, and a plain COM set built with "EPX" and 8. The constructor creates or resets these slots
 * under bit 4 of opts and clones the camera state and adjustment state. It then builds the control
 * panel, lays out the cards, shows the window and installs the base hooks. dispose copies the
 * edited state and whichever serial parameters match back into the keeper. Unlike the first panel,
 * it reads PIXCIDXXHanVisionSolo11Parms.keeper afresh on each access.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;

class PIXCIDXXHanVisionSolo11Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee
{
int submodel;
PIXCIDXXHanVisionSolo11State adjstate = null;
CameraControlRS232  pan_camctrl;
MuiCard card, card0;
/////////////////////////////////////////////////////////////////////////////
public PIXCIDXXHanVisionSolo11Adjust2 (MuiFrame parent, Kpxlib pxlib, VideoImageObj vidimg, ImageVorkerVideo video, int opts, int submodel, String title)
  {
  super (parent, pxlib, vidimg, video, true, opts);
  
  this.submodel = submodel;

  // Bit 1 of opts, or an empty slot, gives this unit a new camera state, so the clone below always
  // has a source.
  if ((opts & 1) != 0
    || PIXCIDXXHanVisionSolo11Parms.keeper.camstate[getUnitID ()] == null)
    PIXCIDXXHanVisionSolo11Parms.keeper.camstate[getUnitID ()] = new HanVisionSolo11State ();
  // Only when bit 1 is clear and a saved adjustment state exists is a clone of it reused;
  // otherwise a default one is made, and captadjparms aliases it.
  if ((opts & 1) == 0
    && PIXCIDXXHanVisionSolo11Parms.keeper.adjstate[getUnitID ()] != null)
    captadjparms = adjstate = (PIXCIDXXHanVisionSolo11State) PIXCIDXXHanVisionSolo11Parms.keeper.adjstate[getUnitID ()].clone ();
  else
    captadjparms = adjstate = new PIXCIDXXHanVisionSolo11State ();

  // Each of the three serial slots is created when empty and recreated whenever bit 4 is set;
  // existing slots are otherwise reused as they stand.
  if ((opts & 4) != 0
    || PIXCIDXXHanVisionSolo11Parms.keeper.rs232parm[getUnitID ()] == null)
    PIXCIDXXHanVisionSolo11Parms.keeper.rs232parm[getUnitID ()] = new RS232SerialControlParms ();

  // These Camera Link slots are the same ones the first panel uses, so the two panels share them
  // through the keeper.
  if ((opts & 4) != 0
    || PIXCIDXXHanVisionSolo11Parms.keeper.camlinkparm[getUnitID ()] == null)
    PIXCIDXXHanVisionSolo11Parms.keeper.camlinkparm[getUnitID ()] = new KxclibCamLinkCOMSerialControlParms (vidimg != null);

  if ((opts & 4) != 0
    || PIXCIDXXHanVisionSolo11Parms.keeper.clserparm[getUnitID ()] == null)
    PIXCIDXXHanVisionSolo11Parms.keeper.clserparm[getUnitID ()] = new CamLinkCOMSerialControlParms ("EPX", 8);

  camstate = (HanVisionSolo11State) PIXCIDXXHanVisionSolo11Parms.keeper.camstate[getUnitID ()].clone ();
  // With a video image the panel gets the Camera Link COM parameters and a control bound to pxlib
  // and this unit; without one, it gets the plain COM parameters and a control built with the same
  // "EPX" and 8 arguments as their slot.
  camctrl = pan_camctrl = new HanVisionSolo11Control (this, (HanVisionSolo11State) camstate, vidimg == null ? PIXCIDXXHanVisionSolo11Parms.keeper.clserparm[getUnitID ()] : PIXCIDXXHanVisionSolo11Parms.keeper.camlinkparm[getUnitID ()], title, "", vidimg == null ? new CamLinkCOMSerialControl ("EPX", 8) : new KxclibCamLinkCOMSerialControl (pxlib, getUnitID ()), "", (opts & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

  MoiFrases moif = new MoiFrases(this.getClass());
  getMuiInput (null);
  setMuiDisable(camstate);


  // Local here, because this class has no snapExsyncParameters to read its widgets.
  MuiBoxN box_trig = new MuiBoxN (moif, "Timing & Trigger", new GridBagLayout (), 3407872);
  MuiBoxN box_res = new MuiBoxN (moif, "Resolution", new GridBagLayout (), 3407872);

  card0 = new MuiCard (393216);
  card0.addCard (moif, "Buf", "Capt Buf", box_bufs);
  card0.addCard (moif, "Trig", "Capt Trig", box_trig);
  card0.addCard (moif, "Res", "Capt Res", box_res);

  card = new MuiCard (1310720);
  card.addCard (moif, "Capt", new MuiBox1 (moif, "Capture", new MuiBorderPanel (null, null, card0, null, box_live)));
  card.addCard (moif, "Preset", pan_saved);

  swingSetLayout (new BorderLayout ());
  swingAdd ("Center", new MuiBox1 (title, pan_camctrl));
  swingAdd ("West", new MuiBox1 (vidimg == null ? pxlib.getBoardName () : pxlib.modelName (pxlib.getConfModel (vidimg.getUnitID ()), true), card));
  pack ();
  setVisible (true);
  // The base hooks are always installed, whatever the 0x40 bit of opts.
  super.setHooks ();
  }
/*****************************************************************************/
public void dispose ()
  {
  if (pan_camctrl != null)
    {
    // If the panel's state is not a HanVisionSolo11State, the keeper keeps its previous camera
    // state.
    try
      { PIXCIDXXHanVisionSolo11Parms.keeper.camstate[getUnitID ()] = (HanVisionSolo11State) pan_camctrl.getCameraState (); }
    catch (ClassCastException xc)
      {}
    // Each serial slot is overwritten only when its stored object has the same class as the
    // panel's current parameters, so the cast in that branch matches.
    if (pan_camctrl.getRS232Parms ().getClass ()
      .getName ().equals (PIXCIDXXHanVisionSolo11Parms.keeper.rs232parm[getUnitID ()].getClass ().getName ()))
      PIXCIDXXHanVisionSolo11Parms.keeper.rs232parm[getUnitID ()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms ();
    if (pan_camctrl.getRS232Parms ().getClass ()
      .getName ().equals (PIXCIDXXHanVisionSolo11Parms.keeper.camlinkparm[getUnitID ()].getClass ().getName ()))
      PIXCIDXXHanVisionSolo11Parms.keeper.camlinkparm[getUnitID ()] = (KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms ();
    if (pan_camctrl.getRS232Parms ().getClass ()
      .getName ().equals (PIXCIDXXHanVisionSolo11Parms.keeper.clserparm[getUnitID ()].getClass ().getName ()))
      PIXCIDXXHanVisionSolo11Parms.keeper.clserparm[getUnitID ()] = (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms ();
    // A clone is stored so that the saved adjustment state outlives this panel's object.
    PIXCIDXXHanVisionSolo11Parms.keeper.adjstate[getUnitID ()] = (PIXCIDXXHanVisionSolo11State) adjstate.clone ();
    }

  if (pan_camctrl != null)
    pan_camctrl.dispose ();
  super.dispose ();
  }
  
public static int getAdjustPanelType()
  {
  return TYPECAMERACUSTOM;
  }
  
//////////////////////////////////////////////////////////////////////////////
//		IMPLEMENTATION OF THIS CLASS
//////////////////////////////////////////////////////////////////////////////
void getMuiInput (Object component)
  {
  super.getMuiInput (component); 
  }
////////////////////////////////////////////////////////////////////////////////
void setMuiInput ()
  {
  super.setMuiInput (); 
  }
////////////////////////////////////////////////////////////////////////////////
void setMuiDisable (CameraState acamstate, Kpxvidstate kpxvidstate)
  { HanVisionSolo11State camstate = (HanVisionSolo11State) acamstate;
  // The cast above throws ClassCastException for any other state type before the call reaches the
  // superclass; the other overrides below do the same.
  super.setMuiDisable (acamstate, kpxvidstate); 
  }
////////////////////////////////////////////////////////////////////////////////
void setMuiConstraints (CameraState acamstate, Kpxvidstate kpxvidstate)
  {  HanVisionSolo11State camstate = (HanVisionSolo11State) acamstate;
  super.setMuiConstraints (acamstate, kpxvidstate); 
  }
////////////////////////////////////////////////////////////////////////////////
void formatToCameraAndWidgets (CameraState acamstate, Kpxvidstate kpxvidstate)
  {  HanVisionSolo11State camstate = (HanVisionSolo11State) acamstate;
  super.formatToCameraAndWidgets (acamstate, kpxvidstate); 
  }
////////////////////////////////////////////////////////////////////////////////
void cameraToFormatAndWidgets (CameraState acamstate, Kpxvidstate kpxvidstate)
  {  HanVisionSolo11State camstate = (HanVisionSolo11State) acamstate;
  super.cameraToFormatAndWidgets (acamstate, kpxvidstate); 
  }
////////////////////////////////////////////////////////////////////////////////
void widgetsToCameraAndFormat (CameraState acamstate, Kpxvidstate kpxvidstate, Object component)
  {  HanVisionSolo11State camstate = (HanVisionSolo11State) acamstate;
  super.widgetsToCameraAndFormat (acamstate, kpxvidstate, component); 
  }
/*****************************************************************************/
public void muiAction (Object source, Object event, Object extra)
  {
  // Input widgets are read before muiAction1 handles the event; the extra argument is dropped.
  if (source instanceof MuiInput)
    getMuiInput (source);
  super.muiAction1 (source, event);
  }
}
