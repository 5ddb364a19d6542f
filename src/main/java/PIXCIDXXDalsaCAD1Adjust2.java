/*
 * Builds a camera adjustment panel whose controls read and write one shared
 * PIXCIDXXDalsaCAD1State, also handed to the superclass as captadjparms; when num is even the
 * state is copied from the static keeper slot for the unit, and dispose copies it back. The
 * constructor sets timing constants by submodel, and getMuiInput and setMuiInput move values
 * between widgets and adjstate. formatToCameraAndWidgets decodes the bit fields of
 * camprivcard.initialargs into adjstate, and widgetsToCameraAndFormat encodes adjstate back into
 * those words and the image size; both end in framemode, which sets pxform.periodic from the same
 * bits. setMuiConstraints recomputes the timing and exposure limits for each submodel.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * User interface for camera adjustments.
 */

class PIXCIDXXDalsaCAD1Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {

   MuiDoxInput dox_mode, dox_control;
   MuiNumInput ni_framerate, ni_exposure;
   MuiListInput lst_triggerinput, lst_dataclock, lst_binningop, lst_binningmd;
   /**
    * Same object as captadjparms, so edits made here are seen by the superclass, and the reverse.
    */
   PIXCIDXXDalsaCAD1State adjstate;
   /**
    * Picks the timing constants and image sizes; only 263 to 266 are accepted, and any other value
    * throws IllegalArgumentException in the constructor, setMuiConstraints and
    * widgetsToCameraAndFormat.
    */
   int submodel;
   /**
    * card is the outer card set; card0 is nested inside its Capt card.
    */
   MuiCard card, card0;

