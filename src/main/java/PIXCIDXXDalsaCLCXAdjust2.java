/*
 * Builds and runs the capture adjustment panel for a family of line-scan cameras. The numeric
 * camera id picks each camera's clock, geometry and timing limits. The user's line rate, exposure,
 * trigger, clock and binning choices become bit fields in jpxcam.initialargs and fields of the
 * capture format. Every widget reads and writes one shared state object, adjstate, which is
 * restored from and saved back to PIXCIDXXDalsaCLCXParms.keeper for each unit. Edits reach
 * adjstate through muiAction and getMuiInput; widgetsToCameraAndFormat encodes adjstate into
 * register words, and formatToCameraAndWidgets decodes those words back so the two directions
 * round-trip. Timing is kept as counts of four camera clocks, scaled by a power of two so each
 * count fits in 16 bits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
  * Image capture adjustment panel for Dalsa Camera Link cameras.
  */

class PIXCIDXXDalsaCLCXAdjust2 extends XCAPCaptureAdjust2 implements MuiInputee {

   // Input items
   MuiNumInput ni_linerate;
   /**
    * Exposure in milliseconds, as the constraint built in setMuiConstraints and the *1000.0
    * conversions in the format methods show.
    */
   MuiNumInput ni_exposure;
   /**
    * Clock sent to the camera; setMuiDisable enables it only when the camera clock list is set to
    * 'c', the opposite of ni_camsclk.
    */
   MuiNumInput ni_clktocam;
   /**
    * Camera's own clock, active only when the clock is not driven to the camera;
    * widgetsToCameraAndFormat multiplies it by 1e6 to get adjstate.camclock in Hz.
    */
   MuiNumInput ni_camsclk;
   MuiNumInput ni_ydim;
   /**
    * Item values of these lists are character codes, matching the char comparisons made elsewhere
    * in the class.
    */
   MuiListInput lst_triggerinput;
   MuiListInput lst_vertinput;
   MuiListInput lst_cameraclock;
   MuiListInput lst_triggermode;
   MuiListInput lst_binning;

   /**
    * Outer card set holding the Capture page and the Preset page.
    */
   MuiCard card;
   /**
    * Inner card set holding the four capture subpages: buffers, exposure and rate, clock,
    * resolution.
    */
   MuiCard card0;

   /** Adjustable parameters. */
   PIXCIDXXDalsaCLCXState adjstate;

   /**
    * Reports the panel kind to callers that choose among adjustment panels, without needing an
    * instance.
    */
   public static int getAdjustPanelType() {
      return TYPECAMERACUSTOM;
   }

   /**
    * The constructor restores or creates adjstate, overlays the fixed parameters for cam_id,
    * builds every widget from adjstate, then lays out the cards. adj_flags bit 0 set forces a
    * fresh state, ignoring any saved one. An unknown cam_id throws IllegalArgumentException before
    * any widget exists.
    */
   public PIXCIDXXDalsaCLCXAdjust2 (MuiFrame parent,
                                   Kpxlib kpxlib,
                                   VideoImageObj vid,
                                   ImageVorkerVideo grb,
                                   int adj_flags,
                                   int cam_id,
                                   String camera_title) {
      // The superclass must be constructed first because box_bufs, box_live, pan_saved and
      // camstate, used further down, come from it.
      super(parent, kpxlib, vid, grb, true, adj_flags);      

      /* Pick up saved adjustment state. */
      if (((adj_flags & 1) == 0) &&
           (PIXCIDXXDalsaCLCXParms.keeper.
                  adjstate[getUnitID ()] != null))
      	 captadjparms = adjstate = (PIXCIDXXDalsaCLCXState) (PIXCIDXXDalsaCLCXParms.keeper.
		 		 adjstate[getUnitID ()].clone());
      else captadjparms = adjstate = new PIXCIDXXDalsaCLCXState();
      
	  // Per-camera timing and geometry defaults
	  switch (cam_id) {
	  // Each case fills the same set of fields. camclock is in Hz and camsclk and clktocam in MHz
	  // (20e6 Hz against 20.0). trt and tbl are clock counts that the format methods divide by
	  // camclock to get seconds. pixperchannel times channels gives the image width, and linevalid
	  // is the readout length in clocks. The switch runs after the restore above, so these
	  // assignments replace restored values, including the user-editable camsclk and clktocam.
	  case 259:
	  	  adjstate.camclock = 20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 27;
	  	  adjstate.tbl = 41;	
	  	  adjstate.pixperchannel = 1024;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=1024;	
	  	  // Slowest line rate, expressed per camera clock: one line at the longest encodable
	  	  // exposure count plus trt. 4.0*2^7*2^16 = 33554432 clocks, which is four clocks per
	  	  // period, times the largest scale factor 0x80, times a 16-bit count. For this case
	  	  // 1/(33554432+27) times 20e6 Hz gives about 0.596 Hz.
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2, 7)*Math.pow(2, 16) + 27.0);	
	  	  adjstate.lineratemax = 18300.0;	
	  	  // Longest exposure in camera clocks, the same 33554432 as above; it becomes milliseconds
	  	  // as expmax*1000/camclock, about 1677.7 ms at 20 MHz.
	  	  adjstate.expmax = 4.0*Math.pow(2, 7)*Math.pow(2, 16);	
	  	  // bin == 1 is what enables the Pixel Binning list in setMuiDisable; cameras with bin = 0
	  	  // keep it greyed out.
	  	  adjstate.bin=1;
	  	  
