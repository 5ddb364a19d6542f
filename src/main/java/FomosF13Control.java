/*
 * Drives a serial-controlled camera through a tabbed Swing panel whose inputs are bound to fields
 * of a FomosF13State. A user edit flows from the widgets into the state through getMuiInput, is
 * adjusted by setStateConstraints and setMuiConstraints, and is then sent by camUploadState, which
 * compares against the previous state and transmits only the command groups whose inputs changed.
 * camDownloadState goes the other way, querying registers and commands and rebuilding the state
 * from the replies. Every exchange goes through send or query, which share the rs232 receive
 * queue: each drains it, transmits one carriage-return-terminated command and waits for a reply
 * that echoes "=" plus the command's three letters. Two register tabs also let a user read and
 * write raw registers by address.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Both the exposure and frame-period limits and the line period used in uploads and downloads come
 * from one timing model, infoLinePeriod, so mmExpPer, setStateConstraints, camUploadState and
 * camDownloadState must agree on it.
 */
class FomosF13Control extends CameraControlRS232
{
MuiTextInput	txt_cid;
MuiListInput	lst_videomode;
MuiListInput	lst_binning;
MuiListInput	lst_pixelClkFreq;
MuiListInput	lst_camlinkMode;
MuiListInput	lst_bitwindow;
MuiListInput	lst_scanmode;
MuiListInput	lst_shutter;
MuiListInput	lst_readmath;
MuiListInput	lst_fourtreset;
MuiListInput	lst_noglobalreset;
MuiListInput	lst_ovp;
MuiNumInput	ni_aoiTop;
MuiNumInput	ni_aoiWidth;
MuiNumInput	ni_aoiLeft;
MuiNumInput	ni_aoiHeight;
MuiNumInput	ni_testpatred;
MuiNumInput	ni_testpatblu;
MuiNumInput	ni_testpatgrn;
MuiNumInput	ni_boardTemp;
MuiNumInput	ni_imagerTemp;
MuiNumInput	ni_rowtdelta;
MuiNumInput	ni_vmd;
MuiNumInput	ni_vvv;
MuiNumInput	ni_vsf;
MuiNumInput	ni_vbp;
MuiNumInput	ni_vpg;
MuiNumInput	ni_vpr;
MuiNumInput	ni_clk1phase;
MuiNumInput	ni_clk2phase;
MuiNumInput	ni_clk4phase;
MuiNumInput	ni_exposure;
MuiNumInput	ni_framePeriod;
MuiNumInput	ni_pcllock;
MuiOnInput	on_longexposure;
MuiOnInput	on_macroPeriod;
MuiOnInput	on_testpattern;
MuiOnInput	on_mirrorx;
MuiOnInput	on_mirrory;
MuiOnInput	on_dfltclkphase;
MuiOnInput	on_dfltvxx;
/**
 * Tabbed container for every settings panel; showAndTell switches tabs by name and
 * harvestCameraSettings walks its components by index.
 */
MuiCard	card;

String cameraModel;

/**
 * Indexed in step with regnames and regaddr: entry i of each of these three arrays belongs to the
 * register named regnames[i].
 */
MuiNumInput ni_register[];
MuiButton btn_regread[];
MuiButton btn_regwrite[];
MuiNumInput ni_f13register[];
MuiButton btn_f13regread[];
MuiButton btn_f13regwrite[];
/**
 * Its script label also begins with "Register Read", so muiAction handles it inside the
 * per-register read loop, matching it at every index.
 */
MuiButton btn_f13regreadall;
MuiButton btn_regreadall;
/**
 * The same action on two tabs; muiAction treats the two buttons identically.
 */
MuiButton btn_f13update1;
MuiButton btn_f13update2;

/**
 * Display names for the ICB register tab, in the same order and with the same length as regaddr,
 * since the loops index regaddr by a regnames index. Index 3 (IMCTL) is referenced directly by
 * number in muiAction.
 */
String regnames[] = {
	"PID",
	"VER",
	"SCR",
	"IMCTL",
	"ACT",
	"RESET",
	"POC",
	"APOC",
	"RMOD",
	"EHB",
	"HSA",
	"HSIZE",
	"HSTEP",
	"HBIN",
	"VSA",
	"VSIZE",
	"VCTL",
	"VSTEP",
	"EVB",
	"TPAT",
	"EXP",
	"RSR",
	"ROWT",
	"SIFC",
	"SIFD",
	"COUNT",
	"MISC",
	"DMYT",
	"DMYB",
	"GRST",
	"GCPU",
	"GR20",
	"RWRST",
	"RWCPU",
	"RWR20",
	"RWCHG",
	"CPDT",
	"OMC1",
	"OMV1",
	"OMV2",
	"OMC2",
	"OMV2",
	"TPATV",
	"TPATV2",
	"TPATV3",
	"BITPM",
	"OVADR",
	"OVVAL"
	};

/**
 * Marks a regaddr entry as a 20-bit register; masking with 0xfff recovers the base address, and
 * the value input then accepts up to 0xfffff instead of 0xffff.
 */
final int FLAG_20BIT = 0x8000;
/**
 * Register addresses matching regnames; several are also read by address in camDownloadState, e.g.
 * 0x12 and 0x13 for AOI left and width, 0x10 for the mode bits and 0x78 for the bit window. The
 * entry 0x8024 is read from 0x24 and 0x25.
 */
int regaddr[] = {
	0x00,
	0x01,
	0x02,
	0x03,
	0x04,
	0x05,
	0x06,
	0x07,
	0x10,
	0x11,
	0x12,
	0x13,
	0x14,
	0x15,
	0x16,
	0x17,
	0x18,
	0x19,
	0x1e,
	0x1f,
	0x8020,		// 20-bit register: the low 12 bits address the high word, addr + 1 the low word
	0x22,
	0x8024,
	0x50,
	0x51,
	0x52,
	0x54,
	0x5e,
	0x5f,
	0x60,
	0x61,
	0x62,
	0x63,
	0x64,
	0x65,
	0x66,
	0x67,
	0x70,
	0x71,
	0x72,
	0x72,
	0x73,
	0x75,
	0x76,
	0x77,
	0x78,
	0x7e,
	0x7f,
	};

/**
 * Display names for the F13 register tab, parallel to f13regaddr.
 */
String f13regnames[] = {
	"IPOC",
	"IAPOC",
	"IPID",
	"IPROM",
	"IDCB",
	"IHTS",
	"IHBS",
	"IHCTL0",
	"IHCTL1",
	"IHI",
	"IVTS0",
	"IVBS0",
	"IVI0",
	"IVCTL",
	"IVTS1",
	"IVBS1",
	"IVI1",
	"IDMYT",
	"IVTS2",
	"IVBS2",
	"IVI2",
	"IDMYB"
	};
/**
 * Addresses are listed in display order, not sorted; for example IHTS at 0x12 comes before IHCTL0
 * at 0x10.
 */
int f13regaddr[] = {
	0x0000,
	0x0001,
	0x0002,
	0x0003,
	0x0004,
	0x0012,
	0x0013,
	0x0010,
	0x0011,
	0x0014,
	0x0021,
	0x0022,
	0x0023,
	0x0020,
	0x0024,
	0x0025,
	0x0026,
	0x002a,
	0x0027,
	0x0028,
	0x0029,
	0x002b,
	};


/**
 * Builds every widget bound to a state field through a Ref*Var wrapper, lays them out into tabs,
 * and finally runs showAndTell unless the flags say not to.
 */
public FomosF13Control(MuiInputee inputee, FomosF13State state, SerialControlParms rs232parms,
		String cameraInterface, String cameraModel, String cameraVersion, SerialControl serialControl, int flags)
{
super(inputee, state, cameraInterface, rs232parms, 14527, "NoInitOnceFromCamera", serialControl);
this.cameraModel = cameraModel;
// These assignments change the caller's rs232parms object itself, so the fixed settings override
// whatever the caller supplied before they reach pck_rs232parm.
rs232parms.baud = 9600;
rs232parms.bits = 8;
rs232parms.parity = 'n';
rs232parms.stopbits = 10;
rs232parms.flow = 0;
pck_rs232parm.setParms(rs232parms);

// Shared by every widget below for its label and tip text.
MoiFrases frases = new MoiFrases(getClass());

// Tips are composed as one of the first, second or fourth strings, two spaces, then tip3.
String tip1 = "Identification, as reported by the camera.";
String tip2 = "Status, as reported by the camera.";
String tip3 = "See the FoMOS camera's manual for more information.";
String tip4 = "Adjustment of the camera's operating mode.";

// Display-only status: the camera ID and the three numeric status fields below are filled by
// setMuiInput from camDownloadID and are not copied back into the state by getMuiInput.
txt_cid = new MuiTextInput(this, frases, "Camera ID",
			   new RefStringVar(state.cid), MuiStyle.intWidth*2, false, 35);
txt_cid.setTip(frases, tip1 + "  " + tip3);
ni_boardTemp = new MuiNumInput(this, frases, "Board Temp.", null,
			       new RefDblVar(state.boardTemp),
			       null,
			       new MoiStrDblTemp(1, MuiStyle.intWidth, 1),
			       null,
			       MuiStyle.intWidth, 3);
ni_imagerTemp = new MuiNumInput(this, frases, "Imager Temp.", null,
			        new RefDblVar(state.imagerTemp),
			        null,
				new MoiStrDblTemp(1, MuiStyle.intWidth, 1),
				null,
				MuiStyle.intWidth, 3);
ni_pcllock = new MuiNumInput(this, frases, "PCL Lock", null,
			     new RefIntVar(state.pcllock),
			     null,
			     new MoiStrLong(10),
			     null,
			     MuiStyle.intWidth, 3);
ni_rowtdelta = new MuiNumInput(this, frases, "ROWT Delta", null,
			       new RefIntVar(state.rowtDelta),
			       null,
			       new MoiStrLong(10),
			       null,
			       MuiStyle.intWidth, 3);
ni_pcllock.setTip(frases, tip2 + "  " + tip3);
ni_boardTemp.setTip(frases, tip2 + "  " + tip3);
ni_imagerTemp.setTip(frases, tip2 + "  " + tip3);
ni_rowtdelta.setTip(frases, tip2 + "  " + tip3);

// Items carry IntX.CCC codes rather than small integers; camUploadState and camDownloadState
// compare against the same two codes to choose between @CON0 and @CON1.
lst_videomode = new MuiListInput(this, new RefIntVar(state.videomode), frases, "Scan Mode", MuiStyle.intWidth, true, 0);
lst_videomode.addItem(frases, "Single", IntX.CCC('s', 's', 's'));
lst_videomode.addItem(frases, "Continuous", IntX.CCC('s', 's', 'c'));
lst_videomode.fixVar();
lst_videomode.setTip(frases, tip4 + "  " + tip3);


// Item values are the clock in MHz; infoLinePeriod multiplies this by 1e3 to turn a pixel-clock
// count into milliseconds.
lst_pixelClkFreq = new MuiListInput(this, new RefIntVar(state.pixelClkFreq), frases, "Pixel Clock", MuiStyle.intWidth, true, 0);
lst_pixelClkFreq.addItem(frases, "40 MHz", 40);
lst_pixelClkFreq.addItem(frases, "32 MHz", 32);
lst_pixelClkFreq.addItem(frases, "27 MHz", 27);
lst_pixelClkFreq.addItem(frases, "24 MHz", 24);
lst_pixelClkFreq.addItem(frases, "20 MHz", 20);
lst_pixelClkFreq.addItem(frases, "16 MHz", 16);
lst_pixelClkFreq.fixVar();
lst_pixelClkFreq.setTip(frases, tip4 + "  " + tip3);


// Each value packs the horizontal factor into the high byte and the vertical factor into the low
// byte, so "2×4" is 0x0204, giving hbin 2 and vbin 4 in setStateConstraints and camUploadState.
lst_binning = new MuiListInput(this, new RefIntVar(state.binning), frases, "Binning", MuiStyle.intWidth, true, 0);
lst_binning.addItem(frases, "1\u00d71", 0x0101);
lst_binning.addItem(frases, "2\u00d72", 0x0202);
lst_binning.addItem(frases, "4\u00d74", 0x0404);
lst_binning.addItem(frases, "1\u00d72", 0x0102);
lst_binning.addItem(frases, "1\u00d74", 0x0104);
lst_binning.addItem(frases, "2\u00d71", 0x0201);
lst_binning.addItem(frases, "2\u00d74", 0x0204);
lst_binning.addItem(frases, "4\u00d71", 0x0401);
lst_binning.addItem(frases, "4\u00d72", 0x0402);
lst_binning.fixVar();
lst_binning.setTip(frases, tip4 + "  " + tip3);

// Left may only go up to MAXWIDTH minus MINWIDTH, so a minimum-width AOI still fits; top is
// limited the same way against the height limits.
ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left", null, new RefIntVar(state.aoiLeft), new MoiConstraintLong(0,state.MAXWIDTH-state.MINWIDTH), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width", null, new RefIntVar(state.aoiWidth), new MoiConstraintLong(state.MINWIDTH, state.MAXWIDTH), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
ni_aoiTop = new MuiNumInput(this, frases, "AOI Top", null, new RefIntVar(state.aoiTop), new MoiConstraintLong(0,state.MAXHEIGHT-state.MINHEIGHT), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height", null, new RefIntVar(state.aoiHeight), new MoiConstraintLong(state.MINHEIGHT, state.MAXHEIGHT), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

ni_aoiLeft.setTip(frases, tip4 + "  " + tip3);
ni_aoiTop.setTip(frases, tip4 + "  " + tip3);
ni_aoiWidth.setTip(frases, tip4 + "  " + tip3);
ni_aoiHeight.setTip(frases, tip4 + "  " + tip3);

on_testpattern = new MuiOnInput(this, new RefIntVar(state.testpattern), -1, 1, frases, "Test Pattern", true, true, 48);
ni_testpatred  = new MuiNumInput(this, frases, "Pattern: Red", null, new RefIntVar(state.testpatred), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
ni_testpatgrn  = new MuiNumInput(this, frases, "Pattern: Green", null, new RefIntVar(state.testpatgrn), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
ni_testpatblu  = new MuiNumInput(this, frases, "Pattern: Blue", null, new RefIntVar(state.testpatblu), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
on_testpattern.setTip(frases, tip4 + "  " + tip3);
ni_testpatred.setTip(frases, tip4 + "  " + tip3);
ni_testpatgrn.setTip(frases, tip4 + "  " + tip3);
ni_testpatblu.setTip(frases, tip4 + "  " + tip3);

on_mirrorx	= new MuiOnInput(this, new RefIntVar(state.mirrorx), -1, 1, frases, "Mirror Horizontal", true, true, 48);
on_mirrory	= new MuiOnInput(this, new RefIntVar(state.mirrory), -1, 1, frases, "Mirror Vertical",   true, true, 48);
on_mirrorx.setTip(frases, tip4 + "  " + tip3);
on_mirrory.setTip(frases, tip4 + "  " + tip3);

// These initial limits are replaced by setMuiConstraints through setConstraintsAndFix once
// mmExpPer has computed the real ranges.
ni_exposure = new MuiNumInput(this, frases, "Exposure", null, new RefDblVar(state.exposure), new MoiConstraintDblTime(0.0, 99999.0), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
ni_exposure.setTip(frases, tip4 + "  " + tip3);
ni_framePeriod = new MuiNumInput(this, frases, "Frame Period", null, new RefDblVar(state.framePeriod), new MoiConstraintDblTime(0.0, 9999.0, 'i', 3999), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069477888);
ni_framePeriod.setTip(frases, tip4 + "  " + tip3);
on_longexposure	= new MuiOnInput(this, new RefIntVar(state.longexposure), -1, 1, frases, "Long Exposure", true, true, 48);
on_longexposure.setTip(frases, "Whether to limit the Exposure to Frame Period (or Line Period in Line Scan mode), or whether to allow the Exposure to effectively lengthen the Frame Period (Line Period).");
on_macroPeriod	= new MuiOnInput(this, new RefIntVar(state.macroPeriod), -1, 1, frases, "Extended Period", true, true, 48);
on_macroPeriod.setTip(frases, "Whether to allow longer frame periods, extending the frame/line period slider's limit, but cramping the often used section of the slider.");

// The script-label prefixes "Register Value", "Register Read" and "Register Write" are what
// muiAction tests to route events, so renaming them would break register reads and writes. The
// value limit depends on FLAG_20BIT in the matching regaddr entry.
ni_register = new MuiNumInput[regnames.length];
btn_regread = new MuiButton[regnames.length];
btn_regwrite = new MuiButton[regnames.length];
for (int i=0; i<regnames.length; i++) {
	ni_register[i]	= new MuiNumInput(this, frases, regnames[i], "Register Value: " + regnames[i], new RefIntVar(0), new MoiConstraintLong(0, (regaddr[i] & FLAG_20BIT) != 0 ? 0xfffff : 0xffff), new MoiStrLong(16), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
	btn_regread[i]	= new MuiButton(this, frases, "R", "Register Read: " + regnames[i], 64);
	btn_regwrite[i]	= new MuiButton(this, frases, "W", "Register Write: " + regnames[i], 64);
	}
// The three script labels here are also matched by prefix in muiAction: "Register Read All" falls
// into the read branch, while "Register Update F13" matches neither prefix and has its own branch.
btn_regreadall	= new MuiButton(this, frases, "Read All", "Register Read All", 64);
btn_f13update1 = new MuiButton(this, frases, "Update F13", "Register Update F13", 64);
btn_f13update2 = new MuiButton(this, frases, "Update F13", "Register Update F13", 64);


ni_f13register = new MuiNumInput[f13regnames.length];
btn_f13regread = new MuiButton[f13regnames.length];
btn_f13regwrite = new MuiButton[f13regnames.length];
for (int i=0; i<f13regnames.length; i++) {
	ni_f13register[i]	= new MuiNumInput(this, frases, f13regnames[i], "Register Value: " + f13regnames[i], new RefIntVar(0), new MoiConstraintLong(0, 0xffff), new MoiStrLong(16), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
	btn_f13regread[i]	= new MuiButton(this, frases, "R", "Register Read: " + f13regnames[i], 64);
	btn_f13regwrite[i]	= new MuiButton(this, frases, "W", "Register Write: " + f13regnames[i], 64);
	}
// "Register Read F13 All" starts with "Register Read" too, so it is routed like the ICB read-all
// button but matched only in the F13 loop.
btn_f13regreadall	= new MuiButton(this, frases, "Read All", "Register Read F13 All", 64);


// Command 0 is handled by camCommand, which sends @DRK1 and then re-uploads the whole state.
btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frases, "Capture Dark Image", MuiStyle.intWidth, 32832);
btn_camCommand[0].setTip(frases, tip4 + "  " + tip3);

btn_reset = new MuiButton(this, frases, "Reset Camera", 0, 64);
btn_reset.setTip(frases, tip4 + "  " + tip3);

btn_camUpdateID	= new MuiButton(this, frases, "Update Status", MuiStyle.intWidth, 32832);
btn_camUpdateID.setTip(frases, tip2 + "  " + tip3);

// Base mode ('b') enables the bit window list and sends @CLBn; medium mode ('m') sends @CLM12 and
// leaves the bit window unused.
lst_camlinkMode = new MuiListInput(this, new RefIntVar(state.camlinkMode), frases, "Camera Link Output", MuiStyle.intWidth, true, 0);
lst_camlinkMode.addItem(frases, "Base - 8x3", 'b');
lst_camlinkMode.addItem(frases, "Medium - 12x3", 'm');
lst_camlinkMode.fixVar();
lst_camlinkMode.setTip(frases, tip4 + "  " + tip3);

// Values 0x08 to 0x0c map to @CLB0 to @CLB4 on upload and to the readback patterns 0x1000 to
// 0x1444 on download.
lst_bitwindow = new MuiListInput(this, new RefIntVar(state.bitwindow), frases, "Bit Window", MuiStyle.intWidth, true, 0);
lst_bitwindow.addItem(frases, "0 - 7", 0x08);
lst_bitwindow.addItem(frases, "1 - 8", 0x09);
lst_bitwindow.addItem(frases, "2 - 9", 0x0a);
lst_bitwindow.addItem(frases, "3 - 10", 0x0b);
lst_bitwindow.addItem(frases, "4 - 11", 0x0c);
lst_bitwindow.fixVar();
lst_bitwindow.setTip(frases, tip4 + "  " + tip3);

// Phases range from -127 to 127; camUploadState encodes negatives as 128 plus the magnitude, and
// all three inputs are disabled while Default Clock Phase is on.
ni_clk1phase = new MuiNumInput(this, frases, "Clock 1 Phase", null, new RefIntVar(state.clk1phase), new MoiConstraintLong(-127, 127), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
ni_clk2phase = new MuiNumInput(this, frases, "Clock 2 Phase", null, new RefIntVar(state.clk2phase), new MoiConstraintLong(-127, 127), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
ni_clk4phase = new MuiNumInput(this, frases, "Clock 4 Phase", null, new RefIntVar(state.clk4phase), new MoiConstraintLong(-127, 127), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

ni_clk1phase.setTip(frases, tip4 + "  " + tip3);
ni_clk2phase.setTip(frases, tip4 + "  " + tip3);
ni_clk4phase.setTip(frases, tip4 + "  " + tip3);

// When on, the phase inputs are disabled and no @PCL commands are sent; choosing a new pixel clock
// switches it back on in setStateConstraints.
on_dfltclkphase	= new MuiOnInput(this, new RefIntVar(state.dfltclkphase), -1, 1, frases, "Default Clock Phase", true, true, 48);
on_dfltclkphase.setTip(frases, tip4 + "  " + tip3);

// Changing this list moves and resizes the AOI in setStateConstraints and relabels the period
// input in setMuiConstraints.
lst_scanmode = new MuiListInput(this, new RefIntVar(state.scanmode), frases, "Scan Format", MuiStyle.intWidth, true, 32);
lst_scanmode.addItem(frases, "Area", 'a');
lst_scanmode.addItem(frases, "Line", 'l');
lst_scanmode.fixVar();
lst_scanmode.setTip(frases, tip4 + "  " + tip3);

// Voltages from 0 to 9.99 V travel as hundredths: 1.25 V is sent as 125 and a reply of 125 reads
// back as 1.25.
ni_vmd = new MuiNumInput(this, frases, "VMD", null, new RefDblVar(state.vmd), new MoiConstraintDbl(0.0, 9.99), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
ni_vvv = new MuiNumInput(this, frases, "VVV", null, new RefDblVar(state.vvv), new MoiConstraintDbl(0.0, 9.99), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
ni_vsf = new MuiNumInput(this, frases, "VSF", null, new RefDblVar(state.vsf), new MoiConstraintDbl(0.0, 9.99), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
ni_vbp = new MuiNumInput(this, frases, "VBP", null, new RefDblVar(state.vbp), new MoiConstraintDbl(0.0, 9.99), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
ni_vpg = new MuiNumInput(this, frases, "VPG", null, new RefDblVar(state.vpg), new MoiConstraintDbl(0.0, 9.99), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
ni_vpr = new MuiNumInput(this, frases, "VPR", null, new RefDblVar(state.vpr), new MoiConstraintDbl(0.0, 9.99), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
ni_vmd.setUnits(frases, "V");
ni_vvv.setUnits(frases, "V");
ni_vsf.setUnits(frases, "V");
ni_vbp.setUnits(frases, "V");
ni_vpg.setUnits(frases, "V");
ni_vpr.setUnits(frases, "V");

ni_vmd.setTip(frases, tip4 + "  " + tip3);
ni_vvv.setTip(frases, tip4 + "  " + tip3);
ni_vsf.setTip(frases, tip4 + "  " + tip3);
ni_vbp.setTip(frases, tip4 + "  " + tip3);
ni_vpg.setTip(frases, tip4 + "  " + tip3);
ni_vpr.setTip(frases, tip4 + "  " + tip3);

// When on, the six bias inputs are disabled and camUploadState sends no voltage commands.
on_dfltvxx	= new MuiOnInput(this, new RefIntVar(state.dfltvxx), -1, 1, frases, "Default Bias Voltages", true, true, 48);
on_dfltvxx.setTip(frases, tip4 + "  " + tip3);

lst_ovp = new MuiListInput(this, new RefIntVar(state.ovp), frases, "Charge Overflow Protection", MuiStyle.intWidth, true, 32);
lst_ovp.addItem(frases, "Enabled", 1);
lst_ovp.addItem(frases, "Disabled", 0);
lst_ovp.fixVar();
lst_ovp.setTip(frases, tip4 + "  " + tip3);

// Shutter becomes bit 0, ReadMath bits 4–5, FourTReset bit 6 and NoGlobalReset bit 7 of the mode
// word written to register 0x0010.
lst_shutter = new MuiListInput(this, new RefIntVar(state.shutter), frases, "Shutter Readout", MuiStyle.intWidth, true, 0);
lst_shutter.addItem(frases, "Rolling", 1);
lst_shutter.addItem(frases, "Stillshot", 0);
lst_shutter.fixVar();
lst_shutter.setTip(frases, tip4 + "  " + tip3);

lst_readmath = new MuiListInput(this, new RefIntVar(state.readmath), frases, "ReadMath", MuiStyle.intWidth, true, 0);
lst_readmath.addItem(frases, "DARKSUB", 0);
lst_readmath.addItem(frases, "OFFSET1", 1);
lst_readmath.addItem(frases, "OFFSET2", 2);
lst_readmath.addItem(frases, "DIFFIX", 3);
lst_readmath.fixVar();
lst_readmath.setTip(frases, tip4 + "  " + tip3);

lst_fourtreset = new MuiListInput(this, new RefIntVar(state.fourtreset), frases, "FourTReset", MuiStyle.intWidth, true, 0);
lst_fourtreset.addItem(frases, "3T", 0);
lst_fourtreset.addItem(frases, "4T", 1);
lst_fourtreset.fixVar();
lst_fourtreset.setTip(frases, tip4 + "  " + tip3);

lst_noglobalreset = new MuiListInput(this, new RefIntVar(state.noglobalreset), frases, "NoGlobalReset", MuiStyle.intWidth, true, 0);
lst_noglobalreset.addItem(frases, "Don't Skip", 0);
lst_noglobalreset.addItem(frases, "Skip", 1);
lst_noglobalreset.fixVar();
lst_noglobalreset.setTip(frases, tip4 + "  " + tip3);

// Runs before showAndTell so the state already holds every widget's initial value when constraints
// are first applied.
getMuiInput(state, null);		// Establish mutually dependent inputs.

MuiPanel pan_connect = new MuiPanel(new GridBagLayout());
MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
MuiPanel pan_operation = new MuiPanel(new GridBagLayout());
MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
MuiPanel pan_info = new MuiPanel(new GridBagLayout());
MuiPanel pan_bias = new MuiPanel(new GridBagLayout());
MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
MuiPanel pan_icbregs = new MuiPanel(new GridBagLayout());
MuiPanel pan_f13regs = new MuiPanel(new GridBagLayout());

// Row index -1 on every call places each component in its own row, in call order, so reordering
// these calls reorders the panel.
AwtX.gridBagAdd(pan_connect, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
AwtX.gridBagAdd(pan_connect, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
AwtX.gridBagAdd(pan_connect, 0, -1, 1, 1, GridBagConstraints.EAST, lst_initmode);
AwtX.gridBagAdd(pan_connect, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
AwtX.gridBagAdd(pan_connect, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(pan_connect, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_framePeriod);
AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure);
// The exposure slider is the only component here given horizontal weight, so it stretches to the
// panel's width.
AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, on_longexposure);

AwtX.gridBagAdd(pan_operation, 0, -1, 2, 1, GridBagConstraints.EAST, lst_pixelClkFreq);
AwtX.gridBagAdd(pan_operation, 0, -1, 2, 1, GridBagConstraints.EAST, ni_clk1phase);
AwtX.gridBagAdd(pan_operation, 0, -1, 2, 1, GridBagConstraints.EAST, ni_clk2phase);
AwtX.gridBagAdd(pan_operation, 0, -1, 2, 1, GridBagConstraints.EAST, ni_clk4phase);
AwtX.gridBagAdd(pan_operation, 0, -1, 2, 1, GridBagConstraints.EAST, on_dfltclkphase);
AwtX.gridBagAdd(pan_operation, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videomode, MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(pan_operation, 0, -1, 2, 1, GridBagConstraints.EAST, lst_shutter);

AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_camlinkMode);
AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_bitwindow);
AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_scanmode);
AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_binning);

AwtX.gridBagAdd(pan_misc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_ovp);
AwtX.gridBagAdd(pan_misc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_readmath);
AwtX.gridBagAdd(pan_misc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_fourtreset);
AwtX.gridBagAdd(pan_misc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_noglobalreset);
AwtX.gridBagAdd(pan_misc, 0, -1, 2, 1, GridBagConstraints.EAST, on_mirrorx);
AwtX.gridBagAdd(pan_misc, 0, -1, 2, 1, GridBagConstraints.EAST, on_mirrory);
AwtX.gridBagAdd(pan_misc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(25));
AwtX.gridBagAdd(pan_misc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_reset, MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(pan_bias, 0, -1, 2, 1, GridBagConstraints.EAST, ni_vmd);
AwtX.gridBagAdd(pan_bias, 0, -1, 2, 1, GridBagConstraints.EAST, ni_vvv);
AwtX.gridBagAdd(pan_bias, 0, -1, 2, 1, GridBagConstraints.EAST, ni_vsf);
AwtX.gridBagAdd(pan_bias, 0, -1, 2, 1, GridBagConstraints.EAST, ni_vbp);
AwtX.gridBagAdd(pan_bias, 0, -1, 2, 1, GridBagConstraints.EAST, ni_vpg);
AwtX.gridBagAdd(pan_bias, 0, -1, 2, 1, GridBagConstraints.EAST, ni_vpr);
AwtX.gridBagAdd(pan_bias, 0, -1, 2, 1, GridBagConstraints.EAST, on_dfltvxx);

AwtX.gridBagAdd(pan_info, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, txt_cid);
AwtX.gridBagAdd(pan_info, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_boardTemp);
AwtX.gridBagAdd(pan_info, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_imagerTemp);
AwtX.gridBagAdd(pan_info, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_pcllock);
AwtX.gridBagAdd(pan_info, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camUpdateID, MuiStyle.getScaledVerticalInsets(25));

// Each register row puts R in column 0, W in column 1 and the value input across columns 2 to 7.
for (int i=0; i<ni_register.length; i++) {
	AwtX.gridBagAdd(pan_icbregs, 0, -1, 1, 1, GridBagConstraints.EAST, btn_regread[i]);
	AwtX.gridBagAdd(pan_icbregs, 1, -1, 1, 1, GridBagConstraints.EAST, btn_regwrite[i]);
	AwtX.gridBagAdd(pan_icbregs, 2, -1, 6, 1, GridBagConstraints.EAST, ni_register[i]);
	}
AwtX.gridBagAdd(pan_icbregs, 0, -1, 2, 1, GridBagConstraints.WEST, btn_regreadall);
AwtX.gridBagAdd(pan_icbregs, 2, -1, 6, 1, GridBagConstraints.WEST, btn_f13update1);

for (int i=0; i<ni_f13register.length; i++) {
	AwtX.gridBagAdd(pan_f13regs, 0, -1, 1, 1, GridBagConstraints.EAST, btn_f13regread[i]);
	AwtX.gridBagAdd(pan_f13regs, 1, -1, 1, 1, GridBagConstraints.EAST, btn_f13regwrite[i]);
	AwtX.gridBagAdd(pan_f13regs, 2, -1, 6, 1, GridBagConstraints.EAST, ni_f13register[i]);
	}
AwtX.gridBagAdd(pan_f13regs, 0, -1, 2, 1, GridBagConstraints.WEST, btn_f13regreadall);
AwtX.gridBagAdd(pan_f13regs, 2, -1, 6, 1, GridBagConstraints.WEST, btn_f13update2);

// Tab names such as "Port" and "Format" are looked up by string in showAndTell, so renaming a tab
// must be matched there.
card = new MuiCard(589824);
card.addCard(frases, "Port", "CamPort", pan_connect, "Communication");
card.addCard(frases, "Format", "CamFormat", pan_aoi, "Format & Area of Interest");
card.addCard(frases, "Timing", "CamTiming", pan_operation, "Timing & Trigger");
card.addCard(frases, "Bias", "CamBias", pan_bias, "Bias Voltages");
card.addCard(frases, "Misc", "CamMisc", pan_misc, "Miscellaneous");
card.addCard(frases, "Info", "CamInfo", pan_info, "Information");
card.addCard(frases, "ICB Regs", "CamICBRegs", new MuiScrollPanel(pan_icbregs, 0, 3), "ICB Registers");
card.addCard(frases, "F13 Regs", "CamF13Regs", new MuiScrollPanel(pan_f13regs, 0, 3), "F13 Registers");

// The tabs sit above, the exposure box fills the centre and the status panel sits below.
swingSetLayout(new BorderLayout());
swingAdd("North", card);
swingAdd("Center", new MuiBox1(frases, "Exposure", pan_exposure, 3407872, 0.5));
swingAdd("South", new MuiBox1(pan_status, 3407872));

if ((flags & NOSHOWANDTELL) == 0)
	showAndTell();
}

/**
 * Applies every state constraint (a null source selects all of them), sets widget enablement for
 * the current connection, then opens the port. If the channel is open or offline and the Port tab
 * is showing, it moves to the Format tab; an IllegalArgumentException from the card lookup is
 * swallowed so opening still completes.
 */
public void showAndTell()
{
	setStateConstraints(null, state);
	setMuiDisable(state);
	rs232open(true);

	try {
		if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
			card.setCard("Format");
		}
	catch (IllegalArgumentException x) {};
	}

/**
 * The loop has no bound; it ends only when getCardComponent throws IllegalArgumentException, which
 * is caught and ignored. Starting at index 1 passes over index 0.
 */
protected void harvestCameraSettings(RefString rs, Object params[])
{
	try {
		for (int i=1; true; i++)
			snapSettings(rs, params, card.getCardComponent(i));
		}
	catch (IllegalArgumentException x) {};
	}


// Computes the allowed [min, max] ranges of the exposure and of the frame period.
private void mmExpPer(FomosF13State fstate, double[] mmExposure, double[] mmFramePeriod)
{
// A line lasts (width + rowtDelta + EHB) / (MHz × 1e3) ms. For example, width 1000, rowtDelta 0,
// EHB 200 and 40 MHz give 1200 / 40000 = 0.03 ms.
double mme0, mmp0, mme1, mmp1, pfp, lp;

// In long-exposure mode both ranges are the same multiple of a minimum-EHB line, because the frame
// period then follows the exposure.
if (fstate.longexposure == 1) {
	// Exposure must be in the range [frprd, frprd * 262143]
	double frprd = (fstate.aoiWidth + fstate.rowtDelta + fstate.MINEHB) / (1e3 * fstate.pixelClkFreq);

	// The frame period must by an integral number of lines.  And Exposure is <= Frame Period.
	mme0 = frprd;
	// With a 0.03 ms line this gives an upper limit of about 7864 ms.
	mme1 = 262143.0 * frprd;
	mmp0 = frprd;
	mmp1 = 262143.0 * frprd;
	}
else {
	double frprd = (fstate.aoiWidth + fstate.rowtDelta + fstate.MINEHB) / (1e3 * fstate.pixelClkFreq);
	double frprdMax = (fstate.aoiWidth + fstate.rowtDelta + fstate.MAXEHB) / (1e3 * fstate.pixelClkFreq);

	// The frame period must by an integral number of lines.  And Exposure is <= Frame Period.
	mmp0 = frprd * fstate.aoiHeight;
	// The frame period spans aoiHeight lines, shortest at MINEHB and longest at MAXEHB; at 1000
	// lines and 0.03 ms minimum this lower limit is 30 ms.
	mmp1 = frprdMax * fstate.aoiHeight;

	// Constrain to these limits.
	pfp = Math.min(mmp1, Math.max(mmp0, fstate.framePeriod));
	// Uses the state's current EHB, not MINEHB, so exposure limits follow the EHB that
	// setStateConstraints last derived.
	lp = infoLinePeriod(fstate);
	mme0 = lp;
	// Truncates to whole lines inside the clamped period: a 0.03 ms line and a 10 ms period give
	// 333 lines, or 9.99 ms. If the period is shorter than one line, the maximum is raised to the
	// minimum so the range stays non-empty.
	mme1 = lp * (int)(pfp / lp);
	if (mme1 < mme0)
		mme1 = mme0;
	}

mmExposure[0] = mme0;
mmExposure[1] = mme1;
mmFramePeriod[0] = mmp0;
mmFramePeriod[1] = mmp1;
}

/**
 * Only sources that affect timing, or a null source, recompute the limits, so unrelated edits do
 * not reclamp exposure or period; other sources go straight to the label step and the superclass.
 */
protected void setMuiConstraints(Object source, CameraState cstate)
{
FomosF13State fstate = (FomosF13State) cstate;

if (source == null ||
    source == lst_scanmode ||
    source == ni_framePeriod ||
    source == lst_pixelClkFreq ||
    source == ni_aoiHeight ||
    source == ni_aoiWidth ||
    source == ni_aoiLeft ||
    source == ni_aoiTop ||
    source == ni_exposure ||
    source == on_longexposure ||
    source == on_macroPeriod) {
	double mme[] = {0.0, 0.0};
	double mmp[] = {0.0, 0.0};
	mmExpPer(fstate, mme, mmp);

	ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(mmp[0], mmp[1], 'i', 0x2000));
	// The state is clamped to the same limits as the widget so the two agree when the state is
	// next uploaded.
	fstate.framePeriod = Math.min(mmp[1], Math.max(mmp[0], fstate.framePeriod)); 

	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(mme[0], mme[1]));
	fstate.exposure = Math.min(mme[1], Math.max(mme[0], fstate.exposure));
	}


// In line scan the period input stands for one line, so only its visible label changes; the script
// label is passed back unchanged, so scripts keep addressing it by the same name.
if (source == null || source == lst_scanmode) {
	MoiFrases frases = new MoiFrases(getClass());
	ni_framePeriod.setLabels(frases, fstate.scanmode == 'a' ? "Frame Period" : "Line Period", ni_framePeriod.getScriptLabel0());
	}

super.setMuiConstraints(source, fstate);
}

/**
 * Adjusts the state in a fixed order: scan-mode presets, line-scan forced options, two passes
 * aligning the AOI to binning and the sensor, timing (EHB, frame period, exposure), then the
 * clock-phase default. Later steps read values the earlier ones set, so the order matters.
 */
protected void setStateConstraints(Object source, CameraState cstate)
{
FomosF13State fstate = (FomosF13State) cstate;

// Switching to area scan restores a full-height AOI starting at the top row.
if (source == lst_scanmode && fstate.scanmode == 'a') {
	fstate.aoiTop = 0;
	fstate.aoiHeight = fstate.MAXHEIGHT;
	}

// Switching to line scan puts the AOI at the sensor's middle row with a height of one binned row,
// the vertical factor in the low byte of binning.
if (source == lst_scanmode && fstate.scanmode == 'l') {
	fstate.aoiTop = fstate.MAXHEIGHT / 2;
	fstate.aoiHeight = (fstate.binning & 0x00ff) >> 0;
	}

// Applied on every call while in line scan, not only on the switch, so ReadMath stays OFFSET1 and
// the shutter stays Stillshot.
if (fstate.scanmode == 'l') {
	fstate.readmath	= 1;
	fstate.shutter = 0;
	}

// The first pass only fixes the edge that was just edited: it shrinks the size when top or left
// moved, and shifts the position when height or width changed. The second pass applies all four
// clamps, because rounding to the binning factor in pass one can push the AOI back past the sensor
// edge.
for (int pass=0; pass<2; pass++) {
	int vbin = (fstate.binning & 0x00ff) >> 0;
	int hbin = (fstate.binning & 0xff00) >> 8;

	if (fstate.scanmode == 'l')
		fstate.aoiHeight = vbin;

	// Rounds the origin down to a multiple of the binning factor: top 13 with vbin 4 becomes 12.
	fstate.aoiTop         = vbin * (fstate.aoiTop / vbin);
	fstate.aoiLeft        = hbin * (fstate.aoiLeft / hbin);
	fstate.aoiWidth 	  = Math.max(fstate.aoiWidth, Math.max(hbin, fstate.MINWIDTH));
	fstate.aoiHeight	  = Math.max(fstate.aoiHeight, Math.max(vbin, fstate.MINHEIGHT));
	// Example with MAXHEIGHT 1024: top 1000 and height 40 exceed it by 16, so the height shrinks
	// to 24 when top was edited, while the top moves up to 984 when height was edited.
	if ((source == ni_aoiTop || pass > 0) && fstate.aoiTop + fstate.aoiHeight > fstate.MAXHEIGHT) 	// shrink down the AOI
		fstate.aoiHeight = fstate.MAXHEIGHT - fstate.aoiTop;
	if ((source == ni_aoiHeight || pass > 0) && fstate.aoiTop + fstate.aoiHeight > fstate.MAXHEIGHT) 	// shift up the AOI
		fstate.aoiTop = fstate.MAXHEIGHT - fstate.aoiHeight;
	if ((source == ni_aoiLeft || pass > 0) && fstate.aoiLeft + fstate.aoiWidth > fstate.MAXWIDTH) 	// shrink down the AOI
		fstate.aoiWidth = fstate.MAXWIDTH - fstate.aoiLeft;
	if ((source == ni_aoiWidth || pass > 0) && fstate.aoiLeft + fstate.aoiWidth > fstate.MAXWIDTH) 	// shift up the AOI
		fstate.aoiLeft = fstate.MAXWIDTH - fstate.aoiWidth;
	// Rounds the size down to a multiple of the factor, but not below one bin: width 1279 with
	// hbin 2 becomes 1278.
	fstate.aoiWidth 		  = Math.max(hbin, fstate.aoiWidth / hbin * hbin);
	fstate.aoiHeight	  = Math.max(vbin, fstate.aoiHeight / vbin * vbin);
	}

// Outside long exposure, the frame period is clamped and then EHB is solved from it. For 10 ms
// over 1000 lines the line is 0.01 ms, 400 clocks at 40 MHz; with width 300 and rowtDelta 0 that
// gives EHB 100 before clamping to [MINEHB, MAXEHB]. The limits are recomputed afterwards because
// the exposure range depends on the new EHB.
if (fstate.longexposure == 0) {
	double mme[] = {0.0, 0.0};
	double mmp[] = {0.0, 0.0};
	mmExpPer(fstate, mme, mmp);
	fstate.framePeriod = Math.min(mmp[1], Math.max(mmp[0], fstate.framePeriod));

	// Re-compute EHB to produce the given framePeriod within rounding noise.
	double linePeriod = fstate.framePeriod / fstate.aoiHeight;
	fstate.ehb = Math.min(fstate.MAXEHB, Math.max(fstate.MINEHB, IntX.round(linePeriod*(1e3*fstate.pixelClkFreq) - fstate.aoiWidth - fstate.rowtDelta)));

	mmExpPer(fstate, mme, mmp);
	fstate.exposure = Math.min(mme[1], Math.max(mme[0], fstate.exposure));
	}
else {
	// In long exposure EHB stays at its minimum and the frame period simply equals the exposure.
	// When the user edited the period, the exposure is first set to the whole number of lines that
	// fit in it.
	fstate.ehb = fstate.MINEHB;

	if (source == ni_framePeriod) {
		double ipdPeriod = infoLinePeriod(fstate);
		fstate.exposure = fstate.framePeriod;
		fstate.exposure = ipdPeriod * (int)(fstate.framePeriod / ipdPeriod);
		}
	fstate.framePeriod = fstate.exposure;
	}

// A new pixel clock turns Default Clock Phase back on, so stale manual phases are not sent with
// it.
if (source == lst_pixelClkFreq)
	fstate.dfltclkphase = 1;

super.setStateConstraints(source, fstate);
}

/**
 * Command 0 captures a dark image and allows at least 2000 ms for its reply. Passing a null old
 * state to camUploadState makes every command group be resent afterwards.
 */
protected int camCommand(OutputStream xmt, CameraState cstate, int command) throws SerialControlException
{
FomosF13State fstate = (FomosF13State) cstate;

// Command 0: capture a dark image.
if (command == 0) {
	send(xmt, "@DRK1;", 2000);
	camUploadState(xmt, fstate, null);
	}
super.camCommand(xmt, fstate, command);
return 100;
}

/**
 * Every control follows the connection flag, and some also depend on other settings: the bit
 * window only in base mode, clock phases only without the default, AOI height only in area scan,
 * and bias voltages only without the default.
 */
protected void setMuiDisable(CameraState cstate)
{
FomosF13State fstate = (FomosF13State) cstate;

boolean isOpen = isChannelOpenOrOffline();
isChannelOpen();

txt_cid.setActive(isOpen, isOpen ? 3 : 0);
ni_boardTemp.setActive(isOpen, isOpen ? 3 : 0);
ni_pcllock.setActive(isOpen, isOpen ? 3 : 0);
ni_imagerTemp.setActive(isOpen, isOpen ? 3 : 0);
ni_rowtdelta.setActive(isOpen, isOpen ? 3 : 0);
lst_videomode.setActive(isOpen, 0);
lst_shutter.setActive(isOpen, 0);
lst_readmath.setActive(isOpen, 0);
lst_fourtreset.setActive(isOpen, 0);
lst_noglobalreset.setActive(isOpen, 0);

lst_binning.setActive(isOpen, 0);
lst_camlinkMode.setActive(isOpen, 0);
lst_bitwindow.setActive(isOpen && fstate.camlinkMode == 'b', 0);
lst_scanmode.setActive(isOpen, 0);
lst_pixelClkFreq.setActive(isOpen, 0);

ni_clk1phase.setActive(isOpen && fstate.dfltclkphase == 0, 0);
ni_clk2phase.setActive(isOpen && fstate.dfltclkphase == 0, 0);
ni_clk4phase.setActive(isOpen && fstate.dfltclkphase == 0, 0);
on_dfltclkphase.setActive(isOpen, 0);

ni_aoiTop.setActive(isOpen, 0);
ni_aoiWidth.setActive(isOpen, 0);
ni_aoiLeft.setActive(isOpen, 0);
ni_aoiHeight.setActive(isOpen && fstate.scanmode == 'a', 0);
on_mirrorx.setActive(isOpen, 0);
on_mirrory.setActive(isOpen, 0);
on_testpattern.setActive(isOpen, 0);
ni_testpatred.setActive(isOpen, 0);
ni_testpatgrn.setActive(isOpen, 0);
ni_testpatblu.setActive(isOpen, 0);

ni_exposure.setActive(isOpen, 0);
ni_framePeriod.setActive(isOpen, 0);
on_longexposure.setActive(isOpen, 0);
on_macroPeriod.setActive(isOpen, 0);

// When the channel is closed, the pending-write highlight that muiAction puts on write buttons is
// cleared, so reconnecting starts with no edits marked.
for (int i=0; i<ni_register.length; i++) {
	ni_register[i].setActive(isOpen, 0);
	if (!isOpen) {
		btn_regwrite[i].setForeground(MuiStyle.foreColor);
		btn_regread[i].setForeground(MuiStyle.foreColor);
		}
	btn_regread[i].setActive(isOpen, 0);
	btn_regwrite[i].setActive(isOpen, 0);
	}
btn_regreadall.setActive(isOpen, 0);
for (int i=0; i<ni_f13register.length; i++) {
	ni_f13register[i].setActive(isOpen, 0);
	if (!isOpen) {
		btn_f13regwrite[i].setForeground(MuiStyle.foreColor);
		btn_f13regread[i].setForeground(MuiStyle.foreColor);
		}
	btn_f13regread[i].setActive(isOpen, 0);
	btn_f13regwrite[i].setActive(isOpen, 0);
	}
btn_f13regreadall.setActive(isOpen, 0);
btn_f13update1.setActive(isOpen, 0);
btn_f13update2.setActive(isOpen, 0);

ni_vmd.setActive(isOpen && fstate.dfltvxx == 0, 0);
ni_vvv.setActive(isOpen && fstate.dfltvxx == 0, 0);
ni_vsf.setActive(isOpen && fstate.dfltvxx == 0, 0);
ni_vbp.setActive(isOpen && fstate.dfltvxx == 0, 0);
ni_vpg.setActive(isOpen && fstate.dfltvxx == 0, 0);
ni_vpr.setActive(isOpen && fstate.dfltvxx == 0, 0);
lst_ovp.setActive(isOpen, 0);

super.setMuiDisable(fstate);
}

/**
 * The casts to RefInt or RefDbl match the RefIntVar or RefDblVar each input was built with; a
 * mismatch would throw ClassCastException. The status fields are not copied back because they only
 * flow from camera to screen.
 */
protected void getMuiInput(CameraState cstate, Object source) {
FomosF13State fstate = (FomosF13State) cstate;

fstate.videomode = lst_videomode.getTheVar().get();
fstate.shutter = lst_shutter.getTheVar().get();
fstate.readmath = lst_readmath.getTheVar().get();
fstate.fourtreset = lst_fourtreset.getTheVar().get();
fstate.noglobalreset = lst_noglobalreset.getTheVar().get();
fstate.binning = lst_binning.getTheVar().get();
fstate.camlinkMode = lst_camlinkMode.getTheVar().get();
fstate.bitwindow = lst_bitwindow.getTheVar().get();
fstate.scanmode = lst_scanmode.getTheVar().get();
fstate.ovp = lst_ovp.getTheVar().get();
fstate.pixelClkFreq = lst_pixelClkFreq.getTheVar().get();
fstate.testpattern = on_testpattern.getTheVar().get();
fstate.mirrorx	= on_mirrorx.getTheVar().get();
fstate.mirrory	= on_mirrory.getTheVar().get();
fstate.dfltclkphase	= on_dfltclkphase.getTheVar().get();
fstate.dfltvxx = on_dfltvxx.getTheVar().get();
fstate.longexposure	= on_longexposure.getTheVar().get();
fstate.macroPeriod	= on_macroPeriod.getTheVar().get();

fstate.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
fstate.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
fstate.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
fstate.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
fstate.testpatred = ((RefInt) ni_testpatred.getTheVar()).get();
fstate.testpatgrn = ((RefInt) ni_testpatgrn.getTheVar()).get();
fstate.testpatblu = ((RefInt) ni_testpatblu.getTheVar()).get();
fstate.clk1phase = ((RefInt) ni_clk1phase.getTheVar()).get();
fstate.clk2phase = ((RefInt) ni_clk2phase.getTheVar()).get();
fstate.clk4phase = ((RefInt) ni_clk4phase.getTheVar()).get();
fstate.exposure	= ((RefDbl) ni_exposure.getTheVar()).get();
fstate.framePeriod	= ((RefDbl) ni_framePeriod.getTheVar()).get();
fstate.vmd = ((RefDbl) ni_vmd.getTheVar()).get();
fstate.vvv = ((RefDbl) ni_vvv.getTheVar()).get();
fstate.vsf = ((RefDbl) ni_vsf.getTheVar()).get();
fstate.vbp = ((RefDbl) ni_vbp.getTheVar()).get();
fstate.vpg = ((RefDbl) ni_vpg.getTheVar()).get();
fstate.vpr = ((RefDbl) ni_vpr.getTheVar()).get();

super.getMuiInput(fstate, source);
}

/**
 * Pushes every state field into its widget, including the read-only status fields that getMuiInput
 * does not read back.
 */
protected void setMuiInput(CameraState cstate) {
FomosF13State fstate = (FomosF13State) cstate;

txt_cid.updateVar(fstate.cid); 
ni_boardTemp.updateVar(fstate.boardTemp);
ni_pcllock.updateVar(fstate.pcllock);
ni_imagerTemp.updateVar(fstate.imagerTemp);
ni_rowtdelta.updateVar(fstate.rowtDelta);
lst_videomode.updateVar(fstate.videomode);
lst_shutter.updateVar(fstate.shutter);
lst_readmath.updateVar(fstate.readmath);
lst_fourtreset.updateVar(fstate.fourtreset);
lst_noglobalreset.updateVar(fstate.noglobalreset);
lst_binning.updateVar(fstate.binning);
lst_camlinkMode.updateVar(fstate.camlinkMode);
lst_bitwindow.updateVar(fstate.bitwindow);
lst_scanmode.updateVar(fstate.scanmode);
lst_ovp.updateVar(fstate.ovp);
lst_pixelClkFreq.updateVar(fstate.pixelClkFreq);
ni_clk1phase.updateVar(fstate.clk1phase);
ni_clk2phase.updateVar(fstate.clk2phase);
ni_clk4phase.updateVar(fstate.clk4phase);
on_testpattern.updateVar(fstate.testpattern);
on_mirrorx.updateVar(fstate.mirrorx);
on_mirrory.updateVar(fstate.mirrory);
on_dfltclkphase.updateVar(fstate.dfltclkphase);
on_macroPeriod.updateVar(fstate.macroPeriod);
ni_exposure.updateVar(fstate.exposure);
ni_framePeriod.updateVar(fstate.framePeriod);

ni_aoiTop.updateVar(fstate.aoiTop);
ni_aoiWidth.updateVar(fstate.aoiWidth);
ni_aoiLeft.updateVar(fstate.aoiLeft);
ni_aoiHeight.updateVar(fstate.aoiHeight);
ni_testpatred.updateVar(fstate.testpatred);
ni_testpatgrn.updateVar(fstate.testpatgrn);
ni_testpatblu.updateVar(fstate.testpatblu);

ni_vmd.updateVar(fstate.vmd);
ni_vvv.updateVar(fstate.vvv);
ni_vsf.updateVar(fstate.vsf);
ni_vbp.updateVar(fstate.vbp);
ni_vpg.updateVar(fstate.vpg);
ni_vpr.updateVar(fstate.vpr);
on_dfltvxx.updateVar(fstate.dfltvxx);
on_longexposure.updateVar(fstate.longexposure);

super.setMuiInput(fstate);
}


protected void camReset(boolean full) throws SerialControlException
{
for (int i=0; i<3; i++) {
	rs232.xmt(StringX.getLowBytes("\r"));
	logXmt("\r");
	rs232.sleep(20);
	}
rs232.sleep(250);

rs232.rcvPollAndQueue();
rs232.rcvQueueRemoveAllElements();
try {
	send(null, "@CFG$58;");
	if (full) {
		send(null, "@RST1;");
		send(null, "@CFG$58;");
		}
	}
catch (SerialControlException x) {};
super.camReset(full);
}


/**
 * Status fields are cleared first, so a query that fails leaves an empty ID, zero temperatures or
 * a pcllock of -1 rather than stale values. Each query has its own try, so one failure does not
 * skip the rest.
 */
protected void camDownloadID(CameraState cstate) throws SerialControlException
{
FomosF13State fstate = (FomosF13State) cstate;

fstate.cid = "";
fstate.boardTemp = 0.0;
fstate.imagerTemp = 0.0;
fstate.pcllock = -1;
fstate.rowtDelta = 0;
try {
	fstate.cid = queryS("@CID;");
	}
catch (SerialControlException x) {};

try {
	// The first number of the @TMP reply is the imager temperature and the second the board
	// temperature.
	int v[] = query2("@TMP;");
	fstate.boardTemp = v[1];
	fstate.imagerTemp = v[0];
	}
catch (SerialControlException x) {};

try {
	int v[] = query2("@PCL;");
	fstate.pcllock = (v[1] >> 0) & 0xff;
	}
catch (SerialControlException x) {};

fstate.rowtDelta = 0;

super.camDownloadID(fstate);
}



/**
 * Each block is sent when there is no old state or when a field it depends on changed, so a null
 * old state uploads everything. The first block writes 0x1000 to register 0x0003 and the last
 * block, with the same trigger, writes 0 to it before selecting single or continuous mode, so the
 * changes between them are bracketed by those two writes.
 */
protected int camUploadState(OutputStream xmt, CameraState cstate, CameraState oldstate) throws SerialControlException
{
FomosF13State fstate = (FomosF13State) cstate;
FomosF13State ystate = (FomosF13State) oldstate;


if (ystate == null || fstate.binning != ystate.binning ||
    fstate.mirrorx != ystate.mirrorx || fstate.mirrory != ystate.mirrory || fstate.videomode != ystate.videomode ||
    fstate.shutter != ystate.shutter || fstate.readmath != ystate.readmath || fstate.fourtreset != ystate.fourtreset || fstate.noglobalreset != ystate.noglobalreset ||
    fstate.pixelClkFreq != ystate.pixelClkFreq || fstate.clk1phase != ystate.clk1phase || fstate.clk2phase != ystate.clk2phase || fstate.clk4phase != ystate.clk4phase) {
    	// 1 << 12 is 0x1000, sent as "@SEC$0003;$1000;".
    	int mode = (1 << 12);

	send(xmt, "@SEC$" + "0003" + ";$" + IntX.toUpperCaseHex(mode, 4) + ";");
	}

if (ystate == null || fstate.pixelClkFreq != ystate.pixelClkFreq || fstate.dfltclkphase != ystate.dfltclkphase ||
	 fstate.clk1phase != ystate.clk1phase || fstate.clk2phase != ystate.clk2phase || fstate.clk4phase != ystate.clk4phase) {
	// Set the clock frequency.	
	send(xmt, "@CLK" + Integer.toString(fstate.pixelClkFreq) + ";");
	
	// Set the clock phases.
	if (fstate.dfltclkphase != 1) {
		send(xmt, "@PCL7;0;");
		// Negative phases are sent as 128 plus the magnitude: -5 becomes 133 and 5 stays 5.
		send(xmt, "@PCL1;" + Integer.toString(fstate.clk1phase >= 0 ? fstate.clk1phase : 128 + Math.abs(fstate.clk1phase)) + ";");
		send(xmt, "@PCL2;" + Integer.toString(fstate.clk2phase >= 0 ? fstate.clk2phase : 128 + Math.abs(fstate.clk2phase)) + ";");
		send(xmt, "@PCL4;" + Integer.toString(fstate.clk4phase >= 0 ? fstate.clk4phase : 128 + Math.abs(fstate.clk4phase)) + ";");
		}
	}

if (ystate == null || fstate.pixelClkFreq != ystate.pixelClkFreq || fstate.dfltclkphase != ystate.dfltclkphase ||
    fstate.clk1phase != ystate.clk1phase || fstate.clk2phase != ystate.clk2phase || fstate.clk4phase != ystate.clk4phase ||
    fstate.bitwindow != ystate.bitwindow || fstate.camlinkMode != ystate.camlinkMode) {

	// Set bit window and mode.
	if (fstate.camlinkMode == 'b') {
		// Only the five listed codes send anything; any other bit-window value sends no command.
		switch (fstate.bitwindow) {
			case 0x08: send(xmt, "@CLB0;"); break;
			case 0x09: send(xmt, "@CLB1;"); break;
			case 0x0a: send(xmt, "@CLB2;"); break;
			case 0x0b: send(xmt, "@CLB3;"); break;
			case 0x0c: send(xmt, "@CLB4;"); break;
			}
		}
	else 
		send(xmt, "@CLM12;");
	}

// The AOI is sent as width, left, height, top whenever any of the four changed.
if (ystate == null ||
	fstate.aoiLeft != ystate.aoiLeft ||
	fstate.aoiTop != ystate.aoiTop ||
	fstate.aoiWidth != ystate.aoiWidth ||
	fstate.aoiHeight != ystate.aoiHeight) {
	
	// Set AOI.
	send(xmt, "@SZX" + Integer.toString(fstate.aoiWidth) + ";");
	send(xmt, "@STX" + Integer.toString(fstate.aoiLeft) + ";");
	send(xmt, "@SZY" + Integer.toString(fstate.aoiHeight) + ";");
	send(xmt, "@STY" + Integer.toString(fstate.aoiTop) + ";");
	}

// EHB goes to register 0x0011 as four upper-case hex digits; EHB 100 is sent as "0064".
if (ystate == null || fstate.framePeriod != ystate.framePeriod ||
	 fstate.ehb != ystate.ehb) {

	// Set the horizontal blanking (EHB register).
	send(xmt, "@SEC$" + "0011" + ";$" + IntX.toUpperCaseHex(fstate.ehb, 4) + ";");
	}

if (ystate == null || fstate.pixelClkFreq != ystate.pixelClkFreq || fstate.ehb != ystate.ehb ||
	 fstate.aoiWidth != ystate.aoiWidth ||
	 fstate.exposure != ystate.exposure || fstate.longexposure != ystate.longexposure) {

	// Set the exposure time, in line periods.
	double ipdPeriod = infoLinePeriod(fstate);
	// The exposure is stored in line periods: 9.99 ms over 0.03 ms lines rounds to 333.
	int reset_duration = IntX.round(fstate.exposure / ipdPeriod);
	
	// The count is split over two 16-bit registers, high at 0x20 and low at 0x21: 70000 lines send
	// "0001" and "1170".
	send(xmt, "@SEC$" + "0020" + ";$" + IntX.toUpperCaseHex(reset_duration >> 16, 4) + ";");
	send(xmt, "@SEC$" + "0021" + ";$" + IntX.toUpperCaseHex(reset_duration & 0xffff, 4) + ";");
	}

// Horizontal binning is sent as the factor, vertical as ilog2a of it; camDownloadState rebuilds
// the vertical factor as 1 << x from register 0x0018.
if (ystate == null || fstate.binning != ystate.binning) {
	// Set binning.
	int vbin = (fstate.binning & 0x000000ff) >> 0;
	int hbin = (fstate.binning & 0x0000ff00) >> 8;
	send(xmt, "@BAX" + Integer.toString(hbin) + ";");
	send(xmt, "@BAY" + Integer.toString(MathX.ilog2a(vbin)) + ";");

	send(xmt, "@INX" + Integer.toString(hbin) + ";");
	send(xmt, "@INY" + Integer.toString(vbin) + ";");
	}

if (ystate == null || fstate.shutter != ystate.shutter || fstate.readmath != ystate.readmath ||
     fstate.fourtreset != ystate.fourtreset || fstate.noglobalreset != ystate.noglobalreset ||
     fstate.mirrorx != ystate.mirrorx || fstate.mirrory != ystate.mirrory) {
	// Bits are shutter 0, mirrorx 1, mirrory 2, readmath 4–5, fourtreset 6 and noglobalreset 7.
	// For example, shutter 1, mirrorx 1 and readmath 2 give 0x23, sent as "0023" to register
	// 0x0010.
	int mode = -0;
	mode |= fstate.mirrorx << 1;
	mode |= fstate.mirrory << 2;
	mode |= fstate.shutter << 0;
	mode |= fstate.readmath << 4;
	mode |= fstate.fourtreset << 6;
	mode |= fstate.noglobalreset << 7;
	send(xmt, "@SEC$" + "0010" + ";$" + IntX.toUpperCaseHex(mode, 4) + ";");
	}

if (ystate == null || fstate.binning != ystate.binning ||
    fstate.mirrorx != ystate.mirrorx || fstate.mirrory != ystate.mirrory || fstate.videomode != ystate.videomode ||
    fstate.shutter != ystate.shutter || fstate.readmath != ystate.readmath || fstate.fourtreset != ystate.fourtreset || fstate.noglobalreset != ystate.noglobalreset ||
    fstate.pixelClkFreq != ystate.pixelClkFreq || fstate.clk1phase != ystate.clk1phase || fstate.clk2phase != ystate.clk2phase || fstate.clk4phase != ystate.clk4phase) {
    	int mode = -0;

	send(xmt, "@SEC$" + "0003" + ";$" + IntX.toUpperCaseHex(mode, 4) + ";");
	if (fstate.videomode == IntX.CCC('s', 's', 's'))
		send(xmt, "@CON0;");
	if (fstate.videomode == IntX.CCC('s', 's', 'c'))
		send(xmt, "@CON1;");
	}

if (ystate == null || fstate.vmd != ystate.vmd ||
    fstate.vvv != ystate.vvv || fstate.vsf != ystate.vsf ||
    fstate.vbp != ystate.vbp || fstate.vpg != ystate.vpg ||
    fstate.vpr != ystate.vpr ||
    fstate.dfltvxx != ystate.dfltvxx) {
	// With Default Bias Voltages on, a change triggers the block but no voltage is sent.
	if (fstate.dfltvxx == 0) {
		send(xmt, "@VMD" + Integer.toString(IntX.round(fstate.vmd*100)) + ";");
		send(xmt, "@VVV" + Integer.toString(IntX.round(fstate.vvv*100)) + ";");
		send(xmt, "@VSF" + Integer.toString(IntX.round(fstate.vsf*100)) + ";");
		send(xmt, "@VPB" + Integer.toString(IntX.round(fstate.vbp*100)) + ";");
		send(xmt, "@VPG" + Integer.toString(IntX.round(fstate.vpg*100)) + ";");
		send(xmt, "@VPR" + Integer.toString(IntX.round(fstate.vpr*100)) + ";");
		}
	}

if (ystate == null || fstate.ovp != ystate.ovp) {
	send(xmt, "@OVP" + Integer.toString(fstate.ovp) + ";");
	}

return super.camUploadState(xmt, fstate, ystate);
}

/**
 * Reads the AOI, mode bits, clock, video mode, link mode, phases, binning, voltages and EHB before
 * the exposure, because infoLinePeriod needs the width, EHB and clock just read to turn the
 * exposure count into milliseconds.
 */
protected void camDownloadState(CameraState cstate) throws SerialControlException
{
FomosF13State fstate = (FomosF13State) cstate;

fstate.aoiWidth = queryGEC("@GEC$0013;");
fstate.aoiLeft = queryGEC("@GEC$0012;");
fstate.aoiHeight = queryGEC("@GEC$0017;");
fstate.aoiTop = queryGEC("@GEC$0016;");
// Decodes the mode register written by camUploadState: 0x23 gives shutter 1, mirrorx 1, mirrory 0
// and readmath 2.
int mode = queryGEC("@GEC$0010;");
fstate.mirrorx      = ((mode & (1<<1)) != 0) ? 1 : 0;
fstate.mirrory      = ((mode & (1<<2)) != 0) ? 1 : 0;
fstate.shutter      = ((mode & (1<<0)) != 0) ? 1 : 0;
fstate.readmath     = (mode & (0x3 << 4)) >> 4;
fstate.fourtreset   = (mode & (0x1 << 6)) >> 6;
fstate.noglobalreset= (mode & (0x1 << 7)) >> 7;

int v = query1("@CLK");
// A zero clock is logged as an unexpected reply and replaced with 20 MHz, which keeps the
// line-period division below away from zero.
if (v == 0) {
	MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, "CLK", Integer.toString(v,16))));
	v = 20;
	}
fstate.pixelClkFreq = v;

v = query1("@CON");
switch (v) {
	case 0: fstate.videomode = IntX.CCC('s', 's', 's'); break;
	case 1: fstate.videomode = IntX.CCC('s', 's', 'c'); break;
	default:
		MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, "CON", Integer.toString(v,16))));
	}

// A top nibble of 4 means medium mode and leaves bitwindow unchanged; otherwise only the five
// exact base-mode patterns are accepted, and any other value just logs a warning.
v = queryGEC("@GEC$0078;");
if ((v & 0xf000) == 0x4000)
	fstate.camlinkMode = 'm';
else {
	switch (v) {
		case 0x1000: fstate.camlinkMode = 'b'; fstate.bitwindow = 0x08; break;
		case 0x1111: fstate.camlinkMode = 'b'; fstate.bitwindow = 0x09; break;
		case 0x1222: fstate.camlinkMode = 'b'; fstate.bitwindow = 0x0a; break;
		case 0x1333: fstate.camlinkMode = 'b'; fstate.bitwindow = 0x0b; break;
		case 0x1444: fstate.camlinkMode = 'b'; fstate.bitwindow = 0x0c; break;

		default:
			MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, "BITPM", Integer.toString(v,16))));
		}
	}

try {
	// The @PCL reply holds clock 1 and clock 2 phases in the high and low bytes of its first
	// number, and clock 4 and the lock value in its second. Phase bytes are sign-extended, so 0xFB
	// reads as -5. A failed query marks the lock as -1 and keeps the old phases.
	int vs[] = query2("@PCL;");
	fstate.clk1phase = IntX.signExtend((vs[0] >> 8) & 0xff, 8);
	fstate.clk2phase = IntX.signExtend((vs[0] >> 0) & 0xff, 8);
	fstate.clk4phase = IntX.signExtend((vs[1] >> 8) & 0xff, 8);
	fstate.pcllock   = (vs[1] >> 0) & 0xff;
	}
catch (SerialControlException x) {
	fstate.pcllock = -1;
	};

v = queryGEC("@GEC$0015;");
int x = queryGEC("@GEC$0018;");
// Register 0x0018 holds the vertical factor as a power of two: 2 becomes a factor of 4.
int y = 1 << x;
if (!(v == 1 || v == 2 || v == 4)) {
	MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, "HBIN", Integer.toString(v,16))));
	v = 1;
	}
if (!(y == 1 || y == 2 || y == 4)) {
	MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, "VCTL", Integer.toString(x,16))));
	y = 1;
	}