   public PIXCIDXXDalsaCAD1Adjust2(
    MuiFrame parent, Kpxlib kpxlib, VideoImageObj imaj, ImageVorkerVideo inputee, int num, 
    int submodel, String title
   ) {
      super(parent, kpxlib, imaj, inputee, true, num); 
      this.submodel = submodel;

      // The saved state is cloned, so edits don't reach the keeper slot until dispose; with an odd
      // num, or an empty slot, a new state with default fields is used.
      if ((num & 1) == 0 && PIXCIDXXDalsaCAD1Parms.keeper.adjstate[getUnitID()] != null) {
         captadjparms = adjstate = (PIXCIDXXDalsaCAD1State) PIXCIDXXDalsaCAD1Parms.keeper.adjstate[getUnitID()].clone();
      }
      else {
         captadjparms = adjstate = new PIXCIDXXDalsaCAD1State();
      }
      // Set the submodel-dependent fields of "adjstate".
      switch (submodel) {
       case 263:
         adjstate.expmin = 0.25;
         adjstate.expmax = 2097152.0;
         adjstate.frameratemin = 0.4470348358154297;
         adjstate.frameratemax = 736.0;
         adjstate.pixperchanel = 128;
         adjstate.bitperpixel = 8;
         adjstate.camclock = 15e6;
         // Worked: 669 / 15e6 gives trt ≈ 44.6 µs, and framevalid below is 19710 / 15e6 ≈ 1.314
         // ms.
         adjstate.trt = 669.0 / adjstate.camclock;
         adjstate.framevalid = 19710.0 / adjstate.camclock;
         adjstate.binsel = 1;				// Binning available
         adjstate.freqsel = 0;				// Alternate clock not available
         break;
       
       case 264:
         adjstate.expmin = 0.25;
         adjstate.expmax = 2097152.0;
         adjstate.frameratemin = 0.2980232238769531;
         adjstate.frameratemax = 490.0;
         adjstate.pixperchanel = 128;
         adjstate.bitperpixel = 12;
         adjstate.camclock = 10e6;
         adjstate.trt = 670.0 / adjstate.camclock;
         adjstate.framevalid = 19704.0 / adjstate.camclock;
         adjstate.binsel = 0;				// Binning not available
         adjstate.freqsel = 1;				// Alternate clock available
         break;
       
       case 265:
         adjstate.expmin = 0.25;
         adjstate.expmax = 2097152.0;
         adjstate.frameratemin = 0.4470348358154297;
         adjstate.frameratemax = 203.0;
         adjstate.pixperchanel = 256;
         adjstate.bitperpixel = 8;
         adjstate.camclock = 15e6;
         adjstate.trt = 1309.0 / adjstate.camclock;
         adjstate.framevalid = 72190.0 / adjstate.camclock;
         adjstate.binsel = 1;				// Binning available
         adjstate.freqsel = 0;				// Alternate clock not available
         break;
       
       case 266:
         {
            adjstate.pixperchanel = 256;
            adjstate.bitperpixel = 12;
            adjstate.camclock = 10e6;
            // This submodel divides by twice the clock, so trt = 2619 / 2e7 ≈ 131 µs, and expmin
            // becomes framevalid ≈ 7.22 ms instead of a fixed 0.25.
            adjstate.trt = 2619.0 / (2 * adjstate.camclock);
            adjstate.framevalid = 144367.0 / (2 * adjstate.camclock);
            adjstate.expmin =  adjstate.framevalid;
            adjstate.expmax = 3355.4432;
            adjstate.frameratemin = 0.2980232238769531;
            adjstate.frameratemax = 136.0;
            adjstate.binsel = 0;			// Binning not available
            adjstate.freqsel = 1;			// Alternate clock available
         }
         break;

       default:
         throw new IllegalArgumentException();
      }

      MoiFrases frases = new MoiFrases(getClass());

      dox_mode = new MuiDoxInput(
       this, new RefIntVar(adjstate.trigmode), -1,
       true, 131072
      );  
      dox_mode.add(frases, "Single Shot", 's', true); 
      dox_mode.add(frases, "Continuous", 'c', true);  
      dox_mode.fixVar();  
      dox_mode.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

      lst_triggerinput = new MuiListInput(
       this, new RefIntVar(adjstate.triginput), frases, "Trigger Input", 
       MuiStyle1.intWidth, true, 32
      );   
      lst_triggerinput.addItem(frases, "None", 'n');
      lst_triggerinput.addItem(frases, "Rising Edge", '+');
      lst_triggerinput.addItem(frases, "Falling Edge", '-');
      lst_triggerinput.fixVar(); 
      lst_triggerinput.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

      ni_framerate = new MuiNumInput(
       this, frases, "Controlled Frame Rate", null, 
       new RefDblVar(adjstate.framerate), null,
       new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 
        786438, 0x00040000, 0x00040000
       ), 
       null, MuiStyle1.intWidth, false, -1073741781
      );
      ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");


      // setMuiConstraints later replaces this constraint with one built from its limits times
      // 1000.
      ni_exposure = new MuiNumInput(
       this, frases, "Controlled Exposure", null,
       new RefDblVar(adjstate.exposure),
       new MoiConstraintDblTime(adjstate.expmin, adjstate.expmax),
       new MoiStrDblTime('f', 3, MuiStyle1.intWidth, 7, 2, 2),
       new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
       -1069481952 
      );
      ni_exposure.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

      dox_control = new MuiDoxInput(
       this, new RefIntVar(adjstate.control), -1,
       true, 0
      );
      dox_control.add(frases, "Free Run", 'f', true);
      dox_control.add(frases, "Controlled", 'c', true); 
      dox_control.fixVar();  

      // BinningMode on/off
      lst_binningmd = new MuiListInput(
       this, new RefIntVar(adjstate.binningmd), frases, "Camera Binning Mode",
       MuiStyle1.intWidth, true, 32
      );
      lst_binningmd.addItem(frases, "Off", '0');
      lst_binningmd.addItem(frases, "On", '1');
      lst_binningmd.fixVar();
      
      // BinningOption T02 and T00
      lst_binningop = new MuiListInput(
       this, new RefIntVar(adjstate.binningop), frases, "Camera's Binning Option is:",
          MuiStyle1.intWidth, true, 32
      );
      lst_binningop.addItem(frases, "T02", '2');
      lst_binningop.addItem(frases, "T00", '0');
      lst_binningop.fixVar();
      
