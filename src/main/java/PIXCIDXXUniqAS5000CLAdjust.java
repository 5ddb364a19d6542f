/*
 * Builds a capture-adjustment panel for a Camera Link camera and keeps three views of its settings
 * in step: widget values held in adjstate, a camera state edited through a serial control panel,
 * and the frame grabber's format registers in Kpxvidstate. formatToCameraAndWidgets,
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat convert between these views in each
 * direction. Each of them routes trigger and timing settings through ratecalc, which encodes
 * exposure and frame period as 16-bit counts with scaling bits, and through framemode, which
 * derives the field periodicity from the resulting bits; setexp decodes the counts back. Per-unit
 * state lives in the keeper arrays: the constructor clones it in and dispose writes it back. An
 * inner subclass supplies white-balance and color-correction presets for the color model.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * ADjustment panel for the UniqAS5000 camera.
 *
 */

class PIXCIDXXUniqAS5000CLAdjust extends XCAPCaptureAdjustPanel
                            implements MuiInputee
{
   /**
    * Holder of per-unit arrays (camstate, adjstate, camlinkparm, wbparm) indexed by getUnitID().
    * State survives in it between one panel being disposed and the next one being constructed for
    * the same unit.
    */
   final PIXCIDXXUniqAS5000CLParms keeper = PIXCIDXXUniqAS5000CLParms.keeper;

/* Control widgets */

   MuiListInput lst_cammode;
   /**
    * Exposure in milliseconds. It is only used in pulse-width mode ('p'), where the grabber's
    * exsync count sets the pulse length.
    */
   MuiNumInput ni_exposure;
   MuiNumInput ni_framerate;
   /**
    * Bound to adjstate.framerate, the same variable as ni_framerate. Only one of the two is shown
    * at a time, through flp_framerate.
    */
   MuiNumInput ni_trigerate;
   MuiListInput lst_triginput;
   MuiDoxInput dox_trigmode;

   MuiListInput lst_bitpack;	/* bit packing				*/

   /**
    * Holds ni_framerate and ni_trigerate in one layout slot and shows the retrigger widget only
    * for edge trigger inputs.
    */
   MuiFlip flp_framerate;

   /**
    * Panel-local copy of the trigger, exposure, rate and timing-constant values. It is cloned back
    * into keeper.adjstate on dispose.
    */
   PIXCIDXXUniqAS5000CLState adjstate = null;

/* Control panel */

   CameraControlRS232 pan_camctrl;
   /**
    * Title string shown above the serial control panel on the east side of the window.
    */
   String camtitle;
   int model;
   /**
    * Selects the camera name and whether the color widgets and the white-balance tab are created.
    */
   int submodel;

   MuiCard card;
   /**
    * The inner card holds the Buf, Res and Trig tabs. setMuiDisable switches to it when trigger
    * widgets become active.
    */
   MuiCard card0;

   MuiStdBtn btn_std;

   /**
    * Tip dialog opened by the standard button. It is reused while it exists and set to null when
    * it reports closing through muiAction.
    */
   MuiDialog dlg_tip;
   Frase mesgTip;
   /**
    * Trigger box passed to snapParameters by snapExsyncParameters.
    */
   MuiBoxN box_trig;

   public PIXCIDXXUniqAS5000CLAdjust(
      MuiFrame frame,
      Kpxlib kpxlib,
      VideoImageObj kpxlib_imageobj,
      ImageVorkerVideo ivv,
      int options,
      int model,
      int submodel,
      String camtitle)
   { 
      // The superclass is built first, because getUnitID(), used in the keeper lookups below,
      // needs it.
      super(frame, kpxlib, kpxlib_imageobj, ivv, true, options);

      this.camtitle = camtitle;
      this.model = model;
      this.submodel = submodel;

      /* packaged message frases */

      MoiFrases mf = null;

      // Options bit 1, or no saved state for this unit, gives a fresh camera state. Otherwise the
      // saved state is kept.
      if ((((options) & 1) != 0) ||
          ( keeper.camstate[getUnitID()] == null) )
         {
	 keeper.camstate[getUnitID()] = new UniqAS5000CLState();
         }

      // The saved adjustment state is reused only when bit 1 is clear. It is cloned, so edits stay
      // local until dispose stores them.
      if ((((options) & 1) == 0) && (keeper.adjstate[getUnitID()] != null))
         {
         captadjparms = adjstate = (PIXCIDXXUniqAS5000CLState)
                           (keeper.adjstate[getUnitID()]).clone();
         }
      else
         {
	 captadjparms = adjstate = new PIXCIDXXUniqAS5000CLState();
         }

      // Options bit 4 forces fresh serial parms; otherwise the saved ones are reused and marked
      // open when a board is attached, unless ctrlmode is OFFLINE.
      if ((((options) & 4) != 0) ||
          ( keeper.camlinkparm[getUnitID()] == null) )
         {
	 keeper.camlinkparm[getUnitID()] =
		new KxclibCamLinkSerialControlParms(
						   (kpxlib_imageobj != null));
         }
      else
         {
	 // Saved serial parms are reopened only when a board image object exists and the saved camera
	 // state was not used offline.
	 if ( (kpxlib_imageobj != null) && 
		(keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) )
	    {
	    keeper.camlinkparm[getUnitID()].open = 1;
	    }
         }

      // A clone, so the control panel edits its own copy. dispose copies the control panel's state
      // back to keeper.
      camstate = (UniqAS5000CLState) 
				(keeper.camstate[getUnitID()]).clone();

      // Without an image object, placeholder serial parms and a placeholder serial control are
      // used instead of board-backed ones. Options bit 0x40 passes 8192 as the last argument, and
      // the same bit delays setHooks below.
      camctrl = (pan_camctrl = new UniqAS5000CLControl(
						this,
						(UniqAS5000CLState) camstate,
						(kpxlib_imageobj == null)?
  				       nullPxlibCameraLinkSerialControlParms() :
				        keeper.camlinkparm[getUnitID()],
						camtitle,
						cameraName(submodel),
					      (kpxlib_imageobj == null)?
						nullPxlibCameraLinkSerialControl() :
						new KxclibCamLinkSerialControl(
						    kpxlib,
						    getUnitID()),
						((options & 0x00000040) != 0)?
						8192 : 0 )
			);

/* Add widgets */

      mf = new MoiFrases(getClass());

      mesgTip = mf.ftext("The camera manufacturer has not yet specified allowable or suggested limits for the Controlled Frame Rate.  Image quality will be affected if the Controlled Frame Rate is too large.  Reduce the Controlled Frame Rate as needed for acceptable image quality.");

      // May be null. The checks below then treat the revision as unknown: Cont. TrigStart is left
      // disabled, and bit packing is allowed when the FPGA model matches.
      Kxcdevinfo kxcdevinfo = ((Kxclib) kpxlib).getKxcdevinfo(getUnitID());

      /* ... camera mode */

      lst_cammode = new MuiListInput( this, 
			new RefIntVar(((UniqAS5000CLState) camstate).mode),
					mf, "Camera Mode", MuiStyle.intWidth, true,
					32);
      lst_cammode.addItem(mf, "Normal",        'n');
      lst_cammode.addItem(mf, "Async.",        'a');
      lst_cammode.addItem(mf, "Pulse Width",   'p');
      // fixVar presumably aligns the bound variable with the added items. The same step follows
      // each list construction.
      lst_cammode.fixVar();
      lst_cammode.setTip(mf,
	"Camera's operating mode; a duplicate of the camera's Mode control for convenience. See the Uniq camera's manual for more information.");

      /* ... exposure control mode */

      dox_trigmode = new MuiDoxInput( this, 
		new RefIntVar(adjstate.trigmode),  -1, true,
				131072);

      dox_trigmode.addItem(mf, "Single Shot",   's', true);
      dox_trigmode.addItem(mf, "Continuous" ,   'c', true);

         {
            // Item code 0x17 (decimal 23) marks Cont. TrigStart throughout this class. It is
            // enabled only on boards whose revision level is 3 or higher.
            dox_trigmode.addItem(mf, "Cont. TrigStart", 0x17, 
		(kxcdevinfo != null && kxcdevinfo.revlevel >= 3) );
         }

      // The three items above must be added before this call.
      dox_trigmode.fixVarActive();

      dox_trigmode.setTip(mf,
	"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

      /* ... TrigInput */

      lst_triginput = new MuiListInput( this, 
		new RefIntVar(adjstate.triginput),
		mf, "Trigger Input", MuiStyle.intWidth, true,
			32);
      lst_triginput.addItem(mf, "None",         'n');
      lst_triginput.addItem(mf, "Rising Edge",  '+');
      lst_triginput.addItem(mf, "Falling Edge", '-');
      lst_triginput.addItem(mf, "Snap Button",  "Button", 'b');
      lst_triginput.fixVar();
      lst_triginput.setTip(mf,
	"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

      /* ... exposure */

      ni_exposure = new MuiNumInput( this, mf,
				"Controlled Exposure", null,
					new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				1.0 * adjstate.linetime * 1000.0,
				Math.pow(2.0, 16.0) *
				Math.pow(2.0, 7.0) *
				adjstate.linetime * 1000.0 ),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth,
				15, 2,
				2),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth,
			-1069481952);

      ni_exposure.setTip(mf,
	"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

      /* ... frame or re-trigger period */

      ni_framerate = new MuiNumInput( this, mf,
	"Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq( 0.005,
						15.0),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 
				786438, 262144, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952);

      ni_framerate.setTip(mf,
	"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

      // Uses the same frequency constraint as ni_framerate, because both edit adjstate.framerate.
      // setMuiConstraints keeps the two ranges equal.
      ni_trigerate = new MuiNumInput( this, mf,
	"Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq( 0.005,
						15.0),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 
				786528, 32, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952);

      ni_trigerate.setTip(mf,
	"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

      /* ... Bit packing */

      lst_bitpack = new MuiListInput( this,
                      new RefIntVar(adjstate.bitpack),
                      mf, "Bit Packing", MuiStyle.intWidth, true,
                      32);
      lst_bitpack.addItem(mf, "Off", 0);
      // "On" is offered only on the CL2E1 FPGA series, and only when the FPGA level is 2 or higher
      // or unknown. Otherwise the list has just "Off".
      if ((fpgaCL2E1Series(model)) &&
	  ( (kxcdevinfo == null) ? true : kxcdevinfo.fpgalevel >= 2 ) )
	 {
         lst_bitpack.addItem(mf, "On",  1);
	 }
      lst_bitpack.fixVar();
      lst_bitpack.setTip(mf,
             "With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");
 
/* Buttons for standardization */

      btn_std = new MuiStdBtn( this, 134217728,
			64 );

/* Add color-related status and controls if needed */

      if (isColor(submodel))
         {
         // The color model gets the white-balance tab plus sharpen and Bayer widgets.
         // addOrientWidget's flag differs between the color and monochrome branches.
         pan_whitebalance2 = new WhiteBalance2Panel( null,
				kpxlib, kpxlib_imageobj, ivv,
				keeper.wbparm[getUnitID()],
				0x0201);

         addBayerSharpenWidget(mf);

         addBayerAlgWidget(mf);

         addOrientWidget(mf, false);
         }
      else
         {
         addOrientWidget(mf, true);
         }

/* Event descriptions */

      flp_framerate = new MuiFlip();
      // The flip codes must match those used in setFlip within setMuiDisable.
      flp_framerate.addFlip(102/*FR*/, ni_framerate);
      flp_framerate.addFlip(116/*RT*/, ni_trigerate);

/* Enable or disable widgets */

      getMuiInput(null);
      setMuiDisable(camstate);

/* Layout */
					
      MuiBoxN box2 = new MuiBoxN(mf, "Trigger", new GridBagLayout(),
				3407872);
      // The Trigger box stacks its rows in order: camera mode, exposure, rate flip, trigger input,
      // trigger mode, then the standard button at the lower left.
      AwtX.gridBagAdd(box2, 0, -1, 2,1,GridBagConstraints.EAST,
						   lst_cammode);
      AwtX.gridBagAdd(box2, 1, -1, 1,1,GridBagConstraints.EAST,
                                                   ni_exposure);
      AwtX.gridBagAdd(box2, 1, -1, 1,1,GridBagConstraints.EAST,
						   flp_framerate);
      AwtX.gridBagAdd(box2, 1, -1, 1,1,GridBagConstraints.EAST,
                                                   lst_triginput);
      AwtX.gridBagAdd(box2, 0, -1, 2,1,GridBagConstraints.EAST,
                                   dox_trigmode,
				MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(box2, 0,  2, 1,1,GridBagConstraints.SOUTHWEST,
						   btn_std);
      box_trig = box2;

      MuiBoxN box5 = new MuiBoxN(mf, "Resolution", new GridBagLayout(),
				3407872);
      // The bit-pack row is placed only for the same FPGA series that can offer "On". ni_sharpen
      // and lst_bayeralg exist only for color cameras.
      if (fpgaCL2E1Series(model))
	  {
          AwtX.gridBagAdd(box5, 0, -1, 1,1,GridBagConstraints.EAST,  
							lst_bitpack);
          }
      if (ni_sharpen != null)
         {
         AwtX.gridBagAdd(box5, 0, -1, 1,1,GridBagConstraints.EAST,  ni_sharpen);
         }
      if (lst_bayeralg != null)
         {
         AwtX.gridBagAdd(box5, 0, -1, 1,1,GridBagConstraints.EAST,  lst_bayeralg);
         }
      AwtX.gridBagAdd(box5, 0, -1, 1,1,GridBagConstraints.EAST,  lst_orient);
      AwtX.gridBagAdd(box5, 0, -1, 1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoiall,
				MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(box5, 0, -1, 1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoisub);

      card0 = new MuiCard(393216);
      card0.addCard(mf, "Buf",  "Capt Buf",   box_bufs);
      card0.addCard(mf, "Res",  "Capt Res",   box5);
      card0.addCard(mf, "Trig", "Capt Trig",  box2);

      card = new MuiCard(1310720);

      card.addCard(mf, "Capt",
		new MuiBox1(mf, "Capture",
		new MuiBorderPanel( null, null, card0, null, box_live))
		);
      card.addCard(mf, "Preset",  pan_saved);
      if (pan_whitebalance2 != null)
         { card.addCard(mf, "Color",
			new MuiBox1(mf, "Color & White Balance",
					  pan_whitebalance2)); }
      // The tab label carries an embedded NUL between the two names.
      card.addCard(mf, "Ffc", "Ffc\000Norm",
		new MuiBox1(mf, "Flat Field Correction",
		      pan_goc = new PIXCIDXXGainOffsetPanel(
					kpxlib, kpxlib_imageobj, ivv,
                                                   2 ) )
		);

      swingSetLayout(new BorderLayout() );

      // The border title shows the board name when there is no image object, and the configured
      // model name otherwise.
      swingAdd(BorderLayout.CENTER,
		new MuiBox1( (kpxlib_imageobj == null)?
				kpxlib.getBoardName() :
				kpxlib.modelName(
					kpxlib.getConfModel(
							kpxlib_imageobj.getUnitID()), true),
		card ));
      swingAdd(BorderLayout.EAST,
		new MuiBox1(camtitle, pan_camctrl));

      pack();
      setDefaultLocation();
      setVisible(true);

      // With options bit 64 set, hooks are not installed here. The setHooks override below then
      // shows the control panel's dialog before installing them.
      if (((options) & 64) == 0)
	 super.setHooks();
      }

   protected void setHooks()
      {
      // Only with bit 64 is the control panel asked to showAndTell before the inherited hooks are
      // installed.
      if (((_options) & 64) != 0)
	{
	if (pan_camctrl instanceof UniqAS5000CLControl)
	   {
	   ((UniqAS5000CLControl) pan_camctrl).showAndTell();
	   }
	}
      super.setHooks();
      }

   /**
    * Saves state into keeper in this order: camera state, serial parms, adjustment state,
    * white-balance parms. Each is saved before the panel that holds it is disposed.
    */
   public void dispose()
      {
      if (pan_camctrl != null)
         { 
	 try {
             // A control panel holding a different state type throws ClassCastException here. The
             // previous keeper entry is then left in place.
             keeper.camstate[getUnitID()] = 
		(UniqAS5000CLState)
		pan_camctrl.getCameraState(); 
	    }
	 catch (ClassCastException cce) { }
         // Serial parms are written back only when the control's parms have the same runtime class
         // as the stored ones. A placeholder parms object therefore never replaces board parms.
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                keeper.camlinkparm[getUnitID()].getClass().getName()))
             {
	     keeper.camlinkparm[getUnitID()] = 
	         (KxclibCamLinkSerialControlParms)
		    pan_camctrl.getRS232Parms();
	     }
	 keeper.adjstate[getUnitID()] = (PIXCIDXXUniqAS5000CLState)
				     adjstate.clone();
         }
      if (pan_camctrl != null)
	 { pan_camctrl.dispose(); }
      if (pan_whitebalance2 != null)
         { keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy(); }
      super.dispose();
      }

/* Essential static */

   public static int getAdjustPanelType()
      { return(TYPECAMERACUSTOM); }

/* Control GUI snapping, different than super class */

   protected void snapExsyncParameters(RefString ret, Object args[])
      {
      // Snaps the whole trigger box, keyed on the camera-mode list, in place of the superclass's
      // exsync snapping.
      snapParameters(ret, args, box_trig, lst_cammode);
      }

/* Camera specific snap to and from GUI methods, called by super class */

   void getMuiInput(Object source)
      {
      // Reads list and number widgets into adjstate. Exposure is read through RefDbl because
      // ni_exposure binds a double variable.
      adjstate.bitpack = lst_bitpack.getTheVar().get();
      adjstate.triginput = lst_triginput.getTheVar().get();
      adjstate.trigmode = dox_trigmode.getTheVar().get();
      adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
      // With source null, both rate widgets are read and the retrigger value, read last, wins. A
      // specific source updates framerate only from that widget.
      if ((source == null) || (source == ni_framerate))
			/*FR*/
         { adjstate.framerate =
		((RefDbl) ni_framerate.getTheVar()).get(); }
      if ((source == null) || (source == ni_trigerate))
			/*RT*/
         { adjstate.framerate =
		((RefDbl) ni_trigerate.getTheVar()).get(); }
      super.getMuiInput(source);

      }

   void setMuiInput()
      {
      lst_bitpack.updateVar(adjstate.bitpack);
      ni_exposure.updateVar(adjstate.exposure);
      ni_framerate.updateVar(adjstate.framerate);
      // Both rate widgets display the single framerate value.
      ni_trigerate.updateVar(adjstate.framerate);
      lst_triginput.updateVar(adjstate.triginput);
      dox_trigmode.updateVar(adjstate.trigmode);
      lst_cammode.updateVar(
		((UniqAS5000CLState) camstate).mode);
      super.setMuiInput();
      }

   void setMuiConstraints(CameraState cs, Kpxvidstate ks)
      {
      UniqAS5000CLState s = (UniqAS5000CLState) cs;

      // Exposure in ms from one line time up to 2^16·2^7 pixcistep units. For example, at 60 MHz
      // pixcistep is 1024/60e6 ≈ 17.07 µs, so emax ≈ 8,388,608 × 17.07 µs ≈ 143,166 ms.
      double emin = 1.0 * adjstate.linetime * 1000.0;
      double emax = Math.pow(2.0, 16.0) *
			Math.pow(2.0, 7.0) *
			adjstate.pixcistep * 1000.0;

      double rmin = 0.005;
      // 15 Hz, or 30 Hz when speed is not 1, as set in cameraToFormatAndWidgets. That method must
      // run first for this bound to be valid.
      double rmax = adjstate.maxframerate;

      ni_exposure.setConstraintsAndFix(
			new MoiConstraintDblTime(emin, emax) );
      ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(rmin, rmax) );
      ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(rmin, rmax) );

      // Clamps the stored values into the new ranges, so a faster clock or lower maximum rate
      // cannot leave exposure or rate out of bounds. For example, a framerate of 20 with rmax 15
      // becomes 15.
      adjstate.exposure = Math.min(emax, Math.max(emin, adjstate.exposure));
      adjstate.framerate = Math.min(rmax, Math.max(rmin, adjstate.framerate));

      super.setMuiConstraints(cs, ks);
      }

   void setMuiDisable(CameraState cs, Kpxvidstate ks)
      {
      UniqAS5000CLState s = (UniqAS5000CLState) cs;

      // Camera mode can only be changed while the serial channel is open or the control is
      // offline.
      lst_cammode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
      // Bit packing applies only to pixels deeper than 8 bits.
      lst_bitpack.setActive((s.bitdepth != 8), 0);

      // Active states from before this call. They are compared below to detect widgets that just
      // became active.
      boolean s0 = dox_trigmode.getActive();
      boolean s1 = lst_triginput.getActive();
      boolean s2 = ni_framerate.getActive();
      boolean s3 = ni_exposure.getActive();
      boolean s4 = ni_trigerate.getActive();

      dox_trigmode.setActive(((s.mode == 'a') || (s.mode == 'p')),
							0);
      lst_triginput.setActive(((s.mode == 'a') || (s.mode == 'p')),
							0);
      // The frame-rate widget is live only in async or pulse mode with no trigger input and
      // continuous generation, where the grabber times the pulses itself.
      ni_framerate.setActive((((s.mode == 'a') || (s.mode == 'p')) &&
				 (adjstate.triginput == 'n') &&
				 ((adjstate.trigmode == 'c'))),
							0);
      ni_exposure.setActive((s.mode == 'p'), 0);	/* pulse width */
      // The retrigger period matters only for edge inputs, which is the same condition that flips
      // the display below.
      ni_trigerate.setActive((adjstate.triginput == '+') ||
				(adjstate.triginput == '-'), 0);

/* ... rising or falling edge ... flip from framerate to retrigger interval */

      flp_framerate.setFlip( (
			(adjstate.triginput == '+') ||
			(adjstate.triginput == '-')) ?
				116/*RT*/ :	/* retrigger mode interval */
			102/*FR*/ );		/* repetetive trigger or  */
						/* no trigger frame rate  */
						 

/* ... when a dependent widget became active, open the trigger tab */

      if ( ( !s0 && dox_trigmode.getActive())||
	   ( !s1 && lst_triginput.getActive())||
	   ( !s2 && ni_framerate.getActive())||
	   ( !s3 && ni_exposure.getActive())||
	   ( !s4 && ni_trigerate.getActive()) )
	 {
	 // setCard may reject a name that is not present. That case is ignored and the tab stays as it
	 // was.
	 try { if (( card != null) && ( card0 != null ))
   	    {
  	  card.setCard("Capt");
	  card0.setCard("Trig");
	    }
	 }
	 catch (IllegalArgumentException eiae) {}
         }

      super.setMuiDisable(cs, ks);
      }

   /**
    * Writes the pixel depth into both pixbits entries and picks the pixmems code and the
    * dimension-3 values. The packed 10-bit and 12-bit codes 4101 and 4099 both carry bit 0x1000,
    * which formatToCameraAndWidgets tests to recover bitpack; the unpacked codes 2 and 2050 do not
    * carry it.
    */
   private void bitdepthToFormat(UniqAS5000CLState s, Kpxvidstate k)
      { 
      k.vidformat.dat.pixbits[0][0][0] =
					k.vidformat.dat.pixbits[0][0][1] =
					s.bitdepth; 
      if (k.vidformat.dat.pixbits[0][0][0] > 8)
         { 
         // Packing is applied only on the CL2E1 FPGA series with bitpack 1. Any other depth above
         // 8 on that series falls to the unpacked branch.
         if ((fpgaCL2E1Series(model)) && (adjstate.bitpack == 1) &&
		( s.bitdepth == 10)) 
            { 
            k.vidformat.dat.pixmems[0] = 4101;
            k.vidformat.xviddim[3] = 4; 
            k.vidformat.xdatdim[3] = 4; 
            } 
         else if ((fpgaCL2E1Series(model)) && (adjstate.bitpack == 1) &&
                ( s.bitdepth == 12)) 
            { 
            k.vidformat.dat.pixmems[0] = 4099;
            k.vidformat.xviddim[3] = 2;
            k.vidformat.xdatdim[3] = 2;
            }
         else if (fpgaCL2E1Series(model)) 
            { 
            k.vidformat.dat.pixmems[0] = 2;
            k.vidformat.xviddim[3] = 2; 
            k.vidformat.xdatdim[3] = 2; 
            } 
         else 
            {
         k.vidformat.dat.pixmems[0] = 2050; 
            k.vidformat.xviddim[3] = 2; 
            k.vidformat.xdatdim[3] = 2; 
	    }
         } 
      else 
         { 
         /* 8-bit pixels */
         k.vidformat.dat.pixmems[0] = 1;
         k.vidformat.xviddim[3] = 4; 
         k.vidformat.xdatdim[3] = 4; 
         } 
      } 

   void formatToCameraAndWidgets(CameraState cs, Kpxvidstate ks)
      {
      final UniqAS5000CLState s = (UniqAS5000CLState) cs;

      // The inverse of bitdepthToFormat. For depths of 8 or less, bitpack is left unchanged.
      s.bitdepth = ks.vidformat.dat.pixbits[0][0][0];
      if (ks.vidformat.dat.pixbits[0][0][0] > 8)
	 adjstate.bitpack = (ks.vidformat.dat.pixmems[0] &
	      0x1000) == 0 ? 0 : 1;

      // A binning factor from the captured width, stored in both bytes. For example, a width of
      // MAXWIDTH gives i = 1 and binning 0x0101, the value cameraToFormatAndWidgets treats as full
      // resolution; half of MAXWIDTH gives 0x0202.
      int i = s.MAXWIDTH / ks.vidformat.xviddim[1];

      s.binning = (i << 8) | i;

      // Exposure and rate are recovered from the current exsync and prin counts before the trigger
      // bits are decoded.
      setexp(cs, ks);


 /* ...reconstruct dependencies */

      int i1 = ks.xcdxxformat.PRINC & 0x0010;

      // EXSYNC bit 0x40 marks Cont. TrigStart. Only the edge is then taken from PRINC. With both
      // fields of PRINC clear, the edge is rising.
      if ((ks.xcdxxformat.EXSYNC & 0x40) == 0x40)
         {
	 switch (i1)
	    {
	    case 0x00: { adjstate.triginput = '+'; break; }
	    case 0x10: { adjstate.triginput = '-'; break; }
	    }
	 adjstate.trigmode = 0x17;
	 }
      else
         {
	 // Low PRINC bits: bit 0 means external trigger, and bit 1 alone means periodic pulses with no
	 // input. For example, 0x11 decodes to falling edge, single shot, and 0x12 to no input,
	 // continuous. Unlisted combinations leave adjstate unchanged.
	 switch (ks.xcdxxformat.PRINC & 0x0013)
	    { 
	    case 0x00:
	    case 0x10: 			
		adjstate.triginput = 'b';
		adjstate.trigmode = 's';
		break;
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
	    }
	 }

      // Recomputes field periodicity from the decoded bits before the superclass continues.
      framemode(ks);
      super.formatToCameraAndWidgets(cs, ks);
      }

   void cameraToFormatAndWidgets(CameraState cs, Kpxvidstate ks)
      {
      final UniqAS5000CLState s = (UniqAS5000CLState) cs;

      bitdepthToFormat(s, ks);

      // 0x0101 means no binning: full sensor size. The horizontal offset is swapped between 0x72
      // and 0xb6 only when it currently equals the other preset, so a custom offset is kept.
      if (s.binning == 0x0101)
	 {
         ks.vidformat.xviddim[1] = s.MAXWIDTH;
         ks.vidformat.yviddim[1] = s.MAXHEIGHT;

      /* Offsets o/t need adjusting */

         if (ks.vidformat.is.hoffset == 0x72) { ks.vidformat.is.hoffset = 0xb6; }
         }
      else
         {
         // The binned format uses a fixed 1216-pixel width and half height.
         ks.vidformat.xviddim[1] = 1216;
         ks.vidformat.yviddim[1] = s.MAXHEIGHT / 2;
         if (ks.vidformat.is.hoffset == 0xb6) { ks.vidformat.is.hoffset = 0x72; }
         }

      // Sets PRINC bit 2 and EXSYNC bit 0x80 and clears EXSYNC bits 0x100 and 0x40. The same fixed
      // bits are applied in widgetsToCameraAndFormat.
      ks.xcdxxformat.PRINC |= 0x4;
      ks.xcdxxformat.EXSYNC &= ~(0x100 | 0x040);
      ks.xcdxxformat.EXSYNC |= 0x80;

      // Normal mode: the camera runs freely. Clearing PRINC bit 0x800 makes framemode report
      // periodicity 1 unless ratecalc later sets the bit for async or pulse modes.
      if (s.mode == 'n')
	 { 
         adjstate.trigmode = 's';
         adjstate.triginput = 'n';
         ks.xcdxxformat.PRINC &= ~(0x0800|0x0002|0x0001);
         }

      ks.vidformat.pixelwidth[0] =
	 ks.vidformat.pixelheight[0] =
	 ks.vidformat.pixelwidth[1] =
	 ks.vidformat.pixelheight[1] = 1;

      if ( fpgaCL2E1Series(model))
	  {
	  adjstate.camclock = 60.0e6;
          // pixcistep is the grabber's count unit in seconds: 1024 clocks. At 60 MHz this is about
          // 17.07 µs. minrnl is the minimum period beyond the exposure, 2068 line times.
          adjstate.pixcistep = 1024.0 / adjstate.camclock;
          adjstate.minrnl = 2068.0 * adjstate.linetime;
	  }
      else
	  {
	  adjstate.camclock = 60.0e6;
          adjstate.pixcistep = 1024.0 / adjstate.camclock;
          adjstate.minrnl = 2068.0 * adjstate.linetime;
	  }
      
      adjstate.maxframerate = 15.0;

      // A speed other than 1 halves the clock to 30 MHz, doubling pixcistep to about 34.13 µs, and
      // raises the maximum rate to 30. On the non-CL2E1 branch it also sets minrnl, fixed offsets
      // and a 2456-pixel width, which override the width chosen above.
      if ( s.speed != 1)
	{
	if ( fpgaCL2E1Series(model))
		  {
		  adjstate.camclock = 30.0e6;
       	          adjstate.pixcistep = 1024.0 / adjstate.camclock;
		  }
	else
   		  {
		  adjstate.camclock = 30.0e6;
       	          adjstate.pixcistep = 1024.0 / adjstate.camclock;
          	  adjstate.minrnl = 1036.0 * adjstate.linetime;
          	  ks.vidformat.is.hoffset = 0xb6;
          	  ks.vidformat.is.voffset = 0x04;
          	  ks.vidformat.xviddim[1] = 2456;
		  }
          adjstate.maxframerate = 30.0;
	}

      // Order matters here. setexp decodes the current counts with the new pixcistep into exposure
      // and framerate, ratecalc re-encodes them and sets PRINC bit 0x800, and framemode reads the
      // resulting bits.
      setexp(cs, ks);

      ratecalc(cs, ks);

      framemode(ks);

      super.cameraToFormatAndWidgets(cs, ks);
      }

   void widgetsToCameraAndFormat(CameraState cs, Kpxvidstate ks, Object source)
      {
      final UniqAS5000CLState s = (UniqAS5000CLState) cs;

      bitdepthToFormat(s, ks);

      // Keeps only PRINC bit 5 and zeroes prin, then rebuilds every trigger bit below from
      // adjstate.
      ks.xcdxxformat.PRINC &= ((1<<5));
      ks.xcdxxformat.prin = 0;
      ks.xcdxxformat.PRINC |= 0x4;
      ks.xcdxxformat.EXSYNC &= ~(0x100);
      ks.xcdxxformat.EXSYNC |= 0x80;

/* ... single shot without a trigger input is not allowed */

      if ( (adjstate.trigmode == 's') &&
           (adjstate.triginput == 'n') )
         {
         if (source == lst_triginput)
            { adjstate.trigmode = 'c'; }
         else
            { adjstate.triginput = 'b'; }
         }

/* ... continuous framerate timing mode */

      if  ( (adjstate.trigmode == 'c') )
             { ks.xcdxxformat.PRINC |= 0x0002; }

/* ... changing Exposure resets the rate to the max framerate */

      if ( source == ni_exposure )
         { adjstate.framerate = adjstate.maxframerate; }

/* ... TrigInput, set mode to single shot */

      if ( source == lst_triginput )
         { 
         if ((pxlib != null) &&
             (adjstate.triginput != 'n') )
              { adjstate.trigmode = 's'; }
         }

/* ... TrigMode, set input to None for continuous mode */

      if ( source == dox_trigmode )
         {
         if ((pxlib != null) && (adjstate.trigmode == 'c') )
            { adjstate.triginput = 'n'; }
         }


/* ... trigger input selects trigger mode and control bits */

      switch ( adjstate.triginput)
         {
	 // The trigger input fixes the trigger mode: PRINC bit 0 for external trigger, bit 1 for
	 // periodic pulses, bit 4 for falling edge; Cont. TrigStart is kept only with an edge input.
	 case '+':	        		/* Rising */
		{	
		   if (adjstate.trigmode != 0x17) { adjstate.trigmode = 's'; }
		   { ks.xcdxxformat.PRINC |= 0x0001;}
		  ks.xcdxxformat.PRINC &= (~0x0010);
		    ks.xcdxxformat.PRINC |= 0x0002;
		    if (adjstate.trigmode == 0x17) { ks.xcdxxformat.EXSYNC |= 0x040; }
		    else { ks.xcdxxformat.EXSYNC &= ~(0x040); }
		   break;
		}
	 case '-':	        		/* Falling */
		{	
		   if (adjstate.trigmode != 0x17) { adjstate.trigmode = 's'; }
		   { ks.xcdxxformat.PRINC |= 0x0001;}
		  ks.xcdxxformat.PRINC |= 0x0010;
		  ks.xcdxxformat.PRINC |= 0x0002;
		  if (adjstate.trigmode == 0x17) { ks.xcdxxformat.EXSYNC |= 0x040; }
		  else { ks.xcdxxformat.EXSYNC &= ~(0x040); }
		  break;
		}
	 case 'b':	 		/* Button */
		{	
		  adjstate.trigmode = 's';
		  ks.xcdxxformat.PRINC &= ~(0x0001);
		  ks.xcdxxformat.PRINC &= ~(0x0002);
		  ks.xcdxxformat.EXSYNC &= ~(0x040);
		  break;
		}
         case 'n':     			/* None */
		{	
		adjstate.trigmode = 'c';
		ks.xcdxxformat.PRINC &= ~(0x0001);
		ks.xcdxxformat.PRINC |=  (0x0002);
		ks.xcdxxformat.EXSYNC &= ~(0x040);
		break;
		}
         }

      // After a trigger-input change with Cont. TrigStart selected, the edge bit and EXSYNC 0x40
      // are re-applied. A button or None input drops out of Cont. TrigStart.
      if ( (source == lst_triginput) && (pxlib != null) &&
	   ( (adjstate.trigmode == 0x17) ) )
	 {
         switch (adjstate.triginput)
            { 
	    case '+':
               {	
	       ks.xcdxxformat.PRINC &= ~(0x10);
	       ks.xcdxxformat.EXSYNC |= 0x040;
               break;
	       }
	    case '-':
	       {	
	       ks.xcdxxformat.PRINC |= 0x10;
	       ks.xcdxxformat.EXSYNC |= 0x040;
               break;
	       }
	    case 'b':
	       {	
	       adjstate.trigmode = 's';
	       ks.xcdxxformat.PRINC &= ~(0x0001);
	       ks.xcdxxformat.PRINC &= ~(0x0002);
	       ks.xcdxxformat.EXSYNC &= ~(0x040);
	       break;
	       }
         case 'n':     			/* None */
		{	
	         adjstate.trigmode = 'c';
	         ks.xcdxxformat.PRINC &= ~(0x0001);
	         ks.xcdxxformat.PRINC |= (0x0002);
		 ks.xcdxxformat.EXSYNC &= ~(0x040);
		break;
		}
            }
	 }

      // After a trigger-mode change, the outcome depends on the mode. Cont. TrigStart (23) sets
      // EXSYNC 0x40 and keeps the falling-edge bit only for a '-' input. Continuous forces input
      // None, and single shot forces the button.
      if ( (source == dox_trigmode) && (pxlib != null) )
	 {
         if ( adjstate.triginput == '-')
            {
	    switch (adjstate.trigmode)
	       { 
	       case 23:
		 {
		 ks.xcdxxformat.EXSYNC |= 0x040;
		 ks.xcdxxformat.PRINC |= 0x10;
		 break;
		 } 
	       case 'c':
	         {
		 adjstate.triginput = 'n';
		 ks.xcdxxformat.PRINC &= ~(0x0001);
		 ks.xcdxxformat.PRINC |= (0x0002);
		 ks.xcdxxformat.EXSYNC &= ~(0x040);
		 break;
		 } 
	       case 's':
	         {
		 adjstate.triginput = 'b';
		 ks.xcdxxformat.PRINC &= ~(0x0001);
		 ks.xcdxxformat.PRINC &= ~(0x0002);
		 ks.xcdxxformat.EXSYNC &= ~(0x040);
		 break;
		 } 
	       }
	    }
	 else
	    {
	    switch (adjstate.trigmode)
	       { 
	       case 23:
		 {
		 ks.xcdxxformat.EXSYNC |= 0x040;
		 ks.xcdxxformat.PRINC &= ~(0x10);
		 break;
		 } 
	       case 'c':
	         {
		 adjstate.triginput = 'n';
		 ks.xcdxxformat.PRINC &= ~(0x0001);
		 ks.xcdxxformat.PRINC |= (0x0002);
		 ks.xcdxxformat.EXSYNC &= ~(0x040);
		 break;
		 } 
	       case 's':
	         {
		 adjstate.triginput = 'b';
		 ks.xcdxxformat.PRINC &= ~(0x0001);
		 ks.xcdxxformat.PRINC &= ~(0x0002);
		 ks.xcdxxformat.EXSYNC &= ~(0x040);
		 break;
		 } 
	       }
	    }
	 }

      ratecalc(cs, ks);
      framemode(ks);
      super.widgetsToCameraAndFormat(cs, ks, source);
      }


   /**
    * Encodes exposure and period as two 16-bit grabber counts in pixcistep units: exsync for the
    * exposure part and prin for the remainder. A divider bit and a 3-bit power-of-two shift in
    * PRINC extend their range.
    */
   private void ratecalc(CameraState cs, Kpxvidstate ks)
      {
      UniqAS5000CLState s = (UniqAS5000CLState) cs;

      // Clears the shift (bits 7–9) and divider (bit 6) fields of PRINC and both counts before
      // re-encoding.
      ks.xcdxxformat.PRINC &= ~(0x3c0);
      ks.xcdxxformat.prin &= ~(0xFFFF);
      ks.xcdxxformat.EXSYNC &= ~0;
      ks.xcdxxformat.exsync &= ~(0xFFFF);

      int r = 0;
      int rdiv = 0;

      double rmin = 1;
      double m0 = 1;
      double m1 = 1;

      // Only async and pulse modes time exposures from the grabber. In other modes both counts
      // stay at their minimum of 1.
      if ((s.mode == 'a') || (s.mode == 'p'))
         {
	 ks.xcdxxformat.PRINC |= 0x0800;

	 double e1 = adjstate.exposure / 1000.0;
         // The exposure part is at least one line time. The remainder is whatever of the requested
         // period is left, but at least minrnl.
         double r0 = Math.max(adjstate.linetime, e1);
         double r1 = Math.max(1.0/adjstate.framerate - r0,
                          adjstate.minrnl);

	 // For example, with exposure 10 ms, rate 15 Hz, pixcistep ≈ 17.07 µs, and linetime and minrnl
	 // both small, r0 = 0.01 s and r1 ≈ 0.05667 s. That gives m0 ≈ 586 and m1 ≈ 3320, and the rate
	 // stays 15.
	 m0 = r0 / adjstate.pixcistep;
	 m1 = r1 / adjstate.pixcistep;

/* ... resulting frame rate */

         adjstate.framerate = 1.0 /
                              ((m1 + m0) * adjstate.pixcistep);

/* ... halve both counts with the divider bit if either exceeds 16 bits */

	 if (((int)m0 > 0xFFFF) || ((int)m1 > 0xFFFF))
	    {
	    // Example: a rate of 0.005 Hz gives m1 ≈ 11,718,750. The divider halves it to about
	    // 5,859,375, and the loop below halves it seven more times to about 45,776, so rdiv = 1
	    // and r = 7, a total factor of 256 that setexp decodes with 2^(r+1).
	    rdiv = 1;
	    m0 /= 2.0;
	    m1 /= 2.0;
	    }

/* ... further power of two scaling, at most 7 steps */

         while ( (r < 7) && (((int)m0 > 0xFFFF) || ((int)m1 > 0xFFFF)) )
            {
	    m0 /= 2.0;
	    m1 /= 2.0;
            r++;
            }

/* ... clip the delay counts to 16 bits */

	 m0 = Math.min(m0, 65535.0);
	 // Counts still above 16 bits after the maximum scaling are capped at 65535.
	 m1 = Math.min(m1, 65535.0);

         }

/* ... counts are at least one */

      m1 = Math.max(m1, rmin);
      // Counts are forced to at least 1, which covers modes outside async and pulse, where m0 and
      // m1 stay at 1.
      m0 = Math.max(m0, rmin);

/* ... set delay counts */

      ks.xcdxxformat.exsync = (short) IntX.round(m0);
      ks.xcdxxformat.prin = (short) IntX.round(m1);

/* ... set scaling and divider bits */

      ks.xcdxxformat.PRINC |= r << 7;
      ks.xcdxxformat.PRINC |= rdiv << 6;

      // Stores the computed rate as a ratio with a 2^30 bound for the format's frame-rate field.
      ks.vidformat.is.framerate =
          IntX.doubleToRatio(adjstate.framerate, (1<<30), 0);
      }

   /**
    * Derives adjstate.exposure in ms and, in async or pulse mode, adjstate.framerate from the
    * camera state or the grabber counts. It is the inverse of ratecalc.
    */
   private void setexp(CameraState cs, Kpxvidstate ks)
      {
      UniqAS5000CLState s = (UniqAS5000CLState) cs;

      if (!((s.mode == 'a') || (s.mode == 'p')))
         {
         // Outside async and pulse modes, exposure comes from the camera's shutter setting for the
         // current speed. For example, a shutter of 100 gives 10 ms; 0 falls back to one frame at
         // the maximum rate, 1000/15 ≈ 66.7 ms.
         int nmshutter = (
				(s.speed == 1) ?
				s.NMNSshutter :
				s.NMDSshutter );

	  if ( nmshutter == 0)
              { adjstate.exposure = 1000.0 / adjstate.maxframerate; }
          else
              { adjstate.exposure = 1000.0 / nmshutter; }
         }
      else
         {
         int exsync = ks.xcdxxformat.exsync & 0x0000FFFF;
         int prin = ks.xcdxxformat.prin &   0x0000FFFF;
         int r = (ks.xcdxxformat.PRINC & 0x0380) >> 7;
         int rdiv = (ks.xcdxxformat.PRINC & 0x40) >> 6;

/* ... exposure time and framerate */

         double m0 = exsync * adjstate.pixcistep *
						Math.pow(2, r);
         // The counts are scaled by 2^r, or by 2^(r+1) when the divider bit is set, matching the
         // halvings ratecalc applies. The frame period is the sum of both parts.
         double m1 = prin * adjstate.pixcistep *
						Math.pow(2, r);

	 if (rdiv == 1)
	    {
	    m0 =exsync * adjstate.pixcistep *
						Math.pow(2, r + 1);
            m1 = prin * adjstate.pixcistep *
						Math.pow(2, r + 1);
	    }
		
         adjstate.framerate = 1.0 / (m0 + m1);

         // Default exposure, replaced by one of the two branches below.
         adjstate.exposure = 1000.0 / 15.0;

         if (s.mode == 'p')
            {
	    // Pulse-width mode: the exposure is the exsync part of the period, converted to ms.
	    adjstate.exposure = m0 * 1000.0;
	    }
         else
            {
            int amshutter = ((s.speed == 1) ?
				s.AMNSshutter :
				s.AMDSshutter );

	    if ( amshutter == 0)
               { adjstate.exposure = 1000.0 / adjstate.maxframerate; }
            else
               { adjstate.exposure = 1000.0 / amshutter; }
	    }

         }

      }

   /**
    * The first matching bit pattern sets fieldperiodicity. If none of the patterns matches, the
    * previous value is left in place.
    */
   private void framemode(Kpxvidstate ks)
      {
      // PRINC bit 0x800 clear, which means normal mode, always gives 1. EXSYNC bit 0x40 (Cont.
      // TrigStart) is tested next, then the trigger and periodic-pulse bits together with
      // trigmode.
      if ((ks.xcdxxformat.PRINC & 0x0800) == 0)
        { ks.vidformat.is.fieldperiodicity = 1; }
      else if ( (ks.xcdxxformat.EXSYNC & 0x40) == 0x40)
	{ ks.vidformat.is.fieldperiodicity = 0x20; }
      else if ( ((ks.xcdxxformat.PRINC & 0x0801) == 0x0801) &&
		       (adjstate.trigmode == 'c') )
      	{ ks.vidformat.is.fieldperiodicity = 8; }
      else if ( ((ks.xcdxxformat.PRINC & 0x0801) == 0x0801) &&
		       (adjstate.trigmode == 's') )
      	{ ks.vidformat.is.fieldperiodicity = 2; }
      else if ((ks.xcdxxformat.PRINC & 0x0803) ==
		       0x0802)
	{ ks.vidformat.is.fieldperiodicity = 1; }
      else if ((ks.xcdxxformat.PRINC & 0x0803) == 0x0800)
      	{ ks.vidformat.is.fieldperiodicity = 4; }

      }

   protected void exportCameraToFormat(CameraState cs, Kpxvidstate ks)
      {
      // Without a control panel the format's command bytes are left untouched.
      if (pan_camctrl == null) { return; }

      try
         {
	 /* Keep the existing leading commands, then append the camera's upload stream */

	 int offset = ks.camcntl.cntlcntreset +
                       ks.camcntl.cntlcntxmteot +
                       ks.camcntl.cntlcntrcveot +
                       ks.camcntl.cntlcntinit;
	 // The new buffer keeps the leading reset, end-of-transmit, end-of-receive and init sections,
	 // then appends the camera's upload stream. cntlcntadj records the stream's length, so
	 // downloadFormatToCamera can find it at the same offset.
	 byte[] b = pan_camctrl.getUploadDataStream();
	    byte[] c = new byte[offset + b.length];
	 System.arraycopy(ks.camcntl.cntldata8, 0, c, 0, offset);
	 System.arraycopy(b, 0, c, offset, b.length);
	 ks.camcntl.cntldata8 = c;
	 ks.camcntl.cntlcntadj = b.length;
         // Timeout and retries are raised to the camera's needs but never lowered.
         ks.camcntl.cntlrcvtout =
	    Math.max(ks.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
         ks.camcntl.cntlretries = 
	    Math.max(ks.camcntl.cntlretries,
		     pan_camctrl.getUploadDataRetries() + 1);
         SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
         if (rs232parms != null)
	    {
            // The baud rate is stored multiplied by 10.
            ks.camcntl.cntlparms[0] = rs232parms.baud * 10;
	    }
         }
      catch (SerialControlException cse)
         {
	 ErrLog.post(this, cse);
	 }
      }

   void downloadFormatToCamera(CameraState cs, Kpxcamcntl cntl)
      {
      UniqAS5000CLState s = (UniqAS5000CLState) cs;

      // Returns unless the control mode is 4 and the format carries adjustment bytes.
      if ( cntl.cntlmode != 4 ) { return; }

      if (cntl.cntlcntadj == 0 ) { return; }


      try {
        byte b[] = new byte [cntl.cntlcntadj];
        // The adjustment bytes start after the four leading sections, at the offset
        // exportCameraToFormat used when it built the buffer.
        System.arraycopy(cntl.cntldata8,
                     cntl.cntlcntreset +
                     cntl.cntlcntxmteot +
                     cntl.cntlcntrcveot +
                     cntl.cntlcntinit,
                     b, 0, b.length);
	pan_camctrl.setUploadDataStream(b);
        }
      catch ( SerialControlException cse)
         {
         ErrLog.post(this, cse);
         }

      }


   public void muiAction(Object source, Object s, Object e)
      {
      // Mode changes are forwarded to the serial control panel's own mode list and its action
      // handler, so the camera is commanded through that panel. The return skips the generic
      // widget handling below.
      if (source == lst_cammode)
         {
         if ( pan_camctrl instanceof UniqAS5000CLControl )
            {
                ((UniqAS5000CLControl) pan_camctrl).lst_cammode.updateVar(lst_cammode.getTheVar().get());
                ((UniqAS5000CLControl) pan_camctrl).muiAction(
			((UniqAS5000CLControl) pan_camctrl).lst_cammode, null, null);
   	    }
	 return;
         }

      synchronized(this)
         {
         // A closing tip dialog reports here. Clearing dlg_tip makes the next button press build a
         // new dialog.
         if (source instanceof MuiDialog)
            {
            if (source == dlg_tip)
               { dlg_tip = null; return; }
            }
         }

      if ((source.equals(btn_std)) &&
	  (s instanceof Integer))
         {
         switch ((Integer) s)
            {
	    // The same code passed to MuiStdBtn in the constructor. It shows the frame-rate tip
	    // dialog, reusing an open one, with text wrapped to half the screen's work width.
	    case 134217728:
	      {
              synchronized(this)
                {
                if (dlg_tip != null)
                   { dlg_tip.setVisible(true); }
                else
                   {
		   Frase[] mesg = Frase.roff(
			MuiStyle.largeLabelFont(),
			MuiAWT.getScreenWorkWidth()/2,
			mesgTip);

	           dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
		      MuiWindowX.parentMuiWindowOf(this), this,
		      false, new Frase(
			MuiWindowX.parentMuiWindowOf(this).getTitle()),
		      MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
		      mesg, MuiStyle.largeLabelFont() );
	           } 
		}
	      return;
	      }
            }
         }

      // Input widgets update adjstate first, so the superclass's action handling sees current
      // values.
      if (source instanceof MuiInput)
	{ getMuiInput(source); }

      super.muiAction1(source, s);
      }


    protected void aoiToWidgetsAndCameraAndFormat(
			CameraState cs, Kpxvidstate ks,
			Jpxywindow rv,  Jpxywindow iv,  Jpxywindow dv)
      {
      // After the superclass applies the area of interest, the video offset is zeroed and both
      // maximum sample settings are forced to 3.
      super.aoiToWidgetsAndCameraAndFormat(cs, ks, rv, iv, dv);

      ks.vidres.x.vidoffset = 0;
      ks.vidres.x.setmaxdatsamples = 3;
      ks.vidres.x.setmaxvidsamples = 3;
      }

   /**
    * Unknown submodels give an empty name.
    */
   private String cameraName(int submodel)
      {
      switch (submodel)
        {
        case 0x1336:    return "AS5000";
        case 0x1337:    return "AS5000C";
	}
      return "";
      }

   private boolean isColor(int submodel)
      {
      // Only submodel 0x1337 is color. Unknown submodels are treated as monochrome.
      switch (submodel)
        {
        case 0x1336:    return false;
        case 0x1337:    return true;
	}
      return false;
      }