// Factors outside 1, 2 and 4 were already replaced by 1 above; horizontal 2 and vertical 4 pack to
// 0x0204.
fstate.binning = (v << 8) | (y << 0);

fstate.vmd = query1("@VMD") / 100.0;
fstate.vvv = query1("@VVV") / 100.0;
fstate.vsf = query1("@VSF") / 100.0;
fstate.vbp = query1("@VPB") / 100.0;
fstate.vpg = query1("@VPG") / 100.0;
fstate.vpr = query1("@VPR") / 100.0;

fstate.ovp = query1("@OVP");

fstate.ehb = queryGEC("@GEC$0011;") & 0xffff;

// Get the exposure time.
int reset_hi = queryGEC("@GEC$0020;") & 0xffff;
// The two 16-bit halves rejoin into one line count: 0x0001 and 0x1170 make 70000.
int reset_lo = queryGEC("@GEC$0021;") & 0xffff;
int reset_duration = (reset_hi << 16) | (reset_lo << 0);

// Compute the total line period.
double ipdPeriod = infoLinePeriod(fstate);

// Get the exposure count, and normalize.
fstate.exposure = reset_duration * ipdPeriod;

// If the exposure count is greater than the number of scan lines, then
// it's a long exposure.
if (reset_duration > fstate.aoiHeight)
	fstate.longexposure = 1;

