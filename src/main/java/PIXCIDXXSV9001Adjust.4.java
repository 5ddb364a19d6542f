class PIXCIDXXSV9001Adjust
    extends XCAPCaptureAdjustPanel
    implements MuiInputee {

  MuiListInput lst_videoMode;

  PIXCIDXXSV9001State adjstate;

  MuiDialog dlg_tip;

  SiliconVideo9001Control pan_camctrl;

  int submodel;
  int model;

  MuiStdBtn btn_std;

  //
  // Override Base class with special PRINC/prin/EXSYNC/exsync packing
  //
  @Override
  protected void prinExsyncCalc(CameraState camstate,
				Kpxvidstate state) {
    SiliconVideo9001State camstateex =
      (SiliconVideo9001State) camstate;

double refclk;

    // Bits 7 to 9 receive t1shift (0 to 7) below and must be cleared first, or stale shift bits
    // would be OR-ed with the new ones.
    state.xcdxxformat.PRINC &= ~0x0380;
    state.xcdxxformat.prin &= ~0xffff;

    state.xcdxxformat.EXSYNC &= ~0x0000;
    state.xcdxxformat.exsync &= ~0xffff;

    double exsyncsec = 1;
    double prinsec = 1;
    // Reasonable minimum
    double intsec = 1;
    int t1shift = 0;

    refclk = refClockFreq(camstateex,submodel);

    // Video mode 99, or an unknown clock, skips the timing calculation; prin and exsync then fall
    // back to a count of 1.
    if (camstateex.videoMode != 99 &&
	refclk != 0.0) {
      // clock period in seconds
      double clksec = 2./(refclk*1e6);

      if (fpgaCL2E1Series(model)) {
        // At 50 MHz this gives 2.048e-5 s per clock period.
        clksec = 1024.0/(refclk*1e6);
      }

      // Limit the requested framerate to the camera's maximum.
      adjstate.maxframerate = pan_camctrl.infoFrameRate(camstateex);
      adjstate.framerate = Math.min(adjstate.framerate,
				    adjstate.maxframerate);

      double intpsec;
      if (camstateex.videoMode == 17) {
	intpsec = adjstate.exposure/1000.;
      } else {
	intpsec = 1.0/(2.0*adjstate.framerate);
      }
      // integration, in clock periods
      intsec = Math.min(intpsec/clksec,
		    16.0);
      // overridden if reset triggered
      if (camstateex.videoMode == 17) {
	intsec = adjstate.exposure/1000./clksec;
      }

      if (is9P(submodel) ||
	  is9N(submodel) ||
	  is9J(submodel) ||
	  is9F(submodel)) {
	intsec = 100.0;
      }

      // These assignments run in order, and this later one overrides the fixed 100 above for these
      // sensor families.
      if (is9N(submodel) ||
	  is9J(submodel) ||
	  is9F(submodel)) {
	intsec = camstateex.exposure/1000./clksec;
      }

      // Adjust framerate, desired intfsec down if too small.
      double minintfsec = 0.0;
      // Frame period in clock periods minus the integration part, so the sum of the two counts
      // reproduces the requested rate. Example: 30 fps at clksec 4e-8 gives 833333 clocks, less 16
      // gives 833317.
      minintfsec = 1/(adjstate.framerate*clksec) - intsec;
      double fullframetime = 1/(adjstate.maxframerate*clksec);
      if (is9N(submodel) ||
	  is9J(submodel) ||
	  is9F(submodel)) {
	fullframetime += adjstate.resetdelay;
      }
      // The frame part never drops below the full-frame readout time, so the rate recomputed next
      // can only fall below the request, never exceed the maximum.
      double intfsec = Math.max(minintfsec,fullframetime);
      // this possibly sets sub-msec framerates
      adjstate.framerate = 1.0/((intfsec + intsec)*clksec);

      int maxcount = 65535;
      int maxt1shift = 7;

      // Scale counts down by powers of two until they fit in 16 bits.
      while (t1shift < maxt1shift &&
	     ((int) intfsec > maxcount ||
	      (int) intsec > maxcount)) {
	intfsec /= 2.0;
	intsec /= 2.0;
	t1shift++;
      }

      prinsec = Math.min(intfsec,maxcount);
      exsyncsec = Math.min(intsec,maxcount);
    }

    // Counts are never below 1, including when the calculation above is skipped.
    prinsec = Math.max(prinsec,1);
    exsyncsec = Math.max(exsyncsec,1);

    int eframec = IntX.round(exsyncsec);
    // Counts up to 65535 are stored through a short, so values above 32767 become negative;
    // readers must mask with 0xffff, as minfps does.
    state.xcdxxformat.exsync = (short) eframec;
    int iframec = IntX.round(prinsec);
    state.xcdxxformat.prin = (short) iframec;

    state.xcdxxformat.PRINC |= ( t1shift << 7 );

    // With external trigger, framerate is taken as the maximum framerate.
    if (camstateex.videoMode != 99) {
      // With this trigger mode and input, the frame rate is reported as the maximum and prin is
      // reduced to a single count.
      if (adjstate.trigmode == 115 &&
      adjstate.triginput == 98) {
        adjstate.framerate = adjstate.maxframerate;
        state.xcdxxformat.prin = 1;
      }
    }

    if (camstateex.videoMode == 99) {
      adjstate.framerate = pan_camctrl.infoFrameRate(camstateex);
    }

    state.vidformat.is.framerate =
      IntX.doubleToRatio(adjstate.framerate,
			 1<<30,
			 0);
  }

  @Override
  protected double prinExsyncStep() {
double refclk;
    SiliconVideo9001State camstateex =
      (SiliconVideo9001State) camstate;

    refclk = refClockFreq(camstateex,submodel);

    // clock period in seconds
    double clksec = 2./(refclk*1e6);

    if (fpgaCL2E1Series(model)) {
      clksec = 1024.0/(refclk*1e6);
    }

    return clksec;
  }

  private
  double minfps(CameraState camstate,
		Kpxvidstate state) {
    SiliconVideo9001State camstateex =
      (SiliconVideo9001State) camstate;
    // default clock period, used when no clock frequency is known
    double clksec = 2e-07;

    double refclk = refClockFreq(camstateex,submodel);

    // otherwise divide by zero below
    if (refclk != 0.0) {
      clksec = 2.0/(refclk*1e6);

      if (fpgaCL2E1Series(model)) {
        clksec = 1024.0/(refclk*1e6);
      }
    }

    int exsync_setval = (state.xcdxxformat.exsync & 0xffff);
    // PRINC bits 7 to 9 hold the power-of-two shift that prinExsyncCalc packs, so prin and exsync
    // counts are multiplied back by 2^prinshift here.
    int prinshift = ( (state.xcdxxformat.PRINC & 0x380) >> 7);
    int PRINC6 = ( state.xcdxxformat.PRINC & 0x40) >> 6;
    // The longest prin possible: 65535 counts at the largest shift of 7. At clksec 4e-8 this is
    // about 0.336 s, so the minimum rate is just under 3 fps.
    double prin_clkcount_max = (Math.pow(2,16)-1)*clksec*Math.pow(2,7);   // slowest

    double minframerate = 1/(exsync_setval*clksec*Math.pow(2,prinshift)+prin_clkcount_max);
    return minframerate;
  }

  private
  void framemode(Kpxvidstate state) {
    SiliconVideo9001State camstateex =
      (SiliconVideo9001State) this.camstate;

    if (camstateex.videoMode == 99) {
      state.vidformat.is.fieldperiodicity = 1;
    } else if ((state.xcdxxformat.PRINC & 1)
		== 1 &&
	  adjstate.trigmode == 99 &&
	  camstateex.videoMode != 99) {
      state.vidformat.is.fieldperiodicity = 8;
    } else if ((state.xcdxxformat.PRINC & 1)
		== 1 &&
	  adjstate.trigmode == 115 &&
	  camstateex.videoMode != 99) {
      state.vidformat.is.fieldperiodicity = 2;
    } else if ((state.xcdxxformat.PRINC & 3)
		== 2 &&
	camstateex.videoMode != 99) {
      state.vidformat.is.fieldperiodicity = 1;
    } else if ((state.xcdxxformat.PRINC & 3)
		== 0 &&
	camstateex.videoMode != 99) {
      state.vidformat.is.fieldperiodicity = 4;
    }
  }

  // In base MuiInputee interface.
  @Override
  public void muiAction(Object src,
			Object obj,
			Object inv) {

    // The local video mode list mirrors the control panel's list. The change is forwarded there
    // and the base class does not see it.
    if (src == lst_videoMode) {
      pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_videoMode,null,null);
      return;
    }

    synchronized (this) {
      // Closing the tip dialog clears the reference so that a new one can be opened.
      if (src instanceof MuiDialog && src == dlg_tip) {
	dlg_tip = null;
        return;
      }
    }
    if (src.equals(btn_std)) {
      if (obj instanceof Integer) {
	switch (((Integer) obj).intValue()) {
	case 512:
	  {
	  // Later checks override earlier ones; a submodel outside these families shows no help.
	  String helpfile = null;
	  if (is9M(submodel)) {
	    helpfile = "sv9m001hint.htm";
	  }
	  if (is9T(submodel)) {
	    helpfile = "sv9t001hint.htm";
	  }
	  if (is9P(submodel)) {
	    helpfile = "sv5c10hint.htm";
	  }
	  if (is9N(submodel)) {
	    helpfile = "sv9c10hint.htm";
	  }
	  if (is9J(submodel)) {
	    helpfile = "sv10c6hint.htm";
	  }
	  if (is9F(submodel)) {
	    helpfile = "sv15c5hint.htm";
	  }

	  if (helpfile != null) {
	    JEditorX.browseHTML(this,
		XXAP.theMainFrameApparent,
		XXAP.getHelpPath(helpfile));
	    }
	  }
	  return;
	}
      }
    }

    if (obj instanceof String) {
      String str = (String) obj;
      if (str.equals("Camera Reset")) {
 	if (imageobj != null) {
	}
	return;
      }
    }

    if (src instanceof MuiInput) {
      getMuiInput(src);	
    }

    super.muiAction1(src,obj);
  }

  //
  // Add camera settings to Kpxvidstate during download.  
  //
  @Override
  protected void exportCameraToFormat(CameraState camstate,
				Kpxvidstate state) {
    if (pan_camctrl == null) {
      return;
    }
    try {
      // The first offset bytes of cntldata8 are kept, and the camera upload data is appended after
      // them. downloadFormatToCamera reads it back from the same offset using cntlcntadj as its
      // length.
      int offset = state.camcntl.cntlcntxmteot +
	state.camcntl.cntlcntrcveot +
	state.camcntl.cntlcntinit;
      // CL models use length-prefixed data; all others send the raw stream.
      int streamfmt =
        (isCL(submodel)) ?
	  SiliconVideo9001Control.STREAMFORMAT_LENGTHDATA :
	  SiliconVideo9001Control.STREAMFORMAT_RAW;

      byte[] upldata = pan_camctrl.getUploadDataStream(streamfmt);
      byte[] codata = new byte[offset + upldata.length];
      System.arraycopy(state.camcntl.cntldata8,0,
		codata,0,
		offset);
      System.arraycopy(upldata,0,
		codata,offset,
		upldata.length);

      state.camcntl.cntldata8 = codata;
      state.camcntl.cntlcntadj = upldata.length;
      state.camcntl.cntlrcvtout =
	pan_camctrl.getUploadDataTimeout();
      // Retries are only raised, never lowered, and allow at least one more attempt than the
      // control panel asks for.
      state.camcntl.cntlretries =
	Math.max(state.camcntl.cntlretries,
		pan_camctrl.getUploadDataRetries()+1);
    } catch (SerialControlException exc) {
      ErrLog.post(this,exc);
    }
  }

  @Override
  void downloadFormatToCamera(CameraState camstate,
			      Kpxcamcntl camcntl) {
    if (pan_camctrl == null) {
      return;
    }
    // The accepted cntlmode must match the stream format used on export: 4 for the CL models
    // (length data), 2 for all others (raw).
    if (isCL(submodel) == false &&
	camcntl.cntlmode != 2) {
      return;
    }
    if (isCL(submodel) == true &&
	camcntl.cntlmode != 4) {
      return;
    }
    // No appended upload data was recorded, so there is nothing to send.
    if (camcntl.cntlcntadj == 0) {
      return;
    }
    try {
      byte[] upldata = new byte[camcntl.cntlcntadj];
      int offset = camcntl.cntlcntxmteot +
	camcntl.cntlcntrcveot +
	camcntl.cntlcntinit;
      System.arraycopy(camcntl.cntldata8,offset,
		upldata,0,
		upldata.length);
      pan_camctrl.setUploadDataStream(upldata);
    } catch (SerialControlException exc) {
      ErrLog.post(this,exc);
    }
  }

  private
  String cameraName(int model) {
    switch (model) {
    case 10497:
      return "MT9M001";
    case 10498:
      return "MT9M001C";
    case 10499:
      return "MT9T001";
    case 10500:
      return "MT9T001C";
    case 10503:
      return "MT9P001";
    case 10504:
      return "MT9P001C";
    case 10505:
      return "MT9N001";
    case 10506:
      return "MT9N001C";
    case 10509:
      return "MT9J001";
    case 10510:
      return "MT9J001C";
    case 10515:
      return "MT9F002C";
    case 10516:
      return "MT9F002";
    case 32779:
      return "SV9M001";
    case 32780:
      return "SV9M001C";
    case 32781:
      return "SV9T001";
    case 32782:
      return "SV9T001C";
    case 32785:
      return "SV9P001";
    case 32786:
      return "SV9P001C";
    case 32787:
      return "SV9M001-MS";
    case 32788:
      return "SV9M001-MS";
    case 32789:
      return "SV9N001";
    case 32790:
      return "SV9N001C";
    case 32793:
      return "SV9J001";
    case 32810:
      return "SV9J001C";
    case 32811:
      return "SV10CL-M";
    case 32812:
      return "SV10CL-C";
    case 32823:
      return "SV9F002";
    case 32824:
      return "SV9F002C";
    default:
      return "";
    }
  }

  private
  int monoModelOf(int model) {
    switch (model) {
      case 10497: return 10497;
      case 10498: return 10497;
      case 10499: return 10499;
      case 10500: return 10499;
      case 10503: return 10503;
      case 10504: return 10503;
      case 10505: return 10505;
      case 10506: return 10505;
      case 10509: return 10509;
      case 10510: return 10509;
      // In this pair the mono model is the higher number, 10516, the reverse of the other pairs.
      case 10515: return 10516;
      case 10516: return 10516;
      case 32779: return 32779;
      case 32780: return 32779;
      case 32781: return 32781;
      case 32782: return 32781;
      case 32785: return 32785;
      case 32786: return 32785;
      case 32787: return 32787;
      case 32788: return 32788;
      case 32789: return 32789;
      case 32790: return 32789;
      case 32793: return 32793;
      case 32810: return 32793;
      case 32811: return 32811;
      case 32812: return 32811;
      case 32823: return 32823;
      case 32824: return 32823;
      default:
        throw new IllegalArgumentException();
    }
  }


  /**
   * 32787 and 32788 have no color counterpart and throw, as do unknown models.
   */
  private
  int colorModelOf(int model) {
    switch (model) {
      case 10497: return 10498;
      case 10498: return 10498;
      case 10499: return 10500;
      case 10500: return 10500;
      case 10503: return 10504;
      case 10504: return 10504;
      case 10505: return 10506;
      case 10506: return 10506;
      case 10509: return 10510;
      case 10510: return 10510;
      case 10515: return 10515;
      case 10516: return 10515;
      case 32779: return 32780;
      case 32780: return 32780;
      case 32781: return 32782;
      case 32782: return 32782;
      case 32785: return 32786;
      case 32786: return 32786;
      case 32789: return 32790;
      case 32790: return 32790;
      case 32793: return 32810;
      case 32810: return 32810;
      case 32811: return 32812;
      case 32812: return 32812;
      case 32823: return 32824;
      case 32824: return 32824;
      default:
        throw new IllegalArgumentException();
    }
  }

  protected
  boolean isSV(int model) {
    switch (model) {
      case 32779: return true;
      case 32780: return true;
      case 32781: return true;
      case 32782: return true;
      case 32785: return true;
      case 32786: return true;
      case 32787: return true;
      case 32788: return true;
      case 32789: return true;
      case 32790: return true;
      case 32793: return true;
      case 32810: return true;
      case 32811: return true;
      case 32812: return true;
      case 32823: return true;
      case 32824: return true;
      default:
	return false;
    }
  }

  private
  boolean isColor(int model) {
    switch (model) {
      case 10497: return false;
      case 10498: return true;
      case 10499: return false;
      case 10500: return true;
      case 10503: return false;
      case 10504: return true;
      case 10505: return false;
      case 10506: return true;
      case 10509: return false;
      case 10510: return true;
      case 10515: return true;
      case 10516: return false;
      case 32779: return false;
      case 32780: return true;
      case 32781: return false;
      case 32782: return true;
      case 32785: return false;
      case 32786: return true;
      case 32787: return false;
      case 32788: return false;
      case 32789: return false;
      case 32790: return true;
      case 32793: return false;
      case 32810: return true;
      case 32811: return false;
      case 32812: return true;
      case 32823: return false;
      case 32824: return true;
      default:
        return false;
    }
  }

  private
  int i2cSlaveAddress(int model) {
    switch (model) {
      case 10497:
      case 10498:
      case 10499:
      case 10500:
      case 32779:
      case 32780:
      case 32781:
      case 32782:
      case 32787:
      case 32788:
	return 0xBA;
      case 10503:
      case 10504:
      case 32785:
      case 32786:
	return 0x90;
      case 10505:
      case 10506:
      case 32789:
      case 32790:
	return 0x20;
      case 10509:
      case 10510:
      case 32793:
      case 32810:
	return 0x20;
      case 10515:
      case 10516:
	return 0x20;
      case 32811:
      case 32812:
	return 0x20;
      case 32823:
      case 32824:
	return 0x20;
      default:
	// not an exhaustive list
	return 0;
    }
  }

  private
  boolean is9M(int model) {
    switch (model) {
      case 10497:
      case 10498:
      case 32779:
      case 32780:
      case 32787:
      case 32788:
	return true;
      default:
        return false;
    }
  }

  private
  boolean is9T(int model) {
    switch (model) {
      case 10499:
      case 10500:
      case 32781:
      case 32782:
	return true;
      default:
        return false;
    }
  }

  private
  boolean is9P(int model) {
    switch (model) {
      case 10503:
      case 10504:
      case 32785:
      case 32786:
	return true;
      default:
        return false;
    }
  }


  private
  boolean is9N(int model) {
    switch (model) {
      case 10505:
      case 10506:
      case 32789:
      case 32790:
	return true;
      default:
        return false;
    }
  }

  private
  boolean is9J(int model) {
    switch (model) {
      case 10509:
      case 10510:
      case 32793:
      case 32810:
	return true;

      // The CL models are treated as 9J here, so they follow the 9J timing, AOI and help-file
      // paths.
      case 32811:
      case 32812:
	return true;
      default:
        return false;
    }
  }

  private
  boolean is9F(int model) {
    switch (model) {
      case 10515:
      case 10516:
      case 32823:
      case 32824:
	return true;
      default:
        return false;
    }
  }

  private
  boolean isCL(int model) {
    switch (model) {
      case 32811: return true;
      case 32812: return true;
      default:
        return false;
    }
  }

  private
  boolean isCL2(int model) {
    return false;
  }

  private
  boolean isSI(int model) {
    return (isCL(model) ? false : true);
  }


  private
  double refClockFreq(SiliconVideo9001State state,
			int model) {
    return state.pixelClkFreq;
  }

  @Override
  protected
  void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
					Kpxvidstate state,
					Jpxywindow aoimin,
					Jpxywindow deviation,
					Jpxywindow aoimax) {
    SiliconVideo9001State camstateex =
      (SiliconVideo9001State) camstate;

    // subsample packs the horizontal factor in the high byte and the vertical factor in the low
    // byte; for example 0x0201 means 2 horizontally and 1 vertically.
    int hfactor = camstateex.subsample >> 8;
    int vfactor = camstateex.subsample & 0xff;

    // vertical factor used for AOI granularity
    int aoivfactor = vfactor;
    if (is9N(submodel) ||
	is9J(submodel) ||
	is9F(submodel)) {
      aoivfactor *= 2;
    }

    if (aoimax == null) {
      camstateex.aoiLeft = 0;
      camstateex.aoiTop = 0;
      camstateex.aoiWidth = camstateex.MAXWIDTH;
      camstateex.aoiHeight = camstateex.MAXHEIGHT;
    } else {
      // camstate->aoiLeft *MUST* be a multiple of subsample
      int pagewidth =
	IntX.lcm(IntX.lcm(hfactor, camstateex.MODWIDTH),
		 Math.max(1, state.vidformat.xdatdim[3]));
      int pageheight =
	IntX.lcm(IntX.lcm(aoivfactor, camstateex.MODHEIGHT),
		 Math.max(1, state.vidformat.ydatdim[3]));

      // Rounds down to whole pages: nwx 13 with hfactor 2 and page 8 gives 26/8 = 3, so aoiLeft is
      // 24.
      camstateex.aoiLeft = pagewidth*(hfactor*aoimax.nwx/(pagewidth));
      camstateex.aoiTop = pageheight*(aoivfactor*aoimax.nwy/(pageheight));

      int tmpwidth = pagewidth*(hfactor*aoimax.xdim()/(pagewidth));
      int tmpheight = pageheight*(aoivfactor*aoimax.ydim()/(pageheight));

      // The AOI is never smaller than one page, even for a zero-sized request.
      camstateex.aoiWidth = Math.max(pagewidth,tmpwidth);
      camstateex.aoiHeight = Math.max(pageheight,tmpheight);

      // flip
      if ((camstateex.scanDirection >> 8) != 'R') {
	camstateex.aoiLeft = camstateex.MAXWIDTH - camstateex.aoiLeft - camstateex.aoiWidth;
      }
      if ((camstateex.scanDirection & 0xff) != 'T') {
	camstateex.aoiTop = camstateex.MAXHEIGHT - camstateex.aoiTop - camstateex.aoiHeight;
      }

      camstateex.aoiLeftCenter = 0;
      camstateex.aoiTopCenter = 0;
    }

    state.vidres.x.setmaxdatsamples = 3;
    state.vidres.x.setmaxvidsamples = 3;
    state.vidres.y.setmaxdatsamples = 3;
    state.vidres.y.setmaxvidsamples = 3;

    state.vidformat.yviddim[1] = camstateex.aoiHeight/vfactor;
    state.vidformat.xviddim[1] = camstateex.aoiWidth/hfactor;
    
pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight,camstateex);
  }

  // True when the capture covers the full sensor at the current
  // subsampling.
  @Override
  protected
  boolean isCaptureSubEnabled(CameraState camstate,
				Kpxvidstate kpxvidstate) {
    SiliconVideo9001State camstateex =
      (SiliconVideo9001State) camstate;

    int hfactor = camstateex.subsample >> 8;
    int vfactor = camstateex.subsample & 0xff;
  
    boolean enable =
      ((kpxvidstate.vidres.x.vidsamples ==
		camstateex.MAXWIDTH/hfactor) &&
      (kpxvidstate.vidres.x.datsamples ==
		camstateex.MAXWIDTH/hfactor) &&
      (kpxvidstate.vidres.y.vidsamples ==
		camstateex.MAXHEIGHT/vfactor) &&
      (kpxvidstate.vidres.y.datsamples ==
		camstateex.MAXHEIGHT/vfactor));

    return enable;
  }

  // True when the capture matches the AOI but does not cover the full
  // sensor at the current subsampling.
  @Override
  protected
  boolean isCaptureAllEnabled(CameraState camstate,
				Kpxvidstate kpxvidstate) {
    SiliconVideo9001State camstateex =
      (SiliconVideo9001State) camstate;

    int hfactor = camstateex.subsample >> 8;
    int vfactor = camstateex.subsample & 0xff;

    boolean enable =
      (kpxvidstate.vidres.x.vidsamples ==
		kpxvidstate.vidformat.xviddim[1] &&
        kpxvidstate.vidres.y.vidsamples ==
		kpxvidstate.vidformat.yviddim[1]) &&
      !(kpxvidstate.vidres.x.vidsamples ==
		camstateex.MAXWIDTH/hfactor &&
      kpxvidstate.vidres.x.datsamples ==
		camstateex.MAXWIDTH/hfactor &&
      kpxvidstate.vidres.y.vidsamples ==
		camstateex.MAXHEIGHT/vfactor &&
      kpxvidstate.vidres.y.datsamples ==
		camstateex.MAXHEIGHT/vfactor);

    return enable;
  }
}
