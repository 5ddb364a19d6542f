/*
 * Holds one image viewer's settings: resize mode and algorithm, zoom, pan, cursor, LUT handling,
 * window sizing, status bar content, and display API choices, plus one parameter object slot per
 * image, analysis and graphics tool. Field initializers set the defaults first, then the
 * constructor overrides some of them according to the application style flags that XXAP reports
 * and the API settings it supplies. A static keeper instance is built the same way when the class
 * loads and handed to parmsListAndLoad, and the two Saveee accessors expose and replace that
 * shared instance. Cloning gives new copies of the array, color and point fields.
 */
import java.awt.Color;

class ImageViewer1Parms extends MuiParms implements Cloneable{

    public ImageViewer1Parms() {
        // Java runs the field initializers before this body, so each assignment here overrides a
        // default below. For example, resizemode starts as RESIZE_ASPECT and becomes RESIZE_NONE
        // here. The style checks are not exclusive, so several blocks can apply in turn.
        if (XXAP.isCViewStyle()) {
            resizemode = RESIZE_NONE;
            // Both the current sizing and the windowSizing0 copy get the same value, so they agree
            // again after this override.
            windowSizing = windowSizing0 = SIZE_FULLWINDOW;
        }
        if (XXAP.isPuttFitStyle()) {
            // This replaces the whole default mask rather than adding to it: 0x1 | 0x2 | 0x80000
            // gives 0x80003.
            statusFormat = STATUS_CURSOR|STATUS_BUFFER|STATUS_VIDEORATE;
            resizealg = RESIZE_NEARBILI;
        }
        if (XXAP.isROSFidsStyle()) {
            resizemode = RESIZE_NONE;
            buffer = 0;
            lutmode = LUTMODE_VIEWERS;
        }
        if (WinPeer.isLinux()) {
        }
        // The default array and thread count in the field initializers are replaced by the values
        // XXAP reports before any caller sees the object.
        apimodes = XXAP.getAPIVector();
        apiNthread = XXAP.getAPIThreads();
    }

    // BOTH EUITED & SAVED
    static final char RESIZE_NONE='1';       //no resize in viewer 
    /**
     * Resize modes are char codes stored in the int fields resizemode and resizealg, so callers
     * compare against these constants rather than against numbers.
     */
    static final char RESIZE_ASPECT='a';     //resize with aspect ratio fixed
    static final char RESIZE_DECIREPLI='s';
    static final char RESIZE_REPLICATE='r';  //resize fill replicating 
    static final char RESIZE_NEAREST='n';    //resize fill pixels
    static final char RESIZE_NEAREST1='o';   //resize fill pixels
    static final char RESIZE_BILINEAR='b';   //resize fill pixels
    static final char RESIZE_NEARBILI='\u6E62'; //resize fill pixels
    static final int    SIZE_DEFAULT=0;
    static final int    SIZE_CASCADE= 99;//'c'
    static final int    SIZE_FULLWINDOW= 102;//'f'
    static final int    SIZE_FULLSCREEN= 115;//'s'
    static final int    SIZE_FILLSCREEN= 83;//'S'
    static final int    SIZE_FILLWINDOW= 70;//'F'
        /**
         * SIZE_MULTI covers bits 8 to 28, which hold the multi-window placement codes below. The
         * single-window values (0 to 115) and SIZE_BTMDLG (bit 29) all fall outside it, so
         * windowSizing & SIZE_MULTI is zero for them.
         */
        static final int    SIZE_MULTI          =0x1FFFFF00;
        static final int                SIZE_ONE=  0x00000;
        /**
         * Each placement family has its own hex digit field. The quadrant family uses 0x800 to
         * 0xB00 and the HEX family 0x1000 to 0x6000. NON uses 0x10000 to 0x90000 and DUO 0x100000
         * to 0xC00000. SIX uses 0x1000000 to 0x10000000.
         */
        static final int            SIZE_NWQUAD=  0x00800;
        static final int            SIZE_NEQUAD=  0x00900;
        static final int            SIZE_SWQUAD=  0x00A00;
        static final int            SIZE_SEQUAD=  0x00B00;
        static final int            SIZE_TLHEX =  0x01000;
        static final int            SIZE_TMHEX =  0x02000;
        static final int            SIZE_TRHEX =  0x03000;
        static final int            SIZE_BLHEX =  0x04000;
        static final int            SIZE_BMHEX =  0x05000;
        static final int            SIZE_BRHEX =  0x06000;
        static final int            SIZE_11NON =  0x10000;
        static final int            SIZE_12NON =  0x20000;
        static final int            SIZE_13NON =  0x30000;
        static final int            SIZE_21NON =  0x40000;
        static final int            SIZE_22NON =  0x50000;
        static final int            SIZE_23NON =  0x60000;
        static final int            SIZE_31NON =  0x70000;
        static final int            SIZE_32NON =  0x80000;
        static final int            SIZE_33NON =  0x90000;         
        static final int            SIZE_11DUO =  0x100000;
        static final int            SIZE_12DUO =  0x200000;
        static final int            SIZE_13DUO =  0x300000;
        static final int            SIZE_14DUO =  0x400000;
        static final int            SIZE_21DUO =  0x500000;         
        static final int            SIZE_22DUO =  0x600000;
        static final int            SIZE_23DUO =  0x700000;
        static final int            SIZE_24DUO =  0x800000;         
        static final int            SIZE_31DUO =  0x900000;
        static final int            SIZE_32DUO =  0xA00000;
        static final int            SIZE_33DUO =  0xB00000;
        static final int            SIZE_34DUO =  0xC00000;         
        static final int            SIZE_11SIX =  0x1000000;
        static final int            SIZE_12SIX =  0x2000000;
        static final int            SIZE_13SIX =  0x3000000;
        static final int            SIZE_14SIX =  0x4000000;
        static final int            SIZE_21SIX =  0x5000000;
        static final int            SIZE_22SIX =  0x6000000;
        static final int            SIZE_23SIX =  0x7000000;
        static final int            SIZE_24SIX =  0x8000000;
        static final int            SIZE_31SIX =  0x9000000;
        static final int            SIZE_32SIX =  0xA000000;
        static final int            SIZE_33SIX =  0xB000000;
        static final int            SIZE_34SIX =  0xC000000;
        static final int            SIZE_41SIX =  0xD000000;
        static final int            SIZE_42SIX =  0xE000000;
        static final int            SIZE_43SIX =  0xF000000;
        /**
         * This is the highest placement code, at bit 28, which is still inside the SIZE_MULTI
         * mask.
         */
        static final int            SIZE_44SIX =  0x10000000;
    static final int    SIZE_BTMDLG=0x20000000;
    
