/*
 * Builds the settings panel for an RS232-controlled camera. The constructor forces fixed serial
 * settings and stacks the port, control-mode, logging and export controls into a communications
 * panel. That panel goes on a card with a Gain card; the card sits north, an exposure box in the
 * centre and the status panel south. Unless the NOSHOWANDTELL flag is set, showAndTell then
 * applies constraints, opens the port and moves the view from Port to Gain. setState copies a
 * differing state into the held one and pushes it, while getState hands out a clone.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

class HanVisionSolo11Control extends CameraControlRS232
{

  /**
   * Cards are added in the order Port, then Gain.
   */
  MuiCard card;
  /**
   * Held as a field because harvestCameraSettings snapshots it separately from the cards.
   */
  MuiPanel panexp;	// exposure controls are dynamic
  String cameraModel;

  public HanVisionSolo11Control (
    MuiInputee owner,
    HanVisionSolo11State state,
    SerialControlParms parms,
    String portId,
    String cameraModel,
    SerialControl pchannel,
    String multip,
    int flags)
  {
    super (owner, state, portId, parms, 0x38BF, "", pchannel);
    this.cameraModel = cameraModel;

    // These overwrite whatever the caller put in parms, which changes the caller's object, and are
    // then pushed into pck_rs232parm so the shown port panel matches.
    parms.baud = 9600;
    parms.bits = 8;
    parms.parity = 'n';
    parms.stopbits = 10;
    parms.flow = 0;
    pck_rs232parm.setParms (parms);

    MoiFrases fr = new MoiFrases (getClass());
    String F = "See the HanVision camera's manual for more information.";

///
/// identification and setup
///

    String ID = "Identification, as reported by the camera.";		// ID properties
    String ST = "Status, as reported by the camera.";			// status information
    String TB = "Adjustment of the camera's operating mode.";		// ctrl mode, etc.

///
/// UI components
///

    getMuiInput (state, null);

    /// communications and logging components

    MuiPanel pancom = new MuiPanel (new GridBagLayout());

    // Each control is anchored east in column 0; the logging and export rows get extra vertical
    // insets scaled by MuiStyle.
    AwtX.gridBagAdd (pancom, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd (pancom, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd (pancom, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets (50));
    AwtX.gridBagAdd (pancom, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets (25));

    /// sensor components

    String title = "Exposure";

    panexp = new MuiPanel (new GridBagLayout());

    /// gain components

    String hig = "Gain";

    MuiPanel pangain = new MuiPanel (new GridBagLayout());

///
/// card
///

    card = new MuiCard (589824);	// scroll style flags
    card.addCard (fr, "Port", "CamPort", pancom, "Communication");
    card.addCard (fr, "Gain", "CamGain", pangain, hig);

///
/// frame
///

    swingSetLayout (new BorderLayout());
    swingAdd ("North", card);

    swingAdd ("Center", new MuiBox1 (fr, title, panexp, 3407872, 0.5));	// expands into interior extra

    swingAdd ("South", new MuiBox1 (pan_status, 3407872));

    // A caller that passes NOSHOWANDTELL must call showAndTell itself, or the port is never opened
    // and the card never leaves its first page.
    if ((flags & NOSHOWANDTELL) == 0)
      showAndTell();

  }

//
// showAndTell
//

  public void showAndTell ()
  {
    // Constraints and the disabled state are applied before the port is opened, so controls
    // reflect the state first.
    setStateConstraints (null, state);
    setMuiDisable (state);

    /// show the board and engage the card

    rs232open (true);
    // The view switches to Gain only when the channel is open or offline and the user is still on
    // Port; an IllegalArgumentException from the card calls is ignored and the current card is
    // kept.
    try {
      if (isChannelOpenOrOffline()) {
	if (card.getCurrentCardName().equals ("Port"))
	  card.setCard ("Gain");
      }
    } catch (IllegalArgumentException ill) {
    }

  }

//
// harvestCameraSettings
//

  protected void harvestCameraSettings (RefString rs, Object params[])
  {
    // The exposure panel is outside the card, so it is snapshotted on its own before the card
    // pages.
    snapSettings (rs, params, panexp);
    // The loop has no bound and ends only when getCardComponent throws IllegalArgumentException
    // for an index past the last card; the index starts at 1.
    for (int ii = 1; ; ii++) {
      try {
	Component comp = card.getCardComponent (ii);
	snapSettings (rs, params, comp);
      } catch (IllegalArgumentException e) {
	break;
      }
    }
  }

//
// set stuff
//

  protected void setStateConstraints (Object source, CameraState state)
    { super.setStateConstraints (source, (HanVisionSolo11State) state); }

  protected void setMuiConstraints (Object source, CameraState state)
  {
    HanVisionSolo11State s = (HanVisionSolo11State) state;

    super.setMuiConstraints (source, s);

  }

  protected void setMuiDisable (CameraState state)
  {
    HanVisionSolo11State s = (HanVisionSolo11State) state;

    isChannelOpenOrOffline();
    isChannelOpen();

    super.setMuiDisable (s);

  }

//
// get stuff
//

  protected void getMuiInput (CameraState state, Object source)
  {
    super.getMuiInput (state, source);
  }

///
///  set ctrl
///

  protected void setMuiInput (CameraState state)
  {
    // The cast makes a state of the wrong class throw ClassCastException here before the base
    // class sees it.
    HanVisionSolo11State s = (HanVisionSolo11State) state;
    super.setMuiInput (state);
  }

  protected void camDownloadID (CameraState state) throws SerialControlException
    { super.camDownloadID ((HanVisionSolo11State) state); }
  protected int camUploadState (OutputStream stream, CameraState newstate, CameraState oldstate) throws SerialControlException
    { return super.camUploadState (stream, (HanVisionSolo11State) newstate, (HanVisionSolo11State) oldstate); }
  protected void camDownloadState (CameraState state) throws SerialControlException
    { super.camDownloadState ((HanVisionSolo11State) state); }

  /**
   * Input from a MuiInput control is read into the state before the base class handles the action.
   */
  public void muiAction (Object source, Object event, Object obj) {
    if (source instanceof MuiInput)
      getMuiInput (source);
    super.muiAction1 (source, event);
  }

//
// state access
//

  public void setState (HanVisionSolo11State newstate) {
    // Nothing happens when the states already match, so no upload is triggered.
    if (state.equals (newstate))
      return;
    // Copying into the held object rather than replacing it keeps existing references to state
    // valid; the receiver newstate is ignored by copy.
    newstate.copy (newstate, state);
    super.setCameraState (state);
  }

  public HanVisionSolo11State getState () {
    // Callers get a clone, so editing it cannot change the panel's held state.
    return (HanVisionSolo11State) state.clone();
  }

}
