/*
 * Builds the serial control panel for a dual-band camera and turns the panel's settings into text
 * commands and queries on an RS232 line. The constructor creates inputs that hold copies of the
 * state's fields, arranges them on named cards, and then usually calls showAndTell. getMuiInput
 * copies widget values into the state and setMuiInput copies them back. camUploadState sends only
 * the fields that differ from the last uploaded state, and camStatus fills read-only readings
 * through queries. The send and query methods write a command ending in a carriage return, poll
 * the receive queue until a line ending arrives or the timeout expires, then check the reply. The
 * hasINV, hasRVT and hasPOL flags start true in camInit, are cleared when the camera rejects a
 * command, and decide which checkboxes setMuiDisable enables.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Graphical User Interface (GUI) for a RS232 DRS DualBand camera, with response
 * to user inputs and provision for displaying camera state.
 */
class DrsDualBandControl extends CameraControlRS232
{
	// Constructors

	public DrsDualBandControl (MuiInputee inputee,DrsDualBandState state,SerialControlParms parms,
		String title,String model,SerialControl serialControl,String revFile, int muiOptions)
	{
		// Fields used below but not declared here, such as pck_rs232parm, lst_ctrlmode,
		// ni_timeout, lst_logging, btn_exportCommands, pan_status, btn_camStatus, btn_camCommand,
		// btn_saveEeprom, btn_loadEeprom, state and rs232, come from the base class.
		super(inputee,state,title,parms,14527,"NoMinUpDown,NoFullUpDown",serialControl);
		// The caller's port parameters are overwritten with the camera's fixed settings (115200
		// baud, 8 data bits, no flow code), so any values passed in for these fields are replaced.
		parms.baud = 115200;
		parms.bits = 8;
		parms.parity = 111;
		parms.stopbits = 10;
		parms.flow = 0;
		// Pushes the overwritten parameters into the port widget so the panel shows what will
		// actually be used.
		pck_rs232parm.setParms(parms);
		// This must run before the inputs are built, because each Ref*Var below receives a state
		// field's primitive value at construction time, not a live link to it.
		state.fixForModel(model);

		// mhint[2] is appended to every camera tooltip, while index 0, 1 or 3 picks the prefix for
		// identification, status or operating-mode inputs.
		MoiFrases fhint = new MoiFrases(getClass());
		String[] mhint = {
			"Identification, as reported by the camera.",
			"Status, as reported by the camera.",
			"See the DRS DualBand camera's manual for more information.",
			"Adjustment of the camera's operating mode."};

		// identification & status inputs...

		ni_elapsedTime = new MuiNumInput(this,fhint,"Elapsed Time",null,
			new RefDblVar(state.elapsedTime),null,
			new MoiStrDblTime(102,3,MuiStyle.intWidth,0.01,
				28,16,16),null,
			MuiStyle.intWidth,false,3);
		// Power cycles and CCM power are integer readings shown in base 10, and camStatus fills
		// them from the PCN and CPW queries.
		ni_powerCycles = new MuiNumInput(this,fhint,"Power Cycles",null,
			new RefIntVar(state.powerCycles),null,new MoiStrLong(10),null,
			MuiStyle.intWidth,false,3);
		ni_ccmPower = new MuiNumInput(this,fhint,"CCM Power",null,
			new RefIntVar(state.ccmPower),null,new MoiStrLong(10),null,
			MuiStyle.intWidth,false,3);
ni_ccmPower.setUnits(fhint,"watts");
		// The three temperatures are filled by camStatus from the FPT, CMT and "PWR 8" queries.
		ni_fpTemp = new MuiNumInput(this,fhint,"FP Temp.",null,
			new RefDblVar(state.fpTemp),null,new MoiStrDblTemp(2,MuiStyle.intWidth,1),
			null,MuiStyle.intWidth,false,3);
		ni_ccmTemp = new MuiNumInput(this,fhint,"CCM Temp.",null,
			new RefDblVar(state.ccmTemp),null,new MoiStrDblTemp(2,MuiStyle.intWidth,
				4,4),null,
			MuiStyle.intWidth,false,3);
		ni_ccaTemp = new MuiNumInput(this,fhint,"CCA Temp.",null,
			new RefDblVar(state.ccaTemp),null,new MoiStrDblTemp(2,MuiStyle.intWidth,1),
			null,MuiStyle.intWidth,false,3);
		// Version text may span several lines, because camStatus turns each carriage return in the
		// VER reply into a newline.
		txt_infoVersion = new MuiTextAreaInput(this,fhint,"Camera Version",null,
			new RefStringVar(state.infoVersion),new MoiStrTextHex(1,97,'\n'),3,MuiStyle.intWidth,false,
			3);
		txt_infoSerial = new MuiTextInput(this,fhint,"Camera Serial #",null,
			new RefStringVar(state.infoSerial),new MoiStrTextHex(1,97),MuiStyle.intWidth,false,
			3);

		txt_infoVersion.setTip(fhint,mhint[0]+"  "+mhint[2]);
		txt_infoSerial.setTip(fhint,mhint[0]+"  "+mhint[2]);
		ni_elapsedTime.setTip(fhint,mhint[1]+"  "+mhint[2]);
		ni_powerCycles.setTip(fhint,mhint[1]+"  "+mhint[2]);
		ni_ccmPower.setTip(fhint,mhint[1]+"  "+mhint[2]);
		ni_fpTemp.setTip(fhint,mhint[1]+"  "+mhint[2]);
		ni_ccmTemp.setTip(fhint,mhint[1]+"  "+mhint[2]);
		ni_ccaTemp.setTip(fhint,mhint[1]+"  "+mhint[2]);

		// more status inputs...

		String labels[] = {
			"STBY_F",
			"5V. Input",
			"1.2V",
			"1.8V",
			"2.5V",
			"3.3V"};
		// The array takes its length from the state, and the loop indexes labels with the same
		// index, so state.idecaPower must have no more than six entries or labels[index] throws.
		ni_idecaPower = new MuiNumInput[state.idecaPower.length];
		for (int index=0; index<state.idecaPower.length; index++)
		{
			// Entry index is also the rail number that camStatus queries as "PWR index", so
			// labels[0] matches "PWR 0".
			ni_idecaPower[index] = new MuiNumInput(this,fhint,labels[index],null,
				new RefDblVar(state.idecaPower[index]),null,
				new MoiStrDbl(102,2,MuiStyle.intWidth),null,
				MuiStyle.intWidth,false,3);
			ni_idecaPower[index].setTip(fhint,mhint[1]+"  "+mhint[2]);
		}
	
		// timing inputs...

		lst_testPattern = new MuiListInput(this,new RefIntVar(state.testPattern),
			fhint,"Test Pattern",MuiStyle.intWidth,true,0);
		// Item values 1 to 4 are sent verbatim as "TPG n" by camUploadState, and only while the
		// focal plane value is 0.
		lst_testPattern.addItem(fhint,"TPG 1",1);
		lst_testPattern.addItem(fhint,"TPG 2",2);
		lst_testPattern.addItem(fhint,"TPG 3",3);
		lst_testPattern.addItem(fhint,"TPG 4",4);
		lst_testPattern.fixVar();
		lst_testPattern.setTip(fhint,mhint[3]+"  "+mhint[2]);
		lst_frameRate = new MuiListInput(this,new RefIntVar(state.frameRate),
			fhint,"Frame Rate",MuiStyle.intWidth,true,0);
		// camUploadState maps 30 to "SNC 1" and any other rate to "SNC 2", but only while sync is
		// Internal.
		lst_frameRate.addItem(fhint,"30 HZ",30);
		lst_frameRate.addItem(fhint,"60 HZ",60);
		lst_frameRate.fixVar();
		lst_frameRate.setTip(fhint,mhint[3]+"  "+mhint[2]);
		lst_frameSync = new MuiListInput(this,new RefIntVar(state.frameSync),
			fhint,"Frame Sync",MuiStyle.intWidth,true,0);
		// The codes 102 and 120 are compared directly elsewhere: 102 enables the frame-rate list
		// in setMuiDisable, and 120 makes camUploadState send "SNC 0" whatever the rate is.
		lst_frameSync.addItem(fhint,"Internal",102);
		lst_frameSync.addItem(fhint,"External",120);
		lst_frameSync.fixVar();
		lst_frameSync.setTip(fhint,mhint[3]+"  "+mhint[2]);
		// Values 0, 1 and 2 are sent unchanged as "WVL n".
		dox_wavelength = new MuiDoxInput(this,new RefIntVar(state.wavelength),
			-1,true,131120);
		dox_wavelength.addItem(fhint,"Wavelength LW","Primary (LW)",
			0,true);
		dox_wavelength.addItem(fhint,"MW","Secondary (MW)",
			1,true);
		dox_wavelength.addItem(fhint,"LW+MW","Pseudo-Simultaneous",
			2,true);
		dox_wavelength.fixVar();
		dox_wavelength.setTip(fhint,mhint[3]+"  "+mhint[2]);
		lst_videoOut = new MuiListInput(this,new RefIntVar(state.videoOut),
			fhint,"Video Out",MuiStyle.intWidth,true,0);
		// camUploadState sends "CMP 0" for 4110 and "CMP 1" for any other value, so 2056 becomes
		// "CMP 1".
		lst_videoOut.addItem(fhint,"14 Bit - Raw",4110);
		lst_videoOut.addItem(fhint,"8 Bit - Processed",2056);
		lst_videoOut.fixVar();
		lst_videoOut.setTip(fhint,mhint[3]+"  "+mhint[2]);
		lst_videoDisplay = new MuiListInput(this,new RefIntVar(state.videoDisplay),
			fhint,"Video Display",MuiStyle.intWidth,true,0);
		// Values 0 to 3 are sent unchanged as "DIS n".
		lst_videoDisplay.addItem(fhint,"Normal w. NUC/BPR",0);
		lst_videoDisplay.addItem(fhint,"Raw Video",1);
		lst_videoDisplay.addItem(fhint,"Offset NUC Coefficients",2);
		lst_videoDisplay.addItem(fhint,"Gain NUC Coefficients",3);
		lst_videoDisplay.fixVar();
		lst_videoDisplay.setTip(fhint,mhint[3]+"  "+mhint[2]);

		// Each of these three values is sent as is after INV, RVT or POL, and each checkbox is
		// enabled only while its matching has* flag is set.
		on_invertImage = new MuiOnInput(this,new RefIntVar(state.invertImage),
			-1,1,fhint,"Invert Image",true,true,16);
		on_revertImage = new MuiOnInput(this,new RefIntVar(state.revertImage),
			-1,1,fhint,"Revert Image",true,true,16);
		on_polarityImage = new MuiOnInput(this,new RefIntVar(state.polarityImage),
			-1,1,fhint,"Image Polarity",true,true,16);
		on_invertImage.setTip(fhint,mhint[3]+"  "+mhint[2]);
		on_revertImage.setTip(fhint,mhint[3]+"  "+mhint[2]);
		on_polarityImage.setTip(fhint,mhint[3]+"  "+mhint[2]);

		// The three register buttons are handled directly in muiAction rather than passed to the
		// base action handler.
		btn_rawread = new MuiButton(this,fhint,"Read Register",MuiStyle.intWidth,
			32832);
		btn_rawwrite = new MuiButton(this,fhint,"Write Register",MuiStyle.intWidth,
			32832);
		btn_rawdump = new MuiButton(this,fhint,"Dump Registers",MuiStyle.intWidth,
			32832);
		// Address and data hold a plain 0 instead of a state field, so getMuiInput never copies
		// them; muiAction reads them when a register read or write happens. The address is limited
		// to 0..255 and the data to 0..65535, and both are shown in hex.
		ni_rawadrs = new MuiNumInput(this,fhint,"Sensor Register Adrs",null,new RefIntVar(0),
			new MoiConstraintLong(0L,255L),new MoiStrLong(16,255L,true),new MoiIncDecLong(1L),
			MuiStyle.intWidth,-1069481984);
		ni_rawdata = new MuiNumInput(this,fhint,"Sensor Register Data",null,new RefIntVar(0),
			new MoiConstraintLong(0L,65535L),new MoiStrLong(16,65535L,true),new MoiIncDecLong(1L),
			MuiStyle.intWidth,-1069481984);
		// muiAction checks state.autoReadReg and state.autoRiteReg to decide whether entering an
		// address or data value alone triggers a register read or write.
		on_autoReadReg = new MuiOnInput(this,new RefIntVar(state.autoReadReg),
			-1,1,fhint,"Auto","Auto Read upon Adrs Entry",true,true,16);
		on_autoRiteReg = new MuiOnInput(this,new RefIntVar(state.autoRiteReg),
			-1,1,fhint,"Auto","Auto Write upon Data Entry",true,true,16);
		on_autoReadReg.setTip(fhint,"Auto Read upon entry of Register Adrs");
		on_autoRiteReg.setTip(fhint,"Auto Write upon entry of Register Data");

		// auto-status inputs...

		String[] statusLabels = {
			"NUC calibration in progress",
			"FLASH CRC Error",
			"RAM test error",
			"Input voltage out of range",
			"Internal supply out of range",
			"reserved",
			"reserved",
			"reserved",
			"reserved",
			"reserved",
			"reserved",
			"Processor UART fail",
			"No cooler conttrol response",
			"Compressor temp > 90 deg C",
			"Processor temp > 100 deg C",
			"FPA Temp out of range"	};
		// The status word from the BIT query is shown bit by bit.
		gon_status = new MuiGOnInput(this,new RefIntVar(state.status),true,
			131120);
		// Bit i uses label i with mask and value 1<<i. For example, a status of 9 (bits 0 and 3)
		// shows "NUC calibration in progress" and "Input voltage out of range".
		for (int index=0; index<statusLabels.length; index++)
			gon_status.addItem(fhint,statusLabels[index],(1<<index),(1<<index),true);
		gon_status.setTip(fhint,mhint[1]+"  "+mhint[2]);
 
		// general control inputs...
	
		on_focalPlane = new MuiOnBtnInput(this,new RefIntVar(state.focalPlane),1,1,fhint,
			"Focal Plane",null,MuiStyle.intWidth,true,true,64);
		// The focal-plane value is sent as "FPA n", and when it is 0 camUploadState also sends the
		// test pattern.
		on_focalPlane.setTip(fhint,mhint[3]+"  "+mhint[2]);
		// Slot 0 is the status button; camStatus only issues its queries for command 0.
		btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0,this,fhint,"Update Status",
			MuiStyle.intWidth,32832);
		btn_camStatus[0].setTip(fhint,mhint[1]+"  "+mhint[2]);

