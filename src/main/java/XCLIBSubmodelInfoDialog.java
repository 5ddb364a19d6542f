/*
 * Builds a dialog that lists camera formats for each board model, submodel and subformat the
 * offline library knows, filtered by criteria the user sets, and supplies the names, order codes
 * and link strings used for each format. The criteria live in two XCLIBSubmodelInfoParms copies.
 * The widgets edit parms0 through getMuiInput and setMuiInput, and only action 1 of the standard
 * button clones parms0 into parms1 and clears the enuminfo and lastvidstate caches. On its next
 * call, enumformat rebuilds the list: it groups analog formats by video standard and keeps only
 * the digital formats the offline library can initialize. Unless condall is set, it also drops
 * formats that condformat or condadjust reject. dispose stores parms1 back to the keeper, so the
 * next dialog starts from the applied criteria.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.Vector;

/* ****************************************************************

Derived class for XCLIB Information and Selection.

**************************************************************** */

class XCLIBSubmodelInfoDialog extends XXLIBSubmodelInfoDialog
implements MuiInputee, MuiTableData {

/* ****************************************************************
Instance variables.
**************************************************************** */

protected MuiOnInput on_condall;

/**
 * Color and monochrome toggles. condformat rejects color formats when condcolor is 0 and mono
 * formats when condmono is 0, so clearing both hides every format.
 */
protected MuiOnInput on_condcolor;
protected MuiOnInput on_condmono;

/**
 * Scan-type and camera-interface toggles. condformat tests the two scan toggles against the
 * format's scanclass. It tests the nine interface toggles against the model's group and, for
 * Camera Link models, against the bits of fgcamdope[2].
 */
protected MuiOnInput on_condlinescan;
protected MuiOnInput on_condareascan;
protected MuiOnInput on_condanalog;
protected MuiOnInput on_conddigitallvds;
protected MuiOnInput on_conddigitalsi;
protected MuiOnInput on_conddigitalhssp;
protected MuiOnInput on_condclbase;
protected MuiOnInput on_condclmedium;
protected MuiOnInput on_condclfull;
protected MuiOnInput on_condcldeca;
protected MuiOnInput on_condcllite;

/**
 * Bus toggles. condformat tests each listed model number against one of these flags. Models 77 and
 * 78 are the exception: they pass if any of the mini x1 Gen 2, M.2 E-key or M.2 M-key flags is
 * set.
 */
protected MuiOnInput on_condpci32;
protected MuiOnInput on_condpci64;
protected MuiOnInput on_condpcix1;
protected MuiOnInput on_condpcix4;
protected MuiOnInput on_condpcix1g2;
protected MuiOnInput on_condpcix4g2;
protected MuiOnInput on_condpcix8;
protected MuiOnInput on_condpcixc;
protected MuiOnInput on_condpci104x4;
protected MuiOnInput on_condpciminix1;
protected MuiOnInput on_condpciminix1g2;
protected MuiOnInput on_condpciM2keyE;
protected MuiOnInput on_condpciM2keyM;

/**
 * Select formats by the result of a trial capture-adjust panel build in condadjust. condadjcustom1
 * admits result 8, and condadjcustom0 admits every other result as well as a build that throws.
 */
protected MuiOnInput on_condadjcustom1;
protected MuiOnInput on_condadjcustom0;

/**
 * Numeric targets for resolution, bit depth and rates. Each is compared only when its matching use
 * flag is set, and its Min and Max toggles decide whether it acts as an exact value, a lower bound
 * or an upper bound.
 */
protected MuiNumInput ni_condhorz;
protected MuiNumInput ni_condvert;
protected MuiNumInput ni_condbits;
protected MuiNumInput ni_condfps;
protected MuiNumInput ni_condlps;

/**
 * condformat treats these use toggles as on when nonzero. setMuiDisable enables the related value
 * widgets only when a flag equals exactly 1.
 */
protected MuiOnInput on_usecondhorz;
protected MuiOnInput on_usecondvert;
protected MuiOnInput on_usecondbits;
protected MuiOnInput on_usecondfps;
protected MuiOnInput on_usecondlps;
/**
 * Min and Max toggles for each numeric target. Min only keeps values at or above the target, max
 * only keeps values at or below it, and both or neither demand equality.
 */
protected MuiOnInput on_condhorzmin;
protected MuiOnInput on_condhorzmax;
protected MuiOnInput on_condvertmin;
protected MuiOnInput on_condvertmax;
protected MuiOnInput on_condbitsmin;
protected MuiOnInput on_condbitsmax;
protected MuiOnInput on_condfpsmin;
protected MuiOnInput on_condfpsmax;
protected MuiOnInput on_condlpsmin;
protected MuiOnInput on_condlpsmax;

/**
 * Text criteria. The name is a case-insensitive substring test. The two codes must match exactly
 * after upper-casing, and the board name is also compared after StringX.toNoSpace.
 */
protected MuiTextInput txt_condname;
protected MuiTextInput txt_condordercode;
protected MuiTextInput txt_condboardcode;
protected MuiTextInput txt_condboardname;

/**
 * Use toggles for the text criteria. condformat ignores an empty name even when its flag is set,
 * but it compares the code and board-name fields even when they are empty.
 */
protected MuiOnInput on_usecondname;
protected MuiOnInput on_usecondordercode;
protected MuiOnInput on_usecondboardcode;
protected MuiOnInput on_usecondboardname;

/**
 * Role toggles. condformat tests models 66 and 81 against condgenerator and every other model
 * against condgrabber.
 */
protected MuiOnInput on_condgrabber;
protected MuiOnInput on_condgenerator;

/**
 * Reset Defaults only reloads a fresh parms0. Action 1 of the standard button is what copies
 * parms0 into parms1 and rebuilds the table.
 */
protected MuiButton btn_defaults;
protected MuiStdBtn btn_std;

// Applied selection criteria.
XCLIBSubmodelInfoParms parms1;
// Selection criteria being edited.
XCLIBSubmodelInfoParms parms0;

/* ****************************************************************
Instance methods.
**************************************************************** */

/* ****************************************************************
Constructor.
**************************************************************** */

public XCLIBSubmodelInfoDialog(

/* Focal frame. */
MuiFrame frame,

/* Communication target. */
MuiInputee muiInputee) {

// The same Kxclib.xclibsOffline instance is used later by the enumeration probe and by buildFormat
// to initialize format states.
super(frame, muiInputee, Kxclib.xclibsOffline);

// Two independent keeper copies let edits to parms0 accumulate without touching parms1, which
// enumformat, condformat and condadjust read.
parms1 = XCLIBSubmodelInfoParms
.getKeeperCopy();

parms0 = XCLIBSubmodelInfoParms
.getKeeperCopy();

// When XXAP's obscure check fails, the order-code and board widgets are hidden further down, so
// their use flags are zeroed in both copies. Without this, a flag kept in the keeper could filter
// the list with no visible control to turn it off.
if (!XXAP.okObscureEPIX()) {
parms0.usecondordercode = 0;
parms1.usecondordercode = 0;
parms0.usecondboardcode = 0;
parms1.usecondboardcode = 0;
parms0.usecondboardname = 0;
parms1.usecondboardname = 0;
}

MoiFrases frases = new MoiFrases(
getClass());

// Each toggle is seeded with the int value now held in parms0, so the widget keeps its own
// variable. getMuiInput copies those variables back into parms0 after every change.
on_condall = new MuiOnInput(this,
new RefIntVar(parms0.condall),
-1, 1, frases,
"Select All",
"All Buses and Cameras",
true, true, 0);

on_condpcix1 = new MuiOnInput(this,
new RefIntVar(parms0.condpcix1),
-1, 1, frases,
"for PCI Express x1 Interface", true, true, 0);

on_condpcix4 = new MuiOnInput(this,
new RefIntVar(parms0.condpcix4),
-1, 1, frases,
"for PCI Express x4 Interface", true, true, 0);

on_condpcix1g2 = new MuiOnInput(this,
new RefIntVar(parms0.condpcix1g2),
-1, 1, frases,
"for PCI Express x1 Gen 2 Interface", true, true, 0);

on_condpcix4g2 = new MuiOnInput(this,
new RefIntVar(parms0.condpcix4g2),
-1, 1, frases,
"for PCI Express x4 Gen 2 Interface", true, true, 0);

on_condpcix8 = new MuiOnInput(this,
new RefIntVar(parms0.condpcix8),
-1, 1, frases,
"for PCI Express x8 Interface", true, true, 0);

on_condpcixc = new MuiOnInput(this,
new RefIntVar(parms0.condpcixc),
-1, 1, frases,
"for Express Card (PCI Express x1) Interface", true, true, 0);

on_condpci64 = new MuiOnInput(this,
new RefIntVar(parms0.condpci64),
-1, 1, frases,
"for PCI 64 Bit Bus", true, true, 0);

on_condpci32 = new MuiOnInput(this,
new RefIntVar(parms0.condpci32),
-1, 1, frases,
"for PCI 32 Bit Bus", true, true, 0);

on_condpci104x4 = new MuiOnInput(this,
new RefIntVar(parms0.condpci104x4),
-1, 1, frases,
"for PCIe/104 x4 Interface", true, true, 0);

on_condpciminix1 = new MuiOnInput(this,
new RefIntVar(parms0.condpciminix1),
-1, 1, frases,
"for PCI Express Mini x1 Interface", true, true, 0);

on_condpciminix1g2 = new MuiOnInput(this,
new RefIntVar(parms0.condpciminix1g2),
-1, 1, frases,
"for PCI Express Mini x1 Gen 2 Interface", true, true, 0);

on_condpciM2keyE = new MuiOnInput(this,
new RefIntVar(parms0.condpciM2keyE),
-1, 1, frases,
"for M.2 E-key PCIe x1 Interface", true, true, 0);

on_condpciM2keyM = new MuiOnInput(this,
new RefIntVar(parms0.condpciM2keyM),
-1, 1, frases,
"for M.2 M-key PCIe x4 Interface", true, true, 0);

on_condanalog = new MuiOnInput(this,
new RefIntVar(parms0.condanalog),
-1, 1, frases,
"for Analog Output Cameras", true, true, 0);

on_conddigitallvds = new MuiOnInput(this,
new RefIntVar(parms0.conddigitallvds),
-1, 1, frases,
"for Digital LVDS/TTL Output Cameras", true, true, 0);

on_conddigitalsi = new MuiOnInput(this,
new RefIntVar(parms0.conddigitalsi),
-1, 1, frases,
"for Digital SI Output Cameras", true, true, 0);

on_conddigitalhssp = new MuiOnInput(this,
new RefIntVar(parms0.conddigitalhssp),
-1, 1, frases,
"for Digital HSSP Output Cameras", true, true, 0);

on_condclbase = new MuiOnInput(this,
new RefIntVar(parms0.condclbase),
-1, 1, frases,
"for Camera Link Base Mode Cameras", true, true, 0);

on_condclmedium = new MuiOnInput(this,
new RefIntVar(parms0.condclmedium),
-1, 1, frases,
"for Camera Link Medium Mode Cameras", true, true, 0);

on_condclfull = new MuiOnInput(this,
new RefIntVar(parms0.condclfull),
-1, 1, frases,
"for Camera Link Full Mode Cameras", true, true, 0);

on_condcldeca = new MuiOnInput(this,
new RefIntVar(parms0.condcldeca),
-1, 1, frases,
"for Camera Link 80-Bit Mode Cameras", true, true, 0);

on_condcllite = new MuiOnInput(this,
new RefIntVar(parms0.condcllite),
-1, 1, frases,
"for Camera Link Lite Mode Cameras", true, true, 0);

on_condlinescan = new MuiOnInput(this,
new RefIntVar(parms0.condlinescan),
-1, 1, frases,
"for Line Scan Cameras", true, true, 0);

on_condareascan = new MuiOnInput(this,
new RefIntVar(parms0.condareascan),
-1, 1, frases,
"for Area Scan Cameras", true, true, 0);

on_condcolor = new MuiOnInput(this,
new RefIntVar(parms0.condcolor),
-1, 1, frases,
"for Color Cameras", true, true, 0);

on_condmono = new MuiOnInput(this,
new RefIntVar(parms0.condmono),
-1, 1, frases,
"for Monochrome Cameras", true, true, 0);

on_condgrabber = new MuiOnInput(this,
new RefIntVar(parms0.condgrabber),
-1, 1, frases,
"for Frame Grabber", true, true, 0);

on_condgenerator = new MuiOnInput(this,
new RefIntVar(parms0.condgenerator),
-1, 1, frases,
"for Frame Generator", true, true, 0);

on_condadjcustom1 = new MuiOnInput(this,
new RefIntVar(parms0.condadjcustom1),
-1, 1, frases,
"w. Customized Capture&Adjust dialog", true, true, 0);

on_condadjcustom0 = new MuiOnInput(this,
new RefIntVar(parms0.condadjcustom0),
-1, 1, frases,
"w/out Custom Capture&Adjust dialog", true, true, 0);

// All five numeric fields are built the same way. Only the frame-rate and line-rate fields get
// unit labels afterwards.
ni_condhorz = new MuiNumInput(this, frases,
"with Pixels/Line",
null,
new RefIntVar(parms0.condhorz),
null,
new MoiStrLong(10),
new MoiIncDecLong(1L),
MuiStyle.intWidth * 2 / 2,
4259872);

ni_condvert = new MuiNumInput(this, frases,
"with Lines/Frame",
null,
new RefIntVar(parms0.condvert),
null,
new MoiStrLong(10),
new MoiIncDecLong(1L),
MuiStyle.intWidth * 2 / 2,
4259872);

ni_condbits = new MuiNumInput(this, frases,
"with Bits/Pixie",
null,
new RefIntVar(parms0.condbits),
null,
new MoiStrLong(10),
new MoiIncDecLong(1L),
MuiStyle.intWidth * 2 / 2,
4259872);

ni_condfps = new MuiNumInput(this, frases,
"with Frame Rate",
null,
new RefIntVar(parms0.condfps),
null,
new MoiStrLong(10),
new MoiIncDecLong(1L),
MuiStyle.intWidth * 2 / 2,
4259872);

ni_condfps.setUnits(frases, "fps");

ni_condlps = new MuiNumInput(this, frases,
"with Line Rate",
null,
new RefIntVar(parms0.condlps),
null,
new MoiStrLong(10),
new MoiIncDecLong(1L),
MuiStyle.intWidth * 2 / 2,
4259872);

ni_condlps.setUnits(frases, "lps");

// Text fields are created with flagUpdateNow set. A change that reaches muiAction with one of
// these fields as its target makes muiAction reread every widget into parms0.
txt_condname = new MuiTextInput(this, frases,
"Camera/Format ...",
new RefStringVar(parms0.condname),
MuiStyle.intWidth * 2,
true,             // flagUpdateNow
32800);           // options

// The Use, Min and Max toggles follow the same construction as the bus and camera toggles. They
// differ only in their short label and final option value.
on_usecondhorz = new MuiOnInput(this,
new RefIntVar(parms0.usecondhorz),
-1, 1, frases,
"Use", "Use Pixels/Line", true, true, 48);

on_usecondvert = new MuiOnInput(this,
new RefIntVar(parms0.usecondvert),
-1, 1, frases,
"Use", "Use Lines/Frame", true, true, 48);

on_usecondbits = new MuiOnInput(this,
new RefIntVar(parms0.usecondbits),
-1, 1, frases,
"Use", "Use Bits/Pixie", true, true, 48);

on_usecondfps = new MuiOnInput(this,
new RefIntVar(parms0.usecondfps),
-1, 1, frases,
"Use", "Use Frame Rate", true, true, 48);

on_usecondlps = new MuiOnInput(this,
new RefIntVar(parms0.usecondlps),
-1, 1, frases,
"Use", "Use Line Rate", true, true, 48);

on_usecondname = new MuiOnInput(this,
new RefIntVar(parms0.usecondname),
-1, 1, frases,
"Use", "Use Camera Name Contains", true, true, 48);

on_condhorzmin = new MuiOnInput(this,
new RefIntVar(parms0.condhorzmin),
-1, 1, frases,
"Min", "Use Min. Pixels/Line", true, true, 48);

on_condhorzmax = new MuiOnInput(this,
new RefIntVar(parms0.condhorzmax),
-1, 1, frases,
"Max", "Use Max. Pixels/Line", true, true, 48);

on_condvertmin = new MuiOnInput(this,
new RefIntVar(parms0.condvertmin),
-1, 1, frases,
"Min", "Use Min. Lines/Frame", true, true, 48);

on_condvertmax = new MuiOnInput(this,
new RefIntVar(parms0.condvertmax),
-1, 1, frases,
"Max", "Use Max. Lines/Frame", true, true, 48);

on_condbitsmin = new MuiOnInput(this,
new RefIntVar(parms0.condbitsmin),
-1, 1, frases,
"Min", "Use Min. Bits/Pixie", true, true, 48);

on_condbitsmax = new MuiOnInput(this,
new RefIntVar(parms0.condbitsmax),
-1, 1, frases,
"Max", "Use Max. Bits/Pixie", true, true, 48);

on_condfpsmin = new MuiOnInput(this,
new RefIntVar(parms0.condfpsmin),
-1, 1, frases,
"Min", "Use Min. Frame Rate", true, true, 48);

on_condfpsmax = new MuiOnInput(this,
new RefIntVar(parms0.condfpsmax),
-1, 1, frases,
"Max", "Use Max. Frame Rate", true, true, 48);

on_condlpsmin = new MuiOnInput(this,
new RefIntVar(parms0.condlpsmin),
-1, 1, frases,
"Min", "Use Min. Line Rate", true, true, 48);

on_condlpsmax = new MuiOnInput(this,
new RefIntVar(parms0.condlpsmax),
-1, 1, frases,
"Max", "Use Max. Line Rate", true, true, 48);

txt_condordercode = new MuiTextInput(this, frases,
"w. Order Code",
new RefStringVar(parms0.condordercode),
MuiStyle.intWidth * 2,
true,             // flagUpdateNow
32800);           // options

txt_condboardcode = new MuiTextInput(this, frases,
"w. Board (FPGA) Code",
new RefStringVar(parms0.condboardcode),
MuiStyle.intWidth * 2,
true,             // flagUpdateNow
32800);           // options

on_usecondordercode = new MuiOnInput(this,
new RefIntVar(parms0.usecondordercode),
-1, 1, frases,
"Use", "Use Order Code", true, true, 48);

on_usecondboardcode = new MuiOnInput(this,
new RefIntVar(parms0.usecondboardcode),
-1, 1, frases,
"Use", "Use Board (FPGA) Code", true, true, 48);

txt_condboardname = new MuiTextInput(this, frases,
"w. Board Name",
new RefStringVar(parms0.condboardname),
MuiStyle.intWidth * 2,
true,             // flagUpdateNow
32800);           // options

on_usecondboardname = new MuiOnInput(this,
new RefIntVar(parms0.usecondboardname),
-1, 1, frases,
"Use", "Use Board Name", true, true, 48);

btn_defaults = new MuiButton(this, frases,
"Reset Defaults", 0, 0);

btn_std = new MuiStdBtn(this,
1);

// Enable states are computed from parms0 before layout, so controls whose use flag is off start
// disabled.
setMuiDisable();

new MuiBoxN("", new GridBagLayout());

// Toggles span four grid columns. Each numeric criterion takes one row: its value field, then its
// Min, Max and Use toggles in the next three columns.
MuiPanel selectPanel = new MuiPanel(new GridBagLayout());

AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condcolor,
MuiStyle.getScaledVerticalInsets(75));
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condmono);

