/*
 * Builds the settings panel for a Dalsa area camera driven over a serial link, and moves values
 * between on-screen inputs, a Dalsa4M60State object and the camera's text commands. The
 * constructor creates one input per state field, lays the inputs out on tabbed cards plus a "Rate"
 * box, and can call showAndTell to open the port. getMuiInput copies widget values into the state,
 * setStateConstraints reconciles linked fields, setMuiInput pushes the state back to the widgets,
 * and setMuiDisable enables inputs by channel status and current mode. camUploadState sends only
 * the groups that differ from the onboard copy, or all of them when there is none, and
 * camDownloadState reads them back through the query helpers. Whether the model string contains
 * "4M60" decides whether taps 3 and 4, the faster pixel rates and the medium link modes are shown
 * and sent.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Panel for the 4M60 and 4M30 models; it extends the shared Class 1 control and fills in the
 * model-specific inputs, constraints and serial commands.
 */
class Dalsa4M60Control extends DalsaClass1Control {
    MuiCard card;
    MuiFlip flp_panexp;
    MuiListInput lst_pattern;
    MuiNumInput ni_prnutarget;
    MuiListInput lst_prnu;
    MuiListInput lst_fpn;
    MuiListInput lst_coefficientset;
    MuiListInput lst_samplesize;
    /**
     * One input per tap; all four are always created and synchronised with the state, but taps 3
     * and 4 are laid out only when is4M60 is set.
     */
    MuiNumInput ni_gain[] = new MuiNumInput[4];
    MuiNumInput ni_gaingang;
    /**
     * Background-subtract inputs per tap, handled like ni_gain: four always exist, and only the
     * first two are shown and sent unless is4M60 is set.
     */
    MuiNumInput ni_back[] = new MuiNumInput[4];
    MuiNumInput ni_backgang;
    MuiNumInput ni_exposure;
    MuiNumInput ni_syncfreq;
    MuiListInput lst_exposuremode;
    MuiNumInput ni_aoiTop;
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiHeight;
    MuiListInput lst_pixelrate;
    MuiListInput lst_testpattern;
    MuiListInput lst_debounce;
    MuiListInput lst_camlinkmode;
    MuiNumInput ni_analogoffset;
    /**
     * Set once in the constructor from the model string; it gates list items, panel rows and the
     * tap 3/4 commands in upload and download.
     */
    boolean is4M60 = false;
    /**
     * Set in the constructor only; it is read there for the frame-rate cap and nowhere else below.
     */
    boolean is4M30 = false;

    public Dalsa4M60Control(
	MuiInputee inputee,
	Dalsa4M60State camera,
	SerialControlParms parms,
	String cameraSystem,
	String model,
	SerialControl ctrl,
	int modes) {
	super(inputee, camera, parms, cameraSystem, model, "", ctrl);

	//For 4M30 at full height, restrict Frame Rate to 31 fps
	if (model.indexOf("4M60") >= 0)
	    is4M60 = true;
	// Both tests are substring matches, so a model string containing both names sets both flags.
	// The cap applies only when the AOI is full height at construction time: a syncfreq of 60.0
	// becomes 31.0, while 25.0 stays 25.0.
	if (model.indexOf("4M30") >= 0) {
	    is4M30 = true;
	    if (camera.aoiHeight == camera.MAXHEIGHT)
		camera.syncfreq = Math.min(31.0, camera.syncfreq);
	}

	// Every widget, list item and tip below takes frz as its phrase source, so the labels are
	// looked up relative to this class.
	MoiFrases frz = new MoiFrases(getClass());
	String tiphdr =
	    "Identification, as reported by the camera.";
	String tipstat =
	    "Status, as reported by the camera.";
	String tippsmu =
	    "See the Dalsa camera's manual for more information.";
	String tipmode =
	    "Adjustment of the camera's operating mode.";

	// MODE
	lst_testpattern = new MuiListInput(this,
	    new RefIntVar(camera.testpattern), frz,
	    "Test Pattern", MuiStyle.intWidth, true, 32);
	// The item values 0 to 10 are sent unchanged as "svm n" and read back from "get svm", so each
	// value must match the camera's own numbering, not the position in the list.
	lst_testpattern.addItem(frz, "Disabled", 0);
	lst_testpattern.addItem(frz, "Checkerboard", 1);
	lst_testpattern.addItem(frz, "Alternating Line 1", 2);
	lst_testpattern.addItem(frz, "Alternating Line 2", 3);
	lst_testpattern.addItem(frz, "Horizontal Ramp", 4);
	lst_testpattern.addItem(frz, "Vertical Ramp", 5);
	lst_testpattern.addItem(frz, "Diagonal Ramp", 6);
	lst_testpattern.addItem(frz, "FPN", 7);
	lst_testpattern.addItem(frz, "FPN & PRNU", 8);
	lst_testpattern.addItem(frz, "Fixed 1023", 9);
	lst_testpattern.addItem(frz, "Fixed 255", 10);
	// As with every list here, fixVar is called only after the last addItem for that list.
	lst_testpattern.fixVar();

	lst_camlinkmode = new MuiListInput(this,
	    new RefIntVar(camera.camlinkmode), frz,
	    "Camera Link Mode", MuiStyle.intWidth,
	    true, 32);
	// The packed values from IntX.CCC are compared again in setStateConstraints and mapped to
	// "clm" numbers in camUploadState and camDownloadState; adding a link mode needs all three
	// places updated.
	lst_camlinkmode.addItem(frz, "Base, 8 Bit (Mode 2)",
	    IntX.CCC(98, 2, 8));
	lst_camlinkmode.addItem(frz, "Base, 10 Bit (Mode 3)",
	    IntX.CCC(98, 2, 10));
	if (is4M60) {
	    lst_camlinkmode.addItem(frz, "Med., 8 Bit (Mode 15)",
		IntX.CCC(109, 4, 8));
	    lst_camlinkmode.addItem(frz, "Med., 10 Bit (Mode 16)",
		IntX.CCC(109, 4, 10));
	}
	lst_camlinkmode.fixVar();
	lst_camlinkmode.setTip(frz, tipmode + "  " + tippsmu);

	// The item values are the rates in Mps and are sent unchanged with "sot"; setStateConstraints
	// ties the 260 and 320 rates to the medium link modes.
	lst_pixelrate = new MuiListInput(this,
	    new RefIntVar(camera.pixelrate), frz,
	    "Pixel Rate", MuiStyle.intWidth,
	    true, 32);
	lst_pixelrate.addItem(frz, "130 Mps", 130);
	lst_pixelrate.addItem(frz, "160 Mps", 160);
	if (is4M60) {
	    lst_pixelrate.addItem(frz, "260 Mps", 260);
	    lst_pixelrate.addItem(frz, "320 Mps", 320);
	}
	lst_pixelrate.fixVar();
	lst_pixelrate.setTip(frz, tipmode + "  " + tippsmu);

	// Left may range from 0 to MAXWIDTH minus MINWIDTH in steps of MODWIDTH, so that a
	// minimum-width window still fits; the combined bound of left plus width is enforced in
	// setStateConstraints.
	ni_aoiLeft = new MuiNumInput(this, frz,
	    "AOI Left", null,
	    new RefIntVar(camera.aoiLeft),
	    new MoiConstraintLongMod(0L, camera.MAXWIDTH - camera.MINWIDTH,
		camera.MODWIDTH),
	    new MoiStrLong(10),
	    new MoiIncDecLong(camera.MODWIDTH),
	    MuiStyle.intWidth, -1069481984);
	ni_aoiWidth = new MuiNumInput(this, frz,
	    "AOI Width", null,
	    new RefIntVar(camera.aoiWidth),
	    new MoiConstraintLongMod(camera.MINWIDTH, camera.MAXWIDTH,
		camera.MODWIDTH),
	    new MoiStrLong(10),
	    new MoiIncDecLong(camera.MODWIDTH),
	    MuiStyle.intWidth, -1069481984);
	// Top works like Left but uses the height limits; the combined top plus height bound is
	// checked in setStateConstraints.
	ni_aoiTop = new MuiNumInput(this, frz,
	    "AOI Top", null,
	    new RefIntVar(camera.aoiTop),
	    new MoiConstraintLongMod(0L, camera.MAXHEIGHT - camera.MINHEIGHT,
		camera.MODHEIGHT),
	    new MoiStrLong(10),
	    new MoiIncDecLong(camera.MODHEIGHT),
	    MuiStyle.intWidth, -1069481984);
	ni_aoiHeight = new MuiNumInput(this, frz,
	    "AOI Height", null,
	    new RefIntVar(camera.aoiHeight),
	    new MoiConstraintLongMod(camera.MINHEIGHT, camera.MAXHEIGHT,
		camera.MODHEIGHT),
	    new MoiStrLong(10),
	    new MoiIncDecLong(camera.MODHEIGHT),
	    MuiStyle.intWidth, -1069481984);
	ni_aoiLeft.setTip(frz, tipmode + "  " + tippsmu);
	ni_aoiTop.setTip(frz, tipmode + "  " + tippsmu);
	ni_aoiWidth.setTip(frz, tipmode + "  " + tippsmu);
	ni_aoiHeight.setTip(frz, tipmode + "  " + tippsmu);

	// Only three modes are listed, and their labels name the camera mode numbers 2, 4 and 7 sent
	// with "sem". The upload and download code also maps a fourth packed value, to "sem 3", which
	// can arrive from the camera but cannot be picked here.
	lst_exposuremode = new MuiListInput(this,
	    new RefIntVar(camera.exposuremode), frz,
	    "Exposure Mode", MuiStyle.intWidth,
	    true, 32);
	lst_exposuremode.addItem(frz, "Int. Sync, Prog. Exp.  (Mode 2)",
	    IntX.CC(112, 112));
	lst_exposuremode.addItem(frz, "Smart Ext. Rate & Exp.  (Mode 4)",
	    IntX.CC(120, 115));
	lst_exposuremode.addItem(frz,
	    "Int. Sync, Max. Exp.  (Mode 7)",
	    IntX.CC(112, 109));
	lst_exposuremode.fixVar();
	lst_exposuremode.setTip(frz, tipmode + "  " + tippsmu);

	// The value is multiplied by 1000 and rounded when sent with "set", and divided by 1000 when
	// read from "get set"; it is limited to 0.01 through 999.989.
	ni_exposure = new MuiNumInput(this, frz,
	    "Exposure", null,
	    new RefDblVar(camera.exposure),
	    new MoiConstraintDblFreq(0.01, 999.989),
	    new MoiStrDblTime(102, 3, MuiStyle.intWidth,
		7, 2, 2),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth, -732889088);
	ni_exposure.setTip(frz, tipmode + "  " + tippsmu);

	// Frame rate is limited to 1.0 through 1500.0. In the Mode 2 value it is also capped against
	// exposure by setStateConstraints.
	ni_syncfreq = new MuiNumInput(this, frz,
	    "Frame Rate", null,
	    new RefDblVar(camera.syncfreq),
	    new MoiConstraintDblFreq(1.0, 1500.0),
	    new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
		786435, 262144, 262144),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth, -732889088);
	ni_syncfreq.setTip(frz, tipmode + "  " + tippsmu);

