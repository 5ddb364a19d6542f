/*
 * Shows one image object in a frame and turns menu labels into calls to the many image, analysis
 * and graphic tools. The constructor settles parms (from the per-image store, inherited from a
 * parent, or passed in), builds the inputs and menus, picks a canvas for the platform, and sizes
 * the frame through the setInitialSize chain. It then registers as a viewer of the image and of a
 * one-pixel LUT image, and starts a daemon thread that measures the display update rate. Canvas
 * notifications come back through IVACMuiAction and image events through eventFromImageObj, which
 * repaint, forward LUT changes or dispose the viewer. Pan, zoom, cursor, buffer and map changes
 * are stored in parms and published through notifyImageViewerUpdate or notifyImageObjUpdate.
 * dispose saves parms for the image, detaches the listeners and stops the thread.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.Random;
import java.util.Vector;

/**
 * A frame showing one ImageObj. The Runnable side is the pan, scroll and update loop started at
 * the end of construction.
 *
 * Viewer frame whose first bounds come from setInitialSize. A style code chooses the area to fit
 * (main frame component, work area, whole screen) and, through its tile bits, which part of that
 * area to take.
 *
 * A frame showing one image (imageobj) on an AWT canvas. It passes itself as owner and listener to
 * every dialog it opens. Menu commands reach the tools through the label dispatch below.
 *
 * Frame that shows imageobj on an AWT canvas, repaints or closes on image events, and hands out
 * default AOI/ROI objects built from ipaois and iproi1. It also keeps the per-operation parms
 * objects in parms.
 */
