import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

//=============================================================================
// TeliCSC12M25BMP19
//=============================================================================
class TeliCSC12M25BMP19Control extends CameraControlRS232 {
	MuiCard card;
	MuiFlip flp_panexp;
	MuiTextInput txt_vendorname, txt_modelname, txt_serialnumber, txt_firmwareversion, txt_fpgaversion, txt_fpga2version, txt_cpld1version, txt_regmapversion;
	MuiListInput lst_videooutput, lst_subsample, lst_defectcorrect,lst_fpncorrect, lst_multislope,lst_bitdepth, lst_testpattern;
	MuiOnInput on_testreverse,on_testvertical,on_testline,on_testcentermark,on_testcharacter;
	MuiListInput lst_scanmode, lst_shuttermode, lst_trigshut, lst_trigpolarity;
	MuiNumInput ni_digitalgain, ni_blacklevel;
	MuiNumInput ni_aoiWidth[], ni_aoiTop[], ni_aoiLeft[], ni_aoiHeight[], ni_aoiN;
	MuiListInput lst_aoiNMode;
	MuiNumInput ni_exposure;
	EcapVertDip ecap_dip;
	MuiNumInput ni_redGain; 
	MuiNumInput ni_blueGain;
	MuiOnInput on_lowGainMode;
	MuiOnInput on_stepCorrectionMode;
	MuiOnInput on_stepInterpolationMode;
	
	// decoded camera model information
	String cameraModel;               // specific name of camera model
	boolean isMono0 = false;
	boolean isMono1 = false;
	boolean isColor = false;
	
