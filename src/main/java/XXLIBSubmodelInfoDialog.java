/*
 * Lists every video format that the derived class's enumformat yields for the library's offline
 * instance in a non-modal table, one row per format and one column per attribute. configureTable
 * runs the enumeration, keeps a copy of each state and picks the columns, then swaps both into
 * fields under the object's lock. The MuiTableData callbacks read those fields row by row and fill
 * cells, headings and widths through the derived class's name and code methods. A click on a row
 * hands that row's stored state to makeCameraAdjustDialog, and the close button, where there is
 * one, disposes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

/* ****************************************************************

Base class for a library's camera Information and Selection dialog:
a table with one row for each camera/format that the library's
offline instance enumerates. The derived class enumerates the
formats (enumformat) and names the models, submodels and codes;
a click on a row builds the camera's detail dialog
(makeCameraAdjustDialog).

**************************************************************** */

abstract class XXLIBSubmodelInfoDialog extends MuiDialog
implements MuiInputee, MuiTableData {

/* ****************************************************************
Instance variables.
**************************************************************** */

/* The library's offline instance, for format and dialog queries. */
protected Kpxlib pxlibOffline;

/* Shown while the table is rebuilt. */
protected Frase mesgBuilding;

protected MuiTable tbl_info;
/**
 * Null unless XXAP.guiExplicitCloseButton() held when the dialog was built.
 */
protected MuiStdBtn btn_close;

/* Formats listed in the table, in the order of enumformat. */
private Vector formats = new Vector();
/* Column codes of the table, see COL_*. */
private int[] columns = new int[0];

/**
 * These are codes, not positions: table column i shows columns[i]. Leaving out the optional
 * columns moves later ones left, while each keeps its code and its cases in coordToValue,
 * coordToHeading and coordToWidth.
 */
private static final int COL_BOARD = 0;
private static final int COL_BUS = 1;
private static final int COL_HORZ = 2;
private static final int COL_VERT = 3;
private static final int COL_BITS = 4;
private static final int COL_MOREBOARD = 5;
private static final int COL_ORDERCODE = 6;
private static final int COL_CAMORDERCODE = 7;
private static final int COL_URL = 8;

/* ****************************************************************
Constructor.
**************************************************************** */

public XXLIBSubmodelInfoDialog(

/* Focal frame. */
MuiFrame frame,

/* Communication target. */
MuiInputee muiInputee,

/* The library's offline instance. */
Kpxlib pxlib) {

super(frame, muiInputee, pxlib.getMenuName() + " Camera Info", false, DISPOSE);
pxlibOffline = pxlib;

MoiFrases frases = new MoiFrases(XXLIBSubmodelInfoDialog.class);
setNameTitleSpc(pxlib.getMenuName(), frases, "Camera Info");
mesgBuilding = frases.ftext("Building list of cameras and formats ...");

// Starts with no rows or columns, with this dialog as both its inputee and its data source;
// configureTable gives it its size.
tbl_info = new MuiTable(this, "Cameras", this, 0, 0, MuiStyle.tableFont());

// As in the other dialogs, a close button only where the GUI asks for one.
if (XXAP.guiExplicitCloseButton()) {
// 256 is the reason muiAction looks for from this button before it disposes the dialog.
btn_close = new MuiStdBtn(this, 256, 64);
}

swingSetLayout(new BorderLayout());
swingAdd("Center", tbl_info);
swingAdd("South", new MuiFlowPanel(btn_close));

// A derived class whose controls are not yet built makes this do nothing, and calls it again
// once they are.
showAndTell();
}

/* ****************************************************************
showAndTell()
**************************************************************** */

protected void showAndTell() {
// The table is sized before pack, so the window is laid out for the full list, and the location is
// set before the window is made visible.
configureTable();
pack();
setDefaultLocation();
setVisible(true);
}

/* ****************************************************************
configureTable()
**************************************************************** */

/* Enumerate the formats anew and size the table to them. */
protected void configureTable() {
// Built locally and swapped in at the end, so a reader going through getFormat meets either the
// old list or the complete new one.
Vector list = new Vector();
// Indexes from 0 until enumformat gives null. With three formats, indices 0 to 2 give states,
// index 3 gives null, and the list holds three rows.
for (int idx = 0; ; idx++) {
Kpxvidstate vstate = enumformat(idx, null);
if (vstate == null) {
break;
}
// enumformat may hand back the same object again; keep a copy of each row.
list.addElement(vstate.clone());
}

// Columns whose title the library leaves empty don't apply to it.
Vector cols = new Vector();
// The order here is the left-to-right order of the table. With an empty more-board title and a
// non-empty order code title, columns becomes {0,1,2,3,4,6,7,8}: eight columns, the sixth showing
// the board order code.
cols.addElement(Integer.valueOf(COL_BOARD));
cols.addElement(Integer.valueOf(COL_BUS));
cols.addElement(Integer.valueOf(COL_HORZ));
cols.addElement(Integer.valueOf(COL_VERT));
cols.addElement(Integer.valueOf(COL_BITS));
if (titleMoreBoardInfo().length() > 0) {
cols.addElement(Integer.valueOf(COL_MOREBOARD));
}
// One title governs both order code columns, the board's and the camera's.
if (titleBoardOrderCode().length() > 0) {
cols.addElement(Integer.valueOf(COL_ORDERCODE));
cols.addElement(Integer.valueOf(COL_CAMORDERCODE));
}
cols.addElement(Integer.valueOf(COL_URL));

// Same lock as the synchronized getFormat.
synchronized (this) {
formats = list;
columns = new int[cols.size()];
for (int idx = 0; idx < columns.length; idx++) {
columns[idx] = ((Integer) cols.elementAt(idx)).intValue();
}
}
// Columns by rows, from the arrays just installed.
tbl_info.setDimensions(columns.length, list.size());
}

/* ****************************************************************
isCamLinkGeneric()
**************************************************************** */

/* Whether the model and submodel name a generic Camera Link format, for which the camera's
   scan class isn't known: the format whose adjust panel is the generic Camera Link one. */
protected boolean isCamLinkGeneric(

int model,
int submodel) {

// A one-element array passed for makeCameraAdjustPanel to report into; its first entry is compared
// at the end against the generic Camera Link panel's type.
int[] resultinfo = new int[] { 0 };
try {
XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(pxlibOffline, null, null,
model, submodel, 0, false, true, 0, null, resultinfo, null);
}
catch (IllegalArgumentException exc) {
// Where building the panel throws IllegalArgumentException, the pair counts as not generic.
return false;
}
return resultinfo[0] == PIXCIDXXGenericCameraLinkAdjust.getAdjustPanelType();
}

/* ****************************************************************
muiAction()
**************************************************************** */

public void muiAction(

Object target,

Object reason,

Object param) {

// A close request is this button together with the reason code 256 it was built with.
if ((target == btn_close)
&&
(reason instanceof Integer)
&&
(((Integer) reason).intValue() == 256)) {
dispose();
return;
}

// A click on a row (int[4]: column, row, modifiers, position) builds that camera's dialog.
if ((target == tbl_info)
&&
(reason instanceof int[])
&&
(((int[]) reason).length == 4)) {
// Element 1 is the row. getFormat gives null for any row outside 0 to size-1, such as a negative
// heading index, and the click is then ignored.
Kpxvidstate vstate = getFormat(((int[]) reason)[1]);
if (vstate == null) {
return;
}
try {
// The row's stored copy goes in as the video state, with its custom id as the subformat; no
// current image or image worker is passed.
MuiDialog dialog =
makeCameraAdjustDialog(getFrame(), this, null, null,
vstate.vidformat.fgmodel,
vstate.vidformat.fgsubmodel,
vstate.vidformat.fgcustomid,
false, false, 0, vstate);
// A derived class may give no dialog for a format, and nothing is shown then.
if (dialog != null) {
dialog.setVisible(true);
}
}
catch (IllegalArgumentException exc) {
// Reported through ErrLog instead of leaving muiAction.
ErrLog.post(this, exc);
}
}
}

/* ****************************************************************
MuiTableData
**************************************************************** */

private synchronized Kpxvidstate getFormat(int row) {
// Rows index the list from configureTable; an out-of-range row gives null, and its cells read as
// empty.
if ((row < 0) || (row >= formats.size())) {
return null;
}
return (Kpxvidstate) formats.elementAt(row);
}

/**
 * i is the column and j the row; an unknown row or column reads as an empty string.
 */
public String coordToValue(MuiTable mt, int i, int j) {
Kpxvidstate vstate = getFormat(j);
if ((vstate == null) || (i < 0) || (i >= columns.length)) {
return "";
}
int model = vstate.vidformat.fgmodel;
int submodel = vstate.vidformat.fgsubmodel;
// The custom id serves as the subformat for the URL column.
int subformat = vstate.vidformat.fgcustomid;
switch (columns[i]) {
case COL_BOARD:
return modelName(model, submodel);
case COL_BUS:
return modelBusName(model);
case COL_HORZ:
return Integer.toString(vstate.vidres.x.vidsamples);
case COL_VERT:
return Integer.toString(vstate.vidres.y.vidsamples);
case COL_BITS:
return Integer.toString(vstate.vidformat.dat.pixbits[0][0][1]);
case COL_MOREBOARD:
return boardCode(model, submodel);
case COL_ORDERCODE:
return submodelOrderCode(model, submodel);
case COL_CAMORDERCODE:
return submodelsCameraOrderCode(model, submodel);
case COL_URL:
return submodelURL(model, submodel, subformat);
default:
return "";
}
}

/**
 * Negative indices ask for headings: both negative is the corner cell, and a negative i is the
 * heading of row j, named from its format. Column headings ignore j.
 */
public String coordToHeading(MuiTable mt, int i, int j) {
if ((i < 0) && (j < 0)) {
return "Camera/Format";
}
if (i < 0) {
Kpxvidstate vstate = getFormat(j);
return (vstate == null) ? "" :
submodelNameDecorated(vstate.vidformat.fgmodel,
vstate.vidformat.fgsubmodel,
vstate.vidformat.fgcustomid);
}
if (i >= columns.length) {
return "";
}
switch (columns[i]) {
case COL_BOARD:
return titleBoard();
case COL_BUS:
return "Bus";
case COL_HORZ:
return "Pixels/Line";
case COL_VERT:
return "Lines/Frame";
case COL_BITS:
return "Bits/Pixie";
case COL_MOREBOARD:
return titleMoreBoardInfo();
case COL_ORDERCODE:
return titleBoardOrderCode();
case COL_CAMORDERCODE:
return "Camera Order Code";
case COL_URL:
return "URL";
default:
return "";
}
}

public String coordToScriptHeading(MuiTable mt, int i, int j) {
// Rows are named by their number, as camera names needn't be unique.
if ((i < 0) && (j >= 0)) {
return Integer.toString(j);
}
// Column and corner headings are the displayed ones; only row headings differ.
return coordToHeading(mt, i, j);
}

public Color coordToColor(MuiTable mt, int i, int j, String s) {
return MuiStyle.foreColor;
}

public int coordToWidth(MuiTable mt, int i, int j, int width) {
// Names and URLs are wide, numbers narrow.
if ((i >= 0) && (i < columns.length)) {
switch (columns[i]) {
case COL_HORZ:
case COL_VERT:
case COL_BITS:
return MuiStyle.intWidth;
default:
break;
}
}
// The heading column and any unknown column take the string width.
return MuiStyle.strWidth;
}

/* ****************************************************************
Library specific names and codes, given by the derived class.
**************************************************************** */

protected abstract String boardCode(int model, int submodel);

/**
 * subformat is the format's custom id, as for submodelNameDecorated.
 */
protected abstract String submodelURL(int model, int submodel, int subformat);

protected abstract String modelBusName(int model);

protected abstract String modelName(int model, int submodel);

protected abstract String submodelNameDecorated(int model, int submodel, int subformat);

protected abstract String submodelOrderCode(int model, int submodel);

protected abstract String submodelsCameraOrderCode(int model, int submodel);

/**
 * The board column has no empty-title rule, so it is always shown.
 */
protected abstract String titleBoard();

/**
 * An empty title drops the more-board column from the table.
 */
protected abstract String titleMoreBoardInfo();

/**
 * An empty title drops both order code columns.
 */
protected abstract String titleBoardOrderCode();

/* The camera's detail dialog, or null. */
protected abstract MuiDialog makeCameraAdjustDialog(MuiFrame frame, MuiInputee inputee,
VideoImageObj currimage, ImageVorkerVideo imagevid,
int model, int submodel, int subformat,
boolean fromEnability, boolean global, int flagM, Kpxvidstate vparms);

/* The indexed format's video state, or null past the last. */
protected abstract Kpxvidstate enumformat(int indexFormat, String nameFormat);

} // End: class XXLIBSubmodelInfoDialog
