/*
 * Builds the Swing control panel for a serial-controlled camera and translates between its
 * on-screen inputs, a JaiAM1600CLState object and the camera's registers. The constructor binds
 * each input to a field of the default state, lays the inputs out on tabbed cards and, unless
 * suppressed, opens the port. User edits arrive through muiAction, are copied into the state by
 * getMuiInput and adjusted by setStateConstraints. camUploadState writes only the registers that
 * changed, while camDownloadState and camDownloadID read registers back and setMuiInput pushes
 * state values into the inputs. Every register access goes through send, queryInt or queryString,
 * which add retries and error logging around the low-level send2 and query1 exchanges that format
 * ':R' commands and parse ':o' or ':e' replies.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Overrides the base class hooks for enablement, state exchange, constraints, commands and
 * register upload and download; the inherited state, rs232, pan_status and the port widgets are
 * used throughout without being created here.
 */
class JaiAM1600CLControl extends CameraControlRS232
{
	/**
	 * Tabbed container of the six setting cards; its current card name decides whether the
	 * exposure box is shown and which card showAndTell selects.
	 */
	MuiCard card;

	/**
	 * Switches between an empty panel (false) and the exposure box (true); it is set to true on
	 * every card except Port.
	 */
	MuiFlip flp_panexp;

	// ------------------------------------
	// camera state
	// ------------------------------------

	MuiTextInput txt_model;
	MuiTextInput txt_revision;
	MuiTextInput txt_manufacturer;
	MuiTextInput txt_manufacturerinfo;
	MuiTextInput txt_serial;
	MuiTextInput txt_ID;
	MuiNumInput ni_firmware0;
	MuiNumInput ni_firmware1;
	MuiNumInput ni_fpga0;
	MuiNumInput ni_baseset;
	MuiListInput lst_testpattern;
	MuiNumInput ni_ccdTemp;
	MuiNumInput ni_darkBlemish;
	MuiNumInput ni_brightBlemish;
	MuiListInput lst_bitdepth;
	MuiListInput lst_controlmode;
	MuiListInput lst_triggermode;
	MuiListInput lst_cltriggerpolarity;
	MuiListInput lst_hitriggerpolarity;
	MuiListInput lst_triggerselect;
	MuiListInput lst_autosyncdetect;
	MuiListInput lst_vbin;
	MuiListInput lst_hbin;
	MuiListInput lst_hlpf;
	MuiListInput lst_extio;
	MuiListInput lst_extip;
	MuiListInput lst_expmode;
	MuiNumInput ni_exposure;
	MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;
	MuiNumInput ni_gain0;
	MuiNumInput ni_gain1;
	MuiNumInput ni_gaingang;
	MuiListInput lst_flatfieldcomp;
	MuiListInput lst_blemishcomp;

	/**
	 * Holds the cameraVendor argument unchanged; the constructor tests that same string for the
	 * mono and color flags.
	 */
	String cameraModel;
	String options;

	/**
	 * Set when the vendor string contains AM; only then are the binning and filter inputs laid out
	 * and their registers uploaded or downloaded.
	 */
	boolean isMono = false;
	/**
	 * Set when the vendor string contains AB; the constructor then forces the default state to no
	 * binning and no filter.
	 */
	boolean isColor = false;

	// ------------------------------------
	// methods
	// ------------------------------------

