/*
 * Builds and runs a non-modal settings dialog for one image viewer. Its tabbed cards hold controls
 * for resizing, display API, palette, window sizing, zoom and pan, flip and mirror, the status
 * bar, statistics and R&D options. Each control is bound to a reference variable seeded from the
 * viewer's parms. getMuiInput copies those variables back into iv.parms, and muiAction then
 * applies the change that triggered it to the viewer's canvas or image object. setDisable derives
 * enabled states from the parms, so it must run after they are refreshed. The dialog registers as
 * a watcher on the image object, resyncs or closes on its events, and unregisters in dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;

/**
 * Implements MuiInputee so the controls report their changes through muiAction, and ImageVatcher
 * so the watched ImageObj can deliver eventFromImageObj and eventFromImageViewer calls.
 */
class ImageViewer1DisplayDialog extends MuiDialog implements MuiInputee, ImageVatcher {
    /**
     * Device name chain text, created only when okObscureRD allows it; when it stays null, box_rd
     * also stays null and no R&D card is added.
     */
    protected MuiTextInput txt_devname;
    protected MuiCard             card;
    protected MuiBoxN              box_rd;
    protected MuiBoxN              box_api;
    protected MuiBoxN              box_zoom;
    protected MuiBoxN              box_orient;
    protected MuiBoxN              box_stats;
    protected MuiBoxN              box_window;
    protected MuiBoxN              box_display;
    protected MuiBoxN              box_palette;
    protected MuiPanel               pan_status;
    /**
     * Palette selectors for viewing and for load/save; which of their items are enabled depends on
     * whether the image has a palette, and is set both in the constructor and in updateResolution.
     */
    protected MuiDoxInput          dox_lutmode;
    protected MuiDoxInput          dox_lutiomode;
    protected MuiDoxInput          dox_yignore;
    protected MuiDoxInput          dox_resizemode;
    protected MuiDoxInput          dox_resizealg;
    protected MuiDoxInput          dox_windowsize;
    protected MuiGOnInput          gon_yignore;
    protected MuiDoxInput          dox_shortcuts;
    protected MuiDoxInput          dox_adjustments;
    /**
     * Holds one preference selector per display API choice, sized from XXAP.getApiNChoices() when
     * the instance is created. The constructor, getMuiInput and the layout loop all index it by a
     * fresh call to the same method, so they rely on that count matching the array length.
     */
    protected MuiDoxInput []       dox_apimodes = new MuiDoxInput [XXAP.getApiNChoices()];
    /**
     * Extra column after the preferences that shows which API the canvas actually draws with; it
     * is seeded from iv.canvas.getApiDrawn() and refreshed by setApiModeUsed.
     */
    protected MuiGOnInput          gon_apimode;
    protected MuiDoxInput          dox_apimodeused;
    protected MuiDoxInput          dox_lutpremode;
    protected MuiDoxInput          dox_aspectslct;
    protected MuiListInput         lst_apiDDdualbuf;
    protected MuiTextInput         txt_statusbar;
    protected MuiTextInput         txt_statusbaruser;
    protected MuiNumInput          ni_statusbarrate;
    protected MuiOnInput           on_apiDDchromakey;
    protected MuiOnInput           on_apiDDwaitVB;
    protected MuiNumInput          ni_aspectdflt;
    protected MuiNumInput          ni_aspectspec;
    /**
     * Display area size in pixels, taken from the canvas's display area or 0 when it has none;
     * setDisplaySize keeps them current afterwards.
     */
    protected MuiNumInput          ni_dispx;
    protected MuiNumInput          ni_dispy;
    protected MuiNumInput          ni_dispcnt;
    /**
     * gon_statusbar holds the statusFormat bits within STATUS_ALL and gon_statusbar2 those within
     * STATUS_ALL2; getMuiInput ORs the two back into one statusFormat and setStatusFormat splits
     * it again.
     */
    protected MuiGOnInput          gon_statusbar;
    protected MuiGOnInput          gon_statusbar2;
    protected MuiListInput         lst_ratemodes;
    /**
     * Viewer whose parms this dialog edits and whose canvas, status bar, shortcuts and adjustments
     * it drives.
     */
    protected ImageViewer1         iv;
    /**
     * Image object being watched; its events can close the dialog or trigger updateResolution, and
     * dispose unregisters from it.
     */
    protected ImageObj             io;
    protected MuiStdBtn            btn_std;
    protected MuiOnBtnInput        bon_zoomonoff;
    protected MuiOnBtnInput        bon_zoomclick;
    protected MuiNumInput          ni_zoomratio;
    /**
     * Preset zoom buttons whose values are the zoom ratio times 1000 as an int, so ratio 2.0 maps
     * to item 2000, while a ratio such as 2.5 gives 2500 and matches no preset.
     */
    protected MuiDoxInput          dox_zoomratio;
    protected MuiDoxInput          dox_panmode;
    protected MuiDoxInput          dox_zoombutton;

    /**
     * Flip and mirror split iv.parms.orient: dox_flip holds orient & 0xFF and dox_mirror holds
     * orient & 0xFF00, and muiAction recombines them with OR when either changes.
     */
    protected MuiDoxInput          dox_flip;
    protected MuiDoxInput          dox_mirror;

    protected PickThreadPanel      lst_apiNthread;
    /**
     * Shows the thread value the canvas reports, formatted as "high,low" when bits above the low
     * byte are set; the constructor and setApiModeUsed build the same text.
     */
    protected MuiTextInput         txt_apithrds;

    /**
     * Preset magnifications offered by dox_zoomratio; updateResolution enables only presets
     * strictly below half the smaller image dimension.
     */
    protected int []               zoomratios = new int [] { 1, 2, 3, 4, 8, 16 };

    /**
     * Public entry point: builds everything through the protected constructor, then sizes, places
     * and shows the window, registers for image events and fills the live statistics.
     */
    public ImageViewer1DisplayDialog(MuiFrame f, MuiInputee m, ImageViewer1 iv, ImageObj io)
    {
        // All controls and the card layout must exist before pack and setDefaultLocation, which
        // size and place the window from the finished component tree.
        this(f, m, iv, io, false);
        pack();
        setDefaultLocation();
        setVisible(true);
        // Registration comes after every field is assigned, so the watcher callbacks, which touch
        // many of these fields, arrive once they are set; dispose removes it again.
        io.addVatcher(this);
        // Fills the display rate and update count right away instead of waiting for the viewer's
        // next updateStatus call.
        updateStatus();
    }