/*
* The WhiteBalance panel for the AS5000C cameras.
*/

   class WhiteBalance2Panel
	    extends PIXCIDXXWhiteBalance3Panel
      {

      public WhiteBalance2Panel(
		CameraControlPanel ccp,
		Kpxlib kpxlib,
		VideoImageObj kpxlib_imageobj,
		ImageVorkerVideo ivv,
                PIXCIDXXWhiteBalanceParms wbparms,
		int options)
	 {
	 // Adds bit 0x1000 to the caller's options.
	 super( ccp, kpxlib, kpxlib_imageobj, ivv, 
		wbparms, options | 0x1000);
	 }


/* Color temperature presets: white balance references and targets,
   and color correction matrices. */

      protected String[] _ctmodes()
         { 
         // Preset labels. The index passed to enumModeParms is mapped through indexToTriplet
         // rather than used as a position in this array.
         String[] sa =
            { 
            "Uncorrected", 
            "6500\u00b0K", 
            "4100\u00b0K",
            "2800\u00b0K", };
         return sa; 
         }

      protected boolean enumModeParms(int n, PIXCIDXXWhiteBalanceParms.WBC wbc)
         {
         // A value of -1 means no triplet for n, and false ends enumeration. Otherwise the triplet
         // packs gain mode, temperature and Bayer pattern one byte each, in bits 16–23, 8–15 and
         // 0–7.
         if (indexToTriplet(n) == -1) { return false; }

         int gainmode     = (indexToTriplet(n) >> 16) & 0xff;
   	 int temperature  = (indexToTriplet(n) >> 8) & 0xff;
   	 int bayerpattern = (indexToTriplet(n) >> 0) & 0xff;

	 wbc.vidimage = new Kpxvidimage();

         // The Bayer argument is set only when options bit 0x200 is clear. Patterns outside 0–4
         // leave it at its default.
         if ((options & 0x00000200) == 0)
            {
   	    switch (bayerpattern)
   	       {
   	       case 0:
                  wbc.vidimage.bp.arg[0] = 0x1b; 
   		  break;
   	       case 1:
		  wbc.vidimage.bp.arg[0] = 0x33; 
		  break;
   	       case 2:
		  wbc.vidimage.bp.arg[0] = 0x0f; 
		  break;
   	       case 3:
                  wbc.vidimage.bp.arg[0] = 0x12;
   		  break;
   	       case 4:
                  wbc.vidimage.bp.arg[0] = 0;
   		  break;
   	       }
	    }

         wbc.vidimage.cs.mode = 0;

         // The case key is gainmode times _ncqmodes() plus temperature. Each odd key shares its
         // even neighbor's preset and also sets cs.mode to 1. For example, keys 2 and 3 load the
         // same references and matrix.
         switch ( gainmode*_ncqmodes() + temperature )
	    {

            case 2:
            case 3:
		{
	  	if ((gainmode*_ncqmodes() + temperature) == 3)
                   { wbc.vidimage.cs.mode = 1; }
      		wbc.vidimage.cs.order = 1;

		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.brightreference[0][0] = 0x0811;
		wbc.vidimage.wb.brightreference[0][1] = 0x140B;
		wbc.vidimage.wb.brightreference[0][2] = 0x0f16;
		wbc.vidimage.wb.brighttarget[0][0] = 0x1008;
		wbc.vidimage.wb.brighttarget[0][1] = 0x0fe8;
		wbc.vidimage.wb.brighttarget[0][2] = 0x0fa8;
                wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 1000;

                wbc.ccintorgb[1][1] =  1.07519531250;
                wbc.ccintorgb[1][2] =  0.12646484375;
                wbc.ccintorgb[1][3] = -0.21533203125;
                wbc.ccintorgb[1][4] =  0.0;
                wbc.ccintorgb[2][1] = -0.20605468750;
                wbc.ccintorgb[2][2] =  1.80761718750;
                wbc.ccintorgb[2][3] = -0.600341796875;
                wbc.ccintorgb[2][4] =  0.0;
                wbc.ccintorgb[3][1] = -0.03906250000;
                wbc.ccintorgb[3][2] = -0.18652343750;
                wbc.ccintorgb[3][3] =  1.25585937500;
                wbc.ccintorgb[3][4] =  0.0;

		wbc.saturation = 100;
	        break;
		}
            case 4:
            case 5:
		{
	  	if ((gainmode*_ncqmodes() + temperature) == 5)
                   { wbc.vidimage.cs.mode = 1; }
      		wbc.vidimage.cs.order = 1;

		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.brightreference[0][0] = 0x0A0D;
		wbc.vidimage.wb.brightreference[0][1] = 0x1480;
		wbc.vidimage.wb.brightreference[0][2] = 0x090D;
		wbc.vidimage.wb.brighttarget[0][0] = 0x0FF4;
		wbc.vidimage.wb.brighttarget[0][1] = 0x1014;
		wbc.vidimage.wb.brighttarget[0][2] = 0x1054;
                wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 1000;

                wbc.ccintorgb[1][1] =  1.11035156250;
                wbc.ccintorgb[1][2] = -0.077880859375;
                wbc.ccintorgb[1][3] = -0.08300781250;
                wbc.ccintorgb[1][4] = 0.0;
                wbc.ccintorgb[2][1] = -0.333251953125;
                wbc.ccintorgb[2][2] =  1.630126953125;
                wbc.ccintorgb[2][3] = -0.26757812500;
                wbc.ccintorgb[2][4] =  0.0;
                wbc.ccintorgb[3][1] = -0.031005859375;
                wbc.ccintorgb[3][2] = -0.18115234375;
                wbc.ccintorgb[3][3] =  1.19384765625;
                wbc.ccintorgb[3][4] =  0.0;

		wbc.saturation = 100;
	        break;
		}

            case 6:
            case 7:
		{
	  	if ((gainmode*_ncqmodes() + temperature) == 7)
                   { wbc.vidimage.cs.mode = 1; }
      		wbc.vidimage.cs.order = 1;

		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.brightreference[0][0] = 0x0F1D;
		wbc.vidimage.wb.brightreference[0][1] = 0x1215;
		wbc.vidimage.wb.brightreference[0][2] = 0x0640;
		wbc.vidimage.wb.brighttarget[0][0] = 0x0FF2;
		wbc.vidimage.wb.brighttarget[0][1] = 0x0FD2;
		wbc.vidimage.wb.brighttarget[0][2] = 0x0F92;
                wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 1000;

                wbc.ccintorgb[1][1] =  0.682373046875;
                wbc.ccintorgb[1][2] =  0.46826171875;
                wbc.ccintorgb[1][3] = -0.17919921875;
                wbc.ccintorgb[1][4] = 0.0;
                wbc.ccintorgb[2][1] = -0.31445312500;
                wbc.ccintorgb[2][2] =  1.60205078125;
                wbc.ccintorgb[2][3] = -0.268798828125;
                wbc.ccintorgb[2][4] =  0.0;
                wbc.ccintorgb[3][1] =  0.02587890625;
                wbc.ccintorgb[3][2] = -0.439697265625;
                wbc.ccintorgb[3][3] =  1.39160156250;
                wbc.ccintorgb[3][4] =  0.0;

		wbc.saturation = 100;
	        break;
                }

         // Unknown keys disable white balance (mode 0) and use an identity color matrix.
         default: 
            {
   	    wbc.vidimage.cs.mode  = 0;
   	    wbc.vidimage.cs.order = 1;
   	    wbc.vidimage.wb.mode = 0;
            wbc.vidimage.wb.gamma[0][0] = 1000;
   	    wbc.saturation = 100;
   	    setIdentity(wbc.ccintorgb);
            }
	 }


         // The color-correction matrix is also copied as csintorgb, but only for presets that
         // enable white balance.
         if (wbc.vidimage.wb.mode != 0)
	    {
            LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
	    }

         // Row 0 holds the preset values. The loop copies gamma and dark reference across all
         // three channels and copies the bright target and reference into row 1. Row 0 is copied
         // onto itself when j is 0.
         for (int j = 0; j < 2; j++)
	    {
            wbc.vidimage.wb.gamma[j][2] =
            wbc.vidimage.wb.gamma[j][1] =
            wbc.vidimage.wb.gamma[j][0] =
            wbc.vidimage.wb.gamma[0][0];

            wbc.vidimage.wb.darkreference[j][2] =
            wbc.vidimage.wb.darkreference[j][1] =
            wbc.vidimage.wb.darkreference[j][0] =
            wbc.vidimage.wb.darkreference[0][0];

            wbc.vidimage.wb.brighttarget[j][0] =
			wbc.vidimage.wb.brighttarget[0][0];
            wbc.vidimage.wb.brighttarget[j][1] =
			wbc.vidimage.wb.brighttarget[0][1];
            wbc.vidimage.wb.brighttarget[j][2] =
			wbc.vidimage.wb.brighttarget[0][2];

            wbc.vidimage.wb.brightreference[j][0] =
			wbc.vidimage.wb.brightreference[0][0];
            wbc.vidimage.wb.brightreference[j][1] =
			wbc.vidimage.wb.brightreference[0][1];
            wbc.vidimage.wb.brightreference[j][2] =
			wbc.vidimage.wb.brightreference[0][2];
	    }

         return true;
         }

      }

   }
