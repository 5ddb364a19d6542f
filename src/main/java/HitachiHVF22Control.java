/*
 * Provides the control panel and serial driver for Hitachi HV-F22 and HV-F31 cameras, on top of
 * CameraControlRS232. The constructor builds widgets bound to a HitachiHVF22State, lays them out
 * on named cards, and can open the port. User edits arrive in muiAction, which copies widget
 * values into the shared state; setMuiDisable then enables each control according to the channel
 * and the mode fields it depends on. camUploadState compares the new state with the previous one
 * and sends only the changed groups, as checksummed frames, through sendCommand and
 * sendCommandOnce. Those frames either go to an export stream or are transmitted and answered with
 * ACK or NAK. camDownloadDataStream parses a stream of the same frames back into state using the
 * inverse encodings.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The `state` used in showAndTell, sendCommand, query, muiAction and setState is not declared in
 * this class. It comes from the superclass chain, and every method here reads and writes that one
 * object.
 */
class HitachiHVF22Control
    extends CameraControlRS232
{
    /**
     * Holds the eight settings panels by name. Its current card name decides whether setMuiDisable
     * shows the exposure box, and harvestCameraSettings walks its components by index, so the
     * order of addCard calls matters.
     */
    MuiCard card;
	/**
	 * Has two faces: false shows an empty panel and true shows the "Exposure & Rate" box around
	 * the shutter field. setMuiDisable selects true on every card except Port.
	 */
	MuiFlip flp_panexp;

    /**
     * The identification widgets are written only by setMuiInput and are never read back in
     * getMuiInput. Their values flow from the camera to the display, not the other way.
     */
    MuiListInput   lst_cameraType;
    MuiTextInput   txt_cameraVersion;

    MuiListInput    lst_colorbar;
    MuiListInput    lst_negative;

    MuiListInput lst_dnr;
    MuiListInput lst_extinohm;
    MuiListInput lst_pixelconceal;

    /**
     * Most numeric widgets are limited to -128..127 and go to the camera as one signed byte
     * through encodeSigned(128, value).
     */
    MuiNumInput ni_saturation;
    MuiNumInput ni_brightness;

    MuiNumInput ni_hphase;

    MuiNumInput ni_sharpness;
    MuiNumInput ni_gammatotal;
    MuiNumInput ni_gammaroffset;
    MuiNumInput ni_gammaboffset;
    MuiNumInput ni_sharplevel;
    MuiNumInput ni_sharpbalance;
    MuiNumInput ni_sharpcrisp;

    /**
     * on_usegamma and on_usehphase never reach the camera themselves. When they are off,
     * camUploadState skips the gamma or HD phase commands and setMuiDisable greys the dependent
     * fields.
     */
    MuiOnInput on_sharpnesson;
    MuiOnInput on_gammaon;
    MuiOnInput on_usegamma;
    MuiOnInput on_usehphase;
    MuiOnInput on_cv;

    /**
     * Bound to state.gainmanual, with 1 meaning manual and 0 meaning auto. ni_gain is editable and
     * uploaded only while this is 1.
     */
    MuiDoxInput  dox_gainmanual;
    MuiNumInput ni_gain;
    MuiListInput lst_sharpfreq;
    MuiListInput lst_shuttermode;
    MuiListInput lst_triggermode;
    MuiListInput lst_triggerpolarity;
    MuiListInput lst_flashpulsewidth;
    /**
     * Holds the characters 'M', 'm' or 'a'. The camera can report auto or not-auto, so on download
     * 'M' is the fallback and 'm' is inferred from red or blue gain records.
     */
    MuiListInput lst_wbmode;
    MuiListInput lst_shadingmode;
    MuiNumInput ni_flashpulsedelay;
    MuiNumInput ni_shutter;
    MuiNumInput ni_rgain;
    MuiNumInput ni_bgain;

    /**
     * These twelve masking values are a hue and a saturation for each of six colors. Hues go to
     * registers 0x40..0x45 and saturations to 0x46..0x4b, and only while on_cv is on.
     */
    MuiNumInput ni_cvredsat;
    MuiNumInput ni_cvredhue;
    MuiNumInput ni_cvcynsat;
    MuiNumInput ni_cvcynhue;
    MuiNumInput ni_cvgrnsat;
    MuiNumInput ni_cvgrnhue;
    MuiNumInput ni_cvmagsat;
    MuiNumInput ni_cvmaghue;
    MuiNumInput ni_cvblusat;
    MuiNumInput ni_cvbluhue;
    MuiNumInput ni_cvyelsat;
    MuiNumInput ni_cvyelhue;

    //              camera control protocol command characters
	String        cameraModel;
	/**
	 * Every outgoing frame starts with STX. A command is answered by a single ACK or NAK byte, and
	 * a query reply starts with ACK; sendCommandOnce and query test for these values.
	 */
	static final int  STX = 0x02 ;
	static final int  ETX = 0x03 ;
	static final int  ACK = 0x06 ;
	static final int  NAK = 0x15 ;

	 /**
	  * These flags are set once from the model string in the constructor. isHVF22 selects the
	  * 15-versus-30 shutter base in both upload and download, and adds the switch hint to the Port
	  * card.
	  */
	 boolean     isHVF22;
	 boolean     isHVF22S4;
	 boolean     isHVF31;

	 /**
	  * Besides capping the shutter widget, this sets the boundary between linear and logarithmic
	  * shutter codes that camDownloadDataStream uses.
	  */
	 final double MAXSHUTTER = 4000.;			// milliseconds

	/**
	 * Builds all widgets bound to state fields and lays them out on cards. Unless bit 0x2000 of
	 * flags is set, it then opens the port via showAndTell.
	 */
	public HitachiHVF22Control(MuiInputee parent, HitachiHVF22State state, SerialControlParms defParm, String  label,  String model, SerialControl ctl, String options, int flags)
	{
		// The superclass must be built first: pck_rs232parm, lst_ctrlmode, lst_logging,
		// pan_status, the button arrays and the save and load buttons used below are not declared
		// here and come from it.
		super(parent,state,label,defParm,14525,"NoMinUpDown,NoFullUpDown", ctl);
		cameraModel = model;
		// Matches the model by substring, so any model text containing "F22" counts as HV-F22.
		// "S4" is checked only inside that branch.
		if( model.indexOf("F22") >= 0 )
		{
			isHVF22 = true;
			if( model.indexOf("S4") >= 0 )
				isHVF22S4 = true;
		}
		if( model.indexOf("F31") >= 0 )
			isHVF31 = true;

		// The camera's serial settings are written into the caller's defParm before they are
		// pushed into the port parameter widget. The S4 variant runs at 9600 baud and all other
		// models at 19200.
		defParm.baud   = 19200;
		if( isHVF22S4 )
		{
			defParm.baud   = 9600;
		}
		defParm.bits   = 8;
		defParm.parity = 110;
		defParm.stopbits = 10;
		defParm.flow   = 0;
		// Copies the adjusted parameters into the port widget, which is added to the Port card
		// further down.
		pck_rs232parm.setParms(defParm);
//		---------------------------------------------------------------------------------
    	MoiFrases      uif = new MoiFrases(getClass());
    	
    	// These tip fragments are concatenated into almost every setTip call below. The two
    	// software switches carry their own tips.
    	String idTip = "Identification, as reported by the camera.";
    	String stsTip = "Status, as reported by the camera.";
    	String manual = "See the Hitachi camera's manual for more information.";
    	String modelTip = "Adjustment of the camera's operating mode.";

    	// A read-only list; the empty item represents the cleared value 0 that camDownloadID sets
    	// before identification.
    	lst_cameraType = new MuiListInput(this,new RefIntVar(state.cameraType),uif,"Camera Type",MuiStyle.intWidth,false,-2147483645);
    	lst_cameraType.addItem(uif,"",0);
    	lst_cameraType.addItem(uif,"HV-F22",106);
    	lst_cameraType.addItem(uif,"HV-F31",107);
    	lst_cameraType.setTip(uif,idTip+"  "+manual);
		
    	txt_cameraVersion = new MuiTextInput(this,uif,"Camera Version",null,new RefStringVar(state.cameraVersion),
    										 MuiStyle.intWidth,false,0x3);
    	txt_cameraVersion.setTip(uif,idTip+"  "+manual);
		
    	ni_saturation= new MuiNumInput(this,uif,"Saturation",null,new RefIntVar(state.saturation),
    								   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
    	ni_saturation.setTip(uif,modelTip+"  "+manual);
		
    	ni_brightness= new MuiNumInput(this,uif,"Black Level",null,new RefIntVar(state.brightness),
    									new MoiConstraintLong( -128,127,'i',256),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    	ni_brightness.setTip(uif,modelTip+"  "+manual);
		
    	ni_hphase= new MuiNumInput(this,uif,"HD Phase Adjust",null,new RefIntVar(state.hphase),
        		new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    	ni_hphase.setTip(uif,modelTip+"  "+manual);
		
    	lst_colorbar = new MuiListInput(this,new RefIntVar(state.colorbar),uif,"Color Bar",MuiStyle.intWidth,true,0);
    	lst_colorbar.addItem(uif,"On",1);
    	lst_colorbar.addItem(uif,"Off",0);
    	lst_colorbar.setTip(uif,modelTip+"  "+manual);
		lst_colorbar.fixVar();
		
		lst_negative = new MuiListInput(this,new RefIntVar(state.negative),uif,"Negative",MuiStyle.intWidth,true,0);
    	lst_negative.addItem(uif,"On",1);
		lst_negative.addItem(uif,"Off",0);
		lst_negative.setTip(uif,modelTip+"  "+manual);
		lst_negative.fixVar();
		
		ni_sharpness= new MuiNumInput(this,uif,"Sharpness",null,new RefIntVar(state.sharpness),
				   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    	ni_sharpness.setTip(uif,modelTip+"  "+manual);
		
 		ni_sharpcrisp = new MuiNumInput(this,uif,"Sharpness Crisp",null,new RefIntVar(state.sharpcrisp),
   				new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
		ni_sharpcrisp.setTip(uif,modelTip+"  "+manual);
		
		ni_sharplevel= new MuiNumInput(this,uif,"Sharpness Cutoff Level",null,new RefIntVar(state.sharplevel),
				   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    	ni_sharplevel.setTip(uif,modelTip+"  "+manual);
		
	   	ni_sharpbalance= new MuiNumInput(this,uif,"Sharpness H/V Balance",null,new RefIntVar(state.sharpbalance),
				   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    	ni_sharpbalance.setTip(uif,modelTip+"  "+manual);
		
 		on_sharpnesson = new MuiOnInput(this,new RefIntVar(state.sharpnesson),-1,1,uif,"Sharpness Enabled",true,true,48);
    	on_sharpnesson.setTip(uif,modelTip+"  "+manual);
		
		lst_sharpfreq= new MuiListInput(this,new RefIntVar(state.sharpfreq),uif,"Sharpness Edge",MuiStyle.intWidth,true,0);
    	lst_sharpfreq.addItem(uif,"Thick",0);
    	lst_sharpfreq.addItem(uif,"Normal",1);
    	lst_sharpfreq.addItem(uif,"Thin",2);
    	lst_sharpfreq.setTip(uif,modelTip+"  "+manual);
		lst_sharpfreq.fixVar();

    	on_gammaon = new MuiOnInput(this,new RefIntVar(state.gammaon),-1,1,uif,"Gamma Enabled",true,true,48);
    	on_gammaon.setTip(uif,modelTip+"  "+manual);
		
    	ni_gammatotal= new MuiNumInput(this,uif,"Gamma Total",null,new RefIntVar(state.gammatotal),
				   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    	ni_gammatotal.setTip(uif,modelTip+"  "+manual);
		
	   	ni_gammaroffset= new MuiNumInput(this,uif,"Gamma Red Offset",null,new RefIntVar(state.gammaroffset),
				   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    	ni_gammaroffset.setTip(uif,modelTip+"  "+manual);
		
 		ni_gammaboffset= new MuiNumInput(this,uif,"Gamma Blue Offset",null,new RefIntVar(state.gammaboffset),
				   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    	ni_gammaboffset.setTip(uif,modelTip+"  "+manual);
		
 		// A double field with a 0..12 range, matching the 0..12 scale that camUploadState maps
 		// onto the camera's -128..64 gain register.
 		ni_gain= new MuiNumInput(this,uif,"Gain",null,new RefDblVar(state.gain),
						   new MoiConstraintDbl(0.0,0xc,'i',0xc1),
						   new MoiStrDbl(102,3,MuiStyle.intWidth),new MoiIncDecDbl(1.0),MuiStyle.intWidth,-732889088);
    	ni_gain.setTip(uif,modelTip+"  "+manual);
		
		// Its two items give 1 for manual and 0 for auto. The layout later arranges it in two
		// columns.
		dox_gainmanual =new MuiDoxInput(this,new RefIntVar(state.gainmanual),-1,true,131120);
		dox_gainmanual.addItem(uif,"Gain: Manual","Gain: Auto",1,true);
		dox_gainmanual.addItem(uif,"Auto",        "Gain: Auto",0,true);
		dox_gainmanual.fixVar();
		dox_gainmanual.setTip(uif,modelTip+"  "+manual);

		// The list values are characters, so state.wbmode holds 'M', 'm' or 'a', and the upload
		// and download code compare against these same characters.
		lst_wbmode = new MuiListInput(this,new RefIntVar(state.wbmode),uif,"White Balance Mode",MuiStyle.intWidth,true,0);
		lst_wbmode.addItem(uif,"Memory",'M');
		lst_wbmode.addItem(uif,"Manual",'m');
		lst_wbmode.addItem(uif,"Auto",'a');
		lst_wbmode.fixVar();
		lst_wbmode.setTip(uif,modelTip+"  "+manual);
		
		lst_dnr= new MuiListInput(this,new RefIntVar(state.dnr),uif,"Digital Noise Reduction",MuiStyle.intWidth,true,0);
    	lst_dnr.addItem(uif,"On - Mode 2",2);
    	lst_dnr.addItem(uif,"On - Mode 1",1);
    	lst_dnr.addItem(uif,"Off",0);
    	lst_dnr.setTip(uif,modelTip+"  "+manual);
		lst_dnr.fixVar();
		
		lst_pixelconceal = new MuiListInput(this,new RefIntVar(state.pixelconceal),uif,"Pixel Correction",MuiStyle.intWidth,true,0);
    	lst_pixelconceal.addItem(uif,"On",1);
    	lst_pixelconceal.addItem(uif,"Off",0);
    	lst_pixelconceal.setTip(uif,modelTip+"  "+manual);
		lst_pixelconceal.fixVar();
		
		// 0x80 and 0 are sent unchanged as the third byte of the 0x20/0x11 command. Its fourth
		// byte, 0x7f, clears only that top bit.
		lst_extinohm = new MuiListInput(this,new RefIntVar(state.extinohm),uif,"EXT IN Impedance",MuiStyle.intWidth,true,0);
    	lst_extinohm.addItem(uif,"High Z",0x80);
    	lst_extinohm.addItem(uif,"75 Ohm", 0);
    	lst_extinohm.setTip(uif,modelTip+"  "+manual);
		lst_extinohm.fixVar();
		
		// Pressing this button leads to camPreset, which sends the 0x90 command before the
		// superclass preset handling.
		btn_camPresets[0] = new CamPresetsButton(0, this, uif, "Load Factory Defaults", 0,
												 64);
    	btn_camPresets[0].setTip(uif,modelTip+"  "+manual);
		
    	// The shutter mode characters 'o', 'm', 'a' and 'e' are translated to the camera codes
    	// 0x00, 0x03, 0x05 and 0x07 in camUploadState and back again in camDownloadDataStream.
    	lst_shuttermode= new MuiListInput(this,new RefIntVar(state.shuttermode),uif,"Shutter Mode",MuiStyle.intWidth,true,0);
    	lst_shuttermode.addItem(uif,"Off",'o');
    	lst_shuttermode.addItem(uif,"Manual",'m');
    	lst_shuttermode.addItem(uif,"Auto",'a');
    	lst_shuttermode.addItem(uif,"External",'e');
    	lst_shuttermode.setTip(uif,modelTip+"  "+manual);
		lst_shuttermode.fixVar();
		
    	// Holds 0 or 'e'. The flash pulse controls are enabled only for 0, and trigger mode and
    	// polarity only when the shutter mode is 'e'.
    	lst_triggermode= new MuiListInput(this,new RefIntVar(state.triggermode),uif,"Trigger Mode",MuiStyle.intWidth,true,0);
    	lst_triggermode.addItem(uif,"Strobe Pulse",0);
    	lst_triggermode.addItem(uif,"Pulse Width",'e');
    	lst_triggermode.setTip(uif,modelTip+"  "+manual);
		lst_triggermode.fixVar();
		
    	lst_triggerpolarity= new MuiListInput(this,new RefIntVar(state.triggerpolarity),uif,"Trigger Polarity",MuiStyle.intWidth,true,0);
    	lst_triggerpolarity.addItem(uif,"Negative",'n');
    	lst_triggerpolarity.addItem(uif,"Positive",'p');
    	lst_triggerpolarity.setTip(uif,modelTip+"  "+manual);
		lst_triggerpolarity.fixVar();
		
    	lst_flashpulsewidth= new MuiListInput(this,new RefIntVar(state.flashpulsewidth),uif,"Flash Pulse Width",MuiStyle.intWidth,true,0);
    	lst_flashpulsewidth.addItem(uif,"Narrow",1);
    	lst_flashpulsewidth.addItem(uif,"Medium",2);
    	lst_flashpulsewidth.addItem(uif,"Wide",3);
    	lst_flashpulsewidth.setTip(uif,modelTip+"  "+manual);
		lst_flashpulsewidth.fixVar();
		
    	// The range -2048..1552 fits a 12-bit two's complement value. That is how camUploadState
    	// packs it across two bytes.
    	ni_flashpulsedelay= new MuiNumInput(this,uif,"Flash Pulse Delay",null,new RefIntVar(state.flashpulsedelay),
				   new MoiConstraintLong((-0x800), 0x610),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    	ni_flashpulsedelay.setTip(uif,modelTip+"  "+manual);
		
    	// Takes milliseconds from 0.01 up to MAXSHUTTER (4000). camUploadState converts this to
    	// the camera's 16-bit shutter code.
    	ni_shutter= new MuiNumInput(this,uif,"Shutter",null,new RefDblVar(state.shutter),
				   new MoiConstraintDblTime(0.01,MAXSHUTTER,'i',0x800),
				   new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDbl(1.0),
				   MuiStyle.intWidth,-732889088);
		ni_shutter.setTip(uif,modelTip+"  "+manual);

		ni_rgain = new MuiNumInput(this,uif,"Red Gain",null,new RefIntVar(state.rgain),
    									   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    	ni_rgain.setTip(uif,modelTip+"  "+manual);
		
		ni_bgain= new MuiNumInput(this,uif,"Blue Gain",null,new RefIntVar(state.bgain),
				   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-732889088);
    	ni_bgain.setTip(uif,modelTip+"  "+manual);
		
		// Each button's index is the command number that camCommand receives. Indexes 0..2 are
		// timed one-shot calibrations.
		btn_camCommand[0] = new CamCommandButton(0,this,uif,"Set White Balance",MuiStyle.intWidth,32832);
		btn_camCommand[1] = new CamCommandButton(1,this,uif,"Set Black Balance",MuiStyle.intWidth,32832);
		btn_camCommand[2] = new CamCommandButton(2,this,uif,"Set Shading Corrections",MuiStyle.intWidth,32832);

		btn_camCommand[0].setTip(uif,modelTip+"  "+manual);
		btn_camCommand[1].setTip(uif,modelTip+"  "+manual);
		btn_camCommand[2].setTip(uif,modelTip+"  "+manual);

		// These two buttons are created for every instance but appear on the Misc card only when
		// the options contain "EpixMode".
		btn_camCommand[3] = new CamCommandButton(3,this,uif,"Set 9600 Baud",MuiStyle.intWidth,32832);
		btn_camCommand[4] = new CamCommandButton(4,this,uif,"Set 19200 Baud",MuiStyle.intWidth,32832);

		// 'o' is a marker for off that is never sent as a value; 0, 4 and 8 are written as the
		// third byte of the 0x28/0x01 command.
		lst_shadingmode = new MuiListInput(this,new RefIntVar(state.shadingmode),uif,"Shading Mode",MuiStyle.intWidth,true,0);
		lst_shadingmode.addItem(uif,"Off",'o');
		lst_shadingmode.addItem(uif,"Luminance",0); 
		lst_shadingmode.addItem(uif,"Color",4);
		lst_shadingmode.addItem(uif,"Flat",8);
		lst_shadingmode.setTip(uif,modelTip+"  "+manual);
		lst_shadingmode.fixVar();
		
		on_usegamma = new MuiOnInput(this,new RefIntVar(state.usegamma),-1,1,uif,"Enable use of Gamma Controls",true,true,48);
    	on_usegamma.setTip(uif,"A software option, disabling sending of gamma related serial commands.");

    	on_usehphase = new MuiOnInput(this,new RefIntVar(state.usehphase),-1,1,uif,"Enable use of HD Phase Control",true,true,48);
    	on_usehphase.setTip(uif,"A software option, disabling sending of HD Phase related serial commands.");

		// Gates the twelve masking fields in both setMuiDisable and camUploadState.
		on_cv = new MuiOnInput(this,new RefIntVar(state.cvOn),-1,1,uif,"Masking",true,true,48);

		ni_cvredsat= new MuiNumInput(this,uif,"Red Sat. Masking",null,new RefIntVar(state.cvredsat),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);
		ni_cvredhue= new MuiNumInput(this,uif,"Red Hue Masking",null,new RefIntVar(state.cvredhue),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);
		ni_cvblusat= new MuiNumInput(this,uif,"Blue Sat. Masking",null,new RefIntVar(state.cvblusat),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);
		ni_cvbluhue= new MuiNumInput(this,uif,"Blue Hue Masking",null,new RefIntVar(state.cvbluhue),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);
		ni_cvgrnsat= new MuiNumInput(this,uif,"Green Sat. Masking",null,new RefIntVar(state.cvgrnsat),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);
		ni_cvgrnhue= new MuiNumInput(this,uif,"Green Hue Masking",null,new RefIntVar(state.cvgrnhue),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);
		ni_cvcynsat= new MuiNumInput(this,uif,"Cyan Sat. Masking",null,new RefIntVar(state.cvcynsat),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);
		ni_cvcynhue= new MuiNumInput(this,uif,"Cyan Hue Masking",null,new RefIntVar(state.cvcynhue),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);
		ni_cvmagsat= new MuiNumInput(this,uif,"Magenta Sat. Masking",null,new RefIntVar(state.cvmagsat),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);
		ni_cvmaghue= new MuiNumInput(this,uif,"Magenta Hue Masking",null,new RefIntVar(state.cvmaghue),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);
		ni_cvyelsat= new MuiNumInput(this,uif,"Yellow Sat. Masking",null,new RefIntVar(state.cvyelsat),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);
		ni_cvyelhue= new MuiNumInput(this,uif,"Yellow Hue Masking",null,new RefIntVar(state.cvyelhue),
											   new MoiConstraintLong( -128,127),new MoiStrLong(10),new MoiIncDecLong(1),
											   MuiStyle.intWidth*5/8,-1069481984);

		
		on_cv.setTip(uif,modelTip+"  "+manual);
		ni_cvredsat.setTip(uif,modelTip+"  "+manual);
		ni_cvredhue.setTip(uif,modelTip+"  "+manual);
		ni_cvcynsat.setTip(uif,modelTip+"  "+manual);
		ni_cvcynhue.setTip(uif,modelTip+"  "+manual);
		ni_cvgrnsat.setTip(uif,modelTip+"  "+manual);
		ni_cvgrnhue.setTip(uif,modelTip+"  "+manual);
		ni_cvmagsat.setTip(uif,modelTip+"  "+manual);
		ni_cvmaghue.setTip(uif,modelTip+"  "+manual);
		ni_cvblusat.setTip(uif,modelTip+"  "+manual);
		ni_cvbluhue.setTip(uif,modelTip+"  "+manual);
		ni_cvyelsat.setTip(uif,modelTip+"  "+manual);
		ni_cvyelhue.setTip(uif,modelTip+"  "+manual);

		// Copies the values the freshly built widgets hold back into state, so the layout code and
		// showAndTell start from widget-consistent values.
		getMuiInput(state,null);
//		----------------------------------------------------------------
		MuiPanel   pan_port = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_port, 0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
		AwtX.gridBagAdd(pan_port, 0,-1,1,1,GridBagConstraints.EAST,	lst_ctrlmode);

		AwtX.gridBagAdd(pan_port, 0,-1,1,1,GridBagConstraints.EAST,	lst_logging,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_port, 0,-1,1,1,GridBagConstraints.EAST,	btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25));

		// The switch hint is wrapped to a width of 7/4 of a numeric field and added one label per
		// line, only for HV-F22 models.
		if(isHVF22)
		{
			MuiPanel   pp = new MuiPanel(new GridBagLayout());
			Frase[]    msgs = Frase.roff(MuiStyle.hintFont(),
				 MuiStyle.getFieldSize(MuiStyle.intWidth*7/4,MuiStyle.hintFont()).width,
				 Frase.format(uif.fhint("Hint: Internal switches SW21 & SW22 must be set properly to enable {0} control!"),
							 new Frase(defParm.guiLabel())));
			for(int ipp = 0; ipp < msgs.length; ipp++)
				AwtX.gridBagAdd(pp, 0,-1,1,1,GridBagConstraints.WEST, new MuiLabel(msgs[ipp],MuiStyle.hintFont()));
			AwtX.gridBagAdd(pan_port, 0,-1,1,2,0.,0.,GridBagConstraints.EAST,GridBagConstraints.NONE,pp,
					MuiStyle.getScaledVerticalInsets());
		}

		MuiPanel   pan_mode = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_mode, 0,-1,1,1,GridBagConstraints.EAST,	lst_shuttermode);
		AwtX.gridBagAdd(pan_mode, 0,-1,1,1,GridBagConstraints.EAST,	lst_triggermode);
		AwtX.gridBagAdd(pan_mode, 0,-1,1,1,GridBagConstraints.EAST,	lst_triggerpolarity);
		AwtX.gridBagAdd(pan_mode, 0,-1,1,1,GridBagConstraints.EAST,	lst_flashpulsewidth);
		AwtX.gridBagAdd(pan_mode, 0,-1,1,1,GridBagConstraints.EAST,	ni_flashpulsedelay);

		MuiPanel pan_otherOptions	= new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,1.,0.,GridBagConstraints.EAST,lst_wbmode);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,1.,0.,GridBagConstraints.EAST,ni_rgain);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,1.,0.,GridBagConstraints.EAST,ni_bgain);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST, btn_camCommand[0],MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST, btn_camCommand[1],MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     on_cv,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvredsat);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvredhue);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvcynsat);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvcynhue);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvgrnsat);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvgrnhue);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvmagsat);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvmaghue);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvblusat);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvbluhue);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvyelsat);
		AwtX.gridBagAdd(pan_otherOptions, 0,-1,1,1,GridBagConstraints.EAST,     ni_cvyelhue);

		MuiPanel pan_gamma = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_gamma, 0,-1,1,1,GridBagConstraints.EAST,    ni_gammatotal);
		AwtX.gridBagAdd(pan_gamma, 0,-1,1,1,GridBagConstraints.EAST,    ni_gammaroffset);
		AwtX.gridBagAdd(pan_gamma, 0,-1,1,1,GridBagConstraints.EAST,    ni_gammaboffset);
		AwtX.gridBagAdd(pan_gamma, 0,-1,1,1,GridBagConstraints.EAST,    on_gammaon);

		MuiPanel   pan_gain = new MuiPanel(new GridBagLayout());
		dox_gainmanual.setLayout(new GridLayout(0,2));

		AwtX.gridBagAdd(pan_gain, 0,-1,1,1,1.,0.,GridBagConstraints.EAST,ni_brightness);
		AwtX.gridBagAdd(pan_gain, 0,-1,1,1,1.,0.,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_brightness.getScrollPot(),new Insets(0,0,0,0));
		AwtX.gridBagAdd(pan_gain, 0,-1,1,1,1.,0.,GridBagConstraints.EAST,ni_gain);
		AwtX.gridBagAdd(pan_gain, 0,-1,1,1,1.,0.,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gain.getScrollPot(),new Insets(0,0,0,0));
		AwtX.gridBagAdd(pan_gain, 0,-1,1,1,GridBagConstraints.EAST,dox_gainmanual);

		MuiPanel   pan_rate = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_rate, 0,-1,1,1,1.,0.,GridBagConstraints.EAST,ni_shutter);
		AwtX.gridBagAdd(pan_rate, 0,-1,1,1,1.,0.,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_shutter.getScrollPot(),new Insets(0,0,0,0));

		MuiPanel pan_process	= new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_process, 0,-1,1,1,GridBagConstraints.EAST,      lst_dnr);
		AwtX.gridBagAdd(pan_process, 0,-1,1,1,GridBagConstraints.EAST,      lst_pixelconceal);
		AwtX.gridBagAdd(pan_process,0,-1,1,1,GridBagConstraints.EAST,	    lst_negative);
		AwtX.gridBagAdd(pan_process,0,-1,1,1,GridBagConstraints.EAST,	    ni_saturation);
		AwtX.gridBagAdd(pan_process, 0,-1,1,1,GridBagConstraints.EAST,      lst_shadingmode,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_process, 0,-1,1,1,GridBagConstraints.EAST, 	    btn_camCommand[2]);
		AwtX.gridBagAdd(pan_process, 0,-1,1,1,GridBagConstraints.EAST, 	    on_sharpnesson,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_process, 0,-1,1,1,GridBagConstraints.EAST, 	    ni_sharpness);
		AwtX.gridBagAdd(pan_process, 0,-1,1,1,GridBagConstraints.EAST, 	    ni_sharplevel);
		AwtX.gridBagAdd(pan_process, 0,-1,1,1,GridBagConstraints.EAST, 	    ni_sharpbalance);
		AwtX.gridBagAdd(pan_process, 0,-1,1,1,GridBagConstraints.EAST, 	    ni_sharpcrisp);
		AwtX.gridBagAdd(pan_process, 0,-1,1,1,GridBagConstraints.EAST, 	    lst_sharpfreq);

		MuiPanel pan_misc	= new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_misc,     0,-1,1,1,GridBagConstraints.EAST, lst_colorbar);
		AwtX.gridBagAdd(pan_misc,     0,-1,1,1,GridBagConstraints.EAST, lst_extinohm);
		AwtX.gridBagAdd(pan_misc,     0,-1,1,1,GridBagConstraints.EAST, ni_hphase);
		AwtX.gridBagAdd(pan_misc,     0,-1,1,1,GridBagConstraints.EAST, btn_camPresets[0],MuiStyle.getScaledVerticalInsets());

		// The baud buttons are placed here, 19200 before 9600, only in this option mode; without
		// it they exist but are unreachable.
		if(options.indexOf("EpixMode") >= 0)
		{
			AwtX.gridBagAdd(pan_misc,     0,-1,1,1,GridBagConstraints.EAST, btn_camCommand[4]);
			AwtX.gridBagAdd(pan_misc,     0,-1,1,1,GridBagConstraints.EAST, btn_camCommand[3]);
		}
		// The save and load buttons may be absent, so each is placed only if the superclass
		// created it.
		if( btn_save != null )
			AwtX.gridBagAdd(pan_misc,     0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,	btn_save);
		if( btn_load != null )
			AwtX.gridBagAdd(pan_misc,     0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,	btn_load);

		MuiPanel pan_info	= new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_info,     0,-1,1,1,GridBagConstraints.EAST,lst_cameraType);
		AwtX.gridBagAdd(pan_info,     0,-1,1,1,GridBagConstraints.EAST,txt_cameraVersion);

		// The order of addCard defines the component indexes: Port is index 0, so
		// harvestCameraSettings, starting at 1, covers Gain through Info.
		card = new MuiCard(this,589824);
		card.addCard(uif,"Port","CamPort",pan_port,"Communication");
		card.addCard(uif,"Gain","CamGain" ,pan_gain,"Gain & Offset");
		card.addCard(uif,"Mode","CamMode" ,pan_mode,"Video Mode");
		card.addCard(uif,"Process","CamProcess" ,new MuiScrollPanel(pan_process,0,3),"Processing & Enhancements");
		card.addCard(uif,"Color","CamColor" ,new MuiScrollPanel(pan_otherOptions,0,3),"Color & Masking");
		card.addCard(uif,"Gamma","CamGamma" ,pan_gamma,"Gamma");
		card.addCard(uif,"Misc","CamMisc" ,pan_misc,"Miscellaneous");
		card.addCard(uif,"Info","CamInfo" ,pan_info,"Information");
