import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/** Class for controlling a Raptor Hawk or Falcon camera
 * <p>
 * Control panel for the serial-link camera. The is* flags pick the model, and many widgets exist
 * only on some models, so most of them are null-checked before use.
 * <p>
 * Each model flag guards its own if statement rather than an else-if chain, so every flag that is
 * set runs its own block in each method.
 * <p>
 * The model is chosen once in the constructor from substrings of the name. Every later choice
 * depends on the is* flags below: which controls exist, what values they carry and where they
 * are laid out. Those conditions must therefore stay in step with one another.
 */
class RaptorHawkControl extends CameraControlRS232 {

    /*
     * The input widgets and the per-model settings, each field with its default.
     */
    MuiCard     card;

    /**
     * Holds the identification and temperature read-outs; harvestCameraInfo snapshots this panel
     * and nothing else.
     */
    MuiPanel    paninfo;
    MuiTextInput txt_microVersion;
    MuiTextInput txt_fpgaVersion;
    MuiTextInput txt_serial;
    MuiTextInput txt_buildDate;
    MuiTextInput txt_buildCode;
    MuiTextInput txt_adcCalibration;
    MuiTextInput txt_dacCalibration;

    /**
     * ni_exposure is built for every model and is read without a null check; ni_exposureLong is
     * built only for isNinox1280 and holds the exposure time used while longExpMode is on.
     */
    MuiNumInput ni_exposure;
    MuiNumInput ni_exposureLong;
    MuiNumInput ni_pcbTemp;
    MuiNumInput ni_ccdTemp;
    /**
     * ni_ccdTemp2 shows the same state.ccdTemp as ni_ccdTemp, but it is placed on the TEC card,
     * while ni_ccdTemp sits on the Info panel.
     */
    MuiNumInput ni_ccdTemp2;
    MuiNumInput ni_emGain;
    MuiNumInput ni_digitalGain;

    MuiListInput    lst_analogGain;
    MuiListInput    lst_gammaProc;
    MuiListInput    lst_patternProc;
    MuiListInput    lst_videoMode;

    /**
     * flp_panexp shows the exposure box for every card except Port. flp_exp is built only for
     * isNinox1280 and switches between the normal and the long exposure rows by the keys 110 and
     * 108, which are the chars 'n' and 'l' that setMuiDisable passes.
     */
    MuiFlip     flp_panexp;
    MuiFlip     flp_exp;

    MuiListInput lst_frameRate;
    /**
     * dox_frameRate is built only for isOwlCL640Mini, which gets no lst_frameRate, so
     * state.frameRate is edited through one of the two widgets per model.
     */
    MuiDoxInput  dox_frameRate;      // Frame Rate
    /**
     * Holds the frame period in ms. The widget exists for isNinox640, and for isOwl1280COTS,
     * isNinox1280, isFalconIII and isOwlCL640Mini when frameRateGui2 is set; each use is
     * null-checked.
     */
    MuiNumInput  ni_framePeriod;     // Frame Period
    MuiListInput lst_trigPolarity;
    MuiListInput lst_chksum;
    MuiListInput lst_tecState;
    MuiListInput lst_badPixelProc;
    MuiListInput lst_fanControl;
    MuiNumInput  ni_tecSetpoint;

    /**
     * on_aecState and on_aecState2 both edit state.aecState and sit on different panels; each has
     * its own bound variable, so getMuiInput reads the one that fired.
     */
    MuiOnInput  on_aecState;
    MuiOnInput  on_agcState;
    MuiOnInput  on_aecState2;
    MuiNumInput ni_agcSpeed;
    MuiNumInput ni_aecSpeed;
    MuiNumInput ni_axcLevel;

    /**
     * After setStateConstraints the peak and mean shares always sum to 100, because one is
     * recomputed from the other.
     */
    MuiNumInput ni_autoPeak;
    MuiNumInput ni_autoAve;

    MuiNumInput ni_trigDelay;

    MuiListInput lst_mirrorProc;
    MuiListInput lst_pixelClk;

    /**
     * Checkbox groups used in place of the mirror and bad-pixel lists on some models; each model
     * gets at most one widget per setting, so getMuiInput reads whichever one exists.
     */
    MuiGOnInput gon_mirrorProc;
    MuiGOnInput gon_badPixelProc;

    MuiDoxInput dox_badPixelProc;

    MuiOnInput  on_invertProc;
    MuiOnInput  on_aieState;
    MuiOnInput  on_longExp1;
    MuiOnInput  on_longExp2;

    MuiListInput lst_autoRoi;
    MuiListInput lst_autoRoiGain;
    MuiNumInput ni_autoRoiTop;
    MuiNumInput ni_autoRoiLeft;
    MuiNumInput ni_autoRoiWidth;
    MuiNumInput ni_autoRoiHeight;
    MuiDoxInput dox_nucState;
    MuiListInput lst_roicGain;
    /**
     * Built for every model but placed on a panel only for the ALC models; when pressed, muiAction
     * sets the auto ROI to the full sensor.
     */
    MuiButton btn_maxautoroi;

    /**
     * These are clock rates in Hz and the auto-ROI step in pixels. The defaults serve names that
     * match no model block; each model block overwrites the ones it uses.
     * At 25000000 Hz one clock tick lasts 40 ns, so one second is 25000000 ticks.
     */
    double  EXPCLK    = 25000000;   // Clock for calculating exposure
    /**
     * Unlike EXPCLK, this starts at zero and holds no usable clock until it is assigned.
     * This stays 0 for isHawk and for unmatched names. Below it is read as a divisor or multiplier
     * only under flags whose block sets it, e.g. 40e6 for isNinox640.
     */
    double  FPSCLK    = 0;          // Frame Rate Clock

    /**
     * The auto ROI offsets and sizes move in steps of ROIMOD. camUploadState sends each value
     * divided by it and camDownloadState multiplies it back, e.g. an offset of 100 with ROIMOD 4
     * goes out as 25 and comes back as 100.
     */
    int     ROIMOD    = 2;          // ROI increments


    /**
     * All model flags start false. Nothing in these declarations stops more than one from being
     * true.
     * These are set from case-insensitive substring matches on the name. isOwlCL640Mini is set
     * instead of isOwlCL640, never together with it, so any condition meant for both must list
     * both flags.
     */
    boolean isHawk            = false; // 'true' when camera is a Raptor Hawk
    boolean isOwlCL320        = false; // 'true' when camera is an Owl CL320
    boolean isOwlCL640        = false;
    boolean isOwlCL640Mini    = false;
    boolean isNinox640        = false;
    boolean isOwl1280COTS     = false;
    boolean isNinox1280       = false;
    boolean isFalconIII       = false;

    /**
     * These register numbers are not final, so they can be reassigned per model.
     * These register numbers stay at their defaults unless a model block replaces them; only the
     * isOwlCL640Mini branch does, with 38, 40 and 0x39.
     * Exposure and period are 40-bit values over five registers: reg-1 holds bits 32-39 and reg+0 to
     * reg+3 the lower bytes, e.g. periodReg 221 uses registers 220 to 224.
     */
    int digitalGainReg        = 0xC6;  // Digital Gain register
    int exposureReg           = 0xEE;
    int periodReg             = 0xDD;
    /**
     * Set while the frame rate list is filled: true when the list values are frame periods counted
     * in FPSCLK ticks, false when they are rates in hundredths of a hertz, e.g. 2500 for 25.00 Hz.
     */
    boolean frameRateIsDN     = false; // Is Frame Rate in DN Number or String?
    /**
     * When true, the frame period input is built, and setStateConstraints keeps frameRate and
     * framePeriod in step in both directions.
     */
    boolean frameRateGui2     = false; // Use longer frame rate list
    boolean allowMacroExposure= true;
    /**
     * When true, send320 and send640 return right after transmitting without waiting for an
     * acknowledgement, query320 and query640 return 64 zero bytes, and isNinox1280Version129
     * reports true for isNinox1280.
     */
    boolean disableSerialReceive = false;


    /**
     * Builds every widget for the matched model, sets their values and limits from state, lays
     * them out on cards and, unless flags holds NOSHOWANDTELL, calls showAndTell to open the
     * channel.
     */
    public RaptorHawkControl(MuiInputee inputee, RaptorHawkState state, SerialControlParms parms, String portdefault, String name, SerialControl portcontrol, int flags) {
	// The flag word passed to the superclass differs only in bit 0x02, which is clear for names
	// containing HAWK and set for all others.
	super(inputee, state, portdefault,
	    parms, 0xbc | (name.toUpperCase().indexOf("HAWK") >= 0 ? 0x00 : 0x02) | 0x01 | 0x800 | 0x1000 | 0x2000, "NoAsciiLog", portcontrol);

	//----- Other preliminaries.
	parms.baud = 115200;
	parms.bits = 8;
	parms.parity = 110;
	parms.stopbits = 10;
	parms.flow = 0;
	pck_rs232parm.setParms(parms);

	// Paints a 16 by 15 pixel icon from the RaptorFalconControl.RaptorIcon array, with a row
	// stride of 16, into the status panel.
	BufferedImage bim = new BufferedImage(16, 15, BufferedImage.TYPE_INT_RGB);
	bim.setRGB(0, 0, 16, 15, RaptorFalconControl.RaptorIcon, 0, 16);
	pan_status.setCameraStyle(bim, new Dimension(16, 15), Color.white);

        //----- Model-specific fixups as needed.
	state.fixFor(name);
        // The upper-cased name is searched once per model. The blocks are independent if
        // statements, so a name holding two model strings runs both blocks. Each block sets the
        // clocks, the ROI step and the state defaults its model needs.
        if (name.toUpperCase().indexOf("HAWK") >= 0) {
	    EXPCLK = 25e6;
	    EXPCLK = 50e6;
	    ROIMOD = 2;
	    isHawk = true;
	    state.chksum = false;
	    state.longExpMode = 0;
        }
	  // Both base clocks are divided by 10, giving 160e6 Hz for exposure and 5e6 Hz for frame
	  // timing; the 200000-tick period that camUploadState uses for 25 Hz therefore lasts 40 ms.
	  if (name.toUpperCase().indexOf("OWL-CL-320") >= 0) {
	    EXPCLK = 1600e6 / 10;
	    FPSCLK = 50e6  / 10;
	    ROIMOD = 4;
	    isOwlCL320 = true;
	    state.agcState = 0;
	    state.badPixelProc = 0;
	    state.chksum = false;
	    state.longExpMode = 0;
        }
	  // Names with OWL-CL-640-MINI also contain OWL-CL-640, so the inner test chooses between the
	  // two flags. Only the Mini moves the digital gain, exposure and period registers and turns
	  // on frameRateGui2.
	  if (name.toUpperCase().indexOf("OWL-CL-640") >= 0) {
      EXPCLK = 4e7;
	    FPSCLK = 4e7;
	    ROIMOD = 4;
      if (name.toUpperCase().indexOf("OWL-CL-640-MINI") >= 0) {
        isOwlCL640Mini = true;
	      digitalGainReg = 38;
	      exposureReg = 40;
	      periodReg = 0x39;
	      frameRateGui2 = true;

      } else {
        isOwlCL640 = true;
      }
	    state.longExpMode = 0;
        }
	  // Both clocks run at 40e6 Hz with a 4-pixel ROI step; frameRateGui2 stays false, and the
	  // frame period input comes from its own branch further down.
	  if (name.toUpperCase().indexOf("NINOX-640") >= 0) {
	    EXPCLK = 40e6;
	    FPSCLK = 40e6;
	    ROIMOD = 4;
	    isNinox640 = true;
	    state.agcState = 0;
	    state.longExpMode = 0;
        }
  // EXPCLK is 0 here, but expClk returns 100e3 or 1e6 for this model depending on roicGain. FPSCLK
  // of 70e6 makes the 25 Hz list value 2800000 ticks, which is 40 ms.
  if (name.toUpperCase().indexOf("OWL-1280COTS") >= 0) {
      EXPCLK = 0;
      FPSCLK = 70e6;
      ROIMOD = 8;
      isOwl1280COTS = true;
      frameRateGui2 = true;
      state.longExpMode = 0;
        }
  if (name.toUpperCase().indexOf("NINOX-1280") >= 0) {
      EXPCLK = 0;
      FPSCLK = 70e6;
      ROIMOD = 4;
      ROIMOD = 8;
      isNinox1280 = true;
      frameRateGui2 = true;
        }
  // Both clocks run at 80e6 Hz, so a 40 ms frame is 3200000 ticks; this block also clears the AGC,
  // AEC and ROIC gain defaults in state.
  if (name.toUpperCase().indexOf("FALCON-III") >= 0) {
      isFalconIII = true;
      EXPCLK = 80e6 / 1;
      FPSCLK = 80e6 / 1;
      state.agcState = 0;
      state.aecState = 0;
      state.roicGain = 0;
      ROIMOD = 8;
      frameRateGui2 = true;
      state.longExpMode = 0;
        }

	// fz supplies the phrases for every label and tooltip built below.
	MoiFrases fz = new MoiFrases(getClass());

	// These strings are joined into the tooltip of nearly every control.
	String strnote = "Note: ";
	String strModel = "Identification, as reported by the camera.";
	String strStatus = "Status, as reported by the camera.";
	String strMan = "See the Raptor Photonics camera's manual for more information.";
	String strMode = "Adjustment of the camera's operating mode.";

	//----- Setup all the controls.
  if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
      // state.chksum is a boolean, so the list is bound to an int of 1 or 0, which getMuiInput
      // turns back into the boolean.
      lst_chksum = new MuiListInput(this, new RefIntVar(state.chksum ? 1 : 0), fz, "Serial Checksum", MuiStyle.intWidth, true, 0);
      lst_chksum.addItem(fz, "Disabled", 0);
      lst_chksum.addItem(fz, "Enabled", 1);
      lst_chksum.fixVar();
      lst_chksum.setTip(fz, "Select whether to use the camera's checksum feature, for more robust serial communication.");
  }

	// The identification fields are display-only; setMuiDisable always passes false as their first
	// argument.
	txt_microVersion = new MuiTextInput(this, fz, "Micro Version", null, new RefStringVar(state.microVersion), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);
	txt_fpgaVersion = new MuiTextInput(this, fz, "FPGA Version", null, new RefStringVar(state.fpgaVersion), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);
	txt_serial = new MuiTextInput(this, fz, "Serial #", null, new RefStringVar(state.serial), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);

