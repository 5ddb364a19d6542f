import java.util.Observer;

// Panel controlling white balance, black balance and color calibration of the video image.
class PIXCIDXXWhiteBalance2Panel extends MuiPanel implements MuiInputee, ImageVatcher, Observer, Runnable {


	/**
	 * All these messages are assigned once, in the static initializer below, when the class is
	 * loaded; the fields are not final, so other code may still replace them.
	 */
	public  static Frase mesgColorAOISmall;
	public  static Frase mesgBlackAOISmall;
	public  static Frase mesgWhiteAOISmall;
	public  static Frase mesgWhiteRGB;
	public  static Frase mesgColorRGB;
	public  static Frase mesgWhiteSaturated;
	public  static Frase mesgWhiteBlack;
	public  static Frase mesgWhiteAlmostSaturated;
	public  static Frase mesgWhiteAlmostBlack;
	public  static Frase mesgColorSaturated;
	public  static Frase mesgColorAlmostSaturated;
	public  static Frase mesgColorAlmostBlack;
	public  static Frase mesgBlackBright;
	public  static Frase mesgSnapVideo;
	public  static Frase mesgColorSVD;
	public  static Frase mesgCameraWhite232;
	public  static Frase mesgCameraBlack232;
	public  static Frase mesgCameraColor232;

	static {
		// Messages are looked up under this class's name; each string given to ferror is the text
		// of one error message.
		MoiFrases frases = new MoiFrases("PIXCIDXXWhiteBalance2Panel");
		mesgColorAOISmall        = frases.ferror("Can't perform color calibration.\nSelected AOI is too small.\n");
		mesgBlackAOISmall        = frases.ferror("Can't perform black balance.\nSelected AOI is too small.\n"); 
		mesgWhiteAOISmall        = frases.ferror("Can't perform white balance.\nSelected AOI is too small.\n");
		mesgWhiteRGB             = frases.ferror("Can't perform white balancing.\nImage's pixel values are not RGB.\n");
		mesgColorRGB             = frases.ferror("Can't perform color calibration.\nImage's pixel values are not RGB.\n");
		mesgWhiteSaturated       = frases.ferror("Can't perform white balancing.\nImage's pixel values are saturated.\nReduce exposure (shutter), close iris, or lower light intensity.");
		mesgWhiteBlack           = frases.ferror("Can't perform white balancing.\nImage's pixel values are zero (black).\nIncrease exposure (shutter), open iris, or increase light intensity.");
		// The {0} in this and the other "close to" messages takes a percentage, which must be
		// supplied when the message is shown.
		mesgWhiteAlmostSaturated = frases.ferror("White balancing may provide poor result.\nImage's pixel values are close to (within {0}% of) saturation.\nReduce exposure (shutter), close iris, or lower light intensity.");
		mesgWhiteAlmostBlack     = frases.ferror("White balancing may provide poor result.\nImage's pixel values are close to (within {0}% of) zero (black).\nIncrease exposure (shutter), open iris, or increase light intensity.");
		mesgColorSaturated       = frases.ferror("Can't perform color calibration.\nImage's pixel values are saturated.\nReduce exposure (shutter), close iris, or lower light intensity.");
		mesgColorAlmostSaturated = frases.ferror("Color calibration may provide poor result.\nImage's pixel values are close to (within {0}% of) saturation.\nReduce exposure (shutter), close iris, or lower light intensity.");
		mesgColorAlmostBlack     = frases.ferror("Color calibration may provide poor result.\nImage's pixel values are close to (within {0}% of) zero (black).\nIncrease exposure (shutter), open iris, or increase light intensity.");
		mesgBlackBright          = frases.ferror("Black balancing may provide poor result.\nImage's pixel values are unreasonably large.\nBe sure to completely close iris or cover lens.");
		// This message covers white, color and black calibration alike, since all three depend on
		// capturing a new field or frame.
		mesgSnapVideo            = frases.ferror("Can't complete white/color/black calibration or balance.\nCan't capture new video field or frame.\nCheck that the camera is connected, and is not in a triggered mode of operation.");
		mesgColorSVD             = frases.ferror("Can't perform color calibration.\nImage's pixels may be too dark, too bright, or not from the correct color chart.\n");
		// The {0} in these camera-calibration messages takes the name of the control the feature
		// needs.
		mesgCameraWhite232       = frases.ferror("The camera white calibration feature requires {0} control of the camera.");
		mesgCameraBlack232       = frases.ferror("The camera black calibration feature requires {0} control of the camera.");
		mesgCameraColor232       = frases.ferror("The camera color calibration feature requires {0} control of the camera.");
	}