// A count above the AOI height is taken as long exposure, where the frame period is the exposure
// itself; otherwise the frame is aoiHeight line periods.
if (fstate.longexposure == 0)
	fstate.framePeriod = ipdPeriod * fstate.aoiHeight;
else
	fstate.framePeriod = fstate.exposure;

super.camDownloadState(fstate);
}

/**
 * A zero timeout makes the wait fall back to state.timeout, since the longer of the two is used.
 */
private void send(OutputStream xmt, String s) throws SerialControlException
{ send(xmt, s, 0); }

private void send(OutputStream xmt, String s, int timeout) throws SerialControlException
{
if (xmt != null) {
	try {
		xmt.write(StringX.getLowBytes(s + "\r"));
		}
	catch (IOException x) {
		throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, x.getMessage()));
		}
	return;
	}

rs232.rcvPollAndQueue();
rs232.rcvQueueRemoveAllElements();

rs232.xmt(StringX.getLowBytes(s + "\r"));
logXmt(s + "\r");
long t0 = System.currentTimeMillis();
while (t0 + Math.max(timeout, state.timeout) > System.currentTimeMillis()) {
	rs232.rcvPollAndQueue();

	rs232.rcvMergeElements();
	int i = rs232.rcvStringIndexOf("=" + s.substring(1, 4));
	// Requiring the carriage return after the echo keeps a half-received reply from ending the
	// wait early.
	if (i >= 0 && rs232.rcvStringLastIndexOf("\r") > i)
		break;
	// Polls every 10 ms for the first 100 ms, then every 25 ms.
	rs232.sleep(System.currentTimeMillis() - t0 < 100 ? 10 : 25);

	if (pan_status != null)
		pan_status.tickle();
	}
