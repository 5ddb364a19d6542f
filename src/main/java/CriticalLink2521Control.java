/*
 * Drives a camera over a serial line through a tabbed panel whose widgets mirror the fields of a
 * CriticalLink2521State, with model-specific choices made by whether the model string contains
 * "2521" or "1910". The constructor builds the widgets and panels, then calls getMuiInput,
 * setStateConstraints and setMuiConstraints in that order so the starting state is consistent
 * before anything is shown. At run time, setStateConstraints clamps the AOI, clock, exposure and
 * trigger settings against each other, and setMuiDisable enables controls from the resulting
 * state. camUploadState sends only the settings that differ from the previous state, bracketed by
 * STOP and STRT, while camDownloadState and camDownloadID read settings and identity back. All
 * camera traffic passes through query, which sends <CMD>\r, waits for the echoed reply with <ACK>
 * or <NACK n>, and maps NACK numbers to SerialControlException codes; send and the queryInt,
 * queryIntN, queryDbl, queryStr and queryStrN helpers build on it.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Panel and protocol driver for one camera; the base class supplies rs232, state, logging, the
 * command and status button arrays and the port widgets used below.
 */
class CriticalLink2521Control extends CameraControlRS232 {
/**
 * Set in the constructor when the model string contains "2521"; it selects the readout-mode list,
 * extra temperature reads, AOI top centring and the 2521 clock limits.
 */
boolean					isB2521= false;
/**
 * Set when the model string contains "1910"; both flags can be true if the model string holds both
 * substrings, and both can be false.
 */
boolean					isB1910= false;

/**
 * Top-level tabbed card; its card names, such as "Port" and "Gain", are the strings that
 * showAndTell and setMuiDisable test and select.
 */
MuiCard					card;
/**
 * Shows the exposure and frame-period box for any card except "Port", and an empty panel on
 * "Port".
 */
MuiFlip					flp_panexp;
/**
 * Shows the TEC-without-fan warning only while tec is 1 and fan is 0.
 */
MuiFlip					flp_tecmesg;

// Status
MuiTextInput			txt_version;
/**
 * Read-only temperature displays; which of them appear in the Info and TEC cards depends on the
 * model flags.
 */
MuiNumInput				ni_sensorTemp0,
						ni_sensorTemp1,
						ni_sensorTemp2,
						ni_sensorTemp3;

// Gain
MuiListInput			lst_binning,
						lst_bits,
						lst_clMode,
						lst_gainMode;

// Timing
MuiNumInput				ni_exposure,
						ni_framePeriod;
/**
 * The list widgets store the integer codes given to addItem, and getMuiInput copies those codes
 * unchanged into the state.
 */
MuiListInput			lst_trigMode,
						lst_scanDirection,
						lst_sclkFreq,
						lst_shutterMode;
MuiNumInput				ni_vtx2;

// TEC
MuiNumInput				ni_tecSetpoint;
/**
 * Toggle widgets created with -1 and 1 as their first two numeric arguments; setStateConstraints
 * turns the fan on whenever tec is switched to 1.
 */
MuiOnInput				on_tec,
						on_fan;

// Data
MuiListInput			lst_readoutMode,
						lst_testPattern;

// Processing
MuiOnInput				on_sqrtProc,
						on_medianProc;

// AOI
MuiNumInput				ni_aoiTop,
						ni_aoiWidth,
						ni_aoiLeft,
						ni_aoiHeight;
/**
 * While startCapture is non-zero, setMuiDisable locks the controls that change image geometry or
 * timing.
 */
MuiOnBtnInput			on_startCapture;

// GPIO
MuiListInput
	[] lst_lineRW,
	   lst_lineSource;
/**
 * GPIO widget arrays, one entry per line, sized from state.NGPIO in the constructor.
 */
MuiNumInput
	[] ni_lineValue,
	   ni_lineStatus;

public
	CriticalLink2521Control(
	MuiInputee			inputee,
	CriticalLink2521State state,
	SerialControlParms	parms,
	String				deviceName,
	String				deviceModel,
	SerialControl		sc,
	int					flags)
	{
	// The base class must be built first because later steps use its pck_rs232parm,
	// btn_camCommand, btn_camStatus and pan_status members.
	super(inputee,state,deviceName,parms,14527,"YesMinUpDown2",sc);

	// The serial settings are overwritten with fixed values on every construction, whatever the
	// caller passed, and then pushed into the port widget.
	parms.baud= 115200;
	parms.bits= 8;
	parms.parity= 110;
	parms.stopbits= 10;
	parms.flow= 0;
	pck_rs232parm.setParms(parms);
	// Keeps the invariant that setStateConstraints enforces later: TEC on implies fan on.
	if (state.tec == 1) {
		state.fan= 1;
		}
	// Capture always starts off, so the capture-locked controls begin enabled.
	state.startCapture=0;

	// Model detection is a plain substring test on the model string, so "XYZ-2521B" also matches.
	if (deviceModel.indexOf("2521")>=0) {
		isB2521= true;
		}
	if (deviceModel.indexOf("1910")>=0) {
		isB1910= true;
		}

	// Runs before any widget is built, so the limits the AOI constraints read below, such as
	// MAXWIDTH and MODLEFT, are taken after this model-specific adjustment.
	state.fixForModel(deviceModel);

// MUI:
	MoiFrases frases= new MoiFrases(getClass());
	String	tiptext_status= "Status, as reported by the camera.",
			tiptext_mode= "Adjustment of the camera's operating mode.",
			tiptext_version= "Identification, as reported by the camera.",
			tiptext_see= "See the Critical Link camera's manual for more information."
			;

// Status
	txt_version= new MuiTextInput(this,frases,"Version",null,
		new RefStringVar(state.version),
		new MoiStrTextHex(1,97),
		MuiStyle.intWidth,
		false,3);
	txt_version.setTip(frases,tiptext_version+"  "+tiptext_see);
	// The first temperature label depends on the model and is empty when neither model flag is
	// set.
	ni_sensorTemp0= new MuiNumInput(this,frases,
		isB2521 ? "Sensor Top Temp." : (isB1910 ? "Sensor Temp." : ""),null,
		new RefDblVar(state.sensorTemp0),
		null,new MoiStrDblTemp(0,MuiStyle.intWidth,1),null,
		MuiStyle.intWidth,
		false,3);
	ni_sensorTemp1= new MuiNumInput(this,frases,
		"Sensor Btm Temp.",null,
		new RefDblVar(state.sensorTemp1),
		null,new MoiStrDblTemp(0,MuiStyle.intWidth,1),null,
		MuiStyle.intWidth,
		false,3);
	ni_sensorTemp2= new MuiNumInput(this,frases,
		"Sensor TC Temp.",null,
		new RefDblVar(state.sensorTemp2),
		null,new MoiStrDblTemp(0,MuiStyle.intWidth,1),null,
		MuiStyle.intWidth,
		false,11);
	ni_sensorTemp3= new MuiNumInput(this,frases,
		"Processor Temp.",null,
		new RefDblVar(state.sensorTemp3),
		null,new MoiStrDblTemp(0,MuiStyle.intWidth,1),null,
		MuiStyle.intWidth,
		false,3);
	ni_sensorTemp0.setTip(frases,tiptext_status);
	ni_sensorTemp1.setTip(frases,tiptext_status);
	ni_sensorTemp2.setTip(frases,tiptext_status);
	ni_sensorTemp3.setTip(frases,tiptext_status);

// Gain
	lst_binning= new MuiListInput(this,
		new RefIntVar(state.binning),
		frases,"Binning",MuiStyle.intWidth,true,0);
		 // Binning codes pack the horizontal factor in the high byte and the vertical factor in
		 // the low byte; for example 2×2 is 0x0202.
		 lst_binning.addItem(frases,"Disabled",0x0101);
		 lst_binning.addItem(frases,"2\u00d72",0x0202);
		 lst_binning.addItem(frases,"4\u00d74",0x0404);
		 lst_binning.addItem(frases,"8\u00d78",0x0808);
		// Adds the 12 unequal pairs from {1,2,4,8}; for example x=2, y=8 gives the label "2×8" and
		// the code 2<<8 | 8 = 0x0208 = 520, listed after the four square options.
		for (int x=1; x<=8; x*=2)
			for (int y=1; y<=8; y*=2) {
				if (x == y)
					continue;
				lst_binning.addItem(frases,Integer.toString(x)+"\u00d7"+Integer.toString(y),
					x<<8 | y);
				}

		// fixVar is called only after all items exist, so the current state value is matched
		// against the complete list.
		lst_binning.fixVar();
		lst_binning.setTip(frases,tiptext_mode+"  "+tiptext_see);
	lst_bits= new MuiListInput(this,
		new RefIntVar(state.bits),
		frases,"Bits per Pixel",MuiStyle.intWidth,true,0);
		 lst_bits.addItem(frases,"8",8);
		 lst_bits.addItem(frases,"12",12);
		 lst_bits.addItem(frases,"16",16);
		lst_bits.fixVar();
		lst_bits.setTip(frases,tiptext_mode+"  "+tiptext_see);
	lst_clMode= new MuiListInput(this,
		new RefIntVar(state.clMode),
		frases,"Output Mode",MuiStyle.intWidth,true,0);
		 // Expanded stores 101 and Base stores 98; the code compares clMode against 98 to choose
		 // the width step and the clock limits, and upload sends SOMD 0 only for 101.
		 lst_clMode.addItem(frases,"Expanded",101);
		 lst_clMode.addItem(frases,"Base",98);
		lst_clMode.fixVar();
		lst_clMode.setTip(frases,tiptext_mode+"  "+tiptext_see);

// Timing
	double datax= 0.;
	// datax and datay are reused as min and max for each constraint below; 9E99 leaves exposure
	// and frame period effectively unbounded until setMuiConstraints installs real limits at the
	// end of the constructor.
	double datay= 9E99;
	// This constraint is built with the extra 'g' argument, which setMuiConstraints also passes
	// when it replaces the constraint.
	ni_exposure= new MuiNumInput(this,frases,"Exposure",null,
		new RefDblVar(state.exposure),
		new MoiConstraintDblTime(datax,datay,'g'),
		new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),
		new MoiIncDecDbl(1.),MuiStyle.intWidth,-732889088);
		ni_exposure.setTip(frases,tiptext_mode+"  "+tiptext_see);