	ni_pcbTemp = new MuiNumInput(this, fz, "PCB Temperature", null, new RefDblVar(state.pcbTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);
	ni_ccdTemp = new MuiNumInput(this, fz, "CCD Temperature", null, new RefDblVar(state.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);

	ni_ccdTemp2 = new MuiNumInput(this, fz, "CCD Temperature", null, new RefDblVar(state.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 11);

	txt_buildDate = new MuiTextInput(this, fz, "Build Date", null, new RefStringVar(state.buildDate), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);
	txt_buildCode = new MuiTextInput(this, fz, "Build Code", null, new RefStringVar(state.buildCode), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);

    // These start empty; setMuiInput later fills them with the two stored calibration values
    // joined by a slash.
    txt_adcCalibration = new MuiTextInput(this, fz, "ADC Calibration", null, new RefStringVar(""), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);
    txt_dacCalibration = new MuiTextInput(this, fz, "DAC Calibration", null, new RefStringVar(""), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);

	txt_microVersion.setTip(fz, strModel + "  " + strMan);
	txt_fpgaVersion.setTip(fz, strModel + "  " + strMan);
	txt_serial.setTip(fz, strModel + "  " + strMan);
	ni_pcbTemp.setTip(fz, strStatus + "  " + strMan);
	ni_ccdTemp.setTip(fz, strStatus + "  " + strMan);
	ni_ccdTemp2.setTip(fz, strStatus + "  " + strMan);
	txt_buildCode.setTip(fz, strModel + "  " + strMan);
	txt_buildDate.setTip(fz, strModel + "  " + strMan);
	txt_adcCalibration.setTip(fz, strModel + "  " + strMan);
	txt_dacCalibration.setTip(fz, strModel + "  " + strMan);

	// Exposure is in ms. Each model's upper limit is a register-width count (LongX.mask of 21, 32
	// or 40 bits) divided by the exposure clock; some models also cap at 1000 ms, and isNinox640
	// caps at 26800 ms. For isHawk the lower limit is one tick, 1e3/50e6 = 0.00002 ms; the other
	// models start at 0.5e-3 ms. For most models setMuiConstraints replaces these limits later.
	ni_exposure = new MuiNumInput(this, fz, "Exposure", null, new RefDblVar(state.exposure), (isHawk ? new MoiConstraintDblTime(1e3 / expClk(state), 1e3 * LongX.mask(21) / expClk(state)) : (isOwlCL320 ? new MoiConstraintDblTime(0.5e-3, 1e3 * LongX.mask(32) / expClk(state)) : (isOwlCL640 || isOwlCL640Mini ? new MoiConstraintDblTime(0.5e-3, Math.min(1e3, 1e3 * LongX.mask(32) / expClk(state))) : (isNinox640 ? new MoiConstraintDblTime(0.5e-3, Math.min(26800.0, 1e3 * LongX.mask(32) / expClk(state)), 'g') : (isOwl1280COTS ? new MoiConstraintDblTime(0.5e-3, Math.min(1e3, 1e3 * LongX.mask(32) / expClk(state))) : (isNinox1280 ? new MoiConstraintDblTime(0.5e-3, Math.min(1e3, 1e3 * LongX.mask(32) / expClk(state))) : (isFalconIII ? new MoiConstraintDblTime(0.5e-3, 1e3 * LongX.mask(40) / expClk(state)) : null))))))), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
	ni_exposure.setTip(fz, strMode + "  " + strMan);

	if (isHawk || isFalconIII) {
	    // EM gain is an integer from 0 to IntX.mask(12), built only for isHawk and isFalconIII.
	    ni_emGain = new MuiNumInput(this, fz, "EM Gain", null, new RefIntVar(state.emGain), new MoiConstraintLong(0, IntX.mask(12)), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
	    ni_emGain.setTip(fz, strMode + "  " + strMan);
	}

	if (isHawk) {
	    // Each list value is the code camUploadState writes to 0xe7 after writing 2 to 0xe6: -3 dB
	    // is code 7, and +0 to +9 dB are codes 0 to 3.
	    lst_analogGain = new MuiListInput(this, new RefIntVar(state.analogGain), fz, "Analog Gain", MuiStyle.intWidth, true, 0);
	    lst_analogGain.addItem(fz, "-3 dB", 7);
	    lst_analogGain.addItem(fz, "+0 dB", 0);
	    lst_analogGain.addItem(fz, "+3 dB", 1);
	    lst_analogGain.addItem(fz, "+6 dB", 2);
	    lst_analogGain.addItem(fz, "+9 dB", 3);
	    lst_analogGain.fixVar();
	    lst_analogGain.setTip(fz, strMode + "  " + strMan);
	}

  // Gain is held in dB. The isHawk range is -6 to 26 dB; isOwlCL320 spans the linear gains 1/256
  // to 65535/256, which are the smallest and largest values of the 16-bit register divided by 256;
  // the other ALC models start at a linear gain of 1. isFalconIII gets no constraint.
  ni_digitalGain = new MuiNumInput(this, fz, "Digital Gain", null, new RefDblVar(state.digitalGain), (isHawk ? new MoiConstraintDbl(-6, 26) : (isOwlCL320 ? new MoiConstraintDbl(MathX.gainToDBGain(0.00390625), MathX.gainToDBGain(255.99609375)) : (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ? new MoiConstraintDbl(MathX.gainToDBGain(1), MathX.gainToDBGain(255.99609375)) : null))), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
  ni_digitalGain.setTip(fz, strMode + "  " + strMan);
	ni_digitalGain.setUnits(fz, "dB");

	if (isHawk) {
	    // Value 1 means gamma 1.00 and 0 means 0.45; camUploadState puts it in bit 7 of register
	    // 0xfa, above the test pattern bits.
	    lst_gammaProc = new MuiListInput(this, new RefIntVar(state.gammaProc), fz, "Gamma", MuiStyle.intWidth, true, 0);
	    lst_gammaProc.addItem(fz, "1.00", 1);
	    lst_gammaProc.addItem(fz, "0.45", 0);
	    lst_gammaProc.fixVar();
	    lst_gammaProc.setTip(fz, strMode + "  " + strMan);
	}

	if (isHawk) {
	    // Values 0 to 7 fill the low three bits of register 0xfa, and camDownloadState reads them
	    // back with the mask 0x07.
	    lst_patternProc = new MuiListInput(this, new RefIntVar(state.patternProc), fz, "Test Pattern", MuiStyle.intWidth, true, 0);
	    lst_patternProc.addItem(fz, "Disabled", 0);
	    lst_patternProc.addItem(fz, "Incrementing", 1);
	    lst_patternProc.addItem(fz, "Full White", 2);
      lst_patternProc.addItem(fz, "1/2 White", 3);
      lst_patternProc.addItem(fz, "1/4 White", 4);
	    lst_patternProc.addItem(fz, "Pixel 64", 5);
	    lst_patternProc.addItem(fz, "Pixel 128", 6);
	    lst_patternProc.addItem(fz, "Pixel 256", 7);
	    lst_patternProc.fixVar();
	    lst_patternProc.setTip(fz, strMode + "  " + strMan);
	}

  if (isFalconIII) {
      // Only 0 and 4 are offered. camUploadStateFalconIII sends 0x04 to register 0xF7 for any
      // nonzero value and 0x01 otherwise, and camDownloadStateFalconIII maps 0x04 back to 4.
      lst_patternProc = new MuiListInput(this, new RefIntVar(state.patternProc), fz, "Test Pattern", MuiStyle.intWidth, true, 0);
      lst_patternProc.addItem(fz, "Disabled", 0);
      lst_patternProc.addItem(fz, "Ramp", 4);
      lst_patternProc.fixVar();
    lst_patternProc.setTip(fz, strMode + "  " + strMan);
  }

  if (isHawk || isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
	    // One list serves the models without dox_frameRate; its items depend on the model and on
	    // frameRateGui2, and they also set frameRateIsDN.
	    lst_frameRate = new MuiListInput(this, new RefIntVar(state.frameRate), fz, "Frame Rate", MuiStyle.intWidth, true, (frameRateGui2 ? 262144 : 0));
    if (isHawk) {
        lst_frameRate.addItem(fz, "25.00 Hz", 2500);
        lst_frameRate.addItem(fz, "30.00 Hz", 3000);
        lst_frameRate.addItem(fz, "29.97 Hz", 2997);
        lst_frameRate.fixVar();
        frameRateIsDN = false;
    }

    // Values are rates in hundredths of a hertz, e.g. 2500 is 25.00 Hz; camUploadState maps each
    // one to a fixed period count for its model.
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini) {
        lst_frameRate.addItem(fz, "25.00 Hz", 2500);
        lst_frameRate.addItem(fz, "30.00 Hz", 3000);
        lst_frameRate.addItem(fz, "50.00 Hz", 5000);
        lst_frameRate.addItem(fz, "60.00 Hz", 6000);
        if (isOwlCL640 || isOwlCL640Mini) {
            lst_frameRate.addItem(fz, "90.00 Hz", 9000);
        }
        if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini) {
            lst_frameRate.addItem(fz, "120.00 Hz", 12000);
        }
        lst_frameRate.fixVar();
        frameRateIsDN = false;
    }

    // With frameRateGui2 the 1280 and Falcon lists hold period counts instead of rates, so the
    // values fall as the rate rises.
    if (isOwl1280COTS || isNinox1280 || isFalconIII) {
        if (frameRateGui2 && (isOwl1280COTS || isNinox1280)) {
            // Frame periods in 70 MHz clock ticks.
            lst_frameRate.addItem(fz, "25.00 Hz", 2800000);
            lst_frameRate.addItem(fz, "30.00 Hz", 2333333);
            lst_frameRate.addItem(fz, "50.00 Hz", 1400000);
            lst_frameRate.addItem(fz, "60.00 Hz", 1166667);
            frameRateIsDN = true;
        } else if (frameRateGui2 && (isFalconIII)) {
            // Values are computed from the 80e6 Hz clock, e.g. 1/25 of 80e6 is 3200000 ticks.
            lst_frameRate.addItem(fz, "25.00 Hz", IntX.round(1.0 / 25 * FPSCLK));
            lst_frameRate.addItem(fz, "30.00 Hz", IntX.round(1.0 / 30 * FPSCLK));
            lst_frameRate.addItem(fz, "50.00 Hz", IntX.round(1.0 / 50 * FPSCLK));
            lst_frameRate.addItem(fz, "60.00 Hz", IntX.round(1.0 / 60 * FPSCLK));
            frameRateIsDN = true;
        } else if (isOwl1280COTS || isFalconIII) {
          lst_frameRate.addItem(fz, "25.00 Hz", 2500);
          lst_frameRate.addItem(fz, "30.00 Hz", 3000);
          lst_frameRate.addItem(fz, "50.00 Hz", 5000);
          lst_frameRate.addItem(fz, "60.00 Hz", 6000);
          lst_frameRate.fixVar();
          frameRateIsDN = false;

        } else if (isNinox1280) {
          lst_frameRate.addItem(fz, "10.00 Hz", 1000);
          lst_frameRate.addItem(fz, "25.00 Hz", 2500);
          lst_frameRate.addItem(fz, "29.97 Hz", 2997);
          lst_frameRate.addItem(fz, "30.00 Hz", 3000);
          lst_frameRate.addItem(fz, "50.00 Hz", 5000);
          lst_frameRate.addItem(fz, "59.94 Hz", 5994);
          lst_frameRate.addItem(fz, "60.00 Hz", 6000);
          frameRateIsDN = false;
        }
    }

    lst_frameRate.setTip(fz, strMode + "  " + strMan);
  }

  if (isOwlCL640Mini) {
      // The buttons carry the same hundredths-of-a-hertz values as the lists, from 2500 to 12000;
      // setMuiDisable passes 12000 when it limits the buttons by ROIC gain.
      dox_frameRate = new MuiDoxInput(this, new RefIntVar(state.frameRate), -1, true, 48);
      dox_frameRate.addItem(fz, "25 Hz", "Frame Rate 25 Hz", "Frame Rate 25 Hz\u0015 Hz", 2500, true);
      dox_frameRate.addItem(fz, "30 Hz", "Frame Rate 30 Hz", "Frame Rate 30 Hz\u0018 Hz", 3000, true);
      dox_frameRate.addItem(fz, "50 Hz", "Frame Rate 50 Hz", "Frame Rate 50 Hz( Hz", 5000, true);
      dox_frameRate.addItem(fz, "60 Hz", "Frame Rate 60 Hz", "Frame Rate 60 Hz0 Hz", 6000, true);
      dox_frameRate.addItem(fz, "90 Hz", "Frame Rate 90 Hz", "Frame Rate 90 Hz\090 Hz", 9000, true);
      dox_frameRate.addItem(fz, "120 Hz", "Frame Rate 120 Hz", "Frame Rate 120 Hz\n0 Hz", 12000, true);
      dox_frameRate.fixVar();
      dox_frameRate.setTip(fz, strMode + "  " + strMan);
  }

  // 99 is Live and equals the char 'c'; IntX.CC(120, 115) is external trigger and matches the
  // IntX.CC('x','s') that camDownloadState stores. Every upload and enable rule compares videoMode
  // against these two values.
  lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode), fz, "Readout Mode", MuiStyle.intWidth, true, 0);
	lst_videoMode.addItem(fz, "Live", 99);
    lst_videoMode.addItem(fz, "Ext. Triggered", IntX.CC(120, 115));
    lst_videoMode.fixVar();
    lst_videoMode.setTip(fz, strMode + "  " + strMan);

    // 0 is rising edge and 1 falling; the uploads set bit 0x20 of register 0xf2 (0x80 of 0xD4 on
    // isFalconIII) when the value is 0.
    lst_trigPolarity = new MuiListInput(this, new RefIntVar(state.trigPolarity), fz, "Trigger Polarity", MuiStyle.intWidth, true, 0);
    lst_trigPolarity.addItem(fz, "Rising Edge", 0);
    lst_trigPolarity.addItem(fz, "Falling Edge", 1);
    lst_trigPolarity.fixVar();
    lst_trigPolarity.setTip(fz, strMode + "  " + strMan);

    // Only one of the two TE cooler lists is built for any single model flag; their values 1 and 0
    // become bit 0x01 of register 0.
    if (isHawk) {
        lst_tecState = new MuiListInput(this, new RefIntVar(state.tecState), fz, "TE Cooler", MuiStyle.intWidth, true, 0);
        lst_tecState.addItem(fz, "Set Point +5\u00b0C", 1);
        lst_tecState.addItem(fz, "Disabled", 0);
    }
  if (isOwlCL320 || isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
        lst_tecState = new MuiListInput(this, new RefIntVar(state.tecState), fz, "TE Cooler", MuiStyle.intWidth, true, 0);
        lst_tecState.addItem(fz, "Enabled", 1);
        lst_tecState.addItem(fz, "Disabled", 0);
    }
    // Names that match no model leave lst_tecState null, so the shared setup after the two blocks
    // is skipped for them.
    if (lst_tecState != null) {
      lst_tecState.fixVar();
      lst_tecState.setTip(fz, strMode + "  " + strMan);
    }

  if (isHawk || isOwlCL320 || isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
	    // Setpoint ranges in °C: -70 to 0 for isFalconIII, 0 to 40 for isOwl1280COTS, -40 to 15
	    // for the two Ninox models and 0 to 15 for the rest.
	    ni_tecSetpoint = new MuiNumInput(this, fz, "TEC Set Point", null, new RefDblVar(state.tecSetpoint), (!isNinox640 && !isNinox1280 ? (isFalconIII ? new MoiConstraintDbl(-70, 0) : (isOwl1280COTS ? new MoiConstraintDbl(0, 40) : new MoiConstraintDbl(0, 15))) : new MoiConstraintDbl(-40, +15)), new MoiStrDblTemp(1, MuiStyle.intWidth, 1), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
	    ni_tecSetpoint.setTip(fz, strMode + "  " + strMan);
    }

    // btn_camStatus[0] sits on the TEC card and btn_camStatus[1] on the Info panel; camStatus
    // reads only the CCD temperature at level 0 and both temperatures at level 1.
    btn_camUpdateID = new MuiButton(this, fz, "Update Info", MuiStyle.intWidth, 64);
    btn_camUpdateID.setTip(fz, strStatus + "  " + strMan);
    btn_camStatus[1] = new CamStatusButton(1, this, fz, "Update Temp.", MuiStyle.intWidth, 64);
    btn_camStatus[1].setTip(fz, strStatus + "  " + strMan);
    btn_camStatus[0] = new CamStatusButton(0, this, fz, "Update Temp.", MuiStyle.intWidth, 72);
    btn_camStatus[0].setTip(fz, strStatus + "  " + strMan);

	// Two identical toggles for state.aecState are made so that one can sit on the Gain card and
	// the other in the exposure box. The label is chosen by model and is empty for isFalconIII and
	// unmatched names.
	on_aecState = new MuiOnInput(this, new RefIntVar(state.aecState), -1, 1, fz, (isHawk ? "Auto Exp. Control" : (isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280 ? "Auto Level Control" : (isOwlCL640Mini ? "Auto Light Control" : (isNinox640 ? "ALC" : "")))), (isHawk ? "Auto Exp. Control" : (isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280 ? "Auto Level Control" : (isOwlCL640Mini ? "Auto Light Control" : (isNinox640 ? "Auto Level Control" : "")))), true, true, 48);
    on_aecState.setTip(fz, strMode + "  " + strMan);
    on_aecState2 = new MuiOnInput(this, new RefIntVar(state.aecState), -1, 1, fz, (isHawk ? "Auto Exp. Control" : (isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280 ? "Auto Level Control" : (isOwlCL640Mini ? "Auto Light Control" : (isNinox640 ? "ALC" : "")))), (isHawk ? "Auto Exp. Control" : (isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280 ? "Auto Level Control" : (isOwlCL640Mini ? "Auto Light Control" : (isNinox640 ? "Auto Level Control" : "")))), true, true, 48);
    on_aecState2.setTip(fz, strMode + "  " + strMan);
    if (isHawk) {
        // On isHawk the AGC toggle controls EM gain; on the four ALC models below it controls
        // analog gain, and setStateConstraints ties it to aecState.
        on_agcState = new MuiOnInput(this, new RefIntVar(state.agcState), -1, 1, fz, "Auto EM Gain Control", true, true, 48);
        on_agcState.setTip(fz, strMode + "  " + strMan);
    }
    if (isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) {
        on_agcState = new MuiOnInput(this, new RefIntVar(state.agcState), -1, 1, fz, "Auto Analog Gain Control", true, true, 48);
        on_agcState.setTip(fz, strMode + "  " + strMan);
    }

	// Speeds run from 0 to 15 because camUploadState packs aecSpeed in the low nibble of register
	// 0x2f and agcSpeed in the high nibble.
	ni_aecSpeed = new MuiNumInput(this, fz, (isHawk ? "AEC Speed" : (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ? "ALC Speed" : "")), null, new RefIntVar(state.aecSpeed), new MoiConstraintLong(0, 15), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_aecSpeed.setTip(fz, strMode + "  " + strMan);
    if (isHawk || isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) {
	    ni_agcSpeed = new MuiNumInput(this, fz, "AGC Speed", null, new RefIntVar(state.agcSpeed), new MoiConstraintLong(0, 15), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
	    ni_agcSpeed.setTip(fz, strMode + "  " + strMan);
    }

	// The level runs 0 to 4095 on isHawk and 0 to 16383 on the ALC models, whose upload sends it
	// as 14 bits over 0x23 and 0x24. Other names get a maximum of 0.
	ni_axcLevel = new MuiNumInput(this, fz, (isHawk ? "AGC/AEC Level" : (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ? "ALC Level" : "")), null, new RefIntVar(state.axcLevel), new MoiConstraintLong(0, (isHawk ? 4095 : (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ? 16383 : 0))), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_axcLevel.setTip(fz, strMode + "  " + strMan);

    if (isHawk) {
	    // The values 0, 32 and 16 are already the bits 0x30 of register 0, which camUploadState
	    // ORs in unchanged.
	    lst_badPixelProc = new MuiListInput(this, new RefIntVar(state.badPixelProc), fz, "Bad Pixel", MuiStyle.intWidth, true, 0);
	    lst_badPixelProc.addItem(fz, "Ignore", 0);
	    lst_badPixelProc.addItem(fz, "Replace", 32);
	    lst_badPixelProc.addItem(fz, "Highlight", 16);
	    lst_badPixelProc.fixVar();
	    lst_badPixelProc.setTip(fz, strMode + "  " + strMan);
	}

	if (isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) {
	  // 0 means replace and 16 means highlight; camUploadState sets bit 0x01 of register 0xf9 for
	  // any nonzero value, and camDownloadState maps that bit back to 16.
	  lst_badPixelProc = new MuiListInput(this, new RefIntVar(state.badPixelProc), fz, "Bad Pixel", MuiStyle.intWidth, true, 0);
	  lst_badPixelProc.addItem(fz, "Replace", 0);
      lst_badPixelProc.addItem(fz, "Highlight", 16);
	  lst_badPixelProc.fixVar();
	  lst_badPixelProc.setTip(fz, strMode + "  " + strMan);
	}

	if (isOwlCL640Mini) {
	  // The Mini uses a single checkbox whose on value is 16, the same highlight value the lists
	  // use.
	  gon_badPixelProc = new MuiGOnInput(this, new RefIntVar(state.badPixelProc), true, 131120);
	  gon_badPixelProc.addItem(fz, "Highlight Bad Pixel", 16,  16, true);
      gon_badPixelProc.setTip(fz, strMode + "  " + strMan, 16, 16);
	}

	if (isHawk || isOwlCL640 || isNinox640) {
	  // 0 is off and 1 is horizontal mirror; the upload maps a nonzero value to bit 0x80 of
	  // register 0x30 on isHawk and of register 0 on isOwlCL640 and isNinox640.
	  lst_mirrorProc = new MuiListInput(this, new RefIntVar(state.mirrorProc), fz, "Mirror", MuiStyle.intWidth, true, 0);
	  lst_mirrorProc.addItem(fz, "Off", 0);
	  lst_mirrorProc.addItem(fz, "Horizontal", 1);
	  lst_mirrorProc.fixVar();
	  lst_mirrorProc.setTip(fz, strMode + "  " + strMan);
	}

	if (isOwlCL640Mini) {
	  gon_mirrorProc = new MuiGOnInput(this, new RefIntVar(state.mirrorProc), true, 131120);
	  // Bit 1 is a horizontal flip; camUploadState tests only that bit for the Mini.
	  gon_mirrorProc.addItem(fz, "Horizontal Flip", 1,  1, true);
    gon_mirrorProc.setTip(fz, strMode + "  " + strMan, 1, 1);
	}

	if (isOwl1280COTS) {
      gon_mirrorProc = new MuiGOnInput(this, new RefIntVar(state.mirrorProc), true, 131120);
      // Bits 1 and 2 select horizontal and vertical flips; camUploadState shifts the whole value
      // into bits 6 and 7 of register 0, so both flips give 0xC0.
      gon_mirrorProc.addItem(fz, "Horizontal Flip", 1,  1, true);
      gon_mirrorProc.addItem(fz, "Vertical Flip", 2,  2, true);
      gon_mirrorProc.setTip(fz, strMode + "  " + strMan, 1, 1);
	}

	if (isOwlCL640 || isOwlCL640Mini || isNinox640) {
        // Video invert and active image enhancement exist only on the 640-pixel ALC models.
        on_invertProc = new MuiOnInput(this, new RefIntVar(state.invertProc), -1, 1, fz, "Video Invert", true, true, 48);
        on_invertProc.setTip(fz, strMode + "  " + strMan);

        if (isOwlCL640 || isOwlCL640Mini || isNinox640) {
            on_aieState = new MuiOnInput(this, new RefIntVar(state.aieState), -1, 1, fz, "Active Image Enhancement", true, true, 48);
            on_aieState.setTip(fz, strMode + "  " + strMan);
        }
	}

	// Both shares are percentages from 0 to 100; only the mean is written to the camera, as a byte
	// from 0 to 255.
	ni_autoPeak = new MuiNumInput(this, fz, (isHawk ? "AGC/AEC from Peak" : (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ? "ALC from Peak" : "")), null, new RefDblVar(state.autoPeak), new MoiConstraintDbl(0, 100), new MoiStrDbl(102, 0, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
    ni_autoAve = new MuiNumInput(this, fz, (isHawk ? "AGC/AEC from Mean" : (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280  ? "ALC from Mean" : "")), null, new RefDblVar(state.autoAve), new MoiConstraintDbl(0, 100), new MoiStrDbl(102, 0, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
    ni_autoPeak.setUnits(fz, "%");
    ni_autoAve.setUnits(fz, "%");
    ni_autoPeak.setTip(fz, strMode + "  " + strMan);
    ni_autoAve.setTip(fz, strMode + "  " + strMan);

  if (isHawk) {
	    // On isHawk, button 0 reads back the EM gain and button 1 the exposure that the automatic
	    // loops chose (camCommand 0 and 1).
	    btn_camCommand[0] = new CamCommandButton(0, this, fz, "Dnload Setting", "Download Auto EM Gain Setting", 0, 64);
	    btn_camCommand[0].setTip(fz, "Retrieve and display the camera's current Auto EM Gain settings.");
	    btn_camCommand[1] = new CamCommandButton(1, this, fz, "Dnload Setting", "Download Auto Exposure Setting", 0, 64);
	    btn_camCommand[1].setTip(fz, "Retrieve and display the camera's current Auto Exposure settings.");
  }

  if (isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280) {
      // Later blocks overwrite these array slots, so for the models listed in more than one block
      // the last block's button is kept.
      btn_camCommand[1] = new CamCommandButton(1, this, fz, "Dnload Setting", "Download Auto Level Setting", 0, 64);
      btn_camCommand[1].setTip(fz, "Retrieve and display the camera's current Auto Level settings.");
  }

  if (isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) {
      btn_camCommand[0] = new CamCommandButton(0, this, fz, "Dnload Setting", "Download Auto Analog Gain Setting", 0, 64);
      btn_camCommand[0].setTip(fz, "Retrieve and display the camera's current Auto Analog Gain settings.");
      btn_camCommand[1] = new CamCommandButton(1, this, fz, "Dnload Setting", "Download Auto Level Setting", 0, 64);
      btn_camCommand[1].setTip(fz, "Retrieve and display the camera's current Auto Light settings.");
  }

  if (isNinox640) {
	    btn_camCommand[1] = new CamCommandButton(1, this, fz, "Download ALC Setting", "Download Auto Level Setting", 0, 64);
	    btn_camCommand[1].setTip(fz, "Retrieve and display the camera's current Auto Level settings.");
  }

	// Button 2 resets the camera through camCommand 2; button 3 does something only on
	// isFalconIII, because camCommand 3 is handled for that model alone.
	btn_camCommand[2] = new CamCommandButton(2, this, fz, "Micro Reset", MuiStyle.intWidth, 32832);
    btn_camCommand[2].setTip(fz, strMode + "  " + strMan);

    btn_camCommand[3] = new CamCommandButton(3, this, fz, "Abort Exp", "Abort Exposure", 0, 64);
    btn_camCommand[3].setTip(fz, strMode + "  " + strMan);

  if (isHawk) {
	    // Width in the upper 16 bits, height in the lower.
	    lst_autoRoi = new MuiListInput(this, new RefIntVar(state.autoRoi), fz, "AGC/AEC ROI", MuiStyle.intWidth, true, 0);
	    // For example, 640x480 is 0x2800000 | 0x1e0 = 41943520, the value camUploadState maps to
	    // ROI code 0.
	    lst_autoRoi.addItem(fz, "640x480", 0x2800000 | 0x1e0);
	    lst_autoRoi.addItem(fz, "320x240", 0x1400000 | 0x0f0);
	    lst_autoRoi.addItem(fz, "240x160", 0x0f00000 | 0x0a0);
	    lst_autoRoi.addItem(fz, "160x120", 0x0a00000 | 0x078);
	    lst_autoRoi.addItem(fz, "640x240", 0x2800000 | 0x0f0);
	    lst_autoRoi.addItem(fz, "480x320", 0x1e00000 | 0x140);
	    lst_autoRoi.addItem(fz, "320x480", 0x1400000 | 0x1e0);
	    lst_autoRoi.fixVar();
	    lst_autoRoi.setTip(fz, strMode + "  " + strMan);
	}

	if (isOwlCL320 || isHawk) {
      // These values 0 to 2 are shifted into bits 5 and 6 of register 0x31.
      lst_autoRoiGain = new MuiListInput(this, new RefIntVar(state.autoRoiGain), fz, "ROI Gain", MuiStyle.intWidth, true, 0);
      lst_autoRoiGain.addItem(fz, "0.75", 0);
      lst_autoRoiGain.addItem(fz, "1.00", 1);
      lst_autoRoiGain.addItem(fz, "1.25", 2);
  }

  if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
      // None is 0, ROI box is 1 and ROI contrast is 2; the upload shifts them into bits 6 and 7 of
      // register 0x31.
      lst_autoRoiGain = new MuiListInput(this, new RefIntVar(state.autoRoiGain), fz, "ROI Highlight", MuiStyle.intWidth, true, 0);
      lst_autoRoiGain.addItem(fz, "None", 0);
      lst_autoRoiGain.addItem(fz, "ROI Contrast", 2);
      lst_autoRoiGain.addItem(fz, "ROI Box", 1);
      lst_autoRoiGain.fixVar();
      lst_autoRoiGain.setTip(fz, strMode + "  " + strMan);
  }

	// Offsets run from 0 to the sensor size minus one step, in steps of ROIMOD, so an ROI at least
	// one step wide always fits.
	ni_autoRoiLeft = new MuiNumInput(this, fz, "ROI X Offset", "Auto ROI X Offset", new RefIntVar(state.autoRoiLeft), new MoiConstraintLongMod(0, state.MAXWIDTH - ROIMOD, ROIMOD), new MoiStrLong(10), new MoiIncDecLong(ROIMOD), MuiStyle.intWidth, -532611072);
    ni_autoRoiTop = new MuiNumInput(this, fz, "ROI Y Offset", "Auto ROI Y Offset", new RefIntVar(state.autoRoiTop), new MoiConstraintLongMod(0, state.MAXHEIGHT - ROIMOD, ROIMOD), new MoiStrLong(10), new MoiIncDecLong(ROIMOD), MuiStyle.intWidth, -532611072);

    ni_autoRoiLeft.setTip(fz, strMode + "  " + strMan);
    ni_autoRoiTop.setTip(fz, strMode + "  " + strMan);

  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
	    // Sizes run from one step up to the full sensor, in steps of ROIMOD.
	    ni_autoRoiWidth = new MuiNumInput(this, fz, "ROI X Width", "Auto ROI X Offset", new RefIntVar(state.autoRoiWidth), new MoiConstraintLongMod(ROIMOD, state.MAXWIDTH, ROIMOD), new MoiStrLong(10), new MoiIncDecLong(ROIMOD), MuiStyle.intWidth, -1069481984);
	    ni_autoRoiHeight = new MuiNumInput(this, fz, "ROI Y Height", "Auto ROI Y Offset", new RefIntVar(state.autoRoiHeight), new MoiConstraintLongMod(ROIMOD, state.MAXHEIGHT, ROIMOD), new MoiStrLong(10), new MoiIncDecLong(ROIMOD), MuiStyle.intWidth, -1069481984);
      ni_autoRoiWidth.setTip(fz, strMode + "  " + strMan);
      ni_autoRoiHeight.setTip(fz, strMode + "  " + strMan);
  }

  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
      // Trigger delay is kept in µs and runs up to the LongX.mask(32) count of trigClk(state).
      ni_trigDelay = new MuiNumInput(this, fz, "Trigger Delay", null, new RefDblVar(state.trigDelay), new MoiConstraintDblTime(1 / trigClk(state), 1e6 * LongX.mask(32) / trigClk(state)), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 1), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
      ni_trigDelay.setTip(fz, strMode + "  " + strMan);
  }

  if (isNinox640) {
    // This range is temporary; setMuiConstraints replaces the lower limit with 1000/90 or 1000/120
    // ms depending on ROIC gain.
    ni_framePeriod = new MuiNumInput(this, fz, "Frame Rate", null, new RefDblVar(state.framePeriod), new MoiConstraintDblTime(1e3 / FPSCLK, 1e3 * LongX.mask(32) / FPSCLK), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 131072, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    ni_framePeriod.setTip(fz, strMode + "  " + strMan);
  }

  if ((isOwl1280COTS || isNinox1280 || isFalconIII) && frameRateGui2) {
    // isOwl1280COTS allows 1000/60 to 100 ms; the others allow up to 4294967295 ticks of FPSCLK,
    // the largest 32-bit count.
    ni_framePeriod = new MuiNumInput(this, fz, "Frame Period", null, new RefDblVar(state.framePeriod), (isOwl1280COTS ? new MoiConstraintDblTime(1e3 / 60, 100) : new MoiConstraintDblTime(1e3 / 60, 4294967295.0 / FPSCLK * 1e3)), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    ni_framePeriod.setTip(fz, strMode + "  " + strMan);
  }

  if (isOwlCL640Mini && frameRateGui2) {
    // The shortest period is 1000/120 = 8.33 ms, which is 120 Hz.
    ni_framePeriod = new MuiNumInput(this, fz, "Frame Rate", "Frame Period", new RefDblVar(state.framePeriod), new MoiConstraintDblTime(1e3 / 120, 4294967295.0 / FPSCLK * 1e3), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 262147, 262144, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    ni_framePeriod.setTip(fz, strMode + "  " + strMan);
  }

  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
    // The item values are the codes camUploadState packs into register 0xf9: 4, 6 and 1 on the
    // Mini, 0 to 3 and 7 on isOwlCL320, and 2, 3 and 8 on the rest, where 8 stands for the ramp
    // pattern and is written as its own bit.
    dox_nucState = new MuiDoxInput(this, new RefIntVar(state.nucState), -1, true, 0x4030);
    if (isOwlCL640Mini) {
      dox_nucState.addItem(fz, 6 * MuiStyle.intWidth / 4, "3 Point NUC Off\n- Raw Data", 4, true);
      dox_nucState.addItem(fz, 6 * MuiStyle.intWidth / 4, "3 Point NUC On\n- Offset+Gain+Dark", 6, true);
      dox_nucState.addItem(fz, 6 * MuiStyle.intWidth / 4, "Test Pattern", 1, true);
    } else if (isOwlCL320) {
      dox_nucState.addHead(fz, "NUC State:", null, "NUC State: ", -1, true);
      dox_nucState.addItem(fz, "Offset", 0, true);
      dox_nucState.addItem(fz, "Offset+Gain", 1, true);
      dox_nucState.addItem(fz, "Normal", 2, true);
      dox_nucState.addItem(fz, "Offset+Gain+Dark", 3, true);
      dox_nucState.addItem(fz, "Offset+Gain+Dark+Bad", "Offset+Gain+Dark+BadPixel", 7, true);
    } else {
      dox_nucState.addItem(fz, 6 * MuiStyle.intWidth / 4, "3 Point NUC Off\n- Raw Data", 2, true);
      dox_nucState.addItem(fz, 6 * MuiStyle.intWidth / 4, "3 Point NUC On\n- Offset+Gain+Dark", 3, true);
      if (isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) {
        dox_nucState.addItem(fz, 6 * MuiStyle.intWidth / 4, "Ramp Test Pattern", 8, true);
      }
    }
    dox_nucState.fixVar();
    dox_nucState.setTip(fz, strMode + "  " + strMan);
  }

  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
    // High is 1 and Low is 0; several models switch exposure clock, frame time overhead or the
    // frame-rate limit on this value.
    lst_roicGain = new MuiListInput(this, new RefIntVar(state.roicGain), fz, "Analog Gain", MuiStyle.intWidth, true, 0);
	  lst_roicGain.addItem(fz, "High", 1);
	  lst_roicGain.addItem(fz, "Low", 0);
	  lst_roicGain.fixVar();
	  lst_roicGain.setTip(fz, strMode + "  " + strMan);
  }

  btn_maxautoroi  = new MuiButton(this, fz, "Max ROI", "Max Auto ROI", 64);

  if (isNinox640 || isNinox1280 || isFalconIII) {
    // 1 is enabled and 0 disabled; the Falcon upload sets bit 0x10 of register 0 when the fan is
    // disabled, while the Ninox uploads set bit 0x04 when it is enabled.
    lst_fanControl = new MuiListInput(this, new RefIntVar(state.fanControl), fz, "TEC Fan", MuiStyle.intWidth, true, 0);
    lst_fanControl.addItem(fz, "Enabled", 1);
    lst_fanControl.addItem(fz, "Disabled", 0);
    lst_fanControl.fixVar();
    lst_fanControl.setTip(fz, strMode + "  " + strMan);
  }

  if (isFalconIII) {
      // The values are the clock in MHz; camUploadStateFalconIII turns 10 into 0x06, 20 into 0x02
      // and anything else into 0.
      lst_pixelClk = new MuiListInput(this, new RefIntVar(state.pixelClk), fz, "Readout Clock", MuiStyle.intWidth, true, 0);
      lst_pixelClk.addItem(fz, "10 MHz", 10);
      lst_pixelClk.addItem(fz, "20 MHz", 20);
      lst_pixelClk.addItem(fz, "40 MHz", 40);
      lst_pixelClk.fixVar();
      lst_pixelClk.setTip(fz, strMode + "  " + strMan);
  }

  if (isNinox1280) {

    // Both toggles edit longExpMode; one sits in each row of flp_exp so the switch is visible in
    // either exposure view.
    on_longExp1 = new MuiOnInput(this, new RefIntVar(state.longExpMode), -1, 1, fz, "Long", "Long Exposure", true, true, 48);
    on_longExp2 = new MuiOnInput(this, new RefIntVar(state.longExpMode), -1, 1, fz, "Long", "Long Exposure", true, true, 48);
    String strLongExp = "Long exposure mode is only available in conjunction with Low Aanalog Gain, it is not available in Auto Level mode, and forces Digital Gain to 0 dB.";
    on_longExp1.setTip(fz, strMode + "  " + strMan + " " + strLongExp);
    on_longExp2.setTip(fz, strMode + "  " + strMan + " " + strLongExp);

    // The long exposure runs from 0.5e-3 to 10000 ms and is written with the 70e6 Hz clock from
    // expLongClk.
    ni_exposureLong = new MuiNumInput(this, fz, "Exposure", "Exposure, Long", new RefDblVar(state.exposureLong), new MoiConstraintDblTime(0.5e-3, 10e3), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
    ni_exposureLong.setTip(fz, strMode + "  " + strMan);
  }

    //----- Now set them to their initial values.
    getMuiInput(state, null);

    //----- Now set the initial state constraints, and then mui input constraints.
    setStateConstraints(null, state);
    // The three calls get a null source, which every branch treats as a change to all inputs, so
    // the state is made consistent before any panel is built.
    setMuiConstraints(null, state);

    //----- Then prepare the combinations.
    MuiPanel panport = new MuiPanel(new GridBagLayout());
	// Each widget goes in column 0 of a new row, right-aligned; the Port panel holds the link
	// settings, the control mode, retries, checksum, logging and export.
	AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_retries);
    // lst_chksum exists exactly for these models, so the row is added only when the widget was
    // built.
    if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
        AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_chksum);
    }
    AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    // pangain1 holds EM gain with its slider; isHawk also places the AGC toggle and its read-back
    // button side by side in the next row.
    MuiPanel pangain1 = new MuiPanel(new GridBagLayout());
    if (isHawk) {
        AwtX.gridBagAdd(pangain1, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_emGain, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pangain1, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_emGain.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pangain1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_agcState);
        AwtX.gridBagAdd(pangain1, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camCommand[0]);
    }
    if (isFalconIII) {
        AwtX.gridBagAdd(pangain1, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_emGain, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pangain1, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_emGain.getScrollPot(), new Insets(0, 0, 0, 0));
    }

    // pangain2 holds analog or ROIC gain, then digital gain with its slider; it is used as the
    // Gain card for every model except isFalconIII and as a second Gain card on isHawk.
    MuiPanel pangain2 = new MuiPanel(new GridBagLayout());
    if (isHawk) {
        AwtX.gridBagAdd(pangain2, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, lst_analogGain);
    }
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
        AwtX.gridBagAdd(pangain2, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, lst_roicGain);
        if (isOwlCL640 || isOwlCL640Mini) {
            AwtX.gridBagAdd(pangain2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_agcState);
            AwtX.gridBagAdd(pangain2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camCommand[0]);
        }
    }
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isHawk || isOwl1280COTS || isNinox1280) {
        AwtX.gridBagAdd(pangain2, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digitalGain, MuiStyle.getScaledVerticalInsets(100));
        AwtX.gridBagAdd(pangain2, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
        if (isOwlCL640Mini) {
            AwtX.gridBagAdd(pangain2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_aecState2);
        }
    }
    if (isNinox640) {
        AwtX.gridBagAdd(pangain2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_aecState2);
        AwtX.gridBagAdd(pangain2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digitalGain, MuiStyle.getScaledVerticalInsets(100));
        AwtX.gridBagAdd(pangain2, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pangain2, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, btn_camCommand[1]);
    }

    // panamod becomes the exposure box below the cards; each model block adds its exposure input,
    // slider and AEC toggle in a different order.
    MuiPanel panamod = new MuiPanel(new GridBagLayout());
    if (isNinox640) {
        AwtX.gridBagAdd(panamod, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_aecState);
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
    }

    // isNinox1280 gets two stacked exposure rows in flp_exp, one for normal and one for long
    // exposure; setMuiDisable shows the one that matches longExpMode.
    if (isNinox1280) {
        MuiPanel panexps1 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panexps1, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_longExp1, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panexps1, 1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panexps1, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

        MuiPanel panexps2 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panexps2, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_longExp2, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panexps2, 1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposureLong, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panexps2, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposureLong.getScrollPot(), new Insets(0, 0, 0, 0));

        flp_exp = new MuiFlip();
        flp_exp.addFlip(110, panexps1);
        flp_exp.addFlip(108, panexps2);

        if (ni_framePeriod != null) AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_framePeriod, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, flp_exp, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_aecState);
        AwtX.gridBagAdd(panamod, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camCommand[1]);
    }

    // The frame period goes above the exposure for these two models and below it for isNinox640.
    if (ni_framePeriod != null && (isOwl1280COTS || isFalconIII)) AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_framePeriod, new Insets(0, 0, 0, 0));

    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isHawk || isOwl1280COTS) {
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_aecState);
        AwtX.gridBagAdd(panamod, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camCommand[1]);
    }

