/*
 * Builds the capture-adjustment window for one capture unit whose camera is driven through a
 * Camera Link serial control panel. The constructor sets up the keeper's per-unit slots according
 * to the opts bits and takes clones of the saved camera state and adjustment state, so that edits
 * stay local. It then creates the control panel, lays out the capture cards and shows the window.
 * dispose writes the edited state back into the keeper's slots for this unit. The Mui hooks cast
 * the camera state and delegate to the superclass.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;

class PIXCIDXXHanVisionSolo11Adjust extends XCAPCaptureAdjustPanel implements MuiInputee
{
/**
 * Captures the static keeper once, at construction; if setParmsSaveee later installs a new keeper,
 * this panel keeps reading and writing the old object.
 */
final PIXCIDXXHanVisionSolo11Parms keeper = PIXCIDXXHanVisionSolo11Parms.keeper;
int submodel;
PIXCIDXXHanVisionSolo11State adjstate = null;
CameraControlRS232  pan_camctrl;
MuiCard card, card0;
MuiBoxN box_trig;
//////////////////////////////////////////////////////////////////////////////
public PIXCIDXXHanVisionSolo11Adjust (MuiFrame parent, Kpxlib pxlib, VideoImageObj vidimg, ImageVorkerVideo video, int opts, int submodel, String title)
  {
  super (parent, pxlib, vidimg, video, true, opts);
  this.submodel = submodel;
  // Bit 1 of opts forces a fresh camera state; an empty slot for this unit gets one too, so the
  // clone further down never sees null.
  if ((opts & 1) != 0
    || keeper.camstate[getUnitID ()] == null)
    keeper.camstate[getUnitID ()] = new HanVisionSolo11State ();
  // The saved adjustment state is reused, as a clone, only when bit 1 is clear and a saved one
  // exists; captadjparms and adjstate always alias the same object.
  if ((opts & 1) == 0
    && keeper.adjstate[getUnitID ()] != null)
    captadjparms = adjstate = (PIXCIDXXHanVisionSolo11State) keeper.adjstate[getUnitID ()].clone ();
  else
    captadjparms = adjstate = new PIXCIDXXHanVisionSolo11State ();

  // Bit 4 of opts, or an empty slot, replaces the Camera Link serial parameters; the constructor
  // is told whether a video image exists.
  if ((opts & 4) != 0
    || keeper.camlinkparm[getUnitID ()] == null)
    {
    keeper.camlinkparm[getUnitID ()] = new KxclibCamLinkSerialControlParms(vidimg != null);
    }
  else if (vidimg != null
    && keeper.camstate[getUnitID ()].ctrlmode != CameraState.OFFLINE)
    {
    keeper.camlinkparm[getUnitID ()].open = 1;

     }
    
  // The panel works on a clone, so the keeper's copy changes only when dispose stores the panel's
  // state back.
  camstate = (HanVisionSolo11State) keeper.camstate[getUnitID ()].clone ();
  // Without a video image, null serial parameters and a null serial control are passed in place of
  // the Kxclib ones; bit 0x40 of opts passes NOSHOWANDTELL.
  camctrl = pan_camctrl = new HanVisionSolo11Control (this, (HanVisionSolo11State) camstate, vidimg == null ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID ()], title, "", vidimg == null ? nullPxlibCameraLinkSerialControl() : new KxclibCamLinkSerialControl(pxlib, getUnitID ()), "", (opts & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

  MoiFrases moif = new MoiFrases(this.getClass());

  getMuiInput (null);
  // Runs after camstate is assigned, because it receives that state.
  setMuiDisable(camstate);


  // Kept as a field, unlike the resolution box, because snapExsyncParameters reads its widgets.
  box_trig = new MuiBoxN (moif, "Timing & Trigger", new GridBagLayout (), 3407872);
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
  // The title is the board name when there is no video image, else the model name of the unit's
  // configured model.
  swingAdd ("West", new MuiBox1 (vidimg == null ? pxlib.getBoardName () : pxlib.modelName (pxlib.getConfModel (vidimg.getUnitID ()), true), card));
  pack ();
  setDefaultLocation ();
  setVisible (true);
  // With bit 0x40 set the constructor skips the base hooks; the override below then runs
  // showAndTell before installing them.
  if ((opts & 0x40) == 0)
  super.setHooks ();
  }
  
	/**************************************************************************/
	protected void setHooks ()
		{
  		// showAndTell runs here only in the 0x40 case, the same case in which NOSHOWANDTELL was
  		// passed to the control panel.
  		if ( (_options & 0x40)!=0 && pan_camctrl instanceof HanVisionSolo11Control )	 
			{
			((HanVisionSolo11Control)pan_camctrl).showAndTell();
			}
		super.setHooks ();
		}
/*****************************************************************************/
public void dispose ()
  {
  if (pan_camctrl != null)
    {
    // A camera state of another type is ignored, leaving the keeper's earlier state in place.
    try
      { keeper.camstate[getUnitID ()] = (HanVisionSolo11State) pan_camctrl.getCameraState (); }
    catch (ClassCastException xc)
      {}
    // The stored parameters are replaced only when the panel's parameters have the same class,
    // which also keeps the cast on the next line from failing.
    if (pan_camctrl.getRS232Parms().getClass ().getName ()
      .equals (keeper.camlinkparm[getUnitID ()].getClass ().getName ()))
      keeper.camlinkparm[getUnitID ()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms ();
    // A clone is stored so that the keeper shares no object with this disposed panel.
    keeper.adjstate[getUnitID ()] = (PIXCIDXXHanVisionSolo11State) adjstate.clone ();
    }

  if (pan_camctrl != null)
    pan_camctrl.dispose ();
  super.dispose ();
  }
  
public static int getAdjustPanelType()
  {
  return TYPECAMERACUSTOM;
  }
  
protected void snapExsyncParameters (RefString ret, Object[]args)
	{
	// Takes the parameters from the Timing & Trigger box.
	snapParameters (ret, args, box_trig);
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
  // superclass; the four methods below follow the same pattern.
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
public void muiAction (Object source, Object event, Object arg)
  {
  // Input events first pass the source widget to getMuiInput; the extra arg is not forwarded to
  // muiAction1.
  if (source instanceof MuiInput)
    getMuiInput (source);
  super.muiAction1 (source, event);
  }
}
