/*
 * Builds and drives the panel that sets white balance, black balance and color calibration for a
 * video image. It keeps one PIXCIDXXWhiteBalanceParms object (the current WBC, a list of custom
 * WBCs and a mode number) in step with both the MUI controls and the video state held by Kpxlib.
 * User actions go through muiAction into getMuiInput, muiAction1 and setXCLIB, and the controls
 * are refreshed by setMuiInput and setMuiDisable; setXCLIB notifies Kpxlib observers, which
 * re-enters this panel through update and updateFromXCLIB. Measurements run on worker threads,
 * each reading pixels through a temporary video state and writing reference and target values back
 * into parms.theWbc: the quick balances, the ColorBalance dialog's calibrations and the auto white
 * balance loop. thrd_colorbalance marks a running calibration and autothrd the auto loop, and
 * shared parms edits are guarded by synchronizing on the panel.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Observable;
import java.util.Observer;

// Panel controlling white balance, black balance and color calibration of the video image.
class PIXCIDXXWhiteBalance2Panel extends MuiPanel implements MuiInputee, ImageVatcher, Observer, Runnable {


	/**
	 * Error and warning texts posted through ErrLog by the balance, calibration and snap methods;
	 * they are public static so the static helpers, such as checkIntensity, can post them without
	 * a panel instance.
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
		// All texts come from one MoiFrases set keyed by the class name. Entries containing {0}
		// are completed later by Frase.format with a percentage string, such as "10" in
		// colorCheckerCalibrate or 100 minus resat in checkIntensity.
		MoiFrases frases = new MoiFrases("PIXCIDXXWhiteBalance2Panel");
		mesgColorAOISmall        = frases.ferror("Can't perform color calibration.\nSelected AOI is too small.\n");
		mesgBlackAOISmall        = frases.ferror("Can't perform black balance.\nSelected AOI is too small.\n"); 
		mesgWhiteAOISmall        = frases.ferror("Can't perform white balance.\nSelected AOI is too small.\n");
		mesgWhiteRGB             = frases.ferror("Can't perform white balancing.\nImage's pixel values are not RGB.\n");
		mesgColorRGB             = frases.ferror("Can't perform color calibration.\nImage's pixel values are not RGB.\n");
		mesgWhiteSaturated       = frases.ferror("Can't perform white balancing.\nImage's pixel values are saturated.\nReduce exposure (shutter), close iris, or lower light intensity.");
		mesgWhiteBlack           = frases.ferror("Can't perform white balancing.\nImage's pixel values are zero (black).\nIncrease exposure (shutter), open iris, or increase light intensity.");
		mesgWhiteAlmostSaturated = frases.ferror("White balancing may provide poor result.\nImage's pixel values are close to (within {0}% of) saturation.\nReduce exposure (shutter), close iris, or lower light intensity.");
		mesgWhiteAlmostBlack     = frases.ferror("White balancing may provide poor result.\nImage's pixel values are close to (within {0}% of) zero (black).\nIncrease exposure (shutter), open iris, or increase light intensity.");
		mesgColorSaturated       = frases.ferror("Can't perform color calibration.\nImage's pixel values are saturated.\nReduce exposure (shutter), close iris, or lower light intensity.");
		mesgColorAlmostSaturated = frases.ferror("Color calibration may provide poor result.\nImage's pixel values are close to (within {0}% of) saturation.\nReduce exposure (shutter), close iris, or lower light intensity.");
		mesgColorAlmostBlack     = frases.ferror("Color calibration may provide poor result.\nImage's pixel values are close to (within {0}% of) zero (black).\nIncrease exposure (shutter), open iris, or increase light intensity.");
		mesgBlackBright          = frases.ferror("Black balancing may provide poor result.\nImage's pixel values are unreasonably large.\nBe sure to completely close iris or cover lens.");
		mesgSnapVideo            = frases.ferror("Can't complete white/color/black calibration or balance.\nCan't capture new video field or frame.\nCheck that the camera is connected, and is not in a triggered mode of operation.");
		mesgColorSVD             = frases.ferror("Can't perform color calibration.\nImage's pixels may be too dark, too bright, or not from the correct color chart.\n");
		mesgCameraWhite232       = frases.ferror("The camera white calibration feature requires {0} control of the camera.");
		mesgCameraBlack232       = frases.ferror("The camera black calibration feature requires {0} control of the camera.");
		mesgCameraColor232       = frases.ferror("The camera color calibration feature requires {0} control of the camera.");
	}


	// Bits of the options argument.
	public final static int SATURATION   = 1;   
	/**
	 * Option bits, tested as options & BIT; NOAUTOWB keeps the Auto White Balance toggle inactive
	 * in setMuiDisable whatever mode is selected.
	 */
	public final static int NOAUTOWB 	 = 4;
	/**
	 * CAMERAWB makes hasCameraWhiteCalibration true for every mode, enables the camera white
	 * calibration item in ColorBalance, and selects the help wording in colorBalanceHelp.
	 */
	public final static int CAMERAWB	 = 8; 
	/**
	 * CAMERABB enables the camera black calibration item in ColorBalance; together with CAMERAWB
	 * it selects one of the four help texts.
	 */
	public final static int CAMERABB	 = 32;    
	/**
	 * CAMERACC swaps which color item ColorBalance enables: the color space calibration when
	 * clear, the camera color calibration when set, so exactly one of the two is active.
	 */
	public final static int CAMERACC	 = 8192;   
	/**
	 * NOTBAYER or NOBAYERALG leaves the Spatial card and its list off the advanced panel;
	 * lst_bayeralg is still built, so its value is still written to parms and compared.
	 */
	public final static int NOTBAYER	 = 16;
	/**
	 * LITEAUTOWB lets muiAction1 start the auto thread without consulting the demo and lite
	 * checks.
	 */
	public final static int LITEAUTOWB   = 64;
	public final static int CAMERACSC    = 128;
	/**
	 * NOBLACKBALANCE keeps Quick Black Balance inactive and disables the black balance item in
	 * ColorBalance.
	 */
	public final static int NOBLACKBALANCE   = 256;    
	public final static int NOBAYERALG   = 512;    
	/**
	 * SIMPLESTYLE is copied into simplestyle by the constructor; it selects a single-column
	 * layout, a single Custom entry and re-matching of predefined modes after changes.
	 */
	public final static int SIMPLESTYLE  = 1024;
	public final static int OLDSTYLE     = 2048;
	/**
	 * NOLINEARIZE and CQISCS both equal 0x1000, the bit the code tests directly: when set,
	 * normalization controls are not built, identity resets are skipped, and compareVidimage
	 * treats an off or identity color stage as no transform.
	 */
	public final static int NOLINEARIZE  = 4096; 
	public final static int CQISCS       = 0x1000;
	public final static int NOCQISCS     = 0;

	protected CameraControlPanel camctrl;
	protected Kpxlib pxlib;
	protected VideoImageObj imageobj;  // current image (possibly null)
	protected ImageVorkerVideo imagevorker;
	/**
	 * Bit set built from the constants above; assigned only in the constructor and read
	 * throughout.
	 */
	protected int options;


	/**
	 * Per-channel advanced inputs, index 0..2 for red, green, blue. They stay null until
	 * buildCustomAdvanced runs, so every reader tests for null. Black levels exist twice, as
	 * absolute pixel values and as percent of the maximum, and a flipper shows whichever form
	 * parms currently stores.
	 */
	protected MuiNumInput ni_wbblackabsvalue[] = new MuiNumInput[3];
	protected MuiNumInput ni_wbblackrelvalue[] = new MuiNumInput[3];
	/**
	 * Normalization black level inputs; they remain null for all three channels when the 0x1000
	 * option bit is set.
	 */
	protected MuiNumInput ni_liblackabsvalue[] = new MuiNumInput[3];
	protected MuiNumInput ni_liblackrelvalue[] = new MuiNumInput[3];

	/**
	 * White reference and target inputs, bounded only below by 0; they read and write row 0 of
	 * wb.brightreference and wb.brighttarget.
	 */
	protected MuiNumInput ni_wbwhitevalue[] = new MuiNumInput[3];
	protected MuiNumInput ni_wbwhitetarget[] = new MuiNumInput[3];
	protected MuiNumInput ni_wbblackabstarget[] = new MuiNumInput[3];
	protected MuiNumInput ni_wbblackreltarget[] = new MuiNumInput[3];

	/**
	 * Each flipper holds the absolute input under key 'a' and the percent input under 'r';
	 * setMuiDisable picks one from the sign of the stored value.
	 */
	protected MuiFlip     flp_wbblackvalue[] = new MuiFlip[3];
	protected MuiFlip     flp_wbblacktarget[] = new MuiFlip[3];
	protected MuiFlip     flp_liblackvalue[] = new MuiFlip[3];

	/**
	 * Goal lists; setMuiInput loads both black lists from parms.blacktargetmode and the white list
	 * from parms.brighttargetmode.
	 */
	protected MuiListInput lst_wbblacktarget;
	protected MuiListInput lst_liblacktarget;
	protected MuiListInput lst_wbwhitetarget;

	/**
	 * Gamma is an integer times 1000, so 1000 means 1.0; the input accepts 1 to 10000.
	 */
	protected MuiNumInput ni_gamma;
	/**
	 * Saturation and brightness are integer percentages, 100 meaning unchanged;
	 * setCsintorgbFromWBC turns them into the color matrix.
	 */
	protected MuiNumInput ni_saturation;

	protected MuiNumInput ni_brightness;

	/**
	 * Its value is the mode number: 1..n selects custom entry n-1 of parms.wbclist and
	 * PREDEFMODEBASE+i the i-th predefined mode.
	 */
	protected MuiListInput lst_wbmode;
	protected MuiButton btn_blackbal;
	protected MuiButton btn_whitebal;
	protected MuiButton btn_colorbal;
	protected MuiButton btn_autoaoi;

	/**
	 * Auto balance options, null until buildCustomAuto runs. lst_aoisample values are percent of
	 * AOI lines sampled (100 down to 1); lst_hysteresis values are tenths of a percent, so 1 means
	 * 0.1%.
	 */
	protected MuiListInput lst_aoisample;
	protected MuiListInput lst_hysteresis;
	protected MuiNumInput  ni_updatetime;
	protected MuiNumInput  ni_updatefield;

	/**
	 * Bound to parms.theWbc.auto; toggling it goes through muiAction1, which always stops the auto
	 * thread and may start it again.
	 */
	protected MuiOnBtnInput on_auto;
	/**
	 * Each toggle is bound to one stage mode of theWbc.vidimage, cs, wb and no respectively, and
	 * getMuiInput writes it back unchanged.
	 */
	protected MuiOnInput on_useCS;
	protected MuiOnInput on_useWB;
	protected MuiOnInput on_useNO;

	/**
	 * Spatial conversion list. Whether it is non-null is also passed as the dobayer or
	 * comparebayer flag to wbcToVidimage, vidimageToWbc and compareVidimage, so bp.arg[0] is
	 * copied and compared only after buildCustomAdvanced has run.
	 */
	protected MuiListInput lst_bayeralg;

	/**
	 * Matrix inputs indexed [output channel][input], with inputs R, G, B and the constant term;
	 * element [y][x] reads and writes csintorgb[1+y][1+x], and ni_fromRGB uses csfromrgb the same
	 * way. ni_fromRGB is built only when XXAP.okObscureEPIX() holds.
	 */
	protected MuiNumInput ni_intoRGB[][];
	protected MuiNumInput ni_fromRGB[][];

	protected MuiButton btn_newcustom;
	protected MuiButton btn_delcustom;
	protected MuiButton btn_dupcustom;

	/**
	 * flp_custom shows the standard ('s') or custom ('c') controls. flp_btn holds the bottom
	 * button: blank, "aa", "ca", "xs", and "in" when an intro panel exists. flp_body holds the
	 * main page "n", the auto page "a" and the advanced page "y".
	 */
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





	/**
	 * Texts passed to the XxapIpr demo and lite checks, and the Custom label used by
	 * buildModeList.
	 */
	protected String mesgErr2Custom;
	protected String mesgErrAutoWB;
	protected String mesgCustom;
	protected String mesgErrColor;


	/**
	 * The auto thread and its stop request. Both are volatile because run() polls autothrdflag
	 * while stopauto sets it from another thread.
	 */
	protected volatile Thread autothrd = null;
	protected volatile boolean autothrdflag = false;


	/**
	 * At most one ColorBalance dialog exists. The reference is dropped when the dialog reports to
	 * muiAction, and the dialog is disposed when auto balance starts or a predefined mode is
	 * chosen.
	 */
	protected ColorBalance dlg_colorbalance = null;
	/**
	 * Non-null while a QuickBalance or ColorBalance worker runs. It blocks a second worker and
	 * makes setMuiDisable disable the mode list and the editing controls.
	 */
	protected Thread thrd_colorbalance = null;
	/**
	 * When true, black balancing writes the normalization black levels (no.black) instead of the
	 * white balance dark references.
	 */
	protected boolean useLIDark = false;
	/**
	 * Simple style shows one Custom entry and re-matches predefined modes after each balance or
	 * change.
	 */
	protected boolean simplestyle = false;
    protected String nounAWB = "";  // AutoWhiteBalance name, used as prompt prefix


	/**
	 * The live parameters, also registered with the keeper through setKeeper. theWbc is the
	 * configuration being applied and wbclist holds the custom ones ordered by customid.
	 */
	protected PIXCIDXXWhiteBalanceParms parms;

	// Reference color chart values.
    short[][] colorChecker1 = {
        {94, 28, 13, 0, 0},
        {241, 149, 108, 1, 0},
        {97, 119, 171, 2, 0},
        {90, 103, 39, 3, 0},
        {164, 131, 196, 4, 0},
        {140, 253, 153, 5, 0},
        {255, 116, 21, 0, 1},
        {7, 47, 122, 1, 1},
        {222, 29, 42, 2, 1},
        {69, 0, 68, 3, 1},
        {187, 255, 19, 4, 1},
        {255, 142, 0, 5, 1},
        {0, 0, 142, 0, 2},
        {64, 173, 38, 1, 2},
        {203, 0, 0, 2, 2},
        {255, 217, 0, 3, 2},
        {207, 3, 124, 4, 2},
        {0, 148, 189, 5, 2},
        {255, 255, 255, 0, 3},
        {249, 249, 249, 1, 3},
        {180, 180, 180, 2, 3},
        {117, 117, 117, 3, 3},
        {53, 53, 53, 4, 3},
        {0, 0, 0, 5, 3},
    };

    short[][] colorChecker2 = {
        {115, 82, 68, 0, 0},
        {194, 150, 130, 1, 0},
        {98, 122, 157, 2, 0},
        {87, 108, 67, 3, 0},
        {133, 128, 177, 4, 0},
        {103, 189, 170, 5, 0},
        {214, 126, 44, 0, 1},
        {80, 91, 166, 1, 1},
        {193, 90, 99, 2, 1},
        {94, 60, 108, 3, 1},
        {157, 188, 64, 4, 1},
        {224, 163, 46, 5, 1},
        {56, 61, 150, 0, 2},
        {70, 148, 73, 1, 2},
        {175, 54, 60, 2, 2},
        {231, 199, 31, 3, 2},
        {187, 86, 149, 4, 2},
        {8, 133, 161, 5, 2},
        {243, 243, 243, 0, 3},
        {200, 200, 200, 1, 3},
        {160, 160, 160, 2, 3},
        {122, 122, 122, 3, 3},
        {85, 85, 85, 4, 3},
        {52, 52, 52, 5, 3},
    };

    /**
     * Default chart for colorCheckerCalibrate. Each row holds reference red, green and blue on a
     * 0..255 scale, then two grid indexes (0..5 and 0..3) that getColorAverages uses to select the
     * patch region. Rows with any component at 0 or 255 are skipped, and rows 23 and 19 also serve
     * as the two scaling patches.
     */
    short[][] colorChecker3 = {
        {41, 24, 17, 0, 0},
        {134, 91, 67, 1, 0},
        {42, 53, 94, 2, 0},
        {31, 45, 17, 3, 0},
        {68, 58, 123, 4, 0},
        {71, 148, 117, 5, 0},
        {151, 65, 12, 0, 1},
        {26, 24, 105, 1, 1},
        {116, 29, 38, 2, 1},
        {26, 10, 42, 3, 1},
        {110, 153, 22, 4, 1},
        {179, 113, 16, 5, 1},
        {12, 7, 83, 0, 2},
        {37, 90, 22, 1, 2},
        {89, 10, 14, 2, 2},
        {206, 176, 16, 3, 2},
        {109, 23, 86, 4, 2},
        {21, 65, 100, 5, 2},
        {254, 254, 254, 0, 3},
        {167, 167, 167, 1, 3},
        {102, 102, 102, 2, 3},
        {56, 56, 56, 3, 3},
        {25, 25, 25, 4, 3},
        {9, 9, 9, 5, 3},
    };

    /**
     * Chart used for the 'CCDC' choice, with grid indexes 0..19 by 0..11. Patches on the outer
     * ring (first index 0 or 19, second 0 or 11) are skipped, and rows 139 and 112 are the two
     * scaling patches.
     */
    short[][] colorCheckerDC = {
        {207, 208, 216, 0, 0},
        {8, 9, 9, 0, 1},
        {52, 53, 55, 0, 2},
        {206, 207, 215, 0, 3},
        {9, 9, 9, 0, 4},
        {52, 53, 55, 0, 5},
        {207, 208, 215, 0, 6},
        {8, 8, 9, 0, 7},
        {52, 53, 55, 0, 8},
        {206, 207, 215, 0, 9},
        {8, 8, 9, 0, 10},
        {52, 53, 55, 0, 11},
        {52, 53, 55, 1, 0},
        {34, 9, 11, 1, 1},
        {24, 15, 12, 1, 2},
        {60, 51, 36, 1, 3},
        {31, 32, 21, 1, 4},
        {16, 18, 11, 1, 5},
        {11, 21, 12, 1, 6},
        {9, 21, 18, 1, 7},
        {12, 18, 23, 1, 8},
        {9, 12, 26, 1, 9},
        {22, 14, 18, 1, 10},
        {207, 208, 215, 1, 11},
        {8, 8, 9, 2, 0},
        {86, 7, 21, 2, 1},
        {46, 25, 17, 2, 2},
        {40, 30, 14, 2, 3},
        {48, 57, 23, 2, 4},
        {23, 37, 17, 2, 5},
        {16, 41, 18, 2, 6},
        {16, 37, 31, 2, 7},
        {11, 18, 34, 2, 8},
        {9, 17, 43, 2, 9},
        {27, 12, 21, 2, 10},
        {8, 8, 9, 2, 11},
        {207, 208, 215, 3, 0},
        {94, 4, 12, 3, 1},
        {56, 23, 13, 3, 2},
        {65, 52, 11, 3, 3},
        {46, 59, 12, 3, 4},
        {59, 100, 20, 3, 5},
        {10, 43, 19, 3, 6},
        {17, 70, 54, 3, 7},
        {10, 16, 44, 3, 8},
        {8, 15, 52, 3, 9},
        {30, 9, 26, 3, 10},
        {52, 53, 55, 3, 11},
        {52, 53, 55, 4, 0},
        {137, 14, 22, 4, 1},
        {105, 33, 11, 4, 2},
        {70, 49, 12, 4, 3},
        {50, 57, 11, 4, 4},
        {96, 134, 52, 4, 5},
        {22, 71, 35, 4, 6},
        {7, 43, 48, 4, 7},
        {8, 37, 68, 4, 8},
        {10, 32, 96, 4, 9},
        {60, 13, 50, 4, 10},
        {207, 207, 215, 4, 11},
        {8, 8, 9, 5, 0},
        {182, 33, 39, 5, 1},
        {60, 15, 13, 5, 2},
        {104, 75, 24, 5, 3},
        {38, 61, 18, 5, 4},
        {117, 131, 23, 5, 5},
        {19, 73, 23, 5, 6},
        {11, 38, 55, 5, 7},
        {13, 36, 62, 5, 8},
        {15, 30, 98, 5, 9},
        {80, 7, 34, 5, 10},
        {8, 8, 9, 5, 11},
        {207, 208, 215, 6, 0},
        {162, 40, 53, 6, 1},
        {85, 38, 26, 6, 2},
        {91, 38, 12, 6, 3},
        {36, 66, 11, 6, 4},
        {113, 131, 9, 6, 5},
        {43, 103, 43, 6, 6},
        {29, 97, 128, 6, 7},
        {24, 60, 86, 6, 8},
        {19, 32, 81, 6, 9},
        {112, 21, 63, 6, 10},
        {52, 53, 55, 6, 11},
        {52, 53, 55, 7, 0},
        {126, 19, 34, 7, 1},
        {118, 59, 43, 7, 2},
        {62, 20, 8, 7, 3},
        {56, 102, 15, 7, 4},
        {157, 171, 55, 7, 5},
        {61, 93, 31, 7, 6},
        {40, 94, 116, 7, 7},
        {16, 60, 115, 7, 8},
        {29, 51, 138, 7, 9},
        {101, 27, 63, 7, 10},
        {207, 207, 215, 7, 11},
        {8, 8, 9, 8, 0},
        {69, 42, 51, 8, 1},
        {103, 67, 52, 8, 2},
        {160, 43, 19, 8, 3},
        {228, 229, 233, 8, 4},
        {86, 86, 89, 8, 5},
        {45, 46, 48, 8, 6},
        {19, 19, 21, 8, 7},
        {52, 86, 132, 8, 8},
        {67, 75, 158, 8, 9},
        {138, 48, 91, 8, 10},
        {8, 8, 9, 8, 11},
        {207, 208, 216, 9, 0},
        {92, 31, 52, 9, 1},
        {117, 65, 35, 9, 2},
        {214, 74, 25, 9, 3},
        {178, 179, 184, 9, 4},
        {243, 243, 243, 9, 5},
        {242, 242, 242, 9, 6},
        {12, 12, 13, 9, 7},
        {48, 82, 157, 9, 8},
        {100, 109, 200, 9, 9},
        {172, 82, 125, 9, 10},
        {52, 53, 55, 9, 11},
        {52, 53, 55, 10, 0},
        {122, 59, 65, 10, 1},
        {129, 62, 26, 10, 2},
        {190, 87, 29, 10, 3},
        {143, 145, 150, 10, 4},
        {242, 242, 242, 10, 5},
        {242, 242, 242, 10, 6},
        {9, 10, 10, 10, 7},
        {31, 91, 161, 10, 8},
        {52, 43, 129, 10, 9},
        {99, 66, 82, 10, 10},
        {207, 207, 215, 10, 11},
        {8, 8, 9, 11, 0},
        {180, 79, 99, 11, 1},
        {206, 73, 70, 11, 2},
        {152, 55, 9, 11, 3},
        {113, 114, 117, 11, 4},
        {65, 66, 68, 11, 5},
        {30, 31, 33, 11, 6},
        {8, 8, 9, 11, 7},
        {58, 133, 183, 11, 8},
        {22, 11, 36, 11, 9},
        {186, 137, 162, 11, 10},
        {8, 8, 9, 11, 11},
        {207, 208, 216, 12, 0},
        {215, 128, 153, 12, 1},
        {183, 82, 90, 12, 2},
        {238, 130, 37, 12, 3},
        {247, 224, 31, 12, 4},
        {32, 61, 63, 12, 5},
        {29, 111, 33, 12, 6},
        {135, 160, 174, 12, 7},
        {65, 135, 156, 12, 8},
        {20, 13, 30, 12, 9},
        {219, 204, 226, 12, 10},
        {52, 53, 55, 12, 11},
        {52, 53, 55, 13, 0},
        {205, 141, 140, 13, 1},
        {164, 89, 96, 13, 2},
        {214, 143, 45, 13, 3},
        {215, 145, 13, 13, 4},
        {41, 97, 99, 13, 5},
        {29, 111, 52, 13, 6},
        {135, 163, 209, 13, 7},
        {117, 171, 196, 13, 8},
        {51, 18, 69, 13, 9},
        {136, 46, 114, 13, 10},
        {207, 207, 215, 13, 11},
        {8, 8, 9, 14, 0},
        {146, 99, 104, 14, 1},
        {180, 87, 50, 14, 2},
        {228, 204, 165, 14, 3},
        {160, 104, 7, 14, 4},
        {53, 91, 97, 14, 5},
        {58, 152, 56, 14, 6},
        {74, 79, 96, 14, 7},
        {129, 167, 161, 14, 8},
        {67, 41, 81, 14, 9},
        {89, 67, 121, 14, 10},
        {8, 8, 9, 14, 11},
        {207, 207, 215, 15, 0},
        {131, 108, 112, 15, 1},
        {246, 125, 73, 15, 2},
        {249, 200, 122, 15, 3},
        {108, 73, 13, 15, 4},
        {40, 97, 78, 15, 5},
        {73, 137, 87, 15, 6},
        {40, 53, 80, 15, 7},
        {96, 124, 128, 15, 8},
        {56, 48, 61, 15, 9},
        {121, 109, 156, 15, 10},
        {52, 53, 55, 15, 11},
        {52, 53, 55, 16, 0},
        {178, 150, 139, 16, 1},
        {224, 130, 101, 16, 2},
        {252, 198, 158, 16, 3},
        {115, 68, 15, 16, 4},
        {31, 103, 92, 16, 5},
        {104, 190, 125, 16, 6},
        {105, 118, 86, 16, 7},
        {124, 115, 53, 16, 8},
        {65, 83, 74, 16, 9},
        {23, 34, 31, 16, 10},
        {207, 207, 215, 16, 11},
        {8, 8, 9, 17, 0},
        {94, 75, 69, 17, 1},
        {169, 148, 119, 17, 2},
        {233, 202, 189, 17, 3},
        {141, 112, 20, 17, 4},
        {56, 144, 102, 17, 5},
        {131, 175, 106, 17, 6},
        {77, 81, 54, 17, 7},
        {124, 121, 34, 17, 8},
        {36, 30, 19, 17, 9},
        {44, 58, 54, 17, 10},
        {8, 8, 9, 17, 11},
        {207, 207, 215, 18, 0},
        {119, 115, 84, 18, 1},
        {189, 188, 135, 18, 2},
        {52, 53, 55, 18, 11},
        {52, 53, 55, 19, 0},
        {8, 8, 9, 19, 1},
        {206, 207, 215, 19, 2},
        {52, 53, 55, 19, 3},
        {9, 9, 9, 19, 4},
        {205, 206, 214, 19, 5},
        {52, 53, 55, 19, 6},
        {8, 8, 9, 19, 7},
        {206, 207, 214, 19, 8},
        {52, 53, 55, 19, 9},
        {8, 9, 9, 19, 10},
        {207, 207, 215, 19, 11},
    };

	/**
	 * Delegates with "White" as the prefix that every control's prompt and script name starts
	 * with.
	 */
	public PIXCIDXXWhiteBalance2Panel(CameraControlPanel camctrl, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, PIXCIDXXWhiteBalanceParms parms, int options) {
		this(camctrl, pxlib, imageobj, imagevorker, parms, options, "White");
	}



    /**
     * Construction order matters: parms are settled and the mode normalized first, then the
     * controls are built and bound, the layout is assembled, and the current hardware values are
     * read back. Only after that are the image 'vatcher', the Kpxlib observer and the auto thread
     * attached, so callbacks and the auto loop start once every standard control exists.
     */
    public PIXCIDXXWhiteBalance2Panel (
                                     CameraControlPanel camctrl,
                                     Kpxlib pxlib,
                                     VideoImageObj imageobj,
                                     ImageVorkerVideo imagevorker,
                                     PIXCIDXXWhiteBalanceParms parms,
                                     int options,
                                     String nounAWB)
    {
        this.camctrl = camctrl;
        this.imageobj = imageobj;
        this.imagevorker = imagevorker;
        this.pxlib = pxlib;
        this.options = options;

        // simplestyle must be set before the mode list and layout are built, because both branch
        // on it.
        simplestyle=(options & SIMPLESTYLE) != 0;

        this.nounAWB = nounAWB;

        MoiFrases fr0 = new MoiFrases(getClass());

        /* Use the kept parameters if none were given */
        this.parms = parms == null ? PIXCIDXXWhiteBalanceParms.getKeeperCopy() : parms;

        // These texts feed the demo and lite prompts in muiAction1 and the custom entries of
        // buildModeList.
        mesgErr2Custom=fr0.error("More than one customized color settings");
        mesgErrAutoWB=fr0.error("Automatic white balance");
        mesgErrColor=fr0.error("Color calibration");
        mesgCustom=fr0.xyz("Custom");

        /* Note, imageobj can be null */
        Jpximagedata imagedata = new Jpximagedata ();
        // Without an image these defaults are used, so imageResolutionUpdated still receives
        // non-null arguments.
        Jpxyzwindow imdim3 = new Jpxyzwindow();
        if (imageobj != null) {
            imagedata = this.imageobj.getImageData ();
            imdim3 = this.imageobj.getImdim3 ();
        }

        /* In demo or Lite mode, without an image object, or in simple style,
           keep only the first color setting. */

        if (XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false) || (imageobj == null) || simplestyle) {
            // Trimming leaves only the first custom entry, and any custom wbmode is renumbered to
            // 1 so it still points at an existing entry. Example: wbmode 3 with three customs
            // becomes 1, the only remaining entry.
            while (this.parms.wbclist.size() > 1)
                this.parms.wbclist.removeElementAt
                    (this.parms.wbclist.size() - 1);

            if (this.parms.wbmode> 0 && this.parms.wbmode < PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE)
                this.parms.wbmode = 1;
        }

        /* Fall back to the default mode */

        if ((this.parms.wbmode == 0) || imageobj == null) {
            // Mode 0, or running without an image, falls back to the first predefined mode;
            // loadMode then builds theWbc for it through enumModeParms.
            this.parms.wbmode = PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE;
            loadMode (this.parms.wbmode);
        }

        /* Initialize values */

        imageResolutionUpdated (imdim3, imagedata);

        /* Build the MUI components */

        ni_gamma = new MuiNumInput (this, fr0, "Gamma", nounAWB + " Gamma", "WB: Gamma", new RefIntVar (0), new MoiConstraintLong (1L, 10000L), new MoiStrLongScale (3), new MoiIncDecLong (10L), MuiStyle.intWidth / 2, true, 1078001664);
        // Saturation and brightness accept 0 up to 100 times the parms maximum, in the same
        // percent units as theWbc.saturation and theWbc.brightness.
        ni_saturation = new MuiNumInput (this, fr0, "Saturation", nounAWB + " Saturation", "WB: Saturation", new RefIntVar (0), new MoiConstraintLong (0L, PIXCIDXXWhiteBalanceParms.MAXSATURATION * 100), new MoiStrLongScale (2), new MoiIncDecLong (10L), MuiStyle.intWidth / 2, true, 1078001664);
        ni_brightness = new MuiNumInput (this, fr0, "Brightness", nounAWB + " Brightness", "WB: Brightness", new RefIntVar (0), new MoiConstraintLong (0L, PIXCIDXXWhiteBalanceParms.MAXBRIGHTNESS * 100), new MoiStrLongScale (2), new MoiIncDecLong (10L), MuiStyle.intWidth / 2, true, 1078001664);
        btn_blackbal = new MuiButton (this, fr0, "Quick Black Balance", "WB: Quick Black Balance", 0, 0);
        btn_whitebal = new MuiButton (this, fr0, "Quick White Balance", "WB: Quick White Balance", 0, 0);
        btn_newcustom = new MuiButton (this, fr0, "Customize", "WB: Customize", MuiStyle.intWidth, 64);
        btn_autoadvanced = new MuiButton (this, fr0, "Auto Options >>", "WB: Advanced Auto...", MuiStyle.intWidth, 64);
        btn_custadvanced = new MuiButton (this, fr0, "Custom Advanced >>", "WB: Advanced Custom...", MuiStyle.intWidth, 64);
        btn_xxxxstandard = new MuiButton (this, fr0, "<< Standard", "WB: Standard...", MuiStyle.intWidth, 64);
        btn_colorbal = new MuiButton (this, fr0, "Color & Balance Settings", "WB: Color & Balance", MuiStyle.intWidth, 64);
        btn_delcustom = new MuiButton (this, fr0, "Delete Custom", "WB: Delete Custom", MuiStyle.intWidth, 64);
        btn_dupcustom = new MuiButton (this, fr0, "Duplicate Custom", "WB: Duplicate Custom", MuiStyle.intWidth, 64);
        btn_introOk = new MuiButton (this, fr0, "OK >>", "WB: Advanced Auto...", MuiStyle.intWidth, 64);

        lst_wbmode = new MuiListInput (this, new RefIntVar (0), fr0, "Balance Selection", nounAWB + " Balance Selection", "WB: Balance Selection", MuiStyle.intWidth, true, 32);
        on_auto = new MuiOnBtnInput (this, new RefIntVar (0), -1, 1, fr0, "Auto White Balance", nounAWB + " Auto White Balance", "WB: Auto White Balance", MuiStyle.intWidth, true, true, 32816);

        // buildModeList needs lst_wbmode built and parms settled; it fills the list before
        // setMuiInput selects parms.wbmode in it.
        buildModeList ();

        /* Assign the help slogans */

        ni_gamma.setTip(fr0, "Non-linear corrections, to compensate for nonlinear sensors or nonlinear displays.  A value of 1.0 corresponds to off.");
        ni_saturation.setTip(fr0, "Values above 1.0 increase color 'depth', values below 1.0 'flatten' colors, until at value 0.0 the image is monochrome.  Use of values other than 1.0 will increase processing overhead and may slow the display rate.");
        btn_blackbal.setTip(fr0, "Adjust black balance with the lens iris closed or the lens capped.");
        btn_whitebal.setTip(fr0, "Adjust white balance with the camera pointed at a white target.");
        btn_newcustom.setTip(fr0, "Copy the current group of color settings and create a new, customizable group of color settings.");
        btn_delcustom.setTip(fr0, "Delete the current group of custom color settings.");
        btn_dupcustom.setTip(fr0, "Create a new group of customizable color settings as a duplicate of the current settings.");
        btn_autoadvanced.setTip(fr0, "Access options for the automatic while balance.");
        btn_custadvanced.setTip(fr0, "Access advanced, low-level, controls for the custom color settings.");
        btn_colorbal.setTip(fr0, "Access advanced color calibration and black/white balance controls, including setting the AOI for use with the black/white balance controls above.");
        lst_wbmode.setTip(fr0, "Select one of the predefined groups of color settings, or select any of the previously created custom groups of color settings.");
        // setMuiInput binds the controls built so far; the advanced and auto controls are still
        // null and are skipped until their pages are built.
        setMuiInput ();

        /* Construct the button panel */

        flp_btn = new MuiFlip();
        // The blank key shows an empty panel, used while a predefined mode is active in full
        // style.
        flp_btn.addFlip (" ", new MuiPanel ());
        flp_btn.addFlip ("aa", btn_autoadvanced);
        flp_btn.addFlip ("ca", btn_custadvanced);
        flp_btn.addFlip ("xs", btn_xxxxstandard);

        // Simple style puts every control in one column under the mode list, without a separate
        // custom page and without the delete and duplicate buttons.
        if (simplestyle){
            buildModePanel();
            AwtX.gridBagAdd (pan_std, 0, -1, 2, 1, GridBagConstraints.EAST, ni_saturation, MuiStyle.getScaledVerticalInsets(5*10));
            AwtX.gridBagAdd (pan_std, 0, -1, 2, 1, GridBagConstraints.EAST, ni_brightness);
            AwtX.gridBagAdd (pan_std, 0, -1, 2, 1, GridBagConstraints.EAST, ni_gamma);
            AwtX.gridBagAdd (pan_std, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_blackbal, MuiStyle.getScaledVerticalInsets(5*10));
            AwtX.gridBagAdd (pan_std, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_whitebal);
            AwtX.gridBagAdd (pan_std, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_colorbal);
            AwtX.gridBagAdd (pan_std, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, on_auto, MuiStyle.getScaledVerticalInsets(5*10));

            flp_body = new MuiFlip ();
            flp_body.addFlip ("n", new MuiGridBagPanel (GridBagConstraints.NORTH, GridBagConstraints.NONE, pan_mode,  pan_std));
        } else {
            /* Construct the GridBagPanels */
            buildModePanel();

            // In full style the custom controls sit on their own page; setMuiDisable switches
            // flp_custom between 's' and 'c' by whether a custom mode is active.
            MuiPanel pan_newcustom = new MuiPanel (new GridBagLayout ());
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, btn_delcustom, MuiStyle.getScaledVerticalInsets(5*5));
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, btn_dupcustom, MuiStyle.getScaledVerticalInsets(5*1));

            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, ni_saturation, MuiStyle.getScaledVerticalInsets(5*10));
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, ni_brightness);

            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gamma);
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_blackbal, MuiStyle.getScaledVerticalInsets(5*10));
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_whitebal);
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_colorbal);
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, on_auto, MuiStyle.getScaledVerticalInsets(5*10));

            /* Construct the intermediate flipper that shows either the standard panel or the custom controls */

            flp_custom = new MuiFlip ();
            flp_custom.addFlip ('s', pan_std);
            flp_custom.addFlip ('c', pan_newcustom);

            /* Assemble the panel, merging the mode panel with the intermediate flipper */

            flp_body = new MuiFlip ();
            flp_body.addFlip ("n", new MuiGridBagPanel (GridBagConstraints.NORTH, GridBagConstraints.NONE, pan_mode,  flp_custom));
        }

        swingSetLayout (new BorderLayout ());
        swingAdd (BorderLayout.NORTH, flp_body);
        swingAdd (BorderLayout.SOUTH, flp_btn);

        /* Load the values from xclib */

        if (imageobj != null)
            updateFromXCLIB (true);

        /* Adjust the enable/disable state of all MuiInput objects */

        setMuiDisable ();

        /* Attach the intro note panel, if necessary */

        Panel pan_introNote = buildIntroNotePanel();
        // buildIntroNotePanel returns null in this class, so the intro page and its OK button are
        // added only when an override supplies a panel; that OK button returns to the standard
        // page.
        if (pan_introNote != null) {
            flp_body.addFlip ("in".charAt (0), pan_introNote);
            flp_btn.addFlip ("in", btn_introOk);
        }
        flp_body.setFlip ("in".charAt (0));
        flp_btn.setFlip ("in");

        /* Finally, add all 'vatchers to the image object and start the
           initial set of workers */

        if (imageobj != null) {
            // Registration comes last, so eventFromImageObj and update see a fully built panel;
            // dispose removes both registrations.
            this.imageobj.addVatcher (this);
            pxlib.addObserver (this);
        }
        // A configuration saved with auto balance on resumes its auto thread as soon as the panel
        // exists.
        if (this.parms.theWbc.auto != 0)
            startauto ();
    }

  //**************************************************************************
  //protected void finalize()
  //**************************************************************************
  @Override
  protected void finalize() throws Throwable {
    // Stops any auto thread still running when the panel is collected without dispose having
    // stopped it.
    stopauto();
    super.finalize();
    }
  //**************************************************************************
  //protected Panel buildIntroNotePanel()
  //**************************************************************************
  protected Panel buildIntroNotePanel() {
    // Returns null here, so the constructor adds no intro page.
    return null;
    }
  //**************************************************************************
  //protected void buildModePanel()
  //**************************************************************************
  protected void buildModePanel() {
    // Creates the mode panel holding the mode list, and an empty standard panel that the
    // constructor fills in simple style.
    pan_mode = new MuiPanel( new GridBagLayout() );
    pan_std = new MuiPanel( new GridBagLayout() );
    AwtX.gridBagAdd( pan_mode, 0,-1,1,1, GridBagConstraints.EAST, lst_wbmode);
    }
  //****************************************************************************
  //private void buildCustomAuto()
  //
  // Builds the auto white balance controls once and adds them as flip "a".
  //****************************************************************************
  private void buildCustomAuto() {

    MoiFrases frases = new MoiFrases(getClass());

    // The null check under the panel lock makes the build happen once even if two callers race;
    // later calls only rebind and re-enable the controls.
    synchronized(this) {
      if(lst_aoisample!=null) return;

      // Each list starts at the stored parms value; the item values are what getMuiInput copies
      // back into parms.
      lst_aoisample = new MuiListInput(this, new RefIntVar(parms.aoisample),frases,"Auto Sample",
          nounAWB +" Auto Sample","WB: Auto Sample",MuiStyle.intWidth,true,32);
      lst_aoisample.addItem(frases,"All AOI Lines",100);
      lst_aoisample.addItem(frases,"1/2 AOI Lines",50);
      lst_aoisample.addItem(frases,"1/5 AOI Lines",20);
      lst_aoisample.addItem(frases,"1/10 AOI Lines",10);
      lst_aoisample.addItem(frases,"1/20 AOI Lines",5);
      lst_aoisample.addItem(frases,"1/50 AOI Lines",2);
      lst_aoisample.addItem(frases,"1/100 AOI Lines",1);

      // Hysteresis items are tenths of a percent: item 10 means 1.0%, which run() applies as
      // 10/1000 of the previous gain ratio.
      lst_hysteresis = new MuiListInput(this, new RefIntVar(parms.hysteresis),frases,"Auto Hysteresis",
          nounAWB +" Auto Hysteresis","WB: Auto Hysteresis",MuiStyle.intWidth,true,32);
      lst_hysteresis.addItem(frases,"0.1%",1);
      lst_hysteresis.addItem(frases,"0.2%",2);
      lst_hysteresis.addItem(frases,"0.5%",5);
      lst_hysteresis.addItem(frases,"1.0%",10);
      lst_hysteresis.addItem(frases,"2.0%",20);
      lst_hysteresis.addItem(frases,"5.0%",50);

      // The update period is a double bounded 1 to 10000; the update interval counts video fields
      // from 1 to 100.
      ni_updatetime = new MuiNumInput(this, frases,"Auto Update Period",nounAWB +" Auto Update Period",
        "WB: Auto Update Period", new RefDblVar(parms.updateperiod),
        new MoiConstraintDblTime(1.0,10000.0),
        new MoiStrDblTime(102,3,MuiStyle.intWidth,1.0,131086,4,2),
        new MoiIncDecDbl(0.1),
        MuiStyle.intWidth,true,4259872);

			ni_updatefield = new MuiNumInput(this, frases,"Auto Update Interval",nounAWB +" Auto Update Interval",
        "WB: Auto Update Interval", new RefIntVar(parms.updatefields),
        new MoiConstraintLong(1L,100L),
        new MoiStrLong(10),new MoiIncDecLong(5L),MuiStyle.intWidth,true,4259872);
      ni_updatefield.setUnits(frases,"fields");

      btn_autoaoi = new MuiButton(this,null,"Set Auto AOI", "WB: Set Auto White balance AOI",MuiStyle.intWidth,32768);

      lst_aoisample.setTip(frases,"How much of the selected image AOI the auto white balance analyzes.  Analyzing fewer lines is quicker, but might miss small spots of unique color.");
      lst_hysteresis.setTip(frases,"The difference between the current and optimal auto white balance settings which is to actionable, ignoring small changes so as to eliminate 'hunting'.");
			ni_updatetime.setTip(frases,"How often the software driven auto white balance analyzes the newest captured images, in seconds.  Longer periods require less overhead, shorter periods adapt quicker.");
			ni_updatefield.setTip(frases,"How often the software driven auto white balance analyzes the newest captured image, in video fields.  Longer intervals require less overhead, shorter intervals adapt quicker.");
      btn_autoaoi.setTip(frases,"The image AOI to be analyzed by the automatic white balance.");

      MuiPanel panel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_aoisample);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_hysteresis);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_updatetime);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_updatefield);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, btn_autoaoi, MuiStyle.getScaledVerticalInsets(50));
      // The page is registered under key "a", which muiAction shows right after this call.
      flp_body.addFlip("a", panel);
      }
    setMuiDisable();
    setMuiInput();
    }

