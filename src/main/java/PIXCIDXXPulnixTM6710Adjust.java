import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
* Capture adjustment panel for the Pulnix TM-6710 camera on a PIXCI frame grabber.
*/
class PIXCIDXXPulnixTM6710Adjust extends XCAPCaptureAdjust2 implements MuiInputee  {

	//--------------------------------------------------------------------------
	//  Data...
	//--------------------------------------------------------------------------

	final PIXCIDXXPulnixTM6710Parms keeper = PIXCIDXXPulnixTM6710Parms.keeper; // our persistent state
	PIXCIDXXPulnixTM6710State adjstate = null;   // adjustment subclass of captstate
	
	// Widgets...
	MuiNumInput ni_exposure;   // nominal exposure specified by user (milliseconds)
	MuiNumInput ni_framerate;  // frame rate (Hz)
	MuiNumInput ni_trigerate;  // minimum retrigger period
	MuiListInput lst_triginput; // trigger modes
	MuiListInput lst_videomode; // async/sync videomodes
	MuiDoxInput dox_trigmode; // continue/oneshot mode
	/**
	 * Shows either the frame rate or the retrigger period, depending on trigger input.
	 */
	MuiFlip flp_framerate;

	int model, submodel;  // board model and submodel
	String camtitle;   // camera title widget text
	PulnixTM6710Control pan_camctrl; // serial control control panel
	MuiCard card;   // "Capt" and "Preset" choices
	MuiCard card0;  // "Buf", "Res", and "Trig" choices
	
	MuiStdBtn btn_std;  // standard buttons
	MuiDialog dlg_info;
	/**
	 * Kept as a field so snapExsyncParameters can report its widgets.
	 */
	MuiBoxN box_trig;
	
	//--------------------------------------------------------------------------
	//  Constructor...
	//--------------------------------------------------------------------------

	/**
	* Constructor: Prepare a widget interface for the controlled camera's
	* adjustments panel.
	* @param frame The main application frame.
	* @param kpxcmd The Kpxlib instance that we'll be dealing with.
	* @param imageobj The image channel for live captures, or null.
	* @param worker A PIXCI vorker.
	* @param options Option flags.
	* @param model Board model number.
	* @param submodel Board submodel number.
	* @param camtitle Nominal camera name.
	*/

