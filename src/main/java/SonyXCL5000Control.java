/*
 * Builds a tabbed control panel for a family of serial-controlled cameras and keeps a camera
 * state, its widgets and the camera in step. The constructor binds each input to a field of the
 * initial state and sets the is5000, is5005 and is5005CR flags from the model string. Those flags
 * pick list items, panels and cards, and later the commands sent and the reply fields read. A user
 * edit goes through muiAction and getMuiInput, the constraint methods repair conflicts, and
 * camUploadState sends text commands through xmt and xmt1 for the groups that differ from the old
 * state. Downloads run the other way: query fetches the RMEM reply, parseRMEM fills the state and
 * setMuiInput shows it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Every override below casts the CameraState it receives to the state subclass this control uses,
 * so passing another state type fails with ClassCastException. state, rs232, pan_status and the
 * port widgets are inherited from CameraControlRS232.
 */
class SonyXCL5000Control extends CameraControlRS232 {

// The cards
	MuiCard card;

// Tab panels
	MuiFlip flp_panexp;

// Ports
	MuiTextInput txt_cameraVersion;

// Gain
	MuiNumInput ni_gaingang, ni_gain0, ni_gain1;
	/**
	 * Extended-gain switch (1 means on). It sets the gain ceiling to 36 dB instead of 18 dB, and
	 * it selects the raw range 0..1023 rather than 0..502 when gains are sent or parsed.
	 */
	MuiOnInput on_extGain;
	/**
	 * The gang and per-side pedestals share the raw range 0..1023, which setStateConstraints and
	 * parseRMEM also use when they recompute the gang.
	 */
	MuiNumInput ni_pedestalgang, ni_pedestal0, ni_pedestal1;
	/**
	 * DSP clamp gang and sides, range -255..255. They are editable only in manual clamp mode and
	 * are sent with DCLAMP, DCLAMP-L and DCLAMP-R.
	 */
	MuiNumInput ni_dspclampgang, ni_dspclamp0, ni_dspclamp1;

// Modes
	MuiListInput lst_normalShutter;
	/**
	 * Arbitrary shutter time in seconds. It is used only when normalShutter holds 0x0F, which
	 * setStateConstraints ties to normal video mode.
	 */
	MuiNumInput ni_shutter;
	/**
	 * These lists store coded int values, such as 0x010C or IntX.CC results, which the upload and
	 * parse code translate to and from camera numbers.
	 */
	MuiListInput lst_binning, lst_bits, lst_videoMode;
	MuiListInput lst_trigPolarity, lst_trigOverlap, lst_trigsignal, lst_dc12signal;
	MuiListInput lst_testpattern;
	MuiListInput lst_partialscan;
	/**
	 * Start block and block count for the 5000's partial readout. setStateConstraints keeps their
	 * sum at most 15.
	 */
	MuiNumInput ni_partialstart, ni_partialblocks;

// AOI
	MuiListInput lst_edgefiltermode, lst_binarizationmode;
	MuiNumInput ni_edgefilterfactor;
	MuiNumInput ni_binarizationfactor;
	/**
	 * Top and height of the partial-scan window on the 5005 models. They move in MODHEIGHT steps
	 * and are bounded by MAXHEIGHT from the state.
	 */
	MuiNumInput ni_aoiTop, ni_aoiHeight;

// Gamma
	MuiListInput lst_gammamode;
	/**
	 * Five gamma points, each 1..5. They are sent only when gamma mode is 4.
	 */
	MuiNumInput ni_gamma256factor, ni_gamma512factor, ni_gamma1024factor, ni_gamma2048factor, ni_gamma3072factor;

// DSP
	MuiListInput lst_dspgains, lst_dsppedestals;
	MuiNumInput ni_dsppedestal, ni_dspgain;
	MuiListInput lst_dspclampmode;
	/**
	 * Auto clamp level (0..65535) and coefficient (0..4095). The coefficient is laid out, sent and
	 * parsed only on the 5005 models.
	 */
	MuiNumInput ni_dspclampautolevel, ni_dspclampautocoef;

// Filter
	MuiListInput lst_filtermode, lst_filtertable;
	/**
	 * Nine filter coefficients in row-major order. Index j is labelled and sent as row j/3+1,
	 * column j%3+1, so index 5 becomes 'Filter Factor 23' and 'FILTER 23'.
	 */
	MuiNumInput ni_filtercoef[] = new MuiNumInput[9];

// Misc
	MuiListInput lst_datatap;
	MuiNumInput ni_wbGainR, ni_wbGainB;
	MuiListInput lst_wbMode;
	/**
	 * Per-side white-balance gains for the 5005CR, range 0..15.9921875. On the wire they are
	 * multiplied by 128 and rounded, and parsing divides by 128 to get them back.
	 */
	MuiNumInput ni_wbGainR0, ni_wbGainR1, ni_wbGainB0, ni_wbGainB1, ni_wbGainG0, ni_wbGainG1;
	MuiListInput lst_pixelGain;
	MuiListInput lst_flipOutput;
	/**
	 * Colour correction values, range -255..255. They are enabled and sent only on the 5005CR in
	 * 24-bit RGB mode.
	 */
	MuiNumInput ni_afCorrectR, ni_afCorrectG, ni_afCorrectB;

// Special models
	String cameraModel;
	/**
	 * Model flags, set once in the constructor and read by layout, enablement, upload and parsing.
	 * is5005 and is5005CR are never both true; is5000 is tested separately.
	 */
	boolean is5000 = false;
	boolean is5005 = false;
	boolean is5005CR = false;