rs232.rcvMergeElements();
// An empty queue means no response (-20); a first element without the echo or the trailing
// carriage return is a bad response (-15).
if (rs232.rcvQueueSize() == 0)
	throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, s));

byte b[] = rs232.rcvQueueElementAt(0);
logRcv(b);
rs232.rcvQueueRemoveElementAt(0);
String s1 = new String(b);
int i = s1.indexOf("=" + s.substring(1, 4));
if (i < 0 || !s1.endsWith("\r"))
	throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, s, s1));
}

/**
 * Returns the text before the first carriage return, then checks that the rest of the reply is the
 * echo ending in a carriage return. With no carriage return before the echo the result stays
 * empty.
 */
private String queryS(String query) throws SerialControlException
{
String response = query(query, 2);
String s1 = response;
String sid = "";

if (s1.indexOf('\r') >= 0) {
	sid = s1.substring(0, s1.indexOf('\r'));
	s1 = s1.substring(s1.indexOf('\r') + 1);
	}

if (!s1.startsWith("=") || s1.length() - ("=").length() < query.substring(1, 4).length() || !s1.substring(1).startsWith(query.substring(1, 4)) ||
	 !s1.endsWith("\r"))
	throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, query, response));

return sid;
}

/**
 * Returns the second number of the reply, since queryN yields two values here.
 */