class ImageViewer1 extends MuiFrame  implements ImageVorker,
MuiInputee, ComponentListener, ImageMapVGA, java.awt.event.MouseListener, Runnable {

    /**
     * Creates the viewer with the application's main frame as owner.
     */
    public ImageViewer1(ImageObj obj, Frase phrase, String name,
    MuiParms parms, String sid) {
	    // Delegates to the full constructor with the application's main frame as owner. The name
	    // becomes the LF argument for MuiFrame, and sid becomes the options string that later
	    // steps search for substrings such as InheritParent or NoMenu=CloseViewer.
	    this (XXAP.theMainFrame,obj,phrase,name,parms,sid);
	}

    /**
     * Movement listener that the constructor registers with MuiStyle and that dispose removes
     * again. It reads the outer viewer's canvas directly and only asks it to repaint; it never
     * changes parms or the pan and zoom state.
     */
    class AdaptNML implements MuiInputee {

        ImageViewer1 iv;

        public AdaptNML(ImageViewer1 iv) {
            this.iv = iv;
        }

        @Override
        public void muiAction(Object source, Object event, Object obj) {

            // source must not be null, since equals is called on it. The instanceof test guards the
            // Integer cast. Only bits 3 to 5 count: 8 or 0x20 passes, while 7 or 0x40 does not.
            if (source.equals(MuiStyle.notifyMovementList)
                 &&
                event instanceof Integer
                 &&
                canvas.getApiDrawn() == 120
                 &&
                (((Integer)event).intValue() & 0x38) != 0) {
                  canvas.repaint();
              }
        }
    }

    /**
     * Platform-specific drawing surface created in the constructor after the menus and before the
     * first sizing. Every pan, zoom, cursor, LUT and repaint request goes through it, and layout1
     * sets its bounds, so constructor steps that run before it is assigned must not use it.
     */
    protected ImageViewerAwtCanvas canvas;

    /**
     * The image being shown. The viewer registers with it, sends pan, zoom and cursor
     * notifications through it, and disposes itself when an event carries the flags tested in
     * eventFromImageObj.
     */
    protected ImageObj imageobj;
    /**
     * Two input pairs hold the same pan position. setPanScroll, IVACMuiAction and
     * applyPanScrollKey update both pairs together, and an action from either pair copies that
     * pair's values into parms.panpos. Only the first pair's scrollbars are added to the frame.
     */
    protected MuiNumInput ni_panpos1x;
    protected MuiNumInput ni_panpos1y;
    /**
     * Sampling period of the rate loop in run, in milliseconds. A change stores
     * parms.statstimebase and interrupts the thread, so the pending sleep is recomputed with the
     * new value.
     */
    protected MuiNumInput ni_timebase;
    /**
     * Edits parms.statsrecursiveave. Like the time base, a change interrupts the rate thread.
     */
    protected MuiOnInput on_timeave;
    /**
     * Scrollbars taken from the first pan inputs and added beside the canvas. layout1 swaps their
     * orientation when the vertflip orient codes are set, and hides each bar for which no scroll
     * corner was reserved.
     */
    protected Scrollbar panxscroll;
    protected Scrollbar panyscroll;
    protected MuiNumInput ni_panpos2x;
    protected MuiNumInput ni_panpos2y;
    /**
     * Sequence buffer selector, constrained to 0..sez-1 and shown with the GUI's z index offset. A
     * change sets parms.buffer and sends event 1 for that buffer.
     */
    protected MuiNumInput ni_buffer;

    /**
     * Viewer settings plus the stored parms of each tool. The constructor takes them from the
     * per-image store. getParms hands out clones, and dispose, setAspectRatioAndResizeMode and
     * prepareReinit write them back for the image.
     */
    protected ImageViewer1Parms parms;

    /**
     * Single-instance dialogs. action1 shows an existing one again instead of building a second,
     * and muiAction sets the field back to null when the dialog reports itself, so the next menu
     * pick creates a fresh dialog.
     */
    protected ImageViewer1ZoomDialog dlg_zoom;
    protected ImageViewer1FlipDialog dlg_flip;
    protected ImageViewer1DisplayDialog dlg_display;
    protected ImageViewer1CursorDialog dlg_cursor;
    protected ImageViewer1AttribDialog dlg_attrib;

    /**
     * Viewer palette frame, also single instance. muiAction clears it when it reports in, whether
     * as a MuiFrame or as a MuiDialog.
     */
    protected ImageLutFrame frm_viewlut;

    /**
     * Image geometry cached from imageobj. sex and sey bound the pan and cursor ranges, and sez
     * bounds the buffer index. configureResolution rereads all three when the resolution changes.
     */
    protected Jpxywindow imdim;
    protected Jpxyzwindow imdim3;
    protected Jpximagedata imdata;
    /**
     * Held as doubles but bounded by the float range, so either bound converts to a finite float.
     * Holds the unbounded range until setMapHV replaces it.
     */
    protected double[] HVminmax = {-Float.MAX_VALUE,Float.MAX_VALUE};

    /**
     * One-pixel image whose LUT serves as the viewer's palette. Its bit depth follows the image's
     * i_bitsused, and configureResolution rebuilds it when that depth changes. Its update events
     * reach this viewer and imageUpdated passes them on to imageobj.
     */
    protected ImageObj lutimageobj;

    /**
     * Current AOI over a range of buffers. It starts as the whole image over every buffer and is
     * replaced by the AOI pick dialog, Set Full Image, setDefaultAOISeqPG or setDefaultAOISeq.
     * Each getDefault method builds a new object from its cloned color space and window.
     */
    protected ImageAOISeqPG ipaois;

    /**
     * Current ROI. It starts as a window over the whole image and is replaced by the ROI pick
     * dialog or by Set Full Image.
     */
    protected ImageROI1 iproi1;

    /**
     * Number of startCursor calls not yet matched by endCursor. The cursor is drawn while this
     * count is above zero or parms.cursoron is positive.
     */
    protected int cursorcount;

    /**
     * Bits ORed into the image space of the default AOIs and ROIs. configureResolution sets it to
     * 512 when the image has a raw pximage with hint 33, and to 0 otherwise.
     */
    protected int defaultAoiSpaceBayer = 0;

    /**
     * Registered drawers. The canvas receives the whole list again after each add or remove.
     */
    protected java.util.Vector imagedrawer  = new java.util.Vector();
    /**
     * Painters used by the canvas and, when dopainters is set, by copyDisplayedImage on exported
     * copies.
     */
    protected java.util.Vector painterlist  = new java.util.Vector();

    /**
     * Substitutors that copyDisplayedImage asks, in list order, whether to replace the copied
     * image. The canvas receives the list after each change.
     */
    protected java.util.Vector substitutorlist        = new java.util.Vector();
    /**
     * Kept so that dispose can remove the same listener object from MuiStyle.
     */
    protected AdaptNML ada_NML;

    /**
     * True between entering and leaving full screen in setFullScreen. It makes repeated requests
     * in the same direction return early, and it disables the popup's Menu Bar item.
     */
    protected boolean fullscreen=false;
    /**
     * Checkbox items come in pairs: the 1 item sits in the menu bar and the 3 item in the popup.
     * makePopupMenu copies each 1 state into its 3 twin, and muiAction copies a changed 3 state
     * back into the 1 item before acting on it, so the 1 items always hold the current state.
     */
    protected MuiCheckboxMenuItem cmi_fullscreen1;
    protected MuiCheckboxMenuItem cmi_fullscreen3;
    protected MuiCheckboxMenuItem cmi_ontop1;
    protected MuiCheckboxMenuItem cmi_ontop3;
    protected MuiCheckboxMenuItem cmi_shortcuts1;
    protected MuiCheckboxMenuItem cmi_shortcuts3;
    protected MuiCheckboxMenuItem cmi_adjustments1;
    protected MuiCheckboxMenuItem cmi_statusbar1;
    protected MuiCheckboxMenuItem cmi_statusbar3;
    protected MuiCheckboxMenuItem cmi_menubar1;
    protected MuiCheckboxMenuItem cmi_menubar3;
    /**
     * Sequence items are enabled only when the image has more than one buffer. configureResolution
     * checks this again after a size change.
     */
    protected MuiMenuItem mi_seqplay;
    protected MuiMenuItem mi_seqshow;
    /**
     * Created only by the view-menu rules. It is enabled while the image has its own LUT.
     */
    protected MuiMenuItem mi_palette;
    /**
     * Cancel item that makePopupMenu inserts at the top of every popup, followed by a separator.
     */
    protected MuiMenuItem mi_cancel;
    /**
     * Top-level menus. Each stays null when the style or minimal-viewer checks skip it, and
     * makeMenuBar and makePopupMenu add only the non-null ones, in this field order.
     */
    protected MuiMenu m_file;
    protected MuiMenu m_view;
    protected MuiMenu m_exam;
    protected MuiMenu m_modi;
    protected MuiMenu m_meas;
    protected MuiMenu m_grap;
    protected MuiMenu m_aoi;
    protected MuiMenu m_capt;
    protected MuiMenu m_help;
    /**
     * Floating form of the adjustments. It exists only when addAdjustments chose a dialog instead
     * of a docked panel.
     */
    protected MuiDialog dlg_adjustments;
    /**
     * Floating form of the shortcuts. While it exists, layout1 and the cascade sizing leave
     * pan_shortcuts out of their calculations.
     */
    protected ImageViewer1ShortcutDialog dlg_shortcuts;
    protected MuiIconPanel pan_shortcuts;
    protected MuiPanel pan_adjustments;
    /**
     * Docked status bar, or null. addStatusbar creates it only for status bar style 97.
     */
    protected MuiCanvas pan_statusbar;
    /**
     * Pixel hint the display uses. Hints 1, 3, 4, 36 and 67 pass through unchanged; every other
     * hint is shown as 3.
     */
    protected int displayPixelHint;
    /**
     * AOI and ROI pick dialogs, one of each. muiAction clears a field when a WindowEvent arrives
     * from that dialog.
     */
    protected ImageAOIPickDialog dlg_aoi;
    protected ImageAOIPickDialog dlg_roi;

    /**
     * Option words from the caller. They are tested only by substring search, so a word also
     * matches inside a longer word that contains it.
     */
    protected String options = "";

    /**
     * Display updates per second, recomputed by run each time base period. It is 0.0 when two
     * samples share the same timestamp.
     */
    protected double currentDisplayRate = 0.0;

    protected MuiNumInput ni_disprate;
    protected MuiNumInput ni_dispresizex;
    protected MuiNumInput ni_dispresizey;
    /**
     * Stop request for the rate thread. stopp sets it before interrupting, and volatile lets run
     * see it without locking.
     */
    protected volatile boolean thrdflag = false;
    /**
     * The rate thread started by startRunnable. It is volatile because stopp and muiAction read it
     * from threads other than the one that assigned it.
     */
    protected volatile Thread thrd;


	//layout delegating to layout1()
	class Layout implements LayoutManager2 {
	  /**
	   * Constraints are ignored, and the preferred and minimum sizes are 0x0, so this layout never
	   * drives the frame's size. Only layoutContainer does any work, calling layout1 each time the
	   * container is laid out.
	   */
	  @Override
	  public void addLayoutComponent(String name, Component comp) {}
	  @Override
	  public void removeLayoutComponent(Component comp) {}
	  @Override
	  public Dimension preferredLayoutSize(Container parent) { return new Dimension(0, 0); }
	  @Override
	  public Dimension minimumLayoutSize(Container parent) { return new Dimension(0, 0); }
	  @Override
	  public Dimension maximumLayoutSize(Container parent) { return new Dimension(32767, 32767); }
	  @Override
	  public void addLayoutComponent(Component comp, Object constraints) {}
	  @Override
	  public float getLayoutAlignmentX(Container parent) { return 0.5F; }
	  @Override
	  public float getLayoutAlignmentY(Container parent) { return 0.5F; }
	  @Override
	  public void invalidateLayout(Container parent) {}
	  @Override
	  public void layoutContainer(Container parent) { ImageViewer1.this.layout1(); }
	  }

	/**
	 * Listener handed to the canvas at construction. It forwards the source and type to
	 * IVACMuiAction and drops the third argument.
	 */
	class AdaptIVAC implements MuiInputee { 
      ImageViewer1 iv;
      public AdaptIVAC(ImageViewer1 iv)
          {
          this.iv = iv;
          }
	  @Override
	  public void muiAction(Object src, Object type, Object data) { iv.IVACMuiAction(src, type); }
	  }

    /*
     * Constructor.
     */
    public ImageViewer1(MuiFrame mf, ImageObj imageobj, Frase tframe0, String LF, 
    	MuiParms imagesubparms, String options) {
      	// The final 100 goes to MuiFrame unchanged. The steps below keep a fixed order: parms
      	// first, because widgets, menus and the canvas read them; the canvas before sizing; LUT
      	// and status bar after sizing; and the viewer registration and rate thread last, once
      	// everything they touch exists.
      	super(mf, tframe0, LF, 100);

		//set style
		MuiStyle.setStyle(this);
	
      	//set the frame 
      	this.imageobj = imageobj;

		//set the options
		this.options = options;

      	//and the parms
      	ErrLog.postTraceRD(this, "ImageViewer1:: Obtain parms");
 		// Parms stored for this image by an earlier viewer are preferred. A new ImageViewer1Parms
 		// is the fallback when none are stored.
 		parms = ImageViewer0Parms.getImageSpecificParms(imageobj, this);
		if (parms == null)
			parms = new ImageViewer1Parms();

		//insure parms compatible with type
		if (imagesubparms instanceof ImageViewer1Parms) 
			{
			// indexOf("InheritParent") also matches InheritParentAspect and InheritParentLut.
			// Either word alone therefore takes this branch, keeping the per-image parms and
			// copying only the parts named. With none of these words, the passed object itself
			// becomes parms, so later writes change the caller's object as well.
			if (options.indexOf("InheritParent") >= 0)
				{
				if (options.indexOf("InheritParentAspect") >= 0)
					{
					parms.resizeAspectDflt = ((ImageViewer1Parms)imagesubparms).resizeAspectDflt;
					parms.resizeAspectSpec = ((ImageViewer1Parms)imagesubparms).resizeAspectSpec;
					parms.resizeAspectSlct = ((ImageViewer1Parms)imagesubparms).resizeAspectSlct;
					}

				// The parent's LUT parms are cloned rather than shared, and only when the parent
				// has some.
				if (options.indexOf("InheritParentLut") >= 0 && ((ImageViewer1Parms)imagesubparms).theImageLutParms4 != null)
					parms.theImageLutParms4 = (ImageLutParms4)((ImageViewer1Parms)imagesubparms).theImageLutParms4.clone();
				}
			else
				parms = (ImageViewer1Parms)imagesubparms;
			} 

      	//acquire image dimension data
      	ErrLog.postTraceRD(this, "ImageViewer1:: Get info");
      	// Geometry and pixel data are read once here. configureResolution reads them again when
      	// the image changes resolution.
      	imdim   = this.imageobj.getImdim();
      	imdim3  = this.imageobj.getImdim3();
      	imdata  = this.imageobj.getImageData();

		//create image rois
		iproi1 = new ImageROI1(imageobj, new ColorSpace(imdata.pixelhint), new GraphicWindow(new Jpxyd(0.0, 0.0), imdim.sex, imdim.sey));

		//create image aois
		ipaois = new ImageAOISeqPG(imageobj, new ColorSpace(imdata.pixelhint), XXAP.getCompiledVersion() >= 20 ? 1632 : 0, (Jpxywindow)imdim.clone(), 0, imdim3.sez-1);

		//set inherent display pixel hint  
		switch (imdata.pixelhint)
			{
			// The same hint mapping as in configureResolution: for example hint 36 stays 36, while
			// a hint of 2 is displayed as 3.
			case 1 :
			case 3 :
			case 4 :
			case 36 :
			case 67 :
				displayPixelHint = imdata.pixelhint;
				break;
			default :
				displayPixelHint = 3;
				break;
			}

      	//ensure parms consistent
      	ErrLog.postTraceRD(this, "ImageViewer1:: Set & correct parms");
   		// These values are forced regardless of what was stored: zoom off, orient 117, and both
   		// LUT modes set to the image's LUT only when the image has one, otherwise to none.
   		parms.zoomonoff   = 0; 
		parms.orient      = 117;
		parms.lutmode     = !this.imageobj.hasLut() ? ImageViewer1Parms.LUTMODE_NONE : ImageViewer1Parms.LUTMODE_IMAGES;
		parms.lutiomode   = !this.imageobj.hasLut() ? ImageViewer1Parms.LUTMODE_NONE : ImageViewer1Parms.LUTMODE_IMAGES;
   		// The clamp to sez-1 is immediately followed by a reset to 0, so the viewer always opens
   		// on the first buffer.
   		parms.buffer      = Math.min(parms.buffer, imdim3.sez-1);
		parms.buffer      = 0;   //use 1st buffer visible to all
   		// The cursor is clamped only from above; a stored x of 900 on a 640-wide image becomes
   		// 639. The HV cursor then starts equal to the XY cursor, because no HV map is set yet.
   		parms.cursorpos.x = Math.min(parms.cursorpos.x, imdim.sex-1);
   		parms.cursorpos.y = Math.min(parms.cursorpos.y, imdim.sey-1);
   		parms.cursorposhv.xd = parms.cursorpos.x;
   		parms.cursorposhv.yd = parms.cursorpos.y;
   		// An aspect ratio of 0.0 from the image means none is known, so 1.0 is used instead.
   		double aspr = this.imageobj.getImageAspectRatio();
   		parms.resizeAspectDflt = (aspr != 0.0 ? aspr : 1.0);
		// Only when no parms were passed are the specified ratio and its selection reset, so
		// getAspectRatio starts out returning the default ratio.
		if (imagesubparms == null)
			{
			parms.resizeAspectSpec = parms.resizeAspectDflt;
			parms.resizeAspectSlct = 0;
			}

		//single thread in lite mode
		if (XxapIpr.isLiteMode(false))
			parms.apiNthread = 1;

      	//create the widgets
      	ErrLog.postTraceRD(this, "ImageViewer1:: Do widgets");
      	// MoiFrases built from the runtime class supplies the labels, tips and menu texts for
      	// everything below.
      	MoiFrases mfr = new MoiFrases(this.getClass());

		// Each pan input is constrained to 0..dimension-1 and starts from the parms value; a
		// 640-pixel-wide image gives X a range of 0 to 639. IVACMuiAction later narrows the range
		// to the canvas's maximum pan.
		ni_panpos1x = new MuiNumInput    (this, mfr, "Pan Position (X)",         null, 
			new RefIntVar(this.parms.panpos.x  ), new MoiConstraintLong(0L, imdim.sex-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4849664);
      	ni_panpos1y = new MuiNumInput    (this, mfr, "Scroll Position (Y)",      null, 
			new RefIntVar(this.parms.panpos.y  ), new MoiConstraintLong(0L, imdim.sey-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 6553600);
		ni_panpos2x = new MuiNumInput    (this, mfr, "Pan Position (X)",         null, 
			new RefIntVar(this.parms.panpos.x  ), new MoiConstraintLong(0L, imdim.sex-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4325376);
      	ni_panpos2y = new MuiNumInput    (this, mfr, "Scroll Position (Y)",      null, 
			new RefIntVar(this.parms.panpos.y  ), new MoiConstraintLong(0L, imdim.sey-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4456448);

		ni_panpos1x.setTip(mfr,  "The X image coordinate visible at the upper left corner of the displayed image.");
      	ni_panpos2x.setTip(mfr,  "The X image coordinate visible at the upper left corner of the displayed image.");
		ni_panpos1y.setTip(mfr,  "The Y image coordinate visible at the upper left corner of the displayed image.");
      	ni_panpos2y.setTip(mfr,  "The Y image coordinate visible at the upper left corner of the displayed image.");

		// The frame shows the first pair's scrollbars. They are added to the content pane after
		// the canvas, and layout1 places them.
		panxscroll  = ni_panpos1x.getScrollbar();
      	panyscroll  = ni_panpos1y.getScrollbar();
      	// The time base cannot go below 100 ms. Its upper bound is 600000 ms or 60000 ms,
      	// depending on the XXAP key check.
      	ni_timebase = new MuiNumInput    (this, mfr, "Rate - Time Base",          null, new RefDblVar(parms.statstimebase),
				new MoiConstraintDblTime(100.0, XXAP.okObscureOrKeyedEPIX() ? 600000.0 : 60000.0), new MoiStrDblTime(102, 1, MuiStyle.intWidth, 6, 4, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4259872);
		on_timeave = new MuiOnInput(this, new RefIntVar(parms.statsrecursiveave), -1, 3, mfr, "Rate - Filtering", true, true, 48);

		//display statistics
      	ni_disprate = new MuiNumInput    (this, mfr, "Display Update Rate",     new RefDblVar(0.0), new MoiStrDblFreq(102, 1, MuiStyle.intWidth, 131078, 131072, 131072),                      MuiStyle.intWidth, 43);
      	ni_dispresizex  = new MuiNumInput(this, mfr, "Display Resize Ratio, X", new RefDblVar(0.0), new MoiStrDbl(102, 1, MuiStyle.intWidth),                                                                            MuiStyle.intWidth, 43);
      	ni_dispresizey  = new MuiNumInput(this, mfr, "Display Resize Ratio, Y", new RefDblVar(0.0), new MoiStrDbl(102, 1, MuiStyle.intWidth),                                                                            MuiStyle.intWidth, 43);

		//sequence buffer, shown with the gui's z index offset
      	ni_buffer   = new MuiNumInput    (this, mfr, "Sequence Buffer",           null, 
			new RefIntVar(this.parms.buffer), new MoiConstraintLong(0L, imdim3.sez-1), new MoiStrLongOffset(XXAP.guiImageZIndex(),10),      new MoiIncDecLong(1L), MuiStyle.intWidth, 4259840);

		//create and bind lut image
		try {lutimageobj = new MemImageObj(this.getTitle(), "", 0, new Jpxyz(1, 1, 1), imdata.i_bitsused, 0, 67, 3, imdata.i_bitsused, 4097, 0.0, 0.0, 0);
     	 	// Registering with the LUT image makes its changes arrive in eventFromImageObj, from
     	 	// where imageUpdated forwards them to imageobj. A creation failure is only logged and
     	 	// leaves lutimageobj null, which the palette actions check before use.
     	 	lutimageobj.addViewer(this); }
		catch (JpxerrnoException e) {ErrLog.post(this, e);}

    	//now menu, need dim3 first
      	ErrLog.postTraceRD(this, "ImageViewer1:: Do menu");
		// Menus and checkbox items are built only when one of these style checks holds. Otherwise
		// the menu fields stay null and makeMenuBar yields an empty bar.
		if (XXAP.isXXAPStyle() || XXAP.isCViewStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
  			{
  		 	//checkbox menu items
			cmi_shortcuts1   = new MuiCheckboxMenuItem(this, this, mfr, "Shortcuts", null, false);
			// Each 3 item is the popup twin of the 1 item above it, with the same label, so both
			// raise actions that muiAction funnels into one handler.
			cmi_shortcuts3   = new MuiCheckboxMenuItem(this, this, mfr, "Shortcuts", null, false);
  		 	cmi_statusbar1   = new MuiCheckboxMenuItem(this, this, mfr, "Status Bar", null, false);
			cmi_statusbar3   = new MuiCheckboxMenuItem(this, this, mfr, "Status Bar", null, false);
  		 	cmi_fullscreen1  = new MuiCheckboxMenuItem(this, this, mfr, "Full Screen", null, false);
			cmi_fullscreen3  = new MuiCheckboxMenuItem(this, this, mfr, "Full Screen", null, false);
			cmi_ontop1       = new MuiCheckboxMenuItem(this, this, mfr, "Always-On-Top", null, false);
			cmi_ontop3       = new MuiCheckboxMenuItem(this, this, mfr, "Always-On-Top", null, false);
			cmi_menubar1     = new MuiCheckboxMenuItem(this, this, mfr, "Menu Bar", null, false);
			cmi_menubar3     = new MuiCheckboxMenuItem(this, this, mfr, "Menu Bar", null, false);

  		 	//disable mi's 
  		 	if (WinPeer.isLinux())
  		 		{
  		 		//always-on-top disabled on linux
  		 		cmi_ontop1.setEnabled(false);
  		 		}  

			// File menu shared by four styles. The Load items are enabled only for read-write
			// images, and the NoMenu=CloseViewer and NoMenu=Close&DisposeofImage options each drop
			// the matching close item.
			if (XXAP.isXXAPStyle() || XXAP.isICASStyle()|| XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
				{
		  		//file menu
		  		m_file = new MuiMenu(this, this, mfr, "File");
				// With the minimal-viewer check on, the File menu keeps only Image Attributes and
				// the close items.
				if (!XXAP.sourceryMinimalViewer())
			  		{
			  		m_file.add(new MuiMenuItem(mfr, "Save Image"));
					m_file.add(new MuiMenuItem(mfr, "Load Image", this.imageobj.isReadWrite()));
			  		m_file.add(new MuiMenuItem(mfr, "Save Image Sequence"));
					m_file.add(new MuiMenuItem(mfr, "Load Image Sequence", this.imageobj.isReadWrite()));
			  		m_file.add(new MuiMenuItem(mfr, "E-Mail Image"));
			  		m_file.addSeparator();
			  		m_file.add(new MuiMenuItem(mfr, "Print Image", new MenuShortcut(KeyEvent.VK_P)));
			  		m_file.addSeparator();
			  		m_file.add(new MuiMenuItem(mfr, "BlackBoard Image"));
			  		m_file.add(new MuiMenuItem(mfr, "Duplicate Image"));
			  		m_file.add(new MuiMenuItem(mfr, "Duplicate Image Sequence"));
			  		m_file.addSeparator();
			  		}
	  			m_file.add(new MuiMenuItem(mfr, "Image Attributes"));
	  			m_file.addSeparator();
				if (options.indexOf("NoMenu=CloseViewer") < 0)
		  			{
		  			m_file.add(new MuiMenuItem(mfr, "Close Viewer"));
				  	m_file.addSeparator();
				  	}
				if (options.indexOf("NoMenu=Close&DisposeofImage") < 0)
					{
					m_file.add(new MuiMenuItem(mfr, "Close & Dispose of Image"));
					}
				}
			// The remaining style gets a shorter File menu whose attributes item is labelled
			// Attributes. action1 treats Attributes and Image Attributes alike.
			if (XXAP.isCViewStyle())
				{
		  		//file menu
		  		m_file = new MuiMenu(this, this, mfr, "File");
				if (!XXAP.sourceryMinimalViewer())
				  	{
				  	m_file.add(new MuiMenuItem(mfr, "Save Image"));
					m_file.add(new MuiMenuItem(mfr, "Load Image", this.imageobj.isReadWrite()));
				  	m_file.add(new MuiMenuItem(mfr, "Save Image Sequence"));
					m_file.add(new MuiMenuItem(mfr, "Load Image Sequence", this.imageobj.isReadWrite()));
			  		m_file.addSeparator();
				  	m_file.add(new MuiMenuItem(mfr, "Print Image", new MenuShortcut(KeyEvent.VK_P)));
				  	m_file.addSeparator();
				  	}
	  			m_file.add(new MuiMenuItem(mfr, "Attributes"));
	  			m_file.addSeparator();
				if (options.indexOf("NoMenu=CloseViewer") < 0)
		  			{
		  			m_file.add(new MuiMenuItem(mfr, "Close Viewer"));
				  	m_file.addSeparator();
				  	}
				if (options.indexOf("NoMenu=Close&DisposeofImage") < 0)
					{
					m_file.add(new MuiMenuItem(mfr, "Close & Dispose of Image"));
					}
		  		}

  		 	//view menu
			if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
				{
  	  		 	// View menu for four styles. The shortcuts R, D, F and Z open the Cursor, Display,
  	  		 	// Flip & Mirror and Zoom dialogs through action1.
  	  		 	m_view = new MuiMenu(this, this, mfr, "View");
  	  		 	m_view.add			(cmi_shortcuts1);
  	  		 	m_view.add			(cmi_statusbar1);
  				m_view.add			(cmi_menubar1);
  	  		 	m_view.add			(cmi_fullscreen1);
  	  		 	m_view.add			(cmi_ontop1);
  	  		 	m_view.add			(new MuiMenuItem(mfr, "Refresh"));
  	  		 	m_view.addSeparator	();
  				// Image's Palette is listed unless the viewer is minimal and the image has no LUT,
  				// and it is enabled only when the image has a LUT.
  				if (!XXAP.sourceryMinimalViewer() || imageobj.hasLut())
  					{
  	  		 		m_view.add(mi_palette = new MuiMenuItem(mfr, "Image's Palette"));
					mi_palette.setEnabled(imageobj.hasLut());
  					}
  				m_view.add			(new MuiMenuItem(mfr, "Viewer's Palette"));
  				if (!XXAP.sourceryMinimalViewer())
  		  			{
	  		 		m_view.addSeparator	();
	  		 		// A single-buffer image gets both sequence items disabled, because sez > 1 is
	  		 		// false.
	  		 		m_view.add(mi_seqplay = new MuiMenuItem(mfr, "Sequence Play"));
						mi_seqplay.setEnabled(imdim3.sez > 1); 
	  		 		m_view.add(mi_seqshow = new MuiMenuItem(mfr, "Sequence Thumbnails"));
						mi_seqshow.setEnabled(imdim3.sez > 1); 
					}
				m_view.addSeparator	();
  				if (!XXAP.sourceryMinimalViewer())
  		  			{
  	  		 		m_view.add(new MuiMenuItem(mfr, "Cursor",   new MenuShortcut(KeyEvent.VK_R)));
  		  			} 
	  		 	m_view.add(new MuiMenuItem(mfr, "Display",  new MenuShortcut(KeyEvent.VK_D)));
	  		 	m_view.add(new MuiMenuItem(mfr, "Flip & Mirror", new MenuShortcut(KeyEvent.VK_F)));
  	  		 	m_view.add(new MuiMenuItem(mfr, "Zoom, Pan, Scroll", new MenuShortcut(KeyEvent.VK_Z)));
  	  		 	if (!XXAP.sourceryMinimalViewer())
  		  			{
  	  		 		m_view.addSeparator	();
  	  		 		m_view.add(new MuiMenuItem(mfr, "Launch 2nd Viewer"));
  		  			}
				}
			// This style gets only the four checkbox items in View; its other commands come from
			// the fixed popup that makePopupMenu builds for it.
			if (XXAP.isPuttFitStyle())
				{
  	  		 	m_view = new MuiMenu(this, this, mfr, "View");
  	  		 	m_view.add			(cmi_shortcuts1);
  	  		 	m_view.add			(cmi_statusbar1);
  	  		 	m_view.add			(cmi_fullscreen1);
  	  		 	m_view.add			(cmi_ontop1);
				}
  		
  		   	//cview style menu view
  		   	if (XXAP.isCViewStyle())
  		   	 	{
  	  		 	// View menu for the remaining style. It has no Menu Bar item, no Image's Palette
  	  		 	// and no Flip & Mirror.
  	  		 	m_view = new MuiMenu(this, this, mfr, "View");
  	  		 	m_view.add			(cmi_shortcuts1);
  	  		 	m_view.add			(cmi_statusbar1);
  	  		 	m_view.add			(cmi_fullscreen1);
  	  		 	m_view.add			(cmi_ontop1);
  	  		 	m_view.add			(new MuiMenuItem(mfr, "Refresh"));
  	  		 	m_view.addSeparator	();
  				m_view.add			(new MuiMenuItem(mfr, "Viewer's Palette"));
  				if (!XXAP.sourceryMinimalViewer())
  		  			{
	  		 		m_view.addSeparator	();
					m_view.add(mi_seqplay = new MuiMenuItem(mfr, "Sequence Play"));
						mi_seqplay.setEnabled(imdim3.sez > 1); 
	  		 		m_view.add(mi_seqshow = new MuiMenuItem(mfr, "Sequence Thumbnails"));
						mi_seqshow.setEnabled(imdim3.sez > 1); 
					}
				m_view.addSeparator	();
				if (!XXAP.sourceryMinimalViewer())
  		  			{
  	  		 		m_view.add(new MuiMenuItem(mfr, "Cursor",   new MenuShortcut(KeyEvent.VK_R)));
  		  			}
	  		 	m_view.add(new MuiMenuItem(mfr, "Display",  new MenuShortcut(KeyEvent.VK_D)));
  	  		 	m_view.add(new MuiMenuItem(mfr, "Zoom, Pan, Scroll", new MenuShortcut(KeyEvent.VK_Z)));
  		   	 	}
  
  		   	//examine menu
			if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) && !XXAP.sourceryMinimalViewer())
					{
					// Examine menu for four styles, left out for the minimal viewer. Signature
					// needs an additional key check.
					m_exam = new MuiMenu(this, this, mfr, "Examine");
					m_exam.add(new MuiMenuItem(mfr, "Pixel Peek"));
					m_exam.add(new MuiMenuItem(mfr, "Pixel Peek & Poke")); 
					m_exam.add(new MuiMenuItem(mfr, "Pixel Plot"));
					m_exam.add(new MuiMenuItem(mfr, "Pixel Plot 3D"));
					m_exam.add(new MuiMenuItem(mfr, "Pixel Magnifier"));
					m_exam.add(new MuiMenuItem(mfr, "SMPTE VITC"));
					if (XXAP.okObscureEPIX())
						m_exam.add(new MuiMenuItem(mfr, "Signature"));
					}
			if (XXAP.isCViewStyle() && !XXAP.sourceryMinimalViewer())
					{
  	  		  	  	// Pixel Spreadsheet opens the same peek dialog as Pixel Peek, and action1
  	  		  	  	// accepts it only under this same style check.
  	  		  	  	m_exam = new MuiMenu(this, this, mfr, "Examine");
					m_exam.add(new MuiMenuItem(mfr, "Pixel Spreadsheet"));
  	  		 	   	m_exam.add(new MuiMenuItem(mfr, "Pixel Plot"));
  		   	 	   	}

  		   	//modify menu
			if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) && !XXAP.sourceryMinimalViewer())
					{
			   	    // The whole Modify menu is disabled for images that are not read-write.
			   	    // configureResolution re-applies this by finding the menu through its label.
			   	    m_modi = new MuiMenu(this, this, mfr, "Modify");
  		 	   		m_modi.setEnabled(this.imageobj.isReadWrite());

			   	 	m_modi.add(new MuiMenuItem(mfr, "Patterns"));
			   	 	m_modi.add(new MuiMenuItem(mfr, "Set"));
			   		m_modi.addSeparator();

			   	 	m_modi.add(new MuiMenuItem(mfr, "Arithmetic"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Binning"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Contrast Modification"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Convolution"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Correlation Map"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Edge Detection"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "FFT"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "HSB Tweak"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Interlace & Flicker"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Morphology"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Noise Generator"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Normalization"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Rotation & Shift"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Spatial Filtering"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Spatial Normalization"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Threshold"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Threshold Adaptive"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Warping"));
		   	   		m_modi.addSeparator();

		   	   		m_modi.add(new MuiMenuItem(mfr, "Copy & Resize"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Pair Arithmetic"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Pair Normalization"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Triplet Normalization"));
		   	   		m_modi.addSeparator();

					// Every label here starts with "Sequence", so action1 routes all of them
					// through its startsWith("Sequence") branch.
					MuiMenu sbmi = new MuiMenu(this, this, mfr, "Sequence ...");
		   	   		m_modi.add(sbmi);
				   	sbmi.add(new MuiMenuItem(mfr, "Sequence Patterns"));
				   	sbmi.add(new MuiMenuItem(mfr, "Sequence Set"));
			   	 	sbmi.add(new MuiMenuItem(mfr, "Sequence Arithmetic"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Binning"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Contrast Modification"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Convolution"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Correlation Map"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Edge Detection"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence FFT"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence HSB Tweak"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Interlace & Flicker"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Morphology"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Noise Generator"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Normalization"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Rotation & Shift"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Spatial Filtering"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Spatial Normalization"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Threshold"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Threshold Adaptive"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Warping"));

		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Copy & Resize"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Pair Arithmetic"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Pair Normalization"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Triplet Normalization"));

			   		// Every label here starts with "Src+Dst". action1 tests that prefix before the
			   		// Sequence prefix, inside the 'S' case.
			   		MuiMenu sbmi1 = new MuiMenu(this, this, mfr, "Src+Dst ...");
					m_modi.add(sbmi1);
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Arithmetic"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Binning"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Contrast Modification"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Correlation Map"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Convolution"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Edge Detection"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst FFT"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst HSB Tweak"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Interlace & Flicker"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Morphology"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Noise Generator"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Normalization"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Rotation & Shift"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Spatial Filtering"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Spatial Normalization"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Threshold"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Threshold Adaptive"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Warping"));

					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Pair Arithmetic"));
		   	   		sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Pair Normalization"));
		   	   		sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Triplet Normalization"));

					// These labels start with other words, so they are handled under their own
					// first letters. FFT Sequence needs an additional key check.
					MuiMenu sbmi2 = new MuiMenu(this, this, mfr, "... Sequence");
		   	   		m_modi.add(sbmi2);

			   	 	sbmi2.add(new MuiMenuItem(mfr, "Average Sequence"));
			   	 	sbmi2.add(new MuiMenuItem(mfr, "Difference Sequence"));
			   	 	if (XXAP.okObscureRD())
			   	 		sbmi2.add(new MuiMenuItem(mfr, "FFT Sequence"));
			   	 	sbmi2.add(new MuiMenuItem(mfr, "Tile Sequence"));
					}
		   	 	
			//measure menu
			if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) && !XXAP.sourceryMinimalViewer())
					{
					// Measure menu. Defect Analysis is added only when a customization or key
					// check holds.
					m_meas = new MuiMenu(this, this, mfr, "Measure");
					m_meas.add(new MuiMenuItem(mfr, "Intensity Calibration"));
					m_meas.add(new MuiMenuItem(mfr, "Spatial Calibration"));
					m_meas.addSeparator();

					m_meas.add(new MuiMenuItem(mfr, "Histogram"));
					m_meas.add(new MuiMenuItem(mfr, "Histogram Pair"));
					m_meas.add(new MuiMenuItem(mfr, "Mass & Moments"));
					m_meas.add(new MuiMenuItem(mfr, "Line Profile"));
					m_meas.add(new MuiMenuItem(mfr, "Radial Mass Plot"));
					m_meas.addSeparator();

					m_meas.add(new MuiMenuItem(mfr, "Ruler"));
					m_meas.add(new MuiMenuItem(mfr, "Protractor"));
					m_meas.add(new MuiMenuItem(mfr, "Cartesian Reticle"));
					m_meas.add(new MuiMenuItem(mfr, "Polar Reticle"));
					m_meas.add(new MuiMenuItem(mfr, "Distance & Angle Crosshairs"));
					m_meas.addSeparator();

					m_meas.add(new MuiMenuItem(mfr, "Shape Analysis"));
					m_meas.add(new MuiMenuItem(mfr, "Blob Analysis"));
					m_meas.add(new MuiMenuItem(mfr, "Particle Tracking"));
					m_meas.add(new MuiMenuItem(mfr, "SubPixel Edger"));
					m_meas.add(new MuiMenuItem(mfr, "Ellipse Fitter"));
					m_meas.add(new MuiMenuItem(mfr, "Crosshair Fitter"));
					m_meas.add(new MuiMenuItem(mfr, "Correlation Finder"));
					
					if (XXAP.okCustomized("Chrontel") || XXAP.okObscureRD())
						m_meas.add(new MuiMenuItem(mfr, "Defect Analysis"));
					}

			//graphics menu
			if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) && !XXAP.sourceryMinimalViewer())
					{
					// Each drawing item builds a default graphic and opens ImageGraphicDrawDialog
					// on it. Two "More ..." submenus share a label but hold different items.
					m_grap = new MuiMenu(this, this, mfr, "Draw");
					m_grap.add(new MuiMenuItem(mfr, "Arrow"));
					m_grap.add(new MuiMenuItem(mfr, "Text"));
					m_grap.add(new MuiMenuItem(mfr, "Point"));
					m_grap.add(new MuiMenuItem(mfr, "Points"));
					m_grap.addSeparator();

					m_grap.add(new MuiMenuItem(mfr, "Circle"));
					m_grap.add(new MuiMenuItem(mfr, "Circle Arc"));
					m_grap.add(new MuiMenuItem(mfr, "Diamond"));
					m_grap.add(new MuiMenuItem(mfr, "Line"));
					m_grap.add(new MuiMenuItem(mfr, "Parallel Lines"));
					m_grap.add(new MuiMenuItem(mfr, "Path Curve"));
					m_grap.add(new MuiMenuItem(mfr, "Polyline"));
					m_grap.add(new MuiMenuItem(mfr, "Rectangle"));
					m_grap.add(new MuiMenuItem(mfr, "Window"));
					MuiMenu sbmi1 = new MuiMenu(this, this, mfr, "More ...");
					m_grap.add(sbmi1);
					sbmi1.add(new MuiMenuItem(mfr, "Bezier Curve"));
					sbmi1.add(new MuiMenuItem(mfr, "Ellipse"));
					sbmi1.add(new MuiMenuItem(mfr, "Ellipse Arc"));
					m_grap.addSeparator();

					m_grap.add(new MuiMenuItem(mfr, "Annulus"));
					m_grap.add(new MuiMenuItem(mfr, "Annulus Arc"));
					m_grap.add(new MuiMenuItem(mfr, "Path Enclosed"));
					m_grap.add(new MuiMenuItem(mfr, "Polygon"));
					m_grap.add(new MuiMenuItem(mfr, "Rectangular Frame"));
					MuiMenu sbmi2 = new MuiMenu(this, this, mfr, "More ...");
					m_grap.add(sbmi2);
					sbmi2.add(new MuiMenuItem(mfr, "Bezier Region"));
					sbmi2.add(new MuiMenuItem(mfr, "Elliptical Annulus"));
					sbmi2.add(new MuiMenuItem(mfr, "Elliptical Annulus Arc"));
					sbmi2.add(new MuiMenuItem(mfr, "Rectangle Array"));
					m_grap.addSeparator();

					m_grap.add(new MuiMenuItem(mfr, "Graphic Manager"));
					m_grap.add(new MuiMenuItem(mfr, "Image Overlay"));
					m_grap.add(new MuiMenuItem(mfr, "Paint Brush"));
					m_grap.add(new MuiMenuItem(mfr, "Paint Fill"));
					}

			//aoi/roi menu
			if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) && !XXAP.sourceryMinimalViewer())
					{
					// Set AOI and Set ROI reuse their single pick dialogs. Set Full Image resets
					// both regions to the whole image.
					m_aoi = new MuiMenu(this, this, mfr, "Aoi");
					m_aoi.add(new MuiMenuItem(mfr, "Set AOI"));
					m_aoi.add(new MuiMenuItem(mfr, "Set ROI"));
					m_aoi.add(new MuiMenuItem(mfr, "Set Full Image"));
					m_aoi.add(new MuiMenuItem(mfr, "AOI/ROI Manager"));
					}
		   	 	
  		   	//help menu
			m_help = new MuiMenu(this, this, mfr, "Help");
			if (!XXAP.sourceryMinimalViewer())
			   	 	{
			   	 	m_help.add(new MuiMenuItem(mfr, "Vis-a-Vis"));
				   	}
		   	}

		//create non-top-level but non-menubar menuitems
		mi_cancel = new MuiMenuItem(mfr, "Cancel");
	 
    	//adjust enable/disable
		ErrLog.postTraceRD(this, "ImageViewer1:: Do enable/disable");
		setDisable();
	
		//the client comp delegate
		ErrLog.postTraceRD(this, "ImageViewer1:: Create client");
    	// Windows and Linux get their own canvas subclasses, and any other platform gets the plain
    	// AWT canvas. Each canvas receives an AdaptIVAC so its notifications reach IVACMuiAction.
    	if (WinPeer.isWindows())
    	 	canvas = new ImageViewerWinCanvas(this, new AdaptIVAC(this), imdim);
    	else
		if (WinPeer.isLinux())
    	 	canvas = new ImageViewerLnxCanvas(this, new AdaptIVAC(this), imdim);
		else
    	 	canvas = new ImageViewerAwtCanvas(this, new AdaptIVAC(this), imdim);
    	// The custom layout hands all placement to layout1. Only the canvas and the two scrollbars
    	// are added here; the panels are added later by addStatusbar, addShortcuts and
    	// addAdjustments.
    	swingSetLayout(new Layout());
    	swingAdd(canvas);
    	swingAdd(panxscroll);
    	swingAdd(panyscroll);

		//setsizes
		ErrLog.postTraceRD(this, "ImageViewer1:: Set sizes");
		// First sizing pass, with the cascade request. show runs a second pass, with the
		// full-screen request, the first time the frame is displayed.
		setInitialSize(ImageViewer1Parms.SIZE_CASCADE);

		//register ourselves
		ErrLog.postTraceRD(this, "ImageViewer1:: Add listeners");
    	// The component listener is needed for componentMoved, which repaints when the canvas
    	// draws with api 88 or 89.
    	addComponentListener(this);
    	// The listener object is kept in ada_NML so dispose can remove exactly this instance.
    	MuiStyle.addMovementListener(ada_NML = new AdaptNML(this));

		//initialize the display lut from the hosting environment
		ErrLog.postTraceRD(this, "ImageViewer1:: Load lut");
		// The stored viewer LUT is loaded unless the NoDefaultLut option is given, the LUT image
		// could not be made, or no LUT parms are stored.
		if (options.indexOf("NoDefaultLut") < 0 && lutimageobj != null && parms.theImageLutParms4 != null)
			{
			//load lut
    	  	ImageLutFrame.setLutFromParms(lutimageobj, this, parms.theImageLutParms4);
			// A non-identity LUT for the current buffer changes the displayed values. The LUT mode
			// therefore switches to the viewer's palette, and the user is advised in all but two
			// styles.
			if (!lutimageobj.isLutIdentity(getCurrentBuffer()))
				{
				parms.lutmode = ImageViewer1Parms.LUTMODE_VIEWERS;
				
				//advise that the palette alters the display
				if (!(XXAP.isPuttFitStyle()) && !(XXAP.isROSFidsStyle()))
					ErrLog.postAdviseECS(0, this, mfr.fxyz("The displayed image does not show the 'true' pixel values.\n"+
					                                                 "The Viewer's Palette, previously set, is altering the displayed image.\n"+
					                                                 "Use, View, Viewer's Palette to disable the alteration(s)."));
				}
			}

		//statusbar
		ErrLog.postTraceRD(this, "ImageViewer1:: Add status bar");
    	// addStatusbar(0) uses the stored status bar style. The checkbox then reflects whether a
    	// panel was actually made, because only style 97 makes one.
    	addStatusbar(0);
		cmi_statusbar1.setState(pan_statusbar != null);   																  
		setStatusbarVisible(cmi_statusbar1.getState());

		//menu
		ErrLog.postTraceRD(this, "ImageViewer1:: Update menu bar");
		// The menu bar starts shown, and updateMenuBar installs it on the frame.
		cmi_menubar1.setState(true);
		updateMenuBar();

    	//initialize instance from parms
		ErrLog.postTraceRD(this, "ImageViewer1:: Init display canvas");
		// Canvas state is set from parms only now. Zoom goes in as ratio 1.0 with button 0,
		// because zoomonoff was forced to 0 earlier.
		canvas.setCursor		(parms.cursoron > 0 || cursorcount > 0, parms.cursorpos.x, parms.cursorpos.y, parms.cursorcolor, parms.cursorclick);
    	canvas.setZoom			(parms.zoomonoff == 0 ? 1.0 : parms.zoomratio, parms.panpos.x, parms.panpos.y, parms.zoomonoff == 0 ? 0 : (parms.zoomclick == 0 ? 0 : parms.zoombutton));
    	canvas.setOrient		(ImageViewer1FlipDialog.mapOrientCodes(parms.orient));
    	canvas.setPanScrollMode	(parms.panmode);
		canvas.setDisplayMode	(parms.resizemode, parms.resizealg, parms.yignore);
		//api
		if (canvas instanceof ImageViewerWinCanvas)
    	 	((ImageViewerWinCanvas)canvas).setDisplayAPI(parms.apimodes, parms.apiDDdualbuf, parms.apiDDwaitVB, parms.apiDDchromakey);
		else
    	 	canvas.setDisplayAPI(parms.apimodes);
    	// The canvas receives the LUT mode settled above, which may already have switched to the
    	// viewer's palette.
    	canvas.setLut			(parms.lutmode, parms.lutpremode); 
    	canvas.setThreads		(parms.apiNthread);

		//register and start the pan/scroll/update loop
		ErrLog.postTraceRD(this, "ImageViewer1:: Hook imagobj");
		// The viewer registers with the image only after the canvas is fully configured, so the
		// first image event finds it ready. The rate thread starts after that.
		this.imageobj.addViewer(this);
		ErrLog.postTraceRD(this, "ImageViewer1:: Start runnable");
    	startRunnable();
	
		//finally, for anyone to hook us
		ErrLog.postTraceRD(this, "ImageViewer1:: Add listeners");
		// The mouse listener is added last. mouseClicked opens the popup on button 3.
		addMouseListener(this);
		}

		/**
		 * Builds a new bar on every call from the menus that exist, skipping null ones.
		 * updateMenuBar calls it on each toggle, and the help menu goes in through setHelpMenu.
		 */
		protected MuiMenuBar makeMenuBar()
			{
			MuiMenuBar mb = new MuiMenuBar();
			if (m_file != null)
				mb.add(m_file);
			if (m_view != null)
				mb.add(m_view);
			if (m_exam != null)
				mb.add(m_exam);
			if (m_modi != null)
				mb.add(m_modi);
			if (m_meas != null)
				mb.add(m_meas);
			if (m_grap != null)
				mb.add(m_grap);
			if (m_aoi != null)
				mb.add(m_aoi);
			if (m_capt != null)
				mb.add(m_capt);
			if (m_help != null)
				mb.setHelpMenu(m_help);
			return(mb);
			}

		/**
		 * Builds a new popup on every call. One style gets its own fixed short list; the others
		 * get the checkbox twins, synced from the menu-bar items, followed by every top-level menu
		 * that exists.
		 */
		protected MuiPopupMenu makePopupMenu(Component comp)
			{
			MuiPopupMenu pm = new MuiPopupMenu(this, this, "Menu Bar");
			MoiFrases frases = new MoiFrases(getClass());
			if (XXAP.isPuttFitStyle())
				{
				pm.add(cmi_fullscreen1);
				pm.addSeparator();
				pm.add(new MuiMenuItem(frases, "Save Image"));
				pm.add(new MuiMenuItem(frases, "Load Image"));
				pm.add(new MuiMenuItem(frases, "Print Image"));
				pm.addSeparator();
				pm.add(new MuiMenuItem(frases, "Zoom"));
				pm.add(new MuiMenuItem(frases, "Palette"));
				pm.addSeparator();
				pm.add(new MuiMenuItem(frases, "Line Overlay"));
				pm.add(new MuiMenuItem(frases, "Box Overlay"));
				pm.addSeparator();
				MuiMenu mm = new MuiMenu(this, this, frases, "Advanced ...");
				pm.add(mm);
				mm.add(new MuiMenuItem(frases, "Image Attributes"));
				mm.add(new MuiMenuItem(frases, "Display Options"));
				}
			else
				{
				// The Menu Bar item is disabled in full screen, where setFullScreen has already
				// taken the bar off the frame.
				if (cmi_menubar3 != null)
					{
					if (fullscreen)
						{
						cmi_menubar3.setEnabled(false);
						}
					cmi_menubar3.setState(cmi_menubar1.getState());
					pm.add(cmi_menubar3);
					}

				if (cmi_shortcuts3 != null)
					{
					cmi_shortcuts3.setState(cmi_shortcuts1.getState());
					pm.add(cmi_shortcuts3);
					}

				if (cmi_statusbar3 != null)
					{
					cmi_statusbar3.setState(cmi_statusbar1.getState());
					pm.add(cmi_statusbar3);
					}

				if (cmi_fullscreen3 != null)
					{
					// Full screen also copies the enabled state, so a disabled menu-bar item is
					// disabled in the popup too.
					cmi_fullscreen3.setState(cmi_fullscreen1.getState());
					cmi_fullscreen3.setEnabled(cmi_fullscreen1.isEnabled());
					pm.add(cmi_fullscreen3);
					}

				if (cmi_ontop3 != null)
					{
					cmi_ontop3.setState(cmi_ontop1.getState());
					pm.add(cmi_ontop3);
					}

				pm.insertSeparator(5);		// arbitrary but enough for items above until updated

				if (m_file != null)
					pm.add(m_file);

				if (m_view != null)
					pm.add(m_view);

				if (m_exam != null)
					pm.add(m_exam);

				if (m_modi != null)
					pm.add(m_modi);

				if (m_meas != null)
					pm.add(m_meas);

				if (m_grap != null)
					pm.add(m_grap);

				if (m_aoi != null)
					pm.add(m_aoi);

				if (m_capt != null)
					pm.add(m_capt);

				if (m_help != null)
					pm.add(m_help);
				}

			// Cancel goes in at position 0 and a separator at position 1 in both branches, so the
			// popup always opens with Cancel set apart from the rest.
			if (mi_cancel != null)
				pm.insert(mi_cancel, 0);

			pm.insertSeparator(1);
			return(pm);
			}

		/**
		 * With the Menu Bar item on, a new bar goes onto the frame. With it off, the new bar is
		 * handed to setScriptMenuBar and the frame's bar is removed.
		 */
		protected void updateMenuBar()
			{
			if (cmi_menubar1.getState())
				{
				super.setMuiMenuBar(makeMenuBar());
				}
			else
				{
				setScriptMenuBar(makeMenuBar());
				super.setMuiMenuBar(null);
				}
			}

		/**
		 * The thread is a daemon in MuiSystem's daemon group, so it does not keep the JVM running.
		 * Its name carries the -ImageViewer1 suffix.
		 */
		protected void startRunnable()
			{
			thrd = new Thread(
				MuiSystem.theDaemonThreadGroup,
				this, 
				MuiSystem.theThreadNamePrefix+"-ImageViewer1");
			thrd.setDaemon(true); 
			thrd.start();
			}

		/**
		 * Stops the rate thread: set the flag, interrupt any sleep, then wait for the thread to
		 * end. The join is skipped when called on the rate thread itself, which would otherwise
		 * wait on itself forever. An interrupt of the waiting thread is swallowed.
		 */
		private void stopp()
			{
			Thread lwt = thrd;
			if ((lwt != null) && (lwt != Thread.currentThread()))
				{
				try
					{
					thrdflag = true;
						{
						lwt.interrupt();
						lwt.join();
						}
					}
				catch (InterruptedException iie)
					{}
				lwt = null;
				}
			}

		/**
		 * Order matters. Parms are saved for the image first, so the next viewer of the same image
		 * can pick them up in its constructor. Then the canvas, the image registration and the
		 * movement listener are released, and the thread is stopped before the frame is disposed.
		 */
		public void dispose()
			{
			ImageViewer0Parms.setImageSpecificParms(imageobj,this,parms);
			if (canvas != null)
				{
				canvas.dispose();
				}
			if (imageobj != null)
				imageobj.removeViewer(this);
			MuiStyle.removeMovementListener(ada_NML);
			stopp();
			super.dispose();
			}

		/**
		 * Stops the rate thread if the viewer is collected without dispose having run.
		 */
		protected void finalize() throws Throwable
			{
			stopp();
			super.finalize();
			}

		/**
		 * Returns a clone, so callers such as Launch 2nd Viewer work on their own object.
		 */
		public Object getParms()
			{
			return((ImageViewer1Parms) parms.clone());
			}

		/**
		 * Re-reads the image after a resolution change and rebuilds everything sized from it:
		 * regions, input ranges, cursor, menus, LUT image, pixel hints and aspect ratio. It
		 * finishes with a relayout and a full canvas re-setup.
		 */
		protected void configureResolution(int buffer)
			{
			imdim    = imageobj.getImdim();
			imdim3   = imageobj.getImdim3();
			imdata  = imageobj.getImageData();
			// The ROI and AOI are reset to the whole image at its new size, and any region chosen
			// earlier is dropped.
			iproi1 = new ImageROI1(imageobj,
				new ColorSpace(imdata.pixelhint),
				new GraphicWindow(new Jpxyd(0, 0), imdim.sex, imdim.sey));
			int tmpdispparam = (XXAP.getCompiledVersion() >= 20)? 1632: 0;
			ipaois = new ImageAOISeqPG(imageobj,
				new ColorSpace(imdata.pixelhint),tmpdispparam,
				(Jpxywindow) imdim.clone(),
				0, imdim3.sez-1
				);

			// A negative buffer keeps the current one; the result is capped at the new count. For
			// example, buffer 7 with 4 buffers gives 3.
			parms.buffer = Math.min((buffer >= 0)? buffer : parms.buffer, imdim3.sez-1);

			// Ranges are replaced before the inputs are rebound, so the rebound values fall inside
			// the new limits.
			ni_buffer.setConstraints(new MoiConstraintLong(0, imdim3.sez-1));
			ni_panpos1x.setConstraints(new MoiConstraintLong(0, imdim.sex-1));
			ni_panpos2x.setConstraints(new MoiConstraintLong(0, imdim.sex-1));
			ni_panpos1y.setConstraints(new MoiConstraintLong(0, imdim.sey-1));
			ni_panpos2y.setConstraints(new MoiConstraintLong(0, imdim.sey-1));

			ni_panpos1x.setVar(new RefIntVar(parms.panpos.x));
			ni_panpos2x.setVar(new RefIntVar(parms.panpos.x));
			ni_panpos1y.setVar(new RefIntVar(parms.panpos.y));
			ni_panpos2y.setVar(new RefIntVar(parms.panpos.y));
			ni_buffer.setVar(new RefIntVar(parms.buffer));

			// Like the constructor, the cursor is clamped only from above; for example, x 1000 on
			// a new 512-wide image becomes 511.
			parms.cursorpos.x = Math.min(parms.cursorpos.x, imdim.sex-1);
			parms.cursorpos.y = Math.min(parms.cursorpos.y, imdim.sey-1);

			// HV is recomputed from the clamped XY before the canvas and the cursor dialog are
			// updated.
			setCursorXYHV();
			setNewCursor(parms.cursorpos.x, parms.cursorpos.y);

			if (dlg_cursor != null)
				{
				dlg_cursor.updateXYConstraints();
				dlg_cursor.updateHVConstraints();
				dlg_cursor.updateXY();
				dlg_cursor.updateHV();
				}

			if (mi_palette != null)
				mi_palette.setEnabled(imageobj.hasLut());

			if (mi_seqplay != null)
				mi_seqplay.setEnabled(imdim3.sez > 1);
			if (mi_seqshow != null)
				mi_seqshow.setEnabled(imdim3.sez > 1);

			// Zoom is switched off, and the canvas gets ratio 1.0 at the current pan position.
			parms.zoomonoff = 0;
			canvas.setZoom(
				(parms.zoomonoff == 0)? 1.0: parms.zoomratio,
				parms.panpos.x,
				parms.panpos.y,
				(parms.zoomonoff == 0)? 0: ((parms.zoomclick == 0)? 0: parms.zoombutton));
			// The LUT image is rebuilt only when its bit depth differs from the image's. The
			// stored LUT parms are then applied to the new one.
			if ((lutimageobj != null) && (lutimageobj.getImageData().i_bitsused != imdata.i_bitsused))
				{
				lutimageobj.removeViewer(this);
				lutimageobj.destruct();
				try
					{
					lutimageobj = new MemImageObj(getTitle(), "", 0, new Jpxyz(1, 1, 1),
						imdata.i_bitsused, 0, 67, 3, imdata.i_bitsused, 1, 0, 0, 0);
					if (lutimageobj != null)
						{
						lutimageobj.addViewer(this);
						if (parms.theImageLutParms4 != null)
							ImageLutFrame.setLutFromParms(lutimageobj,this,parms.theImageLutParms4);
						}
					}
				catch (JpxerrnoException jpxe) {}
				}
			// pixel hints shown as they are; all others are displayed with hint 3
			switch (imdata.pixelhint)
				{
			case 1:
			case 3:
			case 4:
			case 36:
			case 67:
				{
				displayPixelHint = imdata.pixelhint;
				break;
				}
			default:
				{
				displayPixelHint = 3;
				break;
				}
				}
			// Sets the extra space bits for default regions. An image with a raw pximage of hint
			// 33 gets 512; any other gets 0.
			defaultAoiSpaceBayer = (imageobj.hasRawPximageWithHint(33))?
				512: 0;

			// The same rule as in the constructor: an aspect ratio of 0.0 falls back to 1.0.
			double dimxy = imageobj.getImageAspectRatio();
			parms.resizeAspectDflt = (dimxy != 0.0)? dimxy: 1.0;

			// Menus are found by label in the installed bar. Nothing changes while the bar is off
			// the frame.
			MuiMenuBar mb;
			if ((mb = super.getMuiMenuBar()) != null)
				{
				MuiMenu m;
				if ((m = MuiMenu.getLabeledMuiMenu(mb, "Modify")) != null)
					{
					m.setEnabled(imageobj.isReadWrite());
					}
				if ((m = MuiMenu.getLabeledMuiMenu(mb, "File")) != null)
					{
					MuiMenuItem mi;
					if ((mi = MuiMenu.getLabeledMuiMenuItem(mb, "Load Image")) != null)
						{
						mi.setEnabled(imageobj.isReadWrite());
						}
					if ((mi = MuiMenu.getLabeledMuiMenuItem(mb, "Load Image Sequence")) != null)
						{
						mi.setEnabled(imageobj.isReadWrite());
						}
					}
				}
			// invalidate and doLayout run layout1 at the new size before the canvas is set up
			// again and repainted.
			invalidate();
			doLayout();
			canvas.resetupAndRepaint();
			}

		public int getDisplayPixelHint()
			{
			return(displayPixelHint);
			}

		public int getStatusFormat()
			{
			return(this.parms.statusFormat);
			}

		/**
		 * Stores the format and, when the status bar is the viewer's own status canvas, rebuilds
		 * and shows its message at once.
		 */
		public void setStatusFormat(int tmpFormat)
			{
			this.parms.statusFormat = tmpFormat;
			if ((this.pan_statusbar != null) && (this.pan_statusbar instanceof ImageViewer1StatusCanvas))
				{
				String sta = ((ImageViewer1StatusCanvas) this.pan_statusbar).makeMesg();
				((ImageViewer1StatusCanvas) this.pan_statusbar).setMesg(sta);
				}
			}

		/**
		 * While full screen is the stored sizing, a cascade request uses windowSizing0, the sizing
		 * saved before full screen, so cascading does not enter full screen again.
		 */
		protected void setInitialSize(int sp)
			{
			if ((parms.windowSizing == ImageViewer1Parms.SIZE_FULLSCREEN) &&
				(sp == ImageViewer1Parms.SIZE_CASCADE))
				{
				setInitialSize(sp, parms.windowSizing0);
				}
			else
				{
				setInitialSize(sp, parms.windowSizing);
				}
			}

    /**
     * A style packs three things. The low byte's letter picks the area: F the main frame's first
     * component, S the unbounded work area, f the work area, s the screen. Bits 0x800 to
     * 0x10000000 pick a tile within it, and bit 0x20000000 takes a caption offset off the height.
     * Only the listed combinations match; anything else takes default, which acts only on request
     * 'c' and then returns.
     */
    protected void setInitialSize(int request, int style) {
      // For three styles an unset style becomes 0x66, which is the char value 'f', so those
      // viewers fit the work area.
      if (
        (
          XXAP.isICASStyle() || 
          XXAP.isWatchGuardStyle() || 
          XXAP.isROSFidsStyle()
        ) && 
        (style == 0)
      ) style = 0x66;

      // The work area is read up front. The 'f' group and the 'F' fallback use it in the code
      // after the switch.
      Rectangle rc = MuiAWT.getScreenWorkArea();
      switch (style) {
      //----------------------------------------------------------------------------------
      // fit to the area of the main frame's first component
      case 'F':
      // Each case adds one tile code, alone or with 0x20000000, to the letter. For example,
      // 'F'+0x20000900 equals 0x20000946; masking with 0x1fffff00 leaves 0x900.
      case 'F'+0x800:
      case 'F'+0x900:
      case 'F'+0xa00:
      case 'F'+0xb00:
      case 'F'+0x1000:
      case 'F'+0x2000:
      case 'F'+0x3000:
      case 'F'+0x4000:
      case 'F'+0x5000:
      case 'F'+0x6000:
      case 'F'+0x10000:
      case 'F'+0x20000:
      case 'F'+0x30000:
      case 'F'+0x40000:
      case 'F'+0x50000:
      case 'F'+0x60000:
      case 'F'+0x70000:
      case 'F'+0x80000:
      case 'F'+0x90000:
      case 'F'+0x100000:
      case 'F'+0x200000:
      case 'F'+0x300000:
      case 'F'+0x400000:
      case 'F'+0x500000:
      case 'F'+0x600000:
      case 'F'+0x700000:
      case 'F'+0x800000:
      case 'F'+0x900000:
      case 'F'+0xa00000:
      case 'F'+0xb00000:
      case 'F'+0xc00000:
      case 'F'+0x1000000:
      case 'F'+0x2000000:
      case 'F'+0x3000000:
      case 'F'+0x4000000:
      case 'F'+0x5000000:
      case 'F'+0x6000000:
      case 'F'+0x7000000:
      case 'F'+0x8000000:
      case 'F'+0x9000000:
      case 'F'+0xa000000:
      case 'F'+0xb000000:
      case 'F'+0xc000000:
      case 'F'+0xd000000:
      case 'F'+0xe000000:
      case 'F'+0xf000000:
      case 'F'+0x10000000:
      case 'F'+0x20000800:
      case 'F'+0x20000900:
      case 'F'+0x20000a00:
      case 'F'+0x20000b00:
      case 'F'+0x20001000:
      case 'F'+0x20002000:
      case 'F'+0x20003000:
      case 'F'+0x20004000:
      case 'F'+0x20005000:
      case 'F'+0x20006000:
      case 'F'+0x20010000:
      case 'F'+0x20020000:
      case 'F'+0x20030000:
      case 'F'+0x20040000:
      case 'F'+0x20050000:
      case 'F'+0x20060000:
      case 'F'+0x20070000:
      case 'F'+0x20080000:
      case 'F'+0x20090000:
      case 'F'+0x20100000:
      case 'F'+0x20200000:
      case 'F'+0x20300000:
      case 'F'+0x20400000:
      case 'F'+0x20500000:
      case 'F'+0x20600000:
      case 'F'+0x20700000:
      case 'F'+0x20800000:
      case 'F'+0x20900000:
      case 'F'+0x20a00000:
      case 'F'+0x20b00000:
      case 'F'+0x20c00000:
      case 'F'+0x21000000:
      case 'F'+0x22000000:
      case 'F'+0x23000000:
      case 'F'+0x24000000:
      case 'F'+0x25000000:
      case 'F'+0x26000000:
      case 'F'+0x27000000:
      case 'F'+0x28000000:
      case 'F'+0x29000000:
      case 'F'+0x2a000000:
      case 'F'+0x2b000000:
      case 'F'+0x2c000000:
      case 'F'+0x2d000000:
      case 'F'+0x2e000000:
      case 'F'+0x2f000000:
      case 'F'+0x30000000:

               // In combined mode, or when the component or handle lookup throws, the group breaks
               // out to the work-area fit after the switch.
               if (!XXAP.combinedMainViewer()) {
                 //--------------------------------

               Point j_utmframe_pos   = new Point(0,0);
               // The position is the first component's location inside the main frame window, plus
               // the main frame's location on screen, so the viewer covers that component.
               Point gpcalcpanel_pos  = new Point(0,0);
               try { Component c 
                              = XXAP.theMainFrame.getComponent(0);

                     j_utmframe_pos     = AwtX.getLocationOnWindow(
                                          XXAP.theMainFrame.gethWnd(),
                                          c
                                          ); 
                     gpcalcpanel_pos    = XXAP.theMainFrame.getLocationOnScreen();
                         int caption_offset = 0;
                         // With the caption bit, the component's y offset within the window is
                         // taken off the height.
                         if ((style & 0x2000_0000) != 0) {
                           caption_offset = j_utmframe_pos.y;
                         }
                         // On Windows the tile area is the component's size. For example, 800x600
                         // with a 30-pixel caption offset gives 800x570, and a negative height
                         // becomes 0.
                         if (WinPeer.isWindows()) {
                           //----------------------
                              setInitialSize(
                                   (style & 0x1fffff00), // window position bits
                                   new Dimension (
                                     c.getSize().width,
                                     Math.max(
                                       0, c.getSize().height - caption_offset
                                     )
                                   ),
                                   j_utmframe_pos,
                                   gpcalcpanel_pos
                              );
                         }
                         // On Linux the height reaches the bottom of the work area. For example,
                         // 1000 - (40 + 60) - 0 gives 900, with the width still taken from the
                         // component.
                         if (WinPeer.isLinux()) {
                           //---------------------
                           // height reaches down to the bottom of the work area
                              setInitialSize(
                                  (style & 0x1fffff00), // window position bits
                                  new Dimension (
                                    c.getSize().width,
                                    Math.max(
                                      0, rc.height - 
                                         (j_utmframe_pos.y + gpcalcpanel_pos.y)
                                       - caption_offset
                                    )
                                  ),
                                  j_utmframe_pos,
                                  gpcalcpanel_pos
                              );
                            }// WinPeer.isLinux()
                         // The method returns even on a platform that is neither Windows nor
                         // Linux, in which case the bounds stay unchanged.
                         return;
                   }
                   catch (WinPeerException e){}
                   catch (IllegalComponentStateException e) {}
                   catch (ArrayIndexOutOfBoundsException e){}
               } // !XXAP.combinedMainViewer()
               // Reached in combined mode or after a caught exception; the work-area fit after the
               // switch takes over.
               break;
      //-----------------------------------------------------------------------------
      // fit to the unbounded screen work area
      case 'S':
      // Here the caption bit takes off twice the caption height, not a component offset, and the
      // tile area is the unbounded work area at its own corner.
      case 'S'+0x800:
      case 'S'+0x900:
      case 'S'+0xa00:
      case 'S'+0xb00:
      case 'S'+0x1000:
      case 'S'+0x2000:
      case 'S'+0x3000:
      case 'S'+0x4000:
      case 'S'+0x5000:
      case 'S'+0x6000:
      case 'S'+0x10000:
      case 'S'+0x20000:
      case 'S'+0x30000:
      case 'S'+0x40000:
      case 'S'+0x50000:
      case 'S'+0x60000:
      case 'S'+0x70000:
      case 'S'+0x80000:
      case 'S'+0x90000:
      case 'S'+0x100000:
      case 'S'+0x200000:
      case 'S'+0x300000:
      case 'S'+0x400000:
      case 'S'+0x500000:
      case 'S'+0x600000:
      case 'S'+0x700000:
      case 'S'+0x800000:
      case 'S'+0x900000:
      case 'S'+0xa00000:
      case 'S'+0xb00000:
      case 'S'+0xc00000:
      case 'S'+0x1000000:
      case 'S'+0x2000000:
      case 'S'+0x3000000:
      case 'S'+0x4000000:
      case 'S'+0x5000000:
      case 'S'+0x6000000:
      case 'S'+0x7000000:
      case 'S'+0x8000000:
      case 'S'+0x9000000:
      case 'S'+0xa000000:
      case 'S'+0xb000000:
      case 'S'+0xc000000:
      case 'S'+0xd000000:
      case 'S'+0xe000000:
      case 'S'+0xf000000:
      case 'S'+0x10000000:
      case 'S'+0x20000800:
      case 'S'+0x20000900:
      case 'S'+0x20000a00:
      case 'S'+0x20000b00:
      case 'S'+0x20001000:
      case 'S'+0x20002000:
      case 'S'+0x20003000:
      case 'S'+0x20004000:
      case 'S'+0x20005000:
      case 'S'+0x20006000:
      case 'S'+0x20010000:
      case 'S'+0x20020000:
      case 'S'+0x20030000:
      case 'S'+0x20040000:
      case 'S'+0x20050000:
      case 'S'+0x20060000:
      case 'S'+0x20070000:
      case 'S'+0x20080000:
      case 'S'+0x20090000:
      case 'S'+0x20100000:
      case 'S'+0x20200000:
      case 'S'+0x20300000:
      case 'S'+0x20400000:
      case 'S'+0x20500000:
      case 'S'+0x20600000:
      case 'S'+0x20700000:
      case 'S'+0x20800000:
      case 'S'+0x20900000:
      case 'S'+0x20a00000:
      case 'S'+0x20b00000:
      case 'S'+0x20c00000:
      case 'S'+0x21000000:
      case 'S'+0x22000000:
      case 'S'+0x23000000:
      case 'S'+0x24000000:
      case 'S'+0x25000000:
      case 'S'+0x26000000:
      case 'S'+0x27000000:
      case 'S'+0x28000000:
      case 'S'+0x29000000:
      case 'S'+0x2a000000:
      case 'S'+0x2b000000:
      case 'S'+0x2c000000:
      case 'S'+0x2d000000:
      case 'S'+0x2e000000:
      case 'S'+0x2f000000:
      case 'S'+0x30000000:
            {
               int caption_offset = 0;
               if ((style & 0x2000_0000) != 0) {
                 caption_offset = 2 * WinPeer.captionHeight;
               }
               rc = MuiAWT.getScreenWorkAreaUnbounded();
               setInitialSize(
               (style   & 0x1fffff00),
                 new Dimension(rc.width,Math.max(0, rc.height-caption_offset)),
                 new Point(rc.x, rc.y),
                 new Point(0,0)
               ); // end call
               return;
            }
      //---------------------------------------------------------------------------------
      // fit to the screen work area, see below
      case 'f':
      case 'f'+0x800:
      case 'f'+0x900:
      case 'f'+0xa00:
      case 'f'+0xb00:
      case 'f'+0x1000:
      case 'f'+0x2000:
      case 'f'+0x3000:
      case 'f'+0x4000:
      case 'f'+0x5000:
      case 'f'+0x6000:
      case 'f'+0x10000:
      case 'f'+0x20000:
      case 'f'+0x30000:
      case 'f'+0x40000:
      case 'f'+0x50000:
      case 'f'+0x60000:
      case 'f'+0x70000:
      case 'f'+0x80000:
      case 'f'+0x90000:
      case 'f'+0x100000:
      case 'f'+0x200000:
      case 'f'+0x300000:
      case 'f'+0x400000:
      case 'f'+0x500000:
      case 'f'+0x600000:
      case 'f'+0x700000:
      case 'f'+0x800000:
      case 'f'+0x900000:
      case 'f'+0xa00000:
      case 'f'+0xb00000:
      case 'f'+0xc00000:
      case 'f'+0x1000000:
      case 'f'+0x2000000:
      case 'f'+0x3000000:
      case 'f'+0x4000000:
      case 'f'+0x5000000:
      case 'f'+0x6000000:
      case 'f'+0x7000000:
      case 'f'+0x8000000:
      case 'f'+0x9000000:
      case 'f'+0xa000000:
      case 'f'+0xb000000:
      case 'f'+0xc000000:
      case 'f'+0xd000000:
      case 'f'+0xe000000:
      case 'f'+0xf000000:
      case 'f'+0x10000000:
      case 'f'+0x20000800:
      case 'f'+0x20000900:
      case 'f'+0x20000a00:
      case 'f'+0x20000b00:
      case 'f'+0x20001000:
      case 'f'+0x20002000:
      case 'f'+0x20003000:
      case 'f'+0x20004000:
      case 'f'+0x20005000:
      case 'f'+0x20006000:
      case 'f'+0x20010000:
      case 'f'+0x20020000:
      case 'f'+0x20030000:
      case 'f'+0x20040000:
      case 'f'+0x20050000:
      case 'f'+0x20060000:
      case 'f'+0x20070000:
      case 'f'+0x20080000:
      case 'f'+0x20090000:
      case 'f'+0x20100000:
      case 'f'+0x20200000:
      case 'f'+0x20300000:
      case 'f'+0x20400000:
      case 'f'+0x20500000:
      case 'f'+0x20600000:
      case 'f'+0x20700000:
      case 'f'+0x20800000:
      case 'f'+0x20900000:
      case 'f'+0x20a00000:
      case 'f'+0x20b00000:
      case 'f'+0x20c00000:
      case 'f'+0x21000000:
      case 'f'+0x22000000:
      case 'f'+0x23000000:
      case 'f'+0x24000000:
      case 'f'+0x25000000:
      case 'f'+0x26000000:
      case 'f'+0x27000000:
      case 'f'+0x28000000:
      case 'f'+0x29000000:
      case 'f'+0x2a000000:
      case 'f'+0x2b000000:
      case 'f'+0x2c000000:
      case 'f'+0x2d000000:
      case 'f'+0x2e000000:
      case 'f'+0x2f000000:
      case 'f'+0x30000000:
               // Nothing happens in this group. The code after the switch fits the window to the
               // work area read at the start.
               break;
      //---------------------------------------------------------------------------------
      case 's': // full screen
               // For four styles, a full-screen request turns real full screen on through the
               // checkbox. Any other request or style just covers the screen size at 0,0 and
               // leaves the window style as it is.
               if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) {
                 if (request == 's') {
                 //------------------
                   cmi_fullscreen1.setState(true);
                   setFullScreen(cmi_fullscreen1.getState(), false);
                     return;
                 }
               }
               setBounds(0,0,MuiAWT.screenSize.width,
               MuiAWT.screenSize.height);
               return;
      //----------------------------------------------------------------- 
      default: if (request == 'c') {
                 //-----------------
                 // size to half the work area plus the surrounding panels

               MuiIconPanel panel = (dlg_shortcuts == null) ?
                                    pan_shortcuts    : null;
               // Unrecognised styles act only on request 'c', and return either way. The size is
               // half the work area plus the docked shortcuts (unless they float), the status bar
               // and the adjustments. For example, a 1600x900 area, 60x400 shortcuts, a 20-pixel
               // status bar and no adjustments give 860x470 before insets.
               MuiCanvas    statusbar = pan_statusbar;
               MuiPanel     pan_adj   = pan_adjustments;
                 //------------------

               Dimension rci = (panel        != null) ? 
                               panel.size()  : new Dimension(0,0);
               Dimension rcs = (statusbar    != null) ?  
                               statusbar.size() : new Dimension(0,0);
               Dimension rca = new Dimension(0,0);
               Dimension rcr = new Dimension(0,0);
               if ((pan_adj != null)) { 
                        rca = pan_adj.getPreferredSize();
                        if (rca.width / 2 >= rca.height) {
                        // wide adjustments panel: stack it below instead of beside
                        //----------------------------------- 
                           rcr    = pan_adj.getPreferredSize();
                           rca    = new Dimension(0,0);
                        }
               }   
               Insets insets = getContentPane().getInsets();

               // At most one of rca and rcr is non-zero: rca is a panel placed beside the image,
               // rcr one stacked below. Each enters only the dimension it extends, and max keeps
               // the frame at least as big as that panel.
               int width   = Math.max(rcr.width, rc.width/2 + rca.width + rci.width);
               int height  = Math.max(rca.height,rc.height/2 + rcs.height + rcr.height);
               // The loop tests the size from the previous pass, so a panel that already fits
               // stops it at once. A panel that still does not fit after xcnt 3 keeps its last
               // size.
               if (rci.width != 0) {
                  // add icon columns until the icon panel fits the height
                  for (int xcnt = 1; xcnt < 4; xcnt++) {
                    if (rci.height <= height - rcr.height) {
                        break; 
                    }
                    width = width - rci.width;
                    rci   = panel.getPreferredSizeForXcnt(xcnt);
                    width = width + rci.width;
                  }
               }

               setLocation(rc.x, rc.y); // top left of the work area
               // size may not exceed the work area
               width   += insets.left + insets.right;
               height  += insets.top  + insets.bottom;
               // After the insets are added the size is clamped to the work area; for example,
               // 1700 wide on a 1600-wide area becomes 1600.
               width    = Math.min(rc.width,  width);
               height   = Math.min(rc.height, height);
               setSize(width, height);
      }// end of 'c' cases
               return;
      //------------------------------------------------------------------
      } // end top level switch
      //-------------------

      int caption_offset = 0;
      // Reached for the 'f' group and for the 'F' fallback. The caption bit takes off twice the
      // caption height.
      if ((style & 0x2000_0000) != 0) {
        caption_offset = 2*WinPeer.captionHeight;
      }
      // For example, style 'f'+0x1000 on a 1920x1040 work area at 0,0 masks to 0x1000 and gives
      // bounds 0,0,640,520.
      setInitialSize(
      (style & 0x1fffff00),
        new Dimension(rc.width,Math.max(0, rc.height-caption_offset)),
        new Point(rc.x, rc.y),
        new Point(0,0)
      );

    } // setInitialSize

    /**
     * Places the frame on one tile of an area of size rc whose corner is pos+offset. The tile code
     * picks a 2x2, 3x2, 3x3, 4x3 or 4x4 grid and a cell numbered across, then down. Sizes use
     * integer division, so a 1000-wide area in thirds gives 333-pixel tiles at 0, 333 and 666. An
     * unknown code leaves the bounds unchanged.
     */
    private void setInitialSize(
    int style, Dimension rc, Point pos, Point offset) {
    //   style holds the window position bits only
      switch (style) {
      // Code 0 uses the whole area.
      case 0:
               setBounds(pos.x+offset.x,pos.y+offset.y,rc.width,rc.height); 
               break;
      // halves across, halves down
      case 0x800:
               setBounds(pos.x+offset.x + 0 *(rc.width/2),
                         pos.y+offset.y + 0 * (rc.height/2), 
                         rc.width/2,rc.height/2); 
               break;
      // Right half of the top row. For example, rc 1920x1080 with pos and offset at 0,0 gives
      // 960,0,960,540.
      case 0x900:
               setBounds(pos.x+offset.x + 1 *(rc.width/2),
                         pos.y+offset.y + 0 * (rc.height/2), 
                         rc.width/2,rc.height/2); 
               break;
      case 0xa00:
               setBounds(pos.x+offset.x + 0 *(rc.width/2),
                         pos.y+offset.y + 1 * (rc.height/2), 
                         rc.width/2,rc.height/2); 
               break;
      case 0xb00:
               setBounds(pos.x+offset.x + 1 *(rc.width/2),
                         pos.y+offset.y + 1 * (rc.height/2), 
                         rc.width/2,rc.height/2); 
               break;

      // thirds across, halves down
      case 0x1000:
               setBounds(pos.x+offset.x + 0 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      case 0x2000:
               setBounds(pos.x+offset.x + 1 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      case 0x3000:
               setBounds(pos.x+offset.x + 2 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      case 0x4000:
               setBounds(pos.x+offset.x + 0 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      case 0x5000:
               setBounds(pos.x+offset.x + 1 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      case 0x6000:
               setBounds(pos.x+offset.x + 2 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      // thirds across, thirds down
      case 0x10000:
               setBounds(pos.x+offset.x + 0 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x20000:
               setBounds(pos.x+offset.x + 1 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x30000:
               setBounds(pos.x+offset.x + 2 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x40000:
               setBounds(pos.x+offset.x + 0 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x50000:
               setBounds(pos.x+offset.x + 1 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x60000:
               setBounds(pos.x+offset.x + 2 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x70000:
               setBounds(pos.x+offset.x + 0 *(rc.width/3),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x80000:
               setBounds(pos.x+offset.x + 1 *(rc.width/3),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      // Bottom-right cell of the 3x3 grid. A 900x900 area gives 600,600,300,300.
      case 0x90000:
               setBounds(pos.x+offset.x + 2 *(rc.width/3),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;

      // quarters across, thirds down
      case 0x100000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x200000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x300000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x400000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x500000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x600000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x700000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x800000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x900000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0xa00000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0xb00000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0xc00000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;

      // quarters across, quarters down
      case 0x1000000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x2000000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x3000000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x4000000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x5000000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x6000000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x7000000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x8000000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x9000000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xa000000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xb000000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xc000000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xd000000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 3 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xe000000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 3 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xf000000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 3 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      // Last cell of the 4x4 grid. A 1600x1200 area gives 1200,900,400,300.
      case 0x10000000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 3 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      default: break;
      }// end switch
      //----------
    }// setInitialSize(position bits)

	/**
	 * Lets show run its extra sizing pass only once.
	 */
	boolean firstshow = true;

	/**
	 * After the first super.show, sizing runs again with the full-screen request and the stored
	 * windowSizing as style. Later calls only show the frame.
	 */
	public void show()
	{
		super.show();

		if(firstshow)
		{
			firstshow = false;
			// set up the initial ImageViewer size on first show
			setInitialSize(ImageViewer1Parms.SIZE_FULLSCREEN);
		}
	}

	/**
	 * The popup is offered only while getMenuBar returns null; with a menu bar on the frame, a
	 * right click does nothing.
	 */
	void makePopup(Point pnt)
	{
		if(getMenuBar() != null)
		{
			return;
		}
		MuiPopupMenu popupMenu = makePopupMenu(this);
		if(popupMenu != null)
		{
			popupMenu.addToAndShow(this, pnt.x, pnt.y);
		}
	}

	private boolean gothWnd = false;

	/**
	 * Returns the native window handle. The first call also re-sets up the canvas and ORs bits
	 * into the window class style; later calls only return the handle.
	 */
	public long gethWnd() throws WinPeerException
	{
		if(gothWnd)
		{
			return(super.gethWnd());
		}
		else
		{
			// The flag is set before any work, so a nested gethWnd call made during
			// resetupAndRepaint takes the plain path.
			gothWnd = true;
			if(canvas != null)
			{
				canvas.resetupAndRepaint();
			}

			long hWnd = super.gethWnd();

			// on first retrieval, add class style bits 1 and 2 to the window class
			int style;
			style = WinPeer.GetClassWindowStyle(hWnd);

			// The bits are added with OR, so class style bits that are already set are kept.
			style |= (1L | 2L);

			WinPeer.SetClassWindowStyle(hWnd, style);

			return(hWnd);
		}
	}

	/**
	 * Lays out the canvas, the pan scrollbars and the adjustments, shortcuts
	 * and status bar panels inside the content pane.
	 */
	protected void layout1()
	{
		Jpxy tmppoff1 = new Jpxy();
		Jpxywindow tmprect1 = new Jpxywindow();
		Jpxywindow tmprect2 = new Jpxywindow();
		Jpxy tmppoff2 = new Jpxy();
		// The pan position from parms is the offset given to computeSizing on every pass of the
		// loop below.
		Jpxy panposoffset = new Jpxy(parms.panpos.x, parms.panpos.y);

		// Holds the AWT tree lock for the whole placement, the lock Container layout code uses.
		synchronized(this.getTreeLock())
		{
			// frmdim keeps the full content size for later edge calculations. tmpd0 starts as the
			// same size and is reused as the suggested canvas size inside the loop.
			Dimension frmdim =
				getContentPane().getSize();
			Dimension tmpd0 =
				getContentPane().getSize();
			Insets insets =
				getContentPane().getInsets();
			int availableX = tmpd0.width - insets.left - insets.right;
			int availableY = tmpd0.height - insets.top - insets.bottom;
			MuiPanel tmppan1 =
				pan_adjustments;
			// Shortcuts in a floating dialog take no room in the frame.
			MuiIconPanel tmppan2 =
				(dlg_shortcuts != null) ? null : pan_shortcuts;
			MuiCanvas tmppan3 =
				pan_statusbar;
			Dimension tmpdim1 =
				new Dimension(0, 0);
			Dimension tmpdim2 =
				new Dimension(0, 0);
			Dimension tmpdim3 =
				new Dimension(0, 0);
			Dimension tmpdim4 =
				new Dimension(0, 0);

			if((tmppan1 != null) && tmppan1.isVisible())
			{
				tmpdim1 = tmppan1.getPreferredSize();
				// Same wide test as the cascade sizing. A 600x120 panel is wide, so it goes to the
				// bottom and takes 120 off the height. A 200x300 panel sits on the right and takes
				// 200 off the width.
				if((tmpdim1.width / 2) >= tmpdim1.height)
				{
					tmpdim2 = tmpdim1;
					tmpdim1 = new Dimension(0, 0);
					availableY = java.lang.Math.max(0, availableY - tmpdim2.height);
				}
				else
				{
					availableX = java.lang.Math.max(0, availableX - tmpdim1.width);
				}
			}
			// A visible status bar takes its preferred height off the height left for the canvas.
			if((tmppan3 != null) && tmppan3.isVisible())
			{
				tmpdim3 = tmppan3.getPreferredSize();
				availableY = java.lang.Math.max(0, availableY - tmpdim3.height);
			}
			if((tmppan2 != null) && tmppan2.isVisible())
			{
				int xcnt;
				// The first icon arrangement, from xcnt 1 to 3, whose height fits the content
				// height above a bottom panel wins. When none fits, the size for xcnt 3 is kept.
				for(xcnt = 1; xcnt < 4; ++xcnt)
				{
					tmpdim4 = tmppan2.getPreferredSizeForXcnt(xcnt);
					if(tmpdim4.height <= ((frmdim.height - insets.top - insets.bottom) - tmpdim2.height))
					{
						break;
					}
				}
				availableX = java.lang.Math.max(0, availableX - tmpdim4.width);
			}
			int vertflip_corner = 0;
			int scrollcorner = 0;
			// With orient codes 114 or 108 in the low byte, the scroll roles swap: the X pan bar
			// runs vertically and the Y bar horizontally, and the corner sizes are taken the other
			// way round.
			int vertflip = ((parms.orient & 0xff) == 114) || ((parms.orient & 0xff) == 108) ? 1 : 0;
			int tmpi1 = 1; // always will execute once

			// Each pass asks the canvas for its size within the space left after the reserved
			// scroll corners. A new need to scroll reserves a corner and forces another pass.
			while(tmpi1 != 0)
			{
				if(vertflip == 0)
				{
					tmpd0.width = availableX - (vertflip_corner * WinPeer.scrollCornerDim.width);
					tmpd0.height = availableY - (scrollcorner * WinPeer.scrollCornerDim.height);
				}
				else
				{
					tmpd0.width = availableX - (scrollcorner * WinPeer.scrollCornerDim.width);
					tmpd0.height = availableY - (vertflip_corner * WinPeer.scrollCornerDim.height);
				}

				canvas.computeSizing(tmpd0, // in suggested dim
					imageobj.getImdim(),		// in imagedim
					tmppoff1,			// in/out panpos
					tmprect1,			// out viewRect
					tmprect2,			// out canvasRect
					panposoffset,	        // in  panposoffset
					tmppoff2,			// out offscroll
					parms.resizemode,	// in resizemode
					ImageViewer1FlipDialog.mapOrientCodes(parms.orient)); // in orientation
				tmpi1 = 0;

				// Non-zero offscroll in y reserves room for one bar, and non-zero x for the other.
				// The smaller area can make the other direction scroll too. Each counter goes from
				// 0 to 1 at most once, so there are at most three passes.
				if((vertflip_corner == 0) && (tmppoff2.y != 0))
				{
					vertflip_corner++;
					tmpi1++;
				}

				if((scrollcorner == 0) && (tmppoff2.x != 0))
				{
					scrollcorner++;
					tmpi1++;
				}
			}
			// If the icon panel is still taller than the frame allows, further arrangements are
			// tried while their width fits beside the canvas and any side adjustments panel. The
			// first one that is too wide ends the search.
			if((tmppan2 != null) && tmppan2.isVisible())
			{
				int xcnt;
				Dimension newdim4;
				for(xcnt = 1; (xcnt < 4) && (tmpdim4.height > ((frmdim.height - insets.top - insets.bottom) - tmpdim2.height)); ++xcnt)
				{
					newdim4 = tmppan2.getPreferredSizeForXcnt(xcnt);
					if(newdim4.width > ((frmdim.width - tmprect2.sex - insets.left - insets.right) - tmpdim1.width))
					{
						break;
					}
					tmpdim4 = newdim4;
				}
			}
			// cornerDimX is the thickness reserved along the canvas's right edge and cornerDimY
			// along its bottom. With vertflip, the scroll corner's width and height are used the
			// other way round.
			int cornerDimX = vertflip_corner * ((vertflip == 0) ? WinPeer.scrollCornerDim.width : WinPeer.scrollCornerDim.height);
			int cornerDimY = scrollcorner * ((vertflip == 0) ? WinPeer.scrollCornerDim.height : WinPeer.scrollCornerDim.width);

			panxscroll.setOrientation((vertflip == 0) ? Scrollbar.HORIZONTAL : Scrollbar.VERTICAL);
			panyscroll.setOrientation((vertflip == 0) ? Scrollbar.VERTICAL : Scrollbar.HORIZONTAL);

			// A bar is shown only when space was reserved for it; a zero-thickness bar stays
			// hidden.
			panxscroll.show(cornerDimY != 0);
			panyscroll.show(cornerDimX != 0);
			if(vertflip == 0)
			{
				// The horizontal bar sits under the canvas and the vertical bar to its right, both
				// starting after the shortcuts column.
				panxscroll.reshape(insets.left + tmpdim4.width, insets.top + tmprect2.sey, tmprect2.sex, cornerDimY);
				panyscroll.reshape(insets.left + tmpdim4.width + tmprect2.sex, insets.top, cornerDimX, tmprect2.sey);
			}
			else
			{
				panyscroll.reshape(insets.left + tmpdim4.width, insets.top + tmprect2.sey, tmprect2.sex, cornerDimX);
				panxscroll.reshape(insets.left + tmpdim4.width + tmprect2.sex, insets.top, cornerDimY, tmprect2.sey);
			}
			// In full-screen sizing the canvas is centred in the free area. For example, 1000
			// available and an 800-wide canvas give an x offset of 100 after the shortcuts.
			if(parms.windowSizing == ImageViewer1Parms.SIZE_FULLSCREEN)
			{
				canvas.reshape(insets.left + tmpdim4.width + ((availableX - tmprect2.sex) / 2), insets.top + ((availableY - tmprect2.sey) / 2), tmprect2.sex, tmprect2.sey);
			}
			else
			{
				canvas.reshape(insets.left + tmpdim4.width, insets.top, tmprect2.sex, tmprect2.sey);
			}
			if((tmppan1 != null) && tmppan1.isVisible())
			{
				if(tmpdim2.height != 0)
				{
					// A bottom adjustments panel sits at the left edge, its top kept at or below
					// 0.
					tmppan1.reshape(insets.left, Math.max(0, frmdim.height - tmpdim2.height - insets.bottom), tmpdim2.width, tmpdim2.height);
				}
				else
				{
					// A side adjustments panel hugs the right inset, its left edge kept at or
					// after 0.
					tmppan1.reshape(Math.max(0, frmdim.width - tmpdim1.width - insets.right), insets.top, tmpdim1.width, tmpdim1.height);
				}
			}
			if((tmppan2 != null) && tmppan2.isVisible())
			{
				// The shortcuts column runs from the top and is cut to the content height.
				tmppan2.reshape(insets.left, insets.top, tmpdim4.width, Math.min(tmpdim4.height, frmdim.height - insets.top - insets.bottom));
			}
			if((tmppan3 != null) && tmppan3.isVisible())
			{
				// The status bar goes under the canvas and above any bottom adjustments panel, and
				// is as wide as the canvas.
				tmppan3.reshape(insets.left + tmpdim4.width, frmdim.height - insets.bottom - tmpdim3.height - tmpdim2.height, tmprect2.sex, tmpdim3.height);
			}

		}
	}

	private void setDisable()
	{
	}

	/**
	 * Handles canvas notifications. A null detail reports the api and thread the canvas drew with;
	 * a String detail means pan, zoom or view size changed, and "NeedsSetup" additionally asks for
	 * a relayout.
	 */
	protected void IVACMuiAction(Object source, Object dest)
	{
		if(source.equals(canvas))
		{
			// The display dialog, when open, is told which api mode and thread the canvas actually
			// used.
			if((dest == null))
			{
				ImageViewer1DisplayDialog displayDlg = dlg_display;
				if(displayDlg != null)
				{
					displayDlg.setApiModeUsed(canvas.getApiDrawn(), canvas.getThrdDrawn());
				}
				return;
			}
			if(dest instanceof java.lang.String)
			{
				String str = (String)dest;
				// After its own changes the canvas decides the pan position; parms and all four
				// inputs follow it. The ranges become 0..maximum pan, so a maximum of 384 lets X
				// run from 0 to 384.
				Jpxy apan = canvas.getPanScroll();
				Jpxy apmax = canvas.getMaxPanScroll();

				parms.panpos.x = apan.x;
				parms.panpos.y = apan.y;
				// The canvas's zoom ratio is copied only while zoom is on, so a stored ratio
				// survives while zoom is off.
				if(parms.zoomonoff != 0)
				{
					parms.zoomratio = canvas.getZoomRatio();
				}
				this.ni_panpos1x.setConstraints(new MoiConstraintLong(0, apmax.x));
				this.ni_panpos2x.setConstraints(new MoiConstraintLong(0, apmax.x));
				this.ni_panpos1y.setConstraints(new MoiConstraintLong(0, apmax.y));
				this.ni_panpos2y.setConstraints(new MoiConstraintLong(0, apmax.y));
				this.ni_panpos1x.setVar(new RefIntVar(apan.x));
				this.ni_panpos2x.setVar(new RefIntVar(apan.x));
				this.ni_panpos1y.setVar(new RefIntVar(apan.y));
				this.ni_panpos2y.setVar(new RefIntVar(apan.y));

				// The view-to-screen ratio comes from these two windows. The display dialog gets
				// the screen size only when a VGA AOI exists.
				Jpxywindow vgaaoi = canvas.getVgaAoi();
				Jpxywindow vvgaaoi = canvas.getViewAOI();

				ImageViewer1DisplayDialog displayDlg = dlg_display;
				if((displayDlg != null) && (vgaaoi != null))
				{
					displayDlg.setDisplaySize(vgaaoi.xdim(), vgaaoi.ydim());
				}

				ImageViewer1ZoomDialog zoomDlg = dlg_zoom;
				if(zoomDlg != null)
				{
					zoomDlg.updateZoomPanScroll();
				}
				ImageViewer1DisplayDialog displayDlg1 = dlg_display;
				if(displayDlg1 != null)
				{
					displayDlg1.updateZoomPanScroll();
				}
				// Event 16384 carries the view size over the VGA size in each axis; for example,
				// 512 over 1024 gives 0.5. An empty or zero-sized VGA window sends 0 instead of
				// dividing.
				if((vgaaoi != null) && (vgaaoi.xdim() != 0) &&           (vgaaoi.ydim() != 0))
				{
					this.imageobj.notifyImageViewerUpdate(this,           new ImageObjEvent(16384,
							0, 0,           (double)vvgaaoi.xdim() / (double)vgaaoi.xdim(),           (double)vvgaaoi.ydim() / (double)vgaaoi.ydim(),           0), 0);
				}
				else
				{
					this.imageobj.notifyImageViewerUpdate(this,           new ImageObjEvent(16384, 0, 0, 0, 0, 0.0), 0);
				}
				// Event 4096 carries the pan position and the zoom, with 1.0 while zoom is off.
				this.imageobj.notifyImageViewerUpdate(this,           new ImageObjEvent(4096,
						0, 0,           parms.panpos.x, parms.panpos.y,           (parms.zoomonoff == 0) ? 1.0 :           parms.zoomratio), 0);

				if(str.equals("NeedsSetup"))
				{
					invalidate();
					doLayout();
				}
			}
		}
	}

    /**
     * Handles actions from the viewer's inputs, menu items and dialogs.
     *
     * @param source the object that raised the action
     * @param dest the action's detail object
     * @param dest_sup supplementary detail
     */
	public void muiAction(Object source, Object dest, Object dest_sup)
	{
		ImageAOISeqPG tmpaois;

		// A WindowEvent from either pick dialog means it is closing, so its field is cleared. A
		// returned ROI replaces iproi1. A returned AOI replaces ipaois and sends event 32768 for
		// its buffer range with mode 2.
		if(source instanceof ImageAOIPickDialog)
		{
			if((source == dlg_aoi) && dest instanceof WindowEvent)
			{
				dlg_aoi = null;
				return;
			}
			else if((source == dlg_roi) && dest instanceof WindowEvent)
			{
				dlg_roi = null;
				return;
			}
			else if(dest instanceof ImageROI1)
			{
				this.iproi1 = (ImageROI1)dest;
			}
			if(dest instanceof ImageAOISeqPG)
			{
				tmpaois = (ImageAOISeqPG)dest;
				this.ipaois = tmpaois;
				this.imageobj.notifyImageObjUpdate(new
					ImageObjEvent(32768, tmpaois.
						buffer, tmpaois.bufend), 2);
			}
		}

		// Either pan pair's values become the pan position through setPanScroll, which writes the
		// canvas's result back into both pairs.
		if(source.equals(ni_panpos1x) || source.equals(ni_panpos1y))
		{
			parms.panpos.x = ((RefInt)ni_panpos1x.getTheVar()).get();
			parms.panpos.y = ((RefInt)ni_panpos1y.getTheVar()).get();
			setPanScroll(parms.panpos.x, parms.panpos.y);
		}
		if(source.equals(ni_panpos2x) || source.equals(ni_panpos2y))
		{
			parms.panpos.x = ((RefInt)ni_panpos2x.getTheVar()).get();
			parms.panpos.y = ((RefInt)ni_panpos2y.getTheVar()).get();
			setPanScroll(parms.panpos.x, parms.panpos.y);
		}
		// The interrupt wakes the rate thread, so its next wait uses the new time base at once
		// instead of finishing the old sleep.
		if(source.equals(ni_timebase))
		{
			parms.statstimebase = ((RefDbl)ni_timebase.getTheVar()).get();
			if(thrd != null)
			{
				thrd.interrupt();
			}
		}
		if(source.equals(on_timeave))
		{
			parms.statsrecursiveave = on_timeave.getTheVar().get();
			if(thrd != null)
			{
				thrd.interrupt();
			}
		}
		// Unlike setCurrentBuffer, this path sends only event 1, with no event 128 beforehand and
		// no clamping other than the input's own range.
		if(source.equals(ni_buffer))
		{
			parms.buffer = ((RefInt)ni_buffer.getTheVar()).get();
			this.imageobj.notifyImageObjUpdate(new
				ImageObjEvent(1, parms.buffer, 0), 2);
		}

		// The LUT frame is matched under both the MuiFrame and the MuiDialog test, whichever type
		// it turns out to be.
		if(source instanceof MuiFrame)
		{
			synchronized(this)
			{
				if(source.equals(this.frm_viewlut))
				{
					this.frm_viewlut = null;
					return;
				}
			}
		}

		// Each dialog's own notification clears its field, and then handling stops. Closing the
		// shortcuts dialog also drops pan_shortcuts and unticks the menu-bar item.
		if(source instanceof MuiDialog)
		{
			synchronized(this)
			{
				if(source.equals(this.frm_viewlut))
				{
					this.frm_viewlut = null;
					return;
				}
				else if(source.equals(this.dlg_shortcuts))
				{
					this.dlg_shortcuts = null;
					this.pan_shortcuts = null;
					this.cmi_shortcuts1.setState(false);
					return;
				}
				else if(source.equals(this.dlg_adjustments))
				{
					this.dlg_adjustments = null;
					this.cmi_adjustments1.setState(false);
					return;
				}
				else if(source.equals(this.dlg_display))
				{
					this.dlg_display = null;
					return;
				}
				else if(source.equals(this.dlg_cursor))
				{
					this.dlg_cursor = null;
					return;
				}
				else if(source.equals(this.dlg_zoom))
				{
					this.dlg_zoom = null;
					return;
				}
				else if(source.equals(this.dlg_flip))
				{
					this.dlg_flip = null;
					return;
				}
				else if(source.equals(this.dlg_attrib))
				{
					this.dlg_attrib = null;
					return;
				}
			}
		}

		// A popup twin first copies its state into the menu-bar item and then stands in as that
		// item, so a single handler serves both.
		if(source.equals(cmi_fullscreen3))
		{
			cmi_fullscreen1.setState(cmi_fullscreen3.getState());
			source = cmi_fullscreen1;
		}
		if(source.equals(cmi_fullscreen1))
		{
			if(!XXAP.isXXAPStyle() && !XXAP.isICASStyle() &&           !XXAP.isWatchGuardStyle() && XXAP.isROSFidsStyle())
			{
			}
			setFullScreen(cmi_fullscreen1.getState(), false);

			return;
		}

		if(source.equals(cmi_ontop3))
		{
			cmi_ontop1.setState(cmi_ontop3.getState());
			source = cmi_ontop1;
		}
		// Topmost is set through the native handle. A handle failure is ignored, and the checkbox
		// keeps the state already set on it.
		if(source.equals(cmi_ontop1))
		{
			try
			{
				if(cmi_ontop1.getState())
				{
					WinPeer.SetTopMost(gethWnd());
				}
				else
				{
					WinPeer.SetNoTopMost(gethWnd());
				}
			}
			catch(WinPeerException wpe)
			{
			}
			return;
		}

		if(source.equals(cmi_shortcuts3))
		{
			cmi_shortcuts1.setState(cmi_shortcuts3.getState());
			source = cmi_shortcuts1;
		}
		// When no shortcuts can be made the item is unticked, and then the visibility follows the
		// item.
		if(source.equals(cmi_shortcuts1))
		{
			if(addShortcuts(0) == false)
			{
				cmi_shortcuts1.setState(false);
			}
			setShortcutsVisible(cmi_shortcuts1.getState());
			return;
		}

		if(source.equals(cmi_statusbar3))
		{
			cmi_statusbar1.setState(cmi_statusbar3.getState());
			source = cmi_statusbar1;
		}
		// After adding or removing, the checkbox shows whether a status panel exists, and any
		// panel present is made visible.
		if(source.equals(cmi_statusbar1))
		{
			if(cmi_statusbar1.getState())
			{
				addStatusbar(0);
			}
			else
			{
				removeStatusbar();
			}
			cmi_statusbar1.setState(pan_statusbar != null);
			setStatusbarVisible(true);
			return;
		}

		if(source.equals(cmi_menubar3))
		{
			cmi_menubar1.setState(cmi_menubar3.getState());
			source = cmi_menubar1;
		}
		// Rebuilding the menu bar changes the frame's insets, so the frame is invalidated and
		// validated to lay out again.
		if(source.equals(cmi_menubar1))
		{
			updateMenuBar();
			invalidate();
			validate();
			return;
		}

		// When no adjustments can be made the item is unticked, and then the visibility follows
		// the item.
		if(source.equals(cmi_adjustments1))
		{
			if(!addAdjustments(""))
			{
				cmi_adjustments1.setState(false);
			}
			setAdjustmentsVisible(cmi_adjustments1.getState());
			return;
		}

		// Only menu sources reach action1. Any other source not handled above is ignored.
		if(source instanceof MuiMenu ||
			 source instanceof MuiPopupMenu ||
			 source instanceof MuiMenuItem)
		{
			MuiWaitCursor wc = null;

			try
			{
				// Script threads get no wait cursor. The cursor is disposed in finally, even when
				// the action throws.
				if(!MuiSystem.currentThreadIsScript())
				{
					wc = new MuiWaitCursor(this, 100);
				}
				action1(source, dest);
			}
			finally
			{
				if(wc != null)
				{
					wc.dispose();
				}
			}
		}
		else
		{
			return;
		}
	}

        //==============================================
        // methods

        // Dispatches a menu command, selected by its label, to the matching dialog or action.
        private void action1(Object rp_component, Object rp_info_undef) {

        // Only non-empty String details from menus and items are handled. Dispatch uses the first
        // character and then the exact label, so a new item has to go under the case for its first
        // letter; a label nothing matches does nothing.
        if ((rp_component instanceof MuiMenu  ||
             rp_component instanceof MuiPopupMenu  ||
             rp_component instanceof MuiMenuItem) &&
            (rp_info_undef instanceof String) &&
            (((String)rp_info_undef).length() > 0)) {

            String info = (String)rp_info_undef;

            switch (info.charAt(0)) {
              case 'A':
                    if (info.equals("Arrow")) {
                        // Drawing items create a default graphic at fixed image coordinates, for
                        // example this arrow from 10,10 to 50,50, and the dialog edits it from
                        // there.
                        GraphicArrow graphic = new GraphicArrow(new Jpxyd(10.0,10.0), new Jpxyd(50.0,50.0), 10.0,Math.PI/4, 10.0,(Math.PI*5)/4);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Arrow", "", 16777232L);
                    } else
                    if (info.equals("Annulus")) {
                        GraphicAnnulus graphic = new GraphicAnnulus(new Jpxyd(10.0,10.0), 10.0, 20.0, 1.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Annulus", "", 16777232L);
                    } else
                    if (info.equals("Annulus Arc")) {
                        GraphicAnnulusArc graphic = new GraphicAnnulusArc(new Jpxyd(10.0,10.0), 10.0, 20.0, 1.0, 0.0, Math.PI);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Annulus Arc", "", 16777232L);
                    } else
                    if (info.equals("AOI/ROI Manager")) {
                        MoiFrases fras = new MoiFrases(getClass());
                        // AOI/ROI Manager and Graphic Manager open the same RegionManagerDialog
                        // and differ only in the mask (1 or 0xFFFF) and in the titles.
                        new RegionManagerDialog(this, imageobj, this, 1, fras.ftitle("AOI/ROI Manager"), "AOI/ROI Manager", "Region");
                    } else
                    if (info.equals("Arithmetic")) {
                        // Most tool dialogs get a clone of their stored parms, or null when
                        // nothing is stored yet. The integer and the title come next.
                        new ImageSingleArithmeticDialog(this, imageobj, this, (parms.theImageSingleArithmeticParms == null) ? null : (ImageSingleArithmeticParms) parms.theImageSingleArithmeticParms.clone(), 49, "Pixel Arithmetic");
                    } else
                    if (info.equals("Attributes")) {
                        // Attributes and Image Attributes share one attribute dialog, reused while
                        // it exists.
                        synchronized(this) {
                             if (dlg_attrib != null)
                                 dlg_attrib.setVisible(true);
                             else
                                 dlg_attrib = new ImageViewer1AttribDialog(this, this, this, imageobj);
                        }
                    } else
                    if (info.equals("Average Sequence")) {
                        new ImageSequenceAveDialog(this, imageobj, this, (parms.theImageSequenceAveParms == null) ? null : (ImageSequenceAveParms) parms.theImageSequenceAveParms.clone(), 83, "Average Sequence");
                    }
                    break;

              case 'B':
                    if (info.equals("Box Overlay")) {
                        GraphicRectangle graphic = new GraphicRectangle(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0);
                        // Outside the style checked here, the rectangle is built but no dialog
                        // opens.
                        if (XXAP.isPuttFitStyle())
                            new ImageGraphicDrawDialog(this, imageobj, this, graphic, "Box", "", 93454336L);
                    } else
                    if (info.equals("Blob Analysis")) {
                        // Blob Analysis receives both the blob parms and the segmentation parms,
                        // each cloned separately.
                        new AnalyzeBlobFrame(this, imageobj, this, (parms.theAnalyzeBlobParms == null) ? null : (AnalyzeBlobParms) parms.theAnalyzeBlobParms.clone(), (parms.theAnalyzeSegmentationParms == null) ? null : (AnalyzeSegmentationParms) parms.theAnalyzeSegmentationParms.clone());
                    } else
                    if (info.equals("Binning")) {
                        new ImageBinningDialog(this, imageobj, this, (parms.theImageBinningParms == null) ? null : (ImageBinningParms) parms.theImageBinningParms.clone(), 49, "Binning");
                    } else
                    if (info.equals("Bezier Curve")) {
                        Jpxyd down[] = new Jpxyd[2];
                        down[0] = new Jpxyd(100.0, 100.0);
                        down[1] = new Jpxyd(200.0, 100.0);
                        GraphicBezierCurve graphic = new GraphicBezierCurve(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Bezier Curve", "", 16777232L);
                    } else
                    if (info.equals("Bezier Region")) {
                        Jpxyd down[] = new Jpxyd[2];
                        down[0] = new Jpxyd(100.0, 100.0);
                        down[1] = new Jpxyd(200.0, 100.0);
                        GraphicBezierRegion graphic = new GraphicBezierRegion(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Bezier Region", "", 16777232L);
                    } else
                    if (info.equals("BlackBoard Image")) {
                        new ImageBlackBoardCopyDialog(this, imageobj, this, "Image BlackBoard");
                    }
                    break;

              case 'C':
                    if (info.equals("Circle Arc")) {
                        GraphicCircleArc graphic = new GraphicCircleArc(new Jpxyd(10.0,10.0), 20.0, 0.0, Math.PI);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Circle Arc", "", 16777232L);
                    } else
                    if (info.equals("Copy & Resize")) {
                        new ImageCopyResizeDialog(this, imageobj, this, (parms.theImageCopyResizeParms == null) ? null : (ImageCopyResizeParms) parms.theImageCopyResizeParms.clone(), 50, "Copy & Resize");
                    } else
                    if (info.equals("Contrast Modification")) {
                        new ImageContrastStretchDialog(this, imageobj, this, (parms.theImageContrastStretchParms == null) ? null : (ImageContrastStretchParms) parms.theImageContrastStretchParms.clone(), 49, "Contrast Modification");
                    } else
                    if (info.equals("Correlation Finder")) {
                        new AnalyzeCorrelationDialog(this, imageobj, this, (parms.theAnalyzeCorrelationParms == null) ? null : (AnalyzeCorrelationParms) parms.theAnalyzeCorrelationParms.clone());
                    } else
                    if (info.equals("Circle")) {
                        GraphicCircle graphic = new GraphicCircle(new Jpxyd(10.0,10.0), 20.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Circle", "", 16777232L);
                    } else
                    if (info.equals("Cartesian Reticle")) {
                        GraphicGrid graphic = new GraphicGrid(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0, 50.0, 50.0, 5.0, 0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Cartesian Reticle", "", 16L);
                    } else
                    if (info.equals("Correlation Map")) {
                        new ImageCorrelationMapDialog(this, imageobj, this, (parms.theImageCorrelationMapParms == null) ? null : (ImageCorrelationMapParms) parms.theImageCorrelationMapParms.clone(), 50, "Correlation Map");
                    } else
                    if (info.equals("Convolution")) {
                        new ImageConvolutionDialog(this, imageobj, this, (parms.theImageConvolutionParms == null) ? null : (ImageConvolutionParms) parms.theImageConvolutionParms.clone(), 49, "Convolution");
                    } else
                    if (info.equals("Cursor")) {
                        synchronized(this) {
                             if (dlg_cursor != null)
                                dlg_cursor.setVisible(true);
                             else
                                dlg_cursor = new ImageViewer1CursorDialog(this, this, this, imageobj);
                        }
                    } else
                    if (info.equals("Close Viewer")) {
                        // dispose also calls removeViewer, so the call made first here means the
                        // image has already lost this viewer before the frame is torn down.
                        if (imageobj != null) imageobj.removeViewer(this);
                        dispose();
                    } else
                    if (info.equals("Close & Dispose of Image")) {
                        // dispose runs before destruct, so its parms save still sees the live
                        // image. The image is destroyed only afterwards.
                        if (imageobj != null) imageobj.removeViewer(this);
                        dispose();
                        if (imageobj != null) imageobj.destruct();
                    } else
                    if (info.equals("Crosshair Fitter")) {
                        new AnalyzeCrosshairFitDialog(this, imageobj, this, (parms.theAnalyzeCrosshairFitParms == null) ? null : (AnalyzeCrosshairFitParms) parms.theAnalyzeCrosshairFitParms.clone());
                    }
                    break;

              case 'D':
                    if (info.equals("Duplicate Image")) {
                        new ImageNewCopyDialog(this, imageobj, this, (parms.theImageNewCopyParms == null) ? null : (ImageNewCopyParms) parms.theImageNewCopyParms.clone(), 49, "Image Duplicate");
                    } else
                    if (info.equals("Duplicate Image Sequence")) {
                        new ImageNewCopyDialog(this, imageobj, this, (parms.theImageNewCopyParms == null) ? null : (ImageNewCopyParms) parms.theImageNewCopyParms.clone(), 115, "Image Duplicate Sequence");
                    } else
                    if (info.equals("Difference Sequence")) {
                        new ImageSequenceOpsDialog(this, imageobj, this, (parms.theImageSequenceOpsParms == null) ? null : (ImageSequenceOpsParms) parms.theImageSequenceOpsParms.clone(), 50, "Difference Sequence");
                    } else
                    if (info.equals("Distance & Angle Crosshairs")) {
                        new ImageCrosshairDialog(this, imageobj, this, (parms.theImageCrosshairParms == null) ? null : (ImageCrosshairParms) parms.theImageCrosshairParms.clone());
                    } else
                    if (info.equals("Defect Analysis")) {
                        // Defect Analysis opens without any stored parms.
                        new AnalyzeThresholdDefectFrame(this, imageobj, this);
                    } else
                    if (info.equals("Display") || info.equals("Display Options")) {
                        // Display and Display Options reach the same single display dialog.
                        synchronized(this) {
                             if (dlg_display != null)
                                dlg_display.setVisible(true);
                             else
                                dlg_display = new ImageViewer1DisplayDialog(this, this, this, imageobj);
                        }
                    } else
                    if (info.equals("Diamond")) {
                        GraphicDiamond graphic = new GraphicDiamond(new Jpxyd(10.0,10.0), 20.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Diamond", "", 16777232L);
                    }
                    break;

              case 'E':
                    if (info.equals("Edge Detection")) {
                        new ImageEdgeDetectorDialog(this, imageobj, this, (parms.theImageEdgeDetectorParms == null) ? null : (ImageEdgeDetectorParms) parms.theImageEdgeDetectorParms.clone(), 49, "Edge Detection");
                    } else
                    if (info.equals("Ellipse Fitter")) {
                        new AnalyzeEllipseFitDialog(this, imageobj, this, (parms.theAnalyzeEllipseFitParms == null) ? null : (AnalyzeEllipseFitParms) parms.theAnalyzeEllipseFitParms.clone());
                    } else
                    if (info.equals("Elliptical Annulus")) {
                        GraphicEllipseAnnulus graphic = new GraphicEllipseAnnulus(new Jpxyd(10.0,10.0), 10.0, 10.0, 20.0, 20.0, 0.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Elliptical Annulus", "", 16777232L);
                    } else
                    if (info.equals("Ellipse")) {
                        GraphicEllipse graphic = new GraphicEllipse(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Ellipse", "", 16777232L);
                    } else
                    if (info.equals("Elliptical Annulus Arc")) {
                        GraphicEllipseAnnulusArc graphic = new GraphicEllipseAnnulusArc(new Jpxyd(10.0,10.0), 10.0, 10.0, 20.0, 20.0, 0.0, 0.0, Math.PI);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Elliptical Annulus Arc", "", 16777232L);
                    } else
                    if (info.equals("Ellipse Arc")) {
                        GraphicEllipseArc graphic = new GraphicEllipseArc(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0, 0.0, Math.PI);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Ellipse Arc", "", 16777232L);
                    } else
                    if (info.equals("E-Mail Image")) {
                        // The viewer's LUT image is passed as the second image when the LUT I/O
                        // mode is the viewer's, the LUT image exists and pixies is 1. Otherwise
                        // imageobj is passed in both places. Save and Load use the same rule.
                        new ImageFileSaveDialog(this, imageobj, (parms.lutiomode == ImageViewer1Parms.LUTMODE_VIEWERS && lutimageobj != null && imdata.pixies == 1) ? lutimageobj : imageobj, this, (parms.theImageFileSaveParms == null) ? null : (ImageFileSaveParms) parms.theImageFileSaveParms.clone(), ImageFileDialog.SAVEEMAIL);
                    }
                    break;

              case 'F':
                    // Flip and Flip & Mirror share one dialog, created with the "OneCol" option.
                    if (info.equals("Flip") || info.equals("Flip & Mirror")) {
                        synchronized(this) {
                             if (dlg_flip != null)
                                dlg_flip.setVisible(true);
                             else
                                dlg_flip = new ImageViewer1FlipDialog(this, this, this, imageobj, "OneCol");
                        }
                    } else
                    if (info.equals("FFT")) {
                        // FFT, Src+Dst FFT and Sequence FFT use one dialog class, differing only
                        // in the integer (49, 50 or 115) and the title.
                        new ImageSimpleFFTDialog(this, imageobj, this, (parms.theImageSimpleFFTParms == null) ? null : (ImageSimpleFFTParms) parms.theImageSimpleFFTParms.clone(), 49, "FFT");
                    } else
                    if (info.equals("FFT Sequence")) {
                        new ImageSequenceSimpleFFTDialog(this, imageobj, this, (parms.theImageSequenceSimpleFFTParms == null) ? null : (ImageSequenceSimpleFFTParms) parms.theImageSequenceSimpleFFTParms.clone(), 83, "FFT Sequence");
                    }
                    break;

              case 'G':
                    if (info.equals("Graphic Manager")) {
                        MoiFrases fras = new MoiFrases(getClass());
                        new RegionManagerDialog(this, imageobj, this, 0xFFFF, fras.ftitle("Graphic Manager"), "Graphic Manager", "Graphic");
                    }
                    break;

              case 'H':
                    if (info.equals("Histogram")) {
                        new ImageHistogramFrame(this, imageobj, this, (parms.theImageHistogramParms == null) ? null : (ImageHistogramParms) parms.theImageHistogramParms.clone(), 49, "Histogram");
                    } else
                    if (info.equals("Histogram Pair")) {
                        new ImageHistogramFrame(this, imageobj, this, (parms.theImageHistogramParms == null) ? null : (ImageHistogramParms) parms.theImageHistogramParms.clone(), 50, "Histogram Pair");
                    } else
                    if (info.equals("HSB Tweak")) {
                        new ImageHSBTweakDialog(this, imageobj, this, (parms.theImageHSBTweakParms == null) ? null : (ImageHSBTweakParms) parms.theImageHSBTweakParms.clone(), 49, "HSB Tweak");
                    }
                    break;

              case 'I':
                    if (info.equals("Image Attributes")) {
                        synchronized(this) {

                            if (dlg_attrib != null)
                                dlg_attrib.setVisible(true);
                            else
                                dlg_attrib = new ImageViewer1AttribDialog(this, this, this, imageobj);
                        }
                    } else
                    if (info.equals("Intensity Calibration")) {

                        // The title depends on the compiled version: 30 or later uses the newer
                        // wording.
                        new AnalyzeMapZIDialog(this, imageobj, this, (parms.theAnalyzeMapZIParms == null) ? null : (AnalyzeMapZIParms) parms.theAnalyzeMapZIParms.clone(), (XXAP.getCompiledVersion() >= 30) ? "Intensity Calibration" : "Map Z=>I");

                    } else
                    if (info.equals("Image Overlay")) {
                        new GraphicImageOverlayDialog(this, imageobj, this);
                    } else
                    if (info.equals("Interlace & Flicker")) {
                        new ImageInterlaceModDialog(this, imageobj, this, (parms.theImageInterlaceModParms == null) ? null : (ImageInterlaceModParms) parms.theImageInterlaceModParms.clone(), 49, "Interlace & Flicker");
                    } else
                    if (info.equals("Image's Palette")) {
                        // Switches both LUT modes to the image's own LUT, tells the display dialog
                        // and the canvas, and opens a new LUT frame on the image each time,
                        // untracked by frm_viewlut.
                        parms.lutmode          = ImageViewer1Parms.LUTMODE_IMAGES;
                        parms.lutiomode        = ImageViewer1Parms.LUTMODE_IMAGES;
                        if (dlg_display != null) dlg_display.setLutMode();

                        canvas.setLut(parms.lutmode, parms.lutpremode);

                        new ImageLutFrame(this, imageobj, this, null, "");
                    }
                    break;

              case 'L':
                    if (info.equals("Line") || info.equals("Line Overlay")) {
                        // The style tested here passes a different flag value for the line than
                        // every other style.
                        GraphicLine graphic = new GraphicLine(new Jpxyd(10.0,10.0), new Jpxyd(30.0,30.0));
                        if (XXAP.isPuttFitStyle())
                            new ImageGraphicDrawDialog(this, imageobj, this, graphic, "Line", "", 5629499630682112L);
                        else
                            new ImageGraphicDrawDialog(this, imageobj, this, graphic, "Line", "", 16777232L);
                    } else
                    if (info.equals("Line Profile")) {
                        new ImagePlotLineFrame(this, imageobj, this, (parms.theImagePlotLineParms == null) ? null : (ImagePlotLineParms) parms.theImagePlotLineParms.clone());
                    } else
                    if (info.equals("Launch 2nd Viewer")) {

                        // No second viewer opens when demo or lite mode reports true for this
                        // request. Otherwise the image makes another viewer from a clone of these
                        // parms.
                        if  (!XxapIpr.isDemoMode(true, "Second viewer") &&
                             !XxapIpr.isLiteMode(true, "Second viewer")) {
                            imageobj.makeVorker(this, (ImageViewer1Parms)getParms(), "");
                        }
                    } else
                    if (info.equals("Load Image")) {
                        // Load uses the same choice between the viewer's LUT image and imageobj as
                        // Save.
                        new ImageFileLoadDialog(this, imageobj, (parms.lutiomode == ImageViewer1Parms.LUTMODE_VIEWERS && lutimageobj != null && imdata.pixies == 1) ? lutimageobj : imageobj, this, (parms.theImageFileLoadParms == null) ? null : (ImageFileLoadParms) parms.theImageFileLoadParms.clone(), ImageFileDialog.LOADFILE);
                    } else
                    if (info.equals("Load Image Sequence")) {
                        new ImageFileLoadDialog(this, imageobj, (parms.lutiomode == ImageViewer1Parms.LUTMODE_VIEWERS && lutimageobj != null && imdata.pixies == 1) ? lutimageobj : imageobj, this, (parms.theImageFileLoadParms == null) ? null : (ImageFileLoadParms) parms.theImageFileLoadParms.clone(), ImageFileDialog.LOADFILESEQ);
                    }
                    break;

              case 'M':
                    if (info.equals("Morphology")) {
                        new ImageMorphologyDialog(this, imageobj, this, (parms.theImageMorphologyParms == null) ? null : (ImageMorphologyParms) parms.theImageMorphologyParms.clone(), 49, "Morphology");
                    } else
                    if (info.equals("Mass & Moments")) {
                        new ImageMomentsDialog(this, imageobj, this, (parms.theImageMomentsParms == null) ? null : (ImageMomentsParms) parms.theImageMomentsParms.clone(), (XXAP.getCompiledVersion() >= 30) ? "Mass and Moments" : "Center of Mass and Moments");
                    }
                    break;

              case 'N':
                    if (info.equals("Normalization")) {
                        new ImageNormalizationDialog(this, imageobj, this, (parms.theImageNormalizationParms == null) ? null : (ImageNormalizationParms) parms.theImageNormalizationParms.clone(), 49, "Normalization");
                    } else
                    if (info.equals("Noise Generator")) {
                        new ImageNoiseDialog(this, imageobj, this, (parms.theImageNoiseParms == null) ? null : (ImageNoiseParms) parms.theImageNoiseParms.clone(), 49, "Noise Generator");
                    }
                    break;

              case 'P':
                    // Palette, Viewer's Palette and goPalette share one logic: switch both LUT
                    // modes to the viewer's LUT, update the display dialog and the canvas, then
                    // show the single LUT frame, creating it when needed.
                    if (info.equals("Palette")) {
                        if (lutimageobj != null) { // lut source exists
                            parms.lutmode          = ImageViewer1Parms.LUTMODE_VIEWERS;
                            parms.lutiomode        = ImageViewer1Parms.LUTMODE_VIEWERS;
                            if (dlg_display != null) dlg_display.setLutMode();

                            canvas.setLut(parms.lutmode, parms.lutpremode);

                            synchronized(this) {
                                if (frm_viewlut != null) {
                                    frm_viewlut.setVisible(true);
                                } else
                                    frm_viewlut = new ImageLutFrame(this, this, lutimageobj, this, (parms.theImageLutParms4 == null) ? null : (ImageLutParms4) parms.theImageLutParms4.clone(), "");
                            }
                        }
                    } else
                    if (info.equals("Particle Tracking")) {
                        // Particle tracking takes segmentation, blob and tracking parms in that
                        // order, each cloned when stored.
                        new AnalyzeParticleTrackFrame(this, imageobj, this, (parms.theAnalyzeSegmentationParms == null) ? null : (AnalyzeSegmentationParms) parms.theAnalyzeSegmentationParms.clone(), (parms.theAnalyzeBlobParms == null) ? null : (AnalyzeBlobParms) parms.theAnalyzeBlobParms.clone(), (parms.theAnalyzeParticleTrackParms == null) ? null : (AnalyzeParticleTrackParms) parms.theAnalyzeParticleTrackParms.clone());
                    } else
                    if (info.equals("Patterns")) {
                        new ImageTestPatternsDialog(this, imageobj, this, (parms.theImageTestPatternsParms == null) ? null : (ImageTestPatternsParms) parms.theImageTestPatternsParms.clone(), 49, "Patterns");
                    } else
                    if (info.equals("Parallel Lines")) {
                        GraphicLines graphic = new GraphicLines(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Parallel Lines", "", 16777232L);
                    } else
                    if (info.equals("Protractor")) {
                        GraphicProtractor graphic = new GraphicProtractor(new Jpxyd(10.0,10.0), 20.0, 0.0, 2.0, 5.0, 0.0, 0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Protractor", "", 16L);
                    } else
                    if (info.equals("Polar Reticle")) {
                        GraphicPolar graphic = new GraphicPolar(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0, 50.0, 0.0, 0, 0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Polar Reticle", "", 16L);
                    } else
                    if (info.equals("Paint Brush")) {
                        new GraphicImagePaintDialog(this, imageobj, this);
                    } else
                    if (info.equals("Paint Fill")) {
                        new GraphicPaintFillDialog(this, imageobj, this, (parms.theGraphicPaintFillParms == null) ? null : (GraphicPaintFillParms) parms.theGraphicPaintFillParms.clone(), 49, "Image Paint Fill");
                    } else
                    if (info.equals("Point")) {
                        // A single point starts at the image origin.
                        GraphicPoint graphic = new GraphicPoint(new Jpxyd(0.0,0.0));
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Point", "", 16777232L);
                    } else
                    if (info.equals("Points")) {
                        Jpxyd down[] = new Jpxyd[1];
                        down[0] = new Jpxyd(100.0, 100.0);
                        // Points starts with one point at 100,100 relative to an origin of 0,0.
                        GraphicPoints graphic = new GraphicPoints(new Jpxyd(0.0,0.0), down, "", true);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Points", "", 16777232L);
                    } else
                    if (info.equals("Polygon")) {
                        // Polygon starts as a triangle through 100,100, 200,100 and 200,200.
                        Jpxyd down[] = new Jpxyd[3];
                        down[0] = new Jpxyd(100.0, 100.0);
                        down[1] = new Jpxyd(200.0, 100.0);
                        down[2] = new Jpxyd(200.0, 200.0);
                        GraphicPolygon graphic = new GraphicPolygon(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Polygon", "", 16777232L);
                    } else
                    if (info.equals("Path Enclosed")) {
                        Jpxyd down[] = new Jpxyd[1];
                        down[0] = new Jpxyd(100.0, 100.0);
                        GraphicPathClosed graphic = new GraphicPathClosed(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Path Enclosed", "", 16777232L);
                    } else
                    if (info.equals("Path Curve")) {
                        Jpxyd down[] = new Jpxyd[1];
                        down[0] = new Jpxyd(100.0, 100.0);
                        GraphicPathLine graphic = new GraphicPathLine(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Path Curve", "", 16777232L);
                    } else
                    if (info.equals("Polyline")) {
                        Jpxyd down[] = new Jpxyd[2];
                        down[0] = new Jpxyd(100.0, 100.0);
                        down[1] = new Jpxyd(200.0, 100.0);
                        GraphicPolyline graphic = new GraphicPolyline(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Polyline", "", 16777232L);
                    } else
                    if (info.equals("Pair Arithmetic")) {
                        new ImagePairArithmeticDialog(this, imageobj, this, (parms.theImagePairArithmeticParms == null) ? null : (ImagePairArithmeticParms) parms.theImagePairArithmeticParms.clone(), 50, "Pair Arithmetic");
                    } else
                    if (info.equals("Pair Normalization")) {
                        new ImageNormPairDialog(this, imageobj, this, (parms.theImageNormPairParms == null) ? null : (ImageNormPairParms) parms.theImageNormPairParms.clone(), 50, "Pair Normalization");
                    } else
                    if (info.equals("Pixel Plot 3D")) {
                        new ImagePlot3D2Frame(this, imageobj, this, (parms.theImagePlot3DParms == null) ? null : (ImagePlot3DParms) parms.theImagePlot3DParms.clone());
                    } else
                    if (info.equals("Pixel Plot")) {
                        new ImagePlot2D2Frame(this, imageobj, this, (parms.theImagePlot2DParms == null) ? null : (ImagePlot2DParms) parms.theImagePlot2DParms.clone());
                    } else
                    if (info.equals("Pixel Magnifier")) {
                        new ImageMagnifierDialog(this, imageobj, this, (parms.theImagePixelMagnifierParms == null) ? null : (ImagePixelMagnifierParms) parms.theImagePixelMagnifierParms.clone());
                    } else
                    if (info.equals("Pixel Peek")) {
                        new ImagePixelPeekNxNDialog(this, imageobj, this, (parms.theImagePixelPeekNxNParms == null) ? null : (ImagePixelPeekNxNParms) parms.theImagePixelPeekNxNParms.clone(), 49);
                    } else
                    if (XXAP.isCViewStyle() && info.equals("Pixel Spreadsheet")) {
                        // Under its style check, Pixel Spreadsheet opens the same peek dialog with
                        // the same parms as Pixel Peek.
                        new ImagePixelPeekNxNDialog(this, imageobj, this, (parms.theImagePixelPeekNxNParms == null) ? null : (ImagePixelPeekNxNParms) parms.theImagePixelPeekNxNParms.clone(), 49);
                    } else
                    if (info.equals("Pixel Peek & Poke")) {
                        new ImagePixelPeekPokeDialog(this, imageobj, this, (parms.theImagePixelPeekPokeParms == null) ? null : (ImagePixelPeekPokeParms) parms.theImagePixelPeekPokeParms.clone());
                    } else
                    if (info.equals("Print Image") || info.equals("Print")) {
                        // A key check selects the first print dialog on any platform. Otherwise
                        // Linux and Windows each choose by the XXAP style, and other platforms
                        // open no print dialog.
                        if (XXAP.okObscureRD())
                            new ImagePxipl2PrintDialog(this, imageobj, this, (parms.theImagePxiplPrintParms == null) ? null : (ImagePxiplPrintParms) parms.theImagePxiplPrintParms.clone());
                        else
                        if (WinPeer.isLinux()) {
                            if (XXAP.isXXAPStyle())
                                new ImagePxipl2PrintDialog(this, imageobj, this, (parms.theImagePxiplPrintParms == null) ? null : (ImagePxiplPrintParms) parms.theImagePxiplPrintParms.clone());
                            else
                                new ImagePrintDialog(this, imageobj, this, (parms.theImagePrintParms == null) ? null : (ImagePrintParms) parms.theImagePrintParms.clone());
                        } else
                        if (WinPeer.isWindows()) {
                            if (XXAP.isXXAPStyle())
                                new ImageWin2PrintDialog(this, imageobj, this, (parms.theImagePxiplPrintParms == null) ? null : (ImagePxiplPrintParms) parms.theImagePxiplPrintParms.clone());
                            else
                                new ImageWin3PrintDialog(this, imageobj, this, (parms.theImagePrintParms == null) ? null : (ImagePrintParms) parms.theImagePrintParms.clone());
                        }
                    }
                    break;

              case 'R':
                    if (info.equals("Refresh")) {

                        // Canvases drawing with api 88 or 89 get a full re-setup; other apis only
                        // repaint.
                        if  (canvas.getApiDrawn() == 88 ||
                             canvas.getApiDrawn() == 89)
                            canvas.resetupAndRepaint();
                        else
                            canvas.repaint();

                        // On Windows 95 and 98 the menu bar is removed, garbage collection is
                        // requested, and the same bar is put back.
                        if (WinPeer.isWin95() || WinPeer.isWin98()) {

                            MuiMenuBar mbar = getMuiMenuBar();
                            if (mbar != null) {
                                remove(mbar);
                                // free memory
                                Runtime.getRuntime().gc();
                                setMuiMenuBar(mbar);
                            }

                        }
                    } else
                    if (info.equals("Rectangle")) {
                        GraphicRectangle graphic = new GraphicRectangle(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Rectangle", "", 16777232L);
                    } else
                    if (info.equals("Rectangle Array")) {
                        GraphicRectArray graphic = new GraphicRectArray(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0, 1, 2, 2, 40.0, 40.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Rectangle Array", "", 16777232L);
                    } else
                    if (info.equals("Rectangular Frame")) {
                        GraphicFrame graphic = new GraphicFrame(new Jpxyd(10.0,10.0), 10.0, 10.0, 20.0, 20.0, 0.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Rectangular Frame", "", 16777232L);
                    } else
                    if (info.equals("Ruler")) {
                        GraphicRuler graphic = new GraphicRuler(new Jpxyd(10.0,10.0), new Jpxyd(20.0,20.0), 20.0, 20.0, 0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Ruler", "", 16L);
                    } else
                    if (info.equals("Rotation & Shift")) {
                        new ImageRotationsDialog(this, imageobj, this, (parms.theImageRotationsParms == null) ? null : (ImageRotationsParms) parms.theImageRotationsParms.clone(), 49, (XXAP.getCompiledVersion() >= 30) ? "Rotation & Shift" : "Rotations & Shifts");
                    } else
                    if (info.equals("Radial Mass Plot")) {
                        new ImageRadialMassFrame(this, imageobj, this, (parms.theImageRadialMassParms == null) ? null : (ImageRadialMassParms) parms.theImageRadialMassParms.clone());
                    }
                    break;

              case 'S':
                    // The Src+Dst prefix is tested before the Sequence prefix and before the other
                    // S labels. Most Src+Dst items pass 50, while the pair, triplet and
                    // correlation items pass 51.
                    if (info.startsWith("Src+Dst")) {
                        if (info.equals("Src+Dst Spatial Normalization")) {
                            new ImageSpatialNormDialog(this, imageobj, this, (parms.theImageSpatialNormParms == null) ? null : (ImageSpatialNormParms) parms.theImageSpatialNormParms.clone(), 50, "Src+Dst Image Spatial Normalization");
                        } else
                        if (info.equals("Src+Dst Pair Normalization")) {
                            new ImageNormPairDialog(this, imageobj, this, (parms.theImageNormPairParms == null) ? null : (ImageNormPairParms) parms.theImageNormPairParms.clone(), 51, "Src+Dst Pair Normalization");
                        } else
                        if (info.equals("Src+Dst Triplet Normalization")) {
                            new ImageNormTripletDialog(this, imageobj, this, (parms.theImageNormTripletParms == null) ? null : (ImageNormTripletParms) parms.theImageNormTripletParms.clone(), 51, "Src+Dst Triplet Normalization");
                        } else
                        if (info.equals("Src+Dst Pair Arithmetic")) {
                            new ImagePairArithmeticDialog(this, imageobj, this, (parms.theImagePairArithmeticParms == null) ? null : (ImagePairArithmeticParms) parms.theImagePairArithmeticParms.clone(), 51, "Src+Dst Pair Arithmetic");
                        } else
                        if (info.equals("Src+Dst Correlation Map")) {
                            new ImageCorrelationMapDialog(this, imageobj, this, (parms.theImageCorrelationMapParms == null) ? null : (ImageCorrelationMapParms) parms.theImageCorrelationMapParms.clone(), 51, "Src+Dst Correlation Map");
                        } else
                        if (info.equals("Src+Dst Morphology")) {
                            new ImageMorphologyDialog(this, imageobj, this, (parms.theImageMorphologyParms == null) ? null : (ImageMorphologyParms) parms.theImageMorphologyParms.clone(), 50, "Src+Dst Morphology");
                        } else
                        if (info.equals("Src+Dst Arithmetic")) {
                            new ImageSingleArithmeticDialog(this, imageobj, this, (parms.theImageSingleArithmeticParms == null) ? null : (ImageSingleArithmeticParms) parms.theImageSingleArithmeticParms.clone(), 50, "Src+Dst Pixel Arithmetic");
                        } else
                        if (info.equals("Src+Dst Binning")) {
                            new ImageBinningDialog(this, imageobj, this, (parms.theImageBinningParms == null) ? null : (ImageBinningParms) parms.theImageBinningParms.clone(), 50, "Src+Dst Binning");
                        } else
                        if (info.equals("Src+Dst Contrast Modification")) {
                            new ImageContrastStretchDialog(this, imageobj, this, (parms.theImageContrastStretchParms == null) ? null : (ImageContrastStretchParms) parms.theImageContrastStretchParms.clone(), 50, "Src+Dst Contrast Modification");
                        } else
                        if (info.equals("Src+Dst Convolution")) {
                            new ImageConvolutionDialog(this, imageobj, this, (parms.theImageConvolutionParms == null) ? null : (ImageConvolutionParms) parms.theImageConvolutionParms.clone(), 50, "Src+Dst Convolution");
                        } else
                        if (info.equals("Src+Dst Edge Detection")) {
                            new ImageEdgeDetectorDialog(this, imageobj, this, (parms.theImageEdgeDetectorParms == null) ? null : (ImageEdgeDetectorParms) parms.theImageEdgeDetectorParms.clone(), 50, "Src+Dst Edge Detection");
                        } else
                        if (info.equals("Src+Dst FFT")) {
                            new ImageSimpleFFTDialog(this, imageobj, this, (parms.theImageSimpleFFTParms == null) ? null : (ImageSimpleFFTParms) parms.theImageSimpleFFTParms.clone(), 50, "Src+Dst FFT");
                        } else
                        if (info.equals("Src+Dst HSB Tweak")) {
                            new ImageHSBTweakDialog(this, imageobj, this, (parms.theImageHSBTweakParms == null) ? null : (ImageHSBTweakParms) parms.theImageHSBTweakParms.clone(), 50, "Src+Dst HSB Tweak");
                        } else
                        if (info.equals("Src+Dst Interlace & Flicker")) {
                            new ImageInterlaceModDialog(this, imageobj, this, (parms.theImageInterlaceModParms == null) ? null : (ImageInterlaceModParms) parms.theImageInterlaceModParms.clone(), 50, "Src+Dst Interlace & Flicker");
                        } else
                        if (info.equals("Src+Dst Normalization")) {
                            new ImageNormalizationDialog(this, imageobj, this, (parms.theImageNormalizationParms == null) ? null : (ImageNormalizationParms) parms.theImageNormalizationParms.clone(), 50, "Src+Dst Normalization");
                        } else
                        if (info.equals("Src+Dst Noise Generator")) {
                            new ImageNoiseDialog(this, imageobj, this, (parms.theImageNoiseParms == null) ? null : (ImageNoiseParms) parms.theImageNoiseParms.clone(), 50, "Src+Dst Noise Generator");
                        } else
                        if (info.equals("Src+Dst Rotation & Shift")) {
                            new ImageRotationsDialog(this, imageobj, this, (parms.theImageRotationsParms == null) ? null : (ImageRotationsParms) parms.theImageRotationsParms.clone(), 50, (XXAP.getCompiledVersion() >= 30) ? "Rotation & Shift" : "Src+Dst Rotations & Shifts");
                        } else
                        if (info.equals("Src+Dst Spatial Filtering")) {
                            new ImageSpatialFilterDialog(this, imageobj, this, (parms.theImageSpatialFilterParms == null) ? null : (ImageSpatialFilterParms) parms.theImageSpatialFilterParms.clone(), 50, "Src+Dst Spatial Filtering");
                        } else
                        if (info.equals("Src+Dst Threshold")) {
                            new ImageThresholdDialog(this, imageobj, this, (parms.theImageThresholdParms == null) ? null : (ImageThresholdParms) parms.theImageThresholdParms.clone(), 50, "Src+Dst Threshold");
                        } else
                        if (info.equals("Src+Dst Threshold Adaptive")) {
                            new ImageDynThreshDialog(this, imageobj, this, (parms.theImageDynThreshParms == null) ? null : (ImageDynThreshParms) parms.theImageDynThreshParms.clone(), 50, "Src+Dst Threshold Adaptive");
                        } else
                        if (info.equals("Src+Dst Warping")) {
                            new ImageWarpDialog(this, imageobj, this, (parms.theImageWarpParms == null) ? null : (ImageWarpParms) parms.theImageWarpParms.clone(), 50, "Src+Dst Warping");
                        }
                    } else
                    if (info.startsWith("Sequence")) {
                        // Every label starting with "Sequence" lands here, including Sequence
                        // Thumbnails and Sequence Play from the View menu. The shared operation
                        // dialogs get 115.
                        if (info.equals("Sequence Pair Arithmetic")) {
                            new ImagePairArithmeticDialog(this, imageobj, this, (parms.theImagePairArithmeticParms == null) ? null : (ImagePairArithmeticParms) parms.theImagePairArithmeticParms.clone(), 115, "Sequence Pair Arithmetic");
                        } else
                        if (info.equals("Sequence Copy & Resize")) {
                            new ImageCopyResizeDialog(this, imageobj, this, (parms.theImageCopyResizeParms == null) ? null : (ImageCopyResizeParms) parms.theImageCopyResizeParms.clone(), 115, "Sequence Copy & Resize");
                        } else
                        if (info.equals("Sequence Pair Normalization")) {
                            new ImageNormPairDialog(this, imageobj, this, (parms.theImageNormPairParms == null) ? null : (ImageNormPairParms) parms.theImageNormPairParms.clone(), 115, "Sequence Pair Normalization");
                        } else
                        if (info.equals("Sequence Triplet Normalization")) {
                            new ImageNormTripletDialog(this, imageobj, this, (parms.theImageNormTripletParms == null) ? null : (ImageNormTripletParms) parms.theImageNormTripletParms.clone(), 115, "Sequence Triplet Normalization");
                        } else
                        if (info.equals("Sequence Arithmetic")) {
                            new ImageSingleArithmeticDialog(this, imageobj, this, (parms.theImageSingleArithmeticParms == null) ? null : (ImageSingleArithmeticParms) parms.theImageSingleArithmeticParms.clone(), 115, "Sequence Pixel Arithmetic");
                        } else
                        if (info.equals("Sequence Rotation & Shift")) {
                            new ImageRotationsDialog(this, imageobj, this, (parms.theImageRotationsParms == null) ? null : (ImageRotationsParms) parms.theImageRotationsParms.clone(), 115, (XXAP.getCompiledVersion() >= 30) ? "Sequence Rotation & Shift" : "Sequence Rotations & Shifts");
                        } else
                        if (info.equals("Sequence Noise Generator")) {
                            new ImageNoiseDialog(this, imageobj, this, (parms.theImageNoiseParms == null) ? null : (ImageNoiseParms) parms.theImageNoiseParms.clone(), 115, "Sequence Noise Generator");
                        } else
                        if (info.equals("Sequence Spatial Normalization")) {
                            new ImageSpatialNormDialog(this, imageobj, this, (parms.theImageSpatialNormParms == null) ? null : (ImageSpatialNormParms) parms.theImageSpatialNormParms.clone(), 115, "Sequence Spatial Normalization");
                        } else
                        if (info.equals("Sequence Normalization")) {
                            new ImageNormalizationDialog(this, imageobj, this, (parms.theImageNormalizationParms == null) ? null : (ImageNormalizationParms) parms.theImageNormalizationParms.clone(), 115, "Sequence Normalization");
                        } else
                        if (info.equals("Sequence FFT")) {
                            new ImageSimpleFFTDialog(this, imageobj, this, (parms.theImageSimpleFFTParms == null) ? null : (ImageSimpleFFTParms) parms.theImageSimpleFFTParms.clone(), 115, "Sequence FFT");
                        } else
                        if (info.equals("Sequence HSB Tweak")) {
                            new ImageHSBTweakDialog(this, imageobj, this, (parms.theImageHSBTweakParms == null) ? null : (ImageHSBTweakParms) parms.theImageHSBTweakParms.clone(), 115, "Sequence HSB Tweak");
                        } else
                        if (info.equals("Sequence Morphology")) {
                            new ImageMorphologyDialog(this, imageobj, this, (parms.theImageMorphologyParms == null) ? null : (ImageMorphologyParms) parms.theImageMorphologyParms.clone(), 115, "Sequence Morphology");
                        } else
                        if (info.equals("Sequence Binning")) {
                            new ImageBinningDialog(this, imageobj, this, (parms.theImageBinningParms == null) ? null : (ImageBinningParms) parms.theImageBinningParms.clone(), 115, "Sequence Binning");
                        } else
                        if (info.equals("Sequence Edge Detection")) {
                            new ImageEdgeDetectorDialog(this, imageobj, this, (parms.theImageEdgeDetectorParms == null) ? null : (ImageEdgeDetectorParms) parms.theImageEdgeDetectorParms.clone(), 115, "Sequence Edge Detection");
                        } else
                        if (info.equals("Sequence Interlace & Flicker")) {
                            new ImageInterlaceModDialog(this, imageobj, this, (parms.theImageInterlaceModParms == null) ? null : (ImageInterlaceModParms) parms.theImageInterlaceModParms.clone(), 115, "Sequence Interlace & Flicker");
                        } else
                        if (info.equals("Sequence Patterns")) {
                            new ImageTestPatternsDialog(this, imageobj, this, (parms.theImageTestPatternsParms == null) ? null : (ImageTestPatternsParms) parms.theImageTestPatternsParms.clone(), 115, "Sequence Patterns");
                        } else
                        if (info.equals("Sequence Correlation Map")) {
                            new ImageCorrelationMapDialog(this, imageobj, this, (parms.theImageCorrelationMapParms == null) ? null : (ImageCorrelationMapParms) parms.theImageCorrelationMapParms.clone(), 115, "Sequence Correlation Map");
                        } else
                        if (info.equals("Sequence Contrast Modification")) {
                            new ImageContrastStretchDialog(this, imageobj, this, (parms.theImageContrastStretchParms == null) ? null : (ImageContrastStretchParms) parms.theImageContrastStretchParms.clone(), 115, "Sequence Contrast Modification");
                        } else
                        if (info.equals("Sequence Threshold Adaptive")) {
                            new ImageDynThreshDialog(this, imageobj, this, (parms.theImageDynThreshParms == null) ? null : (ImageDynThreshParms) parms.theImageDynThreshParms.clone(), 115, "Sequence Threshold Adaptive");
                        } else
                        if (info.equals("Sequence Threshold")) {
                            new ImageThresholdDialog(this, imageobj, this, (parms.theImageThresholdParms == null) ? null : (ImageThresholdParms) parms.theImageThresholdParms.clone(), 115, "Sequence Threshold");
                        } else
                        if (info.equals("Sequence Warping")) {
                            new ImageWarpDialog(this, imageobj, this, (parms.theImageWarpParms == null) ? null : (ImageWarpParms) parms.theImageWarpParms.clone(), 115, "Sequence Warping");
                        } else
                        if (info.equals("Sequence Convolution")) {
                            new ImageConvolutionDialog(this, imageobj, this, (parms.theImageConvolutionParms == null) ? null : (ImageConvolutionParms) parms.theImageConvolutionParms.clone(), 115, "Sequence Convolution");
                        } else
                        if (info.equals("Sequence Spatial Filtering")) {
                            new ImageSpatialFilterDialog(this, imageobj, this, (parms.theImageSpatialFilterParms == null) ? null : (ImageSpatialFilterParms) parms.theImageSpatialFilterParms.clone(), 115, "Sequence Spatial Filtering");
                        } else
                        if (info.equals("Sequence Set")) {
                            new ImagePixelSetDialog(this, imageobj, this, (parms.theImagePixelSetParms == null) ? null : (ImagePixelSetParms) parms.theImagePixelSetParms.clone(), 115, "Sequence Set Pixels");
                        } else
                        if (info.equals("Sequence Thumbnails")) {
                            new ImageSeqThumbnailsDialog(this, imageobj, this, (parms.theImageSeqThumbnailsParms == null) ? null : (ImageSeqThumbnailsParms) parms.theImageSeqThumbnailsParms.clone());
                        } else
                        if (info.equals("Sequence Play")) {
                            new ImageSequencePlayDialog(this, imageobj, this, (parms.theImageSequencePlayParms == null) ? null : (ImageSequencePlayParms) parms.theImageSequencePlayParms.clone(), "");
                        }
                    } else
                    if (info.equals("Set Full Image")) {
                        // Resets the ROI to a window over the whole image and the AOI to the whole
                        // image over every buffer, then announces the new AOI range with event
                        // 32768.
                        iproi1 = new ImageROI1(imageobj, new ColorSpace(imdata.pixelhint), new GraphicWindow(new Jpxyd(0.0,0.0), imdim.sex, imdim.sey));

                        ipaois = new ImageAOISeqPG(imageobj, new ColorSpace(imdata.pixelhint), (XXAP.getCompiledVersion() >= 20) ?
                                                                                                1632 :
                                                                                                0,
                                                                                                (Jpxywindow) imdim.clone(), 0, imdim3.sez-1);
						imageobj.notifyImageObjUpdate(new ImageObjEvent(0x00008000,
																	ipaois.buffer, ipaois.bufend), 2);
                    } else
                    if (info.equals("Spatial Normalization")) {
                        new ImageSpatialNormDialog(this, imageobj, this, (parms.theImageSpatialNormParms == null) ? null : (ImageSpatialNormParms) parms.theImageSpatialNormParms.clone(), 49, "Spatial Normalization");
                    } else
                    if (info.equals("Spatial Filtering")) {
                        new ImageSpatialFilterDialog(this, imageobj, this, (parms.theImageSpatialFilterParms == null) ? null : (ImageSpatialFilterParms) parms.theImageSpatialFilterParms.clone(), 49, "Spatial Filtering");
                    } else
                    if (info.equals("Spatial Calibration")) {
                        new AnalyzeMapHVDialog(this, imageobj, this, (parms.theAnalyzeMapHVParms == null) ? null : (AnalyzeMapHVParms) parms.theAnalyzeMapHVParms.clone(), (XXAP.getCompiledVersion() >= 30) ? "Spatial Calibration" : "Map XY=>HV");
                    } else
                    if (info.equals("Set")) {
                        new ImagePixelSetDialog(this, imageobj, this, (parms.theImagePixelSetParms == null) ? null : (ImagePixelSetParms) parms.theImagePixelSetParms.clone(), 49, "Set Pixels");
                    } else
                    if (info.equals("Set AOI")) {
                        // Single AOI pick dialog, opened on the current ipaois; its result returns
                        // through muiAction.
                        synchronized(this) {
                            if (dlg_aoi != null) {
                                dlg_aoi.setVisible(true);
                            } else
                                dlg_aoi = new ImageAOIPickDialog(this, this, this, ipaois, 150995074);
                        }
                    } else
                    if (info.equals("Set ROI")) {
                        // Single ROI pick dialog, opened on the current iproi1.
                        synchronized(this) {
                            if (dlg_roi != null) {
                                dlg_roi.setVisible(true);
                            } else
                                dlg_roi = new ImageAOIPickDialog(this, this, this, iproi1, 150995075);
                        }
                    } else
                    if (info.equals("SubPixel Edger")) {
                        new AnalyzeEdgerDialog(this, imageobj, this, (parms.theAnalyzeEdgerParms == null) ? null : (AnalyzeEdgerParms) parms.theAnalyzeEdgerParms.clone());
                    } else
                    if (info.equals("Shape Analysis")) {
                        new AnalyzeRegionDialog(this, imageobj, this, (parms.theAnalyzeRegionParms == null) ? null : (AnalyzeRegionParms) parms.theAnalyzeRegionParms.clone());
                    } else
                    if (info.equals("SMPTE VITC")) {
                        new ImageSMPTEVITCDialog(this, imageobj, this, (parms.theImageSMPTEVITCParms == null) ? null : (ImageSMPTEVITCParms) parms.theImageSMPTEVITCParms.clone(), 49, "SMPTE VITC");
                    } else
                    if (info.equals("Signature")) {
                        new ImageSignatureDialog(this, imageobj, this, (parms.theImageSignatureParms == null) ? null : (ImageSignatureParms) parms.theImageSignatureParms.clone(), 49, "Signature");
                    } else
                    if (info.equals("Save Image")) {
                        new ImageFileSaveDialog(this, imageobj, (parms.lutiomode == ImageViewer1Parms.LUTMODE_VIEWERS && lutimageobj != null && imdata.pixies == 1) ? lutimageobj : imageobj, this, (parms.theImageFileSaveParms == null) ? null : (ImageFileSaveParms) parms.theImageFileSaveParms.clone(), ImageFileDialog.SAVEFILE);
                    } else
                    if (info.equals("Save Image Sequence")) {
                        new ImageFileSaveDialog(this, imageobj, (parms.lutiomode == ImageViewer1Parms.LUTMODE_VIEWERS && lutimageobj != null && imdata.pixies == 1) ? lutimageobj : imageobj, this, (parms.theImageFileSaveParms == null) ? null : (ImageFileSaveParms) parms.theImageFileSaveParms.clone(), ImageFileDialog.SAVEFILESEQ);
                    }
                    break;

              case 'T':
                    if (info.equals("Text")) {
                        // Text starts at 0,16 with empty content.
                        GraphicText graphic = new GraphicText(new Jpxyd(0.0,16.0),"",16,16,1,0,0.0,true);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                    "Text", "", 2251799813685264L);
                    } else
                    if (info.equals("Threshold")) {
                        new ImageThresholdDialog(this, imageobj, this, (parms.theImageThresholdParms == null) ? null : (ImageThresholdParms) parms.theImageThresholdParms.clone(), 49, "Threshold");
                    } else
                    if (info.equals("Threshold Adaptive")) {
                        new ImageDynThreshDialog(this, imageobj, this, (parms.theImageDynThreshParms == null) ? null : (ImageDynThreshParms) parms.theImageDynThreshParms.clone(), 49, "Threshold Adaptive");
                    } else
                    if (info.equals("Tile Sequence")) {
                        // Tile Sequence passes 83, the same value as Average Sequence and FFT
                        // Sequence.
                        new ImageTilingDialog(this, imageobj, this, (parms.theImageTilingParms == null) ? null : (ImageTilingParms) parms.theImageTilingParms.clone(), 83, "Tile Sequence");
                    } else
                    if (info.equals("Triplet Normalization")) {
                        new ImageNormTripletDialog(this, imageobj, this, (parms.theImageNormTripletParms == null) ? null : (ImageNormTripletParms) parms.theImageNormTripletParms.clone(), 50, "Triplet Normalization");
                    }
                    break;

              case 'V':
                    // Does nothing when there is no LUT image; otherwise it behaves exactly like
                    // Palette.
                    if (info.equals("Viewer's Palette")) {
                        if (lutimageobj != null) { // lut source exists
                            parms.lutmode          = ImageViewer1Parms.LUTMODE_VIEWERS;
                            parms.lutiomode        = ImageViewer1Parms.LUTMODE_VIEWERS;
                            if (dlg_display != null) dlg_display.setLutMode();

                            canvas.setLut(parms.lutmode, parms.lutpremode);

                            synchronized(this) {
                                if (frm_viewlut != null) {
                                    frm_viewlut.setVisible(true);
                                } else
                                    frm_viewlut = new ImageLutFrame(this, this, lutimageobj, this, (parms.theImageLutParms4 == null) ? null : (ImageLutParms4) parms.theImageLutParms4.clone(), "");
                            }
                        }
                    }
                    break;

              case 'W':
                    if (info.equals("Window")) {
                        GraphicWindow graphic = new GraphicWindow(new Jpxyd(10.0,10.0), 20.0, 20.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                    "Window", "", 16777232L);
                    } else
                    if (info.equals("Warping")) {
                        new ImageWarpDialog(this, imageobj, this, (parms.theImageWarpParms == null) ? null : (ImageWarpParms) parms.theImageWarpParms.clone(), 49, "Warping");
                    }
                    break;

              case 'Z':
                    // Zoom and Zoom, Pan, Scroll share the single zoom dialog, created with
                    // "OneCol".
                    if (info.equals("Zoom, Pan, Scroll") || info.equals("Zoom")) {
                        synchronized(this) {
                            if (dlg_zoom != null)
                                dlg_zoom.setVisible(true);
                            else
                                dlg_zoom = new ImageViewer1ZoomDialog(this, this, this, imageobj, "OneCol");
                        }
                    }
              }
        }
    }

    @Override
    public ImageObj getImageObj() {return(imageobj);}
    @Override
    public ImageObj getLutImageObj() {return(lutimageobj);}

    /**
     * A synchronous update paints at once, any other update schedules a repaint. An update from
     * the LUT image is then forwarded to imageobj, with mode 1 when synchronous and 2 otherwise.
     */
    private void imageUpdated(ImageObj obj, boolean synchro, ImageObjEvent event) {
        if (synchro) {
            canvas.syncPaint();
        } else {
            canvas.repaint();
        }

      // Pass on update from LUT data:
        if (lutimageobj != null && lutimageobj.equals(obj)) 
            imageobj.notifyImageObjUpdate(event, (synchro ? 1 : 2));
    }
    
    @Override
    public void eventFromImageObj(ImageObj obj, ImageObjEvent event, int updateMode) {
        
        // Either flag 0x100 or flag 0x800 disposes the viewer, ahead of every other test.
        if ( ((event.flags & (0x100 | 0x800)) != 0)) {
            dispose();
        } else if (
            ((event.flags & (2 | 1 | 4)) == 2)
                    &&
            updateMode == 1
                    &&
            event.ip != null
                    &&
            event.sbuf == getCurrentBuffer() && event.ebuf == getCurrentBuffer()
        ) {
            // A synchronous event with only bit 2 of the three set, carrying an image, that covers
            // exactly the current buffer is painted from that image. For example, flags 2, mode 1
            // and sbuf = ebuf = 3 with buffer 3 current. Flags 3 would instead go to imageUpdated.
            canvas.syncPaint(event.ip);
        } else if ((event.flags & (2 | 1 | 4)) != 0) {
            imageUpdated(obj, (updateMode == 1), event);
        }
    }

    @Override
    public void
    eventFromImageViewer(ImageObj imobj, ImageVorker imviewer, ImageObjEvent event, int updateMode) {
    }

    @Override
    public void setImageResolution(int resolution) {
        configureResolution(resolution);
    }

    /**
     * Each default region is a new object built from clones of the current color space and window.
     * Single-buffer variants use the current buffer; the sequence variants use ipaois's range.
     */
    @Override
    public ImageAOI1 getDefaultAOI() {
        return new
            ImageAOI1(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)ipaois.cs.clone(),
                4096,
                (Jpxywindow)ipaois.wind.clone(),
                getCurrentBuffer()
            );
    }

    @Override
    public ImageAOI1PG getDefaultAOIPG() {
        // This variant keeps all of ipaois.aoioptions. getDefaultAOISeqPG and setDefaultAOISeq
        // keep only bits 0x60.
        return new
            ImageAOI1PG(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)ipaois.cs.clone(),
                0x1000 |
                ipaois.aoioptions,
                (Jpxywindow)ipaois.wind.clone(),
                getCurrentBuffer()
            );
    }

    @Override
    public ImageAOISeq getDefaultAOISeq() {
        return new
            ImageAOISeq(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)ipaois.cs.clone(),
                4096,
                (Jpxywindow)ipaois.wind.clone(),
                ipaois.buffer,
                ipaois.bufend
            );
    }

    @Override
    public ImageAOISeqPG getDefaultAOISeqPG() {
        // & binds tighter than |, so aoioptions of 0x7f give 0x1000 | 0x60 = 0x1060.
        return new
            ImageAOISeqPG(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)ipaois.cs.clone(),
                0x1000 |
                ipaois.aoioptions & 0x60,
                (Jpxywindow)ipaois.wind.clone(),
                ipaois.buffer,
                ipaois.bufend
            );
    }

    @Override
    public ImageXOI1 getDefaultROI() {
        // The ROI copies iproi1's color space and region, cloned, for the current buffer.
        return new
            ImageROI1(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)iproi1.cs.clone(),
                4096,
                (GraphicObj)iproi1.region.clone(),
                getCurrentBuffer()
            );
    }

    @Override
    public void setDefaultAOISeqPG(ImageAOISeqPG ipaois) {
        this.ipaois = ipaois;
        imageobj.notifyImageObjUpdate(new
            ImageObjEvent(
                32768,
                ipaois.buffer,
                ipaois.bufend
            ),
            2
        );
    }

    @Override
    public void setDefaultAOISeq(int buffer, int bufend) {
        // Keeps the current color space and window and changes only the buffer range, then
        // announces it.
        ImageAOISeqPG aois = new ImageAOISeqPG(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)ipaois.cs.clone(),
                0x1000 |
                ipaois.aoioptions & 0x60,
                (Jpxywindow)ipaois.wind.clone(),
                buffer,
                bufend
            );
        ipaois = aois;
        imageobj.notifyImageObjUpdate(new
            ImageObjEvent(
                32768,
                aois.buffer,
                aois.bufend
            ),
            2
        );
    }

// Derives from the selected color space one that is valid for the given image space.
    private ColorSpace
    getRuledCS(ColorSpace slctdcs, int isp) {
    // If already good, don't bother
        if (slctdcs.isValidColorSpace(isp)) return(slctdcs);

    // Best guess as to what is wanted
        int hint = slctdcs.getHint();
        // When isp has bit 0x1000, a color space not tied to a slice (index -1) takes the image's
        // pixel hint, and a hint whose low nibble exceeds 1 becomes 1. For example hint 36 (0x24)
        // becomes 1, while hint 1 stays 1.
        if ((isp & 0x1000) != 0) {
            if (slctdcs.getSliceIndex() == -1) 
                hint = imdata.pixelhint;
            if ((hint & 0xf) > 1) hint = 1;
        }

        // If the guess is still invalid and getValidHint offers a non-zero hint, that hint wins.
        // Otherwise the guess is returned as it is.
        ColorSpace scs = new ColorSpace(hint);
        if (!scs.isValidColorSpace(isp)
              &&
            ColorSpace.getValidHint(isp) != 0)

      // finally: just get something valid for this image space:
            hint = ColorSpace.getValidHint(isp);
        return(new ColorSpace(hint));
    }

    /**
     * Variants taking an image space use isp as given, without defaultAoiSpaceBayer, and a color
     * space run through getRuledCS for that space.
     */
    @Override
    public ImageAOI1PG getDefaultAOIPG(int isp, boolean firstTri2y) {
        return new
            ImageAOI1PG(
                imageobj,
                isp,
                getRuledCS((ColorSpace)ipaois.cs.clone(), isp),
                ipaois.aoioptions,
                (Jpxywindow)ipaois.wind.clone(),
                getCurrentBuffer()
            );
    }

    @Override
    public ImageAOI1 getDefaultAOI(int isp, boolean firstTri2y) {
        return new
            ImageAOI1(
                imageobj,
                isp,
                getRuledCS((ColorSpace)ipaois.cs.clone(), isp),
                (Jpxywindow)ipaois.wind.clone(),
                getCurrentBuffer()
            );
    }

    @Override
    public ImageAOISeq getDefaultAOISeq(int isp, boolean firstTri2y) {
        return new
            ImageAOISeq(
                imageobj,
                isp,
                getRuledCS((ColorSpace)ipaois.cs.clone(), isp),
                (Jpxywindow)ipaois.wind.clone(),
                ipaois.buffer,
                ipaois.bufend
            );
    }

    @Override
    public ImageXOI1 getDefaultROI(int isp, boolean firstTri2y) {
        return new
            ImageROI1(
                imageobj,
                isp,
                getRuledCS((ColorSpace)iproi1.cs.clone(), isp),
                (GraphicObj)iproi1.region.clone(),
                getCurrentBuffer()
            );
    }

    /**
     * Stores a tool's parms in the matching parms field, chosen by class-name prefix and then the
     * character after it. Null is ignored, and an unmatched class is logged as an application
     * error.
     */
    @Override
    public void setImageContextParms(MuiParms msp) {
        if (msp == null) return;
        // getName includes any package, so a class in a named package fails the prefix tests and
        // ends at the error log.
        String spcls = msp.getClass().getName();

        // The character right after the prefix selects the case; for "ImageWarpParms", charAt(5)
        // is 'W'. The instanceof tests then pick the field.
        if (spcls.startsWith("Graphic") && spcls.length() >= 8)
        switch (spcls.charAt(7)) {
            case 'P':
                if (msp instanceof GraphicPaintFillParms) {
                    parms.theGraphicPaintFillParms
                     = (GraphicPaintFillParms)msp;
                    return;
                }
            break;
        }

        if (spcls.startsWith("Image") && spcls.length() >= 6)
        switch (spcls.charAt(5)) {
            case 'B':
                if (msp instanceof ImageBinningParms) {
                    parms.theImageBinningParms
                     = (ImageBinningParms)msp;
                    return;
                }
            break;

            case 'C':
                if (msp instanceof ImageContrastStretchParms) {
                    parms.theImageContrastStretchParms
                     = (ImageContrastStretchParms)msp;
                    return;
                } else if (msp instanceof ImageCopyResizeParms) {
                    parms.theImageCopyResizeParms
                     = (ImageCopyResizeParms)msp;
                    return;
                } else if (msp instanceof ImageCorrelationMapParms) {
                    parms.theImageCorrelationMapParms
                     = (ImageCorrelationMapParms)msp;
                    return;
                } else if (msp instanceof ImageConvolutionParms) {
                    parms.theImageConvolutionParms
                     = (ImageConvolutionParms)msp;
                    return;
                } else if (msp instanceof ImageCrosshairParms) {
                    parms.theImageCrosshairParms
                     = (ImageCrosshairParms)msp;
                    return;
                }
            break;

            case 'D':
                if (msp instanceof ImageDynThreshParms) {
                    parms.theImageDynThreshParms
                     = (ImageDynThreshParms)msp;
                    return;
                }
            break;

            case 'E':
                if (msp instanceof ImageEdgeDetectorParms) {
                    parms.theImageEdgeDetectorParms
                     = (ImageEdgeDetectorParms)msp;
                    return;
                }
            break;

            case 'F':
                if (msp instanceof ImageFileLoadParms) {
                    parms.theImageFileLoadParms
                     = (ImageFileLoadParms)msp;
                    return;
                } else if (msp instanceof ImageFileSaveParms) {
                    parms.theImageFileSaveParms
                     = (ImageFileSaveParms)msp;
                    return;
                }
            break;

            case 'H':
                if (msp instanceof ImageHistogramParms) {
                    parms.theImageHistogramParms
                     = (ImageHistogramParms)msp;
                    return;
                } else if (msp instanceof ImageHSBTweakParms) {
                    parms.theImageHSBTweakParms
                     = (ImageHSBTweakParms)msp;
                    return;
                }
            break;

            case 'I':
                if (msp instanceof ImageInterlaceModParms) {
                    parms.theImageInterlaceModParms
                     = (ImageInterlaceModParms)msp;
                    return;
                }
            break;

            case 'L':
                if (msp instanceof ImageLutParms4) {
                    parms.theImageLutParms4
                     = (ImageLutParms4)msp;
                    return;
                }
            break;

            case 'M':
                if (msp instanceof ImageMorphologyParms) {
                    parms.theImageMorphologyParms
                     = (ImageMorphologyParms)msp;
                    return;
                } else if (msp instanceof ImageMomentsParms) {
                    parms.theImageMomentsParms
                     = (ImageMomentsParms)msp;
                    return;
                }
            break;

            case 'N':
                if (msp instanceof ImageNewCopyParms) {
                    parms.theImageNewCopyParms
                     = (ImageNewCopyParms)msp;
                    return;
                } else if (msp instanceof ImageNoiseParms) {
                    parms.theImageNoiseParms
                     = (ImageNoiseParms)msp;
                    return;
                } if (msp instanceof ImageNormalizationParms) {
                    parms.theImageNormalizationParms
                     = (ImageNormalizationParms)msp;
                    return;
                } else if (msp instanceof ImageNormPairParms) {
                    parms.theImageNormPairParms
                     = (ImageNormPairParms)msp;
                    return;
                } else if (msp instanceof ImageNormTripletParms) {
                    parms.theImageNormTripletParms
                     = (ImageNormTripletParms)msp;
                    return;
                }
            break;

            case 'P':
                if (msp instanceof ImagePixelPeekPokeParms) {
                    parms.theImagePixelPeekPokeParms
                     = (ImagePixelPeekPokeParms)msp;
                    return;
                } else if (msp instanceof ImagePairArithmeticParms) {
                    parms.theImagePairArithmeticParms
                     = (ImagePairArithmeticParms)msp;
                    return;
                } else if (msp instanceof ImagePixelSetParms) {
                    parms.theImagePixelSetParms
                     = (ImagePixelSetParms)msp;
                    return;
                } else if (msp instanceof ImagePxiplPrintParms) {
                    parms.theImagePxiplPrintParms
                     = (ImagePxiplPrintParms)msp;
                    return;
                } else if (msp instanceof ImagePixelPeekNxNParms) {
                    parms.theImagePixelPeekNxNParms
                     = (ImagePixelPeekNxNParms)msp;
                    return;
                } else if (msp instanceof ImagePlot2DParms) {
                    parms.theImagePlot2DParms
                     = (ImagePlot2DParms)msp;
                    return;
                } else if (msp instanceof ImagePlot3DParms) {
                    parms.theImagePlot3DParms
                     = (ImagePlot3DParms)msp;
                    return;
                } else if (msp instanceof ImagePlotLineParms) {
                    parms.theImagePlotLineParms
                     = (ImagePlotLineParms)msp;
                    return;
                } else if (msp instanceof ImagePrintParms) {
                    parms.theImagePrintParms
                     = (ImagePrintParms)msp;
                    return;
                } else if (msp instanceof ImagePixelMagnifierParms) {
                    parms.theImagePixelMagnifierParms
                     = (ImagePixelMagnifierParms)msp;
                    return;
                }
            break;

            case 'R':
                if (msp instanceof ImageRotationsParms) {
                    parms.theImageRotationsParms
                     = (ImageRotationsParms)msp;
                    return;
                } else if (msp instanceof ImageRadialMassParms) {
                    parms.theImageRadialMassParms
                     = (ImageRadialMassParms)msp;
                    return;
                }
            break;

            case 'S':
                if (msp instanceof ImageSimpleFFTParms) {
                    parms.theImageSimpleFFTParms
                     = (ImageSimpleFFTParms)msp;
                    return;
                } else if (msp instanceof ImageSpatialFilterParms) {
                    parms.theImageSpatialFilterParms
                     = (ImageSpatialFilterParms)msp;
                    return;
                } else if (msp instanceof ImageSpatialNormParms) {
                    parms.theImageSpatialNormParms
                     = (ImageSpatialNormParms)msp;
                    return;
                } else if (msp instanceof ImageSequenceOpsParms) {
                    parms.theImageSequenceOpsParms
                     = (ImageSequenceOpsParms)msp;
                    return;
                } else if (msp instanceof ImageSingleArithmeticParms) {
                    parms.theImageSingleArithmeticParms
                     = (ImageSingleArithmeticParms)msp;
                    return;
                } else if (msp instanceof ImageSequenceAveParms) {
                    parms.theImageSequenceAveParms
                     = (ImageSequenceAveParms)msp;
                    return;
                } else if (msp instanceof ImageSequenceSimpleFFTParms) {
                    parms.theImageSequenceSimpleFFTParms
                     = (ImageSequenceSimpleFFTParms)msp;
                    return;
                } else if (msp instanceof ImageSignatureParms) {
                    parms.theImageSignatureParms
                     = (ImageSignatureParms)msp;
                    return;
                } else if (msp instanceof ImageSMPTEVITCParms) {
                    parms.theImageSMPTEVITCParms
                     = (ImageSMPTEVITCParms)msp;
                    return;
                } else if (msp instanceof ImageSequencePlayParms) {
                    parms.theImageSequencePlayParms
                     = (ImageSequencePlayParms)msp;
                    return;
                } else if (msp instanceof ImageSeqThumbnailsParms) {
                    parms.theImageSeqThumbnailsParms
                     = (ImageSeqThumbnailsParms)msp;
                    return;
                }
            break;

            case 'T':
                if (msp instanceof ImageTestPatternsParms) {
                    parms.theImageTestPatternsParms
                     = (ImageTestPatternsParms)msp;
                    return;
                } else if (msp instanceof ImageThresholdParms) {
                    parms.theImageThresholdParms
                     = (ImageThresholdParms)msp;
                    return;
                } else if (msp instanceof ImageTilingParms) {
                    parms.theImageTilingParms
                     = (ImageTilingParms)msp;
                    return;
                }
            break;

            case 'W':
                if (msp instanceof ImageWarpParms) {
                    parms.theImageWarpParms
                     = (ImageWarpParms)msp;
                    return;
                } else if (msp instanceof ImageWinPrintParms) {
                    parms.theImageWinPrintParms
                     = (ImageWinPrintParms)msp;
                    return;
                }
            break;
        }

        if (spcls.startsWith("Analyze") && spcls.length() >= 8)
        switch (spcls.charAt(7)) {
            case 'B':
                if (msp instanceof AnalyzeBlobParms) {
                    parms.theAnalyzeBlobParms = (AnalyzeBlobParms)msp;
                    return;
                }
            break;

            case 'C':
                if (msp instanceof AnalyzeCorrelationParms) {
                    parms.theAnalyzeCorrelationParms
                     = (AnalyzeCorrelationParms)msp;
                    return;
                } else if (msp instanceof AnalyzeCrosshairFitParms) {
                    parms.theAnalyzeCrosshairFitParms
                     = (AnalyzeCrosshairFitParms)msp;
                    return;
                }
            break;

            case 'E':
                if (msp instanceof AnalyzeEdgerParms) {
                    parms.theAnalyzeEdgerParms
                     = (AnalyzeEdgerParms)msp;
                    return;
                } else if (msp instanceof AnalyzeEllipseFitParms) {
                    parms.theAnalyzeEllipseFitParms
                     = (AnalyzeEllipseFitParms)msp;
                    return;
                }
            break;

            case 'M':
                if (msp instanceof AnalyzeMapHVParms) {
                    parms.theAnalyzeMapHVParms
                     = (AnalyzeMapHVParms)msp;
                    return;
                } else if (msp instanceof AnalyzeMapZIParms) {
                    parms.theAnalyzeMapZIParms
                     = (AnalyzeMapZIParms)msp;
                    return;
                }
            break;

            case 'P':
                if (msp instanceof AnalyzeParticleTrackParms) {
                    parms.theAnalyzeParticleTrackParms
                     = (AnalyzeParticleTrackParms)msp;
                    return;
                }
            break;

            case 'R':
                if (msp instanceof AnalyzeRegionParms) {
                    parms.theAnalyzeRegionParms
                     = (AnalyzeRegionParms)msp;
                    return;
                }
            break;

            case 'S':
                if (msp instanceof AnalyzeSegmentationParms) {
                    parms.theAnalyzeSegmentationParms
                     = (AnalyzeSegmentationParms)msp;
                    return;
                }
            break;
        }

        // Reached only when no prefix, letter and type combination matched, including every class
        // of a known family without its own branch.
        ErrLog.postAppError(this, "setImageContextParms(): Unknown parms: "+msp);
    }

    /**
     * A hidden viewer is shown. A visible one is brought to the front and also raised through its
     * native handle, and a handle failure is ignored.
     */
    @Override
    public void showIV() {
        if (!isVisible()) {
            setVisible(true);
        } else {
            toFront();
            try {
                WinPeer.SetTop(gethWnd());
            } catch(WinPeerException wpe) {}
        }
    }

    /**
     * Returns a new Jpxy, so the caller cannot change parms.cursorpos through it.
     */
    @Override
    public Jpxy getImageCursor() {
        return(new Jpxy(parms.cursorpos.x, parms.cursorpos.y));
    }
    
    /**
     * Stores the sizing, leaves full screen if it is on, then sizes the frame again with the
     * cascade request followed by the full-screen request.
     */
    @Override
    public void setWindowSizingMode(int winsiz) {
        parms.windowSizing = winsiz;
        if (dlg_display != null)
            dlg_display.updateWindowSizing(winsiz);
         else {
            // With no display dialog open, any sizing other than full screen is also remembered in
            // windowSizing0, for return from full screen later.
            if ((parms.windowSizing = winsiz) != ImageViewer1Parms.SIZE_FULLSCREEN)
                parms.windowSizing0 = parms.windowSizing;
        }
    
    // Exit fullscreen mode if applicable:
        if (cmi_fullscreen1.getState()) {
            cmi_fullscreen1.setState(false);
            setFullScreen(cmi_fullscreen1.getState(), false);
        }

        // Two passes, cascade then full screen, mirror the constructor's sizing followed by the
        // first show.
        setInitialSize(ImageViewer1Parms.SIZE_CASCADE);
        setInitialSize(ImageViewer1Parms.SIZE_FULLSCREEN);
    }
    
    /**
     * A non-zero selection chooses the specified ratio; zero chooses the image's default.
     */
    @Override
    public double getAspectRatio() {
        return((parms.resizeAspectSlct != 0) ? parms.resizeAspectSpec : parms.resizeAspectDflt);
    }
    @Override
    public double getDefaultAspectRatio() {return(parms.resizeAspectDflt);}

    /**
     * An unchanged mode does nothing. A new mode updates the dialog, the canvas and the layout.
     */
    @Override
    public void setResizeMode(int mode) {if (mode != parms.resizemode) {parms.resizemode = mode; setAspectRatioAndResizeMode();}}
    @Override
    public int getResizeMode() {return(parms.resizemode);}

// Scrolls the canvas, then publishes the resulting pan position to listeners and the pan inputs.
    @Override
    public void setPanScroll(int x, int y) {
        // Whatever position the canvas reports after the request is what gets stored, published as
        // event 8192 and written into both input pairs.
        canvas.setPanScroll(x, y);
        Jpxy po = canvas.getPanScroll();
        parms.panpos.x = po.x;
        parms.panpos.y = po.y;

        imageobj.notifyImageViewerUpdate(
            this,
            new ImageObjEvent(
                8192,
                0,
                0,
                parms.panpos.x,
                parms.panpos.y
            ),
            0
        );

        ni_panpos1x.setVar(new RefIntVar(parms.panpos.x));
        ni_panpos2x.setVar(new RefIntVar(parms.panpos.x));

        ni_panpos1y.setVar(new RefIntVar(parms.panpos.y));
        ni_panpos2y.setVar(new RefIntVar(parms.panpos.y));
    }

	/**
	 * Arrow and keypad arrow keys go to both inputs of their axis, so the two pairs stay together.
	 * Other keys are ignored.
	 */
	public void applyPanScrollKey(KeyEvent ev) {
		switch (ev.getKeyCode()) {
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_KP_LEFT:
		case KeyEvent.VK_KP_RIGHT:
			ni_panpos1x.applyScrollbarKey(ev.getKeyCode(),ev.getModifiers());
			ni_panpos2x.applyScrollbarKey(ev.getKeyCode(),ev.getModifiers());
			break;
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_KP_UP:
		case KeyEvent.VK_KP_DOWN:
			ni_panpos1y.applyScrollbarKey(ev.getKeyCode(),ev.getModifiers());
			ni_panpos2y.applyScrollbarKey(ev.getKeyCode(),ev.getModifiers());
			break;
		}
	}

	/**
	 * Pushes the aspect ratios and resize mode into the display dialog and the shortcuts, saves
	 * parms for the image, applies the mode to the canvas, lays out again and sends event 32.
	 */
	void setAspectRatioAndResizeMode() {
		if (dlg_display != null) {
			dlg_display.ni_aspectdflt.setVar(
					new RefDblVar(
							parms.resizeAspectDflt
							));
			dlg_display.ni_aspectspec.setVar(
					new RefDblVar(
							parms.resizeAspectSpec
							));
			dlg_display.dox_resizemode.setVar(
					new RefIntVar(
							parms.resizemode
							));
		}
		if (pan_shortcuts != null) {
			pan_shortcuts.updateState();
		}
		ImageViewer0Parms.setImageSpecificParms(imageobj,this,parms);
		canvas.setDisplayMode(
				parms.resizemode,
				parms.resizealg,
				parms.yignore
				);
		invalidate();
		doLayout();
		imageobj.notifyImageViewerUpdate(
				this,
				new ImageObjEvent(
						32,
						0,
						0,
						0,
						0
						),
				0
				);
	}
	
	public int	getCurrentBuffer() {return parms.buffer;}
	/**
	 * Moves to another buffer. Event 128 goes out while parms.buffer still holds the old buffer,
	 * and event 1 after the change. callall sends both even when the buffer stays the same.
	 */
	public void	setCurrentBuffer(int newbuf, int mode, boolean callall)
	{
		// Clamped to 0..sez-1; with 10 buffers, 12 becomes 9 and -3 becomes 0.
		newbuf=Math.min(imdim3.sez-1,Math.max(0,newbuf));
		if (newbuf != parms.buffer || callall) {
			imageobj.notifyImageObjUpdate(
					new ImageObjEvent(
							128,
							newbuf,
							0
							),
							mode
							);
			parms.buffer=newbuf;
			ni_buffer.setVar(new RefIntVar(parms.buffer));
			imageobj.notifyImageObjUpdate(
					new ImageObjEvent(
							1,
							newbuf,
							0
							),
							mode
							);
		}
	}
	public void	setCurrentBuffer(int newbuf, int mode)
	{
		setCurrentBuffer(newbuf,mode,false);
	}
	public void	setCurrentBuffer(int newbuf)
	{
		setCurrentBuffer(newbuf,2,false);
	}
	/**
	 * Identical to setCurrentBuffer(newbuf): mode 2 and no forced calls.
	 */
	public void	superSetCurrentBuffer(int newbuf)
	{
		setCurrentBuffer(newbuf,2,false);
	}
	/**
	 * Saves parms for the image so a viewer created for it afterwards starts from them.
	 */
	public void
	prepareReinit()
	{
		ImageViewer0Parms.setImageSpecificParms(imageobj,this,parms);
	}

	public int	getDisplayUpdateCount() {return canvas.getUpdateCount();}
	public void getDisplayUpdateDope(long dope[]) {canvas.getUpdateDope(dope);}
	
	/**
	 * Sets the cursor from image XY coordinates, updates the canvas and the cursor dialog, and
	 * sends event 16 while the cursor is on. The HV position is left as it was.
	 */
	void setCursorHV(int x, int y) {
		parms.cursorpos.x = x;
		parms.cursorpos.y = y;
		canvas.setCursor(
				(parms.cursoron>0)||cursorcount>0,
				x,y,
				parms.cursorcolor,
				parms.cursorclick
				);
		if (dlg_cursor != null)
			dlg_cursor.updateXY();
		if ((parms.cursoron > 0) || cursorcount > 0)
			imageobj.notifyImageViewerUpdate(
					this,
					new ImageObjEvent(
							16,
							0,
							0,
							parms.cursorpos.x,
							parms.cursorpos.y
							),
					0
					);
	}
	/**
	 * Like setCursorHV, and then it recomputes the HV cursor from the new XY.
	 */
	public void setNewCursor(int x, int y) {
		parms.cursorpos.x = x;
		parms.cursorpos.y = y;
		canvas.setCursor(
				(parms.cursoron>0)||cursorcount>0,
				x,y,
				parms.cursorcolor,
				parms.cursorclick
				);
		if (dlg_cursor != null)
			dlg_cursor.updateXY();
		if ((parms.cursoron > 0) || cursorcount > 0)
			imageobj.notifyImageViewerUpdate(
					this,
					new ImageObjEvent(
							16,
							0,
							0,
							parms.cursorpos.x,
							parms.cursorpos.y
							),
					0
					);
		setCursorXYHV();
	}
	/**
	 * Converts HV to XY (clamped inside the image) before drawing, so the canvas and the event
	 * always get pixel coordinates.
	 */
	public void setNewCursorHV(double xd, double yd) {
		parms.cursorposhv.xd = xd;
		parms.cursorposhv.yd = yd;
		setCursorHVXY();
		canvas.setCursor(
				(parms.cursoron>0)||cursorcount>0,
				parms.cursorpos.x,parms.cursorpos.y,
				parms.cursorcolor,
				parms.cursorclick
				);
		if (dlg_cursor != null)
			dlg_cursor.updateHV();
		if ((parms.cursoron > 0) || cursorcount > 0)
			imageobj.notifyImageViewerUpdate(
					this,
					new ImageObjEvent(
							16,
							0,
							0,
							parms.cursorpos.x,
							parms.cursorpos.y
							),
					0
					);
	}

	/**
	 * Each call shows the cursor, whatever parms.cursoron says. The returned token is non-null,
	 * and endCursor decrements only for a non-null token, so calling endCursor(null) just redraws.
	 */
	public Object startCursor() {
		cursorcount++;
		canvas.setCursor(
				(parms.cursoron>0)||cursorcount>0,
				parms.cursorpos.x, parms.cursorpos.y,
				parms.cursorcolor,
				parms.cursorclick
				);
		return "";
	}
	public void   endCursor(Object dummy) {
		if (dummy != null)
			cursorcount--;
		canvas.setCursor(
				(parms.cursoron>0)||cursorcount>0,
				parms.cursorpos.x, parms.cursorpos.y,
				parms.cursorcolor,
				parms.cursorclick
				);
	}

	/**
	 * The ratio is stored even while zoom is off, but the canvas and event 4096 use 1.0 until zoom
	 * is turned on.
	 */
	public void setNewZoom(double zoomval, int zpx, int zpy) {
		parms.panpos.x=zpx;
		parms.panpos.y=zpy;
		parms.zoomratio=zoomval;
		canvas.setZoom(
				parms.zoomonoff==0 ? 1.0      : parms.zoomratio,
				parms.panpos.x,
				parms.panpos.y,
				parms.zoomonoff==0 ? 0        : (
						parms.zoomclick==0 ? 0        : parms.zoombutton
						)
				);
		imageobj.notifyImageViewerUpdate(
				this,
				new ImageObjEvent(
						4096,
						0,
						0,
						parms.panpos.x, parms.panpos.y,
						parms.zoomonoff==0 ? 1 : parms.zoomratio
						),
				0
				);
		invalidate();
		doLayout();
		if (dlg_zoom != null)
			dlg_zoom.updateZoomPanScroll();
		if (dlg_display != null)
			dlg_display.updateZoomPanScroll();
	}

	private Random XORrand = new Random();
	
	/**
	 * Random colour with each channel a multiple of 16 from 0 to 240, with at least one channel at
	 * or above 128 and at least one below. For bytes 0xA5, 0xC3, 0x9F the masks give 160, 192 and
	 * 144; all are high, so channel 91 % 3 = 1 becomes 192 & 0x70 = 64, giving {160, 64, 144}.
	 */
	public int[] getDrawerPixel() {
		byte xor[] = new byte[3];
		XORrand.nextBytes(xor);
		
		int ret[] = new int[3];
		ret[0] = xor[0] & 0xf0;
		ret[1] = xor[1] & 0xf0;
		ret[2] = xor[2] & 0xf0;
		
		// Math.abs works on the byte promoted to int, so -128 gives 128 and the index is always 0,
		// 1 or 2.
		if ((ret[0] >= 128) && (ret[1] >= 128) && (ret[2] >= 128))
			ret[Math.abs(xor[0]) % 3] = ret[Math.abs(xor[0]) % 3] & 0x70;
		if ((ret[0] <  128) && (ret[1] <  128) && (ret[2] <  128))
			ret[Math.abs(xor[1]) % 3] = ret[Math.abs(xor[1]) % 3] | 0x80;
		
		return ret;
	}
		
	/**
	 * Add to the list of ImageDrawers
	 * @param drawer
	 */
	public void addDrawer(ImageDrawer drawer) {
		imagedrawer.addElement(drawer);
		canvas.setImageDrawers(imagedrawer);
		// doID0 runs for the new drawer only once the canvas has a VGA AOI; before that, the
		// canvas just holds the list.
		if (canvas.getVgaAoi() != null)
			canvas.doID0(
					false,
					false,
					null,
					0,
					drawer,
					null
					);
	}
	/**
	 * Test if the ImageDrawer is registered with this class.
	 * @param drawer
	 * @return true if this Drawer has already been added; else false.
	 */
	public boolean isDrawer(ImageDrawer drawer) {
		return imagedrawer.contains(drawer);
	}
	/**
	 * Remove the given drawer from the list
	 * @param drawer
	 */
	public void removeDrawer(ImageDrawer drawer) {
		// Removing a drawer that was never added still resends the list and calls doID0.
		imagedrawer.removeElement(drawer);
		canvas.setImageDrawers(imagedrawer);
		if (canvas.getVgaAoi() != null)
			canvas.doID0(
					false,
					false,
					null,
					0,
					drawer,
					null
					);
	}
	/**
	 * Ask the system to redraw the image buffer
	 */
	public void requestDraw(ImageDrawer drawer) {
		// Nothing is drawn while no drawer is registered or while the canvas has no VGA AOI.
		if (imagedrawer.size() != 0) {
			if (canvas.getVgaAoi() != null)
				canvas.doID0(
						false,
						false,
						null,
						0,
						drawer,
						drawer
						);
		}
	}

	public Jpxywindow getViewedAOI() {return canvas.getViewAOI();}
	
	public ImageMapVGA getMapVGA() {return this;}
	
	/**
	 * The handsoff flag is passed to the canvas as 1 or 0.
	 */
	public Jpxy mapVGAtoI(
			Jpxy pt,
			boolean handsoff)
	{
		return canvas.mapVGAtoI(pt, handsoff ? 1 : 0);
	}

	/**
	 * map the given image dimension to gui pixels.
	 * @param dim
	 * @return
	 */
	public Dimension mapItoG(Jpxywindow dim) {
		return canvas.mapItoG(dim, 0);
	}
	
	/**
	 * map the given pixel of image space to the vga
	 * coordinate system.
	 * @param x, y
	 * @return
	 */
	public Jpxy mapItoVGA(
			int x, int y,
			boolean handsoff)
	{
		return canvas.mapItoVGA(x, y,handsoff ? 1 : 0);
	}
	/**
	 * map the given pixel of image space to the vga
	 * coordinate system.
	 * @param pt
	 * @return
	 */
	public Jpxy mapItoVGA(
			Jpxy pt,
			boolean handsoff)
	{
		return mapItoVGA(
				pt.x, pt.y, handsoff
				);
	}
	/**
	 * map the given pixel of image space to the vga
	 * coordinate system.
	 * @param xy2
	 * @return
	 */
	public Jpxy mapItoVGA(
			Jpxyd xy2,
			boolean handsoff)
	{
		// Coordinates are rounded with Math.round, which rounds halves upward, so 2.5 gives 3 and
		// -2.5 gives -2.
		return mapItoVGA(
				new Jpxy(
						(int)(Math.round(xy2.xd)),
						(int)(Math.round(xy2.yd))
						),
				handsoff
				);
	}
	/**
	 * map the given pixel of image space to the vga
	 * coordinate system.
	 * @param xd, yd
	 * @return
	 */
	public Jpxy mapItoVGA(
			double xd, double yd,
			boolean handsoff)
	{
		return mapItoVGA(
				new Jpxy(
						(int)(Math.round(xd)),
						(int)(Math.round(yd))
						),
				handsoff
				);
	}

	/**
	 * GUI pixels per image pixel for the whole image; a 1024-wide image drawn 512 wide gives 0.5.
	 */
	public double ItoVGAscaleX() {
		return ((double)(mapItoG(imdim).width)/imdim.sex);
	}
	public double ItoVGAscaleY() {
		return ((double)(mapItoG(imdim).height)/imdim.sey);
	}
	public Jpxyd scaleItoVGA(double xd, double yd) {
		return new Jpxyd(
				ItoVGAscaleX()*xd,
				ItoVGAscaleY()*yd
				);
	}

	/* Functional transform for Z-values. */
	private ImageMapZI mapZI=null;
	public  ImageMapZI  getMapZI(){return mapZI;}
	
	/* Functional transform to HV coordinates. */
	private ImageMapHV mapHV=null;
	public  ImageMapHV  getMapHV(){return mapHV;}
	
	/**
	 * Stores the map and sends event 8. Nothing else is recomputed.
	 */
	public  void  setMapZI(ImageMapZI mapZI)
	{
		this.mapZI=mapZI;
		imageobj.notifyImageViewerUpdate(
				this,
				new ImageObjEvent(
						8,
						0,
						0,
						0,
						0
						),
				0
				);
	}

	/**
	 * Stores the map, sends event 8, recomputes the HV range, then refreshes the cursor dialog and
	 * the HV cursor.
	 */
	public  void  setMapHV(ImageMapHV mapHV)
	{
		this.mapHV=mapHV;
		imageobj.notifyImageViewerUpdate(
				this,
				new ImageObjEvent(
						8,
						0,
						0,
						0,
						0
						),
				0
				);
		setDisable();
		Jpximage im = null;
		try {
			im = imageobj.getRawPximage(0,0);
			// Without a map, HV equals pixel coordinates and the range runs from 0 to the larger
			// dimension minus one, so 640x480 gives 0..639. The raw image is destroyed in finally
			// whatever happens.
			if (mapHV!=null)
				HVminmax=mapHV.mapHVMinMax(im);
			else
				HVminmax=new double[]{0,Math.max(im.imdim.sex-1,im.imdim.sey-1)};
		} finally {
			if (im != null)
				im.destruct();
		}
		if (dlg_cursor != null)
			dlg_cursor.updateHVConstraints();
		setCursorXYHV();
	}
	/**
	 * Computes HV from XY: a copy without a map, the map's result with one. Then it refreshes the
	 * cursor dialog.
	 */
	private void setCursorXYHV(){
		if (mapHV==null) {
			parms.cursorposhv.xd = parms.cursorpos.x;
			parms.cursorposhv.yd = parms.cursorpos.y;
		} else {
			parms.cursorposhv =
					mapHV.mapXYtoHV(new Jpxyd(parms.cursorpos.x,parms.cursorpos.y));
		}
		if (dlg_cursor != null)
			dlg_cursor.updateHV();
	}
	/**
	 * Converts HV back to XY and rounds with IntX.round. A result outside the image is clamped and
	 * HV recomputed, so both agree; for example HV x 700 on a 640-wide image with no map becomes
	 * 639.
	 */
	void setCursorHVXY() {
		if (mapHV == null) {
			parms.cursorpos.x = IntX.round(parms.cursorposhv.xd);
			parms.cursorpos.y = IntX.round(parms.cursorposhv.yd);
		} else {
			Jpxyd xyd =	mapHV.mapHVtoXY(parms.cursorposhv);
			parms.cursorpos.x = IntX.round(xyd.xd);
			parms.cursorpos.y = IntX.round(xyd.yd);
		}
		if (! ((parms.cursorpos.x >= 0) && (parms.cursorpos.x < imdim.sex))
				|| ! ((parms.cursorpos.y >= 0) && (parms.cursorpos.y < imdim.sey))
				) {
			parms.cursorpos.x = Math.max(0,Math.min(parms.cursorpos.x,imdim.sex-1));
			parms.cursorpos.y = Math.max(0,Math.min(parms.cursorpos.y,imdim.sey-1));
			setCursorXYHV();
		}
		if (dlg_cursor != null)
			dlg_cursor.updateXY();
	}

	/**
	 * Use the given ImagePainter to modify the default
	 * display. Access to all image pixels is provided.  Request
	 * a new paint cycle by calling requestPaint when the
	 * values of the ImagePainter have changed and need to be
	 * updated.
	 * @param paint
	 */
	public void addPainter(ImagePainter paint) {
		painterlist.addElement(paint);
		canvas.setImagePainters(painterlist);
	}
	/**
	 * An unknown painter is ignored without resending the list.
	 */
	public void removePainter(ImagePainter paint) {
		if (!painterlist.contains(paint))
			{return;}
		painterlist.removeElement(paint);
		canvas.setImagePainters(painterlist);
	}
	public boolean isPainter(ImagePainter paint) {
		return painterlist.contains(paint);
	}
	public int nPainters() {
		return painterlist.size();
	}
	/**
	 * The repaint is skipped while the canvas has no VGA AOI.
	 */
	public void requestPaint() {
		if (canvas.getVgaAoi() != null)
			canvas.repaint();
	}

	public  boolean isSubstitutor(ImageSubstitutor iss) {
		return substitutorlist.contains(iss);
	}
	public void addSubstitutor(ImageSubstitutor iss) {
		substitutorlist.addElement(iss);
		canvas.setImageSubstitutors(substitutorlist);
	}
	public void removeSubstitutor(ImageSubstitutor iss) {
		substitutorlist.removeElement(iss);
		canvas.setImageSubstitutors(substitutorlist);
	}
	/**
	 * AWT repaint(0L) asks for the update with no delay. requestSubstituteAndPaint uses the normal
	 * repaint instead.
	 */
	public void requestSubstitute() {
		if (canvas.getVgaAoi() != null)
			canvas.repaint(0L); //update immediate!
	}
	public void requestSubstituteAndPaint() {
		if (canvas.getVgaAoi() != null)
			canvas.repaint(); //update normal!
	}

	public void componentResized(ComponentEvent e){}
	/**
	 * Canvases drawing with api 88 or 89 repaint when the frame moves.
	 */
	public void componentMoved(ComponentEvent e) {
		if ((canvas.getApiDrawn() == 88) ||
		    (canvas.getApiDrawn() == 89))
			canvas.repaint();
	}
	public void componentShown(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}
	
	/**
	 * Same single-dialog logic as the Zoom menu items.
	 */
	void goZoom(){
		synchronized (this) {
			if (dlg_zoom==null)
				dlg_zoom = new ImageViewer1ZoomDialog(this,this,this,imageobj,"OneCol");
			else
				dlg_zoom.setVisible(true);
		}
	}
	
	/**
	 * Same behaviour as the Palette and Viewer's Palette items, for callers without a menu.
	 */
	void goPalette() {
		if (lutimageobj != null) {
			parms.lutmode = parms.lutiomode = ImageViewer1Parms.LUTMODE_VIEWERS;
			if (dlg_display != null) dlg_display.setLutMode();
			canvas.setLut(parms.lutmode,parms.lutpremode);
			synchronized (this) {
				if (frm_viewlut != null)
					frm_viewlut.setVisible(true);
				else {
					frm_viewlut = new ImageLutFrame(
							this,
							this,
							lutimageobj,
							this,
							(ImageLutParms4)
							(parms.theImageLutParms4 == null ? null : parms.theImageLutParms4.clone()),
							""
					);
				}
			}
		}
	}
	
	/**
	 * Copies what the viewer would show for buffer index into im3. Steps in order: filtered copy,
	 * cut to the AOI when one is given, substitutions, LUT, conversion to hint 3, then painters
	 * when asked. Every work image is destroyed in finally.
	 */
	public void copyDisplayedImage(
			Jpximage im3,
			int index,
			boolean dolut,
			boolean dopainters,
			Jpxywindow imageaoi
			) throws JpxerrnoException
	{
		Jpximage wrk=null;
		Jpximage ni3=null;
		Jpximage lut=null;
		// Painters get an ImageMapVGANop built from im3's dimensions, not the canvas mapping.
		ImageMapVGANop mapVGA = new ImageMapVGANop(im3.imdim);
		try {
			wrk = imageobj.getFilteredPximage(
					67,
					7,
					index
					);
			// With an AOI given, the source is windowed to it before the copy.
			if (imageaoi != null)
				wrk.xwind(
						imageaoi,
						115
						);
			Jpxipl.pxip8_copy(null,wrk,im3);
			int ii=0;
			try {
				// Each substitutor may return an image in ofr[0]. It is colour-converted to im3's
				// hint when the pixies counts differ and copied over im3, and then it, any
				// converted copy and the array are released even if the copy fails. Later
				// substitutors see earlier results, and a list that shrinks mid-loop ends it
				// through the caught exception.
				for (; ii<substitutorlist.size();ii++) {
					ImageSubstitutor iss = (ImageSubstitutor)substitutorlist.elementAt(ii);
					Object [] ofr = iss.isSubstitute(im3);
					if (ofr != null) {
						Jpximage sub=null;
						Jpximage subconv=null;
						try {
							sub        = (Jpximage)ofr[0];
							if (sub.d.pixies != im3.d.pixies) {
								subconv     = new Jpximage();
								subconv.pximage_colorconverter(
										sub,
										im3.d.pixelhint,
										0
										);
								sub     = subconv;
							}
							Jpxipl.pxip8_copy(null,sub,im3);
						} finally {
							if (sub != null)
								sub.destruct();
							if (subconv != null)
								subconv.destruct();
							iss.isSubstituteFree(ofr);
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException ee) {}
			// Pixels are first masked to im3's bits used and then mapped through the LUT of the
			// current mode. LUT mode none, or a missing LUT image, leaves the pixels as they are.
			if (dolut) {
				if (parms.lutmode == ImageViewer1Parms.LUTMODE_IMAGES) {
					lut = imageobj.getLut(parms.buffer);
				} else
					if (parms.lutmode == ImageViewer1Parms.LUTMODE_VIEWERS
							&& lutimageobj != null) {
						lut = lutimageobj.getLut(0);
					}
				if (lut != null) {
					Jpxipl.pxip8_pixand(
							null,
							im3,
							im3,
							IntX.mask(im3.d.i_bitsused));
					Jpxipl.pxip8_pixmaplut(null,
							lut,im3,im3);
				}
			}
			// Non-hint-3 results are converted into a new image, and painters then draw on that
			// converted copy.
			if (im3.d.pixelhint != 3) {
				ni3=new Jpximage();
				ni3.pximage_colorconverter(
						(Jpximage)im3.clone(),
						3,
						0
						);
				im3=ni3;
			}
			if (dopainters) {
				int nn=0;
				try {
					for (; nn < painterlist.size(); nn++) {
						ImagePainter imagePainter =
							(ImagePainter)painterlist.elementAt(nn);
						imagePainter.ipPaint(im3,mapVGA,imageobj,index);
					}
				} catch (ArrayIndexOutOfBoundsException ee) {}
			}
		} finally {
			if (wrk    != null)
				wrk.destruct();
			if (ni3 != null)
				ni3.destruct();
			if (lut    != null)
				lut.destruct();
		}
	}

	/**
	 * Returns a clone of the LUT in use: the image's for the current buffer, the LUT image's
	 * first, or null when the mode uses neither.
	 */
	public Jpximage getCurrentPalette() {
		if (parms.lutmode == ImageViewer1Parms.LUTMODE_IMAGES) {
			return (Jpximage)(imageobj.getLut(parms.buffer).clone());
		} else
			if (parms.lutmode == ImageViewer1Parms.LUTMODE_VIEWERS) {
				return (Jpximage)(lutimageobj.getLut(0).clone());
			} else {
				return null;
			}
	}

	/**
	 * Sets the checkbox first, then the native topmost state. A handle failure is ignored, and the
	 * checkbox keeps the new state.
	 */
	public void setTopMost(boolean _onTop) {
		cmi_ontop1.setState(_onTop);
		try {
			if (_onTop)
				WinPeer.SetTopMost(gethWnd());
			else {
				WinPeer.SetNoTopMost(gethWnd());
			}
		} catch (WinPeerException x) {}
	}
	public boolean getTopMost() {
		return cmi_ontop1.getState();
	}

    /**
     * Only button 3 acts, through makePopup, which itself does nothing while a menu bar is
     * installed.
     */
    public void
		mouseClicked(
			MouseEvent evt
			)
		{
		int modifiers = evt.getModifiers();

/* Right button shows the popup */
		if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
			makePopup(evt.getPoint());
			return;
			}
		}
    public void
		mousePressed(
			MouseEvent evt
			)
		{
		}
    public void
		mouseReleased(
			MouseEvent evt
			)
		{
		}
    public void
		mouseEntered(
			MouseEvent evt
			)
		{
		}
    public void
		mouseExited(
			MouseEvent evt
			)
		{
		}

    private Color			lastbackcolor = null;
    private Color			lastforecolor = null;
    private Rectangle		lastbounds = null;
    private int			lastWinStyle = 0;

    /**
     * Enters or leaves full screen; a request matching the current state returns at once. Entering
     * hides the frame, saves style, colours and bounds, moves the menu bar off, blackens the
     * panels and covers the monitor. Leaving restores all of these in reverse.
     */
    public void
		setFullScreen(
			boolean		full,
			boolean		updateCheckbox
			)
		{
		if (full && fullscreen) {
			return;
			}

		if (!full && !fullscreen) {
			return;
			}

		// In demo or lite mode no native calls are made, so the window style is untouched and the
		// screen size is used.
		boolean useWin = XxapIpr.isDemoMode(false) ? false :
				 XxapIpr.isLiteMode(false) ? false :
				 true;

		if (full) {
/* Hide for resizing */
			setVisible(false);

/* Windows stuff... */
			if (WinPeer.isWindows() && useWin) {
				// The current style is saved in lastWinStyle, and the bits cleared by 0xef3bffff
				// are removed; SetWindowPosFrameChanged then applies the change except in one
				// style.
				try {
					lastWinStyle =
						WinPeer.GetWindowStyle(
							gethWnd()
							);
					WinPeer.SetWindowStyle(
						gethWnd(),
						lastWinStyle & 0xef3bffff
						);
					if (!XXAP.isPuttFitStyle()) {
						WinPeer.SetWindowPosFrameChanged(
							gethWnd()
							);
						}
					}
				catch (WinPeerException e1) {
					ErrLog.post(this, e1);
				}
			}

/* Save current settings */
			lastbackcolor = getBackground();
			lastforecolor = getForeground();
			// Colours and bounds saved here are what leaving full screen restores. Each entry
			// overwrites them.
			lastbounds = getBounds();

/* Remove menubar */
			setScriptMenuBar(getMuiMenuBar());
			// The bar goes to setScriptMenuBar and off the frame, so makePopup starts offering the
			// popup.
			setMuiMenuBar(null);
			// The adjustments panel keeps the saved background, while the shortcuts and status bar
			// panels turn black.
			setBackground(Color.black);
			if (pan_adjustments != null) {
				pan_adjustments.setBackground(
					lastbackcolor
					);
				pan_adjustments.setForeground(
					Color.white
					);
				}
			if (pan_shortcuts != null) {
				pan_shortcuts.setBackground(
					Color.black
					);
				pan_shortcuts.setForeground(
					Color.white
					);
				}
			if (pan_statusbar != null) {
				pan_statusbar.setBackground(
					Color.black
					);
				pan_statusbar.setForeground(
					Color.white
					);
				}

/* Set fullscreen window sizing */
			if (dlg_display != null) {
				// With the display dialog open, the sizing change goes through it; otherwise parms
				// takes SIZE_FULLSCREEN directly.
				dlg_display.updateWindowSizing(
					ImageViewer1Parms.SIZE_FULLSCREEN
					);
				}
			else {
				parms.windowSizing =
					ImageViewer1Parms.SIZE_FULLSCREEN;
				}

/* Cover the whole monitor */
			if (WinPeer.isWindows() && useWin) {
				// The monitor holding the window gives the bounds. No monitor handle, or a zero
				// width or height, falls back to the full screen size at 0,0.
				try {
					int i[] = { 0, 0, 0, 0 };
					long h = WinPeer.MonitorFromWindow(gethWnd());
					if (h != 0) {
						WinPeer.GetMonitorInfo(h, false, i);
						}
					if (i[2] == 0 || i[3] == 0) {
						setBounds(
							0,
							0,
							MuiAWT.screenSize.width,
							MuiAWT.screenSize.height
							);
						}
					else {
						setBounds(i[0], i[1], i[2], i[3]);
						}
					}
				catch (WinPeerException e1) {
					}
				}
			else {
				setBounds(
					0,
					0,
					MuiAWT.screenSize.width,
					MuiAWT.screenSize.height
					);
				}
			// The flag is set before the frame is shown again, so layout1 and makePopupMenu
			// already see full screen.
			fullscreen = true;

/* Show after resizing */
			setVisible(true);

/* Windows stuff... */
			if (WinPeer.isWindows() && useWin) {
				try {
					WinPeer.SetTop(gethWnd());
					WinPeer.SetForegroundWindow(
						gethWnd()
						);
					}
				catch (WinPeerException e1) {
					ErrLog.post(this, e1);
				}
			}
			}
		else {
			// Only callers asking for it untick the checkbox and record the change for scripts.
			if (updateCheckbox) {
				cmi_fullscreen1.setState(false);
				cmi_fullscreen1.recordToScript();
				}
			setVisible(false);

/* Windows stuff... */
			if (WinPeer.isWindows() && useWin) {
				// The saved style is restored with only bit 0x10000000 cleared.
				try {
					WinPeer.SetWindowStyle(
						gethWnd(),
						lastWinStyle & 0xefffffff
						);
					if (!XXAP.isPuttFitStyle()) {
						WinPeer.SetWindowPosFrameChanged(
							gethWnd()
							);
						}
					}
				catch (WinPeerException e1) {
					ErrLog.post(this, e1);
				}
			}

			setBackground(lastbackcolor);
			setForeground(lastforecolor);
			if (pan_adjustments != null) {
				pan_adjustments.setBackground(
					lastbackcolor
					);
				pan_adjustments.setForeground(
					lastforecolor
					);
				}
			if (pan_shortcuts != null) {
				pan_shortcuts.setBackground(
					lastbackcolor
					);
				pan_shortcuts.setForeground(
					lastforecolor
					);
				}
			if (pan_statusbar != null) {
				pan_statusbar.setBackground(
					lastbackcolor
					);
				pan_statusbar.setForeground(
					lastforecolor
					);
				}

/* Restore previous windowSizing */
			if (dlg_display != null) {
				// Sizing returns to windowSizing0, through the display dialog when it is open.
				dlg_display.updateWindowSizing(
					parms.windowSizing0
					);
				}
			else {
				parms.windowSizing = parms.windowSizing0;
				}

			// Bounds are applied before showing, and again after updateMenuBar, whose bar can
			// change the frame's insets.
			setBounds(lastbounds);
			fullscreen = false;
			setVisible(true);
			Runtime.getRuntime().gc();
			updateMenuBar();
			setBounds(lastbounds);
			// Zero bounds for the scrollbars and status bar push layout1 to place them afresh in
			// doLayout.
			panxscroll.setBounds(0, 0, 0, 0);
			panyscroll.setBounds(0, 0, 0, 0);
			if (pan_statusbar != null) {
				pan_statusbar.setBounds(0, 0, 0, 0);
				}
			doLayout();
			}
		}

    /**
     * Override point for the status bar. The base version makes an ImageViewer1StatusCanvas for
     * the image.
     */
    protected MuiCanvas
		makeStatusbarPanel(
			)
		{
		return
			new ImageViewer1StatusCanvas(
				imageobj,
				this
				);
		}

    /**
     * Removes and disposes the docked status bar, if there is one, then lays the frame out again.
     */
    void
		removeStatusbar(
			)
		{
		synchronized (this) {
			if (pan_statusbar == null) {
				return;
				}

			swingRemove(pan_statusbar);
			pan_statusbar.dispose();
			pan_statusbar = null;
			}

		invalidate();
		validate();
		}

    /**
     * A status bar that already exists counts as success. Style 0 uses the stored style and a
     * non-zero style is stored. Only style 97 makes a panel; any other style returns true without
     * one.
     */
    boolean
		addStatusbar(
			int	statusbarStyle
			)
		{
		synchronized (this) {
			if (pan_statusbar != null) {
					return true;
					}

			if (statusbarStyle == 0) {
				statusbarStyle = parms.statusbarStyle;
				}
			else {
				parms.statusbarStyle = statusbarStyle;
				}

			if (statusbarStyle == 97) {
				pan_statusbar = makeStatusbarPanel();
				if (pan_statusbar == null) {
					return false;
					}

				swingAdd(pan_statusbar);
				pan_statusbar.validate();
				// The panel is validated and given its preferred size so layout1 reads a real
				// height.
				pan_statusbar.setSize(
					pan_statusbar.getPreferredSize()
					);

				// Under default sizing, the frame is resized through the cascade request to make
				// room for the bar.
				if (parms.windowSizing ==
					ImageViewer1Parms.SIZE_DEFAULT) {
					setInitialSize(ImageViewer1Parms.SIZE_CASCADE);
					}
				}

			return true;
			}
		}

    /**
     * Has no effect without a status bar; otherwise it changes visibility and lays the frame out
     * again.
     */
    void
		setStatusbarVisible(
			boolean		visible
			)
		{
		synchronized (this) {
			if (pan_statusbar == null) {
				return;
				}

			pan_statusbar.setVisible(visible);
			invalidate();
			validate();
			}
		}

    /**
     * Override point for the shortcuts. The base version makes an ImageViewer1ShortcutPanel.
     */
    protected MuiIconPanel
		makeShortcutsPanel(
			)
		{
		return
			new ImageViewer1ShortcutPanel(
				this,
				imageobj,
				this
				);
		}

    /**
     * Disposes the floating dialog and the docked panel, whichever exist. Only removing a docked
     * panel triggers a relayout.
     */
    void
		removeShortcuts(
			)
		{
		synchronized (this) {
			if (dlg_shortcuts != null) {
				dlg_shortcuts.dispose();
				dlg_shortcuts = null;
				}

			if (pan_shortcuts != null) {
				swingRemove(pan_shortcuts);
				pan_shortcuts.dispose();
				pan_shortcuts = null;
				invalidate();
				validate();
				}
			}
		}

    /**
     * Existing shortcuts in either form count as success. Style 97 docks the panel in the frame;
     * any other style wraps it in a floating dialog placed from the frame bounds and the effective
     * work area.
     */
    boolean
		addShortcuts(
			int	shortcutsStyle
			)
		{
		synchronized (this) {
			if (dlg_shortcuts != null) {
				return true;
				}

			if (pan_shortcuts != null) {
				return true;
				}

			pan_shortcuts = makeShortcutsPanel();
			if (pan_shortcuts == null) {
				return false;
				}

			if (shortcutsStyle == 0) {
				shortcutsStyle = parms.shortcutsStyle;
				}
			else {
				parms.shortcutsStyle = shortcutsStyle;
				}

			if (shortcutsStyle == 97) {
				swingAdd(pan_shortcuts);
				if (parms.windowSizing ==
					ImageViewer1Parms.SIZE_DEFAULT) {
					// As with the status bar, default sizing re-runs the cascade sizing so the
					// docked panel fits.
					setInitialSize(ImageViewer1Parms.SIZE_CASCADE);
					}
				}
			else {
				dlg_shortcuts =
					new ImageViewer1ShortcutDialog(
						this,
						this,
						imageobj,
						this,
						pan_shortcuts,
						getBounds(),
						getEffectiveWorkArea()
						);
				}

			return true;
			}
		}

    /**
     * Applies visibility to whichever form exists; the docked form also triggers a relayout.
     */
    void
		setShortcutsVisible(
			boolean		visible
			)
		{
		synchronized (this) {
			if (pan_shortcuts != null) {
				pan_shortcuts.setVisible(visible);
				invalidate();
				validate();
				}

			if (dlg_shortcuts != null) {
				dlg_shortcuts.setVisible(visible);
				}
			}
		}

    /**
     * Area that floating panels are placed within: the work area, the unbounded work area under
     * fill-screen sizing, or the whole screen under full-screen sizing.
     */
    protected Rectangle
		getEffectiveWorkArea(
			)
		{
		Rectangle wa = MuiAWT.getScreenWorkArea();
		if (parms.windowSizing == ImageViewer1Parms.SIZE_FILLSCREEN) {
			wa =
				MuiAWT.getScreenWorkAreaUnbounded();
			}
		if (parms.windowSizing == ImageViewer1Parms.SIZE_FULLSCREEN) {
			wa = MuiAWT.getScreenArea();
			}
		return wa;
		}

    /**
     * Override point. The base version returns null, so in the base viewer addAdjustments and
     * makeAdjustmentsDialog produce nothing.
     */
    protected MuiPanel
		makeAdjustmentsPanel(
			)
		{
		return null;
		}

    protected String
		adjustmentsDialogTitle(
			)
		{
		return "Capture & Adjust";
		}

    /**
     * Wraps the adjustments panel in a non-modal dialog titled with the image name and
     * adjustmentsDialogTitle. It returns null without a panel, and also when the dialog
     * constructor throws IllegalArgumentException.
     */
    protected MuiDialog
		makeAdjustmentsDialog(
			)
		{
		MuiDialog dlg = null;

		try {
			MuiPanel pan = makeAdjustmentsPanel();
			if (pan == null) {
				return null;
				}

			MoiFrases pfrases =
				new MoiFrases(
					getClass()
					);

			dlg =
				new MuiDialog(
					this,
					this,
					new Frase(
						imageobj.getName() +
						xTcs() +
						pfrases.title(
							adjustmentsDialogTitle()
							)
						),
					imageobj.getName() +
					eTcs() +
					adjustmentsDialogTitle(),
					false,
					pan
					);

			if (dlg != null) {
				Rectangle rw = getBounds();
				Rectangle wa = getEffectiveWorkArea();
				// A viewer narrower than three quarters of the work area gets the dialog to its
				// right, otherwise below it. For example, a 1600x900 area, a viewer at 100,50 of
				// size 800x600 and a 300-wide dialog give x = max(0, min(900, 1300)) = 900 and y =
				// 50.
				if (rw.width < wa.width * 3 / 4) {
					dlg.setLocation(
						Math.max(
							wa.x,
							Math.min(
								rw.x + rw.width,
								wa.width -
								dlg.getSize().width
								)
							),
						Math.max(
							wa.y,
							rw.y
							)
						);
					}
				else {
					dlg.setLocation(
						Math.max(
							wa.x,
							rw.x + rw.width -
							dlg.getSize().width
							),
						Math.max(
							wa.y,
							Math.min(
								rw.y + rw.height,
								wa.height -
								dlg.getSize().height
								)
							)
						);
					}
				}
			}
		catch (IllegalArgumentException e1) {
			}

		return dlg;
		}

    /**
     * Override point; the base viewer reports no adjustments.
     */
    protected boolean
		hasAdjustments(
			)
		{
		return false;
		}

    /**
     * Disposes the dialog and the docked panel, whichever exist. Only removing the panel triggers
     * a relayout.
     */
    void
		removeAdjustments(
			)
		{
		synchronized (this) {
			if (dlg_adjustments != null) {
				dlg_adjustments.dispose();
				dlg_adjustments = null;
				}

			if (pan_adjustments != null) {
				swingRemove(pan_adjustments);
				pan_adjustments.dispose();
				pan_adjustments = null;
				invalidate();
				validate();
				}
			}
		}

    boolean
		addAdjustments(
			String	option
			)
		{
		// Existing adjustments in either form count as success. Style 97 docks a panel and any
		// other style builds a dialog; either path returns false when its maker returns null.
		synchronized (this) {
			int adjustmentsStyle = 0;

			if (dlg_adjustments != null) {
				return true;
				}

			if (pan_adjustments != null) {
				return true;
				}

			if (adjustmentsStyle == 0) {
				adjustmentsStyle = parms.adjustmentsStyle;
				}
			else {
				parms.adjustmentsStyle = adjustmentsStyle;
				}

			if (adjustmentsStyle == 97) {
				pan_adjustments = makeAdjustmentsPanel();
				if (pan_adjustments == null) {
					return false;
					}

				swingAdd(pan_adjustments);
				pan_adjustments.validate();
				pan_adjustments.setSize(
					pan_adjustments.getPreferredSize()
					);

				if (parms.windowSizing ==
					ImageViewer1Parms.SIZE_DEFAULT) {
					setInitialSize(ImageViewer1Parms.SIZE_CASCADE);
					}
				}
			else {
				this.dlg_adjustments = makeAdjustmentsDialog();
				if (dlg_adjustments == null) {
					return false;
					}
				}

			return true;
			}
		}

    /**
     * Applies visibility to whichever form exists; the docked form also triggers a relayout.
     */
    void
		setAdjustmentsVisible(
			boolean		visible
			)
		{
		synchronized (this) {
			if (pan_adjustments != null) {
				pan_adjustments.setVisible(visible);
				invalidate();
				validate();
				}

			if (dlg_adjustments != null) {
				dlg_adjustments.setVisible(visible);
				}
			}
		}

    /**
     * Rate loop: once per time base period it reads the canvas update count and a time, computes
     * updates per second, and refreshes the display dialog. It runs until stopp sets thrdflag.
     */
    public void
		run(
			)
		{
		long dope[] = {
			0L,
			0L
			};
		int lastcount = 0;
		int count = 0;
		long now = 0;
		long lasttime = 0;
		long stime = 0;
		long stime1 = 0;
		long stime2 = 0;
		// Starts true and is never changed here, so the stats rate mode alone can switch to
		// wall-clock time.
		boolean rdtscMethod = true;

		// The thread runs at minimum priority except during the brief sampling step.
		Thread.currentThread().setPriority(
			Thread.MIN_PRIORITY
			);

		while (!thrdflag) {
			boolean xrdtscMethod = rdtscMethod;
			// Rate mode 99 forces wall-clock time and mode 100 forces the time from dope[1]; other
			// modes keep the default of dope[1].
			if (parms.statsratemode == 99) {
				xrdtscMethod = false;
				}

			if (parms.statsratemode == 100) {
				xrdtscMethod = true;
				}

			// The count and the time are read at MAX_PRIORITY-1, then the priority drops back.
			Thread.currentThread().setPriority(
			Thread.MAX_PRIORITY-1
				);
			getDisplayUpdateDope(dope);
			now = XXAP.currentTimeMillis();
			Thread.currentThread().setPriority(
				Thread.MIN_PRIORITY
				);

			long novo;
			int novoCount;

			if (xrdtscMethod) {
				novoCount = (int) dope[0];
				novo = dope[1];
				}
			else {
				novoCount = (int) dope[0];
				novo = now;
				}

			// Rate is 1000 times the count difference over the time difference. With wall-clock
			// milliseconds, 30 updates in 1000 ms give 30.0. Equal times give 0.0 rather than a
			// division by zero.
			if (novo - lasttime != 0) {
				currentDisplayRate =
					1000.0 *
					((double)(novoCount - lastcount)) /
					((double)(novo - lasttime));
				}
			else {
				currentDisplayRate = 0.0;
				}

			lastcount = novoCount;
			lasttime = novo;
			long novo1 = now;

			// The display dialog is refreshed every period, while it exists, to show the new rate.
			if (dlg_display != null) {
				dlg_display.updateStatus();
				}

			// Sleeps for what remains of the period after the sample, capped at one period; a 1000
			// ms base with 200 ms already gone sleeps 800 ms. An interrupt repeats the calculation
			// with the current time base, and a stop request ends the loop.
			while (!thrdflag) {
				novo = (long)Math.min(
					novo1 + parms.statstimebase -
					XXAP.currentTimeMillis(),
					(long)(parms.statstimebase)
					);
				if (novo <= 0) {
					break;
					}

				try {
					Thread.sleep(novo);
					break;
					}
				catch (InterruptedException e1) {
					}
				}
			}
		}
}
