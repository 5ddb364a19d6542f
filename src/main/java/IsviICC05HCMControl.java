/*
 * Builds a control panel for a camera driven by text commands over RS-232, and keeps a camera
 * state object, its widgets and the camera in step. User edits arrive in muiAction, which copies
 * widget values into the state through getMuiInput before passing the action to the base class.
 * setMuiInput, setMuiDisable and the constraint methods push the state back onto the widgets.
 * camUploadState sends only the fields that differ from the prior state, and camDownloadState
 * rebuilds the state by reading registers. Gains pass through a 320-entry table that maps indices
 * to register codes and gain factors, and all traffic goes through send and query, which retry
 * send1 and query1.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * The control panel for ISVI cameras using the ICC05-HCM controller.
 *
 */
class IsviICC05HCMControl extends CameraControlRS232 {

/**
 * Tabbed container for the five cards built in the constructor. Its current card name is compared
 * against "Port" to decide whether flp_panexp shows the exposure box.
 */
MuiCard			card;
/**
 * Shows an empty panel when false and the Exposure & Rate box when true. setMuiDisable sets it to
 * true on every card except Port.
 */
MuiFlip			flp_panexp;

/**
 * Shows the string returned by the VER query in camDownloadID. getMuiInput never copies it back
 * into the state.
 */
MuiTextInput	txt_version;

/**
 * When this is nonzero in the state, muiAction reads the register as soon as an address is
 * entered. on_autoRiteReg works the same way for writes, firing as soon as data is entered, so no
 * button press is needed.
 */
MuiOnInput		on_autoReadReg;
MuiOnInput		on_autoRiteReg;

/**
 * Scratch fields bound to fresh variables rather than to the state, so raw register access never
 * changes the camera settings. muiAction returns early for them unless a read or write is
 * triggered.
 */
MuiNumInput		ni_rawadrs;
MuiNumInput		ni_rawdata;
MuiNumInput[]	ni_rgbGain			=new MuiNumInput[3];
MuiNumInput		ni_gangGain;
MuiNumInput		ni_globalGain;
MuiNumInput		ni_digitalGain;

MuiListInput	lst_trigSource;
MuiListInput	lst_videoMode;

MuiNumInput		ni_shutter;

MuiButton		btn_rawread;
MuiButton		btn_rawwrite;

String					cameraModel;
SerialControl			rs232;

/**
 * Highest gain index. Indices 0 to 319 form five segments of 64 in indexToCode9J001, so the table
 * has 320 entries.
 */
int				MAXGAININDEX	=319;
/**
 * Replaced by the full table in the constructor. This must happen before any gain input is built,
 * because their limits read gainlist[0] (1.0) and the last entry (31.75).
 */
double[]		gainlist		=new double[0];

public IsviICC05HCMControl(MuiInputee inputee, IsviICC05HCMState state, SerialControlParms initUi,
	String title, String model, SerialControl sc, String helptext, int flags)
{
	super(inputee,state,title,initUi,14527,"",sc);
	this.cameraModel=model;
	this.rs232=sc;
	// The serial settings are forced here, overwriting whatever the caller put in initUi. Only
	// then are they handed to pck_rs232parm.
	initUi.baud=9600;
	initUi.bits=8;
	initUi.parity=110;
	initUi.stopbits=10;
	initUi.flow=0;
	
	pck_rs232parm.setParms(initUi);
	
	// Adjusted for the model before any widget reads a state field.
	state.fixForModel(cameraModel);
	
	int j;
	// Each entry is the gain factor of the register code for that index, worked out through
	// codeToGain9J001. For example, index 0 gives code 0x1040 and gain 1.0, index 64 gives 0x1840
	// and 2.0, and index 319 gives 0x1DFF and 31.75.
	gainlist=new double[MAXGAININDEX+1];
	for (j=0;j<gainlist.length;j++)
		gainlist[j]=indexToGain9J001(j);
	
	MoiFrases frases=new MoiFrases(this.getClass());
	
	final String seeManual ="See the ISVI camera's manual for more information.";
	String panelmode	="Adjustment of the camera's operating mode.";
	String panelstat	="Status, as reported by the camera.";
	String panelident	="Identification, as reported by the camera.";
	
	//-------------- info
	txt_version=new MuiTextInput(this,frases,"Version",null,new RefStringVar(state.version),new MoiStrTextHex(1,97),MuiStyle.intWidth,false,3);
	txt_version.setTip(frases,panelstat+"  "+seeManual);

	//-------------- gain
	for (j=0;j<3;j++) {
		String[] rgb={"Red","Green","Blue"};
		// Colour gains are limited to the table's end values, 1.0 to 31.75, and the step buttons
		// are given the table itself. setStateConstraints reconciles the gang gain when one of
		// these is the changed input.
		ni_rgbGain[j]=new MuiNumInput(this,frases,rgb[j]+" Gain",null,new RefDblVar(state.rgbGain[j]),new MoiConstraintDbl(gainlist[0],gainlist[gainlist.length-1]),new MoiStrDbl(102,1,MuiStyle.intWidth),new MoiIncDecDblList(gainlist),MuiStyle.intWidth,-1069481984);
		ni_rgbGain[j].setTip(frases,panelmode+"  "+seeManual);
		ni_rgbGain[j].setUnits(frases,"x");
	}
	// Uses the same range and step list as the colour gains. camUploadState does not send it;
	// setStateConstraints only keeps it consistent with the colour gains.
	ni_gangGain=new MuiNumInput(this,frases,"Gang Gain",null,new RefDblVar(state.gangGain),new MoiConstraintDbl(gainlist[0],gainlist[gainlist.length-1]),new MoiStrDbl(102,1,MuiStyle.intWidth),new MoiIncDecDblList(gainlist),MuiStyle.intWidth,-732889088);
	ni_gangGain.setTip(frases,panelmode+"  "+seeManual);
	ni_gangGain.setUnits(frases,"x");

	ni_globalGain=new MuiNumInput(this,frases,"Global Gain",null,new RefIntVar(state.globalGain),new MoiConstraintLong(0,65535,'i'),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
	ni_globalGain.setTip(frases,panelmode+"  "+seeManual);
	
	// The item values 99 (Live) and 115 (Trigger) are the codes every other method compares
	// videoMode against.
	lst_videoMode=new MuiListInput(this,new RefIntVar(state.videoMode),frases,"Video Mode",MuiStyle.intWidth,true,0);
	lst_videoMode.addItem(frases,"Live",99);
	lst_videoMode.addItem(frases,"Trigger",115);
	lst_videoMode.fixVar();
	lst_videoMode.setTip(frases,panelmode+"  "+seeManual);

	lst_trigSource=new MuiListInput(this,new RefIntVar(state.trigSource),frases,"Trigger Source",MuiStyle.intWidth,true,0);
	// Only one source is offered, and setMuiDisable enables this list only while videoMode is 115.
	lst_trigSource.addItem(frases,"CC1",105);
	lst_trigSource.fixVar();
	lst_trigSource.setTip(frases,panelmode+"  "+seeManual);
	
	//-------------- raw
	btn_rawread=new MuiButton(this,frases,"Read Register",MuiStyle.intWidth,32832);
	btn_rawwrite=new MuiButton(this,frases,"Write Register",MuiStyle.intWidth,32832);
	
	// Addresses run from 0 to 0xFFFF, shown in hex, constrained with a modulus of 2 and stepped by
	// 2. Data also runs from 0 to 0xFFFF, matching the two bytes a WD command carries.
	ni_rawadrs=new MuiNumInput(this,frases,"Register Adrs",null,new RefIntVar(0),new MoiConstraintLongMod(0,0xffff,2),new MoiStrLong(16,0xffff,true),new MoiIncDecLong(2),MuiStyle.intWidth,-1069481984);
	ni_rawdata=new MuiNumInput(this,frases,"Register Data",null,new RefIntVar(0),new MoiConstraintLong(0,0xffff),new MoiStrLong(16,0xffff,true),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
	
	on_autoReadReg=new MuiOnInput(this,new RefIntVar(state.autoReadReg),-1,1,frases,"Auto Read upon Adrs Entry",true,true,48);	
	on_autoRiteReg=new MuiOnInput(this,new RefIntVar(state.autoRiteReg),-1,1,frases,"Auto Write upon Data Entry",true,true,48);	

	
	//-------------- timing
	ni_shutter=new MuiNumInput(this,frases,"Shutter",null,new RefIntVar(state.shutter),new MoiConstraintLong(0,0x00ffffff,'g'),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
	ni_shutter.setUnits(frases,"DN");
	ni_shutter.setTip(frases,panelmode+"  "+seeManual);

	//-------------- debug
	btn_reset=new MuiButton(this,frases,"Reset Camera",MuiStyle.intWidth,64);
	btn_reset.setTip(frases,panelmode+"  "+seeManual);

	//-------------- digital gain
	ni_digitalGain=new MuiNumInput(this,frases,"Digital Gain",null,new RefIntVar(state.digitalGain),new MoiConstraintLong(0,7),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
	ni_digitalGain.setUnits(frases,"x");
	ni_digitalGain.setTip(frases,panelmode+"  "+seeManual);

	//----------------port
	getMuiInput(state,null);
	setStateConstraints(null,state);
	setMuiConstraints(null,state);
	
	MuiPanel subpan;
	subpan=new MuiPanel(new GridBagLayout());
	// The port card holds only controls inherited from the base class.
	AwtX.gridBagAdd(subpan,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
	AwtX.gridBagAdd(subpan,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
	AwtX.gridBagAdd(subpan,0,-1,1,1,GridBagConstraints.EAST,ni_timeout);
	AwtX.gridBagAdd(subpan,0,-1,1,1,GridBagConstraints.EAST,ni_retries);
	AwtX.gridBagAdd(subpan,0,-1,1,1,GridBagConstraints.EAST,ni_throttle);
	AwtX.gridBagAdd(subpan,0,-1,1,1,GridBagConstraints.EAST,lst_logging);
	AwtX.gridBagAdd(subpan,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));
	
	//----------------exposure & rate
	MuiPanel pan_timing=new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_timing,0,-1, 2,1, 1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_shutter,new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_timing,0,-1, 2,1, 1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_shutter.getScrollPot(),new Insets(0,0,0,0));
	
	//----------------gain
	MuiPanel pan_gain=new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_gain,0,-1, 2,1,     1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_rgbGain[0]);
	AwtX.gridBagAdd(pan_gain,0,-1, 2,1,     1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_rgbGain[1]);
	AwtX.gridBagAdd(pan_gain,0,-1, 2,1,     1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_rgbGain[2]);
	AwtX.gridBagAdd(pan_gain,0,-1, 2,1,     1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_gangGain);
	AwtX.gridBagAdd(pan_gain,0,-1, 2,1,     1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gangGain.getScrollPot(),new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_gain,0,-1, 2,1,     1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_digitalGain);
	AwtX.gridBagAdd(pan_gain,0,-1, 2,1,     1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_digitalGain.getScrollPot(),new Insets(0,0,0,0));
	
	//----------------trigger
	MuiPanel pan_trigger=new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_trigger,0,-1, 2,1,     GridBagConstraints.EAST,lst_videoMode);
	AwtX.gridBagAdd(pan_trigger,0,-1, 2,1,     GridBagConstraints.EAST,lst_trigSource);
	AwtX.gridBagAdd(pan_trigger,0,-1, 2,1,     GridBagConstraints.EAST,btn_reset,MuiStyle.getScaledVerticalInsets());
	
	//----------------info
	MuiPanel pan_info=new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_info,0,-1,1,1,GridBagConstraints.EAST,txt_version);

	//----------------raw
	MuiPanel pan_raw=new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_raw,0,-1,1,1,GridBagConstraints.EAST,ni_rawadrs);
	AwtX.gridBagAdd(pan_raw,0,-1,1,1,GridBagConstraints.EAST,ni_rawdata);
	AwtX.gridBagAdd(pan_raw,0,-1,1,1,GridBagConstraints.EAST,btn_rawread,MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(pan_raw,0,-1,1,1,GridBagConstraints.EAST,btn_rawwrite);
	AwtX.gridBagAdd(pan_raw,0,-1,2,1,GridBagConstraints.EAST,on_autoReadReg,MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(pan_raw,0,-1,2,1,GridBagConstraints.EAST,on_autoRiteReg);
	
	//---------------- lay it all out
	card=new MuiCard(this,589824);
	// showAndTell and setMuiDisable refer to cards by the names "Port" and "Gain", so these labels
	// must stay in step with those methods.
	card.addCard(frases,"Port","CamPort",subpan,"Communication");
	card.addCard(frases,"Gain","CamGain",pan_gain,"Gain");
	card.addCard(frases,"Trig","CamTrig",pan_trigger,"Triggering");
	card.addCard(frases,"Info","CamInfo",new MuiScrollPanel(pan_info,0,2),"Information");
	card.addCard(frases,"Regs","CamRegs",pan_raw,"I2C Registers");

	flp_panexp=new MuiFlip();
	flp_panexp.addFlip(false,new MuiPanel());
	flp_panexp.addFlip(true,new MuiBox1(frases,"Exposure & Rate",pan_timing,3407872,0.5));

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.NORTH,card);
	swingAdd(BorderLayout.CENTER,flp_panexp);
	swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,3407872));

