import java.awt.Component;

//----------------------------------------------------------------------------------------------------
// class PIXCIDXXSV9001Adjust - Pixci DX/X Silicon Video 9001 Adjust Panel.


class PIXCIDXXSV9001Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {


 
  MuiListInput lst_cameramodel1;
  MuiListInput lst_cameramodel2;
  MuiListInput lst_triginput;
  MuiDoxInput dox_trigmode;

  
  PIXCIDXXSV9001State adjstate;


  int submodel;
  int model;


  // Camera state to camera edit format
  @Override
  void cameraToFormatAndWidgets(CameraState state, Kpxvidstate vstate) {
    SiliconVideo9001State histate = (SiliconVideo9001State) state;
    ImageVorkerVideoControl area = null;
    Object hidest = null;
    int clkhz=0;

    if (isSI(submodel)) {
      // The clock is kept as a ratio over 1000. For example, a frequency of 48.0 gives 48000/1000.
      // The format is only rewritten when a field differs from that ratio.
      clkhz = IntX.round(histate.pixelClkFreq * 1000.0);
      if (vstate.vidformat.is.pixelclkfreq[0] != clkhz
          || vstate.vidformat.is.pixelclkfreq[1] != 1000
          || vstate.vidformat.as.pixelclkfreq[0] != clkhz
          || vstate.vidformat.as.pixelclkfreq[1] != 1000)
      {
        if (imagevorker != null
            && (area = imagevorker.getVideoControl()) != null) {
          hidest = area.saveVideoState();
          area.goAbortLive(false);
        }

        // A changed pixel clock needs the camera re-initialized. Live video is stopped first and
        // its state saved, and it is restored at the end of this method, after the superclass
        // call.
        adjstate.camReInit++;
      }

      vstate.vidformat.is.pixelclkfreq[0] = clkhz;
      vstate.vidformat.is.pixelclkfreq[1] = 1000;
      vstate.vidformat.as.pixelclkfreq[0] = clkhz;
      vstate.vidformat.as.pixelclkfreq[1] = 1000;
    }

    // subsample holds two factors: the y factor in the low byte and the x factor in the high byte.
    // Both must be nonzero. For example, aoiHeight 1024 with a low byte of 2 and a subscale of 1.0
    // gives 512.
    vstate.vidformat.yviddim[1] =
        (int) (((histate.aoiHeight
        / (histate.subsample & 255)) / histate.subscale));
    vstate.vidformat.xviddim[1] =
        (int) (((histate.aoiWidth
        / (histate.subsample >> 8)) / histate.subscale));

    // Actual pixel aspect ratio as a result of subscale
    if (histate.subscale != 1.0) {
      // The aspect ratio is expressed in sixteenths, so a subscale of 1.5 gives 24/16 for both
      // width and height.
      int aspectnum = 16;
      int ii = IntX.round(histate.subscale * aspectnum);

      vstate.vidformat.pixelwidth[0] = ii;
      vstate.vidformat.pixelwidth[1] = aspectnum;
      vstate.vidformat.pixelheight[0] = ii;
      vstate.vidformat.pixelheight[1] = aspectnum;
    }

    else {
      // Without subscale, the pixel aspect equals the subsample factors, with x taken from the
      // high byte and y from the low byte.
      vstate.vidformat.pixelwidth[0] = histate.subsample >> 8;
      vstate.vidformat.pixelwidth[1] = 1;
      vstate.vidformat.pixelheight[0] = histate.subsample & 255;
      vstate.vidformat.pixelheight[1] = 1;
    }

    

    if (is9P(submodel)) {
      // Bit 1 is set unless the low byte of scanDirection is 84. Bit 0 is set when the high byte
      // is 82. The final else branch sets only bit 1.
      vstate.vidimage.bp.arg[1] = ((histate.scanDirection
          & 255) == 84 ? 0 : 2)
          | ((histate.scanDirection >> 8) == 82 ? 1 : 0);

    }

    else if (is9N(submodel)) {
      vstate.vidimage.bp.arg[1] = ((histate.scanDirection
          & 255) == 84 ? 0 : 2)
          | ((histate.scanDirection >> 8) == 82 ? 1 : 0);

    }

    else if (is9J(submodel)) {
      if (isCL(submodel)) {
        vstate.vidimage.bp.arg[1] = ((histate.scanDirection
            & 255) == 84 ? 0 : 2)
            | ((histate.scanDirection >> 8) == 82 ? 1 : 0);

      }
      
      else {
        vstate.vidimage.bp.arg[1] = ((histate.scanDirection
            & 255) == 84 ? 0 : 2)
            | ((histate.scanDirection >> 8) == 82 ? 1 : 0);

      }
    }
    
    else if (is9F(submodel)) {
      vstate.vidimage.bp.arg[1] = ((histate.scanDirection
          & 255) == 84 ? 0 : 2)
          | ((histate.scanDirection >> 8) == 82 ? 1 : 0);
    }

    else
      vstate.vidimage.bp.arg[1] = (histate.scanDirection
          & 255) == 84 ? 0 : 2;

    if (!(is9P(submodel) || is9N(submodel)
        || is9J(submodel) || is9F(submodel))) {
      // Video mode 99 forces the trigger widgets to trigmode 115 and triginput 110 and clears
      // PRINC bits 0 and 1.
      if (histate.videoMode == 99) {
        adjstate.trigmode = 115;
        adjstate.triginput = 110;

        // No external trigger
        vstate.xcdxxformat.PRINC &= ~3;
        vstate.xcdxxformat.PRINC &= ~(3 << 2);
      }

      else {

        // Free-running
        if (histate.videoMode == 115) {
          vstate.xcdxxformat.PRINC &= ~(1 << 3);
          vstate.xcdxxformat.PRINC |= 1 << 2;
        }

        // Pipelined
        if (histate.videoMode == 1) {
          vstate.xcdxxformat.PRINC &= ~(1 << 2);
          vstate.xcdxxformat.PRINC |= 1 << 3;
        }

        // Non-pipelined
        if (histate.videoMode == 17) {
          vstate.xcdxxformat.PRINC |= 3 << 2;

          if (histate.videoMode == 99 || adjstate.triginput == 110) {
            histate.videoMode = 115;
            adjstate.triginput = 98;
            vstate.xcdxxformat.PRINC &= ~3;
          }
        }
      }
    }

    else {

      if (histate.videoMode == 99) {
        adjstate.trigmode = 115;
        adjstate.triginput = 110;

        // No external trigger
        vstate.xcdxxformat.PRINC &= ~3;

        // Non-pipelined (always)
        vstate.xcdxxformat.PRINC &= ~(3 << 14);
        
        // Rolling shutter (always)
        if (is9N(submodel) || is9J(submodel) || is9F(submodel)) {
          vstate.xcdxxformat.PRINC &= ~(1 << 2);
        }
      }

      else {

        // Rolling shutter (always)
        vstate.xcdxxformat.PRINC |= 1 << 2;
      }
    }

    prinExsyncCalc(state, vstate);
    framemode(vstate);
    vstate.vidformat.fgcamdope[0] = histate.videoMode;
    // The superclass is called only after PRINC, EXSYNC and the frame mode are final, so it sees
    // the complete format.
    super.cameraToFormatAndWidgets(state, vstate);

    if (area != null && hidest != null) {
      area.restoreVideoState(hidest);
    }
  }
  