	public PIXCIDXXPulnixTM6710Adjust (MuiFrame frame, Kpxlib kpxcmd, VideoImageObj imageobj, 
	                                  ImageVorkerVideo worker,
	                                  int options, int model, 
	                                  int submodel, String camtitle) {

		super (frame, kpxcmd, imageobj, worker, true, options);
		this.camtitle = camtitle;
		this.submodel = submodel;
		this.model = model;

		//----------------------------------------------------------------------
		// Initialize any new static data needed for class.
		//----------------------------------------------------------------------

		// Make sure global keepers of camera parameters and serial 
		// communications parameters exist.

		if ((options & 1) != 0)  {
			keeper.camstate[getUnitID()] = null;
		}

		if (keeper.camstate[getUnitID()] == null) keeper.camstate[getUnitID()] =
		  new PulnixTM6710State();

		if (((options & 1) != 0) || (keeper.adjstate[getUnitID()] == null)) captadjparms = adjstate =
		  new PIXCIDXXPulnixTM6710State();
		else {
			// Work on a clone; the keeper is updated only in dispose.
			captadjparms = adjstate = (PIXCIDXXPulnixTM6710State)
			keeper.adjstate[getUnitID()].clone();
		}

		// Option bit 4 drops both held serial parameter sets.
		if ((options & 4) != 0)  {
			keeper.rs232parm[getUnitID()] = null;
		}

		if (keeper.rs232parm[getUnitID()] == null) 
		  keeper.rs232parm[getUnitID()] = new RS232SerialControlParms ();
		
		if ((options & 4) != 0)  {
			keeper.camlinkparm[getUnitID()] = null;
		}

		// Camera Link serial parameters.

		if (keeper.camlinkparm[getUnitID()] == null) {
			keeper.camlinkparm[getUnitID()] = 
			  new KxclibCamLinkSerialControlParms (imageobj != null);
		}
		else {
			// With a live channel the Camera Link port is marked open, except in control mode OFFLINE.
			if ((imageobj != null) && 
			    (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)) {
				keeper.camlinkparm[getUnitID()].open =
				  1;
			}
		}

		// Create fresh copy of camera's internal state.

		camstate = (PulnixTM6710State)keeper.camstate[getUnitID()].clone();

		// This submodel is driven over RS-232; the others use Camera Link serial, or null
		// placeholders when there is no image channel.
		if (submodel == 1543)  {
			camctrl = pan_camctrl = new PulnixTM6710Control (
			   this, (PulnixTM6710State)camstate, 
			   keeper.rs232parm[getUnitID()], camtitle, "",
			   null, (( (options & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0) | 
			         0x4000);
		}
		else {

			camctrl = pan_camctrl = 
	            new PulnixTM6710Control (this, 
			                 (PulnixTM6710State)camstate,
			                 (imageobj == null) ? 
			                   nullPxlibCameraLinkSerialControlParms() :
			                   keeper.camlinkparm[getUnitID()], 
			                    camtitle, "", (imageobj == null) ?
			       nullPxlibCameraLinkSerialControl() : new KxclibCamLinkSerialControl 
			         (kpxcmd, (imageobj == null) ? 0 : imageobj.getUnitID()),
			                 (( (options & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0) | 
			                   0x4000
				 );
		}

		//----------------------------------------------------------------------
		// Set up to process capture adjust dialog.
		//----------------------------------------------------------------------

		// Trigger, exposure and rate widgets...

		MoiFrases moi = new MoiFrases (getClass());

		lst_videomode = new MuiListInput (this,
			new RefIntVar (adjstate.videomode),
			moi, "Trigger Mode", MuiStyle.intWidth, true, 0x20);
		lst_videomode.addItem (moi, "Normal", 'n');
		lst_videomode.addItem (moi, "Asynchronous", 'a');
		lst_videomode.addItem (moi, "Integrating", 'i');
		lst_videomode.fixVar ();

		dox_trigmode = new MuiDoxInput  (this, new RefIntVar (adjstate.trigmode), 
			-1, true, 131072);

		dox_trigmode.addItem (moi, "Single Shot", 's', true);
		dox_trigmode.addItem (moi, "Continuous", 'c', true);
		dox_trigmode.fixVar ();
		dox_trigmode.setTip (moi, "In camera modes where initiation of each exposure " +
  		  "is controlled externally (to the camera), whether the frame grabber is to " +
  		  "continuously generate periodic exposure pulses.");

		lst_triginput = new MuiListInput (this,
			new RefIntVar (adjstate.triginput),
			moi, "Trigger Input", MuiStyle.intWidth, true, 0x20);
		lst_triginput.addItem (moi, "None", 'n');
		lst_triginput.addItem (moi, "Rising Edge", '+');
		lst_triginput.addItem (moi, "Falling Edge", '-');

		lst_triginput.fixVar ();
  		lst_triginput.setTip (moi, "In camera modes where initiation of each "+
  		  "exposure is controlled externally (to the camera), how each single "+
  		  "exposure is to be triggered: By clicking Snap (no external trigger), "+
  		  "the rising edge of an external trigger, or the falling edge of an "+
  		  "external trigger.");

		ni_exposure  = new MuiNumInput 
			(this, moi, "Controlled Exposure", null,
			 new RefDblVar (adjstate.exposure),
			 new MoiConstraintDblTime (0.03279763857002296,
			             Math.pow (2, 16) * Math.pow (2, 7) * 1d / 30.49),
			 new MoiStrDblTime (102, 3, MuiStyle.intWidth, 15, 2, 2),
			 new MoiIncDecDbl (1d),
			 MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip (moi, "In camera modes where the duration of each " +
  	     "exposure is controlled externally (to the camera) and by the frame grabber, "+
  	     "the duration of the exposure pulses.");

		ni_framerate  = new MuiNumInput 
			(this, moi, "Controlled Frame Rate", null,
			 new RefDblVar (adjstate.framerate),
			 new MoiConstraintDblFreq (0.005, 120d),
			 new MoiStrDblFreq (102, 3, MuiStyle.intWidth, 786438, 262144, 262144),
			 new MoiIncDecDbl (1d, 1d, 5, 4),  
			 MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip (moi, "In camera modes where the initiation of each " +
  	     "exposure is controlled externally (to the camera) and where the frame grabber is "+
  	     "generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		ni_trigerate = new MuiNumInput 
			(this, moi, "Min. Retrigger Period", null,
			 new RefDblVar (adjstate.framerate),
			 new MoiConstraintDblFreq (0.005, 120d),
			 new MoiStrDblFreq (102, 3, MuiStyle.intWidth, 786528, 32, 262144),
			 new MoiIncDecDbl (1d, 1d, 5, 4),  
			 MuiStyle.intWidth, -1069481952);
		ni_trigerate.setTip (moi, "The minimum period after application of one trigger " +
  	     "during which any additional triggers to the frame grabber are ignored.");

		btn_std = new MuiStdBtn (this, 4194304, 64); 

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip ('f', ni_framerate);
		flp_framerate.addFlip ('t', ni_trigerate);

		// Fix up list choices.

		getMuiInput (null);
		setMuiDisable (camstate);

		MuiBoxN box_res;

		box_trig = new MuiBoxN (moi, "Trigger", new GridBagLayout(), 
		                                   3407872);
		AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
		if (XXAP.okObscureEPIX()) AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, 
		                                                      GridBagConstraints.EAST, lst_videomode);
		AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
		                                    MuiStyle.getScaledVerticalInsets(50));

		box_res = new MuiBoxN (moi, "Resolution", new GridBagLayout(), 
		                                    3407872);
		AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                                            btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                                            btn_aoisub);

		card0 = new MuiCard (393216);
		card0.addCard (moi, "Buf",   "Capt Buf",   box_bufs);
		card0.addCard (moi, "Res",   "Capt Res",   box_res);
		card0.addCard (moi, "Trig",  "Capt Trig",  box_trig);

		// Build a vertical stack with two choices: capture and presets.

		card = new MuiCard (1310720);
		card.addCard (moi, "Capt", new MuiBox1 (moi, 
		      "Capture",
		      new MuiBorderPanel (null, null, card0, null, box_live
		)));
		card.addCard (moi, "Preset", pan_saved);

		// Put adjstate panel up.

		swingSetLayout (new BorderLayout ());
		swingAdd ("West", new MuiBox1 (
		  (imageobj == null) ? kpxcmd.getBoardName() :
		    kpxcmd.modelName (kpxcmd.getConfModel (imageobj.getUnitID()), true), 
		    card));
		swingAdd ("Center", new MuiBox1 (
		   camtitle, new MuiBorderPanel (null, null, pan_camctrl, null, 
		          new MuiBorderPanel (null, null, 
		                new MuiBox1 (pan_camctrl.getActivityCanvas()),
	                    new MuiBox1 (btn_std), null)) 
        ));

		pack();
		setDefaultLocation ();
		setVisible (true);
		// Option 0x40 defers the hooks; the setHooks override then shows the camera panel first.
		if ((options & 0x40) == 0) super.setHooks ();

	} // end of constructor

	//--------------------------------------------------------------------------
	// Extra steps at the end of construction.
	//--------------------------------------------------------------------------
	// When the options deferred the hooks, show the camera control panel
	// before doing the superclass's hooks.
	//--------------------------------------------------------------------------

	protected void setHooks ()
	 { 
		if (((_options & 0x40) != 0)  &&
	         (pan_camctrl instanceof PulnixTM6710Control)) pan_camctrl.showAndTell();
		super.setHooks(); 
	 }

	//--------------------------------------------------------------------------
	// Clean up.
	//--------------------------------------------------------------------------
	// Camera, serial and adjustment state are kept for the next panel.
	//--------------------------------------------------------------------------

	public void dispose ()  {

		// Keep state for next time.

		if (pan_camctrl != null) {
			// If the camera panel's state is of another class, the held camera state is left
			// unchanged.
			try {
				keeper.camstate[getUnitID()] = (PulnixTM6710State)pan_camctrl.getCameraState ();
			} catch (ClassCastException cce) { }
			// Serial parameters are written back only into the keeper slot whose class they match.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals
			           (keeper.rs232parm[getUnitID()].getClass().getName()))
	            keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms ();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals
			           (keeper.camlinkparm[getUnitID()].getClass().getName()))
	            keeper.camlinkparm[getUnitID()] = 
	                (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms ();
			keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTM6710State)adjstate.clone();
		}

		// Must follow the write-back above, which still reads the camera panel's state.
		if (pan_camctrl != null) pan_camctrl.dispose();

		// Do ordinary stuff.

		super.dispose();
	}

	//--------------------------------------------------------------------------
	//  Gadgets needed by different adaptable camera panels...
	//--------------------------------------------------------------------------
 
	/**
	* Find out what adjust panel type we are.
	*/
	public static int getAdjustPanelType ()
	  {
		return (TYPECAMERACUSTOM);
	  }

	/**
	* Send current state of the trigger widgets to a responder.
	* @param ret Where to send the current state.
	* @param args Request arguments.
	*/
	protected void snapExsyncParameters (RefString ret, Object args[])  {
		// Only the widgets in the trigger box are reported.
		super.snapParameters (ret, args, box_trig);
	}

	//--------------------------------------------------------------------------
	//  MuiInput combo methods...
	//--------------------------------------------------------------------------
 	// NOTE: The source identifies which widget is working; framerate and
 	// trigrate share one value, and a null source means all.
 	//--------------------------------------------------------------------------
	
	/**
	* Copy values from the various MUI input fields into our local state
	* snapshot.  If source is NULL, do all fields.
	*/
	void getMuiInput (Object src)  {
		adjstate.exposure   = ((RefDbl)ni_exposure.getTheVar()).get();
		adjstate.triginput  = lst_triginput.getTheVar().get();
		adjstate.videomode  = lst_videomode.getTheVar().get();
		adjstate.trigmode   = dox_trigmode.getTheVar().get();
		// Framerate and trigerate write the same adjstate.framerate; with a null source the
		// trigerate value is read last and is the one kept.
		if ((src == null) || (src == ni_framerate)) 
		  adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if ((src == null) || (src == ni_trigerate)) 
		  adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput (src);
	}

	/**
	* Upload state variables to parameter widgets.
	*/
	void setMuiInput ()  {
		ni_exposure.updateVar (adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar (adjstate.triginput);
		lst_videomode.updateVar (adjstate.videomode);
		dox_trigmode.updateVar (adjstate.trigmode);
		super.setMuiInput ();
	}

	/**
	* Set MUI input value constraints based on camera state and video format.
	*/
	void setMuiConstraints (CameraState cam, Jxcformat fmt, Jpxcamcard jpc,
	                                                         Jpxvidmode jpv)  {

		PulnixTM6710State camstate = (PulnixTM6710State)cam;
		double minexp = 1e3 * 2 * adjstate.pixcistep;
		// Limits follow the count fields: at least 2 counts, at most 65536 counts times the
		// largest prescaler of 2^7, in milliseconds. With pixcistep 1e-6 s that is 0.002 ms to
		// 8388.608 ms.
		double maxexp = Math.pow (2, 16) * Math.pow (2, 7) * 1e3 * adjstate.pixcistep;
		double minrate = 0.005, maxrate = 60d;
		if (camstate.clockFreq == 120) maxrate = 120d; 
		ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (
		             minexp, maxexp));
		ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq (
		             minrate, maxrate));
		ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq (
		             minrate, maxrate));
		// Pull the held values into the new limits too, as the constraints only govern the
		// widgets.
		adjstate.exposure = Math.min (maxexp, Math.max (minexp, adjstate.exposure));
		adjstate.framerate= Math.min (maxrate, Math.max (minrate, adjstate.framerate ));
		super.setMuiConstraints (cam, fmt, jpc, jpv);
	}