	// Callers that pass NOSHOWANDTELL must call showAndTell themselves to open the port.
	if ((flags & NOSHOWANDTELL)==0) showAndTell();
	}

//-----------------------------------------------------------------------------------------------
//	Methods for setting up the control's UI
//-----------------------------------------------------------------------------------------------

/** Used by creator to fire up GUI, or by anyone having a created control that wants to show it */
public void showAndTell()
{
	// Widget enabling is set before the port is opened. Once the channel is open or offline, the
	// panel moves from the Port card to Gain and shows the exposure box. An
	// IllegalArgumentException from the card lookups is ignored.
	setMuiDisable(state);
	rs232open(true);
	try {
		if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
			card.setCard("Gain");
			flp_panexp.setFlip(true);
			}
		}
	catch (IllegalArgumentException iae) {}
}

/** Used to collect state settings for a putSettings call */
protected void harvestCameraSettings(RefString rs, Object params[])
{
// Snapshots the exposure box, then each card from index 1 upward. The loop has no bound; it ends
// only when getCardComponent throws IllegalArgumentException, which is caught.
int j;
	snapSettings(rs,params,flp_panexp);
	try {
		for (j=1;;j++)
			snapSettings(rs,params,card.getCardComponent(j));
		}
	catch (IllegalArgumentException iae) 
		{}
}