private int queryGEC(String query) throws SerialControlException
{
int[] result = query2(query);
return result[1];
}

private int query1(String query) throws SerialControlException
{
int[] v = queryN(query, 1);
return v[0];
}

private int[] query2(String query) throws SerialControlException
{
return queryN(query, 2);
}

/**
 * Parses decimal numbers after the four-character echo, split on semicolons, carriage returns and
 * spaces. A reply of "=TMP35;41" plus a carriage return gives {35, 41} for n = 2; too few tokens
 * or a non-number is a bad response.
 */
private int[] queryN(String query, int n) throws SerialControlException
{
String response = query(query, 1);
if (!response.startsWith("=") || response.length() - ("=").length() < query.substring(1, 4).length() ||
    !response.substring(1).startsWith(query.substring(1, 4)) || !response.endsWith("\r"))
	throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, query, response));

// A '^' anywhere in a reply means the camera rejected the command. The text from the '^' on,
// stripped of carriage returns, semicolons and spaces, goes into the error with code -6.
if (response.indexOf('^') >= 0) {
	String s = response;
	if (response.indexOf('^') > 0)
		s = response.substring(response.indexOf('^'));

	s = StringX.removeChar(StringX.removeChar(StringX.removeChar(s, '\r'), ';'), ' ');
	throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, query, s));
	}