	  	  // exsync_control == 1 enables the Trigger Mode list; the ids 354 to 357 set 0 and so
	  	  // leave it disabled.
	  	  adjstate.exsync_control = 1;
	  	  // Channel count multiplies pixperchannel into the image width and divides hclkfreq back
	  	  // into a per-channel clock.
	  	  adjstate.channels=1;
	  	  break;
	  case 267:
	      adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 16.0;
	  	  adjstate.pixperchannel = 128;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=128;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 98000.0;	
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 268:
	      adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 16.0;
	  	  adjstate.pixperchannel = 128;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=128;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 98000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;

	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 269:
	  	  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 32.0;
	  	  adjstate.pixperchannel = 256;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=256;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 64000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;

	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 270:
	  	  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 32.0;
	  	  adjstate.pixperchannel = 256;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=256;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 64000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 271:
	      adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 16.0;
	  	  adjstate.pixperchannel = 256;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=256;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 53500.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 272:
	      adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 16.0;
	  	  adjstate.pixperchannel = 256;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=256;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 53500.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 273:
	  	  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 32.0;
	  	  adjstate.pixperchannel = 512;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=512;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 36000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;

	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 274:
	  	  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 32.0;
	  	  adjstate.pixperchannel = 512;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=512;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 36000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 275:
	  	  adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 22.0;
	  	  adjstate.pixperchannel = 512;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=512;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 28000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 276:
	  	  adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 22.0;
	  	  adjstate.pixperchannel = 512;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=512;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 28000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 277:
	  	  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 44.0;
	  	  adjstate.pixperchannel = 1024;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=1024;
	  	  
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 19000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;	
	  	  adjstate.channels=1;
	  	  break;
	  case 278:
		  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 44.0;
	  	  adjstate.pixperchannel = 1024;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=1024;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 19000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 279:
		  adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 22.0;
	  	  adjstate.pixperchannel = 864;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=864;

		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 16800.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 280:
		  adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 22.0;
	  	  adjstate.pixperchannel = 864;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=864;
		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 16800.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 281:
	  	  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 44.0;
	  	  adjstate.pixperchannel = 1728;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=1728;

		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 11000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 282:
		  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 44.0;
	  	  adjstate.pixperchannel = 1728;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=1728;
		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 11000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 283:
	  	  adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 22.0;
	  	  adjstate.pixperchannel = 1024;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=1024;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 14300.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 284:
	  	  adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 22.0;
	  	  adjstate.pixperchannel = 1024;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=1024;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 14300.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 285:
	  	  adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 22.0;
	  	  adjstate.pixperchannel = 1024;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=1024;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 14300.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 286:
	  	  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 44.0;
	  	  adjstate.pixperchannel = 2048;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=2048;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 9500.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 287:
		  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 44.0;
	  	  adjstate.pixperchannel = 2048;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=2048;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 9500.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 288:
		  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 44.0;
	  	  adjstate.pixperchannel = 2048;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=2048;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 9500.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 289:
	  	  adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 47.0;
	  	  adjstate.tbl = 26.0;
	  	  adjstate.pixperchannel = 2048;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=2048;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 47.0);
	  	  adjstate.lineratemax = 7200.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;	
	  	  adjstate.channels=1;
	  	  break;
	  case 290:
	  	  adjstate.camclock=10000000.0;
	      adjstate.camsclk = 10.0;
	      adjstate.clktocam = 10.0;
	      adjstate.trt = 47.0;
	  	  adjstate.tbl = 26.0;
	  	  adjstate.pixperchannel = 2048;
	  	  adjstate.bitperpixel = 12;
	  	  adjstate.linevalid=2048;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 47.0);
	  	  adjstate.lineratemax = 4800.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 291:
	  	  adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 22.0;
	  	  adjstate.pixperchannel = 1728;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=1728;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 8500.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 292:
	      adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 44.0;
	  	  adjstate.pixperchannel = 3456;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=3456;

		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 5700.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	      adjstate.exsync_control = 1;
	      adjstate.channels=1;
	      break;
	  case 293:
	  	  adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 4.0;
	  	  adjstate.tbl = 22.0;
	  	  adjstate.pixperchannel = 2048;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=2048;
		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 4.0);
	  	  adjstate.lineratemax = 7200.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 294:
	      adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 8.0;
	  	  adjstate.tbl = 44.0;
	  	  adjstate.pixperchannel = 4096;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=4096;	
		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 8.0);
	  	  adjstate.lineratemax = 4800.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	      adjstate.exsync_control = 1;
	      adjstate.channels=1;
	      break;
	  case 295:
	      adjstate.camclock=15000000.0;
	      adjstate.camsclk = 15.0;
	      adjstate.clktocam = 15.0;
	      adjstate.trt = 81.0;
	  	  adjstate.tbl = 0.0;
	  	  adjstate.pixperchannel = 3000;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=3000;
	  	  adjstate.lineratemin = (1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 15.0 + 66.0));
	  	  adjstate.lineratemax = 4900.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	      adjstate.exsync_control = 1;	
	      adjstate.channels=2;
	      break;
	  case 296:
	      adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 103.0;
	  	  adjstate.tbl = 0.0;
	  	  adjstate.pixperchannel = 6000;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=6000;	
		  adjstate.lineratemin = (1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 15.0 + 88.0));
	  	  adjstate.lineratemax = 3200.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	      adjstate.exsync_control = 1;
	      adjstate.channels=1;
	      break;
	  case 308:
	  	  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 27;
	  	  adjstate.tbl = 41;	
	  	  adjstate.pixperchannel = 512;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=512;	
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2, 7)*Math.pow(2, 16) + 27.0);	
	  	  adjstate.lineratemax = 34500.0;	
	  	  adjstate.expmax = 4.0*Math.pow(2, 7)*Math.pow(2, 16);	
	  	  adjstate.bin=1;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 309:
	  	  adjstate.camclock=20000000.0;
	  	  adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 47.0;
	  	  adjstate.tbl = 26.0;	
    	 
	  	  // trtb and tblb are set only for ids 309, 311 and 314; the format methods convert them
	  	  // to seconds alongside trt and tbl.
	  	  adjstate.trtb = 30.0;
	  	  adjstate.tblb = 7.0;
	  	  
	  	  adjstate.pixperchannel = 512;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=512;	
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2, 7)*Math.pow(2, 16) + 47.0);	
	  	  adjstate.lineratemax = 34200.0;
	  	  adjstate.expmax = 4.0*Math.pow(2, 7)*Math.pow(2, 16);
	  	  adjstate.bin=1;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 310:
		  adjstate.camclock=10000000.0;
		  adjstate.camsclk = 10.0;
	      adjstate.clktocam = 10.0;
		  adjstate.trt = 30.0;
		  adjstate.tbl = 38.0;	
          
	  	  adjstate.pixperchannel = 512;
	  	  adjstate.bitperpixel = 12;
	  	  adjstate.linevalid=512;
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 30.0);
	  	  adjstate.lineratemax = 17250.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);		
	  	  adjstate.bin=1;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 311:
		  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
		  adjstate.trt = 47.0;
		  adjstate.tbl = 26.0;
		  
		  adjstate.trtb = 30.0;
		  adjstate.tblb = 7.0;
		  
	  	  adjstate.pixperchannel = 1024;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=1024;	
		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 47.0);
	  	  adjstate.lineratemax = 18260.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=1;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 312:
		  adjstate.camclock=10000000.0;
		  adjstate.camsclk = 10.0;
	      adjstate.clktocam = 10.0;
		  adjstate.trt = 30.0;
		  adjstate.tbl = 38.0;	
          
	  	  adjstate.pixperchannel = 1024;
	  	  adjstate.bitperpixel = 12;	
	  	  
	  	  adjstate.linevalid=1024;	
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 30.0);
	  	  adjstate.lineratemax = 9150.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=1;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 313:
	  	  adjstate.camclock=20000000.0;
	  	  adjstate.camsclk = 20.0;
	      adjstate.clktocam = 20.0;
	      adjstate.trt = 27.0;
	  	  adjstate.tbl = 41.0;	
          
	  	  adjstate.pixperchannel = 2048;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=2048;	
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2, 7)*Math.pow(2, 16) + 27.0);	
	  	  adjstate.lineratemax = 9400.0;
	  	  adjstate.expmax = 4.0*Math.pow(2, 7)*Math.pow(2, 16);
	  	  adjstate.bin=1;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 314:
		  adjstate.camclock=20000000.0;
	      adjstate.camsclk = 20.0;
          adjstate.clktocam = 20.0;
		  adjstate.trt = 47.0;
		  adjstate.tbl = 26.0;
	    	 
	  	  adjstate.trtb = 30.0;
	  	  adjstate.tblb = 7.0;
	  	  
	  	  adjstate.pixperchannel = 2048;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=2048;	
		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 47.0);
	  	  adjstate.lineratemax = 9430.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=1;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
		  break;
	  case 315:
		  adjstate.camclock=10000000.0;
		  adjstate.camsclk = 10.0; 
	      adjstate.clktocam = 10.0;
		  adjstate.trt = 30.0;
		  adjstate.tbl = 38.0;	
	  	  adjstate.pixperchannel = 2048;
	  	  adjstate.bitperpixel = 12;
	  	  adjstate.linevalid=2048;	
		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 30.0);
	  	  adjstate.lineratemax = 4700.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=1;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=1;
	  	  break;
	  case 316:
		  adjstate.camclock=25000000.0;
	      adjstate.camsclk = 25.0;
		  adjstate.clktocam = 25.0;
		  adjstate.trt = 61.0;
		  adjstate.tbl = 0.0;
	  	  adjstate.pixperchannel = 256;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=256;	
	  	  adjstate.lineratemin = 1/(4.0*Math.pow(2, 7)*Math.pow(2, 16) + 61.0);
	  	  adjstate.lineratemax = 79100.0;
	  	  adjstate.expmax = 4.0*Math.pow(2, 7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
		  break;   	   
      case 317:
    	  adjstate.camclock=25000000.0;
    	  adjstate.camsclk = 25.0;
	      adjstate.clktocam = 25.0;
    	  adjstate.trt = 61.0;
    	  adjstate.tbl = 0.0;
    	  adjstate.pixperchannel = 512;
    	  adjstate.bitperpixel = 8;
    	  adjstate.linevalid=512;	
    	  adjstate.lineratemin = 1/(4.0*Math.pow(2, 7)*Math.pow(2, 16) + 61.0);
    	  adjstate.lineratemax = 43700.0;
    	  adjstate.expmax = 4.0*Math.pow(2, 7)*Math.pow(2, 16);
    	  adjstate.bin=0;
    	  
    	  adjstate.exsync_control = 1;
    	  adjstate.channels=2;
    	  break;
	  case 318:
		  adjstate.camclock=25000000.0;
		  adjstate.camsclk = 25.0;
	      adjstate.clktocam = 25.0;
		  adjstate.trt = 61.0;
		  adjstate.tbl = 0.0;
	  	  adjstate.pixperchannel = 1024;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=1024;	
		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 61.0);
	  	  adjstate.lineratemax = 23000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 319:
		  adjstate.camclock=25000000.0;
		  adjstate.camsclk = 25.0;
	      adjstate.clktocam = 25.0;
		  adjstate.trt = 61.0;
		  adjstate.tbl = 0.0;
	  	  adjstate.pixperchannel = 2048;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=2048;	
		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 61.0);
	  	  adjstate.lineratemax = 11800.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
	  case 335:
		  adjstate.camclock=25000000.0;
		  adjstate.camsclk = 25.0;
	      adjstate.clktocam = 25.0;
		  adjstate.trt = 61.0;
		  adjstate.tbl = 0.0;
	  	  adjstate.pixperchannel = 3072;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=3072;	
		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 61.0);
	  	  adjstate.lineratemax = 7900.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
		  break;
	  case 336:
		  adjstate.camclock=25000000.0;
		  adjstate.camsclk = 25.0;
	      adjstate.clktocam = 25.0;
		  adjstate.trt = 61.0;
		  adjstate.tbl = 0.0;
	  	  adjstate.pixperchannel = 4096;
	  	  adjstate.bitperpixel = 8;
	  	  adjstate.linevalid=4096;	
		  adjstate.lineratemin = 1/(4.0*Math.pow(2,7)*Math.pow(2, 16) + 61.0);
	  	  adjstate.lineratemax = 6000.0;
	  	  adjstate.expmax = 4.0*Math.pow(2,7)*Math.pow(2, 16);
	  	  adjstate.bin=0;
	  	  
	  	  adjstate.exsync_control = 1;
	  	  adjstate.channels=2;
	  	  break;
      case 354:
	      adjstate.camclock=25000000.0;
    	  adjstate.camsclk = 25.0;
	      adjstate.clktocam = 25.0;
    	  adjstate.trt = 266.0;
    	  adjstate.tbl = 19;	
    	  adjstate.pixperchannel = 1024;
    	  adjstate.bitperpixel = 8;
    	  adjstate.linevalid=1024;	
    	  adjstate.lineratemin = 1/(4.0*Math.pow(2, 7)*Math.pow(2, 16) + 61.0);	
    	  adjstate.lineratemax = 20300.0;	
    	  adjstate.expmax = 4.0*Math.pow(2, 7)*Math.pow(2, 16);	
    	  adjstate.bin=0;
    	  
    	  // With exsync_control 0 the trigger mode stays whatever adjstate already held, because
    	  // its list is disabled.
    	  adjstate.exsync_control = 0;
    	  adjstate.channels=1;
    	  break;
 	  case 355:
 	      adjstate.camclock=25000000.0;
	   	  adjstate.camsclk = 25.0;
	      adjstate.clktocam = 25.0;
	   	  adjstate.trt = 266.0;
	   	  adjstate.tbl = 19;	
	   	  adjstate.pixperchannel = 2048;
	   	  adjstate.bitperpixel = 8;
	   	  adjstate.linevalid=2048;	
	   	  adjstate.lineratemin = 1/(4.0*Math.pow(2, 7)*Math.pow(2, 16) + 266.0);	
	   	  adjstate.lineratemax = 10000.0;	
	   	  adjstate.expmax = 4.0*Math.pow(2, 7)*Math.pow(2, 16);	
	   	  adjstate.bin=0;
	   	  
	   	  adjstate.exsync_control = 0;	
	   	  adjstate.channels=1;
		  break;
 	  case 356:
 	      adjstate.camclock=25000000.0;
	   	  adjstate.camsclk = 25.0;
	      adjstate.clktocam = 25.0;
	   	  adjstate.trt = 266.0;
	   	  adjstate.tbl = 19;	
	   	  adjstate.pixperchannel = 1024;
	   	  adjstate.bitperpixel = 8;
	   	  adjstate.linevalid=1024;	
	   	  adjstate.lineratemin = 1/(4.0*Math.pow(2, 7)*Math.pow(2, 16) + 61.0);	
	   	  adjstate.lineratemax = 20300.0;	
	   	  adjstate.expmax = 4.0*Math.pow(2, 7)*Math.pow(2, 16);	
	   	  adjstate.bin=0;
	   	  
	   	  adjstate.exsync_control = 0;	
	   	  adjstate.channels=1;
		  break;  
 	  case 357:
 	      adjstate.camclock=25000000.0;
	   	  adjstate.camsclk = 25.0;
	      adjstate.clktocam = 25.0;
	   	  adjstate.trt = 266.0;
	   	  adjstate.tbl = 19;	
	   	  adjstate.pixperchannel = 2048;
	   	  adjstate.bitperpixel = 8;
	   	  adjstate.linevalid=2048;	
	   	  adjstate.lineratemin = 1/(4.0*Math.pow(2, 7)*Math.pow(2, 16) + 61.0);	
	   	  adjstate.lineratemax = 10000.0;	
	   	  adjstate.expmax = 4.0*Math.pow(2, 7)*Math.pow(2, 16);	
	   	  adjstate.bin=0;
	   	  
	   	  adjstate.exsync_control = 0;
	   	  adjstate.channels=1;
		  break;  
	  // Any id not listed aborts construction, so the panel never runs with an unset camclock,
	  // which would be a divisor below.
	  default:
		 throw new IllegalArgumentException();
	  }
      MoiFrases mr = new MoiFrases(getClass());


      // Item values 110, 43 and 45 are the chars 'n', '+' and '-', the values
      // formatToCameraAndWidgets writes and widgetsToCameraAndFormat switches on. The widget
      // starts from adjstate.triginput.
      lst_triggerinput = new MuiListInput(this, 
            new RefIntVar(adjstate.triginput), mr, "H Trigger Input",
            MuiStyle1.intWidth, true, 32);
      lst_triggerinput.addItem(mr, "None", 110);
      lst_triggerinput.addItem(mr, "Rising Edge", 43);
      lst_triggerinput.addItem(mr, "Falling Edge", 45);
      lst_triggerinput.fixVar();
      lst_triggerinput.setTip(mr, 
            "In camera modes where initiation of each line exposure is controlled " + 
            "externally (to the camera), how each single exposure is to be initiated: " + 
            "periodically by the imaging board, by the " + 
            "rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

      lst_vertinput = new MuiListInput(this, 
             new RefIntVar(adjstate.vertinput), mr, "V Drive",
             MuiStyle1.intWidth, true, 32);
      // 109 and 115 are 'm' and 's'; 'm' sets bit 0x8000 of initialargs[0] and 's' clears it.
      lst_vertinput.addItem(mr, "Mastered", 109);
      lst_vertinput.addItem(mr, "Slaved", 115);
      lst_vertinput.fixVar();
      lst_vertinput.setTip(mr, "Whether each group of lines is captured as " + 
             "an image: periodically, or only when the Frame Valid signal is asserted.");

      lst_cameraclock = new MuiListInput(this,
             new RefIntVar(adjstate.drvcamclock), mr, "Camera Clock",
       	   	MuiStyle1.intWidth, true, 32);
       // 105 and 99 are 'i' and 'c'; 'c' sets bit 0x800 and makes the panel derive the camera
       // clock from format.hclkfreq instead of camsclk.
       lst_cameraclock.addItem(mr, "Internal", 105);
       lst_cameraclock.addItem(mr, "ICD2053B (opt)", 99);
       lst_cameraclock.fixVar();
       
       lst_triggermode = new MuiListInput(this, 
                 new RefIntVar(adjstate.trigmode), mr, "Trigger Mode",
                 MuiStyle1.intWidth, true, 32);
       // 101 and 112 are 'e' and 'p'; 'p' sets bit 0x8 and changes how exposure and idle time are
       // split in both format methods.
       lst_triggermode.addItem(mr, "EXSYNC", 101);
       lst_triggermode.addItem(mr, "EXSYNC & PRIN", 112);
       lst_triggermode.fixVar();
       
       lst_binning= new MuiListInput(this, 
               new RefIntVar(adjstate.binning), mr, "Pixel Binning",
               MuiStyle1.intWidth, true, 32);
       // 110 and 102 are 'n' and 'f'; 'n' sets bit 0x400 and halves format.pxform.xdim.
       lst_binning.addItem(mr, "On", 110);
       lst_binning.addItem(mr, "Off", 102);
       lst_binning.fixVar();
       
      // Bounds run from lineratemin*camclock, converting the per-clock minimum to Hz, up to
      // lineratemax in Hz; for id 259 that is about 0.596 to 18300.
      ni_linerate = new MuiNumInput(this, mr, "Controlled Line Rate",
            null, new RefDblVar(adjstate.linerate),
            new MoiConstraintDblFreq(adjstate.lineratemin * adjstate.camclock,
                                     adjstate.lineratemax),
            new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
            		786438, 262144, 262144),
            new MoiIncDecDbl(1.0D),
            MuiStyle1.intWidth, -1069481952);
      ni_linerate.setTip(mr, "In camera modes where the initiation of each " + 
           "exposure is controlled externally (to the camera) and where the imaging board " + 
           "is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

      // Starting bounds use the expmin held in adjstate at this point; setMuiConstraints later
      // replaces them with limits that depend on trigger mode.
      ni_exposure = new MuiNumInput(this, mr, "Controlled Exposure",
            null, new RefDblVar(adjstate.exposure),
            new MoiConstraintDblTime(adjstate.expmin, adjstate.expmax * 1000.0 / adjstate.camclock),
            new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2),
            new MoiIncDecDbl(0.1D),
            MuiStyle1.intWidth, -1069481952);
      ni_exposure.setTip(mr, "In camera modes where the duration of each " + 
           "exposure is controlled externally (to the camera) and by the imaging board, " + 
           "the duration of the exposure pulses.");

      // Both clock inputs accept 1.0 to 30.0, in the same MHz units as the per-camera defaults.
      ni_clktocam = new MuiNumInput(this, mr, "Clock to Camera",
            null, new RefDblVar(adjstate.clktocam),
            new MoiConstraintDblFreq(1.0, 30.0),
            new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
            		0x100000, 0x100000, 0x100000),
            new MoiIncDecDbl(1.0D),
            MuiStyle1.intWidth, -1069481952);
      
      ni_camsclk = new MuiNumInput(this, mr, "Camera's Clock is:",
              null, new RefDblVar(adjstate.camsclk),
              new MoiConstraintDblFreq(1.0, 30.0),
              new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
              		0x100000, 0x100000, 0x100000),
              new MoiIncDecDbl(1.0D),
              MuiStyle1.intWidth, -1069481952);

      // Line count is bounded below by 1, which keeps the image height positive when it is copied
      // into vidparm.y.samples.
      ni_ydim = new MuiNumInput(this, mr, "Lines per Image",
            null, new RefIntVar(adjstate.ydim),
            new MoiConstraintLong(1L, Integer.MAX_VALUE),
            new MoiStrLong(10),
            new MoiIncDecLong(1L),
            MuiStyle1.intWidth, 4259872);
      ni_ydim.setTip(mr, 
            "The number of consecutive camera lines that are " + 
            "collected and thus the height of the image.");

      // Copies the freshly built widget values into adjstate and passes null as the source, since
      // no widget triggered this call; it must follow widget creation because it dereferences
      // every widget.
      getMuiInput(null);
      // Greys out inputs that do not apply to the restored state before the panel is shown.
      setMuiDisable(camstate);

      // Exposure and rate page: line rate, exposure, trigger mode, trigger input and vertical
      // drive, stacked one per row.
      MuiBoxN box2 = new MuiBoxN(mr, "Exposure & Rate",
            new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box2, 0, -1, 1, 1,
            GridBagConstraints.EAST,
            ni_linerate);
      AwtX.gridBagAdd(box2, 0, -1, 1, 1,
            GridBagConstraints.EAST,
            ni_exposure);
      AwtX.gridBagAdd(box2, 0, -1, 1, 1,
            GridBagConstraints.EAST,
		   lst_triggermode);
      AwtX.gridBagAdd(box2, 0, -1, 1, 1,
            GridBagConstraints.EAST,
            lst_triggerinput);
      AwtX.gridBagAdd(box2, 0, -1, 1, 1,
            GridBagConstraints.EAST,
            lst_vertinput);

      // Clock page also holds the binning list, so binning is edited next to the clock it affects.
      MuiBoxN box3 = new MuiBoxN(mr, "Clock",
              new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box3, 0, -1, 1, 1,
              GridBagConstraints.EAST,
              lst_cameraclock);      
      AwtX.gridBagAdd(box3, 0, -1, 1, 1,
              GridBagConstraints.EAST,
              ni_clktocam);
      AwtX.gridBagAdd(box3, 0, -1, 1, 1,
              GridBagConstraints.EAST,
              ni_camsclk);
      AwtX.gridBagAdd(box3, 0, -1, 1, 1,
              GridBagConstraints.EAST,
              lst_binning);

      MuiBoxN box4 = new MuiBoxN(mr, "Resolution",
            new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box4, 0, -1, 1, 1,
            GridBagConstraints.EAST,
            ni_ydim);

      // card0's four pages share the buffer box from the superclass; the outer card wraps them
      // with the live box below.
      card0 = new MuiCard(393216);
      card0.addCard(mr, "Buf", "Capt Buf", box_bufs);
      card0.addCard(mr, "Exp", "Capt Exp", box2);
      card0.addCard(mr, "Clk", "Capt Clk", box3);
      card0.addCard(mr, "Res", "Capt Res", box4);

      card = new MuiCard(1310720);
      card.addCard(mr, "Capt", new MuiBox1(mr, "Capture", new MuiBorderPanel(null,
            null, card0, null, box_live)));

      card.addCard(mr, "Preset", pan_saved);

      swingSetLayout(new BorderLayout());
      // The title is the board name when there is no video object, otherwise the model name
      // configured for that unit.
      swingAdd("West", new MuiBox1(vid==null ? kpxlib.getBoardName() :
                  kpxlib.modelName(kpxlib.getConfModel(vid.getUnitID()), true), card));
      pack();
      setVisible(true);

      // Hooks are installed only after the panel is built and visible.
      super.setHooks();
   }

   /**
    * Stores a clone of adjstate in the keeper slot for this unit, so the next panel for the same
    * unit restores it unless adj_flags bit 0 is set. Cloning keeps the saved copy separate from
    * this panel's object.
    */
   public void dispose()
   {
      PIXCIDXXDalsaCLCXParms.keeper.adjstate[getUnitID ()] = 
            (PIXCIDXXDalsaCLCXState)adjstate.clone();
      super.dispose();
   }

   /**
    * Pulls every widget value into adjstate and then forwards src to the superclass. muiAction
    * calls it on each widget change, and widgetsToCameraAndFormat reads src == ni_exposure.
    */
   void getMuiInput(Object src) {
      // Numeric widgets hold RefInt or RefDbl variables, so the casts must match the Ref type
      // passed at construction.
      adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
      adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
      adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
      adjstate.clktocam = ((RefDbl)ni_clktocam.getTheVar()).get();
      adjstate.camsclk = ((RefDbl)ni_camsclk.getTheVar()).get();

      adjstate.triginput = lst_triggerinput.getTheVar().get();
      adjstate.vertinput = lst_vertinput.getTheVar().get();
      adjstate.drvcamclock = lst_cameraclock.getTheVar().get();
      adjstate.trigmode = lst_triggermode.getTheVar().get();
      adjstate.binning = lst_binning.getTheVar().get();
      super.getMuiInput(src);
   }

   /**
    * Mirror of getMuiInput, pushing adjstate into the widgets after the format methods have
    * changed it, then letting the superclass update its own widgets.
    */
   void setMuiInput() {
      ni_ydim.updateVar(adjstate.ydim);
      ni_linerate.updateVar(adjstate.linerate);
      ni_exposure.updateVar(adjstate.exposure);
      ni_clktocam.updateVar(adjstate.clktocam);
      ni_camsclk.updateVar(adjstate.camsclk);

      lst_triggerinput.updateVar(adjstate.triginput);
      lst_vertinput.updateVar(adjstate.vertinput);
      lst_cameraclock.updateVar(adjstate.drvcamclock);
      lst_triggermode.updateVar(adjstate.trigmode);
      lst_binning.updateVar(adjstate.binning);
      super.setMuiInput();
   }

   /**
    * Enables only the inputs that matter for the current choices. Clock to Camera and Camera's
    * Clock are never both active. Line rate is editable only when trigger input is 'n', meaning
    * the board times lines periodically.
    */
   void setMuiDisable(CameraState state, Jxcformat format,
           Jpxcamcard jpxcam, Jpxvidmode vidmode) {
        ni_clktocam.setActive(adjstate.drvcamclock == 'c', 0);
        ni_linerate.setActive(adjstate.triginput == 'n', 0);
        lst_triggermode.setActive(adjstate.exsync_control == 1, 0);
        lst_binning.setActive(adjstate.bin ==1, 0);
        ni_camsclk.setActive(adjstate.drvcamclock != 'c', 0);
      super.setMuiDisable(state, format, jpxcam, vidmode);
   }

   /**
    * Recomputes the exposure bounds in milliseconds and clamps adjstate.exposure into them. With
    * trigger mode 'p', id 259 at 20 MHz gives a minimum of 41*1000/20e6 = 0.00205 ms and a maximum
    * of 1677.72 ms. With 'e' the minimum is adjstate.expmin from the format methods.
    */
   void setMuiConstraints(CameraState state, Jxcformat format,
           Jpxcamcard jpxcam, Jpxvidmode vidmode) {
      double exposure_min=  0;
      double exposure_max;
      // Trigger mode 'p' is the EXSYNC & PRIN item (112).
      if (adjstate.trigmode == 'p') {
    	  //EXSYNC & PRIN
          exposure_min = adjstate.tbl*1000.0 / adjstate.camclock;
      	  exposure_max = (adjstate.expmax*1000.0/ adjstate.camclock);
      }
      else { //EXSYNC
    	  exposure_min = adjstate.expmin;
    	  exposure_max = (adjstate.expmax*1000.0/ adjstate.camclock);
      }
      // Units here are milliseconds.
      ni_exposure.setConstraintsAndFix(
            new MoiConstraintDblTime(exposure_min, exposure_max));
      // The clamp keeps the stored value inside the bounds just set, so the next encode never
      // starts from an out-of-range exposure.
      adjstate.exposure = Math.min(
            exposure_max, Math.max(exposure_min, adjstate.exposure));

     // Each constraint pass writes the same fixed values into slots 8 to 10 of initialargs,
     // whatever the widget state.
     jpxcam.initialargs[8] = 1;
     jpxcam.initialargs[9] = 0xFFFF;
     jpxcam.initialargs[10] = 1;
   }

   /**
    * Decodes initialargs words 0 and 1 back into adjstate: trigger input, vertical drive, clock
    * source, trigger mode, binning, exposure and line rate. It also copies the line count from
    * vidparm. The timing formulas invert those of widgetsToCameraAndFormat, so encoding and then
    * decoding reproduces the widget values up to count rounding.
    */
   void formatToCameraAndWidgets(CameraState state, Jxcformat format,
           Jpxcamcard jpxcam, Jpxvidmode vidmode, Jpxvidparm vidparm) {

      // trt and tbl are clock counts, so dividing by camclock in Hz gives seconds; 27 clocks at 20
      // MHz is 1.35 microseconds.
      double trt = adjstate.trt / adjstate.camclock;
      double tbl = adjstate.tbl / adjstate.camclock;
      
      double trtb = adjstate.trtb / adjstate.camclock;
      double tblb = adjstate.tblb / adjstate.camclock;
      
      // Readout time of one line in seconds; 1024 clocks at 20 MHz is 51.2 microseconds.
      double linevalid = adjstate.linevalid/adjstate.camclock;
      double lineratemin = adjstate.lineratemin*adjstate.camclock;
      // Shortest exposure in ms is the fastest line period minus trt. For id 259, 1/18300 s =
      // 54.64 us minus 1.35 us gives about 0.0533 ms. It is kept in adjstate because
      // setMuiConstraints reads it for EXSYNC mode.
      adjstate.expmin = ((1 / adjstate.lineratemax) - trt)*1000.0;
      double expmax = adjstate.expmax*1000.0 / adjstate.camclock;
      
      // input source
      switch (jpxcam.initialargs[0] & 0x11) {
      // Bit 0x01 clear means no external trigger, whatever bit 0x10 holds, so both values map to
      // 'n'.
      case 0:
      case 0x10:
         adjstate.triginput = 'n';
         break;
      // Bit 0x01 set with 0x10 clear is a rising-edge trigger; both bits set is a falling edge.
      case 0x01:
         adjstate.triginput = '+';
         break;
      case 0x11:
         adjstate.triginput = '-';
         break;
      default: break;
      }

      //camera vertical drive
      switch (jpxcam.initialargs[0] & 0x8000) {
      // Bit 0x8000 clear decodes as 's' (Slaved) and set as 'm' (Mastered).
      case 0:
      	 adjstate.vertinput = 's';
         break;
      case 0x8000:
         adjstate.vertinput = 'm';
         break;
      default: break;
      }
      
      // Bit 0x800 set means the board drives the camera clock ('c').
      switch (jpxcam.initialargs[0] & 0x800) {
      case 0x000:
    	  adjstate.drvcamclock = 'i';
          break;
      case 0x800:
    	  adjstate.drvcamclock = 'c';
          break;
      default: break;
      }
      
      // Bit 0x8 selects trigger mode 'p' (EXSYNC & PRIN); clear is 'e' (EXSYNC).
      switch (jpxcam.initialargs[0] & 0x8) {
      case 0x0:
   	  	  adjstate.trigmode = 'e';
   	  	  break;
      case 0x8:
   	  	  adjstate.trigmode = 'p';
   	  	  break; 
      default: break;
      }
      
      // Bit 0x400 set decodes as binning on ('n').
      switch (jpxcam.initialargs[0] & 0x400) {
      case 0x400:
    	  adjstate.binning = 'n';
    	  break;
      case 0x000:
    	  adjstate.binning = 'f';
    	  break; 
      default: break;
      }
      
      // When the board drives the clock, the clock is rebuilt from format.hclkfreq: 20000 with one
      // channel gives 20000*1000/1 = 20e6 Hz, and clktocam becomes 20000/(1000*1) = 20.0.
      // Otherwise the camera's own camclock is used.
      double camclock = adjstate.camclock;
	   if (adjstate.drvcamclock=='c')
	   {
		  camclock = ((format.hclkfreq*1000.0)/adjstate.channels);
	      adjstate.clktocam = (double)format.hclkfreq / (1000.0 * adjstate.channels);
	   }
      // Every timing count in the register words is in units of this period; at 20 MHz it is 200
      // ns.
      double period = 4.0 / camclock;				// duration of four camera clocks, in seconds

      // The encoder subtracts this offset from the exposure count before storing it, so it is
      // added back here: 4 clocks for EXSYNC and 5 for EXSYNC & PRIN.
      int lineOffset = 5;
      if (adjstate.trigmode=='e') {
          lineOffset = 4;
      }
      // Exposure count sits in the upper 16 bits of word 1.
      int exposure_length = ((jpxcam.initialargs[1]>>16)&0xFFFF) + lineOffset;
      
      // Idle interval count sits in the upper 16 bits of word 0, and the 3-bit scale exponent sits
      // in bits 7 to 9.
      int line_rate =  (jpxcam.initialargs[0]>>16)&0xFFFF;
      int m_resolution =  (jpxcam.initialargs[0]>>7)&0x7;
      
      // Timing counters are scaled by 2^m_resolution
      int shift = 1;
      // shift equals 2^m_resolution; the default branch cannot be reached because m_resolution is
      // masked to three bits.
      switch (m_resolution)
      {
  		case 0:
  			shift = 0x01; break;
  		case 1:
  			shift = 0x02; break;
  		case 2:
  			shift = 0x04; break;
  		case 3:
  			shift = 0x08; break;
  		case 4:
  			shift = 0x10; break;
  		case 5:
  			shift = 0x20; break;
  		case 6:
  			shift = 0x40; break;
  		case 7:
  			shift = 0x80; break;
  		default:
  			shift = 0x01; 
  	  }
      
      // Exposure time in seconds; a count of 4744 at 200 ns and shift 1 gives 948.8 us.
      double interval_exposure=+exposure_length*period*shift;
      double idle =period*line_rate*shift;
      // A line lasts at least its readout time, so the longer of readout and idle sets the period.
      double maxvlinetime = Math.max(linevalid,idle);
      
      // In EXSYNC mode the reported exposure spans trigger to trigger. With readout 51.2 us and
      // exposure 948.8 us it reads back as exactly 1.0 ms, matching what the encoder was given.
      adjstate.exposure = (maxvlinetime+interval_exposure)*1000.0;

      // In EXSYNC & PRIN mode the exposure is the pulse length alone. With periodic triggering
      // ('n') and readout longer than idle, the readout excess is added back, undoing the
      // subtraction in widgetsToCameraAndFormat.
      if (adjstate.trigmode == 'p') {
    	  adjstate.exposure = (interval_exposure)*1000.0;
    	  if ((linevalid > idle) && (adjstate.triginput=='n')) 
    		  adjstate.exposure = (linevalid-idle+interval_exposure)*1000.0;
      }

      // Line rate in Hz: 1/(51.2 + 948.8 + 1.35 us) is about 998.65 Hz for the EXSYNC example
      // above.
      adjstate.linerate = (1 / (maxvlinetime+interval_exposure+trt));
      
      // Frame mode is set on the format in both directions, so decoding leaves it in the same
      // state as encoding.
      framemode(state, format, jpxcam);
      
      // Line count comes straight from the video parameters; it is not part of the register words.
      adjstate.ydim = vidparm.y.samples;
   }

   void cameraToFormatAndWidgets(CameraState state, Jxcformat format, Jpxcamcard jpxcam,
                                Jpxvidmode vidmode, Jpxvidparm vidparm)
   {
   }

   /**
    * Encodes adjstate into initialargs words 0 and 1, format.pxform, format.hclkfreq,
    * format.timeout and vidparm.y.samples. Both words are rebuilt from zero on each call, so stale
    * bits never survive. Timing goes from seconds to counts of four camera clocks, is scaled into
    * 16 bits and is offset as formatToCameraAndWidgets expects. adjstate.linerate is recomputed
    * from the counts actually chosen.
    */
   void widgetsToCameraAndFormat(CameraState state, Jxcformat format, Jpxcamcard jpxcam,
             Jpxvidmode vidmode, Jpxvidparm vidparm, Object src) {
      // Bits 0x2, 0x4 and 0x1000 are always set; 0x8000 is set here and later cleared if vertical
      // drive is 's'.
      jpxcam.initialargs[0] = 0x0000;
      jpxcam.initialargs[1] =  0x0000;
      jpxcam.initialargs[0] |= 0x0002;
      jpxcam.initialargs[0] |= 0x0004;
      jpxcam.initialargs[0] |= 0x1000;
      jpxcam.initialargs[0] |= 0x8000;
      
      // Image width is all channels' pixels: id 267 gives 128*2 = 256, and id 259 gives 1024.
      format.pxform.xdim = adjstate.pixperchannel*adjstate.channels;
      
      // With binning on, the width halves, so id 259 becomes 512.
      if (adjstate.binning == 'n') format.pxform.xdim = adjstate.pixperchannel*adjstate.channels/2;
      
      // camclock is refreshed from the camera clock input each time, in Hz; 20.0 becomes 20e6.
      adjstate.camclock = adjstate.camsclk * 1e6;
      double camclock = adjstate.camclock;
	  // hclkfreq is always written from clktocam times channels, scaled by 1000 (20 MHz on one
	  // channel gives 20000). When the board drives the clock, camclock is then derived back from
	  // it, so both use the same rounded value.
	  format.hclkfreq = (int)(1000.0*adjstate.clktocam*adjstate.channels);
	  if (adjstate.drvcamclock=='c')
	  {
		  camclock = ((format.hclkfreq*1000.0)/adjstate.channels);
	      adjstate.camclock = ((format.hclkfreq*1000.0)/adjstate.channels);
	  }
      // From here adjstate.camclock already holds the driven clock when 'c' is selected, so trt,
      // tbl and linevalid are in seconds of the clock actually used.
      double trt = adjstate.trt / adjstate.camclock;
      double tbl = adjstate.tbl / adjstate.camclock;
      
      double trtb = adjstate.trtb / adjstate.camclock;
      double tblb = adjstate.tblb / adjstate.camclock;
      
      double linevalid = adjstate.linevalid/adjstate.camclock;
      double lineratemin = adjstate.lineratemin*adjstate.camclock;
      // Stores the minimum exposure in ms for setMuiConstraints, computed as in
      // formatToCameraAndWidgets.
      adjstate.expmin = ((1 / adjstate.lineratemax) - trt)*1000.0;
      double expmax = adjstate.expmax*1000.0 / adjstate.camclock;
      
      // When the exposure is the widget that changed, the line rate resets to the camera maximum.
      // The idle gap computed below then shrinks to its floor and the new exposure sets the
      // period.
      if (src == ni_exposure) adjstate.linerate = adjstate.lineratemax;

      // One timing count is four camera clocks: 200 ns at 20 MHz.
      double period = 4.0 / camclock;
      
      double exposure = adjstate.exposure/1000.0;
      double idle = 0.0;
      int lineOffset = 5;
      if (adjstate.trigmode=='e') 
      {
    	  // In EXSYNC mode the exposure is trigger to trigger, so the readout time comes out of
    	  // it. A 1 ms request with 51.2 us readout leaves 948.8 us.
    	  exposure = exposure - linevalid;	// exposure -> from trigger to trigger
    	  lineOffset = 4;
      }
      else
      {
    	  // In EXSYNC & PRIN mode the idle gap is whatever remains of the line period after trt
    	  // and exposure. At 1000 Hz, 1 ms minus 1.35 us minus 0.5 ms leaves about 498.65 us.
    	  idle = 1/(adjstate.linerate) - trt - exposure;
    	  // A requested rate too fast for the exposure would make idle negative; it is floored at
    	  // zero and the line rate is recomputed below.
    	  if (idle<0.0) idle = 0.0;
    	  // When the board triggers periodically and idle is shorter than readout, the readout
    	  // overlaps the exposure, so the shortfall is taken off the exposure. The decoder adds it
    	  // back.
    	  if ((idle < linevalid) && (adjstate.triginput=='n')) exposure = exposure - (linevalid-idle);  	 
      }
      
      
      // Both counts are still doubles here, so the rate below and the scaling loop work from
      // unrounded values.
      double period_idle = idle/period;
      double period_exposure = exposure/period;
      // Counts below one are raised to one, so the register never holds zero and the rate below
      // uses at least one period.
      if (period_exposure<1.0) period_exposure = 1;
      if (period_idle<1.0) period_idle = 1;
      // The line period is the longer of readout and idle time plus trt and the exposure, as
      // formatToCameraAndWidgets reads it back. It is taken from the counts before scaling and
      // truncation.
      adjstate.linerate = 1 / (Math.max(linevalid,period_idle*period)+trt+(period_exposure*period));
      
      // Scale counters down until both fit in 16 bits
      int m_resolution=0;
      
      	  // Halves both counts together until each fits in 16 bits or the exponent reaches 7. An
      	  // exposure count of 200000 gives 100000 then 50000, so m_resolution is 2 and the decoder
      	  // multiplies by shift 4.
      	  while ((m_resolution<7)&&
      		 	  (((int)period_idle>0xFFFF)||((int)period_exposure>0xFFFF)))
      	  {
      		period_idle=period_idle/2.0;
      		period_exposure=period_exposure/2.0;
      		m_resolution++;
      	  }
      	 // Only three bits (7–9) hold the exponent, so the loop stops at 7, and any count still
      	 // above 16 bits is saturated at 65535.
      	 if (m_resolution>=7)
      	  {
      		 // After 7 halvings the counts are divided by 128, and a count still above 65535 is
      		 // clipped. That is why lineratemin and expmax are built from 4*2^7*2^16 clocks.
      		 m_resolution=7;		 
      		 period_idle = Math.min(period_idle, 65535.0);
      		 period_exposure = Math.min(period_exposure, 65535.0);
      	  }
      
      // Halving can bring the idle count back below one, so the floor is applied again.
      if (period_idle<1.0) period_idle = 1;
      
      // The register holds the exposure count less the mode offset, which the decoder adds back.
      // 4744 in EXSYNC mode is stored as 4740.
      period_exposure = period_exposure - lineOffset;
      if (period_exposure<1.0) period_exposure = 1;
      
      // Truncation to int drops any fraction of a count, so read-back timing can fall short of the
      // request by less than one scaled period.
      int m_exposure = (int)period_exposure;
      int m_interval = (int)period_idle;
      
      // The exposure count goes into the upper 16 bits of word 1, and the interval count into the
      // upper 16 bits of word 0 with the exponent in bits 7 to 9.
      jpxcam.initialargs[1] |=  (m_exposure<<16);
      jpxcam.initialargs[0] |=  (m_resolution<<7);
      jpxcam.initialargs[0] |=  (m_interval<<16);
      
      // 100 times the image rate over vbsecs = 100: at 998.65 lines/s and 1000 lines per image,
      // (int)99.865 = 99.
      format.pxform.vbfields = (int)((100.0 * adjstate.linerate)/(format.pxform.ydim));
      format.pxform.vbsecs = 100;

      // Twice the rounded-up image period in units of 1000/vbfields: 2*ceil(1000/99) = 22.
      // Math.max guards against vbfields truncating to zero for very slow or very tall images.
      format.timeout = 2*(int)Math.ceil(1000.0 / Math.max(1, format.pxform.vbfields));
      
      //input source
      switch (adjstate.triginput) {
      // '+' sets the trigger enable bit 0x01 and clears the edge bit 0x10; '-' sets both; 'n'
      // clears only the enable bit, which is what the decoder keys on.
      case '+':
         jpxcam.initialargs[0] |= 0x01;
         jpxcam.initialargs[0] &= ~0x10;
         break;
      case '-':
        jpxcam.initialargs[0] |= 0x01;
        jpxcam.initialargs[0] |= 0x10;
        break; 
      case 'n':
         jpxcam.initialargs[0] &= ~0x01;
         break;
      default: break;
      }
      
      //camera vertical drive
      switch (adjstate.vertinput) {
        // The list can hold only 'm' or 's'; any other value leaves the 0x8000 bit set from the
        // start of the method.
        case 'm':
           jpxcam.initialargs[0] |= 0x8000;   	 
           break;
        case 's':
           jpxcam.initialargs[0] &= ~0x8000;
           break;
        default: break;
        }
      
      // The clock bit matches the branch above that derived camclock from hclkfreq, so encode and
      // decode agree on the clock source.
      switch (adjstate.drvcamclock) {
	        case 'c':
	           jpxcam.initialargs[0] |= 0x800;	   	 
	           break;
	        case 'i':
	           jpxcam.initialargs[0] &= ~0x800;
	           break;
	        default: break;
      }
      
      // 'p' sets bit 0x8, EXSYNC & PRIN; 'e' clears it.
      switch (adjstate.trigmode) {
    	   case 'p':
    	   	   jpxcam.initialargs[0] |= 0x8;
               break;
    	   case 'e':
    	   		jpxcam.initialargs[0] &= ~0x8;
    	   		break;
    	   
    	   default: break;
      }
      
      // Binning 'n' sets bit 0x400 to match the halved width computed above.
      switch (adjstate.binning) {
 	   case 'n':
 	   	   jpxcam.initialargs[0] |= 0x400;
            break;
 	   case 'f':
 	   		jpxcam.initialargs[0] &= ~0x400;
 	   		break;
 	   
 	   default: break;
   }
   // Frame mode is applied after word 0 is complete, since framemode reads its bit 0.
   framemode(state, format, jpxcam);
   
   // The line count is the one value passed to the video parameters rather than encoded into
   // initialargs.
   vidparm.y.samples = adjstate.ydim;
   }

   /**
    * Sets the capture format's periodic flag from the camera word; as written, the flag ends up 1
    * on both paths.
    */
   private void framemode(CameraState state, Jxcformat format, Jpxcamcard card)
   {
      format.pxform.periodic = 1;
      if ((card.initialargs[0] & 1) != 0) {
         format.pxform.periodic = 1;
      }
   }

   // ------
   // Inputee
   // ------

   public void muiAction(Object src, Object parms, Object extra)
   {
      // Any change from a MuiInput first refreshes adjstate from all widgets, so the superclass
      // action that follows sees current values; other sources skip the refresh.
      if (src instanceof MuiInput) getMuiInput(src);
      super.muiAction1(src, parms);
   }

}
