/*
 * A capture-adjustment panel for the cameras named by cameraName. It builds widgets for
 * integration time, frame or retrigger rate, trigger input, trigger mode and bit packing, along
 * with a camera control panel and a white-balance panel. Widget values go into adjstate through
 * getMuiInput. The widgetsToCameraAndFormat and cameraToFormatAndWidgets hooks turn adjstate and
 * the camera state into grabber register fields (PRINC, exsync, prin) and the video format, and
 * formatToCameraAndWidgets decodes them back. Per-unit state lives in the shared keeper arrays
 * indexed by getUnitID(): the constructor reads them and dispose writes them back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDuncanTech3100Adjust extends XCAPCaptureAdjustPanel
                   implements MuiInputee
{
   /**
    * Shared between panel instances. The constructor reads its per-unit slots (camstate, adjstate,
    * rs232parm, camlinkparm, wbparm) and dispose writes them, so settings survive closing and
    * reopening the panel.
    */
   final PIXCIDXXDuncanTech3100Parms      keeper =
	   PIXCIDXXDuncanTech3100Parms.keeper;	// The parameter keeper.
   MuiNumInput    ni_integrationtime;		// Input of integration time.
   MuiNumInput    ni_framerate;			// Input of frame rate.
   /**
    * Bound to adjstate.framerate, the same variable as ni_framerate; flp_framerate shows only one
    * of the two at a time.
    */
   MuiNumInput    ni_trigerate;			// Input of retrigger rate.
   MuiListInput   lst_triginput;		// Input of trigger input.
   MuiListInput   lst_bitpack;			// Input of the bit packing.
   /**
    * Its items 's' and 'c' are the values stored in adjstate.trigmode and tested by framemode and
    * ratecalc.
    */
   MuiDoxInput    dox_trigmode;			// Input of trigger mode.
   /**
    * Shows ni_framerate under key 'f' or ni_trigerate under key 't'; setMuiDisable picks 't' only
    * for the edge trigger inputs '+' and '-'.
    */
   MuiFlip        flp_framerate;			// Flipper of frame or retrigger
						// rate.
   PIXCIDXXDuncanTech3100State
                  adjstate;			// Capture adjust parameters.
   DuncanTech3100Control     pan_camctrl;	// Camera controls panel.
   MuiStdBtn      btn_std;			// Standard buttons.
   MuiCard        card;				// Card for capture and presets.
   MuiCard        card0;			// Card for buffer, resolution
						// and trigger controls.
   int            model;

   /**
    * Frame-rate tip dialog, or null when none is open. muiAction creates or reshows it, and clears
    * it when the dialog reports back, always under the panel's lock.
    */
   MuiDialog      dlg_tip;
   Frase          mesgTip;			// Pop-up tip about frame rate.

   /**
    * Also handed to snapParameters by snapExsyncParameters.
    */
   MuiBoxN        box_trig;			// MuiBoxN of trigger controls.

   /**
    * Option bits tested here: 1 replaces the kept camera state and adjust parms with defaults, 4
    * replaces the kept RS232 and camera link settings, and 0x40 passes NOSHOWANDTELL to the
    * control panel and skips hook setup at the end. A null image selects the nullPxlib serial
    * objects instead of the Kxclib ones and uses the board name for the title.
    */
   public PIXCIDXXDuncanTech3100Adjust(
      MuiFrame frame, Kpxlib kpxlib, VideoImageObj image, ImageVorkerVideo ivw,
      int options, int model, int phycod, String title)
   {
      super(frame, kpxlib, image, ivw, true, options);

      this.model = model;

      // Fetch the camera state and parameters.
      if ((options & 1) != 0 ||
          keeper.camstate[getUnitID()] == null) {
         // By request or for not being set, create default camera state.
         keeper.camstate[getUnitID()] = new DuncanTech3100State(cameraName(phycod));
      }
      // adjstate and captadjparms name the same object. Unless defaults are requested it is a
      // clone of the keeper's entry, so edits reach the keeper only when dispose stores a fresh
      // clone.
      if ((options & 1) != 0 ||
          keeper.adjstate[getUnitID()] == null) {
         // By request or for not being set, create default adjustment parms.
         captadjparms = adjstate = new PIXCIDXXDuncanTech3100State(phycod);
      } else {
         // Work on a copy of the keeper's parms.
         captadjparms = adjstate = (PIXCIDXXDuncanTech3100State)
                                   keeper.adjstate[getUnitID()].clone();
      }
      // Fetch the original RS232 settings.
      if ((options & 4) != 0 ||
         keeper.rs232parm[getUnitID()] == null) {
         // By request or for not being set, create default RS232 settings.
         keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
      }
      // Same thing for the camera link option.
      if ((options & 4) != 0 ||
         keeper.camlinkparm[getUnitID()] == null) {
         // The constructor flag is true only when video is present.
         keeper.camlinkparm[getUnitID()] =
                                 new KxclibCamLinkSerialControlParms(image != null);
      } else {
         // The kept camera link is marked open again only with video present and a camera ctrlmode
         // other than OFFLINE.
         if (image != null											// if video is present 
         && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)	// and a camera ctrl mode is active	
            keeper.camlinkparm[getUnitID()].open = 1;							// keep the camera link open

      }
      // Keep a separate copy of the keeper's camera state.
      camstate = (DuncanTech3100State)keeper.camstate[getUnitID()].clone();


      // Only phycods 5636 and 5666 take the camera link path. Every other code, including 518,
      // 5634 and 5635, drives the camera over the kept RS232 settings and passes no serial control
      // object.
      if (phycod == 5636	||
          phycod ==  5666		){	
          // Camera link cameras.
    	 // Instantiate the camera controls panel.
          camctrl = pan_camctrl = new DuncanTech3100Control(
             this, (DuncanTech3100State)camstate,
             (image != null ? keeper.camlinkparm[getUnitID()]
                            : nullPxlibCameraLinkSerialControlParms()),
             title, cameraName(phycod),
             (image != null ? new KxclibCamLinkSerialControl(kpxlib, getUnitID())
                            : nullPxlibCameraLinkSerialControl()),
             ((options & 0x40) != 0
                            ? CameraControlPanel.NOSHOWANDTELL
                            : 0));
       } else {
          // Instantiate the camera controls panel.
          camctrl = pan_camctrl = new DuncanTech3100Control(
             this, (DuncanTech3100State)camstate, keeper.rs232parm[getUnitID()], title,
             cameraName(phycod),
             null, 
             ((options & 0x40) != 0
                            ? CameraControlPanel.NOSHOWANDTELL
                            : 0));
      }
      // Phrase lookup for this class; every label and tip below goes through it.
      MoiFrases frases = new MoiFrases(this.getClass());

      // Pop-up tip about the frame rate.
      String str = "The camera manufacturer has not precisely specified allowable " +
                   "limits for the Controlled Frame Rate.  Image quality will be " +
                   "affected if the Controlled Frame Rate is too large.  Reduce the " +
                   "Controlled Frame Rate as needed for acceptable image quality.";
      mesgTip = frases.ftext(str);

      // Instantiate the adjustment widgets local to this panel.
      dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
            -1, true, 131072);
      dox_trigmode.addItem(frases, "Single Shot", 's', true);
      dox_trigmode.addItem(frases, "Continuous", 'c', true);
      dox_trigmode.fixVar();
      dox_trigmode.setTip(frases, "In camera modes where initiation of each exposure " +
            "is controlled externally (to the camera), whether the frame grabber " +
            "is to continuously generate periodic exposure pulses.");
      // Its values 'n', '+', '-' and 'b' become adjstate.triginput, which widgetsToCameraAndFormat
      // maps to PRINC bits.
      lst_triginput = new MuiListInput(this,
                         new RefIntVar(adjstate.triginput),
                         frases, "Trigger Input", MuiStyle.intWidth, true, 32);
      lst_triginput.addItem(frases, "None", 'n');
      lst_triginput.addItem(frases, "Rising Edge", '+');
      lst_triginput.addItem(frases, "Falling Edge", '-');
      lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
      lst_triginput.fixVar();
      lst_triginput.setTip(frases, "In camera modes where initiation of each exposure " +
            "is controlled externally (to the camera), how each single exposure is " +
            "to be triggered: By clicking Snap (no external trigger), the rising edge " +
            "of an external trigger, or the falling edge of an external trigger.");

      // Instantiate the number inputs.
      ni_integrationtime = new MuiNumInput(this, frases, "Controlled Integration",
            null, new RefDblVar(adjstate.integration),
            new MoiConstraintDblTime
               (2.0*(512.0/adjstate.camclock), 497.0),
            new MoiStrDblTime
               (102, 3, MuiStyle.intWidth,
                15,
                2, 4),
            new MoiIncDecDbl(.1), MuiStyle.intWidth,
            -1069481952);
      // The integration limits above run from two periods of the 512-tick clock, 2*512/camclock,
      // up to 497.
      ni_integrationtime.setTip(frases, "In camera modes where the duration " +
            "of each exposure is controlled externally (to the camera) and by " +
            "the frame grabber, the duration of the exposure pulses.");
      // Only the "Off" item is added unless fpgaCL2E1Series(model), so on other models this list
      // can only give bitpack 0.
      lst_bitpack = new MuiListInput(this,
                                   new RefIntVar(adjstate.bitpack),
                                   frases, "Bit Packing", MuiStyle.intWidth, true, 32);
     lst_bitpack.addItem(frases, "Off", 0);
     // Only the CL2 E1 series supports bit packing.
     if (fpgaCL2E1Series(model))					
    	 lst_bitpack.addItem(frases, "On",  1);

      lst_bitpack.fixVar();
      lst_bitpack.setTip(frases, "With a bit depth of 10 or 12: Select unpacked, Off, " +
            "for faster display rates and processing; select On for a " +
            "smaller frame buffer, more frame buffers in a given amount of memory, " +
            "and smaller and more efficient video to disk files.");
      // Its upper bound is adjstate.maxframerate as read at construction time; ni_trigerate uses
      // the same bounds.
      ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate",
            null, new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(0.002012072434607646,
                                     adjstate.maxframerate),
            new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
                     786438,
                     262144, 262144),
            new MoiIncDecDbl(1.0, 1.0, 5, 4),
            MuiStyle.intWidth,
             -1069481952);
      ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure " +
            "is controlled externally (to the camera) and where the frame grabber is " +
            "generating periodic exposure pulses, the period, or rate, of the exposure " +
            "pulses.");
      // Edits adjstate.framerate like ni_framerate, but under a period label and with a different
      // display format.
      ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period",
            null, new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(0.002012072434607646,
                                     adjstate.maxframerate),
            new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
                     786528, 32, 262144),
            new MoiIncDecDbl(1.0, 1.0, 5, 4),
            MuiStyle.intWidth,
             -1069481952);
      ni_trigerate.setTip(frases, "The minimum period after application of one trigger " +
            "during which any additional triggers to the frame grabber are ignored.");

      // Instantiate the standard buttons.
      btn_std = new MuiStdBtn(this, 134217728,
                              64);

      // Have the flipper with both the frame rate and the retrigger rate.
      flp_framerate = new MuiFlip();
      flp_framerate.addFlip('f', ni_framerate);
      flp_framerate.addFlip('t', ni_trigerate);
      // Runs before setMuiDisable so that the enable rules see the widgets' starting values in
      // adjstate.
      getMuiInput(null);				// Copy widgets to adjstate.
      setMuiDisable(camstate);		// Enable/disable widgets
						// according to the camera
						// state.

      // Now dress up and layout the MACCs.
      // Fundamental capture and trigger controls.
      box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
         3407872);
      AwtX.gridBagAdd(box_trig, 0,-1, 2,1,GridBagConstraints.EAST, ni_integrationtime);
      AwtX.gridBagAdd(box_trig, 1,-1, 1,1,GridBagConstraints.EAST, flp_framerate);
      AwtX.gridBagAdd(box_trig, 1,-1, 1,1,GridBagConstraints.EAST, lst_triginput);
      AwtX.gridBagAdd(box_trig, 1,-1, 2,1,GridBagConstraints.EAST, dox_trigmode,
         MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(box_trig, 0,1, 1,1,GridBagConstraints.SOUTHWEST, btn_std);
      MuiBoxN resBox = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
              3407872);
      // The bit-packing list is laid out only on CL2E1 models, the same test that decides whether
      // it gets an "On" item.
      if (fpgaCL2E1Series(model))					  
    	  AwtX.gridBagAdd(resBox, 0,-1, 1,1,GridBagConstraints.EAST, lst_bitpack);
      AwtX.gridBagAdd(resBox, 0,-1, 1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(resBox, 0,-1, 1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
     // Capturing-related panels.
      card0 = new MuiCard(393216);
      // The card names "Capt" and "Trig" given here must match the names setMuiDisable passes to
      // setCard.
      card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
      card0.addCard(frases, "Res", "Capt Res", resBox);
      card0.addCard(frases, "Trig", "Capt Trig", box_trig);
      card = new MuiCard(1310720);
      card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
        new MuiBorderPanel(null, null, card0, null, box_live)));
      card.addCard(frases, "Preset", pan_saved);
      // Panel of white-balancing adjustments.
      pan_whitebalance2 = new WhiteBalance2Panel(
         pan_camctrl, kpxlib, image, ivw,
         keeper.wbparm[getUnitID()],
         17);

      // Lay out the panel, filling the center.
      swingSetLayout(new BorderLayout());
      swingAdd("East", new MuiBox1(title, pan_camctrl));
      // The title is the board name without video; otherwise it is the configured model name of
      // the image's unit.
      swingAdd("Center", new MuiBox1(
                         (image == null
                            ? kpxlib.getBoardName()
                            : kpxlib.modelName(kpxlib.getConfModel(
                                                       image.getUnitID()),true)),
                         card));
      pack();
      setDefaultLocation();
      setVisible(true);
      // With 0x40 set no hooks are installed here; the setHooks override handles that option bit.
      if ((options & 0x40) == 0) {
         // Define post-display callback functions.
         super.setHooks();
      }
   }

   /**
    * When option 0x40 is set, asks the camera panel to showAndTell before the base hook setup. The
    * instanceof test fails only when pan_camctrl is null.
    */
   @Override
   protected void setHooks() {
      if ((_options & 0x40) != 0) {
         if (pan_camctrl instanceof DuncanTech3100Control) {
            pan_camctrl.showAndTell();
         }
      }
      super.setHooks();	// Basic initialization.
   }

   /**
    * Writes the panel's state back into the keeper before tearing down. It reads everything from
    * pan_camctrl before pan_camctrl.dispose() runs. If the panel's state is not a
    * DuncanTech3100State, the old kept camera state stays.
    */
   @Override
   public void dispose()
   {
      // Keep the current camera state and parms.
      if (pan_camctrl != null) {
         try {
            keeper.camstate[getUnitID()] =
               (DuncanTech3100State)pan_camctrl.getCameraState();
         } catch (ClassCastException e) { /* keep the old camera state */ }
         // The control panel's serial parms may be of either kind. Comparing runtime class names
         // decides which keeper slot, rs232parm or camlinkparm, receives them.
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
             keeper.rs232parm[getUnitID()].getClass().getName())) {
            keeper.rs232parm[getUnitID()] =
               (RS232SerialControlParms)pan_camctrl.getRS232Parms();
         } 
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
             keeper.camlinkparm[getUnitID()].getClass().getName())) {
            keeper.camlinkparm[getUnitID()] =
               (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
         }
         // Keep a copy of the current adjustable parms.
         keeper.adjstate[getUnitID()] = (PIXCIDXXDuncanTech3100State)adjstate.clone();
      }
      // Dispose of the camera controls panel.
      if (pan_camctrl != null) {
         pan_camctrl.dispose();
      }
      // White-balance settings are kept as a copy from the white-balance panel.
      if (pan_whitebalance2 != null) {
         keeper.wbparm[getUnitID()] =
            pan_whitebalance2.getParmsCopy();
      }
      // Let the superclass finish.
      super.dispose();
   }

   public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

   @Override
   protected void snapExsyncParameters(RefString ret, Object[] args) {
      // Snaps the parameters of the controls in the trigger box.
      snapParameters(ret, args, box_trig);
   }

   // Copy the widgets' values into adjstate.
   // source is the input that changed, or null for all inputs.
   @Override
   void getMuiInput(Object source)
   {
      // Integration and list values are copied on every call. Both rate inputs write
      // adjstate.framerate, so with a null source the retrigger value is read last and wins.
      adjstate.bitpack = lst_bitpack.getTheVar().get();
      adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
      adjstate.triginput = lst_triginput.getTheVar().get();
      adjstate.trigmode = dox_trigmode.getTheVar().get();
      if (source == null || source == ni_framerate) {
         adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
      }
      if (source == null || source == ni_trigerate) {
         adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
      }

      // The base class copies its own widgets after these.
      super.getMuiInput(source);
   }

   @Override
   void setMuiInput() {
      // Copy adjstate to the widgets.
      ni_integrationtime.updateVar(adjstate.integration);
      // Both rate widgets load from adjstate.framerate, keeping them in step whichever one is
      // shown.
      ni_framerate.updateVar(adjstate.framerate); 			// output to GUI
      ni_trigerate.updateVar(adjstate.framerate);
      lst_triginput.updateVar(adjstate.triginput);
      dox_trigmode.updateVar(adjstate.trigmode);
      lst_bitpack.updateVar(adjstate.bitpack);
      super.setMuiInput();
   }

   @Override
   void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
      DuncanTech3100State camstt = (DuncanTech3100State)camstate;
      // Bit packing only applies to more than 8 bits.
      lst_bitpack.setActive(camstt.resolution != 8, 0);
      
      // These five flags record the state before the update, so the end of the method can tell
      // whether any control turned on.
      boolean trigtimewasactive = ni_integrationtime.getActive();
      boolean framewasactive = ni_framerate.getActive();
      boolean lasttimewtrigwasactive = lst_triginput.getActive();
      boolean wastrigmodeactive  = dox_trigmode.getActive();
      boolean trigeratewasactive = ni_trigerate.getActive();


      // The integration input is active only in trigger mode 108. Mode 101 forces zero integration
      // and mode 112 takes it from exposuregang in ratecalc.
      ni_integrationtime.setActive(camstt.triggerMode == 108
                         , 0);
      // Example: mode 108 with trigmode 'c' and triginput 'n' enables this input. Switching
      // triginput to '+' disables it, enables ni_trigerate and flips the display to 't'.
      ni_framerate.setActive(
               (camstt.triggerMode == 101
               || camstt.triggerMode == 108
 			   || camstt.triggerMode == 112)
               && adjstate.trigmode == 'c'							// free running mode
               && adjstate.triginput == 'n', 0);
      // Trigger input and mode are editable only in modes 101, 108 and 112, the same modes that
      // get rate registers from ratecalc.
      if ( camstt.triggerMode == 101
        || camstt.triggerMode == 108
       || camstt.triggerMode == 112){
          lst_triginput.setActive(true, 0);
          dox_trigmode.setActive(true, 0);
      } else {
          lst_triginput.setActive(false, 0);
          dox_trigmode.setActive(false, 0);
      }
      ni_trigerate.setActive((adjstate.triginput == '+') || (adjstate.triginput == '-'), 0);
      flp_framerate.setFlip((adjstate.triginput != '+') && (adjstate.triginput != '-' )? 'f' : 't');


      // Show the trigger controls if any of them became active.
      if ((!trigtimewasactive       && ni_integrationtime.getActive())
      ||  (!framewasactive          && ni_framerate.getActive())
      ||  (!lasttimewtrigwasactive  && lst_triginput.getActive())
      ||  (!wastrigmodeactive       && dox_trigmode.getActive())
      || (!trigeratewasactive          && ni_trigerate.getActive())) {
          // Brings the Capt and Trig cards forward so newly enabled controls are visible. card and
          // card0 are assigned late in the constructor, so they can be null here. An unknown card
          // name throws IllegalArgumentException, which is ignored.
          try {
              if (card != null && card0 != null) {
                  card.setCard("Capt");
                  card0.setCard("Trig");
              }
          } catch (IllegalArgumentException e) {
              // Ignored.
          }
      }

      super.setMuiDisable(camstate, vidstate);
   }

   @Override
   void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
      super.setMuiConstraints(camstate, vidstate);
   }

   /**
    * Decodes grabber settings back into the camera state and adjstate: bit depth and packing from
    * the format, trigger input and mode from PRINC, and integration and frame rate from exsync,
    * prin and the PRINC shift field.
    */
   @Override
   void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {

   ((DuncanTech3100State)camstate).resolution = vidstate.vidformat.dat.pixbits[0][0][1];
   // Grab of bit-packing resolution.
   if (vidstate.vidformat.dat.pixbits[0][0][1] > 8){
      // The packing flag is bit 0x1000 of pixmems. bitdepthToFormat writes 4101 (0x1005) when
      // packed and 1 or 2 otherwise. At 8 bits the previous bitpack value is left as it was.
      adjstate.bitpack = ((vidstate.vidformat.dat.pixmems[0]&0x1000) != 0) ? 1 : 0;
   }

   // grab state of trigger mode
   switch (vidstate.xcdxxformat.PRINC & 0x13) {
         // Only PRINC bits 0x10, 0x2 and 0x1 are examined, and all eight resulting values are
         // listed. Example: PRINC 0x13 gives 19, falling edge single shot; PRINC 0x02 gives free
         // running.
         case 0:
         case 16:						 // snap button
            adjstate.triginput = 'b';
            adjstate.trigmode = 's';
            break;
         case 1:	// rising edge
         case 3:
            adjstate.triginput = '+';
            adjstate.trigmode = 's';
            break;
         case 2:		// free running
         case 18:
            adjstate.triginput = 'n';
            adjstate.trigmode = 'c';
            break;
         case 17:	// falling edge
         case 19:
            adjstate.triginput = '-';
            adjstate.trigmode = 's';
         	break;
         default:
            break;
      }

      // The clock period.
      double clockrate = 512.0/adjstate.camclock;
      // On CL2E1 models a tick lasts twice as long, 1024/camclock.
      if (fpgaCL2E1Series(model)) {
    	  clockrate = 1024.0/adjstate.camclock;
      }
      
      // The 0xFFFF masks undo the sign extension of the 16-bit counts that ratecalc stores through
      // a short cast, so a stored -15536 reads back as 50000.
      int temp0 = (vidstate.xcdxxformat.exsync & 0xFFFF); // Integration setting
      int temp1 = (vidstate.xcdxxformat.prin & 0xFFFF);	 // Frame setting.
      // PRINC bits 7 to 9 hold the shift count, 0 to 7, written by ratecalc.
      int temp2 = ((vidstate.xcdxxformat.PRINC & 0x0380) >> 7);	// shift bits
      
      // compute shift offset
       double shiftoffset = Math.pow(2.0, temp2);
      
      // compute integration and remaining frame times
      double inttime_ms = (temp0 * clockrate * shiftoffset);
      // Example: exsync 50000, prin 10000 and shift 1 give 100000 and 20000 ticks of clockrate.
      // The frame rate becomes 1/(120000*clockrate), the reciprocal of integration and remaining
      // frame time together.
      double frametime_ms = (temp1 * clockrate * shiftoffset);
      
      // update integration and frame the rate
      adjstate.integration = inttime_ms;
      adjstate.framerate = 1.0 / (inttime_ms + frametime_ms);

      framemode(vidstate);
   }

   /**
    * Sets both pixbits entries to the camera resolution, then picks pixmems and the fourth entry
    * of xviddim and xdatdim. 8 bits gives 1 and 4, packed 10 bits gives 4101 and 4, and anything
    * else, including 12 bits or packing off, gives 2 and 2. Packing needs a CL2E1 model or
    * XXAP.okObscureRD(), bitpack 1 and exactly 10 bits.
    */
   private void bitdepthToFormat(
      DuncanTech3100State camstate, Kpxvidstate vidstate)
   {
      // Set the bit depth of the capture format.
      // Called by cameraToFormatAndWidgets and widgetsToCameraAndFormat.
      vidstate.vidformat.dat.pixbits[0][0][0] = camstate.resolution;
      vidstate.vidformat.dat.pixbits[0][0][1] = camstate.resolution;
      
      // Bit packing only with 10 bits.
      if (camstate.resolution == 8) {
         vidstate.vidformat.dat.pixmems[0] = 1;
         vidstate.vidformat.xviddim[3] = 4;
         vidstate.vidformat.xdatdim[3] = 4;
      } else if ((fpgaCL2E1Series(model) || XXAP.okObscureRD()) &&
               adjstate.bitpack == 1 &&
               camstate.resolution == 10) {
         vidstate.vidformat.dat.pixmems[0] = 4101;
         vidstate.vidformat.xviddim[3] = 4;
         vidstate.vidformat.xdatdim[3] = 4;
      } else {
         vidstate.vidformat.dat.pixmems[0] = 2;
         vidstate.vidformat.xviddim[3] = 2;
         vidstate.vidformat.xdatdim[3] = 2;
      }
   }

   /**
    * Applies a camera state: format bits first, then the CL2E1 clock, then either rate registers
    * for modes 101, 108 and 112 or a fallback for every other mode. The fallback is single shot
    * with no trigger input, PRINC bits 0x1 and 0x2 cleared and 0x4 set. framemode then derives
    * fieldperiodicity.
    */
   @Override
   void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
   {
      bitdepthToFormat(((DuncanTech3100State)camstate),vidstate);

      // Grab the clock speed.
      if (fpgaCL2E1Series(model)) {
    	  // Set before ratecalc reads camclock below.
    	  adjstate.camclock = 2.8636E07;
      }
      
      // Trigger modes in which the frame grabber controls the exposure.
      if (((DuncanTech3100State)camstate).triggerMode == 101 
    	|| ((DuncanTech3100State)camstate).triggerMode == 108 
       || ((DuncanTech3100State)camstate).triggerMode == 112) {

            // trt is the floor on remaining-frame ticks that ratecalc uses on non-CL2E1 models.
            // Mode 101 lowers it to 0 and also zeroes integration.
            if (((DuncanTech3100State)camstate).triggerMode == 101) {
               adjstate.integration = 0.0;
               adjstate.trt = 0;
            } else
               adjstate.trt = 3684;
            
            ratecalc(camstate, vidstate);
      } else {
         adjstate.trigmode = 's';	// Single shot.
         adjstate.triginput = 'n';
         vidstate.xcdxxformat.PRINC &= ~1;
         vidstate.xcdxxformat.PRINC &= ~2;
         vidstate.xcdxxformat.PRINC |= 4;
      } 
      framemode(vidstate);
   }

   @Override
   void widgetsToCameraAndFormat(
       CameraState camstate, Kpxvidstate vidstate, Object source)
    {
      // Clearing PRINC first means every bit set below comes only from adjstate.
      vidstate.xcdxxformat.PRINC = 0;
      vidstate.xcdxxformat.EXSYNC = 0;
	  // Any trigger input other than 'n' forces continuous mode, which sets 0x2 below. For 'b' the
	  // switch clears that bit again.
	  if (adjstate.triginput != 'n') {
         // With a trigger input, force the mode to continuous.
         adjstate.trigmode = 'c';
	  }
      if (adjstate.trigmode == 'c') {
         // Continuous mode.
         vidstate.xcdxxformat.PRINC |= 2;
      }

      bitdepthToFormat(((DuncanTech3100State)camstate),vidstate);

      // A changed integration resets the frame rate to its maximum.
      if (source == ni_integrationtime) {
          adjstate.framerate = adjstate.maxframerate;
      }

      // Resulting low PRINC bits: '+' gives 0x3, '-' gives 0x13, 'b' clears 0x3, and 'n' clears
      // only 0x1, so continuous mode keeps 0x2. These are the patterns that
      // formatToCameraAndWidgets decodes.
      switch (adjstate.triginput) {
         case '+':
            vidstate.xcdxxformat.PRINC |= 2;
            vidstate.xcdxxformat.PRINC |= 1;
            vidstate.xcdxxformat.PRINC &= ~0x10;
            break;
         case '-':
            vidstate.xcdxxformat.PRINC |= 2;
            vidstate.xcdxxformat.PRINC |= 1;
            vidstate.xcdxxformat.PRINC |= 0x10;
            break;
         case 'b':
            vidstate.xcdxxformat.PRINC &= ~1;
            vidstate.xcdxxformat.PRINC &= ~2;
            break;
         case 'n':
            vidstate.xcdxxformat.PRINC &= ~1;
            break;
         default:
            break;
      }
      // calculate integration and frame rate for the triggered modes
      if (((DuncanTech3100State)camstate).triggerMode == 101
    	|| ((DuncanTech3100State)camstate).triggerMode == 108 
       || ((DuncanTech3100State)camstate).triggerMode == 112) {
          
          // Same split by trigger mode as in cameraToFormatAndWidgets, but here ratecalc runs
          // before integration and trt are set for modes 101 and 108.
          ratecalc(camstate, vidstate);
          
    	   if (((DuncanTech3100State)camstate).triggerMode == 101) {
     			adjstate.integration = 0.0;
     			adjstate.trt = 0;
     		} else {
     			adjstate.trt = 3684;
     		}
     	    
      } else {
         // Modes outside 101, 108 and 112 override the widget choices. framemode maps the 0x4 bit
         // set here to fieldperiodicity 1.
         adjstate.trigmode = 's';	// Single shot.
         adjstate.triginput = 'n';
         vidstate.xcdxxformat.PRINC &= ~1;
         vidstate.xcdxxformat.PRINC &= ~2;
         vidstate.xcdxxformat.PRINC |= 4;
      } 
      framemode(vidstate);
   }

    /**
     * Converts adjstate.integration and adjstate.framerate into tick counts of at most 16 bits in
     * exsync and prin, plus a shift in PRINC bits 7 to 9. It then rewrites adjstate.framerate with
     * the rate those counts really give, so the widget shows the achievable value.
     */
    private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
    	DuncanTech3100State camstt = (DuncanTech3100State)camstate;

    	vidstate.xcdxxformat.prin	 &= ~0x380;
    	vidstate.xcdxxformat.exsync &=  ~0;

    	if (adjstate.trigmode == 'c') {
    		// Continuous mode.
    		vidstate.xcdxxformat.PRINC |= 2;
    	}

      // The clock period.
      double clockrate = 512.0/adjstate.camclock;
      if (fpgaCL2E1Series(model)) {
    	  clockrate = 1024.0/adjstate.camclock;
      }
      
      double t3 = 1.0;
      double divisor = 1.0;
      int right = 0;	// Number of bits the tick counts are shifted.
	  
      // Period of exposure/integration.
      double integration = adjstate.integration;
      // Integration by mode: 101 uses none, 112 uses exposuregang divided by 1000, and every other
      // mode uses the widget value.
      if (camstt.triggerMode == 101) {
         integration = 0.0;
      } else if (camstt.triggerMode == 112) {
            integration = camstt.exposuregang / 1000.0 ;
      }
      // Integration ticks.
      double t2 = Math.max(0.0, integration)
                    / clockrate;
      // Remaining frame ticks.
      double t1 = 1.0/(clockrate * adjstate.framerate) - t2;
      // Minimum of the remaining frame ticks.
      double trt;
      // Remaining-frame ticks never drop below 2400 (1.25*1920) on CL2E1 models or adjstate.trt
      // elsewhere, which caps the frame rate. A request above that cap is lowered.
      if (fpgaCL2E1Series(model))
    	  trt = Math.max(1.25 * 1920, t1); 
      else
    	  trt = Math.max(adjstate.trt, t1);

      // Shift the tick counts until they fit in 16 bits.
      while (right < 7 && ((int) t2 > 65535 || (int) trt > 65535)) {
         // Each halving is undone in hardware by the shift count. The limit of 7 keeps the count
         // inside the three-bit field at 0x380. Example: t2 100000 and trt 20000 take one pass,
         // giving 50000, 10000 and right 1.
         t2 /= 2.0;
         trt /= 2.0;
         right++;
      }
      // Clamping keeps each count between 1 and 65535 even when seven halvings were not enough.
      // With the example counts, framerate becomes 1/(60000*clockrate*2).
      double frameticks = Math.max(1.0, Math.min(trt, 65535.0));
      double intticks = Math.max(1.0, Math.min(t2, 65535.0));
      //adjusted frame rate
      adjstate.framerate = 1.0/((frameticks + intticks) * clockrate * Math.pow(2.0, right));
          
      // Old shift bits are cleared before the new shift is ORed in.
      vidstate.xcdxxformat.PRINC &= ~0x380;
      vidstate.xcdxxformat.PRINC |= right << 7;  
      
      // The short cast keeps the low 16 bits, so counts above 32767 are stored as negative shorts.
      // formatToCameraAndWidgets masks them back.
      vidstate.xcdxxformat.exsync = (short) IntX.round(intticks);
      vidstate.xcdxxformat.prin  = (short) IntX.round(frameticks);
   }

    /**
     * Maps PRINC and trigmode to fieldperiodicity. The tests run in order, so bit 0x4 beats the
     * trigger bits. Bit 0x4 gives 1; bit 0x1 with 'c' gives 8; bit 0x1 with 's' gives 2; low bits
     * equal to 2 give 1; low bits clear give 4. Bit 0x1 with any other trigmode leaves the value
     * unchanged. Example: input '-' forces 'c', so the result is 8.
     */
    private void framemode(Kpxvidstate vidstate) {
	  if ((vidstate.xcdxxformat.PRINC & 4) == 4)
      {
		  vidstate.vidformat.is.fieldperiodicity = 1;
      }
      else if (((vidstate.xcdxxformat.PRINC & 1) ==
    	                                        1) && adjstate.trigmode == 'c' )
      {	// Triggered, continuous.
    	  vidstate.vidformat.is.fieldperiodicity =  8;
      }
      else if ((vidstate.xcdxxformat.PRINC & 1) ==
              1 && adjstate.trigmode == 's')
      {	// Triggered, single shot.
          vidstate.vidformat.is.fieldperiodicity = 2;
      }
      else if ((vidstate.xcdxxformat.PRINC & 3) == 2)	
      {	// Free running.
    	  vidstate.vidformat.is.fieldperiodicity =  1;
      }
      else if ((vidstate.xcdxxformat.PRINC & 3) == 
    		   0) 
      {	// Snap button.
    	  vidstate.vidformat.is.fieldperiodicity =  4;
      }
   }

   // Callback for actions of this panel's widgets and dialogs.
   @Override
   public void muiAction(Object source, Object arg, Object extra) {
   // Handle a press of the "White Bal." button 
   if ( arg instanceof MuiButton && ((MuiButton)arg).getScriptLabel0().equals("White Bal.") ) {
          (new WhiteBalance(this, imageobj, imagevorker, pan_camctrl, (MuiButton)arg, 
        	XxapIpr.aJpxabortNotPopon(getMuiWindow()))).start();
    	   
    	    // The white-balance button is matched by its label and handled before everything else.
    	    // Calibration runs on a new WhiteBalance thread rather than inside this callback.
    	    return;
      }	   
    	  
	  // Possibly close the tip dialog.
      synchronized (this) {
         // When the tip dialog reports back, it is only marked closed, so the next tip request
         // builds a new one.
         if (source instanceof MuiDialog && source == dlg_tip) {
            dlg_tip = null;
            return;
         }
      }

      // This constant matches the extra button flag passed when btn_std was built; other values
      // fall through to the generic handling.
      if (source.equals(btn_std) && arg instanceof Integer) {
         switch (((Integer) arg).intValue()) {
            case 134217728:
               synchronized (this) {
                  if (dlg_tip != null) {
                     dlg_tip.setVisible(true);
                  } else {
                     // The tip text is wrapped to half the screen work width.
                     Frase[] fs =
                        Frase.roff(MuiStyle.largeLabelFont(),
                              MuiAWT.getScreenWorkWidth()/2, mesgTip);
                     dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
                       MuiWindowX.parentMuiWindowOf(this), this, false,
                       new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()),
                       MuiWindowX.parentMuiWindowOf(this).getScriptTitle(), fs,
                       MuiStyle.largeLabelFont());
                  }
               }
               return;
            default:
               break;
         }
      }

      // Input widgets copy their values into adjstate before the base class acts on the change.
      if (source instanceof MuiInput)
         getMuiInput(source);
      super.muiAction1(source, arg);
   }
   
   // return the camera name which is displayed in the frame title
   private String cameraName(int phycod) {
       // Display name for the window title and the control panel; unknown codes give an empty
       // string.
       switch (phycod) {
       case 518:
           return "MS3100";
       case 5634:
           return "MS3100";
       case 5635:
           return "RH1100";           
       case 5636:
           return "MS3100";  
       case 5666:
           return "MS4100";            
       default:
           return "";
       }
   }
   
   /**
    * Runs cameraWhiteCalibrate of the white-balance panel over the centre of the image. The abort
    * handler runs and the button is disabled for the whole time. The finally block ends processing
    * and re-enables the button even if calibration throws.
    */
   class WhiteBalance extends Thread {
	    PIXCIDXXDuncanTech3100Adjust         adjust;
        DuncanTech3100State              camState;
        VideoImageObj                    imageobj;
        ImageVorkerVideo                 imagevorker;
        DuncanTech3100Control            camCtrl;
        MuiButton                        btn;
        Jpxabort                         abort;

      public WhiteBalance(PIXCIDXXDuncanTech3100Adjust adjust,
                     VideoImageObj image, ImageVorkerVideo ivw,
                     DuncanTech3100Control camCtrl, MuiButton btn,
                     Jpxabort abort) {
        // Created in the application's process thread group under a prefixed thread name.
        super(MuiSystem.theProcessThreadGroup(), null,
                MuiSystem.theThreadNamePrefix+"-PIXCIDXXDuncanTech3100Adjust.WhiteBalance");
        this.adjust   = adjust;
        this.camCtrl = camCtrl;	
        this.imageobj
                      = image;
        this.imagevorker
                      = ivw;
        this.camState = (DuncanTech3100State) camCtrl.getState();
         this.btn      = btn;
        this.abort    = abort;
      }

      @Override
      public void run()
      {
       try {

            if (abort != null)
               abort.startProcessing(MuiWindowX.parentMuiWindowOf(adjust) != null
                                     ? MuiWindowX.parentMuiWindowOf(adjust).getTitle()
                                     : null);
            if ( btn != null )
                btn.setActive(false, 1);
            // Use the middle third (in each dimension) of the image window.
            Jpxywindow imdim = imageobj.getImdim();
            // Example: sex 1200 and sey 900 give nwx 400, sex 800, nwy 300 and sey 600.
            // Multiplication happens before the integer division.
            imdim.nwx = imdim.sex*1/3;
            imdim.sex = imdim.sex*2/3;
            imdim.nwy = imdim.sey*1/3;
            imdim.sey = imdim.sey*2/3;
            ((WhiteBalance2Panel)pan_whitebalance2).cameraWhiteCalibrate(
                    imageobj, abort, imdim, camCtrl, 0);
         } finally {
            if (abort != null)
               abort.endProcessing();
            if (btn != null)
                btn.setActive(true, 0);
         }
      }
   }
   /**
    * Adapts the generic white-balance panel: a single "N/A" mode entry, no standard filter, and
    * fixed presets chosen in enumModeParms.
    */
   class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
        public WhiteBalance2Panel(CameraControlPanel camctrl, Kpxlib kpxlib,
               VideoImageObj image, ImageVorkerVideo ivw,
               PIXCIDXXWhiteBalanceParms abwbparm,
               int options) {
             super(camctrl, kpxlib, image, ivw, abwbparm, options
                      | 0
              );
          }
          @Override
          protected String[] _sqmodes() {
             return new String[] {"N/A"};
          }
          @Override
          protected int _nsqmodes() { return 1; }
          @Override
          protected String nameOfStdFilter() {
             // No standard filter.
             return null;
          }
          @Override
          protected boolean enumModeParms(
              int index, PIXCIDXXWhiteBalanceParms.WBC wbc)
          {
             // indexToTriplet packs three bytes, and -1 ends the enumeration. Example: triplet
             // 0x010203 gives mode 1, spec 2 and abmode 3.
             if (indexToTriplet(index) == -1)
                return false;
             int mode = ((indexToTriplet(index))>>16)&0xFF;
             int spec = ((indexToTriplet(index))>>8)&0xFF;
             int abmode = ((indexToTriplet(index))>>0)&0xFF;
             wbc.vidimage = new Kpxvidimage();
             wbc.vidimage.bp.arg[0] = 0;
             // The preset is chosen by mode*_ncqmodes()+spec. Cases come in pairs: each odd case
             // uses the references of the even case before it and adds saturation 1.1 in
             // csintorgb, saturation 110 and cs.mode 1. Any other value gets plain defaults.
             switch (mode*_ncqmodes()+spec) {
             case 2:
                 wbc.vidimage.wb.brightreference[0][0] = 182;
                 wbc.vidimage.wb.brightreference[0][1] = 347;
                 wbc.vidimage.wb.brightreference[0][2] = 394;
                 wbc.vidimage.wb.brighttarget[0][0] = 394;
                 wbc.vidimage.wb.darkreference[0][0] = 0;
                 wbc.vidimage.wb.gamma[0][0] = 1000;
                 wbc.saturation = 100;
                 wbc.vidimage.cs.mode = 0;
                 wbc.vidimage.cs.order = 1;
                 wbc.vidimage.wb.mode  = 3;
                 break;
             case 3:
                 wbc.vidimage.wb.brightreference[0][0] = 182;
                 wbc.vidimage.wb.brightreference[0][1] = 347;
                 wbc.vidimage.wb.brightreference[0][2] = 394;
                 wbc.vidimage.wb.brighttarget[0][0] = 394;
                 wbc.vidimage.wb.darkreference[0][0] = 0;
                 wbc.vidimage.wb.gamma[0][0] = 1000;
                 setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
                 wbc.saturation = 110;
                 wbc.vidimage.cs.mode = 1;
                 wbc.vidimage.cs.order = 1;
                 wbc.vidimage.wb.mode  = 3;
                 break;
             case 4:
                 wbc.vidimage.wb.brightreference[0][0] = 439;
                 wbc.vidimage.wb.brightreference[0][1] = 679;
                 wbc.vidimage.wb.brightreference[0][2] = 406;
                 wbc.vidimage.wb.brighttarget[0][0] = 679;
                 wbc.vidimage.wb.gamma[0][0] = 1000;
                 wbc.saturation = 100;
                 wbc.vidimage.cs.mode = 0;
                 wbc.vidimage.cs.order = 1;
                 wbc.vidimage.wb.mode = 3;
                 break;
             case 5:
                 wbc.vidimage.wb.brightreference[0][0] = 439;
                 wbc.vidimage.wb.brightreference[0][1] = 679;
                 wbc.vidimage.wb.brightreference[0][2] = 406;
                 wbc.vidimage.wb.brighttarget[0][0] = 679;
                 wbc.vidimage.wb.gamma[0][0] = 1000;
                 setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
                 wbc.saturation = 110;
                 wbc.vidimage.cs.mode = 1;
                 wbc.vidimage.cs.order = 1;
                 wbc.vidimage.wb.mode = 3;
                 break;
             case 6:
                 wbc.vidimage.wb.brightreference[0][0] = 601;
                 wbc.vidimage.wb.brightreference[0][1] = 483;
                 wbc.vidimage.wb.brightreference[0][2] = 236;
                 wbc.vidimage.wb.brighttarget[0][0] = 601;
                 wbc.vidimage.wb.darkreference[0][0] = 0;
                 wbc.vidimage.wb.gamma[0][0] = 1000;
                 wbc.saturation = 100;
                 wbc.vidimage.cs.mode = 0;
                 wbc.vidimage.cs.order = 1;
                 wbc.vidimage.wb.mode = 3;
                 break;
             case 7:
                 wbc.vidimage.wb.brightreference[0][0] = 601;
                 wbc.vidimage.wb.brightreference[0][1] = 483;
                 wbc.vidimage.wb.brightreference[0][2] = 236;
                 wbc.vidimage.wb.brighttarget[0][0] = 601;
                 wbc.vidimage.wb.darkreference[0][0] = 0;
                 wbc.vidimage.wb.gamma[0][0] = 1000;
                 setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
                 wbc.saturation = 110;
                 wbc.vidimage.cs.mode = 1;
                 wbc.vidimage.cs.order = 1;
                 wbc.vidimage.wb.mode = 3;
                 break;
             default:
                 wbc.vidimage.cs.mode = 0;
                 wbc.vidimage.cs.order = 1;
                 wbc.vidimage.wb.mode = 3;
                 wbc.vidimage.wb.gamma[0][0] = 1000;	// full gamma
                 wbc.saturation = 100;
                 break;
             }
             // ccintorgb is the identity unless cs.mode is nonzero and saturation is exactly 100;
             // in that case it copies csintorgb.
             if (wbc.vidimage.cs.mode == 0) {
                 setIdentity(wbc.ccintorgb);
             } else if (wbc.saturation != 100) {
                 setIdentity(wbc.ccintorgb);
             } else {
                 LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
             }

             // Copy the first entries to all colors of both sets.
             for (int j = 0; j < 2; ++j) {
                // Spreads channel 0 of set 0 across all three channels of both sets for gamma,
                // dark reference and bright target. Bright references keep their per-channel
                // values and are only copied from set 0 to set 1.
                wbc.vidimage.wb.gamma[j][0]
                   = wbc.vidimage.wb.gamma[j][1]
                   = wbc.vidimage.wb.gamma[j][2]
                   = wbc.vidimage.wb.gamma[0][0];
                wbc.vidimage.wb.darkreference[j][0]
                   = wbc.vidimage.wb.darkreference[j][1]
                   = wbc.vidimage.wb.darkreference[j][2]
                   = wbc.vidimage.wb.darkreference[0][0];
                wbc.vidimage.wb.brighttarget[j][0]
                   = wbc.vidimage.wb.brighttarget[j][1]
                   = wbc.vidimage.wb.brighttarget[j][2]
                   = wbc.vidimage.wb.brighttarget[0][0];
                wbc.vidimage.wb.brightreference[j][0] = wbc.vidimage.wb.
                   brightreference[0][0];
                wbc.vidimage.wb.brightreference[j][1] = wbc.vidimage.wb.
                   brightreference[0][1];
                wbc.vidimage.wb.brightreference[j][2] = wbc.vidimage.wb.
                   brightreference[0][2];
             }
             return true;
         }
     }
}
