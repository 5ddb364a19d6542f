import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;

/** Class for controlling a Raptor Hawk or Falcon camera
*/
class RaptorHawkControl extends CameraControlRS232 {

    /**
     * The model is chosen once in the constructor from substrings of the name. Every later choice
     * depends on the is* flags below: which controls exist, what values they carry and where they
     * are laid out. Those conditions must therefore stay in step with one another.
     */
    MuiCard card;
    MuiPanel paninfo;

    MuiTextInput txt_microVersion;
    MuiTextInput txt_fpgaVersion;
    MuiTextInput txt_serial;
    MuiTextInput txt_buildDate;
    MuiTextInput txt_buildCode;
    MuiTextInput txt_adcCalibration;
    MuiTextInput txt_dacCalibration;

    MuiNumInput ni_exposure;
    MuiNumInput ni_exposureLong;
    MuiNumInput ni_pcbTemp;
    MuiNumInput ni_ccdTemp;
    MuiNumInput ni_ccdTemp2;
    MuiNumInput ni_emGain;
    MuiNumInput ni_digitalGain;

    MuiListInput lst_analogGain;
    MuiListInput lst_gammaProc;
    MuiListInput lst_patternProc;

    MuiListInput lst_videoMode;
    MuiFlip flp_panexp;
    MuiFlip flp_exp;
    MuiListInput lst_frameRate;
    MuiDoxInput dox_frameRate;
    MuiNumInput ni_framePeriod;
    MuiListInput lst_trigPolarity;

    MuiListInput lst_chksum;
    MuiListInput lst_tecState;
    MuiListInput lst_badPixelProc;
    MuiListInput lst_fanControl;
    MuiNumInput ni_tecSetpoint;

    MuiOnInput on_aecState;
    MuiOnInput on_agcState;
    MuiOnInput on_aecState2;
    MuiNumInput ni_agcSpeed;
    MuiNumInput ni_aecSpeed;
    MuiNumInput ni_axcLevel;
    MuiNumInput ni_autoPeak;
    MuiNumInput ni_autoAve;
    MuiNumInput ni_trigDelay;
    MuiListInput lst_mirrorProc;
    MuiListInput lst_pixelClk;
    MuiGOnInput gon_mirrorProc;
    MuiGOnInput gon_badPixelProc;
    MuiDoxInput dox_badPixelProc;
    MuiOnInput on_invertProc;
    MuiOnInput on_aieState;
    MuiOnInput on_longExp1;
    MuiOnInput on_longExp2;

    MuiListInput lst_autoRoi;
    MuiListInput lst_autoRoiGain;
    MuiNumInput ni_autoRoiTop;
    MuiNumInput ni_autoRoiLeft;
    MuiNumInput ni_autoRoiWidth;
    MuiNumInput ni_autoRoiHeight;
    MuiDoxInput dox_nucState;
    MuiListInput lst_roicGain;
    MuiButton btn_maxautoroi;

    /**
     * These are clock rates in Hz and the auto-ROI step in pixels. The defaults serve names that
     * match no model block; each model block overwrites the ones it uses.
     */
    double EXPCLK = 25e6;
    /**
     * This stays 0 for isHawk and for unmatched names. Below it is read as a divisor or multiplier
     * only under flags whose block sets it, e.g. 40e6 for isNinox640.
     */
    double FPSCLK = 0;
    /**
     * Auto-ROI offsets and sizes are constrained to multiples of this value and step by it.
     */
    int ROIMOD = 2;

    /**
     * These are set from case-insensitive substring matches on the name. isOwlCL640Mini is set
     * instead of isOwlCL640, never together with it, so any condition meant for both must list
     * both flags.
     */
    boolean isHawk = false;
    boolean isOwlCL320 = false;
    boolean isOwlCL640 = false;
    boolean isOwlCL640Mini = false;
    boolean isNinox640 = false;
    boolean isOwl1280COTS = false;
    boolean isNinox1280 = false;
    boolean isFalconIII = false;

    /**
     * These register numbers stay at their defaults unless a model block replaces them; only the
     * isOwlCL640Mini branch does, with 38, 40 and 0x39.
     */
    int digitalGainReg = 198;
    int exposureReg = 238;
    int periodReg = 221;
    /**
     * True when the frame-rate list values are clock-tick periods. False when they are rates in
     * hundredths of a hertz, e.g. 2997 is 29.97 Hz.
     */
    boolean frameRateIsDN = false;
    /**
     * Set for isOwlCL640Mini, isOwl1280COTS, isNinox1280 and isFalconIII. It selects the
     * tick-period frame-rate items and the Frame Period input.
     */
    boolean frameRateGui2 = false;

