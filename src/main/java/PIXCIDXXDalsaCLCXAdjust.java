/*
 * Builds the capture adjustment window for a family of line-scan camera types and converts its
 * settings to and from the board's packed control words. The constructor picks per-type timing
 * constants from the type code, binds list and number inputs to a shared state object, and lays
 * them out in cards. formatToCameraAndWidgets unpacks initialargs[0] and initialargs[1] into list
 * codes, exposure and line rate. widgetsToCameraAndFormat does the reverse, turning times into
 * clock counts with a prescale shift. getMuiInput and setMuiInput copy values between widgets and
 * adjstate, and dispose stores a clone of adjstate in the keeper for that unit so the next window
 * can resume from it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Adjustment Window for the PIXCIDXXDalsaCLCX class.
 */

class PIXCIDXXDalsaCLCXAdjust extends XCAPCaptureAdjust2 implements MuiInputee {
   
    /**
     * Shared holder whose adjstate array, indexed by unit ID, carries each unit's state from one
     * window instance to the next.
     */
    final PIXCIDXXDalsaCLCXParms keeper = PIXCIDXXDalsaCLCXParms.keeper;

   /**
    * Numeric inputs; each is bound to a RefDblVar or RefIntVar built from the matching adjstate
    * field, and getMuiInput casts it back to that same type.
    */
   MuiNumInput ni_linerate, ni_exposure, ni_clktocam, ni_camsclk, ni_ydim;
   /**
    * List inputs that store a numeric code for the chosen item rather than its position; the
    * conversion methods map those codes to bits of initialargs[0].
    */
   MuiListInput lst_triginput, lst_vertinput, lst_cameraclock, 
          lst_triggermode, lst_binning;
   /**
    * Working state for this window; it is also assigned to the base class's captadjparms, so both
    * classes read and write one object.
    */
   PIXCIDXXDalsaCLCXState adjstate;
   /**
    * card holds the Capture and Preset pages; card0 is nested inside the Capture page and holds
    * the Buf, Exp, Clk and Res pages.
    */
   MuiCard card, card0;
   /**
    * Kept as fields because snapExsyncParameters reads them after the constructor has returned.
    */
   MuiBoxN box_exp, box_clk;

   /**
    * Constructor to create the window for adjustments.
    */

   public PIXCIDXXDalsaCLCXAdjust(MuiFrame frame, Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo videoWorker, int options, int type, String model) {
      super(frame,kpxlib,obj,videoWorker,true,options);
      /* Bit 0 of options asks for a fresh state instead of the kept one */
      if (((options & 1) != 0) || keeper.adjstate[getUnitID()] == null) {
         // Whether the state is fresh or cloned, the switch below overwrites the camera constants
         // for the given type, so a kept state keeps only its user settings.
         adjstate = new PIXCIDXXDalsaCLCXState();
      } else {
         adjstate =
            (PIXCIDXXDalsaCLCXState) keeper.adjstate[getUnitID()].clone();
      }
      // Sharing the reference means values the base class changes through captadjparms are the
      // ones this class converts.
      captadjparms = adjstate;

      /* Initialization parameters */
      switch (type) {

	// Each case sets fixed constants for one or more type codes. camclock is in Hz, while camsclk
	// and clktocam hold the same clock in MHz. trt, tbl and linevalid are counts of camera clocks
	// that are divided by camclock to get seconds. pixperchannel times channels gives the image
	// width.
	case 259:

	   // Only the defaults for camclock are set here; widgetsToCameraAndFormat recomputes camclock
	   // from camsclk, or from the clock-to-camera frequency.
	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 27.0;
	   adjstate.tbl = 41.0;
	   adjstate.pixperchannel = 1024;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 1024.0;
	   // Stored per camera clock, as the reciprocal of the longest line in clocks, and multiplied
	   // by camclock to get Hz. For type 259 that is 1/(33554432+27) per clock, times 20e6, which
	   // is about 0.596 Hz.
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) +
	         27.0);
	   // Upper bound in Hz for the Controlled Line Rate input; it also sets expmin through
	   // 1/lineratemax - trt.
	   adjstate.lineratemax = 18300.0;
	   // Largest exposure in camera clocks, 4*128*65536 = 33554432; at 20 MHz,
	   // expmax*1000/camclock gives about 1677.7 ms, and at 15 MHz about 2237 ms.
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   // A value of 1 enables the Pixel Binning list in setMuiDisable; 0 keeps it inactive.
	   adjstate.bin = 1;
	   // A value of 1 enables the Trigger Mode list in setMuiDisable.
	   adjstate.exsync_control = 1;

           // Multiplies pixperchannel for the image width, and divides hclkfreq when the camera
           // clock is derived from the board frequency.
           adjstate.channels = 1;

	   break;
        
	// Type codes that share a case get identical constants.
	case 267:
	case 268:

