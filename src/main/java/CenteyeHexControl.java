/*
 * Builds and drives a serial control panel for a camera. The constructor creates numeric and list
 * inputs bound to fields of the state object, lays them out on Port, Readout, Cooler and EEPROM
 * cards, and can open the port. User edits go through muiAction into getMuiInput, and
 * setStateConstraints snaps the area of interest to the alignment carried in the bit depth code.
 * camUploadState turns changed fields into text commands, which send and send1 write to an
 * OutputStream when one is given and to the serial port otherwise. A daemon thread started by
 * runStart polls and discards received data until runStop ends it from dispose or finalize.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extends CameraControlRS232 for the serial plumbing and implements Runnable so the instance
 * itself is the body of its receive-polling thread.
 */
class CenteyeHexControl
        extends CameraControlRS232
        implements Runnable
{
  /**
   * Tab set holding the four setting panels; its current card name decides whether the serial
   * command box is shown and which panels harvestCameraSettings snaps.
   */
  MuiCard                      card;
  /**
   * Two-page flip: false shows an empty panel and true shows the raw serial command box;
   * setMuiDisable and showAndTell choose the page.
   */
  MuiFlip                      flp_panexp;

  /**
   * Exposure and the two temperature targets hold doubles; the lists below hold integer codes that
   * are copied straight into the state.
   */
  MuiNumInput   ni_exposure;
  MuiNumInput   ni_caseTemp;
  MuiNumInput   ni_fpaTemp;
  MuiListInput  lst_bitDepth;
  MuiListInput  lst_ampLimit;
  MuiListInput  lst_fanMode;
  MuiListInput  lst_tecMode;

  /**
   * Top and height step by MODHEIGHT for their whole life, while left and width get their limits
   * and step replaced by setMuiConstraints from the bit depth alignment.
   */
  MuiNumInput   ni_aoiTop;
  MuiNumInput   ni_aoiHeight;
  MuiNumInput   ni_aoiLeft;
  MuiNumInput   ni_aoiWidth;

  /**
   * Fixed fan and Peltier levels from 0 to 100 percent, active only when the matching mode is
   * Fixed (1).
   */
  MuiNumInput   ni_fanFixed;
  MuiNumInput   ni_tecFixed;

  /**
   * Free-form command line; text entered here is sent as typed, and every command that send routes
   * to the serial port is echoed here.
   */
  MuiTextInput               txt_rawcommand;

    static final boolean noSerialRead = true;

 /**
  * The widgets must exist before getMuiInput and setMuiConstraints run, and those run before
  * layout so the width alignment already matches the initial bit depth.
  */
 public CenteyeHexControl(MuiInputee         parent,
                            CenteyeHexState   state,
                            SerialControlParms parms,
                            String             myname,
                            String             releaseName,
                            SerialControl      serialControl,
                            int                style)
    {
    super(parent, state, myname, parms, 14527,
            "NoMinUpDown,NoFullUpDown,NoRcvLog",
            serialControl);

    // These values are written into parms before pck_rs232parm receives them, so the port panel
    // shows them whatever the caller passed in: 115200 baud with 8 data bits.
    parms.baud     = 115200;
    parms.bits     = 8;
    parms.parity   = 110;
    parms.stopbits = 10;
    parms.flow     = 0;
    pck_rs232parm.setParms(parms);

    // Adjusts the state for the release name before any input reads a state field as its starting
    // value.
    state.fixFor(releaseName);
    MoiFrases frases = new MoiFrases(getClass());

      // Exposure

    ni_exposure      = new MuiNumInput(this, frases, "Exposure", null,
                                         new RefDblVar(state.exposure),
                                         new MoiConstraintDblTime(20e-3,655.36),
                                         new MoiStrDblTime(102, 2, MuiStyle.intWidth, 7, 2, 2),
                                         new MoiIncDecDbl(1.0),
                                         MuiStyle.intWidth,
                                         -732889088);
      // Case Temperature

        ni_caseTemp   = new MuiNumInput(this, frases, "Case Target", null,
                                              new RefDblVar(state.caseTemp),
                                              new MoiConstraintDbl(-40.0,185.0),
                                              new MoiStrDblTemp(1, MuiStyle.intWidth, 2, 2),
                                              new MoiIncDecDbl(1.0),
                                              MuiStyle.intWidth,
                                              1414594560);

        // FPA Temperature

          ni_fpaTemp   = new MuiNumInput(this, frases, "FPA Target", null,
                                                new RefDblVar(state.fpaTemp),
                                                new MoiConstraintDbl(-40.0,185.0),
                                                new MoiStrDblTemp(1, MuiStyle.intWidth, 2, 2),
                                                new MoiIncDecDbl(1.0),
                                                MuiStyle.intWidth,
                                                1414594560);

    // Upper byte of each bit depth value is the AOI width alignment
    lst_bitDepth       = new MuiListInput(this, new RefIntVar(state.bitDepth), frases, "Bit Depth", MuiStyle.intWidth, true, 0);
    // For example, 0x0208 gives an alignment of 2 (0x0208 >> 8) with 8 bits in the low byte, while
    // each of the other entries gives an alignment of 1.
    lst_bitDepth.addItem(frases, "8 Bits, 2-Tap", 0x0208);
    lst_bitDepth.addItem(frases, "10 Bits, 1-Tap", 0x010a);
    lst_bitDepth.addItem(frases, "12 Bits, 1-Tap", 0x010c);
    lst_bitDepth.addItem(frases, "14 Bits, 1-Tap", 0x010e);
    lst_bitDepth.addItem(frases, "16 Bits, 1-Tap", 0x0110);
    lst_bitDepth.fixVar();


      // AOI Top

    ni_aoiTop         = new MuiNumInput(this, frases, "Top", "AOI Top",
                                               new RefIntVar(state.aoiTop),
                                               new MoiConstraintLongMod(0, state.MAXHEIGHT - state.MODHEIGHT, state.MODHEIGHT),
                                               new MoiStrLong(10),
                                               new MoiIncDecLong(state.MODHEIGHT),
                                               MuiStyle.intWidth/2,
                                               -1069465600);
      // AOI Height

    ni_aoiHeight      = new MuiNumInput(this, frases, "Height", "AOI Height",
                                               new RefIntVar(state.aoiHeight),
                                               new MoiConstraintLongMod(state.MODHEIGHT, state.MAXHEIGHT, state.MODHEIGHT),
                                               new MoiStrLong(10),
                                                new MoiIncDecLong(state.MODHEIGHT),
                                               MuiStyle.intWidth/2,
                                               -1069465600);
      // AOI Left

    ni_aoiLeft        = new MuiNumInput(this, frases, "AOI  Left", "AOI Left",
                                               new RefIntVar(state.aoiLeft),
                                               new MoiConstraintLongMod(0, state.MAXWIDTH - state.MODWIDTH, state.MODWIDTH),
                                               new MoiStrLong(10),
                                               new MoiIncDecLong(state.MODWIDTH),
                                               MuiStyle.intWidth/2,
                                               -1069465600);
      // AOI Width

    ni_aoiWidth       = new MuiNumInput(this, frases, "Width", "AOI Width",
                                               new RefIntVar(state.aoiWidth),
                                               new MoiConstraintLongMod(state.MODWIDTH, state.MAXWIDTH, state.MODWIDTH),
                                               new MoiStrLong(10),
                                               new MoiIncDecLong(state.MODWIDTH),
                                               MuiStyle.intWidth/2,
                                               -1069465600);


    // Current Limiter

      lst_ampLimit  = new MuiListInput(this, new RefIntVar(state.ampLimit), frases, "Current Limiter", MuiStyle.intWidth, true, 0);
      // The limiter code is sent unchanged as the argument of the se 11 command.
      lst_ampLimit.addItem(frases, "Disabled", 0);
      lst_ampLimit.addItem(frases, "Enabled", 1);
      lst_ampLimit.fixVar();

    // Fan Mode

      lst_fanMode  = new MuiListInput(this, new RefIntVar(state.fanMode), frases, "Fan Mode", MuiStyle.intWidth, true, 0);
      // Fan and Peltier modes share the codes Off 0, Fixed 1 and PID 2. setMuiDisable tests these
      // values, and camUploadState sends the code together with the fixed level.
      lst_fanMode.addItem(frases, "Off", 0);
      lst_fanMode.addItem(frases, "Fixed", 1);
      lst_fanMode.addItem(frases, "PID", 2);
      lst_fanMode.fixVar();

    // Tec Mode

      lst_tecMode  = new MuiListInput(this, new RefIntVar(state.tecMode), frases, "Peltier Mode", MuiStyle.intWidth, true, 0);
      lst_tecMode.addItem(frases, "Off", 0);
      lst_tecMode.addItem(frases, "Fixed", 1);
      lst_tecMode.addItem(frases, "PID", 2);
      lst_tecMode.fixVar();

      // Fan Fixed Speed

      ni_fanFixed      = new MuiNumInput(this, frases, "Fan Fixed", null,
                                               new RefIntVar(state.fanFixed),
                                               new MoiConstraintLong(0, 100),
                                               new MoiStrLong(10),
                                               new MoiIncDecLong(1),
                                               MuiStyle.intWidth,
                                               -1069481984);
      ni_fanFixed.setUnits(frases ,"%");

      // Peltier Fixed Speed

      ni_tecFixed      = new MuiNumInput(this, frases, "Peltier Fixed", null,
                                               new RefIntVar(state.tecFixed),
                                               new MoiConstraintLong(0, 100),
                                               new MoiStrLong(10),
                                               new MoiIncDecLong(1),
                                               MuiStyle.intWidth,
                                               -1069481984);
        ni_tecFixed.setUnits(frases ,"%");





    // Starts empty. The value is a RefStringVar so muiAction can read the typed command back
    // through getTheVar.
    txt_rawcommand   = new MuiTextInput(this, frases, "Serial Command", null,
                                   new RefStringVar(""),
                                   MuiStyle.strWidth*80/100,
                                   true, 32);



      // EEPROM card




      btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, frases, "Save Readout Configuration", 0, 64);
      // The first constructor argument is the button index. It matches the pages handled in
      // camEeprom: 0 saves and 1 clears the readout settings, 2 saves and 3 clears the cooler
      // settings.
      btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(1, this, frases, "Clear Readout Configuration", 0, 64);
      btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(2, this, frases, "Save Cooler Configuration", 0, 64);
      btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton(3, this, frases, "Clear Cooler Configuration", 0, 64);


      // The unlock switch starts at 0. It is the only tab user passed to snapSettings in
      // harvestCameraSettings.
      on_saveEepromEnable   = new MuiOnInput(this, new RefIntVar(0),-1, 1,  frases, "Unlock Saves", true, true, 48);
      on_saveEepromEnable.  setTip(          frases,
"A write-protect for the Save or Clear ... Configuration button, preventing unintentional modification of previously saved settings.");



      // Copies the widgets' starting values back into the state, then derives the left and width
      // limits from that bit depth. A null source makes setMuiConstraints treat the bit depth as
      // changed.
      getMuiInput(state, null);
      setMuiConstraints(null, state);


    // The Port card puts the inherited serial settings, control mode, timeout, throttle, pause,
    // logging and command export in one right-aligned column.
    MuiPanel pan_port       = new MuiPanel(new GridBagLayout());  
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_timeout);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_throttle);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_pause);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging,
                MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
                MuiStyle.getScaledVerticalInsets(25));

    // Left/width and top/height pairs share rows in two columns; bit depth, exposure and the
    // exposure slider span both columns.
    MuiPanel pan_readout       = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_readout, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
    AwtX.gridBagAdd(pan_readout, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
    AwtX.gridBagAdd(pan_readout, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
    AwtX.gridBagAdd(pan_readout, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
    AwtX.gridBagAdd(pan_readout, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_bitDepth,
                    MuiStyle.getScaledVerticalInsets(75));
    AwtX.gridBagAdd(pan_readout, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_exposure,
                    MuiStyle.getScaledVerticalInsets(75));
    AwtX.gridBagAdd(pan_readout, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

    // Fan controls come first, then Peltier controls, then the current limiter, with extra
    // vertical space between the groups.
    MuiPanel pan_cooler      = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_cooler, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_fanMode);
    AwtX.gridBagAdd(pan_cooler, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_fanFixed);
    AwtX.gridBagAdd(pan_cooler, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_caseTemp);
    AwtX.gridBagAdd(pan_cooler, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_tecMode,
                MuiStyle.getScaledVerticalInsets(75));
    AwtX.gridBagAdd(pan_cooler, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_tecFixed);
    AwtX.gridBagAdd(pan_cooler, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_fpaTemp);
    AwtX.gridBagAdd(pan_cooler, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ampLimit,
                    MuiStyle.getScaledVerticalInsets(75));

    MuiPanel pan_serialcommands      = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_serialcommands, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_rawcommand);

    MuiPanel pan_eeprom      = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_eeprom,  0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
    AwtX.gridBagAdd(pan_eeprom,  0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[1]);
    AwtX.gridBagAdd(pan_eeprom,  0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[2]);
    AwtX.gridBagAdd(pan_eeprom,  0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[3]);
    AwtX.gridBagAdd(pan_eeprom,  0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);

    // Cards
    card = new MuiCard(this, 589824);
    // The first card is named Port and sits at index 0. showAndTell, setMuiDisable and
    // harvestCameraSettings rely on that name and that index.
    card.addCard(frases, "Port",                   "CamPort",             pan_port,                     "Communication");
    card.addCard(frases, "Readout",                "CamData",             pan_readout,                  "Bits & AOI");
    card.addCard(frases, "Cooler",                   "CamCooler",             pan_cooler,                   "Cooler & Fan");
    card.addCard(frases, "EEPROM",                 "CamEEPROM",           pan_eeprom,                   "EEPROM");

    // Page false holds an empty panel so the flip area keeps its slot while the Port card is
    // shown.
    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(frases, "", pan_serialcommands, 3407872, 0.5D));


    // Cards go on top, the serial command flip in the middle and the status panel at the bottom.
    swingSetLayout(new BorderLayout());
    swingAdd("North", card);
    swingAdd("Center", flp_panexp);
    swingAdd("South", new MuiBox1(pan_status, 3407872));


      // When the caller sets the NOSHOWANDTELL bit, the panel is built without opening the port,
      // and showAndTell can be called later.
      if ((style & NOSHOWANDTELL) == 0) {
          showAndTell();
      }

  }

  /**
   * Sets enable states first, then opens the serial channel. If the channel is open or offline, it
   * switches from the Port card to Readout with the command box shown. An IllegalArgumentException
   * from the card lookup leaves the card unchanged.
   */
  public void showAndTell(){
      setMuiDisable(state);

      rs232open(true);

      // Go directly to camera readout
      try {
          if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
              card.setCard("Readout");
              flp_panexp.setFlip(true);
          }
      } catch (IllegalArgumentException e) {
      }
  }

    @Override
    protected void harvestCameraSettings(RefString rs, Object[] params) {
        // Only the unlock switch is passed to snapSettings as a tab user.
        Component tabusers[] = {
             on_saveEepromEnable
        };
        // Snap the serial command panel, then every card after the port card.
        snapSettings(rs, params, flp_panexp, tabusers);
        // Starts at index 1 to skip the Port card and stops when getCardComponent throws
        // IllegalArgumentException past the last card, which is index 3.
        try {
            for (int i = 1; true; ++i)
                snapSettings(rs, params, card.getCardComponent(i), tabusers);
        } catch (IllegalArgumentException eatit) {
        }
    }

    // Sloppy constraints
    @Override
    protected void setStateConstraints(Object source, CameraState csptr)
    {
        // The base class passes a plain CameraState, so the cast is needed to reach the
        // area-of-interest and bit depth fields.
        CenteyeHexState state = (CenteyeHexState)csptr;

        // Vertical alignment is 1, so the divisions leave top and height unchanged and only the
        // overlap checks act. The first pass fixes only the partner of the edited field: editing
        // top shrinks height, and editing height moves top up. The second pass applies both checks
        // for any source, so a change from elsewhere still ends inside MAXHEIGHT.
        int q = 1;
        for (int ii=0; ii < 2; ++ii) {
            state.aoiTop    = q * (state.aoiTop    / q);
            state.aoiHeight = q * (state.aoiHeight / q);
            if ((source == ni_aoiTop || ii>0) && state.aoiTop    + state.aoiHeight > state.MAXHEIGHT)      state.aoiHeight = state.MAXHEIGHT - state.aoiTop;
            if ((source == ni_aoiHeight || ii>0) && state.aoiTop    + state.aoiHeight > state.MAXHEIGHT)      state.aoiTop = state.MAXHEIGHT - state.aoiHeight;
            state.aoiHeight = Math.max(q, state.aoiHeight);
        }

        // Horizontal alignment is the upper byte of the bit depth code. With 0x0208, q is 2, so
        // left 7 and width 9 become 6 and 8. If left plus width then passes MAXWIDTH, the partner
        // of the edited field is cut back. Width never drops below q.
        q = state.bitDepth >> 8;
        for (int ii=0; ii < 2; ++ii) {
            state.aoiLeft    = q * (state.aoiLeft    / q);
            state.aoiWidth = q * (state.aoiWidth / q);
            if ((source == ni_aoiLeft || ii>0) && state.aoiLeft    + state.aoiWidth > state.MAXWIDTH)      state.aoiWidth = state.MAXWIDTH - state.aoiLeft;
            if ((source == ni_aoiWidth || ii>0) && state.aoiLeft    + state.aoiWidth > state.MAXWIDTH)      state.aoiLeft = state.MAXWIDTH - state.aoiWidth;
            state.aoiWidth = Math.max(q, state.aoiWidth);
        }

        super.setStateConstraints(source, csptr);
    }


    @Override
    protected void setMuiConfiguration(CameraState csptr, boolean parmsEnable) {
       super.setMuiConfiguration(csptr, parmsEnable);
    }

    @Override
    protected void setMuiConstraints(Object source, CameraState csptr)
    {
        // Runs at construction, with a null source, and whenever the bit depth list changes; other
        // edits keep the current limits. Left may go up to MAXWIDTH minus one alignment unit, and
        // width may go from one unit up to MAXWIDTH, both in steps of that unit. With alignment 1,
        // every column is allowed.
        if (source == null || source == lst_bitDepth) {
             CenteyeHexState state = (CenteyeHexState)csptr;

            int qfmt = state.bitDepth >> 8;

            ni_aoiLeft.setConstraints       (new MoiConstraintLongMod(0, state.MAXWIDTH - qfmt, qfmt));
            ni_aoiWidth.setConstraints      (new MoiConstraintLongMod(qfmt, state.MAXWIDTH, qfmt)); // sloppy but ok

            ni_aoiLeft.setIncDec            (new MoiIncDecLong(qfmt));
            ni_aoiWidth.setIncDec           (new MoiIncDecLong(qfmt));
        }
        super.setMuiConstraints(source, csptr);
    }

    @Override
    protected void setMuiDisable(CameraState csptr) {
        CenteyeHexState state = (CenteyeHexState)csptr;
        // Being open or offline enables editing. Temperature targets also need PID (2), and fixed
        // levels need Fixed (1), in the matching mode. The case target follows the fan mode and
        // the FPA target follows the Peltier mode.
        boolean actOrOff = isChannelOpenOrOffline();
        isChannelOpen();

        ni_exposure.setActive(actOrOff,0);
        ni_caseTemp.setActive((actOrOff && (state.fanMode== 2)),0);
        ni_fpaTemp.setActive((actOrOff&& (state.tecMode== 2)),0);
        lst_bitDepth.setActive(actOrOff,0);

        lst_ampLimit.setActive(actOrOff,0);
        lst_fanMode.setActive(actOrOff,0);
        lst_tecMode.setActive(actOrOff,0);
        ni_aoiHeight.setActive(actOrOff,0);
        ni_aoiTop.setActive(actOrOff,0);
        ni_aoiWidth.setActive(actOrOff,0);
        ni_aoiLeft.setActive(actOrOff,0);
        ni_fanFixed.setActive((actOrOff&& state.fanMode == 1),0);
        ni_tecFixed.setActive((actOrOff&& state.tecMode == 1),0);

        txt_rawcommand.setActive(actOrOff,0);

        // Serial command box is hidden on the port card
        try
        {
        flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException e) {
        }

        // The base class sets its own widgets after these.
        super.setMuiDisable(state);
    }

    @Override
    protected void getMuiInput(CameraState csptr, Object source){
        // Pulls each widget's current value into the state. The double inputs are read through
        // RefDbl and the integer inputs through RefInt, matching the variable types created in the
        // constructor.
        CenteyeHexState state = (CenteyeHexState)csptr;
        state.exposure = ((RefDbl)(ni_exposure.getTheVar())).get();
        state.caseTemp = ((RefDbl)(ni_caseTemp.getTheVar())).get();
        state.fpaTemp = ((RefDbl)(ni_fpaTemp.getTheVar())).get();
        state.aoiTop = ((RefInt)(ni_aoiTop.getTheVar())).get();
        state.aoiHeight = ((RefInt)(ni_aoiHeight.getTheVar())).get();
        state.fanFixed = ((RefInt)(ni_fanFixed.getTheVar())).get();
        state.tecFixed = ((RefInt)(ni_tecFixed.getTheVar())).get();
        state.aoiLeft = ((RefInt)(ni_aoiLeft.getTheVar())).get();
        state.aoiWidth = ((RefInt)(ni_aoiWidth.getTheVar())).get();
        state.bitDepth = lst_bitDepth.getTheVar().get();
        state.ampLimit = lst_ampLimit.getTheVar().get();
        state.fanMode = lst_fanMode.getTheVar().get();
        state.tecMode = lst_tecMode.getTheVar().get();
        super.getMuiInput(state, source);
    }

    @Override
    protected void setMuiInput(CameraState csptr){
        // Reverse of getMuiInput: pushes each state value into its widget before the base class
        // does the same for its own.
        CenteyeHexState state = (CenteyeHexState)csptr;
        ni_exposure.updateVar(state.exposure);
        ni_caseTemp.updateVar(state.caseTemp);
        ni_fpaTemp.updateVar(state.fpaTemp);
        lst_bitDepth.updateVar(state.bitDepth);
        lst_ampLimit.updateVar(state.ampLimit);
        lst_fanMode.updateVar(state.fanMode);
        lst_tecMode.updateVar(state.tecMode);
        ni_aoiHeight.updateVar(state.aoiHeight);
        ni_aoiTop.updateVar(state.aoiTop);
        ni_aoiWidth.updateVar(state.aoiWidth);
        ni_aoiLeft.updateVar(state.aoiLeft);
        ni_fanFixed.updateVar(state.fanFixed);
        ni_tecFixed.updateVar(state.tecFixed);
        super.setMuiInput(state);
    }

    @Override
    protected void camInit(OutputStream fout, boolean power)
            throws SerialControlException
    {
        if (isChannelOpen()){
        }

        // Query status
        rs232.xmtThrottled(StringX.getLowBytes("sts;\r\n"), state.throttle);
        // The status query bypasses send. It uses only the throttle followed by stupidpause, not
        // the pause loop in send1, and it is still logged and shown in the command box.
        logXmt("sts;\r\n");
        txt_rawcommand.updateVar("sts");
        stupidpause();

        super.camInit(fout, power);
    }

    @Override
    protected int camEeprom(OutputStream fout, CameraState csptr, int mode, int page)
        throws SerialControlException
  {
      // The page picks the command. Mode is not used, any page outside 0 to 3 sends nothing, and
      // the result is always 0.
      switch (page) {
        case 0  : { send(fout,"s save_all 123"); break; }
        case 1  : { send(fout,"s clear_all 123"); break; }
        case 2  : { send(fout,"se 3 123"); break; }
        case 3  : { send(fout,"se 4 123"); break; }
     }
     return 0;

  }



  @Override
  protected int camUploadState(OutputStream fout, CameraState csptr, CameraState prev_csptr)
        throws SerialControlException
  {
      CenteyeHexState state = (CenteyeHexState)csptr;
      CenteyeHexState prev_state = (CenteyeHexState)prev_csptr;

    // With no previous state, every command is sent; otherwise only the settings that differ are
    // sent. Exposure is divided by 1000 and passed to MuiPeer.doubleToF with 6.
    if (prev_state == null || state.exposure != prev_state.exposure)          send(fout, "s fsync f"+MuiPeer.doubleToF(state.exposure/1000.0,6));
    // The list code is mapped to its position in the list: 0x010c gives 2, which is sent as s
    // adc_bits 2. A code not in the list sends 0.
    if (prev_state == null || state.bitDepth != prev_state.bitDepth) {
        int idx = 0;
        switch (state.bitDepth) {
        case 0x0208: idx = 0; break;
        case 0x010a: idx = 1; break;
        case 0x010c: idx = 2; break;
        case 0x010e: idx = 3; break;
        case 0x0110: idx = 4; break;
        }
        send(fout, "s adc_bits " + idx);
    }


    // The window bounds are inclusive first and last indices. Top 10 with height 20 sends rows 10
    // and 29, and left 0 with width 640 sends columns 0 and 639. A change to any of the four
    // fields resends all four.
    if (prev_state == null || state.aoiTop != prev_state.aoiTop || state.aoiHeight != prev_state.aoiHeight || state.aoiLeft != prev_state.aoiLeft || state.aoiWidth != prev_state.aoiWidth)            send(fout, "s ro_win sl" + state.aoiTop + " sl" + (state.aoiTop+state.aoiHeight-1) + " sl"+ state.aoiLeft + " sl" + (state.aoiLeft+state.aoiWidth-1));

    if (prev_state == null || state.ampLimit != prev_state.ampLimit)          send(fout, "se 11 "+state.ampLimit);
    if (prev_state == null || state.caseTemp != prev_state.caseTemp)  send(fout, "se 20 f"+MuiPeer.doubleToF(state.caseTemp,3));
    if (prev_state == null || state.fpaTemp != prev_state.fpaTemp)  send(fout, "se 16 f"+MuiPeer.doubleToF(state.fpaTemp,3));
    // The fan command carries mode and fixed level together, so a change to either resends both,
    // followed by a trailing 0. The Peltier command below does the same without the trailing 0.
    if (prev_state == null || state.fanMode != prev_state.fanMode || state.fanFixed != prev_state.fanFixed)          send(fout, "se 17 "+state.fanMode+" "+state.fanFixed+" 0");
    if (prev_state == null || state.tecMode != prev_state.tecMode || state.tecFixed != prev_state.tecFixed)          send(fout, "se 13 "+state.tecMode+" "+state.tecFixed);

    return super.camUploadState(fout, state, prev_state);
  }