	/**
	 * Works in stages: adjust serial parameters and model-specific state defaults, build and bind
	 * the widgets, read their values back into initialState, and build the panels and cards. Last,
	 * unless flags contains NOSHOWANDTELL, it opens the port through showAndTell. initialState and
	 * initialSerialControlParms are changed in place.
	 */
	public SonyXCL5000Control(MuiInputee inputee, SonyXCL5000State initialState,
			SerialControlParms initialSerialControlParms, String initialHexAddress,
			String initialCameraModel, SerialControl initialXFerproto, int flags) {
		// Base-class setup runs first, so inherited members used below, such as pck_rs232parm,
		// btn_camPresets and btn_camCommand, are reachable.
		super(inputee, initialState, initialHexAddress, initialSerialControlParms,
			0x38BD, "", initialXFerproto);

		// Model detection below works on substrings of this string. '5000' is checked on its own.
		// '5005CR' is checked before plain '5005' because every 5005CR name also contains 5005;
		// the else-if keeps is5005 false for that model. A name matching none leaves all three
		// flags false, so model-gated list items, panels and commands are skipped.
		cameraModel = initialCameraModel;

// Set parms requiring modification
		initialSerialControlParms.baud = 38400;
		// The caller's serial settings object is overwritten in place with fixed values (38400
		// baud, 8 data bits, no parity, no flow control). The same object is then pushed into the
		// port parameter widget.
		initialSerialControlParms.bits = 8;
		initialSerialControlParms.parity = 'n';
		initialSerialControlParms.stopbits = 10;
		initialSerialControlParms.flow = 0;
		pck_rs232parm.setParms(initialSerialControlParms);

// Determine camera model
		if (cameraModel.indexOf("5000") >= 0) {
			is5000 = true;

// These models do not have these settings
			initialState.extGain = 0;	// No 36dB mode
			// The state is forced before any widget is bound to it, so the lists start on items
			// this model supports.
			initialState.datatap = 1;	// No 40MHz mode
			initialState.flipOutput = 0;
		}
		
		if (cameraModel.indexOf("5005CR") >= 0) {
			is5005CR = true;
			
			// Resets the settings whose widgets the 5005CR layout leaves out: edge filter,
			// binarization, DSP gain switch, filter, binning and flip. The state therefore starts
			// neutral for them.
			initialState.edgefiltermode = 0;
			initialState.binarizationmode = 0;
			initialState.dspgains = 0;
			initialState.filtermode = 0;
			initialState.binning = 0x0101;
			initialState.flipOutput = 0;
		} else if (cameraModel.indexOf("5005") >= 0) {
			is5005 = true;
		}

// Translations
		MoiFrases msgs = new MoiFrases(getClass());

		// Shared tip text. Most widgets get mesgMode joined to mesgManual with two spaces.
		String mesgId = "Identification, as reported by the camera.";
		String mesgStatus = "Status, as reported by the camera.";
		String mesgManual = "See the Sony camera's manual for more information.";
		String mesgMode = "Adjustment of the camera's operating mode.";

// Ports page
		txt_cameraVersion = new MuiTextInput(this, msgs, "Software Version", null,
			new RefStringVar(initialState.cameraVersion), 6*MuiStyle.intWidth/4, false, 35);
		// The version field is display-only; setMuiDisable keeps it inactive.
		txt_cameraVersion.setTip(msgs, mesgId + "  " + mesgManual);

// Create the list inputs and assign the resource string

// Gain
		ni_gaingang = new MuiNumInput(this, msgs, "Gain Gang",
			null,
			new RefDblVar(initialState.gaingang),
			new MoiConstraintDbl(0.0, 36.0),
			new MoiStrDbl(102, 3, MuiStyle.intWidth),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		// All three gain inputs start with a 0..36 dB range. setMuiConstraints replaces it with
		// 0..18 dB while extended gain is off.
		ni_gain0 = new MuiNumInput(this, msgs, "Gain Left",
			null,
			new RefDblVar(initialState.gain[0]),
			new MoiConstraintDbl(0.0, 36.0),
			new MoiStrDbl(102, 3, MuiStyle.intWidth),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_gain1 = new MuiNumInput(this, msgs, "Gain Right",
			null,
			new RefDblVar(initialState.gain[1]),
			new MoiConstraintDbl(0.0, 36.0),
			new MoiStrDbl(102, 3, MuiStyle.intWidth),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_gaingang.setUnits(msgs, "dB");
		ni_gain0.setUnits(msgs, "dB");
		ni_gain1.setUnits(msgs, "dB");
		ni_gaingang.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_gain0.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_gain1.setTip(msgs, mesgMode + "  " + mesgManual);

		// Bound to extGain. It is laid out on the Gain card only for the 5005 models; the 5000
		// keeps extGain at 0 from the constructor.
		on_extGain = new MuiOnInput(this, new RefIntVar(initialState.extGain),
			-1, 1, msgs, "Extended Gain", true, true, 48);
		on_extGain.setTip(msgs, mesgMode + "  " + mesgManual);

		// Item values are the codes camUploadState maps to IMG-WIZE (0x0108 to 2, 0x010A to 1,
		// 0x010C to 0, 0x0408 to 3), and parseRMEM maps them back. 0x0408 also gates the colour
		// corrections and the one-tap rule.
		lst_bits = new MuiListInput(this, new RefIntVar(initialState.bits),
			msgs, "Data Width", MuiStyle.intWidth, true, 0);
		// The two item sets are exclusive because is5005 and is5005CR cannot both be true. With no
		// model flag set, the list gets no items.
		if (is5000 || is5005) {
			lst_bits.addItem(msgs, "8 bits", 0x0108);
			lst_bits.addItem(msgs, "10 bits", 0x010A);
			lst_bits.addItem(msgs, "12 bits", 0x010C);
		}
		if (is5005CR) {
			lst_bits.addItem(msgs, "8 bit Bayer", 0x0108);
			lst_bits.addItem(msgs, "10 bit Bayer", 0x010A);
			lst_bits.addItem(msgs, "12 bit Bayer", 0x010C);
			lst_bits.addItem(msgs, "24 bit RGB", 0x0408);
		}

		lst_bits.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_bits.fixVar();

		// Pedestal inputs hold raw integers, sent unchanged with PEDESTAL-L and PEDESTAL-R.
		ni_pedestalgang = new MuiNumInput(this, msgs, "Pedestal Gang",
			null,
			new RefIntVar(initialState.pedestalgang),
			new MoiConstraintLong(0, 1023),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		ni_pedestal0 = new MuiNumInput(this, msgs, "Pedestal Left",
			null,
			new RefIntVar(initialState.pedestal[0]),
			new MoiConstraintLong(0, 1023),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_pedestal1 = new MuiNumInput(this, msgs, "Pedestal Right",
			null,
			new RefIntVar(initialState.pedestal[1]),
			new MoiConstraintLong(0, 1023),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_pedestalgang.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_pedestal0.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_pedestal1.setTip(msgs, mesgMode + "  " + mesgManual);

// Modes
		lst_normalShutter = new MuiListInput(this, new RefIntVar(initialState.normalShutter),
			msgs, "Shutter", null, MuiStyle.intWidth, true, 0);
		// Item values are the preset codes sent as 'SHUTTER n'. Display order differs from code
		// order, so 0x0B..0x0E come after 0x0A. setStateConstraints bars 0x01, 0x02 and 0x0B..0x0E
		// while partial scan is on.
		lst_normalShutter.addItem(msgs, "Off", 0x00);
		lst_normalShutter.addItem(msgs, "1/15", 0x01);
		lst_normalShutter.addItem(msgs, "1/30", 0x02);
		lst_normalShutter.addItem(msgs, "1/100", 0x03);
		lst_normalShutter.addItem(msgs, "1/120", 0x04);
		lst_normalShutter.addItem(msgs, "1/250", 0x05);
		lst_normalShutter.addItem(msgs, "1/500", 0x06);
		lst_normalShutter.addItem(msgs, "1/1000", 0x07);
		lst_normalShutter.addItem(msgs, "1/2000", 0x08);
		lst_normalShutter.addItem(msgs, "1/5000", 0x09);
		lst_normalShutter.addItem(msgs, "1/10000", 0x0A);
		lst_normalShutter.addItem(msgs, "1/7.5", 0x0B);
		lst_normalShutter.addItem(msgs, "1/2", 0x0C);
		lst_normalShutter.addItem(msgs, "1 sec", 0x0D);
		lst_normalShutter.addItem(msgs, "2 sec", 0x0E);
		lst_normalShutter.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_normalShutter.fixVar();

		// Normal is 0x006E, and the two trigger modes use IntX.CC(120, 101) and IntX.CC(120, 112).
		// The same constants are compared in setMuiDisable, setStateConstraints, camUploadState
		// and parseRMEM, so a change here must be made in all of them.
		lst_videoMode = new MuiListInput(this, new RefIntVar(initialState.videoMode),
			msgs, "Trigger Mode", MuiStyle.intWidth, true, 0);
		lst_videoMode.addItem(msgs, "Normal", 0x006E);
		lst_videoMode.addItem(msgs, "Ext Trigger Edge", IntX.CC(120, 101));
		lst_videoMode.addItem(msgs, "Ext Trigger Width", IntX.CC(120, 112));
		lst_videoMode.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_videoMode.fixVar();

		lst_trigPolarity = new MuiListInput(this, new RefIntVar(initialState.trigPolarity),
			msgs, "Trigger Polarity", MuiStyle.intWidth, true, 0);
		// Stored as the character codes of '+' and '-'. The upload sends '-' as 0 and anything
		// else as 1, and parseRMEM maps 0 and 1 back.
		lst_trigPolarity.addItem(msgs, "Positive", '+');
		lst_trigPolarity.addItem(msgs, "Negative", '-');
		lst_trigPolarity.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_trigPolarity.fixVar();

		// Overlap is laid out and sent only on the 5005 models, as TRG-OVLP with the raw 0 or 1.
		lst_trigOverlap = new MuiListInput(this, new RefIntVar(initialState.trigOverlap),
			msgs, "Trigger Overlap", MuiStyle.intWidth, true, 0);
		lst_trigOverlap.addItem(msgs, "Off", 0);
		lst_trigOverlap.addItem(msgs, "On", 1);
		lst_trigOverlap.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_trigOverlap.fixVar();

		// One state field serves both labels. The upload sends it as COLORBAR on the 5005CR and as
		// GRAYSCALE on the 5000 and 5005.
		lst_testpattern = new MuiListInput(this, new RefIntVar(initialState.testpattern),
			msgs, (is5005CR ? "Color Bar Output" : "Grayscale Output"), MuiStyle.intWidth, 
			true, 0);
		lst_testpattern.addItem(msgs, "Disabled", 0);
		lst_testpattern.addItem(msgs, "Enabled", 1);
		lst_testpattern.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_testpattern.fixVar();

// Connectors
		lst_trigsignal = new MuiListInput(this, new RefIntVar(initialState.trigsignal),
			msgs, "Trigger Signal", MuiStyle.intWidth, true, 0);
		// Stored as 'c' or 'd'. The upload sends 'c' as EXTTRG 0 and anything else as 1.
		lst_trigsignal.addItem(msgs, "Camera Link", 'c');
		lst_trigsignal.addItem(msgs, "DC Connector", 'd');
		lst_trigsignal.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_trigsignal.fixVar();

		// Values 0..2 go to the camera unchanged as WEN-STRB.
		lst_dc12signal = new MuiListInput(this, new RefIntVar(initialState.dc12signal),
			msgs, "DC12Pin Signal", MuiStyle.intWidth, true, 0);
		lst_dc12signal.addItem(msgs, "GND", 0);
		lst_dc12signal.addItem(msgs, "DVAL Output", 1);
		lst_dc12signal.addItem(msgs, "EXPOSURE Output", 2);
		lst_dc12signal.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_dc12signal.fixVar();

// Preset buttons
		btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, msgs, "Set Factory Defaults");
		// Preset button 0 leads to camPreset, which sends INIT before the base class continues.
		btn_camPresets[0].setTip(msgs, mesgMode + "  " + mesgManual);

// Misc
		lst_binning = new MuiListInput(this, new RefIntVar(initialState.binning),
			msgs, "Binning", MuiStyle.intWidth, true, 0);
		// 0x0101 means no binning. The constraints and the upload treat any other value as binned
		// and send BINNING 1.
		lst_binning.addItem(msgs, "1 \u00D7 1", 0x0101);
		lst_binning.addItem(msgs, "1 \u00D7 2", 0x0102);
		lst_binning.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_binning.fixVar();

		// The 'On' value differs by model: 1 on the 5000 and 5 on the 5005 models, matching the
		// mode number sent in 'PARTIAL 1' and 'PARTIAL 5'. Other code tests it only for nonzero.
		lst_partialscan = new MuiListInput(this, new RefIntVar(initialState.partialscan),
			msgs, "Partial Scan", MuiStyle.intWidth, true, 0);
		lst_partialscan.addItem(msgs, "Off", 0);
		if (is5000)
			lst_partialscan.addItem(msgs, "On", 1);
		if (is5005 || is5005CR)
			lst_partialscan.addItem(msgs, "On", 5);
		lst_partialscan.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_partialscan.fixVar();

		// Start and block count each range 0..15; setStateConstraints further limits their sum.
		ni_partialstart = new MuiNumInput(this, msgs, "Readout Start Block",
			null,
			new RefIntVar(initialState.partialstart),
			new MoiConstraintLong(0, 15),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_partialstart.setTip(msgs, mesgMode + "  " + mesgManual);

		ni_partialblocks = new MuiNumInput(this, msgs, "Readout Blocks",
			null,
			new RefIntVar(initialState.partialblocks),
			new MoiConstraintLong(0, 15),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_partialblocks.setTip(msgs, mesgMode + "  " + mesgManual);

// Process
		lst_edgefiltermode = new MuiListInput(this, new RefIntVar(initialState.edgefiltermode),
			msgs, "Edge Filter", MuiStyle.intWidth, true, 0);
		// Edge filter mode values 0..2 are sent unchanged as DTL-MODE.
		lst_edgefiltermode.addItem(msgs, "Off", 0);
		lst_edgefiltermode.addItem(msgs, "Edge Detection", 1);
		lst_edgefiltermode.addItem(msgs, "Edge Emphasis", 2);
		lst_edgefiltermode.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_edgefiltermode.fixVar();

		lst_binarizationmode = new MuiListInput(this, new RefIntVar(initialState.binarizationmode),
			msgs, "Binarization", MuiStyle.intWidth, true, 0);
		lst_binarizationmode.addItem(msgs, "Off", 0);
		lst_binarizationmode.addItem(msgs, "On", 1);
		lst_binarizationmode.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_binarizationmode.fixVar();

		ni_edgefilterfactor = new MuiNumInput(this, msgs, "Edge Filter Factor",
			null,
			new RefIntVar(initialState.edgefilterfactor),
			new MoiConstraintLong(0, 15),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_edgefilterfactor.setTip(msgs, mesgMode + "  " + mesgManual);

		// Threshold 240..3900, sent only while binarization is on.
		ni_binarizationfactor = new MuiNumInput(this, msgs, "Binarization Threshold",
			null,
			new RefIntVar(initialState.binarizationfactor),
			new MoiConstraintLong(240, 3900),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_binarizationfactor.setTip(msgs, mesgMode + "  " + mesgManual);

		lst_gammamode = new MuiListInput(this, new RefIntVar(initialState.gammamode),
			msgs, "Gamma Mode", MuiStyle.intWidth, true, 0);
		lst_gammamode.addItem(msgs, "Off", 0);
		// 5-point gamma is value 4, the same number sent with GAMMA-MODE.
		lst_gammamode.addItem(msgs, "5 Point", 4);
		lst_gammamode.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_gammamode.fixVar();

		ni_gamma256factor = new MuiNumInput(this, msgs, "Gamma Factor @256",
			null,
			new RefIntVar(initialState.gamma256factor),
			new MoiConstraintLong(1, 5),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

		ni_gamma512factor = new MuiNumInput(this, msgs, "Gamma Factor @512",
			null,
			new RefIntVar(initialState.gamma512factor),
			new MoiConstraintLong(1, 5),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

		ni_gamma1024factor = new MuiNumInput(this, msgs, "Gamma Factor @1024",
			null,
			new RefIntVar(initialState.gamma1024factor),
			new MoiConstraintLong(1, 5),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

		ni_gamma2048factor = new MuiNumInput(this, msgs, "Gamma Factor @2048",
			null,
			new RefIntVar(initialState.gamma2048factor),
			new MoiConstraintLong(1, 5),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

		ni_gamma3072factor = new MuiNumInput(this, msgs, "Gamma Factor @3072",
			null,
			new RefIntVar(initialState.gamma3072factor),
			new MoiConstraintLong(1, 5),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

		ni_gamma256factor.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_gamma512factor.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_gamma1024factor.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_gamma2048factor.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_gamma3072factor.setTip(msgs, mesgMode + "  " + mesgManual);

// DSP
		lst_dspgains = new MuiListInput(this, new RefIntVar(initialState.dspgains),
			msgs, "DSP Gain", MuiStyle.intWidth, true, 0);
		lst_dspgains.addItem(msgs, "Off", 0);
		lst_dspgains.addItem(msgs, "On", 1);
		lst_dspgains.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_dspgains.fixVar();

		lst_dsppedestals = new MuiListInput(this, new RefIntVar(initialState.dsppedestals),
			msgs, "DSP Pedestal", MuiStyle.intWidth, true, 0);
		lst_dsppedestals.addItem(msgs, "Off", 0);
		lst_dsppedestals.addItem(msgs, "On", 1);
		lst_dsppedestals.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_dsppedestals.fixVar();

		// DSP gain step (0..128) and pedestal (0..255) are sent only while their on/off list is
		// nonzero.
		ni_dspgain = new MuiNumInput(this, msgs, "DSP Gain",
			null,
			new RefIntVar(initialState.dspgain),
			new MoiConstraintLong(0, 128),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_dspgain.setTip(msgs, mesgMode + "  " + mesgManual);

		ni_dsppedestal = new MuiNumInput(this, msgs, "DSP Pedestal",
			null,
			new RefIntVar(initialState.dsppedestal),
			new MoiConstraintLong(0, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_dsppedestal.setTip(msgs, mesgMode + "  " + mesgManual);

		// The mode is 0, 'a' or 'm' as character codes. The camera reports two separate flags
		// instead, and parseRMEM folds them into this one value.
		lst_dspclampmode = new MuiListInput(this, new RefIntVar(initialState.dspclampmode),
			msgs, "DSP Clamp Mode", MuiStyle.intWidth, true, 0);
		lst_dspclampmode.addItem(msgs, "Off", 0);
		lst_dspclampmode.addItem(msgs, "Auto", 'a');
		lst_dspclampmode.addItem(msgs, "Manual", 'm');
		lst_dspclampmode.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_dspclampmode.fixVar();

		ni_dspclampautolevel = new MuiNumInput(this, msgs, "DSP Clamp Convergence",
			"DSP Clamp Convergence Threshold",
			new RefIntVar(initialState.dspclampautolevel),
			new MoiConstraintLong(0, 65535),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_dspclampautolevel.setTip(msgs, mesgMode + "  " + mesgManual);

		ni_dspclampautocoef = new MuiNumInput(this, msgs, "DSP Clamp Correlation",
			"DSP Clamp Correlation Factor",
			new RefIntVar(initialState.dspclampautocoef),
			new MoiConstraintLong(0, 4095),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_dspclampautocoef.setTip(msgs, mesgMode + "  " + mesgManual);

		// The gang has its own wire command (DCLAMP 1 followed by the gang) besides the two side
		// commands.
		ni_dspclampgang = new MuiNumInput(this, msgs, "DSP Clamp Gang",
			null,
			new RefIntVar(initialState.dspclampgang),
			new MoiConstraintLong(-255, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		ni_dspclamp0 = new MuiNumInput(this, msgs, "DSP Clamp Left",
			null,
			new RefIntVar(initialState.dspclamp[0]),
			new MoiConstraintLong(-255, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_dspclamp1 = new MuiNumInput(this, msgs, "DSP Clamp Right",
			null,
			new RefIntVar(initialState.dspclamp[1]),
			new MoiConstraintLong(-255, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_dspclampgang.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_dspclamp0.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_dspclamp1.setTip(msgs, mesgMode + "  " + mesgManual);

// Filter
		lst_filtermode = new MuiListInput(this, new RefIntVar(initialState.filtermode),
			msgs, "Filter Mode", MuiStyle.intWidth, true, 0);
		lst_filtermode.addItem(msgs, "Off", 0);
		// Filter modes 0, 'f' and 't' map to FILTER-MODE 0, 1 and 2 in the upload, and back again
		// in parseRMEM.
		lst_filtermode.addItem(msgs, "Factors", 'f');
		lst_filtermode.addItem(msgs, "Table #", 't');
		lst_filtermode.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_filtermode.fixVar();

		// Table numbers 1..6 are sent unchanged with FILTER when the mode is 't'.
		lst_filtertable = new MuiListInput(this, new RefIntVar(initialState.filtertable),
			msgs, "Filter Table", MuiStyle.intWidth, true, 0);
		lst_filtertable.addItem(msgs, "1", 1);
		lst_filtertable.addItem(msgs, "2", 2);
		lst_filtertable.addItem(msgs, "3", 3);
		lst_filtertable.addItem(msgs, "4", 4);
		lst_filtertable.addItem(msgs, "5", 5);
		lst_filtertable.addItem(msgs, "6", 6);
		lst_filtertable.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_filtertable.fixVar();

		for (int j = 0; j < ni_filtercoef.length; j++) {
			// Coefficients range -10..10 in steps of 0.1; the label is built from the row-major
			// index.
			ni_filtercoef[j] = new MuiNumInput(this, msgs, "Filter Factor " + (j/3+1) + (j%3+1),
				null,
				new RefDblVar(initialState.filtercoef[j]),
				new MoiConstraintDbl(-10.0, 10.0),
				new MoiStrDbl(102, 3, MuiStyle.intWidth),
				new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
			ni_filtercoef[j].setTip(msgs, mesgMode + "  " + mesgManual);
		}

// Misc
		lst_datatap = new MuiListInput(this, new RefIntVar(initialState.datatap),
			msgs, "Output Data Tap", MuiStyle.intWidth, true, 0);
		// Tap values 1 and 2 are sent as IMG-TAP 0 and 1. The constructor forces the 5000 to 1,
		// and the 5000 layout leaves this list out.
		lst_datatap.addItem(msgs, "80 MHz 1 Tap", 1);
		lst_datatap.addItem(msgs, "40 MHz 2 Tap", 2);
		lst_datatap.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_datatap.fixVar();

		lst_wbMode = new MuiListInput(this, new RefIntVar(initialState.wbMode),
			msgs, "WB Mode", MuiStyle.intWidth, true, 0);
		// Values 0..3 go to WBMODE unchanged. One Push (4) is sent as 3, and it is also the mode
		// that enables the One Push button.
		lst_wbMode.addItem(msgs, "3200K", 0);
		lst_wbMode.addItem(msgs, "5600K", 1);
		lst_wbMode.addItem(msgs, "6500K", 2);
		lst_wbMode.addItem(msgs, "Manual", 3);
		lst_wbMode.addItem(msgs, "One Push", 4);
		lst_wbMode.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_wbMode.fixVar();

// Command buttons
		btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, 
			msgs, "One Push AWB", 0, 0x8040);
		// Command button 0 leads to camCommand, which sends AUTOWB 0.
		btn_camCommand[0].setTip(msgs, mesgMode + "  " + mesgManual);

		// The upper limit 15.9921875 equals 2047/128, so the multiply-by-128 rounding in
		// camUploadState sends at most 2047.
		ni_wbGainR0 = new MuiNumInput(this, msgs, "WB Red Gain Left",
			null,
			new RefDblVar(initialState.wbGainR[0]),
			new MoiConstraintDbl(0.0, 15.9921875),
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
		ni_wbGainR1 = new MuiNumInput(this, msgs, "WB Red Gain Right",
			null,
			new RefDblVar(initialState.wbGainR[1]),
			new MoiConstraintDbl(0.0, 15.9921875),
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
		ni_wbGainG0 = new MuiNumInput(this, msgs, "WB Grn Gain Left",
			null,
			new RefDblVar(initialState.wbGainG[0]),
			new MoiConstraintDbl(0.0, 15.9921875),
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
		ni_wbGainG1 = new MuiNumInput(this, msgs, "WB Grn Gain Right",
			null,
			new RefDblVar(initialState.wbGainG[1]),
			new MoiConstraintDbl(0.0, 15.9921875),
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
		ni_wbGainB0 = new MuiNumInput(this, msgs, "WB Blue Gain Left",
			null,
			new RefDblVar(initialState.wbGainB[0]),
			new MoiConstraintDbl(0.0, 15.9921875),
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
		ni_wbGainB1 = new MuiNumInput(this, msgs, "WB Blue Gain Right",
			null,
			new RefDblVar(initialState.wbGainB[1]),
			new MoiConstraintDbl(0.0, 15.9921875),
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);

		ni_wbGainR0.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_wbGainR1.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_wbGainG0.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_wbGainG1.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_wbGainB0.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_wbGainB1.setTip(msgs, mesgMode + "  " + mesgManual);
		
		lst_pixelGain = new MuiListInput(this, new RefIntVar(initialState.pixelGain),
			msgs, "Pixel Gain Mode", MuiStyle.intWidth, true, 0);
		lst_pixelGain.addItem(msgs, "Off", 0);
		lst_pixelGain.addItem(msgs, "On", 1);
		lst_pixelGain.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_pixelGain.fixVar();
		
		// Flip is laid out for both 5005 models but is enabled and sent only on the plain 5005.
		lst_flipOutput = new MuiListInput(this, new RefIntVar(initialState.flipOutput),
			msgs, "Flip Output", MuiStyle.intWidth, true, 0);
		lst_flipOutput.addItem(msgs, "Off", 0);
		lst_flipOutput.addItem(msgs, "On", 1);
		lst_flipOutput.setTip(msgs, mesgMode + "  " + mesgManual);
		lst_flipOutput.fixVar();
		
		ni_afCorrectR = new MuiNumInput(this, msgs, "Red Correction",
			null,
			new RefIntVar(initialState.afCorrectR),
			new MoiConstraintLong(-255, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_afCorrectG = new MuiNumInput(this, msgs, "Green Correction",
			null,
			new RefIntVar(initialState.afCorrectG),
			new MoiConstraintLong(-255, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_afCorrectB = new MuiNumInput(this, msgs, "Blue Correction",
			null,
			new RefIntVar(initialState.afCorrectB),
			new MoiConstraintLong(-255, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_afCorrectR.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_afCorrectG.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_afCorrectB.setTip(msgs, mesgMode + "  " + mesgManual);

		// Shutter time in seconds, from 0.00005 to 60000, shown through MoiStrDblTime.
		// camUploadState splits it into whole milliseconds and sixtieths of a millisecond.
		ni_shutter = new MuiNumInput(this, msgs, "Shutter",
			"Arbitrary Shutter",
			new RefDblVar(initialState.shutter),
			new MoiConstraintDblTime(.000050, 60000),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
			new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
		ni_shutter.setTip(msgs, mesgMode + "  " + mesgManual);

// AOI
		ni_aoiTop = new MuiNumInput(this, msgs, "AOI Top",
			null,
			new RefIntVar(initialState.aoiTop),
			new MoiConstraintLongMod(0, initialState.MAXHEIGHT - initialState.MODHEIGHT, initialState.MODHEIGHT),
			new MoiStrLong(10),
			new MoiIncDecLong(initialState.MODHEIGHT), MuiStyle.intWidth, -1069481984);

		// Top is limited to 0..MAXHEIGHT−MODHEIGHT and height to MODHEIGHT..MAXHEIGHT, both
		// stepping by MODHEIGHT. setStateConstraints also keeps top plus height within MAXHEIGHT.
		ni_aoiHeight = new MuiNumInput(this, msgs, "AOI Height",
			null,
			new RefIntVar(initialState.aoiHeight),
			new MoiConstraintLongMod(initialState.MODHEIGHT, initialState.MAXHEIGHT, initialState.MODHEIGHT),
			new MoiStrLong(10),
			new MoiIncDecLong(initialState.MODHEIGHT), MuiStyle.intWidth, -1069481984);

		ni_aoiTop.setTip(msgs, mesgMode + "  " + mesgManual);
		ni_aoiHeight.setTip(msgs, mesgMode + "  " + mesgManual);

// Read the inputs back into the state
		getMuiInput(initialState, null);

// Ports page
 		MuiPanel pan_port = new MuiPanel(new GridBagLayout());
 		// getMuiInput has just copied every widget value back into initialState, so the state
 		// matches what the lists kept. The rest of the constructor only assembles panels, and this
 		// page uses the inherited port widgets.
 		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
 		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
 		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
 		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
 		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
 		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

// Create the Shutter tab panel
		MuiPanel pan_shutterorm = new MuiPanel(new GridBagLayout());
		// The Shutter panel is not a card; it sits in the flipper below the cards.
		AwtX.gridBagAdd(pan_shutterorm, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			lst_normalShutter);

// Create the Mode tab panel
		MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			lst_videoMode);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			lst_trigPolarity);
		// Overlap is shown only for the 5005 models, matching the TRG-OVLP gate in camUploadState.
		if (is5005 || is5005CR) {
			AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				lst_trigOverlap);
		}

// Create the Gain tab panel
		MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_gaingang);
		// Each gang input also gets its scroll pot, placed directly under it and stretched across
		// the row.
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_pedestalgang);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_pedestalgang.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_gain0);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_gain1);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_pedestal0);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_pedestal1);
		// Extended gain is offered only on the 5005 models.
		if (is5005 || is5005CR) {
			AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				on_extGain);
		}

// Create the DSP tab panel
		MuiPanel pan_dsp = new MuiPanel(new GridBagLayout());
		// DSP gain is left out on the 5005CR. The constructor zeroed its switch there, and DG
		// parsing skips its fields.
		if (is5000 || is5005) {
			AwtX.gridBagAdd(pan_dsp, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				lst_dspgains);
			AwtX.gridBagAdd(pan_dsp, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_dspgain);
		}
		AwtX.gridBagAdd(pan_dsp, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			lst_dsppedestals);
		AwtX.gridBagAdd(pan_dsp, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_dsppedestal);
		AwtX.gridBagAdd(pan_dsp, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			lst_dspclampmode);
		AwtX.gridBagAdd(pan_dsp, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_dspclampautolevel);
		// The auto clamp coefficient appears only on the 5005 models, matching ADC-COEF in the
		// upload.
		if (is5005 || is5005CR) {
			AwtX.gridBagAdd(pan_dsp, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_dspclampautocoef);
		}
		AwtX.gridBagAdd(pan_dsp, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_dspclampgang);
		AwtX.gridBagAdd(pan_dsp, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_dspclamp0);
		AwtX.gridBagAdd(pan_dsp, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_dspclamp1);

// Create Process panel
		MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
		// pan_aoi is the Process card (edge filter, binarization and gamma). Edge filter and
		// binarization are added only for the 5000 and 5005.
		if (is5000 || is5005) {
			AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				lst_edgefiltermode);
			AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_edgefilterfactor);
			AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				lst_binarizationmode);
			AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_binarizationfactor);
		}
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			lst_gammamode);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_gamma256factor);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_gamma512factor);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_gamma1024factor);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_gamma2048factor);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			ni_gamma3072factor);

// Create Filter panel
		MuiPanel pan_filter = new MuiPanel(new GridBagLayout());
		// The Filter panel is filled, and added as a card, only for the 5000 and 5005.
		if (is5000 || is5005) {
			AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				lst_filtermode);
			AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				lst_filtertable);
			AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_filtercoef[0]);
			AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_filtercoef[1]);
			AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_filtercoef[2]);
			AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_filtercoef[3]);
			AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_filtercoef[4]);
			AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_filtercoef[5]);
			AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_filtercoef[6]);
			AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_filtercoef[7]);
			AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_filtercoef[8]);
		}

// Create White Balance panel
		MuiPanel pan_white = new MuiPanel(new GridBagLayout());
		// This panel becomes the White card only on the 5005CR.
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, lst_pixelGain);
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, lst_wbMode);
		// Extra vertical insets set the One Push button and the gain block apart.
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_wbGainR0, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_wbGainR1);
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_wbGainG0);
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_wbGainG1);
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_wbGainB0);
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_wbGainB1);
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_afCorrectR);
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_afCorrectG);
		AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_afCorrectB);