	/**
	* Enable/disable fields as now needed
	*/
	void setMuiDisable (CameraState cam, Jxcformat fmt, Jpxcamcard jpc,
	                                                      Jpxvidmode jpv)  {

		PulnixTM6710State camstate = (PulnixTM6710State)cam;
		// Active states before the change, so the trigger tab is brought forward only when a
		// widget newly becomes active.
		boolean wtrig, wfrdx, wexps, wsyncmode, wtrigrate;
		wtrig = lst_triginput.getActive();
		wfrdx = ni_framerate.getActive();
		wexps = ni_exposure.getActive();
		wsyncmode = dox_trigmode.getActive();
		wtrigrate = ni_trigerate.getActive();

 		// Widgets follow the camera's shutter mode only while its control channel is open or
 		// offline.
 		boolean actv = pan_camctrl.isChannelOpenOrOffline();
		lst_triginput.setActive (actv && camstate.shutterMode != 'X' &&
		                                         camstate.shutterMode != 'M', 0);
		ni_framerate.setActive (actv && camstate.shutterMode != 'M' && 
		   camstate.shutterMode != 'X' && adjstate.triginput == 'n' && 
		   (jpc.initialargs[0] & 2) != 0, 0);
		ni_exposure.setActive (actv && camstate.shutterMode == 'P', 0);
		dox_trigmode.setActive (actv && camstate.shutterMode != 'X' &&
		   camstate.shutterMode != 'M', 0);
		lst_videomode.setActive (false, 0);
		ni_trigerate.setActive ((adjstate.triginput == '+') || (adjstate.triginput == '-'), 0);
		// Edge triggers show the retrigger period in place of the frame rate, as both share one
		// value.
		flp_framerate.setFlip ((adjstate.triginput == '+') || (adjstate.triginput == '-')  ? 't' : 'f');

		// Show the trigger tab if some widget became active...
		if (((wtrig == false) && (lst_triginput.getActive() == true)) ||
		    ((wfrdx == false) && (ni_framerate.getActive() == true)) ||
		    ((wexps == false) && (ni_exposure.getActive() == true)) ||
		    ((wsyncmode == false) && (dox_trigmode.getActive() == true)) || 
		    ((wtrigrate == false) && (ni_trigerate.getActive() == true)))
		try {
			if (card != null && card0 != null) {
				card.setCard ("Capt");
				card0.setCard ("Trig");
			}
		} catch (IllegalArgumentException iae) {}

		super.setMuiDisable (cam, fmt, jpc, jpv);
	}