	// Range 0 to 511; sent as "sao 0 n" and read with "get sao 0".
	ni_analogoffset = new MuiNumInput(this, frz,
	    "Analog Offset", null,
	    new RefIntVar(camera.analogoffset),
	    new MoiConstraintLong(0L, 511L),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1L),
	    MuiStyle.intWidth, -1069481984);
	ni_analogoffset.setTip(frz, tipmode + "  " + tippsmu);

	// All four taps are built whatever the model; only the layout and the serial traffic depend on
	// is4M60, so the state arrays always hold four entries.
	for (int tap = 0; tap < 4; tap++) {
	    ni_gain[tap] = new MuiNumInput(this, frz,
		"Digital Gain, Tap " + (tap + 1), null,
		new RefIntVar(camera.gain[tap]),
		new MoiConstraintLong(0L, 0xFFFFL),
		new MoiStrLong(10),
		new MoiIncDecLong(1L),
		MuiStyle.intWidth, -1069481984);
	    ni_gain[tap].setTip(frz, tipmode + "  " + tippsmu);

	    ni_back[tap] = new MuiNumInput(this, frz,
		"Background Subtract, Tap " + (tap + 1), null,
		new RefIntVar(camera.back[tap]),
		new MoiConstraintLong(0L, 0x1FFL),
		new MoiStrLong(10),
		new MoiIncDecLong(1L),
		MuiStyle.intWidth, -1069481984);
	    ni_back[tap].setTip(frz, tipmode + "  " + tippsmu);
	}
	// Gang input for the four gains; its value is recomputed from the taps by
	// IntX.setGangValuesAsMin in setStateConstraints and camDownloadState, and the gang value
	// itself is never sent to the camera.
	ni_gaingang = new MuiNumInput(this, frz,
	    "Digital Gain Gang", null,
	    new RefIntVar(camera.gaingang),
	    new MoiConstraintLong(0L, 0xFFFFL, 'i', 0x2000),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1L),
	    MuiStyle.intWidth, -732889088);
	ni_gaingang.setTip(frz, tipmode + "  " + tippsmu);

	ni_backgang = new MuiNumInput(this, frz,
	    "Background Subtract Gang", null,
	    new RefIntVar(camera.backgang),
	    new MoiConstraintLong(0L, 0x1FFL),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1L),
	    MuiStyle.intWidth, -732889088);
	ni_backgang.setTip(frz, tipmode + "  " + tippsmu);

	// Power-of-two sample counts from 32 to 1024; the value is sent as "css n".
	lst_samplesize = new MuiListInput(this,
	    new RefIntVar(camera.samplesize), frz,
	    "FPN/PRNU Calibration Sample", MuiStyle.intWidth,
	    true, 32);
	lst_samplesize.addItem(frz, "32 Frames", 32);
	lst_samplesize.addItem(frz, "64 Frames", 64);
	lst_samplesize.addItem(frz, "128 Frames", 128);
	lst_samplesize.addItem(frz, "256 Frames", 256);
	lst_samplesize.addItem(frz, "512 Frames", 512);
	lst_samplesize.addItem(frz, "1024 Frames", 1024);
	lst_samplesize.fixVar();
	lst_samplesize.setTip(frz, tipmode + "  " + tippsmu);

	// Value 0 (Factory Set) or 1 (User Set); setMuiDisable enables the sample size, PRNU target
	// and both calibrate buttons only while this is above 0.
	lst_coefficientset = new MuiListInput(this,
	    new RefIntVar(camera.coefficientset), frz,
	    "FPN/PRNU Coefficients", MuiStyle.intWidth, true, 0);
	lst_coefficientset.addItem(frz, "Factory Set", 0);
	lst_coefficientset.addItem(frz, "User Set", 1);
	lst_coefficientset.fixVar();
	lst_coefficientset.setTip(frz, tipmode + "  " + tippsmu);

	lst_prnu = new MuiListInput(this,
	    new RefIntVar(camera.prnu), frz,
	    "PRNU Corrections", MuiStyle.intWidth, true, 0);
	lst_prnu.addItem(frz, "Disabled", 0);
	lst_prnu.addItem(frz, "Enabled", 1);
	lst_prnu.fixVar();
	lst_prnu.setTip(frz, tipmode + "  " + tippsmu);

	lst_fpn = new MuiListInput(this,
	    new RefIntVar(camera.fpn), frz,
	    "FPN Corrections", MuiStyle.intWidth, true, 0);
	lst_fpn.addItem(frz, "Disabled", 0);
	lst_fpn.addItem(frz, "Enabled", 1);
	lst_fpn.fixVar();
	lst_fpn.setTip(frz, tipmode + "  " + tippsmu);

	// Range 256 to 1013; this value is appended to the "cpa 2" command sent by camCommand when the
	// PRNU calibrate button is used.
	ni_prnutarget = new MuiNumInput(this, frz,
	    "PRNU Calibration Target", null,
	    new RefIntVar(camera.prnutarget),
	    new MoiConstraintLong(256L, 1013L),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1L),
	    MuiStyle.intWidth, -1069481984);
	ni_prnutarget.setTip(frz, tipmode + "  " + tippsmu);

	//Save, Load Data
	btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0, this, frz,
	    "Restore User Settings", 0, 64);
	btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, frz,
	    "Write User Settings", 0, 64);
	btn_loadEeprom[0].setTip(frz, tipmode + "  " + tippsmu);
	btn_saveEeprom[0].setTip(frz, tipmode + "  " + tippsmu);

	// Bound to a new RefIntVar(0) rather than to a state field, and listed in the skip array of
	// harvestCameraSettings, so this toggle is never stored with the settings.
	on_saveEepromEnable = new MuiOnInput(this,
	    new RefIntVar(0), 
	    -1, 1, frz,
	    "Unlock Saves",
	    true, true, 48);
	on_saveEepromEnable.setTip(frz,
	    "A write-protect for the Save Data Area buttons, " +
	    "preventing unintentional modification of " +
	    "previously saved settings.");

	//Commands
	btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frz,
	    "Calibrate FPN", 0, 32832);
	btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, frz,
	    "Calibrate PRNU", 0, 32832);
	btn_camCommand[0].setTip(frz, tipmode + "  " + tippsmu);
	btn_camCommand[1].setTip(frz, tipmode + "  " + tippsmu);

	//Debounce
	lst_debounce = new MuiListInput(this,
	    new RefIntVar(camera.debounce), frz,
	    "Exsync Debounce", MuiStyle.intWidth,
	    true, 32);
	lst_debounce.addItem(frz, "Disabled", 0);
	lst_debounce.addItem(frz, "Enabled", 1);
	lst_debounce.fixVar();

	// Assemble Panels

	getMuiInput(camera, null);

	// Port card: inherited serial parameters, control mode, timeout, logging and export button
	// stacked in one column, with the hint below.
	MuiPanel pancamport = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pancamport, 0, -1, 1, 1, GridBagConstraints.EAST,
	    pck_rs232parm);
	AwtX.gridBagAdd(pancamport, 0, -1, 1, 1, GridBagConstraints.EAST,
	    lst_ctrlmode);
	AwtX.gridBagAdd(pancamport, 0, -1, 1, 1, GridBagConstraints.EAST,
	    ni_timeout);
	AwtX.gridBagAdd(pancamport, 0, -1, 1, 1, GridBagConstraints.EAST,
	    lst_logging, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(pancamport, 0, -1, 1, 1, GridBagConstraints.EAST,
	    btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

	MuiPanel panhint = new MuiPanel(new GridBagLayout());
	// Frase.roff wraps the hint to the width of a field 7/4 of intWidth in the hint font, and each
	// wrapped line becomes its own label in panhint.
	Frase frhint[] = Frase.roff(MuiStyle.hintFont(),
	    MuiStyle.getFieldSize(MuiStyle.intWidth * 7 / 4,
		MuiStyle.hintFont()).width,
	    Frase.format(frz.fhint("Hint: Camera may require 15 to "
		    + "30 second delay after power-up before able to "
		    + "respond to serial commands!"),
		new Frase(parms.guiLabel())));
	for (int ihint = 0; ihint < frhint.length; ihint++) {
	    AwtX.gridBagAdd(panhint, 0, -1, 1, 1, GridBagConstraints.WEST,
		new MuiLabel(frhint[ihint], MuiStyle.hintFont()));
	}

	// The hint panel spans two rows and is not stretched, unlike the single-row port inputs above
	// it.
	AwtX.gridBagAdd(pancamport, 0, -1, 1, 2,
	    0.0, 0.0,
	    GridBagConstraints.EAST, GridBagConstraints.NONE,
	    panhint, MuiStyle.getScaledVerticalInsets());

	// Gain card order: gang input, its scroll pot stretched across the row, taps 1 and 2, taps 3
	// and 4 on a 4M60, then analog offset and the background group.
	MuiPanel pancamgain = new MuiPanel(new GridBagLayout());

	AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
	    GridBagConstraints.EAST, ni_gaingang);
	AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(),
	    new Insets(0, 0, 0, 0));
	AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
	    GridBagConstraints.EAST, ni_gain[0]);
	AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
	    GridBagConstraints.EAST, ni_gain[1]);
	if (is4M60) {
	    AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
		GridBagConstraints.EAST, ni_gain[2]);
	    AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
		GridBagConstraints.EAST, ni_gain[3]);
	}
	// The larger vertical insets on analog offset and the background gang set these rows apart as
	// separate groups.
	AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
	    GridBagConstraints.EAST, ni_analogoffset,
	    MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
	    GridBagConstraints.EAST, ni_backgang,
	    MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
	    GridBagConstraints.EAST, ni_back[0]);
	AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
	    GridBagConstraints.EAST, ni_back[1]);
	if (is4M60) {
	    AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
		GridBagConstraints.EAST, ni_back[2]);
	    AwtX.gridBagAdd(pancamgain, 0, -1, 1, 1, 1.0, 0.0,
		GridBagConstraints.EAST, ni_back[3]);
	}

	// pancamexp goes on no card; it sits in the "Rate" box inside flp_panexp, below the cards.
	MuiPanel pancamexp = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pancamexp, 0, -1, 1, 1, 1.0, 0.0,
	    GridBagConstraints.EAST,
	    ni_syncfreq);
	AwtX.gridBagAdd(pancamexp, 0, -1, 1, 1, 1.0, 0.0,
	    GridBagConstraints.EAST,
	    ni_exposure);
	AwtX.gridBagAdd(pancamexp, 0, -1, 1, 1, 1.0, 0.0,
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(),
	    new Insets(0, 0, 0, 0));

	MuiPanel pancamaoi = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pancamaoi, 0, -1, 1, 1, GridBagConstraints.EAST,
	    ni_aoiLeft);
	AwtX.gridBagAdd(pancamaoi, 0, -1, 1, 1, GridBagConstraints.EAST,
	    ni_aoiWidth);
	AwtX.gridBagAdd(pancamaoi, 0, -1, 1, 1, GridBagConstraints.EAST,
	    ni_aoiTop);
	AwtX.gridBagAdd(pancamaoi, 0, -1, 1, 1, GridBagConstraints.EAST,
	    ni_aoiHeight);

	MuiPanel pancammode = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pancammode, 0, -1, 1, 1, GridBagConstraints.EAST,
	    lst_exposuremode);
	AwtX.gridBagAdd(pancammode, 0, -1, 1, 1, GridBagConstraints.EAST,
	    lst_camlinkmode);
	AwtX.gridBagAdd(pancammode, 0, -1, 1, 1, GridBagConstraints.EAST,
	    lst_pixelrate);
	AwtX.gridBagAdd(pancammode, 0, -1, 1, 1, GridBagConstraints.EAST,
	    lst_debounce);
	AwtX.gridBagAdd(pancammode, 0, -1, 1, 1, GridBagConstraints.EAST,
	    lst_testpattern, MuiStyle.getScaledVerticalInsets(50));

	MuiPanel pancamprocnorth = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pancamprocnorth, 0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    lst_prnu);
	AwtX.gridBagAdd(pancamprocnorth, 0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    lst_fpn);
	AwtX.gridBagAdd(pancamprocnorth, 0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    ni_prnutarget);
	AwtX.gridBagAdd(pancamprocnorth, 0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    lst_coefficientset);
	AwtX.gridBagAdd(pancamprocnorth, 0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    lst_samplesize);
	AwtX.gridBagAdd(pancamprocnorth, 0, -1, 1, 1,
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	    btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pancamprocnorth, 0, -1, 1, 1,
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	    btn_camCommand[1], MuiStyle.getScaledVerticalInsets(50));

	// Left empty; it only fills the center of the Processing border panel under the inputs.
	MuiPanel pancamproccenter = new MuiPanel(new GridBagLayout());

	MuiPanel pancamstatcenter = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pancamstatcenter, 0, -1, 1, 1,
	    GridBagConstraints.EAST, txt_temp);
	AwtX.gridBagAdd(pancamstatcenter, 0, -1, 1, 1,
	    GridBagConstraints.EAST, txt_vone);
	AwtX.gridBagAdd(pancamstatcenter, 0, -1, 1, 1,
	    GridBagConstraints.EAST, txt_vtwo);
	AwtX.gridBagAdd(pancamstatcenter, 0, -1, 1, 1,
	    GridBagConstraints.EAST, txt_vthree);

	MuiPanel pancamstatsouth = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pancamstatsouth, 0, -1, 1, 1,
	    GridBagConstraints.EAST, btn_camUpdateID,
	    MuiStyle.getScaledVerticalInsets(75));
	// btn_save and btn_load may be null, so each is added only when the inherited field holds a
	// button.
	if (btn_save != null) {
	    AwtX.gridBagAdd(pancamstatsouth, 0, -1, 1, 1,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
	}
	if (btn_load != null) {
	    AwtX.gridBagAdd(pancamstatsouth, 0, -1, 1, 1,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
	}

	MuiPanel pancameeprom = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pancameeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	    btn_loadEeprom[0]);
	AwtX.gridBagAdd(pancameeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	    btn_saveEeprom[0]);
	AwtX.gridBagAdd(pancameeprom, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
	    on_saveEepromEnable, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(pancameeprom, 0, -1, 2, 1,
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	    btn_camPresets[0], MuiStyle.getScaledVerticalInsets(100));

	MuiPanel pancaminfo = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pancaminfo, 0, -1, 1, 1, GridBagConstraints.EAST,
	    txt_model);
	AwtX.gridBagAdd(pancaminfo, 0, -1, 1, 1, GridBagConstraints.EAST,
	    txt_serial);
	AwtX.gridBagAdd(pancaminfo, 0, -1, 1, 1, GridBagConstraints.EAST,
	    txt_FPGA);
	AwtX.gridBagAdd(pancaminfo, 0, -1, 1, 1, GridBagConstraints.EAST,
	    txt_CCI);
	AwtX.gridBagAdd(pancaminfo, 0, -1, 1, 1, GridBagConstraints.EAST,
	    txt_firmware);

	// harvestCameraSettings reads cards by index from 1 upward, so the order of these addCard
	// calls decides which cards it reaches.
	card = new MuiCard(this,
	    589824);
	card.addCard(frz, "Port", "CamPort",
	    pancamport, "Communication");
	card.addCard(frz, "Gain", "CamGain",
	    pancamgain, "Gain & Offset");
	card.addCard(frz, "Mode", "CamMode",
	    pancammode, "Timing & Mode");
	card.addCard(frz, "EEPROM", "CamEEPROM",
	    pancameeprom, "EEPROM");
	card.addCard(frz, "AOI", "CamAOI",
	    pancamaoi, "Area of Interest");
	card.addCard(frz, "Proc.", "CamProc",
	    new MuiBorderPanel(
		pancamprocnorth, null, null, null, pancamproccenter),
	    "Processing");
	card.addCard(frz, "Stats", "CamStats",
	    new MuiBorderPanel(
		null, null, new MuiScrollPanel(pancamstatcenter, 0, 3),
		null, pancamstatsouth),
	    "Statistics");
	card.addCard(frz, "Info", "CamInfo",
	    pancaminfo, "Information");

	// The false face is an empty panel and the true face the "Rate" box; setMuiDisable shows the
	// true face on every card except Port.
	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(frz, "Rate", pancamexp,
		3407872, 0.5));

	// Cards on top, the flip box in the middle, and the inherited status panel at the bottom.
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.NORTH, card);
	swingAdd(BorderLayout.CENTER, flp_panexp);
	swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status,
		3407872));

	// A caller can set the NOSHOWANDTELL bit in modes to build the panel without opening the
	// serial port.
	if ((modes & NOSHOWANDTELL) == 0)
	    showAndTell();
    }

    /**
     * Sets enable states, starts the serial connection, and if the channel is then open or offline
     * while the Port card is showing, moves to the Gain card and shows the Rate box. An
     * IllegalArgumentException from the card lookups is ignored and leaves the view as it was.
     */
    public void showAndTell() {
	// Runs before rs232open so the inputs reflect the current channel state while the connection
	// is being attempted.
	setMuiDisable(state);

	rs232open(true); //Initiate connection attempt
	try {
	    if (isChannelOpenOrOffline()
		&& (card.getCurrentCardName().equals("Port"))) {
		card.setCard("Gain");
		flp_panexp.setFlip(true);
	    }
	} catch (IllegalArgumentException e) {
	}
    }

    /**
     * Gathers settings from the Rate box and then from each card from index 1 upward, skipping the
     * unlock toggle. The loop has no bound; it stops only when getCardComponent throws
     * IllegalArgumentException, so with eight cards indices 1 to 7 are read and index 8 ends the
     * loop.
     */
    protected void harvestCameraSettings(RefString rs, Object[] params) {
	Component[] skip = new Component[]{
	    on_saveEepromEnable};
	snapSettings(rs, params, flp_panexp, skip);
	try {
	    for (int i = 1; true; i++) {
		snapSettings(rs, params, card.getCardComponent(i), skip);
	    }
	} catch (IllegalArgumentException e) {
	}
    }

    /**
     * Enables every input only while the channel is open or offline; a few inputs also depend on
     * the state, as noted below. It finishes by delegating to super.setMuiDisable.
     */
    protected void setMuiDisable(CameraState st) {
	Dalsa4M60State dst = (Dalsa4M60State) st;

	boolean isopen = isChannelOpenOrOffline();
	boolean canpoll = isChannelOpen();

	// The calibration inputs and both calibrate buttons require coefficientset above 0, so they
	// stay off for the factory set even while the port is open.
	lst_samplesize.setActive(isopen && (dst.coefficientset > 0), 0);
	lst_coefficientset.setActive(isopen, 0);
	ni_prnutarget.setActive(isopen && (dst.coefficientset > 0), 0);
	btn_camCommand[0].setActive(isopen && (dst.coefficientset > 0), 0);
	btn_camCommand[1].setActive(isopen && (dst.coefficientset > 0), 0);
	lst_prnu.setActive(isopen, 0);

	lst_fpn.setActive(isopen, 0);

	ni_gain[0].setActive(isopen, 0);
	ni_gain[1].setActive(isopen, 0);
	ni_gain[2].setActive(isopen, 0);
	ni_gain[3].setActive(isopen, 0);
	ni_gaingang.setActive(isopen, 0);

	ni_back[0].setActive(isopen, 0);
	ni_back[1].setActive(isopen, 0);
	ni_back[2].setActive(isopen, 0);
	ni_back[3].setActive(isopen, 0);
	ni_backgang.setActive(isopen, 0);

	ni_analogoffset.setActive(isopen, 0);

	// Frame rate is editable in the packed values listed as Mode 2 and Mode 7, and exposure only
	// in Mode 2; in Mode 4 both stay off, matching which of them camUploadState sends.
	ni_syncfreq.setActive(
	    isopen
	    && ((dst.exposuremode
		== IntX.CC(112, 112))
	    || (dst.exposuremode
		== IntX.CC(112, 109))), 0);
	ni_exposure.setActive(
	    isopen
	    && (dst.exposuremode
		== IntX.CC(112, 112)), 0);
	lst_exposuremode.setActive(isopen, 0);

	lst_pixelrate.setActive(isopen, 0);
	lst_camlinkmode.setActive(isopen, 0);
	lst_testpattern.setActive(isopen, 0);
	lst_debounce.setActive(isopen, 0);

	ni_aoiTop.setActive(isopen, 0);
	// Width and left always get false as their first argument, unlike top and height; only the
	// second argument follows the channel state.
	ni_aoiWidth.setActive(false, isopen ? 3 : 0);
	ni_aoiLeft.setActive(false, isopen ? 3 : 0);
	ni_aoiHeight.setActive(isopen, 0);

	try {
	    // Keeps the Rate box visible on every card except Port; a failed card-name lookup leaves
	    // the flip as it is.
	    flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
	} catch (IllegalArgumentException e) {
	}

	super.setMuiDisable(dst);
    }

    /**
     * Copies every widget's variable into the state and then lets the superclass copy its own
     * fields. Lists are read through getTheVar().get() directly, while number inputs are cast to
     * RefInt or RefDbl to match the variable type given at construction.
     */
    protected void getMuiInput(CameraState st, Object source) {
	Dalsa4M60State dst = (Dalsa4M60State) st;
	// During construction this runs before the widgets exist; lst_testpattern is assigned first,
	// so its null check skips all the reads until the inputs are in place.
	if (lst_testpattern != null) {
	    dst.samplesize = lst_samplesize.getTheVar().get();
	    dst.coefficientset = lst_coefficientset.getTheVar().get();
	    dst.prnu = lst_prnu.getTheVar().get();
	    dst.fpn = lst_fpn.getTheVar().get();
	    dst.prnutarget = ((RefInt) ni_prnutarget.getTheVar()).get();

	    dst.gain[0] = ((RefInt) ni_gain[0].getTheVar()).get();
	    dst.gain[1] = ((RefInt) ni_gain[1].getTheVar()).get();
	    dst.gain[2] = ((RefInt) ni_gain[2].getTheVar()).get();
	    dst.gain[3] = ((RefInt) ni_gain[3].getTheVar()).get();
	    dst.gaingang = ((RefInt) ni_gaingang.getTheVar()).get();

	    dst.back[0] = ((RefInt) ni_back[0].getTheVar()).get();
	    dst.back[1] = ((RefInt) ni_back[1].getTheVar()).get();
	    dst.back[2] = ((RefInt) ni_back[2].getTheVar()).get();
	    dst.back[3] = ((RefInt) ni_back[3].getTheVar()).get();
	    dst.backgang = ((RefInt) ni_backgang.getTheVar()).get();

	    dst.analogoffset = ((RefInt) ni_analogoffset.getTheVar()).get();

	    dst.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	    dst.syncfreq = ((RefDbl) ni_syncfreq.getTheVar()).get();
	    dst.exposuremode = lst_exposuremode.getTheVar().get();

	    dst.pixelrate = lst_pixelrate.getTheVar().get();
	    dst.camlinkmode = lst_camlinkmode.getTheVar().get();
	    dst.testpattern = lst_testpattern.getTheVar().get();
	    dst.debounce = lst_debounce.getTheVar().get();

	    dst.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
	    dst.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
	    dst.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
	    dst.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
	}
	super.getMuiInput(st, source);
    }

    /**
     * Reverse of getMuiInput: writes each state field into its widget, then calls the superclass.
     * Both methods must cover the same fields, or a value lost in one direction is not refreshed
     * in the other.
     */
    protected void setMuiInput(CameraState st) {
	Dalsa4M60State dst = (Dalsa4M60State) st;
	lst_samplesize.updateVar(dst.samplesize);
	lst_coefficientset.updateVar(dst.coefficientset);
	lst_prnu.updateVar(dst.prnu);
	lst_fpn.updateVar(dst.fpn);
	ni_prnutarget.updateVar(dst.prnutarget);

	ni_gain[0].updateVar(dst.gain[0]);
	ni_gain[1].updateVar(dst.gain[1]);
	ni_gain[2].updateVar(dst.gain[2]);
	ni_gain[3].updateVar(dst.gain[3]);
	ni_gaingang.updateVar(dst.gaingang);

	ni_back[0].updateVar(dst.back[0]);
	ni_back[1].updateVar(dst.back[1]);
	ni_back[2].updateVar(dst.back[2]);
	ni_back[3].updateVar(dst.back[3]);
	ni_backgang.updateVar(dst.backgang);

	ni_analogoffset.updateVar(dst.analogoffset);

	ni_exposure.updateVar(dst.exposure);
	ni_syncfreq.updateVar(dst.syncfreq);
	lst_exposuremode.updateVar(dst.exposuremode);

	ni_aoiTop.updateVar(dst.aoiTop);
	ni_aoiWidth.updateVar(dst.aoiWidth);
	ni_aoiLeft.updateVar(dst.aoiLeft);
	ni_aoiHeight.updateVar(dst.aoiHeight);

	lst_pixelrate.updateVar(dst.pixelrate);
	lst_camlinkmode.updateVar(dst.camlinkmode);
	lst_testpattern.updateVar(dst.testpattern);
	lst_debounce.updateVar(dst.debounce);

	super.setMuiInput(st);
    }

    /**
     * Adds no rules of its own; the cast throws ClassCastException if st is not a Dalsa4M60State.
     */
    protected void setMuiConstraints(Object source, CameraState st) {
	super.setMuiConstraints(source, (Dalsa4M60State) st);
    }

    /**
     * source is the widget that changed, and null means every rule runs. Link mode and pixel rate
     * are kept compatible: picking "Med., 10 Bit" while the rate is 130 raises the rate to 260,
     * and picking 320 while in a base mode switches to the medium 8-bit mode.
     */
    protected void setStateConstraints(Object source, CameraState st) {
	Dalsa4M60State dst = (Dalsa4M60State) st;

	//Pixel Rate linked to Camera Link Mode
	if ((source == lst_camlinkmode) || (source == null)) {
	    if (((dst.camlinkmode == IntX.CCC(98, 2, 8))
		|| (dst.camlinkmode
		== IntX.CCC(98, 2, 10)))
		&& ((dst.pixelrate == 260) || (dst.pixelrate == 320))) {
		dst.pixelrate = 160;
	    }
	    if (((dst.camlinkmode == IntX.CCC(109, 4, 8))
		|| (dst.camlinkmode
		== IntX.CCC(109, 4, 10)))
		&& ((dst.pixelrate == 130) || (dst.pixelrate == 160))) {
		dst.pixelrate = 260;
	    }
	}
	// When source is null both blocks run, and the first has already made the pair consistent, so
	// this block finds nothing to change.
	if ((source == lst_pixelrate) || (source == null)) {
	    if (((dst.pixelrate == 260) || (dst.pixelrate == 320))
		&& ((dst.camlinkmode
		    == IntX.CCC(98, 2, 8))
		|| (dst.camlinkmode
		== IntX.CCC(98, 2, 10)))) {
		dst.camlinkmode = IntX.CCC(109, 4, 8);
	    }
	    if (((dst.pixelrate == 130) || (dst.pixelrate == 160))
		&& ((dst.camlinkmode
		    == IntX.CCC(109, 4, 8))
		|| (dst.camlinkmode
		== IntX.CCC(109, 4, 10)))) {
		dst.camlinkmode = IntX.CCC(98, 2, 8);
	    }
	}

	//Frame Rate < Exposure Rate
	if (dst.exposuremode
	    == IntX.CC(112, 112)) {
	    if ((source == null)
		|| source.equals(ni_exposure)
		|| source.equals(lst_exposuremode)) {
		dst.syncfreq = Math.min(dst.syncfreq, 1000.0 / dst.exposure);
	    }
	    if ((source == null)
		|| source.equals(ni_syncfreq)
		|| source.equals(lst_exposuremode)) {
		dst.exposure = Math.min(dst.exposure, 1000.0 / dst.syncfreq);
	    }
	}

	//AOI Constraints
	for (int i = 0; i < 2; i++) {
	    if ((source == ni_aoiTop) || (i > 0)) {
		if ((dst.aoiTop + dst.aoiHeight) > dst.MAXHEIGHT) {
		    dst.aoiHeight = dst.MAXHEIGHT - dst.aoiTop;
		}
	    }
	    if ((source == ni_aoiHeight) || (i > 0)) {
		if ((dst.aoiTop + dst.aoiHeight) > dst.MAXHEIGHT) {
		    dst.aoiTop = dst.MAXHEIGHT - dst.aoiHeight;
		}
	    }
	    if ((source == ni_aoiLeft) || (i > 0)) {
		if ((dst.aoiLeft + dst.aoiWidth) > dst.MAXWIDTH) {
		    dst.aoiWidth = dst.MAXWIDTH - dst.aoiLeft;
		}
	    }
	    if ((source == ni_aoiWidth) || (i > 0)) {
		if ((dst.aoiLeft + dst.aoiWidth) > dst.MAXWIDTH) {
		    dst.aoiLeft = dst.MAXWIDTH - dst.aoiWidth;
		}
	    }
	    // Rounds down to a multiple of the step, with one step as the minimum: with MODWIDTH at 8,
	    // a width of 1003 becomes 1000 and a width of 5 becomes 8.
	    dst.aoiWidth =
		Math.max(dst.MODWIDTH,
		(dst.aoiWidth / dst.MODWIDTH) * dst.MODWIDTH);
	    dst.aoiHeight =
		Math.max(dst.MODHEIGHT,
		(dst.aoiHeight / dst.MODHEIGHT) * dst.MODHEIGHT);
	}

	//Gain Gang
	if ((source == ni_gaingang) && (source != null)) {
	    dst.gaingang =
		IntX.setGangValuesAsMin(dst.gaingang, dst.gain,
		0, 0xFFFF, true);
	}
	if ((source == ni_gain[0])
	    || (source == ni_gain[1])
	    || (source == ni_gain[2])
	    || (source == ni_gain[3])
	    || (source == null)) {
	    dst.gaingang = IntX.setGangValuesAsMin(dst.gaingang, dst.gain,
		0, 0xFFFF, false);
	}

	//Background Gang
	if ((source == ni_backgang) && (source != null)) {
	    dst.backgang = IntX.setGangValuesAsMin(dst.backgang, dst.back,
		0, 0x1FF, true);
	}
	if ((source == ni_back[0])
	    || (source == ni_back[1])
	    || (source == ni_back[2])
	    || (source == ni_back[3])
	    || (source == null)) {
	    dst.backgang = IntX.setGangValuesAsMin(dst.backgang, dst.back,
		0, 0x1FF, false);
	}

	super.setStateConstraints(source, dst);
    }

    /**
     * which 108 sends "rus" and which 115 sends "wus", each with a 5000 timeout; any other value
     * sends nothing here. The superclass is called afterwards, and the result is always 0.
     */
    protected int camEeprom(java.io.OutputStream os, CameraState st, int which,
	int page)
	throws SerialControlException {
	if (which == 108) {
	    send(os, "rus", 5000);
	}
	if (which == 115) {
	    send(os, "wus", 5000);
	}
	super.camEeprom(os, state, which, page);
	return 0;
    }

    /**
     * which 0 sends "ccf" and which 1 sends "cpa 2" with the target, for example "cpa 2 800" for a
     * target of 800; both allow an 80000 timeout. The superclass runs after, and the method always
     * returns 100.
     */
    protected int camCommand(java.io.OutputStream os, CameraState st, int which)
	throws SerialControlException {
	Dalsa4M60State dst = (Dalsa4M60State) st;
	if (which == 0) {
	    send(os, "ccf", 80000);
	}
	if (which == 1) {
	    send(os, "cpa 2 " + Integer.toString(dst.prnutarget), 80000);
	}
	super.camCommand(os, dst, which);
	return 100;
    }

    /**
     * With on null every group is sent; otherwise only the groups with a field that differs.
     * Commands go out in a fixed order: test pattern, link mode, pixel rate, AOI, exposure mode,
     * timing, offset, gains, background, corrections, calibration, debounce, then the superclass.
     */
    protected int camUploadState(
	java.io.OutputStream os, CameraState input,
	CameraState onboard)
	throws SerialControlException {
	Dalsa4M60State in = (Dalsa4M60State) input;
	Dalsa4M60State on = (Dalsa4M60State) onboard;

	if ((on == null) || (in.testpattern != on.testpattern)) {
	    send(os, "svm " + Integer.toString(in.testpattern), 0);
	}

	if ((on == null) || (in.camlinkmode != on.camlinkmode)) {
	    // Each packed link mode maps to one "clm" number; a value matching none of the four sends
	    // no command.
	    if (in.camlinkmode == IntX.CCC(98, 2, 8)) {
		send(os, "clm 2", 2000);
	    }
	    if (in.camlinkmode == IntX.CCC(98, 2, 10)) {
		send(os, "clm 3", 2000);
	    }
	    if (in.camlinkmode == IntX.CCC(109, 4, 8)) {
		send(os, "clm 15", 2000);
	    }
	    if (in.camlinkmode == IntX.CCC(109, 4, 10)) {
		send(os, "clm 16", 2000);
	    }
	}
	if ((on == null) || (in.pixelrate != on.pixelrate)) {
	    send(os, "sot " + Integer.toString(in.pixelrate), 0);
	}

	//AOI is sent as 1-based inclusive corners
	if ((on == null)
	    || (in.aoiLeft != on.aoiLeft)
	    || (in.aoiTop != on.aoiTop)
	    || (in.aoiWidth != on.aoiWidth)
	    || (in.aoiHeight != on.aoiHeight)) {
	    send(os, "wts 1", 0);
	    send(os, "wse 0 1"
		+ " " + Integer.toString(in.aoiLeft + 1)
		+ " " + Integer.toString(in.aoiTop + 1)
		+ " " + Integer.toString(in.aoiLeft + in.aoiWidth + 0)
		+ " " + Integer.toString(in.aoiTop + in.aoiHeight + 0),
		5000);
	    send(os, "wss 0", 0);
	    send(os, "wss 1", 0);
	}

	// The packed mode values map to "sem" 2, 3, 4 and 7; a value matching none of them sends no
	// mode command.
	if ((on == null) || (in.exposuremode != on.exposuremode)) {
	    if (in.exposuremode
		== IntX.CC(112, 112)) {
		send(os, "sem " + Integer.toString(2), 0);
	    }
	    if (in.exposuremode
		== IntX.CC(120, 109)) {
		send(os, "sem " + Integer.toString(3), 0);
	    }
	    if (in.exposuremode
		== IntX.CC(120, 115)) {
		send(os, "sem " + Integer.toString(4), 0);
	    }
	    if (in.exposuremode
		== IntX.CC(112, 109)) {
		send(os, "sem " + Integer.toString(7), 0);
	    }
	}

	// Exposure goes out only in the Mode 2 value, as a rounded integer: 12.5 becomes "set 12500".
	// Frame rate goes out in Mode 2 or Mode 7 with two decimals. Other modes send neither value.
	if ((on == null)
	    || (in.exposuremode != on.exposuremode)
	    || (in.exposure != on.exposure)
	    || (in.syncfreq != on.syncfreq)) {
	    if (in.exposuremode
		== IntX.CC(112, 112)) {
		send(os, "set " + Integer.toString(IntX.round(in.exposure * 1000.0)), 0);
	    }
	    if ((in.exposuremode
		== IntX.CC(112, 112))
		|| (in.exposuremode
		== IntX.CC(112, 109))) {
		send(os, "ssf " + MuiPeer.doubleToFF(in.syncfreq, 2), 0);
	    }
	}

	if ((on == null) || (in.analogoffset != on.analogoffset)) {
	    send(os, "sao 0 " + Integer.toString(in.analogoffset), 0);
	}

	if ((on == null)
	    || (in.gain[0] != on.gain[0])
	    || (in.gain[1] != on.gain[1])
	    || (in.gain[2] != on.gain[2])
	    || (in.gain[3] != on.gain[3])
	    || (in.gaingang != on.gaingang)) {
	    // Taps 1 and 2 are always sent; on a 4M60, taps 1 and 2 are sent again, followed by taps 3
	    // and 4.
	    send(os, "ssg 1 " + in.gain[0], 0);
	    send(os, "ssg 2 " + in.gain[1], 0);
	    if (is4M60) {
		send(os, "ssg 1 " + in.gain[0], 0);
		send(os, "ssg 2 " + in.gain[1], 0);
		send(os, "ssg 3 " + in.gain[2], 0);
		send(os, "ssg 4 " + in.gain[3], 0);
	    }
	}

	if ((on == null)
	    || (in.back[0] != on.back[0])
	    || (in.back[1] != on.back[1])
	    || (in.back[2] != on.back[2])
	    || (in.back[3] != on.back[3])
	    || (in.backgang != on.backgang)) {
	    send(os, "ssb 1 " + in.back[0], 0);
	    send(os, "ssb 2 " + in.back[1], 0);
	    if (is4M60) {
		send(os, "ssb 3 " + in.back[2], 0);
		send(os, "ssb 4 " + in.back[3], 0);
	    }
	}

	if ((on == null) || (in.prnu != on.prnu) || (in.fpn != on.fpn)) {
	    // The camera takes FPN first, then PRNU, each as 0 or 1, with a 5000 timeout.
	    send(os, "epc " + Integer.toString(in.fpn) + " "
		+ Integer.toString(in.prnu),
		5000);
	}

	if ((on == null) || (in.samplesize != on.samplesize)) {
	    send(os, "css " + Integer.toString(in.samplesize),
		0);
	}

	if ((on == null) || (in.coefficientset != on.coefficientset)) {
	    send(os, "csn " + Integer.toString(in.coefficientset),
		5000);
	}

	if ((on == null) || (in.debounce != on.debounce)) {
	    // A failure here is caught, so the upload still reaches super.camUploadState even if the
	    // debounce command is rejected.
	    try {
		send(os, "edc " + Integer.toString(in.debounce), 0);
	    } catch (SerialControlException e) {
	    }
	}

	return super.camUploadState(os, in, on);
    }

    /**
     * Only casts the state; the identity fields are read by the superclass.
     */
    protected void camDownloadID(CameraState st) throws SerialControlException {
	Dalsa4M60State dst = (Dalsa4M60State) st;
	super.camDownloadID(dst);
    }

    /**
     * Reads the settings back in roughly the order camUploadState sends them. A "clm" or "sem"
     * answer matching no case leaves the previous state value in place, and any failed query
     * except debounce aborts the download.
     */
    protected void camDownloadState(CameraState st) throws SerialControlException {
	Dalsa4M60State dst = (Dalsa4M60State) st;

	dst.testpattern = queryInt("get svm");

	switch (queryInt("get clm")) {
	case 2:
	    dst.camlinkmode = IntX.CCC(98, 2, 8);
	    break;
	case 3:
	    dst.camlinkmode = IntX.CCC(98, 2, 10);
	    break;
	case 15:
	    dst.camlinkmode = IntX.CCC(109, 4, 8);
	    break;
	case 16:
	    dst.camlinkmode = IntX.CCC(109, 4, 10);
	    break;
	}
	dst.pixelrate = queryInt("get sot");

	// Inverse of the upload corners: a reply of 1 1 100 50 gives left 0, top 0, width 100 and
	// height 50.
	int[] aoi = queryInt("get wse 0 1", 4);
	dst.aoiLeft = aoi[0] - 1;
	dst.aoiTop = aoi[1] - 1;
	dst.aoiWidth = aoi[2] - aoi[0] + 1;
	dst.aoiHeight = aoi[3] - aoi[1] + 1;

	switch (queryInt("get sem")) {
	case 2:
	    dst.exposuremode = IntX.CC(112, 112);
	    break;
	case 3:
	    dst.exposuremode = IntX.CC(120, 109);
	    break;
	case 4:
	    dst.exposuremode = IntX.CC(120, 115);
	    break;
	case 7:
	    dst.exposuremode = IntX.CC(112, 109);
	    break;
	}
	// Exposure and frame rate are read only in the modes where they are sent, so in other modes
	// the state keeps whatever values it already held.
	if (dst.exposuremode
	    == IntX.CC(112, 112)) {
	    dst.exposure = queryFlt("get set") / 1000.0;
	}
	if (dst.exposuremode
	    == IntX.CC(112, 112)
	    || dst.exposuremode
	    == IntX.CC(112, 109)) {
	    dst.syncfreq = queryFlt("get ssf");
	}

	dst.analogoffset = queryInt("get sao 0");

	dst.gain[0] = queryInt("get ssg 1");
	dst.gain[1] = queryInt("get ssg 2");
	// Without a 4M60, taps 1 and 2 are copied into taps 3 and 4, so all four entries hold camera
	// values before the gang is derived from them.
	if (is4M60) {
	    dst.gain[2] = queryInt("get ssg 3");
	    dst.gain[3] = queryInt("get ssg 4");
	} else {
	    dst.gain[2] = dst.gain[0];
	    dst.gain[3] = dst.gain[1];
	}
	dst.gaingang = IntX.setGangValuesAsMin(dst.gaingang, dst.gain,
	    0, 0xFFFF, false);

	dst.back[0] = queryInt("get ssb 1");
	dst.back[1] = queryInt("get ssb 2");
	if (is4M60) {
	    dst.back[2] = queryInt("get ssb 3");
	    dst.back[3] = queryInt("get ssb 4");
	} else {
	    dst.back[2] = dst.back[0];
	    dst.back[3] = dst.back[1];
	}
	dst.backgang = IntX.setGangValuesAsMin(dst.backgang, dst.back,
	    0, 0x1FF, false);

	// The reply must have at least two tokens: the first is FPN and the second PRNU. A token
	// counts as on if it contains "ON" in any case, so "on off" gives fpn 1 and prnu 0.
	String strs[] = query("get epc", 0);
	if (strs.length < 2) {
	    throw new SerialControlException(
		-15,
		errorMessage(SerialControlException.mesgBadResponse,
		"get epc"));
	}
	dst.fpn = (strs[0].toUpperCase().indexOf("ON") >= 0) ? 1 : 0;
	dst.prnu = (strs[1].toUpperCase().indexOf("ON") >= 0) ? 1 : 0;

	dst.samplesize = queryInt("get css");

	dst.coefficientset = queryInt("get csn");

	// The first token counts as enabled if it contains "ON" or the digit 1. A failed query is
	// ignored and leaves the previous debounce value.
	try {
	    strs = query("get edc", 0);
	    if ((strs[0].toUpperCase().indexOf("ON") >= 0)
		|| (strs[0].indexOf("1") >= 0)) {
		dst.debounce = 1;
	    } else {
		dst.debounce = 0;
	    }
	} catch (SerialControlException e) {
	}

	super.camDownloadState(dst);
    }

    /**
     * Returns the first non-empty token after stripAfterSpace, parsed as a double; empty tokens
     * are skipped, so ["", "45"] gives 45.0. A token that will not parse, or a reply with no
     * non-empty token, raises SerialControlException with code -15.
     */
    protected double queryFlt(String query)
	throws SerialControlException {
	String[] rsponse = query(query, 0);
	for (int i = 0; i < rsponse.length; i++) {
	    if (rsponse[i].length() > 0) {
		try {
		    return Double.valueOf(stripAfterSpace(rsponse[i]));
		} catch (NumberFormatException e) {
		    throw new SerialControlException(
			-15,
			errorMessage(SerialControlException.mesgBadResponse,
			query, rsponse[i]));
		}
	    }
	}
	throw new SerialControlException(
	    -15,
	    errorMessage(SerialControlException.mesgBadResponse, query));
    }

    /**
     * Like queryFlt but only trims the token, so a reply such as "12 ms" fails to parse and raises
     * the -15 exception instead of returning 12.
     */
    protected int queryInt(String query)
	throws SerialControlException {
	String[] rsponse = query(query, 0);
	for (int i = 0; i < rsponse.length; i++) {
	    if (rsponse[i].length() > 0) {
		try {
		    return Integer.parseInt(rsponse[i].trim());
		} catch (NumberFormatException e) {
		    throw new SerialControlException(
			-15,
			errorMessage(SerialControlException.mesgBadResponse,
			query, rsponse[i]));
		}
	    }
	}
	throw new SerialControlException(
	    -15,
	    errorMessage(SerialControlException.mesgBadResponse, query));
    }

    /**
     * Collects the first ncolumn non-empty tokens and ignores the rest: ["1", "", "1", "100",
     * "50", "7"] with 4 gives [1, 1, 100, 50]. Fewer than ncolumn numbers raises the -15
     * exception.
     */
    protected int[] queryInt(String query, int ncolumn)
	throws SerialControlException {
	int[] arr = new int[ncolumn];
	int i = 0; //Index
	String[] rsponse = query(query, 0);
	for (int k = 0; (k < rsponse.length) && (i < ncolumn); k++) {
	    if (rsponse[k].length() > 0) {
		try {
		    arr[i++] = Integer.parseInt(rsponse[k].trim());
		} catch (NumberFormatException e) {
		    throw new SerialControlException(
			-15,
			errorMessage(SerialControlException.mesgBadResponse,
			query, rsponse[k]));
		}
	    }
	}
	if (i != ncolumn) {
	    throw new SerialControlException(
		-15,
		errorMessage(SerialControlException.mesgBadResponse, query));
	}
	return arr;
    }

    /**
     * Passes a fixed 5000 timeout to the two-argument overload.
     */
    protected boolean camUploadDataStream(byte[] data)
	throws SerialControlException {
	return camUploadDataStream(data, 5000);
    }

    /**
     * Switching cards only refreshes enable states and the Rate flip, then returns without
     * reaching muiAction1. A change from any MuiInput is first copied into the state through the
     * one-argument getMuiInput before the shared handling runs.
     */
    public void muiAction(Object source, Object event, Object obj) {
	if (source == card) {
	    setMuiDisable(state);
	    return;
	}

	if ((source instanceof MuiInput)) {
	    getMuiInput(source);
	}
	super.muiAction1(source, event);
    }
}