// Create AOI & Readout panel
		MuiPanel pan_aoiv = new MuiPanel(new GridBagLayout());

		// pan_aoiv is the AOI & Readout card.
		AwtX.gridBagAdd(pan_aoiv, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			lst_bits);
		if (is5005 || is5005CR) {
			AwtX.gridBagAdd(pan_aoiv, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				lst_datatap);
		}
		// Binning is hidden on the 5005CR, whose binning was forced to 1 × 1.
		if (is5000 || is5005) {
			AwtX.gridBagAdd(pan_aoiv, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				lst_binning);
		}
		AwtX.gridBagAdd(pan_aoiv, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
			lst_partialscan);
		// The 5000 uses block start and count, while the 5005 models use top and height. The other
		// pair's widgets are built but not laid out.
		if (is5000) {
			AwtX.gridBagAdd(pan_aoiv, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_partialstart);
			AwtX.gridBagAdd(pan_aoiv, 0, -1, 1, 1, 1d, 0d, GridBagConstraints.EAST,
				ni_partialblocks);
		}
		if (is5005 || is5005CR) {
			AwtX.gridBagAdd(pan_aoiv, 0, -1, 2, 1, 1d, 0d, GridBagConstraints.EAST, ni_aoiTop);
			AwtX.gridBagAdd(pan_aoiv, 0, -1, 2, 1, 1d, 0d, GridBagConstraints.EAST, ni_aoiHeight);

		}

// Create Misc panel
		MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_trigsignal);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_testpattern);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_dc12signal);
		if (is5005 || is5005CR) {
			AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_flipOutput);
		}
		// btn_save and btn_load may be null, so each is added only when present.
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0],
			MuiStyle.getScaledVerticalInsets());
		if (btn_save != null)
			AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

// Info panel
		MuiPanel pan_info = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_cameraVersion);

// Add cards to card holder
		card = new MuiCard(this, 589824);
		// Card order is the tab order. The model flags keep the Filt card for the 5000 and 5005
		// only, and add the White card only on the 5005CR.
		card.addCard(msgs, "Port", "CamPort", pan_port, "Communication");
		card.addCard(msgs, "Gain", "CamGain", pan_gain, "Gain & Offset");
		card.addCard(msgs, "Mode", "CamMode", pan_mode, "Video Mode");
		card.addCard(msgs, "AOI", "CamAOI", pan_aoiv, "Area of Interest & Readout");
		if (is5000 || is5005)
			card.addCard(msgs, "Filt", "CamFilt", pan_filter, "Filter");
		card.addCard(msgs, "Proc", "CamProc", pan_aoi, "Process");
		card.addCard(msgs, "DSP", "CamDSP", pan_dsp, "DSP");
		if (is5005CR)
			card.addCard(msgs, "White", "CamWhite", pan_white, "White Balance");
		card.addCard(msgs, "Misc", "CamMisc", pan_misc, "Miscellaneous");
		card.addCard(msgs, "Info", "CamInfo", pan_info, "Information");