  // Camera edit format to camera state
  @Override
  void widgetsToCameraAndFormat(CameraState state, Kpxvidstate vstate,
      Object source) {
    SiliconVideo9001State histate = (SiliconVideo9001State) state;
    Kpxvidstate derstate;
    Kpxdevinfo devinfo;

    if (model == 34
        || model == 67
        || model == 36) {
      // Only the low three bits of MSSMUBhi are replaced by smaoutSI4; the upper bits are kept.
      vstate.xcdxxformat.MSSMUBhi =
          (short) ((vstate.xcdxxformat.MSSMUBhi & ~7) | adjstate.smaoutSI4);
    }
 

    // Defaults are reloaded only when a camera model list fires. The current bp.arg[0] and
    // bp.arg[1] are copied into the fresh defaults so they survive the reload.
    if ((source == lst_cameramodel1 || source == lst_cameramodel2)
        && pxlib != null) {
      try {
        derstate = new Kpxvidstate();
        devinfo = new Kpxdevinfo();

        devinfo.model = model;

        // Values other than 1 and 67 leave isColor unchanged and devinfo.submodel unset.
        switch (adjstate.cameraAndPixelFormat) {
        case 1:
          histate.isColor = false;
          devinfo.submodel = monoModelOf(submodel);
          break;
        case 67:
          histate.isColor = true;
          devinfo.submodel = colorModelOf(submodel);
          break;
        }

        pxlib.initStateCopy(0, 0, derstate, devinfo, "default",
            31232);
        derstate.vidimage.bp.arg[0] = vstate.vidimage.bp.arg[0];
        derstate.vidimage.bp.arg[1] = vstate.vidimage.bp.arg[1];
        vstate.vidimage.bp = derstate.vidimage.bp;
        vstate.vidimage.cs = derstate.vidimage.cs;
        vstate.vidformat.dat = derstate.vidformat.dat;
        vstate.vidformat.xvidoffset =
            derstate.vidformat.xvidoffset;
        vstate.vidformat.yvidoffset =
            derstate.vidformat.yvidoffset;
      } catch (JpxerrnoException ve) {
        // If initStateCopy throws, none of the fields below it are copied and vstate keeps its
        // previous format.
        ErrLog.post(this, ve);
      }
    }

    // Data format
    vstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
    vstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;

    // More than 8 bits needs 2 bytes per pixel. Only CL2E1 with bitpack 1 switches 10 or 12 bits
    // to the packed codes.
    if (adjstate.bits > 8) {
      vstate.vidformat.dat.pixmems[0] = 2;
      vstate.vidformat.xviddim[3] = 2;
      vstate.vidformat.xdatdim[3] = 2;

      // Support packed pixels (10 and 12 bits only), CL2E1 only
      if (fpgaCL2E1Series(model)
          && adjstate.bitpack == 1
          && adjstate.bits == 10) {
        vstate.vidformat.dat.pixmems[0] = 4101;
        vstate.vidformat.xviddim[3] = 4;
        vstate.vidformat.xdatdim[3] = 4;
      }

      else if (fpgaCL2E1Series(model)
          && adjstate.bitpack == 1
          && adjstate.bits == 12) {
        vstate.vidformat.dat.pixmems[0] = 4099;
        vstate.vidformat.xviddim[3] = 2;
        vstate.vidformat.xdatdim[3] = 2;
      }

    }

    else {
      vstate.vidformat.dat.pixmems[0] = 1;
      vstate.vidformat.xviddim[3] = 4;
      vstate.vidformat.xdatdim[3] = 4;
    }

    if (!(is9P(submodel) || is9N(submodel)
        || is9J(submodel) || is9F(submodel))) {
      // Every PRINC bit except bit 11 is cleared and the mode bits are rebuilt from scratch. Bit
      // 11 always ends up set.
      vstate.xcdxxformat.PRINC &= 0x800;
      vstate.xcdxxformat.prin=0;

      vstate.xcdxxformat.PRINC |= 1 << 11;
      if (histate.videoMode == 115) {
        vstate.xcdxxformat.PRINC &= ~(1 << 3);
        vstate.xcdxxformat.PRINC |= 1 << 2;
      }

      // Pipelined
      if (histate.videoMode == 1) {
        vstate.xcdxxformat.PRINC &= ~(1 << 2);
        vstate.xcdxxformat.PRINC |= 1 << 3;
      }

      // Non-pipelined
      if (histate.videoMode == 17) {
        vstate.xcdxxformat.PRINC |= 3 << 2;

        if (histate.videoMode == 99 || adjstate.triginput == 110) {
          histate.videoMode = 115;
          adjstate.triginput = 98;
          vstate.xcdxxformat.PRINC &= ~3;
        }
      }
    }
    else {
      vstate.xcdxxformat.PRINC &= 0x800;
      vstate.xcdxxformat.prin=0;

      vstate.xcdxxformat.PRINC |= 1 << 11;

      // Rolling shutter (always)
      vstate.xcdxxformat.PRINC |= 1 << 2;
      
      // On 9N, 9J and 9F, bit 2 stays set only when videoMode is not 99.
      if (is9N(submodel) || is9J(submodel) || is9F(submodel)) {
        vstate.xcdxxformat.PRINC &= ~(1 << 2);
        if (histate.videoMode != 99) vstate.xcdxxformat.PRINC |= 1 << 2;
      }
    }

    // Trigger inputs widget to X camera command
    if (source == lst_triginput
        && (adjstate.triginput == 43
        || adjstate.triginput == 45)
        && adjstate.trigmode != 23) {

      // Expose during trigger
      adjstate.trigmode = 99;
    }

    if (source == dox_trigmode && pxlib != null) {
      if (adjstate.trigmode == 99) {
        adjstate.triginput = 110;
      }

      if (adjstate.trigmode == 115) {
        adjstate.triginput = 98;
      }
    }

    // Trigmode 99 sets PRINC bit 1 whatever input is selected.
    if (adjstate.trigmode == 99) {

      // Expose during trigger made, any trigger selection
      vstate.xcdxxformat.PRINC |= 2;
    }
   
    if (submodel == 10497 || submodel == 10498 
    		|| submodel == 32779 || submodel == 32780
    		|| is9T(submodel)) {
    	// Strobe polarity applies only to these submodels. Any other value leaves bit 5 as it was.
    	switch (adjstate.strobepolarity) {
    	case 'n':
    		vstate.xcdxxformat.PRINC |= 1 << 5;
    		break;
    	case 'p':
    		vstate.xcdxxformat.PRINC &= ~(1 << 5);
    		break;
    	}
    }

    // Trigger input
    if (adjstate.trigmode == 23) {
      vstate.xcdxxformat.EXSYNC |= 1 << 6;
      vstate.xcdxxformat.PRINC |= 2;

      if (adjstate.triginput == 45) {

        // Negative edge
        vstate.xcdxxformat.PRINC |= 1 << 4;
      }
    }

    else {
      switch (adjstate.triginput) {
      case 110:

        // Internal, stop free-run
        vstate.xcdxxformat.PRINC &= ~1;
        break;

      case 98:

        // Free-run
        vstate.xcdxxformat.PRINC &= ~1;
        vstate.xcdxxformat.PRINC &= ~2;

        break;

      case 43:

        // Positive edge
        vstate.xcdxxformat.PRINC |= 1;
        vstate.xcdxxformat.PRINC &= ~(1 << 4);
        vstate.xcdxxformat.PRINC |= 2;
        break;

      case 45:

        // Negative edge
        vstate.xcdxxformat.PRINC |= 1;
        vstate.xcdxxformat.PRINC |= 1 << 4;
        vstate.xcdxxformat.PRINC |= 2;
        break;
      }

      vstate.xcdxxformat.EXSYNC &= ~(1 << 6);
    }

    // This must follow the PRINC edits, because it reads the final bits.
    prinExsyncCalc(state, vstate);
    framemode(vstate);

    // Auto balance
    if (is9P(submodel)
        && adjstate.cameraAndPixelFormat == 1
        && (vstate.vidimage.wb.mode & 255) == 34) {
      for (int i = 0; i < 4; i++) {

        // All brightness setting mode for SV9001-CH
        vstate.vidimage.wb.brightreference[0][i] = 1000;
        vstate.vidimage.wb.brighttarget[0][i] = adjstate.balance[i];
      }
    }

    super.widgetsToCameraAndFormat(state, vstate, source);
  }
  