    if (isFalconIII) {
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panamod, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camCommand[3], MuiStyle.getScaledHorizontalInsets(50, 0));
    }

    if (ni_framePeriod != null && isNinox640) AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_framePeriod, new Insets(0, 0, 0, 0));


    // The TEC card collects the cooler state, setpoint, fan, CCD temperature and a status button;
    // the setpoint is added only where ni_tecSetpoint was built.
    MuiPanel pantemp2 = new MuiPanel(new GridBagLayout());
    if (lst_tecState != null) {
      AwtX.gridBagAdd(pantemp2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_tecState);
    }
    if (isOwlCL320) {
        AwtX.gridBagAdd(pantemp2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_tecSetpoint);
    }
    if (isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
        AwtX.gridBagAdd(pantemp2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_tecSetpoint);
    }
    if (isNinox640 || isNinox1280 || isFalconIII) AwtX.gridBagAdd(pantemp2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_fanControl);
    AwtX.gridBagAdd(pantemp2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_ccdTemp2, MuiStyle.getScaledVerticalInsets(75));
    AwtX.gridBagAdd(pantemp2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camStatus[0]);
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) {
        // The note quotes the default setpoint: 15 °C, or -15 °C on isNinox1280.
        int tetemp = 15; if (isNinox1280) tetemp = -15;
        // The note is split into lines that fit two input widths, and each line becomes a label;
        // only the first line gets extra top spacing.
        Frase[] fq = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldWidth(2 * MuiStyle.intWidth, MuiStyle.inputFont()), Frase.format(fz.fhint(strnote + "TEC setpoints below the " + tetemp + "\u00b0" + "C default may " + "require a supplemental heatsink or external cooling!")));
        for (int i = 0; i < fq.length; i++)
            AwtX.gridBagAdd(pantemp2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, new MuiLabel(fq[i], MuiStyle.hintFont()), MuiStyle.getScaledVerticalInsets((i == 0) ? 50 : 0));
    }

	// Identification and temperatures; the build, calibration and PCB rows appear for every model
	// except isHawk.
	paninfo = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(paninfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_microVersion);
	AwtX.gridBagAdd(paninfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_fpgaVersion);
	AwtX.gridBagAdd(paninfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_serial);
  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280  || isFalconIII) {
	  AwtX.gridBagAdd(paninfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_buildDate);
	  AwtX.gridBagAdd(paninfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_buildCode);
	  AwtX.gridBagAdd(paninfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_adcCalibration);
	  AwtX.gridBagAdd(paninfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_dacCalibration);
  }
	AwtX.gridBagAdd(paninfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_ccdTemp);
  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280  || isFalconIII) {
	  AwtX.gridBagAdd(paninfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_pcbTemp);
  }
	AwtX.gridBagAdd(paninfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camStatus[1]);

    MuiPanel pannuc = new MuiPanel(new GridBagLayout());
    // The NUC card is shown inside a scroll panel, since its buttons are one and a half input
    // widths wide.
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ) {
	    AwtX.gridBagAdd(pannuc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_nucState);
    }

    // The misc card lists processing options by model; each widget is added only when it was
    // built, and the reset button always comes last.
    MuiPanel panmiscproc = new MuiPanel(new GridBagLayout());
  if (isHawk) {
	AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_gammaProc);
	AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_patternProc);
  }
    if (isFalconIII) {
        AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_patternProc);
    }
  if (isHawk) {
	AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_badPixelProc);
	AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_mirrorProc);
  }

  if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
    if (on_invertProc != null) {
      AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_invertProc);
    }
    if (on_aieState != null) {
      AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_aieState);
    }
    if (lst_badPixelProc != null) {
      AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_badPixelProc);
    }
    if (gon_badPixelProc != null) {
      gon_badPixelProc.setLayout(new FlowLayout());
      AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, gon_badPixelProc);
    }
    if (dox_badPixelProc != null) {
      dox_badPixelProc.setLayout(new FlowLayout());
      AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_badPixelProc);
    }
    if (lst_mirrorProc != null) {
      AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_mirrorProc);
    }
    // The isOwl1280COTS checkbox group keeps its own layout, which holds two flips; the
    // single-flip groups are switched to FlowLayout.
    if (gon_mirrorProc != null) {
      if (!isOwl1280COTS) {
        gon_mirrorProc.setLayout(new FlowLayout());
      }
      AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, gon_mirrorProc);
    }
  }
    AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camCommand[2], MuiStyle.getScaledVerticalInsets(50));

  // Shares, level and speeds of the automatic loops; AGC speed appears only for models that have
  // it.
  MuiPanel panaec = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(panaec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_autoPeak);
  AwtX.gridBagAdd(panaec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_autoAve);
  AwtX.gridBagAdd(panaec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_axcLevel);
  AwtX.gridBagAdd(panaec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aecSpeed);
    if (isHawk || isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) {
        AwtX.gridBagAdd(panaec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_agcSpeed);
    }

  // Auto ROI settings; isHawk sizes the ROI from its list, while the ALC models also get width,
  // height and the Max ROI button.
  MuiPanel panautoroi = new MuiPanel(new GridBagLayout());
    if (isHawk) {
        AwtX.gridBagAdd(panautoroi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_autoRoi);
    }
    if (isHawk || isOwlCL320 | isOwlCL640 | isOwlCL640Mini | isNinox640 | isOwl1280COTS | isNinox1280) {
        AwtX.gridBagAdd(panautoroi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_autoRoiGain);
        AwtX.gridBagAdd(panautoroi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_autoRoiLeft);
    }
  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
    AwtX.gridBagAdd(panautoroi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_autoRoiWidth);
  }
    AwtX.gridBagAdd(panautoroi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_autoRoiTop);
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
        AwtX.gridBagAdd(panautoroi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_autoRoiHeight);
    }
  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
    AwtX.gridBagAdd(panautoroi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, btn_maxautoroi, MuiStyle.getScaledVerticalInsets(50));
  }

  // Timing and trigger: readout mode, polarity, trigger delay, pixel clock and frame rate, each
  // only where built.
  MuiPanel panvideomode = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(panvideomode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_videoMode);
  AwtX.gridBagAdd(panvideomode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_trigPolarity);
  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
    AwtX.gridBagAdd(panvideomode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_trigDelay);
  }
  if (lst_pixelClk != null) {
      AwtX.gridBagAdd(panvideomode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_pixelClk);
  }
  if (lst_frameRate != null) {
    AwtX.gridBagAdd(panvideomode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_frameRate);
  }
  if (ni_framePeriod != null && isOwlCL640Mini) {
    AwtX.gridBagAdd(panvideomode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_framePeriod);
  }
  if (dox_frameRate != null) {
      // The frame rate buttons are laid out three to a row.
      dox_frameRate.setLayout(new GridLayout(0, 3));
    AwtX.gridBagAdd(panvideomode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_frameRate);
  }

	//----- Top-level.
    card = new MuiCard(this, 589824);
    card.addCard(fz, "Port", "CamPort", "Communication", panport);
    if (isHawk) card.addCard(fz, "Gain", "CamGain", "Gain", pangain1);
    if (isHawk) card.addCard(fz, "Gain2", "CamGain2", "Gain", pangain2);
    if (isFalconIII) card.addCard(fz, "Gain", "CamGain", "Gain", pangain1);
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) card.addCard(fz, "Gain", "CamGain", "Gain", pangain2);
    card.addCard(fz, "Trigger", "CamTrigger", "Timing & Trigger", panvideomode);
    if (isHawk) card.addCard(fz, "Auto", "CamAuto", "AEC & AGC", panaec);
    if (isHawk) card.addCard(fz, "Auto ROI", "CamAutoROI", "AEC & AGC Region of Interest", panautoroi);
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) card.addCard(fz, "Auto", "CamAuto", "ALC", panaec);
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) card.addCard(fz, "Auto ROI", "CamAutoROI", "ALC Region of Interest", panautoroi);
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) card.addCard(fz, "NUC", "CamNUC", "Non-Uniformity Correction", new MuiScrollPanel(pannuc, 0, 3));
    if (isOwlCL320 || isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) card.addCard(fz, "TEC", "CamTEC", "TE Cooler", pantemp2);
    card.addCard(fz, "Misc", "CamMisc", "Miscellaneous", panmiscproc);
    card.addCard(fz, "Info", "CamInfo", "Info", new MuiScrollPanel(paninfo, 0, 2));

    // The false side is an empty panel, so the exposure box disappears on the Port card; the box
    // is titled Exposure & Rate when a frame period input is shown in it.
    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(fz, (ni_framePeriod == null || isOwlCL640Mini) ? "Exposure" : "Exposure & Rate", panamod, 3407872, 0.5));

    // Cards on top, the exposure box in the middle and the status bar at the bottom.
    swingSetLayout(new BorderLayout());
    swingAdd("North", card);
    swingAdd("Center",  flp_panexp);
    swingAdd("South", new MuiBox1(pan_status, 3407872));


    //----- Lastly, execute it.
    if ((flags & NOSHOWANDTELL) == 0) showAndTell();
    return;
    }


////////////////////////////////////////////////////////////////////////////
/// Refresh mui, open channel and move away from the port card.

    public void showAndTell() {
        // Enables widgets for the current channel state first, then opens the channel; if it came
        // up and Port is showing, switches to the Gain card and shows the exposure box. A missing
        // card name raises IllegalArgumentException, which is swallowed.
        setMuiDisable(state);
        openChannel();

        try {
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        } catch (IllegalArgumentException e) {
        }
    }

///////////////////////////////////////////////////////////////////////////
/// Take snapshot of as much of MUI as possible and put in Settings table.

    @Override
    protected void harvestCameraSettings(RefString rs, Object params[]) {

        // The exposure box is snapshotted first, since it lives outside the cards.
        Component arr[] = {};

        snapSettings(rs, params, flp_panexp, arr);

        // Walk the cards until the card index runs out
        try {
            // Card 0 is Port, so the walk starts at 1; the loop ends only when getCardComponent
            // throws IllegalArgumentException past the last card.
            int i = 1;
            while (true) {
                snapSettings(rs, params, card.getCardComponent(i), arr);
                ++i;
            }
        } catch (IllegalArgumentException e) {
            return;
        }
    }

///////////////////////////////////////////////////////////////////////////
/// Take snapshot of as much of MUI info as possible and put in Settings table.

    @Override
    protected void harvestCameraInfo(RefString rs, Object params[]) {
        // Only the Info panel is captured, so identification and temperatures form their own
        // table.
        snapSettings(rs, params, paninfo, null);
    }