	//--------------------------------------------------------------------------
	//  Conversions, adjustment panel <-> PXIPL CNF <-> System code
	//--------------------------------------------------------------------------

	/**
	* Copy settings from a PXIPL format structure and a structure or structure
	* extension describing the camera state to the adjustment panel's state.
	* @param cam Camera state to use.
	* @param fmt PXIPL format structure.
	* @param jpc PXIPL camera params.
	* @param jpv Video mode params.
	* @param jpx Video params.
	*/
	void formatToCameraAndWidgets (CameraState cam, Jxcformat fmt, 
	  Jpxcamcard jpc, Jpxvidmode jpv, Jpxvidparm jpx)  {

		PulnixTM6710State camstate = (PulnixTM6710State)cam;

		// Capture mode...

		if ((jpc.initialargs[0] & 2) == 0)
		  adjstate.trigmode = 's';
		  else adjstate.trigmode = 'c';


		// Video mode.

		if ((jpc.initialargs[0] & 8) == 0) 
		  adjstate.videomode = 'a';
		  else adjstate.videomode = 'n';		    

			if ((jpc.initialargs[0] & 0x4000) != 0) 
			  adjstate.videomode = 'i';		    

		// Reverse of ratecalc: exposure counts sit in the top 16 bits of initialargs[1], the rest
		// of the period in the top 16 bits of initialargs[0], and both are scaled back up by the
		// prescaler. For example, 10000 and 23333 counts at pixcistep 1e-6 s with shift 0 give a
		// period of 0.0333 s, so 30 Hz, and a 'P' exposure of 10 ms.
		double hclks = 1d * ((jpc.initialargs[1] >> 16) & 0xffff);
		double vclks = 1d * ((jpc.initialargs[0] >> 16) & 0xffff);
		int prescaler_shift = ((jpc.initialargs[0] & 0x0380) >> 7); 
		hclks *= Math.pow (2, prescaler_shift);
		vclks *= Math.pow (2, prescaler_shift);
		double period = hclks * adjstate.pixcistep + vclks * adjstate.pixcistep;
		adjstate.framerate  = 1d / period;		    
			
		adjstate.exposure = 1e3 / camstate.clockFreq;
		if (((camstate.shutterMode == 'A') || (camstate.shutterMode == 'M')) &&
		   (camstate.shutterSpeed != 0)) adjstate.exposure = 1e3 / camstate.shutterSpeed;
		if (camstate.shutterMode == 'X') adjstate.exposure = camstate.exposure;
		if (camstate.shutterMode == 'P') {
			adjstate.exposure  = hclks * adjstate.pixcistep * 1e3;
		}

		// Integrating mode without a shutter speed: exposure from the counts...

		if (((jpc.initialargs[0] & 0x4000) != 0) &&
		                                          (camstate.shutterSpeed == 0)) {
			adjstate.exposure  = hclks * adjstate.pixcistep * 1e3;
		}
			
		// Reads periodic as the format holds it on entry; framemode recomputes it at the end.
		if (fmt.pxform.periodic == 1) if
			  (((jpc.initialargs[0] & 0x4000) == 0) && 
			    ((jpc.initialargs[0] & 8) != 0))
			  adjstate.framerate  = camstate.clockFreq;

		// Bit 0 turns the external trigger on and bit 0x10 picks the falling edge; with bit 0
		// clear the edge bit is ignored.
		switch (jpc.initialargs[0] & 0x11) {
			case 0:
			case 0x10: adjstate.triginput = 'n'; break;
			case 1: adjstate.triginput = '+'; break;
			case 0x11: 
			   adjstate.triginput = '-'; break;
		 }

		framemode (cam, fmt, jpc);
	}		