	// Measures the mean of each of the four 2x2 pixel phases of the current
	// buffer and sets the brightness balance targets from them.
	static class Balance extends Thread {
	  /**
	   * owner receives the posted warnings and errors, while adjust supplies the state, the
	   * library and the widgets.
	   */
	  PIXCIDXXSV9001Adjust owner;
	  private final PIXCIDXXSV9001Adjust adjust;

	  public Balance (PIXCIDXXSV9001Adjust adjust_,
	      PIXCIDXXSV9001Adjust owner2_) {
	    super(MuiSystem.theProcessThreadGroup(), null,
	        MuiSystem.theThreadNamePrefix + "-PIXCIDXXSV9001Adjust");
	    adjust = adjust_;
	    owner = owner2_;
	  }

	  public void run() {
	    Jpximage rawpximg = null;
	    Jpximage bufpximg = null;
	    Jpximage dumpximg = null;
	    Jpximage subpximg = null;
	    JpixelMem dumpmem = null;
	    Kpxvidstate dervstate;
	    Kpxvidstate vstate;
	    Object hidest = null;

	    try {
	      adjust.btn_applybal.setActive(false, 0);
	      dervstate = (new Kpxvidstate());
	      vstate = (new Kpxvidstate());
	      adjust.pxlib.getState(0,
	          adjust.imageobj.getDefineState() + 31232, dervstate);
	      adjust.pxlib.getState(0,
	          adjust.imageobj.getDefineState() + 31232, vstate);

	      // Turn off auto balance during measurement
	      dervstate.vidimage.wb.mode = 0;
	      // Balance stays off while measuring. The saved vstate, with its original mode, is
	      // defined again at the end. If a step fails before that, the state is left with balance
	      // off.
	      adjust.pxlib.defineState(0,
	          adjust.imageobj.getDefineState() + 31232, dervstate);

	      // Raw image
	      rawpximg = adjust.imageobj.getRawPximage(0,
	          adjust.imagevorker.getCurrentBuffer());

	      // Work buffer
	      dumpmem = new JpixelMem(rawpximg.d.pixietype,
	          rawpximg.imdim.sex * rawpximg.imdim.sey * rawpximg.d.pixies);
	      dumpximg = new Jpximage();
	      dumpximg.pximage_memory3(dumpmem.getAdrs(), dumpmem.getSize(),
	          new Jpxy(rawpximg.wind.xdim(), rawpximg.wind.ydim()),
	          0, rawpximg.d.pixietype,
	          rawpximg.d.i_bitsused, rawpximg.d.pixies, 0, 0, 0, 0,
	          0);
	      Jpxipl.pxip8_copy(null, rawpximg, dumpximg);
	      bufpximg = new Jpximage();
	      subpximg = new Jpximage();

	      double[] mean;
	      double meanmax;
	      double meanmin;
	      mean = new double[4];
	      
	      for (int phase = 0; phase < 4; phase++) {
	        // Stopping early leaves the remaining phases at 0.0.
	        if (adjust.thrdflag) break;

	        double[] x = new double[1];
	        double[] y = new double[1];
	        double[] num = new double[1];

	        // Phase bit 0 gives the x offset and bit 1 gives the y offset: 0 is (0,0), 1 is (1,0),
	        // 2 is (0,1) and 3 is (1,1).
	        subpximg.pximage_decimate(dumpximg, 0, 2, 2, phase & 1,
	            phase >> 1);
	        Jpxipl.pxip8_masscenter(null, subpximg, x, y, num);
	        mean[phase] = x[0] / (subpximg.wind.xdim() * subpximg.wind.ydim());
	      }

	      meanmax = MathX.max(mean[0], mean[1], mean[2], mean[3]);

	      meanmin = MathX.min(mean[0], mean[1], mean[2], mean[3]);

	      // Only the first matching warning is posted, and the targets are applied regardless.
	      // With 8 bits the mask is 255: 255 warns of saturation, 229 or more warns of near
	      // saturation, a minimum of 0 warns, and a minimum of 127 or less warns.
	      if (meanmax >= IntX.mask(rawpximg.d.i_bitsused)) {
	        ErrLog.postWarning(owner, adjust.mesgErr3);
	      }

	      else if (meanmax >=
	          IntX.mask(rawpximg.d.i_bitsused) * 9 / 10) {
	        ErrLog.postWarning(owner, adjust.mesgErr4);
	      }

	      else if (meanmin == 0.0) {
	        ErrLog.postWarning(owner, adjust.mesgErr2);
	      }

	      else if (meanmin <=
	          IntX.mask(rawpximg.d.i_bitsused) * 5 / 10) {
	        ErrLog.postWarning(owner, adjust.mesgErr5);
	      }

	      for (int phase = 0; phase < 4; phase++) {
	        // Target = meanmax*1000/mean. For example, a maximum of 200 and a phase mean of 160
	        // give 1250, and the brightest phase gets 1000. The same values are stored in
	        // adjstate.balance.
	        vstate.vidimage.wb.brightreference[0][phase] = 1000;
	        vstate.vidimage.wb.brighttarget[0][phase] =
	            adjust.adjstate.balance[phase] =
	                IntX.round(meanmax * 1000.0 / mean[phase]);
	      }

	      adjust.pxlib.defineState(0,
	          adjust.imageobj.getDefineState() + 31232, vstate);
	    }

	    catch (JpxerrnoException ve) {
	      ErrLog.post(owner, ve);
	    }

	    finally {
	      if (dumpmem != null) dumpmem.free();
	      if (rawpximg != null) rawpximg.destruct();
	      if (bufpximg != null) bufpximg.destruct();
	      if (dumpximg != null) dumpximg.destruct();
	      if (subpximg != null) subpximg.destruct();
	      // This runs on every path: it frees the buffers, clears thrd and re-enables the apply
	      // button.
	      adjust.imageobj.endModifyAndNotify(hidest);
	      adjust.thrd = null;
	      adjust.btn_applybal.setActive(true, 0);
	      adjust.setMuiInput();
	    }
	  }
	}
}