/**
 * Echoes the command into the text box only when it goes to the serial port (fout null), so
 * writing to a stream leaves the box alone. send1 does the transmission.
 */
private void send(OutputStream fout, String text)
        throws SerialControlException
  {
    if ( fout == null) txt_rawcommand.updateVar(text);
    send1(fout,text);

  }

  /**
   * Synchronized so two callers of send1 cannot interleave their commands. Each command gets ;\r\n
   * appended before it is written.
   */
  private synchronized void send1(OutputStream fout, String text)
        throws SerialControlException
  {
    if (fout != null) {
      String cmd = text + ";\r\n";

      try {
          byte[] lowbytes = StringX.getLowBytes(cmd);
          fout.write(lowbytes);
      } catch (IOException exception) {
          // An IOException from the stream is rethrown as a SerialControlException with code -22
          // and the I/O message.
          throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, exception.getMessage()));
        }
      } else {
       // On the serial path, the command is transmitted throttled and logged. The method then
       // waits state.pause milliseconds, sleeping 5 ms at a time during the first 100 ms and 25 ms
       // after that, and tickles the status panel on each round. With a pause of 0, the loop does
       // not run.
       rs232.xmtThrottled(StringX.getLowBytes(text+";\r\n"), state.throttle);
       logXmt(text + ";\r\n");
               // pause
           long t = System.currentTimeMillis();
           while (t+state.pause > System.currentTimeMillis()) {

               rs232.sleep(System.currentTimeMillis()-t < 100 ? 5 : 25);
               if (pan_status != null)  pan_status.tickle();
           }
      }
  }

  @Override
  public void muiAction(Object source, Object action1, Object action2)
  {
      // Returns before muiAction1, so card switches never reach the base handler.
      if (source == card) {
          // Recompute enable states when the card changes.
          setMuiDisable(state);
          return;
      }

      // Raw commands go straight to send1 so the box keeps the typed text rather than being
      // rewritten. An empty line sends nothing, and errors go to the error log instead of up to
      // the caller.
      if (source == txt_rawcommand) {
          String cmd = ((RefString)(txt_rawcommand.getTheVar())).get();
          if (cmd.length() != 0) {
              try {
                  send1(null, cmd);
              } catch (SerialControlException e) {
                  MuiSystem.theErrorLog.post(this, e);
              }
          }
          return;
      }

    // Any other input is read into the state before the base handler processes the action.
    if (source instanceof MuiInput)
        getMuiInput(source);

    super.muiAction1(source, action1);
  }

    public void setState(CenteyeHexState nustate) {
        // Returns early when the new state equals the current one, so no update reaches
        // setCameraState.
        if (state.equals(nustate)) return;
        nustate.copy(nustate, state);
        super.setCameraState(state);
    }

    public CenteyeHexState getState() {
        // Returns a clone, cast to the concrete type, instead of the field itself.
        return (CenteyeHexState) state.clone();
    }

  /**
   * Starts the receive polling thread.
   */

  protected synchronized void runStart() {
    // Starts at most one thread: a non-null thrd means a poller exists that runStop has not yet
    // cleared. As a daemon, the thread does not keep the JVM running.
    if (thrd == null) {
      thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix+"-RaptorClass0ControlControl");
      thrd.setDaemon(true);
      thrd.start();
    }
  }

  private void runStop() {
    Thread t;
    // Skips the join when called on the poller thread itself, since joining its own thread would
    // wait forever. The flag ends the loop in run between sleeps, and the interrupt ends it during
    // a sleep.
    if (   (t = thrd) != null
        && t != Thread.currentThread()) {
      try {
        thrdflag = true;  t.interrupt();  t.join();
      } catch (InterruptedException e) { }
      thrd = null;
    }
  }

   @Override
   public void dispose()
  {
    // Stops and joins the poller first, so no polling runs during the base dispose.
    runStop();
    super.dispose();
  }

   @Override
   protected void finalize() throws Throwable
  {
    // Applies the same shutdown as dispose for an object collected without a dispose call.
    runStop();
    super.finalize();
  }

    /**
   * Periodically polls the serial port and discards received messages.
   */

  volatile Thread thrd;
  /**
   * Volatile so the poller thread sees the flag set by runStop without locking.
   */
  volatile boolean thrdflag = false;

  @Override
  public void run()
  {
    // Runs below normal thread priority (5), so polling yields to the UI and command threads.
    Thread.currentThread().setPriority(2);
    while (!thrdflag) {
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        break;
      }
      // Checked again after the sleep so a stop request made during the sleep ends the loop before
      // the port is touched.
      if (thrdflag) break;
      // Each round reads what has arrived, merges it into queue elements and drops only the first
      // element, so a backlog shrinks by one element per 100 ms round.
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if (rs232.rcvQueueSize() <= 0) continue;

      rs232.rcvQueueElementAt(0);
      rs232.rcvQueueRemoveElementAt(0);
    }
  }
}
