/*
 * Builds a capture-adjust window for one frame-grabber unit and pairs the grabber's trigger and
 * timing widgets with a serial camera-control panel. Per-unit camera state, adjust state and
 * serial parms live in the shared keeper arrays. The constructor restores or renews them according
 * to option bits 0x01 and 0x04, works on clones of them, and dispose writes them back. The
 * conversion overrides translate among the camera state, the grabber format (PRINC bits, exsync
 * and prin counts, field periodicity) and the widget values held in adjstate; framecalc packs the
 * timing into counts and framemode derives the periodicity. Serial upload bytes are spliced into
 * and out of the format's camera-control block, and a nested panel shows a frame counter read from
 * captured images.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**

Camera Adjust panel, for Sensors Unlimited 640i SDV.
**/

class PIXCIDXXSensorsUnlimited640iSDVAdjust extends XCAPCaptureAdjustPanel
   implements MuiInputee
{
   /**
    * Shared per-unit slots indexed by getUnitID(); they outlive this window, so settings carry
    * over to the next one opened for the same unit.
    */
   final PIXCIDXXSensorsUnlimited640iSDVParms keeper = PIXCIDXXSensorsUnlimited640iSDVParms.keeper;

   MuiDoxInput				dox_trigmode;
   MuiNumInput				ni_framerate;
   MuiNumInput				ni_exposure;
   MuiNumInput				ni_trigerate;
   MuiListInput				lst_triginput;
   MuiListInput				lst_triggerMode;
   MuiFlip				flp_framerate;
   /**
    * Grabber-side trigger and timing settings; the constructor also assigns the same object to
    * captadjparms, so the superclass works on it too.
    */
   PIXCIDXXSensorsUnlimited640iSDVState adjstate = null;

   String				camtitle;	// Title for camera section.
   MuiCard				card;
   MuiCard				card0;
   MuiBoxN				box_trig;

   /**
    * Same object as the inherited camctrl, kept with its own type so its specific methods can be
    * called.
    */
   SensorsUnlimited640iSDVControl	pan_camctrl;

   int					submodel;

/**
Constructor.
**/

   public				PIXCIDXXSensorsUnlimited640iSDVAdjust(

      MuiFrame				owner,		// (i) Frame.
      Kpxlib				pxlib,		// (i) Library object.
      VideoImageObj			imageobj,	// (i) Image obj currently capturing, or null.
      ImageVorkerVideo			imageworker,	// (i) Image vorker currently capturing, or null.
      int				options,	// (i) Mui Options bits.
      int				submodel,	// (i) Camera submodel.
      String				camtitle	// (i) Title for camera section.
   )
   {
      super	(owner,
		pxlib,
		imageobj,
		imageworker,
		true,
		options);

      this.camtitle = camtitle;
      this.submodel = submodel;

      // This slot must be filled before the serial-parms block below, which reads its ctrlmode.
      if ((options & 0x01) != 0 || keeper.camstate[getUnitID()] == null)
      {
	 keeper.camstate[getUnitID()] = new SensorsUnlimited640iSDVState();
      }

      if ((options & 0x01) != 0 || keeper.adjstate[getUnitID()] == null)
      {
	 captadjparms = adjstate = new PIXCIDXXSensorsUnlimited640iSDVState();
      }
      else
      {
         // A clone, so edits stay local until dispose stores a clone back.
         captadjparms = adjstate =
            (PIXCIDXXSensorsUnlimited640iSDVState)
	    keeper.adjstate[getUnitID()].clone();
      }

      // Option bit 0x04 likewise renews the serial parms; kept parms are reopened only when
      // capturing and ctrlmode is not OFFLINE.
      if ((options & 0x04) != 0 || keeper.camlinkparm[getUnitID()] == null)
      {
	 keeper.camlinkparm[getUnitID()] =
	    new KxclibCamLinkSerialControlParms(imageobj != null);
      }
      else
      {
	 // Depends on the camstate slot filled above, so these two blocks cannot be swapped.
	 if (imageobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
	 {
	    keeper.camlinkparm[getUnitID()].open = 1;
	 }
      }

      // The panel edits a clone; dispose copies the control panel's state back to the keeper.
      camstate =
         (SensorsUnlimited640iSDVState) keeper.camstate[getUnitID()].clone();

      // With no image object, the control panel gets the null serial parms and null serial control
      // instead of a live serial link; option bit 0x40 makes the last argument 8192 instead of 0.
      camctrl = pan_camctrl =
	 new SensorsUnlimited640iSDVControl(
		this,
		(SensorsUnlimited640iSDVState) camstate,
		(imageobj == null)
		   ? nullPxlibCameraLinkSerialControlParms()
		   : keeper.camlinkparm[getUnitID()],
		camtitle,
		cameraName(submodel),
		(imageobj == null)
		   ? nullPxlibCameraLinkSerialControl()
		   : new KxclibCamLinkSerialControl(pxlib, getUnitID()),
		((options & 0x40) == 0)
		   ? 0
		   : 8192);

      MoiFrases frases = new MoiFrases(getClass());

/**
Camera Capture Adjust.
**/

/** Camera Trigger Mode. **/

      lst_triggerMode = new MuiListInput	(this,
		new RefIntVar(((SensorsUnlimited640iSDVState) camstate).triggerMode),
		frases, "Camera Trig. Mode",
		MuiStyle.intWidth,
		true,
		32);

         // Each mode code is IntX.CC of two chars; setMuiDisable, framecalc, framemode and the
         // conversions compare against these same codes.
         lst_triggerMode.addItem
		(frases, "Int. Trig, Int. Timed", IntX.CC ('i', 'i'));
         lst_triggerMode.addItem
		(frases, "Ext. Trig, Int. Timed", IntX.CC ('x', 'i'));
         lst_triggerMode.addItem
		(frases, "Ext. Trig, Ext. Timed", IntX.CC ('x', 'x'));
         lst_triggerMode.addItem
		(frases, "Ext. Gated, Int. Timed", IntX.CC ('g', 'i'));

      lst_triggerMode.fixVar();

      lst_triggerMode.setTip		(frases,
		"Camera's operating mode; a duplicate of the Trigger Mode control for " +
		"convenience. See the Goodrich Sensors Unlimited camera's manual for " +
		"more information.");

/** Trigger Mode. **/

      dox_trigmode	= new MuiDoxInput (this,
		new RefIntVar(adjstate.trigmode),
		-1,
		true,
		131072);

         // The 's' and 'c' codes are the values held in adjstate.trigmode and tested throughout
         // the conversions.
         dox_trigmode.addItem
		(frases,
		 "Single Shot",
		 's',
		 true);
         dox_trigmode.addItem
		(frases,
		 "Continuous",
		 'c',
		 true);

      dox_trigmode.fixVar();

      dox_trigmode.setTip		(frases,
		"In camera modes where initiation of each exposure is controlled " +
		"externally (to the camera), whether the frame grabber is to " +
		"continuously generate periodic exposure pulses.");

/** Trigger Input. **/

      lst_triginput = new MuiListInput (this,
		new RefIntVar(adjstate.triginput),
		frases,
		"Trigger Input",
		MuiStyle.intWidth,
		true,
		32);

         // The codes 'n', '+', '-' and 'b' in adjstate.triginput are encoded into PRINC bits 0, 1
         // and 4 by widgetsToCameraAndFormat and decoded again by formatToCameraAndWidgets.
         lst_triginput.addItem
		(frases,
		 "None",
		 'n');
         lst_triginput.addItem
		(frases,
		 "Rising Edge",
		 '+');
         lst_triginput.addItem
		(frases,
		 "Falling Edge",
		 '-');
         lst_triginput.addItem
		(frases,
		 "Snap Button", "Button",
		 'b');

      lst_triginput.fixVar();

      lst_triginput.setTip		(frases,
		"In camera modes where initiation of each exposure is controlled " +
		"externally (to the camera), how each single exposure is to be triggered: " +
		"By clicking Snap (no external trigger), the rising edge of an external " +
		"trigger, or the falling edge of an external trigger.");

/** Frame Rate. **/

      ni_framerate	= new MuiNumInput (this,
		frases,
		"Controlled Frame Rate",
		null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq
			(0.01, 31.7),
		new MoiStrDblFreq
			('f', 3, MuiStyle.intWidth,
			 786438, 262144, 262144),
		new MoiIncDecDbl (1.0, 1.0, 5, 4),
		MuiStyle.intWidth,
		-1069481952);

      // The 31.7 upper bound matches the default maxframerate set in cameraToFormatAndWidgets.
      ni_framerate.setTip		(frases,
		"In camera modes where the initiation of each exposure is controlled " +
		"externally (to the camera) and where the frame grabber is generating " +
		"periodic exposure pulses, the period, or rate, of the exposure pulses.");

/** Min Re-Trigger Period. **/

      ni_trigerate	= new MuiNumInput (this,
		frases,
		"Min. Retrigger Period",
		null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq
			(0.01, 31.7),
		new MoiStrDblFreq
			('f', 3, MuiStyle.intWidth,
			 786528, 32, 262144),
		new MoiIncDecDbl (0.01),
		MuiStyle.intWidth,
		-1069481952);

      // This widget is bound to adjstate.framerate, like ni_framerate; the flip shows only one of
      // them at a time.
      ni_trigerate.setTip		(frases,
		"The minimum period after application of one trigger during which any " +
		"additional triggers to the frame grabber are ignored.");

/** Exposure Time. **/

      ni_exposure	= new MuiNumInput (this,
		frases,
		"Controlled Exposure",
		null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime
			(16.0e-5, Math.pow(2.0,16.0)*4.0*Math.pow(2.0,7.0)/25000.0),
		new MoiStrDblTime
			('f', 3, MuiStyle.intWidth,
			 15, 2, 2),
		new MoiIncDecDbl (1.0),
		MuiStyle.intWidth,
		-1069481952);

      // The exposure upper bound evaluates to 2^16*512/25000 = 1342.17728.
      ni_exposure.setTip		(frases,
		"In camera modes where the duration of each exposure is controlled " +
		"externally (to the camera) and by the frame grabber, the duration " +
		"of the exposure pulses.");

/** Flip. **/

      flp_framerate     = new MuiFlip();
      // Keys 'f' and 't' are selected by setFlip in setMuiDisable, according to whether the
      // trigger input is an edge.
      flp_framerate.addFlip('f', ni_framerate);
      flp_framerate.addFlip('t', ni_trigerate);

/**
Update info.
**/
      getMuiInput(null);
      // Pulls every widget value into adjstate first, so the enable decisions see current values.
      setMuiDisable(camstate);

/**
Layout.
**/

      box_trig = new MuiBoxN (frases,
	"Trigger",
	new GridBagLayout(),
	3407872);

      AwtX.gridBagAdd		(box_trig,
		0,
		-1,
		1,
		1,
		GridBagConstraints.EAST,
		lst_triggerMode);

      AwtX.gridBagAdd		(box_trig,
		0,
		-1,
		1,
		1,
		GridBagConstraints.EAST,
		flp_framerate);

      AwtX.gridBagAdd		(box_trig,
		0,
		-1,
		1,
		1,
		GridBagConstraints.EAST,
		ni_exposure);

      AwtX.gridBagAdd		(box_trig,
		0,
		-1,
		1,
		1,
		GridBagConstraints.EAST,
		lst_triginput);

      AwtX.gridBagAdd		(box_trig,
		0,
		-1,
		1,
		1,
		GridBagConstraints.EAST,
		dox_trigmode,
		MuiStyle.getScaledVerticalInsets (50));

      MuiBoxN box_resolution = new MuiBoxN (frases,
	"Resolution",
	new GridBagLayout(), 
	3407872);

      AwtX.gridBagAdd		(box_resolution,
		0,
		-1,
		1,
		1,
		GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL,
		btn_aoiall,
		MuiStyle.getScaledVerticalInsets());

      AwtX.gridBagAdd		(box_resolution,
		0,
		-1,
		1,
		1,
		GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL,
		btn_aoisub);

      // The card names "Trig" here and "Capt" below must match those used by setMuiDisable to
      // bring the trigger controls into view.
      card0 = new MuiCard (393216);
      card0.addCard		(frases,
	"Buf",
	"Capt Buf",
	box_bufs);
      card0.addCard		(frases,
	"Res",
	"Capt Res",
	box_resolution);
      card0.addCard		(frases,
	"Trig",
	"Capt Trig",
	box_trig);

      card = new MuiCard (1310720);
      card.addCard		(frases,
	"Capt",
	new MuiBox1 (frases, "Capture",
		 new MuiBorderPanel (null, null, card0, null, box_live)));
      card.addCard		(frases,
	"Stamp",
	new MuiBox1 (frases, "Frame Stamp", 
		 new AoiStampPanel(this, imageobj, imageworker)));
      card.addCard		(frases,
	"Preset",
	pan_saved);

      swingSetLayout(new BorderLayout());

      // The title is the board name when nothing is capturing; otherwise it is the model name
      // configured for the image object's unit.
      swingAdd			(BorderLayout.WEST,
	new MuiBox1 ((imageobj == null)
			? pxlib.getBoardName()
			: pxlib.modelName
			    (pxlib.getConfModel (imageobj.getUnitID()), true),
	card));

      swingAdd			(BorderLayout.CENTER,
	new MuiBox1 (camtitle, pan_camctrl));

      pack();
      setDefaultLocation();
      setVisible			(true);

      // With option bit 0x40 set, hooks are not set here; the setHooks override then calls
      // showAndTell first.
      if ((options & 0x40) == 0)
      {
	 super.setHooks();
      }
   }

/**
Set any desired hooks.
**/

   @Override
   protected void setHooks()
   {
      if ((_options & 0x40) != 0)
      {
	 if (pan_camctrl instanceof SensorsUnlimited640iSDVControl)
	 {
	    pan_camctrl.showAndTell();
	 }
      }

      super.setHooks();
   }

/**
Destructor.
**/

   @Override
   public void				dispose()
   {
      if (pan_camctrl != null)
      {
	 try
	 {
	    // If the control panel's state is not of this camera's type, the cast fails and the kept
	    // state stays as it was.
	    keeper.camstate[getUnitID()] =
		  (SensorsUnlimited640iSDVState)
		  pan_camctrl.getCameraState();
	 }
	 catch (ClassCastException e)
	 { 
	 }

	 // The kept serial parms are replaced only when the panel's parms have the same class name;
	 // otherwise the kept ones remain.
	 if (pan_camctrl.getRS232Parms().getClass().getName()
		 .equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
	 {
            keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
               pan_camctrl.getRS232Parms();
	 }

	 keeper.adjstate[getUnitID()] =
		  (PIXCIDXXSensorsUnlimited640iSDVState) adjstate.clone();
      }

      // The control panel is disposed only after its state and parms have been read back above.
      if (pan_camctrl != null)
      {
	 pan_camctrl.dispose();
      }

      super.dispose();
   }

/**
Return type of adjust panel.

@return			Camera type.
**/

   public static int			getAdjustPanelType()
   {
      return TYPECAMERACUSTOM;
   }

/**
snapExsyncParameters, snaps the trigger parameters.
**/

   @Override
   protected void			snapExsyncParameters
   (
      RefString				enabletick,	// Enable tick.
      Object[]				param
   )
   {
      // Snapshots the trigger box, with the camera trigger mode list as the key widget.
      snapParameters(enabletick, param, box_trig, lst_triggerMode);
   }

/*
 * getMuiInput, called after changes have been made to MUI inputs, to
 * update the adjust parameters.
 */
   @Override
   void					getMuiInput
   (
      Object				source
   )
   {
      // Discrete and exposure values are always copied; the two rate widgets share
      // adjstate.framerate, so each writes only when it is the source.
      adjstate.trigmode = dox_trigmode.getTheVar().get();
      adjstate.triginput = lst_triginput.getTheVar().get();
      adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
      // With a null source both lines run, and the retrigger widget's value is written last and
      // wins.
      if (source == null || source == ni_framerate) adjstate.framerate =
	  ((RefDbl) ni_framerate.getTheVar()).get();
      if (source == null || source == ni_trigerate) adjstate.framerate =
	  ((RefDbl) ni_trigerate.getTheVar()).get();

      super.getMuiInput(source);
   }

/*
 * setMuiInput called to update MUI inputs from the camera and adjust
 * parameters.
 */
   @Override
   void					setMuiInput()
   {
      // Fresh RefVars are built from the state, so the widgets show the current state values.
      lst_triggerMode.setVar(new RefIntVar(((SensorsUnlimited640iSDVState) camstate).triggerMode));
      dox_trigmode.setVar(new RefIntVar(adjstate.trigmode));
      ni_framerate.setVar(new RefDblVar(adjstate.framerate));
      ni_trigerate.setVar(new RefDblVar(adjstate.framerate));
      ni_exposure.setVar(new RefDblVar(adjstate.exposure));
      lst_triginput.setVar(new RefIntVar(adjstate.triginput));

      super.setMuiInput();
   }

   @Override
   void					setMuiConstraints
   (
      CameraState			camstate,
      Kpxvidstate			fmtstate
   )
   {
      // Only passes the call on to the superclass after the cast.
      SensorsUnlimited640iSDVState states = (SensorsUnlimited640iSDVState) camstate;
      super.setMuiConstraints(camstate, fmtstate);
   }


   @Override
   void					setMuiDisable
   (
      CameraState			camstate,
      Kpxvidstate			fmtstate
   )
   {
      SensorsUnlimited640iSDVState states = (SensorsUnlimited640iSDVState) camstate;
      // The camera trigger mode list is usable only when the serial channel is open or the control
      // mode is offline.
      lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
      // The old active flags are saved so that newly enabled controls can be detected below.
      boolean dox = dox_trigmode.getActive();
      boolean sfr = ni_framerate.getActive();
      boolean set = ni_exposure.getActive();
      boolean lst = lst_triginput.getActive();
      boolean snp = ni_trigerate.getActive();
      // tmd is true for the externally triggered modes, 'x','i' and 'x','x'; tsc requires trigger
      // source 'c'.
      boolean tmd = states.triggerMode != IntX.CC('i', 'i') &&
		    states.triggerMode != IntX.CC('g', 'i');
      boolean tsc = states.triggerSource == 'c';
      dox_trigmode.setActive(tmd && tsc, 0);
      // The controlled rate applies only in continuous mode with no trigger input; for example,
      // external trigger with source 'c', input 'n' and mode 'c' enables it.
      ni_framerate.setActive(tmd && tsc && adjstate.triginput == 'n' && adjstate.trigmode != 's', 0);
      ni_exposure.setActive(states.triggerMode == IntX.CC('x', 'x') && tsc, 0);
      lst_triginput.setActive(tmd && tsc, 0);
      // The retrigger period is enabled only for edge inputs, independent of the camera mode.
      ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
      flp_framerate.setFlip((adjstate.triginput == '+' || adjstate.triginput == '-')
        ?               't' :           'f');
      // Show the trigger card when a control has just become active.
      if (!dox && dox_trigmode.getActive() ||
          !sfr && ni_framerate.getActive() ||
          !set && ni_exposure.getActive() ||
          !lst && lst_triginput.getActive() ||
          !snp && ni_trigerate.getActive())
	try
	{
	  // card and card0 are assigned late in the constructor, so a call made before then finds them
	  // null.
	  if (card != null && card0 != null)
	  {
	     card.setCard	("Capt");
	     card0.setCard ("Trig");
	  }
	}
	catch (IllegalArgumentException e)
	{
	}

      super.setMuiDisable(camstate, fmtstate);
   }


   @Override
   void					formatToCameraAndWidgets
   (
      CameraState			camstate,
      Kpxvidstate			fmtstate
   )
   {
      SensorsUnlimited640iSDVState states = (SensorsUnlimited640iSDVState) camstate;
      // Only in the externally triggered modes are rate and exposure derived back from the grabber
      // counts.
      if (states.triggerMode == IntX.CC('x', 'i') || states.triggerMode == IntX.CC('x', 'x'))
      {
         // The mask undoes the sign that the short cast in framecalc gives to counts above 32767;
         // for example, a stored -20536 reads back as 45000.
         int exsyncFrames = fmtstate.xcdxxformat.exsync & 0xffff;
         int prinFrames = fmtstate.xcdxxformat.prin & 0xffff;
         int prin8n = (fmtstate.xcdxxformat.PRINC & 0x380) >> 7;
         int prinftt = (fmtstate.xcdxxformat.PRINC & 0x40) >> 6;
         // Example with pixcistep 1e-6: exsync 5000, prin 45000 and prin8n 1 give 0.01 + 0.09 s,
         // so the framerate is 10 and the exposure is 10.
         double exposure = exsyncFrames * adjstate.pixcistep * Math.pow(2, prin8n);
         double frametime = prinFrames * adjstate.pixcistep * Math.pow(2, prin8n);
         adjstate.framerate = 1 / (exposure + frametime);
         adjstate.exposure = exposure * 1000;
      }
      // Decodes PRINC bits 0, 1 and 4, mirroring the encoding in widgetsToCameraAndFormat; any
      // other combination leaves triginput and trigmode unchanged.
      switch (fmtstate.xcdxxformat.PRINC & 0x13)
      {
         case 0x01:
         case 0x03:
            adjstate.triginput = '+';
            adjstate.trigmode = 's';
            break;
         case 0x11:
         case 0x13:
            adjstate.triginput = '-';
            adjstate.trigmode = 's';
            break;
         case 0x02:
         case 0x12:
            adjstate.triginput = 'n';
            adjstate.trigmode = 'c';
            break;
         case 0x00: 
         case 0x10:
            adjstate.triginput = 'b';
            adjstate.trigmode = 's';
            break;
      }
      // The AOI size comes from element 1 of the format's dimension arrays;
      // cameraToFormatAndWidgets writes the same elements.
      states.aoiHeight = fmtstate.vidformat.yviddim[1];
      states.aoiWidth = fmtstate.vidformat.xviddim[1];
      framemode(fmtstate);
      super.formatToCameraAndWidgets(camstate, fmtstate);
   }


   @Override
   void					cameraToFormatAndWidgets
   (
      CameraState			camstate,
      Kpxvidstate			fmtstate
   )
   {
      SensorsUnlimited640iSDVState states = (SensorsUnlimited640iSDVState) camstate;
      // Overscanning lowers the rate limit from 31.7 to 31.6 and sets a vertical offset of 2;
      // otherwise the offset is reset to 0.
      adjstate.maxframerate = 31.7;
      fmtstate.vidformat.is.voffset = 0;
      if (states.overScanning == 1)
      {
         adjstate.maxframerate = 31.6;
         fmtstate.vidformat.is.voffset = 2;
      }
      // A trigger source value of 197 is treated as 'c'.
      if (states.triggerSource == 197)
      {
         states.triggerSource = 'c';
      }
      // Gated mode with source 'c' is turned into external trigger, external timed.
      if (states.triggerMode == IntX.CC('g', 'i') && states.triggerSource == 'c')
      {
      	 states.triggerMode = IntX.CC('x', 'x');
      }
      // Internal or gated modes, or any source other than 'c', force single shot with no input and
      // clear PRINC bits 0 and 1.
      if (states.triggerMode == (IntX.CC('i', 'i')) || states.triggerMode == (IntX.CC('g', 'i')) || (states.triggerSource != 'c'))
      {
         adjstate.trigmode = 's';
         adjstate.triginput = 'n';
         fmtstate.xcdxxformat.PRINC &= ~(0x03);
      }
      // Bit 2 is cleared, then set again only for trigger polarity 'n', so it always follows the
      // camera state.
      fmtstate.xcdxxformat.PRINC &= ~(0x04);
      if (states.CC1TriggerPolarity == 'n')
      {
         fmtstate.xcdxxformat.PRINC |= (0x04);
      }
      fmtstate.vidformat.yviddim[1] = states.aoiHeight;
      fmtstate.vidformat.xviddim[1] = states.aoiWidth;
      // framecalc runs first because framemode reads the PRINC bits.
      framecalc(fmtstate);
      framemode(fmtstate);
      super.cameraToFormatAndWidgets(camstate, fmtstate);
   }

   @Override
   void					widgetsToCameraAndFormat
   (
      CameraState			camstate,
      Kpxvidstate			fmtstate,
      Object				source		// (i) Source of action.
   )
   {
      SensorsUnlimited640iSDVState states = (SensorsUnlimited640iSDVState) camstate;
      // PRINC and EXSYNC are rebuilt from zero, so no earlier bit survives unless it is set again
      // below.
      fmtstate.xcdxxformat.PRINC = 0;
      fmtstate.xcdxxformat.EXSYNC = 0;
      if (states.CC1TriggerPolarity == 'n')
      {
         fmtstate.xcdxxformat.PRINC |= 4;
      }
      // Single shot needs a real input: a change of the input list to None switches to continuous,
      // and any other path to single shot with None picks the button.
      if (adjstate.trigmode == 's')
      {
         if (adjstate.triginput == 'n' && source == lst_triginput)
	 {
            adjstate.trigmode = 'c';
	 }
         else if (adjstate.triginput == 'n')
	 {
            adjstate.triginput = 'b';
	 }
      }
      if (adjstate.trigmode == 'c')
      {
         fmtstate.xcdxxformat.PRINC |= 2;
      }
      // These two rules keep continuous mode paired with input 'n': choosing an input forces
      // single shot, and choosing continuous clears the input.
      if (source == lst_triginput && pxlib != null && adjstate.triginput != 'n')
      {
         adjstate.trigmode = 's';
      }
      if (source == dox_trigmode && pxlib != null && adjstate.trigmode == 'c')
      {
         adjstate.triginput = 'n';
      }
      // A new exposure resets the rate to its maximum before framecalc turns both into counts.
      if (source == ni_exposure)
      {
	adjstate.framerate = adjstate.maxframerate;
      }
      // framecalc touches only PRINC bits 9:7, so the input bits set after it are not disturbed.
      framecalc(fmtstate);
      // Encodings: 'b' gives 0x00, continuous with 'n' gives 0x02, '+' gives 0x03 and '-' gives
      // 0x13 in the low PRINC bits; formatToCameraAndWidgets decodes exactly these.
      switch (adjstate.triginput)
      {
         case 'b':
            fmtstate.xcdxxformat.PRINC &= ~(0x01);
            fmtstate.xcdxxformat.PRINC &= ~(0x02);
            break;
         case 'n': 
	    fmtstate.xcdxxformat.PRINC &= ~(0x01);
	    break;
         case '+': 
	    fmtstate.xcdxxformat.PRINC |= (0x02);
	    fmtstate.xcdxxformat.PRINC |= (0x01);
	    fmtstate.xcdxxformat.PRINC &= ~(0x10);
            break;
         case '-':
            fmtstate.xcdxxformat.PRINC |= (0x02);
            fmtstate.xcdxxformat.PRINC |= (0x01);
            fmtstate.xcdxxformat.PRINC |= (0x10);
            break;
      }
      framemode(fmtstate);

      super.widgetsToCameraAndFormat(camstate, fmtstate, source);
   }

   /**
    * Converts exposure and frame period into exsync and prin counts of pixcistep, with a shared
    * power-of-two prescale in PRINC bits 9:7. Example with pixcistep 1e-6: exposure 10 and rate 10
    * give counts 10000 and 90000; one halving gives 5000 and 45000 with prin8n 1.
    */
   private void				framecalc
   (
      Kpxvidstate			fmtstate
   )
   {
      SensorsUnlimited640iSDVState states = (SensorsUnlimited640iSDVState) camstate;
      int prin8n = 0;					// PRINC[9:7].
      double exposure = adjstate.exposure / 1000.0;
      double frametime = 1.0 / adjstate.framerate;

      // In 'x','i' mode the exposure comes from the camera state rather than adjstate; in 'x','x'
      // mode it is held at 1e-05 or more.
      if (states.triggerMode == IntX.CC('x', 'i'))
      {
         exposure = states.exposure / 1000.0;
      }
      if (states.triggerMode == IntX.CC('x', 'x'))
      {
         exposure = Math.max(exposure, 1e-05);
      }

      // The gap after the exposure is never negative; an exposure longer than the period gives an
      // interval of 0.
      double interval = Math.max(0.0, frametime - exposure);
      double exsyncFrames = exposure / adjstate.pixcistep;
      double prinFrames = interval / adjstate.pixcistep;

      // Halve the counts until both fit in 16 bits, counting the halvings.
      while
	 (prin8n <= 7 &&
		 ((int) exsyncFrames > 0xFFFF || (int) prinFrames > 0xFFFF))
      {
	 exsyncFrames /= 2;
	 prinFrames /= 2;
	 prin8n++;
      }

      // After 8 halvings the prescale is capped at 7; the counts are doubled back once and clamped
      // to 0xFFFF, which loses the excess time.
      if (prin8n >= 8)
      {
	 prin8n = 7;
	 exsyncFrames = Math.min(exsyncFrames * 2, 0xFFFF);
	 prinFrames = Math.min(prinFrames * 2, 0xFFFF);
      }

      // Each count is at least 1, so a zero interval or exposure still programs one step.
      prinFrames = Math.max(1, prinFrames);
      exsyncFrames = Math.max(1, exsyncFrames);

      // Bits 9:7 are cleared, then ORed.
      fmtstate.xcdxxformat.PRINC &= ~(0x380);
      fmtstate.xcdxxformat.PRINC |= (prin8n << 7);
      // The short cast stores counts from 32768 to 65535 as negative values; readers mask them
      // with 0xffff.
      fmtstate.xcdxxformat.exsync = (short) IntX.round(exsyncFrames);
      fmtstate.xcdxxformat.prin = (short) IntX.round(prinFrames);

      // Also publishes the requested rate in the format's framerate field as a ratio.
      fmtstate.vidformat.is.framerate =
	 IntX.doubleToRatio(adjstate.framerate,
		    1073741824, 0);
   }

   /**
    * Sets the field periodicity from the camera mode and PRINC bits: mode 'i','i' gives 1; in
    * external modes, bit 0 with continuous gives 8, bit 0 with single shot gives 2, low bits 2
    * give 1 and low bits 0 give 4. Other cases leave it unchanged.
    */
   private void				framemode
   (
      Kpxvidstate			fmtstate
   )
   {
      SensorsUnlimited640iSDVState states = (SensorsUnlimited640iSDVState) camstate;
      if (states.triggerMode == (IntX.CC('i', 'i')))
      {
	 fmtstate.vidformat.is.fieldperiodicity = 1;
      }
      else if ((fmtstate.xcdxxformat.PRINC & 0x01) == 1 &&
		 (adjstate.trigmode == 'c') &&
		 (states.triggerMode == (IntX.CC('x', 'i')) || states.triggerMode == (IntX.CC('x', 'x'))))
      {
	 fmtstate.vidformat.is.fieldperiodicity = 8;
      }
      else if ((fmtstate.xcdxxformat.PRINC & 0x01) == 1 &&
		 (adjstate.trigmode == 's') &&
		 (states.triggerMode == (IntX.CC('x', 'i')) || states.triggerMode == (IntX.CC('x', 'x'))))
      {
	 fmtstate.vidformat.is.fieldperiodicity = 2;
      }
      else if ((fmtstate.xcdxxformat.PRINC & 0x03) == 2 &&
		 (states.triggerMode == (IntX.CC('x', 'i')) || states.triggerMode == (IntX.CC('x', 'x'))))
      {
	fmtstate.vidformat.is.fieldperiodicity = 1;
      }
      else if ((fmtstate.xcdxxformat.PRINC & 0x03) == 0 &&
		 (states.triggerMode == (IntX.CC('x', 'i')) || states.triggerMode == (IntX.CC('x', 'x'))))
      {
	fmtstate.vidformat.is.fieldperiodicity = 4;
      }
   }

/*
 * exportCameraToFormat
 * exports the camera serial control to the format state.
 */
   @Override
   protected void 			exportCameraToFormat
   (
      CameraState			camstate,
      Kpxvidstate			fmtstate
   )
   {
      // Without a control panel the format's camera-control data is left as it was.
      if (pan_camctrl == null)
         return;

      try {
// Offset of the upload data, past the reset, EOT and init data.
         int offset = fmtstate.camcntl.cntlcntreset +
			fmtstate.camcntl.cntlcntxmteot +
			fmtstate.camcntl.cntlcntrcveot +
			fmtstate.camcntl.cntlcntinit;

         byte[] upload = pan_camctrl.getUploadDataStream();

// Replace the data after the offset with the upload data.
         byte[] pcdata8 = new byte[offset + upload.length];
         // The bytes before the offset are kept; any bytes that followed them are replaced by the
         // upload stream.
         System.arraycopy(fmtstate.camcntl.cntldata8, 0, pcdata8, 0, offset);
         System.arraycopy(upload, 0, pcdata8, offset, upload.length);
         fmtstate.camcntl.cntldata8 = pcdata8;
         fmtstate.camcntl.cntlcntadj = upload.length;

	 // The timeout and the retries only ever grow, never drop below the format's existing values;
	 // the retries are the upload's count plus one.
	 fmtstate.camcntl.cntlrcvtout =
	    Math.max(fmtstate.camcntl.cntlrcvtout,
	            pan_camctrl.getUploadDataTimeout());

	 fmtstate.camcntl.cntlretries =
	    Math.max(fmtstate.camcntl.cntlretries,
		     pan_camctrl.getUploadDataRetries() + 1);

	 SerialControlParms parms = pan_camctrl.getRS232Parms();
	 if (parms != null)
	 {
	    // Stores the baud rate times 10 in the first control parm.
	    fmtstate.camcntl.cntlparms[0] = parms.baud * 10;
	 }

      } catch (SerialControlException e) {
         ErrLog.post(this, e);
      }
   }

/*
 * downloadFormatToCamera
 * passes the upload data of the format's camera control to the
 * camera control panel.
 */
   @Override
   void					downloadFormatToCamera
   (
      CameraState			camstate,
      Kpxcamcntl			kpxcamcntl
   )
   {
      // Only control mode 4 with a nonzero adjust count carries upload bytes to restore.
      if (kpxcamcntl.cntlmode == 4)
      {
	 if (kpxcamcntl.cntlcntadj != 0)
	 {
	    try {
               // Reads cntlcntadj bytes from the same offset where exportCameraToFormat writes
               // them, so an export followed by a download round-trips the stream.
               byte[] pcadj8 = new byte[kpxcamcntl.cntlcntadj];
               System.arraycopy(kpxcamcntl.cntldata8,
		       kpxcamcntl.cntlcntreset +
			  kpxcamcntl.cntlcntxmteot +
			  kpxcamcntl.cntlcntrcveot +
			  kpxcamcntl.cntlcntinit,
		       pcadj8, 0, pcadj8.length);
	       pan_camctrl.setUploadDataStream(pcadj8);
	    } catch (SerialControlException e) {
               ErrLog.post(this, e);
	    }
	 }
      }

   }

   /**
    * Maps the two known submodel codes to display names; any other code yields an empty name.
    */
   private String cameraName(int code) {
      switch (code) {
      case 3334:
         return "SU640iSDV";
      case 3335:
         return "SU640CSX";
      }
      return "";
   }

/*
 * muiAction is called when the automation widgets would like some action.
 */
   @Override
   public void				muiAction 
   (
      Object				source,		// (i) Source of action.
      Object				target,		// (i) Target of action.
      Object				param		// (i) Additional info.
   )
   {
      // The duplicate mode list forwards its value to the control panel's own list and fires that
      // list's action, so the change follows the camera-control path.
      if (source == lst_triggerMode) {
         pan_camctrl.lst_triggerMode.updateVar(
			lst_triggerMode.getTheVar().get());
         pan_camctrl.muiAction(pan_camctrl.lst_triggerMode, (Object) null, (Object) null);
      } else {
         // Other inputs first update adjstate, then go through the superclass action.
         if (source instanceof MuiInput) 
	    getMuiInput(source);
         super.muiAction1(source, target);
      }
   }

/**
AoiStampPanel is the panel with controls for the image frame-stamp. 
**/
   class AoiStampPanel extends MuiPanel
      implements MuiInputee, ImageVatcher
   {
      /**
       * Shows a frame counter read from the captured image, refreshed on image events.
       */
      MuiNumInput			ni_count;

      ImageVorker			vorker;
      VideoImageObj			imageObj;
      PIXCIDXXSensorsUnlimited640iSDVAdjust owner;

/**
Constructor.  Initialize graphical widgets.
**/

      public		AoiStampPanel
      (
	 PIXCIDXXSensorsUnlimited640iSDVAdjust owner, // (i) Owning panel.
	 VideoImageObj				imageObj, // (i) Image obj or null.
	 ImageVorker				vorker	// (i) Image vorker.
      )
      {
	 String heading;
	 String note = "See the Sensors Unlimited camera's manual for " + 
		       "more information.";

	 this.vorker = vorker;
	 this.imageObj = imageObj;
	 this.owner = owner;

	 heading = "Status, as reported by the camera.";

	 MoiFrases frases = new MoiFrases(this.getClass());

	 ni_count = new MuiNumInput	(this,
		frases,
		"Frame Counter",
		null,
		new RefLongVar(0L),
		null,
		new MoiStrLong
			(10),
		null,
		MuiStyle.intWidth,
		35);

	 ni_count.setTip		(frases,
			heading + "  " + note);

	 swingSetLayout	(new GridBagLayout());
	 AwtX.gridBagAdd	(this,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			ni_count);

	 // Registers for image events only when there is an image object; dispose removes the
	 // registration under the same condition.
	 if (imageObj != null)
	 {
	    imageObj.addVatcher(this);

	    imageUpdated();
	 }
      }

/**
Destructor.
**/

      @Override
      public void		dispose()
      {
	 if (imageObj != null)
	 {
	    imageObj.removeVatcher(this);
	 }

	 super.dispose();
      }

/**
Update the Mui displays to reflect the image being displayed.
**/

      protected void		imageUpdated()
      {
	 // The counter is read only when the camera state enables the frame stamp; otherwise it shows
	 // 0.
	 if (((SensorsUnlimited640iSDVState) owner.camstate).frameStamp != 0)
	 {
	    Jpximage jpximage = null;

	    try
	    {
               // Maps an image on the buffer one past the vorker's current buffer number.
               jpximage = new Jpximage(14);
               PIXCIDXXSensorsUnlimited640iSDVAdjust.this.pxlib.initPximage
		  (imageObj.getUnitBit(),
		   jpximage,
		   16,
		   0,
		   31232
		      + imageObj.getDefineState(),
		   vorker.getCurrentBuffer() + 1,
		   0);

	       // Only pixie type 2 is read; any other type, or a read error, shows 0.
	       if (jpximage.d.pixietype == 2)
	       {
		  short[] data = new short[1];

		  jpximage.ioset(0, 2, 1);
		  jpximage.ioread_short(0, data, 1, 0, 0);

		  // The mask shows the 16-bit value unsigned; for example, a raw -1 displays as 65535.
		  ni_count.setVar(new RefLongVar(data[0] & 0xFFFF));
	       }
	       else
	       {
	          ni_count.setVar(new RefLongVar(0L));
	       }
	    }
	    catch (JpxerrnoException e)
	    { 
	       ErrLog.post(this, e);
	       ni_count.setVar(new RefLongVar(0L));
	    }
	    finally
	    {
	       // The image is destructed in every case, including after an error.
	       if (jpximage != null)
	       {
		  jpximage.destruct();
	       }
	    }
	 }
	 else
	 {
	    ni_count.setVar(new RefLongVar(0L));
	 }
      }

/**
muiAction is called when the automation widgets would like some action.
This is a MUI widget.
**/

      @Override
      public void		muiAction 
      (
	 Object				source,		// (i) Source of action.
	 Object				target,		// (i) Target of action.
	 Object				param		// (i) Additional info.
      )
      {
	 return;	// None defined here.
      }

/**
eventFromImageObj is called by images when something of interest happens.
ImageVatcher
**/

      @Override
      public void		eventFromImageObj 
      (
         ImageObj			imageObj,	// (i) The image object
         ImageObjEvent			event,		// (i) The event.
         int				event2		// (i) The event 2.
      )
      {
	 // Flags 0x100 or 0x800 dispose the panel; flags 0x40, 0x01, 0x02 or 0x04 refresh the counter.
	 if ((event.flags & (0x100 | 0x800)) != 0)
	 {
	    dispose();
	 }
	 else if ((event.flags & 0x40) != 0)
	 {
	    imageUpdated();
	 }
	 else if ((event.flags & (0x02 | 0x01 | 0x04)) != 0)
	 {
	    imageUpdated();
	 }
      }


/**
eventFromImageViewer is called by image viewers when something of interest happens.
**/
      @Override
      public void 		eventFromImageViewer
      (
         ImageObj			imageObj,	// (i) The image object
	 ImageVorker			vorker,		// (i) The image vorker
         ImageObjEvent			event,		// (i) The event.
	 int				defbufno	// (i) Event info.
      )
      {
	 // Viewer events refresh the counter only when flag 0x08 is set.
	 if ((event.flags & 0x08) != 0)
	 {
	    imageUpdated();
	 }
      }

   }	// End class definitions.

}