/* * * * * * * * * * * * * * * * * * *     advanced parms     * * * * * * * * * * * * * * * * * * */


	private void buildCustomAdvanced()
	{
		// Builds the advanced cards (spatial, black and white balance, normalization, color space)
		// once and adds them as flip "y"; the options bits decide which cards and controls exist.
		MoiFrases					frs = new MoiFrases(getClass());

synchronized (this)
{
		// Returns early after the first build; the check and build run under the panel lock.
		if (ni_wbblackabsvalue[0] != null) return;
		String [] rgb = {"Red", "Green", "Blue"};

		Jpximagedata dat = new Jpximagedata();
		if (imageobj != null)
			dat = imageobj.getImageData();
		// gof is the largest pixel value of the image's data, or of a default Jpximagedata when
		// there is no image; it bounds the absolute black inputs.
		int gof = IntX.mask(dat.i_bitsused);

		for (int i = 0; i < 3;  ++i)
		{
			// Absolute inputs hold integer pixel values; the relative ones hold a percent from 0
			// to 100 shown with the unit '%'.
			ni_wbblackabsvalue[i] = new MuiNumInput(this, frs, rgb[i] + " Ref.",
				nounAWB + " " + rgb[i] + " Black Ref.", rgb[i] + " Black Reference",
				new RefIntVar(0), new MoiConstraintLong(0, gof),
				new MoiStrLong(10), new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8,
				true, 4259840);
			ni_wbblackrelvalue[i] = new MuiNumInput(this, frs, rgb[i] + " Ref.",
				nounAWB + " " + rgb[i] + " Black Ref.", rgb[i] + " Black Reference (Percent)",
				new RefDblVar(0.0), new MoiConstraintDbl(0, 100),
				new MoiStrDbl(102, 3, MuiStyle.intWidth),
				new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8, true,
				4259840);
			ni_wbblackrelvalue[i].setUnits(frs, "%");

			ni_wbwhitevalue[i] = new MuiNumInput(this, frs, null,
				nounAWB + " " + rgb[i] + " White Ref.", rgb[i] + " White Reference.",
				new RefIntVar(0), new MoiConstraintLong(0, Integer.MAX_VALUE),
				new MoiStrLong(10), new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8, true,
				4259840);

			ni_wbblackabstarget[i] = new MuiNumInput(this, frs, rgb[i] + " Target",
				nounAWB + " " + rgb[i] + " Black Target", rgb[i] + " Black Target",
				new RefIntVar(0), new MoiConstraintLong(0, gof),
				new MoiStrLong(10), new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8,
				true, 4259840);
			ni_wbblackreltarget[i] = new MuiNumInput(this, frs, rgb[i] + " Target",
				nounAWB + " " + rgb[i] + " Black Target", rgb[i] + " Black Target (Percent)",
				new RefDblVar(0.0), new MoiConstraintDbl(0, 100),
				new MoiStrDbl(102, 3, MuiStyle.intWidth),
				new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8, true,
				4259840);
			ni_wbblackreltarget[i].setUnits(frs, "%");

			ni_wbwhitetarget[i] = new MuiNumInput(this, frs, null,
				nounAWB + " " + rgb[i] + " White Target", rgb[i] + " White Target",
				new RefIntVar(0), new MoiConstraintLong(0, Integer.MAX_VALUE),
				new MoiStrLong(10), new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8, true,
				4259840);

			// 0x1000 is the same bit as CQISCS and NOLINEARIZE; with it set the normalization
			// controls stay null.
			if ((options & 0x1000) == 0)
			{
				ni_liblackabsvalue[i] = new MuiNumInput(this, frs,
					rgb[i] + " Black Level",
					nounAWB + " " + rgb[i] + " Normalize Black Level",
					rgb[i] + " Normalize Black Level",
					new RefIntVar(0), new MoiConstraintLong(0, gof),
					new MoiStrLong(10), new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8,
					true, 4259840);
				ni_liblackrelvalue[i] = new MuiNumInput(this, frs,
					rgb[i] + " Black Level",
					nounAWB + " " + rgb[i] + " Normalize Black Level",
					rgb[i] + " Normalize Black Level (Percent)",
					new RefDblVar(0.0), new MoiConstraintDbl(0, 100),
					new MoiStrDbl(102, 3, MuiStyle.intWidth),
					new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8, true,
					4259840);
				ni_liblackrelvalue[i].setUnits(frs, "%");
			}
		}

		// Goal item values are character codes matched in blackBalance: 60 '<' (minimum), 62 '>'
		// (maximum), 97 'a' (average) and 48 '0' (each parity and channel on its own).
		lst_wbblacktarget = new MuiListInput(this,
			new RefIntVar(parms.blacktargetmode),
			frs, "Extract Goal", nounAWB + " Extract Black Goal", "Extract Black Goal",
			(6 * MuiStyle.intWidth)/8, true, 0);
		lst_wbblacktarget.addItem(frs, "Min Ref.", "Black: Min Ref",
			60);
		lst_wbblacktarget.addItem(frs, "Max Ref.", "Black: Max Ref",
			62);
		lst_wbblacktarget.addItem(frs, "Ave Ref.", "Black: Ave Ref",
			97);
		lst_wbblacktarget.addItem(frs, "Min Black", "Min Black",
			48);

		if ((options & 0x1000) == 0)
		{
			lst_liblacktarget = new MuiListInput(this,
				new RefIntVar(parms.blacktargetmode),
				frs, "Extract Goal", nounAWB + " Normalize Extract Black Goal",
				"Normalize Extract Black Goal",
				(6 * MuiStyle.intWidth)/8, true, 0);
			lst_liblacktarget.addItem(frs, "Min Ref.", "Normalize Black: Min Ref",
				60);
			lst_liblacktarget.addItem(frs, "Max Ref.", "Normalize Black: Max Ref",
				62);
			lst_liblacktarget.addItem(frs, "Ave Ref.", "Normalize Black: Ave Ref",
				97);
			lst_liblacktarget.addItem(frs, "Min Black", "Normalize Min Black",
				48);
		}

		// The white goals add 103 'g', the luminance-weighted goal used by whiteBalance and the
		// auto loop.
		lst_wbwhitetarget = new MuiListInput(this,
			new RefIntVar(parms.brighttargetmode),
			frs, null, nounAWB + " Extract White Goal", "Extract White Goal",
			(6 * MuiStyle.intWidth)/8, true, 0);
		lst_wbwhitetarget.addItem(frs, "Min Ref.", "White: Min Ref",
			60);
		lst_wbwhitetarget.addItem(frs, "Max Ref.", "White: Max Ref",
			62);
		lst_wbwhitetarget.addItem(frs, "Ave Ref.", "White: Ave Ref",
			97);
		lst_wbwhitetarget.addItem(frs, "Grey Ref.", "White: Grey Ref",
			103);
		lst_wbwhitetarget.addItem(frs, "Max White", "Max White",
			48);

		// These buttons make muiAction1 convert every stored black value to absolute or to
		// relative form.
		btn_wbblackabsvalue = new MuiButton(this, frs, "Abs. Values",
			"Absolute Pixel Values",
			0, 64);
		btn_wbblackrelvalue = new MuiButton(this, frs, "% of Max",
			"Percent of Max.",
			0, 64);
		if ((options & 0x1000) == 0)
		{
			btn_liblackabsvalue = new MuiButton(this, frs, "Abs. Values",
				"Normalize Black Level: Absolute Pixel Values",
				0, 64);
			btn_liblackrelvalue = new MuiButton(this, frs, "% of Max",
				"Normalize Black Level: Percent of Max.",
				0, 64);
		}

		// intoRGB is [3][4]: three output rows by the R', G', B' and constant columns; each prompt
		// names the output channel and input, for example "R=|G'|·".
		ni_intoRGB = new MuiNumInput[3][4];
		String[] crgb = { "R", "G", "B" };
		String[] crgb1 = { "R'", "G'", "B'", "1" };
		String[] fcrgb = { "Rout", "Gout", "Bout" };
		for (int i = 0; i < 4;  i++)
		{
			for (int j = 0;  j < 3;  j++)
			{
				String cprmpt = crgb[j] + "=|" + crgb1[i] + "|" + "\u00b7";
				ni_intoRGB[j][i] = new MuiNumInput(this, null, null,
					nounAWB + " " + cprmpt, cprmpt,
					new RefDblVar(0.0), null,
					new MoiStrDbl(102, 3,
						(6 * MuiStyle.intWidth)/8),
					new MoiIncDecDbl(0.05), (4 * MuiStyle.intWidth)/8,
					true, 4259840);
			}
		}
		if (XXAP.okObscureEPIX())
		{
			ni_fromRGB = new MuiNumInput[3][4];
			String[] ccrgb1 = { "R", "G", "B", "1" };
			String[] fcrgb1 = { "R'", "G'", "B'" };
			String[] ffcrgb = { "R'out", "G'out", "B'out" };
			for (int i = 0; i < 4;  i++)
			{
				for (int j = 0;  j < 3;  j++)
				{
					String cprmpt = fcrgb1[j] + "=" + "f(" + ccrgb1[i] + ")";
					ni_fromRGB[j][i] = new MuiNumInput(this, null,
						null, cprmpt, new RefDblVar(0.0),
						null, new MoiStrDbl(102, 3,
							(6 * MuiStyle.intWidth)/8),
						new MoiIncDecDbl(0.05), (4 * MuiStyle.intWidth)/8,
						4259840);
				}
			}
		}

		// The stage toggles write their value straight into cs.mode, wb.mode and no.mode through
		// getMuiInput.
		on_useCS = new MuiOnInput(this, new RefIntVar(0), 1, 1, frs,
			simplestyle ? "Using Color Space Corrections"
				: "Use Color Space Corrections",
			nounAWB + " " + (simplestyle ? "Using Color Space Corrections"
				: "Use Color Space Corrections"),
			null, true, true, 16);

		on_useWB = new MuiOnInput(this, new RefIntVar(0), 3, 3,
			frs, "Use B&W Balance & Gamma Corrections",
			nounAWB + " Use B&W Balance & Gamma Corrections",
			null, true, true, 16);

		if ((options & 0x1000) == 0)
		{
			on_useNO = new MuiOnInput(this, new RefIntVar(0), 3, 3,
				frs, "Use Black Level & Normalization Corrections",
				nounAWB + " Use Black Level & Normalization Corrections",
				null, true, true, 16);
		}
	
		// Spatial item values go into vidimage.bp.arg[0]; 0 is the first choice.
		lst_bayeralg = new MuiListInput(this,
			new RefIntVar(0),
			frs,
			"Spatial Conversion", nounAWB + " Spatial Conversion", null,
			MuiStyle.intWidth, true, 32);
		lst_bayeralg.addItem(frs, "Original", 0);
		lst_bayeralg.addItem(frs, "Original(2)", 33);
		lst_bayeralg.addItem(frs, "Smoother(2)", 27);
		lst_bayeralg.addItem(frs, "Finer(2)", 51);
		lst_bayeralg.addItem(frs, "Smoother", 15);
		lst_bayeralg.addItem(frs, "Finer", 18);

		for (int i = 0; i < 3;  ++i)
		{
			flp_wbblackvalue[i] = new MuiFlip();
			flp_wbblackvalue[i].addFlip('a', ni_wbblackabsvalue[i]);
			flp_wbblackvalue[i].addFlip('r', ni_wbblackrelvalue[i]);
			flp_wbblacktarget[i] = new MuiFlip();
			flp_wbblacktarget[i].addFlip('a', ni_wbblackabstarget[i]);
			flp_wbblacktarget[i].addFlip('r', ni_wbblackreltarget[i]);
		}
		// The normalization flippers are always created so setMuiDisable can use them, but stay
		// empty when the 0x1000 bit is set.
		for (int i = 0; i < 3;  ++i)
		{
			flp_liblackvalue[i] = new MuiFlip();
			if ((options & 0x1000) == 0)
			{
				flp_liblackvalue[i].addFlip('a', ni_liblackabsvalue[i]);
				flp_liblackvalue[i].addFlip('r', ni_liblackrelvalue[i]);
			}
		}

		// Balance card: black inputs span columns 0 and 1, white inputs sit in column 3, and the
		// absolute and percent buttons go under the black goal.
		MuiPanel balance = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(balance, 0, -1, 4, 1,
			GridBagConstraints.WEST, on_useWB);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, new MuiLabel(frs, "Black"),
			MuiStyle.getScaledVerticalInsets(75));
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, new MuiLabel(frs, "White"),
			MuiStyle.getScaledVerticalInsets(75));
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblackvalue[0]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblackvalue[1]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblackvalue[2]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblacktarget[0]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblacktarget[1]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblacktarget[2]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, lst_wbblacktarget);
		AwtX.gridBagAdd(balance, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_wbblackabsvalue);
		AwtX.gridBagAdd(balance, 1, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_wbblackrelvalue);
		AwtX.gridBagAdd(balance, 2, -1, 1, 1,
			GridBagConstraints.EAST, new Label(" "));
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitevalue[0]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitevalue[1]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitevalue[2]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitetarget[0]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitetarget[1]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitetarget[2]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, lst_wbwhitetarget);

		// The color card lays the matrix out as |Ro| = |coefficients| · |Ri|. Rows 2..5 hold
		// ni_intoRGB and its labels, and, when ni_fromRGB exists, rows 8..11 hold it the same way;
		// the fourth row of each carries only the constant '1' label.
		MuiPanel color = new MuiPanel(new GridBagLayout());
		if (ni_intoRGB != null)
		{
			AwtX.gridBagAdd(color, 0, 0, 4, 1, GridBagConstraints.WEST, on_useCS);
			AwtX.gridBagAdd(color, 0, 1, 4, 1, GridBagConstraints.WEST, new Label(""));
			String[] inrgb = { "Ri", "Gi", "Bi", "1 " };
			String[] outrgb = { "Ro", "Go", "Bo", "1 " };
			int ro = 2;
			for (int i = 0;  i < 4;  i++, ro++)
			{
				if (i < 3)
				{
					AwtX.gridBagAdd(color, 0, ro, 1, 1,
						GridBagConstraints.EAST,
						new MuiLabel(frs, "| " + outrgb[i] + " |",
							MuiStyle.fixedFont()));
					AwtX.gridBagAdd(color, 1, ro, 1, 1,
						GridBagConstraints.EAST,
						new Label(i == 1 ? "=" : " "));
					AwtX.gridBagAdd(color, 2, ro, 1, 1,
						GridBagConstraints.EAST, new Label("| "));
					for (int j = 0;  j < 4;  j++)
					{
						AwtX.gridBagAdd(color, 3 + j, ro, 1, 1,
							GridBagConstraints.EAST, ni_intoRGB[i][j]);
					}
					AwtX.gridBagAdd(color, 7, ro, 1, 1,
						GridBagConstraints.EAST,
						new Label("  |"));
				}
				AwtX.gridBagAdd(color, 8, ro, 1, 1,
					GridBagConstraints.EAST, new Label(i == 1 ? "\u00b7" : " "));
				AwtX.gridBagAdd(color, 9, ro, 1, 1,
					GridBagConstraints.EAST,
					new MuiLabel(frs, "| " + inrgb[i] + " |", MuiStyle.fixedFont()));
			}
			if (ni_fromRGB != null)
			{
				AwtX.gridBagAdd(color, 0, 1, 7, 1, GridBagConstraints.WEST,
					new Label(""));
				ro = 8;
				for (int i = 0;  i < 4;  i++, ro++)
				{
					if (i < 3)
					{
						AwtX.gridBagAdd(color, 0, ro, 1, 1,
							GridBagConstraints.EAST,
							new MuiLabel(frs, "| " + inrgb[i] + " |",
								MuiStyle.fixedFont()));
						AwtX.gridBagAdd(color, 1, ro, 1, 1,
							GridBagConstraints.EAST,
							new Label(i == 1 ? "=" : " "));
						AwtX.gridBagAdd(color, 2, ro, 1, 1,
							GridBagConstraints.EAST, new Label("| "));
						for (int j = 0;  j < 4;  j++)
						{
							AwtX.gridBagAdd(color, 3 + j, ro, 1, 1,
								GridBagConstraints.EAST,
								ni_fromRGB[i][j]);
						}
						AwtX.gridBagAdd(color, 7, ro, 1, 1,
							GridBagConstraints.EAST,
							new Label("  |"));
					}
					AwtX.gridBagAdd(color, 8, ro, 1, 1,
						GridBagConstraints.EAST, new Label(i == 1 ? "\u00b7" : " "));
					AwtX.gridBagAdd(color, 9, ro, 1, 1,
						GridBagConstraints.EAST,
						new MuiLabel(frs, "| " + outrgb[i] + " |", MuiStyle.fixedFont()));
				}
			}
		}

		MuiPanel normalize = new MuiPanel(new GridBagLayout());
		if ((options & 0x1000) == 0)
		{
			AwtX.gridBagAdd(normalize, 0, -1, 4, 1,
				GridBagConstraints.WEST, on_useNO);
			AwtX.gridBagAdd(normalize, 0, -1, 2, 1,
				GridBagConstraints.EAST, new Label(" "));
			AwtX.gridBagAdd(normalize, 0, -1, 2, 1,
				GridBagConstraints.EAST, flp_liblackvalue[0]);
			AwtX.gridBagAdd(normalize, 0, -1, 2, 1,
				GridBagConstraints.EAST, flp_liblackvalue[1]);
			AwtX.gridBagAdd(normalize, 0, -1, 2, 1,
				GridBagConstraints.EAST, flp_liblackvalue[2]);
			AwtX.gridBagAdd(normalize, 0, -1, 2, 1,
				GridBagConstraints.EAST, lst_liblacktarget);
			AwtX.gridBagAdd(normalize, 0, -1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_liblackabsvalue);
			AwtX.gridBagAdd(normalize, 1, -1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_liblackrelvalue);
		}

		MuiPanel spatial = new MuiPanel(new GridBagLayout());
		if ((options & NOTBAYER) == 0
			&& (options & NOBAYERALG) == 0)
		{
			AwtX.gridBagAdd(spatial, 0, 0, 1, 1,
				GridBagConstraints.EAST, lst_bayeralg);
		}

		// Cards are added in the order Spatial, Balance, Normalize, Color; Balance and Color are
		// always present, the others depend on option bits.
		MuiCard crd = new MuiCard(393216);
		if ((options & NOTBAYER) == 0
			&& (options & NOBAYERALG) == 0)
		{
			crd.addCard(frs, "Spatial", "WB: Adv. Spatial",
				new MuiBox1(frs, "Adv: Spatial",
					new MuiScrollPanel(spatial, 0, 3),
					3407872));
		}
		crd.addCard(frs, "Balance", "WB: Adv. Balance",
			new MuiBox1(frs, "Adv: B&W Balance",
				new MuiScrollPanel(balance, 0, 3),
				3407872));
		if ((options & 0x1000) == 0)
		{
			crd.addCard(frs, "Normalize", "WB: Adv. Normalization",
				new MuiBox1(frs, "Adv: Normalization",
					new MuiScrollPanel(normalize, 0, 3),
					3407872));
		}
		if (color != null)
		{
			crd.addCard(frs, "Color", "WB: Adv. Color",
				new MuiBox1(frs, "Adv: Color Space",
					new MuiScrollPanel(color, 0, 3),
					3407872));
		}

		// The advanced page is flip "y", which muiAction shows for the Custom Advanced button.
		flp_body.addFlip("y", crd);
}

		// setMuiInput binds the new controls to parms, and setMuiDisable sets their state and
		// chooses each flipper's form.
		setMuiDisable();
		setMuiInput();
	}

	/**
	 * Detaches from the image and Kpxlib, closes the dialog, stores parms in the keeper and stops
	 * the auto thread before the superclass disposes the components.
	 */
	@Override
	public void dispose()
	{
		if (imageobj != null)
		{
			imageobj.removeVatcher(this);
			pxlib.deleteObserver(this);
		}

		if (dlg_colorbalance != null)
			dlg_colorbalance.dispose();
		PIXCIDXXWhiteBalanceParms.setKeeper(parms);
		stopauto();

		super.dispose();
	}

	@Override
	public void update(Observable observable, Object arg)
	{
		// Only the "formatChanged" notice from this panel's Kpxlib triggers a reload, unforced;
		// setXCLIB sends that notice, so every apply comes back through here.
		if (observable == pxlib && arg instanceof String && ((String)arg).equals("formatChanged"))
			updateFromXCLIB(false);
	}

	/**
	 * Reloads from the hardware first so the balance starts from the current mode. 119 is the code
	 * of 'w', so the QuickBalance worker runs the software white balance under the title cmd.
	 */
	public void doLightBalance(String cmd)
	{
		updateFromXCLIB(false);
		if (imageobj != null)
			new QuickBalance(this, 119, cmd);
	}