//-----------------------------------------------------------------------------------------------
//	Methods for setting up the control's appearance
//-----------------------------------------------------------------------------------------------

/** Apply changes in the state variable to the appearance of the control's GUI */
protected void setMuiDisable(CameraState prop)
{
IsviICC05HCMState camState=(IsviICC05HCMState)prop;
// isopen governs every input below. The trigger source also needs trigger mode (115), so it stays
// disabled in live mode.
boolean isopen=isChannelOpenOrOffline();
	isChannelOpen();

	txt_version.setActive(false,isopen ? 3 : 0);
	ni_rgbGain[0].setActive(isopen,0);
	ni_rgbGain[1].setActive(isopen,0);
	ni_rgbGain[2].setActive(isopen,0);
	ni_gangGain.setActive(isopen,0);
	ni_digitalGain.setActive(isopen,0);
	lst_videoMode.setActive(isopen,0);
	ni_shutter.setActive(isopen,0);
	on_autoReadReg.setActive(isopen,0);
	on_autoRiteReg.setActive(isopen,0);
	ni_rawdata.setActive(isopen,0);
	ni_rawadrs.setActive(isopen,0);
	btn_rawread.setActive(isopen,0);
	btn_rawwrite.setActive(isopen,0);
	
	ni_globalGain.setActive(isopen,0);
	lst_trigSource.setActive(isopen && camState.videoMode==115,0);

	// The exposure box is shown on every card except Port. A failed card lookup leaves the flip
	// unchanged.
	try {flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));}
	catch (IllegalArgumentException iae) {}

	super.setMuiDisable(camState);
}