	datax= 0.;
	datay= 9E99;
	// Frame period is enabled in setMuiDisable only in Free-Run trigger mode (code 105).
	ni_framePeriod= new MuiNumInput(this,frases,"Frame Period",null,
		new RefDblVar(state.framePeriod),
		new MoiConstraintDblTime(datax,datay),
		new MoiStrDblTime(102,3,MuiStyle.intWidth,131075,2,2),
		new MoiIncDecDbl(1.),MuiStyle.intWidth,-1069477888);
		ni_framePeriod.setTip(frases,tiptext_mode+"  "+tiptext_see);
	lst_gainMode= new MuiListInput(this,
		new RefIntVar(state.gainMode),
		frases,"Gain Mode",MuiStyle.intWidth,true,32);
		lst_gainMode.addItem(frases,"Corrected Combined",0);
		lst_gainMode.addItem(frases,"Corrected High",1);
		lst_gainMode.addItem(frases,"Corrected Low",2);
		lst_gainMode.addItem(frases,"Non-Corrected High",3);
		lst_gainMode.addItem(frases,"Non-Corrected Low",4);
		lst_gainMode.addItem(frases,"Non-Corrected Combined",5);
		lst_gainMode.fixVar();
		lst_gainMode.setTip(frases,tiptext_mode+"  "+tiptext_see);
	// Rolling is stored as 114 and Global as 103; the info methods treat 114 as rolling and
	// anything else as the global formulas.
	lst_shutterMode= new MuiListInput(this,
		new RefIntVar(state.shutterMode),
		frases,"Shutter Mode",MuiStyle.intWidth,true,0);
		lst_shutterMode.addItem(frases,"Rolling",114);
		lst_shutterMode.addItem(frases,"Global",103);
		lst_shutterMode.fixVar();
		lst_shutterMode.setTip(frases,tiptext_mode+"  "+tiptext_see);
	lst_testPattern= new MuiListInput(this,
		new RefIntVar(state.testPattern),
		frases,"Test Pattern",MuiStyle.intWidth,true,0);
		lst_testPattern.addItem(frases,"Disabled",0x00);
		lst_testPattern.addItem(frases,"Sensor Gradient",0x01);
		lst_testPattern.fixVar();
		lst_testPattern.setTip(frases,tiptext_mode+"  "+tiptext_see);
	// Free-Run is 105 and Ext. Trigger is 120; setStateConstraints keeps 120 paired with GPIO 1
	// being in Trigger mode.
	lst_trigMode= new MuiListInput(this,
		new RefIntVar(state.trigMode),
		frases,"Trigger Mode",MuiStyle.intWidth,true,0);
		lst_trigMode.addItem(frases,"Free-Run",105);
		lst_trigMode.addItem(frases,"Ext. Trigger",120);
		lst_trigMode.fixVar();
		lst_trigMode.setTip(frases,tiptext_mode+"  "+tiptext_see);

// TEC
	on_tec= new MuiOnInput(this,
		new RefIntVar(state.tec),
		-1,1,frases,"TEC Enable",
		true,true,48);
		on_tec.setTip(frases,tiptext_mode+"  "+tiptext_see);
	datax= -100.;
	datay= 100.;
	// TEC set point limited to -100..100 with a step of 1.
	ni_tecSetpoint= new MuiNumInput(this,frases,"TEC Set Point",null,
		new RefDblVar(state.tecSetpoint),
		new MoiConstraintDbl(datax,datay),
		new MoiStrDblTemp(1,MuiStyle.intWidth,1),
		new MoiIncDecDbl(1.),MuiStyle.intWidth,-732889088);
		ni_tecSetpoint.setTip(frases,tiptext_mode+"  "+tiptext_see);
	on_fan=  new MuiOnInput(this,
		new RefIntVar(state.fan),
		-1,1,frases,"Fan Enable",
		true,true,48);
		on_fan.setTip(frases,tiptext_mode+"  "+tiptext_see);

// Timing (continued)
	lst_scanDirection= new MuiListInput(this,
		new RefIntVar(state.scanDirection),
		frases,"Scan Direction",MuiStyle.intWidth,true,0);
		// Only the left-right choices are offered for models other than 1910; the 1910 also gets
		// bottom-to-top scanning.
		lst_scanDirection.addItem(frases,"L-R/T-B",IntX.CC('L','T'));
		lst_scanDirection.addItem(frases,"R-L/T-B",IntX.CC('R','T'));
		if (isB1910) {
			lst_scanDirection.addItem(frases,"L-R/B-T",
				IntX.CC('L','B'));
			lst_scanDirection.addItem(frases,"R-L/B-T",
				IntX.CC('R','B'));
			}
		lst_scanDirection.fixVar();
		lst_scanDirection.setTip(frases,tiptext_mode+"  "+tiptext_see);
	// The 286 MHz entry is added here only if isHeadwall was already set in the state; otherwise
	// setMuiConfiguration adds it after camDownloadID sees GCLK report 286.
	lst_sclkFreq= new MuiListInput(this,
		new RefIntVar(state.sclkFreq),
		frases,"SCLK Frequency",MuiStyle.intWidth,true,0);
		lst_sclkFreq.addItem(frases,"30 MHz",30);
		lst_sclkFreq.addItem(frases,"40 MHz",40);
		lst_sclkFreq.addItem(frases,"80 MHz",80);
		lst_sclkFreq.addItem(frases,"200 MHz",200);
		if (state.isHeadwall) {
			lst_sclkFreq.addItem(frases,"286 MHz",286);
			}
		lst_sclkFreq.fixVar();
		lst_sclkFreq.setTip(frases,tiptext_mode+"  "+tiptext_see);
	// Anti-bloom value limited to 1.0..3.0 in steps of 0.1.
	datax= 1.0;
	datay= 3.0;
	ni_vtx2= new MuiNumInput(this,frases,"Anti-Bloom",null,
		new RefDblVar(state.vtx2),
		new MoiConstraintDbl(datax,datay),
		new MoiStrDbl(102,1,MuiStyle.intWidth),
		new MoiIncDecDbl(0.1),MuiStyle.intWidth,-1069481952);
		ni_vtx2.setTip(frases,tiptext_mode+"  "+tiptext_see);

// Data
	 lst_readoutMode=
		 new MuiListInput(this,
			new RefIntVar(state.readoutMode),
			frases,"Readout Mode",MuiStyle.intWidth,true,0);
		// Readout choices exist only for the 2521; code 0 selects raster order, which upload sends
		// as SPOP 1 with SSOMD 2.
		if (isB2521) {
			 lst_readoutMode.addItem(frases,"TopUp / BotDn",IntX.CC('U','D'));
			 lst_readoutMode.addItem(frases,"TopDn / BotUp",IntX.CC('D','U'));
			 lst_readoutMode.addItem(frases,"TopDn / BotDn",IntX.CC('D','D'));
			 lst_readoutMode.addItem(frases,"TopUp / BotUp",IntX.CC('U','U'));

			 lst_readoutMode.addItem(frases,"Raster Order",0);
			}
		if (isB1910) {
			}

		lst_readoutMode.fixVar();
		lst_readoutMode.setTip(frases,tiptext_mode+"  "+tiptext_see);

// AOI
	ni_aoiLeft= new MuiNumInput(this,frases,"AOI Left",null,
		new RefIntVar(state.aoiLeft),
		new MoiConstraintLongMod(0,state.MAXWIDTH-state.MINWIDTH,state.MODLEFT),
		new MoiStrLong(10),
		new MoiIncDecLong(state.MODLEFT),MuiStyle.intWidth,-1069481984);
	// The width step depends on output mode: Base (98) uses MODWIDTHBASE, any other mode
	// MODWIDTHDECA; setMuiConstraints rebuilds both constraint and step when clMode changes.
	ni_aoiWidth= new MuiNumInput(this,frases,"AOI Width",null,
		new RefIntVar(state.aoiWidth),
		new MoiConstraintLongMod(state.MINWIDTH,state.MAXWIDTH,
			state.clMode == 98
			? state.MODWIDTHBASE
			: state.MODWIDTHDECA
			),
		new MoiStrLong(10),
		new MoiIncDecLong(state.clMode == 98
			? state.MODWIDTHBASE
			: state.MODWIDTHDECA),
		MuiStyle.intWidth,-1069481984);
	// Top is capped at MAXHEIGHT-MINHEIGHT so a minimum-height AOI still fits, mirroring the left
	// edge against MINWIDTH.
	ni_aoiTop= new MuiNumInput(this,frases,"AOI Top",null,
		new RefIntVar(state.aoiTop),
		new MoiConstraintLongMod(0,state.MAXHEIGHT-state.MINHEIGHT,state.MODTOP),
		new MoiStrLong(10),
		new MoiIncDecLong(state.MODTOP),MuiStyle.intWidth,-1069481984);
	ni_aoiHeight= new MuiNumInput(this,frases,"AOI Height",null,
		new RefIntVar(state.aoiHeight),
		new MoiConstraintLongMod(state.MINHEIGHT,state.MAXHEIGHT,state.MODHEIGHT),
		new MoiStrLong(10),
		new MoiIncDecLong(state.MODHEIGHT),MuiStyle.intWidth,-1069481984);
	ni_aoiHeight.setTip(frases,tiptext_mode+"  "+tiptext_see);
	ni_aoiWidth.setTip(frases,tiptext_mode+"  "+tiptext_see);
	ni_aoiLeft.setTip(frases,tiptext_mode+"  "+tiptext_see);
	ni_aoiTop.setTip(frases,tiptext_mode+"  "+tiptext_see);