    /**
     * Holds one of the LUTPREMODE_ values defined at the end of the class; the default is AUTO,
     * which is 4.
     */
    public int     lutpremode=LUTPREMODE_AUTO;
    public int     resizemode=RESIZE_ASPECT;
    public int     resizealg=RESIZE_NEAREST;
    /* CONVENIENCE fraction of size reduction to fit */
    /* 1.0==indentity,<1.0==reduction (shrink),>1.0==increase (magnify) */
    public double  resizeAspectDflt=1.0D;
    public double  resizeAspectSpec=1.0D;
    public int     resizeAspectSlct=0;
    /**
     * The constructor replaces this array. clone copies it so that a copy's API list can be
     * changed without affecting the original.
     */
    public int     apimodes[]=new int[]{'x','v','g'};
    public int     apiNthread=1;
    public int     apiDDchromakey=1;
    public int     apiDDwaitVB=0;
    public int     apiDDdualbuf=0;
    public int     zoomclick;
    public int     zoombutton=1;
    public int     zoomonoff=0;
    public double  zoomratio=2.0D;
    /**
     * Jpxy objects are mutable, so clone gives each copy its own pan and cursor points instead of
     * sharing them.
     */
    public Jpxy    panpos=new Jpxy();
    public int     panmode=1;
    /**
     * Orientation and the three style fields below store char codes in int fields.
     */
    public int     orient='u';
    public int     buffer=0;
    public int     yignore=0;   //ignore y rows
    /**
     * Holds one of the three LUTMODE_ constants that follow. The ROSFids style switches it to
     * LUTMODE_VIEWERS.
     */
    public int     lutmode=LUTMODE_IMAGES;
          static final int LUTMODE_IMAGES=0;
          static final int LUTMODE_VIEWERS=    0x70;
          static final int LUTMODE_NONE=       0x6E;
    public int     lutiomode=0;