//-----------------------------------------------------------------------------------------------
//	Methods for setting the appearance of the control's GUI from the state variable
//-----------------------------------------------------------------------------------------------

/** Get variables and compute any variables which result from a local GUI action. */
protected void getMuiInput(CameraState prop, Object source)
{
// Copies each input's variable into the state. version is skipped because it only ever comes from
// the camera.
IsviICC05HCMState camState=(IsviICC05HCMState)prop;

	camState.autoReadReg		=on_autoReadReg.getTheVar().get();
	camState.autoRiteReg		=on_autoRiteReg.getTheVar().get();
	camState.videoMode			=lst_videoMode.getTheVar().get();
	camState.trigSource			=lst_trigSource.getTheVar().get();
	camState.gangGain			=((RefDbl)		ni_gangGain.getTheVar()).get();
	camState.globalGain			=((RefInt)		ni_globalGain.getTheVar()).get();
	camState.digitalGain		=((RefInt)		ni_digitalGain.getTheVar()).get();
	camState.rgbGain[0]			=((RefDbl)		ni_rgbGain[0].getTheVar()).get();
	camState.rgbGain[1]			=((RefDbl)		ni_rgbGain[1].getTheVar()).get();
	camState.rgbGain[2]			=((RefDbl)		ni_rgbGain[2].getTheVar()).get();
	camState.shutter			=((RefInt)		ni_shutter.getTheVar()).get();

	super.getMuiInput(camState,source);
}

/** Apply changes in the state variable to the appearance of this control's GUI */
protected void setMuiInput(CameraState prop)
{
// The reverse of getMuiInput. It also pushes version, the one field that only the camera supplies.
IsviICC05HCMState camState=(IsviICC05HCMState)prop;

	txt_version.updateVar(camState.version);

	on_autoReadReg.updateVar(camState.autoReadReg);
	on_autoRiteReg.updateVar(camState.autoRiteReg);

 	lst_videoMode.updateVar(camState.videoMode);
	ni_shutter.updateVar(camState.shutter);

	ni_gangGain.updateVar(camState.gangGain);
	ni_globalGain.updateVar(camState.globalGain);
	ni_digitalGain.updateVar(camState.digitalGain);
	ni_rgbGain[0].updateVar(camState.rgbGain[0]);
	ni_rgbGain[1].updateVar(camState.rgbGain[1]);
	ni_rgbGain[2].updateVar(camState.rgbGain[2]);
	
 	lst_trigSource.updateVar(camState.trigSource);

	super.setMuiInput(camState);
}