    /**
     * Builds every control and the card layout but does not pack, show or register the dialog; the
     * public constructor adds those steps, and a subclass can call this form and finish setup its
     * own way.
     */
    protected ImageViewer1DisplayDialog(MuiFrame f, MuiInputee m, ImageViewer1 iv, ImageObj io1, boolean throwaway)
    {
        super(f, m, iv.getTitle() + eTcs() + "Display",  false, 100);
        // Phrase source keyed by this class; most labels and tips below pass through it, while a
        // few controls pass null instead.
        MoiFrases frases = new MoiFrases(getClass());
        setSubTitle(iv, frases, "Display");
        this.iv = iv;
        // The watched object is the io1 argument; the palette checks below use iv.imageobj
        // instead.
        io = io1;

        // The display update count field exists only when okObscureEPIX allows it; otherwise
        // ni_dispcnt stays null, and both the Stats layout and updateStatus check for null before
        // using it.
        if (XXAP.okObscureEPIX()) {
            ni_dispcnt = new MuiNumInput     (this, frases, "Display Update Count",
                                                   new RefIntVar    (0), new MoiStrLong    (10), MuiStyle.intWidth,  
                                                   43           );
        }

        // dox_yignore and gon_yignore both start from iv.parms.yignore, but getMuiInput reads
        // yignore back only from gon_yignore, and only gon_yignore is placed on the Display card.
        dox_yignore = new MuiDoxInput    (this, new RefIntVar    (iv.parms.yignore                         ),          -1, true, 0            );
                                                                                                                                                                                             dox_yignore.addItem        (frases,    "Ignore No Lines",  0, true); 
                                                                                                                                                                                             dox_yignore.addItem        (frases,   "Ignore Odd Lines", 22, true); 
                                                                                                                                                                                             dox_yignore.addItem        (frases,  "Ignore Even Lines", 21, true); 

                                                                                                                                                                                             dox_yignore.setTip         (frases,"The Ignore Even Lines or Ignore Odd Lines avoids displaying the even or odd lines of the image; "
                                                                                                                                                                                                                               +"avoiding the display of interlace artifacts, from interlaced cameras viewing moving objects.");
        // Toggle-group form of the line-skip choice with items 22 and 21; whichever value it holds
        // becomes iv.parms.yignore, and a change reconfigures the canvas display mode in
        // muiAction.
        gon_yignore = new MuiGOnInput    (this, new RefIntVar    (iv.parms.yignore                         ),                                        true, 131072            );
                                                                                                                                                                                             gon_yignore.addItem        (frases,   "Ignore Odd Lines", 22, 255, true);
                                                                                                                                                                                             gon_yignore.addItem        (frases,  "Ignore Even Lines", 21, 255, true); 

                                                                                                                                                                                             gon_yignore.setTip         (frases,"The Ignore Even Lines or Ignore Odd Lines avoids displaying the even or odd lines of the image; "
                                                                                                                                                                                                                               +"avoiding the display of interlace artifacts, from interlaced cameras viewing moving objects.");
        // Window sizing choices; the item values are the codes stored in iv.parms.windowSizing,
        // and getMuiInput also copies any choice other than SIZE_FULLSCREEN into windowSizing0.
        dox_windowsize = new MuiDoxInput    (this, new RefIntVar    (iv.parms.windowSizing                  ),          -1, true, 131072            );
                                                                                                                                                                                             dox_windowsize.addItem     (frases,                    "Size Window: Default",   0, true);
                                                                                                                                                                                             dox_windowsize.addItem     (frases,                     "Size Window: Cascade",  99, true);
                                                                                                                                                                                             dox_windowsize.addItem     (frases,                  "Size Window: Full Window", 102, true);
                                                                                                                                                                                             dox_windowsize.addItem     (frases,                     "Size Window: Fill Window",  70, true);
                                                                                                                                                                                             dox_windowsize.addItem     (frases,                    "Size Window: Fill Screen",  83, true);
                                                                                                                                                                                             dox_windowsize.addItem     (frases,                    "Size Window: Full Screen", 115, true);

                                                                                                                                                                                             dox_windowsize.setTip      (frases,   "The image viewer window is set to a default size and position which is dependent in part on whether "
                                                                                                                                                                                                                                                              +"the image viewer window supports image capture and how many such image viewer windows are to be created.", 0);

                                                                                                                                                                                             dox_windowsize.setTip      (frases,   "The image viewer window is set to a default size with multiple windows cascading on a diagonal.", 99);

                                                                                                                                                                                             dox_windowsize.setTip      (frases,   "The image viewer window is set to the full display area.", 102);

                                                                                                                                                                                             dox_windowsize.setTip      (frases,   "The image viewer window is sized to fill, but not obscure, the Main Window.", 70);

                                                                                                                                                                                             dox_windowsize.setTip      (frases,   "The image viewer window is set to the full graphic display (S/VGA) screen, "
                                                                                                                                                                                                                                                              +"overriding any \'Screen Area Bounds\'.", 83);

                                                                                                                                                                                             dox_windowsize.setTip      (frases,   "The image viewer window is set to the full graphic display (S/VGA) screen, "
                                                                                                                                                                                                                                                              +"with little or no window borders.", 115);
        // Attach or detach choice for the shortcuts panel; muiAction applies a change by removing
        // the panel and re-adding it in the new style.
        dox_shortcuts = new MuiDoxInput    (this, new RefIntVar    (iv.parms.shortcutsStyle                  ),          -1, true, 
                                                                                                                       131072            );
                                                                                                                                                                                             dox_shortcuts.addItem      (frases,                    "Shortcuts: Attached",  97, true); 
                                                                                                                                                                                             dox_shortcuts.addItem      (frases,                    "Shortcuts: Detached", 100, true); 
                                                                                                                                                                                             
                                                                                                                                                                                             dox_shortcuts.setTip       (frases,   "The View - Shortcuts, if any "
                                                                                                                                                                                                                                                              +"is associated with this image, when activated, "
                                                                                                                                                                                                                                                              +"are attached to and part of the image viewer window, "
                                                                                                                                                                                                                                                              +"or are detached into its own window."
                                                                                                                                                                                                                                                              );
        // Same attach or detach choice for the adjustments panel, with a tip built from the
        // viewer's adjustmentsDialogTitle(); it is laid out only when iv.hasAdjustments() is true.
        dox_adjustments = new MuiDoxInput  (this, new RefIntVar    (iv.parms.adjustmentsStyle                ),          -1, true, 
                                                                                                                       131072            );
                                                                                                                                                                                             dox_adjustments.addItem    (frases,        "Adjustments: Attached",  97, true); 
                                                                                                                                                                                             dox_adjustments.addItem    (frases,        "Adjustments: Detached", 100, true); 

                                                                                                                                                                                             dox_adjustments.setTip     (frases,   "The " 
                                                                                                                                                                                                                               +iv.adjustmentsDialogTitle()
                                                                                                                                                                                                                               +", if one associated with this image, "
                                                                                                                                                                                                                               +"when activated, "
                                                                                                                                                                                                                               +"are attached to and part of the image viewer window, "
                                                                                                                                                                                                                               +"or are detached into its own window."
                                                                                                                                                                                                                               );
        // Seeded with only the STATUS_ALL bits of statusFormat; its items carry single-bit values
        // from 1 to 2048, so with only Image Size and Zoom Ratio set the value is 8 + 16 = 24.
        gon_statusbar = new MuiGOnInput    (this, new RefIntVar    (iv.parms.statusFormat & ImageViewer1Parms.STATUS_ALL       ),                                        true, 131072            );
                                                                                                                                                                                             gon_statusbar.addItem        (frases,    "Status Bar: Cursor Coordinates",  "Cursor Coordinates", 1, 1, true); 
                                                                                                                                                                                             gon_statusbar.addItem        (frases,    "Status Bar: Buffer Coordinate",  "Buffer Coordinate", 2, 2, true); 
        gon_statusbar.addItem    (frases,    "Status Bar: Image Size",  "Image Size", 8, 8, true); 

        gon_statusbar.addItem    (frases,    "Status Bar: Zoom Ratio",  "Zoom Ratio", 16, 16, true); 

        gon_statusbar.addItem       (frases,    "Status Bar: Flip & Mirror",  "Flip & Mirror", 1024, 1024, true); 

        gon_statusbar.addItem       (frases,    "Status Bar: Date & Time Stamp",  "Date & Time Stamp", 2048, 2048, true); 

        gon_statusbar.addItem       (frases,    "Status Bar: Pan&Scroll Position",  "Pan&Scroll Position", 32, 32, true); 

        gon_statusbar.addItem       (frases,    "Status Bar: Resize Ratio",  "Resize Ratio", 64, 64, true); 

        gon_statusbar.addItem       (frases,    "Status Bar: Palette Usage",  "Palette Usage", 128, 128, true); 

        gon_statusbar.addItem       (frases,    "Status Bar: Pixel at Cursor",  "Pixel at Cursor", 512, 512, true); 

        gon_statusbar.addItem       (frases,    "Status Bar: User Defined",  "User Defined", 256, 256, true); 

        // Tips are keyed by the same bit values as the items they describe, so a new item needs a
        // tip with the matching value.
        gon_statusbar.setTip        (frases,    "Show current cursor coordinates in the status bar.", 1, 1);
        gon_statusbar.setTip        (frases,    "Show current buffer coordinate in the status bar.", 2, 2);

        gon_statusbar.setTip        (frases,    "Show current image dimensions in the status bar.", 8, 8);

        gon_statusbar.setTip        (frases,    "Show current image flip & mirror in the status bar.", 1024, 1024);

        gon_statusbar.setTip        (frases,    "Show current image zoom ratio in the status bar.", 16, 16);

        gon_statusbar.setTip        (frases,    "Show current image pan & scroll position in the status bar.", 32, 32);

        gon_statusbar.setTip        (frases,    "Show current image resize ratio in the status bar.", 64, 64);

        gon_statusbar.setTip        (frases,    "Show current image date and time stamp in the status bar.", 2048, 2048);

        gon_statusbar.setTip        (frases,    "Show current palette usage in the status bar.", 128, 128);

        gon_statusbar.setTip        (frases,    "Show current pixel value at the current cursor coordinates.", 512, 512);

        gon_statusbar.setTip        (frases,    "Show the user defined text in the status bar.", 256, 256);

        // Second half of the status format, seeded with statusFormat & STATUS_ALL2; no items are
        // added to it here, yet getMuiInput still ORs its value into statusFormat and
        // setStatusFormat refreshes it.
        gon_statusbar2= new MuiGOnInput   (this, new RefIntVar    (iv.parms.statusFormat & ImageViewer1Parms.STATUS_ALL2       ),                                        true, 131072            );
        txt_statusbaruser = new MuiTextInput(this, frases, "Status Bar: User Defined Text",
                                                   new RefStringVar (iv.parms.statusUser                       ), MuiStyle.intWidth,      true, 0 );
        // Status bar scroll rate, held by a frequency constraint to 0.0 through 100.0 and stepped
        // by 1.0; muiAction forwards a change to the status canvas through setRate.
        ni_statusbarrate  = new MuiNumInput(this, frases, "Status Bar: Scroll Rate",  
                                                   null,        new RefDblVar    (iv.parms.statusRate), new MoiConstraintDblFreq(0.0, 100.0), 
                                                   new MoiStrDblFreq (102, 1, MuiStyle.intWidth, 131168, 
                                                                                                                                                           131072, 131072),
                                                   new MoiIncDecDbl   (1.0),                   MuiStyle.intWidth,                     4259840         );

        // Palette bit-depth choice; the first item's wording depends on XXAP.getCompiledVersion()
        // being at most 22, while its value is 0 in both cases.
        dox_lutpremode = new MuiDoxInput    (this, new RefIntVar   (iv.parms.lutpremode                                 ),    -1,       true,       0            );
                                                                                                                                                                                             dox_lutpremode.addItem      (frases, ((XXAP.getCompiledVersion() <= 22)?
                                                                                                                                                                                                                                          "Apply Palette at S/VGA's Bit Depth":"Apply Palette at Display's Bit Depth"),
                                                                                                                                                                               0       , 
                                                                                                                                                                                         true                                                                                     );
                                                                                                                                                                                             dox_lutpremode.addItem      (frases, "Apply Palette at Image's Bit Depth",
                                                                                                                                                                               2     , 
                                                                                                                                                                                         true                                                                                     );
                                                                                                                                                                                             dox_lutpremode.addItem      (frases, "Apply Palette at - Auto Select",
                                                                                                                                                                               4      , 
                                                                                                                                                                                         true                                                                                     );
                                                                                                                                                                                             dox_lutpremode.setTip        (frases, "For pixel values larger than the 8 bits, whether to apply "
                                                                                                                                                                                                                            +"the palette before or after conversion to 8 bits.  The former is quicker, "
                                                                                                                                                                                                                            +"the latter better for viewing the full dynamic range."
                                                                                                                                                                                                                            );

        // Resize mode choices; setDisable enables the aspect and interpolation controls only for
        // modes other than RESIZE_NONE, RESIZE_DECIREPLI and RESIZE_REPLICATE.
        dox_resizemode = new MuiDoxInput    (this, new RefIntVar   (iv.parms.resizemode                                 ),    -1,       true,        0              );
                                                                                                                                                                                             dox_resizemode.addItem      (frases,                    "Resize: None (Image Pixel = Display Pixel)", 49  , true);
                                                                                                                                                                                             dox_resizemode.addItem      (frases,                    "Resize: Pixel Replication/Decimation", 115 , true);
                                                                                                                                                                                             dox_resizemode.addItem      (frases,                    "Resize: To Window & Aspect Ratio", 97, true);


                                                                                                                                                                                                 dox_resizemode.setTip       (frases,   "The most efficient option, and avoids any possible resizing artifacts.  But "
                                                                                                                                                                                                                                                                              +"unless the image aspect ratio is 1-1 (matching the display), the displayed image will "
                                                                                                                                                                                                                                                                              +"be stretched or compressed.",
                                                                                                                                                                                                                                                                  49);

                                                                                                                                                                                                 dox_resizemode.setTip       (frases,   "Almost as efficient as Resize: None, and avoids any possible resizing artifacts "
                                                                                                                                                                                                                                                                              +"while still adjusting the size of the displayed image to the window. But "
                                                                                                                                                                                                                                                                              +"unless the image aspect ratio is 1-1 (matching the display), the displayed image will "
                                                                                                                                                                                                                                                                              +"be stretched or compressed.",
                                                                                                                                                                                                                                                                  115);

                                                                                                                                                                                                 dox_resizemode.setTip       (frases,   "Resizes image to window\'s size, and also adjusting for the specified aspect ratio.",
                                                                                                                                                                                                                                                                  97);

        dox_resizealg = new MuiDoxInput    (this, new RefIntVar   (iv.parms.resizealg                                 ),    -1,       true,        0               );
                                                                                                                                                                                             dox_resizealg.addItem      (frases,                    "Use Nearest Neighbor Interpolation", 110, true);
                                                                                                                                                                                             dox_resizealg.addItem      (frases,                    "Use Near Neighbor Deflicker Interpolation", 111, true);
                                                                                                                                                                                             dox_resizealg.addItem      (frases,                    "Use Bilinear Interpolation", 98, true);
                                                    // The combined interpolation item is offered only in
                                                    // the isPuttFitStyle configuration.
                                                    if (XXAP.isPuttFitStyle()) {
                                                                                                                                                                                             dox_resizealg.addItem      (frases,"Use Nearest & Bilinear Interpolation", 28258, true);
                                                    }
                                                    // fixVar is called after the optional item so it
                                                    // sees the complete item list.
                                                    dox_resizealg.fixVar();

        // Default aspect ratio field with no constraint or step; setDisable passes false to its
        // setActive in every case, and updateResolution replaces its value with the image's own
        // aspect ratio, or 1.0 when that is 0.0.
        ni_aspectdflt = new MuiNumInput     (this, frases,
                                                                                                                     "Default",      "Default Aspect Ratio",         new RefDblVar    (iv.parms.resizeAspectDflt), 
                                                                                                                                                  null, 
                                                                                                                     new MoiStrDbl (102, 2, MuiStyle.intWidth),
                                                                                                                                  null,    MuiStyle.intWidth,
                                                                                                                           false, 11                                                           );
        // Alternate aspect ratio, held to 0.01 through 100.0 and stepped by 0.1; dox_aspectslct
        // picks value 0 for the default ratio or 1 for this one.
        ni_aspectspec   = new MuiNumInput   (this, frases,
                                                                                                                     "Alternate",    "Alternate Aspect Ratio",       new RefDblVar    (iv.parms.resizeAspectSpec),                                                            
                                                                                                                                                  new MoiConstraintDbl(0.01,100.0),                   
                                                                                                                     new MoiStrDbl (102, 2, MuiStyle.intWidth),
                                                                                                                     new MoiIncDecDbl   (0.1),   MuiStyle.intWidth,                     
                                                                                                                                 4259840                         );
        dox_aspectslct  = new MuiDoxInput  (this, new RefIntVar (iv.parms.resizeAspectSlct),      -1,      true,         18432                                                                    );
                                                                                                                                             dox_aspectslct.addItem(frases, "Use", "Use: Default Aspect Ratio", 0, true);
                                                                                                                                             dox_aspectslct.addItem(frases, "Use", "Use: Alternate Aspect Ratio", 1, true);
        // Runs getApiNChoices()+1 times: indices below the count build one preference selector
        // each, and the final index builds gon_apimode. With 3 choices, i = 0, 1, 2 fill
        // dox_apimodes and i = 3 builds the in-use column.
        for (int i = 0; i < XXAP.getApiNChoices()+1; i++) {
        if (i < XXAP.getApiNChoices()) {
            // The fourth argument is true for every preference column except the last, where i
            // equals count-1.
            dox_apimodes[i] = new MuiDoxInput    (this, new RefIntVar    (iv.parms.apimodes[i]),            -1, i < XXAP.getApiNChoices()-1, 
                                                                                                                                      0                  );
        } else {
            // The in-use column starts from the API the canvas reports as drawn, not from any
            // stored preference.
            gon_apimode= new MuiGOnInput      (this, new RefIntVar   (iv.canvas.getApiDrawn()),         false, 
                                                                                                                                      0            );
        }
            
        // Walks the whole API enumeration again for every column, from index 0 until enumApiDope
        // returns null, so all columns list the APIs in the same order.
        int j = 0;
        Object [] api_dope;
        while ((api_dope = XXAP.enumApiDope(j)) != null) {
            // Each entry is an Object array read by position: name, capability id, display text,
            // shown flag and usable flag; a differently shaped entry fails at these casts with
            // ClassCastException.
            String dox_api_name      = (String )  api_dope[0];
            Integer dox_api_capid    = (Integer)  api_dope[1];
            String dox_api_display   = (String)   api_dope[2];
            Boolean dox_api_dsplayed = (Boolean)  api_dope[3];
            Boolean dox_api_usable   = (Boolean)  api_dope[4];
            // Entries whose shown flag is false are skipped in every column, while j still
            // advances to the next entry.
            if (dox_api_dsplayed.booleanValue()) {
            if (i < XXAP.getApiNChoices()) {
            // Column 0 labels each item with the name plus a "?" suffix and no second text; later
            // columns use an empty label and a second text of name, "?", and the column number
            // i+1. The usable flag is passed as the item's last argument.
            dox_apimodes[i].addItem(frases,  ((i == 0) ? (dox_api_name + "?") : ""), ((i == 0) ? null : (dox_api_name + "?" + (i+1))), dox_api_capid.intValue(), dox_api_usable.booleanValue());
            } else {                   // gon_apimode
            // The in-use column adds every shown API with the flag true, whatever its usable flag
            // says.
            gon_apimode    .addItem(frases, "",              dox_api_name,                                 dox_api_capid.intValue(), -1, true);
            }
            }
            j++;
        }
        }

        // Direct X options bound to apiDDchromakey and apiDDwaitVB; they reach the canvas through
        // setDisplayAPI only when it is an ImageViewerWinCanvas, and they appear on the R&D card,
        // which exists only with the device field.
        on_apiDDchromakey= new MuiOnInput   (this, new RefIntVar(iv.parms.apiDDchromakey), -1, 1, null, "Direct X Chroma Key", true, true, 0);
        on_apiDDwaitVB= new MuiOnInput   (this, new RefIntVar(iv.parms.apiDDwaitVB), -1, 1, null, "Direct X Wait VB", true, true, 0);

        // Dual-buffer mode list with values 0, 1 and 2; getMuiInput copies it into apiDDdualbuf
        // and muiAction passes that to setDisplayAPI on an ImageViewerWinCanvas.
        lst_apiDDdualbuf = new MuiListInput(this, new RefIntVar (iv.parms.apiDDdualbuf), null, "Direct X Overlay", MuiStyle.intWidth, true, 0);
                                                                                                                                             lst_apiDDdualbuf.addItem(null, "Dual Buffering", 0);
                                                                                                                                             lst_apiDDdualbuf.addItem(null,  "Buffer 0 Only", 1);
                                                                                                                                             lst_apiDDdualbuf.addItem(null,  "Buffer 1 Only", 2);
        // The canvas's display area may be null, in which case both display pixel fields start at
        // 0 until setDisplaySize updates them.
        Jpxywindow aoi = iv.canvas.getVgaAoi();

        ni_dispx          = new MuiNumInput (this, frases, "Display Pixels, X", 
                                                               new RefIntVar    ((aoi != null)?(aoi.xdim()):(0)), new MoiStrLong    (10), MuiStyle.intWidth,
                                                               35);
        ni_dispy          = new MuiNumInput (this, frases, "Display Pixels, Y", 
                                                               new RefIntVar    ((aoi != null)?(aoi.ydim()):(0)), new MoiStrLong    (10), MuiStyle.intWidth, 
                                                               35);

        // Palette selection for viewing; both this and the load/save selector use 0 for the
        // image's palette, 112 for the viewer's and 110 for no palette.
        dox_lutmode = new MuiDoxInput  (this, new RefIntVar (iv.parms.lutmode      ),      -1,     true,                   0                   );
                                                                                                                                             dox_lutmode.addItem      (frases,     "View with Image\'s Palette",
                                                                                                                                                                                                                0 , 
                                                                                                                                                                              true);
                                                                                                                                             dox_lutmode.addItem      (frases,     "View with Viewer\'s Palette", 
                                                                                                                                                                                                                112   , 
                                                                                                                                                                                         true);
                                                                                                                                             dox_lutmode.addItem      (frases,     "View without Palette",     
                                                                                                                                                                                                                110  , 
                                                                                                                                                                                         true);
        dox_lutiomode= new MuiDoxInput  (this, new RefIntVar (iv.parms.lutiomode   ),      -1,     true,                   0                   );
                                                                                                                                             dox_lutiomode.addItem(frases,     "Load/Save with Image\'s Palette",
                                                                                                                                                                                                                0     ,
                                                                                                                                              true);
                                                                                                                                             dox_lutiomode.addItem(frases,     "Load/Save with Viewer\'s Palette", 
                                                                                                                                                                                                                112   , 
                                                                                                                                                                                         true);
                                                                                                                                             dox_lutiomode.addItem(frases,     "Load/Save without Palette",     
                                                                                                                                                                                                                110  , 
                                                                                                                                                                                         true);
                                                                                                                                             
                                                                                                                                             
        // Without a palette on the image, the image-palette item 0 is disabled in both selectors;
        // with one, only the no-palette item 110 of the load/save selector is disabled.
        // updateResolution repeats this logic, so the two copies must be changed together.
        if (!iv.imageobj.hasLut()) {
            dox_lutmode.setActive1  (false,     0);
            dox_lutiomode.setActive1(false,     0);
        } else {                                                                                                                                     
           dox_lutiomode.setActive1(false,     110 );
        }                                                                                                                                                      
        // When pixies is not 1 the load/save selector is also passed false through setActive, the
        // same call setDisable uses on whole controls.
        if (iv.imdata.pixies != 1 ) {
           dox_lutiomode.setActive(false,     0);
        }
        // Rate computation method with values 99, 100 and 97; it has no dedicated branch in
        // muiAction, and getMuiInput copies it into statsratemode.
        lst_ratemodes    = new MuiListInput (this, new RefIntVar (    iv.parms.statsratemode   ),    frases, "Rate - Compute", MuiStyle.intWidth, true,                         32      );

                                                                                                                                             lst_ratemodes.addItem  (frases, "from Count",          99);
                                                                                                                                             lst_ratemodes.addItem  (frases, "from Timestamps",     100);
                                                                                                                                             lst_ratemodes.addItem  (frases, "Auto Select",         97);
                                                                                                                                             lst_ratemodes.fixVar();
        // Zoom on or off; getMuiInput does not read it, the zoom branch of muiAction does, and
        // setDisable uses the stored value to gate the other zoom controls.
        bon_zoomonoff               = new MuiOnBtnInput  (this, new RefIntVar (iv.parms.zoomonoff),                 -1,     1, frases,   "Zoom On", true,
                                                                                                                                                                                     true,                      48);
        // Zoom ratio held between 1.0 and half of the smaller image dimension, stepped by 1.0; for
        // a 640 by 480 image the limit is min(320, 240) = 240. updateResolution can raise this
        // upper bound but never lowers it.
        ni_zoomratio              = new MuiNumInput     (this, frases,   "Zoom Ratio",     null,  new RefDblVar    (iv.parms.zoomratio),       
                                                                                                             new MoiConstraintDbl(1.0, Math.min((iv.imdim.sex/2), (iv.imdim.sey/2))),
                                                                                                               new MoiStrDbl     (102, 1, 
                                                                                                                               MuiStyle.intWidth),               
                                                                                                             new MoiIncDecDbl  (1.0),
                                                                                                                               MuiStyle.intWidth,
                                                                                                                     4259840         );
        // The preset selector's value is the ratio times 1000 cast to int, so zoomratio 4.0 gives
        // 4000 and selects "x4".
        dox_zoomratio              = new MuiDoxInput    (this, new RefIntVar    ((int)(iv.parms.zoomratio * 1000)),
                                                                                                                                          -1,     true,                     147456          );
                                                                                                                                          // Adds one item per zoomratios entry, labeled "x"
                                                                                                                                          // plus the ratio, with values 1000, 2000, 3000,
                                                                                                                                          // 4000, 8000 and 16000.
                                                                                                                                          for (int i = 0; i < this.zoomratios.length; i++) 
                                                                                                                                          dox_zoomratio.addItem(frases, ("x" + zoomratios[i]),
                                                                                                                                              ("Zoom Ratio x" + zoomratios[i]), 
                                                                                                                                                                                     zoomratios[i] * 1000,  true);
        // Enables mouse-click zooming; setDisable makes it active only while zoom is on, and
        // dox_zoombutton only while both zoom and this are on.
        bon_zoomclick               = new MuiOnBtnInput  (this, new RefIntVar (iv.parms.zoomclick), -1,   1, null, "Zoom Interact", MuiStyle.intWidth, true, 
                                                                                                                                                                                     true,
                                                                                                                                                                32816);
        // Pan direction stored as -1 or 1 in panmode; the zoom branch of muiAction copies it and
        // passes it to setPanScrollMode.
        dox_panmode                 = new MuiDoxInput  (this, new RefIntVar    (iv.parms.panmode),
                                                                                                                                         -1,     true, 0    );
                                                                                                                                          dox_panmode.addItem      (frases,   "Drag Image under Viewer",      -1,  true);
                                                                                                                                          dox_panmode.addItem      (frases,     "Drag Viewer over Image",     1, true);

        // Mouse button for click zoom, 1 or 3; muiAction passes it to setZoom only when zoom and
        // click zoom are both on, and passes 0 otherwise.
        dox_zoombutton              = new MuiDoxInput  (this, new RefIntVar    (iv.parms.zoombutton),
                                                                                                                                          -1,     true, 131072                   );
                                                                                                                                           dox_zoombutton.addItem      (frases, "Interact w. Left Mouse Button",  1, true);
                                                                                                                                           dox_zoombutton.addItem      (frases, "Interact w. Right Mouse Button", 3, true);

        bon_zoomonoff.setTip         (frases, "Enable or disabling zoom, i.e. image magnification.");
        ni_zoomratio .setTip         (frases, "The magnification applied when zoom is on. A magnification of 1.0 is equivalent to zoom off.");
        bon_zoomclick.setTip         (frases, "If enabled, mouse clicks can be used to zoom-in and zoom-out, increasing and decreasing magnification.");

        dox_zoombutton.setTip        (frases, "A single mouse click zooms-in (increases magnification) by a factor of 2, "
                                                                                                                                                               +"a double mouse click zooms-out (decreases magnification) by a factor of 2, and "
                                                                                                                                                               +"a triple mouse click zooms out, disabling magnification.",        1);
        dox_zoombutton.setTip        (frases, "A double mouse click zooms-in (increases magnification) by a factor of 2, "
                                                                                                                                                               +"a triple mouse click zooms-out (decreases magnification) by a factor of 2, and "
                                                                                                                                                               +"a quadruple mouse click zooms out, disabling magnification.",      3);
                                                    
            // Flip selector bound to the low byte of orient; fixVar runs after all four items are
            // in place.
            dox_flip            =  new MuiDoxInput  (this, new RefIntVar (iv.parms.orient & 0xFF),            -1,     true, 0                                         );
                                                                                                                                             dox_flip.addItem      (frases, "Image Flip: Top => Top",    117  ,  true);
                                                                                                                                             dox_flip.addItem      (frases, "Image Flip: Top => Bottom", 100  ,  true);
                                                                                                                                             dox_flip.addItem      (frases, "Image Flip: Top => Left Side",108 , true);
                                                                                                                                             dox_flip.addItem      (frases, "Image Flip: Top => Right Side", 114,  true);
                                                                                                                                             dox_flip.fixVar();

                                                    dox_flip.setTip (frases, "Image flip: Top => Top.",      117);
                                                    dox_flip.setTip (frases, "Image flip: Top => Bottom.",   100);
                                                    dox_flip.setTip (frases, "Image flip: Top => Left Side.",  108 );
                                                    dox_flip.setTip (frases, "Image flip: Top => Right Side.", 114);
            // Mirror selector bound to orient & 0xFF00; the mirrored value 27904 equals 109 * 256
            // with an empty low byte, so ORing it with any flip value keeps both parts separable.
            dox_mirror =   new MuiDoxInput  (this, new RefIntVar (iv.parms.orient & 0xFF00),            -1,     true, 0                                         );
                                                                                                                                             dox_mirror.addItem      (frases, "Image Mirror: Normal",  0,  true);
                                                                                                                                             dox_mirror.addItem      (frases, "Image Mirror: Mirrored", 27904,  true);
            dox_mirror.setTip (frases, "Image Mirror: Normal",  0);
            dox_mirror.setTip (frases, "Image Mirror: Mirrored", 27904);

        // Thread count choice for rendering; muiAction forces it back to 1 while lite mode is
        // active.
        lst_apiNthread = new PickThreadPanel (this,  new RefIntVar (iv.parms.apiNthread),    frases, "Render with", "Render w. Threads",           MuiStyle.intWidth/2, true, 0,         7);
        lst_apiNthread.fixVar();
        // getThrdDrawn packs two counts: the bits above the low byte and the low byte itself. For
        // 0x0304 (772) the text is "3,4"; for 4 the upper part is 0 and the text is just "4".
        int thrd = iv.canvas.getThrdDrawn();
        String thrd_str = ((thrd >> 8 != 0)?((thrd >> 8) + ","):"") + (thrd&0xFF);
        // Built with a null inputee and phrase source, unlike the editable controls;
        // setApiModeUsed replaces its text when the canvas reports new values.
        txt_apithrds   = new MuiTextInput   (null,               null,   "Threads Used",     new RefStringVar (thrd_str), MuiStyle.intWidth, false, 3              );

        /* Goodbye Button
         */
                                                    if (XXAP.guiExplicitCloseButton()) {
        // The close button exists only when guiExplicitCloseButton is set; muiAction disposes the
        // dialog on its action 256.
        btn_std        = new MuiStdBtn      (this, 256, 64);
                                                    }
                                                    // Device names, and through them the R&D card, are
                                                    // built only when okObscureRD allows it.
                                                    if (XXAP.okObscureRD()) {
        String devices_string = "";
        Jpximage image = null;
        // The view image comes from the canvas and is released with destruct in the finally block,
        // so it is freed even if getDevnameChain throws; a null image leaves the device text
        // empty.
        try {
          image = iv.canvas.getViewImage();
          if (image != null) {
              devices_string = Jpximage.getDevnameChain(image);
          }
        } finally {
          if (image != null) {
          image.destruct();
          }
        }
        txt_devname = new MuiTextInput   (null,                    null,   "Device(s)",     new RefStringVar (devices_string), MuiStyle.intWidth, false, 3              );
                                                    }    
        /* Update RefVars corresponding to input fields,
         *  then set disables based on them
         */
        getMuiInput();
        // getMuiInput has just copied every control's seeded value into iv.parms; setDisable reads
        // those parms, so the initial enabled states match the zoom and resize settings the
        // controls show.
        setDisable();          // call here to be able to set disables based on zoom (on or off)
      
        /* Setup Display Tab's Panels
         */

        this.box_stats  = new MuiBoxN(frases, "Stats",       new GridBagLayout());
                                                                                                                                            // The display update count goes to column 2, row 2
                                                                                                                                            // only when it was created.
                                                                                                                                            if (ni_dispcnt != null) {
        AwtX.gridBagAdd(    this.box_stats, 2, 2, 1, 1, GridBagConstraints.EAST, ni_dispcnt);
                                                                                                                                            }
        AwtX.gridBagAdd(    this.box_stats, 4, 0, 1, 1, GridBagConstraints.EAST, ni_dispx  );
        AwtX.gridBagAdd(    this.box_stats, 4, 1, 1, 1, GridBagConstraints.EAST, ni_dispy  );
        // The display rate, time base and time averaging controls are fields of the viewer, not of
        // this dialog; updateStatus writes the current rate into iv.ni_disprate.
        AwtX.gridBagAdd(    this.box_stats, 2, 0, 1, 1, GridBagConstraints.EAST, iv.ni_disprate);
        AwtX.gridBagAdd(    this.box_stats, 2, 1, 1, 1, GridBagConstraints.EAST, iv.ni_timebase);
        AwtX.gridBagAdd(    this.box_stats, 2, 2, 1, 1, GridBagConstraints.EAST, lst_ratemodes, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(    this.box_stats, 4, 2, 1, 1, GridBagConstraints.EAST, iv.on_timeave, MuiStyle.getScaledVerticalInsets(50));
        // Spacer label in column 3 between the two columns of statistics.
        AwtX.gridBagAdd(    this.box_stats, 3, 1, 1, 1, GridBagConstraints.EAST, new Label("   "));
                                                      // box_rd stays null unless the device field was
                                                      // created, and the R&D card is added later only when
                                                      // box_rd is set.
                                                      if (txt_devname != null) {
        this.box_rd     = new MuiBoxN     (frases, "R&D",        new GridBagLayout());
        AwtX.gridBagAdd(this.box_rd, 0, -1, 1, 1, GridBagConstraints.WEST,  on_apiDDchromakey);
        AwtX.gridBagAdd(this.box_rd, 0, -1, 1, 1, GridBagConstraints.WEST,  on_apiDDwaitVB);
        AwtX.gridBagAdd(this.box_rd, 1, -1, 1, 1, GridBagConstraints.EAST,  txt_devname);
                                                      }

        // Window sizing spans five rows in column 0; shortcuts and, when the viewer has
        // adjustments, the adjustments selector stack in column 2.
        this.box_window   = new MuiBoxN(frases, "Windows",   new GridBagLayout());
                                                                                                                                            AwtX.gridBagAdd(    this.box_window, 0, 0, 1, 5, GridBagConstraints.WEST, dox_windowsize);
                                                                                                                                            AwtX.gridBagAdd(    this.box_window, 1, 0, 1, 1, GridBagConstraints.WEST, new Label("  "));
        AwtX.gridBagAdd(    this.box_window, 2, -1, 1, 2, GridBagConstraints.WEST, dox_shortcuts);
                                                    if (iv.hasAdjustments()) {
        AwtX.gridBagAdd(    this.box_window, 2, -1, 1, 1, GridBagConstraints.WEST, new Label(""));
        AwtX.gridBagAdd(    this.box_window, 2, -1, 1, 2, GridBagConstraints.WEST, dox_adjustments);
                                                    }
        // GridLayout(0, 2) places the status bits in two columns with as many rows as needed, so
        // the eleven items take six rows.
        gon_statusbar.setLayout(new GridLayout(0,2));
        // Aspect ratio panel: a title across two columns, the default and alternate fields below
        // it, and the Use selector beside them spanning both rows.
        MuiPanel pan_pixelar = new MuiPanel(new GridBagLayout());
                                                                                                                                            AwtX.gridBagAdd(    pan_pixelar, 0, 0, 2, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Pixel Aspect Ratio"));
                                                                                                                                            AwtX.gridBagAdd(    pan_pixelar, 0, 1, 2, 1, GridBagConstraints.EAST, ni_aspectdflt);
                                                                                                                                            AwtX.gridBagAdd(    pan_pixelar, 0, 2, 2, 1, GridBagConstraints.EAST, ni_aspectspec);
                                                                                                                                            AwtX.gridBagAdd(    pan_pixelar, 2, 1, 1, 2, GridBagConstraints.WEST, dox_aspectslct);
        // Display card: resize mode and the line-skip toggles side by side, then a spacer row,
        // then interpolation and the aspect panel.
        this.box_display = new MuiBoxN     (frases, "Display",       new GridBagLayout());
                                                                                                                                            AwtX.gridBagAdd(    this.box_display, 0, 0, 1, 3, GridBagConstraints.WEST,
                                                                                                                                                GridBagConstraints.VERTICAL,
                                                                                                                                                                                             dox_resizemode);
        AwtX.gridBagAdd(this.box_display, 1, 0, 1, 3, GridBagConstraints.EAST,        gon_yignore);
                                                                                                                                            AwtX.gridBagAdd(    this.box_display, 0, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
                                                                                                                                            AwtX.gridBagAdd(    this.box_display, 1, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
        AwtX.gridBagAdd(this.box_display, 0, -1, 1, 3, GridBagConstraints.WEST,         dox_resizealg);
        AwtX.gridBagAdd(this.box_display, 1, -1, 1, 3, GridBagConstraints.EAST,         pan_pixelar);
        // Palette card stacks the bit-depth, view and load/save palette selectors in one column.
        this.box_palette   = new MuiBoxN(frases, "Palette",     new GridBagLayout());
        AwtX.gridBagAdd(this.box_palette, 0, -1, 1, 2, GridBagConstraints.WEST,         dox_lutpremode);
        AwtX.gridBagAdd(this.box_palette, 0, -1, 1, 3, GridBagConstraints.WEST,         dox_lutmode, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(this.box_palette, 0, -1, 1, 3, GridBagConstraints.WEST,         dox_lutiomode, MuiStyle.getScaledVerticalInsets());

        // Holds the user text and scroll rate, shown under the status bits on the Status Bar card.
        this.pan_status    = new MuiPanel(new GridBagLayout());
                                                                                                                                            AwtX.gridBagAdd(  this.pan_status, 0,-1, 1, 1, GridBagConstraints.WEST,  txt_statusbaruser, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd (this.pan_status, 1,-1, 1, 1, GridBagConstraints.WEST,  ni_statusbarrate,  MuiStyle.getScaledVerticalInsets());
        this.box_api       = new MuiBoxN(frases, "Display API", new GridBagLayout());
      // Uses the same getApiNChoices()+1 count as the build loop: one labeled column per
      // preference plus the in-use column. Column 0 wraps the ordinal for i+1 in "Display " and "
      // Preference", later columns show just the ordinal, and the last reads "In Use".
      for (int i = 0; i < XXAP.getApiNChoices()+1; i++) {
        AwtX.gridBagAdd(    this.box_api, i, -1, 1, 1, GridBagConstraints.WEST,
                                                                                                             new MuiLabel    (frases, (i < XXAP.getApiNChoices())?(((i == 0)?"Display ":"") + 
                                                                                                                                              StringX.priorityOrdinal(i+1) + 
                                                                                                                                              ((i == 0)?" Preference":"")):
                                                                                                                              ("In Use"),
                                                                                                                                                       MuiStyle.largeLabelFont()));

          // Chooses by the array length, so the extra index places gon_apimode.
          if (i < this.dox_apimodes.length) {
        AwtX.gridBagAdd(    this.box_api, i, -1, 1, 1, GridBagConstraints.WEST, dox_apimodes[i]);

          } else {
        AwtX.gridBagAdd(    this.box_api, i, -1, 1, 1, GridBagConstraints.WEST, gon_apimode);
          }
       }
        // Thread choice and the threads-in-use text sit under the API columns.
        AwtX.gridBagAdd(    this.box_api, 0, -1, 1, 1, GridBagConstraints.WEST, lst_apiNthread, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(    this.box_api, 1, -1, 1, 1, GridBagConstraints.WEST, txt_apithrds, MuiStyle.getScaledVerticalInsets());

        this.box_zoom    = new MuiBoxN(frases, "Zoom/Pan/Scroll",     new GridBagLayout());
         // In the isXXAPStyle layout the on/off and click toggles share a row; otherwise only the
         // on/off toggle is placed, spanning both columns, and bon_zoomclick is not on the card.
         if (XXAP.isXXAPStyle()) {
        AwtX.gridBagAdd(    this.box_zoom, 0,-1, 1, 1, GridBagConstraints.EAST, bon_zoomonoff,  MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(    this.box_zoom, 1,-1, 1, 1, GridBagConstraints.EAST, bon_zoomclick, MuiStyle.getScaledVerticalInsets());
       } else {
        AwtX.gridBagAdd(    this.box_zoom, 0,-1, 2, 1, GridBagConstraints.EAST, bon_zoomonoff, MuiStyle.getScaledVerticalInsets());
       }
        AwtX.gridBagAdd(    this.box_zoom, 0,-1, 2, 1, GridBagConstraints.EAST, ni_zoomratio,         MuiStyle.getScaledVerticalInsets());
        // GridLayout(0, 3) puts the six presets into two rows of three.
        dox_zoomratio.    setLayout (new GridLayout(0, 3));
        AwtX.gridBagAdd(    this.box_zoom, 0,-1, 2, 1, GridBagConstraints.EAST, dox_zoomratio);

        // Pan position fields belong to the viewer; the zoom branch of muiAction reads them and
        // updateZoomPanScroll writes them.
        AwtX.gridBagAdd(    this.box_zoom, 0,-1, 2, 1, GridBagConstraints.EAST, iv.ni_panpos2x, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(    this.box_zoom, 0,-1, 2, 1, GridBagConstraints.EAST, iv.ni_panpos2y);
        AwtX.gridBagAdd(    this.box_zoom, 2, 1, 1, 1, GridBagConstraints.EAST, new Label("   "));
                                                                                                                                        AwtX.gridBagAdd(    this.box_zoom, 3, 1, 2, 2, GridBagConstraints.WEST, dox_zoombutton);
        AwtX.gridBagAdd(    this.box_zoom, 3, 3, 2, 2, GridBagConstraints.WEST, dox_panmode, MuiStyle.getScaledVerticalInsets());
                                                                                                                                          // Flip selector spans four rows, with the mirror
                                                                                                                                          // selector to its right beyond a spacer.
                                                                                                                                          this.box_orient  = new MuiBoxN(frases, "Flip & Mirror",  new GridBagLayout());
                                                                                                                                          AwtX.gridBagAdd(this.box_orient, 0, 0, 2, 4, GridBagConstraints.WEST, dox_flip);
                                                                                                                                          AwtX.gridBagAdd(this.box_orient, 1, 0, 1, 1, GridBagConstraints.WEST, new Label("   "));
                                                                                                                                          AwtX.gridBagAdd(this.box_orient, 2, 0, 1, 2, GridBagConstraints.WEST, dox_mirror);

        // Cards are added in tab order; the R&D card is appended last and only when box_rd exists.
        this.card      = new MuiCard       ();
        this.card.addCard    (frases,  "Display",       this.box_display);
        this.card.addCard    (frases,  "API",           this.box_api    );
        this.card.addCard    (frases,  "Palette",       this.box_palette);
        this.card.addCard    (frases,  "Window",        this.box_window );
        this.card.addCard    (frases,  "Zoom",          this.box_zoom   );
        this.card.addCard    (frases,  "Flip",          this.box_orient  );
        this.card.addCard    (frases,  "Status Bar",    new MuiBox1(frases,"Status Bar",
                                                            new MuiBorderPanel (null,   null,   this.gon_statusbar, null, this.pan_status)));
        this.card.addCard    (frases,  "Stats",         this.box_stats  );
                                                      if (this.box_rd != null) {            
        this.card.addCard    (frases,  "R&D",           this.box_rd);
                                                      }
        // The card deck fills the center and the close button's flow panel sits at the bottom.
        swingSetLayout     (new BorderLayout()                     );
        swingAdd("Center",    this.card      );
        swingAdd("South",     new MuiFlowPanel(btn_std));
    }

                           /**
                            * Re-syncs image-dependent controls when eventFromImageObj reports flag
                            * 0x40: repeats the constructor's palette enables, resets the default
                            * aspect, widens the zoom limit and re-evaluates each zoom preset.
                            */
                           private void updateResolution()
                           {
        if (!iv.imageobj.hasLut()) {
            this.dox_lutmode.setActive1(false, 0);
            this.dox_lutiomode.setActive1(false, 0);
        } else {
           this.dox_lutiomode.setActive1(false, 110);
        }

        if (iv.imdata.pixies != 1 ) {
           this.dox_lutiomode.setActive(false, 0);
        }
        // An aspect ratio of 0.0 is replaced by 1.0 before it is shown.
        double aspect1 = io.getImageAspectRatio();
        ni_aspectdflt.setVar(new RefDblVar    (aspect1 != 0.0 ? aspect1 : 1.0));

        Jpxywindow dim = io.getImdim();
        // The new maximum is the larger of the old maximum and half the smaller new dimension.
        // With an old maximum of 240 and a new 100 by 80 image, min(50, 40) = 40, so the maximum
        // stays 240.
        MoiConstraintDbl moicon2 = (MoiConstraintDbl )this.ni_zoomratio.getConstraints();
        ni_zoomratio.setConstraints(new MoiConstraintDbl(1.0, Math.max(moicon2.max, Math.min((dim.sex/2), (dim.sey/2)))));

                           // Each preset is enabled only when strictly below half the smaller
                           // dimension: for a 20 by 10 image the limit is 5, so x1 to x4 stay
                           // enabled and x8 and x16 are disabled. Unlike the numeric limit, this
                           // can both enable and disable presets.
                           for (int i = 0; i < this.zoomratios.length; i++) {
                             this.dox_zoomratio.setActive1((this.zoomratios[i] < Math.min((dim.sex/2), (dim.sey/2))), this.zoomratios[i] * 1000);
                           }
                           }
                            
                           /**
                            * Unregisters from the image object before the superclass disposes the
                            * window, so this registration no longer sends it events; the close
                            * button and eventFromImageObj both close the dialog through here.
                            */
                           @Override
                           public void         dispose()
                           {
        if (io != null) {
            io.removeVatcher(this);
        }
        super.dispose();
                           }
                           /**
                            * Derives enabled states from iv.parms rather than from the controls,
                            * so callers refresh parms first, as the constructor and the zoom
                            * toggle branch do.
                            */
                           private void setDisable() {
        // True for any resize mode other than the three listed constants; only then do the aspect
        // and interpolation controls matter.
        boolean resize_window = (iv.parms.resizemode != ImageViewer1Parms.RESIZE_NONE &&
                                 iv.parms.resizemode != ImageViewer1Parms.RESIZE_DECIREPLI &&
                                 iv.parms.resizemode != ImageViewer1Parms.RESIZE_REPLICATE);

        // The default aspect field always gets false; only the second argument, 3 or 0, follows
        // the resize mode.
        ni_aspectdflt  .setActive          (false,  resize_window ? 3 : 0                                );
        ni_aspectspec  .setActive          (resize_window, 0                                             );                
        dox_aspectslct .setActive          (resize_window, 0                                             );                
        dox_resizealg  .setActive          (resize_window, 0                                             );                
                                                                                                                                
        // Zoom controls follow zoomonoff; the button choice also needs zoomclick, so with zoom on
        // and click zoom off it stays disabled.
        dox_zoomratio  .setActive          (iv.parms.zoomonoff != 0, 0                                   );                
        ni_zoomratio   .setActive          (iv.parms.zoomonoff != 0, 0                                   );
        bon_zoomclick  .setActive          (iv.parms.zoomonoff != 0, 0                                   );                
        dox_zoombutton .setActive          (iv.parms.zoomonoff != 0 && iv.parms.zoomclick != 0, 0        );
                           }
                           /**
                            * Copies the current value of each bound control into iv.parms, then
                            * stores the result as image-specific parms. Zoom, pan, flip and mirror
                            * values are not read here; the matching branches of muiAction copy
                            * those themselves.
                            */
                           protected void    getMuiInput() {
        iv.parms.lutiomode       =  dox_lutiomode       .getTheVar()               .get();
        iv.parms.lutmode         =  dox_lutmode         .getTheVar()               .get();
        iv.parms.apiDDdualbuf    =  lst_apiDDdualbuf    .getTheVar()               .get();
        iv.parms.apiDDchromakey  =  on_apiDDchromakey   .getTheVar()               .get();
        iv.parms.apiDDwaitVB     =  on_apiDDwaitVB      .getTheVar()               .get();
        iv.parms.resizeAspectSlct=  dox_aspectslct      .getTheVar()               .get();
        iv.parms.resizealg       =  dox_resizealg       .getTheVar()               .get();
        iv.parms.resizemode      =  dox_resizemode      .getTheVar()               .get();
        iv.parms.lutpremode      =  dox_lutpremode      .getTheVar()               .get();
        iv.parms.yignore         =  gon_yignore         .getTheVar()               .get();

        iv.parms.shortcutsStyle  =  dox_shortcuts    .getTheVar()               .get();
        iv.parms.adjustmentsStyle  =  dox_adjustments.getTheVar()               .get();
        // statusFormat is rebuilt by ORing the two masked halves; 24 from the first control and 0
        // from the second gives 24.
        iv.parms.statusFormat    =  gon_statusbar       .getTheVar()               .get() | 
                                    gon_statusbar2      .getTheVar()               .get();

        iv.parms.statsratemode   = lst_ratemodes       .getTheVar()               .get();
        // Numeric and text controls hold RefDbl or RefString vars and are cast before get; the
        // other controls' vars are read directly as ints.
        iv.parms.resizeAspectDflt=                   ((RefDbl         )ni_aspectdflt.getTheVar() ).get();
        iv.parms.resizeAspectSpec=                   ((RefDbl         )ni_aspectspec.getTheVar() ).get();

        iv.parms.statusRate      =                   ((RefDbl         )ni_statusbarrate .getTheVar() ).get();
        iv.parms.statusUser      =                   ((RefString      )txt_statusbaruser.getTheVar() ).get();
        iv.parms.apiNthread      =    lst_apiNthread.getTheVar()               .get();

        iv.parms.windowSizing    =                            dox_windowsize.getTheVar().get();
                           // SIZE_FULLSCREEN is not copied into windowSizing0, which keeps the
                           // last non-fullscreen choice; updateWindowSizing applies the same rule.
                           if (iv.parms.windowSizing != ImageViewer1Parms.SIZE_FULLSCREEN) {
        iv.parms.windowSizing0   =                            iv.parms.windowSizing         ;  /* Full screen sizing is not kept as the fallback sizing
                                                                                                           */
        }

       // Copies each preference column into apimodes by index, using the same count the array was
       // sized with.
       for (int i = 0; i < XXAP.getApiNChoices(); i++) {
        iv.parms.apimodes   [i]  = dox_apimodes[i]     .getTheVar()               .get();
       }

                                         // Runs last so the stored image-specific parms include
                                         // every field updated above.
                                         ImageViewer0Parms.setImageSpecificParms (iv.imageobj, iv, iv.parms);
    }
                         /**
                          * Handles every control and the close button. Any MuiInput first has all
                          * values copied by getMuiInput; then the first branch matching vb applies
                          * the change and returns, and unmatched inputs fall through to
                          * resetupAndRepaint. Order matters: the preset zoom branch rewrites vb so
                          * the ratio branch after it also runs.
                          */
                         @Override
                         public void         muiAction		(Object 	    vb,                      Object action, Object dflts)
                         {
        // Action 256 from the close button disposes and returns; any other action from it
        // continues through the checks below.
        if (vb.equals(btn_std)) {
            if (action instanceof Integer) {
                switch (((Integer)action).intValue()) {
                    case 256:
                        dispose();
                        return;
                }
            }
        }
        // Refreshes parms before any branch reads them, so each branch sees the value just
        // entered.
        if (vb instanceof MuiInput) {
            getMuiInput();
        }
        // Lite mode allows one thread only: another choice is reverted in parms and in the
        // control, and the method returns without touching the canvas. Otherwise the count goes to
        // the canvas and putAPIThreads, and since no return follows, the later checks still run.
        if (vb.equals(lst_apiNthread)) {
           if (iv.parms.apiNthread != 1 && XxapIpr.isLiteMode(true)) {
               iv.parms.apiNthread = 1;
               lst_apiNthread.updateVar(iv.parms.apiNthread);
               return;
           }
           else {
              iv.canvas.setThreads(iv.parms.apiNthread);
              XXAP.putAPIThreads(iv.parms.apiNthread);
           }
        }
        
        // Rebuilds orient from both selectors, maps it for the canvas, and notifies through the
        // image object with flag 65536 and this dialog as source; eventFromImageViewer ignores
        // events whose source is this dialog.
        if (vb.equals(dox_flip) || vb.equals(dox_mirror)) {
            iv.parms.orient = dox_flip.getTheVar().get() | dox_mirror.getTheVar().get();
            iv.canvas.setOrient(ImageViewer1FlipDialog.mapOrientCodes(iv.parms.orient));
            io.notifyImageViewerUpdate(iv, new ImageObjEvent(this, 65536, 0,0,0,0,0.0,iv.parms.orient), 0);
            return;
        }
        // Aspect changes recompute enables and let the viewer reapply its aspect ratio and resize
        // mode.
        if (vb.equals(ni_aspectdflt) || vb.equals(ni_aspectspec) || vb.equals(dox_aspectslct)) {
            setDisable();
            iv.setAspectRatioAndResizeMode();
            return;
        }
        // Line-skip and resize changes set the canvas display mode from the refreshed parms, then
        // invalidate and lay out the viewer; the shortcuts panel, when present, refreshes its
        // state too.
        if (vb.equals(dox_yignore) || vb.equals(gon_yignore) || 
            vb.equals(dox_resizealg) || vb.equals(dox_resizemode)) {
            setDisable();
            iv.canvas.setDisplayMode(iv.parms.resizemode, iv.parms.resizealg, iv.parms.yignore);
            iv.invalidate();
            iv.doLayout  ();

            if (iv.pan_shortcuts != null) {
                iv.pan_shortcuts.updateState();
            }
            return;
        }
        // The style takes effect by removing the shortcuts and, only if the menu item showed them
        // as on, adding them back and restoring the visible state and check mark; the state is
        // captured before removeShortcuts runs.
        if (vb.equals(dox_shortcuts)) {
            boolean shortcuts = iv.cmi_shortcuts1.getState();
            iv.removeShortcuts();

            if (shortcuts) {
            iv.addShortcuts(0);
            iv.setShortcutsVisible(true);
            iv.cmi_shortcuts1.setState(true);
            }
            return;
        }
        // Status content changes rebuild the status message, but only when the viewer's status bar
        // is an ImageViewer1StatusCanvas.
        if (vb.equals(gon_statusbar) || 
                            vb.equals(gon_statusbar2) || 
                            vb.equals(txt_statusbaruser)) {
           MuiCanvas canvas = iv.pan_statusbar;
           if (canvas != null && canvas    instanceof ImageViewer1StatusCanvas) {
               ((ImageViewer1StatusCanvas) canvas).setMesg(((ImageViewer1StatusCanvas) canvas).makeMesg());
           }
           return;
        }

        // Rate changes reach the status canvas through setRate under the same type check.
        if (vb.equals(ni_statusbarrate)) {
           MuiCanvas canvas = iv.pan_statusbar;
           if (canvas != null && canvas    instanceof ImageViewer1StatusCanvas) {
           ((ImageViewer1StatusCanvas) canvas                          ).setRate();
           }
           return;
        }

        // Works like the shortcuts branch, but does nothing when the viewer has no adjustments
        // menu item.
        if (vb.equals(dox_adjustments)) {
                          if (iv.cmi_adjustments1 != null) {
            boolean adjustments = iv.cmi_adjustments1.getState();
            iv.removeAdjustments();

            if (adjustments) {
            iv.addAdjustments("");
            iv.setAdjustmentsVisible(true);
            iv.cmi_adjustments1.setState(true);
            }
                          }
            return;
        }
        // Leaves full screen first when its menu item is checked, passing the now-false state to
        // setFullScreen, then calls setInitialSize with SIZE_CASCADE and then with
        // SIZE_FULLSCREEN.
        if (vb.equals(dox_windowsize)) {
            if (iv.cmi_fullscreen1.getState()) {
               iv.cmi_fullscreen1.setState(false);
               iv.setFullScreen(iv.cmi_fullscreen1.getState(), false);
            }

                                                  iv.setInitialSize(ImageViewer1Parms.SIZE_CASCADE);
                                                  iv.setInitialSize(ImageViewer1Parms.SIZE_FULLSCREEN);
            return;
        }
        // A change in a preference column merges the new value into the API vector at that index,
        // stores and saves it, notifies listeners, re-reads the controls, resets each column's var
        // from parms and applies the vector to the canvas.
        for (int i = 0; i < dox_apimodes.length; i++) {
            if (vb.equals(dox_apimodes[i])) {
                XXAP.modAPIVector(iv.parms.apimodes, i, dox_apimodes[i].getTheVar().get());
                XXAP.putAPIVector(iv.parms.apimodes                                      );
                                                  XXAP.saveProps(false);
                                                  XXAP.notifyProps();
                getMuiInput();                    // reget
                for (int ii = 0; ii < XXAP.getApiNChoices(); ii++) {
                                                  dox_apimodes[ii].setVar(new RefIntVar(iv.parms.apimodes[ii]));
                }

                // An ImageViewerWinCanvas also receives the Direct X buffer, wait and chroma key
                // settings; any other canvas gets the API vector only.
                if (iv.canvas  instanceof ImageViewerWinCanvas) {
                ((ImageViewerWinCanvas      ) iv.canvas).setDisplayAPI(iv.parms.apimodes, iv.parms.apiDDdualbuf, iv.parms.apiDDwaitVB, iv.parms.apiDDchromakey);
                } else {
                iv.canvas.                                              setDisplayAPI(iv.parms.apimodes);
                }
                return;
            }
        }
        // Direct X option changes reapply the whole API setup, with the same canvas type check.
        if  (vb.equals(lst_apiDDdualbuf    )     || 
             vb.equals(on_apiDDchromakey       )     ||
             vb.equals(on_apiDDwaitVB  ) 
                                                  ) {
            if (iv.canvas  instanceof ImageViewerWinCanvas) {
            ((ImageViewerWinCanvas      ) iv.canvas).setDisplayAPI(iv.parms.apimodes, iv.parms.apiDDdualbuf, iv.parms.apiDDwaitVB, iv.parms.apiDDchromakey);
            } else {
            iv.canvas.                                              setDisplayAPI(iv.parms.apimodes);
            }
            return;
        }
        // Palette view mode or bit depth changes go to the canvas; lutiomode has no branch here
        // and is only copied into parms.
        if  (vb.equals(dox_lutmode      )     || 
             vb.equals(dox_lutpremode   ) 
                                           ) {
                                                  iv.canvas.setLut(iv.parms.lutmode, iv.parms.lutpremode);
            return;
        }
        // Preset values are whole multiples of 1000, so int division returns the preset ratio
        // exactly: 8000 / 1000 = 8. The numeric field is set to match, and vb is switched so the
        // next branch applies the zoom.
        if (vb.equals(dox_zoomratio)) {
            iv.parms.zoomratio = dox_zoomratio.getTheVar().get() / 1000;
            ni_zoomratio.setVar(new RefDblVar(iv.parms.zoomratio));
            vb = ni_zoomratio;
        }

        // Reads the numeric ratio, mirrors it in the preset selector as ratio*1000 cast to int,
        // sets the canvas zoom and notifies the image object with flag 4096 and the current pan
        // position.
        if (vb.equals(ni_zoomratio)) {
            iv.parms.zoomratio = ((RefDbl)ni_zoomratio.getTheVar()).get();
            dox_zoomratio.updateVar((int)(iv.parms.zoomratio * 1000));
            iv.canvas.setZoom(iv.parms.zoomratio);
            io.notifyImageViewerUpdate(iv, new ImageObjEvent(4096, 0, 0, iv.parms.panpos.x, iv.parms.panpos.y, iv.parms.zoomratio),0);
            return;
        }
        // Both toggles, pan mode and zoom button are copied from their controls here because
        // getMuiInput skips them; the pan position comes from the viewer's own fields.
        if (vb.equals(bon_zoomclick)      || 
            vb.equals(bon_zoomonoff)      ||
            vb.equals(dox_panmode)        ||
            vb.equals(dox_zoombutton)          ) {
            iv.parms.zoomclick     = bon_zoomclick .getTheVar().get(); // might have just changed
            iv.parms.zoomonoff     = bon_zoomonoff .getTheVar().get(); //  ... so these steps are necessary for above zoomonoff (and clickable zoom) disable cases

              iv.parms.panpos.x              = ((RefInt)iv.ni_panpos2x  .getTheVar()).get();        
              iv.parms.panpos.y              = ((RefInt)iv.ni_panpos2y  .getTheVar()).get();        
                                                               iv.parms.panmode      = dox_panmode .getTheVar().get();
                                                               iv.parms.zoombutton   = dox_zoombutton .getTheVar().get();
            iv.canvas.setPanScrollMode(iv.parms.panmode);   
            // The effective ratio is 1 when zoom is off, and the button is 0 unless zoom and click
            // zoom are both on. zoomonoff 1, zoomclick 1, zoombutton 3 and ratio 4 give setZoom(4,
            // x, y, 3); with zoomclick 0 the button becomes 0.
            iv.canvas.setZoom (iv.parms.zoomonoff==0?1.:iv.parms.zoomratio,  iv.parms.panpos.x, iv.parms.panpos.y, 
                                               (iv.parms.zoomonoff==0     )?0:
                                               (iv.parms.zoomclick==0     )?0:iv.parms.zoombutton);
            io.notifyImageViewerUpdate(iv, new ImageObjEvent(4096, 0, 0, iv.parms.panpos.x, iv.parms.panpos.y, iv.parms.zoomonoff==0?1.:iv.parms.zoomratio),0);

            // Only the two toggles change which controls are enabled, so only they re-run
            // setDisable.
            if (vb.equals(bon_zoomonoff)) {
                setDisable();
            }
            if (vb.equals(bon_zoomclick)) {
                setDisable();
            }
            return;
        }
        // Any other input that no branch above claimed has the canvas set up again and repainted
        // from the updated parms.
        if (vb instanceof MuiInput) {          // catch all case!
            iv.canvas.resetupAndRepaint();  
            return;         
        } 
    }
                         /**
                          * Receives the API and thread value the canvas used, and updates each
                          * display only when its value differs, using the same "high,low" thread
                          * text as the constructor.
                          */
                         public void         setApiModeUsed         (int api, int thrd)
                         {
        if (api != gon_apimode.getTheVar().get()) {
            gon_apimode   .updateVar(api);
        }
        String thrd_str = ((thrd >> 8 != 0)?((thrd >> 8) + ","):"") + (thrd&0xFF);
        if (!thrd_str.equals(((RefString)txt_apithrds.getTheVar()).get())) {
            txt_apithrds  .updateVar(thrd_str);
        }
                         }
                         /**
                          * Replaces each display pixel value only when it changes.
                          */
                         public void	     setDisplaySize		(int x, int y)
                         {
        if (x != ((RefInt)ni_dispx.getTheVar()).get()) {
            ni_dispx.setVar(new RefIntVar(x));
        }
        if (y != ((RefInt)ni_dispy.getTheVar()).get()) {
            ni_dispy.setVar(new RefIntVar(y));
        }
                         }
             
                         /**
                          * Splits statusFormat into its two masked halves, the reverse of the OR
                          * in getMuiInput.
                          */
                         public void         setStatusFormat  ()
                         {
        gon_statusbar.updateVar (iv.parms.statusFormat & ImageViewer1Parms.STATUS_ALL);
        gon_statusbar2.updateVar(iv.parms.statusFormat & ImageViewer1Parms.STATUS_ALL2);
                         }

                         /**
                          * Pushes the viewer's current display rate and, when that field exists,
                          * its update count.
                          */
                         public void         updateStatus  ()
                         {
        iv.ni_disprate.setVar(new RefDblVar(iv.currentDisplayRate));
        if (ni_dispcnt != null) {
        ni_dispcnt.setVar(new RefIntVar    (iv.getDisplayUpdateCount ()));
        }
                         }

                         public void         updateResize     ()
                         {
                         }

                         /**
                          * Resets both palette selectors from parms; item enables are not
                          * recomputed here.
                          */
                         public void         setLutMode    ()
                         {
                            dox_lutmode  .setVar(new RefIntVar    (iv.parms.lutmode  ));
                            dox_lutiomode.setVar(new RefIntVar    (iv.parms.lutiomode));
                         }

                         //ImageVatcher:
                         @Override
                         public void                           eventFromImageObj   (ImageObj  io, ImageObjEvent evt, int code)
                         {                   
        // Flags 0x100 or 0x800 close the dialog and are checked first; otherwise flag 0x40
        // re-syncs the image-dependent controls, and other flags are ignored.
        if ((evt.flags & (0x100                                | 0x800)) != 0) {
            dispose();
            return;
        }
        if ((evt.flags & (0x40)) != 0) {                   
            updateResolution();
            return;
        }
                         }
                         //ImageVatcher:
                         @Override
                         public void                           eventFromImageViewer(ImageObj  io, ImageVorker vorker, 
              ImageObjEvent evt, int code)
                         {                   
        // Only flag value 65536, the orientation event muiAction sends, is handled; the source
        // check skips the dialog's own event, and events from elsewhere resync flip and mirror
        // from iv.parms.orient.
        switch (evt.flags) {
            case 65536:
                if (evt.source != this) {
                dox_flip  .updateVar(iv.parms.orient & 0x00FF);
                dox_mirror.updateVar(iv.parms.orient & 0xFF00);
                }
                break;
        }
                         }

                         public void                           setMesg(String msg)
                         {        // Currently no Status
                         }

                         /**
                          * Lets the viewer change the sizing from outside: stores it, keeps
                          * windowSizing0 unless the value is SIZE_FULLSCREEN, and updates the
                          * selector.
                          */
                         public   void           updateWindowSizing   (int windowSizing) {

                                iv.parms.windowSizing = windowSizing;
                           if (iv.parms.windowSizing != ImageViewer1Parms.SIZE_FULLSCREEN) {
                                iv.parms.windowSizing0 = iv.parms.windowSizing         ;  /* Full screen sizing is not kept as the fallback sizing
                                                                                           */
                           }
                                dox_windowsize.updateVar(windowSizing);
                          }

                         /**
                          * Copies pan position, zoom ratio and both zoom toggles from parms into
                          * their controls, then recomputes enables from the same parms.
                          */
                         public   void           updateZoomPanScroll   () {
                                iv.ni_panpos2x.setVar(new RefIntVar(iv.parms.panpos.x));
                                iv.ni_panpos2y.setVar(new RefIntVar(iv.parms.panpos.y));
                                ni_zoomratio  .setVar(new RefDblVar(iv.parms.zoomratio));
                                dox_zoomratio .updateVar((int) (iv.parms.zoomratio * 1000));
                                bon_zoomclick .updateVar(iv.parms.zoomclick);
                                bon_zoomonoff .updateVar(iv.parms.zoomonoff);
                                setDisable();
                        }
}
