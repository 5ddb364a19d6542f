/*
 * Builds a tabbed Swing control panel and the register-level serial driver behind it for a sensor
 * with a 1280 by 1024 pixel area. User edits flow from the Mui controls through getMuiInput into a
 * SiliconVideo1281State, are clamped by setStateConstraints and setMuiConstraints, and are written
 * to the camera by camUploadState, which sends only the registers whose state fields differ from
 * the previous state. camDownloadState runs the reverse path: it reads registers back through the
 * majority-vote query and converts them into state fields. Gain is a product of three coefficient
 * tables shown in dB, and exposure is split into coarse and fine pixel-clock counts; upload and
 * download use matching conversions.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds one widget per camera setting, each bound to a RefIntVar or RefDblVar seeded from the
 * state passed to the constructor; the live state object itself is the inherited field named
 * state.
 */
class SiliconVideo1281Control extends CameraControlRS232
	{
	/*======================================================================*
	 * Instance variables.
	 *======================================================================*/

	MuiCard card;
	/**
	 * Shows the exposure box beneath the cards on every card except the communication card;
	 * setMuiDisable and showAndTell set its side.
	 */
	MuiFlip flp_panexp;
	/**
	 * Communication card content; it is also listed among the components that
	 * harvestCameraSettings skips.
	 */
	MuiPanel panport;
	/**
	 * Raw register card content; it is added to the card set only for VCA models and is skipped
	 * when settings are harvested.
	 */
	MuiPanel panregs;
	/**
	 * Displayed in hex and never editable, because setMuiDisable always passes false;
	 * camDownloadID fills the matching state fields.
	 */
	MuiNumInput ni_ID1;
	MuiNumInput ni_ID2;
	MuiNumInput ni_ID3;
	/**
	 * Bound to state.pixelClkFreq, which every timing formula below divides pixel-clock counts by.
	 */
	MuiNumInput ni_pixelClkFreq;
	MuiNumInput ni_extendHBlank;
	MuiNumInput ni_extendVBlank;
	MuiNumInput ni_blacklevel;
	/**
	 * Raw register address and data fields are bound to no state field and are limited to 0..255;
	 * muiAction handles them itself and returns before getMuiInput.
	 */
	MuiNumInput ni_rawadrs;
	MuiNumInput ni_rawdata;
	/**
	 * Each of these four lists holds two values, 0 and 1, and each maps to a single bit in a chip
	 * register written by camUploadState.
	 */
	MuiListInput lst_clkSchmitt;
	MuiListInput lst_sleep;
	MuiListInput lst_bandgap;
	MuiListInput lst_autoblack;
	/**
	 * Items carry two characters packed by IntX.CC; camUploadState reads the first from the high
	 * byte and the second from the low byte to build the readout register.
	 */
	MuiListInput lst_videomode;
	MuiButton btn_rawread;
	MuiButton btn_rawwrite;
	/**
	 * When set, editing the address or data field triggers an immediate register read or write in
	 * muiAction.
	 */
	MuiOnInput on_autoReadReg;
	MuiOnInput on_autoRiteReg;
	/**
	 * Sync delay counts: four are 5-bit (0..31) and row_sel_wait is 2-bit (0..3), because it
	 * shares register 50 with ds_rst_cnt.
	 */
	MuiNumInput ni_1stcolamp_rst_cnt;
	MuiNumInput ni_pre_int_rst_cnt;
	MuiNumInput ni_ds_rst_cnt;
	MuiNumInput ni_row_sel_wait_cnt;
	MuiNumInput ni_feed_thru_cnt;
	/**
	 * When a centering toggle is on, setStateConstraints overwrites the matching left or top value
	 * and setMuiDisable greys out that field.
	 */
	MuiOnInput on_aoiLeftCenter;
	MuiOnInput on_aoiTopCenter;
	MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;
	/**
	 * Gain in dB, limited to the values in gainlist so that every value maps to one coefficient
	 * combination.
	 */
	MuiNumInput ni_gain;
	/**
	 * Its unit matches the half-period 1000.0/(2*expMult) used throughout, for example 10.0 for 50
	 * and about 8.333 for 60.
	 */
	MuiNumInput ni_exposure;
	/**
	 * Both toggles feed the single state field expMult; 0 there means no snapping to a power-line
	 * period.
	 */
	MuiOnInput on_expMult50;
	MuiOnInput on_expMult60;
	/**
	 * When on, infoMinExposure lowers the exposure floor below one line time.
	 */
	MuiOnInput on_microExposure;

	/**
	 * Model string passed in by the caller; only its substrings and last character are tested.
	 */
	String cameraModel;
	/**
	 * Set by substring tests in the constructor; only isVCA1281 changes the layout, lists, tips
	 * and which controls are editable.
	 */
	boolean isSV1281 = false;
	boolean isVCA1281 = false;
	/**
	 * Serial link used for live register reads and writes whenever no upload stream is given.
	 */
	SerialControl rs232;
	/**
	 * The 48-slot array is replaced in the constructor by the deduplicated, sorted list from
	 * buildGainlist, which may hold fewer entries.
	 */
	double [] gainlist = new double[48];

	/**
	 * AOI limits used by clamping, centering, full-frame detection in upload and download, and the
	 * min/max client states.
	 */
	final int maxAoiWidth = 1280;
	final int maxAoiHeight = 1024;
	final int minAoiHeight = 2;
	final int minAoiWidth = 2;

	/*-----------------------------------------------------------------------*
	 * showAndTell
	 *-----------------------------------------------------------------------*/

	public void showAndTell()
		{
		// Refreshes which controls are enabled from the current channel status before the channel
		// is opened.
		setMuiDisable(state);
		openChannel();
		try	{
			// Moves off the communication card only if it is still showing once the channel is
			// usable; getCurrentCardName may throw IllegalArgumentException, which is caught below
			// and leaves the card unchanged.
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")) 
				{
				card.setCard("Gain");
                flp_panexp.setFlip(true);
				}
			}
		catch (IllegalArgumentException e)
			{
			}
		}


	/*-----------------------------------------------------------------------*
	 * Constructors
	 *-----------------------------------------------------------------------*/

	public SiliconVideo1281Control(MuiInputee inputee, SiliconVideo1281State cameraState,
                                   SerialControlParms serialControlParms, String name,
                                   String cameraModel, SerialControl rs232, int flags)
        {
		// The superclass receives the state, the serial parameters, a numeric option and a
		// comma-separated option string; none of these is read here.
		super(inputee, cameraState, name, serialControlParms,
                14399,
                "SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog", rs232);

        this.cameraModel = cameraModel;
        this.rs232 = rs232;
        // The two tests are independent: a model string containing both substrings sets both
        // flags, and one containing neither takes the non-VCA layout, because only isVCA1281 is
        // tested below.
        isSV1281 = cameraModel.indexOf("SV")>=0;
        isVCA1281 = cameraModel.indexOf("VCA")>=0;

        // Any model ending in C is marked as color; every other model clears the flag.
        if ( cameraModel.endsWith( "C" ) )
            cameraState.isColor = true;
            else
            cameraState.isColor = false;

		// This must run before ni_gain is built, since its constraint reads the first and last
		// entries; the gaincoef arrays are already filled because Java runs field initializers
		// before the constructor body that follows super.
		gainlist = buildGainlist();
		MoiFrases f = new MoiFrases(getClass());

		// These two texts are used only in the VCA tips for the extended blank fields.
		String regDesign = "See the Symagery chip's data sheet for more information.";
		String regMode = "Adjustment of the camera's operating mode.";

		// Each control's variable is seeded from the constructor's cameraState; getMuiInput later
		// copies the variables back into that state.
		ni_ID1 = new MuiNumInput(this,f,"Product ID 1",null,
				new RefIntVar(cameraState.productID1),null,
				new MoiStrLong(16),null,MuiStyle.intWidth,false,3);
        ni_ID1.setTip(f, "A sensor chip version ID code, of interest to Technical Support.");
		
		ni_ID2 = new MuiNumInput(this,f,"Product ID 2",null,
				new RefIntVar(cameraState.productID2),null,
				new MoiStrLong(16),null,MuiStyle.intWidth,false,3);
        ni_ID2.setTip(f, "A sensor chip version ID code, of interest to Technical Support.");
		
		ni_ID3 = new MuiNumInput(this,f,"Product ID 3",null,
				new RefIntVar(cameraState.productID3),null,
				new MoiStrLong(16),null,MuiStyle.intWidth,false,3);
        ni_ID3.setTip(f, "A sensor chip version ID code, of interest to Technical Support.");
		
		ni_pixelClkFreq = new MuiNumInput(this,f,"Pixel Clock",null,
				new RefDblVar(cameraState.pixelClkFreq),
				new MoiConstraintDblFreq(1.0,100.0),
				new MoiStrDblFreq(102,3,MuiStyle.intWidth,1572864,1048576,1048576),
				new MoiIncDecDbl(1.0),MuiStyle.intWidth,-1069481984);
        ni_pixelClkFreq.setTip(f, "A faster pixel clock increases the frame rate, but with reduced image quality (fixed pattern noise).  A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.  A faster pixel clock also minimizes blur due to the camera's rolling shutter when capturing images of moving objects." );
		
		ni_blacklevel = new MuiNumInput(this,f,"Black Level",null,
				new RefIntVar(cameraState.blacklevel),
				new MoiConstraintLong(0,62,'i',63),
				new MoiStrLong(10),new MoiIncDecLong(1),
				MuiStyle.intWidth,-732889088);
        ni_blacklevel.setTip(f, "Adjust the pixel offset, or black level." );

        // btn_reset is an inherited field; its action is handled outside this class.
        btn_reset = new MuiButton(this,f,"Reset Camera",MuiStyle.intWidth,
                                32832 );
        btn_reset.setTip( f, "After disconnecting and reconnecting the camera while powered on (not recommended),"+
                          "a reset may be needed to ensure proper operation." );
		
		btn_rawread = new MuiButton(this,f,"Read Register",MuiStyle.intWidth,
                32768);

		btn_rawwrite = new MuiButton(this,f,"Write Register",MuiStyle.intWidth,
                32768);

		// Address and data start at 0 and are not bound to state, so they are not preserved across
		// setMuiInput calls.
		ni_rawadrs = new MuiNumInput(this,f,"Register Adrs",null,
				new RefIntVar(0),
				new MoiConstraintLong(0,255),
				new MoiStrLong(16,255,true),new MoiIncDecLong(1),
				MuiStyle.intWidth,-1069481984);

		ni_rawdata = new MuiNumInput(this,f,"Register Data",null,
				new RefIntVar(0),
				new MoiConstraintLong(0,255),
				new MoiStrLong(16,255,true),
				new MoiIncDecLong(1),
				MuiStyle.intWidth,-1069481984);

		// The auto read and auto write toggles are stored in state, so setMuiInput restores them
		// with the other settings.
		on_autoReadReg = new MuiOnInput(this,new RefIntVar(cameraState.autoReadReg),
				-1,1,f,
				"Auto Read upon Adrs Entry",true,true,
				48);
		on_autoRiteReg = new MuiOnInput(this,new RefIntVar(cameraState.autoRiteReg),
				-1,1,f,
				"Auto Write upon Data Entry",true,true,
				48);

		on_microExposure = new MuiOnInput(this,new RefIntVar(cameraState.microExposure),
				-1,1,f,
				"Enable Short Exposure",true,true,
				48);
        on_microExposure.setTip( f, "Alter the range of the Exposure control to allow exposures shorter" +
                " than one line time." );
		
		// Each item value is a two-character code: the first character selects the readout mode
		// bits and the second selects internal or external sync in camUploadState.
		lst_videomode = new MuiListInput(this,new RefIntVar(cameraState.videomode),f,"Mode",
                MuiStyle.intWidth,true,0);
		lst_videomode.addItem(f,"Video",IntX.CC('v','i'));
        // VCA models offer five modes; other models offer two.
        if (isVCA1281)
            {
            lst_videomode.addItem(f,"Single Shot",IntX.CC('s','x'));
            lst_videomode.addItem(f,"Auto",IntX.CC('a','i'));
            lst_videomode.addItem(f,"Video ExtSync",IntX.CC('v','x'));
            lst_videomode.addItem(f,"Auto ExtSync",IntX.CC('a','x'));
            lst_videomode.setTip( f, "In Video Mode the camera exposure is programmable and read-out is"+
                                        " free-running.  In Single Shot mode the camera exposure is programmable;"+
                                        " read-out is controlled by the frame grabber, with the option of triggering." );
            }
            else
            {
            // Non-VCA Controlled shares the code s,x with VCA Single Shot, so both upload the
            // readout byte 0x21.
            lst_videomode.addItem(f,"Controlled",IntX.CC('s','x'));
            lst_videomode.setTip( f, "In Video Mode the camera exposure is programmable and read-out is"+
                                        " free-running.  In Controlled mode the camera exposure is programmable;"+
                                        " read-out is controlled by the frame grabber, with the option of triggering." );
            }
		lst_videomode.fixVar();

		// Index 0 or 1 maps to bit 4 of register 1 in camUploadState and camDownloadState.
		lst_clkSchmitt = new MuiListInput(this,new RefIntVar(cameraState.clkSchmitt),f,"Clock Level",
                MuiStyle.intWidth,true,0);
		lst_clkSchmitt.addItem(f,"Unprocessed",0);
		lst_clkSchmitt.addItem(f,"Level+Schmitt",1);
		lst_clkSchmitt.fixVar();
		
		lst_sleep = new MuiListInput(this,new RefIntVar(cameraState.sleep),f,"Power",
                MuiStyle.intWidth,true,0);
		// Sleep Mode is listed first with value 1 and Operational second with 0; the value, not
		// the list position, is what the register code uses.
		lst_sleep.addItem(f,"Sleep Mode",1);
		lst_sleep.addItem(f,"Operational",0);
		lst_sleep.fixVar();
		
		lst_bandgap = new MuiListInput(this,new RefIntVar(cameraState.bandgap),f,"Bandgap",
                MuiStyle.intWidth,true,0);
		lst_bandgap.addItem(f,"Internal Reference",0);
		lst_bandgap.addItem(f,"External Reference",1);
		lst_bandgap.fixVar();
		
		// Value 1 sets bit 1 of register 6.
		lst_autoblack = new MuiListInput(this,new RefIntVar(cameraState.autoblack),f,"Black",
                MuiStyle.intWidth,true,0);
		lst_autoblack.addItem(f,"Internal Reference",0);
		lst_autoblack.addItem(f,"External Reference",1);
		lst_autoblack.fixVar();
		
		// These five counts are shown in hex; camUploadState writes them to registers 48..51,
		// where they also enter the exposure and line-time formulas.
		ni_1stcolamp_rst_cnt = new MuiNumInput(this,f,"1stcolamp_rst_cnt",null,
				new RefIntVar(cameraState._1stcolamp_rst_cnt),
				new MoiConstraintLong(0,31),
				new MoiStrLong(16,255,true),new MoiIncDecLong(1),
				MuiStyle.intWidth,-1069481984);
		
		ni_pre_int_rst_cnt = new MuiNumInput(this,f,"pre_int_rst_cnt",null,
				new RefIntVar(cameraState._pre_int_rst_cnt),
				new MoiConstraintLong(0,31),
				new MoiStrLong(16,255,true),new MoiIncDecLong(1),
				MuiStyle.intWidth,-1069481984);
		
		ni_ds_rst_cnt = new MuiNumInput(this,f,"ds_rst_cnt",null,
				new RefIntVar(cameraState._ds_rst_cnt),
				new MoiConstraintLong(0,31),
				new MoiStrLong(16,255,true),new MoiIncDecLong(1),
				MuiStyle.intWidth,-1069481984);
		
		// Limited to 0..3 because camUploadState packs it into bits 6-7 of register 50.
		ni_row_sel_wait_cnt = new MuiNumInput(this,f,"row_sel_wait_cnt",null,
				new RefIntVar(cameraState._row_sel_wait_cnt),
				new MoiConstraintLong(0,3),
				new MoiStrLong(16,255,true),new MoiIncDecLong(1),
				MuiStyle.intWidth,-1069481984);
		
		ni_feed_thru_cnt = new MuiNumInput(this,f,"feed_thru_cnt",null,
				new RefIntVar(cameraState._feed_thru_cnt),
				new MoiConstraintLong(0,31),
				new MoiStrLong(16,255,true),new MoiIncDecLong(1),
				MuiStyle.intWidth,-1069481984);
		
		// The range spans the lowest to the highest gainlist entry, and MoiIncDecDblList steps
		// from one entry to the next instead of by a fixed amount.
		ni_gain = new MuiNumInput(this,f,"Gain",null,
				new RefDblVar(cameraState.gain),
				new MoiConstraintDbl(gainlist[0],
						gainlist[gainlist.length-1],
						'i',gainlist.length),
				new MoiStrDbl(102,1,MuiStyle.intWidth),
				new MoiIncDecDblList(gainlist),
				MuiStyle.intWidth,-732889088);
		ni_gain.setUnits(f,"dB");
        ni_gain.setTip( f, "Increased gain allows capturing dark scenes, but at the expense of slightly decreased"+
                                " image quality due to increased random noise.  Whenever possible, increase illumination"+
                                " or increase exposure instead of increasing gain." );

        // Left and top step by 2 and stop at 1278 and 1022, so at least 2 columns and 2 rows
        // remain; width and height have a minimum of 2 to match.
        ni_aoiLeft = new MuiNumInput(this,f,"AOI Left",null,
				new RefIntVar(cameraState.aoiLeft),
				new MoiConstraintLongOdd(0,1280-2,false),
				new MoiStrLong(10),new MoiIncDecLong(2),
				MuiStyle.intWidth,-1069481984);
		
		ni_aoiTop = new MuiNumInput(this,f,"AOI Top",null,
				new RefIntVar(cameraState.aoiTop),
				new MoiConstraintLongOdd(0,1024-2,false),
				new MoiStrLong(10),new MoiIncDecLong(2),
				MuiStyle.intWidth,-1069481984);
		
		ni_aoiWidth = new MuiNumInput(this,f,"AOI Width",null,
				new RefIntVar(cameraState.aoiWidth),
				new MoiConstraintLong(2,1280),
				new MoiStrLong(10),new MoiIncDecLong(2),
				MuiStyle.intWidth,-1069481984);
		
		// Height steps by 1, while width steps by 2.
		ni_aoiHeight = new MuiNumInput(this,f,"AOI Height",null,
				new RefIntVar(cameraState.aoiHeight),
				new MoiConstraintLong(2,1024),
				new MoiStrLong(10),new MoiIncDecLong(1),
				MuiStyle.intWidth,-1069481984);
        ni_aoiLeft.setTip( f, "The left edge of the area of interest." );
        ni_aoiWidth.setTip( f, "The width of the area of interest.  Capturing fewer columns increases the frame"+
                            " rate and decreases the image size." );
        ni_aoiTop.setTip( f, "The top edge of the area of interest." );
        ni_aoiHeight.setTip( f, "The height of the area of interest.  Capturing fewer lines increases the"+
                                 " frame rate and decreases the image size." );

		// Extended blanks span 16 bits (0..65535) and are written as high and low bytes to
		// registers 8-9 and 10-11.
		ni_extendHBlank = new MuiNumInput(this,f,"Extended H", null,
				new RefIntVar(cameraState.extendHBlank),
				new MoiConstraintLong(0,(1<<16)-1),
				new MoiStrLong(10),new MoiIncDecLong(1),
				MuiStyle.intWidth,-1069481984);
		
		ni_extendVBlank = new MuiNumInput(this,f,"Extended V",null,
				new RefIntVar(cameraState.extendVBlank),
				new MoiConstraintLong(0,(1<<16)-1),
				new MoiStrLong(10),new MoiIncDecLong(1),
				MuiStyle.intWidth,-1069481984);
        // Only the tip differs by model here; setMuiDisable makes these fields editable only on
        // VCA models.
        if (isVCA1281)
            {
            ni_extendHBlank.setTip( f, regMode + "  " + regDesign );
            ni_extendVBlank.setTip( f, regMode + "  " + regDesign );
            }
            else
            {
            ni_extendHBlank.setTip( f, "An internal camera parameter, of interest to Technical Support." );
            ni_extendVBlank.setTip( f, "An internal camera parameter, of interest to Technical Support." );
            }

		// The 0..200 range here is provisional; setMuiConstraints replaces it with the computed
		// minimum and maximum for the current timing.
		ni_exposure = new MuiNumInput(this,f, "Exposure",null,
				new RefDblVar(cameraState.exposure),
				new MoiConstraintDblTime(0.0,200.0,'i',2048),
				new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth,-967770112);
        ni_exposure.setTip( f, "The camera's exposure period (shutter speed).  When using AC powered lighting,"+
                                " set to a multiple of half of the power line's period (i.e. a multiple of 8.3 msec"+
                                " in the U.S. and other locations using 60 Hz, 10.0 msec in Europe and other locations"+
                                " using 50 Hz) to avoid uneven exposures." );

		// Each toggle is built from the current expMult and its own frequency value; getMuiInput
		// copies whichever one the user changed into state.expMult.
		on_expMult50 = new MuiOnInput(this,new RefIntVar(cameraState.expMult),
				-1,50,f,"Exp. Mult. of 1/50","Exp. Mult. of 1/50",true,
				true,48);
		
		on_expMult60 = new MuiOnInput(this,new RefIntVar(cameraState.expMult),
				-1,60,f,"of 1/60","Exp. Mult. of 1/60",true,
				true,48);
        on_expMult50.setTip( f, "Force the exposure to be a multiple of half of 1/50 seconds (i.e. power line"+
                            " frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting." );
        on_expMult60.setTip( f, "Force the exposure to be a multiple of half of 1/60 seconds (i.e. power line"+
                            " frequency in the U.S. and other locations) so as to avoid imaging artifacts when using AC powered lighting." );

		// Centering toggles: each one, while on, overrides the matching AOI position in
		// setStateConstraints.
		on_aoiLeftCenter = new MuiOnInput(this,new RefIntVar(cameraState.aoiLeftCenter),
				-1,1,f,"Center Aoi L-R","Center Aoi Width/Left",true,
				true,48);
        on_aoiLeftCenter.setTip(f, "Whenever the AOI Width is set to less than maximum, automatically center the AOI within the camera's field of view.");

		on_aoiTopCenter = new MuiOnInput(this,new RefIntVar(cameraState.aoiTopCenter),
				-1,1,f,"Aoi T-B","Center Aoi Height/Top",true,
				true,48);
        on_aoiTopCenter.setTip(f, "Whenever the AOI Height is set to less than maximum, automatically center the AOI within the camera's field of view.");

		// Copies every control into cameraState (a null source leaves expMult alone), then applies
		// both AOI clamping passes and centering, so the state is consistent before the panels are
		// built.
		getMuiInput(cameraState,null);
		setStateConstraints(null,cameraState);
		
		/*------------------*
		 * Pan Port
		 *------------------*/

		panport = new MuiPanel(new GridBagLayout());
		// The communication card holds three inherited controls: the serial parameters, the
		// control mode and the logging choice.
		AwtX.gridBagAdd(panport, 0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
		AwtX.gridBagAdd(panport, 0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
		AwtX.gridBagAdd(panport, 0,-1,1,1,GridBagConstraints.EAST,lst_logging);
		
		/*------------------*
         * Pan Exposure
         *------------------*/
		
		MuiPanel panexp;
		
		panexp = new MuiPanel(new GridBagLayout());
		// The exposure value and its slider each span two columns, with the 50 and 60 toggles side
		// by side beneath them.
		AwtX.gridBagAdd(panexp, 0,-1,2,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure);
		AwtX.gridBagAdd(panexp, 0,-1,2,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                ni_exposure.getScrollPot(),new Insets(0,0,0,0));
		AwtX.gridBagAdd(panexp, 0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.NONE,on_expMult50);
		AwtX.gridBagAdd(panexp, 1,-1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,on_expMult60);

        /*------------------*
		 * Pan Timing
		 *------------------*/

		MuiPanel pantiming;
		pantiming = new MuiPanel(new GridBagLayout());
		// The Timing card groups the controls that change the exposure limits through
		// setMuiConstraints.
		AwtX.gridBagAdd(pantiming, 0,-1,1,1,GridBagConstraints.EAST,lst_videomode);
		AwtX.gridBagAdd(pantiming, 0,-1,1,1,GridBagConstraints.EAST,ni_pixelClkFreq);
		AwtX.gridBagAdd(pantiming, 0,-1,1,1,GridBagConstraints.EAST,on_microExposure);
		
		/*------------------*
		 * Pan Info
		 *------------------*/
		
		MuiPanel paninfo;
		paninfo = new MuiPanel(new GridBagLayout());
		// The ID fields are read only; only the first gets extra vertical insets to separate it
		// from the card top.
		AwtX.gridBagAdd(paninfo, 0,-1,1,1,GridBagConstraints.EAST,ni_ID1,
                MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(paninfo, 0,-1,1,1,GridBagConstraints.EAST,ni_ID2);
		AwtX.gridBagAdd(paninfo, 0,-1,1,1,GridBagConstraints.EAST,ni_ID3);
		
		/*------------------*
		 * Pan Misc
		 *------------------*/
		
		MuiPanel panmisc;
		panmisc = new MuiPanel(new GridBagLayout());
		
        // VCA models get the extra low-level controls inside a scrolling sub-panel; other models
        // get only the power list.
        if (isVCA1281)
            {
            MuiPanel panmiscforvca = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panmiscforvca, 0,-1,1,1,GridBagConstraints.EAST,lst_sleep);
            AwtX.gridBagAdd(panmiscforvca, 0,-1,1,1,GridBagConstraints.EAST,lst_clkSchmitt);
            AwtX.gridBagAdd(panmiscforvca, 0,-1,1,1,GridBagConstraints.EAST,lst_bandgap);
            AwtX.gridBagAdd(panmiscforvca, 0,-1,1,1,GridBagConstraints.EAST,lst_autoblack);
            AwtX.gridBagAdd(panmiscforvca, 0,-1,1,1,GridBagConstraints.EAST,ni_1stcolamp_rst_cnt);
            AwtX.gridBagAdd(panmiscforvca, 0,-1,1,1,GridBagConstraints.EAST,ni_pre_int_rst_cnt);
            AwtX.gridBagAdd(panmiscforvca, 0,-1,1,1,GridBagConstraints.EAST,ni_ds_rst_cnt);
            AwtX.gridBagAdd(panmiscforvca, 0,-1,1,1,GridBagConstraints.EAST,ni_row_sel_wait_cnt);
            AwtX.gridBagAdd(panmiscforvca, 0,-1,1,1,GridBagConstraints.EAST,ni_feed_thru_cnt);
            AwtX.gridBagAdd(panmisc, 0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new MuiScrollPanel(panmiscforvca,0,3));
            }
            else
            {
            AwtX.gridBagAdd(panmisc, 0,-1,1,1,GridBagConstraints.EAST,lst_sleep);
            }

		// Extended blank fields appear in both layouts but are editable only on VCA models, per
		// setMuiDisable.
		AwtX.gridBagAdd(panmisc, 0,-1,1,1,GridBagConstraints.EAST,ni_extendHBlank);
		AwtX.gridBagAdd(panmisc, 0,-1,1,1,GridBagConstraints.EAST,ni_extendVBlank);

		// The reset button is set apart by larger vertical insets below the other controls.
		AwtX.gridBagAdd(panmisc, 0,-1,1,1,GridBagConstraints.EAST,btn_reset,
                MuiStyle.getScaledVerticalInsets(50));

		/*------------------*
		 * Pan Regs
		 *------------------*/
		
		panregs = new MuiPanel(new GridBagLayout());
		// The raw register card lays out the address and data fields, the two buttons and the two
		// auto toggles.
		AwtX.gridBagAdd(panregs, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rawadrs);
		AwtX.gridBagAdd(panregs, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rawdata);
		AwtX.gridBagAdd(panregs, 0, -1, 1, 1, GridBagConstraints.EAST, btn_rawread,
                MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs, 0, -1, 1, 1, GridBagConstraints.EAST, btn_rawwrite);
		AwtX.gridBagAdd(panregs, 0, -1, 2, 1, GridBagConstraints.EAST, on_autoReadReg,
                MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs, 0, -1, 2, 1, GridBagConstraints.EAST, on_autoRiteReg);

        /*------------------*
         * Pan Gain
         *------------------*/
		
		MuiPanel pangain;
		
		pangain = new MuiPanel(new GridBagLayout());
		// Gain and black level each get a value field with a slider beneath it that stretches
		// horizontally.
		AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_blacklevel);
		AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                ni_blacklevel.getScrollPot(), new Insets(0, 0, 0, 0));

        /*------------------*
         * Pan AOI
         *------------------*/
		
		MuiPanel panaoi;
		
		panaoi = new MuiPanel(new GridBagLayout());
		// Left, top, width and height span two columns; the two centering toggles share the row
		// beneath them.
		AwtX.gridBagAdd(panaoi, 0,-1,2,1,GridBagConstraints.EAST,ni_aoiLeft);
		AwtX.gridBagAdd(panaoi, 0,-1,2,1,GridBagConstraints.EAST,ni_aoiTop);
		AwtX.gridBagAdd(panaoi, 0,-1,2,1,GridBagConstraints.EAST,ni_aoiWidth);
		AwtX.gridBagAdd(panaoi, 0,-1,2,1,GridBagConstraints.EAST,ni_aoiHeight);
		AwtX.gridBagAdd(panaoi, 0,-1,1,1,GridBagConstraints.WEST,on_aoiLeftCenter);
		AwtX.gridBagAdd(panaoi, 1,-1,1,1,GridBagConstraints.WEST,on_aoiTopCenter);

        /*------------------*
		 * Assemble
		 *------------------*/

		card = new MuiCard(this,589824);
		// The communication card is added first; showAndTell and setMuiDisable compare against its
		// name Chan. to decide which view to show.
		card.addCard(f,"Chan.","CamChan",panport,"Communication");
		card.addCard(f,"Gain","CamGain",pangain,"Gain");
		card.addCard(f,"Timing","CamTiming",pantiming,"Timing & Trigger");
        card.addCard(f,"AOI","CamAOI",panaoi,"Area of Interest");
        card.addCard(f,"Info","CamInfo",paninfo,"Information");
		card.addCard(f,"Misc","CamMisc",panmisc,"Miscellaneous");
        // The raw register card exists only on VCA models, so non-VCA panels have no Regs card.
        if (isVCA1281)
		    card.addCard(f,"Regs","CamRegs",panregs,"Chip Registers");

		// Flip value false shows an empty panel and true shows the exposure box.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel() );
		flp_panexp.addFlip(true,new MuiBox1(f,"Exposure",panexp,3407872,0.5));

		// The cards go at the top, the exposure flip in the center and the inherited status panel
		// at the bottom.
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH,card);
		swingAdd(BorderLayout.CENTER,flp_panexp);

		swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,3407872));
		// Callers passing NOSHOWANDTELL get a panel whose channel is not opened yet.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
		}


    /*------------------------------------------------------------------------------*
     * harvestCameraSettings
     *------------------------------------------------------------------------------*/

    protected void harvestCameraSettings( RefString header, Object[] values )
        {
        // Components here are skipped by snapSettings: the auxiliary toggles and the communication
        // and raw register panels.
        Component[] exceptions = new Component[]
            {
            on_microExposure,on_expMult50,on_expMult60,on_aoiLeftCenter,on_aoiTopCenter,
            panport,panregs
            };
        // Snaps the exposure box first, then each card in order, into the same header and value
        // arrays.
        snapSettings( header, values, flp_panexp, exceptions );
        try {
            // The loop has no end test; it stops when getCardComponent throws
            // IllegalArgumentException for an index past the last card, which is caught and
            // ignored.
            for (int kk=0; ; kk++)
                snapSettings( header, values, card.getCardComponent(kk), exceptions );
            }
            catch (IllegalArgumentException e)
            {
            }
        }

	/*-----------------------------------------------------------------------*
	 * setMuiDisable
	 *-----------------------------------------------------------------------*/

	protected void setMuiDisable(CameraState cameraState)
		{
		// Callers must pass a SiliconVideo1281State; any other CameraState makes this cast throw
		// ClassCastException.
		SiliconVideo1281State state = (SiliconVideo1281State) cameraState;
        // isOpen is also true when offline, so settings stay editable without a connected camera.
        boolean isOpen = isChannelOpenOrOffline();
        isChannelOpen();

        ni_exposure			.setActive(isOpen,0);
        on_expMult50		.setActive(isOpen,0);
        on_expMult60		.setActive(isOpen,0);
		ni_pixelClkFreq		.setActive(isOpen,0);
		btn_rawread			.setActive(isOpen,0);
		btn_rawwrite		.setActive(isOpen,0);
		ni_rawdata			.setActive(isOpen,0);
		ni_rawadrs			.setActive(isOpen,0);
		on_autoReadReg		.setActive(isOpen,0);
		on_autoRiteReg		.setActive(isOpen,0);
		// The IDs are never editable; only the second argument changes with the channel status.
		ni_ID1				.setActive(false,isOpen? 3: 0);
		ni_ID2				.setActive(false,isOpen? 3: 0);
		ni_ID3				.setActive(false,isOpen? 3: 0);
		ni_gain				.setActive(isOpen,0);
		ni_blacklevel		.setActive(isOpen,0);
		lst_clkSchmitt		.setActive(isOpen,0);
		lst_sleep			.setActive(isOpen,0);
		lst_bandgap			.setActive(isOpen,0);
		lst_autoblack		.setActive(isOpen,0);
		ni_1stcolamp_rst_cnt.setActive(isOpen,0);
		ni_pre_int_rst_cnt	.setActive(isOpen,0);
		ni_ds_rst_cnt		.setActive(isOpen,0);
		ni_row_sel_wait_cnt	.setActive(isOpen,0);
		ni_feed_thru_cnt	.setActive(isOpen,0);
		lst_videomode		.setActive(isOpen,0);
		on_microExposure	.setActive(isOpen,0);
		// Left and top are editable only while the channel is usable and centering is off, because
		// setStateConstraints would otherwise overwrite them.
		ni_aoiLeft			.setActive(isOpen && state.aoiLeftCenter==0,isOpen? 4: 0);
		ni_aoiTop			.setActive(isOpen && state.aoiTopCenter==0,isOpen? 4: 0);
		on_aoiLeftCenter	.setActive(isOpen,0);
		on_aoiTopCenter		.setActive(isOpen,0);
		ni_aoiWidth			.setActive(isOpen,0);
		ni_aoiHeight		.setActive(isOpen,0);
		
		// Extended blanks are editable only on VCA models; non-VCA models get the other
		// second-argument value while open.
		ni_extendHBlank		.setActive(isOpen && isVCA1281,isOpen && !isVCA1281? 3: 0);
		ni_extendVBlank		.setActive(isOpen && isVCA1281,isOpen && !isVCA1281? 3: 0);

        try {
            // Hides the exposure box on the communication card; if getCurrentCardName throws
            // IllegalArgumentException, the flip keeps its current side.
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan."));
        }
        catch (IllegalArgumentException e)
            {
            }

		// Superclass enablement runs last so it can act on inherited controls after this class's
		// own.
		super.setMuiDisable(state);
		}

	/*-----------------------------------------------------------------------*
	 * getMuiInput
	 *-----------------------------------------------------------------------*/

	protected void getMuiInput(CameraState cameraState,Object source)
		{
		SiliconVideo1281State state = (SiliconVideo1281State) cameraState;
        // Each field is copied independently from its control's variable; only expMult below
        // depends on which control fired.
        state.autoReadReg = on_autoReadReg.getTheVar().get();
        state.autoRiteReg = on_autoRiteReg.getTheVar().get();
        state.clkSchmitt = lst_clkSchmitt.getTheVar().get();
        state.sleep = lst_sleep.getTheVar().get();
        state.bandgap = lst_bandgap.getTheVar().get();
        state.autoblack = lst_autoblack.getTheVar().get();
        state.videomode = lst_videomode.getTheVar().get();
        state.microExposure = on_microExposure.getTheVar().get();
        state.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
        state.aoiTopCenter = on_aoiTopCenter.getTheVar().get();
        state.pixelClkFreq = ((RefDbl) ni_pixelClkFreq.getTheVar()).get();
        state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        state.productID1 = ((RefInt) ni_ID1.getTheVar()).get();
        state.productID2 = ((RefInt) ni_ID2.getTheVar()).get();
        state.productID3 = ((RefInt) ni_ID3.getTheVar()).get();
        state.gain = ((RefDbl) ni_gain.getTheVar()).get();
        state.blacklevel = ((RefInt) ni_blacklevel.getTheVar()).get();
        state._1stcolamp_rst_cnt = ((RefInt) ni_1stcolamp_rst_cnt.getTheVar()).get();
        state._pre_int_rst_cnt = ((RefInt) ni_pre_int_rst_cnt.getTheVar()).get();
        state._ds_rst_cnt = ((RefInt) ni_ds_rst_cnt.getTheVar()).get();
        state._row_sel_wait_cnt = ((RefInt) ni_row_sel_wait_cnt.getTheVar()).get();
        state._feed_thru_cnt = ((RefInt) ni_feed_thru_cnt.getTheVar()).get();
        state.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
        state.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
        state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
        state.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
        state.extendHBlank = ((RefInt)ni_extendHBlank.getTheVar()).get();
        state.extendVBlank = ((RefInt)ni_extendVBlank.getTheVar()).get();

        // expMult changes only when one of its toggles is the event source; for any other source,
        // null included, state.expMult keeps its value.
        if (source==on_expMult50)
            state.expMult = on_expMult50.getTheVar().get();
        if (source==on_expMult60)
            state.expMult = on_expMult60.getTheVar().get();
        // Both toggles are refreshed from the single expMult value so they never show differing
        // settings.
        if (source==on_expMult50 || source==on_expMult60)
            {
            on_expMult50.updateVar(state.expMult);
            on_expMult60.updateVar(state.expMult);
            }

		// The superclass copies the inherited controls after these fields are set.
		super.getMuiInput(cameraState,source);
		}

	/*-----------------------------------------------------------------------*
	 * setMuiInput
	 *-----------------------------------------------------------------------*/
	
	protected void setMuiInput(CameraState cameraState)
		{
		// Reverse of getMuiInput: pushes each state field back into its control, expMult into both
		// toggles.
		SiliconVideo1281State state = (SiliconVideo1281State) cameraState;
		ni_pixelClkFreq		.updateVar(state.pixelClkFreq);
		ni_exposure			.updateVar(state.exposure);
        on_expMult50.updateVar(state.expMult);
        on_expMult60.updateVar(state.expMult);
        ni_ID1				.updateVar(state.productID1);
		ni_ID2				.updateVar(state.productID2);
		ni_ID3				.updateVar(state.productID3);
		ni_gain				.updateVar(state.gain);
		ni_blacklevel		.updateVar(state.blacklevel);
        lst_clkSchmitt		.updateVar(state.clkSchmitt);
		lst_sleep			.updateVar(state.sleep);
		lst_bandgap			.updateVar(state.bandgap);
		lst_autoblack		.updateVar(state.autoblack);
		ni_1stcolamp_rst_cnt.updateVar(state._1stcolamp_rst_cnt);
		ni_pre_int_rst_cnt	.updateVar(state._pre_int_rst_cnt);
		ni_ds_rst_cnt		.updateVar(state._ds_rst_cnt);
		ni_row_sel_wait_cnt	.updateVar(state._row_sel_wait_cnt);
		ni_feed_thru_cnt	.updateVar(state._feed_thru_cnt);
		lst_videomode		.updateVar(state.videomode);
		on_microExposure	.updateVar(state.microExposure);
		ni_aoiLeft			.updateVar(state.aoiLeft);
		ni_aoiTop			.updateVar(state.aoiTop);
		ni_aoiWidth			.updateVar(state.aoiWidth);
		ni_aoiHeight		.updateVar(state.aoiHeight);
		ni_extendHBlank		.updateVar(state.extendHBlank);
		ni_extendVBlank		.updateVar(state.extendVBlank);
		on_autoReadReg		.updateVar(state.autoReadReg);
		on_autoRiteReg		.updateVar(state.autoRiteReg);
		on_aoiLeftCenter	.updateVar(state.aoiLeftCenter);
		on_aoiTopCenter		.updateVar(state.aoiTopCenter);

		// The superclass then refreshes its own controls.
		super.setMuiInput(cameraState);
		}


	protected void setStateConstraints(Object source,CameraState cameraState)
		{
		// Keeps the AOI inside 1280 by 1024, applies centering and snaps the exposure to the
		// power-line half-period; it runs before the superclass constraints.
		SiliconVideo1281State state = (SiliconVideo1281State) cameraState;

		/*----------------------------------*
		 * Adjust Top & Height
		 *----------------------------------*/

		for ( int twice=0; twice<2; twice++)
			{
			// Pass 0 adjusts only the partner of the edited field and pass 1 applies both rules:
			// with top 1000 and height 100, editing top sets height to 24, while editing height
			// sets top to 924.
			if ((source==ni_aoiTop || twice>0) && state.aoiTop + state.aoiHeight > maxAoiHeight)
				state.aoiHeight = maxAoiHeight - state.aoiTop;
			if ((source==ni_aoiHeight || twice>0) && state.aoiTop + state.aoiHeight > maxAoiHeight)
				state.aoiTop = maxAoiHeight - state.aoiHeight;
			}

		/*----------------------------------*
		 * Adjust Left & Width
		 *----------------------------------*/

		for ( int twice=0; twice<2; twice++)
			{
			// Same two-pass rule for columns: with left 1200 and width 200, editing left sets
			// width to 80, while editing width sets left to 1080.
			if ((source==ni_aoiLeft || twice>0) && state.aoiLeft + state.aoiWidth > maxAoiWidth)
				state.aoiWidth = maxAoiWidth - state.aoiLeft;
			if ((source==ni_aoiWidth || twice>0) && state.aoiLeft + state.aoiWidth > maxAoiWidth)
				state.aoiLeft = maxAoiWidth - state.aoiWidth;
			}

		/*----------------------------------*
		 * Adjust Center
		 *----------------------------------*/

		int adjwid = 2;
		int adjhei = 2;

		// Centering rounds down to an even offset: width 640 gives left 320, and width 642 gives
		// 319, which becomes 318.
		if (state.aoiLeftCenter != 0)
			{
			state.aoiLeft = (maxAoiWidth - state.aoiWidth)/2;
			state.aoiLeft = adjwid*(state.aoiLeft/adjwid);
			}
		// Same rule for rows: height 100 gives top 462, and height 102 gives 461, which becomes
		// 460.
		if (state.aoiTopCenter != 0)
			{
			state.aoiTop = (maxAoiHeight - state.aoiHeight)/2;
			state.aoiTop = adjhei*(state.aoiTop/adjhei);
			}

        // Snaps exposure to a multiple of half the power-line period, for example 1000.0/(50*2) =
        // 10.0 or 1000.0/(60*2) = 8.333, within ni_exposure's constraints.
        if ( state.expMult != 0 )
            {
            state.exposure = adjustToMultipleOfPeriod( state.exposure, 1000.0/(state.expMult * 2),
                                                         ni_exposure.getConstraints() );
            }

		super.setStateConstraints(source,cameraState);
		}

	protected void setMuiConstraints(Object source,CameraState cameraState)
		{
		// Rebuilds the exposure control's stepping and range when a timing-related control is the
		// source; a null source rebuilds everything.
		SiliconVideo1281State state = (SiliconVideo1281State) cameraState;

        if ( source==null || source.equals( on_expMult50 ) || source.equals( on_expMult60 ) )
            {
            // With a power-line multiple set, the exposure steps by the half-period; otherwise it
            // steps by 1.0.
            if ( state.expMult != 0 )
                {
                // The instanceof checks replace the inc/dec object only when switching between the
                // period-based kind and the plain kind.
                if ( !(ni_exposure.getIncDec() instanceof MoiIncDecDblTime) )
                    ni_exposure.setIncDec( new MoiIncDecDblTime( 1000.0/(state.expMult * 2) ) );
                }
                else
                {
                if ( (ni_exposure.getIncDec() instanceof MoiIncDecDblTime) )
                    ni_exposure.setIncDec( new MoiIncDecDbl( 1.0 ) );
                }
            }

		// Any control that enters infoMinExposure or infoMaxExposureRolling triggers a range
		// rebuild.
		if (source==null
            || source.equals( on_expMult50 ) || source.equals( on_expMult60 )
			|| source.equals(ni_exposure)
			|| source.equals(on_microExposure)
			|| source.equals(lst_videomode)
			|| source.equals(ni_1stcolamp_rst_cnt)
			|| source.equals(ni_pre_int_rst_cnt)
			|| source.equals(ni_ds_rst_cnt)
			|| source.equals(ni_row_sel_wait_cnt)
			|| source.equals(ni_feed_thru_cnt)
			|| source.equals(ni_aoiTop)
			|| source.equals(ni_aoiWidth)
			|| source.equals(ni_aoiLeft)
			|| source.equals(ni_aoiHeight)
			|| source.equals(ni_pixelClkFreq)
			|| source.equals(ni_extendHBlank)
			|| source.equals(ni_extendVBlank) )
			{
			// The info functions return pixel-clock counts divided by pixelClkFreq; dividing by
			// 1000 converts to the exposure control's scale.
			double minExposure = infoMinExposure(state)/1000.0;
			double maxExposure = infoMaxExposureRolling(state)/1000.0;
			
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minExposure,maxExposure,
					'i',1024));
            // Clamps the state to the new range so a shrunken range never leaves an out-of-range
            // exposure behind.
            state.exposure = Math.min( maxExposure, Math.max( minExposure, state.exposure ) );

			// Slider ticks are spaced at the half-period when expMult is set, or left to the
			// heuristic when it is 0.
			ni_exposure.getScrollPot().setTicksHeuristic(minExposure,maxExposure,0,
					ni_exposure.getSuffixForPot(),ni_exposure.getStr(),ni_exposure.getConstraints(),
                        (state.expMult == 0)? 0.0: 1000.0/(state.expMult*2),0.0,2);
			}

		super.setMuiConstraints(source,state);
		}

	/*-----------------------------------------------------------------------*
	 * Driver: ioctl
	 *-----------------------------------------------------------------------*/

	protected void camReset(boolean hard) throws SerialControlException
		{
        // The notifee hears of the reset before the command is sent.
        if (notifee != null)
            notifee.muiAction( this, "Camera Reset", null );
		try	{
			// Writes value 0xC0 to register 1 directly over the serial link, since a null stream
			// selects live sending.
			send(null,1,(byte) 0xC0);
			}
		catch (SerialControlException e)
			{
			// Rewraps the error with this panel's message while keeping the original error code.
			throw new SerialControlException(e.code,errorMessage(e.getMessage(),""));
			}

		super.camReset(hard);
		}

    /**
     * Sends a fixed initialization table before the superclass init; with an upload stream the
     * pairs are recorded rather than sent live.
     */
    protected void camInit( OutputStream uploadStream, boolean power )
                throws SerialControlException
        {
        // register/value pairs
        byte[] pokelist =
            { 1 ,(byte)0x20, 2 ,(byte)0x58, 3 ,(byte)0x00, 4 ,(byte)0x32,
              5 ,(byte)0x02, 6 ,(byte)0x02, 7 ,(byte)0x00, 8 ,(byte)0x00,
              9 ,(byte)0x00,10 ,(byte)0x01,11 ,(byte)0x10,12 ,(byte)0x00,
             13 ,(byte)0x00,14 ,(byte)0x03,15 ,(byte)0xFF,16 ,(byte)0x00,
             17 ,(byte)0x00,18 ,(byte)0x04,19 ,(byte)0xFF,22 ,(byte)0xBA,
             23 ,(byte)0xA2,25 ,(byte)0x10,26 ,(byte)0x00,
             48 ,(byte)0x15,49 ,(byte)0x15,50 ,(byte)0x55,51 ,(byte)0x0F,
             57 ,(byte)0x80
            };
        // The array form of send treats each even entry as a register number and the following
        // entry as its value, sending the pairs in table order.
        send(uploadStream, 0, pokelist);
        super.camInit(uploadStream,power);
        }


	/*-----------------------------------------------------------------------*
	 * Setup: Gain List
	 * Distinct gains in dB, 20 log10(gaincoef1*gaincoef2*gaincoef3),
	 * sorted ascending
	 *-----------------------------------------------------------------------*/

    private double[] gaincoef1 = { 0, 0,  1, 1.5,   2, 2.5,   3, 3.5};
    /**
     * Index positions in these tables are what register 4 stores: gaincoef1 in bits 0-2, gaincoef2
     * in bit 3 and gaincoef3 in bits 4-5; gaincoef1 entries 0 and 1 are zero and are never chosen
     * on upload.
     */
    private double[] gaincoef2 = { 1, 1.5};
    private double[] gaincoef3 = {1.5, 4.5, 4.5, 7.5};

    /**
     * Enumerates every nonzero coefficient product in dB, drops exact duplicates and sorts
     * ascending; the result runs from 20 log10(1.5) = 3.52 dB up to 20 log10(3.5*1.5*7.5) = 31.90
     * dB.
     */
    private double[] buildGainlist()
        {
        // Upper bound: 6 usable gaincoef1 entries times 2 times 4 gives 48 slots.
        double[] flist = new double[(gaincoef1.length-2) * gaincoef2.length * gaincoef3.length];
        int ii = 0;
        for (int indexcoef1=2; indexcoef1<gaincoef1.length; indexcoef1++)
            for (int indexcoef2=0; indexcoef2<gaincoef2.length; indexcoef2++)
                for (int indexcoef3=0; indexcoef3<gaincoef3.length; indexcoef3++)
                    {
                    double gain = 20.0*MathX.log10(gaincoef1[indexcoef1]*gaincoef2[indexcoef2]*gaincoef3[indexcoef3]);
                    int jj;
                    // Duplicates arise from the repeated 4.5 in gaincoef3 and from equal products
                    // such as 2*1.5*1.5 and 3*1*1.5; exact double equality removes them.
                    for (jj=0; jj<ii; jj++) // skip duplicate gains
                        if (flist[jj] == gain)
                            break;
                    if ( jj==ii )
                        flist[ii++] = gain;
                    }
        // Copies the ii unique entries into an array of exactly that length.
        double[] rlist = new double[ii]; // compact the array
        for (int indexgain=0; indexgain<ii; indexgain++)
            rlist[indexgain] = flist[indexgain];
        // A plain bubble sort with full passes over the list, which holds at most 48 entries.
        for (int indexlist=0; indexlist<rlist.length; indexlist++) // sort
            for (int indexlist2=0; indexlist2<rlist.length-1; indexlist2++)
                if ( rlist[indexlist2]>rlist[indexlist2+1] )
                    {double temp = rlist[indexlist2]; rlist[indexlist2] = rlist[indexlist2+1]; rlist[indexlist2+1] = temp;}
        return rlist;
        }


	/*-----------------------------------------------------------------------*
	 * computeGain
	 * Units: g in dB
	 *				g = 20 log10(gaincoef1*gaincoef2*gaincoef3)
	 *-----------------------------------------------------------------------*/
	
	private int[] computeGain(double desired)
		{
		int[] indexlist = null;
		double result = 9999;			// Absurde
		
		for (int index1=2; index1<gaincoef1.length; index1++)
			for (int index2=0; index2<gaincoef2.length; index2++)
				for (int index3=0; index3<gaincoef3.length; index3++)
					{
					double trial = gaincoef1[index1]
                        * gaincoef2[index2]
					    * gaincoef3[index3];
					// The strict comparison keeps the earliest combination on ties, so a factor of
					// 4.5 selects gaincoef3 index 1 rather than 2.
					if (Math.abs(desired-trial) < Math.abs(desired-result))
						{
						result = trial;
						indexlist = new int[3];
						indexlist[0] = index1;
						indexlist[1] = index2;
						indexlist[2] = index3;
						}
					}
		// The result is not null for any desired factor much below 5000, since the first trial is
		// then closer than the initial result; gains from gainlist stay below 40.
		return indexlist;
		}


    /*-----------------------------------------------------------------------*
     * computeExposure
     * Args:
     *		state
     *		exposure in usec
     * Return:
     *		fine count (27 pixel clocks) << 16 | coarse count (6912 pixel clocks)
     *-----------------------------------------------------------------------*/
	
    private static int computeExposure(SiliconVideo1281State state, double exposure )
        {
        int imgfreq = 6912;
        double pixclk = 1.0/state.pixelClkFreq;
        // row_sel_wait_cnt pixel clocks are removed first; camDownloadState adds them back when
        // rebuilding the exposure.
        exposure = Math.max( 0.0, exposure - state._row_sel_wait_cnt * pixclk );
        int nframe = (int)(exposure/(imgfreq * pixclk));
        exposure = Math.max( 0.0, exposure - nframe * imgfreq * pixclk );
        int cols = IntX.round(exposure/(27.0 * pixclk));
        // The fine count is capped at 255 because camUploadState writes it as a single byte to
        // register 23.
        cols = Math.min(255,cols);
        return (cols << 16) | nframe;
        }


	
	/*----------------------------------------------------------------------*
	 * camUploadDataStream
	 *----------------------------------------------------------------------*/

    protected boolean camUploadDataStream(byte[] stream)
        throws SerialControlException
        {
        for (int index=0; index+1<stream.length; index += 2)
            send(null,stream[index+0]&255,stream[index+1]);
        return true;
        }


	/*-----------------------------------------------------------------------*
	 * camUploadState
	 *-----------------------------------------------------------------------*/

	protected int camUploadState(OutputStream uploadStream,CameraState cameraState,CameraState previousState)
		throws SerialControlException
		{
		// A null previous state uploads every register group; otherwise each group is sent only
		// when one of its fields changed.
		SiliconVideo1281State state = (SiliconVideo1281State) cameraState;
		SiliconVideo1281State previous = (SiliconVideo1281State) previousState;
		boolean resetaoi = false;

		/*----------------------------------*
		 * Blank extension
		 *----------------------------------*/

		if ( previous==null
			|| state.extendHBlank != previous.extendHBlank
			|| state.extendVBlank != previous.extendVBlank )
			{
			// Each 16-bit blank is sent as high byte then low byte; 300 is sent as 1 and 44.
			send(uploadStream,8,(byte) (state.extendHBlank>>8));
			send(uploadStream,9,(byte) (state.extendHBlank>>0));
			send(uploadStream,10,(byte) (state.extendVBlank>>8));
			send(uploadStream,11,(byte) (state.extendVBlank>>0));
			}

		/*----------------------------------*
		 * Blacklevel
		 *----------------------------------*/

		if ( previous==null
			|| state.blacklevel != previous.blacklevel )
			send(uploadStream,25,(byte) state.blacklevel);

		/*----------------------------------*
		 * Clock_control
		 *----------------------------------*/

		if ( previous==null
			|| state.clkSchmitt != previous.clkSchmitt )
			{
			// A nonzero clkSchmitt sets bit 4 (0x10) of register 1; the other bits of the byte are
			// written as 0.
			send(uploadStream,1,(byte) ((state.clkSchmitt==0)? 0: 0x01 << 4));
			}

		/*----------------------------------*
		 * Auto (black)level control
		 *----------------------------------*/

		if ( previous==null
			|| state.autoblack != previous.autoblack )
			send(uploadStream,6, (byte) ((state.autoblack==0)? 0: (0x01 << 1)));


		/*----------------------------------*
		 * Symc_delay_control_register_0-3
		 *----------------------------------*/

		if ( previous==null
			|| state._1stcolamp_rst_cnt != previous._1stcolamp_rst_cnt
			|| state._pre_int_rst_cnt != previous._pre_int_rst_cnt
			|| state._ds_rst_cnt != previous._ds_rst_cnt
			|| state._row_sel_wait_cnt != previous._row_sel_wait_cnt
			|| state._feed_thru_cnt != previous._feed_thru_cnt )
			{
			// All four sync registers are re-sent when any count changes, because register 50
			// combines two of them.
			send(uploadStream,48,(byte) state._1stcolamp_rst_cnt);
			send(uploadStream,49,(byte) state._pre_int_rst_cnt);
			// ds_rst_cnt occupies bits 0-4 and row_sel_wait_cnt bits 6-7; with 5 and 2 the byte is
			// 0x85.
			send(uploadStream,50,(byte) (state._ds_rst_cnt | (state._row_sel_wait_cnt<<6)));
			send(uploadStream,51,(byte) state._feed_thru_cnt);
			}

		/*----------------------------------*
		 * Gain_control
		 *----------------------------------*/

		if ( previous==null
			|| state.gain != previous.gain )
			{
			// Converts dB to a linear factor and packs the nearest indices: indices (2,0,0) give
			// 2, and indices (7,1,3) give 7|8|48 = 63.
			int[] gainfact = computeGain(MathX.pow10(state.gain/20));
			send(uploadStream,4,(byte) (gainfact[0] | (gainfact[1]<<3) | (gainfact[2]<<4)));
			}

		/*----------------------------------*
		 * Readout Mode, AOI
		 *----------------------------------*/

		if ( previous==null
			|| state.videomode != previous.videomode
			|| state.aoiLeft != previous.aoiLeft
			|| state.aoiTop != previous.aoiTop
			|| state.aoiWidth != previous.aoiWidth
			|| state.aoiHeight != previous.aoiHeight )
			{
			// Any mode or AOI change forces the power register to be rewritten below.
			resetaoi = true;
			int readout = 0;
			// The high byte of the mode code picks the readout bits: a gives 0x03, s gives 0x01
			// and v adds nothing; any other character adds nothing.
			switch ( (state.videomode&0xFF00)>>8 )
				{
                case 'a': readout |= 0x01+0x02; break; // auto
				case 's': readout |= 0x01; break;
				case 'v': readout |= 0x00; break;
				}
			// A low byte of x adds 0x20 for external sync.
			switch ( state.videomode&0xFF )
				{
				case 'i': readout |= 0x00; break; // internal
				case 'x': readout |= 0x20; break; // external
				}
			// Register 7 is written first without bit 0x10; a full frame stops here, and
			// camDownloadState reads a clear bit 0x10 as full frame.
			send(uploadStream,7,(byte) readout);
			if ( state.aoiWidth != maxAoiWidth || state.aoiHeight != maxAoiHeight )
				{
				// Window corners are inclusive: left 320 and width 640 write 1,0x40 to registers
				// 16-17 and end column 959 as 3,0xBF to registers 18-19.
				send(uploadStream,16,(byte) (state.aoiLeft >>>   8 ));	
				send(uploadStream,17,(byte) (state.aoiLeft >>>   0));	
				send(uploadStream,18,(byte) (((state.aoiWidth + state.aoiLeft) - 1) >>>   8 ));	
				send(uploadStream,19,(byte) (((state.aoiWidth + state.aoiLeft) - 1) >>>   0 ));	
				send(uploadStream,12,(byte) (state.aoiTop  >>>   8 ));	
				send(uploadStream,13,(byte) (state.aoiTop  >>>   0 ));	
				send(uploadStream,14,(byte) (((state.aoiHeight + state.aoiTop) - 1) >>>   8 ));	
				send(uploadStream,15,(byte) (((state.aoiHeight + state.aoiTop) - 1) >>>   0 ));	
				// Register 7 is rewritten with bit 0x10 set only after every window register is in
				// place.
				send(uploadStream,7,(byte) (readout | 0x10));
				}
			}

		/*----------------------------------*
		 * Exposure_control_msb:_Exposure_control_lsb_program-mable_register
		 *----------------------------------*/

		if ( previous==null
			|| state.microExposure != previous.microExposure
			|| state.pixelClkFreq != previous.pixelClkFreq
			|| state.exposure != previous.exposure )
			{
			// Multiplies the exposure by 1000 to reach the unit computeExposure divides by
			// pixelClkFreq.
			int exposure = computeExposure( state, state.exposure * 1000.0 );
			// Register 22 receives the low byte of the coarse count and register 23 the fine
			// count.
			send(uploadStream,22,(byte)  (exposure >>> 0));
			send(uploadStream,23,(byte)  (exposure >>> 16));
			}

		/*----------------------------------*
		 * Power_mode_control
		 *----------------------------------*/

		if ( previous==null
			|| state.sleep != previous.sleep
			|| state.bandgap != previous.bandgap
			|| resetaoi )
			{
			// Bit 0x40 is always set: with sleep and bandgap off, an AOI change writes 0x40 and
			// then 0x48, and any other change writes 0x48 once.
			int powermode = (resetaoi? 0: 0x08)
                    +0x40
                    + ((state.sleep==0)? 0: (0x01+0x02+0x20))
                    +((state.bandgap==0)? 0: (0x01<<4));
			send(uploadStream,2,(byte) powermode);
			// The second write sets bit 0x08 again after the first write cleared it.
			if ( resetaoi )
				send(uploadStream,2,(byte) (powermode | 0x08));
			}

		/*----------------------------------*
		 * Call parent for serial & user fields
		 *----------------------------------*/

		return super.camUploadState(uploadStream,state,previous);
		}

	/**
	 * Writes the whole array to the upload stream or, with no stream, hands the array to the
	 * notifee instead of the serial link.
	 */
	private void send(OutputStream uploadStream,byte[] pokelist) throws SerialControlException
		{
		if (uploadStream != null)
			{
			try {
				uploadStream.write(pokelist);
				}
				catch (IOException e)
				{
				throw new SerialControlException(-22,
                    errorMessage(SerialControlException.mesgIO, e.getMessage(),""));
				}
			}
		else
			notifee.muiAction(this,pokelist,null);
		}

    /**
     * Walks the array in register/value pairs; an odd-length array throws
     * ArrayIndexOutOfBoundsException at the last pair.
     */
    private void send(OutputStream uploadStream, int reg, byte[] data) throws SerialControlException
        {
        for (int ii=0; ii<data.length; ii+=2)
            send(uploadStream,data[ii],data[ii+1]);
        }



	/**
	 * With a stream, records the register byte then the value, the pair format camUploadDataStream
	 * replays, and returns without touching the serial link.
	 */
	private void send(OutputStream uploadStream,int reg,byte data) throws SerialControlException
		{
		if (uploadStream != null)
			{
			try {
				uploadStream.write((byte) reg);
				uploadStream.write(data);
				}
				catch (IOException e)
				{
				throw new SerialControlException(-22,
                    errorMessage(SerialControlException.mesgIO, e.getMessage(),""));
				}
			return;
			}
		
		// A live write is logged and then sent as a one-byte ioctl to the register; failures are
		// rewrapped with the original code.
		try {
			byte[] dve = {data};
            logIoctlWrite((byte)reg,dve);
			rs232.ioctlwrite(reg,dve);
			}
			catch (SerialControlException e)
			{
			throw new SerialControlException(e.code,errorMessage(e.getMessage(),"",""));
			}
		}

	/*-----------------------------------------------------------------------*
	 * Download State
	 *-----------------------------------------------------------------------*/

	protected void camDownloadID(CameraState cameraState) throws SerialControlException
        {
        // IDs are zeroed first, so a failed read leaves 0 in that ID and the following ones, while
        // IDs read before the failure keep their values.
        SiliconVideo1281State state = (SiliconVideo1281State) cameraState;
        state.productID1 = 0;
        state.productID2 = 0;
        state.productID3 = 0;
        try {
            state.productID1 = query( 0x23 );
            state.productID2 = query( 0x24 );
            state.productID3 = query( 0x25 );
            }
            catch ( SerialControlException e )
            {
            }
        // The superclass step runs even when an ID read failed, because that exception is
        // swallowed above.
        super.camDownloadID(state);
        }

	protected void camDownloadState(CameraState cameraState) throws SerialControlException
		{
		// The hex register numbers here equal the decimal ones used in upload: 0x19 is 25, 0x30 is
		// 48 and 0x16 is 22.
		SiliconVideo1281State s = (SiliconVideo1281State) cameraState;

		/*----------------------------------*
		 * Get Clock_control
		 *----------------------------------*/

		s.clkSchmitt =        ((query(1)>>4) &0x01) == 0? 0: 1;

		/*----------------------------------*
		 * Blacklevel
		 *----------------------------------*/

		s.blacklevel = query( 0x19 ) & 0x3F;

		/*----------------------------------*
		 * Get Power_mode_control
		 *----------------------------------*/

		int powermode = query( 0x02 );
		s.bandgap =			((powermode>>4) &0x01)	 ==  0? 0: 1;
		// Sleep reads as on when any of bits 0x23 is set, the same mask camUploadState writes for
		// sleep.
		s.sleep =			(powermode	&0x23 )	    !=	0? 1: 0;

		/*----------------------------------*
		 * Get Sync_delay_control_register_0-3
		 *----------------------------------*/

		s._1stcolamp_rst_cnt =							query( 0x30 ) & 0x1F;
		s._pre_int_rst_cnt =				query( 0x31 ) & 0x1F;
		s._feed_thru_cnt =								query( 0x33 ) & 0x1F;
		int temp = query( 0x32 );
		s._ds_rst_cnt =								temp		  & 0x1F;
		// Unpacks register 50 as upload packed it: bits 0-4 hold ds_rst_cnt and bits 6-7 hold
		// row_sel_wait_cnt.
		s._row_sel_wait_cnt =				  (temp>>6)	      & 0x03;


		/*----------------------------------*
		 * Get Readout Mode, AOI
		 *----------------------------------*/

		int readout =  query( 0x07 );
		// Only five bit combinations are matched; any other value, such as 0x01, leaves videomode
		// as it was.
		switch ( readout & 0x23)
			{
			case 0x00: s.videomode =IntX.CC('v','i'); break; // video, [internal]
			case 0x20: s.videomode =IntX.CC('v','x'); break; // video, external
			case 0x21: s.videomode =IntX.CC('s','x'); break; // single
			case 0x03: s.videomode =IntX.CC('a','i'); break; // auto, [internal or external]
			case 0x23: s.videomode =IntX.CC('a','x'); break; // auto, external
			}
		// With bit 0x10 clear the camera is treated as full frame, whatever the window registers
		// hold.
		if ((readout & 0x10) == 0)
			{
			s.aoiLeft = 0;
			s.aoiTop = 0;
			s.aoiWidth = maxAoiWidth;
			s.aoiHeight = maxAoiHeight;
			}
			else
			{
			s.aoiLeft = (query( 0x10 )<<8) | query( 0x11 );
			s.aoiTop  = (query( 0x0C )<<8) | query( 0x0D );
			// End coordinates are inclusive, so an end column of 959 with left 320 gives width
			// 640.
			s.aoiWidth = ((query( 0x12 )<<8) | query( 0x13 )) +1 - s.aoiLeft;
			s.aoiHeight = ((query( 0x0E )<<8) | query( 0x0F )) +1 - s.aoiTop;
			}

		/*----------------------------------*
		 * Get Gain_control
		 *----------------------------------*/

		temp = query( 0x04 );
		// Decodes the same index layout as upload; index 0 or 1 in the low bits selects a zero
		// coefficient, which the fallback below handles.
		double gain =  gaincoef1[temp&0x07]
                * gaincoef2[(temp>>3) &0x01]
				* gaincoef3[(temp>>4) &0x03];
		if ( gain==0.0 )
			s.gain = 20.0*MathX.log10(3);		// fallback when gaincoef1 index selects 0
			else
			s.gain = 20.0*MathX.log10(gain);

		/*----------------------------------*
		 * Auto (black)level control
		 *----------------------------------*/

		temp = query( 0x06 );
		s.autoblack =   ((temp>>1) & 0x01)		== 0? 0: 1;

		/*----------------------------------*
		 * Blank extension
		 *----------------------------------*/

		s.extendHBlank = (query( 0x08 )<<8) | query( 0x09 );
		s.extendVBlank = (query( 0x0A )<<8) | query( 0x0B );

		/*----------------------------------*
		 * Exposure_control_msb:_Exposure_control_lsb_program-mable_register
		 *----------------------------------*/

		int exppage = query( 0x16 );
		int expcols = query( 0x17 );
		// Reverses computeExposure: with row_sel_wait_cnt 2, 223 fine steps and 57 coarse steps at
		// freq 40, (2+6021+393984)/40000 gives about 10.0002.
		s.exposure = (s._row_sel_wait_cnt + 27*expcols + 6912*exppage) / (s.pixelClkFreq * 1000.0);
		// The superclass fills the inherited fields after these are set.
		super.camDownloadState(s);
		}

	/*------------------------------------------------------------------------------*
	 * query
	 * Cautious query, with multiple samples & majority rules decision,
     * expecting occasional irregular video line causing incorrect Setup callback.
	 *------------------------------------------------------------------------------*/

    private int query( int reg ) throws SerialControlException
        {
        // Up to 100 rounds of three reads each; a round returns only when all three values agree,
        // and a read error skips to the next round.
        for ( int ii=0; ii<100; ii++ )
            {
            try {
                int val1 = readOnce(reg);
                int val2 = readOnce(reg);
                int val3 = readOnce(reg);
                if ( val1==val2 && val2==val3 )
                    return val1;
                }
                catch ( SerialControlException e )
                {
                }
            }
        // After 100 rounds without agreement, a single plain read is returned and its errors
        // propagate.
        return readOnce(reg);
        }


    /*-------------------------------------------------------------------------------*
     * readOnce
     *-------------------------------------------------------------------------------*/
	
    private int readOnce( int reg ) throws SerialControlException
        {
        // A read takes two steps: write the register number to register 0x20 to select it, then
        // read one byte.
        try {
            byte[] dve = {(byte)reg};
            logIoctlWrite((byte)0x20,dve );
            rs232.ioctlwrite( 0x20, dve );	// Select Register
            byte[] dv2 = {0};
            rs232.ioctlread( reg, dv2 );	// Read the selected register
            logIoctlRead((byte) reg,dv2);
            // Masks the byte to 0..255 so values above 127 are not sign-extended.
            return dv2[0] & 0xFF;
            }
            catch (SerialControlException e)
            {
            throw new SerialControlException(e.code,errorMessage(e.getMessage(),"",""));
            }
        }


	/*-----------------------------------------------------------------------*
	 * muiAction
	 *-----------------------------------------------------------------------*/

	public void muiAction(Object source,Object data,Object extra)
		{
        // Routes control events: card switches, raw register actions, and then every other input
        // into state.
        SiliconVideo1281State state = (SiliconVideo1281State) this.state;

		// Switching cards only refreshes enablement and the exposure flip; state is untouched.
		if (source == card)
			{
			setMuiDisable(state);
			return;
			}

		// Reads on the button, or when the address is edited with auto read on; errors go to the
		// error log instead of being thrown.
		if ( (source==btn_rawread)
			|| (source==ni_rawadrs
			&& (state.autoReadReg != 0)) )
			{
			try	{
				ni_rawdata.updateVar( query( ((RefInt)ni_rawadrs.getTheVar()).get() ) );
				}
				catch (SerialControlException e)
				{
                MuiSystem.theErrorLog.post(this,e);
				}
			return;
			}
	
		// Writes the data field's low byte to the address field's register, live over the serial
		// link.
		if ( (source==btn_rawwrite)
			|| (source==ni_rawdata
			&& (state.autoRiteReg != 0)) )
			{
			try	{
				send(null,((RefInt)ni_rawadrs.getTheVar()).get(),
						(byte) ((RefInt)ni_rawdata.getTheVar()).get() );
				}
				catch (SerialControlException e)
				{
                MuiSystem.theErrorLog.post(this,e);
				}
			return;
			}
		
		// Raw fields return here when their auto option is off, so they never reach getMuiInput or
		// the state.
		if ( source==ni_rawdata
			|| source==ni_rawadrs )
			return;

		if ( source instanceof MuiInput )
			{
			// The one-argument getMuiInput is inherited; it is reached only for MuiInput sources.
			getMuiInput(source);
			}

        super.muiAction1(source,data);
		}


	/*-----------------------------------------------------------------------*
	 * setState
	 *-----------------------------------------------------------------------*/
		
	public void setState(SiliconVideo1281State state)
		{
		// Equal states are ignored; otherwise the call copies from the given state into the
		// panel's own state object, which is then applied through setCameraState.
		if (this.state.equals(state))
			return;
		state.copy(state,this.state);
		super.setCameraState(this.state);
		}

	/*-----------------------------------------------------------------------*
	 * getState
	 *-----------------------------------------------------------------------*/

	public SiliconVideo1281State getState()
		{
		// Returns a clone, so callers cannot change the panel's state through the result.
		return (SiliconVideo1281State) state.clone();
		}

	/*----------------------------------------------------------------------*
	 * static info... client interface
	 * Input:
	 *		state
	 * Return:
	 *		info
	 *----------------------------------------------------------------------*/
		
	static double infoThsc(SiliconVideo1281State state)
		{
		// The sum of four sync counts, the extended H blank and 24 pixel clocks; with all zero at
		// freq 40 this is 24/40 = 0.6.
		return (state._row_sel_wait_cnt+state._1stcolamp_rst_cnt+state._ds_rst_cnt+
				state._feed_thru_cnt+state.extendHBlank+24)/state.pixelClkFreq;
		}
	
	static double infoTvsc(SiliconVideo1281State state)
		{
		// Adds the extended V blank, in pixel clocks, to the value from infoThsc.
		return infoThsc(state) + state.extendVBlank/state.pixelClkFreq;
		}

	private static boolean exposureMaySplitScreen(SiliconVideo1281State state,double exposure)
		{
		// Works on the quantized counts, so the test sees the exposure the camera would actually
		// receive.
		int exposureData = computeExposure(state,exposure);
		int nframes = exposureData&0xFFFF;
		int cols =	  exposureData>>16;
		int exposureTime = 6912*nframes + cols*27 + state._row_sel_wait_cnt;
		// All terms are pixel clocks; full width with all counts and blanks 0 gives 0+1279+26 =
		// 1305.
		int lineTime = state._row_sel_wait_cnt + state._1stcolamp_rst_cnt + state._ds_rst_cnt + state._feed_thru_cnt + (state.aoiWidth-1) + state.extendHBlank + 26;
		// Times in pixel clocks; compare where the exposure ends within a line
		int temp = state._row_sel_wait_cnt + state.extendHBlank + (state.aoiWidth-1) - state._pre_int_rst_cnt - 4;
        int measuredTime0 = exposureTime;
		int measuredTime2 = exposureTime - state.extendVBlank;
		int remainder0 = measuredTime0 % lineTime;
		int remainder2 = measuredTime2 % lineTime;

		// In auto modes, with no V blank, or with a V blank longer than the exposure, one check on
		// where the exposure ends within a line decides.
		if (	    (   (state.videomode == IntX.CC('a','i'))
				     || (state.videomode == IntX.CC('a','x'))
				     || (state.extendVBlank == 0)
				     || (state.extendVBlank > exposureTime))
				 && (remainder0 > temp))
                return true;
		// In video modes with a V blank shorter than the exposure, both the plain end point and
		// the end point minus the V blank must pass the check.
		if (				((state.videomode == IntX.CC('v','i')) || (state.videomode == IntX.CC('v','x')))
				 	 && (state.extendVBlank > 0) && (state.extendVBlank < exposureTime)
				 	 && (remainder0 > temp)
				 	 && (remainder2 > temp))
			return true;
		return false;
		}

	static double infoMaxExposureRolling(SiliconVideo1281State s)
		{
		// Full width with all counts and blanks 0 gives 3+22+1280 = 1305 pixel clocks per line.
		int lineTime = ((s._row_sel_wait_cnt)+
				(s._1stcolamp_rst_cnt + 1) + 
				(s._ds_rst_cnt + 1) + 
				(s._feed_thru_cnt + 1)) + 
				22 + s.aoiWidth +
				s.extendHBlank;
		// In that case (1023*1305 + 21 + 1280) / freq = 1336316/freq, about 33408 at freq 40, or
		// 33.4 after setMuiConstraints divides by 1000.
		double maxExposure = ((s.aoiHeight - 1) * lineTime + s.extendVBlank + s._row_sel_wait_cnt + 21 + s.aoiWidth - s._pre_int_rst_cnt)/s.pixelClkFreq;
		// Steps back by (aoiHeight-1) pixel clocks until the split test passes or the value
		// reaches 0.
		while (maxExposure > 0.0 && exposureMaySplitScreen(s,maxExposure))
			maxExposure = Math.max(0.0,maxExposure - (s.aoiHeight - 1)/s.pixelClkFreq);
		// 1769448 is 255*6912 + 255*27 + 3 pixel clocks, so an exposure at this cap still fits one
		// coarse byte and one fine byte.
		maxExposure = Math.min(maxExposure,1769448.0/s.pixelClkFreq);
		return maxExposure;
		}

	static double infoMinExposure(SiliconVideo1281State state)
		{
		double minExposure;

        // Lowers the floor to row_sel_wait_cnt pixel clocks, which is 0 when that count is 0.
        if ( state.microExposure != 0 )
            {		// Allow "microExposure" shorter than Thsc
            minExposure = state._row_sel_wait_cnt/state.pixelClkFreq;
            }
            else
            minExposure =infoThsc(state);

		return minExposure;
		}



    /*-----------------------------------------------------------------------*
     * Client Interface
     *-----------------------------------------------------------------------*/

	public SiliconVideo1281State getMinState(SiliconVideo1281State here)
		{
		// A fresh default state with minimal AOI, exposure and gain; all other fields keep their
		// defaults, and here is read only for expMult.
		SiliconVideo1281State here2 = new SiliconVideo1281State();

		here2.aoiWidth = minAoiWidth;
		here2.aoiHeight = minAoiHeight;
        MoiConstraintDbl constraints = (MoiConstraintDbl) ni_exposure.getConstraints();
        // The exposure is rounded up to the next half-period: a minimum of 0.5 with expMult 60
        // becomes 8.333, or falls back to the minimum if that exceeds the maximum.
        here2.exposure = constraints.getMinValue();
        if ( here.expMult != 0 )
            {
            double duration = 1000.0/(here.expMult * 2);
            here2.exposure = duration * Math.ceil( here2.exposure / duration );
            if ( here2.exposure > constraints.getMaxValue() )
                here2.exposure = constraints.getMinValue();
            }
		here2.gain = gainlist[0];

		return here2;
		}

	public SiliconVideo1281State getMaxState(SiliconVideo1281State here)
		{
		// Mirror of getMinState using the full frame, the highest gain and an exposure rounded
		// down to a whole half-period.
		SiliconVideo1281State here2 = new SiliconVideo1281State();
		here2.aoiWidth = 1280;
		here2.aoiHeight = 1024;
        MoiConstraintDbl constraints = (MoiConstraintDbl) ni_exposure.getConstraints();
        here2.exposure = constraints.getMaxValue();
        if ( here.expMult != 0 )
            {
            double duration = 1000.0/(here.expMult * 2);
            // A maximum of 33.4 with expMult 60 becomes 4*8.333 = 33.33; a result below the
            // minimum falls back to the maximum.
            here2.exposure = duration * Math.floor( here2.exposure / duration );
            if ( here2.exposure < constraints.getMinValue() )
                here2.exposure = constraints.getMaxValue();
            }
		here2.gain = gainlist[gainlist.length-1];
		return here2;
		}

	public SiliconVideo1281State getAtomState(SiliconVideo1281State here)
		{
		// The smallest meaningful change of each setting: 2-pixel AOI, one exposure step and the
		// widest gap between gains.
		SiliconVideo1281State here2 = new SiliconVideo1281State();
		here2.aoiWidth = minAoiWidth;
		here2.aoiHeight = minAoiHeight;
        if ( here.expMult != 0 )
            {
            here2.exposure = 1000.0/(here.expMult * 2);
            }
            else
            here2.exposure = 27/here.pixelClkFreq/1000.0;
		// The largest gap between adjacent sorted gainlist entries, so any single gain step is at
		// most this size.
		double maxgain = 0;
		for (int index=0; index<gainlist.length-1; index++)
            {
			if (gainlist[index+1]-gainlist[index] > maxgain)
				maxgain = gainlist[index+1]-gainlist[index];
            }
		here2.gain = maxgain;
		return here2;
		}

	/**
	 * Snaps to the nearest gainlist entry and returns the next one up; at the top entry the input
	 * is returned unchanged.
	 */
	private double incGain(double gain)
		{
		int index;
		int entrypos = -1;
		double sentinel = 99999.0;

		for (index=0; index<gainlist.length; index++)
			if ( Math.abs(gainlist[index]-gain) < sentinel )
				{
				sentinel = Math.abs(gainlist[index]-gain);
				entrypos = index;
				}
		if ( entrypos==-1 || entrypos>=gainlist.length-1 )
			return gain;
		return gainlist[entrypos+1];
		}
	
	/**
	 * Snaps to the nearest gainlist entry and returns the next one down; at the lowest entry the
	 * input is returned unchanged.
	 */
	private double decGain(double gain)
		{
		int index;
		int entrypos = -1;
		double sentinel = 99999.0;
	
		for (index=0; index<gainlist.length; index++)
			if ( Math.abs(gainlist[index]-gain) < sentinel )
				{
				sentinel = Math.abs(gainlist[index]-gain);
				entrypos = index;
				}
		if ( entrypos==-1 || entrypos<1 )
			return gain;
		return gainlist[entrypos-1];
		}

	/**
	 * Only gain changes, and the do-while steps at least once even when tran is 0 or negative.
	 */
	public SiliconVideo1281State getIncState(SiliconVideo1281State here,int tran)
		{
		SiliconVideo1281State here2 = (SiliconVideo1281State) here.clone();
		do
			here2.gain = incGain(here2.gain);
		while ( --tran > 0 );
		return here2;
		}

	/**
	 * Same as getIncState but steps gain downward, again at least once.
	 */
	public SiliconVideo1281State getDecState(SiliconVideo1281State here,int tran)
		{
		SiliconVideo1281State here2 = (SiliconVideo1281State) here.clone();
		do
			here2.gain = decGain(here2.gain);
		while ( --tran > 0 );
		return here2;
		}

	}