int[] result = new int[n];
try {
	StringTokenizer tk = new StringTokenizer(response.substring(4), ";\r ", false);
	for (int k=0; k<result.length; k++)
		if (tk.hasMoreTokens())
			result[k] = Integer.parseInt(tk.nextToken(), 10);
		else
			throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, query, response));
	
	return result;
	}
catch (NumberFormatException x) {};

throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, query, response));
}

/**
 * Shares send's drain-transmit-poll sequence but waits only state.timeout and returns the first
 * received element unchecked; callers validate it.
 */
private String query(String query, int singleNackErrors) throws SerialControlException
{
rs232.rcvPollAndQueue();
rs232.rcvQueueRemoveAllElements();

rs232.xmt(StringX.getLowBytes(query + "\r"));
logXmt(query + "\r");
long t = System.currentTimeMillis();
while (t + state.timeout > System.currentTimeMillis()) {
	rs232.rcvPollAndQueue();

	rs232.rcvMergeElements();
	int i = rs232.rcvStringIndexOf("=" + query.substring(1, 4));
	if (i >= 0 && rs232.rcvStringLastIndexOf("\r") > i)
		break;
	rs232.sleep(System.currentTimeMillis() - t < 100 ? 10 : 25);

	if (pan_status != null)
		pan_status.tickle();
	}

rs232.rcvMergeElements();
if (rs232.rcvQueueSize() == 0)
	throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, query));

