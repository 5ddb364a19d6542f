/*
 * Shows the configuration, status and version data of up to MAXXLR recorder devices tied to a
 * frame grabber's video units, records live video onto them, and plays recorded frames back. The
 * constructor builds the widgets, loads the native peer library and opens one handle per video
 * unit. It then checks that the devices agree with each other and with the frame size, computes
 * bufsize (bytes per frame) and allocates playmembuf. Recording installs a KVideoControl and
 * points live capture at each device's base address; playback runs a Play thread that calls
 * setBuffer to copy frames back into the grabber. The state field (0 idle, 'r' recording, 'p'
 * playing, -1 after a setup error) drives setDisable, and muiAction and dispose synchronize on the
 * dialog around every start and stop.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;

//////////////////////////////////////////////////////////////////////////////
// Title:	PIXCIConduantXLRDialog
// Description:	Xlr Dialog.
//////////////////////////////////////////////////////////////////////////////

//==============================================================================
/** Play, Record and View SpeedStor.

*/
//==============================================================================
class PIXCIConduantXLRDialog
extends MuiDialog
implements MuiInputee
{

//- Constant:  limit # devices ------------------------------------------------
final int MAXXLR = 4;

//- External Objects
Kpxlib pxlib;
/**
 * Supplies the dialog name, the video unit count and unit bit map, and the define state that is
 * added into every pxlib state id.
 */
VideoImageObj imageobj;
/**
 * Used to pause live video, to swap in and restore a custom video control, and to get the current
 * buffer that setBuffer writes into and redisplays.
 */
ImageVorkerVideo imagevorker;

//- Internal Objects
XLRSoftwareRev SoftRev = new XLRSoftwareRev();
/**
 * Shared scratch filled by updateDeviceStatus for whichever device it was last called with, so its
 * contents describe only that device.
 */
XLRDevStatus DevStatus = new XLRDevStatus();
/**
 * Shared like DevStatus; the constructor relies on this by reading device 0 and then device ixlr
 * back to back to compare them.
 */
XLRDevInfo DevInfo = new XLRDevInfo();

//- Link Inputs
MuiTextInput txt_ApiVersion;
MuiTextInput txt_ApiDateCode;
MuiTextInput txt_FirmwareVersion;
MuiTextInput txt_FirmDateCode;
MuiTextInput txt_MonitorVersion;
MuiTextInput txt_XbarVersion;
MuiTextInput txt_AtaVersion;
MuiTextInput txt_UAtaVersion;
MuiTextInput txt_BoardType;
MuiNumInput ni_SerialNum;
MuiNumInput ni_NumDrives;
MuiNumInput ni_NumBuses;
MuiNumInput ni_TotalCapacity;
MuiNumInput ni_MaxBandwidth;
MuiNumInput ni_PciBus;
MuiNumInput ni_PciSlot;
MuiNumInput ni_BaseRange;
MuiNumInput ni_BaseAddr;
MuiNumInput ni_bufsize;
MuiNumInput ni_bufheadsize;
MuiNumInput ni_buftailsize;
MuiOnInput on_SystemReady;
MuiOnInput on_BootmonReady;
MuiOnInput on_Recording;
MuiOnInput on_FifoActive;
MuiOnInput on_DriveFail;
MuiOnInput on_SysError;
MuiOnInput on_CtlrError;
MuiOnInput on_FifoFull;
/**
 * Its value is copied to parms.infoupdates, which the video control's chkerr checks before polling
 * device status.
 */
MuiOnInput on_infoupdates;
MuiOnInput on_recordstatusupdates;
MuiNumInput ni_diskspace;
MuiNumInput ni_freespace;
MuiNumInput ni_saved;
MuiNumInput ni_playseqstart;
MuiNumInput ni_playseqend;
MuiNumInput ni_playseqperiod;
MuiNumInput ni_playbuffer;
MuiOnInput on_playseqrepeat;
/**
 * Copied to parms.recordmode; startCapture appends when the value is 97 and erases and records for
 * any other value.
 */
MuiDoxInput dox_recordmode;
/**
 * Selects which device the Config, PCI, Status and Version cards show; getMuiInput copies its
 * value into xlrinfo.
 */
MuiDoxInput dox_xlrinfo;
MuiButton btn_viewerrw;
MuiButton btn_viewerro;
MuiButton btn_record;
MuiButton btn_play;
MuiStdBtn btn_std;

//- Parameters
PIXCIConduantXLRParms parms;

//- XLR handles
long handle[];

//- Play sequence thread
Thread playthrd;
Thread captthrd;
/**
 * Stop request for the Play thread: startPlay sets it to 0, stopPlay sets it to 1, and Play's loop
 * runs only while it reads 0.
 */
RefInt playthrdflag = new RefIntVar( 0);
RefInt captthrdflag = new RefIntVar( 0);

//- Memory to receive image data
JpixelMem playmembuf = null;

//- Jview live interface
Object livetoken = null;

//- Exclude messages
Frase mesgInUse;
Frase mesgNotReady;
Frase mesgBaseRange;
Frase mesgTotalCapacity;
Frase mesgInterlace;
Frase mesgBoard;
Frase mesgBaseRange0;
Frase mesgViewer0;
Frase mesgDLL;

//- Variables
public int playbuffer = 0;
/**
 * Index, from 0 to MAXXLR-1, of the device whose data is on screen; it is also passed to
 * updateDeviceStatus during recording polls.
 */
public int xlrinfo = 0;
/**
 * Whole frames recorded on device 0, computed by updateRecordStatus; it bounds the play range
 * inputs and enables the view-only button.
 */
public int imagessaved;

/**
 * Both stay 0 for the first group of board models and become 4 each for the second group, where
 * they are added into bufsize.
 */
public int bufheadsize = 0;
public int buftailsize = 0;
/**
 * Bytes per frame per device, which is also the stride between frames in recorded data: setBuffer
 * multiplies it by a frame index, and updateRecordStatus divides recorded length by it.
 */
public int bufsize;

//- State variables
int state=0;

//-----------------------------------------------------------------------------
// After creation, display dialog.
//-----------------------------------------------------------------------------
public PIXCIConduantXLRDialog(
	MuiFrame muiframe,
	Kpxlib pxlib_,
	VideoImageObj imageobj_,
	ImageVorkerVideo imagevorker_,
	PIXCIConduantXLRParms parms_)
{
// The title joins the image object's name with the dialog caption.
super(
muiframe,
imageobj_.getName()
+ MuiDialog.eTcs()
+ "Video to StreamStor",
false,
100);

//- Promote objects
MoiFrases lang = new MoiFrases( this.getClass());
setNameTitleTcs( imageobj_.getName(), lang, "Video to StreamStor");

//- Exclude messages
mesgInUse			= lang.ferror(
"Video under another feature's control.");
// The {0} placeholder is filled with the 1-based device number when a device reports it is not
// ready.
mesgNotReady			= lang.ferror(
"SpeedStor {0} not ready for use.");
mesgBaseRange			= lang.ferror(
"Multiple SpeedStor's have different Base Range.");
mesgTotalCapacity		= lang.ferror(
"Multiple SpeedStor's have different Total Capacity.");
mesgInterlace			= lang.ferror(
"Interlaced formats not supported.");
mesgBoard			= lang.ferror(
"Current imaging board not supported.");
mesgBaseRange0			= lang.ferror(
"SpeedStor Base Range smaller than frame size.");
mesgViewer0			= lang.fxyz(
"The {0} dialog must remain open while the SpeadStor Image Viewer window is in use.");
mesgDLL				= lang.ferror(
"Can't find XLRPEER.DLL or XLRAPI.DLL");

//- Promote objects
imageobj = imageobj_;
imagevorker = imagevorker_;
pxlib = pxlib_;

//- Parameters
if( parms_ != null)
	parms = parms_;
else
	parms = (PIXCIConduantXLRParms)
			PIXCIConduantXLRParms.getKeeperCopy();

//- Link Inputs
int wid = MuiStyle1.strWidth/2;

// Each widget starts from the current field value wrapped in a new Ref variable;
// updateDeviceStatus later re-points every widget with setVar after each read.
txt_ApiVersion = new MuiTextInput( this,
lang,
"API Version",
new RefStringVar( SoftRev.ApiVersion),
wid,
false,
3);

txt_ApiDateCode = new MuiTextInput( this,
lang,
"API Date Code",
new RefStringVar( SoftRev.ApiDateCode),
wid,
false,
3);

txt_FirmwareVersion = new MuiTextInput( this,
lang,
"Firmware Version",
new RefStringVar( SoftRev.FirmwareVersion),
wid,
false,
3);

txt_FirmDateCode = new MuiTextInput( this,
lang,
"Firmware Date Code",
new RefStringVar( SoftRev.FirmDateCode),
wid,
false,
3);

txt_MonitorVersion = new MuiTextInput( this,
lang,
"Monitor Version",
new RefStringVar( SoftRev.MonitorVersion),
wid,
false,
3);

txt_XbarVersion = new MuiTextInput( this,
lang,
"Xbar Version",
new RefStringVar( SoftRev.XbarVersion),
wid,
false,
3);

txt_AtaVersion = new MuiTextInput( this,
lang,
"Ata Version",
new RefStringVar( SoftRev.AtaVersion),
wid,
false,
3);

txt_UAtaVersion = new MuiTextInput( this,
lang,
"UAta Version",
new RefStringVar( SoftRev.UAtaVersion),
wid,
false,
3);

txt_BoardType = new MuiTextInput( this,
lang,
"Board Type",
new RefStringVar( DevInfo.BoardType),
wid,
false,
3);

// Decimal display; only Base Range and Base Addr below are built with 16 instead of 10.
ni_SerialNum = new MuiNumInput( this,
lang,
"Serial Number",
new RefIntVar( DevInfo.SerialNum),
new MoiStrLong( 10),
wid,
3);

ni_NumDrives = new MuiNumInput( this,
lang,
"Number of Drives",
new RefIntVar( DevInfo.NumDrives),
new MoiStrLong( 10),
wid,
3);

ni_NumBuses = new MuiNumInput( this,
lang,
"Number of Buses",
new RefIntVar( DevInfo.NumBuses),
new MoiStrLong( 10),
wid,
3);

ni_TotalCapacity = new MuiNumInput( this,
lang,
"Total Capacity",
new RefIntVar( DevInfo.TotalCapacity),
new MoiStrLong( 10),
wid,
3);

ni_MaxBandwidth = new MuiNumInput( this,
lang,
"Max Bandwidth",
new RefIntVar( DevInfo.MaxBandwidth),
new MoiStrLong( 10),
wid,
3);

ni_PciBus = new MuiNumInput( this,
lang,
"PCI Bus",
new RefIntVar( DevInfo.PciBus),
new MoiStrLong( 10),
wid,
3);

ni_PciSlot = new MuiNumInput( this,
lang,
"PCI Slot",
new RefIntVar( DevInfo.PciSlot),
new MoiStrLong( 10),
wid,
3);

ni_BaseRange = new MuiNumInput( this,
lang,
"Base Range",
new RefIntVar( DevInfo.BaseRange),
new MoiStrLong( 16),
wid,
3);

ni_BaseAddr = new MuiNumInput( this,
lang,
"Base Addr",
new RefIntVar( DevInfo.BaseAddr),
new MoiStrLong( 16),
wid,
3);

// Units are pages, and updateRecordStatus turns them into bytes by multiplying by 4096.
ni_TotalCapacity.setUnits( lang, "pages");

// The device flags are booleans, while on/off inputs hold an int, so each flag is mapped to 1 or 0
// here and again in updateDeviceStatus.
on_SystemReady = new MuiOnInput( this,
new RefIntVar( DevStatus.SystemReady ? 1 : 0),
1,
1,
lang,
"System Ready",
true,
false,
3);

on_BootmonReady = new MuiOnInput( this,
new RefIntVar( DevStatus.BootmonReady ? 1 : 0),
1,
1,
lang,
"Boot Ready",
true,
false,
3);

on_Recording = new MuiOnInput( this,
new RefIntVar( DevStatus.Recording ? 1 : 0),
1,
1,
lang,
"Recording",
true,
false,
3);

on_FifoActive = new MuiOnInput( this,
new RefIntVar( DevStatus.FifoActive ? 1 : 0),
1,
1,
lang,
"Fifo Active",
true,
false,
3);

on_DriveFail = new MuiOnInput( this,
new RefIntVar( DevStatus.DriveFail ? 1 : 0),
1,
1,
lang,
"Drive Fail",
true,
false,
3);

on_SysError = new MuiOnInput( this,
new RefIntVar( DevStatus.SysError ? 1 : 0),
1,
1,
lang,
"Sys Error",
true,
false,
3);

on_CtlrError = new MuiOnInput( this,
new RefIntVar( DevStatus.CtlrError ? 1 : 0),
1,
1,
lang,
"Ctlr Error",
true,
false,
3);

on_FifoFull = new MuiOnInput( this,
new RefIntVar( DevStatus.FifoFull ? 1 : 0),
1,
1,
lang,
"Fifo Full",
true,
false,
3);

// One choice per possible device, labelled from 1 but valued from 0; all start inactive, and the
// constructor activates only the slots it actually opens.
dox_xlrinfo = new MuiDoxInput( this, new RefIntVar( xlrinfo), -1, true, 0);
for( int ixlr=0; ixlr<MAXXLR; ixlr++)
	{
	dox_xlrinfo.add( lang, "XLR " + Integer.toString( ixlr+1), ixlr, false);
	}

// Bound to parms so the choice is carried into the parameters that dispose saves with setKeeper.
on_infoupdates = new MuiOnInput( this,
new RefIntVar( parms.infoupdates), -1, 1, lang,
"Update Status during Recording",
true, true, 0);

on_recordstatusupdates = new MuiOnInput( this,
new RefIntVar( parms.recordstatusupdates), -1, 1, lang,
"Update Progress during Recording",
true, true, 0);

ni_saved = new MuiNumInput( this,
	lang, "Images Saved",
	null,
	new RefIntVar(imagessaved),
	null, new MoiStrLong(10), null,
	MuiStyle1.intWidth,
	false, 11);

// Held as a long, because pages times 4096 times the unit count can exceed the int range.
ni_diskspace = new MuiNumInput( this,
	lang, "Disk Total Space",
	null,
	new RefLongVar(0),
	null, new MoiStrLongBytes( 2, 990, 4, 1), null,
	MuiStyle1.intWidth,
	false, 11);

ni_freespace = new MuiNumInput( this,
	lang, "Disk Free Space",
	null,
	new RefLongVar(0),
	null, new MoiStrLongBytes( 2, 990, 4, 1), null,
	MuiStyle1.intWidth,
	false, 11);

dox_recordmode = new MuiDoxInput( this, new RefIntVar( parms.recordmode), -1, true, 0);
dox_recordmode.add( lang, "Erase & Record",		114,	true);
dox_recordmode.add( lang, "Append & Record",	97,	true);

// The range starts wide open; updateRecordStatus narrows it to 0 through imagessaved-1 once the
// recorded length is known.
ni_playseqstart = new MuiNumInput( this,
	lang,
	"First Image Displayed",
	null,
	new RefIntVar( parms.playseqstart),
	new MoiConstraintLong( 0, Integer.MAX_VALUE),
	new MoiStrLong( 10), new MoiIncDecLong(1),
	MuiStyle1.intWidth,
	4259840);

ni_playseqend = new MuiNumInput( this,
	lang,
	"Last Image Displayed",
	null,
	new RefIntVar( parms.playseqend),
	new MoiConstraintLong( 0, Integer.MAX_VALUE),
	new MoiStrLong( 10), new MoiIncDecLong(1),
	MuiStyle1.intWidth,
	4259840);

// Play casts this value to int and passes it to Thread.sleep, so it acts as milliseconds between
// frames, with a lower bound of 1.
ni_playseqperiod =  new MuiNumInput( this,
	lang, "Image Display Interval", null,
	new RefDblVar( parms.playseqperiod),
	new MoiConstraintDblTime( 1.,
		Integer.MAX_VALUE),
	new MoiStrDblTime( 102,
		3, MuiStyle1.intWidth,
		1.,
		131134,
		4,
		2), new MoiIncDecDbl( 1.),
		MuiStyle1.intWidth,
		4259840);

// Changing this value makes muiAction call setBuffer at once; the Play thread also writes it as it
// steps through frames.
ni_playbuffer = new MuiNumInput( this,
	lang,
	"Current Image",
	null,
	new RefIntVar( playbuffer),
	new MoiConstraintLong( 0, Integer.MAX_VALUE),
	new MoiStrLong( 10), new MoiIncDecLong(1),
	MuiStyle1.intWidth,
	4259840);

on_playseqrepeat = new MuiOnInput( this,
	new RefIntVar( parms.playseqrepeat), -1, 1, lang,
	"Continuous Run",
	true, true,
	48);

//- Remaining Controls
btn_std = new MuiStdBtn( this, 34);	// close & stop buttons
// setDisable always disables this button.
btn_viewerrw = new MuiButton( this, lang, "Launch Sequence Viewer, View/Modify");
btn_viewerro = new MuiButton( this, lang, "Launch Sequence Viewer, View Only");
btn_record = new MuiButton( this, lang, "Record");
btn_play = new MuiButton( this, lang, "Play");

// Bound while bufsize is still 0; the constructor re-points these inputs after the frame size is
// computed. getMuiInput reads them back, so an edit here changes the frame stride used everywhere.
ni_bufsize = new MuiNumInput( this,
lang, "Buffer Size",
null,
new RefIntVar(bufsize),
new MoiConstraintLong(0, Integer.MAX_VALUE),
new MoiStrLong(10), new MoiIncDecLong(1),
MuiStyle1.intWidth, 4259840);

ni_bufheadsize = new MuiNumInput( this,
lang, "Buffer Header Size",
null,
new RefIntVar(bufheadsize),
new MoiConstraintLong(0, Integer.MAX_VALUE),
new MoiStrLong(10), new MoiIncDecLong(1),
MuiStyle1.intWidth, 4259840);

ni_buftailsize = new MuiNumInput( this,
lang, "Buffer Tail Size",
null,
new RefIntVar(buftailsize),
new MoiConstraintLong(0, Integer.MAX_VALUE),
new MoiStrLong(10), new MoiIncDecLong(1),
MuiStyle1.intWidth, 4259840);

//- Set static condition
getMuiInput();

//- Layout
dox_xlrinfo.setLayout( new GridLayout( 1, 0));
dox_recordmode.setLayout( new GridLayout( 0, 1));

MuiBoxN config_Box = new MuiBoxN( lang,
"Config", new GridBagLayout());
AwtX.gridBagAdd( config_Box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_BoardType);
AwtX.gridBagAdd( config_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_SerialNum);
AwtX.gridBagAdd( config_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_NumDrives);
AwtX.gridBagAdd( config_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_NumBuses);
AwtX.gridBagAdd( config_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_TotalCapacity);
AwtX.gridBagAdd( config_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_MaxBandwidth);

MuiBoxN pci_Box = new MuiBoxN( lang,
"PCI", new GridBagLayout());
AwtX.gridBagAdd( pci_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_PciBus);
AwtX.gridBagAdd( pci_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_PciSlot);
AwtX.gridBagAdd( pci_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_BaseAddr);
AwtX.gridBagAdd( pci_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_BaseRange);

MuiBoxN status_Box = new MuiBoxN( lang,
"Status", new GridBagLayout());
AwtX.gridBagAdd( status_Box, 0, -1, 1, 1, GridBagConstraints.WEST, on_SystemReady);
AwtX.gridBagAdd( status_Box, 0, -1, 1, 1, GridBagConstraints.WEST, on_BootmonReady);
AwtX.gridBagAdd( status_Box, 0, -1, 1, 1, GridBagConstraints.WEST, on_Recording);
AwtX.gridBagAdd( status_Box, 0, -1, 1, 1, GridBagConstraints.WEST, on_FifoActive);
AwtX.gridBagAdd( status_Box, 1, -1, 1, 1, GridBagConstraints.WEST, on_DriveFail);
AwtX.gridBagAdd( status_Box, 1, -1, 1, 1, GridBagConstraints.WEST, on_SysError);
AwtX.gridBagAdd( status_Box, 1, -1, 1, 1, GridBagConstraints.WEST, on_CtlrError);
AwtX.gridBagAdd( status_Box, 1, -1, 1, 1, GridBagConstraints.WEST, on_FifoFull);

MuiBoxN version_Box = new MuiBoxN( lang,
"Version", new GridBagLayout());
AwtX.gridBagAdd( version_Box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ApiVersion);
AwtX.gridBagAdd( version_Box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ApiDateCode);
AwtX.gridBagAdd( version_Box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_FirmwareVersion);
AwtX.gridBagAdd( version_Box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_FirmDateCode);
AwtX.gridBagAdd( version_Box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_MonitorVersion);
AwtX.gridBagAdd( version_Box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_XbarVersion);
AwtX.gridBagAdd( version_Box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_AtaVersion);
AwtX.gridBagAdd( version_Box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_UAtaVersion);

MuiBoxN record_Box = new MuiBoxN( lang,
"Record", new GridBagLayout());
AwtX.gridBagAdd( record_Box, 0, -1, 1, 2, GridBagConstraints.EAST, dox_recordmode);
// The status-progress toggle here and the R&D card below are added only when XXAP.okObscureReps()
// returns true.
if( XXAP.okObscureReps())
	AwtX.gridBagAdd( record_Box, 0, -1, 1, 1, GridBagConstraints.EAST, on_recordstatusupdates);
AwtX.gridBagAdd( record_Box, 1, -1, 1, 1, GridBagConstraints.EAST, ni_diskspace);
AwtX.gridBagAdd( record_Box, 1, -1, 1, 1, GridBagConstraints.EAST, ni_freespace);
AwtX.gridBagAdd( record_Box, 1, -1, 1, 1, GridBagConstraints.EAST, ni_saved);

MuiBoxN play_Box = new MuiBoxN( lang,
	"Play", new GridBagLayout());
AwtX.gridBagAdd( play_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_playseqstart);
AwtX.gridBagAdd( play_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_playseqend);
AwtX.gridBagAdd( play_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_playseqperiod);
AwtX.gridBagAdd( play_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_playbuffer);
AwtX.gridBagAdd( play_Box, 0, -1, 1, 1, GridBagConstraints.EAST, on_playseqrepeat);

MuiBoxN viewer_Box = new MuiBoxN( lang,
	"Viewer", new GridBagLayout());
AwtX.gridBagAdd( viewer_Box, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_viewerrw);
AwtX.gridBagAdd( viewer_Box, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_viewerro);

MuiBoxN rnd_Box = new MuiBoxN( lang,
"R&D", new GridBagLayout());
AwtX.gridBagAdd( rnd_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_bufsize);
AwtX.gridBagAdd( rnd_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_bufheadsize);
AwtX.gridBagAdd( rnd_Box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_buftailsize);

// The device cards are nested inside the outer StreamStor card together with the info-update
// toggle and the device selector.
MuiCard card_Box0 = new MuiCard( 131072);
card_Box0.addCard( lang, "Config", config_Box);
card_Box0.addCard( lang, "PCI", pci_Box);
card_Box0.addCard( lang, "Status", status_Box);
card_Box0.addCard( lang, "Version", version_Box);

MuiCard card_Box1 = new MuiCard();
card_Box1.addCard( lang, "Record", record_Box);
card_Box1.addCard( lang, "Play", play_Box);
card_Box1.addCard( lang, "StreamStor",
new MuiBox1( "",
new MuiBorderPanel( null, null,
	card_Box0,
	null,
	new MuiBorderPanel( on_infoupdates, null, null,
		null,
		dox_xlrinfo))));
card_Box1.addCard( lang, "Viewer", viewer_Box);
if( XXAP.okObscureReps())
	card_Box1.addCard( lang, "R&D", rnd_Box);

//- Pack into frame
add( "North", card_Box1);
add( "South", new MuiFlowPanel( btn_record,
	new Label( "  "),
	btn_play,
	btn_std));

// Packed before the native library is loaded, so the failure path below disposes a fully built
// window.
pack();

//- Load XLRPeer.DLL
try { XXAPFrame.loadLibrary( "XLRPeer", "XLRPeer", "XLRPeer.dll",
	"../jutil"); }
catch( UnsatisfiedLinkError e)
	{
	ErrLog.postError( mesgDLL);
	// handle is still null at this point, so nothing needs closing; the constructor returns
	// without showing the dialog.
	super.dispose();			// bypass PIXCIConduantXLRDialog::dispose()
	return;
	}

//- Open Xlr devices
handle = new long[ MAXXLR];
// Every slot starts invalid and inactive, and only slots below the video unit count are opened,
// with 1-based device numbers; with 2 units, devices 1 and 2 fill slots 0 and 1, and slots 2 and 3
// stay invalid.
for( int ixlr=0; ixlr<handle.length; ixlr++)
	{
	try
		{
		//- Init handle
		handle[ixlr] = XLRPeer.XLRInvalidHandle();

		dox_xlrinfo.setActive1( false, ixlr);

		//- Open associated with a frame grabber
		if( ixlr < imageobj.getVideoControlUnitCount())
			{
			long him[] = new long[1];
			// XLROpen returns the handle through a one-element array.
			XLRPeer.XLROpen( ixlr+1, him); handle[ixlr] = him[0];

			dox_xlrinfo.setActive1( true, ixlr);

			updateDeviceStatus( ixlr, true);
			if( !DevStatus.SystemReady)
				{
				ErrLog.postError( Frase.format( mesgNotReady,
					new Frase( Integer.toString( ixlr+1))));
				// Any state of -1 leaves play, record and stop disabled for the life of the
				// dialog.
				state = -1;
				}

			//- Capacity and range must be same for subsequent device
			if( ixlr > 0)
				{
				// Because DevInfo is shared, device 0 is read again to capture its values before
				// ixlr is read back for the comparison.
				updateDeviceStatus( 0, true);
				int FirstBaseRange = DevInfo.BaseRange;
				int FirstTotalCapacity = DevInfo.TotalCapacity;
				updateDeviceStatus( ixlr, true);
				if( FirstBaseRange != DevInfo.BaseRange)
					{
					ErrLog.postError( mesgBaseRange);
					state = -1;
					}
				if( FirstTotalCapacity != DevInfo.TotalCapacity)
					{
					ErrLog.postError( mesgTotalCapacity);
					state = -1;
					}
				}
			}
		}
	catch( XLRException e)
		{
		// A failed open or read marks the dialog unusable but continues with the remaining slots.
		state = -1;
		postError( e);
		}
	}

//- Select device zero for GUI
xlrinfo = 0;
// After the loop, DevInfo holds the last device read; re-reading device 0 makes the GUI, the
// BaseRange check below and updateRecordStatus's capacity use device 0.
updateDeviceStatus( xlrinfo, true);

//- Get frame size
try
	{
	Kpxvidstate vidstate = new Kpxvidstate();
	pxlib.getState( 0,
		  31232
		+ imageobj.getDefineState(),
		vidstate);

	//- Board must handle non-interlaced images
	if( vidstate.vidres.datfields > 1)
		{
		// More than one data field per frame is rejected.
		ErrLog.postError( mesgInterlace);
		state = -1;
		}

	// Frame bytes are width times height samples times a multiplier chosen from pixhint; for
	// example, 640 by 480 with the times-3 branch gives 921600.
	switch( pxlib.getConfModel( imageobj.getUnitID()))
		{
		case 4:
		case 10:
		case 19:
			//- allow for alpha channels
			bufsize = vidstate.vidres.x.datsamples
					* vidstate.vidres.y.datsamples;
			if( vidstate.vidres.dat.pixhint == 36
			||	vidstate.vidres.dat.pixhint == 4)
				bufsize *= 4;
			if( vidstate.vidres.dat.pixhint == 67
			||	vidstate.vidres.dat.pixhint == 3)
				bufsize *= 3;
			if( vidstate.vidres.dat.pixhint == 18
			||	vidstate.vidres.dat.pixhint == 18)
				bufsize *= 2;
			if( vidstate.vidres.dat.pixhint == 28915)
				bufsize *= 2;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
		case 14:
		case 15:
		case 17:
		case 18:
			bufsize = vidstate.vidres.x.datsamples
					* vidstate.vidres.y.datsamples;
			// The low 4 bits of pixmem scale the size before the pixhint multipliers, and 8 header
			// and tail bytes are added; 1024 by 1024 with a scale of 1 and no pixhint match gives
			// 1048584.
			bufsize *= vidstate.vidres.dat.pixmem & 0xf;
			if( vidstate.vidres.dat.pixhint == 36
			||	vidstate.vidres.dat.pixhint == 4)
				bufsize *= 4;
			if( vidstate.vidres.dat.pixhint == 67
			||	vidstate.vidres.dat.pixhint == 3)
				bufsize *= 3;

			bufheadsize = 4;
			buftailsize = 4;
			bufsize += (bufheadsize + buftailsize);

			break;
		default:
			// bufsize stays 0 here, so updateRecordStatus skips its frame count and imagessaved
			// keeps its old value.
			ErrLog.postError( mesgBoard);
			state = -1;
		}

	//- Set for R&D
	ni_bufsize.setVar( new RefIntVar( bufsize));
	// These inputs were created before the size was known, so they are re-pointed to the computed
	// values.
	ni_bufheadsize.setVar( new RefIntVar( bufheadsize));
	ni_buftailsize.setVar( new RefIntVar( buftailsize));

	//- Board buffer space must be able hold frame
	if( DevInfo.BaseRange < bufsize)
		{
		// A device window smaller than one frame cannot hold a captured image.
		ErrLog.postError( mesgBaseRange0);
		state = -1;
		}
	}
catch( JpxerrnoException e)
	{
	ErrLog.post( e);
	state = -1;
	}

//- Allocated Pixel memory to receive images
try { playmembuf = new JpixelMem( 1, bufsize); }
catch( JpxerrnoException e)
	{
	// On failure playmembuf stays null.
	ErrLog.post( e);
	}

// Called before setDisable because the view-only button depends on imagessaved.
updateRecordStatus();
setDisable();

show();
}

//-----------------------------------------------------------------------------
// Transfer device status to GUI.
//-----------------------------------------------------------------------------
private void updateDeviceStatus( int xlrinfo, boolean updateConfig)
{
//- Read device data
if( handle[xlrinfo] != XLRPeer.XLRInvalidHandle())
	{
	// Status is always read; device info and version are read only when updateConfig is true, and
	// chkerr passes false during recording polls. The parameter shadows the xlrinfo field.
	try
		{
		XLRPeer.XLRGetDeviceStatus( handle[xlrinfo], DevStatus);

		if( updateConfig)
			{
			XLRPeer.XLRGetDeviceInfo( handle[xlrinfo], DevInfo);
			XLRPeer.XLRGetVersion( handle[xlrinfo], SoftRev);
			}
		}
	catch( XLRException e)
		{
		postError( e);
		}
	}

//- transfer it to GUI
txt_BoardType.setVar( new RefStringVar( DevInfo.BoardType));

// Widgets are refreshed even when the handle is invalid or a read failed, so they then show
// whatever the shared objects last held.
ni_SerialNum.setVar( new RefIntVar( DevInfo.SerialNum));
ni_NumDrives.setVar( new RefIntVar( DevInfo.NumDrives));
ni_NumBuses.setVar( new RefIntVar( DevInfo.NumBuses));
ni_TotalCapacity.setVar( new RefIntVar( DevInfo.TotalCapacity));
ni_MaxBandwidth.setVar( new RefIntVar( DevInfo.MaxBandwidth));

ni_PciBus.setVar( new RefIntVar( DevInfo.PciBus));
ni_PciSlot.setVar( new RefIntVar( DevInfo.PciSlot));
ni_BaseAddr.setVar( new RefIntVar( DevInfo.BaseAddr));
ni_BaseRange.setVar( new RefIntVar( DevInfo.BaseRange));

on_SystemReady.setVar( new RefIntVar( DevStatus.SystemReady ? 1 : 0));
on_BootmonReady.setVar( new RefIntVar( DevStatus.BootmonReady ? 1 : 0));
on_Recording.setVar( new RefIntVar( DevStatus.Recording ? 1 : 0));
on_FifoActive.setVar( new RefIntVar( DevStatus.FifoActive ? 1 : 0));
on_DriveFail.setVar( new RefIntVar( DevStatus.DriveFail ? 1 : 0));
on_SysError.setVar( new RefIntVar( DevStatus.SysError ? 1 : 0));
on_CtlrError.setVar( new RefIntVar( DevStatus.CtlrError ? 1 : 0));
on_FifoFull.setVar( new RefIntVar( DevStatus.FifoFull ? 1 : 0));

txt_ApiVersion.setVar( new RefStringVar( SoftRev.ApiVersion));
txt_ApiDateCode.setVar( new RefStringVar( SoftRev.ApiDateCode));
txt_FirmwareVersion.setVar( new RefStringVar( SoftRev.FirmwareVersion));
txt_FirmDateCode.setVar( new RefStringVar( SoftRev.FirmDateCode));
txt_MonitorVersion.setVar( new RefStringVar( SoftRev.MonitorVersion));
txt_XbarVersion.setVar( new RefStringVar( SoftRev.XbarVersion));
txt_AtaVersion.setVar( new RefStringVar( SoftRev.AtaVersion));
txt_UAtaVersion.setVar( new RefStringVar( SoftRev.UAtaVersion));
}

//-----------------------------------------------------------------------------
// Transfer record status to GUI.
//-----------------------------------------------------------------------------
private void updateRecordStatus()
{
//- Get Device Info
long RecordLength = 0;
// Casting to long before multiplying keeps the product from overflowing: 1,000,000 pages times
// 4096 times 2 units gives 8,192,000,000 bytes.
long TotalSpace = (long)DevInfo.TotalCapacity
				* 4096
				* imageobj.getVideoControlUnitCount();

//- Read Device Length.
// High word is read again to make sure HI & LO belong together
if( handle[0] != XLRPeer.XLRInvalidHandle())
	{
	try
		{
		int a1;
		int a2;
		// Up to 100 tries of a high, low, high read; a match means no carry crossed between the
		// two words. If every try mismatches, RecordLength stays 0.
		for( int ihiloss=0; ihiloss != 100; ihiloss++)
			{
			a1 = XLRPeer.XLRGetLengthHigh( handle[0]);
			a2 = XLRPeer.XLRGetLengthLow( handle[0]);
			if( a1 == XLRPeer.XLRGetLengthHigh( handle[0]))
				{
				// The low word is masked so its sign bit does not spread into the high word; a1 =
				// 1 and a2 = -1 give 0x1FFFFFFFF.
				RecordLength = ((long)a1) << 32 | ((long)a2 & 0xffffffffL);
				break;
				}
			}
		}
	catch( XLRException e)
		{
		postError( e);
		}
	}

//- Compute current images saved
if( bufsize != 0)
	{
	// With RecordLength 10,485,840 and bufsize 1,048,584, the division gives 10, and one is then
	// subtracted, giving 9 and never going below 0.
	imagessaved = (int)(RecordLength / bufsize);
	imagessaved = Math.max( 0, imagessaved - 1);
	}

//- Update remaining Q points
ni_diskspace.setVar( new RefLongVar( TotalSpace));
// The length read from device 0 is scaled by the unit count, as if every device holds the same
// amount, to get the used space.
RecordLength *= imageobj.getVideoControlUnitCount();
ni_freespace.setVar( new RefLongVar( TotalSpace - RecordLength));
ni_saved.setVar( new RefIntVar( imagessaved));

//- Set limits for this buffer range
ni_playseqstart.setConstraints(
	new MoiConstraintLong( 0, Math.max( 0, imagessaved-1)));

// With no saved images the range collapses to 0..0.
ni_playseqend.setConstraints(
	new MoiConstraintLong( 0, Math.max( 0, imagessaved-1)));

ni_playbuffer.setConstraints(
	new MoiConstraintLong( 0, Math.max( 0, imagessaved-1), imagessaved));

//- Set useful end point
parms.playseqend = Math.max( 0, imagessaved-1);
// The end point is reset to the last saved image on every call, replacing any end the user
// entered; chkerr calls this during recording.
ni_playseqend.setVar( new RefIntVar( parms.playseqend));
}

//-----------------------------------------------------------------------------
// Display XLR Exception.
//-----------------------------------------------------------------------------
private void postError( XLRException e)
{
// Joins the exception text with the native function name stored in e.func.
Frase out = new Frase( e.getMessage() + ErrLog.colon
	+ e.func + ErrLog.period);
ErrLog.postError( out);
}

//-----------------------------------------------------------------------------
// Clean up when window closed.
//-----------------------------------------------------------------------------
public void dispose()
{
// Holds the same lock as muiAction, so closing cannot interleave with a start or stop being
// handled.
synchronized( this)
	{
	//- Close XLR
	if( handle != null)
		{
		// Play stops first: stopPlay joins the thread, so no frame read is running when the
		// handles close.
		stopPlay();
		// Unlives the video and sends a stop to every open device, whether or not recording was
		// active.
		stopCapture();
		for( int ixlr=0; ixlr<handle.length; ixlr++)
			{
			//- Open normally
			if( handle[ixlr] != XLRPeer.XLRInvalidHandle())
				{
				// Marking each handle invalid after closing it lets finalize skip handles that
				// dispose already closed.
				XLRPeer.XLRClose( handle[ixlr]);
				handle[ixlr] = XLRPeer.XLRInvalidHandle();
				}
			}
		}

	//- Deallocated pixel memory
	if( playmembuf != null)
		{
		// Frees the buffer that setBuffer reads into.
		playmembuf.free();
		}
	}

//- Save parameters
PIXCIConduantXLRParms.setKeeper( parms);

// Parameters were saved first so the toggles, record mode and play range persist into the next
// dialog.
super.dispose();
}

//-----------------------------------------------------------------------------
// Clean up.
//-----------------------------------------------------------------------------
protected void finalize()
throws Throwable
{
// Repeats dispose's device cleanup without the lock and without saving parameters.
if( handle != null)
	{
	stopPlay();
	stopCapture();
	for( int ixlr=0; ixlr<handle.length; ixlr++)
		{
		//- Open normally
		if( handle[ixlr] != XLRPeer.XLRInvalidHandle())
			{
			XLRPeer.XLRClose( handle[ixlr]);
			handle[ixlr] = XLRPeer.XLRInvalidHandle();
			}
		}
	}
if( playmembuf != null)
	playmembuf.free();
super.finalize();
}

//-----------------------------------------------------------------------------
// Update Disable/Enable/Selected button state.
//-----------------------------------------------------------------------------
private void setDisable()
{
// The view-only viewer needs at least one saved image and an idle state.
btn_viewerro.setEnabled( (imagessaved > 0) && (state == 0));
btn_viewerrw.setEnabled( false);
// Play and record each stay enabled while idle or during their own activity; a state of -1
// disables both.
btn_play.setEnabled( (state == 0) || (state == 'p'));
btn_record.setEnabled( (state == 0) || (state == 'r'));
// Stop is enabled while idle as well and is highlighted only in the idle state.
btn_std.setEnabled( MuiStdBtn.STOP,
	(state == 'p') || (state == 'r') || (state == 0));
btn_play.setForeground( (state == 'p')
	? MuiStyle1.activityhighlightColor
	: MuiStyle1.foreColor);
btn_record.setForeground( (state == 'r')
	? MuiStyle1.activityhighlightColor
	: MuiStyle1.foreColor);
btn_std.setForeground1( MuiStdBtn.STOP, (state == 0)
	? MuiStyle1.activityhighlightColor
	: MuiStyle1.foreColor);
}

//-----------------------------------------------------------------------------
// Access values from GUI.
//-----------------------------------------------------------------------------
private void getMuiInput()
{
// Copies every widget back into the fields and parms; it runs for any MuiInput event, so parms
// always matches the screen before the action is handled.
xlrinfo = dox_xlrinfo.getTheVar().get();

parms.infoupdates = on_infoupdates.getTheVar().get();
parms.recordstatusupdates = on_recordstatusupdates.getTheVar().get();

parms.recordmode = dox_recordmode.getTheVar().get();
parms.playseqrepeat = on_playseqrepeat.getTheVar().get();

imagessaved = ((RefIntVar) ni_saved.getTheVar()).get();
parms.playseqstart = ((RefIntVar) ni_playseqstart.getTheVar()).get();
parms.playseqend = ((RefIntVar) ni_playseqend.getTheVar()).get();
parms.playseqperiod = ((RefDblVar) ni_playseqperiod.getTheVar()).get();
playbuffer = ((RefIntVar) ni_playbuffer.getTheVar()).get();
bufsize = ((RefIntVar) ni_bufsize.getTheVar()).get();
bufheadsize = ((RefIntVar) ni_bufheadsize.getTheVar()).get();
buftailsize = ((RefIntVar) ni_buftailsize.getTheVar()).get();
}

//-----------------------------------------------------------------------------
// Check user actions.
//-----------------------------------------------------------------------------
public void muiAction( Object source, Object arg)
{
// Lock shared with dispose and with the STOP branch below.
synchronized( this)
	{
	//- GUI input variables updated
	if( source instanceof MuiInput) getMuiInput();

	//- Update status
	if( source.equals( dox_xlrinfo))
		{
		updateDeviceStatus( xlrinfo, true);
		return;
		}

	//- User manual buffer selection
	if( source == ni_playbuffer)
		{
		// Shows the chosen frame at once, whether or not playback is running.
		setBuffer( playbuffer);
		return;
		}

	//- Start Play
	if( source.equals( btn_play))
		{
		// Both actions require XxapIpr.isPlusMode(true) and an idle state.
		if( !XxapIpr.isPlusMode( true))
			return;
		if( state != 0)
			return;

		startPlay();
		}

	//- Start Capture
	if( source.equals( btn_record))
		{
		if( !XxapIpr.isPlusMode( true))
			return;
		if( state != 0)
			return;

		startCapture();
		}
	}

//- Stop or Close was selected
if( source.equals( btn_std) && (arg instanceof Integer))
	{
	// Handled outside the first lock: STOP takes the lock again itself, and CANCEL calls dispose,
	// which takes it on its own.
	switch( (Integer) arg)
		{
		case MuiStdBtn.STOP:	// stop
			synchronized( this)
				{
				stopCapture();
				stopPlay();
				}
			break;

		case MuiStdBtn.CANCEL:		// close
			dispose();
			break;

		default:
			break;
		}
 	}
}

//-----------------------------------------------------------------------------
// Start capture.
//-----------------------------------------------------------------------------
private void startCapture()
{
//- State Resevered
state = 'r';
// The state is set before live video is touched, so the buttons reflect recording even if
// reserving video fails below.
setDisable();

//- Pause live
imagevorker.getVideoControl().goUnLive( false);

//- Reserve live
livetoken = imagevorker.setCustomVideoControl(
	new KVideoControl( this, pxlib, imageobj, imagevorker, false));
// A null token means another feature controls the video, so no device is started.
if( livetoken == null)
	{
	ErrLog.postError( mesgInUse);
	return;
	}

//- Add grace time
try { Thread.sleep( 100); } catch( InterruptedException e) {}

// Each device is told to append or to erase and record before live capture is directed to its
// memory.
try
	{
	//- Start recording on each device
	for( int ixlr=0; ixlr<imageobj.getVideoControlUnitCount(); ixlr++)
		{
		if( parms.recordmode == 97)
			{
			XLRPeer.XLRAppend( handle[ixlr]);
			}
		else
			{
			XLRPeer.XLRRecord( handle[ixlr],
				false,	// EReverse
				1);		// TrackEnable
			}
		}

	Kpxvidstate livestate = new Kpxvidstate();
	// Reads the live video state that each unit's copy is signed from.
	pxlib.getState( 0, 31232
		+ imageobj.getDefineState(),
		livestate);

	//- Create physical address list
	Kpxvidphys livephys[] = new Kpxvidphys[16];

	//- Set list mask
	int livephysmask = imageobj.getVideoControlMap();

	//- Drive each units specified
	int idev = 0;
	// Up to 16 unit slots; idev advances only on set mask bits, so the n-th set bit maps to
	// handle[n]. Mask 0b101 sends unit 0 to handle[0] and unit 2 to handle[1]. Every slot gets an
	// object even when unused.
	for( int iunit = 0; iunit < 16; iunit++)
		{
		livephys[iunit] = new Kpxvidphys();
		if( (livephysmask & (0x01 << iunit)) == 0)
			continue;

		XLRPeer.XLRGetBaseAddr( handle[idev]);
		// Both start addresses of the unit are set to the device's base address.
		livephys[iunit].startadrs[0][0] = XLRPeer.XLRGetBaseAddr( handle[idev]);
		livephys[iunit].startadrs[1][0] = XLRPeer.XLRGetBaseAddr( handle[idev]);
		livestate.vidphys = livephys[iunit];
		pxlib.signStateCopy( 0, 0, livestate,
			112,
			115);

		//- Move to next device
		idev++;
		}

	//- Start Live on using the physical addresses.
	pxlib.setLivePhys(
		livephysmask,
		0,
		31232
			+ imageobj.getDefineState(),
		null,				// physexcl
		livephys);			// physincl

	}
catch( XLRException e) {
	postError( e);
	}
catch( JpxerrnoException e) {
	ErrLog.post( e);
	}
}

//-----------------------------------------------------------------------------
// Stop capture.
//-----------------------------------------------------------------------------
private void stopCapture()
{
//- Stop jview live
try
	{
	// Unlives every unit in the video map.
	pxlib.setUnLive(
		imageobj.getVideoControlMap(),
		0,								// unupdate
		31232
			+ imageobj.getDefineState(),	// unstate
		null);							// unexclude
	}
catch( JpxerrnoException e)
	{
	ErrLog.post( e);
	}

//- Allow for flush
try { Thread.sleep( 100); } catch( InterruptedException e) {}

//- Stop recording device
try
	{
	// A stop is sent to every open handle.
	for( int ixlr=0; ixlr<handle.length; ixlr++)
		{
		//- Stop command to all
		if( handle[ixlr] != XLRPeer.XLRInvalidHandle())
			XLRPeer.XLRStop( handle[ixlr]);
		}
	}
catch( XLRException e)
	{
	postError( e);
	}

//- Restore live
if( livetoken != null)
	{
	// Hands video control back to the default, using the token from startCapture.
	imagevorker.setDefaultVideoControl( livetoken);
	livetoken = null;
	}

//- Update current displayed (probably incorrect image)
imageobj.notifyImageObjUpdate( new ImageObjEvent( 0x00000002,
	imagevorker.getCurrentBuffer(),
	imagevorker.getCurrentBuffer()),
	0x00000002);

//- State Back to normal
state = 0;
// After returning to idle, the record status is refreshed so the frame count, play limits and
// viewer button reflect the new recording.
setDisable();
updateRecordStatus();
updateDeviceStatus( xlrinfo, true);
}

//-----------------------------------------------------------------------------
// PXLIB Videocontrol extension to monitor
// saving progress & device status.
//-----------------------------------------------------------------------------
static class VideoControl
extends PXLIBVideoControl
{
/**
 * Same polling as KVideoControl: after the base error check, chkerr refreshes the record status
 * and a light device status when the parms toggles are on.
 */
private final PIXCIConduantXLRDialog dialog;

//-------------------------------------------------------------------------
// Constructor.
//-------------------------------------------------------------------------
public VideoControl( PIXCIConduantXLRDialog dialog_, Kpxlib pxlib_,
	VideoImageObj imageobj_,
	ImageVorkerVideo imagevorker_,
	boolean verbose_)
{
super( pxlib_, imageobj_, imagevorker_, verbose_);
dialog = dialog_;
}

//-------------------------------------------------------------------------
// Check errors and update devices info as requested.
//-------------------------------------------------------------------------
protected void chkerr()
{
//- Check PXLIB error condition
super.chkerr();

//- Update record status if requested
if( dialog.parms.recordstatusupdates != 0)
	dialog.updateRecordStatus();
	
//- Update device status if requested
if( dialog.parms.infoupdates != 0)
	dialog.updateDeviceStatus( dialog.xlrinfo, false);
}
}

//-----------------------------------------------------------------------------
// PXLIB Videocontrol extension to monitor
// saving progress & device status.
//-----------------------------------------------------------------------------
static class KVideoControl
extends PXLIBVideoControl
{
/**
 * The instance installed by startCapture; its chkerr refreshes the dialog's record and device
 * status when parms.recordstatusupdates or parms.infoupdates is nonzero.
 */
private final PIXCIConduantXLRDialog dialog;

//-------------------------------------------------------------------------
// Constructor.
//-------------------------------------------------------------------------
public KVideoControl( PIXCIConduantXLRDialog dialog_, Kpxlib pxlib_,
	VideoImageObj imageobj_,
	ImageVorkerVideo imagevorker_,
	boolean verbose_)
{
super( pxlib_, imageobj_, imagevorker_, verbose_);
dialog = dialog_;
}

//-------------------------------------------------------------------------
// Check errors and update devices info as requested.
//-------------------------------------------------------------------------
protected void chkerr()
{
//- Check PXLIB error condition
super.chkerr();

//- Update record status if requested
if( dialog.parms.recordstatusupdates != 0)
	dialog.updateRecordStatus();

//- Update device status if requested
if( dialog.parms.infoupdates != 0)
	dialog.updateDeviceStatus( dialog.xlrinfo, false);
}
}

//-----------------------------------------------------------------------------
// Start play sequence.
//-----------------------------------------------------------------------------
private void startPlay()
{
//- Thread exists and running
if( playthrd != null && playthrd.isAlive())
	return;

//- Say we are playing
state = 'p';
// Buttons are switched to the playing state before live video is paused.
setDisable();

//- Pause live
imagevorker.getVideoControl().goUnLive( false);

//- Start thread
playthrdflag.set( 0);
// The flag is cleared before the start, so a 1 left by an earlier stop cannot end the new thread
// at once.
playthrd = new Play( this);
// Daemon, so a running playback does not keep the JVM alive.
playthrd.setDaemon( true);
playthrd.start();
}

//-----------------------------------------------------------------------------
// Stop play sequence.
//-----------------------------------------------------------------------------
private void stopPlay()
{
//- Stop thread
if( playthrd != null && playthrd != Thread.currentThread())
	{
	// The flag ends the loop, interrupt cuts short the frame-period sleep, and join waits for the
	// exit; the join is skipped when Play calls this itself, since a thread waiting on itself
	// would never return.
	try
		{
		playthrdflag.set( 1);
		playthrd.interrupt();
		playthrd.join();
		}
	catch( InterruptedException e)
		{
		}
	playthrd = null;
	}

//- State Back to normal
state = 0;
// The state is reset even if no thread was running, as dispose and Stop rely on this.
setDisable();
}

//-----------------------------------------------------------------------------
// Run sequence play.
//-----------------------------------------------------------------------------
static class Play
extends Thread
{
/**
 * The dialog whose fields this thread reads and advances.
 */
private final PIXCIConduantXLRDialog dialog;

//-------------------------------------------------------------------------
// Constructor.
//-------------------------------------------------------------------------
public Play( PIXCIConduantXLRDialog dialog)
{
// Runs in the daemon thread group under a name built from the software name.
super( MuiSystem.theDaemonThreadGroup,
null,
XXAP.getSoftN() + "-PIXCIConduantXLRPlay");
this.dialog = dialog;
}

//-------------------------------------------------------------------------
// Iterate through buffers.
//-------------------------------------------------------------------------
public void run()
{
// Priority 4, but never below the minimum.
Thread.currentThread().setPriority(
Math.max( Thread.MIN_PRIORITY, 4));

//- Set for beginning of sequence
dialog.playbuffer = dialog.parms.playseqstart;
// Playback always begins at the start of the range.
dialog.ni_playbuffer.setVar( new RefIntVar( dialog.playbuffer));

//- Loop until done
while( dialog.playthrdflag.get() == 0)
	{
	//-------------------------------------------------------------------------
	// Show current image & wait
	//-------------------------------------------------------------------------
	//- Transfer image to PXLIB for display
	dialog.setBuffer( dialog.playbuffer);

	//- Sleep until next image display
	try { Thread.sleep( (int) dialog.parms.playseqperiod); }
	catch( InterruptedException e)
		{ }

	//-------------------------------------------------------------------------
	// Proceed to next image
	//-------------------------------------------------------------------------
	//- Proceed to next image
	if( dialog.playbuffer == dialog.parms.playseqend)
		{
		// At the end frame, playback either stops through stopPlay, which skips the join because
		// it runs on this thread, or wraps to the start when repeat is on.
		if( dialog.parms.playseqrepeat == 0)
			{
			dialog.stopPlay();
			return;
			}
		dialog.playbuffer = dialog.parms.playseqstart;
		dialog.ni_playbuffer.setVar(
			new RefIntVar( dialog.playbuffer));
		}
	else
		{
		//- Increment image counter
		if( dialog.parms.playseqend >= dialog.parms.playseqstart)
			dialog.playbuffer++;
		else
			dialog.playbuffer--;

		//- Limit buffer
		if( dialog.playbuffer > Math.max(
			dialog.parms.playseqstart,
			dialog.parms.playseqend))
			dialog.playbuffer = Math.min(
				dialog.parms.playseqstart,
				dialog.parms.playseqend);
		// Direction follows the order of start and end: start 5 and end 2 play 5, 4, 3, 2. A value
		// outside the range wraps to the opposite end; if the user sets 20 while the range is 2..5
		// ascending, 21 is reset to 2.
		if( dialog.playbuffer < Math.min(
			dialog.parms.playseqstart,
			dialog.parms.playseqend))
			dialog.playbuffer = Math.max(
				dialog.parms.playseqstart,
				dialog.parms.playseqend);

		// Publishes the new index to the Current Image input.
		dialog.ni_playbuffer.setVar(
			new RefIntVar( dialog.playbuffer));
		}
	}
}

}

//-----------------------------------------------------------------------------
// Transfer the buffer to live display buffer.
//-----------------------------------------------------------------------------
private void setBuffer( int buffer)
{
// Frame n begins n*bufsize bytes into each device's recording.
try
	{
	//- Read buffer into RAM
	long ram = playmembuf.getAdrs();
	// With bufsize 1048584 and buffer 3, the offset is 3145752; it is split into high and low
	// 32-bit words for the read.
	long ofs = ((long)bufsize) * buffer;
		
	//- Drive each units specified
	int idev = 0;
	int livephysmask = imageobj.getVideoControlMap();
	// Uses the same mask-to-handle mapping as startCapture. Each device's frame is read into the
	// one RAM buffer and written to its unit's capture buffer one past the current buffer, before
	// the next device reuses the RAM.
	for( int iunit = 0; iunit < 16; iunit++)
		{
		if( (livephysmask & (0x01 << iunit)) == 0)
			continue;

		//- Access each device
		XLRPeer.XLRRead2( handle[idev],
			(int)ram,								// dest
			(int)(0xffffffff & (ofs >> 32)),		// src offset bits 63..32
			(int)(0xffffffff & ofs),				// src offset bits 31..00
			bufsize);
			
		//- Set for next device
		idev++;
			
		//- Transfer this unit bytes to PIXCI board, do not display.
		pxlib.writebuffer( ram,							// source
			(0x00000001 << iunit), 						// leftunitmask
			31232 + imageobj.getDefineState(),	// leftstate
			pxlib.getConfModel(iunit),			// model
			imagevorker.getCurrentBuffer() + 1, // capbuffer
			bufsize,						 			// bufferbytes
			0);											// starty
		}
	}
catch( XLRException e) {
	// Errors end the transfer early, but the finally block still redisplays.
	postError( e);
	}
catch( JpxerrnoException e) {
	ErrLog.post( e);
	}

//- Display current buffer
finally
	{
	// Always runs, so the display refreshes even after a failed read or write.
	imageobj.notifyImageObjUpdate( new ImageObjEvent( 0x00000002,
		imagevorker.getCurrentBuffer(),
		imagevorker.getCurrentBuffer()),
		0x00000001);
	}
}

} // end class PIXCIConduantXLRDialog