      // Camera clock speed selection 10 or 8 Mhz
      lst_dataclock = new MuiListInput(
       this, new RefIntVar(adjstate.dataclock), frases, "Camera's Clock is:", 
       MuiStyle1.intWidth, true, 32
      );
      lst_dataclock.addItem(frases, "8 MHz", '8');
      lst_dataclock.addItem(frases, "10 MHz", 'A');
      lst_dataclock.fixVar();
     
      // Must come after every widget is built, since it reads each one; it copies their starting
      // values into adjstate before super.getMuiInput runs.
      getMuiInput(null);	// Adjust local variables
      setMuiDisable(camstate);	// Adjust menu enables

      MuiBoxN exp_box = new MuiBoxN(frases, "Exposure & Rate", new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(exp_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_framerate);
      AwtX.gridBagAdd(exp_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
      AwtX.gridBagAdd(exp_box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
      AwtX.gridBagAdd(exp_box, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(exp_box, 0, -1, 1, 1, GridBagConstraints.EAST, dox_control, MuiStyle.getScaledVerticalInsets(50));

      MuiBoxN clk_box = new MuiBoxN(frases, "Clock", new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(clk_box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binningmd);
      AwtX.gridBagAdd(clk_box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binningop);
      AwtX.gridBagAdd(clk_box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_dataclock);

      // box_bufs, box_live and pan_saved come from the superclass, so they must already exist when
      // super returns.
      card0 = new MuiCard(393216);
      card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
      card0.addCard(frases, "Exp", "Capt Exp", exp_box);
      card0.addCard(frases, "Clk", "Capt Clk", clk_box);

      card = new MuiCard(1310720);
      card.addCard(frases, "Capt", 
       new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live))
      );
      card.addCard(frases, "Preset", pan_saved);

      this.swingSetLayout(new BorderLayout());
      // The title is the board name when no image is given, otherwise the model name configured
      // for the image's unit.
      this.swingAdd("West", new MuiBox1(
       (imaj == null) ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(imaj.getUnitID()), true), 
       card
      )); 
      this.pack();
      this.setVisible(true);
      // Hooks are set only after the window is packed and shown.
      super.setHooks();
   }

   public void dispose() {
      // Stores a copy by unit id, so the next panel opened with an even num restores these
      // settings; the keeper array holds at least 16 slots.
      PIXCIDXXDalsaCAD1Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaCAD1State) adjstate.clone();
      super.dispose();
   }

   public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

   // Set fields of the local "adjstate" variable based on the user interface.
   void getMuiInput(Object xobj) {
      // The widget variables are read before super.getMuiInput, so the superclass sees the updated
      // adjstate.
      adjstate.trigmode = dox_mode.getTheVar().get();
      adjstate.control = dox_control.getTheVar().get();
      adjstate.triginput = lst_triggerinput.getTheVar().get();
      adjstate.binningmd = lst_binningmd.getTheVar().get();
      adjstate.binningop = lst_binningop.getTheVar().get();
      adjstate.dataclock = lst_dataclock.getTheVar().get();
 
      // Numeric inputs hold doubles, so their variable is cast to RefDbl.
      adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
      adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
      super.getMuiInput(xobj); 
   }

   // Update the user interface based on fields of the local "adjstate" variable.
   void setMuiInput() {
      dox_mode.updateVar(adjstate.trigmode);
      dox_control.updateVar(adjstate.control);
      ni_framerate.updateVar(adjstate.framerate);
      ni_exposure.updateVar(adjstate.exposure);
      lst_triggerinput.updateVar(adjstate.triginput);
      lst_binningmd.updateVar(adjstate.binningmd);
      lst_binningop.updateVar(adjstate.binningop);
      lst_dataclock.updateVar(adjstate.dataclock);
      super.setMuiInput(); 
   }

