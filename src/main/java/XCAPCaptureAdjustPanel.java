import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

//
// Capture and Adjust panel.
//
abstract class XCAPCaptureAdjustPanel extends MuiPanel
 implements MuiInputee, Observer, ImageVatcherVideo, Runnable,
ImageFileCaptureParameters {

    /**
     * Bit options passed in as the options argument and kept in _options; several can be combined
     * with OR, and each is tested with a mask against _options elsewhere in the panel.
     */
    static final int USEVIDEODEFAULTS = 1;
    static final int USESERIALDEFAULTS = 4;
    static final int NOPROTOWARNING = 2;
    static final int NODEMOWARNING = 0x8;
    static final int ASSUMESETMAX2BIT = 0x10;
    static final int INITFROMCAMERASETTINGS = 0x20;
    static final int DELAYSHOWANDTELL = 0x40;
    static final int NOSUBMODELINTITLE = 0x80;
    static final int NEWBOXSTYLE = 0x100;

    /**
     * Panel type codes; the static getAdjustPanelType here reports TYPEUNKNOWN.
     */
    static final int TYPEUNKNOWN = 0;
    static final int TYPEDEFAULT = 1;
    static final int TYPEBOARDCUSTOM = 2;
    static final int TYPECAMERAGENERIC = 4;
    static final int TYPECAMERACUSTOM = 8;
    static final int TYPENONE = -1;

    /**
     * The library handle, image object and worker this panel adjusts; imageobj and imagevorker may
     * be null, and then most driver-side work is skipped and the panel runs detached from
     * hardware.
     */
    protected Kpxlib pxlib;
    protected VideoImageObj imageobj;
    protected ImageVorkerVideo imagevorker;

    protected MuiNumInput ni_buffer;
    protected MuiNumInput ni_buffers;
    protected MuiNumInput ni_vbtime;

    protected MuiButton btn_snap;
    protected MuiButton btn_abort;
    protected MuiDoxInput dox_live;

    protected MuiButton btn_liveoptions;
    protected MuiButton btn_liveunlive;
    protected MuiButton btn_snapreset;

    protected MuiButton btn_load;
    protected MuiButton btn_save;
    /**
     * Three preset slots; index i-1 holds the button for preset i, whose file name is built in
     * loadexists, load(int) and save(int).
     */
    protected MuiButton[] btn_loadn = new MuiButton[3];
    protected MuiButton[] btn_saven = new MuiButton[3];

    protected MuiButton btn_aoiall;
    protected MuiButton btn_aoisub;

    protected MuiButton btn_clearbufs;
    protected MuiButton btn_exportsetup;
    protected MuiDialog dlg_exportsetup;
    protected AOIDialog dlg_aoi;
    protected ImageAOIPickDialog dlg_aoi2;

    protected MuiOnInput on_saveenable;
    protected MuiPanel pan_ctrl = new MuiPanel();
    protected MuiBoxN box_live;
    protected MuiBoxN box_bufs;
    protected MuiPanel pan_saved = new MuiPanel();
    protected MuiPanel pan_btns = new MuiPanel();

    /**
     * Stop flag and handle for the field-count thread; both are volatile because dispose sets them
     * on another thread while run polls thrdflag.
     */
    protected volatile boolean thrdflag = false;
    protected volatile Thread thrd;

    protected Frase mesgDemo;
    protected Frase mesgSwitches;
    protected Frase mesgCamCntl;
    protected Frase mesgCamCntlLite;
    protected Frase mesgCamDataNotFit;
    protected Frase mesgCaptAOI;
    protected Frase mesgCaptRes;
    /**
     * Time of the last capture-resolution message; it starts at 0, so no earlier message is
     * recorded.
     */
    protected long lastMesgCaptRes = 0;

    protected String mesgErrSavePreset;
    protected String mesgLive;
    protected String mesgUnLive;
    protected String mesgSnapFlash;
    protected String mesgReset;
    protected String mesgProc;

    /**
     * Default wording for grabbers; the constructor swaps these for flash/output wording when the
     * board is not a grabber.
     */
    protected String textCaptureStream = "Capture";
    protected String textSnapanddisplay = "Snap and display";
    protected String textSnapFlash = "Snap";
    protected String textcaptureanddisplay = "capture and display";

    /**
     * Camera controls and their state; camctrl is compared and updated after each conversion, and
     * camstate is what gets saved to and restored from settings files.
     */
    protected CameraControl camctrl = null;
    protected CameraState camstate = null;
    /**
     * Widget-side parameters shared by the add...Widget methods, getMuiInput, setMuiInput and the
     * format conversions; it must be assigned before any add...Widget method runs, because each
     * one reads its initial value from it.
     */
    protected XCAPCaptureAdjustState captadjparms = null;

    protected PIXCIDXXWhiteBalance2Panel pan_whitebalance2 = null;
    protected PIXCIDXXAGCPanel pan_agc = null;
    protected PIXCIDXXACEPanel pan_ace = null;
    protected PIXCIDXXGainOffsetPanel pan_goc = null;
    protected boolean tips = true;

    protected MuiDialog dlg_adjsketch;
    protected MuiDialog dlg_save;
    protected MuiDialog dlg_load;
    protected MuiListInput lst_orient;
    protected MuiNumInput ni_sharpen;
    protected MuiListInput lst_bayeralg;
    protected MuiListInput lst_bayerphase;
    protected MuiNumInput ni_linescanydim;
    protected MuiNumInput ni_gamma;
    protected MuiOnInput on_bayerphaseOverride;
    protected MuiNumInput ni_hoffset;
    protected MuiNumInput ni_voffset;
    protected MuiOnInput on_hoffsetOverride;
    protected MuiOnInput on_voffsetOverride;

    /**
     * The options bits from the constructor, tested against the constants declared above.
     */
    protected int _options;
    /**
     * Set once setHooks has run its first reading and registered the observers.
     */
    protected boolean setHooks = false;
    /**
     * Format to use when no image object exists; updateFromVidstate stores it and
     * setMuiDisable(CameraState) falls back to it.
     */
    protected Kpxvidstate offlineVidstate = null;

    /**
     * Convenience constructor; passing a grabber series of 0 keeps the default grabber wording.
     */
    public XCAPCaptureAdjustPanel(MuiFrame f, Kpxlib p,
                                  VideoImageObj i, ImageVorkerVideo v,
                                  boolean showFields, int options) {
        this(f, p, i, v, showFields, options, 0);
    }

    /**
     * Builds the messages and the widget tree but does not read the driver or register for events;
     * setHooks has to be called afterwards for that.
     */
    public XCAPCaptureAdjustPanel(MuiFrame f, Kpxlib p,
                                  VideoImageObj imo, ImageVorkerVideo v,
                                  boolean showFields, int options,
                                  int grabberSeries) {
        MoiFrases mf = new MoiFrases(getClass());
        imageobj = imo;
        imagevorker = v;
        pxlib = p;
        _options = options;

        mesgDemo = mf.fhint("Adjustment has no effect on the {0} frame grabber.\n" +
                            "This Capture & Adjust window was created for " +
                            "demonstration purposes only.\n");
        mesgSwitches = mf.ftext("Set the 'switches' on the camera's sketch to the same position as the switches on the "+
                                "actual camera.  This informs {0} of the camera's configuration, and allows "+
                                "automatic adjustment of the {1} to the camera's configuration."
                        );
        mesgCaptAOI = mf.fhint("After changing the capture video window, "+
                               "any previously captured images will be garbled.\n"+
                               "The frame buffer memory has been reorganized to "+
                               "accommodate the maximum number of images at the new video window resolution.\n"+
                               "To change the default image processing AOI "+
                               "rather than the capture video window, "+
                               "instead use 'Aoi', and 'Set Aoi' from the menubar.");
        mesgCamCntl = mf.ftext("The camera settings in the video setup file will not be downloaded to the camera.\n"+
                               "This camera's controls do not (currently) support downloading from a video setup file.\n"+
                               "Use the 'Save Settings' and 'Load Settings' features instead."
                        );
        mesgCamCntlLite = mf.ftext("The camera settings in the video setup file will not be downloaded to the camera.\n"+
                               "This camera's controls do not (currently) support downloading from a video setup file.\n");
        mesgCamDataNotFit = mf.ftext("The camera settings do not fit in the video setup's camera control data.\n"+
                               "They will not be saved with the video setup file.");
        mesgCaptRes = mf.fhint("After changing the capture video bit depth, resolution, or color space "+
                               "any previously captured images will be garbled.\n"+
                               "The frame buffer memory has been reorganized to "+
                               "accommodate the maximum number of images at the new video window resolution.\n"+
                               "If a new image hasn't been captured, previous images in the frame buffers are not "+
                               "lost and can be recovered by restoring the previous bit depth, resolution, or color space selection.");
        mesgErrSavePreset = mf.error("Saving preset(s)");
        mesgLive = mf.xyz("Live");
        mesgUnLive = mf.xyz("UnLive");
        mesgSnapFlash = mf.xyz("Snap");
        mesgReset = mf.xyz("Reset");
        mesgProc = mf.hint("Proc:");

        // A series of 0 skips the check; any other series that the grabber test rejects switches
        // labels and tips from Snap/Capture to Flash/Stream wording.
        if (grabberSeries != 0 && !PIXCI_DOPE.IS_GRABBER(grabberSeries)) {
            mesgSnapFlash = mf.xyz("Flash");
            textSnapFlash = "Flash";
            textCaptureStream = "Stream";
            textSnapanddisplay = "Flash and output";
            textcaptureanddisplay = "flash and output";
        }

        // GUI
        Jpxyzwindow z3 = new Jpxyzwindow();
        // z3 keeps its default dimensions when there is no image object; otherwise it takes the
        // image's 3-D dimensions, whose sez gives the buffer count used below.
        new Jpximagedata();
        if (imageobj != null) {
            z3 = imageobj.getImdim3();
            imageobj.getImageData();
        }

        // controls
        dox_live = new MuiDoxInput(this, new RefIntVar(112),
            -1, true,
            131072);
        // The live chooser stores 122 for Live and 112 for Unlive in its integer variable;
        // muiAction1 and videoControlStateChanged compare against these same two values.
        dox_live.addItem(mf, "Live", "Video: Live", "Video: Live"+"\0"+"Live",
            122, true);
        dox_live.addItem(mf, "Unlive", "Video: Unlive", "Video: Unlive"+"\0"+"UnLive",
            112, true);
        if (tips) {
            dox_live.setTip(mf,
                "Initiate continuous capture and display.",
                122);
            dox_live.setTip(mf,
                "Cease continuous capture and display.",
                112);
        }
        // button to show more Live Options
        btn_liveoptions = new MuiButton(this, mf,
            "\u00bb", "Live Options", 0,
            64);
        if (tips) {
            btn_liveoptions.setTip(mf, "A shortcut to the 'Live Options', "
                +"that allows changing how the image is displayed and "
                +"how 'Live' mode is synchronized with the S/VGA.  "
                +"Also, a shortcut to other 'Capture' features.");
        }
        // buttons
        btn_aoiall = new MuiButton(this, mf, "Max Video Window");
        btn_aoisub = new MuiButton(this, mf, "Set Video Window");
        if (tips) {
            btn_aoiall.setTip(mf,
                "Disable video capture window.  If neither " +
                "'Max Video Window' nor 'Set Video Window' buttons are " +
                "active, either there is insufficient frame buffer memory "+
                "for a full resolution image.  Or, the 'Image Orientation' "+
                "(provided for selected cameras) is in use.");
            btn_aoisub.setTip(mf,
                "Set video capture window to less than maximum. " +
                "To set a different video capture window when one "+
                "is already set, first click 'Max Video Window', then "+
                "'Set Video Window'.");
        }
        btn_load = new MuiButton(this, mf, "Load Settings");
        btn_save = new MuiButton(this, mf, "Save Settings");
        if (tips) {
            btn_save.setTip(mf,
                "Save the current camera and frame grabber settings " +
                "to a specified file, to be later recalled by " +
                "'Load Settings'.");
            btn_load.setTip(mf,
                "Recall camera and frame grabber settings " +
                "from a specified file previously saved by " +
                "'Save Settings'.");
        }
        btn_clearbufs = new MuiButton(this, mf, "Clear Buffers",
            MuiStyle.intWidth, 72);
        if (tips) {
            btn_clearbufs.setTip(mf,
                "Clear all frame buffers.");
        }
        // Each Recall button starts enabled only if its preset file already exists on disk.
        for (int i = 1; i <= btn_loadn.length; i++) {
            btn_loadn[i-1] = new MuiButton(this, mf, "Recall " + i, "Load Preset " + i);
            btn_loadn[i-1].setEnabled(loadexists(i));
            if (tips) {
                btn_loadn[i-1].setTip(mf,
                    "Recall camera and frame grabber settings " +
                    "previously saved by '" + "Save " + i + "'.");
            }
        }
        for (int i = 1; i <= btn_saven.length; i++) {
            btn_saven[i-1] = new MuiButton(this, mf, "Save " + i, "Save Preset " + i);
            if (tips) {
                btn_saven[i-1].setTip(mf,
                    "Save the current camera and frame grabber settings, " +
                    "to be later recalled by '" + "Recall " + i + "'.");
            }
        }
        // Starts at 0 (locked); setMuiDisable activates the Save preset buttons only while this
        // variable is 1.
        on_saveenable = new MuiOnInput(this, new RefIntVar(0), -1, 1, mf,
            "Unlock Presets", true, true,
            48);
        if (tips) {
            on_saveenable.setTip(mf,
                "A write-protect for the Save Preset buttons, "+
                "preventing unintentional modification of "+
                "previously saved settings.");
        }
        // current frame buffer to display
        ni_buffer = new MuiNumInput(this,
            mf, "Current Buffer", null, new RefIntVar(0),
            new MoiConstraintLong(0, z3.sez-1), new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
            new MoiIncDecLong(1), MuiStyle.intWidth,
            4259872);
        // The buffer index is constrained to 0..sez-1, so with 4 buffers it accepts 0 to 3; the
        // displayed value is offset by the GUI index base.
        if (tips) {
            ni_buffer.setTip(mf,
                "Index of the current frame buffer; the frame buffer into "+
                "which images are captured and displayed.");
        }
        // information
        ni_buffers = new MuiNumInput(this,
            mf, "Frame Buffers", new RefIntVar(z3.sez),
            new MoiStrLong(10),
            MuiStyle.intWidth, 43);
        if (tips) {
            ni_buffers.setTip(mf,
                "The number of frame buffers available for capture "+
                "and display of images.");
        }
        // The field-count display exists only when showFields is true; everything else that
        // touches ni_vbtime either null-checks it or runs only on the thread that is started under
        // the same condition.
        if (showFields) {
            ni_vbtime = new MuiNumInput(this,
                mf, "Field Count", null,
                new RefLongVar(0),
                null,
                new MoiStrLong(10),
                null,
                MuiStyle.intWidth, false, 43);
            if (tips) {
                ni_vbtime.setTip(mf,
                    "Current count of number of video fields sent by the "+
                    "camera, whether captured or not.");
            }
        }
        // btn_abort is created only without an image object or when the library reports an
        // abort-live capability for the unit; later layout and tips test it for null.
        btn_snap = new MuiButton(this, mf, textSnapFlash);
        if (imageobj == null
        || pxlib.hasAbortLive(imageobj.getUnitID())) {
            btn_abort = new MuiButton(this, mf, "Reset",
                0, 64);
        }
        if (tips) {
            btn_snap.setTip(mf,
                new StringBuilder()
                .append(textSnapanddisplay).append(" single image. In single-shot triggered mode, arm ")
                .append("for ").append(textcaptureanddisplay).append(" of the next triggered image.")
                .toString()
                );
            if (btn_abort != null) {
                btn_abort.setTip(mf,
                    new StringBuilder()
                    .append("In single-shot trigger mode, after using ")
                    .append(textSnapFlash)
                    .append(" to ").append("arm for a trigger that didn't arrive and is no longer expected, ")
                    .append("use Reset to dis-arm.")
                    .toString()
                    );
            }
        }
        // Hidden Live/Unlive and Snap/Reset toggle buttons start with placeholder labels;
        // videoControlStateChanged replaces those labels, and muiAction1 decides what a click does
        // by reading the label.
        btn_liveunlive = new MuiButton(this, mf, "Xxxx");
        btn_snapreset = new MuiButton(this, mf, "Xxxx");

        // Applies the initial lock state to the Save preset buttons before the panel is laid out.
        setMuiDisable();

        // Live chooser on the left spanning two rows, Snap across the top right; the second row
        // holds Reset and the options button side by side, or just the options button across both
        // columns when there is no Reset.
        box_live = new MuiBoxN(mf, "",
            new GridBagLayout(), 3407872);
        dox_live.setLayout(new GridLayout(0, 1));
        AwtX.gridBagAdd(box_live, 0, 0, 1, 2, GridBagConstraints.EAST, GridBagConstraints.NONE, dox_live);
        AwtX.gridBagAdd(box_live, 1, 0, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_snap);
        if (btn_abort != null) {
            AwtX.gridBagAdd(box_live, 1, 1, 1, 1,
                    1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_abort);
            AwtX.gridBagAdd(box_live, 2, 1, 1, 1,
                    1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_liveoptions);
        } else {
            AwtX.gridBagAdd(box_live, 1, 1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_liveoptions);
        }

        // The NEWBOXSTYLE option only changes the box title.
        box_bufs = new MuiBoxN(mf,
            (_options & XCAPCaptureAdjustPanel.NEWBOXSTYLE)!=0
             ? "Capture - Buffers"
             : "Buffers",
            new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_bufs, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_buffer);
        AwtX.gridBagAdd(box_bufs, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_buffers);
        if (showFields) {
            AwtX.gridBagAdd(box_bufs, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_vbtime);
        }
        AwtX.gridBagAdd(box_bufs, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_clearbufs, MuiStyle.getScaledVerticalInsets());

        // Capture panel
        pan_ctrl.swingSetLayout(new GridBagLayout());
        AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 4,
            1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box_bufs);
        AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 2,
            1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            box_live, MuiStyle.getScaledVerticalInsets(75));

        // Presets box: Recall n and Save n pairs in two columns, with the unlock toggle spanning
        // both columns underneath.
        MuiBoxN pb1 = new MuiBoxN(mf, "Settings - Presets", new GridBagLayout());
        AwtX.gridBagAdd(pb1, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadn[0]);
        AwtX.gridBagAdd(pb1, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saven[0]);
        AwtX.gridBagAdd(pb1, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadn[1]);
        AwtX.gridBagAdd(pb1, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saven[1]);
        AwtX.gridBagAdd(pb1, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadn[2]);
        AwtX.gridBagAdd(pb1, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saven[2]);
        AwtX.gridBagAdd(pb1, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, on_saveenable, MuiStyle.getScaledVerticalInsets());
        MuiBoxN pb0 = new MuiBoxN(mf, "Settings - File", new GridBagLayout());
        AwtX.gridBagAdd(pb0, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        AwtX.gridBagAdd(pb0, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        pan_saved.swingSetLayout(new GridBagLayout());
        AwtX.gridBagAdd(pan_saved, 0, -1, 1, 1,
            1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, pb1);
        AwtX.gridBagAdd(pan_saved, 0, -1, 1, 1,
            1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, pb0);

        // The field-count thread is a daemon at minimum priority; it is started only when both an
        // image object and the field display exist, because run reads both without further checks.
        if (imageobj != null && showFields) {
            // field count updater
            thrd = new Thread(MuiSystem.theDaemonThreadGroup, this,
                MuiSystem.theThreadNamePrefix+"-Capture&Adjust");
            thrd.setDaemon(true);
            thrd.start();
        }

    }

    /**
     * Sharpen accepts 0..200 percent; the text separates 0, 100 and the other values because
     * widgetsToCameraAndFormat treats them differently.
     */
    protected void addBayerSharpenWidget(MoiFrases mf) {
        ni_sharpen = new MuiNumInput(this,
            mf, "Sharpen", "Bayer Sharpen", new RefIntVar(captadjparms.sharpen),
            new MoiConstraintLong(0, 200), new MoiStrLong(10),
            new MoiIncDecLong(1), MuiStyle.intWidth,
            -1069481952);
        ni_sharpen.setUnits(mf, "%");
        ni_sharpen.setTip(mf, "Sharpen color images, so as to recover the "+
            "sharpness lost due to the color Bayer pattern processing. "+
            "A value of 0 turns sharpening off and provides the fastest "+
            "display rate. A value of 100 provides the next fastest display rate; "+
            "all other values may provide slower display rates.");
    }

    /**
     * Each Bayer choice is an integer code that is copied directly to and from the format's Bayer
     * argument 0.
     */
    protected void addBayerAlgWidget(MoiFrases mf) {
        // Bayer color forming algorithm.
        lst_bayeralg = new MuiListInput(this,
            new RefIntVar(captadjparms.bayeralg),
            mf, "Bayer Process", null,
            MuiStyle.intWidth,
            true, 32);
        lst_bayeralg.addItem(mf, "Fast", 33);
        lst_bayeralg.addItem(mf, "Smooth", 27);
        lst_bayeralg.addItem(mf, "Finer", 51);
        lst_bayeralg.addItem(mf, "Fast (Grn#)", 0);
        lst_bayeralg.addItem(mf, "Smooth (Grn#)", 15);
        lst_bayeralg.addItem(mf, "Finer (Grn#)", 18);
        lst_bayeralg.setTip(mf, "Select tradeoff between resolution versus "+
            "smoothness (such as color fringes on high contrast edges) versus "+
            "processing overhead.");
    }

    /**
     * Plain phase selector; the override flag is forced to 0 so that the conversions take the
     * phase without consulting any toggle.
     */
    protected void addBayerPhaseWidget(MoiFrases mf, boolean reverse) {
        // Bayer pattern starting phase.
        lst_bayerphase = new MuiListInput(this,
            new RefIntVar(captadjparms.bayerphase),
            mf, "Bayer Phase", MuiStyle.intWidth,
            true, 32);
        lst_bayerphase.addItem(mf, "Red Start", 0);
        lst_bayerphase.addItem(mf, "Grn-Red Start", 1);
        lst_bayerphase.addItem(mf, "Grn-Blue Start", 2);
        lst_bayerphase.addItem(mf, "Blue Start", 3);
        lst_bayerphase.fixVar();
        captadjparms.bayerphaseOverride = 0;
    }

    /**
     * Phase selector plus an override toggle; with the toggle present, the phase is exchanged with
     * the format only while captadjparms.bayerphaseOverride is nonzero.
     */
    protected void addBayerPhaseOverrideWidget(MoiFrases mf, boolean reverse) {
        // Bayer pattern starting phase, with an override toggle.
        lst_bayerphase = new MuiListInput(this,
            new RefIntVar(captadjparms.bayerphase),
            mf, "Bayer Phase", MuiStyle.intWidth,
            true, 32);
        lst_bayerphase.addItem(mf, "Red Start", 0);
        lst_bayerphase.addItem(mf, "Grn-Red Start", 1);
        lst_bayerphase.addItem(mf, "Grn-Blue Start", 2);
        lst_bayerphase.addItem(mf, "Blue Start", 3);
        lst_bayerphase.fixVar();
        on_bayerphaseOverride = new MuiOnInput(this, new RefIntVar(captadjparms.bayerphaseOverride),
            -1, 1, mf,
            "Bayer Phase Override",
            true, true,
            48);
    }

    /**
     * Offsets accept 0..65536 and are copied to the format only while their override toggle is
     * nonzero; see formatToCameraAndWidgets and widgetsToCameraAndFormat.
     */
    protected void addHVOffsetOverrideWidget(MoiFrases mf, boolean reverse) {
        ni_hoffset = new MuiNumInput(this,
            mf, "Horizontal Offset", null, new RefIntVar(
                captadjparms.hoffset),
            new MoiConstraintLong(0, 65536), new MoiStrLong(10),
            new MoiIncDecLong(1), MuiStyle.intWidth,
            4259840);
        ni_voffset = new MuiNumInput(this,
            mf, "Vertical Offset", null, new RefIntVar(
                captadjparms.voffset),
            new MoiConstraintLong(0, 65536), new MoiStrLong(10),
            new MoiIncDecLong(1), MuiStyle.intWidth,
            4259840);
        on_hoffsetOverride = new MuiOnInput(this, new RefIntVar(captadjparms.hoffsetOverride),
            -1, 1, mf,
            "H Offset Override",
            true, true,
            48);
        on_voffsetOverride = new MuiOnInput(this, new RefIntVar(captadjparms.voffsetOverride),
            -1, 1, mf,
            "V Offset Override",
            true, true,
            48);

    }

    // add a labeled select for orientation options
    protected void addOrientWidget(MoiFrases mf) {
        addOrientWidget(mf, true);
    }

    /**
     * Codes 0, 4, 2 and 6 are the unrotated flips; passing albl as false omits the rotated codes
     * 1, 3, 5 and 7. Bit 0 of the code is the one the AOI dialog treats as swapping axes.
     */
    protected void addOrientWidget(MoiFrases mf, boolean albl) {
        lst_orient = new MuiListInput(this,
            new RefIntVar(captadjparms.orient),
            mf, "Image Orientation", MuiStyle.intWidth,
            true, 32);
        lst_orient.addItem(mf, "Top L-R", 0);
        lst_orient.addItem(mf, "Top R-L", 4);
        lst_orient.addItem(mf, "Bottom L-R", 2);
        lst_orient.addItem(mf, "Bottom R-L", 6);
        // rotated orientations
        if (albl != false) {
            lst_orient.addItem(mf, "Left T-B", 1);
            lst_orient.addItem(mf, "Left B-T", 3);
            lst_orient.addItem(mf, "Right T-B", 5);
            lst_orient.addItem(mf, "Right B-T", 7);
        }
        lst_orient.fixVar();
        lst_orient.setTip(mf,
            "Select display orientation. The Top L-R is the camera's native orientation and provides the fastest display rates.");
    }

    // add a labeled input for image gamma
    protected void addGammaWidget(MoiFrases mf) {
        // Gamma starts at 0 but is constrained to 1..10000, with a step of 10;
        // formatToCameraAndWidgets later loads the real value from the format.
        ni_gamma = new MuiNumInput(this,
            mf, "Gamma", null,
            new RefIntVar(0),
            new MoiConstraintLong(1, 10000),
            new MoiStrLongScale(3), new MoiIncDecLong(10),
            MuiStyle.intWidth, true,
            1078001696);
        ni_gamma.setTip(mf,
            "Non-linear corrections, to compensate for nonlinear sensors or nonlinear displays.  A value of 1.0 corresponds to off.");
    }

    // add a labeled input for the line scan image height
    protected void addLineScanYdimWidget(MoiFrases mf) {
        // Lines per image accepts 1 up to Integer.MAX_VALUE and is written to both the data and
        // the video sample counts of the format's y resolution.
        ni_linescanydim = new MuiNumInput(this,
            mf, "Lines per Image", null, new RefIntVar(captadjparms.linescanydim),
            new MoiConstraintLong(1, Integer.MAX_VALUE), new MoiStrLong(10),
            new MoiIncDecLong(1), MuiStyle.intWidth,
            4259872);
        ni_linescanydim.setTip(mf,
            "The number of consecutive camera lines that are collected and thus the height of the image.");
    }

    /**
     * Static, so it does not dispatch on the runtime subclass.
     */
    public static int getAdjustPanelType() {
        return TYPEUNKNOWN;
    }

    /**
     * Synchronized with the action handlers that lock this panel. The two first-query orders
     * differ only in which side seeds the other: with INITFROMCAMERASETTINGS the camera state is
     * pushed into the format before the format is read back.
     */
    protected synchronized void setHooks() {
        // first query
        if (imageobj != null) {
            if ((_options & XCAPCaptureAdjustPanel.INITFROMCAMERASETTINGS)!= 0) {
                updateFromCamera(null);
                updateFromKxclib();
            } else {
                updateFromKxclib();
                updateFromCamera(null);
            }
            // Registers for library notifications (update) and image events
            // (eventFromImageObj/eventFromImageViewer) only after the first query, so those
            // callbacks see initialized widgets.
            if (imageobj != null) {
                pxlib.addObserver(this);
                imageobj.addVatcher(this);
            }
        }

        // Runs even without an image object; each of these three methods returns quietly when
        // imageobj or imagevorker is null.
        videoControlStateChanged();
        imageUpdated(imageobj, false, null);
        imageResolution(imageobj);

        if (imageobj != null) {
            // Lets the image object ask this panel for getCaptureParameters; dispose clears it
            // again.
            imageobj.captureParameters = this;
        }

        setHooks = true;
    }

    public void showAndTellAndHooks() {
        setHooks();
    }

    /**
     * Tears down in reverse of setHooks: detaches the parameter source, stops the thread,
     * unregisters the listeners, then closes every open dialog before the superclass dispose.
     */
    public void dispose() {
        if (imageobj != null) {
            imageobj.captureParameters = null;
        }
        Thread t = thrd;
        // Setting the flag before interrupting means the sleeping thread exits its loop after
        // waking instead of running another pass.
        thrdflag = true;
        // Skips the join when dispose is called from the field-count thread itself, since a thread
        // cannot wait for its own end.
        if (t != null
        && t != Thread.currentThread()) {
            try {
                t.interrupt();
                t.join();
            } catch (InterruptedException ie) {
            }
            thrd = null;
        }
        if (imageobj != null) {
            imageobj.removeVatcher(this);
            pxlib.deleteObserver(this);
        }
        MuiDialog w;
        if ((w = dlg_aoi) != null) {
            w.dispose();
        }
        if ((w = dlg_aoi2) != null) {
            w.dispose();
        }
        if ((w = dlg_adjsketch) != null) {
            w.dispose();
        }
        if ((w = dlg_save) != null) {
            w.dispose();
        }
        if ((w = dlg_load) != null) {
            w.dispose();
        }
        if ((w = dlg_exportsetup) != null) {
            w.dispose();
        }
        super.dispose();

    }

    /**
     * Counter values from the previous pass of run; they are compared with new readings to tell
     * whether video or capture activity happened in the last second.
     */
    protected int activityCanvasLastVcnt = 0;
    protected int activityCanvasLastCcnt = 0;
    protected int activityCanvasColor;
    protected int activityCanvasHint = 0;

    /**
     * Once per second reads the video field counter and the capture counter, shows the field
     * count, and tells a panel-type camera control whether either counter moved since the last
     * pass. An interrupt during the sleep is swallowed, and the loop then checks thrdflag again.
     */
    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        while (thrdflag == false) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            // get frame buffer time
            int vtime = pxlib.getVidStatusTimeVcnt(imageobj.getUnitBit(),
                8192);
            // The two status reads share the same option argument; their results are kept as ints
            // and compared for equality only.
            int vcccnt = pxlib.getVidStatusVCntEoc(imageobj.getUnitBit(),
                8192);

            // update vid buffer time
            ni_vbtime.setVar(new RefLongVar(vtime & 0xFFffFFffL));

            // The activity indicator exists only on CameraControlPanel-type camera controls; other
            // camera controls receive no activity updates.
            if (imageobj != null
            && camctrl instanceof CameraControlPanel) {
                ((CameraControlPanel)camctrl).setActivityCanvasVideoState(
                    imageobj != null,
                    activityCanvasLastVcnt != vtime,
                    activityCanvasLastCcnt != vcccnt,
                    activityCanvasColor, false);
            }

            // Stored after the update so the next pass compares against this pass's readings.
            activityCanvasLastVcnt = vtime;
            activityCanvasLastCcnt = vcccnt;
        }
    }

    /**
     * Keeps the Current Buffer widget in step with the worker's buffer, writing the widget only
     * when the two differ, which avoids a redundant widget update.
     */
    private void imageUpdated(ImageObj i, boolean corrupt, ImageObjEvent cause) {
        if (imageobj != null
        && imagevorker != null) {
            if (((RefInt)ni_buffer.getTheVar()).get()
            != imagevorker.getCurrentBuffer()) {
                ni_buffer.setVar(new RefIntVar(imagevorker.getCurrentBuffer()));
            }
        }

    }

    /**
     * Re-derives buffer range and count after a resolution change; for example a change from 8 to
     * 2 buffers narrows the index range to 0..1.
     */
    private void imageResolution(ImageObj i) {
        if (imageobj != null && imagevorker != null) {
            Jpxyzwindow imdim3 = i.getImdim3();

            ni_buffer.setConstraints(new MoiConstraintLong(0, imdim3.sez-1));
            ni_buffers.setVar(new RefIntVar(imdim3.sez));
            if (imagevorker != null) {
                ni_buffer.setVar(new RefIntVar(imagevorker.getCurrentBuffer()));
            }

            // Single-component images get one indicator color; for others the pixel hint read from
            // the format picks among the remaining colors, and any hint not listed falls to the
            // default.
            if (i.getImageData().pixies == 1) {
                activityCanvasColor = 109;
            } else {
                switch (activityCanvasHint) {
                case 18:
                case 19:
                case 34:
                case 50:
                case 66:
                case 45346:
                    activityCanvasColor = 121;
                    break;
                case 33:
                    activityCanvasColor = 98;
                    break;
                default:
                    activityCanvasColor = 114;
                    break;
                }
            }
        }

    }

    /**
     * Flags 0x100 or 0x800 dispose the whole panel and nothing else is handled; flag 0x40
     * re-derives the buffer widgets and closes AOI dialogs sized for the old image; flags 1, 2 or
     * 4 resync the buffer index.
     */
    public void eventFromImageObj(ImageObj s, ImageObjEvent c, int subtype) {
        if ((c.flags & (0x100|0x800)) != 0) {
            dispose();
            return;
        }
        // The open AOI dialogs are sized to the old image, so they are closed rather than reused.
        if ((c.flags & 0x40) != 0) {
            imageResolution(s);

            if (imageobj != null
            && camctrl instanceof CameraControlPanel) {
                ((CameraControlPanel)camctrl).setActivityCanvasVideoState(
                    imageobj != null, false, false,
                    activityCanvasColor, true);
            }

            // Only the local copies are cleared; the dialog fields themselves are set to null when
            // the closing dialog reports back through muiAction1.
            MuiDialog dlgaoi;
            if (((dlgaoi = dlg_aoi) != null)) {
                dlgaoi.dispose();
                dlgaoi = null;
            }
            MuiDialog dlgaoi2;
            if (((dlgaoi2 = dlg_aoi2) != null)) {
                dlgaoi2.dispose();
                dlgaoi2 = null;
            }
        }
        if ((c.flags & (2|1|4)) != 0) {
            imageUpdated(s, (subtype == 1), c);
        }
    }

    /**
     * Unpacks the control-state bits into the parameters of videoControlStateChanged: 0x1 snap,
     * 0x2 live, 0x4 buffer, 0x100 capturing, 0x200 queued, 0x400 live capture, 0x10 and 0x20 the
     * snap and live mode support.
     */
    public void eventFromImageViewer(ImageObj s, ImageVorker v,
            ImageObjEvent c, int subtype) {
        if ((c.flags & 0x400) != 0) {
            videoControlStateChanged(
                (c.controlstate & 0x1) != 0,
                (c.controlstate & 0x2) != 0,
                (c.controlstate & 0x4) != 0,
                (c.controlstate & 0x100) != 0,
                (c.controlstate & 0x200) != 0,
                (c.controlstate & 0x400) != 0,
                (c.controlstate & 0x10) != 0,
                (c.controlstate & 0x20) != 0
            );

        }
    }

    /**
     * Activates or deactivates the capture controls and aligns the choices and labels with the
     * live state; canSnap and canLive are accepted but not read here.
     */
    protected void videoControlStateChanged(
        boolean snap, boolean live, boolean buffer,
        boolean capturing, boolean captureQueued, boolean captureLive,
        boolean canSnap, boolean canLive) {
        if (imageobj != null && imagevorker != null) {

            boolean liveActive = live;
            boolean snapActive = snap;
            boolean bufsActive = buffer;
            boolean captureActive = capturing;
            boolean captureQueuedActive = captureQueued;

            dox_live.setActive(liveActive, 0);
            btn_snap.setActive(snapActive, 0);
            if (btn_abort != null) {
                btn_abort.setActive(captureActive || captureQueuedActive, 0);
            }
            ni_buffer.setActive(bufsActive, 4);

            // The live chooser shows 122 (Live) while live capture runs and 112 otherwise; it is
            // written only on a mismatch, so no change event is raised needlessly.
            if (dox_live.getTheVar().get() != (captureLive ?
                122 : 112)) {
                dox_live.setVar(new RefIntVar(captureLive ?
                    122 : 112));
            }
            // The label names the current state, so while live it reads Live and a click on it
            // goes unlive (see muiAction1).
            if (!btn_liveunlive.getLabel().equals(
                captureLive ? mesgLive : mesgUnLive)) {
                btn_liveunlive.setLabel(
                    captureLive ? mesgLive : mesgUnLive);
            }
            // Shows Snap/Flash while snapping is available and Reset otherwise; muiAction1 reads
            // this label to choose between snap and abort.
            if (!btn_snapreset.getLabel().equals(
                snapActive ? mesgSnapFlash : mesgReset)) {
                btn_snapreset.setLabel(
                    snapActive ? mesgSnapFlash : mesgReset);
            }
        }
    }

    /**
     * Pulls the current state from the worker's video control and returns if the worker has none.
     */
    private void videoControlStateChanged() {
        if (imageobj != null && imagevorker != null) {
            ImageVorkerVideoControl videoControl = imagevorker.getVideoControl();
            if (videoControl == null) {
                return; // unexpected
            }
            videoControlStateChanged(
                videoControl.areSnapButtonsActive(),
                videoControl.areLiveButtonsActive(),
                videoControl.areBufferButtonsActive(),
                videoControl.isCapturing(),
                videoControl.isCaptureQueued(),
                videoControl.isLive(),
                videoControl.areSnapModesSupported(),
                videoControl.areLiveModesSupported()
            );
        }
    }

    /**
     * Only notifications from pxlib count, and a "close" argument is ignored. When camera-control
     * data arrives, the format is refreshed first, so that the camera download sees current
     * widgets.
     */
    public void update(Observable src, Object arg) {
        if (src == pxlib
        && !((arg instanceof String) && ((String)arg).equals("close"))) {
            // frame grabber format changed; new mode, etc
            if (arg instanceof Kpxcamcntl) {
                updateFromKxclib();
                updateFromKxclib((Kpxcamcntl)arg);
            } else {
                updateFromKxclib();
            }
        }
    }

    // Convert camera to Kxclib
    protected void updateFromKxclib(Kpxcamcntl camcntl) {
        if (imageobj != null && imagevorker != null) {
            int unitbit = imageobj.getUnitBit();

            // The last element of rsvd2 is a unit bit mask; for example with unitbit 0x2, a mask
            // of 0x3 is for this unit and a mask of 0x1 is not.
            boolean forme = ((camcntl.rsvd2[camcntl.rsvd2.length-1] & unitbit) != 0);
            if (forme == false) {
                return;
            }

            // The default download only posts a warning; subclasses that can program the camera
            // override downloadFormatToCamera.
            downloadFormatToCamera(camstate, camcntl);

            updateFromCamera(null);
        }
    }

    // Convert Kxclib to camera
    protected void updateFromKxclib() {
        // Driver-to-panel direction: reads the format, derives widget values and camera state from
        // it, and never writes the format back.
        if (imageobj != null && imagevorker != null) {
            CameraState camstateprev = null;
            if (camctrl != null) {
                camstateprev = camctrl.getCameraState();
            }
            try {
                Kpxvidstate vidstate = new Kpxvidstate();
                // The format key is 31232 plus the define-state; every read and write of the
                // format in this panel uses the same sum.
                pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate);

                // Widget values come from the format first; then exportCameraToFormat lets the
                // camera side fill its part of the scratch copy, which is discarded afterwards.
                formatToCameraAndWidgets(camstateprev, vidstate);
                exportCameraToFormat(camstateprev, vidstate);

                // Refresh control panels.
                if (camctrl != null) {
                    // camstateprev is the object returned by getCameraState and has been updated
                    // in place, so it is pushed back only when it no longer equals what camctrl
                    // reports.
                    if (!camstateprev.equals(camctrl.getCameraState())) {
                        camctrl.setCameraState(camstateprev);
                    }
                }
                setMuiConstraints(camstateprev, vidstate);
                setMuiDisable(camstateprev, vidstate);

                // The parameterless setMuiDisable runs last to reapply the preset lock and
                // orientation activity over whatever the state-based pass set.
                setMuiInput();
                setMuiDisable();

            } catch (JpxerrnoException e) {
                ErrLog.post(this, e);
                return;
            }
        }

    }

    // Convert a free-standing Kpxvidstate,
    // as might be done when the grabber object is not available.
    protected void updateFromVidstate(Kpxvidstate setvidstate) {
        // Used only while detached: with a live image object and worker it returns immediately and
        // the offline state is left as it was.
        if (imageobj != null && imagevorker != null) {
            return;
        }

        // Remembered so that later enablement checks, which cannot read a driver, still have a
        // format to test.
        offlineVidstate = setvidstate;

        CameraState camstateprev = null;
        if (camctrl != null) {
            camstateprev = camctrl.getCameraState();
        }

        // Both conversion directions run on the same free-standing format, since there is no
        // driver state to read first.
        formatToCameraAndWidgets(camstateprev, setvidstate);
        cameraToFormatAndWidgets(camstateprev, setvidstate);
        exportCameraToFormat(camstateprev, setvidstate);

        // Apply new adjustment to Camera.
        if (camctrl != null) {
            if (!camstateprev.equals(camctrl.getCameraState())) {
                camctrl.setCameraState(camstateprev);
            }
        }

        // Update Constraints
        setMuiConstraints(camstateprev, setvidstate);
        setMuiDisable(camstateprev, setvidstate);

        setMuiInput();
        // redisable appropriately
        setMuiDisable(camstateprev, setvidstate);

        // A serial camera control is told it is offline because there is no grabber behind it.
        if (camctrl != null && camctrl instanceof CameraControlRS232) {
            ((CameraControlRS232)camctrl).setOffline();
        }
    }

    // Export camera state into the format.
    // A modified format is set back to the frame grabber driver.
    protected void exportCameraToFormat(CameraState camstateprev) {
        // Panel-state-to-driver direction for camera-only changes; the clone lets it detect
        // whether the export changed anything, and the format is written only if it did.
        if (imageobj != null && imagevorker != null) {
            try {
                Kpxvidstate vidstate = new Kpxvidstate();
                pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate);
                Kpxvidstate vidstateSave = (Kpxvidstate)vidstate.clone();

                exportCameraToFormat(camstateprev, vidstate);

                if (!vidstate.equals(vidstateSave)) {
                    // Apply the format itself.
                    pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate);

                    // Rereads after writing so widgets and constraints reflect what the driver
                    // accepted.
                    updateFromKxclib();
                }
            } catch (JpxerrnoException e) {
                ErrLog.post(this, e);
                return;
            }

        } else {
            // Without a driver, the export goes into a throwaway format, so only the export's side
            // effects on the camera state remain.
            exportCameraToFormat(camstateprev, new Kpxvidstate());
        }
    }

    // Export camera state into the given format.
    // The format is modified; it is not set back to the frame grabber.
    protected void exportCameraToFormat(CameraState camstateprev, Kpxvidstate vidstate) {
        // default nothing.
    }


    // Camera state to format and widgets
    protected void updateFromCamera(Object src) {
        // Camera-to-driver direction, applied after camera-control events and during the first
        // query.
        CameraState camstateprev = null;
        if (camctrl != null) {
            camstateprev = camctrl.getCameraState();
        }

        // With a driver, the format is read, changed, and written back according to what changed;
        // without one, a scratch format carries the conversion and is discarded.
        if (imageobj != null && imagevorker != null) {
            try {
                Kpxvidstate vidstate = new Kpxvidstate();
                pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate);
                Kpxvidstate vidstateSave = (Kpxvidstate)vidstate.clone();

                // The clone taken before conversion is the baseline that the two comparisons below
                // use.
                cameraToFormatAndWidgets(camstateprev, vidstate);
                exportCameraToFormat(camstateprev, vidstate);

                // Apply new adjustment to Camera.
                if (camctrl != null) {
                    if (!camstateprev.equals(camctrl.getCameraState())) {
                        camctrl.setCameraState(camstateprev);
                    }
                }

                // Update Constraints
                setMuiConstraints(camstateprev, vidstate);
                setMuiDisable(camstateprev, vidstate);

                // reset because state changes
                setMuiInput();
                // A change outside the camera-control data is a real format change: it is written,
                // observers get "formatChanged", and each unit sharing the define-state is
                // reconfigured, video-configured or just readjusted, in that order of preference.
                if (!vidstate.equalsWoutCamcntl(vidstateSave)) {
                    // Apply the format itself.
                    pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate);
                    pxlib.setChanged();
                    pxlib.notifyObservers("formatChanged");
                    // re-configure all units sharing the same state.
                    for (int t = 0; t < pxlib.nUnits(); t++) {
                        // Units with a different define-state have their own format and are left
                        // untouched.
                        if (pxlib.getImageObj(t).getDefineState()
                        == imageobj.getDefineState()) {
                            // A unit flagged for reconfiguration is reconfigured and its buffers
                            // handled with mode 105; otherwise, a change in video geometry or
                            // timing resets its video controls and uses mode 118, and anything
                            // else only reapplies the video adjustment.
                            if (pxlib.getImageObj(t).isReconfigureNeeded()) {
                                pxlib.getImageObj(t).reconfigure();
                                formatToClearBuffer(t, 105);
                            } else if (videoConfigNeeded(vidstate, vidstateSave)) {
                                videoConfig(pxlib.getImageObj(t));
                                formatToClearBuffer(t, 118);
                                pxlib.getImageObj(t).notifyImageObjUpdate(new ImageObjEvent(2,
                                    0, Integer.MAX_VALUE));
                            } else {
                                pxlib.setVideoAdjust(pxlib.getImageObj(t).getVideoControlMap(), 0,
                                    31232 + imageobj.getDefineState(), null);
                                pxlib.getImageObj(t).notifyImageObjUpdate(new ImageObjEvent(2,
                                    0, Integer.MAX_VALUE));
                            }
                        }

                    }
                    // Lets the worker drop out of live mode if the new format no longer supports
                    // it; see formatToVideoControl.
                    ImageVorkerVideoControl videoControl = imagevorker.getVideoControl();
                    if (videoControl != null) {
                        formatToVideoControl(vidstate, videoControl);
                    }

                } else if (!vidstate.equals(vidstateSave)) {
                    // do just a minor change.
                    pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate);

                    // Only the camera-control data differs, so the format is written without
                    // notifying observers or reconfiguring units, and the panel then rereads.
                    updateFromKxclib();

                } else {
                    updateFromKxclib();
                }
                // Reapplies the lock and orientation state after the reread, since the reread may
                // have changed widget activity.
                setMuiDisable();

            } catch (JpxerrnoException e) {
                ErrLog.post(this, e);
                return;
            }


        } else {
            // Detached path: the scratch format is never sent anywhere; only camera state,
            // constraints and widgets are updated.
            Kpxvidstate tempvidstate = new Kpxvidstate();

            cameraToFormatAndWidgets(camstateprev, tempvidstate);
            exportCameraToFormat(camstateprev, tempvidstate);

            // Apply new adjustment to Camera.
            if (camctrl != null) {
                if (!camstateprev.equals(camctrl.getCameraState())) {
                    camctrl.setCameraState(camstateprev);
                }
            }

            // Update Constraints
            setMuiConstraints(camstateprev, tempvidstate);
            setMuiDisable(camstateprev, tempvidstate);

            // reset because state changes
            setMuiInput();
        }
    }

    // UI to camera and format
    protected void updateFromMui(Object src) {
        // setStateConstraints() after ui changes, before use of constraints.
        setStateConstraints(src);

        // Widget-to-driver direction, the default for panel edits; setStateConstraints runs first
        // so that conversions see camera limits matching the new widget values.
        if (imageobj != null && imagevorker != null) {
            CameraState camstateprev = null;
            if (camctrl != null) {
                camstateprev = camctrl.getCameraState();
            }
            try {
                Kpxvidstate vidstate = new Kpxvidstate();
                pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate);
                Kpxvidstate vidstateSave = (Kpxvidstate)vidstate.clone();

                // src is passed through so subclasses can convert only what the changed widget
                // affects.
                widgetsToCameraAndFormat(camstateprev, vidstate, src);
                exportCameraToFormat(camstateprev, vidstate);

                // Apply new adjustment to Camera.
                if (camctrl != null) {
                    if (!camstateprev.equals(camctrl.getCameraState())) {
                        camctrl.setCameraState(camstateprev);
                    }
                }

                // Update Constraints
                setMuiConstraints(camstateprev, vidstate);
                setMuiDisable(camstateprev, vidstate);

                // reset because state changes
                setMuiInput();
                if (!vidstate.equalsWoutCamcntl(vidstateSave)) {
                    // Apply the format itself.
                    pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate);
                    pxlib.setChanged();
                    pxlib.notifyObservers("formatChanged");
                    // re-configure all units sharing the same state.
                    for (int t = 0; t < pxlib.nUnits(); t++) {
                        if (pxlib.getImageObj(t).getDefineState()
                        == imageobj.getDefineState()) {
                            if (pxlib.getImageObj(t).isReconfigureNeeded()) {
                                pxlib.getImageObj(t).reconfigure();
                                formatToClearBuffer(t, 105);
                            } else if (videoConfigNeeded(vidstate, vidstateSave)) {
                                videoConfig(pxlib.getImageObj(t));
                                formatToClearBuffer(t, 118);
                                pxlib.getImageObj(t).notifyImageObjUpdate(new ImageObjEvent(2,
                                    0, Integer.MAX_VALUE));
                            } else {
                                pxlib.setVideoAdjust(pxlib.getImageObj(t).getVideoControlMap(), 0,
                                    31232 + imageobj.getDefineState(), null);
                                pxlib.getImageObj(t).notifyImageObjUpdate(new ImageObjEvent(2,
                                    0, Integer.MAX_VALUE));
                            }
                        }

                    }
                    ImageVorkerVideoControl videoControl = imagevorker.getVideoControl();
                    if (videoControl != null) {
                        formatToVideoControl(vidstate, videoControl);
                    }

                } else if (!vidstate.equals(vidstateSave)) {
                    // do just a minor change.
                    pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate);

                    updateFromKxclib();

                } else {
                    updateFromKxclib();
                }
                setMuiDisable();

            } catch (JpxerrnoException e) {
                ErrLog.post(this, e);
                return;
            }

        } else {
            // The detached path uses the camstate field directly rather than a copy fetched from
            // camctrl, so the conversion edits the panel's own camera state.
            Kpxvidstate tempvidstate = new Kpxvidstate();

            widgetsToCameraAndFormat(camstate, tempvidstate, src);
            exportCameraToFormat(camstate, tempvidstate);

            // Apply new adjustment to Camera.
            if (camctrl != null) {
                if (!camstate.equals(camctrl.getCameraState())) {
                    camctrl.setCameraState(camstate);
                }
            }

            // Update Constraints
            setMuiConstraints(camstate, tempvidstate);
            setMuiDisable(camstate, tempvidstate);

            // reset because state changes
            setMuiInput();
        }

    }

    // AOI Adjustment to UI and Camera
    protected void updateFromAoi(Jpxywindow aoifullimd, Jpxywindow aoifullcopied, Jpxywindow aoi) {
        // AOI-to-driver direction; a null AOI means the maximum video window. It follows the same
        // write-and-reconfigure rule as updateFromCamera, but no image-update notices are posted
        // to the units here.
        if (imageobj != null && imagevorker != null) {
            CameraState camstateprev = null;
            if (camctrl != null) {
                camstateprev = camctrl.getCameraState();
            }

            try {
                Kpxvidstate vidstate = new Kpxvidstate();
                pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate);
                Kpxvidstate vidstateSave = (Kpxvidstate)vidstate.clone();

                // All three windows are handed on: the AOI as picked on screen, the same AOI after
                // undoing orientation and aspect, and the AOI scaled to driver units.
                aoiToWidgetsAndCameraAndFormat(camstateprev, vidstate, aoifullimd, aoifullcopied, aoi);
                exportCameraToFormat(camstateprev, vidstate);

                // Apply new adjustment to Camera.
                if (camctrl != null) {
                    if (!camstateprev.equals(camctrl.getCameraState())) {
                        camctrl.setCameraState(camstateprev);
                    }
                }

                // Update Constraints
                setMuiConstraints(camstateprev, vidstate);
                setMuiDisable(camstateprev, vidstate);

                // reset because state changes
                setMuiInput();

                if (!vidstate.equalsWoutCamcntl(vidstateSave)) {
                    // Apply the format itself.
                    pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate);
                    pxlib.setChanged();
                    pxlib.notifyObservers("formatChanged");
                    // re-configure all units sharing the same state.
                    for (int t = 0; t < pxlib.nUnits(); t++) {
                        if (pxlib.getImageObj(t).getDefineState()
                        == imageobj.getDefineState()) {
                            if (pxlib.getImageObj(t).isReconfigureNeeded()) {
                                pxlib.getImageObj(t).reconfigure();
                                formatToClearBuffer(t, 105);
                            } else if (videoConfigNeeded(vidstate, vidstateSave)) {
                                videoConfig(pxlib.getImageObj(t));
                                formatToClearBuffer(t, 118);
                            } else {
                                pxlib.setVideoAdjust(pxlib.getImageObj(t).getVideoControlMap(), 0,
                                    31232 + imageobj.getDefineState(), null);
                            }
                        }

                    }
                    ImageVorkerVideoControl videoControl = imagevorker.getVideoControl();
                    if (videoControl != null) {
                        formatToVideoControl(vidstate, videoControl);
                    }

                } else if (!vidstate.equals(vidstateSave)) {
                    // do just a minor change.
                    pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate);

                    updateFromKxclib();

                } else {
                    updateFromKxclib();
                }
                setMuiDisable();

            } catch (JpxerrnoException e) {
                ErrLog.post(this, e);
                return;
            }
        }

    }

    // Kpxvidstate to Widgets
    void formatToCameraAndWidgets(CameraState prev, Kpxvidstate vidstate) {
        // Format-to-widget conversion for the common controls; only controls that exist on this
        // panel are read, so a subclass that adds no Bayer widgets leaves those parameters alone.
        if (ni_sharpen != null) {
            if (vidstate.vidimage.sh.mode == 0) {
                captadjparms.sharpen = 0;
            } else {
                // Sharpen mode 0 reads back as 0 and the fixed kernel -1, 3, -1 reads back as 100;
                // for any other kernel the percentage saved in arg[0] is used.
                if (vidstate.vidimage.sh.into[0] == -1
                && vidstate.vidimage.sh.into[2] == -1
                && vidstate.vidimage.sh.into[1] == 3) {
                    captadjparms.sharpen = 100;
                } else {
                    captadjparms.sharpen = vidstate.vidimage.sh.arg[0];
                }
            }
        }
        if (lst_orient != null) {
            // Any rotation mode other than 111 is treated as the native orientation 0.
            if (vidstate.vidimage.rz.mode != 111) {
                captadjparms.orient = 0;
            } else {
                captadjparms.orient = vidstate.vidimage.rz.arg[0];
            }
        }
        // advanced
        if (lst_bayeralg != null) {
            captadjparms.bayeralg = vidstate.vidimage.bp.arg[0];
        }
        // Without an override toggle the phase always follows the format; with a toggle it is
        // taken from the format only while the override is on.
        if (lst_bayerphase != null
        && on_bayerphaseOverride == null) {
            captadjparms.bayerphase = vidstate.vidimage.bp.arg[1];
        }
        if (lst_bayerphase != null
        && on_bayerphaseOverride != null
        && captadjparms.bayerphaseOverride != 0) {
            captadjparms.bayerphase = vidstate.vidimage.bp.arg[1];
        }
        // The offsets follow the format only while overridden; otherwise the widget keeps its last
        // value.
        if (ni_hoffset != null) {
            if (captadjparms.hoffsetOverride != 0) {
                captadjparms.hoffset = vidstate.vidformat.is.hoffset;
            }
        }
        if (ni_voffset != null) {
            if (captadjparms.voffsetOverride != 0) {
                captadjparms.voffset = vidstate.vidformat.is.voffset;
            }
        }
        if (ni_linescanydim != null) {
            captadjparms.linescanydim = vidstate.vidres.y.datsamples;
        }
        // Only gamma[0][0] is read back; widgetsToCameraAndFormat writes the same value to every
        // entry.
        if (ni_gamma != null) {
            captadjparms.gamma = vidstate.vidimage.wb.gamma[0][0];
        }
        // pixel color hint, for the activity indicator
        activityCanvasHint = vidstate.vidformat.dat.pixhints[0];
    }

    // Camera and Kpxvidstate to Widgets
    // camstate null when Kpxvidstate only
    void cameraToFormatAndWidgets(CameraState prev, Kpxvidstate vidstate) {
        // pixel color hint, for the activity indicator
        activityCanvasHint = vidstate.vidformat.dat.pixhints[0];
    }


    /**
     * Widget-to-format conversion, the inverse of formatToCameraAndWidgets for the same controls;
     * it edits vidstate in place and leaves writing it to the caller.
     */
    void widgetsToCameraAndFormat(CameraState prev, Kpxvidstate vidstate, Object src) {
        if (ni_sharpen != null) {
            // 0 turns sharpening off; 100 uses the fixed kernel -1, 3, -1 with scale 0; other
            // values compute a kernel and store the percentage in arg[0] so that it can be read
            // back.
            if (captadjparms.sharpen == 0) {
                vidstate.vidimage.sh.mode = 0;
            } else {
                vidstate.vidimage.sh.mode = 358800276;
                if (captadjparms.sharpen == 100) {
                    vidstate.vidimage.sh.into[0] = -1;
                    vidstate.vidimage.sh.into[2] = -1;
                    vidstate.vidimage.sh.into[1] = 3;
                    vidstate.vidimage.sh.from[0] = 1;
                    vidstate.vidimage.sh.from[2] = 1;
                    vidstate.vidimage.sh.from[1] = 1;
                    vidstate.vidimage.sh.scale = 0;
                } else {
                    // symmetric 3-tap sharpening kernel derived from the slider value
                    vidstate.vidimage.sh.scale = 64;
                    double xabs;
                    // Maps the slider value to a kernel factor xabs by interpolating 0..100 onto
                    // 10..3 and 100..200 onto 3..2.1, so a higher setting gives a smaller factor
                    // and stronger sharpening.
                    if (captadjparms.sharpen < 100) {
                        xabs = MathX.interpolateXtoY((double)captadjparms.sharpen, 0.0, 100.0, 10.0, 3.0);
                    } else {
                        xabs = MathX.interpolateXtoY((double)captadjparms.sharpen, 100.0, 200.0, 3.0, 2.1);
                    }
                    // With scale 64 and a factor xabs of 4 this gives outer taps round(-64/2) =
                    // -32 and a center tap round(4*64/2) = 128.
                    vidstate.vidimage.sh.into[0] = vidstate.vidimage.sh.into[2] = IntX.round (-1.*vidstate.vidimage.sh.scale/(xabs-2));
                    vidstate.vidimage.sh.into[1] = IntX.round (1.*xabs*vidstate.vidimage.sh.scale/(xabs-2));
                    // The from taps invert that ratio: for into -32 and 128, from[0] =
                    // round(32/128*64) = 16 and from[1] = round(64/128*64) = 32.
                    vidstate.vidimage.sh.from[0] = vidstate.vidimage.sh.from[2] = IntX.round (
                        -((double)vidstate.vidimage.sh.into[0]/vidstate.vidimage.sh.into[1]) * vidstate.vidimage.sh.scale);
                    vidstate.vidimage.sh.from[1] = IntX.round (1/((double)vidstate.vidimage.sh.into[1]/vidstate.vidimage.sh.scale) * vidstate.vidimage.sh.scale);
                }
                vidstate.vidimage.sh.arg[0] = captadjparms.sharpen;
            }
        }
        if (lst_orient != null) {
            // Orientation 0 turns rotation off altogether; any other code selects mode 111 with
            // the code as its argument.
            if (captadjparms.orient == 0) {
                vidstate.vidimage.rz.mode = 0;
            } else {
                vidstate.vidimage.rz.mode = 111;
                vidstate.vidimage.rz.arg[0] = captadjparms.orient;
            }
        }
        // advanced
        if (lst_bayeralg != null) {
            vidstate.vidimage.bp.arg[0] = captadjparms.bayeralg;
        }
        // These two tests mirror formatToCameraAndWidgets: the phase is written unconditionally
        // when there is no toggle, and only while the override is on when there is one.
        if (lst_bayerphase != null
        && on_bayerphaseOverride == null) {
            vidstate.vidimage.bp.arg[1] = captadjparms.bayerphase;
        }
        if (lst_bayerphase != null
        && on_bayerphaseOverride != null
        && captadjparms.bayerphaseOverride != 0) {
            vidstate.vidimage.bp.arg[1] = captadjparms.bayerphase;
        }
        if (ni_hoffset != null) {
            if (captadjparms.hoffsetOverride != 0) {
                vidstate.vidformat.is.hoffset = captadjparms.hoffset;
            }
        }
        if (ni_voffset != null) {
            if (captadjparms.voffsetOverride != 0) {
                vidstate.vidformat.is.voffset = captadjparms.voffset;
            }
        }
        // Line-scan height sets both the captured and the video line count, so the two stay equal.
        if (ni_linescanydim != null) {
            vidstate.vidres.y.datsamples = captadjparms.linescanydim;
            vidstate.vidres.y.vidsamples = captadjparms.linescanydim;
        }
        // Every gamma entry receives the same value, however many rows and columns the array has.
        if (ni_gamma != null) {
            for (int x = 0; x < vidstate.vidimage.wb.gamma.length; x++) {
                for (int y = 0; y < vidstate.vidimage.wb.gamma[x].length; y++) {
                    vidstate.vidimage.wb.gamma[x][y] = captadjparms.gamma;
                }
            }
        }
        // pixel color hint, for the activity indicator
        activityCanvasHint = vidstate.vidformat.dat.pixhints[0];
    }

    /**
     * Window buttons are enabled only with a format to test; Clear Buffers and the options button
     * do not need one.
     */
    void setMuiDisable(CameraState prev, Kpxvidstate vidstate) {
        if (vidstate != null) {
            btn_aoiall.setEnabled(isCaptureAllEnabled(prev, vidstate));
            btn_aoisub.setEnabled(isCaptureSubEnabled(prev, vidstate));
        }
        btn_clearbufs.setEnabled(isClearBufsEnabled(prev));
        btn_liveoptions.setEnabled(imageobj != null);
    }

    // Vidstate to MUI constraints.
    void setMuiConstraints(CameraState prev, Kpxvidstate vidstate) {
    }

    // UI to camera state constraints.
    void setStateConstraints(Object src) {
    }

    // Called back when camera control settings arrive with a format;
    // by default only warns that they are not downloaded to the camera.
    void downloadFormatToCamera(CameraState prev, Kpxcamcntl camcntl) {
        // Demo and lite modes get the shorter message, which does not mention Save/Load Settings.
        if (XxapIpr.isDemoMode(false)
        || XxapIpr.isLiteMode(false)) {
            ErrLog.postWarningECS(0, this, mesgCamCntlLite);

        } else {
            ErrLog.postWarningECS(0, this, mesgCamCntl);
        }
    }

    /**
     * Reads the format from the driver or, when there is no image object, uses the stored offline
     * format; a failed read is logged and the blank format is tested instead.
     */
    void setMuiDisable(CameraState prev) {
        Kpxvidstate vidstate = new Kpxvidstate();
        try {
            if (imageobj != null) {
                pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate);
            } else if (offlineVidstate != null) {
                vidstate = offlineVidstate;
            }
        } catch (JpxerrnoException e) {
            ErrLog.post(this, e);
        }
        setMuiDisable(prev, vidstate);
    }

    /**
     * The only change made to the video control is leaving live mode when the new format has no
     * live modes.
     */
    protected void formatToVideoControl(Kpxvidstate vidstate, ImageVorkerVideoControl videoControl) {
        if (videoControl.isLive()
        && !videoControl.areLiveModesSupported()) {
            videoControl.goUnLive(false);
        }
    }

    // subclass does useful stuff here.
    protected void formatToClearBuffer(int vorkeridx, int mode) {
    }

    // reset the video control of each vorker of the image object
    protected void videoConfig(ImageObj i) {
        // Iterates over a clone of the vorker list so that a reset which adds or removes vorkers
        // does not disturb the loop; each failure is printed and the loop continues with the next
        // vorker.
        Vector snapshot = (Vector)i.vorkerlist.clone();
        int p = snapshot.size();
        while (--p >= 0) {
            ImageVorkerVideo ptr = (ImageVorkerVideo)snapshot.elementAt(p);
            try {
                ptr.resetDefaultVideoControl();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // return true if changes affect the video configuration, so that the picture must be refreshed.
    boolean videoConfigNeeded(Kpxvidstate c, Kpxvidstate p) {
        // True when anything that alters captured geometry, timing, field layout, rotation or the
        // model-specific format differs between the new state c and the previous state p; the
        // first difference found returns at once.
        if (c.vidres.equals(p.vidres) == false) {
            return true;
        }
        // The as and is blocks are compared member by member, and each block is checked
        // separately.
        if (!(c.vidformat.as.hoffset == p.vidformat.as.hoffset
        && c.vidformat.as.voffset == p.vidformat.as.voffset
        && c.vidformat.as.fieldsperframe== p.vidformat.as.fieldsperframe
        && c.vidformat.as.pixelsperclock  == p.vidformat.as.pixelsperclock
        && c.vidformat.as.pixiesperclock  == p.vidformat.as.pixiesperclock
        && c.vidformat.as.linesperframe  == p.vidformat.as.linesperframe
        && c.vidformat.as.pixelsperline  == p.vidformat.as.pixelsperline
        && c.vidformat.as.fieldperiodicity== p.vidformat.as.fieldperiodicity
        && c.vidformat.as.lineperiodicity == p.vidformat.as.lineperiodicity
        && c.vidformat.as.hscanorder  == p.vidformat.as.hscanorder
        && c.vidformat.as.vscanorder  == p.vidformat.as.vscanorder
        && c.vidformat.as.framespertrigger == p.vidformat.as.framespertrigger
        && c.vidformat.as.scanclass  == p.vidformat.as.scanclass)) {
            return true;
        }
        if (!(c.vidformat.is.hoffset == p.vidformat.is.hoffset
        && c.vidformat.is.voffset == p.vidformat.is.voffset
        && c.vidformat.is.fieldsperframe== p.vidformat.is.fieldsperframe
        && c.vidformat.is.pixelsperclock  == p.vidformat.is.pixelsperclock
        && c.vidformat.is.pixiesperclock  == p.vidformat.is.pixiesperclock
        && c.vidformat.is.linesperframe  == p.vidformat.is.linesperframe
        && c.vidformat.is.pixelsperline  == p.vidformat.is.pixelsperline
        && c.vidformat.is.fieldperiodicity== p.vidformat.is.fieldperiodicity
        && c.vidformat.is.lineperiodicity == p.vidformat.is.lineperiodicity
        && c.vidformat.is.hscanorder  == p.vidformat.is.hscanorder
        && c.vidformat.is.vscanorder  == p.vidformat.is.vscanorder
        && c.vidformat.is.framespertrigger == p.vidformat.is.framespertrigger
        && c.vidformat.is.scanclass  == p.vidformat.is.scanclass)) {
            return true;
        }
        // Clock, period and frame-rate values are stored as pairs and both halves are compared.
        if (!(c.vidformat.as.pixelclkfreq[0]== p.vidformat.as.pixelclkfreq[0]
        && c.vidformat.as.pixelclkfreq[1]== p.vidformat.as.pixelclkfreq[1]
        && c.vidformat.as.vperiod[0] == p.vidformat.as.vperiod[0]
        && c.vidformat.as.vperiod[1] == p.vidformat.as.vperiod[1]
        && c.vidformat.as.hperiod[0] == p.vidformat.as.hperiod[0]
        && c.vidformat.as.hperiod[1] == p.vidformat.as.hperiod[1]
        && c.vidformat.as.framerate[0]== p.vidformat.as.framerate[0]
        && c.vidformat.as.framerate[1]== p.vidformat.as.framerate[1])) {
            return true;
        }
        // The field modifier array is compared over p's length.
        if (!(c.vidres.datfields == p.vidres.datfields
        && MuiPeer.intArrayEqual(c.vidmode.fieldmod, p.vidmode.fieldmod, p.vidmode.fieldmod.length))) {
            return true;
        }
        // A rotation change counts because it changes how buffers are laid out.
        if (!(c.vidimage.rz.mode == p.vidimage.rz.mode
        && c.vidimage.rz.arg[0] == p.vidimage.rz.arg[0])) {
            return true;
        }
        if (!(c.xcdxxformat.CLCCSE == p.xcdxxformat.CLCCSE
        && c.xcdxxformat.CLCCSEhi == p.xcdxxformat.CLCCSEhi
        && c.xcdxxformat.MSSMUB == p.xcdxxformat.MSSMUB
        && c.xcdxxformat.MSSMUBhi == p.xcdxxformat.MSSMUBhi)) {
            return true;
        }

        // Only the model-specific block matching the model code is compared; for a model code not
        // listed, no extra block is checked.
        switch (c.vidformat.fgmodel) {
        case 1:
        case 2:
        case 4:
        case 10:
            if (c.xcsv2format.equals(p.xcsv2format) == false) {
                return true;
            }
            break;
        case 44:
            if (c.xcsv7format.equals(p.xcsv7format) == false) {
                return true;
            }
            break;
        case 47:
        case 59:
        case 70:
            if (c.xca310format.equals(p.xca310format) == false) {
                return true;
            }
            break;
        case 53:
            if (c.xcsv8format.equals(p.xcsv8format) == false) {
                return true;
            }
            break;
        default:
            break;
        }

        return false;
    }

    /**
     * Copies widget values into captadjparms before dispatch, so every handler below sees the
     * edited value.
     */
    public void muiAction(Object component, Object adoptionId, Object instanceData) {
        if (component instanceof MuiInput) {
            // First fixup input vars.
            getMuiInput(component);
        }

        muiAction1(component, adoptionId);
    }

    public void muiAction1(Object component, Object adoptionId) {
        // The options button builds a fresh popup each time; its choices are then handled by the
        // worker, not by this panel.
        if (component == btn_liveoptions) {
            // While the image object is in multiple mode 4 or 5, the capture-mode entries are
            // disabled, but the merge and average entries stay enabled.
            boolean acqlivemode =
                (imageobj != null
                && (imageobj.getMultipleMode() == 5
                || imageobj.getMultipleMode() == 4));

            MuiPopupMenu menu = new MuiPopupMenu(MuiDialog.parentMuiDialogOf(this),
                this, textCaptureStream+" Menu");
            MoiFrases mf = new MoiFrases(getClass());
            menu.add(new MuiMenuItem(mf, "Live Options", !acqlivemode));
            menu.addSeparator();
            // Grabber and generator entries depend on what the unit can do, so a unit that is both
            // shows both groups.
            if (imageobj != null && pxlib.isVideoGrabber(imageobj.getUnitID())) {
                menu.add(new MuiMenuItem(mf, "Video to Frame Buffers", !acqlivemode));
                menu.add(new MuiMenuItem(mf, "Video to Virtual Memory", "Video to Memory Buffers", !acqlivemode));
                menu.add(new MuiMenuItem(mf, "Video to Disk File", !acqlivemode));
                menu.add(new MuiMenuItem(mf, "Video to Image Files", !acqlivemode));
                menu.add(new MuiMenuItem(mf, "Video to StreamStor", !acqlivemode));
                menu.add(new MuiMenuItem(mf, "GIO Event Capture", !acqlivemode));
                menu.add(new MuiMenuItem(mf, "Waterfall Display", !acqlivemode));
                menu.add(new MuiMenuItem(mf, "RGB Merge", true));
                menu.add(new MuiMenuItem(mf, "Frame Average", true));
                menu.add(new MuiMenuItem(mf, "Quad Pixel Merge", true));
            }
            if (imageobj != null && pxlib.isVideoGenerator(imageobj.getUnitID())) {
                menu.add(new MuiMenuItem(mf, "Video from Frame Buffers", !acqlivemode));
                menu.add(new MuiMenuItem(mf, "Video from Virtual Memory", false));
                menu.add(new MuiMenuItem(mf, "Video from Disk File", false));
                menu.add(new MuiMenuItem(mf, "Video from Image Files", false));
            }
            menu.addSeparator();
            menu.add(new MuiMenuItem(mf, "Cancel"));
            menu.addToAndShow(this, 0, 0);
            return;
        } else if (component instanceof MuiPopupMenu
        || component instanceof MuiMenuItem) {
            // forward to global action handler
            if (imagevorker != null) {
                ((MuiInputee)imagevorker).muiAction(component, adoptionId, null);
            }
            // Popup and menu-item events are forwarded to the worker; without a worker they are
            // dropped.
            return;
        }
        // A dialog reporting with no adoption id or with a window event is closing, so its field
        // is cleared and the next click builds a new one.
        synchronized (this) {
            if (component instanceof MuiDialog
            && (adoptionId == null
                || adoptionId instanceof WindowEvent)) {
                if (component == dlg_save) {
                    dlg_save = null;
                }
                if (component == dlg_load) {
                    dlg_load = null;
                }
                if (component == dlg_adjsketch) {
                    dlg_adjsketch = null;
                }
                if (component.equals(dlg_aoi)) {
                    dlg_aoi = null;
                }
                if (component.equals(dlg_aoi2)) {
                    dlg_aoi2 = null;
                }
                if (component.equals(dlg_exportsetup)) {
                    dlg_exportsetup = null;
                }
                return;
            }
        }
        // Without a worker, each action that reaches here posts the demo warning unless
        // NODEMOWARNING is set, and processing continues.
        if (imagevorker == null
        && (_options & XCAPCaptureAdjustPanel.NODEMOWARNING) == 0) {
            ErrLog.postWarningECS(0, this,
                Frase.format(mesgDemo, new Frase(
                (imageobj != null ? imageobj.getName() : pxlib.getBoardName()))));
        }

        if (component instanceof MuiButton) {
            // Clearing runs on its own thread so the user interface stays responsive; without a
            // worker nothing happens.
            if (component == btn_clearbufs) {
                if (imagevorker != null) {
                    ClearBuffers t = new ClearBuffers(this);
                    t.start();
                    t = null;
                }
                return;
            } else if (component == btn_aoiall) {
                if (imagevorker != null) {
                    // The warning is posted before the change because reorganizing buffers garbles
                    // images already captured.
                    aoiWarningMessage();
                    synchronized (this) {
                        MuiWaitCursor t = null;
                        try {
                            if (!MuiSystem.currentThreadIsScript()) {
                                t = new MuiWaitCursor(this, 100);
                            }
                            updateFromAoi(null, null, null);
                        } finally {
                            if (t != null) {
                                t.dispose();
                            }
                        }
                    }
                }
                return;
            } else if (component == btn_aoisub) {
                if (imageobj != null && imagevorker != null) {
                    synchronized(this) {
                        // An existing AOI dialog is shown again rather than rebuilt.
                        if (dlg_aoi == null) {
                            dlg_aoi = new AOIDialog(this);
                        } else {
                            dlg_aoi.setVisible(true);
                        }
                    }
                }
                return;
            }
            // Preset: Load Btn
            for (int i = 1; i <= btn_loadn.length; i++) {
                // Preset buttons are found by scanning the arrays, so slot i maps to file number
                // i.
                if (component.equals(btn_loadn[i-1])) {
                    load(i);
                    return;
                }
            }
            // Preset: Save Btn
            for (int i = 1; i <= btn_saven.length; i++) {
                if (component.equals(btn_saven[i-1])) {
                    // Demo and lite modes refuse to save presets.
                    if (XxapIpr.isDemoMode(true, 1, mesgErrSavePreset)
                    || XxapIpr.isLiteMode(true, 1, mesgErrSavePreset)) {
                        return;
                    }
                    // A successful save enables the matching Recall button; a failed save leaves
                    // it as it was.
                    if (save(i)) {
                        btn_loadn[i-1].setEnabled(true);
                    }
                    return;
                }
            }

            synchronized (this) {
                // Load and Save reuse an existing file dialog; a new one reports back through this
                // method with an Object[] adoption id.
                if (component.equals(btn_load)) {
                    MuiWindow f = MuiWindowX.parentMuiWindowOf(this);
                    if (dlg_load != null) {
                        dlg_load.setVisible(true);
                    } else {
                        dlg_load = MuiFileInputDialog.makeMuiFileInputDialog(this,
                            MuiWindowX.parentMuiWindowOf(this),
                            new Frase(f.getTitle()
                                +MuiDialog.xTcs()+btn_load.getLabel()),
                            f.getScriptTitle()
                                +MuiDialog.eTcs()+btn_load.getScriptLabel0(),
                                MuiFileInputDialog.xltMesgFileName,
                                MuiFileInputDialog.engMesgFileName,
                                0, "Load", ".set",
                                null, MuiSystem.theDefaultDirectory,
                                65536);
                    }
                    return;
                } else if (component.equals(btn_save)) {
                    MuiWindow f = MuiWindowX.parentMuiWindowOf(this);
                    if (dlg_save  != null) {
                        dlg_save.setVisible(true);
                    } else {
                        dlg_save = MuiFileInputDialog.makeMuiFileInputDialog(this,
                            MuiWindowX.parentMuiWindowOf(this),
                            new Frase(f.getTitle()
                                +MuiDialog.xTcs()+btn_save.getLabel()),
                            f.getScriptTitle()
                                +MuiDialog.eTcs()+btn_save.getScriptLabel0(),
                                MuiFileInputDialog.xltMesgFileName,
                                MuiFileInputDialog.engMesgFileName,
                                1, "Save", ".set",
                                null, MuiSystem.theDefaultDirectory,
                                65536);
                    }
                    return;
                }
            }

            if (component.equals(btn_liveunlive)) {
                synchronized (this) {
                    if (imagevorker != null) {
                        // A Live label means live capture is running, so the click stops it, and
                        // an UnLive label starts it.
                        if (btn_liveunlive.getLabel().equals(mesgLive)) {
                            imagevorker.getVideoControl().goUnLive(false);
                        } else {
                            imagevorker.getVideoControl().goLive(false);
                        }
                    }
                }
                return;
            } else if (component.equals(btn_snapreset)) {
                synchronized (this) {
                    if (imagevorker != null) {
                        if (btn_snapreset.getLabel().equals(mesgSnapFlash)) {
                            imagevorker.getVideoControl().goSnap(false);
                        } else {
                            imagevorker.getVideoControl().goAbortLive(false);
                        }
                    }
                }
            }
        }
        // A file dialog result arrives as an array of action name and chosen path; Save is blocked
        // in demo and lite modes like the preset saves.
        if (component instanceof MuiFileInputDialog
        && adoptionId instanceof Object[]) {
            Object[] adoptionIdStrArray = (Object[])adoptionId;
            if (((String)adoptionIdStrArray[0]).equals("Save")) {
                if (XxapIpr.isDemoMode(true, 1, mesgErrSavePreset)
                || XxapIpr.isLiteMode(true, 1, mesgErrSavePreset)) {
                    return;
                }
                save((String)adoptionIdStrArray[1]);
                return;
            } else if (((String)adoptionIdStrArray[0]).equals("Load")) {
                load((String)adoptionIdStrArray[1]);
                return;
            }
        }
        // Snap, Reset and the live chooser are not handled in the button block above and are
        // dispatched here.
        if (component.equals(btn_snap)) {
            synchronized (this) {
                if (imagevorker != null) {
                    imagevorker.getVideoControl().goSnap(false);
                }
            }
        } else if (btn_abort != null
        && component.equals(btn_abort)) {
            synchronized (this) {
                if (imagevorker != null) {
                    imagevorker.getVideoControl().goAbortLive(false);
                }
            }
        } else if (component.equals(dox_live)) {
            synchronized (this) {
                if (imagevorker != null) {
                    // The chooser's variable already holds the new choice, since muiAction copied
                    // the inputs first.
                    if (dox_live.getTheVar().get()
                    == 122) {
                        imagevorker.getVideoControl().goLive(false);
                    } else {
                        imagevorker.getVideoControl().goUnLive(false);
                    }
                }
            }
        } else if (component.equals(on_saveenable)) {
            // Enable/Disable subsequent stuff
            setMuiDisable();
        } else if (component.equals(ni_buffer)) {
            synchronized (this) {
                if (imagevorker != null) {
                    // Moves the worker to the buffer the user picked; imageUpdated handles the
                    // opposite direction.
                    imagevorker.setCurrentBuffer(((RefInt)ni_buffer.getTheVar()
                    ).get());
                }
            }
        } else if (adoptionId instanceof CameraState) {
            // Event from the camera controls.
            synchronized (this) {
                // Any event whose adoption id is a CameraState came from the camera controls and
                // is converted camera-first under a wait cursor, except when a script is running.
                MuiWaitCursor t = null;
                try {
                    if (!MuiSystem.currentThreadIsScript()) {
                        t = new MuiWaitCursor(this, 100);
                    }
                    updateFromCamera(component);
                } finally {
                    if (t != null) {
                        t.dispose();
                    }
                }
            }
        } else { // final catchall
            // Anything not matched above is treated as a widget edit and sent through
            // updateFromMui.
            synchronized (this) {
                MuiWaitCursor t = null;
                try {
                    if (!MuiSystem.currentThreadIsScript()) {
                        t = new MuiWaitCursor(this, 100);
                    }
                    updateFromMui(component);
                } finally {
                    if (t != null) {
                        t.dispose();
                    }
                }
            }
        }
    }

    /**
     * Keeps the orientation selector active and ties each Save preset button to the unlock toggle
     * being 1.
     */
    void setMuiDisable() {

        if (lst_orient != null) {
            lst_orient.setActive(true, 0);
        }
        for (int i = 0; i < btn_saven.length; i++) {
            btn_saven[i].setActive(on_saveenable.getTheVar().get() == 1, 0);
        }
    }

    // get
    void getMuiInput(Object src) {
        // Reads each widget that exists into captadjparms; absent widgets leave their parameters
        // unchanged.
        if (lst_orient != null) {
            captadjparms.orient = lst_orient.getTheVar().get();
        }
        // advanced
        if (lst_bayeralg != null) {
            captadjparms.bayeralg = lst_bayeralg.getTheVar().get();
        }
        if (lst_bayerphase != null) {
            captadjparms.bayerphase = lst_bayerphase.getTheVar().get();
        }
        if (ni_sharpen != null) {
            captadjparms.sharpen = ((RefInt)ni_sharpen.getTheVar()
            ).get();
        }
        if (ni_linescanydim != null) {
            captadjparms.linescanydim = ((RefInt)ni_linescanydim.getTheVar()
            ).get();
        }
        if (ni_gamma != null) {
            captadjparms.gamma = ((RefInt)ni_gamma.getTheVar()
            ).get();
        }
        if (ni_hoffset != null) {
            captadjparms.hoffset =
            ((RefInt)ni_hoffset.getTheVar()).get();
        }
        if (ni_voffset != null) {
            captadjparms.voffset =
            ((RefInt)ni_voffset.getTheVar()).get();
        }
        if (on_bayerphaseOverride != null) {
            captadjparms.bayerphaseOverride =
                on_bayerphaseOverride.getTheVar().get();
        }
        if (on_hoffsetOverride != null) {
            captadjparms.hoffsetOverride =
                on_hoffsetOverride.getTheVar().get();
        }
        if (on_voffsetOverride != null) {
            captadjparms.voffsetOverride =
                on_voffsetOverride.getTheVar().get();
        }

    }

    // set
    void setMuiInput() {

        // Pushes captadjparms back into the widgets, then refreshes widgets whose variables are
        // held elsewhere.
        if (lst_orient != null) {
            lst_orient.updateVar(captadjparms.orient);
        }
        if (ni_sharpen != null) {
            ni_sharpen.updateVar(captadjparms.sharpen);
        }
        // advanced
        if (lst_bayeralg != null) {
            lst_bayeralg.updateVar(captadjparms.bayeralg);
        }
        if (lst_bayerphase != null) {
            lst_bayerphase.updateVar(captadjparms.bayerphase);
        }
        if (ni_linescanydim != null) {
            ni_linescanydim.updateVar(captadjparms.linescanydim);
        }
        if (ni_gamma != null) {
            ni_gamma.updateVar(captadjparms.gamma);
        }
        if (ni_hoffset != null) {
            ni_hoffset.updateVar(
                captadjparms.hoffset);
        }
        if (ni_voffset != null) {
            ni_voffset.updateVar(
                captadjparms.voffset);
        }
        if (on_bayerphaseOverride != null) {
            on_bayerphaseOverride.updateVar(captadjparms.bayerphaseOverride);
        }
        if (on_hoffsetOverride != null) {
            on_hoffsetOverride.updateVar(captadjparms.hoffsetOverride);
        }
        if (on_voffsetOverride != null) {
            on_voffsetOverride.updateVar(captadjparms.voffsetOverride);
        }

        ni_buffer.updateVar();
        ni_buffers.updateVar();
        // only created when the field count is shown
        if (ni_vbtime != null) {
            ni_vbtime.updateVar();
        }
        dox_live.updateVar();
        on_saveenable.updateVar();

    }

    // does a currently saved preset file already exist?
    private boolean loadexists(int i) {
        // Presets are stored per runtime class: for a subclass named Foo, preset 2 is
        // FooPreset2.set in the settings path.
        MoiFile fd1 = new MoiFile(XXAP.getSettingsPath(
                            getClass().getName()+"Preset"+Integer.toString(i)+".set"
        ));
        return fd1.exists();
    }

    // load a preset
    private void load(int i) {
        // Preset and user-file loading share load(String), so presets face the same checks.
        String path = XXAP.getSettingsPath(
                        getClass().getName()+"Preset"+Integer.toString(i)+".set"
        );
        load(path);
    }

    // load from user file
    private void load(String path) {
        // Without an image object there is no format to apply, so loading does nothing and posts
        // no error.
        if (imageobj == null) {
            return;
        }
        FileInputStream fis = null;
        Object o = null;
        try {
            fis = new FileInputStream(path);
            // The stream resolves only class names accepted by isSettingsClassName, so any other
            // class in the file stops reading with InvalidClassException.
            ObjectInputStream ois = new ObjectInputStream(fis) {
                protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                    if (!isSettingsClassName(desc.getName())) {
                        throw new InvalidClassException(desc.getName());
                    }
                    return super.resolveClass(desc);
                }

                protected Class resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException {
                    // Proxy classes are rejected outright.
                    throw new InvalidClassException("Proxy");
                }
            };

            // A missing class makes o null, which is then reported as a corrupt file.
            try {
                o = ois.readObject();
            } catch (NoClassDefFoundError ex) {
                o = null;
            } catch (ClassNotFoundException ex) {
                o = null;
            }
            // Anything other than the settings holder class is rejected as an invalid class.
            if (o == null) {
                ErrLog.postFile(this, new StreamCorruptedException(path), path);
            } else if (o instanceof KXCAPCaptureAdjust2LoadSaveDope) {
                KXCAPCaptureAdjust2LoadSaveDope lsg = (KXCAPCaptureAdjust2LoadSaveDope)o;

                MuiWaitCursor t = null;
                try {
                    if (!MuiSystem.currentThreadIsScript()) {
                        t = new MuiWaitCursor(this, 100);
                    }

                    // check the loaded classes against the current ones
                    if (lsg.camstate != null
                    && camstate != null
                    && (!lsg.camstate.getClass().isInstance(camstate)
                        || !camstate.getClass().isInstance(lsg.camstate)
                    )) {
                        // A camera-state class mismatch aborts the load, because the public-field
                        // copy below would not line up; mismatches in the other parameter classes
                        // are only reported, and loading continues.
                        throw new InvalidClassException(path);
                    }
                    if (lsg.parms != null
                    && captadjparms != null
                    && (!lsg.parms.getClass().isInstance(captadjparms)
                        || !captadjparms.getClass().isInstance(lsg.parms)
                    )) {
                        ErrLog.postFile(this, new InvalidClassException(path), path);
                    }

                    if (lsg.whitebalanceparms != null
                    && pan_whitebalance2 != null
                    && (!lsg.whitebalanceparms.getClass().isInstance(
                            pan_whitebalance2.getTheParms())
                        || !pan_whitebalance2.getTheParms().getClass()
                        .isInstance(lsg.whitebalanceparms)
                    )) {
                        ErrLog.postFile(this, new InvalidClassException(path), path);
                    }

                    if (lsg.agcparms != null
                    && pan_agc != null
                    && (!lsg.agcparms.getClass().isInstance(
                            pan_agc.getTheParms())
                        || !pan_agc.getTheParms().getClass()
                    .isInstance(lsg.agcparms)
                    )) {
                        ErrLog.postFile(this, new InvalidClassException(path), path);
                    }

                    if (lsg.aceparms != null
                    && pan_ace != null
                    && (!lsg.aceparms.getClass().isInstance(
                            pan_ace.getTheParms())
                        || !pan_ace.getTheParms().getClass()
                        .isInstance(lsg.aceparms)
                    )) {
                        ErrLog.postFile(this, new InvalidClassException(path), path);
                    }

                    if (lsg.gocparms != null
                    && pan_goc != null
                    && (!lsg.gocparms.getClass().isInstance(
                            pan_goc.getTheParms())
                        || !pan_goc.getTheParms().getClass()
                        .isInstance(lsg.gocparms)
                    )) {
                        ErrLog.postFile(this, new InvalidClassException(path), path);
                    }

                    // copy the loaded data into the current state
                    if (lsg.camstate != null
                    && camstate != null) {
                        // Camera state and widget parameters are copied field by field into the
                        // existing objects, so objects shared with other controls keep their
                        // identity.
                        JavaX.classPublicFieldCopy(lsg.camstate, camstate);
                    }

                    if (lsg.parms != null
                    && captadjparms != null) {
                        JavaX.classPublicFieldCopy(lsg.parms, captadjparms);
                    }

                    if (lsg.whitebalanceparms != null
                    && pan_whitebalance2 != null) {
                        pan_whitebalance2.setParms(lsg.whitebalanceparms);
                    }

                    if (lsg.agcparms != null
                    && pan_agc != null) {
                        pan_agc.setParms(lsg.agcparms);
                    }

                    if (lsg.aceparms != null
                    && pan_ace != null) {
                        pan_ace.setParms(lsg.aceparms);
                    }

                    if (lsg.gocparms != null
                    &&  pan_goc != null) {
                        pan_goc.setParms(lsg.gocparms);
                    }

                    // Backward resynch.
                    if (lsg.vidstate != null) {
                        // Resyncs in the same order as the live paths: format to widgets, camera
                        // to format, widgets to format, each followed by an export; steps for
                        // parts missing from the file are skipped.
                        formatToCameraAndWidgets(camstate, lsg.vidstate);
                        exportCameraToFormat(camstate, lsg.vidstate);
                    }
                    if (lsg.camstate != null) {
                        cameraToFormatAndWidgets(camstate, lsg.vidstate);
                        exportCameraToFormat(camstate, lsg.vidstate);
                    }
                    if (lsg.parms != null) {
                        widgetsToCameraAndFormat(camstate, lsg.vidstate, null);
                        exportCameraToFormat(camstate, lsg.vidstate);
                    }
                    // Widgets, constraints and camera are refreshed from the loaded data before
                    // the format is applied.
                    setMuiConstraints(camstate, lsg.vidstate);
                    setMuiDisable(camstate, lsg.vidstate);
                    setMuiInput();

                    if (camctrl != null) {
                        camctrl.setCameraState(camstate);
                    }

                    // A loaded format is written and each unit is either reconfigured or has its
                    // video reset, with no lighter adjustment option because the change may be
                    // large.
                    if (lsg.vidstate != null) {
                        // Apply the format itself.
                        pxlib.defineState(0, 31232 + imageobj.getDefineState(), lsg.vidstate);
                        pxlib.setChanged();
                        pxlib.notifyObservers("formatChanged");
                        for (int t0 = 0; t0 < pxlib.nUnits(); t0++) {
                            // must either reconfig or new video
                            if (pxlib.getImageObj(t0).isReconfigureNeeded()) {
                                pxlib.getImageObj(t0).reconfigure();
                                formatToClearBuffer(t0, 105);
                            } else {
                                videoConfig(pxlib.getImageObj(t0));
                                formatToClearBuffer(t0, 118);
                            }
                        }
                    }

                } catch (JpxerrnoException e) {
                    ErrLog.post(this, e);
                } finally {
                    if (t != null) {
                        t.dispose();
                        t = null;
                    }

                }

            } else {
                throw new InvalidClassException(path);
            }

        } catch (InvalidClassException e) {
            // All class rejections end here and are reported against the file path.
            ErrLog.postFile(this, new InvalidClassException(path), path);

        } catch (FileNotFoundException e) {
            ErrLog.postFileOpen(this, e, path);

        } catch (IOException e) {
            ErrLog.postFile(this, e, path);

        } finally {
            // The file is closed whether reading succeeded or not; a close failure is ignored.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException exx) {
            }
        }
    }

    // classes that may appear in a settings file:
    // this program's own classes, java.lang, java.util, and arrays of these or of primitives
    private static boolean isSettingsClassName(String name) {
        // Accepts array names of primitives, such as [[I, and arrays of class names after
        // stripping the brackets and the L...; wrapper; for example [Ljava.lang.String; is checked
        // as java.lang.String.
        int i = 0;
        while (i < name.length() && name.charAt(i) == '[') {
            i++;
        }
        if (i > 0) {
            if (name.length() == i + 1) {
                return true;
            }
            if (name.charAt(i) != 'L' || !name.endsWith(";")) {
                return false;
            }
            // Keeps only the element class name between the leading L and the trailing semicolon.
            name = name.substring(i + 1, name.length() - 1);
        }
        // The package prefix is everything up to and including the last dot, so java.util.HashMap
        // passes but java.util.concurrent classes do not.
        String own = XCAPCaptureAdjustPanel.class.getName();
        String ownPkg = own.substring(0, own.lastIndexOf('.') + 1);
        String pkg = name.substring(0, name.lastIndexOf('.') + 1);
        return pkg.equals(ownPkg) || pkg.equals("java.lang.") || pkg.equals("java.util.");
    }

    // save a preset
    private boolean save(int i) {
        // Uses the same per-class preset file name as load(int) and loadexists.
        String path = XXAP.getSettingsPath(
                        getClass().getName()+"Preset"+Integer.toString(i)+".set"
        );

        return save(path);
    }

    // save to user file
    private boolean save(String path) {
        // Without an image object there is no format to save, so the save reports failure.
        if (imageobj == null) {
            return false;
        }

        FileOutputStream fos = null;
        boolean ret = false;
        try {
            // The saved holder carries parms, camstate, the current format, and white-balance and
            // AGC parameters when those panels exist.
            KXCAPCaptureAdjust2LoadSaveDope lsg = new KXCAPCaptureAdjust2LoadSaveDope();
            lsg.parms = captadjparms;

            lsg.camstate = camstate;

            lsg.vidstate = new Kpxvidstate();
            // The format is read fresh from the driver rather than taken from the widgets.
            pxlib.getState(0, 31232 + imageobj.getDefineState(), lsg.vidstate);

            if (pan_whitebalance2 != null) {
                lsg.whitebalanceparms = pan_whitebalance2.getParmsCopy();
            }
            if (pan_agc != null) {
                lsg.agcparms = pan_agc.getParms();
            }

            // Opening the file replaces any earlier file at that path; ret becomes true only after
            // the object is written.
            fos = new FileOutputStream(path);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(lsg);
            ret = true;

        } catch (JpxerrnoException e) {
            ErrLog.post(this, e);

        } catch (FileNotFoundException e) {
            ErrLog.postFileCreate(this, e, path);

        } catch (IOException e) {
            ErrLog.postFile(this, e, path);

        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException exx) {
            }
        }

        return ret;
    }

    /**
     * Membership tests on fgmodel codes; each returns true only for the codes listed.
     */
    protected boolean fpgaDSeries(int fgmodel) {
        if (fgmodel == 5
        || fgmodel == 8
        || fgmodel == 6
        || fgmodel == 7) {
            return true;
        }
        return false;
    }

    protected boolean fpgaD2XCL1Series(int fgmodel) {
        if (fgmodel == 11
        || fgmodel == 30
        || fgmodel == 12
        || fgmodel == 15
        || fgmodel == 14
        || fgmodel == 18
        || fgmodel == 35
        || fgmodel == 16
        || fgmodel == 13) {
            return true;
        }
        return false;
    }

    protected boolean fpgaCL2E1Series(int fgmodel) {
        if (fgmodel == 17 || fgmodel == 28 || fgmodel == 51 || fgmodel == 37 || fgmodel == 42
        || fgmodel == 41 || fgmodel == 38 || fgmodel == 79 || fgmodel == 80 || fgmodel == 66
        || fgmodel == 81 || fgmodel == 39 || fgmodel == 60 || fgmodel == 77 || fgmodel == 78
        || fgmodel == 82 || fgmodel == 83 || fgmodel == 65 || fgmodel == 26 || fgmodel == 71
        || fgmodel == 46 || fgmodel == 50 || fgmodel == 40 || fgmodel == 43 || fgmodel == 45
        || fgmodel == 34 || fgmodel == 67 || fgmodel == 36 || fgmodel == 20 || fgmodel == 21
        || fgmodel == 29 || fgmodel == 72 || fgmodel == 33 || fgmodel == 27 || fgmodel == 69
        || fgmodel == 49 || fgmodel == 54 || fgmodel == 56 || fgmodel == 57 || fgmodel == 58
        || fgmodel == 61 || fgmodel == 62 || fgmodel == 64 || fgmodel == 63 || fgmodel == 73
        || fgmodel == 74 || fgmodel == 76 || fgmodel == 75 || fgmodel == 22 || fgmodel == 24
        || fgmodel == 31 || fgmodel == 32 || fgmodel == 25 || fgmodel == 23 || fgmodel == 68
        || fgmodel == 48 || fgmodel == 44 || fgmodel == 53 || fgmodel == 47 || fgmodel == 59
        || fgmodel == 70 || fgmodel == 55 || fgmodel == 52) {
            return true;
        }
        return false;
    }


    /**
     * Delegates the Camera Link mode lookup for a model code.
     */
    protected int fgCLMode(int fgmodel) {
        return PIXCI_DOPE.CAMLINK_DOPE(fgmodel);
    }

    /**
     * Shows the camera-switches message, building the dialog once and reopening it afterwards.
     */
    protected void mesgAdjustSketch() {

        synchronized (this) {
            if (dlg_adjsketch == null) {

                Frase aboutmesgphrases[] = Frase.roff(MuiStyle.largeLabelFont(),
                    MuiAWT.getScreenWorkWidth()/2,
                    Frase.format(mesgSwitches,
                        new Frase(XXAP.getSoftN()),
                        new Frase(pxlib.getBoardNameAndNoun()))
                );
                dlg_adjsketch = MuiMesgDialog.makeMuiMesgDialog(
                    MuiWindowX.parentMuiWindowOf(this),
                    this, false, 524288,
                    new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()),
                    MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
                    aboutmesgphrases, MuiStyle.largeLabelFont());
            } else {
                dlg_adjsketch.setVisible(true);
            }
            return;
        }

    }

    /**
     * With no image object, both this and getDefineState return fixed fallback values.
     */
    protected int getUnitID() {
        if (imageobj != null) {
            return imageobj.getUnitID();
        } else {
            return 0x0F;
        }
    }

    protected int getDefineState() {
        if (imageobj != null) {
            return imageobj.getDefineState();
        } else {
            return 16;
        }
    }

    /**
     * pack and setDefaultLocation are deliberately empty on this panel.
     */
    protected void pack() {
    }

    protected void setDefaultLocation() {
        // do nothing
    }


    protected MuiFrame getMuiFrame() {
        return MuiDialog.parentMuiFrameOf(this);
    }

    protected MuiWindow getMuiWindow() {
        return MuiWindowX.parentMuiWindowOf(this);
    }

    // add a warning about preliminary camera support
    protected void addPreliminaryWarning(Container p) {
        // Adds a blank spacer row, then the warning text broken into lines no wider than an
        // integer field.
        MoiFrases mf = new MoiFrases(getClass());
        Frase currw = mf.ftext(
            "This software release has limited, prelimary support for "+
            "this camera!!"
        );
        Frase[] phrases = Frase.roff(MuiStyle.labelFont(),
            MuiStyle.getFieldSize(MuiStyle.intWidth, MuiListInput.getDefaultFont()
            ).width, currw);
        AwtX.gridBagAdd(p, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Label(""));
        for (int l = 0; l < phrases.length; l++) {
            AwtX.gridBagAdd(p, 0, -1, 1, 1, GridBagConstraints.EAST,
                new MuiLabel(phrases[l], MuiStyle.labelFont(),
                MuiStyle.notehighlightColor));
        }
    }

    /**
     * Worker thread for Clear Buffers, using the outer panel's fields directly; the thread group
     * and name come from the system settings.
     */
    class ClearBuffers extends Thread {
        private XCAPCaptureAdjustPanel owner;

        public ClearBuffers(XCAPCaptureAdjustPanel o) {
            super(MuiSystem.theProcessThreadGroup(),
                null, MuiSystem.theThreadNamePrefix+"-XCAPCaptureAdjust.ClearBuffers");
            owner = o;
        }

        /**
         * Gets an abort channel if one is available and titles it with the button label; the
         * channel is always ended in finally, even if clearing fails.
         */
        public void run() {
            Jpxabort abortCh = null;
            try {
                abortCh = XxapIpr.aJpxabortNotPopon(getMuiWindow());
                if (abortCh != null) {
                    abortCh.startProcessing(
                        btn_clearbufs.getLabel());
                }
                clearBuffers(abortCh);
            } finally {
                if (abortCh != null) {
                    abortCh.abortAndDestruct();
                }
            }
            // Afterwards the activity indicator is reset to its idle state with the current color.
            if (imageobj != null
            && camctrl instanceof CameraControlPanel) {
                ((CameraControlPanel)camctrl).setActivityCanvasVideoState(
                    imageobj != null, false, false,
                    activityCanvasColor, true);
            }

        }
    }

    // zero all buffers.
    protected void clearBuffers(Jpxabort abortCh) {
        // The default clears every buffer; subclasses can override this to clear differently.
        zeroBuffers(abortCh, 0);
    }

    /**
     * Clear Buffers is enabled for any camera state unless a subclass overrides this.
     */
    protected boolean isClearBufsEnabled(CameraState cam) {
        return true;
    }

    // Zero the current buffer.
    protected void zeroBuffer(Jpxabort abortCh, int flags) {
        // Zeroes only the worker's current buffer; a driver error is ignored, and the image is
        // released and the modify bracket closed in finally.
        Jpximage image = null;

        Object p = null;
        try {
            // A zero array with one entry per pixel component is the fill value, so every
            // component becomes 0.
            image = imageobj.getRawPximage(0, imagevorker.getCurrentBuffer());

            p = imageobj.startModify();
            Jpxipl.pxip8_pixset3(abortCh, image,
                    new int[image.d.pixies]
                    );
        } catch (JpxerrnoException e) {
            // do nothing.
        } finally {
            if (image != null) {
                image.destruct();
                image = null;
            }
            imageobj.endModifyAndNotify(p);
            p = null;
        }
    }

    // Zero all buffers.
    protected void zeroBuffers(Jpxabort abortCh, int flags) {
        // Zeroes every buffer inside one modify bracket, so observers are notified once at the end
        // rather than once per buffer.
        Jpximage image = null;

        Object p = null;
        Jpxyzwindow dim = imageobj.getImdim3();
        try {
            p = imageobj.startModify();
            for (int i = 0; i < dim.sez; i++) {
                if (abortCh != null) {
                    // The abort channel is checked before each buffer and a nonzero answer stops
                    // the loop; buffers already cleared stay cleared.
                    int ret = abortCh.abortfunc(i, dim.sez);
                    if (ret != 0) {
                        break;
                    }
                    abortCh.abortfunc((i+1), -dim.sez);
                }

                // Each buffer's image is released right after filling, even when the fill throws.
                try {
                    image = imageobj.getRawPximage(0, i);
                    Jpxipl.pxip8_pixset3(abortCh, image,
                            new int[image.d.pixies]
                            );
                } finally {
                    if (image != null) {
                        image.destruct();
                    }
                }
            }

        } catch (JpxerrnoException e) {
            // do nothing.
        } finally {
            imageobj.endModifyAndNotify(p);
            p = null;
        }
    }

    // calculate
    protected void aoiToWidgetsAndCameraAndFormatX(CameraState camstateprev, Kpxvidstate vidstate, Jpxywindow aoifullimd, Jpxywindow aoifullcopied, Jpxywindow aoi) {
        // A null AOI requests maximum width using the set-max bits: 3 when ASSUMESETMAX2BIT is
        // set, otherwise 1.
        if (aoi == null) {
            // maximum video window
            if ((_options & XCAPCaptureAdjustPanel.ASSUMESETMAX2BIT)!= 0) {
                vidstate.vidres.x.setmaxdatsamples = 3;
                vidstate.vidres.x.setmaxvidsamples = 3;
            } else {
                vidstate.vidres.x.setmaxdatsamples = 1;
                vidstate.vidres.x.setmaxvidsamples = 1;
            }
        } else {
            // A sub-window clears the set-max flags and midpoint offset, then rounds size and
            // offset down to the format's allowed steps.
            vidstate.vidres.x.setmaxdatsamples = 0;
            vidstate.vidres.x.setmaxvidsamples = 0;
            vidstate.vidres.x.setmidvidoffset = 0;

            // round size and offset down to the allowed modulo
            int samplemodulo = Math.max(1, vidstate.vidformat.xdatdim[3]);
            // For a step of 8 and an AOI 101 pixels wide, the width becomes 8*(101/8) = 96; a
            // width of 5 becomes 8, because the result is never below one step.
            vidstate.vidres.x.datsamples = vidstate.vidres.x.vidsamples = Math.max(samplemodulo, samplemodulo*(aoi.xdim()/samplemodulo));
            // For an offset step of 4, an AOI starting at x 13 gets offset 12.
            int offsetmodulo = Math.max(1, vidstate.vidformat.xvidoffset[3]);
            vidstate.vidres.x.vidoffset = offsetmodulo*(aoi.nwx/offsetmodulo);
        }
    }

    // calculate
    protected void aoiToWidgetsAndCameraAndFormatY(CameraState camstateprev, Kpxvidstate vidstate, Jpxywindow aoifullimd, Jpxywindow aoifullcopied, Jpxywindow aoi) {
        // Same rules as the X method, applied to the height, the row offset and the y steps.
        if (aoi == null) {
            // maximum video window
            if ((_options & XCAPCaptureAdjustPanel.ASSUMESETMAX2BIT)!= 0) {
                vidstate.vidres.y.setmaxdatsamples = 3;
                vidstate.vidres.y.setmaxvidsamples = 3;
            } else {
                vidstate.vidres.y.setmaxdatsamples = 1;
                vidstate.vidres.y.setmaxvidsamples = 1;
            }
        } else {
            vidstate.vidres.y.setmaxdatsamples = 0;
            vidstate.vidres.y.setmaxvidsamples = 0;
            vidstate.vidres.y.setmidvidoffset = 0;

            // round size and offset down to the allowed modulo
            int samplemodulo = Math.max(1, vidstate.vidformat.ydatdim[3]);
            vidstate.vidres.y.datsamples = vidstate.vidres.y.vidsamples = Math.max(samplemodulo, samplemodulo*(aoi.ydim()/samplemodulo));
            int offsetmodulo = Math.max(1, vidstate.vidformat.yvidoffset[3]);
            vidstate.vidres.y.vidoffset = offsetmodulo*(aoi.nwy/offsetmodulo);
        }
    }

    // calculate
    protected void aoiToWidgetsAndCameraAndFormat(CameraState camstateprev, Kpxvidstate vidstate, Jpxywindow aoifullimd, Jpxywindow aoifullcopied, Jpxywindow aoi) {
        // X and Y are computed independently, so subclasses can override either one alone.
        aoiToWidgetsAndCameraAndFormatX(camstateprev, vidstate, aoifullimd, aoifullcopied, aoi);
        aoiToWidgetsAndCameraAndFormatY(camstateprev, vidstate, aoifullimd, aoifullcopied, aoi);
    }

    /**
     * Set Video Window is offered on an axis only while bit 0 of both set-max flags is set,
     * meaning that axis is at maximum.
     */
    protected boolean isCaptureSubEnabledX(CameraState prev, Kpxvidstate vidstate) {
        if (imageobj == null) {
            return false;
        }
        if (((vidstate.vidres.x.setmaxdatsamples & 1) != 0)
        && ((vidstate.vidres.x.setmaxvidsamples & 1) != 0)) {
            return true;
        }
        return false;
    }

    protected boolean isCaptureSubEnabledY(CameraState prev, Kpxvidstate vidstate) {
        if (imageobj == null) {
            return false;
        }
        if (((vidstate.vidres.y.setmaxdatsamples & 1) != 0)
        && ((vidstate.vidres.y.setmaxvidsamples & 1) != 0)) {
            return true;
        }
        return false;
    }

    protected boolean isCaptureSubEnabled(CameraState prev, Kpxvidstate vidstate) {
        if (imageobj == null) {
            return false;
        }
        if (isCaptureSubEnabledX(prev, vidstate)
        && isCaptureSubEnabledY(prev, vidstate)
        ) {
            return true;
        }
        return false;
    }

    protected boolean isCaptureAllEnabledX(CameraState prev, Kpxvidstate vidstate) {
        if (imageobj == null) {
            return false;
        }
        // When both flags hold exactly 2 in their low two bits, Max Video Window is refused if the
        // sample count differs from xviddim[1]; otherwise it is offered exactly when Set Video
        // Window is not, e.g. flags 1 give false and flags 0 give true.
        if (((vidstate.vidres.x.setmaxdatsamples & 3) == 2)
        && ((vidstate.vidres.x.setmaxvidsamples & 3) == 2)) {
            if (vidstate.vidres.x.vidsamples != vidstate.vidformat.xviddim[1]) {
                return false;
            }
        }
        if (!isCaptureSubEnabledX(prev, vidstate)) {
            return true;
        }
        return false;
    }

    protected boolean isCaptureAllEnabledY(CameraState prev, Kpxvidstate vidstate) {
        if (imageobj == null) {
            return false;
        }
        if (((vidstate.vidres.y.setmaxdatsamples & 3) == 2)
        && ((vidstate.vidres.y.setmaxvidsamples & 3) == 2)) {
            if (vidstate.vidres.y.vidsamples != vidstate.vidformat.yviddim[1]) {
                return false;
            }
        }
        if (!isCaptureSubEnabledY(prev, vidstate)) {
            return true;
        }
        return false;
    }

    /**
     * Applies both axis checks, then enables Max only when Set Video Window is not enabled for
     * both axes together.
     */
    protected boolean isCaptureAllEnabled(CameraState prev, Kpxvidstate vidstate) {
        if (imageobj == null) {
            return false;
        }
        if (((vidstate.vidres.x.setmaxdatsamples & 3) == 2)
        && ((vidstate.vidres.x.setmaxvidsamples & 3) == 2)) {
            if (vidstate.vidres.x.vidsamples != vidstate.vidformat.xviddim[1]) {
                return false;
            }
        }
        if (((vidstate.vidres.y.setmaxdatsamples & 3) == 2)
        && ((vidstate.vidres.y.setmaxvidsamples & 3) == 2)) {
            if (vidstate.vidres.y.vidsamples != vidstate.vidformat.yviddim[1]) {
                return false;
            }
        }
        if (!isCaptureSubEnabled(prev, vidstate)) {
            return true;
        }
        return false;
    }

    /**
     * Posts the warning that changing the video window garbles images already captured.
     */
    protected void aoiWarningMessage() {
        ErrLog.postWarningECS(0, this, mesgCaptAOI);
    }


    // hook for subclasses to adjust the AOI graphic window options
    protected long aoiGraphicWindowOptions(long options) {
        // Returns the options unchanged unless a subclass overrides this.
        return options;
    }

    // Dialog for picking the capture video window.
    class AOIDialog extends MuiDialog
        implements MuiInputee {
        /**
         * Dialog that lets the user drag a capture window over the image, converts it back to
         * driver coordinates and passes it to updateFromAoi.
         */
        private XCAPCaptureAdjustPanel owner;
        GraphicWindow gw;
        GraphicObjPanel gwp;

        /**
         * The graphic window starts at the full image size; the dialog becomes visible, and
         * interactive, before the constructor returns.
         */
        public AOIDialog(XCAPCaptureAdjustPanel o) {
            super(MuiDialog.parentMuiFrameOf(o), o,
                new Frase(MuiWindowX.parentMuiWindowOf(o).getTitle()
                    +MuiDialog.xTcs()+o.btn_aoisub.getLabel()),
                MuiWindowX.parentMuiWindowOf(o).getScriptTitle()
                    +MuiDialog.eTcs()+o.btn_aoisub.getScriptLabel0(),
                false, 100);
            owner = o;

            gw = new GraphicWindow(new Jpxywindow(0,0,
                imageobj.getImdim().sex, imageobj.getImdim().sey));
            gw.setColor(MuiStyle.activityhighlightColor);

            // The two window-option sets differ by viewing style; both pass through
            // aoiGraphicWindowOptions so subclasses can adjust them.
            if (XXAP.isCViewStyle()) {
                gwp = gw.getMuiPanel(this, owner.imageobj, owner.imagevorker,
                    null,
                    aoiGraphicWindowOptions(35184372103450624L),
                    "", ""
                );
            } else {
                gwp = gw.getMuiPanel(this, owner.imageobj, owner.imagevorker,
                    null,
                    aoiGraphicWindowOptions(5910974521085952L),
                    "", ""
                );
            }

            swingSetLayout(new BorderLayout());
            swingAdd(BorderLayout.CENTER, new MuiBox1("", gwp));
            MuiStdBtn ok = new MuiStdBtn(this, 10);
            swingAdd(BorderLayout.SOUTH, ok);

            pack();
            setDefaultLocation();
            setVisible(true);
            gwp.setVisibleInteract(true, true);
        }

        /**
         * Button id 8 applies the drawn box and id 2 cancels; both close the dialog, and other ids
         * are ignored.
         */
        public void muiAction(Object component, Object adoptionId, Object instanceData) {
            if (component instanceof MuiStdBtn
            && adoptionId instanceof Integer) {
                switch (((Integer)adoptionId).intValue()) {
                case 8:
                    {
                    // Apply box values.
                    dispose();
                    // The drawn origin and size are truncated to ints and give the on-screen
                    // window as corners.
                    Jpxywindow aoifullimd = new Jpxywindow(
                        (int)(gw.origin.xd), (int)(gw.origin.yd),
                        (int)(gw.origin.xd+gw.width),
                        (int)(gw.origin.yd+gw.height)
                    );
                    Jpxywindow aoifullcopied = (Jpxywindow)aoifullimd.clone();
                    try {
                        if (imageobj != null) {
                            Kpxvidstate vidstate = new Kpxvidstate();
                            pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate);

                            // Convert AOI in video image to AOI in pxim3d.
                            Jpxywindow componentBounds = imageobj.getImdim();
                            // Only rotation mode 111 needs undoing; a format read failure skips
                            // the correction and uses the on-screen window as is.
                            if (vidstate.vidimage.rz.mode == 111) {
                                if (vidstate.vidimage.rz.xdim == -1
                                && vidstate.vidimage.rz.ydim == -1
                                && vidstate.vidformat.pixelwidth[1] != 0
                                && vidstate.vidformat.pixelheight[1] != 0) {
                                    // The pixel aspect is (pixelwidth[0]/[1]) /
                                    // (pixelheight[0]/[1]); for a width of 4/3 and height 1/1 it
                                    // is 1.333, so an x of 400 becomes 300.
                                    double sarpect =
                                        (double)((float)vidstate.vidformat.pixelwidth[0]
                                            / vidstate.vidformat.pixelwidth[1])
                                        / ( (float)vidstate.vidformat.pixelheight[0]
                                            / vidstate.vidformat.pixelheight[1]);
                                    aoifullcopied.nwx = IntX.round(aoifullcopied.nwx/sarpect);
                                    aoifullcopied.sex = IntX.round(aoifullcopied.sex/sarpect);
                                }
                                // undo the rotation and flips
                                if ((vidstate.vidimage.rz.arg[0] & 1) != 0) {
                                    // Bit 0 of the orientation code swaps the axes, taking the
                                    // values from the on-screen window.
                                    aoifullcopied.nwx = aoifullimd.nwy;
                                    aoifullcopied.nwy = aoifullimd.nwx;
                                    aoifullcopied.sex = aoifullimd.sey;
                                    aoifullcopied.sey = aoifullimd.sex;
                                }
                                // Bit 1 mirrors vertically while keeping the height: with a bottom
                                // of 480, rows 100..200 become 280..380. Bit 4 below does the same
                                // horizontally.
                                if ((vidstate.vidimage.rz.arg[0] & 2) != 0) {
                                    int tmp2 = aoifullcopied.nwy;
                                    int tmp3 = aoifullcopied.sey;
                                    aoifullcopied.nwy = componentBounds.sey-tmp3;
                                    aoifullcopied.sey = aoifullcopied.nwy+(tmp3-tmp2);
                                }
                                if ((vidstate.vidimage.rz.arg[0] & 4) != 0) {
                                    int tmp0 = aoifullcopied.nwx;
                                    int tmp1 = aoifullcopied.sex;
                                    aoifullcopied.nwx = componentBounds.sex-tmp1;
                                    aoifullcopied.sex = aoifullcopied.nwx+(tmp1-tmp0);
                                }
                            }
                        }
                    } catch (JpxerrnoException e) {
                    }

                    // Convert AOI in pxim3d to AOI in driver.
                    Jpxywindow aoi = (Jpxywindow)aoifullcopied.clone();

                    // Scales to driver units by dividing x by the physical-fields-per-frame count
                    // and y by the fields-per-frame count; with 2 fields, rows 280..380 become
                    // 140..190.
                    ImageVorkerVideoControl videoControl = imagevorker.getVideoControl();
                    if (videoControl != null && videoControl.getPhyldsPerFrame() != 0) {
                        aoi.nwx = aoi.nwx/videoControl.getPhyldsPerFrame();
                        aoi.sex = aoi.sex/videoControl.getPhyldsPerFrame();
                    }
                    if (videoControl != null && videoControl.getFieldsPerFrame() != 0) {
                        aoi.nwy = aoi.nwy/videoControl.getFieldsPerFrame();
                        aoi.sey = aoi.sey/videoControl.getFieldsPerFrame();
                    }

                    // The panel is locked while applying, as for the Max Video Window button.
                    aoiWarningMessage();
                    synchronized (owner) {
                        MuiWaitCursor t = null;
                        try {
                            if (!MuiSystem.currentThreadIsScript()) {
                                t = new MuiWaitCursor(this, 100);
                            }
                            updateFromAoi(aoifullimd, aoifullcopied, aoi);
                        } finally {
                            if (t != null) {
                                t.dispose();
                                t = null;
                            }
                        }
                    }
                    }
                    return;
                case 2:
                    dispose();
                    return;
                }
                return;
            }
        }

    }


    /**
     * Serial parameters used without a library: on Linux two RS232 choices, one naming its port;
     * elsewhere RS232 plus the Camera Link API.
     */
    protected SerialControlParms nullPxlibCameraLinkSerialControlParms() {
        // without pxlib.
        if (WinPeer.isLinux()) {
            return new SerialControlParmsMux(
                new RS232SerialControlParms("ttySPIXCI"),
                new RS232SerialControlParms(),
                "Serial");
        }
        return new SerialControlParmsMux(
            new RS232SerialControlParms(),
            new CameraLinkAPISerialControlParms("EPX"),
            "Serial");
    }

    /**
     * The control counterpart pairs up in the same way as the parameters.
     */
    protected SerialControl nullPxlibCameraLinkSerialControl() {
        // without pxlib.
        if (WinPeer.isLinux()) {
            return new SerialControlMux(
                new RS232SerialControl(),
                new RS232SerialControl());
        }
        return new SerialControlMux(
            new RS232SerialControl(),
            new CameraLinkAPISerialControl("EPX"));
    }

    // Collect the capture parameters selected by the mask.
    public String getCaptureParameters(int mask_enums, int imagekey) {
        // Builds a string from the parts the mask selects; when nothing contributes, the result
        // stays null rather than empty.
        String ret = null;

        // Bit 0x8 takes a full script snapshot of the panel instead of the separate 0x2, 0x1 and
        // 0x4 parts.
        if ((mask_enums & 0x8) != 0) {
            String elt = snapCaptAdjParameters(imagekey);
            if (elt != null) {
                ret = (ret != null ? ret : "") + elt;
            }

        } else {
            if ((mask_enums & 0x2) != 0) {
                String elt = snapADParameters(imagekey);
                if (elt != null) {
                    ret = (ret != null ? ret : "") + elt;
                }
            }
            if ((mask_enums & 0x1) != 0) {
                if (camctrl != null && camctrl instanceof CameraControlPanel) {
                    String elt = ((CameraControlPanel)camctrl).harvestCameraSettings(
                        imagekey, true, false);
                    if (elt != null) {
                        ret = (ret != null ? ret : "") + elt;
                    }
                }
            }
            if ((mask_enums & 0x4) != 0) {
                String elt = snapExsyncParameters(imagekey);
                if (elt != null) {
                    ret = (ret != null ? ret : "") + elt;
                }
            }
        }

        // optional image processing functions
        if ((mask_enums & 0xf00) != 0) {
            // Bits 0x100, 0x400, 0x200 and 0x800 collect processing tags joined by +; for example
            // with only rotation and sharpening on, the note is ROT+SH#, appended after the
            // mesgProc text.
            String proc_note = null;
            if ((mask_enums & 0x100) != 0) {
                if (pan_agc != null) {
                    String elt = pan_agc.getOnStatus();
                    if (elt != null && elt != "") {
                        proc_note = (proc_note != null ? proc_note
                            + "+" : "") + elt;
                    }
                }
            }
            if ((mask_enums & 0x400) != 0) {
                if (pan_goc != null) {
                    String elt = pan_goc.getOnStatus();
                    if (elt != null && elt != "") {
                        proc_note = (proc_note != null ? proc_note
                            + "+" : "") + elt;
                    }
                }
            }
            if ((mask_enums & 0x200) != 0) {
                if (pan_ace != null) {
                    String elt = pan_ace.getOnStatus();
                    if (elt != null && elt != "") {
                        proc_note = (proc_note != null ? proc_note
                            + "+" : "") + elt;
                    }
                }
            }
            if ((mask_enums & 0x800) != 0) {
                if (pan_whitebalance2 != null) {
                    String elt = pan_whitebalance2.getOnStatus();
                    if (elt != null && elt != "") {
                        proc_note = (proc_note != null ? proc_note
                            + "+" : "") + elt;
                    }
                }
                if (lst_orient != null) {
                    // rotation
                    if (lst_orient.getTheVar().get() != 0) {
                        proc_note = (proc_note != null ? proc_note
                                           + "+" : "") + "ROT";
                    }
                }
                if (ni_sharpen != null) {
                    // sharpening
                    if (((RefInt)ni_sharpen.getTheVar()
                    ).get() != 0) {
                        proc_note = (proc_note != null ? proc_note
                                           + "+" : "") + "SH#";
                    }
                }
            }
            // The processing note is added only if some selected processor reported itself as on.
            if (proc_note != null) {
                ret = (ret != null ? ret : "") + " " + mesgProc + " " + proc_note;
            }
        }
        // optionally, the camera control panel status
        if ((mask_enums & 0x10) != 0) {
            if (camctrl != null && camctrl instanceof CameraControlPanel) {
                String elt = ((CameraControlPanel)camctrl).harvestCameraStatus(
                    imagekey);
                if (elt != null) {
                    ret = (ret != null ? ret : "") + elt;
                }
            }
        }
        // optionally, the camera control panel info
        if ((mask_enums & 0x20) != 0) {
            if (camctrl != null && camctrl instanceof CameraControlPanel) {
                String elt = ((CameraControlPanel)camctrl).harvestCameraInfo(
                    imagekey);
                if (elt != null) {
                    ret = (ret != null ? ret : "") + elt;
                }
            }
        }
        return ret;
    }

    /**
     * Wraps the hook in a string holder; the default hook sets null, so the caller adds nothing.
     */
    protected String snapADParameters(int imagekey) {
        RefString ret = new RefStringVar("");
        snapADParameters(ret, new Object[]{new RefIntVar(imagekey)});
        return ret.get();
    }

    /**
     * Subclasses override this to report their parameters into ret.
     */
    protected void snapADParameters(RefString ret, Object[] args) {
        // subclass does
        ret.set(null);
    }

    protected String snapExsyncParameters(int imagekey) {
        RefString ret = new RefStringVar("");
        snapExsyncParameters(ret, new Object[]{new RefIntVar(imagekey)});
        return ret.get();
    }

    /**
     * Default contributes nothing for exsync parameters.
     */
    protected void snapExsyncParameters(RefString ret, Object[] args) {
        ret.set(null);
    }

    /**
     * Snapshots this panel with the preset unlock toggle passed as an extra component.
     */
    protected String snapCaptAdjParameters(int imagekey) {
        RefString ret = new RefStringVar("");
        snapParameters(ret, new Object[]{new RefIntVar(imagekey)}, this,
            on_saveenable);
        return ret.get();
    }

    /**
     * args[0] carries snapper flags, which are ORed with the fixed exclusions of inactive
     * controls, buttons and window titles.
     */
    protected void snapParameters(RefString ret, Object[] args, Component xsrc) {
        int flags = ((RefIntVar)args[0]).get();
        new MuiScriptSnapper(ret, xsrc,
            MuiScriptSnapper.NOINACTIVE
            | MuiScriptSnapper.NOBUTTON
            | MuiScriptSnapper.NOWINDOWTITLES
            | flags,
            null, null);
    }

    protected void snapParameters(RefString ret, Object[] args, Component xsrc,
    Component xadjSave_enable) {
        Component[] xadjs = new Component[] {
            xadjSave_enable
        };
        int flags = ((RefIntVar)args[0]).get();
        new MuiScriptSnapper(ret, xsrc, xadjs,
            MuiScriptSnapper.NOINACTIVE
            | MuiScriptSnapper.NOBUTTON
            | MuiScriptSnapper.NOWINDOWTITLES
            | flags,
            null, null);
    }

    protected void snapParameters(RefString ret, Object[] args, Component xsrc,
    Component[] xadjs) {
        int flags = ((RefIntVar)args[0]).get();
        new MuiScriptSnapper(ret, xsrc, xadjs,
            MuiScriptSnapper.NOINACTIVE
            | MuiScriptSnapper.NOBUTTON
            | MuiScriptSnapper.NOWINDOWTITLES
            | flags,
            null, null);
    }

    /**
     * Step time used for the PRIN and exsync rate; 0 here, so the rate spinner keeps its value
     * unless a subclass supplies a step.
     */
    protected double prinExsyncStep() {
        return 0;
    }

    /**
     * Subclasses fill vidstate with the current PRIN and exsync values; the default leaves it
     * blank.
     */
    protected void prinExsyncCalc(CameraState camstate, Kpxvidstate vidstate) {
    }

    /**
     * Spinner step that moves an exsync/PRIN frame rate by whole register counts rather than by a
     * fixed rate delta.
     */
    class MoiIncDecDblPrinExsyncRate
        extends MoiIncDec
        implements Cloneable, Serializable {
        /**
         * Number of register steps per click, starting at 1; it is exposed as the adjustable
         * amount through theAdjustment.
         */
        private RefLongVar incdecsteps = new RefLongVar(1);

        public MoiIncDecDblPrinExsyncRate() {}

        /**
         * Accepts only reference objects and rejects any other variable type.
         */
        public void doIncDec(MoiStr ms, Object var, boolean inc) {
            if (var instanceof RefObj) {
                doIncDec(ms, (RefObj)var, inc);
            } else {
                throw new IllegalArgumentException();
            }
        }

        public synchronized void doIncDec(MoiStr ms, RefObj var, boolean inc)
            throws IllegalArgumentException {
            double rate = getDblValue(var);
            Kpxvidstate vidstate = new Kpxvidstate();
            prinExsyncCalc(camstate, vidstate);
            // Reads the 16-bit PRIN and exsync counts and the 3-bit exponent from bits 7..9, so
            // prinexp ranges over 0..7.
            double maxprin = 0xFFFF;
            int prin = vidstate.xcdxxformat.prin;
            prin &= 0xFFFF;
            int exsync = vidstate.xcdxxformat.exsync;
            exsync &= 0xFFFF;
            int prinexp = vidstate.xcdxxformat.PRINC;
            prinexp &= 0x0380;
            prinexp >>= 7;

            // increasing the rate shortens the period, and vice versa
            for (long incdec = incdecsteps.get();
            incdec-- > 0; ) {
                // Raising the rate shortens the PRIN count; at 0 it drops the exponent and doubles
                // the counts, and it stops at exponent 0.
                if (inc) {
                    if (prin > 0) {
                        prin--;
                    } else if (prinexp > 0) {
                        prinexp--;
                        exsync <<= 1;
                        prin <<= 1;
                        prin--;
                    } else {
                        break;
                    }
                } else {
                    // Lowering the rate lengthens PRIN; at 0xFFFF it raises the exponent and
                    // halves the counts, e.g. 65535 at exponent 0 becomes 32768 at exponent 1.
                    if (prin < maxprin) {
                        prin++;
                    } else if (prinexp < 7) {
                        prinexp++;
                        exsync >>= 1;
                        prin >>= 1;
                        prin++;
                    } else {
                        break;
                    }
                }
            }
            // Each period is count * step * 2^exponent; with exsync 100, PRIN 100, step 1e-6 and
            // exponent 0, the rate is 1/(200e-6) = 5000.
            double implsecond = prinExsyncStep();
            double exsyncperiod = exsync * implsecond * (1 << prinexp);
            double prinperiod = prin * implsecond * (1 << prinexp);
            // A zero total period, as with the default step of 0, leaves the rate unchanged.
            if (exsyncperiod + prinperiod != 0.0) {
                rate = 1
                     /(exsyncperiod + prinperiod);
            }
            setDblValue(var, rate);
        }

        public RefObj theAdjustment(MoiStr ms, Object var) {
            return incdecsteps;
        }

        /**
         * Reports adjustment mode 2 for this step type.
         */
        public int adjustmentMode() {
            return 2;
        }

        public String getUnits(MoiStr ms, Object var) {
            return xMesgStepUnits;
        }

        public Object clone() {
            return super.clone();
        }

        /**
         * Adds a Steps checkbox item when haslt is set, inside a format submenu if useSeparator
         * asks for one; the item and submenu are enabled by dolt.
         */
        public void buildMenuOption(Component src, MuiInputee inputeeFcn,
        Object instanceData,
        MuiPopupMenu popup, MuiMenu menubar, boolean useSeparator,
        boolean dolt, boolean haslt) {
            if (!haslt) {
                return;
            }

            Menu menu = (popup != null ? popup : menubar);

            if (useSeparator != false) {
                if (popup != null) {
                    MuiMenu submenu = new MuiMenu(xMesgFormat);
                    menu = submenu;
                    popup.add(submenu);
                } else {
                    MuiMenu submenu = new MuiMenu(xMesgFormat);
                    menu = submenu;
                    menubar.add(submenu);
                }
                ((MuiMenu)menu).setEnabled(dolt);
            }

            // Add options to selectable menu.
            (new MuiCheckboxMenuItem(src, inputeeFcn,
                xMesgSteps, dolt)
            ).addTo(menu);
        }

        /**
         * Claims only the Steps checkbox item; all other menu events are left to the caller.
         */
        public boolean processMenuOption(Object src, Object arg, Object instanceData) {
            if ((arg instanceof MuiCheckboxMenuItem)
            && ((MuiCheckboxMenuItem)arg).getScriptLabel0().equals(
                xMesgSteps)) {
                return true;
            }
            return false;
        }

    }
}