		// non-uniformity adjustment inputs...

		btn_camCommand[0] = new CameraControlPanel.CamCommandButton(
			0,this,fhint,"Clear NUC Tables",0,
			32832);

		// Command numbers become "CAL n" in camCommand, so this button sends "CAL 1".
		btn_camCommand[1] = new CameraControlPanel.CamCommandButton(
			1,this,fhint,"Collect Cold Frames & 1-Point Offset Correction",0,
			32832);

		// The first argument is the command number in camCommand; from this button on it is not the
		// array slot.
		btn_camCommand[2] = new CameraControlPanel.CamCommandButton(
			3,this,fhint,"Collect Cold Frames for 2-Point NUC",0,
			32832);

		// Command 4 ("CAL 4") waits at least 35 seconds, unlike the others, which wait ten times
		// the normal timeout.
		btn_camCommand[3] = new CameraControlPanel.CamCommandButton(
			4,this,fhint,"Collect Hot Frames & 2-Point NUC",0,
			32832);

		// Slot 4 carries command 2, so this button sends "CAL 2".
		btn_camCommand[4] = new CameraControlPanel.CamCommandButton(
			2,this,fhint,"Blinking Pixel Calibration",0,
			32832);
		
		btn_camCommand[0].setTip(fhint,mhint[3]+"  "+mhint[2]);
		btn_camCommand[1].setTip(fhint,mhint[3]+"  "+mhint[2]);
		btn_camCommand[2].setTip(fhint,mhint[3]+"  "+mhint[2]);
		btn_camCommand[3].setTip(fhint,mhint[3]+"  "+mhint[2]);
		btn_camCommand[4].setTip(fhint,mhint[3]+"  "+mhint[2]);