   void setMuiDisable(CameraState camstate, Jxcformat camform, Jpxcamcard camprivcard, Jpxvidmode videomode) {

      // Mode and trigger input are active only outside free run ('f'); exposure also needs trigger
      // input 'n'. Binning option is active only where binsel is set (263, 265), and the clock
      // list only where freqsel is set (264, 266); frame rate and binning mode are never disabled
      // here.
      dox_mode.setActive((adjstate.control != 'f'), 0);
      ni_exposure.setActive((adjstate.control != 'f')&&(adjstate.triginput == 'n'), 0);
      lst_triggerinput.setActive((adjstate.control != 'f'), 0);
      lst_binningop.setActive((adjstate.binsel != 0), 0);
      lst_dataclock.setActive((adjstate.freqsel != 0), 0);
      super.setMuiDisable(camstate, camform, camprivcard, videomode);
   }

   void setMuiConstraints(CameraState camstate, Jxcformat camform, Jpxcamcard camprivcard, Jpxvidmode videomode) {
      // Uses expmin and expmax as they stand before the switch below recomputes them, so new
      // limits reach the widget on the next call.
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(adjstate.expmin * 1000.0, adjstate.expmax * 1000.0));
      // Clamps exposure into the scaled range; e.g. with limits 0.25 and 2097152, an exposure of
      // 1.0 becomes 250.
      adjstate.exposure = Math.min(adjstate.expmax * 1000.0, Math.max(adjstate.expmin * 1000.0, adjstate.exposure));

