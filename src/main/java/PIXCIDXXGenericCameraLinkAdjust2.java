/*
 * Builds the capture adjustment panel for a generic Camera Link camera. The user describes the
 * camera's link configuration, bit depth, color layout, resolution, timing, trigger and line
 * modes. All values live in one state object, adjstate, which is also the superclass's
 * captadjparms. getMuiInput and setMuiInput copy between the widgets and that object.
 * formatToCameraAndWidgets decodes the board's video format and its trigger register (PRINC) and
 * counters (exsync, prin) into adjstate. widgetsToCameraAndFormat encodes adjstate back, using
 * ratecalc for the counters and framemode for field periodicity. setMuiDisable and setConstraints
 * enable controls or swap them in shared slots, and two nested panels draw tap reordering and
 * supply white balance modes.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.GridBagConstraints;
import java.util.StringTokenizer;

/**
 * Each widget is constructed with this panel as its first argument. muiAction handles events whose
 * source is one of those widgets, the standard button or the tip dialog.
 */
class PIXCIDXXGenericCameraLinkAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

	/**
	 * Each list is bound to one int field of adjstate. lst_config decides which one of
	 * lst_bconfig, lst_mconfig and lst_fconfig setMuiDisable leaves active.
	 */
	MuiListInput lst_config , lst_cconfig , lst_bconfig , lst_mconfig , lst_fconfig , lst_scanclass , lst_videomode;
	MuiListInput lst_bayerPhase;
	MuiListInput lst_triggerinput;
	/**
	 * The two mode groups are never shown together; flp_arealinemode puts whichever matches the
	 * scan class into the same layout slot.
	 */
	MuiDoxInput dox_areamode , dox_linemode;
	MuiListInput lst_bitpack;
	MuiNumInput ni_hres , ni_vres , ni_ydim , ni_hoffset , ni_voffset;
	MuiNumInput ni_camclock;
	/**
	 * Only one of the two rate inputs is shown at a time, through flp_framelinerate.
	 */
	MuiNumInput ni_framerate , ni_linerate;
	MuiFlip flp_framelinerate , flp_arealinemode;

	MuiStdBtn btn_std;

	/**
	 * Same object as the inherited captadjparms (both are assigned together in the constructor),
	 * so superclass code and this class see one set of values.
	 */
	PIXCIDXXGenericCameraLinkState adjstate;
	CameraControlPanel pan_camctrl;
	TapAnimationPanel cnv_tap;
	/**
	 * card holds the main tabs and card0 the capture sub-tabs; setMuiDisable switches between them
	 * by the names "Capt" and "Trig". Both stay null until late in the constructor.
	 */
	MuiCard card , card0 , camcard;
	/**
	 * submodel is read only by fsmDivisor, which uses it to look up the board's FPGA code.
	 */
	int submodel;
	int model;

	/**
	 * Created the first time the tip is requested and cleared when the dialog reports back to
	 * muiAction, so a later request builds a fresh one.
	 */
	MuiDialog dlg_tip;
	/**
	 * Tip text whose {0} and {1} placeholders are filled in muiAction with the board name and the
	 * software name.
	 */
	Frase mesgTip;
	/**
	 * Advisory shown by widgetsToCameraAndFormat when a configuration control changes on a
	 * D2XCL1-series board.
	 */
	Frase mesgCL1;

    /* Construct Control Panel.

        Inputs:
            frame       Parent frame for frame and all dialogs.
	    pxlib	Library object.
	    obj		Video image object, or null.
	    imagevorker	Video worker object.
	    flags	Bit flags:
			    001	Don't reuse the previously kept adjustment state.
			    004	Reset the serial control parameters.
	    model	PIXCI model.
    */
    public
    PIXCIDXXGenericCameraLinkAdjust2
	    (MuiFrame frame , Kpxlib pxlib , VideoImageObj obj , ImageVorkerVideo imagevorker , int flags , int model , int submodel , String camtitle )

    { super ( frame , pxlib , obj , imagevorker , true , flags );

    	// Later methods such as fsmDivisor and widgetsToCameraAndFormat read these fields. Inside
    	// the constructor, `model` and `submodel` refer to the parameters.
    	this.submodel = submodel;
    	this.model    = model;

	// With flag bit 001 clear and a state kept for this unit, the panel starts from a clone of
	// that state; otherwise it starts from a fresh default state. Either way adjstate and
	// captadjparms name the same object.
	if ( ( flags & 1 ) == 0
	     && PIXCIDXXGenericCameraLinkParms.keeper.adjstate[ getUnitID() ] != null )
	    captadjparms = adjstate = ( PIXCIDXXGenericCameraLinkState ) ( PIXCIDXXGenericCameraLinkParms.keeper.adjstate[ getUnitID() ] . clone() );
	else
	    captadjparms = adjstate = new PIXCIDXXGenericCameraLinkState();
    //
    // Permanent Capture parms.
	if ( ( flags & 4 ) != 0
	     || PIXCIDXXGenericCameraLinkParms.keeper.rs232parm      [ getUnitID() ] == null )
	    PIXCIDXXGenericCameraLinkParms.keeper.rs232parm			[ getUnitID() ] = new RS232SerialControlParms();

	// Like the RS-232 entry above, each serial control parameter set kept per unit is replaced
	// when flag bit 004 is set or when no set exists yet. Otherwise the existing set is kept.
	if ( ( flags & 4 ) != 0
	     || PIXCIDXXGenericCameraLinkParms.keeper.camlinkparm    [ getUnitID() ] == null )
	    PIXCIDXXGenericCameraLinkParms.keeper.camlinkparm		[ getUnitID() ] = new KxclibCamLinkCOMSerialControlParms( obj != null );

	if ( ( flags & 4 ) != 0
	     || PIXCIDXXGenericCameraLinkParms.keeper.clserparm      [ getUnitID() ] == null )
	    PIXCIDXXGenericCameraLinkParms.keeper.clserparm			[ getUnitID() ] = new CamLinkCOMSerialControlParms( "EPX" , 8 );

	// Unlike the serial parameters, the white balance parameters follow flag bit 001, so a request
	// for a fresh adjustment state also resets white balance.
	if ( ( flags & 1 ) != 0
	     || PIXCIDXXGenericCameraLinkParms.keeper.wbparm         [ getUnitID() ] == null )
	   PIXCIDXXGenericCameraLinkParms.keeper.wbparm				[ getUnitID() ] = new PIXCIDXXWhiteBalanceParms( true );

        // Frases are looked up per class, so the labels and tips below are resolved against this
        // class.
        MoiFrases frases = new MoiFrases( this . getClass() );

        // May be null. The bit-packing list below treats a null result like a board whose FPGA
        // level is high enough.
        Kxcdevinfo kxcdevinfo = ( ( Kxclib ) pxlib ) . getKxcdevinfo( getUnitID() );

	// Informative window
	this.mesgTip = frases.ftext( "Use these Camera Configuration settings to describe the camera's video data configuration; they do not control or change the camera's configuration!.  {1} will configure the {0} to match the specified camera configuration!"
			+ "\n\nSome cameras can be configured via software provided by the camera manufacturer, often called a 'Camera Control Utility' or 'Camera Control Application' ."
			+ "\n\t\fa) Download and install the utility program as per the camera manufacturer's instructions,"
			+ "\n\f\t\fb) Install the {0} CameraLink DLL via the {0} Open/Close, Driver Assistant,"
			+ "\n\f\t\fc) Follow the camera manufacturer's instructions in running the utility program and selecting clserEPX.dll to communicate to the camera."
			+ "\n\fAfter using the utility program to change the camera's video and output modes, change these Camera Configuration settings to match!"
			+ "\n\nFor many cameras {1} offers integrated camera control; neither the camera manufacturer's utility program nor the CameraLink DLL is needed.  Check www.imaging-vendor.example for up-to-date information on camera support!"
			);

	// fhint builds a hint-style text, unlike the ftext tip above.
	this.mesgCL1 = frases.fhint( "Some Color Configuration and Base Configuration controls may not be appropriate for the current imaging card."
                + "\nThe imaging card is customized for one or several cameras; these controls are generic and cover all cameras."
                + "\n" );

	// camstate and camctrl are inherited fields. They are set before any widget, and
	// setMuiDisable(camstate) below uses camstate.
	this.camstate = new CameraState();
	this.camctrl = this.pan_camctrl = new CameraControlPanel( null , this.camstate , "" , "" , "" , "" );

	String camTip = "Informs software of the camera's current configuration; does not change the camera's configuration!";

	// The clock is in MHz: ratecalc and formatToCameraAndWidgets multiply it by 1E06 to get a step
	// time in seconds. The input allows 1 to 1000.
	this . ni_camclock			= new MuiNumInput
						    ( this , frases , "Pixel Clock"
						    , null , new RefDblVar( adjstate . camclock )
						    , new MoiConstraintDbl( 1.0 , 1000.0 )
						    , new MoiStrDblFreq ( 102 , 3 , MuiStyle1.intWidth , 1572864 , 1048576 , 1048576 )
						    , new MoiIncDecDbl  ( 1.0 )
						    , MuiStyle1.intWidth , -1069481984 );
		this . ni_camclock   . setTip( frases , camTip );

		// Used only when the camera is area scan, in Controlled timing mode and in Continuous mode
		// (see setMuiDisable); ratecalc turns it into counter values.
		this . ni_framerate 		    = new MuiNumInput
						    ( this , frases , "Controlled Frame Rate" , null
						    , new RefDblVar( adjstate . framerate )
						    , new MoiConstraintDblFreq( 0.001 , 5000.0 )
						    , new MoiStrDblFreq ( 102 , 3 , MuiStyle1.intWidth , 786438 , 262144 , 262144 )
						    , new MoiIncDecDbl  ( 1.0 )
						    , MuiStyle1.intWidth , -1069481952 );
		this . ni_framerate  . setTip( frases , "The camera's frame rate, or frame period, when the camera is in Controlled mode and Continuous mode." );
		// Line-scan counterpart of the frame rate, with a larger step of 10 and an upper bound of
		// 7630.
		this . ni_linerate 		    = new MuiNumInput
						    ( this , frases , "Controlled Line Rate" , null
						    , new RefDblVar( adjstate . linerate )
						    , new MoiConstraintDblFreq( 0.003 , 7630.0 )
						    , new MoiStrDblFreq ( 102 , 3 , MuiStyle1.intWidth , 786438 , 262144 , 262144 )
						    , new MoiIncDecDbl  ( 10.0 )
						    , MuiStyle1.intWidth , -1069481952 );
		this . ni_linerate   . setTip( frases , "The camera's line rate, or line period, when the camera is in Controlled mode and Continuous mode." );

		// Stored values are None 110, Rising Edge 43, Falling Edge 45 and Snap Button 98.
		// widgetsToCameraAndFormat encodes them into bits 0, 1 and 4 of PRINC.
		this . lst_triggerinput	    = new MuiListInput
						    ( this , new RefIntVar( adjstate . triginput )
						    , frases , "Trigger Input" , MuiStyle1.intWidth , true , 32 );
		this . lst_triggerinput . addItem ( frases , "None" 			, 110 );
		this . lst_triggerinput . addItem ( frases , "Rising Edge"	, 43 );
		this . lst_triggerinput . addItem ( frases , "Falling Edge"	, 45 );
		this . lst_triggerinput . addItem ( frases , "Snap Button"		, "Button" , 98 );
		this . lst_triggerinput    . fixVar        ();
		this . lst_triggerinput    . setTip   	  ( frases , "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger." );

		// Off is 0 and On is 1. On changes the pixmems code for 10- and 12-bit depths on
		// CL2E1-series boards.
		this . lst_bitpack		    = new MuiListInput
						    ( this , new RefIntVar( adjstate . bitpack )
						    , frases , "Bit Packing" , MuiStyle1.intWidth , true , 32 );
		this . lst_bitpack	 . addItem ( frases , "Off"						, 0 );
		// On is offered only on CL2E1-series boards whose device info reports FPGA level 2 or
		// higher, or whose device info is unavailable.
		if (fpgaCL2E1Series(model) && (kxcdevinfo==null || kxcdevinfo.fpgalevel >= 2))
		    this . lst_bitpack   . addItem ( frases , "On"							, 1 );
		this . lst_bitpack	  	 . fixVar ();
		this . lst_bitpack    . setTip   	  ( frases , "With a Bit Depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files." );

		// Single Shot stores 115 and Continuous stores 99. widgetsToCameraAndFormat forces Single
		// Shot when fsmDivisor returns 0.
		this . dox_areamode		    = new MuiDoxInput
						    ( this , new RefIntVar( adjstate . areamode )
						    , -1         , true , 131072 );
		this . dox_areamode      . add    ( frases , "Single Shot"		, 115 , true );
		this . dox_areamode      . add    ( frases , "Continuous" 		, 99 , true );
		this . dox_areamode 	 . fixVar ();
		this . dox_areamode   . setTip   ( frases , "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses." );

		// Sync stores 99 and Async stores 115. Async on a line-scan setup makes
		// widgetsToCameraAndFormat write 512 to MWETS.
		this . dox_linemode		    = new MuiDoxInput
						    ( this , new RefIntVar( adjstate . linemode )
						    , -1         , true , 131072 );
		this . dox_linemode	     . add	 ( frases , "Snap Sync @ Counter"	, 99 , true  );
		this . dox_linemode	     . add    ( frases , "Snap Async @ Counter" , 115 , true );
		this . dox_linemode 	 . fixVar ();

		if( fpgaCL2E1Series(model) )
			this . dox_linemode   . setTip   ( frases , "In Mastered mode, upon clicking Snap: wait for the current counter of 'Lines per Image' to expire before starting to capture, or start capturing immediately.");
		else
			this . dox_linemode   . setTip   ( frases , "In Mastered mode, upon clicking Snap: wait for the current counter of 'Lines per Image' to expire before starting to capture, or start capturing immediately. The 'Async' feature may not be available on older imaging boards, with no indication via software as to whether the feature is actually available.");

		// Base stores 98, Medium 109 and Full 102. D2XCL1-series boards get only Base,
		// CL2E1-series get all three, and other models get no items.
		this . lst_config  = new MuiListInput
					( this , new RefIntVar( adjstate . clconfig )
					, frases , "Camera Link" , "Camera Link Configuration" , MuiStyle1.intWidth , true , 0 );
		if (fpgaD2XCL1Series(model) )
		    this . lst_config . addItem(frases,	"Base"	                   , 98);
		if( fpgaCL2E1Series(model) ) {
			this . lst_config . addItem(frases,	"Base"	                   , 98);
			this . lst_config . addItem(frases,	"Medium"	                   , 109);
			this . lst_config . addItem(frases,	"Full"	                   , 102);
		}

		this . lst_config . fixVar();
		this . lst_config    . setTip   ( frases , camTip  );

		// Active only while lst_config holds Base (98). Each value decides bit depth and pixels
		// per clock in widgetsToCameraAndFormat.
		this . lst_bconfig    = new MuiListInput
						( this , new RefIntVar( adjstate . bconfig )
						, frases , "Base Configuration" , MuiStyle1.intWidth , true , 0 );
		this . lst_bconfig . addItem(frases,	"8 bit x 1"	  	, 67585);
		this . lst_bconfig . addItem(frases,	"8 bit x 2"	  	, 67586);
		this . lst_bconfig . addItem(frases,	"8 bit x 3"	  	, 67587);
		this . lst_bconfig . addItem(frases,	"10 bit x 1"	  	,  68097);
		this . lst_bconfig . addItem(frases,	"10 bit x 2"	  	,  68098);
		this . lst_bconfig . addItem(frases,	"12 bit x 1"	  	,  68609);
		this . lst_bconfig . addItem(frases,	"12 bit x 2"	  	,  68610);
		this . lst_bconfig . addItem(frases,	"14 bit x 1"	  	,  69121);
		this . lst_bconfig . addItem(frases,	"16 bit x 1"	  	,  69633);
		this . lst_bconfig    . fixVar();
		this . lst_bconfig    . setTip   ( frases , camTip  );

		// Active only while lst_config holds Medium (109). The layout shows it only on
		// CL2E1-series boards.
		this . lst_mconfig    = new MuiListInput
						( this , new RefIntVar( adjstate . mconfig )
						, frases , "Medium Configuration" , MuiStyle1.intWidth , true , 0 );
		this . lst_mconfig . addItem(frases,	"8 bit x 4"	  	    , 67588);
		this . lst_mconfig . addItem(frases,	"10 bit x 3"	  	 	, 68099);
		this . lst_mconfig . addItem(frases,	"10 bit x 4"	  	 	, 68100);
		this . lst_mconfig . addItem(frases,	"12 bit x 3"	  		, 68611);
		this . lst_mconfig . addItem(frases,	"12 bit x 4"	  		, 68612);
		this . lst_mconfig . fixVar();
		this . lst_mconfig    . setTip   ( frases , camTip  );

		this . lst_fconfig    = new MuiListInput
						( this , new RefIntVar( adjstate . fconfig )
						, frases , "Full Configuration" , MuiStyle1.intWidth , true , 0 );
		// The Full list is filled through an overridable method, so a subclass can offer other
		// Full entries.
		lst_fconfigaddFullConfigurationItems(frases);
		this . lst_fconfig . fixVar();
		this . lst_fconfig    . setTip   ( frases , camTip  );

		// Grey Level stores 1, RGB Color 67 and Bayer Color 33. Only 33 enables the Bayer controls
		// and the Color tab.
		this . lst_cconfig    = new MuiListInput
						( this , new RefIntVar( adjstate . cconfig )
						, frases , "Color Configuration" , MuiStyle1.intWidth , true , 0 );
		this . lst_cconfig . addItem(frases,	"Grey Level"	 ,  1);
		this . lst_cconfig . addItem(frases,	"RGB Color"	 ,  67);
		this . lst_cconfig . addItem(frases,	"Bayer Color"	 ,  33);
		this . lst_cconfig . fixVar();
		this . lst_cconfig    . setTip   ( frases , camTip );

		// Area Scan stores 2 and Line Scan stores 1. Most enable rules and the flip slots depend
		// on this value.
		this . lst_scanclass    = new MuiListInput
						( this , new RefIntVar( adjstate . scanclass )
						, frases , "Camera Scan" , MuiStyle1.intWidth , true , 0 );
		this . lst_scanclass . addItem(frases,	"Area Scan"  	,  2);
		this . lst_scanclass . addItem(frases,	"Line Scan"  	,  1);
		this . lst_scanclass . fixVar();
		this . lst_scanclass    . setTip   ( frases , camTip  );

		// Free-run stores 102 and Controlled stores 99. Only Controlled lets the rate and trigger
		// controls take effect.
		this . lst_videomode    = new MuiListInput
						( this , new RefIntVar( adjstate . videomode )
						, frases , "Timing Mode" , MuiStyle1.intWidth , true , 0 );
		this . lst_videomode . addItem(frases,	"Free-run"  	,  102);
		this . lst_videomode . addItem(frases,	"Controlled"  	,  99);
		this . lst_videomode . fixVar();
		this . lst_videomode    . setTip   ( frases , camTip  );

		// Bayer
	    this . lst_bayerPhase  = new MuiListInput
			( this , new RefIntVar( adjstate . bayerPhase )
			, frases , "Bayer Phase" , MuiStyle1.intWidth , true , 32 );
		// The index 0 to 3 is written unchanged into vidimage.bp.arg[1] for Bayer data and read
		// back from there.
		this . lst_bayerPhase . addItem     ( frases , "Red Start" 		, 0 );
		this . lst_bayerPhase . addItem     ( frases , "Grn-Red Start" 	, 1 );
		this . lst_bayerPhase . addItem     ( frases , "Grn-Blue Start" 	, 2 );
		this . lst_bayerPhase . addItem     ( frases , "Blue Start" 		, 3 );
		this . lst_bayerPhase . fixVar ();
		this . lst_bayerPhase . setTip      ( frases , camTip );

		// Width in pixels, 1 to 65536, written to both xviddim[1] and xdatdim[1].
		this . ni_hres          = new MuiNumInput
					( this , frases , "Horizontal Resolution" , null
					, new RefIntVar  ( adjstate . hres		  	)
					, new MoiConstraintLong( 1L  , 65536L )
					, new MoiStrLong 	( 10 )
					, new MoiIncDecLong ( 1L )
					, MuiStyle1.intWidth , 4259840 );
		this . ni_vres           = new MuiNumInput
					( this , frases , "Vertical Resolution" , null
					, new RefIntVar  ( adjstate . vres		  	)
					, new MoiConstraintLong( 1L  , 65536L )
					, new MoiStrLong 	( 10 )
					, new MoiIncDecLong ( 1L )
					, MuiStyle1.intWidth , 4259840 );

		// Height of a line-scan image, bounded only by Integer.MAX_VALUE. It is active only for
		// line scan.
		this . ni_ydim           = new MuiNumInput
					( this , frases , "Line Scans per Image" , "Lines per Image" , new RefIntVar( adjstate . ydim  ),
						new MoiConstraintLong ( 1L , Integer.MAX_VALUE)
					, new MoiStrLong 	( 10    )
					, new MoiIncDecLong ( 1L )
					, MuiStyle1.intWidth , 4259872
					);
                                this . ni_ydim    . setTip   ( frases , "For line-scan cameras: The number of consecutive camera lines that are collected and thus the height of the image." );

		this . ni_hres         . setTip  ( frases , camTip );
		this . ni_vres   	  . setTip  ( frases , "For area-scan cameras: "+camTip  );

		// Offsets start at 0, unlike the resolutions, which start at 1.
		this . ni_hoffset          = new MuiNumInput
					( this , frases , "Horizontal Offset" , null
					, new RefIntVar  ( adjstate . hoffset		  	)
					, new MoiConstraintLong( 0L  , 65536L )
					, new MoiStrLong 	( 10 )
					, new MoiIncDecLong ( 1L )
					, MuiStyle1.intWidth , 4259840 );
		this . ni_voffset           = new MuiNumInput
					( this , frases , "Vertical Offset" , null
					, new RefIntVar  ( adjstate . voffset		  	)
					, new MoiConstraintLong( 0L  , 65536L )
					, new MoiStrLong 	( 10 )
					, new MoiIncDecLong ( 1L )
					, MuiStyle1.intWidth , 4259840 );

		this . ni_hoffset    . setTip   ( frases ,  camTip );
		this . ni_voffset    . setTip   ( frases ,  camTip );

		// Action 512 from this button makes muiAction open the tip dialog.
		this . btn_std	    = new MuiStdBtn( this , 512 , 64 );

        // These inherited helpers create ni_sharpen, lst_bayeralg and lst_orient. They must run
        // before setMuiDisable and the layout, which both use those widgets.
        addBayerSharpenWidget(frases);
		addBayerAlgWidget( frases );

		addOrientWidget( frases );

        //

		getMuiInput( null );

		// getMuiInput(null) just before this has copied every widget value into adjstate, so the
		// enable rules start from the values shown.
		setMuiDisable( camstate );

        //

		this . pan_whitebalance2 = new
				PIXCIDXXGenericCameraLinkAdjust2 . WhiteBalancePanel( this , null , pxlib , obj , imagevorker , PIXCIDXXGenericCameraLinkParms.keeper.wbparm[ getUnitID() ] , 513 );

        //

		this . cnv_tap     = new PIXCIDXXGenericCameraLinkAdjust2
						 . TapAnimationPanel ( this );

		// Same string as case 1 of setPermutation(int). With XDIM=16, output columns 0 to 7 map to
		// input columns 0, 2, …, 14, and columns 8 to 15 map to 15, 13, …, 1. For example, x=8
		// gives (16-1-8)*2+1 = 15.
		cnv_tap. setPermutation ("XDIM=16;YDIM=4;X=ifel( (x)<(xdim/2), ((x)*2), (xdim-1-(x))*2+1 );Y=y;");

        // Area or line scan variants share one slot
		this . flp_framelinerate = new MuiFlip();
		// The keys 'a' and 'l' are the ones setConstraints selects for scan class 2 and 1.
		this . flp_framelinerate . addFlip	   ( 'a' , ni_framerate );
		this . flp_framelinerate . addFlip	   ( 'l' , ni_linerate );

		this . flp_arealinemode = new MuiFlip();
		this . flp_arealinemode . addFlip	   ( 'a' , dox_areamode 	);
		this . flp_arealinemode . addFlip	   ( 'l' , dox_linemode );

        //

		MuiBoxN box_config = new MuiBoxN( frases , "Camera Configuration", new GridBagLayout(), 3407872 );
		AwtX.gridBagAdd( box_config , 0 , -1 , 1 , 1 , GridBagConstraints.EAST ,  this . lst_config                  	  );

		AwtX.gridBagAdd( box_config , 0 , -1 , 1 , 1 , GridBagConstraints.EAST ,  this . lst_bconfig                  	  );

		// Medium and Full lists appear only on CL2E1-series boards, matching the Config list items
		// added for them.
		if( fpgaCL2E1Series(model) ) {

		AwtX.gridBagAdd( box_config , 0 , -1 , 1 , 1 , GridBagConstraints.EAST ,  this . lst_mconfig                  	  );

		AwtX.gridBagAdd( box_config , 0 , -1 , 1 , 1 , GridBagConstraints.EAST ,  this . lst_fconfig                  	  );

		}

		AwtX.gridBagAdd( box_config , 0 , -1 , 1 , 1 , GridBagConstraints.EAST ,  this . lst_cconfig                  	  );

		AwtX.gridBagAdd( box_config , 0 , -1 , 1 , 1 , GridBagConstraints.EAST ,  this . ni_camclock                  	  );

		 MuiBoxN box_cam 	 = new MuiBoxN( frases , "Camera Resolution", new GridBagLayout()				 , 3407872 );
		 AwtX.gridBagAdd( box_cam      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . lst_scanclass                   );
		 AwtX.gridBagAdd( box_cam      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . ni_hres                    	  );
		 AwtX.gridBagAdd( box_cam      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . ni_vres   				      );
		 AwtX.gridBagAdd( box_cam      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . ni_hoffset                      	  );
		 AwtX.gridBagAdd( box_cam      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . ni_voffset                        );

		 MuiBoxN box_mode 	 = new MuiBoxN( frases , "Camera Mode", new GridBagLayout()				 , 3407872 );
		 AwtX.gridBagAdd( box_mode      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . lst_videomode  );

		// The tap canvas fills the center of its border panel, so it takes all the space the
		// MultiTap tab gives it.
		MuiBorderPanel box_tap = new MuiBorderPanel( null , null , cnv_tap , null , null );
		// Triggering
		 MuiBoxN box_trig 	 = new MuiBoxN( frases , "Trigger", new GridBagLayout() , 3407872 );
		 AwtX.gridBagAdd( box_trig      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . flp_framelinerate  );
		 AwtX.gridBagAdd( box_trig      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . lst_triggerinput  );
		 // The mode group gets extra scaled vertical insets, leaving room around the flip whose
		 // content changes with the scan class.
		 AwtX.gridBagAdd( box_trig      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . flp_arealinemode , MuiStyle.getScaledVerticalInsets(50)  );

		// Capture Res
		MuiBoxN box_capt 	 = new MuiBoxN( frases , "Resolution", new GridBagLayout()				 		, 3407872 );
		AwtX.gridBagAdd( box_capt      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . lst_bitpack  );
		AwtX.gridBagAdd( box_capt      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . ni_ydim  	);

		// Convert
		MuiBoxN box_conv 	 = new MuiBoxN( frases , "Processing", new GridBagLayout()				 	, 3407872 );
		AwtX.gridBagAdd( box_conv      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . lst_orient  );
		AwtX.gridBagAdd( box_conv      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . ni_sharpen 	 );
		AwtX.gridBagAdd( box_conv      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . lst_bayeralg 	 );
		AwtX.gridBagAdd( box_conv      , 0 , -1 , 1 , 1 , GridBagConstraints.EAST , this . lst_bayerPhase 	 );
        //

		this . card0    = new MuiCard( 393216 );
		// box_bufs and box_live are inherited panels. The tab name "Trig" must match the name
		// setMuiDisable passes to card0.setCard.
		this . card0 . addCard    	 ( frases , "Buf"		, "Capt Buf"		, this . box_bufs  	);
		this . card0 . addCard    	 ( frases , "Res" 		, "Capt Res"			, box_capt  		);
		this . card0 . addCard    	 ( frases , "Trig" 		, "Capt Trig"			, box_trig  		);

		this . card    = new MuiCard( 1310720 );
		// Tab name "Capt" is the name setMuiDisable uses to bring the capture tab forward.
		this . card . addCard    	 ( frases , "Capt"	,			new MuiBox1( frases , "Capture"	, new MuiBorderPanel( null , null
									  , this . card0 , null
									  , this . box_live
										) )  );
		this . card . addCard    	 ( frases , "Proc" 		, box_conv   );
		// Tab name "Clr" is the key setMuiDisable uses to disable this tab unless the color
		// configuration is Bayer.
		this . card . addCard    	 ( frases , "Clr" 		, "Color" ,			new MuiBox1( frases , "Color & White Balance" 	, this . pan_whitebalance2 ) );
		this . card . addCard    	 ( frases , "Preset"  	, this . pan_saved );

		this . camcard    = new MuiCard( 393216 );
		this . camcard . addCard 		( frases , "Configure" 		, "Camera Configure" 	, box_config );
		this . camcard . addCard 		( frases , "Resolution" 	, "Camera Resolution"		, box_cam 	);
		this . camcard . addCard 		( frases , "Mode" 		, "Camera Mode"				, box_mode );
		this . camcard . addCard 		( frases , "MultiTap" 		, "Camera MultiTap Correction"	,box_tap );

        //

		swingSetLayout	  ( new BorderLayout() );

		// East column: camera tabs on top, and below them the camera activity canvas and the
		// standard button.
		swingAdd( "East"   , new MuiBox1( frases , "Camera"
									  , new MuiBorderPanel(
												  null , this . camcard
									  , null , null
									  , new MuiBorderPanel(
												  null , null
												  , new MuiBox1( this . pan_camctrl . getActivityCanvas() )
												  , new MuiBox1( this . btn_std    		)
												  , null
                                              )
									  ) ));

		// The title is the board name when no video object was given, otherwise the configured
		// model name for that object's unit.
		swingAdd( "Center" , new MuiBox1( ( obj == null ? pxlib . getBoardName() : pxlib . modelName( pxlib . getConfModel( obj . getUnitID() ) , true ) )
									  , this . card
		) );

		// Layout is packed and shown before setHooks, so the hooks are installed only once the
		// panel is complete.
		pack();

		setVisible   ( true );

        //

		super . setHooks();

    }

   /**
    * Overridable by subclasses that offer other Full configurations. The constructor calls it
    * before fixVar on the list.
    */
   protected	void	lst_fconfigaddFullConfigurationItems(MoiFrases frases) {
   	this . lst_fconfig . addItem(frases,	"8 bit x 8"	  	, 67592);
   }

   /**
    * Adds nothing to the superclass's disposal.
    */
   public
   void dispose()

    { super . dispose();
    }


    /* Current adjust panel type */

    public static
    int getAdjustPanelType()

    { return (
        TYPECAMERAGENERIC
           );
    }


    /*--- Synchronization with Inputs. -------------------------------------------------*/

	void getMuiInput( Object src )

	{
                // Pulls the current value of each widget into adjstate, then lets the superclass
                // pull its own widgets. muiAction calls it with the changed widget as src; the
                // constructor calls it with null.
                adjstate . bayerPhase	= lst_bayerPhase . getTheVar() . get();

		adjstate . clconfig		= lst_config . getTheVar() . get();
		adjstate . scanclass		= lst_scanclass . getTheVar() . get();
		adjstate . cconfig		= lst_cconfig . getTheVar() . get();
		adjstate . bconfig		= lst_bconfig . getTheVar() . get();
		adjstate . mconfig		= lst_mconfig . getTheVar() . get();
		adjstate . fconfig		= lst_fconfig . getTheVar() . get();
		adjstate . videomode	= lst_videomode . getTheVar() . get();
		adjstate . triginput	= lst_triggerinput . getTheVar() . get();
		adjstate . bitpack		= lst_bitpack . getTheVar() . get();
		adjstate . areamode   	= dox_areamode . getTheVar() . get();
		adjstate . linemode		= dox_linemode . getTheVar() . get();

		// Each number input's variable is cast back to the type given at construction: RefIntVar
		// for sizes and offsets, RefDblVar for rates and clock.
		adjstate . hres  		= ( ( RefInt ) ni_hres . getTheVar() ) . get();
		adjstate . vres    	= ( ( RefInt ) ni_vres . getTheVar() ) . get();
		adjstate . ydim    	= ( ( RefInt ) ni_ydim . getTheVar() ) . get();
		adjstate . hoffset  	= ( ( RefInt ) ni_hoffset . getTheVar() ) . get();
		adjstate . voffset 	= ( ( RefInt ) ni_voffset . getTheVar() ) . get();

		adjstate. framerate = ((RefDbl)ni_framerate. getTheVar()). get();
		adjstate. linerate  = ((RefDbl)ni_linerate. getTheVar()). get();

		adjstate. camclock  = ((RefDbl)ni_camclock. getTheVar()). get();

		super.getMuiInput(src);

	}



	/**
	 * Reverse of getMuiInput: pushes each adjstate field into its widget, then the superclass does
	 * the same for its widgets.
	 */
	void setMuiInput()

	{

			this . lst_bayerPhase  . updateVar( adjstate . bayerPhase  );

			this . lst_videomode   . updateVar( adjstate . videomode  );

			this . lst_triggerinput . updateVar( adjstate . triginput  );
			this . dox_areamode 	 . updateVar( adjstate . areamode  );
			this . dox_linemode 	 . updateVar( adjstate . linemode  );
			this . lst_bitpack 	    . updateVar( adjstate . bitpack  );

		    this . lst_scanclass   	. updateVar( adjstate . scanclass  );
			this . lst_config   	. updateVar( adjstate . clconfig  );
			this . lst_cconfig   	. updateVar( adjstate . cconfig  );

			this . lst_bconfig   	. updateVar( adjstate . bconfig  );
			this . lst_mconfig   	. updateVar( adjstate . mconfig  );
			this . lst_fconfig   	. updateVar( adjstate . fconfig  );

			this . ni_hres 		 . updateVar( adjstate . hres  );
			this . ni_vres    	. updateVar( adjstate . vres  );
			this . ni_ydim    	. updateVar( adjstate . ydim  );
			this . ni_hoffset 	 . updateVar( adjstate . hoffset  );
			this . ni_voffset 	. updateVar( adjstate . voffset  );

			this . ni_framerate  . updateVar( adjstate . framerate  );
			this . ni_linerate  . updateVar( adjstate . linerate  );
			this . ni_camclock   . updateVar( adjstate . camclock  );

			super.setMuiInput();

	}

   /**
    * Enables controls from adjstate only, so adjstate must already hold current values
    * (getMuiInput or formatToCameraAndWidgets run first).
    */
   void setMuiDisable( CameraState camstate , Kpxvidstate kpxvidstate )

      {

		// The three configuration lists follow lst_config: exactly one is active for 98, 109 or
		// 102, and none for any other value.
		this . lst_bconfig . setActive( ( adjstate . clconfig == 98 ),    				0 );
		this . lst_mconfig . setActive( ( adjstate . clconfig == 109 ),      		0 );
		this . lst_fconfig . setActive( ( adjstate . clconfig == 102 ),     				0 );

		this . ni_sharpen  . setActive( ( adjstate . cconfig == 33 ),     				0 );

        this . lst_bayeralg  . setActive( 		( adjstate . cconfig == 33 ),     				0 );
        this . lst_bayerPhase . setActive( ( adjstate . cconfig == 33 ),         0 );

		// Line scan (1) uses Lines per Image and area scan (2) uses Vertical Resolution; each is
		// inactive in the other mode.
		this . ni_ydim   . setActive( ( adjstate . scanclass == 1 ), 				0 );

		this . ni_vres   . setActive( ( adjstate . scanclass == 2 ), 					0 );

		this . ni_linerate . setActive( ( adjstate . scanclass == 1 ), 		0 );
		this . ni_framerate . setActive( ( adjstate . scanclass == 2 ), 			0 );
		this . dox_areamode . setActive( ( adjstate . scanclass == 2 ), 	0 );
		this . dox_linemode. setActive( ( adjstate . scanclass == 1 ), 				0 );

		// bitdepth is not a widget. widgetsToCameraAndFormat or formatToCameraAndWidgets derive it
		// from the configuration, so packing is offered only for depths other than 8.
		this . lst_bitpack . setActive( ( adjstate . bitdepth != 8 ),   													0 );

		// The snapshots come after the scan-class pass above. Rate and mode controls are compared
		// with that intermediate state; the trigger list, untouched above, is compared with its
		// state from the previous call.
		boolean active0 = this . ni_framerate . getActive();
		boolean active1 = this . ni_linerate . getActive();
		boolean active2 = this . lst_triggerinput . getActive();
		boolean active3 = this . dox_areamode . getActive();
		boolean active4 = this . dox_linemode. getActive();

		// The frame rate needs area scan, Controlled timing and Continuous mode together. For
		// example, a Single Shot area setup leaves it disabled even in Controlled mode.
		this . ni_framerate . setActive( ( adjstate . scanclass == 2 && adjstate . videomode == 99 )
										&& adjstate . areamode == 99  , 0 );

		this . ni_linerate . setActive( ( adjstate . scanclass == 1 ) 	   && adjstate . videomode == 99, 0 );
		// Trigger selection applies only in Controlled timing (99); in Free-run
		// widgetsToCameraAndFormat forces it to None.
		this . lst_triggerinput . setActive( ( adjstate . videomode == 99 ), 			0 );
		this . dox_areamode . setActive( ( adjstate . scanclass == 2 && adjstate . videomode == 99 ), 	0 );
		this . dox_linemode. setActive( ( adjstate . scanclass == 1 &&   adjstate . videomode == 99 ), 				0 );
		// Show the trigger card when any trigger control has just become active
		if( !active0 && this . ni_framerate . getActive() ||
		    !active1 && this . ni_linerate . getActive() ||
		    !active2 && this . lst_triggerinput . getActive() ||
		    !active3 && this . dox_areamode . getActive() ||
		    !active4 && this . dox_linemode. getActive()
	    )
		{ 	try{ if (card!=null && card0!=null ){
				// Brings the capture tab forward first, then its trigger sub-tab; an
				// IllegalArgumentException from either call is ignored.
				card. setCard( "Capt" );
				card0. setCard( "Trig" );
				}
				}
				catch( IllegalArgumentException e ) {}
		}

		// Only Bayer data enables the Color card. The card is null while the constructor's first
		// setMuiDisable call runs.
		try{ if (card!=null )
		card. setDisabledAndUnset( adjstate . cconfig == 33, "Clr" );}
				catch( IllegalArgumentException e ) {}

	  // The superclass applies its own enable rules after this class's.
	  super . setMuiDisable( camstate , kpxvidstate);
    }

  /**
   * Refreshes the counter step factor and picks which rate and mode widgets are shown. Scan
   * classes other than 1 and 2 leave the flips as they were.
   */
  void setConstraints( CameraState camstate , Kpxvidstate kpxvidstate )

        {

			// ratecalc and the rate decoding in formatToCameraAndWidgets both use this factor, so
			// it is refreshed before either runs.
			adjstate . pixcistepfactor		    = fsmDivisor ();

			if (  (adjstate.scanclass == 2) )
				{

				flp_framelinerate . setFlip('a');
				flp_arealinemode  . setFlip('a');

				}
			if (  (adjstate.scanclass == 1) )
				{

				flp_framelinerate . setFlip('l');
				flp_arealinemode  . setFlip('l');

				}

	}

	/**
	 * Decodes the board's video format and trigger registers into adjstate. Combinations not
	 * listed below leave the matching adjstate fields unchanged.
	 */
	void formatToCameraAndWidgets ( CameraState camstate , Kpxvidstate kpxvidstate )

		{
		    // The scan class decides whether the height comes from yviddim[1] (area) or
		    // vidres.y.datsamples (line).
		    adjstate . scanclass  = kpxvidstate . vidformat. is		. scanclass;
			if((adjstate . scanclass  == 2))
		   		adjstate . vres       = kpxvidstate . vidformat. yviddim[1];
			if(adjstate . scanclass  == 1)
		   		adjstate . ydim       = kpxvidstate .  vidres.y.datsamples;

			// Width and offsets are read for both scan classes.
			adjstate . hres       = kpxvidstate . vidformat. xviddim[1];
			adjstate . hoffset    = kpxvidstate . vidformat. is		. hoffset;
		    adjstate . voffset    = kpxvidstate . vidformat. is		. voffset;

			//	Digital Configuration

               if(  (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 8  ) &&
                   (kpxvidstate  . vidformat. is		. pixelsperclock == 1 ) 					)
                       {
                       	// Each branch matches bits per pixel and pixels per clock. For example, 10
                       	// bits at 2 pixels per clock selects Base "10 bit x 2", and 8 bits at 4
                       	// pixels per clock selects Medium "8 bit x 4".
                       	adjstate . bconfig = 67585 ;
		                adjstate . clconfig   = 98 ;
		                // Packing is reset only for 8, 14 and 16 bits, where the list is disabled
		                // or does not apply; 10- and 12-bit branches keep the user's packing
		                // choice.
		                adjstate . bitpack  = 0 ;
		                adjstate . bitdepth = 8 ;
                   }
               if( (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 8  ) &&
                   (kpxvidstate  . vidformat. is		. pixelsperclock == 2 ) 					)
                       {
                       adjstate . bconfig  = 67586 ;
		                adjstate . clconfig   = 98 ;
		                adjstate . bitpack  = 0 ;
		                adjstate . bitdepth = 8 ;
                   }

                if( (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 10 ) &&
                   (kpxvidstate  . vidformat. is		. pixelsperclock == 1 ) 					)
                       {
                       adjstate . bconfig  = 68097 ;
		                adjstate . clconfig   = 98 ;
		                 adjstate . bitdepth = 10 ;
                   }

               if( (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 10 ) &&
                   (kpxvidstate  . vidformat. is		. pixelsperclock == 2 ) 					)
                       {
                       adjstate . bconfig  = 68098 ;
		                adjstate . clconfig   = 98 ;
		                adjstate . bitdepth = 10 ;
                   }

                if( (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 12 ) &&
                   (kpxvidstate  . vidformat. is		. pixelsperclock == 1 ) 					)
                       {
                       adjstate . bconfig   = 68609 ;
		                adjstate . clconfig   = 98 ;
		                 adjstate . bitdepth = 12 ;
                   }

               if( (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 12 ) &&
                   (kpxvidstate  . vidformat. is		. pixelsperclock == 2 ) 					)
                       {
                       adjstate . bconfig   = 68610 ;
		                adjstate . clconfig   = 98 ;
		                adjstate . bitdepth = 12 ;
                   }

               if( (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 14 ) &&
                   (kpxvidstate  . vidformat. is		. pixelsperclock == 1 ) 					)
                       {
                       adjstate . bconfig   = 69121 ;
		                adjstate . clconfig   = 98 ;
		                adjstate . bitpack  = 0 ;
		                adjstate . bitdepth = 14 ;
                   }

               if( (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 16 ) &&
                   (kpxvidstate  . vidformat. is		. pixelsperclock == 1 ) 					)
                       {
                       adjstate . bconfig   = 69633 ;
		                adjstate . clconfig   = 98 ;
		                adjstate . bitpack  = 0 ;
		                adjstate . bitdepth = 16 ;
                   }

                // Four pixels per clock maps to the Medium lists, and eight maps to Full below.
                // The Base value in bconfig is left as it was.
                if( (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 8  ) &&
                (kpxvidstate  . vidformat. is		. pixelsperclock == 4 ) 					)
                    {
                    adjstate . mconfig  = 67588 ;
		             adjstate . clconfig   = 109 ;
		             adjstate . bitpack  = 0 ;
		             adjstate . bitdepth = 8 ;
                   }

                if( (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 10 ) &&
                   (kpxvidstate  . vidformat. is		. pixelsperclock == 4 ) 					)
                       {
                       adjstate . mconfig  = 68100 ;
		               adjstate . clconfig   = 109 ;
		                 adjstate . bitdepth = 10 ;
                   }

                if( (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 12 ) &&
                   (kpxvidstate  . vidformat. is		. pixelsperclock == 4 ) 					)
                       {
                       adjstate . mconfig  = 68612 ;
		               adjstate . clconfig   = 109 ;
		               adjstate . bitdepth = 12 ;
                   }

                if( (kpxvidstate . vidformat. dat . pixbits[0][0][1] == 8  ) &&
                   (kpxvidstate  . vidformat. is		. pixelsperclock == 8 ) 					)
                    {
                    adjstate . fconfig  = 67592 ;
		             adjstate . clconfig   = 102 ;
		                adjstate . bitpack  = 0 ;
		            adjstate . bitdepth = 8 ;
                   }

				// pixmems is recomputed from the decoded configuration with the same rules
				// widgetsToCameraAndFormat uses, so a read followed by a write gives the same
				// code.
				kpxvidstate .vidformat. dat . pixmems[0] = 2;
				if( adjstate . bitdepth == 8 )
				 kpxvidstate .vidformat. dat . pixmems[0] = 1;

             // The 8-bit Base, Medium and Full configurations use code 1, the same as the
             // bit-depth rule above.
             if( (adjstate . clconfig == 98) && (
                (adjstate . bconfig == 67585 ) ||
                (adjstate . bconfig == 67585) ||
				(adjstate . bconfig == 67586 ) ||
				(adjstate . bconfig == 67587 ))		)
                 kpxvidstate .vidformat. dat . pixmems[0]  = 1;
             if( (adjstate . clconfig == 109 ) && (
                (adjstate . mconfig == 67588 ) )	)
                 kpxvidstate .vidformat. dat . pixmems[0]  = 1;
             if( (adjstate . clconfig == 102  ) && (
                (adjstate . fconfig == 67592 ) )	)
                 kpxvidstate .vidformat. dat . pixmems[0]  = 1;

              // Packing changes the code only on CL2E1-series boards and only at 10 or 12 bits.
              // Other depths keep the 1 or 2 set above.
              if(fpgaCL2E1Series(model) && (adjstate . bitpack == 1) && (adjstate . bitdepth == 10 )	)
                 kpxvidstate .vidformat. dat . pixmems[0]  = 4101;
              else if(fpgaCL2E1Series(model) && (adjstate . bitpack == 1) && (adjstate . bitdepth == 12 )	)
                kpxvidstate .vidformat. dat . pixmems[0]  = 4099;

		    //	Color
		if (kpxvidstate . vidformat .is		. pixiesperclock == 4 )
		{
		// Four pixies per clock and hint 36 are what widgetsToCameraAndFormat writes for RGB. A
		// hint other than 36, 33 or 1 leaves cconfig unchanged.
		if (kpxvidstate . vidformat . dat . pixhints[0] ==  36) {
			adjstate . cconfig = 67;
		}
		else if (kpxvidstate . vidformat . dat . pixhints[0] ==  33) {
			adjstate . cconfig = 33;
			adjstate . bayerPhase = kpxvidstate . vidimage.bp.arg[1];
		}
		else if (kpxvidstate . vidformat . dat . pixhints[0] ==  1) {
			adjstate . cconfig = 1;
		}

		}
		else {

		// With other pixie counts any hint except 33 reads as Grey Level.
		if (kpxvidstate . vidformat . dat . pixhints[0] ==  33) {
			adjstate . cconfig = 33;
			adjstate . bayerPhase = kpxvidstate . vidimage.bp.arg[1];
		}
		else
			adjstate . cconfig = 1;

		}

			//	Camera speed
		if ( kpxvidstate .vidformat. is . pixelclkfreq[ 0 ] != 0 && kpxvidstate .vidformat. is . pixelclkfreq[ 1 ] != 0 )
		    adjstate . camclock	  = (double) kpxvidstate .vidformat. is		. pixelclkfreq[ 0 ]
														/ kpxvidstate .vidformat. is		. pixelclkfreq[ 1 ];

		//	Frame rate from the EXSYNC and PRIN counters and their prescaler
		double steptime     = adjstate . pixcistepfactor / ( adjstate . camclock * 1E06 );
		// The counters are taken as unsigned 16-bit values, and bits 7 to 9 of PRINC give a
		// power-of-two prescale from 0 to 7, matching what ratecalc writes.
		int    exsynccount  = kpxvidstate . xcdxxformat . exsync & 0xFFFF;
		int    princount    = kpxvidstate . xcdxxformat . prin & 0xFFFF;
		int    prescale     = ( kpxvidstate . xcdxxformat . PRINC & 0x380 ) >> 7;
		// Example: factor 1024 and a 40 MHz clock give a step of 25.6 µs. With prescale 2 and both
		// counts 48828, each period is about 5.0 s, so the rate is about 1/10 s, or 0.1 Hz.
		double exsyncperiod = exsynccount * steptime * Math . pow( 2.0 , prescale );
		double prinperiod   = princount * steptime * Math . pow( 2.0 , prescale );
		// The same period becomes the line rate for line scan and the frame rate otherwise.
		if ( adjstate . scanclass == 1 )
			adjstate . linerate = 1.0 / ( exsyncperiod + prinperiod );
		else
			adjstate . framerate = 1.0 / ( exsyncperiod + prinperiod );

		// PRINC bit 1 set marks Controlled timing; when it is clear, videomode keeps its current
		// value.
		if ((kpxvidstate.xcdxxformat.PRINC & 2) != 0)
			adjstate. videomode = 99;

		// Bits 0, 1 and 4 of PRINC select trigger and mode. Bit 1 alone means Continuous with no
		// trigger. Bit 0 without bit 4 means a rising edge, and bit 0 with bit 4 means a falling
		// edge, with or without bit 1.
		// Neither bit means a Snap-button shot.
		switch ( kpxvidstate . xcdxxformat . PRINC & 0x13 )
		{
			// Example: PRINC 0x113 masks to 0x13 = 19, read as a falling-edge trigger in Single
			// Shot mode. Masked values not listed leave both fields unchanged.
			case 0:
			case 16:
				adjstate . triginput = 98;
				adjstate . areamode    = 115;
				break;
			case 1:
			case 3:
				adjstate . triginput = 43;
				adjstate . areamode    = 115;
				break;
			case 2:
			case 18:
				adjstate . triginput = 110;
				adjstate . areamode    = 99;
				break;
			case 17:
			case 19:
				adjstate . triginput = 45;
				adjstate . areamode    = 115;
				break;
			default:
				break;
		}

		// Sync is the default; Async is read back only when the vertical input is 109 and MWETS
		// bit 0x200, the 512 written for Async, is set.
		adjstate . linemode = 99;
		if ( adjstate . vertinput == 109 && ( kpxvidstate . xcdxxformat . MWETS & 0x200 ) != 0 )
			adjstate . linemode = 115;

		// Field periodicity is recomputed from the just-decoded modes and the existing PRINC.
		framemode(kpxvidstate);

		// The superclass decodes its shared fields after this class.
		super . formatToCameraAndWidgets ( camstate , kpxvidstate );

     }