	// Capture start is a toggle button bound to state.startCapture, which getMuiInput reads back.
	on_startCapture= new MuiOnBtnInput(this,
		new RefIntVar(state.startCapture),
		-1,1,frases,"Start",MuiStyle.intWidth,
		true,true,32816);
	on_startCapture.setTip(frases,tiptext_mode+"  "+tiptext_see);

// Processing
	on_medianProc= new MuiOnInput(this,
		new RefIntVar(state.medianProc),
		-1,1,frases,"Median Filter",
		true,true,48);
		on_medianProc.setTip(frases,tiptext_mode+"  "+tiptext_see);
	on_sqrtProc= new MuiOnInput(this,
		new RefIntVar(state.sqrtProc),
		-1,1,frases,"Square Root Compression",
		true,true,48);
		on_sqrtProc.setTip(frases,tiptext_mode+"  "+tiptext_see);

// GPIO
	lst_lineRW= new MuiListInput[state.NGPIO];
	// The four GPIO arrays share one length, and every later loop indexes them with bounds taken
	// from lst_lineRW.
	ni_lineValue= new MuiNumInput[state.NGPIO];
	ni_lineStatus= new MuiNumInput[state.NGPIO];
	lst_lineSource= new MuiListInput[state.NGPIO];
	// Builds the four widgets for GPIO line i; the labels number lines from 1, and upload also
	// numbers them i+1.
	for (int i=0; i<lst_lineRW.length; i++) {
		String tname= "GPIO "+(i+1);
		lst_lineRW[i]= new MuiListInput(this,
			new RefIntVar(state.lineRW[i]),
			frases,"Mode, "+tname,MuiStyle.intWidth*3/4,true,0);
			lst_lineRW[i].addItem(frases,"Input",'i');
			lst_lineRW[i].addItem(frases,"Output",'o');
			// Only the first line can be set to Trigger ('t'); setStateConstraints ties that
			// choice to the Ext. Trigger mode.
			if (i == 0) {
				lst_lineRW[i].addItem(frases,"Trigger",'t');
				}
			lst_lineRW[i].fixVar();
			lst_lineRW[i].setTip(frases,tiptext_mode+"  "+tiptext_see);

		// Line status is display-only and is filled by camCommand 2 or 3 from the GETP reply.
		ni_lineStatus[i]= new MuiNumInput(this,frases,"Status, "+tname,null,
			new RefIntVar(state.lineStatus[i]),
			null,
			new MoiStrLong(10),
			null,MuiStyle.intWidth*3/4,
			false,4194312);
		ni_lineStatus[i].setTip(frases,tiptext_mode+"  "+tiptext_see);

		// Source 0 (User) drives the line from lineValue; source 1 (Shutter) makes upload send
		// SETP n 2.
		lst_lineSource[i]= new MuiListInput(this,
			new RefIntVar(state.lineSource[i]),
			frases,"Source, "+tname,MuiStyle.intWidth*3/4,true,0);
			lst_lineSource[i].addItem(frases,"User",0);
			lst_lineSource[i].addItem(frases,"Shutter",1);
			lst_lineSource[i].fixVar();
			lst_lineSource[i].setTip(frases,tiptext_mode+"  "+tiptext_see);
		// Line value is limited to 0 or 1 and is enabled only when the line is an output with User
		// source.
		ni_lineValue[i]= new MuiNumInput(this,frases,"Value, "+tname,null,
			new RefIntVar(state.lineValue[i]),
			new MoiConstraintLong(0,1),
			new MoiStrLong(10),
			new MoiIncDecLong(1),MuiStyle.intWidth*3/4,
			4259840);
		ni_lineValue[i].setTip(frases,tiptext_mode+"  "+tiptext_see);

		}
// Gain
	btn_camCommand[0]= new CameraControlPanel.CamCommandButton(0,
		this,frases,"Dark Calibration",MuiStyle.intWidth,32832);
		btn_camCommand[0].setTip(frases,tiptext_mode+"  "+tiptext_see);
	btn_camCommand[1]= new CameraControlPanel.CamCommandButton(1,
		this,frases,"White Calibration",MuiStyle.intWidth,32832);
		btn_camCommand[1].setTip(frases,tiptext_mode+"  "+tiptext_see);

// Status
	btn_camStatus[0]= new CameraControlPanel.CamStatusButton(0,
		this,frases,"Update Temp.",MuiStyle.intWidth,72);
		btn_camStatus[0].setTip(frases,tiptext_status+"  "+tiptext_see);
	btn_camStatus[1]= new CameraControlPanel.CamStatusButton(1,
		this,frases,"Update Temp.",MuiStyle.intWidth,64);
		btn_camStatus[1].setTip(frases,tiptext_status+"  "+tiptext_see);

// GPIO
	btn_camCommand[2]= new CameraControlPanel.CamCommandButton(2,
		this,frases,"Update GPIO Status",0,32832);

		btn_camCommand[2].setTip(frases,tiptext_mode+"  "+tiptext_see);
// Status
	btn_camCommand[3]= new CameraControlPanel.CamCommandButton(3,
		this,frases,"Download Settings",0,32832);

	// Reset button; its action is handled by the base class, which calls camReset.
	btn_reset= new MuiButton(this,frases,"Reset Camera",0,64);
		btn_reset.setTip(frases,tiptext_mode+"  "+tiptext_see);

	// Seeds the state from the widget values, then clamps the state, then derives the dynamic
	// limits from the clamped state; setMuiConstraints reads aoiHeight, readoutMode and
	// shutterMode, so the clamping must come first.
	getMuiInput(state,null);
	setStateConstraints(null,state);
	setMuiConstraints(null,state);


// Port:
 // Notes panel:
	MuiPanel pan_notes= new MuiPanel(new GridBagLayout());
	// Wraps the hint into lines that fit a field width, one Frase per line, so the notes panel
	// gets one label per line.
	Frase[] fex_notes= Frase.roff(
		MuiStyle.hintFont(),
		MuiStyle.getFieldWidth(MuiStyle.intWidth*8/4,MuiStyle.inputFont()),
		Frase.format(frases.fhint("Hint: Camera may require 30 to 45 second delay after power-up before able to respond to serial commands!"),new Frase(parms.guiLabel()))
		);
	for (int i=0; i<fex_notes.length; i++) {
		AwtX.gridBagAdd(pan_notes,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,
			new MuiLabel(fex_notes[i],MuiStyle.hintFont()));
		}

	MuiPanel pan_port= new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
		pck_rs232parm);
	AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
		lst_ctrlmode);
	AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
		lst_logging,
		MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
		btn_exportCommands,
		MuiStyle.getScaledVerticalInsets(25));
	// The notes panel spans as many rows as there are wrapped lines.
	AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE,1,fex_notes.length,GridBagConstraints.EAST,
		pan_notes,
		MuiStyle.getScaledVerticalInsets());

 // Exposure
	MuiPanel pan_exp= new MuiPanel(new GridBagLayout());
	// Exposure takes two rows, its numeric field and then its scroll control stretched
	// horizontally.
	AwtX.gridBagAdd(pan_exp,0,GridBagConstraints.RELATIVE,2,1,1.,0.,GridBagConstraints.EAST,GridBagConstraints.NONE,
		ni_exposure,
		new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_exp,0,GridBagConstraints.RELATIVE,2,1,1.,0.,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
		ni_exposure.getScrollPot(),
		new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_exp,0,GridBagConstraints.RELATIVE,2,1,1.,0.,GridBagConstraints.EAST,
		ni_framePeriod);

 // AOI
	MuiPanel pan_aoi= new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_aoi,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		ni_aoiLeft);
	AwtX.gridBagAdd(pan_aoi,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		ni_aoiTop);
	AwtX.gridBagAdd(pan_aoi,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		ni_aoiWidth);
	AwtX.gridBagAdd(pan_aoi,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		ni_aoiHeight);
	AwtX.gridBagAdd(pan_aoi,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		lst_binning);

 // Data
	MuiPanel pan_data= new MuiPanel(new GridBagLayout());
	// Readout mode is placed only for the 2521, the only model with readout items.
	if (isB2521) {
		AwtX.gridBagAdd(pan_data,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
			lst_readoutMode);
		}
	AwtX.gridBagAdd(pan_data,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		lst_clMode);
	AwtX.gridBagAdd(pan_data,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		lst_bits);
	AwtX.gridBagAdd(pan_data,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		lst_scanDirection);
	AwtX.gridBagAdd(pan_data,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		lst_testPattern);
	AwtX.gridBagAdd(pan_data,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		btn_camCommand[0]);
	AwtX.gridBagAdd(pan_data,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		btn_camCommand[1]);

 // Gain:
	MuiPanel pan_gain= new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_gain,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		lst_gainMode);
	AwtX.gridBagAdd(pan_gain,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		ni_vtx2);

 // Timing
	MuiPanel pan_timing= new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_timing,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		lst_sclkFreq);

	AwtX.gridBagAdd(pan_timing,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		lst_trigMode);
	AwtX.gridBagAdd(pan_timing,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		lst_shutterMode);
// TEC
	MuiPanel pan_tec= new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_tec,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
		on_tec,
		MuiStyle.getScaledHorizontalInsets(0,100));
	AwtX.gridBagAdd(pan_tec,1,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
		on_fan,
		MuiStyle.getScaledHorizontalInsets(0,500));
	AwtX.gridBagAdd(pan_tec,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		ni_tecSetpoint,
		MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_tec,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		ni_sensorTemp2);
	AwtX.gridBagAdd(pan_tec,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		btn_camStatus[0],
		MuiStyle.getScaledVerticalInsets(50));

 // TEC Warning:
	MuiPanel pan_tecmesg= new MuiPanel(new GridBagLayout());
	Frase[] fex_tecmesg= Frase.roff(
		MuiStyle.hintFont(),
		MuiStyle.getFieldWidth(MuiStyle.intWidth*8/4,MuiStyle.inputFont()),
		Frase.format(frases.fhint("Use of TEC w/out FAN may cause damage to the camera!"))
		);
	for (int i=0; i<fex_tecmesg.length; i++) {
		AwtX.gridBagAdd(pan_tecmesg,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,
			new MuiLabel(fex_tecmesg[i],MuiStyle.hintFont(),MuiStyle.warnhighlightColor));
		}
	// The warning flip holds an empty panel for false and the warning for true; setMuiDisable
	// chooses between them.
	flp_tecmesg= new MuiFlip();
	flp_tecmesg.addFlip(false,new MuiPanel());
	flp_tecmesg.addFlip(true,pan_tecmesg);
	AwtX.gridBagAdd(pan_tec,0,GridBagConstraints.RELATIVE,2,fex_tecmesg.length,GridBagConstraints.EAST,
		flp_tecmesg,
		MuiStyle.getScaledVerticalInsets());

//Processing
	MuiPanel pan_proc= new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_proc,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
		on_medianProc);
	AwtX.gridBagAdd(pan_proc,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
		on_sqrtProc);
	AwtX.gridBagAdd(pan_proc,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
		btn_reset,
		MuiStyle.getScaledVerticalInsets(100));

// Info:
	MuiPanel pan_info= new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_info,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		txt_version);
	AwtX.gridBagAdd(pan_info,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		ni_sensorTemp0);
	if (isB2521) {
		AwtX.gridBagAdd(pan_info,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
			ni_sensorTemp1);
		}
	if (isB1910) {
		AwtX.gridBagAdd(pan_info,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
			ni_sensorTemp3);
		}
	AwtX.gridBagAdd(pan_info,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		btn_camStatus[1],
		MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_info,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
		btn_camCommand[3],
		MuiStyle.getScaledVerticalInsets(50));