	/**
	* Copy settings from the camera state to a PXIPL format structure
	* and to the adjustment panel's state.
	* @param cam Camera state to use.
	* @param fmt PXIPL format structure.
	* @param jpc PXIPL camera params.
	* @param jpv Video mode params.
	* @param jpx Video params.
	*/
	void cameraToFormatAndWidgets (CameraState cam, Jxcformat fmt, 
	  Jpxcamcard jpc, Jpxvidmode jpv, Jpxvidparm jpx)
	{
		PulnixTM6710State camstate = (PulnixTM6710State)cam;

		adjstate.pixcistep = 1d / adjstate.maxlinerate;
		if (camstate.clockFreq == 60) adjstate.pixcistep *= 2;

		// This board series replaces the line-rate step outright; with clockFreq 120 it is 1024 /
		// 120e6, about 8.53e-6.
		if (fpgaCL2E1Series (model)) adjstate.pixcistep = 
			  1024d / (camstate.clockFreq * 1e6);


		// Partial scan lines and offset.

		switch (camstate.partialScan) {
			case 0: 
			  fmt.pxform.ydim = 484;
			  fmt.voffset = 2;
			  break;
			case 100: 
			  fmt.pxform.ydim = 100;
			  fmt.voffset = 14;
			  break;
			case 200: 
			  fmt.pxform.ydim = 200;
			  fmt.voffset = 10;
			  break;
			// Any other partial scan leaves ydim and voffset as they are.
			default:
			  break;
		}

		jpc.initialargs[1] |= 2;
		
		// Shutter modes 'M' and 'X': normal video mode, no trigger, single shot.

		if ((camstate.shutterMode == 'M') || (camstate.shutterMode == 'X')) {
			adjstate.videomode = 'n';
			jpc.initialargs[0] |= 8;
			adjstate.triginput  = 'n';
			adjstate.trigmode  = 's';
			jpc.initialargs[0] &= ~3;		    
		 }

		jpc.initialargs[0] |= 4;
		
		// Shutter modes 'A' and 'P': asynchronous video mode.

		if ((camstate.shutterMode == 'A') || (camstate.shutterMode == 'P'))  {
			adjstate.videomode = 'a';
			jpc.initialargs[0] &= ~8;
			camstate.asyncSyncOut = 1;
		}

		// Integrating mode is dropped whenever the camera has its own shutter speed.
		if ((adjstate.videomode == 'i') && (camstate.shutterSpeed != 0)) {	 
			adjstate.videomode = 'n';
		}

		// Exposure from the camera's shutter speed.

		if ((camstate.shutterSpeed != 0) && 
		      ((camstate.shutterMode == 'A') || (camstate.shutterMode == 'M')))  
		  adjstate.exposure = 1e3 / camstate.shutterSpeed;
		if (camstate.shutterMode == 'X') adjstate.exposure = camstate.exposure;
		
		// Rate calculations have to use the exposure from above.

		ratecalc (cam, fmt, jpc);

		// Set requested mode.

		framemode (cam, fmt, jpc);
	}		