	// Bits of the options argument.
	public final static int SATURATION   = 1;   
	/**
	 * Each flag is a distinct power of two, so several can be OR'ed into one options value and
	 * tested separately with a bitwise AND.
	 */
	public final static int NOAUTOWB 	 = 4;
	public final static int CAMERAWB	 = 8; 
	public final static int CAMERABB	 = 32;    
	public final static int CAMERACC	 = 8192;   
	public final static int NOTBAYER	 = 16;
	public final static int LITEAUTOWB   = 64;
	public final static int CAMERACSC    = 128;
	public final static int NOBLACKBALANCE   = 256;    
	public final static int NOBAYERALG   = 512;    
	public final static int SIMPLESTYLE  = 1024;
	public final static int OLDSTYLE     = 2048;
	public final static int NOLINEARIZE  = 4096; 
	public final static int CQISCS       = 0x1000;
	/**
	 * This flag sets no bit, so OR'ing it into options leaves them unchanged, and testing for it
	 * with a bitwise AND always gives zero.
	 */
	public final static int NOCQISCS     = 0;

	protected CameraControlPanel camctrl;
	protected Kpxlib pxlib;
	protected VideoImageObj imageobj;
	protected ImageVorkerVideo imagevorker;
	protected int options;


	protected MuiNumInput ni_wbblackabsvalue[];
	protected MuiNumInput ni_wbblackrelvalue[];
	protected MuiNumInput ni_liblackabsvalue[];
	protected MuiNumInput ni_liblackrelvalue[];

	protected MuiNumInput ni_wbwhitevalue[];
	protected MuiNumInput ni_wbwhitetarget[];
	protected MuiNumInput ni_wbblackabstarget[];
	protected MuiNumInput ni_wbblackreltarget[];

	protected MuiFlip     flp_wbblackvalue[];
	protected MuiFlip     flp_wbblacktarget[];
	protected MuiFlip     flp_liblackvalue[];

	protected MuiListInput lst_wbblacktarget;
	protected MuiListInput lst_liblacktarget;
	protected MuiListInput lst_wbwhitetarget;

	protected MuiNumInput ni_gamma;
	protected MuiNumInput ni_saturation;

	protected MuiNumInput ni_brightness;

	protected MuiListInput lst_wbmode;
	protected MuiButton btn_blackbal;
	protected MuiButton btn_whitebal;
	protected MuiButton btn_colorbal;
	protected MuiButton btn_autoaoi;

	protected MuiListInput lst_aoisample;
	protected MuiListInput lst_hysteresis;
	protected MuiNumInput  ni_updatetime;
	protected MuiNumInput  ni_updatefield;

	protected MuiOnBtnInput on_auto;
	protected MuiOnInput on_useCS;
	protected MuiOnInput on_useWB;
	protected MuiOnInput on_useNO;

	protected MuiListInput lst_bayeralg;

	protected MuiNumInput ni_intoRGB[][];
	protected MuiNumInput ni_fromRGB[][];

	protected MuiButton btn_newcustom;
	protected MuiButton btn_delcustom;
	protected MuiButton btn_dupcustom;

	protected MuiFlip flp_custom;
	protected MuiFlip flp_btn;
	protected MuiFlip flp_body;
	protected MuiButton btn_autoadvanced;
	protected MuiButton btn_custadvanced;
	protected MuiButton btn_xxxxstandard;
	protected MuiButton btn_introOk;
	protected MuiPanel pan_mode;
	protected MuiPanel pan_std;


	protected MuiButton btn_wbblackabsvalue;
	protected MuiButton btn_wbblackrelvalue;
	protected MuiButton btn_liblackabsvalue;
	protected MuiButton btn_liblackrelvalue;





	protected String mesgErr2Custom;
	protected String mesgErrAutoWB;
	protected String mesgCustom;
	protected String mesgErrColor;


	/**
	 * Volatile, because this class is Runnable and these fields may be read by one thread while
	 * another writes them; without it a change might not be seen by the other thread.
	 */
	protected volatile Thread autothrd;
	protected volatile boolean autothrdflag;


	protected ColorBalance dlg_colorbalance;
	protected Thread thrd_colorbalance;
	protected boolean useLIDark;
	protected boolean simplestyle;
    protected String nounAWB;


	protected PIXCIDXXWhiteBalanceParms parms;

	// Reference color chart values.
	short colorChecker1[][];
	short colorChecker2[][];
	short colorChecker3[][];
	short colorCheckerDC[][];

	/**
	 * Options is a combination of the flag bits above; this form uses "White" as the last argument
	 * of the fuller constructor.
	 */
	public PIXCIDXXWhiteBalance2Panel(CameraControlPanel camctrl, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, PIXCIDXXWhiteBalanceParms parms, int options) {
		this(camctrl, pxlib, imageobj, imagevorker, parms, options, "White");
	}


}