// GPIO
	MuiPanel[] pans_gpio= new MuiPanel[lst_lineRW.length];
	for (int i=0; i<lst_lineRW.length; i++) {
		pans_gpio[i]= new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pans_gpio[i],0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
			lst_lineRW[i]);
		AwtX.gridBagAdd(pans_gpio[i],0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
			lst_lineSource[i]);
		AwtX.gridBagAdd(pans_gpio[i],0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
			ni_lineValue[i]);
		AwtX.gridBagAdd(pans_gpio[i],0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
			ni_lineStatus[i]);
		}
	// One sub-card per GPIO line, keyed "CamGPIO1", "CamGPIO2" and so on after spaces are removed
	// from the label.
	MuiCard card_gpio= new MuiCard(131072);
	for (int i=0; i<lst_lineRW.length; i++) {
		String desc_line= "GPIO "+(i+1);
		card_gpio.addCard(frases,desc_line,"Cam"+StringX.toNoSpace(desc_line),pans_gpio[i]
			,"I/O "+desc_line
			);
		}
	MuiPanel pan_gpio= new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_gpio,0,GridBagConstraints.RELATIVE,1,11,1.,1.,GridBagConstraints.EAST,GridBagConstraints.BOTH,
		new MuiScrollPanel(card_gpio,0,3));
	AwtX.gridBagAdd(pan_gpio,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
		btn_camCommand[2],
		MuiStyle.getScaledVerticalInsets(50,0));

	// Card names given here must match the strings tested in showAndTell, setMuiDisable and the
	// TEC highlight.
	card= new MuiCard(this,589824);
		card.addCard(frases,"Port","CamPort",pan_port,"Communication");
		card.addCard(frases,"Gain","CamGain",pan_gain,"Gain");
		card.addCard(frases,"AOI","CamAOI",pan_aoi,"Area of Interest");
		card.addCard(frases,"Timing","CamTiming",pan_timing,"Timing & Trigger");
		card.addCard(frases,"Data","CamData",pan_data,"Data");
		card.addCard(frases,"Proc","CamProc",pan_proc,"Processing");
		card.addCard(frases,"TEC","CamTEC",pan_tec,"TE Cooler");
		card.addCard(frases,"GPIO","CamGPIO",pan_gpio,null);
		card.addCard(frases,"Info","CamInfo",pan_info,"Info");

	// The exposure box sits below the cards and is visible except on the Port card.
	flp_panexp= new MuiFlip();
		flp_panexp.addFlip(false,new MuiPanel());
		flp_panexp.addFlip(true,new MuiBox1(frases,"Exposure & Rate",pan_exp,
			3407872,0.5));
	swingSetLayout(new BorderLayout());
	swingAdd("North",card);
	swingAdd("Center",flp_panexp);
	swingAdd("South",new MuiBox1(pan_status,3407872));




	// Callers that pass NOSHOWANDTELL must call showAndTell themselves before the panel is usable.
	if ((flags & NOSHOWANDTELL) == 0) {
		showAndTell();
		}
	}	/* End of constructor*/

public void
	showAndTell()
	{
	// Sets enables before opening the port, then opens it.
	setMuiDisable(this.state);
	rs232open(true);

// Show what the current settings are:
	try {
		// When the channel is usable and the Port card is up, switches to Gain and shows the
		// exposure box; any IllegalArgumentException from the card calls is ignored.
		if (isChannelOpenOrOffline()) {
			if (card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
				}
			}
		}
	catch (IllegalArgumentException e) {}
	}

// Others:

@Override
protected void
	harvestCameraSettings(
	RefString			rs,
	Object[]			params)
	{
	// Snaps the exposure flip first, then each card component from index 1 upward.
	Component[] navigatorlist= new Component[0];
	snapSettings(rs,params,flp_panexp,navigatorlist);
	try {
		// The loop has no bound; the only exit is an IllegalArgumentException from
		// getCardComponent, which is caught below.
		for (int i=1; ; i++) {
			snapSettings(rs,params,card.getCardComponent(i),navigatorlist);
			}
		}
	catch (IllegalArgumentException ignore) {}
	}

@Override
protected void
	setMuiDisable(
	CameraState			state)
	{
	CriticalLink2521State
		t_state= (CriticalLink2521State )state;
	// A single flag, true when the channel is open or offline, gates every control below.
	boolean
		command=	isChannelOpenOrOffline();
	isChannelOpen();

	btn_camCommand[0]. setActive(command,0);
	btn_camCommand[1]. setActive(command,0);
	btn_camCommand[2]. setActive(command,0);
	btn_camCommand[3]. setActive(command,0);

	// Status fields are never editable; only the second argument changes with the channel state.
	txt_version.  setActive(false,command ? 3 : 0);
	ni_sensorTemp0. setActive(false,command ? 3 : 0);
	ni_sensorTemp1. setActive(false,command ? 3 : 0);
	ni_sensorTemp2. setActive(false,command ? 3 : 0);
	ni_sensorTemp3. setActive(false,command ? 3 : 0);

	 // Binning, bits, output mode, exposure, gain, shutter, test pattern, trigger, readout mode
	 // and AOI are locked while capture is running.
	 lst_binning.	setActive(command && t_state.startCapture == 0,0);
	 lst_bits.		setActive(command && t_state.startCapture == 0,0);
	 lst_clMode.	setActive(command && t_state.startCapture == 0,0);
	ni_exposure.	  setActive(command && t_state.startCapture == 0,0);
	// Frame period is editable only in Free-Run (105), since in Ext. Trigger mode the trigger sets
	// the rate.
	ni_framePeriod. setActive(command && t_state.startCapture == 0 && t_state.trigMode == 105,0);
	 lst_gainMode.	setActive(command && t_state.startCapture == 0,0);
	 lst_shutterMode.setActive(command && t_state.startCapture == 0,0);
	 lst_testPattern.setActive(command && t_state.startCapture == 0,0);
	 lst_trigMode.	setActive(command && t_state.startCapture == 0,0);
	// TEC controls follow hasTec, which upload and download clear when a TEC command fails.
	ni_tecSetpoint. setActive(command && t_state.hasTec,0);
	btn_reset.		 setActive(command,0);

	on_tec.			setActive(command && t_state.hasTec,0);
	on_fan.			setActive(command,0);
	on_medianProc.	setActive(command,0);
	on_sqrtProc.	setActive(command,0);
	 lst_scanDirection.setActive(command,0);
	 lst_sclkFreq.	setActive(command,0);

	 lst_readoutMode. setActive((command && t_state.startCapture == 0),0);
	ni_vtx2.  		setActive(command,0);
	ni_aoiTop.    	setActive((command && t_state.startCapture == 0),0);
	ni_aoiWidth.  	setActive((command && t_state.startCapture == 0),0);
	ni_aoiLeft.   	setActive((command && t_state.startCapture == 0),0);
	ni_aoiHeight. 	setActive((command && t_state.startCapture == 0),0);

	on_startCapture.setActive(command,0);

// GPIO:
	for (int i=0; i<lst_lineRW.length; i++) {
		 lst_lineRW[i].setActive(command,0);
		// Source applies only to outputs, and value only to outputs whose source is User (0).
		lst_lineSource[i].setActive(command && (t_state.lineRW[i] == 'o'),0);
		ni_lineStatus[i].setActive(false,command ? 3 : 0);
		ni_lineValue[i].setActive(command && (t_state.lineRW[i] == 'o') && (t_state.lineSource[i] == 0),0);
		}


// Flip components:
	try {
		// Keeps the exposure box hidden while the Port card is shown.
		flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		}
	catch (IllegalArgumentException ignore) {}

// Color
	card.setHighlightColor("TEC",command && t_state.tec != 0 && t_state.fan == 0);

	// The null test covers calls made before flp_tecmesg is created.
	if (flp_tecmesg != null) {
		flp_tecmesg.setFlip((t_state.tec == 1 && t_state.fan == 0));
		}

	super.setMuiDisable(state);
	}

@Override
protected void
	getMuiInput(
	CameraState			state,
	Object				source)
	{
	CriticalLink2521State
		t_state= (CriticalLink2521State )state;

	// Copies each widget value into the state field it was bound to; setMuiInput does the reverse.
	t_state.binning=	lst_binning.getTheVar().get();
	t_state.bits=		lst_bits.getTheVar().get();
	t_state.clMode=		lst_clMode.getTheVar().get();
	t_state.gainMode=	lst_gainMode.getTheVar().get();
	t_state.shutterMode=lst_shutterMode.getTheVar().get();
	t_state.testPattern=lst_testPattern.getTheVar().get();
	t_state.trigMode=	lst_trigMode.getTheVar().get();

	t_state.scanDirection= lst_scanDirection.getTheVar().get();
	t_state.sclkFreq=	lst_sclkFreq.getTheVar().get();
	t_state.readoutMode=lst_readoutMode.getTheVar().get();

	t_state.exposure=		((RefDbl) ni_exposure.getTheVar()).get();
	t_state.framePeriod=	((RefDbl) ni_framePeriod.getTheVar()).get();
	t_state.tecSetpoint=	((RefDbl) ni_tecSetpoint.getTheVar()).get();
	t_state.vtx2=			((RefDbl) ni_vtx2.getTheVar()).get();

	t_state.aoiTop=		((RefInt) ni_aoiTop.getTheVar()).get();
	t_state.aoiWidth=	((RefInt) ni_aoiWidth.getTheVar()).get();
	t_state.aoiLeft=	((RefInt) ni_aoiLeft.getTheVar()).get();
	t_state.aoiHeight=	((RefInt) ni_aoiHeight.getTheVar()).get();

	t_state.tec=		on_tec.getTheVar().get();
	t_state.fan=		on_fan.getTheVar().get();
	t_state.startCapture=		on_startCapture.getTheVar().get();

	t_state.medianProc=on_medianProc.getTheVar().get();
	t_state.sqrtProc=on_sqrtProc.getTheVar().get();

	for (int i=0; i<lst_lineRW.length; i++) {
		t_state.lineRW[i]=		lst_lineRW[i].getTheVar().get();
		t_state.lineSource[i]=	lst_lineSource[i].getTheVar().get();
		t_state.lineStatus[i]=	((RefInt) ni_lineStatus[i].getTheVar()).get();
		t_state.lineValue[i]=	((RefInt) ni_lineValue[i].getTheVar()).get();
		}

	// The base class handles its own fields after this class's fields are copied.
	super.getMuiInput(state,source);
	}

@Override
protected void
	setMuiInput(
	CameraState			state)
	{
	CriticalLink2521State
		t_state= (CriticalLink2521State )state;
	// Pushes state values into the widgets, for example after a download or a clamp.
	lst_binning.updateVar(t_state.binning);
	lst_bits.updateVar(t_state.bits);
	lst_clMode.updateVar(t_state.clMode);
	lst_gainMode.updateVar(t_state.gainMode);
	lst_shutterMode.updateVar(t_state.shutterMode);
	lst_testPattern.updateVar(t_state.testPattern);
	lst_trigMode.updateVar(t_state.trigMode);
	lst_scanDirection.updateVar(t_state.scanDirection);
	lst_sclkFreq.updateVar(t_state.sclkFreq);
	lst_readoutMode.updateVar(t_state.readoutMode);

	ni_exposure.updateVar(t_state.exposure);
	ni_framePeriod.updateVar(t_state.framePeriod);
	ni_tecSetpoint.updateVar(t_state.tecSetpoint);
	ni_vtx2.updateVar(t_state.vtx2);

	ni_aoiTop.updateVar(t_state.aoiTop);
	ni_aoiWidth.updateVar(t_state.aoiWidth);
	ni_aoiLeft.updateVar(t_state.aoiLeft);
	ni_aoiHeight.updateVar(t_state.aoiHeight);

	on_tec.updateVar(t_state.tec);
	on_fan.updateVar(t_state.fan);
	on_medianProc.updateVar(t_state.medianProc);
	on_sqrtProc.updateVar(t_state.sqrtProc);
	on_startCapture.updateVar(t_state.startCapture);

	txt_version.updateVar(t_state.version);
	ni_sensorTemp0.updateVar(t_state.sensorTemp0);
	ni_sensorTemp1.updateVar(t_state.sensorTemp1);
	ni_sensorTemp2.updateVar(t_state.sensorTemp2);
	ni_sensorTemp3.updateVar(t_state.sensorTemp3);

	for (int i=0; i<lst_lineRW.length; i++) {
		lst_lineRW[i].updateVar(t_state.lineRW[i]);
		lst_lineSource[i].updateVar(t_state.lineSource[i]);
		ni_lineStatus[i].updateVar(t_state.lineStatus[i]);
		ni_lineValue[i].updateVar(t_state.lineValue[i]);
		}

	super.setMuiInput(state);
	}

