/*
 * Builds a capture-adjust window for one imaging-board unit, with the camera driven through a
 * KodakMegaplusControl2 panel, and translates between the window's trigger, rate and exposure
 * widgets and the board's packed format words. The constructor restores per-unit state from the
 * shared PIXCIDXXKodak168IParms.keeper, builds widgets bound to adjstate and the camera state, and
 * lays them out; dispose writes the state back. Widget changes flow through muiAction and
 * getMuiInput into adjstate. widgetsToCameraAndFormat packs adjstate and the camera state into
 * initialargs and pxform, and formatToCameraAndWidgets unpacks them, so the two must keep the same
 * bit layout.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXKodak168IAdjust2
   extends XCAPCaptureAdjust2
   implements MuiInputee
{
   /**
    * Same object as the base class's camctrl, kept with its concrete type so its trigger-mode list
    * and RS-232 parameters can be reached.
    */
   KodakMegaplusControl2 pan_camctrl;
   /**
    * Board-side trigger settings. While the window is open this is a clone of the keeper's copy,
    * and dispose copies it back.
    */
   PIXCIDXXKodak168IState adjstate = null;
   /**
    * card switches between the Capture and Preset pages; card0 holds the Capture page's Buf, Res
    * and Trig tabs and is switched to Trig when trigger controls become active.
    */
   MuiCard card, card0;
   MuiListInput lst_triggermode;
   MuiDoxInput dox_mode;
   /**
    * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
    * them at a time.
    */
   MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
   MuiFlip flp_framerate;
   MuiListInput lst_triggerinput;
   public PIXCIDXXKodak168IAdjust2(MuiFrame muiframe,
      Kpxlib kpxlib, VideoImageObj vi,
      ImageVorkerVideo worker,
      int init_flags,
      int parms_flags,
      String camname)
   {
      super(muiframe, kpxlib, vi, worker, true, init_flags);

      // Init flag bit 0x1, or an empty slot for this unit, starts from default settings; otherwise
      // the saved settings are cloned so edits stay local until dispose.
      if (((init_flags & 1) != 0) ||
         (PIXCIDXXKodak168IParms.keeper.adjstate[getUnitID()] == null))
         adjstate =
            (PIXCIDXXKodak168IState) (captadjparms =
                   new PIXCIDXXKodak168IState());
      else
         adjstate =
            (PIXCIDXXKodak168IState) (captadjparms = (PIXCIDXXKodak168IState)
                  PIXCIDXXKodak168IParms.keeper.adjstate[getUnitID()].clone());

      // The same flag resets the saved camera state, while the RS-232 parameters are reset
      // separately by flag bit 0x4.
      if (((init_flags & 1) != 0) ||
         (PIXCIDXXKodak168IParms.keeper.camstate[getUnitID()] == null))
         PIXCIDXXKodak168IParms.keeper.camstate[getUnitID()] =
            new KodakMegaplusState();

      if (((init_flags & 4) != 0) ||
         (PIXCIDXXKodak168IParms.keeper.rs232parm[getUnitID()] == null))
         PIXCIDXXKodak168IParms.keeper.rs232parm[getUnitID()] =
            new RS232SerialControlParms();

      // The panel works on a clone, and dispose stores the panel's state back into the keeper.
      camstate =
         (KodakMegaplusState) (PIXCIDXXKodak168IParms.
                 keeper.camstate[getUnitID()]).clone();
      // Flag bit 0x40 passes NOSHOWANDTELL to the control panel.
      camctrl = pan_camctrl = new KodakMegaplusControl2(this,
            	(KodakMegaplusState) camstate,
            	PIXCIDXXKodak168IParms.keeper.rs232parm[getUnitID()],
            	"16.8i", (init_flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

      MoiFrases fr = new MoiFrases(getClass());

      // Mirrors the camera's trigger mode; muiAction forwards selections to the control panel's
      // own list rather than storing them here.
      lst_triggermode =
         new MuiListInput(this,
            			new RefIntVar(((KodakMegaplusState) camstate).trigMode),
            			fr,
            			"Camera Trigger Mode",
            			MuiStyle1.intWidth,
            			true,
            			32);
      lst_triggermode.addItem(fr, "Continuous",
         IntX.CC('C', 'S'));
      lst_triggermode.addItem(fr, "Controlled",
         IntX.CC('C', 'D'));
      lst_triggermode.addItem(fr, "Trigger",
         IntX.CC('T', 'R'));
      lst_triggermode.fixVar();
		lst_triggermode.setTip(fr, "Camera's operating mode; a duplicate of the Trigger Mode control for convenience. See the Redlake (Kodak) MASD camera's manual for more information.");

      // Chooses between single-shot and continuous board-generated pulses, stored as 's' or 'c' in
      // adjstate.trigmode.
      dox_mode =
         new MuiDoxInput(this,
            			new RefIntVar(adjstate.trigmode),
            			-1,
            			true,
            			131072);
      dox_mode.add(fr, "Single Shot", 's', true);
      dox_mode.add(fr, "Continuous", 'c', true);
      dox_mode.fixVar();
		dox_mode.setTip(fr, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

      lst_triggerinput =
         new MuiListInput(this,
            			new RefIntVar(adjstate.triginput),
            			fr,
            			"Trigger Input",
            			MuiStyle1.intWidth,
            			true,
            			32);
      lst_triggerinput.addItem(fr, "None", 'n');
      lst_triggerinput.addItem(fr, "Rising Edge", '+');
      lst_triggerinput.addItem(fr, "Falling Edge", '-');
      lst_triggerinput.fixVar();
		lst_triggerinput.setTip(fr, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

      // Constrained to the range 0.002 up to adjstate.frameratemax, with the maximum read once
      // when the widget is built.
      ni_framerate =
         new MuiNumInput(this,
            			fr,
            			"Controlled Frame Rate",
            			null,
            			new RefDblVar(adjstate.framerate),
            			new MoiConstraintDblFreq(0.002, adjstate.frameratemax),
            			new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786438, 262144, 262144),
            			new MoiIncDecDbl(1.0),
            			MuiStyle1.intWidth,
            			-1069481952);
		ni_framerate.setTip(fr, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

      ni_trigerate =
         new MuiNumInput(this,
            			fr,
            			"Min. Retrigger Period",
            			null,
            			new RefDblVar(adjstate.framerate),
            			new MoiConstraintDblFreq(0.002, adjstate.frameratemax),
            			new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786528, 64, 262144),
            			new MoiIncDecDbl(0.1),
            			MuiStyle1.intWidth,
            			-1069481952);
		ni_trigerate.setTip(fr, "The minimum period after application of one trigger during which any additional triggers are ignored.");

      // The upper bound is the largest count at the top prescaler: 65536 counts times 2^7 times
      // 0.0512 ms per line clock (1024 / 20 MHz), about 429497 ms.
      ni_exposure =
         new MuiNumInput(this,
            			fr,
            			"Controlled Exposure",
            			null,
            			new RefDblVar(adjstate.exposure),
            			new MoiConstraintDblTime(adjstate.expmin, (Math.pow(2, 16) * Math.pow(2, 7) * 0.0512)),
            			new MoiStrDblTime('f', 3, MuiStyle1.intWidth, 6, 2, 2),
            			new MoiIncDecDbl(1.0),
            			MuiStyle1.intWidth,
            			-1069481952);
		ni_exposure.setTip(fr, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

      // Shows ni_trigerate ('t') when an edge trigger is selected and ni_framerate ('f')
      // otherwise; setMuiDisable picks the side.
      flp_framerate = new MuiFlip();
      flp_framerate.addFlip('f', ni_framerate);
      flp_framerate.addFlip('t', ni_trigerate);

      // Copies the freshly built widget values into adjstate before setMuiDisable reads
      // adjstate.triginput to choose the flip side and the enable states.
      getMuiInput(null);
      setMuiDisable(camstate);

      MuiBoxN box_triggers = new MuiBoxN(fr, "Trigger", new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box_triggers, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggermode);
      AwtX.gridBagAdd(box_triggers, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
      AwtX.gridBagAdd(box_triggers, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
      AwtX.gridBagAdd(box_triggers, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
      AwtX.gridBagAdd(box_triggers, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
                      MuiStyle.getScaledVerticalInsets(50));

      MuiBoxN box_res = new MuiBoxN(fr, "Resolution", new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
         GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
		   MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
         GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

      card0 = new MuiCard(393216);
      card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
      card0.addCard(fr, "Res", "Capt Res", box_res);
      card0.addCard(fr, "Trig", "Capt Trig", box_triggers);

      card = new MuiCard(1310720);
      card.addCard(fr, "Capt", new MuiBox1(fr, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
      card.addCard(fr, "Preset", pan_saved);

      swingSetLayout(new BorderLayout());
      swingAdd(BorderLayout.CENTER,
         new MuiBox1(camname, pan_camctrl));

      // The left box is titled with the board name when no video object is given, and otherwise
      // with the configured model for that unit.
      swingAdd(BorderLayout.WEST,
         new MuiBox1(
				(vi == null) ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(vi.getUnitID()), true),
				card));

      pack();
      setVisible(true);
      super.setHooks();
   }
   public void dispose()
   {
      // Saves the panel's camera state, RS-232 parameters and a clone of adjstate into this unit's
      // keeper slots before disposing the panel. The next window for the unit then resumes from
      // them unless its init flags ask for defaults.
      if (pan_camctrl != null)
      {
         try
         {
            // If the panel's state is not a KodakMegaplusState, the cast fails and the previously
            // saved camera state is kept.
            PIXCIDXXKodak168IParms.keeper.camstate[getUnitID()] =
               (KodakMegaplusState) pan_camctrl.getCameraState();
         }
         catch (ClassCastException e)
         {
         }
         PIXCIDXXKodak168IParms.keeper.rs232parm[getUnitID()] =
            (RS232SerialControlParms) pan_camctrl.getRS232Parms();
         PIXCIDXXKodak168IParms.keeper.adjstate[getUnitID()] =
            (PIXCIDXXKodak168IState) adjstate.clone();
      }
      if (pan_camctrl != null)
      {
         pan_camctrl.dispose();
      }
      super.dispose();
   }
   public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

/* Set variable from Mui widget.
 * source = ComponentObj of widget we are getting, or null to get ALL widgets.
 */
   void getMuiInput(Object source)
   {
      // Trigger mode, exposure and trigger input are read on every call, whichever widget changed.
      adjstate.trigmode = dox_mode.getTheVar().get();
      adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
      adjstate.triginput = lst_triggerinput.getTheVar().get();
      // Both rate widgets write adjstate.framerate, so only the changed one is read. With a null
      // source both are read, and ni_trigerate, read last, sets the value.
      if ((source == null) || (source == ni_framerate))
         adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
      if ((source == null) || (source == ni_trigerate))
         adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
      super.getMuiInput(source);
   }
   void setMuiInput()
   {
	   // Both rate widgets receive the same framerate value.
	   lst_triggermode.updateVar(((KodakMegaplusState) camstate).trigMode);
	   dox_mode.updateVar(adjstate.trigmode);
      ni_framerate.updateVar(adjstate.framerate);
      ni_trigerate.updateVar(adjstate.framerate);
      ni_exposure.updateVar(adjstate.exposure);
      lst_triggerinput.updateVar(adjstate.triginput);
      super.setMuiInput();
   }

/* Update the controls given the current state of the camera controller. */
   void setMuiDisable(CameraState camstate,
                  Jxcformat jxcformat,
                  Jpxcamcard jpxcamcard,
                  Jpxvidmode jpxvidmode)
   {
      KodakMegaplusState kcs = (KodakMegaplusState) camstate;

      // The camera trigger list is usable only while the panel reports its channel open or
      // offline.
      lst_triggermode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
      // Previous enable states are captured so that any control becoming newly enabled can bring
      // the Trig tab forward below.
      boolean oldreg = dox_mode.getActive();
      boolean oldframe = ni_framerate.getActive();
      boolean oldexp = ni_exposure.getActive();
      boolean oldinput = lst_triggerinput.getActive();
      boolean oldrate = ni_trigerate.getActive();
      boolean oldtrigger = pan_camctrl.isChannelOpenOrOffline();
      // Rules by camera trigger mode: 'CS' disables the board trigger options, the rate applies to
      // 'CD' and 'TR', and exposure applies only to 'CD'. Each also needs the channel open or
      // offline.
      dox_mode.setActive(oldtrigger && kcs.trigMode != IntX.CC('C', 'S'), 0);
      ni_framerate.setActive(oldtrigger && ((kcs.trigMode == IntX.CC('C', 'D')) ||
                            						(kcs.trigMode == IntX.CC('T', 'R'))), 0);
      ni_exposure.setActive(oldtrigger && (kcs.trigMode == IntX.CC('C', 'D')),0);
      lst_triggerinput.setActive((oldtrigger && (kcs.trigMode != IntX.CC('C', 'S'))), 0);
		// The retrigger period depends only on the trigger input: it is active for a rising '+' or
		// falling '-' edge, regardless of channel state.
		ni_trigerate.setActive((adjstate.triginput == '+') || (adjstate.triginput == '-'), 0);
      flp_framerate.setFlip((adjstate.triginput == '+') || (adjstate.triginput == '-')
			? 't' : 'f');

      // Bring the trigger controls to front when any of them becomes active
      if (((!oldreg) && (dox_mode.getActive())) ||
         ((!oldframe) && (ni_framerate.getActive())) ||
         ((!oldexp) && (ni_exposure.getActive())) ||
         ((!oldinput) && (lst_triggerinput.getActive())) ||
         ((!oldrate) && (ni_trigerate.getActive())))
      {
      	// The cards may still be null if this runs before the constructor builds them; setCard
      	// errors are ignored, so the tab switch is best effort.
      	try
         {
       	  	if ((card != null) && (card0 != null))
               {
			  	card.setCard("Capt");
				card0.setCard("Trig");
			  }
         }
			catch (IllegalArgumentException ex) { }
      }
      super.setMuiDisable(camstate, jxcformat, jpxcamcard, jpxvidmode);
   }
   void setConstraints(CameraState camstate,
                  Jxcformat jxcformat,
                  Jpxcamcard jpxcamcard,
                  Jpxvidmode jpxvidmode)
   {
      // Adds no rate or exposure constraints for this camera; only the cast is performed.
      KodakMegaplusState kcs = (KodakMegaplusState) camstate;
   }
   void formatToCameraAndWidgets(CameraState camstate,
                  Jxcformat jxcformat,
                  Jpxcamcard jpxcamcard,
                  Jpxvidmode jpxvidmode,
                  Jpxvidparm jpxvidparm)
   {
      // Unpacks the board format into adjstate and the camera state, reversing
      // widgetsToCameraAndFormat. Bit 0x1 with periodic 2 means an edge trigger and 0x10 a falling
      // edge; 0x2 means continuous and 0x4 exposure mode 'N'. Bits 7-9 hold the prescaler, the
      // high half of initialargs[0] the period count, and the high half of initialargs[1] the
      // exposure count less 4.
      KodakMegaplusState kcs = (KodakMegaplusState) camstate;
      adjstate.triginput = 'n';
      if ((jxcformat.pxform.periodic == 2) && ((jpxcamcard.initialargs[0] & 1) == 1))
         {
				if ((jpxcamcard.initialargs[0] & 0x10) != 0)
            	adjstate.triginput = '-';
            else
            	adjstate.triginput = '+';
         }
      if ((jpxcamcard.initialargs[0] & 2) == 0)
         adjstate.trigmode = 's';
      else adjstate.trigmode = 'c';
      if ((jpxcamcard.initialargs[0] & 0x4) == 0)
         kcs.exposeMode = 'P';
      else
         kcs.exposeMode = 'N';
      kcs.bitdepth = jxcformat.pxform.pixbits[0];
		// pre adds back the 4 counts subtracted as preline when packing.
		int pre = 4;
      final double clock_frame = 0.001, clock_line = 1024. / 20000000;
		// Example: an initialargs[1] high half of 996 with preset 0 gives linebase 1000, so
		// exposure is 1000 × 5.12e-5 s = 0.0512 s, stored as 51.2 ms. With a period count of 1000
		// the frame rate is 1 / 0.1024 s ≈ 9.77.
		int linebase_frame = (((jpxcamcard.initialargs[1] >> 16) & 0xFFFF) + pre),
	        linemult_frame = ((jpxcamcard.initialargs[0] >> 16) & 0xFFFF),
	        preset_exposure = (((jpxcamcard.initialargs[0] & 0x380) >> 7));
	   double exposure = (linebase_frame * clock_line * Math.pow(2, preset_exposure)),
	           frame = (linemult_frame * clock_line * Math.pow(2, preset_exposure));
	   adjstate.exposure = exposure * 1000;
      adjstate.framerate = 1 / (exposure + frame);
		// With the camera's shutter 'ON', one line time is added to the frame period.
		if (kcs.shutter == IntX.CC('O', 'N'))
			adjstate.framerate = 1 / (exposure + frame + adjstate.linetime);
      // Continuous pulses off with periodic 1 means free running: the camera mode is forced to
      // 'CS', the rate to its maximum and the board mode to single shot.
      if (((jpxcamcard.initialargs[0] & 0x2) == 0) &&
         (jxcformat.pxform.periodic == 1))
         {
            kcs.trigMode = IntX.CC('C', 'S');
            adjstate.framerate = adjstate.frameratemax;
            adjstate.trigmode = 's';
         }
      return;
   }
   void cameraToFormatAndWidgets(CameraState camstate,
                                 Jxcformat jxcformat,
                                 Jpxcamcard jpxcamcard,
                                 Jpxvidmode jpxvidmode,
                                 Jpxvidparm jpxvidparm)
   {
      // Runs the same packing as a widget change; the null source keeps the frame rate from being
      // reset to its maximum.
      widgetsToCameraAndFormat(camstate, jxcformat, jpxcamcard, jpxvidmode, jpxvidparm, null);
      return;
   }
	protected void updateFromCamera(Object obj)
      {
		// Camera-originated updates go through the same base path as widget updates.
		super.updateFromMui(obj);
		return;
	}
   void widgetsToCameraAndFormat(CameraState camstate,
                                 Jxcformat jxcformat,
                                 Jpxcamcard jpxcamcard,
                                 Jpxvidmode jpxvidmode,
                                 Jpxvidparm jpxvidparm,
                                 Object obj)
   {
      KodakMegaplusState kcs = (KodakMegaplusState) camstate;
      // Both words are rebuilt from zero, so every bit reflects only the current settings.
      jpxcamcard.initialargs[0] = 0; jpxcamcard.initialargs[1] = 0;
      if ((adjstate.trigmode == 'c') && (kcs.trigMode != IntX.CC('C', 'S')))
         jpxcamcard.initialargs[0] |= 2;
      if (kcs.exposeMode != 'P')
         jpxcamcard.initialargs[0] |= 0x4;
      // Editing the exposure resets the frame rate to its maximum, so the period is recomputed
      // from the new exposure.
      if (obj == ni_exposure)
         adjstate.framerate = adjstate.frameratemax;

      final double clock_frame = 0.001, clock_line = 1024. / 20000000;
      // Exposure comes from the camera state in ms, except in 'CD' mode, where the board's own
      // exposure setting is used; both are converted to seconds.
      double exposurebase = kcs.exposure / 1000;
      if (kcs.trigMode == IntX.CC('C', 'D'))
         exposurebase = adjstate.exposure / 1000;
      // Counts are in line-clock ticks of 1024 / 20 MHz = 5.12e-5 s. Example: 51.2 ms gives 1000
      // exposure ticks, and at 10 frames per second the whole frame is 1953.125 ticks, leaving
      // 953.125 for the period, which is floored at 0.
      double exposurecount = exposurebase / clock_line;
      double periodcount = Math.max(0, (1 / (clock_line * adjstate.framerate)) - exposurecount);
      int preset = 0;
		int preline = 4;
      // Halve both counts, raising the prescaler, until they fit in 16 bits
		while (preset < 7)
      {
         // Each step doubles the tick length. Example: an exposure of 200000 ticks halves twice to
         // 50000, giving preset 2.
         if (((int) exposurecount > 65535) || ((int) periodcount > 65535))
         {
            exposurecount /= 2;
            periodcount /= 2;
            preset++;
         }
         else break;
      }
      // After seven halvings, counts that still exceed 16 bits are clamped to 65535.
      if (preset >= 7)
      {
         preset = 7;
         exposurecount = Math.min(exposurecount, 65535);
         periodcount = Math.min(periodcount, 65535);
      }
      if ((kcs.trigMode == IntX.CC('C', 'D')) ||
          (kcs.trigMode == IntX.CC('T', 'R')))
      {
         // In 'CD' and 'TR' the period is raised so frames never repeat faster than frameratemax.
         // With the default 0.47 and preset 0 that is ceil(2.1277 s / 5.12e-5 s) = 41556 ticks.
         // Exposure is held to at least ceil(8 / 2^preset) ticks.
         double retriggertime = 1 / adjstate.frameratemax;
         if ((int) periodcount < Math.ceil(retriggertime /
                  (clock_line * (Math.pow(2, preset)))))
            periodcount = Math.ceil(retriggertime /
                  (clock_line * (Math.pow(2, preset))));
         if ((int) exposurecount < Math.ceil(8 / Math.pow(2, preset)))
            exposurecount = Math.ceil(8 / Math.pow(2, preset));
      }

		// The stored exposure is 4 ticks less than the count, floored at 8, and is read back with
		// 4 added; the 51.2 ms example stores 996. The period is at least 1.
		double exposurepreferred = Math.max(8, (exposurecount - preline));
      double periodpreferred = Math.max(1, periodcount);
      // Layout: exposure in initialargs[1] bits 16-31, prescaler in initialargs[0] bits 7-9,
      // period in initialargs[0] bits 16-31.
      jpxcamcard.initialargs[1] |= ((int) exposurepreferred) << 16;
      jpxcamcard.initialargs[0] |= (preset) << 7;
		jpxcamcard.initialargs[0] |= ((int)periodpreferred) << 16;

		// periodic is 1 for free running or continuous, 4 for single shot under board control, and
		// 2 for an external edge trigger. The edge trigger also sets bits 0x1 and 0x2, plus 0x10
		// for a falling edge; later checks override earlier ones.
		jxcformat.pxform.periodic = 1;
      if ((kcs.trigMode != IntX.CC('C', 'S')) &&
         (adjstate.trigmode == 's'))
         jxcformat.pxform.periodic = 4;
      if ((kcs.trigMode != IntX.CC('C', 'S')) &&
          (adjstate.triginput != 'n'))
         {
            jxcformat.pxform.periodic = 2;
				jpxcamcard.initialargs[0] |= 1;
				jpxcamcard.initialargs[0] |= 2;
				if (adjstate.triginput == '-')
            	jpxcamcard.initialargs[0] |= 0x10;
         }
      // vbfields over vbsecs (100) gives the rate: the chosen frame rate in 'TR' and 'CD',
      // otherwise frameratemax. For example, 10 frames per second gives 1000.
      if ((kcs.trigMode == IntX.CC('T', 'R')) ||
          (kcs.trigMode == IntX.CC('C', 'D')))
			jxcformat.pxform.vbfields = (int) (100 * adjstate.framerate);
      else jxcformat.pxform.vbfields = (int) (100 * adjstate.frameratemax);
      jxcformat.pxform.vbsecs = 100;
      // The timeout is twice ceil(1000 / vbfields), with vbfields floored at 1: 2 for vbfields
      // 1000, and 44 for the default maximum's 47.
      jxcformat.timeout = 2 * (int) Math.ceil(1000.0 / Math.max(1, jxcformat.pxform.vbfields));
      return;
   }
   public void muiAction(Object widget, Object obj, Object extra)
   {

      // A camera trigger-mode change is handed to the control panel's own list and handler, which
      // owns the camera state; the base handler is not called for it.
      if (widget == lst_triggermode)
      {
			pan_camctrl.lst_triggermode.updateVar(lst_triggermode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_triggermode, null);
			return;
		}
      // Other input widgets update adjstate first, so the base handler sees the new values.
      if(widget instanceof MuiInput)
         getMuiInput(widget);
      super.muiAction1(widget, obj);
		return;
	}
}