// Create flipper panels
		flp_panexp = new MuiFlip();
		// Flip page false is an empty panel for the Port card, and page true is the Shutter box.
		// setMuiDisable and showAndTell switch between them.
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(msgs, "Shutter", pan_shutterorm, 3407872, 0.5d));

// Build the layout
		swingSetLayout(new BorderLayout());
		// Cards go north, the shutter flipper in the centre and the inherited status panel south.
		// When flags contains NOSHOWANDTELL the port is not opened here; showAndTell does that.
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

// Fill in States
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	/**
	 * Refreshes enablement from the current state and opens the port. If the channel is then open
	 * or offline while the Port card is showing, it switches to the Gain card and shows the
	 * shutter box.
	 */
	public void showAndTell() {
		// Show/hide button enablings
		setMuiDisable(state);

// Open the port
		rs232open(true);

// Activate the gain tab if the channel is open
		try {
			// Card name lookups can throw IllegalArgumentException, which is swallowed so the
			// display stays as it was.
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {}

	}

	/**
	 * Snaps the shutter flipper first, then each card by index starting at 1. The endless loop
	 * ends only when getCardComponent throws IllegalArgumentException past the last card.
	 */
	@Override
	protected void harvestCameraSettings(RefString rs, Object[] params) {

// Get from shutter
		snapSettings(rs, params, flp_panexp);

// Get from all tab cards
		try {for (int j = 1; true; j++)
			snapSettings(rs, params, card.getCardComponent(j));
		} catch (IllegalArgumentException e) {}
	}

	/**
	 * Adjusts widget limits that depend on other settings. It runs on a full pass (moiSource null)
	 * or an extended-gain change, then defers to the base class.
	 */
	@Override
	protected void setMuiConstraints(Object moiSource,
		CameraState state)
	{
		SonyXCL5000State sonyState = (SonyXCL5000State)state;
		
		if (moiSource == null || moiSource == on_extGain) {
			// The ceiling is 36 dB with extended gain and 18 dB without; the new limits go to all
			// three gain inputs.
			double hiGain = sonyState.extGain == 1 ? 36.0 : 18.0;
			
			// Set the limiting values for gain
			ni_gaingang.setConstraintsAndFix(new MoiConstraintDbl(0.0, hiGain));
			ni_gain0.setConstraintsAndFix(new MoiConstraintDbl(0.0, hiGain));
			ni_gain1.setConstraintsAndFix(new MoiConstraintDbl(0.0, hiGain));

			// Channel gains are clamped into 0..hiGain and the gang is recomputed. Turning
			// extended gain off with gains of 24 and 12 dB leaves 18 and 12.
			sonyState.gain[0] = Math.min(hiGain, Math.max(0.0, sonyState.gain[0]));
			sonyState.gain[1] = Math.min(hiGain, Math.max(0.0, sonyState.gain[1]));
			sonyState.gaingang = DoubleX.setGangValuesAsMin(sonyState.gaingang, 
				sonyState.gain, 0.0, hiGain, false);
		}
		super.setMuiConstraints(moiSource, sonyState);
	}

	/**
	 * Enables or disables each widget from the channel state and from the settings it depends on.
	 * A widget stays off when the channel is neither open nor offline.
	 */
	@Override
	protected void setMuiDisable(CameraState state) {
		SonyXCL5000State sonyState = (SonyXCL5000State) state;

		// up is true when the channel is open or the panel runs offline; every rule below starts
		// from it.
		boolean up = isChannelOpenOrOffline();
		isChannelOpen();

// Ports page
		txt_cameraVersion.setActive(false, up ? 3 : 0);

		lst_binning.setActive(up, 0);
		
		lst_trigsignal.setActive(up, 0);
		lst_dc12signal.setActive(up, 0);
		lst_testpattern.setActive(up, 0);

// Gain page
		ni_gain0.setActive(up, 0);
		// Gain and pedestal inputs depend only on the channel.
		ni_gain1.setActive(up, 0);
		ni_gaingang.setActive(up, 0);
		
		on_extGain.setActive(up, 0);

		ni_pedestal0.setActive(up, 0);
		ni_pedestal1.setActive(up, 0);
		ni_pedestalgang.setActive(up, 0);

// AOI
		ni_aoiTop.setActive(up && sonyState.partialscan != 0, 0);
		// AOI inputs are active only while partial scan is on.
		ni_aoiHeight.setActive(up && sonyState.partialscan != 0, 0);

// DSP
		ni_dspclamp0.setActive(up && sonyState.dspclampmode == 'm', 0);
		// Clamp values can be edited only in manual clamp mode.
		ni_dspclamp1.setActive(up && sonyState.dspclampmode == 'm', 0);
		ni_dspclampgang.setActive(up && sonyState.dspclampmode == 'm', 0);

// Modes
		lst_bits.setActive(up, 0);
		lst_datatap.setActive(up, 0);

		// The preset shutter is usable in normal and edge-trigger modes. In width-trigger mode
		// camUploadState sends no SHUTTER.
		lst_normalShutter.setActive(up &&
			(sonyState.videoMode == 0x006E || sonyState.videoMode == IntX.CC(120, 101)),
				0);
		// The arbitrary shutter needs normal mode and the preset code 0x0F.
		ni_shutter.setActive(up && sonyState.videoMode == 0x006E && sonyState.normalShutter == 0x0F, 0);

		lst_videoMode.setActive(up, 0);
		// Polarity and overlap matter only in the trigger modes.
		lst_trigPolarity.setActive(up && sonyState.videoMode != 0x006E, 0);
		lst_trigOverlap.setActive(up && sonyState.videoMode != 0x006E, 0);

		lst_partialscan.setActive(up, 0);
		ni_partialstart.setActive(up && sonyState.partialscan != 0, 0);
		ni_partialblocks.setActive(up && sonyState.partialscan != 0, 0);

// Process page
		lst_edgefiltermode.setActive(up, 0);
		// Each factor input follows its mode list: a nonzero edge filter or binarization mode,
		// gamma mode 4, or a nonzero DSP gain or pedestal switch.
		ni_edgefilterfactor.setActive(up && sonyState.edgefiltermode != 0, 0);

		lst_binarizationmode.setActive(up, 0);
		ni_binarizationfactor.setActive(up && sonyState.binarizationmode != 0, 0);

		lst_gammamode.setActive(up, 0);
		ni_gamma256factor.setActive(up && sonyState.gammamode == 0x04, 0);
		ni_gamma512factor.setActive(up && sonyState.gammamode == 0x04, 0);
		ni_gamma1024factor.setActive(up && sonyState.gammamode == 0x04, 0);
		ni_gamma2048factor.setActive(up && sonyState.gammamode == 0x04, 0);
		ni_gamma3072factor.setActive(up && sonyState.gammamode == 0x04, 0);

// DSP
		lst_dspgains.setActive(up, 0);
		lst_dsppedestals.setActive(up, 0);
		ni_dspgain.setActive(up && sonyState.dspgains != 0, 0);
		ni_dsppedestal.setActive(up && sonyState.dsppedestals != 0, 0);
		lst_dspclampmode.setActive(up, 0);
		// Auto level and coefficient apply in auto clamp mode ('a').
		ni_dspclampautolevel.setActive(up && sonyState.dspclampmode == 'a', 0);
		ni_dspclampautocoef.setActive(up && sonyState.dspclampmode == 'a', 0);

// Filter
		lst_filtermode.setActive(up, 0);
		// The table choice needs mode 't'; the coefficient inputs further down need mode 'f'.
		lst_filtertable.setActive(up && sonyState.filtermode == 't', 0);

// Misc
		lst_flipOutput.setActive(up && is5005, 0);
		
// White Balance
		lst_wbMode.setActive(up && is5005CR, 0);
		// White balance is enabled only on the 5005CR, and the side gains also need manual mode 3.
		// The One Push button below also needs mode 4 and normal video mode. Flip output above is
		// enabled only on the plain 5005.
		lst_pixelGain.setActive(up && is5005CR, 0);
		ni_wbGainR0.setActive(up && is5005CR && sonyState.wbMode == 3, 0);
		ni_wbGainR1.setActive(up && is5005CR && sonyState.wbMode == 3, 0);
		ni_wbGainG0.setActive(up && is5005CR && sonyState.wbMode == 3, 0);
		ni_wbGainG1.setActive(up && is5005CR && sonyState.wbMode == 3, 0);
		ni_wbGainB0.setActive(up && is5005CR && sonyState.wbMode == 3, 0);
		ni_wbGainB1.setActive(up && is5005CR && sonyState.wbMode == 3, 0);
		
		// Colour corrections apply only to 24-bit RGB output.
		ni_afCorrectR.setActive(up && is5005CR && sonyState.bits == 0x0408, 0);
		ni_afCorrectG.setActive(up && is5005CR && sonyState.bits == 0x0408, 0);
		ni_afCorrectB.setActive(up && is5005CR && sonyState.bits == 0x0408, 0);

// Filter factors
		for (int i = 0; i < ni_filtercoef.length; i++)
			ni_filtercoef[i].setActive(up && sonyState.filtermode == 'f', 0);

// Flip panel
		try {
			// Shows the shutter box on every card except Port; a lookup failure is ignored.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {}
		
// Color Balance button
		btn_camCommand[0].setActive(up && is5005CR && sonyState.wbMode == 4 && sonyState.videoMode == 0x006E, 0);

		// The base class handles the remaining inherited widgets.
		super.setMuiDisable(sonyState);
	}

	/**
	 * Copies every widget's variable into the state, whatever moiSource is, then lets the base
	 * class read its own fields. Numeric inputs were built with RefIntVar or RefDblVar and are
	 * cast to RefInt or RefDbl to match; a mismatched cast would throw ClassCastException.
	 */
	@Override
	protected void getMuiInput(CameraState state, Object moiSource) {

		SonyXCL5000State sonyState = (SonyXCL5000State) state;

// Numeric inputs
		sonyState.edgefilterfactor = ((RefInt) ni_edgefilterfactor.getTheVar()).get();
		sonyState.binarizationfactor = ((RefInt) ni_binarizationfactor.getTheVar()).get();
		sonyState.gain[0] = ((RefDbl) ni_gain0.getTheVar()).get();
		sonyState.gain[1] = ((RefDbl) ni_gain1.getTheVar()).get();
		sonyState.shutter = ((RefDbl) ni_shutter.getTheVar()).get();
		sonyState.gaingang = ((RefDbl) ni_gaingang.getTheVar()).get();
		sonyState.pedestal[0] = ((RefInt) ni_pedestal0.getTheVar()).get();
		sonyState.pedestal[1] = ((RefInt) ni_pedestal1.getTheVar()).get();
		sonyState.pedestalgang = ((RefInt) ni_pedestalgang.getTheVar()).get();
		sonyState.dspclamp[0] = ((RefInt) ni_dspclamp0.getTheVar()).get();
		sonyState.dspclamp[1] = ((RefInt) ni_dspclamp1.getTheVar()).get();
		sonyState.dspclampgang = ((RefInt) ni_dspclampgang.getTheVar()).get();
		sonyState.partialstart = ((RefInt) ni_partialstart.getTheVar()).get();
		sonyState.partialblocks = ((RefInt) ni_partialblocks.getTheVar()).get();
		sonyState.gamma256factor = ((RefInt) ni_gamma256factor.getTheVar()).get();
		sonyState.gamma512factor = ((RefInt) ni_gamma512factor.getTheVar()).get();
		sonyState.gamma1024factor = ((RefInt) ni_gamma1024factor.getTheVar()).get();
		sonyState.gamma2048factor = ((RefInt) ni_gamma2048factor.getTheVar()).get();
		sonyState.gamma3072factor = ((RefInt) ni_gamma3072factor.getTheVar()).get();
		sonyState.dspgain = ((RefInt) ni_dspgain.getTheVar()).get();
		sonyState.dsppedestal = ((RefInt) ni_dsppedestal.getTheVar()).get();
		sonyState.dspclampautolevel = ((RefInt) ni_dspclampautolevel.getTheVar()).get();
		sonyState.dspclampautocoef = ((RefInt) ni_dspclampautocoef.getTheVar()).get();
		sonyState.wbGainR[0] = ((RefDbl) ni_wbGainR0.getTheVar()).get();
		sonyState.wbGainR[1] = ((RefDbl) ni_wbGainR1.getTheVar()).get();
		sonyState.wbGainG[0] = ((RefDbl) ni_wbGainG0.getTheVar()).get();
		sonyState.wbGainG[1] = ((RefDbl) ni_wbGainG1.getTheVar()).get();
		sonyState.wbGainB[0] = ((RefDbl) ni_wbGainB0.getTheVar()).get();
		sonyState.wbGainB[1] = ((RefDbl) ni_wbGainB1.getTheVar()).get();
		sonyState.afCorrectR = ((RefInt) ni_afCorrectR.getTheVar()).get();
		sonyState.afCorrectG = ((RefInt) ni_afCorrectG.getTheVar()).get();
		sonyState.afCorrectB = ((RefInt) ni_afCorrectB.getTheVar()).get();
		sonyState.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
		sonyState.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();

// Chosen Input
		sonyState.dspgains = lst_dspgains.getTheVar().get();
		// List values are the item codes set in the constructor, for example 0x0102 for 1 × 2
		// binning.
		sonyState.dsppedestals = lst_dsppedestals.getTheVar().get();
		sonyState.partialscan = lst_partialscan.getTheVar().get();
		sonyState.binning = lst_binning.getTheVar().get();
		sonyState.bits = lst_bits.getTheVar().get();
		sonyState.datatap = lst_datatap.getTheVar().get();
		sonyState.normalShutter = lst_normalShutter.getTheVar().get();
		sonyState.videoMode = lst_videoMode.getTheVar().get();
		sonyState.trigPolarity = lst_trigPolarity.getTheVar().get();
		sonyState.trigOverlap = lst_trigOverlap.getTheVar().get();
		sonyState.trigsignal = lst_trigsignal.getTheVar().get();
		sonyState.dc12signal = lst_dc12signal.getTheVar().get();
		sonyState.testpattern = lst_testpattern.getTheVar().get();
		sonyState.edgefiltermode = lst_edgefiltermode.getTheVar().get();
		sonyState.binarizationmode = lst_binarizationmode.getTheVar().get();
		sonyState.gammamode = lst_gammamode.getTheVar().get();
		sonyState.dspclampmode = lst_dspclampmode.getTheVar().get();
		sonyState.filtermode = lst_filtermode.getTheVar().get();
		sonyState.filtertable = lst_filtertable.getTheVar().get();
		// Extended gain is read like a list value, 0 or 1.
		sonyState.extGain = on_extGain.getTheVar().get();
		

		sonyState.wbMode = lst_wbMode.getTheVar().get();
		sonyState.pixelGain = lst_pixelGain.getTheVar().get();
		sonyState.flipOutput = lst_flipOutput.getTheVar().get();

// Filter factors
		for (int i = 0; i < ni_filtercoef.length; i++)
			sonyState.filtercoef[i] = ((RefDbl) ni_filtercoef[i].getTheVar()).get();

		// super runs last, after the model fields are filled.
		super.getMuiInput(state, moiSource);
	}

	/**
	 * Writes each state field into its widget, so downloaded or constrained values become visible,
	 * then lets the base class update its own widgets.
	 */
	@Override
	protected void setMuiInput(CameraState state) {

		SonyXCL5000State sonyState = (SonyXCL5000State) state;

// Numeric inputs
		txt_cameraVersion.updateVar(sonyState.cameraVersion);
		// Gang and channel values are written separately, so the values setGangValuesAsMin
		// recomputed show as stored.
		ni_shutter.updateVar(sonyState.shutter);
		ni_gaingang.updateVar(sonyState.gaingang);
		ni_gain0.updateVar(sonyState.gain[0]);
		ni_gain1.updateVar(sonyState.gain[1]);
		on_extGain.updateVar(sonyState.extGain);
		
		ni_pedestalgang.updateVar(sonyState.pedestalgang);
		ni_pedestal0.updateVar(sonyState.pedestal[0]);
		ni_pedestal1.updateVar(sonyState.pedestal[1]);
		ni_dspclampgang.updateVar(sonyState.dspclampgang);
		ni_dspclamp0.updateVar(sonyState.dspclamp[0]);
		ni_dspclamp1.updateVar(sonyState.dspclamp[1]);
		ni_aoiTop.updateVar(sonyState.aoiTop);
		ni_aoiHeight.updateVar(sonyState.aoiHeight);

// Chosen Input
		lst_bits.updateVar(sonyState.bits);
		lst_datatap.updateVar(sonyState.datatap);
		lst_videoMode.updateVar(sonyState.videoMode);
		lst_trigPolarity.updateVar(sonyState.trigPolarity);
		lst_trigOverlap.updateVar(sonyState.trigOverlap);
		lst_normalShutter.updateVar(sonyState.normalShutter);
		lst_trigsignal.updateVar(sonyState.trigsignal);
		lst_dc12signal.updateVar(sonyState.dc12signal);
		lst_testpattern.updateVar(sonyState.testpattern);
		lst_binning.updateVar(sonyState.binning);
		
		ni_partialstart.updateVar(sonyState.partialstart);
		ni_partialblocks.updateVar(sonyState.partialblocks);
		lst_partialscan.updateVar(sonyState.partialscan);
		lst_edgefiltermode.updateVar(sonyState.edgefiltermode);
		ni_edgefilterfactor.updateVar(sonyState.edgefilterfactor);
		lst_binarizationmode.updateVar(sonyState.binarizationmode);
		ni_binarizationfactor.updateVar(sonyState.binarizationfactor);
		ni_gamma256factor.updateVar(sonyState.gamma256factor);
		ni_gamma512factor.updateVar(sonyState.gamma512factor);
		ni_gamma1024factor.updateVar(sonyState.gamma1024factor);
		ni_gamma2048factor.updateVar(sonyState.gamma2048factor);
		ni_gamma3072factor.updateVar(sonyState.gamma3072factor);
		lst_gammamode.updateVar(sonyState.gammamode);
		lst_dspgains.updateVar(sonyState.dspgains);
		lst_dsppedestals.updateVar(sonyState.dsppedestals);
		ni_dspgain.updateVar(sonyState.dspgain);
		ni_dsppedestal.updateVar(sonyState.dsppedestal);
		lst_dspclampmode.updateVar(sonyState.dspclampmode);
		ni_dspclampautolevel.updateVar(sonyState.dspclampautolevel);
		ni_dspclampautocoef.updateVar(sonyState.dspclampautocoef);
		lst_filtermode.updateVar(sonyState.filtermode);
		lst_filtertable.updateVar(sonyState.filtertable);
		
		lst_wbMode.updateVar(sonyState.wbMode);
		lst_pixelGain.updateVar(sonyState.pixelGain);
		lst_flipOutput.updateVar(sonyState.flipOutput);
		
		ni_wbGainR0.updateVar(sonyState.wbGainR[0]);
		ni_wbGainR1.updateVar(sonyState.wbGainR[1]);
		ni_wbGainG0.updateVar(sonyState.wbGainG[0]);
		ni_wbGainG1.updateVar(sonyState.wbGainG[1]);
		ni_wbGainB0.updateVar(sonyState.wbGainB[0]);
		ni_wbGainB1.updateVar(sonyState.wbGainB[1]);

		ni_afCorrectR.updateVar(sonyState.afCorrectR);
		ni_afCorrectG.updateVar(sonyState.afCorrectG);
		ni_afCorrectB.updateVar(sonyState.afCorrectB);

// Filter factors
		for (int i = 0; i < ni_filtercoef.length; i++)
			ni_filtercoef[i].updateVar(sonyState.filtercoef[i]);

		// Base widgets are updated after the model ones.
		super.setMuiInput(state);
	}

	/**
	 * Repairs conflicts after an edit. changedMui is the widget the user changed, or null for a
	 * full pass that runs every rule. Where two settings clash, the one just changed usually wins
	 * and the other is adjusted.
	 */
	@Override
	protected void setStateConstraints(Object changedMui,
		CameraState cameraState)
	{
		SonyXCL5000State sonyState = (SonyXCL5000State) cameraState;
		
		// Same ceiling rule as in setMuiConstraints.
		double hiGain = sonyState.extGain == 1 ? 36.0 : 18.0;

// Gain ganging
		if (changedMui == ni_gaingang && changedMui != null)
			sonyState.gaingang = DoubleX.setGangValuesAsMin(sonyState.gaingang, sonyState.gain, 0.0, hiGain, true);
		// Gang edits spread the gang value to both channels (last argument true). A channel edit
		// or a full pass recomputes the gang from the channels (last argument false). Pedestals
		// and DSP clamps below follow the same pattern with their own ranges.
		if (changedMui == ni_gain0 || changedMui == ni_gain1 || changedMui == null)
			sonyState.gaingang = DoubleX.setGangValuesAsMin(sonyState.gaingang, sonyState.gain, 0.0, hiGain, false);

		if (changedMui == ni_pedestalgang && changedMui != null)
			sonyState.pedestalgang = IntX.setGangValuesAsMin(sonyState.pedestalgang, sonyState.pedestal, 0, 1023, true);
		if (changedMui == ni_pedestal0 || changedMui == ni_pedestal1 || changedMui == null)
			sonyState.pedestalgang = IntX.setGangValuesAsMin(sonyState.pedestalgang, sonyState.pedestal, 0, 1023, false);

		if (changedMui == ni_dspclampgang && changedMui != null)
			sonyState.dspclampgang = IntX.setGangValuesAsMin(sonyState.dspclampgang, sonyState.dspclamp, -255, 255, true);
		if (changedMui == ni_dspclamp0 || changedMui == ni_dspclamp1 || changedMui == null)
			sonyState.dspclampgang = IntX.setGangValuesAsMin(sonyState.dspclampgang, sonyState.dspclamp, -255, 255, false);

		// On the 5000, start plus block count may not exceed 15. An edited start shrinks the block
		// count, edited blocks pull the start back, and the last two loops catch any other source.
		// With start 10 and blocks 8, editing the start gives blocks 5; editing the blocks gives
		// start 7.
		if (is5000) {
			if (changedMui == null || changedMui == ni_partialstart)
			while ((sonyState.partialblocks + sonyState.partialstart) > 15 && sonyState.partialblocks > 0)
				sonyState.partialblocks--;
			
			if (changedMui == null || changedMui == ni_partialblocks)
			while ((sonyState.partialblocks + sonyState.partialstart) > 15 && sonyState.partialstart > 0)
				sonyState.partialstart--;
			
			while ((sonyState.partialblocks + sonyState.partialstart) > 15 && sonyState.partialblocks > 0)
				sonyState.partialblocks--;
			
			while ((sonyState.partialblocks + sonyState.partialstart) > 15 && sonyState.partialstart > 0)
				sonyState.partialstart--;
		}
		
		// No partialscan with binning
		if ((changedMui == null || changedMui == lst_partialscan) && sonyState.binning != 0x0101 && sonyState.partialscan != 0)
			sonyState.binning = 0x0101;
			
		// Partial scan and binning exclude each other. Turning partial scan on resets binning to 1
		// × 1, and choosing a binning while partial scan is on turns partial scan off. On a full
		// pass the first rule runs first, so partial scan keeps priority.
		if ((changedMui == null || changedMui == lst_binning) && sonyState.partialscan != 0 && sonyState.binning != 0x0101)
			sonyState.partialscan = 0;
		
		// No 1/15, 1/30, 1/7.5, 1/2, 1 and 2 sec shutter with partialscan
		if ((changedMui == lst_normalShutter || changedMui == null) && (sonyState.normalShutter == 0x01 ||
			sonyState.normalShutter == 0x02 || sonyState.normalShutter == 0x0B ||
			sonyState.normalShutter == 0x0C || sonyState.normalShutter == 0x0D ||
			sonyState.normalShutter == 0x0E) && sonyState.partialscan != 0)
			sonyState.partialscan = 0;
		
		// Same shutter limits when partialscan is switched on
		if ((changedMui == lst_partialscan || changedMui == null) && sonyState.partialscan != 0) {
			// Partial scan and the slow presets 0x01, 0x02 and 0x0B..0x0E exclude each other.
			// Choosing one of those presets turns partial scan off, and turning partial scan on
			// resets such a preset to 0x00 (Off). On a full pass the earlier rule has already
			// turned partial scan off.
			if (sonyState.normalShutter == 0x01 || sonyState.normalShutter == 0x02)
				sonyState.normalShutter = 0x00;
			
			if (sonyState.normalShutter == 0x0B ||
				sonyState.normalShutter == 0x0C || sonyState.normalShutter == 0x0D ||
				sonyState.normalShutter == 0x0E)
				sonyState.normalShutter = 0x00;
		}
		
		// Arbitrary shutter must be in normal mode
		if (sonyState.normalShutter == 0x0F && sonyState.videoMode != 0x006E) {
			// Choosing the arbitrary code switches video to normal mode. Any other source, such as
			// a mode change or a full pass, drops the shutter back to Off.
			if (changedMui == lst_normalShutter)
				sonyState.videoMode = 0x006E;
			else
				sonyState.normalShutter = 0x00;
		}
		
		// Two passes. The first applies only the rule for the edited input; the second (i > 0)
		// applies both, so a full pass or other source still ends with top plus height at most
		// MAXHEIGHT. With MAXHEIGHT 1000, editing top to 900 with height 200 gives height 100, and
		// editing height to 300 with top 800 gives top 700.
		if (is5005 || is5005CR) {
			// If top is changed, change height if it would go past the end
			// If height is changed, change top if it would go past the end
			// Repeat to make sure that you've caused both
			for (int i = 0; i < 2; i++) {
				// Height is capped first, so the top computed by the second rule cannot go
				// negative.
				sonyState.aoiHeight = Math.min(sonyState.aoiHeight, sonyState.MAXHEIGHT);
				
				if ((changedMui == ni_aoiTop || i > 0) && sonyState.aoiTop + sonyState.aoiHeight > sonyState.MAXHEIGHT)
					sonyState.aoiHeight = sonyState.MAXHEIGHT - sonyState.aoiTop;
				
				if ((changedMui == ni_aoiHeight || i > 0) && sonyState.aoiTop + sonyState.aoiHeight > sonyState.MAXHEIGHT)
					sonyState.aoiTop = sonyState.MAXHEIGHT - sonyState.aoiHeight;
			}
		}

		// No auto DSP clamp with any filter activated
		if ((changedMui == lst_filtermode || changedMui == null) &&
			sonyState.filtermode != 0 && sonyState.dspclampmode == 'a')
			sonyState.dspclampmode = 0;

		// Filter and auto clamp exclude each other: a filter change cancels auto clamp, and
		// choosing auto clamp turns the filter off. On a full pass auto clamp is dropped first, so
		// this rule finds nothing to do.
		if ((changedMui == lst_dspclampmode || changedMui == null) &&
			sonyState.filtermode != 0 && sonyState.dspclampmode == 'a')
			sonyState.filtermode = 0;

		// Data width 24 is only possible in 1 tap mode
		if ((sonyState.datatap == 2 && sonyState.bits == 0x0408)) {
			// 24-bit RGB needs one tap. If the tap was just set to 2, the width falls back to 8
			// bits (0x0108); otherwise the tap returns to 1, so choosing 24 bit RGB wins.
			if (changedMui == lst_datatap) {
				sonyState.bits = 0x0108;
			} else {
				sonyState.datatap = 1;
			}
		}

		// Base constraints run after the model rules.
		super.setStateConstraints(changedMui, sonyState);
	}

	@Override
	protected void camPreset(OutputStream os, CameraState state,
		int presetIndex)
		throws SerialControlException
	{
		SonyXCL5000State sonyState = (SonyXCL5000State) state;
		
		// Every preset index sends INIT. With a non-null stream the command is only written to
		// that stream.
		xmt(os, "INIT");
		
		super.camPreset(os, sonyState, presetIndex);
	}

	@Override
	protected int camCommand(OutputStream os, CameraState state,
		int commandIndex)
		throws SerialControlException
	{
		SonyXCL5000State sonyState = (SonyXCL5000State) state;
		
		try {
			// Whatever the command index, sends AUTOWB 0 and allows at least 5000 ms for the
			// reply.
			xmt(os, "AUTOWB 0", 5000);
		} catch (SerialControlException e) {
			if (e.code == -6) {
				MuiSystem.theErrorLog.post(this, e);
			} else
				throw e;
		}
		
		return 100;
	}

	@Override
	protected void camReset(boolean power) throws SerialControlException {
	
		// Sends and logs a lone carriage return, then after 200 ms reads and discards any reply,
		// so the base reset starts with an empty receive queue.
		rs232.xmt(StringX.getLowBytes("\r"));
		logXmt("\r");
		rs232.sleep(200);
		
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		
		super.camReset(power);
	}

	@Override
	protected void camDownloadID(CameraState state)
		throws SerialControlException
	{
		SonyXCL5000State sonyState = (SonyXCL5000State) state;

		// Cleared first, so a failed query leaves an empty version rather than the previous one.
		sonyState.cameraVersion = "";
		// query returns the reply upper-cased with its trailing OK removed; CR and LF are stripped
		// so it shows on one line.
		sonyState.cameraVersion = StringX.removeChars(query("VERSION"), "\r\n");

		super.camDownloadID(sonyState);
	}

// Up load settings changed on the camera
	@Override
	protected int camUploadState(OutputStream os,
		CameraState state, CameraState oldState)
		throws SerialControlException
	{
		// Sends commands for each group whose fields differ from oldState; a null oldState sends
		// every group. Groups go out in a fixed order, and each xmt waits for the camera's reply,
		// or only writes to os when os is non-null. Settings are converted to camera units here,
		// and the base result is returned.
		SonyXCL5000State newSonyState = (SonyXCL5000State) state;
		SonyXCL5000State oldSonyState = (SonyXCL5000State) oldState;

// Gain
		if (oldSonyState == null || newSonyState.gain[0] != oldSonyState.gain[0] ||
			newSonyState.gain[1] != oldSonyState.gain[1] || newSonyState.gaingang != oldSonyState.gaingang)
		{
 			// Gains in dB become raw fine-gain values through MathX.interpolateYtoX. It uses raw
 			// 0..1023 against 0..36 dB with extended gain, or raw 0..502 against 0..18 dB without.
 			// parseRMEM uses the same ranges in reverse and reads a raw value above 502 as
 			// extended gain.
 			if (newSonyState.extGain == 1) {
				xmt(os, "GAIN-FINE-L " + Integer.toString(IntX.round(
				MathX.interpolateYtoX(newSonyState.gain[0], 0.0, 1023.0, 0.0, 36.0))));

				xmt(os, "GAIN-FINE-R " + Integer.toString(IntX.round(
				MathX.interpolateYtoX(newSonyState.gain[1], 0.0, 1023.0, 0.0, 36.0))));
			} else {
				xmt(os, "GAIN-FINE-L " + Integer.toString(IntX.round(
				MathX.interpolateYtoX(newSonyState.gain[0], 0.0, 502.0, 0.0, 18.0))));

				xmt(os, "GAIN-FINE-R " + Integer.toString(IntX.round(
				MathX.interpolateYtoX(newSonyState.gain[1], 0.0, 502.0, 0.0, 18.0))));
			}
		}

		// Both sides' pedestals are sent as raw integers when either side or the gang changed.
		if (oldSonyState == null || newSonyState.pedestal[0] != oldSonyState.pedestal[0] ||
			newSonyState.pedestal[1] != oldSonyState.pedestal[1] || newSonyState.pedestalgang != oldSonyState.pedestalgang)
		{
			xmt(os, "PEDESTAL-L " + Integer.toString(newSonyState.pedestal[0]));
			xmt(os, "PEDESTAL-R " + Integer.toString(newSonyState.pedestal[1]));
		}

// Output data tap
		if (oldSonyState == null || newSonyState.datatap != oldSonyState.datatap
			|| newSonyState.bits != oldSonyState.bits)
		{
			// Tap and width go out together when either changes, since 24-bit RGB depends on the
			// tap. A width code outside the four cases sends no IMG-WIZE.
			xmt(os, "IMG-TAP " + Integer.toString(newSonyState.datatap-1));
			switch (newSonyState.bits) {
			case 0x0108: xmt(os, "IMG-WIZE 2"); break;
			case 0x010A: xmt(os, "IMG-WIZE 1"); break;
			case 0x010C: xmt(os, "IMG-WIZE 0"); break;
			case 0x0408: xmt(os, "IMG-WIZE 3"); break;
			}
		}

// Mode
		if (oldSonyState == null || newSonyState.videoMode != oldSonyState.videoMode ||
			newSonyState.trigPolarity != oldSonyState.trigPolarity ||
			newSonyState.trigOverlap != oldSonyState.trigOverlap ||
			newSonyState.normalShutter != oldSonyState.normalShutter || 
			newSonyState.shutter != oldSonyState.shutter)
		{
			// Normal mode
			if (newSonyState.videoMode == 0x006E) {
				xmt(os, "TRG-MODE 0");
				// Arbitrary shutter 0x0F is sent as whole milliseconds plus a rounded count of
				// sixtieths of a millisecond. 0.0125 s gives 12.5 ms, so the command is 'SHUTTER
				// 15 12 30'; parseRMEM rebuilds 0.012 + 30/60000 = 0.0125.
				if (newSonyState.normalShutter == 0x0F) {
					// Arbitrary shutter mode
					int mSec = (int)Math.floor(newSonyState.shutter * 1000);
					int uSec = IntX.round((newSonyState.shutter * 1000 - mSec) / (1.0/60));
					xmt(os, "SHUTTER 15 " + Integer.toString(mSec) + " " + Integer.toString(uSec));
				} else {
					xmt(os, "SHUTTER " + Integer.toString(newSonyState.normalShutter));
				}
			}
			
			// Trigger edge mode
			if (newSonyState.videoMode == IntX.CC(120, 101)) {
				// Edge-trigger mode sends the polarity, the overlap on the 5005 models, and the
				// preset shutter.
				xmt(os, "TRG-MODE 1");
				xmt(os, "TRG-POL " + (newSonyState.trigPolarity == '-' ? "0" : "1"));
				if (is5005 || is5005CR)
					xmt(os, "TRG-OVLP " + newSonyState.trigOverlap);
				xmt(os, "SHUTTER " + Integer.toString(newSonyState.normalShutter));
			}

			// Trigger width mode
			if (newSonyState.videoMode == IntX.CC(120, 112)) {
				// Width-trigger mode sends polarity and overlap but no shutter.
				xmt(os, "TRG-MODE 2");
				xmt(os, "TRG-POL " + (newSonyState.trigPolarity == '-' ? "0" : "1"));
				if (is5005 || is5005CR)
					xmt(os, "TRG-OVLP " + newSonyState.trigOverlap);
			}
		}

// Connectors
		if (oldSonyState == null || newSonyState.trigsignal != oldSonyState.trigsignal ||
			newSonyState.dc12signal != oldSonyState.dc12signal ||
			newSonyState.testpattern != oldSonyState.testpattern)
		{
			// All three connector settings are resent together, and the test-pattern command name
			// depends on the model.
			xmt(os, "EXTTRG " + (newSonyState.trigsignal == 'c' ? "0" : "1"));
			if (is5000 || is5005)
				xmt(os, "GRAYSCALE " + newSonyState.testpattern);
			if (is5005CR)
				xmt(os, "COLORBAR " + newSonyState.testpattern);
			xmt(os, "WEN-STRB " + newSonyState.dc12signal);
		}

// Misc
		if ((oldSonyState == null || newSonyState.binning != oldSonyState.binning) &&
			(is5000 || is5005))
        	xmt(os, "BINNING " + (newSonyState.binning == 0x0101 ? "0" : "1"));

// Partial Scan
		if (oldSonyState == null || newSonyState.partialscan != oldSonyState.partialscan ||
			newSonyState.partialstart != oldSonyState.partialstart ||
			newSonyState.partialblocks != oldSonyState.partialblocks ||
			newSonyState.aoiTop != oldSonyState.aoiTop || newSonyState.aoiHeight != oldSonyState.aoiHeight)
		{
			// Without partial scan, PARTIAL 0 is sent. The 5000 sends block start and count. The
			// 5005 models send the top as a step index plus an offset, then the height.
			double dstep;
			int ystep;

			if (newSonyState.partialscan == 0) {
				xmt(os, "PARTIAL 0");
			} else if (is5000) {
				xmt(os, "PARTIAL 1 " + newSonyState.partialstart + " " + newSonyState.partialblocks);
			} else if (is5005 || is5005CR) {
				// The step is 5 on both 5005 models.
				dstep = is5005 ? 5 : 5;
				ystep = newSonyState.aoiTop / (int) dstep;
				// On the 5005CR the step index is rounded down to even and the remainder goes into
				// the offset. aoiTop 27 gives index 5, cleared to 4, so the offset is 27 − 20 = 7;
				// on the 5005 the index stays 5 with offset 2.
				if (is5005CR) ystep &= ~1;
				xmt(os, "PARTIAL-OFFSET " + (int)(newSonyState.aoiTop - dstep * ystep));
				xmt(os, "PARTIAL 5 " + ystep + " " + newSonyState.aoiHeight);
			}
		}

// Process
		if ((oldSonyState == null || newSonyState.edgefilterfactor != oldSonyState.edgefilterfactor ||
			newSonyState.edgefiltermode != oldSonyState.edgefiltermode) &&
			(is5000 || is5005))
		{
			// On the 5000 and 5005, a change to either value sends both mode and factor.
			xmt(os, "DTL-MODE " + newSonyState.edgefiltermode);
			xmt(os, "DTL-COEF " + newSonyState.edgefilterfactor);
		}

		if ((oldSonyState == null || newSonyState.binarizationfactor != oldSonyState.binarizationfactor ||
			newSonyState.binarizationmode != oldSonyState.binarizationmode) &&
			(is5000 || is5005))
		{
			// The threshold is appended only when binarization is on (1).
			if (newSonyState.binarizationmode == 0x01)
				xmt(os, "BINARIZE " + newSonyState.binarizationmode + " " + newSonyState.binarizationfactor);
			else
				xmt(os, "BINARIZE " + newSonyState.binarizationmode);
		}

		if (oldSonyState == null || newSonyState.gamma256factor != oldSonyState.gamma256factor ||
			newSonyState.gamma512factor != oldSonyState.gamma512factor ||
			newSonyState.gamma1024factor != oldSonyState.gamma1024factor ||
			newSonyState.gamma2048factor != oldSonyState.gamma2048factor ||
			newSonyState.gamma3072factor != oldSonyState.gamma3072factor ||
			newSonyState.gammamode != oldSonyState.gammamode)
		{
			// Gamma is switched off first on every change. For 5-point mode it is then switched on
			// and each point set, each command allowing at least 10000 ms for the reply.
			xmt(os, "GAMMA-MODE 0");
			if (newSonyState.gammamode == 0x04) {
				xmt(os, "GAMMA-MODE 4", 10000);
				xmt(os, "GAMMA 256 " + newSonyState.gamma256factor, 10000);
				xmt(os, "GAMMA 512 " + newSonyState.gamma512factor, 10000);
				xmt(os, "GAMMA 1024 " + newSonyState.gamma1024factor, 10000);
				xmt(os, "GAMMA 2048 " + newSonyState.gamma2048factor, 10000);
				xmt(os, "GAMMA 3072 " + newSonyState.gamma3072factor, 10000);
			}
		}

// DSP
		if ((oldSonyState == null || newSonyState.dspgains != oldSonyState.dspgains ||
			newSonyState.dspgain != oldSonyState.dspgain) &&
			(is5000 || is5005))
		{
			// DGAIN-STEP follows DGAIN only when DSP gain is on.
			xmt(os, "DGAIN " + newSonyState.dspgains);
			if (newSonyState.dspgains != 0)
				xmt(os, "DGAIN-STEP " + newSonyState.dspgain);
		}

       	if (oldSonyState == null || newSonyState.dsppedestals != oldSonyState.dsppedestals ||
       		newSonyState.dsppedestal != oldSonyState.dsppedestal)
       	{
			// The level is appended only when the pedestal switch is on.
			if (newSonyState.dsppedestals != 0)
		        xmt(os, "DPEDESTAL " + newSonyState.dsppedestals + " " + newSonyState.dsppedestal);
		    else
		        xmt(os, "DPEDESTAL " + newSonyState.dsppedestals);
		}

		if (oldSonyState == null || newSonyState.dspclampmode != oldSonyState.dspclampmode ||
			newSonyState.dspclampautolevel != oldSonyState.dspclampautolevel ||
			newSonyState.dspclampautocoef != oldSonyState.dspclampautocoef ||
			newSonyState.dspclamp[0] != oldSonyState.dspclamp[0] ||
			newSonyState.dspclamp[1] != oldSonyState.dspclamp[1] ||
			newSonyState.dspclampgang != oldSonyState.dspclampgang)
		{
			// Each clamp mode first switches the other mechanism off, then enables its own: off
			// clears both, auto clears manual, manual clears auto.
			if (newSonyState.dspclampmode == 0x00) {
				xmt(os, "AUTO-DCLAMP 0");
				xmt(os, "DCLAMP 0");
			}

			if (newSonyState.dspclampmode == 'a') {
				xmt(os, "DCLAMP 0");
				xmt(os, "AUTO-DCLAMP 1 " + newSonyState.dspclampautolevel);
				if (is5005 || is5005CR)
					xmt(os, "ADC-COEF " + newSonyState.dspclampautocoef);
			}

			if (newSonyState.dspclampmode == 'm') {
				xmt(os, "AUTO-DCLAMP 0");
				// Manual mode sends the gang value and then each side.
				xmt(os, "DCLAMP 1 " + newSonyState.dspclampgang);
				xmt(os, "DCLAMP-L 1 " + newSonyState.dspclamp[0]);
				xmt(os, "DCLAMP-R 1 " + (newSonyState.dspclamp[1]));
			}
		}

// Filter
		// Modes order: off, factors, table
		if ((oldSonyState == null || newSonyState.filtermode != oldSonyState.filtermode ||
			newSonyState.filtertable != oldSonyState.filtertable ||
			newSonyState.filtercoef[0] != oldSonyState.filtercoef[0] ||
			newSonyState.filtercoef[1] != oldSonyState.filtercoef[1] ||
			newSonyState.filtercoef[2] != oldSonyState.filtercoef[2] ||
			newSonyState.filtercoef[3] != oldSonyState.filtercoef[3] ||
			newSonyState.filtercoef[4] != oldSonyState.filtercoef[4] ||
			newSonyState.filtercoef[5] != oldSonyState.filtercoef[5] ||
			newSonyState.filtercoef[6] != oldSonyState.filtercoef[6] ||
			newSonyState.filtercoef[7] != oldSonyState.filtercoef[7] ||
			newSonyState.filtercoef[8] != oldSonyState.filtercoef[8]) &&
			(is5000 || is5005))
		{
			// Only the branch matching the mode runs; an unexpected mode sends nothing.
			if (newSonyState.filtermode == 0) {
				xmt(os, "FILTER-MODE 0");
			}

			if (newSonyState.filtermode == 't') {
				xmt(os, "FILTER-MODE 2");
				xmt(os, "FILTER " + newSonyState.filtertable);
			}

			if (newSonyState.filtermode == 'f') {
				xmt(os, "FILTER-MODE 1");
				// Coefficients go out row-major as FILTER followed by the row and column digits,
				// formatted by MuiPeer.doubleToFF with argument 3.
				xmt(os, "FILTER 11 " + MuiPeer.doubleToFF(newSonyState.filtercoef[0], 3));
				xmt(os, "FILTER 12 " + MuiPeer.doubleToFF(newSonyState.filtercoef[1], 3));
				xmt(os, "FILTER 13 " + MuiPeer.doubleToFF(newSonyState.filtercoef[2], 3));
				xmt(os, "FILTER 21 " + MuiPeer.doubleToFF(newSonyState.filtercoef[3], 3));
				xmt(os, "FILTER 22 " + MuiPeer.doubleToFF(newSonyState.filtercoef[4], 3));
				xmt(os, "FILTER 23 " + MuiPeer.doubleToFF(newSonyState.filtercoef[5], 3));
				xmt(os, "FILTER 31 " + MuiPeer.doubleToFF(newSonyState.filtercoef[6], 3));
				xmt(os, "FILTER 32 " + MuiPeer.doubleToFF(newSonyState.filtercoef[7], 3));
				xmt(os, "FILTER 33 " + MuiPeer.doubleToFF(newSonyState.filtercoef[8], 3));
			}
		}
		
		// WB Mode
		if ((oldSonyState == null || newSonyState.pixelGain != oldSonyState.pixelGain ||
			newSonyState.wbMode != oldSonyState.wbMode ||
			newSonyState.wbGainR[0] != oldSonyState.wbGainR[0] || 
			newSonyState.wbGainR[1] != oldSonyState.wbGainR[1] ||
			newSonyState.wbGainG[0] != oldSonyState.wbGainG[0] || 
			newSonyState.wbGainG[1] != oldSonyState.wbGainG[1] ||
			newSonyState.wbGainB[0] != oldSonyState.wbGainB[0] || 
			newSonyState.wbGainB[1] != oldSonyState.wbGainB[1]) && is5005CR)
		{
			xmt(os, "PIXEL-GAIN " + Integer.toString(newSonyState.pixelGain));
			// One Push (4) is sent as WBMODE 3. parseRMEM keeps 4 when the camera reports 3, so
			// the list does not fall back to Manual.
			xmt(os, "WBMODE " + Integer.toString(newSonyState.wbMode == 4 ? 3 : newSonyState.wbMode));
			if (newSonyState.wbMode == 3) {
				// Manual gains go out as round(128 × gain): 1.5 gives 192, and parseRMEM divides
				// by 128 to get 1.5 back.
				xmt(os, "RGAIN-L " + Integer.toString(IntX.round(128.*newSonyState.wbGainR[0])));
				xmt(os, "RGAIN-R " + Integer.toString(IntX.round(128.*newSonyState.wbGainR[1])));
				xmt(os, "GGAIN-L " + Integer.toString(IntX.round(128.*newSonyState.wbGainG[0])));
				xmt(os, "GGAIN-R " + Integer.toString(IntX.round(128.*newSonyState.wbGainG[1])));
				xmt(os, "BGAIN-L " + Integer.toString(IntX.round(128.*newSonyState.wbGainB[0])));
				xmt(os, "BGAIN-R " + Integer.toString(IntX.round(128.*newSonyState.wbGainB[1])));
			}
		}
		
		// Corrections are sent only on the 5005CR in 24-bit RGB mode, and switching the width into
		// that mode resends them.
		if ((oldSonyState == null || newSonyState.bits != oldSonyState.bits ||
			newSonyState.afCorrectR != oldSonyState.afCorrectR ||
			newSonyState.afCorrectG != oldSonyState.afCorrectG ||
			newSonyState.afCorrectB != oldSonyState.afCorrectB) && is5005CR && newSonyState.bits == 0x0408)
		{
			xmt(os, "RCORR " + Integer.toString(newSonyState.afCorrectR));
			xmt(os, "GCORR " + Integer.toString(newSonyState.afCorrectG));
			xmt(os, "BCORR " + Integer.toString(newSonyState.afCorrectB));
		}
		
		// Flip is sent only to the plain 5005.
		if ((oldSonyState == null || newSonyState.flipOutput != oldSonyState.flipOutput) && is5005) {
			xmt(os, "FLIP-FLOP " + Integer.toString(newSonyState.flipOutput));
		}

		// The base class uploads its own fields and supplies the return value.
		return super.camUploadState(os, newSonyState, oldSonyState);
	}
	
	/**
	 * Drops one leading plus sign from a reply field before Integer.parseInt; other text is
	 * returned unchanged.
	 */
	private String noPlus(String s) {
		if (s.startsWith("+"))
			return s.substring(1);
		else
			return s;
	}
	
	/**
	 * Reads the RMEM reply, whose sections are tagged like 'AF:' and 'TR:'. For each tag present
	 * it takes the text up to the next CRLF, splits it on commas and assigns fields in order;
	 * missing trailing fields leave the state as it was. A field that fails Integer.parseInt
	 * aborts with a code -14 exception carrying the reply, after earlier sections may already be
	 * stored.
	 */
	private void parseRMEM(SonyXCL5000State sonyState,
		String s) throws SerialControlException
	{
		int gainLeft, gainRight;

		try {
			// Upper-casing lets the tags match whatever the case; query has already upper-cased
			// the reply.
			String si = s.toUpperCase();

			if (si.indexOf("AF:") >= 0) {
				// Integer.MIN_VALUE marks a gain missing from the reply, so that side keeps its dB
				// value.
				gainLeft = Integer.MIN_VALUE; gainRight = Integer.MIN_VALUE;

				String sub = si.substring(si.indexOf("AF:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));	
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				if (strtok.hasMoreTokens())
					gainLeft = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					gainRight = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.pedestal[0] = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.pedestal[1] = Integer.parseInt(noPlus(strtok.nextToken()));
				
				// A raw gain above 502 fits only the extended range, so extended gain is switched
				// on. Values up to 502 leave extGain as it was, and the conversion uses whichever
				// range it then holds.
				if (gainLeft > 502 || gainRight > 502)
					sonyState.extGain = 1;
					
				if (gainLeft != Integer.MIN_VALUE)
					sonyState.gain[0] = MathX.interpolateXtoY(gainLeft, 0.0,
						sonyState.extGain == 1 ? 1023.0 : 502.0, 0.0, sonyState.extGain == 1 ? 36.0 : 18.0);
				if (gainRight != Integer.MIN_VALUE)
					sonyState.gain[1] = MathX.interpolateXtoY(gainRight, 0.0,
						sonyState.extGain == 1 ? 1023.0 : 502.0, 0.0, sonyState.extGain == 1 ? 36.0 : 18.0);
				// Gangs are recomputed from the parsed sides without pushing values back into them
				// (last argument false).
				sonyState.gaingang = DoubleX.setGangValuesAsMin(sonyState.gaingang, sonyState.gain, 0.0, 
					sonyState.extGain == 1 ? 36.0 : 18.0, false);
				sonyState.pedestalgang = IntX.setGangValuesAsMin(sonyState.pedestalgang, sonyState.pedestal, 0, 1023, false);
			}

			if (si.indexOf("SH:") >= 0) {
				String sub = si.substring(si.indexOf("SH:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));	
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				// The first field is the preset code. The 5005 models add milliseconds and
				// sixtieths of a millisecond, so '15,12,30' gives 0.012 + 30/60000 = 0.0125 s.
				if (strtok.hasMoreTokens())
					sonyState.normalShutter = Integer.parseInt(noPlus(strtok.nextToken()));
				if (is5005 || is5005CR) {
					if (strtok.hasMoreTokens())
						sonyState.shutter = 1000*Integer.parseInt(noPlus(strtok.nextToken())) / 1000000.0;
					if (strtok.hasMoreTokens())
						sonyState.shutter += 1000*Integer.parseInt(noPlus(strtok.nextToken())) / 60000000.0;
				}
			}

			if (si.indexOf("TR:") >= 0) {
				String sub = si.substring(si.indexOf("TR:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				if (strtok.hasMoreTokens())
					switch (Integer.parseInt(noPlus(strtok.nextToken()))) {
					// Camera modes 0..2 map to the video mode codes; other numbers leave the mode
					// unchanged.
					case 0: sonyState.videoMode = 0x006E; break;
					case 1: sonyState.videoMode = IntX.CC(120, 101); break;	// 'xe'
					case 2: sonyState.videoMode = IntX.CC(120, 112); break;	// 'xp'
					}											
				if (strtok.hasMoreTokens())
					switch (Integer.parseInt(noPlus(strtok.nextToken()))) {
					// Polarity 0 is '-' and 1 is '+', the inverse of TRG-POL in the upload.
					case 0: sonyState.trigPolarity = '-'; break;
					case 1: sonyState.trigPolarity = '+'; break;
					}
				if (is5005 || is5005CR) {
					if (strtok.hasMoreTokens())
						sonyState.trigOverlap = Integer.parseInt(noPlus(strtok.nextToken()));

				}
			}

			if (si.indexOf("IO:") >= 0) {
				String sub = si.substring(si.indexOf("IO:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				// 0 is Camera Link ('c'); any other number is the DC connector ('d').
				if (strtok.hasMoreTokens())
					sonyState.trigsignal = Integer.parseInt(noPlus(strtok.nextToken())) == 0 ? 'c' : 'd';
				if (strtok.hasMoreTokens())
				sonyState.testpattern = Integer.parseInt(noPlus(strtok.nextToken()));
				// Width codes map back to the list values, the inverse of IMG-WIZE.
				if (strtok.hasMoreTokens())
					switch (Integer.parseInt(noPlus(strtok.nextToken()))) {
					case 0: sonyState.bits = 0x010C; break; // 12 bits
					case 1: sonyState.bits = 0x010A; break; // 10 bits
					case 2: sonyState.bits = 0x0108; break; // 8 bits
					case 3: sonyState.bits = 0x0408; break; // 24 bits
					}
				if (strtok.hasMoreTokens())
					sonyState.dc12signal = Integer.parseInt(noPlus(strtok.nextToken()));
					
				// The 5005 models add an ignored field, then the tap sent as 0 or 1 (stored plus
				// one). The plain 5005 then adds the flip setting.
				if (is5005 || is5005CR) {
					if (strtok.hasMoreTokens())
						strtok.nextToken();	// Ignored
					if (strtok.hasMoreTokens())
						sonyState.datatap = Integer.parseInt(noPlus(strtok.nextToken())) + 1;
					if (is5005 && strtok.hasMoreTokens())
						sonyState.flipOutput = Integer.parseInt(noPlus(strtok.nextToken()));
				}
			}

			if (si.indexOf("BN:") >= 0) {
				String sub = si.substring(si.indexOf("BN:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				// 0 means 1 × 1; anything else means 1 × 2.
				if (strtok.hasMoreTokens())
					sonyState.binning = Integer.parseInt(noPlus(strtok.nextToken())) == 0 ? 0x0101 : 0x0102;
			}

			if (si.indexOf("PT:") >= 0) {
				String sub = si.substring(si.indexOf("PT:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				// The partial-scan number is stored as reported, so the 5000's 1 and the 5005's 5
				// both read as on.
				if (strtok.hasMoreTokens())
					sonyState.partialscan = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.partialstart = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.partialblocks = Integer.parseInt(noPlus(strtok.nextToken()));
			}

			if (si.indexOf("BR:") >= 0) {
				String sub = si.substring(si.indexOf("BR:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				if (strtok.hasMoreTokens())
					sonyState.binarizationmode = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.binarizationfactor = Integer.parseInt(noPlus(strtok.nextToken()));
			}

			if (si.indexOf("DT:") >= 0) {
				String sub = si.substring(si.indexOf("DT:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				if (strtok.hasMoreTokens())
					sonyState.edgefiltermode = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.edgefilterfactor = Integer.parseInt(noPlus(strtok.nextToken()));
			}

			if (si.indexOf("GM:") >= 0) {
				String sub = si.substring(si.indexOf("GM:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				if (strtok.hasMoreTokens())
					sonyState.gammamode = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.gamma256factor = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.gamma512factor = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.gamma1024factor = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.gamma2048factor = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.gamma3072factor = Integer.parseInt(noPlus(strtok.nextToken()));
			}

			if (si.indexOf("DG:") >= 0) {
				String sub = si.substring(si.indexOf("DG:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				// Field order depends on the model. The DSP gain switch and step come first only
				// on the 5000 and 5005, so on the 5005CR the first field is the pedestal switch.
				if (is5000 || is5005) {
					if (strtok.hasMoreTokens())
						sonyState.dspgains = Integer.parseInt(noPlus(strtok.nextToken()));
					if (strtok.hasMoreTokens())
						sonyState.dspgain = Integer.parseInt(noPlus(strtok.nextToken()));
				}
				if (strtok.hasMoreTokens())
					sonyState.dsppedestals = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.dsppedestal = Integer.parseInt(noPlus(strtok.nextToken()));

				// Auto and manual clamp arrive as separate flags and are resolved into
				// dspclampmode below.
				int dspclampmodeauto = 0;
				if (strtok.hasMoreTokens())
					dspclampmodeauto = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.dspclampautolevel = Integer.parseInt(noPlus(strtok.nextToken()));
				if (is5005 || is5005CR) {
					if (strtok.hasMoreTokens()) {
						sonyState.dspclampautocoef = Integer.parseInt(noPlus(strtok.nextToken()));
					}
				}
				int dspclampmodeman = 0;
				if (strtok.hasMoreTokens())
					dspclampmodeman = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.dspclamp[0] = Integer.parseInt(noPlus(strtok.nextToken()));
				// A field between the left and right clamp values is skipped.
				if (strtok.hasMoreTokens())
					strtok.nextToken();		// Ignored
				if (strtok.hasMoreTokens())
					sonyState.dspclamp[1] = Integer.parseInt(noPlus(strtok.nextToken()));
				sonyState.dspclampgang = IntX.setGangValuesAsMin(
					sonyState.dspclampgang, sonyState.dspclamp, -255, 255, false);
					
				// Auto wins if both flags are set; neither flag gives mode 0.
				if (dspclampmodeauto != 0)
					sonyState.dspclampmode = 'a';
				else if (dspclampmodeman != 0)
					sonyState.dspclampmode = 'm';
				else
					sonyState.dspclampmode = 0;
			}

			if (si.indexOf("FL:") >= 0) {
				String sub = si.substring(si.indexOf("FL:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				// Mode numbers 0..2 map to 0, 'f' and 't'; other numbers leave the mode unchanged.
				if (strtok.hasMoreTokens())
					switch (Integer.parseInt(noPlus(strtok.nextToken()))) {
					case 0: sonyState.filtermode = 0; break;
					case 1: sonyState.filtermode = 'f'; break;
					case 2: sonyState.filtermode = 't'; break;
				}
			}

			// White balance is parsed only on the 5005CR, and its last two fields are skipped.
			if (is5005CR && si.indexOf("WB:") >= 0) {
				String sub = si.substring(si.indexOf("WB:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				if (strtok.hasMoreTokens())
					sonyState.pixelGain = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens()) {
					int mode = Integer.parseInt(noPlus(strtok.nextToken()));
					// Keep "One Push" when the camera reports manual mode
					if (mode != 3 || sonyState.wbMode != 4)
						sonyState.wbMode = mode;
				}
				// Gains arrive as integers in 1/128 steps, so 192 becomes 1.5.
				if (strtok.hasMoreTokens())
					sonyState.wbGainR[0] = Integer.parseInt(noPlus(strtok.nextToken()))/128.;
				if (strtok.hasMoreTokens())
					sonyState.wbGainR[1] = Integer.parseInt(noPlus(strtok.nextToken()))/128.;
				if (strtok.hasMoreTokens())
					sonyState.wbGainG[0] = Integer.parseInt(noPlus(strtok.nextToken()))/128.;
				if (strtok.hasMoreTokens())
					sonyState.wbGainG[1] = Integer.parseInt(noPlus(strtok.nextToken()))/128.;
				if (strtok.hasMoreTokens())
					sonyState.wbGainB[0] = Integer.parseInt(noPlus(strtok.nextToken()))/128.;
				if (strtok.hasMoreTokens())
					sonyState.wbGainB[1] = Integer.parseInt(noPlus(strtok.nextToken()))/128.;
				if (strtok.hasMoreTokens())
					strtok.nextToken(); // Ignored
				if (strtok.hasMoreTokens())
					strtok.nextToken(); // Ignored
			}
			
			if (is5005CR && si.indexOf("AJ:") >= 0) {
				String sub = si.substring(si.indexOf("AJ:") + 3);
				if (sub.indexOf("\r\n") >= 0)
					sub = sub.substring(0, sub.indexOf("\r\n"));
				// The three correction values come after five skipped fields.
				StringTokenizer strtok = new StringTokenizer(sub, ",", false);
				// Skip the first five fields
				if (strtok.hasMoreTokens())
					strtok.nextToken();
				if (strtok.hasMoreTokens())
					strtok.nextToken();
				if (strtok.hasMoreTokens())
					strtok.nextToken();
				if (strtok.hasMoreTokens())
					strtok.nextToken();
				if (strtok.hasMoreTokens())
					strtok.nextToken();
				if (strtok.hasMoreTokens())
					sonyState.afCorrectR = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.afCorrectG = Integer.parseInt(noPlus(strtok.nextToken()));
				if (strtok.hasMoreTokens())
					sonyState.afCorrectB = Integer.parseInt(noPlus(strtok.nextToken()));
			}
					
		} catch (NumberFormatException e) {
			// Code -14 reports a malformed RMEM reply.
			throw new SerialControlException(
				-14,
				errorMessage(SerialControlException.mesgBadResponse,
				"rmem", s));
		}
	}

// Download the settings from camera
	@Override
	protected void camDownloadState(CameraState cameraState)
		throws SerialControlException
	{
		// One RMEM query fills most model fields in a single exchange; the base class then
		// downloads its own part.
		SonyXCL5000State sonyState = (SonyXCL5000State) cameraState;

		parseRMEM(sonyState, query("RMEM"));
	
		super.camDownloadState(sonyState);
	}

// upload data stream
	@Override
	protected boolean camUploadDataStream(byte[] rgbits)
		throws SerialControlException
	{
// Implement as sequential set of commands...
		String s = new String(rgbits);
		// Decodes the bytes with the platform's default charset and treats them as commands
		// separated by carriage returns. Each command is sent with a null stream, so it waits for
		// the camera's reply and xmt retries it. Text after the last carriage return is not sent,
		// and the loop stops when the remaining text begins with one.
		int CRIndex;
		while ((CRIndex = s.indexOf("\r")) > 0) {
			xmt(null, s.substring(0, CRIndex));
			s = s.substring(CRIndex + 1, s.length());
		}

		// Returns true once the loop ends; failures that xmt throws propagate instead.
		return true;
	}

	private void xmt(OutputStream os, String command)
		throws SerialControlException
	{
		// A minimum delay of 0 leaves state.timeout as the reply window.
		xmt(os, command, 0);
	}

	private void xmt(OutputStream os, String command, int minimumDelay)
		throws SerialControlException
	{
		// Camera sends get up to state.retries extra attempts; with retries 2, a failing command
		// is tried three times.
		for (int attempt = state.retries; true; ) {
			try {
				xmt1(os, command, minimumDelay);
				break;
			} catch (SerialControlException e) {
				// Stream writes are never retried. On giving up, codes above -15 (such as -6 and
				// -8 from error replies) are posted to the error log and the command is skipped.
				// Codes -15 and below (bad response, no response, stream I/O) are thrown to the
				// caller.
				if (os != null || attempt <= 0) {
					if (e.code > -15)
						MuiSystem.theErrorLog.post(this, e);
					else
						throw e;
					break;
				}
				attempt--;
			}
		}

	}

	private void xmt1(OutputStream os, String command, int minimumDelay)
		throws SerialControlException
	{
		// With a stream, the command and a carriage return are written there and no reply is
		// awaited; an IOException becomes code -22.
		if (os != null) {
			// Write to the stream only
			try {
				os.write((command + "\r").getBytes());
			} catch (IOException e) {
				throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
			return;
		}

		// Send to the camera
		rs232.rcvPollAndQueue();
		// Queued input is drained before sending, so an earlier reply cannot be taken as this
		// command's answer.
		rs232.rcvQueueRemoveAllElements();

		rs232.xmt((command + "\r").getBytes());
		logXmt(command + "\r");

		// Poll for a response
		long startTime = System.currentTimeMillis();
		// Waits up to the larger of minimumDelay and state.timeout. With a timeout of 1000 ms, the
		// gamma commands' 10000 gives ten seconds.
		while (startTime + Math.max(minimumDelay, state.timeout) >
			System.currentTimeMillis())
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			// Polling stops as soon as rcvHasNL(2) reports true.
			if (rs232.rcvHasNL(2))
				break;

			// Sleeps 10 ms between polls during the first 100 ms, then 25 ms.
			rs232.sleep(System.currentTimeMillis() - startTime < 100 ? 10 : 25);

			// The status panel is tickled each round while waiting.
			if (pan_status != null)
				pan_status.tickle();
		}

		rs232.rcvMergeElements();
		// If no bytes arrived at all, the result is code -20.
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse,
					command));

		// Analyze the response
		String response = new String(rs232.rcvQueueElementAt(0));
		// Only the first merged queue element is analysed.
		logRcv(response);
		String responseUpper = response.toUpperCase();

		// A reply ending in OK succeeds and SYNTAX gives -8. STATUS, LEVEL HIGH, LEVEL LOW and
		// TIME OUT give -6, and anything else gives -15. CR and LF in the message are replaced by
		// dots.
		if (responseUpper.endsWith("OK\r\n"))
			;
		else if (responseUpper.endsWith("SYNTAX\r\n"))
			throw new SerialControlException(-8,
				errorMessage(SerialControlException.mesgNackBadUse, command,
				responseUpper.replace('\r', '.').replace('\n', '.')));

		else if (responseUpper.endsWith("STATUS\r\n") || responseUpper.endsWith("LEVEL HIGH\r\n") ||
			responseUpper.endsWith("LEVEL LOW\r\n") || responseUpper.endsWith("TIME OUT\r\n"))

			throw new SerialControlException(-6,
				errorMessage(SerialControlException.mesgNackError, command,
				responseUpper.replace('\r', '.').replace('\n', '.')));

		else
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse,
				command, responseUpper.replace('\r', '.').replace('\n', '.')));
	}

	/**
	 * Sends a command whose reply carries data, such as VERSION or RMEM, and returns the
	 * upper-cased reply without its trailing OK and CRLF. Unlike xmt1, it waits for the OK
	 * terminator, uses state.timeout alone and does not retry.
	 */
	private String query(String command)
		throws SerialControlException
	{
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();

		rs232.xmt((command + "\r").getBytes());
		logXmt(command + "\r");

		// Poll for a response
		long startTime = System.currentTimeMillis();
		while (startTime + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasString("OK\r\n"))
				break;

			rs232.sleep(System.currentTimeMillis() - startTime < 100 ? 10 : 25);
			if (pan_status != null)
				pan_status.tickle();
		}

		rs232.rcvMergeElements();
		// No reply gives -20, and a reply that does not end in OK gives -15.
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse,
					command));

		// Analyze the response
		String response = new String(rs232.rcvQueueElementAt(0));
		logRcv(response);
		String responseUpper = response.toUpperCase();

		// Four characters are removed, the length of the OK plus CR and LF terminator.
		if (responseUpper.endsWith("OK\r\n"))
			// Strip off the trailing OK\r\n
			return responseUpper.substring(0, responseUpper.length() - 4);
		else
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse,
				command, responseUpper.replace('\r', '.').replace('\n', '.')));
	}

	/**
	 * Handles widget events. A card switch only refreshes enablement, which also toggles the
	 * shutter box. An input event first calls the one-argument getMuiInput for that input, then
	 * the base muiAction1 continues.
	 */
	@Override
	public void muiAction(Object mui, Object moiData1, Object moiData2) {

		if (mui == card) {
			setMuiDisable(state);
			return;
		}

		if (mui instanceof MuiInput)
			getMuiInput(mui);

		super.muiAction1(mui, moiData1);
	}

// Set the entire camera state
	public void setState(SonyXCLX700State state) {
// Only do anything if the state has changed
		if (this.state.equals(state))
			return;

// Copy the settable members
		state.copy(state, this.state);

		// Reached only when the given state differs from the current one; this.state now holds the
		// copied members and is passed on through setCameraState.
		super.setCameraState(this.state);
	}

	public SonyXCLX700State getState() {
		// Callers receive a clone rather than this.state itself; the cast throws
		// ClassCastException if the clone is not that type.
		return (SonyXCLX700State) this.state.clone();
	}
}
