/*
 * Shares the widgets, state copying, constraint arithmetic and serial framing of a family of
 * camera controls whose models extend this class. The constructor binds widgets to
 * SiliconVideoClass15CLState fields; getMuiInput and setMuiInput copy them both ways,
 * setMuiDisable enables them by channel state, and the set...Constraints methods clamp AOI,
 * exposure and period values to sensor size and step. Register access runs from the typed send and
 * query helpers through sendReg or sendData, frame, send, sendRaw and exchange, which either
 * writes to a given OutputStream or does one timed port exchange with retries. Queries can instead
 * search a recorded byte[] stream for the last matching write.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Common part of the controls for the Camera Link cameras of this family (1820/9F002,
 * NOIP1SN025KA, CMV20000). It builds the widgets the models share, copies them to and from
 * the state, and talks to the camera's registers over the serial link.
 *
 * Serial frames have the form used by the family's other binary controls:
 * STX (0x02), a mode byte, the payload length, the payload, ETX (0x03).
 * The mode byte is 0x80 plus MODE_READ (0x01) for a query and MODE_LEN2BYTE (0x08) when the
 * length takes two bytes, low byte first. The payload starts with the device code, then the
 * register address, then (for writes) the data, most significant byte first. A reply has the
 * same frame form; its mode byte has MODE_RESPONSE (0x02) set, and MODE_RESPERROR (0x04) when
 * the camera refuses the command, in which case the payload is the error code. For example a
 * 16 bit sensor read of register 0 is 02 81 03 01 00 00 03, and a camera whose sensor is not
 * powered answers 02 86 01 02 03. Device 0x01 is the sensor and 0x80 the firmware store; the
 * other device codes below are this class's numbering.
 *
 * With a non-null OutputStream the frames are written to it rather than to the port, and no
 * answer is read. The query methods that take an Object read such a recorded byte[] stream
 * instead of the port when it is not null.
 */
class SiliconVideoClass15CLControl extends CameraControlRS232
{
	// frame bytes
	final byte STX = 0x02;
	final byte ETX = 0x03;
	/**
	 * Set in every frame this class builds; sendRaw requires the reply's upper four mode bits to
	 * equal the command's, so a reply must carry this bit as well.
	 */
	final int MODE_COMMAND = 0x80;
	final int MODE_READ = 0x01;
	final int MODE_RESPONSE = 0x02;
	final int MODE_RESPERROR = 0x04;
	/**
	 * When set, frameLength reads a second length byte after the first, low byte first, and a
	 * frame has 5 bytes around the payload instead of 4.
	 */
	final int MODE_LEN2BYTE = 0x08;
	// device codes
	final int DEV_SENSOR = 0x01;     // sensor registers, 8 or 16 bit address and data
	final int DEV_FPGA = 0x02;       // FPGA registers, 8 bit data
	final int DEV_FPGA32 = 0x03;     // FPGA registers, 32 bit data
	final int DEV_FPGADATA = 0x04;   // FPGA tables of 16 bit words
	final int DEV_INFO = 0x05;       // identification, read only
	final int DEV_POWER = 0x06;      // power control
	final int DEV_PAGE = 0x07;       // FPGA page (configuration) select
	final int DEV_LUT = 0x08;        // lookup tables of 16 bit words
	final int DEV_FLASH = 0x80;      // firmware store
	// identification items read by queryInfo; 7 and up are read by the models
	final byte DEV_INFO_NAME = 0;
	final byte DEV_INFO_VERSION = 1;
	final byte DEV_INFO_SERIAL = 2;
	final byte DEV_INFO_SENSORSERIAL = 3;
	final byte DEV_INFO_FPGAINFO = 4;
	final byte DEV_INFO_FPGASTAT = 5;
	final byte DEV_INFO_FPGAVERSION = 6;

	String cameraModel = "";
	/**
	 * True when the model name contains "CL".
	 */
	boolean isCamLink = false;
	boolean isSV = false;
	boolean isMT = false;
	boolean isNOIP = false;
	Frase mesgFirmware1, mesgFirmware2, mesgFirmware3;

	/**
	 * Not assigned in this class; muiAction1 only compares action sources against it.
	 */
	MuiCard card;
	MuiFlip flp_panexp;
	MuiFlip flp_frameperiod;
	MuiPanel panport, paninfo, panregs, pantest, pandope;
	MuiStdBtn btn_tips;
	MuiButton btn_maxaoi;
	MuiButton btn_rawread, btn_rawwrite, btn_rawdump;
	MuiNumInput ni_rawadrs, ni_rawdata;
	MuiOnInput on_autoReadReg, on_autoRiteReg;
	/**
	 * Not created here; setMuiInput redraws each canvas only when it is non-null.
	 */
	AoiCanvas cnv_aoi;
	LutCanvas cnv_lut;

	MuiTextInput txt_infoName, txt_infoVersion, txt_infoSerial, txt_infoSensorSerial;
	MuiTextInput txt_infoFpgaInfo, txt_infoFpgaStat, txt_infoFpgaVersion;
	MuiNumInput ni_sensorTemp;
	MuiNumInput ni_sensorClkFreq, ni_camLinkClkFreq, ni_pixelClkFreq;

	MuiListInput lst_dataMode, lst_interfaceConfig, lst_testData, lst_test;
	MuiListInput lst_videoMode, lst_triggerSource, lst_triggerPolarity, lst_strobeMode;
	MuiListInput lst_scanDirection, lst_subsample;
	MuiGOnInput gon_subbinning;

	MuiNumInput ni_aoiLeft, ni_aoiTop, ni_aoiWidth, ni_aoiHeight;
	MuiOnInput on_aoiLeftCenter, on_aoiTopCenter, on_aoiMax;
	MuiGOnInput gon_aoiMap;
	/**
	 * Sized to state_.MAXAOI in the constructor, one input per AOI entry.
	 */
	MuiNumInput[] ni_aoiLefts, ni_aoiTops, ni_aoiWidths, ni_aoiHeights;

	MuiNumInput ni_exposure, ni_framePeriod, ni_framePeriod2, ni_strobePeriod;
	MuiOnInput on_expMult50, on_expMult60, on_microExposure, on_macroExposure, on_frameRateMax;

	/**
	 * Left null here and every use checks for null, so a model creates only the gain and black
	 * level inputs it has.
	 */
	MuiNumInput ni_anagaingang, ni_diggaingang;
	MuiNumInput[] ni_anagainrgb = new MuiNumInput[4];
	MuiNumInput[] ni_diggainrgb = new MuiNumInput[4];
	MuiNumInput[] ni_anablackrgb = new MuiNumInput[4];
	MuiNumInput[] ni_digblackrgb = new MuiNumInput[4];

	MuiListInput lst_lutEnable, lst_lutLoadEnable, lst_lutLoadType;
	MuiNumInput ni_lutLoadGamma;
	MuiNumInput ni_lutKnee0, ni_lutKnee1;
	MuiNumInput ni_lutKneeValue0, ni_lutKneeValue1, ni_lutKneeValue2;

	/**
	 * Builds the shared widgets from state_; the models add their items, replace what they
	 * build differently, and lay everything out. Nothing is laid out or sent here.
	 */
	public SiliconVideoClass15CLControl(
		MuiInputee notifee_,
		SiliconVideoClass15CLState state_,
		SerialControlParms parms_,
		String cameraVendor_,
		String cameraModel_,
		SerialControl rs232_,
		String options_,
		int flags_)
	{
		// The fifth argument depends on whether the model name contains "CL", and options_ is
		// appended after the fixed option names.
		super(notifee_,state_,cameraVendor_,parms_,
			cameraModel_.indexOf("CL")>=0 ? -1 : 14399,
			"NotifyBeforeUpdate,SiliconVideoActivityStyle,"+options_,
			rs232_);
		cameraModel = cameraModel_;
		isCamLink = cameraModel.indexOf("CL") >= 0;
		MoiFrases fraser = new MoiFrases(SiliconVideoClass15CLControl.class);

		// Command 0 is handled by camCommand, which reloads the identification; status 0 by
		// camStatus, which reads the sensor temperature; export 0 by camExportFile, which writes
		// the register dump.
		btn_camCommand[+0] = new CameraControlPanel.CamCommandButton(0,this,fraser,"Update Info",MuiStyle.intWidth,64);
		btn_camCommand[+0].setTip(fraser,"Retrieve and display the camera's name, version, etc.");
		// camCommand here handles only command 0, so command 15 goes to the superclass.
		btn_camCommand[+15] = new CameraControlPanel.CamCommandButton(15,this,fraser,"Run Test",MuiStyle.intWidth,64);
		btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0,this,fraser,"Update Status",MuiStyle.intWidth,64);
		btn_exportFile[0] = new CameraControlPanel.ExportFileButton(0,this,fraser,"Export Registers",MuiStyle.intWidth,32832,98,".txt");