/* * * * * * * * * * * * * * * * * * * * * MISC * * * * * * * * * * * * * * * * * * * * * * * * */

	protected boolean hasCameraWhiteCalibration(int modenr) {
		// Camera white calibration follows the CAMERAWB bit for every mode number.
		return (options & CAMERAWB) != 0;
	}

	/**
	 * Hook giving the camera state for predefined mode modenr; as written here it returns null, so
	 * predefined modes carry no camera state and skip the camera check in matching.
	 */
	protected CameraState enumModeCamera(int modenr) {
		return null;
	}

	/**
	 * Applies a camera state; as written here it does nothing and returns false.
	 */
	protected boolean setCameraMode(CameraState newstate,
			CameraControlPanel camctrl, boolean force) {
		return false;
	}

	/**
	 * Compares two camera states; as written here it returns false, so any comparison that reaches
	 * it fails.
	 */
	protected boolean compareCameraMode(CameraControlPanel camctrl,
			CameraState mode, CameraState newstate) {
		return false;
	}

	/**
	 * Fills wbdest for predefined mode modenr and reports success; as written here it returns
	 * false without filling.
	 */
	protected boolean enumModeParms(int modenr, PIXCIDXXWhiteBalanceParms.WBC wbdest) {
		return false;
	}

	/**
	 * Name of predefined mode modenr, or null past the last one; every loop over predefined modes
	 * stops at the first null, and as written here that is index 0.
	 */
	protected String enumModeName(int modenr) {
		return null;
	}

	/**
	 * Whether Customize may copy predefined mode modenr; setMuiDisable passes the mode number
	 * minus PREDEFMODEBASE.
	 */
	protected boolean enumAllowCustom(int modenr) {
		return true;
	}

	/**
	 * Camera-side white calibration, called by QuickBalance and ColorBalance before a software
	 * balance; empty here.
	 */
	protected void cameraWhiteCalibrate(VideoImageObj imageobj, Jpxabort abort,
			Jpxywindow bounds, CameraControlPanel camctrl, int modenr) {
	}

	protected void cameraBlackCalibrate(VideoImageObj imageobj,
			Jpxabort abort, Jpxywindow bounds, CameraControlPanel camctrl) {
	}

	/**
	 * Rebuilds the mode list from scratch: predefined names valued PREDEFMODEBASE+i, then one
	 * entry per custom WBC valued 1+i. Synchronized so the list is not rebuilt while another
	 * thread edits wbclist under the same lock.
	 */
	protected
	synchronized
	void buildModeList(){
		MoiFrases frases = new MoiFrases(getClass());
		lst_wbmode.removeAll();
		for (int i=0; enumModeName(i)!=null; i++)
			lst_wbmode.addItem(frases,enumModeName(i),PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE+i);
		for (int i=0; i<parms.wbclist.size(); i++) {
			PIXCIDXXWhiteBalanceParms.WBC wbc=(PIXCIDXXWhiteBalanceParms.WBC)
			parms.wbclist.elementAt(i);
			// Simple style lists one "Custom" entry valued 1, however many customs exist, and
			// stops there.
			if (simplestyle) {
				lst_wbmode.addItem(null,mesgCustom,1);
				break;
			}else
				lst_wbmode.addItem(null,mesgCustom+" "+wbc.customid,1+i);
		}
	}

	/**
	 * Derives every control's active state from three facts: whether a custom mode is active,
	 * whether auto balance is on, and whether a calibration worker runs; controls not yet built
	 * are skipped. It also chooses the visible pages and the absolute or percent flippers.
	 */
	protected
	void setMuiDisable(){

		// modes from 10000 up are the predefined ones
		boolean customactive =
			parms.wbmode<PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE ||
			(simplestyle && parms.wbmode!=PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE);
		// autoactive requires a custom mode, so a predefined mode with its auto flag set is
		// treated as not auto here.
		boolean autoactive = customactive && parms.theWbc.auto!=0;
		// A running worker disables the mode list and every editing control until the worker
		// clears thrd_colorbalance and calls this again.
		boolean discapture = thrd_colorbalance!=null;

		// With a predefined mode in full style, the standard page and blank button are shown,
		// which also leaves any auto or advanced page.
		if (!customactive && !simplestyle) {
			flp_custom.setFlip('s');
			flp_btn.setFlip(" ");
			flp_body.setFlip("n");
		}else{
			if (flp_custom!=null) flp_custom.setFlip('c');
			// The bottom button changes only when it is blank or the wrong auto/custom variant, so
			// an open "xs" back button is left in place.
			if (flp_btn.getLastKey().equals(" ") ||
			(autoactive && flp_btn.getLastKey().equals("ca")) ||
			(!autoactive && flp_btn.getLastKey().equals("aa")))
				flp_btn.setFlip(autoactive ? "aa":"ca");
		}

		lst_wbmode.setActive(!discapture,0);

		for (int i=0; i<3; i++) {
			if (ni_wbblackabsvalue[i]!=null)
				ni_wbblackabsvalue[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_wbblackrelvalue[i]!=null)
				ni_wbblackrelvalue[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_wbwhitevalue[i]!=null)
				ni_wbwhitevalue[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_wbwhitetarget[i]!=null)
				ni_wbwhitetarget[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_wbblackabstarget[i]!=null)
				ni_wbblackabstarget[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_wbblackreltarget[i]!=null)
				ni_wbblackreltarget[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_liblackabsvalue[i]!=null)
				ni_liblackabsvalue[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.no.mode!=0,4);
			if (ni_liblackrelvalue[i]!=null)
				ni_liblackrelvalue[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.no.mode!=0,4);
		}

		if (btn_wbblackabsvalue!=null)
			btn_wbblackabsvalue.setActive(
			!discapture && customactive &&
			parms.theWbc.vidimage.wb.mode!=0,0);
		if (btn_wbblackrelvalue!=null)
			btn_wbblackrelvalue.setActive(
			!discapture && customactive &&
			parms.theWbc.vidimage.wb.mode!=0,0);
		if (lst_wbblacktarget!=null)
			lst_wbblacktarget.setActive(
			!discapture && customactive &&
			parms.theWbc.vidimage.wb.mode!=0,
			4);
		// The white goal list stays usable for any custom mode while white balance is on.
		if (lst_wbwhitetarget!=null)
			lst_wbwhitetarget.setActive(
			!discapture && (customactive||autoactive) &&
			parms.theWbc.vidimage.wb.mode!=0,
			4);
		if (btn_liblackabsvalue!=null)
			btn_liblackabsvalue.setActive(
			!discapture && customactive &&
			parms.theWbc.vidimage.no.mode!=0,0);
		if (btn_liblackrelvalue!=null)
			btn_liblackrelvalue.setActive(
			!discapture && customactive &&
			parms.theWbc.vidimage.no.mode!=0,0);
		if (lst_aoisample!=null)
			lst_aoisample.setActive(
			!discapture && autoactive,0);
		if (lst_hysteresis!=null)
			lst_hysteresis.setActive(
			!discapture && autoactive,0);
		if (ni_updatetime!=null)
			ni_updatetime.setActive(
			!discapture && autoactive,0);
		if (ni_updatefield!=null)
			ni_updatefield.setActive(
			!discapture && autoactive,0);
		if (btn_autoaoi!=null)
			btn_autoaoi.setActive(
			!discapture && autoactive,0);

		for (int x=0; x<4; x++) {
			for (int y=0; y<3; y++) {
				if (ni_intoRGB!=null && ni_intoRGB[y][x]!=null)
					ni_intoRGB[y][x].setActive(
					!discapture && customactive &&
					parms.theWbc.vidimage.cs.mode!=0,4);
				if (ni_fromRGB!=null && ni_fromRGB[y][x]!=null)
					ni_fromRGB[y][x].setActive(
					!discapture && customactive &&
					parms.theWbc.vidimage.cs.mode!=0,4);
			}
		}
					

		on_auto.setActive(
		!discapture && customactive &&
		(options&NOAUTOWB)==0,0);

		ni_gamma.setActive(!discapture && customactive,4);

		btn_blackbal.setActive(
		!discapture && customactive && !autoactive &&
		(options&NOBLACKBALANCE)==0,0);
		btn_whitebal.setActive(
		!discapture && customactive && !autoactive,0);
		btn_colorbal.setActive(
		!discapture && customactive && !autoactive,0);

		// Customize is offered only while a predefined mode is shown and enumAllowCustom allows
		// it, using the predefined index (mode minus PREDEFMODEBASE).
		btn_newcustom.setActive(
		!customactive &&
		enumAllowCustom(parms.wbmode-PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE),0);
		btn_delcustom.setActive(!discapture && customactive,0);
		btn_dupcustom.setActive(!discapture && customactive,0);

		if (on_useCS!=null) on_useCS.setActive(
			!discapture && customactive && !simplestyle,0);
		if (on_useWB!=null) on_useWB.setActive(!discapture && customactive,0);
		if (on_useNO!=null) on_useNO.setActive(!discapture && customactive,0);

		if (lst_bayeralg!=null) lst_bayeralg.setActive(!discapture && customactive,0);

		if (ni_saturation!=null) ni_saturation.setActive(!discapture && customactive,4);
		if (ni_brightness!=null) ni_brightness.setActive(!discapture && customactive,4);

		// negative black levels are stored as relative values
		for (int i=0; i<ni_wbblackabsvalue.length; i++) {
			if (flp_wbblackvalue[i]!=null)
				if (parms.theWbc.vidimage.wb.darkreference[0][i]>=0)
					flp_wbblackvalue[i].setFlip('a');
				else
					flp_wbblackvalue[i].setFlip('r');
			if (flp_wbblacktarget[i]!=null)
				if (parms.theWbc.vidimage.wb.darktarget[0][i]>=0)
					flp_wbblacktarget[i].setFlip('a');
				else
					flp_wbblacktarget[i].setFlip('r');
		}
		for (int i=0; i<ni_liblackabsvalue.length; i++) {
			if (flp_liblackvalue[i]!=null)
				if (parms.theWbc.vidimage.no.black[0][i]>=0)
					flp_liblackvalue[i].setFlip('a');
				else
					flp_liblackvalue[i].setFlip('r');
		}
	}

	/**
	 * Rebinds only the white reference and target inputs; the auto loop calls it after changing
	 * those values, leaving the other inputs alone.
	 */
	private
	void setMuiInput2(){
		for (int i=0; i<ni_wbwhitevalue.length; i++) {
			if (ni_wbwhitevalue[i]!=null)
				ni_wbwhitevalue[i].setVar(new RefIntVar(
					parms.theWbc.vidimage.wb.brightreference[0][i]));
			if (ni_wbwhitetarget[i]!=null)
				ni_wbwhitetarget[i].setVar(new RefIntVar(
					parms.theWbc.vidimage.wb.brighttarget[0][i]));
		}
	}

	/**
	 * Binds every existing control to a fresh variable holding the current parms value, showing
	 * each black level in both absolute and percent form; controls not yet built are skipped.
	 */
	protected
	void setMuiInput(){
		if (ni_gamma!=null) ni_gamma.setVar(new RefIntVar(
			parms.theWbc.vidimage.wb.gamma[0][0]));
		if (ni_saturation!=null) ni_saturation.setVar(new RefIntVar(
			parms.theWbc.saturation));
		if (ni_brightness!=null) ni_brightness.setVar(new RefIntVar(
			parms.theWbc.brightness));
		if (lst_wbblacktarget!=null) lst_wbblacktarget.setVar(new RefIntVar(
			parms.blacktargetmode));
		if (lst_wbwhitetarget!=null) lst_wbwhitetarget.setVar(new RefIntVar(
			parms.brighttargetmode));
		if (lst_liblacktarget!=null) lst_liblacktarget.setVar(new RefIntVar(
			parms.blacktargetmode));
		for (int x=0; x<4; x++) {
			for (int y=0; y<3; y++) {
				if (ni_intoRGB!=null && ni_intoRGB[y][x]!=null)
					ni_intoRGB[y][x].setVar(new RefDblVar(parms.theWbc.csintorgb[1+y][1+x]));
				if (ni_fromRGB!=null && ni_fromRGB[y][x]!=null)
					ni_fromRGB[y][x].setVar(new RefDblVar(parms.theWbc.csfromrgb[1+y][1+x]));
			}
		}

		lst_wbmode.setVar(new RefIntVar(parms.wbmode));
		on_auto.setVar(new RefIntVar(parms.theWbc.auto));

		// mask is the image's largest pixel value and stays 0 without an image.
		int mask = 0;
		if (imageobj!=null) {
			mask = IntX.mask(imageobj.getImageData().i_bitsused);
		}

		// negative values hold a relative level, in percent scaled by 65536
		for (int i=0; i<ni_wbblackabsvalue.length; i++) {
			if (ni_wbwhitevalue[i]!=null)
				ni_wbwhitevalue[i].setVar(new RefIntVar(
					parms.theWbc.vidimage.wb.brightreference[0][i]));
			if (ni_wbwhitetarget[i]!=null)
				ni_wbwhitetarget[i].setVar(new RefIntVar(
					parms.theWbc.vidimage.wb.brighttarget[0][i]));
			// Example with mask 255: a stored 51 shows 51 and 20.0%; a stored -1310721 shows
			// (1310721 - 1) / 65536 = 20.0% and round(255 × 1310720 / 6553600) = 51.
			if (parms.theWbc.vidimage.wb.darkreference[0][i]>=0) {
				if (ni_wbblackabsvalue[i]!=null)
					ni_wbblackabsvalue[i].setVar(new RefIntVar(
						parms.theWbc.vidimage.wb.darkreference[0][i]));
				if (ni_wbblackrelvalue[i]!=null)
					ni_wbblackrelvalue[i].setVar(new RefDblVar(
						100.*parms.theWbc.vidimage.wb.darkreference[0][i]/mask));
			}else{
				if (ni_wbblackabsvalue[i]!=null)
					ni_wbblackabsvalue[i].setVar(new
					RefIntVar(IntX.round((double)mask*
						(-parms.theWbc.vidimage.wb.darkreference[0][i]-1)/6553600.)));
				if (ni_wbblackrelvalue[i]!=null)
					ni_wbblackrelvalue[i].setVar(new
					RefDblVar((-parms.theWbc.vidimage.wb.darkreference[0][i]-1)/65536.));
			}
			if (parms.theWbc.vidimage.wb.darktarget[0][i]>=0) {
				if (ni_wbblackabstarget[i]!=null)
					ni_wbblackabstarget[i].setVar(new RefIntVar(
						parms.theWbc.vidimage.wb.darktarget[0][i]));
				if (ni_wbblackreltarget[i]!=null)
					ni_wbblackreltarget[i].setVar(new RefDblVar(
						100.*parms.theWbc.vidimage.wb.darktarget[0][i]/mask));
			}else{
				if (ni_wbblackabstarget[i]!=null)
					ni_wbblackabstarget[i].setVar(new
					RefIntVar(IntX.round((double)mask*
						(-parms.theWbc.vidimage.wb.darktarget[0][i]-1)/6553600.)));
				if (ni_wbblackreltarget[i]!=null)
					ni_wbblackreltarget[i].setVar(new
					RefDblVar((-parms.theWbc.vidimage.wb.darktarget[0][i]-1)/65536.));
			}
		}
		for (int i=0; i<ni_liblackabsvalue.length; i++) {
			if (parms.theWbc.vidimage.no.black[0][i]>=0) {
				if (ni_liblackabsvalue[i]!=null)
					ni_liblackabsvalue[i].setVar(new RefIntVar(
						parms.theWbc.vidimage.no.black[0][i]));
				if (ni_liblackrelvalue[i]!=null)
					ni_liblackrelvalue[i].setVar(new RefDblVar(
						100.*parms.theWbc.vidimage.no.black[0][i]/mask));
			}else{
				if (ni_liblackabsvalue[i]!=null)
					ni_liblackabsvalue[i].setVar(new
					RefIntVar(IntX.round((double)mask*
						(-parms.theWbc.vidimage.no.black[0][i]-1)/6553600.)));
				if (ni_liblackrelvalue[i]!=null)
					ni_liblackrelvalue[i].setVar(new
					RefDblVar((-parms.theWbc.vidimage.no.black[0][i]-1)/65536.));
			}
		}

		if (on_useCS!=null) on_useCS.setVar(new RefIntVar(parms.theWbc.vidimage.cs.mode));
		if (on_useWB!=null) on_useWB.setVar(new RefIntVar(parms.theWbc.vidimage.wb.mode));
		if (on_useNO!=null) on_useNO.setVar(new RefIntVar(parms.theWbc.vidimage.no.mode));
		if (lst_bayeralg!=null) lst_bayeralg.setVar(new RefIntVar(parms.theWbc.vidimage.bp.arg[0]));
	}

	/**
	 *	write MuiInput to parameter object.
	 */
	protected void getMuiInput(Object src) {

		// Copies the matrix inputs back into the 1-based csintorgb and csfromrgb.
		for  (int  i=0;  i<4;  i++) {
			for  (int  j=0;  j<3;  j++) {
				if  (ni_intoRGB != null && ni_intoRGB[j][i] != null)
					parms.theWbc.csintorgb[1+j][1+i] = ((RefDbl)ni_intoRGB[j][i].getTheVar()).get();
				if  (ni_fromRGB != null && ni_fromRGB[j][i] != null)
					parms.theWbc.csfromrgb[1+j][1+i] = ((RefDbl)ni_fromRGB[j][i].getTheVar()).get();
			}
		}


		// Black values keep their stored form: a non-negative value takes the absolute input, a
		// negative one the percent input encoded as -1 - round(65536 × percent). Example: 12.5%
		// becomes -1 - 819200 = -819201, and 0% becomes -1, so a relative value never turns
		// non-negative.
		for  (int  i=0;  i<ni_wbblackabsvalue.length;  i++) {

			if  (ni_wbblackabsvalue[i] != null  &&  ni_wbblackrelvalue[i] != null) {

				if  (parms.theWbc.vidimage.wb.darkreference[0][i] >= 0)
					parms.theWbc.vidimage.wb.darkreference[0][i] =
							((RefInt)ni_wbblackabsvalue[i].getTheVar()).get();
				else
					parms.theWbc.vidimage.wb.darkreference[0][i] =
							-1-IntX.round(65536.0*((RefDbl)ni_wbblackrelvalue[i].getTheVar()).get());
			}

			if  (ni_wbblackabstarget[i] != null  &&  ni_wbblackreltarget[i] != null) {

				if  (parms.theWbc.vidimage.wb.darktarget[0][i] >= 0)
					parms.theWbc.vidimage.wb.darktarget[0][i] =
						((RefInt)ni_wbblackabstarget[i].getTheVar()).get();
				else
					parms.theWbc.vidimage.wb.darktarget[0][i] =
							-1-IntX.round(65536.0*((RefDbl)ni_wbblackreltarget[i].getTheVar()).get());
			}

			if  (ni_wbwhitevalue[i] != null) {
				parms.theWbc.vidimage.wb.brightreference[0][i] =
						 	((RefInt)ni_wbwhitevalue[i].getTheVar()).get();
			}
			if  (ni_wbwhitetarget[i] != null) {
				parms.theWbc.vidimage.wb.brighttarget[0][i] = 
						 	((RefInt)ni_wbwhitetarget[i].getTheVar()).get();
			}
		}


			for  (int  i=0;  i<ni_liblackabsvalue.length;  i++) {

				if  (ni_liblackabsvalue[i] != null  &&  ni_liblackrelvalue[i] != null) {

					if  (parms.theWbc.vidimage.no.black[0][i] >= 0)
						parms.theWbc.vidimage.no.black[0][i] =
								((RefInt)ni_liblackabsvalue[i].getTheVar()).get();
					else
						parms.theWbc.vidimage.no.black[0][i] =
								-1-IntX.round(65536.0*((RefDbl)ni_liblackrelvalue[i].getTheVar()).get());
				}

			}

		// These three inputs always exist after construction, so they are read without null
		// checks.
		parms.theWbc.saturation = ((RefInt)ni_saturation.getTheVar()).get();
		parms.theWbc.brightness = ((RefInt)ni_brightness.getTheVar()).get();
		parms.theWbc.vidimage.wb.gamma[0][0] = ((RefInt)ni_gamma.getTheVar()).get();

		parms.theWbc.auto                  = on_auto.getTheVar().get();
		// The selected mode number is taken here; muiAction1 then loads the matching WBC when the
		// source was lst_wbmode.
		parms.wbmode                       = lst_wbmode.getTheVar().get();

	    if   (lst_wbblacktarget != null) 
	        parms.blacktargetmode = lst_wbblacktarget.getTheVar().get();

	    if   (lst_wbwhitetarget != null) 
	        parms.brighttargetmode = lst_wbwhitetarget.getTheVar().get();

		if  (on_useCS        != null)
			parms.theWbc.vidimage.cs.mode    = on_useCS.getTheVar().get();

		if  (on_useWB        != null)
			parms.theWbc.vidimage.wb.mode  = on_useWB.getTheVar().get();

		if  (on_useNO        != null)
			parms.theWbc.vidimage.no.mode     = on_useNO.getTheVar().get();

		if  (lst_bayeralg    != null)
			parms.theWbc.vidimage.bp.arg[0]= lst_bayeralg.getTheVar().get();

		if   (lst_aoisample  != null)
				parms.aoisample = lst_aoisample.getTheVar().get();
		if   (lst_hysteresis != null)
				parms.hysteresis = lst_hysteresis.getTheVar().get();
		if  (ni_updatetime   != null)
			parms.updateperiod = ((RefDbl)ni_updatetime.getTheVar()).get();
		if  (ni_updatefield  != null)
			parms.updatefields = ((RefInt)ni_updatefield.getTheVar()).get();

			// Keeps an open dialog's white goal list in step with the panel's.
			synchronized (this) {
				if  (dlg_colorbalance != null)
					dlg_colorbalance.setMuiInput();
			}
	}

	/**
	 *	load parameter object with WBC.
	 */
	private synchronized void loadMode(int mode) {

		if  (mode == 0) {
			parms.theWbc = parms.new WBC();					// reset mode
		}
		else if  (mode >  0  &&  mode <= parms.wbclist.size()) {
			// Custom modes use the WBC object held in wbclist itself, so later edits to theWbc
			// change that list entry.
			parms.theWbc = (PIXCIDXXWhiteBalanceParms.WBC) parms.wbclist.elementAt(mode - 1);
		}	else {
			// A predefined mode gets a fresh WBC filled by enumModeParms, with its inverse matrix
			// and integer vidimage derived here before it becomes theWbc.
			PIXCIDXXWhiteBalanceParms.WBC wbc = parms.new WBC();                        // predef modes
			enumModeParms(mode-PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE, wbc);
			wbc.camstate = enumModeCamera(mode-PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE);
			invertCsintorgb (wbc.csintorgb, wbc.csfromrgb);
			wbcToVidimage(wbc, wbc.vidimage, lst_bayeralg != null);
			parms.theWbc = wbc;
		}
	}


	/**
	 *	find a predefined or custom mode matching the video image and camera state;
	 *	returns the mode, or -1 if none matches.
	 */
	private synchronized int findMatchingMode(Kpxvidimage kpxvidimage, CameraState camstate) {

		// Predefined modes are tried first, so a predefined match wins over an identical custom.
		// Each candidate is built as loadMode would build it and compared with the live vidimage;
		// a candidate without a camera state skips the camera check.
		for  (int  i=0;  enumModeName(i) != null;  i++) {         // try to compare with
			PIXCIDXXWhiteBalanceParms.WBC wbc1 = parms.new WBC();                        // predef modes
			enumModeParms(i, wbc1);
			invertCsintorgb (wbc1.csintorgb, wbc1.csfromrgb);
			wbc1.camstate = enumModeCamera(i);
			wbcToVidimage(wbc1, wbc1.vidimage, lst_bayeralg != null);
			ErrLog.postTraceRD(this, "comparing: "+enumModeName(i));

			if   (!compareVidimage(kpxvidimage,  wbc1.vidimage, 
						lst_bayeralg != null, (options&0x1000) != 0))
			{
				ErrLog.postTraceRD(this, "!compare vidimage");
				continue;
			}
			if   (wbc1.camstate != null  &&  !compareCameraMode(camctrl, camstate, wbc1.camstate)) {
				ErrLog.postTraceRD(this, "!compare camstate");
				continue;
			}

			ErrLog.postTraceRD(this, "compared!: "+enumModeName(i));
			return PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE + i;
		}

		// Custom entries first have their stored matrices written into their own vidimage, then
		// are compared; unlike predefined ones, their camera state is always compared. The result
		// 1+i is the custom mode number.
		for  (int  i=0;  i<parms.wbclist.size();  i++) {

			PIXCIDXXWhiteBalanceParms.WBC wbc1 = (PIXCIDXXWhiteBalanceParms.WBC) parms.wbclist.elementAt(i);
			wbcToVidimage(wbc1, wbc1.vidimage, lst_bayeralg != null);
			ErrLog.postTraceRD(this, "comparing: "+"Custom "+i);

			if   (!compareVidimage(kpxvidimage,  wbc1.vidimage, 
						lst_bayeralg != null, (options&0x1000) != 0)) 
			{
				ErrLog.postTraceRD(this, "!compare vidimage");
				continue;
			}
			if   (!compareCameraMode(camctrl, camstate, wbc1.camstate)) {
				ErrLog.postTraceRD(this, "!compare camstate");
				continue;
			}

				return 1+i;
		}
		return -1;
	}

	/**
	 *	search the predefined modes for one matching the video image
	 *	and camera state.
	 *	RET the matching mode, or -1 if none matches.
	 */
	private synchronized int findPredefMatchingMode(Kpxvidimage kpxvidimage, CameraState camstate,
																							boolean saveGamma, boolean fullMatch)
	{
		int  i, j, k;

		ErrLog.postTraceRD(this, "findPredefMatchingMode");

		for  (i=0;  enumModeName(i) != null;  i++) {                // try to compare with
			PIXCIDXXWhiteBalanceParms.WBC wbc1 = parms.new WBC();                        // predef modes
			enumModeParms(i, wbc1);
			ErrLog.postTraceRD(this, "comparing: "+enumModeName(i)+
						" "+saveGamma+
						" "+fullMatch);

			wbc1.camstate = enumModeCamera(i);

			// With saveGamma the candidate takes the live gamma, so modes differing only in gamma
			// still match.
			if   (saveGamma) {
				for  (j=0;  j<wbc1.vidimage.wb.gamma.length;  j++) {
					for  (k=0;  k<wbc1.vidimage.wb.gamma[j].length;  k++) {
						wbc1.vidimage.wb.gamma[j][k] =
										kpxvidimage.wb.gamma[j][k];
					}
				}
			}

			if   (wbc1.camstate != null  &&  !compareCameraMode(camctrl, camstate, wbc1.camstate)) {
				ErrLog.postTraceRD(this, "!compare camstate");
				continue;
			}

			// With fullMatch, the live saturation and brightness stored in cs.arg are rebuilt into
			// the candidate, so a predefined mode still matches after those were changed. && binds
			// before ||, so this is skipped when either arg is 0, or when the candidate's color
			// stage is off and the 0x1000 bit is set.
			if   (fullMatch) {

				if   (wbc1.vidimage.cs.mode == 0  &&  (options&0x1000) != 0
							||  kpxvidimage.cs.arg[3] == 0
							||  kpxvidimage.cs.arg[2] == 0) ;
				else {
					// The mask drops the marker bit set by setCsintorgbFromWBC; example: a stored
					// 0x80000000 | 1000 gives 1000 / 10 = 100 percent.
					wbc1.saturation = (kpxvidimage.cs.arg[3] & 0x7FFFFFFF) / 10;
					wbc1.brightness = (kpxvidimage.cs.arg[2] & 0x7FFFFFFF) / 10;
					setCsintorgbFromWBC(wbc1);
				}

				invertCsintorgb (wbc1.csintorgb, wbc1.csfromrgb);
				wbcToVidimage(wbc1, wbc1.vidimage, lst_bayeralg != null);

				if   (!compareVidimage(kpxvidimage,  wbc1.vidimage, 
										lst_bayeralg != null, (options&0x1000) != 0))
				{
					ErrLog.postTraceRD(this, "!compare vidimage");
					continue;
				}
			} else {

				invertCsintorgb (wbc1.csintorgb, wbc1.csfromrgb);
				wbcToVidimage(wbc1, wbc1.vidimage, lst_bayeralg != null);
				ErrLog.postTraceRD(this, "comparing: "+enumModeName(i));

				if   (!compareVidimage(kpxvidimage,  wbc1.vidimage, 
								lst_bayeralg != null, (options&0x1000) != 0))
				{
					ErrLog.postTraceRD(this, "!compare vidimage");
					continue;
				}
			}
			ErrLog.postTraceRD(this, "matched! "+enumModeName(i));
			return PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE + i;
		}
		ErrLog.postTraceRD(this, "findPredefMatchingMode: none found");
		return -1;
	}

	/**
	 *	start a quick white balance on the current image.
	 */
	protected void muiActionQuickWhiteBalance(String scriptLabel0) {
		// Starts the quick white balance; 'w' selects the software white balance in
		// QuickBalance.run, and nothing happens without an image.
		if   (imageobj != null) {
			new QuickBalance(this, 'w', scriptLabel0);
		}
	}
	
	/**
	 * Handle actions from the panel's buttons, dialogs and inputs.
	 */
	@Override
	public void muiAction(Object source, Object event, Object obj) {

		// The advanced buttons build their page on first use, show it, and swap the bottom button
		// to "xs".
		if   (source.equals(btn_custadvanced)) {
			buildCustomAdvanced();
			flp_body.setFlip("y");
			flp_btn.setFlip("xs");
			setMuiDisable();
			return;
		}
		if   (source.equals(btn_autoadvanced)) {
			buildCustomAuto();
			flp_body.setFlip("a");
			flp_btn.setFlip("xs");
			setMuiDisable();
			return;
		}
		// Back and intro OK return to the standard page with the auto or custom advanced button
		// chosen by the auto flag.
		if   (source.equals(btn_xxxxstandard) || source.equals(btn_introOk)) {
			flp_body.setFlip("n");
			flp_btn.setFlip((parms.theWbc.auto != 0) ? "aa" : "ca");
			setMuiDisable();
			return;
		}
		// An AOI picked in ImageAOIPickDialog becomes the auto balance region, stored as origin
		// and size in parms.calibauto under the lock the auto loop also takes.
		if   (source instanceof ImageAOIPickDialog && event instanceof ImageAOI1) {
			synchronized (this) {
				Jpxywindow v = ((ImageAOI1) event).wind;
				parms.calibauto.origin.xd = v.nwx;
				parms.calibauto.origin.yd = v.nwy;
				parms.calibauto.width     = v.xdim();
				parms.calibauto.height    = v.ydim();
			}
		}
		else if   (source instanceof MuiDialog) {
			synchronized (this) {
				// When the color balance dialog itself reports an action here, the reference is
				// dropped so the next button press creates a new dialog.
				if   (source.equals(dlg_colorbalance)) {
					dlg_colorbalance = null;
				}
			}
		}
		else if   (source.equals(btn_blackbal)) {
			// Quick black balance runs on a QuickBalance worker; nothing happens without an image.
			if   (imageobj != null) {
				new QuickBalance(this, 'b', btn_blackbal.getLabel());
			}
		}
		else if   (source.equals(btn_whitebal)) {
			muiActionQuickWhiteBalance(btn_whitebal.getLabel());
		}
		else if   (source.equals(btn_colorbal)) {
			synchronized (this) {
				// A second press shows the existing dialog again instead of creating another.
				if   (dlg_colorbalance == null)
					dlg_colorbalance=new ColorBalance(
								MuiDialog.parentMuiFrameOf(this), 
								this, 
								new Frase(btn_colorbal.getLabel()),
								btn_colorbal.getScriptLabel0());
				else
					dlg_colorbalance.setVisible(true);
			}
		}
		else if   (source.equals(btn_autoaoi)) {
			// The AOI picker is parented on the enclosing dialog or frame, whichever holds the
			// panel, and starts from the current auto region clipped to the image.
			if   (imagevorker != null) {
				if   (MuiWindowX.parentMuiWindowOf(this) instanceof MuiDialog)
				{
					new ImageAOIPickDialog (this, 
								(MuiDialog) MuiWindowX.parentMuiWindowOf(this),
								imagevorker,
								new ImageAOI1(imageobj, 8196,
											new ColorSpace(67),
											parms.calibauto.getWindowWithin(imageobj.getImdim())
								),
								36);
				} else {
					new ImageAOIPickDialog (this, 
								(MuiFrame) MuiWindowX.parentMuiWindowOf(this),
								imagevorker,
								new ImageAOI1(imageobj, 8196,
											new ColorSpace(67),
											parms.calibauto.getWindowWithin(imageobj.getImdim())
								),
								36);
				}
			}
		}
		else {
			// Generic input path: copy every control into parms, let muiAction1 apply the specific
			// change, push to the hardware when it asks for that, then refresh the controls and
			// store parms in the keeper.
			getMuiInput(source);

			if   (muiAction1(source, event) && imageobj != null) {
				setXCLIB(parms.theWbc);
				imageobj.notifyImageObjUpdate(new ImageObjEvent(2, 
															 0, imageobj.getImdim3().sez-1));
			}

			if   (simplestyle)
				updateAsMatchingMode(true);

			setMuiInput();
			setMuiDisable();

			PIXCIDXXWhiteBalanceParms.setKeeper(parms);
		}
	}
	/**
	 * Select the predefined mode matching the current video state,
	 * or take the current video state as a custom mode.
	 * 
	 * @param onlyIfKnown	do nothing unless a predefined mode is selected
	 */
	protected void updateAsMatchingMode(boolean onlyIfKnown) {
		JavaX.println("updateAsMatchingMode: parms.wbmode = "+parms.wbmode);
		// Custom modes are left untouched when only known modes are wanted; this is the
		// simple-style path after each change or balance.
		if   (parms.wbmode < PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE && onlyIfKnown) {
			return;
		}

		if  (imageobj == null)
			return;

		try {
			CameraState camstate;
			Kpxvidstate kpxvidstate = new Kpxvidstate();
			// Reads the live video state for this image's state id.
			pxlib.getState(0, 31232+imageobj.getDefineState(), kpxvidstate);

			if  (camctrl == null)
				camstate = null;
			else
				camstate = camctrl.getCameraState();

			// The live state is compared with predefined modes only, taking gamma from the live
			// state and saturation and brightness from its stored flags.
			int newMode = findPredefMatchingMode(kpxvidstate.vidimage, camstate, true, true);
			JavaX.println("updateAsMatchingMode: findPredefMatchingMoode="+newMode);

			// A match switches to that predefined mode through the same path as the mode list,
			// unless it is already selected.
			if   (newMode > 0) {
				if   (parms.wbmode != newMode) {

					parms.wbmode = newMode;
					muiAction1(lst_wbmode, null);
					setMuiInput();
					setMuiDisable();
				}

				return;
			}

			// No predefined match while a predefined mode is selected: the live state becomes a
			// new custom entry, replacing older ones in demo, lite or simple style, and is
			// selected.
			if   (newMode == -1  &&  parms.wbmode >= PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE) {

				PIXCIDXXWhiteBalanceParms.WBC wbc = parms.new WBC();
				wbc.vidimage = kpxvidstate.vidimage;
				wbc.camstate = camstate;
				vidimageToWbc(wbc.vidimage, wbc, lst_bayeralg != null);

				// An inactive white balance with gamma 0 is given gamma 1.0 so the entry holds a
				// usable value.
				if  (wbc.vidimage.wb.mode == 0  &&  wbc.vidimage.wb.gamma[0][0] == 0)
					clearWBGamma(wbc.vidimage);

				// With the color stage off, both matrices are reset to identity unless the 0x1000
				// bit is set.
				if  (wbc.vidimage.cs.mode == 0  &&  (options&0x1000) == 0) {
					setIdentity(wbc.ccintorgb);
					setIdentity(wbc.csintorgb);
				}

				synchronized (this) {

					if  (XxapIpr.isDemoMode(false)  ||  XxapIpr.isLiteMode(false)  ||  simplestyle) {	// keep a single custom mode
						while (parms.wbclist.size() >= 1) 
							parms.wbclist.removeElementAt(parms.wbclist.size()-1);
					} 

					int [] presep = nextCustomId();
					wbc.customid = presep[0];
					parms.wbclist.insertElementAt(wbc, presep[1]);
					parms.wbmode = presep[1]+1;
					buildModeList();
				}

				setMuiInput();

				muiAction1(lst_wbmode, null);
				return;
			}

			// Otherwise a custom mode is already selected, so its WBC is overwritten with the live
			// state.
			synchronized (this) {
				parms.theWbc.vidimage = kpxvidstate.vidimage;
				parms.theWbc.camstate = camstate;
				vidimageToWbc(parms.theWbc.vidimage, parms.theWbc, lst_bayeralg != null);

				if   (parms.theWbc.vidimage.wb.mode == 0
							&&   parms.theWbc.vidimage.wb.gamma[0][0] == 0) 
				{
					clearWBGamma(parms.theWbc.vidimage);
				}

				if   (parms.theWbc.vidimage.cs.mode == 0
							&&   (options&0x1000) == 0) 
				{
					setIdentity(parms.theWbc.ccintorgb);
					setIdentity(parms.theWbc.csintorgb);
				}
			}
			setMuiInput();
			setMuiDisable();

		}
		catch (JpxerrnoException e) {
			return;
		}
	}

	/**
	 * Applies the change named by src to parms and returns true when the caller must push theWbc
	 * to the hardware and notify the image; branches that apply or restart things themselves
	 * return false.
	 */
	private boolean muiAction1(Object src, Object prop) {
		if (src.equals(btn_wbblackabsvalue) || src.equals(btn_wbblackrelvalue)
			) {
			synchronized (this) {
				// pixmax stays 0 without an image, so absolute results then come out as 0.
				int pixmax = 0;
				if (imageobj != null) {
				pixmax = IntX.mask(imageobj.getImageData().i_bitsused);
				}
			// Both line parities and all three channels are converted. Example with pixmax 255: a
			// relative -1310721 becomes round(255 × 1310720 / 6553600) = 51, and an absolute 51
			// becomes -(round(6553600 × 51 / 255) + 1) = -1310721.
			for (int ix=0; ix<2; ix++) {
				for (int ic=0; ic<3; ic++) {
					if (src.equals(btn_wbblackabsvalue)) {
						// Create a matching absolute value.
						if (parms.theWbc.vidimage.wb.darktarget[ix][ic] < 0) {
							parms.theWbc.vidimage.wb.darktarget[ix][ic] = 
									IntX.round(((double)pixmax) * 
									(-parms.theWbc.vidimage.wb.darktarget[ix][ic]-1) / 6.5536E06);
						}
						if (parms.theWbc.vidimage.wb.darkreference[ix][ic] < 0) {
							parms.theWbc.vidimage.wb.darkreference[ix][ic] = 
									IntX.round(((double)pixmax) *
									(-parms.theWbc.vidimage.wb.darkreference[ix][ic]-1) / 6.5536E06);
						}
					} else {
						// Create a matching relative value.
						if (parms.theWbc.vidimage.wb.darktarget[ix][ic] >= 0) {
							parms.theWbc.vidimage.wb.darktarget[ix][ic] = 
									- (IntX.round(6.5536E06 * 
									parms.theWbc.vidimage.wb.darktarget[ix][ic] / ((double)pixmax)) + 1);
						}
						if (parms.theWbc.vidimage.wb.darkreference[ix][ic] >= 0) {
							parms.theWbc.vidimage.wb.darkreference[ix][ic] = 
									- (IntX.round(6.5536E06 *
									parms.theWbc.vidimage.wb.darkreference[ix][ic] / ((double)pixmax)) + 1);
						}
					}
				}
					}
				}
			return true;
		} else if ((btn_liblackabsvalue != null && src.equals(btn_liblackabsvalue)) ||
				(btn_liblackrelvalue != null && src.equals(btn_liblackrelvalue))) {
			// The normalization black levels convert between forms the same way as the dark values
			// above.
			synchronized (this) {
				int pixmax = 0;
				if (imageobj != null) {
				pixmax = IntX.mask(imageobj.getImageData().i_bitsused);
				}
				if (src.equals(btn_liblackabsvalue)) {
					for (int ix=0; ix<2; ix++) {
						for (int ic=0; ic<3; ic++) {
							if (parms.theWbc.vidimage.no.black[ix][ic] < 0) {
								parms.theWbc.vidimage.no.black[ix][ic] = 
										(IntX.round(((double)pixmax) * 
										(-parms.theWbc.vidimage.no.black[ix][ic]-1) / 6.5536E06));
							}
						}
					}
				} else {
					for (int ix=0; ix<2; ix++) {
						for (int ic=0; ic<3; ic++) {
							if (parms.theWbc.vidimage.no.black[ix][ic] >= 0) {
								parms.theWbc.vidimage.no.black[ix][ic] = 
										- (IntX.round(6.5536E06 
										* parms.theWbc.vidimage.no.black[ix][ic] / ((double)pixmax)) + 1);
									
							}
						}
					}
				}
			}
			return true;
		} else if (src.equals(on_auto)) {
			// Toggling auto always stops the thread first; it restarts only if auto is now on and
			// the option bit or the demo and lite checks allow it, otherwise the flag is cleared
			// again.
			this.stopauto();
			if (parms.theWbc.auto != 0) {
				// An open color balance dialog is closed when auto is switched on.
				if (dlg_colorbalance != null) {
					dlg_colorbalance.dispose();
				}
				if (((this.options & LITEAUTOWB) != 0) || 
					(!XxapIpr.isDemoMode(true, mesgErrAutoWB) && !XxapIpr.isLiteMode(true, mesgErrAutoWB))) {
					startauto();
				} else {
					parms.theWbc.auto = 0;
				}
			}
			return false;
		} else if (src.equals(btn_newcustom)) {
			synchronized (this) {
				// In demo or lite mode the existing customs are dropped before copying, keeping at
				// most one.
				if (parms.wbclist.size() >= 1) {
					if (XxapIpr.isDemoMode(true, mesgErr2Custom) || XxapIpr.isLiteMode(true, mesgErr2Custom)) {
						// remove old customs.
						while (parms.wbclist.size() > 0) {
							parms.wbclist.removeElementAt(parms.wbclist.size() - 1);
						}
					}
				}
				// The current WBC is cloned so the new custom starts from the shown settings;
				// nextCustomId gives its id and the position that keeps wbclist ordered by id.
				PIXCIDXXWhiteBalanceParms.WBC awbc = (PIXCIDXXWhiteBalanceParms.WBC) parms.theWbc.clone();
				int[] loc = nextCustomId();
				awbc.customid = loc[0];
				parms.wbclist.insertElementAt(awbc, loc[1]);
				parms.wbmode = loc[1] + 1;
				parms.theWbc = awbc;

				buildModeList();
				// The camera mode is reapplied for the new entry; the force argument is false
				// because the new mode number is a custom one.
				setCameraMode(parms.theWbc.camstate, camctrl, parms.wbmode >= PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE);
			}
			flp_body.setFlip("n");
			flp_btn.setFlip((parms.theWbc.auto != 0) ? "aa" : "ca");
			return false;
		} else if (src.equals(btn_dupcustom)) {
			synchronized (this) {
				// Duplicate differs from Customize only in refusing, rather than clearing, when
				// demo or lite already has a custom.
				if (parms.wbclist.size() >= 1) {
					if (XxapIpr.isDemoMode(true, mesgErr2Custom) || XxapIpr.isLiteMode(true, mesgErr2Custom)) {
						return false;
					}
				}
				PIXCIDXXWhiteBalanceParms.WBC awbc = (PIXCIDXXWhiteBalanceParms.WBC) parms.theWbc.clone();
				int[] loc = nextCustomId();
				awbc.customid = loc[0];
				parms.wbclist.insertElementAt(awbc, loc[1]);
				parms.wbmode = loc[1] + 1;
				parms.theWbc = awbc;

				buildModeList();
				setCameraMode(parms.theWbc.camstate, camctrl, parms.wbmode >= PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE);
			}
			flp_body.setFlip("n");
			flp_btn.setFlip((parms.theWbc.auto != 0) ? "aa" : "ca");
			return false;
		} else if (src.equals(btn_delcustom)) {
			// Delete applies only to a valid custom mode number; otherwise nothing changes.
			if (parms.wbmode >= PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE) {
				return false;
			}
			if (parms.wbmode == 0 || parms.wbmode > parms.wbclist.size()) {
				return false;
			}
			// Stopped before taking the panel lock, which the auto thread needs to end.
			this.stopauto();
			synchronized (this) {
				parms.wbclist.removeElementAt(parms.wbmode - 1);
				// The selection moves to the previous custom, or to the first predefined mode when
				// the first custom was deleted; example: deleting mode 3 of three selects 2.
				if (parms.wbmode > 1) {
					parms.wbmode--;
				} else {
					parms.wbmode = PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE;
				}
				buildModeList();
			}
			src = lst_wbmode;
			// respond like dropdown.	
		} 
		// Mode change: stop auto, load the WBC, apply the camera and hardware state, refresh the
		// image, restart auto if the new WBC has it, and close the dialog for predefined modes.
		if (src.equals(lst_wbmode)) {
			this.stopauto();
			loadMode(parms.wbmode);
			setCameraMode(parms.theWbc.camstate, camctrl, parms.wbmode >= PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE);
			setXCLIB(parms.theWbc);
			if (imageobj != null) imageobj.notifyImageObjUpdate(
					new ImageObjEvent(2, 0, imageobj.getImdim3().sez - 1));
			synchronized (this) {
				if (parms.theWbc.auto != 0) {
					startauto();
				}
			}
			if (parms.wbmode >= PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE && dlg_colorbalance != null) {
				dlg_colorbalance.dispose(); // Dismiss dlg.
			}
			return false;
		} else {
			synchronized (this) {
				if (src instanceof MuiNumInput || src instanceof MuiOnInput || src instanceof MuiListInput) {
					// An edit to row 0 of a black or white value is copied to row 1, so both line
					// parities get the same setting.
					for (int ix=0; ix<3; ix++) {
						if (src.equals(ni_wbblackabsvalue[ix])) {
							parms.theWbc.vidimage.wb.darkreference[1][ix] = parms.theWbc.vidimage.wb.darkreference[0][ix];
						}
						if (src.equals(ni_wbblackrelvalue[ix])) {
							parms.theWbc.vidimage.wb.darkreference[1][ix] = parms.theWbc.vidimage.wb.darkreference[0][ix];
						}
						if (src.equals(ni_wbblackabstarget[ix])) {
							parms.theWbc.vidimage.wb.darktarget[1][ix] = parms.theWbc.vidimage.wb.darktarget[0][ix];
						}
						if (src.equals(ni_wbblackreltarget[ix])) {
							parms.theWbc.vidimage.wb.darktarget[1][ix] = parms.theWbc.vidimage.wb.darktarget[0][ix];
						}
						if (src.equals(ni_wbwhitevalue[ix])) {
							parms.theWbc.vidimage.wb.brightreference[1][ix] = parms.theWbc.vidimage.wb.brightreference[0][ix];
						}
						if (src.equals(ni_wbwhitetarget[ix])) {
							parms.theWbc.vidimage.wb.brighttarget[1][ix] = parms.theWbc.vidimage.wb.brighttarget[0][ix];
						}
						if (ni_liblackabsvalue[ix] != null && src.equals(ni_liblackabsvalue[ix])) {
							parms.theWbc.vidimage.no.black[1][ix] = parms.theWbc.vidimage.no.black[0][ix];
						}
						if (ni_liblackrelvalue[ix] != null && src.equals(ni_liblackrelvalue[ix])) {
							parms.theWbc.vidimage.no.black[1][ix] = parms.theWbc.vidimage.no.black[0][ix];
						}
					}
					// Gamma is stored times 1000; a value other than 1.0 first turns white balance
					// on, then all six gamma entries take it. Example: 2200 gives 2.2.
					if (src.equals(ni_gamma)) {
						double gamma = parms.theWbc.vidimage.wb.gamma[0][0] / 1000.0;
						if (gamma != 1) {
							enableWB(parms.theWbc.vidimage);
						}
						setWBGamma(parms.theWbc.vidimage, gamma);
					}

					// A saturation or brightness change rebuilds csintorgb from ccintorgb.
					if (src.equals(ni_saturation) || src.equals(ni_brightness)) {
						setCsintorgbFromWBC(parms.theWbc);
					}
					if (src.equals(on_useCS) || src.equals(on_useWB) || src.equals(on_useNO)) {
					} else if (src.equals(lst_bayeralg)) {
					}
					if (ni_intoRGB != null) {
						for (int i=0; i<4; i++) {
							for (int j=0; j<3; j++) {
								// A direct matrix edit resets saturation and brightness to 100%
								// and makes the edited matrix the base, so a later saturation
								// change starts from it.
								if (src.equals(ni_intoRGB[j][i])) {
									parms.theWbc.saturation = 100;
									parms.theWbc.brightness = 100;
									LinearAlgebra.copy(parms.theWbc.csintorgb, parms.theWbc.ccintorgb); // yes,CCINTORRGB
									invertCsintorgb(parms.theWbc.csintorgb, parms.theWbc.csfromrgb);
									return true;
								}
							}
						}
					}
				} else {
					// Other sources change nothing, so no hardware update is requested.
					return false;
				}
			}
			return true;
		}
	}

	private int[] nextCustomId() {
		// Returns {first free customid after a gap, index to insert at}.
		for (int i=0; i<parms.wbclist.size()-1; i++) {
			PIXCIDXXWhiteBalanceParms.WBC awbc = (PIXCIDXXWhiteBalanceParms.WBC) parms.wbclist.elementAt(i);
			PIXCIDXXWhiteBalanceParms.WBC awbcx = (PIXCIDXXWhiteBalanceParms.WBC) parms.wbclist.elementAt(i+1);
			// Example: ids 1, 2, 4 give {3, 2}, inserting id 3 before id 4; ids 1, 2, 3 fall
			// through to {4, 3}; an empty list gives {1, 0}.
			if (awbcx.customid > (awbc.customid + 1)) {
				return new int[]{awbc.customid + 1, i + 1};
			}
		}
		return new int[]{parms.wbclist.size() + 1, parms.wbclist.size()};
	}

	/**
	 * Scales the white references so the image pixel at the cursor takes the hue and saturation of
	 * the chosen palette color while keeping its own brightness. Both colors are first mapped from
	 * display values back to white balance input values.
	 */
	protected void tweakColorCalibrate(Kpxvidimage vidimage, Color btwnColor, Jpxy scro) {
		synchronized(this) {
			int[] preWbColor = new int[]{btwnColor.getRed(),btwnColor.getGreen(),btwnColor.getBlue()};
			mapDisplayToWB(vidimage, preWbColor, 255, false);
			float[] hsb = Color.RGBtoHSB(preWbColor[0], preWbColor[1], preWbColor[2], null);
			PixelValue kpxPixel = ImageObj.getPixel(scro.x, scro.y, imagevorker.getCurrentBuffer(), imageobj);
			Color imaColor = kpxPixel.RGBtoColor();
			int[] preWbColor1 = new int[]{imaColor.getRed(),imaColor.getGreen(),imaColor.getBlue()};
			mapDisplayToWB(vidimage, preWbColor1, 255, false);
			float[] imaHSBColor = Color.RGBtoHSB(preWbColor1[0], preWbColor1[1], preWbColor1[2], null);
			// Only the palette color's brightness is replaced by the image's, so topdim is the
			// wanted color at the pixel's current brightness.
			float bv = imaHSBColor[2];
			hsb[2] = bv;
			Color topdim = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
			int[] toprgb = new int[]{topdim.getRed(),topdim.getGreen(),topdim.getBlue()};
			int toptop = Math.max(toprgb[0], Math.max(toprgb[1], toprgb[2]));
			int imgtop = Math.max(preWbColor1[0], Math.max(preWbColor1[1], preWbColor1[2]));
			// Each qualifying channel's reference is multiplied by measured over wanted. Example:
			// reference 4000, pixel channel 100 and wanted 125 give 3200, raising that channel's
			// gain target/reference by 125/100.
			for (int i=0; i<3; i++) {
				// avoid zero divide, and avoid increased color fragility by requiring img to have a dynamic range above 10%.
				if (toprgb[i] != 0 && toprgb[i] >= (toptop / 10) && preWbColor1[i] >= (imgtop / 10)) {
					for (int j=0; j<2; j++) {
						vidimage.wb.brightreference[j][i] = IntX.round(((double)vidimage.wb.brightreference[j][i]) * preWbColor1[i] / toprgb[i]);
						// Only writes ref, leaving target unchanged.
					}
				}
			}
		}
	}
	
	/**
	 * Writes wbc into the hardware video state for this image and notifies Kpxlib observers with
	 * "formatChanged"; this panel's update then reloads through updateFromXCLIB(false). Errors are
	 * logged and the state is not defined.
	 */
	protected void setXCLIB(PIXCIDXXWhiteBalanceParms.WBC wbc) {
		if (imageobj == null) return;
		try {
			Kpxvidstate kpxvidstate = new Kpxvidstate();
			pxlib.getState(0, 31232 + imageobj.getDefineState(), kpxvidstate); 
			// The wb and no stages are copied whole; wbcToVidimage then refreshes wbc's own
			// integer color matrix and writes the color stage and, when dobayer, the spatial
			// choice into the live state.
			kpxvidstate.vidimage.wb.copy(wbc.vidimage.wb, kpxvidstate.vidimage.wb);
			kpxvidstate.vidimage.no.copy(wbc.vidimage.no, kpxvidstate.vidimage.no);
			wbcToVidimage(wbc, wbc.vidimage, (this.lst_bayeralg != null));
			wbcToVidimage(wbc, kpxvidstate.vidimage, (this.lst_bayeralg != null));
			pxlib.defineState(0, 31232 + imageobj.getDefineState(), kpxvidstate);
			pxlib.setChanged();
			pxlib.notifyObservers("formatChanged");
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		}
	}
	
	/**
	 * Reconciles parms with the live video state, which may have been changed elsewhere. Full
	 * style matches against predefined and custom modes; simple style goes through
	 * updateAsMatchingMode.
	 */
	private void updateFromXCLIB(boolean force) {
		if (imageobj == null) return;

		if (!this.simplestyle) {
			try {
				Kpxvidstate kpxvidstate = new Kpxvidstate();
				pxlib.getState(0, 31232 + imageobj.getDefineState(), kpxvidstate); 
				int ufind;
				CameraState ucamstate = null;
				if (camctrl != null) {
					ucamstate = camctrl.getCameraState();
				}
				ufind = findMatchingMode(kpxvidstate.vidimage, ucamstate);
		
				// Example decisions: a custom mode 2 with no match is modified in place; a
				// predefined mode with no match yields a new custom; a custom mode 2 while mode 3
				// matches switches only when force is true.
				if (ufind == -1 || ufind != parms.wbmode) {
					// A custom mode in use is kept and modified when nothing matches,
					// or, unless forced, when a different mode matches: do not interrupt prior work.
					boolean modifyCurrent = (ufind == -1 && parms.wbmode < PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE)
							|| (ufind > 0 && parms.wbmode < PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE && !force);
					if (!modifyCurrent) {
						if (ufind > 0) { 
							// switch to the matching mode.
							parms.wbmode = ufind;
							muiAction1(lst_wbmode, null);
							setMuiInput();
							setMuiDisable();
						} else {
						// create a new custom mode and use it.
						PIXCIDXXWhiteBalanceParms.WBC udul = parms.new WBC();
						udul.vidimage = kpxvidstate.vidimage;
						udul.camstate = ucamstate;
						vidimageToWbc(udul.vidimage, udul, (this.lst_bayeralg != null));
						if (udul.vidimage.wb.mode == 0 &&
							udul.vidimage.wb.gamma[0][0] == 0) {
							// otherwise, leave gamma.
							clearWBGamma(udul.vidimage);
						}
						if (udul.vidimage.cs.mode == 0 && (this.options & 0x1000) == 0) {
							// Default position.
							setIdentity(udul.ccintorgb);
							setIdentity(udul.csintorgb);
						}
						
						synchronized (this) {
							if (XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false) || this.simplestyle) {
								// remove old customs.
								while (parms.wbclist.size() >= 1) {
									parms.wbclist.removeElementAt(parms.wbclist.size() - 1);
								}
							}
							int[] loc = nextCustomId();
							udul.customid = loc[0];
							parms.wbclist.insertElementAt(udul, loc[1]);
							parms.wbmode = loc[1] + 1;

							buildModeList();
						}
						setMuiInput();
						muiAction1(lst_wbmode, null);
				
						} 
					} else {
						// modify the current mode instead
						synchronized (this) {
							// The live state replaces theWbc's vidimage and camera state, and the
							// matrices are recovered from it.
							parms.theWbc.vidimage = kpxvidstate.vidimage;
							parms.theWbc.camstate = ucamstate;
							if (parms.theWbc.vidimage.cs.mode == 0 && (this.options & 0x1000) == 0) {
								// Default position.
								setIdentity(parms.theWbc.ccintorgb);
							}
							vidimageToWbc(parms.theWbc.vidimage, parms.theWbc, (this.lst_bayeralg != null));
							if (parms.theWbc.vidimage.wb.mode == 0 &&
								parms.theWbc.vidimage.wb.gamma[0][0] == 0) {
								// otherwise, leave gamma.
								clearWBGamma(parms.theWbc.vidimage);
							}
							if (parms.theWbc.vidimage.cs.mode == 0 && (this.options & 0x1000) == 0) {
								// Default position.
								setIdentity(parms.theWbc.ccintorgb);
								setIdentity(parms.theWbc.csintorgb);
							}
						}
						setMuiInput();
						setMuiDisable();
					}
				}
			} catch (JpxerrnoException e) {
				ErrLog.post(this, e);
			}
			return;
		}
		updateAsMatchingMode(false);
	}

	/**
		Computes the color correction matrix from a color chart
		measured within the given AOI, and stores it into {@code wbc}.
	 */
	protected void colorCheckerCalibrate(
		PIXCIDXXWhiteBalanceParms.WBC wbc,
		GraphicRectArray gaoi, int illum, double maxCCMat, Jpxabort jpxabort) {

		short[][]
		colorChecker = colorChecker3;
		// The chart choice is a character code: 'CCs' picks colorChecker1, 'CCL' a re-indexed copy
		// of colorChecker3, 'CCDC' colorCheckerDC, and anything else colorChecker3.
		if (illum == IntX.CCC('C', 'C', 's')) colorChecker = colorChecker1;
		if (illum == IntX.CCC('C', 'C', 'L')) {
			// re-index the patches as if the chart were a single column
			colorChecker = colorChecker3.clone();
			// Rows are cloned so colorChecker3 keeps its own indexes; example: a row with indexes
			// 2 and 1 becomes 8 and 0.
			for (int i = 0; i < colorChecker3.length; i++) {
				colorChecker[i] = colorChecker3[i].clone();
				colorChecker[i][3] += 6 * colorChecker3[i][4];
				colorChecker[i][4] = 0;
			}
		}

		short
		wbCol0[] = colorChecker[23],
		wbCol1[] = colorChecker[19];
		if (illum == IntX.CCCC('C', 'C', 'D', 'C')) {
			colorChecker = colorCheckerDC;
			wbCol0 = colorChecker[139];
			wbCol1 = colorChecker[112];
		}
		Object cookie = null;
		Jpximage nui = null;
		try {
			// startAccess is paired with endAccess in the finally block, so the image is released
			// on every return.
			cookie = imageobj.startAccess();

			Kpxvidstate wbstate = new Kpxvidstate();
			pxlib.getState(0, 31232 + imageobj.getDefineState(), wbstate);

			// The measuring state turns off the color stage, and white balance too when it does
			// not follow the color stage, then is defined under a second state id (+32) so the
			// live state is not disturbed.
			wbstate.vidimage.cs.mode = 0;
			if (wbstate.vidimage.cs.order <= wbstate.vidimage.wb.order)
				wbstate.vidimage.wb.mode = 0;

			nui = new Jpximage(14);
			pxlib.defineState(0, 31232 + imageobj.getDefineState() + 32,
				wbstate);
			pxlib.initPximage(imageobj.getUnitBit(), nui, 67, 0,
				31232 + imageobj.getDefineState() + 32,
				imagevorker.getCurrentBuffer() + 1, 0);

			// Only the two pixel layouts tested here, hint 67 with 3 components or hint 36 with 4,
			// are accepted.
			if (!(nui.d.pixelhint == 67 && nui.d.pixies == 3) &&
				!(nui.d.pixelhint == 36 && nui.d.pixies == 4)) {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorRGB);
				return;
			}

			if (gaoi.width < 4 || gaoi.height < 4) {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorAOISmall);
				return;
			}

			// count usable patches
			int nxr = 0;
			// Usable patches exclude any row with a 0 or 255 component and, for the DC chart, the
			// outer ring. With colorChecker3 all 24 rows count; with colorChecker1 only 14 do.
			for (int ci = 0; ci < colorChecker.length; ci++) {
				if (colorChecker[ci][0] != 255 &&
					colorChecker[ci][1] != 255 &&
					colorChecker[ci][2] != 255 &&
					colorChecker[ci][0] != 0 &&
					colorChecker[ci][1] != 0 &&
					colorChecker[ci][2] != 0 &&
					!(colorChecker == colorCheckerDC && ( // skip the chart's border patches
					colorChecker[ci][3] == 0 || colorChecker[ci][3] == 19 ||
					colorChecker[ci][4] == 0 || colorChecker[ci][4] == 11))) nxr++;
			}

			// allocate and fill matrix A and color vectors y, 1 .. n
			float[][]
				a = new float[nxr + 1][4 + 1],
				y = new float[4 + 1][nxr + 1];  // y[row][column]
			// The arrays are used from index 1, leaving row 0 and column 0 unused, as the calls to
			// MuiPeer.svdcmp and svbksb expect.
			double maxallave = 0;
			int atindex = 0;
			for (int ci = 0; ci < colorChecker.length; ci++) {
				if (colorChecker[ci][0] != 255 &&
					colorChecker[ci][1] != 255 &&
					colorChecker[ci][2] != 255 &&
					colorChecker[ci][0] != 0 &&
					colorChecker[ci][1] != 0 &&
					colorChecker[ci][2] != 0 &&
					// skip the chart's border patches
					!(colorChecker == colorCheckerDC && (
					colorChecker[ci][3] == 0 || colorChecker[ci][3] == 19 ||
					colorChecker[ci][4] == 0 || colorChecker[ci][4] == 11))) {

					// reference colors
					y[1][atindex + 1] = (float) (colorChecker[ci][0] *
						IntX.mask(nui.d.i_bitsused) / 255.0);
					y[2][atindex + 1] = (float) (colorChecker[ci][1] *
						IntX.mask(nui.d.i_bitsused) / 255.0);
					y[3][atindex + 1] = (float) (colorChecker[ci][2] *
						IntX.mask(nui.d.i_bitsused) / 255.0);

					// Measured per-channel averages over the patch region; the chart row's two
					// index columns select the region.
					double allave[] = getColorAverages(nui, gaoi,
							colorChecker[ci][3], colorChecker[ci][4]);

					double maxcolor = Math.max(allave[0], Math.max(allave[1], allave[2]));
					maxallave = Math.max(maxallave, maxcolor);
					// Any fully saturated patch aborts the calibration; one at 90% or more only
					// warns and continues.
					if (maxcolor >= IntX.mask(nui.d.i_bitsused)) {
						ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorSaturated);
						return;
					} else if (maxcolor >= 0.90 * IntX.mask(nui.d.i_bitsused)) {
						ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this,
							Frase.format(mesgColorAlmostSaturated, new Frase("10")));
					}

					a[atindex + 1][1] = (float) allave[0];
					a[atindex + 1][2] = (float) allave[1];
					a[atindex + 1][3] = (float) allave[2];

					// measure the two reference patches and map the reference
					// colors onto their measured range
					double[] xyz0x = getColorAverages(nui, gaoi,
							wbCol0[3], wbCol0[4]);
					double[] xyz0y = getColorAverages(nui, gaoi,
							wbCol1[3], wbCol1[4]);

					double[] wbCol0c = {0, 0, 0},
							wbCol1c = {0, 0, 0};
					for (int i = 0; i < 3; i++) {
						wbCol0c[0] = wbCol0[0] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
						wbCol0c[1] = wbCol0[1] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
						wbCol0c[2] = wbCol0[2] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
						wbCol1c[0] = wbCol1[0] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
						wbCol1c[1] = wbCol1[1] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
						wbCol1c[2] = wbCol1[2] *
								IntX.mask(nui.d.i_bitsused) / 255.0;
					}

					// The reference is mapped linearly so the two scaling patches land on their
					// measured averages. Example with mask 255: references 9 and 167 measured as
					// 20 and 180 turn a reference 88 into (88 - 9) / 158 × 160 + 20 = 100.
					y[1][atindex + 1] = (float) ((y[1][atindex + 1] -
							wbCol0c[0]) /
							(wbCol1c[0] - wbCol0c[0]) *
							(xyz0y[0] - xyz0x[0]) + xyz0x[0]);
					y[2][atindex + 1] = (float) ((y[2][atindex + 1] -
							wbCol0c[1]) /
							(wbCol1c[1] - wbCol0c[1]) *
							(xyz0y[1] - xyz0x[1]) + xyz0x[1]);
					y[3][atindex + 1] = (float) ((y[3][atindex + 1] -
							wbCol0c[2]) /
							(wbCol1c[2] - wbCol0c[2]) *
							(xyz0y[2] - xyz0x[2]) + xyz0x[2]);

					atindex++;
				}
			}
			// If even the brightest patch average is at most 25% of the maximum, the result is
			// discarded.
			if (maxallave <= 0.25 * IntX.mask(nui.d.i_bitsused)) {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this,
					Frase.format(mesgColorAlmostBlack, new Frase("25")));
				return;
			}

			// least squares solution via singular value decomposition
			float[]
				w = new float[4 + 1];
			float[][] v = new float[4 + 1][4 + 1];
			// svdcmp factors a in place; svbksb then solves, for each output channel, the
			// coefficients that best map the measured colors onto the rescaled references.
			int ok = MuiPeer.svdcmp(a, nxr, 4, w, v);
			double weightSum = 1.0;
			double minFQ = Double.MAX_VALUE;
			if (ok >= 0) {
				float[][]
					x = new float[3 + 1][3 + 1];
				MuiPeer.svbksb(a, w, v, nxr, 4, y[1], x[1]);
				MuiPeer.svbksb(a, w, v, nxr, 4, y[2], x[2]);
				MuiPeer.svbksb(a, w, v, nxr, 4, y[3], x[3]);

				// normalize so that white maps to unit luminance
				double lum = (x[1][1] + x[1][2] + x[1][3]) * 0.299 +
					(x[2][1] + x[2][2] + x[2][3]) * 0.587 +
					(x[3][1] + x[3][2] + x[3][3]) * 0.114;
				// Scales by the inverse luma of what the matrix does to white; example: if white
				// maps to luma 1.25, every coefficient is multiplied by 0.8. A zero luma leaves
				// the matrix unscaled.
				lum = lum == 0 ? 1.0 : 1.0 / lum;
				for (int inti = 1; inti <= 3; inti++) {
					for (int intj = 1; intj <= 3; intj++) {
						x[inti][intj] *= lum;
					}
				}

				// limit the largest coefficient to maxCCMat
				double fq = 0;
				for (int inti = 1; inti <= 3; inti++) {
					for (int intj = 1; intj <= 3; intj++) {
						fq = Math.max(fq, Math.abs(x[inti][intj]));
					}
				}

				// Example: with maxCCMat 2.0 and a largest magnitude of 3.0, every coefficient is
				// multiplied by 2/3.
				if (fq != 0) if (fq > maxCCMat) {
					for (int inti = 1; inti <= 3; inti++) {
						for (int intj = 1; intj <= 3; intj++) {
							x[inti][intj] *= maxCCMat / fq;
						}
					}
				}

				// The new matrix goes into ccintorgb with zero offsets, and setCsintorgbFromWBC
				// reapplies saturation and brightness on top of it.
				synchronized (this) {
					wbc.ccintorgb[1][1] = x[1][1];
					wbc.ccintorgb[1][2] = x[1][2];
					wbc.ccintorgb[1][3] = x[1][3];
					wbc.ccintorgb[1][4] = 0;
					wbc.ccintorgb[2][1] = x[2][1];
					wbc.ccintorgb[2][2] = x[2][2];
					wbc.ccintorgb[2][3] = x[2][3];
					wbc.ccintorgb[2][4] = 0;
					wbc.ccintorgb[3][1] = x[3][1];
					wbc.ccintorgb[3][2] = x[3][2];
					wbc.ccintorgb[3][3] = x[3][3];
					wbc.ccintorgb[3][4] = 0;
					setCsintorgbFromWBC(wbc);
				}
			} else {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorSVD);
			}
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		} finally {
			// Cleanup runs on every return, and simple style then re-matches the predefined modes.
			if (nui != null) nui.destruct();
			imageobj.endAccess(cookie);
			if (simplestyle)
				updateAsMatchingMode(true);
		}
	}

	/**
	  Computes the color correction matrix by writing a series of solid
	  colors into the image, snapping each one within the given window,
	  and comparing the measured colors with the written ones.
	*/
	protected void colorCRTCalibrate(Jpxabort jpxabort,
		PIXCIDXXWhiteBalanceParms.WBC wbc, Jpxywindow aoi,
		double maxCCMat) {
		// Fifteen test colors: every combination of 0 and 150 per channel, then every non-black
		// combination of 0 and 200; the first (black) and last (200 grey) set the scaling.
		short[][] targetColors = {
			{
				0, 0, 0
			}, {
				0, 0, 150
			}, {
				0, 150, 0
			}, {
				0, 150, 150
			}, {
				150, 0, 0
			}, {
				150, 0, 150
			}, {
				150, 150, 0
			}, {
				150, 150, 150
			}, {
				0, 0, 200
			}, {
				0, 200, 0
			}, {
				0, 200, 200
			}, {
				200, 0, 0
			}, {
				200, 0, 200
			}, {
				200, 200, 0
			}, {
				200, 200, 200
			} };

		Object cookie = null;
		Jpximage ui = null;
		try {
			cookie = imageobj.startAccess();

			// poll for cancel; the result is not acted on here
			if (jpxabort != null &&
				jpxabort.abortfunc(0, 0) != 0) {
			}

			// wbstate keeps the live state for restoring; colstate, with the color stage and
			// possibly white balance off, is defined under the live id while the test runs.
			Kpxvidstate wbstate = new Kpxvidstate();
			Kpxvidstate colstate = new Kpxvidstate();
			pxlib.getState(0, 31232 + imageobj.getDefineState(), wbstate);
			pxlib.getState(0, 31232 + imageobj.getDefineState(), colstate);

			colstate.vidimage.cs.mode = 0;
			if (colstate.vidimage.cs.order <= colstate.vidimage.wb.order)
				colstate.vidimage.wb.mode = 0;

			ui = new Jpximage(14);

			pxlib.defineState(0, 31232 + imageobj.getDefineState(), colstate);
			imageobj.notifyImageObjUpdate(new ImageObjEvent(2,
				0, imageobj.getImdim3().sez - 1));

			pxlib.initPximage(imageobj.getUnitBit(), ui, 67, 0,
				31232 + imageobj.getDefineState(),
				imagevorker.getCurrentBuffer() + 1, 0);

			// On an unsupported pixel layout the live state is restored before returning.
			if ((ui.d.pixelhint != 67 || ui.d.pixies != 3) &&
				(ui.d.pixelhint != 36 || ui.d.pixies != 4)) {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorRGB);
				pxlib.defineState(0, 31232 + imageobj.getDefineState(), wbstate);
				imageobj.notifyImageObjUpdate(new ImageObjEvent(2,
					0, imageobj.getImdim3().sez - 1));
				return;
			}

			int[] crtrgb;
			double[] realrgb = {0, 0, 0};

			// Live capture is stopped, then the code waits two seconds before drawing test colors.
			imagevorker.getVideoControl().goUnLive(false);
			sleep(2000);

			int nxr = targetColors.length;

			// allocate and fill matrix A and color vectors y, 1 .. n
			float[][]
				a = new float[nxr + 1][4 + 1],
				y = new float[4 + 1][nxr + 1];  // y[row][column]

			double[] allave0 = null;
			double[] allave15 = null;

			// For each color: fill the whole image, wait, snap, wait, then measure inside the AOI.
			// An abort request ends the run early.
			for (int ci = 0; ci < targetColors.length; ci++) {
				if (jpxabort != null &&
					jpxabort.abortfunc(ci, targetColors.length) != 0) return;

				Object modcookie = null;
				try {
					modcookie = imageobj.startModify();

					// Test color scaled to the image's maximum; example with mask 1023: 150
					// becomes (int)(150 × 1023 / 255) = 601.
					crtrgb = new int[] {
						(int) (targetColors[ci][0] *
						IntX.mask(ui.d.i_bitsused) / 255.0),
						(int) (targetColors[ci][1] *
						IntX.mask(ui.d.i_bitsused) / 255.0),
						(int) (targetColors[ci][2] *
						IntX.mask(ui.d.i_bitsused) / 255.0) };

					// fill the whole image with the target color
					ui.wind.nwx = ui.imdim.nwx;
					ui.wind.nwy = ui.imdim.nwy;
					ui.wind.sex = ui.imdim.sex;
					ui.wind.sey = ui.imdim.sey;
					ui.xwind(ui.wind, 's');
					if (ui.wind.xdim() < 2 || ui.wind.ydim() < 2) {
						ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorAOISmall);
						return;
					}
					Jpxipl.pxip8_pixset3(null, ui, crtrgb);
				} finally {
					imageobj.endModifyAndNotify(modcookie);
				}
				sleep(2000);

				// set measuring region
				ui.wind.nwx = aoi.nwx;
				ui.wind.nwy = aoi.nwy;
				ui.wind.sex = aoi.sex;
				ui.wind.sey = aoi.sey;
				ui.xwind(ui.wind, 's');
				if (ui.wind.xdim() < 2 || ui.wind.ydim() < 2) {
					ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorAOISmall);
					return;
				}

				// snap takes its timeout from wbstate's frame rate; a failed snap ends the run.
				if (!snap(jpxabort, imagevorker, true, wbstate)) return;
				sleep(2000);

				// reference color, scaled to the image's bit depth
				realrgb[0] = targetColors[ci][0] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				realrgb[1] = targetColors[ci][1] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				realrgb[2] = targetColors[ci][2] *
					IntX.mask(ui.d.i_bitsused) / 255.0;

				y[1][ci + 1] = (float) realrgb[0];
				y[2][ci + 1] = (float) realrgb[1];
				y[3][ci + 1] = (float) realrgb[2];

				// measured color
				double[] allave = getColorAverages(ui);
				double maxcolor = Math.max(allave[0], Math.max(allave[1], allave[2]));
				if (maxcolor >= IntX.mask(ui.d.i_bitsused)) {
					ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorSaturated);
					pxlib.defineState(0, 31232 + imageobj.getDefineState(), wbstate);
					imageobj.notifyImageObjUpdate(new ImageObjEvent(2,
						0, imageobj.getImdim3().sez - 1));
					return;
				} else if (maxcolor >= 0.90 * IntX.mask(ui.d.i_bitsused)) {
					ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this,
						Frase.format(mesgColorAlmostSaturated, new Frase("10")));
				}

				a[ci + 1][1] = (float) allave[0];
				a[ci + 1][2] = (float) allave[1];
				a[ci + 1][3] = (float) allave[2];

				// keep the measurements of the first and the last color
				if (ci == 0) allave0 = allave;
				if (ci == targetColors.length - 1) allave15 = allave;
			}

			// After the last color the live state is restored and the display refreshed.
			pxlib.defineState(0, 31232 + imageobj.getDefineState(), wbstate);
			imageobj.notifyImageObjUpdate(new ImageObjEvent(2,
				0, imageobj.getImdim3().sez - 1));

			// the first and last colors' measurements rescale the reference colors
			double
			blavgavg = (allave0[0] + allave0[1] +
				allave0[2]) / 3;
			double
			wvhavgavg = (allave15[0] + allave15[1] +
				allave15[2]) / 3;
			double[]
				blrref = new double[] {
				0, 0, 0 },
				wvhref = new double[] {
				0, 0, 0 };
			for (int intj = 0; intj < 3; intj++) {
				blrref[0] = targetColors[0][0] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				blrref[1] = targetColors[0][1] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				blrref[2] = targetColors[0][2] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				wvhref[0] = targetColors[targetColors.length - 1][0] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				wvhref[1] = targetColors[targetColors.length - 1][1] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
				wvhref[2] = targetColors[targetColors.length - 1][2] *
					IntX.mask(ui.d.i_bitsused) / 255.0;
			}
			// References are mapped linearly so black lands on black's measurement and the 200
			// grey on the grey's. Example with mask 255, measured black 10 and grey 190: a 150
			// reference becomes 150 / 200 × 180 + 10 = 145.
			for (int ri = 0; ri < nxr; ri++) {
				y[1][ri + 1] = (float) ((y[1][ri + 1] - blrref[0]) /
					(wvhref[0] - blrref[0]) *
					(allave15[0] - allave0[0]) + allave0[0]);
				y[2][ri + 1] = (float) ((y[2][ri + 1] - blrref[1]) /
					(wvhref[1] - blrref[1]) *
					(allave15[1] - allave0[1]) + allave0[1]);
				y[3][ri + 1] = (float) ((y[3][ri + 1] - blrref[2]) /
					(wvhref[2] - blrref[2]) *
					(allave15[2] - allave0[2]) + allave0[2]);
			}

			// least squares solution via singular value decomposition
			float[]
			w = new float[4 + 1];
			float[][] v = new float[4 + 1][4 + 1];
			int ok = MuiPeer.svdcmp(a, nxr, 4, w, v);
			if (ok >= 0) {
				float[][]
					x = new float[3 + 1][3 + 1];
				MuiPeer.svbksb(a, w, v, nxr, 4, y[1], x[1]);
				MuiPeer.svbksb(a, w, v, nxr, 4, y[2], x[2]);
				MuiPeer.svbksb(a, w, v, nxr, 4, y[3], x[3]);

				// normalize so that white maps to unit luminance
				double lum = (x[1][1] + x[1][2] + x[1][3]) * 0.299 +
					(x[2][1] + x[2][2] + x[2][3]) * 0.587 +
					(x[3][1] + x[3][2] + x[3][3]) * 0.114;
				lum = lum == 0 ? 1.0 : 1.0 / lum;
				for (int inti = 1; inti <= 3; inti++) {
					for (int intj = 1; intj <= 3; intj++) {
						x[inti][intj] *= lum;
					}
				}

				// limit the largest coefficient to maxCCMat
				double fq = 0;
				for (int inti = 1; inti <= 3; inti++) {
					for (int intj = 1; intj <= 3; intj++) {
						fq = Math.max(fq, Math.abs(x[inti][intj]));
					}
				}
				if (fq != 0) if (fq > maxCCMat) {
					for (int inti = 1; inti <= 3; inti++) {
						for (int intj = 1; intj <= 3; intj++) {
							x[inti][intj] *= maxCCMat / fq;
						}
					}
				}

				synchronized (this) {
					wbc.ccintorgb[1][1] = x[1][1];
					wbc.ccintorgb[1][2] = x[1][2];
					wbc.ccintorgb[1][3] = x[1][3];
					wbc.ccintorgb[1][4] = 0;
					wbc.ccintorgb[2][1] = x[2][1];
					wbc.ccintorgb[2][2] = x[2][2];
					wbc.ccintorgb[2][3] = x[2][3];
					wbc.ccintorgb[2][4] = 0;
					wbc.ccintorgb[3][1] = x[3][1];
					wbc.ccintorgb[3][2] = x[3][2];
					wbc.ccintorgb[3][3] = x[3][3];
					wbc.ccintorgb[3][4] = 0;
					setCsintorgbFromWBC(wbc);
				}
			} else {
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this, mesgColorSVD);
			}
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		} finally {
			if (ui != null) ui.destruct();
			imageobj.endAccess(cookie);
			if (simplestyle)
				updateAsMatchingMode(true);
		}
	}

