import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.util.Observer;

/**
 * Panel for choosing and adjusting groups of color settings, white, black and color balance,
 * gamma, saturation and brightness. It also runs automatic white balance on a separate thread.
 */
class PIXCIDXXWhiteBalance2Panel extends MuiPanel implements MuiInputee, ImageVatcher, Observer, Runnable {
    /* Set by the constructor */
    protected CameraControlPanel camctrl;
    protected Kpxlib pxlib;
    protected VideoImageObj imageobj;
    protected ImageVorkerVideo imagevorker;
    protected int options;
    protected MuiNumInput ni_wbblackabsvalue[] = new MuiNumInput[3];
    protected MuiNumInput ni_wbblackrelvalue[] = new MuiNumInput[3];
    protected MuiNumInput ni_liblackabsvalue[] = new MuiNumInput[3];
    protected MuiNumInput ni_liblackrelvalue[] = new MuiNumInput[3];
    protected MuiNumInput ni_wbwhitevalue[] = new MuiNumInput[3];
    protected MuiNumInput ni_wbwhitetarget[] = new MuiNumInput[3];
    protected MuiNumInput ni_wbblackabstarget[] = new MuiNumInput[3];
    protected MuiNumInput ni_wbblackreltarget[] = new MuiNumInput[3];
    protected MuiFlip flp_wbblackvalue[] = new MuiFlip[3];
    protected MuiFlip flp_wbblacktarget[] = new MuiFlip[3];
    protected MuiFlip flp_liblackvalue[] = new MuiFlip[3];

    /* Controls built by the constructor */
    protected MuiNumInput ni_gamma, ni_saturation, ni_brightness;
    protected MuiListInput lst_wbmode;
    protected MuiButton btn_blackbal, btn_whitebal, btn_colorbal;
    protected MuiOnBtnInput on_auto;
    protected MuiButton btn_newcustom, btn_delcustom, btn_dupcustom;
    protected MuiFlip flp_custom, flp_btn, flp_body;
    protected MuiButton btn_autoadvanced, btn_custadvanced, btn_xxxxstandard;

    /* Intro note panel */
    protected MuiButton btn_introOk;

    /* Mode submenu items */
    protected MuiPanel pan_mode, pan_std;

    /* Resource strings */
    protected String mesgErr2Custom, mesgErrAutoWB, mesgCustom, mesgErrColor;

    /* Auto-WB worker thread stuff */
    protected volatile Thread autothrd = null;
    /**
     * Shared between the panel and the auto white balance thread. volatile makes a write on one
     * thread visible to the other without locking.
     */
    protected volatile boolean autothrdflag = false;

    /* Color & balance dialog and its thread */
    protected ColorBalance dlg_colorbalance = null;
    /**
     * Holds the color and balance dialog and its thread, null until created.
     */
    protected Thread thrd_colorbalance = null;

    /**
     * Defaults in effect until changed. The constructor sets simplestyle from options.
     */
    protected boolean useLIDark = false;
    protected boolean simplestyle = false;
    /**
     * Put in front of the gamma, saturation, brightness, selection and auto labels. It stays ""
     * unless the constructor is given another value.
     */
    protected String nounAWB = "";
    /**
     * The constructor trims wbclist and rewrites wbmode on this object, so parms passed in by a
     * caller are changed in place rather than copied.
     */
    protected PIXCIDXXWhiteBalanceParms parms;

    /* Color checker reference tables: red, green, blue, column, row */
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

    /**
     * 24 entries on a 6 by 4 grid, listed row by row, same layout as colorChecker1.
     */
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
     * Same 6 by 4 row by row layout as the two tables above.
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
     * Columns 0 to 19 and rows 0 to 11, listed column by column. Column 18 lists only rows 0, 1, 2
     * and 11, so an entry's index is not column * 12 + row.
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
     * imageobj may be null. In that case the panel keeps one color setting, falls back to mode
     * 10000, skips the library load and registers no listeners.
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

        // Bit 0x400 of options selects the simple layout and also limits the panel to one color
        // setting.
        simplestyle=(options & 0x400) != 0;

        this.nounAWB = nounAWB;

        // Messages, labels and tips below are looked up through fr0, keyed by this class.
        MoiFrases fr0 = new MoiFrases(getClass());

        /* Use the kept parameters if none were given */
        this.parms = parms == null ? PIXCIDXXWhiteBalanceParms.getKeeperCopy() : parms;

        mesgErr2Custom=fr0.error("More than one customized color settings");
        mesgErrAutoWB=fr0.error("Automatic white balance");
        mesgErrColor=fr0.error("Color calibration");
        mesgCustom=fr0.xyz("Custom");

        /* Note, imageobj can be null */
        Jpximagedata imagedata = new Jpximagedata ();
        // Defaults stand in when imageobj is null, so imageResolutionUpdated below is always
        // handed non-null objects.
        Jpxyzwindow imdim3 = new Jpxyzwindow();
        if (imageobj != null) {
            imagedata = this.imageobj.getImageData ();
            imdim3 = this.imageobj.getImdim3 ();
        }

        /* In demo or Lite mode, without an image object, or in simple style,
           keep only the first color setting. */