    public int     cursoron=0;
    public int     cursorclick=1;
    public Jpxy    cursorpos=new Jpxy(0,0);
    public Jpxyd    cursorposhv=new Jpxyd(0.0,0.0);
    Color         cursorcolor=Color.yellow;
    public int windowSizing=SIZE_DEFAULT;
    public int windowSizing0=SIZE_DEFAULT;
    public int shortcutsStyle= 'a';
    public int adjustmentsStyle= 'd';
    public int statusbarStyle= 'a';
    public double statstimebase=1000.0d;
    public int statsrecursiveave=3;
    public int statsratemode='a';
    /**
     * This is a STATUS_ bit mask. The low flags 0x1, 0x2, 0x8, 0x20, 0x40 and 0x80 sum to 0xEB,
     * and the high flags give 0x8180000, so the default is 0x81800EB. Test a flag with
     * (statusFormat & flag) != 0.
     */
    public int statusFormat=STATUS_CURSOR|STATUS_BUFFER|STATUS_RESOLUTION|STATUS_PANSCROLL|STATUS_RESIZE|STATUS_LUT
                            |STATUS_VIDEORATE|STATUS_DISPLAYRATE|STATUS_VIDEOPROCSTATUS;
    public String statusUser="";
    public double statusRate=20;
    public int statusGCP=8;
    
    public int     forceignoreoldserial;                      //black box the object serialization problems for the purpose of loading a previous version
 
    /**
     * Every tool parameter slot starts null. clone does not replace any of them, so each is left
     * as super.clone returns it.
     */
    public ImageLutParms4                 theImageLutParms4                 =null;
    public ImageTestPatternsParms         theImageTestPatternsParms         =null;
    public ImagePixelSetParms             theImagePixelSetParms             =null;
    public ImageContrastStretchParms      theImageContrastStretchParms      =null;
    public ImageBinningParms              theImageBinningParms              =null;
    public ImageConvolutionParms          theImageConvolutionParms          =null;
    public ImageCopyResizeParms           theImageCopyResizeParms           =null;
    public ImageCorrelationMapParms       theImageCorrelationMapParms       =null;
    public ImageDynThreshParms            theImageDynThreshParms            =null;
    public ImageEdgeDetectorParms         theImageEdgeDetectorParms         =null;
    public ImageSimpleFFTParms            theImageSimpleFFTParms            =null;
    public ImageSpatialFilterParms        theImageSpatialFilterParms        =null;
    public ImageInterlaceModParms         theImageInterlaceModParms         =null;
    public ImageHSBTweakParms             theImageHSBTweakParms             =null;
    public ImageMorphologyParms           theImageMorphologyParms           =null;
    public ImageNoiseParms                theImageNoiseParms                =null;
    public ImageNormalizationParms        theImageNormalizationParms        =null;
    public ImageNormPairParms             theImageNormPairParms             =null;
    public ImageNormTripletParms          theImageNormTripletParms          =null;
    public ImagePairArithmeticParms       theImagePairArithmeticParms       =null;
    public ImageRotationsParms            theImageRotationsParms            =null;
    public ImageSequenceOpsParms          theImageSequenceOpsParms          =null; 
    public ImageSingleArithmeticParms     theImageSingleArithmeticParms     =null;
    public ImageSequenceAveParms          theImageSequenceAveParms          =null;
    public ImageSequenceSimpleFFTParms    theImageSequenceSimpleFFTParms    =null;
    public ImageSpatialNormParms          theImageSpatialNormParms          =null;
    public ImageThresholdParms            theImageThresholdParms            =null;
    public ImageTilingParms               theImageTilingParms               =null;
    public ImageWarpParms                 theImageWarpParms                 =null;
    public ImagePxiplPrintParms           theImagePxiplPrintParms           =null;
    public ImageWinPrintParms             theImageWinPrintParms             =null;
    public ImagePrintParms                theImagePrintParms                =null;
    public ImageCrosshairParms            theImageCrosshairParms            =null;
    public ImageHistogramParms            theImageHistogramParms            =null;
    public ImageMomentsParms              theImageMomentsParms              =null;
    public ImageRadialMassParms           theImageRadialMassParms           =null;
    public ImageSignatureParms            theImageSignatureParms            =null;
    public ImageSMPTEVITCParms            theImageSMPTEVITCParms            =null;
    public ImagePixelPeekPokeParms        theImagePixelPeekPokeParms        =null;
    public ImagePixelPeekNxNParms         theImagePixelPeekNxNParms         =null;
    public ImagePlot2DParms               theImagePlot2DParms               =null;
    public ImagePlot3DParms               theImagePlot3DParms               =null;
    public ImagePixelMagnifierParms       theImagePixelMagnifierParms       =null;
    public ImagePlotLineParms             theImagePlotLineParms             =null;
    public ImageSequencePlayParms		  theImageSequencePlayParms			=null; 
    public ImageSeqThumbnailsParms        theImageSeqThumbnailsParms        =null;
    public AnalyzeBlobParms               theAnalyzeBlobParms               =null;
    public AnalyzeCorrelationParms        theAnalyzeCorrelationParms        =null;
    public AnalyzeEdgerParms              theAnalyzeEdgerParms              =null;
    public AnalyzeEllipseFitParms         theAnalyzeEllipseFitParms         =null;
    public AnalyzeCrosshairFitParms       theAnalyzeCrosshairFitParms     =null;
    public AnalyzeMapHVParms              theAnalyzeMapHVParms              =null;
    public AnalyzeMapZIParms              theAnalyzeMapZIParms              =null;
    public AnalyzeRegionParms             theAnalyzeRegionParms             =null;
    public ImageNewCopyParms              theImageNewCopyParms              =null;
    public ImageFileLoadParms             theImageFileLoadParms             =null;
    public ImageFileSaveParms             theImageFileSaveParms             =null;
    public AnalyzeSegmentationParms       theAnalyzeSegmentationParms       =null;
                                                                              