	/** Serial ACK constant */
	static final char ACK = (char)0x06;
	/** Serial NAK constant */
	static final char NAK = (char)0x15;
	/**
	 * Create an instance.
	 * @param inputer, the inputee that uses this object
	 * @param state, holds the state of the camera
	 * @param serialControlParms, class to hold port configuration
	 * @param portDefault, default port description
	 * @param cameraModel, specific name of camera model
	 * @param serial, class to interface to the serial port
	 * @param flags, option bits; 0x2000 suppresses the initial showAndTell */
	public TeliCSC12M25BMP19Control(MuiInputee inputer, TeliCSC12M25BMP19State state, SerialControlParms serialControlParms,
			String portDefault, String cameraModel, SerialControl serial, int flags) {
		super(inputer, state, portDefault, serialControlParms, 14525, "", serial);
		this.cameraModel = cameraModel;
		
		// Clean up and override any serial parms for this device
		serialControlParms.baud = 9600;	// 9600 baud
		serialControlParms.bits = 8;		// 8 data
		serialControlParms.parity = 110;		// no parity
		serialControlParms.stopbits = 20;
		serialControlParms.flow	= 0;  	// no FLOW cntl		
		// The passed parameters are overwritten with this camera's fixed settings, then pushed
		// back to the port widget.
		pck_rs232parm.setParms(serialControlParms);				// send update back to the MuiInput
		
		// Update state info to match class capabilities and operating mode.
		if (cameraModel.indexOf("CMP")>=0) {
			isColor=true;
			state.multislope=1;
		}
		
		if (cameraModel.indexOf("BMP")>=0 ) {
			if (cameraModel.indexOf("-01B")>=0) {
				isMono1=true;
			} else {
				isMono0=true;
			}
		}
	
		// Create the Muis
		Frase tmp;
		
		MoiFrases mof = new MoiFrases(getClass());		

		String tipInfo = "Identification, as reported by the camera.";
		String tipStatus = "Status, as reported by the camera.";
		String tipManual = "See the Teli camera's manual for more information.";
		String tipMode = "Adjustment of the camera's operating mode.";
		
		// Vendor Name (Inquiry)
		txt_vendorname= new MuiTextInput(this,mof,"Vendor Name",null,	
			new RefStringVar(state.vendorname), //variable reference
			new MoiStrTextHex(1, 'a'),
			MuiStyle.intWidth,						// how wide field is in pixels, programmer option
			false,									// Ignore shift-up/down jog, set to false
			3);      // How many lines to display	
		// Model Name (Inquiry)
		txt_modelname= new MuiTextInput(this,mof,"Model Name",null,
			new RefStringVar(state.modelname),
			new MoiStrTextHex(1, 'a'),
			MuiStyle.intWidth,						// how wide field is in pixels, programmer option
			false,									// Ignore shift-up/down jog, set to false
			3);      // How many lines to display	
			
		// Serial Number (Inquiry)
		txt_serialnumber= new MuiTextInput(this,mof,"Serial Number",null,
			new RefStringVar(state.serialnumber),
			new MoiStrTextHex(1, 'a'),
			MuiStyle.intWidth,						// how wide field is in pixels, programmer option
			false,									// Ignore shift-up/down jog, set to false
			3);      // How many lines to display
			
		// Firmware Version (Inquiry)
		txt_firmwareversion= new MuiTextInput(this,mof,"Firmware Version",null,
			new RefStringVar(state.firmwareversion),
			new MoiStrTextHex(1, 'a'),
			MuiStyle.intWidth,						// how wide field is in pixels, programmer option
			false,									// Ignore shift-up/down jog, set to false
			3);      // How many lines to display
			
		// FPGA Version (Inquiry)
		txt_fpgaversion= new MuiTextInput(this,mof,"FPGA1 Version",null,
			new RefStringVar(state.firmwareversion),
			new MoiStrTextHex(1, 'a'),
			MuiStyle.intWidth,						// how wide field is in pixels, programmer option
			false,									// Ignore shift-up/down jog, set to false
			3);      // How many lines to display
	
		// FPGA2 Version (Inquiry)
		txt_fpga2version= new MuiTextInput(this,mof,"FPGA2 Version",null,
			new RefStringVar(state.firmwareversion),
			new MoiStrTextHex(1, 'a'),
			MuiStyle.intWidth,						// how wide field is in pixels, programmer option
			false,									// Ignore shift-up/down jog, set to false
			3);      // How many lines to display
	
		// CPLD1 Version (Inquiry)
		txt_cpld1version= new MuiTextInput(this,mof,"CPLD1 Version",null,
			new RefStringVar(state.firmwareversion),
			new MoiStrTextHex(1, 'a'),
			MuiStyle.intWidth,						// how wide field is in pixels, programmer option
			false,									// Ignore shift-up/down jog, set to false
			3);      // How many lines to display

		// Register Map Version (Inquiry)
		txt_regmapversion= new MuiTextInput(this,mof,"Register Map Version",null,
			new RefStringVar(state.firmwareversion),
			new MoiStrTextHex(1, 'a'),
			MuiStyle.intWidth,						// how wide field is in pixels, programmer option
			false,									// Ignore shift-up/down jog, set to false
			3);      // How many lines to display
		
		txt_vendorname.setTip(mof,tipInfo+"  "+tipManual);
		txt_modelname.setTip(mof,tipInfo+"  "+tipManual);
		txt_serialnumber.setTip(mof,tipInfo+"  "+tipManual);
		txt_firmwareversion.setTip(mof,tipInfo+"  "+tipManual);
		txt_fpgaversion.setTip(mof,tipInfo+"  "+tipManual);
		txt_fpga2version.setTip(mof,tipInfo+"  "+tipManual);
		txt_cpld1version.setTip(mof,tipInfo+"  "+tipManual);
		txt_regmapversion.setTip(mof,tipInfo+"  "+tipManual);
	
		///////////////////////CSC12M25BMP19

		// // Video internal or Test (VID)
		lst_videooutput= new MuiListInput(this, new RefIntVar(state.videooutput), mof, "Video Output",
				MuiStyle.intWidth,	// how wide field is in pixels, programmer option
				true,			// true means combo box, false means radio button, integer only at this time
				0  );	 // Modifier flags
		lst_videooutput.addItem(mof,"Enabled", 1);
		lst_videooutput.addItem(mof,"Disabled", 0);
		// The Test Pattern output exists only on colour and Mono1.
		if (isColor|isMono1)
			lst_videooutput.addItem(mof,"Test Pattern", 2);	
		lst_videooutput.fixVar();
		lst_videooutput.setTip(mof,tipMode+"  "+tipManual);

		// // Bit depth (CL0, CL1)
		lst_bitdepth= new MuiListInput(this, new RefIntVar(state.bitdepth), mof, "Bit Depth",
				MuiStyle.intWidth,									// how wide field is in pixels, programmer option
				true,													// true means combo box, false means radio button, integer only at this time
				0  );										// Modifier flags
		lst_bitdepth.addItem(mof,"8 Bit", 8);
		lst_bitdepth.addItem(mof,"10 Bit", 10);
		if (isColor|isMono1) {				
			lst_bitdepth.addItem(mof,"Ext. 8 Bit", 0x18);
		}
		lst_bitdepth.fixVar();
		lst_bitdepth.setTip(mof,tipMode+"  "+tipManual);
	
		// Scan mode (MD0, MD1)
		lst_scanmode= new MuiListInput(this, new RefIntVar(state.scanmode), mof, "Scan Mode",
				MuiStyle.intWidth,									// how wide field is in pixels, programmer option
				true,													// true means combo box, false means radio button, integer only at this time
				0  );										// Modifier flags
		lst_scanmode.addItem(mof,"Normal",0x6e);
		lst_scanmode.addItem(mof,"WOI",0x77);
			//Subsampling and Binnning only available for BMP!
		if (isMono0) {
			lst_scanmode.addItem(mof,"Binning",0x62);
			lst_scanmode.addItem(mof,"Subsampling",0x73);
		}		
		lst_scanmode.fixVar();
		lst_scanmode.setTip(mof,tipMode+"  "+tipManual);
		
		// Shutter / Trigger mode (EX)
		lst_shuttermode= new MuiListInput(this, new RefIntVar(state.shuttermode), mof, "Shutter Mode",
				MuiStyle.intWidth,									// how wide field is in pixels, programmer option
				true,													// true means combo box, false means radio button, integer only at this time
				0  );										// Modifier flags
		lst_shuttermode.addItem(mof,"Off",0x6f);
		lst_shuttermode.addItem(mof,"Normal",0x6e);
		lst_shuttermode.addItem(mof,"Random Trigger",0x74);
		lst_shuttermode.fixVar();
		lst_shuttermode.setTip(mof,tipMode+"  "+tipManual);
		
		// Trigger shutter (TS)
		lst_trigshut= new MuiListInput(this, new RefIntVar(state.trigshut), mof, "Trigger Shutter",
				MuiStyle.intWidth,										// how wide field is in pixels, programmer option
				true,													// true means combo box, false means radio button, integer only at this time
				0  );										// Modifier flags
			lst_trigshut.addItem(mof,"Internal FIX",0x66);
			lst_trigshut.addItem(mof,"External Pulse",0x70);
			lst_trigshut.fixVar();
			lst_trigshut.setTip(mof,tipMode+"  "+tipManual);
		
		// Trigger polarity (TP)
		lst_trigpolarity= new MuiListInput(this, new RefIntVar(state.trigpolarity), mof, "Trigger Polarity",
				MuiStyle.intWidth,									// how wide field is in pixels, programmer option
				true,													// true means combo box, false means radio button, integer only at this time
				0  );										// Modifier flags
			lst_trigpolarity.addItem(mof,"Positive",0x70);
			lst_trigpolarity.addItem(mof,"Negative",0x6e);
			lst_trigpolarity.fixVar();
			lst_trigpolarity.setTip(mof,tipMode+"  "+tipManual);

		// Exposure time (ETM0, EDV0)
		ni_exposure=new MuiNumInput(this, mof, "Shutter",null,
			new RefDblVar(state.exposure),	// variable reference
			new MoiConstraintDblTime(0.05,2000.0,'g'),
			new MoiStrDblTime('f',3,MuiStyle.intWidth,7,2,2),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(mof,tipMode+"  "+tipManual);

		// Refresh of the identification strings
		btn_camUpdateID = new MuiButton(this, mof, "Update Info", MuiStyle.intWidth, 64);
		btn_camUpdateID.setTip(mof,tipStatus+"  "+tipManual);

		// EEPROM load and save buttons (four memories on the BMP, two otherwise)
		btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0, this, mof, "Load from Memory 1", 0, 64);
		btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton(1, this, mof, "Load from Memory 2", 0, 64);
		if (isMono0) {
			btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton(2, this, mof, "Load from Memory 3", 0, 64);
			btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton(3, this, mof, "Load from Memory 4", 0, 64);
		}
		btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, mof, "Save to Memory 1", 0, 64);
		btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(1, this, mof, "Save to Memory 2", 0, 64);
		if (isMono0) {
			btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(2, this, mof, "Save to Memory 3", 0, 64);
			btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton(3, this, mof, "Save to Memory 4", 0, 64);
		}
		btn_loadEeprom[0].setTip(mof,tipMode+"  "+tipManual);
		btn_loadEeprom[1].setTip(mof,tipMode+"  "+tipManual);
		if (isMono0) {
			btn_loadEeprom[2].setTip(mof,tipMode+"  "+tipManual);
			btn_loadEeprom[3].setTip(mof,tipMode+"  "+tipManual);
		}
		btn_saveEeprom[0].setTip(mof,tipMode+"  "+tipManual);
		btn_saveEeprom[1].setTip(mof,tipMode+"  "+tipManual);
		if (isMono0) {
			btn_saveEeprom[2].setTip(mof,tipMode+"  "+tipManual);
			btn_saveEeprom[3].setTip(mof,tipMode+"  "+tipManual);
		}
		// The unlock flag lives in its own variable, not the camera state. harvestCameraSettings
		// treats it as a dialog.
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), 
				-1,1,				// curbyte, curbit
				mof, "Unlock Saves",
				true, true,			// cancel hex, show check
				48 );
		on_saveEepromEnable.setTip(mof,
				"A write-protect for the Save User Mode buttons, preventing unintentional modification of previously saved settings.");

		// Factory defaults
		btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, mof, "Load Default Settings", 0, 64);
		btn_camPresets[0].setTip(mof,tipMode+"  "+tipManual);

		// Areas of interest
		ni_aoiWidth = new MuiNumInput[state.MAXAOI];
		ni_aoiHeight = new MuiNumInput[state.MAXAOI];
		ni_aoiTop = new MuiNumInput[state.MAXAOI];
		ni_aoiLeft = new MuiNumInput[state.MAXAOI];
		for (int i=0; i<state.MAXAOI; i++) {
			ni_aoiWidth[i]=new MuiNumInput(this, mof, "Width", "AOI "+(i+1)+" Width",
				new RefIntVar(state.aoiWidth[i]),
				new MoiConstraintLong(state.MINWIDTH, state.MAXWIDTH),
				new MoiStrLong(10),
				new MoiIncDecLong(state.MODWIDTH),
				MuiStyle.intWidth*4/8, -1069481984);
			ni_aoiTop[i]=new MuiNumInput(this, mof, "Top", "AOI "+(i+1)+" Top",
				new RefIntVar(state.aoiTop[i]),
				new MoiConstraintLong(0L, state.MAXHEIGHT-state.MINHEIGHT),
				new MoiStrLong(10),
				new MoiIncDecLong(state.MODHEIGHT),
				MuiStyle.intWidth*4/8, -1069481984);
			ni_aoiHeight[i]=new MuiNumInput(this, mof, "Height", "AOI "+(i+1)+" Height",
				new RefIntVar(state.aoiHeight[i]),
				new MoiConstraintLong(state.MINHEIGHT, state.MAXHEIGHT),
				new MoiStrLong(10),
				new MoiIncDecLong(state.MODHEIGHT),
				MuiStyle.intWidth*4/8, -1069481984);
			ni_aoiLeft[i]=new MuiNumInput(this, mof, "Aoi "+(i+1)+" Left", "AOI "+(i+1)+" Left",
				new RefIntVar(state.aoiLeft[i]),
				new MoiConstraintLong(0L, state.MAXWIDTH-state.MINWIDTH),
				new MoiStrLong(10),
				new MoiIncDecLong(state.MODWIDTH),
				MuiStyle.intWidth*4/8, -1069481984);
			ni_aoiLeft[i].setTip(mof,tipMode+"  "+tipManual);
			ni_aoiTop[i].setTip(mof,tipMode+"  "+tipManual);
			ni_aoiWidth[i].setTip(mof,tipMode+"  "+tipManual);
			ni_aoiHeight[i].setTip(mof,tipMode+"  "+tipManual);
		}
		// At least one box is needed; setStateConstraints copies box aoiN-1 into the unused
		// entries.
		ni_aoiN=new MuiNumInput(this, mof, "Number of AOIs",null,
			new RefIntVar(state.aoiN),
			new MoiConstraintLong(1L, state.MAXAOI),
			new MoiStrLong(10),
			new MoiIncDecLong(1L),
			MuiStyle.intWidth, -1069481984);
		ni_aoiN.setTip(mof,tipMode+"  "+tipManual);
		lst_aoiNMode= new MuiListInput(this, new RefIntVar(state.aoiNMode), mof, "Mult. AOI Mode",
				MuiStyle.intWidth,									// how wide field is in pixels, programmer option
				true,													// true means combo box, false means radio button, integer only at this time
				0  );										// Modifier flags
		lst_aoiNMode.addItem(mof,"Horizontal",0x68);
		lst_aoiNMode.addItem(mof,"Vertical",0x76);
		lst_aoiNMode.fixVar();
		lst_aoiNMode.setTip(mof,tipMode+"  "+tipManual);
					
		// Digital Gain (DGN)
		ni_digitalgain=new MuiNumInput(this, mof, "Digital Gain",null,
			new RefDblVar(state.digitalgain),	// variable reference
			new MoiConstraintDbl(0.0,18.0),
			new MoiStrDbl('f',1,MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth, -732889088);
		ni_digitalgain.setUnits(mof,"dB");
		ni_digitalgain.setTip(mof,tipMode+"  "+tipManual);
			
		// blacklevel Offset (BLO0)
		ni_blacklevel=new MuiNumInput(this, mof, "Offset",null,
			new RefIntVar(state.blacklevel),	// variable reference
			new MoiConstraintLong(0,528),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, -1069481984);
		ni_blacklevel.setTip(mof,tipMode+"  "+tipManual);
			
		// Defect Correction (DFC)
		lst_defectcorrect= new MuiListInput(this, new RefIntVar(state.defectcorrect), mof, "Defect Correction",
				MuiStyle.intWidth,									// how wide field is in pixels, programmer option
				true,													// true means combo box, false means radio button, integer only at this time
				0  );										// Modifier flags
		lst_defectcorrect.addItem(mof,"Enabled", 1);
		lst_defectcorrect.addItem(mof,"Disabled", 0);
		lst_defectcorrect.fixVar();
		lst_defectcorrect.setTip(mof,tipMode+"  "+tipManual);
	
		// multislope MUL
		lst_multislope= new MuiListInput(this, new RefIntVar(state.multislope), mof, "Multi Slope",
				MuiStyle.intWidth,											// how wide field is in pixels, programmer option
				true,													// true means combo box, false means radio button, integer only at this time
				0  );										// Modifier flags
		lst_multislope.addItem(mof,"Off", 0);
		lst_multislope.addItem(mof,"Mode 1", 1);
		lst_multislope.addItem(mof,"Mode 2", 2);
		lst_multislope.addItem(mof,"Mode 3", 3);				
		lst_multislope.fixVar();
		lst_multislope.setTip(mof,tipMode+"  "+tipManual);
		
		// subsampling SPN SPS
		lst_subsample= new MuiListInput(this, new RefIntVar(state.subsample), mof, "Subsample",
				MuiStyle.intWidth,										// how wide field is in pixels, programmer option
				true,													// true means combo box, false means radio button, integer only at this time
				0  );										// Modifier flags
		// Each item stores the factor in both bytes, (n<<8)|n, so 4×4 is 0x0404. Only the low byte
		// goes to the camera.
		lst_subsample.addItem(mof,"2\u00d72", (2<<8)|2);
		lst_subsample.addItem(mof,"4\u00d74", (4<<8)|4);
		lst_subsample.addItem(mof,"8\u00d78", (8<<8)|8);				
		lst_subsample.fixVar();
		lst_subsample.setTip(mof,tipMode+"  "+tipManual);
	
		// switches
		String [] ss ={"","","","","","","","","","","","","","","Med.","Base"};
		// 16 switches in two runs of 8; only the last two are labelled. Switch 7 carries clmode.
		int nselector=2;
		ecap_dip=new EcapVertDip (this,	// The Control class									
			"DIP", 					// object name									
			4.5,						// total width of panel, in cell units									
			nselector,					// Horizontal number of switch runs									
			16/nselector,			// Number of switches per run									
			ss,						// List of strings for selector elements
			2.0,						// Select R size, 1.0 is default									
			2.0,						// Sep for vertical, 0.0 is default									
			1.0,						// Sep for horizontal, 0.0 is default									
			true );						// Translate string values
	
		// testpattern
		lst_testpattern= new MuiListInput(this, new RefIntVar(state.testpattern), mof, "Test Pattern",
				MuiStyle.intWidth,									// how wide field is in pixels, programmer option
				true,										// true means combo box, false means radio button, integer only at this time
				0  );										// Modifier flags
		lst_testpattern.addItem(mof,"Black", 0x00);
		lst_testpattern.addItem(mof,"White", 0x01);
		lst_testpattern.addItem(mof,"Gray 25%", 0x02);
		lst_testpattern.addItem(mof,"Gray 50%", 0x03);
		lst_testpattern.addItem(mof,"Stripe", 0x04);
		lst_testpattern.addItem(mof,"Color Bar", 0x05);
		lst_testpattern.addItem(mof,"Ramp", 0x06);
		lst_testpattern.addItem(mof,"Mix", 0x07);		
		lst_testpattern.fixVar();
		lst_testpattern.setTip(mof,tipMode+"  "+tipManual);
	
		// testreverse
		on_testreverse= new MuiOnInput(this, new RefIntVar(state.testreverse), 
				-1,128,				// curbyte, curbit
				mof, "Pattern Reverse",
				true, true,			// cancel hex, show check
				48 );		// Modifier flags
		on_testreverse.setTip(mof,tipMode+"  "+tipManual);
		
		// testvertical
		on_testvertical= new MuiOnInput(this, new RefIntVar(state.testvertical), 
				-1,8,				// curbyte, curbit
				mof, "Pattern Vertical",
				true, true,			// cancel hex, show check
				48 );		// Modifier flags
		on_testvertical.setTip(mof,tipMode+"  "+tipManual);

		// testline
		on_testline= new MuiOnInput(this, new RefIntVar(state.testline), 
				-1,16,				// curbyte, curbit
				mof, "Pattern Diagonals",
				true, true,			// cancel hex, show check
				48 );		// Modifier flags
		on_testline.setTip(mof,tipMode+"  "+tipManual);
		
		// testcentermark
		on_testcentermark= new MuiOnInput(this, new RefIntVar(state.testcentermark), 
				-1,32,				// curbyte, curbit
				mof, "Pattern Center Marker",
				true, true,			// cancel hex, show check
				48 );		// Modifier flags
		on_testcentermark.setTip(mof,tipMode+"  "+tipManual);

		// testcharacter
		on_testcharacter= new MuiOnInput(this, new RefIntVar(state.testcharacter), 
				-1,64,				// curbyte, curbit
				mof, "Pattern Characters",
				true, true,			// cancel hex, show check
				48 );		// Modifier flags
		on_testcharacter.setTip(mof,tipMode+"  "+tipManual);
				
		// redgain (RGN0)
		ni_redGain=new MuiNumInput(this, mof, "Red Gain",null,
			new RefDblVar(state.redGain),	// variable reference
			new MoiConstraintDbl(0,12),
			new MoiStrDbl('f',1,MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth, -1069481984);
			
		// bluegain (BGN0)
		ni_blueGain=new MuiNumInput(this, mof, "Blue Gain",null,
			new RefDblVar(state.blueGain),	// variable reference
			new MoiConstraintDbl(0,12),
			new MoiStrDbl('f',1,MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth, -1069481984);
		ni_blueGain.setTip(mof,tipMode+"  "+tipManual);
		ni_redGain.setTip(mof,tipMode+"  "+tipManual);
		ni_redGain.setUnits(mof,"dB");
		ni_blueGain.setUnits(mof,"dB");
		
		// Set White Balance (SWB0)
		btn_camCommand[0] = new CamCommandButton(0, this, mof, "Set White Balance", MuiStyle.intWidth, 32832);
		btn_camCommand[0].setTip(mof,tipMode+"  "+tipManual);
		
		// Extract FPN (FXT0, FXT1)
		btn_camCommand[1] = new CamCommandButton(1, this, mof, "Extract FPN", MuiStyle.intWidth, 32832);
		btn_camCommand[1].setTip(mof,tipMode+"  "+tipManual);
				

		// low gain mode
		on_lowGainMode= new MuiOnInput(this, new RefIntVar(state.lowGainMode),
				-1,1,				// curbyte, curbit
				mof, "Low Gain Mode",
				true, true,			// cancel hex, show check
				48 );		// Modifier flags
		on_lowGainMode.setTip(mof,tipMode+"  "+tipManual);

		// fpn
		lst_fpncorrect= new MuiListInput(this, new RefIntVar(state.fpncorrect), mof, "FPN Correction",
				MuiStyle.intWidth,											// how wide field is in pixels, programmer option
				true,										// true means combo box, false means radio button, integer only at this time
				0  );										// Modifier flags
		lst_fpncorrect.addItem(mof,"Enabled", 1);
		lst_fpncorrect.addItem(mof,"Disabled", 0);
		lst_fpncorrect.fixVar();
		lst_fpncorrect.setTip(mof,tipMode+"  "+tipManual);
		
		// step corection
		on_stepCorrectionMode= new MuiOnInput(this, new RefIntVar(state.stepCorrectionMode), 
				-1,1,				// curbyte, curbit
				mof, "Step Correction Mode",
				true, true,			// cancel hex, show check
				48 );		// Modifier flags
		on_stepCorrectionMode.setTip(mof,tipMode+"  "+tipManual);

		// step interpolation
		on_stepInterpolationMode= new MuiOnInput(this, new RefIntVar(state.stepInterpolationMode), 
				-1,1,				// curbyte, curbit
				mof, "Step Interpolation Mode",
				true, true,			// cancel hex, show check
				48 );		// Modifier flags
		on_stepInterpolationMode.setTip(mof,tipMode+"  "+tipManual);
		
		/*
		 * Completely cache whole camera state, then apply the state and input constraints.
		 */
		getMuiInput(state, null);
		setStateConstraints(null,state);
		setMuiConstraints(null,state);
	
		/////////////////////Panels for TELI camera--------------------------------------------

		// Port Panel
		MuiPanel pn99 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pn99,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);	
		AwtX.gridBagAdd(pn99,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);					
		AwtX.gridBagAdd(pn99,0,-1,1,1,GridBagConstraints.EAST,ni_timeout);					
		AwtX.gridBagAdd(pn99,0,-1,1,1,GridBagConstraints.EAST,ni_retries);
		AwtX.gridBagAdd(pn99,0,-1,1,1,GridBagConstraints.EAST,lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pn99,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		// Gain Panel
		MuiPanel pn100 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pn100,0,-1,2,1,GridBagConstraints.EAST,ni_digitalgain);
		AwtX.gridBagAdd(pn100,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_digitalgain.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pn100,0,-1,2,1,GridBagConstraints.EAST,on_lowGainMode);
		AwtX.gridBagAdd(pn100,0,-1,2,1,GridBagConstraints.EAST,ni_blacklevel, MuiStyle.getScaledVerticalInsets(100));
		
		// White Balance Panel
		MuiPanel pn101 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pn101,0,-1,2,1,GridBagConstraints.EAST,ni_redGain);
		AwtX.gridBagAdd(pn101,0,-1,2,1,GridBagConstraints.EAST,ni_blueGain);
		AwtX.gridBagAdd(pn101,0,-1,2,1,GridBagConstraints.EAST,btn_camCommand[0], MuiStyle.getScaledVerticalInsets());	
		
		// Mode Panel
		MuiPanel pn103 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pn103,0,-1,2,1,GridBagConstraints.EAST,lst_shuttermode);					
		AwtX.gridBagAdd(pn103,0,-1,2,1,GridBagConstraints.EAST,lst_scanmode);
		AwtX.gridBagAdd(pn103,0,-1,2,1,GridBagConstraints.EAST,lst_trigshut);
		AwtX.gridBagAdd(pn103,0,-1,2,1,GridBagConstraints.EAST,lst_trigpolarity);
		
		// Exposure Panel
		MuiPanel pn102 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pn102,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure,new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pn102,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
		
		// Output Panel
		MuiPanel pn104 = new MuiPanel(new GridBagLayout());	
		AwtX.gridBagAdd(pn104,0,-1,2,1,GridBagConstraints.EAST,lst_videooutput);
		AwtX.gridBagAdd(pn104,0,-1,2,1,GridBagConstraints.EAST,lst_defectcorrect);
		AwtX.gridBagAdd(pn104,0,-1,2,1,GridBagConstraints.EAST,lst_multislope);
		AwtX.gridBagAdd(pn104,0,-1,2,1,GridBagConstraints.EAST,lst_subsample);
		AwtX.gridBagAdd(pn104,0,-1,2,1,GridBagConstraints.EAST,lst_bitdepth);	
		AwtX.gridBagAdd(pn104,0,-1,2,1,GridBagConstraints.EAST,lst_fpncorrect);	
		AwtX.gridBagAdd(pn104,0,-1,2,1,GridBagConstraints.EAST,btn_camCommand[1], MuiStyle.getScaledVerticalInsets(50));

		// WOI panel
		MuiPanel pn107 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pn107,0,-1,2,1,GridBagConstraints.EAST,ni_aoiN);
		AwtX.gridBagAdd(pn107,0,-1,2,1,GridBagConstraints.EAST,lst_aoiNMode);
		for (int i=0; i<ni_aoiLeft.length; i++) {
			AwtX.gridBagAdd(pn107,0,-1,1,1,GridBagConstraints.EAST,ni_aoiLeft[i], MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(pn107,1,-1,1,1,GridBagConstraints.EAST,ni_aoiWidth[i], MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(pn107,0,-1,1,1,GridBagConstraints.EAST,ni_aoiTop[i]);
			AwtX.gridBagAdd(pn107,1,-1,1,1,GridBagConstraints.EAST,ni_aoiHeight[i]);
		}
		
		// Information panel
		MuiPanel pn112 = new MuiPanel(new GridBagLayout());		
		AwtX.gridBagAdd(pn112,0,-1,1,1,GridBagConstraints.EAST,txt_vendorname);	
		AwtX.gridBagAdd(pn112,0,-1,1,1,GridBagConstraints.EAST,txt_modelname);
		AwtX.gridBagAdd(pn112,0,-1,1,1,GridBagConstraints.EAST,txt_serialnumber);
		AwtX.gridBagAdd(pn112,0,-1,1,1,GridBagConstraints.EAST,txt_firmwareversion);
		AwtX.gridBagAdd(pn112,0,-1,1,1,GridBagConstraints.EAST,txt_fpgaversion);
		AwtX.gridBagAdd(pn112,0,-1,1,1,GridBagConstraints.EAST,txt_fpga2version);
		AwtX.gridBagAdd(pn112,0,-1,1,1,GridBagConstraints.EAST,txt_cpld1version);
		AwtX.gridBagAdd(pn112,0,-1,1,1,GridBagConstraints.EAST,txt_regmapversion);
		AwtX.gridBagAdd(pn112,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camUpdateID,MuiStyle.getScaledVerticalInsets());

		// EEPROM save and load panel
		MuiPanel pn106 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pn106,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_loadEeprom[0]);
		AwtX.gridBagAdd(pn106,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_loadEeprom[1]);
		if (isMono0) {
			AwtX.gridBagAdd(pn106,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_loadEeprom[2]);
			AwtX.gridBagAdd(pn106,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_loadEeprom[3]);
		}
		AwtX.gridBagAdd(pn106,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_saveEeprom[0]);
		AwtX.gridBagAdd(pn106,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_saveEeprom[1]);
		if (isMono0) {
			AwtX.gridBagAdd(pn106,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_saveEeprom[2]);
			AwtX.gridBagAdd(pn106,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_saveEeprom[3]);
		}
		AwtX.gridBagAdd(pn106,0,-1,4,1,GridBagConstraints.WEST,GridBagConstraints.NONE,on_saveEepromEnable);
		
		// Test panels
		MuiPanel pn108 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pn108,0,-1,1,1,GridBagConstraints.EAST,lst_testpattern);					
		AwtX.gridBagAdd(pn108,0,-1,1,1,GridBagConstraints.EAST,on_testreverse);
		AwtX.gridBagAdd(pn108,0,-1,1,1,GridBagConstraints.EAST,on_testvertical);
		AwtX.gridBagAdd(pn108,0,-1,1,1,GridBagConstraints.EAST,on_testline);
		AwtX.gridBagAdd(pn108,0,-1,1,1,GridBagConstraints.EAST,on_testcentermark);
		AwtX.gridBagAdd(pn108,0,-1,1,1,GridBagConstraints.EAST,on_testcharacter);
		
		// miscellaneous control panel
		MuiPanel pn109 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pn109,0,-1,1,1,GridBagConstraints.EAST,on_stepCorrectionMode);
		AwtX.gridBagAdd(pn109,0,-1,1,1,GridBagConstraints.EAST,on_stepInterpolationMode);
		AwtX.gridBagAdd(pn109,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camPresets[0],MuiStyle.getScaledVerticalInsets());
		if (btn_load != null) AwtX.gridBagAdd(pn109,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_load); 
		if (btn_save != null) AwtX.gridBagAdd(pn109,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_save);
				
		// switch panel
		MuiPanel pn105 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pn105,0,-1,2,1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,ecap_dip);
		MuiPanel pn110=new MuiPanel(new GridBagLayout());
		tmp = mof.fhint("Hint: Camera power must be cycled for dip settings to take effect.");
		Frase[] hint = Frase.roff (MuiStyle.hintFont(), MuiStyle.getFieldSize(MuiStyle.intWidth * 8/4, MuiStyle.hintFont()).width, tmp);
		for (int i=0;i<hint.length;i++)
			AwtX.gridBagAdd(pn110,0,-1,1,1,GridBagConstraints.WEST,new MuiLabel (hint[i], MuiStyle.hintFont()));
		AwtX.gridBagAdd(pn105,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,pn110,MuiStyle.getScaledVerticalInsets());

		// Put all the panels into a card
		card = new MuiCard(this, 589824);
		card.addCard (mof, "Port", "CamPort", pn99, "Communication");
		card.addCard (mof, "Gain", "CamGain", pn100, "Gain & Black Level");
		card.addCard (mof, "Mode", "CamMode", pn103, "Timing & Mode");
		card.addCard (mof, "Output", "CamOutput", pn104, "Output");
		// Some cards exist only on some models, so card positions shift. harvestCameraSettings
		// walks the cards by index.
		card.addCard (mof, "WOI", "CamWOI", new MuiScrollPanel(pn107, 0, 3), "WOI");
		if (isColor) 
			card.addCard (mof, "White", "CamWhite", pn101, "White Balance");
		card.addCard (mof, "Info", "CamInfo", new MuiScrollPanel(pn112, 0, 3), "Information");
		card.addCard (mof, "EEPROM", "CamEEPROM", pn106, "EEPROM");
		if (isColor|isMono1)
			card.addCard (mof, "Test", "CamTest", pn108, "Test Patterns");
		card.addCard (mof, "Misc", "CamMisc", pn109, "Miscellaneous");	
		card.addCard (mof, "DIP", "CamDip", pn105, "DIP Switch");

		// Combine and kick out	
		flp_panexp = new MuiFlip();
		// real panel
		flp_panexp.addFlip(false, new MuiPanel());
		
		// exposure panel
		flp_panexp.addFlip( true, new MuiBox1(mof,"Exposure",pn102, 3407872, 0.5));
		
		//Frames
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
				
		if ((flags & NOSHOWANDTELL)==0)
			showAndTell();
	}
	
	/**
	 *  Show the GUI, i.e., showAndTell().  It does a quick rs232open refresh, which gets the camera state.
	 *  Also flips to exposure mode and then switches to the "Gain" card.
	 */
	public void showAndTell() {
		// Enabling is refreshed before the port opens. Once the port is open the view moves to
		// Gain with the exposure box, but only if it is still on Port.
		setMuiDisable(state); // see if anything has changed
		
		rs232open(true);
		// once connected, leave the port card and show the exposure panel
		try {
			if (isChannelOpenOrOffline()) {
				if (card.getCurrentCardName().equals("Port")) {
					card.setCard("Gain");
					flp_panexp.setFlip(true);
				}
			}
		} catch (IllegalArgumentException ex) { }
	}

	/* Inherit doc */
	@Override
	protected void harvestCameraSettings(RefString name, Object[] settings) {
		Component dialogs[] = new Component[] {
				on_saveEepromEnable, // used for selecting EEPROM saves
		};
		// snap all top level cards that are interesting
		snapSettings(name, settings, flp_panexp, dialogs);
		// The loop ends only on an IllegalArgumentException, expected once i passes the last card.
		// Starting at 1 leaves out card 0, the Port card.
		try {
			int i = 1;
			while (true) {
				snapSettings(name, settings, card.getCardComponent(i), dialogs);
				i++;
			}
		} catch (IllegalArgumentException ex) { }
	}
	//---------------------------------------------------------------------------
	// TELI CSC12M25BMP19 MUI Disabling Functions
	//---------------------------------------------------------------------------
	//
	// Set what MUI dfields, panels and panes are active (sensitive, enabled)
	// at this moment based on the current state, state controls and user modes.
	// For example, they may be made inactive because some other active state
	// or control variable turns them off in the present setup.
	//
	@Override
	protected void setMuiDisable(CameraState state) {
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)state;
		int flag = 0;
		
		boolean f = isChannelOpenOrOffline();
		isChannelOpen();
		txt_vendorname.setActive(false, flag | (f ? 3 : 0));
		txt_modelname.setActive(false, flag | (f ? 3 : 0));
		txt_serialnumber.setActive(false, flag | (f ? 3 : 0));
		txt_firmwareversion.setActive(false, flag | (f ? 3 : 0));
		txt_fpgaversion.setActive(false, flag | (f ? 3 : 0));
		txt_fpga2version.setActive(false, flag | (f ? 3 : 0));
		txt_cpld1version.setActive(false, flag | (f ? 3 : 0));
		txt_regmapversion.setActive(false, flag | (f ? 3 : 0));

		// WOI fields are active only in WOI scan (119 is 0x77), and only for boxes below aoiN. The
		// mode list is active only with two or more boxes.
		for (int i=0; i < ni_aoiLeft.length; i++) {
			ni_aoiWidth[i].setActive(f && s.scanmode == 119 && s.aoiN >= i+1, flag);
			ni_aoiLeft[i].setActive(f && s.scanmode == 119 && s.aoiN >= i+1, flag);
			ni_aoiTop[i].setActive(f && s.scanmode == 119 && s.aoiN >= i+1, flag);
			ni_aoiHeight[i].setActive(f && s.scanmode == 119 && s.aoiN >= i+1, flag);
		}
		ni_aoiN.setActive(f && s.scanmode == 119, flag);
		lst_aoiNMode.setActive(f && s.scanmode == 119 && s.aoiN >= 2, flag);
		lst_videooutput.setActive(f,flag);
		lst_defectcorrect.setActive(f&&s.scanmode==0x6e,flag);
		lst_fpncorrect.setActive(f&&(isColor|isMono1), flag);
		// && binds tighter than ||: active in Normal shutter, or in Random Trigger with Internal
		// FIX, the same condition as the Shutter field.
		lst_multislope.setActive(f&&(isMono0|isMono1)&&(s.shuttermode==0x6e||s.shuttermode==0x74&&s.trigshut==0x66),flag);
		lst_subsample.setActive(f&&s.scanmode==0x73,flag);
		lst_testpattern.setActive(f&&(isColor|isMono1)&&s.videooutput==2,flag);
		on_testreverse.setActive(f&&(isColor|isMono1)&&s.videooutput==2,flag);
		on_testvertical.setActive(f&&(isColor|isMono1)&&s.videooutput==2,flag);
		on_testline.setActive(f&&(isColor|isMono1)&&s.videooutput==2,flag);
		on_testcentermark.setActive(f&&(isColor|isMono1)&&s.videooutput==2,flag);
		on_testcharacter.setActive(f&&(isColor|isMono1)&&s.videooutput==2,flag);
		lst_bitdepth.setActive(f,flag);		
		ni_blacklevel.setActive(f,flag);
		ni_redGain.setActive(f&&isColor,flag);
		ni_blueGain.setActive(f&&isColor,flag);
		ni_digitalgain.setActive(f,flag);
		lst_scanmode.setActive(f,flag);
		lst_shuttermode.setActive(f,flag);
		lst_trigshut.setActive(f&&s.shuttermode==0x74,flag);
		lst_trigpolarity.setActive(f&&s.shuttermode==0x74,flag);
		ni_exposure.setActive(f&&(s.shuttermode==0x6e||s.shuttermode==0x74&&s.trigshut==0x66),flag);
		btn_camCommand[0].setActive(f&&isColor,flag);
		btn_camCommand[1].setActive(f&&(isColor|isMono1),flag);
		on_lowGainMode.setActive(f&&(isColor|isMono1),flag);
		on_stepCorrectionMode.setActive(f&&(isColor|isMono1),flag);
		on_stepInterpolationMode.setActive(f&&(isColor|isMono1),flag);

		// Show the exposure card
		try {
			// The exposure box shows on every card except Port.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException ex) { }
		// let superclass call all the standard modules
		super.setMuiDisable((CameraState)s);
	}

	//---------------------------------------------------------------------------
	// TELI CSC12M25BMP19 Functions
	//---------------------------------------------------------------------------
	
	// CAMERA PRESET
	@Override
	protected void camPreset(OutputStream stream, CameraState state, int which) throws SerialControlException {
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)state;

		// Register 0x6e with 0 loads the defaults. EEPROM loads use slot+1, so camera memories
		// start at 1. The reply wait is 5000 ms. Colour and Mono1 models also need 0xe6.
		send(stream, 0x6e, 1, 0, 5000);
		if (isColor|isMono1)
				send(stream, 0xe6, 1, 0, 5000);
		// post call up to superclass
		super.camPreset(stream, s, which);
	}
	
	// CAMERA COMMAND
	@Override
	protected int camCommand(OutputStream stream, CameraState state, int which) throws SerialControlException {
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)state;

		if (which == 0) {
			// Set White Balance
			send(stream, 0xb6, 1);			
		}
		// Extraction waits up to 120000 ms for the reply.
		if (which == 1) {
			// Extract FPN: FXT0, with a long wait for the camera to finish
			send(stream, 0xe7, 1, 1, 120000);	
		}

		return 100;
	}
	
	
	// CAMERA EEPROM SAVE OR LOAD
	@Override
	protected int camEeprom(OutputStream stream, CameraState state, int which, int slot) throws SerialControlException { 
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)state;

		// load
		if (which == 108) {
			// UI slot 0 maps to camera memory 1, because 0 is what camPreset loads.
			send(stream, 0x6e, slot+1);	
			if (isColor|isMono1)
				send(stream, 0xe6, slot+1);
		}
			
		// save
		if (which == 115) {
			// Saves use 0x6d, plus 0xe5 on colour and Mono1, with the same slot+1 numbering.
			send(stream, 0x6d, slot+1);
			if (isColor|isMono1)
				send(stream, 0xe5, slot+1);
		}
		// post call up to superclass
		super.camEeprom(stream, s, which, slot);
		return 0;
	}
	
	// CAMERA SET CONSTRAINTS: Set the state constraints (see MuiInputeeState)
	@Override
	protected void setStateConstraints(Object o, CameraState state) {
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)state;
		// Force maxes etc
		if (isColor|isMono1) {
			if (s.scanmode==0x73||s.scanmode==0x62) 
				s.scanmode=0x6e;
		}
		
		// Test Pattern output and WOI scan are not kept together; the setting just changed wins.
		// Choosing Test Pattern output drops the scan mode to Normal. Any other change drops video
		// output to Enabled (1).
		if (s.videooutput==2&&s.scanmode==0x77) {
			if (o==lst_videooutput) {
				s.scanmode=0x6e;
			}
			else {
				s.videooutput=1;
			}	
		}
	
		// Outside WOI every box is reset to the full frame and aoiN to 1, so going back to WOI
		// starts from one full-size box.
		if (s.scanmode!=0x77) {
			for (int i=0;i<ni_aoiLeft.length;i++) {
				s.aoiTop[i] = 0;
				s.aoiLeft[i] = 0;
				s.aoiHeight[i] = s.MAXHEIGHT;
				s.aoiWidth[i] = s.MAXWIDTH;
				s.aoiN=1;
			}
		}
		else {
			// Constrain the maximum size of any one box
			for (int pass=0; pass<2; pass++) {
				int usedWidth=0, usedHeight=0;
				for (int i=0; i<s.aoiN; i++) {
					// Horizontal mode (0x68) places the boxes side by side. Later boxes copy the
					// top and height of box 0, and each must start at or after the right edge of
					// the one before it (usedWidth). Box 0 is always fitted on both axes.
					if (s.aoiNMode==0x68||i==0) {
						if (i>0) {
							s.aoiTop[i] = s.aoiTop[0];
							s.aoiHeight[i] = s.aoiHeight[0];
						}
						
						// maxWidth keeps MINWIDTH free for every box still to come, and maxLeft
						// also keeps room for this box. Example with a 1000 maximum, a 100 minimum
						// and three boxes: box 0 gets maxWidth 800 and maxLeft 700. If box 0 ends
						// at 500, box 1 gets maxWidth 1000-500-100=400, so box 1 must end by 900.
						int maxWidth = s.MAXWIDTH - usedWidth - s.MINWIDTH*(s.aoiN-(i+1));
						int maxLeft = s.MAXWIDTH - s.MINWIDTH*(s.aoiN-i);
						// Left and width are rounded down to a multiple of MODWIDTH before
						// clamping. With MODWIDTH 8, 203 becomes 200.
						s.aoiLeft[i] = s.MODWIDTH * (s.aoiLeft[i]/s.MODWIDTH);
						s.aoiLeft[i] = Math.min(s.aoiLeft[i], maxLeft);
						s.aoiLeft[i] = Math.max(s.aoiLeft[i], usedWidth);
						s.aoiWidth[i] = s.MODWIDTH * (s.aoiWidth[i]/s.MODWIDTH);
						s.aoiWidth[i] = Math.max(s.aoiWidth[i], s.MINWIDTH);
						s.aoiWidth[i] = Math.min(s.aoiWidth[i], maxWidth);
						
						// Editing the width keeps that width and slides the box left. Editing left
						// keeps that left and trims the width. The right-edge limit is
						// usedWidth+maxWidth.
						if ((o==ni_aoiWidth[i] || pass>0) && s.aoiLeft[i]+s.aoiWidth[i] > usedWidth+maxWidth)
							s.aoiLeft[i] = usedWidth+maxWidth - s.aoiWidth[i];
						if ((o==ni_aoiLeft[i] || pass>0) && s.aoiLeft[i]+s.aoiWidth[i] > usedWidth+maxWidth)
							s.aoiWidth[i] = usedWidth+maxWidth - s.aoiLeft[i];

						if (s.aoiNMode==0x68)
							usedWidth = s.aoiLeft[i]+s.aoiWidth[i];
					}
					
					// Vertical mode (0x76) applies the same rules on the other axis. Later boxes
					// copy the width of box 0 and stack below the previous box through usedHeight.
					if (s.aoiNMode==0x76||i==0) {
						if (i>0)
							s.aoiWidth[i] = s.aoiWidth[0];

						// Same reservation as for width: MINHEIGHT is kept free for each remaining
						// box.
						int maxHeight = s.MAXHEIGHT - usedHeight - s.MINHEIGHT*(s.aoiN-(i+1));
						int maxTop = s.MAXHEIGHT - s.MINHEIGHT*(s.aoiN-i);
						s.aoiTop[i] = s.MODHEIGHT * (s.aoiTop[i]/s.MODHEIGHT);
						s.aoiTop[i] = Math.min(s.aoiTop[i], maxTop);
						s.aoiTop[i] = Math.max(s.aoiTop[i], usedHeight);
						s.aoiHeight[i] = s.MODHEIGHT * (s.aoiHeight[i]/s.MODHEIGHT);
						s.aoiHeight[i] = Math.max(s.aoiHeight[i], s.MINHEIGHT);
						s.aoiHeight[i] = Math.min(s.aoiHeight[i], maxHeight);
						
						if ((o==ni_aoiHeight[i] || pass>0) && s.aoiTop[i]+s.aoiHeight[i] > usedHeight+maxHeight)
							s.aoiTop[i] = usedHeight+maxHeight - s.aoiHeight[i];
						if ((o==ni_aoiTop[i] || pass>0) && s.aoiTop[i]+s.aoiHeight[i] > usedHeight+maxHeight)
							s.aoiHeight[i] = usedHeight+maxHeight - s.aoiTop[i];

						if (s.aoiNMode==0x76)
							usedHeight = s.aoiTop[i]+s.aoiHeight[i];
					}
				}
			}
			// Boxes past aoiN copy the box before them, so unused entries hold fitted values. This
			// needs aoiN >= 1, which the Number of AOIs field and the download both keep.
			for (int i=s.aoiN; i<s.aoiWidth.length; i++) {
				s.aoiWidth[i] = s.aoiWidth[i-1];
				s.aoiHeight[i] = s.aoiHeight[i-1];
				s.aoiTop[i] = s.aoiTop[i-1];
				s.aoiLeft[i] = s.aoiLeft[i-1];
			}
		}
		
		// Defect correction is kept only in Normal scan. Multislope is kept only where exposure
		// applies (&& binds tighter than ||). Binning forces subsample to 2×2 (0x202).
		if (s.scanmode!=0x6e)
			s.defectcorrect=0;
		if (!(s.shuttermode==0x6e||s.shuttermode==0x74&&s.trigshut==0x66))
			s.multislope=0;
		if (s.scanmode==0x62)
			s.subsample=0x202;
		// Generic variables
		super.setStateConstraints(o, s);
	}

	// CAMERA SET CONSTRAINTS: Set the muiinput constraints (see MuiInput) 
	@Override
	protected void setMuiConstraints(Object o, CameraState state) {
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)state;
		if (o==null || o==ni_aoiN) {
			// In horizontal mode each width limit keeps MINWIDTH free for each of the other boxes:
			// a 1000 maximum, 100 minimum and 3 boxes give 800. Height works the same way in
			// vertical mode. Stored sizes are clamped to the new limits as well. This only runs on
			// a full refresh (o null) or a change to Number of AOIs.
			int mw = (s.aoiN==1||s.aoiNMode!=0x68) ? s.MAXWIDTH : s.MAXWIDTH-(s.MINWIDTH*(s.aoiN-1));
			int mh = (s.aoiN==1||s.aoiNMode!=0x76) ? s.MAXHEIGHT : s.MAXHEIGHT-(s.MINHEIGHT*(s.aoiN-1));
			for (int i=0;i<ni_aoiLeft.length;i++) {
				ni_aoiWidth[i].setConstraintsAndFix(new MoiConstraintLong(s.MINWIDTH, mw));
				ni_aoiHeight[i].setConstraintsAndFix(new MoiConstraintLong(s.MINHEIGHT, mh));
				s.aoiWidth[i] = Math.max(s.MINWIDTH, Math.min(mw, s.aoiWidth[i]));
				s.aoiHeight[i] = Math.max(s.MINHEIGHT, Math.min(mh, s.aoiHeight[i]));
			}
		}
		
		super.setMuiConstraints(o, s);	
	}

	// GET STATE FROM MAIN UI
	@Override
	protected void getMuiInput(CameraState state, Object o) {		
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)state;
		
		s.blacklevel = ((RefInt)(ni_blacklevel.getTheVar())).get();
		s.exposure = ((RefDbl)(ni_exposure.getTheVar())).get();
		for (int i=0;i<ni_aoiLeft.length;i++) {
			s.aoiWidth[i] = ((RefInt)(ni_aoiWidth[i].getTheVar())).get();
			s.aoiTop[i] = ((RefInt)(ni_aoiTop[i].getTheVar())).get();
			s.aoiLeft[i] = ((RefInt)(ni_aoiLeft[i].getTheVar())).get();
			s.aoiHeight[i] = ((RefInt)(ni_aoiHeight[i].getTheVar())).get();
		}
		s.aoiN = ((RefInt)(ni_aoiN.getTheVar())).get();
		s.digitalgain = ((RefDbl)(ni_digitalgain.getTheVar())).get();
		s.redGain = ((RefDbl)(ni_redGain.getTheVar())).get();
		s.blueGain = ((RefDbl)(ni_blueGain.getTheVar())).get();
		s.videooutput=lst_videooutput.getTheVar().get();
		s.aoiNMode=lst_aoiNMode.getTheVar().get();
		s.defectcorrect=lst_defectcorrect.getTheVar().get();
		s.fpncorrect=lst_fpncorrect.getTheVar().get();
		s.multislope=lst_multislope.getTheVar().get();
		s.subsample=lst_subsample.getTheVar().get();
		s.testpattern=lst_testpattern.getTheVar().get();
		s.testreverse=on_testreverse.getTheVar().get();
		s.testvertical=on_testvertical.getTheVar().get();
		s.testline=on_testline.getTheVar().get();
		s.testcentermark=on_testcentermark.getTheVar().get();
		s.testcharacter=on_testcharacter.getTheVar().get();
		s.bitdepth=lst_bitdepth.getTheVar().get();
		s.scanmode=lst_scanmode.getTheVar().get();
		s.shuttermode=lst_shuttermode.getTheVar().get();
		s.trigshut=lst_trigshut.getTheVar().get();
		s.trigpolarity=lst_trigpolarity.getTheVar().get();
		s.lowGainMode = on_lowGainMode.getTheVar().get();
		s.stepCorrectionMode = on_stepCorrectionMode.getTheVar().get();
		s.stepInterpolationMode = on_stepInterpolationMode.getTheVar().get();
		// DIP switch 7 off gives 0x6d and on gives 0x62. setMuiInput writes the reverse.
		s.clmode=ecap_dip.getState()[7]==0?0x6d:0x62;

		super.getMuiInput(s, o);
	}
	
	// SEND STATE TO MAIN UI
	@Override
	protected void setMuiInput(CameraState state) {
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)state;

		txt_vendorname.updateVar(s.vendorname);
		txt_modelname.updateVar(s.modelname);
		txt_serialnumber.updateVar(s.serialnumber);
		txt_firmwareversion.updateVar(s.firmwareversion);
		txt_fpgaversion.updateVar(s.fpgaversion);
		txt_fpga2version.updateVar(s.fpga2version);
		ni_digitalgain.updateVar(s.digitalgain);
		txt_cpld1version.updateVar(s.cpld1version);
		txt_regmapversion.updateVar(s.regmapversion);
		lst_videooutput.updateVar(s.videooutput);
		lst_defectcorrect.updateVar(s.defectcorrect);
		lst_fpncorrect.updateVar(s.fpncorrect);
		lst_multislope.updateVar(s.multislope);
		lst_subsample.updateVar(s.subsample);
		lst_testpattern.updateVar(s.testpattern);
		on_testreverse.updateVar(s.testreverse);
		on_testvertical.updateVar(s.testvertical);
		on_testline.updateVar(s.testline);
		on_testcentermark.updateVar(s.testcentermark);
		on_testcharacter.updateVar(s.testcharacter);
		lst_bitdepth.updateVar(s.bitdepth);
		lst_scanmode.updateVar(s.scanmode);
		lst_shuttermode.updateVar(s.shuttermode);
		lst_trigshut.updateVar(s.trigshut);
		lst_trigpolarity.updateVar(s.trigpolarity);
		ni_exposure.updateVar(s.exposure);
		for (int i=0;i<ni_aoiLeft.length;i++) {
			ni_aoiTop[i].updateVar(s.aoiTop[i]);
			ni_aoiLeft[i].updateVar(s.aoiLeft[i]);
			ni_aoiWidth[i].updateVar(s.aoiWidth[i]);
			ni_aoiHeight[i].updateVar(s.aoiHeight[i]);
		}
		ni_aoiN.updateVar(s.aoiN);
		ni_redGain.updateVar(s.redGain);
		ni_blueGain.updateVar(s.blueGain);
		lst_aoiNMode.updateVar(s.aoiNMode);
		ni_blacklevel.updateVar(s.blacklevel);		
		on_lowGainMode.updateVar(s.lowGainMode);
		on_stepCorrectionMode.updateVar(s.stepCorrectionMode);
		on_stepInterpolationMode.updateVar(s.stepInterpolationMode);
		// Only switch 7 is overwritten; the other switches keep their settings.
		int[] ecapVertDipState = ecap_dip.getState();
		ecapVertDipState[7] = s.clmode==0x6d ? 0:1;
		ecap_dip.setState(ecapVertDipState);

		super.setMuiInput(state);
	}
	
	// RESET CAMERA
	@Override
	protected void camReset(boolean hard) throws SerialControlException {			
		super.camReset(hard);
	}

	// SEND ONE CHUNK OF THE STATE TO THE CAMERA
	@Override
	protected int camUploadState(OutputStream stream, CameraState newstate, CameraState oldstate) throws SerialControlException {				
		// Each setting is sent only when there is no old state or its value differs. Digital gain
		// maps 0..18 dB onto register 0..180, one count per 0.1 dB step: 6.5 dB gives 65. Black
		// level (0..528) goes out as two bytes.
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)newstate;
		TeliCSC12M25BMP19State oldTeliCSC12M25BMP19 = (TeliCSC12M25BMP19State)oldstate;

		// Send digital gain
		if (oldstate == null || s.digitalgain != oldTeliCSC12M25BMP19.digitalgain) 
			send(stream,0x76,IntX.round(MathX.interpolateYtoX(s.digitalgain, 0, 180, 0, 18)));

		// Send blacklevel	
		if (oldstate == null || s.blacklevel != oldTeliCSC12M25BMP19.blacklevel)  
			send(stream,0x70,2,s.blacklevel);
							
		// Send bitdepth	
		if (oldstate == null || s.bitdepth != oldTeliCSC12M25BMP19.bitdepth) 
			send(stream,0x87,1,s.bitdepth);
		
		// Video output and the whole pattern byte are resent when any of them changes. The pattern
		// byte goes only to models with test patterns, and only while output is Test Pattern (2).
		if (oldstate == null || s.videooutput != oldTeliCSC12M25BMP19.videooutput || s.testpattern != oldTeliCSC12M25BMP19.testpattern
			|| s.testreverse != oldTeliCSC12M25BMP19.testreverse || s.testvertical != oldTeliCSC12M25BMP19.testvertical
			|| s.testline != oldTeliCSC12M25BMP19.testline || s.testcentermark != oldTeliCSC12M25BMP19.testcentermark
			|| s.testcharacter != oldTeliCSC12M25BMP19.testcharacter) {
			send(stream,0x86,s.videooutput);
			// Test pattern byte: the pattern number sits in bits 0-2. Each flag is stored already
			// masked to its own bit (0x08..0x80), so OR combines them. Ramp with Reverse gives
			// 0x06|0x80 = 0x86.
			if ((isColor|isMono1)&&s.videooutput==2) 
				send(stream,0x88,s.testpattern|s.testvertical|s.testreverse|s.testcentermark|s.testcharacter|s.testline);
		}
		
		// Multislope is sent only on mono models and only where exposure applies. Shutter and
		// trigger changes also resend it, since they can make it applicable.
		if ((oldstate == null || s.multislope != oldTeliCSC12M25BMP19.multislope || s.trigshut != oldTeliCSC12M25BMP19.trigshut || s.shuttermode != oldTeliCSC12M25BMP19.shuttermode)
				&& (isMono0|isMono1) && (s.shuttermode==0x6e||s.shuttermode==0x74&&s.trigshut==0x66)) 
			send(stream,0xe1,s.multislope);	
		
		// Scan mode register values: Normal 0, WOI 1, Binning 2, Subsampling 3. The download maps
		// them back.
		if (oldstate == null || s.scanmode != oldTeliCSC12M25BMP19.scanmode) {
			switch (s.scanmode) {
				case 0x62: send(stream,0x90,2); break;
				case 0x6e: send(stream, 0x90, 0); break;
				case 0x73: send(stream,0x90,3); break;
				case 0x77: send(stream,0x90,1); break;
			}
		}
		
		// Subsample is sent as its low byte: 0x0404 goes out as 4. A change of scan mode resends
		// it, since subsample only applies in Subsampling.
		if ((oldstate == null || s.subsample != oldTeliCSC12M25BMP19.subsample || s.scanmode != oldTeliCSC12M25BMP19.scanmode)
				 &&(isMono0|isMono1) && s.scanmode==0x73)
			send(stream,0x94,s.subsample&0xff);
		
		// Shutter register values: Off 0, Normal 1, Random Trigger 2.
		if (oldstate == null || s.shuttermode != oldTeliCSC12M25BMP19.shuttermode) {
			switch (s.shuttermode) {
				case 0x6e: send(stream,0x91,1); break;
				case 0x6f: send(stream,0x91,0); break;
				case 0x74: send(stream,0x91,2); break;
			}			

		}

		// send rethrows only codes -15 and below, and logs a NAK itself, so only a bad or missing
		// reply reaches this catch. In that case, if multislope is in use, it is switched off,
		// defect correction is sent again, and multislope is restored.
		if ((oldstate == null || s.defectcorrect != oldTeliCSC12M25BMP19.defectcorrect || s.scanmode != oldTeliCSC12M25BMP19.scanmode) && s.scanmode==0x6e)	{
			// if the camera refuses, retry with multi-slope temporarily turned off
			try {
				send(stream, 0x8b, s.defectcorrect);
			} catch (SerialControlException ex) {
				MuiSystem.theErrorLog.post(this, ex);
				if ((s.shuttermode==0x6e||s.shuttermode==0x74&&s.trigshut==0x66) && s.multislope!=0) {
					send(stream,0xe1,0);
					send(stream, 0x8b, s.defectcorrect);
					send(stream,0xe1,s.multislope);
				}
			}
		}	

		// Trigger source and polarity are sent only in Random Trigger mode. Each goes out as 1 for
		// External Pulse or Positive and 0 otherwise; the download reads bit 0 the same way.
		if ((oldstate == null || s.shuttermode != oldTeliCSC12M25BMP19.shuttermode || s.trigpolarity != oldTeliCSC12M25BMP19.trigpolarity || s.trigshut != oldTeliCSC12M25BMP19.trigshut)&&s.shuttermode==0x74) {					
			send(stream,0x92,s.trigshut==0x70?1:0);
			send(stream,0x93,s.trigpolarity==0x70?1:0);		
		}

		// Exposure is written as a fraction of a second: numerator in 0xa4 over denominator in
		// 0xa0. The download reads it back as 1000*num/den ms. It is sent only in Normal shutter,
		// or in Random Trigger with Internal FIX.
		if ((oldstate == null || s.exposure != oldTeliCSC12M25BMP19.exposure || s.trigshut != oldTeliCSC12M25BMP19.trigshut || s.shuttermode != oldTeliCSC12M25BMP19.shuttermode)
				&&(s.shuttermode==0x6e||s.shuttermode==0x74&&s.trigshut==0x66)) {
			// Find the closest fraction to the exposure time
			int bestNum=0, bestDen=0;
			double bestErr=99e99;
			// Every numerator from 1 to 255 is tried with its rounded denominator, and the closest
			// ratio is kept. Example: 16.667 ms is 0.016667 s; numerator 1 gives denominator 60,
			// and 1/60 matches.
			for (int num=1; num<=255; num++) {	
				int den = IntX.round(num / (s.exposure/1000));
				// The 1..20000 bound on the denominator makes 1/20000 s (0.05 ms) the shortest
				// time, which is the Shutter field minimum. For 2000 ms, numerator 2 over
				// denominator 1 is exact.
				if (den < 1 || den > 20000) continue;
				double candidateErr = (double)num/(double)den;
				if (Math.abs(s.exposure/1000 - candidateErr)<bestErr){
					bestErr = Math.abs(s.exposure/1000 - candidateErr);
					bestNum = num;
					bestDen = den;
				}
			}
			// The numerator is set to 1, then the denominator is written, then the real numerator.
			// Keep this three-step order.
			send(stream, 0xa4, 1);
			send(stream, 0xa0, 2, bestDen);
			send(stream, 0xa4, bestNum);
		}
			
		if (s.scanmode==0x77) {
			for (int i=0;i<ni_aoiLeft.length;i++) {
				// Boxes that have not changed are skipped. At the first changed box, or when aoiN
				// changed or there is no old state, all aoiN boxes and the enable mask are
				// written, then the loop stops. The set is therefore written at most once per
				// upload.
				if (oldstate != null && s.aoiN == oldTeliCSC12M25BMP19.aoiN && s.aoiHeight[i] == oldTeliCSC12M25BMP19.aoiHeight[i] && s.aoiWidth[i] == oldTeliCSC12M25BMP19.aoiWidth[i] && s.aoiTop[i] == oldTeliCSC12M25BMP19.aoiTop[i] && s.aoiLeft[i] == oldTeliCSC12M25BMP19.aoiLeft[i])
					continue;
				for (int k=0; k<s.aoiN; k++) {
					// 0xc1 selects which box the 0xc2..0xc8 writes that follow apply to, and 0xc0
					// 1 follows each box. The download selects a box the same way before reading
					// it.
					send(stream, 0xc1, k);
					send(stream,0xc2,2,s.aoiLeft[k]);
					send(stream,0xc4,2,s.aoiTop[k]);
					send(stream,0xc6,2,s.aoiWidth[k]);
					send(stream,0xc8,2,s.aoiHeight[k]);
					send(stream,0xc0,1);
				}
				// The download takes aoiN as the number of set bits in this value.
				send(stream, 0xcc, 4, IntX.mask(s.aoiN));
				break;
			}
		}
		
		if ((oldstate==null || s.redGain != oldTeliCSC12M25BMP19.redGain || s.blueGain != oldTeliCSC12M25BMP19.blueGain)&&isColor) {
			// Colour gains map 0..12 dB onto register 0..120 in two bytes: 3.2 dB gives 32. The
			// download applies the reverse.
			send(stream,0xb2,2,IntX.round(MathX.interpolateYtoX(s.redGain,0,120,0,12)));
			send(stream,0xb4,2,IntX.round(MathX.interpolateYtoX(s.blueGain,0,120,0,12)));
		}
		
		if((oldstate == null|| s.lowGainMode != oldTeliCSC12M25BMP19.lowGainMode)&&(isColor|isMono1))
			send(stream, 0xe8, s.lowGainMode);
		
		if ((oldstate==null || s.stepCorrectionMode != oldTeliCSC12M25BMP19.stepCorrectionMode || s.stepInterpolationMode != oldTeliCSC12M25BMP19.stepInterpolationMode)&&(isColor|isMono1)) {
			send(stream, 0xe2, s.stepCorrectionMode);
			send(stream, 0xe3, s.stepInterpolationMode);
		}
		
		if ((oldstate==null || s.fpncorrect != oldTeliCSC12M25BMP19.fpncorrect)&&(isColor|isMono1))
			send(stream, 0xe4, s.fpncorrect);

		return super.camUploadState(stream, s, oldstate); 
	}

	// SEND ONE STREAM OF STATE TO THE CAMERA (from EEPROM image)
	@Override
	protected boolean camUploadDataStream(byte[] stream) throws SerialControlException { 
		// Parses an image of hex command lines, either "aa,bb\r" with a one-byte value or
		// "aa,bbbb\r" with a two-byte value. "86,02\r" sends 2 to register 0x86. Parsing stops at
		// the first line of neither shape, and true is returned regardless. Commands go to the
		// live port (null stream), so they get retries.
		for (int i=0; i<=stream.length-6; ) {
			// 012345
			// aa,bb<CR>
			if (stream[i+5] == '\r') {
				send(null,
					(Character.digit(stream[i+0], 16)<<4) + Character.digit(stream[i+1], 16),
					1,
					(Character.digit(stream[i+3], 16)<<4) + Character.digit(stream[i+4], 16));
				i += 6;
				continue;
			}
			// This check is reached only after the 6-byte shape fails, and the length check keeps
			// i+7 in bounds.
			if (i<=stream.length-8 && stream[i+7] == '\r') {
				// 01234567
				// aa,bbbb<CR>
				send(null,
					(Character.digit(stream[i+0], 16)<<4) + Character.digit(stream[i+1], 16),
					2,
					(Character.digit(stream[i+3], 16)<<12) + (Character.digit(stream[i+4], 16)<<8) +
					(Character.digit(stream[i+5], 16)<< 4) + (Character.digit(stream[i+6], 16)<<0));
				i += 8;
				continue;
			}
			break;
		}
		return true;
	}
	
	// GET ID STRINGS COMMAND
	@Override
	protected void camDownloadID(CameraState state) throws SerialControlException {
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)state;

		// Cleared first, so if a query throws, the remaining fields show blank instead of the
		// previous text.
		s.vendorname = "";
		s.modelname = "";
		s.serialnumber = "";
		s.firmwareversion = "";
		s.fpgaversion = "";
		s.fpga2version = "";
		s.cpld1version = "";
		s.regmapversion = "";

		// Vendor Name (Inquiry)
		s.vendorname = queryString(0x00, 4);  
		// Model Name (Inquiry)
		s.modelname = queryString(0x10, 32);  
		// Serial Number (Inquiry)
		s.serialnumber = queryString(0x30, 16); 
		// Firmware Version (Inquiry)
		s.firmwareversion = queryString(0x40, 8); 
		// FPGA Version (Inquiry)
		s.fpgaversion = queryString(0x48, 8);  
		// FPGA2 Version (Inquiry)
		s.fpga2version = queryString(0x50, 8);  
		// CPLD1 Version (Inquiry)
		s.cpld1version = queryString(0x58, 8);  
		// Register Map Version (Inquiry)
		s.regmapversion = queryString(0x60, 8);  
		// post call up to superclass
		super.camDownloadID(s);
	}


	// GET CURRENT STATE
	@Override
	protected void camDownloadState(CameraState state) throws SerialControlException {
		// Reads each setting back as the inverse of camUploadState. Example for exposure:
		// numerator 1 over denominator 60 gives 16.667 ms. Registers that exist only on some
		// models are read only on those, so other models keep their prior values.
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)state;

		// Get digital gain: DGN
		s.digitalgain = MathX.interpolateXtoY(query(0x76),0,180,0,18);

		// Get blacklevel: BLO0	
		s.blacklevel = query(0x70, 2);

		// Get exposure time: ETM0, EDV0
		s.exposure = 1000.0*query(0xa4) / query(0xa0, 2);

		// Trigger Polarity: TP
		s.trigpolarity = (query(0x93)&1)!=0 ? 0x70 : 0x6e;
		
		// Trigger Shutter: TS
		s.trigshut = (query(0x92)&1)!=0 ? 0x70 : 0x66;
		
		// Video Output: VID
		s.videooutput = query(0x86);		
		
		if (isColor|isMono1) {
			// Splits the byte the upload builds: bits 0-2 are the pattern, then 0x08 vertical,
			// 0x10 diagonals, 0x20 center marker, 0x40 characters and 0x80 reverse. These match
			// the curbit values of the checkboxes.
			int testpattern = query(0x88);
			s.testpattern = testpattern & 0x07;
			s.testreverse = testpattern & 0x80;
			s.testcharacter = testpattern & 0x40;
			s.testcentermark = testpattern & 0x20;
			s.testline = testpattern & 0x10;
			s.testvertical = testpattern & 0x08;
		}
		
		// Defect Correction: DFC
		s.defectcorrect = query(0x8b);
		
		// multislope: MUL
		if (isMono0|isMono1)
			s.multislope = query(0xe1);
		
		//  bit depth: CL1
		s.bitdepth = query(0x87);
		
		//subsampling: SPN, SPS
		if (isMono0|isMono1)
			{int subValue = query(0x94);
			// Rebuilds both bytes from the single factor read: 8 gives 0x0808.
			s.subsample = subValue|(subValue<<8);}

		//	scan mode: MD0
		switch (query(0x90)) {
			// A register value not listed leaves scan mode unchanged; the same holds for shutter
			// mode below.
			case 0: s.scanmode = 0x6e; break;
			case 1: s.scanmode = 0x77; break;
			case 2: s.scanmode = 0x62; break;
			case 3: s.scanmode = 0x73; break;
		}
		
		//  shutter mode: EX
		switch (query(0x91)) {
			case 0: s.shuttermode = 0x6f; break;
			case 1: s.shuttermode = 0x6e; break;
			case 2: s.shuttermode = 0x74; break;
		}
		
		//  WOI ranges: AON, ALH, ALH [0,1,2,3], ALV, ALV [0,1,2,3], AWH, AWH [0,1,2,3], AHV, AHV [0,1,2,3]
		if (s.scanmode != 0x77)
			for (int i=0;i<ni_aoiLeft.length;i++) {
				// Outside WOI the boxes are reported as the full frame, and aoiN is not touched.
				s.aoiTop[i] = 0;
				s.aoiLeft[i] = 0;
				s.aoiHeight[i] = s.MAXHEIGHT;
				s.aoiWidth[i] = s.MAXWIDTH;
			}
		else {
			// All values are valid, go ahead and download
			int mask=query(0xcc, 4);
			// aoiN is the set-bit count of the mask, clamped to 1..MAXAOI. Mask 0x7 gives 3; a
			// zero mask still gives one box.
			s.aoiN = Math.min(s.MAXAOI, Math.max(1, IntX.bitcount(mask)));
			for (int i=0; i<s.aoiN; i++) {
				// Selects the box before reading its four fields, as the upload does.
				send(null, 0xc1, i);
				s.aoiLeft[i] = query(0xc2, 2);
				s.aoiTop[i] = query(0xc4, 2);
				s.aoiWidth[i] = query(0xc6, 2);
				s.aoiHeight[i] = query(0xc8, 2);
			}
			// The multi-box mode is inferred from boxes 0 and 1. Equal tops mean Horizontal and
			// equal lefts mean Vertical; Vertical wins if both match. Otherwise the mode is left
			// as it was.
			if (s.aoiN>1) {
				if (s.aoiTop[0]==s.aoiTop[1]) 
					s.aoiNMode = 0x68;
				if (s.aoiLeft[0]==s.aoiLeft[1])
					s.aoiNMode = 0x76;
			}
		}

		//Red Gain: RGN0
		if (isColor)
			s.redGain=MathX.interpolateXtoY(query(0xb2,2), 0, 120, 0, 12);

		//Blue Gain: BGN0
		if (isColor)
			s.blueGain=MathX.interpolateXtoY(query(0xb4, 2), 0, 120, 0, 12);

		//Flag for low or high gain mode
		if (isColor|isMono1)
			s.lowGainMode=query(0xe8);

		//Step correction mode
		if (isColor|isMono1)
			s.stepCorrectionMode=query(0xe2);

		//Step interpolation mode
		if (isColor|isMono1) 
			s.stepInterpolationMode=query(0xe3);
		
		//FPN extraction correction
		if (isColor|isMono1)
			s.fpncorrect=query(0xe4);
			
		// let superclass get the common stuff
		super.camDownloadState(s);
	}




	// QueryString
	protected String queryString(int q, int len) throws SerialControlException {
		// One query per byte at consecutive addresses; the 4-byte vendor name reads 0x00..0x03.
		// Zero bytes become spaces so padding shows as blanks. The bytes are decoded with the
		// platform default charset.
		byte[] stuff = new byte[len];

		for (int i=0;i<len;i++) {
			stuff[i] = (byte)(query(q+i));
			if ((stuff[i] & 0xff) == 0)
				stuff[i] =' ';
		}
		return new String(stuff);
	}


	// Query -- default to 1-byte return data
	protected int query(int q) throws SerialControlException {
		return query(q, 1);
	}
	// Query -- retry and timeout code
	protected int query(int q, int w) throws SerialControlException {
		// Retries up to state.retries extra times, so 2 means at most three attempts. The last
		// exception is rethrown.
		int retry = state.retries;

		while (true) {
			try {
				return query1(q, w);
			} catch (SerialControlException ex) {
				if (retry > 0) {
					retry--;
					continue;
				}
				throw ex;
			}
		}
	}

	// Query, where first two characters are query string, return data is rest
	protected int query1(int q, int w) throws SerialControlException {
		// Read request "aa,RQ\r". The receive queue is cleared first so a stale reply is not taken
		// for this one. The reply is hex digits ending in CR: "1F\r" gives 31.
		String q1 = toHex(q, 2) + ",RQ\r";
		byte bstuff[];
		long tickCount;
		
		// Clear receive queue
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		
		// Transmit
		rs232.xmt(StringX.getLowBytes(q1));
		logXmt(q1);

		// Wait at least state.timeout milliseconds for a response or CR from camera
		tickCount = System.currentTimeMillis();
		// Waits up to state.timeout ms, polling every 10 ms for the first 100 ms and every 25 ms
		// after, and stops at the first CR.
		while ((tickCount + state.timeout) > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasCR(1))
				break;
			rs232.sleep((System.currentTimeMillis() - tickCount) < 100 ? 10 : 25);
			if (pan_status != null) {
				pan_status.tickle();
			}
		}

		// Merge all the read bits
		rs232.rcvMergeElements();
		
		// None?
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(
				-20,
				errorMessage(SerialControlException.mesgNoResponse, StringX.getLowBytes(q1)) );
		}

		// Look at first packet. It must be a good return message
		bstuff = rs232.rcvQueueElementAt(0);
		logRcv(bstuff);
		rs232.rcvQueueRemoveElementAt(0);


		// On a NAK, status registers 0x69 and 0x6a are queried for the message. Any that fail stay
		// -1 and are left out. The error code is -6.
		if ((bstuff.length == 2) && (bstuff[0] == NAK) && (bstuff[1] =='\r')) {
			// NAK: fetch the camera status for the error message
			int ustatus, udetail;
			ustatus = udetail = -1;
			try {
				ustatus = query(0x69) & 0xff;
				udetail = query(0x6a) & 0xff;
			} catch (SerialControlException ex) {
				// don't care	- may have timed out
			}
			String s = "";
			if (ustatus >= 0)
				s += "Status=" + toHex(ustatus,2);
			if (udetail >= 0)
				s += " ExpStatus=" + toHex(udetail,2);
			throw new SerialControlException(
					-6,
					errorMessage(SerialControlException.mesgNackError, q1, s));
		}

		// Only a CR-terminated hex reply is parsed. Anything else, including a lone CR, becomes
		// error -15.
		if (bstuff.length > 1 && bstuff[bstuff.length-1] == '\r') {
			try {
				return Integer.parseInt((new String(bstuff, 0, bstuff.length-1)), 16);
			} catch (NumberFormatException ex) {}
		}
		throw new SerialControlException(
			-15,
			errorMessage(SerialControlException.mesgBadResponse, q1, new String(bstuff)));
	}
	
	// SEND -- byte stream plus 4-character hex parm
	void send(OutputStream s, int q, int value) throws SerialControlException {
		send(s, q, 1, value);
	}

	void send(OutputStream s, int q, int width, int value) throws SerialControlException {
		send(s, q, width, value, 0);
	}
	
	void send(OutputStream s, int q, int width, int value, int mimimumWaitTime) throws SerialControlException {
		// Retries happen only on the live port (s null); a write to a stream is never retried.
		// Once retries are used up, errors of code -15 and below are thrown: bad reply -15, no
		// reply -20 and stream I/O -22. Milder ones such as a NAK (-6) are only logged, and send
		// returns normally, so the caller goes on to the next setting.
		int retry = state.retries;

		while (true) {
			try {
				send1(s, q, width, value, mimimumWaitTime);
				return;
			} catch (SerialControlException ex) {
				// retry only when talking to the live port
				if (s == null && retry > 0) {
					retry--;
					continue;
				}
				if (ex.code <= -15)
					throw ex;
				MuiSystem.theErrorLog.post(this, ex);
				break;
			}
		}
	}
	
	// SEND -- the command is terminated by a carriage return and the camera
	// answers with ACK or NAK. Third parm is the width of the hex value in bytes.
	// NOTE THAT this function WILL THROW exceptions. The caller
	// is responsible for it.

	protected void send1(OutputStream s, int q, int width, int value, int mimimumWaitTime) throws SerialControlException {
		// Command text is the register in 2 hex digits, a comma, the value in width*2 digits, and
		// a CR. Value 0x1234 with width 2 gives "A0,1234\r" for register 0xa0.
		String str = toHex(q, 2) + "," + toHex(value, width*2) + "\r";  
		byte bstuff[];
		long tickCount;

		// Used local transmit
		if (s != null) {
			// With a stream the command is only written; no ACK is read and no retry follows.
			try {
				s.write(StringX.getLowBytes(str));
			} catch (IOException e) {
				throw new SerialControlException(
					-22,
					errorMessage(SerialControlException.mesgIO, e.getMessage()) );
			}
			return;
		}
		
		// Clear receive queue
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		
		// Transmit used normal port
		rs232.xmt(StringX.getLowBytes(str));
		logXmt(str);

		// Wait at least state.timeout milliseconds for a response or CR from camera
		tickCount = System.currentTimeMillis();
		// Waits for the larger of state.timeout and the caller's minimum, so slow commands such as
		// presets (5 s) and FPN extraction are not cut short.
		while ((tickCount + Math.max(state.timeout, mimimumWaitTime)) > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasCR(1)) // stop once a CR-terminated reply has arrived
				break;
			rs232.sleep((System.currentTimeMillis() - tickCount) < 100 ? 5 : 25);
			if (pan_status != null) {
				pan_status.tickle();
			}
		}

		// Merge all the read bits
		rs232.rcvMergeElements();
		
		// None?
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(
				-20,
				errorMessage(SerialControlException.mesgNoResponse, StringX.getLowBytes(str)) );
		}

		// Look at first packet. It must be a good return message
		bstuff = rs232.rcvQueueElementAt(0);
		logRcv(bstuff);
		rs232.rcvQueueRemoveElementAt(0);

		// A lone ACK followed by CR is the only reply treated as success.
		if ((bstuff.length == 2) && (bstuff[0] == ACK) && (bstuff[1] =='\r')) {
			return;
		}
	
		if ((bstuff.length == 2) && (bstuff[0] == NAK) && (bstuff[1] =='\r')) {
			// NAK: fetch the camera status for the error message
			int ustatus, udetail;
			ustatus = udetail = -1;
			try {
				ustatus = query(0x69) & 0xff;
				udetail = query(0x6a) & 0xff;
			} catch (SerialControlException ex) {
				// don't care
			}
			String tmp = "";
			if (ustatus >= 0)
				tmp += "Status=" + toHex(ustatus,2);
			if (udetail >= 0)
				tmp += " ExpStatus=" + toHex(udetail,2);
			throw new SerialControlException(
					-6,
					errorMessage(SerialControlException.mesgNackError, str, tmp));
		}

		// anything else is an unexpected reply
		throw new SerialControlException(
			-15,
			errorMessage(SerialControlException.mesgBadResponse, StringX.getLowBytes(str), bstuff));
	}
	
	// print number in a hex string
	protected String toHex(int i, int w) {
		// largest value that fits in w hex digits
		long mask = LongX.mask(w*4);
		// clamp the value to that maximum
		return LongX.toUpperCaseHex((int)Math.min(i, mask),w);
	}

	// ON ACTION HANDLER for the camera control panel
	@Override
	public void muiAction(Object source, Object o1, Object o2) {

		// A card switch only needs the enabling refreshed
		if (source == card) {
			setMuiDisable(state);
			return;
		}
		
		// Widget and DIP changes copy the UI into the state before processing. A DIP change is
		// then passed on as if Bit Depth changed.
		if (source instanceof MuiInput || source instanceof Ecap) {
			getMuiInput(source);
		}

		// if DIP change, call bitdepth as source
		if (source instanceof Ecap)
			source = lst_bitdepth;

		// Pass this call on for normal processing
		muiAction1(source, o1);
	}
	

	// Superclass entry point
	@Override
	public void muiAction1(Object source, Object arg) {
		super.muiAction1(source, arg);
	}

	// Set state from the outside world
	public void setState(TeliCSC12M25BMP19State snew) {
		// Do nothing if no state change
		if (state.equals(snew))
			return;
		snew.copy(snew, state);
		super.setCameraState(state);
	}
	public TeliCSC12M25BMP19State getState() {
		// Returns a clone, not the live state.
		return (TeliCSC12M25BMP19State)state.clone();
	}
	
	// Get max number of frames per second; zero means none is computed
	double infoMaxFrameRate(CameraState state) {
		TeliCSC12M25BMP19State s = (TeliCSC12M25BMP19State)state;
		double maxframerate = 0.0;
		
		return maxframerate;
	}
}