//-----------------------------------------------------------------------------------------------
//	Methods for populating lists and ranges of various controls
//-----------------------------------------------------------------------------------------------

/** Set or adjust variable ranges */
protected void setStateConstraints(Object changed, CameraState prop)
{
IsviICC05HCMState camState=(IsviICC05HCMState)prop;

	// Editing the gang gain passes true to DoubleX.setGangValuesAsMin, while editing a colour gain
	// or a full refresh (changed null) passes false. In both cases the table's first and last
	// gains are given as bounds, and the result replaces gangGain.
	if (changed==ni_gangGain && changed!=null) {
		camState.gangGain=DoubleX.setGangValuesAsMin(camState.gangGain,camState.rgbGain,gainlist[0],gainlist[gainlist.length-1],true);
		}
	if (changed==ni_rgbGain[0] || changed==ni_rgbGain[1] || changed==ni_rgbGain[2] || changed==null) {
		camState.gangGain=DoubleX.setGangValuesAsMin(camState.gangGain,camState.rgbGain,gainlist[0],gainlist[gainlist.length-1],false);
		}

	super.setStateConstraints(changed,camState);
}
/** Apply changes in the state constraints to the appearance of this control's GUI */
protected void setMuiConstraints(Object changed, CameraState prop)
{
IsviICC05HCMState camState=(IsviICC05HCMState)prop;

	if (changed==lst_videoMode || changed==null) {
		// limit the shutter to correspond to the video mode
		int min=0;
		int max;
		switch (camState.videoMode) {
			case 99			: max=0xFFFF; break;
			case 115		:
			default			: max=0x00FFFFFF; break;
			}
		ni_shutter.setConstraintsAndFix(new MoiConstraintLong(min,max,'g'));
		camState.shutter=Math.min(max,Math.max(min,camState.shutter));
		}
		
	super.setMuiConstraints(changed,camState);
}

//-----------------------------------------------------------------------------------------------
//	Methods for communicating commands to the camera
//-----------------------------------------------------------------------------------------------

protected void camReset(boolean hard) throws SerialControlException
{
	// A hard reset sends RESET once through send1, with no retries. It waits for two line feeds
	// for at least 5000 ms, even when the configured timeout is shorter. The null stream makes
	// send1 talk to the port directly.
	if (hard) {
		String cmd="RESET";
		String response="\n\n";
		send1(null,cmd,response,Math.max(state.timeout,5000));
		}
	super.camReset(hard);
}

protected void camDownloadID(CameraState prop) throws SerialControlException
{
IsviICC05HCMState camState=(IsviICC05HCMState)prop;

	// Cleared first so that, if the query throws, the state holds an empty version instead of the
	// previous one.
	camState.version="";
	camState.version=query("VER");

	super.camDownloadID(camState);
}

/**
 * Formats the low byte of x as X followed by two uppercase hex digits. For register 0x3012,
 * hex2(0x3012>>8) gives X30 and hex2(0x3012) gives X12.
 */
private String hex2(long x)
	{return "X"+IntX.toUpperCaseHex((int)(x&0xFFL),2);}