    public AnalyzeParticleTrackParms      theAnalyzeParticleTrackParms      =null;
    public GraphicPaintFillParms    theGraphicPaintFillParms    =null;
                                                                              
       /**
        * Synchronized, so it cannot interleave with other synchronized methods on the same object.
        * It replaces only the mutable fields listed here: the color is rebuilt from its packed RGB
        * value, and the points are cloned.
        */
       public synchronized Object clone() {
           ImageViewer1Parms rc=(ImageViewer1Parms)super.clone();
           rc.apimodes=apimodes.clone();
           rc.cursorcolor  = new Color(cursorcolor.getRGB());
           rc.cursorposhv  = (Jpxyd)cursorposhv.clone();
           rc.cursorpos    = (Jpxy)cursorpos.clone();
           rc.panpos       = (Jpxy)panpos.clone();
           return rc;
       }
    /**
     * This is static, so a single instance is shared by every ImageViewer1Parms. getParmsSaveee
     * returns it no matter which instance the call is made on.
     */
    static private ImageViewer1Parms keeper;
    static {
        // Built by the normal constructor, so the stored defaults already carry the style
        // overrides before parmsListAndLoad receives them.
        keeper = new ImageViewer1Parms();
        parmsListAndLoad(keeper);
    }
    public Object getParmsSaveee() {
        return keeper;
    }
    public void setParmsSaveee(Object saveee) {
        // The cast throws ClassCastException for any other type. null is stored as is, and the
        // static keeper is replaced for all instances.
        keeper = (ImageViewer1Parms)saveee;
    }


    // values as bit-fields so can combine them
	static final int STATUS_CURSOR		=0x00001;
	/**
	 * The STATUS_ values are single bits so they can be OR-ed into statusFormat. No flag uses bits
	 * 0x1000 to 0x8000.
	 */
	static final int STATUS_BUFFER		=0x00002; 
	static final int STATUS_BUFFERFRAME	=0x00004;
	static final int STATUS_RESOLUTION	=0x00008;
	static final int STATUS_ZOOM		=0x00010;
	static final int STATUS_PANSCROLL	=0x00020; 
	static final int STATUS_RESIZE		=0x00040;
	static final int STATUS_LUT			=0x00080;    
	static final int	STATUS_USER		=0x00100;
	static final int	STATUS_PIXEL	=0x00200;
	static final int	STATUS_FLIP		=0x00400;
	static final int	STATUS_TIMESTAMP=0x00800;
	/**
	 * Covers exactly the twelve flags from 0x1 to 0x800.
	 */
	static final int STATUS_ALL		=0xFFF;//to 0x800
	static final int 	STATUS_CAPTURERATE=0x10000;
	static final int 	STATUS_CAPTURECOUNT=0x20000;
	static final int 	STATUS_VIDEOCOUNT=0x40000; //use if user wants to know current camera hw/dsp frame count
	static final int 	STATUS_VIDEORATE=0x80000;
	static final int 	STATUS_DISPLAYRATE=0x100000;
	static final int	STATUS_CAMSETTINGS=0x200000;
	static final int	STATUS_CAMSTATUS=0x400000;
	static final int	STATUS_CAMINFO=0x800000;
	static final int	STATUS_ADCONVSETTINGS=0x1000000;
	static final int	STATUS_EXSYNCSETTINGS=0x2000000;
	static final int	STATUS_CAPTADJSETTINGS=0x4000000;
	static final int	STATUS_VIDEOPROCSTATUS=0x8000000;
	/**
	 * Covers the upper flags from 0x10000 to 0x8000000. As an int this value is negative, which
	 * does not matter for masking.
	 */
	static final int STATUS_ALL2	=0xFFFF0000;
	static final int LUTPREMODE_IMAGE=2; 
	static final int LUTPREMODE_DISPLAY=0;
	static final int LUTPREMODE_AUTO=4;    
}