	/**
	* Copy settings from the adjustment panel's state to a PXIPL format
	* structure and a structure or structure extension describing the
	* camera state.
	* @param cam Camera state to use.
	* @param fmt PXIPL format structure.
	* @param jpc PXIPL camera params.
	* @param jpv Video mode params.
	* @param jpx Video params.
	* @param src Widget/item that changed, or null if unknown.
	*/
	void widgetsToCameraAndFormat (CameraState cam, Jxcformat fmt, 
	  Jpxcamcard jpc, Jpxvidmode jpv, Jpxvidparm jpx, Object src)
	{
		PulnixTM6710State camstate = (PulnixTM6710State)cam;

		// Start from the fixed bits...

		jpc.initialargs[0] = 0;
		jpc.initialargs[1] = 0;

		jpc.initialargs[0] |= 4;
		jpc.initialargs[1] |= 2;

		jpc.initialargs[0] |= 0x40;

		// Capture mode...

		if (adjstate.triginput != 'n') adjstate.trigmode = 'c';
		if (adjstate.trigmode == 'c') jpc.initialargs[0] |= 
		    2;

		// Integrating mode only without a shutter speed...

		    if (adjstate.videomode == 'i' && camstate.shutterSpeed != 0) {
			    adjstate.videomode = 'n';
		    }

		// Video mode...

		if (adjstate.videomode == 'n') jpc.initialargs[0] |= 8;
		if (adjstate.videomode == 'i') {	  
			jpc.initialargs[0] |= 8;
			jpc.initialargs[0] |= 0x4000;
		}

		// If just twiddling exposure time, show that immediately in rate.

		if (src == ni_exposure) adjstate.framerate = camstate.clockFreq;

		// Must follow the mode decisions above, as ratecalc reads videomode and shutterMode.
		ratecalc (cam, fmt, jpc);

		switch (adjstate.triginput) {
			case '-':  // falling edge
			    jpc.initialargs[0] |= 1;
			    jpc.initialargs[0] |= 0x10;
			    break;
			case '+':  // rising edge
			    jpc.initialargs[0] |= 1;
			    jpc.initialargs[0] &= ~0x10;
			    break;
			case 'n':  // none
			    jpc.initialargs[0] &= ~1;
			    break;
		 }	

		// Frame rate in fields per 10 seconds, and timeout.

		fmt.pxform.vbfields = (int)(10 * adjstate.framerate);
		fmt.pxform.vbsecs = 10; 
		fmt.timeout = 2 * (int)Math.ceil (100d / Math.max(1, fmt.pxform.vbfields)); 
		framemode (cam, fmt, jpc);
	}