    /**
     * Builds every control for the model named by name, binds each one to a field of state, and
     * lays them out on cards. It then shows the window unless bit 0x2000 of flags is set. State is
     * adjusted here too: fixFor(name) runs first, then the per-model overrides.
     */
    public RaptorHawkControl(MuiInputee inputee, RaptorHawkState state, SerialControlParms parms, String portdefault, String name, SerialControl portcontrol, int flags) {
	// The flag word for the superclass is built from constants plus one name test: bit 0x02 is set
	// for every name that does not contain "HAWK". It does not depend on the flags argument.
	super(inputee, state, portdefault,
	    parms, 0xbc | (name.toUpperCase().indexOf("HAWK") >= 0 ? 0x00 : 0x02) | 0x01 | 0x800 | 0x1000 | 0x2000, "NoAsciiLog", portcontrol);

	//----- Other preliminaries.
	parms.baud = 115200;
	// These port settings are written into parms after the superclass has been handed the same
	// object, and they overwrite whatever the caller put there. setParms below pushes them to the
	// port panel, so it must stay after these assignments.
	parms.bits = 8;
	parms.parity = 110;
	parms.stopbits = 10;
	parms.flow = 0;
	pck_rs232parm.setParms(parms);

	// The icon is 16 by 15 pixels. setRGB with a scan width of 16 reads 16 * 15 = 240 entries from
	// RaptorIcon, so that array must hold at least that many.
	BufferedImage bim = new BufferedImage(16, 15, BufferedImage.TYPE_INT_RGB);
	bim.setRGB(0, 0, 16, 15, RaptorFalconControl.RaptorIcon, 0, 16);
	pan_status.setCameraStyle(bim, new Dimension(16, 15), Color.white);

        //----- Model-specific fixups as needed.
	state.fixFor(name);
        // The model blocks are separate ifs, not else-ifs, so a name matching several substrings
        // keeps the last matching block's values. fixFor has already run, so anything these blocks
        // set on state overrides it.
        if (name.toUpperCase().indexOf("HAWK") >= 0) {
	    EXPCLK = 25e6;
	    // The second assignment wins, so isHawk runs with a 50e6 exposure clock.
	    EXPCLK = 50e6;
	    ROIMOD = 2;
	    isHawk = true;
	    state.chksum = false;
	    state.longExpMode = 0;
        }
	  // Both clocks here are divided by 10: 1600e6 / 10 = 160e6 for exposure and 50e6 / 10 = 5e6
	  // for frame timing.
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
	  if (name.toUpperCase().indexOf("OWL-CL-640") >= 0) {
      EXPCLK = 4e7;
	    FPSCLK = 4e7;
	    ROIMOD = 4;
      // A name containing "OWL-CL-640-MINI" also contains "OWL-CL-640", so only this nested test
      // tells the two apart. The outer block's clocks and ROIMOD apply to both.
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
	  if (name.toUpperCase().indexOf("NINOX-640") >= 0) {
	    EXPCLK = 40e6;
	    FPSCLK = 40e6;
	    ROIMOD = 4;
	    isNinox640 = true;
	    state.agcState = 0;
	    state.longExpMode = 0;
        }
  if (name.toUpperCase().indexOf("OWL-1280COTS") >= 0) {
      // EXPCLK is 0 here. The exposure limits below are computed from expClk(state), not read from
      // this field.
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
      // Only the later value, 8, takes effect.
      ROIMOD = 8;
      isNinox1280 = true;
      frameRateGui2 = true;
        }
  // isFalconIII also forces state.roicGain, state.agcState and state.aecState to 0.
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

	MoiFrases fz = new MoiFrases(getClass());

	String strnote = "Note: ";
	String strModel = "Identification, as reported by the camera.";
	String strStatus = "Status, as reported by the camera.";
	String strMan = "See the Raptor Photonics camera's manual for more information.";
	String strMode = "Adjustment of the camera's operating mode.";

	//----- Setup all the controls.
  if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
      // lst_chksum exists only for these models. The port panel adds it under the same condition,
      // so the two model lists must match or a null control gets laid out.
      lst_chksum = new MuiListInput(this, new RefIntVar(state.chksum ? 1 : 0), fz, "Serial Checksum", MuiStyle.intWidth, true, 0);
      lst_chksum.addItem(fz, "Disabled", 0);
      lst_chksum.addItem(fz, "Enabled", 1);
      lst_chksum.fixVar();
      lst_chksum.setTip(fz, "Select whether to use the camera's checksum feature, for more robust serial communication.");
  }

	txt_microVersion = new MuiTextInput(this, fz, "Micro Version", null, new RefStringVar(state.microVersion), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);
	txt_fpgaVersion = new MuiTextInput(this, fz, "FPGA Version", null, new RefStringVar(state.fpgaVersion), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);
	txt_serial = new MuiTextInput(this, fz, "Serial #", null, new RefStringVar(state.serial), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);

	ni_pcbTemp = new MuiNumInput(this, fz, "PCB Temperature", null, new RefDblVar(state.pcbTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);
	ni_ccdTemp = new MuiNumInput(this, fz, "CCD Temperature", null, new RefDblVar(state.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);

	// This is a second temperature control on the same state field, because a component can sit in
	// only one container. ni_ccdTemp goes on the Info card and this one on the TEC card.
	ni_ccdTemp2 = new MuiNumInput(this, fz, "CCD Temperature", null, new RefDblVar(state.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 11);

	txt_buildDate = new MuiTextInput(this, fz, "Build Date", null, new RefStringVar(state.buildDate), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);
	txt_buildCode = new MuiTextInput(this, fz, "Build Code", null, new RefStringVar(state.buildCode), new MoiStrTextHex(1, 0x61), MuiStyle.intWidth, false, 3);

    // ADC and DAC calibration start empty rather than from state.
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

	// Exposure limits depend on the model. The upper bound is the largest tick count (LongX.mask
	// of 21, 32 or 40) divided by the exposure clock, times 1e3 to give milliseconds. It is then
	// capped at 1e3 ms for the CL640, 1280COTS and Ninox1280 models and at 26800 ms for
	// isNinox640. isHawk's lower bound is one clock tick; every other model's is 0.5e-3 ms. Names
	// matching no model get a null constraint.
	ni_exposure = new MuiNumInput(this, fz, "Exposure", null, new RefDblVar(state.exposure), (isHawk ? new MoiConstraintDblTime(1e3 / expClk(state), 1e3 * LongX.mask(21) / expClk(state)) : (isOwlCL320 ? new MoiConstraintDblTime(0.5e-3, 1e3 * LongX.mask(32) / expClk(state)) : (isOwlCL640 || isOwlCL640Mini ? new MoiConstraintDblTime(0.5e-3, Math.min(1e3, 1e3 * LongX.mask(32) / expClk(state))) : (isNinox640 ? new MoiConstraintDblTime(0.5e-3, Math.min(26800.0, 1e3 * LongX.mask(32) / expClk(state)), 'g') : (isOwl1280COTS ? new MoiConstraintDblTime(0.5e-3, Math.min(1e3, 1e3 * LongX.mask(32) / expClk(state))) : (isNinox1280 ? new MoiConstraintDblTime(0.5e-3, Math.min(1e3, 1e3 * LongX.mask(32) / expClk(state))) : (isFalconIII ? new MoiConstraintDblTime(0.5e-3, 1e3 * LongX.mask(40) / expClk(state)) : null))))))), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
	ni_exposure.setTip(fz, strMode + "  " + strMan);

	if (isHawk || isFalconIII) {
	    ni_emGain = new MuiNumInput(this, fz, "EM Gain", null, new RefIntVar(state.emGain), new MoiConstraintLong(0, IntX.mask(12)), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
	    ni_emGain.setTip(fz, strMode + "  " + strMan);
	}

	if (isHawk) {
	    lst_analogGain = new MuiListInput(this, new RefIntVar(state.analogGain), fz, "Analog Gain", MuiStyle.intWidth, true, 0);
	    // List values are the camera's codes, not dB figures, and they are not in display order.
	    // -3 dB is code 7, while +0 dB through +9 dB are codes 0 through 3.
	    lst_analogGain.addItem(fz, "-3 dB", 7);
	    lst_analogGain.addItem(fz, "+0 dB", 0);
	    lst_analogGain.addItem(fz, "+3 dB", 1);
	    lst_analogGain.addItem(fz, "+6 dB", 2);
	    lst_analogGain.addItem(fz, "+9 dB", 3);
	    lst_analogGain.fixVar();
	    lst_analogGain.setTip(fz, strMode + "  " + strMan);
	}

  // Digital gain is held in dB. For isOwlCL320 the linear range 1/256 (0.00390625) to 256 - 1/256
  // (255.99609375) is converted to dB; the other Owl and Ninox models start at unity gain.
  // isFalconIII and unmatched names get a null constraint.
  ni_digitalGain = new MuiNumInput(this, fz, "Digital Gain", null, new RefDblVar(state.digitalGain), (isHawk ? new MoiConstraintDbl(-6, 26) : (isOwlCL320 ? new MoiConstraintDbl(MathX.gainToDBGain(0.00390625), MathX.gainToDBGain(255.99609375)) : (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ? new MoiConstraintDbl(MathX.gainToDBGain(1), MathX.gainToDBGain(255.99609375)) : null))), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
  ni_digitalGain.setTip(fz, strMode + "  " + strMan);
	ni_digitalGain.setUnits(fz, "dB");

	if (isHawk) {
	    lst_gammaProc = new MuiListInput(this, new RefIntVar(state.gammaProc), fz, "Gamma", MuiStyle.intWidth, true, 0);
	    // The code does not follow the label: gamma 1.00 is code 1 and 0.45 is code 0.
	    lst_gammaProc.addItem(fz, "1.00", 1);
	    lst_gammaProc.addItem(fz, "0.45", 0);
	    lst_gammaProc.fixVar();
	    lst_gammaProc.setTip(fz, strMode + "  " + strMan);
	}

	if (isHawk) {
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

  // Ramp is sent as code 4, not 1.
  if (isFalconIII) {
      lst_patternProc = new MuiListInput(this, new RefIntVar(state.patternProc), fz, "Test Pattern", MuiStyle.intWidth, true, 0);
      lst_patternProc.addItem(fz, "Disabled", 0);
      lst_patternProc.addItem(fz, "Ramp", 4);
      lst_patternProc.fixVar();
    lst_patternProc.setTip(fz, strMode + "  " + strMan);
  }

  // isOwlCL640Mini and isNinox640 get no list here; the first uses dox_frameRate and the second
  // ni_framePeriod. This is why lst_frameRate is null-checked before layout.
  if (isHawk || isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
	    lst_frameRate = new MuiListInput(this, new RefIntVar(state.frameRate), fz, "Frame Rate", MuiStyle.intWidth, true, (frameRateGui2 ? 262144 : 0));
    if (isHawk) {
        lst_frameRate.addItem(fz, "25.00 Hz", 2500);
        lst_frameRate.addItem(fz, "30.00 Hz", 3000);
        lst_frameRate.addItem(fz, "29.97 Hz", 2997);
        lst_frameRate.fixVar();
        frameRateIsDN = false;
    }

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

    if (isOwl1280COTS || isNinox1280 || isFalconIII) {
        if (frameRateGui2 && (isOwl1280COTS || isNinox1280)) {
            // Frame periods in 70 MHz clock ticks.
            lst_frameRate.addItem(fz, "25.00 Hz", 2800000);
            // 70e6 / 30 = 2,333,333.3 and 70e6 / 60 = 1,166,666.7, stored rounded as 2333333 and
            // 1166667.
            lst_frameRate.addItem(fz, "30.00 Hz", 2333333);
            lst_frameRate.addItem(fz, "50.00 Hz", 1400000);
            lst_frameRate.addItem(fz, "60.00 Hz", 1166667);
            frameRateIsDN = true;
        } else if (frameRateGui2 && (isFalconIII)) {
            // These are periods in FPSCLK ticks: 80e6 / 25 = 3,200,000 and 80e6 / 60 ≈ 1,333,333,
            // rounded to int by IntX.round.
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
      // Items carry rates in hundredths of a hertz, the same encoding the list form uses for
      // state.frameRate.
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

  lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode), fz, "Readout Mode", MuiStyle.intWidth, true, 0);
	lst_videoMode.addItem(fz, "Live", 99);
    lst_videoMode.addItem(fz, "Ext. Triggered", IntX.CC(120, 115));
    lst_videoMode.fixVar();
    lst_videoMode.setTip(fz, strMode + "  " + strMan);

    lst_trigPolarity = new MuiListInput(this, new RefIntVar(state.trigPolarity), fz, "Trigger Polarity", MuiStyle.intWidth, true, 0);
    lst_trigPolarity.addItem(fz, "Rising Edge", 0);
    lst_trigPolarity.addItem(fz, "Falling Edge", 1);
    lst_trigPolarity.fixVar();
    lst_trigPolarity.setTip(fz, strMode + "  " + strMan);

    // lst_tecState stays null for isOwlCL640Mini and for unmatched names, which is why later uses
    // check it for null.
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
    if (lst_tecState != null) {
      lst_tecState.fixVar();
      lst_tecState.setTip(fz, strMode + "  " + strMan);
    }

  if (isHawk || isOwlCL320 || isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
	    // Set point ranges: -40 to +15 for both Ninox models, -70 to 0 for isFalconIII, 0 to 40
	    // for isOwl1280COTS, and 0 to 15 otherwise.
	    ni_tecSetpoint = new MuiNumInput(this, fz, "TEC Set Point", null, new RefDblVar(state.tecSetpoint), (!isNinox640 && !isNinox1280 ? (isFalconIII ? new MoiConstraintDbl(-70, 0) : (isOwl1280COTS ? new MoiConstraintDbl(0, 40) : new MoiConstraintDbl(0, 15))) : new MoiConstraintDbl(-40, +15)), new MoiStrDblTemp(1, MuiStyle.intWidth, 1), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
	    ni_tecSetpoint.setTip(fz, strMode + "  " + strMan);
    }

    btn_camUpdateID = new MuiButton(this, fz, "Update Info", MuiStyle.intWidth, 64);
    btn_camUpdateID.setTip(fz, strStatus + "  " + strMan);
    // Index 1 goes on the Info card and index 0 on the TEC card; both update temperature.
    btn_camStatus[1] = new CamStatusButton(1, this, fz, "Update Temp.", MuiStyle.intWidth, 64);
    btn_camStatus[1].setTip(fz, strStatus + "  " + strMan);
    btn_camStatus[0] = new CamStatusButton(0, this, fz, "Update Temp.", MuiStyle.intWidth, 72);
    btn_camStatus[0].setTip(fz, strStatus + "  " + strMan);

	// There are two toggles bound to state.aecState, because one sits in the exposure box and the
	// other on the Gain card, and a component can have only one parent. isFalconIII gets empty
	// labels.
	on_aecState = new MuiOnInput(this, new RefIntVar(state.aecState), -1, 1, fz, (isHawk ? "Auto Exp. Control" : (isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280 ? "Auto Level Control" : (isOwlCL640Mini ? "Auto Light Control" : (isNinox640 ? "ALC" : "")))), (isHawk ? "Auto Exp. Control" : (isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280 ? "Auto Level Control" : (isOwlCL640Mini ? "Auto Light Control" : (isNinox640 ? "Auto Level Control" : "")))), true, true, 48);
    on_aecState.setTip(fz, strMode + "  " + strMan);
    on_aecState2 = new MuiOnInput(this, new RefIntVar(state.aecState), -1, 1, fz, (isHawk ? "Auto Exp. Control" : (isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280 ? "Auto Level Control" : (isOwlCL640Mini ? "Auto Light Control" : (isNinox640 ? "ALC" : "")))), (isHawk ? "Auto Exp. Control" : (isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280 ? "Auto Level Control" : (isOwlCL640Mini ? "Auto Light Control" : (isNinox640 ? "Auto Level Control" : "")))), true, true, 48);
    on_aecState2.setTip(fz, strMode + "  " + strMan);
    if (isHawk) {
        on_agcState = new MuiOnInput(this, new RefIntVar(state.agcState), -1, 1, fz, "Auto EM Gain Control", true, true, 48);
        on_agcState.setTip(fz, strMode + "  " + strMan);
    }
    if (isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) {
        on_agcState = new MuiOnInput(this, new RefIntVar(state.agcState), -1, 1, fz, "Auto Analog Gain Control", true, true, 48);
        on_agcState.setTip(fz, strMode + "  " + strMan);
    }

	// Both speeds range from 0 to 15. The label is empty for isFalconIII.
	ni_aecSpeed = new MuiNumInput(this, fz, (isHawk ? "AEC Speed" : (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ? "ALC Speed" : "")), null, new RefIntVar(state.aecSpeed), new MoiConstraintLong(0, 15), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_aecSpeed.setTip(fz, strMode + "  " + strMan);
    if (isHawk || isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) {
	    ni_agcSpeed = new MuiNumInput(this, fz, "AGC Speed", null, new RefIntVar(state.agcSpeed), new MoiConstraintLong(0, 15), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
	    ni_agcSpeed.setTip(fz, strMode + "  " + strMan);
    }

	// The level limit is 4095 for isHawk and 16383 for the Owl and Ninox models. For any other
	// name the range collapses to 0..0.
	ni_axcLevel = new MuiNumInput(this, fz, (isHawk ? "AGC/AEC Level" : (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ? "ALC Level" : "")), null, new RefIntVar(state.axcLevel), new MoiConstraintLong(0, (isHawk ? 4095 : (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ? 16383 : 0))), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_axcLevel.setTip(fz, strMode + "  " + strMan);

    if (isHawk) {
	    lst_badPixelProc = new MuiListInput(this, new RefIntVar(state.badPixelProc), fz, "Bad Pixel", MuiStyle.intWidth, true, 0);
	    lst_badPixelProc.addItem(fz, "Ignore", 0);
	    // Values act as bits: 32 replaces, 16 highlights, and 0 does neither. The other models
	    // reuse 16 for highlight but treat 0 as replace, and isOwlCL640Mini toggles only bit 16.
	    lst_badPixelProc.addItem(fz, "Replace", 32);
	    lst_badPixelProc.addItem(fz, "Highlight", 16);
	    lst_badPixelProc.fixVar();
	    lst_badPixelProc.setTip(fz, strMode + "  " + strMan);
	}

	if (isOwlCL640 || isNinox640 || isOwl1280COTS || isNinox1280) {
	  lst_badPixelProc = new MuiListInput(this, new RefIntVar(state.badPixelProc), fz, "Bad Pixel", MuiStyle.intWidth, true, 0);
	  lst_badPixelProc.addItem(fz, "Replace", 0);
      lst_badPixelProc.addItem(fz, "Highlight", 16);
	  lst_badPixelProc.fixVar();
	  lst_badPixelProc.setTip(fz, strMode + "  " + strMan);
	}

	if (isOwlCL640Mini) {
	  gon_badPixelProc = new MuiGOnInput(this, new RefIntVar(state.badPixelProc), true, 131120);
	  gon_badPixelProc.addItem(fz, "Highlight Bad Pixel", 16,  16, true);
      gon_badPixelProc.setTip(fz, strMode + "  " + strMan, 16, 16);
	}

	if (isHawk || isOwlCL640 || isNinox640) {
	  lst_mirrorProc = new MuiListInput(this, new RefIntVar(state.mirrorProc), fz, "Mirror", MuiStyle.intWidth, true, 0);
	  lst_mirrorProc.addItem(fz, "Off", 0);
	  lst_mirrorProc.addItem(fz, "Horizontal", 1);
	  lst_mirrorProc.fixVar();
	  lst_mirrorProc.setTip(fz, strMode + "  " + strMan);
	}

	if (isOwlCL640Mini) {
	  gon_mirrorProc = new MuiGOnInput(this, new RefIntVar(state.mirrorProc), true, 131120);
	  gon_mirrorProc.addItem(fz, "Horizontal Flip", 1,  1, true);
    gon_mirrorProc.setTip(fz, strMode + "  " + strMan, 1, 1);
	}

	if (isOwl1280COTS) {
      // Horizontal and vertical flips are separate bits, 1 and 2, so both can be on at once.
      // isOwlCL640Mini offers only bit 1.
      gon_mirrorProc = new MuiGOnInput(this, new RefIntVar(state.mirrorProc), true, 131120);
      gon_mirrorProc.addItem(fz, "Horizontal Flip", 1,  1, true);
      gon_mirrorProc.addItem(fz, "Vertical Flip", 2,  2, true);
      gon_mirrorProc.setTip(fz, strMode + "  " + strMan, 1, 1);
	}

	if (isOwlCL640 || isOwlCL640Mini || isNinox640) {
        on_invertProc = new MuiOnInput(this, new RefIntVar(state.invertProc), -1, 1, fz, "Video Invert", true, true, 48);
        on_invertProc.setTip(fz, strMode + "  " + strMan);

        if (isOwlCL640 || isOwlCL640Mini || isNinox640) {
            on_aieState = new MuiOnInput(this, new RefIntVar(state.aieState), -1, 1, fz, "Active Image Enhancement", true, true, 48);
            on_aieState.setTip(fz, strMode + "  " + strMan);
        }
	}

	ni_autoPeak = new MuiNumInput(this, fz, (isHawk ? "AGC/AEC from Peak" : (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ? "ALC from Peak" : "")), null, new RefDblVar(state.autoPeak), new MoiConstraintDbl(0, 100), new MoiStrDbl(102, 0, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
    ni_autoAve = new MuiNumInput(this, fz, (isHawk ? "AGC/AEC from Mean" : (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280  ? "ALC from Mean" : "")), null, new RefDblVar(state.autoAve), new MoiConstraintDbl(0, 100), new MoiStrDbl(102, 0, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
    ni_autoPeak.setUnits(fz, "%");
    ni_autoAve.setUnits(fz, "%");
    ni_autoPeak.setTip(fz, strMode + "  " + strMan);
    ni_autoAve.setTip(fz, strMode + "  " + strMan);

  if (isHawk) {
	    btn_camCommand[0] = new CamCommandButton(0, this, fz, "Dnload Setting", "Download Auto EM Gain Setting", 0, 64);
	    btn_camCommand[0].setTip(fz, "Retrieve and display the camera's current Auto EM Gain settings.");
	    btn_camCommand[1] = new CamCommandButton(1, this, fz, "Dnload Setting", "Download Auto Exposure Setting", 0, 64);
	    btn_camCommand[1].setTip(fz, "Retrieve and display the camera's current Auto Exposure settings.");
  }

  if (isOwlCL320 || isOwlCL640 || isOwl1280COTS || isNinox1280) {
      btn_camCommand[1] = new CamCommandButton(1, this, fz, "Dnload Setting", "Download Auto Level Setting", 0, 64);
      btn_camCommand[1].setTip(fz, "Retrieve and display the camera's current Auto Level settings.");
  }

  // For isOwlCL640, isOwl1280COTS and isNinox1280 this replaces the index-1 button made in the
  // block above, so the later label and tip are the ones shown.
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

	// Index 2 is made for every model and laid out on the Misc card. Index 3 is laid out only for
	// isFalconIII.
	btn_camCommand[2] = new CamCommandButton(2, this, fz, "Micro Reset", MuiStyle.intWidth, 32832);
    btn_camCommand[2].setTip(fz, strMode + "  " + strMan);

    btn_camCommand[3] = new CamCommandButton(3, this, fz, "Abort Exp", "Abort Exposure", 0, 64);
    btn_camCommand[3].setTip(fz, strMode + "  " + strMan);

  if (isHawk) {
	    // Width in the upper 16 bits, height in the lower.
	    lst_autoRoi = new MuiListInput(this, new RefIntVar(state.autoRoi), fz, "AGC/AEC ROI", MuiStyle.intWidth, true, 0);
	    // Example: 160x120 is 0x0a0 << 16 | 0x078, which puts 160 in the upper half and 120 in the
	    // lower.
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
      lst_autoRoiGain = new MuiListInput(this, new RefIntVar(state.autoRoiGain), fz, "ROI Gain", MuiStyle.intWidth, true, 0);
      lst_autoRoiGain.addItem(fz, "0.75", 0);
      lst_autoRoiGain.addItem(fz, "1.00", 1);
      lst_autoRoiGain.addItem(fz, "1.25", 2);
  }

  if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
      lst_autoRoiGain = new MuiListInput(this, new RefIntVar(state.autoRoiGain), fz, "ROI Highlight", MuiStyle.intWidth, true, 0);
      lst_autoRoiGain.addItem(fz, "None", 0);
      lst_autoRoiGain.addItem(fz, "ROI Contrast", 2);
      lst_autoRoiGain.addItem(fz, "ROI Box", 1);
      lst_autoRoiGain.fixVar();
      lst_autoRoiGain.setTip(fz, strMode + "  " + strMan);
  }

	// Offsets run from 0 to the sensor size minus one step, in multiples of ROIMOD, leaving room
	// for a region at least ROIMOD wide. With a width of 640 and ROIMOD 4 that gives 0, 4, ...
	// 636.
	ni_autoRoiLeft = new MuiNumInput(this, fz, "ROI X Offset", "Auto ROI X Offset", new RefIntVar(state.autoRoiLeft), new MoiConstraintLongMod(0, state.MAXWIDTH - ROIMOD, ROIMOD), new MoiStrLong(10), new MoiIncDecLong(ROIMOD), MuiStyle.intWidth, -532611072);
    ni_autoRoiTop = new MuiNumInput(this, fz, "ROI Y Offset", "Auto ROI Y Offset", new RefIntVar(state.autoRoiTop), new MoiConstraintLongMod(0, state.MAXHEIGHT - ROIMOD, ROIMOD), new MoiStrLong(10), new MoiIncDecLong(ROIMOD), MuiStyle.intWidth, -532611072);

    ni_autoRoiLeft.setTip(fz, strMode + "  " + strMan);
    ni_autoRoiTop.setTip(fz, strMode + "  " + strMan);

  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
	    // Sizes run from one step up to the full sensor dimension. isHawk has no width or height
	    // inputs because its lst_autoRoi packs both into one value.
	    ni_autoRoiWidth = new MuiNumInput(this, fz, "ROI X Width", "Auto ROI X Offset", new RefIntVar(state.autoRoiWidth), new MoiConstraintLongMod(ROIMOD, state.MAXWIDTH, ROIMOD), new MoiStrLong(10), new MoiIncDecLong(ROIMOD), MuiStyle.intWidth, -1069481984);
	    ni_autoRoiHeight = new MuiNumInput(this, fz, "ROI Y Height", "Auto ROI Y Offset", new RefIntVar(state.autoRoiHeight), new MoiConstraintLongMod(ROIMOD, state.MAXHEIGHT, ROIMOD), new MoiStrLong(10), new MoiIncDecLong(ROIMOD), MuiStyle.intWidth, -1069481984);
      ni_autoRoiWidth.setTip(fz, strMode + "  " + strMan);
      ni_autoRoiHeight.setTip(fz, strMode + "  " + strMan);
  }

  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
      // Trigger delay runs from one tick up to the LongX.mask(32) count of trigClk(state). Unlike
      // exposure, there is no 1e3 factor.
      ni_trigDelay = new MuiNumInput(this, fz, "Trigger Delay", null, new RefDblVar(state.trigDelay), new MoiConstraintDblTime(1 / trigClk(state), LongX.mask(32) / trigClk(state)), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 1), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
      ni_trigDelay.setTip(fz, strMode + "  " + strMan);
  }

  if (isNinox640) {
    // The bounds are one 40e6 tick, 1e3 / 40e6 = 0.000025 ms, up to 1e3 * LongX.mask(32) / 40e6,
    // about 107,374 ms.
    ni_framePeriod = new MuiNumInput(this, fz, "Frame Rate", null, new RefDblVar(state.framePeriod), new MoiConstraintDblTime(1e3 / FPSCLK, 1e3 * LongX.mask(32) / FPSCLK), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 131072, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    ni_framePeriod.setTip(fz, strMode + "  " + strMan);
  }

  if ((isOwl1280COTS || isNinox1280 || isFalconIII) && frameRateGui2) {
    // The lower bound is the 60 Hz period, 1e3 / 60 ≈ 16.67 ms. isOwl1280COTS tops out at 100 ms.
    // The others top out at 4294967295 FPSCLK ticks: about 61,357 ms at 70e6 for isNinox1280 and
    // about 53,687 ms at 80e6 for isFalconIII.
    ni_framePeriod = new MuiNumInput(this, fz, "Frame Period", null, new RefDblVar(state.framePeriod), (isOwl1280COTS ? new MoiConstraintDblTime(1e3 / 60, 100) : new MoiConstraintDblTime(1e3 / 60, 4294967295.0 / FPSCLK * 1e3)), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    ni_framePeriod.setTip(fz, strMode + "  " + strMan);
  }

  if (isOwlCL640Mini && frameRateGui2) {
    // Here the floor is the 120 Hz period, 1e3 / 120 ≈ 8.33 ms, and the ceiling is 4294967295 /
    // 4e7 * 1e3 ≈ 107,374 ms.
    ni_framePeriod = new MuiNumInput(this, fz, "Frame Rate", "Frame Period", new RefDblVar(state.framePeriod), new MoiConstraintDblTime(1e3 / 120, 4294967295.0 / FPSCLK * 1e3), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 262147, 262144, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    ni_framePeriod.setTip(fz, strMode + "  " + strMan);
  }

  if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280) {
    // NUC codes differ by model: isOwlCL640Mini uses 4, 6 and 1; isOwlCL320 uses 0 to 3 and 7; the
    // rest use 2, 3 and 8. The same label can therefore map to different codes.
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
    lst_roicGain = new MuiListInput(this, new RefIntVar(state.roicGain), fz, "Analog Gain", MuiStyle.intWidth, true, 0);
	  lst_roicGain.addItem(fz, "High", 1);
	  lst_roicGain.addItem(fz, "Low", 0);
	  lst_roicGain.fixVar();
	  lst_roicGain.setTip(fz, strMode + "  " + strMan);
  }

  // This button is created for all models but laid out only for the Owl and Ninox models.
  btn_maxautoroi  = new MuiButton(this, fz, "Max ROI", "Max Auto ROI", 64);

  if (isNinox640 || isNinox1280 || isFalconIII) {
    lst_fanControl = new MuiListInput(this, new RefIntVar(state.fanControl), fz, "TEC Fan", MuiStyle.intWidth, true, 0);
    lst_fanControl.addItem(fz, "Enabled", 1);
    lst_fanControl.addItem(fz, "Disabled", 0);
    lst_fanControl.fixVar();
    lst_fanControl.setTip(fz, strMode + "  " + strMan);
  }

  if (isFalconIII) {
      lst_pixelClk = new MuiListInput(this, new RefIntVar(state.pixelClk), fz, "Readout Clock", MuiStyle.intWidth, true, 0);
      lst_pixelClk.addItem(fz, "10 MHz", 10);
      lst_pixelClk.addItem(fz, "20 MHz", 20);
      lst_pixelClk.addItem(fz, "40 MHz", 40);
      lst_pixelClk.fixVar();
      lst_pixelClk.setTip(fz, strMode + "  " + strMan);
  }

  if (isNinox1280) {

    // There are two toggles on state.longExpMode because each of the two flip panels below needs
    // its own component.
    on_longExp1 = new MuiOnInput(this, new RefIntVar(state.longExpMode), -1, 1, fz, "Long", "Long Exposure", true, true, 48);
    on_longExp2 = new MuiOnInput(this, new RefIntVar(state.longExpMode), -1, 1, fz, "Long", "Long Exposure", true, true, 48);
    String strLongExp = "Long exposure mode is only available in conjunction with Low Aanalog Gain, it is not available in Auto Level mode, and forces Digital Gain to 0 dB.";
    on_longExp1.setTip(fz, strMode + "  " + strMan + " " + strLongExp);
    on_longExp2.setTip(fz, strMode + "  " + strMan + " " + strLongExp);

    // Long exposure allows 0.5e-3 ms up to 10e3 ms, a fixed range not derived from a clock.
    ni_exposureLong = new MuiNumInput(this, fz, "Exposure", "Exposure, Long", new RefDblVar(state.exposureLong), new MoiConstraintDblTime(0.5e-3, 10e3), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
    ni_exposureLong.setTip(fz, strMode + "  " + strMan);
  }

    //----- Now set them to their initial values.
    getMuiInput(state, null);

    //----- Now set the initial state constraints, and then mui input constraints.
    setStateConstraints(null, state);
    setMuiConstraints(null, state);

    //----- Then prepare the combinations.
    MuiPanel panport = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_retries);
    if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
        AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_chksum);
    }
    AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pangain1 = new MuiPanel(new GridBagLayout());
    if (isHawk) {
        // The gain input and its slider each span two columns, and the slider stretches
        // horizontally.
        AwtX.gridBagAdd(pangain1, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_emGain, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pangain1, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_emGain.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pangain1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_agcState);
        AwtX.gridBagAdd(pangain1, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camCommand[0]);
    }
    if (isFalconIII) {
        AwtX.gridBagAdd(pangain1, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_emGain, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pangain1, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_emGain.getScrollPot(), new Insets(0, 0, 0, 0));
    }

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
        // For isNinox640 the digital gain sits in column 1 beside the ALC toggle in column 0,
        // rather than on a row of its own.
        AwtX.gridBagAdd(pangain2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digitalGain, MuiStyle.getScaledVerticalInsets(100));
        AwtX.gridBagAdd(pangain2, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pangain2, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, btn_camCommand[1]);
    }

    MuiPanel panamod = new MuiPanel(new GridBagLayout());
    if (isNinox640) {
        AwtX.gridBagAdd(panamod, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_aecState);
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
    }

    if (isNinox1280) {
        MuiPanel panexps1 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panexps1, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_longExp1, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panexps1, 1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panexps1, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

        MuiPanel panexps2 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panexps2, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_longExp2, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panexps2, 1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposureLong, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panexps2, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposureLong.getScrollPot(), new Insets(0, 0, 0, 0));

        // This flip switches between the normal and long exposure panels, each registered under
        // its own key.
        flp_exp = new MuiFlip();
        flp_exp.addFlip(110, panexps1);
        flp_exp.addFlip(108, panexps2);

        // ni_framePeriod goes in exactly one container per model. It is placed here for
        // isNinox1280, further down for isOwl1280COTS, isFalconIII and isNinox640, and on the
        // Trigger card for isOwlCL640Mini.
        if (ni_framePeriod != null) AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_framePeriod, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, flp_exp, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panamod, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_aecState);
        AwtX.gridBagAdd(panamod, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camCommand[1]);
    }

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
        // The warning names the default set point: 15 °C, or -15 °C for isNinox1280.
        int tetemp = 15; if (isNinox1280) tetemp = -15;
        // The hint is wrapped to twice the input width. Each wrapped line becomes its own label,
        // and only the first gets a top gap.
        Frase[] fq = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldWidth(2 * MuiStyle.intWidth, MuiStyle.inputFont()), Frase.format(fz.fhint(strnote + "TEC setpoints below the " + tetemp + "\u00b0" + "C default may " + "require a supplemental heatsink or external cooling!")));
        for (int i = 0; i < fq.length; i++)
            AwtX.gridBagAdd(pantemp2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, new MuiLabel(fq[i], MuiStyle.hintFont()), MuiStyle.getScaledVerticalInsets((i == 0) ? 50 : 0));
    }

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
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 ) {
	    AwtX.gridBagAdd(pannuc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_nucState);
    }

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
    if (gon_mirrorProc != null) {
      // isOwl1280COTS keeps the toggle's own layout for its two flips; the single-item toggles are
      // laid out in a row.
      if (!isOwl1280COTS) {
        gon_mirrorProc.setLayout(new FlowLayout());
      }
      AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, gon_mirrorProc);
    }
  }
    AwtX.gridBagAdd(panmiscproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camCommand[2], MuiStyle.getScaledVerticalInsets(50));

  MuiPanel panaec = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(panaec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_autoPeak);
  AwtX.gridBagAdd(panaec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_autoAve);
  AwtX.gridBagAdd(panaec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_axcLevel);
  AwtX.gridBagAdd(panaec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aecSpeed);
    if (isHawk || isOwlCL640 || isOwlCL640Mini || isOwl1280COTS || isNinox1280) {
        AwtX.gridBagAdd(panaec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_agcSpeed);
    }

  MuiPanel panautoroi = new MuiPanel(new GridBagLayout());
    if (isHawk) {
        AwtX.gridBagAdd(panautoroi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_autoRoi);
    }
    // The single | on booleans gives the same result as || here, since every operand is a plain
    // field.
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
      // Three columns put the six rate buttons into two rows.
      dox_frameRate.setLayout(new GridLayout(0, 3));
    AwtX.gridBagAdd(panvideomode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_frameRate);
  }

	//----- Top-level.
    card = new MuiCard(this, 589824);
    card.addCard(fz, "Port", "CamPort", "Communication", panport);
    if (isHawk) card.addCard(fz, "Gain", "CamGain", "Gain", pangain1);
    if (isHawk) card.addCard(fz, "Gain2", "CamGain2", "Gain", pangain2);
    // isFalconIII uses the EM gain panel as its only Gain card, while isHawk gets both gain
    // panels.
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

    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    // The title drops "& Rate" when there is no frame period input. It also drops it for
    // isOwlCL640Mini, whose frame period input sits on the Trigger card instead.
    flp_panexp.addFlip(true, new MuiBox1(fz, (ni_framePeriod == null || isOwlCL640Mini) ? "Exposure" : "Exposure & Rate", panamod, 3407872, 0.5));

    swingSetLayout(new BorderLayout());
    swingAdd("North", card);
    swingAdd("Center",  flp_panexp);
    swingAdd("South", new MuiBox1(pan_status, 3407872));


    //----- Lastly, execute it.
    if ((flags & 0x2000) == 0) showAndTell();
    return;
    }

}
