/*
 * Builds the control panel for serial-controlled cameras whose model code starts with VM-, VH- or
 * VA-, and translates between its widgets, a VieworksVHState and the camera's short text commands.
 * The constructor reads the model code to set sensor limits and family flags, builds every input
 * bound to a state field, lays the inputs out on cards, and ends with showAndTell unless appFlags
 * contains NOSHOWANDTELL. At run time getMuiInput copies widget values into the state,
 * setStateConstraints clamps and couples them, setMuiDisable enables only the inputs that apply to
 * the current modes, and setMuiInput pushes the state back into the widgets. camUploadState sends
 * commands only for fields that differ from the previous state, or all applicable ones when there
 * is none. camDownloadState queries the camera to fill the state, and both branch on the same
 * family flags.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.OutputStream;

/**
 * Extends VieworksClass0Control; the inherited fields used here (pck_rs232parm, btn_camCommand,
 * btn_save, btn_load, txt_model, card, state and others) come from it, and this class adds the
 * model-specific inputs and the command mapping.
 */
class VieworksVHControl extends VieworksClass0Control {

	/**
	 * Flip keyed by boolean: false shows an empty panel and true shows the boxed exposure panel;
	 * setMuiDisable selects true on every card except Port.
	 */
	MuiFlip flp_panexp;
	
	/**
	 * Flip keyed by the trigger mode char: 'f' shows the free-run exposure input and 't' the
	 * triggered one, and every trigger mode other than 'f' selects 't'.
	 */
	MuiFlip      	flp_exp;
	/**
	 * Single gain input that is laid out, uploaded (sg) and downloaded (gg) only when isVAb is
	 * set.
	 */
	MuiNumInput  	ni_gain;
	MuiNumInput 	ni_strobeOffset;
	MuiNumInput 	ni_analogOffset0, ni_analogOffset1, ni_analogOffsetGang;
	MuiNumInput 	ni_analogGain0, ni_analogGain1, ni_analogGainGang;
	MuiNumInput 	ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
	MuiListInput 	lst_strobePolarity, lst_trigPolarity, lst_channelMode;
	MuiListInput 	lst_triggerMode, lst_triggerSource, lst_exposureSource;
	MuiListInput 	lst_readoutMode, lst_testImage, lst_dataBits, lst_strobe, lst_binning;
	MuiListInput 	lst_asyncReset, lst_defectCorrect, lst_flatFieldCorrect, lst_flatFieldIterations;
	MuiNumInput 	ni_flatFieldOffset,ni_blackLevel;
	MuiListInput	lst_lutSelect;
	MuiOnInput	    on_horzFlip, on_imageInvert;
	MuiOnInput		on_exposureControl;
	MuiNumInput		ni_freeExposure, ni_trigExposure;
	MuiNumInput		ni_gainOffset0, ni_gainOffset1, ni_gainOffset2;
	MuiListInput	lst_fanMode;
	MuiNumInput		ni_targetTemp;