        if (XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false) || (imageobj == null) || simplestyle) {
            // Keeps the first entry of wbclist and drops the rest from the end. An empty list is
            // left empty, and a single entry is untouched.
            while (this.parms.wbclist.size() > 1)
                this.parms.wbclist.removeElementAt
                    (this.parms.wbclist.size() - 1);

            // Only modes 1 through 9999 are forced to 1, the first and now only custom setting.
            // Mode 0 and values of 10000 and above are left for the default check below.
            if (this.parms.wbmode> 0 && this.parms.wbmode < 10000)
                this.parms.wbmode = 1;
        }

        /* Fall back to the default mode */

        if ((this.parms.wbmode == 0) || imageobj == null) {
            // This runs after the trim above, so a mode forced to 1 is kept when an image object
            // exists. Without an image object the mode is always reset to 10000 and loaded,
            // whatever parms held.
            this.parms.wbmode = 10000;
            loadMode (this.parms.wbmode);
        }

        /* Initialize values */

        imageResolutionUpdated (imdim3, imagedata);

        /* Build the MUI components */

        ni_gamma = new MuiNumInput (this, fr0, "Gamma", nounAWB + " Gamma", "WB: Gamma", new RefIntVar (0), new MoiConstraintLong (1L, 10000L), new MoiStrLongScale (3), new MoiIncDecLong (10L), MuiStyle.intWidth / 2, true, 1078001664);
        ni_saturation = new MuiNumInput (this, fr0, "Saturation", nounAWB + " Saturation", "WB: Saturation", new RefIntVar (0), new MoiConstraintLong (0L, 10 * 100), new MoiStrLongScale (2), new MoiIncDecLong (10L), MuiStyle.intWidth / 2, true, 1078001664);
        ni_brightness = new MuiNumInput (this, fr0, "Brightness", nounAWB + " Brightness", "WB: Brightness", new RefIntVar (0), new MoiConstraintLong (0L, 10 * 100), new MoiStrLongScale (2), new MoiIncDecLong (10L), MuiStyle.intWidth / 2, true, 1078001664);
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
        // Called once all inputs and tips exist.
        setMuiInput ();

        /* Construct the button panel */

        flp_btn = new MuiFlip();
        // The blank " " page shows no button. The others are picked by the keys "aa", "ca" and
        // "xs".
        flp_btn.addFlip (" ", new MuiPanel ());
        flp_btn.addFlip ("aa", btn_autoadvanced);
        flp_btn.addFlip ("ca", btn_custadvanced);
        flp_btn.addFlip ("xs", btn_xxxxstandard);

        // In simple style flp_custom is never built and stays null, and the delete and duplicate
        // buttons are never placed. Code that reaches flp_custom must allow for that.
        if (simplestyle){
            buildModePanel();
            // pan_std is only assigned inside buildModePanel, so that call must stay ahead of
            // these adds in both branches.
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

            MuiPanel pan_newcustom = new MuiPanel (new GridBagLayout ());
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.NORTH, 0, btn_delcustom, MuiStyle.getScaledVerticalInsets(5*5));
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.NORTH, 0, btn_dupcustom, MuiStyle.getScaledVerticalInsets(5*1));

            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, ni_saturation, MuiStyle.getScaledVerticalInsets(5*10));
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, ni_brightness);

            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gamma);
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_blackbal, MuiStyle.getScaledVerticalInsets(5*10));
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_whitebal);
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_colorbal);
            AwtX.gridBagAdd (pan_newcustom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, on_auto, MuiStyle.getScaledVerticalInsets(5*10));

            /* Construct the intermediate flipper that shows either the standard panel or the custom controls */

            flp_custom = new MuiFlip ();
            // Character keys choose between the standard controls ('s') and the custom controls
            // ('c').
            flp_custom.addFlip ('s', pan_std);
            flp_custom.addFlip ('c', pan_newcustom);

            /* Assemble the panel, merging the mode panel with the intermediate flipper */

            flp_body = new MuiFlip ();
            flp_body.addFlip ("n", new MuiGridBagPanel (GridBagConstraints.NORTH, GridBagConstraints.NONE, pan_mode,  flp_custom));
        }

        // The mode and balance controls sit at the top and the flip buttons at the bottom.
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
        if (pan_introNote != null) {
            // flp_body is keyed by the single character 'i' while flp_btn uses the string "in".
            // Both are selected just below, so the two keys must stay paired.
            flp_body.addFlip ("in".charAt (0), pan_introNote);
            flp_btn.addFlip ("in", btn_introOk);
        }
        // Selected whether or not an intro panel was added, and only after every page is attached
        // to both flippers.
        flp_body.setFlip ("in".charAt (0));
        flp_btn.setFlip ("in");

        /* Finally, add all 'vatchers to the image object and start the
           initial set of workers */

        if (imageobj != null) {
            // Registered last, after every control exists, so that image and library callbacks
            // never reach a field that is still null. Both listeners are added only when there is
            // an image object.
            this.imageobj.addVatcher (this);
            pxlib.addObserver (this);
        }
        // Started from the kept auto setting whether or not an image object is present.
        if (this.parms.theWbc.auto != 0)
            startauto ();
    }

}