		// EEPROM page inputs...

		for (int index=0; index<16; index++)
		{
			// Labels count from 1, and camEeprom adds 1 to the type it receives when it builds the
			// LDN and STO commands.
			btn_saveEeprom[index] = new CameraControlPanel.CamSaveEepromButton(
				index,this,fhint,"Store NUC Table "+(index+1),0,
				64);
				btn_loadEeprom[index] = new CameraControlPanel.CamLoadEepromButton(
				index,this,fhint,"Load NUC Table "+(index+1),0,
				64);
			btn_saveEeprom[index].setTip(fhint,mhint[3]+"  "+mhint[2]);
			btn_loadEeprom[index].setTip(fhint,mhint[3]+"  "+mhint[2]);
		}
		// The unlock toggle starts at 0 and is excluded from harvestCameraSettings, so saved
		// settings cannot restore it to unlocked.
		on_saveEepromEnable = new MuiOnInput(this,new RefIntVar(0),-1,1,fhint,
			"Unlock Saves",true,true,48);
		on_saveEepromEnable.setTip(fhint,"A write-protect for the Save User Page "+
			"buttons, preventing unintentional modification of previously saved settings.");
			
		// set default values and constraints

		getMuiInput(state,null);
		setStateConstraints(null,state);
		setMuiConstraints(null,state);

		// create layout
	