	/**
	 * Per-model flags. The constructor sets at most one of these or of the VA flags below, because
	 * none of its model prefixes is a prefix of another.
	 */
	boolean isVM2=false, isVM4=false, isVM11=false, isVM16=false, isVHVGA=false, isVH2=false, isVH4=false, isVH11=false, isVH16=false;
	boolean isVA8M16= false ;
	boolean isVA29M5= false ;
	boolean isVA4M32= false ;
	boolean isVA2MW64= false ;
	boolean isVA2M68= false ;
	boolean isVA1M120= false;
	boolean isVA47   = false;
	/**
	 * Family flags: isVM and isVH for the VM- and VH- models, isVAa for every VA model except
	 * VA-47, and isVAb for VA-47 alone. Many layout and command choices branch on these rather
	 * than on the per-model flags.
	 */
	boolean isVM, isVH, isVAa,isVAb;
	/**
	 * Set when the model code ends with C; it forces even AOI left and top and rules out binning
	 * readout.
	 */
	boolean isColor;
	/**
	 * Top of the integer gain scale paired with MAXAGAIN when converting analog gain for the sag
	 * and gag commands; every model sets 899.
	 */
	int MAXAGAINDN=899;  	
	/**
	 * Top of the analog gain range in dB, used by the three gain inputs, the gang coupling and the
	 * conversions; 31.71 unless a VA model raises it to 32.1842.
	 */
	double MAXAGAIN=31.71;  	
	/**
	 * Becomes true the first time the ste command fails in camUploadState and is not cleared
	 * anywhere in this class; from then on VM and VH uploads follow each ste attempt with set.
	 */
	boolean steCommandException = false;
	
/**
 * Writes the state limits (MAXWIDTH, MAXHEIGHT, MINHEIGHT) and flags before any input is built,
 * because the AOI constraints read those limits and the free exposure minimum calls infoTvccd,
 * which reads the flags. A packed binning of 257 (1×1 under the packing rule) is changed to 514
 * for VH, VM and VA-a models, whose binning lists have no 257 item.
 */
public VieworksVHControl(
		MuiInputee inputee,
		VieworksVHState state,
		SerialControlParms rsparms,
		String manufCode,
		String modelCode,
		SerialControl serial,
		String version,
		int    appFlags)
{
	// Java runs this class's field initializers only after the super constructor returns, so the
	// flag and MAXAGAIN defaults above are in place only from here on.
	super(inputee, state, rsparms, manufCode, modelCode, serial, version, appFlags) ;

	// Each block pairs a model prefix with sensor width, height and minimum AOI height. A model
	// code matching no prefix leaves all flags false and the state limits as they were.
	if (modelCode.startsWith("VM-2")) {
		isVM2=true; isVM=true;
		state.MAXWIDTH=1600; state.MAXHEIGHT=1200; state.MINHEIGHT= 150;
    	MAXAGAINDN=899;
	}	
	if (modelCode.startsWith("VM-4")) {
		isVM4=true; isVM=true;		
		state.MAXWIDTH=2048; state.MAXHEIGHT=2048; state.MINHEIGHT= 256;
    	MAXAGAINDN=899;
	}	
	if (modelCode.startsWith("VM-11")) {
		isVM11=true ; isVM=true;
		state.MAXWIDTH=4008; state.MAXHEIGHT=2672; state.MINHEIGHT= 334;
    	MAXAGAINDN=899;
	}	
	if (modelCode.startsWith("VM-16")) {
		isVM16=true ; isVM=true;
		state.MAXWIDTH=4872; state.MAXHEIGHT=3248; state.MINHEIGHT= 406;
    	MAXAGAINDN=899;
	}
	if (modelCode.startsWith("VH-VGA")) {
		isVHVGA=true; isVH=true;		
		state.MAXWIDTH=640; state.MAXHEIGHT=480; state.MINHEIGHT= 60; 
    	MAXAGAINDN=899;
	}
	if (modelCode.startsWith("VH-2")) {
		isVH2=true; isVH=true;
		state.MAXWIDTH=1600; state.MAXHEIGHT=1200; state.MINHEIGHT= 150; 
    	MAXAGAINDN=899;
	}	
	if (modelCode.startsWith("VH-4")) {
		isVH4=true; isVH=true;
		state.MAXWIDTH=2048; state.MAXHEIGHT=2048; state.MINHEIGHT= 256;
    	MAXAGAINDN=899;
	}	
	if (modelCode.startsWith("VH-11")) {
		isVH11=true ; isVH=true;
		state.MAXWIDTH=4008; state.MAXHEIGHT=2672; state.MINHEIGHT= 334;
    	MAXAGAINDN=899;
	}	
	if (modelCode.startsWith("VH-16")) {
		isVH16=true ; isVH=true;
		state.MAXWIDTH=4872; state.MAXHEIGHT=3248; state.MINHEIGHT= 406;
    	MAXAGAINDN=899;
	}
	// VA models other than VA-47 set isVAa and raise MAXAGAIN to 32.1842.
	if (modelCode.startsWith("VA-1M120")) {
		isVA1M120=true ; isVAa=true;
		state.MAXWIDTH=1024; state.MAXHEIGHT=1024; state.MINHEIGHT= 120;
    	MAXAGAINDN=899; MAXAGAIN=32.1842;
	}
	if (modelCode.startsWith("VA-2M68")) {
		isVA2M68=true ; isVAa=true;
		state.MAXWIDTH=1600; state.MAXHEIGHT=1200; state.MINHEIGHT= 150;
    	MAXAGAINDN=899; MAXAGAIN=32.1842;
	}
	if (modelCode.startsWith("VA-2MW64")) {
		isVA2MW64=true ; isVAa=true;
		state.MAXWIDTH=1920; state.MAXHEIGHT=1080; state.MINHEIGHT= 135;
    	MAXAGAINDN=899; MAXAGAIN=32.1842;
	}
	if (modelCode.startsWith("VA-4M32")) {
		isVA4M32=true ; isVAa=true;
		state.MAXWIDTH=2336; state.MAXHEIGHT=1752; state.MINHEIGHT= 200;
    	MAXAGAINDN=899; MAXAGAIN=32.1842;
	}
	if (modelCode.startsWith("VA-8M16")) {
		isVA8M16=true ; isVAa=true;
		state.MAXWIDTH=3296; state.MAXHEIGHT=2472; state.MINHEIGHT= 300;
    	MAXAGAINDN=899; MAXAGAIN=32.1842;
	}
	if (modelCode.startsWith("VA-29M5")) {
		isVA29M5=true ; isVAa=true;  
		state.MAXWIDTH=6576; state.MAXHEIGHT=4384; state.MINHEIGHT= 300;
    	MAXAGAINDN=899; MAXAGAIN=32.1842;
	}
	// VA-47 is the only model that sets isVAb; infoTvccd has no entry for it, so its tvccd stays
	// 0.0.
	if (modelCode.startsWith("VA-47")) {
		isVA47=true ; isVAb=true;    
		state.MAXWIDTH=8856; state.MAXHEIGHT=5280; state.MINHEIGHT= 300;
    	MAXAGAINDN=899; MAXAGAIN=32.1842;
	}

	// binning is packed as (horizontal << 8) + vertical
	if ((isVH | isVM | isVAa) && state.binning==257)
		{state.binning=514;}

	// For color models, readout 98 ('b', binning) is replaced by 110 ('n', normal), and &=~1
	// clears bit 0 so AOI left and top become even, e.g. 101 becomes 100.
	if (modelCode.endsWith("C")) {
		  isColor=true;
		  if (state.readoutMode==98){ state.readoutMode=110; } //binning not allowed
		  state.aoiLeft&=~1;  state.aoiTop&=~1;//must be even
	  }
	  else {isColor=false;}

	// VA-47 talks at 115200 baud and the other models at 19200; the remaining fields are the same
	// for all models before being handed to pck_rs232parm.
	if (isVAb) { rsparms.baud=115200; } 
 	else   { rsparms.baud=19200; }
	rsparms.bits=8;
	rsparms.parity=110;
	rsparms.stopbits=10;
	rsparms.flow = 0; 
	pck_rs232parm.setParms(rsparms);

	// clas is passed with the text to every label, tip and unit call below.
	final MoiFrases clas=new MoiFrases(getClass());		          
	final String tip_camera      = "Identification, as reported by the camera.";
	final String tip_status      = "Status, as reported by the camera.";
	final String tip_vendor      = "See the Vieworks camera's manual for more "
					+ "information."; 
	
final String tip_controlmode      = "Adjustment of the camera's operating mode.";	

	// Each list follows one pattern: bound to a RefIntVar seeded from its state field, filled with
	// label and value pairs, then fixVar and setTip. The values are what camUploadState switches
	// on, so changing one here means changing the upload and download mapping too.
	lst_triggerMode = new MuiListInput(
			this,
			new RefIntVar(state.triggerMode), 
			clas, "Trigger Mode", MuiStyle.intWidth, true, 0			
	);
	lst_triggerMode.addItem(clas,"Free-Run", 'f');
	// VA-47 offers only Free-Run and Standard. The other models add Fast and Dual, and VH and VA-a
	// models also add Overlap; camUploadState sends these as stm 0 to 4.
	if ( isVAb )lst_triggerMode.addItem(clas,"Standard", IntX.CC('t','s'));
	else {
		lst_triggerMode.addItem(clas,"Standard", IntX.CC('t','s'));
		lst_triggerMode.addItem(clas,"Fast", IntX.CC('t','f'));
		lst_triggerMode.addItem(clas,"Dual", IntX.CC('t','2'));
		if (isVH || isVAa) lst_triggerMode.addItem(clas,"Overlap", IntX.CC('t','o'));
	}
	lst_triggerMode.fixVar();
	lst_triggerMode.setTip(clas, tip_controlmode + "  " + tip_vendor);
	
	lst_triggerSource = new MuiListInput(
			this,
			new RefIntVar(state.triggerSource), 
			clas, "Trigger Source", MuiStyle.intWidth, true, 0
	);
	lst_triggerSource.addItem(clas,"CameraLink CC1", 'c');
	lst_triggerSource.addItem(clas,"External"  , 'x');
	lst_triggerSource.fixVar();
	lst_triggerSource.setTip(clas, tip_controlmode + "  " + tip_vendor);

	lst_exposureSource = new MuiListInput(
			this,
			new RefIntVar(state.exposureSource), 
			clas, "Exposure Source", MuiStyle.intWidth, true, 0
	);
	lst_exposureSource.addItem(clas,"Programmed", 'p');
	lst_exposureSource.addItem(clas,"Pulse Width"  , 'w');
	lst_exposureSource.fixVar();
	lst_exposureSource.setTip(clas, tip_controlmode + "  " + tip_vendor);

	lst_channelMode = new MuiListInput(
			this,
			new RefIntVar(state.channelMode), 
			clas, "Channel Mode", MuiStyle.intWidth, true, 0
	);
	// VA-47 gets no channel items at all, and camUploadState never sends scm for it. VA-a models
	// add a 4-channel item, which setStateConstraints handles by centring an even AOI height.
	if ( !isVAb ) {
		if (isVAa) {
			lst_channelMode.addItem(clas,"1 Channel",  1);
			lst_channelMode.addItem(clas,"2 Channel",  2);
			lst_channelMode.addItem(clas,"4 Channel",   4);
		} else {
			lst_channelMode.addItem(clas,"Single",  1);
			lst_channelMode.addItem(clas,"Dual",   2);
		}
	}        
	lst_channelMode.fixVar();
	lst_channelMode.setTip(clas, tip_controlmode + "  " + tip_vendor);

	lst_readoutMode = new MuiListInput(
			this,
			new RefIntVar(state.readoutMode), 
			clas, "Readout Mode", MuiStyle.intWidth, true, 0
	);
	lst_readoutMode.addItem(clas,"Normal", 'n');
	lst_readoutMode.addItem(clas,"AOI", 'a');
	lst_readoutMode.addItem(clas,"Binning", 'b');
	lst_readoutMode.fixVar();
	lst_readoutMode.setTip(clas, tip_controlmode + "  " + tip_vendor);

	lst_testImage = new MuiListInput(
			this,
			new RefIntVar(state.testImage), 
			clas, "Test Image", MuiStyle.intWidth, true, 0
	);
	lst_testImage.addItem(clas,"Off",        0);
	lst_testImage.addItem(clas,"Horizontal", 1);
	lst_testImage.addItem(clas,"Diagonal",   2);
	lst_testImage.addItem(clas,"Moving",     3);
	lst_testImage.fixVar();
	lst_testImage.setTip(clas, tip_controlmode + "  " + tip_vendor);

	lst_dataBits = new MuiListInput(
			this,
			new RefIntVar(state.dataBits), 
			clas, "Data Bits", MuiStyle.intWidth, true, 0
	);
	lst_dataBits.addItem(clas,"8",  8);
	lst_dataBits.addItem(clas,"10", 10);
	lst_dataBits.addItem(clas,"12", 12);
	lst_dataBits.fixVar();
	lst_dataBits.setTip(clas, tip_controlmode + "  " + tip_vendor);

	on_horzFlip = new MuiOnInput(
			this,
			new RefIntVar(state.horzFlip), 
			-1, 1,
			clas, "Horizontal Flip", true, true, '0'
	);
	on_horzFlip.setTip(clas, tip_controlmode + "  " + tip_vendor);

	on_imageInvert = new MuiOnInput(
			this,
			new RefIntVar(state.imageInvert), 
			-1, 1,
			clas, "Image Invert", true, true, '0'
	);
	on_imageInvert.setTip(clas, tip_controlmode + "  " + tip_vendor);
	
	// Strobe offset minimum is 0 on VA-a models and 10 on the others; the maximum is 10000 for
	// both.
	ni_strobeOffset = new MuiNumInput(
			this,
			clas, "Strobe Offset", null,
			new RefDblVar(state.strobeOffset),
			new MoiConstraintDblTime(isVAa?0.0:10, 10000),
			new MoiStrDblTime('f', 1, MuiStyle.intWidth, 3, 1, 1),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984
		);
	ni_strobeOffset.setTip(clas, tip_controlmode + "  " + tip_vendor);
	
	lst_strobePolarity = new MuiListInput(
			this,
			new RefIntVar(state.strobePolarity), 
			clas, "Strobe Polarity", MuiStyle.intWidth, true, 0			
	);
	// Both polarity lists store the raw number sent with ssp or stp, but on VA-a models 0 is
	// labelled Active High in both lists, the reverse of the other models, so labels and values
	// must be edited together.
	if (isVAa) {
	    lst_strobePolarity.addItem(clas,"Active High", 0);
		lst_strobePolarity.addItem(clas,"Active Low",  1);
	} else {
		lst_strobePolarity.addItem(clas,"Active Low", 0); 
		lst_strobePolarity.addItem(clas,"Active High",  1);
	}
	lst_strobePolarity.fixVar();
	lst_strobePolarity.setTip(clas, tip_controlmode + "  " + tip_vendor);
		
	lst_trigPolarity = new MuiListInput(
			this,
			new RefIntVar(state.trigPolarity), 
			clas, "Trigger Polarity", MuiStyle.intWidth, true, 0
	);
	if (isVAa) {
		lst_trigPolarity.addItem(clas,"Active Low", 1);
		lst_trigPolarity.addItem(clas,"Active High", 0);
	}
	else {
		lst_trigPolarity.addItem(clas,"Active Low", 0);
		lst_trigPolarity.addItem(clas,"Active High", 1);	
	}
	lst_trigPolarity.fixVar();
	lst_trigPolarity.setTip(clas, tip_controlmode + "  " + tip_vendor);	

	lst_strobe = new MuiListInput(
			this,
			new RefIntVar(state.strobe), 
			clas, "Strobe", MuiStyle.intWidth, true, 0			
	);
	lst_strobe.addItem(clas,"Disabled",  0);
	lst_strobe.addItem(clas,"Enabled",  1);
	lst_strobe.fixVar();
	lst_strobe.setTip(clas, tip_controlmode + "  " + tip_vendor);

	ni_analogOffset0 = new MuiNumInput(
			this,
			clas, "Analog Offset 1", null,
			new RefIntVar(state.analogOffset[0]),
			new MoiConstraintLong(0, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984
		);
	ni_analogOffset1 = new MuiNumInput(
			this,
			clas, "Analog Offset 2", null,
			new RefIntVar(state.analogOffset[1]),
			new MoiConstraintLong(0, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984
		);
	// The gang input sits beside the two per-channel offsets and is coupled to them in
	// setStateConstraints. VA-a layouts show only this input, hence the shorter label.
	ni_analogOffsetGang = new MuiNumInput(
			this,
			clas, isVAa?"Analog Offset":"Analog Offset Ganged", null,
			new RefIntVar(state.analogOffsetGang),
			new MoiConstraintLong(0, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -732889088
	);
	ni_analogOffset0.setTip(clas, tip_controlmode + "  " + tip_vendor);	
	ni_analogOffset1.setTip(clas, tip_controlmode + "  " + tip_vendor);
	if (isVAa) ni_analogOffsetGang.setTip(clas, tip_controlmode + "  " + tip_vendor);	
	else ni_analogOffsetGang.setTip(clas, "Provides convenient adjustment of the camera's Offset "
			+ "1 and Offset 2 controls at the same time and by the same amount."
	);
	
	// Gain inputs are limited to 0..MAXAGAIN dB, which is why MAXAGAIN has to be set per model
	// before this point.
	ni_analogGain0 = new MuiNumInput(
		this,
		clas, "Analog Gain 1", null,
		new RefDblVar(state.analogGain[0]),
		new MoiConstraintDbl(0, MAXAGAIN),
		new MoiStrDbl('f', 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984
	);
	
	ni_analogGain1 = new MuiNumInput(
		this,
		clas, "Analog Gain 2", null,
		new RefDblVar(state.analogGain[1]),
		new MoiConstraintDbl(0, MAXAGAIN),
		new MoiStrDbl('f', 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984
	);
	ni_analogGainGang = new MuiNumInput(
			this,
			clas, isVAa?"Analog Gain":"Analog Gain Ganged", null,
			new RefDblVar(state.analogGainGang),
			new MoiConstraintDbl(0, MAXAGAIN),
			new MoiStrDbl('f', 1, MuiStyle.intWidth),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088
	);	
	ni_analogGain0.setTip(clas, tip_controlmode + "  " + tip_vendor);	
	ni_analogGain1.setTip(clas, tip_controlmode + "  " + tip_vendor);
	if (isVAa) ni_analogGainGang.setTip(clas, tip_controlmode + "  " + tip_vendor);	
	else ni_analogGainGang.setTip(clas, "Provides convenient adjustment of the camera's Gain "
			+ "1 and Gain 2 controls at the same time and by the same amount."
	);	

	ni_analogGain0.setUnits(clas, "dB");
	ni_analogGain1.setUnits(clas, "dB");
	ni_analogGainGang.setUnits(clas, "dB");

	// Binning values use the packing (h << 8) + v, e.g. 4×4 is (4 << 8) + 4 = 1028.
	lst_binning = new MuiListInput(
			this,
			new RefIntVar(state.binning), 
			clas, "Binning", MuiStyle.intWidth, true, 0			
	);
	// Only VA-47 gets a Disabled item, stored as 257, which is 1×1 under the packing.
	if (isVAb)lst_binning.addItem(clas,"Disabled", 257);
	lst_binning.addItem(clas,"2\u00d72", 514); //u00d7 - Multiplication Sign
	lst_binning.addItem(clas,"4\u00d74", 1028);
	// The VA-47 loop doubles h and v through 2 and 4, adding 514, 516, 1026 and 1028. VA-a models
	// instead add 8×8 (2056), and VH and VM models stop at 4×4.
	if ( isVAb){
		for(int h=2; h<=4; h=h<<1) for(int v=2; v<=4; v=v<<1)
			lst_binning.addItem(clas,h+"\u00d7"+v, (h << 8) + v);
	} else if (isVAa) lst_binning.addItem(clas,"8\u00d78", 2056);
	lst_binning.fixVar();
	lst_binning.setTip(clas, tip_controlmode + "  " + tip_vendor);

	on_exposureControl = new MuiOnInput(
			this,
			new RefIntVar(state.exposureControl), 
			-1, 1,
			clas, "Exposure Control", true, true, '0'
	);
	on_exposureControl.setTip(clas, tip_controlmode + "  " + tip_vendor);

	// Free-run exposure minimum is 0.01 for VA models and tvccd/1000 for the others, e.g. VM-2
	// gives 97/1000 = 0.097; the maximum is 7000 for both. The | binds tighter than ?:, so the
	// condition is isVAa|isVAb as a whole.
	ni_freeExposure = new MuiNumInput(
	        this,
	        clas, "Exposure", null,
	        new RefDblVar(state.freeExposure),
	        new MoiConstraintDblTime(isVAa|isVAb?0.01:infoTvccd(state)/1000, 7000, 'g'),
	        new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2),
	        new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088
	);
	ni_freeExposure.setTip(clas, tip_controlmode + "  " + tip_vendor);
	
	// Triggered exposure carries the same label as the free-run input, and flp_exp shows only one
	// of them at a time; its maximum is 7000 for VA models and 2000 for VM and VH.
	ni_trigExposure = new MuiNumInput(
	        this,
	        clas, "Exposure", "Triggered Exposure",
	        new RefDblVar(state.trigExposure),
	        new MoiConstraintDblTime(0.01, (isVAa|isVAb?7000:2000), 'g'), 
	        new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2),
	        new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088
	);
	ni_trigExposure.setTip(clas, tip_controlmode + "  " + tip_vendor);

	// For color models left and top step by 2 under an even-only constraint whose top is
	// MAXWIDTH-2 or MAXHEIGHT-2. Otherwise any value up to one less than the sensor size is
	// allowed.
	ni_aoiLeft = new MuiNumInput(
			this,
			clas, "AOI Left", null,
			new RefIntVar(state.aoiLeft),
			(isColor?
				new MoiConstraintLongMod(0L, state.MAXWIDTH-2, 2L):
				new MoiConstraintLong(0, state.MAXWIDTH-1)	
			),
			new MoiStrLong(10),
			new MoiIncDecLong((isColor?2:1)), MuiStyle.intWidth, -1069481984
		);

	// Width and height constraints only check the value against the sensor size; the sum with left
	// or top is clamped later in setStateConstraints.
	ni_aoiWidth = new MuiNumInput(
	    	this,
		    clas, "AOI Width", null,
		    new RefIntVar(state.aoiWidth),
		    new MoiConstraintLong(1, state.MAXWIDTH),
		    new MoiStrLong(10),
		    new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984
	);
	        
    ni_aoiTop = new MuiNumInput(
		this,
		clas, "AOI Top", null,
		new RefIntVar(state.aoiTop),
		(isColor?
			new MoiConstraintLongMod(0L, state.MAXHEIGHT-2, 2L):
			new MoiConstraintLong(0, state.MAXHEIGHT-1)
		),
		new MoiStrLong(10),
		new MoiIncDecLong((isColor?2:1)), MuiStyle.intWidth, -1069481984
	);
	
	// Height cannot go below MINHEIGHT, which the constructor set per model, e.g. 150 for VM-2.
	ni_aoiHeight = new MuiNumInput(
    	this,
	    clas, "AOI Height", null,
	    new RefIntVar(state.aoiHeight),
	    new MoiConstraintLong(state.MINHEIGHT, state.MAXHEIGHT),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984
	);
	    
	ni_aoiLeft.setTip(clas, tip_controlmode + "  " + tip_vendor);	
	ni_aoiTop.setTip(clas, tip_controlmode + "  " + tip_vendor);	
	ni_aoiWidth.setTip(clas, tip_controlmode + "  " + tip_vendor);	
	ni_aoiHeight.setTip(clas, tip_controlmode + "  " + tip_vendor);	
	    
	lst_asyncReset = new MuiListInput(
	    this,
	    new RefIntVar(state.asyncReset), 
	    clas, "Async Reset", MuiStyle.intWidth, true, 0
	);
	lst_asyncReset.addItem(clas,"Disabled", 0);
	lst_asyncReset.addItem(clas,"Enabled",  1);
	lst_asyncReset.fixVar();
	lst_asyncReset.setTip(clas, tip_controlmode + "  " + tip_vendor);

	lst_defectCorrect = new MuiListInput(
	    this,
	    new RefIntVar(state.defectCorrect), 
	    clas, "Defect Correction", MuiStyle.intWidth, true, 0
	);
	lst_defectCorrect.addItem(clas,"Disabled", 0);
	lst_defectCorrect.addItem(clas,"Enabled",  1);
	lst_defectCorrect.fixVar();
	lst_defectCorrect.setTip(clas, tip_controlmode + "  " + tip_vendor);

	lst_flatFieldCorrect = new MuiListInput(
	    this,
    	new RefIntVar(state.flatFieldCorrect), 
	    clas, "Flat Field Correction", MuiStyle.intWidth, true, 0
	);
	lst_flatFieldCorrect.addItem(clas,"Disabled", 0);
	lst_flatFieldCorrect.addItem(clas,"Enabled",  1);
	lst_flatFieldCorrect.fixVar();
	lst_flatFieldCorrect.setTip(clas, tip_controlmode + "  " + tip_vendor);

	lst_lutSelect = new MuiListInput(
	    this,
	    new RefIntVar(state.lutSelect), 
	    clas, "LUT Selection", MuiStyle.intWidth, true, 0
	);
	lst_lutSelect.addItem(clas, "Disabled", 0);
	lst_lutSelect.addItem(clas, "LUT 1", 1);
	lst_lutSelect.addItem(clas, "LUT 2", 2);
	lst_lutSelect.fixVar();
	lst_lutSelect.setTip(clas, tip_controlmode + "  " + tip_vendor);

	ni_flatFieldOffset = new MuiNumInput(
	    	this,
		    clas, "Flat Field Offset", null,
		    new RefIntVar(state.flatFieldOffset),
		    new MoiConstraintLong(0, 4095),
		    new MoiStrLong(10),
		    new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984
	);
	ni_flatFieldOffset.setTip(clas, tip_controlmode + "  " + tip_vendor);
	
	lst_flatFieldIterations = new MuiListInput(
	    this,
	    new RefIntVar(state.flatFieldIterations), 
	    clas, "Flat Field Iterations", MuiStyle.intWidth, true, 0
	);
	lst_flatFieldIterations.addItem(clas, "1 Frame",  0);
	lst_flatFieldIterations.addItem(clas, "2 Frames", 1);
	lst_flatFieldIterations.addItem(clas, "4 Frames", 2);
	lst_flatFieldIterations.addItem(clas, "8 Frames", 3);
	lst_flatFieldIterations.addItem(clas, "16 Frames", 4);
	lst_flatFieldIterations.fixVar();
	lst_flatFieldIterations.setTip(clas, tip_controlmode + "  " + tip_vendor);
	
	// The first argument matches the code values camCommand handles: 0 sends gfd, 1 sfd, 2 lfd and
	// 3 ago.
	btn_camCommand[0] = new CamCommandButton(0, this, clas, "Generate Flat Field Data", 
		MuiStyle.intWidth, 32832
	);
	btn_camCommand[1] = new CamCommandButton(1, this, clas, "Save Flat Field Data",
		MuiStyle.intWidth, 32832
	);
	btn_camCommand[2] = new CamCommandButton(2, this, clas, "Load Flat Field Data",
		MuiStyle.intWidth, 32832
	);
	btn_camCommand[0].setTip(clas, tip_controlmode + "  " + tip_vendor);
	btn_camCommand[1].setTip(clas, tip_controlmode + "  " + tip_vendor);
	btn_camCommand[2].setTip(clas, tip_controlmode + "  " + tip_vendor);

	// Code 3 is laid out only for VA-a models, beside the three gain offset inputs below.
	btn_camCommand[3] = new CamCommandButton(3, this, clas, "Generate Gain Offsets",
		MuiStyle.intWidth, 32832
	);
	btn_camCommand[3].setTip(clas, tip_controlmode + "  " + tip_vendor);
		
	// Gain offsets range from -20 to 20 and are sent as sgo 2, 3 and 4, on VA-a models only.
	ni_gainOffset0 = new MuiNumInput(
			this,
		    clas, "Gain Offset R-T", null,
		    new RefIntVar(state.gainOffset0),
		    new MoiConstraintLong(-20, 20),
		    new MoiStrLong(10),
		    new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984
	);
	ni_gainOffset1 = new MuiNumInput(
			this,
		    clas, "Gain Offset L-B", null,
		    new RefIntVar(state.gainOffset1),
		    new MoiConstraintLong(-20, 20),
		    new MoiStrLong(10),
		    new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984
	);
	ni_gainOffset2 = new MuiNumInput(
			this,
		    clas, "Gain Offset R-B", null,
		    new RefIntVar(state.gainOffset2),
		    new MoiConstraintLong(-20, 20),
		    new MoiStrLong(10),
		    new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984
	);
	ni_gainOffset0.setTip(clas, tip_controlmode + "  " + tip_vendor);	
	ni_gainOffset1.setTip(clas, tip_controlmode + "  " + tip_vendor);
	ni_gainOffset2.setTip(clas, tip_controlmode + "  " + tip_vendor);
	
	lst_fanMode = new MuiListInput(
			this,
			new RefIntVar(state.fanMode), 
			clas, "Fan Mode", MuiStyle.intWidth, true, 0
	);
	lst_fanMode.addItem(clas,"Off",     0);
	lst_fanMode.addItem(clas,"On",   1);
	lst_fanMode.addItem(clas,"Auto",  2);
	lst_fanMode.fixVar();
	lst_fanMode.setTip(clas, tip_controlmode + "  " + tip_vendor);
	
	ni_targetTemp = new MuiNumInput(
		this,
	    clas, "Target Temp", null,
	    new RefDblVar(state.targetTemp),
	    new MoiConstraintDbl(-10, 80),
	    new MoiStrDblTemp(3, MuiStyle.intWidth, 1, 1),
	    new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984
	);
	ni_targetTemp.setTip(clas, tip_controlmode + "  " + tip_vendor);	
	
	// Black level, like ni_gain, is laid out, uploaded (sbl) and downloaded (gbl) only for VA-47.
	ni_blackLevel = new MuiNumInput(
		this,
	    clas, "Black Level", null,
	    new RefIntVar(state.blackLevel),
	    new MoiConstraintLong(0, 256),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1), MuiStyle.intWidth, -732889088
	);
	ni_blackLevel.setTip(clas, tip_controlmode + "  " + tip_vendor);
	
	ni_gain = new MuiNumInput(
		this,
	    clas, "Gain", null,
	    new RefDblVar(state.gain),
	    new MoiConstraintDbl(1.0, 16.0),
	    new MoiStrDbl('f', 1, MuiStyle.intWidth),
	    new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088        
	);
	
	ni_gain.setTip(clas, tip_controlmode + "  " + tip_vendor);
	
	// The reset button is placed on the EEPROM card only for VA models.
	btn_reset = new MuiButton(
		this,
	    clas, "Reset Camera",  0, 0x40
	);
	btn_reset.setTip(clas, tip_controlmode + "  " + tip_vendor);		

	getMuiInput(null);
	// A null source makes setStateConstraints recompute both gang values from the channels and run
	// every AOI clamp, not only the one tied to a changed control.
	setStateConstraints(null, state);
	setMuiConstraints(null, state);
	
	MuiPanel pan_Port = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd (pan_Port, 0,-1, 1, 1,  GridBagConstraints.EAST, 
  	    pck_rs232parm
  	);	    
	AwtX.gridBagAdd (pan_Port, 0,-1, 1, 1,  GridBagConstraints.EAST, 
	  	   lst_ctrlmode
	);
	AwtX.gridBagAdd(pan_Port, 0,-1, 1, 1, GridBagConstraints.EAST, 
		lst_logging,
	    MuiStyle.getScaledVerticalInsets(50)
	);
	AwtX.gridBagAdd(pan_Port, 0,-1, 1, 1, GridBagConstraints.EAST, 
		btn_exportCommands,
		MuiStyle.getScaledVerticalInsets(25)
	);
		
	MuiPanel pan_exp = new MuiPanel(new GridBagLayout());
	MuiPanel pan_free = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd (pan_free, 0,-1, 2, 1, GridBagConstraints.EAST,
	    ni_freeExposure
	);
	AwtX.gridBagAdd (pan_free, 0,-1, 2, 1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
	    ni_freeExposure.getScrollPot()
	);
	MuiPanel pan_trig = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd (pan_trig, 0,-1, 2, 1, GridBagConstraints.EAST,
		    ni_trigExposure
    );
	AwtX.gridBagAdd (pan_trig, 0,-1, 2, 1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
				ni_trigExposure.getScrollPot()
    );	
	// flp_exp pages are keyed 'f' and 't', so setMuiConstraints and showAndTell can pick the page
	// straight from triggerMode.
	flp_exp = new MuiFlip();
	flp_exp.addFlip('f', pan_free);
	flp_exp.addFlip('t', pan_trig);
	AwtX.gridBagAdd (pan_exp, 0,-1, 1, 1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
		flp_exp
	);
	
	MuiPanel pan_gain = new MuiPanel(new GridBagLayout());	
	// VA-47 gets gain and black level here. The other families get offsets and gains, with the
	// per-channel inputs only for VH and VM, and the gain offset inputs and button only for VA-a.
	if (isVAb) {
		AwtX.gridBagAdd (pan_gain, 0,-1, 2, 1, GridBagConstraints.EAST,
		    ni_gain
		);
		AwtX.gridBagAdd (pan_gain,0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			    ni_gain.getScrollPot()
		);
		AwtX.gridBagAdd (pan_gain, 0,-1, 2, 1, GridBagConstraints.EAST,
			    ni_blackLevel
		);
		AwtX.gridBagAdd (pan_gain,0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			    ni_blackLevel.getScrollPot()
		);
	} else {
		if (isVH || isVM) {
			AwtX.gridBagAdd (pan_gain, 0,-1, 2, 1, GridBagConstraints.EAST,
			  	ni_analogOffset0
			);
			AwtX.gridBagAdd (pan_gain, 0,-1, 2, 1, GridBagConstraints.EAST,
			    ni_analogOffset1
			);
		}
		AwtX.gridBagAdd (pan_gain, 0,-1, 2, 1, GridBagConstraints.EAST,  
			  ni_analogOffsetGang
		);
		AwtX.gridBagAdd (pan_gain,0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_analogOffsetGang.getScrollPot()
		);
		
		if (isVH || isVM) {
			AwtX.gridBagAdd (pan_gain, 0,-1, 2, 1, GridBagConstraints.EAST,
			    ni_analogGain0
			);
			AwtX.gridBagAdd (pan_gain, 0, -1, 2, 1, GridBagConstraints.EAST,
			    ni_analogGain1
			);
		}
		AwtX.gridBagAdd (pan_gain,0, -1, 2, 1, GridBagConstraints.EAST,
		    ni_analogGainGang
		);
		AwtX.gridBagAdd (pan_gain,0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			    ni_analogGainGang.getScrollPot()
		);
		if (isVAa){
			AwtX.gridBagAdd (pan_gain,0, -1, 2, 1,  GridBagConstraints.EAST, 
		    	ni_gainOffset0
			);	
			AwtX.gridBagAdd (pan_gain,0, -1, 2, 1,  GridBagConstraints.EAST, 
		    	ni_gainOffset1
			);	
			AwtX.gridBagAdd (pan_gain,0, -1, 2, 1,  GridBagConstraints.EAST, 
		    	ni_gainOffset2
			);	
			AwtX.gridBagAdd (pan_gain, 0,-1, 2, 1,  GridBagConstraints.EAST, 
					btn_camCommand[3]
			);
		}
	}
	
	MuiPanel info_down = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd (info_down, 0,-1, 1, 1,  GridBagConstraints.EAST,
			txt_model
	);	    
	AwtX.gridBagAdd (info_down, 0,-1, 1, 1,  GridBagConstraints.EAST,
		txt_mcuVersion
	);		   
	AwtX.gridBagAdd (info_down, 0,-1, 1, 1,  GridBagConstraints.EAST,
		txt_fpgaVersion
	);	    
	AwtX.gridBagAdd (info_down, 0,-1, 1, 1,  GridBagConstraints.EAST,
		txt_serialNo
	);
	// The temperature readout is left off for VA-47, which shows ni_temp2 on its cooler card
	// instead.
	if ( !isVAb ) AwtX.gridBagAdd (info_down, 0,-1, 1, 1,  GridBagConstraints.EAST,
			ni_temp
	);		
	AwtX.gridBagAdd (info_down, 0,-1, 1, 1,  GridBagConstraints.EAST,
		btn_camUpdateID, 
		MuiStyle.getScaledVerticalInsets()
	);

	MuiPanel pan_trigger = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd (pan_trigger, 0,-1, 1, 1,  GridBagConstraints.EAST,
			lst_triggerMode
	);	    
	AwtX.gridBagAdd (pan_trigger, 0,-1, 1, 1,  GridBagConstraints.EAST,
			lst_triggerSource
	);
	AwtX.gridBagAdd (pan_trigger, 0,-1, 1, 1,  GridBagConstraints.EAST,
			lst_trigPolarity
	);	    
	AwtX.gridBagAdd (pan_trigger, 0,-1, 1, 1,  GridBagConstraints.EAST,
			lst_exposureSource
	);
	// Async reset appears only for the nine VM and VH models, the same set that camUploadState and
	// camDownloadState test before sar and gar.
	if (isVM2||isVM4||isVM11||isVM16||isVHVGA||isVH2||isVH4||isVH11||isVH16)
	AwtX.gridBagAdd (pan_trigger, 0,-1, 1, 1,  GridBagConstraints.EAST,
			lst_asyncReset
	);
	// Strobe controls, channel mode, readout mode, image invert, LUT selection and the flat field
	// iteration and offset inputs are shown only for VH, VM and VA-a models.
	if (isVH|isVM|isVAa) {
		AwtX.gridBagAdd(pan_trigger, 0,-1, 1, 1,GridBagConstraints.EAST,
				lst_strobe
		);
		AwtX.gridBagAdd(pan_trigger, 0,-1, 1, 1, GridBagConstraints.EAST,
				lst_strobePolarity
		);
		AwtX.gridBagAdd(pan_trigger, 0,-1, 1, 1, GridBagConstraints.EAST,
				ni_strobeOffset
		);
	}
		
	MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
	
	if (isVH|isVM|isVAa)
	AwtX.gridBagAdd (pan_aoi, 0,-1, 1, 1,  GridBagConstraints.EAST,
	  	lst_channelMode
	);
	AwtX.gridBagAdd (pan_aoi, 0,-1, 2, 1,  GridBagConstraints.EAST,
		lst_dataBits
	);
	if (isVH|isVM|isVAa)
	AwtX.gridBagAdd (pan_aoi, 0,-1, 2, 1,  GridBagConstraints.EAST,
		lst_readoutMode
	);
	AwtX.gridBagAdd (pan_aoi, 0,-1, 2, 1,  GridBagConstraints.EAST,
		lst_binning
	);
	AwtX.gridBagAdd (pan_aoi, 0,-1, 2, 1,  GridBagConstraints.EAST,
	   	ni_aoiLeft
	);  	
	AwtX.gridBagAdd (pan_aoi, 0,-1, 2, 1,  GridBagConstraints.EAST,
		ni_aoiTop
	);
	AwtX.gridBagAdd (pan_aoi, 0,-1, 2, 1,  GridBagConstraints.EAST,
		ni_aoiWidth
	);
   	AwtX.gridBagAdd (pan_aoi, 0,-1, 2, 1,  GridBagConstraints.EAST,
		ni_aoiHeight
   	);
	MuiPanel pan_proc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd (pan_proc, 0,-1, 2, 1,  GridBagConstraints.EAST,
		on_horzFlip
	);
	if (isVH|isVM|isVAa)
  	AwtX.gridBagAdd (pan_proc, 0,-1, 2, 1,  GridBagConstraints.EAST,
		on_imageInvert
	);
  	AwtX.gridBagAdd (pan_proc, 0,-1, 4, 1,  GridBagConstraints.EAST,
  		lst_testImage
	);
  	AwtX.gridBagAdd (pan_proc, 0,-1, 1, 1,  GridBagConstraints.EAST,
				lst_defectCorrect
	);
	if (isVH|isVM|isVAa)
			AwtX.gridBagAdd (pan_proc, 0,-1, 1, 1,  GridBagConstraints.EAST,
			lst_lutSelect
	);
  	
	MuiPanel pan_ff = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd (pan_ff, 0,-1, 1, 1,  GridBagConstraints.EAST,
		lst_flatFieldCorrect
	);
	if (isVH|isVM|isVAa) {
	AwtX.gridBagAdd (pan_ff, 0,-1, 1, 1,  GridBagConstraints.EAST,
	    	lst_flatFieldIterations
	);   	
	AwtX.gridBagAdd (pan_ff, 0,-1, 1, 1,  GridBagConstraints.EAST,
	    	ni_flatFieldOffset
	);   	
	}
	AwtX.gridBagAdd (pan_ff, 0,-1, 1, 1, GridBagConstraints.EAST,
	    btn_camCommand[0], 
	    MuiStyle.getScaledVerticalInsets(100)
	);
	AwtX.gridBagAdd (pan_ff, 0,-1, 1, 1, GridBagConstraints.EAST,
	    btn_camCommand[1], 
	    MuiStyle.getScaledVerticalInsets(25)
	);
	AwtX.gridBagAdd (pan_ff, 0,-1, 1, 1, GridBagConstraints.EAST,
	    btn_camCommand[2], 
	    MuiStyle.getScaledVerticalInsets(25)
	);
	
	MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
	// Save and load buttons may be null, so each is added only when present, and the Misc card
	// exists only if at least one of them does.
	if (btn_save!=null)
	AwtX.gridBagAdd (pan_misc, 0,-1, 4, 1,  GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_save
	);
	if (btn_load!=null)
	AwtX.gridBagAdd (pan_misc, 0,-1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_load
	);	
	MuiPanel pan_eeprom = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd (pan_eeprom, 0,-1, 4, 1,  GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_camPresets[0]
	);
	AwtX.gridBagAdd (pan_eeprom, 2,-1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 
		btn_loadEeprom[0], 
		MuiStyle.getScaledVerticalInsets()
	);
	AwtX.gridBagAdd (pan_eeprom, 2,-1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 
		btn_loadEeprom[1]
	);
	AwtX.gridBagAdd (pan_eeprom, 0,-1, 2, 1, GridBagConstraints.EAST,GridBagConstraints.NONE,
		btn_saveEeprom[0],
		MuiStyle.getScaledVerticalInsets()
	);
	AwtX.gridBagAdd (pan_eeprom, 0,-1, 2, 1, GridBagConstraints.EAST,GridBagConstraints.NONE,
		btn_saveEeprom[1]
	);
	AwtX.gridBagAdd ( pan_eeprom, 0,-1, 4, 1, 
		GridBagConstraints.WEST, GridBagConstraints.NONE,
		on_saveEepromEnable
	);
	if (isVAa|isVAb)
		AwtX.gridBagAdd (pan_eeprom, 0,-1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_reset,
				MuiStyle.getScaledVerticalInsets(100)
	);
	
	MuiPanel pan_tec = new MuiPanel(new GridBagLayout());	 
	if (isVAb) {
		AwtX.gridBagAdd (pan_tec, 0,-1, 1, 1,  GridBagConstraints.EAST,
				lst_fanMode
		);   
		AwtX.gridBagAdd (pan_tec, 0,-1, 1, 1,  GridBagConstraints.EAST,
				ni_targetTemp
		);   
		AwtX.gridBagAdd (pan_tec, 0,-1, 1, 1,  GridBagConstraints.EAST,
				ni_temp2
		);   
		AwtX.gridBagAdd (pan_tec, 0,-1, 1, 1, GridBagConstraints.EAST,
				btn_camStatus[0], 
			    MuiStyle.getScaledVerticalInsets(100)
		);
	}
	
	// Cards are added in display order. Gain is added under one name for both families, so
	// setCard("Gain") in showAndTell finds it either way; a model matching no family gets no Gain
	// card.
	card = new MuiCard(this, 589824);
	card.addCard(clas, "Port", "CamPort", pan_Port,  "Communication");//port  
	if (isVH|isVM|isVAa)  //offset,gain
		card.addCard(clas, "Gain", "CamGain", pan_gain,  "Gain & Offset");
	if (isVAb)  //black,gain
		card.addCard(clas, "Gain", "CamGain", pan_gain,  "Gain & Black");
	card.addCard(clas, "Trig", "CamTrig", pan_trigger, "Trigger");//trigger
	
	card.addCard(clas, "Data", "CamAOI", pan_aoi, "Area of Interest & Readout");//aoi 
	card.addCard(clas, "Proc", "CamProcessing", pan_proc, "Processing");//processing
	card.addCard(clas, "Flat", "CamFlatField", pan_ff, "Flat Field");  //flat  
	if (isVAb)
		card.addCard(clas, "TEC", "CamTec", pan_tec,  "Cooler & Fan");//tec fan
	card.addCard(clas, "EEPROM", "CamEEPROM", pan_eeprom, "EEPROM");//eeprom
	if ( btn_save!=null || btn_load!=null)
	card.addCard(clas, "Misc", "CamMisc", pan_misc , "Miscellaneous");//misc - save/load
	card.addCard(clas, "Info", "CamInfo", info_down,"Information");  //information
	
	// The exposure box sits under the cards, and its false page is an empty panel shown while the
	// Port card is current.
	flp_panexp = new MuiFlip(); 
			flp_panexp.addFlip(false, new MuiPanel());
			flp_panexp.addFlip(true, new MuiBox1(
				clas, "Exposure", pan_exp,
				3407872,
				.5
			)
	);

	this.swingSetLayout(new BorderLayout());      
	swingAdd(BorderLayout.NORTH, card);
	swingAdd(BorderLayout.CENTER, flp_panexp);
	swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

	// appFlags can suppress the closing showAndTell, which also leaves the serial channel unopened
	// here.
	if ( (appFlags&NOSHOWANDTELL)==0) {
		showAndTell();
	}
}

/**
 * Applies constraints and enable states, then opens the serial channel. If the channel is usable
 * while Port is the current card, it switches to the Gain card and reveals the exposure page that
 * matches the trigger mode. An IllegalArgumentException from the card or flip calls is swallowed
 * and leaves the current card in place.
 */
public void showAndTell() 
	{
	  setStateConstraints(null,state);
	  setMuiDisable(state);
	  rs232open(true);
	  try {
	    	  if (isChannelOpenOrOffline()&&card.getCurrentCardName().equals("Port")) {
					VieworksVHState vstate=(VieworksVHState)state;
					card.setCard("Gain");
					flp_panexp.setFlip(true);
					flp_exp.setFlip(vstate.triggerMode=='f'?'f':'t');					
	    	  }
	  } catch (IllegalArgumentException x){
	  } 
	}

/**
 * Collects settings for export: first the exposure flip, then each card's component from index 1
 * upward. The loop has no bound and ends when getCardComponent throws IllegalArgumentException
 * past the last card; on_saveEepromEnable is passed as the only sensitive component.
 */
protected void harvestCameraSettings(RefString header, Object body[])
	{
	  Component sensitive[] = { on_saveEepromEnable };
	  snapSettings(header, body, flp_panexp, sensitive ) ;
	  try {
		  for(int cn=1; true; cn++) {
				snapSettings(header, body, card.getCardComponent(cn) ,sensitive );
	  	}
	  } catch (IllegalArgumentException x){
	  }
	}

/**
 * Keeps the state consistent after an input changes; theSourceObject is the control that changed,
 * or null to apply everything. Gang coupling and the forced full-frame AOI run only for VM, VH and
 * VA-a, while the AOI clamp loop runs for every model before the superclass applies its own
 * constraints.
 */
protected void setStateConstraints(Object theSourceObject, CameraState mystate){
	VieworksVHState state=(VieworksVHState)mystate;
	if ( isVM|isVH|isVAa) {

	    // true is passed when the gang input is the source, and false when a channel input is the
	    // source or the source is null; either way the returned value becomes the new gang. The !=
	    // null test stops a null source from matching a gang input that is not built yet, since
	    // null == null.
	    if ( theSourceObject == ni_analogOffsetGang && ni_analogOffsetGang!=null) {
	    	state.analogOffsetGang = IntX.setGangValuesAsMin(state.analogOffsetGang, state.analogOffset, 0, 255, true);
		}
	    if ( theSourceObject == ni_analogOffset0 || theSourceObject == ni_analogOffset1 || theSourceObject==null) {
	    	state.analogOffsetGang = IntX.setGangValuesAsMin(state.analogOffsetGang, state.analogOffset, 0, 255, false);
	    }	
	    if ( theSourceObject == ni_analogGainGang && ni_analogGainGang!=null) {
	    	state.analogGainGang = DoubleX.setGangValuesAsMin(state.analogGainGang, state.analogGain, 0, MAXAGAIN, true);
		}
	    if ( theSourceObject == ni_analogGain0 || theSourceObject == ni_analogGain1 || theSourceObject==null) {
	    	state.analogGainGang = DoubleX.setGangValuesAsMin(state.analogGainGang, state.analogGain, 0, MAXAGAIN, false);
	    }
	    // Outside AOI readout ('a') the AOI is reset to the full sensor starting at 0,0.
	    if ( state.readoutMode!='a'){
	    	state.aoiLeft=0;
	    	state.aoiTop=0;
			state.aoiWidth=state.MAXWIDTH;
			state.aoiHeight=state.MAXHEIGHT;
		}	   
	}
	// second pass clamps regardless of which control changed
	for(int i=0; i<2; i++) {
		
		// In pass 0 only the clamp tied to the changed control runs. E.g. MAXHEIGHT 1200, top 1100
		// and height 300 changed through ni_aoiHeight: pass 0 moves top to 1200-300 = 900 and pass
		// 1 finds nothing left to clamp. Had top been the source, pass 0 would instead shrink
		// height to 1200-1100 = 100.
		state.aoiHeight=Math.max(state.aoiHeight, state.MINHEIGHT);		
		if ( (theSourceObject == ni_aoiTop || i>0) && state.aoiTop+state.aoiHeight>state.MAXHEIGHT ) 
			state.aoiHeight=state.MAXHEIGHT-state.aoiTop;	
		if ( (theSourceObject == ni_aoiHeight || i>0) && state.aoiTop+state.aoiHeight>state.MAXHEIGHT ) 
			state.aoiTop=state.MAXHEIGHT-state.aoiHeight;		
		// Horizontal clamps work the same way, with left and width checked against MAXWIDTH.
		if ( (theSourceObject == ni_aoiLeft || i>0) && state.aoiLeft+state.aoiWidth>state.MAXWIDTH )
			state.aoiWidth=state.MAXWIDTH-state.aoiLeft;
		if ( (theSourceObject == ni_aoiWidth|| i>0) && state.aoiLeft+state.aoiWidth>state.MAXWIDTH ) 
			state.aoiLeft=state.MAXWIDTH-state.aoiWidth;
		// Color sensors keep left and top even, after the clamps in each pass.
		if ( isColor ) {  state.aoiLeft&=~1;  state.aoiTop&=~1; }
		if (isVM | isVH | isVAa )
		if (state.channelMode==4){
			state.aoiHeight=Math.max(2, state.aoiHeight&=~1);
			state.aoiTop=(state.MAXHEIGHT-state.aoiHeight)/2;			
		}
	}
	// Binning readout is not allowed for color models, so it falls back to normal readout here as
	// in the constructor.
	if ( isColor && state.readoutMode==98 ) {
		  state.readoutMode=110;
	}

	super.setStateConstraints(theSourceObject, state);
}
/**
 * Selects the exposure page from the trigger mode before the superclass constraints run; flp_exp
 * is null until the constructor builds it, hence the check.
 */
protected void setMuiConstraints(Object theSourceObject, CameraState mystate){
	VieworksVHState state=(VieworksVHState)mystate;
	if (flp_exp!=null) 
		flp_exp.setFlip(state.triggerMode=='f'?'f':'t');
	super.setMuiConstraints(theSourceObject, state);
}
/**
 * Enables each control only when the channel is open or offline and, for mode-dependent ones, when
 * the mode applies. Trigger source, exposure source and async reset need a mode other than free
 * run. Exposure control needs free run, and free exposure also needs exposure control on (1).
 * Triggered exposure needs programmed exposure ('p'), and strobe offset needs strobe enabled.
 */
protected void setMuiDisable(CameraState mystate)
{
  VieworksVHState state=(VieworksVHState)mystate;
  boolean active   = isChannelOpenOrOffline();
  isChannelOpen();

  lst_triggerMode .setActive(active, 0);
  lst_triggerSource .setActive(active&&state.triggerMode!='f', 0);
  lst_exposureSource .setActive(active&&state.triggerMode!='f', 0);
  lst_channelMode .setActive(active, 0);
  lst_readoutMode .setActive(active, 0);
  lst_testImage .setActive(active, 0);
  lst_dataBits .setActive(active, 0);
// On VA-47 binning and AOI are always editable. On the other models binning needs binning readout
// on a mono sensor, and the AOI inputs need AOI readout.
if (isVAb){
  lst_binning .setActive(active, 0);
  ni_aoiTop .setActive(active, 0);
  ni_aoiWidth .setActive(active, 0);
  ni_aoiLeft .setActive(active, 0);
  ni_aoiHeight .setActive(active, 0);
} else {
  lst_binning .setActive(active&&state.readoutMode=='b'&&!isColor, 0);
  ni_aoiTop .setActive(active&&state.readoutMode=='a', 0);
  ni_aoiWidth .setActive(active&&state.readoutMode=='a', 0);
  ni_aoiLeft .setActive(active&&state.readoutMode=='a', 0);
  ni_aoiHeight .setActive(active&&state.readoutMode=='a', 0);
}
  lst_strobe .setActive(active, 0);
  lst_fanMode.setActive(active, 0);
  lst_strobePolarity .setActive(active, 0);
  lst_trigPolarity .setActive(active, 0);
  on_horzFlip.setActive(active, 0);
  lst_asyncReset .setActive(active&&state.triggerMode!='f', 0);
  lst_defectCorrect .setActive(active, 0);
  lst_flatFieldCorrect .setActive(active, 0);
  lst_flatFieldIterations .setActive(active, 0);
  lst_lutSelect .setActive(active, 0);
  on_exposureControl.setActive(active&&state.triggerMode=='f', 0);
  ni_freeExposure .setActive(active && state.triggerMode=='f' && state.exposureControl==1 , 0);
  ni_trigExposure.setActive(active&&state.triggerMode!='f'&&state.exposureSource=='p', 0);
  ni_targetTemp .setActive(active, 0);
  on_imageInvert .setActive(active, 0);
  ni_strobeOffset .setActive(active && state.strobe==1, 0);
  ni_flatFieldOffset .setActive(active, 0);
  ni_blackLevel .setActive(active, 0);
  ni_analogOffset0 .setActive(active, 0);
  ni_analogOffset1 .setActive(active, 0);
  ni_analogOffsetGang .setActive(active, 0);
  ni_analogGain0 .setActive(active, 0);
  ni_analogGain1 .setActive(active, 0);
  ni_analogGainGang .setActive(active, 0);
  btn_camCommand[0] .setActive(active, 0);
  btn_camCommand[1] .setActive(active, 0);
  btn_camCommand[2] .setActive(active, 0);
  btn_camCommand[3] .setActive(active, 0);
  ni_gainOffset0 .setActive(active,0);
  ni_gainOffset1 .setActive(active,0);
  ni_gainOffset2 .setActive(active,0);
  ni_gain.setActive(active, 0);
	try {
	    // The exposure box is hidden only while Port is the current card; an
	    // IllegalArgumentException from the card lookup leaves it as it was.
	    flp_panexp.setFlip(  !card.getCurrentCardName().equals("Port") );
	} catch (IllegalArgumentException x){
	}
  super.setMuiDisable(state);
}
/**
 * Copies every control's current value into the state before the superclass part runs.
 * lst_triggerMode is the first control the constructor creates, so a null there means no control
 * exists yet and only the superclass part runs.
 */
protected void getMuiInput(CameraState mystate, Object activeMui) {
  VieworksVHState state=(VieworksVHState)mystate;
  if (lst_triggerMode!=null) {
	state.triggerMode    = lst_triggerMode .getTheVar().get();
	state.triggerSource    = lst_triggerSource .getTheVar().get();
	state.exposureSource    = lst_exposureSource .getTheVar().get();
	state.channelMode    = lst_channelMode .getTheVar().get();
	state.readoutMode    = lst_readoutMode .getTheVar().get();
	state.testImage    = lst_testImage .getTheVar().get();
	state.dataBits    = lst_dataBits .getTheVar().get();
	state.binning    = lst_binning .getTheVar().get();
	state.strobe    = lst_strobe .getTheVar().get();
	state.fanMode    = lst_fanMode.getTheVar().get();
	state.strobePolarity    = lst_strobePolarity .getTheVar().get();
	state.trigPolarity   = lst_trigPolarity .getTheVar().get();
	state.exposureControl   = on_exposureControl.getTheVar().get();
	state.horzFlip   = on_horzFlip.getTheVar().get();
	state.asyncReset  = lst_asyncReset .getTheVar().get();
	state.defectCorrect  = lst_defectCorrect .getTheVar().get();
	state.flatFieldCorrect  = lst_flatFieldCorrect .getTheVar().get();
	state.flatFieldIterations  = lst_flatFieldIterations .getTheVar().get();
	state.lutSelect    = lst_lutSelect .getTheVar().get();
	state.imageInvert  = on_imageInvert .getTheVar().get();
	// Each numeric input holds a RefInt or RefDbl according to how it was constructed, so each
	// cast must match the var passed in the constructor or it throws ClassCastException.
	state.strobeOffset    = ((RefDbl)ni_strobeOffset .getTheVar()).get();
	state.flatFieldOffset = ((RefInt)ni_flatFieldOffset .getTheVar()).get();
	state.blackLevel      = ((RefInt)ni_blackLevel .getTheVar()).get();
	state.analogOffset[0]   = ((RefInt)ni_analogOffset0 .getTheVar()).get();
	state.analogOffset[1]   = ((RefInt)ni_analogOffset1 .getTheVar()).get();
	state.analogOffsetGang  = ((RefInt)ni_analogOffsetGang .getTheVar()).get();
	state.analogGain[0]     = ((RefDbl)ni_analogGain0 .getTheVar()).get();
	state.analogGain[1]     = ((RefDbl)ni_analogGain1 .getTheVar()).get();
	state.analogGainGang    = ((RefDbl)ni_analogGainGang .getTheVar()).get();
	state.freeExposure    = ((RefDbl)ni_freeExposure .getTheVar()).get();
	state.trigExposure    = ((RefDbl)ni_trigExposure .getTheVar()).get();
	state.targetTemp    = ((RefDbl)ni_targetTemp .getTheVar()).get();
	state.aoiLeft = ((RefInt)ni_aoiLeft .getTheVar()).get();
	state.aoiWidth = ((RefInt)ni_aoiWidth .getTheVar()).get();
	state.aoiTop = ((RefInt)ni_aoiTop .getTheVar()).get();
	state.aoiHeight = ((RefInt)ni_aoiHeight .getTheVar()).get();
	state.gainOffset0 = ((RefInt)ni_gainOffset0 .getTheVar()).get();
	state.gainOffset1= ((RefInt)ni_gainOffset1 .getTheVar()).get();
	state.gainOffset2= ((RefInt)ni_gainOffset2 .getTheVar()).get();
	
	state.gain = ((RefDbl)ni_gain .getTheVar()).get();
  }
  super.getMuiInput(state, activeMui);
}
/**
 * Mirror of getMuiInput that pushes each state field into its control. It has no null guard, so it
 * needs every control to have been built by the constructor.
 */
protected void setMuiInput(CameraState mystate)
{
        VieworksVHState state=(VieworksVHState)mystate;
        lst_triggerMode .updateVar(state.triggerMode);
        lst_triggerSource .updateVar(state.triggerSource);
        lst_exposureSource .updateVar(state.exposureSource);
        lst_channelMode .updateVar(state.channelMode);
        lst_readoutMode .updateVar(state.readoutMode);
        lst_testImage .updateVar(state.testImage);
        lst_dataBits .updateVar(state.dataBits);
        lst_binning .updateVar(state.binning);
        lst_strobe .updateVar(state.strobe);
        lst_fanMode.updateVar(state.fanMode);
        lst_strobePolarity .updateVar(state.strobePolarity);
        lst_trigPolarity .updateVar(state.trigPolarity);
        on_exposureControl.updateVar(state.exposureControl);
        on_horzFlip.updateVar(state.horzFlip);
        lst_asyncReset.updateVar(state.asyncReset);
        lst_defectCorrect.updateVar(state.defectCorrect);
        lst_flatFieldCorrect.updateVar(state.flatFieldCorrect);
        lst_flatFieldIterations.updateVar(state.flatFieldIterations);
        lst_lutSelect.updateVar(state.lutSelect);
        on_imageInvert.updateVar(state.imageInvert);
        ni_flatFieldOffset.updateVar(state.flatFieldOffset);
        ni_blackLevel.updateVar(state.blackLevel);
        ni_analogOffset0.updateVar(state.analogOffset[0]);
        ni_analogOffset1.updateVar(state.analogOffset[1]);
        ni_analogOffsetGang.updateVar(state.analogOffsetGang);
        ni_analogGain0.updateVar(state.analogGain[0]);
        ni_analogGain1.updateVar(state.analogGain[1]);
        ni_analogGainGang.updateVar(state.analogGainGang);
        ni_freeExposure.updateVar(state.freeExposure);
        ni_trigExposure.updateVar(state.trigExposure);
        ni_targetTemp.updateVar(state.targetTemp);
        ni_strobeOffset.updateVar(state.strobeOffset);
        ni_aoiTop.updateVar(state.aoiTop);
        ni_aoiWidth.updateVar(state.aoiWidth);
        ni_aoiLeft.updateVar(state.aoiLeft);
        ni_aoiHeight.updateVar(state.aoiHeight);
        ni_gainOffset0.updateVar(state.gainOffset0);
        ni_gainOffset1.updateVar(state.gainOffset1);
        ni_gainOffset2.updateVar(state.gainOffset2);  
        ni_gain.updateVar(state.gain);
        
        super.setMuiInput(state);

}
/**
 * Runs a one-shot camera command chosen by code and returns 100 for every code. Codes 0 to 2 pass
 * a wait time to send, and code 3 uses the two-argument form.
 */
protected int camCommand(OutputStream qip, CameraState mystate, int code)
	throws SerialControlException
{
	VieworksVHState state=(VieworksVHState)mystate;
	// Flat field generation waits (2^iterations + 2) times the longer exposure plus state.timeout,
	// but at least max(5000, timeout); VA-47 uses that floor alone. E.g. iterations 2, exposures
	// 10 and 5, timeout 1000: ceil(6 × 10) + 1000 = 1060, below 5000, so 5000 is used.
	if ( code==0 ) {
		if ( isVAb )
    		send(qip, "gfd", Math.max(5000, state.timeout));
		else
    		send(qip, "gfd", 
			Math.max(
			(int)Math.ceil(
			((1<<state.flatFieldIterations)+2)
			*Math.max(state.freeExposure, state.trigExposure)
			)+state.timeout, 
			Math.max(5000, state.timeout)
		));
	}
	// Saving and loading flat field data wait for the larger of 1000 and state.timeout.
	if ( code==1 ){
		send(qip, "sfd", Math.max(1000, state.timeout));	
	}	
	if ( code==2 ){
		send(qip, "lfd", Math.max(1000, state.timeout));	
	}	
	if ( code==3 ){
		send(qip, "ago");
	}	
	// The superclass is called for every code, including 0 to 3, after the sends above.
	super.camCommand(qip, state, code);

	return 100;
}

/**
 * Sends rst without an output stream, then lets the superclass finish the reset.
 */
protected void camReset(boolean hard)
	throws SerialControlException
	{
		send(null, "rst");
		super.camReset(hard);
	}

/**
 * Sends the settings in cur to the camera. With prev null every applicable command goes out;
 * otherwise a command goes out only when a field it carries differs from prev. VA-47 skips scm,
 * srm, sii, the strobe, analog, LUT and gain offset commands, and alone sends spf, sbh and svh,
 * the four AOI commands, sfm and stt, sbl and sg.
 */
protected int camUploadState(OutputStream qip, CameraState mycur, CameraState myprev)
	throws SerialControlException
{
	VieworksVHState cur=(VieworksVHState)mycur;
	VieworksVHState prev=(VieworksVHState)myprev;
	
	if ( (prev==null || (cur.channelMode != prev.channelMode)) && !isVAb ) {
		send(qip, "scm "+Integer.toString(cur.channelMode));
	}
	// Readout modes n, a and b map to srm 0, 1 and 2, and camDownloadState maps grm back the same
	// way.
	if ( (prev==null || (cur.readoutMode != prev.readoutMode)) && !isVAb ) {
		switch ( cur.readoutMode ) {
			case 'n': send(qip, "srm 0"); break;
			case 'a': send(qip, "srm 1"); break;
			case 'b': send(qip, "srm 2"); break;
		}
	}
	// A change in trigger mode, source, exposure source or async reset resends the whole trigger
	// group. In free run only stm 0 goes out, because source and exposure source are sent only for
	// triggered modes.
	if ( 
		prev ==null
		|| cur.triggerMode!=prev.triggerMode
		|| cur.triggerSource!=prev.triggerSource
		|| cur.exposureSource!=prev.exposureSource
		|| cur.asyncReset!=prev.asyncReset
	) {
	  // VA-47 knows only stm 0 and 1, matching its two list items.
	  if ( isVAb ) {
		if ( cur.triggerMode=='f' ) { send(qip, "stm 0"); }
		if ( cur.triggerMode==IntX.CC('t','s') )
			{send(qip, "stm 1");}
		if ( cur.triggerMode!='f' ) {
			// VA-47 encodes the external source as 5, while other models use 2. Download maps 1, 2
			// and 5.
			if ( cur.triggerSource=='c' ) { send(qip, "sts 1"); }
			if ( cur.triggerSource=='x' ) { send(qip, "sts 5"); }
			if ( cur.exposureSource=='p' ) { send(qip, "ses 0"); }
			if ( cur.exposureSource=='w' ) { send(qip, "ses 1"); }
		} 
	  } else {
		if ( cur.triggerMode=='f' ) { send(qip, "stm 0"); }
		// Standard trigger is followed by sfr 1 on the models other than VA-47.
		if ( cur.triggerMode==IntX.CC('t','s') )
			{send(qip, "stm 1");send(qip, "sfr 1");}
		if ( cur.triggerMode==IntX.CC('t','f') ) {send(qip, "stm 2");}
		if ( cur.triggerMode==IntX.CC('t','2') ) {send(qip, "stm 3");}
		if ( cur.triggerMode==IntX.CC('t','o') ) {send(qip, "stm 4");}
		if ( cur.triggerMode!='f' ) {
			if ( cur.triggerSource=='c' ) { send(qip, "sts 1"); }
			if ( cur.triggerSource=='x' ) { send(qip, "sts 2"); }
			if ( cur.exposureSource=='p' ) { send(qip, "ses 0"); }
			if ( cur.exposureSource=='w' ) { send(qip, "ses 1"); }
			try {
				// sar goes only to the nine VM and VH models, and a failure here does not stop the
				// rest of the upload.
				if (isVM2||isVM4||isVM11||isVM16||isVHVGA||isVH2||isVH4||isVH11||isVH16)
					send(qip, "sar "+Integer.toString(cur.asyncReset));
			} catch (SerialControlException e) {
				// the error is only logged
				MuiSystem.theErrorLog.post(this, e);
			}
		}
	  }
	}
	if ( prev==null || (cur.testImage != prev.testImage) ) {
		send(qip, "sti "+Integer.toString(cur.testImage));
	}
	if ( prev==null || (cur.dataBits != prev.dataBits) ) {
			// Data bits go out as spf on VA-47 and as sdb elsewhere, and come back through gpf or
			// gdb.
			if ( isVAb ) 
				send(qip, "spf "+Integer.toString(cur.dataBits));
			else 
				send(qip, "sdb "+Integer.toString(cur.dataBits));
	}
	
	if ( prev==null || (cur.horzFlip != prev.horzFlip )   ) {
		send(qip, "shf "+Integer.toString(cur.horzFlip));
	}
	// Image invert is neither sent to nor read from VA-47.
	if ( (prev==null || (cur.imageInvert != prev.imageInvert )) && !isVAb  ) {
		send(qip, "sii "+Integer.toString(cur.imageInvert));
	}
	// Strobe state and offset share one command: disabled sends sso 0, and enabled sends the
	// offset through IntX.round. camDownloadState reads a gso of 0 back as disabled.
	if ((prev==null || 
			(cur.strobe != prev.strobe) ||
			(cur.strobeOffset != prev.strobeOffset)) 
			&& !isVAb 
	) {
			if (cur.strobe==0)  send(qip, "sso 0");
			else  send(qip,  "sso "+Integer.toString(IntX.round(cur.strobeOffset)));
	}
	if ( (prev==null || (cur.strobePolarity != prev.strobePolarity)) && !isVAb ) {
		send(qip, "ssp "+Integer.toString(cur.strobePolarity));
	}
	// VH and VM send both channel offsets, and VA-a models send analogOffset[0] alone with no
	// channel number. The gang value is never sent; only channel values go out, even when only the
	// gang changed.
	if (( prev==null ||
		(cur.analogOffset[0] != prev.analogOffset[0] ||
		 cur.analogOffset[1] != prev.analogOffset[1] ||
		 cur.analogOffsetGang != prev.analogOffsetGang)) && !isVAb 
	) {	 
		if (isVH||isVM){
			send(qip, "sao 1 "+Integer.toString(cur.analogOffset[0]));
			send(qip, "sao 2 "+Integer.toString(cur.analogOffset[1]));  
		} else if (isVAa) send(qip, "sao "+Integer.toString(cur.analogOffset[0]));
	}
	if ((prev==null ||
		(cur.analogGain[0] != prev.analogGain[0] ||
		 cur.analogGain[1] != prev.analogGain[1] ||
		 cur.analogGainGang != prev.analogGainGang)) && !isVAb 
	) {
		// Gain goes out as an integer: the dB value is converted with interpolateYtoX over
		// 0..MAXAGAINDN and 0..MAXAGAIN, then rounded. camDownloadState converts back with
		// interpolateXtoY over the same ranges.
		if (isVH||isVM){
			send(qip, "sag 1 "+Integer.toString(
					IntX.round(MathX.interpolateYtoX(cur.analogGain[0], 0, MAXAGAINDN, 0, MAXAGAIN))));
			send(qip, "sag 2 "+Integer.toString(
					IntX.round(MathX.interpolateYtoX(cur.analogGain[1], 0, MAXAGAINDN, 0, MAXAGAIN))));
		} else if (isVAa) send(qip, "sag "+Integer.toString(
					IntX.round(MathX.interpolateYtoX(cur.analogGain[0], 0, MAXAGAINDN, 0, MAXAGAIN))));
	}
		
	// Binning is also resent when the readout mode changes, because the models other than VA-47
	// send sbf only in binning readout.
	if ( (prev==null || (cur.binning != prev.binning) || (cur.readoutMode != prev.readoutMode)) 
	) {	
		if ( isVAb ) {
			// VA-47 unpacks the two halves, e.g. 516 gives h = (516 & 0xff00) >> 8 = 2 and v = 516
			// & 0xff = 4.
			int h = (cur.binning&0xff00)>>8; 
			int v = (cur.binning&0x00ff);
			send(qip, "sbh "+h);
			send(qip, "svh "+v);
		} else if (cur.readoutMode=='b'){
			// Only 514, 1028 and 2056 map to sbf 2, 4 and 8; any other value sends nothing.
			switch ( cur.binning ) {
				case 514: send(qip, "sbf 2"); break;
				case 1028: send(qip, "sbf 4"); break;
				case 2056: send(qip, "sbf 8"); break;
			}
		}
	}
	// VA-47 sends width, left, height and top as four commands in that order, in any readout mode.
	// The other models send inclusive ranges only in AOI readout, e.g. left 100 and width 200 give
	// sha 100 299.
	if ( (
		prev==null
		|| (cur.readoutMode != prev.readoutMode)
		|| (cur.aoiLeft != prev.aoiLeft)
		|| (cur.aoiTop != prev.aoiTop)
		|| (cur.aoiWidth != prev.aoiWidth)
		|| (cur.aoiHeight != prev.aoiHeight)
	)) {
		if (isVAb) {
			send(qip, "siw " + Integer.toString(cur.aoiWidth));
			send(qip, "sox " + Integer.toString(cur.aoiLeft));
			send(qip, "sih " + Integer.toString(cur.aoiHeight));
			send(qip, "soy " + Integer.toString(cur.aoiTop));
		} else if (cur.readoutMode=='a') {
			send(qip, "sha " +
				Integer.toString(cur.aoiLeft)+" "+
				Integer.toString(cur.aoiLeft+cur.aoiWidth-1)
			);
			send(qip, "sva " +
				Integer.toString(cur.aoiTop)+" "+
				Integer.toString(cur.aoiTop+cur.aoiHeight-1)
			);
		}
	}
	// Trigger polarity goes to every family as the raw list value.
	if (prev == null || (cur.trigPolarity != prev.trigPolarity)) {
		send(qip, "stp "+Integer.toString(cur.trigPolarity));
	}
	// Free-run exposure is sent with set as the value times 1000 through IntX.round, e.g. 12.5
	// becomes 12500, and only while triggerMode is 'f'.
	if ( ( 
		prev==null ||
		(cur.exposureControl != prev.exposureControl) ||
		(cur.triggerMode != prev.triggerMode) ||
		(cur.freeExposure != prev.freeExposure)
		)&& cur.triggerMode=='f') {
			send(qip, "set "+Integer.toString(IntX.round(cur.freeExposure*1000)));
	}
	// VM and VH try ste for triggered exposure, and after a failure they also send set, as VA
	// models always do. The caught exception keeps a failed ste from ending the upload.
	if ( ( 
		prev==null ||
		(cur.triggerMode != prev.triggerMode) ||
		(cur.exposureSource != prev.exposureSource) ||
		(cur.trigExposure != prev.trigExposure) 
		) ) {
		if ((isVM|isVH) && cur.triggerMode!='f')
		try {
			send(qip, "ste "+Integer.toString(IntX.round(cur.trigExposure*1000)));
		} catch (SerialControlException e) {
			steCommandException = true;
		}
		if ( (isVAa|isVAb || ((isVM|isVH) && steCommandException)) && cur.triggerMode!='f' ) {
			send(qip, "set "+Integer.toString(IntX.round(cur.trigExposure*1000)));
		}
	}
	// Defect and flat field correction are sent to every family, while LUT, flat field offset and
	// iterations skip VA-47.
	if ( (prev==null || (cur.defectCorrect != prev.defectCorrect)) ) {
		send(qip, "sdc "+Integer.toString(cur.defectCorrect));
	}
	if ( (prev==null || (cur.lutSelect != prev.lutSelect)) && !isVAb ) {
		send(qip, "sls "+Integer.toString(cur.lutSelect));
	}
	if ( prev==null || (cur.flatFieldCorrect != prev.flatFieldCorrect) ) {
		send(qip, "sfc "+Integer.toString(cur.flatFieldCorrect));
	}
	if ( (prev==null || (cur.flatFieldOffset != prev.flatFieldOffset)) && !isVAb ) {
		send(qip, "sfo "+Integer.toString(cur.flatFieldOffset));
	}
	if ( (prev==null || (cur.flatFieldIterations != prev.flatFieldIterations)) && !isVAb ) {
		send(qip, "sfi "+Integer.toString(cur.flatFieldIterations));
	}
	if ( (prev==null || 
			((cur.gainOffset0!=prev.gainOffset0) 
			|| (cur.gainOffset1!=prev.gainOffset1) 
			|| (cur.gainOffset2!=prev.gainOffset2)
		)) && !isVAb && isVAa
	){
		send(qip, "sgo 2 "+Integer.toString(cur.gainOffset0));
		send(qip, "sgo 3 "+Integer.toString(cur.gainOffset1));
		send(qip, "sgo 4 "+Integer.toString(cur.gainOffset2));
	}
	// Fan mode and target temperature are sent together when either one changes, on VA-47 only,
	// with the temperature rounded to an integer.
	if ( (prev==null || (cur.fanMode!=prev.fanMode) || (cur.targetTemp!=prev.targetTemp)) &&
			(isVAb)
	){
		send(qip, "sfm "+Integer.toString(cur.fanMode));
		send(qip, "stt "+Integer.toString(IntX.round(cur.targetTemp)));
	}
	// Black level and gain go only to VA-47, the gain formatted by MuiPeer.doubleToFF.
	if ( (prev==null || (cur.blackLevel != prev.blackLevel)) && isVAb ) 
		send(qip, "sbl "+Integer.toString(cur.blackLevel));
	if ( (prev==null || (cur.gain != prev.gain)) && isVAb ) 
		send(qip, "sg "+MuiPeer.doubleToFF(cur.gain, 3));

	// The superclass result becomes this method's return value.
	return super.camUploadState(qip, cur, prev);
}
/**
 * Fills the state from camera queries, following the same family branches as camUploadState. Each
 * switch leaves its field unchanged when the camera returns a value it does not list. Query errors
 * propagate as SerialControlException, except for gar, whose error is caught.
 */
protected void camDownloadState(CameraState mystate)
	throws SerialControlException
{
	VieworksVHState state=(VieworksVHState)mystate;
	if (!isVAb) {
		
	state.channelMode       = queryInt("gcm");
	switch ( queryInt("grm") ) {
		case 0: state.readoutMode = 'n'; break;
		case 1: state.readoutMode = 'a'; break;
		case 2: state.readoutMode = 'b'; break;
	}
	}
	// Codes 0 to 4 map back to the same trigger mode values that camUploadState sends as stm 0 to
	// 4.
	switch ( queryInt("gtm") ) {
		case 0: state.triggerMode = 'f'; break;
		case 1: state.triggerMode = IntX.CC('t','s'); break;
		case 2: state.triggerMode = IntX.CC('t','f'); break;
		case 3: state.triggerMode = IntX.CC('t','2'); break;
		case 4: state.triggerMode = IntX.CC('t','o'); break;
	}
	
	// Both 2 and 5 read back as external, covering both encodings used on the upload side.
	switch ( queryInt("gts") ) {
		case 1: state.triggerSource = 'c'; break;
		case 2: state.triggerSource = 'x'; break;
		case 5: state.triggerSource = 'x'; break;
	}
	switch ( queryInt("ges") ) {
		case 0: state.exposureSource = 'p'; break;
		case 1: state.exposureSource = 'w'; break;
	}	
	state.testImage         = queryInt("gti");	
	
	if ( isVAb ) {
	state.dataBits        = queryInt("gpf");
	} else {
	state.dataBits        = queryInt("gdb");
	state.imageInvert  	  = queryInt("gii");
	// A strobe offset of 0 means strobe off; any other value turns strobe on and becomes the
	// offset, so the previous offset is kept while strobe is off.
	int strobeOffset1st = queryInt("gso");
	if ( strobeOffset1st==0 ){ 
		state.strobe = 0;
	} else { 
		state.strobe = 1; 
		state.strobeOffset    = strobeOffset1st; 
		}
	state.strobePolarity  = queryInt("gsp");	

	}	
	state.horzFlip  	  = queryInt("ghf");	
	if ( !isVAb ) {
	if (isVH||isVM){
	  state.analogOffset[0]           = queryInt("gao 1");	
	  state.analogOffset[1]           = queryInt("gao 2");	
	  // After the channel values are read, the gang is recomputed from them with the false flag,
	  // as setStateConstraints does when a channel changes.
	  state.analogOffsetGang = IntX.setGangValuesAsMin(state.analogOffsetGang, state.analogOffset, 0, 255, false);
	} else if (isVAa){
	  state.analogOffset[0]           = queryInt("gao");	
	  state.analogOffsetGang = IntX.setGangValuesAsMin(state.analogOffsetGang, state.analogOffset, 0, 255, false);
	}
	}
	if ( !isVAb ) {	
	if (isVH||isVM){
	  state.analogGain[0]             =
		MathX.interpolateXtoY(queryInt("gag 1"), 0, MAXAGAINDN, 0, MAXAGAIN);
	  state.analogGain[1]             =
		MathX.interpolateXtoY(queryInt("gag 2"), 0, MAXAGAINDN, 0, MAXAGAIN);	
	  state.analogGainGang = 
			DoubleX.setGangValuesAsMin(state.analogGainGang, state.analogGain, 0, MAXAGAIN, false);
	} else if (isVAa){
	  state.analogGain[0]             =
		MathX.interpolateXtoY(queryInt("gag"), 0, MAXAGAINDN, 0, MAXAGAIN);	
	  state.analogGainGang = 
			DoubleX.setGangValuesAsMin(state.analogGainGang, state.analogGain, 0, MAXAGAIN, false);
	}	
	}
	if (isVAb) {  
		// VA-47 repacks its two factors, e.g. gbh 4 and gvh 2 give (4 << 8) | 2 = 1026.
		state.binning = (queryInt("gbh")<<8)|queryInt("gvh");
	} else if (state.readoutMode=='b'){
		// Outside binning readout the binning field is left as it was.
		switch ( queryInt("gbf") ) {
			case 2: state.binning = 514; break;
			case 4: state.binning = 1028; break;
			case 8: state.binning = 2056; break;
		}
	} 
	
	// Free exposure is get divided by 1000.0, the inverse of the upload scaling; VA models also
	// read trigExposure from the same get.
	state.freeExposure       = queryDbl("get")/1000.0;
	if ( isVAb ) {
		state.aoiLeft      =queryInt("gox");
		state.aoiWidth  =queryInt("giw");
		state.aoiTop      =queryInt("goy");
		state.aoiHeight   =queryInt("gih");
	} else if (state.readoutMode=='a'){
		// AOI comes back as inclusive ranges, e.g. 100 and 299 give left 100 and width 299 - 100 +
		// 1 = 200.
		int[] horzRange= queryInt2("gha");
		int[] vertRange= queryInt2("gva");
		state.aoiLeft      =horzRange[0];
		state.aoiWidth    =horzRange[1]-horzRange[0]+1;
		state.aoiTop      =vertRange[0];
		state.aoiHeight   =vertRange[1]-vertRange[0]+1;
	} 
	
	if (isVM|isVH)	state.trigExposure       = queryDbl("gte")/1000.0;
	if (isVAa|isVAb) 	state.trigExposure       = queryDbl("get")/1000.0;
	state.trigPolarity      = queryInt("gtp"); 
	if ( !isVAb ) {
	try {
		if (isVM2||isVM4||isVM11||isVM16||isVHVGA||isVH2||isVH4||isVH11||isVH16)
			state.asyncReset      = queryInt("gar");
	    } catch (SerialControlException e) {
			// the error is only logged
			MuiSystem.theErrorLog.post(this, e);
	    }
	}
	// Defect and flat field correction are read for every family.
	state.defectCorrect     = queryInt("gdc");
	state.flatFieldCorrect  = queryInt("gfc");
	if ( !isVAb ) {
	state.lutSelect         = queryInt("gls");
	state.flatFieldOffset   = queryInt("gfo");
	state.flatFieldIterations= queryInt("gfi");
	if (isVAa) {
		state.gainOffset0    = queryInt("ggo 2");
		state.gainOffset1  	 =queryInt("ggo 3");
		state.gainOffset2    =queryInt("ggo 4");
	}
	}
	// Cooler, black level and gain values are read only for VA-47.
	if (isVAb) {
		state.fanMode 		= queryInt("gfm");
		state.targetTemp	= queryDbl("gtt");
		state.blackLevel    = queryInt("gbl");
		state.gain 		=  queryDbl("gg");
		
	}
	
	super.camDownloadState(state);
}

/**
 * A card change reruns setMuiDisable so the exposure box follows the current card. Other actions
 * from an input first copy it into the state and then go to the superclass handler.
 */
public void muiAction(Object sourceObject, Object contents, Object aux) {
		if ( sourceObject == card ) {
			setMuiDisable(state);
		}
		else {
	    	if ( sourceObject instanceof MuiInput ) getMuiInput(sourceObject);
			super.muiAction1(sourceObject, contents);
		}
	}

/**
 * Per-model constant used as the free exposure floor (divided by 1000) and as the fixed term of
 * the frame time in infoFrameRate. Models without a line, VA-47 included, return 0.0.
 */
double infoTvccd(VieworksVHState state){
	  double tvccd = 0.0; 	  
	  if (isVM2) tvccd=(double)97;
	  if (isVM4) tvccd=139.6;
	  if (isVM11) tvccd=294.8;
	  if (isVM16) tvccd=692;
	  if (isVHVGA) tvccd=35.3;
	  if (isVH2) tvccd=97;
	  if (isVH4) tvccd=139.6;
	  if (isVH11) tvccd=210.0;
	  if (isVH16) tvccd=730.0;

	  if (isVA8M16) tvccd=17.0;
	  if (isVA4M32) tvccd=12.0;  	  
	  if (isVA2MW64) tvccd=12.0;
	  if (isVA2M68) tvccd=12.0;
	  if (isVA1M120) tvccd=11.4;
	  if (isVA29M5) tvccd=17.0;
	  
	  return tvccd;
}

/**
 * Estimates a rate as 1e6 / tframe, with tframe = tvccd + trow × (MAXHEIGHT − aoiHeight) +
 * aoiHeight × tpxl. E.g. VM-2, one channel, full height 1200: 97 + 0 + 1200 × 44.1 = 53017, giving
 * about 18.86.
 */
double infoFrameRate(VieworksVHState state) {
  double tvccd = infoTvccd(state);
  double trow = 0.0;
  double tpxl = 0.0;
  double tframe;
 
  // Any channelMode other than 1 takes the second, smaller per-row time.
  if (isVM2) 	{ tpxl = (state.channelMode==1? 44.1:23.6); trow=3; }
  if (isVM4) 	{ tpxl = (state.channelMode==1? 56.1:29.7); trow=3;  }
  if (isVM11) 	{ tpxl = (state.channelMode==1? 142.8:75); trow=7;  }
  if (isVM16) 	{ tpxl = (state.channelMode==1? 177.7:95); trow=12;  }
  if (isVHVGA) 	{ tpxl = (state.channelMode==1? 15.1:8.1); trow=0.6; }
  if (isVH2) 	{ tpxl = (state.channelMode==1? 44.1:23.6); trow=3; }
  if (isVH4) 	{ tpxl = (state.channelMode==1? 56.1:29.7); trow=3;  }
  if (isVH11) 	{ tpxl = (state.channelMode==1? 106.8:55.9); trow=6;  }
  if (isVH16) 	{ tpxl = (double)(state.channelMode==1? 135:73); trow=16;  }

  if (isVA8M16) { tpxl = (state.channelMode==1? 90.7:48.7); trow=4.6;  }
  if (isVA29M5) { tpxl = (state.channelMode==1? 90.7:48.7); trow=4.6;  }
  if (isVA4M32) { tpxl = (state.channelMode==1? 63.5:33.5); trow=2.4;  }

  if (isVA2MW64){ tpxl = (state.channelMode==1? 51.2:26.2); trow=0.8;  }  
  if (isVA2M68) { tpxl = (state.channelMode==1? 43.8:22.8); trow=1.2;  }
  if (isVA1M120){ tpxl = (state.channelMode==1? 27.7:14.4); trow=0.8;  }
  if (isVA47) 	{ tpxl = (state.channelMode==1? 27.7:14.4); trow=0.8;  }
  // For a model code matching none of the branches every term is 0, and the double division yields
  // Infinity.
  tframe = tvccd +  trow*((double)state.MAXHEIGHT-(double)state.aoiHeight)
  				+  (double)state.aoiHeight*tpxl;

  return 1.0E6/tframe;
  }


			
}