	//----------------------------------------------------------------------
	// Rates.
	//----------------------------------------------------------------------
	// Compute exposure and frame period counts from the exposure and frame
	// rate, halving both with a prescaler until they fit in 16 bits.
	//----------------------------------------------------------------------
			
	private void ratecalc (CameraState cam, Jxcformat fmt, Jpxcamcard jpc)  {
		PulnixTM6710State camstate = (PulnixTM6710State)cam;
		int iscale;
		double XPeriod, XLen, VLen;

		// Clear the prescaler field (bits 7-9) and both 16-bit count fields before they are ORed
		// in below, so counts left from an earlier call cannot mix with the new ones; the trigger
		// and mode bits are kept.
		jpc.initialargs[0] &= 0xfc7f;
		jpc.initialargs[1] &= 0xffff;

		// Start with exposure 

		VLen = 1d;

		XLen = XPeriod = 1d;
		iscale = 0;
		if ((camstate.shutterMode != 'M') && (camstate.shutterMode != 'X')){
			XLen    = adjstate.exposure / 1e3;  
			XPeriod = adjstate.pixcistep;
			if (adjstate.videomode == 'i') {
				double dclk = 1d / camstate.clockFreq;
				XLen = Math.ceil (XLen / dclk) * dclk;
				if (XLen < dclk) XLen = dclk;
			}
			XLen = Math.max (XLen, 0d) / adjstate.pixcistep;
			// The frame period left after the exposure is never below 255 counts, so the rate is
			// then recomputed from the counts actually used and can come out lower than asked.
			VLen = Math.max (1d / (adjstate.pixcistep * adjstate.framerate) - XLen, 255);
			if (camstate.shutterMode == 'A') XLen = Math.max (XLen, 2d);  // at least 2 cycles
			adjstate.framerate = 1d / ((VLen + XLen) * adjstate.pixcistep);
			// Halve both counts together until each fits in 16 bits; each halving adds one to the
			// prescaler, so the period they stand for is kept. For example, with pixcistep 1e-6 s,
			// 10 ms exposure and 30 Hz, XLen is 10000 and VLen 23333, both fit, and iscale stays
			// 0.
			while (iscale < 7 && (((int)XLen) > 65535 || ((int)VLen) > 65535)) {
				XLen /= 2;
				VLen /= 2;
				iscale++;
			}
			// The loop stops at iscale 7, the most the 3-bit field holds, and counts still too
			// large are capped at 65535.
			if (iscale >= 7) {
				iscale = 7;
				XLen = Math.min (XLen, 65535d);
				VLen = Math.min (VLen, 65535d);
			}
		}

		// Now load decisions into initialargs.

		VLen = (int)Math.max (VLen, 1d);  // counts must be nonzero
		XLen = (int)Math.max (XLen, 1d);  // counts must be nonzero

		jpc.initialargs[1] |= ((int)XLen) << 16;
		jpc.initialargs[0] |= ((int)VLen) << 16;
		jpc.initialargs[0] |= iscale << 7;
	}
	
