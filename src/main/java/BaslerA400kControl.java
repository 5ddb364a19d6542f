/*
 * Builds the control panel for a family of serially controlled cameras, and picks the options each
 * model supports by matching tags in the model string. The constructor creates input widgets bound
 * to fields of a BaslerA400kState, lays them out on named cards plus a flip panel, and opens the
 * port unless told not to. getMuiInput copies widget values into the state, and setMuiInput copies
 * state back into the widgets. setStateConstraints and setMuiConstraints keep the AOI, exposure,
 * frame period and flash offset consistent with each other and with the frame rate that
 * infoMaxFrameRate computes. camUploadState writes each changed setting to a camera register
 * through xmt, and camDownloadState reads the same registers back one query at a time.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

// Control panel for Basler A400k cameras.

class BaslerA400kControl extends BaslerClass2Control {

  //////////////////////////////////////////////////////////////////////////////

  boolean isA402 = false, isA403 = false, isA404 = false, isA406 = false;

  // Graphical elements

  MuiCard   card;
  /**
   * Two-state panel: the false side is an empty panel and the true side is the Exposure & Rate
   * box, so setFlip hides or shows the exposure and frame period controls.
   */
  MuiFlip   flp_panexp;

  // Input components

  MuiListInput lst_expMode;
  /**
   * Item values are internal codes, not register values; camUploadState and camDownloadState
   * translate them to and from register 0x1701.
   */
  MuiListInput lst_outputMode;
  MuiListInput lst_testimage;
  MuiListInput lst_digitalshift;
  MuiListInput lst_flashOut;
  MuiListInput lst_flashOutSignal;

  MuiNumInput  ni_gain;
  MuiNumInput  ni_offset;
  MuiNumInput  ni_aoiWidth;
  MuiNumInput  ni_aoiHeight;
  MuiNumInput  ni_aoiLeft;
  MuiNumInput  ni_aoiTop;
  MuiNumInput  ni_exposure;
  MuiNumInput  ni_framePeriod;
  /**
   * Read-only display of the state's minimum gap between exposure and frame period, which the
   * free-run rules in setStateConstraints and setMuiConstraints use.
   */
  MuiNumInput  ni_expFpsDelta;

  MuiListInput lst_stamp;
  MuiListInput lst_aoiMode;
  MuiListInput lst_snuMode;

  MuiTextInput txt_sensorFirmware;
  /**
   * Only placed on a card, and only uploaded and downloaded, when the model is an A406.
   */
  MuiNumInput  ni_flashWindow;
  /**
   * Its range is rebuilt from the AOI height in setMuiConstraints.
   */
  MuiNumInput  ni_flashOffset;

  //////////////////////////////////////////////////////////////////////////////

  public BaslerA400kControl(
    MuiInputee inputee,BaslerA400kState cs,
    SerialControlParms ctrlparms,String portname,String modelparm,
    SerialControl com,int flags
  ) {
    // The superclass constructor must run first, because the layout below places inherited widgets
    // such as lst_ctrlmode, ni_timeout and txt_vendor.
    super(inputee,cs,ctrlparms,portname,modelparm,com);

    // These are substring tests, so a model string that contains two tags sets both flags. If none
    // matches, the output mode list gets no items and infoMaxFrameRate returns 0.
    if (modelparm.indexOf("A402") >= 0)   isA402 = true;
    if (modelparm.indexOf("A403") >= 0)   isA403 = true;
    if (modelparm.indexOf("A404") >= 0)   isA404 = true;
    if (modelparm.indexOf("A406") >= 0)   isA406 = true;

    // frases supplies the text for every label and tip passed below.
    MoiFrases frases = new MoiFrases(getClass());
    String    seeManual = "See the Basler camera's manual for more information.";
    String    readHere = "Identification, as reported by the camera.";
    String    readoutHere = "Status, as reported by the camera.";
    String    writeHere = "Adjustment of the camera's operating mode.";

    // Inputs appearing in a Camera cards

    txt_sensorFirmware = new MuiTextInput(
        this,frases,"Sensor Firmware",
        new RefStringVar(cs.sensorFirmware),MuiStyle.intWidth,false,
        3
    );
    txt_sensorFirmware.setTip(frases,readHere + "  " + seeManual);

    // Width runs from 1 to MAXWIDTH, and the increment step is MODWIDTH.
    ni_aoiWidth = new MuiNumInput(
      this,frases,"AOI Width",null,
      new RefIntVar(cs.aoiWidth),
      new MoiConstraintLongMod(1,cs.MAXWIDTH,cs.MODWIDTH),
      new MoiStrLong(10),
      new MoiIncDecLong(cs.MODWIDTH),
      MuiStyle.intWidth,
      -1069481984
    );
    ni_aoiWidth.setTip(frases,writeHere + "  " + seeManual);

    ni_aoiHeight = new MuiNumInput(
      this,frases,"AOI Height",null,
      new RefIntVar(cs.aoiHeight),
      new MoiConstraintLongMod(cs.MINHEIGHT,cs.MAXHEIGHT,cs.MODHEIGHT),
      new MoiStrLong(10),
      new MoiIncDecLong(cs.MODHEIGHT),
      MuiStyle.intWidth,
      -1069481984
    );
    ni_aoiHeight.setTip(frases,writeHere + "  " + seeManual);

    // The upper limit of MAXHEIGHT minus MODHEIGHT leaves room for at least one height step below
    // the top edge. For example, MAXHEIGHT 1000 with MODHEIGHT 2 allows a top of up to 998.
    ni_aoiTop = new MuiNumInput(
      this,frases,"AOI Top",null,
      new RefIntVar(cs.aoiTop),
      new MoiConstraintLongMod(0,cs.MAXHEIGHT - cs.MODHEIGHT,cs.MODHEIGHT),
      new MoiStrLong(10),
      new MoiIncDecLong(cs.MODHEIGHT),
      MuiStyle.intWidth,
      -1069481984
    );
    ni_aoiTop.setTip(frases,writeHere + "  " + seeManual);

    ni_aoiLeft = new MuiNumInput(
      this,frases,"AOI Left",null,
      new RefIntVar(cs.aoiLeft),
      new MoiConstraintLongMod(0,cs.MAXWIDTH - cs.MODWIDTH,cs.MODWIDTH),
      new MoiStrLong(10),
      new MoiIncDecLong(cs.MODWIDTH),
      MuiStyle.intWidth,
      -1069481984
    );
    ni_aoiLeft.setTip(frases,writeHere + "  " + seeManual);


    // Gain is held as a double from 0 to 100, but camUploadState rounds it to an integer before
    // sending it as two bytes.
    ni_gain = new MuiNumInput(
      this,frases,"Gain",null,
      new RefDblVar(cs.gain),
      new MoiConstraintDbl(0.0,100.0),
      new MoiStrDbl(102,2,MuiStyle.intWidth),
      new MoiIncDecDbl(1.0),
      MuiStyle.intWidth,
      -732889088
    );
    ni_gain.setUnits(frases,"%");
    ni_gain.setTip(frases,writeHere + "  " + seeManual);

    ni_offset = new MuiNumInput(
      this,frases,"Offset",null,
      new RefDblVar(cs.offset),
      new MoiConstraintDbl(0.0,100.0),
      new MoiStrDbl(102,2,MuiStyle.intWidth),
      new MoiIncDecDbl(1.0),
      MuiStyle.intWidth,
      -732889088
    );
    ni_offset.setUnits(frases,"%");
    ni_offset.setTip(frases,writeHere + "  " + seeManual);

    // The values 0, 1 and 2 are written unchanged to register 0x1901 by camUploadState and read
    // back from the same register.
    lst_digitalshift = new MuiListInput(
      this,new RefIntVar(cs.digitalShift),frases,
      "Digital Gain",MuiStyle.intWidth,true,0
    );
    lst_digitalshift.addItem(frases,"\u00d71",0);
    lst_digitalshift.addItem(frases,"\u00d72",1);
    lst_digitalshift.addItem(frases,"\u00d74",2);
    lst_digitalshift.fixVar();
    lst_digitalshift.setTip(frases,writeHere + "  " + seeManual);

    lst_testimage = new MuiListInput(
      this,new RefIntVar(cs.testimage),frases,
      "Test Image",MuiStyle.intWidth,true,0
    );
    lst_testimage.addItem(frases,"Off",0);
    lst_testimage.addItem(frases,"Vertical Stripe",1);
    lst_testimage.addItem(frases,"Diagonal Stripe",2);
    lst_testimage.addItem(frases,"Moving Stripe","Moving Diag. Stripe",3);
    lst_testimage.addItem(frases,"Horizontal Stripe",4);
    lst_testimage.fixVar();
    lst_testimage.setTip(frases,writeHere + "  " + seeManual);

    // Item values come from IntX.CC codes. camUploadState maps each one to a value in register
    // 0x1401 (0, 2, 6, 4, 5, 7 in the order added here), and camDownloadState maps them back.
    lst_expMode = new MuiListInput(
      this,new RefIntVar(cs.expMode),frases,
      "Exposure Mode",MuiStyle.intWidth,true,32
    );
    lst_expMode.addItem(frases,"Free Run Prog.",IntX.CC(112,102));
    lst_expMode.addItem(frases,"Free Run Edge",IntX.CC(108,102));
    lst_expMode.addItem(frases,"EXSYNC Edge",IntX.CC(101,120));
    lst_expMode.addItem(frases,"EXSYNC Level",IntX.CC(108,120));
    lst_expMode.addItem(frases,"EXSYNC Prog.",IntX.CC(112,120));
    // This sixth mode is also the only one that makes the Flash Window Width input editable in
    // setMuiDisable.
    if (isA406) {    // Advanced triggering
      lst_expMode.addItem(frases,"EXSYNC Flash",IntX.CC(102,120));
    }
    lst_expMode.fixVar();
    lst_expMode.setTip(frases,writeHere + "  " + seeManual);

    // Each model gets its own set of items. The A404 tag adds both four-channel items and also the
    // eight-channel item. The A406 item value has no case in camUploadState's switch, so the
    // register is left as it is for that model.
    lst_outputMode = new MuiListInput(  // Output amplifyers mux
      this,new RefIntVar(cs.outputMode),frases,
      "Output Mode",MuiStyle.intWidth,true,0
    );
    if (isA402) {
      lst_outputMode.addItem(frases,"2 x 8 Bits",260 * 2);
      lst_outputMode.addItem(frases,"2 x 10 Bits",261 * 2);
    }
    if (isA403 || isA404) {
      lst_outputMode.addItem(frases,"4 x 8 Bits",258 * 4);
      lst_outputMode.addItem(frases,"4 x 10 Bits",1034);
    }
    if (isA404) {
      lst_outputMode.addItem(frases,"8 x 8 Bits",257 * 8);
    }
    if (isA406) {
      lst_outputMode.addItem(frases,"10 x 8 Bits",2568);
    }
    lst_outputMode.fixVar();
    lst_outputMode.setTip(frases,writeHere + "  " + seeManual);

    // Exposure runs from 1 to 4192982 expUnit. camUploadState divides by expUnit and rounds, so
    // the register holds a count of those units.
    ni_exposure = new MuiNumInput(
      this,frases,"Exposure",null,
      new RefDblVar(cs.exposure),
      new MoiConstraintDblTime(1.0 * cs.expUnit,4.192982E06 * cs.expUnit),
      new MoiStrDblTime(102,3,MuiStyle.intWidth,3,2,2),
      new MoiIncDecDbl(1.0),
      MuiStyle.intWidth,
      -732889088
    );
    ni_exposure.setTip(frases,writeHere + "  " + seeManual);

    // The lower limit set here is replaced by 1000 / infoMaxFrameRate in setMuiConstraints, which
    // the constructor calls a few lines below.
    ni_framePeriod = new MuiNumInput(
      this,frases,"Frame Period",null,
      new RefDblVar(cs.framePeriod),
      new MoiConstraintDblTime(1.0 * cs.expUnit,4.192982E06 * cs.expUnit),
      new MoiStrDblTime(102,3,MuiStyle.intWidth,131075,2,2),
      new MoiIncDecDbl(1.0),
      MuiStyle.intWidth,
      -732889088
    );
    ni_framePeriod.setTip(frases,writeHere + "  " + seeManual);

    // The null constraint and null increment object leave this field without limits or stepping;
    // setMuiDisable also always keeps it inactive.
    ni_expFpsDelta = new MuiNumInput(
      this,frases,"Exp/FP Delta",null,
      new RefDblVar(cs.expFpsDelta),
      null,
      new MoiStrDblTime(102,3,MuiStyle.intWidth,3,2,2),
      null,
      MuiStyle.intWidth,
      -1069547520
    );

    // Values go unchanged to register 0x1D01. Values 1 and 5 are the two internal-exposure items,
    // and they are the only ones that enable Flash Trigger Offset in setMuiDisable.
    lst_flashOut = new MuiListInput(
      this,new RefIntVar(cs.flashOut),frases,
      "Flash Trigger Mode",MuiStyle.intWidth,true,32
    );
    lst_flashOut.addItem(frases,"Always Low",0x0);
    lst_flashOut.addItem(frases,"High during Internal Exp.",0x1);
    lst_flashOut.addItem(frases,"High during ExFlash",0x2);
    lst_flashOut.addItem(frases,"Always High",0x4);
    lst_flashOut.addItem(frases,"Low during Internal Exp.",0x5);
    lst_flashOut.addItem(frases,"Low during ExFlash",0x6);
    lst_flashOut.fixVar();
    lst_flashOut.setTip(frases,writeHere + "  " + seeManual);

    // Values go unchanged to register 0x1E01, always in the same upload step as the flash mode.
    lst_flashOutSignal = new MuiListInput(
      this,new RefIntVar(cs.flashOutSignal),frases,
      "Flash Trigger Signal",MuiStyle.intWidth,true,32
    );
    lst_flashOutSignal.addItem(frases,"TTL",0x0);
    lst_flashOutSignal.addItem(frases,"Low Side Switch (O.C.)",0x1);
    lst_flashOutSignal.addItem(frases,"High Side Switch",0x2);
    lst_flashOutSignal.addItem(frases,"High Impedance",0x3);
    lst_flashOutSignal.fixVar();
    lst_flashOutSignal.setTip(frases,writeHere + "  " + seeManual);

    // Written to register 0x2401.
    lst_stamp = new MuiListInput(
      this,new RefIntVar(cs.stamp),frases,
      "Data Stamp",MuiStyle.intWidth,true,0
    );
    lst_stamp.addItem(frases,"Off",0);
    lst_stamp.addItem(frases,"On",1);
    lst_stamp.fixVar();
    lst_stamp.setTip(frases,writeHere + "  " + seeManual);

    // Written to register 0x2E01.
    lst_aoiMode = new MuiListInput(
      this,new RefIntVar(cs.aoiMode),frases,
      "AOI Sequencer",MuiStyle.intWidth,true,0
    );
    lst_aoiMode.addItem(frases,"Off",0);
    lst_aoiMode.addItem(frases,"Image per Trigger",1);
    lst_aoiMode.addItem(frases,"List per Trigger",2);
    lst_aoiMode.addItem(frases,"Free-Run",3);
    lst_aoiMode.fixVar();
    lst_aoiMode.setTip(frases,writeHere + "  " + seeManual);

    // Written to register 0x2001.
    lst_snuMode = new MuiListInput(
      this,new RefIntVar(cs.snuMode),frases,
      "Shading Corrections",MuiStyle.intWidth,true,0
    );
    lst_snuMode.addItem(frases,"Off",0);
    lst_snuMode.addItem(frases,"DSNU",1);
    lst_snuMode.addItem(frases,"PRNU",2);
    lst_snuMode.addItem(frases,"DSNU & PRNU",3);
    lst_snuMode.fixVar();
    lst_snuMode.setTip(frases,writeHere + "  " + seeManual);

    // The labels follow camCommand's action cases 0 to 3, in order: generate DSNU, generate PRNU,
    // generate FPN, reset FPN.
    btn_camCommand[0] = new CameraControlPanel.CamCommandButton(
      0,this,frases,"Generate DSNU Shading Corrections",
      0,32832
    );
    btn_camCommand[1] = new CameraControlPanel.CamCommandButton(
      1,this,frases,"Generate PRNU Shading Corrections",
      0,32832
    );
    btn_camCommand[2] = new CameraControlPanel.CamCommandButton(
      2,this,frases,"Generate FPN Corrections",
      0,32832
    );
    btn_camCommand[3] = new CameraControlPanel.CamCommandButton(
      3,this,frases,"Reset FPN  Corrections",
      0,32832
    );
    btn_camCommand[0].setTip(frases,writeHere + "  " + seeManual);
    btn_camCommand[1].setTip(frases,writeHere + "  " + seeManual);
    btn_camCommand[2].setTip(frases,writeHere + "  " + seeManual);
    btn_camCommand[3].setTip(frases,writeHere + "  " + seeManual);

    btn_reset = new MuiButton(
      this,frases,"Reset Camera",MuiStyle.intWidth,
      32832
    );
    btn_reset.setTip(frases,writeHere + "  " + seeManual);

    // Same limits and display format as the exposure input.
    ni_flashWindow = new MuiNumInput(this, frases, "Flash Window Width", null,
        new RefDblVar(cs.flashWindow),
        new MoiConstraintDblTime(1.0 * cs.expUnit, 4.192982E06 * cs.expUnit),
        new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2),
        new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);

    ni_flashWindow.setTip(frases, writeHere + "  " + seeManual);

    // The symmetric range of ±4192982 expUnit is only a starting range; setMuiConstraints narrows
    // it to ±(aoiHeight − 1) × expUnit.
    ni_flashOffset = new MuiNumInput(this, frases, "Flash Trigger Offset", null,
            new RefDblVar(cs.flashOffset),
            new MoiConstraintDblTime(-4.192982E06 * cs.expUnit, 4.192982E06 * cs.expUnit),
            new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);

    ni_flashOffset.setTip(frases, writeHere + "  " + seeManual);

    // The order matters. Widget values are first copied into the state, then the state is clamped
    // with a null source so every rule applies, and only then are the widget limits built from the
    // clamped AOI and timing values.
    getMuiInput(cs,null);
    setStateConstraints(null,cs); // "jams" the state to honor the MUI constraints
    setMuiConstraints(null,cs);

    // On the Port card,  the communication-related widgets

    MuiPanel panport = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
    AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
    AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,ni_timeout);
    AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

    // The exposure and frame period inputs, each with its scroll slider, go into the flip panel
    // rather than onto a card, so they stay visible across every card except Port.
    MuiPanel panshutter = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panshutter,0,-1,1,1,1.0,0.0,GridBagConstraints.NORTHEAST,GridBagConstraints.NONE,ni_exposure,MuiStyle.getScaledVerticalInsets(25));
    AwtX.gridBagAdd(panshutter,0,-1,1,1,1.0,0.0,GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot());
    AwtX.gridBagAdd(panshutter,0,-1,1,1,1.0,0.0,GridBagConstraints.NORTHEAST,GridBagConstraints.NONE,ni_framePeriod);
    AwtX.gridBagAdd(panshutter,0,-1,1,1,1.0,0.0,GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL,ni_framePeriod.getScrollPot());

    MuiPanel paninp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(paninp,0,-1,1,1,GridBagConstraints.EAST,lst_outputMode);
    AwtX.gridBagAdd(paninp,0,-1,1,1,GridBagConstraints.EAST,lst_expMode);

    AwtX.gridBagAdd(paninp,0,-1,1,1,GridBagConstraints.EAST,lst_flashOut);
    AwtX.gridBagAdd(paninp,0,-1,1,1,GridBagConstraints.EAST,lst_flashOutSignal);

    // The flash width and offset inputs are built for every model but shown only for an A406.
    if(isA406)
    {
      AwtX.gridBagAdd(paninp,0,-1,1,1,GridBagConstraints.EAST,ni_flashWindow);
      AwtX.gridBagAdd(paninp,0,-1,1,1,GridBagConstraints.EAST,ni_flashOffset);
    }

    MuiPanel pangain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pangain,0,-1,1,1,GridBagConstraints.EAST,lst_digitalshift);
    AwtX.gridBagAdd(pangain,0,-1,1,1,GridBagConstraints.EAST,ni_gain);
    AwtX.gridBagAdd(pangain,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gain.getScrollPot(),new Insets(0,0,0,0));
    AwtX.gridBagAdd(pangain,0,-1,1,1,GridBagConstraints.EAST,ni_offset);
    AwtX.gridBagAdd(pangain,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_offset.getScrollPot(),new Insets(0,0,0,0));

    MuiPanel panaoi = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panaoi,0,-1,1,1,GridBagConstraints.EAST,lst_aoiMode);
    AwtX.gridBagAdd(panaoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoiWidth);
    AwtX.gridBagAdd(panaoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoiLeft);
    AwtX.gridBagAdd(panaoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoiHeight);
    AwtX.gridBagAdd(panaoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoiTop);

    MuiPanel panmisc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,lst_testimage);
    AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,lst_stamp);
    AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,lst_snuMode);
    AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[0],MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[1]);
    AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[2]);
    AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[3]);
    AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,btn_reset,MuiStyle.getScaledVerticalInsets(50));
    // The save and load buttons are null-checked because they may be absent; a missing one simply
    // leaves its row out.
    if(btn_save != null)
    {
      AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,btn_save);
    }
    if(btn_load != null)
    {
      AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,btn_load);
    }

    MuiPanel panstat = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panstat,0,-1,1,1,GridBagConstraints.EAST,ni_camstatus);
    AwtX.gridBagAdd(panstat,0,-1,1,1,GridBagConstraints.EAST,btn_camUpdateID,MuiStyle.getScaledVerticalInsets());

    // On the Information card,  all read-only panels

    paninfo = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_vendor);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_model);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_id);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_serial);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_version);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_eepromFirmware);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_ctrlFirmware);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_fpgaFirmware);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_sensorFirmware);
    AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,ni_expFpsDelta);

    // Build the card, choose the initial display

    card = new MuiCard(this,589824);
    card.addCard(frases,"Port","CamPort",panport,"Communication");
    card.addCard(frases,"Gain","CamGain",pangain,"Gain & Offset");
    card.addCard(frases,"Timing","CamTiming",paninp,"Timing & Strobe");
    card.addCard(frases,"AOI","CamAOI",panaoi,"Area of Interest");
    card.addCard(frases,"Misc","CamMisc",panmisc,"Miscellaneous");
    card.addCard(frases,"Stat","CamStat",panstat,"Status");
    // Only the Information panel is wrapped in a scroll panel.
    card.addCard(frases,"Info","CamInfo",new MuiScrollPanel(paninfo,0,3),"Information");

    // The "Exposure & Rate"  flip panel

    flp_panexp = new MuiFlip();
    // Index false is the empty side and index true is the exposure box, so setFlip(boolean)
    // selects the side directly.
    flp_panexp.addFlip(false,new MuiPanel());
    flp_panexp.addFlip(true,new MuiBox1(frases,"Exposure & Rate",panshutter,3407872,0.5));

    // Assemble panels on this

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH,card);
    swingAdd(BorderLayout.CENTER,flp_panexp);

    swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,3407872));



    // Open (and conditionally configure) the communications path,
    // unless flag 0x2000 asks to leave it closed

    if ((flags & NOSHOWANDTELL)==0) {
      // When the NOSHOWANDTELL bit is set, the port stays closed and no card change happens until
      // showAndTell is called.
      showAndTell();
    }

  }  // cstr

  //////////////////////////////////////////////////////////////////////////////

  public void showAndTell()
  {
      // Widgets are first set for the current, not yet open, channel state. Once the port is open,
      // the view moves from Port to Gain and the exposure panel is shown. An
      // IllegalArgumentException from the card lookup is ignored, leaving the view as it was.
      setMuiDisable(state);
      rs232open(true);       // attempt to open the port
      try {
          if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
              card.setCard("Gain");     // set to "Gain" card
              flp_panexp.setFlip(true); // and open the exposure panel
          }
      } catch (IllegalArgumentException ex) { }
  }

  @Override
  protected void harvestCameraSettings(RefString rs,Object[] params)
  {
    // The exposure flip panel is gathered first. Then card components are gathered from index 1
    // upward until getCardComponent throws, which is the only way the loop ends.
    snapSettings(rs,params,flp_panexp);
    int ic = 1;
    while (true) {
      try { snapSettings(rs,params,card.getCardComponent(ic++)); }
      catch(IllegalArgumentException ex) { break; }
    }
  }


  // Mui<->state ////////////////////////////////////////////////////////////////

  @Override
  protected void setMuiDisable(CameraState state)
  {
    // isOpen drives every input: when it is false, all camera-writing inputs are disabled whatever
    // the mode.
    BaslerA400kState cs = (BaslerA400kState) state;
    boolean isOpen = isChannelOpenOrOffline();   // true if channel open or offline
    isChannelOpen();


    // This read-only text field is never editable; only its second argument changes, from 0 to 3,
    // when the channel is open.
    txt_sensorFirmware.setActive(false,isOpen ? 3 : 0);

    ni_gain.setActive(isOpen,0);
    ni_offset.setActive(isOpen,0);
    lst_expMode.setActive(isOpen,0);
    lst_stamp.setActive(isOpen,0);
    lst_snuMode.setActive(isOpen,0);
    lst_aoiMode.setActive(isOpen,0);
    lst_testimage.setActive(isOpen,0);
    lst_digitalshift.setActive(isOpen,0);
    lst_flashOut.setActive(isOpen,0);
    lst_flashOutSignal.setActive(isOpen,0);
    lst_outputMode.setActive(isOpen,0);

    ni_aoiWidth.setActive(isOpen,0);
    ni_aoiLeft.setActive(isOpen,0);
    ni_aoiHeight.setActive(isOpen,0);
    ni_aoiTop.setActive(isOpen,0);
    // Exposure is editable only when expMode equals one of the listed codes, which include the
    // Free Run Prog. and EXSYNC Prog. items; the edge and level modes leave it disabled.
    ni_exposure.setActive(isOpen
        && (cs.expMode == IntX.CC(112,102) || cs.expMode == IntX.CC(120,102) || cs.expMode == IntX.CC(112,120)),0);
    // Frame period is editable only in the two free-run items, the same modes in which
    // setStateConstraints couples it to exposure.
    ni_framePeriod.setActive(isOpen
        && (cs.expMode == IntX.CC(112,102) || cs.expMode == IntX.CC(108,102)),0);
    ni_expFpsDelta.setActive(false,isOpen ? 3 : 0);

    btn_camCommand[0].setActive(isOpen,0);
    btn_camCommand[1].setActive(isOpen,0);
    btn_camCommand[2].setActive(isOpen,0);
    btn_camCommand[3].setActive(isOpen,0);

    // Flash width is editable only in the A406-only EXSYNC Flash mode.
    ni_flashWindow.setActive(isOpen
        && cs.expMode == IntX.CC(102,120),0);

    // Flash offset is editable only when flashOut is 1 or 5, the two internal-exposure trigger
    // items.
    ni_flashOffset.setActive(isOpen
        && (cs.flashOut == 0x01 || cs.flashOut == 0x05), 0);

    // show the exposure panel on every card but "Port"

    try { flp_panexp.setFlip(!card.getCurrentCardName().equals("Port")); }
    catch (IllegalArgumentException ex) { }

    // The superclass then handles the inherited widgets.
    super.setMuiDisable(cs);
  }

  @Override
  protected void getMuiInput(CameraState state,Object obj)
  {
    BaslerA400kState cs = (BaslerA400kState) state;
    // lst_expMode acts as the guard. While it is still null, no widget of this class is read, and
    // only the superclass part runs.
    if (lst_expMode != null) {
      cs.digitalShift = lst_digitalshift.getTheVar().get();
      cs.testimage = lst_testimage.getTheVar().get();
      cs.flashOut = lst_flashOut.getTheVar().get();
      cs.flashOutSignal = lst_flashOutSignal.getTheVar().get();
      cs.expMode = lst_expMode.getTheVar().get();
      cs.outputMode = lst_outputMode.getTheVar().get();
      cs.stamp = lst_stamp.getTheVar().get();
      cs.snuMode = lst_snuMode.getTheVar().get();
      cs.aoiMode = lst_aoiMode.getTheVar().get();
      // The numeric inputs hold a RefDbl or a RefInt matching the Ref variable passed at
      // construction, so each cast must match the type used in the constructor.
      cs.offset = ((RefDbl) ni_offset.getTheVar()).get();
      cs.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
      cs.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
      cs.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
      cs.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
      cs.gain = ((RefDbl) ni_gain.getTheVar()).get();
      cs.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
      cs.expFpsDelta = ((RefDbl) ni_expFpsDelta.getTheVar()).get();
      cs.framePeriod = ((RefDbl) ni_framePeriod.getTheVar()).get();

      cs.flashWindow = ((RefDbl) ni_flashWindow.getTheVar()).get();
      cs.flashOffset = ((RefDbl) ni_flashOffset.getTheVar()).get();
    }
    super.getMuiInput(cs,obj);
  }

  @Override
  protected void setMuiInput(CameraState state)
  {
    BaslerA400kState cs = (BaslerA400kState) state;
    // This is the mirror of getMuiInput: every field read there is pushed back into its widget
    // here, then the superclass does the same for the inherited fields.
    txt_sensorFirmware.updateVar(cs.sensorFirmware);

    ni_gain.updateVar(cs.gain);
    ni_offset.updateVar(cs.offset);
    ni_aoiWidth.updateVar(cs.aoiWidth);
    ni_aoiHeight.updateVar(cs.aoiHeight);
    ni_aoiLeft.updateVar(cs.aoiLeft);
    ni_aoiTop.updateVar(cs.aoiTop);
    lst_expMode.updateVar(cs.expMode);
    lst_outputMode.updateVar(cs.outputMode);
    lst_testimage.updateVar(cs.testimage);
    lst_digitalshift.updateVar(cs.digitalShift);
    lst_stamp.updateVar(cs.stamp);
    lst_snuMode.updateVar(cs.snuMode);
    lst_aoiMode.updateVar(cs.aoiMode);
    ni_exposure.updateVar(cs.exposure);
    ni_expFpsDelta.updateVar(cs.expFpsDelta);
    ni_framePeriod.updateVar(cs.framePeriod);
    lst_flashOut.updateVar(cs.flashOut);
    lst_flashOutSignal.updateVar(cs.flashOutSignal);

    ni_flashWindow.updateVar(cs.flashWindow);
    ni_flashOffset.updateVar(cs.flashOffset);

    super.setMuiInput(cs);
  }

  //////////////////////////////////////////////////////////////////////////////

  @Override
  protected void setStateConstraints(
      Object srcobj,  // if null,  jams the state to honor all MUI constraints
      CameraState cs0 // e.g., a killed change to frame period results in a computed change to exposure
      )
      {
      // With a null source every rule runs. With a widget as source, only the rules tied to that
      // widget run on the first pass.
      BaslerA400kState cs = (BaslerA400kState) cs0;

      // AOIs are twice locally legal on any change (ugly)

      for(int itwice = 0; itwice < 2; itwice++) {
          // On the first pass, only the rule for the edited dimension applies: editing top shrinks
          // height, editing height moves top. The second pass applies all four rules. For example,
          // with MAXWIDTH 1000, MODWIDTH 8, left 604 and width 500, editing left sets width to
          // 396, and flooring then gives width 392 and left 600.
          if((srcobj == ni_aoiTop || itwice > 0) && cs.aoiTop+cs.aoiHeight > cs.MAXHEIGHT) {
              cs.aoiHeight = cs.MAXHEIGHT - cs.aoiTop;
          }
          if((srcobj == ni_aoiHeight || itwice > 0) && cs.aoiTop+cs.aoiHeight > cs.MAXHEIGHT) {
              cs.aoiTop = cs.MAXHEIGHT - cs.aoiHeight;
          }
          if((srcobj == ni_aoiLeft || itwice > 0) && cs.aoiLeft+cs.aoiWidth > cs.MAXWIDTH) {
              cs.aoiWidth = cs.MAXWIDTH - cs.aoiLeft;
          }
          if((srcobj == ni_aoiWidth || itwice > 0) && cs.aoiLeft+cs.aoiWidth > cs.MAXWIDTH) {
              cs.aoiLeft = cs.MAXWIDTH - cs.aoiWidth;
          }
          // Width and left are floored to multiples of MODWIDTH on each pass. Flooring only lowers
          // non-negative values, so it cannot push the right edge past MAXWIDTH. Height and top
          // are not floored here.
          cs.aoiWidth = cs.MODWIDTH * (cs.aoiWidth / cs.MODWIDTH);
          cs.aoiLeft = cs.MODWIDTH * (cs.aoiLeft / cs.MODWIDTH);
      }

      // in free-run modes, frame period and exposure constrain each other

      if (
              cs.expMode == IntX.CC(112,102) || cs.expMode==IntX.CC(108,102)) {
          // Raising exposure pushes frame period up to at least exposure plus expFpsDelta. For
          // example, exposure 10, delta 0.5 and period 8 give a period of 10.5.
          if (srcobj==null || srcobj==ni_exposure) {
              cs.framePeriod = Math.max(cs.exposure + cs.expFpsDelta,cs.framePeriod);
          }
          // Lowering frame period pulls exposure down to period minus delta, but never below
          // expUnit, and this rule never raises exposure. For example, period 5, delta 0.5 and
          // exposure 10 give an exposure of 4.5. With a null source the period rule runs first.
          if (srcobj==null || srcobj==ni_framePeriod) {
              cs.exposure = Math.min(cs.exposure,Math.max(cs.expUnit,cs.framePeriod - cs.expFpsDelta));
          }

      }

      super.setStateConstraints(srcobj,cs);
  }

  @Override
  protected int camCommand(OutputStream xos,CameraState state/*not used*/,int action)
  throws SerialControlException
  {
    // Each action writes one register through xmt with a value and a byte count. Action 2 passes
    // 5000 as an extra argument and then sleeps 4000 after sending.
    if (action==0) {   // button[0]: generate DSNU
      xmt(xos,0x2101,1,4);
    }
    if (action==1) {   // button[1]: generate PRNU
      xmt(xos,0x2101,2,4);
    }
    if (action==2) {   // button[2]: generate FPN corrections
      xmt(xos,0x2181,1,1,5000);
      rs232.sleep(4000);
    }
    if (action==3) {   // button[3]: reset FPN corrections
      xmt(xos,0x2181,2,1,5000);
    }
    // It returns 100 for every action, including values outside 0 to 3, which send nothing.
    return 100;
  }


  @Override
  protected void setMuiConstraints(
      Object srcobj,  // if null,  jams the state to honor all MUI constraints
      CameraState cs0 // e.g., a killed change to frame period results in a computed change to exposure
      )
  {
    BaslerA400kState cs = (BaslerA400kState) cs0;

    // The frame period limit depends on the AOI and the delta, so it is rebuilt only when one of
    // those changes, or on a null source.
    if (srcobj==null ||
        srcobj==ni_expFpsDelta || srcobj==ni_aoiLeft || srcobj==ni_aoiTop ||srcobj==ni_aoiWidth || srcobj==ni_aoiHeight) {
      // The lower frame period limit is 1000 divided by the maximum rate. For example, a maximum
      // rate of 500 gives a limit of 2.0. The state is then clamped: period up to the new limit,
      // and exposure down to period minus delta, but not below expUnit.
      double maxrate = infoMaxFrameRate(cs);
      ni_framePeriod.setConstraintsAndFix(
          new MoiConstraintDblTime(1000.0 / maxrate,4.192982E06 * cs.expUnit));
      cs.framePeriod = Math.max(1000.0 / maxrate,cs.framePeriod);
      cs.exposure = Math.min(cs.exposure,Math.max(cs.expUnit,cs.framePeriod - cs.expFpsDelta));

    }

    if (srcobj==null ||
        srcobj==ni_aoiHeight || srcobj==ni_aoiTop) {
        // The offset may range over ±(aoiHeight − 1) × expUnit. For example, aoiHeight 101 allows
        // ±100 expUnit. An aoiHeight of 1 pins the offset to 0.
        double bound = (cs.aoiHeight - 1) * cs.expUnit;
        ni_flashOffset.setConstraintsAndFix(
            new MoiConstraintDblTime(-bound, bound));
        cs.flashOffset = Math.min(bound, Math.max(-bound, cs.flashOffset));
    }

    super.setMuiConstraints(srcobj,cs);


  }

  @Override
  protected void camReset(boolean hard)
  throws SerialControlException
  {
    // There are no model-specific reset steps; the whole reset is inherited.
    super.camReset(hard);
  }


  @Override
  protected void camInit(OutputStream xos,boolean power)
  throws SerialControlException
  {
    // There are no model-specific initialisation steps; the whole initialisation is inherited.
    super.camInit(xos,power);
  }

  @Override
  protected void camDownloadID(CameraState state)
  throws SerialControlException
  {
    BaslerA400kState cs = (BaslerA400kState) state;
    super.camDownloadID(cs);
    // The field is cleared first, so a failed query leaves it empty instead of holding a previous
    // camera's value.
    cs.sensorFirmware = "";
    try {
      // Reads 3 bytes from register 0x901 and formats them with bcdreg.
      cs.sensorFirmware = bcdreg(queryByte1(0x901,3));
    }catch(SerialControlException ex)
    {
      // Error codes above -15 are only logged, and the rest of the identification still counts as
      // done. Codes of -15 or lower propagate to the caller.
      if(ex.code > -15)
        MuiSystem.theErrorLog.post(this,ex);
      else
        throw ex;
    }
  }

  @Override
  protected int camUploadState(OutputStream xos,CameraState csn,CameraState cso)
  throws SerialControlException
  {
    BaslerA400kState cs = (BaslerA400kState) csn;
    BaslerA400kState cp = (BaslerA400kState) cso;


    // A null previous state means every setting is sent. Otherwise only groups in which some field
    // changed are written.
    if (cp == null || cs.outputMode != cp.outputMode) {
        switch (cs.outputMode) {
        case (260 * 2):
            xmt(xos, 0x1701, 1, 1);
            break;
        case (261 * 2):
            xmt(xos, 0x1701, 3, 1);
            break;

        case (258 * 4):
            xmt(xos, 0x1701, 0x10, 1);
            break;
        case 1034:
            xmt(xos, 0x1701, 0x12, 1);
            break;

        case (257 * 8):
            xmt(xos, 0x1701, 0x11, 1);
            break;
        default:
            break;    // do not touch
        }
    }

    if (cp == null || cs.expMode != cp.expMode) {
        if (cs.expMode == IntX.CC(112, 102)) {
            xmt(xos, 0x1401, 0, 1);
        }
        if (cs.expMode == IntX.CC(108, 102)) {
            xmt(xos, 0x1401, 2, 1);
        }
        if (cs.expMode == IntX.CC(101, 120)) {
            xmt(xos, 0x1401, 6, 1);
        }
        if (cs.expMode == IntX.CC(108, 120)) {
            xmt(xos, 0x1401, 4, 1);
        }
        if (cs.expMode == IntX.CC(112, 120)) {
            xmt(xos, 0x1401, 5, 1);
        }
        if (cs.expMode == IntX.CC(102, 120)) {
            xmt(xos, 0x1401, 7, 1);
        }
    }

    if (cp == null || cs.exposure != cp.exposure
            || cs.framePeriod != cp.framePeriod) {
        // Exposure and frame period are always sent as a pair, each as a 4-byte count of expUnit.
        // For example, an exposure of 0.5 with an expUnit of 0.001 is sent as 500.
        xmt(xos, 0x150D,
                IntX.round(cs.exposure / cs.expUnit), 4);
        xmt(xos, 0x168D,
                IntX.round(cs.framePeriod / cs.expUnit), 4);
    }
    if (cp == null || cs.gain != cp.gain) {
        // Gain and offset are rounded to the nearest integer before sending.
        xmt(xos, 0x0E0D, IntX.round(cs.gain), 2);
    }
    if (cp == null || cs.offset != cp.offset) {
        xmt(xos, 0x0F0D, IntX.round(cs.offset), 2);
    }
    if (cp == null || cs.digitalShift != cp.digitalShift) {
        xmt(xos, 0x1901, cs.digitalShift, 1);
    }
    if (cp == null || cs.aoiWidth != cp.aoiWidth
            || cs.aoiHeight != cp.aoiHeight || cs.aoiLeft != cp.aoiLeft
            || cs.aoiTop != cp.aoiTop) {
        // Left and top are first written as 1, then width and height, then the real offsets. The
        // registers count from 1, hence the +1: a state left of 0 is sent as 1.
        xmt(xos, 0x1041, 1, 2);
        xmt(xos, 0x1051, 1, 2);
        xmt(xos, 0x1021, cs.aoiWidth, 2);
        xmt(xos, 0x1031, cs.aoiHeight, 2);
        xmt(xos, 0x1041, cs.aoiLeft + 1, 2);
        xmt(xos, 0x1051, cs.aoiTop + 1, 2);
    }
    if (cp == null || cs.flashOut != cp.flashOut
            || cs.flashOutSignal != cp.flashOutSignal) {
        // Flash mode and signal type are written together whenever either changes.
        xmt(xos, 0x1D01, cs.flashOut, 1);
        xmt(xos, 0x1E01, cs.flashOutSignal, 1);
    }
    if (cp == null || cs.testimage != cp.testimage) {
        xmt(xos, 0x1801, cs.testimage, 1);
    }
    if (cp == null || cs.stamp != cp.stamp) {
        xmt(xos, 0x2401, cs.stamp, 1);
    }
    if (cp == null || cs.aoiMode != cp.aoiMode) {
        xmt(xos, 0x2E01, cs.aoiMode, 1);
    }
    if (cp == null || cs.snuMode != cp.snuMode) {
        xmt(xos, 0x2001, cs.snuMode, 1);
    }

    // The flash width and delay registers are written only for an A406, matching the download
    // side.
    if (isA406) { // Pulsewidth adjust
        if (cp == null || cs.flashWindow != cp.flashWindow
                || cs.flashOffset != cp.flashOffset) {
            xmt(xos, 0x154D, // Flash pulsewidth
                    IntX.round(cs.flashWindow / cs.expUnit), 4);
            xmt(xos, 0x1F0D, // Flash pulse delay
                    IntX.round(cs.flashOffset / cs.expUnit), 4);
        }
    }
    // The superclass uploads the inherited settings, and its return value is passed on.
    return super.camUploadState(xos, cs, cp);
  }

  //////////////////////////////////////////////////////////////////////////////

  @Override
  protected void camDownloadState(CameraState csn)
  throws SerialControlException
  {
    BaslerA400kState cs = (BaslerA400kState) csn;
    // The labelled loop runs one query per value of ic, from 0 to 18. The default case, reached at
    // ic 19, leaves the loop. In the two mapping switches, a register value with no case leaves
    // the state field unchanged.
    query:
    for (int ic = 0; true; ic++) {

      try {
        switch (ic) {

        case 0:

          switch (queryInt(0x1701,1)) {
          case 1:       cs.outputMode = (260 * 2); break;
          case 3:       cs.outputMode = (261 * 2); break;
          case 0x10:       cs.outputMode = (258 * 4); break;
          case 0x11:       cs.outputMode = (257 * 8); break;
          case 0x12:       cs.outputMode = 1034; break;
          }
          break;

        case 1:

          switch (queryInt(0x1401,1)) {
          case 0:       cs.expMode = IntX.CC(112,102); break;
          case 2:       cs.expMode = IntX.CC(108,102); break;
          case 4:       cs.expMode = IntX.CC(108,120); break;
          case 5:       cs.expMode = IntX.CC(112,120); break;
          case 6:       cs.expMode = IntX.CC(101,120); break;
          case 7:       cs.expMode = IntX.CC(102,120); break;
          }
          break;

        case 2:    cs.exposure = queryInt(0x150D,4) * cs.expUnit; break;
        case 3:    cs.framePeriod = queryInt(0x168D,4) * cs.expUnit; break;
        case 4:    cs.gain = queryInt(0x0E0D,2); break;
        // Offset is read as 1 byte, although camUploadState writes it as 2.
        case 5:    cs.offset = queryInt(0x0F0D,1); break;
        case 6:    cs.digitalShift = queryInt(0x1901,1); break;
        // Subtracting 1 turns the 1-based left and top registers back into the 0-based values held
        // in the state.
        case 7:    cs.aoiLeft = queryInt(0x1041,2) - 1; break;
        case 8:    cs.aoiWidth = queryInt(0x1021,2); break;
        case 9:    cs.aoiTop = queryInt(0x1051,2) - 1; break;
        case 10:    cs.aoiHeight = queryInt(0x1031,2); break;
        case 11:    cs.flashOut = queryInt(0x1D01,1); break;
        case 12:    cs.flashOutSignal = queryInt(0x1E01,1); break;
        case 13:    cs.testimage = queryInt(0x1801,1); break;
        case 14:    cs.stamp = queryInt(0x2401,1); break;
        case 15:    cs.aoiMode = queryInt(0x2E01,1); break;
        case 16:    cs.snuMode = queryInt(0x2001,1); break;

        // On models other than the A406, cases 17 and 18 do nothing, so the flash fields keep
        // their previous values.
        case 17:
            if (isA406)  // Flash Pulsewidth
            {
                cs.flashWindow = queryInt(0x154D, 4) * cs.expUnit; break;
            }
            break;

        case 18:
            if (isA406) // Flash Pulsedelay
            {
                cs.flashOffset = queryInt(0x1F0D, 4) * cs.expUnit; break;
            }
            break;


        default:   break query;
        }
      } catch (SerialControlException ex) {
        throw ex;
      }
    }
    // The superclass then reads the inherited state after all model-specific registers.
    super.camDownloadState(cs);
  }


  //////////////////////////////////////////////////////////////////////////////

  @Override
  public void muiAction(Object src,Object par0,Object par1)
  {
    // Switching cards only refreshes which inputs are enabled and whether the exposure panel is
    // shown; nothing is read from the inputs.
    if (src==card) {
      setMuiDisable(state);
      return;
    }
    // Input widgets are read through the inherited one-argument getMuiInput before the superclass
    // handles the action.
    if (src instanceof MuiInput) getMuiInput(src);
    super.muiAction1(src,par0);
  }

  //////////////////////////////////////////////////////////////////////////////

  public BaslerA400kState getMaxState(BaslerA400kState cso)
  {
    // Returns a clone whose top is aoiHeight minus MODHEIGHT and whose left is aoiWidth minus
    // MODWIDTH. For example, width 1000 with MODWIDTH 8 gives left 992.
    BaslerA400kState cs = (BaslerA400kState) cso.clone();
    cs.aoiTop = cs.aoiHeight - cso.MODHEIGHT;
    cs.aoiLeft = cs.aoiWidth - cso.MODWIDTH;
    return cs;
  }

  public BaslerA400kState getMinState(BaslerA400kState cso)
  {
    // Both this method and getAtomState return unchanged clones of the state passed in.
    return (BaslerA400kState) cso.clone();
  }

  public BaslerA400kState getAtomState(BaslerA400kState cso)
  {
    return (BaslerA400kState) cso.clone();
  }

  //////////////////////////////////////////////////////////////////////////////

  double infoMaxFrameRate(CameraState cso){
    BaslerA400kState cs = (BaslerA400kState) cso;
    double rate = 0;
      // For the A406, the rate depends only on AOI height. For example, a height of 100 gives 85e6
      // / (355 + 23509.09), which is about 3562.
      if(isA406) {
        rate = 85e6 / (355 + cs.aoiHeight * 235.0909090909091) ;
      } else {
        // The other models divide by (width / channels + 9) × (height + 1), with 2, 4 or 8
        // channels. The A404 uses 8 only in its eight-channel output mode. Checks run in order and
        // the last match wins, so a string matching both A403 and A404 uses the A404 formula.
        if(isA402)
          rate = 50e6 / ((cs.aoiWidth / 2.0 + 9) * (cs.aoiHeight + 1));
        if(isA403)
          rate = 50e6 / ((cs.aoiWidth / 4.0 + 9) * (cs.aoiHeight + 1));
        if(isA404) {
          if (cs.outputMode == (257 * 8))
          {
            rate = 50e6 / ((cs.aoiWidth / 8.0 + 9) * (cs.aoiHeight + 1));
          } else
          {
            rate = 50e6 / ((cs.aoiWidth / 4.0 + 9) * (cs.aoiHeight + 1));
          }
        }

        // The result is capped by a line-time limit. For example, an A403 with width 1000 and
        // height 100 gives 50e6 / 26159 ≈ 1911, under the cap 1 / (102 × 4.56e-6) ≈ 2150, so 1911
        // is returned.
        rate = Math.min(rate,1.0 / ((cs.aoiHeight + 2) * 4.56e-6));
      }
      return rate;
  }


}
