/*
 * Builds a tabbed control panel for one RS-232 camera and translates between a TeliCS15BC23State
 * and the camera's text command protocol. The constructor binds each input to a state field, lays
 * the inputs out on cards and opens the port. Edits reach the state through getMuiInput, are
 * corrected by setStateConstraints, and enable or disable other inputs through setMuiDisable.
 * camUploadState writes only the fields that differ from the last uploaded state, and
 * camDownloadState and camDownloadID read them back. Writes go through send, which frames
 * "hh,data" lines and, when talking to the port directly, waits for ACK or NAK; reads go through
 * query, which parses a hex reply.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera-specific subclass of CameraControlRS232. Most overrides do this camera's part of the work
 * and then call the parent's method with the same state.
 */
class TeliCS15BC23Control extends CameraControlRS232
	{
	/**
	 * Tabbed container of the settings cards. Card index 0 is the Port card; harvestCameraSettings
	 * relies on that when it starts from index 1.
	 */
	MuiCard card;
	/**
	 * Center panel with two faces: face false is an empty panel and face true is the Exposure &
	 * Rate box. setMuiDisable shows face true on every card except Port.
	 */
	MuiFlip flp_panexp;
	MuiTextInput txt_vendorname,txt_modelname,txt_serialnumber,txt_firmwareversion;
	MuiTextInput txt_fpgaversion,txt_cpld1version,txt_cpld2version,txt_regmapversion;
	MuiNumInput ni_hres,ni_vres;
	MuiNumInput ni_blacklevel,ni_analoggain;
	MuiNumInput ni_redgain,ni_bluegain,ni_balgain;
	MuiListInput lst_videooutput,lst_bitdepth,lst_scanmode;
	MuiListInput lst_shuttermode,lst_trigshut,lst_trigpolarity;
	MuiListInput lst_format, lst_wbmode, lst_colortemp, lst_balmode, lst_gamma, lst_masking;
	MuiNumInput ni_aoiWidth, ni_aoiTop,ni_aoiHeight;
	MuiNumInput ni_exposure;
	MuiNumInput ni_maskRG, ni_maskRB, ni_maskGR, ni_maskGB, ni_maskBR, ni_maskBG;
	/**
	 * Model string from the caller. Only its upper-cased form is tested, for the substring CC23.
	 */
	String cameraModel;
	/**
	 * Exactly one of isColor and isMono is set in the constructor, and neither changes afterwards.
	 * Color-only cards, uploads and reads test isColor; the mono bit-depth path tests isMono.
	 */
	boolean isColor = false;
	boolean isMono = false;
	/**
	 * A reply of exactly this byte followed by a carriage return is the only reply that send1
	 * treats as success.
	 */
	static final char ACK = 6;			// hex 06 is ACK
	/**
	 * A NAK reply makes send1 read the two status registers and throw code -6, which send logs
	 * instead of rethrowing.
	 */
	static final char NAK = 21;			// hex 15 is NAK
	
	public TeliCS15BC23Control(MuiInputee inputee,TeliCS15BC23State theState,SerialControlParms parms,String title,
			String camModel,SerialControl serialCtrl,int muiStyle)
		{
		// Members used below but not declared in this class, such as pck_rs232parm, lst_ctrlmode,
		// ni_retries, btn_exportCommands and pan_status, come from this parent. btn_load and
		// btn_save are checked for null before layout.
		super(inputee,theState,title,parms,14525,"",serialCtrl);	// setup controls
		
		cameraModel = camModel;
		
		// specify the baud rate, byte size, parity, stop bits & flow control
		parms.baud = 9600;
		parms.bits = 8;
		parms.parity = 110;
		parms.stopbits = 20;
		parms.flow = 0;
		pck_rs232parm.setParms(parms);

		// camModel must be non-null. A model containing CC23 in any letter case is treated as
		// color, and every other model as monochrome; this must run before the analog gain input
		// is built, because its range depends on isColor.
		if(cameraModel.toUpperCase().indexOf("CC23") >= 0)
			isColor = true;
		else
			isMono = true;
		
		MoiFrases frases = new MoiFrases(getClass());
		String tipIdentification = "Identification, as reported by the camera.";
		String tipStatus = "Status, as reported by the camera.";
		String tipFootnote = "See the Teli camera's manual for more information.";
		String tipAdjust = "Adjustment of the camera's operating mode.";

		/**
		 ** Info Card:
		 **/
		final int jwl = MuiStyle.intWidth;
		// Identification fields are display-only. camDownloadID fills the state strings, and
		// setMuiInput copies them into these inputs.
		txt_vendorname = new MuiTextInput(this,frases,"Vendor Name",null,
				new RefStringVar(theState.vendorname),new MoiStrTextHex(1,97),jwl,false,3);
		txt_modelname = new MuiTextInput(this,frases,"Model Name",null,
				new RefStringVar(theState.modelname),new MoiStrTextHex(1,97),jwl,false,3);
		txt_serialnumber = new MuiTextInput(this,frases,"Serial Number",null,
				new RefStringVar(theState.serialnumber),new MoiStrTextHex(1,97),jwl,false,3);
		txt_firmwareversion = new MuiTextInput(this,frases,"Firmware Version",null,
				new RefStringVar(theState.firmwareversion),new MoiStrTextHex(1,97),jwl,false,3);
		txt_fpgaversion = new MuiTextInput(this,frases,"FPGA Version",null,
				new RefStringVar(theState.firmwareversion),new MoiStrTextHex(1,97),jwl,false,3);
		txt_cpld1version = new MuiTextInput(this,frases,"CPLD1 Version",null,
				new RefStringVar(theState.firmwareversion),new MoiStrTextHex(1,97),jwl,false,3);
		txt_cpld2version = new MuiTextInput(this,frases,"CPLD2 Version",null,
				new RefStringVar(theState.firmwareversion),new MoiStrTextHex(1,97),jwl,false,3);
		txt_regmapversion = new MuiTextInput(this,frases,"Register Map Version",null,
				new RefStringVar(theState.firmwareversion),new MoiStrTextHex(1,97),jwl,false,3);

		txt_vendorname.setTip(frases,tipIdentification+"  "+tipFootnote);
		txt_modelname.setTip(frases,tipIdentification+"  "+tipFootnote);
		txt_serialnumber.setTip(frases,tipIdentification+"  "+tipFootnote);
		txt_firmwareversion.setTip(frases,tipIdentification+"  "+tipFootnote);
		txt_fpgaversion.setTip(frases,tipIdentification+"  "+tipFootnote);
		txt_cpld1version.setTip(frases,tipIdentification+"  "+tipFootnote);
		txt_cpld2version.setTip(frases,tipIdentification+"  "+tipFootnote);
		txt_regmapversion.setTip(frases,tipIdentification+"  "+tipFootnote);
		
		// Resolution values come from camDownloadID, read from addresses 0x82 and 0x84.
		// getMuiInput never reads them back into the state.
		ni_hres = new MuiNumInput(this,frases,"Horz. Resolution",null,new RefIntVar(theState.hres),null,
				new MoiStrLong(10),null,jwl,false,3);
		ni_vres = new MuiNumInput(this,frases,"Vert. Resolution",null,new RefIntVar(theState.vres),null,
				new MoiStrLong(10),null,jwl,false,3);
		ni_hres.setTip(frases,tipIdentification+"  "+tipFootnote);
		ni_vres.setTip(frases,tipIdentification+"  "+tipFootnote);

		// Adjustment items:
		ni_blacklevel = new MuiNumInput(this,frases,"Black Level",null,new RefIntVar(theState.blacklevel),
				new MoiConstraintLong(0L,528L),	// black level can range from 0 to 528
				new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984);

		// Black level is limited to 0..528 and uploaded as two data bytes. For example, 528
		// becomes "70,0210\r".
		ni_blacklevel.setTip(frases,tipAdjust+"  "+tipFootnote);
		
		// The upper bound is 6 dB for color and 12 dB for monochrome. Both ranges map to camera
		// values at ten steps per dB in camUploadState and camDownloadState.
		ni_analoggain = new MuiNumInput(this,frases,"Analog Gain",null,new RefDblVar(theState.analoggain),
				new MoiConstraintDbl(0.0,(isColor? 6.0 : 12.0)),	
				new MoiStrDbl('f',3,MuiStyle.intWidth),new MoiIncDecDbl(0.1),
				MuiStyle.intWidth,-732889088);

		ni_analoggain.setUnits(frases,"dB");
		ni_analoggain.setTip(frases,tipAdjust+"  "+tipFootnote);

		// The item values 1 and 0 are sent unchanged with command 0x86, and the value read back
		// from 0x86 is stored unchanged.
		lst_videooutput= new MuiListInput(this,new RefIntVar(theState.videooutput),frases,
				"Video Output",MuiStyle.intWidth,true,0);
		lst_videooutput.addItem(frases,"Enabled",1);
		lst_videooutput.addItem(frases,"Disabled",0);
		lst_videooutput.fixVar();
		lst_videooutput.setTip(frases,tipAdjust+"  "+tipFootnote);

		// Item values are plain bit counts, sent as they are with command 0x87.
		// setStateConstraints ties the choice to the RGB format on color cameras.
		lst_bitdepth = new MuiListInput(this,new RefIntVar(theState.bitdepth),frases,"Bit Depth",
				MuiStyle.intWidth,true,0);
		lst_bitdepth.addItem(frases,"8 Bit",8);		// MUST be 8 for RGB
		lst_bitdepth.addItem(frases,"10 Bit",10);
		lst_bitdepth.addItem(frases,"12 Bit",12);
		lst_bitdepth.fixVar();
		lst_bitdepth.setTip(frases,tipAdjust+"  "+tipFootnote);

		// The state stores the character code. camUploadState maps 'n', 'p' and 'd' to 0, 1 and 2
		// for command 0x90, and camDownloadState maps them back.
		lst_scanmode = new MuiListInput(this,new RefIntVar(theState.scanmode),frases,"Scan Mode",
				MuiStyle.intWidth,true,0);
		lst_scanmode.addItem(frases,"Normal",'n');		// note ascii values, like 'n'(110)
		lst_scanmode.addItem(frases,"Partial",'p');
		lst_scanmode.addItem(frases,"Draft",'d');
		lst_scanmode.fixVar();
		lst_scanmode.setTip(frases,tipAdjust+"  "+tipFootnote);

		// Shutter codes 'o', 'n', 't' and 'm' map to 0, 1, 2 and 3 for command 0x91. 't' enables
		// the trigger inputs, and 'n' enables the exposure input.
		lst_shuttermode = new MuiListInput(this,new RefIntVar(theState.shuttermode),frases,"Shutter Mode",
				MuiStyle.intWidth,true,0);
		lst_shuttermode.addItem(frases,"Off",'o');
		lst_shuttermode.addItem(frases,"Normal",'n');
		lst_shuttermode.addItem(frases,"Random Trigger",'t');
		lst_shuttermode.addItem(frases,"Multiple",'m');
		lst_shuttermode.fixVar();
		lst_shuttermode.setTip(frases,tipAdjust+"  "+tipFootnote);

		lst_trigshut = new MuiListInput(this,new RefIntVar(theState.trigshut),frases,
				"Trigger Shutter",MuiStyle.intWidth,true,0);
		// Stored as 'f' or 'p'. Upload sends 1 for 'p' and 0 otherwise; download turns bit 0 of
		// the reply back into 'p' or 'f'.
		lst_trigshut.addItem(frases,"Internal FIX",'f');
		lst_trigshut.addItem(frases,"External Pulse",'p');
		lst_trigshut.fixVar();
		lst_trigshut.setTip(frases,tipAdjust+"  "+tipFootnote);
 
		lst_trigpolarity = new MuiListInput(this,new RefIntVar(theState.trigpolarity),frases,
				"Trigger Polarity",MuiStyle.intWidth,true,0);
		lst_trigpolarity.addItem(frases,"Positive",'p');
		lst_trigpolarity.addItem(frases,"Negative",'n');
		lst_trigpolarity.fixVar();
		lst_trigpolarity.setTip(frases,tipAdjust+"  "+tipFootnote);

		// Exposure is held in milliseconds between 0.05 and 2000. camUploadState turns it into a
		// numerator and denominator whose ratio approximates the exposure in seconds.
		ni_exposure = new MuiNumInput(this,frases,"Exposure",null,new RefDblVar(theState.exposure),
				new MoiConstraintDblTime(0.05,2000.0),
				new MoiStrDblTime('f',3,MuiStyle.intWidth,7,2,2),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth,-732889088);
		ni_exposure.setTip(frases,tipAdjust+"  "+tipFootnote);

		btn_camUpdateID = new MuiButton(this,frases,"Update Info",MuiStyle.intWidth,64);
		btn_camUpdateID.setTip(frases,tipStatus+"  "+tipFootnote);

		// The index given to each button (0 to 3) reaches camEeprom as which, and the camera
		// command carries which+1, so memories 1 to 4 match their labels.
		btn_loadEeprom[0] = new CamLoadEepromButton(0,this,frases,"Load from Memory 1", 0,64);
		btn_loadEeprom[1] = new CamLoadEepromButton(1,this,frases,"Load from Memory 2", 0,64);
		btn_loadEeprom[2] = new CamLoadEepromButton(2,this,frases,"Load from Memory 3", 0,64);
		btn_loadEeprom[3] = new CamLoadEepromButton(3,this,frases,"Load from Memory 4", 0,64);
		btn_saveEeprom[0] = new CamSaveEepromButton(0,this,frases,"Save to Memory 1", 0,64);
		btn_saveEeprom[1] = new CamSaveEepromButton(1,this,frases,"Save to Memory 2", 0,64);
		btn_saveEeprom[2] = new CamSaveEepromButton(2,this,frases,"Save to Memory 3", 0,64);
		btn_saveEeprom[3] = new CamSaveEepromButton(3,this,frases,"Save to Memory 4", 0,64);
		btn_loadEeprom[0].setTip(frases,tipAdjust+"  "+tipFootnote);
		btn_loadEeprom[1].setTip(frases,tipAdjust+"  "+tipFootnote);
		btn_loadEeprom[2].setTip(frases,tipAdjust+"  "+tipFootnote);
		btn_loadEeprom[3].setTip(frases,tipAdjust+"  "+tipFootnote);
		btn_saveEeprom[0].setTip(frases,tipAdjust+"  "+tipFootnote);
		btn_saveEeprom[1].setTip(frases,tipAdjust+"  "+tipFootnote);
		btn_saveEeprom[2].setTip(frases,tipAdjust+"  "+tipFootnote);
		btn_saveEeprom[3].setTip(frases,tipAdjust+"  "+tipFootnote);

		// The unlock toggle is excluded from harvestCameraSettings, so it is never captured along
		// with the camera settings.
		on_saveEepromEnable = new MuiOnInput(this,new RefIntVar(0),-1,1,frases,
				"Unlock Saves",true,true,48);
		on_saveEepromEnable.setTip(frases,"A write-protect for the Save User Mode buttons, preventing " +
				"unintentional modification of previously saved settings.");
		
		// Preset 0 makes camPreset send the load command with user set 0, the same command the
		// memory buttons send with 1 to 4.
		btn_camPresets[0] = new CamPresetsButton(0,this,frases,"Load Default Settings");
		btn_camPresets[0].setTip(frases,tipAdjust+"  "+tipFootnote);

		// AOI width has no constraint. setMuiDisable always passes false as its first argument,
		// like the identification fields.
		ni_aoiWidth = new MuiNumInput(this,frases,"AOI Width",null,new RefIntVar(theState.aoiWidth),
				null,new MoiStrLong(10),null,
				jwl,false,11);
		// Top is capped at MAXHEIGHT-MINHEIGHT so that a window of at least MINHEIGHT rows still
		// fits below it. setStateConstraints also rounds the top down to a multiple of MODHEIGHT.
		ni_aoiTop = new MuiNumInput(this,frases,"AOI Top",null,
				new RefIntVar(theState.aoiTop),
				new MoiConstraintLong(0L,theState.MAXHEIGHT-theState.MINHEIGHT),
				new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984);
		ni_aoiHeight = new MuiNumInput(this,frases,"AOI Height",null,new RefIntVar(theState.aoiHeight),
				new MoiConstraintLong(theState.MINHEIGHT,theState.MAXHEIGHT),	
				new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984);
		
		ni_aoiTop.setTip(frases,tipAdjust+"  "+tipFootnote);
		ni_aoiWidth.setTip(frases,tipIdentification+"  "+tipFootnote);
		ni_aoiHeight.setTip(frases,tipAdjust+"  "+tipFootnote);
 
		// 'b' and 'r' are sent as 0 and 1 with command 0x8d. The input is laid out only on color
		// cameras, but it is created and read for every model.
		lst_format = new MuiListInput(this,new RefIntVar(theState.format),frases,"Format",
				MuiStyle.intWidth,true,0);
		lst_format.addItem(frases,"Raw Bayer",'b');
		lst_format.addItem(frases,"RGB",'r');
		lst_format.fixVar();
		lst_format.setTip(frases,tipAdjust+"  "+tipFootnote);
	
		lst_colortemp = new MuiListInput(this,new RefIntVar(theState.colortemp),frases,"Color Temp.",
				MuiStyle.intWidth,true,0);
		lst_colortemp.addItem(frases,"3000",0x1e);	// 0x1e = 30 = 3000/100
		lst_colortemp.addItem(frases,"3700",0x25);
		lst_colortemp.addItem(frases,"4000",0x28);
		lst_colortemp.addItem(frases,"4500",0x2d);
		lst_colortemp.addItem(frases,"5500",0x37);
		lst_colortemp.addItem(frases,"6500",0x41);
		// 0xff selects direct red and blue gain entry. Only with this value does camUploadState
		// send 0xb2 and 0xb4, and only then does setMuiDisable enable the two gain inputs.
		lst_colortemp.addItem(frases,"R/B Gain",0xff);
		lst_colortemp.fixVar();
		lst_colortemp.setTip(frases,tipAdjust+"  "+tipFootnote);

		lst_wbmode = new MuiListInput(this,new RefIntVar(theState.wbmode),frases,"W.B. Mode",
				MuiStyle.intWidth,true,0);
		lst_wbmode.addItem(frases,"Manual",'m');
		lst_wbmode.addItem(frases,"Auto Button",'b');
		lst_wbmode.fixVar();
		lst_wbmode.setTip(frases,tipAdjust+"  "+tipFootnote);

		// Red and blue gains range over 0..120 and are sent as two data bytes. For example, 100
		// goes out with command 0xb2 as data 0064.
		ni_redgain = new MuiNumInput(this,frases,"Red Gain",null,new RefIntVar(theState.redgain),
				new MoiConstraintLong(0L,120L),new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984);
		
		ni_redgain.setTip(frases,tipAdjust+"  "+tipFootnote);

		ni_bluegain = new MuiNumInput(this,frases,"Blue Gain",null,new RefIntVar(theState.bluegain),
				new MoiConstraintLong(0L,120L),new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984);

		ni_bluegain.setTip(frases,tipAdjust+"  "+tipFootnote);

		// Button index 0 reaches camCommand as which 0, which sends 0xb6. setMuiDisable enables it
		// only in RGB format with W.B. mode Auto Button.
		btn_camCommand[0] = new CamCommandButton(0,this,frases,"White Balance",MuiStyle.intWidth,72);
		btn_camCommand[0].setTip(frases,tipAdjust+"  "+tipFootnote);
		
		// 'm', 'a' and 'b' map to 0, 1 and 2 for command 0xe0. This input is laid out on the Gain
		// card and is used for both color and monochrome models.
		lst_balmode = new MuiListInput(this,new RefIntVar(theState.balmode),frases,"Calib. Mode",
				MuiStyle.intWidth,true,0);
		lst_balmode.addItem(frases,"Manual",'m');
		lst_balmode.addItem(frases,"Auto Continuous",'a');
		lst_balmode.addItem(frases,"Auto Button",'b');
		lst_balmode.fixVar();
		lst_balmode.setTip(frases,tipAdjust+"  "+tipFootnote);

		// Signed gain in -128..127, offset by 0x80 on the wire. For example, -5 is sent as
		// "E2,7B\r", and a reply of 7B reads back as -5.
		ni_balgain = new MuiNumInput(this,frases,"Right Gain",null,new RefIntVar(theState.balgain),
				new MoiConstraintLong(-128L,127L),new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984);	
			ni_balgain.setTip(frases,tipAdjust+"  "+tipFootnote);
		
		// Button index 1 sends command 0xe1. It is enabled only when the calibration mode is 'b'.
		btn_camCommand[1] = new CamCommandButton(1,this,frases,"Calib. Balance",MuiStyle.intWidth,72);
		btn_camCommand[1].setTip(frases,tipAdjust+"  "+tipFootnote);

		// Off is stored as the number 0, not a character, while the other two items are character
		// codes. camUploadState maps 0, 'p' and 'u' to 0, 1 and 2.
		lst_gamma = new MuiListInput(this,new RefIntVar(theState.gamma),frases,"Gamma",
				MuiStyle.intWidth,true,0);
		lst_gamma.addItem(frases,"Off",0);
		lst_gamma.addItem(frases,"Preset",'p');
		lst_gamma.addItem(frases,"User-LUT",'u');
		lst_gamma.fixVar();
		lst_gamma.setTip(frases,tipAdjust+"  "+tipFootnote);
		
		// Stored as 0 or 1 and sent unchanged with 0x8c. The six fine values are uploaded only
		// when this is 1.
		lst_masking = new MuiListInput(this,new RefIntVar(theState.masking),frases,"Masking",
				MuiStyle.intWidth,true,0);
		lst_masking.addItem(frases,"Disabled",0); 
		lst_masking.addItem(frases,"Enabled",1); 
		lst_masking.fixVar();
		lst_masking.setTip(frases,tipAdjust+"  "+tipFootnote);
		
		// The six fine terms share the -128..127 range and use the same 0x80 offset as the balance
		// gain in both directions.
		ni_maskRG = new MuiNumInput(this,frases,"Masking Fine R-G",null,
				new RefIntVar(theState.maskRG),
				new MoiConstraintLong(-128L,127L),
				new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984);	

		ni_maskRB = new MuiNumInput(this,frases,"Masking Fine R-B",null,
				new RefIntVar(theState.maskRB),
				new MoiConstraintLong(-128L,127L),
				new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984);

		ni_maskGR = new MuiNumInput(this,frases,"Masking Fine G-R",null,
				new RefIntVar(theState.maskGR),
				new MoiConstraintLong(-128L,127L),
				new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984);	

		ni_maskGB = new MuiNumInput(this,frases,"Masking Fine G-B",null,
				new RefIntVar(theState.maskGB),
				new MoiConstraintLong(-128L,127L),
				new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984);

		ni_maskBR = new MuiNumInput(this,frases,"Masking Fine B-R",null,
				new RefIntVar(theState.maskBR),
				new MoiConstraintLong(-128L,127L),
				new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984); 

		ni_maskBG = new MuiNumInput(this,frases,"Masking Fine B-G",null,
				new RefIntVar(theState.maskBG),
				new MoiConstraintLong(-128L,127L),
				new MoiStrLong(10),new MoiIncDecLong(1L),
				jwl,-1069481984);

		ni_maskRG.setTip(frases,tipAdjust+"  "+tipFootnote);
		ni_maskRB.setTip(frases,tipAdjust+"  "+tipFootnote);
		ni_maskGR.setTip(frases,tipAdjust+"  "+tipFootnote);
		ni_maskGB.setTip(frases,tipAdjust+"  "+tipFootnote);  
		ni_maskBR.setTip(frases,tipAdjust+"  "+tipFootnote);
		ni_maskBG.setTip(frases,tipAdjust+"  "+tipFootnote);
		
		// Pulls the initial value of every input into the state. It must come after all the inputs
		// are created, because getMuiInput dereferences each of them.
		getMuiInput(theState,null);

		// LAYOUT GUIS FOR USE ON ALL CARDS AND FRAMES ---

		MuiPanel commCard = new MuiPanel(new GridBagLayout()); // Communication tab
		final Insets insLG = MuiStyle.getScaledVerticalInsets(50);
		// Communication settings, all supplied by the parent.
		AwtX.gridBagAdd(commCard,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
		AwtX.gridBagAdd(commCard,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
		AwtX.gridBagAdd(commCard,0,-1,1,1,GridBagConstraints.EAST,ni_retries);
		AwtX.gridBagAdd(commCard,0,-1,1,1,GridBagConstraints.EAST,lst_logging,insLG);
		AwtX.gridBagAdd(commCard,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25));		

		MuiPanel modeCard, gainCard;
		// The gain card also holds the calibration mode, gain and button, so these controls appear
		// on monochrome models too.
		AwtX.gridBagAdd((gainCard = new MuiPanel(new GridBagLayout())),0,-1,2,1,GridBagConstraints.EAST,ni_analoggain);
		AwtX.gridBagAdd(gainCard,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				ni_analoggain.getScrollPot(),new Insets(0,0,0,0));

		AwtX.gridBagAdd(gainCard,0,-1,2,1,GridBagConstraints.EAST,ni_blacklevel);
		AwtX.gridBagAdd(gainCard,0,-1,2,1,GridBagConstraints.EAST,lst_balmode,
				MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(gainCard,0,-1,2,1,GridBagConstraints.EAST,ni_balgain);
		AwtX.gridBagAdd(gainCard,0,-1,2,1,GridBagConstraints.EAST,btn_camCommand[1],
				MuiStyle.getScaledVerticalInsets(50));

		AwtX.gridBagAdd((modeCard = new MuiPanel(new GridBagLayout())),0,-1,2,1,GridBagConstraints.EAST,lst_shuttermode);
		AwtX.gridBagAdd(modeCard,0,-1,2,1,GridBagConstraints.EAST,lst_scanmode);
		AwtX.gridBagAdd(modeCard,0,-1,2,1,GridBagConstraints.EAST,lst_trigshut);
		AwtX.gridBagAdd(modeCard,0,-1,2,1,GridBagConstraints.EAST,lst_trigpolarity);
		
		MuiPanel expoCard;
		AwtX.gridBagAdd((expoCard = new MuiPanel(new GridBagLayout())),0,-1,2,1,1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure,new Insets(0,0,0,0));
		AwtX.gridBagAdd(expoCard,0,-1,2,1,1.0,0.0,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot(),new Insets(0,0,0,0));
		
		MuiPanel outputCard;
		AwtX.gridBagAdd((outputCard = new MuiPanel(new GridBagLayout())),0,-1,2,1,GridBagConstraints.EAST,lst_videooutput);
		AwtX.gridBagAdd(outputCard,0,-1,2,1,GridBagConstraints.EAST,ni_aoiWidth);
		AwtX.gridBagAdd(outputCard,0,-1,2,1,GridBagConstraints.EAST,ni_aoiTop);
		AwtX.gridBagAdd(outputCard,0,-1,2,1,GridBagConstraints.EAST,ni_aoiHeight);
		AwtX.gridBagAdd(outputCard,0,-1,2,1,GridBagConstraints.EAST,lst_bitdepth);
		
		// The Format choice is shown only for color models. For monochrome models the format value
		// is still held in the state but is never uploaded.
		if(isColor)
			AwtX.gridBagAdd(outputCard,0,-1,2,1,GridBagConstraints.EAST,lst_format);

		MuiPanel statusCard;
		AwtX.gridBagAdd((statusCard = new MuiPanel(new GridBagLayout())),0,-1,1,1,GridBagConstraints.EAST,txt_vendorname);
		AwtX.gridBagAdd(statusCard,0,-1,1,1,GridBagConstraints.EAST,txt_modelname);
		AwtX.gridBagAdd(statusCard,0,-1,1,1,GridBagConstraints.EAST,txt_serialnumber);
		AwtX.gridBagAdd(statusCard,0,-1,1,1,GridBagConstraints.EAST,txt_firmwareversion);
		AwtX.gridBagAdd(statusCard,0,-1,1,1,GridBagConstraints.EAST,txt_fpgaversion);
		AwtX.gridBagAdd(statusCard,0,-1,1,1,GridBagConstraints.EAST,txt_cpld1version);
		AwtX.gridBagAdd(statusCard,0,-1,1,1,GridBagConstraints.EAST,txt_cpld2version);
		AwtX.gridBagAdd(statusCard,0,-1,1,1,GridBagConstraints.EAST,txt_regmapversion);
		AwtX.gridBagAdd(statusCard,0,-1,1,1,GridBagConstraints.EAST,ni_hres);
		AwtX.gridBagAdd(statusCard,0,-1,1,1,GridBagConstraints.EAST,ni_vres);
		
		AwtX.gridBagAdd(statusCard,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				btn_camUpdateID,MuiStyle.getScaledVerticalInsets());		

		MuiPanel whiteCard;
		AwtX.gridBagAdd((whiteCard = new MuiPanel(new GridBagLayout())),0,-1,2,1,GridBagConstraints.EAST,lst_wbmode);
		AwtX.gridBagAdd(whiteCard,0,-1,2,1,GridBagConstraints.EAST,lst_colortemp);
		AwtX.gridBagAdd(whiteCard,0,-1,2,1,GridBagConstraints.EAST,ni_redgain);
		AwtX.gridBagAdd(whiteCard,0,-1,2,1,GridBagConstraints.EAST,ni_bluegain);
		AwtX.gridBagAdd(whiteCard,0,-1,2,1,GridBagConstraints.EAST,btn_camCommand[0],
				MuiStyle.getScaledVerticalInsets(50));

		MuiPanel colorCard;
		AwtX.gridBagAdd((colorCard = new MuiPanel(new GridBagLayout())),0,-1,2,1,GridBagConstraints.EAST,lst_gamma);
		AwtX.gridBagAdd(colorCard,0,-1,2,1,GridBagConstraints.EAST,lst_masking);
		AwtX.gridBagAdd(colorCard,0,-1,2,1,GridBagConstraints.EAST,ni_maskRG);
		AwtX.gridBagAdd(colorCard,0,-1,2,1,GridBagConstraints.EAST,ni_maskRB);
		AwtX.gridBagAdd(colorCard,0,-1,2,1,GridBagConstraints.EAST,ni_maskGR);
		AwtX.gridBagAdd(colorCard,0,-1,2,1,GridBagConstraints.EAST,ni_maskGB);
		AwtX.gridBagAdd(colorCard,0,-1,2,1,GridBagConstraints.EAST,ni_maskBR);
		AwtX.gridBagAdd(colorCard,0,-1,2,1,GridBagConstraints.EAST,ni_maskBG);

		MuiPanel miscCard;
		// The load and save buttons come from the parent and appear only when it created them.
		AwtX.gridBagAdd((miscCard = new MuiPanel(new GridBagLayout())),0,-1,1,1,GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_camPresets[0],MuiStyle.getScaledVerticalInsets());
		if(btn_load != null)
			AwtX.gridBagAdd(miscCard,0,-1,1,1,
					GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_load);	
		if(btn_save != null)
			AwtX.gridBagAdd(miscCard,0,-1,1,1,
					GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_save);

		/**
		 ** EEPROM Card:
		 **/
		MuiPanel eepromCard = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(eepromCard,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,
				btn_loadEeprom[0]);
		AwtX.gridBagAdd(eepromCard,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,
				btn_loadEeprom[1]);
		AwtX.gridBagAdd(eepromCard,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,
				btn_loadEeprom[2]);
		AwtX.gridBagAdd(eepromCard,2,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,
				btn_loadEeprom[3]);
		AwtX.gridBagAdd(eepromCard,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,
				btn_saveEeprom[0]);
		AwtX.gridBagAdd(eepromCard,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,
				btn_saveEeprom[1]);
		AwtX.gridBagAdd(eepromCard,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,
				btn_saveEeprom[2]);
		AwtX.gridBagAdd(eepromCard,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.NONE,
				btn_saveEeprom[3]);
		AwtX.gridBagAdd(eepromCard,
				0,-1,4,1,GridBagConstraints.WEST,GridBagConstraints.NONE,on_saveEepromEnable);

		/**
		 ** Card Layout:
		 **/
		card = new MuiCard(this,589824);
		// Port must stay the first card, since harvestCameraSettings skips index 0 and showAndTell
		// checks for the name "Port". The White and Color cards exist only for color models.
		card.addCard(frases,"Port","CamPort",commCard,"Communication");
		card.addCard(frases,"Gain","CamGain",gainCard,"Gain & Black Level");
		card.addCard(frases,"Mode","CamMode",modeCard,"Timing & Mode");
		if(isColor) 
			card.addCard(frases,"White","CamWhite",whiteCard,"White Balance");
		if(isColor)
			card.addCard(frases,"Color","CamColor",colorCard,"Color");
		card.addCard(frases,"Output","CamOutput",outputCard,"Area of Interest & Output");
		card.addCard(frases,"Info","CamInfo",new MuiScrollPanel(statusCard,0,3),"Information");
		card.addCard(frases,"EEPROM","CamEEPROM",eepromCard,"EEPROM");
		card.addCard(frases,"Misc","CamMisc",miscCard,"Miscellaneous");

		/** 
		 ** Frame Layout:
		 **/
		flp_panexp = new MuiFlip();
		// Face false is blank and face true shows the exposure input with its slider.
		// setMuiDisable and showAndTell pick the face from the current card.
		flp_panexp.addFlip(false,new MuiPanel());
		flp_panexp.addFlip(true,new MuiBox1(frases,"Exposure & Rate",
				expoCard,3407872,0.5));

		// Card tabs go on top, the exposure flip panel in the middle, and the parent's status
		// panel at the bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("North",card);
		swingAdd("Center",flp_panexp);
		swingAdd("South",new MuiBox1(pan_status,3407872));

		// Show the object
		if((muiStyle & NOSHOWANDTELL) == 0)
			showAndTell();
		}
	
	
	/**
	 * This forces a "setMuiDisable()" call so that the gui's are in their open configuration,
	 * opens the port, and moves from the port tab to the gain tab when the channel is open.
	 * It is called by the constructor during the open sequence, and may also be used by
	 * other methods when the enabling and disabling of the GUI's seems out of sync.
	 */
	public void showAndTell() {
		// Enable states are computed before the port is opened, and the card switch below uses the
		// channel state that rs232open leaves behind.
		setMuiDisable(state);	
		rs232open(true);											
		try {
			// Moves to Gain only when the user is still on Port, so a repeated call never pulls
			// the user off another card. The catch covers a card name that MuiCard rejects.
			if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {}
	}
	
	@Override
	protected void harvestCameraSettings(RefString rs, Object[] muis) {
		// The unlock toggle is exempt so that a captured settings snapshot never includes a
		// save-enabled state.
		Component[] exempts = {on_saveEepromEnable};
		snapSettings(rs,muis,flp_panexp,exempts);
		try {
			// The flip panel is snapped first, then cards from index 1 upward. The loop has no
			// bound and ends only when getCardComponent throws for the index past the last card.
			int zeroCard = 1;	// skip index=0 which is the Port card
			while(true)
				snapSettings(rs,muis,card.getCardComponent(zeroCard++),exempts); 
		} catch (IllegalArgumentException e) {}
	}
	
	@Override
	protected void setMuiDisable(CameraState theState) {
		TeliCS15BC23State cs = (TeliCS15BC23State) theState;
		// OPEN comes from isChannelOpenOrOffline and gates every input below. Each further
		// condition reads the state passed in, so callers must have updated it from the inputs
		// first.
		final boolean OPEN = isChannelOpenOrOffline();
		final boolean TALK = isChannelOpen();
		// Identification fields always get false as the first argument; only the second argument
		// switches between 3 and 0 with OPEN.
		txt_vendorname.setActive(false, OPEN? 3 : 0);
		txt_modelname.setActive(false, OPEN? 3 : 0);
		txt_serialnumber.setActive(false, OPEN? 3 : 0);
		txt_firmwareversion.setActive(false, OPEN? 3 : 0);
		txt_fpgaversion.setActive(false, OPEN? 3 : 0);
		txt_cpld1version.setActive(false, OPEN? 3 : 0);
		txt_cpld2version.setActive(false, OPEN? 3 : 0);
		txt_regmapversion.setActive(false, OPEN? 3 : 0);
		
		ni_aoiWidth.setActive(false, OPEN? 3 : 0);
		// Top and height are editable only in partial scan, matching setStateConstraints, which
		// forces a full-frame AOI in every other scan mode.
		ni_aoiTop.setActive((OPEN && cs.scanmode == 'p'),0);
		ni_aoiHeight.setActive((OPEN && cs.scanmode == 'p'),0);
		
		ni_hres.setActive((OPEN ), 0);
		ni_vres.setActive((OPEN ), 0);
		// White balance is a chain. The mode needs a color model in RGB, the temperature needs
		// manual mode, the button needs Auto Button, and the red and blue gains also need
		// temperature 0xff. For example, RGB with manual mode and 5500 enables only the mode and
		// temperature lists.
		lst_wbmode.setActive((OPEN && isColor && cs.format == 'r'),0);
			lst_colortemp.setActive((OPEN && isColor && cs.format == 'r' && cs.wbmode == 'm'), 0);
			btn_camCommand[0].setActive((OPEN && isColor && cs.format == 'r' && cs.wbmode == 'b'), 0);
			ni_redgain.setActive((OPEN && isColor && cs.format == 'r' && 
					cs.wbmode == 'm' && cs.colortemp == 0xff), 0);
			ni_bluegain.setActive((OPEN && isColor && cs.format == 'r' && 
					cs.wbmode == 'm' && cs.colortemp == 0xff), 0);
		// Calibration gain is editable only in manual mode and its button only in Auto Button
		// mode, mirroring camUploadState, which sends 0xe2 only for 'm'.
		lst_balmode.setActive((OPEN),0);
			lst_gamma.setActive((OPEN && cs.format == 'r'),0);
			ni_balgain.setActive((OPEN && cs.balmode == 'm'),0);
  		btn_camCommand[1].setActive((OPEN && cs.balmode == 'b'), 0);
		ni_analoggain.setActive((OPEN ), 0);
		ni_blacklevel.setActive((OPEN ), 0);
		lst_videooutput.setActive((OPEN ), 0);
		lst_bitdepth.setActive((OPEN ), 0); 
		lst_format.setActive((OPEN ), 0);
		lst_scanmode.setActive((OPEN ), 0);
		lst_shuttermode.setActive((OPEN ), 0);
			// Trigger source and polarity are editable only in random-trigger mode, which is also
			// the only mode in which camUploadState sends them. Exposure is editable only with the
			// normal shutter.
			lst_trigshut.setActive((OPEN && cs.shuttermode == 't'), 0);
			lst_trigpolarity.setActive((OPEN && cs.shuttermode == 't'), 0);
			ni_exposure.setActive((OPEN && cs.shuttermode == 'n'), 0);
		lst_masking.setActive((OPEN && cs.format == 'r'), 0);
			// The six fine masking terms need RGB format and masking set to 1, the same conditions
			// under which camUploadState sends them.
			ni_maskRG.setActive((OPEN && cs.format == 'r' && cs.masking == 1), 0);
			ni_maskRB.setActive((OPEN && cs.format == 'r' && cs.masking == 1), 0);
			ni_maskGR.setActive((OPEN && cs.format == 'r' && cs.masking == 1), 0);
			ni_maskGB.setActive((OPEN && cs.format == 'r' && cs.masking == 1), 0);
			ni_maskBR.setActive((OPEN && cs.format == 'r' && cs.masking == 1), 0);
			ni_maskBG.setActive((OPEN && cs.format == 'r' && cs.masking == 1), 0);

		// the panel that occupies the center area can be "flipped" to display exposure & rate
		try {
			// Face true on every card except Port. The catch covers getCurrentCardName rejecting
			// the current state of the card container.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {}
		
		// The parent runs last so that it works from the enable states set above.
		super.setMuiDisable(cs);	// call parent so that it can do real work
		}
	
	@Override
	protected void camPreset(OutputStream serialOut,CameraState theState,int which)
		throws SerialControlException { // --> to the camera panel
		TeliCS15BC23State cs = (TeliCS15BC23State) theState;
		// Load command with user set 0. camEeprom uses the same command with 1 to 4 for the four
		// memory slots.
		send(serialOut,0x6e,0);			// 6e is 'n', 0 is default userset 0

		super.camPreset(serialOut,cs,which);
		}						

	@Override
	protected int camCommand(OutputStream serialOut,CameraState theState,int which)
		throws SerialControlException { // <-- from the camera panel
		// which 0 and which 1 come from the two command buttons. Any other value sends nothing but
		// still returns 100, where camEeprom returns the 0 it labels as no delay.
		if(which == 0)
			send(serialOut,0xb6,1);			// white balance
		if(which == 1)
			send(serialOut,0xe1,1);			// calibration balance
		return 100;
		}

	@Override
	protected int camEeprom(OutputStream serialOut,CameraState theState,int loadsave,int which)
		throws SerialControlException {	// <-- from the camera panel
		TeliCS15BC23State cs = (TeliCS15BC23State) theState;
		// loadsave is compared with the characters 'l' and 's'; any other value sends nothing
		// before the parent call.
		if(loadsave == 'l')
			send(serialOut,'n',which+1);
		if(loadsave == 's')
			send(serialOut,'m',which+1);
		super.camEeprom(serialOut,cs,loadsave,which);
		return 0;	// no delays
		}
	
	@Override
	protected void setStateConstraints(Object source,CameraState theState) {
		TeliCS15BC23State cs = (TeliCS15BC23State) theState;

		// Outside partial scan the AOI always covers the whole frame, whatever the inputs held.
		if(cs.scanmode != 'p') 		// if not partial scan mode, the AOI is the full frame
		{
			cs.aoiTop = 0;
			cs.aoiHeight = cs.MAXHEIGHT;
		} else {
			// force the top of the AOI to a multiple of MODHEIGHT and keep the AOI inside the frame;
			// the second pass settles values that the first pass left oversized.
			for(int i=0;i<2;i++) {
				// Example with MODHEIGHT 8, MINHEIGHT 16 and MAXHEIGHT 1000, after an edit of AOI
				// Top to 990 with height 100. Pass 0 rounds the top to 984 and, because the source
				// is the top, trims the height to 1000-984 = 16. Pass 1 finds 984+16 = 1000 and
				// changes nothing.
				cs.aoiTop = cs.MODHEIGHT*(cs.aoiTop/cs.MODHEIGHT);
				cs.aoiHeight = Math.max(cs.aoiHeight,cs.MINHEIGHT);
				// When height was edited, the top moves up to make room. When top was edited, the
				// height shrinks. On the second pass both checks apply, whatever the source was,
				// including null.
				if((source == ni_aoiHeight || i>0) && cs.aoiTop+cs.aoiHeight > cs.MAXHEIGHT)
					cs.aoiTop = cs.MAXHEIGHT-cs.aoiHeight;
				if((source == ni_aoiTop || i>0) && cs.aoiTop+cs.aoiHeight > cs.MAXHEIGHT) 
					cs.aoiHeight = cs.MAXHEIGHT-cs.aoiTop;
			}
		}
		
		// The order matters when source is null: an RGB state with a non-8 bit depth is fixed by
		// forcing 8 bits, not by switching to Raw Bayer, because the format check runs first and
		// leaves bitdepth at 8 for the second check.
		if(isColor) {
			// If the format is RGB then the bit depth must be 8 bits (and no other).
			if((source == null || source == lst_format) && cs.format == 'r')	// 'r'
				cs.bitdepth = 8;

			// If the bit depth gets changed to not be 8, then the format must be set to Raw Bayer.
			if((source == null || source == lst_bitdepth) && cs.bitdepth != 8)
				cs.format = 'b';
		}
	
		// The parent receives the already corrected state.
		super.setStateConstraints(source,cs);
		}
	
	@Override
	protected void setMuiConstraints(Object source,CameraState theState) {
		TeliCS15BC23State cs = (TeliCS15BC23State) theState;
		super.setMuiConstraints(source,cs);
		}
	
	@Override
	protected void getMuiInput(CameraState theState,Object src) {
		TeliCS15BC23State cs = (TeliCS15BC23State) theState;

		// Each cast must match the Ref type the input was built with: RefDblVar for analog gain
		// and exposure, and RefIntVar for the other numeric inputs. A mismatch would throw
		// ClassCastException here.
		cs.analoggain = ((RefDbl) ni_analoggain.getTheVar()).get();
		cs.exposure	= ((RefDbl) ni_exposure.getTheVar()).get();
		
		cs.blacklevel = ((RefInt) ni_blacklevel.getTheVar()).get();
		
		cs.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
		cs.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
		cs.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();

		cs.balgain = ((RefInt) ni_balgain.getTheVar()).get();
		cs.redgain = ((RefInt) ni_redgain.getTheVar()).get();
		cs.bluegain = ((RefInt) ni_bluegain.getTheVar()).get();

		cs.maskRG = ((RefInt) ni_maskRG.getTheVar()).get();
		cs.maskRB = ((RefInt) ni_maskRB.getTheVar()).get();
		cs.maskGR = ((RefInt) ni_maskGR.getTheVar()).get();
		cs.maskGB = ((RefInt) ni_maskGB.getTheVar()).get();
		cs.maskBR = ((RefInt) ni_maskBR.getTheVar()).get();
		cs.maskBG = ((RefInt) ni_maskBG.getTheVar()).get();

		// List inputs return their item value directly, so the state receives the same numbers or
		// character codes given to addItem.
		cs.videooutput = lst_videooutput.getTheVar().get();
		cs.bitdepth = lst_bitdepth.getTheVar().get();
		cs.format = lst_format.getTheVar().get();
		cs.scanmode	= lst_scanmode.getTheVar().get();
		cs.shuttermode = lst_shuttermode.getTheVar().get();
		cs.trigshut	= lst_trigshut.getTheVar().get();
		cs.trigpolarity = lst_trigpolarity.getTheVar().get();
		cs.wbmode = lst_wbmode.getTheVar().get();
		cs.balmode = lst_balmode.getTheVar().get();
		cs.gamma = lst_gamma.getTheVar().get();
		cs.masking = lst_masking.getTheVar().get();
		cs.colortemp = lst_colortemp.getTheVar().get();
		
		// The parent runs after every field is filled, so it sees the complete state.
		super.getMuiInput(theState,src);
	}

	@Override
	protected void setMuiInput(CameraState theState) {
		TeliCS15BC23State cs = (TeliCS15BC23State) theState;

		// Pushes each state field into its input. The identification and resolution fields are
		// written here but never read back by getMuiInput, since only the camera supplies them.
		txt_vendorname.updateVar(cs.vendorname);
		txt_modelname.updateVar(cs.modelname);
		txt_serialnumber.updateVar(cs.serialnumber);
		txt_firmwareversion.updateVar(cs.firmwareversion);
		txt_fpgaversion.updateVar(cs.fpgaversion);
		txt_cpld1version.updateVar(cs.cpld1version);
		txt_cpld2version.updateVar(cs.cpld2version);
		txt_regmapversion.updateVar(cs.regmapversion);

		ni_hres.updateVar(cs.hres);
		ni_vres.updateVar(cs.vres);
		ni_analoggain.updateVar(cs.analoggain);
		ni_blacklevel.updateVar(cs.blacklevel);
		lst_videooutput.updateVar(cs.videooutput);
		lst_bitdepth.updateVar(cs.bitdepth);
		lst_format.updateVar(cs.format);
		lst_scanmode.updateVar(cs.scanmode);
		lst_shuttermode.updateVar(cs.shuttermode);
		lst_trigshut.updateVar(cs.trigshut);
		lst_trigpolarity.updateVar(cs.trigpolarity);
		ni_exposure.updateVar(cs.exposure);
		ni_aoiTop.updateVar(cs.aoiTop);
		ni_aoiWidth.updateVar(cs.aoiWidth);
		ni_aoiHeight.updateVar(cs.aoiHeight);
		lst_wbmode.updateVar(cs.wbmode);
		lst_balmode.updateVar(cs.balmode);
		lst_gamma.updateVar(cs.gamma);
		lst_masking.updateVar(cs.masking);
		lst_colortemp.updateVar(cs.colortemp);
		ni_balgain.updateVar(cs.balgain);
		ni_redgain.updateVar(cs.redgain);
		ni_bluegain.updateVar(cs.bluegain);
		ni_maskRG.updateVar(cs.maskRG);
		ni_maskRB.updateVar(cs.maskRB);
		ni_maskGR.updateVar(cs.maskGR);
		ni_maskGB.updateVar(cs.maskGB);
		ni_maskBR.updateVar(cs.maskBR);
		ni_maskBG.updateVar(cs.maskBG);

		super.setMuiInput(theState);
		}

	@Override
	protected void camReset(final boolean hard)
		throws SerialControlException {		// --> to the camera panel
		super.camReset(hard);					// call parent so that it can do real work
		}						

	@Override
	protected int camUploadState(OutputStream serialOut,CameraState theState,
		CameraState lastState)
		throws SerialControlException {		// --> to the camera panel
		TeliCS15BC23State cs = (TeliCS15BC23State) theState;
		TeliCS15BC23State lc = (TeliCS15BC23State) lastState;

		// lastState null means nothing has been uploaded yet, so every block below sends its
		// command. Both scalings are ten steps per dB; for example, 3.5 dB is sent as "76,23\r".
		if(lc == null || cs.analoggain != lc.analoggain) {
			int value;
			if(isColor)		// analog gain values range from 0-60 in steps of 0.1 dB, so 0.0-6.0 dB
				value = IntX.round(MathX.interpolateYtoX(cs.analoggain, 0.0,60.0, 0.0,6.0));
			else			// monochrome version has 2x gain range
				value = IntX.round(MathX.interpolateYtoX(cs.analoggain, 0.0,120.0, 0.0,12.0));
			send(serialOut,'v',value);
		}

		if(lc == null || cs.blacklevel != lc.blacklevel)
			send(serialOut,'p',2,cs.blacklevel);

		if(lc == null || cs.videooutput != lc.videooutput)
			send(serialOut,0x86,cs.videooutput);

		// A change to either format or depth resends both. Color sends the format flag first, then
		// the depth only for Raw Bayer, because RGB is fixed at 8 bits. Monochrome sends only the
		// depth.
		if(lc == null || cs.format != lc.format || cs.bitdepth != lc.bitdepth) {
			if(isColor) {
				send(serialOut,0x8d,cs.format == 'b'? 0 : 1);	// 'b' : 0 ; 'r' : 1
				if(cs.format == 'b')
					send(serialOut,0x87,cs.bitdepth);
			}
			if(isMono)
				send(serialOut,0x87,cs.bitdepth);			
		}

		// A scan mode outside the three cases sends nothing. The same applies to the shutter
		// switch below.
		if(lc == null || cs.scanmode != lc.scanmode) {
			switch(cs.scanmode) {
				case 'd': send(serialOut,0x90,2); break;		// 'd' is draft mode
				case 'n': send(serialOut,0x90,0); break;		// 'n' is normal mode
				case 'p': send(serialOut,0x90,1); break;		// 'p' is partial scan
			}
		}
		if(lc == null || cs.shuttermode != lc.shuttermode) {
			switch(cs.shuttermode) {
				case 'm': send(serialOut,0x91,3); break;		// 'm' is multiple shutter
				case 'n': send(serialOut,0x91,1); break;		// 'n' is normal shutter
				case 'o': send(serialOut,0x91,0); break;		// 'o' is shutter off
				case 't': send(serialOut,0x91,2); break;		// 't' is random trigger (trigger mode)
			}
		}

		// Source and polarity are sent only while in random-trigger mode, and each is reduced to a
		// 0 or 1 flag. Switching into trigger mode resends both even if neither changed.
		if((lc == null|| cs.shuttermode != lc.shuttermode || cs.trigpolarity != lc.trigpolarity || 
				cs.trigshut != lc.trigshut)  && cs.shuttermode == 't') {
			send(serialOut,0x92,cs.trigshut == 'p'? 1 : 0);
			send(serialOut,0x93,cs.trigpolarity == 'p'? 1 : 0);
		}

		// Each numerator m from 1 to 255 is tried with the denominator nearest to m divided by the
		// exposure in seconds, limited to 1..0x4e20 (20000). For example, 10 ms gives m=1 and
		// n=100 with zero error; later exact matches do not replace it, because the test is
		// strictly less-than.
		if(lc == null || cs.exposure != lc.exposure) {				// find the fraction numerator/denominator
			int bestNumer=0,bestDenom=0;							// closest to the exposure in seconds
			double errFrac=9.9e100;
			for(int m=1;m<=0xff;m++) {		// the numerator is sent as 2 hex digits
				int n = IntX.round(m/(cs.exposure/1000.0));
				if(n<1 || n>0x4e20)
					continue;
				double frac2 = m/(double)n;
				if(Math.abs((cs.exposure/1000.0)-frac2) < errFrac) {
					errFrac = Math.abs((cs.exposure/1000.0)-frac2);
					bestNumer = m;
					bestDenom = n;
				}
			}
			// The numerator is set to 1 before the two-byte denominator is written, and the chosen
			// numerator is written afterwards. For 10 ms the lines are "A4,01\r", "A0,0064\r" and
			// "A4,01\r".
			send(serialOut,0xa4,1);
			send(serialOut,0xa0,2,bestDenom);
			send(serialOut,0xa4,bestNumer);
		}

		// Top and height are written only in partial scan, both as two-byte values, followed by
		// command 0xc0 with data 1.
		if((lc == null || cs.aoiHeight != lc.aoiHeight || cs.aoiTop != lc.aoiTop) &&
				cs.scanmode == 'p') {
			send(serialOut,0xc4,2,cs.aoiTop);			// Starting row is not adjustable in any other scan mode
			send(serialOut,0xc8,2,cs.aoiHeight);		// Height of window is not adjustable in any other scan mode
			send(serialOut,0xc0,1);
		}

		if(isColor) {																// White balance applies only
			if((lc == null || cs.format != lc.format || cs.wbmode != lc.wbmode 		// to a color camera in RGB mode
					|| cs.colortemp != lc.colortemp || cs.redgain != lc.redgain ||
					cs.bluegain != lc.bluegain) && cs.format == 'r') {
				// Manual mode sends the temperature code, and the red and blue gains follow only
				// when the code is 0xff. Any mode other than 'm' is sent as 1.
				send(serialOut,0xb0,cs.wbmode == 'm'? 0 : 1);
				if(cs.wbmode == 'm') {
					send(serialOut, 0xb1,cs.colortemp);	
					if(cs.colortemp == 0xff) {
						send(serialOut,0xb2,2,cs.redgain);			// R gain
						send(serialOut,0xb4,2,cs.bluegain);			// B gain
					}
				}
			}
		}

		if(lc == null ||
				cs.balmode != lc.balmode ||
				cs.balgain != lc.balgain) {
			// On monochrome models a failure of the balance commands is logged and the upload
			// continues. On color models it propagates and ends the upload here.
			try {
				send(serialOut,0xe0,cs.balmode == 'm'? 0 :
					(cs.balmode == 'a'? 1 : 2));
				if(cs.balmode == 'm') {
					send(serialOut,0xe2,cs.balgain+0x80);	
				}
			} catch (SerialControlException sce) {
				if(isColor)
					throw sce;				// hard fatal state error for a color camera
				MuiSystem.theErrorLog.post(this,sce);	// soft non-fatal state error for monochrome camera
			}
		}
     
		if(isColor) {
			// Gamma goes out only in RGB. A change of format back to RGB resends it, even if gamma
			// itself did not change.
			if((lc == null || cs.format != lc.format || cs.gamma != lc.gamma) && cs.format == 'r')
				send(serialOut,0x8a,cs.gamma == 0? 0 : (cs.gamma == 'p'? 1 : 2));					// valid only for Color RGB mode
		
			if((lc == null || cs.format != lc.format || cs.masking != lc.masking || cs.maskRG != lc.maskRG ||
					cs.maskRB != lc.maskRB || cs.maskGR != lc.maskGR || cs.maskGB != lc.maskGB ||
					cs.maskBR != lc.maskBR || cs.maskBG != lc.maskBG) && cs.format == 'r') {
				send(serialOut,0x8c,cs.masking);
				if(cs.masking == 1) {
					// Each fine term is sent with the 0x80 offset, the reverse of the subtraction
					// in camDownloadState.
					send(serialOut,'¸',cs.maskRG+0x80);
					send(serialOut,'¹',cs.maskRB+0x80);
					send(serialOut,'º',cs.maskGR+0x80);
					send(serialOut,'»',cs.maskGB+0x80);
					send(serialOut,'¼',cs.maskBR+0x80);
					send(serialOut,'½',cs.maskBG+0x80);
				}
			}
		}

		// The parent receives both states after all camera-specific commands have been sent.
		return super.camUploadState(serialOut,cs,lc);		// call parent so that it can do real work
		}						

	/**
	 * Single-data-byte form: the data field is two hex digits.
	 */
	void send(OutputStream serialOut,int command, int data) throws SerialControlException {
		send(serialOut,command,1,data);
	}
	
	void send(OutputStream serialOut,int command, int nData, int data) throws SerialControlException {
			// Retries apply only when serialOut is null. With state.retries at 2, one command gets
			// up to three attempts.
			for(int i=state.retries;true;)
				try {
					send1(serialOut,command,nData,data);
					break;
				} catch(SerialControlException sce) {
					if(serialOut == null && i-- > 0)	// only retries when talking to the serial port directly
						continue;
					// Codes -15 and below (no response -20, bad reply -15, stream write -22) are
					// rethrown. A NAK (-6) is logged and the upload goes on.
					if(sce.code <= -15)	// all serious errors <= -15
						throw sce;
					MuiSystem.theErrorLog.post(this,sce);
					break;
				}
		}

	/**
	 * For example, command 0xa0 with nData 2 and data 100 becomes "A0,0064\r". Data wider than
	 * nData*2 hex digits is capped by toHex.
	 */
	protected void send1(OutputStream serialOut,int command, int nData, int data) throws SerialControlException {
		String instr = "" + toHex(command,2) + "," + 
				toHex(data,nData*2) + "\r";		// sending "0A,9CB6\r" means cmd 0A, data 9CB6

		// With an output stream the line is only written; no reply is read and no ACK is checked.
		if(serialOut != null) {
			try {
				serialOut.write(StringX.getLowBytes(instr));
				return;
			} catch(IOException ioe) {
				throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO,ioe.getMessage()));
			}
		}
				
		// Leftover received bytes are drained and discarded before transmitting, so a stale line
		// cannot be taken as this command's reply.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(instr));
		logXmt(instr);

		long timen = System.currentTimeMillis();		// wait for input:
		// The loop polls at 5 ms for the first 100 ms and at 25 ms after that, until a carriage
		// return arrives or state.timeout milliseconds pass.
		while(true) {									//   1. until enough time has elapsed, or
			if(! (timen+state.timeout>System.currentTimeMillis()))
		 		break;
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if(rs232.rcvHasCR(1))						//	 2. until a full line has arrived, or
				break;	   
			rs232.sleep((System.currentTimeMillis()-timen < 100)? 5 : 25); 
			if(pan_status != null) pan_status.tickle();	//   3. all the while telling the panel to tickle          
	     }
		
		rs232.rcvMergeElements();							// merge received bytes in queue
		if(rs232.rcvQueueSize() == 0)						// if nothing received then oops
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse,StringX.getLowBytes(instr)));
		
		byte[] rcv = rs232.rcvQueueElementAt(0);	// scan message from camera
		logRcv(rcv);
		rs232.rcvQueueRemoveElementAt(0);			// remove queue element
		// Success requires a reply of exactly two bytes, ACK then carriage return; anything else
		// is either a NAK or a bad reply.
		if(rcv.length == 2 && rcv[0] == ACK && rcv[1]=='\r')	// acknowledge
			return;
		if(rcv.length == 2 && rcv[0] == NAK && rcv[1]=='\r') {	// negative acknowledge: report the camera status
			int status = -1;
			int exstatus = -1;
			try {
				// Both status reads are best effort. -1 marks a failed read, since a successful
				// read masked with 0xff is always 0..255 and -1 is omitted from the message.
				status = query(0x69) & 0xff;	// one byte
				exstatus = query(0x6a) & 0xff;	// one byte
			} catch (SerialControlException mce) {}
			String s = "";
			if(status >= 0)		// impossible values are -1
				s += "Status="+toHex(status,2);
			if(exstatus >= 0)
				s += " ExpStatus="+toHex(exstatus,2);
			throw new SerialControlException(-6,
					errorMessage(SerialControlException.mesgNackError,instr,s));
		}
		// Any other reply, including a longer line that begins with ACK, is reported as a bad
		// response with code -15.
		throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse,StringX.getLowBytes(instr),rcv));
	}
	
	@Override
	protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
		// This can be further optimized for this camera. For now, re-use the normal send & check routine ---
		// records are "hh,hh\r" (one data byte) or "hh,hhhh\r" (two data bytes)
		int i=0;
		while(true) {
			// A carriage return at offset 5 marks a one-byte record. For example, "86,01\r" sends
			// command 0x86 with data 1. Offset 2 is skipped without checking that it is a comma.
			if(i <= data.length-6 && data[i+5]=='\r') {
				send(null,(java.lang.Character.digit((char)data[i+0],16)<<4) + 
						java.lang.Character.digit((char)data[i+1],16),1,
						(java.lang.Character.digit((char)data[i+3],16)<<4) + 
						java.lang.Character.digit((char)data[i+4],16)); 
				i += 6;
				continue;
			}
			// A carriage return at offset 7 marks a two-byte record, such as "A0,0064\r" for
			// command 0xa0 with data 100. Anything else, including the end of data, stops the loop
			// and returns true.
			if(i > data.length-8 || data[i+7] != '\r')
				return true;
			send(null,(java.lang.Character.digit((char)data[i+0],16)<<4) + 
					java.lang.Character.digit((char)data[i+1],16),2,
					(java.lang.Character.digit((char)data[i+3],16)<<12) + 
					(java.lang.Character.digit((char)data[i+4],16)<< 8) + 
					(java.lang.Character.digit((char)data[i+5],16)<< 4) + 
					(java.lang.Character.digit((char)data[i+6],16)<< 0)); 
			i += 8;
		}
		}
			
	@Override	
	protected void camDownloadID(CameraState theState)
	throws SerialControlException {			// <-- from the camera panel
		TeliCS15BC23State cs = (TeliCS15BC23State) theState;

		// Fields are cleared first, so if a query throws partway through, the fields after it stay
		// empty or zero and are not left with an earlier camera's values.
		cs.vendorname      = "";
		cs.modelname       = "";
		cs.serialnumber    = "";
		cs.firmwareversion = "";
		cs.fpgaversion     = "";
		cs.cpld1version    = "";
		cs.cpld2version    = "";
		cs.regmapversion   = "";
		cs.hres = 0;
  		cs.vres = 0;

		// queryString() reads one byte per address, starting at the given address

		cs.vendorname      = queryString(0x00,0x04);
		// Each queryString call issues one query per byte address, so the model name alone costs
		// 32 round trips. The regions are contiguous from 0x00 to 0x67.
		cs.modelname       = queryString(0x10,0x20);
		cs.serialnumber    = queryString(0x30,0x10);
		cs.firmwareversion = queryString(0x40,0x08);		// main firmware rev
		cs.fpgaversion     = queryString(0x48,0x08);
		cs.cpld1version    = queryString(0x50,0x08);
		cs.cpld2version    = queryString(0x58,0x08);
		cs.regmapversion   = queryString(0x60,0x08);		// register map version
		cs.hres = query(0x82,2);
 		cs.vres = query(0x84,2);
       
		super.camDownloadID(cs);			// call parent so that it can do real work
		}	

	@Override
	protected void camDownloadState(CameraState theState)
		throws SerialControlException {		// --> to the host computer
		TeliCS15BC23State cs = (TeliCS15BC23State) theState;

		int gainx;
		// The gain register reading is divided by ten for both model types. For example, a reading
		// of 35 gives 3.5 dB.
		gainx = query(0x76);		// analog gain
		if(isColor)
			cs.analoggain = MathX.interpolateXtoY(gainx, 0.0,60.0, 0.0,6.0);
		else		// monochrome version has 2x gain range
			cs.analoggain = MathX.interpolateXtoY(gainx, 0.0,120.0, 0.0,12.0);
		
		cs.blacklevel = query(0x70,2);		
		
		// Numerator over denominator, in milliseconds. For example, 1 over 100 gives 10.0 ms. A
		// denominator reading of 0 would make the result infinite or NaN, not throw.
		cs.exposure = 1000.0*query(0xa4)/query(0xa0,2);	// note we multiply by 1000
		
		// Only bit 0 of each reply is used, matching the 0 or 1 flags that camUploadState sends.
		cs.trigpolarity = (query(0x93) & 1) != 0? 'p' : 'n';
		cs.trigshut = (query(0x92) & 1) != 0? 'p' : 'f';

		cs.videooutput = query(0x86);	// 0 is disable, 1 is enable

		if(isMono)
			cs.bitdepth = query(0x87);
		if(isColor) {
			// In RGB the depth is set to 8 without reading 0x87, which matches the rule
			// setStateConstraints enforces.
			cs.format = query(0x8d) == 0? 'b' : 'r';
			if(cs.format == 'r')
				cs.bitdepth = 8;
			else
				cs.bitdepth = query(0x87);
			}
		
		// A value outside the listed cases leaves the state field unchanged. The same applies to
		// the shutter, balance and gamma switches below.
		switch(query(0x90)) {
			case 2: cs.scanmode = 'd'; break;		// 'd' is draft mode
			case 0: cs.scanmode = 'n'; break;		// 'n' is normal mode
			case 1: cs.scanmode = 'p'; break;		// 'p' is partial scan
		}
		switch(query(0x91)) {
			case 3: cs.shuttermode = 'm'; break;		// 'm' is multiple shutter
			case 1: cs.shuttermode = 'n'; break;		// 'n' is normal shutter
			case 0: cs.shuttermode = 'o'; break;		// 'o' is shutter off
			case 2: cs.shuttermode = 't'; break;		// 't' is random trigger (trigger mode)
		}

		// Outside partial scan the AOI registers are not read, and the AOI is set to the full
		// frame as setStateConstraints does.
		if(cs.scanmode != 'p') 		// if not partial scan mode, the AOI is the full frame
		{
			cs.aoiTop = 0;
			cs.aoiHeight = cs.MAXHEIGHT;
		} else {
			cs.aoiTop = query(0xc4,2);
			cs.aoiHeight = query(0xc8,2); 
		}

		if(isColor) {
			cs.wbmode = (query(0xb0) & 1) == 0? 'm' : 'b';
			cs.colortemp = query(0xb1);
			cs.redgain = query(0xb2,2);	
			cs.bluegain = query(0xb4,2);
		}
		
		// A failing balance query is ignored for every model, so balmode and balgain can keep
		// their earlier values. The upload path, by contrast, rethrows balance errors on color
		// models.
		try {														// errors here are ignored
			switch(query(0xe0)) {
				case 0: cs.balmode = 'm'; break;
				case 1: cs.balmode = 'a'; break;
				case 2: cs.balmode = 'b'; break;
			}
			cs.balgain = query(0xe2)-0x80;
		} catch (SerialControlException sce) {}
     
		if(isColor) {
			switch(query(0x8a)) {
				case 0: cs.gamma = 0; break;
				case 1: cs.gamma = 'p'; break;
				case 2: cs.gamma = 'u'; break;
			}
		}

		if(isColor) {
			// The masking registers are read even when masking is 0, so the fine values stay in
			// step with the camera.
			cs.masking = query(0x8c);
			cs.maskRG = query(0xb8)-0x80;	// these go down to -128 in value
			cs.maskRB = query(0xb9)-0x80;
			cs.maskGR = query(0xba)-0x80;
			cs.maskGB = query(0xbb)-0x80;
			cs.maskBR = query(0xbc)-0x80;
			cs.maskBG = query(0xbd)-0x80;
		}
		
		super.camDownloadState(cs);			// call parent so that it can do real work
		}
	
	/**
	 * Reads n consecutive addresses starting at cmd, one byte each. The bytes are turned into a
	 * String with the platform default charset.
	 */
	protected String queryString(int cmd, int n) throws SerialControlException { 
		byte[] bb = new byte[n];
		int i;
		for(i=0;i<n;i++) {
			bb[i] = (byte) query(cmd+i);
			// Zero bytes become spaces, so a name padded with zeros comes back padded with spaces.
			if((bb[i]&0xff) == 0) // replace zero bytes
				bb[i] = ' ';	  // with spaces
		}
		return new String(bb);
	}

	protected int query(int cmd) throws SerialControlException { 
		return query(cmd,1);
	}
	
	protected int query(int cmd, int n) throws SerialControlException { 
		// Unlike send, every failure is retried, including a timeout, until state.retries is used
		// up; then the last exception propagates.
		for(int i=state.retries;true;)
			try {
				return query1(cmd,n);
			} catch(SerialControlException sce) {
				if(i-- > 0)
					continue;
				throw sce;
			}
	}

	/**
	 * The read request is the address followed by RQ. For example, address 0x76 goes out as
	 * "76,RQ\r".
	 */
	protected int query1(int cmd, int n) throws SerialControlException { 
		String instr = "" + toHex(cmd,2) + "," + 
				"RQ" + "\r";		// "0A,RQ\r" means read cmd 0A

		// As in send1, stale input is discarded before transmitting. The poll interval here is 10
		// ms, not 5 ms, during the first 100 ms.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(instr));
		logXmt(instr);

		long timen = System.currentTimeMillis();		// wait for input:
		while(true) {									//   1. until enough time has elapsed, or
			if(! (timen+state.timeout>System.currentTimeMillis()))
		 		break;
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if(rs232.rcvHasCR(1))						//	 2. until a full line has arrived, or
				break;	   
			rs232.sleep((System.currentTimeMillis()-timen < 100)? 10 : 25); 
			if(pan_status != null) pan_status.tickle();	//   3. all the while telling the panel to tickle          
	     }
		
		rs232.rcvMergeElements();							// merge received bytes in queue.
		if(rs232.rcvQueueSize() == 0)						// if nothing received then oops
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse,StringX.getLowBytes(instr)));
		
		byte rcv[] = rs232.rcvQueueElementAt(0);	// scan message from camera
		logRcv(rcv);
		rs232.rcvQueueRemoveElementAt(0);			// remove queue element

		// The reply must be hex digits followed by a carriage return. For example, "1E\r" returns
		// 30. Integer.parseInt also accepts a leading sign, and any other content falls through to
		// code -15.
		if(rcv.length > 1 && rcv[rcv.length-1] == '\r') {	// hex value terminated by a carriage return
			try {
				return Integer.parseInt(new String(rcv,0,rcv.length-1),16);
			} catch(NumberFormatException pfe) {}
		}
		throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse,instr,new String(rcv)));
	}
	
	/**
	 * For example, toHex(100,4) gives "0064". Values wider than the digit count are capped rather
	 * than truncated, per the existing note.
	 */
	protected String toHex(int value,int digits) {		// clamps the value to what fits in the digits
		return IntX.toUpperCaseHex(Math.min(value,IntX.mask(digits*4)),digits);		
	}
	
	@Override
	public void muiAction(Object who, Object how, Object data) {
		// A tab click changes only which card is shown, so only the enable states and the flip
		// face are recomputed and no input is read.
		if(who == card) {
			setMuiDisable(state);	// user has clicked on the card tab, so update all enable/disables
			return;
		}
		// Inputs refresh the state through the parent's one-argument getMuiInput before muiAction1
		// handles the event. Other sources go straight to muiAction1.
		if (who instanceof MuiInput)
			getMuiInput(who);
		muiAction1(who,how);
		}

	@Override
	public void muiAction1(Object who, Object how) {
		super.muiAction1(who,how);
	}

	/** 
	 * Parent control must call this function on child to set up the input-state variable.
	 * @param newState
	 **/
	public void setState(TeliCS15BC23State newState) {		// called by the parent device
		// An equal state is ignored, so repeated calls do not re-push the same settings to the
		// parent.
		if(state.equals(newState))						// copy this to the protected state
			return;
		newState.copy(newState,state);
		super.setCameraState(state);
		}
	
	/**
	 ** Parent device is responsible for checking "gui.isVisible()" and deciding whether 
	 **	or not to call this function.
	 **/
	public TeliCS15BC23State getState() {			// called by the parent device 
		// Returns a clone, so the caller can keep or change it without touching the control's own
		// state.
		return (TeliCS15BC23State) state.clone();		// so that it can store this
		}					

	double infoMaxFrameRate(CameraState cs) {
		// The rate falls as AOI height grows. For example, a height of 100 gives 60e6/1145001,
		// about 52.40.
		return 60.0*1e6/(1000601 + 1444*((TeliCS15BC23State) cs).aoiHeight);
		}

  }
