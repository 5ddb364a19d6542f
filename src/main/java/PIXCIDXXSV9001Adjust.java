import java.awt.BorderLayout;
import java.awt.GridBagLayout;

//  *****************************************************************************
//  PIXCIDXXSV9001Adjust.java
//  *****************************************************************************
class PIXCIDXXSV9001Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
  final PIXCIDXXSV9001Parms keeper = PIXCIDXXSV9001Parms.keeper;
  MuiListInput lst_videoMode;
  MuiListInput lst_cameramodel1;
  MuiListInput lst_cameramodel2;
  MuiNumInput ni_exposure;
  MuiNumInput ni_framerate;
  MuiNumInput ni_trigerate;
  MuiListInput lst_triginput;
  MuiListInput lst_strobepolarity;
  MuiListInput lst_bitpack;
  MuiDoxInput dox_trigmode;
  MuiFlip flp_framerate;
  WhiteBalance9M001Panel pan_whitebalance3 = null;
  MuiListInput lst_bits;
  MuiListInput lst_smaoutSI4;

  PIXCIDXXSV9001State adjstate;
  SiliconVideo9001Control pan_camctrl;

  SerialControlParms serialparms;
  SerialControl serialctrl;
  String camtitle;
  int submodel;
  int model;

  MuiCard card;
  MuiCard card0;
  MuiStdBtn btn_std;
  MuiBoxN box_trig;

 /*
  *******************************************************************************
  *Constructor for the SiliconVideo 9001 adjust panel.
  *******************************************************************************
  */
  public PIXCIDXXSV9001Adjust(MuiFrame frame, Kpxlib kpxlib, VideoImageObj libobj,
      ImageVorkerVideo video, int flags, int model, int submodel, String camtitle) {
    super(frame, kpxlib, libobj, video, true, flags |  (1 << 8));
    int unitid = getUnitID();

    this.submodel = submodel;
    this.model = model;
    this.camtitle = camtitle;

    //Create State objects.
    if (0 != (flags & 1) || keeper.adjstate[unitid] == null)
      captadjparms = adjstate = new PIXCIDXXSV9001State(submodel);
    else
      captadjparms = adjstate = (PIXCIDXXSV9001State) keeper.adjstate[unitid].clone();

    if (0 != (flags & 1) || keeper.camstate[unitid] == null)
      keeper.camstate[unitid] = new SiliconVideo9001State(is9M(submodel),
                                                          is9T(submodel),
                                                          is9P(submodel),
                                                          is9N(submodel),
                                                          is9J(submodel),
                                                          is9F(submodel),
                                                          isColor(submodel),
                                                          isCL(submodel));

    if ((0 != (flags & 4) || keeper.i2cparm[unitid] == null)) {
      
    } keeper.i2cparm[unitid] = new KxclibI2CSerialControlParms(libobj != null);

    if (0 != (flags & 4) || keeper.camlinkparm[unitid] == null)
      keeper.camlinkparm[unitid] = new KxclibCamLinkSerialControlParms(libobj != null);
    else if (libobj != null && keeper.camstate[unitid].ctrlmode != 'o')
      // Reopen the kept link unless the camera control mode is 'o'.
      keeper.camlinkparm[unitid].open = 1;

    if (0 != (flags & 1) || keeper.agcparm[unitid] == null)
      keeper.agcparm[unitid] = new PIXCIDXXSV9001AGCParms();

    //Cache Restored Statuses.
    camstate = (SiliconVideo9001State)keeper.camstate[unitid].clone();
 
    MoiFrases moifrase = new MoiFrases(getClass());
    Kxcdevinfo di = ((Kxclib)kpxlib).getKxcdevinfo(unitid);

    //videoMode
    int w = MuiStyle.intWidth;
    lst_videoMode = new MuiListInput(this,
        new RefIntVar(((SiliconVideo9001State)camstate).videoMode), moifrase,
        "Camera Video Mode", w,  true, 32);
    if ( isSV(submodel) ) {
      lst_videoMode.addItem(moifrase, "Free-run", '\u0063');
      if (submodel == 0x800d || submodel == 0x800e) {
        lst_videoMode.addItem(moifrase, "Controlled", 's');
        lst_videoMode.addItem(moifrase, "Controlled Global", '\u0001');
        lst_videoMode.setTip(moifrase,
            "In Free-Run mode the camera exposure and read-out is free-running."
            + "  Otherwise, exposure and read-out are controlled by the frame grabber, with "
            + "the option of triggering." + "  The Controlled Global (... Reset, Rolling "
            + "Readout) mode provides shorter delay from trigger to exposure, but expects use "
            + "of strobed flash illumination." + "  The Controlled (Rolling Reset, Rolling "
            + "Readout) mode provides the same exposure period for each line, but lines are "
            + "exposed in succession.");
      }
      else if (submodel == 0x8011 || submodel == 0x8012) {
        lst_videoMode.addItem(moifrase, "Controlled Rolling", 's');
        lst_videoMode.addItem(moifrase, "Controlled Global", '\024');
        lst_videoMode.setTip(moifrase,
            "In Free-Run mode the camera exposure and read-out is free-running."
            + "  Otherwise, exposure and read-out are controlled by the frame grabber, with "
            + "the option of triggering." + "  The Controlled Global (... Reset, Rolling "
            + "Readout) mode provides shorter delay from trigger to exposure, but expects use "
            + "of strobed flash illumination." + "  The Controlled Rolling (... Reset, Rolling "
            + "Readout) mode provides the same exposure period for each line, but lines are "
            + "exposed in succession.");
      }
      else if (submodel == 0x8015 || submodel == 0x8016
          || submodel == 0x8019 || submodel == 0x802a
          || submodel == 0x8037 || submodel == 0x8038
          || submodel == 0x802b || submodel == 0x802c
	   )       
      {  
        lst_videoMode.addItem(moifrase, "Controlled GRRR", 
          "Controlled Global", '\024');
        lst_videoMode.setTip(moifrase,
            "In Free-Run mode the camera exposure and read-out is free-running."
            + "  Otherwise, exposure and read-out are controlled by the frame grabber, with "
            + "the option of triggering." + "  The Controlled GRRR (Global Reset, Rolling "
            + "Readout) mode provides shorter delay from trigger to exposure, but expects use "
            + "of strobed flash illumination." );
      }
      else {
        lst_videoMode.addItem(moifrase, "Controlled", 's');
        lst_videoMode.setTip(moifrase,
            "In Free-Run mode the camera exposure and read-out is free-running."
            + "  Otherwise, exposure and read-out are controlled by the frame grabber, with "
            + "the option of triggering.");
      }
      if ((0
             & (submodel == 0x800d || submodel == 0x800e ? (1<<0) : 0) ) != 0)
      {
          lst_videoMode.addItem(moifrase, "Controlled Global", '\u0001');
          lst_videoMode.addItem(moifrase, "Controlled Global Long", '\u0011');
          lst_videoMode.setTip(moifrase,
              "In Free-Run mode the camera exposure and read-out is free-running."
              + "  Otherwise, exposure and read-out are controlled by the frame grabber, with "
              + "the option of triggering." 
              + "  The Global modes effectively provide a non-rolling exposure "
              + "when used with a mechanical shutter.");
      }

    }
    else if (submodel == 0x2901 || submodel == 0x2902) {
        lst_videoMode.addItem(moifrase, "Continuous", '\u0063');
        lst_videoMode.addItem(moifrase, "Triggered", 's');
        lst_videoMode.setTip(moifrase,
            "In Continuous mode the camera exposure and read-out is free-running."
            + "  Otherwise, exposure and read-out are controlled by the frame grabber, with "
            + "the option of triggering.");
    }
    else if (submodel == 0x2903 || submodel == 0x2904) {
        lst_videoMode.addItem(moifrase, "Continuous", '\u0063');
        lst_videoMode.addItem(moifrase, "Snapshot", 's');
        lst_videoMode.addItem(moifrase, "Snapshot Reset", '\u0001');
        lst_videoMode.addItem(moifrase, "Snapshot Reset Bulb", '\u0011');
        lst_videoMode.setTip(moifrase,
            "In Continuous mode the camera exposure and read-out is free-running."
            + "  Otherwise, exposure and read-out are controlled by the frame grabber, with "
            + "the option of triggering.");
    }
    else if (submodel == 0x2907 || submodel == 0x2908) {
        lst_videoMode.addItem(moifrase, "Continuous", '\u0063');
        lst_videoMode.addItem(moifrase, "ERS Snapshot", 's');
        lst_videoMode.addItem(moifrase, "ERS Bulb", '\u0011');
        lst_videoMode.addItem(moifrase, "GRR Snapshot", '\u0014');
        lst_videoMode.addItem(moifrase, "GRR Bulb", '\u0005');
        lst_videoMode.setTip(moifrase,
            "In Continuous mode the camera exposure and read-out is free-running."
            + "  Otherwise, exposure and read-out are controlled by the frame grabber, with "
            + "the option of triggering.");
   }
   else if (submodel == 0x2909 || submodel == 0x290a
         || submodel == 0x290d || submodel == 0x290e
         || submodel == 0x2914 || submodel == 0x2913) {
       lst_videoMode.addItem(moifrase, "Continuous", '\u0063');
       lst_videoMode.addItem(moifrase, "GRR Snapshot", '\u0014');
       lst_videoMode.setTip(moifrase,
          "In Continuous mode the camera exposure and read-out is free-running."
           + "  Otherwise, exposure and read-out are controlled by the frame grabber, with "
           + "the option of triggering.");
   }

    lst_videoMode.fixVar();

    //cameramodel1 and cameramodel2 edit the same variable, one on each tab.
    lst_cameramodel1 = new MuiListInput(
        this,
        new RefIntVar(adjstate.cameraAndPixelFormat),
        moifrase,
        "Camera Model",
        w,
        true,
        32);
    lst_cameramodel2 = new MuiListInput(
        this,
        new RefIntVar(adjstate.cameraAndPixelFormat),
        moifrase,
        "Camera Model",
        w,
        true,
        32);
    lst_cameramodel1.addItem(moifrase, "Monochrome", 1);
    lst_cameramodel2.addItem(moifrase, "Monochrome", 1);
    if (isColor(submodel)) {
      lst_cameramodel1.addItem(moifrase, "Color", 67);
      lst_cameramodel2.addItem(moifrase, "Color", 67);
    }
    lst_cameramodel1.fixVar();
    lst_cameramodel2.fixVar();

    if (!isCL2(submodel)) {
      //bits
      lst_bits = new MuiListInput(
          this,
          new RefIntVar(adjstate.bits),
          moifrase,
          "Bit Depth",
          w, true, 32);
      lst_bits.addItem(moifrase, "8 Bits", 8);
      if (is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)) {
        lst_bits.addItem(moifrase, "12 Bits", 12);
        lst_bits.setTip(moifrase,
            "Capture 12 bits per pixel value for higher dynamic range, 8 bits for "
            + "smaller saved image sizes and reduced PCI bus overhead.");
      }
      else {
        lst_bits.addItem(moifrase, "10 Bits", 10);
        lst_bits.setTip(moifrase,
            "Capture 10 bits per pixel value for higher dynamic range, 8 bits for "
                + "smaller saved image sizes and reduced PCI bus overhead.");
      }

      lst_bits.fixVar();
    }

    //triggermode
    dox_trigmode = new MuiDoxInput(
        this,
        new RefIntVar(adjstate.trigmode),
        -1,
        true,
        131072);
    dox_trigmode.addItem(moifrase, "Single Shot", 's', true);
    dox_trigmode.addItem(moifrase, "Continuous", 'c', true);
    if (fpgaCL2E1Series(model))
    { boolean ok = (di==null || di.fpgalevel>=37);
      dox_trigmode.addItem(moifrase, "Cont. TrigStart", '\27', ok);
    }

    dox_trigmode.fixVar();
    dox_trigmode
        .setTip(
            moifrase,
            "In the camera's Controlled mode, trigger automatically and repeatedly.",
            'c');
    dox_trigmode
        .setTip(
            moifrase,
            "In the camera's Controlled mode, allow triggering a single video field.",
            's');
    if (fpgaCL2E1Series(model))
          dox_trigmode.setTip(moifrase,
            "In the camera's Controlled mode, allow waiting for an external signal and then triggering automatically and repeatedly.",
            '\27');

    //exposure
    ni_exposure =
        new MuiNumInput(
            this,
            moifrase,
            "Controlled Exposure",
            null,
            new RefDblVar(adjstate.exposure),
            new MoiConstraintDblTime(0.03279763857002296,
                Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 1.0 / 30.49),
            new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 2, 2),
            new MoiIncDecDbl(10.0),
            MuiStyle.intWidth,
            -1069481952);
    ni_exposure
        .setTip(
            moifrase,
            "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

    //triggerinput
    lst_triginput = new MuiListInput(
        this,
        new RefIntVar(adjstate.triginput),
        moifrase,
        "Trigger Input",
        w,
        true,
        32);
    lst_triginput.addItem(moifrase, "None", 'n');
    lst_triginput.addItem(moifrase, "Rising Edge", '+');
    lst_triginput.addItem(moifrase, "Falling Edge", '-');
    lst_triginput.addItem(moifrase, "Snap Button", "Button", 'b');
    lst_triginput.fixVar();
    lst_triginput
        .setTip(
            moifrase,
            "In the camera's Controlled mode, trigger by either: clicking the Snap button, on the rising edge of the trigger input, or on the falling edge of the trigger input.");

    if (submodel == 0x2901
          || submodel == 0x2902
          || submodel == 0x800b
          || submodel == 0x800c
          || is9T(submodel)
          ) {
       lst_strobepolarity = new MuiListInput(this,
                         new RefIntVar(adjstate.strobepolarity),
                         moifrase,
                         "Strobe Polarity",
                         w, true, 0
                         );
       lst_strobepolarity.addItem(moifrase, "Negative Pulse", 'n');
       lst_strobepolarity.addItem(moifrase, "Positive Pulse", 'p');
       lst_strobepolarity.fixVar();
       lst_strobepolarity.setTip(moifrase,
          "Select inverting or not inverting the strobe.");
   }
   else
      adjstate.strobepolarity = 'p';

    //bitpack
    lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), moifrase,
        "Bit Packing", w, true, 32);
    lst_bitpack.addItem(moifrase, "Off", 0);
    if (fpgaCL2E1Series(model))
       lst_bitpack.addItem(moifrase, "On", 1);
    lst_bitpack.fixVar();
    if (is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)) {
      lst_bitpack
          .setTip(
              moifrase,
              "With a Bit Depth of 12: Select unpacked, Off, for faster display rates and "
              + "processing; select On for a smaller frame buffer, more frame buffers in a given "
              + "amount of memory, and smaller and more efficient video to disk files.");
    }
    else {
      lst_bitpack
          .setTip(
              moifrase,
              "With a Bit Depth of 10: Select unpacked, Off, for faster display rates and "
              + "processing; select On for a smaller frame buffer, more frame buffers in a given "
              + "amount of memory, and smaller and more efficient video to disk files.");
    }

    // frame rate
    ni_framerate =
        new MuiNumInput(
            this,
            moifrase,
            "Controlled Frame Rate",
            null,
            new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(0.005, 15.0),
            new MoiStrDblFreq(102, 2, MuiStyle.intWidth, 0x40006, 0x40000,
                0x40000),
            new MoiIncDecDbl(1.0, 1.0, 5, 4),
            MuiStyle.intWidth,
            -1069481952);
    ni_framerate
        .setTip(moifrase,
            "The camera's frame rate, or frame period, when the camera is in Controlled mode and Continuous mode.");

    ni_trigerate = new MuiNumInput(this,
                          moifrase,
                          "Min. Retrigger Period",
                          null,
                          new RefDblVar(adjstate.framerate),
                          new MoiConstraintDblFreq(0.005, 15.0),
                          new MoiStrDblFreq(102, 2, MuiStyle.intWidth, 0x40060, 32, 0x40000 ),
                          new MoiIncDecDbl(1.0, 1.0, 5, 4),
                          MuiStyle.intWidth,
                          -1069481952);
    ni_trigerate.setTip(moifrase,
                "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

    lst_smaoutSI4 = new MuiListInput(this,
                          new RefIntVar(adjstate.smaoutSI4),
                          moifrase,
                          "SMA Trigger Output",
                          w, true, 32);
    lst_smaoutSI4.addItem(moifrase, "SMA Trigger In", 0);    
    lst_smaoutSI4.addItem(moifrase, "Camera 0 Expose", 1);
    lst_smaoutSI4.addItem(moifrase, "Camera 1 Expose", 3);
    lst_smaoutSI4.addItem(moifrase, "Camera 2 Expose", 5);    
    lst_smaoutSI4.addItem(moifrase, "Camera 3 Expose", 7);
    lst_smaoutSI4.fixVar();

 /*
  *Build Capture panel.
  */
    btn_std = new MuiStdBtn(this, 512, 64);

    addBayerSharpenWidget(moifrase);
    addBayerAlgWidget(moifrase);
    if (!(is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)))
        addOrientWidget(moifrase, !isColor(submodel));

    flp_framerate = new MuiFlip();
    flp_framerate.addFlip(102, ni_framerate);
    flp_framerate.addFlip(116, ni_trigerate);

    if (isCL(submodel)) {
	serialparms =  (libobj == null ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[unitid]);
	serialctrl = (libobj == null ? nullPxlibCameraLinkSerialControl() 
					: new KxclibCamLinkSerialControl(kpxlib, unitid));
    } else {
        serialparms= keeper.i2cparm[unitid];
        serialctrl = (libobj == null ?
          new KxclibI2CSerialControl(kpxlib, 0, (kpxlib != null?kpxlib.modelName(model):""), i2cSlaveAddress(submodel), is9N(submodel) | is9J(submodel) | is9F(submodel)) 
          : new KxclibI2CSerialControl(kpxlib, libobj.getUnitBit(), (kpxlib != null?kpxlib.modelName(model):""), i2cSlaveAddress(submodel), is9N(submodel) | is9J(submodel) | is9F(submodel))
        );
      }
      camctrl =
          pan_camctrl =
              new SiliconVideo9001Control(this,
                  (SiliconVideo9001State) camstate,
                  serialparms,
                  camtitle,
                  cameraName(submodel),
                  serialctrl,
		  (XXAP.okObscureEPIX()?"EpixMode":"") 
		  + (submodel==0x8014?",InitOffline":""),
                  (0 | (0!=(flags&(1<<6))?8192:0)
                    | (isSV(submodel)?16384:0)),
                  lst_strobepolarity); 
    pan_agc = new AGCPanel(this,
                  (SiliconVideo9001State)camstate,
                  pan_camctrl,
                  keeper.agcparm[unitid],
                  serialparms,
                  submodel);

    getMuiInput(null);
    setMuiDisable(camstate);

    // trigger

    box_trig = new MuiBoxN(moifrase, "Capture - Trigger", new
        GridBagLayout(), 3407872);
    if (is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)) {
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13, lst_videoMode);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13, ni_exposure);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13, flp_framerate);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13, lst_triginput);
      if (model==0x22
          || model==0x43
          || model==0x24
          )
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13, lst_smaoutSI4);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13,
             dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
    }
    else {
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13, lst_videoMode);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13, ni_exposure);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13, flp_framerate);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13, lst_triginput);
      if (model==0x22
          || model==0x43
          || model==0x24
          )
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13, lst_smaoutSI4);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             13,
             dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
    }

    // Capture - Resolution
    MuiBoxN box_res = new MuiBoxN(moifrase, "Capture - Resolution", new
        GridBagLayout(), 3407872);

    if (lst_bits != null)
       AwtX.gridBagAdd(box_res, 0, -1, 1, 1, 
             13, lst_bits);
    if (fpgaCL2E1Series(model))
       AwtX.gridBagAdd(box_res, 0, -1, 1, 1, 
             13, lst_bitpack);
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, 
             13,  lst_cameramodel1);
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, 
             13, 2, btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, 
             13, 2, btn_aoisub);

    MuiBoxN box_proc = new MuiBoxN(moifrase, "Processing", new
        GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_proc, 0, -1, 1, 1,
          13,  lst_cameramodel2);
    if (lst_orient != null)
      AwtX.gridBagAdd(box_proc, 0, -1, 1, 1,
          13, lst_orient);
    AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, 
          13, ni_sharpen);
    AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, 
          13, lst_bayeralg);
    MuiBoxN box_warn = new MuiBoxN(moifrase, "Note", new
        GridBagLayout(), 3407872);
    addPreliminaryWarning(box_warn);

    card0 = new MuiCard(393216);
    card0.addCard(moifrase, "Buf", "Capt Buf", box_bufs);
    card0.addCard(moifrase, "Res", "Capt Res", box_res);
    card0.addCard(moifrase, "Trig", "Capt Trig", box_trig);

    card = new MuiCard(1310720);
    card.addCard(moifrase, "Capt", new MuiBorderPanel(null, null, new
        MuiInsetPanel(card0, 4, 0, 0, 0), null, box_live));
    card.addCard(moifrase, "Proc", box_proc);

    // White balance panel for color cameras.
    if (isColor(submodel)) {
      if (is9T(submodel))
        pan_whitebalance2 =pan_whitebalance3 =
          new WhiteBalance9T001Panel(pan_camctrl, kpxlib, libobj, video, keeper.wb9tparm[unitid], 
            0x209 | (isSV(submodel) ? (1<<6) : 0));
      if (is9M(submodel))
        pan_whitebalance2 =pan_whitebalance3 =
          new WhiteBalance9M001Panel(pan_camctrl, kpxlib, libobj, video, 
						keeper.wb9mparm[unitid], 
                  		0x209 | (isSV(submodel) ? (1<<6) : 0));
      if (is9P(submodel))
        pan_whitebalance2 =pan_whitebalance3 =
          new WhiteBalance9P001Panel(pan_camctrl, kpxlib, libobj, video, 
						keeper.wb9pparm[unitid], 
                  		0x209 | (isSV(submodel) ? (1<<6) : 0));
      if (is9N(submodel))
        pan_whitebalance2 =pan_whitebalance3 =
          new WhiteBalance9N001Panel(pan_camctrl, kpxlib, libobj, video, 
						keeper.wb9pparm[unitid], 
                  		0x201 | (isSV(submodel) ? (1<<6) : 0));
      if (is9J(submodel))
        pan_whitebalance2 =pan_whitebalance3 =
          new WhiteBalance9J001Panel(pan_camctrl, kpxlib, libobj, video, 
						keeper.wb9pparm[unitid], 
                  		0x201 | (isSV(submodel) ? (1<<6) : 0));
      if (is9F(submodel))
        pan_whitebalance2 =pan_whitebalance3 =
          new WhiteBalance9F002Panel(pan_camctrl, kpxlib, libobj, video, 
						keeper.wb9pparm[unitid], 
                  		0x201 | (isSV(submodel) ? (1<<6) : 0));
        if (pan_whitebalance2 != null)
          card.addCard(moifrase, "Clr", "Color",
              new MuiBox1(moifrase, "Color & White Balance", pan_whitebalance2));
    }

    if (submodel!=0x8014)    // no agc
      card.addCard(moifrase, "Agc",  new MuiBox1(moifrase, "Auto Gain & Exposure Control", pan_agc));

    if (is9P(submodel)|| is9J(submodel) || is9F(submodel)) {
      pan_goc= new GainOffsetPanel(this,
                    kpxlib, libobj, video, 32);
    }
    else {
      if (is9N(submodel))
        pan_goc = new PIXCIDXXGainOffsetPanel(kpxlib, libobj, video, 32);
      else if (is9M(submodel))
        pan_goc = new PIXCIDXXGainOffsetPanel(kpxlib, libobj, video, 32);
      else
        pan_goc = new PIXCIDXXGainOffsetPanel(kpxlib, libobj, video, 0);
      }

    if (XXAP.getCompiledVersion() >= 0x26)
      card.addCard(moifrase, "Ffc", "Ffc\0Norm",
          new MuiBox1(moifrase, "Flat Field Correction", pan_goc));
    else
      card.addCard(moifrase, "Norm",
          new MuiBox1(moifrase, "Pixel Normalization", pan_goc));
    card.addCard(moifrase, "Preset", pan_saved);

    swingSetLayout(new BorderLayout());
    if (submodel != 0x8014)
    if (isSV(submodel))
       swingAdd("East", new MuiBox1(camtitle,
                         new MuiBorderPanel(
                            null, null,
                            pan_camctrl, null,
                            new MuiBorderPanel(
                              null, null,
                              pan_camctrl.getActivityCanvas(), btn_std, null ))));
    else
       swingAdd("East", new MuiBox1(camtitle, pan_camctrl));

    swingAdd("Center", new MuiBox1(
        libobj == null ? kpxlib.getBoardName() : kpxlib
            .modelName(kpxlib.getConfModel(libobj.getUnitID()), true), card));

    pack();
    setDefaultLocation();
    setVisible(true);
    if ((0 == (flags & (1<<6)))) {
      super.setHooks(); 
      if (pan_whitebalance3 != null) 
        pan_whitebalance3.okToExportCameraToFormat();
    }
 
  }
}