/**
 * Delegates entirely to the superclass.
 */
void cameraToFormatAndWidgets( CameraState camstate , Kpxvidstate kpxvidstate )

		{
		super . cameraToFormatAndWidgets ( camstate , kpxvidstate );
	}



    /* Update value of each control from widgets and reconfigure camera to match. */

    void widgetsToCameraAndFormat ( CameraState camstate , Kpxvidstate kpxvidstate , Object src )

		{

			// On D2XCL1-series boards, changing a configuration, color or area/line mode control
			// posts the mesgCL1 advisory.
			if (( fpgaD2XCL1Series(model)) && ( src == lst_config || src == lst_cconfig || src == lst_bconfig || src == lst_mconfig || src == lst_fconfig || src == dox_areamode || src == dox_linemode ))
		                ErrLog . postAdviseECS( 0 , this , mesgCL1 );

			// fsmDivisor returns 0 when the board has no counter support known to this code, and
			// Continuous needs those counters, so Single Shot is forced.
			if( fsmDivisor () == 0 && adjstate . areamode == 99 ) adjstate . areamode = 115;

			// Encodes adjstate into the format in a fixed order: geometry, bit depth and memory
			// code, pixels per clock, color, trigger bits, counters, line-scan bits, MWETS, clock
			// and field periodicity.
			kpxvidstate . vidformat. is	. scanclass  				= adjstate . scanclass;

			if((adjstate . scanclass  == 2))
			{
		   		// Area scan writes the vertical resolution to both video and data heights.
		   		kpxvidstate . vidformat. yviddim[1] 			= adjstate . vres ;
		    	kpxvidstate . vidformat. ydatdim[1] 			= adjstate . vres;
			}
			if((adjstate . scanclass  == 1))
			{
		    	// Line scan writes Lines per Image to the sample counts and to both heights.
		    	kpxvidstate .  vidres.y.datsamples 			= adjstate . ydim  ;
		   		kpxvidstate .  vidres.y.vidsamples 			= adjstate . ydim  ;
		   		kpxvidstate . vidformat. yviddim[1] 			= adjstate . ydim ;
		    	kpxvidstate . vidformat. ydatdim[1] 			= adjstate . ydim;
			}

			// Width is written for both scan classes, and pixel aspect is fixed at 1 by 1.
			kpxvidstate . vidformat. xviddim[1] 			= adjstate . hres ;
		    kpxvidstate . vidformat. xdatdim[1] 			= adjstate . hres ;

			kpxvidstate .vidformat. pixelwidth[0]	= 1;
			kpxvidstate . vidformat. pixelheight[0] 	= 1;
			kpxvidstate . vidformat. is		. hoffset   	= adjstate . hoffset;
		    kpxvidstate . vidformat. is		. voffset   	= adjstate . voffset;

			//	Digital Configuration

		    kpxvidstate . vidformat. dat . pixbits[0][0][0] = 8;
            // Every write starts from 8 bits. The branches below raise the depth only for the
            // configurations they list, so any unlisted configuration stays at 8.
            kpxvidstate . vidformat. dat. pixbits[0][0][1] = 8;
            adjstate . bitdepth = 8;

            // Example: Base with "10 bit x 2" sets pixbits to 10 and bitdepth to 10.
            if( (adjstate . clconfig == 98) &&
			    ((adjstate . bconfig == 68097 ) ||
                 (adjstate . bconfig == 68098 )) )
                {
                kpxvidstate. vidformat. dat . pixbits[0][0][0] = 10;
                kpxvidstate. vidformat.dat. pixbits[0][0][1] = 10;
                adjstate . bitdepth = 10;
                }
            if( (adjstate . clconfig == 109) &&
			    ((adjstate . mconfig == 199171 ) ||
				(adjstate . mconfig == 68099)  		||
                (adjstate . mconfig == 68100 ))			)
                {
                kpxvidstate. vidformat. dat . pixbits[0][0][0] = 10;
                kpxvidstate. vidformat .dat. pixbits[0][0][1] = 10;
                adjstate . bitdepth = 10;
                }
			if( (adjstate . clconfig == 98) 	&&
                ((adjstate . bconfig == 68609 ) ||
				(adjstate . bconfig == 68610 ))		)
                {
                kpxvidstate. vidformat. dat . pixbits[0][0][0] = 12;
                kpxvidstate. vidformat. dat. pixbits[0][0][1] = 12;
                adjstate . bitdepth = 12;
                }
            if( (adjstate . clconfig == 109) &&
                ((adjstate . mconfig == 68611) ||
				(adjstate . mconfig == 68612)      ))
                {
                kpxvidstate. vidformat. dat . pixbits[0][0][0] = 12;
                kpxvidstate. vidformat. dat.pixbits[0][0][1] = 12;
                adjstate . bitdepth = 12;
                }
            if( (adjstate . clconfig == 98) &&
                (adjstate . bconfig == 69121 ) 		)
                {
                kpxvidstate. vidformat. dat . pixbits[0][0][0] = 14;
                kpxvidstate. vidformat. dat. pixbits[0][0][1] = 14;
                adjstate . bitdepth = 14;
                }
             if( (adjstate . clconfig == 98) &&
				(adjstate . bconfig == 69633 ) 		)
                {
                kpxvidstate. vidformat. dat . pixbits[0][0][0] = 16;
                kpxvidstate. vidformat. dat.pixbits[0][0][1] = 16;
                adjstate . bitdepth = 16;
                }

				// pixmems is 1 for 8-bit data and 2 for deeper data, then refined by the explicit
				// 8-bit configurations and by packing below.
				kpxvidstate .vidformat. dat . pixmems[0] = 2;
				if( adjstate . bitdepth == 8 )
				 kpxvidstate .vidformat. dat . pixmems[0] = 1;

             if( (adjstate . clconfig == 98) && (
                (adjstate . bconfig == 67585 ) ||
                (adjstate . bconfig == 67585) ||
				(adjstate . bconfig == 67586 ) ||
				(adjstate . bconfig == 67587 ))		)
                 kpxvidstate .vidformat. dat . pixmems[0]  = 1;
             if( (adjstate . clconfig == 109 ) && (
                (adjstate . mconfig == 67588 ) )	)
                 kpxvidstate .vidformat. dat . pixmems[0]  = 1;
             if( (adjstate . clconfig == 102  ) && (
                (adjstate . fconfig == 67592 ) )	)
                 kpxvidstate .vidformat. dat . pixmems[0]  = 1;

              // Packed codes apply only on CL2E1-series boards at 10 or 12 bits with packing On;
              // other packing choices keep the code above.
              if(fpgaCL2E1Series(model) && (adjstate . bitpack == 1) && (adjstate . bitdepth == 10 )	)
                 kpxvidstate .vidformat. dat . pixmems[0]  = 4101;
              else if(fpgaCL2E1Series(model) && (adjstate . bitpack == 1) && (adjstate . bitdepth == 12 )	)
                kpxvidstate .vidformat. dat . pixmems[0]  = 4099;

			//	Digital Modes

	   if( (adjstate . clconfig == 98) && (
                (adjstate . bconfig == 67585 ) ||
                (adjstate . bconfig == 68097 ) ||
				(adjstate . bconfig == 68609   	) ||
			    (adjstate . bconfig == 69121 ) ||
                (adjstate . bconfig == 69633 ) ||
				(adjstate . bconfig == 67585 ) )		)
					kpxvidstate . vidformat. is		. pixelsperclock = 1;

	if( (adjstate . clconfig == 109) && (
                (adjstate . mconfig == 199171 ) ||
                (adjstate . mconfig == 199683 ) )	)
					kpxvidstate . vidformat. is		. pixelsperclock = 1;

	  // Pixels per clock follows the tap count in the list label, except that Base "8 bit x 3"
	  // below uses 4. Example: "12 bit x 2" gives 2.
	  if( (adjstate . clconfig == 98) && (
                (adjstate . bconfig == 67586 ) ||
                (adjstate . bconfig == 68098 ) || (adjstate . bconfig == 68610 ))				)
					kpxvidstate . vidformat. is		. pixelsperclock = 2;

	 // The three-tap 8-bit Base configuration is given 4 pixels per clock.
	 if( (adjstate . clconfig == 98     ) && (
                (adjstate . bconfig == 67587) 				)	)
					kpxvidstate . vidformat. is		. pixelsperclock = 4;
		// Every Medium entry in the list gives 4 pixels per clock.
		if( (adjstate . clconfig == 109       ) && (
                (adjstate . mconfig == 67588  ) ||
			    (adjstate . mconfig == 68099 ) ||
			    (adjstate . mconfig == 68100 ) ||
			    (adjstate . mconfig == 68611 ) ||
			    (adjstate . mconfig == 68612 )			)
								)
					kpxvidstate . vidformat. is		. pixelsperclock = 4;

		// The only Full entry, "8 bit x 8", gives 8 pixels per clock.
		if( (adjstate . clconfig == 102) && (adjstate . fconfig == 67592) )
					kpxvidstate . vidformat. is		. pixelsperclock = 8;

   // Pixies per clock, Camera Link config and pixel hint are reset to grey defaults on each write,
   // so only the branches below change them.
   kpxvidstate . vidformat. is					. pixiesperclock = 1;
   kpxvidstate . vidformat. camlinkconfig 	= 0;
   kpxvidstate . vidformat. dat. pixhints[0] 			= 1;

   // Bayer writes hint 33 and the phase index, the two values formatToCameraAndWidgets reads back.
   if( adjstate . cconfig == 33 ) {
		kpxvidstate . vidformat. dat. pixhints[0] 			= 33;
		kpxvidstate . vidimage.bp.arg[1] = adjstate . bayerPhase;
   }
	// RGB writes hint 36 with 4 pixies per clock. Depths other than 8 also set camlinkconfig to
	// 0x4231.
	if( adjstate . cconfig == 67 ){
		kpxvidstate . vidformat. dat. pixhints[0] 			= 36;
		kpxvidstate . vidformat. is		. pixiesperclock = 4;
		if (kpxvidstate . vidformat. dat. pixbits[0][0][0] != 8)
			kpxvidstate . vidformat. camlinkconfig 	= 0x4231;
        }
    //

			if( src == lst_triggerinput && adjstate . triginput != 110 )
				adjstate . areamode = 115;

			// Choosing any trigger other than None first drops Continuous, so the user's new
			// trigger is not overridden. Bit 1 is then cleared and set again only for Continuous,
			// which also forces the trigger to None.
			kpxvidstate .xcdxxformat. PRINC &= ~2;
			if( adjstate . areamode == 99 )
			{
			adjstate . triginput = 110 ;

			kpxvidstate .xcdxxformat. PRINC |= 2;
			}

			// Rising sets bits 1 and 0 with bit 4 clear (masked 3), and Falling sets bits 1, 0 and
			// 4 (masked 19). These are the values the decoding switch maps back to 43 and 45.
			switch (adjstate . triginput)
            {
				case 43:
				kpxvidstate .xcdxxformat. PRINC |= 2;
				kpxvidstate .xcdxxformat. PRINC |= 1;
				kpxvidstate .xcdxxformat. PRINC &= ~0x10;
				break;

				case 45:
				kpxvidstate .xcdxxformat. PRINC |= 2;
				kpxvidstate .xcdxxformat. PRINC |= 1;
				kpxvidstate .xcdxxformat. PRINC |= 0x10;
				break;

				// Snap Button clears bits 0 and 1 and leaves bit 4, giving masked 0 or 16, both
				// read back as Snap Button.
				case 98:
				kpxvidstate .xcdxxformat. PRINC &= ~1;
				kpxvidstate .xcdxxformat. PRINC &= ~2;
				break;

				// None clears only bit 0, so bit 1 stays as set from the area mode: masked 2 or 18
				// for Continuous, read back as None.
				case 110:
				kpxvidstate .xcdxxformat. PRINC &= ~1;
				break;

				default:
				break;
			}

		//  ExposureTime and IntegrationRate

		if( adjstate . videomode == 99 ) ratecalc ( camstate , kpxvidstate );
		else{

		// Free-run overrides the trigger choices: Single Shot, None, bits 0 and 1 cleared, and
		// fixed counts of 1953 for both counters.
		adjstate . areamode = 115;
		adjstate . triginput = 110;

		kpxvidstate .xcdxxformat. PRINC &= ~1;
		kpxvidstate .xcdxxformat. PRINC &= ~2;

		kpxvidstate .xcdxxformat. exsync 	= 1953;
		kpxvidstate .xcdxxformat. prin 	= 1953;

		}
		/*------------------------------------------------------------------------------------*/

		if( adjstate . scanclass == 2 )
				kpxvidstate .xcdxxformat. PRINC &= ~0x9040;

		// Line scan sets bits 0x8000, 0x1000 and 0x40, which together are 0x9040, the mask area
		// scan clears above.
		if( adjstate . scanclass == 1 )
				{
				kpxvidstate .xcdxxformat. PRINC |= 0x8000;
				kpxvidstate .xcdxxformat. PRINC |= 0x1000;
				kpxvidstate .xcdxxformat. PRINC |= 0x40;
				// For line scan, bit 1 follows only the timing mode: set for Controlled and clear
				// for Free-run, whatever the trigger branch chose.
				kpxvidstate .xcdxxformat. PRINC &= ~2;
				if( adjstate . videomode == 99 )
					kpxvidstate .xcdxxformat. PRINC |= 2;
				}

		// MWETS
			kpxvidstate .xcdxxformat. MWETS = 0;
			// MWETS is rewritten on every call: 0 unless the line-scan bit is set and Async (115)
			// is chosen. Then it is 512, and CL2E1-series boards also get vertical offset 0.
			if( (kpxvidstate .xcdxxformat. PRINC & 0x8000) != 0
			&& (adjstate.linemode == 115) 		  )
					{
					kpxvidstate .xcdxxformat. MWETS = 512;
					if(fpgaCL2E1Series(model)) {
					kpxvidstate . vidformat. is		. voffset = 0;
					}
					}

			// The clock is stored as a ratio in kHz over 1000. For example, 40.5 MHz becomes
			// 40500/1000, and formatToCameraAndWidgets divides the two back to 40.5; digits beyond
			// 0.001 MHz are truncated.
			kpxvidstate . vidformat. is		. pixelclkfreq[0]
												= (int) ( adjstate . camclock * 1000.0 );
		    kpxvidstate . vidformat. is		. pixelclkfreq[1] = 1000;

		// Runs after PRINC is final, because framemode reads its bits 0 and 1.
		framemode(kpxvidstate);

		// The superclass encodes its shared fields after this class.
		super . widgetsToCameraAndFormat ( camstate , kpxvidstate, src );

     }


		/**
		 * Sets field periodicity from timing mode, area mode and PRINC bits 0 and 1. Combinations
		 * matching no branch leave the previous value.
		 */
		private void framemode(Kpxvidstate kpxvidstate) {

			// Free-run always uses periodicity 1, whatever the trigger bits.
			if (adjstate . videomode == 102 ) {
			kpxvidstate . vidformat. is		. fieldperiodicity = 1;
				return;
			}

		// Example: a rising-edge trigger in Single Shot has bits 0 and 1 set and area mode 115,
		// giving 2. Continuous without a trigger has masked bits 2 and gives 1; Snap Button has
		// masked bits 0 and gives 4.
		if((kpxvidstate.xcdxxformat.PRINC & 1) == 1
				   && (adjstate . areamode == 99 && adjstate. videomode == 99))

				kpxvidstate . vidformat. is		. fieldperiodicity = 8;

		else if( (kpxvidstate.xcdxxformat.PRINC & 1) == 1
				   && (adjstate . areamode == 115 && adjstate.videomode == 99))

				kpxvidstate . vidformat. is		. fieldperiodicity = 2;
		else if( (kpxvidstate.xcdxxformat.PRINC & 3)
						   == 2 && adjstate.videomode == 99)
				 kpxvidstate . vidformat. is		. fieldperiodicity = 1;
		else if( ((kpxvidstate.xcdxxformat.PRINC & 3)
					  == 0) && adjstate.videomode == 99)
				 kpxvidstate . vidformat. is		. fieldperiodicity = 4;

		}


	/**
	 * Converts the controlled frame or line rate into equal EXSYNC and PRIN counts plus a prescale
	 * in PRINC bits 7 to 9. formatToCameraAndWidgets inverts this.
	 */
	private void ratecalc( CameraState camstate , Kpxvidstate kpxvidstate )

        {

			// Counters and prescale bits are cleared first, so earlier values cannot be left in
			// the OR below.
			kpxvidstate .xcdxxformat. prin 		= 0;
			kpxvidstate .xcdxxformat. exsync 	= 0;
			kpxvidstate .xcdxxformat. PRINC 	&= ~0x380;

			// Step time in seconds. Example: factor 1024 and camclock 40 (MHz) give 1024 / 40e6 =
			// 25.6 µs.
			double steptime = adjstate . pixcistepfactor / ( adjstate . camclock * 1E06 );

			double period = 1.0 / adjstate . framerate;
			// Line scan uses the line rate; every other scan class uses the frame rate.
			if (adjstate.scanclass == 1)
			     period = 1.0 / adjstate . linerate;

			// Half the period each for EXSYNC and PRIN, in steps
			double exsynccount = Math . max ( 0.0 , period ) / steptime / 2.0;
			// Example: 0.1 Hz gives a period of 10 s and 10 / 25.6e-6 / 2 ≈ 195312 steps per
			// counter.
			double princount   = exsynccount;

			// Example: 195312 halves to 97656, then to 48828, which fits in 16 bits, so modulofq
			// ends at 2 and each step counts four times.
			int modulofq;
			// Prescale until both counters fit in 16 bits
			for( modulofq = 0 ;
			     modulofq < 7 && !( (int) exsynccount <= 65535 && (int) princount <= 65535 );
			     ++ modulofq )
			     { exsynccount    /= 2.0;
			       princount      /= 2.0;
			     }
			// After seven halvings the counts are clamped to 65535. A rate of 0 gives an infinite
			// period and lands here, at the longest period allowed.
			if( modulofq >= 7 )
			     { modulofq = 7;
			       exsynccount    = Math . min	( exsynccount    , 65535.0 );
			       princount      = Math . min	( princount      , 65535.0 );
			     }

			// Each counter holds at least one step, so a very high rate still writes nonzero
			// counts.
			double exsyncsteps = Math . max	( 1.0 , exsynccount );
			double prinsteps   = Math . max	( 1.0 , princount );

			// Prescale 2 sets 2 << 7 = 0x100, inside the 0x380 mask the decoding reads.
			kpxvidstate .xcdxxformat.PRINC  |= modulofq << 7;

			// The cast keeps the low 16 bits, so counts above 32767 become negative. The 0xFFFF
			// mask in formatToCameraAndWidgets restores the unsigned value.
			kpxvidstate .xcdxxformat. exsync = (short)exsyncsteps	;

			kpxvidstate .xcdxxformat. prin 	= (short)prinsteps	;

	}



	/*------------------------------------------------------------------------------------*/

	private
	int fsmDivisor()

	    { int rc;
	      // Returns the counter step factor: 1024 for area scan and 4 for line scan on
	      // CL2E1-series boards.
	      if (fpgaCL2E1Series(model)){
	        rc = 1024; //area scan
	        if ( adjstate.scanclass == 1 )
	            rc = 4;
	        return ( rc );
	      }
	      if (fpgaD2XCL1Series(model)){
	          // D2XCL1-series boards get the same factors only when their FPGA code is "CL1BSLR";
	          // a null or empty code gives 0.
	          String fpga = PIXCI.fpgaCode(model, submodel);
	          if (fpga == null || fpga.length()==0)
	              return ( 0 );
	          if (fpga.equals("CL1BSLR")) {
	            rc = 1024; //area scan
	            if ( adjstate.scanclass == 1 )
	                rc = 4;
	            return ( rc );
	          }
	      }

	      // 0 means no counter factor. It makes widgetsToCameraAndFormat force Single Shot, and
	      // then the step time used for rates is zero.
	      return ( 0 );
	    }

	    /*------------------------------------------------------------------------------------*/


	public void muiAction(Object src, Object arg, Object extra) {
		// A message from the tip dialog clears dlg_tip. The test and reset hold the panel's lock,
		// as the button branch does when it creates the dialog.
		synchronized (this) {if (src instanceof MuiDialog) {
	    if (src == dlg_tip){
	      dlg_tip = null;
	      return;
	    }
		}}
	  // Button action 512 shows the existing tip dialog or builds one. It returns before the
	  // generic input handling, so the button does not reach getMuiInput.
	  if ( src . equals( btn_std ) && ( arg instanceof Integer ) ) {
	    switch( ( ( Integer ) arg ) . intValue() ) {
	    case  512     : synchronized (this) {if ( dlg_tip != null ) dlg_tip . setVisible( true );
									else {
	  		 			                  // The tip text is filled with the board name for {0} and
	  		 			                  // the software name for {1}, then wrapped to half the
	  		 			                  // screen width in the large label font.
	  		 			                  Frase content[] = Frase . roff( MuiStyle . largeLabelFont() , ( MuiAWT . screenSize . width  / 2 ) , Frase. format(
		                                  mesgTip , ( new Frase(pxlib .getBoardNameAndNoun()) ) , ( new Frase(XXAP . getSoftN())  ) ) );
		                 // The dialog reports back to this panel, which is how muiAction learns
		                 // when to clear dlg_tip.
		                 dlg_tip = MuiMesgDialog . makeMuiMesgDialog( MuiDialog . parentMuiWindowOf( this )
						  , this , false ,
				    new Frase( MuiDialog . parentMuiWindowOf( this ) . getTitle() )
				    , MuiDialog . parentMuiWindowOf( this ) . getScriptTitle() , content
				    , MuiStyle . largeLabelFont() );
		                                 }
                                }
	     return;
	    default    : break;
	    }
	  }
	  // Any widget change is first copied into adjstate so that muiAction1 in the superclass works
	  // from current values.
	  if ( src instanceof MuiInput ) getMuiInput ( src );

	  super . muiAction1 ( src , arg );
	}

	/* == Tap Graphic ----------------------------------------------------------------------- */

	static
	class TapAnimationPanel extends MuiCanvas implements MouseListener , MouseMotionListener {
	    protected String permutation;
	    /**
	     * oxdim and oydim are the output grid size parsed from XDIM and YDIM; ixdim and iydim are
	     * the input grid size, one more than the largest mapped index. -1 means nothing to draw.
	     */
	    protected int oxdim , oydim , ixdim , iydim;
	    protected String xexp , yexp;
	    /**
	     * xmap[x] is the input column for output column x and ymap[y] the input row for output row
	     * y.
	     */
	    protected int xmap[] , ymap[];
	    /**
	     * Indexes into the bottom (output) grid and into xmap and ymap. Reset to 0 whenever a new
	     * permutation is set.
	     */
	    protected int oxfinger , oyfinger;		// What to show at finger.
	    /**
	     * Margin in pixels around each of the two grids.
	     */
	    final int pad;
	    private final PIXCIDXXGenericCameraLinkAdjust2 owner;

	    public TapAnimationPanel(PIXCIDXXGenericCameraLinkAdjust2 owner) {
			this.owner = owner;
			permutation = "";
			oxdim = oydim = ixdim = iydim = -1;
			xexp = yexp = "";
			xmap = new int[0];
			ymap = new int[0];
			oxfinger = oyfinger = 0;
			pad = 4;
			addMouseListener(this);
			addMouseMotionListener(this);
	    }
		/**
		 * Maps a numeric code to a permutation expression. An unknown code passes an empty string,
		 * which leaves the grid sizes and maps unchanged.
		 */
		public void setPermutation(int permutaion) {
			String permutationexp = "";
			switch (permutaion) {
			case 1:
				permutationexp = "XDIM=16;YDIM=4;X=ifel( (x)<(xdim/2), ((x)*2), (xdim-1-(x))*2+1 );Y=y;";
				break;
			case 2:
				permutationexp = "XDIM=16;YDIM=16;X=((x)/2);Y=(((y)*2)+((x)&1));";
				break;
			case 3:
				permutationexp = "XDIM=16;YDIM=16;X=(((x)*2)+((y)&1));Y=((y)/2);";
				break;
			case 4:
				permutationexp = "XDIM=16;YDIM=4;X=ifel( (x)<(xdim/2), ((x)*2), 1+(((x)-(xdim/2))*2) );Y=y;";
				break;
			case 5:
				permutationexp = "XDIM=16;YDIM=4;X=((xdim)-1-(x));Y=y;";
				break;
			case 6:
				permutationexp = "XDIM=4;YDIM=16;X=x;Y=ifel( (y&1), ((ydim/2)+((y)/2)), ((y)/2) );";
				break;
			case 7:
				permutationexp = "XDIM=16;YDIM=4;X=ifel((x)<(xdim/2),ifel( (x)<(xdim/4),     ((0)+(((x)-(0))<<2)),        ((1)+(((x)-((xdim/4)))*4)) ),ifel( (x)<((xdim*3)/4), ((2)+(((x)-((xdim/2)))*4)), ((3)+(((x)-(((xdim*3)/4)))*4)) ) );Y=y;";
				break;

			case 8:
				permutationexp = "XDIM=16;YDIM=4;X=ifel(((x)<xdim/2), (((x)&~1)*2)+((x)&1), (xdim-1)-(((((x)-xdim/2)&~1)*2)+(((x)&1)~1)) );Y=y;";
				break;

			case 21:
				permutationexp = "XDIM=16;YDIM=4;X=ifel(((x)&1), ((xdim/2)-1-((x)/2)), (xdim/2)+((x)/2));Y=y;";
				break;
			case 22:
				permutationexp = "XDIM=4;YDIM=16;X=x;Y=ifel((y)<(ydim/2), ((y)*2)+(ydim&1), (ydim-1-(y))*2+1-(ydim&1));";
				break;
			case 23:
				permutationexp = "XDIM=20;YDIM=4;xdim=16;ydim=4;X=(10*((x)/8)+((x)&7));Y=y;";
				break;
			case 24:
				permutationexp = "XDIM=16;YDIM=4;X=ifel((y)<(ydim/2),ifel((x)<(xdim/2), 0+((x)*4), 1+(((x)-(xdim/2))*4)),ifel((x)<(xdim/2), 2+((x)*4), 3+(((x)-(xdim/2))*4)));Y=ifel((y)<(ydim/2), (y), (y)-(ydim/2));";
				break;
			default:
				break;
			}
			setPermutation(permutationexp);
		}
	    public void setPermutation(String permutations) {
			// Tokens are split on ';' and matched by exact, case-sensitive prefix. Lower-case
			// tokens such as "xdim=16" in case 23 match no prefix and are skipped.
			StringTokenizer St = new StringTokenizer(permutations, ";", false);
			try {
		    while ( St . hasMoreTokens() ) {
				String token = St . nextToken();
				if ( token . startsWith( "XDIM=" ) ) oxdim = Integer . parseInt ( token . substring( 5 ) );
				if ( token . startsWith( "YDIM=" ) ) oydim = Integer . parseInt ( token . substring( 5 ) );
				if ( token . startsWith( "X="    ) ) xexp = token . substring( 2 );
				if ( token . startsWith( "Y="    ) ) yexp = token . substring( 2 );
		    }
			} catch (NumberFormatException e){
		    // A malformed XDIM or YDIM marks both sizes as -1, so paint draws nothing until a
		    // valid permutation is set.
		    oydim = oxdim = -1;
		    return;
			}
			// A string without XDIM or YDIM keeps the previous sizes and rebuilds the maps with
			// them.
			if ( oxdim >= 0 && oydim >= 0 )
		    {
				xmap = new int[ oxdim ];
				ymap = new int[ oydim ];
				ixdim = iydim = 0;
				for (int x = 0 ; x < oxdim ; x++)
				for (int y = 0 ; y < oydim ; y++) {
				    // The loops run y inside x, so xmap[x] keeps the value at the last row and
				    // ymap[y] the value at the last column. An expression that fails evaluates to
				    // -1 and does not raise ixdim or iydim.
				    int xv = eval( xexp , x , y );
				    int yv = eval( yexp , x , y );
				    ixdim = Math . max	( ixdim , ( xv + 1 ) );
				    iydim = Math . max	( iydim , ( yv + 1 ) );
				    xmap[ x ] = xv;
				    ymap[ y ] = yv;
				}
		    }
			// The finger moves back to the first output cell, which always exists when the sizes
			// are positive.
			oxfinger = oyfinger = 0;
			repaint();
	    }



	    /**
	     * Paints without the clear that AWT's default update does first, since paint fills the
	     * whole area from an offscreen image.
	     */
	    public void update(Graphics graphics) {
			if ( MuiAWT.isDisplayFrozen() )
				return;
			paint( graphics );
	    }
	    public void paint( Graphics g1 )
	    { if ( MuiAWT . isDisplayFrozen() ) return;
	      // Nothing is drawn until both grids have positive sizes.
	      if (!( oxdim > 0 && oydim > 0 && ixdim > 0 && iydim > 0 ))
			return;

	      int xsousprime =  xmap[ oxfinger ];
		  int ysousprime =  ymap[ oyfinger ];

	      Dimension dim = getSize();
	      // Skips drawing when the width or half the height is 8 pixels or less.
	      if (!( dim . width     > 8 && dim . height / 2 > 8 ))
			return;

	      Graphics g = null;

	      try
	      { Image      img =      createImage( dim . width, dim . height );
	        if (!( img != null ))
			   return;

			g = img . getGraphics();

			g . setColor( MuiStyle1 . backColor ); g . fillRect ( 0, 0,
			    dim . width, dim . height );

			// Top half: input layout; bottom half: output layout
			g . setColor( MuiStyle1 . activityhighlightColor );
			// Cell geometry example: width 200 and pad 4 leave 192 pixels, so with 16 columns cell
			// i starts at 4 + i*12. Height 100 gives half-height 50, and 42 pixels over 4 rows
			// puts row i at 4 + i*42/4.
			g . fillRect ( pad + xsousprime 	    * ( dim . width     - 2 * pad ) / ixdim     , pad + ysousprime 	    * ( dim . height / 2 - 2 * pad ) / iydim     , (          dim . width     - 2 * pad ) / ixdim + 1 , (          dim . height / 2 - 2 * pad ) / iydim + 1 );
			g . fillRect ( pad + oxfinger   * ( dim . width     - 2 * pad ) / oxdim     , pad + oyfinger   * ( dim . height / 2 - 2 * pad ) / oydim     + dim . height / 2 , (          dim . width     - 2 * pad ) / oxdim + 1 , (          dim . height / 2 - 2 * pad ) / oydim + 1 );
			g . setColor	  ( MuiStyle1 . foreColor );
			// Draws ixdim+1 vertical and iydim+1 horizontal lines to form the input grid in the
			// top half.
			for( int i = 0 ; i < ixdim + 1 ; ++ i )
			     {
				g . drawLine( pad + i * ( dim . width     - 2 * pad ) / ixdim     , pad + 0 * ( dim . height / 2 - 2 * pad ) / iydim
				    , pad + i * ( dim . width     - 2 * pad ) / ixdim     , pad + iydim * ( dim . height / 2 - 2 * pad ) / iydim - 1 );
			     }
			for( int i = 0 ; i < iydim + 1 ; ++ i )
			     {
				g . drawLine( pad + 0 * ( dim . width     - 2 * pad ) / ixdim     , pad + i * ( dim . height / 2 - 2 * pad ) / iydim
				    , pad + ixdim * ( dim . width     - 2 * pad ) / ixdim - 1 , pad + i * ( dim . height / 2 - 2 * pad ) / iydim );
			     }
			g . drawRect  ( pad + 0 * ( dim . width     - 2 * pad ) / ixdim     - 1 , pad + 0 * ( dim . height / 2 - 2 * pad ) / iydim     - 1
			    , ixdim * ( dim . width     - 2 * pad ) / ixdim         , iydim * ( dim . height / 2 - 2 * pad ) / iydim         );
			// The output grid uses the same geometry with its own sizes, shifted down by half the
			// height.
			for( int i = 0 ; i < oxdim + 1 ; ++ i )
			     {
				g . drawLine( pad + i * ( dim . width     - 2 * pad ) / oxdim     , pad + 0 * ( dim . height / 2 - 2 * pad ) / oydim + dim . height / 2
				    , pad + i * ( dim . width     - 2 * pad ) / oxdim     , pad + oydim * ( dim . height / 2 - 2 * pad ) / oydim - 1 + dim . height / 2 );
			     }
			for( int i = 0 ; i < oydim + 1 ; ++ i )
			     {
				g . drawLine( pad + 0 * ( dim . width     - 2 * pad ) / oxdim     , pad + i * ( dim . height / 2 - 2 * pad ) / oydim + dim . height / 2
				    , pad + oxdim * ( dim . width     - 2 * pad ) / oxdim - 1 , pad + i * ( dim . height / 2 - 2 * pad ) / oydim + dim . height / 2 );
			     }
			g . drawRect  ( pad + 0 * ( dim . width     - 2 * pad ) / oxdim     - 1 , pad + 0 * ( dim . height / 2 - 2 * pad ) / oydim - 1 + dim . height / 2
			    , oxdim * ( dim . width     - 2 * pad ) / oxdim         , oydim * ( dim . height / 2 - 2 * pad ) / oydim         );

			// end painting

			g1 . drawImage( img , 0 , 0 , null );

	      } finally { if ( g != null ) g . dispose(); } }


	    /**
	     * Evaluates an expression with x, y, xdim and ydim bound to the cell and the output grid
	     * size. A failed evaluation leaves the result at -1.
	     */
	    private int eval(String ex, int x, int y) {
			String name[] = { "x", "y", "xdim", "ydim" };
			RefFlintVar   v[] = { new RefFlintVar( x ) , new RefFlintVar( y ) , new RefFlintVar( oxdim ) , new RefFlintVar( oydim ) };
			RefFlintVar tmp = new RefFlintVar( -1L );
			try {
		    Jpxipl2.algexpfton( ex , tmp , name , v , MuiStyle.atonumFormat );
			} catch( JpxerrnoException e ) { }
			return( (int) tmp . getLong() );
	    }
	    /**
	     * A click in the bottom grid moves the finger directly. A click in the top grid finds the
	     * first output cell that maps to the clicked input cell.
	     */
	    public void mouseClicked(MouseEvent event) {
			Dimension dim = getSize();
			Point p = event.getPoint();
			// The right and bottom bounds allow one cell's width beyond the grid; the Math.min
			// below clamps such clicks to the last cell.
			if ( p . x >= pad && p . x <= pad + ( oxdim + 1 ) * ( dim . width     - 2 * pad ) / oxdim
			      && p . y >= pad + dim . height / 2 && p . y <= pad + ( oydim + 1 ) * ( dim . height / 2 - 2 * pad ) / oydim + dim . height / 2 )
		    {
				// Example: width 200 gives 12 pixels per column, so a click at x = 100 gives (100
				// - 4) / 12 = 8.
				oxfinger = Math . min	( oxdim - 1 , ( ( p . x - pad                     ) / ( ( dim . width     - 2 * pad ) / oxdim ) ) );
				oyfinger = Math . min	( oydim - 1 , ( ( p . y - dim . height / 2 - pad  ) / ( ( dim . height / 2 - 2 * pad ) / oydim ) ) );
				repaint();
		    }
			else if ( p . x >= pad && p . x <= pad + ( ixdim + 1 ) * ( dim . width     - 2 * pad ) / ixdim
				   && p . y >= pad && p . y <= pad + ( iydim + 1 ) * ( dim . height / 2 - 2 * pad ) / iydim )
		    {
				// Example with the default permutation: clicking input column 15 finds output
				// column 8, because xmap[8] is 15.
				int ixf = Math . min	( ixdim - 1 , ( ( p . x - pad                     ) / ( ( dim . width     - 2 * pad ) / ixdim ) ) );
				int iyf = Math . min	( iydim - 1 , ( ( p . y - pad                     ) / ( ( dim . height / 2 - 2 * pad ) / iydim ) ) );
				// An index outside xmap or ymap ends the search without moving the finger.
				try {
			    for (int x = 0 ; x < oxdim ; x++)
			    for (int y = 0 ; y < oydim ; y++)
						if (xmap[x] == ixf && ymap[y] == iyf){
			   				oxfinger = x;
			   				oyfinger = y;
			   				repaint();
			   				return;
						}
				} catch (ArrayIndexOutOfBoundsException e){ }
		    }
	    }
	    public void mousePressed(MouseEvent event) {
	    }
	    public void mouseReleased(MouseEvent event) {
	    }
	    public void mouseEntered(MouseEvent event) {
	    }
	    public void mouseExited(MouseEvent event) {
	    }
	    public void mouseMoved(MouseEvent event) {
	    }
	    /**
	     * Dragging repeats the click handling, so the highlight follows the pointer while a button
	     * is held.
	     */
	    public void mouseDragged(MouseEvent event) {
			mouseClicked(event);
	    }
	}
	/**
	 * White balance panel with a single "Uncorrected" mode and no standard filter, built on the
	 * shared white balance parameters kept for the unit.
	 */
	static class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel {

		private final PIXCIDXXGenericCameraLinkAdjust2 owner;

		   /**
		    * Option bit 0x1000 is always added to the caller's options before they reach the
		    * superclass.
		    */
		   public WhiteBalancePanel(PIXCIDXXGenericCameraLinkAdjust2 owner, CameraControlPanel camctrl , Kpxlib pxlib , VideoImageObj pxvidcim , ImageVorkerVideo pxvidcimj , PIXCIDXXWhiteBalanceParms wbparms , int options )

		    { super ( camctrl , pxlib , pxvidcim , pxvidcimj , wbparms , options | 0x1000 );
		      this.owner = owner;
		    }

	   /**
	    * The only mode name; its count of 1 comes from _nctmodes below.
	    */
	   protected
       String[] _ctmodes()

		{ return (
            new String[]
                    { "Uncorrected"
                    }
               );
		}

	   protected
       int _nctmodes()

		{ return (
            1
                   );
		}



		/**
		 * null indicates that no standard filter is offered.
		 */
		protected
		String nameOfStdFilter()
		{ return( null );
		}




		/**
		 * Fills wbc for the mode at index c and returns false when the index has no triplet.
		 */
		protected
		boolean enumModeParms( int c , PIXCIDXXWhiteBalanceParms . WBC wbc )

		{ if ( indexToTriplet( c ) == -1 ) return ( false );

		  // The triplet packs three byte fields. For example, 0x010203 gives color sources 1, fq 2
		  // and ctmode 3, and ctmode 3 selects bp.arg[0] = 0x12.
		  int colorsources = ( indexToTriplet( c ) >> 16 ) & ( 0xFF );
		  int fq           = ( indexToTriplet( c ) >>  8 ) & ( 0xFF );
		  int ctmode       = ( indexToTriplet( c ) >>  0 ) & ( 0xFF );

		  wbc . vidimage = new Kpxvidimage ( );

			// The Bayer argument is set only when option bit 0x200 is clear; ctmode values above 4
			// leave it at the new Kpxvidimage's value.
			if ((options & 0x200) == 0)
				switch (ctmode) {
				case 0x0 :
			    wbc . vidimage. bp.arg[0] = 0x1B;
			    break;
				case 0x1 :
			    wbc . vidimage. bp.arg[0] = 0x33;
				break;
				case 0x2 :
				    wbc . vidimage. bp.arg[0] = 0xF;
					break;
				case 0x3 :
				    wbc . vidimage. bp.arg[0] = 0x12;
					break;
				case 0x4 :
				    wbc . vidimage. bp.arg[0] = 0;
				break;
				default :
				break;
				}

		  wbc . vidimage. cs.mode =	0;
		  // The switch has only a default label, so every index runs this block and the computed
		  // selector has no effect.
		  switch (colorsources*_ncqmodes()+fq) {
		  default :
		  wbc . vidimage. cs.mode =	0;
		  wbc . vidimage. cs.order = 1;

		  wbc . vidimage. wb.mode  = 0;
		  wbc . vidimage. wb.gamma[0][0] = 1000;

		  wbc . saturation = 100;

		  // The color matrix starts as identity. With wb.mode 0 just set, the copy into csintorgb
		  // is skipped.
		  PIXCIDXXWhiteBalance2Panel.setIdentity ( wbc . ccintorgb );
		  if ( wbc . vidimage. wb.mode != 0 )
			LinearAlgebra . copy ( wbc . ccintorgb , wbc . csintorgb );

	      // Copy the first channel's settings to the rest
	      for (int clr = 0 ; clr<2; clr++) {
		  // The outer index runs over 0 and 1 only. Gamma and dark reference take their [0][0]
		  // value in all three slots, while the bright target and reference rows copy row 0
		  // element by element.
		  wbc . vidimage. wb.gamma[clr][2] = wbc . vidimage. wb.gamma[clr][1] = wbc . vidimage. wb.gamma[clr][0] = wbc . vidimage. wb.gamma[0][0];
		  wbc . vidimage. wb.darkreference[clr][2] = wbc . vidimage. wb.darkreference[clr][1] = wbc . vidimage. wb.darkreference[clr][0] = wbc . vidimage. wb.darkreference[0][0];
		  wbc . vidimage. wb.brighttarget[clr][0] = wbc . vidimage. wb.brighttarget[0][0];
		  wbc . vidimage. wb.brighttarget[clr][1] = wbc . vidimage. wb.brighttarget[0][1];
		  wbc . vidimage. wb.brighttarget[clr][2] = wbc . vidimage. wb.brighttarget[0][2];
		  wbc . vidimage. wb.brightreference[clr][0] = wbc . vidimage. wb.brightreference[0][0];
		  wbc . vidimage. wb.brightreference[clr][1] = wbc . vidimage. wb.brightreference[0][1];
		  wbc . vidimage. wb.brightreference[clr][2] = wbc . vidimage. wb.brightreference[0][2];

		  }
		  return( true );
		  }
		  }

	   }

}