/** Go dynamic and constrain the MUI elements for 'who'.
 */
@Override
protected void
	setMuiConstraints(
	Object 				who,
	CameraState			state)
	{
	CriticalLink2521State
		t_state= (CriticalLink2521State )state;

// Reset max exposure depending on state:
	if ((who == null) ||
		(who == lst_readoutMode)||
		(who == lst_sclkFreq)||
		(who == lst_shutterMode))
			{
			// Recomputes frame-period limits from the current state and clamps the stored value
			// into them; for example, a framePeriod of 50 with limits 16.79 to 8600 stays 50, and
			// 5 becomes 16.79.
			double datax= infoMinFramePeriod(t_state);
			double datay= infoMaxFramePeriod(t_state);
			ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(datax,datay));
			// The clamp is written directly to the state, so the widget shows it only after
			// setMuiInput runs.
			t_state.framePeriod= Math.min(datay,Math.max(datax,t_state.framePeriod));

			datax= infoMinExposure(t_state);
			datay= infoMaxExposure(t_state);
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(datax,datay,'g'));
			t_state.exposure= Math.min(datay,Math.max(datax,t_state.exposure));
			}

	if ((who == null) ||
		(who == lst_clMode)) {
			// Both the modulus constraint and the step must be replaced, otherwise the arrow keys
			// would step by the old mode's width.
			ni_aoiWidth.setConstraintsAndFix(new MoiConstraintLongMod(t_state.MINWIDTH,t_state.MAXWIDTH,
				t_state.clMode == 98
				? t_state.MODWIDTHBASE
				: t_state.MODWIDTHDECA
				));
			ni_aoiWidth.setIncDec(
				new MoiIncDecLong(
				t_state.clMode == 98
				? t_state.MODWIDTHBASE
				: t_state.MODWIDTHDECA
				));
			}

	super.setMuiConstraints(who,t_state);
	}

/** Constrain the state per others.
 */
@Override
protected void
	setStateConstraints(
	Object 				who,
	CameraState			state)
	{
	CriticalLink2521State
		t_state= (CriticalLink2521State )state;

// Constraint changes are applied in order; so this is important to have near the front!
	if (who == on_tec && t_state.tec == 1) {
		// The fan is forced on only when the TEC toggle itself turned TEC on, and this runs before
		// the AOI, clock and exposure adjustments.
		t_state.fan= 1;
		}

	// Unpacks binning: 0x0204 gives binX 2 and binY 4.
	int binX= (t_state.binning & 0xff00) >> 8;
	int binY= t_state.binning & 0xff;
	// The width granule is the least common multiple of the horizontal bin and the mode's width
	// step; for example binX 2 with a step of 8 gives 8, and binX 16 with 8 gives 16.
	int lcmX= IntX.lcm(binX,
			t_state.clMode == 98
			? t_state.MODWIDTHBASE
			: t_state.MODWIDTHDECA);
	// lcmY covers one vertical bin, lcmY_2 covers two; for example binY 4 with MODHEIGHT 8 gives
	// lcmY 8 and lcmY_2 lcm(8,8) 8, while binY 8 gives 8 and 16.
	int lcmY= IntX.lcm(binY,t_state.MODHEIGHT);
	int lcmY_2= IntX.lcm((binY*2),t_state.MODHEIGHT);
	// On the 1910 the height granule is lcmY instead of lcmY_2.
	if (isB1910) {
		lcmY_2= lcmY;
		}

	// Pass 0 resolves only the edge belonging to the widget that changed; pass 1 forces every edge
	// inside the sensor after the snapping of pass 0.
	for (int pass=0; pass<2; pass++) {
// AOI
		t_state.aoiWidth= Math.max(t_state.aoiWidth,lcmX);
		t_state.aoiHeight= Math.max(t_state.aoiHeight,lcmY_2);

		// If top moved so the AOI runs off the bottom, the height shrinks; if height grew, the top
		// moves up instead, so the field the user edited is kept.
		if ((who == ni_aoiTop || (pass > 0)) && ((t_state.aoiTop + t_state.aoiHeight) > t_state.MAXHEIGHT)) {
			t_state.aoiHeight= t_state.MAXHEIGHT-t_state.aoiTop;
			}
		if ((who == ni_aoiHeight || (pass > 0)) && ((t_state.aoiTop + t_state.aoiHeight) > t_state.MAXHEIGHT)) {
			t_state.aoiTop= t_state.MAXHEIGHT-t_state.aoiHeight;
			}
		// The same rule horizontally: editing left shrinks width, editing width pulls left back.
		if ((who == ni_aoiLeft || (pass > 0)) && ((t_state.aoiLeft + t_state.aoiWidth) > t_state.MAXWIDTH)) {
			t_state.aoiWidth= t_state.MAXWIDTH-t_state.aoiLeft;
			}
		if ((who == ni_aoiWidth || (pass > 0)) && ((t_state.aoiLeft + t_state.aoiWidth) > t_state.MAXWIDTH)) {
			t_state.aoiLeft= t_state.MAXWIDTH-t_state.aoiWidth;
			}

		// Rounds down to a whole granule but never below one; for example width 1000 with lcmX 64
		// becomes 15*64 = 960, and width 30 becomes 64.
		t_state.aoiWidth= Math.max(lcmX,(t_state.aoiWidth / lcmX)*lcmX);
		t_state.aoiHeight= Math.max(lcmY_2,(t_state.aoiHeight/ lcmY_2)*lcmY_2);

		// Left is rounded down to a multiple of MODLEFT; for example 1000 with MODLEFT 16 becomes
		// 992.
		t_state.aoiLeft= t_state.MODLEFT*(t_state.aoiLeft / t_state.MODLEFT);
		// On the 2521 the top is always recomputed to centre the AOI vertically; for example
		// MAXHEIGHT 2048 and height 1024 give top 512, so a user-entered top does not survive.
		if (isB2521) {
			t_state.aoiTop= (t_state.MAXHEIGHT-t_state.aoiHeight)/2;
			}
		// On the 1910 the top is kept and only rounded down to a multiple of MODTOP.
		if (isB1910) {
			t_state.aoiTop= (t_state.MODTOP*(t_state.aoiTop / t_state.MODTOP));
			}
		}	/* For pass*/

// Bits per Pixel
	if (isB2521) {
		// In Base mode the 2521 clock is capped at 80 for 8 and 12 bits and at 40 for 16 bits; for
		// example 16 bits at 200 drops to 40.
		if (t_state.clMode == 98) {	// 8==80, 12==80, 16==40
			if (t_state.bits == 8 && t_state.sclkFreq > 80) t_state.sclkFreq= 80;
			if (t_state.bits == 12 && t_state.sclkFreq > 80) t_state.sclkFreq= 80;
			if (t_state.bits == 16 && t_state.sclkFreq > 40) t_state.sclkFreq= 40;
			}

		// Unbinned 16-bit data at 286 falls back to 200.
		if (t_state.sclkFreq == 286 && t_state.bits == 16 && t_state.binning == 0x0101) {
			t_state.sclkFreq= 200;
			}
		}
	// On the 1910 only 16-bit Base mode is capped, at 80.
	if (isB1910) {
		if (t_state.clMode == 98) {
			if (t_state.bits == 16 && t_state.sclkFreq > 80) t_state.sclkFreq= 80;
			}
		}

// Exposure & Frame Rate: keep the exposure within the frame period.
double
	cammax= Math.max(0.,infoMaxFramePeriod(t_state) - infoMaxExposure(t_state));
	// cammax is the gap the limits require between exposure and frame period; for rolling shutter
	// infoMaxExposure is the maximum frame less one line, so cammax is one line period, for
	// example 0.0328 at 80 MHz on the 2521.
	if ((t_state.exposure > (t_state.framePeriod - cammax))) {
		// An exposure edit stretches the frame period to fit; any other change trims the exposure
		// instead.
		if (who == ni_exposure) {	/* Exposure changed*/
			t_state.framePeriod= t_state.exposure + cammax;
			}
		else {
			t_state.exposure= t_state.framePeriod - cammax;
			}
		}

// External Trigger input line
	if (t_state.lineRW[0] != 't' && t_state.trigMode == 120) {
		if (who == lst_trigMode) {
			t_state.lineRW[0]= 't';
			}
		else {
			t_state.trigMode= 105;
			}
		}
	if (t_state.lineRW[0] == 't' && t_state.trigMode != 120) {
		if (who == lst_trigMode) {
			t_state.lineRW[0]= 'i';
			}
		else {
			t_state.trigMode= 120;
			}
		}

	// The base class applies its own constraints after this class's, so the order of adjustments
	// above stays as written.
	super.setStateConstraints(who,t_state);
	}
/* MISCELANEOUS STUFF
*/

