/*
 * Builds and runs a frame-grabber adjustment dialog for a 16.8i camera. It pairs a camera
 * serial-control panel with trigger, frame-rate and exposure widgets. Per-unit adjust state,
 * camera state and serial parameters live in the shared keeper arrays. The constructor works on
 * clones of them and writes them back only in dispose. widgetsToCameraAndFormat packs the widget
 * values into bit fields of the card's initialargs words and sets the format's periodic mode and
 * rate. formatToCameraAndWidgets decodes those same fields back into the widgets. setMuiDisable
 * enables controls according to the camera's two-character trigger mode code.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//======================================================================================================
// AdjustPanel for Redlake (Kodak) MASD Kodak 16.8i.
class PIXCIDXXKodak168IAdjust extends XCAPCaptureAdjust2 implements MuiInputee {

   /**
    * Shared per-unit store, indexed by getUnitID(), that keeps camera, serial and adjust state
    * between openings of this dialog.
    */
   final PIXCIDXXKodak168IParms keeper = PIXCIDXXKodak168IParms.keeper; 
   	
   MuiListInput lst_videomode;
   MuiDoxInput dox_trigmode;
   MuiNumInput ni_framerate;
   MuiNumInput ni_exposure;
   MuiNumInput ni_trigerate;
   MuiListInput lst_triginput;
   MuiFlip flp_framerate;
   
   /**
    * Working adjust state for this dialog; it is also assigned to captadjparms, so the base class
    * sees the same object.
    */
   PIXCIDXXKodak168IState adjstate = null; 
   KodakMegaplusControl2 pan_camctrl;

   MuiBoxN box_trig;
   MuiCard card, card0;

   public PIXCIDXXKodak168IAdjust(MuiFrame parent, Kpxlib kpxlib,
	   									  VideoImageObj duobj, ImageVorkerVideo vorker, 
	   									  int options, int mdtype, String title) {
      super(parent, kpxlib, duobj, vorker, true, options);

      // Initiate all adjusting parameters.
      if (((options & 1) == 0) && (keeper.adjstate[getUnitID()] != null))
      	 captadjparms = adjstate = (PIXCIDXXKodak168IState)keeper.adjstate[getUnitID()].clone();	      	 
      else captadjparms = adjstate = new PIXCIDXXKodak168IState();

      // Perform quick initialization.
      if (((options & 1) != 0) || (keeper.camstate[getUnitID()] == null))
          keeper.camstate[getUnitID()] = new KodakMegaplusState();
      // Bit 4 of options forces fresh serial parameters, independently of bit 1.
      if (((options & 4) != 0) || (keeper.rs232parm[getUnitID()] == null))
          keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
      camstate = (KodakMegaplusState)keeper.camstate[getUnitID()].clone();
      
      // Bit 0x40 of options passes NOSHOWANDTELL to the control panel; the same bit also defers
      // setHooks at the end of this constructor.
      camctrl = pan_camctrl = new KodakMegaplusControl2(this,
      		                       (KodakMegaplusState)camstate,
      		                       keeper.rs232parm[getUnitID()],
      		                       "16.8i",
                                   ((options & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0 ); 
      
      MoiFrases mfr = new MoiFrases(getClass());  // Multi-lingual support. 

      // Trigger mode. (Internal parm!)
      lst_videomode = new MuiListInput(this, new RefIntVar(((KodakMegaplusState)camstate).trigMode),
	   		                            mfr, "Camera Trigger Mode", MuiStyle.intWidth, true, 32);
      lst_videomode.addItem(mfr,"Continuous", IntX.CC('C','S'));
      lst_videomode.addItem(mfr,"Controlled", IntX.CC('C','D'));
      lst_videomode.addItem(mfr,"Trigger", IntX.CC('T','R'));
	  lst_videomode.fixVar();
      lst_videomode.setTip(mfr, "Camera's operating mode; a duplicate of the " + 
		                           "Trigger Mode control for convenience. " +
		                           "See the Redlake (Kodak) MASD camera's manual for more information.");

      // Trigger mode for frame grabber.
      dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
      dox_trigmode.addItem(mfr, "Single Shot", 's', true);
      dox_trigmode.addItem(mfr, "Continuous", 'c', true); 
      dox_trigmode.fixVar();
   	  dox_trigmode.setTip(mfr, "In camera modes where initiation of each exposure " +
   				                  "is controlled externally (to the camera), whether the frame grabber is to " +
                                  "continuously generate periodic exposure pulses." );
   	   
      // Exposure trigger control.
      lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), mfr, "Trigger Input",
                                       MuiStyle.intWidth, true, 32);
      lst_triginput.addItem(mfr,"None", 'n');
      lst_triginput.addItem(mfr,"Rising Edge", '+');
      lst_triginput.addItem(mfr,"Falling Edge", '-');
      lst_triginput.fixVar();
      lst_triginput.setTip(mfr, "In camera modes where initiation of each exposure " + 
                                "is controlled externally (to the camera), how each single exposure is to be triggered: "+
                                "By clicking Snap (no external trigger), the rising edge of an external trigger, "+
                                "or the falling edge of an external trigger." );

      // Frame rate control.
      ni_framerate = new MuiNumInput(this, mfr, "Controlled Frame Rate", null,
                                     new RefDblVar(adjstate.framerate), 
                                     new MoiConstraintDblFreq(0.002,
                                                              adjstate.frameratemax), 
                                     new MoiStrDblFreq(
                                             102, 3,
                                              MuiStyle.intWidth,
                                             786438,
                                             262144,
                                             262144),
                                     new MoiIncDecDbl(1,1,5,4),
                                     MuiStyle.intWidth, -1069481952);
	  ni_framerate.setTip(mfr, "In camera modes where the initiation of each exposure " +
		                       "is controlled externally (to the camera) and where the frame " +
	                           "grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

      // Minimum retrigger period; shares the frame rate parameter.
      ni_trigerate = new MuiNumInput(this, mfr, "Min. Retrigger Period", null,
                                     new RefDblVar(adjstate.framerate),
                                     new MoiConstraintDblFreq(0.002,
                                                              adjstate.frameratemax), 
                                     new MoiStrDblFreq(
                                           102, 3,
                                           MuiStyle.intWidth,
                                           786528,
                                           32,
                                           262144),
                                     new MoiIncDecDbl(1,1,5,4),
                                     MuiStyle.intWidth, -1069481952);
      ni_trigerate.setTip(mfr, "The minimum period after application of one trigger " +
                               "during which any additional triggers to the frame grabber are ignored.");

      
      // Exposure control.
      ni_exposure = new MuiNumInput(this, mfr, "Controlled Exposure", null,
                                    new RefDblVar(adjstate.exposure),
                                    new MoiConstraintDblTime(adjstate.expmin,
                                             (Math.pow(2.0, 16.0) *
                                              Math.pow(2.0, 7.0) *
                                              0.0512)),
                                    new MoiStrDblTime(102,
                                                      3,
                                                      MuiStyle.intWidth,
                                                      15,
                                                      2,
                                                      2),
                                    new MoiIncDecDbl(1),
                                    MuiStyle.intWidth, -1069481952);
	  ni_exposure.setTip(mfr, "In camera modes where the duration of each exposure is "+
		                      "controlled externally (to the camera) and by the frame grabber, " +
                              "the duration of the exposure pulses.");

	  // Frame rate or retrigger period, depending on trigger input.
	  flp_framerate = new MuiFlip();
	  flp_framerate.addFlip('f', ni_framerate);
	  flp_framerate.addFlip('t', ni_trigerate);

	  // Copies the initial widget values into adjstate before the base class's single-argument
	  // setMuiDisable sets the enable states from the camera state.
	  getMuiInput(null);
	  setMuiDisable(camstate);
      
	  // Trigger group.
      box_trig = new MuiBoxN(mfr,
                                  "Trigger", 
                                  new GridBagLayout(),                       
                                  3407872);
	  AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videomode);
	  AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
	  AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
	  AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	  AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
			                  MuiStyle.getScaledVerticalInsets(50));

	  //Layout:	
	  // Card details.
      MuiBoxN resBox = new MuiBoxN(mfr,
              "Resolution", 
              new GridBagLayout() ,
              3407872);
      AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,btn_aoiall,MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,btn_aoisub);	
      
	  card0 = new MuiCard(393216);
	  card0.addCard(mfr, "Buf", "Capt Buf", box_bufs);
	  card0.addCard(mfr, "Res", "Capt Res", resBox);
	  card0.addCard(mfr, "Trig", "Capt Trig", box_trig);

      card = new MuiCard(1310720);
      // The outer card holds "Capt" and "Preset", and the inner card0 holds "Trig"; setMuiDisable
      // switches to these names when a trigger control becomes enabled.
      card.addCard(mfr, "Capt", new MuiBox1(mfr, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
      card.addCard(mfr, "Preset", pan_saved);
		
	  swingSetLayout(new BorderLayout());

	  swingAdd("Center", new MuiBox1(title, pan_camctrl));
	   swingAdd("West", new MuiBox1(
			                   (duobj == null) ? kpxlib.getBoardName() :
				                    kpxlib.modelName(
				                    		  kpxlib.getConfModel((duobj).getUnitID()), 
				                    		  true),
				                   card));
	  pack();
      setDefaultLocation();
      setVisible(true);
      // When bit 0x40 is set, the base hooks are not installed here; the overriding setHooks below
      // installs them after showAndTell.
      if ((options & 0x40) == 0) {
    	      super.setHooks();
      }
   }

   @Override
   protected void setHooks() {  
      // Show the hint box when requested.
 	  if (((_options & 0x40) != 0)
 			       && (pan_camctrl instanceof KodakMegaplusControl2))
 			                   pan_camctrl.showAndTell();
      super.setHooks();
   }

   @Override
   public void dispose() { 
      // Saves clones of this dialog's states back into the keeper for the unit, so the next
      // opening without option bit 1 or 4 restores them. A camera state of another type is skipped
      // through the caught ClassCastException.
      if (pan_camctrl != null) {
          try { keeper.camstate[getUnitID()] =     (KodakMegaplusState)pan_camctrl.getCameraState(); }
          catch (ClassCastException exc) {}
          keeper.rs232parm[getUnitID()] =                           (RS232SerialControlParms)pan_camctrl.getRS232Parms();
   	      keeper.adjstate[getUnitID()] =     (PIXCIDXXKodak168IState)adjstate.clone();
      }

      if (pan_camctrl != null) pan_camctrl.dispose();
      super.dispose();
   }
	    
   public static int getAdjustPanelType() {

       return TYPECAMERACUSTOM;
   }

   @Override
   protected void snapExsyncParameters(RefString ret, Object[] args) {

       snapParameters(ret, args, box_trig, lst_videomode);
   }

   @Override
   void getMuiInput(Object src) {            

	   // Reads every widget back into adjstate. A null src means all widgets are read.
	   adjstate.trigmode = dox_trigmode.getTheVar().get(); // camera doesn't have this off/on control.
	   adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	   adjstate.triginput = lst_triginput.getTheVar().get();
	   
	   // Both rate widgets write the same field. With a null src the retrigger value is read last
	   // and wins; for a single changed widget, only that widget's value is taken.
	   if (null == src || src == ni_framerate)
		      adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	   if (null == src || src == ni_trigerate)
		      adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get(); 

	   super.getMuiInput(src);
   }
	
   @Override
   void setMuiInput() {  
		// Pushes adjstate and the camera trigger mode into the widgets. Both rate widgets receive
		// the one shared framerate.
		lst_videomode.updateVar(((KodakMegaplusState)camstate).trigMode); 

	   	dox_trigmode.updateVar(adjstate.trigmode);
	    ni_framerate.updateVar(adjstate.framerate);
	    ni_trigerate.updateVar(adjstate.framerate);  // Shares the frame rate parameter.
	    ni_exposure.updateVar(adjstate.exposure);
   	    lst_triginput.updateVar(adjstate.triginput);
	    super.setMuiInput();
   }
   
   @Override
   void setMuiDisable(CameraState camstate,
		              Jxcformat form,
		              Jpxcamcard camcard,
		              Jpxvidmode vmode) {
		
	   KodakMegaplusState kam = (KodakMegaplusState)camstate;

	   // The enable states are captured first so that any control that turns from disabled to
	   // enabled can bring the trigger card to the front.
	   lst_videomode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);

	   // Allow any ui disabling to be tracked and undone.
	   boolean oldtrigp = dox_trigmode.getActive();
	 	  boolean oldframep = ni_framerate.getActive();
	 	       boolean oldiexp = ni_exposure.getActive();
	 	  boolean oldtpulse = lst_triginput.getActive();
	   boolean oldperiod = ni_trigerate.getActive();

		boolean camopen = pan_camctrl.isChannelOpenOrOffline();

		// Trigger mode and trigger input need a non-'CS' camera mode. Frame rate needs 'CD' or
		// 'TR', and exposure needs 'CD'. All of them need an open or offline serial channel.
		dox_trigmode.setActive(camopen && (kam.trigMode != IntX.CC('C','S')), 0);
		
	 	ni_framerate.setActive(camopen && 
		                       ((kam.trigMode == IntX.CC('C','D')) 
		                       || (kam.trigMode == IntX.CC('T','R'))), 0);	
				
		ni_exposure.setActive(camopen && 
		                      (kam.trigMode == IntX.CC('C','D')
		                       ), 0);
		lst_triginput.setActive(camopen &&
			                    (kam.trigMode != IntX.CC('C','S')),
			                    0);
				
	    // The retrigger period depends only on whether an edge trigger is selected, not on the
	    // camera mode or the channel.
	    ni_trigerate.setActive(adjstate.triginput == '+' ||
	    		               adjstate.triginput == '-', 0);
		flp_framerate.setFlip(((adjstate.triginput == '+') ||
				               (adjstate.triginput == '-'))
				               ? 't'
				               : 'f');
						 
		// If any control became active, show the trigger card.
		if ((!oldtrigp && dox_trigmode.getActive())
			|| (!oldframep &&  ni_framerate.getActive())
			|| (!oldiexp &&  ni_exposure.getActive())
			|| (!oldtpulse && lst_triginput.getActive()) 
			|| (!oldperiod && ni_trigerate.getActive())) {
			     // IllegalArgumentException from setCard is ignored, so a failed card switch
			     // leaves the view unchanged.
			     try { if ((card != null) && (card0 != null)) {
			               card.setCard("Capt");
					       card0.setCard("Trig");
				     }
			     } catch (IllegalArgumentException exc) {}
		}

	   super.setMuiDisable(camstate,form,camcard,vmode);
   }

   @Override
   void setMuiConstraints(CameraState camstate,
			              Jxcformat form,
			              Jpxcamcard card,
			              Jpxvidmode vmode) {
	   
	   KodakMegaplusState kam = (KodakMegaplusState)camstate; 
			     
	   super.setMuiConstraints(camstate,form,card,vmode);
   }
		
   @Override
   void formatToCameraAndWidgets(CameraState camstate,
                                 Jxcformat form,
                                 Jpxcamcard card,
                                 Jpxvidmode vmode,
                                 Jpxvidparm vpr) {
	   KodakMegaplusState kam = (KodakMegaplusState)camstate; 
 	   // The trigger input defaults to 'n'. An edge is decoded only when the format is periodic
 	   // mode 2 and bit 0 is set; bit 0x10 selects falling ('-') over rising ('+').
 	   adjstate.triginput = 'n';

	   if ((form.pxform.periodic == 2)
			     && ((card.initialargs[0] & 1) == 1)) {
		      adjstate.triginput = (card.initialargs[0] & 0x10) == 0x00
	                                           ? '+' : '-';
	   }
	   adjstate.trigmode = (((card.initialargs[0] & 2) == 0x00) 
			                        ? 's' : 'c'); // Frame grabber to generate pulses?	   
  	   kam.exposeMode = ((card.initialargs[0] & 4) == 0x00)
			            ? 'P' : 'N';

	    // Pixel bit depth.
	    kam.bitdepth = form.pxform.pixbits[0]; 
	
       int linePadding = 4;
       double msec = 0.001;
       // 512/1e7 s = 51.2 µs is one exposure unit. The exposure field is in bits 16-31 of
       // initialargs[1], the frame period in bits 16-31 of initialargs[0], and the clock shift in
       // bits 7-9 of initialargs[0].
       double expUnit = 512.0/1E07;  // time in seconds of least unit of exp time
	    // The 4 added lines undo the 4 subtracted when encoding. Example: a stored 996 with shift
	    // 0 gives 1000 units, which is 0.0512 s, so exposure is 51.2 ms.
	    int exposureLines = ((card.initialargs[1] >> 16) & 0xffff) + linePadding;
	    int frameLines = (card.initialargs[0] >> 16) & 0xffff;
	    int expShift = (card.initialargs[0] & 0x380) >> 7;
		double rawExposureTime = exposureLines*expUnit*Math.pow(2.0,expShift); 
		double rawFramePeriod = frameLines*expUnit*Math.pow(2.0,expShift);
		adjstate.exposure = rawExposureTime*1000.0;
		// The rate is one over exposure plus frame period. Example: 1000 exposure units plus 1000
		// frame units with shift 0 is 0.1024 s, about 9.77 frames per second.
		adjstate.framerate = 1.0/(rawExposureTime+rawFramePeriod); 
		if (kam.shutter == IntX.CC('O','N')) {  // include line time
		   adjstate.framerate = 1.0/(rawExposureTime+rawFramePeriod+adjstate.linetime); 
        }
        // Continuous capture without generated pulses.
	    if (((card.initialargs[0] & 2) == 0x00) &&
				 (form.pxform.periodic == 1)) {
				 kam.trigMode = IntX.CC('C','S');
				 adjstate.framerate = adjstate.frameratemax;
				 adjstate.trigmode = 's';
	    }	
   }


   @Override
   void cameraToFormatAndWidgets(CameraState camstate,
			                     Jxcformat form,
			                     Jpxcamcard card,
			                     Jpxvidmode vmode,
			                     Jpxvidparm vpr) {

	   // The camera state is pushed to the card and format by the widget path with no changed
	   // widget, so both directions share one encoding.
	   widgetsToCameraAndFormat(camstate, form, card, vmode, vpr, null);
   }

   @Override
   protected void updateFromCamera(Object changed) {
	   super.updateFromMui(changed);  
   }

   @Override
   void widgetsToCameraAndFormat(CameraState camstate,
			                     Jxcformat form,
			                     Jpxcamcard card,
			                     Jpxvidmode vmode,
			                     Jpxvidparm vpr, 
			                     Object changed) { 
	   KodakMegaplusState kam = (KodakMegaplusState)camstate;

	   // Both words are rebuilt from zero on each call, so bits that no case sets end up cleared.
	   card.initialargs[0] = 0;
	   card.initialargs[1] = 0;

	   // Card only: single frame, or for continuous trigger.
	   if ((adjstate.trigmode == 'c') && (kam.trigMode != IntX.CC('C','S')))
		   card.initialargs[0] |= 0x02;
	   if (kam.exposeMode != 'P')
		   card.initialargs[0] |= 0x04;
	   // A changed exposure resets the rate to the maximum. The tWait clamp below then stretches
	   // the frame period to the shortest one allowed.
	   if (changed == ni_exposure)
		   adjstate.framerate = adjstate.frameratemax;

	   double msec = 0.001;
       double expUnit = 512.0/1E07;            // time in seconds of least unit of exp time
	   // The exposure comes from the camera state, except in 'CD' mode, where the dialog's own
	   // exposure in ms is used.
	   double exposureSecs = kam.exposure/1000.0;
	   if (kam.trigMode == IntX.CC('C','D'))
		   exposureSecs = adjstate.exposure/1000.0;
	   double exposureTime = exposureSecs/expUnit; // in least units
	   // The frame period is the whole pulse period in units minus the exposure, floored at 0.
	   // Example: at 9.765625 per second the period is 2000 units, so with 1000 exposure units the
	   // frame period is 1000.
	   double framePeriod = Math.max(0.0, 1.0/(expUnit*adjstate.framerate)-exposureTime);
       int clkShift = 0;
       int linePadding = 4;
       final int exposuremax = 65535; // max exposure as binary shifted integer

	   // Both values are halved together until each fits in 16 bits, with at most 7 halvings.
	   // Example: 200000 units becomes 50000 with clkShift 2.
	   while ((clkShift < 7) && (((int)exposureTime > exposuremax) || ((int)framePeriod > exposuremax))) {
	        exposureTime /= 2.0;
	        framePeriod /= 2.0;
	        clkShift++;
	   }
	   // Past 7 halvings, the values are clamped to 65535 at shift 7.
	   if (clkShift >= 7) { // total exposure time > max possible shifted from exposuremax
             clkShift = 7;
             exposureTime = Math.min(exposureTime, exposuremax);  
             framePeriod = Math.min(framePeriod, exposuremax);
	        }
	        if ((kam.trigMode == IntX.CC('C','D')) ||
	            (kam.trigMode == IntX.CC('T','R'))) {
	            double tWait=1.0/adjstate.frameratemax; 
	            // In 'CD' and 'TR' modes, the frame period is at least 1/frameratemax and the
	            // exposure at least 8 base units, both expressed in shifted units.
	            if (((int)(framePeriod))<Math.ceil(tWait/(expUnit*Math.pow(2.0,clkShift)))) {
                  framePeriod = 
	                   Math.ceil(tWait/(expUnit*Math.pow(2.0,clkShift)));
	            }
	        	if ((int)(exposureTime)<Math.ceil(8.0/Math.pow(2.0,clkShift))) {
            	   exposureTime = Math.ceil(8.0/Math.pow(2.0,clkShift));
	        	}
	        }
	        
	        // The 4 lines of padding are subtracted here and added back when decoding; the stored
	        // exposure is never below 8 and the frame period never below 1.
	        exposureTime = Math.max(8.0, exposureTime-linePadding);
	        framePeriod = Math.max(1.0, framePeriod);

	        card.initialargs[1] |= ((int)exposureTime << 16);
	        card.initialargs[0] |= (clkShift << 7);
	        card.initialargs[0] |= ((int)framePeriod << 16);

	        // Periodic mode is 1 (continuous) by default. It is 4 when the camera is not in 'CS'
	        // and the grabber fires single shots, and 2 when an external edge trigger is used.
	        form.pxform.periodic = 1; // continuous
	        if ((kam.trigMode != IntX.CC('C','S')) && (adjstate.trigmode == 's'))  
	          	form.pxform.periodic = 4;
	
			// External trigger input enabled on the card.
			if ((kam.trigMode != IntX.CC('C','S')) && (adjstate.triginput != 'n')) {
			    // An external trigger sets the enable bit 0x01 and the pulse bit 0x02. Bit 0x10
			    // marks a falling edge, matching the decode in formatToCameraAndWidgets.
			    form.pxform.periodic = 2;
			    card.initialargs[0] |= 0x01;
			    card.initialargs[0] |= 0x02;
			    if (adjstate.triginput == '-')
			        card.initialargs[0] |= 0x10;
	        } 

			// vbfields/vbsecs equals the frame rate, scaled by 100. Outside 'TR' and 'CD' the
			// maximum rate is used.
			if ((kam.trigMode != IntX.CC('T','R')) && (kam.trigMode != IntX.CC('C','D')))
			    form.pxform.vbfields = (int)(100.0*adjstate.frameratemax);
			else
			    form.pxform.vbfields = (int)(100.0*adjstate.framerate);
			form.pxform.vbsecs = 100;
			
	        // The timeout is twice one frame time. Example: a rate of 5 gives vbfields 500, so the
	        // timeout is 2*ceil(1000/500) = 4; the max(1, …) avoids a division by zero.
	        form.timeout = 2*(int)Math.ceil(1000.0/Math.max(1, form.pxform.vbfields));
   }
   		
   //
   // MuiInputee interface methods.
   //
   @Override
   public void muiAction(Object source, Object arg1, Object arg2) {

       // A camera mode change is forwarded to the control panel's own trigger mode list and its
       // action. The early return skips getMuiInput and the base action for this source.
       if (source == lst_videomode) {
    	      pan_camctrl.lst_triggermode.updateVar(lst_videomode.getTheVar().get());
    	      pan_camctrl.muiAction(pan_camctrl.lst_triggermode, null, null);
          return;
       }
       if (source instanceof MuiInput) getMuiInput(source); 
       super.muiAction1(source, arg1); 
   }
}