// A larger top inset on the first toggle of each group separates the color, scan, interface, role,
// bus and adjust sections. Later toggles in a group use default spacing.
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condlinescan,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condareascan);

AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condanalog,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_conddigitallvds);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_conddigitalsi);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_conddigitalhssp);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condclbase);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condclmedium);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condclfull);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condcldeca);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condcllite);

AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condgrabber,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condgenerator);

AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpcixc,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpciM2keyE);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpciM2keyM);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpci32);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpci64);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpcix1);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpcix1g2);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpcix4);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpcix4g2);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpcix8);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpciminix1);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpciminix1g2);
AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condpci104x4);

AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condadjcustom1,
MuiStyle.getScaledVerticalInsets(50));

AwtX.gridBagAdd(selectPanel, 0, -1, 4, 1,
GridBagConstraints.WEST, on_condadjcustom0);

AwtX.gridBagAdd(selectPanel, 0, -1, 1, 1,
GridBagConstraints.WEST, ni_condhorz,
MuiStyle.getScaledVerticalInsets(50));

AwtX.gridBagAdd(selectPanel, 1, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_condhorzmin,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 2, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_condhorzmax,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 3, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_usecondhorz,
MuiStyle.getScaledVerticalInsets(50));

AwtX.gridBagAdd(selectPanel, 0, -1, 1, 1,
GridBagConstraints.WEST, ni_condvert,
MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(selectPanel, 1, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_condvertmin,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 2, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_condvertmax,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 3, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_usecondvert,
MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(selectPanel, 0, -1, 1, 1,
GridBagConstraints.WEST, ni_condbits,
MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(selectPanel, 1, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_condbitsmin,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 2, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_condbitsmax,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 3, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_usecondbits,
MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(selectPanel, 0, -1, 1, 1,
GridBagConstraints.WEST, ni_condfps,
MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(selectPanel, 1, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_condfpsmin,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 2, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_condfpsmax,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 3, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_usecondfps,
MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(selectPanel, 0, -1, 1, 1,
GridBagConstraints.WEST, ni_condlps,
MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(selectPanel, 1, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_condlpsmin,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 2, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_condlpsmax,
MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(selectPanel, 3, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_usecondlps,
MuiStyle.getScaledVerticalInsets(25));

// The name field spans the first three columns, so its Use toggle lines up in column 3 with the
// other Use toggles.
AwtX.gridBagAdd(selectPanel, 0, -1, 3, 1,
GridBagConstraints.WEST, txt_condname,
MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(selectPanel, 3, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_usecondname,
MuiStyle.getScaledVerticalInsets(25));

// The code and board-name rows put their Use toggle in column 1, next to a field anchored east.
AwtX.gridBagAdd(selectPanel, 0, -1, 1, 1,
GridBagConstraints.EAST, txt_condordercode,
MuiStyle.getScaledVerticalInsets(25));
AwtX.gridBagAdd(selectPanel, 1, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_usecondordercode,
MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(selectPanel, 0, -1, 1, 1,
GridBagConstraints.EAST, txt_condboardcode,
MuiStyle.getScaledVerticalInsets(25));
AwtX.gridBagAdd(selectPanel, 1, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_usecondboardcode,
MuiStyle.getScaledVerticalInsets(25));

AwtX.gridBagAdd(selectPanel, 0, -1, 1, 1,
GridBagConstraints.EAST, txt_condboardname,
MuiStyle.getScaledVerticalInsets(25));
AwtX.gridBagAdd(selectPanel, 1, -1, 1, 1,
GridBagConstraints.SOUTHWEST, on_usecondboardname,
MuiStyle.getScaledVerticalInsets(25));

// These widgets are hidden rather than left uncreated. That lets getMuiInput, setMuiInput and
// setMuiDisable use them without null checks.
if (!XXAP.okObscureEPIX()) {
txt_condordercode.setVisible(false);
on_usecondordercode.setVisible(false);
txt_condboardcode.setVisible(false);
on_usecondboardcode.setVisible(false);
txt_condboardname.setVisible(false);
on_usecondboardname.setVisible(false);
}

// Runs after the widgets exist; the guard in showAndTell turns any earlier call into a no-op.
showAndTell();

// The criteria panel sits in its own scrolled window, with Select All, the standard button and
// Reset Defaults in a row below it.
MuiDialog selectDialog =
new MuiDialog(this,
"Selection",
false,                // flagModal
(new MuiBorderPanel(null, null,
new MuiScrollPanel(selectPanel,
0,
0),
null,
new MuiFlowPanel(on_condall,
btn_std,
btn_defaults))));

selectDialog.setSubTitle(this, frases, "Selection");

selectDialog.pack();
selectDialog.setVisible(true);

// os.arch may be null when the property is unset. Upper-casing lets lowercase values such as
// aarch64 match. Both substrings are tested because AARCH64 does not contain ARM.
String cpuString =
System.getProperty("os.arch");

if (cpuString != null) {
cpuString = cpuString.toUpperCase();

if ((cpuString.indexOf("AARCH64") >= 0) ||
(cpuString.indexOf("ARM") >= 0)) {

// The note is wrapped to half the screen work width in the large label font before the modal
// message shows it.
Frase mesgs[] =
Frase.roff(MuiStyle.largeLabelFont(),
MuiAWT.getScreenWorkWidth() / 2,
new Frase("All notes regarding bus/interface bandwidth " +
"versus camera peformance are based on bus/interface " +
"bandwidth measured on i386 or x86-64 " +
"platforms, and not the current host platform."));

new MuiMesgDialog(this,
true, // flagModal
getFraseTitle(),
getScriptTitle(),
mesgs,
MuiStyle.largeLabelFont());
}
}
}

/* ****************************************************************
showAndTell()
**************************************************************** */

protected void showAndTell() {
// on_usecondbits is assigned partway through the constructor. A call made before that assignment
// returns without touching any widget.
if (on_usecondbits == null) {
return;
}

super.showAndTell();
}

/* ****************************************************************
dispose()
**************************************************************** */

public void dispose() {
// Stores the applied criteria, not the edited ones. Edits never applied are lost, and the next
// getKeeperCopy starts from parms1. The format list is dropped before the base dispose runs.
XCLIBSubmodelInfoParms.setKeeper(parms1);
enuminfo = null;
super.dispose();
}

/* ****************************************************************
getMuiInput()
**************************************************************** */

protected void getMuiInput() {

// Copies every widget's value into parms0, whichever widget changed. parms1 stays untouched until
// the apply action clones parms0.
parms0.condall =
on_condall.getTheVar().get();

parms0.condcolor =
on_condcolor.getTheVar().get();
parms0.condmono =
on_condmono.getTheVar().get();

parms0.condlinescan =
on_condlinescan.getTheVar().get();
parms0.condareascan =
on_condareascan.getTheVar().get();
parms0.condanalog =
on_condanalog.getTheVar().get();
parms0.conddigitallvds =
on_conddigitallvds.getTheVar().get();
parms0.conddigitalsi =
on_conddigitalsi.getTheVar().get();
parms0.conddigitalhssp =
on_conddigitalhssp.getTheVar().get();
parms0.condclbase =
on_condclbase.getTheVar().get();
parms0.condclmedium =
on_condclmedium.getTheVar().get();
parms0.condclfull =
on_condclfull.getTheVar().get();
parms0.condcldeca =
on_condcldeca.getTheVar().get();
parms0.condcllite =
on_condcllite.getTheVar().get();

parms0.condpci32 =
on_condpci32.getTheVar().get();
parms0.condpci64 =
on_condpci64.getTheVar().get();
parms0.condpcix1 =
on_condpcix1.getTheVar().get();
parms0.condpcix4 =
on_condpcix4.getTheVar().get();
parms0.condpcix1g2 =
on_condpcix1g2.getTheVar().get();
parms0.condpcix4g2 =
on_condpcix4g2.getTheVar().get();
parms0.condpcix8 =
on_condpcix8.getTheVar().get();
parms0.condpcixc =
on_condpcixc.getTheVar().get();
parms0.condpci104x4 =
on_condpci104x4.getTheVar().get();
parms0.condpciminix1 =
on_condpciminix1.getTheVar().get();
parms0.condpciminix1g2 =
on_condpciminix1g2.getTheVar().get();
parms0.condpciM2keyE =
on_condpciM2keyE.getTheVar().get();
parms0.condpciM2keyM =
on_condpciM2keyM.getTheVar().get();

parms0.condgrabber =
on_condgrabber.getTheVar().get();
parms0.condgenerator =
on_condgenerator.getTheVar().get();

parms0.usecondhorz =
on_usecondhorz.getTheVar().get();
parms0.usecondvert =
on_usecondvert.getTheVar().get();
parms0.usecondbits =
on_usecondbits.getTheVar().get();
parms0.usecondfps =
on_usecondfps.getTheVar().get();
parms0.usecondlps =
on_usecondlps.getTheVar().get();

parms0.condhorzmin =
on_condhorzmin.getTheVar().get();
parms0.condhorzmax =
on_condhorzmax.getTheVar().get();
parms0.condvertmin =
on_condvertmin.getTheVar().get();
parms0.condvertmax =
on_condvertmax.getTheVar().get();
parms0.condbitsmin =
on_condbitsmin.getTheVar().get();
parms0.condbitsmax =
on_condbitsmax.getTheVar().get();
parms0.condfpsmin =
on_condfpsmin.getTheVar().get();
parms0.condfpsmax =
on_condfpsmax.getTheVar().get();
parms0.condlpsmin =
on_condlpsmin.getTheVar().get();
parms0.condlpsmax =
on_condlpsmax.getTheVar().get();

parms0.usecondname =
on_usecondname.getTheVar().get();
parms0.usecondordercode =
on_usecondordercode.getTheVar().get();
parms0.usecondboardcode =
on_usecondboardcode.getTheVar().get();
parms0.usecondboardname =
on_usecondboardname.getTheVar().get();

parms0.condadjcustom0 =
on_condadjcustom0.getTheVar().get();
parms0.condadjcustom1 =
on_condadjcustom1.getTheVar().get();

// Numeric and text widgets return their variable through a general getter, so it is cast to RefInt
// or RefString before reading.
parms0.condhorz =
((RefInt) ni_condhorz.getTheVar())
.get();
parms0.condvert =
((RefInt) ni_condvert.getTheVar())
.get();
parms0.condbits =
((RefInt) ni_condbits.getTheVar())
.get();
parms0.condfps =
((RefInt) ni_condfps.getTheVar())
.get();
parms0.condlps =
((RefInt) ni_condlps.getTheVar())
.get();
parms0.condname =
((RefString) txt_condname.getTheVar())
.get();
parms0.condordercode =
((RefString) txt_condordercode.getTheVar())
.get();
parms0.condboardcode =
((RefString) txt_condboardcode.getTheVar())
.get();
parms0.condboardname =
((RefString) txt_condboardname.getTheVar())
.get();
}

/* ****************************************************************
setMuiInput()
**************************************************************** */

protected void setMuiInput() {

// The reverse of getMuiInput: pushes every parms0 field into its widget. It is called after Reset
// Defaults replaces parms0, so the display matches the new object.
on_condall.updateVar(parms0.condall);

on_condcolor.updateVar(parms0.condcolor);
on_condmono.updateVar(parms0.condmono);

on_condlinescan.updateVar(parms0.condlinescan);
on_condareascan.updateVar(parms0.condareascan);
on_condanalog.updateVar(parms0.condanalog);
on_conddigitallvds.updateVar(parms0.conddigitallvds);
on_conddigitalsi.updateVar(parms0.conddigitalsi);
on_conddigitalhssp.updateVar(parms0.conddigitalhssp);
on_condclbase.updateVar(parms0.condclbase);
on_condclmedium.updateVar(parms0.condclmedium);
on_condclfull.updateVar(parms0.condclfull);
on_condcldeca.updateVar(parms0.condcldeca);
on_condcllite.updateVar(parms0.condcllite);

on_condpci32.updateVar(parms0.condpci32);
on_condpci64.updateVar(parms0.condpci64);
on_condpcix1.updateVar(parms0.condpcix1);
on_condpcix4.updateVar(parms0.condpcix4);
on_condpcix1g2.updateVar(parms0.condpcix1g2);
on_condpcix4g2.updateVar(parms0.condpcix4g2);
on_condpcix8.updateVar(parms0.condpcix8);
on_condpcixc.updateVar(parms0.condpcixc);
on_condpci104x4.updateVar(parms0.condpci104x4);
on_condpciminix1.updateVar(parms0.condpciminix1);
on_condpciminix1g2.updateVar(parms0.condpciminix1g2);
on_condpciM2keyE.updateVar(parms0.condpciM2keyE);
on_condpciM2keyM.updateVar(parms0.condpciM2keyM);

on_condgrabber.updateVar(parms0.condgrabber);
on_condgenerator.updateVar(parms0.condgenerator);

on_usecondhorz.updateVar(parms0.usecondhorz);
on_usecondvert.updateVar(parms0.usecondvert);
on_usecondbits.updateVar(parms0.usecondbits);
on_usecondfps.updateVar(parms0.usecondfps);
on_usecondlps.updateVar(parms0.usecondlps);

on_condhorzmin.updateVar(parms0.condhorzmin);
on_condhorzmax.updateVar(parms0.condhorzmax);
on_condvertmin.updateVar(parms0.condvertmin);
on_condvertmax.updateVar(parms0.condvertmax);
on_condbitsmin.updateVar(parms0.condbitsmin);
on_condbitsmax.updateVar(parms0.condbitsmax);
on_condfpsmin.updateVar(parms0.condfpsmin);
on_condfpsmax.updateVar(parms0.condfpsmax);
on_condlpsmin.updateVar(parms0.condlpsmin);
on_condlpsmax.updateVar(parms0.condlpsmax);

on_usecondname.updateVar(parms0.usecondname);
on_usecondordercode.updateVar(parms0.usecondordercode);
on_usecondboardcode.updateVar(parms0.usecondboardcode);
on_usecondboardname.updateVar(parms0.usecondboardname);

on_condadjcustom0.updateVar(parms0.condadjcustom0);
on_condadjcustom1.updateVar(parms0.condadjcustom1);

ni_condhorz.updateVar(parms0.condhorz);
ni_condvert.updateVar(parms0.condvert);
ni_condbits.updateVar(parms0.condbits);
ni_condfps.updateVar(parms0.condfps);
ni_condlps.updateVar(parms0.condlps);
txt_condname.updateVar(parms0.condname);
txt_condordercode.updateVar(parms0.condordercode);
txt_condboardcode.updateVar(parms0.condboardcode);
txt_condboardname.updateVar(parms0.condboardname);
}

/* ****************************************************************
muiAction()
**************************************************************** */

public void muiAction(

Object target,

Object reason,

Object param) {

// Swaps in a default-constructed parms0, then redraws values and enable states. parms1, the caches
// and the table stay as they were until the next apply.
if (target == btn_defaults) {
parms0 =
new XCLIBSubmodelInfoParms();

setMuiInput();
setMuiDisable();
return;
}

// Every criteria widget takes one path: reread all widgets into parms0, then recompute enable
// states. For example, clearing a use flag disables its value field at once.
if ((target == on_condall)
||
(target == on_condcolor)
||
(target == on_condmono)
||
(target == on_condlinescan)
||
(target == on_condareascan)
||
(target == on_condanalog)
||
(target == on_conddigitallvds)
||
(target == on_conddigitalsi)
||
(target == on_conddigitalhssp)
||
(target == on_condclbase)
||
(target == on_condclmedium)
||
(target == on_condclfull)
||
(target == on_condcldeca)
||
(target == on_condcllite)
||
(target == on_condpci32)
||
(target == on_condpci64)
||
(target == on_condpcix1)
||
(target == on_condpcix4)
||
(target == on_condpcix1g2)
||
(target == on_condpcix4g2)
||
(target == on_condpcix8)
||
(target == on_condpcixc)
||
(target == on_condpci104x4)
||
(target == on_condpciminix1)
||
(target == on_condpciminix1g2)
||
(target == on_condpciM2keyE)
||
(target == on_condpciM2keyM)
||
(target == on_condgrabber)
||
(target == on_condgenerator)
||
(target == on_condadjcustom0)
||
(target == on_condadjcustom1)
||
(target == ni_condhorz)
||
(target == ni_condvert)
||
(target == ni_condbits)
||
(target == ni_condfps)
||
(target == ni_condlps)
||
(target == txt_condname)
||
(target == txt_condordercode)
||
(target == txt_condboardcode)
||
(target == txt_condboardname)
||
(target == on_usecondname)
||
(target == on_usecondordercode)
||
(target == on_usecondboardcode)
||
(target == on_usecondboardname)
||
(target == on_usecondhorz)
||
(target == on_usecondvert)
||
(target == on_usecondbits)
||
(target == on_usecondfps)
||
(target == on_usecondlps)
||
(target == on_condhorzmin)
||
(target == on_condhorzmax)
||
(target == on_condvertmin)
||
(target == on_condvertmax)
||
(target == on_condbitsmin)
||
(target == on_condbitsmax)
||
(target == on_condfpsmin)
||
(target == on_condfpsmax)
||
(target == on_condlpsmin)
||
(target == on_condlpsmax)) {
getMuiInput();
setMuiDisable();
return;
}

// Only reason 1 from the standard button is acted on. Other Integer reasons return without
// reaching the base class, while non-Integer reasons fall through to it.
if ((target == btn_std)
&&
(reason instanceof Integer)) {
switch (((Integer) reason). intValue()) {
case 1: {
MuiWaitCursor cursor = null;
MuiMesgDialog mesgDialog = null;
try {
// The wait cursor and progress message appear only when the current thread is not a script. The
// finally block disposes whichever ones were created, even if configureTable throws.
if (!MuiSystem.currentThreadIsScript()) {
cursor = new MuiWaitCursor(this, 100);
mesgDialog = new MuiMesgDialog(getFrame(), false, 1024,
new Frase(getTitle()),
getScriptTitle(),
mesgBuilding);
}

// The parms1 swap and cache clearing happen under the same lock as the synchronized enumformat. An
// enumeration in progress therefore never sees a mix of old and new criteria, and the next call
// rebuilds from scratch.
synchronized (this) {
parms1 =
(XCLIBSubmodelInfoParms)
(parms0.clone());

lastvidstate = null;
enuminfo = null;
}

// Called after the caches are cleared, so any enumformat call made while the table is configured
// rebuilds the list against the new parms1.
configureTable();
}
finally {
if (cursor != null) {
cursor.dispose();
}
if (mesgDialog != null) {
mesgDialog.dispose();
}
}
return;
}
default:
return;
}
}

// Targets not handled above go to the base class, with param replaced by null.
super.muiAction(target, reason, null);
}

/* ****************************************************************
setMuiDisable()
**************************************************************** */

protected void setMuiDisable() {

// Select All and Reset Defaults are always enabled. Every other control is enabled only while
// condall is 0, so Select All freezes the criteria without changing their values.
on_condall.setActive(
true, 0);

on_condcolor.setActive(
(parms0.condall == 0), 0);
on_condmono.setActive(
(parms0.condall == 0), 0);

on_condlinescan.setActive(
(parms0.condall == 0), 0);
on_condareascan.setActive(
(parms0.condall == 0), 0);
on_condanalog.setActive(
(parms0.condall == 0), 0);
on_conddigitallvds.setActive(
(parms0.condall == 0), 0);
on_conddigitalsi.setActive(
(parms0.condall == 0), 0);
on_conddigitalhssp.setActive(
(parms0.condall == 0), 0);
on_condclbase.setActive(
(parms0.condall == 0), 0);
on_condclmedium.setActive(
(parms0.condall == 0), 0);
on_condclfull.setActive(
(parms0.condall == 0), 0);
on_condcldeca.setActive(
(parms0.condall == 0), 0);
on_condcllite.setActive(
(parms0.condall == 0), 0);

on_condpci32.setActive(
(parms0.condall == 0), 0);
on_condpci64.setActive(
(parms0.condall == 0), 0);
on_condpcix1.setActive(
(parms0.condall == 0), 0);
on_condpcix4.setActive(
(parms0.condall == 0), 0);
on_condpcix1g2.setActive(
(parms0.condall == 0), 0);
on_condpcix4g2.setActive(
(parms0.condall == 0), 0);
on_condpcix8.setActive(
(parms0.condall == 0), 0);
on_condpcixc.setActive(
(parms0.condall == 0), 0);
on_condpci104x4.setActive(
(parms0.condall == 0), 0);
on_condpciminix1.setActive(
(parms0.condall == 0), 0);
on_condpciminix1g2.setActive(
(parms0.condall == 0), 0);
on_condpciM2keyE.setActive(
(parms0.condall == 0), 0);
on_condpciM2keyM.setActive(
(parms0.condall == 0), 0);

on_condgrabber.setActive(
(parms0.condall == 0), 0);
on_condgenerator.setActive(
(parms0.condall == 0), 0);

on_condadjcustom0.setActive(
(parms0.condall == 0), 0);
on_condadjcustom1.setActive(
(parms0.condall == 0), 0);

on_usecondhorz.setActive(
(parms0.condall == 0), 0);
on_usecondvert.setActive(
(parms0.condall == 0), 0);
on_usecondbits.setActive(
(parms0.condall == 0), 0);
// Frame-rate controls also need area scan selected, and line-rate controls need line scan. This
// matches condformat, which applies the fps test only to formats whose scanclass is not 1 and the
// lps test only to scanclass 1.
on_usecondfps.setActive(
(parms0.condall == 0)
&&
(parms0.condareascan != 0), 0);
on_usecondlps.setActive(
(parms0.condall == 0)
&&
(parms0.condlinescan != 0), 0);

on_usecondname.setActive(
(parms0.condall == 0), 0);
on_usecondordercode.setActive(
(parms0.condall == 0), 0);
on_usecondboardcode.setActive(
(parms0.condall == 0), 0);
on_usecondboardname.setActive(
(parms0.condall == 0), 0);

// Value and Min/Max widgets require their use flag to be exactly 1. condformat, by contrast,
// treats any nonzero flag as set.
ni_condhorz.setActive(
(parms0.condall == 0)
&&
(parms0.usecondhorz == 1), 0);
on_condhorzmin.setActive(
(parms0.condall == 0)
&&
(parms0.usecondhorz == 1), 0);
on_condhorzmax.setActive(
(parms0.condall == 0)
&&
(parms0.usecondhorz == 1), 0);

ni_condvert.setActive(
(parms0.condall == 0)
&&
(parms0.usecondvert == 1), 0);
on_condvertmin.setActive(
(parms0.condall == 0)
&&
(parms0.usecondvert == 1), 0);
on_condvertmax.setActive(
(parms0.condall == 0)
&&
(parms0.usecondvert == 1), 0);

ni_condbits.setActive(
(parms0.condall == 0)
&&
(parms0.usecondbits == 1), 0);
on_condbitsmin.setActive(
(parms0.condall == 0)
&&
(parms0.usecondbits == 1), 0);
on_condbitsmax.setActive(
(parms0.condall == 0)
&&
(parms0.usecondbits == 1), 0);

ni_condfps.setActive(
(parms0.condall == 0)
&&
(parms0.condareascan != 0)
&&
(parms0.usecondfps == 1), 0);
on_condfpsmin.setActive(
(parms0.condall == 0)
&&
(parms0.condareascan != 0)
&&
(parms0.usecondfps == 1), 0);
on_condfpsmax.setActive(
(parms0.condall == 0)
&&
(parms0.condareascan != 0)
&&
(parms0.usecondfps == 1), 0);

ni_condlps.setActive(
(parms0.condall == 0)
&&
(parms0.condlinescan != 0)
&&
(parms0.usecondlps == 1), 0);
on_condlpsmin.setActive(
(parms0.condall == 0)
&&
(parms0.condlinescan != 0)
&&
(parms0.usecondlps == 1), 0);
on_condlpsmax.setActive(
(parms0.condall == 0)
&&
(parms0.condlinescan != 0)
&&
(parms0.usecondlps == 1), 0);

txt_condname.setActive(
((parms0.condall == 0)
&&
(parms0.usecondname == 1)), 0);

txt_condordercode.setActive(
((parms0.condall == 0)
&&
(parms0.usecondordercode == 1)), 0);

txt_condboardcode.setActive(
((parms0.condall == 0)
&&
(parms0.usecondboardcode == 1)), 0);

txt_condboardname.setActive(
((parms0.condall == 0)
&&
(parms0.usecondboardname == 1)), 0);

btn_defaults.setActive(
true, 0);
}

/* ****************************************************
boardCode()
**************************************************** */

protected String boardCode(

int model,
int submodel) {

// condformat compares this code with condboardcode, ignoring case.
return PIXCI.fpgaCode(model, submodel);
}

/* ****************************************************
submodelURL()
**************************************************** */

protected String submodelURL(

int model,
int submodel,
int subformat) {

return PIXCI.submodelURL(model, submodel, subformat);
}

/* ****************************************************
camOrdercodeURL()
**************************************************** */

protected String camOrdercodeURL(

int model,
int submodel) {

// A camera order code may carry a page prefix before "//". For "AB-C//XY 1", the prefix becomes
// "abc" (lower-cased, hyphens removed) and the code becomes "XY 1".
String modelCameraOrderCode =
submodelsCameraOrderCode(model, submodel);

String article =
("");

if (modelCameraOrderCode
.indexOf("//") >= 0) {
article = (StringX.removeChars(
modelCameraOrderCode
.substring(0,
modelCameraOrderCode
.indexOf("//"))
.toLowerCase(), "-"));

modelCameraOrderCode =
(modelCameraOrderCode
.substring(
modelCameraOrderCode
.indexOf("//") +
2));
}

// Returns an empty string instead of a link for empty codes, including a code that had nothing
// after "//", and for codes ending in any of the three PIXCI order-code flags.
if (modelCameraOrderCode.length() == 0) {
return "";
}

if (modelCameraOrderCode
.endsWith(PIXCI.orderCodeFlagND())) {
return "";
}

if (modelCameraOrderCode
.endsWith(PIXCI.orderCodeFlagNC())) {
return "";
}

if (modelCameraOrderCode
.endsWith(PIXCI.orderCodeFlagNY())) {
return "";
}

// With a prefix, the code selects a page named after the prefix; without one, it uses the common
// page. The anchor is the code with spaces, tabs, slashes and backslashes removed, so "XY 1"
// becomes "XY1".
if (article.length() > 0) {

return epixURL() +
"/pricelist/pricepci_" + article +
".htm#" +
StringX.removeChars(modelCameraOrderCode, " \t/\\");
}

return epixURL() +
"/pricelist/pricepci.htm#" +
StringX.removeChars(modelCameraOrderCode, " \t/\\");
}

/* ****************************************************
ordercodeURL()
**************************************************** */

protected String ordercodeURL(

int model,
int submodel) {

// Same prefix parsing and rejection rules as camOrdercodeURL, applied to the board's own order
// code instead of the camera's.
String modelOrderCode =
submodelOrderCode(model, submodel);

String article =
("");

if (modelOrderCode
.indexOf("//") >= 0) {
article = (StringX.removeChars(
modelOrderCode
.substring(0,
modelOrderCode
.indexOf("//"))
.toLowerCase(), "-"));

modelOrderCode =
(modelOrderCode
.substring(
modelOrderCode
.indexOf("//") +
2));
}

if (modelOrderCode.length() == 0) {
return "";
}

if (modelOrderCode
.endsWith(PIXCI.orderCodeFlagND())) {
return "";
}

if (modelOrderCode
.endsWith(PIXCI.orderCodeFlagNC())) {
return "";
}

if (modelOrderCode
.endsWith(PIXCI.orderCodeFlagNY())) {
return "";
}

if (article.length() > 0) {

return epixURL() +
"/pricelist/pricepci_" + article +
".htm#" +
StringX.removeChars(modelOrderCode, " \t/\\");
}

return epixURL() +
"/pricelist/pricepci.htm#" +
StringX.removeChars(modelOrderCode, " \t/\\");
}

/* ****************************************************
modelURL()
**************************************************** */

protected String modelURL(

int model,
int submodel) {

return PIXCI.modelURL(model, submodel);
}

/* ****************************************************
epixURL()
**************************************************** */

protected String epixURL() {

// Base string shared by every link builder in this class; callers append paths that begin with a
// slash.
return "www.vendor.example";
}

/* ****************************************************
softwareURL()
**************************************************** */

protected String softwareURL(

int model) {

return epixURL() +
"/products/index.htm";
}

/**
 * Entries line up by index with softwareNames, and the model argument is not consulted.
 */
protected String[] softwareURLs(

int model) {

return (new String[] {

epixURL() +
"/products/xcap.htm",

epixURL() +
"/products/xclib.htm" });
}

/* ****************************************************
softwareName()
**************************************************** */

protected String softwareName(

int model) {

return "XCAP/XCLIB";
}

protected String[] softwareNames(

int model) {

return (new String[] {

"XCAP",

"XCLIB",
});
}

/* ****************************************************
modelBusName()
**************************************************** */

protected String modelBusName(

int model) {

return PIXCI.getBusName(model);
}

/* ****************************************************
modelName()
**************************************************** */

protected String modelName(

int model,
int submodel) {

// Plain name, with neither forcing flag.
return modelName(model, submodel, false, false);
}

/* ****************************************************
modelName()
**************************************************** */

protected String modelName(

int model,
int submodel,

boolean forceD,
boolean forceLL) {

// forceD sets bit value 1 and forceLL bit value 2 in the flags passed to PIXCI, so forceD alone
// gives 1 and both give 3.
String result =
PIXCI.modelName(
model,
(forceD ? 1 : 0) |
(forceLL ? 2 : 0) );

// The suffix rewrites run in sequence, but each replacement ends in text no later test matches, so
// at most one applies. Names ending " D24" or " D32" do not end in " D", so the " D" test leaves
// them alone.
if (result.endsWith(" A")) {
result =
result.substring(
0,
result.length() - 2)
+ " A (disc.)";
}

if (result.endsWith(" D")) {
result =
result.substring(
0,
result.length() - 2)
+ " D/D2X";
}

if (result.endsWith(" D24")) {
result =
result.substring(
0,
result.length() - 4)
+ " D24/D2X";
}

if (result.endsWith(" D32")) {
result =
result.substring(
0,
result.length() - 4)
+ " D32/D3X/D3XE";
}

// For these five models the submodel name is appended to the board name. submodelName and
// submodelNameDecorated switch to subformat names for the same five models.
if ((model == 1)
||
(model == 2)
||
(model == 4)
||
(model == 10)
||
(model == 44)) {
result +=
PIXCI.submodelName(model, submodel, false, false);
}

return result;
}

/* ****************************************************
modelNameDecorated()
**************************************************** */

protected String modelNameDecorated(

int model,
int submodel) {

// Same suffix rewrites and five-model append as modelName, but it starts from the decorated board
// name and appends the decorated submodel name.
String result =
PIXCI.modelNameDecorated(model);

if (result.endsWith(" A")) {
result =
result.substring(
0,
result.length() - 2)
+ " A (disc.)";
}

if (result.endsWith(" D")) {
result =
result.substring(
0,
result.length() - 2)
+ " D/D2X";
}

if (result.endsWith(" D24")) {
result =
result.substring(
0,
result.length() - 4)
+ " D24/D2X";
}

if (result.endsWith(" D32")) {
result =
result.substring(
0,
result.length() - 4)
+ " D32/D3X/D3XE";
}

if ((model == 1)
||
(model == 2)
||
(model == 4)
||
(model == 10)
||
(model == 44)) {
result +=
PIXCI.submodelNameDecorated(model, submodel, false, false);
}

return result;
}

/* ****************************************************
submodelName()
**************************************************** */

protected String submodelName(

int model,
int submodel,
int subformat) {

// For the five models whose board name already includes the submodel, the per-format name is the
// subformat name. Other models report the submodel name.
if ((model == 1)
||
(model == 2)
||
(model == 4)
||
(model == 10)
||
(model == 44)) {
return PIXCI.subformatName(model, submodel, subformat);
}

return PIXCI.submodelName(
model, submodel,
false, true, true);
}

/* ****************************************************
submodelNameDecorated()
**************************************************** */

protected String submodelNameDecorated(

int model,
int submodel,
int subformat) {

if ((model == 1)
||
(model == 2)
||
(model == 4)
||
(model == 10)
||
(model == 44)) {
return PIXCI.subformatNameDecorated(model, submodel, subformat);
}

return PIXCI.submodelNameDecorated(
model, submodel,
false, true);
}

/* ****************************************************
subformatName()
**************************************************** */

protected String subformatName(

int model,
int submodel,
int subformat) {

return PIXCI.subformatName(
model, submodel, subformat);
}

/* ****************************************************
submodelOrderCode()
**************************************************** */

protected String submodelOrderCode(

int model,
int submodel) {

return PIXCI.submodelOrderCode(model, submodel);
}

/* ****************************************************
submodelsCameraOrderCode()
**************************************************** */

protected String submodelsCameraOrderCode(

int model,
int submodel) {

return PIXCI.submodelsCameraOrderCode(model, submodel);
}

/* ****************************************************
titleBoard()
**************************************************** */

protected String titleBoard() {

return "Board";
}

/* ****************************************************
titleMoreBoardInfo()
**************************************************** */

protected String titleMoreBoardInfo() {

return "More Board Info";
}

/* ****************************************************
titleBoardOrderCode()
**************************************************** */

protected String titleBoardOrderCode() {

return "Order Code";
}

/* ****************************************************
exportDataSheetSkip()
**************************************************** */

protected boolean exportDataSheetSkip(

int model,
int subformat) {

// Models 1, 2, 4, 20 and 21 are always skipped, and models 5, 6, 8, 11 and 15 only for subformat
// 65282. The class test after the switch catches subformat 16146 of any model whose submodel class
// is 20.
switch (model) {

case 1:
case 2:
case 4:
case 20:
case 21:

return true;

case 5:
case 6:
case 8:
case 11:
case 15:
if (subformat == 65282) {
return true;
}
break;

default:
break;
}

if ((PIXCI_DOPE.SUBMODEL_CLASS(model) == 20)
&&
(subformat == 16146)) {
return true;
}

return false;
}

/* ****************************************************
dialogType()
**************************************************** */

protected int dialogType(

int model,
int submodel,
int subformat) {

// Builds a camera-adjust panel with no base, parms or undo, only to read the kind it reports in
// resultinfo[0]. A build that throws IllegalArgumentException yields -1.
int resultinfo[] =
new int[] { 0 };

try {
XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(

pxlibOffline,

// base
null,

// handleParmsUpdate
null,

model,
submodel,
subformat,
false, // fromEnability
true, // global
0, // flagM

// vparms
null,

// resultinfo
resultinfo,

// undo
null);

}
catch (IllegalArgumentException exc) {
return -1;
}

return resultinfo[0];
}

/* ****************************************************
makeCameraAdjustDialog()
**************************************************** */

protected MuiDialog makeCameraAdjustDialog(

MuiFrame frame,
MuiInputee inputee,
VideoImageObj currimage,
ImageVorkerVideo imagevid,

int model,
int submodel,
int subformat,
boolean fromEnability,
boolean global,
int flagM,
Kpxvidstate vparms) {

// Models 5 and 8 open model 11's adjust dialog, and model 6 opens model 15's. Submodel and
// subformat pass through unchanged.
switch (model) {

case 5:
case 8:
model = 11;
break;

case 6:
model = 15;
break;

default:
break;
}

return XCAPCaptureAdjust2Dialog
.makeCameraAdjustDialog(

frame, inputee,

Kxclib.xclibsOffline,

currimage, imagevid,

model, submodel, subformat,
fromEnability, global, flagM,

vparms);
}

/* ****************************************************
enumformat()
**************************************************** */

private Kpxvidstate lastvidstate = null;
/**
 * Caches for enumformat. enuminfo holds the built list of InfoItem rows; lastvidstate holds the
 * state most recently built for an unfiltered row. The apply action clears both under the lock,
 * while dispose clears only enuminfo.
 */
private Vector enuminfo = null;

protected synchronized Kpxvidstate enumformat(

int indexFormat,
String nameFormat) {

if (enuminfo == null) {

// Only linux_targetarch is read from the services object, to choose the model list. The aarch64
// and armv7l targets use a shorter list without models such as 1, 2, 4 and 10.
XCLIBOpenDriverServices oselement =
new XCLIBOpenDriverServices();

int[] models;

if (oselement.linux_targetarch.equals("aarch64")
||
oselement.linux_targetarch.equals("armv7l")) {

models =
(new int[] {
44, 53, 59, 47, 52, 20, 23, 68, 48, 38, 79, 39,
80, 60, 77, 78, 82, 83, 65, 26, 71, 21, 29, 72,
27, 69, 49, 61, 62, 73, 74, 66, 81, 34, 40, 43
});
}
else {

models =
(new int[] {
1, 2, 4, 10, 44, 53, 59, 47, 11, 52, 14, 16,
17, 20, 23, 68, 48, 28, 38, 79, 39, 80, 60, 77,
78, 82, 83, 65, 41, 42, 26, 71, 21, 29, 72, 27,
69, 49, 54, 56, 61, 62, 73, 74, 66, 81, 7, 18,
34, 40, 43, 46, 50, 55
});
}

// One work vector per entry of models, in the same index order, so later passes pair wrkinfo[idx]
// with models[idx].
Vector wrkinfo[] = new Vector[models.length];
for (int idx = 0; idx < models.length; idx++) {
wrkinfo[idx] = new Vector();

// Collect subformats of each type.
int submodels[] =
PIXCI.listSubmodel(models[idx], true);

for (int jdx = 0; jdx < submodels.length; jdx++) {
int submodel = submodels[jdx];

// Skip later repeats of the first submodel.
if ((jdx > 0)
&&
(submodel == submodels[0])) {
continue;
}

// Subformat indices are enumerated until enumSubformat returns a negative value. Index 0 is always
// recorded even when negative, so a submodel with no subformats still yields one item carrying
// that negative value. If enumSubformat returns 5, 7, then -1, the items carry 5 and 7.
for (int subdx = 0; ; subdx++) {
int subformat =
PIXCI.enumSubformat(
models[idx], submodel, subdx);

if ((subformat < 0)
&&
(subdx > 0)) {
break;
}

// dope holds model, submodel and subformat in that order. The names are the upper-cased submodel
// and subformat names, and the analog grouping below tests only the first.
int[] dope =
new int[] { models[idx], submodel, subformat };

String[] nams =
new String[] {
submodelName(
models[idx],
submodel,
subformat).toUpperCase(),
subformatName(
models[idx],
submodel,
subformat).toUpperCase() };

wrkinfo[idx].addElement(
new InfoItem(
nams, dope));
}
}
}

// Digital models: keep only formats the offline library can initialize.
Vector camlinkinfo = new Vector();
for (int idx = 0; idx < models.length; idx++) {
// Formats of the models named here are test-initialized one by one; numbers not present in models
// are never reached.
if ((models[idx] == 11) || (models[idx] == 14) || (models[idx] == 16) ||
(models[idx] == 17) || (models[idx] == 23) || (models[idx] == 68) ||
(models[idx] == 48) || (models[idx] == 21) || (models[idx] == 29) ||
(models[idx] == 72) || (models[idx] == 27) || (models[idx] == 69) ||
(models[idx] == 49) || (models[idx] == 54) || (models[idx] == 56) ||
(models[idx] == 57) || (models[idx] == 58) || (models[idx] == 61) ||
(models[idx] == 62) || (models[idx] == 64) || (models[idx] == 63) ||
(models[idx] == 73) || (models[idx] == 74) || (models[idx] == 76) ||
(models[idx] == 75) || (models[idx] == 28) || (models[idx] == 37) ||
(models[idx] == 42) || (models[idx] == 41) || (models[idx] == 38) ||
(models[idx] == 79) || (models[idx] == 80) || (models[idx] == 39) ||
(models[idx] == 60) || (models[idx] == 65) || (models[idx] == 77) ||
(models[idx] == 78) || (models[idx] == 82) || (models[idx] == 83) ||
(models[idx] == 26) || (models[idx] == 71) || (models[idx] == 46) ||
(models[idx] == 50) || (models[idx] == 20) || (models[idx] == 18) ||
(models[idx] == 40) || (models[idx] == 43) || (models[idx] == 34) ||
(models[idx] == 52) || (models[idx] == 55) || (models[idx] == 7)) {

// Items are consumed from the front, and every item is removed whether or not initialization
// succeeds. Successful items are inserted at the front of camlinkinfo, and the sort then replaces
// that order.
while (wrkinfo[idx].size() > 0) {
int[] dope =
((InfoItem) (wrkinfo[idx].elementAt(0))).dope;

// This local state and device record are scratch input for initStateCopy and are then discarded;
// the lastvidstate field is not touched.
Kpxvidstate lastvidstate =
new Kpxvidstate();

Kpxdevinfo sedevinfo =
new Kpxdevinfo();

sedevinfo.model = dope[0];
sedevinfo.submodel = dope[1];

try {
String formatname =
PIXCI.videoFormatName(dope[0], dope[1], dope[2]);
// A null or empty video format name is replaced by "default", the same fallback buildFormat uses.
if ((formatname == null) || (formatname.length() == 0)) {
formatname = "default";
}

Kxclib.xclibsOffline.initStateCopy(

0,
0,

lastvidstate,
sedevinfo,
formatname,
31232);

camlinkinfo.insertElementAt(wrkinfo[idx].elementAt(0), 0);
}
catch (JpxerrnoException exc) {
// A format the offline library rejects is logged and dropped, and the enumeration continues.
ErrLog.postTraceRD(this,
"No format for " + sedevinfo.model
+ " " + sedevinfo.submodel);
ErrLog.post(this, exc);
}

wrkinfo[idx].removeElementAt(0);
}
}
// The sort sits inside the model loop, so camlinkinfo is re-sorted after each model; the end
// result matches one sort after the loop.
Collections.sort(camlinkinfo);
}

Vector rs170listno = new Vector();
Vector rs170listdig = new Vector();
Vector rs170listnby = new Vector();
Vector ccirlist = new Vector();
Vector ntsclist = new Vector();
Vector palseclist = new Vector();
Vector genericlist = new Vector();
Vector otherlist = new Vector();

// Analog models: group formats by video standard.
for (int idx = 0; idx < models.length; idx++) {
// Analog formats are bucketed by upper-cased submodel name. The tests run in order, so a name
// containing both NTSC and PAL lands in the NTSC list.
if ((models[idx] == 1) ||
(models[idx] == 2) ||
(models[idx] == 4) ||
(models[idx] == 10) ||
(models[idx] == 19) ||
(models[idx] == 44) ||
(models[idx] == 53) ||
(models[idx] == 47) ||
(models[idx] == 59) ||
(models[idx] == 70)) {

while (wrkinfo[idx].size() > 0) {

int[] dope =
((InfoItem) (wrkinfo[idx].elementAt(0))).dope;
String[] nams =
((InfoItem) (wrkinfo[idx].elementAt(0))).names;

if (nams[0].indexOf("NTSC") >= 0) {
ntsclist.insertElementAt(wrkinfo[idx].elementAt(0), 0);
}
else if ((nams[0].indexOf("RS-170") >= 0)
||
(nams[0].indexOf("RS170") >= 0)) {
rs170listnby.insertElementAt(wrkinfo[idx].elementAt(0), 0);
}
else if (nams[0].indexOf("PAL") >= 0) {
palseclist.insertElementAt(wrkinfo[idx].elementAt(0), 0);
}
else if (nams[0].indexOf("CCIR") >= 0) {
ccirlist.insertElementAt(wrkinfo[idx].elementAt(0), 0);
}
else if ((nams[0].startsWith("GENERIC"))) {
// Prefix so generic entries sort together.
nams[0] = "AAA" + nams[0];
genericlist.insertElementAt(wrkinfo[idx].elementAt(0), 0);
}
else {
otherlist.insertElementAt(wrkinfo[idx].elementAt(0), 0);
}
wrkinfo[idx].removeElementAt(0);
}
}
// Each bucket is sorted with InfoItem.compareTo, which negates the StringX name comparison, so
// rows come out in the reverse of that comparison's order.
Collections.sort(rs170listnby);
Collections.sort(ntsclist);
Collections.sort(palseclist);
Collections.sort(ccirlist);
Collections.sort(genericlist);
Collections.sort(otherlist);

for (int kdx = 0; kdx < genericlist.size(); kdx++) {
String[] nams =
((InfoItem) (genericlist.elementAt(kdx))).names;
if (nams[0].startsWith("AAA")) {
nams[0] = nams[0].substring(1);
}
}
}

// Final order: RS-170, NTSC, CCIR, PAL, generic and other analog formats, then digital formats
// that initialized. Last come formats of models in neither group, such as 66 and 81, in
// enumeration order and unsorted.
enuminfo = new Vector();
enuminfo.addAll(rs170listnby);
enuminfo.addAll(ntsclist);
enuminfo.addAll(ccirlist);
enuminfo.addAll(palseclist);
enuminfo.addAll(genericlist);
enuminfo.addAll(rs170listno);
enuminfo.addAll(rs170listdig);
enuminfo.addAll(otherlist);
enuminfo.addAll(camlinkinfo);

for (int idx = 0; idx < models.length; idx++) {
enuminfo.addAll(wrkinfo[idx]);
// Work vectors and buckets are emptied once their items are in enuminfo. addAll copies references,
// so the rows themselves are shared, not duplicated.
wrkinfo[idx].removeAllElements();
}

camlinkinfo.removeAllElements();
rs170listno.removeAllElements();
rs170listdig.removeAllElements();
rs170listnby.removeAllElements();
ccirlist.removeAllElements();
palseclist.removeAllElements();
ntsclist.removeAllElements();
genericlist.removeAllElements();
otherlist.removeAllElements();

// With Select All, the list stays unfiltered and rows keep their names and dope, so lookups below
// build states on demand. Otherwise each row is built and tested, then either removed or given its
// state.
if (parms1.condall == 0) {

// Actually verify all formats to remove from list
// all formats that fail criteria. Preserve for
// efficiency.

for (int idx = 0; idx < enuminfo.size(); ) {
int[] dope =
((InfoItem) (enuminfo.elementAt(idx))).dope;
Kpxvidstate vparms =
buildFormat(
dope[0],
dope[1],
dope[2]);

// Much of the state is dropped before it is stored in the row. The fields condformat and
// condadjust read are left intact: vidres.x and y, dat.pixbits, dat and img pixhints, is,
// fgcamdope and the fg model numbers. Clearing any of these would break the filter, and callers of
// enumformat receive these trimmed states for filtered rows.
vparms.vidformat.fgdefdate = null;
vparms.vidformat.fgcamera = null;

vparms.vidformat.vid.pixdopes = null;
vparms.vidformat.img.pixdopes = null;
vparms.vidformat.dat.pixdopes = null;

vparms.vidformat.buffers = null;
vparms.vidformat.fieldmods = null;
vparms.vidformat.videomodes = null;
vparms.vidformat.syncsources = null;
vparms.vidformat.splitscreens = null;
vparms.vidformat.outputmuxs = null;
vparms.vidformat.inputmuxs = null;
vparms.vidformat.vidchannels = null;
vparms.vidformat.datchannels = null;
vparms.vidformat.datphylds = null;
vparms.vidformat.datfields = null;
vparms.vidformat.xvidoffset = null;
vparms.vidformat.yvidoffset = null;
vparms.vidformat.xvidoffdim = null;
vparms.vidformat.yvidoffdim = null;
vparms.vidformat.xviddim = null;
vparms.vidformat.yviddim = null;
vparms.vidformat.as = null;

vparms.vidres.vid = null;
vparms.vidres.dat = null;
vparms.vidres.img = null;
vparms.vidres.line = null;
vparms.vidres.field = null;
vparms.vidres.frame = null;
vparms.vidmode = null;
vparms.vidphys = null;
vparms.vidopt = null;
vparms.vidmem = null;

vparms.camcntl = null;

vparms.xcsv2format = null;
vparms.xcsv2mode = null;
vparms.xcdxxformat = null;
vparms.xcsv7format = null;
vparms.xca310mode = null;
vparms.xca310format = null;
vparms.xcsv8mode = null;
vparms.xcsv8format = null;

vparms.vidimage.bp.arg = null;
vparms.vidimage.cs.intorgb = null;
vparms.vidimage.cs.fromrgb = null;
vparms.vidimage.cs.arg = null;
vparms.vidimage.wb.darkreference = null;
vparms.vidimage.wb.darktarget = null;
vparms.vidimage.wb.brightreference = null;
vparms.vidimage.wb.brighttarget = null;
vparms.vidimage.wb.gamma = null;
vparms.vidimage.pc.arg = null;
vparms.vidimage.sc.arg = null;
vparms.vidimage.go = null;
vparms.vidimage.no = null;
vparms.vidimage.sh = null;

// The index advances only when a row is kept, because removeElementAt shifts the next row into
// position idx.
if (!condformat(vparms)
||
!condadjust(vparms)) {
enuminfo.removeElementAt(idx);
continue;
}
else {
((InfoItem) (enuminfo.elementAt(idx)))
.setKpxvidstate(vparms);

((InfoItem) (enuminfo.elementAt(idx)))
.clearNames();
((InfoItem) (enuminfo.elementAt(idx)))
.clearDope();
idx++;
}
}
}
}

// Bounds are checked against the filtered list, so indexFormat counts only rows that passed.
if ((indexFormat < 0) || (indexFormat >= enuminfo.size())) {
return null;
}

// Filtered rows return their stored state. Their dope has been cleared, so the dope path below
// serves only unfiltered rows.
if (((InfoItem) (enuminfo.elementAt(indexFormat)))
.isKpxvidstateSet()) {
return ((InfoItem) (enuminfo.elementAt(indexFormat)))
.getKpxvidstate();
}

int[] dope =
((InfoItem) (enuminfo.elementAt(indexFormat))).dope;
int subdopemodel = dope[0];
int subdopesubmodel = dope[1];
int subdopesubformat = dope[2];

// Single-entry cache keyed on model, submodel and customid. Asking twice for the same unfiltered
// row returns the same object, and any other row rebuilds and replaces it.
if ((lastvidstate != null)
&&
(lastvidstate.vidformat.fgmodel == subdopemodel)
&&
(lastvidstate.vidformat.fgsubmodel == subdopesubmodel)
&&
(lastvidstate.vidformat.fgcustomid == subdopesubformat)) {
return lastvidstate;
}

lastvidstate =
buildFormat(subdopemodel,
subdopesubmodel,
subdopesubformat);

return lastvidstate;
}

/* ****************************************************
buildFormat()
**************************************************** */

protected Kpxvidstate buildFormat(

int fgmodel,
int fgsubmodel,
int fgcustomid) {

// Initializes a fresh Kpxvidstate from the offline library, then derives the resolution used for
// display and filtering. A failed initialization is ignored, leaving whatever the fresh state
// holds, but fgsubmodel and fgcustomid are still set from the arguments.
String formatname =
PIXCI.videoFormatName(fgmodel, fgsubmodel, fgcustomid);

Kpxvidstate vparms =
new Kpxvidstate();

Kpxdevinfo sedevinfo =
new Kpxdevinfo();

sedevinfo.model = fgmodel;
sedevinfo.submodel = fgsubmodel;

try {
if ((formatname == null) || (formatname.length() == 0)) {
formatname = "default";
}

Kxclib.xclibsOffline.initStateCopy(

0,
0,

vparms,
sedevinfo,
formatname,
31232);
}
catch (JpxerrnoException exc) {
}

vparms.vidformat.fgsubmodel = fgsubmodel;
vparms.vidformat.fgcustomid = fgcustomid;

// The starting resolution is element 1 of xdatdim and ydatdim. The switches below rescale it
// according to mt.arg[0].
vparms.vidres.x.vidsamples =
vparms.vidformat.xdatdim[1];

vparms.vidres.y.vidsamples =
vparms.vidformat.ydatdim[1];

// With more than one board per camera, three value groups double x, double y or set fixed sizes.
// Any other value is logged, with the submodel in hex, and the resolution stays unscaled.
if (vparms.vidformat.boardspercamera > 1) {
switch (vparms.vidimage.mt.arg[0]) {

case 9:
case 17:
case 40:

vparms.vidres.x.vidsamples *= 2;
break;

case 16:
case 18:

vparms.vidres.y.vidsamples *= 2;
break;

case 20:

vparms.vidres.x.vidsamples = 245;
vparms.vidres.y.vidsamples = 252;
break;

default:

ErrLog.postError(

this,
new Frase("Can't interpret multi-board " +
"configuration for " +
vparms.vidformat.fgmodel +
" " +
Integer.toString(
vparms.vidformat.fgsubmodel, 16)));

break;
}
}
else {
switch (vparms.vidimage.mt.arg[0]) {

// Cases 2, 3 and 16448 move a factor of 2 between x and y, but only for models fpgaCL2E1Series
// accepts. For case 2, 1024 by 512 becomes 2048 by 256.
case 2:

if (fpgaCL2E1Series(fgmodel)) {
vparms.vidres.x.vidsamples *= 2;
vparms.vidres.y.vidsamples /= 2;
}
break;

case 3:
case 16448:

if (fpgaCL2E1Series(fgmodel)) {
vparms.vidres.x.vidsamples /= 2;
vparms.vidres.y.vidsamples *= 2;
}
break;

// The integer division happens first: x of 1000 gives 800, and x of 1005 also gives 8 * 100 = 800.
case 23:
vparms.vidres.x.vidsamples =
8 * (vparms.vidres.x.vidsamples / 10);
break;

case 24:
vparms.vidres.x.vidsamples /= 2;
vparms.vidres.y.vidsamples *= 2;
break;

case 32:
vparms.vidres.x.vidsamples /= 2;
vparms.vidres.y.vidsamples *= 2;
break;

case 37:
vparms.vidres.x.vidsamples /= 2;
break;

// The width is rescaled by the current bit depth before that depth is overwritten with 12. At 1280
// and 8 bits, case 38 gives 1280 * 8 / 12 = 853, and the other two give 1280 * 8 / 24 = 426 with y
// doubled. If the overwrite came first, case 38 would multiply by 12 / 12 and change nothing.
case 38:
case 16422:
case 32806:

if (fpgaCL2E1Series(fgmodel)) {

if (vparms.vidimage.mt.arg[0]
==
38) {

vparms.vidres.x.vidsamples =
vparms.vidres.x.vidsamples *
vparms.vidformat.dat.pixbits[0][0][1] / 12;
}
else {

vparms.vidres.x.vidsamples =
vparms.vidres.x.vidsamples *
vparms.vidformat.dat.pixbits[0][0][1] / 24;
vparms.vidres.y.vidsamples *= 2;
}

// The bit depth and pixelsperclock are changed in the returned state, so condformat's bit-depth
// test sees 12 for these formats.
vparms.vidformat.dat.pixbits[0][0][0] = 12;
vparms.vidformat.dat.pixbits[0][0][1] = 12;

vparms.vidformat.is.pixelsperclock = 7;
}
break;

case 39:
vparms.vidres.x.vidsamples /= 4;
break;

case 53:
case 16437:
case 32821:
vparms.vidres.x.vidsamples /= 2;
vparms.vidres.y.vidsamples *= 2;
break;

// Same rescale and overwrite as case 38, limited to models fpgaCL2E1Series accepts.
case 66:
if (fpgaCL2E1Series(fgmodel)) {
vparms.vidres.x.vidsamples =
vparms.vidres.x.vidsamples *
vparms.vidformat.dat.pixbits[0][0][1] / 12;

vparms.vidformat.dat.pixbits[0][0][0] = 12;
vparms.vidformat.dat.pixbits[0][0][1] = 12;

vparms.vidformat.is.pixelsperclock = 7;
}
break;

default:
// Resolution not known.
break;
}
}

// Aspect correction applies only when rz.mode is 111, both rz dimensions are -1 and both
// pixel-size denominators are nonzero. The ratio is width over height, computed in float. With
// pixelwidth {4, 3} and pixelheight {1, 1}, it is about 1.333, so 640 becomes about 853.
if ((vparms.vidimage.rz.mode == 111)
&&
(vparms.vidimage.rz.xdim == -1)
&&
(vparms.vidimage.rz.ydim == -1)
&&
(vparms.vidformat.pixelwidth[1] != 0)
&&
(vparms.vidformat.pixelheight[1] != 0)) {

double artRatio =
((double) ((float) vparms.vidformat.pixelwidth[0] /
vparms.vidformat.pixelwidth[1])
/
((float) vparms.vidformat.pixelheight[0] /
vparms.vidformat.pixelheight[1]));

if (artRatio != 1.0) {
vparms.vidres.x.vidsamples =
IntX.round(vparms.vidres.x.vidsamples *
artRatio);
}
}

return vparms;
}

/* ****************************************************
fpgaCL2E1Series()
**************************************************** */

protected boolean fpgaCL2E1Series(

int fgmodel) {

// Accepts models 17, 20 to 29, 31 to 34, 36 to 51, 53, 54 and 56 to 83. Models 18, 19, 30, 35, 52
// and 55, and every number below 17 or above 83, return false.
switch (fgmodel) {
case 17:
case 20:
case 21:
case 22:
case 23:
case 24:
case 25:
case 26:
case 27:
case 28:
case 29:
case 31:
case 32:
case 33:
case 34:
case 36:
case 37:
case 38:
case 39:
case 40:
case 41:
case 42:
case 43:
case 44:
case 45:
case 46:
case 47:
case 48:
case 49:
case 50:
case 51:
case 53:
case 54:
case 56:
case 57:
case 58:
case 59:
case 60:
case 61:
case 62:
case 63:
case 64:
case 65:
case 66:
case 67:
case 68:
case 69:
case 70:
case 71:
case 72:
case 73:
case 74:
case 75:
case 76:
case 77:
case 78:
case 79:
case 80:
case 81:
case 82:
case 83:
return true;
}

return false;
}

/* ****************************************************
CONDADJUST()
**************************************************** */

private boolean condadjust(

Kpxvidstate vparms) {

// Select All admits every format. Otherwise the format's adjust panel is built the same way
// dialogType builds it, to read the kind it reports.
if (parms1.condall != 0) {
return true;
}

try {
int[] resultInfo = new int[] { 0 };

XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(

pxlibOffline,

// base
null,

// handleParmsUpdate
null,

vparms.vidformat.fgmodel,
vparms.vidformat.fgsubmodel,
vparms.vidformat.fgcustomid,
false, // fromEnability
true, // global
0, // flagM

// vparms
null,

// resultinfo
resultInfo,

// undo
null);

// Only result 8 is judged by condadjcustom1. Every other result, and a panel that throws
// IllegalArgumentException, is judged by condadjcustom0, so with both flags at 0 no format passes.
switch (resultInfo[0]) {

case 8:
return ((parms1.condadjcustom1 != 0)
? true : false);

default:
break;
}
}
catch (IllegalArgumentException exc) {}

return ((parms1.condadjcustom0 != 0)
? true : false);
}

/* ****************************************************
CONDFORMAT()
**************************************************** */

private boolean condformat(

Kpxvidstate vparms) {

// Tests run in order: numeric ranges, color, scan type, interface, bus, role and text criteria.
// The first failing test rejects the format.
if (parms1.condall != 0) {
return true;
}

// Check min, max.

if (parms1.usecondhorz != 0) {
// The four Min/Max combinations reduce to three rules: both or neither require equality, min only
// rejects values below condhorz, and max only rejects values above it. With condhorz 640 and min
// only, 800 passes and 320 fails.
boolean hless =
(vparms.vidres.x.vidsamples
<
parms1.condhorz);
boolean heqls =
(vparms.vidres.x.vidsamples
==
parms1.condhorz);
boolean hgrtr =
(vparms.vidres.x.vidsamples
>
parms1.condhorz);

if ((parms1.condhorzmin != 0)
&&
(parms1.condhorzmax != 0)
&&
(heqls == false)) {
return false;
}

if ((parms1.condhorzmin == 0)
&&
(parms1.condhorzmax == 0)
&&
(heqls == false)) {
return false;
}

if ((parms1.condhorzmin != 0)
&&
hless) {
return false;
}

if ((parms1.condhorzmax != 0)
&&
hgrtr) {
return false;
}
}

// Same rules, applied to y vidsamples, the height after buildFormat's adjustments.
if (parms1.usecondvert != 0) {
boolean vless =
(vparms.vidres.y.vidsamples
<
parms1.condvert);
boolean veqls =
(vparms.vidres.y.vidsamples
==
parms1.condvert);
boolean vgrtr =
(vparms.vidres.y.vidsamples
>
parms1.condvert);

if ((parms1.condvertmin != 0)
&&
(parms1.condvertmax != 0)
&&
(veqls == false)) {
return false;
}

if ((parms1.condvertmin == 0)
&&
(parms1.condvertmax == 0)
&&
(veqls == false)) {
return false;
}

if ((parms1.condvertmin != 0)
&&
vless) {
return false;
}

if ((parms1.condvertmax != 0)
&&
vgrtr) {
return false;
}
}

// Bit depth compares dat.pixbits[0][0][1], which buildFormat may already have set to 12.
if (parms1.usecondbits != 0) {
boolean bless =
(vparms.vidformat.dat.pixbits[0][0][1]
<
parms1.condbits);
boolean beqls =
(vparms.vidformat.dat.pixbits[0][0][1]
==
parms1.condbits);
boolean bgrtr =
(vparms.vidformat.dat.pixbits[0][0][1]
>
parms1.condbits);

if ((parms1.condbitsmin != 0)
&&
(parms1.condbitsmax != 0)
&&
(beqls == false)) {
return false;
}

if ((parms1.condbitsmin == 0)
&&
(parms1.condbitsmax == 0)
&&
(beqls == false)) {
return false;
}

if ((parms1.condbitsmin != 0)
&&
bless) {
return false;
}

if ((parms1.condbitsmax != 0)
&&
bgrtr) {
return false;
}
}

if (parms1.usecondfps != 0) {
// The frame-rate test applies only when scanclass is not 1; formats with scanclass 1 skip it.
if (vparms.vidformat.is.scanclass != 1) {

double fps = 0;

// The rate is framerate[0] / framerate[1], and a zero denominator gives 0.
if (vparms.vidformat.is.framerate[1] != 0) {
fps = ((double)
vparms.vidformat.is.framerate[0] /
vparms.vidformat.is.framerate[1]);
}

boolean fless =
(fps < parms1.condfps);

boolean feqls;

// Equality accepts either integer neighbour of the rate, so 29.97 counts as equal to 29 or 30. The
// bound tests stay strict: with min only and condfps 30, a rate of 29.97 is rejected as less.
if ((parms1.condfps == Math.floor(fps))
||
(parms1.condfps == Math.ceil(fps))) {
feqls = true;
}
else {
feqls = false;
}

boolean fgrtr =
(fps > parms1.condfps);

if ((parms1.condfpsmin != 0)
&&
(parms1.condfpsmax != 0)
&&
(feqls == false)) {
return false;
}

if ((parms1.condfpsmin == 0)
&&
(parms1.condfpsmax == 0)
&&
(feqls == false)) {
return false;
}

if ((parms1.condfpsmin != 0)
&&
fless) {
return false;
}

if ((parms1.condfpsmax != 0)
&&
fgrtr) {
return false;
}
}
}

if (parms1.usecondlps != 0) {
// The line-rate test applies only to scanclass 1, the reverse of the frame-rate test. It divides
// hperiod[1] by hperiod[0], giving 0 when hperiod[0] is 0, and then uses the same equality and
// bound rules.
if (vparms.vidformat.is.scanclass == 1) {

double lps = 0;

if (vparms.vidformat.is.hperiod[0] != 0) {
lps = ((double)
vparms.vidformat.is.hperiod[1] /
vparms.vidformat.is.hperiod[0]);
}

boolean lless =
(lps < parms1.condlps);

boolean leqls;

if ((parms1.condlps == Math.floor(lps))
||
(parms1.condlps == Math.ceil(lps))) {
leqls = true;
}
else {
leqls = false;
}

boolean lgrtr =
(lps > parms1.condlps);

if ((parms1.condlpsmin != 0)
&&
(parms1.condlpsmax != 0)
&&
(leqls == false)) {
return false;
}

if ((parms1.condlpsmin == 0)
&&
(parms1.condlpsmax == 0)
&&
(leqls == false)) {
return false;
}

if ((parms1.condlpsmin != 0)
&&
lless) {
return false;
}

if ((parms1.condlpsmax != 0)
&&
lgrtr) {
return false;
}
}
}

// Check specific.

if ((parms1.condcolor == 0)
||
(parms1.condmono == 0)) {

// Color is decided in order. A low nibble of dat.pixhints[0] above 1, or a value of 33, marks the
// format as color; then img.pixhints[0] equal to 1 forces mono. A dat value of 0x12 has low nibble
// 2, so it counts as color unless the img value is 1.
boolean fcolor = false;

if ((vparms.vidformat.dat.pixhints[0]
&
0xf)
>
1) {
fcolor = true;
}

if (vparms.vidformat.dat.pixhints[0]
== 33) {
fcolor = true;
}

if (vparms.vidformat.img.pixhints[0]
== 1) {
fcolor = false;
}

// With both color and mono cleared, every format fails here, since each one is either color or
// not.
if ((parms1.condcolor == 0) && fcolor) {
return false;
}

if ((parms1.condmono == 0) && !fcolor) {
return false;
}
}

// Scan-type criteria are skipped for formats isCamLinkGeneric reports true for. Other formats are
// rejected when the toggle for their scanclass is cleared.
if (!isCamLinkGeneric(vparms.vidformat.fgmodel,
vparms.vidformat.fgsubmodel)) {
if ((parms1.condlinescan == 0)
&&
(vparms.vidformat.is.scanclass
== 1)) {
return false;
}

if ((parms1.condareascan == 0)
&&
(vparms.vidformat.is.scanclass
!= 1)) {
return false;
}
}

// Interface filtering runs only when some interface toggle is off. With all nine off, every format
// is rejected; otherwise the model's group decides.
if ((parms1.condanalog == 0)
||
(parms1.conddigitallvds == 0)
||
(parms1.conddigitalsi == 0)
||
(parms1.conddigitalhssp == 0)
||
(parms1.condclbase == 0)
||
(parms1.condclmedium == 0)
||
(parms1.condclfull == 0)
||
(parms1.condcldeca == 0)
||
(parms1.condcllite == 0)) {
if ((parms1.condanalog == 0)
&&
(parms1.conddigitallvds == 0)
&&
(parms1.conddigitalsi == 0)
&&
(parms1.conddigitalhssp == 0)
&&
(parms1.condclbase == 0)
&&
(parms1.condclmedium == 0)
&&
(parms1.condclfull == 0)
&&
(parms1.condcldeca == 0)
&&
(parms1.condcllite == 0)) {
return false;
}

switch (vparms.vidformat.fgmodel) {
// Analog.
case 1:
case 2:
case 4:
case 7:
case 10:
case 19:
case 44:
case 47:
case 53:
case 59:
case 70:
if (parms1.condanalog == 0) {
return false;
}
break;

// Digital LVDS/TTL.
case 3:
case 5:
case 6:
case 8:
case 11:
case 12:
case 15:
case 30:
case 52:
case 65:
if (parms1.conddigitallvds == 0) {
return false;
}
break;

// Camera Link.
case 13:
case 14:
case 16:
case 17:
case 20:
case 21:
case 22:
case 23:
case 24:
case 25:
case 26:
case 27:
case 28:
case 29:
case 31:
case 32:
case 33:
case 37:
case 38:
case 39:
case 41:
case 42:
case 48:
case 49:
case 51:
case 54:
case 56:
case 57:
case 58:
case 60:
case 61:
case 62:
case 63:
case 64:
case 66:
case 68:
case 69:
case 71:
case 72:
case 73:
case 74:
case 75:
case 76:
case 77:
case 78:
case 79:
case 80:
case 81:
case 82:
case 83:
// A Camera Link format passes if any bit set in fgcamdope[2] has its mode toggle on. Bits 1, 2, 4,
// 8 and 16 pair with base, medium, full, 80-bit and lite. With a value of 3, base off and medium
// on, the format passes through the second branch.
if (((vparms.vidformat.fgcamdope[2]
&
1)
!=
0)
&&
(parms1.condclbase != 0)) {
}
else if (((vparms
.vidformat
.fgcamdope[2]
&
2)
!=
0)
&&
(parms1.condclmedium != 0)) {
}
else if (((vparms
.vidformat
.fgcamdope[2]
&
4)
!=
0)
&&
(parms1.condclfull != 0)) {
}
else if (((vparms
.vidformat
.fgcamdope[2]
&
8)
!=
0)
&&
(parms1.condcldeca != 0)) {
}
else if (((vparms
.vidformat
.fgcamdope[2]
&
16)
!=
0)
&&
(parms1.condcllite != 0)) {
}
else {
return false;
}
break;

// Digital SI.
case 18:
case 34:
case 35:
case 36:
case 40:
case 43:
case 45:
case 46:
case 67:
if (parms1.conddigitalsi == 0) {
return false;
}
break;

// Digital HSSP.
case 50:
if (parms1.conddigitalhssp == 0) {
return false;
}
break;

// Model 55 is rejected whenever any interface toggle is off, and models in no group pass.
case 55:
return false;

default:
break;
}
}

// The bus test runs whenever condall is 0. Each model group needs its own bus toggle, and models
// not listed pass.
switch (vparms.vidformat.fgmodel) {
case 1:
case 2:
case 4:
case 5:
case 6:
case 7:
case 8:
case 10:
case 11:
case 12:
case 13:
case 14:
case 15:
case 16:
case 18:
case 19:
case 22:
case 30:
case 35:
if (parms1.condpci32 == 0) {
return false;
}
break;

case 17:
if (parms1.condpci64 == 0) {
return false;
}
break;

case 20:
case 21:
case 24:
case 25:
case 26:
case 29:
case 31:
case 32:
case 33:
case 38:
case 39:
case 40:
case 43:
case 44:
case 45:
case 46:
case 52:
case 53:
case 55:
case 59:
case 66:
case 70:
case 81:
if (parms1.condpcix1 == 0) {
return false;
}
break;

case 23:
case 27:
case 34:
case 36:
case 47:
case 67:
if (parms1.condpcix4 == 0) {
return false;
}
break;

case 28:
case 37:
case 41:
case 42:
case 51:
if (parms1.condpcixc == 0) {
return false;
}
break;

case 48:
case 49:
case 50:
if (parms1.condpcix8 == 0) {
return false;
}
break;

case 54:
case 56:
case 57:
case 58:
if (parms1.condpci104x4 == 0) {
return false;
}
break;

case 60:
case 65:
if (parms1.condpciminix1 == 0) {
return false;
}
break;

case 61:
case 62:
case 63:
case 64:
case 68:
case 69:
case 73:
case 74:
case 75:
case 76:
if (parms1.condpcix4g2 == 0) {
return false;
}
break;

case 71:
case 72:
case 79:
case 80:
if (parms1.condpcix1g2 == 0) {
return false;
}
break;

// Models 77 and 78 pass if any of three toggles is on, while 82 and 83 need the M.2 M-key toggle.
case 77:
case 78:
if (parms1.condpciminix1g2 == 0
&&
parms1.condpciM2keyE == 0
&&
parms1.condpciM2keyM == 0) {
return false;
}
break;

case 82:
case 83:
if (parms1.condpciM2keyM == 0) {
return false;
}
break;

default:
break;
}

// Frame generators versus frame grabbers.
switch (vparms.vidformat.fgmodel) {
// The default branch means any model not named here, including numbers no table lists, needs
// condgrabber.
case 66:
case 81:
if (parms1.condgenerator == 0) {
return false;
}
break;

default:
if (parms1.condgrabber == 0) {
return false;
}
break;
}

// An empty name is ignored even when its use flag is on. Otherwise the upper-cased criterion must
// occur in the upper-cased submodel name.
if ((parms1.usecondname != 0)
&&
(parms1.condname.length() > 0)) {
String name =
submodelName(vparms.vidformat.fgmodel,
vparms.vidformat.fgsubmodel,
vparms.vidformat.fgcustomid).toUpperCase();
// Also match with the registered sign removed.
String plainName =
StringX.replace(name, "\u00ae", "");

if ((name.indexOf(parms1.condname.toUpperCase()) < 0)
&&
(plainName.indexOf(parms1.condname.toUpperCase()) < 0)) {
return false;
}
}

// Passes when the criterion equals, ignoring case, either the board order code or the camera order
// code. The raw codes are compared, including any prefix before "//" that the link builders strip.
if ((parms1.usecondordercode != 0)
&&
!submodelOrderCode(vparms.vidformat.fgmodel,
vparms.vidformat.fgsubmodel)
.toUpperCase().equals(parms1.condordercode.toUpperCase())
&&
!submodelsCameraOrderCode(vparms.vidformat.fgmodel,
vparms.vidformat.fgsubmodel)
.toUpperCase().equals(parms1.condordercode.toUpperCase())) {
return false;
}

// Must match exactly, ignoring case. With the use flag on, an empty criterion matches only an
// empty code.
if ((parms1.usecondboardcode != 0)
&&
!boardCode(vparms.vidformat.fgmodel,
vparms.vidformat.fgsubmodel)
.toUpperCase().equals(parms1.condboardcode.toUpperCase())) {
return false;
}

// Both sides go through StringX.toNoSpace and upper-casing. The criterion is compared against the
// plain board name and the forceD variant, and both include modelName's suffix rewrites and
// five-model submodel append.
if (parms1.usecondboardname != 0) {
String wanted =
StringX.toNoSpace(parms1.condboardname.toUpperCase());
String boardName =
StringX.toNoSpace(modelName(vparms.vidformat.fgmodel,
vparms.vidformat.fgsubmodel,
false, false)).toUpperCase();
String boardNameD =
StringX.toNoSpace(modelName(vparms.vidformat.fgmodel,
vparms.vidformat.fgsubmodel,
true, false)).toUpperCase();

if (!boardName.equals(wanted)
&&
!boardNameD.equals(wanted)) {
return false;
}
}

return true;
}

/* ****************************************************************
class InfoItem
**************************************************************** */

class InfoItem implements Comparable {

/**
 * names and dope are set during enumeration and cleared once a filtered row has its state.
 * vidstate is set only for rows that passed condformat and condadjust.
 */
String[] names;
int[] dope;
Kpxvidstate vidstate = null;

public InfoItem(
String[] names,
int[] dope) {
this.names = names;
this.dope = dope;
}

/**
 * Negates the numeric-aware comparison of names[0], so sorting gives the reverse of that order. It
 * must not run after clearNames, because names would then be null.
 */
public int compareTo(
Object rightEntry) {
return -(StringX.compareNamesWithNumericalValues(
names[0],
((InfoItem) (rightEntry)).names[0],
true, true));
}

/**
 * Called only after setKpxvidstate, so enumformat answers from the stored state and never needs
 * the names again.
 */
public void clearNames() {
names = null;
}

public void clearDope() {
dope = null;
}

public void setKpxvidstate(

Kpxvidstate kpxvidstate) {

this.vidstate = kpxvidstate;
}

public boolean isKpxvidstateSet() {

return (vidstate != null);
}

public Kpxvidstate getKpxvidstate() {

return vidstate;
}
}

}

/* **EOF** */