//////////////////////////////////////////////////////////////////////////
/// Set MUI user inputs active or inactive according to the camera state.

    @Override
    protected void setMuiDisable(CameraState state) {

        // Runs after any input or card change; each widget's rule combines the channel state with
        // the modes in rstate, and widgets not built for this model are skipped by the null
        // checks.
        RaptorHawkState rstate = (RaptorHawkState) state;

        // Offline counts as connected here, so the panel can be edited without a camera.
        boolean isOpenOrOffline = isChannelOpenOrOffline();
        isChannelOpen();

        // Read-only fields always get false as their first argument; the second becomes 3 once the
        // channel is open or offline.
        txt_microVersion.setActive(false, isOpenOrOffline ? 3 : 0);
        txt_fpgaVersion.setActive(false, isOpenOrOffline ? 3 : 0);
        txt_serial.setActive(false, isOpenOrOffline ? 3 : 0);
        ni_pcbTemp.setActive(false, isOpenOrOffline ? 3 : 0);
        ni_ccdTemp.setActive(false, isOpenOrOffline ? 3 : 0);
        ni_ccdTemp2.setActive(false, isOpenOrOffline ? 3 : 0);
        txt_buildDate.setActive(false, isOpenOrOffline ? 3 : 0);
        txt_buildCode.setActive(false, isOpenOrOffline ? 3 : 0);
        txt_adcCalibration.setActive(false, isOpenOrOffline ? 3 : 0);

        txt_dacCalibration.setActive(false, isOpenOrOffline ? 3 : 0);

        // Manual exposure is editable only while AEC is off and long exposure is off;
        // ni_exposureLong takes the reverse long-exposure test, so at most one of the two is
        // active.
        ni_exposure.setActive(isOpenOrOffline && rstate.aecState == 0 && rstate.longExpMode == 0, 0);
        if (ni_exposureLong != null)
            ni_exposureLong.setActive(isOpenOrOffline && rstate.aecState == 0 && rstate.longExpMode != 0, 0);

        // The read-back buttons follow their loops: button 0 is active only while agcState is on,
        // button 1 only while aecState is on.
        if (btn_camCommand[0] != null)
            btn_camCommand[0].setActive(isOpenOrOffline && rstate.agcState != 0, 0);
        if (btn_camCommand[1] != null)
            btn_camCommand[1].setActive(isOpenOrOffline && rstate.aecState != 0, 0);
        if (btn_camCommand[2] != null)
            btn_camCommand[2].setActive(isOpenOrOffline, 0);
        if (btn_camCommand[3] != null)
            btn_camCommand[3].setActive(isOpenOrOffline, 0);

        on_aecState.setActive(isOpenOrOffline, 0);
        on_aecState2.setActive(isOpenOrOffline, 0);

        ni_aecSpeed.setActive(isOpenOrOffline, 0);
        ni_axcLevel.setActive(isOpenOrOffline, 0);

        lst_videoMode.setActive(isOpenOrOffline, 0);
        // Polarity matters only in external trigger mode, so it is locked in Live.
        lst_trigPolarity.setActive(isOpenOrOffline && rstate.videoMode == IntX.CC(120, 115), 0);

        if (lst_autoRoiGain != null)
            lst_autoRoiGain.setActive(isOpenOrOffline, 0);
        if (ni_tecSetpoint != null)
            ni_tecSetpoint.setActive(isOpenOrOffline && rstate.tecState != 0, 0);
        if (lst_tecState != null)
            lst_tecState.setActive(isOpenOrOffline, 0);
        if (lst_fanControl != null)
            lst_fanControl.setActive(isOpenOrOffline, 0);
        // This is the reverse of the other rules: the checksum is editable only while the channel
        // is neither open nor offline. camInit sends the checksum setting in its first command
        // when the channel opens.
        if (lst_chksum != null)
            lst_chksum.setActive(!isOpenOrOffline, isOpenOrOffline ? 3 : 0);
        if (lst_mirrorProc != null)
            lst_mirrorProc.setActive(isOpenOrOffline, 0);
        if (gon_mirrorProc != null)
            gon_mirrorProc.setActive(isOpenOrOffline, 0);
        if (on_invertProc != null)
            on_invertProc.setActive(isOpenOrOffline, 0);
        if (on_aieState != null)
            on_aieState.setActive(isOpenOrOffline, 0);

        // ROIC gain is locked while the automatic gain loop runs.
        if (lst_roicGain != null)
            lst_roicGain.setActive(isOpenOrOffline && rstate.agcState == 0, 0);

        if (ni_agcSpeed != null)
            ni_agcSpeed.setActive(isOpenOrOffline, 0);
        if (on_agcState != null)
            on_agcState.setActive(isOpenOrOffline, 0);
        if (lst_autoRoi != null)
            lst_autoRoi.setActive(isOpenOrOffline, 0);

        if (ni_trigDelay != null)
            ni_trigDelay.setActive(isOpenOrOffline && rstate.videoMode == IntX.CC(120, 115), 0);
        // 'c' is the char 99, the Live value, so the frame rate and period inputs are active only
        // in Live mode.
        if (lst_frameRate != null)
            lst_frameRate.setActive(isOpenOrOffline && rstate.videoMode == 'c', 0);
        if (dox_frameRate != null)
            dox_frameRate.setActive(isOpenOrOffline && rstate.videoMode == 'c', 0);
        if (ni_framePeriod != null)
            ni_framePeriod.setActive(isOpenOrOffline && rstate.videoMode == 'c', 0);
        if (dox_nucState != null)
            dox_nucState.setActive(isOpenOrOffline, 0);
        if (lst_analogGain != null)
            lst_analogGain.setActive(isOpenOrOffline, 0);

        // EM gain is locked while AGC runs, since camCommand 0 and the upload read it back from
        // the camera then.
        if (ni_emGain != null)
            ni_emGain.setActive(isOpenOrOffline && rstate.agcState == 0, 0);
        if (lst_gammaProc != null)
            lst_gammaProc.setActive(isOpenOrOffline, 0);
        if (lst_patternProc != null)
            lst_patternProc.setActive(isOpenOrOffline, 0);
        if (lst_badPixelProc != null)
            lst_badPixelProc.setActive(isOpenOrOffline, 0);

        if (gon_badPixelProc != null)
            gon_badPixelProc.setActive(isOpenOrOffline, 0);
        if (dox_badPixelProc != null)
            dox_badPixelProc.setActive(isOpenOrOffline, 0);

        if (lst_pixelClk != null)
            lst_pixelClk.setActive(isOpenOrOffline, 0);

        // isHawk digital gain stays editable under AEC; on the ALC models it is locked while AEC
        // or long exposure is on. isFalconIII falls under neither rule.
        if (isHawk)
            ni_digitalGain.setActive(isOpenOrOffline, 0);
        if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280)
            ni_digitalGain.setActive(isOpenOrOffline && rstate.aecState == 0 && rstate.longExpMode == 0, 0);

        ni_autoPeak.setActive(isOpenOrOffline, 0);
        ni_autoAve.setActive(isOpenOrOffline, 0);

        int left, top;
        // The upper 16 bits of autoRoi hold the width and the lower 16 the height; an offset is
        // locked once the ROI spans 640 wide or 480 tall, e.g. 640x240 locks only the X offset.
        if (isHawk) {
            left = rstate.autoRoi >> 16;
            top = rstate.autoRoi & 0xffff;
            ni_autoRoiLeft.setActive(isOpenOrOffline && left != 640, 0);
            ni_autoRoiTop.setActive(isOpenOrOffline && top != 480, 0);
        }

        if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
            ni_autoRoiLeft.setActive(isOpenOrOffline, 0);
            ni_autoRoiTop.setActive(isOpenOrOffline, 0);
            ni_autoRoiWidth.setActive(isOpenOrOffline, 0);
            ni_autoRoiHeight.setActive(isOpenOrOffline, 0);
        }

        if (isNinox1280) {
            // Long exposure can be switched only on FPGA 1.29 or later and only while AEC is off,
            // the same rules setStateConstraints applies.
            on_longExp1.setActive(isOpenOrOffline && isNinox1280Version129(rstate) && rstate.aecState == 0, 0);
            on_longExp2.setActive(isOpenOrOffline && isNinox1280Version129(rstate) && rstate.aecState == 0, 0);
        }

        // With high ROIC gain (roicGain 1) the 120 Hz button, value 12000, gets a false flag.
        if (isOwlCL640Mini && dox_frameRate != null) {
            dox_frameRate.setActive1(isOpenOrOffline && rstate.roicGain != 1, 12000);
        }

        // Max ROI is active until width and height both equal the sensor size.
        btn_maxautoroi.setActive(isOpenOrOffline && (rstate.autoRoiWidth != rstate.MAXWIDTH || rstate.autoRoiHeight != rstate.MAXHEIGHT), 0);

        try {
            // The exposure box is hidden on the Port card and shown on all others.
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException e) {
        }
        try {
            if (flp_exp != null) {
                // flp_exp shows the long-exposure row only when longExpMode is 1.
                flp_exp.setFlip(rstate.longExpMode == 1 ? 'l' : 'n');
            }
        } catch (IllegalArgumentException e) {
        }

        // The superclass runs last so it can apply its own rules on top.
        super.setMuiDisable(state);
    }

