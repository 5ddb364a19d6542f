/*
 * Builds the tabbed control panel for a Dalsa Piranha 4 scan-line camera and moves its settings
 * between the GUI, a DalsaPiranha4State and the camera's serial text commands. Widget changes
 * reach getMuiInput through muiAction and are copied into the state. setStateConstraints then
 * reconciles settings that depend on each other. camUploadState sends only the groups of fields
 * that differ from the previous state. camDownloadState and camDownloadID read the values back
 * with "get '" queries, and setMuiInput copies them onto the widgets. setMuiDisable enables each
 * control from the channel state and the current modes. The constructor creates every input, calls
 * getMuiInput and setMuiConstraints, lays out the cards, and then calls showAndTell unless
 * NOSHOWANDTELL is set.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.io.OutputStream;

// /////////////////////
// //// D A L S A   P I R A N H A   4
// Scan Line Camera implementation
class DalsaPiranha4Control extends DalsaClass1Control {
  /**
   * The disabled string is used three ways: it is passed to the superclass, searched for the model
   * codes "02K10" and "04K05", and given to state.fixForModel. fixForModel runs before the AOI
   * inputs below read state.MAXWIDTH, MINWIDTH and MODWIDTH.
   */
  public DalsaPiranha4Control( MuiInputee muiInputee, DalsaPiranha4State state, SerialControlParms rs232parm, String guiLabel, String disabled, SerialControl rs232, int flags) {
    super( muiInputee, state, rs232parm, guiLabel, disabled, "", rs232);
    // model extension selects model-specific limits
    if( disabled.indexOf( "02K10") >= 0) {
      // Read later in setStateConstraints, which forbids Deca Camera Link mode on this model.
      is02K10 = true;
    } else if( disabled.indexOf( "04K05") >= 0) {
      is04K05 = true;
    }
    state.fixForModel( disabled);
    // Every label and tip below is passed through this phrase table, which is built from the
    // runtime class.
    MoiFrases frases = new MoiFrases( this.getClass());
    // Most controls get sTip4 and sTip3 joined by two spaces. Only the Update Status button uses
    // sTip2 in place of sTip4.
    String sTip1 = "Identification, as reported by the camera.";
    String sTip2 = "Status, as reported by the camera.";
    String sTip3 = "See the Dalsa camera's manual for more information.";
    String sTip4 = "Adjustment of the camera's operating mode.";
    // Camera mode, tap geometry, etc
    lst_scantype = new MuiListInput( this, new RefIntVar( state.scantype), frases, "Scan Type", MuiStyle.intWidth, true, 0); // "dst 0" "dst 1"
    lst_scantype.addItem( frases, "Line Scan", 'l');
    lst_scantype.addItem( frases, "Area Scan", 'a');
    lst_scantype.fixVar();
    lst_scantype.setTip( frases, sTip4 + "  " + sTip3);
    // The values 0, 1 and 2 are sent unchanged as "scd n". The control is active only for
    // single-line line scan; otherwise setStateConstraints forces the value back to 0.
    lst_scandirect = new MuiListInput( this, new RefIntVar( state.scandirection), frases, "Direction", MuiStyle.intWidth, true, 0); // "scd 0" "scd 1" "scd 2"
    lst_scandirect.addItem( frases, "Forward", 0);
    lst_scandirect.addItem( frases, "Reverse", 1);
    lst_scandirect.addItem( frases, "External", 2);
    lst_scandirect.fixVar();
    lst_scandirect.setTip( frases, sTip4 + "  " + sTip3);
    // The values 1 and 2 are sent unchanged as "stg n". The value 2 lowers the line-rate ceiling
    // from 200e3 to 100e3 in setMuiConstraints and setStateConstraints.
    lst_tdimode = new MuiListInput( this, new RefIntVar( state.tdimode), frases, "TDI Stages", MuiStyle.intWidth, true, 0); // "stg 1" "stg 2"
    lst_tdimode.addItem( frases, "Single Line", 1);
    lst_tdimode.addItem( frases, "TDI Mode", 2);
    lst_tdimode.fixVar();
    lst_tdimode.setTip( frases, sTip4 + "  " + sTip3);
    // 'i' is uploaded as "stm 0" and anything else as "stm 1". Internal trigger enables the
    // line-rate input, and external trigger enables the exposure-mode list.
    lst_trigmode = new MuiListInput( this, new RefIntVar( state.trigmode), frases, "Trigger Mode", MuiStyle.intWidth, true, 0); // "stm 0" "stm 1"
    lst_trigmode.addItem( frases, "Internal", 'i');
    lst_trigmode.addItem( frases, "External", 'x');
    lst_trigmode.fixVar();
    lst_trigmode.setTip( frases, sTip4 + "  " + sTip3);
    // Exposure & rate, and camera full-scale
    ni_gain = new MuiNumInput( this, frases, "Gain", null, new RefDblVar( state.gain), new MoiConstraintDbl( 1, 10), new MoiStrDbl( 102, 2, MuiStyle.intWidth), new MoiIncDecDbl( 1), MuiStyle.intWidth, -732889088); // "ssg"
    ni_gain.setTip( frases, sTip4 + "  " + sTip3);
    // This 1 to 200e3 limit is replaced in setMuiConstraints by a limit that depends on the TDI
    // mode.
    ni_linerate = new MuiNumInput( this, frases, "Line Rate", null, new RefDblVar( state.linerate), new MoiConstraintDblFreq( 1, 200e3), new MoiStrDblFreq( 102, 0, MuiStyle.intWidth, 786435, 256 << 10, 256 << 10), new MoiIncDecDbl( 1), MuiStyle.intWidth, -732889088); // "ssf" ~ readonly if trigger external
    ni_linerate.setTip( frases, sTip4 + "  " + sTip3);
    // Upload encodes 8, 10 and 12 as "spf 0", "spf 1" and "spf 2", and camDownloadState decodes
    // them the same way. The bit depth also scales the offset and the PRNU target.
    lst_bits = new MuiListInput( this, new RefIntVar( state.bits), frases, "Pixel Format", MuiStyle.intWidth, true, 0); // "ssb" "spf"
    lst_bits.addItem( frases, "8 Bits", 8);
    lst_bits.addItem( frases, "10 Bits", 10);
    lst_bits.addItem( frases, "12 Bits", 12);
    lst_bits.fixVar();
    lst_bits.setTip( frases, sTip4 + "  " + sTip3);
    lst_mirror = new MuiListInput( this, new RefIntVar( state.mirror), frases, "Mirror", MuiStyle.intWidth, true, 0); // "smm"
    lst_mirror.addItem( frases, "Disabled", 0);
    lst_mirror.addItem( frases, "Enabled", 1);
    lst_mirror.fixVar();
    lst_mirror.setTip( frases, sTip4 + "  " + sTip3);
    // The offset is kept at a 12-bit scale in the range -512 to 511. Upload shifts it right by 12
    // minus bits; for example, 400 at 8 bits becomes 400 >> 4 = 25. The arithmetic shift keeps
    // negative values negative, so -512 becomes -32.
    ni_offset = new MuiNumInput( this, frases, "Offset", null, new RefIntVar( state.offset), new MoiConstraintLong( -512, 511), new MoiStrLong( 10), new MoiIncDecLong( 1), MuiStyle.intWidth, -732889088); // "ssb"
    ni_offset.setTip( frases, sTip4 + "  " + sTip3);
    // Upload sends the exposure multiplied by 1e6 and rounded, and download divides by 1e6; for
    // example, 0.0005 becomes "set 500". The input is enabled only while the exposure mode is 'i'.
    ni_exposure = new MuiNumInput( this, frases, "Exposure", null, new RefDblVar( state.exposure), new MoiConstraintDblTime( 0.001, 3.0), new MoiStrDblTime( 102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl( 0.1), MuiStyle.intWidth, -732889088); // "set" ~ readonly unless exposure mode internal
    // The values 0 through 5 are sent unchanged as "svm n".
    lst_testmode = new MuiListInput( this, new RefIntVar( state.testmode), frases, "Test Pattern", MuiStyle.intWidth, true, 0); // "svm 0" "svm 1" "svm 2" "svm 3" "svm 4" "svm 5"
    lst_testmode.addItem( frases, "Disabled", 0);
    lst_testmode.addItem( frases, "Ramp", 1);
    lst_testmode.addItem( frases, "A5", 2);
    lst_testmode.addItem( frases, "Tap Fixed", 3);
    lst_testmode.addItem( frases, "All 1365", 4);
    lst_testmode.addItem( frases, "All 1", 5);
    lst_testmode.fixVar();
    lst_testmode.setTip( frases, sTip4 + "  " + sTip3);
    // 85 is uploaded as "cls 0" and any other value as "cls 1". Download maps 0 back to 85 and 1
    // to 66.
    lst_clSpeed = new MuiListInput( this, new RefIntVar( state.clSpeed), frases, "C.L. Speed", MuiStyle.intWidth, true, 0); // "cls"
    lst_clSpeed.addItem( frases, "85 MHz", 85);
    lst_clSpeed.addItem( frases, "66 MHz", 66);
    lst_clSpeed.fixVar();
    lst_clSpeed.setTip( frases, sTip4 + "  " + sTip3);
    // 'b', 'm', 'f' and 'd' become "clm 0" through "clm 3". infoTaps reports 2, 4, 8 and 10 taps
    // for them.
    lst_clMode = new MuiListInput( this, new RefIntVar( state.clMode), frases, "C.L. Mode", MuiStyle.intWidth, true, 0); // "clm"
    lst_clMode.addItem( frases, "Base", 'b');
    lst_clMode.addItem( frases, "Medium", 'm');
    lst_clMode.addItem( frases, "Full", 'f');
    lst_clMode.addItem( frases, "Deca", 'd');
    lst_clMode.fixVar();
    lst_clMode.setTip( frases, sTip4 + "  " + sTip3);
    // 'i' is uploaded as "sem 0" and 'x' as "sem 1". setStateConstraints forces 'i' whenever the
    // trigger is internal.
    lst_expmode = new MuiListInput( this, new RefIntVar( state.expmode), frases, "Exposure Mode", MuiStyle.intWidth, true, 0); // "sem"
    lst_expmode.addItem( frases, "Internal/Timed", 'i');
    lst_expmode.addItem( frases, "Ext./PulseWidth", "External/PulseWidth", 'x');
    lst_expmode.fixVar();
    lst_expmode.setTip( frases, sTip4 + "  " + sTip3);
    // The labels use the multiplication sign. The value is sent as "sbh n".
    lst_hbinning = new MuiListInput( this, new RefIntVar( state.hbinning), frases, "Horz. Binning", MuiStyle.intWidth, true, 0); // "sbh 1" "sbh 2"
    lst_hbinning.addItem( frases, "\u00D7 1", 1);
    lst_hbinning.addItem( frases, "\u00D7 2", 2);
    lst_hbinning.fixVar();
    lst_hbinning.setTip( frases, sTip4 + "  " + sTip3);
    // Sent as "sbv n" together with "sbh". The value is held at 1 unless the camera is in
    // single-line line-scan mode.
    lst_vbinning = new MuiListInput( this, new RefIntVar( state.vbinning), frases, "Vert. Binning", MuiStyle.intWidth, true, 0); // "sbv 1" "sbv 2"
    lst_vbinning.addItem( frases, "\u00D7 1", 1);
    lst_vbinning.addItem( frases, "\u00D7 2", 2);
    lst_vbinning.fixVar();
    lst_vbinning.setTip( frases, sTip4 + "  " + sTip3);
    // Image processing panel
    btn_camCommand[0] = new CamCommandButton( 0, this, frases, "Calibrate FPN", 0, 32832);
    btn_camCommand[1] = new CamCommandButton( 1, this, frases, "Calibrate PRNU", 0, 32832);
    btn_camCommand[0].setTip( frases, sTip4 + "  " + sTip3);
    btn_camCommand[1].setTip( frases, sTip4 + "  " + sTip3);
    btn_camCommand[2] = new CamCommandButton( 2, this, frases, "Set", "Update 'Default Set'", 0, 32832); // sets the 'Default Set'
    btn_camCommand[2].setTip( frases, sTip4 + "  " + sTip3);
    // The sample size is used as the line count in both the FPN and the PRNU calibration commands.
    lst_samplesize = new MuiListInput( this, new RefIntVar( state.samplesize), frases, "FPN/PRNU Calibration Sample", MuiStyle.intWidth, true, 32); // "ccf" and "cpa"
    lst_samplesize.addItem( frases, "2048 Lines", 2048);
    lst_samplesize.addItem( frases, "4096 Lines", 4096);
    lst_samplesize.fixVar();
    lst_samplesize.setTip( frases, sTip4 + "  " + sTip3);
    // The target is kept at a 12-bit scale from 0 to 4095. camCommand divides it by 2 to the power
    // of (12 minus bits); for example, 4000 at 10 bits becomes 1000.
    ni_prnutarget = new MuiNumInput( this, frases, "PRNU Calibration Target", null, new RefIntVar( state.prnutarget), new MoiConstraintLong( 0, 4095), new MoiStrLong( 10), new MoiIncDecLong( 1), MuiStyle.intWidth, -1069481952); // "cpa"
    ni_prnutarget.setTip( frases, sTip4 + "  " + sTip3);
    lst_flatfieldMode = new MuiListInput( this, new RefIntVar( state.flatfieldMode), frases, "FPN/PRNU Corrections", MuiStyle.intWidth, true, 32); // "ffm"
    lst_flatfieldMode.addItem( frases, "Disabled", 0);
    lst_flatfieldMode.addItem( frases, "Enabled", 1);
    lst_flatfieldMode.fixVar();
    lst_flatfieldMode.setTip( frases, sTip4 + "  " + sTip3);
    // EEPROM
    btn_camPresets[0] = new CamPresetsButton( 0, this, frases, "Load Factory Set", 0, 64);
    btn_camPresets[0].setTip( frases, sTip4 + "  " + sTip3);
    // Buttons are indexed from zero, and camEeprom adds 1 before sending. Button i = 0 therefore
    // sends "usl 1" or "uss 1", which matches the label "User Set 1".
    for( int i = 0; i < 8; i++) {
      btn_loadEeprom[i] = new CamLoadEepromButton( i, this, frases, "Load User Set " + (i + 1), 0, 64);
      btn_saveEeprom[i] = new CamSaveEepromButton( i, this, frases, "Save User Set " + (i + 1), 0, 64);
      btn_loadEeprom[i].setTip( frases, sTip4 + "  " + sTip3);
      btn_saveEeprom[i].setTip( frases, sTip4 + "  " + sTip3);
    }
    // Backed by its own RefIntVar starting at 0 rather than by a state field, so getMuiInput and
    // setMuiInput never copy it.
    on_saveEepromEnable = new MuiOnInput( this, new RefIntVar( 0), -1, 1, frases, "Unlock Saves", true, true, 48);
    on_saveEepromEnable.setTip( frases, "A write-protect for the Save Data Area buttons, preventing unintentional modification of previously saved settings.");
    // The value 0 is the factory set and 1 through 8 are the user sets. It is read with "get 'usd"
    // and is never made active for editing.
    lst_bootFrom = new MuiListInput( this, new RefIntVar( state.bootFrom), frases, "Current 'Default Set'", MuiStyle.intWidth, true, 0); // "usd"
    lst_bootFrom.addItem( frases, "Factory Set", 0);
    for( int i = 0; i < 8; i++) {
      lst_bootFrom.addItem( frases, "User Set " + (i + 1), i + 1);
    }
    lst_bootFrom.fixVar();
    lst_bootFrom.setTip( frases, sTip4 + "  " + sTip3);
    // Uses the same value range as lst_bootFrom. camCommand 2 sends the chosen value as "usd n".
    lst_bootSet = new MuiListInput( this, new RefIntVar( state.bootSet), frases, "Set 'Default Set'", MuiStyle.intWidth, true, 0);
    lst_bootSet.addItem( frases, "Factory Set", 0);
    for( int i = 0; i < 8; i++) {
      lst_bootSet.addItem( frases, "User Set " + (i + 1), i + 1);
    }
    lst_bootSet.fixVar();
    lst_bootSet.setTip( frases, sTip4 + "  " + sTip3);
    // Camera information panel
    btn_camUpdateID = new MuiButton( this, frases, "Update Status", MuiStyle.intWidth, 32832);
    btn_camUpdateID.setTip( frases, sTip2 + "  " + sTip3);
    // Left runs from 0 to MAXWIDTH minus MINWIDTH in steps of MODWIDTH, and width runs from
    // MINWIDTH to MAXWIDTH. setStateConstraints also keeps Left plus Width within MAXWIDTH.
    ni_aoiLeft = new MuiNumInput( this, frases, "AOI Left", null, new RefIntVar( state.aoiLeft), new MoiConstraintLongMod( 0, state.MAXWIDTH - state.MINWIDTH, state.MODWIDTH),
                                  new MoiStrLong( 10), new MoiIncDecLong( state.MODWIDTH), MuiStyle.intWidth, -1069481984); // "sad"
    ni_aoiWidth = new MuiNumInput( this, frases, "AOI Width", null, new RefIntVar( state.aoiWidth), new MoiConstraintLongMod( state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH),
                                  new MoiStrLong( 10), new MoiIncDecLong( state.MODWIDTH), MuiStyle.intWidth, -1069481984); // "sad"
    btn_reset = new MuiButton( this, frases, "Reset Camera", 0, 64);
    btn_reset.setTip( frases, sTip4 + "  " + sTip3);
    // These calls run after every input exists. The first copies the new widget values into state.
    // The second, given a null var, applies every constraint branch, including the line-rate
    // ceiling for the current TDI mode.
    getMuiInput( state, null);
    setMuiConstraints( null, state);
    // Assemble GUI components, got 'em all now
    MuiPanel panPort = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( panPort, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd( panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd( panPort, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
    AwtX.gridBagAdd( panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd( panPort, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets( 25));
    MuiPanel panPortText = new MuiPanel( new GridBagLayout());
    // Wraps the hint into lines at a width of twice intWidth, since intWidth * 8 / 4 equals that.
    // Each line becomes its own label, and the hint panel spans mfrs.length rows.
    Frase[] mfrs = Frase.roff( MuiStyle.hintFont(), MuiStyle.getFieldWidth( MuiStyle.intWidth * 8 / 4, MuiStyle.inputFont()),
                               Frase.format( frases.fhint( "Hint: Camera may require 20 to 30 second delay after power-up before able to respond to serial commands!"),
                                             new Frase( rs232parm.guiLabel())));
    for( int i = 0; i < mfrs.length; i++) {
      AwtX.gridBagAdd( panPortText, 0, -1, 1, 1, GridBagConstraints.WEST, new MuiLabel( mfrs[i], MuiStyle.hintFont()));
    }
    AwtX.gridBagAdd( panPort, 0, -1, 1, mfrs.length, GridBagConstraints.EAST, panPortText, MuiStyle.getScaledVerticalInsets());
    MuiPanel panTDI = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( panTDI, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigmode);
    AwtX.gridBagAdd( panTDI, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expmode);
    AwtX.gridBagAdd( panTDI, 0, -1, 1, 1, GridBagConstraints.EAST, lst_scantype);
    AwtX.gridBagAdd( panTDI, 0, -1, 1, 1, GridBagConstraints.EAST, lst_scandirect);
    AwtX.gridBagAdd( panTDI, 0, -1, 1, 1, GridBagConstraints.EAST, lst_tdimode);
    AwtX.gridBagAdd( panTDI, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vbinning);
    MuiPanel panData = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( panData, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clMode);
    AwtX.gridBagAdd( panData, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clSpeed);
    AwtX.gridBagAdd( panData, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
    AwtX.gridBagAdd( panData, 0, -1, 1, 1, GridBagConstraints.EAST, lst_mirror);
    AwtX.gridBagAdd( panData, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testmode);
    MuiPanel panAOI = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( panAOI, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
    AwtX.gridBagAdd( panAOI, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
    AwtX.gridBagAdd( panAOI, 0, -1, 1, 1, GridBagConstraints.EAST, lst_hbinning);
    MuiPanel panGain = new MuiPanel( new GridBagLayout());
    // Gain and offset are each followed by their scroll pot, which fills the row horizontally with
    // zero insets.
    AwtX.gridBagAdd( panGain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
    AwtX.gridBagAdd( panGain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets( 0, 0, 0, 0));
    AwtX.gridBagAdd( panGain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_offset);
    AwtX.gridBagAdd( panGain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets( 0, 0, 0, 0));
    MuiPanel panFrame = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( panFrame, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd( panFrame, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets( 0, 0, 0, 0));
    // The line rate spans two columns below the exposure input and its pot.
    AwtX.gridBagAdd( panFrame, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_linerate);
    MuiPanel panCamera = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( panCamera, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
    AwtX.gridBagAdd( panCamera, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
    AwtX.gridBagAdd( panCamera, 0, -1, 1, 1, GridBagConstraints.EAST, txt_microcode);
    AwtX.gridBagAdd( panCamera, 0, -1, 1, 1, GridBagConstraints.EAST, txt_CCI);
    AwtX.gridBagAdd( panCamera, 0, -1, 1, 1, GridBagConstraints.EAST, txt_FPGA);
    MuiPanel panSystem = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( panSystem, 0, -1, 1, 1, GridBagConstraints.EAST, txt_temp);
    AwtX.gridBagAdd( panSystem, 0, -1, 1, 1, GridBagConstraints.EAST, txt_BIST);
    AwtX.gridBagAdd( panSystem, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v12r0);
    AwtX.gridBagAdd( panSystem, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd( panSystem, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets( 100));
    MuiPanel panEqual = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( panEqual, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prnutarget);
    AwtX.gridBagAdd( panEqual, 0, -1, 1, 1, GridBagConstraints.EAST, lst_flatfieldMode);
    AwtX.gridBagAdd( panEqual, 0, -1, 1, 1, GridBagConstraints.EAST, lst_samplesize);
    AwtX.gridBagAdd( panEqual, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets( 50));
    AwtX.gridBagAdd( panEqual, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[1], MuiStyle.getScaledVerticalInsets( 50));
    MuiPanel panEEPROM = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( panEEPROM, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets( 100));
    // This empty label fills column 1 beside the factory button so that the load and save buttons
    // line up in two columns.
    AwtX.gridBagAdd( panEEPROM, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Label( ""));
    for( int i = 0; i < 8; i++) {
      AwtX.gridBagAdd( panEEPROM, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[i]);
      AwtX.gridBagAdd( panEEPROM, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[i]);
    }
    // The unlock toggle and the default-set rows span wider than the two button columns.
    AwtX.gridBagAdd( panEEPROM, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, on_saveEepromEnable, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd( panEEPROM, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_bootFrom, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd( panEEPROM, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_bootSet);
    AwtX.gridBagAdd( panEEPROM, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camCommand[2]);
    {
      // Card 0 must stay "Port". harvestCameraSettings skips index 0, and showAndTell and
      // setMuiDisable compare the current card against that name.
      card = new MuiCard( this, 589824);
      {
        card.addCard( frases, "Port", "CamPort", panPort, "Communication");
        card.addCard( frases, "Gain", "CamGain", panGain, "Gain & Offset");
        card.addCard( frases, "Mode", "CamMode", panTDI, "Timing & Mode");
        card.addCard( frases, "Data", "CamData", panData, "Data & AOI");
        card.addCard( frases, "AOI", "CamAOI", panAOI, "Area of Interest");
        card.addCard( frases, "Proc.", "CamProc", new MuiScrollPanel( panEqual, 0, 3), "Processing");
        card.addCard( frases, "EEPROM", "CamEEPROM", new MuiScrollPanel( panEEPROM, 0, 3), "EEPROM");
        card.addCard( frases, "Status", "CamStatus", panSystem, "Status");
        card.addCard( frases, "Info", "CamInfo", new MuiScrollPanel( panCamera, 0, 3), "Information");
      }
    }
    // Flip false shows an empty panel and true shows the Exposure & Rate box. setMuiDisable shows
    // the box on every card except "Port".
    flp_panexp = new MuiFlip();
    {
      flp_panexp.addFlip( false, new MuiPanel()); // placeholder
      flp_panexp.addFlip( true, new MuiBox1( frases, "Exposure & Rate", panFrame, 3407872, 0.5));
    }
    // The cards go on top, the exposure box in the center and the superclass status panel at the
    // bottom.
    swingSetLayout( new BorderLayout());
    swingAdd( BorderLayout.NORTH, card);
    swingAdd( BorderLayout.CENTER, flp_panexp);
    swingAdd( BorderLayout.SOUTH, new MuiBox1( pan_status, 3407872));
    // Callers that pass NOSHOWANDTELL must call showAndTell themselves.
    if( (flags & NOSHOWANDTELL) == 0) {
      showAndTell();
    }
  }
  /**
   * Updates control enabling and then opens the serial channel. If the channel is open, or the
   * settings are known offline, and the user is still on the Port card, it moves to the Gain card
   * and shows the exposure box. A name lookup failure in the cards is ignored.
   */
  public void showAndTell() {
    setMuiDisable( state);
    rs232open( true);
    try {
      if( isChannelOpenOrOffline() && card.getCurrentCardName().equals( "Port")) {
        card.setCard( "Gain");
        flp_panexp.setFlip( true);
      }
    } catch( IllegalArgumentException exc) {
      // card name not found in card database, abort
    }
  }
  @Override
  protected void harvestCameraSettings( RefString rs, Object[] params) {
    snapSettings( rs, params, flp_panexp);
    int i = 1;  // include all but the first one, which is "Port"
    try {
      for(;;) {
        snapSettings( rs, params, card.getCardComponent( i++));  // harvest from ALL Cards, too!
      }
    } catch( IllegalArgumentException exc) {
      // no more cards
    }
  }
  @Override
  protected void setMuiDisable( CameraState state) {
    DalsaPiranha4State state1 = (DalsaPiranha4State) state;
    boolean openOrOffline = isChannelOpenOrOffline();  // open or closed but with camera settings known
    boolean isOpen = isChannelOpen();
    lst_bootFrom.setActive( false, openOrOffline ? 3 : 0);
    lst_bootSet.setActive( isOpen, 0);
    btn_camCommand[2].setActive( isOpen, 0);
    btn_camCommand[0].setActive( openOrOffline, 0);
    btn_camCommand[1].setActive( openOrOffline, 0);
    lst_scantype.setActive( openOrOffline, 0);
    lst_scandirect.setActive( (openOrOffline && (state1.tdimode == 1) && (state1.scantype == 'l')), 0);
    lst_samplesize.setActive( openOrOffline, 0);
    lst_flatfieldMode.setActive( openOrOffline, 0);
    lst_bits.setActive( openOrOffline, 0);
    lst_mirror.setActive( openOrOffline, 0);
    lst_tdimode.setActive( openOrOffline, 0);
    lst_expmode.setActive( openOrOffline && (state1.trigmode == 'x'), 0);
    lst_trigmode.setActive( openOrOffline, 0);
    lst_testmode.setActive( openOrOffline, 0);
    lst_clSpeed.setActive( openOrOffline, 0);
    lst_clMode.setActive( openOrOffline, 0);
    ni_gain.setActive( openOrOffline, 0);
    ni_offset.setActive( openOrOffline, 0);
    ni_linerate.setActive( openOrOffline && (state1.trigmode == 'i'), 0);
    ni_exposure.setActive( openOrOffline && (state1.expmode == 'i'), 0);
    lst_hbinning.setActive( openOrOffline, 0);
    lst_vbinning.setActive( openOrOffline && (state1.tdimode == 1) && (state1.scantype == 'l'), 0);
    ni_prnutarget.setActive( openOrOffline, 0);
    ni_aoiWidth.setActive( openOrOffline, 0);
    ni_aoiLeft.setActive( openOrOffline, 0);
    try {
      // The exposure box is hidden only while the Port card is showing.
      flp_panexp.setFlip( !card.getCurrentCardName().equals( "Port"));
    } catch( IllegalArgumentException exc) {
      // card name not found in card database, abort
    }
    super.setMuiDisable( state1);
  }
  @Override
  protected void getMuiInput( CameraState state, Object source) {
    DalsaPiranha4State state1 = (DalsaPiranha4State) state;
    if( lst_scantype != null) {
      state1.scantype = lst_scantype.getTheVar().get();
      state1.bootFrom = lst_bootFrom.getTheVar().get();
      state1.bootSet = lst_bootSet.getTheVar().get();
      state1.scandirection = lst_scandirect.getTheVar().get();
      state1.bits = lst_bits.getTheVar().get();
      state1.mirror = lst_mirror.getTheVar().get();
      state1.tdimode = lst_tdimode.getTheVar().get();
      state1.expmode = lst_expmode.getTheVar().get();
      state1.trigmode = lst_trigmode.getTheVar().get();
      state1.testmode = lst_testmode.getTheVar().get();
      state1.clSpeed = lst_clSpeed.getTheVar().get();
      state1.clMode = lst_clMode.getTheVar().get();
      state1.samplesize = lst_samplesize.getTheVar().get();
      state1.flatfieldMode = lst_flatfieldMode.getTheVar().get();
      state1.gain = ((RefDbl) ni_gain.getTheVar()).get();
      state1.offset = ((RefInt) ni_offset.getTheVar()).get();
      state1.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
      state1.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
      state1.prnutarget = ((RefInt) ni_prnutarget.getTheVar()).get();
      state1.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
      state1.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
      state1.hbinning = lst_hbinning.getTheVar().get();
      state1.vbinning = lst_vbinning.getTheVar().get();
    }
    super.getMuiInput( state1, source);
  }
  @Override
  protected void setMuiInput( CameraState state) {
    DalsaPiranha4State state1 = (DalsaPiranha4State) state;
    lst_scantype.updateVar( state1.scantype);
    lst_scandirect.updateVar( state1.scandirection);
    lst_bits.updateVar( state1.bits);
    lst_mirror.updateVar( state1.mirror);
    lst_tdimode.updateVar( state1.tdimode);
    lst_expmode.updateVar( state1.expmode);
    lst_trigmode.updateVar( state1.trigmode);
    lst_testmode.updateVar( state1.testmode);
    lst_clSpeed.updateVar( state1.clSpeed);
    lst_clMode.updateVar( state1.clMode);
    ni_gain.updateVar( state1.gain);
    ni_offset.updateVar( state1.offset);
    ni_linerate.updateVar( state1.linerate);
    ni_exposure.updateVar( state1.exposure);
    lst_hbinning.updateVar( state1.hbinning);
    lst_vbinning.updateVar( state1.vbinning);
    lst_samplesize.updateVar( state1.samplesize);
    lst_flatfieldMode.updateVar( state1.flatfieldMode);
    ni_prnutarget.updateVar( state1.prnutarget);
    lst_bootFrom.updateVar( state1.bootFrom);
    lst_bootSet.updateVar( state1.bootSet);
    ni_aoiWidth.updateVar( state1.aoiWidth);
    ni_aoiLeft.updateVar( state1.aoiLeft);
    super.setMuiInput( state1);
  }
  @Override
  protected void setMuiConstraints( Object var, CameraState state) {
    DalsaPiranha4State state1 = (DalsaPiranha4State) state;
    if( (var == null) || (var == lst_tdimode)) {  // TDI mode halves the maximum line rate
      double linerate = (state1.tdimode == 2)? 100e3: 200e3;
      ni_linerate.setConstraints( new MoiConstraintDbl( 1, linerate));
      state1.linerate = Math.min( linerate, Math.max( 1, state1.linerate));
    }
    super.setMuiConstraints( var, state1);
  }
  @Override
  protected void setStateConstraints( Object var, CameraState state) {
    DalsaPiranha4State state1 = (DalsaPiranha4State) state;
    // Pulse-width exposure is allowed only with an external trigger, so an internal trigger forces
    // timed exposure.
    if( (state1.trigmode == 'i') && (state1.expmode == 'x')) {
      state1.expmode = 'i';
    }
    // On the 02K10 model, Deca mode falls back to Medium.
    if( is02K10 && (state1.clMode == 'd')) {
      state1.clMode = 'm';
    }
    // Area scan and TDI exclusive: the setting just edited wins. Choosing area scan drops TDI to
    // 1; otherwise the scan type returns to 'l'.
    if( (state1.scantype == 'a') && (state1.tdimode == 2)) {
      if( var == lst_scantype) {
        state1.tdimode = 1;
      } else {
        state1.scantype = 'l';
      }
    }
    // Applies the same TDI ceiling as setMuiConstraints, so it holds even when that method's
    // branch does not run.
    if( (state1.tdimode == 2)) {
      state1.linerate = Math.min(100e3, state1.linerate);
    }
    // Exposure plus overhead must fit within 1e3 / linerate. With a rate of 1000 and an exposure
    // of 1.5, the edited exposure stays and the rate becomes 1e3 / 1.500001, about 666.67.
    // Otherwise the exposure is cut to 1.0 - 1e-6.
    if( state1.exposure + infoLineOverhead( state1) > 1e3 / state1.linerate) {
      if( var == ni_exposure) {
        state1.linerate = 1e3 / (state1.exposure + infoLineOverhead( state1));
      } else {
        state1.exposure = 1e3 / state1.linerate - infoLineOverhead( state1);
      }
    }
    // 12-bit pixels cannot be used with Full or Deca mode. If bits was just edited, the mode drops
    // to Medium; otherwise bits drop to 10.
    if( (state1.bits == 12) && ((state1.clMode == 'f') || (state1.clMode == 'd'))) {
      if( var == lst_bits) {
        state1.clMode = 'm';
      } else {
        state1.bits = 10;
      }
    }
    // Vertical binning and a non-forward direction are reset whenever the camera is not in
    // single-line line-scan mode.
    if( (state1.vbinning != 1) && ((state1.tdimode != 1) ||(state1.scantype != 'l'))) {
      state1.vbinning = 1;
    }
    if( (state1.scandirection != 0) && ((state1.tdimode != 1) ||(state1.scantype != 'l'))) {
      state1.scandirection = 0;
    }
    // On the first pass only the side opposite the edit yields: editing Left shrinks Width, and
    // editing Width moves Left. On the second pass both checks run, then Width is rounded down to
    // a multiple of MODWIDTH with MODWIDTH as the minimum. For example, with MAXWIDTH 2048 and
    // MODWIDTH 32, editing Left to 2000 with Width 100 gives 48, which rounds to 32.
    for( int i=0; i<2; i++) {  // keep the AOI inside the sensor and Width a multiple of MODWIDTH; two passes
      if( (var == ni_aoiLeft) || (i > 0)) {
        if( state1.aoiLeft + state1.aoiWidth > state1.MAXWIDTH) {  // if respecting Width per user's FIRST choice, also respect Left per their SECOND choice
          state1.aoiWidth = state1.MAXWIDTH - state1.aoiLeft;
        }
      }
      if( (var == ni_aoiWidth) || (i > 0)) {
        if( state1.aoiLeft + state1.aoiWidth > state1.MAXWIDTH) {
          state1.aoiLeft = state1.MAXWIDTH - state1.aoiWidth;
        }
      }
      state1.aoiWidth = Math.max( state1.MODWIDTH, (state1.aoiWidth / state1.MODWIDTH) * state1.MODWIDTH);  // range constrain to legal WIDTH value
    }
    super.setStateConstraints( var, state1);
  }

  // Piranha-specific overridables
  @Override
  protected int camEeprom( OutputStream txdStream, CameraState state, int action, int setNum) throws SerialControlException {
    if( action == 'l') {
      send( txdStream, "usl " + Integer.toString( setNum + 1), 10000);
    }
    if( action == 's') {
      send( txdStream, "uss " + Integer.toString( setNum + 1), 10000);
    }
    super.camEeprom( txdStream, this.state, action, setNum);
    return 0;
  }
  @Override
  protected void camPreset( OutputStream txdStream, CameraState state, int setNum) throws SerialControlException  {
    DalsaClass1State state1 = (DalsaClass1State) state;
    send( txdStream, "usl " + 0, 10000);  // load the factory set
  }
  @Override
  protected void camReset( boolean hard) throws SerialControlException {
    // The camera reset command is sent only when hard is true; the superclass call runs either
    // way.
    if( hard)
      send( null, "rc", 10000);
    super.camReset( hard);
  }
  @Override
  protected int camCommand( OutputStream txdStream, CameraState state, int cmdNum) throws SerialControlException {
    DalsaPiranha4State state1 = (DalsaPiranha4State) state;
    int sleep = 100;
    if( cmdNum == 0) {  // calibrate FPN
      send( txdStream, "ccf " + state1.samplesize, 10000);
    }
    if( cmdNum == 1) {  // calibrate PRNU, target scaled to the current pixel format
      int b = 12 - state1.bits;
      send( txdStream, "cpa 1 " + state1.samplesize + " " + (state1.prnutarget / (1 << b)), 30000);
    }
    if( cmdNum == 2) {  // set the 'Default Set'
      send( txdStream, "usd " + state1.bootSet, 0);
    }
    super.camCommand( txdStream, state1, cmdNum);
    return sleep;
  }

  @Override
  protected void camInit( OutputStream txdStream, boolean power) throws SerialControlException {
    try {
      queryInt( "get 'clm");  // really just a message-free inquiry to test for an affirmative
    } catch( SerialControlException exc) {
      String cmd = "\u001B";  // send <ESC> to camera
      rs232.xmt( StringX.getLowBytes( cmd));
      logXmt( cmd);
      rs232.sleep( 2500);
      rs232.rcvQueueRemoveAllElements();
    }
    super.camInit( txdStream, power);
  }
  @Override
  protected int camUploadState( OutputStream txdStream, CameraState stateg, CameraState prevg) throws SerialControlException {
    DalsaPiranha4State state = (DalsaPiranha4State) stateg;
    DalsaPiranha4State prev = (DalsaPiranha4State) prevg;
    if( (prev == null) || (state.scantype != prev.scantype) || (state.scandirection != prev.scandirection) || (state.tdimode != prev.tdimode)) {
      send( txdStream, "dst " + ((state.scantype == 'l')? "0": "1"), 0);
      send( txdStream, "stg " + state.tdimode, 5000);
      send( txdStream, "scd " + state.scandirection, 0);
    }
    if( (prev == null) || (state.expmode != prev.expmode)) {
      send( txdStream, "sem " + ((state.expmode == 'i')? "0": "1"), 0);
    }
    if( (prev == null) || (state.trigmode != prev.trigmode)) {
      send( txdStream, "stm " + ((state.trigmode == 'i')? "0": "1"), 0);
    }
    if( (prev == null) || (state.testmode != prev.testmode)) {
      send( txdStream, "svm " + state.testmode, 0);
    }
    if( (prev == null) || (state.clSpeed != prev.clSpeed) || (state.clMode != prev.clMode)) {
      send( txdStream, "cls " + ((state.clSpeed == 85)? 0: 1), 0);  // send before CL mode command
      send( txdStream, "clm "
            + ((state.clMode == 'b')? 0: (state.clMode == 'm')? 1: (state.clMode == 'f')? 2: 3), 0);  // send ALWAYS after CL Speed command
    }
    // At full width the AOI is turned off with "sam 0". Otherwise it is enabled and the left edge
    // and width are sent.
    if( (prev == null) || (state.aoiWidth != prev.aoiWidth) || (state.aoiLeft != prev.aoiLeft)) {
      if( state.aoiWidth == state.MAXWIDTH) {
        send( txdStream, "sam 0", 0);
      } else {
        send( txdStream, "sac 1", 0);
        send( txdStream, "sam 1", 0);
        send( txdStream, "sad 1 " + state.aoiLeft + " " + state.aoiWidth, 0);
      }
    }
    if( (prev == null) || (state.gain != prev.gain)) {
      send( txdStream, "ssg f" + MuiPeer.doubleToF( state.gain, 2), 0);
    }
    // The line rate is sent only with an internal trigger, while the exposure is sent in every
    // case. The group is also resent when the trigger mode changes.
    if( (prev == null) || (state.linerate != prev.linerate) || (state.exposure != prev.exposure) || (state.trigmode != prev.trigmode)) {
      if( state.trigmode == 'i') {
        send( txdStream, "ssf " + IntX.round( state.linerate), 0);
      }
      send( txdStream, "set " + IntX.round( state.exposure * 1e6), 1000);
    }
    if( (prev == null) || (state.bits != prev.bits)) {
      send( txdStream, "spf " + ((state.bits == 8)? 0: (state.bits == 10)? 1: 2), 0);
    }
    // The offset is resent when the bits change, because its shift depends on bits.
    if( (prev == null) || (state.offset != prev.offset) || (state.bits != prev.bits)) {
      int offset = state.offset >> (12 - state.bits);
      send( txdStream, "ssb " + offset, 0);
    }
    if( (prev == null) || (state.mirror != prev.mirror)) {
      send( txdStream, "smm " + state.mirror, 0);
    }
    if( (prev == null) || (state.hbinning != prev.hbinning) || (state.vbinning != prev.vbinning)) {
      send( txdStream, "sbh " + Integer.toString( state.hbinning), 0);
      send( txdStream, "sbv " + Integer.toString( state.vbinning), 5000);
    }
    if( (prev == null) || (state.flatfieldMode != prev.flatfieldMode)) {
      send( txdStream, "ffm " + state.flatfieldMode, 5000);
    }
    return super.camUploadState( txdStream, state, prev);
  }
  @Override
  protected void camDownloadID( CameraState newstate) throws SerialControlException {
    DalsaPiranha4State state = (DalsaPiranha4State) newstate;
    state.temp = "";
    state.v12r0 = "";
    state.model = "";
    state.microcode = "";
    state.CCI = "";
    state.FPGA = "";
    state.serial = "";
    state.BIST = "";
    state.temp = query( "vt", 0)[0];
    state.v12r0 = query( "vv", 0)[0];
    parseGCP( query( "gcp", 2500), state);
  }
  @Override
  protected void camDownloadState( CameraState newstate) throws SerialControlException {
    DalsaPiranha4State state = (DalsaPiranha4State) newstate;
    state.bootFrom = queryInt( "get 'usd");
    state.flatfieldMode = queryInt( "get 'ffm");
    state.hbinning = queryInt( "get 'sbh");
    state.vbinning = queryInt( "get 'sbv");
    state.mirror = queryInt( "get 'smm");
    int bits = queryInt( "get 'spf");
    // The reply is the index that "spf" sends: 0 is 8, 1 is 10 and 2 is 12 bits. Another reply
    // leaves state.bits unchanged.
    switch( bits) {
      case 0: state.bits = 8; break;
      case 1: state.bits = 10; break;
      case 2: state.bits = 12; break;
      default: break;
    }
    state.offset = queryInt( "get 'ssb") << (12 - state.bits);
    state.linerate = queryInt( "get 'ssf");
    state.exposure = queryInt( "get 'set") / 1.0e6;
    state.gain = queryFlt( "get 'ssg");
    int speed = queryInt( "get 'cls");
    switch( speed) {
      case 0: state.clSpeed = 85; break;
      case 1: state.clSpeed = 66; break;
      default: break;
    }
    int mode = queryInt( "get 'clm");
    switch( mode) {
      case 0: state.clMode = 'b'; break;
      case 1: state.clMode = 'm'; break;
      case 2: state.clMode = 'f'; break;
      case 3: state.clMode = 'd'; break;
      default: break;
    }
    state.testmode = queryInt( "get 'svm");
    state.trigmode = (queryInt( "get 'stm") == 0)? 'i': 'x';
    state.expmode = (queryInt( "get 'sem") == 0)? 'i': 'x';
    state.scandirection = queryInt( "get 'scd");
    state.tdimode = queryInt( "get 'stg");
    state.scantype = (queryInt( "get 'dst") == 0)? 'l': 'a';
    // An AOI mode of 0 means the full sensor, so the stored AOI is reset to Left 0 and Width
    // MAXWIDTH.
    int aoiMode = queryInt( "get 'sam");
    if( aoiMode == 0) {
      state.aoiLeft = 0;
      state.aoiWidth = state.MAXWIDTH;
    } else {
      int[] aoi = queryInt( "get 'sad", 2);
      state.aoiLeft = aoi[0];
      state.aoiWidth = aoi[1];
    }
    super.camDownloadState( state);
  }
  /**
   * Each line is uppercased and stripped of spaces only to match its key. The value is taken from
   * the original line, so its case is kept. Blank and unmatched lines are ignored, and a repeated
   * key keeps its last value.
   */
  private void parseGCP( String[] buf, DalsaPiranha4State state) throws SerialControlException {
    int i;
    String replyBuffer1;
    for( i = 0; i < buf.length; i++) {
      replyBuffer1 = StringX.toNoSpace( buf[i].toUpperCase());
      if( replyBuffer1.equals( "")) {
      } else if( replyBuffer1.startsWith( "MODEL")) {
          state.model = stripThru2Space( buf[i]).trim();
      } else if( replyBuffer1.startsWith( "MICROCODE")) {
          state.microcode = stripThru2Space( buf[i]).trim();
      } else if( replyBuffer1.startsWith( "CCI")) {
          state.CCI = stripThru2Space( buf[i]).trim();
      } else if( replyBuffer1.startsWith( "FPGA")) {
          state.FPGA = stripThru2Space( buf[i]).trim();
      } else if( replyBuffer1.startsWith( "SERIAL")) {
          state.serial = stripThru2Space( buf[i]).trim();
      } else if( replyBuffer1.startsWith( "BIST")) {
          state.BIST = stripThru2Space( buf[i]).trim();
      }
    }
  }
  // ///////////////
  // MuiAction Interface Methods
  @Override
  public void muiAction( Object source, Object event, Object info) {
    if( source == card) {
      setMuiDisable( state);  // contained cards may have changed visibility
    } else {
      if( source instanceof MuiInput) {
        getMuiInput( source);
      }
      super.muiAction1( source, event);
    }
  }
  // number of Camera Link taps for the current mode
  public int infoTaps( DalsaPiranha4State state) {
    if( state.clMode == 'b') {
      return 2;
    }
    if( state.clMode == 'm') {
      return 4;
    }
    if( state.clMode == 'f') {
      return 8;
    }
    if( state.clMode == 'd') {
      return 10;
    }
    return 0;
  }
  /**
   * The overhead is a constant that ignores the state. It is added to the exposure in the
   * line-period check of setStateConstraints.
   */
  public double infoLineOverhead( DalsaPiranha4State state) {
    return 1e-06;
  }
  // /////////////////
  // //// D A L S A   P I R A N H A   4   C O N T R O L   S P E C I A L S
  MuiCard card;
  MuiFlip flp_panexp;
  // Camera mode, tap geometry, & so on
  MuiListInput lst_bits;
  MuiListInput lst_mirror;
  MuiListInput lst_scantype;
  MuiListInput lst_scandirect;
  MuiListInput lst_tdimode;
  MuiListInput lst_expmode;
  MuiListInput lst_trigmode;
  MuiListInput lst_testmode;
  MuiListInput lst_clSpeed;
  MuiListInput lst_clMode;
  // Exposure & rate, and full frame, too
  MuiNumInput ni_gain;
  MuiNumInput ni_offset;
  MuiNumInput ni_linerate;
  MuiNumInput ni_exposure;
  MuiNumInput ni_aoiLeft;
  MuiListInput lst_hbinning;
  MuiListInput lst_vbinning;
  // Equalizing panel
  MuiListInput lst_samplesize;
  MuiListInput lst_flatfieldMode;
  MuiNumInput ni_prnutarget;
  // EEPROM and AOI
  MuiListInput lst_bootFrom;
  MuiListInput lst_bootSet;
  MuiNumInput ni_aoiWidth;
  /**
   * Set in the constructor from the disabled string.
   */
  boolean is02K10 = false;
  boolean is04K05 = false;
}