/**
 * Worker for the quick balance buttons and doLightBalance; op is the character code of the
 * operation ('w', 'W' or 'b') and label the progress title.
 */
class QuickBalance
	implements Runnable
{
	PIXCIDXXWhiteBalance2Panel owner;
	int op;
	String label;
public QuickBalance(PIXCIDXXWhiteBalance2Panel owner0, int op0, String label0) {
	owner= owner0;
	op= op0;
	label= label0;

	// Only one worker may run; both starters lock the panel, and if thrd_colorbalance is already
	// set the constructor returns without starting, so the request is dropped.
	synchronized (owner) {
		if (thrd_colorbalance != null)
			return;
		thrd_colorbalance= new Thread(MuiSystem.theProcessThreadGroup(), this);
		thrd_colorbalance.start();
		}
	}
@Override
public void run() {
	Jpxabort progress= null;
	GraphicWindowPanel probe= null;
	try {
		progress= new JpxabortPopup(MuiWindowX.parentMuiWindowOf(owner), 500);
		if (progress != null)
			progress.startProcessing(label);
		// With thrd_colorbalance set, setMuiDisable disables the editing controls for the run.
		setMuiDisable();
		Kpxvidstate orig= new Kpxvidstate();
		pxlib.getState(0, 31232+imageobj.getDefineState(),
			orig);
		// A fresh frame is captured first, with a timeout from the live frame rate; failure ends
		// the run.
		if (!snap(progress, imagevorker, true, orig))
			return;
		// A visible, non-interactive rectangle shows the calibration window while the measurement
		// runs.
		probe= new GraphicWindowPanel(new GraphicWindow(parms.calibwind.getWindowWithin(imageobj.getImdim())),
			null, imageobj, imagevorker, null, 0L, "", "");
		probe.setVisibleInteract(true, false);

		if (op == 'w') {
			enableWB(owner.parms.theWbc.vidimage);
			whiteBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
			}
		// 'W' clears the white references, runs the camera white calibration, records the camera
		// state, and balances in software as well when the color stage follows white balance.
		if (op == 'W') {
			clearWBBright(owner.parms.theWbc.vidimage, true, false);
			cameraWhiteCalibrate(imageobj, null, parms.calibwind.getWindowWithin(imageobj.getImdim()),
				camctrl, owner.parms.brighttargetmode);
			parms.theWbc.camstate= camctrl.getCameraState();
			if (parms.theWbc.vidimage.cs.order
					> parms.theWbc.vidimage.wb.order) {
				if (!snap(progress, imagevorker, true, orig))
					return;
				enableWB(owner.parms.theWbc.vidimage);
				whiteBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
				}
			}
		// 'b' turns on normalization or white balance, according to useLIDark, before measuring
		// black.
		if (op == 'b') {
			if (useLIDark)
				enableNO(owner.parms.theWbc.vidimage);
			else
				enableWB(owner.parms.theWbc.vidimage);
			blackBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
			}
	} catch (JpxerrnoException e) {
		ErrLog.post(owner, e);
	} finally {
		// Cleanup always pushes theWbc to the hardware, refreshes image and controls, and closes
		// the progress and probe, even after an error.
		thrd_colorbalance= null;
		setXCLIB(parms.theWbc);
		imageobj.notifyImageObjUpdate(new ImageObjEvent(2, 0,
			imageobj.getImdim3().sez-1));
		setMuiInput();
		setMuiDisable();
		if (progress != null)
			progress.endProcessing();
		if (probe != null)
			probe.dispose();
		}
	}
}