protected int camUploadState(OutputStream os,CameraState prop,CameraState prior) throws SerialControlException
{
IsviICC05HCMState camState=(IsviICC05HCMState)prop;
IsviICC05HCMState lastState=(IsviICC05HCMState)prior;

	// A null prior state makes every block below fire. Otherwise only changed fields are sent.
	if (lastState==null || camState.videoMode!=lastState.videoMode) {
		if (camState.videoMode==99)
			send(os,"OFFCAM","LIVE MODE");
		else
			send(os,"TRIG","TRIGGER MODE");
		}
		
	if (lastState==null || camState.globalGain!=lastState.globalGain || camState.digitalGain!=lastState.digitalGain || 
		camState.rgbGain[0]!=lastState.rgbGain[0] || camState.rgbGain[1]!=lastState.rgbGain[1] || camState.rgbGain[2]!=lastState.rgbGain[2]) {
		// Each colour gain is rounded to a table index, turned into its register code, and
		// combined with the digital gain in bits 12 to 14. For example, red 2.5 gives index 80 and
		// code 0x1850; with digital gain 1, dg is 0x1000 and the command is CRG X18, X50. A
		// globalGain change also triggers this block, although its value is not part of any
		// command.
		int code;
		int dg=camState.digitalGain<<12;
		code=dg | (indexToCode9J001(gainToIndex9J001(camState.rgbGain[0])) & 0xfff);
		send(os,"CRG " + hex2(code>>8) + ", " + hex2(code),"OK");
		code=dg | (indexToCode9J001(gainToIndex9J001(camState.rgbGain[1])) & 0xfff);
		send(os,"CGG " + hex2(code>>8) + ", " + hex2(code),"OK");
		code=dg | (indexToCode9J001(gainToIndex9J001(camState.rgbGain[2])) & 0xfff);
		send(os,"CBG " + hex2(code>>8) + ", " + hex2(code),"OK");
		}
		
	// A video mode change resends the shutter because the two modes use different commands. Live
	// mode writes register 0x3012, so 1000 becomes WD X30, X12, X03, XE8. Trigger mode sends four
	// bytes from high to low, so 100000 becomes S X00, X01, X86, XA0.
	if (lastState==null || camState.shutter!=lastState.shutter || camState.videoMode!=lastState.videoMode) {
		if (camState.videoMode==99) {
			int reg=0x3012;
			send(os,"WD " + hex2(reg>>8) + ", " + hex2(reg) + ", " + hex2(camState.shutter>>8) + ", " + hex2(camState.shutter),"OK");
			}
		else
			send(os,"S " + hex2(camState.shutter>>24)+", "+hex2(camState.shutter>>16)+", "+hex2(camState.shutter>>8)+", "+hex2(camState.shutter>>0),"OK");
		}

	return super.camUploadState(os,camState,lastState);
}

/**
 * Bits 8 and 7 each double the gain, bits 9 to 11 choose b with 8/b as a coarse factor, and the
 * low seven bits give a fine factor a/64. For every code indexToCode9J001 produces, b is 8, 4 or
 * 2, so the integer 8/b is exact. For example, 0x1CC0 has b=2, m=1, n=2 and a=64, giving 4*1*2*1.0
 * = 8.0.
 */
private double codeToGain9J001(int code)
{
int m=1 + ((code>>8) & 1);
int n=1 + ((code>>7) & 1);
int a=code & 0x7f;
int b=8 - ((code>>9) & 7);
	return (8/b * m * n * (a/64.0));
}

private double indexToGain9J001(int idx)
	{return codeToGain9J001(indexToCode9J001(idx));}

/**
 * Inverts the table piecewise: each of the five segments starts at a power of two and has 64 steps
 * of that power divided by 64. For example, 2.5 lies in the second segment, giving 64 +
 * 0.5/0.03125 = 80. There is no clamping; gains from 1.0 to 31.75 map to indices 0 to 319.
 */
private int gainToIndex9J001(double g)
{
	if (g<= 1.984375)
		return IntX.round((g- 1.000000)/0.015625);
	else if (g<= 3.968750)
		return IntX.round(64 + (g- 2.000000)/0.031250);
	else if (g<= 7.937500)
		return IntX.round(128 + (g- 4.000000)/0.062500);
	else if (g<=15.875000)
		return IntX.round(192 + (g- 8.000000)/0.125000);
	else /* g<=31.75 */
		return IntX.round(256 + (g-16.000000)/0.250000);
}

/**
 * Maps index segments of 64 onto register code ranges, with the offset within the segment becoming
 * the low bits. For example, 200 falls in the fourth segment and gives 0x1CC0 + 8 = 0x1CC8, which
 * decodes to gain 9.0.
 */
private int indexToCode9J001(int i)
{
	// selected codings
	if (i<= 63)		return 0x1040 + (i-0);
	else if (i<= 127)	return 0x1840 + (i-64);
	else if (i<= 191)	return 0x1C40 + (i-128);
	else if (i<= 255)	return 0x1CC0 + (i-192);
	else 			return 0x1DC0 + (i-256);
}

/**
 * Undoes indexToCode9J001 for the codes it produces by testing each segment's upper bound in turn.
 * A code above 0x1DFF yields index 0.
 */
private int codeToIndex9J001(int code)
{
	// selected codings
	if (code<= 0x107F)	return code - 0x1040;
	else if (code<=0x187F)	return code - 0x1840 + 64;
	else if (code<=0x1C7F)	return code - 0x1C40 + 128;
	else if (code<=0x1CFF)	return code - 0x1CC0 + 192;
	else if (code<=0x1DFF) 	return code - 0x1DC0 + 256;
	else return 0;
}

