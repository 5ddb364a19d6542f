import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.WindowEvent;
import java.util.Vector;

//  *****************************************************************************
//  PIXCIDXXSV9001Adjust.java
//  *****************************************************************************
// class PIXCIDXXSV9001Adjust - Pixci DX/X Silicon Video 9001 Adjust Panel.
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
  MuiDialog dlg_tip;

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
                  (0 | (0!=(flags&(1<<6))?CameraControlPanel.NOSHOWANDTELL:0)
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
             GridBagConstraints.EAST, lst_videoMode);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             GridBagConstraints.EAST, ni_exposure);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             GridBagConstraints.EAST, flp_framerate);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             GridBagConstraints.EAST, lst_triginput);
      if (model==0x22
          || model==0x43
          || model==0x24
          )
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             GridBagConstraints.EAST, lst_smaoutSI4);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             GridBagConstraints.EAST,
             dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
    }
    else {
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             GridBagConstraints.EAST, lst_videoMode);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             GridBagConstraints.EAST, ni_exposure);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             GridBagConstraints.EAST, flp_framerate);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             GridBagConstraints.EAST, lst_triginput);
      if (model==0x22
          || model==0x43
          || model==0x24
          )
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             GridBagConstraints.EAST, lst_smaoutSI4);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
             GridBagConstraints.EAST,
             dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
    }

    // Capture - Resolution
    MuiBoxN box_res = new MuiBoxN(moifrase, "Capture - Resolution", new
        GridBagLayout(), 3407872);

    if (lst_bits != null)
       AwtX.gridBagAdd(box_res, 0, -1, 1, 1, 
             GridBagConstraints.EAST, lst_bits);
    if (fpgaCL2E1Series(model))
       AwtX.gridBagAdd(box_res, 0, -1, 1, 1, 
             GridBagConstraints.EAST, lst_bitpack);
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, 
             GridBagConstraints.EAST,  lst_cameramodel1);
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, 
             GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, 
             GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

    MuiBoxN box_proc = new MuiBoxN(moifrase, "Processing", new
        GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_proc, 0, -1, 1, 1,
          GridBagConstraints.EAST,  lst_cameramodel2);
    if (lst_orient != null)
      AwtX.gridBagAdd(box_proc, 0, -1, 1, 1,
          GridBagConstraints.EAST, lst_orient);
    AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, 
          GridBagConstraints.EAST, ni_sharpen);
    AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, 
          GridBagConstraints.EAST, lst_bayeralg);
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
                    kpxlib, libobj, video, PIXCIDXXGainOffsetPanel.ALLOWDPC);
    }
    else {
      if (is9N(submodel))
        pan_goc = new PIXCIDXXGainOffsetPanel(kpxlib, libobj, video, PIXCIDXXGainOffsetPanel.ALLOWDPC);
      else if (is9M(submodel))
        pan_goc = new PIXCIDXXGainOffsetPanel(kpxlib, libobj, video, PIXCIDXXGainOffsetPanel.ALLOWDPC);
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

    //////////// methods
    ////
    protected void setHooks() {
	// Empty branch: showAndTell runs only when option bit 0x40 is set and pan_camctrl is a
	// SiliconVideo9001Control, which also excludes null.
	if (0 == (_options & 0x40) || !(pan_camctrl instanceof SiliconVideo9001Control)) ;
	else pan_camctrl.showAndTell();
	if (pan_whitebalance3 != null) pan_whitebalance3.okToExportCameraToFormat();
	super.setHooks();
	}
    //
    public void dispose() {
	stoprun();
	if (pan_camctrl != null) {
	    // If the state is not a SiliconVideo9001State, the previously kept camera state stays.
	    try { keeper.camstate[getUnitID()] = (SiliconVideo9001State) pan_camctrl.getCameraState(); }
	    catch(ClassCastException e) {}
	    keeper.adjstate[getUnitID()] = (PIXCIDXXSV9001State) adjstate.clone();
	    //
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName())) {
		keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
		}
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.i2cparm[getUnitID()].getClass().getName())) {
		keeper.i2cparm[getUnitID()] = (KxclibI2CSerialControlParms) pan_camctrl.getRS232Parms();
		}
	    }
	// Disposed only after its state and parms have been copied into keeper.
	if (pan_camctrl != null) pan_camctrl.dispose();
	if (pan_whitebalance2 != null) {
	    if (submodel == 10500 || submodel == 32782) keeper.wb9tparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	    if (submodel == 10498 || submodel == 32780) keeper.wb9mparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	    if (is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)) keeper.wb9pparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	    }
	if (pan_agc != null) keeper.agcparm[getUnitID()] = (PIXCIDXXSV9001AGCParms) pan_agc.getParmsCopy();
	super.dispose();
	}
    //
    private void stoprun() {
	Thread thrd;
	// Joining the current thread would wait forever, so the thread never stops itself here.
	if ((thrd = this.thrd) != null && thrd != Thread.currentThread()) {
	    // The flag is set before the interrupt, so the worker sees it as soon as it wakes.
	    try { thrdflag = true; thrd.interrupt(); thrd.join(); }
	    catch(InterruptedException e) {}
	    this.thrd = null;
	    }
	}
    /**
     * Stops the worker even if dispose was never called.
     */
    protected void finalize() throws Throwable/*Object.finalize*/ {
	stoprun();
	super.finalize();
	}
    //
    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }
    //
    protected void snapExsyncParameters(RefString ss, Object[] oa) { snapParameters(ss, oa, box_trig, lst_videoMode); }
    //
    void getMuiInput(Object src) {
	adjstate.smaoutSI4 = lst_smaoutSI4.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.bitpack = lst_bitpack.getTheVar().get();
	if (lst_bits != null) adjstate.bits = lst_bits.getTheVar().get();
	if (lst_strobepolarity != null) adjstate.strobepolarity = lst_strobepolarity.getTheVar().get();
	//
	if (src == null || src == lst_cameramodel1) adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();
	if (src == null || src == lst_cameramodel2) adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();
	if (src == null || src == ni_framerate) adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (src == null || src == ni_trigerate) adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	//
	super.getMuiInput(src);
	}
    void setMuiInput() {
	lst_videoMode.updateVar(((SiliconVideo9001State) camstate).videoMode);
	if (lst_bits != null) lst_bits.updateVar(adjstate.bits);
	lst_smaoutSI4.updateVar(adjstate.smaoutSI4);
	lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
	lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	if (lst_strobepolarity != null) lst_strobepolarity.updateVar(adjstate.strobepolarity);
	lst_triginput.updateVar(adjstate.triginput);
	lst_bitpack.updateVar(adjstate.bitpack);
	dox_trigmode.updateVar(adjstate.trigmode);
	super.setMuiInput();
	}
    void setMuiDisable(CameraState cs, Kpxvidstate vidstate) {
	SiliconVideo9001State scs = (SiliconVideo9001State) cs;
	//
	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67, 0);
	lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67, 0);
	lst_bitpack.setActive(adjstate.bits != 8, 0);
	//
	if (submodel == 32787 || submodel == 32788) {
	    lst_cameramodel1.setActive(false, 3);
	    lst_cameramodel2.setActive(false, 3);
	    }
	//
	try {
	    if (card != null) card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 67, "Clr" );
	    }
	catch(IllegalArgumentException e) {}
	//
	try {
	    if ((is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)) && card != null)
		card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 1, "Balance" );
	    }
	catch(IllegalArgumentException e) {}
	//
	// remember what was active, to bring the trigger card forward when something becomes active
	boolean ntrig = dox_trigmode.getActive();
	boolean nin = lst_triginput.getActive();
	boolean nexp = ni_exposure.getActive();
	boolean nframe = ni_framerate.getActive();
	boolean ntrate = ni_trigerate.getActive();
	//
	if (is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)) {
	    ni_exposure.setActive(false, 0);
	    dox_trigmode.setActive(scs.videoMode != 99, 0);
	    lst_triginput.setActive(scs.videoMode != 99, 0);
	    ni_framerate.setActive(
		scs.videoMode != 99 &&
		adjstate.triginput == 110 &&
		adjstate.trigmode == 99, 0);
	    ni_trigerate.setActive(
		(scs.videoMode == 115 || scs.videoMode == 17 || scs.videoMode == 20 || scs.videoMode == 5) &&
		adjstate.trigmode == 115 && 
		(adjstate.triginput == 43 || adjstate.triginput == 45), 0);
	    flp_framerate.setFlip(
		((scs.videoMode == 115 || scs.videoMode == 17 || scs.videoMode == 20 || scs.videoMode == 5) &&
		adjstate.trigmode == 115) ||
		adjstate.triginput == 43 || adjstate.triginput == 45 ?
		    116 : 102
		);
	    }
	else {
	    ni_exposure.setActive(scs.videoMode == 17, 0);
	    dox_trigmode.setActive(
		scs.videoMode == 115 || scs.videoMode == 1, 0);
	    lst_triginput.setActive(
		scs.videoMode == 115 || scs.videoMode == 1 ||
		scs.videoMode == 17, 0);
	    ni_framerate.setActive(
		(scs.videoMode == 115 || scs.videoMode == 1 ||
		scs.videoMode == 17) &&
		adjstate.triginput == 110 &&
		adjstate.trigmode == 99, 0);
	    ni_trigerate.setActive(
		(scs.videoMode == 115 || scs.videoMode == 1 ||
		scs.videoMode == 17) &&
		adjstate.trigmode == 115 && 
		(adjstate.triginput == 43 || adjstate.triginput == 45), 0);
	    flp_framerate.setFlip(
		((scs.videoMode == 115 || scs.videoMode == 1 ||
		scs.videoMode == 17) &&
		adjstate.trigmode == 115) ||
		adjstate.triginput == 43 || adjstate.triginput == 45 ?
		    116 : 102
		);
	    }
	//
	if (lst_strobepolarity != null) lst_strobepolarity.setActive(scs.videoMode != 99 && scs.strobeMode != 0 && pan_camctrl.isChannelOpenOrOffline(), 0);
	if (!ntrig && dox_trigmode.getActive() ||
	    !nin && lst_triginput.getActive() ||
	    !nexp && ni_exposure.getActive() ||
	    !nframe && ni_framerate.getActive() ||
	    !ntrate && ni_trigerate.getActive()) {
	    try { if (card != null && card0 != null) { card.setCard("Capt"); card0.setCard("Trig"); } }
	    catch(IllegalArgumentException e) {}
	    }
	//
	if (pan_agc != null) pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
	super.setMuiDisable(cs, vidstate);
	}
    void setMuiConstraints(CameraState cs, Kpxvidstate v) {
	SiliconVideo9001State scs = (SiliconVideo9001State) cs;
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(.005, adjstate.maxframerate	));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(.005, adjstate.maxframerate ));
	// Clamps framerate into [.005, maxframerate]. For example, with max 30, 0 becomes .005 and 50
	// becomes 30.
	adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(.005, adjstate.framerate));
	super.setMuiConstraints(cs, v);
	}
    void formatToCameraAndWidgets(CameraState cs, Kpxvidstate v) {
	SiliconVideo9001State scs = (SiliconVideo9001State) cs;
	//
	if (isSI(submodel)) {
	    int n, d;	
	    // Reopen the camera only if the stored pixel clock differs from scs.pixelClkFreq as
	    // n/1000, in either the "is" or the "as" format. For example, 48.25 is held as 48250/1000.
	    if (	v.vidformat.is.pixelclkfreq[0] != (n = IntX.round(scs.pixelClkFreq * 1e3)) ||
			v.vidformat.is.pixelclkfreq[1] != (d = 1000) ||
			v.vidformat.as.pixelclkfreq[0] != n ||
			v.vidformat.as.pixelclkfreq[1] != d ) {
		// pixel clock changed: stop live video and reopen the camera
		if (imagevorker != null) {
		    ImageVorkerVideoControl pan;
		    if ((pan = imagevorker.getVideoControl()) != null) { pan.saveVideoState(); pan.goAbortLive(false); }
		    }
		// The counter marks a reinit as pending. videoConfig reopens the camera again after the
		// format is applied and then resets the counter to 0.
		adjstate.camReInit++;
		pan_camctrl.closeCameraState(true);		
		pan_camctrl.openCameraState(true);
		}
	    }
	//
	if (model == 34 || model == 67 || model == 36 )
	    adjstate.smaoutSI4 = (v.xcdxxformat.MSSMUBhi & 0x7);
	//
	if (v.vidformat.fgcamdope[0] != 0 && lst_videoMode.hasItem(v.vidformat.fgcamdope[0])) scs.videoMode = v.vidformat.fgcamdope[0];
	else scs.videoMode = v.vidformat.fgcamdope[0] = 99;
	if (isSI(submodel) &&	v.vidformat.as.pixelclkfreq[0] != 0 && v.vidformat.as.pixelclkfreq[1] != 0)
	    scs.pixelClkFreq = v.vidformat.as.pixelclkfreq[0]/(double)v.vidformat.as.pixelclkfreq[1];
	if (v.vidformat.pixelwidth[1] == 1 && v.vidformat.pixelheight[1] == 1) {
	    // Packs width in the high byte and height in the low byte. For example, 2 by 1 gives
	    // 0x0201. Only the height is masked to 8 bits.
	    scs.subsample = (v.vidformat.pixelwidth[0]<<8) | (v.vidformat.pixelheight[0] & 0xFF); scs.subscale = 1;
	    }
	if (v.vidformat.pixelwidth[1] == 16 && v.vidformat.pixelheight[1] == 16) {
	    // A denominator of 16 means a fractional scale in sixteenths. For example, 24/16 gives
	    // subscale 1.5 with subsample 1x1.
	    scs.subscale = v.vidformat.pixelwidth[0]/16d; scs.subsample = 0x0101;
	    }
	// For example, yviddim[1] = 480 with subsample 0x0201 and subscale 1 gives height 480, while
	// the width is doubled.
	scs.aoiHeight = (int) (v.vidformat.yviddim[1]*(scs.subsample&0xFF)*scs.subscale);
	scs.aoiWidth = (int) (v.vidformat.xviddim[1]*(scs.subsample>>8)*scs.subscale);
	//
	adjstate.bits = v.vidformat.dat.pixbits[0][0][1];
	if (v.vidformat.dat.pixbits[0][0][1] > 8) {
	    // When there are 8 bits or fewer, bitpack keeps its old value; the bitpack input is then
	    // inactive anyway.
	    if (v.vidformat.dat.pixmems[0] == 4101 || v.vidformat.dat.pixmems[0] == 4099) adjstate.bitpack = 1;
	    else adjstate.bitpack = 0;
	    }
	// Bit 0 selects the high byte, 0x4C00 or 0x5200, and bit 1 selects the low byte, 66 or 84.
	if (is9P(submodel)) scs.scanDirection =
	    ((v.vidimage.bp.arg[1] & 0x1) != 1 ? 0x4C00 : 0x5200) | ((v.vidimage.bp.arg[1] & 0x2) != 0 ? 66 : 84) ;
	else if (is9N(submodel)) scs.scanDirection =
	    ((v.vidimage.bp.arg[1] & 0x1) != 1 ? 0x4C00 : 0x5200) | ((v.vidimage.bp.arg[1] & 0x2) != 0 ? 66 : 84) ;
	else if (is9J(submodel)) {
        if (isCL(submodel)) scs.scanDirection =
		((v.vidimage.bp.arg[1] & 0x1) != 1 ? 0x4C00 : 0x5200) | ((v.vidimage.bp.arg[1] & 0x2) != 0 ? 66 : 84) ;
        else scs.scanDirection =
		((v.vidimage.bp.arg[1] & 0x1) == 0 ? 0x4C00 : 0x5200) | ((v.vidimage.bp.arg[1] & 0x2) != 0 ? 66 : 84) ;
        }
	else if (is9F(submodel)) scs.scanDirection =
		((v.vidimage.bp.arg[1] & 0x1) == 0 ? 0x4C00 : 0x5200) | ((v.vidimage.bp.arg[1] & 0x2) != 0 ? 66 : 84) ;
	else scs.scanDirection = 0x5200 | (v.vidimage.bp.arg[1] == 0 ? 84 : 66);
	//
	if (is9P(submodel) || is9N(submodel) || is9J(submodel) || is9F(submodel)) {
	    // By now fgcamdope[0] is either a listed nonzero mode or 99, so this matches the value set
	    // above.
	    scs.videoMode = v.vidformat.fgcamdope[0];
	    }
	else {
	    // PRINC bits 2-3 map to all four modes; no default is needed.
	    switch(v.xcdxxformat.PRINC & 0xC) {
		case 0:  scs.videoMode = 99; break;
		case 4:  scs.videoMode = 115; break;
		case 8:  scs.videoMode = 1; break;
		case 12: scs.videoMode = 17; break;
		}
	    }
	if (submodel == 10497 || submodel == 10498 || submodel == 32779 || submodel == 32780 || is9T(submodel))
	    switch(v.xcdxxformat.PRINC & 0x20) {
		case 0:    adjstate.strobepolarity = 112; break;
		case 0x20: adjstate.strobepolarity = 110; break;
		}
	if ((v.xcdxxformat.EXSYNC & 0x40) == 0x40) {
	    switch(v.xcdxxformat.PRINC & 0x10) {
		case 0:    adjstate.triginput = 43; break;
		case 0x10: adjstate.triginput = 45; break;
		}
	    adjstate.trigmode = 23;
	    }
	else {
	    // Masking with 0x13 can only give 0-3 or 16-19, and every one of these values is handled.
	    switch(v.xcdxxformat.PRINC & 0x13) {
		case 0: case 16:  adjstate.triginput = 98; adjstate.trigmode = 115; break;
		case 1: case 3:   adjstate.triginput = 43; adjstate.trigmode = 115; break;
		case 2: case 18:  adjstate.triginput = 110; adjstate.trigmode = 99; break;
		case 17: case 19: adjstate.triginput = 45; adjstate.trigmode = 115; break;
		}
	    }
	// exposure and frame rate from the exsync and prin counts
	double t;
	if ((t = refClockFreq(scs, submodel)) != 0) {
	    // This is seconds per count, not a frequency. For example, with t = 50: 2/50e6 = 40 ns.
	    // Exsync 25000 and prin 25000 with prescale 0 give 1 ms + 1 ms, so exposure is 1.0 and
	    // framerate is 500.
	    double trigfreq = 2/(t*1e6);
	    if (fpgaCL2E1Series(model)) trigfreq = 1024/(t*1e6);
	    int exsyncm = v.xcdxxformat.exsync & 0xFFFF;
	    int prinm = v.xcdxxformat.prin & 0xFFFF;
	    // PRINC bits 7-9 give 0..7, which scales both counts by 1 to 128.
	    int prescale = (v.xcdxxformat.PRINC & 0x380) >> 7;
	    double vexp = exsyncm*trigfreq*Math.pow(2,prescale);
	    double vfrm = prinm*trigfreq*Math.pow(2,prescale);
	    // If both counts are zero, the previous framerate is kept rather than dividing by zero.
	    if (vexp+vfrm != 0) adjstate.framerate = 1/(vexp+vfrm);
	    adjstate.exposure = vexp*1000;
	    }
	// Balance is kept in thousandths. For example, target 1500 over reference 1000 gives 1500; a
	// zero reference gives 1000.
	if (is9P(submodel) && adjstate.cameraAndPixelFormat == 1 &&
          (v.vidimage.wb.mode & 0xFF) == 34)
	    for (int i = 0; i < 4; i++) adjstate.balance[i] =
		v.vidimage.wb.brightreference[0][i] != 0 ? IntX.round(1000*(double) v.vidimage.wb.brighttarget[0][i]/v.vidimage.wb.brightreference[0][i]) : 1000;
	//
	super.formatToCameraAndWidgets(cs, v);
	}
    ////////////
    ///
    protected void videoConfig(ImageObj imgobj) {
	SiliconVideo9001State scs = (SiliconVideo9001State) camstate;
	//
	super.videoConfig(imgobj);
	// The reinit flag is cleared even when the channel is closed, so no reopen is left pending.
	if (adjstate.camReInit != 0) {
	    if (pan_camctrl.isChannelOpen()) {
		pan_camctrl.closeCameraState(true);
		pan_camctrl.openCameraState(true);
		}
	    adjstate.camReInit = 0;
	}
	}


  // Camera state to camera edit format
  @Override
  void cameraToFormatAndWidgets(CameraState state, Kpxvidstate vstate) {
    SiliconVideo9001State histate = (SiliconVideo9001State) state;
    ImageVorkerVideoControl area = null;
    Object savedstate = null;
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
          savedstate = area.saveVideoState();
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

    if (area != null && savedstate != null) {
      area.restoreVideoState(savedstate);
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

    return 1/(exsync_setval*clksec*Math.pow(2,prinshift)+prin_clkcount_max);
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


    /**
     * Panel whose white-balance modes come from fixed calibration tables. Choosing a mode never
     * drives the camera; it only fills in image parameters.
     */
    class WhiteBalance9F002Panel extends WhiteBalance9M001Panel
    {
        public WhiteBalance9F002Panel(CameraControlPanel caps, Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo vorker, PIXCIDXXWhiteBalanceParms ipicwbps, int options) {
            // 0x1000 is always added to the caller's options, so callers cannot turn it off.
            super(caps, kpxlib, obj, vorker, ipicwbps, options | 0x1000);
        }
        /**
         * Always refuses, so choosing a mode here never changes camera state.
         */
        protected boolean setCameraMode(CameraState cs, CameraControlPanel cp, boolean remap) {
            return(false);
        }
        /**
         * Always reports no match, so no camera state is ever treated as equal to a mode of this
         * panel.
         */
        protected boolean compareCameraMode(CameraControlPanel cp, CameraState cs, CameraState dcs) {
            return(false);
        }
        /**
         * No mode has a camera state behind it; enumModeParms alone describes each mode.
         */
        protected CameraState enumModeCamera(int j) {
            return(null);
        }
        /**
         * Five labels, and _nctmodes() must return this array's length.
         */
        protected String[] _ctmodes() {
            return(new String[] { "Uncorrected", "6500\u00b0K", "5000\u00b0K", "4100\u00b0K", "2800\u00b0K" });
        }
        protected int _nctmodes() {
            return(5);
        }
        /**
         * Fills wbc0 for mode index j. Returns false only when j has no triplet. Any other index
         * returns true, even one that reaches the default case.
         */
        protected boolean enumModeParms(int j, PIXCIDXXWhiteBalanceParms.WBC wbc0) {
            if (indexToTriplet(j) == -1) {
                return(false);
            }
            // The triplet packs three bytes. Shift binds tighter than &, so 0x010203 gives cm 1,
            // tm 2, pm 3. indexToTriplet is called again for each byte, so it must return the same
            // value for the same j.
            int cm = indexToTriplet(j) >> 16 & 0xff;
            int tm = indexToTriplet(j) >> 8 & 0xff;
            int pm = indexToTriplet(j) >> 0 & 0xff;
            // A new Kpxvidimage on every call, so no setting from an earlier index carries over.
            wbc0.vidimage = new Kpxvidimage();
            // With 0x200 set, bp.arg[0] keeps the value of the new image. A pm outside 0 to 4 does
            // the same.
            if ((options & 0x200) == 0) {
                switch (pm) {
                case 0:
                    wbc0.vidimage.bp.arg[0] = 27;
                    break;
                case 1:
                    wbc0.vidimage.bp.arg[0] = 51;
                    break;
                case 2:
                    wbc0.vidimage.bp.arg[0] = 15;
                    break;
                case 3:
                    wbc0.vidimage.bp.arg[0] = 18;
                    break;
                case 4:
                    wbc0.vidimage.bp.arg[0] = 0;
                    break;
                default:
                    break;
                }
            }
            // Set before the switch because the even cases never assign cs.mode and must leave it
            // at 0. The switch key is cm * _ncqmodes() + tm. With _ncqmodes() of 2, cm 2 and tm 1
            // give case 5.
            wbc0.vidimage.cs.mode = 0;
            // Odd modes select color space mode 1, then share the settings of the even mode below
            switch (cm * (_ncqmodes()) + tm) {
            case 3:
                wbc0.vidimage.cs.mode = 1;
            case 2:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                // Only index [0] of each array is set here. The loop after the switch copies it to
                // both channels.
                wbc0.vidimage.wb.brightreference[0][0] = 3069;
                wbc0.vidimage.wb.brightreference[0][1] = 4730;
                wbc0.vidimage.wb.brightreference[0][2] = 3659;
                wbc0.vidimage.wb.brighttarget[0][0] = 4093;
                wbc0.vidimage.wb.brighttarget[0][1] = 4125;
                wbc0.vidimage.wb.brighttarget[0][2] = 4061;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                // Each coefficient is an exact multiple of 1/4096, for example 5851/4096 =
                // 1.428466796875, so the double holds it without rounding.
                wbc0.ccintorgb[1][1] = 1.428466796875;
                wbc0.ccintorgb[1][2] = -0.373291015625;
                wbc0.ccintorgb[1][3] = -0.10400390625;
                // Rows and columns 1 to 3 carry the matrix, and column 4 is always 0 in every
                // calibrated case.
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.326904296875;
                wbc0.ccintorgb[2][2] = 1.604248046875;
                wbc0.ccintorgb[2][3] = -0.255859375;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.135009765625;
                wbc0.ccintorgb[3][2] = -0.418212890625;
                wbc0.ccintorgb[3][3] = 1.5712890625;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 5:
                wbc0.vidimage.cs.mode = 1;
            case 4:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 3386;
                wbc0.vidimage.wb.brightreference[0][1] = 4715;
                wbc0.vidimage.wb.brightreference[0][2] = 2873;
                wbc0.vidimage.wb.brighttarget[0][0] = 4089;
                wbc0.vidimage.wb.brighttarget[0][1] = 4121;
                wbc0.vidimage.wb.brighttarget[0][2] = 4057;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.229736328125;
                wbc0.ccintorgb[1][2] = -0.309326171875;
                wbc0.ccintorgb[1][3] = 0.060546875;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.42529296875;
                wbc0.ccintorgb[2][2] = 1.5029296875;
                wbc0.ccintorgb[2][3] = -0.063232421875;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.2421875;
                wbc0.ccintorgb[3][2] = -0.4765625;
                wbc0.ccintorgb[3][3] = 1.694580078125;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 7:
                wbc0.vidimage.cs.mode = 1;
            case 6:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 3446;
                wbc0.vidimage.wb.brightreference[0][1] = 4654;
                wbc0.vidimage.wb.brightreference[0][2] = 2432;
                wbc0.vidimage.wb.brighttarget[0][0] = 4068;
                wbc0.vidimage.wb.brighttarget[0][1] = 4036;
                wbc0.vidimage.wb.brighttarget[0][2] = 3972;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.52392578125;
                wbc0.ccintorgb[1][2] = -0.652587890625;
                wbc0.ccintorgb[1][3] = 0.100341796875;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.658203125;
                wbc0.ccintorgb[2][2] = 1.697265625;
                wbc0.ccintorgb[2][3] = -0.01611328125;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.423583984375;
                wbc0.ccintorgb[3][2] = -0.57861328125;
                wbc0.ccintorgb[3][3] = 1.958740234375;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 9:
                wbc0.vidimage.cs.mode = 1;
            case 8:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 4392;
                wbc0.vidimage.wb.brightreference[0][1] = 4448;
                wbc0.vidimage.wb.brightreference[0][2] = 1948;
                wbc0.vidimage.wb.brighttarget[0][0] = 4121;
                wbc0.vidimage.wb.brighttarget[0][1] = 4153;
                wbc0.vidimage.wb.brighttarget[0][2] = 4217;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 0.8251953125;
                wbc0.ccintorgb[1][2] = -0.0751953125;
                wbc0.ccintorgb[1][3] = 0.06201171875;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.612548828125;
                wbc0.ccintorgb[2][2] = 1.369140625;
                wbc0.ccintorgb[2][3] = 0.067138671875;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.531494140625;
                wbc0.ccintorgb[3][2] = -0.734130859375;
                wbc0.ccintorgb[3][3] = 2.0;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            // Keys 0, 1 and any key outside 2 to 9 end here. wb.mode 0 and an identity matrix
            // leave the image uncorrected.
            default:
                wbc0.vidimage.cs.mode = 0;
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.saturation = 100;
                setIdentity(wbc0.ccintorgb);
                break;
            }
            // Only the calibrated cases set wb.mode to 3, so only they reach this copy. The
            // default skips it and leaves csintorgb as it was.
            if (wbc0.vidimage.wb.mode != 0) {
                LinearAlgebra.copy(wbc0.ccintorgb, wbc0.csintorgb);
            }
            // Must run after the switch, because it reads the row-0 values that the cases set. It
            // copies them to channels 0 and 1. For gamma and darkreference, element [0][0] is also
            // spread to all three components. In the default case the bright and dark arrays are
            // never assigned, so whatever the new image holds is what gets copied.
            for (int cn = 0; cn < 2; cn += 1) {
                wbc0.vidimage.wb.gamma[cn][0] =
                    wbc0.vidimage.wb.gamma[cn][1] =
                    wbc0.vidimage.wb.gamma[cn][2] = wbc0.vidimage.wb.gamma[0][0];
                wbc0.vidimage.wb.darkreference[cn][0] =
                    wbc0.vidimage.wb.darkreference[cn][1] =
                    wbc0.vidimage.wb.darkreference[cn][2] = wbc0.vidimage.wb.darkreference[0][0];
                wbc0.vidimage.wb.brighttarget[cn][0] = wbc0.vidimage.wb.brighttarget[0][0];
                wbc0.vidimage.wb.brighttarget[cn][1] = wbc0.vidimage.wb.brighttarget[0][1];
                wbc0.vidimage.wb.brighttarget[cn][2] = wbc0.vidimage.wb.brighttarget[0][2];
                wbc0.vidimage.wb.brightreference[cn][0] = wbc0.vidimage.wb.brightreference[0][0];
                wbc0.vidimage.wb.brightreference[cn][1] = wbc0.vidimage.wb.brightreference[0][1];
                wbc0.vidimage.wb.brightreference[cn][2] = wbc0.vidimage.wb.brightreference[0][2];
            }
            return(true);
        }
    }

    /**
     * Same layout as WhiteBalance9F002Panel: five labels, no camera modes and four calibrated
     * pairs. Only the numbers in the tables differ.
     */
    class WhiteBalance9J001Panel extends WhiteBalance9M001Panel
    {
        public WhiteBalance9J001Panel(CameraControlPanel caps, Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo vorker, PIXCIDXXWhiteBalanceParms ipicwbps, int options) {
            // As in WhiteBalance9F002Panel, 0x1000 is always added to the caller's options.
            super(caps, kpxlib, obj, vorker, ipicwbps, options | 0x1000);
        }
        protected boolean setCameraMode(CameraState cs, CameraControlPanel cp, boolean remap) {
            return(false);
        }
        protected boolean compareCameraMode(CameraControlPanel cp, CameraState cs, CameraState dcs) {
            return(false);
        }
        protected CameraState enumModeCamera(int j) {
            return(null);
        }
        protected String[] _ctmodes() {
            return(new String[] { "Uncorrected", "6500\u00b0K", "5000\u00b0K", "4100\u00b0K", "2800\u00b0K" });
        }
        protected int _nctmodes() {
            return(5);
        }
        /**
         * Same steps as WhiteBalance9F002Panel.enumModeParms. The triplet is unpacked the same
         * way, pm selects bp.arg[0] unless 0x200 is set, and the key cm * _ncqmodes() + tm picks a
         * table.
         */
        protected boolean enumModeParms(int j, PIXCIDXXWhiteBalanceParms.WBC wbc0) {
            if (indexToTriplet(j) == -1) {
                return(false);
            }
            int cm = indexToTriplet(j) >> 16 & 0xff;
            int tm = indexToTriplet(j) >> 8 & 0xff;
            int pm = indexToTriplet(j) >> 0 & 0xff;
            wbc0.vidimage = new Kpxvidimage();
            if ((options & 0x200) == 0) {
                switch (pm) {
                case 0:
                    wbc0.vidimage.bp.arg[0] = 27;
                    break;
                case 1:
                    wbc0.vidimage.bp.arg[0] = 51;
                    break;
                case 2:
                    wbc0.vidimage.bp.arg[0] = 15;
                    break;
                case 3:
                    wbc0.vidimage.bp.arg[0] = 18;
                    break;
                case 4:
                    wbc0.vidimage.bp.arg[0] = 0;
                    break;
                default:
                    break;
                }
            }
            // Set before the switch because the even cases never assign cs.mode and must leave it
            // at 0.
            wbc0.vidimage.cs.mode = 0;
            // Odd modes select color space mode 1, then share the settings of the even mode below
            switch (cm * (_ncqmodes()) + tm) {
            case 3:
                wbc0.vidimage.cs.mode = 1;
            case 2:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                // Only index [0] is set. The loop after the switch copies it to both channels and,
                // for gamma and darkreference, to all three components.
                wbc0.vidimage.wb.brightreference[0][0] = 2781;
                wbc0.vidimage.wb.brightreference[0][1] = 4633;
                wbc0.vidimage.wb.brightreference[0][2] = 4559;
                wbc0.vidimage.wb.brighttarget[0][0] = 4088;
                wbc0.vidimage.wb.brighttarget[0][1] = 4056;
                wbc0.vidimage.wb.brighttarget[0][2] = 4120;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.41259765625;
                wbc0.ccintorgb[1][2] = -0.32177734375;
                wbc0.ccintorgb[1][3] = -0.10498046875;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.177734375;
                wbc0.ccintorgb[2][2] = 1.879638671875;
                wbc0.ccintorgb[2][3] = -0.6953125;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.01220703125;
                wbc0.ccintorgb[3][2] = -0.4189453125;
                wbc0.ccintorgb[3][3] = 1.434814453125;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 5:
                wbc0.vidimage.cs.mode = 1;
            case 4:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 3230;
                wbc0.vidimage.wb.brightreference[0][1] = 4650;
                wbc0.vidimage.wb.brightreference[0][2] = 3601;
                wbc0.vidimage.wb.brighttarget[0][0] = 4088;
                wbc0.vidimage.wb.brighttarget[0][1] = 4120;
                wbc0.vidimage.wb.brighttarget[0][2] = 4056;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.10693359375;
                wbc0.ccintorgb[1][2] = -0.095703125;
                wbc0.ccintorgb[1][3] = -0.00927734375;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.11279296875;
                wbc0.ccintorgb[2][2] = 1.45849609375;
                wbc0.ccintorgb[2][3] = -0.344482421875;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = 0.03857421875;
                wbc0.ccintorgb[3][2] = -0.431640625;
                wbc0.ccintorgb[3][3] = 1.383056640625;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 7:
                wbc0.vidimage.cs.mode = 1;
            case 6:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 3465;
                wbc0.vidimage.wb.brightreference[0][1] = 4613;
                wbc0.vidimage.wb.brightreference[0][2] = 3034;
                wbc0.vidimage.wb.brighttarget[0][0] = 4119;
                wbc0.vidimage.wb.brighttarget[0][1] = 4087;
                wbc0.vidimage.wb.brighttarget[0][2] = 4023;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.43896484375;
                wbc0.ccintorgb[1][2] = -0.398193359375;
                wbc0.ccintorgb[1][3] = -0.03955078125;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.420166015625;
                wbc0.ccintorgb[2][2] = 1.834228515625;
                wbc0.ccintorgb[2][3] = -0.41357421875;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.08056640625;
                wbc0.ccintorgb[3][2] = -0.486328125;
                wbc0.ccintorgb[3][3] = 1.561279296875;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 9:
                wbc0.vidimage.cs.mode = 1;
            case 8:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 4788;
                wbc0.vidimage.wb.brightreference[0][1] = 4094;
                wbc0.vidimage.wb.brightreference[0][2] = 2048;
                wbc0.vidimage.wb.brighttarget[0][0] = 4093;
                wbc0.vidimage.wb.brighttarget[0][1] = 4061;
                wbc0.vidimage.wb.brighttarget[0][2] = 3997;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.005859375;
                wbc0.ccintorgb[1][2] = 0.005859375;
                wbc0.ccintorgb[1][3] = -0.011474609375;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.368408203125;
                wbc0.ccintorgb[2][2] = 1.578125;
                wbc0.ccintorgb[2][3] = -0.209716796875;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.089111328125;
                wbc0.ccintorgb[3][2] = -0.81103515625;
                wbc0.ccintorgb[3][3] = 1.900390625;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            // Keys 0, 1 and any key outside 2 to 9 give the uncorrected identity setting with
            // wb.mode 0.
            default:
                wbc0.vidimage.cs.mode = 0;
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.saturation = 100;
                setIdentity(wbc0.ccintorgb);
                break;
            }
            // Only the calibrated cases, all with wb.mode 3, reach this copy.
            if (wbc0.vidimage.wb.mode != 0) {
                LinearAlgebra.copy(wbc0.ccintorgb, wbc0.csintorgb);
            }
            // Must follow the switch, since it copies the row-0 values set there into channels 0
            // and 1.
            for (int cn = 0; cn < 2; cn += 1) {
                wbc0.vidimage.wb.gamma[cn][0] =
                    wbc0.vidimage.wb.gamma[cn][1] =
                    wbc0.vidimage.wb.gamma[cn][2] = wbc0.vidimage.wb.gamma[0][0];
                wbc0.vidimage.wb.darkreference[cn][0] =
                    wbc0.vidimage.wb.darkreference[cn][1] =
                    wbc0.vidimage.wb.darkreference[cn][2] = wbc0.vidimage.wb.darkreference[0][0];
                wbc0.vidimage.wb.brighttarget[cn][0] = wbc0.vidimage.wb.brighttarget[0][0];
                wbc0.vidimage.wb.brighttarget[cn][1] = wbc0.vidimage.wb.brighttarget[0][1];
                wbc0.vidimage.wb.brighttarget[cn][2] = wbc0.vidimage.wb.brighttarget[0][2];
                wbc0.vidimage.wb.brightreference[cn][0] = wbc0.vidimage.wb.brightreference[0][0];
                wbc0.vidimage.wb.brightreference[cn][1] = wbc0.vidimage.wb.brightreference[0][1];
                wbc0.vidimage.wb.brightreference[cn][2] = wbc0.vidimage.wb.brightreference[0][2];
            }
            // True here even when the key fell to the default case.
            return(true);
        }
    }




  //=============================================================================
  // CLASS: WhiteBalance9N001Panel -- Panel for SiliconVideo 9001 white balance.
  //=============================================================================


  class WhiteBalance9N001Panel extends WhiteBalance9M001Panel {


    public WhiteBalance9N001Panel(CameraControlPanel ccpanel, Kpxlib _kpxlib,
                          VideoImageObj vidimgobj, ImageVorkerVideo vWorker,
                          PIXCIDXXWhiteBalanceParms wbparms, int flags) {
      // Bit 0x1000 is always added, whatever flags the caller passes.
      super(ccpanel, _kpxlib, vidimgobj, vWorker, wbparms,
                flags | 0x1000);
    }


    /**
     * This panel never drives the camera. Every mode reports no camera change, and all correction
     * comes from the parameters built in enumModeParms.
     */
    @Override
    protected boolean setCameraMode(CameraState c,
                                    CameraControlPanel ccpanel,
                                    boolean force)
    {
      return false;
    }

    /**
     * Returning false for every pair means no two modes are reported as having equal camera
     * settings.
     */
    @Override
    protected boolean compareCameraMode(CameraControlPanel ccpanel,
                                        CameraState c0, CameraState c1)
    {
      return false;
    }

    @Override
    protected CameraState enumModeCamera(int cmode) {
      // Returning null for every mode means no mode carries camera settings to apply.
      return null;
    }

    /**
     * There are five labels, in index order, and _nctmodes() must return this array's length.
     */
    @Override
    protected String[] _ctmodes() {
      return new String[]{"Uncorrected", "6500\u00b0K", "5000\u00b0K", "4100\u00b0K", "2800\u00b0K"};
    }

    @Override
    protected int _nctmodes() { return 5; }

    @Override
    protected boolean enumModeParms(int cmode, PIXCIDXXWhiteBalanceParms.WBC wbc) {
      if (indexToTriplet(cmode) == (-1)) return false;
      // indexToTriplet packs three selectors into one int: bits 16-23 hold ccmode, bits 8-15
      // cqmode and bits 0-7 bmode. For example, 0x010203 gives ccmode 1, cqmode 2 and bmode 3. A
      // result of -1 means the index maps to no preset, so no parameters are written.
      int ccmode = (indexToTriplet(cmode) >> 16) & 0xFF;
      int cqmode = (indexToTriplet(cmode) >> 8) & 0xFF;
      int bmode  = (indexToTriplet(cmode) >> 0) & 0xFF;
      // A fresh Kpxvidimage is built on every call. Any field a branch does not set keeps its
      // constructor value rather than a value left over from the previously selected mode.
      wbc.vidimage = new Kpxvidimage();
      // When option bit 0x200 is set, bp.arg[0] is not written and keeps its constructed value. A
      // bmode outside 0-4 also leaves it unchanged.
      if ((options & 0x200) == 0)
        switch(bmode) {
        case 0: wbc.vidimage.bp.arg[0] = 27;
        break;

        case 1: wbc.vidimage.bp.arg[0] = 51;
        break;

        case 2: wbc.vidimage.bp.arg[0] = 15;
        break;

        case 3: wbc.vidimage.bp.arg[0] = 18;
        break;

        case 4: wbc.vidimage.bp.arg[0] = 0;
        break;
        }
      // cs.mode is cleared before the switch so that even keys and the default leave it at 0. Only
      // the odd key of a pair changes it.
      wbc.vidimage.cs.mode = 0;
      // The key is ccmode*_ncqmodes()+cqmode, and presets come in pairs of keys. The odd key of
      // each pair sets cs.mode to 1 and then falls through to the even key, which sets everything
      // else. The odd case must stay directly above its even partner, and the even case must end
      // in break.
      switch(ccmode*_ncqmodes() + cqmode) {
      case 3: // 6500K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 2:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 3074; // r
          wbc.vidimage.wb.brightreference[0][1] = 4522; // g
          wbc.vidimage.wb.brightreference[0][2] = 4556; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4126; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4094; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4030; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          // Only indices 1 to 4 of ccintorgb are written. Column 4 is zero in every preset.
          wbc.ccintorgb[1][1] = 1.473388671875;
          wbc.ccintorgb[1][2] = -0.320312500000;
          wbc.ccintorgb[1][3] = -0.192626953125;
          wbc.ccintorgb[1][4] = 0.000000000000;
          wbc.ccintorgb[2][1] = -0.253417968750;
          wbc.ccintorgb[2][2] = 2.000000000000;
          wbc.ccintorgb[2][3] = -0.762451171875;
          wbc.ccintorgb[2][4] = 0.000000000000;
          wbc.ccintorgb[3][1] = -0.045410156250;
          wbc.ccintorgb[3][2] = -0.549804687500;
          wbc.ccintorgb[3][3] = 1.627197265625;
          wbc.ccintorgb[3][4] = 0.000000000000;
          wbc.saturation = 100;
          break;
      case 5: // 5000K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 4:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 3503; // r
          wbc.vidimage.wb.brightreference[0][1] = 4491; // g
          wbc.vidimage.wb.brightreference[0][2] = 3612; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4078; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4110; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4046; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] = 1.294433593750;
          wbc.ccintorgb[1][2] = -0.215087890625;
          wbc.ccintorgb[1][3] = -0.092285156250;
          wbc.ccintorgb[1][4] = 0.000000000000;
          wbc.ccintorgb[2][1] = -0.239013671875;
          wbc.ccintorgb[2][2] = 1.620117187500;
          wbc.ccintorgb[2][3] = -0.365478515625;
          wbc.ccintorgb[2][4] = 0.000000000000;
          wbc.ccintorgb[3][1] = -0.098632812500;
          wbc.ccintorgb[3][2] = -0.634277343750;
          wbc.ccintorgb[3][3] = 1.686279296875;
          wbc.ccintorgb[3][4] = 0.000000000000;
          wbc.saturation = 100;
          break;
      case 7: // 4100K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 6:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 3557; // r
          wbc.vidimage.wb.brightreference[0][1] = 4569; // g
          wbc.vidimage.wb.brightreference[0][2] = 3446; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4109; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4141; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4205; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] = 1.552978515625;
          wbc.ccintorgb[1][2] = -0.472167968750;
          wbc.ccintorgb[1][3] = -0.104736328125;
          wbc.ccintorgb[1][4] = 0.000000000000;
          wbc.ccintorgb[2][1] = -0.482666015625;
          wbc.ccintorgb[2][2] = 1.874267578125;
          wbc.ccintorgb[2][3] = -0.374023437500;
          wbc.ccintorgb[2][4] = 0.000000000000;
          wbc.ccintorgb[3][1] = -0.218261718750;
          wbc.ccintorgb[3][2] = -0.608154296875;
          wbc.ccintorgb[3][3] = 1.798339843750;
          wbc.ccintorgb[3][4] = 0.000000000000;
          wbc.saturation = 100;
          break;
      case 9: // 2800K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 8:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 4738; // r
          wbc.vidimage.wb.brightreference[0][1] = 4104; // g
          wbc.vidimage.wb.brightreference[0][2] = 2642; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4101; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4133; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4197; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] = 1.090576171875;
          wbc.ccintorgb[1][2] = -0.045654296875;
          wbc.ccintorgb[1][3] = -0.015136718750;
          wbc.ccintorgb[1][4] = 0.000000000000;
          wbc.ccintorgb[2][1] = -0.547851562500;
          wbc.ccintorgb[2][2] = 1.738525390625;
          wbc.ccintorgb[2][3] = -0.179687500000;
          wbc.ccintorgb[2][4] = 0.000000000000;
          wbc.ccintorgb[3][1] = -0.292236328125;
          wbc.ccintorgb[3][2] = -0.729980468750;
          wbc.ccintorgb[3][3] = 1.886962890625;
          wbc.ccintorgb[3][4] = 0.000000000000;
          wbc.saturation = 100;
          break;
      // Keys with no preset, including a cqmode or ccmode beyond the tables, fall here. The result
      // is an identity matrix with white balance off, and the method still returns true.
      default: // UNCORRECTED
      wbc.vidimage.cs.mode = 0;
      wbc.vidimage.cs.order = 1;
      wbc.vidimage.wb.mode = 0;
      wbc.vidimage.wb.gamma[0][0] = 1000;
      wbc.saturation = 100;
      setIdentity(wbc.ccintorgb);
      break;
      }

      // csintorgb receives the matrix only when a correcting preset was chosen. In the uncorrected
      // case csintorgb is left exactly as the caller passed it.
      if (wbc.vidimage.wb.mode != 0)
        LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

      // Replicate the first channel's settings into all channels
      for (int cc = 0; cc < 2; cc++) {
        // Row 0 must already be filled by the switch, because every row is copied from it. The
        // cc=0 pass copies row 0 onto itself. Only rows 0 and 1 are filled.
        wbc.vidimage.wb.gamma[cc][2] = wbc.vidimage.wb.gamma[cc][1] = wbc.vidimage.wb.gamma[cc][0] = wbc.vidimage.wb.gamma[0][0];
        wbc.vidimage.wb.darkreference[cc][2] = wbc.vidimage.wb.darkreference[cc][1] = wbc.vidimage.wb.darkreference[cc][0] = wbc.vidimage.wb.darkreference[0][0];

        wbc.vidimage.wb.brighttarget[cc][0] = wbc.vidimage.wb.brighttarget[0][0];
        wbc.vidimage.wb.brighttarget[cc][1] = wbc.vidimage.wb.brighttarget[0][1];
        wbc.vidimage.wb.brighttarget[cc][2] = wbc.vidimage.wb.brighttarget[0][2];
        wbc.vidimage.wb.brightreference[cc][0] = wbc.vidimage.wb.brightreference[0][0];
        wbc.vidimage.wb.brightreference[cc][1] =  wbc.vidimage.wb.brightreference[0][1];
        wbc.vidimage.wb.brightreference[cc][2] =  wbc.vidimage.wb.brightreference[0][2];
      }

      return true;
    }


  } // CLASS: WhiteBalance9N001Panel





  //=============================================================================
  // CLASS: WhiteBalance9P001Panel -- Panel for SiliconVideo 9001 white balance.
  //=============================================================================


  class WhiteBalance9P001Panel extends WhiteBalance9M001Panel {


    public WhiteBalance9P001Panel(CameraControlPanel ccpanel, Kpxlib _kpxlib,
                          VideoImageObj vidimgobj, ImageVorkerVideo vWorker,
                          PIXCIDXXWhiteBalanceParms wbparms, int flags) {
      // Bit 0x1000 is always added, whatever flags the caller passes.
      super(ccpanel, _kpxlib, vidimgobj, vWorker, wbparms,
                flags | 0x1000);
    }


    /**
     * This builds the camera-side analog gains for a preset. It returns null for an unmapped index
     * and for any key without gains.
     */
    @Override
    protected CameraState enumModeCamera(int cmode) {
      SiliconVideo9001State c = new SiliconVideo9001State
                (false, false, false, false, false, false, false, false);
      if (indexToTriplet(cmode) == (-1)) return null;
      int ccmode = (indexToTriplet(cmode) >> 16) & 0xFF;
      int cqmode = (indexToTriplet(cmode) >> 8) & 0xFF;
      int bmode  = (indexToTriplet(cmode) >> 0) & 0xFF;
      // Both keys of a pair get identical camera gains, because the odd/even difference applies
      // only to cs.mode in enumModeParms.
      switch(ccmode*_ncqmodes() + cqmode) {
      case 2: // 6500K
      case 3:
          // Elements 0 and 3 stay at 1.023 in every preset, and only elements 1 and 2 vary. The
          // built-in colour gain is disabled so that only these values apply.
          c.anagainrgb[0] = 1.023;
          c.anagainrgb[1] = 5.460025441274752;
          c.anagainrgb[2] = 3.5218251811136247;
          c.anagainrgb[3] = 1.023;
          c.enableColorGain = 0;
          break;
      case 4: // 5000K
      case 5:
          c.anagainrgb[0] = 1.023;
          c.anagainrgb[1] = 6.547178687726607;
          c.anagainrgb[2] = 3.5218251811136247;
          c.anagainrgb[3] = 1.023;
          c.enableColorGain = 0;
          break;
      case 6: // 4100K
      case 7:
          c.anagainrgb[0] = 1.023;
          c.anagainrgb[1] = 7.0436503622272495;
          c.anagainrgb[2] = 1.023;
          c.anagainrgb[3] = 1.023;
          c.enableColorGain = 0;
          break;
      // Keys 8 and 9 also land here, because this panel defines no 2800K camera preset.
      default: // UNCORRECTED
      return null;
      }

      return c;
    }


    @Override
    protected boolean enumModeParms(int cmode, PIXCIDXXWhiteBalanceParms.WBC wbc) {
      if (indexToTriplet(cmode) == (-1)) return false;
      int ccmode = (indexToTriplet(cmode) >> 16) & 0xFF;
      int cqmode = (indexToTriplet(cmode) >> 8) & 0xFF;
      int bmode  = (indexToTriplet(cmode) >> 0) & 0xFF;
      // A fresh Kpxvidimage is built on every call, so fields not set below keep their constructor
      // values.
      wbc.vidimage = new Kpxvidimage();
      // When option bit 0x200 is set, or bmode is outside 0-4, bp.arg[0] keeps its constructed
      // value.
      if ((options & 0x200) == 0)
        switch(bmode) {
        case 0: wbc.vidimage.bp.arg[0] = 27;
        break;

        case 1: wbc.vidimage.bp.arg[0] = 51;
        break;

        case 2: wbc.vidimage.bp.arg[0] = 15;
        break;

        case 3: wbc.vidimage.bp.arg[0] = 18;
        break;

        case 4: wbc.vidimage.bp.arg[0] = 0;
        break;
        }
      wbc.vidimage.cs.mode = 0;
      // There are three presets here, and keys 8 and 9 fall to the uncorrected default. The
      // pairing and fall-through rules are the same as in enumModeParms above: the odd key sets
      // cs.mode and then shares its partner's settings.
      switch(ccmode*_ncqmodes() + cqmode) {
      case 3: // 6500K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 2:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 4027; // r
          wbc.vidimage.wb.brightreference[0][1] = 4094; // g
          wbc.vidimage.wb.brightreference[0][2] = 4249; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4122; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4090; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4026; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] =  1.1173495054244995;
          wbc.ccintorgb[1][2] =  -0.08562912791967392;
          wbc.ccintorgb[1][3] =  -0.038857463747262955;
          wbc.ccintorgb[1][4] =  0.000000000000;
          wbc.ccintorgb[2][1] =  -0.35889866948127747;
          wbc.ccintorgb[2][2] =  1.8392184972763062;
          wbc.ccintorgb[2][3] =  -0.4870758056640625;
          wbc.ccintorgb[2][4] =  0.000000000000;
          wbc.ccintorgb[3][1] =  -0.1488683968782425;
          wbc.ccintorgb[3][2] =  -0.6458606123924255;
          wbc.ccintorgb[3][3] =  1.848236083984375;
          wbc.ccintorgb[3][4] =  0.000000000000;
          wbc.saturation = 100;
          break;
      case 5: // 5000K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 4:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 4161; // r
          wbc.vidimage.wb.brightreference[0][1] = 4129; // g
          wbc.vidimage.wb.brightreference[0][2] = 4062; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4102; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4134; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4198; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] =  1.3283753395080566;
          wbc.ccintorgb[1][2] =  -0.4449349641799927;
          wbc.ccintorgb[1][3] =  0.11894731968641281;
          wbc.ccintorgb[1][4] =  0.000000000000;
          wbc.ccintorgb[2][1] =  -0.49141553044319153;
          wbc.ccintorgb[2][2] =  1.7423268556594849;
          wbc.ccintorgb[2][3] =  -0.24308933317661285;
          wbc.ccintorgb[2][4] =  0.000000000000;
          wbc.ccintorgb[3][1] =  -0.22680892050266266;
          wbc.ccintorgb[3][2] =  -0.7464291453361511;
          wbc.ccintorgb[3][3] =  1.926698923110962;
          wbc.ccintorgb[3][4] =  0.000000000000;
          wbc.saturation = 100;
          break;
      case 7: // 4100K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 6:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 4143; // r
          wbc.vidimage.wb.brightreference[0][1] = 4111; // g
          wbc.vidimage.wb.brightreference[0][2] = 3900; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4126; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4094; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4030; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] =  0.930664062500;
          wbc.ccintorgb[1][2] =  0.177734375000;
          wbc.ccintorgb[1][3] =  -0.116699218750;
          wbc.ccintorgb[1][4] =  0.000000000000;
          wbc.ccintorgb[2][1] =  -0.523681640625;
          wbc.ccintorgb[2][2] =  1.994628906250;
          wbc.ccintorgb[2][3] =  -0.455810546875;
          wbc.ccintorgb[2][4] =  0.000000000000;
          wbc.ccintorgb[3][1] =  -0.478027343750;
          wbc.ccintorgb[3][2] =  -1.103271484375;
          wbc.ccintorgb[3][3] =  2.524658203125;
          wbc.ccintorgb[3][4] =  0.000000000000;
          wbc.saturation = 100;
          break;
      default: // UNCORRECTED
                wbc.vidimage.cs.mode = 0;
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 0;
                wbc.vidimage.wb.gamma[0][0] = 1000;
                wbc.saturation = 100;
                setIdentity(wbc.ccintorgb);
                break;
      }

      // csintorgb is replaced only for correcting presets. The uncorrected default leaves it
      // untouched.
      if (wbc.vidimage.wb.mode != 0)
        LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

      // Replicate the first channel's settings into all channels
      for (int cc = 0; cc < 2; cc++) {
        // Row 0 must be filled before this loop, because rows 0 and 1 are both copied from it.
        wbc.vidimage.wb.gamma[cc][2] = wbc.vidimage.wb.gamma[cc][1] = wbc.vidimage.wb.gamma[cc][0] = wbc.vidimage.wb.gamma[0][0];
        wbc.vidimage.wb.darkreference[cc][2] = wbc.vidimage.wb.darkreference[cc][1] = wbc.vidimage.wb.darkreference[cc][0] = wbc.vidimage.wb.darkreference[0][0];

        wbc.vidimage.wb.brighttarget[cc][0] = wbc.vidimage.wb.brighttarget[0][0];
        wbc.vidimage.wb.brighttarget[cc][1] = wbc.vidimage.wb.brighttarget[0][1];
        wbc.vidimage.wb.brighttarget[cc][2] = wbc.vidimage.wb.brighttarget[0][2];
        wbc.vidimage.wb.brightreference[cc][0] = wbc.vidimage.wb.brightreference[0][0];
        wbc.vidimage.wb.brightreference[cc][1] =  wbc.vidimage.wb.brightreference[0][1];
        wbc.vidimage.wb.brightreference[cc][2] =  wbc.vidimage.wb.brightreference[0][2];
      }

      return true;
    }


  } // CLASS: WhiteBalance9P001Panel

	/**
	 * Supplies fixed white balance, color matrix and analog gain presets for each mode index on
	 * top of PIXCIDXXWhiteBalance3Panel.
	 * White balance for the 9001 camera. It sets four analog color gains, each offset by
	 * anagaingang.
	 */
	class WhiteBalance9M001Panel
	extends PIXCIDXXWhiteBalance3Panel
	{
		/**
		 * Starts false and is set only through okToExportCameraToFormat(); nothing shown clears
		 * it.
		 * When true, every applied state is also passed to exportCameraToFormat.
		 */
		boolean okToExportCameraToFormat = false;//set true to also export the camera state to the format

		public WhiteBalance9M001Panel(CameraControlPanel ccpanel,
				Kpxlib kpxlib,
				VideoImageObj imageobj,
				ImageVorkerVideo imagevorker,
				PIXCIDXXWhiteBalanceParms vparms,
				int options)
		{
			// Bit 0x1000 is always added to the caller's options.
			super(ccpanel, kpxlib, imageobj, imagevorker, vparms, options | 0x1000);
		}

		protected void okToExportCameraToFormat()
		{
			okToExportCameraToFormat = true;
		}
		
		@Override
		protected boolean
		enumModeParms(
				int index, PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			int pxmode;
			int camera;
			int format;
			
			// -1 from indexToTriplet means the index has no entry. The enumeration ends with false
			// before any field of wbc is touched.
			if (indexToTriplet(index) == -1)
				return false;
			// the triplet packs pixel mode, camera mode and bayer format into one int
			pxmode = (indexToTriplet(index) >> 16) & 0x00ff;
			camera = (indexToTriplet(index) >> 8) & 0x00ff;
			format = (indexToTriplet(index) >> 0) & 0x00ff;
			wbc.vidimage = new Kpxvidimage();
			// Without braces this test governs only the format switch. With bit 0x200 set, or for
			// a format outside 0 to 4, bp.arg[0] keeps whatever the fresh Kpxvidimage holds.
			if ((options & 0x200) == 0)
			switch (format) {
			case 0:
				wbc.vidimage.bp.arg[0] = 27;
				break;
			case 1:
				wbc.vidimage.bp.arg[0] = 51;
				break;
			case 2:
			 	wbc.vidimage.bp.arg[0] = 15;
				break;
			case 3:
				wbc.vidimage.bp.arg[0] = 18;
				break;
			case 4:
				wbc.vidimage.bp.arg[0] = 0;
				break;
			}

			// Reset before the switch so that only the odd keys end up with cs.mode 1.
			wbc.vidimage.cs.mode = 0;
			// The key is pxmode * _ncqmodes() + camera, so the format byte never selects a preset.
			// Keys 2 to 7 come in pairs: each odd key repeats the even key below it and only adds
			// cs.mode = 1. Any other key falls to the identity default, yet the method still
			// returns true.
			switch (pxmode*_ncqmodes()+camera) {
			case 2:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3752;
				wbc.vidimage.wb.brightreference[0][1] = 4249;
				wbc.vidimage.wb.brightreference[0][2] = 4552;
				wbc.vidimage.wb.brighttarget[0][0] = 4104;
				wbc.vidimage.wb.brighttarget[0][1] = 4136;
				wbc.vidimage.wb.brighttarget[0][2] = 4200;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				// Only rows and columns 1 to 3 carry coefficients, and column 4 is set to zero in
				// every row.
				wbc.ccintorgb[1][1] =  0.913060188293457;
				wbc.ccintorgb[1][2] =  0.16481414437294006;
				wbc.ccintorgb[1][3] = -0.09871100634336472;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.2909007668495178;
				wbc.ccintorgb[2][2] =  1.5897233486175537;
				wbc.ccintorgb[2][3] = -0.29103735089302063;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] =  0.014785661362111568;
				wbc.ccintorgb[3][2] = -0.5673654675483704;
				wbc.ccintorgb[3][3] =  1.5671429634094238;
				wbc.ccintorgb[3][4] =  0.0;
				// Saturation is 100 for every key, including the default.
				wbc.saturation = 100;
				break;
			case 3:
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3752;
				wbc.vidimage.wb.brightreference[0][1] = 4249;
				wbc.vidimage.wb.brightreference[0][2] = 4552;
				wbc.vidimage.wb.brighttarget[0][0] = 4104;
				wbc.vidimage.wb.brighttarget[0][1] = 4136;
				wbc.vidimage.wb.brighttarget[0][2] = 4200;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  0.913060188293457;
				wbc.ccintorgb[1][2] =  0.16481414437294006;
				wbc.ccintorgb[1][3] = -0.09871100634336472;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.2909007668495178;
				wbc.ccintorgb[2][2] =  1.5897233486175537;
				wbc.ccintorgb[2][3] = -0.29103735089302063;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] =  0.014785661362111568;
				wbc.ccintorgb[3][2] = -0.5673654675483704;
				wbc.ccintorgb[3][3] =  1.5671429634094238;
				wbc.ccintorgb[3][4] =  0.0;
				wbc.saturation = 100;
				break;
			case 4:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3976;
				wbc.vidimage.wb.brightreference[0][1] = 4172;
				wbc.vidimage.wb.brightreference[0][2] = 4265;
				wbc.vidimage.wb.brighttarget[0][0] = 4094;
				wbc.vidimage.wb.brighttarget[0][1] = 4126;
				wbc.vidimage.wb.brighttarget[0][2] = 4190;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  1.1536431312561035;
				wbc.ccintorgb[1][2] = -0.14004488289356232;
				wbc.ccintorgb[1][3] = -0.03464061766862869;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.40494588017463684;
				wbc.ccintorgb[2][2] =  1.5862089395523071;
				wbc.ccintorgb[2][3] = -0.17413128912448883;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] = -0.014523418620228767;
				wbc.ccintorgb[3][2] = -0.585588812828064;
				wbc.ccintorgb[3][3] =  1.6185801029205322;
				wbc.ccintorgb[3][4] =  0.0;
				wbc.saturation = 100;
				break;
			case 5:
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3976;
				wbc.vidimage.wb.brightreference[0][1] = 4172;
				wbc.vidimage.wb.brightreference[0][2] = 4265;
				wbc.vidimage.wb.brighttarget[0][0] = 4094;
				wbc.vidimage.wb.brighttarget[0][1] = 4126;
				wbc.vidimage.wb.brighttarget[0][2] = 4190;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  1.1536431312561035;
				wbc.ccintorgb[1][2] = -0.14004488289356232;
				wbc.ccintorgb[1][3] = -0.03464061766862869;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.40494588017463684;
				wbc.ccintorgb[2][2] =  1.5862089395523071;
				wbc.ccintorgb[2][3] = -0.17413128912448883;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] = -0.014523418620228767;
				wbc.ccintorgb[3][2] = -0.585588812828064;
				wbc.ccintorgb[3][3] =  1.6185801029205322;
				wbc.ccintorgb[3][4] =  0.0;
				wbc.saturation = 100;
				break;
			case 6:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4162;
				wbc.vidimage.wb.brightreference[0][1] = 4154;
				wbc.vidimage.wb.brightreference[0][2] = 3969;
				wbc.vidimage.wb.brighttarget[0][0] = 4120;
				wbc.vidimage.wb.brighttarget[0][1] = 4152;
				wbc.vidimage.wb.brighttarget[0][2] = 4088;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  0.8476073145866394;
				wbc.ccintorgb[1][2] =  0.3286302983760834;
				wbc.ccintorgb[1][3] = -0.18174847960472107;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.46130868792533875;
				wbc.ccintorgb[2][2] =  1.7701343297958374;
				wbc.ccintorgb[2][3] = -0.2898292541503906;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] = -0.09669580310583115;
				wbc.ccintorgb[3][2] = -1.0197705030441284;
				wbc.ccintorgb[3][3] =  2.0331051349639893;
				wbc.ccintorgb[3][4] =  0.0;
				wbc.saturation = 100;
				break;
			case 7:
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4162;
				wbc.vidimage.wb.brightreference[0][1] = 4154;
				wbc.vidimage.wb.brightreference[0][2] = 3969;
				wbc.vidimage.wb.brighttarget[0][0] = 4120;
				wbc.vidimage.wb.brighttarget[0][1] = 4152;
				wbc.vidimage.wb.brighttarget[0][2] = 4088;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  0.8476073145866394;
				wbc.ccintorgb[1][2] =  0.3286302983760834;
				wbc.ccintorgb[1][3] = -0.18174847960472107;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.46130868792533875;
				wbc.ccintorgb[2][2] =  1.7701343297958374;
				wbc.ccintorgb[2][3] = -0.2898292541503906;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] = -0.09669580310583115;
				wbc.ccintorgb[3][2] = -1.0197705030441284;
				wbc.ccintorgb[3][3] =  2.0331051349639893;
				wbc.ccintorgb[3][4] =  0.0;
				wbc.saturation = 100;
				break;
			// Bright reference and target are not set here, so the copy loop below spreads
			// whatever the fresh Kpxvidimage holds.
			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				setIdentity(wbc.ccintorgb);
				break;
			}
			// csintorgb gets the preset matrix only when a white balance mode was chosen. The
			// default case sets identity on ccintorgb alone and leaves csintorgb as it was.
			if (wbc.vidimage.wb.mode != 0)
			{
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
			}
			// copy the first set of white balance values to both sets
			for (int i = 0; i < 2; i++)
			{
				// The switch sets only channel 0 of gamma and darkreference, so the chained
				// assignment spreads it to all three channels of both sets. brighttarget and
				// brightreference already have three channels, and only set 0 is copied into set
				// 1. For i = 0 these copies rewrite set 0 with its own values.
				wbc.vidimage.wb.gamma[i][1] = wbc.vidimage.wb.gamma
						[i][2] = wbc.vidimage.wb.gamma[i][0]
						= wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[i][1] = wbc.vidimage.wb.darkreference
						[i][2] = wbc.vidimage.wb.darkreference[i][0]
						= wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[i][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[i][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[i][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[i][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[i][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[i][2] = wbc.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
		
		@Override
		@SuppressWarnings(value = { "deprecation" })
		protected CameraState
		enumModeCamera(
				int index)
		{
			int pxmode;
			int camera;
			int format;

			// Built before the -1 check; for an index without a triplet it is dropped and null is
			// returned.
			SiliconVideo9001State camerastate = new SiliconVideo9001State(false, false, 
					false, false, false, false, false, false);
			if (indexToTriplet(index) == -1)
				return null;
			// format is decoded but no gain depends on it.
			pxmode = (indexToTriplet(index) >> 16) & 0x00ff;
			camera = (indexToTriplet(index) >> 8) & 0x00ff;
			format = (indexToTriplet(index) >> 0) & 0x00ff;
			// Keys outside 2 to 7 give null here, though enumModeParms returns true for the same
			// index with identity settings.
			switch (pxmode*_ncqmodes()+camera) {
			case 2:
			case 3:
				// 1023.0 / 1000 gives 1.023. In every case entries 0 and 3 hold the same gain.
				camerastate.anagainrgb[0] = 1023.0 / 1000;
				camerastate.anagainrgb[1] = 5.46;
				camerastate.anagainrgb[2] = 2.766;
				camerastate.anagainrgb[3] = 1023.0 / 1000;
				camerastate.enableColorGain = 0;
				break;
			case 4:
			case 5:
				camerastate.anagainrgb[0] = 1023.0 / 1000;
				camerastate.anagainrgb[1] = 7.044;
				camerastate.anagainrgb[2] = 3.522;
				camerastate.anagainrgb[3] = 1023.0 / 1000;
				camerastate.enableColorGain = 0;
				break;
			case 6:
			case 7:
				camerastate.anagainrgb[0] = 1.938;
				camerastate.anagainrgb[1] = 9.542;
				camerastate.anagainrgb[2] = 1023.0 / 1000;
				camerastate.anagainrgb[3] = 1.938;
				camerastate.enableColorGain = 0;
				break;
			default:
				return null;
			}
			return camerastate;
		}

        @Override
        protected boolean setCameraMode(CameraState modestate, CameraControlPanel modepan, boolean do_send)
        {
            boolean rc = false; 
            if (modepan == null) return rc;
            if (!(modepan instanceof SiliconVideo9001Control)) return rc;
            SiliconVideo9001Control camctrl_ = (SiliconVideo9001Control)modepan;
            SiliconVideo9001State camstate = (SiliconVideo9001State)camctrl_.getTheState();//get current values to use as defaults
            // With no modestate and color gain already enabled, nothing is sent and false is
            // returned. A modestate of another type also returns false.
            if (modestate != null || camstate.enableColorGain != 0) {
                if (modestate instanceof SiliconVideo9001State) {//if modestate was provided, use it to modify current state                    
                    SiliconVideo9001State modestate_ = (SiliconVideo9001State)modestate;
                    // Mode gains are stored on top of the gang: camera gain = mode gain +
                    // anagaingang, so gang 2 and mode 1.5 give 3.5. The check undoes that before
                    // comparing, with a tolerance of .05.
                    if (  DoubleX.nearEqual(camstate.anagainrgb[0], modestate_.anagainrgb[0] - camstate.anagaingang, .05)//if modestate is same as current camstate, don't send 
                        && DoubleX.nearEqual(camstate.anagainrgb[1], modestate_.anagainrgb[1] - camstate.anagaingang, .05)
                        && DoubleX.nearEqual(camstate.anagainrgb[2], modestate_.anagainrgb[2] - camstate.anagaingang, .05)
                        && DoubleX.nearEqual(camstate.anagainrgb[3], modestate_.anagainrgb[3] - camstate.anagaingang, .05)
                        && camstate.enableColorGain == modestate_.enableColorGain
                    ) {//modestate is same as current camstate, don't send
                        rc = true;
                    }
                    else {//modestate is different from current camstate, so apply modestate
                        camstate.anagainrgb[0] = modestate_.anagainrgb[0] + camstate.anagaingang;
                        camstate.anagainrgb[1] = modestate_.anagainrgb[1] + camstate.anagaingang;
                        camstate.anagainrgb[2] = modestate_.anagainrgb[2] + camstate.anagaingang;
                        camstate.anagainrgb[3] = modestate_.anagainrgb[3] + camstate.anagaingang;
                        camstate.enableColorGain = modestate_.enableColorGain;
                        // Constraints are applied to the state before it is sent to the camera.
                        camctrl.setStateConstraints(((SiliconVideo9001Control)camctrl).ni_anagaingang, camstate);
                        camctrl.setMuiConstraints(((SiliconVideo9001Control)camctrl).on_colorGain, camstate);
                        camctrl_.setCameraState(camstate);
                        if (okToExportCameraToFormat) {PIXCIDXXSV9001Adjust.this.exportCameraToFormat(camstate);}
                        rc = true;
                    }
                }
            }
            else {//if modestate not given and colorgains are not enabled, then turn on the colorgains
                camstate.enableColorGain = 1;
                camstate.anagainrgb[0] = 0.;
                camstate.anagainrgb[1] = 0.;
                camstate.anagainrgb[2] = 0.;
                camstate.anagainrgb[3] = 0.;
                camctrl.setStateConstraints(((SiliconVideo9001Control)camctrl).ni_anagaingang, camstate);
                camctrl.setMuiConstraints(((SiliconVideo9001Control)camctrl).on_colorGain, camstate);
                camctrl_.setCameraState(camstate);
                if (okToExportCameraToFormat) {PIXCIDXXSV9001Adjust.this.exportCameraToFormat(camstate);}
                rc = true;
            }
            return rc;
        }

        @Override
        protected void setXCLIB(PIXCIDXXWhiteBalanceParms.WBC suggestedSettings)
        {
            super.setXCLIB(suggestedSettings);
        }

        @Override
        protected boolean compareCameraMode(CameraControlPanel comparepan, CameraState lvstate, CameraState savestate)
        {
            if (!(comparepan instanceof SiliconVideo9001Control)) return false;
            SiliconVideo9001Control comparepan_ = (SiliconVideo9001Control)comparepan;
            
            // Two missing states match, but a single missing state does not.
            if (lvstate == null && savestate == null)
                return true;
            else if (lvstate == null || savestate == null)
                return false;
            
            double lvfloor, savefloor;
            SiliconVideo9001State lvstate_, savestate_;
            try {
                lvstate_ = (SiliconVideo9001State)lvstate;
                savestate_ = (SiliconVideo9001State)savestate;
                // Each state's gains are taken relative to its own setGangValuesAsMin value before
                // the four are compared within .05.
                lvfloor = DoubleX.setGangValuesAsMin(0., lvstate_.anagainrgb, 0., 0., false);
                savefloor = DoubleX.setGangValuesAsMin(0., savestate_.anagainrgb, 0., 0., false);
            }
            catch (ClassCastException ccx) {return false;}

            if (
                     !DoubleX.nearEqual(lvstate_.anagainrgb[0] - lvfloor, savestate_.anagainrgb[0] - savefloor, .05)
                  || !DoubleX.nearEqual(lvstate_.anagainrgb[1] - lvfloor, savestate_.anagainrgb[1] - savefloor, .05)
                  || !DoubleX.nearEqual(lvstate_.anagainrgb[2] - lvfloor, savestate_.anagainrgb[2] - savefloor, .05)
                  || !DoubleX.nearEqual(lvstate_.anagainrgb[3] - lvfloor, savestate_.anagainrgb[3] - savefloor, .05)
            )  return false;
            else return true;
        }

        protected double cameraWhiteCalibrateMinGain()
        {
            return
                  1.023;
        }

        @Override
        protected void cameraWhiteCalibrate(VideoImageObj imageobj, Jpxabort jpxabort, Jpxywindow black_ref_wind, CameraControlPanel camctrl, int filterMask)
        {
            //First each gain is stepped up toward the brightest quadrant, then all neighbouring
            //gain combinations are probed in random order and the one with the smallest
            //squared color difference is kept.
            if (!(camctrl instanceof SiliconVideo9001Control)) return;
            if (!PIXCIDXXSV9001Adjust.this.pan_camctrl.isChannelOpenOrOffline()) {
                ErrLog.postError(this, Frase.format(mesgCameraWhite232, new Frase(PIXCIDXXSV9001Adjust.this.serialparms.guiLabel())));
                return;
            }
            SiliconVideo9001Control camctrl_ = (SiliconVideo9001Control)camctrl;
            SiliconVideo9001State oldstate = camctrl_.getState();
            Jpximage white_ref_image = null;
            Jpximage fragment_image = null;
            Object vb = null;
            try {
                vb = imageobj.startAccess();
                if (jpxabort != null && jpxabort.abortfunc(0, 0) != 0) {}
                Jpximagedata database = imageobj.getImageData();
                Kpxvidstate kxstate = new Kpxvidstate();
                pxlib.getState(0, 31232 + imageobj.getDefineState(), kxstate);

                white_ref_image = new Jpximage(14);
                if (database.pixies > 1) {
                    pxlib.initPximage(imageobj.getUnitBit(), white_ref_image, 33, 0,
                                      31232 + imageobj.getDefineState(), imagevorker.getCurrentBuffer() + 1, 0);
                }
                else {
                    pxlib.initPximage(imageobj.getUnitBit(), white_ref_image, 1, 0,
                                      31232 + imageobj.getDefineState(), imagevorker.getCurrentBuffer() + 1, 0);
                }
                // Clearing bit 0 puts the window on even coordinates, e.g. nwx 7 becomes 6. This
                // keeps each decimated quadrant on the same pixel phase.
                white_ref_image.wind.nwx = black_ref_wind.nwx & ~1;
                white_ref_image.wind.sex = black_ref_wind.sex & ~1;
                white_ref_image.wind.nwy = black_ref_wind.nwy & ~1;
                white_ref_image.wind.sey = black_ref_wind.sey & ~1;
                white_ref_image.xwind(white_ref_image.wind, 115);
                // Each of the four decimated fragments needs at least one pixel, or the average in
                // getColorAverages would divide by zero.
                if (white_ref_image.wind.xdim() >= 2 && white_ref_image.wind.ydim() >= 2) {
                    SiliconVideo9001State minstate = camctrl_.getMinState(oldstate);
                    SiliconVideo9001State maxstate = camctrl_.getMaxState(oldstate);
                    fragment_image = new Jpximage();
                    //for reproducibility always start with the gains set to the minimum,
                    //which also is the least likely to clip
                    oldstate.anagainrgb[3] = oldstate.anagainrgb[2] = oldstate.anagainrgb[1] = oldstate.anagainrgb[0] = cameraWhiteCalibrateMinGain();
                    oldstate.anagaingang = 0.;
                    camctrl_.setState(oldstate);
                    // Any early return leaves the camera with the last gains sent. The finally
                    // block still frees the images and ends access.
                    if (!snapN(2, jpxabort, imagevorker, true, kxstate)) return;
                    //step each gain up toward the brightest quadrant:
                    double foo[] = getColorAverages(white_ref_image, fragment_image, kxstate.vidimage.bp.arg[1]);
                    adjustBlackValues(foo, kxstate.vidimage);
                    adjustCasOrder(foo);
                    // The full-scale value is (1 << i_bitsused) - 1, e.g. 1023 for 10 bits.
                    if (!checkIntensity(this, foo, (1 << database.i_bitsused) - 1, 20, 80))
                        return;
                    double amax = -1.;
                    int qmax = 0;
                    // With a tie, the first brightest quadrant wins.
                    for (int quad = 0; quad < foo.length; ++quad) {
                        if (foo[quad] > amax) {
                            amax = foo[quad];
                            qmax = quad;
                        }
                    }
                    for (int quad = 0; quad < foo.length; ++quad) {
                        if (quad == qmax) continue;
                        double iterate_imp = foo[qmax] - foo[quad];
                        double best_val = oldstate.anagainrgb[quad];
                        double best_imp = iterate_imp;
                        // Raises this gain one increment per pass until the gap to the brightest
                        // quadrant changes sign or the gain hits its maximum. The value with the
                        // smallest absolute gap is kept. An abort ends the loop and keeps the best
                        // value so far.
                        nextgang: for (; jpxabort == null || jpxabort.abortfunc(0, 0) == 0; ) {
                            // getIncState steps the whole state, but only this quadrant's gain is
                            // taken from it.
                            SiliconVideo9001State incstate = camctrl_.getIncState(oldstate, 1);
                            oldstate.anagainrgb[quad] = incstate.anagainrgb[quad];
                            oldstate.anagaingang = 0.;
                            camctrl_.setCameraState(oldstate);
                            if (!snapN(2, jpxabort, imagevorker, true, kxstate)) return;
                            double bar[] = getColorAverages(white_ref_image, fragment_image, kxstate.vidimage.bp.arg[1]);
                            adjustBlackValues(bar, kxstate.vidimage);
                            adjustCasOrder(bar);
                            if (!checkIntensity(this, bar, (1 << database.i_bitsused) - 1, 20, 80))
                                return;

                            // The gap is always measured against the quadrant that was brightest
                            // at minimum gain.
                            iterate_imp = bar[qmax] - bar[quad];
                            if (Math.abs(iterate_imp) < Math.abs(best_imp)) {
                                best_val = oldstate.anagainrgb[quad];
                                best_imp = iterate_imp;
                            }
                            if (iterate_imp < 0. || oldstate.anagainrgb[quad] == maxstate.anagainrgb[quad]) break nextgang;
                        }
                        oldstate.anagainrgb[quad] = best_val;
                    }
                    camctrl_.setCameraState(oldstate);

                    //queue every combination of one step down, none or one step up per gain, in random order
                    Vector chv = new Vector();
                    // 3^4 = 81 step combinations minus the all-zero one gives the 80 queued here.
                    // That 80 is the total passed to abortfunc as progress. Each entry is inserted
                    // at a random index from 0 to the current size, inclusive.
                    for (int step0 = -1; step0 <= 1; ++step0) {
                        for (int step1 = -1; step1 <= 1; ++step1) {
                            for (int step2 = -1; step2 <= 1; ++step2) {
                                for (int step3 = -1; step3 <= 1; ++step3) {
                                    if (step0 != 0 || step1 != 0 || step2 != 0 || step3 != 0)
                                        chv.insertElementAt(new int[]{step0, step1, step2, step3}, IntX.round(Math.random() * chv.size()));
                                }
                            }
                        }
                    }
                    // These averages are only a starting value for the first comparison. bestgains
                    // starts as the unstepped gains, so those stay if no candidate is measured.
                    double bestavg[] = {-1e6, -1e6, -1e6, -1e6};
                    double basegains[] = oldstate.anagainrgb.clone();
                    double bestgains[] = oldstate.anagainrgb.clone();
                    nextchange: for (; chv.size() > 0 && (jpxabort == null || jpxabort.abortfunc(80 - chv.size(), 80) == 0); ) {
                        int iterate_chj[] = (int[])chv.elementAt(0);
                        chv.removeElementAt(0);/* dequeue */
                        for (int q = 0; q < 4; ++q) {
                            // A fresh state per gain means inc/dec steps act on that one gain
                            // only, and always start from basegains, never from an earlier
                            // candidate.
                            SiliconVideo9001State tmpstate = new SiliconVideo9001State(
                                is9M(submodel), is9T(submodel), is9P(submodel), is9N(submodel), is9J(submodel), is9F(submodel), isColor(submodel), isCL(submodel)
                            );
                            tmpstate.anagainrgb[q] = basegains[q];
                            if (iterate_chj[q] > 0) tmpstate = camctrl_.getIncState(tmpstate, iterate_chj[q]);
                            if (iterate_chj[q] < 0) tmpstate = camctrl_.getDecState(tmpstate, iterate_chj[q]);
                            // If any gain steps out of the min/max range, the whole combination is
                            // skipped without a snap.
                            if (
                                tmpstate.anagainrgb[q] < minstate.anagainrgb[q] || tmpstate.anagainrgb[q] > maxstate.anagainrgb[q]
                            )
                                continue nextchange;
                            oldstate.anagainrgb[q] = tmpstate.anagainrgb[q];
                        }
                        camctrl_.setCameraState(oldstate);
                        if (!snapN(2, jpxabort, imagevorker, true, kxstate)) return;
                        double bar[] = getColorAverages(white_ref_image, fragment_image, kxstate.vidimage.bp.arg[1]);
                        adjustBlackValues(bar, kxstate.vidimage);
                        adjustCasOrder(bar);
                        if (!checkIntensity(this, bar, (1 << database.i_bitsused) - 1, 20, 80))
                            return;
                        if (getSqrDiff(bar) < getSqrDiff(bestavg)) {
                            bestavg = bar.clone();
                            bestgains = oldstate.anagainrgb.clone();
                        }
                    }
                    // The best combination is applied, or the unstepped gains if none was
                    // measured, followed by one last snap.
                    oldstate.anagainrgb[0] = bestgains[0];
                    oldstate.anagainrgb[1] = bestgains[1];
                    oldstate.anagainrgb[2] = bestgains[2];
                    oldstate.anagainrgb[3] = bestgains[3];
                    camctrl_.setCameraState(oldstate);
                    snapN(2, jpxabort, imagevorker, false, kxstate);
                    return;
                }
                else {
                    ErrLog.postErrorECS(0, this, mesgWhiteAOISmall);
                }
            }
            catch (JpxerrnoException jx) {
                ErrLog.post(this, jx);
            }
            finally {
                // This runs on every exit path, including early returns and JpxerrnoException.
                if (white_ref_image != null) white_ref_image.destruct();/* */if (fragment_image != null) fragment_image.destruct();
                imageobj.endAccess(vb);
                // oldstate is exported even after an early return or an error.
                if (okToExportCameraToFormat) PIXCIDXXSV9001Adjust.this.exportCameraToFormat(oldstate);
            }
        }

        /**
         * Returns four quadrant averages in decimation order, before adjustBlackValues and
         * adjustCasOrder.
         */
        private double[] getColorAverages(Jpximage white_ref_image, Jpximage fragment_image, int v) throws JpxerrnoException {
            double acolor[] = new double[]{
                  0.
                , 0.
                , 0.
                , 0.
            };
            for (int i = 0; i < acolor.length; ++i) {
                double volume[] = {0.};
                double x[] = {0.};
                double y[] = {0.};
                // Selects the 2x2 phase of quadrant i, XORed with the two low bits of v. For v=0:
                // i=0 gives decx 1 and decy 0, i=1 gives 0,0, i=2 gives 1,1, and i=3 gives 0,1.
                int decx = ((1 ^ i) & 1) ^ (v & 1);
                int decy = ((i & 2) >> 1) ^ ((v & 2) >> 1);
                fragment_image.pximage_decimate(white_ref_image, 0, 2, 2, decx, decy);
                Jpxipl.pxip8_masscenter(null, fragment_image, volume, x, y);
                // The mean level is mass-center volume divided by the fragment's pixel count.
                acolor[i] = volume[0] / (fragment_image.wind.xdim() * fragment_image.wind.ydim());
            }
            return acolor;
        }

        private void adjustBlackValues(double[] foo, Kpxvidimage kxvidimage) {
            Jpximagedata databaselocal = imageobj.getImageData();
            // Entries 0 and 3 both use black index 1, entry 1 uses 0 and entry 2 uses 2.
            foo[0] = adjustBlackValue(foo[0], kxvidimage, 1, IntX.mask(databaselocal.i_bitsused));
            foo[1] = adjustBlackValue(foo[1], kxvidimage, 0, IntX.mask(databaselocal.i_bitsused));
            foo[2] = adjustBlackValue(foo[2], kxvidimage, 2, IntX.mask(databaselocal.i_bitsused));
            foo[3] = adjustBlackValue(foo[3], kxvidimage, 1, IntX.mask(databaselocal.i_bitsused));
        }

        /**
         * Reverses the four entries, so [a,b,c,d] becomes [d,c,b,a]. It must run after
         * adjustBlackValues, whose indices follow the order before the swap.
         */
        protected void adjustCasOrder(double[] foo) {
            double db = foo[0];
            foo[0] = foo[3];
            foo[3] = db;
            db = foo[1];
            foo[1] = foo[2];
            foo[2] = db;
        }

	}

	/**
	 * Reuses the parent's constructor and export flag but replaces both preset tables with its own
	 * values.
	 */
	class WhiteBalance9T001Panel
	extends WhiteBalance9M001Panel
	{
		public WhiteBalance9T001Panel(CameraControlPanel ccpanel,
				Kpxlib kpxlib,
				VideoImageObj imageobj,
				ImageVorkerVideo imagevorker,
				PIXCIDXXWhiteBalanceParms vparms,
				int options)
		{
			// The superclass constructor ORs in 0x1000 again; OR-ing a bit that is already set
			// changes nothing.
			super(ccpanel, kpxlib, imageobj, imagevorker, vparms, options | 0x1000);
		}

		/**
		 * Same decoding and copying steps as the parent; only the numbers per key differ, and
		 * paired keys share code by falling through.
		 */
		@Override
		protected boolean enumModeParms(
				int index, PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			int pxmode;
			int camera;
			int format;

			if (indexToTriplet(index) == -1)
				return false;
			pxmode = (indexToTriplet(index) >> 16) & 0x00ff;
			camera = (indexToTriplet(index) >> 8) & 0x00ff;
			format = (indexToTriplet(index) >> 0) & 0x00ff;
			wbc.vidimage = new Kpxvidimage();
			if ((options & 0x200) == 0)
			switch (format) {
			case 0:
				wbc.vidimage.bp.arg[0] = 27;
				break;
			case 1:
				wbc.vidimage.bp.arg[0] = 51;
				break;
			case 2:
			 	wbc.vidimage.bp.arg[0] = 15;
				break;
			case 3:
				wbc.vidimage.bp.arg[0] = 18;
				break;
			case 4:
				wbc.vidimage.bp.arg[0] = 0;
				break;
			}

			wbc.vidimage.cs.mode = 0;
			switch (pxmode*_ncqmodes()+camera) {
			// Fall-through is deliberate. Key 3 sets cs.mode to 1 and then takes every value of
			// key 2, so a break here would leave key 3 with no white balance or matrix. The same
			// holds for 5 into 4 and 7 into 6.
			case 3:
				wbc.vidimage.cs.mode = 1;
			case 2:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4027;
				wbc.vidimage.wb.brightreference[0][1] = 4094;
				wbc.vidimage.wb.brightreference[0][2] = 4249;
				wbc.vidimage.wb.brighttarget[0][0] = 4122;
				wbc.vidimage.wb.brighttarget[0][1] = 4090;
				wbc.vidimage.wb.brighttarget[0][2] = 4026;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				// Each coefficient in this table is an exact multiple of 1/4096; for example,
				// 1.2744140625 is 5220/4096.
				wbc.ccintorgb[1][1] =  1.274414062500000;
				wbc.ccintorgb[1][2] = -0.246337890625000;
				wbc.ccintorgb[1][3] = -0.044433593750000;
				wbc.ccintorgb[1][4] = 0;
				wbc.ccintorgb[2][1] = -0.407958984375000;
				wbc.ccintorgb[2][2] =  1.824951171875000;
				wbc.ccintorgb[2][3] = -0.409667968750000;
				wbc.ccintorgb[2][4] = 0;
				wbc.ccintorgb[3][1] = -0.043701171875000;
				wbc.ccintorgb[3][2] = -0.854492187500000;
				wbc.ccintorgb[3][3] =  1.903320312500000;
				wbc.ccintorgb[3][4] = 0;
				wbc.saturation = 100;
				break;
			case 5:
				wbc.vidimage.cs.mode = 1;
			case 4:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4161;
				wbc.vidimage.wb.brightreference[0][1] = 4129;
				wbc.vidimage.wb.brightreference[0][2] = 4062;
				wbc.vidimage.wb.brighttarget[0][0] = 4102;
				wbc.vidimage.wb.brighttarget[0][1] = 4134;
				wbc.vidimage.wb.brighttarget[0][2] = 4198;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  1.555419921875000;
				wbc.ccintorgb[1][2] = -0.637695312500000;
				wbc.ccintorgb[1][3] =  0.053955078125000;
				wbc.ccintorgb[1][4] = 0;
				wbc.ccintorgb[2][1] = -0.576904296875000;
				wbc.ccintorgb[2][2] =  1.777099609375000;
				wbc.ccintorgb[2][3] = -0.180419921875000;
				wbc.ccintorgb[2][4] = 0;
				wbc.ccintorgb[3][1] = -0.132324218750000;
				wbc.ccintorgb[3][2] = -0.938476562500000;
				wbc.ccintorgb[3][3] =  2.043701171875000;
				wbc.ccintorgb[3][4] = 0;
				wbc.saturation = 100;
				break;
			case 7:
				wbc.vidimage.cs.mode = 1;
			case 6:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4143;
				wbc.vidimage.wb.brightreference[0][1] = 4111;
				wbc.vidimage.wb.brightreference[0][2] = 3900;
				wbc.vidimage.wb.brighttarget[0][0] = 4126;
				wbc.vidimage.wb.brighttarget[0][1] = 4094;
				wbc.vidimage.wb.brighttarget[0][2] = 4030;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  1.124511718750000;
				wbc.ccintorgb[1][2] = -0.030761718750000;
				wbc.ccintorgb[1][3] = -0.102783203125000;
				wbc.ccintorgb[1][4] = 0;
				wbc.ccintorgb[2][1] = -0.584472656250000;
				wbc.ccintorgb[2][2] =  2.014160156250000;
				wbc.ccintorgb[2][3] = -0.413330078125000;
				wbc.ccintorgb[2][4] = 0;
				wbc.ccintorgb[3][1] = -0.273681640625000;
				wbc.ccintorgb[3][2] = -1.442871093750000;
				wbc.ccintorgb[3][3] =  2.654296875000000;
				wbc.ccintorgb[3][4] = 0;
				wbc.saturation = 100;
				break;
			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				setIdentity(wbc.ccintorgb);
				break;
			}
			if (wbc.vidimage.wb.mode != 0)
			{
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
			}
			// copy the first set of white balance values to both sets
			for (int i = 0; i < 2; i++)
			{
				wbc.vidimage.wb.gamma[i][1] = wbc.vidimage.wb.gamma
						[i][2] = wbc.vidimage.wb.gamma[i][0]
						= wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[i][1] = wbc.vidimage.wb.darkreference
						[i][2] = wbc.vidimage.wb.darkreference[i][0]
						= wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[i][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[i][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[i][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[i][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[i][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[i][2] = wbc.vidimage.wb.brightreference[0][2];
			}
			return true;
		}

		@Override
		protected CameraState
		enumModeCamera(
				int index)
		{
			int pxmode;
			int camera;
			int format;

			SiliconVideo9001State camerastate = new SiliconVideo9001State(false, false, 
					false, false, false, false, false, false);
			if (indexToTriplet(index) == -1)
				return null;
			pxmode = (indexToTriplet(index) >> 16) & 0x00ff;
			camera = (indexToTriplet(index) >> 8) & 0x00ff;
			format = (indexToTriplet(index) >> 0) & 0x00ff;
			// Entries 0 and 3 hold 1.023 in every case here, unlike the parent, where keys 6 and 7
			// use 1.938.
			switch (pxmode*_ncqmodes()+camera) {
			case 2:
			case 3:
				camerastate.anagainrgb[0] = 1023.0 / 1000;
				camerastate.anagainrgb[1] = 4.217;
				camerastate.anagainrgb[2] = 3.522;
				camerastate.anagainrgb[3] = 1023.0 / 1000;
				camerastate.enableColorGain = 0;
				break;
			case 4:
			case 5:
				camerastate.anagainrgb[0] = 1023.0 / 1000;
				camerastate.anagainrgb[1] = 5.46;
				camerastate.anagainrgb[2] = 3.522;
				camerastate.anagainrgb[3] = 1023.0 / 1000;
				camerastate.enableColorGain = 0;
				break;
			case 6:
			case 7:
				camerastate.anagainrgb[0] = 1023.0 / 1000;
				camerastate.anagainrgb[1] = 6.547;
				camerastate.anagainrgb[2] = 1023.0 / 1000;
				camerastate.anagainrgb[3] = 1023.0 / 1000;
				camerastate.enableColorGain = 0;
				break;
			default:
				return null;
			}
			return camerastate;
		}
	}


	/*--------------------------------------------------*/
	/*		AUTOMATIC GAIN CONTROL			    */
	/*--------------------------------------------------*/
	class AGCPanel extends PIXCIDXXAGCPanel
	{
		protected PIXCIDXXSV9001Adjust adjust;
		protected SiliconVideo9001State cam_state;
		protected SiliconVideo9001Control cam_ctrl;
		protected PIXCIDXXSV9001AGCParms parms;
		protected SerialControlParms serialparms;

		protected MuiFlip flp_parms;
		protected MuiFlip flp_btn;
		protected MuiButton btn_advanced;
		protected MuiButton btn_standard;
		protected MuiNumInput ni_minexp;
		protected MuiNumInput ni_maxexp;
		protected MuiNumInput ni_minanagain;
		protected MuiNumInput ni_maxanagain;
		protected MuiNumInput ni_mindiggain;
		protected MuiNumInput ni_maxdiggain;
		protected MuiNumInput ni_minclk;
		protected MuiNumInput ni_maxclk;
		protected MuiGOnInput gon_control;
		protected MuiListInput lst_priority;
		protected final boolean adjustClk = false;
		protected boolean diggain = false;

		/**
		 * Builds the AGC panel for one camera variant chosen by s. A null parms means the last
		 * stored keeper settings are used. The variant decides whether digital gain gets its own
		 * inputs, checkbox and priority orders.
		 */
		public AGCPanel(PIXCIDXXSV9001Adjust adjust,
			SiliconVideo9001State cam_state, 
			SiliconVideo9001Control cam_ctrl,
			PIXCIDXXSV9001AGCParms parms,
			SerialControlParms serialparms,
			int s)
		{
			// if parms==null a copy is taken from the keeper.
			super(adjust.pxlib,
			    adjust.imageobj, 
			    adjust.imagevorker,
			    cam_ctrl,
			    (parms == null) ?
				(PIXCIDXXSV9001AGCParms)
				PIXCIDXXSV9001AGCParms.getKeeperCopy() :
				parms,
			    2);
			this.adjust = adjust;
			this.cam_state = cam_state;
			this.cam_ctrl = cam_ctrl;
			// The base class may have swapped in the keeper copy when parms was null, so the typed
			// field is read back from super.parms; both then point to the same object the base
			// works on.
			this.parms = (PIXCIDXXSV9001AGCParms)
				super.parms;
			this.serialparms = serialparms;

			// combined digital gain AND analog gain
			// are controlled together unless they're
			// separated.
			if ((PIXCIDXXSV9001Adjust.this.is9T(s) ||
			     PIXCIDXXSV9001Adjust.this.is9P(s)) &&
			     cam_ctrl.combined9T001Gains)
			{
				// With combined gains on these sensors, digital gain is not adjusted on its own,
				// so its bit is cleared. This must run before gon_control is built, because that
				// input starts from parms.control as it is at that moment.
				this.parms.control &= ~this.parms.DIGITALGAIN;
			}

		    	if (PIXCIDXXSV9001Adjust.this.is9T(s) &&
			    cam_ctrl.combined9T001Gains == false)
			{
				// Separate digital gain is offered only when the gains are not combined.
				diggain = true;
			}

			if (PIXCIDXXSV9001Adjust.this.is9N(s) ||
			    PIXCIDXXSV9001Adjust.this.is9J(s)  ||
			    PIXCIDXXSV9001Adjust.this.is9F(s))
			{
				diggain = true;
			}

			MoiFrases fr_AGCADJ = new MoiFrases(getClass());

			lst_priority = new MuiListInput(this,
					new RefIntVar(this.parms.priority),
					fr_AGCADJ,
					"AGC Adjust Priority",
					"AGC Adjust Priority",
					MuiStyle.intWidth,
					true,
					32);

			// The four orders with digital gain cover only some of the six possible permutations.
			if (diggain)
			{
				// Each priority value packs three control flags into one int, one per byte. The low
				// byte is adjusted first, bits 8-15 second and bits 16-23 last. Shift binds
				// tighter than |, so each flag lands in its own byte without parentheses.
				lst_priority.addItem(
					fr_AGCADJ,
					"Gain/DigGain/Exp",
					this.parms.GAIN | this.parms.DIGITALGAIN << 8 | this.parms.EXPOSURE << 16);
				lst_priority.addItem(
					fr_AGCADJ,
					"DigGain/Gain/Exp",
					this.parms.DIGITALGAIN  | this.parms.GAIN << 8 | this.parms.EXPOSURE << 16);
				lst_priority.addItem(
					fr_AGCADJ,
					"Exp/DigGain/Gain", 
					this.parms.EXPOSURE | this.parms.DIGITALGAIN << 8 | this.parms.GAIN << 16);
				lst_priority.addItem(
					fr_AGCADJ,
					"Exp/Gain/DigGain", 
					this.parms.EXPOSURE | this.parms.GAIN << 8 | this.parms.DIGITALGAIN << 16);
			}
			else // no diggain
			{
				// Without digital gain the middle byte holds PIXELCLK, so pixel clock is
				// always second in both orders. Only the first and last steps differ.
				lst_priority.addItem(
					fr_AGCADJ,
					"Gain/Exp", 
					this.parms.GAIN | this.parms.PIXELCLK << 8 | this.parms.EXPOSURE << 16);
				lst_priority.addItem(
					fr_AGCADJ,
					"Exp/Gain", 
					this.parms.EXPOSURE | this.parms.PIXELCLK << 8 | this.parms.GAIN << 16);
			}
			lst_priority.fixVar();

			lst_priority.setTip(fr_AGCADJ,
	"For an image which is too dark, whether the gain or the exposure should be adjusted first.  The opposite is done for images which are too bright.");

			gon_control = new MuiGOnInput(this,
					new RefIntVar(this.parms.control),
					true,
					131120);
 
			gon_control.addItem(
				fr_AGCADJ,
				"AGC Adjusts Gain",
				"AGC Adjusts Gain",
				this.parms.GAIN,
				this.parms.GAIN,
				true);

			gon_control.setTip(fr_AGCADJ,
				"AGC will operate by adjusting the camera's gain.",
				this.parms.GAIN,
				this.parms.GAIN);

			if (diggain)
			{
				gon_control.addItem(
					fr_AGCADJ,
					"AGC Adjusts Dig. Gain",
					"AGC Adjusts Digital Gain",
					this.parms.DIGITALGAIN,
					this.parms.DIGITALGAIN,
					true);

				gon_control.setTip(fr_AGCADJ,
					"AGC will operate by adjusting the camera's digital gain.",
					this.parms.DIGITALGAIN,
					this.parms.DIGITALGAIN);
			}

			gon_control.addItem(
				fr_AGCADJ,
				"AGC Adjusts Exp.",
				"AGC Adjusts Exposure",
				this.parms.EXPOSURE,
				this.parms.EXPOSURE,
				true);

			gon_control.setTip(fr_AGCADJ,
				"AGC will operate by adjusting the camera's exposure.",
				this.parms.EXPOSURE,
				this.parms.EXPOSURE);

			ni_minanagain = new MuiNumInput(this,
				fr_AGCADJ,
				"Min Gain",
				"AGC Min Gain", 
				new RefDblVar(this.parms.minanagain),
				new MoiConstraintDbl(0.,Float.MAX_VALUE),
				new MoiStrDbl(103,
					1,
					MuiStyle.intWidth),
				new MoiIncDecDbl(1.),
				(MuiStyle.intWidth*6)/8,
				1078001696);

			ni_maxanagain = new MuiNumInput(this,
				fr_AGCADJ,
				"Max Gain",
				"AGC Max Gain", 
				new RefDblVar(this.parms.maxanagain),
				new MoiConstraintDbl(0.,
						Float.MAX_VALUE),
				new MoiStrDbl(103,
					1,
					MuiStyle.intWidth),
				new MoiIncDecDbl(1.),
				(MuiStyle.intWidth*6)/8,
				1078001696);

			ni_maxanagain.setTip(fr_AGCADJ,
				"Maximum value of gain set by AGC when the current image is too dark.");
			ni_minanagain.setTip(fr_AGCADJ,
				"Minimum value of gain set by AGC when the current image is too bright.");

			//---------------------------
			// Min/Max for digital gain
			//---------------------------
	    		ni_mindiggain = new MuiNumInput(this,
				fr_AGCADJ,
				"Min Dig. Gain",
				"AGC Min Digital Gain", 
				new RefDblVar(this.parms.mindiggain),
				new MoiConstraintDbl(0,Float.MAX_VALUE),
				new MoiStrDbl(103,
					1,
					MuiStyle.intWidth),
				new MoiIncDecDbl(1.),
				(MuiStyle.intWidth*6)/8,
				1078001696);

			ni_maxdiggain = new MuiNumInput(this, 
				fr_AGCADJ,
				"Max Dig. Gain",
				"AGC Max Digital Gain", 
				new RefDblVar(this.parms.maxdiggain),
				new MoiConstraintDbl(0,Float.MAX_VALUE),
				new MoiStrDbl(103,
					1,
					MuiStyle.intWidth),
				new MoiIncDecDbl(1.),
				(MuiStyle.intWidth*6)/8,
				1078001696);

			ni_maxdiggain.setTip(fr_AGCADJ,
				"Maximum value of digital gain set by AGC when the current image is too dark.");
			ni_mindiggain.setTip(fr_AGCADJ,
				"Minimum value of digital gain set by AGC when the current image is too bright.");

			//---------------------------
			// Min/Max for exposure
			//---------------------------
			ni_minexp = new MuiNumInput(this,
					fr_AGCADJ,
					"Min Exposure",
					"AGC Min Exposure", 
					new RefDblVar(this.parms.minexp),
					new MoiConstraintDblTime(0,
								Float.MAX_VALUE),
					new MoiStrDblTime(103,
						1,
						MuiStyle.intWidth,
						7,
						2,2),
					new MoiIncDecDbl(1.),
					(MuiStyle.intWidth*6)/8,
					1078001696);

			ni_maxexp = new MuiNumInput(this,
					fr_AGCADJ,
					"Max Exposure",
					"AGC Max Exposure", 
					new RefDblVar(this.parms.maxexp),
					new MoiConstraintDblTime(0,
								Float.MAX_VALUE),
					new MoiStrDblTime(103,
						1,
						MuiStyle.intWidth,
						7,
						2,2),
					new MoiIncDecDbl(1.),
					(MuiStyle.intWidth*6)/8,
					1078001696);

			ni_maxexp.setTip(fr_AGCADJ,
				"Maximum value of exposure set by AGC when the current image is too dark.");
			ni_minexp.setTip(fr_AGCADJ,
				"Minimum value of exposure set by AGC when the current image is too bright.");

			ni_minclk = new MuiNumInput(this, 
					fr_AGCADJ,
					"Min Clock",
					"AGC Min Pixel Clock", 
					new RefDblVar(this.parms.minclk),
					new MoiConstraintDblFreq(
						this.cam_state.MINCLOCK,this.cam_state.MAXCLOCK),
					new MoiStrDblFreq(103,
					3,
					MuiStyle.intWidth,
					1572864,
					1048576,
					1048576),
					new MoiIncDecDbl(1.),
					(MuiStyle.intWidth*6)/8,
					1078001696);

			ni_maxclk = new MuiNumInput(this,
					fr_AGCADJ,
					"Max Clock",
					"AGC Max Pixel Clock", 
					new RefDblVar(this.parms.maxclk),
					new MoiConstraintDblFreq(this.cam_state.MINCLOCK,
								this.cam_state.MAXCLOCK),
					new MoiStrDblFreq(103,
						3,
						MuiStyle.intWidth,
						1572864,
						1048576,
						1048576),
					new MoiIncDecDbl(1.),
					(MuiStyle.intWidth*6)/8,
					1078001696);
			ni_maxclk.setTip(fr_AGCADJ,
			    "Maximum value of pixel clock set by AGC when the current image is too bright.");
			ni_minclk.setTip(fr_AGCADJ,
			    "Minimum value of gain set by AGC when the current image is too dark.");

			// This syncs parms from every input just built. The guard in getMuiInput checks only
			// ni_minanagain, so all eight inputs plus gon_control and lst_priority must exist
			// before this call.
			getMuiInput(null);

			btn_advanced = new MuiButton(this, fr_AGCADJ,
				"Advanced >>",
				"AGC Advanced",                      
				MuiStyle.intWidth,
				64);
			btn_standard = new MuiButton(this, fr_AGCADJ,
				"<< Standard",
				"AGC Standard", 
				MuiStyle.intWidth,
				64);

			// The advanced view stacks one input per row, each spanning two columns. The digital
			// gain rows are added only when diggain is true.
			MuiPanel scrollpanel = new MuiPanel(
					new GridBagLayout());

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					lst_statistic);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_target);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					lst_hysteresis);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					lst_aoisample);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_accelerator);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_updatetime);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_updatefield);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_minanagain);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_maxanagain);

			if (diggain)
			{
				AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_mindiggain);

				AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_maxdiggain);
			}

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_minexp);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_maxexp);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					lst_ignorewhite);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_whitetint);

			AwtX.gridBagAdd(scrollpanel,
					1,-1,1,1,GridBagConstraints.CENTER,
					on_showlaststat);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,1,1,GridBagConstraints.CENTER,
					ni_laststat);

			// The mode switch sits alone in the North area, so it stays visible in both flip
			// views.
			MuiBoxN flg_enableparms = new MuiBoxN(fr_AGCADJ, "",
				new GridBagLayout(), 3473408); 
			AwtX.gridBagAdd(flg_enableparms,
				0,-1,1,1,GridBagConstraints.CENTER, on_mode,
				MuiStyle.getScaledVerticalInsets(0,75));

			MuiBoxN noflip_panel = new MuiBoxN(fr_AGCADJ, "",
					new GridBagLayout(), 3473408);

			AwtX.gridBagAdd(noflip_panel,
					0,-1,1,1,GridBagConstraints.CENTER,
					GridBagConstraints.NONE,lst_statistic2);

			AwtX.gridBagAdd(noflip_panel,
					0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,ni_target2);

			AwtX.gridBagAdd(noflip_panel,
					0,-1,1,1,GridBagConstraints.CENTER,
					gon_control,
					MuiStyle.getScaledVerticalInsets(50));

			AwtX.gridBagAdd(noflip_panel,
					0,-1,1,1,GridBagConstraints.CENTER,
					GridBagConstraints.NONE,lst_priority,
					MuiStyle.getScaledVerticalInsets(50));
 
			flp_btn = new MuiFlip();
			flp_btn.add("a", btn_advanced);
			flp_btn.add("s", btn_standard);

			// The name "s" was added first to both flips, matching the standard view shown with
			// the Advanced button.
			flp_parms = new MuiFlip();
			flp_parms.add("s", noflip_panel);
			flp_parms.add("a", new MuiScrollPanel(scrollpanel,
							0, 3));

			swingSetLayout(new BorderLayout()); 
			swingAdd("North",	flg_enableparms);
			swingAdd("Center", 	flp_parms);
			swingAdd("South", new MuiBorderPanel(
				btn_aoi,null,null,null,flp_btn));
			// Sets the initial enabled state from parms.control and the mode before hooks are
			// installed.
			setMuiDisable();

			// The setHooks override below does nothing, so hooks are installed only by these
			// explicit super.setHooks() calls.
			super.setHooks();
		}

		/**
		 * Installs hooks again when the panel is shown, since the override is empty.
		 */
		public void showAndTell()
		{
			super.setHooks();
		}

		@Override
		protected void setHooks() { /* empty */ }

		@Override
		public void dispose()
		{
			// The current settings are stored as the keeper before the base disposes. A later
			// AGCPanel built with null parms then starts from them.
			PIXCIDXXSV9001AGCParms.setKeeper(parms);
			super.dispose();
		}

		@Override
		protected void finalize() throws Throwable
		{
			super.finalize();
		}
 
		@Override
    		public void setMuiDisable()
		{
			// Nothing here runs until the inputs exist. The digital gain inputs are updated even
			// when diggain is false and they are not laid out.
			if (ni_minanagain != null)
			{
				//-----------------------------------
				// This AGC has separate AGC
				// settings for gain/exposure
				//-----------------------------------
				lst_priority.setActive(active,
					 0);
				gon_control.setActive(active,
					0);  
				// Each min/max pair is enabled only while the panel is active and its control bit is
				// set in parms.control. The pixel clock pair depends on PIXELCLK, which no
				// checkbox in gon_control sets.
				ni_minanagain.setActive(
					active ? 
					(parms.control&parms.GAIN) != 0 :
					false,
				    0);
				ni_maxanagain.setActive(active ? 
					(parms.control&parms.GAIN) != 0 :
					false,
				    0);

				ni_mindiggain.setActive(active ? 
					(parms.control &
					 parms.DIGITALGAIN) != 0 :
					false,
				    0);
				ni_maxdiggain.setActive(active ? 
					(parms.control &
					 parms.DIGITALGAIN) != 0 :
					false,
				    0);

				ni_minexp.setActive(active ? 
					(parms.control&parms.EXPOSURE) != 0 :
					false,
				    0);
				ni_maxexp.setActive(active ? 
					(parms.control&parms.EXPOSURE) != 0 :
					false,
				    0);
				ni_minclk.setActive(active ? 
					(parms.control&parms.PIXELCLK) != 0 :
					false,
				    0);
				ni_maxclk.setActive(active ? 
					(parms.control&parms.PIXELCLK) != 0 :
					false,
			  	    0);
			}

			super.setMuiDisable();
		}

		@Override
		protected void getMuiInput(Object src)
		{
			// The first call comes from the base before these inputs exist, so only the base
			// fields are read then.
			if (ni_minanagain != null) // not first call
			{
				// The digital gain and clock fields are read back in every case. When they are
				// hidden they just return the values they were built with.
				parms.minanagain =
				((RefDbl) ni_minanagain.getTheVar()).get();
				parms.maxanagain =
				((RefDbl) ni_maxanagain.getTheVar()).get();
				parms.mindiggain =
				((RefDbl) ni_mindiggain.getTheVar()).get();
				parms.maxdiggain =
				((RefDbl) ni_maxdiggain.getTheVar()).get();
				parms.minexp =
				((RefDbl) ni_minexp.getTheVar()).get();
				parms.maxexp =
				((RefDbl) ni_maxexp.getTheVar()).get();
				parms.minclk =
				((RefDbl) ni_minclk.getTheVar()).get();
				parms.maxclk =
				((RefDbl) ni_maxclk.getTheVar()).get();
				// control and priority are copied last so that setMuiDisable sees the newest flag
				// bits.
				parms.control = gon_control.getTheVar().get();
				parms.priority = lst_priority.getTheVar().get();
			}

			super.getMuiInput(src);
		}

		@Override
    		public void muiAction(Object source,
				Object o1,Object o2)
		{

			// The two flips always show opposite faces. The advanced scroll panel goes with the
			// Standard button, and the short panel goes with the Advanced button.
			if (source.equals(btn_advanced)) 
			{
				flp_parms.setFlip("a");
				flp_btn.setFlip("s");
			}
			else if (source.equals(btn_standard)) 
			{
				flp_parms.setFlip("s");
				flp_btn.setFlip("a");
			}
			else if (source.equals(on_mode))
			{
				//--------------------------------------------------
				// the MODE was clicked; without an open (or
				// offline) serial channel the AGC is not enabled.
				//--------------------------------------------------
				if (on_mode.getTheVar().get() == 1 &&
				    cam_ctrl.isChannelOpenOrOffline() == false)
				{
					ErrLog.postError(this,
						Frase.format(mesgNeeds232,
						new Frase(serialparms.guiLabel())));
					on_mode.updateVar(0);
				}
				else
				{
					// MODE changed...
					setOnOff(on_mode.getTheVar().get() == 1,true);
					// enable/disable min/max and input fields
					setMuiDisable();  
				}
			}
			else 
			{
				super.muiAction(source, o1, null);
			}

	    	}

    /**
     * Moves at most one control a step toward target, and only when statistic is more than diff away; the
     * camera is written only if some value changed.
     */
    public void				run1(double statistic, double target, double diff, double wt)
    {
	if ( Math.abs(target-statistic) > diff )
	{
		SiliconVideo9001State	minstate = cam_ctrl.getMinState(cam_state);
		SiliconVideo9001State	maxstate = cam_ctrl.getMaxState(cam_state);
		SiliconVideo9001State	atomstate = cam_ctrl.getAtomState(cam_state);
		SiliconVideo9001State	higainstate = null;
		SiliconVideo9001State	lowgainstate = null;

		atomstate.pixelClkFreq = .5; // fixed step for the pixel clock
		double				clkfreq = cam_state.pixelClkFreq;
		double				analog_gain = cam_state.anagaingang;
		double				digital_gain = cam_state.diggaingang;
		double				exptime = cam_state.exposure;


		// sg is +1 when target is at or above statistic, -1 below; it sets the step direction and the
		// priority order.
		double sg = target < statistic ? -1.0 : 1.0 ;

		double 		tratio = statistic > 0.0 ? target/statistic : 0.0 ;
			double base = 0;

		 // A statistic of 0 or less gives ratio 0, which forces single-step moves below; e.g. target 150,
		 // statistic 100 gives 1.5.
		 tratio = ( statistic-base  > 0.0 ) ?
				(target-base) / ( statistic-base ) : 0.0 ;

			// each byte of priority names the next control to adjust;
			// the order is reversed when lowering
			for( int i = 0; i < 3; i++ ) {
			switch(
				( ( sg > 0.0 )
					? parms.priority >> 8*i
						: parms.priority >> 8*(2-i) ) & 255 )
			{
			  case PIXCIDXXSV9001AGCParms.EXPOSURE: {
			    if( (parms.control & PIXCIDXXSV9001AGCParms.EXPOSURE) != 0 ) {
					double 		gll = 0.0;
					double 		val = 0.0;

					gll = exptime * ( sg > 0.0 ?
							 tratio-1.0 : 1.0 - tratio);
					val = gll*(wt/2.0);

					double nval = ( tratio != 0.0 && wt != 0.0 && exptime != 0.0
						&& cam_state.expMult == 0
						&& ( !(Math.abs(gll-exptime) >= atomstate.exposure)
						  || !(Math.abs(val-exptime) < atomstate.exposure) ) )

						? (exptime+(val*sg)) : (exptime+(sg*atomstate.exposure));

						// Clamp to the parms range, then to the camera range, so the camera limits
						// win.
						exptime = Math.max(minstate.exposure,
					Math.min(maxstate.exposure,
						Math.max(parms.minexp,
						Math.min(parms.maxexp,nval))));
			    	// The .9999 lets a full step that was rounded in floating point still count; a
			    	// change ends the loop.
			    	if( Math.abs(exptime-cam_state.exposure) >= .9999*atomstate.exposure)
						i = 100;

			    	}
			    	} break;

				case PIXCIDXXSV9001AGCParms.GAIN:
				{
					if( (parms.control & PIXCIDXXSV9001AGCParms.GAIN) != 0 ) {

						higainstate =	cam_ctrl.getIncState(cam_state, 1);
						lowgainstate =	cam_ctrl.getDecState(cam_state, 1);
						// gll: total change, proportional to log2 of the ratio
						double 		gll = 0.0,
							val = 0.0 ;

							// E.g. tratio 2 gives 6 and, with wt 1, val 3; tratio 0 gives negative
							// infinity, but nval then takes the next gain state.
							gll = 6.0 * Math.log(tratio) / Math.log(2.0);

							val = gll*(wt/2.0);

						double nval = (tratio == 0.0 || wt == 0.0 || analog_gain <= 1.0) ? (sg > 0.0 ? higainstate.anagaingang : lowgainstate.anagaingang) :
						   ( ( ( gll > cam_state.anagaingang
						 	 && (analog_gain+gll) >= higainstate.anagaingang ||
						  gll < cam_state.anagaingang
						 	 && (analog_gain+gll) <= lowgainstate.anagaingang )
						&& ( val > cam_state.anagaingang
						 	 && (analog_gain+val) < higainstate.anagaingang ||
						  val < cam_state.anagaingang
						 	 && (analog_gain+val) > lowgainstate.anagaingang ) )
										? (sg > 0.0 ? higainstate.anagaingang : lowgainstate.anagaingang) : (analog_gain+val) );

						analog_gain =
							 Math.max(minstate.anagaingang,
							Math.min(maxstate.anagaingang,
							 Math.max(parms.minanagain,
							 Math.min(parms.maxanagain,nval))));


						// 1.000100010001 is 1/.9999, the same tolerance applied when lowering.
						if(	( sg > 0.0
								      && cam_state.anagaingang != maxstate.anagaingang
								   && analog_gain >= .9999*higainstate.anagaingang
								) || sg < 0.0
									&& cam_state.anagaingang != minstate.anagaingang
								  && analog_gain <= 1.000100010001*lowgainstate.anagaingang )
						i = 100;

					}
				}
					break;

				  case PIXCIDXXSV9001AGCParms.DIGITALGAIN: {
			    if( (parms.control & PIXCIDXXSV9001AGCParms.DIGITALGAIN) != 0 ) {
					double 		gll = 0.0;
					double 		val = 0.0;

					gll = 6.0 * Math.log(tratio) / Math.log(2.0);
					val = gll*(wt/2.0);

					double nval = ( tratio != 0.0 && wt != 0.0 && digital_gain != 0.0
						&& ( !(Math.abs(gll-digital_gain) >= atomstate.diggaingang)
						  || !(Math.abs(val-digital_gain) < atomstate.diggaingang) ) )
							? (digital_gain+val)
							 : (digital_gain+(sg*atomstate.diggaingang));
							digital_gain = Math.max(minstate.diggaingang,
					Math.min(maxstate.diggaingang,
						Math.max(parms.mindiggain,
						Math.min(parms.maxdiggain,nval))));
		    	if(	Math.abs(digital_gain-cam_state.diggaingang) >= .9999*atomstate.diggaingang)
						i = 100;
			    	}

			    	} break;
				case PIXCIDXXSV9001AGCParms.PIXELCLK:
				{
					if( (parms.control & PIXCIDXXSV9001AGCParms.PIXELCLK) != 0 ) {

							double 		gll = 0.0;
					double 		val = 0.0;

					// The clock is scaled in period units, 1/clkfreq.
					gll = (1/clkfreq) * ( sg > 0.0 ? tratio-1.0 : 1.0 - tratio);
							val = gll*(wt/2.0);

			double nval = ( tratio != 0.0 && wt != 0.0 &&
				( !(Math.abs(gll-(1/clkfreq) ) >= atomstate.pixelClkFreq) ||
				  !(Math.abs(val-(1/clkfreq) ) < atomstate.pixelClkFreq) ) )
				? clkfreq+1.0/((1/clkfreq)+(1/val)*sg)
				: clkfreq-(sg*atomstate.pixelClkFreq);

			clkfreq =
							 Math.max(minstate.pixelClkFreq,
							Math.min(maxstate.pixelClkFreq,
							 Math.max(parms.minclk,
							 Math.min(parms.maxclk,nval))));

					    if(	Math.abs(clkfreq-cam_state.pixelClkFreq) >= .9999*atomstate.pixelClkFreq)
						i = 100;

			    	}

			    	} break;

				  // A byte that names no control ends the loop.
				  default: i=100;
					 break;
					}
			}

			// Commit only if some control moved by at least one step; with expMult set, any
			// exposure change counts.
			if( (higainstate != null && 
						cam_state.anagaingang < .9999*maxstate.anagaingang
					  && analog_gain >= .9999*higainstate.anagaingang
					) || lowgainstate != null
							&& cam_state.anagaingang > 1.000100010001*minstate.anagaingang
					  && analog_gain <= 1.000100010001*lowgainstate.anagaingang
			 ||	( Math.abs(digital_gain-cam_state.diggaingang) >= .9999*atomstate.diggaingang ||
			 	 Math.abs(clkfreq-cam_state.pixelClkFreq) >= .9999*atomstate.pixelClkFreq ||
					 	 Math.abs(exptime-cam_state.exposure) >= 0.9999*atomstate.exposure ||
			  cam_state.expMult != 0 && exptime != cam_state.exposure	 )
									 )
			{
			 	    cam_state.anagaingang = analog_gain;
								    cam_state.diggaingang = digital_gain;

				 	    cam_state.exposure = exptime;
				cam_state.pixelClkFreq = clkfreq;
								    // All four fields are set before both calls, so each sees the
								    // new values.
								    cam_ctrl.setStateConstraints(cam_ctrl.ni_anagaingang, cam_state);
		    cam_ctrl.setCameraState(cam_state, 102);
			} //if changed
		    }
		}

    	} // class AGCPanel

	class GainOffsetPanel extends PIXCIDXXGainOffsetPanel {
		
		
		PIXCIDXXSV9001Adjust s;
		
		Frase mesgErr2, mesgErr3, mesgErr4, mesgErr5;
		
		MuiNumInput ni_balance0, ni_balance1, ni_balance2, ni_balance3;
		MuiButton btn_applybal;
		
		ImageAOIPickDialog dlg_tapaoi;
		MuiButton btn_tapaoi;
		
		public GainOffsetPanel(PIXCIDXXSV9001Adjust s, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, int options) {
			
			super(true, pxlib, imageobj, imagevorker, options);
			
			this.s = s;
			
			final MoiFrases tips = new MoiFrases(getClass());
			
			this.mesgErr2 = tips.ferror("Balance reference extraction values are 0.");
			this.mesgErr3 = tips.ferror("Balance reference extraction values are saturated.");
			this.mesgErr4 = tips.ferror("Balance reference extraction values are close to (within 10% of) saturation.");
			this.mesgErr5 = tips.ferror("Balance reference extraction values are close to (within 50% of) 0.");
			
			if (imageobj != null) {
				Jpxywindow imdim = imageobj.getImdim();
				// When the image dimensions change, the AOI is reset to cover the full image.
				if (!adjstate.balanceref.equals(imdim)) {
					adjstate.balanceref = imdim;
					adjstate.balanceaoi = new GraphicWindow(imdim);
				}
			}
			
			// 1000 is unity gain, so the allowed 500..2000 spans half to double.
			this.ni_balance0 = new MuiNumInput(this, tips, "Balance Tap 0", null, new RefIntVar(adjstate.balance[0]), new MoiConstraintLong(500,2000), new MoiStrLongScale(1), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
			this.ni_balance1 = new MuiNumInput(this, tips, "Balance Tap 1", null, new RefIntVar(adjstate.balance[1]), new MoiConstraintLong(500,2000), new MoiStrLongScale(1), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
			this.ni_balance2 = new MuiNumInput(this, tips, "Balance Tap 2", null, new RefIntVar(adjstate.balance[2]), new MoiConstraintLong(500,2000), new MoiStrLongScale(1), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
			this.ni_balance3 = new MuiNumInput(this, tips, "Balance Tap 3", null, new RefIntVar(adjstate.balance[3]), new MoiConstraintLong(500,2000), new MoiStrLongScale(1), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
			this.ni_balance0.setUnits(tips, "%");
			this.ni_balance1.setUnits(tips, "%");
			this.ni_balance2.setUnits(tips, "%");
			this.ni_balance3.setUnits(tips, "%");
			this.ni_balance0.setTip(tips, "The relative correction for pixels in the upper left of each 2x2 square.");
			this.ni_balance1.setTip(tips, "The relative correction for pixels in the upper right of each 2x2 square.");
			this.ni_balance2.setTip(tips, "The relative correction for pixels in the lower left of each 2x2 square.");
			this.ni_balance3.setTip(tips, "The relative correction for pixels in the lower right of each 2x2 square.");
			
			this.btn_applybal = new MuiButton(this, tips, "Extract Balance Ref.", 0, 64);
			this.btn_applybal.setTip(tips, "Analyze an image and extract balance corrections relative to the ideal flat field image.  The image should be of a uniform bright, but not saturated, white or grey surface.");
			
			this.btn_tapaoi = new MuiButton(this, null, "Set Tap AOI", MuiStyle.intWidth, 131072);
			this.btn_tapaoi.setTip(tips, "Select a portion of the image which is uniform for use by tap balance extraction.");
			
			this.getMuiInput();
			
			MuiBoxN box_balance = new MuiBoxN(tips, "Tap Balance", new java.awt.GridBagLayout(), 3407872);
			
			AwtX.gridBagAdd(box_balance, 0,-1, 1,2, GridBagConstraints.EAST, this.ni_balance0);
			AwtX.gridBagAdd(box_balance, 0,-1, 1,2, GridBagConstraints.EAST, this.ni_balance1);
			AwtX.gridBagAdd(box_balance, 0,-1, 1,2, GridBagConstraints.EAST, this.ni_balance2);
			AwtX.gridBagAdd(box_balance, 0,-1, 1,2, GridBagConstraints.EAST, this.ni_balance3);
			
			final MuiPanel p_applybal = new MuiPanel(new java.awt.GridBagLayout());
			
			AwtX.gridBagAdd(p_applybal, 0,-1, 1,2, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_applybal);
			AwtX.gridBagAdd(p_applybal, 0,-1, 1,2, GridBagConstraints.EAST, this.btn_tapaoi, MuiStyle.getScaledVerticalInsets(50));
			
			this.flp_extract.addFlip(98, p_applybal);
			
			this.card.addCard(tips, "Tap Balance", "G&O Tap Balance", box_balance);
			
			this.showAndTell();
			
		}
		
		protected void makeModeWidget(MoiFrases tips, String tip) {
			super.makeModeWidget(tips, tip);
			this.lst_gocmode.addItem(tips, "Tap Balance", 11368);
		}
		
		protected String makeModeWidgetTip() {
			String tip = super.makeModeWidgetTip();
			tip += "Tap Balance: Gain correction (multiplicative) of even versus odd pixels per row, versus even versus odd pixels per column.\n";
			return tip;
		}
		
		protected void setMuiDisable() {
			super.setMuiDisable();
			// The widgets are null until the constructor assigns them, so this guards calls that
			// arrive before then.
			if (this.ni_balance0 != null) {
				this.ni_balance0.setActive((gocmode == 11368), 0);
				this.ni_balance1.setActive((gocmode == 11368), 0);
				this.ni_balance2.setActive((gocmode == 11368), 0);
				this.ni_balance3.setActive((gocmode == 11368), 0);
				this.btn_applybal.setActive((gocmode == 11368), 0);
				this.btn_tapaoi.setActive((gocmode == 11368), 0);
			}
			// Flip 98 shows the balance extract buttons in tap balance mode, and flip 97 is shown
			// otherwise.
			this.flp_extract.setFlip((gocmode == 11368) ? 98 : 97);
		}
		
		protected void updateFromXXLIB(Kpxvidstate vidstate) {
			// white balance mode 34 is tap balance on; with the high bit set it is tap balance off
			if ((vidstate.vidimage.wb.mode == 34) || (vidstate.vidimage.wb.mode == -2147483614)) {
				this.gocmode = 11368;
				this.goconoff = (vidstate.vidimage.wb.mode == 34) ? 1 : 0;
				for (int i = 0; i < 4; i++) {
					if (vidstate.vidimage.wb.brightreference[0][i] != 0) {
						// A reference of 0 falls back to 1000, meaning no correction. Otherwise
						// the target/reference ratio is scaled by 1000, so a target of 1250 over
						// 1000 gives 1250.
						adjstate.balance[i] = IntX.round(1000.0 * (double)vidstate.vidimage.wb.brighttarget[0][i] / (double)vidstate.vidimage.wb.brightreference[0][i]);
					} else {
						adjstate.balance[i] = 1000;
					}
				}
			} else {
				super.updateFromXXLIB(vidstate);
			}
		}
		
		protected void setXXLIB(Kpxvidstate vidstate) {
			if (gocmode == 11368) {
				// The balance is written only when cameraAndPixelFormat is 1; otherwise vidstate
				// is left unchanged.
				if (adjstate.cameraAndPixelFormat == 1) {
					vidstate.vidimage.wb.mode = (goconoff == 1) ? 34 : -2147483614;
					for (int i = 0; i < 4; i++) {
						// The reference is fixed at 1000, so the target alone carries each tap's
						// gain, which is read back as target/reference.
						vidstate.vidimage.wb.brightreference[0][i] = 1000;
						vidstate.vidimage.wb.brighttarget[0][i] = adjstate.balance[i];
						vidstate.vidimage.wb.gamma[0][i] = 1000;
					}
				}
			} else {
				// Leaving tap balance mode resets a tap-balance wb mode to 0 before the superclass
				// writes its own mode.
				if ((vidstate.vidimage.wb.mode == 34) || (vidstate.vidimage.wb.mode == -2147483614)) {
					vidstate.vidimage.wb.mode = 0;
				}
				super.setXXLIB(vidstate);
			}
		}
		
		protected void getMuiInput() {
			if (this.ni_balance0 != null) {
				adjstate.balance[0] = ((RefInt)this.ni_balance0.getTheVar()).get();
				adjstate.balance[1] = ((RefInt)this.ni_balance1.getTheVar()).get();
				adjstate.balance[2] = ((RefInt)this.ni_balance2.getTheVar()).get();
				adjstate.balance[3] = ((RefInt)this.ni_balance3.getTheVar()).get();
			}
			super.getMuiInput();
		}
		
		protected void setMuiInput() {
			if (this.ni_balance0 != null) {
				this.ni_balance0.updateVar(adjstate.balance[0]);
				this.ni_balance1.updateVar(adjstate.balance[1]);
				this.ni_balance2.updateVar(adjstate.balance[2]);
				this.ni_balance3.updateVar(adjstate.balance[3]);
			}
			super.setMuiInput();
		}
		
		public void muiAction(Object source, Object actionArg, Object obj) {
			
			if ((source instanceof ImageAOIPickDialog) && (actionArg instanceof java.awt.event.WindowEvent)) {
				
				// Closing the window drops the reference, so the next press builds a new dialog.
				this.dlg_tapaoi = null;
				
			} else if ((source instanceof ImageAOIPickDialog) && (actionArg instanceof ImageAOI1)) {
				
				synchronized (this) {
					// keep the AOI aligned to the 2x2 tap pattern
					Jpxywindow wind = ((ImageAOI1)actionArg).wind;
					// Clearing the low bit makes the origin even, so the AOI starts on a 2x2
					// square boundary (7 becomes 6). Width and height of at least 2 keep one full
					// square.
					adjstate.balanceaoi.origin.xd = wind.nwx &~1;
					adjstate.balanceaoi.origin.yd = wind.nwy &~1;
					adjstate.balanceaoi.width   = Math.max(2, wind.xdim());
					adjstate.balanceaoi.height  = Math.max(2, wind.ydim());
					if (this.imageobj != null) { adjstate.balanceref = this.imageobj.getImdim(); }
				}
				
			} else if (source.equals(this.btn_tapaoi)) {
				
				if (this.imagevorker != null) {
					synchronized (this) {
						// An open dialog is reused rather than creating a second one.
						if (this.dlg_tapaoi != null) {
							dlg_tapaoi.setVisible(true);
						} else {
							// The dialog constructor is chosen by whether the parent window is a
							// dialog or a frame.
							if (MuiWindowX.parentMuiWindowOf(this) instanceof MuiDialog) {
								dlg_tapaoi = new ImageAOIPickDialog(this, (MuiDialog)MuiWindowX.parentMuiWindowOf(this), this.btn_tapaoi.getScriptLabel0() + MuiFrame.eTcs(), this.imagevorker, new ImageAOI1(this.imageobj, 0x2004, new ColorSpace(67), adjstate.balanceaoi.getWindowWithin(this.imageobj.getImdim())), 131302, 0L);
							} else {
								dlg_tapaoi = new ImageAOIPickDialog(this, (MuiFrame)MuiWindowX.parentMuiWindowOf(this), this.btn_tapaoi.getScriptLabel0() + MuiFrame.eTcs(), this.imagevorker, new ImageAOI1(this.imageobj, 0x2004, new ColorSpace(67), adjstate.balanceaoi.getWindowWithin(this.imageobj.getImdim())), 131302, 0L);
							}
						}
					}
				}
				
			} else if ((source == this.ni_balance0) || (source == this.ni_balance1) || (source == this.ni_balance2) || (source == this.ni_balance3)) {
				
				// The order matters: widget values go into adjstate first, then to the library,
				// then enable states are refreshed.
				this.getMuiInput();
				this.setXXLIB();
				this.setMuiDisable();
				
			} else {
				
				synchronized (this) {
					
					if (source == this.btn_applybal) {
						
						// Only one extraction thread runs at a time. The thread clears thrd in its
						// finally block.
						if ((this.imageobj != null) && (this.thrd == null)) {
							this.thrdflag = false;
							this.thrd = new Balance(s, this.btn_applybal);
							this.thrd.start();
						}
						return;
						
					}
					
				}
				super.muiAction(source, actionArg, null);
				
			}
			
		}
		
		class Balance extends Thread {
			PIXCIDXXSV9001Adjust s;
			MuiButton btn;
			public Balance(PIXCIDXXSV9001Adjust s, MuiButton btn) {
				super(MuiSystem.theProcessThreadGroup(), null, MuiSystem.theThreadNamePrefix + "-PIXCIDXXSV9001Adjust");
				this.s = s;
				this.btn = btn;
			}
			public void run() {
				
				Jpximage image = null, rowpix = null, colpix = null, imageAccum = null, quad = null;
				Object monitor = null;
				JpixelMem memoryImage = null, memoryAccum = null;
				Jpxabort abort = null;
				GraphicObjPanel p_aoi = null;
				Kpxvidstate vidstate0 = new Kpxvidstate();
				boolean vdefined = false;
				
				try {
					
					this.btn.setActive(false, 0);
					monitor = imageobj.startModify(false);
					Kpxvidstate vidstate = new Kpxvidstate();
					// Two copies are read, one to modify for snapping and one to restore with the
					// results.
					pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate); pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate0);
					// Correction is switched off before snapping so the measured image is
					// uncorrected. vidstate0 keeps the prior state and carries the new targets at
					// the end.
					vidstate.vidimage.wb.mode = 0;
					pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate);
					vdefined = true;
					image = imageobj.getRawPximage(0, imagevorker.getCurrentBuffer());
					memoryImage = new JpixelMem(image.d.pixietype, image.imdim.sex * image.imdim.sey * image.d.pixies);
					rowpix = new Jpximage();
					rowpix.pximage_memory3(memoryImage.getAdrs(), memoryImage.getSize(), new Jpxy(image.imdim.xdim(), image.imdim.ydim()), 0, image.d.pixietype, image.d.i_bitsused, image.d.pixies, 0, 0, 0.0f, 0.0f, 0);
					if (parms.extractBufferMode == 29) {
						// average several snapped frames
						if (this.btn != null) { abort = new JpxabortPopup(MuiWindowX.parentMuiWindowOf(this.s), 500); }
						if (abort != null) { abort.startProcessing(this.btn.getLabel()); }
						// The accumulator uses 32 bits per pixel, so the running sum of
						// extractBufferN frames has room beyond the source's bits.
						memoryAccum = new JpixelMem(8, image.imdim.sex * image.imdim.sey * image.d.pixies);
						imageAccum = new Jpximage();
						imageAccum.pximage_memory3(memoryAccum.getAdrs(), memoryAccum.getSize(), new Jpxy(image.imdim.xdim(), image.imdim.ydim()), 0, 8, 32, image.d.pixies, 0, 0, 0.0f, 0.0f, 0);
						Jpxipl.pxip8_pixset(null, imageAccum, 0);
						for (int i = 0; (i < parms.extractBufferN) && !thrdflag; i++) {
							if (abort != null) {
								abort.abortfunc(i + 1, -parms.extractBufferN);
							}
							if (!snap(abort, imagevorker, true, vidstate)) {
								// Returning here still runs the finally block, which frees
								// buffers, clears thrd and re-enables the button.
								pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate0);
								return;
							}
							Jpxipl.pxip8_pairadd(null, image, imageAccum, imageAccum, 1);
						}
						// Dividing the sum by extractBufferN turns it into the per-pixel average.
						Jpxipl.pxip8_pixscale(null, imageAccum, imageAccum, 1, parms.extractBufferN);
						Jpxipl.pxip8_copyconvert(null, imageAccum, rowpix, 108, 0, 0, 0);
					} else if (parms.extractBufferMode == 83) {
						if (!snap(abort, imagevorker, true, vidstate)) {
							pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate0);
							return;
						}
						Jpxipl.pxip8_copy(null, image, rowpix);
					} else {
						Jpxipl.pxip8_copy(null, image, rowpix);
					}
					colpix = new Jpximage();
					quad = new Jpximage();
					Jpxywindow wind = adjstate.balanceaoi.getWindowWithin(rowpix);
					// If the image dimensions changed since the AOI was picked, the whole image is
					// used instead.
					if (!adjstate.balanceref.equals(rowpix.imdim)) { wind = rowpix.imdim; }
					p_aoi = adjstate.balanceaoi.getMuiPanel(null, imageobj, imagevorker, null, 0L, "", "");
					rowpix.xwind(wind, 115);
					// mean value of each of the four pixel positions of the 2x2 square
					double quadmass[] = {0, 0, 0, 0};
					for (int i = 0; (i < 4) && !thrdflag; i++) {
						double QUADSUM[] = {0.0};
						double QUADROWS[] = {0.0};
						double QUADCOLS[] = {0.0};
						// Decimating by 2 with offsets (i&1, i>>1) gives (0,0), (1,0), (0,1) and
						// (1,1) for i = 0..3, the same order as the Balance Tap 0..3 tips.
						quad.pximage_decimate(rowpix, 0, 2, 2, i & 1, i >> 1);
						Jpxipl.pxip8_masscenter(null, quad, QUADSUM, QUADROWS, QUADCOLS);
						// Dividing the pixel sum by the decimated window's pixel count gives that
						// position's mean value.
						quadmass[i] = QUADSUM[0] / (double)(quad.wind.xdim() * quad.wind.ydim());
					}
					double maxmass = MathX.max(quadmass[0], quadmass[1], quadmass[2], quadmass[3]);
					double minmass = MathX.min(quadmass[0], quadmass[1], quadmass[2], quadmass[3]);
					// Only the first matching warning is posted, and saturation is checked before
					// zero. With 8 bits used the mask is 255, the 90% limit is 229 and the 50%
					// limit is 127 in integer arithmetic. The warnings do not stop the new values
					// from being written.
					if (maxmass >= IntX.mask(image.d.i_bitsused)) {
						ErrLog.postWarning(this.s, mesgErr3);
					} else if (maxmass >= IntX.mask(image.d.i_bitsused) * 9 / 10) {
						ErrLog.postWarning(this.s, mesgErr4);
					} else if (minmass == 0.0) {
						ErrLog.postWarning(this.s, mesgErr2);
					} else if (minmass <= IntX.mask(image.d.i_bitsused) * 5 / 10) {
						ErrLog.postWarning(this.s, mesgErr5);
					}
					for (int i = 0; i < 4; i++) {
						vidstate0.vidimage.wb.brightreference[0][i] = 1000;
						// Each tap's gain is the brightest position's mean over its own, scaled by
						// 1000. For example, means of 800 and 640 give 1000 and 1250, so the
						// brightest tap stays at unity and the others are raised to match it.
						vidstate0.vidimage.wb.brighttarget[0][i] = adjstate.balance[i] = IntX.round(maxmass * 1000.0 / quadmass[i]);
					}
					pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate0);
				} catch(JpxerrnoException e) {
					// An aborted snap, or any library error once vidstate is defined, throws;
					// vidstate0 is defined back as after a failed snap.
					if (vdefined) {
						try { pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate0); }
						catch(JpxerrnoException e2) { ErrLog.post(this.s, e2); }
					}
					ErrLog.post(this.s, e);
				} finally {
					if (abort != null) { abort.abortAndDestruct(); }
					if (memoryImage != null) { memoryImage.free(); }
					if (memoryAccum != null) { memoryAccum.free(); }
					if (image != null) { image.destruct(); }
					if (colpix != null) { colpix.destruct(); }
					if (rowpix != null) { rowpix.destruct(); }
					if (imageAccum != null) { imageAccum.destruct(); }
					if (quad != null) { quad.destruct(); }
					if (p_aoi != null) { p_aoi.dispose(); }
					imageobj.endModifyAndNotify(monitor);
					thrd = null;
					this.btn.setActive(true, 0);
					setMuiInput();
				}
			}
		}
		
		public void eventFromImageObj(ImageObj imageobj, ImageObjEvent event, int pixies) {
			// On this event an open AOI dialog is disposed and the AOI is reset if the dimensions
			// differ.
			if ((event.flags & 0x40) != 0) {
				if (this.dlg_tapaoi != null) { this.dlg_tapaoi.dispose(); }
				Jpxywindow imdim = imageobj.getImdim();
				if (!adjstate.balanceref.equals(imdim)) {
					adjstate.balanceref = imdim;
					adjstate.balanceaoi = new GraphicWindow(imdim);
				}
			}
			super.eventFromImageObj(imageobj, event, pixies);
		}
		
	}
}