/**
 * Measures the mean black level of each line parity and channel inside calibwind from the latest
 * buffer, with the corrections being calibrated switched off, and stores dark references or
 * normalization black levels in vidimage0 according to parms.blacktargetmode.
 */
protected void blackBalance(Kpxvidimage vidimage0, Jpxywindow calibwind)
{
Jpximage tmp0, tmp1, tmp2;
tmp0= tmp1= tmp2= null;
Object atthandle= null;
try {
	atthandle= imageobj.startAccess();
	Jpximagedata imgdata= imageobj.getImageData();
	Kpxvidstate masterstate= new Kpxvidstate();
	pxlib.getState(0, 31232+imageobj.getDefineState(), masterstate);
	// For normalization black all three stages are off; otherwise white balance is off, and the
	// color stage too when it follows white balance.
	if (useLIDark) {
		masterstate.vidimage.cs.mode= 0;
		masterstate.vidimage.wb.mode= 0;
		masterstate.vidimage.no.mode= 0;
		}
	else if (masterstate.vidimage.cs.order
			> masterstate.vidimage.wb.order) {
		masterstate.vidimage.cs.mode= 0;
		masterstate.vidimage.wb.mode= 0;
		}
	else
		masterstate.vidimage.wb.mode= 0;
	tmp0= new Jpximage(14);
	pxlib.defineState(0, 31232+imageobj.getDefineState()+32,
		masterstate);
	pxlib.initPximage(imageobj.getUnitBit(), tmp0, 67, 0,
		31232+imageobj.getDefineState()+32,
		imagevorker.getCurrentBuffer()+1, 0);
	tmp0.wind.nwx= calibwind.nwx;
	tmp0.wind.nwy= calibwind.nwy;
	tmp0.wind.sex= calibwind.sex;
	tmp0.wind.sey= calibwind.sey;
	// After xwind adjusts the window to the image, fewer than 2 pixels in either direction is
	// rejected.
	tmp0.xwind(tmp0.wind, 's');
	if (tmp0.wind.xdim() < 2 || tmp0.wind.ydim() < 2) {
		ErrLog.postErrorECS(XXAP.isWatchGuardStyle()?1:0, this, mesgBlackAOISmall);
		return;
		}
	if ((tmp0.d.pixelhint != 67 || tmp0.d.pixies != 3)
		&& (tmp0.d.pixelhint != 36 || tmp0.d.pixies != 4)) {
		ErrLog.postErrorECS(XXAP.isWatchGuardStyle()?1:0, this, mesgWhiteRGB);
		return;
		}
	tmp1= new Jpximage();
	tmp2= new Jpximage();
	// INFO
	//	calculate centroid of black for each channel, line parity, and calibration area
	int white[][]= new int[2][3];
	// white[line][channel] is the mean of one parity's channel: the mass from pxip8_masscenter
	// divided by the pixel count. The parity selector is XORed with the window's top-row parity,
	// so it is flipped when the window starts on an odd row.
	for (int line= 0; line < 2; line++) {
		tmp1.pximage_yodd(tmp0, 0, line ^ (tmp0.wind.nwy & 1));
		for (int channel= 0; channel < 3; channel++) {
			double sum1[]= new double[1];
			double sum2[]= new double[1];
			double sum3[]= new double[1];
			tmp2.pximage_colorslice(tmp1, 0, 1<<channel, 0);
			Jpxipl.pxip8_masscenter(null, tmp2, sum1, sum2, sum3);
			int samples= tmp2.wind.xdim()*tmp2.wind.ydim();
			if (samples != 0)
				white[line][channel]= IntX.round(sum1[0]/samples);
			}
		}
	int white0max= IntX.mask(imgdata.i_bitsused);
	int whitemin= Math.min(Math.min(white[0][0], Math.min(white[0][1], white[0][2]))
		, Math.min(white[1][0], Math.min(white[1][1], white[1][2])));
	int whitemax= Math.max(Math.max(white[0][0], Math.max(white[0][1], white[0][2]))
		, Math.max(white[1][0], Math.max(white[1][1], white[1][2])));
	int whiteavg= IntX.round(( white[0][0] + white[0][1] + white[0][2]
		+ white[1][0] + white[1][1] + white[1][2] ) / 6.0);
	// Only a warning: a black frame whose darkest mean already reaches 25% of the maximum is still
	// used.
	if (whitemin >= 0.25*white0max)
		ErrLog.postWarningECS(XXAP.isWatchGuardStyle()?1:0, this, mesgBlackBright);

	synchronized (this) {
		if (!useLIDark) {
			clearWBDark(vidimage0, false, true);
			// The chosen level is stored as a negative relative value; example: whitemin 8 with
			// maximum 255 gives -round(6553600 × 8 / 255) = -205604.
			switch (parms.blacktargetmode) {
			case '<':
				vidimage0.wb.darkreference[0][0]= -IntX.round( 6.5536E06*whitemin/white0max );
				break;
			case '>':
				vidimage0.wb.darkreference[0][0]= -IntX.round( 6.5536E06*whitemax/white0max );
				break;
			case 'a':
				vidimage0.wb.darkreference[0][0]= -IntX.round( 6.5536E06*whiteavg/white0max );
				break;
			}
			// Goal '0' stores each parity and channel's own level; the other goals copy [0][0]
			// into all six entries.
			switch (parms.blacktargetmode) {
			case '0':	// for all [0,1][RGB]
				for (int line= 0; line < 2; line++)
					for (int channel= 0; channel < 3; channel++)
						vidimage0.wb.darkreference[line][channel]= -IntX.round( 6.5536E06*white[line][channel]/white0max );
				break;
			default:		// for all [0,1][RGB]
				vidimage0.wb.darkreference[1][2]= vidimage0.wb.darkreference[0][2]=
					(vidimage0.wb.darkreference[1][1]= vidimage0.wb.darkreference[0][1]=
					(vidimage0.wb.darkreference[1][0]= vidimage0.wb.darkreference[0][0]));
				break;
				}
			}
		else {
			// Normalization black keeps each channel's level above the goal, clipped at 0;
			// example: levels 12, 10, 14 with goal '<' (minimum 10) give 2, 0, 4. Goal '0' stores
			// the raw levels.
			clearNODark(vidimage0);
			for (int line= 0; line < 2; line++) {
				for (int channel= 0; channel < 3; channel++) {
					switch (parms.blacktargetmode) {
					case '0':
						vidimage0.no.black[line][channel]= white[line][channel];
						break;
					case '<':
						vidimage0.no.black[line][channel]= Math.max(0, white[line][channel] - whitemin);
						break;
					case '>':
						vidimage0.no.black[line][channel]= Math.max(0, white[line][channel] - whitemax);
						break;
					case 'a':
						vidimage0.no.black[line][channel]= Math.max(0, white[line][channel] - whiteavg);
						break;
						}
					}
				}
			}
		}
	} catch (JpxerrnoException e) {
		ErrLog.post(this, e);
		return;
	} finally {
		if (tmp0 != null)
			tmp0.destruct();
		if (tmp1 != null)
			tmp1.destruct();
		if (tmp2 != null)
			tmp2.destruct();
		imageobj.endAccess(atthandle);
		if (simplestyle)
			updateAsMatchingMode(true);
		}
	}