/** Send a command and check for a response.
If there is no acceptable response, an exception is thrown. */
private void send(OutputStream os,String cmd,String valid) throws SerialControlException
{
// Makes one first attempt plus up to state.retries retries, then rethrows the last failure. With
// retries set to 2, a command is tried at most three times.
int r=state.retries;
	while (true) {
		try {send1(os,cmd,valid,state.timeout); return;}
		catch (SerialControlException e)
			{if (r>0) {--r; continue;}
			throw e;}
		}
}
/** Called by send */
private void send1(OutputStream os,String cmd,String valid,int timeoutms) throws SerialControlException
{
	// With a stream, the command is written with CRLF and no reply is read or checked.
	if (os!=null) {
		try {
			os.write((cmd+"\r\n").getBytes());
			}
		catch (IOException ie) {
			throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,ie.getMessage()));
			}
		}
	else {
		// Old input is drained and discarded first, so a stale line is not taken as this command's
		// reply.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt((cmd+"\r\n").getBytes());
		logXmt(cmd);
		
		long start_ms=System.currentTimeMillis();
		// Polls until the expected ending arrives: two line feeds for "\n\n", one for "\n",
		// otherwise CR LF. It sleeps 5 ms during the first 100 ms and 25 ms after that, tickling
		// the status panel on each pass.
		while (start_ms+timeoutms > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (valid.equals("\n\n") ? rs232.rcvHasNL(2) : valid.equals("\n") ? rs232.rcvHasNL(1) : rs232.rcvHasCRNL())
				break;
			rs232.sleep((System.currentTimeMillis()-start_ms) < 100 ? 5 : 25);
			if (pan_status!=null)
				pan_status.tickle();
			}
			
		rs232.rcvMergeElements();
		// Only the first merged reply is checked. An empty queue after the timeout is reported as
		// no response (-20).
		if (rs232.rcvQueueSize()==0)
			throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,cmd));

		String reply=new String(rs232.rcvQueueElementAt(0));
		logRcv(reply);
		rs232.rcvQueueRemoveElementAt(0);
		// Line-feed expectations accept any reply with enough line feeds. Otherwise the reply must
		// equal the expected text plus CRLF, ignoring case. NG is reported as a nack (-6), and
		// anything else as a bad response (-15).
		if (valid.equals("\n\n")) {
			if (StringX.charCount(reply,'\n') >= 2) return;
			}
		else if (valid.equals("\n")) {
			if (StringX.charCount(reply,'\n') >= 1) return;
			}
		else if (reply.toUpperCase().equals(valid.toUpperCase()+"\r\n")) return;
		if (reply.toUpperCase().equals("NG\r\n"))
			throw new SerialControlException(-6,errorMessage(SerialControlException.mesgNackError,cmd,reply));
		throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,cmd,reply));
		}
}

/** Send a command and return the value found in the query response.
If there is no acceptable response, an exception is thrown. */
private String query(String cmd) throws SerialControlException
{
// Same retry pattern as send: one attempt plus up to state.retries retries.
int r=state.retries;
	while (true) {
		try {return query1(cmd);}
		catch (SerialControlException e)
			{if (r>0) {--r; continue;}
			throw e;}
		}
}
private String query1(String cmd) throws SerialControlException	
{
	// Unlike send1, this always talks to the port, transmits with the configured throttle, and
	// waits only for CR LF.
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmtThrottled((cmd+"\r\n").getBytes(),state.throttle);
	logXmt(cmd);

	long start_ms=System.currentTimeMillis();
	while (start_ms+state.timeout > System.currentTimeMillis()) {
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();
		if (rs232.rcvHasCRNL())
			break;
		rs232.sleep((System.currentTimeMillis()-start_ms) < 100 ? 5 : 25);
		if (pan_status!=null)
			pan_status.tickle();
		}
		
	rs232.rcvMergeElements();
	if (rs232.rcvQueueSize()==0)
		throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,cmd));

	String reply=new String(rs232.rcvQueueElementAt(0));
	logRcv(reply);
	rs232.rcvQueueRemoveElementAt(0);

	// The value is the reply without its CRLF. A reply of NG becomes a nack (-6).
	if (!reply.endsWith("\r\n"))
		throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,cmd,reply));
	String val=reply.substring(0,reply.length()-2);
	if (val.equals("NG"))
			throw new SerialControlException(-6,errorMessage(SerialControlException.mesgNackError,cmd,val));
	return val;
}

/** Send an RD register query and return the value decoded from the response.
If there is no acceptable response, an exception is thrown. */
private int queryInt(int adrs) throws SerialControlException
{
// For address 0x301A this sends RD X30, X1A. Integer.decode accepts decimal, 0x or # hex, and
// leading-zero octal. A reply it cannot parse becomes a bad response, which query does not retry
// because the parse happens after query returns.
String query="RD " + hex2(adrs >>8) + ", " + hex2(adrs);
	String resp=query(query);
	try {return Integer.decode(resp).intValue();}
	catch (NumberFormatException e) {
		throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,query,resp));
		}
}