	   adjstate.camclock = 15e6;
	   adjstate.camsclk = 15.0;
	   adjstate.clktocam = 15.0;
	   adjstate.trt = 4.0;
	   adjstate.tbl = 16.0;
	   adjstate.pixperchannel = 128;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 128.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 4.0);
	   adjstate.lineratemax = 98000.0; 
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;

	case 269:
	case 270:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 8.0;
	   adjstate.tbl = 32.0;
	   adjstate.pixperchannel = 256;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 256.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 8.0);
	   adjstate.lineratemax = 64000.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 271:
	case 272:

	   adjstate.camclock = 15e6;
	   adjstate.camsclk = 15.0;
	   adjstate.clktocam = 15.0;
	   adjstate.trt = 4.0;
	   adjstate.tbl = 16.0;
	   adjstate.pixperchannel = 256;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 256.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 4.0);
	   adjstate.lineratemax = 53500.0; 
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;

	case 273:
	case 274:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 8.0;
	   adjstate.tbl = 32.0;
	   adjstate.pixperchannel = 512;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 512.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 8.0);
	   adjstate.lineratemax = 36000.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 275:
	case 276:

	   adjstate.camclock = 15e6;
	   adjstate.camsclk = 15.0;
	   adjstate.clktocam = 15.0;
	   adjstate.trt = 4.0;
	   adjstate.tbl = 22.0;
	   adjstate.pixperchannel = 512;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 512.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 4.0);
	   adjstate.lineratemax = 28000.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 277:
	case 278:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 8.0;
	   adjstate.tbl = 44.0;
	   adjstate.pixperchannel = 1024;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 1024.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 8.0);
	   adjstate.lineratemax = 19000.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 279:
	case 280:

	   adjstate.camclock = 15e6;
	   adjstate.camsclk = 15.0;
	   adjstate.clktocam = 15.0;
	   adjstate.trt = 4.0;
	   adjstate.tbl = 22.0;
	   adjstate.pixperchannel = 864;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 864.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 4.0);
	   adjstate.lineratemax = 16800.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 281:
	case 282:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 8.0;
	   adjstate.tbl = 44.0;
	   adjstate.pixperchannel = 1728;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 1728.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 8.0);
	   adjstate.lineratemax = 11000.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 283:
	case 284:
	case 285:

	   adjstate.camclock = 15e6;
	   adjstate.camsclk = 15.0;
	   adjstate.clktocam = 15.0;
	   adjstate.trt = 4.0;
	   adjstate.tbl = 22.0;
	   adjstate.pixperchannel = 1024;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 1024.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 4.0);
	   adjstate.lineratemax = 14300.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 286:
	case 287:
	case 288:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 8.0;
	   adjstate.tbl = 44.0;
	   adjstate.pixperchannel = 2048;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 2048.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 8.0);
	   adjstate.lineratemax = 9500.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 289:

	   adjstate.camclock = 15e6;
	   adjstate.camsclk = 15.0;
	   adjstate.clktocam = 15.0;
	   adjstate.trt = 47.0;
	   adjstate.tbl = 26.0;
	   adjstate.pixperchannel = 2048;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 2048.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 47.0);
	   adjstate.lineratemax = 7200.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 290:

	   adjstate.camclock = 10e6;
	   adjstate.camsclk = 10.0;
	   adjstate.clktocam = 10.0;
	   adjstate.trt = 47.0;
	   adjstate.tbl = 26.0;
	   adjstate.pixperchannel = 2048;
           adjstate.bitperpixel = 12;
           adjstate.linevalid = 2048.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 47.0);
	   adjstate.lineratemax = 4800.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 291:

	   adjstate.camclock = 15e6;
	   adjstate.camsclk = 15.0;
	   adjstate.clktocam = 15.0;
	   adjstate.trt = 4.0;
	   adjstate.tbl = 22.0;
	   adjstate.pixperchannel = 1728;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 1728.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 4.0);
	   adjstate.lineratemax = 8500.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 292:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 8.0;
	   adjstate.tbl = 44.0;
	   adjstate.pixperchannel = 3456;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 3456.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 8.0);
	   adjstate.lineratemax = 5700.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 293:

	   adjstate.camclock = 15e6;
	   adjstate.camsclk = 15.0;
	   adjstate.clktocam = 15.0;
	   adjstate.trt = 4.0;
	   adjstate.tbl = 22.0;
	   adjstate.pixperchannel = 2048;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 2048.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 4.0);
	   adjstate.lineratemax = 7200.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 294:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 8.0;
	   adjstate.tbl = 44.0;
	   adjstate.pixperchannel = 4096;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 4096.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 8.0);
	   adjstate.lineratemax = 4800.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 295:

	   adjstate.camclock = 15e6;
	   adjstate.camsclk = 15.0;
	   adjstate.clktocam = 15.0;
	   adjstate.trt = 81.0;
	   adjstate.tbl = 0.0;
	   adjstate.pixperchannel = 3000;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 3000.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 15.0 + 66.0);
	   adjstate.lineratemax = 4900.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 296:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 103.0;
	   adjstate.tbl = 0.0;
	   adjstate.pixperchannel = 6000;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 6000.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 15.0 + 88.0);
	   adjstate.lineratemax = 3200.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 308:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 27.0;
	   adjstate.tbl = 41.0;
	   adjstate.pixperchannel = 512;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 512.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 27.0);
	   adjstate.lineratemax = 34500.0; 
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 1;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 309:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 47.0;
	   adjstate.tbl = 26.0;
	   adjstate.trtb = 30.0;
 	   adjstate.tblb = 7.0;
	   adjstate.pixperchannel = 512;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 512.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 47.0);
	   adjstate.lineratemax = 34200.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 1;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 310:

	   adjstate.camclock = 10e6;
	   adjstate.camsclk = 10.0;
	   adjstate.clktocam = 10.0;
	   adjstate.trt = 30.0;
	   adjstate.tbl = 38.0;
	   adjstate.pixperchannel = 512;
           adjstate.bitperpixel = 12;
           adjstate.linevalid = 512.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 30.0);
	   adjstate.lineratemax = 17250.0; 
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 1;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 311:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 47.0;
	   adjstate.tbl = 26.0;
	   adjstate.trtb = 30.0;
 	   adjstate.tblb = 7.0;
	   adjstate.pixperchannel = 1024;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 1024.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 47.0);
	   adjstate.lineratemax = 18260.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 1;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 312:

	   adjstate.camclock = 10e6;
	   adjstate.camsclk = 10.0;
	   adjstate.clktocam = 10.0;
	   adjstate.trt = 30.0;
	   adjstate.tbl = 38.0;
	   adjstate.pixperchannel = 1024;
           adjstate.bitperpixel = 12;
           adjstate.linevalid = 1024.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 30.0);
	   adjstate.lineratemax = 9150.0; 
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 1;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 313:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 27.0;
	   adjstate.tbl = 41.0;
	   adjstate.pixperchannel = 2048;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 2048.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 27.0);
	   adjstate.lineratemax = 9400.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 1;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 314:

	   adjstate.camclock = 20e6;
	   adjstate.camsclk = 20.0;
	   adjstate.clktocam = 20.0;
	   adjstate.trt = 47.0;
	   adjstate.tbl = 26.0;
	   adjstate.trtb = 30.0;
 	   adjstate.tblb = 7.0;
	   adjstate.pixperchannel = 2048;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 2048.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 47.0);
	   adjstate.lineratemax = 9430.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 1;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 315:

	   adjstate.camclock = 10e6;
	   adjstate.camsclk = 10.0;
	   adjstate.clktocam = 10.0;
	   adjstate.trt = 30.0;
	   adjstate.tbl = 38.0;
	   adjstate.pixperchannel = 2048;
           adjstate.bitperpixel = 12;
           adjstate.linevalid = 2048.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 30.0);
	   adjstate.lineratemax = 4700.0; 
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 1;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 1;

	   break;
        
	case 316:

	   adjstate.camclock = 25e6;
	   adjstate.camsclk = 25.0;
	   adjstate.clktocam = 25.0;
	   adjstate.trt = 61.0;
	   adjstate.tbl = 0.0;
	   adjstate.pixperchannel = 256;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 256.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 61.0);
	   adjstate.lineratemax = 79100.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 317:

	   adjstate.camclock = 25e6;
	   adjstate.camsclk = 25.0;
	   adjstate.clktocam = 25.0;
	   adjstate.trt = 61.0;
	   adjstate.tbl = 0.0;
	   adjstate.pixperchannel = 512;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 512.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 61.0);
	   adjstate.lineratemax = 43700.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 318:

	   adjstate.camclock = 25e6;
	   adjstate.camsclk = 25.0;
	   adjstate.clktocam = 25.0;
	   adjstate.trt = 61.0;
	   adjstate.tbl = 0.0;
	   adjstate.pixperchannel = 1024;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 1024.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 61.0);
	   adjstate.lineratemax = 23000.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 319:

	   adjstate.camclock = 25e6;
	   adjstate.camsclk = 25.0;
	   adjstate.clktocam = 25.0;
	   adjstate.trt = 61.0;
	   adjstate.tbl = 0.0;
	   adjstate.pixperchannel = 2048;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 2048.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 61.0);
	   adjstate.lineratemax = 11800.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 335:

	   adjstate.camclock = 25e6;
	   adjstate.camsclk = 25.0;
	   adjstate.clktocam = 25.0;
	   adjstate.trt = 61.0;
	   adjstate.tbl = 0.0;
	   adjstate.pixperchannel = 3072;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 3072.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 61.0);
	   adjstate.lineratemax = 7900.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 336:

	   adjstate.camclock = 25e6;
	   adjstate.camsclk = 25.0;
	   adjstate.clktocam = 25.0;
	   adjstate.trt = 61.0;
	   adjstate.tbl = 0.0;
	   adjstate.pixperchannel = 4096;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 4096.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 61.0);
	   adjstate.lineratemax = 6000.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 1;

           adjstate.channels = 2;

	   break;
        
	case 354:

	   adjstate.camclock = 25e6;
	   adjstate.camsclk = 25.0;
	   adjstate.clktocam = 25.0;
	   adjstate.trt = 266.0;	
	   adjstate.tbl = 19.0;  	
	   adjstate.pixperchannel = 1024;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 1024.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 61.0);
	   adjstate.lineratemax = 20300.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   // Types 354 to 357 set this to 0, so their Trigger Mode list stays inactive.
 	   adjstate.exsync_control = 0;

           adjstate.channels = 1;

	   break;
        
	case 355:

	   adjstate.camclock = 25e6;
	   adjstate.camsclk = 25.0;
	   adjstate.clktocam = 25.0;
	   adjstate.trt = 266.0;	
	   adjstate.tbl = 19.0;  	
	   adjstate.pixperchannel = 2048;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 2048.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 266.0);
	   adjstate.lineratemax = 10000.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 0;

           adjstate.channels = 1;

	   break;
        
	case 356:

	   adjstate.camclock = 25e6;
	   adjstate.camsclk = 25.0;
	   adjstate.clktocam = 25.0;
	   adjstate.trt = 266.0;	
	   adjstate.tbl = 19.0;  	
	   adjstate.pixperchannel = 1024;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 1024.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 61.0);
	   adjstate.lineratemax = 20300.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 0;

           adjstate.channels = 1;

	   break;
        
	case 357:

	   adjstate.camclock = 25e6;
	   adjstate.camsclk = 25.0;
	   adjstate.clktocam = 25.0;
	   adjstate.trt = 266.0;	
	   adjstate.tbl = 19.0;  	
	   adjstate.pixperchannel = 2048;
           adjstate.bitperpixel = 8;
           adjstate.linevalid = 2048.0;
	   adjstate.lineratemin = 
	      1.0 / (4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0) + 61.0);
	   adjstate.lineratemax = 10000.0;
	   adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);
	   adjstate.bin = 0;
 	   adjstate.exsync_control = 0;

           adjstate.channels = 1;

	   break;

        // Any type code not listed throws before any widget is created, so no window is built for
        // it.
        default: throw new IllegalArgumentException();
      }

      /* Create dialog components. */
      MoiFrases d = new MoiFrases(
            getClass()
      );

      // The chosen code (110 None, 43 Rising Edge, 45 Falling Edge) is written to bits 0 and 4 of
      // initialargs[0]. Code 110 also makes the Controlled Line Rate input active.
      lst_triginput = new MuiListInput(this,new RefIntVar(adjstate.triginput),d,
         "H Trigger Input",MuiStyle.intWidth,true,32);
      lst_triginput.addItem(d,"None",110);
      lst_triginput.addItem(d,"Rising Edge",43);
      lst_triginput.addItem(d,"Falling Edge",45);
      lst_triginput.fixVar();
      lst_triginput.setTip(d,"In camera modes where initiation of each" +
         " line exposure is controlled externally (to the camera), how" +
         " each single exposure is to be initiated: periodically by the" +
         " frame grabber, by the rising edge of an H Valid signal, or the" +
         " falling edge of an H Valid signal.");

      // Code 109 sets bit 15 (0x8000) of initialargs[0] and code 115 clears it.
      lst_vertinput = new MuiListInput(this,new RefIntVar(adjstate.vertinput),d,
         "V Drive",MuiStyle.intWidth,true,32);
      lst_vertinput.addItem(d,"Mastered",109);
      lst_vertinput.addItem(d,"Slaved",115);
      lst_vertinput.fixVar();
      lst_vertinput.setTip(d,"Whether each group of lines is captured as an" +
         " image: periodically, or only when the Frame Valid signal is" +
         " asserted.");

      // Code 99 sets bit 11 (0x800), makes Clock to Camera active and Camera's Clock inactive;
      // code 105 does the opposite.
      lst_cameraclock = new MuiListInput(this,new RefIntVar(adjstate.drvcamclock),d,
         "Camera Clock",MuiStyle.intWidth,true,32);
      lst_cameraclock.addItem(d,"Internal",105);
      lst_cameraclock.addItem(d,"ICD2053B (opt)",99);
      lst_cameraclock.fixVar();

      // Code 101 clears bit 3 and code 112 sets it. With 112, the exposure lower bound becomes tbl
      // clocks and the count additive rises from 4 to 5.
      lst_triggermode = new MuiListInput(this,new RefIntVar(adjstate.trigmode),d,
         "Trigger Mode",MuiStyle.intWidth,true,32);
      lst_triggermode.addItem(d,"EXSYNC",101);
      lst_triggermode.addItem(d,"EXSYNC & PRIN",112);
      lst_triggermode.fixVar();

      // On stores 110, which sets bit 10 (0x400) and halves the image width; Off stores 102.
      lst_binning = new MuiListInput(this,new RefIntVar(adjstate.binning),d,
         "Pixel Binning",MuiStyle.intWidth,true,32);
      lst_binning.addItem(d,"On",110);
      lst_binning.addItem(d,"Off",102);
      lst_binning.fixVar();

      // The lower bound is lineratemin*camclock in Hz, about 0.596 Hz for type 259 at 20 MHz, and
      // the upper bound is the per-type lineratemax.
      ni_linerate = new MuiNumInput(this,d,"Controlled Line Rate",
		null,new RefDblVar(adjstate.linerate),
		new MoiConstraintDblFreq(
		   adjstate.lineratemin * adjstate.camclock,adjstate.lineratemax),
		new MoiStrDblFreq(102,3,MuiStyle.intWidth,
		   786438,
		   262144,
		   262144),
		new MoiIncDecDbl(1.0),MuiStyle.intWidth,-1069481952);
      ni_linerate.setTip(d,"In camera modes where the initiation of each exposure" +
         " is controlled externally (to the camera) and where the frame grabber is" +
         " generating periodic exposure pulses, the period, or rate, of the exposure" +
         " pulses.");

      // The exposure is in milliseconds. These starting bounds use expmin from the state as it
      // stands; setMuiConstraints replaces them with bounds that depend on the trigger mode.
      ni_exposure = new MuiNumInput(this,d,"Controlled Exposure",
		null,new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(adjstate.expmin,adjstate.expmax*1000.0/adjstate.camclock),
		new MoiStrDblTime(102,3,MuiStyle.intWidth,
		   15,
		   2,
		   2),
		new MoiIncDecDbl(0.1),MuiStyle.intWidth,-1069481952);
      ni_exposure.setTip(d,"In camera modes where the duration of each exposure is" +
         " controlled externally (to the camera) and by the frame grabber, the duration" +
         " of the exposure pulses.");

      // Limited to 1 to 30 MHz; it is only editable when the camera clock list holds code 99.
      ni_clktocam = new MuiNumInput(this,d,"Clock to Camera",
		null,new RefDblVar(adjstate.clktocam),new MoiConstraintDblFreq(1.0,30.0),
		new MoiStrDblFreq(102,3,MuiStyle.intWidth,
		   1048576,
		   1048576,
		   1048576),
		new MoiIncDecDbl(1.0),MuiStyle.intWidth,-1069481952);

      // Limited to 1 to 30 MHz; widgetsToCameraAndFormat multiplies it by 1e6 to get camclock
      // whenever the internal clock is chosen.
      ni_camsclk = new MuiNumInput(this,d,"Camera's Clock is:",
		null,new RefDblVar(adjstate.camsclk),new MoiConstraintDblFreq(1.0,30.0),
		new MoiStrDblFreq(102,3,MuiStyle.intWidth,
		   1048576,
		   1048576,
		   1048576),
		new MoiIncDecDbl(1.0),MuiStyle.intWidth,-1069481952);

      // Any count from 1 up to Integer.MAX_VALUE is accepted; the value goes to xvid.y.samples and
      // divides the line rate to get the frame rate.
      ni_ydim = new MuiNumInput(this,d,"Lines per Image",
                null,new RefIntVar(adjstate.ydim),
		new MoiConstraintLong(1L,2147483647L),new MoiStrLong(10),
		new MoiIncDecLong(1L),MuiStyle.intWidth,4259872);
      ni_ydim.setTip(d,"The number of consecutive camera lines that are collected and" +
            " thus the height of the image.");

      // Copies the widget values into adjstate first, so the enable rules in setMuiDisable test
      // current list codes.
      getMuiInput(null);
      // Applies the enable rules before the window is first shown.
      setMuiDisable(camstate);

      /* Exposure card */
      box_exp = new MuiBoxN(d,"Exposure & Rate",new GridBagLayout(),3407872);
      // The exposure page stacks line rate, exposure, trigger mode, trigger input and vertical
      // drive in that order.
      AwtX.gridBagAdd(box_exp,0,-1,1,1,GridBagConstraints.EAST,ni_linerate);
      AwtX.gridBagAdd(box_exp,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
      AwtX.gridBagAdd(box_exp,0,-1,1,1,GridBagConstraints.EAST,lst_triggermode);
      AwtX.gridBagAdd(box_exp,0,-1,1,1,GridBagConstraints.EAST,lst_triginput);
      AwtX.gridBagAdd(box_exp,0,-1,1,1,GridBagConstraints.EAST,lst_vertinput);
      
      /* Clock card */
      box_clk = new MuiBoxN(d,"Clock",new GridBagLayout(),3407872);
      // The clock page holds the clock source, both clock frequencies and binning;
      // snapExsyncParameters reads this box.
      AwtX.gridBagAdd(box_clk,0,-1,1,1,GridBagConstraints.EAST,lst_cameraclock);
      AwtX.gridBagAdd(box_clk,0,-1,1,1,GridBagConstraints.EAST,ni_clktocam);
      AwtX.gridBagAdd(box_clk,0,-1,1,1,GridBagConstraints.EAST,ni_camsclk);
      AwtX.gridBagAdd(box_clk,0,-1,1,1,GridBagConstraints.EAST,lst_binning);

      /* Resolution card */
      MuiBoxN box_x = new MuiBoxN(d,"Resolution",new GridBagLayout(),3407872);
      AwtX.gridBagAdd(box_x,0,-1,1,1,GridBagConstraints.EAST,ni_ydim);

      card0 = new MuiCard(393216);
      // box_bufs, box_live and pan_saved come from the base class, which builds them before this
      // constructor runs.
      card0.addCard(d,"Buf","Capt Buf",box_bufs);
      card0.addCard(d,"Exp","Capt Exp",box_exp);
      card0.addCard(d,"Clk","Capt Clk",box_clk);
      card0.addCard(d,"Res","Capt Res",box_x);

      // The outer card puts the capture pages, with box_live at the bottom, beside the saved
      // presets page.
      card = new MuiCard(1310720);
      card.addCard(d,"Capt",
         new MuiBox1(
            d,"Capture",
            new MuiBorderPanel(null,null,card0,null,box_live)));
      card.addCard(d,"Preset",pan_saved);

      swingSetLayout(new BorderLayout());
      // The title is the board name when no video object is given; otherwise it is the model name
      // configured for that object's unit.
      swingAdd("West",
         new MuiBox1(
            (obj == null) ? kpxlib.getBoardName() : 
               kpxlib.modelName(kpxlib.getConfModel(obj.getUnitID()),true),
            card));
      
      // pack sizes the window to its content before the default location is set and the window is
      // shown.
      pack();
      setDefaultLocation();
      setVisible(true);

      // Hooks are installed last, once every widget they might reach exists.
      super.setHooks();

   }

   @Override
   public void dispose() {
      // A clone is kept so that the stored state is separate from the object the base class still
      // holds. The next window clones it again unless bit 0 of options is set.
      keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaCLCXState) adjstate.clone();
      super.dispose();
   }

   /**
    * Return the adjustment panel type of this class.  Public.
    */
   public static int getAdjustPanelType() {
     // Static so callers can ask for the panel type without building a window.
     return TYPECAMERACUSTOM;
   }

    /**
     * Make a snapshot of the exposure and clock parameters.
     */
    @Override
    protected void snapExsyncParameters(RefString ret, Object[] args) {
       // Both snapshots write into the same ret, exposure settings first and then clock settings.
       snapParameters(ret, args, box_exp);
       snapParameters(ret, args, box_clk, ni_camsclk);
    }
   
  /**
	* Get values from MuiInput fields.  Protected.
	*/
   @Override
   void getMuiInput(Object src) {
      // Each cast must match the reference type given to that widget in the constructor (RefIntVar
      // for ydim, RefDblVar for the others); a mismatch throws ClassCastException. The base class
      // reads its own widgets after this.
      adjstate.ydim =           ((RefInt) ni_ydim.getTheVar()).get();
      adjstate.linerate =           ((RefDbl) ni_linerate.getTheVar()).get();
      adjstate.exposure =           ((RefDbl) ni_exposure.getTheVar()).get();
      adjstate.clktocam =           ((RefDbl) ni_clktocam.getTheVar()).get();
      adjstate.camsclk =           ((RefDbl) ni_camsclk.getTheVar()).get();
      adjstate.triginput =           lst_triginput.getTheVar().get();
      adjstate.vertinput =           lst_vertinput.getTheVar().get();
      adjstate.drvcamclock =           lst_cameraclock.getTheVar().get();
      adjstate.trigmode =           lst_triggermode.getTheVar().get();
      adjstate.binning =           lst_binning.getTheVar().get();
      super.getMuiInput(src);
   }	

   /**
	* Set MuiInput components.  Protected.
	*/
   @Override
   void setMuiInput() {
      // Mirrors getMuiInput in the other direction, pushing adjstate values into the widgets
      // before the base class updates its own.
      ni_ydim.updateVar(adjstate.ydim);
      ni_linerate.updateVar(adjstate.linerate);
      ni_exposure.updateVar(adjstate.exposure);
      ni_clktocam.updateVar(adjstate.clktocam);
      ni_camsclk.updateVar(adjstate.camsclk);
      lst_triginput.updateVar(adjstate.triginput);
      lst_vertinput.updateVar(adjstate.vertinput);
      lst_cameraclock.updateVar(adjstate.drvcamclock);
      lst_triggermode.updateVar(adjstate.trigmode);
      lst_binning.updateVar(adjstate.binning);
      super.setMuiInput();
   }	

   /**
	* Set the disable states in the Mui components.  Protected.
	*/
   @Override
   void setMuiDisable(CameraState cs,Jxcformat jformat,Jpxcamcard jcamcard,Jpxvidmode jmode) {
      /* Make clktocam only selectable if we are using the optional clock. */
      ni_clktocam.setActive(adjstate.drvcamclock == 99,0);
      // The line rate can only be edited when no trigger input is chosen, which per its tip is
      // when the grabber times the exposures itself.
      ni_linerate.setActive(adjstate.triginput == 110,0);
      // Both rules depend on per-type flags set in the constructor, not on user choices.
      lst_triggermode.setActive(adjstate.exsync_control == 1,0);
      lst_binning.setActive(adjstate.bin == 1,0);
      // This is always the opposite of the Clock to Camera rule, so exactly one of the two
      // frequency inputs is editable at a time.
      ni_camsclk.setActive(!(adjstate.drvcamclock == 99),0);
      super.setMuiDisable(cs,jformat,jcamcard,jmode);
   }

   /**
    * Set the constraints of the Mui components.  Protected.
    */
   @Override
   void setMuiConstraints(CameraState cs,Jxcformat jformat,Jpxcamcard jcamcard,Jpxvidmode jmode) {
      double expmin,expmax;
      // With trigger mode 112 the lower bound is tbl clocks in ms; for type 259 that is
      // 41*1000/20e6 = 0.00205 ms. Otherwise expmin is the value last computed by a conversion
      // method, (1/lineratemax - trt)*1000, which for type 259 is about 0.0533 ms.
      if (adjstate.trigmode == 112) {
	 expmin = adjstate.tbl * 1000.0 / adjstate.camclock;
	 // The upper bound is the same in both branches: the per-type clock count turned into ms at
	 // the current camclock.
	 expmax = adjstate.expmax * 1000.0 / adjstate.camclock;
      } else {
	 expmin = adjstate.expmin;
	 expmax = adjstate.expmax * 1000.0 / adjstate.camclock;
      }
      ni_exposure.setConstraintsAndFix(
         new MoiConstraintDblTime(expmin,expmax));
      // Clamps the stored exposure into the new range so it matches what the widget will show
      // after setConstraintsAndFix.
      adjstate.exposure = Math.min(expmax,Math.max(expmin,adjstate.exposure));
      // Words 8 to 10 of initialargs are set to fixed values on every call, before the base class
      // applies its own constraints.
      jcamcard.initialargs[8] = 1;
      jcamcard.initialargs[9] = 0xffff;
      jcamcard.initialargs[10] = 1;
      super.setMuiConstraints(cs,jformat,jcamcard,jmode);
   }

   @Override
   void formatToCameraAndWidgets(CameraState cs,Jxcformat jformat,Jpxcamcard jcamcard,Jpxvidmode jmode,Jpxvidparm xvid) {

      // Uses adjstate.camclock, the value left by the last widgetsToCameraAndFormat, rather than
      // the local camclock derived further down.
      double trt = adjstate.trt / adjstate.camclock; /* in seconds */
      double tbl = adjstate.tbl / adjstate.camclock; /* in seconds */
      double trtb = adjstate.trtb / adjstate.camclock;
      double tblb = adjstate.tblb / adjstate.camclock;
      double linevalid = adjstate.linevalid / adjstate.camclock; /* in seconds */
      double minlinerate = adjstate.lineratemin * adjstate.camclock; /* in Hz */

      // Updates expmin so setMuiConstraints sees it. For type 259 at 20 MHz: 1/18300 is 54.645 us
      // minus trt of 1.35 us, giving about 0.0533 ms.
      adjstate.expmin = (1.0/adjstate.lineratemax - trt) * 1000.0;
      double expmax = adjstate.expmax * 1000.0 / adjstate.camclock;

      /* Get the trigger input */
      switch (jcamcard.initialargs[0] & 0x11) {
	 // Bits 0 and 4 decode the trigger input: bit 0 clear means None whatever bit 4 holds, 0x01
	 // gives 43, and 0x11 gives 45.
	 case 0: 
	 case 0x10: 
	    adjstate.triginput = 110; break;
	 case 0x01: 
	    adjstate.triginput = 43; break;
	 case 0x11: 
	    adjstate.triginput = 45; break;
      }

      /* Get the Vert. Drive */
      switch (jcamcard.initialargs[0] & 0x8000) {
	 // Bit 15 set gives Mastered (109), and bit 15 clear gives Slaved (115).
	 case 0: adjstate.vertinput = 115; break;
	 case 0x8000: adjstate.vertinput = 109; break;
      }

      /* Get the Camera Clock drive */
      switch (jcamcard.initialargs[0] & 0x800) {
	 // Bit 11 set selects the derived clock (99); clear selects internal (105).
	 case 0: adjstate.drvcamclock = 105; break;
	 case 0x800: adjstate.drvcamclock = 99; break;
      }

      /* Get the Trigger Mode */
      switch (jcamcard.initialargs[0] & 8) {
	 // Bit 3 set gives trigger mode 112, clear gives 101; this must be decoded before the trigadd
	 // choice below.
	 case 0: adjstate.trigmode = 101; break;
	 case 8: adjstate.trigmode = 112; break;
      }

      /* and the binning */
      switch (jcamcard.initialargs[0] & 0x400) {
	 // Bit 10 set means binning On (110).
	 case 0x400: adjstate.binning = 110; break;
	 case 0: adjstate.binning = 102; break;
      }
      
      /* Set the camera clock appropriately */
      double camclock = adjstate.camclock;
      // With the derived clock, the camera clock is the board frequency spread over the channels.
      // For example, hclkfreq 30000 with 2 channels gives 15e6 Hz, and clktocam is set to 15 MHz.
      if (adjstate.drvcamclock == 99)
      {
        camclock =
           (jformat.hclkfreq) * 1.0e+3 / 
              (adjstate.channels);
        adjstate.clktocam = (jformat.hclkfreq) * 1.0 / /* Freq in MHz */
           (1e3 * adjstate.channels);
      }

      // One count is 4 camera clocks; at 20 MHz that is 0.2 us.
      double unitclock = 4.0 / camclock;

      /* The default trigger additive */
      int trigadd = 4;
      if (adjstate.trigmode == 112) trigadd = 5;
      // The exposure count sits in the upper 16 bits of initialargs[1]. The additive removed when
      // packing is put back, and the result is scaled by 2 to the power of the shift in bits 7 to
      // 9. For example, count 996 plus 4 at shift 0 and 20 MHz gives 1000*0.2 us = 200 us.
      double exptime = 
	 (((jcamcard.initialargs[1]>>16)&0xffff) + trigadd) * unitclock * 
	    Math.pow(2.0,(double) ((jcamcard.initialargs[0] & 0x380)>>7));
      // The pickup count sits in the upper 16 bits of initialargs[0] and uses the same shift but
      // no additive.
      double readouttime = 
	 ((jcamcard.initialargs[0]>>16)&0xffff) * unitclock * 
	    Math.pow(2.0,(double) ((jcamcard.initialargs[0] & 0x380)>>7));
      // The line period can't be shorter than line valid; 1024 clocks at 20 MHz is 51.2 us.
      double period = Math.max(linevalid,readouttime);

      // In trigger mode 101 the shown exposure includes the period, for example (51.2 + 200) us =
      // 0.2512 ms. widgetsToCameraAndFormat subtracts linevalid again in that mode, so the value
      // round-trips.
      adjstate.exposure = (period + exptime) * 1000.0;
      if (adjstate.trigmode == 112)
      {
	 // In mode 112 only the exposure count is shown. When line valid is longer than the pickup
	 // time and nothing triggers externally, the gap is added back, undoing the reduction made
	 // when packing.
	 adjstate.exposure = exptime * 1000.0;
	 /* and if linevalid exceeds the readout time with no trigger input */
	 if ((linevalid > readouttime) && (adjstate.triginput == 110))
	 {
	   adjstate.exposure = (linevalid - readouttime + exptime)*1000.0;
	 }
      }
      /* linerate will include the effects of the shift */
      adjstate.linerate = 1.0 / (period + exptime + trt);

      // The line rate above, 1/(period + exptime + trt), uses the same terms; with the example
      // numbers and trt of 1.35 us it is about 3945 Hz.
      framemode(cs,jformat,jcamcard);

      // The image height is read from the video parameters rather than from the packed words.
      adjstate.ydim = xvid.y.samples;

   }

   @Override
   void cameraToFormatAndWidgets(CameraState cs,Jxcformat jformat,Jpxcamcard jcamcard,Jpxvidmode jmode,Jpxvidparm xvid) {

   }

   @Override
   void widgetsToCameraAndFormat(CameraState cs,Jxcformat jformat,Jpxcamcard jcamcard,Jpxvidmode jmode,Jpxvidparm xvid,Object src) {

      // Both words start from zero so every bit is rebuilt from adjstate, and the ORs below can
      // place fields without masking.
      jcamcard.initialargs[0] = 0;
      jcamcard.initialargs[1] = 0;

      /* Base control bits */
      jcamcard.initialargs[0] |= 2;
      // Bits 1, 2 and 12 are set on every call and no later step clears them.
      jcamcard.initialargs[0] |= 4;
      jcamcard.initialargs[0] |= 0x1000;
      // Bit 15 is set here, and the vertical drive switch below clears it again for Slaved (115).
      jcamcard.initialargs[0] |= 0x8000;

      /* Update the x-image dimension */
      jformat.pxform.xdim = adjstate.pixperchannel * adjstate.channels; 
      // Binning halves the width; for example, 1024 pixels on 1 channel become 512.
      if (adjstate.binning == 110) jformat.pxform.xdim = adjstate.pixperchannel *
          adjstate.channels / 2; 

      /* Recalculate the camera clock and hclkfreq */
      adjstate.camclock = (adjstate.camsclk) * 1e6; 
      // camclock is rebuilt from Camera's Clock in MHz on every call, replacing the per-type
      // default from the constructor.
      double camclock = adjstate.camclock;
      // For example, 15 MHz on 2 channels gives hclkfreq 30000.
      jformat.hclkfreq =
	(int) ((adjstate.clktocam) * 1000 * (adjstate.channels));
      // With the derived clock, 30000*1e3/2 brings camclock back to 15e6 Hz, so the camera runs at
      // the Clock to Camera value instead of Camera's Clock.
      if (adjstate.drvcamclock == 99)
      {
        /* Calculate the clock = (pixclock) / channels */
	 camclock = 
	    (jformat.hclkfreq) * 1.0e+3 /
                   (adjstate.channels); 
	 adjstate.camclock = 
	    (jformat.hclkfreq) * 1.0e+3/
                   (adjstate.channels); 
      }

      // These use the camclock chosen just above, so they can differ from the values used in
      // formatToCameraAndWidgets on the same call.
      double trt = adjstate.trt / adjstate.camclock; /* in seconds */
      double tbl = adjstate.tbl / adjstate.camclock; /* in seconds */
      double trtb = adjstate.trtb / adjstate.camclock;
      double tblb = adjstate.tblb / adjstate.camclock;
      double linevalid = adjstate.linevalid / adjstate.camclock; /* in seconds */
      double minlinerate = adjstate.lineratemin * adjstate.camclock; /* in Hz */

      // Recomputed here so setMuiConstraints sees the lower bound for the current clock.
      adjstate.expmin = (1.0/adjstate.lineratemax - trt) * 1000.0;
      double expmax = adjstate.expmax * 1000.0 / adjstate.camclock;

      /* This will force a linerate change, if the exposure changes. */
      if (src == ni_exposure)
	 adjstate.linerate = adjstate.lineratemax;

      // One count is 4 camera clocks, using the local camclock.
      double unitclock = 4.0 / camclock;

      // The exposure input holds milliseconds; from here on times are in seconds.
      double exptime = adjstate.exposure / 1000.0;
      double minpickuptime = 0;
      // In mode 101 the shown exposure includes line valid, so that time is taken back out before
      // it becomes a count.
      if (adjstate.trigmode == 101)
	 exptime -= linevalid;
      else
      {
	 // Pickup time is whatever remains of the requested line period after trt and the exposure,
	 // never below zero. Type 259 at 20 MHz with 10000 Hz and 0.05 ms leaves 100 - 1.35 - 50 =
	 // 48.65 us.
	 minpickuptime = Math.max(0.0,1.0/adjstate.linerate - trt - exptime);
	 // Pickup time of 48.65 us is below line valid of 51.2 us, so with no trigger input 2.55 us is
	 // taken from the exposure to keep the same line period.
	 if ((minpickuptime < linevalid) && (adjstate.triginput == 110)) 
	    exptime -= (linevalid - minpickuptime);
      }

      // In mode 101 pickup time stays zero and is raised to one count below.
      double pickuptime = minpickuptime;
      // Times become counts of 4 clocks; 50 us at 20 MHz is 250 counts.
      exptime = exptime / unitclock;
      pickuptime = pickuptime / unitclock;

      /* Adjust exptime if it is < 1 */
      exptime = Math.max(1,exptime);
      // Both counts are held at one or more so the line rate below never divides by zero.
      pickuptime = Math.max(1,pickuptime);

      /* Recompute the line rate from the clamped exposure */
      adjstate.linerate = 1.0 / (Math.max(linevalid,pickuptime * unitclock) + trt + exptime * unitclock);

      /* The default trigger additive */
      int trigadd = 4;
      // The additive must match the one formatToCameraAndWidgets uses for the same mode, or a
      // round trip shifts the exposure by one count.
      if (adjstate.trigmode != 101) trigadd = 5;

      /* Find the handy shift settings */
      int shift = 0;
      // Halve both counts together until each fits the 16-bit field, raising the prescale shift by
      // one per halving. Example: 200000 counts becomes 100000 at shift 1, then 50000 at shift 2,
      // which fits. The loop stops at shift 7 when even seven halvings are not enough.
      while (
	 (shift < 7) &&
	 
	 (
	    ((int) exptime > 0xffff) ||
	    ((int) (pickuptime) > 0xffff)
	 )
      )
      {
	 // Both counts are halved together so their ratio survives the shared shift.
	 exptime = exptime / 2.0;
	 pickuptime = pickuptime / 2.0;
	 shift ++;
      }

      /* Don't let it overflow: keep the largest shift and clamp the counts */
      if (shift >= 7)
      {
	 // If seven halvings still do not fit, shift stays at 7, the largest value the three-bit
	 // field at bits 7..9 can hold, and both counts are capped at 0xffff.
	 shift = 7;
	 exptime = Math.min(exptime,(double) 0xffff);
	 pickuptime = Math.min(pickuptime,(double) 0xffff);
      }

      // Applied after shifting, so a count halved to below one is raised back to one.
      pickuptime = Math.max(1.0,pickuptime);
      // The additive is removed here and added back when unpacking: 250 counts with additive 4 are
      // stored as 246 and read back as 250.
      exptime = Math.max(1.0,exptime - trigadd);

      // These positions match the decoding in formatToCameraAndWidgets: exposure count in the
      // upper 16 bits of word 1, pickup count in the upper 16 bits of word 0, shift in bits 7 to
      // 9.
      jcamcard.initialargs[1] |= ((int) exptime <<16);
      jcamcard.initialargs[0] |= (shift << 7);
      jcamcard.initialargs[0] |= ((int) pickuptime <<16);

      /* And the other fields */
      jformat.pxform.vbfields = (int) (100.0 * adjstate.linerate /
         jformat.pxform.ydim);
      // The frame rate is given as vbfields images per vbsecs seconds. A line rate of 10000 Hz
      // with 1000 lines gives 1000 per 100 s, that is 10 per second.
      jformat.pxform.vbsecs = 100;
      // The timeout is twice the rounded-up 1000/vbfields. The max(1, ...) keeps the divisor
      // positive when vbfields truncates to 0, as with 5 Hz and 1000 lines, which gives 2000.
      jformat.timeout = 2 * (int) Math.ceil(1000.0/Math.max(1, jformat.pxform.vbfields));

      /* Set the trigger input */
      switch (adjstate.triginput) {
	 // These switches write the bits decoded in formatToCameraAndWidgets. A code not listed leaves
	 // the bit as set above, and None clears only bit 0, which is enough for decoding.
	 case 110: jcamcard.initialargs[0] &= ~1; break;
	 case 43: 
            jcamcard.initialargs[0] |= 1; 
            jcamcard.initialargs[0] &= ~0x10;
            break;
	 case 45: 
          jcamcard.initialargs[0] |= 1; 
          jcamcard.initialargs[0] |= 0x10;
          break;
      }

      /* Set the Vert. Drive */
      switch (adjstate.vertinput) {
	 // This overrides bit 15, which was set unconditionally at the top.
	 case 115: jcamcard.initialargs[0] &= 
            ~0x8000; break;
	 case 109: jcamcard.initialargs[0] |= 
            0x8000; break;
      }

      /* Set the Camera Clock drive */
      switch (adjstate.drvcamclock) {
	 // This writes the bit that formatToCameraAndWidgets reads back to choose the camera clock.
	 case 105: jcamcard.initialargs[0] &= 
            ~0x800; break;
	 case 99: jcamcard.initialargs[0] |= 0x800; break;
      }

      /* Set the Trigger Mode */
      switch (adjstate.trigmode) {
	 // This writes bit 3, which selects the additive in both conversion methods.
	 case 101: jcamcard.initialargs[0] &= ~8; break;
	 case 112: jcamcard.initialargs[0] |= 8; break;
      }

      /* and the binning */
      switch (adjstate.binning) {
	 // This writes bit 10; the width was already halved above for code 110.
	 case 102: jcamcard.initialargs[0] &= ~0x400; break;
	 case 110: jcamcard.initialargs[0] |= 0x400; break;
      }

      // framemode runs after the trigger bits are set, so it sees the final initialargs[0].
      framemode(cs,jformat,jcamcard);
      // The image height goes back to the video parameters, the same place
      // formatToCameraAndWidgets reads it from.
      xvid.y.samples = adjstate.ydim;

   }

   /**
    * Called at the end of both conversion methods to set the format's periodic flag.
    */
   private void framemode(CameraState cs,Jxcformat jformat,Jpxcamcard jcamcard) {
      jformat.pxform.periodic = 1;

      if (
         (jcamcard.initialargs[0] & 1) != 0)
         jformat.pxform.periodic = 1; 
   }

   /**
    * Presented here to explicitly turn on and off Mui components depending
    * on what the MuiInput components provide.  Public.
    */
   @Override
   public void muiAction(Object src,Object event,Object val) {
      // Every input event first copies all widget values into adjstate, so the base handler's
      // conversion sees the value just changed.
      if (src instanceof MuiInput) getMuiInput(src);
      super.muiAction1(src,event);
   }
}