@Override
protected void
	camReset(
	boolean				hard)
	throws SerialControlException
	{
	// A hard reset sends RSET directly, without the ACK handling of query, since the camera
	// restarts.
	if (hard) {
		rs232.xmt(StringX.getLowBytes("<RSET>\r"));
		logXmt("<RSET>\r");

		// Polls VERS for up to 60 seconds, waiting 5 seconds after each failure; if the camera
		// never answers the loop just ends and the reset continues.
		long starttime= System.currentTimeMillis();
		while (starttime + 60000 > System.currentTimeMillis()) {
			try { query("VERS",0); break; }
			catch (SerialControlException sce) {
				rs232.sleep(5000);
				}
			}
		// Drops whatever arrived during the reboot so the next query starts from an empty queue.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		}

	// STRT is sent for both hard and soft resets, followed by a 250 ms pause before the base class
	// continues.
	rs232.xmt(StringX.getLowBytes("<STRT>\r"));
	logXmt("<STRT>\r");

	rs232.sleep(250);
	super.camReset(hard);
	}

@Override
protected void
	camInit(
	OutputStream		asynch,
	boolean				power)
	throws SerialControlException
	{
	super.camInit(asynch,power);
	}

@Override
protected void
	camDownloadID(
	CameraState			state)
	throws SerialControlException
	{
	CriticalLink2521State
		t_state= (CriticalLink2521State )state;

	// Clears identity fields first so values from an earlier camera never survive a failed read,
	// and assumes a TEC until an upload or download proves otherwise.
	t_state.version="";
	t_state.sensorTemp0=0.;
	t_state.sensorTemp1=0.;
	t_state.sensorTemp2=0.;
	t_state.sensorTemp3=0.;
	t_state.hasTec= true;

	// The version read is mandatory: its exception propagates, unlike the temperature reads below.
	t_state.version= queryStr("VERS");
	// A failure on any temperature read stops the remaining reads and leaves those temperatures at
	// 0.
	try {
		t_state.sensorTemp0= queryTemp("TEMP 1");
		if (isB2521) {
			t_state.sensorTemp1= queryTemp("TEMP 2");
			}
		t_state.sensorTemp2= queryTemp("TEMP 3");
		if (isB1910) {
			t_state.sensorTemp3= queryTemp("TEMP 4");
			}
		}
	catch (SerialControlException ignore) {}

	// A camera reporting a 286 clock is marked isHeadwall, which setMuiConfiguration uses to offer
	// 286 MHz.
	if (queryInt("GCLK") == 286) {
		t_state.isHeadwall= true;
		}

	super.camDownloadID(t_state);
	}

@Override
protected void
	setMuiConfiguration(
	CameraState			state,
	boolean				full)
	{
	// Adds the 286 MHz entry once, when the downloaded state calls for it; hasItem prevents a
	// duplicate if the constructor already added it.
	if (((CriticalLink2521State )state).isHeadwall) {
		if (!lst_sclkFreq.hasItem(286)) {
			MoiFrases frases= new MoiFrases(getClass());
			lst_sclkFreq.addItem(frases,"286 MHz",286);
			}
		}
	}

@Override
protected void
	camStatus(
	OutputStream		asynch,
	CameraState			state,
	int					when)
	throws SerialControlException
	{
	CriticalLink2521State
		t_state= (CriticalLink2521State )state;

	/*	Only status requests 0 and 1 read the temperatures.
	*/
	if (when == 0 || when == 1) {
		// Unlike camDownloadID, a failed temperature read here propagates to the caller.
		t_state.sensorTemp0= queryTemp("TEMP 1");
		if (isB2521) {
			t_state.sensorTemp1= queryTemp("TEMP 2");
			}
		t_state.sensorTemp2= queryTemp("TEMP 3");
		if (isB1910) {
			t_state.sensorTemp3= queryTemp("TEMP 4");
			}
		}

	super.camStatus(asynch,state,when);
	}

/*	Commands: 0 dark calibration, 1 white calibration,
	2 and 3 read the GPIO status (3 also asks for a settings download).
*/
@Override
protected int
	camCommand(
	OutputStream		asynch,
	CameraState			state,
	int					command)
	throws SerialControlException
	{
	CriticalLink2521State
		t_state= (CriticalLink2521State )state;

	// Calibrations stop acquisition, run with a 15-second reply timeout, then restart.
	if (command == 0) {
		send(asynch,"STOP");
		send(asynch,"CAL",15000);
		send(asynch,"STRT");
		}
	if (command == 1) {
		send(asynch,"STOP");
		send(asynch,"WCAL",15000);
		send(asynch,"STRT");
		}
	if (command == 2 || command == 3) {  // GPIO status
		int gi= queryInt("GETP",16);
		for (int i=0; i<t_state.lineRW.length; i++) {
			t_state.lineStatus[i]= (gi >> i) & 0x01;
			}
		}
	// Command 3 returns 100 after refreshing GPIO status; every other command returns 0.
	if (command == 3) {
		return 100;
		}

	return 0;
	}

@Override
protected int
	camUploadState(
	OutputStream		asynch,
	CameraState			state,
	CameraState			previous)
	throws SerialControlException
	{
	CriticalLink2521State
		t_state= (CriticalLink2521State )state,
		t_previous= (CriticalLink2521State )previous;

	// changes counts the grouped settings so STOP goes out once before the first one and STRT once
	// at the end; whybad collects 1 from any range NACK.
	int
		changes= 0,
		whybad= 0;
// Upload low-level data:
	if (previous == null || (t_state.clMode != t_previous.clMode)) {
		// A null previous state means a full upload: every group is sent.
		if (changes++ == 0) send(asynch,"STOP");
		// SOMD 0 selects Expanded (101), any other mode sends 1; the 10-second timeout allows for
		// a slow reply.
		whybad|= send(asynch,"SOMD "+(t_state.clMode == 101 ? "0" : "1"),10000);
		}

	if (previous == null || (t_state.bits != t_previous.bits)) {
		if (changes++ == 0) send(asynch,"STOP");
		// Bits map 8→0, 12→2, 16→1, matching the GBPP decoding in camDownloadState; any other
		// value sends nothing.
		switch (t_state.bits) {
			default: break;
			case 8: whybad|= send(asynch,"SBPP 0",10000); break;
			case 12: whybad|= send(asynch,"SBPP 2",10000); break;
			case 16: whybad|= send(asynch,"SBPP 1",10000); break;
			}
		}
	if (previous == null || (t_state.sclkFreq != t_previous.sclkFreq)) {
		if (changes++ == 0) send(asynch,"STOP");
		whybad|= send(asynch,"SCLK "+Integer.toString(t_state.sclkFreq),10000);
		}
	if (previous == null || (t_state.binning != t_previous.binning)) {
		if (changes++ == 0) send(asynch,"STOP");
		// The low byte of binning goes to SVBN and the high byte to SHBN; for example 0x0204 sends
		// SVBN 4 and SHBN 2. The non-short-circuit | makes sure both commands are sent.
		whybad|= send(asynch,"SVBN "+Integer.toString(t_state.binning & 0xff))
			|   send(asynch,"SHBN "+Integer.toString(t_state.binning >> 8));
		}

	if (previous == null || (t_state.framePeriod != t_previous.framePeriod
			|| t_state.exposure != t_previous.exposure)) {
		// Values are sent ×1000 and rounded; for example framePeriod 16.7936 becomes SFIT 16794
		// and exposure 10 becomes SEXP 10000. Zeroing exposure first means a shorter frame period
		// is never set while a longer exposure is still in place.
		if (changes++ == 0) send(asynch,"STOP");
	/*	Zero the exposure first, then set the frame period,
		then the requested exposure.
	*/
		whybad= whybad 
			|   send(asynch,"SEXP 0")
			|   send(asynch,"SFIT "+Integer.toString(IntX.round(t_state.framePeriod * 1000)))
			|   send(asynch,"SEXP "+Integer.toString(IntX.round(t_state.exposure * 1000)));
		}
	if (previous == null || (t_state.gainMode != t_previous.gainMode)) {
		if (changes++ == 0) send(asynch,"STOP");
		whybad|= send(asynch,"SGAN "+Integer.toString(t_state.gainMode));
		}

	if (previous == null || (t_state.aoiLeft != t_previous.aoiLeft
							|| t_state.aoiTop != t_previous.aoiTop
							|| t_state.aoiWidth != t_previous.aoiWidth
							|| t_state.aoiHeight != t_previous.aoiHeight)) {
		if (changes++ == 0) send(asynch,"STOP");
		// SROI order is top, left, width, height, the same order camDownloadState reads from GROI.
		whybad|= send(asynch,"SROI "+Integer.toString(t_state.aoiTop)
			+" "+Integer.toString(t_state.aoiLeft)
			+" "+Integer.toString(t_state.aoiWidth)
			+" "+Integer.toString(t_state.aoiHeight));
		}
	if (previous == null || (t_state.shutterMode != t_previous.shutterMode)) {
		if (changes++ == 0) send(asynch,"STOP");
		// Rolling (114) sends SMOD 0, anything else 1.
		whybad|= send(asynch,"SMOD "+(t_state.shutterMode == 114 ? "0" : "1"),10000);
		}
	if (previous == null || (t_state.testPattern != t_previous.testPattern)) {
		if (changes++ == 0) send(asynch,"STOP");
		whybad|= send(asynch,"TEST "+Integer.toString(t_state.testPattern));
		}

	if (previous == null || (t_state.trigMode != t_previous.trigMode)) {
		if (changes++ == 0) send(asynch,"STOP");
		// Free-Run (105) sends TRIG 0, anything else 1.
		whybad|= send(asynch,"TRIG "+(t_state.trigMode == 105 ? "0" : "1"));
		}

  if (previous == null || (t_state.scanDirection != t_previous.scanDirection)) {
	  if (changes++ == 0) send(asynch, "STOP");
      // The 2521 gets SFLX 1 only for L-R/T-B; the 1910 reads the high byte of the code as the
      // horizontal letter and the low byte as the vertical one.
      int lrtb = IntX.CC('L', 'T');
	  if (isB2521) {
	  	  whybad |= send(asynch, "SFLX "+(t_state.scanDirection == lrtb ? "1" : "0"));
      }
	  if (isB1910) {
	  	whybad |= send(asynch, "SFLX "+((t_state.scanDirection >> 8) == 'L' ? "1" : "0"));
		whybad |= send(asynch, "SSOMD "+((t_state.scanDirection & 0x00ff) == 'T' ? "0" : "1"));
      }
  }

  // Readout mode is sent only on the 2521; raster order (0) sends SPOP 1 with SSOMD 2, the other
  // modes SPOP 0 followed by SSOMD 0..3 for UD, DU, DD, UU.
  if ((previous == null || (t_state.readoutMode != t_previous.readoutMode)) && isB2521) {
	  if (changes++ == 0) send(asynch, "STOP");
	  if (t_state.readoutMode == 0) {
		whybad= whybad | send(asynch,"SPOP 1",10000) | send(asynch,"SSOMD 2");
      }
      else {
      	whybad|= send(asynch,"SPOP 0",10000);
        if (t_state.readoutMode == IntX.CC('U', 'D')) {
      		whybad|= send(asynch,"SSOMD 0");
        }
        if (t_state.readoutMode == IntX.CC('D', 'U')) {
      		whybad|= send(asynch,"SSOMD 1");
        }
        if (t_state.readoutMode == IntX.CC('D', 'D')) {
        	whybad|= send(asynch,"SSOMD 2");
        }
        if (t_state.readoutMode == IntX.CC('U', 'U')) {
      		whybad|= send(asynch, "SSOMD 3");
        }
      }
  }

  if (previous == null || (t_state.vtx2 != t_previous.vtx2)) {
	whybad|= send(asynch,"SVTX "+MuiPeer.doubleToF(t_state.vtx2,3));
  }

  // The commands from here on do not count as changes, so on their own they neither stop nor
  // restart acquisition.
  if (previous == null || (t_state.fan != t_previous.fan)) {
     	whybad|= send(asynch, "FAN "+Integer.toString(t_state.fan));
  }

  if (previous == null || (t_state.tec != t_previous.tec)) {
	try {
	    	// A failed COOL or STEC clears hasTec, which disables the TEC controls and skips TEC
	    	// commands from then on; range NACKs do not throw from send, so only other errors
	    	// clear it.
	    	if (t_state.hasTec) {
			whybad|= send(asynch, "COOL "+(t_state.tec == 1 ? "ON" : "OFF"));
		}
	}
      catch (SerialControlException ignore) {
	  	t_state.hasTec= false;
	}
  } if (previous == null || (t_state.tecSetpoint != t_previous.tecSetpoint)) {
	try {
	    	if (t_state.hasTec) {
		    	whybad|= send(asynch, "STEC "+MuiPeer.doubleToF(t_state.tecSetpoint,1));
		}
	}
      catch (SerialControlException ignore) {
	  	t_state.hasTec= false;
	}
  }

  if (previous == null || (t_state.medianProc != t_previous.medianProc)) {
  		// The median setting is sent as the first of four SNRDC arguments, matching the first
  		// field camDownloadState reads from GNRDC.
  		whybad|= send(asynch, "SNRDC "+Integer.toString(t_state.medianProc)+" 10 0 0");
  }

  if (previous == null || (t_state.sqrtProc != t_previous.sqrtProc)) {
  		whybad|= send(asynch, "SSQRT "+Integer.toString(t_state.sqrtProc));
  }

  // A change to any line's mode, source or value resends the setup of all lines.
  if (previous == null || !MuiPeer.intArrayEqual(t_state.lineRW, t_previous.lineRW, t_state.lineRW.length)
  		|| !MuiPeer.intArrayEqual(t_state.lineSource, t_previous.lineSource,
				 t_state.lineSource.length)
  		|| !MuiPeer.intArrayEqual(t_state.lineValue, t_previous.lineValue, t_state.lineValue.length)) {
  		for (int i=0; i<t_state.lineRW.length; i++) {
	 		// SETD sends 0 for Input and 1 otherwise, so Output and Trigger both set 1.
	 		whybad|= send(asynch,"SETD "+Integer.toString(i+1)+" "
					+(t_state.lineRW[i] == 'i' ? "0" : "1"));
	 		// Levels are set only for outputs: a User source sends lineValue, a Shutter source
	 		// sends 2.
	 		if (t_state.lineRW[i] == 'o') {
		   		if (t_state.lineSource[i] == 0) {
					whybad|= send(asynch,"SETP "+Integer.toString(i+1)+" "
						 +Integer.toString(t_state.lineValue[i]));
                }
				else if (t_state.lineSource[i] == 1) {
		   			whybad|= send(asynch,"SETP "+Integer.toString(i+1)+" 2");
                }
			}
   		}
   }

  // STRT is sent only if a STOP was sent.
  if (changes != 0) {
	  send(asynch,"STRT");
      }

	// Merges the base class result with 1 when any command drew a range NACK.
	return	super.camUploadState(asynch,t_state,t_previous) | (whybad != 0 ? 1 : 0);
	}


@Override
protected void
	camDownloadState(
	CameraState			state)
	throws SerialControlException
	{
	CriticalLink2521State
		t_state= (CriticalLink2521State )state;
	int
		lose;

	// Unknown reply codes leave the current field unchanged, here and in the other decoding
	// switches.
	switch (queryInt("GBPP")) {
	default: break;
	case 0: t_state.bits= 8; break;
	case 1: t_state.bits= 16; break;
	case 2: t_state.bits= 12; break;
	}
	switch (queryInt("GOMD")) {
	default: break;
	case 0: t_state.clMode= 101; break;
	case 1: t_state.clMode= 98; break;
	}

	// Divides by 1000 to undo the ×1000 scaling used on upload; for example GEXP 10000 gives 10.
	t_state.exposure= (double )queryInt("GEXP") / 1000.;
	t_state.framePeriod= (double )queryInt("GFIT") / 1000.;
	t_state.gainMode= queryInt("GGAN");
	switch (queryInt("GMOD")) {
	default: break;
	case 0: t_state.shutterMode= 114; break;
	case 1: t_state.shutterMode= 103; break;
	}
	t_state.vtx2= queryDbl("GVTX");
	if (isB2521) {
		switch (queryInt("GFLX")) {
			default: break;
			case 0: t_state.scanDirection= IntX.CC('R', 'T'); break;
			case 1: t_state.scanDirection= IntX.CC('L', 'T'); break;
		}
	}
	if (isB1910) {
		// For the 1910, GFLX 0 gives 'R' and GSOMD 0 gives 'T' in the high and low bytes; a 2521
		// reply of 1 gives L-R/T-B.
		t_state.scanDirection= ((queryInt("GFLX") == 0 ? 'R' : 'L') << 8)
			| ((queryInt("GSOMD") == 0 ? 'T' : 'B'));
	}

	t_state.sclkFreq= queryInt("GCLK");
	if (isB2521) {
		switch (queryInt("GSOMD")) {
			default: break;
			case 0: t_state.readoutMode= IntX.CC('U', 'D'); break;
			case 1: t_state.readoutMode= IntX.CC('D', 'U'); break;
			case 2: t_state.readoutMode= IntX.CC('D', 'D'); break;
			case 3: t_state.readoutMode= IntX.CC('U', 'U'); break;
		}
		// GPOP 1 overrides the GSOMD result with raster order (0); a failed GPOP keeps the GSOMD
		// result.
		try {
			lose= queryInt("GPOP");
			if (lose == 1) {
				t_state.readoutMode= 0;
			}
		}
		catch (SerialControlException ignore) {}
	}

	// GROI fields arrive as top, left, width, height; for example a reply of <0><0><2048><1024>
	// sets width 2048 and height 1024.
	int[] ai= queryIntN("GROI",4);
	t_state.aoiTop= ai[0];
	t_state.aoiLeft= ai[1];
	t_state.aoiWidth= ai[2];
	t_state.aoiHeight= ai[3];
	// Rebuilds the packed binning from the two factors; for example GHBN 2 and GVBN 4 give 0x0204.
	t_state.binning= (queryInt("GHBN") << 8)|(queryInt("GVBN"));
	t_state.sqrtProc=  queryInt("GSQRT");
	t_state.medianProc= queryIntN("GNRDC",4)[0];

	try {
	  if (t_state.hasTec) {
		// queryStrN puts the raw reply in as[0] and fields in as[1] and as[2]; for example
		// "<ON><-10.0>" yields TEC on with set point -10.0.
		String[] as = queryStrN("GTEC", 2);
        // Only "OFF", in any letter case, turns TEC off; any other text counts as on.
        if (as[1].toUpperCase().equals("OFF")) {
			t_state.tec = 0;
		}
		else t_state.tec = 1;

		try {
			// A set point that cannot be parsed becomes a SerialControlException, which the outer
			// catch turns into hasTec false.
			t_state.tecSetpoint = Double.parseDouble(as[2]);
		}
		catch (NumberFormatException e) {
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse,"GTEC",as[0]));
		}
	  }
	}
	catch (SerialControlException ignore) {
		t_state.hasTec= false;
	}

	super.camDownloadState(t_state);
	}