//		---------------------------------------------------------------

		flp_panexp  = new MuiFlip();
		// The empty panel is the false face shown while the Port card is current.
		flp_panexp.addFlip(false,new MuiPanel());
		flp_panexp.addFlip(true,new MuiBox1(uif,"Exposure & Rate",pan_rate,
				3407872,0.5));
//		---------------------------------------------------------------
		swingSetLayout(new BorderLayout());
		swingAdd("North",card);
		swingAdd("Center",flp_panexp);
		swingAdd("South",new MuiBox1(pan_status,3407872));
//		---------------------------------------------------------------

		if((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}
	public void showAndTell()
	{
		// Controls are disabled according to the closed channel first, then the port is opened.
		setMuiDisable(state);
		rs232open(true);
		try
		{
			// After a successful open the user is moved from Port to the Gain card and the
			// exposure box is shown. Any IllegalArgumentException raised inside the block is
			// ignored, leaving the view as it was.
			if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port") )
			{
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		}
		catch(IllegalArgumentException e){}
	}

//	----------------------------------------------------------------

    protected void harvestCameraSettings(RefString rs, Object[] params)
    {
    	// The exposure box is snapped first because it sits outside the card container.
    	snapSettings(rs,params,flp_panexp);
    	// Starts at 1 to skip the Port card. The loop ends only when getCardComponent throws
    	// IllegalArgumentException past the last card, which is the normal exit here.
    	int icard=1;
    	try 
    	{
			while( true )
			{
				snapSettings(rs,params,card.getCardComponent(icard));
				icard++;
			}
		} 
    	catch(IllegalArgumentException e) { /* normal loop exit */ }
    }
    
//	----------------------------------------------------------------

	protected void setMuiDisable(CameraState xstate)
	{
		// Each control is enabled only while the channel is open or offline. Dependent controls
		// also need the mode field that makes them meaningful, so changing a mode widget greys or
		// ungreys its dependants.
		HitachiHVF22State  state = (HitachiHVF22State) xstate;
		boolean    chanopen  = isChannelOpenOrOffline();
		boolean    chanopensub  = isChannelOpen();

		// The identification widgets are never editable. Only the second argument changes with the
		// channel state.
		lst_cameraType.setActive(false,chanopen ? 3 : 0);
		txt_cameraVersion.setActive(false,chanopen ? 3 : 0);

		ni_brightness.setActive(     chanopen,0);
		ni_saturation.setActive(     chanopen,0);
		// HD phase is editable only when the software switch allows sending it.
		ni_hphase.setActive(     chanopen && ( state.usehphase != 0 ),0);

		lst_colorbar.setActive(      chanopen,0);
		lst_negative.setActive(      chanopen,0);
		lst_shadingmode.setActive(     chanopen,0);

		on_sharpnesson.setActive(     chanopen,0);
		on_gammaon.setActive( chanopen && ( state.usegamma != 0),0);

		// All five sharpness detail controls follow on_sharpnesson. Their values are uploaded only
		// while it is on.
		ni_sharpness.setActive( chanopen && ( state.sharpnesson != 0),0);
		ni_sharplevel.setActive( chanopen && ( state.sharpnesson != 0),0);
		ni_sharpbalance.setActive( chanopen && ( state.sharpnesson != 0),0);
		ni_sharpcrisp.setActive( chanopen && ( state.sharpnesson != 0),0);
		lst_sharpfreq.setActive( chanopen && ( state.sharpnesson != 0),0);

		// The gamma values need both the camera-side gamma switch and the software switch,
		// mirroring the nested checks in camUploadState.
		ni_gammatotal.setActive(     chanopen && ( state.gammaon != 0) && ( state.usegamma != 0),0);
		ni_gammaroffset.setActive(   chanopen && ( state.gammaon != 0) && ( state.usegamma != 0),0);
		ni_gammaboffset.setActive(   chanopen && ( state.gammaon != 0) && ( state.usegamma != 0),0);

		dox_gainmanual.setActive(    chanopen,0);
		// Gain is typed in only in manual mode, since the auto branch of camUploadState sends no
		// gain value.
		ni_gain.setActive(           chanopen &&  state.gainmanual != 0,0);

		lst_dnr.setActive(            chanopen,0);
		lst_wbmode.setActive(         chanopen,0);
		lst_pixelconceal.setActive(          chanopen,0);
		lst_extinohm.setActive(      chanopen,0);

		lst_shuttermode.setActive(chanopen,0);
		// Trigger controls apply only to the external shutter mode 'e'; the flash pulse controls
		// apply only when the trigger mode is 0.
		lst_triggermode.setActive(chanopen && state.shuttermode == 'e',0);
		lst_triggerpolarity.setActive(chanopen && state.shuttermode == 'e',0);
		lst_flashpulsewidth.setActive(chanopen && state.triggermode == 0,0);
		ni_flashpulsedelay.setActive(chanopen && state.triggermode == 0,0);
		// The shutter time is editable only in manual shutter mode.
		ni_shutter.setActive(chanopen && state.shuttermode == 'm',0);

		// Red and blue gains are manual-only, while the white and black balance buttons are
		// enabled only in memory mode 'M'.
		ni_rgain.setActive(chanopen && state.wbmode == 'm',0);
		ni_bgain.setActive(chanopen && state.wbmode == 'm',0);
		btn_camCommand[0].setActive(chanopen && state.wbmode == 'M',0);
		btn_camCommand[1].setActive(chanopen && state.wbmode == 'M',0);
		// Shading calibration is offered whenever shading is not 'o' (off).
		btn_camCommand[2].setActive(chanopen && state.shadingmode != 'o',0);
		btn_camCommand[3].setActive(chanopen,0);
		btn_camCommand[4].setActive(chanopen,0);

		on_cv.setActive(           chanopen,0);
		ni_cvredsat.setActive(     chanopen && state.cvOn != 0,0);
		ni_cvredhue.setActive(     chanopen && state.cvOn != 0,0);
		ni_cvcynsat.setActive(     chanopen && state.cvOn != 0,0);
		ni_cvcynhue.setActive(     chanopen && state.cvOn != 0,0);
		ni_cvgrnsat.setActive(     chanopen && state.cvOn != 0,0);
		ni_cvgrnhue.setActive(     chanopen && state.cvOn != 0,0);
		ni_cvmagsat.setActive(     chanopen && state.cvOn != 0,0);
		ni_cvmaghue.setActive(     chanopen && state.cvOn != 0,0);
		ni_cvblusat.setActive(     chanopen && state.cvOn != 0,0);
		ni_cvbluhue.setActive(     chanopen && state.cvOn != 0,0);
		ni_cvyelsat.setActive(     chanopen && state.cvOn != 0,0);
		ni_cvyelhue.setActive(     chanopen && state.cvOn != 0,0);

		try
		{
			// The exposure box is visible on every card except Port. An IllegalArgumentException
			// from the card lookup leaves the flip unchanged.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		}
		catch(IllegalArgumentException e){}

		// The superclass still runs afterwards to handle the controls it owns.
		super.setMuiDisable(state);
	}
	protected void getMuiInput(CameraState   xstate, Object  src)
	{
		HitachiHVF22State   state = (HitachiHVF22State)xstate;

		// Numeric widgets are read by casting their variable to RefInt, or RefDbl for gain and
		// shutter. List, on and dox widgets return an int directly.
		state.hphase=((RefInt)  ni_hphase.getTheVar()).get();
		state.flashpulsedelay=((RefInt)  ni_flashpulsedelay.getTheVar()).get();
		state.brightness=((RefInt) ni_brightness.getTheVar()).get();
		state.saturation=((RefInt) ni_saturation.getTheVar()).get();
		state.sharpness=((RefInt) ni_sharpness.getTheVar()).get();
		state.sharplevel=((RefInt) ni_sharplevel.getTheVar()).get();
		state.sharpbalance=((RefInt) ni_sharpbalance.getTheVar()).get();
		state.sharpcrisp=((RefInt) ni_sharpcrisp.getTheVar()).get();
		state.gammatotal=((RefInt) ni_gammatotal.getTheVar()).get();
		state.gammaroffset=((RefInt) ni_gammaroffset.getTheVar()).get();
		state.gammaboffset=((RefInt) ni_gammaboffset.getTheVar()).get();
		state.rgain=((RefInt) ni_rgain.getTheVar()).get();
		state.bgain=((RefInt) ni_bgain.getTheVar()).get();
		state.gain=((RefDbl) ni_gain.getTheVar()).get();
		state.shutter=((RefDbl) ni_shutter.getTheVar()).get();

		state.cvredsat=((RefInt) ni_cvredsat.getTheVar()).get();
		state.cvredhue=((RefInt) ni_cvredhue.getTheVar()).get();
		state.cvcynsat=((RefInt) ni_cvcynsat.getTheVar()).get();
		state.cvcynhue=((RefInt) ni_cvcynhue.getTheVar()).get();
		state.cvgrnsat=((RefInt) ni_cvgrnsat.getTheVar()).get();
		state.cvgrnhue=((RefInt) ni_cvgrnhue.getTheVar()).get();
		state.cvmagsat=((RefInt) ni_cvmagsat.getTheVar()).get();
		state.cvmaghue=((RefInt) ni_cvmaghue.getTheVar()).get();
		state.cvblusat=((RefInt) ni_cvblusat.getTheVar()).get();
		state.cvbluhue=((RefInt) ni_cvbluhue.getTheVar()).get();
		state.cvyelsat=((RefInt) ni_cvyelsat.getTheVar()).get();
		state.cvyelhue=((RefInt) ni_cvyelhue.getTheVar()).get();

		// List values land in state exactly as they were added, so characters such as 'm' or 'e'
		// are stored as their int codes.
		state.cvOn=on_cv.getTheVar().get();
		state.sharpfreq=lst_sharpfreq.getTheVar().get();
		state.colorbar=lst_colorbar.getTheVar().get();
		state.negative=lst_negative.getTheVar().get();
		state.shadingmode=lst_shadingmode.getTheVar().get();
		state.sharpnesson=on_sharpnesson.getTheVar().get();
		state.gammaon=on_gammaon.getTheVar().get();
		state.usegamma=on_usegamma.getTheVar().get();
		state.usehphase=on_usehphase.getTheVar().get();
		state.gainmanual=dox_gainmanual.getTheVar().get();
		state.dnr=lst_dnr.getTheVar().get();
		state.wbmode=lst_wbmode.getTheVar().get();
		state.pixelconceal=lst_pixelconceal.getTheVar().get();
		state.extinohm=lst_extinohm.getTheVar().get();
		state.shuttermode=lst_shuttermode.getTheVar().get();
		state.triggermode=lst_triggermode.getTheVar().get();
		state.triggerpolarity=lst_triggerpolarity.getTheVar().get();
		state.flashpulsewidth=lst_flashpulsewidth.getTheVar().get();

		// The superclass then reads its own widgets into the same state.
		super.getMuiInput(state,src);
	}

	protected void setMuiInput(CameraState  xstate)
	{
		HitachiHVF22State    state = (HitachiHVF22State) xstate;

		// The reverse of getMuiInput, pushing state into every widget, including the read-only
		// identification fields that getMuiInput skips.
		lst_cameraType.updateVar(state.cameraType);
		txt_cameraVersion.updateVar(state.cameraVersion);

		ni_hphase.updateVar(state.hphase);
		ni_brightness.updateVar(state.brightness);
		ni_saturation.updateVar(state.saturation);
		lst_sharpfreq.updateVar(state.sharpfreq);
		ni_sharpness.updateVar(state.sharpness);
		ni_sharplevel.updateVar(state.sharplevel);
		ni_sharpbalance.updateVar(state.sharpbalance);
		ni_sharpcrisp.updateVar(state.sharpcrisp);
		ni_gammatotal.updateVar(state.gammatotal);
		ni_gammaroffset.updateVar(state.gammaroffset);
		ni_gammaboffset.updateVar(state.gammaboffset);
		ni_rgain.updateVar(state.rgain);
		ni_bgain.updateVar(state.bgain);

		on_sharpnesson.updateVar(state.sharpnesson);
		on_gammaon.updateVar(state.gammaon);
		on_usegamma.updateVar(state.usegamma);
		on_usehphase.updateVar(state.usehphase);
		lst_colorbar.updateVar(state.colorbar);
		lst_negative.updateVar(state.negative);
		lst_shadingmode.updateVar(state.shadingmode);

		ni_gain.updateVar(state.gain);
		ni_shutter.updateVar(state.shutter);
		dox_gainmanual.updateVar(state.gainmanual);
		lst_dnr.updateVar(state.dnr);
		lst_wbmode.updateVar(state.wbmode);
		lst_pixelconceal.updateVar(state.pixelconceal);
		lst_extinohm.updateVar(state.extinohm);

		lst_shuttermode.updateVar(state.shuttermode);
		lst_triggermode.updateVar(state.triggermode);
		lst_triggerpolarity.updateVar(state.triggerpolarity);
		lst_flashpulsewidth.updateVar(state.flashpulsewidth);
		ni_flashpulsedelay.updateVar(state.flashpulsedelay);

		on_cv.updateVar(state.cvOn);
		ni_cvredsat.updateVar(state.cvredsat);
		ni_cvredhue.updateVar(state.cvredhue);
		ni_cvcynsat.updateVar(state.cvcynsat);
		ni_cvcynhue.updateVar(state.cvcynhue);
		ni_cvgrnsat.updateVar(state.cvgrnsat);
		ni_cvgrnhue.updateVar(state.cvgrnhue);
		ni_cvmagsat.updateVar(state.cvmagsat);
		ni_cvmaghue.updateVar(state.cvmaghue);
		ni_cvblusat.updateVar(state.cvblusat);
		ni_cvbluhue.updateVar(state.cvbluhue);
		ni_cvyelsat.updateVar(state.cvyelsat);
		ni_cvyelhue.updateVar(state.cvyelhue);

		// The superclass then updates the widgets it owns.
		super.setMuiInput(state);
	}
	protected void setStateConstraints(Object target, CameraState xstate)
	{
		HitachiHVF22State   state = (HitachiHVF22State)xstate;
		// There are no camera-specific constraints; the cast only confirms the state type before
		// delegating.
		super.setStateConstraints(target,state);
	}
//	----------------------------------------------------------------
//				M E T H O D S   F O R   "C a m e r a C o n t r o l" 

	protected void camDownloadID(CameraState xstate) throws SerialControlException
	{
		HitachiHVF22State    state = (HitachiHVF22State) xstate;

		// Type and version are cleared first so a previous camera's identification is not left
		// behind. super.camDownloadID then runs with the same state.
		state.cameraType = 0;
		state.cameraVersion = "";
		super.camDownloadID(state);
	}
	protected void camPreset(OutputStream out, CameraState xstate, int which)
		throws SerialControlException
	{
		// Sends the three-byte 0x90 command. A failure is logged rather than thrown, so the
		// superclass preset step still runs.
		try { sendCommand(out,3,0x90,0x00,0xff,0); }
		catch(SerialControlException e) {MuiSystem.theErrorLog.post(this,e); }
		super.camPreset(out,state,which);
	}
	protected void camReset(boolean hard) throws SerialControlException
	{
		// Reset needs no camera-specific handling and is passed straight to the superclass.
		super.camReset(hard);
	}
	protected int camCommand(OutputStream out, CameraState xstate, int command)
		throws SerialControlException
	{
		HitachiHVF22State    state = (HitachiHVF22State) xstate;

		// Commands 0, 1 and 2 send two-byte 0x40 frames with sub codes 0x10, 0x20 and 0x30,
		// matching the white balance, black balance and shading buttons.
		if(command == 0)
		{
			sendCommand(out,2,0x40,0x10,0,0);
			// Waits five seconds after the command, giving the camera time before anything else is
			// sent.
			rs232.sleep(5000);
		}
		if(command == 1)
		{
			sendCommand(out,2,0x40,0x20,0,0);
			rs232.sleep(5000);
		}
		if(command == 2)
		{
			sendCommand(out,2,0x40,0x30,0,0);
			rs232.sleep(5000);
		}

		// The baud change bypasses sendCommand and its framing: it sends four fixed frames in a
		// five-step exchange.
		if(command == 3 || command == 4)
		{
			byte[]  ack = new byte[] {(byte)0x06};
			byte[][]  cmds  =
				{{0x02,0x07,0x4c,0x00,0x6f,0x70,0x65,0x6e,0x00,(byte) 0xfa,(byte) 0xfd},
				{0x02,0x11,0x4c,0x00,0x63,0x6f,0x6d,0x20,0x73,0x70,0x65,0x65,0x64,0x20,0x39,0x36,0x30,0x30,0x00,0x43,(byte) 0xfb},
				{0x02,0x12,0x4c,0x00,0x63,0x6f,0x6d,0x20,0x73,0x70,0x65,0x65,0x64,0x20,0x31,0x39,0x32,0x30,0x30,0x00,0x15,(byte) 0xfb},
				{0x02,0x06,0x4c,0x00,0x62,0x79,0x65,0x00,0x6d,(byte) 0xfe}};

			// Steps 0, 2 and 4 send the frames labelled below, and steps 1 and 3 send a lone ACK.
			// Step 2 picks table row 1 for command 3 and row 2 for command 4, matching the 9600
			// and 19200 button labels.
			for(int i = 0; i <= 4; i++)
			{
				// The receive queue is emptied before each step, so the reply logged afterwards
				// belongs to that step.
				rs232.rcvQueueRemoveAllElements();

				byte[]  msg = null;
				switch(i)
				{
					case 0: msg = cmds[0]; break;	// open
					case 2: msg = cmds[command == 3 ? 1 : 2]; break;	// baud
					case 4: msg = cmds[3]; break;	// bye
					default:    msg = ack;
				}
    			
				rs232.xmt(msg);
				logXmt(msg);
				// Each step waits a fixed 100 ms and logs at most the first reply. A missing or
				// unexpected reply does not stop the sequence.
				rs232.sleep(100);
				rs232.rcvMergeElements();
				byte[]  rcv = rs232.rcvQueueSize() > 0 ? rs232.rcvQueueElementAt(0) : null;
				if(rcv != null)
					logRcv(rcv);
			}
			// The channel is closed and the status shown as unconnected, so the port has to be
			// reopened, at the matching rate, before the camera can be reached again.
			closeChannel();
			if(pan_status != null) pan_status.setState(pan_status.UNCONNECTED);
		}
		// Returns 100 for every command number.
		return 100;
	}
//	----------------------------------------------------------------
	private int encodeSigned(int neg, int val)
	{
		// Encodes a negative value in the field's width by setting the sign bit neg and adding val
		// to neg. For neg 128 and val -1 this gives 128 | 127 = 255; -128 gives 128; 5 stays 5.
		return val >= 0 ? val : (neg | (neg - -val));
	}

	private int decodeSigned(int neg, int val)
	{
		// The inverse of encodeSigned: when the sign bit is set, the remaining bits are subtracted
		// from neg and negated. For 0xff with neg 0x80 this gives -(128 - 127) = -1; for 0x80 it
		// gives -128.
		return (val & neg) == 0 ? val : -(neg - (val & ~neg));
	}
//	----------------------------------------------------------------
//	only send if something has changed

	protected int camUploadState(OutputStream out, CameraState asta, CameraState oldsta) 
		throws SerialControlException	
	{
		HitachiHVF22State    sta = (HitachiHVF22State) asta;
		HitachiHVF22State    old = (HitachiHVF22State) oldsta;
		// Compared with the previous state, and a null old state forces a full upload. Turning
		// usehphase on also resends the phase, but nothing is sent while it is off.
		if(old == null || sta.hphase != old.hphase || sta.usehphase!= old.usehphase)
		{
			if(sta.usehphase != 0)
				sendCommand(out,4,0x30,0x34,encodeSigned(128,sta.hphase),0);
		}
		// Mode characters other than the four handled here send nothing.
		if(old == null || sta.shuttermode != old.shuttermode)
			switch(sta.shuttermode)
			{
				case 'o': sendCommand(out,4,0x20,0x05,0x00,0xf8); break;
				case 'e': sendCommand(out,4,0x20,0x05,0x07,0xf8); break;
				case 'm': sendCommand(out,4,0x20,0x05,0x03,0xf8); break;
				case 'a': sendCommand(out,4,0x20,0x05,0x05,0xf8); break;
			}
		// The 12-bit value is split into its top 8 bits and its low nibble, which goes in the high
		// half of the fourth byte. -1 becomes 0xfff and is sent as 0xff, 0xf0; 1552 (0x610) is
		// sent as 0x61, 0x00.
		if(old == null || sta.flashpulsedelay != old.flashpulsedelay)
		{
			int  pdel = encodeSigned(0x800,sta.flashpulsedelay);
			sendCommand(out,4,0x30,0xce,pdel >> 4,(pdel & 0xf) << 4);
		}
		if(old == null || sta.flashpulsewidth != old.flashpulsewidth)
		{
			// The list values 1..3 are sent directly. In every upload command, the third byte fits
			// inside the bits left clear by the fourth, for example 0x05 inside ~0xf8 = 0x07.
			sendCommand(out, 4, 0x20, 0x48, sta.flashpulsewidth, 0xfc);
		}

		if(old == null || sta.triggerpolarity != old.triggerpolarity)
		{
			// Polarity and trigger mode share register 0x20/0x36 and are told apart by the fourth
			// byte, 0xdf or 0xfc, which the download parser also checks.
			sendCommand(out,4,0x20,0x36,sta.triggerpolarity == 'n' ? 0x00 : 0x20,0xdf);
		}
		if(old == null || sta.triggermode != old.triggermode)
		{
			sendCommand(out,4,0x20,0x36,sta.triggermode == 'e' ? 0x01 : 0x00,0xfc);
		}
		if(old == null || sta.saturation != old.saturation)	 // 2 complement -128 to 127
			sendCommand(out,4,0x30,0x52,encodeSigned(128,sta.saturation),0);

		if(old == null || sta.brightness != old.brightness)	 // 2 complement -128 to 127
			sendCommand(out,4,0x30,0x2b,encodeSigned(128,sta.brightness),0);
		// The mode is sent whenever the mode or the gain changed; a value follows only in manual
		// mode.
		if(old == null || sta.gainmanual != old.gainmanual || sta.gain != old.gain)
		{
			sendCommand(out,4,0x20,0x04,sta.gainmanual ==0 ? 0x20 : 0x10,0xcf);
			if(sta.gainmanual != 0)
			{
				double  g = sta.gain;
				// Maps the 0..12 widget scale onto the camera's -128..64 range through MathX
				// interpolation. camDownloadDataStream applies interpolateXtoY with the same
				// bounds to reverse it.
				g = MathX.interpolateYtoX(g,-128.,64.,0.,12.);
				sendCommand(out,4,0x30,0x2a,encodeSigned(128,IntX.round(g)),0);
			}
		}

		// Any change in the sharpness group resends the whole group, starting with the on/off bit.
		if(old == null || sta.sharpness != old.sharpness || sta.sharpfreq != old.sharpfreq
			|| sta.sharplevel != old.sharplevel || sta.sharpbalance != old.sharpbalance || sta.sharpcrisp != old.sharpcrisp || sta.sharpnesson != old.sharpnesson)
		{
			// Sends 0x00 when enabled and 0x10 when disabled; the parser maps _sub 0 back to on.
			sendCommand(out,4,0x20,0x02,sta.sharpnesson != 0 ? (byte)0x00 : (byte)0x10,0xef);
			if(sta.sharpnesson != 0)
			{
				sendCommand(out,4,0x30,0x2c,encodeSigned(128,sta.sharpness),0);
				sendCommand(out,4,0x20,0x29,sta.sharpfreq,0xfc);
				sendCommand(out,4,0x30,0x53,encodeSigned(128,sta.sharplevel),0);
				sendCommand(out,4,0x30,0x54,encodeSigned(128,sta.sharpcrisp),0);
				sendCommand(out,4,0x30,0x55,encodeSigned(128,sta.sharpbalance),0);
			}
		}
		// Color bar and negative share register 0x20/0x08 and are masked by 0xfe and 0xef, so both
		// are sent whenever either changes.
		if(old == null || sta.colorbar != old.colorbar || sta.negative != old.negative)
		{
			sendCommand(out,4,0x20,0x08,sta.colorbar == 1  ? 0x01 : 0x00,0xfe);
			sendCommand(out,4,0x20,0x08,sta.negative  == 1  ? 0x10 : 0x00,0xef);
		}
		// The DNR, impedance and pixel-correction list values are sent unchanged as the third
		// byte.
		if(old == null || sta.dnr != old.dnr)
			sendCommand(out,4,0x20,0x15,sta.dnr,0xfc);
		if(old == null || sta.extinohm != old.extinohm)
			sendCommand(out,4,0x20,0x11,sta.extinohm,0x7f);
		if(old == null || sta.pixelconceal != old.pixelconceal)
			sendCommand(out,4,0x20,0x33,sta.pixelconceal,0xfe);

		// Shutters up to one base frame time (1000/15 ms for HV-F22, 1000/30 ms otherwise) use a
		// base-0.99 logarithmic code; longer ones use a count down from 65537.
		if(old == null || sta.shutter != old.shutter)
		{
			double maxpreset = isHVF22 ? 15. : 30.;
			if((sta.shutter / 1000.) <= 1. / maxpreset)
			{
				// For HV-F31 and 10 ms: 30 × 0.01 = 0.3, log base 0.99 of 0.3 ≈ 119.8, rounded to
				// 120, sent as 0x00, 0x78. A shutter of exactly one frame time gives code 0.
				int  cmd = IntX.round(log99(maxpreset * sta.shutter / 1000.));
				sendCommand(out,4,0x30,0x38,cmd >> 8,cmd & 0xff);
			}
			else
			{
				// For HV-F31 and 1000 ms: 65537 - 30 = 65507 = 0xffe3, sent as 0xff, 0xe3.
				int  cmd = 65537 - IntX.round(maxpreset * sta.shutter / 1000.);
				sendCommand(out,4,0x30,0x38,cmd >> 8,cmd & 0xff);
			}
		}
		// Auto sends 0x08 and both memory and manual send 0x04. Only manual follows with the red
		// and blue gains.
		if(old == null || sta.wbmode != old.wbmode || sta.rgain != old.rgain || sta.bgain != old.bgain)
		{
			sendCommand(out,4,0x20,0x04,sta.wbmode == 'a' ? 0x08 : 0x04,0xf3);
			if(sta.wbmode == 'm')
			{
				sendCommand(out,4,0x30,0x00,encodeSigned(128,sta.rgain),0);
				sendCommand(out,4,0x30,0x02,encodeSigned(128,sta.bgain),0);
			}
		}
		// Off is a separate bit in register 0x20/0x02. Any other mode clears that bit first, then
		// writes 0, 4 or 8 into register 0x28/0x01.
		if(old == null || sta.shadingmode != old.shadingmode)
		{
			if(sta.shadingmode == 'o')
			{
				sendCommand(out,4,0x20,0x02,0x20,0xdf);
			}
			else
			{
				sendCommand(out,4,0x20,0x02,0x00,0xdf);
				sendCommand(out,4,0x28,0x01,sta.shadingmode,0xf3);
			}
		}
		// Nothing is sent while the gamma software switch is off, even if gamma values changed.
		if(old == null || sta.usegamma != old.usegamma || sta.gammaon !=  old.gammaon || sta.gammatotal != old.gammatotal || sta.gammaroffset != old.gammaroffset || sta.gammaboffset != old.gammaboffset)
		{
			if(sta.usegamma != 0)
			{
				// Gamma shares register 0x20/0x02 with sharpness, shading and masking. Its mask
				// 0xfd isolates bit 0x02, which is sent as 0x00 when gamma is on.
				sendCommand(out,4,0x20,0x02,sta.gammaon != 0 ? (byte)0x00 :0x02,0xfd);
				if(sta.gammaon != 0)
				{
					sendCommand(out,4,0x30,0x27,encodeSigned(128,sta.gammatotal),0);
					sendCommand(out,4,0x30,0x03,encodeSigned(128,sta.gammaroffset),0);
					sendCommand(out,4,0x30,0x05,encodeSigned(128,sta.gammaboffset),0);
				}
			}
		}
		// Any change in the masking switch or its twelve values resends the switch and, when on,
		// all twelve values.
		if(old == null || sta.cvOn != old.cvOn || sta.cvredsat != old.cvredsat || sta.cvredhue != old.cvredhue || sta.cvcynsat != old.cvcynsat 
			|| sta.cvcynhue != old.cvcynhue || sta.cvgrnsat != old.cvgrnsat  || sta.cvgrnhue != old.cvgrnhue
			|| sta.cvmagsat != old.cvmagsat || sta.cvmaghue != old.cvmaghue || sta.cvblusat != old.cvblusat
			|| sta.cvbluhue != old.cvbluhue || sta.cvyelsat != old.cvyelsat || sta.cvyelhue != old.cvyelhue)
		{
			sendCommand(out,4,0x20,0x02,sta.cvOn != 0 ? 0x40 : 0x00,0xbf);
			if(sta.cvOn != 0)
			{
				sendCommand(out,4,0x30,0x40,encodeSigned(128,sta.cvredhue),0);
				sendCommand(out,4,0x30,0x41,encodeSigned(128,sta.cvgrnhue),0);
				sendCommand(out,4,0x30,0x42,encodeSigned(128,sta.cvbluhue),0);
				sendCommand(out,4,0x30,0x43,encodeSigned(128,sta.cvyelhue),0);
				sendCommand(out,4,0x30,0x44,encodeSigned(128,sta.cvcynhue),0);
				sendCommand(out,4,0x30,0x45,encodeSigned(128,sta.cvmaghue),0);
				sendCommand(out,4,0x30,0x46,encodeSigned(128,sta.cvredsat),0);
				sendCommand(out,4,0x30,0x47,encodeSigned(128,sta.cvgrnsat),0);
				sendCommand(out,4,0x30,0x48,encodeSigned(128,sta.cvblusat),0);
				sendCommand(out,4,0x30,0x49,encodeSigned(128,sta.cvyelsat),0);
				sendCommand(out,4,0x30,0x4a,encodeSigned(128,sta.cvcynsat),0);
				sendCommand(out,4,0x30,0x4b,encodeSigned(128,sta.cvmagsat),0);
			}
		}

		// The superclass uploads its own settings and supplies the return value.
		return super.camUploadState(out,sta,old);
	}
	/**
	 * Logarithm base 0.99, used for the short-shutter code; Math.pow(0.99, code) in the parser
	 * reverses it.
	 */
	private double  log99(double x)
	{
		return Math.log(x) / Math.log(0.99);
	}
	protected void camDownloadState(CameraState state) throws SerialControlException
	{
		super.camDownloadState((HitachiHVF22State)state);   
	}
	/**
	 * Returns false without using data.
	 */
	protected boolean camUploadDataStream(byte[] data) throws SerialControlException 
	{
		return false;
	}
	/**
	 * Reads the records produced from upload frames and sets each state field whose register it
	 * recognizes. Unknown registers are skipped, and fields without a record keep their old
	 * values.
	 */
	protected boolean camDownloadDataStream(byte[] data, CameraState xstate) throws SerialControlException 
	{
		HitachiHVF22State    state = (HitachiHVF22State) xstate;
		int hphase = 0;
		int  shading = -1;
		int  mode = -1;
		try
		{
			// Each record is a length byte n followed by n bytes of frame in the layout
			// sendCommandOnce builds (STX, length, payload, checksum). The loop stops when fewer
			// than five bytes remain.
			for(int i = 0; i <= data.length - 5;)
			{
				int  n = data[i + 0] & 0xff;
				// nn is the frame's own payload length. The third and fourth payload bytes are
				// read only if the frame has them, otherwise they stay 0.
				int  nn = (data[i + 1 + 1] & 0xff);
				int  cmd1 = (data[i + 1 + 2] & 0xff);
				int  cmd2 = (data[i + 1 + 3] & 0xff); int _sub = 0;
				if(nn >= 3) _sub = (data[i + 1 + 4] & 0xff);
				int  sub_sub = 0; if(nn >= 4) sub_sub = (data[i + 1 + 5] & 0xff);

				// Seeing a phase record also marks HD phase as in use, recorded after the loop
				// through hphase.
				if(cmd1 == 0x30 && cmd2 == 0x34)
				{
					state.hphase = decodeSigned(0x80,_sub);
					hphase = 1;
				}
				if(cmd1 == 0x20 && cmd2 == 0x05 && sub_sub == 0xf8)
				{
					switch(_sub)
					{
						case 0x00: state.shuttermode = 'o'; break;
						case 0x07: state.shuttermode = 'e'; break;
						case 0x03: state.shuttermode = 'm'; break;
						case 0x05: state.shuttermode = 'a'; break;
					}
				}
				// Reassembles the 12-bit delay split by camUploadState: 0xff and 0xf0 give 0xfff,
				// which decodes to -1.
				if(cmd1 == 0x30 && cmd2 == 0xce)
				{
					state.flashpulsedelay = decodeSigned(0x800,(_sub << 4) | ((sub_sub >> 4) & 0xf));
				}
				if(cmd1 == 0x20 && cmd2 == 0x48 && sub_sub == 0xfc)
				{
					state.flashpulsewidth = _sub;
				}

				if(cmd1 == 0x20 && cmd2 == 0x36 && sub_sub == 0xdf)
				{
					switch(_sub)
					{
						case 0x00: state.triggerpolarity = 'n'; break;
						case 0x20: state.triggerpolarity = 'p'; break;
					}
				}
				if(cmd1 == 0x20 && cmd2 == 0x36 && sub_sub == 0xfc)
				{
					switch(_sub)
					{
						case 0x00: state.triggermode = 0; break;
						case 0x01: state.triggermode = 'e'; break;
					}
				}
				if(cmd1 == 0x30 && cmd2 == 0x52)
					state.saturation = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x2b)
					state.brightness = decodeSigned(0x80,_sub);
				// Gain mode 0x10 means manual; any other value means auto.
				if(cmd1 == 0x20 && cmd2 == 0x04 && sub_sub == 0xcf)
				{
					state.gainmanual = (_sub == 0x10 ? 1 : 0);
				}
				// The raw byte is decoded as signed and then mapped back to the 0..12 widget
				// scale.
				if(cmd1 == 0x30 && cmd2 == 0x2a)
				{
					state.gain = decodeSigned(0x80,_sub);
					state.gain = MathX.interpolateXtoY(state.gain,-128.,64.,0.,12.);
				}
				// Records on register 0x20/0x02 are told apart by their fourth byte: 0xef for
				// sharpness, 0xbf for masking, 0xfd for gamma and 0xdf for shading off.
				if(cmd1 == 0x20 && cmd2 == 0x02 && sub_sub == 0xef)
					state.sharpnesson = (_sub == 0 ? 1 : 0);
				if(cmd1 == 0x30 && cmd2 == 0x2c)
					state.sharpness = decodeSigned(0x80,_sub);
				if(cmd1 == 0x20 && cmd2 == 0x29 && sub_sub == 0xfc)
					state.sharpfreq = _sub;
				if(cmd1 == 0x30 && cmd2 == 0x53)
					state.sharplevel = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x54)
					state.sharpcrisp = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x55)
					state.sharpbalance = decodeSigned(0x80,_sub);

				if(cmd1 == 0x20 && cmd2 == 0x08 && sub_sub == 0xfe)
					state.colorbar = (_sub == 1 ? 1 : 0);
				if(cmd1 == 0x20 && cmd2 == 0x08 && sub_sub == 0xef)
					state.negative = (_sub == 0x10 ? 1 : 0);

				if(cmd1 == 0x20 && cmd2 == 0x15 && sub_sub == 0xfc)
					state.dnr = _sub;
				if(cmd1 == 0x20 && cmd2 == 0x11 && sub_sub == 0x7f)
					state.extinohm = _sub;
				if(cmd1 == 0x20 && cmd2 == 0x33 && sub_sub == 0xfe)
					state.pixelconceal = _sub;
				if(cmd1 == 0x20 && cmd2 == 0x02 && sub_sub == 0xbf)
				{
					state.cvOn = (_sub == 0x40) ? 1 : 0;
				}
				if(cmd1 == 0x30 && cmd2 == 0x40)
					state.cvredhue = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x41)
					state.cvgrnhue = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x42)
					state.cvbluhue = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x43)
					state.cvyelhue = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x44)
					state.cvcynhue = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x45)
					state.cvmaghue = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x46)
					state.cvredsat = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x47)
					state.cvgrnsat = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x48)
					state.cvblusat = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x49)
					state.cvyelsat = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x4a)
					state.cvcynsat = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x4b)
					state.cvmagsat = decodeSigned(0x80,_sub);

				if(cmd1 == 0x20 && cmd2 == 0x02 && sub_sub == 0xfd)
					state.gammaon = (_sub == 0 ? 1 : 0);
				if(cmd1 == 0x30 && cmd2 == 0x27)
					 state.gammatotal = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x03)
					 state.gammaroffset = decodeSigned(0x80,_sub);
				if(cmd1 == 0x30 && cmd2 == 0x05)
					 state.gammaboffset = decodeSigned(0x80,_sub);

				// Shading is only collected here and resolved after the loop, because it depends
				// on both the off bit and the separate mode register.
				if(cmd1 == 0x20 && cmd2 == 0x02 && sub_sub == 0xdf)
					 shading = _sub;
				if(cmd1 == 0x28 && cmd2 == 0x01 && sub_sub == 0xf3)
					 mode = _sub;
				// Only auto can be told apart here, so any other value becomes memory 'M'. The
				// gain records below override it with manual.
				if(cmd1 == 0x20 && cmd2 == 0x04 && sub_sub == 0xf3)
					 state.wbmode = _sub == 0x08 ? 'a' : 'M';
				// Gains are uploaded only in manual mode, so a gain record implies 'm'. Upload
				// order puts these after the mode record, so they win.
				if(cmd1 == 0x30 && cmd2 == 0x00)
				{
					state.rgain = decodeSigned(0x80,_sub);
					state.wbmode = 'm';
				}
				if(cmd1 == 0x30 && cmd2 == 0x02)
				{
					state.bgain = decodeSigned(0x80,_sub);
					state.wbmode = 'm';
				}
				// Decoding switches at 65537 - round(maxpreset × 4) (65417 for base 30) between
				// the linear and logarithmic codes. 65507 gives 1000 × 30 / 30 = 1000 ms; 120
				// gives 1000 × 0.99^120 / 30 ≈ 9.98 ms.
				if(cmd1 == 0x30 && cmd2 == 0x38)
				{
					double maxpreset =  isHVF22 ? 15. : 30.;
					int  cmd = (_sub << 8) | (sub_sub & 0xff);
					if(cmd >= 65537 - IntX.round(maxpreset * MAXSHUTTER  / 1000.))
						state.shutter = 1000. * (65537 - cmd) / maxpreset;
					else state.shutter = 1000. * Math.pow(0.99,cmd) / maxpreset;
				}

				// Steps over the length byte and its n bytes. A record cut short at the end raises
				// ArrayIndexOutOfBoundsException, which ends parsing and keeps what was already
				// decoded.
				i += n + 1;
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
		}
		// usehphase is 1 only if a phase record appeared, matching upload, which sends phase only
		// while it is in use.
		state.usehphase = hphase;
		// 0x20 means off. Otherwise a mode is applied only if both the cleared off bit and a mode
		// record were seen.
		if(shading == 0x20)  state.shadingmode = 'o';
		else if(shading == 0 && mode != -1)  state.shadingmode = mode;
		// Always reports success, even after a truncated stream.
		return true;
	}

	/**
	 * Wraps sendCommandOnce with retries for live serial sends only. Export writes, where out is
	 * non-null, are never retried.
	 */
	private void sendCommand(OutputStream out, int n, int cmd, int sub, int sub_sub, int sub_sub_sub) 
		throws SerialControlException
	{
		// Retries come from the shared state, so each call gets the full count again.
		int  retries = state.retries;
		while(true)
		{
			try		{ sendCommandOnce(out,n,cmd,sub,sub_sub,sub_sub_sub); return; }
			catch(SerialControlException e)
			{ 
				if(out == null && retries > 0)
				{
					retries--;
					continue;
				}
				// After the retries run out, codes -15 and below (bad response, no response, I/O)
				// propagate and stop the caller. Higher codes such as the -8 NAK are logged, and
				// the upload continues with the next command.
				if(e.code <= -15) throw e; // fatal errors!
				MuiSystem.theErrorLog.post(this,e);
				return;
			}
		}		
	}
	private void sendCommandOnce(OutputStream out, int n, int cmd, int sub, int sub_sub, int sub_sub_sub) 
		throws SerialControlException
	{
		// The frame is STX, payload length n, n payload bytes and two checksum bytes. With n of 2,
		// only cmd and sub are written.
		byte[]  msg = new byte[1 + 1 + n + 2];
		msg[0] = (byte) STX; msg[1] = (byte) n;
		msg[1 + 1 + 0] = (byte) cmd;
		msg[1 + 1 + 1] = (byte) sub;
		if(n >= 3) msg[1 + 1 + 2] = (byte) sub_sub;
		if(n >= 4) msg[1 + 1 + 3] = (byte) sub_sub_sub;
		int sum = 0;
		for(int i = 1; i <= 1 + n; i++)  sum += msg[i] & 0xff;  // checksum over length and payload
		// Stores the complement of the sum, low byte first. For brightness 0 (n 4, 0x30, 0x2b, 0,
		// 0) the sum is 4 + 0x30 + 0x2b = 0x5f, so the frame ends 0xa0, 0xff.
		msg[msg.length - 2] = (byte)(~sum >> 0);
		msg[msg.length - 1] = (byte)(~sum >> 8);

		// When an output stream is given, the frame is only written to it, without logging or
		// waiting, and I/O errors become code -22.
		if(out != null)
		{
			try { out.write(msg); } catch(IOException e)
			{
				throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,e.getMessage()));
			}
			return;
		}

		// Pending input is polled and discarded before sending, so only bytes arriving after this
		// frame are judged as its reply.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(msg);
		logXmt(msg);
		stupidpause(state.pause);
		long  then = System.currentTimeMillis();
		// Polls until an ACK or NAK byte has arrived or state.timeout ms have passed, sleeping 10
		// ms for the first 100 ms and then 25 ms, and keeping the status display alive.
		while(then + state.timeout > System.currentTimeMillis())
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if(rs232.rcvHasByte((byte) ACK) || rs232.rcvHasByte((byte) NAK)) break;
			long  dt = System.currentTimeMillis() - then;
			rs232.sleep(dt < 100 ? 10 : 25);
			if(pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();
		// Timing out with nothing received gives code -20.
		if(rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,msg));
		byte[]  rcv = rs232.rcvQueueElementAt(0);
		logRcv(rcv);
		// Only a reply of exactly one ACK byte counts as success. A lone NAK gives -8, and
		// anything else, including ACK with extra bytes, gives -15.
		if(rcv.length == 1 && rcv[0] == ACK) return;
		if(rcv.length == 1 && rcv[0] == NAK)
			throw new SerialControlException(-8,errorMessage(SerialControlException.mesgNackBadUse,msg,rcv));
		throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,msg,rcv));
	}
	/**
	 * Returns one reply byte as an unsigned value from 0 to 255.
	 */
	private int query8(int cmd, int sub) throws SerialControlException
	{
		byte[]  data = query(cmd,sub,1);
		return data[0] & 0xff;
	}
	/**
	 * Combines two reply bytes, high byte first: 0x01 and 0x2c give 300.
	 */
	private int query16(int cmd, int sub) throws SerialControlException
	{
		byte[]  data = query(cmd,sub,2);
		return ((data[0] & 0xff) << 8) | (data[1] & 0xff);
	}
	private byte[] query(int cmd, int sub, int n) throws SerialControlException
	{
		// A query is a two-byte frame whose command is cmd + 3. For cmd 0x30 and sub 0x2b the sum
		// is 2 + 0x33 + 0x2b = 0x60, so the frame is 02 02 33 2b 9f ff.
		byte[]  msg = new byte[1 + 1 + 2 + 2];
		msg[0] = (byte) STX; msg[1] = (byte) 2;
		msg[2] = (byte) (cmd + 3); msg[3] = (byte) sub;
		msg[4] = (byte) 0; msg[5] = (byte) 0;
		int sum = 2 + (cmd + 3) + sub;
		msg[4] = (byte)(~sum >> 0); msg[5] = (byte)(~sum >> 8);

		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(msg);
		logXmt(msg);
		long  then = System.currentTimeMillis();
		while(then + state.timeout > System.currentTimeMillis())
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if(rs232.rcvHasData() >= 1 + (4 + n + 2) * 3) break;
			long  dt = System.currentTimeMillis() - then;
			rs232.sleep(dt < 100 ? 10 : 25);
			if(pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if(rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,msg));
		byte[]  rcv = rs232.rcvQueueElementAt(0);
		logRcv(rcv);
		// A NAK in the first byte is reported as -8 before the layout is checked.
		if((rcv.length >= 1 && rcv[0] == NAK))
			throw new SerialControlException(-8,errorMessage(SerialControlException.mesgNackBadUse,msg,rcv));
		// The reply must be ACK, then the value 2, then length n + 2, command cmd + 2, the same
		// sub, n data bytes and a checksum. Any mismatch or a short reply gives -15.
		if((rcv.length >= 1 && rcv[0] != ACK) || rcv.length < 1 + 4 + n + 2
			|| rcv[1] != 2 || rcv[2] != (+ n + 2)|| (rcv[3] & 0xff) != (cmd + 2) || (rcv[4] & 0xff) != (sub & 0xff))
			throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,msg,rcv));
		byte[]  ans = new byte[n];
		// The checksum covers the length, command, sub and data bytes and is stored complemented,
		// low byte first, the same way sendCommandOnce builds it.
		sum = (rcv[2] & 0xff) + (rcv[3] & 0xff) + (rcv[4] & 0xff);
		for(int i = 0; i < n; i++)
		{
			ans[i] = rcv[5 + i];
			sum += rcv[5 + i] & 0xff;
		}
		if((rcv[5 + n + 0] & 0xff) != ((~sum >> 0) & 0xff)
			|| (rcv[5 + n + 1] & 0xff) != ((~sum >> 8) & 0xff))
			throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,msg,rcv));
		return ans;
	}
//	----------------------------------------------------------------

	public void muiAction(Object source, Object event, Object obj)
	{
	 	// Switching cards only needs the enable and flip state refreshed, with no state change.
	 	if(source == card)
    	{
    		setMuiDisable(state);
    		return;
    	}
    	// Input events are forwarded to the one-argument getMuiInput before the generic handling
    	// in muiAction1.
    	if(source instanceof MuiInput )
			getMuiInput(source);
	    super.muiAction1(source,event);
	}
//	----------------------------------------------------------------

	public void      setState(HitachiHVF22State xstate)
	{
		// An equal state is ignored, so the controls are not refreshed needlessly.
		if(state.equals(xstate)) return;
		// copy is called with xstate and the held state; the held object, not xstate, is then
		// passed to setCameraState.
		xstate.copy(xstate,state);
		super.setCameraState(state);
	}
	public HitachiHVF22State getState()
	{
		// Returns state.clone() cast to the subclass rather than the held object itself.
		return (HitachiHVF22State) state.clone();
	}
}