      switch(submodel) {
       case 263:
         // framevalid and trt depend on binning mode and option; binning with T00 divides by four
         // clocks, the other cases by two. Worked: 263 unbinned, T02, camclock 15e6 gives
         // framevalid = 39407 / 3e7 ≈ 1.314 ms.
         if(adjstate.binningmd == '0') { 
            if(adjstate.binningop == '2') {
               adjstate.framevalid = 39407.0 / (2*adjstate.camclock);
               adjstate.trt = 1337.0 / (2*adjstate.camclock);
            } else {
               adjstate.framevalid = 39419.0 / (2*adjstate.camclock);
               adjstate.trt = 1326.0 / (2*adjstate.camclock);
            }
         } else {
            if(adjstate.binningop == '2') {
               adjstate.framevalid = 19695.0 / (2*adjstate.camclock);
               adjstate.trt = 1337.0 / (2*adjstate.camclock);
            } else {
               adjstate.framevalid = 19708.0 / (4*adjstate.camclock);
               adjstate.trt = 1326.0 / (4*adjstate.camclock);
            }
         }
         adjstate.expmin =  adjstate.framevalid;
         // Limits follow a 2^25 count: 33554432 / 15e6 ≈ 2.237 s, and frameratemin = 15e6 /
         // 33554432 ≈ 0.447 fps, the same value the constructor sets; frameratemax is left
         // unchanged.
         adjstate.expmax = 33554432.0 / adjstate.camclock; 
         adjstate.frameratemin = adjstate.camclock / 33554432.0; 
         break;

       case 264:
         // This submodel ignores binningop and depends only on binning mode.
         if(adjstate.binningmd == '0') { 
            adjstate.framevalid = 39407.0 / (2*adjstate.camclock);
            adjstate.trt = 1339.0 / (2*adjstate.camclock);
         } else {
            adjstate.framevalid = 19695.0 / (4*adjstate.camclock);
            adjstate.trt = 1339.0 / (4*adjstate.camclock);
         }
         adjstate.expmin =  adjstate.framevalid;
         adjstate.expmax = 33554432.0 / adjstate.camclock; 
         adjstate.frameratemin = adjstate.camclock / 33554432.0; 
         break;

       case 265:
         if(adjstate.binningmd == '0') { 
            if(adjstate.binningop == '2') {
               adjstate.framevalid = 144367.0 / (2*adjstate.camclock);
               adjstate.trt = 2617.0 / (2*adjstate.camclock);
            } else {
               adjstate.framevalid = 144379.0 / (2*adjstate.camclock);
               adjstate.trt = 2606.0 / (2*adjstate.camclock);
            }
         } else {
            if(adjstate.binningop == '2') {
               adjstate.framevalid = 72175.0 / (2*adjstate.camclock);
               adjstate.trt = 2617.0 / (2*adjstate.camclock);
            } else {
               adjstate.framevalid = 72188.0 / (4*adjstate.camclock);
               adjstate.trt = 2606.0 / (4*adjstate.camclock);
            }
         }
         adjstate.expmin =  adjstate.framevalid;
         adjstate.expmax = 33554432.0 / adjstate.camclock; 
         adjstate.frameratemin = adjstate.camclock / 33554432.0; 
         break;

       case 266:
         if(adjstate.binningmd == '0') { 
            adjstate.framevalid = 144367.0 / (2*adjstate.camclock);
            adjstate.trt = 2619.0 / (2*adjstate.camclock);
         } else {
            adjstate.framevalid = 72175.0 / (4*adjstate.camclock);
            adjstate.trt = 2619.0 / (4*adjstate.camclock);
         }
         adjstate.expmin =  adjstate.framevalid;
         adjstate.expmax = 33554432.0 / adjstate.camclock; 
         adjstate.frameratemin = adjstate.camclock / 33554432.0; 
         break;

       default:
         throw new IllegalArgumentException();
      }
   }

   void formatToCameraAndWidgets(CameraState camstate, Jxcformat camform, Jpxcamcard camprivcard, Jpxvidmode videomode, Jpxvidparm vmparms) {
      // Copy from the camera-specific array to the local variable.

      if ((camprivcard.initialargs[0] & 0x02) == 0) { // single shot
         adjstate.trigmode = 's';
      } else { // continuous
         adjstate.trigmode = 'c';
      }

      if ((camprivcard.initialargs[0] & 0x0400) == 0) { // BINNING =OFF
         adjstate.binningmd = '0';
      } else { // BINNING=ON
         adjstate.binningmd = '1';
      }

      // Free run needs both bit 0x04 clear and periodic equal to 1; it also forces single shot, so
      // the Continuous choice doesn't show in free run.
      if ((camprivcard.initialargs[0] & 0x04) == 0 && camform.pxform.periodic == 1) { // free run
         adjstate.control = 'f';
         adjstate.trigmode = 's';
      } else { // controlled
         adjstate.control = 'c';
      }
      // One count lasts four clocks: 4 / 15e6 ≈ 266.7 ns.
      double periodinsec = 4.0 / adjstate.camclock;// period in seconds
      // The count is in bits 16 to 31 of word 1 and is scaled by 2 raised to bits 7 to 9 of word
      // 0; e.g. count 1000 with divider field 2 gives 1000 × 266.7 ns × 4 ≈ 1.067 ms.
      double lineperiodinsec = (((camprivcard.initialargs[1] >> 16) & 0xFFFF) * periodinsec);
      lineperiodinsec = lineperiodinsec * Math.pow(2.0, (camprivcard.initialargs[0] & 0x0380) >> 7);
      // Exposure in ms is framevalid + line period, and rate in fps is the inverse of framevalid +
      // line period + trt, using the timing already in adjstate.
      adjstate.exposure = (adjstate.framevalid + lineperiodinsec) * 1000.0;
      adjstate.framerate = 1.0 / (adjstate.framevalid + lineperiodinsec + adjstate.trt);
      // In free run both values come from frameratemax alone; e.g. 736 fps gives exposure 1000 /
      // 736 ≈ 1.359 ms.
      if(adjstate.control == 'f') {
         adjstate.framerate = adjstate.frameratemax;
         adjstate.exposure  = 1000.0 / adjstate.frameratemax;
      }

      // Only bits 0 and 4 are tested: bit 0 clear means no trigger whatever bit 4 holds, and with
      // bit 0 set, bit 4 picks the falling edge.
      switch(camprivcard.initialargs[0] & 0x11) {
       case 0:
       case 0x10:
         adjstate.triginput = 'n';
         break;
       case 1: 
         adjstate.triginput = '+';
         break;
       case 0x11: 
         adjstate.triginput = '-';
         break;
      }

      // framemode may change periodic, which the free run test above read.
      framemode(camstate, camform, camprivcard);
   }

   void cameraToFormatAndWidgets(CameraState camstate, Jxcformat camform, Jpxcamcard camprivcard, Jpxvidmode videomode, Jpxvidparm vmparms) {
   }

   void widgetsToCameraAndFormat(CameraState camstate, Jxcformat camform, Jpxcamcard camprivcard, Jpxvidmode videomode, Jpxvidparm vmparms, Object xobj) {

      // Both words are rebuilt from zero, so no bit from an earlier setting survives.
      camprivcard.initialargs[0] = 0;
      camprivcard.initialargs[1] = 0; 
      
      // camclock is reset from the submodel and clock choice on every call, so halving it for
      // binning below never builds up over repeated calls.
      if((this.submodel == 265) || (this.submodel == 263))
      { adjstate.camclock = 15e6;}
      if((this.submodel == 266) || (this.submodel == 264))
      {	
         if(adjstate.dataclock == 'A')
         { adjstate.camclock = 10e6;
         }else{ adjstate.camclock = 8e6;
         }}
      
      if(adjstate.binningmd=='1')
      {
         camprivcard.initialargs[0] |= 0x400;
         // Binning halves the clock used by all the timing below; e.g. submodel 264 at 8 MHz
         // computes with 4e6, and setMuiConstraints later reads this halved value.
         adjstate.camclock = adjstate.camclock/2;
      }
      
      switch(this.submodel) {
       case 263:
         camform.pxform.ydim = 128;
         camform.pxform.xdim = 128;
         
         // For 263 and 265, option T02 halves only ydim and T00 halves both; 264 and 266 halve
         // both whatever the option.
         if(adjstate.binningmd=='1' && adjstate.binningop=='2') 
         {
            camform.pxform.ydim = 64;
            camform.pxform.xdim = 128;
         }
         
         if(adjstate.binningmd=='1' && adjstate.binningop=='0') 
         {
            camform.pxform.ydim = 64;
            camform.pxform.xdim = 64;
         }
         break;

       case 264:
         camform.pxform.ydim = 128;
         camform.pxform.xdim = 128;
         
         if(adjstate.binningmd=='1') 
         {
            camform.pxform.ydim = 64;
            camform.pxform.xdim = 64;
         }
         break;

       case 265:
         camform.pxform.ydim = 256;
         camform.pxform.xdim = 256;
 
         if(adjstate.binningmd=='1' && adjstate.binningop=='2') 
         {
            camform.pxform.ydim = 128;
            camform.pxform.xdim = 256;
         }
                         
         if(adjstate.binningmd=='1' && adjstate.binningop=='0') 
         {
            camform.pxform.ydim = 128;
            camform.pxform.xdim = 128;
         }  
         break;

       case 266:
         camform.pxform.ydim = 256;
         camform.pxform.xdim = 256;
         // 266 also sets hoffset, 1 unbinned and 2 binned.
         camform.hoffset = 1;
         
         if(adjstate.binningmd=='1') 
         {
            camform.pxform.ydim = 128;
            camform.pxform.xdim = 128;
            camform.hoffset = 2;
         }
         break;

       default:
         throw new IllegalArgumentException();
      }

      // Free run forces single shot and no trigger before the bits are encoded, so neither bit
      // 0x02 nor bit 0 is set in free run.
      if(adjstate.control == 'f') {
         adjstate.trigmode = 's';
         adjstate.triginput = 'n';
      }

      if(adjstate.trigmode == 'c') {
         camprivcard.initialargs[0] |= 0x02;	// continuous
      }

      if(adjstate.control != 'f') {
         camprivcard.initialargs[0] |= 0x04;	// controlled
      }

      if(xobj == ni_exposure) {
         adjstate.framerate = adjstate.frameratemax;
      }
      double periodinsec = 4.0 / adjstate.camclock;	// period in seconds
      // Exposure in ms becomes seconds, framevalid is taken off, and the rest becomes a count of
      // four-clock periods of at least 10. Worked: 5 ms with framevalid 1.314 ms at 15e6 gives
      // 0.003686 / 266.7 ns ≈ 13822.
      double desired = adjstate.exposure / 1000.0;
      double desiredrate = 1.0 / adjstate.framerate;
      desired -= adjstate.framevalid;
      desired = Math.max(10.0, desired / periodinsec);
      // With any trigger input the count is forced to 1.
      desired = adjstate.triginput == 'n' ? desired : 1.0;
      // The rate is rederived from the count; continuing the example, 1 / (1.314 ms + 44.6 µs +
      // 3.686 ms) ≈ 198 fps.
      adjstate.framerate = 1.0 / (adjstate.framevalid + adjstate.trt + desired * periodinsec);
      // Halve the count until it fits in 16 bits, up to a divider of 2^7.
      int postDiv2 = 0;
      // Worked: a count of 200000 halves to 100000, then 50000, leaving postDiv2 = 2.
      while(((int) desired > 65535) && (postDiv2 < 7)) {
         desired /= 2.;
         postDiv2++;
      }
      // The divider field holds at most 7, so the loop stops there and the count is clamped to
      // 65535.
      if(postDiv2 == 7) {
         postDiv2 = 7;
         desired = Math.min(desired, 65535.0);
      }
      // Keeps the count at least 1 whatever the loop produced.
      desired = Math.max(1d, desired);
      // Count into bits 16 to 31 of word 1 and divider into bits 7 to 9 of word 0, the same fields
      // formatToCameraAndWidgets decodes.
      camprivcard.initialargs[1] |= (((int)desired) << 16);
      camprivcard.initialargs[0] |= (postDiv2 << 7);
      camprivcard.initialargs[0] |= ((1 )<< 16);

      // Ten seconds' worth of frames at the computed rate; e.g. 198 fps gives vbfields 1980 and
      // timeout ceil(100 / 1980) × 2 = 2.
      camform.pxform.vbfields = (int) (10.0 * adjstate.framerate);
      camform.pxform.vbsecs = 10;
      camform.timeout = ((int) Math.ceil(100.0 / camform.pxform.vbfields)) * 2;

      // Rising edge sets bit 0 and clears bit 4, falling edge sets both, and none clears bit 0,
      // matching the decode in formatToCameraAndWidgets.
      switch(adjstate.triginput) {
       case '+':
         camprivcard.initialargs[0] |= 0x01;		// bit 0
         camprivcard.initialargs[0] &= ~0x10;		// bit 4
         break;
       case '-':
         camprivcard.initialargs[0] |= 0x01;		// bit 0
         camprivcard.initialargs[0] |= 0x10;		// bit 4
         break;
       case 'n':
         camprivcard.initialargs[0] &= ~0x01;		// bit 0
         break;
      }

      framemode(camstate, camform, camprivcard);
   }

   /**
    * periodic is 2 for controlled single shot with a trigger, 1 for controlled continuous, and
    * otherwise 4, so controlled single shot with no trigger gives 4; with bit 0x04 clear it is
    * then set to 1.
    */
   private void framemode(CameraState camstate, Jxcformat camform, Jpxcamcard camprivcard) {
      // Choose the capture mode from the method: Controlled/Single,
      // Controlled/Continuous, or Free Run.
      if((camprivcard.initialargs[0] & 0x01) != 0 &&
         (camprivcard.initialargs[0] & 0x02) == 0 &&
         (camprivcard.initialargs[0] & 0x04) != 0) {
            // Method = controlled/single
            camform.pxform.periodic = 2;
         } else if((camprivcard.initialargs[0] & 0x02) != 0 &&
         (camprivcard.initialargs[0] & 0x04) != 0) {
            // Method = controlled/continuous
            camform.pxform.periodic = 1;
         } else {
            // Method = free run
            camform.pxform.periodic = 4;
         }

      // Without external control, capture is always continuous.
      if((camprivcard.initialargs[0] & 0x04) == 0)
         camform.pxform.periodic = 1;
   }

   public void muiAction(Object xobj, Object ob, Object extra) {
      // Only input widgets refresh adjstate before the superclass handles the event; other sources
      // go straight to muiAction1.
      if (xobj instanceof MuiInput) { 
         getMuiInput(xobj);
      }
      super.muiAction1(xobj, ob);
   }

}