/**
 * Measures the mean of each line parity and channel inside calibwind with white balance
 * neutralized, then sets references and targets in vidimage0 so each channel's gain
 * target/reference maps the measured level to the goal chosen by parms.brighttargetmode.
 */
private void whiteBalance(Kpxvidimage vidimage0, Jpxywindow calibwind)
{
Jpximage tmp0, tmp1, tmp2;
tmp0= tmp1= tmp2= null;
Object atthandle= null;
try {
	atthandle= imageobj.startAccess();
	Jpximagedata imgdata= imageobj.getImageData();
	Kpxvidstate masterstate= new Kpxvidstate();
	pxlib.getState(0, 31232+imageobj.getDefineState(), masterstate);
	// The measuring state drops the color stage when it follows white balance and resets bright
	// references, targets and gamma, so the pixels read are uncorrected.
	if (masterstate.vidimage.cs.order
			> masterstate.vidimage.wb.order) {
		masterstate.vidimage.cs.mode= 0;
		}
	clearWBBright(masterstate.vidimage, true, true);
	clearWBGamma(masterstate.vidimage);
	tmp0= new Jpximage(14);
	pxlib.defineState(0, 31232+imageobj.getDefineState()+32,
		masterstate);
	pxlib.initPximage(imageobj.getUnitBit(), tmp0, 67, 0,
		31232+imageobj.getDefineState()+32,
		imagevorker.getCurrentBuffer()+1, 0);
	tmp0.wind.nwx= calibwind.nwx;
	tmp0.wind.nwy= calibwind.nwy;
	tmp0.wind.sex= calibwind.sex;
	tmp0.wind.sey= calibwind.sey;
	tmp0.xwind(tmp0.wind, 's');
	if (tmp0.wind.xdim() < 2 || tmp0.wind.ydim() < 2) {
		ErrLog.postErrorECS(XXAP.isWatchGuardStyle()?1:0, this, mesgWhiteAOISmall);
		return;
		}
	if ((tmp0.d.pixelhint != 67 || tmp0.d.pixies != 3)
		&& (tmp0.d.pixelhint != 36 || tmp0.d.pixies != 4)) {
		ErrLog.postErrorECS(XXAP.isWatchGuardStyle()?1:0, this, mesgWhiteRGB);
		return;
		}
	tmp1= new Jpximage();
	tmp2= new Jpximage();
	// INFO
	//	calculate centroid of white for each channel, line parity, and calibration area
	int white[][]= new int[2][3];
	for (int line= 0; line < 2; line++) {
		tmp1.pximage_yodd(tmp0, 0, line ^ (tmp0.wind.nwy & 1));
		for (int channel= 0; channel < 3; channel++) {
			double sum1[]= new double[1];
			double sum2[]= new double[1];
			double sum3[]= new double[1];
			tmp2.pximage_colorslice(tmp1, 0, 1<<channel, 0);
			Jpxipl.pxip8_masscenter(null, tmp2, sum1, sum2, sum3);
			int samples= tmp2.wind.xdim()*tmp2.wind.ydim();
			if (samples != 0)
				white[line][channel]= IntX.round(sum1[0]/samples);
			}
		}
	int whitemin= Math.min(Math.min(white[0][0], Math.min(white[0][1], white[0][2]))
		, Math.min(white[1][0], Math.min(white[1][1], white[1][2])));
	int whitemax= Math.max(Math.max(white[0][0], Math.max(white[0][1], white[0][2]))
		, Math.max(white[1][0], Math.max(white[1][1], white[1][2])));
	int whiteavg= IntX.round(( white[0][0] + white[0][1] + white[0][2]
		+ white[1][0] + white[1][1] + white[1][2] ) / 6.0);
	// Saturation and low levels only warn; the balance is still computed.
	if (whitemax >= IntX.mask(imgdata.i_bitsused))
		ErrLog.postWarningECS(XXAP.isWatchGuardStyle()?1:0, this, mesgWhiteSaturated);
	else if (whitemax >= 0.9*IntX.mask(imgdata.i_bitsused))
		ErrLog.postWarningECS(XXAP.isWatchGuardStyle()?1:0, this, Frase.format(mesgWhiteAlmostSaturated,
			// % threshold
			new Frase("10")));
	if (whitemin < 0.25*IntX.mask(imgdata.i_bitsused))
		ErrLog.postWarningECS(XXAP.isWatchGuardStyle()?1:0, this, Frase.format(mesgWhiteAlmostBlack,
			// % threshold
			new Frase("25")));

	int mapto[]= new int[3];
	// mapto is the goal in display values: '0' the maximum, '<' the darkest mean, '>' the
	// brightest, 'a' the average, 'g' the luminance-weighted mean. Example: means 120, 150, 90
	// give 90, 150, 120 and 0.299×120 + 0.587×150 + 0.114×90 ≈ 134.
	switch (parms.brighttargetmode) {
	case '0':
		mapto[0]= mapto[1]= mapto[2]= IntX.mask(imgdata.i_bitsused);
		break;
	case '<':
		mapto[0]= mapto[1]= mapto[2]= whitemin;
		break;
	case '>':
		mapto[0]= mapto[1]= mapto[2]= whitemax;
		break;
	case 'a':
		mapto[0]= mapto[1]= mapto[2]= whiteavg;
		break;
	case 'g':
		mapto[0]= mapto[1]= mapto[2]=
			IntX.round(
			((white[0][0] + white[1][0]) * 0.299)/2
			+ ((white[0][1] + white[1][1]) * 0.587)/2
			+ ((white[0][2] + white[1][2]) * 0.114)/2
			);
		break;
	default:
		break;
		}
	// mapDisplayToWB converts the goal back through gamma and the color stage into white balance
	// input values.
	mapDisplayToWB(vidimage0, mapto, IntX.mask(imgdata.i_bitsused), false);

	// For 'g' the per-channel ratios are normalized by d so their luminance-weighted sum is 1,
	// keeping the overall brightness.
	if (parms.brighttargetmode == 'g') {
		double div0= (mapto[0] != 0) ? ((double) white[0][0])/mapto[0] : 0;
		double div1= (mapto[1] != 0) ? ((double) white[0][1])/mapto[1] : 0;
		double div2= (mapto[2] != 0) ? ((double) white[0][2])/mapto[2] : 0;
		double d;
		d= 0.299*div0 + 0.587*div1 + 0.114*div2;
		d= (d == 0) ? 1 : 1/d;
		vidimage0.wb.brighttarget[1][0]= vidimage0.wb.brighttarget[0][0]=
			4064 + (int) (System.currentTimeMillis() % 64L);
		vidimage0.wb.brighttarget[1][1]= vidimage0.wb.brighttarget[0][1]=
			4032 + (int) (System.currentTimeMillis() % 128L);
		vidimage0.wb.brighttarget[1][2]= vidimage0.wb.brighttarget[0][2]=
			3968 + (int) (System.currentTimeMillis() % 256L);
		vidimage0.wb.brightreference[1][0]= vidimage0.wb.brightreference[0][0]=
			IntX.round( div0*d*vidimage0.wb.brighttarget[0][0] );
		vidimage0.wb.brightreference[1][1]= vidimage0.wb.brightreference[0][1]=
			IntX.round( div1*d*vidimage0.wb.brighttarget[0][1] );
		vidimage0.wb.brightreference[1][2]= vidimage0.wb.brightreference[0][2]=
			IntX.round( div2*d*vidimage0.wb.brighttarget[0][2] );
		}
	else {
		// The reference is measured / goal × target, so the applied gain target/reference equals
		// goal / measured for any target value; example: measured 200 and goal 250 give a gain of
		// 1.25. Only parity 0 measurements feed both rows.
		vidimage0.wb.brighttarget[1][0]= vidimage0.wb.brighttarget[0][0]=
			4064 + (int) (System.currentTimeMillis() % 64L);
		vidimage0.wb.brighttarget[1][1]= vidimage0.wb.brighttarget[0][1]=
			4032 + (int) (System.currentTimeMillis() % 128L);
		vidimage0.wb.brighttarget[1][2]= vidimage0.wb.brighttarget[0][2]=
			3968 + (int) (System.currentTimeMillis() % 256L);
		vidimage0.wb.brightreference[1][0]= vidimage0.wb.brightreference[0][0]=
			IntX.round( white[0][0]/(double)mapto[0]*vidimage0.wb.brighttarget[0][0] );
		vidimage0.wb.brightreference[1][1]= vidimage0.wb.brightreference[0][1]=
			IntX.round( white[0][1]/(double)mapto[1]*vidimage0.wb.brighttarget[0][1] );
		vidimage0.wb.brightreference[1][2]= vidimage0.wb.brightreference[0][2]=
			IntX.round( white[0][2]/(double)mapto[2]*vidimage0.wb.brighttarget[0][2] );
		}
	} catch (JpxerrnoException e) {
		ErrLog.post(this, e);
		return;
	} finally {
		if (tmp0 != null)
			tmp0.destruct();
		if (tmp1 != null)
			tmp1.destruct();
		if (tmp2 != null)
			tmp2.destruct();
		imageobj.endAccess(atthandle);
		if (simplestyle)
			updateAsMatchingMode(true);
		}
	}

/**
 * Stops the auto thread and waits for it to end; called from the auto thread itself it does
 * nothing, since a thread joining itself would never return.
 */
protected void stopauto()
{
Thread localthrd= autothrd;
if (localthrd != null && localthrd != Thread.currentThread()) {
	try {
		autothrdflag= true;
		localthrd.interrupt();
		localthrd.join();
	} catch (InterruptedException ie) {
	}
	autothrd= null;
	}
}

/**
 * Starts one low-priority daemon auto thread if none exists and an image is present; the stop flag
 * is cleared before start so the loop runs.
 */
protected void startauto()
{
synchronized (this) {
	if (autothrd == null && imageobj != null) {
		autothrd= new Thread(MuiSystem.theDaemonThreadGroup, this
			, MuiSystem.theThreadNamePrefix+"-PIXCIDXXWBAuto");
		autothrd.setDaemon(true);
		autothrdflag= false;
		autothrd.start();
		}
	}
}