//////////////////////////////////////////////////////////////////////////
/// Set state data with user inputs.

    @Override
    protected void getMuiInput(CameraState state, Object src) {

        // Copies each built widget's bound value into the state; fields whose widget this model
        // lacks keep their values. The superclass then reads the inputs it owns.
        RaptorHawkState rstate = (RaptorHawkState) state;

        if (ni_trigDelay != null)
            rstate.trigDelay = ((RefDbl) ni_trigDelay.getTheVar()).get();
        if (ni_framePeriod != null)
            rstate.framePeriod = ((RefDbl) ni_framePeriod.getTheVar()).get();
        if (ni_emGain != null)
            rstate.emGain = ((RefInt) ni_emGain.getTheVar()).get();
        if (ni_agcSpeed != null)
            rstate.agcSpeed = ((RefInt) ni_agcSpeed.getTheVar()).get();

        if (ni_autoRoiHeight != null)
            rstate.autoRoiHeight = ((RefInt) ni_autoRoiHeight.getTheVar()).get();
        if (ni_autoRoiWidth != null)
            rstate.autoRoiWidth = ((RefInt) ni_autoRoiWidth.getTheVar()).get();

        // isOwlCL640Mini has only dox_frameRate and the other models only lst_frameRate, so each
        // model reads frameRate from a single widget.
        if (lst_frameRate != null)
            rstate.frameRate = lst_frameRate.getTheVar().get();
        if (dox_frameRate != null)
            rstate.frameRate = dox_frameRate.getTheVar().get();
        if (dox_nucState != null)
            rstate.nucState = dox_nucState.getTheVar().get();
        if (lst_analogGain != null)
            rstate.analogGain = lst_analogGain.getTheVar().get();

        if (lst_autoRoi != null)
            rstate.autoRoi = lst_autoRoi.getTheVar().get();
        if (lst_gammaProc != null)
            rstate.gammaProc = lst_gammaProc.getTheVar().get();
        if (lst_patternProc != null)
            rstate.patternProc = lst_patternProc.getTheVar().get();
        if (on_agcState != null)
            rstate.agcState = on_agcState.getTheVar().get();
        if (lst_badPixelProc != null)
            rstate.badPixelProc = lst_badPixelProc.getTheVar().get();
        // Each model builds only one of the bad-pixel widgets, so at most one of these three
        // assignments runs.
        if (gon_badPixelProc != null)
            rstate.badPixelProc = gon_badPixelProc.getTheVar().get();
        if (dox_badPixelProc != null)
            rstate.badPixelProc = dox_badPixelProc.getTheVar().get();
        if (lst_mirrorProc != null)
            rstate.mirrorProc = lst_mirrorProc.getTheVar().get();
        if (gon_mirrorProc != null)
            rstate.mirrorProc = gon_mirrorProc.getTheVar().get();
        if (on_invertProc != null)
            rstate.invertProc = on_invertProc.getTheVar().get();
        if (on_aieState != null)
            rstate.aieState = on_aieState.getTheVar().get();

        if (lst_roicGain != null)
            rstate.roicGain = lst_roicGain.getTheVar().get();
        // A list value of 1 turns checksums on; any other value turns them off.
        if (lst_chksum != null)
            rstate.chksum = lst_chksum.getTheVar().get() == 1 ? true : false;
        if (lst_fanControl != null)
            rstate.fanControl = lst_fanControl.getTheVar().get();
        if (lst_tecState != null)
            rstate.tecState = lst_tecState.getTheVar().get();

        if (lst_pixelClk != null)
            rstate.pixelClk = lst_pixelClk.getTheVar().get();
        if (ni_tecSetpoint != null)
            rstate.tecSetpoint = ((RefDbl) ni_tecSetpoint.getTheVar()).get();
        if (lst_autoRoiGain != null)
            rstate.autoRoiGain = lst_autoRoiGain.getTheVar().get();
        if (ni_autoRoiLeft != null)
            rstate.autoRoiLeft = ((RefInt) ni_autoRoiLeft.getTheVar()).get();
        if (ni_exposureLong != null)
            rstate.exposureLong = ((RefDbl) ni_exposureLong.getTheVar()).get();

        // These widgets exist for every model, so no null check is needed.
        rstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        rstate.digitalGain = ((RefDbl) ni_digitalGain.getTheVar()).get();

        rstate.aecSpeed = ((RefInt) ni_aecSpeed.getTheVar()).get();
        rstate.axcLevel = ((RefInt) ni_axcLevel.getTheVar()).get();
        rstate.autoRoiTop = ((RefInt) ni_autoRoiTop.getTheVar()).get();

        rstate.autoPeak = ((RefDbl) ni_autoPeak.getTheVar()).get();
        rstate.autoAve = ((RefDbl) ni_autoAve.getTheVar()).get();

        rstate.videoMode = lst_videoMode.getTheVar().get();
        rstate.trigPolarity = lst_trigPolarity.getTheVar().get();

        // With src null both toggles are read and on_aecState2 is read last, so its value is kept;
        // when one toggle fired, only that one is read, so the other cannot overwrite it.
        if (src == null || src == on_aecState)
            rstate.aecState = on_aecState.getTheVar().get();
        if (src == null || src == on_aecState2)
            rstate.aecState = on_aecState2.getTheVar().get();

        // Only src == on_longExp1 reads the first toggle; any other source, null included, reads
        // on_longExp2.
        if (on_longExp1 != null && on_longExp2 != null) {
            if (src == on_longExp1)
                rstate.longExpMode = on_longExp1.getTheVar().get();
            else
                rstate.longExpMode = on_longExp2.getTheVar().get();
        }

        super.getMuiInput(state, src);
    }


    @Override
    protected void setMuiInput(CameraState cState) {
        // Pushes state values back into the widgets; the calibration fields show both stored
        // values joined by a slash, e.g. adcCal0 1200 and adcCal40 2400 appear as 1200/2400.
        RaptorHawkState rhState = (RaptorHawkState)cState;
        txt_microVersion.updateVar(rhState.microVersion);
        txt_fpgaVersion.updateVar(rhState.fpgaVersion);
        txt_serial.updateVar(rhState.serial);
        txt_buildDate.updateVar(rhState.buildDate);
        txt_buildCode.updateVar(rhState.buildCode);
        txt_adcCalibration.updateVar(rhState.adcCal0 + "/" + rhState.adcCal40);
        txt_dacCalibration.updateVar(rhState.dacCal0 + "/" + rhState.dacCal40);
        ni_pcbTemp.updateVar(rhState.pcbTemp);
        ni_ccdTemp.updateVar(rhState.ccdTemp);
        ni_ccdTemp2.updateVar(rhState.ccdTemp);
        ni_exposure.updateVar(rhState.exposure);
        ni_digitalGain.updateVar(rhState.digitalGain);
        lst_videoMode.updateVar(rhState.videoMode);
        lst_trigPolarity.updateVar(rhState.trigPolarity);
        on_aecState.updateVar(rhState.aecState);
        on_aecState2.updateVar(rhState.aecState);
        ni_aecSpeed.updateVar(rhState.aecSpeed);
        ni_axcLevel.updateVar(rhState.axcLevel);
        ni_autoPeak.updateVar(rhState.autoPeak);
        ni_autoAve.updateVar(rhState.autoAve);
        ni_autoRoiTop.updateVar(rhState.autoRoiTop);
        if (ni_exposureLong != null) ni_exposureLong.updateVar(rhState.exposureLong);
        if (ni_autoRoiLeft != null) ni_autoRoiLeft.updateVar(rhState.autoRoiLeft);
        if (lst_autoRoiGain != null) lst_autoRoiGain.updateVar(rhState.autoRoiGain);
        if (ni_tecSetpoint != null) ni_tecSetpoint.updateVar(rhState.tecSetpoint);
        if (lst_tecState != null) lst_tecState.updateVar(rhState.tecState);
        if (ni_autoRoiWidth != null) ni_autoRoiWidth.updateVar(rhState.autoRoiWidth);
        if (ni_autoRoiHeight != null) ni_autoRoiHeight.updateVar(rhState.autoRoiHeight);
        if (lst_mirrorProc != null) lst_mirrorProc.updateVar(rhState.mirrorProc);
        if (gon_mirrorProc != null) gon_mirrorProc.updateVar(rhState.mirrorProc);
        if (on_invertProc != null) on_invertProc.updateVar(rhState.invertProc);
        if (on_aieState != null) on_aieState.updateVar(rhState.aieState);
        if (on_longExp1 != null) on_longExp1.updateVar(rhState.longExpMode);
        if (on_longExp2 != null) on_longExp2.updateVar(rhState.longExpMode);
        if (lst_roicGain != null) lst_roicGain.updateVar(rhState.roicGain);
        if (lst_badPixelProc != null) lst_badPixelProc.updateVar(rhState.badPixelProc);
        if (gon_badPixelProc != null) gon_badPixelProc.updateVar(rhState.badPixelProc);
        if (dox_badPixelProc != null) dox_badPixelProc.updateVar(rhState.badPixelProc);
        if (ni_agcSpeed != null) ni_agcSpeed.updateVar(rhState.agcSpeed);
        if (on_agcState != null) on_agcState.updateVar(rhState.agcState);
        if (lst_patternProc != null) lst_patternProc.updateVar(rhState.patternProc);
        if (lst_gammaProc != null) lst_gammaProc.updateVar(rhState.gammaProc);
        if (ni_emGain != null) ni_emGain.updateVar(rhState.emGain);
        if (lst_analogGain != null) lst_analogGain.updateVar(rhState.analogGain);
        if (lst_autoRoi != null) lst_autoRoi.updateVar(rhState.autoRoi);
        if (ni_trigDelay != null) ni_trigDelay.updateVar(rhState.trigDelay);
        if (ni_framePeriod != null) ni_framePeriod.updateVar(rhState.framePeriod);
        if (lst_frameRate != null) lst_frameRate.updateVar(rhState.frameRate);
        if (dox_frameRate != null) dox_frameRate.updateVar(rhState.frameRate);
        if (dox_nucState != null) dox_nucState.updateVar(rhState.nucState);
        if (lst_chksum != null) lst_chksum.updateVar(rhState.chksum ? 1 : 0);
        if (lst_fanControl != null) lst_fanControl.updateVar(rhState.fanControl);
        if (lst_pixelClk != null) lst_pixelClk.updateVar(rhState.pixelClk);
        super.setMuiInput(cState);
    }
    @Override
    protected void setMuiConstraints(Object srcObj, CameraState cState) {
        // Rebuilds input limits that depend on other settings and clips the state value into the
        // new range, so the widget and the state agree.
        RaptorHawkState rhState = (RaptorHawkState)cState;
        // The shortest isNinox640 period is 1000/90 = 11.11 ms at high ROIC gain and 1000/120 =
        // 8.33 ms at low gain, so a gain change moves the lower limit and may lengthen
        // framePeriod.
        if (isNinox640 && (srcObj == null || srcObj == lst_roicGain)) {
            double minFramePeriod = infoMinFramePeriod(rhState);
            double maxFramePeriod = 1e3*LongX.mask(32)/FPSCLK;
            ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(minFramePeriod, maxFramePeriod));
            // Clip to constraints 
            rhState.framePeriod = Math.min(maxFramePeriod, Math.max(minFramePeriod, rhState.framePeriod));
        }
        // Exposure constraints
        if (isOwlCL320||isOwlCL640||isOwlCL640Mini||isHawk||isOwl1280COTS||isNinox1280) {
            // The exposure range is rebuilt only for a null source or for inputs that change frame
            // timing or gain; other inputs leave the range as it was.
            if (srcObj == null || srcObj == lst_roicGain || srcObj == lst_frameRate || srcObj == dox_frameRate  
                                    || srcObj == ni_framePeriod || srcObj == lst_videoMode) {
                // Exposure min/max depends on specific camera type
                double minExp = isHawk ? 1e3/expClk(rhState) : 
                    isOwlCL320 ? 500e-6 : 
                        ((isOwlCL640||isOwl1280COTS||isNinox1280) ? 500e-6 : (isOwlCL640Mini ? 500e-6 : 0));
                // The upper limit starts from the register width over the exposure clock; for the
                // 1280 models expClk depends on roicGain, so a gain switch changes it tenfold.
                double maxExp = isHawk?(1e3*LongX.mask(21)/expClk(rhState)) : 
                    (isOwlCL320 ? 1e3*LongX.mask(32)/expClk(rhState) : 
                        (isOwlCL640 ? Math.min(1e3, 1e3*LongX.mask(32)/expClk(rhState)) : 
                            (isOwl1280COTS ? Math.min(1e3, 1e3*LongX.mask(32)/expClk(rhState)) : 
                                (isNinox1280 ? Math.min(1e3, 1e3*LongX.mask(32)/expClk(rhState)) : 
                                    (isOwlCL640Mini ? Math.min(1e3, 1e3*LongX.mask(32)/expClk(rhState)) : 0)))));
                // In Live mode (99) exposure cannot exceed one frame. Without the period input the
                // cap is the rate's period, e.g. frameRate 3000 gives 1e3/30 = 33.3 ms; with it
                // the cap is framePeriod minus FOT, e.g. 40 - 7.52 = 32.48 ms at low gain. On the
                // 640 models FOT2 takes off another 7 or 10 ms, e.g. 40 - 10 = 30 ms at high gain.
                if (rhState.videoMode == 99) {
                    if (!((isOwl1280COTS || isNinox1280 || isOwlCL640Mini) && frameRateGui2)) 
                        maxExp = Math.min(maxExp, 1e3/(rhState.frameRate/100.));
                    else maxExp = Math.min(maxExp, rhState.framePeriod - FOT(rhState));
                    if ((isOwlCL640||isOwlCL640Mini) && FOT2(rhState)>0) 
                        maxExp = Math.min(maxExp, Math.max(0, 1e3/(rhState.frameRate/100.) - FOT2(rhState)));
                }
                // Under AEC on isNinox1280, maxExposure gives a fixed cap for each listed frame
                // rate, e.g. 26.46 ms at 2500.
                if (isNinox1280 && maxExposure(rhState) > 0) {
                    maxExp = Math.min(maxExp, maxExposure(rhState));
                }
                // The state value is clipped into the same range the widget now holds.
                ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minExp, maxExp));
                rhState.exposure = Math.min(maxExp, Math.max(minExp, rhState.exposure));
            }
        }
        super.setMuiConstraints(srcObj, rhState);
    }
    @Override
    protected void setStateConstraints(Object srcObj, CameraState cState) {
        // Adjusts dependent fields after an input changes; srcObj is that input. Where two fields
        // conflict, the one the user just changed is kept and the other is moved; a null source is
        // a full re-check.
        RaptorHawkState rhState = (RaptorHawkState)cState;
        // On isNinox1280 with FPGA 1.29 or later, AEC forces long exposure off, and long exposure
        // forces digital gain to 0 dB.
        if (isNinox1280 && isNinox1280Version129(rhState)) {
            if (rhState.aecState == 1) rhState.longExpMode = 0;
            // Long exposure and high ROIC gain cannot both be on: if the user just turned on long
            // exposure, gain drops to low; otherwise long exposure is turned off.
            if (rhState.longExpMode != 0 && rhState.roicGain != 0) { 
                if (srcObj != on_longExp1 && srcObj != on_longExp2) rhState.longExpMode = 0;
                else rhState.roicGain = 0;         
            }
            if (rhState.longExpMode != 0) rhState.digitalGain = 0;
        }            
        // Editing ni_autoPeak sets autoAve = 100 - autoPeak, e.g. 30 gives 70; any other source
        // recomputes autoPeak from autoAve. After that, on isOwlCL640, isOwlCL640Mini,
        // isOwl1280COTS and isNinox1280, AGC on with AEC off is not kept: if the AGC toggle fired,
        // AEC is turned on as well, otherwise AGC is turned off.
        if (srcObj == ni_autoPeak) rhState.autoAve = 100 - rhState.autoPeak;
        else rhState.autoPeak = 100 - rhState.autoAve;
        // Check AEC/AGC interplay
        if (!(isOwlCL640||isOwlCL640Mini||isOwl1280COTS||isNinox1280)) {
        } else if (rhState.agcState != 1 || rhState.aecState != 0){
        } else if (srcObj == on_agcState) rhState.aecState = 1;
        else rhState.agcState = 0;
        // The isHawk ROI size is fixed by the list, so only the offsets move: if MAXHEIGHT were
        // 480, a 640x480 ROI with autoRoiTop 10 would be pulled back to top 0.
        if (isHawk) {
            int roiHeight = rhState.autoRoi & 0xFFFF;
            int roiWidth = rhState.autoRoi >> 16;
            if (rhState.autoRoiTop + roiHeight > rhState.MAXHEIGHT) 
                rhState.autoRoiTop = rhState.MAXHEIGHT - roiHeight;
            if (rhState.autoRoiLeft + roiWidth > rhState.MAXWIDTH) 
                rhState.autoRoiLeft = rhState.MAXWIDTH - roiWidth;
        }
        // The first pass trims only the opposite edge of the value the user changed, e.g. a new
        // top shrinks the height; the second pass applies all four clamps, so whatever still
        // overflows is fixed. If MAXHEIGHT were 512 and height were set to 32 with top 500, top
        // becomes 480.
        if (isOwlCL320||isOwlCL640||isOwlCL640Mini||isNinox640||isOwl1280COTS||isNinox1280) {
            for (int pass=0; pass<2; pass++) {
                // Minimum auto ROI size
                rhState.autoRoiWidth = Math.max(rhState.autoRoiWidth, ROIMOD); 
                rhState.autoRoiHeight = Math.max(rhState.autoRoiHeight, ROIMOD);
                if ((srcObj == ni_autoRoiTop || pass>0) 
                  && rhState.autoRoiTop + rhState.autoRoiHeight > rhState.MAXHEIGHT) 
                  rhState.autoRoiHeight = rhState.MAXHEIGHT - rhState.autoRoiTop;
                if ((srcObj == ni_autoRoiHeight || pass>0) 
                  && rhState.autoRoiTop + rhState.autoRoiHeight > rhState.MAXHEIGHT) 
                  rhState.autoRoiTop = rhState.MAXHEIGHT - rhState.autoRoiHeight;
                if ((srcObj == ni_autoRoiLeft || pass>0) 
                  && rhState.autoRoiLeft + rhState.autoRoiWidth > rhState.MAXWIDTH) 
                  rhState.autoRoiWidth = rhState.MAXWIDTH - rhState.autoRoiLeft;
                if ((srcObj == ni_autoRoiWidth || pass>0) 
                  && rhState.autoRoiLeft + rhState.autoRoiWidth > rhState.MAXWIDTH) 
                  rhState.autoRoiLeft = rhState.MAXWIDTH - rhState.autoRoiWidth;
            }
        }
        // At high ROIC gain the 640 models allow at most 90 Hz (frameRate 9000).
        if ((isOwlCL640||isOwlCL640Mini) && rhState.roicGain == 1) {
            if (isOwlCL640) rhState.frameRate = Math.min(9000, rhState.frameRate);
            if (isOwlCL640Mini) {
                if (srcObj == lst_frameRate || srcObj == dox_frameRate || srcObj==null) {
                    rhState.frameRate = Math.min(9000, rhState.frameRate);
                    rhState.framePeriod = 1e3/(rhState.frameRate/100.);
                } else {
                    // Constrain frame rate at 1e3/(9000/100.) = 11.1111; that is, max rate of 9000 fps
                    rhState.framePeriod = Math.max(1e3/(9000/100.), rhState.framePeriod);
                    // Converts the period back to hundredths of a hertz, e.g. 20 ms gives
                    // round(100/0.02) = 5000, i.e. 50 Hz.
                    rhState.frameRate = IntX.round(100./(rhState.framePeriod/1e3));
                }
            }
        }
        // Live mode caps exposure at one frame, using the same rate or period-minus-FOT rule as
        // setMuiConstraints.
        if ((isOwlCL320||isOwlCL640||isOwlCL640Mini||isOwl1280COTS||isNinox1280||isFalconIII)) {
            if (rhState.videoMode == 99) {
                if (!((isOwl1280COTS || isNinox1280 || isOwlCL640Mini) && frameRateGui2)) 
                    rhState.exposure = Math.min(rhState.exposure, 1e3/(rhState.frameRate/100.));
                else rhState.exposure = Math.min(rhState.exposure, rhState.framePeriod - FOT(rhState));
            }
        }
        if (isHawk) {
            if (rhState.videoMode == 99) 
                rhState.exposure = Math.min(rhState.exposure, 1e3/(rhState.frameRate/100.));
        }
        // Exposure plus the make-up time must fit in the frame. With roicGain 0, framePeriod 40
        // and exposure 35, editing exposure stretches the period to 42 ms; any other source cuts
        // exposure to 33 ms and leaves the period at 40.
        if (isNinox640||isOwlCL640) { // Constrain exposure and frame period
            // Make-up time is 10 msec with ROIC gain on, else 7 msec
            double exposureMakeupTime = (rhState.roicGain == 1) ? 10 : 7;
            if (rhState.videoMode == 99 && rhState.exposure > rhState.framePeriod - exposureMakeupTime) {
                if (srcObj == ni_exposure) { // Move 'framePeriod' edge instead 
                    rhState.framePeriod = rhState.exposure + exposureMakeupTime;
                } else {
                    rhState.exposure = Math.max(500e-6, rhState.framePeriod - exposureMakeupTime);
                    rhState.framePeriod = rhState.exposure + exposureMakeupTime;
                }
            }
        }
        // Keeps rate and period in step: in tick units 2800000 / 70e6 * 1e3 = 40 ms, in hundredths
        // 1e3/(2500/100.) = 40 ms; editing the period converts the other way, rounding to an
        // integer.
        if (frameRateGui2) {
            if (srcObj == lst_frameRate || srcObj == dox_frameRate || srcObj == null) {
                if (frameRateIsDN) 
                    rhState.framePeriod = rhState.frameRate / FPSCLK * 1e3;
                else rhState.framePeriod = 1e3/(rhState.frameRate/100.);
            }
            if (srcObj == ni_framePeriod) {
                if (frameRateIsDN) 
                    rhState.frameRate = IntX.round(FPSCLK * rhState.framePeriod / 1e3);
                else rhState.frameRate = IntX.round(100./(rhState.framePeriod/1e3));
            }    
        }
        // The superclass adds its own constraints after the model rules.
        super.setStateConstraints(srcObj, rhState);
    }
    @Override
    protected int camCommand(OutputStream xmtStream, CameraState cState, int command) 
            throws SerialControlException {
        // Runs the command numbered by the button: 0 reads back automatic gain, 1 reads exposure
        // and digital gain, 2 resets the camera and 3 writes the isFalconIII trigger register.
        // Commands that read values back return 0; the others return 100 or 117.
        RaptorHawkState rhState = (RaptorHawkState)cState;
        if (command == 0) {
            // Set serial control out
            sendDisableExtCom(null);
            if (isHawk) {
                // Read EM gain
                byte[] clrAllCntCmd = {(byte)'S', (byte)0x98, (byte)1, (byte)0x20, (byte)0x50};
                byte[] rdEmGainCmd = {(byte)'S', (byte)0x99, (byte)2, (byte)0x50};
                query(clrAllCntCmd, 0);
                byte[] rspData = query(rdEmGainCmd, 2);
                // The EM gain has 12 bits: all of the first byte and the upper nibble of the
                // second, e.g. 0x12 and 0x30 give 0x123 = 291.
                rhState.emGain = ((rspData[0]&0xFF)<<4) | ((rspData[1]>>4)&0xF);
                // Reset serial control out
                sendEnableExtCom(null);
                return 0;
            }
            if (isOwlCL640Mini || isOwl1280COTS) { // Read ROIC gain
                sendDisableExtCom(null);
                int rspData = query(0xF2);
                // Register 0xF2 mask 0x06 marks high gain here, the same test camDownloadState
                // uses.
                rhState.roicGain = ((rspData&6) != 0 ? 1 : 0);
                sendEnableExtCom(null);
                return 0;
            }
            if (isNinox1280) { // Read ROIC gain
                sendDisableExtCom(null);
                int rspData = query(0xF2);
                rhState.roicGain = ((rspData&3) != 0 ? 1 : 0);
                sendEnableExtCom(null);
                return 0;
            }
        }           
        if (command == 1) {
            // Set serial control out
            sendDisableExtCom(null);
            if (isHawk) // Read exposure 
                rhState.exposure = 32 * ((query(0x6a)&0xFF)<<8 | query(0x6b)&0xFF)/expClk(rhState)*1e3;
            // The four exposure bytes are most significant first, e.g. 0x00 0x06 0x1A 0x80 is
            // 400000 ticks, which is 10 ms at 40e6 Hz.
            if (isOwlCL320||isOwlCL640||isOwlCL640Mini||isNinox640 || isOwl1280COTS||isNinox1280) {
                // Read exposure and digital gain
                rhState.exposure = (((query(exposureReg + 0)& 0xFFL)<< 24) 
                        | ((query(exposureReg + 1)& 0xFFL)<< 16)
                        | ((query(exposureReg + 2)&0xFFL)<<8)
                        | ((query(exposureReg + 3)& 0xFFL))) / expClk(rhState)*1e3;
                // Digital gain is a 16-bit value in 1/256 steps, so 0x01 0x00 is a linear gain of
                // 1.0, converted to dB for the state.
                rhState.digitalGain = MathX.gainToDBGain(((query(digitalGainReg + 0) & 0xFF) << 8 
                        | (query(digitalGainReg + 1) & 0xFF))/256.);
            }   
            // Reset serial control out
            sendEnableExtCom(null);
            return 0;
        }    
        // RESET COMMAND
        if (command == 2) {
            // The isFalconIII reset sends its reset frame without waiting for an answer, waits 500
            // ms, then repeats the first output command for up to 5 s until one succeeds.
            if (isFalconIII) {
                try { 
                    send640(null, new byte[] {(byte)'U', (byte)0x99, (byte)0x66, 0x11, (byte)'P'}, 0, true);
                } catch (SerialControlException sce) {} // Ignore missing response
                rs232.sleep(500);
                // The deadline starts before the first try, so the last failure after 5 s is
                // thrown to the caller.
                long timeout = System.currentTimeMillis();
                while (true) {
                    try { 
                        byte[] resetCmd0 = { (byte)'O', (byte)(0x11|(rhState.chksum ? 0x40 : 0x00)), 'P'};
                        send640(xmtStream, resetCmd0, 500, rhState.chksum); break;
                    } catch (SerialControlException sce) {
                        if (timeout + 5000 > System.currentTimeMillis()) continue; else throw sce;
                    }
                }
                byte[] resetCmd1 = { (byte)'O', (byte)(0x12|(rhState.chksum ? 0x40 : 0x00)), 'P'};
                send(xmtStream, resetCmd1, rhState.chksum); long timeout1 = System.currentTimeMillis();
                while (true) {
                    try { 
                        // Check if boot status is true
                        byte[] cmd = { (byte)'I', 'P'}; // Command for reading the boot status
                        // Reset succeeds once bit 0x04 of the status byte is set; between polls
                        // the second output command is sent again, and polling gives up after 5 s.
                        if ((query640(cmd, 1, 100, rhState.chksum)[0] & 0x04) != 0) break;
                        rs232.sleep(50); // Sleep 50 msec between boot status polls
                        if (System.currentTimeMillis() > timeout1 + 5000) 
                            throw new SerialControlException(-19,
                                    errorMessage(SerialControlException.mesgNotBootStatus, cmd));
                        send(xmtStream, resetCmd1, rhState.chksum);
                    } catch (SerialControlException sce) {
                        if (timeout1 + 5000 > System.currentTimeMillis()) continue; else throw sce;
                    }
                }
            } else {
                // The other models show RESETTING, send the reset, wait 5 s and then send the
                // output command; the finally block sets the status back to CONNECTED if the
                // channel is still open or offline.
                try {
                    if (pan_status != null) pan_status.setState(pan_status.RESETTING);
                    if (isHawk || isOwlCL320) {
                        rs232.xmt(new byte[]{(byte)'U', 'P'});
                        // Wait 5 seconds for reset before sending any output command
                        rs232.sleep(5000);
                        send(xmtStream, new byte[]{(byte)'O', (byte)0x12, 'P'});
                    }
                    if (isOwlCL640||isOwlCL640Mini||isNinox640||isOwl1280COTS||isNinox1280) {
                        try { 
                            // The reset frame gets no answer, so its failure is ignored; the
                            // output command that follows may also go unanswered while the camera
                            // restarts.
                            send640(null, new byte[]{(byte)'U', 'P'}, 0, true); 
                        } catch (SerialControlException sce) {} // Ignore missing response
                        rs232.sleep(5000); // Wait 5 seconds for reset
                        try { 
                            byte[] resetCmd = {(byte)'O', (byte)(0x12|(rhState.chksum ? 0x40 : 0x00)), 'P'};
                            send640(xmtStream, resetCmd, rhState.timeout, true); }
                        catch (SerialControlException sce) {
                            // Ignore missing response
                        }                         
                        rs232.sleep(100); // Sleep 100 msec after reset
                    }  
                    return 100;
                } finally {
                    if (isChannelOpenOrOffline() && pan_status != null) pan_status.setState(pan_status.CONNECTED);
                }
            } 
        }
        // FALCON III only - set trigger command register 0xD4
        if (command == 3 && isFalconIII) {
            // Live sets 0x06 and external trigger sets 0x40 plus 0x80 for rising edge; 0x04 is
            // always added, so Live is sent as 0x06 and a rising-edge trigger as 0xC4.
            int triggerData = 0;
            if (rhState.videoMode == 99) triggerData |= 6;
            if (rhState.videoMode == IntX.CC(120, 115))
                triggerData |= 0x40|(rhState.trigPolarity==0 ? 0x80 : 0x00);
            send(xmtStream, 0xD4, (byte)(0x04|triggerData));
            return 117;
        }
        return 100;
    }


  @Override
  protected void camStatus(OutputStream serial, CameraState state, int level) throws SerialControlException
  {
    // Level 0 reads only the CCD temperature and level 1 also the board temperature; the
    // superclass does its own status work afterwards.
    RaptorHawkState st=(RaptorHawkState)state;
    if (level==0) updateCCDTemp(st,true);
    if (level==1) { updateCCDTemp(st,true); updatePCBTemp(st,true); }
    super.camStatus(serial,state,level);
  }

  /**
   * Reads the board temperature into st.pcbTemp. isHawk reads nothing, isOwlCL320 uses an extended
   * query, and the other models read registers 0x70 and 0x71. Each attempt is tried st.retries + 1
   * times; after the last failure the old value is kept and no exception leaves the method.
   */
  private void updatePCBTemp(RaptorHawkState st, boolean extCom) throws SerialControlException
  {
    byte[] buf;

    if (isHawk) ;
    if (isOwlCL320)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          buf=query(new byte[] { 0x53, (byte)0x97, 0x02, 0x50 },2);
          // Whole degrees come from the first byte and the fraction from the second, e.g. 25 and
          // 128 give 25.5.
          st.pcbTemp=(buf[0]&0xFF)+(buf[1]&0xFF)/256.0;
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; break; }
      }
    }
    if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          // On isFalconIII a read of register 0 is done first and discarded, and only the second
          // of two temperature reads is kept.
          if (isFalconIII) query(0);  // dummy query
          // The two bytes form a 16-bit value in sixteenths of a degree, e.g. 0x01 0x90 is 400/16
          // = 25.0.
          st.pcbTemp=((query(0x70)&0xFF)*256+(query(0x71)&0xFF))/16.0;
          if (isFalconIII) st.pcbTemp=((query(0x70)&0xFF)*256+(query(0x71)&0xFF))/16.0;
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; break; }
      }
    }
  }

  /**
   * Reads the sensor temperature into st.ccdTemp; when extCom is true, the reads are wrapped in
   * sendDisableExtCom and sendEnableExtCom. Retries and failure handling match updatePCBTemp.
   */
  private void updateCCDTemp(RaptorHawkState st, boolean extCom) throws SerialControlException
  {
    int adc;
    byte[] buf;

    if (extCom) sendDisableExtCom(null);
    if (isOwlCL320)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          buf=query(new byte[] { 0x53, (byte)0x91, 0x02, 0x50 },2);
          // The ADC value has 12 bits: the low nibble of the first byte above the whole second
          // byte, e.g. 0x08 0x00 is 2048.
          adc=((buf[0]&0xF)<<8)|(buf[1]&0xFF);
          // The ADC value is placed linearly between the stored readings adcCal0 and adcCal40,
          // which stand for 0 and 40 °C.
          st.ccdTemp=MathX.interpolateXtoY(adc,st.adcCal0,st.adcCal40,0,40);
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; break; }
      }
    }
    if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          if (isFalconIII) query(0);  // dummy query
          // Same 12-bit layout, read from registers 0x6E and 0x6F.
          adc=((query(0x6E)&0xF)<<8)|(query(0x6F)&0xFF);
          if (isFalconIII) adc=((query(0x6E)&0xF)<<8)|(query(0x6F)&0xFF);
          st.ccdTemp=MathX.interpolateXtoY(adc,st.adcCal0,st.adcCal40,0,40);
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; break; }
      }
    }
    if (isHawk)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          buf=query(new byte[] { 0x53, (byte)0x91, 0x02, 0x50 },2);
          adc=((buf[0]&0xF)<<8)|(buf[1]&0xFF);
          // isHawk converts the 12-bit ADC value to volts and then to °C; e.g. adc 1024 gives 2.5,
          // then 2.5*100/7.5 = 33.3, then ln(33.3/27.404) / -0.0446 ≈ -4.4 °C.
          double vadc=(double)(adc)*5/2048;
          st.ccdTemp=Math.log(vadc*100/(10-vadc)/27.404)/-0.0446;
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; break; }
      }
    }
    if (extCom) sendEnableExtCom(null);
  }

  @Override
  protected void camInit(OutputStream serial, boolean power) throws SerialControlException
  {
    // Sends the first command after the link opens: isHawk sends the enable command, isOwlCL320
    // sends its output command, and the newer models send the output command with 0x40 set when
    // checksums are on, ignoring a missing reply and then waiting 100 ms.
    RaptorHawkState st=(RaptorHawkState)state;

    if (isHawk)
    {
      sendEnableExtCom(serial);
    }
    if (isOwlCL320)
    {
      send320(serial,new byte[] { 0x4F, 0x12, 0x50 });
    }
    if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII)
    {
      try
      {
      send640(serial,new byte[] { 0x4F, (byte)(0x12|(st.chksum?0x40:0)), 0x50 }, st.timeout, true);
      }
      catch (SerialControlException e){}
      rs232.sleep(100);
    }
  }

  @Override
  protected void camDownloadID(CameraState state) throws SerialControlException
  {
    // Reads identification, calibration and both temperatures. Every field is cleared first, so a
    // failed read leaves blanks or zeros rather than values from an earlier camera. A micro
    // version or serial read that still fails after st.retries retries is thrown.
    RaptorHawkState st=(RaptorHawkState)state;

    byte[] buf;
    int major,minor;

    st.serial="";
    st.microVersion="";
    st.fpgaVersion="";
    st.fpgaVersions[0]=0;
    st.fpgaVersions[1]=0;
    st.buildDate="";
    st.buildCode="";
    st.pcbTemp=0;
    st.ccdTemp=0;
    st.adcCal0=0;
    st.adcCal40=0;
    st.dacCal0=0;
    st.dacCal40=0;

    for (int retries=st.retries; ; retries--)
    {
      try
      {
        // The micro version is two bytes shown as V<major>.<minor>, e.g. 2 and 5 give V2.5.
        buf=query(new byte[] { 0x56, 0x50 },2);
        major=buf[0]&0xFF;
        minor=buf[1]&0xFF;
        st.microVersion="V"+Integer.toString(major)+"."+Integer.toString(minor);
      }
      catch (SerialControlException e) { if (retries>0) continue; throw e; }
      break;
    }
    if (isHawk)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          byte[] oeprom=new byte[] { 0x53, (byte)0xAE, 0x05, 0x01, 0x00, 0x00, 0x02, 0x00, 0x50 };
          byte[] ser=new byte[] { 0x53, (byte)0xaf, 0x02, 0x50 };
          // isHawk reads its two-byte serial after an EEPROM enable and a setup command; the
          // serial is little-endian, e.g. 0x39 0x30 is 0x3039 = 12345.
          sendEnableEprom(null);
          query(oeprom,0);
          buf=query320(ser,2);
          major=buf[0]&0xFF;
          minor=buf[1]&0xFF;
          st.serial=Integer.toString(major|(minor<<8));
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; throw e; }
      }
    }
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          byte[] oeprom=new byte[] { 0x53, (byte)0xAE, 0x05, 0x01, 0x00, 0x00, 0x02, 0x00, 0x50 };
          byte[] id=new byte[] { 0x53, (byte)0xAF, 0x12, 0x50 };
          byte[] id1280=new byte[] { 0x53, 0x05, 0x05, 0x12, 0x03, 0x00, 0x00, 0x00, 0x50 };
          byte[] idIII=new byte[] { 0x53, 0x03, 0x05, 0x12, 0x03, 0x41, 0x00, 0x00, 0x50 };
          sendEnableEprom(null);
          // One 18-byte block holds serial, build date, build code and calibration; the 1280 and
          // Falcon models use their own request frames, and the rest send a setup command first.
          if (isOwl1280COTS || isNinox1280) buf=query(id1280,18);
          else if (isFalconIII) buf=query(idIII,18);
          else { query(oeprom,0); buf=query(id,18); }
          major=buf[0]&0xFF;
          minor=buf[1]&0xFF;
          st.serial=Integer.toString(major|(minor<<8));
          // Bytes 5 to 9 become the build code text.
          st.buildCode=new String(buf,5,5);
          major=buf[2]&0xFF; minor=buf[3]&0xFF;
          // Bytes 2, 3 and 4 are joined as two-digit fields, e.g. 5, 3 and 21 become 05/03/21.
          st.buildDate=StringX.padLeft(Integer.toString(major),2,'0')+"/"+StringX.padLeft(Integer.toString(minor),2,'0')+"/"+StringX.padLeft(Integer.toString(buf[4]&0xFF),2,'0');
          // Calibration values are little-endian pairs at bytes 10 to 17: ADC at 0 and 40 °C, then
          // DAC at 0 and 40 °C; the temperature conversions and TEC setpoint writes interpolate
          // between them.
          st.adcCal0=(buf[11]&0xFF)*256+(buf[10]&0xFF);
          st.adcCal40=(buf[13]&0xFF)*256+(buf[12]&0xFF);
          st.dacCal0=(buf[15]&0xFF)*256+(buf[14]&0xFF);
          st.dacCal40=(buf[17]&0xFF)*256+(buf[16]&0xFF);
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; throw e; }
      }
    }
    // The FPGA version is read from registers 0x7E and 0x7F; fpgaVersions also feeds the version
    // checks for isOwlCL320 ROIC gain and isNinox1280 long exposure.
    sendDisableExtCom(null);
    major=(query(0x7E)&0xFF);
    minor=(query(0x7F)&0xFF);
    st.fpgaVersions[0]=major;
    st.fpgaVersions[1]=minor;
    st.fpgaVersion="V"+Integer.toString(major)+"."+Integer.toString(minor);
    // Temperatures are read without their own enable and disable wrapping, because this method
    // already wraps them.
    updatePCBTemp(st,false);
    updateCCDTemp(st,false);
    sendEnableExtCom(null);
    super.camDownloadID(st);
  }

  private double fpsClk(RaptorHawkState st)
  {
    return FPSCLK;
  }

  /**
   * On the 1280 models exposure counts at 100e3 Hz with high ROIC gain and 1e6 Hz with low gain,
   * e.g. 10 ms is 1000 or 10000 ticks; other models use EXPCLK.
   */
  private double expClk(RaptorHawkState st)
  {
    if (isOwl1280COTS || isNinox1280) return (st.roicGain==1)?100e3:1e6;
    else return EXPCLK;
  }
  
  /**
   * Long exposure on isNinox1280 counts at 70e6 Hz, e.g. 1000 ms is 70000000 ticks.
   */
  private double expLongClk(RaptorHawkState st)
  {
    if (isNinox1280) return 70e6;
    else return EXPCLK;
  }
  
  /**
   * Trigger delay counts at FPSCLK on the 1280 models and at EXPCLK elsewhere.
   */
  private double trigClk(RaptorHawkState st)
  {
    if (isOwl1280COTS || isNinox1280) return FPSCLK;
    else return EXPCLK;
  }

  /**
   * The frame time the 1280 models take away from the exposure in ms: 13.54 at high gain or 7.52
   * at low, and 10.418 at high gain while isNinox1280 long exposure is on.
   */
  private double FOT(RaptorHawkState st)
  {
    if (isOwl1280COTS || isNinox1280)
    {
      if (isNinox1280 && st.longExpMode!=0) return (st.roicGain==1)?10.418:7.52;
      else  return (st.roicGain==1)?13.54:7.52;
    }
    else return 0;
  }
  
  /**
   * The 640 models keep 10 ms of each frame free at high ROIC gain and 7 ms at low gain.
   */
  private double FOT2(RaptorHawkState st)
  {
    if (isNinox640 || isOwlCL640 || isOwlCL640Mini) return (st.roicGain==1)?10.0:7.0;
    else return 0;
  }

  /**
   * Fixed AEC exposure caps in ms for isNinox1280, keyed by frame rate in hundredths of a hertz;
   * any other rate or model returns 0, which callers read as no cap.
   */
  private double maxExposure(RaptorHawkState st)
  {
    if (isNinox1280 && st.aecState==1)
    {
      switch (st.frameRate)
      {
      case 1000: return 86.46;
      case 2500: return 26.46;
      case 2997: return 19.82;
      case 3000: return 19.79;
      case 5000: return 6.46;
      case 5994: return 3.14;
      case 6000: return 3.12;
      default: break;
      }
    }
    return 0;
  }

  /**
   * Uploads isFalconIII settings that differ from ref, or all of them when ref is null. The first
   * write that calls sendDisableExtCom raises changed, and sendEnableExtCom follows at the end
   * only if changed is above 0.
   */
  protected int camUploadStateFalconIII(OutputStream serial, CameraState state, CameraState ref) throws SerialControlException
  {
    RaptorHawkState st=(RaptorHawkState)state;
    RaptorHawkState ref2=(RaptorHawkState)ref;

    int changed=0;
    if (ref2==null || st.pixelClk!=ref2.pixelClk)
    {
      if (changed++==0) sendDisableExtCom(serial);
      byte pclk=0;
      if (st.pixelClk==10) pclk=0x06;
      else if (st.pixelClk==20) pclk=0x02;
      send(serial,0xA3,pclk);
    }
    if (ref2==null || st.patternProc!=ref2.patternProc)
    {
      if (changed++==0) sendDisableExtCom(serial);
      send(serial,0xF7,(byte)((st.patternProc!=0)?0x04:0x01));
    }
    if (ref2==null || st.frameRate!=ref2.frameRate || st.framePeriod!=ref2.framePeriod)
    {
      if (changed++==0) sendDisableExtCom(serial);
      // Period and exposure are 40-bit counts written over five registers, highest byte first,
      // e.g. 40 ms at 80e6 Hz is 3200000 ticks, so the top two bytes are 0.
      long fpsi=LongX.round(st.framePeriod/1e3*FPSCLK);
      send(serial,periodReg-1,(byte)(fpsi>>32));
      send(serial,periodReg+0,(byte)(fpsi>>24));
      send(serial,periodReg+1,(byte)(fpsi>>16));
      send(serial,periodReg+2,(byte)(fpsi>> 8));
      send(serial,periodReg+3,(byte)(fpsi>> 0));
    }
    if (ref2==null || st.exposure!=ref2.exposure)
    {
      if (changed++==0) sendDisableExtCom(serial);
      long expi=LongX.round(st.exposure/1e3*expClk(st));
      send(serial,exposureReg-1,(byte)(expi>>32));
      send(serial,exposureReg+0,(byte)(expi>>24));
      send(serial,exposureReg+1,(byte)(expi>>16));
      send(serial,exposureReg+2,(byte)(expi>> 8));
      send(serial,exposureReg+3,(byte)(expi>> 0));
    }
    // The TEC setpoint is written only while the cooler is on; the setpoint is mapped from 0 to 40
    // °C onto the DAC calibration values and sent high byte first.
    if ((ref2==null || st.tecState!=ref2.tecState || st.tecSetpoint!=ref2.tecSetpoint) && st.tecState!=0)
    {
      int val=IntX.round(MathX.interpolateYtoX(st.tecSetpoint,st.dacCal0,st.dacCal40,0,40));
      send(serial,0x03,(byte)(val>>8));
      send(serial,0x04,(byte)val);
    }
    if (ref2==null || st.emGain!=ref2.emGain)
    {
      send(serial,0x01,(byte)(st.emGain>>8));
      send(serial,0x02,(byte)(st.emGain));
    }
    // Register 0 is written with 0x80 plus bit 0x01 for cooler on and bit 0x10 for fan off.
    if (ref2==null || st.tecState!=ref2.tecState || st.tecSetpoint!=ref2.tecSetpoint || st.fanControl!=ref2.fanControl)
    {
      if (changed++==0) sendDisableExtCom(serial);
      int val=0;
      if (st.tecState!=0) val|=0x01;
      if (st.fanControl==0) val|=0x10;
      send(serial,0x00,(byte)(0x80|val));
    }
    // Same encoding as camCommand 3, but without the 0x04 bit.
    if (ref2==null || st.videoMode!=ref2.videoMode || st.trigPolarity!=ref2.trigPolarity)
    {
      if (changed++==0) sendDisableExtCom(serial);
      int val=0;
      if (st.videoMode==99) val|=0x06;
      if (st.videoMode==IntX.CC(120,115)) val|=0x40|((st.trigPolarity==0)?0x80:0x00);
      send(serial,0xD4,(byte)(val));
    }
    if (changed>0) sendEnableExtCom(serial);
    return super.camUploadState(serial,st,ref2);
  }

  /**
   * Reads isFalconIII settings back with the reverse of camUploadStateFalconIII's encodings.
   */
  protected void camDownloadStateFalconIII(CameraState state) throws SerialControlException
  {
    RaptorHawkState st=(RaptorHawkState)state;

    sendDisableExtCom(null);
    // Register values other than 0x00, 0x02 and 0x06 leave pixelClk unchanged.
    switch(query(0xA3))
    {
    case 0x00: st.pixelClk=40; break;
    case 0x02: st.pixelClk=20; break;
    case 0x06: st.pixelClk=10; break;
    }
    // The 40-bit period comes back highest byte first. frameRate stores the raw tick count,
    // matching the tick values in the frame rate list, e.g. 3200000 for 25 Hz.
    long period=(query(periodReg-1)&0xFFL)<<32|(query(periodReg+0)&0xFFL)<<24|(query(periodReg+1)&0xFFL)<<16|(query(periodReg+2)&0xFFL)<<8|(query(periodReg+3)&0xFFL)<<0;
    st.framePeriod=period/FPSCLK*1e3;
    st.frameRate=(int)period;
    long exposure=(query(exposureReg-1)&0xFFL)<<32|(query(exposureReg+0)&0xFFL)<<24|(query(exposureReg+1)&0xFFL)<<16|(query(exposureReg+2)&0xFFL)<<8|(query(exposureReg+3)&0xFFL)<<0;
    st.exposure=exposure/expClk(st)*1e3;
    st.emGain=((query(1)&0xFF)<<8)|(query(2)&0xFF);
    int b0=query(0);
    st.tecState=b0&0x01;
    // Bit 0x10 set means the fan is off, so fanControl is its inverse.
    st.fanControl=((b0&0x10)!=0)?0:1;
    st.patternProc=(query(0xF7)==0x04)?4:0;
    // The DAC value is mapped back to °C through the calibration pair and rounded to whole
    // degrees.
    st.tecSetpoint=IntX.round(MathX.interpolateXtoY(((query(3)&0xFF)<<8)|(query(4)&0xFF),st.dacCal0,st.dacCal40,0,40));
    b0=query(0xD4);
    if ((b0&0x40)!=0) st.videoMode=IntX.CC(120,115);
    else st.videoMode=99;
    // Bit 0x80 set means rising edge, stored as trigPolarity 0.
    st.trigPolarity=((b0&0x80)!=0)?0:1;
    sendEnableExtCom(null);
    super.camDownloadState(st);
  }


	@Override
	protected int camUploadState(OutputStream stream, CameraState c, CameraState old) throws SerialControlException {
		// Writes each group of registers only when one of its fields differs from old, or always
		// when old is null. comm counts groups, so the first group disables external control and
		// the end re-enables it once. isFalconIII goes to its own method.
		RaptorHawkState s = (RaptorHawkState) c;
		RaptorHawkState o = (RaptorHawkState) old;
		int comm = 0;
		if (isFalconIII)
			return camUploadStateFalconIII(stream, c, old);

		// Analog gain is written by selecting 2 in 0xe6 and then writing the gain code to 0xe7.
		if ((o == null || s.analogGain != o.analogGain) && isHawk) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			send(stream, 0xe6, (byte) 0x2);
			send(stream, 0xe7, (byte) s.analogGain);
		}
		// Gamma goes in bit 7 and the test pattern in the low bits of register 0xfa.
		if ((o == null || s.patternProc != o.patternProc || s.gammaProc != o.gammaProc) && isHawk) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			send(stream, 0xfa, (byte) ((s.gammaProc << 7) | s.patternProc));
		}
		if (o == null || s.frameRate != o.frameRate || s.framePeriod != o.framePeriod) {
			if (isHawk) {
				if (comm++ == 0)
					sendDisableExtCom(stream);
				// 3000 is sent as 8, 2997 as 10 and anything else as 0; camDownloadState maps
				// 0x00, 0x08 and 0x0A back to 2500, 3000 and 2997.
				send(stream, 0x2a, (byte) (s.frameRate == 3000 ? 8 : s.frameRate == 2997 ? 10 : 0));
			}
			if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) {
				if (comm++ == 0)
					sendDisableExtCom(stream);
				// cycle is the frame period in FPSCLK ticks. 200000 is the fallback for rates not
				// in a table, and the Mini computes it from framePeriod, e.g. 40 ms at 40e6 Hz is
				// 1600000.
				long cycle = 200000;
				if (isOwlCL640Mini)
					cycle = LongX.round((s.framePeriod / 1000.0) * FPSCLK);
				// Fixed counts at 40e6 Hz, e.g. 2500 maps to 1600000 ticks, 40 ms;
				// camDownloadState maps the same counts back to rates.
				if (isOwlCL640) {
					switch (s.frameRate) {
					case 12000:
						cycle = 1000000 / 3;
						break;
					case 9000:
						cycle = 4000000 / 9;
						break;
					case 6000:
						cycle = 666667;
						break;
					case 5000:
						cycle = 800000;
						break;
					case 3000:
						cycle = 4000000 / 3;
						break;
					case 2500:
						cycle = 1600000;
						break;
					}
				}
				// Fixed counts at 5e6 Hz, e.g. 5000 maps to 100000 ticks, 20 ms.
				if (isOwlCL320) {
					switch (s.frameRate) {
					case 6000:
						cycle = 250000 / 3;
						break;
					case 5000:
						cycle = 100000;
						break;
					case 3000:
						cycle = 166667;
						break;
					case 2500:
						cycle = 200000;
						break;
					}
				}
				// Fixed counts at 70e6 Hz, e.g. 6000 maps to 1166667 ticks, 16.67 ms; with
				// frameRateGui2 the count is computed from framePeriod instead.
				if (isOwl1280COTS || isNinox1280) {
					switch (s.frameRate) {
					case 6000: // 6 * 1000
						cycle = 1166667;
						break;
					case 5994:
						cycle = 1167835;
						break;
					case 5000: // 5 * 1000
						cycle = 1400000;
						break;
					case 3000: // 3 * 1000
						cycle = 7000000 / 3;
						break;
					case 2997:
						cycle = 2335669;
						break;
					case 2500: // 2.5 * 1000
						cycle = 2800000;
						break;
					case 1000: // 1 * 1000
						cycle = 7000000;
						break;
					}
					if (frameRateGui2) {
						cycle = LongX.round((s.framePeriod / 1000.0) * FPSCLK);
					}
				}
				// The period bytes are written for every listed model except isNinox1280, lowest
				// four bytes only, highest first.
				if ((isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) && !isNinox1280) {
					send(stream, periodReg + 0, (byte) (cycle >> 24));
					send(stream, periodReg + 1, (byte) (cycle >> 16));
					send(stream, periodReg + 2, (byte) (cycle >> 8));
					send(stream, periodReg + 3, (byte) (cycle >> 0));
				}
			}
			// isNinox640 always derives the count from framePeriod, e.g. 11.11 ms at 40e6 Hz is
			// 444444 ticks.
			if (isNinox640) {
				long cycle = LongX.round((s.framePeriod / 1000.0) * FPSCLK);
				send(stream, periodReg + 0, (byte) (cycle >> 24));
				send(stream, periodReg + 1, (byte) (cycle >> 16));
				send(stream, periodReg + 2, (byte) (cycle >> 8));
				send(stream, periodReg + 3, (byte) (cycle >> 0));
			}
		}
		if (o == null || s.agcSpeed != o.agcSpeed || s.axcLevel != o.axcLevel || s.aecSpeed != o.aecSpeed || s.autoPeak != o.autoPeak
				|| s.autoAve != o.autoAve || s.autoRoi != o.autoRoi || s.autoRoiGain != o.autoRoiGain || s.mirrorProc != o.mirrorProc) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			// The AGC speed fills the high nibble and the AEC speed the low nibble, e.g. 3 and 5
			// give 0x35.
			send(stream, 0x2f, (byte) ((s.agcSpeed << 4) | s.aecSpeed)); // ag/ea speed
			// The mean share in percent is scaled to a byte, e.g. 50 becomes about 128.
			send(stream, 0x2d, (byte) IntX.round(MathX.interpolateYtoX(s.autoAve, 0, 255, 0, 100))); // target brightness
			if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
				// The 14-bit ALC level is split as its upper 8 bits and its lower 6 bits shifted
				// up by 2, e.g. 16383 becomes 0xFF and 0xFC; camDownloadState reverses this
				// exactly.
				send(stream, 0x23, (byte) (s.axcLevel >> 6));
				send(stream, 0x24, (byte) (s.axcLevel << 2));
			}
			if (isHawk) {
				// isHawk scales the level between 0..4095 and 0..299 before sending it as two
				// bytes; camDownloadState uses the same ranges the other way.
				int axc = IntX.round(MathX.interpolateYtoX(s.axcLevel, 0, 299, 0, 4095));
				send(stream, 0x23, (byte) (axc >> 8));
				send(stream, 0x24, (byte) (axc >> 0));
			}
			// Each packed size from the ROI list becomes a code from 0 to 6; unknown values fall
			// back to 0, the 640x480 code. The mirror flag rides in bit 0x80 of the same register.
			if (isHawk) { // target ROI
				int roi;
				switch (s.autoRoi) {
				case 31457600:
					roi = 5;
					break;
				case 10485880:
					roi = 3;
					break;
				case 15728800:
					roi = 2;
					break;
				case 20971760:
					roi = 1;
					break;
				case 20972000:
					roi = 6;
					break;
				case 41943280:
					roi = 4;
					break;
				case 41943520:
					roi = 0;
					break;
				default:
					roi = 0;
					break;
				}
				send(stream, 0x30, (byte) (roi | (s.mirrorProc != 0 ? 0x80 : 0x00))); // target ROI
			}
			if (isHawk || isOwlCL320)
				send(stream, 0x31, (byte) (s.autoRoiGain << 5)); // ROI gain/averaging mode
			if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280)
				send(stream, 0x31, (byte) (s.autoRoiGain << 6)); // ROI gain/averaging mode
		}
		// Offsets and sizes are sent in ROIMOD steps, so each must fit in a byte after division.
		if (o == null || s.autoRoiLeft != o.autoRoiLeft || s.autoRoiTop != o.autoRoiTop || s.autoRoiHeight != o.autoRoiHeight
				|| s.autoRoiWidth != o.autoRoiWidth) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			send(stream, 0x32, (byte) (s.autoRoiLeft / ROIMOD)); // target ROI x offset
			send(stream, 0x33, (byte) (s.autoRoiTop / ROIMOD)); // target ROI y offset
			if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
				send(stream, 0x35, (byte) (s.autoRoiWidth / ROIMOD)); // target ROI x width
				send(stream, 0x36, (byte) (s.autoRoiHeight / ROIMOD)); // target ROI y width
			}
		}
		if (o == null || s.tecState != o.tecState || s.tecSetpoint != o.tecSetpoint || s.badPixelProc != o.badPixelProc
				|| s.agcState != o.agcState || s.aecState != o.aecState || s.invertProc != o.invertProc || s.mirrorProc != o.mirrorProc
				|| s.fanControl != o.fanControl) {
			if (comm++ == 0)
				sendDisableExtCom(stream);

			// cmd0 collects the bits of register 0; cmd1, sent to register 1 only on the 640
			// models, starts at 0x80 for the Mini.
			byte cmd0 = (byte) (isOwlCL640Mini ? 0x0 : 0x0); // cooler, again/aexp
			byte cmd1 = (byte) (isOwlCL640Mini ? 0x80 : 0x0); // cooler, again

			// Bit 0x01 of register 0 turns the cooler on for the ALC models other than the Mini.
			if ((isOwlCL320 || isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) && s.tecState != 0)
				cmd0 |= 0x01;
			// isHawk uses bit 0x08 for AGC, 0x02 for AEC and bits 0x30 for bad pixel handling.
			if (isHawk) {
				if (s.agcState != 0)
					cmd0 |= 0x08; // cooler, again/aexp
				if (s.aecState != 0)
					cmd0 |= 0x02;
			}
			if ((isOwlCL320 || isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) && s.aecState != 0)
				cmd0 |= 0x02;
			if (isHawk)
				cmd0 |= (s.badPixelProc & 0x30);

			// TEC control
			if (isOwlCL320 && s.tecState != 0) {
				// The 12-bit DAC value is sent left-aligned over two bytes, e.g. 0xABC goes out as
				// 0xAB and 0xC0.
				int dac = IntX.round(MathX.interpolateYtoX(s.tecSetpoint, s.dacCal0, s.dacCal40, 0.0, 40.0));
				send(stream, new byte[] { 0x53, (byte) 0x98, 0x03, 0x22, (byte) (dac >> 4), (byte) (dac << 4), 0x50 }); // DAC channel 3 operation
			}
			// The DAC value goes high byte to 0xfb and low byte to 0xfa, the registers
			// camDownloadState reads it back from.
			if ((isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) && s.tecState != 0) {
				int dac = IntX.round(MathX.interpolateYtoX(s.tecSetpoint, s.dacCal0, s.dacCal40, 0.0, 40.0));
				send(stream, 0xfb, (byte) (dac >> 8));
				send(stream, 0xfa, (byte) (dac >> 0));
			}

			// visual control
			if (isOwlCL640 || isNinox640) {
				if (s.mirrorProc != 0)
					cmd0 |= 0x80;
				if (s.invertProc != 0)
					cmd0 |= 0x40;
			}
			if (isOwl1280COTS) {
				// The two isOwl1280COTS flip bits land in bits 6 and 7.
				cmd0 |= s.mirrorProc << 6;
			}
			if (isOwlCL640 && s.agcState != 0)
				cmd1 |= 0x02; // AGC on

			// visual control
			if (isOwlCL640Mini) {
				if ((s.mirrorProc & 0x1) != 0)
					cmd0 |= 0x80; // column mirror
				if (s.invertProc != 0)
					cmd0 |= 0x40; // invert pixel
				if (s.aecState != 0)
					cmd0 |= 0x02;
				if (s.agcState != 0)
					cmd1 |= 0x02; // AGC on
			}

			// On the Ninox models bit 0x04 of register 0 is the fan, set when enabled.
			if (isNinox640 || isNinox1280) {
				if (s.fanControl != 0)
					cmd0 |= 0x04;
				else
					cmd0 &= ~0x04;
			}

			send(stream, 0x00, cmd0); // cooler, again/aexp

			if (isOwlCL640Mini || isOwlCL640) {
				send(stream, 0x01, cmd1); // cooler, again

			}
			// Only on the live link with a previous state: when a loop has just been switched off,
			// the values it left in the camera are read into s, so the manual inputs start from
			// them.
			if (stream == null && o != null) {
				if (s.agcState == 0 && o.agcState != 0) {
					if (isHawk) {
						byte bb4[] = new byte[] { 0x53, (byte) 0x98, 0x01, 0x20, 0x50 };
						byte bb[] = new byte[] { 0x53, (byte) 0x99, 0x02, 0x50 };
						query(bb4, 0);
						bb = query(bb, 2);
						s.emGain = ((bb[0] & 0xff) << 4) | ((bb[1] >> 4) & 0x0f);
					}
					if (isOwlCL640Mini || isOwl1280COTS)
						s.roicGain = (query(0xf2) & (0x6)) != 0 ? 1 : 0;
					if (isNinox1280)
						s.roicGain = (query(0xf2) & (0x3)) != 0 ? 1 : 0;

				}
				if (s.aecState == 0 && o.aecState != 0) {
					if (isHawk) {
						s.exposure = ((((((query(0x6a) & 0xff) << 8) | (query(0x6b) & 0xff)) * 32) / expClk(s)) * 1000.0);
					}
					if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
						s.exposure = (((((query(exposureReg + 0) & 0xffL) << 24) | ((query(exposureReg + 1) & 0xffL) << 16)
								| ((query(exposureReg + 2) & 0xffL) << 8) | ((query(exposureReg + 3) & 0xffL) << 0)) / expClk(s)) * 1000.0);
						s.digitalGain = MathX
								.gainToDBGain(((((query(digitalGainReg + 0) & 0xff) << 8) | ((query(digitalGainReg + 1) & 0xff) << 0)) / 256.0));
					}
				}
			}
		}
		// Manual exposure is written only while AEC is off; isHawk writes only the lower three
		// bytes, e.g. 10 ms at 40e6 Hz is 400000 ticks, sent as 0x00 0x06 0x1A 0x80 on the 32-bit
		// models.
		if ((isHawk || isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS)
				&& (o == null || s.exposure != o.exposure || s.aecState != o.aecState) && s.aecState == 0) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			long exp = LongX.round((s.exposure / 1000.0) * expClk(s));
			if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
				send(stream, exposureReg + 0, (byte) (exp >> 24));
			}
			send(stream, exposureReg + 1, (byte) (exp >> 16));
			send(stream, exposureReg + 2, (byte) (exp >> 8));
			send(stream, exposureReg + 3, (byte) (exp >> 0));
		}
		if (o == null || s.aecState != o.aecState || s.digitalGain != o.digitalGain) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			if (isHawk) {
				// isHawk digital gain counts 1/32 dB steps from -6 dB, e.g. 0 dB is 192, sent as
				// 0xC3 and then 0x80 in two writes through 0xe6 and 0xe7.
				int dadjust = IntX.round((s.digitalGain + 6.0) / 0.03125);
				send(stream, 0xe6, (byte) 0x1);
				send(stream, 0xe7, (byte) (0xc0 | (dadjust >> 6))); // 0xc0 resync
				send(stream, 0xe6, (byte) 0x1);
				send(stream, 0xe7, (byte) (0x80 | (dadjust & 0x3f)));
			}
			if ((isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) && s.aecState == 0) {
				// The ALC models write the linear gain times 256 as 16 bits, e.g. gain 1.0 becomes
				// 256, sent as 0x01 and 0x00; nothing is written while AEC runs.
				int dadjust = IntX.round(MathX.dBGainToGain(s.digitalGain) * 256.0);
				send(stream, digitalGainReg + 0, (byte) (dadjust >> 8));
				send(stream, digitalGainReg + 1, (byte) (dadjust >> 0));
			}
		}
		// The 12-bit EM gain goes out as its upper 8 bits and then its low nibble in the high half
		// of a byte, e.g. 291 (0x123) becomes 0x12 and 0x30, the layout camCommand 0 reads back.
		if ((o == null || s.emGain != o.emGain || s.agcState != o.agcState) && isHawk && s.agcState == 0) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			send(stream, new byte[] { 0x53, (byte) 0x98, (byte) 0x03, 0x20, (byte) (s.emGain >> 4), (byte) ((s.emGain & 0xf) << 4), 0x50 }); // OP Ch.3,3,Sngl'
		}

		// isNinox1280 writes mode and exposure together. Any change to mode, trigger polarity,
		// ROIC gain, long exposure, either exposure or AEC, or a null old, triggers the whole
		// sequence.
		if (isNinox1280) {
			boolean videoModeChanged = false;
			boolean longExpModeChanged = false;
			boolean exposureChanged = false;
			boolean resync = false;
			if (o != null) {
				videoModeChanged = true;
				if (s.videoMode == o.videoMode && s.trigPolarity == o.trigPolarity && s.roicGain == o.roicGain)
					videoModeChanged = false;

				longExpModeChanged = true;
				if (s.longExpMode == o.longExpMode)
					longExpModeChanged = false;
				exposureChanged = true;
				if (s.exposure == o.exposure && s.exposureLong == o.exposureLong && s.aecState == o.aecState)
					exposureChanged = false;
			}

			if (o == null || videoModeChanged || longExpModeChanged || exposureChanged) {
				if (comm++ == 0)
					sendDisableExtCom(stream);
				// Mode bits for register 0xf2: 0x40 external trigger, 0x20 rising edge, 0x02 high
				// ROIC gain and 0x1c long exposure.
				int flag = 0;
				if (s.videoMode == 99) // 2Tap Global
				{
				}
				if (s.videoMode == IntX.CC(120, 115)) // AFR
				{
					flag |= ((s.trigPolarity == 0 ? 0x20 : 0) | 0x40); // ASMT SCSIM
				}
				if (s.roicGain != 0)
					flag |= 0x02;
				if (s.longExpMode != 0)
					flag |= 0x1c;
				if (o != null && resync && !videoModeChanged && !longExpModeChanged && exposureChanged) {
					if (s.aecState == 0) {
						long exp = LongX.round((s.exposure / 1000.0) * expClk(s));
						if (s.longExpMode != 0)
							exp = LongX.round((s.exposureLong / 1000.0) * expLongClk(s));
						send(stream, exposureReg + 0, (byte) (exp >> 24));
						send(stream, exposureReg + 1, (byte) (exp >> 16));
						send(stream, exposureReg + 2, (byte) (exp >> 8));
						send(stream, exposureReg + 3, (byte) (exp >> 0));
					}
				} else if (o != null && resync && videoModeChanged && !longExpModeChanged && !exposureChanged) {
					if (s.videoMode == 99) // 2Tap Global
						send(stream, 0xf2, (byte) flag);
					if (s.videoMode == IntX.CC(120, 115)) // AFR
					{ // initialize SCSIM cycle to avoid mis-count
						send(stream, 0xf2, (byte) (flag & ~0x40));
						send(stream, 0xf2, (byte) flag);
					}
				} else {
					// Long exposure is cleared first, then the short exposure (0 while long
					// exposure is on), then the mode; the long exposure count is written last with
					// the 70e6 Hz clock, e.g. 1000 ms is 0x042C1D80.
					send(stream, 0xf2, (byte) (flag & ~0x1c)); // longexposure off
					long exp = LongX.round((s.exposure / 1000.0) * expClk(s));
					if (s.longExpMode != 0)
						exp = 0;
					send(stream, exposureReg + 0, (byte) (exp >> 24));
					send(stream, exposureReg + 1, (byte) (exp >> 16));
					send(stream, exposureReg + 2, (byte) (exp >> 8));
					send(stream, exposureReg + 3, (byte) (exp >> 0));
					if (s.videoMode == 99) // 2Tap Global
						send(stream, 0xf2, (byte) (flag));
					if (s.videoMode == IntX.CC(120, 115)) // AFR
					{ // initialize SCSIM cycle to avoid mis-count
						// In external trigger mode the register is written once without 0x40 and
						// then with it.
						send(stream, 0xf2, (byte) (flag & ~0x40));
						send(stream, 0xf2, (byte) (flag));
					}
					if (s.longExpMode != 0) {
						exp = LongX.round((s.exposureLong / 1000.0) * expLongClk(s));
						send(stream, exposureReg + 0, (byte) (exp >> 24));
						send(stream, exposureReg + 1, (byte) (exp >> 16));
						send(stream, exposureReg + 2, (byte) (exp >> 8));
						send(stream, exposureReg + 3, (byte) (exp >> 0));
					}
				}
			}
		}

		// The mode register for the other models is rewritten on mode, polarity, AGC, ROIC gain or
		// long exposure changes; the checks on o are skipped when o is null.
		if ((isHawk || isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS)
				&& (o == null || s.videoMode != o.videoMode || s.trigPolarity != o.trigPolarity
						|| (s.agcState != o.agcState && (isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280))
						|| (s.roicGain != o.roicGain && (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280)) || s.longExpMode != o.longExpMode)) {
			if (comm++ == 0)
				sendDisableExtCom(stream);

			int flag = 0;
			if (s.videoMode == 99) // 2Tap Global
			{
			}
			if (s.videoMode == IntX.CC(120, 115)) // AFR
			{
				flag |= ((s.trigPolarity == 0 ? 0x20 : 0) | 0x40); // ASMT SCSIM
			}
			// High ROIC gain sets both 0x02 and 0x04, and camDownloadState treats either bit as
			// high gain.
			if ((isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS) && s.roicGain != 0)
				flag |= 0x02;
			if ((isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS) && s.roicGain != 0)
				flag |= 0x04;
			if (s.videoMode == 99) // 2Tap Global
				send(stream, 0xf2, (byte) flag);
			if (s.videoMode == IntX.CC(120, 115)) // AFR
			{ // initialize SCSIM cycle to avoid mis-count
				// In external trigger mode 0 is written first and then the full mode byte.
				send(stream, 0xf2, (byte) (0x0));
				send(stream, 0xf2, (byte) flag);
			}
		}

		if ((o == null || s.trigDelay != o.trigDelay) && (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280)) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			// Trigger delay is held in µs and sent as a 32-bit tick count, e.g. 100 µs at 40e6 Hz
			// is 4000 ticks.
			long delay = LongX.round((s.trigDelay / 1000000.0) * trigClk(s));
			send(stream, 0xe9, (byte) (delay >> 24));
			send(stream, 0xea, (byte) (delay >> 16));
			send(stream, 0xeb, (byte) (delay >> 8));
			send(stream, 0xec, (byte) (delay >> 0));
		}
		if ((o == null || s.nucState != o.nucState || s.badPixelProc != o.badPixelProc)
				&& (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280)) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			// The NUC code is shifted to bit 4 on the Mini and bit 5 elsewhere, e.g. 3 becomes
			// 0x60. Code 8 shifts out of the mask to 0, so it is sent through bit 0x10 instead,
			// and bad pixel handling sets bit 0x01.
			int nucProc = 0x0;
			if (isOwlCL640Mini)
				nucProc |= (s.nucState << 4) & 0x70;
			else
				nucProc |= (s.nucState << 5) & 0xe0;
			if ((isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) && s.nucState == 8)
				nucProc |= 0x10;
			if ((isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) && s.badPixelProc != 0)
				nucProc |= 0x01;
			send(stream, 0xf9, (byte) nucProc); // NUC and bad pixel processing
		}
		if ((o == null || s.roicGain != o.roicGain) && isOwlCL320) {
			int[] fpgaRequire = { 2, 17 };
			int data;
			// isOwlCL320 ROIC gain uses a different 32-bit word before FPGA 2.17; the first byte
			// of each word is what camDownloadState compares against.
			if (IntX.compareInts(s.fpgaVersions, fpgaRequire) < 0) {
				data = s.roicGain == 0 ? 0x3ffc0004 : 0x2ffc0004;
			} else {
				data = s.roicGain == 0 ? 0x32400004 : 0x22400004;
			}
			// The word goes out highest byte first to 0xe4 through 0xe7.
			for (int i = 0; i < 4; i++)
				send(stream, 0xe4 + i, (byte) (data >> 8 * (3 - i)));
		}

		if ((o == null || s.aieState != o.aieState) && (isOwlCL640 || isOwlCL640Mini || isNinox640)) {
			if (comm++ == 0)
				sendDisableExtCom(stream);
			// 0x43 turns enhancement on and 0x22 off; camDownloadState treats only 0x43 as on.
			send(stream, 0xfd, s.aieState == 1 ? (byte) 0x43 : 0x22); // show AIE correction effect
		}
		// External control is re-enabled only if some group disabled it.
		if (comm > 0) {
			sendEnableExtCom(stream);
		}

		return super.camUploadState(stream, c, old);
	}

	
	@Override
	protected void camDownloadState(CameraState state) throws SerialControlException {
		// Reads the camera's registers into s with the reverse of camUploadState's encodings;
		// isFalconIII goes to its own method, and all other reads are wrapped in sendDisableExtCom
		// and sendEnableExtCom.
		RaptorHawkState s = (RaptorHawkState) state;
		
		if (isFalconIII) {
			camDownloadStateFalconIII(s);
			return;
		}

		sendDisableExtCom(null);
		
		// Host Configuration Status
		byte buf = query(0);
		// The Owl CL 640, CL 640 Mini, 1280 COTS and Ninox 1280 read a second status byte; for other models buf2 is 0.
		byte buf2 = (isOwlCL640Mini || isOwlCL640 || isOwl1280COTS || isNinox1280) ? query(1) : (byte)0;
		// Register 0 bits: 0x01 cooler, 0x02 AEC, 0x04 fan, 0x08 AGC and 0x30 bad pixel on isHawk,
		// 0x40 invert and 0x80 mirror; register 1 bit 0x02 is AGC on the newer models.
		if (isOwlCL320 || isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) s.tecState = buf & 0x01;
		if (isHawk) s.agcState = (buf & 0x08) != 0 ? 1 : 0;
		if (isHawk) s.badPixelProc = buf & 0x30;
		if (isOwlCL320 || isOwlCL640 || isNinox640 || isHawk || isOwl1280COTS || isNinox1280) s.aecState = (buf & 0x02) != 0 ? 1 : 0;
		if (isOwlCL640 || isNinox640) s.mirrorProc = (buf & 0x80) == 0 ? 0 : 1;
		if (isOwlCL640 || isNinox640) s.invertProc = (buf & 0x40) != 0 ? 1 : 0;
		if (isOwl1280COTS) s.mirrorProc = (buf & 0xC0) >> 6;
		if (isNinox640 || isNinox1280) s.fanControl = (buf & 0x04) != 0 ? 1 : 0;
		if (isOwlCL640 || isOwl1280COTS || isNinox1280) s.agcState = (buf2 & 0x02) != 0 ? 1 : 0; 
		if (isOwlCL640Mini) {
			s.aecState = (buf & 0x02) != 0 ? 1 : 0;
			s.agcState = (buf2 & 0x02) != 0 ? 1 : 0; 
			s.invertProc = (buf & 0x40) != 0 ? 1 : 0;
			s.mirrorProc = (buf & 0x80) != 0 ? 1 : 0;
		}
		
		// isHawk reads EM gain with the same two-step request and 12-bit layout as camCommand 0.
		if (isHawk) {
			// External EEPROM Access
			byte[] buf5 = new byte[] {0x53,(byte)0x98,0x01,0x20,0x50};
			byte[] buf6 = new byte[] {0x53,(byte)0x99,0x02,0x50};
			query(buf5,0);
			byte[] resp = query(buf6,2);
			s.emGain = (resp[0] & 0xff) << 4 | (resp[1] >> 4) & 0xf;
		}
		
		if (isHawk) {
			// Processing Mode
			buf = query(0xFA);
			s.patternProc = buf & 0x07;
			s.gammaProc = (buf >> 7) & 0x01;
		
		}
		
		if (isHawk) {
			// progressive video mode
			buf = query(0x2A);
			switch(buf) {
				case 0x00: s.frameRate = 2500; break;  
				case 0x08: s.frameRate = 3000; break;
				case 0x0A: s.frameRate = 2997; break;
			}
		}
		
		// Video Mode Control
		buf = query(0xF2);
		// Bit 0x40 of register 0xF2 clear means Live; set means external trigger, with bit 0x20
		// set for rising edge (trigPolarity 0).
		if ((buf & 0x40) == 0) {
			s.videoMode = 99;	
		} else {
			s.videoMode = IntX.CC('x','s');
			s.trigPolarity = (buf & 0x20) != 0 ? 0 : 1;
		}
		// Either of bits 0x06 marks high ROIC gain on these models, and either of 0x03 on
		// isNinox1280.
		if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS) s.roicGain = (buf & 0x06) != 0 ? 1 : 0; 

		if (isNinox1280) {
	 
            s.roicGain = (buf & 0x03) != 0 ? 1 : 0; 
        
            // Long exposure state is trusted only from FPGA 1.29 on, and any of bits 0x1c counts
            // as on.
            if (isNinox1280Version129(s)) {
                s.longExpMode = (buf & 0x1C) != 0 ? 1 : 0; 
            }

        }
		
		// Integration Time
		if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
			// The 32-bit count is converted to ms with expClk, or with expLongClk into
			// exposureLong while isNinox1280 long exposure is on.
			long exposure =  (((long)query(exposureReg+0) & 0xFF) << 24) |
		   	             (((long)query(exposureReg+1) & 0xFF) << 16) |
		                 (((long)query(exposureReg+2) & 0xFF) <<  8) |
		                 (((long)query(exposureReg+3) & 0xFF) <<  0);
			
             if (isNinox1280 && s.longExpMode != 0) {
                 s.exposureLong = exposure / expLongClk(s);
                 s.exposureLong *= 1e3;
             } else {
                 s.exposure = exposure / expClk(s);
                 s.exposure *= 1e3;
             }
         
		}
		
		// isHawk reads the manual 24-bit count while AEC is off; under AEC it reads the 16-bit
		// count in 32-tick units, e.g. 1000 at 50e6 Hz is 0.64 ms.
		if (isHawk) {
			if (s.aecState == 0) {
			    long exposure = (((long)query(exposureReg+1) & 0xFF) << 16) |
			                    (((long)query(exposureReg+2) & 0xFF) << 8) |
			                    (((long)query(exposureReg+3) & 0xFF) << 0);
				s.exposure = (exposure/expClk(s))*1000;
			} else {
				long value = (((long)query(0x6A) & 0xFF) << 8) |
		   	                  ((long)query(0x6B) & 0xFF);
				s.exposure =  (32*value/expClk(s))*1e3; 
			}
		}
		
		// Auto Exposure Control
		buf = query(0x2F);
		// The low nibble is the AEC speed and the high nibble the AGC speed, as packed by
		// camUploadState.
		s.aecSpeed = buf & 0xF;
		if (isHawk || isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) s.agcSpeed = (buf >> 4) & 0xF;
		if (isHawk) s.axcLevel = IntX.round(MathX.interpolateXtoY(((long)query(0x23) & 0xFF) <<  8 | ((long)query(0x24) & 0xFF),
					0, 299, 0, 4095));
		
		if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
			// Rebuilds the 14-bit level, e.g. 0xFF and 0xFC give 16320 + 63 = 16383.
			s.axcLevel =  (query(0x23) & 0xFF) << 6 | (query(0x24) & 0xFF) >> 2;
			
		
		}
		
		// The mean byte is scaled back to percent, and the peak share is set so both sum to 100.
		s.autoAve = MathX.interpolateXtoY((query(0x2D) & 0xFF),0, 255, 0, 100);
		s.autoPeak = 100 - s.autoAve;
		
		// The ROI code in the low three bits maps back to the packed list values; codes 7 and
		// above leave autoRoi unchanged.
		if (isHawk) {
			// Auto Exposure Area of Interest
			buf = query(0x30);
			s.mirrorProc = (buf & 0x80) != 0 ? 1 : 0;
			switch (buf & 0x07) {
				case 0: s.autoRoi = 41943520; break;
				case 1: s.autoRoi = 20971760; break;
				case 2: s.autoRoi = 15728800; break;
				case 3: s.autoRoi = 10485880; break;
				case 4: s.autoRoi = 41943280; break;
				case 5: s.autoRoi = 31457600; break;
				case 6: s.autoRoi = 20972000; break;
			}
		} 
		
		// The ROI gain or highlight is shifted down from bit 5 or bit 6 and masked to two bits.
		if (isHawk || isOwlCL320) s.autoRoiGain = (query(0x31) >> 5) & 0x03;
		if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) s.autoRoiGain = (query(0x31) >> 6) & 0x03;
		// Offsets and sizes are scaled back up by ROIMOD.
		s.autoRoiLeft = (query(0x32) & 0xFF) * ROIMOD;
		s.autoRoiTop = (query(0x33) & 0xFF) * ROIMOD;
		if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
			s.autoRoiWidth = (query(0x35) & 0xFF) * ROIMOD;
			s.autoRoiHeight = (query(0x36) & 0xFF) * ROIMOD;
		}
		if (isHawk) {
		}
		
		// Digital gain, trigger delay and frame period
		if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
			// The 16-bit gain divided by 256 is the linear gain, e.g. 0x02 0x00 is 2.0, converted
			// to dB for the state.
			long lh = (query(digitalGainReg+0) & 0xFF);
			long ll = (query(digitalGainReg+1) & 0xFF);
			long g = (lh << 8) | (ll << 0);
			double v = g / 256.0;
			s.digitalGain = MathX.gainToDBGain(v);
			// The 32-bit trigger delay count is converted to µs with trigClk.
			long td = (((long)query(0xE9) & 0xFF) << 24) |
            		 (((long)query(0xEA) & 0xFF) << 16) |
            		 (((long)query(0xEB) & 0xFF) << 8) |
            		 (((long)query(0xEC) & 0xFF) << 0);
			s.trigDelay = (td / trigClk(s)) * 1e6;
			// The frame period count is converted to ms with FPSCLK; each model then turns it back
			// into a rate.
			long fp = (((long)query(periodReg+0) & 0xFF) << 24) |
            		 (((long)query(periodReg+1) & 0xFF) << 16) |
            		 (((long)query(periodReg+2) & 0xFF) << 8) |
            		 (((long)query(periodReg+3) & 0xFF) << 0);
			s.framePeriod = (fp / FPSCLK) * 1000;
			// The Mini rounds the rate from the period, e.g. 16.67 ms gives 6000.
			if (isOwlCL640Mini) s.frameRate = IntX.round(100.0/(s.framePeriod/1000.0));
			// Only exact counts from camUploadState's table set a rate; any other count leaves
			// frameRate unchanged.
			if (isOwlCL320) {
				if (fp == 200000) s.frameRate = 2500;
				if (fp == 166667) s.frameRate = 3000;
				if (fp == 100000) s.frameRate = 5000;
				if (fp == 83333) s.frameRate = 6000;
			}
			// Owl CL 640
			if (isOwlCL640) {
				if (fp == 1600000) s.frameRate = 2500;
				if (fp == 1333333) s.frameRate = 3000;
				if (fp ==  800000) s.frameRate = 5000;
				if (fp ==  666667) s.frameRate = 6000;
				if (fp ==  444444) s.frameRate = 9000;
				if (fp ==  333333) s.frameRate = 12000;   
			}
			
			// With frameRateGui2 the list holds tick counts, so frameRate is the raw count, e.g.
			// 2800000 for 25 Hz.
			if (isOwl1280COTS || isNinox1280) {
				if (frameRateGui2) { 
					
					s.frameRate = (int)fp; 
				} else {
				if (fp == 7000000) s.frameRate = 1000;  
				if (fp == 2800000) s.frameRate = 2500;  
				if (fp == 2335669) s.frameRate = 2997;  
				if (fp == 2333333) s.frameRate = 3000;  
				if (fp == 1400000) s.frameRate = 5000;  
				if (fp == 1167835) s.frameRate = 5994;  
				if (fp == 1166667) s.frameRate = 6000;  
				}
			}
			// The NUC code is taken from bits 4 to 6 on the Mini and bits 5 to 7 elsewhere, and
			// bit 0x01 marks bad pixel highlighting as 16.
			buf = query(0xf9);
			if (isOwlCL640Mini) {
				s.nucState = (buf & 0x70) >> 4;
				s.badPixelProc = (buf & 0x01) != 0 ? 16 : 0;
			} else {
				s.nucState = (buf & 0xE0) >> 5;
			}

			
			// Bit 0x10 stands for NUC code 8 and replaces the shifted code.
			if (isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) {
				s.badPixelProc = (buf & 0x01) != 0 ? 16 : 0;
				if ((buf & 0x10) != 0) {
					s.nucState = 8;	  
				}
			}
			
			// isOwlCL320 compares the first ROIC gain byte against the low-gain value for its FPGA
			// version; anything else counts as high gain.
			if (isOwlCL320) {
				buf = query(0xE4);
				int[] OwlCL320RevCRoicDacVersion = { 2, 17};
				if (IntX.compareInts(s.fpgaVersions, OwlCL320RevCRoicDacVersion) < 0 ) 
					s.roicGain =  buf == 0x3F ? 0 : 1;
				else
					s.roicGain =  buf == 0x32 ? 0 : 1;
			}
			// The DAC setpoint is read high byte from 0xFB and low byte from 0xFA and mapped back
			// to whole °C.
			if (isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) {
				long tecRef = (query(0xFB) & 0xFF) << 8 | (query(0xFA) & 0xFF);
				s.tecSetpoint = IntX.round(MathX.interpolateXtoY( tecRef,s.dacCal0, s.dacCal40, 0, 40));
			}
			if (isOwlCL640 || isOwlCL640Mini || isNinox640) {
				buf = query(0xFD);
				s.aieState = buf == 0x43 ? 1 : 0;
			}
		}
		
		// Re-enables external control before the superclass reads its own state.
		sendEnableExtCom(null);
		
		super.camDownloadState(s);	
	}
	
	/**
	 * Sends the disable command 'O' 0x12 'P' through send, but only when isHawk is set; for every
	 * other model it returns before sending.
	 */
	private void sendDisableExtCom(OutputStream os) throws SerialControlException {
		final RaptorHawkState state = (RaptorHawkState) this.state;
		byte[] cmd = new byte[] {0x4F,0x12,0x50};
		if (!isHawk) return;
		if ((isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) && state.chksum) cmd[1] |= 0x40;
		send(os, cmd);
	}
	
	/**
	 * Sends the enable command 'O' 0x32 'P' through send, again only when isHawk is set.
	 */
	private void sendEnableExtCom(OutputStream os) throws SerialControlException {
		final RaptorHawkState state = (RaptorHawkState) this.state;
		byte[] cmd = new byte[] {0x4F,0x32,0x50};
		if (!isHawk) return;
		if ((isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) && state.chksum) cmd[1] |= 0x40;
		send(os, cmd);
	}
	
	/**
	 * Enables EEPROM access before identification reads; the 1280 and Falcon models skip it, and
	 * the 640 models set 0x40 in the command byte when checksums are on.
	 */
	private void sendEnableEprom(OutputStream os) throws SerialControlException {
		if (isOwl1280COTS || isNinox1280 || isFalconIII) return;
		final RaptorHawkState state = (RaptorHawkState) this.state;
		byte[] cmd = new byte[] {0x4F,0x13,0x50};
		if ((isOwlCL640 || isOwlCL640Mini || isNinox640) && state.chksum) cmd[1] |= 0x40;
		send(os, cmd);
	}
	
	/**
	 * Wraps one register write in a framed command: the 1280 and Falcon models put the address and
	 * value after 0x00 0x03 0x01, the others after 0xE0 0x02, and both frames end with 'P'.
	 */
	private void send(OutputStream os, int address, byte value) throws SerialControlException {
		if (isOwl1280COTS || isNinox1280 || isFalconIII) {
			send(os, new byte[] {'S',0x00,0x03,(byte)0x01,(byte)address,value,'P'});
		} else {
			send(os, new byte[] {'S',(byte)0xE0,0x02,(byte)address,value,'P'});
		}
		
		
	}

	/**
	 * Uses the checksum setting stored in the control's state.
	 */
	private void send(OutputStream os, byte[] cmd) throws SerialControlException {
		send(os, cmd, ((RaptorHawkState) state).chksum);
	}
	
	/**
	 * Sends through send320 for isHawk and isOwlCL320 and through send640 for the other models. A
	 * failure on the live link is retried up to state.retries times; a failure while writing to a
	 * recorder stream is thrown at once.
	 */
	private void send(OutputStream os, byte[] cmd, boolean chksum) throws SerialControlException {
		int retries = state.retries;
		while (true) {
			try {
				if (isHawk || isOwlCL320) {
					send320(os, cmd);
				}
				if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
					send640(os, cmd, state.timeout, chksum);
				}
				break;
			} catch (SerialControlException se) {
				// don't retry if command recorder
				if (os != null || retries <= 0) throw se;
				retries--;
			}
		}
	}
	
	/**
	 * With a stream, the raw bytes are written to it and no answer is awaited; otherwise the
	 * command goes to the serial port and must be acknowledged by a reply starting with 0x50.
	 */
	private void send320(OutputStream os, byte[] cmd) throws SerialControlException {
		if (os != null) {
			try{
				os.write(cmd);
			} catch (IOException ioe) {
				 throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ioe.getMessage()));
			}
			return;
		}
		boolean needACK = disableSerialReceive ? false : true;
		// Drops any stale received data, so a reply left from an earlier command is not taken as
		// this one's answer.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(cmd);
		logXmt(cmd);
		if (!needACK) return;
		long tm = System.currentTimeMillis();
		// Waits up to state.timeout ms for data ending in 0x50, polling every 2 ms for the first
		// 100 ms and every 10 ms after, and keeps the status panel alive meanwhile.
		while (tm+state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvEndsWith((byte)0x50)) {
				break;
			}
			rs232.sleep((System.currentTimeMillis()-tm)<100?2:10);
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();
		// Nothing received raises a no-response error, and a first byte other than 0x50 raises a
		// bad-response error.
		if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));
		byte resp[] = rs232.rcvQueueElementAt(0);
		logRcv(resp);
		rs232.rcvQueueRemoveElementAt(0);
		if (resp[0] != 0x50) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, resp));
		return;
		
	}
	
	/**
	 * Sends a command in the newer models' protocol. With chksum, one byte holding the XOR of all
	 * bytes is appended, e.g. 'O' 0x12 'P' gets 0x4F ^ 0x12 ^ 0x50 = 0x0D, and a two-byte echo is
	 * expected instead of one.
	 */
	private void send640(OutputStream os, byte[] bs, int timeout, boolean chksum) throws SerialControlException {
		
		int expected = 1;
		if (chksum) {
			byte[] bs2 = new byte[bs.length+1];
			System.arraycopy(bs, 0, bs2, 0, bs.length);
			for (int i = 0; i < bs.length; i++)
				bs2[bs2.length-1] ^= bs[i];
			bs = bs2;
			expected++;
		}
		
		// A recorder stream gets the bytes, checksum included, without waiting for an answer.
		if (os != null) {
			try{
				os.write(bs);
			} catch (IOException ioe) {
				 throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ioe.getMessage()));
			}
			return;
		}
		boolean needACK = disableSerialReceive ? false : true;

		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(bs);
		logXmt(bs);
		if (!needACK) return;
		long tm = System.currentTimeMillis();
		while (tm+timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			// Waits until the expected number of reply bytes has arrived or the timeout ends.
			if (rs232.rcvHasData()>=expected) {
				break;
			}
			rs232.sleep((System.currentTimeMillis()-tm)<100?2:10);
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, bs));
		byte resp[] = rs232.rcvQueueElementAt(0);
		logRcv(resp);
		rs232.rcvQueueRemoveElementAt(0);
		
		// With checksums, the reply must be exactly two bytes long, and its last byte must repeat
		// the checksum that was sent.
		if (chksum) {
			if (resp.length != expected)
				throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, bs, resp));
			if (resp[resp.length-1] != bs[bs.length-1])
				throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, bs, resp));
		}
		
		// The first reply byte is the status: 'P' succeeds, 'Q', 'R', 'S', 'T' and 'U' map to
		// distinct error codes, and anything else is a bad response.
		switch(resp[0]) {
		case 0x50: break;                            															// 'P'
		case 0x51: throw new SerialControlException(-11, errorMessage(SerialControlException.mesgNackTimeout,bs,resp)); // 'Q'
		case 0x52: throw new SerialControlException(-10, errorMessage(SerialControlException.mesgNackFraming,bs,resp));// 'R'     
		case 0x54: throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd,bs,resp));// 'T'
		case 0x53: case 0x55: throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError,bs,resp));	// 'S','U'
		default: throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, bs, resp));
		}
			
	}
	
	/**
	 * Reads one register. The 1280 and Falcon models use a single extended request; the others
	 * first write the address with one command and then fetch the byte with a second. Failures are
	 * retried up to state.retries times before the last exception is thrown.
	 */
	private byte query(int address) throws SerialControlException {
		final RaptorHawkState state = (RaptorHawkState) this.state;
		if (isOwl1280COTS || isNinox1280 || isFalconIII) {
			byte[] cmd = new byte[] {'S',(byte)0x01,0x03,0x01,(byte)0x05,		(byte)address,'P'};
			int retries = state.retries;
			while (true) {
				try {
					return query640(cmd, 1, state.timeout, state.chksum)[0];
				} catch (SerialControlException se) { if(retries <= 0) throw se; retries--;}
			}
		} else {
	
			byte[] queECmd = new byte[] {'S',(byte)0xE0,0x01,(byte)address,'P'};
			byte[] getECmd = new byte[] {'S',(byte)0xE1,0x01,'P'};
			int retries = state.retries;
			while (true) {
				try {
					if (isHawk || isOwlCL320) {
						query320(queECmd,0);
						return query320(getECmd,1)[0];
					}
					if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
						query640(queECmd,0, state.timeout, state.chksum);
						return query640(getECmd,1, state.timeout, state.chksum)[0];
					}
				} catch (SerialControlException se) { if (retries <= 0) throw se; retries--; }
			}
		}
	}
	
	/**
	 * Sends a ready-made request and returns resplen data bytes, routed by model the same way as
	 * send and retried up to state.retries times.
	 */
	private byte[] query(byte[] cmd, int resplen) throws SerialControlException {
		RaptorHawkState state = (RaptorHawkState) this.state;
		int retries = state.retries;
		while (true) {
			try {
				if (isHawk || isOwlCL320) {
					return query320(cmd,resplen);
				}
				if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
					return query640(cmd,resplen, state.timeout, state.chksum);
				}
			} catch (SerialControlException se) { if (retries <= 0) throw se; retries--; }
		}
	}


    // ********************************************************
    // * Camera communications
    private byte[] query320(byte[] request, int replyLength) throws SerialControlException {
        // Send query to camera

        rs232.rcvPollAndQueue();
        // Any data already queued is dropped before transmitting, so only this request's reply is
        // read.
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(request);
        logXmt(request);

        // Without receiving, a zeroed 64-byte buffer stands in for the reply, so callers can index
        // it safely.
        if (disableSerialReceive) {
            return new byte[64];
        }

        // Wait for reply from camera -- end a reply is detected if the camera
        // reply ends with 'P'.

        long tstart = System.currentTimeMillis();
        // Waits up to state.timeout ms for data ending in 'P', polling every 2 ms for the first
        // 100 ms and every 10 ms after.
        while (tstart + state.timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvEndsWith((byte) 'P')) {
                break;
            }
            rs232.sleep(System.currentTimeMillis() - tstart < 100 ? 2 : 10);
            if (pan_status != null) pan_status.tickle();
        }
        rs232.rcvMergeElements();

        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
                    -20,
                    errorMessage(SerialControlException.mesgNoResponse, request));
        }

        byte[] rcv = rs232.rcvQueueElementAt(0);
        logRcv(rcv);
        rs232.rcvQueueRemoveElementAt(0);

        // A valid reply is exactly replyLength data bytes followed by 'P'; the data is returned
        // without the 'P', e.g. a 2-byte query needs a 3-byte reply.
        if (rcv[rcv.length - 1] != 'P') {
            throw new SerialControlException(
                    -15,
                    errorMessage(SerialControlException.mesgBadResponse, request, rcv));
        } else if (rcv.length - 1 != replyLength) {
            throw new SerialControlException(
                    -15,
                    errorMessage(SerialControlException.mesgBadResponse, request, rcv));
        }
        byte[] data = new byte[replyLength];
        System.arraycopy(rcv, 0, data, 0, replyLength);
        return data;
    }

    private byte[] query640(byte[] request, int replyLength, int timeout, boolean chksumHandled) throws SerialControlException {
        // Send query to camera.  Use checksum if requested.

        // Reply statuses

        /*
        "P" = Complete Response - Success : Camera successfully processed the command.
        "Q" = Incomplete Response – Comm Timeout Error : Camera failed to receive entire command
        and timed out before processing a command received in error.
        "R" = Incomplete Response – Framing Error : Camera received a command containing a
        hardware framing error (e.g. invalid stop bit).
        "S" = Complete Response – Command Error : Camera failed to execute the command.
        "T" = Complete Response – Command Unrecognized : Camera does not recognize the command.
        "U" = Complete Response – Checksum Error : Invalided Checksum.
        */
        // Something to consider: The camera indicates a good response with "P".
        // Therefore you can determine the response type from the first byte of
        // a response.

        // Extend request with an XOR checksum byte

        boolean addChksum = chksumHandled;
        // The request gets an XOR checksum byte, and the reply then has one more byte, e.g. a
        // 1-byte query waits for 3 bytes instead of 2.
        if (addChksum) {
            byte[] req = new byte[request.length + 1];
            System.arraycopy(request, 0, req, 0, request.length);
            for (int k = 0; k < request.length; k++) {
                req[req.length - 1] ^= request[k];
            }
            request = req;
        }

        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(request);
        logXmt(request);

        if (disableSerialReceive) {
            return new byte[64];
        }

        // Wait for reply from camera.  Quit early if we have received expected
        // number of reply bytes.

        long tstart = System.currentTimeMillis();
        while (tstart + timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            // Stops waiting as soon as the expected count of reply bytes has arrived.
            if (rs232.rcvHasData() >= replyLength + 1 + (addChksum ? 1 : 0)) {
                break;
            }
            rs232.sleep(System.currentTimeMillis() - tstart < 100 ? 5 : 10);
            if (pan_status != null) pan_status.tickle();
        }
        rs232.rcvMergeElements();

        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
                    -20,
                    errorMessage(SerialControlException.mesgNoResponse, request));
        }

        byte[] rcv = rs232.rcvQueueElementAt(0);
        logRcv(rcv);
        rs232.rcvQueueRemoveElementAt(0);

        // With checksums the reply length must match exactly, and its last byte must equal the
        // checksum that was sent.
        if (addChksum) {
            // Verify response
            if (rcv.length != replyLength + 1 + (addChksum ? 1 : 0)) {
                throw new SerialControlException(
                        -15,
                        errorMessage(SerialControlException.mesgBadResponse, request, rcv));
            }
            if (rcv[rcv.length - 1] != request[request.length - 1]) {
                throw new SerialControlException(
                        -15,
                        errorMessage(SerialControlException.mesgBadResponse, request, rcv));
            }
        }

        // Check response

        if (rcv[rcv.length - 1 - (addChksum ? 1 : 0)] == 'P' && rcv.length - 1 - (addChksum ? 1 : 0) == replyLength) {
            // Success needs 'P' right after the data bytes; the data is copied out without the
            // status and checksum bytes.
            byte[] data = new byte[replyLength];
            System.arraycopy(rcv, 0, data, 0, replyLength);
            return data;

        } else {
            // Otherwise the first byte chooses the error; each letter maps to its own code as in
            // send640.
            switch (rcv[0]) {
                case 'Q':
                    throw new SerialControlException(
                            -11,
                            errorMessage(SerialControlException.mesgNackTimeout, request, rcv));
                case 'R':
                    throw new SerialControlException(
                            -10,
                            errorMessage(SerialControlException.mesgNackFraming, request, rcv));
                case 'S':
                case 'U':
                    throw new SerialControlException(
                            -6,
                            errorMessage(SerialControlException.mesgNackError, request, rcv));
                case 'T':
                    throw new SerialControlException(
                            -9,
                            errorMessage(SerialControlException.mesgNackBadCmnd, request, rcv));
                default:
                    throw new SerialControlException(
                            -15,
                            errorMessage(SerialControlException.mesgBadResponse, request, rcv));
            }
        }
    }

    /**
     * Returns the shortest isNinox640 frame period in ms: 11.11 at high ROIC gain, 8.33 at low,
     * and 0 for other models. It reads the control's own state, not the argument.
     */
    double infoMinFramePeriod(CameraState state) {
        RaptorHawkState ost = (RaptorHawkState) this.state;
        if (isNinox640) {
            if (ost.roicGain == 1) return 1000.0 / 90.0;
            else return 1000.0 / 120.0;
        }
        return 0;
    }

    // It would be better to have routines that parsed the version.  I.e.
    // versionFPGA.major(), versionFPGA.minor(), versionFPGA.build(), and
    // similarly for other version info.

    boolean isNinox1280Version129(CameraState state) {
        // True for isNinox1280 when the stored FPGA version is 1.29 or later, or when receiving is
        // off; the version comes from the control's own state, not the argument.
        RaptorHawkState ost = (RaptorHawkState) this.state;
        int[] fpgaRequired = new int[]{1, 29};
        if (isNinox1280) {
            if (disableSerialReceive) return true;
            if (IntX.compareInts(ost.fpgaVersions, fpgaRequired) >= 0)
                return true;
        }
        return false;
    }


    @Override
    protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
        // Replays a recorded command stream. Each record is a length byte followed by that many
        // bytes, and a record that would run past the end stops the loop.
        RaptorHawkState ost = (RaptorHawkState) this.state;
        boolean foundChksum = false;
        int ptr = 0;
        while (ptr < data.length) {
            int len = data[ptr] & 0xff;
            if (ptr + len > data.length) break;

            // **** Situation with OWL and COTS camera

            if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
                // A 3- or 4-byte record starting with 'O' is an output command, which also carries
                // the checksum mode in bit 0x40 of its second byte. It is resent with a fresh
                // checksum, and state.chksum is updated for the records that follow.
                if ((len == 3 || len == 4) && data[ptr + 1] == 'O') {
                    foundChksum = (data[ptr + 2] & 0x40) != 0;
                    try {
                        send640(null, new byte[]{79, data[ptr + 2], 80}, ost.timeout, true);
                    } catch (SerialControlException ex) {
                        // ignored
                    }
                    rs232.sleep(100);
                    ost.chksum = foundChksum;
                } else {
                    // While checksums are on, the recorded trailing checksum byte is dropped,
                    // because send appends a new one.
                    byte[] cmnd = new byte[len - (foundChksum ? 1 : 0)];
                    System.arraycopy(data, ptr + 1, cmnd, 0, cmnd.length);
                    send(null, cmnd, ost.chksum);
                }
            } else {
                // isHawk, isOwlCL320 and unmatched names resend each record unchanged through
                // send.
                byte[] cmnd = new byte[len];
                System.arraycopy(data, ptr + 1, cmnd, 0, cmnd.length);
                send(null, cmnd);
            }
            // Moves past the length byte and the record.
            ptr += 1 + len;
        }
        return true;
    }


    // *** GUI +++ GUI +++ GUI +++ GUI +++ GUI +++ GUI +++ GUI +++ GUI ***

    @Override
    public void muiAction(Object ui, Object info1, Object info2) {

        // A card change only needs the enable rules rerun, e.g. to show or hide the exposure box.
        if (ui == card) {
            setMuiDisable(state);
            return;
        }
        // Any input change is copied into the state before the superclass applies constraints and
        // uploads.
        if (ui instanceof MuiInput) {
            getMuiInput(state, ui);
        }

        // Max ROI sets the full sensor and is then passed on as if ni_autoRoiWidth had changed, so
        // the width clamps in setStateConstraints handle it.
        if (ui == btn_maxautoroi) {
            RaptorHawkState ost = (RaptorHawkState) state;
            ost.autoRoiLeft = 0;
            ost.autoRoiTop = 0;
            ost.autoRoiWidth = ost.MAXWIDTH;
            ost.autoRoiHeight = ost.MAXHEIGHT;

            ui = ni_autoRoiWidth;
        }
        super.muiAction1(ui, info1);
    }

    // **** don't overwrite any members that are set here!

    public void setState(RaptorHawkState ost) {
        // Does nothing when the new state equals the held one; otherwise calls ost.copy(ost,
        // state) and hands the held state to setCameraState.
        if (state.equals(ost)) return;
        ost.copy(ost, state);
        super.setCameraState(state);
    }

    /**
     * Returns state.clone() rather than the held object.
     */
    public RaptorHawkState getState() {
        return (RaptorHawkState) state.clone();
    }

}