	public JaiAM1600CLControl(MuiInputee inputee, JaiAM1600CLState defaultState, SerialControlParms prefs, String productName, String cameraVendor, SerialControl serialControl, String flags, int style)
	{
		// Base construction comes first because the code below uses inherited members such as
		// pck_rs232parm, btn_camCommand and pan_status.
		super(inputee, defaultState, productName, prefs, 14525, flags, serialControl);

		cameraModel = cameraVendor;
		options = flags;

		// Both substrings are checked independently, so a vendor string containing both sets both
		// flags.
		if (cameraVendor.indexOf("AM") >= 0)
			isMono = true;
		if (cameraVendor.indexOf("AB") >= 0)
		{
			isColor = true;
			// Written into the default state before the binning and filter inputs are bound to it,
			// so color models start at ×1 binning with the filter off.
			defaultState.hbin = 1;
			defaultState.vbin = 1;
			defaultState.hlpf = 0;
		}

		// The serial settings are fixed here and overwrite whatever the preferences held; the
		// parity and stop-bit codes are passed through as given.
		prefs.baud = 9600;
		prefs.bits = 8;
		prefs.parity = 110;
		prefs.stopbits = 10;
		prefs.flow = 0;

		// Shows the fixed settings in the port parameter input.
		pck_rs232parm.setParms(prefs);

		// Every label and tip below uses this phrase source; the tips combine one of three
		// descriptions with the pointer to the camera manual.
		MoiFrases frs = new MoiFrases(getClass());
		String idCardDescription = "Identification, as reported by the camera.";
		String idCardDescription2 = "See the Jai camera's manual for more information.";
		String setupCardDescription = "Adjustment of the camera's operating mode.";
		String idPanelDescription = "Status, as reported by the camera.";

		// Each input wraps the current value of its default-state field in a new Ref variable, so
		// later changes are not linked to the state by reference; getMuiInput and setMuiInput copy
		// values across explicitly.
		txt_model = new MuiTextInput(this, frs, "Model", new RefStringVar(defaultState.model), MuiStyle.intWidth, false, 3);
		txt_revision = new MuiTextInput(this, frs, "Revision", new RefStringVar(defaultState.revision), MuiStyle.intWidth, false, 3);
		txt_manufacturer = new MuiTextInput(this, frs, "Manufacturer", new RefStringVar(defaultState.manufacturer), MuiStyle.intWidth, false, 3);
		txt_manufacturerinfo = new MuiTextInput(this, frs, "Manufacturer Info", new RefStringVar(defaultState.manufacturerinfo), MuiStyle.intWidth, false, 3);
		txt_serial = new MuiTextInput(this, frs, "Serial Number", new RefStringVar(defaultState.serial), MuiStyle.intWidth, false, 3);
		txt_ID = new MuiTextInput(this, frs, "Camera ID", new RefStringVar(defaultState.ID), MuiStyle.intWidth, false, 3);
		txt_model.setTip(frs, idCardDescription + "  " + idCardDescription2);
		txt_revision.setTip(frs, idCardDescription + "  " + idCardDescription2);
		txt_manufacturer.setTip(frs, idCardDescription + "  " + idCardDescription2);
		txt_manufacturerinfo.setTip(frs, idCardDescription + "  " + idCardDescription2);
		txt_serial.setTip(frs, idCardDescription + "  " + idCardDescription2);
		txt_ID.setTip(frs, idCardDescription + "  " + idCardDescription2);

		// Numeric identity fields are displayed in decimal through MoiStrLong(10) and are filled
		// only by camDownloadID.
		ni_firmware0 = new MuiNumInput(this, frs, "Firmware 0", null, new RefLongVar(defaultState.firmware0), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_firmware1 = new MuiNumInput(this, frs, "Firmware 1", null, new RefLongVar(defaultState.firmware1), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_fpga0 = new MuiNumInput(this, frs, "FPGA 0", null, new RefLongVar(defaultState.fpga0), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_baseset = new MuiNumInput(this, frs, "BASESET", null, new RefLongVar(defaultState.baseset), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
		ni_firmware0.setTip(frs, idCardDescription + "  " + idCardDescription2);
		ni_firmware1.setTip(frs, idCardDescription + "  " + idCardDescription2);
		ni_fpga0.setTip(frs, idCardDescription + "  " + idCardDescription2);
		ni_baseset.setTip(frs, idCardDescription + "  " + idCardDescription2);

		// List inputs map each visible label to the integer kept in the state; those integers are
		// what camUploadState and camDownloadState translate to and from register values.
		lst_testpattern = new MuiListInput(this, new RefIntVar(defaultState.testpattern), frs, "Test Pattern", MuiStyle.intWidth, true, 0);
		lst_testpattern.addItem(frs, "Off", 0);
		lst_testpattern.addItem(frs, "Horizontal Ramp", 1);
		lst_testpattern.addItem(frs, "Vertical Ramp", 2);
		lst_testpattern.addItem(frs, "H/V Mix Ramp", 3);
		lst_testpattern.fixVar();
		lst_testpattern.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		// Temperature uses the double formatter; its value is computed in camDownloadID from a
		// signed register reading.
		ni_ccdTemp = new MuiNumInput(this, frs, "CCD Temp.", null, new RefDblVar(defaultState.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, 3);
		ni_ccdTemp.setTip(frs, idPanelDescription + "  " + idCardDescription2);

		ni_darkBlemish = new MuiNumInput(this, frs, "Dark Blemishes", null, new RefIntVar(defaultState.darkBlemish), null, new MoiStrLong(10), null, MuiStyle.intWidth, 3);
		ni_brightBlemish = new MuiNumInput(this, frs, "Bright Blemishes", null, new RefIntVar(defaultState.brightBlemish), null, new MoiStrLong(10), null, MuiStyle.intWidth, 3);
		ni_brightBlemish.setTip(frs, idPanelDescription + "  " + idCardDescription2);
		ni_darkBlemish.setTip(frs, idPanelDescription + "  " + idCardDescription2);

		lst_bitdepth = new MuiListInput(this, new RefIntVar(defaultState.bitdepth), frs, "Bit Depth", MuiStyle.intWidth, true, 0);
		lst_bitdepth.addItem(frs, "8 Bits", 8);
		lst_bitdepth.addItem(frs, "10 Bits", 10);
		lst_bitdepth.addItem(frs, "12 Bits", 12);
		lst_bitdepth.fixVar();
		lst_bitdepth.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_controlmode = new MuiListInput(this, new RefIntVar(defaultState.controlmode), frs, "Control Mode", MuiStyle.intWidth, true, 0);
		// Control mode, trigger mode, both polarities and trigger select keep these integer codes
		// in the state; upload and download map each pair of codes to register values 0 and 1.
		lst_controlmode.addItem(frs, "Free-run", 102);
		lst_controlmode.addItem(frs, "Trigger-run", 116);
		lst_controlmode.fixVar();
		lst_controlmode.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_triggermode = new MuiListInput(this, new RefIntVar(defaultState.triggermode), frs, "Trigger Mode", MuiStyle.intWidth, true, 0);
		lst_triggermode.addItem(frs, "EPS", 101);
		lst_triggermode.addItem(frs, "PWC", 112);
		lst_triggermode.fixVar();
		lst_triggermode.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_cltriggerpolarity = new MuiListInput(this, new RefIntVar(defaultState.cltriggerpolarity), frs, "CL Trigger Polarity", MuiStyle.intWidth, true, 0);
		lst_cltriggerpolarity.addItem(frs, "Positive", 112);
		lst_cltriggerpolarity.addItem(frs, "Negative", 110);
		lst_cltriggerpolarity.fixVar();
		lst_cltriggerpolarity.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_hitriggerpolarity = new MuiListInput(this, new RefIntVar(defaultState.hitriggerpolarity), frs, "HIROSE Trigger Polarity", MuiStyle.intWidth, true, 0);
		lst_hitriggerpolarity.addItem(frs, "Positive", 112);
		lst_hitriggerpolarity.addItem(frs, "Negative", 110);
		lst_hitriggerpolarity.fixVar();
		lst_hitriggerpolarity.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_triggerselect = new MuiListInput(this, new RefIntVar(defaultState.triggerselect), frs, "Trigger Select", MuiStyle.intWidth, true, 0);
		lst_triggerselect.addItem(frs, "HIROSE 12 Pin", 104);
		lst_triggerselect.addItem(frs, "Camera Link", 99);
		lst_triggerselect.fixVar();
		lst_triggerselect.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_autosyncdetect = new MuiListInput(this, new RefIntVar(defaultState.autosyncdetect), frs, "Auto A/Sync Detect", MuiStyle.intWidth, true, 0);
		lst_autosyncdetect.addItem(frs, "Enabled", 1);
		lst_autosyncdetect.addItem(frs, "Disabled", 0);
		lst_autosyncdetect.fixVar();
		lst_autosyncdetect.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_hbin = new MuiListInput(this, new RefIntVar(defaultState.hbin), frs, "H-Binning", MuiStyle.intWidth, true, 0);
		lst_hbin.addItem(frs, "\u00d7 1", 1);
		lst_hbin.addItem(frs, "\u00d7 2", 2);
		lst_hbin.fixVar();
		lst_hbin.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_vbin = new MuiListInput(this, new RefIntVar(defaultState.vbin), frs, "V-Binning", MuiStyle.intWidth, true, 0);
		lst_vbin.addItem(frs, "\u00d7 1", 1);
		lst_vbin.addItem(frs, "\u00d7 2", 2);
		lst_vbin.fixVar();
		lst_vbin.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_hlpf = new MuiListInput(this, new RefIntVar(defaultState.hlpf), frs, "H-LPF", MuiStyle.intWidth, true, 0);
		lst_hlpf.addItem(frs, "Disabled", 0);
		lst_hlpf.addItem(frs, "1/4 1/2 1/4", 1);
		lst_hlpf.addItem(frs, "1/8 3/4 1/8", 2);
		lst_hlpf.fixVar();
		lst_hlpf.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_extio = new MuiListInput(this, new RefIntVar(defaultState.extio), frs, "External I/O", MuiStyle.intWidth, true, 0);
		lst_extio.addItem(frs, "Hardware Control", 0);
		lst_extio.addItem(frs, "Software Control", 1);
		lst_extio.fixVar();
		lst_extio.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_extip = new MuiListInput(this, new RefIntVar(defaultState.extip), frs, "External I/O Polarity", MuiStyle.intWidth, true, 0);
		lst_extip.addItem(frs, "Active Low", 0);
		lst_extip.addItem(frs, "Active High", 1);
		lst_extip.fixVar();
		lst_extip.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_expmode = new MuiListInput(this, new RefIntVar(defaultState.expmode), frs, "Shutter Mode", MuiStyle.intWidth, true, 0);
		lst_expmode.addItem(frs, "Off", 100);
		lst_expmode.addItem(frs, "Enabled", 101);
		lst_expmode.fixVar();
		lst_expmode.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		// Shutter time is constrained by MoiConstraintDblTime to between 0.29598 and 320.44768 and
		// steps by 1.0; on upload it is divided by 0.09866 to give the register count.
		ni_exposure = new MuiNumInput(this, frs, "Shutter", null, new RefDblVar(defaultState.exposure), new MoiConstraintDblTime(0.29598, 320.44768), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		ni_aoiLeft = new MuiNumInput(this, frs, "AOI Left", null, new RefIntVar(defaultState.aoiLeft), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, -1069547512);
		ni_aoiWidth = new MuiNumInput(this, frs, "AOI Width", null, new RefIntVar(defaultState.aoiWidth), null, new MoiStrLong(10), null, MuiStyle.intWidth, false, -1069547512);
		// Top may range from 0 to MAXHEIGHT minus MINHEIGHT in steps of MODHEIGHT, which leaves
		// room for the minimum height. setStateConstraints then clips top and height against each
		// other.
		ni_aoiTop = new MuiNumInput(this, frs, "AOI Top", null, new RefIntVar(defaultState.aoiTop), new MoiConstraintLongMod(0L, defaultState.MAXHEIGHT - defaultState.MINHEIGHT, defaultState.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(defaultState.MODHEIGHT), MuiStyle.intWidth, -1069481984);
		ni_aoiHeight = new MuiNumInput(this, frs, "AOI Height", null, new RefIntVar(defaultState.aoiHeight), new MoiConstraintLongMod(defaultState.MINHEIGHT, defaultState.MAXHEIGHT, defaultState.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(defaultState.MODHEIGHT), MuiStyle.intWidth, -1069481984);
		ni_aoiHeight.setTip(frs, setupCardDescription + "  " + idCardDescription2);
		ni_aoiWidth.setTip(frs, setupCardDescription + "  " + idCardDescription2);
		ni_aoiLeft.setTip(frs, setupCardDescription + "  " + idCardDescription2);
		ni_aoiTop.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		// Both channel gains and the gang value share the 0 to 1535 range that setStateConstraints
		// also passes to IntX.setGangValuesAsMin.
		ni_gain0 = new MuiNumInput(this, frs, "Gain CH-A", null, new RefIntVar(defaultState.gain[0]), new MoiConstraintLong(0L, 1535L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
		ni_gain1 = new MuiNumInput(this, frs, "Gain CH-B", null, new RefIntVar(defaultState.gain[1]), new MoiConstraintLong(0L, 1535L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
		ni_gaingang = new MuiNumInput(this, frs, "Gain Gang", null, new RefIntVar(defaultState.gaingang), new MoiConstraintLong(0L, 1535L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
		ni_gain0.setTip(frs, setupCardDescription + "  " + idCardDescription2);
		ni_gain1.setTip(frs, setupCardDescription + "  " + idCardDescription2);
		ni_gaingang.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		// The command buttons carry ids 0 and 1, which camCommand uses to choose the gain or
		// offset balance routine.
		btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frs, "Gain Channel Balance", MuiStyle.intWidth, 32832);
		btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, frs, "Offset Channel Balance", MuiStyle.intWidth, 32832);
		btn_camUpdateID = new MuiButton(this, frs, "Update Info", MuiStyle.intWidth, 64);
		btn_camUpdateID.setTip(frs, idPanelDescription + "  " + idCardDescription2);

		lst_flatfieldcomp = new MuiListInput(this, new RefIntVar(defaultState.flatfieldcomp), frs, "Flat Field Compensation", MuiStyle.intWidth, true, 32);
		lst_flatfieldcomp.addItem(frs, "Off", 0);
		lst_flatfieldcomp.addItem(frs, "Offset Correction", 1);
		lst_flatfieldcomp.addItem(frs, "Gain & Offset Correction", 2);
		lst_flatfieldcomp.addItem(frs, "Image Subtraction", 3);
		lst_flatfieldcomp.fixVar();
		lst_flatfieldcomp.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		lst_blemishcomp = new MuiListInput(this, new RefIntVar(defaultState.blemishcomp), frs, "Blemish Compensation", MuiStyle.intWidth, true, 32);
		lst_blemishcomp.addItem(frs, "Disabled", 0);
		lst_blemishcomp.addItem(frs, "Enabled", 1);
		lst_blemishcomp.fixVar();
		lst_blemishcomp.setTip(frs, setupCardDescription + "  " + idCardDescription2);

		// read the initial input values back into the camera state
		getMuiInput(defaultState, null);

		// ------------------------------------
		// lay out panels
		// ------------------------------------

		MuiPanel pan_port = new MuiPanel(new GridBagLayout());
		// The five port widgets placed here are inherited from the base class.
		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_gaingang);
		// The gang input's scroll pot gets horizontal fill and a full width weight, so it
		// stretches across the card.
		AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_gain0);
		AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_gain1);

		MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, lst_expmode);
		AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_controlmode);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggermode);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerselect);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cltriggerpolarity);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_hitriggerpolarity);

		MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
		// Binning and filter appear only for mono models, matching the isMono guards in
		// camUploadState and camDownloadState.
		if (isMono)
			AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vbin);
		if (isMono)
			AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_hbin);
		if (isMono)
			AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_hlpf);

		MuiPanel pan_info = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_revision);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_manufacturer);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_manufacturerinfo);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ID);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_firmware0);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_firmware1);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fpga0);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_baseset);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ccdTemp);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_brightBlemish);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_darkBlemish);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());

		MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testpattern);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitdepth);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_extio);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_extip);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_flatfieldcomp, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_blemishcomp);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(25));
		// Save and load are optional base-class buttons and are added only when they exist.
		if (btn_save != null)
			AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

		// The card names registered here, Port and Gain, are the strings compared in showAndTell
		// and setMuiDisable, so renaming a card changes that behaviour.
		card = new MuiCard(this, 589824);
		card.addCard(frs, "Port", "CamPort", pan_port, "Communication");
		card.addCard(frs, "Gain", "CamGain", pan_gain, "Gain & Black");
		card.addCard(frs, "Mode", "CamMode", pan_mode, "Mode & Timing");
		card.addCard(frs, "AOI&Bin", "CamAOI", pan_aoi, "Area of Interest & Binning");
		card.addCard(frs, "Misc", "CamMisc", pan_misc, "Miscellaneous");
		card.addCard(frs, "Info", "CamInfo", new MuiScrollPanel(pan_info, 0, 3), "Information");

		// Flip false holds an empty panel and flip true holds the exposure box, which is placed
		// between the cards and the status panel.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(frs, "Exposure", pan_exposure, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
		// When style contains NOSHOWANDTELL, nothing here opens the port or sets the initial
		// enablement; the caller has to invoke showAndTell later.
		if ((style & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	/**
	 * Refreshes enablement and opens the serial port. If the link is usable while the Port card is
	 * showing, it moves to the Gain card and reveals the exposure box.
	 */
	public void showAndTell()
	{
		// this takes care of enable of all listed components (e.g., card[], etc)
		setMuiDisable(state);
		rs232open(true);
		// update flip immediately before displaying cards, shift application focus to gain panel
		try
		{
			// An IllegalArgumentException from the card lookup is swallowed, so the current card
			// and flip stay as they were.
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
			{
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		}
		catch (IllegalArgumentException ex)
		{
		}
	}

	/**
	 * Snaps settings from the exposure flip and then from each card component by index, starting
	 * at 1. The loop's only exit is the IllegalArgumentException that getCardComponent throws past
	 * the last index.
	 */
	@Override
	protected void harvestCameraSettings(RefString rs, Object[] params)
	{
		snapSettings(rs, params, flp_panexp);
		for (int i = 1; true; ++i)
		{
			try
			{
				snapSettings(rs, params, card.getCardComponent(i));
			}
			catch (IllegalArgumentException ex)
			{
				break;
			}
		}
	}

	/**
	 * Enables inputs according to channel availability and the current control, trigger and
	 * shutter codes, then lets the base class handle its own widgets.
	 */
	@Override
	protected void setMuiDisable(CameraState state)
	{
		// The isChannelOpen call below discards its result; only isAvailable decides the
		// enablement.
		JaiAM1600CLState statea = (JaiAM1600CLState) state;
		boolean isAvailable = isChannelOpenOrOffline();
		isChannelOpen();

		// read-only fields, shown when the channel is available
		txt_model.setActive(false, isAvailable ? 3 : 0);
		txt_revision.setActive(false, isAvailable ? 3 : 0);
		txt_manufacturer.setActive(false, isAvailable ? 3 : 0);
		txt_manufacturerinfo.setActive(false, isAvailable ? 3 : 0);
		txt_serial.setActive(false, isAvailable ? 3 : 0);
		txt_ID.setActive(false, isAvailable ? 3 : 0);
		ni_firmware0.setActive(false, isAvailable ? 3 : 0);
		ni_firmware1.setActive(false, isAvailable ? 3 : 0);
		ni_fpga0.setActive(false, isAvailable ? 3 : 0);
		ni_baseset.setActive(false, isAvailable ? 3 : 0);
		ni_ccdTemp.setActive(false, isAvailable ? 3 : 0);
		ni_brightBlemish.setActive(false, isAvailable ? 3 : 0);
		ni_darkBlemish.setActive(false, isAvailable ? 3 : 0);

		lst_testpattern.setActive(isAvailable, 0);
		lst_bitdepth.setActive(isAvailable, 0);
		lst_controlmode.setActive(isAvailable, 0);
		// Trigger settings apply only in trigger-run mode (116). Each polarity list is active only
		// when its own source is selected: 99 for Camera Link and 104 for the 12-pin connector.
		lst_triggermode.setActive(isAvailable && statea.controlmode == 116, 0);
		lst_cltriggerpolarity.setActive(isAvailable && statea.controlmode == 116 && statea.triggerselect == 99, 0);
		lst_hitriggerpolarity.setActive(isAvailable && statea.controlmode == 116 && statea.triggerselect == 104, 0);
		lst_triggerselect.setActive(isAvailable && statea.controlmode == 116, 0);
		lst_autosyncdetect.setActive(isAvailable && statea.controlmode == 116, 0);
		lst_vbin.setActive(isAvailable, 0);
		lst_hbin.setActive(isAvailable, 0);
		lst_hlpf.setActive(isAvailable, 0);
		lst_extio.setActive(isAvailable, 0);
		lst_extip.setActive(isAvailable, 0);
		// Shutter mode is editable in free-run (102) or in EPS trigger mode (101), and the shutter
		// time also needs shutter mode Enabled (101). Example: trigger-run with PWC (112) disables
		// both.
		lst_expmode.setActive(isAvailable && (statea.controlmode == 102 || statea.triggermode == 101), 0);
		ni_exposure.setActive(isAvailable && (statea.controlmode == 102 || statea.triggermode == 101) && statea.expmode == 101, 0);
		ni_gain0.setActive(isAvailable, 0);
		ni_gain1.setActive(isAvailable, 0);
		ni_gaingang.setActive(isAvailable, 0);
		ni_aoiTop.setActive(isAvailable, 0);
		ni_aoiHeight.setActive(isAvailable, 0);
		// Width and left are shown but never editable; upload and download touch only top and
		// height.
		ni_aoiWidth.setActive(false, isAvailable ? 3 : 0);
		ni_aoiLeft.setActive(false, isAvailable ? 3 : 0);
		btn_camCommand[0].setActive(isAvailable, 0);
		btn_camCommand[1].setActive(isAvailable, 0);
		lst_flatfieldcomp.setActive(isAvailable, 0);
		lst_blemishcomp.setActive(isAvailable, 0);

		try
		{
			// Hides the exposure box on the Port card and shows it elsewhere. muiAction calls this
			// method on card switches, so the box follows the selected card.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		}
		catch (IllegalArgumentException ex)
		{
		}

		super.setMuiDisable(statea);
	}

	// ------------------------------------
	// dynamic GUI and state data exchange
	// ------------------------------------

	// for simplicity, all updates are done here
	// regardless of what box triggered the request

	@Override
	protected void getMuiInput(CameraState state, Object comp)
	{
		// Copies every editable input into the state. Identity, temperature and blemish counts are
		// not copied, because camDownloadID is the only place that fills them. comp is passed on
		// unchanged to the base class.
		JaiAM1600CLState statea = (JaiAM1600CLState) state;

		statea.testpattern = lst_testpattern.getTheVar().get();
		statea.bitdepth = lst_bitdepth.getTheVar().get();
		statea.controlmode = lst_controlmode.getTheVar().get();
		statea.triggermode = lst_triggermode.getTheVar().get();
		statea.cltriggerpolarity = lst_cltriggerpolarity.getTheVar().get();
		statea.hitriggerpolarity = lst_hitriggerpolarity.getTheVar().get();
		statea.triggerselect = lst_triggerselect.getTheVar().get();
		statea.autosyncdetect = lst_autosyncdetect.getTheVar().get();
		statea.vbin = lst_vbin.getTheVar().get();
		statea.hbin = lst_hbin.getTheVar().get();
		statea.hlpf = lst_hlpf.getTheVar().get();
		statea.extio = lst_extio.getTheVar().get();
		statea.extip = lst_extip.getTheVar().get();
		statea.expmode = lst_expmode.getTheVar().get();
		statea.flatfieldcomp = lst_flatfieldcomp.getTheVar().get();
		statea.blemishcomp = lst_blemishcomp.getTheVar().get();
		// Numeric inputs expose a generic variable, cast here to RefDbl or RefInt to match the Ref
		// type each input was constructed with.
		statea.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		statea.gain[0] = ((RefInt) ni_gain0.getTheVar()).get();
		statea.gain[1] = ((RefInt) ni_gain1.getTheVar()).get();
		statea.gaingang = ((RefInt) ni_gaingang.getTheVar()).get();
		statea.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		statea.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
		statea.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
		statea.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();

		super.getMuiInput(statea, comp);
	}

	@Override
	protected void setMuiInput(CameraState state)
	{
		// Pushes every state field, including the read-only ones, into its input so the display
		// matches the state.
		JaiAM1600CLState statea = (JaiAM1600CLState) state;

		txt_model.updateVar(statea.model);
		txt_revision.updateVar(statea.revision);
		txt_manufacturer.updateVar(statea.manufacturer);
		txt_manufacturerinfo.updateVar(statea.manufacturerinfo);
		txt_serial.updateVar(statea.serial);
		txt_ID.updateVar(statea.ID);
		ni_firmware0.updateVar(statea.firmware0);
		ni_firmware1.updateVar(statea.firmware1);
		ni_fpga0.updateVar(statea.fpga0);
		ni_baseset.updateVar(statea.baseset);
		lst_testpattern.updateVar(statea.testpattern);
		lst_bitdepth.updateVar(statea.bitdepth);
		ni_ccdTemp.updateVar(statea.ccdTemp);
		ni_brightBlemish.updateVar(statea.brightBlemish);
		ni_darkBlemish.updateVar(statea.darkBlemish);
		lst_controlmode.updateVar(statea.controlmode);
		lst_triggermode.updateVar(statea.triggermode);
		lst_cltriggerpolarity.updateVar(statea.cltriggerpolarity);
		lst_hitriggerpolarity.updateVar(statea.hitriggerpolarity);
		lst_triggerselect.updateVar(statea.triggerselect);
		lst_autosyncdetect.updateVar(statea.autosyncdetect);
		lst_vbin.updateVar(statea.vbin);
		lst_hbin.updateVar(statea.hbin);
		lst_hlpf.updateVar(statea.hlpf);
		lst_extio.updateVar(statea.extio);
		lst_extip.updateVar(statea.extip);
		ni_exposure.updateVar(statea.exposure);
		ni_gain0.updateVar(statea.gain[0]);
		ni_gain1.updateVar(statea.gain[1]);
		ni_gaingang.updateVar(statea.gaingang);
		// The AOI values are wrapped in new RefIntVar objects, unlike the other numeric fields,
		// which pass the raw value.
		ni_aoiTop.updateVar(new RefIntVar(statea.aoiTop));
		ni_aoiWidth.updateVar(new RefIntVar(statea.aoiWidth));
		ni_aoiLeft.updateVar(new RefIntVar(statea.aoiLeft));
		ni_aoiHeight.updateVar(new RefIntVar(statea.aoiHeight));
		lst_flatfieldcomp.updateVar(statea.flatfieldcomp);
		lst_blemishcomp.updateVar(statea.blemishcomp);

		super.setMuiInput(statea);
	}

	// ------------------------------------
	// RS-232 interfacing
	// ------------------------------------

	// a few more commands
	@Override
	protected int camCommand(OutputStream xmtonly, CameraState state, int id) throws SerialControlException
	{
		long timeout;

		// Id 0 starts the gain channel balance by writing 1, then polls the status register until
		// it reads anything other than 1. On success it returns 100 without calling the base
		// camCommand.
		if (id == 0)
		{
			send(xmtonly, 0x2000e0, 1);
			// poll until the camera reports the balance as finished
			for (timeout = System.currentTimeMillis(); timeout + Math.max(10000, this.state.timeout) > System.currentTimeMillis();)
			{
				// The loop waits at least 10000 ms, or the panel state's timeout if that is
				// longer, measured from the start; a 3000 ms timeout still allows 10000 ms. Each
				// poll is a full serial round trip and uses the panel's own state rather than the
				// state parameter.
				if (queryInt(0x2000e4) != 1)
					return 100;
			}
			// On timeout the error is posted, the start register is cleared with 0, and execution
			// falls through to the base camCommand.
			MuiSystem.theErrorLog.postError(this, new Frase(errorMessage("Gain channel balance timeout.")));
			send(xmtonly, 0x2000e0, 0);
		}
		if (id == 1)
		{
			// Id 1 runs the same sequence for offset balance on its own pair of registers.
			send(xmtonly, 0x2003c0, 1);
			// poll until the camera reports the balance as finished
			for (timeout = System.currentTimeMillis(); timeout + Math.max(10000, this.state.timeout) > System.currentTimeMillis();)
			{
				if (queryInt(0x2003c4) != 1)
					return 100;
			}
			MuiSystem.theErrorLog.postError(this, new Frase(errorMessage("Offset channel balance timeout.")));
			send(xmtonly, 0x2003c0, 0);
		}

		// finish it using defaults
		super.camCommand(xmtonly, state, id);
		// Returned on every path that reaches here, including after the base camCommand for other
		// ids.
		return 100;
	}

	// keeps binning, filter, AOI and gain settings consistent with each other
	@Override
	protected void setStateConstraints(Object comp, CameraState state)
	{
		// comp is the input that just changed, or null for a full pass that applies every rule in
		// order.
		JaiAM1600CLState statea = (JaiAM1600CLState) state;

		// adjust based upon a change
		if ((comp == null || comp == lst_hbin) && statea.hbin == 2 && statea.hlpf != 0)
			statea.hlpf = 0;
		// Together with the rule above, ×2 horizontal binning and the horizontal filter exclude
		// each other, and the input that just changed wins. Example: choosing hbin 2 while hlpf is
		// 1 sets hlpf to 0, and choosing hlpf 1 while hbin is 2 sets hbin to 1. On a full pass the
		// first rule fires first, so the filter is dropped.
		if ((comp == null || comp == lst_hlpf) && statea.hbin == 2 && statea.hlpf != 0)
			statea.hbin = 1;

		// adjust AOI coordinates and dimensions
		if ((comp == ni_aoiTop || comp == null) && statea.aoiTop + statea.aoiHeight > statea.MAXHEIGHT)
			statea.aoiHeight = statea.MAXHEIGHT - statea.aoiTop;
		// Top plus height may not exceed MAXHEIGHT, and the value not being edited gives way.
		// Example: with top 300 and height changed to MAXHEIGHT minus 100, top becomes 100. A top
		// edit instead shrinks height to MAXHEIGHT minus top.
		if ((comp == ni_aoiHeight || comp == null) && statea.aoiTop + statea.aoiHeight > statea.MAXHEIGHT)
			statea.aoiTop = statea.MAXHEIGHT - statea.aoiHeight;
		// Vertical ×2 binning requires full height, so selecting it resets top to 0 and height to
		// MAXHEIGHT. Editing top or height away from full height switches vbin back to 1.
		if ((comp == null || comp == lst_vbin) && statea.vbin == 2 && statea.aoiHeight != statea.MAXHEIGHT)
		{
			statea.aoiHeight = statea.MAXHEIGHT;
			statea.aoiTop = 0;
		}
		// On a full pass this runs after the reset above has restored full height, so vbin stays
		// 2.
		if ((comp == null || comp == ni_aoiHeight || comp == ni_aoiTop) && statea.vbin == 2 && statea.aoiHeight != statea.MAXHEIGHT)
			statea.vbin = 1;

		// keep the gang value and the channel gains in step
		if (comp == ni_gaingang && comp != null)
			statea.gaingang = IntX.setGangValuesAsMin(statea.gaingang, statea.gain, 0, 1535, true);
		// An edit of the gang input calls IntX.setGangValuesAsMin with true; a channel edit or a
		// full pass calls it with false. In both cases the gain array is handed over and the
		// return value becomes the new gang value.
		if (comp == ni_gain0 || comp == ni_gain1 || comp == null)
			statea.gaingang = IntX.setGangValuesAsMin(statea.gaingang, statea.gain, 0, 1535, false);

		super.setStateConstraints(comp, statea);
	}

	@Override
	protected void camDownloadID(CameraState state) throws SerialControlException
	{
		// Blanks every identity field before querying, so a query that throws partway leaves the
		// fields not yet read blank instead of keeping earlier values.
		JaiAM1600CLState statea = (JaiAM1600CLState) state;
		statea.model = "";
		statea.revision = "";
		statea.manufacturer = "";
		statea.manufacturerinfo = "";
		statea.serial = "";
		statea.ID = "";
		statea.firmware0 = 0;
		statea.firmware1 = 0;
		statea.fpga0 = 0;
		statea.baseset = 0;
		statea.ccdTemp = 0;
		statea.brightBlemish = 0;
		statea.darkBlemish = 0;

		// Strings are read through queryString as up to 32 characters spread over consecutive
		// registers; numbers come from single-register queries.
		statea.model = queryString(0x68, 32);
		statea.revision = queryString(0x88, 32);
		statea.manufacturer = queryString(0x48, 32);
		statea.manufacturerinfo = queryString(0xa8, 32);
		statea.serial = queryString(0xd8, 32);
		statea.ID = queryString(0xe8, 32);
		statea.firmware0 = queryInt(0xa6d4);
		statea.firmware1 = queryInt(0xa6d8);
		statea.fpga0 = queryInt(0xa6f4);
		statea.baseset = queryInt(0x200110);
		// The 12-bit reading is sign-extended and scaled by MathX.interpolateXtoY, with the
		// sign-extended 0x800 and 2047 as input endpoints and -128 and 128 as output endpoints.
		statea.ccdTemp = MathX.interpolateXtoY(IntX.signExtend(queryInt(0x200060), 12), IntX.signExtend(0x800, 12), 2047, -128, 128);
		statea.brightBlemish = queryInt(0x2002dc);
		statea.darkBlemish = queryInt(0x2002d8);

		super.camDownloadID(statea);
	}

	// upload only the settings that differ from the previous state
	@Override
	protected int camUploadState(OutputStream xmtonly, CameraState state, CameraState defaultState) throws SerialControlException
	{
		// Writes only the register groups whose state fields differ from the previous state; a
		// null previous state forces every group to be written.
		JaiAM1600CLState statea = (JaiAM1600CLState) state;
		JaiAM1600CLState statead = (JaiAM1600CLState) defaultState;

		if (statead == null || statea.testpattern != statead.testpattern)
			send(xmtonly, 0x200230, statea.testpattern);
		// Bit depth 8, 10 or 12 becomes register value 0, 1 or 2; for 12, (12 - 8) / 2 = 2.
		if (statead == null || statea.bitdepth != statead.bitdepth)
			send(xmtonly, 0x1000e0, (statea.bitdepth - 8) / 2);
		// A change to any trigger-related field rewrites all five mode registers together, each
		// code mapped to 0 or 1. Example: controlmode 116 writes 1, and triggerselect 99 writes 0.
		if (statead == null || statea.controlmode != statead.controlmode || statea.triggermode != statead.triggermode || statea.cltriggerpolarity != statead.cltriggerpolarity || statea.hitriggerpolarity != statead.hitriggerpolarity || statea.triggerselect != statead.triggerselect || statea.autosyncdetect != statead.autosyncdetect)
		{
			send(xmtonly, 0x100014, statea.controlmode == 102 ? 0 : 1);
			send(xmtonly, 0x100024, statea.triggermode == 101 ? 0 : 1);
			send(xmtonly, 0x100344, statea.cltriggerpolarity == 110 ? 0 : 1);
			send(xmtonly, 0x100340, statea.hitriggerpolarity == 110 ? 0 : 1);
			send(xmtonly, 0x100380, statea.triggerselect == 99 ? 0 : 1);
		}
		if (isMono)
		{
			if (statead == null || statea.hbin != statead.hbin || statea.hlpf != statead.hlpf)
			{
				// The mode register is 1 for ×2 horizontal binning, 2 when a filter is chosen and
				// 0 otherwise; setStateConstraints keeps binning and filter from being on
				// together. Example: hlpf 2 writes mode 2 and then filter index 1.
				send(xmtonly, 0x100170, statea.hbin == 2 ? 1 : (statea.hlpf != 0 ? 2 : 0));
				if (statea.hbin == 2)
					send(xmtonly, 0x100174, 0);
				if (statea.hlpf != 0)
					send(xmtonly, 0x100178, statea.hlpf - 1);
			}
			// vbin 1 or 2 is written as 0 or 1.
			if (statead == null || statea.vbin != statead.vbin)
				send(xmtonly, 0x100104, statea.vbin - 1);
		}
		if (statead == null || statea.extio != statead.extio || statea.extip != statead.extip)
		{
			send(xmtonly, 0x100340, statea.extip);
			send(xmtonly, 0x100360, statea.extio);
		}
		// A shutter change first writes 1 to one register and then the shutter count. Off (100)
		// sends the fixed value 0xcff; otherwise the exposure is divided by 0.09866 and rounded,
		// so 10.0 gives about 101.36 before IntX.round.
		if (statead == null || statea.expmode != statead.expmode || statea.exposure != statead.exposure)
		{
			send(xmtonly, 0x100080, 1);
			if (statea.expmode == 100)
				send(xmtonly, 0x1000a4, 0xcff);
			else
				send(xmtonly, 0x1000a4, IntX.round(statea.exposure / 0.09866));
		}
		// Full height disables the region by writing 0. Otherwise the code selects index 0, writes
		// top and height, and only then writes 1 to enable, so the values are in place before the
		// region turns on. camDownloadState reads that index back to find the same register pair.
		if (statead == null || statea.aoiTop != statead.aoiTop || statea.aoiHeight != statead.aoiHeight)
		{
			if (statea.aoiHeight == statea.MAXHEIGHT)
				send(xmtonly, 0x100118, 0);
			else
			{
				send(xmtonly, 0x100114, 0);
				send(xmtonly, 0x100120, statea.aoiTop);
				send(xmtonly, 0x100124, statea.aoiHeight);
				send(xmtonly, 0x100118, 1);
			}
		}
		// Both channel gains are written whenever either one changes.
		if (statead == null || statea.gain[0] != statead.gain[0] || statea.gain[1] != statead.gain[1])
		{
			send(xmtonly, 0x2004a0, statea.gain[0]);
			send(xmtonly, 0x2004a4, statea.gain[1]);
		}
		if (statead == null || statea.flatfieldcomp != statead.flatfieldcomp)
			send(xmtonly, 0x1002ac, statea.flatfieldcomp); // flat field comp
		if (statead == null || statea.blemishcomp != statead.blemishcomp)
			send(xmtonly, 0x1002b8, statea.blemishcomp); // blemish comp

		return super.camUploadState(xmtonly, statea, statead);
	}

	@Override
	protected void camDownloadState(CameraState state) throws SerialControlException
	{
		// Reads each setting back into the state. A register value outside the expected cases
		// leaves its field unchanged, because each switch default does nothing.
		JaiAM1600CLState statea = (JaiAM1600CLState) state;
		int id;

		statea.testpattern = queryInt(0x200230);
		switch (queryInt(0x1000e0))
		{
		case 0:
			statea.bitdepth = 8;
			break;
		case 1:
			statea.bitdepth = 10;
			break;
		case 2:
			statea.bitdepth = 12;
			break;
		default:
			break;
		}
		switch (queryInt(0x100014))
		{
		case 0:
			statea.controlmode = 102;
			break;
		case 1:
			statea.controlmode = 116;
			break;
		default:
			break;
		}
		switch (queryInt(0x100024))
		{
		case 0:
			statea.triggermode = 101;
			break;
		case 1:
			statea.triggermode = 112;
			break;
		default:
			break;
		}
		switch (queryInt(0x100344))
		{
		case 0:
			statea.cltriggerpolarity = 110;
			break;
		case 1:
			statea.cltriggerpolarity = 112;
			break;
		default:
			break;
		}
		switch (queryInt(0x100340))
		{
		case 0:
			statea.hitriggerpolarity = 110;
			break;
		case 1:
			statea.hitriggerpolarity = 112;
			break;
		default:
			break;
		}
		switch (queryInt(0x100380))
		{
		case 0:
			statea.triggerselect = 99;
			break;
		case 1:
			statea.triggerselect = 104;
			break;
		default:
			break;
		}
		if (isMono)
		{
			// One mode register decodes to both hbin and hlpf; mode 2 also reads the filter index
			// and adds 1 to match the list codes.
			switch (queryInt(0x100170))
			{
			case 0:
				statea.hbin = 1;
				statea.hlpf = 0;
				break;
			case 1:
				statea.hbin = 2;
				statea.hlpf = 0;
				break;
			case 2:
				statea.hbin = 1;
				statea.hlpf = queryInt(0x100178) + 1;
				break;
			default:
				break;
			}
			// Register 0 or 1 becomes vbin 1 or 2.
			statea.vbin = queryInt(0x100104) + 1;
		}
		statea.extip = queryInt(0x100340);
		statea.extio = queryInt(0x100360);

		// 0xcff means shutter Off and leaves the stored exposure untouched. Any other count is
		// scaled by 0.09866, so 101 gives 9.96466.
		id = queryInt(0x1000a4);
		if (id == 0xcff)
			statea.expmode = 100;
		else
		{
			statea.expmode = 101;
			statea.exposure = id * 0.09866;
		}

		// only download active region
		if (queryInt(0x100118) == 0)
		{
			// When the region is disabled, the state shows full height starting at 0.
			statea.aoiTop = 0;
			statea.aoiHeight = statea.MAXHEIGHT;
		}
		else
		{
			// The selected index picks one of the region register pairs spaced 8 apart; index 2
			// reads top from 0x100130 and height from 0x100134.
			id = queryInt(0x100114);
			statea.aoiTop = queryInt(0x100120 + id * 8);
			statea.aoiHeight = queryInt(0x100124 + id * 8);
		}
		statea.gain[0] = queryInt(0x2004a0);
		statea.gain[1] = queryInt(0x2004a4);
		// Recomputes the gang from the freshly read channel gains, the same way a channel edit
		// does.
		statea.gaingang = IntX.setGangValuesAsMin(statea.gaingang, statea.gain, 0, 1535, false);
		statea.blemishcomp = queryInt(0x1002b8);
		statea.flatfieldcomp = queryInt(0x1002ac);
		super.camDownloadState(statea);
	}

	/**
	 * Wraps send1 with retries and an error policy. Retries happen only on the live-port path
	 * (xmtonly null), up to state.retries extra tries. After that, codes -15 and below are
	 * rethrown when logging is 0 or there was no response (-20). Everything else, including camera
	 * refusals (-6), is posted to the error log and the write is abandoned.
	 */
	protected void send(OutputStream xmtonly, int register, int val) throws SerialControlException
	{
		int tryc = state.retries;

		while (true)
		{
			try
			{
				send1(xmtonly, register, val);
				break;
			}

			catch (SerialControlException ex)
			{
				if (xmtonly == null && tryc > 0)
				{
					--tryc;
					continue;
				}
				if (ex.code <= -15 && (state.logging == 0 || (ex.code == -20)))
					throw ex;
				MuiSystem.theErrorLog.post(this, ex);
				break;
			}
		}
	}

	protected void send1(OutputStream xmtonly, int register, int val) throws SerialControlException
	{
		// Builds a 22-character write command: the register split into two 4-digit hex halves and
		// the value as 8 hex digits. Example: register 0x2000e0 with value 1 gives
		// :R0020@00E0#=00000001 followed by CR.
		send2(xmtonly, ":R" + IntX.toUpperCaseHex((register >> 16) & 0xffff, 4) + "@" + IntX.toUpperCaseHex(register & 0xffff, 4) + "#=" + LongX.toUpperCaseHex(val & 0xffffffffffffffffL, 8) + "\r");
	}

	/**
	 * With an output stream the bytes are only written and no reply is read; an IOException
	 * becomes code -22. Without one, the command goes over rs232 and the reply must be exactly the
	 * acknowledgement :o#04 plus CR.
	 */
	protected void send2(OutputStream xmtonly, String mesg) throws SerialControlException
	{
		// send it quick if remoting
		if (xmtonly != null)
		{
			try
			{
				xmtonly.write(StringX.getLowBytes(mesg));
			}
			catch (IOException ex)
			{
				throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ex.getMessage()));
			}
		}
		else
		{

			// do some queue cleaning
			rs232.rcvPollAndQueue();
			// Stale input is drained and discarded before sending, so the reply read below belongs
			// to this command.
			rs232.rcvQueueRemoveAllElements();

			// send command and log it
			rs232.xmt(StringX.getLowBytes(mesg));
			logXmt(mesg);

			// rcv characters and push to rcv queue until a CR is input (not trimmed)
			long startTime = System.currentTimeMillis();
			// Waits up to state.timeout ms for a CR, sleeping 10 ms during the first 100 ms and 25
			// ms after that; pan_status is tickled on each pass.
			while (startTime + state.timeout > System.currentTimeMillis())
			{
				// get port data and place in RCV queue
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if (rs232.rcvHasCR())
					break;
				// go easy when first getting data
				rs232.sleep(System.currentTimeMillis() - startTime < 100 ? 10 : 25);
				if (pan_status != null)
					pan_status.tickle();
			}

			// feed out a valid response if possible
			rs232.rcvMergeElements();
			// No data after the wait raises -20, which send and the query methods always rethrow
			// once their retries are spent, whatever the logging setting.
			if (rs232.rcvQueueSize() == 0)
				throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, mesg));
			// Only the first queued reply is examined.
			byte[] buf = rs232.rcvQueueElementAt(0);
			rs232.rcvQueueRemoveElementAt(0);

			// log it for posterity (always)
			logRcv(buf);

			// handle buffer
			String msg = new String(buf);

			// Replies starting with :e are refusals (-6); any other unexpected reply is a bad
			// response (-15).
			if (msg.equals(":o#04\r"))
				return;
			// handle an error response
			else if (msg.startsWith(":e") && msg.endsWith("\r") && msg.length() > 3)
				throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, mesg, msg));
			else
				throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, mesg, msg));
		}
	}

	/**
	 * Splits the buffer into 22-character pieces, the length of one send1 write command, and sends
	 * each over the live port, expecting an acknowledgement. A trailing piece shorter than 22
	 * characters is not sent, so a 50-character buffer sends two commands. Failures propagate from
	 * send2 without retry.
	 */
	@Override
	protected boolean camUploadDataStream(byte[] buf) throws SerialControlException
	{
		// convert, split into 22-character commands, and send
		String stv = new String(buf);

		// loop through each substring in buffer
		while (stv.length() >= 22)
		{
			// have substring
			String sv = stv.substring(0, 22);
			// send and check the camera's response
			send2(null, sv);
			stv = stv.substring(22);
		}
		return true;
	}

	// send and get a response
	protected int queryInt(int register) throws SerialControlException
	{
		// Retries queryint1 on any failure up to state.retries extra times. After that it rethrows
		// when logging is 0 or there was no response (-20); otherwise it logs and returns 0, which
		// callers cannot tell apart from a real zero.
		int tryc = state.retries;

		while (true)
		{
			try
			{
				return (queryint1(register));
			}
			catch (SerialControlException ex)
			{
				if (tryc > 0)
				{
					--tryc;
					continue;
				}
				if (state.logging == 0 || (ex.code == -20))
					throw ex;
				MuiSystem.theErrorLog.post(this, ex);
				break;
			}
		}
		// error was logged, fall back to zero
		return (0);
	}

	protected String queryString(int register, int min) throws SerialControlException
	{
		// Queries one register per 4 characters, so min 32 reads registers register through
		// register + 28; an empty reply ends the string early. A retry restarts from the first
		// register with an empty result.
		int tryc = state.retries;
		while (true)
		{
			try
			{
				String ss = "";
				int reg = register;
				for (int nchars = 0; nchars < min; nchars += 4, reg += 4)
				{
					String sst = query1(reg, '$');
					if (sst.length() == 0)
						break;
					ss += sst;
				}
				return (ss);
			}
			catch (SerialControlException ex)
			{
				if (tryc > 0)
				{
					--tryc;
					continue;
				}
				// Once retries are spent, the same policy as queryInt applies, with an empty
				// string as the logged fallback.
				if (state.logging == 0 || (ex.code == -20))
					throw ex;
				MuiSystem.theErrorLog.post(this, ex);
				break;
			}
		}
		// error was logged, fall back to an empty string
		return ("");
	}

	/**
	 * Parses the reply as hex into a long before casting, so eight-digit values above 7FFFFFFF
	 * survive and FFFFFFFF becomes -1. Text that is not hex raises -15.
	 */
	protected int queryint1(int register) throws SerialControlException
	{
		long alv = 0;

		// query the response and convert to a long value
		String mesg = query1(register, '#');
		try
		{
			alv = Long.parseLong(mesg, 16);
		}
		catch (NumberFormatException ex)
		{
			throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, LongX.toUpperCaseHex(register, 8), mesg));
		}
		return ((int) alv);
	}

	protected String query1(int register, char vtype) throws SerialControlException
	{
		// A query has the same shape as a write but ends with the type character and ? instead of
		// = and a value; register 0x200060 with # gives :R0020@0060#? plus CR.
		String mesg = ":R" + IntX.toUpperCaseHex((register >> 16) & 0xffff, 4) + "@" + IntX.toUpperCaseHex(register & 0xffff, 4) + StringX.fromChar(vtype) + "?" + "\r";

		// do some queue cleaning
		rs232.rcvPollAndQueue();
		// Drains stale input, so the reply matched below belongs to this query.
		rs232.rcvQueueRemoveAllElements();

		// send command and log it
		rs232.xmt(StringX.getLowBytes(mesg));
		logXmt(mesg);

		// rcv characters and push to rcv queue until a CR is input (not trimmed)
		long startTime = System.currentTimeMillis();
		// Same CR wait as in send2, bounded by state.timeout.
		while (startTime + state.timeout > System.currentTimeMillis())
		{
			// get port data and place in RCV queue
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasCR())
				break;
			// go easy when first getting data
			rs232.sleep(System.currentTimeMillis() - startTime < 100 ? 10 : 25);
			if (pan_status != null)
				pan_status.tickle();
		}

		// feed out a valid response if possible
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, mesg));
		// Only the first reply is used. :e replies raise -6; :o= replies return the text between
		// :o= and the closing CR, so :o=0000001E plus CR yields 0000001E; anything else raises
		// -15.
		byte[] buf = rs232.rcvQueueElementAt(0);
		rs232.rcvQueueRemoveElementAt(0);

		// log it for posterity (always)
		logRcv(buf);

		// handle buffer
		String msg = new String(buf);

		// handle an error response
		if (msg.startsWith(":e") && msg.endsWith("\r") && msg.length() > 3)
			throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, mesg, msg));
		else if (msg.startsWith(":o=") && msg.endsWith("\r") && msg.length() >= 4)
			return (msg.substring(3, msg.length() - 1));
		else
			throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, mesg, msg));
	}

	/**
	 * A card switch only refreshes enablement, which also moves the exposure flip. For an input
	 * change, the value is copied into the state through the one-argument getMuiInput before the
	 * base muiAction1 handles the event.
	 */
	public void muiAction(Object source, Object event, Object obj)
	{
		if (source == card)
		{
			setMuiDisable(state);
			return;
		}

		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, event);
	}

	/**
	 * Does nothing when s1 equals the current state. Otherwise it calls copy with s1 and the
	 * current state, then passes the current state object, not s1, to setCameraState.
	 */
	public void setState(JaiAM1600CLState s1)
	{
		if (state.equals(s1))
			return;
		s1.copy(s1, state);
		super.setCameraState(state);
	}

	/**
	 * Returns a clone rather than the live state object, so callers cannot change the panel's
	 * state through the result.
	 */
	public JaiAM1600CLState getState()
	{
		return ((JaiAM1600CLState) state.clone());
	}

}
