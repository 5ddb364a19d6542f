import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class BaslerA113Control 
                extends CameraControlRS232 {

  //---------------------------------------------------------------------
  //
  //  This class is a control panel for Basler A113-series
  //  cameras, attached to a computer's RS232 serial port.
  //
  //---------------------------------------------------------------------




  //--- private vars --------------------------------------------------------------

  MuiCard               card;

  MuiFlip               flp_panexp;  // panels: exposure & rate, and an empty one

  //--- MUI objects
  // static (don't change, only have meaning to camera)

  MuiTextInput          txt_model;            //output only
  MuiTextInput          txt_sn;               //output only
  MuiTextInput          txt_id;               //output only
  MuiTextInput          txt_sipv;             //output only
  MuiTextInput          txt_fv;               //output only

  // dynamic

  MuiListInput          lst_bin;
  MuiListInput          lst_ETCM;
  MuiListInput          lst_testimage;
  MuiOnInput            on_partialscan;

  MuiNumInput           ni_exposure;
  MuiNumInput           ni_frame;
  MuiNumInput           ni_gain;
  MuiNumInput           ni_offset;
  MuiNumInput           ni_softclip;

  MuiNumInput           ni_scanydim;
  MuiNumInput           ni_scanoffs;

  String cameraModel;
  //--- constructor and methods --------------------------------------------------

  public BaslerA113Control (MuiInputee inputee,
                            BaslerA113State state,
                            SerialControlParms sparms,
                            String cameraModel,
                            int flags)
  {
    super(inputee, state, "Basler A113", sparms, 14527, "");
    this.cameraModel = cameraModel;


    // Initialize the serial port parameters
    sparms.baud   = 9600;
    sparms.bits   = 8;
    sparms.parity = 'n';
    sparms.stopbits = 10;
    sparms.flow   = 0;
    pck_rs232parm.setParms(sparms);

    MoiFrases frases = new MoiFrases(this.getClass());
    final String tipIdent =  "Identification, as reported by the camera.";
    final String tipStatus = "Status, as reported by the camera.";
    final String tipManual = "See the Basler camera's manual for more information.";
    final String tipMode =   "Adjustment of the camera's operating mode.";

    // Create MUI components

    // Info fields
    txt_model = new MuiTextInput (this, frases,
                                  "Model", null,
                                  new RefStringVar(state.theModel),
                                  new MoiStrTextHex(1,97),
                                  MuiStyle.intWidth,
                                  false,
                                  3);
    txt_sn = new MuiTextInput (this, frases,
                               "Serial Number", null,
                               new RefStringVar(state.theSN),
                               new MoiStrTextHex(1,97),
                               MuiStyle.intWidth,
                               false,
                               3);
    txt_id = new MuiTextInput (this, frases,
                               "ID", null,
                               new RefStringVar(state.theID),
                               new MoiStrTextHex(1,97),
                               MuiStyle.intWidth,
                               false,
                               3);
    txt_sipv = new MuiTextInput (this, frases,
                                 "Protocol", null,
                                 new RefStringVar(state.theSIPV),
                                 new MoiStrTextHex(1,97),
                                 MuiStyle.intWidth,
                                 false,
                                 3);
    txt_fv = new MuiTextInput (this, frases,
                               "Firmware", null,
                               new RefStringVar(state.theFV),
                               new MoiStrTextHex(1,97),
                               MuiStyle.intWidth,
                               false,
                               3);
    txt_model.setTip(frases, tipIdent + "  " + tipManual);
    txt_sn.setTip(frases, tipIdent + "  " + tipManual);
    txt_id.setTip(frases, tipIdent + "  " + tipManual);
    txt_sipv.setTip(frases, tipIdent + "  " + tipManual);
    txt_fv.setTip(frases, tipIdent + "  " + tipManual);

    // Dynamic
    lst_bin = new MuiListInput (this, new RefIntVar(state.binning), frases,
                                "Binning", MuiStyle.intWidth,
                                true,
                                0);
    // 'h', 'v' and 'b' are stored as character codes. camUploadState and camDownloadState turn
    // them into mode bits.
    lst_bin.addItem(frases, "None", 0);
    lst_bin.addItem(frases, "Horizontal", 'h');
    lst_bin.addItem(frases, "Vertical", 'v');
    lst_bin.addItem(frases, "Horz & Vert", 'b');
    lst_bin.fixVar();
    lst_bin.setTip(frases, tipMode + "  " + tipManual);

    lst_testimage = new MuiListInput (this, new RefIntVar(state.testimage), frases,
                                      "Test Image", MuiStyle.intWidth,
                                      true,
                                      0);
    lst_testimage.addItem(frases, "Off", 0);
    lst_testimage.addItem(frases, "Gradient", 1);
    lst_testimage.fixVar();
    lst_testimage.setTip(frases, tipMode + "  " + tipManual);

    //NOTE:  the values given (on the right) are two characters packed into the int,
    //with the first character in the high byte
    lst_ETCM = new MuiListInput (this, new RefIntVar(state.modeETCM), frases,
                                 "Exposure Mode", MuiStyle.intWidth,
                                 true,
                                 0);
    lst_ETCM.addItem(frases, "Program Flexible", IntX.CC('p','x'));
    lst_ETCM.addItem(frases, "Level-Cont. Flex.", IntX.CC('l','x'));
    lst_ETCM.addItem(frases, "Free-Run Flexible", IntX.CC('f','x'));
    lst_ETCM.addItem(frases, "Program Fixed", IntX.CC('p','f'));
    lst_ETCM.addItem(frases, "Level-Cont. Fixed", IntX.CC('l','f'));
    lst_ETCM.addItem(frases, "Free-Run Fixed", IntX.CC('f','f'));
    lst_ETCM.fixVar();
    lst_ETCM.setTip(frases, tipMode + "  " + tipManual);

    //NOTE:  in Flexible mode, exposure can be 20μs to 131ms
    ni_exposure = new MuiNumInput (this, frases,
                                   "Exposure Period", null,
                                   new RefDblVar(state.exposure),
                                   new MoiConstraintDblTime(0.0, 131070.0, 'i', 16384),
                                   new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 1),
                                   new MoiIncDecDbl(1*1000.),             //1ms step
                                   MuiStyle.intWidth,
                                   -732889088);
    ni_exposure.setTip(frases, tipMode + "  " + tipManual);

    ni_frame = new MuiNumInput (this, frases,
                                "Frame Period", null,
                                new RefDblVar(state.frameperiod),
                                new MoiConstraintDblTime(0.0, 4177.92, 'i', 4096), //min & max
                                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131079, 2, 2),
                                new MoiIncDecDbl(1.0),
                                MuiStyle.intWidth,
                                -732889088);
    ni_frame.setTip(frases, tipMode + "  " + tipManual);

    ni_gain = new MuiNumInput (this, frases,
                               "Gain", null,
                               new RefIntVar(state.gain),
                               new MoiConstraintLong(0, 511, 'i', 512),
                               new MoiStrLong(10),
                               new MoiIncDecLong(1),
                               MuiStyle.intWidth,
                               -732889088);
    ni_gain.setTip(frases, tipMode + "  " + tipManual);

    ni_offset = new MuiNumInput (this, frases,
                                 "Offset", null,
                                 new RefIntVar(state.offset),
                                 new MoiConstraintLong(0, 1023, 'i', 1024),
                                 new MoiStrLong(10),
                                 new MoiIncDecLong(1),             //'coarse' inc/dec
                                 MuiStyle.intWidth,
                                 -732889088);
    ni_offset.setTip(frases, tipMode + "  " + tipManual);

    ni_softclip = new MuiNumInput (this, frases,
                                   "Soft Clip", null,
                                   new RefIntVar(state.softclip),
                                   new MoiConstraintLong(0, 15),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1),             //'coarse' inc/dec
                                   MuiStyle.intWidth,
                                   -1069481984);
    ni_softclip.setTip(frases, tipMode + "  " + tipManual);

    // The switch starts from state.partialscan as 1 or 0. Later changes go through getMuiInput and
    // setMuiInput.
    on_partialscan = new MuiOnInput (this, new RefIntVar(state.partialscan?1:0),-1, 1,
                                     frases, "Partial Scan",
                                     true,
                                     true,
                                     48);
    on_partialscan.setTip(frases, tipMode + "  " + tipManual);

    // Scan lines run from 4 to 1020 in steps of 4, so scanydim/4 fits one byte in camUploadState.
    ni_scanydim = new MuiNumInput (this, frases,
                                   "Scan Lines", null,
                                   new RefIntVar(state.scanydim),
                                   new MoiConstraintLongMod((0+4), (4*255), 4, 0),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(4),             //'coarse' inc/dec
                                   MuiStyle.intWidth,
                                   -1069481984);
    ni_scanydim.setTip(frases, tipMode + "  " + tipManual);

    // Scan offset runs from 5 to 1025 in steps of 4, so (scanoffs-5)/4 stays between 0 and 255.
    ni_scanoffs = new MuiNumInput (this, frases,
                                   "Scan Offset", null,
                                   new RefIntVar(state.scanoffs),
                                   new MoiConstraintLongMod((1+4), (1+4*255+4), 4, 1),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(4),             //'coarse' inc/dec
                                   MuiStyle.intWidth,
                                   -1069481984);
    ni_scanoffs.setTip(frases, tipMode + "  " + tipManual);

    // Copy the initial widget values into the state.
    getMuiInput(state, null);

    //  Install the panels the card class

    MuiPanel panPort = new MuiPanel (new GridBagLayout());

    AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());

    //push button
    AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    // Panel with gain/off
    MuiPanel panGain = new MuiPanel(new GridBagLayout());

    //gain
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
    AwtX.gridBagAdd(panGain,
               0, -1, 1, 1, GridBagConstraints.EAST,
               GridBagConstraints.HORIZONTAL,
               ni_gain.getScrollPot(),
               new Insets (0,0,0,0));

    // offset
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_offset);
    AwtX.gridBagAdd(panGain,
               0, -1, 1, 1, GridBagConstraints.EAST,
               GridBagConstraints.HORIZONTAL,
               ni_offset.getScrollPot(),
               new Insets (0,0,0,0));

    //softclip
    AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_softclip);

    //Panel with exposure time & rate
    MuiPanel panExp = new MuiPanel (new GridBagLayout());

    // exposure time
    AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure, MuiStyle.getScaledVerticalInsets(25));
    AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(),
               new Insets (0,0,0,0));

    // frame period
    AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_frame);
    AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_frame.getScrollPot(),
               new Insets (0,0,0,0));

    //exposure mode - ETCM
    MuiPanel panETCM = new MuiPanel (new GridBagLayout());

    AwtX.gridBagAdd(panETCM, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ETCM);
    AwtX.gridBagAdd(panETCM, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testimage);

    //bin
    MuiPanel panBin = new MuiPanel (new GridBagLayout());

    AwtX.gridBagAdd(panBin, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bin);

    // Area Of Interest (partial scan)
    AwtX.gridBagAdd(panBin, 0, -1, 1, 1, GridBagConstraints.EAST, ni_scanydim);
    AwtX.gridBagAdd(panBin, 0, -1, 1, 1, GridBagConstraints.EAST, ni_scanoffs);
    AwtX.gridBagAdd(panBin, 0, -1, 1, 1, GridBagConstraints.EAST, on_partialscan, MuiStyle.getScaledVerticalInsets());

    //save / load PANEL
    MuiPanel panSaveLoad = new MuiPanel (new GridBagLayout());

    if (btn_save != null) AwtX.gridBagAdd(panSaveLoad, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null) AwtX.gridBagAdd(panSaveLoad, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    MuiPanel panID = new MuiPanel (new GridBagLayout());

    //info panel
    AwtX.gridBagAdd(panID, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
    AwtX.gridBagAdd(panID, 0, -1, 1, 1, GridBagConstraints.EAST, txt_id);
    AwtX.gridBagAdd(panID, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sn);
    AwtX.gridBagAdd(panID, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sipv);
    AwtX.gridBagAdd(panID, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fv);

    //
    // Combine into top-level card object
    //

    card = new MuiCard (this, 589824);

    card.addCard(frases, "Port", "CamPort", panPort, "Communication");
    card.addCard(frases, "Gain", "CamGain", panGain, "Gain & Offset");
    card.addCard(frases, "Mode", "CamMode", panETCM, "Timing & Mode");
    card.addCard(frases, "AOI", "CamAOI", panBin, "Area of Interest");
    //panSaveLoad only if at least one button
    if (btn_save != null || btn_load != null)
      card.addCard(frases, "Misc", "CamMisc", panSaveLoad, "Miscellaneous");

    card.addCard(frases, "Info", "CamInfo", new MuiScrollPanel(panID, 0, 3), "Information");

    //
    //  Build integrated MUI into this control
    //

    //panexp
    flp_panexp = new MuiFlip();
    // false shows an empty panel for the Port page; true shows the exposure & rate box.
    flp_panexp.addFlip (false, new MuiPanel());
    flp_panexp.addFlip (true, new MuiBox1 (frases, "Exposure & Rate", panExp, 3407872, .5));

    this.swingSetLayout (new BorderLayout());
    this.swingAdd ("North", card);
    this.swingAdd ("Center", flp_panexp);
    this.swingAdd ("South", new MuiBox1(pan_status, 3407872));

    // Diddle visuals until (re)opened
    if ( (flags & NOSHOWANDTELL) == 0)
      showAndTell();
  }

  //
  //  showAndTell - Collective action when (re-)starting this control.
  //

  public void showAndTell ()
  {
    // Zap disables based on camera state and MUI components' vars' flags
    setMuiDisable(state);

    // Manually open port as we start up
    rs232open(true);

    // Go to 'dynamic' tab when ready
    try {
      // Moves on from the Port page only once a channel is open or offline, and only if the user
      // is still on Port.
      if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
        card.setCard("Gain");
        flp_panexp.setFlip(true);
      }
    } catch (IllegalArgumentException e)
      {}
  }

  //
  //  harvestCameraSettings - Snap MUI values on all panels before saving them.
  //

  @Override
  protected void harvestCameraSettings (RefString rs, Object [] params)
  {
    // snap exposure & rate panel
    snapSettings (rs, params, flp_panexp);

    // Walk the card panels until none is left
    for (int ii=1; true; ii++)
      try {
        // Card indices start at 1 here. The loop ends when getCardComponent throws for an index
        // past the last card.
        snapSettings (rs, params, card.getCardComponent (ii));
      } catch (IllegalArgumentException e) {break;}
  }

  //
  //  setMuiConstraints - Adjust limits of some MUI components.
  //

  @Override
  protected void setMuiConstraints (Object source, CameraState state)
  {
    //get basic
    BaslerA113State bstate = (BaslerA113State)state;
    double minexp;
    double maxexp;

    //flexible modes allow shorter exposures
    if (( (bstate.modeETCM == IntX.CC('p','x')) ||
          (bstate.modeETCM == IntX.CC('f','x')) ||
          (bstate.modeETCM == IntX.CC('l','x'))))
      {
        // Flexible modes allow exposures down to 20, fixed modes only down to 139.6. Both share
        // the same maximum.
        minexp  = 20.0;
        maxexp  = 131070.0;
      }
    else //fixed mode
      {
        // The stored exposure is clamped afterwards, so switching to a fixed mode raises any value
        // below 139.6.
        minexp = 139.6;
        maxexp = 131070.0;
      }
    // Remap edit boxes with new limits
    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexp, maxexp, 'i', 16384));

    // Bring state var within new constraints
    bstate.exposure = Math.min(maxexp, Math.max(minexp, bstate.exposure));

    // Let superclass fix up the rest
    super.setMuiConstraints(source, bstate);
  }

  //
  //  setMuiDisable - Disable selected MUI components based on camera's state.
  //

  @Override
  protected void setMuiDisable (CameraState state)
  {
    //get basics
    BaslerA113State bstate = (BaslerA113State)state;     //cameras state
    boolean coff = isChannelOpenOrOffline();             //we have camera to play with
    boolean copen = isChannelOpen();                     //we have live camera to play with
    // Partial scan depends on the model name reported by the camera ending in "P", not on
    // cameraModel.
    boolean scannable = bstate.theModel.endsWith("P");   //can do partial scan

    //set state of each mui element in the control panel
    lst_bin.setActive(coff && !cameraModel.equals("A113-CP"), 0); // A113-CP doesn't bin
    lst_testimage.setActive(coff, 0);
    // The exposure mode decides which timing inputs follow. Exposure period is editable in program
    // and free-run modes, frame period only in free-run modes.
    lst_ETCM.setActive(coff, 0);

    //exposure & etc depend on exposure mode
    ni_exposure.setActive(coff &&
                          ((bstate.modeETCM == IntX.CC('p','x')) ||
                           (bstate.modeETCM == IntX.CC('p','f')) ||
                           (bstate.modeETCM == IntX.CC('f','x')) ||
                           (bstate.modeETCM == IntX.CC('f','f'))),
                          0);

    //free-run rate depend on exposure mode
    ni_frame.setActive(coff &&
                       ((bstate.modeETCM == IntX.CC('f','x')) ||
                        (bstate.modeETCM == IntX.CC('f','f'))),
                       0);

    //basics
    ni_gain.setActive(coff, 0);
    ni_offset.setActive(coff, 0);
    ni_softclip.setActive(coff, 0);

    // The partial-scan switch is offered only in flexible modes on "P" models. Lines and offset
    // stay editable only while it is on.
    on_partialscan.setActive(coff && scannable && ((bstate.modeETCM == IntX.CC('p','x')) || (bstate.modeETCM == IntX.CC('f','x')) || (bstate.modeETCM == IntX.CC('l','x'))), 0);
    ni_scanydim.setActive(coff && scannable && bstate.partialscan, 0);
    ni_scanoffs.setActive(coff && scannable && bstate.partialscan, 0);

    //info fields
    txt_model.setActive(false, coff ? 3 : 0);
    txt_sn.setActive(false, coff ? 3 : 0);
    txt_id.setActive(false, coff ? 3 : 0);
    txt_sipv.setActive(false, coff ? 3 : 0);
    txt_fv.setActive(false, coff ? 3 : 0);

    //switch flipper to match page
    try {
      // The exposure & rate box shows on every page except "Port". An unknown page name leaves the
      // flip as it is.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    } catch (IllegalArgumentException e)
      {}

    // Always call superclass to set remaining defaults
    super.setMuiDisable (bstate);
  }

  //
  //  getMuiInput - Download MUI input state from widgets into the local state.
  //

  @Override
  protected void getMuiInput (CameraState state, Object source) {
    BaslerA113State r = (BaslerA113State)state;

    // Fill in the fields.
    r.binning = lst_bin.getTheVar().get();
    r.testimage = lst_testimage.getTheVar().get();
    r.modeETCM = lst_ETCM.getTheVar().get();
    // Any nonzero switch value means partial scan is on.
    r.partialscan = (on_partialscan.getTheVar().get() != 0);

    r.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
    r.frameperiod = ((RefDbl) ni_frame.getTheVar()).get();
    r.gain = ((RefInt) ni_gain.getTheVar()).get();
    r.offset = ((RefInt) ni_offset.getTheVar()).get();
    r.softclip = ((RefInt) ni_softclip.getTheVar()).get();

    r.scanydim  = ((RefInt)ni_scanydim.getTheVar()).get();
    r.scanoffs  = ((RefInt)ni_scanoffs.getTheVar()).get();

    // Must be last
    super.getMuiInput (state, source);
  }

  //
  //  setMuiInput - Upload MUI input state from the local state to the widgets.
  //

  @Override
  protected void setMuiInput (CameraState state) {
    BaslerA113State r = (BaslerA113State)state;

    // Upload the fields.
    txt_model.updateVar(r.theModel);
    txt_sn.updateVar(r.theSN);
    txt_id.updateVar(r.theID);                                //id from camera's memory
    txt_sipv.updateVar(r.theSIPV);
    txt_fv.updateVar(r.theFV);                                //firmware version

    lst_bin.updateVar(r.binning);
    lst_ETCM.updateVar(r.modeETCM);
    lst_testimage.updateVar(r.testimage);

    on_partialscan.updateVar(r.partialscan?1:0);

    ni_exposure.updateVar(r.exposure);
    ni_frame.updateVar(r.frameperiod);

    ni_gain.updateVar(r.gain);
    ni_offset.updateVar(r.offset);
    ni_softclip.updateVar(r.softclip);

    ni_scanydim.updateVar(r.scanydim);
    ni_scanoffs.updateVar(r.scanoffs);

    // Must be last
    super.setMuiInput (r);
  }

  //--- rs232 --------------------------------------------------------------------

  //
  //  camReset - Basler camera initialization.
  //

  @Override
  protected void camReset (boolean hard) throws SerialControlException
  {
    // Sent straight to the port without waiting for or checking a reply. A 250 ms pause follows
    // before the generic reset.
    rs232.xmt(StringX.getLowBytes(":c2\r"));
    logXmt(":c2\r");
    rs232.sleep(250);

    // Then initialize generic stuff
    super.camReset (hard);
  }

  //
  //  camUploadState - Write new settings to camera.
  //
  //  Note:  The old state may be null, in which case all settings are sent.
  //

  @Override
  protected int camUploadState (OutputStream literalOut, CameraState s, CameraState t)
    throws SerialControlException {

    //get state and previous state
    BaslerA113State r = (BaslerA113State)s;
    BaslerA113State r0 = (BaslerA113State)t;
    int mode;

    if (r0 == null || r.testimage != r0.testimage ||
        r.binning != r0.binning || r.modeETCM != r0.modeETCM) {
      // The mode byte holds the exposure mode in bits 0-2, binning in bits 4-5 and the test image
      // in bit 7. camDownloadState decodes the same layout, so both sides must change together.
      switch (r.modeETCM) {
      // Case labels must be constants, so the IntX.CC packing is written out, first character in
      // the high byte. These values must equal the ones given to lst_ETCM.
      case ((int)'f' <<8) + (int)'f':
        mode = 0x06;
        break;
      case ((int)'f' <<8) + (int)'x':
        mode = 0x04;
        break;
      case ((int)'l' <<8) + (int)'f':
        mode = 0x03;
        break;
      case ((int)'l' <<8) + (int)'x':
        mode = 0x01;
        break;
      case ((int)'p' <<8) + (int)'f':
        mode = 0x02;
        break;
      case ((int)'p' <<8) + (int)'x':
        mode = 0x00;
        break;
      default:  //bad state
        mode = 0;
      }
      if (r.testimage != 0) mode |= 0x80;

      // Binning items hold character codes. They map to 0x10 for vertical, 0x20 for horizontal and
      // 0x30 for both.
      switch (r.binning) {
      case 0:
        mode |= 0x00;
        break;
      case 'v':
        mode |= 0x10;
        break;
      case 'h':
        mode |= 0x20;
        break;
      case 'b':
        mode |= 0x30;
        break;
      default:  //bad state
        mode |= 0x00;
      }

      rs232.sleep(5);
      xmt(literalOut, ":x" + toHex(mode, 2));
    }

    ///////////////////////////  exposure & frame rate   /////////////////////////////////////////

    if (r0 == null || r.exposure != r0.exposure) {
      // Exposure goes out as a 16-bit multiplier in bits 0-15 and a step code in bits 16-17. Step
      // codes 0 to 3 mean steps of 0.25, 0.5, 1 and 2. The finest step that keeps the multiplier
      // within 65535 is used. Example: 20000 is above 0.25*65535 = 16383.75, so step 0.5 gives
      // multiplier 40000 and the word 0x19c40, sent as "19c40". The upper limit 131070 is 2*65535,
      // so the coarsest step always fits.
      int multiplier, resolution; //fine vs coarse
      //the finest resolution that holds the value is used
      if (r.exposure <= 0.25 * 65535.) {           //max value for finest resolution
        // The cast truncates, so a value between steps is rounded down. With step 0.5, 20000.3 is
        // sent as 40000 and reads back as 20000.
        multiplier = (int)(r.exposure / 0.25);
        resolution = 0;
      } else if (r.exposure <= 0.5 * 65535.) {
        multiplier = (int)(r.exposure / 0.5);
        resolution = 1 << 16;
      } else if (r.exposure <= 1. * 65535.){
        multiplier = (int)(r.exposure / 1.);
        resolution = 2 << 16;
      } else {
        multiplier = (int)(r.exposure / 2.);
        resolution = 3 << 16;
      }
      rs232.sleep(5);
      xmt(literalOut, ":t" + toHex(multiplier | resolution, 5));
    }

    if (r0 == null || r.frameperiod != r0.frameperiod) {
      // Frame period is sent as coarse times step. The step is 1.024*(i+1), and i (0 to 15) goes
      // in bits 8-11. The first step whose rounded coarse value stays within 255 is chosen.
      int coarse = 0, fine = 0;
      double delta = 1.024;

      for(int i = 0; i < 16; i++) {
        // i == 15 forces a stop at the last step. The limit 4177.92 equals 255*16*1.024, so even
        // that case rounds to coarse 255.
        if (r.frameperiod + (delta/2.) <= 255*delta || i == 15) {
          // Adding half a step before dividing rounds to the nearest step. Example: 1000 first
          // fits at i = 3 (step 4.096). 1002.048/4.096 gives coarse 244, so the word is 0x3f4,
          // which reads back as 244*4*1.024 = 999.424.
          coarse = (int)((r.frameperiod + (delta/2.))/ delta);
          fine = i << 8;
          break;
        }
        delta += 1.024;
      }

      rs232.sleep(5);
      xmt(literalOut, ":p" + toHex(coarse | fine, 3));
    }

    //gain, offset & soft clip
    if (r0 == null || r.gain != r0.gain) {
      rs232.sleep(5);
      // Selector 0, 1 or 2 picks gain, offset or soft clip. Each value is sent as three hex
      // digits, enough for offset's maximum 1023 (0x3ff).
      xmt(literalOut, (":d" + 0) + toHex(r.gain, 3));
    }

    if (r0 == null || r.offset != r0.offset) {
      rs232.sleep(5);
      xmt(literalOut, (":d" + 1) + toHex(r.offset, 3));
    }

    if (r0 == null || r.softclip != r0.softclip) {
      rs232.sleep(5);
      xmt(literalOut, (":d" + 2) + toHex(r.softclip, 3));
    }

    //Partial scan settings
    if (r.theModel.endsWith("P") && (r0 == null || r.partialscan != r0.partialscan || r.scanoffs != r0.scanoffs || r.scanydim != r0.scanydim)) {
      // 0xFFFF switches partial scan off. camDownloadState reads the same value back as off.
      if (!r.partialscan) xmt(literalOut, ":r" + toHex(0xFFFF, 4));
      else {
        // The low byte holds scanydim/4 and the high byte holds (scanoffs-5)/4. Example: 480 lines
        // at offset 9 give 120 and 1, sent as "0178".
        int lines = r.scanydim / 4;
        int offs = (r.scanoffs - 5) / 4;
        xmt(literalOut, ":r" + toHex(lines | (offs << 8), 4));
      }
    }

    // Let superclass set its variables.
    return super.camUploadState (literalOut, r, r0);
  }

  //
  //  Utility for translating int to hex string with padded leading zeros.
  //  Used for all output state & exposure to the camera.
  //

  private static char [] hexDigit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                                     'a', 'b', 'c', 'd', 'e', 'f'};
  /**
   * Returns exactly 'digits' lowercase hex characters taken from the low nibbles, and higher bits
   * are dropped. For example, toHex(0x1ff, 2) gives "ff".
   */
  private String toHex (int nn, int digits) {
    String a = "";
    // ii-- > 0 runs the body exactly 'digits' times, building the string from the right.
    for (int ii=digits; ii-->0; ) {
      a = (new String(hexDigit, nn & 0xF, 1)) + a;
      nn >>= 4;
    }
    return a;
  }

  //
  //  xmt - Transmit a command, logging recoverable errors.
  //  May throw SerialControlException.
  //

  private void xmt (OutputStream literalOut, String s)
    throws SerialControlException {
    try {
      xmt1 (literalOut, s);
    }

    // Recoverable errors are logged; others are rethrown.
    catch (SerialControlException see) {
      // Only codes above -15 are posted and swallowed. Codes -15 (bad reply), -20 (no reply) and
      // -22 (stream write failure) from xmt1 are rethrown, which ends the upload.
      if (see.code > -15) MuiSystem.theErrorLog.post (this, see);
      else throw see;
    }
  }

  //
  //  xmt1 - Transmit command (no CR) & ensure camera sends an acknowledgement.
  //

  private void xmt1 (OutputStream literalOut, String s)
    throws SerialControlException
  {
    //write to the stream instead of the port when one is given
    if (literalOut != null) {
      // Export path: the command and its CR are written to the stream, and no acknowledgement is
      // awaited.
      try {
        literalOut.write(StringX.getLowBytes(s));
        literalOut.write(StringX.getLowBytes("\r"));
      } catch (IOException ioe)
        { throw new SerialControlException (-22,
                                            errorMessage (SerialControlException.mesgIO, ioe.getMessage()));}
    }

    // Real output...Command first.

    else {
      // Stale bytes are dropped first so an earlier reply is not taken as this command's
      // acknowledgement.
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();
      rs232.xmt (StringX.getLowBytes (s + "\r"));
      logXmt (s + "\r");
      // Polls up to 20 times with 50 ms sleeps, about one second, and stops early once a CR has
      // arrived.
      for (int ii=0; ii<20; ++ii) {                            //wait for response
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if (rs232.rcvHasCR(1)) break;
        rs232.sleep(50);
        if (pan_status != null) pan_status.tickle();
      }
      rs232.rcvMergeElements();

      // See if response received.
      if (rs232.rcvQueueSize() == 0)
        throw new SerialControlException (-20,
                                          errorMessage (SerialControlException.mesgNoResponse, s));

      // See if response correct
      byte chunk[] = rs232.rcvQueueElementAt(0);
      logRcv (chunk);
      rs232.rcvQueueRemoveElementAt(0);
      // The only accepted reply is a single CR byte. Anything else, including data, counts as a
      // bad response (-15).
      if (chunk.length != 1 || chunk[0] != (byte)'\r')
        throw new SerialControlException (-15,
                                          errorMessage (SerialControlException.mesgBadResponse, s, new String (chunk)));
    }
  }

  //
  //  queryInt - Transact command on camera & parse hex integer from response.
  //

  private int queryInt (String s) throws SerialControlException {
    String response = "";
    try {
      response = query (s);
      // The reply is parsed as hexadecimal, e.g. "1ff" gives 511. A reply that is not hex becomes
      // a -15 bad response.
      return Integer.parseInt (response, 16);
    }

    // Timeout or no connection (offline mode); return default integer.
    catch (SerialControlException e) {
      // Codes above -15 return 0 instead of a value. Codes -15 and below, such as no response
      // (-20), are rethrown.
      if (e.code > -15) return 0;
      else throw e;
    }

    // Garbled response
    catch (NumberFormatException nfe) {
      throw new SerialControlException (-15,
                                        errorMessage (SerialControlException.mesgBadResponse, s, response));}
  }

  //
  //  queryStr - Transact command on camera & return string from response.
  //  Respond to communications errors so caller doesn't have to.
  //

  private String queryStr (String s) throws SerialControlException {
    try {
      return query (s);
    }

    // Timeout or no connection (offline mode); return default string.
    catch (SerialControlException e) {
      // Same threshold as queryInt: the error is posted and "" is returned, so the remaining
      // identification queries still run.
      if (e.code > -15) {
        MuiSystem.theErrorLog.post (this, e);
        return "";
      }
      else throw e;
    }
  }

  //
  //  camDownloadID - Fill in the information fields of a camera state.
  //

  @Override
  protected void camDownloadID (CameraState state)
    throws SerialControlException
  {
    //get state
    BaslerA113State r = (BaslerA113State)state;

    // Zero the true state variables.
    r.theModel = "";
    r.theSN = "";
    r.theID = "";
    r.theSIPV = "";
    r.theFV = "";

    // Update state from sensor
    r.theModel = queryStr(":?0");
    r.theSN = queryStr(":?1");
    r.theID = queryStr(":?2");
    r.theSIPV = queryStr(":?3");
    r.theFV = queryStr(":?4");

    //only 'P' models can do partial scan
    if (!r.theModel.endsWith("P")) r.partialscan = false;

    // Let superclass update its values.
    super.camDownloadID (r);
  }

  //
  //  camDownloadState - Read current settings from camera.
  //

  @Override
  protected void camDownloadState (CameraState state) throws SerialControlException {
    BaslerA113State r = (BaslerA113State)state;

    // Check for errors downloading so generic errors can be posted.  Go sequentially.

    try {
      // Interpret the response

      int result = queryInt(":x");          //get mode

      r.testimage = ((result & 128) != 0)?1:0;
      switch (result & 48) {
      case 0:
        r.binning = 0;
        break;
      case 16:
        r.binning = 'v';
        break;
      case 32:
        r.binning = 'h';
        break;
      case 48:
        r.binning = 'b';
        break;
      }
      switch (result & 7) {
      case 0:
        r.modeETCM = (int)'p' * 256 + (int)'x';
        break;
      case 1:
        r.modeETCM = (int)'l' * 256 + (int)'x';
        break;
      case 2:
        r.modeETCM = (int)'p' * 256 + (int)'f';
        break;
      case 3:
        r.modeETCM = (int)'l' * 256 + (int)'f';
        break;
      case 4:
        r.modeETCM = (int)'f' * 256 + (int)'x';
        break;
      case 5:
      // Mode codes 5 and 7 have no counterpart in camUploadState. The error is posted and modeETCM
      // becomes 0, which matches no lst_ETCM item.
      case 7:
        MuiSystem.theErrorLog.postError(this, new Frase(errorMessage (SerialControlException.mesgBadResponse, ":x", Integer.toString(result))));
        r.modeETCM = 0;
        break;
      case 6:
        r.modeETCM = (int)'f' * 256 + (int)'f';
        break;
      }

      //exposure
      result = queryInt(":t");

      // Bits 16-17 select the step as in camUploadState. For example, 0x19c40 is 40000 steps of
      // 0.5, giving 20000.
      switch (result & 0x00030000) {
      case 0:
        r.exposure = (result & 0x0000FFFF) * 0.25;
        break;
      case 0x10000:
        r.exposure = (result & 0x0000FFFF) * 0.5;
        break;
      case 0x20000:
        r.exposure = (result & 0x0000FFFF) * 1.;
        break;
      case 0x30000:
        r.exposure = (result & 0x0000FFFF) * 2.;
        break;
      }

      result = queryInt(":p");
      int multiplier = result & 0x000000FF;
      // Bits 8-11 hold the step index, so the step is (index+1)*1.024. 0x3f4 gives 244*4*1.024 =
      // 999.424.
      int baseres = ((result & 0x00000F00) >> 8) + 1;

      r.frameperiod = multiplier * baseres * 1.024;

      //get gain offset

      result = queryInt(":d" + 0);
      r.gain = result;

      result = queryInt(":d" + 1);
      r.offset = result;

      result = queryInt(":d" + 2);
      r.softclip = result;

      // Only models whose name ends in "P" are asked about partial scan. Other models keep their
      // current scan fields.
      if (r.theModel.endsWith("P")) {       //'P' version
        result = queryInt(":r");
        if (result == 0xFFFF) r.partialscan = false;
        else {
          r.partialscan = true;
          r.scanydim = (result & 255) * 4;
          // This reverses the upload: 0x0178 gives 120*4 = 480 lines and offset 5+1*4 = 9.
          r.scanoffs = (5 + ((result >> 8) & 255) * 4);
        }
      }

    } catch (SerialControlException e) {
      if (e.code > -15) MuiSystem.theErrorLog.post (this, e);
      else throw e;
    }
    // Let superclass set its values.
    super.camDownloadState (r);
  }

  //
  //  query - Communicate with camera & return response after flushing CR.
  //

  private String query (String s)     //call w/o CR
    throws SerialControlException {
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(StringX.getLowBytes(s + "\r"));
    logXmt (s + "\r");
    for (int ii=0; ii<20; ++ii) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if (rs232.rcvHasCR(1)) break;                           //wait for response
      rs232.sleep(50);
      if (pan_status != null) pan_status.tickle();
    }

    //wait for a few tries to get response
    rs232.rcvMergeElements();

    // Check for response
    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException (-20,
                                        errorMessage (SerialControlException.mesgNoResponse, s));

    // Check for response with CR included
    byte chunk[] = rs232.rcvQueueElementAt(0);
    logRcv (chunk);
    rs232.rcvQueueRemoveElementAt(0);
    String returnStr = new String (chunk);
    // Only the text before the first CR is returned. A reply without a CR is returned whole.
    int crptr = returnStr.indexOf ("\r");
    if (crptr >= 0)
      returnStr = returnStr.substring(0, crptr);

    // Ok
    return returnStr;
  }

  //--- command interface --------------------------------------------------------

  //
  //  muiAction - Handle actions fired by our MUI widgets.
  //

  @Override
  public void muiAction (Object source, Object reason, Object data)
  {
    // Page changes only need the disables refreshed
    if (source == card) {
      // A page change only needs the disables and the flip refreshed, so it is not passed to the
      // superclass.
      setMuiDisable(state);
      return;
      }

    // Copy inputs into the state, then pass on
    if (source instanceof MuiInput)
      getMuiInput (source);
    super.muiAction1 (source, reason);
  }

  // ----- JavaBeans getters & setters ----------------------------------

  public void setState (BaslerA113State newstate) {
    // Ignore if nothing changed.
    if (state.equals(newstate))
      return;

    // Take specified state as official.
    newstate.copy (newstate, state);

    // Drive connected MUI components.
    super.setCameraState (state);
  }

  //
  //  getState - Return a copy of the state of this component.
  //

  public BaslerA113State getState () {
    return (BaslerA113State)state.clone();
  }
}