		btn_rawread = new MuiButton(this,fraser,"Read Register",MuiStyle.intWidth,32832);
		btn_rawwrite = new MuiButton(this,fraser,"Write Register",MuiStyle.intWidth,32832);
		btn_rawdump = new MuiButton(this,fraser,"Dump Registers",MuiStyle.intWidth,32832);
		// The range 0 to 65535 matches the two-byte address that querySensor22 and sendSensor22
		// put in the frame; ni_rawdata likewise holds one 16 bit value.
		ni_rawadrs = new MuiNumInput(this,fraser,"Register Adrs",null,new RefIntVar(0),new MoiConstraintLong(0L,65535L),new MoiStrLong(16,65535L,true),new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
		ni_rawdata = new MuiNumInput(this,fraser,"Register Data",null,new RefIntVar(0),new MoiConstraintLong(0L,65535L),new MoiStrLong(16,65535L,true),new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
		// With this on, entering an address reads that register at once; on_autoRiteReg likewise
		// writes as soon as data is entered (see muiAction1).
		on_autoReadReg = new MuiOnInput(this,new RefIntVar(state_.autoReadReg),-1,1,fraser,"Auto","Auto Read upon Adrs Entry",true,true,16);
		on_autoRiteReg = new MuiOnInput(this,new RefIntVar(state_.autoRiteReg),-1,1,fraser,"Auto","Auto Write upon Data Entry",true,true,16);
		on_autoReadReg.setTip(fraser,"Auto Read upon entry of Register Adrs");
		on_autoRiteReg.setTip(fraser,"Auto Write upon entry of Register Data");

		// The info fields are filled by camDownloadID and only shown; setMuiDisable always passes
		// false as their first argument.
		txt_infoName = new MuiTextInput(this,fraser,"Camera Name",new RefStringVar(state_.infoName),MuiStyle.intWidth,false,11);
		txt_infoVersion = new MuiTextInput(this,fraser,"Camera Version",new RefStringVar(state_.infoVersion),MuiStyle.intWidth,false,11);
		txt_infoSerial = new MuiTextInput(this,fraser,"Camera Serial",new RefStringVar(state_.infoSerial),MuiStyle.intWidth,false,11);
		txt_infoSensorSerial = new MuiTextInput(this,fraser,"Sensor Serial",new RefStringVar(state_.infoSensorSerial),MuiStyle.intWidth,false,11);
		txt_infoFpgaInfo = new MuiTextInput(this,fraser,"FPGA Info",new RefStringVar(state_.infoFpgaInfo),MuiStyle.intWidth,false,11);
		txt_infoFpgaStat = new MuiTextInput(this,fraser,"FPGA Status",new RefStringVar(state_.infoFpgaStat),MuiStyle.intWidth,false,11);
		txt_infoFpgaVersion = new MuiTextInput(this,fraser,"FPGA Version",new RefStringVar(state_.infoFpgaVersion),MuiStyle.intWidth,false,11);
		// Updated by camStatus through querySensorTemp; setMuiDisable never changes it.
		ni_sensorTemp = new MuiNumInput(this,fraser,"Sensor Temp.",null,new RefDblVar(state_.sensorTemp),null,new MoiStrDbl(102,1,MuiStyle.intWidth),null,MuiStyle.intWidth,false,3);
		ni_sensorTemp.setUnits(fraser,"\u00b0C");
		ni_sensorClkFreq = new MuiNumInput(this,fraser,"Sensor Clock",null,new RefDblVar(state_.sensorClkFreq),null,new MoiStrDblFreq(102,3,MuiStyle.intWidth,1572864,1048576,1048576),null,MuiStyle.intWidth,false,3);
		ni_camLinkClkFreq = new MuiNumInput(this,fraser,"Camera Link Clock",null,new RefDblVar(state_.interfaceClkFreq),null,new MoiStrDblFreq(102,3,MuiStyle.intWidth,1572864,1048576,1048576),null,MuiStyle.intWidth,false,3);
		ni_pixelClkFreq = new MuiNumInput(this,fraser,"Pixel Clock",null,new RefDblVar(state_.pixelClkFreq),null,new MoiStrDblFreq(102,3,MuiStyle.intWidth,1572864,1048576,1048576),null,MuiStyle.intWidth,false,3);

		// Left without items here. Whether it is non-null is what getMuiInput, setMuiInput and
		// setMuiDisable test before touching any shared widget.
		lst_dataMode = new MuiListInput(this,new RefIntVar(state_.dataMode),fraser,"Data Mode",MuiStyle.intWidth,true,0);
		lst_interfaceConfig = new MuiListInput(this,new RefIntVar(state_.interfaceConfig),fraser,"Camera Link Mode",MuiStyle.intWidth,true,0);
		lst_interfaceConfig.addItem(fraser,"Base",66);
		lst_interfaceConfig.addItem(fraser,"Full",70);
		lst_interfaceConfig.addItem(fraser,"80-Bit",80);
		lst_interfaceConfig.fixVar();
		lst_interfaceConfig.setTip(fraser,"The Camera Link configuration implied by the Data Mode.");
		lst_testData = new MuiListInput(this,new RefIntVar(state_.testData),fraser,"Test Data",MuiStyle.intWidth,true,0);
		lst_testData.addItem(fraser,"Disabled",0);
		lst_testData.fixVar();
		// Bound to its own variable rather than to a state field; getMuiInput never reads it.
		lst_test = new MuiListInput(this,new RefIntVar(0),fraser,"Test",MuiStyle.intWidth,true,0);

		lst_videoMode = new MuiListInput(this,new RefIntVar(state_.videoMode),fraser,"Video Mode",MuiStyle.intWidth,true,0);
		// Value 99 is the Free-Run item; setMuiDisable disables trigger source and polarity while
		// videoMode is 99.
		lst_videoMode.addItem(fraser,"Free-Run",99);
		lst_videoMode.fixVar();
		lst_triggerSource = new MuiListInput(this,new RefIntVar(state_.triggerSource),fraser,"Trigger Source",MuiStyle.intWidth,true,0);
		lst_triggerSource.addItem(fraser,"Frame Grabber",49);
		lst_triggerSource.fixVar();
		lst_triggerSource.setTip(fraser,"Select the source of the trigger used in the controlled modes.");
		lst_triggerPolarity = new MuiListInput(this,new RefIntVar(state_.triggerPolarity),fraser,"Trigger Polarity",MuiStyle.intWidth,true,0);
		lst_triggerPolarity.addItem(fraser,"Rising",43);
		lst_triggerPolarity.addItem(fraser,"Falling",45);
		lst_triggerPolarity.fixVar();
		lst_strobeMode = new MuiListInput(this,new RefIntVar(state_.strobeMode),fraser,"Strobe Mode",MuiStyle.intWidth,true,0);
		lst_scanDirection = new MuiListInput(this,new RefIntVar(state_.scanDirection),fraser,"Scan Direction",MuiStyle.intWidth,true,0);
		lst_scanDirection.addItem(fraser,"L-R/T-B",IntX.CC(82,84));
		lst_scanDirection.addItem(fraser,"L-R/B-T",IntX.CC(82,66));
		lst_scanDirection.fixVar();
		lst_subsample = new MuiListInput(this,new RefIntVar(state_.subsample),fraser,"Subsample",MuiStyle.intWidth,true,0);
		lst_subsample.addItem(fraser,"Disabled",257);
		lst_subsample.fixVar();
		lst_subsample.setTip(fraser,"Subsample the selected AOI, producing an image of lower resolution, smaller size, and a faster frame rate.");
		gon_subbinning = new MuiGOnInput(this,new RefIntVar(state_.subbinning),true,131088);

		// Example: MAXWIDTH 2048, MINWIDTH 64 and MODWIDTH 16 allow a left of 0 to 1984 in steps
		// of 16; setAoiConstraints later replaces these bounds with ones based on the current
		// width.
		ni_aoiLeft = new MuiNumInput(this,fraser,"AOI Left",null,new RefIntVar(state_.aoiLeft),new MoiConstraintLongMod(0L,Math.max(0,state_.MAXWIDTH-state_.MINWIDTH),Math.max(1,state_.MODWIDTH)),new MoiStrLong(10),new MoiIncDecLong(Math.max(1,state_.MODWIDTH)),MuiStyle.intWidth,-1069481984);
		ni_aoiTop = new MuiNumInput(this,fraser,"AOI Top",null,new RefIntVar(state_.aoiTop),new MoiConstraintLongMod(0L,Math.max(0,state_.MAXHEIGHT-state_.MINHEIGHT),Math.max(1,state_.MODHEIGHT)),new MoiStrLong(10),new MoiIncDecLong(Math.max(1,state_.MODHEIGHT)),MuiStyle.intWidth,-1069481984);
		ni_aoiWidth = new MuiNumInput(this,fraser,"AOI Width",null,new RefIntVar(state_.aoiWidth),new MoiConstraintLongMod(state_.MINWIDTH,state_.MAXWIDTH,Math.max(1,state_.MODWIDTH)),new MoiStrLong(10),new MoiIncDecLong(Math.max(1,state_.MODWIDTH)),MuiStyle.intWidth,-1069481984);
		ni_aoiHeight = new MuiNumInput(this,fraser,"AOI Height",null,new RefIntVar(state_.aoiHeight),new MoiConstraintLongMod(state_.MINHEIGHT,state_.MAXHEIGHT,Math.max(1,state_.MODHEIGHT)),new MoiStrLong(10),new MoiIncDecLong(Math.max(1,state_.MODHEIGHT)),MuiStyle.intWidth,-1069481984);
		ni_aoiLeft.setTip(fraser,"The left edge of the area of interest.");
		ni_aoiTop.setTip(fraser,"The top edge of the area of interest.");
		ni_aoiWidth.setTip(fraser,"The width of the area of interest.  Capturing fewer columns decreases the image size and allows a faster frame rate.");
		ni_aoiHeight.setTip(fraser,"The height of the area of interest.  Capturing fewer lines decreases the image size and allows a faster frame rate.");
		on_aoiLeftCenter = new MuiOnInput(this,new RefIntVar(state_.aoiLeftCenter),-1,1,fraser,"Center L-R","Center Aoi Width/Left",true,true,48);
		on_aoiLeftCenter.setTip(fraser,"Whenever the AOI Width is set to less than maximum, automatically center the AOI within the camera's field of view.");
		on_aoiTopCenter = new MuiOnInput(this,new RefIntVar(state_.aoiTopCenter),-1,1,fraser,"T-B","Center Aoi Height/Top",true,true,48);
		on_aoiTopCenter.setTip(fraser,"Whenever the AOI Height is set to less than maximum, automatically center the AOI within the camera's field of view.");
		on_aoiMax = new MuiOnInput(this,new RefIntVar(state_.aoiMax),-1,1,fraser,"Max","Max AOI",true,true,48);
		on_aoiMax.setTip(fraser,"Set the area of interest to the camera's full field of view.");
		gon_aoiMap = new MuiGOnInput(this,new RefIntVar(state_.aoiMap),true,131088);
		ni_aoiLefts = new MuiNumInput[state_.MAXAOI];
		ni_aoiTops = new MuiNumInput[state_.MAXAOI];
		ni_aoiWidths = new MuiNumInput[state_.MAXAOI];
		ni_aoiHeights = new MuiNumInput[state_.MAXAOI];
		// aoiEntry gives 0 for entries past the end of a state list shorter than MAXAOI.
		for (int i=0; i<state_.MAXAOI; ++i)
		{
			// Item i stands for bit 1<<i of aoiMap, the bit that setVerticalAoisConstraints,
			// setHorizontalAoisConstraints and AoiCanvas test.
			gon_aoiMap.addItem(fraser,"Use","Use AOI "+(i+1),1<<i,1<<i,true);
			ni_aoiLefts[i] = new MuiNumInput(this,fraser,"Left","AOI "+(i+1)+" Left",new RefIntVar(aoiEntry(state_.aoiLefts,i)),new MoiConstraintLongMod(0L,Math.max(0,state_.MAXWIDTH-state_.MINWIDTH),Math.max(1,state_.MODWIDTH)),new MoiStrLong(10),new MoiIncDecLong(Math.max(1,state_.MODWIDTH)),MuiStyle.intWidth*4/8,-1069465600);
			ni_aoiTops[i] = new MuiNumInput(this,fraser,"Top","AOI "+(i+1)+" Top",new RefIntVar(aoiEntry(state_.aoiTops,i)),new MoiConstraintLongMod(0L,Math.max(0,state_.MAXHEIGHT-state_.MINHEIGHT),Math.max(1,state_.MODHEIGHT)),new MoiStrLong(10),new MoiIncDecLong(Math.max(1,state_.MODHEIGHT)),MuiStyle.intWidth*4/8,-1069465600);
			ni_aoiWidths[i] = new MuiNumInput(this,fraser,"Width","AOI "+(i+1)+" Width",new RefIntVar(aoiEntry(state_.aoiWidths,i)),new MoiConstraintLongMod(state_.MINWIDTH,state_.MAXWIDTH,Math.max(1,state_.MODWIDTH)),new MoiStrLong(10),new MoiIncDecLong(Math.max(1,state_.MODWIDTH)),MuiStyle.intWidth*4/8,-1069465600);
			ni_aoiHeights[i] = new MuiNumInput(this,fraser,"Height","AOI "+(i+1)+" Height",new RefIntVar(aoiEntry(state_.aoiHeights,i)),new MoiConstraintLongMod(state_.MINHEIGHT,state_.MAXHEIGHT,Math.max(1,state_.MODHEIGHT)),new MoiStrLong(10),new MoiIncDecLong(Math.max(1,state_.MODHEIGHT)),MuiStyle.intWidth*4/8,-1069465600);
		}

		ni_exposure = new MuiNumInput(this,fraser,"Exposure",null,new RefDblVar(state_.exposure),new MoiConstraintDblTime(0.0,200.0),new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDbl(1.0),MuiStyle.intWidth,-967770112);
		ni_exposure.setTip(fraser,"The camera's exposure period (shutter speed).  When using AC powered lighting, set to a multiple of half of the power line's period (i.e. a multiple of 8.3 msec in the U.S. and other locations using 60 Hz, 10.0 msec in Europe and other locations using 50 Hz) to avoid uneven exposures.");
		// ni_framePeriod2 below is bound to the same state.framePeriod under another label;
		// setMuiInput updates both and setExpConstraints limits both.
		ni_framePeriod = new MuiNumInput(this,fraser,"Frame Rate","Frame Period",new RefDblVar(state_.framePeriod),new MoiConstraintDblTime(0.01,40.0,'i',3999),new MoiStrDblTime(102,3,MuiStyle.intWidth,131075,131072,2),new MoiIncDecDbl(1.0),MuiStyle.intWidth,-1069477888);
		ni_framePeriod.setTip(fraser,"The camera's frame period or frame rate in Free-Run mode.  A longer frame period (slower frame rate) allows for a longer exposure.");
		ni_framePeriod2 = new MuiNumInput(this,fraser,"Max Exposure",null,new RefDblVar(state_.framePeriod),new MoiConstraintDblTime(0.01,40.0,'i',3999),new MoiStrDblTime(102,3,MuiStyle.intWidth,131075,2,2),new MoiIncDecDbl(1.0),MuiStyle.intWidth,-1069477888);
		ni_framePeriod2.setTip(fraser,"The camera's frame period.  A longer frame period allows for a longer exposure.");
		ni_strobePeriod = new MuiNumInput(this,fraser,"Strobe Period",null,new RefDblVar(state_.strobePeriod),new MoiConstraintDblTime(0.0,9.9e99),new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDbl(1.0),MuiStyle.intWidth,-1069481984);
		ni_strobePeriod.setTip(fraser,"Duration of the strobe/flash output.");
		// Both inputs share state.expMult with on values 50 and 60 and off value -1; getMuiInput
		// stores only the one that changed and turns -1 into 0.
		on_expMult50 = new MuiOnInput(this,new RefIntVar(state_.expMult),-1,50,fraser,"Exp. Mult. of 1/50","Exp. Mult. of 1/50",true,true,48);
		on_expMult60 = new MuiOnInput(this,new RefIntVar(state_.expMult),-1,60,fraser,"of 1/60","Exp. Mult. of 1/60",true,true,48);
		on_expMult50.setTip(fraser,"Force the exposure to be a multiple of half of 1/50 seconds (i.e. power line frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
		on_expMult60.setTip(fraser,"Force the exposure to be a multiple of half of 1/60 seconds (i.e. power line frequency in the U.S. and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
		on_microExposure = new MuiOnInput(this,new RefIntVar(state_.microExposure),-1,1,fraser,"Enable Short Exposure",true,true,48);
		on_microExposure.setTip(fraser,"Alter the range of the Exposure control to allow exposures shorter than one line time.");
		on_macroExposure = new MuiOnInput(this,new RefIntVar(state_.macroExposure),-1,1,fraser,"Enable Long Exposure",true,true,48);
		on_macroExposure.setTip(fraser,"Alter the range of the Exposure control to allow exposures which lengthen the frame period.");
		// While on, setMuiDisable disables both frame period inputs.
		on_frameRateMax = new MuiOnInput(this,new RefIntVar(state_.frameRateMax),-1,1,fraser,"Max","Max Frame Rate",true,true,48);

		lst_lutEnable = new MuiListInput(this,new RefIntVar(state_.lutEnable),fraser,"LUT",MuiStyle.intWidth,true,0);
		lst_lutEnable.addItem(fraser,"Disabled",0);
		lst_lutEnable.addItem(fraser,"Enabled",1);
		lst_lutEnable.fixVar();
		lst_lutLoadEnable = new MuiListInput(this,new RefIntVar(state_.lutLoadEnable),fraser,"LUT Load",MuiStyle.intWidth,true,0);
		lst_lutLoadEnable.addItem(fraser,"Disabled",0);
		lst_lutLoadEnable.addItem(fraser,"Enabled",1);
		lst_lutLoadEnable.fixVar();
		lst_lutLoadType = new MuiListInput(this,new RefIntVar(state_.lutLoadType),fraser,"LUT Type",MuiStyle.intWidth,true,0);
		lst_lutLoadType.addItem(fraser,"Gamma",0);
		lst_lutLoadType.addItem(fraser,"Knee",1);
		lst_lutLoadType.fixVar();
		// The gamma is the exponent lutData applies to the normalized input, kept within 0.1 to
		// 10.
		ni_lutLoadGamma = new MuiNumInput(this,fraser,"Gamma",null,new RefDblVar(state_.lutLoadGamma),new MoiConstraintDbl(0.1,10.0),new MoiStrDbl(102,2,MuiStyle.intWidth),new MoiIncDecDbl(0.05),MuiStyle.intWidth,-1069481984);
		// Knee inputs and outputs are fractions of full scale from 0 to 1; kneeValue draws
		// straight lines through them.
		ni_lutKnee0 = new MuiNumInput(this,fraser,"Knee 1 Input",null,new RefDblVar(state_.lutKneePos[0]),new MoiConstraintDbl(0.0,1.0),new MoiStrDbl(102,3,MuiStyle.intWidth),new MoiIncDecDbl(0.01),MuiStyle.intWidth,-1069481984);
		ni_lutKnee1 = new MuiNumInput(this,fraser,"Knee 2 Input",null,new RefDblVar(state_.lutKneePos[1]),new MoiConstraintDbl(0.0,1.0),new MoiStrDbl(102,3,MuiStyle.intWidth),new MoiIncDecDbl(0.01),MuiStyle.intWidth,-1069481984);
		ni_lutKneeValue0 = new MuiNumInput(this,fraser,"Knee 1 Output",null,new RefDblVar(state_.lutKneeValue[0]),new MoiConstraintDbl(0.0,1.0),new MoiStrDbl(102,3,MuiStyle.intWidth),new MoiIncDecDbl(0.01),MuiStyle.intWidth,-1069481984);
		ni_lutKneeValue1 = new MuiNumInput(this,fraser,"Knee 2 Output",null,new RefDblVar(state_.lutKneeValue[1]),new MoiConstraintDbl(0.0,1.0),new MoiStrDbl(102,3,MuiStyle.intWidth),new MoiIncDecDbl(0.01),MuiStyle.intWidth,-1069481984);
		ni_lutKneeValue2 = new MuiNumInput(this,fraser,"Max Output",null,new RefDblVar(state_.lutKneeValue[2]),new MoiConstraintDbl(0.0,1.0),new MoiStrDbl(102,3,MuiStyle.intWidth),new MoiIncDecDbl(0.01),MuiStyle.intWidth,-1069481984);
	}

	private static int aoiEntry(int[] list, int i)
	{
		return i < list.length ? list[i] : 0;
	}

	//------------------------------------------------------------------
	// GUI <-> state
	//------------------------------------------------------------------

	public void showAndTell()
	{
		setMuiDisable(state);
		openChannel();
	}

	protected void getMuiInput(CameraState state_, Object caller_)
	{
		SiliconVideoClass15CLState state = (SiliconVideoClass15CLState) state_;
		// lst_dataMode is assigned in the constructor, so this test skips the copy for any call
		// that arrives before the widgets are built.
		if (lst_dataMode != null)
		{
			state.autoReadReg = on_autoReadReg.getTheVar().get();
			state.autoRiteReg = on_autoRiteReg.getTheVar().get();
			state.dataMode = lst_dataMode.getTheVar().get();
			state.interfaceConfig = lst_interfaceConfig.getTheVar().get();
			state.testData = lst_testData.getTheVar().get();
			state.videoMode = lst_videoMode.getTheVar().get();
			state.triggerSource = lst_triggerSource.getTheVar().get();
			state.triggerPolarity = lst_triggerPolarity.getTheVar().get();
			state.strobeMode = lst_strobeMode.getTheVar().get();
			state.scanDirection = lst_scanDirection.getTheVar().get();
			state.subsample = lst_subsample.getTheVar().get();
			state.subbinning = gon_subbinning.getTheVar().get();
			state.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
			state.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
			state.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
			state.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
			state.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
			state.aoiTopCenter = on_aoiTopCenter.getTheVar().get();
			state.aoiMax = on_aoiMax.getTheVar().get();
			state.aoiMap = gon_aoiMap.getTheVar().get();
			state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
			// framePeriod comes from the second input only when that is the one that changed.
			if (caller_ == ni_framePeriod2)
				state.framePeriod = ((RefDbl)ni_framePeriod2.getTheVar()).get();
			else
				state.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();
			state.strobePeriod = ((RefDbl)ni_strobePeriod.getTheVar()).get();
			// The 50 and 60 Hz inputs share expMult; the one that changed sets it.
			if (caller_ == on_expMult50) state.expMult = on_expMult50.getTheVar().get();
			if (caller_ == on_expMult60) state.expMult = on_expMult60.getTheVar().get();
			// Example: turning the 60 Hz input off gives -1, stored as 0; when neither input is
			// the caller, expMult keeps its old value.
			if (state.expMult < 0) state.expMult = 0;
			state.microExposure = on_microExposure.getTheVar().get();
			state.macroExposure = on_macroExposure.getTheVar().get();
			state.frameRateMax = on_frameRateMax.getTheVar().get();
			if (ni_anagaingang != null) state.anagaingang = ((RefDbl)ni_anagaingang.getTheVar()).get();
			if (ni_diggaingang != null) state.diggaingang = ((RefDbl)ni_diggaingang.getTheVar()).get();
			for (int i=0; i<4; ++i)
			{
				if (ni_anagainrgb[i] != null) state.anagainrgb[i] = ((RefDbl)ni_anagainrgb[i].getTheVar()).get();
				if (ni_diggainrgb[i] != null) state.diggainrgb[i] = ((RefDbl)ni_diggainrgb[i].getTheVar()).get();
				if (ni_anablackrgb[i] != null) state.anablackrgb[i] = ((RefInt)ni_anablackrgb[i].getTheVar()).get();
				if (ni_digblackrgb[i] != null) state.digblackrgb[i] = ((RefInt)ni_digblackrgb[i].getTheVar()).get();
			}
			state.lutEnable = lst_lutEnable.getTheVar().get();
			state.lutLoadEnable = lst_lutLoadEnable.getTheVar().get();
			state.lutLoadType = lst_lutLoadType.getTheVar().get();
			state.lutLoadGamma = ((RefDbl)ni_lutLoadGamma.getTheVar()).get();
			state.lutKneePos[0] = ((RefDbl)ni_lutKnee0.getTheVar()).get();
			state.lutKneePos[1] = ((RefDbl)ni_lutKnee1.getTheVar()).get();
			state.lutKneeValue[0] = ((RefDbl)ni_lutKneeValue0.getTheVar()).get();
			state.lutKneeValue[1] = ((RefDbl)ni_lutKneeValue1.getTheVar()).get();
			state.lutKneeValue[2] = ((RefDbl)ni_lutKneeValue2.getTheVar()).get();
		}
		// super gets the state after this class's fields are filled.
		super.getMuiInput(state,caller_);
	}

	protected void setMuiInput(CameraState state_)
	{
		SiliconVideoClass15CLState state = (SiliconVideoClass15CLState) state_;
		if (lst_dataMode != null)
		{
			on_autoReadReg.updateVar(state.autoReadReg);
			on_autoRiteReg.updateVar(state.autoRiteReg);
			txt_infoName.updateVar(state.infoName);
			txt_infoVersion.updateVar(state.infoVersion);
			txt_infoSerial.updateVar(state.infoSerial);
			txt_infoSensorSerial.updateVar(state.infoSensorSerial);
			txt_infoFpgaInfo.updateVar(state.infoFpgaInfo);
			txt_infoFpgaStat.updateVar(state.infoFpgaStat);
			txt_infoFpgaVersion.updateVar(state.infoFpgaVersion);
			ni_sensorTemp.updateVar(state.sensorTemp);
			ni_sensorClkFreq.updateVar(state.sensorClkFreq);
			ni_camLinkClkFreq.updateVar(state.interfaceClkFreq);
			ni_pixelClkFreq.updateVar(state.pixelClkFreq);
			lst_dataMode.updateVar(state.dataMode);
			lst_interfaceConfig.updateVar(state.interfaceConfig);
			lst_testData.updateVar(state.testData);
			lst_videoMode.updateVar(state.videoMode);
			lst_triggerSource.updateVar(state.triggerSource);
			lst_triggerPolarity.updateVar(state.triggerPolarity);
			lst_strobeMode.updateVar(state.strobeMode);
			lst_scanDirection.updateVar(state.scanDirection);
			lst_subsample.updateVar(state.subsample);
			gon_subbinning.updateVar(state.subbinning);
			ni_aoiLeft.updateVar(state.aoiLeft);
			ni_aoiTop.updateVar(state.aoiTop);
			ni_aoiWidth.updateVar(state.aoiWidth);
			ni_aoiHeight.updateVar(state.aoiHeight);
			on_aoiLeftCenter.updateVar(state.aoiLeftCenter);
			on_aoiTopCenter.updateVar(state.aoiTopCenter);
			on_aoiMax.updateVar(state.aoiMax);
			gon_aoiMap.updateVar(state.aoiMap);
			ni_exposure.updateVar(state.exposure);
			// Both frame period inputs show the same field.
			ni_framePeriod.updateVar(state.framePeriod);
			ni_framePeriod2.updateVar(state.framePeriod);
			ni_strobePeriod.updateVar(state.strobePeriod);
			on_expMult50.updateVar(state.expMult);
			on_expMult60.updateVar(state.expMult);
			on_microExposure.updateVar(state.microExposure);
			on_macroExposure.updateVar(state.macroExposure);
			on_frameRateMax.updateVar(state.frameRateMax);
			if (ni_anagaingang != null) ni_anagaingang.updateVar(state.anagaingang);
			if (ni_diggaingang != null) ni_diggaingang.updateVar(state.diggaingang);
			for (int i=0; i<4; ++i)
			{
				if (ni_anagainrgb[i] != null) ni_anagainrgb[i].updateVar(state.anagainrgb[i]);
				if (ni_diggainrgb[i] != null) ni_diggainrgb[i].updateVar(state.diggainrgb[i]);
				if (ni_anablackrgb[i] != null) ni_anablackrgb[i].updateVar(state.anablackrgb[i]);
				if (ni_digblackrgb[i] != null) ni_digblackrgb[i].updateVar(state.digblackrgb[i]);
			}
			lst_lutEnable.updateVar(state.lutEnable);
			lst_lutLoadEnable.updateVar(state.lutLoadEnable);
			lst_lutLoadType.updateVar(state.lutLoadType);
			ni_lutLoadGamma.updateVar(state.lutLoadGamma);
			ni_lutKnee0.updateVar(state.lutKneePos[0]);
			ni_lutKnee1.updateVar(state.lutKneePos[1]);
			ni_lutKneeValue0.updateVar(state.lutKneeValue[0]);
			ni_lutKneeValue1.updateVar(state.lutKneeValue[1]);
			ni_lutKneeValue2.updateVar(state.lutKneeValue[2]);
			// Each canvas keeps state.clone() and repaints from it.
			if (cnv_aoi != null) cnv_aoi.update(state);
			if (cnv_lut != null) cnv_lut.update(state);
		}
		super.setMuiInput(state);
	}

	/**
	 * Enables the shared widgets by channel state; the models refine the ones that depend on
	 * the mode.
	 */
	protected void setMuiDisable(CameraState state_)
	{
		SiliconVideoClass15CLState state = (SiliconVideoClass15CLState) state_;
		// Buttons that exchange frames need a truly open channel; inputs that only edit the state
		// are enabled offline too.
		boolean opened = isChannelOpenOrOffline();
		boolean isopen = isChannelOpen();
		if (lst_dataMode != null)
		{
			if (btn_camCommand[+0] != null) btn_camCommand[+0].setActive(isopen,0);
			if (btn_camCommand[+15] != null) btn_camCommand[+15].setActive(isopen,0);
			if (btn_camStatus[0] != null) btn_camStatus[0].setActive(isopen,0);
			if (btn_exportFile[0] != null) btn_exportFile[0].setActive(isopen,0);
			btn_rawread.setActive(isopen,0);
			btn_rawwrite.setActive(isopen,0);
			btn_rawdump.setActive(isopen,0);
			ni_rawadrs.setActive(opened,0);
			ni_rawdata.setActive(opened,0);
			on_autoReadReg.setActive(opened,0);
			on_autoRiteReg.setActive(opened,0);
			txt_infoName.setActive(false,opened?3:0);
			txt_infoVersion.setActive(false,opened?3:0);
			txt_infoSerial.setActive(false,opened?3:0);
			txt_infoSensorSerial.setActive(false,opened?3:0);
			txt_infoFpgaInfo.setActive(false,opened?3:0);
			txt_infoFpgaStat.setActive(false,opened?3:0);
			txt_infoFpgaVersion.setActive(false,opened?3:0);
			ni_sensorClkFreq.setActive(false,opened?3:0);
			ni_camLinkClkFreq.setActive(false,opened?3:0);
			ni_pixelClkFreq.setActive(false,opened?3:0);
			lst_dataMode.setActive(opened,0);
			lst_interfaceConfig.setActive(false,opened?3:0);
			lst_videoMode.setActive(opened,0);
			// Trigger source and polarity are active only outside Free-Run (videoMode 99).
			lst_triggerSource.setActive(opened&&state.videoMode!=99,0);
			lst_triggerPolarity.setActive(opened&&state.videoMode!=99,0);
			lst_scanDirection.setActive(opened,0);
			lst_subsample.setActive(opened,0);
			gon_subbinning.setActive(opened,0);
			// While centering is on, left and top are computed by setAoiConstraints and cannot be
			// typed.
			ni_aoiLeft.setActive(opened&&state.aoiLeftCenter==0,0);
			ni_aoiTop.setActive(opened&&state.aoiTopCenter==0,0);
			ni_aoiWidth.setActive(opened,0);
			ni_aoiHeight.setActive(opened,0);
			on_aoiLeftCenter.setActive(opened,0);
			on_aoiTopCenter.setActive(opened,0);
			on_aoiMax.setActive(opened,0);
			// Max frame rate disables both period inputs.
			ni_framePeriod.setActive(opened&&state.frameRateMax==0,0);
			ni_framePeriod2.setActive(opened&&state.frameRateMax==0,0);
			on_expMult50.setActive(opened,0);
			on_expMult60.setActive(opened,0);
			on_microExposure.setActive(opened,0);
			on_frameRateMax.setActive(opened,0);
			if (ni_anagaingang != null) ni_anagaingang.setActive(opened,0);
			if (ni_diggaingang != null) ni_diggaingang.setActive(opened,0);
			for (int i=0; i<4; ++i)
			{
				if (ni_anagainrgb[i] != null) ni_anagainrgb[i].setActive(opened,0);
				if (ni_diggainrgb[i] != null) ni_diggainrgb[i].setActive(opened,0);
				if (ni_anablackrgb[i] != null) ni_anablackrgb[i].setActive(opened,0);
				if (ni_digblackrgb[i] != null) ni_digblackrgb[i].setActive(opened,0);
			}
			lst_lutEnable.setActive(opened,0);
			lst_lutLoadEnable.setActive(opened,0);
			// All LUT load settings need LUT load enabled; the gamma input then applies to type 0
			// and the knee inputs to type 1.
			lst_lutLoadType.setActive(opened&&state.lutLoadEnable!=0,0);
			ni_lutLoadGamma.setActive(opened&&state.lutLoadEnable!=0&&state.lutLoadType==0,0);
			ni_lutKnee0.setActive(opened&&state.lutLoadEnable!=0&&state.lutLoadType==1,0);
			ni_lutKnee1.setActive(opened&&state.lutLoadEnable!=0&&state.lutLoadType==1,0);
			ni_lutKneeValue0.setActive(opened&&state.lutLoadEnable!=0&&state.lutLoadType==1,0);
			ni_lutKneeValue1.setActive(opened&&state.lutLoadEnable!=0&&state.lutLoadType==1,0);
			ni_lutKneeValue2.setActive(opened&&state.lutLoadEnable!=0&&state.lutLoadType==1,0);
		}
		super.setMuiDisable(state);
	}

	/**
	 * With Max AOI set, the single AOI covers the whole sensor.
	 */
	protected void setStateConstraints(Object caller_, CameraState state_)
	{
		SiliconVideoClass15CLState state = (SiliconVideoClass15CLState) state_;
		// Runs only when the model gave positive sensor sizes; otherwise the AOI is left as it is.
		if (state.aoiMax != 0 && state.MAXWIDTH > 0 && state.MAXHEIGHT > 0)
		{
			state.aoiLeft = state.aoiTop = 0;
			state.aoiWidth = state.MAXWIDTH;
			state.aoiHeight = state.MAXHEIGHT;
		}
		// super runs after the AOI is set, so it sees the full-sensor values.
		super.setStateConstraints(caller_,state);
	}

	protected void setMuiConstraints(Object caller_, CameraState state_)
	{
		super.setMuiConstraints(caller_,state_);
	}

	private static int roundDown(int value, int mod)
	{
		// Integer division truncates toward zero: roundDown(1000,16) is 992, while roundDown(-5,4)
		// is -4. Callers keep mod at least 1.
		return value/mod*mod;
	}

	private static int roundUp(int value, int mod)
	{
		// roundUp(1000,16) is 1008, and roundUp(992,16) stays 992.
		return (value+mod-1)/mod*mod;
	}

	/**
	 * Minimum and maximum exposure, and minimum and maximum frame period, in msec; both pairs
	 * are 0 when the model gives no limits.
	 */
	protected void getExposureLimits(SiliconVideoClass15CLState state, double[] exposureLimits, double[] periodLimits)
	{
		// 0 for both bounds makes setExpConstraints leave the inputs and the state as they are.
		exposureLimits[0] = exposureLimits[1] = 0;
		periodLimits[0] = periodLimits[1] = 0;
	}

	/**
	 * Sets the exposure and frame period inputs to the model's limits, and clamps the state
	 * into them.
	 */
	protected void setExpConstraints(Object caller_, CameraState state_)
	{
		SiliconVideoClass15CLState state = (SiliconVideoClass15CLState) state_;
		double[] exposureLimits = { 0.,0. };
		double[] periodLimits = { 0.,0. };
		getExposureLimits(state,exposureLimits,periodLimits);
		// Limits apply only if the maximum is positive and not below the minimum; limits 0.01 and
		// 100 turn an exposure of 150 into 100.
		if (exposureLimits[1] > 0 && exposureLimits[1] >= exposureLimits[0])
		{
			ni_exposure.setConstraints(new MoiConstraintDblTime(exposureLimits[0],exposureLimits[1]));
			state.exposure = Math.min(exposureLimits[1],Math.max(exposureLimits[0],state.exposure));
		}
		if (periodLimits[1] > 0 && periodLimits[1] >= periodLimits[0])
		{
			ni_framePeriod.setConstraints(new MoiConstraintDblTime(periodLimits[0],periodLimits[1]));
			ni_framePeriod2.setConstraints(new MoiConstraintDblTime(periodLimits[0],periodLimits[1]));
			state.framePeriod = Math.min(periodLimits[1],Math.max(periodLimits[0],state.framePeriod));
		}
	}

	/**
	 * Single AOI: minimum and step of width and height, and step of left and top.
	 */
	protected void setAoiConstraints(Object caller_, SiliconVideoClass15CLState state, int minWidth, int minHeight, int modWidth, int modHeight, int modLeft, int modTop)
	{
		// Steps below 1 become 1, so roundDown and roundUp never divide by zero.
		modWidth = Math.max(1,modWidth);
		modHeight = Math.max(1,modHeight);
		modLeft = Math.max(1,modLeft);
		modTop = Math.max(1,modTop);
		// The largest width on the width step: MAXWIDTH 2048 and modWidth 24 give 2040.
		int maxWidth = roundDown(state.MAXWIDTH,modWidth);
		int maxHeight = roundDown(state.MAXHEIGHT,modHeight);
		// Width is rounded down to its step, capped at maxWidth and raised to the minimum rounded
		// up; with minWidth 64, modWidth 24 and a requested 1000 the result is max(72, min(2040,
		// 984)) = 984.
		state.aoiWidth = Math.max(roundUp(minWidth,modWidth),Math.min(maxWidth,roundDown(state.aoiWidth,modWidth)));
		state.aoiHeight = Math.max(roundUp(minHeight,modHeight),Math.min(maxHeight,roundDown(state.aoiHeight,modHeight)));
		// Centering example: a 2048 wide sensor and a width of 984 give left (2048-984)/2 = 532
		// before the step rounding below.
		if (state.aoiLeftCenter != 0)
			state.aoiLeft = (state.MAXWIDTH-state.aoiWidth)/2;
		if (state.aoiTopCenter != 0)
			state.aoiTop = (state.MAXHEIGHT-state.aoiHeight)/2;
		// Left is capped so the AOI ends inside the sensor, rounded down to modLeft and kept at 0
		// or above; with modLeft 8, 532 becomes 528, so a centered AOI can sit up to modLeft-1
		// pixels left of exact center.
		state.aoiLeft = Math.max(0,roundDown(Math.min(state.aoiLeft,state.MAXWIDTH-state.aoiWidth),modLeft));
		state.aoiTop = Math.max(0,roundDown(Math.min(state.aoiTop,state.MAXHEIGHT-state.aoiHeight),modTop));
		// Input bounds are rebuilt only for a null caller or after subsample, subbinning or data
		// mode changed; any other call clamps only the state.
		if (caller_ == null || caller_ == lst_subsample || caller_ == gon_subbinning || caller_ == lst_dataMode)
		{
			// Left's upper bound uses the current width, so it moves with the width each time this
			// block runs.
			ni_aoiLeft.setConstraints(new MoiConstraintLongMod(0L,Math.max(0,state.MAXWIDTH-state.aoiWidth),modLeft));
			ni_aoiLeft.setIncDec(new MoiIncDecLong(modLeft));
			ni_aoiTop.setConstraints(new MoiConstraintLongMod(0L,Math.max(0,state.MAXHEIGHT-state.aoiHeight),modTop));
			ni_aoiTop.setIncDec(new MoiIncDecLong(modTop));
			ni_aoiWidth.setConstraints(new MoiConstraintLongMod(roundUp(minWidth,modWidth),maxWidth,modWidth));
			ni_aoiWidth.setIncDec(new MoiIncDecLong(modWidth));
			ni_aoiHeight.setConstraints(new MoiConstraintLongMod(roundUp(minHeight,modHeight),maxHeight,modHeight));
			ni_aoiHeight.setIncDec(new MoiIncDecLong(modHeight));
		}
	}

	/**
	 * Each entry of the AOI lists is kept on its steps and inside the sensor.
	 */
	protected void setCommonAoisConstraints(Object caller_, SiliconVideoClass15CLState state, int minWidth, int modWidth, int modLeft, int minHeight, int modHeight, int modTop)
	{
		modWidth = Math.max(1,modWidth);
		modHeight = Math.max(1,modHeight);
		modLeft = Math.max(1,modLeft);
		modTop = Math.max(1,modTop);
		// Each pair of lists is clamped only as far as both lists reach.
		for (int i=0; i<state.aoiWidths.length && i<state.aoiLefts.length; ++i)
		{
			state.aoiWidths[i] = Math.max(roundUp(minWidth,modWidth),Math.min(roundDown(state.MAXWIDTH,modWidth),roundDown(state.aoiWidths[i],modWidth)));
			// Left is clamped after its width so the AOI fits: MAXWIDTH 2048, width 512 and left
			// 1700 give 1536 before rounding to modLeft.
			state.aoiLefts[i] = Math.max(0,roundDown(Math.min(state.aoiLefts[i],state.MAXWIDTH-state.aoiWidths[i]),modLeft));
		}
		for (int i=0; i<state.aoiHeights.length && i<state.aoiTops.length; ++i)
		{
			state.aoiHeights[i] = Math.max(roundUp(minHeight,modHeight),Math.min(roundDown(state.MAXHEIGHT,modHeight),roundDown(state.aoiHeights[i],modHeight)));
			state.aoiTops[i] = Math.max(0,roundDown(Math.min(state.aoiTops[i],state.MAXHEIGHT-state.aoiHeights[i]),modTop));
		}
		// The left and top inputs allow up to the sensor size minus the minimum size, not minus
		// each entry's size; the state clamp above is the tighter one.
		for (int i=0; i<ni_aoiWidths.length; ++i)
		{
			ni_aoiWidths[i].setConstraints(new MoiConstraintLongMod(roundUp(minWidth,modWidth),roundDown(state.MAXWIDTH,modWidth),modWidth));
			ni_aoiWidths[i].setIncDec(new MoiIncDecLong(modWidth));
			ni_aoiLefts[i].setConstraints(new MoiConstraintLongMod(0L,Math.max(0,state.MAXWIDTH-roundUp(minWidth,modWidth)),modLeft));
			ni_aoiLefts[i].setIncDec(new MoiIncDecLong(modLeft));
			ni_aoiHeights[i].setConstraints(new MoiConstraintLongMod(roundUp(minHeight,modHeight),roundDown(state.MAXHEIGHT,modHeight),modHeight));
			ni_aoiHeights[i].setIncDec(new MoiIncDecLong(modHeight));
			ni_aoiTops[i].setConstraints(new MoiConstraintLongMod(0L,Math.max(0,state.MAXHEIGHT-roundUp(minHeight,modHeight)),modTop));
			ni_aoiTops[i].setIncDec(new MoiIncDecLong(modTop));
		}
	}

	/**
	 * AOIs stacked top to bottom, in the order of the list, each below the one before. With
	 * sameColumns every AOI takes the left and width of the first; with sameHeights every AOI
	 * takes the height of the first.
	 */
	protected void setVerticalAoisConstraints(Object caller_, CameraState state_, int minHeight, int modHeight, int modTop, boolean sameColumns, boolean sameHeights)
	{
		SiliconVideoClass15CLState state = (SiliconVideoClass15CLState) state_;
		modHeight = Math.max(1,modHeight);
		modTop = Math.max(1,modTop);
		// Only entries present in both lists are placed.
		int n = Math.min(state.aoiTops.length,state.aoiHeights.length);
		int next = 0;
		for (int i=0; i<n; ++i)
		{
			// Disabled entries are left untouched and do not advance next, so the next enabled AOI
			// may start right after the last enabled one.
			if ((state.aoiMap&(1<<i)) == 0)
				continue;
			// Entry 0 supplies the shared height and columns whether or not its own bit is set in
			// aoiMap.
			if (sameHeights && i > 0)
				state.aoiHeights[i] = state.aoiHeights[0];
			if (sameColumns && i > 0 && i < state.aoiLefts.length && i < state.aoiWidths.length && state.aoiLefts.length > 0 && state.aoiWidths.length > 0)
			{
				state.aoiLefts[i] = state.aoiLefts[0];
				state.aoiWidths[i] = state.aoiWidths[0];
			}
			// Example: the previous enabled AOI ends at 500 and modTop is 8, so a requested top of
			// 300 becomes max(504, 296) = 504.
			state.aoiTops[i] = Math.max(roundUp(next,modTop),roundDown(state.aoiTops[i],modTop));
			// room is the height left below this top, rounded down to the height step.
			int room = roundDown(state.MAXHEIGHT-state.aoiTops[i],modHeight);
			state.aoiHeights[i] = Math.max(roundUp(minHeight,modHeight),Math.min(room,roundDown(state.aoiHeights[i],modHeight)));
			// The minimum height can exceed room, and the top is then moved up to fit: MAXHEIGHT
			// 1024, top 1016, minHeight 16 and steps of 8 give room 8, height 16 and top 1008,
			// which can overlap the AOI before.
			if (state.aoiTops[i]+state.aoiHeights[i] > state.MAXHEIGHT)
				state.aoiTops[i] = Math.max(0,roundDown(state.MAXHEIGHT-state.aoiHeights[i],modTop));
			// next is where this AOI ends; the next enabled AOI starts at or below it.
			next = state.aoiTops[i]+state.aoiHeights[i];
		}
	}

	/**
	 * AOIs side by side left to right, in the order of the list; the mirror of
	 * setVerticalAoisConstraints.
	 */
	protected void setHorizontalAoisConstraints(Object caller_, CameraState state_, int minWidth, int modWidth, int modLeft, boolean sameRows, boolean sameWidths)
	{
		SiliconVideoClass15CLState state = (SiliconVideoClass15CLState) state_;
		modWidth = Math.max(1,modWidth);
		modLeft = Math.max(1,modLeft);
		int n = Math.min(state.aoiLefts.length,state.aoiWidths.length);
		int next = 0;
		for (int i=0; i<n; ++i)
		{
			if ((state.aoiMap&(1<<i)) == 0)
				continue;
			if (sameWidths && i > 0)
				state.aoiWidths[i] = state.aoiWidths[0];
			if (sameRows && i > 0 && i < state.aoiTops.length && i < state.aoiHeights.length)
			{
				state.aoiTops[i] = state.aoiTops[0];
				state.aoiHeights[i] = state.aoiHeights[0];
			}
			// Same placement as the vertical case along the width: each enabled AOI starts at or
			// right of where the last enabled one ended, and when the minimum width does not fit,
			// its left is moved back.
			state.aoiLefts[i] = Math.max(roundUp(next,modLeft),roundDown(state.aoiLefts[i],modLeft));
			int room = roundDown(state.MAXWIDTH-state.aoiLefts[i],modWidth);
			state.aoiWidths[i] = Math.max(roundUp(minWidth,modWidth),Math.min(room,roundDown(state.aoiWidths[i],modWidth)));
			if (state.aoiLefts[i]+state.aoiWidths[i] > state.MAXWIDTH)
				state.aoiLefts[i] = Math.max(0,roundDown(state.MAXWIDTH-state.aoiWidths[i],modLeft));
			next = state.aoiLefts[i]+state.aoiWidths[i];
		}
	}

	/**
	 * AOIs on a grid of columns x rows, listed row by row: the AOIs of one column share the
	 * left and width of the column's first AOI, those of one row the top and height of the
	 * row's first AOI. Columns and rows may not overlap.
	 */
	protected void setNxNAoisConstraints(Object caller_, SiliconVideoClass15CLState state, int columns, int rows, int minWidth, int modWidth, int modLeft, int minHeight, int modHeight, int modTop)
	{
		modWidth = Math.max(1,modWidth);
		modHeight = Math.max(1,modHeight);
		modLeft = Math.max(1,modLeft);
		modTop = Math.max(1,modTop);
		int n = Math.min(Math.min(state.aoiLefts.length,state.aoiWidths.length),Math.min(state.aoiTops.length,state.aoiHeights.length));
		// Leaves the state unchanged when the grid is empty or needs more entries than every list
		// holds; 3 columns by 3 rows need 9.
		if (columns <= 0 || rows <= 0 || columns*rows > n)
			return;
		int next = 0;
		// Entries 0 to columns-1 define the columns, placed left to right without overlap as in
		// setHorizontalAoisConstraints, but without the aoiMap test.
		for (int c=0; c<columns; ++c)
		{
			state.aoiLefts[c] = Math.max(roundUp(next,modLeft),roundDown(state.aoiLefts[c],modLeft));
			int room = roundDown(state.MAXWIDTH-state.aoiLefts[c],modWidth);
			state.aoiWidths[c] = Math.max(roundUp(minWidth,modWidth),Math.min(room,roundDown(state.aoiWidths[c],modWidth)));
			next = state.aoiLefts[c]+state.aoiWidths[c];
		}
		next = 0;
		// The first entry of each row defines the rows; for 2 columns and 3 rows these are entries
		// 0, 2 and 4.
		for (int r=0; r<rows; ++r)
		{
			int i = r*columns;
			state.aoiTops[i] = Math.max(roundUp(next,modTop),roundDown(state.aoiTops[i],modTop));
			int room = roundDown(state.MAXHEIGHT-state.aoiTops[i],modHeight);
			state.aoiHeights[i] = Math.max(roundUp(minHeight,modHeight),Math.min(room,roundDown(state.aoiHeights[i],modHeight)));
			next = state.aoiTops[i]+state.aoiHeights[i];
		}
		// Every grid entry then gets its column's left and width and its row's top and height,
		// whatever aoiMap says.
		for (int r=0; r<rows; ++r)
			for (int c=0; c<columns; ++c)
			{
				int i = r*columns+c;
				state.aoiLefts[i] = state.aoiLefts[c];
				state.aoiWidths[i] = state.aoiWidths[c];
				state.aoiTops[i] = state.aoiTops[r*columns];
				state.aoiHeights[i] = state.aoiHeights[r*columns];
			}
	}

	/**
	 * Sensor clock in MHz, used by the timing arithmetic.
	 */
	double infoSensorClkFreq(CameraState state_)
	{
		// Returns the field as stored; nothing in this class reads it from the camera.
		return ((SiliconVideoClass15CLState) state_).sensorClkFreq;
	}

	//------------------------------------------------------------------
	// actions
	//------------------------------------------------------------------

	/**
	 * Handles the card and the register widgets; everything else goes to the superclass.
	 */
	public void muiAction1(Object source, Object info)
	{
		SiliconVideoClass15CLState state = (SiliconVideoClass15CLState) this.state;
		// A card switch only refreshes the enables.
		if (source == card)
		{
			setMuiDisable(state);
			return;
		}
		// The buttons always act; the address and data inputs act only with their Auto option on.
		if (source == btn_rawdump || source == btn_rawread || source == btn_rawwrite
		 || (source == ni_rawadrs && state.autoReadReg != 0)
		 || (source == ni_rawdata && state.autoRiteReg != 0))
		{
			// The monitor is held for the whole read, write or dump, so code synchronized on this
			// control cannot run its own frames in between.
			synchronized (this)
			{
				// With the channel closed or only offline the action does nothing.
				if (!isChannelOpen())
					return;
				try
				{
					// The status panel shows DOWNLOADING during the exchange and is reset in
					// finally even after an error.
					if (pan_status != null) pan_status.setState(pan_status.DOWNLOADING);
					// An entered address reads; an entered data value falls through to rawwrite.
					if (source == btn_rawdump)
						rawdump();
					else
					if (source == btn_rawread || source == ni_rawadrs)
						rawread();
					else
						rawwrite();
				}
				catch (SerialControlException e)
				{
					// Failures are logged, not thrown, so the action ends normally.
					MuiSystem.theErrorLog.post(this,e);
				}
				finally
				{
					if (pan_status != null) pan_status.setState(isChannelOpenOrOffline()?2:0);
				}
			}
			return;
		}
		// With Auto off, edits of address or data and the Auto toggles end here instead of
		// reaching the superclass.
		if (source == ni_rawadrs || source == ni_rawdata || source == on_autoReadReg || source == on_autoRiteReg)
			return;
		super.muiAction1(source,info);
	}

	protected void rawread() throws SerialControlException
	{
		// Reads the 16 bit sensor register at the entered address from the port and shows it in
		// the data input.
		ni_rawdata.updateVar(querySensor22(null,((RefInt)ni_rawadrs.getTheVar()).get()));
	}

	protected void rawwrite() throws SerialControlException
	{
		sendSensor22(null,((RefInt)ni_rawadrs.getTheVar()).get(),((RefInt)ni_rawdata.getTheVar()).get());
	}

	/**
	 * Logs the 16 bit sensor registers at the even addresses below 0x100.
	 */
	protected void rawdump() throws SerialControlException
	{
		// Addresses 0, 2, ... 254 make 128 reads, each its own port exchange; the first failure
		// stops the dump.
		for (int i=0; i<256; i+=2)
		{
			short[] data = { (short) querySensor22(null,i) };
			logIoctlDump((short)i,data);
		}
	}

	protected void rawdump(OutputStream outfile) throws SerialControlException, IOException
	{
		// One line per register: address, then ": ", then value, each formatted by
		// IntX.toUpperCaseHex with width 4 and ended by "\n".
		for (int i=0; i<256; i+=2)
			outfile.write(StringX.getLowBytes(IntX.toUpperCaseHex(i,4)+": "+IntX.toUpperCaseHex(querySensor22(null,i),4)+"\n"));
	}

	/**
	 * File 0 is the register dump.
	 */
	protected int camExportFile(int fid_, String name_, OutputStream outfile_, CameraState state_)
		throws SerialControlException, IOException
	{
		// Other file ids go to the superclass.
		if (fid_ == 0)
		{
			rawdump(outfile_);
			return 0;
		}
		return super.camExportFile(fid_,name_,outfile_,state_);
	}

	/**
	 * Command 0 reloads the identification.
	 */
	protected int camCommand(OutputStream out_, CameraState state_, int command_)
		throws SerialControlException
	{
		if (command_ == 0)
		{
			camDownloadID(state_);
			return 0;
		}
		return super.camCommand(out_,state_,command_);
	}

	protected void camStatus(OutputStream out_, CameraState state_, int command_)
		throws SerialControlException
	{
		SiliconVideoClass15CLState state = (SiliconVideoClass15CLState) state_;
		// Other status commands do nothing, and the superclass is not called.
		if (command_ == 0)
			state.sensorTemp = querySensorTemp(state);
	}

	/**
	 * Sensor temperature in degrees C; 0 where the model has no sensor for it.
	 */
	protected double querySensorTemp(SiliconVideoClass15CLState state) throws SerialControlException
	{
		return 0;
	}

	//------------------------------------------------------------------
	// identification
	//------------------------------------------------------------------

	protected void camDownloadID(CameraState state_) throws SerialControlException
	{
		camDownloadID(state_,true);
	}

	/**
	 * Reads the identification. A failed query of one item is posted when verbose, else
	 * ignored; the other items are still read.
	 */
	protected void camDownloadID(CameraState state_, boolean verbose) throws SerialControlException
	{
		SiliconVideoClass15CLState state = (SiliconVideoClass15CLState) state_;
		// The superclass part runs first, outside the try, so its exceptions always reach the
		// caller.
		super.camDownloadID(state);
		try
		{
			// Page-independent items are read before the items of the loaded page.
			downloadPage0ID(state);
			downloadPageID(state);
		}
		catch (SerialControlException e)
		{
			if (verbose)
				MuiSystem.theErrorLog.post(this,e);
		}
	}

	/**
	 * Identification that does not depend on the FPGA page: name, version and serial numbers.
	 */
	protected void downloadPage0ID(SiliconVideoClass15CLState state) throws SerialControlException
	{
		state.infoName = queryInfo(DEV_INFO_NAME);
		state.infoVersion = queryInfo(DEV_INFO_VERSION);
		state.infoSerial = queryInfo(DEV_INFO_SERIAL);
		state.infoSensorSerial = queryInfo(DEV_INFO_SENSORSERIAL);
		// sensorClkFreq0 takes sensorClkFreq only while it is still 0, so later calls keep the
		// first value.
		if (state.sensorClkFreq0 == 0)
			state.sensorClkFreq0 = state.sensorClkFreq;
	}

	/**
	 * Identification of the loaded FPGA page. infoFpgaVersN is the leading number of the
	 * version text, -1 if there is none.
	 */
	protected void downloadPageID(SiliconVideoClass15CLState state) throws SerialControlException
	{
		state.infoFpgaInfo = queryInfo(DEV_INFO_FPGAINFO);
		state.infoFpgaStat = queryInfo(DEV_INFO_FPGASTAT);
		state.infoFpgaVersion = queryInfo(DEV_INFO_FPGAVERSION);
		// Example: "12.3" gives 12 and "V2" gives -1, because only leading digits after trimming
		// count.
		state.infoFpgaVersN = -1;
		String v = state.infoFpgaVersion.trim();
		int i = 0;
		while (i < v.length() && Character.isDigit(v.charAt(i)))
			++i;
		if (i > 0)
			state.infoFpgaVersN = Integer.parseInt(v.substring(0,i));
	}

	/**
	 * Reads one register for display: type 1 is a sensor register, 2 an FPGA register, 3 an
	 * identification item; len is the data width in bytes.
	 */
	protected int queryDope(Object pipe, int adrs, int type_, int len_, int base_, String fmt_) throws SerialControlException
	{
		switch (type_)
		{
		// Type 1 reads an 8 bit register when len_ is 1 and a 16 bit one otherwise; type 2 reads
		// 32 bit when len_ is 4 and 8 bit otherwise, and its 32 bit read always uses the port,
		// even with a pipe.
		case 1: return len_ == 1 ? querySensor11(pipe,adrs) : querySensor22(pipe,adrs);
		case 2: return len_ == 4 ? queryFPGA14(adrs) : queryFPGA11(pipe,adrs);
		// Type 3 ignores pipe and len_ and uses the low byte of adrs as the item number.
		case 3: return queryInfoInt((byte)adrs);
		}
		// Any other type throws -23, the same code as a register missing from a recorded stream.
		throw new SerialControlException(-23,"Register "+Integer.toString(adrs,16)+" type "+type_+" value not specified");
	}

	//------------------------------------------------------------------
	// registers
	//------------------------------------------------------------------

	protected void sendSensor22(OutputStream out, int adrs, int data) throws SerialControlException
	{
		// Two address bytes and two data bytes: writing 0x1234 to register 0x10 sends 02 80 05 01
		// 00 10 12 34 03.
		sendReg(out,DEV_SENSOR,adrs,2,data,2);
	}

	protected int querySensor22(int adrs) throws SerialControlException
	{
		return querySensor22(null,adrs);
	}

	protected int querySensor22(Object pipe, int adrs) throws SerialControlException
	{
		// The two-byte value always fits an int.
		return (int) queryReg(pipe,DEV_SENSOR,adrs,2,2);
	}

	protected void sendSensor11(OutputStream out, int adrs, int data) throws SerialControlException
	{
		// One address byte and one data byte.
		sendReg(out,DEV_SENSOR,adrs,1,data,1);
	}

	protected int querySensor11(int adrs) throws SerialControlException
	{
		return querySensor11(null,adrs);
	}

	protected int querySensor11(Object pipe, int adrs) throws SerialControlException
	{
		return (int) queryReg(pipe,DEV_SENSOR,adrs,1,1);
	}

	protected void sendFPGA11(OutputStream out, int adrs, int data) throws SerialControlException
	{
		sendFPGA11(out,adrs,data,0);
	}

	/**
	 * postDelay is a pause in msec after the write, on the port only.
	 */
	protected void sendFPGA11(OutputStream out, int adrs, int data, int postDelay) throws SerialControlException
	{
		sendReg(out,DEV_FPGA,adrs,1,data,1);
		// The pause follows only port writes, not writes to a stream.
		if (out == null && postDelay > 0)
			rs232.sleep(postDelay);
	}

	protected int queryFPGA11(int adrs) throws SerialControlException
	{
		return queryFPGA11(null,adrs);
	}

	protected int queryFPGA11(Object pipe, int adrs) throws SerialControlException
	{
		return (int) queryReg(pipe,DEV_FPGA,adrs,1,1);
	}

	protected void sendFPGA14(OutputStream out, int adrs, int data) throws SerialControlException
	{
		// One address byte and four data bytes.
		sendReg(out,DEV_FPGA32,adrs,1,data,4);
	}

	protected int queryFPGA14(int adrs) throws SerialControlException
	{
		// A value with the top bit set becomes a negative int after the cast.
		return (int) queryReg(null,DEV_FPGA32,adrs,1,4);
	}

	/**
	 * Writes the first count words of data to FPGA table adrs.
	 */
	protected void sendFPGAData12(OutputStream out, int adrs, short[] data, int count) throws SerialControlException
	{
		// count words make 2+2*count payload bytes; from 127 words on the payload exceeds 255
		// bytes and frame switches to the two-byte length.
		sendData(out,DEV_FPGADATA,adrs,data,count);
	}

	protected short[] queryFPGAData12(int adrs) throws SerialControlException
	{
		// Reads through the port only; words arrive high byte first, and an odd trailing byte is
		// dropped.
		byte[] reply = send(null,frame(MODE_READ,new byte[] { (byte)DEV_FPGADATA, (byte)adrs }),state.timeout);
		short[] data = new short[reply.length/2];
		for (int i=0; i<data.length; ++i)
			data[i] = (short)(((reply[2*i]&0xff)<<8) | (reply[2*i+1]&0xff));
		return data;
	}

	protected void sendLutData(OutputStream out, int lut, short[] data) throws SerialControlException
	{
		sendData(out,DEV_LUT,lut,data,data.length);
	}

	/**
	 * Fills data with the words of lookup table lut, from the port or from a recorded stream.
	 */
	protected void queryLutData(Object pipe, int lut, short[] data) throws SerialControlException
	{
		byte[] reply = null;
		// A null pipe reads the port, and the reply's length is not checked.
		if (pipe == null)
			reply = send(null,frame(MODE_READ,new byte[] { (byte)DEV_LUT, (byte)lut }),state.timeout);
		else
		{
			byte[] stream = (byte[]) pipe;
			// Scans every whole frame of the recording; after a frame the scan jumps by its
			// length, so its payload is not searched for frame starts.
			for (int at=0; (at = nextFrame(stream,at)) >= 0; at += frameLength(stream,at))
			{
				byte[] payload = framePayload(stream,at);
				// Only writes (READ bit clear) to this table match, and a later match replaces an
				// earlier one, so the last write wins.
				if ((stream[at+1]&MODE_READ) == 0 && payload.length >= 2 && (payload[0]&0xff) == DEV_LUT && (payload[1]&0xff) == lut)
				{
					reply = new byte[payload.length-2];
					System.arraycopy(payload,2,reply,0,reply.length);
				}
			}
			if (reply == null)
				throw new SerialControlException(-23,"LUT "+lut+" value not specified");
		}
		// Fills as many words as both data and the reply hold; extra entries of data keep their
		// old values.
		for (int i=0; i<data.length && 2*i+1<reply.length; ++i)
			data[i] = (short)(((reply[2*i]&0xff)<<8) | (reply[2*i+1]&0xff));
	}

	/**
	 * Identification item as text; trailing NULs are dropped.
	 */
	protected String queryInfo(byte item) throws SerialControlException
	{
		byte[] reply = queryInfoData(item);
		int n = reply.length;
		// Example: the bytes 'A', 'B', 0, 0 give "AB".
		while (n > 0 && reply[n-1] == 0)
			--n;
		// ISO-8859-1 maps each byte to exactly one char.
		return new String(reply,0,n,java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	protected int queryInfoInt(byte item) throws SerialControlException
	{
		byte[] reply = queryInfoData(item);
		int value = 0;
		// Up to four bytes, high byte first: 01 02 gives 258, and bytes after the fourth are
		// ignored.
		for (int i=0; i<reply.length && i<4; ++i)
			value = (value<<8) | (reply[i]&0xff);
		return value;
	}

	protected byte[] queryInfoData(byte item) throws SerialControlException
	{
		// Always the port; identification is never looked up in a recorded stream.
		return send(null,frame(MODE_READ,new byte[] { (byte)DEV_INFO, item }),state.timeout);
	}

	/**
	 * Writes power register adrs; timeout is the time in msec the camera may take to answer,
	 * at least the state's timeout.
	 */
	protected void sendPower(OutputStream out, int adrs, int data, int timeout) throws SerialControlException
	{
		// Address and data are one byte each, in a frame without the read bit.
		byte[] frame = frame(0,new byte[] { (byte)DEV_POWER, (byte)adrs, (byte)data });
		// A timeout of 0 falls back to state.timeout.
		send(out,frame,Math.max(timeout,state.timeout));
	}

	protected int queryPower(Object pipe, int adrs) throws SerialControlException
	{
		return (int) queryReg(pipe,DEV_POWER,adrs,1,1);
	}

	/**
	 * Selects FPGA page page; timeout is the time in msec its loading may take, postDelay a
	 * pause after it, on the port only.
	 */
	protected void sendPage(OutputStream out, int page, int timeout, int postDelay) throws SerialControlException
	{
		byte[] frame = frame(0,new byte[] { (byte)DEV_PAGE, (byte)page });
		send(out,frame,Math.max(timeout,state.timeout));
		if (out == null && postDelay > 0)
			rs232.sleep(postDelay);
	}

	protected void sendPage(OutputStream out, int page) throws SerialControlException
	{
		// No extra timeout and no pause.
		sendPage(out,page,0,0);
	}

	/**
	 * Page status; bit 0 set means the last page switch failed.
	 */
	protected int queryPage() throws SerialControlException
	{
		byte[] reply = send(null,frame(MODE_READ,new byte[] { (byte)DEV_PAGE }),state.timeout);
		// An empty reply reads as 0, meaning no failure.
		return reply.length > 0 ? reply[0]&0xff : 0;
	}

	//------------------------------------------------------------------
	// lookup table
	//------------------------------------------------------------------

	/**
	 * Fills the first count entries of data with the table the state describes, 12 bit
	 * values: a gamma curve, or straight lines through the two knees to the maximum output.
	 * Returns false when count is below 2.
	 */
	protected boolean lutData(SiliconVideoClass15CLState state, short[] data, int count)
	{
		// x divides by count-1, so a single entry would give 0/0.
		if (count < 2)
			return false;
		for (int i=0; i<count; ++i)
		{
			// x runs from 0 at the first entry to 1 at the last.
			double x = i/(double)(count-1);
			double y;
			if (state.lutLoadType == 0)
				y = Math.pow(x,state.lutLoadGamma);
			else
				y = kneeValue(state,x);
			// Scaled to 12 bits and clamped to 0..4095; with count 4096 and gamma 0.5, entry 1024
			// has x about 0.25006 and gets round(0.50006*4095) = 2048.
			data[i] = (short) Math.max(0,Math.min(4095,Math.round(y*4095)));
		}
		return true;
	}

	private static double kneeValue(SiliconVideoClass15CLState state, double x)
	{
		// Four points: the origin, the two knees, and (1, max output).
		double[] xs = { 0, state.lutKneePos[0], state.lutKneePos[1], 1 };
		double[] ys = { 0, state.lutKneeValue[0], state.lutKneeValue[1], state.lutKneeValue[2] };
		// Picks the first segment whose right end reaches x and interpolates on it; a zero-width
		// segment returns its right value. With knees (0.25, 0.5) and (0.75, 0.8), x 0.5 gives
		// 0.5+0.3*0.25/0.5 = 0.65.
		for (int k=1; k<xs.length; ++k)
			if (x <= xs[k])
				return xs[k] > xs[k-1] ? ys[k-1]+(ys[k]-ys[k-1])*(x-xs[k-1])/(xs[k]-xs[k-1]) : ys[k];
		// Reached only for x above 1, where the maximum output is returned.
		return ys[ys.length-1];
	}

	/**
	 * The reverse of lutData for a table read from the camera: the knee outputs (or the gamma)
	 * are taken from the table at the state's knee inputs (or at the middle).
	 */
	protected void lutData1(SiliconVideoClass15CLState state, int count, short[] data)
	{
		if (count < 2)
			return;
		if (state.lutLoadType == 0)
		{
			// Reverses y = x^gamma at the middle entry as gamma = log y / log x; with count 4096,
			// entry 2047 (x about 0.49988) holding 2896 gives y about 0.7072 and gamma about 0.50.
			int mid = (count-1)/2;
			double x = mid/(double)(count-1);
			double y = (data[mid]&0xfff)/4095.;
			// Values of exactly 0 or 1 leave the gamma unchanged, since their logarithm is minus
			// infinity or 0.
			if (y > 0 && y < 1)
				state.lutLoadGamma = Math.log(y)/Math.log(x);
		}
		else
		{
			// The knee inputs are kept; only the outputs are read back, from the entries nearest
			// each input.
			state.lutKneeValue[0] = (data[(int)Math.round(state.lutKneePos[0]*(count-1))]&0xfff)/4095.;
			state.lutKneeValue[1] = (data[(int)Math.round(state.lutKneePos[1]*(count-1))]&0xfff)/4095.;
			state.lutKneeValue[2] = (data[count-1]&0xfff)/4095.;
		}
	}

	//------------------------------------------------------------------
	// frames
	//------------------------------------------------------------------

	/**
	 * Builds a frame around payload; mode is 0 or MODE_READ. Payloads over 255 bytes get the
	 * two byte length.
	 */
	protected byte[] frame(int mode, byte[] payload)
	{
		// Over 255 bytes the length no longer fits one byte.
		boolean len2 = payload.length > 255;
		int head = len2 ? 4 : 3;
		byte[] frame = new byte[head+payload.length+1];
		frame[0] = STX;
		frame[1] = (byte)(MODE_COMMAND | mode | (len2 ? MODE_LEN2BYTE : 0));
		// The low length byte is always at index 2, and with a two-byte length the high byte
		// follows at index 3: a 300 byte payload gives 2C 01 and a 305 byte frame.
		frame[2] = (byte) payload.length;
		if (len2)
			frame[3] = (byte)(payload.length>>8);
		System.arraycopy(payload,0,frame,head,payload.length);
		frame[frame.length-1] = ETX;
		return frame;
	}

	private void sendReg(OutputStream out, int dev, int adrs, int adrsWidth, long data, int dataWidth) throws SerialControlException
	{
		// Payload layout: device byte, then the address big-endian in adrsWidth bytes, then the
		// data big-endian in dataWidth bytes.
		byte[] payload = new byte[1+adrsWidth+dataWidth];
		payload[0] = (byte) dev;
		putBig(payload,1,adrs,adrsWidth);
		putBig(payload,1+adrsWidth,data,dataWidth);
		// With a null out this waits for the camera's answer, whose payload is not used.
		send(out,frame(0,payload),state.timeout);
	}

	private void sendData(OutputStream out, int dev, int adrs, short[] data, int count) throws SerialControlException
	{
		byte[] payload = new byte[2+2*count];
		payload[0] = (byte) dev;
		payload[1] = (byte) adrs;
		for (int i=0; i<count; ++i)
			putBig(payload,2+2*i,data[i],2);
		send(out,frame(0,payload),state.timeout);
	}

	/**
	 * Reads a register from the port, or from a recorded stream of frames when pipe is not
	 * null: there the last write to the register gives the value, and a register never
	 * written is error -23.
	 */
	private long queryReg(Object pipe, int dev, int adrs, int adrsWidth, int dataWidth) throws SerialControlException
	{
		if (pipe == null)
		{
			byte[] payload = new byte[1+adrsWidth];
			payload[0] = (byte) dev;
			putBig(payload,1,adrs,adrsWidth);
			byte[] reply = send(null,frame(MODE_READ,payload),state.timeout);
			// A reply of the wrong length is -15; a 16 bit read must return exactly two bytes.
			if (reply.length != dataWidth)
				throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,payload,reply));
			return getBig(reply,0,dataWidth);
		}
		byte[] stream = (byte[]) pipe;
		long value = -1;
		// -1 marks that no write was seen; real values are never negative, because getBig reads at
		// most four bytes into a long.
		for (int at=0; (at = nextFrame(stream,at)) >= 0; at += frameLength(stream,at))
		{
			byte[] payload = framePayload(stream,at);
			// A match is a write to the same device and address with exactly the payload length of
			// this register width; later matches override earlier ones.
			if ((stream[at+1]&MODE_READ) == 0 && payload.length == 1+adrsWidth+dataWidth
			 && (payload[0]&0xff) == dev && getBig(payload,1,adrsWidth) == adrs)
				value = getBig(payload,1+adrsWidth,dataWidth);
		}
		if (value < 0)
			throw new SerialControlException(-23,"Register "+Integer.toString(adrs,16)+" value not specified");
		return value;
	}

	private static void putBig(byte[] buf, int at, long value, int width)
	{
		// Big-endian, keeping the low width bytes: 0x1234 in width 2 gives 12 34, and in width 1
		// only 34.
		for (int i=0; i<width; ++i)
			buf[at+i] = (byte)(value>>(8*(width-1-i)));
	}

	private static long getBig(byte[] buf, int at, int width)
	{
		long value = 0;
		// The reverse of putBig; FF FF FF FF gives 4294967295, which stays positive in the long.
		for (int i=0; i<width; ++i)
			value = (value<<8) | (buf[at+i]&0xff);
		return value;
	}

	/**
	 * Index of the next STX at or after at that starts a whole frame, or -1.
	 */
	private int nextFrame(byte[] stream, int at)
	{
		// A 0x02 counts as a frame start only if its length field points to an in-range ETX, which
		// skips noise and cut-off frames.
		for (; at < stream.length; ++at)
			if (stream[at] == STX && at+1 < stream.length)
			{
				int len = frameLength(stream,at);
				if (len > 0 && at+len <= stream.length && stream[at+len-1] == ETX)
					return at;
			}
		return -1;
	}

	/**
	 * Length of the whole frame starting at at, from its length field; 0 if the header is
	 * incomplete.
	 */
	private int frameLength(byte[] buf, int at)
	{
		// A header needs at least three bytes; 0 tells callers that no length is known.
		if (at+2 >= buf.length)
			return 0;
		if ((buf[at+1]&MODE_LEN2BYTE) != 0)
		{
			if (at+3 >= buf.length)
				return 0;
			// Two length bytes, low first, plus 5 bytes of STX, mode, length and ETX.
			return ((buf[at+2]&0xff) | (buf[at+3]&0xff)<<8)+5;
		}
		// Example: 02 81 03 01 00 00 03 has length byte 3 and is 7 bytes long.
		return (buf[at+2]&0xff)+4;
	}

	private byte[] framePayload(byte[] buf, int at)
	{
		int head = (buf[at+1]&MODE_LEN2BYTE) != 0 ? 4 : 3;
		// Everything between the header and ETX.
		byte[] payload = new byte[frameLength(buf,at)-head-1];
		System.arraycopy(buf,at+head,payload,0,payload.length);
		return payload;
	}

	/**
	 * Sends a frame and returns the payload of the camera's answer. With out not null the
	 * frame is only written to out, and null is returned. Failures on the port are retried
	 * state.retries times.
	 */
	protected byte[] send(OutputStream out, byte[] frame, int timeout) throws SerialControlException
	{
		byte[] reply = sendRaw(out,frame,timeout,true);
		if (reply == null)
			return null;
		// The answer is a whole frame starting at index 0.
		return framePayload(reply,0);
	}

	/**
	 * Sends a complete frame and returns the whole answer frame, checked: it must be a
	 * response to the frame's mode, and an error response is thrown as a NACK.
	 */
	protected byte[] sendRaw(OutputStream out, byte[] frame, int timeout, boolean logit) throws SerialControlException
	{
		// On the port there are state.retries retries, so retries+1 attempts; writes to a stream
		// are never retried.
		for (int retry=state.retries; ; --retry)
		{
			try
			{
				byte[] reply = exchange(out,frame,timeout,logit);
				if (reply == null)
					return null;
				// The reply 02 86 01 02 03 shares the upper bits 0x80 with the command and has the
				// response bit, so it passes here, and its error bit then makes it a NACK with
				// payload 02.
				if ((reply[1]&0xf0) != (frame[1]&0xf0) || (reply[1]&MODE_RESPONSE) == 0)
					throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,frame,reply));
				if ((reply[1]&MODE_RESPERROR) != 0)
					throw new SerialControlException(-6,errorMessage(SerialControlException.mesgNackError,frame,reply));
				return reply;
			}
			catch (SerialControlException e)
			{
				// NACKs, timeouts and bad frames are all retried after 10 msec; the last failure
				// is thrown.
				if (out != null || retry <= 0)
					throw e;
				rs232.sleep(10);
			}
		}
	}

	/**
	 * Sends a complete frame and returns the whole answer frame unchecked, for the tests.
	 */
	protected byte[] sendtest(byte[] frame, int timeout, boolean logit) throws SerialControlException
	{
		// Skips the checks and retries of sendRaw and returns whatever exchange received.
		return exchange(null,frame,timeout,logit);
	}

	/**
	 * Posts a test failure with the command, the expected and the actual answer.
	 */
	protected void testpost(byte[] command, byte[] expected, byte[] reply)
	{
		MuiSystem.theErrorLog.postError(this,new Frase(errorMessage("Test failed, command: {0}, expected: {1}, received: {2}",command,expected,reply)));
	}

	private byte[] exchange(OutputStream out, byte[] frame, int timeout, boolean logit) throws SerialControlException
	{
		if (out != null)
		{
			try
			{
				out.write(frame);
				return null;
			}
			catch (IOException e)
			{
				throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,e.getMessage()));
			}
		}
		rs232.rcvPollAndQueue();
		// Stale replies are dropped first so that queue element 0 answers this frame.
		rs232.rcvQueueRemoveAllElements();
		// The whole frame is sent at once and logged when logit is set.
		rs232.xmt(frame);
		if (logit) logXmt(frame);
		long s = System.currentTimeMillis();
		// Waits until the first queued element starts with STX and holds at least the length its
		// length field gives, or until timeout msec have passed.
		while (s+timeout > System.currentTimeMillis())
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvQueueSize() > 0 && rs232.rcvHasData() >= 4)
			{
				byte[] buf = rs232.rcvQueueElementAt(0);
				int len = frameLength(buf,0);
				if (buf[0] == STX && len > 0 && buf.length >= len)
					break;
			}
			// 5 msec pauses during the first 100 msec, then 25 msec.
			rs232.sleep((System.currentTimeMillis()-s < 100) ? 5 : 25);
			if (pan_status != null) pan_status.tickle();
		}
		// One more merge collects bytes that arrived after the last check.
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,frame));
		byte[] buf = rs232.rcvQueueElementAt(0);
		if (logit) logRcv(buf);
		rs232.rcvQueueRemoveElementAt(0);
		int len = frameLength(buf,0);
		// The first element must be exactly one frame, so a length field that does not match the
		// buffer, including extra trailing bytes, is -15; 02 82 02 12 34 03 passes with length 2+4
		// = 6.
		if (buf.length < 4 || buf[0] != STX || len != buf.length || buf[buf.length-1] != ETX)
			throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,frame,buf));
		return buf;
	}

	//------------------------------------------------------------------
	// pictures
	//------------------------------------------------------------------

	/**
	 * Picture of the camera's connectors and switches; null where the model has none.
	 */
	protected Ecap switchesEcap()
	{
		return null;
	}

	/**
	 * Text describing the camera's connectors; null where the model has none.
	 */
	protected MuiCanvas descriptionCanvas()
	{
		return null;
	}

	/**
	 * Outline of the sensor with the AOIs in it. With lefts the AOI lists give each AOI its own
	 * left and width, else all share aoiLeft and aoiWidth; with multiple the AOI lists are
	 * drawn (those enabled in aoiMap), else the single aoiLeft/aoiTop AOI.
	 */
	class AoiCanvas extends MuiCanvas
	{
		final boolean lefts, multiple;
		SiliconVideoClass15CLState shown;

		public AoiCanvas(SiliconVideoClass15CLState state, boolean lefts, boolean multiple)
		{
			super();
			this.lefts = lefts;
			this.multiple = multiple;
			shown = (SiliconVideoClass15CLState) state.clone();
			setSize(MuiStyle.intWidth,MuiStyle.intWidth*3/4);
		}

		public void update(SiliconVideoClass15CLState state)
		{
			shown = (SiliconVideoClass15CLState) state.clone();
			repaint();
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(MuiStyle.intWidth,MuiStyle.intWidth*3/4);
		}

		public void paint(Graphics g)
		{
			if (MuiAWT.isDisplayFrozen()) return;
			SiliconVideoClass15CLState s = shown;
			// Nothing is drawn until the sensor size is known.
			if (s == null || s.MAXWIDTH <= 0 || s.MAXHEIGHT <= 0)
				return;
			Dimension d = getSize();
			// One scale for both axes keeps the sensor's shape; a 200 by 150 canvas and a 2048 by
			// 1088 sensor give scale 198/2048, about 0.0967, and an outline of 198 by 105.
			double scale = Math.min((d.width-2)/(double)s.MAXWIDTH,(d.height-2)/(double)s.MAXHEIGHT);
			g.setColor(MuiStyle.foreColor);
			g.drawRect(0,0,(int)(s.MAXWIDTH*scale),(int)(s.MAXHEIGHT*scale));
			g.setColor(Color.green);
			if (!multiple)
			{
				// Each AOI is at least one pixel wide and high, so small ones stay visible.
				g.fillRect((int)(s.aoiLeft*scale),(int)(s.aoiTop*scale),Math.max(1,(int)(s.aoiWidth*scale)),Math.max(1,(int)(s.aoiHeight*scale)));
				return;
			}
			// AOIs whose aoiMap bit is clear are skipped.
			for (int i=0; i<s.aoiTops.length && i<s.aoiHeights.length; ++i)
			{
				if ((s.aoiMap&(1<<i)) == 0)
					continue;
				// Without lefts, every AOI is drawn at the shared aoiLeft and aoiWidth.
				int left = lefts && i < s.aoiLefts.length ? s.aoiLefts[i] : s.aoiLeft;
				int width = lefts && i < s.aoiWidths.length ? s.aoiWidths[i] : s.aoiWidth;
				g.fillRect((int)(left*scale),(int)(s.aoiTops[i]*scale),Math.max(1,(int)(width*scale)),Math.max(1,(int)(s.aoiHeights[i]*scale)));
			}
		}
	}

	/**
	 * Graph of the lookup table the state describes, input across, output up.
	 */
	class LutCanvas extends MuiCanvas
	{
		SiliconVideoClass15CLState shown;

		public LutCanvas(SiliconVideoClass15CLState state)
		{
			super();
			shown = (SiliconVideoClass15CLState) state.clone();
			setSize(MuiStyle.intWidth,MuiStyle.intWidth);
		}

		public void update(SiliconVideoClass15CLState state)
		{
			shown = (SiliconVideoClass15CLState) state.clone();
			repaint();
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(MuiStyle.intWidth,MuiStyle.intWidth);
		}

		public void paint(Graphics g)
		{
			if (MuiAWT.isDisplayFrozen()) return;
			Dimension d = getSize();
			int w = d.width-2, h = d.height-2;
			if (w <= 0 || h <= 0)
				return;
			g.setColor(MuiStyle.foreColor);
			g.drawRect(0,0,w,h);
			// One table entry per pixel column, w+1 in all, so the curve spans the box.
			short[] data = new short[w+1];
			if (!lutData(shown,data,data.length))
				return;
			g.setColor(Color.green);
			// Outputs 0..4095 map to rows h..0, so larger outputs are drawn higher; with h 100,
			// 4095 lands on row 0 and 2047 on row 51.
			for (int x=1; x<data.length; ++x)
				g.drawLine(x-1,h-data[x-1]*h/4095,x,h-data[x]*h/4095);
		}
	}
}