protected void camDownloadState(CameraState prop) throws SerialControlException
{
IsviICC05HCMState camState=(IsviICC05HCMState)prop;

	// Colour gains 0, 1 and 2 are read from registers 0x305a, 0x3058 and 0x3056 in that order. The
	// digital gain comes from bits 12 to 14 of the last one, and the gang gain is then recomputed
	// from the new colour gains.
	int aG=queryInt(0x305a);
	int aB=queryInt(0x3058);
	int aR=queryInt(0x3056);
	
	camState.digitalGain=(aR>>12) & 7;
	
	camState.rgbGain[0] =indexToGain9J001(codeToIndex9J001(aG&0x0fff));
	camState.rgbGain[1] =indexToGain9J001(codeToIndex9J001(aB&0x0fff));
	camState.rgbGain[2] =indexToGain9J001(codeToIndex9J001(aR&0x0fff));
	camState.gangGain=DoubleX.setGangValuesAsMin(camState.gangGain,camState.rgbGain,gainlist[0],gainlist[gainlist.length-1],false);

	int cm=queryInt(0x301A);
	// Bit 0x100 of register 0x301A selects trigger mode. Live mode reads the 16-bit shutter from
	// 0x3012. Trigger mode joins 0x3166 as the low half and 0x3168 as the high half, so 0x86A0 and
	// 0x0001 give 0x186A0, which is 100000.
	if ((cm&0x100)==0) {
		camState.videoMode=99;
		camState.shutter=queryInt(0x3012);
		}
	else {
		camState.videoMode=115;
		camState.shutter=queryInt(0x3166) | (queryInt(0x3168)<<16);
		}

	super.camDownloadState(camState);
}

/** Take action upon receiving an action event from a control */
public void muiAction(Object source,Object event,Object obj)
{
IsviICC05HCMState camState=(IsviICC05HCMState)state;

	// A card switch only refreshes enabling and the exposure flip.
	if (source==card)
		setMuiDisable(camState);
	else if (source==btn_rawread || (source==ni_rawadrs && camState.autoReadReg!=0) ) {
		try {
			int adrs=((RefInt)ni_rawadrs.getTheVar()).get();
			int data=queryInt(adrs);
			ni_rawdata.updateVar(data);
			}
		catch (SerialControlException e) {MuiSystem.theErrorLog.post(this,e);}
		}

	else if (source==btn_rawwrite || (source==ni_rawdata && camState.autoRiteReg!=0) ) {
		try {
			int adrs=((RefInt)ni_rawadrs.getTheVar()).get();
			int data=((RefInt)ni_rawdata.getTheVar()).get();
			// The address goes first, then the data, each split into high and low bytes. For
			// example, address 0x3012 with data 0x03E8 gives WD X30, X12, X03, XE8, which must be
			// answered with OK.
			String cmd="WD " + hex2(adrs >>8) + ", " + hex2(adrs)+ ", " + hex2(data >> 8)+ ", " + hex2(data);
			send(null,cmd,"OK");
			}
		catch (SerialControlException e) {MuiSystem.theErrorLog.post(this,e);}
		}

	else {
		// Raw fields without auto read or write stop here, so they never reach the state or the
		// base class. Every other input is copied into the state before the base class handles the
		// action.
		if (source==ni_rawdata || source==ni_rawadrs) 
			return;
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source,event);
		}
		
	return;
}

/** Send each line of the data stream to the camera as a command. */
protected boolean camUploadDataStream(byte[] data) throws SerialControlException
{
// StringTokenizer treats CR and LF each as delimiters and returns no empty tokens, so blank lines
// send nothing. Each line is sent with retries and needs one line feed in reply. The method
// returns true unless a send throws.
String val=new String(data);
StringTokenizer vals=new StringTokenizer(val,"\r\n",false);

	while (vals.hasMoreTokens()) {
		String command=vals.nextToken();
		send(null,command,"\n");
		}
	return true;
}

//-----------------------------------------------------------------------------------------------
//	Methods for programatic access to this object
//-----------------------------------------------------------------------------------------------

/** Set all the control's state variables.  This control panel reflects the new state. */
public void setState(IsviICC05HCMState that)
{
	// An equal state returns at once, skipping both the copy and the refresh through
	// setCameraState.
	if (state.equals(that))	return;
	that.copy(that,state);
	super.setCameraState(state);
	return;
}
/** Return all the control's state variables  */
public IsviICC05HCMState getState()
	{return (IsviICC05HCMState)state.clone();}

}