//======================================================================================
//
// THREAD IMPLEMENTATION
	
	//--------------------------------------------------------------------------------------
	// THREAD 
	//--------------------------------------------------------------------------------------

	@Override
	public void run()
	{
		// Auto white balance loop: every 50 ms it checks whether enough time and fields have
		// passed, then measures the auto AOI with white balance neutralized, derives new
		// references and targets, and applies them only when some channel's gain moves beyond the
		// hysteresis.
		long				updatedtime = 0;
		int					updatedVcnt = 0;
		
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);	
		
		// The loop ends only when stopauto sets autothrdflag; an interrupt merely cuts the sleep
		// short.
		while (!autothrdflag)
			{
			try { Thread.sleep(50); } catch (InterruptedException ie) {}
			
			// This thread does only work every updateperiod. 
			long updatetime = WinPeer.sysTimeMillis();
			
			// Field counter from the video status; both it and the clock must advance enough
			// before a cycle does work.
			int updatevcnt = pxlib.getVidStatusTimeVcnt(imageobj.getUnitBit(), 16384);
			
			// Example: with updatefields 5 a cycle waits until the counter is at least 5 past the
			// last measured value.
			if (updatetime-updatedtime < parms.updateperiod ||
				updatevcnt-updatedVcnt < parms.updatefields)
				continue;
			
			updatedtime = updatetime;
			updatedVcnt = updatevcnt;
			
			Object				access = null;
			Jpximage 			pximage_gray = null;
			Jpximage 			pximage_mask = null;
			Jpximage 			pximage_graycolor = null;
			
			try {
				access = imageobj.startAccess();
								
				Jpximagedata imagedata = imageobj.getImageData();
				
				// Retrieve the current video state, keep a copy of it,
				// and clear the white balance adjustments of the working
				// state so the measurement is based on unadjusted values.
				Kpxvidstate state_temp = new Kpxvidstate();
			
				pxlib.getState(0, (31232+imageobj.getDefineState()), state_temp);
				
				// state_restore keeps the live values for the comparison and for mapping the goal;
				// state_temp is modified for measuring.
				Kpxvidstate	state_restore = (Kpxvidstate)state_temp.clone();
				
				// Turn off color conversion if it follows white balance.
				if (state_temp.vidimage.cs.order > state_temp.vidimage.wb.order)
					state_temp.vidimage.cs.mode = 0;
				
				// Zero references and targets with gamma 1000 (1.0) give an uncorrected
				// measurement, defined under the separate state id +16.
				for (int color = 0; 
					 color < 3; 
					 color++)
					{ 
					state_temp.vidimage.wb.brightreference[0][color] =
					state_temp.vidimage.wb.brightreference[1][color] = 0;
					state_temp.vidimage.wb.brighttarget[0][color] =
					state_temp.vidimage.wb.brighttarget[1][color] = 0;
					state_temp.vidimage.wb.gamma[0][color] = 
					state_temp.vidimage.wb.gamma[1][color] = 1000;
					}
				
				// Define the modified state into a separate state id
				pxlib.defineState(0, (31232+imageobj.getDefineState()+16), state_temp);
									
				pximage_gray = new Jpximage(14);
				pximage_mask = new Jpximage();
				pximage_graycolor = new Jpximage();
				
				// Access the current buffer with the modified state
				pxlib.initPximage(imageobj.getUnitBit(), pximage_gray,
										67,
										0, (31232+imageobj.getDefineState()+16),
										imagevorker.getCurrentBuffer()+1, 0);
				
				
				// Images with fewer than three components are skipped; continue still runs the
				// finally block, so access is released.
				if (pximage_gray.d.pixies < 3)
					continue;
				
				// Get the automatic mask window
				synchronized (this) {
					Jpxywindow w_mask = parms.calibauto.getWindowWithin(pximage_gray.imdim);
					pximage_gray.wind.nwx = w_mask.nwx;
					pximage_gray.wind.nwy = w_mask.nwy;
					pximage_gray.wind.sex = w_mask.sex;
					pximage_gray.wind.sey = w_mask.sey;
					}
				pximage_gray.xwind(pximage_gray.wind, 115);
					

				if (pximage_gray.wind.xdim() < 2 || pximage_gray.wind.ydim() < 2)
					continue;
				
				// Measure slices of the image to get total bits for
				// each color channel
				double[] totalbits = { 0,0,0 };
				long[] totalcount = {0,0,0};
				
				// Example: aoisample 20 gives nslices 5, so 2-line slices start every 10 lines;
				// aoisample 100 samples every line pair.
				int nslices = 100/parms.aoisample;
				
				
				for(int i_color = 0;
						i_color < 3;
						 i_color++)
					{
					// Sample 2-line high slices of this color channel,
					// from the top, stepping by 2*(100/aoisample) lines.
					for(int i = 0;
							i < pximage_gray.wind.ydim();
							i += nslices*2)
						{
						pximage_mask.pximage_colorslice(pximage_gray,
								0,
								1<<Math.min(i_color, pximage_gray.d.pixies-1),
								0);
						// Assemble the test window as a 2-line high slice
						// of the pximage_mask window.
						pximage_mask.wind.nwy = i;
						pximage_mask.wind.sey = Math.min( pximage_mask.imdim.ydim(), 
											pximage_mask.wind.nwy+2 );	
						pximage_mask.xwind(pximage_mask.wind, 115);

						
						double[] masscenter = {0};
						
						Jpxipl.pxip8_masscenter(null, pximage_mask, 
												masscenter, new double[] {0}, new double[] {0});
						
						// Accumulate the mass and the pixel count of this slice.
						totalbits[i_color] += (masscenter[0]);
						// Mass and pixel counts are summed over the slices, so each channel mean
						// is weighted by area.
						totalcount[i_color] += (long)(pximage_mask.wind.xdim()*pximage_mask.wind.ydim());
						}
					}
				
				// Average each channel; skip the update if any channel
				// is nearly saturated or nearly black.
				boolean b_inrange = true;
				for (int color = 0; 
					color < 3; 
					color++)
					{
					// A channel mean at or above 90%, or at or below 10%, of the maximum skips
					// this cycle.
					totalbits[color] /= (double)totalcount[color];
					
					if (totalbits[color] >= IntX.mask(imagedata.i_bitsused)*0.9)
						{
						b_inrange = false;
						break;
						}
					if (totalbits[color] <= IntX.mask(imagedata.i_bitsused)*0.1)
						{
						b_inrange = false;
						break;
						}
					}
				if (!b_inrange)
					continue;
				
				int bitsmin = IntX.round(Math.min(totalbits[0], 
											 Math.min(totalbits[1], totalbits[2])));
				int bitsmax = IntX.round(Math.max(totalbits[0], 
											 Math.max(totalbits[1], totalbits[2])));
				int bitsavg = IntX.round((totalbits[0] + totalbits[1] + totalbits[2])/3.0);
				int[] rgb_target = new int[3];

				// Calibrate as set in popup menu
				switch(parms.brighttargetmode)
					{
					// Case values are the character codes of the goals '0', '<', '>', 'a' and 'g'
					// also used by whiteBalance.
					case 48:
						{
						int bitsmask = IntX.mask(imagedata.i_bitsused);
						rgb_target[2] = bitsmask;
						rgb_target[1] = bitsmask;
						rgb_target[0] = bitsmask;
						break;
						}
						
					case 60:
						rgb_target[2] = bitsmin;
						rgb_target[1] = bitsmin;
						rgb_target[0] = bitsmin;
						break;
						
					case 62:
						rgb_target[2] = bitsmax;
						rgb_target[1] = bitsmax;
						rgb_target[0] = bitsmax;
						break;
						
					case 97:
						rgb_target[2] = bitsavg;
						rgb_target[1] = bitsavg;
						rgb_target[0] = bitsavg;
						break;
						
					case 103:
						{
						int bitsvalue =
							IntX.round( totalbits[0] * 0.299 +
										 totalbits[1] * 0.587 +
										 totalbits[2] * 0.114);
						rgb_target[2] = bitsvalue;
						rgb_target[1] = bitsvalue;
						rgb_target[0] = bitsvalue;
						break;
						}
						
					default:
						break;
					}
				
				// Map the display targets to white balance targets of the current state
				mapDisplayToWB(state_restore.vidimage, rgb_target,
						  		IntX.mask(imagedata.i_bitsused),
						  		false);
				
				// The new reference is the measured mean and the target the mapped goal, for both
				// parities.
				for (int color = 0; 
					 color < 3; 
					 color++)
					{
					state_temp.vidimage.wb.brightreference[0][color] =
					state_temp.vidimage.wb.brightreference[1][color] = 
					IntX.round(totalbits[color]);
				
					state_temp.vidimage.wb.brighttarget[0][color] =
					state_temp.vidimage.wb.brighttarget[1][color] =
									rgb_target[color];
					}
				
				// Compare the new and the current target/reference ratios
				double[] newbrightvalue = {0,0,0};
				double[] oldbrightvalue = {0,0,0};
				
				// The gain ratios target/reference are compared, a zero reference leaving the
				// ratio 0. Example: old ratio 1.20 with hysteresis 10 needs a change of at least
				// 1.20 × 0.010 = 0.012, so 1.21 is ignored.
				for (int color = 0; 
					 color < 3; 
					 color++)
					{
					if (state_temp.vidimage.wb.brightreference[0][color] != 0)
						 newbrightvalue[color] = 
							(double)state_temp.vidimage.wb.brighttarget[0][color] /
							 state_temp.vidimage.wb.brightreference[0][color];
					if (state_restore.vidimage.wb.brightreference[0][color] != 0)
						 oldbrightvalue[color] = 
							(double)state_restore.vidimage.wb.brighttarget[0][color] /
							 state_restore.vidimage.wb.brightreference[0][color];
					}
				
				// Only update when a change reaches the hysteresis (in 1/1000ths)
				if (Math.abs(newbrightvalue[0]-oldbrightvalue[0]) >= 
								oldbrightvalue[0] * (parms.hysteresis/1000.0)
					||  Math.abs(newbrightvalue[1]-oldbrightvalue[1]) >= 
									oldbrightvalue[1] * (parms.hysteresis/1000.0)
					||  Math.abs(newbrightvalue[2]-oldbrightvalue[2]) >= 
									oldbrightvalue[2] * (parms.hysteresis/1000.0))
					{
					// Enable white balance and set the new values
					synchronized (this) {
						// Values are copied into theWbc under the panel lock, then pushed to the
						// hardware outside it.
						enableWB(parms.theWbc.vidimage);
						for (int color = 0; 
							 color < 3; 
							 color++)
							{
							parms.theWbc.vidimage.wb.brightreference[0][color] = state_temp.vidimage.wb.brightreference[0][color];
							parms.theWbc.vidimage.wb.brightreference[1][color] = state_temp.vidimage.wb.brightreference[1][color];
							parms.theWbc.vidimage.wb.brighttarget[0][color] = state_temp.vidimage.wb.brighttarget[0][color];
							parms.theWbc.vidimage.wb.brighttarget[1][color] = state_temp.vidimage.wb.brighttarget[1][color];
							}
						}
					
					// Download and set in xclib programmable 
					setXCLIB(parms.theWbc);		
					
					// Force update in display, after real settings get set
					imageobj.notifyImageObjUpdate(new ImageObjEvent(2, 
														 	0, imageobj.getImdim3().sez-1));
					// Only the white inputs are refreshed from this thread.
					setMuiInput2();
					}
			} catch (JpxerrnoException je)
					{
					ErrLog.post(this, je);
					} 
			finally
				{
				if (pximage_gray != null)
					pximage_gray.destruct();
				if (pximage_mask != null)
					pximage_mask.destruct();
				if (pximage_graycolor != null)
					pximage_graycolor.destruct();
				
				imageobj.endAccess(access);
				
				if (simplestyle)
					updateAsMatchingMode(true);
				}
			}
		}
	
	//--------------------------------------------------------------------------------------
	// DIALOG STATE FLOW
	//--------------------------------------------------------------------------------------
	
	private void imageResolutionUpdated(Jpxyzwindow n_imdim,
			Jpximagedata n_imagedata)
		{
		// If the spatial dimensions of this image have changed,
		// we may have to multiply the rects by this value
		if (imageobj != null)
			{
			// When the image size differs from the size the regions were set for, every
			// calibration region is scaled by the size ratio and the new size is recorded.
			// Example: going from 640×480 to 1280×960 doubles origins and sizes.
			if (parms.calibimdim.nwx != n_imdim.nwx
				|| parms.calibimdim.nwy != n_imdim.nwy
				|| parms.calibimdim.sex != n_imdim.sex
				|| parms.calibimdim.sey != n_imdim.sey)
				{
				synchronized(this) {
					double xmul = (double)n_imdim.xdim()/parms.calibimdim.xdim();
					double ymul = (double)n_imdim.ydim()/parms.calibimdim.ydim();
					
					parms.calibwind.origin.xd *= xmul;
					parms.calibwind.origin.yd *= ymul;
					parms.calibwind.width *= xmul;
					parms.calibwind.height *= ymul;
					
					parms.calibgrid24.origin.xd *= xmul;
					parms.calibgrid24.origin.yd *= ymul;
					parms.calibgrid24.xcenters *= xmul;
					parms.calibgrid24.ycenters *= ymul;
					
					parms.calibgrid24l.origin.xd *= xmul;
					parms.calibgrid24l.origin.yd *= ymul;
					parms.calibgrid24l.xcenters *= xmul;
					parms.calibgrid24l.ycenters *= ymul;
					
					parms.calibgrid240.origin.xd *= xmul;
					parms.calibgrid240.origin.yd *= ymul;
					parms.calibgrid240.xcenters *= xmul;
					parms.calibgrid240.ycenters *= ymul;
					
					parms.calibauto.origin.xd *= xmul;
					parms.calibauto.origin.yd *= ymul;
					parms.calibauto.width *= xmul;
					parms.calibauto.height *= ymul;
					
					parms.calibimdim = new Jpxywindow(
						n_imdim.nwx, n_imdim.nwy, n_imdim.sex, n_imdim.sey); 
					}
				}
			
			// Absolute black inputs, once built, are bounded to 0..mask-1 for the new bit depth.
			int bitsmask = IntX.mask(n_imagedata.i_bitsused);
			
			if (ni_wbblackabsvalue[0] != null)
				ni_wbblackabsvalue[0].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			if (ni_wbblackabsvalue[1] != null)
				ni_wbblackabsvalue[1].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			if (ni_wbblackabsvalue[2] != null)
				ni_wbblackabsvalue[2].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			
			if (ni_liblackabsvalue[0] != null)
				ni_liblackabsvalue[0].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			if (ni_liblackabsvalue[1] != null)
				ni_liblackabsvalue[1].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			if (ni_liblackabsvalue[2] != null)
				ni_liblackabsvalue[2].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			}
		}
	@Override
	public void eventFromImageObj(ImageObj imageobj, ImageObjEvent imageobjevent, int threadno)
		{
		if ((imageobjevent.flags & (0x100 | 0x800)) != 0)
			{
			// The image object is going away
			dispose();
			return;
			}	
		
		// A flagged size or format change rescales the regions and input bounds.
		if ((imageobjevent.flags & 0x40) != 0)
			imageResolutionUpdated(imageobj.getImdim3(), imageobj.getImageData());
		}
	
	@Override
	public void eventFromImageViewer(ImageObj imageobj, ImageVorker imagevorker, ImageObjEvent imageobjevent, int threadno)
		{
		}
	
	/**
	 * Only custom modes record the new camera state, as a clone; predefined modes keep theirs.
	 */
	public void		cameraStateChanged(CameraState ncamstate)
		{
		synchronized(this) {
			if (parms.wbmode < PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE)
				parms.theWbc.camstate = (CameraState)ncamstate.clone();
			}
		}
	
	public PIXCIDXXWhiteBalanceParms getTheParms()
		{
		return parms;
		}
	
	public PIXCIDXXWhiteBalanceParms getParmsCopy()
		{
		return (PIXCIDXXWhiteBalanceParms)parms.clone();
		}
	
	/**
	 * Replaces the live parms, trims them for demo or lite, rebuilds and rebinds the controls
	 * under the lock, then applies the selected mode through the mode-list path and registers the
	 * parms with the keeper.
	 */
	public void setParms(PIXCIDXXWhiteBalanceParms xparms)
		{	
		synchronized(this) {
			// Always keep the live parms up to date.
			// A reference to them can be gotten anytime with
			// getTheParms()
			parms = xparms;		
			
			// Demo and lite modes support one WB mode only, so
			// force the list to length one. A wbmode less than
			// 10000 keeps only the current WBC.
			if ((XxapIpr.isDemoMode(false) 
									|| XxapIpr.isLiteMode(false))
									&& parms.wbclist.size() > 1)
				if (parms.wbmode < PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE)
					{
					parms.wbclist.removeAllElements();
					// Always leave the current WBC in the mode list.
					parms.wbclist.addElement(parms.theWbc); 
					if (parms.wbmode != 0)
						parms.wbmode = 1;
					}
				else
					while (parms.wbclist.size() > 1)
						parms.wbclist.removeElementAt(1);
			
			buildModeList();			
			setMuiInput();
			setMuiDisable();
			}	
		
		// Update the draw window to match this new info
		muiAction1(lst_wbmode, null);
		
		// Register the parms with the keeper
		PIXCIDXXWhiteBalanceParms.setKeeper(parms);
		}
	
	// Dialog for white/black balance adjustment and color calibration.
	class ColorBalance	extends	MuiDialog
		implements	MuiInputee, Runnable
		{
		/**
		 * s is the owning panel; the dialog reads and writes its parms calibration fields
		 * directly.
		 */
		PIXCIDXXWhiteBalance2Panel	s;
		MuiDoxInput		dox_op;
		MuiDoxInput		dox_live;
		MuiListInput	lst_chart;
		MuiNumInput		ni_maxcoefficient;
		GraphicObjPanel	pan_wind = null;
		GraphicObjPanel	pan_grid = null;		
		MuiPanel pan_center;
		MuiBox1	box_graphic;
		PixelValueHSBCanvas	pan_hsbcanvas;
		
		MuiStdBtn	btn_std;
		
		/**
		 * abort comes from XxapIpr.aJpxabort and may be null; when present it reports progress and
		 * its component is placed in the button row.
		 */
		Jpxabort		abort = null;
		boolean			disposeAfterRun = false;
		
		/**
		 * Operation and chart of the graphic last shown; setGraphic compares with them to avoid
		 * rebuilding.
		 */
		int lastcalibop = 0;
		int lastcalibchart = 0;
		MuiButton	btn_help;
		MuiListInput	lst_whitetarget;

	/**
	 * Builds the operation, image source, goal, chart and coefficient controls from parms, writes
	 * their values back, and shows the dialog with the graphic for the current operation.
	 */
	public ColorBalance(MuiFrame frame, PIXCIDXXWhiteBalance2Panel owner,
							Frase title_prefix, String script_prefix) {
		super(frame, owner,
			new Frase(MuiWindowX.parentMuiWindowOf(owner).getTitle()+xTcs()+title_prefix),
			MuiWindowX.parentMuiWindowOf(owner).getScriptTitle()+eTcs()+script_prefix,
			false, 100);
		this.s = owner;
		abort = XxapIpr.aJpxabort(this);
		MoiFrases fraseset = new MoiFrases(this.getClass());

		// Chart values are character codes built by IntX, such as CC('C','C') or CCC('C','R','T');
		// run() and colorCheckerCalibrate compare against the same codes.
		lst_chart = new MuiListInput(this, new RefIntVar(owner.parms.calibchart),
			fraseset, "Calibration Target",
			nounAWB+" Calibration Target", null, MuiStyle.strWidth*2/3, true, 32);
		lst_chart.addItem(fraseset, "Macbeth ColorChecker",
			IntX.CC(67, 67));
		lst_chart.addItem(fraseset, "Macbeth ColorChecker (Line)",
			IntX.CCC(67, 67, 76));
		lst_chart.addItem(fraseset, "Macbeth ColorCheckerDC",
			IntX.CCCC(67, 67, 68, 67));
		lst_chart.addItem(fraseset, "CRT/LCD Display",
			IntX.CCC(67, 82, 84));
		if (XXAP.okObscureRD()) {
		lst_chart.addItem(fraseset, "Macbeth ColorChecker (Sat)",
			IntX.CCC(67, 67, 115));
		}
		lst_chart.fixVar();

		// Image source: 0 uses the existing image, 115 ('s') snaps a new one first.
		dox_live = new MuiDoxInput(this, new RefIntVar(owner.parms.caliblive), -1, true, 131072);
		dox_live.addItem(fraseset, "Adjust/Calibrate w. Existing Image", nounAWB+" Adjust/Calibrate w. Existing Image",
			null, 0, true);
		dox_live.addItem(fraseset, "Adjust/Calibrate w. Snapped Image", nounAWB+" Adjust/Calibrate w. Snapped Image",
			null, 115, true);
		dox_live.setTip(fraseset, "Use existing image for adjustment or calibration.", 0);
		dox_live.setTip(fraseset, "Snap new image for adjustment or calibration.", 115);
		dox_live.fixVar();

		// Operation codes are characters: 116 't' tweak, 119 'w' white balance, 98 'b' black
		// balance, 67 'C' color space, 99 'c' camera color, 87 'W' camera white, 66 'B' camera
		// black; the last argument enables each item per the options.
		dox_op = new MuiDoxInput(this, new RefIntVar(owner.parms.calibop), -1, true, 131072);
		dox_op.addItem(fraseset, "Tweak White Balance @ Cursor", nounAWB+" Tweak White Balance @ Cursor",
			null, 116, true);
		dox_op.addItem(fraseset, "Adjust White Balance", nounAWB+" Adjust White Balance",
			null, 119, true);
		dox_op.addItem(fraseset, "Adjust Black Balance", nounAWB+" Adjust Black Balance",
			null, 98, (PIXCIDXXWhiteBalance2Panel.this.options&NOBLACKBALANCE) == 0);
		dox_op.addItem(fraseset, "Advanced Color Space Calibration", nounAWB+" Advanced Color Space Calibration",
			null, 67, (PIXCIDXXWhiteBalance2Panel.this.options&CAMERACC) == 0);
		dox_op.addItem(fraseset, "Advanced Camera Color Calibration", nounAWB+" Advanced Camera Color Calibration",
			null, 99, (PIXCIDXXWhiteBalance2Panel.this.options&CAMERACC) != 0);
		dox_op.addItem(fraseset, "Advanced Camera White Calibration", nounAWB+" Advanced Camera White Calibration",
			null, 87, (PIXCIDXXWhiteBalance2Panel.this.options&CAMERAWB) != 0);
		dox_op.addItem(fraseset, "Advanced Camera Black Calibration", nounAWB+" Advanced Camera Black Calibration",
			null, 66, (PIXCIDXXWhiteBalance2Panel.this.options&CAMERABB) != 0);
		dox_op.fixVarActive();
		dox_op.setTip(fraseset, "Perform camera's analog or hardware white calibration with camera pointed at white target; "+
			"it may take several minutes.  Use of quality, non-reflective, non-fluorescent, white "+
			"target rather than a white piece of paper, is suggested.",
			87);
		dox_op.setTip(fraseset, "Perform camera's analog or hardware black calibration with lens iris closed or the lens capped;"+
			"it may take several seconds.",
			66);
		dox_op.setTip(fraseset, "Perform color calibration with camera pointed at a calibrated color target.",
			99);

		lst_chart.setTip(fraseset, "Perform color calibration with camera pointed at the CRT/LCD display of the camera's"+
			", captured image.  This works best with high quality CRT/LCD displays that are themselves calibrated.",
				IntX.CCC(67, 82, 84));
		String tip_grid = "Perform color calibration with camera pointed at a Macbeth ColorChecker(DC). "+
			"  Set the graphic of squares so that each graphic square is within the corresponding square "+
			"of the ColorChecker.  There is no need to try to fit the ColorChecker's boundaries exactly; "+
			"simply keep each graphic square well within the target square so that none of the border is "+
			"included.  The target MUST be evenly illuminated!";
		lst_chart.setTip(fraseset, tip_grid, IntX.CC(67, 67));
		lst_chart.setTip(fraseset, tip_grid, IntX.CCC(67, 67, 76));
		lst_chart.setTip(fraseset, tip_grid,
			IntX.CCCC(67, 67, 68, 67));

		dox_op.setTip(fraseset, "Adjust black balance with the lens iris closed or the lens capped.",
			98);
		dox_op.setTip(fraseset, "Adjust white balance with the camera pointed at a white target.",
			119);
		dox_op.setTip(fraseset, "Adjust the white balance by matching the color at a selected spot on the image to "+
			"a color on the color palette.  This doesn't allow independent 'tweaking' of multiple colors, but allows setting "+
			"the overall white balance by matching an important color rather than by matching whites.",
			116);
		btn_std = new MuiStdBtn(this, 11, 0, "WB: Color & Balance: ");
		btn_help = new MuiButton(this, fraseset, "Help");

		lst_whitetarget = new MuiListInput(this, new RefIntVar(owner.parms.brighttargetmode),
			fraseset, "White Balance Goal",
			nounAWB+" White Balance Goal", null, MuiStyle.strWidth*2/3, true, 32);
		lst_whitetarget.addItem(fraseset, "Maximize Dynamic Range",
			60);
		lst_whitetarget.addItem(fraseset, "Maximize Contrast",
			62);
		lst_whitetarget.addItem(fraseset, "Minimal Variation (1)",
			97);
		lst_whitetarget.addItem(fraseset, "Minimal Variation (2)",
			103);
		lst_whitetarget.addItem(fraseset, "Maximum Pixel Value",
			48);
		lst_whitetarget.fixVar();
		lst_whitetarget.setTip(fraseset, "Compute white balance so as to either maximize the dynamic range, "+
			"maximize contrast, minimize variation from the pixel values output by the camera, or "+
			"map the observed pixel values into the maximum white value.");

		// Integer tenths: the default 20 becomes a limit of 2.0 in run().
		ni_maxcoefficient = new MuiNumInput(this, fraseset, "Max Correction Coefficient",
			nounAWB+" Max Correction Coefficient", null, new RefIntVar(20),
			new MoiConstraintLong(1L, 1000L),
			new MoiStrLongScale(1), new MoiIncDecLong(10L), MuiStyle.strWidth*2/3, true,
			4259872);
		ni_maxcoefficient.setTip(fraseset, "Limit the maximum value of the color correction coefficients to be "+
			"determined and applied.  A larger limit, and potentially larger coefficients, may provide a "+
			"better color match, but at the expense of increased pixel noise.");

		// Writes the control values back into parms before the first setGraphic.
		getMuiInput(null);

		setMuiDisable();

		dox_op.setLayout(new GridLayout(0, 1));
		dox_live.setLayout(new GridLayout(0, 1));
		MuiBoxN box_op = new MuiBoxN(fraseset, "Operation", new GridBagLayout());
		AwtX.gridBagAdd(box_op, 0, -1, 1, 1, java.awt.GridBagConstraints.WEST, dox_op);
		AwtX.gridBagAdd(box_op, 0, -1, 1, 1, java.awt.GridBagConstraints.WEST, dox_live,
			MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(box_op, 0, -1, 1, 1, java.awt.GridBagConstraints.WEST, lst_whitetarget,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(box_op, 0, -1, 1, 1, java.awt.GridBagConstraints.WEST, lst_chart,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(box_op, 0, -1, 1, 1, java.awt.GridBagConstraints.WEST, ni_maxcoefficient,
			MuiStyle.getScaledVerticalInsets(50));
		swingSetLayout(new BorderLayout());
		swingAdd("West", box_op);
		swingAdd("South", new MuiFlowPanel(btn_std, btn_help, abort == null ? null : abort.getComponent()));
		pack();
		setDefaultLocation();
		setVisible(true);
		setGraphic();
	}

	/**
	 * Calls abortAndDestruct on the abort control first, then disposes whichever AOI graphic
	 * exists before the dialog.
	 */
	@Override
	public void dispose() {
		if (abort != null) abort.abortAndDestruct();
		synchronized (this) {
			if (pan_grid != null) {			// mutually exclusive
				pan_grid.dispose();
			}
			if (pan_wind != null) {
				pan_wind.dispose();
			}
		}
		super.dispose();
	}

	/**
	 * Copies the four dialog controls into s.parms; the panel's own goal lists are refreshed when
	 * they exist.
	 */
	void getMuiInput(Object obj) {
		s.parms.calibchart = lst_chart.getTheVar().get();
		s.parms.caliblive = dox_live.getTheVar().get();
		s.parms.calibop = dox_op.getTheVar().get();
		s.parms.brighttargetmode = lst_whitetarget.getTheVar().get();
		if (s.lst_wbwhitetarget != null) {		// it is already displayed; so sync other one
			s.setMuiInput();
		}
	}

	void setMuiInput() {
		lst_chart.setVar(new RefIntVar(s.parms.calibchart));
		dox_live.setVar(new RefIntVar(s.parms.caliblive));
		dox_op.setVar(new RefIntVar(s.parms.calibop));
		lst_whitetarget.setVar(new RefIntVar(s.parms.brighttargetmode));
	}

	/**
	 * && binds before ||: the image source choice is active for white and black balance, and for
	 * the two color calibrations unless the chart is a display. Chart and coefficient apply only
	 * to the color calibrations, the goal only to white balance.
	 */
	private void setMuiDisable() {
		dox_live.setActive(s.parms.calibop == 119 ||
			s.parms.calibop == 98 ||
			s.parms.calibop == 67 &&
				s.parms.calibchart != IntX.CCC(67, 82, 84) ||
			s.parms.calibop == 99 &&
				s.parms.calibchart != IntX.CCC(67, 82, 84), 0);
		lst_chart.setActive(s.parms.calibop == 99 ||
			s.parms.calibop == 67, 0);
		lst_whitetarget.setActive(s.parms.calibop == 119, 0);
		ni_maxcoefficient.setActive(s.parms.calibop == 99 ||
			s.parms.calibop == 67, 0);
		dox_op.setActive1(s.hasCameraWhiteCalibration(s.parms.wbmode-PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE),
			87);
	}

	/**
	 * Shows what the chosen operation needs: an AOI rectangle for window-based operations, a
	 * square grid for chart calibrations, or a color palette at the cursor for tweak. Rebuilding
	 * is skipped when nothing changed or when both old and new need the same rectangle.
	 */
	private void setGraphic() {
		if (s.imageobj == null) return;
		synchronized (this) {		// synchronized so cleanup and dispose happens sequentially
			// The last values start at 0, so the first call always builds.
			if (s.parms.calibop == lastcalibop && s.parms.calibchart == lastcalibchart)
				return;		// don't create a new window if nothing needs to be changed
			if ((s.parms.calibop == 87 ||
				s.parms.calibop == 119 ||
				s.parms.calibop == 66 ||
				s.parms.calibop == 98 ||
				s.parms.calibop == 99 &&
					s.parms.calibchart == IntX.CCC(67, 82, 84) ||
				s.parms.calibop == 67 &&
					s.parms.calibchart == IntX.CCC(67, 82, 84))
				&&
				(lastcalibop == 87 ||
				lastcalibop == 119 ||
				lastcalibop == 66 ||
				lastcalibop == 98 ||
				lastcalibop == 99 &&
					lastcalibchart == IntX.CCC(67, 82, 84) ||
				lastcalibop == 67 &&
					lastcalibchart == IntX.CCC(67, 82, 84))) {
				// Only the operation is recorded here; lastcalibchart keeps its earlier value.
				lastcalibop = s.parms.calibop;
				return;
			}
			if (box_graphic != null) {
				swingRemove(box_graphic);
				box_graphic = null;
			}
			if (pan_grid != null) {		// graphic object of a squares grid
				pan_grid.dispose();
				pan_grid = null;
			}
			if (pan_wind != null) {		// graphic object of a rectangle
				pan_wind.dispose();
				pan_wind = null;
			}
			if (pan_hsbcanvas != null) {
				pan_hsbcanvas = null;
			}
			MoiFrases fraseset = new MoiFrases(this.getClass());
			if (s.parms.calibop == 87 || s.parms.calibop == 119 ||
				s.parms.calibop == 66 ||  s.parms.calibop == 98 ||
				s.parms.calibop == 99 &&
					s.parms.calibchart == IntX.CCC(67, 82, 84) ||
				s.parms.calibop == 67 &&
					s.parms.calibchart == IntX.CCC(67, 82, 84)
			) {
				pan_wind = s.parms.calibwind.getMuiPanel(this, s.imageobj, s.imagevorker,
					null, 281474978414592L, "", "");
				swingAdd("Center", box_graphic = new MuiBox1 (fraseset, "AOI", pan_wind));
			} else if (s.parms.calibop == 99 || s.parms.calibop == 67) {
				if (s.parms.calibchart == IntX.CC(67, 67) ||
					s.parms.calibchart == IntX.CCC(67, 67, 115)) {
					// Each chart layout keeps its own grid in parms: calibgrid24 for the standard
					// and saturated charts, calibgrid24l for the line layout, calibgrid240 for the
					// rest.
					pan_grid = s.parms.calibgrid24.getMuiPanel(null, PIXCIDXXWhiteBalance2Panel.this.imageobj,
						PIXCIDXXWhiteBalance2Panel.this.imagevorker, null, 1970324837629952L, "", "");
				} else if (s.parms.calibchart == IntX.CCC(67, 67, 76)) {
					pan_grid = s.parms.calibgrid24l.getMuiPanel(null, PIXCIDXXWhiteBalance2Panel.this.imageobj,
						PIXCIDXXWhiteBalance2Panel.this.imagevorker, null, 1970324837629952L, "", "");
				} else {
					pan_grid = s.parms.calibgrid240.getMuiPanel(null, PIXCIDXXWhiteBalance2Panel.this.imageobj,
						PIXCIDXXWhiteBalance2Panel.this.imagevorker, null, 1970324837629952L, "", "");
				}
				swingAdd("Center", box_graphic = new MuiBox1(fraseset, "AOI", pan_grid));
			} else if (s.parms.calibop == 116) {		// get the image current color
				// The palette starts at the color of the pixel under the image cursor.
				Jpxy ptoff = PIXCIDXXWhiteBalance2Panel.this.imagevorker.getImageCursor();
				PixelValue color = ImageObj.getPixel(ptoff.x, ptoff.y,
					PIXCIDXXWhiteBalance2Panel.this.imagevorker.getCurrentBuffer(),
					PIXCIDXXWhiteBalance2Panel.this.imageobj);
				pan_hsbcanvas = new PixelValueHSBCanvas(this, color.RGBtoColor());
				swingAdd("Center", box_graphic = new MuiBox1(fraseset, "Color Palette", pan_hsbcanvas));
			}
			lastcalibop = s.parms.calibop;
			lastcalibchart = s.parms.calibchart;
		}
		// pack and the move keep the resized dialog on screen.
		pack();
		AwtX.moveWithinScreenWorkArea(this);
	}

	/**
	 * Operation or chart changes update parms, the graphic and the enabled state. Standard buttons
	 * 1 and 8 start a run, 8 closing afterwards, unless one is already running; 2 aborts a running
	 * calibration or else closes the dialog.
	 */
	@Override
	public void muiAction(Object target, Object arg1, Object arg2) {
		if (target.equals(btn_help)) {
			PIXCIDXXWhiteBalance2Panel.this.colorBalanceHelp(getFrame(), getFraseTitle(), getScriptTitle());
			return;
		}
		if (target.equals(dox_op) || target.equals(lst_chart)) {
			getMuiInput(target);
			setGraphic();
			setMuiDisable();
		} else {
			if (target.equals(btn_std) && arg1 instanceof Integer) {
				switch (((Integer)arg1).intValue()) {
				case 1:
					if (PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance != null) return;
					doRun(false);
					break;
				case 8:
					if (PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance != null) return;
					doRun(true);
					break;
				case 2:
					if (PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance != null && abort != null) {
						abort.setAbort();
					} else {
						dispose();
					}
					break;
				}
			}
			if (target instanceof MuiInput) {
				getMuiInput(target);
			}
		}
	}

	/**
	 * Starts the calibration thread under the panel lock; thrd_colorbalance is shared with
	 * QuickBalance, so only one of them runs.
	 */
	private void doRun(boolean disposeAfterRun) {
		if (s.imageobj == null) return;
		synchronized (s) {
			if (PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance != null) return;
			this.disposeAfterRun = disposeAfterRun;
			PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance = new Thread(MuiSystem.theProcessThreadGroup(), this);
			PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance.start();
		}
	}


// INTERFACE Runnable

		@Override
		public void run() {
			// Runs the operation in s.parms.calibop against the live video state. Every path,
			// including errors and early returns, ends in the finally block, which frees the busy
			// field, applies theWbc to the hardware and refreshes controls and image.
			double maxcoefficient = 0;
			try {
				s.setMuiDisable();
				if (abort != null) {
					abort.startProcessing(getTitle());
				}
				btn_std.setEnabled(-3, false);
				btn_std.setEnabled(2, abort != null);
				Kpxvidstate vidstate = new Kpxvidstate();
				pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate);
				switch (s.parms.calibop) {
				// Camera black calibration clears dark references and targets, lets the camera
				// calibrate, records its state, and balances black in software as well when the
				// color stage follows white balance.
				case 66:		//Black Calibrate  (Br)
					clearWBDark(s.parms.theWbc.vidimage, true, true);
					cameraBlackCalibrate(imageobj, abort, parms.calibwind.getWindowWithin(imageobj.getImdim()), camctrl);
					parms.theWbc.camstate = camctrl.getCameraState();
					if (parms.theWbc.vidimage.cs.order > parms.theWbc.vidimage.wb.order) {
						if (snap(abort, imagevorker, true, vidstate)) {
							enableWB(parms.theWbc.vidimage);
							blackBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
						}
					}
					return;
				case 67:		/*Color Checker Calibrate*/
				case 99:
					if (XxapIpr.isDemoMode(true, mesgErrColor) || XxapIpr.isLiteMode(true, mesgErrColor)) {
						return;
					}
					// Color calibration turns the color stage on at order 1; the coefficient limit
					// is in tenths, so 20 becomes 2.0.
					s.parms.theWbc.vidimage.cs.mode = 1;
					s.parms.theWbc.vidimage.cs.order = 1;
					maxcoefficient = ((RefInt) ni_maxcoefficient.getTheVar()).get();
					maxcoefficient /= 10.;
					// A display chart runs the test-color procedure on calibwind; the other charts
					// measure a grid, after a fresh snap when the source is 115.
					if (s.parms.calibchart == IntX.CCC('C', 'R', 'T')) {
						colorCRTCalibrate(abort, parms.theWbc, parms.calibwind.getWindowWithin(imageobj.getImdim()), maxcoefficient);
					} else {
						if (s.parms.caliblive == 115) {
							if (!snap(abort, imagevorker, true, vidstate)) {
								return;
							}
						}
						if (s.parms.calibchart == IntX.CC('C', 'C')) {
							colorCheckerCalibrate(parms.theWbc, parms.calibgrid24, s.parms.calibchart, maxcoefficient, abort);
						} else if (s.parms.calibchart == IntX.CCC('C', 'C', 's')) {
							colorCheckerCalibrate(parms.theWbc, parms.calibgrid24, s.parms.calibchart, maxcoefficient, abort);
						} else if (s.parms.calibchart == IntX.CCC('C', 'C', 'L')) {
							colorCheckerCalibrate(parms.theWbc, parms.calibgrid24l, s.parms.calibchart, maxcoefficient, abort);
						} else {
							colorCheckerCalibrate(parms.theWbc, parms.calibgrid240, s.parms.calibchart, maxcoefficient, abort);
						}
					}
					return;
				case 87:			//White Calibrate   (Bw)
					clearWBBright(s.parms.theWbc.vidimage, true, false);
					cameraWhiteCalibrate(imageobj, abort, parms.calibwind.getWindowWithin(imageobj.getImdim()), camctrl, s.parms.brighttargetmode);
					parms.theWbc.camstate = camctrl.getCameraState();
					if (parms.theWbc.vidimage.cs.order > parms.theWbc.vidimage.wb.order) {
						if (snap(abort, imagevorker, true, vidstate)) {
							enableWB(s.parms.theWbc.vidimage);
							whiteBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
						}
					}
					return;
				case 98:		//Black balance
					if (s.parms.caliblive == 115) {
						if (!snap(abort, imagevorker, true, vidstate)) {
							return;
						}
					}
					enableWB(s.parms.theWbc.vidimage);
					blackBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
					return;
				// Tweak needs the palette shown by setGraphic; without it nothing is done.
				case 116:		/*Tweak*/
					PixelValueHSBCanvas ppixel = pan_hsbcanvas;
					if (ppixel != null) {
						enableWB(s.parms.theWbc.vidimage);
						tweakColorCalibrate(parms.theWbc.vidimage, ppixel.getColor(), imagevorker.getImageCursor());
					}
					return;
				case 119:		//White balance
					if (s.parms.caliblive == 115) {
						if (!snap(abort, imagevorker, true, vidstate)) {
							return;
						}
					}
					enableWB(s.parms.theWbc.vidimage);
					whiteBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
					return;
				}
			} catch (JpxerrnoException e) {
				ErrLog.post(s, e);
			} finally {
				if (abort != null) {
					abort.endProcessing();
				}
				// disposeAfterRun closes the dialog; otherwise the standard buttons are
				// re-enabled.
				if (disposeAfterRun) {
					dispose();
				} else {
					btn_std.setActive(true, 0);
				}
				thrd_colorbalance = null;
				s.setXCLIB(parms.theWbc);
				s.setMuiInput();
				s.setMuiDisable();
				imageobj.notifyImageObjUpdate(new ImageObjEvent(2, 0, imageobj.getImdim3().sez - 1));
			}
		}
	}

	/**
	 * Shows help: general steps plus an advanced ordering chosen from the CAMERAWB and CAMERABB
	 * bits, with one text for each of the four combinations.
	 */
	protected void colorBalanceHelp(MuiFrame owner, Frase mesghd, String mesgtx) {
		MoiFrases frases = new MoiFrases(getClass());
		Frase[] gen = Frase.roff(
				MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth() / 2,
				frases.ftext(
						"For most common illumination conditions:\n"
						+ "a) Select a one of the pre-defined correlated color "
						+ "temperatures, either based on best appearance, "
						+ "or matching the color temperature of the current "
						+ "illumination,\n"
						+ "b) Choose one of the predefined color qualities, "
						+ "trading quality for speed,\n"
						+ "c) Cover lens and do 'Adjust Black Balance',\n"
						+ "d) Point camera at white target, but preferably "
						+ "a target not using fluorescent brighteners, "
						+ "and do 'Adjust White Balance'.\n"
						+ "The 'Advanced Color Space Calibration' and 'Advanced Camera White "
						+ "Calibration' are not needed."));
		String adv = "";
		String adv2 = "For special illumination condition: ";
		switch (options & (CAMERAWB | CAMERABB)) {
		case 0:
			adv = "Do 'Adjust White Balance' through 'Advanced Color Space Calibration' in that order.";
			break;
		case CAMERAWB:
			adv = "Do 'Adjust Black Balance', then 'Advanced Camera White Calibration' through 'Adjust White Balance' in that order.";
			break;
		case CAMERABB:
			adv = "Do 'Advanced Camera Black Calibration', 'Adjust White Balance', then 'Advanced Camera Black Calibration' through 'Adjust White Balance' in that order.";
			break;
		case CAMERAWB | CAMERABB:
			adv = "Do 'Advanced Camera Black Calibration' through 'Adjust White Balance' in that order.";
			break;
		}
		Frase[] spec = Frase.roff(
				MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth() / 2,
				frases.ftext(adv2 + adv));
		new MuiMesgDialog(owner, mesghd, mesgtx, Frase.build(gen, 1, spec), MuiStyle.largeLabelFont());
	}

	/**
	 * Snaps using the frame rate in vidstate for the timeout; the timeout is applied only when
	 * fieldperiodicity is 1.
	 */
	protected boolean snap(Jpxabort abort, ImageVorkerVideo imagevorker, boolean report, Kpxvidstate vidstate) throws JpxerrnoException {
		return snap(abort, imagevorker, vidstate.vidformat.is.framerate[0], vidstate.vidformat.is.framerate[1], report, vidstate.vidformat.is.fieldperiodicity == 1);
	}

	/**
	 * Snaps nsnap times, stopping at the first failure.
	 */
	protected boolean snapN(int nsnap, Jpxabort abort, ImageVorkerVideo imagevorker, boolean report, Kpxvidstate vidstate) throws JpxerrnoException {
		for (int ii = 0; ii < nsnap; ii++) {
			if (!snap(abort, imagevorker, report, vidstate)) {
				return false;
			}
		}
		return true;
	}

	protected boolean snapN(int nsnap, Jpxabort abort, ImageVorkerVideo imagevorker, double num, double den, boolean report, boolean timeoutDEN) throws JpxerrnoException {
		for (int ii = 0; ii < nsnap; ii++) {
			if (!snap(abort, imagevorker, num, den, report, timeoutDEN)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Waits for a fresh frame: when not live it starts a snap and polls until capture finishes,
	 * otherwise it waits for the vertical-blank counter to advance. An abort throws when report is
	 * set, else returns false; a timeout posts mesgSnapVideo when report is set and returns false.
	 */
	protected boolean snap(Jpxabort abort, ImageVorkerVideo imagevorker, double num, double den, boolean report, boolean timeoutDEN) throws JpxerrnoException {
		ImageVorkerVideoControl vidctrl = imagevorker.getVideoControl();

		long starttime = WinPeer.sysTimeMillis();
		long timeout = 1000;
		if (den != 0. && num != 0.) {
			// Timeout is at least one second, or 2500 × den / num ms; example: num 1, den 2 give
			// 5000 ms, while num 30, den 1 stay at 1000 ms.
			timeout = Math.max(timeout, (int) (2500. * den / num));
		}

		if (!vidctrl.isLive()) {
			vidctrl.goSnap(false);	/*start snap*/
			while (vidctrl.isCapturing() || vidctrl.isCaptureQueued()) {
				if ((abort != null) && (abort.abortfunc(0, 0) != 0)) {
					if (report) {
						throw new JpxerrnoException(-4, "");
					} else {
						return false;
					}
				}
				if (timeoutDEN && starttime + timeout < WinPeer.sysTimeMillis()) {
					if (report) {
						ErrLog.postErrorECS((XXAP.isWatchGuardStyle())?1:0, this, mesgSnapVideo);
					}/*timeout*/
					return false;
				}
				vidctrl.sleep(5);
			}
		} else {
			// live video: wait for two frames' worth of vertical blanks
			int addr_initial = vidctrl.getVBTime();
			// Waits until the counter has advanced twice fieldsPerFrame × phyldsPerFrame; with 2
			// and 1 that is 4 counts.
			while (vidctrl.getVBTime() < (addr_initial + 2 * (vidctrl.getFieldsPerFrame() * vidctrl.getPhyldsPerFrame()))) {
				if ((abort != null) && (abort.abortfunc(0, 0) != 0)) {
					if (report) {
						throw new JpxerrnoException(-4, "");
					} else {
						return false;
					}
				}
				if (timeoutDEN && starttime + timeout < WinPeer.sysTimeMillis()) {
					if (report) {
						ErrLog.postErrorECS((XXAP.isWatchGuardStyle())?1:0, this, mesgSnapVideo);
					}/*timeout*/
					return false;
				}
				vidctrl.sleep(5);
			}
		}
		return true;
	}

	/**
	 * Sets all six reference and all six target entries; a negative argument leaves that group
	 * unchanged.
	 */
	protected static void setWBBright(Kpxvidimage kpxvidimage, int woff, int wtarget) {
		if (woff >= 0) {
			kpxvidimage.wb.brightreference[0][0] = kpxvidimage.wb.brightreference[1][0] = woff;
			kpxvidimage.wb.brightreference[0][1] = kpxvidimage.wb.brightreference[1][1] = woff;
			kpxvidimage.wb.brightreference[0][2] = kpxvidimage.wb.brightreference[1][2] = woff;
		}
		if (wtarget >= 0) {
			kpxvidimage.wb.brighttarget[0][0] = kpxvidimage.wb.brighttarget[1][0] = wtarget;
			kpxvidimage.wb.brighttarget[0][1] = kpxvidimage.wb.brighttarget[1][1] = wtarget;
			kpxvidimage.wb.brighttarget[0][2] = kpxvidimage.wb.brighttarget[1][2] = wtarget;
		}
	}

	/**
	 * true clears a group to 0, false leaves it as is.
	 */
	protected static void clearWBBright(Kpxvidimage kpxvidimage, boolean offon, boolean targeton) {
		setWBBright(kpxvidimage, ((offon) ? (0) : (-1)), ((targeton) ? (0) : (-1)));
	}

	protected static void clearWBDark(Kpxvidimage kpxvidimage, boolean offon, boolean targeton) {
		if (offon) {
			kpxvidimage.wb.darkreference[0][0] = kpxvidimage.wb.darkreference[1][0] = 0;
			kpxvidimage.wb.darkreference[0][1] = kpxvidimage.wb.darkreference[1][1] = 0;
			kpxvidimage.wb.darkreference[0][2] = kpxvidimage.wb.darkreference[1][2] = 0;
		}
		if (targeton) {
			kpxvidimage.wb.darktarget[0][0] = kpxvidimage.wb.darktarget[1][0] = 0;
			kpxvidimage.wb.darktarget[0][1] = kpxvidimage.wb.darktarget[1][1] = 0;
			kpxvidimage.wb.darktarget[0][2] = kpxvidimage.wb.darktarget[1][2] = 0;
		}
	}

	/**
	 * Clears the normalization black levels of both parities and all channels.
	 */
	protected static void clearNODark(Kpxvidimage kpxvidimage) {
		kpxvidimage.no.black[0][0] = kpxvidimage.no.black[1][0] = 0;
		kpxvidimage.no.black[0][1] = kpxvidimage.no.black[1][1] = 0;
		kpxvidimage.no.black[0][2] = kpxvidimage.no.black[1][2] = 0;
	}

	/**
	 * Gamma 1.0, stored as 1000 in all six entries.
	 */
	protected static void clearWBGamma(Kpxvidimage kpxvidimage) {
		setWBGamma(kpxvidimage, 1.0);
	}

	/**
	 * Example: 2.2 becomes (int)2200.0 = 2200; fractions below 1/1000 are truncated.
	 */
	protected static void setWBGamma(Kpxvidimage kpxvidimage, double gamma) {
		int nogamma = (int) (1000 * gamma);

		kpxvidimage.wb.gamma[0][0] = kpxvidimage.wb.gamma[1][0] = nogamma;
		kpxvidimage.wb.gamma[0][1] = kpxvidimage.wb.gamma[1][1] = nogamma;
		kpxvidimage.wb.gamma[0][2] = kpxvidimage.wb.gamma[1][2] = nogamma;
	}

	/**
	 * Turns white balance on only when it is off: mode 3, equal reference and target 4321 for a
	 * gain of 1, zero dark values and gamma 1.0. An already active stage keeps its values.
	 */
	protected static void enableWB(Kpxvidimage kpxvidimage) {
		if (kpxvidimage.wb.mode == 0) {
			kpxvidimage.wb.mode = 3;
			setWBBright(kpxvidimage, 4321, 4321);
			clearWBDark(kpxvidimage, true, true);
			clearWBGamma(kpxvidimage);
		}
	}

	/**
	 * Same for normalization: mode 3 with zero black levels, only when it is off.
	 */
	protected static void enableNO(Kpxvidimage kpxvidimage) {
		if (kpxvidimage.no.mode == 0) {
			kpxvidimage.no.mode = 3;
			clearNODark(kpxvidimage);
		}
	}

	/**
	 * Sets the 1-based 3×4 affine matrix to identity with zero offsets; row 0, column 0 and row 4
	 * are untouched.
	 */
	protected static void setIdentity(double[][] intorgb) {
		intorgb[1][1] = 1.;
		intorgb[1][2] = 0.;
		intorgb[1][3] = 0.;
		intorgb[1][4] = 0.;
		intorgb[2][1] = 0.;
		intorgb[2][2] = 1.;
		intorgb[2][3] = 0.;
		intorgb[2][4] = 0.;
		intorgb[3][1] = 0.;
		intorgb[3][2] = 0.;
		intorgb[3][3] = 1.;
		intorgb[3][4] = 0.;
	}

	/**
	 * Identity test on the integer hardware matrix, each element divided by scale and compared
	 * within tolerance; a zero scale never counts as identity. Example: diagonal 4100 at scale
	 * 4096 gives 1.00098, within 0.001.
	 */
	protected static boolean isIdentity(Kpxvidimage.ColorSpace cs, double tolerance) {
		if (cs.scale == 0) {
			return false;
		}
		if (Math.abs(1. * cs.intorgb[0][0] / cs.scale - 1.) < tolerance
				&& Math.abs(1. * cs.intorgb[0][1] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[0][2] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[0][3] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[1][0] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[1][1] / cs.scale - 1.) < tolerance
				&& Math.abs(1. * cs.intorgb[1][2] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[1][3] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[2][0] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[2][1] / cs.scale - 0.) < tolerance
				&& Math.abs(1. * cs.intorgb[2][2] / cs.scale - 1.) < tolerance
				&& Math.abs(1. * cs.intorgb[2][3] / cs.scale - 0.) < tolerance) {
			return true;
		}
		return false;
	}

	/**
	 * Exact identity test on the 1-based matrix; setCsintorgbFromWBC uses it to decide whether the
	 * color stage can be switched off.
	 */
	protected static boolean isIdentity(double[][] intorgb) {
		if (intorgb[1][1] == 1. && intorgb[1][2] == 0. && intorgb[1][3] == 0. && intorgb[1][4] == 0.
				&& intorgb[2][1] == 0. && intorgb[2][2] == 1. && intorgb[2][3] == 0. && intorgb[2][4] == 0.
				&& intorgb[3][1] == 0. && intorgb[3][2] == 0. && intorgb[3][3] == 1. && intorgb[3][4] == 0.) {
			return true;
		}
		return false;
	}

// Static helpers for white balance matrices, colour space conversion, image comparison,
// colour averages, black level adjustment and intensity checks, plus the status text.

    //------------------
    // helper: setSaturationAndBrightness
    //------------------

    protected static void setSaturationAndBrightness(double[][] M, double saturation, double brightness) {
        // Saturation s blends each row between the luminance weights and the unit row, then scales
        // by brightness. Example: s = 0 makes every row (0.299, 0.587, 0.114), a grey image; s = 1
        // with brightness 1 is identity, taken directly.
        if (saturation == 1.0 && brightness == 1.0) {
            setIdentity(M);
            return;
        }
        M[1][1] = (0.299 + 0.701 * saturation) * brightness;
        M[1][2] = 0.587 * (1.0 - saturation) * brightness;
        M[1][3] = 0.114 * (1.0 - saturation) * brightness;
        M[1][4] = 0.0;
        M[2][1] = 0.299 * (1.0 - saturation) * brightness;
        M[2][2] = (0.587 + 0.413 * saturation) * brightness;
        M[2][3] = 0.114 * (1.0 - saturation) * brightness;
        M[2][4] = 0.0;
        M[3][1] = 0.299 * (1.0 - saturation) * brightness;
        M[3][2] = 0.587 * (1.0 - saturation) * brightness;
        M[3][3] = (0.114 + 0.886 * saturation) * brightness;
        M[3][4] = 0.0;
    }

    //------------------
    // helper: invertCsintorgb
    //------------------

    protected static void invertCsintorgb(double[][] src, double[][] dst) {
        // Inverts the 1-based 3×4 affine matrix by completing it to 4×4 with bottom row (0, 0, 0,
        // 1) and LU-inverting into dst. Example: diagonal 2 with offset 10 inverts to diagonal 0.5
        // with offset -5. An all-zero matrix is copied instead, as it has no inverse.
        double[][] M;
        int parity[] = new int[1], indx[] = new int[5];
        double[] col = new double[5];

        if (src[1][1] != 0.0
            || src[1][2] != 0.0
            || src[1][3] != 0.0
            || src[1][4] != 0.0
            || src[2][1] != 0.0
            || src[2][2] != 0.0
            || src[2][3] != 0.0
            || src[2][4] != 0.0
            || src[3][1] != 0.0
            || src[3][2] != 0.0
            || src[3][3] != 0.0
            || src[3][4] != 0.0) {
            // matrix invert
            M = new double[src.length][src[0].length];
            LinearAlgebra.copy(src, M);
            M[4][1] = M[4][2] = M[4][3] = 0.0;
            M[4][4] = 1.0;
            LinearAlgebra.ludcmp(M, 4, indx, parity, col);
            LinearAlgebra.ludinv(M, 4, indx, dst, col);
        } else {
            // all matrix elements zero, dst = src
            LinearAlgebra.copy(src, dst);
        }
    }

    //------------------
    // helper: mapDisplayToWB
    //------------------

    protected static void mapDisplayToWB(Kpxvidimage vidimage, int[] mid, int bitmax, boolean brightCorrect) {
        // invert gamma encoding
        if (vidimage.wb.mode != 0 && vidimage.wb.gamma[0][0] != 1000) {
            // Applies the inverse gamma g/1000 on the bitmax scale and clips; example: gamma 2000,
            // bitmax 255 and value 128 give 128^0.5 × 255 / 255^0.5 ≈ 181.
            mid[0] = Math.min(bitmax, IntX.round(Math.pow(mid[0], (1000.0 / vidimage.wb.gamma[0][0])) * bitmax / Math.pow(bitmax, (1000.0 / vidimage.wb.gamma[0][0]))));
            mid[1] = Math.min(bitmax, IntX.round(Math.pow(mid[1], (1000.0 / vidimage.wb.gamma[0][0])) * bitmax / Math.pow(bitmax, (1000.0 / vidimage.wb.gamma[0][0]))));
            mid[2] = Math.min(bitmax, IntX.round(Math.pow(mid[2], (1000.0 / vidimage.wb.gamma[0][0])) * bitmax / Math.pow(bitmax, (1000.0 / vidimage.wb.gamma[0][0]))));
        }

        // bright correction before the colour transform
        if (brightCorrect && vidimage.wb.mode != 0 && vidimage.cs.order <= vidimage.wb.order) {
            // With brightCorrect, the white balance gain is undone by multiplying by
            // reference/target, before or after the color stage according to their order.
            for (int i = 0; i < 3; i += 1) {
                if (vidimage.wb.brighttarget[0][i] != 0) {
                    mid[i] = Math.max(0, Math.min(bitmax, IntX.round((double) mid[i] * vidimage.wb.brightreference[0][i] / vidimage.wb.brighttarget[0][i])));
                }
            }
        }

        // The color stage is undone with fromrgb divided by cs.scale, the constant column
        // multiplied by bitmax, and the result clipped to 0..bitmax; this runs only when the color
        // stage follows white balance.
        if (vidimage.cs.mode != 0 && vidimage.cs.scale != 0 && vidimage.cs.order > vidimage.wb.order) {
            // invert color transform
            double r, g, b;
            r = (double) mid[0] * vidimage.cs.fromrgb[0][0] / vidimage.cs.scale + (double) mid[1] * vidimage.cs.fromrgb[0][1] / vidimage.cs.scale + (double) mid[2] * vidimage.cs.fromrgb[0][2] / vidimage.cs.scale + (double) bitmax * vidimage.cs.fromrgb[0][3] / vidimage.cs.scale;
            g = (double) mid[0] * vidimage.cs.fromrgb[1][0] / vidimage.cs.scale + (double) mid[1] * vidimage.cs.fromrgb[1][1] / vidimage.cs.scale + (double) mid[2] * vidimage.cs.fromrgb[1][2] / vidimage.cs.scale + (double) bitmax * vidimage.cs.fromrgb[1][3] / vidimage.cs.scale;
            b = (double) mid[0] * vidimage.cs.fromrgb[2][0] / vidimage.cs.scale + (double) mid[1] * vidimage.cs.fromrgb[2][1] / vidimage.cs.scale + (double) mid[2] * vidimage.cs.fromrgb[2][2] / vidimage.cs.scale + (double) bitmax * vidimage.cs.fromrgb[2][3] / vidimage.cs.scale;
            mid[0] = Math.max(0, Math.min(bitmax, IntX.round(r)));
            mid[1] = Math.max(0, Math.min(bitmax, IntX.round(g)));
            mid[2] = Math.max(0, Math.min(bitmax, IntX.round(b)));
        }

        // bright correction after the colour transform
        if (brightCorrect && vidimage.wb.mode != 0 && vidimage.cs.order > vidimage.wb.order) {
            for (int i = 0; i < 3; i += 1) {
                if (vidimage.wb.brighttarget[0][i] != 0) {
                    mid[i] = Math.max(0, Math.min(bitmax, IntX.round((double) mid[i] * vidimage.wb.brightreference[0][i] / vidimage.wb.brighttarget[0][i])));
                }
            }
        }
    }

    //------------------
    // helper: wbcToVidimage
    //------------------

    protected static void wbcToVidimage(PIXCIDXXWhiteBalanceParms.WBC wbc, Kpxvidimage vidimage, boolean dobayer) {
        // Copy white balance representation to vidimage structure
        vidimage.wb.copy(wbc.vidimage.wb, vidimage.wb);

        // A zero scale is replaced by 0x1000 (4096), so a matrix element 1.0 becomes 4096 and 0.25
        // becomes 1024.
        if (vidimage.cs.scale == 0) {
            vidimage.cs.scale = 0x1000;
        }
        for (int i = 0; i < 4; i += 1) {
            for (int j = 0; j < 3; j += 1) {
                vidimage.cs.intorgb[j][i] = IntX.round(wbc.csintorgb[1 + j][1 + i] * vidimage.cs.scale);
                vidimage.cs.fromrgb[j][i] = IntX.round(wbc.csfromrgb[1 + j][1 + i] * vidimage.cs.scale);
            }
        }
        vidimage.cs.mode = wbc.vidimage.cs.mode;
        vidimage.cs.order = wbc.vidimage.cs.order;
        for (int i = 0; i < vidimage.cs.arg.length; i += 1) {
            vidimage.cs.arg[i] = wbc.vidimage.cs.arg[i];
        }
        if (dobayer) {
            vidimage.bp.arg[0] = wbc.vidimage.bp.arg[0];
        }
    }

    //------------------
    // helper: vidimageToWbc
    //------------------

    protected static void vidimageToWbc(Kpxvidimage vidimage, PIXCIDXXWhiteBalanceParms.WBC wbc, boolean dobayer) {
        // Copy vidimage structure to white balance representation
        vidimage.wb.copy(vidimage.wb, wbc.vidimage.wb);
        // Fills wbc from a hardware vidimage; it also sets vidimage.cs.scale to 4096 when it was
        // 0.
        vidimage.no.copy(vidimage.no, wbc.vidimage.no);

        if (vidimage.cs.scale == 0) {
            vidimage.cs.scale = 0x1000;
        }
        for (int i = 0; i < 4; i += 1) {
            for (int j = 0; j < 3; j += 1) {
                wbc.csintorgb[1 + j][1 + i] = (vidimage.cs.scale == 0) ? 0.0 : (double) vidimage.cs.intorgb[j][i] / vidimage.cs.scale;
                wbc.csfromrgb[1 + j][1 + i] = (vidimage.cs.scale == 0) ? 0.0 : (double) vidimage.cs.fromrgb[j][i] / vidimage.cs.scale;
            }
        }
        wbc.vidimage.cs.mode = vidimage.cs.mode;
        wbc.vidimage.cs.order = vidimage.cs.order;
        for (int i = 0; i < vidimage.cs.arg.length; i += 1) {
            wbc.vidimage.cs.arg[i] = vidimage.cs.arg[i];
        }
        if (dobayer) {
            wbc.vidimage.bp.arg[0] = vidimage.bp.arg[0];
        }

        // Recover ccintorgb from the stored saturation and brightness values
        if (wbc.vidimage.cs.arg[3] != 0 && wbc.vidimage.cs.arg[2] != 0) {
            // When both flag words are set, saturation and brightness are recovered and ccintorgb
            // is computed as S⁻¹ × csintorgb, the reverse of setCsintorgbFromWBC's S × ccintorgb.
            // Otherwise both are 100 and ccintorgb equals csintorgb.
            wbc.saturation = (wbc.vidimage.cs.arg[3] & 0x7FFFFFFF) / 10;
            wbc.brightness = (wbc.vidimage.cs.arg[2] & 0x7FFFFFFF) / 10;

            // matrix invert
            double[][] csintorgb = new double[wbc.ccintorgb.length][wbc.ccintorgb[0].length];
            double[][] M = new double[wbc.ccintorgb.length][wbc.ccintorgb[0].length];
            double[][] S = new double[wbc.ccintorgb.length][wbc.ccintorgb[0].length];
            setSaturationAndBrightness(S, wbc.saturation / 100.0, wbc.brightness / 100.0);
            // setSaturationAndBrightness leaves row 4 alone, so S[4][4] = 1 is set for the 4×4
            // inversion.
            S[4][4] = 1.0;
            int[] parity = new int[1];
            int[] indx = new int[5];
            double[] col = new double[5];
            LinearAlgebra.ludcmp(S, 4, indx, parity, col);
            LinearAlgebra.ludinv(S, 4, indx, M, col);

            // multiply csintorgb
            for (int i = 0; i < 4; i += 1) {
                for (int j = 0; j < 3; j += 1) {
                    csintorgb[1 + j][1 + i] = (double) vidimage.cs.intorgb[j][i] / vidimage.cs.scale;
                }
            }
            LinearAlgebra.multiply(M, csintorgb, wbc.ccintorgb);
        } else {
            wbc.saturation = 100;
            wbc.brightness = 100;
            LinearAlgebra.copy(wbc.csintorgb, wbc.ccintorgb);
        }
    }

    //------------------
    // helper: compareVidimage
    //------------------

    protected static boolean compareVidimage(Kpxvidimage vidimage1, Kpxvidimage vidimage2, boolean comparebayer, boolean checkcolorspace) {
        // check white balance
        if (!((vidimage1.wb.mode == 0 && vidimage2.wb.mode == 0)
            || vidimage1.wb.equals(vidimage2.wb))) {
            // White balance and normalization stages match when both are off or when their
            // structures are equal.
            return false;
        }
        if (!((vidimage1.no.mode == 0 && vidimage2.no.mode == 0)
            || vidimage1.no.equals(vidimage2.no))) {
            return false;
        }

        // colorspace is not critical if no transform is done
        if (vidimage1.cs.mode != 0 || vidimage2.cs.mode != 0 || checkcolorspace) {
            // With checkcolorspace, a mode-0 or near-identity (0.001) matrix counts as no
            // transform, so an off stage and an identity stage match.
            boolean noTransform1 = false;
            boolean noTransform2 = false;
            if (checkcolorspace) {
                noTransform1 = (vidimage1.cs.mode == 0 || isIdentity(vidimage1.cs, 0.001));
                noTransform2 = (vidimage2.cs.mode == 0 || isIdentity(vidimage2.cs, 0.001));
            }
            if (noTransform1 && noTransform2) {
                // skip check
            } else if (noTransform1 && !noTransform2) {
                return false;
            } else if (!noTransform1 && noTransform2) {
                return false;
            } else {
                // check
                if (vidimage1.cs.order != vidimage2.cs.order) {
                    return false;
                }
                if ((vidimage1.cs.scale != 0 && vidimage2.cs.scale == 0)
                    || (vidimage2.cs.scale == 0 && vidimage2.cs.scale != 0)) {
                    return false;
                }
                if (vidimage1.cs.scale == 0 || vidimage2.cs.scale == 0) {
                    return false;
                }
                // check transforms
                for (int i = 0; i < 3; i += 1) {
                    for (int j = 0; j < 4; j += 1) {
                        // normalize by division by scale
                        if (Math.abs((double) vidimage1.cs.intorgb[i][j] / vidimage1.cs.scale - (double) vidimage2.cs.intorgb[i][j] / vidimage2.cs.scale) > 0.01) {
                            return false;
                        }
                        if (Math.abs((double) vidimage1.cs.fromrgb[i][j] / vidimage1.cs.scale - (double) vidimage2.cs.fromrgb[i][j] / vidimage2.cs.scale) > 0.01) {
                            return false;
                        }
                    }
                }
            }
        }

        // The spatial choice is compared only when requested and when either side has that stage
        // on.
        if (comparebayer) {
            if (vidimage1.bp.mode != 0 || vidimage2.bp.mode != 0) {
                if (vidimage1.bp.arg[0] != vidimage2.bp.arg[0]) {
                    return false;
                }
            }
        }
        return true;
    }

    //------------------
    // helper: getColorAverages
    //------------------

    protected static double[] getColorAverages(Jpximage arr, GraphicRectArray patch, int absratio, int algorithm) throws JpxerrnoException {
        // Mean of each channel over the patch region: the mass center routine gives the total and
        // the bin routine the point count; a region with no points leaves 0.
        Jpximage extract = null;
        Jpximregion region = null;
        double[] average = new double[]{0.0, 0.0, 0.0};
        int j;

        for (int i = 0; i < 3; i += 1) {
            double[] mass = new double[]{0.0};
            double[] xc = new double[]{0.0};
            double[] yc = new double[]{0.0};
            int[] npts = new int[]{0};
            int[] xcbin = new int[]{0};
            int[] ycbin = new int[]{0};
            try {
                // select channel into extract
                extract = new Jpximage();
                // Channel mask 1 << min(i, pixies - 1): with one component, every channel reads
                // component 0.
                j = 1 << Math.min(i, arr.d.pixies - 1);
                extract.pximage_colorslice((Jpximage)arr.clone(), 0, j, 0);

                region = patch.getJpximregion(absratio, algorithm, extract, null);
                Jpxipl.pxirp8_masscenter(null, region, mass, xc, yc);
                Jpxipl.pxirp8_masscenterbin(null, region, npts, xcbin, ycbin, 0);
                if (npts[0] != 0) {
                    average[i] = mass[0] / npts[0];
                }
            } finally {
                if (region != null) {
                    region.destruct();
                }
                if (extract != null) {
                    extract.destruct();
                }
            }
        }
        return average;
    }

    //------------------
    // helper: getColorAverages
    //------------------

    protected static double[] getColorAverages(Jpximage arr) throws JpxerrnoException {
        // Mean of each channel over the whole image window.
        Jpximage extract = null;
        double[] average = new double[]{0.0, 0.0, 0.0};
        int j;

        for (int i = 0; i < 3; i += 1) {
            double[] mass = new double[]{0.0};
            double[] xc = new double[]{0.0};
            double[] yc = new double[]{0.0};
            try {
                // select channel into extract
                extract = new Jpximage();
                j = 1 << Math.min(i, arr.d.pixies - 1);
                extract.pximage_colorslice((Jpximage)arr.clone(), 0, j, 0);

                Jpxipl.pxip8_masscenter(null, extract, mass, xc, yc);
                average[i] = mass[0] / (extract.wind.xdim() * extract.wind.ydim());
            } finally {
                if (extract != null) {
                    extract.destruct();
                }
            }
        }
        return average;
    }
    //------------------
    //  helper: sleep
    //------------------

    protected static void sleep(int msec) {
        // An interrupt is ignored; the sleep just ends early.
        try {
            Thread.sleep(msec);
        } catch (InterruptedException exc) {
            // do not handle
        }
    }

    //------------------
    // helper: setCsintorgbFromWBC
    //------------------

    protected static void setCsintorgbFromWBC(PIXCIDXXWhiteBalanceParms.WBC wbc) {
        // Builds csintorgb = S × ccintorgb, with S from saturation and brightness, stores both
        // values in cs.arg[3] and cs.arg[2], and refreshes the inverse. With 100, 100 and an
        // identity camera matrix, the color stage is switched off instead.
        double[][] S;
        if (wbc.saturation == 100 && wbc.brightness == 100 && isIdentity(wbc.ccintorgb)) {
            // No transformation: reset to mode 0.
            setIdentity(wbc.csintorgb);
            wbc.vidimage.cs.mode = 0;
            wbc.vidimage.cs.arg[3] = 0;
            wbc.vidimage.cs.arg[2] = 0;
        } else {
            // Matrix multiply.
            S = new double[5][5];
            // Example: saturation 120 is stored as 1200 | 0x80000000; vidimageToWbc masks the bit
            // and divides by 10 to get 120 back.
            wbc.vidimage.cs.mode = 1;
            // high bit flags the stored saturation and brightness values
            wbc.vidimage.cs.arg[3] = (wbc.saturation * 10) | 0x80000000;
            wbc.vidimage.cs.arg[2] = (wbc.brightness * 10) | 0x80000000;
            setSaturationAndBrightness(S, wbc.saturation / 100.0, wbc.brightness / 100.0);
            LinearAlgebra.multiply(S, wbc.ccintorgb, wbc.csintorgb); // S * ccintorgb = csintorgb
        }
        invertCsintorgb(wbc.csintorgb, wbc.csfromrgb);
    }

    //------------------
    // helper: getSqrDiff
    //------------------

    protected static double getSqrDiff(double[] d) {
        // Population variance of d: the mean of squared deviations from the mean. Example: {1, 2,
        // 3} gives 2/3.
        double r, a;
        a = 0.0;
        r = 0.0;
        for (int i = 0; i < d.length; i += 1) {
            a += d[i];
        }
        a /= d.length;
        for (int i = 0; i < d.length; i += 1) {
            r += MathX.sqr(d[i] - a);
        }
        r /= d.length;
        return r;
    }

    //------------------
    // helper: adjustBlackValue
    //------------------

    protected static double adjustBlackValue(double m, Kpxvidimage vidimage, int c, int bitmax) {
        // Subtracts from m the dark offset reference minus target when white balance is on, and
        // the black level when normalization is in mode 3, decoding relative values against
        // bitmax; the result is clipped at 0. Example: 100 with reference 20 and target 5 gives
        // 85.
        double r, t;
        // correct by dark reference
        if (vidimage.wb.mode != 0) {
            r = (vidimage.wb.darkreference[0][c] >= 0) ? vidimage.wb.darkreference[0][c] : ((double) bitmax * (-vidimage.wb.darkreference[0][c] - 1) / 6.5536E06);
            t = (vidimage.wb.darktarget[0][c] >= 0) ? vidimage.wb.darktarget[0][c] : ((double) bitmax * (-vidimage.wb.darktarget[0][c] - 1) / 6.5536E06);
            m -= r - t;
        }
        // correct by black
        if (vidimage.no.mode == 3) {
            r = (vidimage.no.black[0][c] >= 0) ? vidimage.no.black[0][c] : ((double) bitmax * (-vidimage.no.black[0][c] - 1) / 6.5536E06);
            m -= r;
        }
        return Math.max(0.0, m);
    }

    //------------------
    // helper: adjustBlackValues
    //------------------

    protected static void adjustBlackValues(double[] m, Kpxvidimage vidimage, int bitmax) {
        for (int i = 0; i < m.length; i += 1) {
            m[i] = adjustBlackValue(m[i], vidimage, i, bitmax);
        }
    }

    //------------------
    // helper: brightTargetValue
    //------------------

    protected static double brightTargetValue(int brightmode, double r, double g, double b, double y) {
        // Goal value by mode code: 'a' the mean, '0' the given y, 'g' the luma, '<' the minimum,
        // anything else the maximum. Example: 100, 150, 50 with 'g' give 29.9 + 88.05 + 5.7 =
        // 123.65.
        switch (brightmode) {
            case (int) 'a':
                return (r + g + b) / 3;
            case (int) '0':
                return y;
            case (int) 'g':
                return 0.299 * r + 0.587 * g + 0.114 * b;
            case (int) '<':
                return Math.min(r, Math.min(g, b));
            default:
                // Use high end
                return Math.max(r, Math.max(g, b));
        }
    }

    //------------------
    // helper: checkIntensity
    //------------------

    protected static boolean checkIntensity(MuiErrorContext context, double[] d, double bitmax, int reeval, int resat) {
        // Rejects when any value is 0, at or above bitmax, or (with reeval > 0) below reeval
        // percent of bitmax; above resat percent it only warns. Example: bitmax 255 with reeval 25
        // rejects values under 63.75; resat 90 warns above 229.5 with "10".
        for (int i = 0; i < d.length; i += 1) {
            if (d[i] == 0.0) {
                ErrLog.postErrorECS(0, context, mesgWhiteBlack);
                return false;
            }
            if (d[i] >= bitmax) {
                ErrLog.postErrorECS(0, context, mesgWhiteSaturated);
                return false;
            }
            if (reeval > 0 && d[i] < bitmax * (reeval / 100.0)) {
                ErrLog.postWarningECS(0, context, Frase.format(mesgWhiteAlmostBlack, new Frase(Integer.toString(reeval))));
                return false;
            }
            if (d[i] > bitmax * (resat / 100.0)) {
                ErrLog.postWarningECS(0, context, Frase.format(mesgWhiteAlmostSaturated, new Frase(Integer.toString(100 - resat))));
            }
        }
        return true;
    }

    //------------------
    // onStatus
    //------------------

    public String getOnStatus() {
        // Empty for no mode or the first predefined mode; otherwise "WB", or "AWB" when auto is
        // on.
        if (parms.wbmode == 0 || parms.wbmode == PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE) {
            // none
            return "";
        } else {
            return parms.theWbc.auto == 0 ? "WB" : "AWB";
        }
    }
}