byte b[] = rs232.rcvQueueElementAt(0);
logRcv(b);
rs232.rcvQueueRemoveElementAt(0);
return new String(b);
}

// Pass through to super AND keep button color current in this class.
public void muiAction(Object source, Object arg1, Object arg2)
{
// Widget edits are copied into the state before any register handling.
if (source instanceof MuiInput)
	getMuiInput(source);

// Editing a raw register value only highlights its W button and returns before muiAction1, so
// nothing is sent until W is pressed.
if (source instanceof MuiNumInput && ((MuiNumInput) source).getScriptLabel0().startsWith("Register Value")) {
	for (int i=0; i<btn_regread.length; i++)
		if (source.equals(ni_register[i])) {
			btn_regwrite[i].setForeground(MuiStyle.activityhighlightColor);
			return;
			}

	for (int i=0; i<btn_f13regread.length; i++)
		if (source.equals(ni_f13register[i])) {
			btn_f13regwrite[i].setForeground(MuiStyle.activityhighlightColor);
			return;
			}
	}

// Writes the IMCTL value input (index 3, address 0x03) with bit 0x400 added: a value of 0x0010 is
// sent as "0410". The source is then treated as that value input for the superclass.
if (source.equals(btn_f13update1) || source.equals(btn_f13update2)) {
	btn_regwrite[3].setForeground(MuiStyle.foreColor);
	try {
		send(null, "@SEC$" + "0003" + ";$" + IntX.toUpperCaseHex(0x400 | ((RefInt) ni_register[3].getTheVar()).get(), 4) + ";");
		}
	catch (SerialControlException x) {
		MuiSystem.theErrorLog.post(this, x);
		}
	source = ni_register[3];
	}

if (source instanceof MuiButton) {
	// Each loop compares every index against both the single-read button and that table's read-all
	// button, so read-all reads every register in turn and posts each failure to the error log
	// without stopping.
	if (((MuiButton) source).getScriptLabel0().startsWith("Register Read")) {
		for (int i=0; i<btn_regread.length; i++) {
			if (source.equals(btn_regread[i]) || source.equals(btn_regreadall)) {
				if (pan_status != null)
					pan_status.setState(pan_status.DOWNLOADING);
				btn_regwrite[i].setForeground(MuiStyle.foreColor);

				try {
					// A 20-bit register is read as two 16-bit words, high word first: 0x0001 and
					// 0x1170 combine into 0x11170.
					if ((regaddr[i] & FLAG_20BIT) != 0) {
						int a = queryGEC("@GEC$" + IntX.toUpperCaseHex((0xfff & regaddr[i]) +   0, 4) + ";");
						int b = queryGEC("@GEC$" + IntX.toUpperCaseHex((0xfff & regaddr[i]) + 1, 4) + ";");
						ni_register[i].updateVar((a & 0xffff) << 16 | b & 0xffff);
						}
					else {
						int q = queryGEC("@GEC$" + IntX.toUpperCaseHex(regaddr[i], 4) + ";");
						ni_register[i].updateVar(q & 0xffff);
						}
					}
				catch (SerialControlException x) {
					MuiSystem.theErrorLog.post(this, x);
					}
				finally {
					if (pan_status != null)
						pan_status.setState(pan_status.CONNECTED);
					}
				}
			}

		for (int i=0; i<btn_f13regread.length; i++) {
			if (source.equals(btn_f13regread[i]) || source.equals(btn_f13regreadall)) {
				if (pan_status != null)
					pan_status.setState(pan_status.DOWNLOADING);
				btn_f13regwrite[i].setForeground(MuiStyle.foreColor);
				try {
					int q = queryGEC("@GES$" + IntX.toUpperCaseHex(f13regaddr[i], 4) + ";");
					ni_f13register[i].updateVar(q & 0xffff);
					}
				catch (SerialControlException x) {
					MuiSystem.theErrorLog.post(this, x);
					}
				finally {
					if (pan_status != null)
						pan_status.setState(pan_status.CONNECTED);
					}
				}
			}
		}

	// After a write the source becomes the register's value input, and the loop breaks, so
	// muiAction1 sees the value input rather than the button.
	if (((MuiButton) source).getScriptLabel0().startsWith("Register Write")) {
		for (int i=0; i<btn_regwrite.length; i++) {
			if (source.equals(btn_regwrite[i])) {
				if (pan_status != null)
					pan_status.setState(pan_status.UPLOADING);
				btn_regwrite[i].setForeground(MuiStyle.foreColor);

				try {
					if ((regaddr[i] & FLAG_20BIT) != 0) {
						// The high word takes the value shifted right by 16 and goes to the base
						// address; the full value goes to the next address.
						send(null, "@SEC$" + IntX.toUpperCaseHex((0xfff & regaddr[i]) +   0, 4) + ";$" + IntX.toUpperCaseHex(((RefInt) ni_register[i].getTheVar()).get() >> 16, 4) + ";");
						send(null, "@SEC$" + IntX.toUpperCaseHex((0xfff & regaddr[i]) + 1, 4) + ";$" + IntX.toUpperCaseHex(((RefInt) ni_register[i].getTheVar()).get() >>  0, 4) + ";");
						}
					else
						send(null, "@SEC$" + IntX.toUpperCaseHex(regaddr[i], 4) + ";$" + IntX.toUpperCaseHex(((RefInt) ni_register[i].getTheVar()).get(), 4) + ";");
					}
				catch (SerialControlException x) {
					MuiSystem.theErrorLog.post(this, x);
					}
				source = ni_register[i];
				break;
				}
			}

		for (int i=0; i<btn_f13regwrite.length; i++) {
			if (source.equals(btn_f13regwrite[i])) {
				if (pan_status != null)
					pan_status.setState(pan_status.UPLOADING);
				btn_f13regwrite[i].setForeground(MuiStyle.foreColor);
				try {
					send(null, "@SES$" + IntX.toUpperCaseHex(f13regaddr[i], 4) + ";$" + IntX.toUpperCaseHex(((RefInt) ni_f13register[i].getTheVar()).get(), 4) + ";");
					}
				catch (SerialControlException x) {
					MuiSystem.theErrorLog.post(this, x);
					}
				source = ni_f13register[i];
				break;
				}
			}
		}
	}

super.muiAction1(source, arg1);
}


/**
 * Does nothing when the incoming state equals the held one. Otherwise it copies the incoming
 * fields into the held state and hands that to setCameraState.
 */
public void setState(FomosF13State state)
{
if (this.state.equals(state))
	return;

state.copy(state, this.state);
super.setCameraState(this.state);
}

/**
 * Returns a clone rather than the held state object.
 */
public FomosF13State getState()
{ return (FomosF13State) (state.clone()); }

/**
 * Milliseconds per line for a clock given in MHz, with EHB raised to MINEHB if lower: width 1000,
 * rowtDelta 0 and EHB 200 at 40 MHz give 0.03 ms.
 */
double infoLinePeriod(CameraState cstate)
{
FomosF13State fstate = (FomosF13State) cstate;

return (fstate.aoiWidth + fstate.rowtDelta + Math.max(fstate.ehb, fstate.MINEHB)) / (fstate.pixelClkFreq * 1e3);
}

}