/* UTILITY STUFF
*/
protected int
	queryInt(
	String				via)
	throws SerialControlException
	{ return queryInt(via,10); }
/**
 * Accepts only a reply fully wrapped in <>; for example "<42>" gives 42, and "<2A>" gives 42 with
 * radix 16. Anything else, including a parse failure, raises code -15, while errors from query
 * propagate unchanged.
 */
protected int
	queryInt(
	String				via,
	int					radix)
	throws SerialControlException
	{
	String
		s= "";
	try {
		s= query(via,0);
		if (s.startsWith("<") && s.endsWith(">")) {
			return Integer.parseInt(s.substring(1,s.length()-1),radix);
			}
		}
	catch (NumberFormatException ignore) {}
	throw new SerialControlException(-15,
		errorMessage(SerialControlException.mesgBadResponse,via,s));
	}

/**
 * Reads n consecutive <value> fields and returns after the nth, ignoring any text after it; fewer
 * fields or an empty field raise code -15, and callers pass n of at least 1.
 */
protected int[]
	queryIntN(
	String				via,
	int					n)
	throws SerialControlException
	{
	String
		s= "";
	int[] ai= new int[n];
	try {
		s= query(via,0);
			String t= s;
			int i= 0;
			for (; t.startsWith("<"); ) {
				int j= t.indexOf(">");
				// indexOf gives -1 when the closing > is missing, which ends parsing and leads to
				// the exception.
				if (j <= 0) {
					break;
					}
				ai[i]= Integer.parseInt(t.substring(1,j));
				t= t.substring(j+1);
				if (i == n-1) {
					return ai;
					}
				i+= 1;
				}
		}
	catch (NumberFormatException ignore) {}
	throw new SerialControlException(-15,
		errorMessage(SerialControlException.mesgBadResponse,via,s));
	}

private double
	queryDbl(
	String				via)
	throws SerialControlException
	{
	String
		s= "";
	try {
		s= query(via,0);
		// Same wrapping rule as queryInt, but parsed as a double; for example "<1.25>" gives 1.25.
		if (s.startsWith("<") && s.endsWith(">")) {
			return Double.parseDouble(s.substring(1,s.length()-1));
			}
		}
	catch (NumberFormatException ignore) {}
	throw new SerialControlException(-15,
		errorMessage(SerialControlException.mesgBadResponse,via,s));
	}

/**
 * Extracts a number from a free-form temperature reply; for example "Temp: 32.5 c" becomes "TEMP:
 * 32.5 C", then " 32.5 C" after the last colon, then "32.5" once the C is stripped and trimmed,
 * giving 32.5.
 */
private double
	queryTemp(
	String				via)
	throws SerialControlException
	{
	String
		s= "",t;
	t= s= queryStr(via).toUpperCase();

// Crude generic parser:
	if (t.lastIndexOf(":") >= 0) {
		t= t.substring(t.lastIndexOf(":")+1);
		}
	t= t.trim();
	// A trailing C is stripped and then a trailing F, so replies in either unit parse, but the
	// value is returned without any conversion.
	if (t.endsWith("C")) {
		t= t.substring(0,t.length()-1);
		}
	if (t.endsWith("F")) {
		t= t.substring(0,t.length()-1);
		}
	t= t.trim();
	try {
		return Double.parseDouble(t);
		}
	catch (NumberFormatException ignore) {}
	throw new SerialControlException(-15,
		errorMessage(SerialControlException.mesgBadResponse,via,s));
	}

/**
 * Returns the text inside <> of the reply, for example "<V1.2>" gives "V1.2"; a reply without both
 * brackets raises code -15.
 */
private String
	queryStr(
	String				via)
	throws SerialControlException
	{
	String
		s= query(via,0);

// <...>:
	if (s.startsWith("<") && s.endsWith(">")) {
		return s.substring(1,s.length()-1);
		}
	throw new SerialControlException(-15,
		errorMessage(SerialControlException.mesgBadResponse,via,s));
	}