		panport = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
		AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
		AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,ni_timeout);
		AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));
	
		MuiPanel pansub = new MuiPanel(new GridBagLayout());
		// Wraps the power-up hint to the width of two integer fields (intWidth*8/4) and adds one
		// label per wrapped line.
		Frase[] hintLines = Frase.roff(
			MuiStyle.hintFont(),
			MuiStyle.getFieldWidth(MuiStyle.intWidth*8/4,MuiStyle.inputFont()),
			Frase.format(fhint.fhint("Hint: Camera may require 15 to 30 second delay after power-up before able to respond to serial commands!"),
				new Frase(parms.guiLabel())));
		for (int index=0; index<hintLines.length; index++)
		{
			AwtX.gridBagAdd(pansub,0,-1,1,1,GridBagConstraints.WEST,
				new MuiLabel(hintLines[index],MuiStyle.hintFont()));
		}
		// The hint panel spans as many grid rows as there are wrapped lines.
		AwtX.gridBagAdd(panport,0,-1,1,hintLines.length,GridBagConstraints.EAST,pansub,MuiStyle.getScaledVerticalInsets());

		MuiPanel panctrl = new MuiPanel(new GridBagLayout());
		// NUC buttons span two columns and fill the row horizontally, so they all have the same
		// width.
		AwtX.gridBagAdd(panctrl,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[0]);
		AwtX.gridBagAdd(panctrl,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[1],MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panctrl,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[2],MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panctrl,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[3]);
		AwtX.gridBagAdd(panctrl,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[4],MuiStyle.getScaledVerticalInsets(50));

		MuiPanel pantime = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pantime,0,-1,2,1,GridBagConstraints.EAST,lst_frameSync);
		AwtX.gridBagAdd(pantime,0,-1,2,1,GridBagConstraints.EAST,lst_frameRate);

		MuiPanel panproc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panproc,0,-1,2,1,GridBagConstraints.EAST,lst_videoOut);
		AwtX.gridBagAdd(panproc,0,-1,2,1,GridBagConstraints.EAST,lst_videoDisplay);

		// auto-status layout

		MuiPanel panstatus = new MuiPanel(new GridBagLayout());
		// Voltage, time, temperature and status readings each get their own panel, and these
		// become the cards of the nested status card.
		MuiPanel panvol = new MuiPanel(new GridBagLayout());
		MuiPanel pantim = new MuiPanel(new GridBagLayout());
		MuiPanel pantemp = new MuiPanel(new GridBagLayout());
	
		AwtX.gridBagAdd(panstatus,0,-1,2,1,GridBagConstraints.EAST,gon_status);
		AwtX.gridBagAdd(pantim,0,-1,2,1,GridBagConstraints.EAST,ni_elapsedTime);
		AwtX.gridBagAdd(pantim,0,-1,2,1,GridBagConstraints.EAST,ni_powerCycles);
		AwtX.gridBagAdd(panvol,0,-1,2,1,GridBagConstraints.EAST,ni_ccmPower);
		AwtX.gridBagAdd(pantemp,0,-1,2,1,GridBagConstraints.EAST,ni_fpTemp);
		AwtX.gridBagAdd(pantemp,0,-1,2,1,GridBagConstraints.EAST,ni_ccmTemp);
		AwtX.gridBagAdd(pantemp,0,-1,2,1,GridBagConstraints.EAST,ni_ccaTemp);
		for (int index=0; index<ni_idecaPower.length; index++)
			AwtX.gridBagAdd(panvol,0,-1,2,1,GridBagConstraints.EAST,ni_idecaPower[index]);

		// image opts
		
		MuiPanel panimg = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panimg,0,-1,2,1,GridBagConstraints.EAST,lst_testPattern);
		AwtX.gridBagAdd(panimg,0,-1,2,1,GridBagConstraints.EAST,on_invertImage);
		AwtX.gridBagAdd(panimg,0,-1,2,1,GridBagConstraints.EAST,on_revertImage);
		AwtX.gridBagAdd(panimg,0,-1,2,1,GridBagConstraints.EAST,on_polarityImage);

		// info layout

		MuiPanel panser = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panser,0,-1,2,1,GridBagConstraints.EAST,txt_infoVersion);
		AwtX.gridBagAdd(panser,0,-1,2,1,GridBagConstraints.EAST,txt_infoSerial);

		// register & EEPROM layout

		panregs = new MuiPanel(new GridBagLayout());
		MuiPanel panregbtn = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregs,0,-1,3,1,0.0,0.0,GridBagConstraints.EAST,ni_rawadrs);
		AwtX.gridBagAdd(panregs,0,-1,3,1,0.0,0.0,GridBagConstraints.EAST,ni_rawdata);
		AwtX.gridBagAdd(panregbtn,0,-1,2,1,0.0,0.0,GridBagConstraints.EAST,btn_rawread,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregbtn,2,-1,1,1,0.0,0.0,GridBagConstraints.EAST,on_autoReadReg,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregbtn,0,-1,2,1,0.0,0.0,GridBagConstraints.EAST,btn_rawwrite);
		AwtX.gridBagAdd(panregbtn,2,-1,1,1,0.0,0.0,GridBagConstraints.EAST,on_autoRiteReg);
		AwtX.gridBagAdd(panregbtn,0,-1,2,1,0.0,0.0,GridBagConstraints.EAST,btn_rawdump,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs,0,-1,3,3,1.0,0.0,GridBagConstraints.EAST,panregbtn);

		MuiPanel paneeprom = new MuiPanel(new GridBagLayout());
		MuiPanel paneepad = new MuiPanel(new GridBagLayout());
		for (int index=0; index<16; index++)
		{
			// Each row pairs a Load button in column 2 with a Store button in column 0 for the
			// same table.
			AwtX.gridBagAdd(paneepad,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_loadEeprom[index]);
			AwtX.gridBagAdd(paneepad,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_saveEeprom[index]);
		}
		// Sixteen rows of buttons sit in a scroll panel so the EEPROM card stays a fixed size.
		AwtX.gridBagAdd(paneeprom,0,-1,4,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new MuiScrollPanel(paneepad,0,2));
		AwtX.gridBagAdd(paneeprom,0,-1,4,1,GridBagConstraints.WEST,GridBagConstraints.NONE,on_saveEepromEnable,MuiStyle.getScaledVerticalInsets(25));

		// exposure layout

		MuiPanel panexp = new MuiPanel(new GridBagLayout());
		// FlowLayout places the three wavelength choices in a row instead of a column.
		dox_wavelength.setLayout(new FlowLayout());
		AwtX.gridBagAdd(panexp,0,-1,3,1,GridBagConstraints.CENTER,on_focalPlane);
		AwtX.gridBagAdd(panexp,0,-1,3,1,GridBagConstraints.EAST,dox_wavelength);

		// card layout

		MuiCard statusCard =
			new MuiCard(this,917504);
		// The nested status card is later placed on the main "Status" card together with the
		// status button.
		statusCard.addCard(fhint,"Voltage","CamVoltage","Voltage & Power",
			new MuiScrollPanel(panvol,0,2));
		statusCard.addCard(fhint,"Time","CamTime","Time & Cycles",
			pantim);
		statusCard.addCard(fhint,"Temp.","CamTemperature","Temperature",
			pantemp);
		statusCard.addCard(fhint,"Status","CamStatusCodes","Status Codes",
			new MuiScrollPanel(panstatus,0,2));
		// Card names "Port" and "Raw" are compared as strings in showAndTell and setMuiDisable, so
		// renaming a card changes which card is shown on connect and where the focal-plane box is
		// hidden.
		card = new MuiCard(this,589824);
		new MuiCard(this,917504);
		card.addCard(fhint,"Port","CamPort",panport,"Communication");
		card.addCard(fhint,"Timing","CamTiming",pantime,"Timing");
		card.addCard(fhint,"Raw","CamRaw",panproc,"Raw & Timing & Trigger");
		card.addCard(fhint,"Proc","CamProcess",panimg,"Process Image");
		card.addCard(fhint,"NUC","CamNUC",panctrl,"Nonuniform & Blinker Corrections");
		card.addCard(fhint,"EEPROM","CamEEPROM",paneeprom,"EEPROM");
		card.addCard(fhint,"Status","CamStatus",
			new MuiBorderPanel(null,null,statusCard,null,btn_camStatus[0]),"Status");
		card.addCard(fhint,"Info","CamInfo",panser,"Information");
		card.addCard(fhint,"Regs","CamRegs",panregs,"Sensor Registers");
		// Flip false shows an empty panel and flip true shows the focal-plane and wavelength box;
		// setMuiDisable picks the flip from the current card.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false,new MuiPanel());
		flp_panexp.addFlip(true,new MuiBox1(fhint,"Focal Plane & Wavelength",panexp,
			3407872,0.5));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER,card);
		swingAdd(BorderLayout.SOUTH,new MuiBorderPanel(flp_panexp,null,null,null,
			new MuiBox1(pan_status,3407872)));
		// The panel opens the serial channel right away unless the caller sets the NOSHOWANDTELL
		// bit in muiOptions.
		if ((muiOptions&NOSHOWANDTELL) == 0)
			showAndTell();
	}
	
	// Instance Methods

	/**
	 * Updates the enabled inputs and opens the serial channel.
	 */
	public void showAndTell ()
	{
		// Enablement is refreshed before the channel opens, so inputs start inactive until the
		// channel opens.
		setMuiDisable(state);
		openChannel();
		try
		{
			// After a successful open from the Port card, the panel moves to the Raw card and
			// shows the focal-plane box; a card-name lookup that throws IllegalArgumentException
			// leaves the card unchanged.
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
			{
				card.setCard("Raw");
				flp_panexp.setFlip(true);
			}
		}
		catch (IllegalArgumentException e)
			{ /* ignore */ }
	}

	@Override
	protected void harvestCameraSettings (RefString rs,Object[] params)
	{
		// The unlock toggle and the port and register panels are never stored with the camera
		// settings.
		Component[] exclude = {on_saveEepromEnable,panport,panregs};

		// The focal-plane box is outside the card set, so it is snapped on its own.
		snapSettings(rs,params,flp_panexp,exclude);
		// Card 0 is the Port card, which is also excluded, so the loop starts at 1.
		try
		{
			// runs until there is no card at index i
			for (int i=1; ; i++)
				snapSettings(rs,params,card.getCardComponent(i),exclude);
		}
		catch (IllegalArgumentException e)
			{ /* ignore */ }
	}

	@Override
	protected int camEeprom (OutputStream xmt,CameraState state,int command,int type)
		throws SerialControlException
	{
		// Two command codes are handled: 108 sends "LDN n" and waits ten times the timeout, and
		// 115 sends "STO n", both with n = type + 1.
		DrsDualBandState cstate = (DrsDualBandState)state;

		if (command == 108)
			send(xmt,"LDN "+(type+1),cstate.timeout*10,false);
		if (command == 115)
		{
			try
				{ send(xmt,"STO "+(type+1)); }
			catch (SerialControlException e1)
			{
				// an error reply is only logged
				if (e1.code != -6)
					throw e1;
				// An ERR reply to a store (code -6) is logged and the base handler still runs; any
				// other failure stops here.
				MuiSystem.theErrorLog.post(this,e1);
			}
		}

		// The base handler always runs after the camera command, and this method always returns 0.
		super.camEeprom(xmt,cstate,command,type);
		return (0);
	}

	@Override
	protected void setMuiDisable (CameraState state)
	{
		DrsDualBandState cstate = (DrsDualBandState)state;

		// Controls become active only when the channel is open or the panel is offline.
		boolean connectedOrOffline = isChannelOpenOrOffline();
		isChannelOpen();

		// enable/disable main commands...

		btn_rawread.setActive(connectedOrOffline,0);
		btn_rawwrite.setActive(connectedOrOffline,0);
		btn_rawdump.setActive(connectedOrOffline,0);
		ni_rawdata.setActive(connectedOrOffline,0);
		ni_rawadrs.setActive(connectedOrOffline,0);
		on_autoReadReg.setActive(connectedOrOffline,0);
		on_autoRiteReg.setActive(connectedOrOffline,0);

		lst_testPattern.setActive(connectedOrOffline,0);
		lst_frameSync.setActive(connectedOrOffline,0);
		// Frame rate is only editable while sync is Internal (102), since External sync makes
		// camUploadState ignore the rate.
		lst_frameRate.setActive(connectedOrOffline&&(cstate.frameSync==102),0);
		dox_wavelength.setActive(connectedOrOffline,0);
		lst_videoOut.setActive(connectedOrOffline,0);
		lst_videoDisplay.setActive(connectedOrOffline,0);
		// These checkboxes stay disabled after the camera has rejected INV, RVT or POL, until
		// camInit sets the flags again.
		on_invertImage.setActive(connectedOrOffline&&hasINV,0);
		on_revertImage.setActive(connectedOrOffline&&hasRVT,0);
		on_focalPlane.setActive(connectedOrOffline,0);
		on_polarityImage.setActive(connectedOrOffline&&hasPOL,0);

		// Status readouts are never made editable; only their second argument changes with the
		// connection state.
		gon_status.setActive(false,connectedOrOffline?3:0);
		ni_elapsedTime.setActive(false,connectedOrOffline?3:0);
		ni_powerCycles.setActive(false,connectedOrOffline?3:0);
		ni_ccmPower.setActive(false,connectedOrOffline?3:0);
		ni_fpTemp.setActive(false,connectedOrOffline?3:0);
		ni_ccmTemp.setActive(false,connectedOrOffline?3:0);
		ni_ccaTemp.setActive(false,connectedOrOffline?3:0);
		txt_infoVersion.setActive(false,connectedOrOffline?3:0);
		txt_infoSerial.setActive(false,connectedOrOffline?3:0);
		for (int i=0; i<ni_idecaPower.length; i++)
			ni_idecaPower[i].setActive(false,connectedOrOffline?3:0);

		// All five NUC and blinker buttons share one rule: active whenever connected or offline.
		btn_camCommand[0].setActive(connectedOrOffline,0);
		btn_camCommand[1].setActive(connectedOrOffline,0);
		btn_camCommand[2].setActive(connectedOrOffline,0);
		btn_camCommand[3].setActive(connectedOrOffline,0);
		btn_camCommand[4].setActive(connectedOrOffline,0);

		// show the focal plane & wavelength box on all cards but the port card...

		try
			{ flp_panexp.setFlip(!card.getCurrentCardName().equals("Port")); }
		catch (IllegalArgumentException e)
			{ /* ignore */ }

		// inherited...
	
		super.setMuiDisable(state);
	}

	/**
	 * Only the user-set fields are copied from the widgets; readings such as temperatures and
	 * status come only from the camera.
	 */
	@Override
	protected void getMuiInput (CameraState state,Object source)
	{
		DrsDualBandState cstate = (DrsDualBandState)state;

		cstate.testPattern = lst_testPattern.getTheVar().get();
		cstate.frameSync = lst_frameSync.getTheVar().get();
		cstate.frameRate = lst_frameRate.getTheVar().get();
		cstate.wavelength = dox_wavelength.getTheVar().get();
		cstate.videoOut = lst_videoOut.getTheVar().get();
		cstate.videoDisplay = lst_videoDisplay.getTheVar().get();
		cstate.invertImage = on_invertImage.getTheVar().get();
		cstate.revertImage = on_revertImage.getTheVar().get();
		cstate.focalPlane = on_focalPlane.getTheVar().get();
		cstate.polarityImage = on_polarityImage.getTheVar().get();

		// The base class runs after the local fields are copied, so it sees the updated state.
		super.getMuiInput(state,source);
	}

	@Override
	protected void setMuiInput (CameraState state)
	{
		DrsDualBandState cstate = (DrsDualBandState)state;

		// Readings are also pushed back to the widgets here, since camStatus changes them in the
		// state directly.
		lst_testPattern.updateVar(cstate.testPattern);
		lst_frameSync.updateVar(cstate.frameSync);
		lst_frameRate.updateVar(cstate.frameRate);
		dox_wavelength.updateVar(cstate.wavelength);
		lst_videoOut.updateVar(cstate.videoOut);
		lst_videoDisplay.updateVar(cstate.videoDisplay);
		on_invertImage.updateVar(cstate.invertImage);
		on_revertImage.updateVar(cstate.revertImage);
		on_focalPlane.updateVar(cstate.focalPlane);
		on_polarityImage.updateVar(cstate.polarityImage);
		gon_status.updateVar(cstate.status);
		ni_elapsedTime.updateVar(cstate.elapsedTime);
		ni_powerCycles.updateVar(cstate.powerCycles);
		ni_ccmPower.updateVar(cstate.ccmPower);
		ni_fpTemp.updateVar(cstate.fpTemp);
		ni_ccmTemp.updateVar(cstate.ccmTemp);
		ni_ccaTemp.updateVar(cstate.ccaTemp);
		txt_infoVersion.updateVar(cstate.infoVersion);
		txt_infoSerial.updateVar(cstate.infoSerial);
		for (int i=0; i<ni_idecaPower.length; i++)
			ni_idecaPower[i].updateVar(cstate.idecaPower[i]);

		super.setMuiInput(state);
	}

	@Override
	protected void setMuiConstraints (Object source,CameraState state)
	{
		super.setMuiConstraints(source,(DrsDualBandState)state);
	}

	@Override
	protected void setStateConstraints (Object source,CameraState state)
	{
		super.setStateConstraints(source,(DrsDualBandState)state);
	}

	@Override
	protected void camInit (OutputStream xmt,boolean power)
		throws SerialControlException
	{
		// All three optional commands count as supported again at each init, so a camera that once
		// rejected one gets another try.
		hasPOL = true;
		hasINV = true;
		hasRVT = true;
	}

	/** 
	 * Queries camera configuration. 
	 */
	@Override
	protected void camDownloadID (CameraState state) throws SerialControlException
	{
		DrsDualBandState cstate = (DrsDualBandState)state;

		// This BIT query is outside any try block, so a camera that does not answer fails the
		// whole ID download. In camStatus the same failure only clears hasBIT.
		cstate.status = queryInt("BIT");
		cstate.elapsedTime = 0.0;
		cstate.powerCycles = 0;
		cstate.ccmPower = 0;
		cstate.fpTemp = 0.0;
		cstate.ccmTemp = 0.0;
		cstate.ccaTemp = 0.0;
		// Readings are zeroed first, so a query that fails in camStatus leaves 0 rather than a
		// value from an earlier camera.
		for (int i=0; i<ni_idecaPower.length; i++)
			cstate.idecaPower[i] = 0.0;
		cstate.infoVersion = "";
		cstate.infoSerial = "";
		// A null stream makes send and query wait for replies on rs232 instead of writing to a
		// stream.
		camStatus(null,cstate,0);
		super.camDownloadID(cstate);
	}

	@Override
	protected int camCommand (OutputStream xmt,CameraState state,int command)
		throws SerialControlException
	{
		DrsDualBandState cstate = (DrsDualBandState)state;

		// Commands 0 to 3 wait ten times the state timeout for a multiline reply that echoes the
		// command and contains DONE. For example, a timeout of 2000 ms allows 20000 ms.
		if (command == 0)
			send(xmt,"CAL 0",cstate.timeout*10,true);
		if (command == 1)
			send(xmt,"CAL 1",cstate.timeout*10,true);
		if (command == 2)
			send(xmt,"CAL 2",cstate.timeout*10,true);
		if (command == 3)
			send(xmt,"CAL 3",cstate.timeout*10,true);
		// With a timeout of 2000 ms, CAL 4 waits 35000 ms, because the larger of the timeout and
		// 35 seconds is used.
		if (command == 4)
			send(xmt,"CAL 4",Math.max(cstate.timeout,35*1000),true);

		// Command numbers other than 0 to 4 send nothing and still return 0.
		return (0);
	}

	@Override
	protected void camStatus (OutputStream xmt,CameraState state,int command)
		throws SerialControlException
	{
		DrsDualBandState cstate = (DrsDualBandState)state;

		// Only command 0 runs the queries; the base class is still called for every command.
		if (command == 0)
		{
			// Each query has its own try, so one unsupported query does not stop the rest, and the
			// has* flag records whether it answered.
			try
			{
				cstate.status = queryInt("BIT");
				hasBIT = true;
			}
			catch (SerialControlException see1)
				{ hasBIT = false; }
			try
			{
				// The ETI count is in tenths, so a reply of "ETI 1234" gives 123.4.
				cstate.elapsedTime = queryInt("ETI")/10.0;
				hasETI = true;
			}
			catch (SerialControlException see1)
				{ hasETI = false; }
			try
			{
				cstate.powerCycles = queryInt("PCN");
				hasPCN = true;
			}
			catch (SerialControlException see1)
				{ hasPCN = false; }
			try
			{
				cstate.ccmPower = queryInt("CPW");
				hasCPW = true;
			}
			catch (SerialControlException e1)
				{ hasCPW = false; }
			try
			{
				// The FPT query's reply is expected to begin with "FPA", not "FPT".
				cstate.fpTemp = queryDbl("FPT","FPA");
				hasFPT = true;
			}
			catch (SerialControlException e1)
				{ hasFPT = false; }
			try
			{
				cstate.ccmTemp = queryDbl("CMT");
				hasCMT = true;
			}
			catch (SerialControlException e1)
				{ hasCMT = false; }
			// A failed PWR query keeps the previous value.
			try
				{ cstate.ccaTemp = queryDbl("PWR 8"); }
			catch (SerialControlException e1)
				{ /* ignore */ }
			for (int index=0; index<ni_idecaPower.length; index++)
			{
				try
					{ cstate.idecaPower[index] = queryDbl("PWR "+index); }
				catch (SerialControlException e1)
					{ /* ignore */ }
			}
			// With ignoreCR the query waits the full timeout to collect every line, and returns
			// the raw text with its line endings.
			try
				{ cstate.infoVersion = query("VER",true).replace('\r','\n'); }
			catch (SerialControlException e1)
				{ /* ignore */ }
			try
				{ cstate.infoSerial = query("MSN"); }
			catch (SerialControlException e1)
				{ /* ignore */ }
		}
	
		super.camStatus(xmt,cstate,command);
	}

	@Override
	protected int camUploadState (OutputStream xmt,CameraState wstate,CameraState lstate)
		throws SerialControlException
	{
		DrsDualBandState wstate2 = (DrsDualBandState)wstate;
		DrsDualBandState lstate2 = (DrsDualBandState)lstate;

		// A null last state means nothing has been uploaded yet, so every group of commands is
		// sent.
		if (lstate2 == null ||
			wstate2.focalPlane != lstate2.focalPlane ||
			wstate2.testPattern != lstate2.testPattern)
		{
			try
			{
				// Focal plane and test pattern are sent together because TPG is only sent while
				// the focal plane value is 0.
				send(xmt,"FPA "+wstate2.focalPlane);
				if (wstate2.focalPlane == 0)
					send(xmt,"TPG "+wstate2.testPattern);
			}
			catch (SerialControlException see)
			{
				// A "NOT COOL" reply (code -12) is only logged, so the later commands still go
				// out; other failures stop the upload.
				if (see.code == -12)
					MuiSystem.theErrorLog.post(this,see);
				else
					throw see;
			}
		}
		if (lstate2 == null ||
			wstate2.frameSync != lstate2.frameSync ||
			wstate2.frameRate != lstate2.frameRate)
		{
			// Sync and rate share one command. External (120) gives 0, Internal at 30 Hz gives 1,
			// and Internal at 60 Hz gives 2.
			send(xmt,"SNC "+
				Integer.toString((wstate2.frameSync==120)?0:(wstate2.frameRate==30)?1:2));
		}
		if (lstate2 == null || wstate2.wavelength != lstate2.wavelength)
			send(xmt,"WVL "+wstate2.wavelength);
		if (lstate2 == null || wstate2.videoOut != lstate2.videoOut)
			send(xmt,"CMP "+((wstate2.videoOut==4110)?0:1));
		if (lstate2 == null || wstate2.videoDisplay != lstate2.videoDisplay)
			send(xmt,"DIS "+wstate2.videoDisplay);
		// These three are sent together whenever any of them changes; a failure only clears that
		// command's has* flag and the next one is still tried.
		if (lstate2 == null || wstate2.invertImage != lstate2.invertImage
			|| wstate2.revertImage != lstate2.revertImage
			|| wstate2.polarityImage != lstate2.polarityImage)
		{
			try
				{ send(xmt,"INV "+wstate2.invertImage); }
			catch (SerialControlException e1)
				{ hasINV = false; }
		
			try
				{ send(xmt,"RVT "+wstate2.revertImage); }
			catch (SerialControlException e1)
				{ hasRVT = false; }
			
			try
				{ send(xmt,"POL "+wstate2.polarityImage); }
			catch (SerialControlException e1)
				{ hasPOL = false; }
		}
		return (super.camUploadState(xmt,wstate2,lstate2));
	}

	@Override
	protected void camDownloadState (CameraState state) throws SerialControlException
	{
		DrsDualBandState cstate = (DrsDualBandState)state;

		super.camDownloadState(state);
	}

	/**
	 * Sends and confirms a command with no return.
	 */
	private void send (OutputStream xmt,String command) throws SerialControlException
	{
		// Uses the state timeout and expects a single-line echo.
		send(xmt,command,state.timeout,false);
	}

	/**
	 * Sends and confirms a command with a return acknowledgment equal to the command.
	 */
	private void send (OutputStream xmt,String command,int timeout,boolean multiline)
		throws SerialControlException
	{
		// With a stream the command is written and no reply is read, so no echo check happens.
		if (xmt != null)
		{
			// written to the stream without waiting for a reply
			try
				{ xmt.write(StringX.getLowBytes(command+"\r")); }
			catch (IOException e)
			{
				throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO,e.getMessage()));

			}
		}
		else
		{
			byte[] rcv;
			long t;
			String rcvs;
			String reply;

			// Earlier unread bytes are discarded before sending, so a late reply to an older
			// command cannot be taken for this command's reply.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(StringX.getLowBytes(command+"\r"));
			logXmt(command+"\r");
			t = System.currentTimeMillis();
			// Polling sleeps 2 ms during the first 100 ms and 10 ms after that, and tickles the
			// status panel each time.
			while ((t+timeout) > System.currentTimeMillis())
			{
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				// Three or more CR and LF bytes count as a finished multiline reply. For example,
				// "CAL 0\r\nDONE\r" has 3.
				if (multiline)
				{
					// compensate for the usual case that the camera
					// responds as follows:
					// carriage return (0D hex)
					// new line (0A hex)
					// D O N E
					if (rs232.rcvHasByteCount((byte)10) +
						rs232.rcvHasByteCount((byte)13) >= 3)
					{
						 break;
					}
				}
				else
				{
					// A single-line reply is complete once the buffer ends in LF or CR.
					if (rs232.rcvEndsWith(StringX.getLowBytes("\n")) ||
						rs232.rcvEndsWith(StringX.getLowBytes("\r")))
					{
						 break;
					}
				}
				rs232.sleep((System.currentTimeMillis()-t)<100?2:10);
if (pan_status != null) pan_status.tickle();
			}

			rs232.rcvMergeElements();
			// Nothing received before the timeout ends gives code -20.
			if (rs232.rcvQueueSize() == 0)
			{
				throw new SerialControlException(
					-20,
					errorMessage(SerialControlException.mesgNoResponse,command));
			}

			// Only the first queued element is examined; a reply split across elements is not
			// joined here.
			rcv = rs232.rcvQueueElementAt(0);
			logRcv(rcv);
			rs232.rcvQueueRemoveElementAt(0);
			rcvs = new String(rcv);
			reply = rcvs;
			if (reply.endsWith("\n"))
				reply = reply.substring(0,reply.length()-1);
			if (reply.endsWith("\r"))
				reply = reply.substring(0,reply.length()-1);
			// An unchanged length means no LF or CR was stripped, so the reply had no line ending
			// and is rejected with -15.
			if (reply.length() == rcvs.length())
			{
				throw new SerialControlException(
					-15,
					errorMessage(SerialControlException.mesgBadResponse,command,rcvs));
			}

			// Upper-casing means the echo can only match if the command itself is upper case, as
			// every command built here is.
			reply = reply.toUpperCase().trim();
			if (multiline)
			{
				if (reply.startsWith(command) && reply.indexOf("DONE") >= 0)
					return;
			}
			else
			{
				// An exact echo confirms the command, and TPG and FPA also accept an ON or OFF
				// reply.
				if (reply.equals(command))
					return;
				if (command.startsWith("TPG") && (reply.equals("TPG ON")||reply.equals("TPG OFF")))
					return;
				if (command.startsWith("FPA") && (reply.equals("FPA ON")||reply.equals("FPA OFF")))
					return;
				// A reply containing NOT COOL gives code -12, which camUploadState logs instead of
				// throwing.
				if (reply.indexOf("NOT COOL") >= 0)
					throw new SerialControlException(-12,
						errorMessage(SerialControlException.mesgNackNotCool,command,rcvs));
			}
			// ERR or ERR: gives -6; any other reply gives -15.
			if (reply.equals("ERR") || reply.startsWith("ERR:"))
			{
				throw new SerialControlException(-6,
					errorMessage(SerialControlException.mesgNackError,command,rcvs));
			}

			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse,command,rcvs));
		}
	}

	/**
	 * Sends a query and returns the response.
	 */
	private String query (String command) throws SerialControlException
	{
		return (query(command,false));
	}

	/**
	 * Returns the reply upper-cased and trimmed, or with ignoreCR the raw text with its line
	 * endings kept.
	 */
	private String query (String command,boolean ignoreCR) throws SerialControlException
	{
		byte[] rcv;
		long t;
		String rcvs;
		String reply;

		// Pending input is flushed before sending, as in send.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(command+"\r"));
		logXmt(command+"\r");
		t = System.currentTimeMillis();
		// Waits up to the state timeout. With ignoreCR the loop never breaks early, so it always
		// uses the full timeout.
		while ((t+state.timeout) > System.currentTimeMillis())
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if ((rs232.rcvEndsWith(StringX.getLowBytes("\n")) ||
				rs232.rcvEndsWith(StringX.getLowBytes("\r"))) && !ignoreCR)
			{
				break;
			}
			rs232.sleep((System.currentTimeMillis()-t)<100?2:10);
if (pan_status != null) pan_status.tickle();
		}

		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0)
		{
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse,command));
		}

		rcv = rs232.rcvQueueElementAt(0);
		logRcv(rcv);
		rs232.rcvQueueRemoveElementAt(0);
		rcvs = new String(rcv);
		reply = rcvs;
		if (reply.endsWith("\n"))
			reply = reply.substring(0,reply.length()-1);
		if (reply.endsWith("\r"))
			reply = reply.substring(0,reply.length()-1);
		// The reply must end in LF or CR, otherwise it is rejected with -15.
		if (reply.length() == rcvs.length())
		{
			throw new SerialControlException(
				-15,
				errorMessage(SerialControlException.mesgBadResponse,command,rcvs));
		}
			
		if (ignoreCR)
			return rcvs;

		reply = reply.toUpperCase().trim();
		if (rcvs.equals("ERR") || rcvs.startsWith("ERR:"))
		{
			throw new SerialControlException(-6,
				errorMessage(SerialControlException.mesgNackError,command,rcvs));
		}

		return (reply);
	}

	/**
	 * Sends a query and parses an integer from the response.
	 */
	private int queryInt (String command) throws SerialControlException
	{
		// A reply must start with the command. The remaining space-separated tokens are tried in
		// order, and the first one that parses as a decimal int is returned. For example, "PCN =
		// 57" skips "=" and gives 57.
		String rcv = query(command);

		if (rcv.startsWith(command))
		{
			String rest = rcv.substring(command.length()).trim();
			while (rest.length() > 0)
			{
				String rcv2 = rest;
				// The rest is trimmed, so a space is never at index 0, and a single token with no
				// space is used whole.
				if (rcv2.indexOf(" ") > 0)
					rcv2 = rest.substring(0,rest.indexOf(" "));
				rest = rest.substring(rcv2.length()).trim();
				try
					{ return Integer.parseInt(rcv2); }
				catch (NumberFormatException e1)
					{ /* ignore */ }
			}
		}
		// Reached when the reply does not echo the command or no token parses.
		throw new SerialControlException(-15,
			errorMessage(SerialControlException.mesgBadResponse,command,rcv));
	}

	/**
	 * Sends a query and parses a double from the response.
	 */
	private double queryDbl (String command) throws SerialControlException
	{
		// Most queries echo their own command, so the expected prefix is the command itself.
		return (queryDbl(command,command));
	}

	/**
	 * Sends a query and parses a double from the response, which is expected
	 * to start with cmdResponse.
	 */
	private double queryDbl (String command,String cmdResponse) throws SerialControlException
	{
		// The token scan is the same as in queryInt, but parses doubles. For example, "FPA 77.5 K"
		// with prefix "FPA" gives 77.5.
		String rcv = query(command);

		if (rcv.startsWith(cmdResponse))
		{
			String rest = rcv.substring(cmdResponse.length()).trim();
			while (rest.length() > 0)
			{
				String rcv2 = rest;
				if (rcv2.indexOf(" ") > 0)
					rcv2 = rest.substring(0,rest.indexOf(" "));
				rest = rest.substring(rcv2.length()).trim();
				try
					{ return Double.parseDouble(rcv2); }
				catch (NumberFormatException e1)
					{ /* ignore */ }
			}
		}
		throw new SerialControlException(-15,
			errorMessage(SerialControlException.mesgBadResponse,command,rcv));
	}

	/**
	 * Passes no stream, so the write waits for the echo. For example, address 10 and data 4660
	 * send "WSR 0A 1234".
	 */
	protected void sendSensor (int adrs,int data) throws SerialControlException
	{
		send(null,"WSR "+IntX.toUpperCaseHex(adrs,2)+" "+IntX.toUpperCaseHex(data,4));
	}

	protected int querySensor (int adrs) throws SerialControlException
	{
		// The address is formatted as two hex digits. The reply is parsed as hex and masked, so
		// only its low 16 bits are returned.
		String command = "RSR "+IntX.toUpperCaseHex(adrs,2);
		// For example, address 5 sends "RSR 05", and a reply of "RSR 05 00FF" returns 255.
		String reply = query(command);

		try
		{
			if (reply.startsWith(command))
				return (Integer.parseInt(reply.substring(command.length()).trim(),16) & 0xffff);
		}
		catch (NumberFormatException nfe)
			{ /* ignore */ }
		throw new SerialControlException(-15,
			errorMessage(SerialControlException.mesgBadResponse,command,reply));
	}

	@Override
	public void muiAction (Object muisource,Object muivalue,Object muiextra)
	{
		DrsDualBandState cstate = (DrsDualBandState)state;

		// Changing the card refreshes enablement, which also shows or hides the focal-plane box.
		if (muisource == card)
			setMuiDisable(state);
		else if (muisource == btn_rawdump)
		{
			try
			{
				if (pan_status != null)
					pan_status.setState(pan_status.DOWNLOADING);
				// Reads all 256 sensor addresses in order, and the first failure stops the dump
				// and is logged.
				for (int i=0; i<=255; i++)
					logIoctlDump((byte)i,new short[] { (short)querySensor(i) });
			}
			catch (SerialControlException see)
				{ MuiSystem.theErrorLog.post(this,see); }
			finally
			{
				// The status panel goes back to CONNECTED only when the channel is still usable.
				if (isChannelOpenOrOffline() && pan_status != null)
					pan_status.setState(pan_status.CONNECTED);
			}
		}
		else if (muisource == btn_rawread ||
			(muisource == ni_rawadrs && cstate.autoReadReg != 0))
		{
			// A read fires on the button, or on an address entry while auto read is on, and the
			// result is written into the data field.
			try
			{
				int adrs = ((RefInt)ni_rawadrs.getTheVar()).get();
	
				int rxvalue = querySensor(adrs);
				ni_rawdata.updateVar(rxvalue);
			}
			catch (SerialControlException see)
				{ MuiSystem.theErrorLog.post(this,see); }
		}
		else if (muisource == btn_rawwrite ||
			(muisource == ni_rawdata && cstate.autoRiteReg != 0))
		{
			try
			{
				int adrs = ((RefInt)ni_rawadrs.getTheVar()).get();
				// The data value is cast to short before sending, so values above 32767 become
				// negative.
				int data = (short)((RefInt)ni_rawdata.getTheVar()).get();
	
				sendSensor(adrs,data);
			}
			catch (SerialControlException see)
				{ MuiSystem.theErrorLog.post(this,see); }
		}
		else if (muisource == ni_rawdata || muisource == ni_rawadrs)
			/* ignore */ ;
		else
		{
			// Any other input change is copied into the state before the base handler runs.
			// Register-field edits with the auto options off are dropped one branch earlier so
			// they never reach it.
			if (muisource instanceof MuiInput)
				getMuiInput(muisource);
			super.muiAction1(muisource,muivalue);
		}
	}

	public void setState (DrsDualBandState proposed)
	{
		// An equal proposal is ignored, so no upload happens for an unchanged state.
		if (state.equals(proposed))
			return;
		// Copies the proposal into the live state object, which keeps every reference to state
		// valid.
		proposed.copy(proposed,state);
		super.setCameraState(state);
	}

	public DrsDualBandState getState ()
	{
		// A clone is returned so callers cannot change the live state.
		return ((DrsDualBandState)(state.clone()));
	}

	// Instance Variables

	// layout
	MuiPanel panport;
	/**
	 * The port and register panels are fields so harvestCameraSettings can exclude them.
	 */
	MuiPanel panregs;
	/**
	 * The flip and the card are read by setMuiDisable and showAndTell after construction.
	 */
	MuiFlip flp_panexp;
	MuiCard card;

	// timing
	MuiListInput lst_testPattern;
	MuiListInput lst_frameRate;
	MuiListInput lst_frameSync;
	MuiDoxInput dox_wavelength;
	MuiListInput lst_videoOut;
	MuiListInput lst_videoDisplay;

	// raw
	MuiNumInput ni_rawadrs;
	/**
	 * The address and data fields hold their own values, not state fields.
	 */
	MuiNumInput ni_rawdata;
	MuiButton btn_rawread, btn_rawwrite, btn_rawdump;
	MuiOnInput on_autoReadReg, on_autoRiteReg;

	// proc
	MuiOnInput on_invertImage;
	MuiOnInput on_revertImage;
	MuiOnInput on_polarityImage;

	// status
	MuiGOnInput gon_status;
	MuiNumInput ni_elapsedTime;
	MuiNumInput ni_powerCycles;
	MuiNumInput ni_ccmPower;
	MuiNumInput ni_ccmTemp;
	MuiNumInput ni_fpTemp;
	MuiNumInput ni_ccaTemp;
	MuiNumInput[] ni_idecaPower;
	MuiTextAreaInput txt_infoVersion;
	MuiTextInput txt_infoSerial;
	MuiOnBtnInput on_focalPlane;

	/**
	 * camStatus sets or clears these flags according to whether each reading query answered.
	 */
	boolean hasBIT;
	boolean hasETI;
	boolean hasPCN;
	boolean hasCPW;
	boolean hasCMT;
	boolean hasFPT;
	/**
	 * camInit sets these three flags, camUploadState clears them when a command fails, and
	 * setMuiDisable reads them to enable the matching checkboxes.
	 */
	boolean hasPOL;
	boolean hasINV;
	boolean hasRVT;
}
