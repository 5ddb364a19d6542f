/*
 * An adjustment window for a line-scan camera on a frame grabber. It builds inputs for line mode,
 * trigger, exposure, clock, line rate and lines per image, and keeps per-unit states in a shared
 * keeper so settings outlast the window. The conversion overrides move values both ways between
 * adjstate and the grabber registers in kpxvidstate.xcdxxformat (PRINC, exsync, prin, MWETS), with
 * ratecalc and framemode as helpers. The constructor restores or creates states, builds the
 * widgets, lays them out and then sets hooks; dispose writes the states back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Capture adjustment panel for the Sentech STL7400 camera.
 */
class PIXCIDXXSentechSTL7400Adjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee {


/**
 * Static, so the panel category can be read without building a panel.
 */
public static int getAdjustPanelType ()
{ 
	return TYPECAMERACUSTOM; 
}


/**
 * Per-unit arrays indexed by getUnitID(). The constructor reads camstate, adjstate and camlinkparm
 * from here, and dispose stores them again, so reopening the panel resumes the earlier settings.
 */
final PIXCIDXXSentechSTL7400Parms keeper = PIXCIDXXSentechSTL7400Parms.keeper;


public PIXCIDXXSentechSTL7400Adjust (
	MuiFrame frame,
	Kpxlib libx,
   VideoImageObj imgobj,
   ImageVorkerVideo simgen,
	int options,
	int submodel,
   String camtitle
)
{
	super (frame, libx, imgobj, simgen,
	 true, options);

   this.submodel = submodel;
   this.camtitle = camtitle;

   // Get camera status IF NOT INIT.

   if ((options & 1) != 0 ||
	 keeper.camstate[getUnitID()] == null)
   {
 	   // Reached when bit 0 of options is set or no state was saved for this unit, so bit 0 always
 	   // discards a previously kept camera state.
 	   keeper.camstate[getUnitID()] =
 	    new SentechSTL7400State ();
   }

   // Get camera adjustment parms IF NOT INIT.

   if ((options & 1) == 0 &&
	 keeper.adjstate[getUnitID()] != null)
   {
	  // The saved adjustment state is used through clone(), and dispose stores a clone back, so
	  // the keeper and the panel hold separate objects; captadjparms and adjstate name the same
	  // one.
	  captadjparms = adjstate = (PIXCIDXXSentechSTL7400State)
	   keeper.adjstate[getUnitID()].clone ();
   }
   else
   {
      // With bit 0 of options set or nothing saved, editing starts from a new default state.
      captadjparms = adjstate = new PIXCIDXXSentechSTL7400State ();
   }

   // Keep the saved RS-232 parms, or make new ones.

   if ((options & 4) == 0 &&
	 keeper.camlinkparm[getUnitID()] != null)
   {
	  // Without bit 2 of options, saved serial parameters are kept and marked open only when an
	  // image object exists and the saved camera state is not OFFLINE; otherwise new parameters
	  // are built, told whether an image object exists.
	  if (imgobj != null &&
	    keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
	       keeper.camlinkparm[getUnitID()].open = 1;
   }
   else
 	  keeper.camlinkparm[getUnitID()] =
       new KxclibCamLinkSerialControlParms (imgobj != null);

   // Clone saved states into working units.

   camstate = (SentechSTL7400State)
    keeper.camstate[getUnitID()].clone ();

   // Camera control panel.

   MoiFrases xfrases = new MoiFrases (this.getClass ());

   // Built once here. Standard button 512 in muiAction wraps it to half the screen work width and
   // shows it in a dialog.
   mesgTip = 
   xfrases.ftext (
    "The camera manufacturer has not yet specified allowable or suggested" +
    " limits for the Controlled Line Rate.  Image quality will be" +
    " affected if the Controlled Line Rate is too large.  Reduce" +
    " the Controlled Line Rate as needed for acceptable image quality.");

   // The control panel gets the cloned camstate, not the keeper's. With no image object the null
   // serial variants are passed, and bit 0x40 of options selects NOSHOWANDTELL.
   camctrl = pan_camctrl = new SentechSTL7400Control (
	 this,
	 (SentechSTL7400State) camstate,
	 (imgobj == null) ? nullPxlibCameraLinkSerialControlParms () :
       keeper.camlinkparm[getUnitID()],
	 camtitle, "",
	 (imgobj == null) ? nullPxlibCameraLinkSerialControl () :
       new KxclibCamLinkSerialControl 
         (libx, getUnitID ()),
    ((options & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0);

   // Input - linemode.

   dox_linemode =
    new MuiDoxInput (this, new RefIntVar (adjstate.linemode), -1, true,
    131072);

   // The character with each item is the value written to adjstate.linemode; the conversion
   // methods test for these same 'c' and 's'.
   dox_linemode.addItem (xfrases, "Snap Sync @ Counter", 'c', true);
   dox_linemode.addItem (xfrases, "Snap Async @ Counter", 's', true);
   dox_linemode.fixVar ();

   dox_linemode.setTip (xfrases,
    "In Mastered mode, upon clicking Snap: wait for the current counter" +
    " of 'Lines per Image' to expire before starting to capture," +
    " or start capturing immediately. The 'Async' feature may not be" +
    " available on older frame grabbers, with no indication via" +
    " software as to whether the feature is actually available.");

   // Input - trigger line.

   lst_triginput =
	new MuiListInput (this, new RefIntVar (adjstate.triginput),
	 xfrases, "Trigger Input", MuiStyle.intWidth,
	 true, 32);

	// In widgetsToCameraAndFormat, 'n' clears PRINC bit 0x01, '+' sets 0x01 and clears 0x10, and
	// '-' sets both; formatToCameraAndWidgets reads them back the same way.
	lst_triginput.addItem (xfrases, "None", 'n');
	lst_triginput.addItem (xfrases, "Rising Edge", '+');
	lst_triginput.addItem (xfrases, "Falling Edge", '-');
	lst_triginput.fixVar ();

   lst_triginput.setTip (xfrases,
    "In camera modes where initiation of each line exposure is" +
    " controlled externally (to the camera), how each single" +
    " exposure is to be initiated: periodically by the frame grabber," +
    " by the rising edge of an H Valid signal, or the falling edge" +
    " of an H Valid signal.");

   // Input - exposure duration.

   ni_exposure =
	new MuiNumInput (this, xfrases, "Controlled Exposure",
	 null,
	 new RefDblVar (adjstate.exposure),
	 new MoiConstraintDbl (
	  1.0 / adjstate.camclock,
	  Math.pow (2.0, 16.0) *
	  Math.pow (2.0, 7.0) /
	  adjstate.camclock),
     new MoiStrDblTime (102, 3, MuiStyle.intWidth, 15, 1, 1),
	 new MoiIncDecDbl (1.0), MuiStyle.intWidth, -1069481952);

    // The exposure limits above come from camclock as it was when the input was built, so later
    // clock edits do not move them: e.g. at camclock 40 the range is 1/40 = 0.025 to 2^16·2^7/40 =
    // 209715.2 microseconds.
    ni_exposure.setTip (xfrases, 
     "In camera modes where the duration of each exposure is" +
     " controlled externally (to the camera) and by the frame grabber," +
     " the duration of the exposure pulses.");

   // Input - enable exposure control pulses.

   lst_expcontrol =
	new MuiListInput (this, new RefIntVar (adjstate.expcontrol),
	 xfrases, "Exposure Control", MuiStyle.intWidth,
	 true, 32);

	// 'e' sets PRINC bit 0x2000 in widgetsToCameraAndFormat. 'd' also makes line rate edits
	// recompute exposure. setMuiDisable always leaves this input inactive.
	lst_expcontrol.addItem (xfrases, "Enabled", 'e');
	lst_expcontrol.addItem (xfrases, "Disabled", 'd');
	lst_expcontrol.fixVar ();

   lst_expcontrol.setTip (xfrases,
    "When Enabled, exposure control is implemented by sending the camera" +
    " a pair of control pulses; the interval between pulses is set by" +
    " Controlled Exposure. The maximum line rate is decreased when" +
    " this option is Enabled.");

   // Input - vertical drive.

   lst_vertinput =
	new MuiListInput (this, new RefIntVar (adjstate.vertinput),
	 xfrases, "V Drive", MuiStyle.intWidth,
	 true, 32);

	// 'm' sets PRINC bit 0x8000 and 's' clears it. Only 'm' activates the line mode input and lets
	// line mode 's' set MWETS 0x0200.
	lst_vertinput.addItem (xfrases, "Mastered", 'm');
	lst_vertinput.addItem (xfrases, "Slaved", 's');
	lst_vertinput.fixVar ();

   lst_vertinput.setTip (xfrases,
    "Whether each group of lines is captured as an image:" +
    " periodically, or only when the Frame Valid signal is asserted.");

   // Input - controlled clock frequency.

   ni_camclock =
	new MuiNumInput (this, xfrases, "Camera Clock Is:",
	 null,
	 new RefDblVar (adjstate.camclock),
	 new MoiConstraintDbl (1.0, 100.0),
	 new MoiStrDblFreq (102, 3, MuiStyle.intWidth,
	 1048576, 1048576, 1048576),
	 new MoiIncDecDbl (20.0), MuiStyle.intWidth, -1069481952);

    // The conversions multiply camclock by 1e6, so it is read as megahertz, here limited to 1
    // through 100.
    ni_camclock.setTip (xfrases, 
     "The camera's current pixel clock frequency." +
	  " This does not change the frequency, but must be set to advise" +
     " software of the camera's current frequency.");

   // Input - controlled exposure line rate.

   ni_linerate =
	new MuiNumInput (this, xfrases, "Controlled Line Rate",
	null,
	new RefDblVar (adjstate.linerate),
	new MoiConstraintDbl (0.003, 18000.0),
	new MoiStrDblFreq (102, 3, MuiStyle.intWidth,
	 786438, 262144, 262144),
	 new MoiIncDecDbl (10.0),
	 MuiStyle.intWidth, -1069481952);

    // ratecalc treats 1/linerate as seconds per line, so this is lines per second, limited to
    // 0.003 through 18000.
    ni_linerate.setTip (xfrases, 
     "In camera modes where the initiation of each exposure is" +
	  " controlled externally (to the camera) and where the" +
	  " frame grabber is generating periodic exposure pulses," +
	  " the period, or rate, of the exposure pulses.");

   // Input - lines per image.

   ni_ydim =
	new MuiNumInput (this, xfrases, "Lines per Image", 
   null,
   new RefIntVar (adjstate.ydim),
	new MoiConstraintLong (1, Integer.MAX_VALUE),
	new MoiStrLong (10), new MoiIncDecLong (1), MuiStyle.intWidth,
	4259872);

    // widgetsToCameraAndFormat copies this value to both datsamples and vidsamples of the vertical
    // resolution.
    ni_ydim.setTip (xfrases, 
      "The number of consecutive camera lines " +
      "that are collected and thus the height of the image.");

   // Standard input buttons.

   btn_std = new MuiStdBtn (this, 512, 64);

   // Assemble input fields into their panels.

   getMuiInput (null);
   // adjstate was just refilled by getMuiInput(null), so the activity rules read what the widgets
   // show; the cards do not exist yet, which setMuiDisable checks before switching cards.
   setMuiDisable (camstate);

   // Kept in a field because snapExsyncParameters passes it as the source of trigger parameters.
   box_trig = new MuiBoxN (xfrases, "Trigger",
    new GridBagLayout (), 3407872);

   AwtX.gridBagAdd
	(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
   AwtX.gridBagAdd
	(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
   AwtX.gridBagAdd
	(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
   AwtX.gridBagAdd
	(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);
   AwtX.gridBagAdd
	(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, lst_expcontrol);
   AwtX.gridBagAdd
	(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, ni_camclock);
   AwtX.gridBagAdd
	(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, dox_linemode,
    MuiStyle.getScaledVerticalInsets (50));
   AwtX.gridBagAdd
	(box_trig, 0,  1, 1, 1, GridBagConstraints.SOUTHWEST, btn_std);

   MuiBoxN box_res = new MuiBoxN (xfrases, "Resolution",
    new GridBagLayout (), 3407872);
    
   AwtX.gridBagAdd
	(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

   // Assemble the cards of the top row.
   // Panes borrowed from superclass.

   card0 = new MuiCard (393216);
   // The keys "Trig" here and "Capt" below are the names setMuiDisable passes to setCard when a
   // trigger input becomes active.
   card0.addCard (xfrases, "Buf", "Capt Buf", box_bufs);
   card0.addCard (xfrases, "Trig", "Capt Trig", box_trig);
   card0.addCard (xfrases, "Res", "Capt Res", box_res);

	card = new MuiCard (1310720);

	card.addCard (xfrases, "Capt",
	  new MuiBox1 (xfrases, "Capture", 
       new MuiBorderPanel (null, null, card0, null,
      box_live)));

	card.addCard (xfrases, "Preset", pan_saved);

   // Arrange the display panes and attach them.

   swingSetLayout (new BorderLayout ());
		
   // Center holds the camera control panel. West holds the capture cards, titled with the board
   // name when there is no image object, else with the model name for the image's unit.
   swingAdd ("Center",
    new MuiBox1 (camtitle, pan_camctrl));
   swingAdd ("West",
    new MuiBox1 (
     (imgobj == null) ? libx.getBoardName () :
     	libx.modelName (libx.getConfModel 
       (imgobj.getUnitID ()), true),
      card));
      
   pack ();
   setDefaultLocation ();
   // The call below runs only without bit 0x40 of options, and it calls the superclass method
   // directly, so this class's setHooks override and its showAndTell step are bypassed here.
   setVisible (true);

   // Set hooks IF NOT SHOW-AND-TELL.

   if ((options & 0x40) == 0)
   	super.setHooks ();
}


// Set hooks.
// Override to do show and tell.

@Override
protected void setHooks ()
{
   // Show-and-tell runs only when bit 0x40 of _options is set and the control panel has the
   // expected type; the superclass hooks are set in every case.
   if ( (_options & 0x40) != 0 &&
	  (pan_camctrl instanceof SentechSTL7400Control))
     pan_camctrl.showAndTell ();

	super.setHooks ();
}


/** Save the current states into the keeper, then dispose. */

@Override
public void dispose ()
{
	// Update keeper: complete; we are being torn down!

	/** Remember all current values. */

	if (pan_camctrl != null)
	{
      // The returned state is stored as is, not cloned; a failed cast leaves the keeper's earlier
      // camera state in place.
      try {
	      keeper.camstate[getUnitID()] =
	 	    (SentechSTL7400State)
	 	    pan_camctrl.getCameraState ();
      }
      catch (ClassCastException ignore) { }

		/*
			We only reset keeper.camlinkparm if
			current class is the same as the original.
		*/

		if (pan_camctrl.getRS232Parms ().getClass ().getName ().equals
		  (keeper.camlinkparm[getUnitID()].getClass ().getName ()))
	   {
	      // Stored only when the current serial parameters have the same runtime class as the
	      // saved ones, so a different kind of parameters never replaces the keeper's entry.
	      keeper.camlinkparm[getUnitID()] =
	       (KxclibCamLinkSerialControlParms)
	       pan_camctrl.getRS232Parms ();
		}

	   // A clone is stored so the next panel for this unit starts from these values through its
	   // own clone.
	   keeper.adjstate[getUnitID()] =
	    (PIXCIDXXSentechSTL7400State)
	    adjstate.clone ();
	}

	// Dispose of camera control panel. 

   if (pan_camctrl != null)
   	pan_camctrl.dispose ();
	// The keeper is updated above, while pan_camctrl can still report its state, and only then is
	// the control panel disposed, before the superclass.
	super.dispose ();
}


/**
 * Snap parameters sublist.
 */

@Override
protected void snapExsyncParameters (
	RefString ret,
	Object args[]
)
{
	snapParameters (ret, args, box_trig);
}


// Event input.

/** Get current input and format. */

@Override
void getMuiInput (
	Object source
)
{
	// Copies every widget value into adjstate before the superclass runs, so later conversions see
	// current input; the number inputs' variables are cast to RefInt or RefDbl.
	adjstate.linemode  = (dox_linemode.getTheVar ()).get ();
	adjstate.ydim  = ((RefInt) ni_ydim.getTheVar ()).get ();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();
	adjstate.linerate = ((RefDbl) ni_linerate.getTheVar ()).get ();
	adjstate.camclock = ((RefDbl) ni_camclock.getTheVar ()).get ();

	adjstate.triginput  = (lst_triginput.getTheVar ()).get ();
	adjstate.vertinput  = (lst_vertinput.getTheVar ()).get ();
	adjstate.expcontrol = (lst_expcontrol.getTheVar ()).get ();

	super.getMuiInput (source);
}


/** Set into all fields. */

@Override
void setMuiInput ()
{
	// The inverse of getMuiInput: values derived in formatToCameraAndWidgets reach the widgets
	// only once this runs.
	ni_ydim.setVar (new RefIntVar (adjstate.ydim));
	dox_linemode.setVar (new RefIntVar (adjstate.linemode));
	ni_exposure.setVar (new RefDblVar (adjstate.exposure));
	ni_linerate.setVar (new RefDblVar (adjstate.linerate));

	lst_triginput.setVar (new RefIntVar (adjstate.triginput));
	lst_vertinput.setVar (new RefIntVar (adjstate.vertinput));
	lst_expcontrol.setVar (new RefIntVar (adjstate.expcontrol));

	ni_camclock.setVar (new RefDblVar (adjstate.camclock));
   
   super.setMuiInput ();
}


/**
* Called to set availability of inputs.
* The purpose of this code is to make a best effort
* to only show meaningful parameters.
*/

@Override
void setMuiDisable (
	CameraState camstate,
	Kpxvidstate kpxvidstate
)
{
	SentechSTL7400State this_camstate = 
   	(SentechSTL7400State) camstate;

   // Activity before this pass is saved so that only a change from inactive to active brings the
   // trigger card forward.
   boolean wasActive_linerate = ni_linerate.getActive ();
   boolean wasActive_triginput = lst_triginput.getActive ();
   boolean wasActive_exposure = ni_exposure.getActive ();
   boolean wasActive_linemode = dox_linemode.getActive ();

	// Line mode applies only when V Drive is Mastered ('m').
	dox_linemode.setActive
	 (adjstate.vertinput == 'm', 0);

	// Exposure, like exposure control below, is always inactive here.
	ni_exposure.setActive (false, 0);

	// Line rate is active only when the camera state has ctrl 's' and sync 'e' and no trigger edge
	// is chosen; the trigger input needs only the camera condition.
	ni_linerate.setActive (this_camstate.ctrl == 's' &&
	 this_camstate.sync == 'e' &&
	 adjstate.triginput == 'n', 0);

   lst_triginput.setActive (this_camstate.ctrl == 's' && 
	 this_camstate.sync == 'e', 0);
   lst_expcontrol.setActive (false, 0);

   // Show the trigger card if a related input
   // has just now become active.

   if ((!wasActive_linerate && ni_linerate.getActive ()) ||
    (!wasActive_triginput && lst_triginput.getActive ()) ||
    (!wasActive_exposure && ni_exposure.getActive ()) ||
    (!wasActive_linemode && dox_linemode.getActive ()))
   {
      // Selecting "Capt" and then "Trig" brings the trigger card forward; calls made before the
      // cards exist are skipped, and an IllegalArgumentException from setCard is ignored.
      try
      {
         if (card != null && card0 != null)
         {
            card.setCard ("Capt");
            card.setCard ("Trig");
         }
      }
      catch (IllegalArgumentException iae) {}
   }

	super.setMuiDisable (camstate, kpxvidstate);
}


/**
* Set constraints; only those set by the superclass apply.
*/

@Override
void setMuiConstraints (
	CameraState camstate,
	Kpxvidstate kpxvidstate
)
{
	// Adds no constraints of its own; only the superclass constraints apply.
	SentechSTL7400State this_camstate = 
   	(SentechSTL7400State) camstate;

   super.setMuiConstraints (camstate, kpxvidstate);  
}


/**
* Initialize panel from camera (sub)state.
* Here we can compute secondary parameters
* from the camera hardware states, e.g.,
* exposure and line rate.
*/

@Override
void formatToCameraAndWidgets (
	CameraState camstate,
	Kpxvidstate kpxvidstate
)
{
	SentechSTL7400State this_camstate = 
   	(SentechSTL7400State) camstate;

	// A counter tick is four clock cycles. E.g. camclock 40, exsync 500, prin 1500 and scale 1
	// give 1e-7 s ticks, exsyncTime 1e-4 s (100 µs exposure), prinTime 3e-4 s and linerate 1/4e-4
	// = 2500.
	double period = 4.0 /
	  (adjstate.camclock * 1e6);
	// Masking reads the 16-bit counters as unsigned, since ratecalc stores values up to 65535
	// through a short cast.
	int exsyncParm = kpxvidstate.xcdxxformat.exsync & 0xFFFF;
	int prinParm = kpxvidstate.xcdxxformat.prin & 0xFFFF;
	// Bits 7 to 9 of PRINC hold the scale ratecalc writes with dscale << 7, giving factors 1
	// through 128.
	int dscaleParm = (kpxvidstate.xcdxxformat.PRINC &
	 0x380) >> 7;
	double exsyncTime =
	  exsyncParm * period * Math.pow (2.0, dscaleParm);
	double prinTime =
	  prinParm * period * Math.pow (2.0, dscaleParm);
   adjstate.exposure =
     exsyncTime * 1e6;
	adjstate.linerate = 1.0 /
	  (exsyncTime +
		prinTime);

   // Bit 0x8000 set means Mastered, clear means Slaved.
   switch (kpxvidstate.xcdxxformat.PRINC & 0x8000)
   {
      case 0:
         adjstate.vertinput = 's';
         break;
      case 0x8000:
         adjstate.vertinput = 'm';
         break;
   }

   // Bit 0x10 alone counts as no trigger; 0x01 selects the rising edge and 0x01 with 0x10 the
   // falling edge.
   switch (kpxvidstate.xcdxxformat.PRINC & 0x11)
   {
      case 0:
      case 0x10:
         adjstate.triginput = 'n';
         break;
      case 0x01:
         adjstate.triginput = '+';
         break;
      case 0x11:
         adjstate.triginput = '-';
         break;
   }

	// Async line mode is derived only for Mastered V Drive with MWETS bit 0x200 set; any other
	// case reads as 'c'.
	adjstate.linemode = 'c';
	if (adjstate.vertinput == 'm')
	{
		if ( (kpxvidstate.xcdxxformat.MWETS &
			0x200) != 0)
				adjstate.linemode = 's';
	}

   adjstate.ydim = kpxvidstate.vidres.y.datsamples;
	framemode (kpxvidstate);

   super.formatToCameraAndWidgets (camstate, kpxvidstate);
}


/** 
* Convert input camera state into kpxvidstate and update
* widgets from same camera state.
*/

@Override
void cameraToFormatAndWidgets (
	CameraState camstate,
	Kpxvidstate kpxvidstate
)
{
   SentechSTL7400State this_camstate =
      (SentechSTL7400State) camstate;

	// Both pixbits entries follow the camera's bit depth. Only 8 and 10 bits set memory width and
	// dimension; other depths leave those fields as they were.
	kpxvidstate.vidformat.dat.pixbits[0][0][0] = this_camstate.bits;
	kpxvidstate.vidformat.dat.pixbits[0][0][1] = this_camstate.bits;

   switch (this_camstate.bits)
   {
      case 8:
   		kpxvidstate.vidformat.dat.pixmems[0] = 1;
         kpxvidstate.vidformat.xviddim[3] = 4;
         kpxvidstate.vidformat.xdatdim[3] = 4;
         break;
      case 10:
   		kpxvidstate.vidformat.dat.pixmems[0] = 2;
         kpxvidstate.vidformat.xviddim[3] = 2;
         kpxvidstate.vidformat.xdatdim[3] = 2;
         break;
   }

   // PRINC bit 0x02 is set unless the camera runs with sync 'a' or ctrl 'd'.
   kpxvidstate.xcdxxformat.PRINC |= 2;

	if (this_camstate.sync == 'a' ||
	  this_camstate.ctrl == 'd')
	{
		kpxvidstate.xcdxxformat.PRINC &= ~2;
	}

   super.cameraToFormatAndWidgets (camstate, kpxvidstate);
}


/** Convert widgets to kpxvidstate and camera state. */

@Override
void widgetsToCameraAndFormat (
	CameraState camstate,
	Kpxvidstate kpxvidstate,
	Object source
)
{
   SentechSTL7400State this_camstate =
      (SentechSTL7400State) camstate;

	// PRINC is rebuilt from zero each pass, so no stale scale or trigger bits survive. The fixed
	// bits set here include 0x02 and 0x04, which framemode tests.
	kpxvidstate.xcdxxformat.PRINC = 0;
	kpxvidstate.xcdxxformat.EXSYNC = 0;

	kpxvidstate.xcdxxformat.PRINC |= 0x0002;
	kpxvidstate.xcdxxformat.PRINC |= 0x0004;
	kpxvidstate.xcdxxformat.PRINC |= 0x0008;
	kpxvidstate.xcdxxformat.PRINC |=
	 0x0040;
	kpxvidstate.xcdxxformat.PRINC |=
	 0x1000;

	kpxvidstate.xcdxxformat.PRINC |=
	 0x8000;

	kpxvidstate.xcdxxformat.PRINC &=
	 ~0x4000;

	if (adjstate.expcontrol == 'e')
	{
		kpxvidstate.xcdxxformat.PRINC |=
		 0x2000;
	}

	// Coupled inputs: with exposure control disabled, a line rate edit sets exposure to half the
	// line period, e.g. 1000 lines/s gives 500 µs; an exposure edit sets line rate to
	// 1e6/exposure, e.g. 250 µs gives 4000.
	if (source == ni_linerate && adjstate.expcontrol == 'd')
		adjstate.exposure = 1000000 / adjstate.linerate / 2;
	if (source == ni_exposure)
		adjstate.linerate = 1000000 / adjstate.exposure;

	// Must follow the reset of PRINC above, since ratecalc ORs its scale into bits 7 to 9 without
	// clearing them.
	ratecalc (camstate, kpxvidstate); 

	switch (adjstate.triginput)
	{
		case 'n':
			kpxvidstate.xcdxxformat.PRINC &= ~0x01;
			break;
		case '+':
			kpxvidstate.xcdxxformat.PRINC |= 0x01;
			kpxvidstate.xcdxxformat.PRINC &=
 	      ~(0x10);
			break;
		case '-':
			kpxvidstate.xcdxxformat.PRINC |= 0x01;
         kpxvidstate.xcdxxformat.PRINC |=
          (0x10);
			break;
	}

	switch (adjstate.vertinput)
	{
		case 's':
			kpxvidstate.xcdxxformat.PRINC &= ~0x8000;
			break;
		case 'm':
			kpxvidstate.xcdxxformat.PRINC |= 0x8000;
			break;
	}

	// MWETS is rebuilt too: 0x0200 only for Mastered V Drive with async line mode, which also
	// zeroes the vertical offset.
	kpxvidstate.xcdxxformat.MWETS = 0x0000;
	if ((kpxvidstate.xcdxxformat.PRINC & 0x8000) != 0x0000 &&
		adjstate.linemode == 's')
	{
		kpxvidstate.xcdxxformat.MWETS =
		 0x0200;
		kpxvidstate.vidformat.is.voffset = 0;
	}

	kpxvidstate.vidres.y.datsamples = adjstate.ydim;
	kpxvidstate.vidres.y.vidsamples = adjstate.ydim;

	// Runs after all PRINC and MWETS bits are final, since framemode derives field periodicity
	// from them.
	framemode (kpxvidstate);
	super.widgetsToCameraAndFormat (camstate, kpxvidstate, source);
}


/** Calculate controlled line rate parameters. */

private void ratecalc (
	CameraState camstate,
	Kpxvidstate kpxvidstate
)
{
	// E.g. camclock 40, sensorsize 7400, exposure 100 µs and linerate 2000: readout 92.5e-6 s,
	// delay max(92.5e-6, 5e-4 - 1e-4) = 4e-4 s, and counters 1000 and 4000 ticks of 1e-7 s,
	// needing no scaling.
	kpxvidstate.xcdxxformat.prin = 0;
	kpxvidstate.xcdxxformat.exsync = 0;

	int halfsensor = adjstate.sensorsize / 2;

	// Seconds per counter tick, per half sensor readout, and of exposure.
	double period = 4.0 / (adjstate.camclock * 1e6);
	double readoutTime = halfsensor / (adjstate.camclock * 1e6);
	double exposureTime = adjstate.exposure / 1e6;
	double delayTime =
	  Math.max (readoutTime, 1.0 / adjstate.linerate - exposureTime);

	double exposurectr = Math.max (readoutTime, exposureTime) / period;
	double delayctr = delayTime / period;

	// Scale down until both counters fit in 16 bits.
	int dscale;
	// Both counters are halved together until each fits in 16 bits, at most seven times. E.g.
	// linerate 10 needs about 999000 delay ticks, and four halvings give 62437.5 with dscale 4.
	for (dscale = 0; dscale < 7 &&
		((int) exposurectr > 65535 || (int) delayctr > 65535); dscale++)
	{
		exposurectr /= 2.0;
		delayctr /= 2.0;
	}

	// After seven halvings any counter still too large is clamped to 65535.
	if (dscale >= 7)
	{
		dscale = 7;
		exposurectr = Math.min (exposurectr, 65535.0);
		delayctr = Math.min (delayctr, 65535.0);
	}

	// With a trigger edge chosen, the delay counter is forced to 1 whatever the line rate.
	if (adjstate.triginput != 'n')
		delayctr = 1.0;

	// Neither counter may be below 1.
	double exsyncctr = Math.max (1.0, exposurectr);
	double princtr = Math.max (1.0, delayctr);

	kpxvidstate.xcdxxformat.PRINC |= dscale << 7;
	kpxvidstate.xcdxxformat.exsync = (short) IntX.round (exsyncctr);
	kpxvidstate.xcdxxformat.prin = (short) IntX.round (princtr);
}


/** Determine frame triggering mode. */

private void framemode (
	Kpxvidstate kpxvidstate
)
{
	// With 0x01 and 0x04 set and 0x02 clear the periodicity is 2; with 0x02 and 0x04 set it is 1,
	// or 257 when MWETS 0x0200 is set; otherwise 4. From widgetsToCameraAndFormat both 0x02 and
	// 0x04 are set, so only 1 or 257 result.
	if ((kpxvidstate.xcdxxformat.PRINC &
		 0x0001) != 0x0000 &&
		(kpxvidstate.xcdxxformat.PRINC &
		 0x0002) == 0x0000 &&
		(kpxvidstate.xcdxxformat.PRINC &
		 0x0004) != 0x0000)
	{
		kpxvidstate.vidformat.is.fieldperiodicity =
		 2;
	}
	else if ((kpxvidstate.xcdxxformat.PRINC &
		 0x0002) != 0x0000 &&
		(kpxvidstate.xcdxxformat.PRINC &
		 0x0004) != 0x0000)
	{
		kpxvidstate.vidformat.is.fieldperiodicity =
		 1;
		if ((kpxvidstate.xcdxxformat.MWETS &
			 0x0200) != 0x0000)
		{
			kpxvidstate.vidformat.is.fieldperiodicity =
			 257;
		}
   }
	else
		kpxvidstate.vidformat.is.fieldperiodicity =
		 4;
}


/** Handle events from the tip dialog, the standard buttons and the inputs. */

@Override
public void muiAction (
	Object source,
	Object arg,
	Object extra
)
{
	// The dialog reference is cleared under the same lock the button handler uses, so the next
	// press builds a new dialog.
	synchronized (this)
	{
		// The tip dialog has been closed.
		if (source instanceof MuiDialog && source == dlg_tip)
		{
			dlg_tip = null;
			return;
		}
	}

	// Button 512 shows the existing tip dialog or builds one, then returns without passing the
	// event on.
	if (source.equals (btn_std) && arg instanceof Integer)
	{
		switch ((Integer) arg)
		{
			case 512:
				synchronized (this)
				{
					if (dlg_tip != null)
						dlg_tip.setVisible (true);
					else
					{
						Frase lines[] = Frase.roff (MuiStyle.largeLabelFont (),
						 MuiAWT.getScreenWorkWidth () / 2, mesgTip);
						dlg_tip = MuiMesgDialog.makeMuiMesgDialog (
						 MuiWindowX.parentMuiWindowOf (this), this, false,
						 new Frase (MuiWindowX.parentMuiWindowOf (this).getTitle ()),
						 MuiWindowX.parentMuiWindowOf (this).getScriptTitle (),
						 lines, MuiStyle.largeLabelFont ());
					}
				}
				return;
			default:
				break;
		}
	}

	// Any input event refreshes adjstate before muiAction1 handles it.
	if (source instanceof MuiInput && source instanceof MuiInput)
		getMuiInput (source);
	super.muiAction1 (source, arg);
}


Frase mesgTip;
/**
 * Guarded by synchronized (this) in muiAction; null while no tip dialog is open.
 */
MuiDialog dlg_tip;

/**
 * The panel's working adjustment state, the same object as captadjparms.
 */
PIXCIDXXSentechSTL7400State adjstate = null;

MuiDoxInput dox_linemode;
MuiNumInput ni_camclock;
MuiNumInput ni_linerate, ni_exposure, ni_ydim;
MuiListInput lst_triginput, lst_vertinput;
MuiListInput lst_expcontrol;

/**
 * The same object as camctrl; null checks in dispose cover its absence.
 */
SentechSTL7400Control pan_camctrl;

/**
 * Null until the constructor builds them; setMuiDisable checks both before switching cards.
 */
MuiCard card; 
MuiCard card0;

String camtitle;
int submodel;

MuiStdBtn btn_std;
MuiBoxN box_trig;
}