/**
 * Like queryIntN but keeps the fields as strings and stores them from index 1, so the raw reply
 * stays available in as[0] for error messages.
 */
private String[]
	queryStrN(
	String				via,
	int					toget)
	throws SerialControlException
// Returns toget+1 entries; entry 0 holds the raw reply.
	{
	String[] as= new String[toget+1];
	String	tmpl,
		s= query(via,0);
	tmpl= as[0]= s;

		String t= s;
		int i= 0;
		for (; t.startsWith("<");) {
			int j= t.indexOf(">");
			if (j <= 0) {
				break;
				}
			as[i+1]= t.substring(1,j);
			t= t.substring(j+1);

			// Returns as soon as toget fields are read; running out of <...> fields first falls
			// through to the exception.
			if (i == toget-1) {
				return as;
				}
			i+= 1;
			}

	throw new SerialControlException(-15,
		errorMessage(SerialControlException.mesgBadResponse,via,tmpl));
	}
/* Sends a command either to the asynchronous stream or to the camera.
	A range NACK from the camera is logged and reported as 1.
*/
private int
send(
	OutputStream		asynch,
	String				via)
	throws SerialControlException
	{ return send(asynch,via,0); }
/**
 * With a stream given, writes "<CMD>\r" to it and returns 0 without contacting the camera;
 * otherwise sends through query and returns 1 after a range NACK (code -5), rethrowing any other
 * error.
 */
private int
send(
	OutputStream		asynch,
	String				via,
	int					maxtimeout)
	throws SerialControlException
	{
	if (asynch != null) {
		try {
			asynch.write(StringX.getLowBytes("<"+via+">\r"));
			}
		catch (IOException e) {
			throw new SerialControlException(-22,
				errorMessage(SerialControlException.mesgIO,e.getMessage()));
			}
		return 0;
		}
	int
		errorcode= 0;
	try { query(via,maxtimeout); }
	catch (SerialControlException sce) {
		switch (sce.code) {
		default: throw sce;
		// A range NACK is logged and reported as 1 rather than thrown, so an upload continues past
		// an out-of-range value.
		case -5:
			errorcode|= 1;
			MuiSystem.theErrorLog.post(this,sce);
			break;
			}
		}
	return errorcode;
	}

private String
	query(
	String				subquery,
	int					maxtimeout)
	throws SerialControlException
// Sends <CMD> followed by \r and waits for the reply line.
	{
	String
		s= null,
		in= "<"+subquery+">";
	// Stale input is discarded before sending, so the first queued line afterwards should be this
	// command's reply.
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(StringX.getLowBytes(in+"\r"));
	logXmt(in+"\r");

	long starttim= System.currentTimeMillis();
	// Waits the larger of the caller's timeout and state.timeout, so maxtimeout 0 means the
	// default; for example maxtimeout 10000 with a state timeout of 2000 waits up to 10 seconds.
	while (starttim + Math.max(maxtimeout,state.timeout) > System.currentTimeMillis()) {
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();
		if (rs232.rcvHasCRNL()) {
			break;
			}
		// Polls every 5 ms for the first 100 ms, then every 25 ms.
		rs232.sleep((System.currentTimeMillis()-starttim) < 100 ? 5 : 25 );
		if (pan_status != null) {
			pan_status.tickle();	/* ANIMATION!*/
			}
		}

	rs232.rcvMergeElements();
	// An empty queue after the wait means no reply and raises code -20.
	if (rs232.rcvQueueSize() == 0) {
		throw new SerialControlException(-20,
			errorMessage(SerialControlException.mesgNoResponse,in));
		}

	// Only the first queued line is examined and removed; any later lines stay queued until the
	// next query discards them.
	s= new String(rs232.rcvQueueElementAt(0));
	logRcv(s);
	rs232.rcvQueueRemoveElementAt(0);

/*	For a SINGLE posting, analyze it;  if it is *not* an
	ACK or NACK, then it is an error.
*/
	if (s.startsWith(in+"<ACK>") && s.endsWith("\r\n")) {
		// The reply must echo the command, then <ACK>, and end with CR-LF; for example sending
		// GBPP and receiving "<GBPP><ACK><1>\r\n" returns "<1>".
		return s.substring(in.length()+"<ACK>".length(),
						s.length()-"\r\n".length());
		}
	else if (s.startsWith(in+"<NACK ") && s.endsWith(">\r\n")) {
		// NACK numbers map as 1→-9, 2→-8 and 3→-5 (the range NACK that send tolerates); any other
		// or unparsable number gives -6.
		try {
			switch (Integer.parseInt(
					s.substring((in+"<NACK").length(),
								s.length()-">\r\n".length()).trim()
					))
				{
			default: break;
			case 1: throw new SerialControlException(-9,
					errorMessage(SerialControlException.mesgNackBadCmnd,in,s));
			case 2: throw new SerialControlException(-8,
					errorMessage(SerialControlException.mesgNackBadUse,in,s));
			case 3: throw new SerialControlException(-5,
					errorMessage(SerialControlException.mesgNackRange,in,s));
				}
		} catch (NumberFormatException ex) {}

		throw new SerialControlException(-6,
					errorMessage(SerialControlException.mesgNackError,in,s));
		}
	// A reply that is neither ACK nor NACK for this command raises code -15.
	throw new SerialControlException(-15,
		errorMessage(SerialControlException.mesgBadResponse,in,s));
	}


/*	Replays a stream of commands, one per \r-terminated line.
*/
@Override
protected boolean
	camUploadDataStream(
	byte[]				stream)
	throws SerialControlException
	{
	String 
		rtslbuf= new String(stream),
		endchars= "\r";

int
	i;
	// Each \r-terminated line is sent as one command; text after the last \r is dropped and the
	// method still returns true.
	while (rtslbuf.length() > 0) {
		i= rtslbuf.indexOf(endchars.charAt(0));
		if (i < 0) {
			return true;
			}
		else {
			String
			toproc= rtslbuf.substring(0,i);
			// Removes the <> that the stream form of send adds, since query adds them again.
			if (toproc.startsWith("<")) {
				toproc= toproc.substring(1,toproc.length());
				}
			if (toproc.endsWith(">")) {
				toproc= toproc.substring(0,toproc.length()-1);
				}
		// Slow commands get a longer timeout.
			int msdelay= 0;
				// These commands get a 10-second reply timeout, the same ones camUploadState sends
				// with 10000.
				if (toproc.startsWith("SOMD")
					|| toproc.startsWith("SPOP")
					|| toproc.startsWith("SMOD")
					|| toproc.startsWith("SBPP")
					|| toproc.startsWith("SCLK")
					) {
						msdelay= 10000;
					}
			// A range NACK here is only logged, because the result of send is ignored.
			send(null,toproc,msdelay);
			rtslbuf= rtslbuf.substring(i+1,rtslbuf.length());
			}
		}

	return true;
	}

/* MUI STUFF
*/
@Override
public void
	muiAction(
	Object				source,
	Object				arg0,
	Object				arg1)
	{
	// Switching cards only refreshes enables, which shows or hides the exposure box.
	if (source == card) {
		setMuiDisable(state);
		return;
		}
	// Edits from any input widget are first copied into the state by the base class's
	// single-argument getMuiInput.
	if (source instanceof MuiInput) {
		getMuiInput(source);
		}
	super.muiAction1(source,arg0);
	}

/* SETTERS AND GETTERS
*/
public void
	setState(
	CriticalLink2521State 	state)
	{
	// An equal state is ignored; otherwise its fields are copied into the held state, which is
	// then handed to the base class.
	if (this.state.equals(state)) {
		return;
		}
	state.copy(state,this.state);
	super.setCameraState(this.state);
	}

/**
 * Returns a clone, so callers work on their own object rather than the panel's state.
 */
public CriticalLink2521State
	getState()
	{ return (CriticalLink2521State )state.clone(); }

/**
 * Line period is a fixed tick count over the pixel clock: 2624 ticks on the 2521 or 2464 on the
 * 1910; for example 2624/80 gives 32.8. A zero clock gives Infinity.
 */
double
	infoLinePeriod(
	CameraState			state)
	{
	CriticalLink2521State
		st= (CriticalLink2521State )state;
	int
		mintickcount= 2624;
	if (isB1910) {
		mintickcount= 2464;
		}
	return (double)mintickcount / (double )st.sclkFreq;
	}

/**
 * The info methods divide the line period by 1000 and count rows as aoiHeight divided by 2 unless
 * readoutMode is 0 (raster); the division is integer, so 1023/2 counts as 511.
 */
double
	infoMinFramePeriod(
	CameraState			state)
	{
	CriticalLink2521State
		st= (CriticalLink2521State )state;
	double
		linesecs= infoLinePeriod(st)/1000.;
	int
		ismosaic= (st.readoutMode == 0 ? 1 : 2);
	// Rolling: rows × line; global: (rows+17) × 2 × line. For example height 1024, non-raster
	// readout and 80 MHz on the 2521 give 512×0.0328 = 16.79 rolling and 529×2×0.0328 = 34.70
	// global.
	return (st.shutterMode == 114)
		? st.aoiHeight/ismosaic*linesecs
		: (st.aoiHeight/ismosaic+17)*2*linesecs
		;
	}

double
	infoMaxFramePeriod(
	CameraState			state)
	{
	CriticalLink2521State
		st= (CriticalLink2521State )state;
	double
		linesecs= infoLinePeriod(st)/1000.;
	int
		ismosaic= (st.readoutMode == 0 ? 1 : 2);
	// Adds 262143 extra lines to the rows, doubled for global shutter; for example 512 rows
	// rolling at 0.0328 gives about 8615.
	return (st.shutterMode == 114)
		? (st.aoiHeight/ismosaic+(65536*4-1))*linesecs
		: (st.aoiHeight/ismosaic+(65536*4-1))*2*linesecs
		;
	}

double
	infoMinExposure(
	CameraState			state)
	{
	CriticalLink2521State
		st= (CriticalLink2521State )state;
	double
		linesecs= infoLinePeriod(st)/1000.;
	int
		ismosaic= (st.readoutMode == 0 ? 1 : 2);
	// Both shutter modes give one line period as the shortest exposure.
	return (st.shutterMode == 114)
		? linesecs
		: linesecs
		;
	}

double
	infoMaxExposure(
	CameraState			state)
	{
	CriticalLink2521State
		st= (CriticalLink2521State )state;
	double
		linesecs= infoLinePeriod(st)/1000.,
		maxframesecs= infoMaxFramePeriod(st);
	int
		ismosaic= (st.readoutMode == 0 ? 1 : 2);
	// Rolling allows all but one line of the longest frame; global reserves rows+17 lines, which
	// makes the gap cammax in setStateConstraints larger in global mode.
	return (st.shutterMode == 114)
		? maxframesecs-linesecs
		: maxframesecs-(st.aoiHeight/ismosaic+17)*linesecs
		;
	}
}