	//----------------------------------------------------------------------
	//  Framemode...
	//----------------------------------------------------------------------
			
	private void framemode (CameraState cam, Jxcformat fmt, 
	                                 Jpxcamcard jpc)  {
		// With a trigger but neither continuous nor bit 8 set, periodic is 2; continuous without
		// bit 8 is 1; anything else is 4, and bit 8 always ends with 1.
		if ((jpc.initialargs[0] & 1) != 0 &&
		     (jpc.initialargs[0] & 2) == 0 &&
		     (jpc.initialargs[0] & 8) == 0) fmt.pxform.periodic = 2;
		else if ((jpc.initialargs[0] & 2) != 0 &&
		     (jpc.initialargs[0] & 8) == 0) fmt.pxform.periodic = 1;
		else fmt.pxform.periodic = 4;	  
		if ((jpc.initialargs[0] & 8) != 0) fmt.pxform.periodic = 1;
	}

	//--------------------------------------------------------------------------
	//  Main command dispatch activities...
	//--------------------------------------------------------------------------

	/**
	* Distribute MuiDialog and MuiInputee messages to local interface
	* definition methods.  Acts upon the info dialog's close and the info
	* button, else passes messages on to the ancestor class.
	* @param src the input, checkbox, button, or frame that generated
	* this action.
	* @param what an Integer message value (predefined event), a
	* String action, or a Map with event message and arguments.
	* @param obj Additional message information.
	*/

	public void muiAction (Object src, Object what, Object obj) {

		// Handle and close up shop on generic dialogue close.

		synchronized (this)  {
		  if (src instanceof MuiDialog) {
			if (src == dlg_info) {
				// Forget the closed info dialog so the next Info press builds a new one.
				dlg_info = null;
				return;
			}
		  }
		}

		// Launch stuff...

		if (src.equals (btn_std))  {
			if (what instanceof Integer)  {
				switch ( ((Integer)what).intValue() )  {
				case 4194304:
					synchronized (this)  {
						// Shared lock with the close handling above, so a closing dialog is not
						// reshown.
						if (dlg_info != null) dlg_info.setVisible (true);
						else dlg_info = MuiDialog.makeMuiDialog (getMuiWindow(), this, 
						  camtitle, false, 0x64 | 
						     (XXAP.guiExplicitCloseButton() ?
						512 : 0), new MuiScrollPanel (
						new PulnixTM6710Description ()));
					}
					return;
				}
			}
		}

		// Not something dialogish we did, so process.

		if (src instanceof MuiInput) getMuiInput (src);
		super.muiAction1 (src, what);
	}
}
