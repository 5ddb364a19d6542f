/*
 * Runs blob analysis on one image's area of interest (AOI) and shows the blobs it finds in a
 * window with three views: a list, a summary and a single blob. Menu, button and dialog events
 * reach muiAction. That method updates the shared AnalyzeBlobParms and calls doRun, which starts
 * one worker thread. The thread's run1 thresholds the AOI, finds connected regions, computes
 * statistics, applies user expressions, constraints and sort orders, and then swaps in a new
 * bloblist and refreshes every view. Viewer callbacks paint the selected blob's ROI, its window
 * and the index labels over the image, or select a blob on a click; image events either close the
 * frame or re-run the analysis in live mode. The inner panels edit the same parameter object in
 * place, and SaveDialog writes the current list in report field order to a file, the black board
 * or the clipboard.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.GridBagConstraints;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Owns the parameter objects, the current blob list and the worker-thread state. The monitor of
 * this object guards thrd, rerun and the dialog references. Painting and marking also take their
 * snapshots of bloblist and blobparms under it.
 */
class AnalyzeBlobFrame extends MuiFrame
	implements
		MuiInputee,
		Runnable,
		ImageDrawer,	// Mouse clicks on the image.
		ImagePainter,	// Draws over the image in paint.
		MuiTableData,	// For MuiTable.
		ImageVatcher {	// For image events.
	// Objects.
	ImageObj imageobj;				// Image.
	ImageVorker imagevorker;		// Viewer.
	// Default parameter objects.
	AnalyzeBlobParms blobparms;		// Blob analysis parms.
	/**
	 * Segmentation settings that run1 reads for colour space, thresholds, inside/outside selection
	 * and spatial filtering. When the segmentation panel hands back an object, it is replaced by a
	 * clone of that object.
	 */
	AnalyzeSegmentationParms segparms;
	// User input.
	// . . Main panel.
	MuiStdBtn btn_std;
	/**
	 * Index of the selected blob. Painting, marking, the cursor button, export and delete all read
	 * the selection from here. After every run or deletion its allowed range is reset to
	 * 0..size-1.
	 */
	MuiNumInput ni_blob1;
	/**
	 * Display-only count of the entries in bloblist, rewritten after each run and each deletion.
	 */
	MuiNumInput ni_blobs;
	MuiNumInput ni_boxthickness;
	/**
	 * When its value is 0, idClick returns at once and clicks on the image select nothing.
	 */
	MuiOnInput on_clickpick;
	/**
	 * When on, parameter changes, AOI changes and image updates start an analysis through doLive.
	 * When off, a run starts only from standard button 1 or the Analyze menu.
	 */
	MuiOnInput on_live;
	MuiOnInput on_showbox;
	MuiOnInput on_showlabel;
	MuiOnInput on_showroi;
	MuiButton btn_cursor;
	MuiButton btn_export;
	MuiButton btn_delete;
	MuiButton btn_mark;
	/**
	 * Shows every value of one blob; coordToValue also borrows its inputs to format table cells.
	 */
	ResultsPanel pan_results;
	/**
	 * Shows the mean, standard deviation, low and high of several statistics over all blobs; it is
	 * also the source of the summary file.
	 */
	NResultsPanel pan_nresults;
	/**
	 * Table with one row per entry of reportFieldOrdering and one column per blob; setDimensions
	 * resizes it whenever either count changes.
	 */
	MuiTable pan_list;
	// . . (Rest of panels objects in their dialogs.)
	// Analysis.
	ImageAOI1 ipaoi1;				// Work / query region.
	/**
	 * Describes the current AOI inside the Analysis dialog; setNewAOI is called whenever ipaoi1 or
	 * its buffer changes.
	 */
	AOIDescriptionBox box_aoi;
	/**
	 * AOI picker, created on the first press of standard button 4; muiAction sets it back to null
	 * when the picker closes.
	 */
	ImageAOIPickDialog dlg_aoi;
	// Stats.
	Vector bloblist = new Vector();	// <AnalyzeBlobJpxip8blob2>.
	MoiStrDbl moistrdbl2 = new MoiStrDbl(102, 2, MuiStyle.intWidth);
	// Report.
	MuiDialog dlg_derived;
	/**
	 * Each of these dialogs is created on its first menu choice and shown again on later ones.
	 * muiAction sets the field to null when the dialog closes, and dispose closes any that are
	 * still open.
	 */
	MuiDialog dlg_segment;
	MuiDialog dlg_parms;
	MuiDialog dlg_constraints;
	MuiDialog dlg_report;
	MuiDialog dlg_ordering;
	// Colors.
	PickColor pck_atrbbox;			// Window color.
	PickColor pck_atrbtext;			// Label color.
	PickColor pck_atrbroi;			// ROI color.
	// Labels.
	String xltMesgSaveStats;
	String engMesgSaveStats = "Save Summary Stats";
	/**
	 * Warning shown when full statistics are asked for on an image with more than one pixel
	 * component.
	 */
	Frase mesgFull;
	Frase mesgAOISmall;
	// Control.
	int[] reportFieldOrdering;
	/**
	 * Disabled in live mode and while a non-live run is in progress, and re-enabled at the end of
	 * run1.
	 */
	MuiMenuItem mi_anaadd, mi_clrana, mi_clr;
	/**
	 * Progress and abort object passed to every library call in a run. Standard button 2 calls
	 * setAbort on it to cancel, and dispose destroys it.
	 */
	Jpxabort abort = null;
	// . Volatile thread.
	volatile Thread thrd;			// Processing thread.
	/**
	 * Set by doRun when a run is requested while one is busy. run checks it under the lock after
	 * each pass and repeats run1 while it is true.
	 */
	boolean rerun = false;			// Run again when requested while busy.
	// . Sub-components.
	MuiDialog dlg_save;
	MuiDialog dlg_savef;
	MuiDialog dlg_saveb;
	MuiDialog dlg_savec;
	/** Create frame.
	@param frame Parent frame.
	@param imageobj Image.
	@param blobparms Parameters we are watching or null to use keeper.
	@param segparms Blob segmentation parameters, or null to use keeper.
	*/
	public AnalyzeBlobFrame(MuiFrame frame, ImageObj imageobj, ImageVorker imagevorker,
		AnalyzeBlobParms blobparms, AnalyzeSegmentationParms segparms) {
		// The title is the image name plus "Blob Analysis"; setNameTitleTcs then sets the
		// translated form.
		super(frame, imageobj.getName() + eTcs() + "Blob Analysis");
		// Labels.
		MoiFrases frases = new MoiFrases(getClass());
		setNameTitleTcs(imageobj.getName(), frases, "Blob Analysis"); 
		// Parms.
		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		// A parms object passed in is used directly, so edits made here show in its other holders.
		// Otherwise a keeper copy is taken, and dispose writes it back as the keeper.
		if (blobparms != null)	// Use given, watched, object.
			this.blobparms = blobparms;
		else	// Use "keeper", once removed copy.
			this.blobparms = AnalyzeBlobParms.getKeeperCopy(); 
		// Toss if size has changed (constant, can compare).
		if (this.blobparms.sortPriority.length != AnalyzeBlobJpxip8blob2.NVALUE
			|| this.blobparms.userexp.length != AnalyzeBlobJpxip8blob2.NUSERDEFINED)
			this.blobparms = new AnalyzeBlobParms();	// Don't bring forward old.
		if (segparms != null)	// Use given, watched, object.
			this.segparms = segparms;
		else	// Use "keeper", once removed copy.
			this.segparms = AnalyzeSegmentationParms.getKeeperCopy(); 
		// Prepare result file ordering.
		this.ipaoi1 = imagevorker.getDefaultAOI();
		// Runs after the size check above, because it indexes reportField and reportFieldOrder up
		// to NVALUE.
		reportFieldOrdering = reportFieldOrder();
		xltMesgSaveStats = frases.title(engMesgSaveStats);
		// The text is built once here and posted as a warning by run1 each time the condition
		// holds.
		mesgFull = frases.ferror("The 'Compute Full Statistics' mode is ignored.\n" +
			"The 'Compute Full Statistics' is not supported for color images.\n");
		mesgAOISmall = frases.ferror("Selected AOI is too small.");
		// Init components.
		box_aoi = new AOIDescriptionBox(ipaoi1, "");
		// Created once per frame and shared by every run; dispose calls abortAndDestruct on it.
		this.abort = XxapIpr.aJpxabortNotPopon(this);
		// The panel builds one input per field from an empty blob; each value's type decides
		// whether that field gets a text input or a numeric one.
		pan_results = new ResultsPanel(new AnalyzeBlobJpxip8blob2(), "");
		pan_nresults = new NResultsPanel();
		// The table starts with NVALUE rows and no columns; the first setDimensions after a run
		// gives it the real shape.
		pan_list = new MuiTable(this, "Blobs", this, AnalyzeBlobJpxip8blob2.NVALUE, 0, MuiStyle.tableFont());
		// Main components.
		on_live = new MuiOnInput(this, new RefIntVar(this.blobparms.livemode), -1, 1, frases, "Live", true, true, 0);
		// . Single blob.
		ni_blob1 = new MuiNumInput(this, frases, "Blob #", null, new RefIntVar(0), new MoiConstraintLong(0, 0),
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259872);
		ni_blobs = new MuiNumInput(this, frases, "Blobs Found", null, new RefIntVar(0), null, new MoiStrLong(10), null, MuiStyle.intWidth,
			false, 43);
		btn_cursor = new MuiButton(this, frases, "Set Cursor to Blob", 0, 64);
		btn_export = new MuiButton(this, frases, "List Blob as ROI", 0, 64);
		btn_delete = new MuiButton(this, frases, "Delete Blob from Results", 0, 64);
		btn_mark = new MuiButton(this, frases, "Mark Image", 0, 64);
		on_clickpick = new MuiOnInput(this, new RefIntVar(this.blobparms.clickpick), -1, 1, frases, "Click & Pick", true, true, 48);
		on_showbox = new MuiOnInput(this, new RefIntVar(this.blobparms.showbox), -1, 1, frases, "Show Blob Window", true, true, 48);
		on_showlabel = new MuiOnInput(this, new RefIntVar(this.blobparms.showlabel), -1, 1, frases, "Show Blob Label", true, true, 48);
		on_showroi = new MuiOnInput(this, new RefIntVar(this.blobparms.showroi), -1, 1, frases, "Show Blob ROI", true, true, 48);
		// . Graphics colors.
		pck_atrbbox = new PickColor(this, frases, "Window Color", null, this.blobparms.atrbbox, true, 32);
		pck_atrbtext = new PickColor(this, frases, "Label Color", null, this.blobparms.atrbtext, true, 32);
		pck_atrbroi = new PickColor(this, frases, "ROI Color", null, this.blobparms.atrbroi, true, 32);
		// The thickness is constrained by MoiConstraintLongOdd between 1 and 1001 and steps by 2.
		// The value is passed straight to pxip8_drawbox in ipMark and ipPaint.
		ni_boxthickness = new MuiNumInput(this, frases, "Window Thickness", null, new RefIntVar(this.blobparms.boxthickness),
			new MoiConstraintLongOdd(1, 1001, true), new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth,
			1078001696);
		// . Std.buttons.
		btn_std = new MuiStdBtn(this, 5);
		// Menubar.
		MuiMenuBar menu_bar = new MuiMenuBar();
		MuiMenu menu_file = new MuiMenu(this, this, frases, "File");
		menu_bar.add(menu_file);
		menu_file.add(new MuiMenuItem(frases, "Save Summary Stats"));
		menu_file.add(new MuiMenuItem(frases, "Save Blob Stats"));
		menu_file.add(new MuiMenuItem(frases, "Copy Blob Stats to Black Board"));
		menu_file.add(new MuiMenuItem(frases, "Copy Blob Stats to Clipboard"));
		menu_file.addSeparator();
		menu_file.add(new MuiMenuItem(frases, "Close"));
		MuiMenu menu_setup = new MuiMenu(this, this, frases, "Setup");
		menu_bar.add(menu_setup);
		menu_setup.add(new MuiMenuItem(frases, "Segmentation"));
		menu_setup.add(new MuiMenuItem(frases, "Analysis"));
		MuiMenu menu_proc = new MuiMenu(this, this, frases, "Analyze");
		menu_bar.add(menu_proc);
		menu_proc.add(mi_anaadd = new MuiMenuItem(frases, "Analyze and Add"));
		menu_proc.add(mi_clrana = new MuiMenuItem(frases, "Clear and Analyze"));
		menu_proc.add(mi_clr = new MuiMenuItem(frases, "Clear Analysis"));
		MuiMenu menu_customize = new MuiMenu(this, this, frases, "Customize");
		menu_bar.add(menu_customize);
		menu_customize.add(new MuiMenuItem(frases, "Derived"));
		menu_customize.add(new MuiMenuItem(frases, "Constraints"));
		menu_customize.add(new MuiMenuItem(frases, "Ordering"));
		menu_customize.add(new MuiMenuItem(frases, "Report"));
		MuiMenu menu_show = new MuiMenu(this, this, frases, "Show");
		menu_bar.add(menu_show);
		menu_show.add(new MuiMenuItem(frases, "Results, List"));
		menu_show.add(new MuiMenuItem(frases, "Results, Summary"));
		menu_show.add(new MuiMenuItem(frases, "Results, One"));
		setMuiMenuBar(menu_bar);
		// Compose frame.
		MuiPanel pan_center1 = new MuiPanel(new BorderLayout());
		pan_center1.add("Center", new MuiScrollPanel(pan_nresults));
		MuiBoxN pan_center2 = new MuiBoxN(frases, "", new GridBagLayout());
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blobs);
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blob1);
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_cursor, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_export);
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, on_clickpick, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, on_showbox);
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, on_showlabel);
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, on_showroi);
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbbox, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbtext);
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbroi);
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_boxthickness);
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_mark, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_center2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_delete, MuiStyle.getScaledVerticalInsets());
		// The CardLayout cards are keyed by the same strings as the Show menu items, which lets
		// muiAction1 switch views by passing the menu command straight to show.
		swingSetLayout(new CardLayout());
		swingAdd("Results, List", new MuiBox1(frases, "Results, List", pan_list));
		swingAdd("Results, Summary", new MuiBox1(frases, "Results, Summary", pan_center1));
		swingAdd("Results, One", new MuiBox1(frases, "Results, One", new MuiBorderPanel(null,
			new MuiScrollPanel(pan_center2), new MuiScrollPanel(pan_results), null, null)));
		// Setup main frame related.
		getMuiInput();
		setDisable();
		pack();
		setDefaultLocation();
		setVisible(true);
		// Setup event capture.
		this.imagevorker.addDrawer(this);
		this.imagevorker.addPainter(this);
		this.imageobj.addVatcher(this);
		// Start the ball rolling.
		doLive(false, this.blobparms.listmode);
	}
	/** Done with me.
	*/
	public void dispose() {
		// Remove those drawers and painters.
		synchronized (this) {
			// . Image.
			if (imageobj != null)
				imageobj.removeVatcher(this);
			// . Viewer.
			imagevorker.removePainter(this);
			imagevorker.removeDrawer(this);
			// After this frame's painter is removed, a repaint redraws the image without its
			// overlays.
			imagevorker.requestPaint();
		}
		// Store the parameters.
		imagevorker.setImageContextParms(this.blobparms);
		imagevorker.setImageContextParms(this.segparms);
		AnalyzeBlobParms.setKeeper(this.blobparms);
		AnalyzeSegmentationParms.setKeeper(this.segparms);
		// Any run still using the abort object is cancelled before the object is destroyed.
		if (abort != null)
			abort.abortAndDestruct();
		// Collect subcomponents.
		MuiDialog dlg_save = this.dlg_save;
		if (dlg_save != null)
			dlg_save.dispose();
		MuiDialog dlg_savef = this.dlg_savef;
		if (dlg_savef != null)
			dlg_savef.dispose();
		MuiDialog dlg_savec = this.dlg_savec;
		if (dlg_savec != null)
			dlg_savec.dispose();
		MuiDialog dlg_saveb = this.dlg_saveb;
		if (dlg_saveb != null)
			dlg_saveb.dispose();
		MuiDialog dlg_derived = this.dlg_derived;
		if (dlg_derived != null)
			dlg_derived.dispose();
		MuiDialog dlg_segment = this.dlg_segment;
		if (dlg_segment != null)
			dlg_segment.dispose();
		MuiDialog dlg_parms = this.dlg_parms;
		if (dlg_parms != null)
			dlg_parms.dispose();
		MuiDialog dlg_constraints = this.dlg_constraints;
		if (dlg_constraints != null)
			dlg_constraints.dispose();
		MuiDialog dlg_report = this.dlg_report;
		if (dlg_report != null)
			dlg_report.dispose();
		MuiDialog dlg_ordering = this.dlg_ordering;
		if (dlg_ordering != null)
			dlg_ordering.dispose();
		// Frame disposal comes last, after the listeners, the parameters and the child dialogs
		// have been handled.
		super.dispose();
	}
	/** Set disable conditions.
	*/
	private void setDisable() {
		// The colour and thickness controls follow their overlay toggles. Standard button 5 and
		// the three Analyze items are enabled only outside live mode, where runs start
		// automatically.
		pck_atrbbox.setActive(blobparms.showbox != 0, 0);
		ni_boxthickness.setActive(blobparms.showbox != 0, 0);
		pck_atrbtext.setActive(blobparms.showlabel != 0, 0);
		pck_atrbroi.setActive(blobparms.showroi != 0, 0);
		btn_std.setEnabled(5, (blobparms.livemode == 0));
		mi_anaadd.setEnabled(blobparms.livemode == 0);
		mi_clrana.setEnabled(blobparms.livemode == 0);
		mi_clr.setEnabled(blobparms.livemode == 0);
	}
	/** Get user input.
	*/
	private void getMuiInput() {
		// Copies every main-panel control into blobparms; it is called before acting on an input,
		// so runs and painting see the current values.
		blobparms.boxthickness = ((RefInt) ni_boxthickness.getTheVar()).get();
		blobparms.showbox = on_showbox.getTheVar().get();
		blobparms.showlabel = on_showlabel.getTheVar().get();
		blobparms.showroi = on_showroi.getTheVar().get();
		blobparms.clickpick = on_clickpick.getTheVar().get();
		blobparms.atrbbox = pck_atrbbox.getColor();
		blobparms.atrbtext = pck_atrbtext.getColor();
		blobparms.atrbroi = pck_atrbroi.getColor();
		blobparms.livemode = on_live.getTheVar().get();
	}
	/** Notification.
	*/
	public void muiAction(Object source, Object o, Object oo) {
		// Null out components in close events.
		synchronized (this) {
			// A dialog close arrives with a MuiDialog source and either null or a WindowEvent.
			// Clearing the matching field makes the next menu choice build a new dialog instead of
			// showing a disposed one.
			if (source instanceof MuiDialog && (o == null || o instanceof WindowEvent)) {
				if (source == dlg_save)
					dlg_save = null;
				if (source == dlg_savef)
					dlg_savef = null;
				if (source == dlg_savec)
					dlg_savec = null;
				if (source == dlg_saveb)
					dlg_saveb = null;
				if (source == dlg_derived)
					dlg_derived = null;
				if (source == dlg_segment)
					dlg_segment = null;
				if (source == dlg_parms)
					dlg_parms = null;
				if (source == dlg_constraints)
					dlg_constraints = null;
				if (source == dlg_report)
					dlg_report = null;
				if (source == dlg_ordering)
					dlg_ordering = null;
				if (source == dlg_aoi)
					dlg_aoi = null;
				return;
			}
		}
		// Do the act.
		MuiWaitCursor waitcursor = null;
		try {
			// Scripts get no wait cursor; in every other case the cursor is removed in the finally
			// block, even when the action throws.
			if (!MuiSystem.currentThreadIsScript())	// No wait cursor under scripts.
				waitcursor = new MuiWaitCursor(this, 100);
			muiAction1(source, o);
		} finally {
			if (waitcursor != null)
				waitcursor.dispose();
		}
	}
	/** Notification.
	*/
	private void muiAction1(Object source, Object o) {
		// Controled response to my controls.
		synchronized (this) {
			// Inputs.
			if (source.equals(on_live)) {
				// Toggling live re-reads the controls, updates the enable states and, if live is
				// now on, starts a run.
				getMuiInput();
				setDisable();
				doLive(false, blobparms.listmode);
				return;
			}
			// Desires to change.
			if (source instanceof AnalyzeBlobParmsPanel) {
				doLive(false, blobparms.listmode);
				return;
			}
			if (source instanceof ReportParmsPanel) {
				// Report settings change which fields are shown and in what order; the blobs
				// themselves are not recomputed.
				reportFieldOrdering = reportFieldOrder();
				pan_list.setDimensions(reportFieldOrdering.length, bloblist.size());
				return;
			}
			if (source instanceof AnalyzeBlobOrderingParmsPanel) {
				// Operation requirements.
				if (bloblist.size() == 0)
					return;
				// Re-sort existing.
				doRun(false, 115);
				return;
			}
			// Object returns.
			if (o instanceof AnalyzeSegmentationParms) {
				// The returned object is cloned so that later changes to it do not alter this
				// frame's segmentation settings.
				segparms = (AnalyzeSegmentationParms) ((AnalyzeSegmentationParms) o).clone();
				doLive(false, blobparms.listmode);
				return;
			}
			// Selections.
			if (source.equals(pan_list) && o instanceof int[]) {
				// Element 1 is used as the blob index, which matches coordToValue, where each
				// column is one blob.
				int ii = ((int[]) o)[1];
				try {
					pan_results.setNewBlob((AnalyzeBlobJpxip8blob2) bloblist.elementAt(ii));
					btn_export.setEnabled(((AnalyzeBlobJpxip8blob2) bloblist.elementAt(ii)).rgn != null);
					on_showroi.setActive(((AnalyzeBlobJpxip8blob2) bloblist.elementAt(ii)).rgn != null, 0);
					ni_blob1.setVar(new RefIntVar(ii));
					setDisable();
					redrawGraphics();
				} catch (ArrayIndexOutOfBoundsException vio) {	// Old cell, no exist now
					;
				}
				return;
			}
			// Any input or colour change re-reads all controls. A new blob index or colour also
			// refreshes the single-blob panel and the overlays.
			if (source instanceof MuiInput || source instanceof PickColor) {
				getMuiInput();
				if (source.equals(ni_blob1) || source instanceof PickColor) {
					int ii = ((RefInt) ni_blob1.getTheVar()).get();
					// The entered index can fall outside the list, for example while it is empty;
					// the panels then keep their contents, but overlays are still redrawn.
					if (ii >= 0 && ii < bloblist.size()) {
						pan_results.setNewBlob((AnalyzeBlobJpxip8blob2) bloblist.elementAt(ii));
						btn_export.setEnabled(((AnalyzeBlobJpxip8blob2) bloblist.elementAt(ii)).rgn != null);
						on_showroi.setActive(((AnalyzeBlobJpxip8blob2) bloblist.elementAt(ii)).rgn != null, 0);
						setDisable();
					}
					redrawGraphics();
				}
			}
			// Redraw radios.
			if (source.equals(on_showbox) || source.equals(on_showlabel) || source.equals(on_showroi)
					|| source.equals(ni_boxthickness)) {
				getMuiInput();
				setDisable();
				imagevorker.requestPaint();
			}
			// Outputs in.
			if (source instanceof ImageAOIPickDialog && o instanceof ImageAOI1) {
				// A new AOI replaces ipaoi1, updates its description and re-runs in live mode.
				ipaoi1 = (ImageAOI1) o;
				box_aoi.setNewAOI(ipaoi1);
				doLive(false, blobparms.listmode);
			}
			// GUI.
			if (source instanceof MuiFileInputDialog && o instanceof Object[]) {
				// The file dialog returns its command string and the chosen file name as a
				// two-element array; only the summary save comes through this path.
				String controlled = (String) ((Object[]) o)[0];
				String filename = (String) ((Object[]) o)[1];
				if (controlled.equals("Save Summary Stats")) {
					// File save stats.
					FileOutputStream f = null;
					try {
						try {
							MuiAWT.setWaitCursor();
							f = new FileOutputStream(filename);
							// The summary file is written from the values currently shown in the
							// summary panel, not recomputed from bloblist.
							pan_nresults.saveBlobs(f);
						} catch (FileNotFoundException x) {
							ErrLog.postFileCreate(this, x, filename);
						} catch (IOException x) {
							ErrLog.postFile(this, x, filename);
						}
					} finally {
						// The stream is closed and the default cursor restored even when opening
						// or writing the file failed; a failure on close is dropped.
						try {
							if (f != null)
								f.close();
						} catch (IOException x) {
						}
						MuiAWT.setDefaultCursor();
					}	
				}
				return;
			}
			// Single button.
			if (source.equals(btn_mark))
				ipMark();
			if (source.equals(btn_delete)) {
				// Deletion edits bloblist in place and then narrows the index range. With 5 blobs
				// and index 4 selected, the range becomes 0..3, and the panel shows whatever index
				// setConstraintsAndFix leaves.
				int ii = ((RefInt) ni_blob1.getTheVar()).get();
				if (ii >= 0 && ii < bloblist.size()) {
					bloblist.removeElementAt(ii);
					ni_blobs.setVar(new RefIntVar(bloblist.size()));
					ni_blob1.setConstraintsAndFix(new MoiConstraintLong(0, (bloblist.size() > 0) ? bloblist.size() - 1 : 0));
					if (bloblist.size() == 0) {
						pan_results.setNewBlob(new AnalyzeBlobJpxip8blob2());
						btn_export.setEnabled(false);
						on_showroi.setActive(false, 0);
					} else {
						// The index is read back after the range changed; elementAt needs it
						// within 0..size-1.
						int jj = ((RefInt) ni_blob1.getTheVar()).get();
						pan_results.setNewBlob((AnalyzeBlobJpxip8blob2) bloblist.elementAt(jj));
						btn_export.setEnabled(((AnalyzeBlobJpxip8blob2) bloblist.elementAt(jj)).rgn != null);
						on_showroi.setActive(((AnalyzeBlobJpxip8blob2) bloblist.elementAt(jj)).rgn != null, 0);
					}
					pan_nresults.setNewBlobs(bloblist);
					pan_list.setDimensions(reportFieldOrdering.length, bloblist.size());
					setDisable();
					redrawGraphics();
				}
			}
			// Only blobs from the region-keeping path of run1 carry a region, so export adds
			// nothing for the others.
			if (source.equals(btn_export)) {
				int ii = ((RefInt) ni_blob1.getTheVar()).get();
				if (ii >= 0 && ii < bloblist.size()) {
					AnalyzeBlobJpxip8blob2 blob = (AnalyzeBlobJpxip8blob2) bloblist.elementAt(ii);
					if (blob.rgn != null) {
						GraphicObj graphicobj = new GraphicScanList(blob.rgn.scanlist);
						graphicobj.setName("Blob");
						GraphicObjList.add(graphicobj);
					}
				}
			}
			if (source.equals(btn_cursor)) {
				int ii = ((RefInt) ni_blob1.getTheVar()).get();
				if (ii >= 0 && ii < bloblist.size()) {
					AnalyzeBlobJpxip8blob2 blob = (AnalyzeBlobJpxip8blob2) bloblist.elementAt(ii);
					// Without an HV map, cm_hv already holds image coordinates. With a map,
					// mapBlob has converted it to HV, so it is mapped back to XY before the cursor
					// is moved.
					if (blob.mapHV == null)
						imagevorker.setNewCursor((int) blob.shapestat.cm_hv.xd, (int) blob.shapestat.cm_hv.yd);
					else {
						Jpxyd xy = blob.mapHV.mapHVtoXY(blob.shapestat.cm_hv);
						imagevorker.setNewCursor((int) xy.xd, (int) xy.yd);
					}
				}
			}
		}
		// Menu actions.
		if ((source instanceof MuiMenu || source instanceof MuiMenuItem) && o instanceof String) {
			String controlled = (String) o;
			if (controlled.equals("Close")) {
				dispose();
				return;
			}
			// . Setup.
			if (controlled.equals("Segmentation")) {
				// The segmentation dialog is built under the lock, but showAndTell runs after the
				// lock is released, so the frame's monitor stays free while the panel is shown.
				AnalyzeSegmentationPanel segpanel = null;
				synchronized (this) {
					if (dlg_segment != null) {
						dlg_segment.setVisible(true);	// Show it again.
					} else {
						MoiFrases frases = new MoiFrases(getClass());
						segpanel = new AnalyzeSegmentationPanel(this, segparms, imageobj, imagevorker, "");
						dlg_segment = new MuiDialog(this, this,
							new Frase(getTitle() + xTcs() + frases.title("Segmentation")),
							getScriptTitle() + eTcs() + "Segmentation", false, segpanel);
					}
				}
				if (segpanel != null) {
					segpanel.showAndTell();
				}
				return;
			}
			synchronized (this) {
				// Processing.
				if (controlled.equals("Clear Analysis")) {
					// Menu runs are dropped while a thread is busy, unlike doLive, which queues a
					// rerun.
					if (thrd != null)	// Busy.
						return;
					// Run operation 67 makes run1 return before any analysis, so its finally block
					// publishes an empty list.
					doRun(false, 67);
					return;
				}
				if (controlled.equals("Analyze and Add")) {
					if (thrd != null)	// Busy.
						return;
					// Run operation 97 makes run1 start from a clone of the current list, so the
					// new blobs are added to the old ones before sorting.
					doRun(false, 97);
					return;
				}
				if (controlled.equals("Clear and Analyze")) {
					if (thrd != null)	// Busy.
						return;
					// Run operation 99 has no special case in run1, which therefore starts from an
					// empty list and replaces all results.
					doRun(false, 99);
					return;
				}
				// . Customizing.
				if (controlled.equals("Analysis")) {
					// The Analysis dialog also holds box_aoi, the live toggle and the standard
					// buttons, so those controls appear in it and not on the main panel.
					if (dlg_parms != null)
						dlg_parms.setVisible(true);
					else {
						MoiFrases frases = new MoiFrases(getClass());
						dlg_parms = new MuiDialog(this, this,
							new Frase(getTitle() + xTcs() + frases.title("Analysis")),
							getScriptTitle() + eTcs() + "Analysis", false,
							new MuiBorderPanel(new AnalyzeBlobParmsPanel(this, blobparms, ""), null, box_aoi,
								null, new MuiFlowPanel(on_live, btn_std)));
					}
					return;
				}
				if (controlled.equals("Constraints")) {
					if (dlg_constraints != null)
						dlg_constraints.setVisible(true);
					else {
						MoiFrases frases = new MoiFrases(getClass());
						dlg_constraints = new MuiDialog(this, this,
							new Frase(getTitle() + xTcs() + frases.title("Constraints")),
							getScriptTitle() + eTcs() + "Constraints", false,
							new ConstraintParmsPanel(this, blobparms, ""));
					}
					return;
				}
				if (controlled.equals("Report")) {
					if (dlg_report != null)
						dlg_report.setVisible(true);
					else {
						MoiFrases frases = new MoiFrases(getClass());
						dlg_report = new MuiDialog(this, this,
							new Frase(getTitle() + xTcs() + frases.title("Report")),
							getScriptTitle() + eTcs() + "Report", false,
							new ReportParmsPanel(this, blobparms, ""));
					}
					return;
				}
				if (controlled.equals("Ordering")) {
					if (dlg_ordering != null)
						dlg_ordering.setVisible(true);
					else {
						MoiFrases frases = new MoiFrases(getClass());
						dlg_ordering = new MuiDialog(this, this,
							new Frase(getTitle() + xTcs() + frases.title("Ordering")),
							getScriptTitle() + eTcs() + "Ordering", false,
							new AnalyzeBlobOrderingParmsPanel(this, blobparms, ""));
					}
					return;
				}
				if (controlled.equals("Derived")) {
					if (dlg_derived != null)
						dlg_derived.setVisible(true);
					else {
						MoiFrases frases = new MoiFrases(getClass());
						dlg_derived = new MuiDialog(this, this,
							new Frase(getTitle() + xTcs() + frases.title("Derived Statistics")),
							getScriptTitle() + eTcs() + "Derived Statistics", false,
							new UserDefinedParmsPanel(this, blobparms, ""));
					}
					return;
				}
				// . Considering results.
				if (controlled.equals("Results, Summary") || controlled.equals("Results, List")
					|| controlled.equals("Results, One")) {
					((CardLayout) getLayout()).show(this, controlled);
					return;
				}
				// . File save.
				if (controlled.equals("Save Summary Stats")) {
					if (dlg_save != null) {
						dlg_save.setVisible(true);
						return;
					}
					// . Make a GUI.
					dlg_save = new MuiFileInputDialog
						   (this, this, new Frase(getTitle() + xTcs() + xltMesgSaveStats),
							getScriptTitle() + eTcs() + engMesgSaveStats,
							MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
							1, controlled, ".txt,.dat,.asc",
							null, MuiSystem.theDefaultDirectory, 65536);
					return;
				}
				if (controlled.equals("Save Blob Stats")) {
					if (dlg_savef != null) {
						dlg_savef.setVisible(true);
						return;
					}
					// The last argument selects the SaveDialog output: 102 writes a file, 98 fills
					// the black board and 99 copies to the clipboard.
					dlg_savef = new SaveDialog(this, imageobj, blobparms, controlled, 102);
					return;
				}
				if (controlled.equals("Copy Blob Stats to Black Board")) {
					if (dlg_saveb != null) {
						dlg_saveb.setVisible(true);
						return;
					}
					dlg_saveb = new SaveDialog(this, imageobj, blobparms, controlled, 98);
					return;
				}
				if (controlled.equals("Copy Blob Stats to Clipboard")) {
					if (dlg_savec != null) {
						dlg_savec.setVisible(true);
						return;
					}
					dlg_savec = new SaveDialog(this, imageobj, blobparms, controlled, 99);
					return;
				}
			} // end of controller lock
		}
		// Standard buttons.
		if (source.equals(btn_std) && o instanceof Integer) {
			switch (((Integer) o).intValue()) {
			case 1:
				synchronized (this) {
					if (thrd != null)	// Busy.
						break;
					doRun(false, blobparms.listmode);
				}
				break;
			case 2:
				// Button 2 cancels through abort only when a non-live run is in progress; in every
				// other state it closes the frame.
				if (blobparms.livemode == 0 && thrd != null && abort != null)
					abort.setAbort();
				else
					dispose();
				break;
			case 4:
				synchronized (this) {
					if (dlg_aoi == null) {
						// A new picker starts from ipaoi1 and reports the chosen AOI back through
						// muiAction as an ImageAOI1.
						dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaoi1, 150995072);
					} else {
						dlg_aoi.setVisible(true);
						return;
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/** Go live / run.
	@param forcerun Passed on to the run.
	@param runop Run operation code.
	*/ 
	private void doLive(boolean forcerun, int runop) {
		// Every automatic trigger goes through here, so nothing runs on its own unless live mode
		// is on.
		if (blobparms.livemode != 0)
			doRun(forcerun, runop);
	}
	/** Do run. When busy, asks the running thread to run again.
	@param forcerun Not used.
	@param runop Run operation code.
	*/ 
	private synchronized void doRun(boolean forcerun, int runop) {
		// A request while busy only sets rerun. The running thread then repeats run1 with the
		// runop already stored, because this branch does not store the new code.
		if (thrd != null) {
			rerun = true;
			return;
		}
		blobparms.runop = runop;
		// The thread runs this frame's run method inside the program's processing thread group.
		thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
		thrd.start();
	}
	/** Perform run action.
	 * Called in thread.
	*/
	public void run() {
		// . Run till all requested reruns expire.
		boolean again;
		do {
			// rerun is cleared before each pass, so any request made during run1 causes one more
			// pass. Testing rerun and clearing thrd under the same lock as doRun means a request
			// either sees thrd set and marks rerun, or sees it null and starts a new thread.
			rerun = false;	// Assume one shot thru.
			run1();
			synchronized (this) {
				again = rerun;
				if (!again)
					thrd = null;
			}
		} while (again);
	}
	/** Perform run action. */
	public void run1() {
		// Every resource starts as null so the finally block frees only what this pass actually
		// allocated.
		Object imobjaccess = null;
		JpixelMem imagemem = null;
		JpixelMem labelmem = null;
		Jpximage image = null;
		Jpximage imagefilt = null;
		Jpximage thresh = null;	// Thresholded image.
		Jpximage labels = null;	// Source image for full stats.
		int[] m2 = null;
		Jpximregionscanlist region1 = null;
		Jpximregionscanlist region2 = null;
		// The Z and HV maps are read once per run; mapBlob, however, asks the viewer again for the
		// HV map.
		ImageMapZI map_zi = imagevorker.getMapZI();
		ImageMapHV map_hv = imagevorker.getMapHV();
		// One time stamp is shared by every blob found in the same run.
		String datestamp = MuiStyle.dateFormat.format(new Date(WinPeer.sysTimeMillis()));
		// The new list is built privately and published in the finally block. Every exit,
		// including early returns and caught errors, therefore replaces bloblist with whatever
		// this list holds.
		Vector bloblistnew = new Vector();	// <AnalyzeBlobJpxip8blob2>.
		Jpxabort abort = null;
		try {
			// In these modes the method returns at once, and the finally block publishes an empty
			// result.
			if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) {
				return;
			}
			if (blobparms.livemode == 0 || this.abort != null)
				abort = this.abort;
			// Disable controls while processing.
			if (blobparms.livemode == 0) {
				// In non-live runs the standard buttons other than 2 and the Analyze items are
				// turned off; button 2 stays on for cancelling when an abort object exists.
				btn_std.setEnabled(-3, false);
				btn_std.setEnabled(2, abort != null);
				mi_anaadd.setEnabled(false);
				mi_clrana.setEnabled(false);
				mi_clr.setEnabled(false);
			}
			// Status and state.
			if (abort != null)
				abort.startProcessing(getTitle());
			// The add run starts from a copy of the current list; the old Vector stays untouched
			// until the new one replaces it.
			if (blobparms.runop == 97)
				bloblistnew = (Vector) bloblist.clone();
			// Clear and return without making a new one.
			if (blobparms.runop == 67)
				return;
			// Re-sort the existing bloblist.
			if (blobparms.runop == 115) {
				// A re-sort works on a clone and returns early, and the sorted clone is published
				// by the finally block.
				bloblistnew = (Vector) bloblist.clone();
				sortBlobs(abort, bloblistnew);
				sortBlobsExp(abort, bloblistnew);
				return;
			}
			// A new bloblist is made.
			imobjaccess = imageobj.startAccess();
			// Build AOI image.
			image = ipaoi1.build();
			if (image.wind.xdim() * image.wind.ydim() == 0) {
				ErrLog.postError(this, mesgAOISmall);
				return;
			}
			// Filtered image, windowed to the AOI.
			imagefilt = imageobj.getFilteredPximage(this.segparms.tv1.colorspace.getHint(),
				this.segparms.tv1.colorspace.getSliceMap(), ipaoi1.buffer);
			// The filtered image is windowed to the same window as image, so the threshold and
			// statistics passes see the same pixels at the same offsets.
			imagefilt.xwind(image.wind, 115);
			Jpxy size = new Jpxy(imagefilt.wind.xdim(), imagefilt.wind.ydim());
			// Build threshed image.
			thresh = new Jpximage();
			// The threshold image has one component per pixel, sized to the AOI window.
			imagemem = new JpixelMem(imagefilt.d.pixietype, size.x * size.y * 1);
			thresh.pximage_memory3(imagemem.getAdrs(), imagemem.getSize(),
				size, 0, imagefilt.d.pixietype,
				imagefilt.d.i_bitsused, 1, 0, 0, 0.0F, 0.0F, 0);
			// pixis is half the pixel range: 128 for 8 bits used, 2048 for 12. The same value is
			// also passed to the find and blob-list calls below.
			int pixis = 1 << (imagefilt.d.i_bitsused - 1);
			int[] trsh1 = new int[]{pixis};
			int[] trsh2 = new int[]{0};
			// With withinout 105, pixels inside the band get pixis and the rest get 0; any other
			// setting swaps the two values.
			if (this.segparms.withinout != 105) {
				trsh1[0] = 0;
				trsh2[0] = pixis;
			}
			Jpxipl.pxip8_pixthreshold3(abort, imagefilt, thresh,
				this.segparms.tv1.getIntValue(), this.segparms.tv2.getIntValue(),
				trsh1, trsh2, 0);
			// Spatial filter.
			AnalyzeSegmentationPanel.applyFilter(this.segparms, thresh, null);
			// Perform analysis.
			if (blobparms.fullstats == 1 && image.d.pixies > 1)
				ErrLog.postWarningECS(0, this, mesgFull);
			// tarea stores the size limits as a window: nwx and nwy hold the minimum width and
			// height, sex and sey the maximum. With a minimum width of 3, a blob 2 pixels wide is
			// skipped.
			Jpxywindow tarea = new Jpxywindow(blobparms.minwidthx, blobparms.minheighty,
				blobparms.maxwidthx, blobparms.maxheighty);
			// The seed starts one pixel left of column 0 on row 0. In cursor mode it starts one
			// left of the cursor instead, and a blob is accepted only if its seed lands exactly on
			// the cursor.
			Jpxy seed = new Jpxy(-1, 0);
			Jpxy imagecursor1 = null;
			if (blobparms.findmode == 49) {
				imagecursor1 = imagevorker.getImageCursor();
				seed.x = imagecursor1.x - 1;
				seed.y = imagecursor1.y;
			}
			// Keep mode 114 builds each region itself and keeps it. This is the only path that
			// fills rgn, so ROI display and export work only for blobs found here.
			if (blobparms.keepmode == 114) {
				// The histogram has one bin per possible value: 256 bins for 8 bits used.
				if (blobparms.fullstats != 0)
					m2 = new int[1 << image.d.i_bitsused];
				do {
					// The loop stops when no further marked pixel is found, or in cursor mode when
					// the found seed is not the cursor pixel.
					if (Jpxipl.pxip8_findpixelv(abort, thresh, seed, 20, pixis, 0) != 1
							|| imagecursor1 != null && (seed.x != imagecursor1.x || seed.y != imagecursor1.y))
						break;
					// The previous pass's region is destroyed first; its image reference is
					// cleared so the shared threshold image is not destroyed with it.
					if (region1 != null) {
						region1.image = null;
						region1.destruct();
					}
					// The connect flags add 768 when convexsolid is set; the base value 0x65 is
					// passed unchanged.
					region1 = (Jpximregionscanlist) Jpxipl.pxirp8_connectregionv(abort, thresh, seed, 148, pixis,
						0x65 | (blobparms.convexsolid == 0 ? 0 : 768));
					if (region1 != null) {
						// With holes included, convert to a scanlist of the outer path.
						if (blobparms.includeholes != 0) {
							// With holes included, the region is replaced by a scan list of its
							// outer path, and the original region is destroyed.
							region1.image = thresh;
							if (region2 != null)
								region2.destruct();
							region2 = (Jpximregionscanlist) Jpxipl.pxirp_xlatetopathtoscanlist(abort, region1, 0, 0);
							region1.image = null;
							region1.destruct();
							region1 = region2;
							region2 = null;
						}
						region1.image = thresh;
						// Get results from the region.
						AnalyzeBlobJpxip8blob2 oneblob = new AnalyzeBlobJpxip8blob2();
						// Every blob records the experiment id, the run's date stamp and the AOI
						// buffer; painting and marking compare that buffer stamp with the viewer's
						// current buffer.
						oneblob.experimentid = blobparms.experimentid;
						oneblob.datestamp = datestamp;
						oneblob.bufferstamp = ipaoi1.buffer;
						// The seed is shifted from AOI coordinates to image coordinates right
						// away; the window is still in AOI coordinates at this point. The test
						// below keeps a blob only if edges are allowed or none of its window sides
						// lies on the AOI border, and only if its width and height fall within
						// tarea.
						oneblob.seed.x = seed.x + image.wind.nwx;
						oneblob.seed.y = seed.y + image.wind.nwy;
						Jpxipl.pxirp_regionbounds(region1, oneblob.wind, 0);
						// Skip blobs touching the edge, if asked, or outside the size limits.
						if ((blobparms.ignoreedge == 0
								|| oneblob.wind.nwx != 0 && oneblob.wind.nwy != 0
								&& oneblob.wind.sex != image.wind.xdim()
								&& oneblob.wind.sey != image.wind.ydim())
							&& oneblob.wind.xdim() >= tarea.nwx
							&& oneblob.wind.xdim() <= tarea.sex
							&& oneblob.wind.ydim() >= tarea.nwy
							&& oneblob.wind.ydim() <= tarea.sey) {
							// Statistics.
							if (blobparms.fullstats == 0) {
								// Shift window to image coordinates.
								oneblob.wind.nwx += image.wind.nwx;
								// Only the simple-statistics path shifts the window here; in the
								// full-statistics case mapBlob applies the shift.
								oneblob.wind.nwy += image.wind.nwy;
								oneblob.wind.sex += image.wind.nwx;
								oneblob.wind.sey += image.wind.nwy;
								region1.image = thresh;
								int[] nn = new int[]{0};
								int[] xx = new int[]{0};
								int[] yy = new int[]{0};
								// This pass gives the pixel count and the coordinate sums used for
								// the centre below.
								Jpxipl.pxirp8_masscenterbin(abort, region1, nn, xx, yy, 1);
								oneblob.histstat.nnn = nn[0];
								if (nn[0] != 0) {
									// The centre is an integer division before the cast: sums of
									// 25 over 4 pixels give 6, not 6.25, before the AOI offset is
									// added.
									oneblob.shapestat.cm_hv.xd = (double) (xx[0] / nn[0]) + image.wind.nwx;
									oneblob.shapestat.cm_hv.yd = (double) (yy[0] / nn[0]) + image.wind.nwy;
								}
							} else {
								// Full statistics read pixel values from the AOI image instead of
								// from the binary threshold image.
								region1.image = image;
								Jpxipl.pxirp8_histab2(abort, region1, m2, 1 << image.d.i_bitsused);
								Jpxipl.pxip8_histstat2f(image, m2, 1 << image.d.i_bitsused,
									(map_zi == null) ? 0 : map_zi.getPeer(),
									(map_zi == null) ? 0L : map_zi.getPeerState(),
									oneblob.histstat, null);
								// Moments and shape statistics are computed only for
								// single-component images.
								if (image.d.pixies == 1) {
									Jpxipl.pxirp8_momentsf(abort, region1, 0,
										(map_zi == null) ? 0 : map_zi.getPeer(),
										(map_hv == null) ? 0 : map_hv.getPeer(),
										(map_zi == null) ? 0L : map_zi.getPeerState(),
										(map_hv == null) ? 0L : map_hv.getPeerState(), oneblob.moments);
									Jpxipl.pxirp_regionshapef(abort, region1,
										(map_hv == null) ? 0 : map_hv.getPeer(),
										(map_hv == null) ? 0L : map_hv.getPeerState(),
										oneblob.shapestat);
								}
							}
							// rgn and its image are clones, so the stored blob does not hold
							// region1 or image, which later steps and the finally block destroy.
							oneblob.rgn = (Jpximregionscanlist) region1.clone();
							oneblob.rgn.image = (Jpximage) image.clone();
							// Convert to map coordinates.
							mapBlob(oneblob, image);
							//  user defined
							userExp(oneblob);
							// constrain and store it
							if (constraintExp(oneblob) && constraints(oneblob))
								bloblistnew.addElement(oneblob);
						}
					}
					// Clear the region from the threshold image.
					if (region1 != null) {
						// The found region is set to 0 in the threshold image, so the next
						// findpixelv moves on to the next blob instead of finding this one again.
						region1.image = thresh;
						Jpxipl.pxirp8_pixset(null, region1, 0);
						region1.image = null;
					}
				} while (imagecursor1 == null);	// Only once for a single.
			} else {
				if (blobparms.fullstats != 0 && image.d.pixies <= 1) {
					if (image.wind.equals(image.imdim))
						labels = image;
					else {
						// When the AOI is only part of the image, its pixels are copied into a
						// buffer of AOI size before the blob-list pass.
						labels = new Jpximage();
						labelmem = new JpixelMem(image.d.pixietype, size.x * size.y * image.d.pixies);
						labels.pximage_memory3(labelmem.getAdrs(), labelmem.getSize(),
							size, 0, image.d.pixietype,
							image.d.i_bitsused, image.d.pixies,
							image.d.pixelhint, 0, 0.0F, 0.0F, 0);
						Jpxipl.pxip8_copy(abort, image, labels);
						// The cursor is moved into AOI coordinates here, and the seed is reset one
						// pixel left of it.
						if (imagecursor1 != null) {
							imagecursor1.x -= image.wind.nwx;
							imagecursor1.y -= image.wind.nwy;
							seed.x = imagecursor1.x - 1;
							seed.y = imagecursor1.y;
						}
					}
					while (true) {
						// Each call returns at most one blob, which lets the loop stop after one
						// blob in cursor mode.
						AnalyzeBlobJpxip8blob2[] blob = new AnalyzeBlobJpxip8blob2[1];
						blob[0] = new AnalyzeBlobJpxip8blob2();
						blob[0].experimentid = blobparms.experimentid;
						blob[0].datestamp = datestamp;
						blob[0].bufferstamp = ipaoi1.buffer;
						int[] count = new int[]{0};
						// The flags carry ignoreedge as 8, includeholes as 4 and convexsolid as
						// 768, combined with OR.
						if (Jpxipl.pxip8_bloblist2(abort, thresh, labels, seed, 20, pixis,
							  (blobparms.ignoreedge == 0 ? 0 : 8)
						| (blobparms.includeholes == 0 ? 0 : 4)
						| (blobparms.convexsolid == 0 ? 0 : 768),
							tarea, 0, (map_zi == null) ? 0 : map_zi.getPeer(), (map_hv == null) ? 0 : map_hv.getPeer(),
							(map_zi == null) ? 0L : map_zi.getPeerState(), (map_hv == null) ? 0L : map_hv.getPeerState(), null, 1, blob, count) != 1)
							break;
						// In cursor mode a blob whose seed is not the cursor pixel ends the
						// search.
						if (imagecursor1 != null && (blob[0].seed.x != imagecursor1.x || blob[0].seed.y != imagecursor1.y))
							break;
						// Convert to map coordinates.
						mapBlob(blob[0], image);
						//  user defined
						userExp(blob[0]);
						// constrain and store it
						if (constraintExp(blob[0]) && constraints(blob[0]))
							bloblistnew.addElement(blob[0]);
						// In cursor mode one accepted blob ends the loop.
						if (imagecursor1 != null)
							break;	// while
					}
				} else {
					// This basic path returns plain Jpxip8blob records, without histogram, moment
					// or region data.
					while (true) {
						Jpxip8blob[] blob = new Jpxip8blob[1];
						blob[0] = new Jpxip8blob();
						int[] count = new int[]{0};
						if (Jpxipl.pxip8_bloblist(abort, thresh, seed, 20, pixis,
							  (blobparms.ignoreedge == 0 ? 0 : 8)
						| (blobparms.includeholes == 0 ? 0 : 4)
						| (blobparms.convexsolid == 0 ? 0 : 768),
							tarea, 0, null, 1, blob, count) != 1)
							break;
						if (imagecursor1 != null && (blob[0].seed.x != imagecursor1.x || blob[0].seed.y != imagecursor1.y))
							break;
						// Convert to extended blob, in image coordinates.
						AnalyzeBlobJpxip8blob2 oblbb = new AnalyzeBlobJpxip8blob2();
						oblbb.experimentid = blobparms.experimentid;
						oblbb.datestamp = datestamp;
						oblbb.bufferstamp = ipaoi1.buffer;
						oblbb.seed.x = blob[0].seed.x + image.wind.nwx;
						oblbb.seed.y = blob[0].seed.y + image.wind.nwy;
						oblbb.wind.nwx = blob[0].wind.nwx + image.wind.nwx;
						oblbb.wind.nwy = blob[0].wind.nwy + image.wind.nwy;
						oblbb.wind.sex = blob[0].wind.sex + image.wind.nwx;
						oblbb.wind.sey = blob[0].wind.sey + image.wind.nwy;
						// The blob's pixel count is stored as histstat.nnn, the same field the
						// other paths use.
						oblbb.histstat.nnn = blob[0].xyarea;
						oblbb.shapestat.cm_hv.xd = blob[0].ucom.xd + image.wind.nwx;
						oblbb.shapestat.cm_hv.yd = blob[0].ucom.yd + image.wind.nwy;
						// Convert to map coordinates.
						mapBlob(oblbb, image);
						//  user defined
						userExp(oblbb);
						// constrain and store it
						if (constraintExp(oblbb) && constraints(oblbb))
							bloblistnew.addElement(oblbb);
						if (imagecursor1 != null)
							break;	// while
					}
				}
			}
			// Sort resulting output in accordance with sort controls.
			sortBlobs(abort, bloblistnew);
			sortBlobsExp(abort, bloblistnew);
		} catch (JpxerrnoException x) {
			// Errors from library calls, and the -4 thrown when a sort is aborted, are posted, and
			// the partial list is published.
			ErrLog.post(this, x);
		} finally {
			if (abort != null)
				abort.endProcessing();
			// endAccess also runs when access was never started, receiving null.
			imageobj.endAccess(imobjaccess);
			// Restore controls per live mode.
			if (blobparms.livemode == 0) {
				// After a non-live run the standard buttons and Analyze items come back on.
				btn_std.setActive(true, 0);
				mi_anaadd.setEnabled(true);
				mi_clrana.setEnabled(true);
				mi_clr.setEnabled(true);
			}
			else {
				// In live mode the run controls stay off and only button 2 stays enabled.
				btn_std.setEnabled(-3, false);
				btn_std.setEnabled(2, true);
				mi_anaadd.setEnabled(false);
				mi_clrana.setEnabled(false);
				mi_clr.setEnabled(false);
			}
			// Clean up temporaries and locals.
			if (imagemem != null) imagemem.free();
			if (labelmem != null) labelmem.free();
			if (image != null) image.destruct();
			if (thresh != null) thresh.destruct();
			if (imagefilt != null) imagefilt.destruct();
			if (labels != null) labels.destruct();
			if (region1 != null) region1.destruct();
			if (region2 != null) region2.destruct();
			// Publish results.
			bloblist = bloblistnew;
			ni_blobs.setVar(new RefIntVar(bloblistnew.size()));
			// The index range becomes 0..size-1, or 0..0 when empty. The value read back below is
			// used directly with elementAt.
			ni_blob1.setConstraintsAndFix(new MoiConstraintLong(0, (bloblistnew.size() > 0) ? bloblistnew.size() - 1 : 0));
			if (bloblistnew.size() == 0) {
				pan_results.setNewBlob(new AnalyzeBlobJpxip8blob2());
				btn_export.setEnabled(false);
				on_showroi.setActive(false, 0);
			} else {
				int jj = ((RefInt) ni_blob1.getTheVar()).get();
				pan_results.setNewBlob((AnalyzeBlobJpxip8blob2) bloblistnew.elementAt(jj));
				btn_export.setEnabled(((AnalyzeBlobJpxip8blob2) bloblistnew.elementAt(jj)).rgn != null);
				on_showroi.setActive(((AnalyzeBlobJpxip8blob2) bloblistnew.elementAt(jj)).rgn != null, 0);
			}
			pan_nresults.setNewBlobs(bloblistnew);
			pan_list.setDimensions(reportFieldOrdering.length, bloblistnew.size());
			redrawGraphics();
		}
	}
	/** Add user defined statistics	*/
	private void userExp(AnalyzeBlobJpxip8blob2 blob) {
		// user defineds
		for (int i = 0; i < this.blobparms.userexp.length; i++) {
			// Empty expressions leave the value slot as it was; the others are evaluated against
			// this blob.
			if (this.blobparms.userexp[i].length() != 0)
				blob.userDefValue[i] = blob.eval(this.blobparms.userexp[i]);
		}
	}
	/** Apply expert constraint */
	private boolean constraintExp(AnalyzeBlobJpxip8blob2 blob) {
		// expert mode
		if (this.blobparms.constraintexp.trim().length() == 0)
			return true;	// constraint pass
		// A blank expression passes every blob. Otherwise only a result of exactly 1 passes, so 0,
		// 2 or -1 all reject the blob.
		if (blob.eval(this.blobparms.constraintexp).getLong() == 1)
			return true;	// constraint pass
		return false;		// constraint fail
	}
	/** Apply constraint */
	private boolean constraints(AnalyzeBlobJpxip8blob2 blob) {
		// Every field's condition must pass, and the first failure rejects the blob. For example,
		// "within" 10..20 rejects a value of 25.
		for (int i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++) {
			if (this.blobparms.constraintCondition[i] == 0)
				continue;	// no condition placed (default)
			double value = blob.enumDblValue(i);
			double consvalue1 = this.blobparms.constraintValue1[i];
			double consvalue2 = this.blobparms.constraintValue2[i];
			// The codes match the list in ConstraintParmsPanel. A code not listed here places no
			// restriction on the field.
			switch (this.blobparms.constraintCondition[i]) {
			case 61:				// =
				if (value == consvalue1)
					continue;	// constraint pass
				return false;	// constraint fail
			case 28:				// not equal
				if (value != consvalue1)
					continue;	// constraint pass
				return false;	// constraint fail
			case 60:				// <
				if (value < consvalue1)
					continue;	// constraint pass
				return false;	// constraint fail
			case 1:					// <=
				if (value <= consvalue1)
					continue;	// constraint pass
				return false;	// constraint fail
			case 62:				// >
				if (value > consvalue1)
					continue;	// constraint pass
				return false;	// constraint fail
			case 3:					// >=
				if (value >= consvalue1)
					continue;	// constraint pass
				return false;	// constraint fail
			case 119:				// within
				if (value >= consvalue1 && value <= consvalue2)
					continue;	// constraint pass
				return false;	// constraint fail
			case 86:				// not within
				if (value < consvalue1 || value > consvalue2)
					continue;	// constraint pass
				return false;	// constraint fail
			}
		}
		return true;	// constraint pass
	}
	/** Sort blobs by the sort expression, if any. <\br>
	 * 
	 * @param abort Cancel operation.
	 * @param blist Blob vector. Changed on sort.
	 */ 
private void sortBlobsExp(Jpxabort abort, Vector blist) throws JpxerrnoException {
	// A blank sort expression leaves the order as it is.
	if (this.blobparms.sortexp.trim().length() == 0)
		return;
	AnalyzeBlobJpxip8blob2[] blob = new AnalyzeBlobJpxip8blob2[blist.size()];
	blist.copyInto(blob);
	// Sort keys.
	double[] field0 = new double[blob.length];
	for (int i = 0; i < field0.length; i++) {
		// Keys are evaluated once per blob and moved together with the blobs, so the expression is
		// not evaluated again during comparisons.
		field0[i] = blob[i].eval(this.blobparms.sortexp).getDbl();
	}
	// Shell sort.
	int lowest = 1;
	// The starting gap comes from the series 1, 4, 13, 40, 121. For 50 blobs, lowest reaches 121
	// and the gaps are 13, 4 and 1; for 10 blobs only gap 1 is used.
	while (lowest < blob.length)
		lowest = 3 * lowest + 1;
	for (int h = Math.max(1, ((lowest - 1) / 3 - 1) / 3); h > 0; h = (h - 1) / 3) {
		for (int ss = h - 1; ss < blob.length; ss++) {
			if (abort != null
					&& abort.abortfunc(ss, blob.length) != 0) {
				// Cancelling throws -4, which run1 catches and posts; the list is left unsorted.
				throw new JpxerrnoException(-4, "");
			}
			double u0 = field0[ss];
			AnalyzeBlobJpxip8blob2 ua = blob[ss];
			int qq = ss;
			// Elements shift right while the held key is not at least the key before it, so keys
			// end in ascending order and equal keys are not moved past each other within a pass.
			while (qq - h >= 0 && !(u0 >= field0[qq - h])) {
				blob[qq] = blob[qq - h];
				field0[qq] = field0[qq - h];
				qq -= h;
			}
			blob[qq] = ua;
			field0[qq] = u0;
		}
	}
	// The sorted array is written back into the same Vector that the caller passed in.
	blist.removeAllElements();
	for (int i = 0; i < blob.length; i++)
		blist.addElement(blob[i]);
}
	/** Sort blobs by the sort fields, if any. <\br>
	 * 
	 * @param abort Cancel operation.
	 * @param blist Blob vector. Changed on sort.
	 */ 
	private void sortBlobs(Jpxabort abort, Vector blist) throws JpxerrnoException {
		// Cancel if none asked.
		int fields = 0;
		// Only fields with a non-zero sort condition take part; with none set, the list is left as
		// it is.
		for (int i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++)
			if (blobparms.sortCondition[i] != 0)
				fields++;
		if (fields == 0)
			return;
		// A cancel pending before sorting leaves the list unsorted without an error.
		if (abort != null && abort.abortfunc(0, 0) != 0)
			return;
		int[] fp = new int[fields];	// Ordered field indexes to compare sorting.
		int ff = 0;
		// Fields are collected in priority order 1..50, with ties broken by field index. Fields 7
		// and 2 with priorities 2 and 1 give the compare order 2 then 7.
		for (int priority = 1;
			priority <= 50; priority++) {
			for (int field = 0; field < AnalyzeBlobJpxip8blob2.NVALUE; field++) {
				if (blobparms.sortCondition[field] == 0)
					continue;
				if (blobparms.sortPriority[field] == priority)
					fp[ff++] = field;
				if (ff == fields)	// Last comparison field.
					break;
			}
			if (ff == fields)
				break;
		}
		AnalyzeBlobJpxip8blob2[] blob = new AnalyzeBlobJpxip8blob2[blist.size()];
		blist.copyInto(blob);
		// Shell sort.
		int lowest = 1;
		// The gap series is the same as in sortBlobsExp.
		while (lowest < blob.length)
			lowest = 3 * lowest + 1;
		for (int h = Math.max(1, ((lowest - 1) / 3 - 1) / 3);
			h > 0; h = (h - 1) / 3) {
			for (int ss = h - 1; ss < blob.length; ss++) {
				AnalyzeBlobJpxip8blob2 ua = blob[ss];
				int qq = ss;
				while (qq - h >= 0) {
					// Cancelling throws -4 to run1, and the partial order is discarded with the
					// clone.
					if (abort != null && abort.abortfunc(ss - qq, ss - h) != 0)
						throw new JpxerrnoException(-4, "");
					AnalyzeBlobJpxip8blob2 uab = blob[qq - h];
					AnalyzeBlobJpxip8blob2 uail = ua;
					AnalyzeBlobJpxip8blob2 uabl = uab;
					boolean swap = false;	// Assume continue.
					// Choice for multiple keys.
					for (int f = 0; f < fields; f++) {
						int field = fp[f];
						int cond = blobparms.sortCondition[field];
						double b = uail.enumDblValue(field);
						double a = uabl.enumDblValue(field);
						// Equal values hand the decision to the next key; if every key is equal,
						// the element stays where it is.
						if (a == b)	// No clear preference for either.
							continue;	// Check next key.
						// Ascending for positive, descending for negative conditions.
						if ((cond >= 0 || !(a >= b)) && (cond <= 0 || !(a <= b)))
							swap = true;
						// a is the earlier element and b the one being placed. A positive
						// condition shifts a right when a is greater than b (ascending); a
						// negative one shifts it when a is less than b (descending). With
						// condition 1, a = 5 and b = 3, the 3 moves ahead of the 5.
						break;
					}
					// When no shift is needed, the insertion point has been found.
					if (swap == false)
						break;	// Too big for qq.
					blob[qq] = blob[qq - h];
					qq -= h;
				}
				blob[qq] = ua;
			}
		}
		blist.removeAllElements();
		for (int i = 0; i < blob.length; i++)
			blist.addElement(blob[i]);
	}
	/** Calculate results field ordering.
	@return Ordered field numbers.
	*/
	private int[] reportFieldOrder() {
		// Inclusion count.
		int fields = 0;
		// With reportAllFields set, every field counts; otherwise only fields whose reportField
		// flag is set.
		for (int i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++)
			if (blobparms.reportField[i] != 0 || blobparms.reportAllFields != 0)
				fields++;
		if (fields == 0)
			return new int[0];	// No fields to order.
		int[] v = new int[fields];
		int ff = 0;
		// Slots are filled in order 1..50 and, within one order, by field index. Fields 2 and 5
		// with orders 3 and 1 give {5, 2}.
		for (int order = 1;
			order <= 50; order++)
			for (int u = 0; u < AnalyzeBlobJpxip8blob2.NVALUE; u++) {
				if ((blobparms.reportField[u] != 0 || blobparms.reportAllFields != 0) &&
					blobparms.reportFieldOrder[u] == order)
					v[ff++] = u;
				if (ff == fields)	// Last place.
					break;
			}
		return v;
	}
	/** Map blob coordinates to the HV map and, with full stats, shift them from AOI to image coordinates.
	@param blob	Blob to map.
	@param image AOI image.
	*/
	private void mapBlob(AnalyzeBlobJpxip8blob2 blob, Jpximage image) {
		// The map is stored on the blob so that the cursor button can later convert the centre
		// back to XY.
		blob.mapHV = imagevorker.getMapHV();
		// Center of mass to HV.
		if (blobparms.fullstats == 0 && blob.mapHV != null)
			blob.shapestat.cm_hv = blob.mapHV.mapXYtoHV(blob.shapestat.cm_hv);
		// Non-full stats values are already in image coordinates.
		if (blobparms.fullstats == 0)
			return;
		// When the AOI covers the whole image, AOI and image coordinates match and no shift is
		// needed.
		if (image.wind.equals(image.imdim))
			return;	// Fast exit.
		// . blob
		blob.seed.x += image.wind.nwx;
		blob.seed.y += image.wind.nwy;
		// For an AOI at (100, 50), a window corner at (3, 4) becomes (103, 54).
		blob.wind.nwx += image.wind.nwx;
		blob.wind.nwy += image.wind.nwy;
		blob.wind.sex += image.wind.nwx;
		blob.wind.sey += image.wind.nwy;
		// . . shape stats
		if (blob.mapHV == null) {
			// Without a map, the centres are in image XY and are simply offset.
			blob.shapestat.cm_hv.xd += image.wind.nwx;
			blob.shapestat.cm_hv.yd += image.wind.nwy;
			blob.moments.cmass_x += image.wind.nwx;
			blob.moments.cmass_y += image.wind.nwy;
		} else {
			// With a map, each centre goes from HV to XY, is offset by the AOI corner, and is
			// converted back to HV.
			Jpxyd xy = blob.mapHV.mapHVtoXY(blob.shapestat.cm_hv);
			blob.shapestat.cm_hv = blob.mapHV.mapXYtoHV(xy.xd + image.wind.nwx,
														xy.yd + image.wind.nwy);
			xy = blob.mapHV.mapHVtoXY(blob.moments.cmass_x, blob.moments.cmass_y);
			Jpxyd xyo = blob.mapHV.mapXYtoHV(xy.xd + image.wind.nwx,
											 xy.yd + image.wind.nwy);
			blob.moments.cmass_x = xyo.xd;
			blob.moments.cmass_y = xyo.yd;
		}
	}
	/** Clear blobs and responses. */
	private void clearBlobs() {
		// Resets the list, the index and every view to an empty state in one step.
		bloblist = new Vector();
		ni_blob1.setVar(new RefIntVar(0));
		ni_blobs.setVar(new RefIntVar(0));
		ni_blob1.setConstraints(new MoiConstraintLong(0, 0));
		pan_results.setNewBlob(new AnalyzeBlobJpxip8blob2());
		btn_export.setEnabled(false);
		on_showroi.setActive(false, 0);
		pan_nresults.setNewBlobs(bloblist);
		pan_list.setDimensions(reportFieldOrdering.length, bloblist.size());
	}
	/**
	 * Mark blob graphics into the image.
	 */
	public void ipMark() {
		Object imobjmodify = null;
		Jpximage image = null;
		Vector blist;
		AnalyzeBlobParms blobparms;
		int whichblob;
		synchronized (this) {
			// The list, parameters and index are captured under the lock so a run finishing in
			// between cannot change them mid-draw.
			blist = (Vector) bloblist.clone();
			blobparms = (AnalyzeBlobParms) this.blobparms.clone();
			whichblob = ((RefInt) ni_blob1.getTheVar()).get();
		}
		// With every overlay off there is nothing to draw, and the image is not opened for
		// modification.
		if (blobparms.showroi == 0 && blobparms.showbox == 0 && blobparms.showlabel == 0)
			return;
		try {
			imobjmodify = imageobj.startModify();
			// Drawing goes into the raw pixels of the viewer's current buffer; this is the
			// permanent counterpart of ipPaint.
			image = imageobj.getRawPximage(0, imagevorker.getCurrentBuffer());
			// ROI.
			if (blobparms.showroi > 0 && whichblob >= 0 && whichblob < blist.size()) {
				AnalyzeBlobJpxip8blob2 blob = (AnalyzeBlobJpxip8blob2) blist.elementAt(whichblob);
				// Blobs found in another buffer are not drawn onto this one.
				if (blob.bufferstamp == imagevorker.getCurrentBuffer()) {
					if (blob.rgn != null) {
						GraphicScanList simpleroi = new GraphicScanList(blob.rgn.scanlist);
						simpleroi.color = blobparms.atrbroi;
						simpleroi.renderOnImage(image, null);
					}
				}
			}
			// Box.
			if (blobparms.showbox != 0) {
				int ii = ((RefInt) ni_blob1.getTheVar()).get();
				if (ii >= 0 && ii < blist.size()) {
					AnalyzeBlobJpxip8blob2 blob = (AnalyzeBlobJpxip8blob2) blist.elementAt(ii);
					if (blob.bufferstamp == imagevorker.getCurrentBuffer()) {
						try {
							PixelValue pixv = new PixelValue(blobparms.atrbbox);
							// The window's south-east edge is exclusive, which is why idClick
							// tests x < sex; 1 is subtracted so the box lies on the blob's last
							// row and column.
							Jpxipl.pxip8_drawbox(null, image, new Jpxywindow(blob.wind.nwx, blob.wind.nwy, blob.wind.sex - 1, blob.wind.sey - 1), 1, blobparms.boxthickness,
								115, pixv.getRescaledIntValue(image.d, false), null, null);
						} catch (JpxerrnoException ignored) {}
					}
				}
			}
			// Label.
			if (blobparms.showlabel > 0) {
				for (int iii = 0; iii < blist.size(); iii++) {
					AnalyzeBlobJpxip8blob2 blob = (AnalyzeBlobJpxip8blob2) blist.elementAt(iii);
					if (blob.bufferstamp != imagevorker.getCurrentBuffer())
						continue;	// For.
					PixelValue pixv = new PixelValue(blobparms.atrbtext);
					try {
						// Each blob's list index is drawn in 8 by 8 characters, 8 pixels below its
						// window's north-west corner.
						Jpxipl.pxip8_drawchars3(null, image, new Jpxy(blob.wind.nwx, blob.wind.nwy + 8), 0.0, Integer.toString(iii), Integer.toString(iii).length(), 8, 8,
							0, 0, 115, pixv.getRescaledIntValue(image.d, false), null, null, null);
					} catch (JpxerrnoException x) {
						// Drawing errors are posted unless errcode is -1, which is skipped without
						// a message.
						if (x.errcode != -1)
							ErrLog.post(this, x);
					}
				}
			}
		} finally {
			if (image != null)
				image.destruct();
			// Modification is ended even after a failure; endModifyAndNotify lets the image's
			// other watchers see the change.
			imageobj.endModifyAndNotify(imobjmodify);
		}
	}
	/** Mouse button clicked on a pixel in the image.
	@param image Image.
	@param imagemapvga Access for mapping coordinates for the image displayed in the VGA.
	@param vgaxy	VGA coordinates.
	@param id Mouse event id.
	 */
	public void idClick(Jpximage image, ImageMapVGA imagemapvga, Point vgaxy, int id) {
		// Clicks are ignored unless click-and-pick is on.
		if (blobparms.clickpick == 0)
			return;
		// Map the coordinates to the image.
		Jpxy ixy = imagemapvga.mapVGAtoI(new Jpxy(vgaxy.x, vgaxy.y), false);
		if (ixy == null) {	// Toss clicks outside the image.
			return;
		}
		// Operation.
		switch (id) {
		case MouseEvent.MOUSE_PRESSED:
		case MouseEvent.MOUSE_DRAGGED:
			// The list reference is taken once, so a run publishing a new list does not change the
			// loop's bounds midway.
			Vector bloblistt = bloblist;
			for (int i = 0; i < bloblistt.size(); i++) {
				AnalyzeBlobJpxip8blob2 blob = (AnalyzeBlobJpxip8blob2) bloblistt.elementAt(i);
				if (ixy.x >= blob.wind.nwx && ixy.x < blob.wind.sex
						&& ixy.y >= blob.wind.nwy && ixy.y < blob.wind.sey) {
					// Every window containing the point is selected in turn through the normal
					// input path, so where windows overlap, the blob with the highest index ends
					// up selected.
					ni_blob1.setVar(new RefIntVar(i));
					muiAction(ni_blob1, ni_blob1.getTheVar(), null);
				}
			}
			break;
		default:
			break;
		}
	}
	/** Event.
	@param image Image.
	@param imagemapvga Access.	
	*/
	public void idDraw(Jpximage image, ImageMapVGA imagemapvga) {
		// The frame does no drawing of its own on draw, remove or reset events; it paints only
		// through ipPaint.
		return;
	}
	/** Remove events.
	@param image Image.
	@param imagemapvga	Access
	*/
	public void idRemove(Jpximage image, ImageMapVGA imagemapvga) {
		return;
	}
	/** Reset.
	@param imageobj Object, if any.
	@param imagemapvga Access
	*/
	public void idReset(Object imageobj, ImageMapVGA imagemapvga) {
		return;
	}
	/** Paint mode. */
	public int ipPaintMode() {
		// Paint mode 0 is returned to the viewer for every call.
		return 0;
	}
	/** Event.
	@param image 	Graphics intended for the VGA.
	@param imagemapvga 	Access for mapping coordinates for the image displayed in the VGA.
	@param imageobj 	Image actually painting.
	@param bufferok	Buffer flags.
	*/
	public void ipPaint(Jpximage image, ImageMapVGA imagemapvga, ImageObj imageobj, int bufferok) {
		// The buffer flags and the painted image object are not used; painting goes through the
		// two-argument form.
		ipPaint(image, imagemapvga);
	}
	/** Event. */
		public void ipPaint(Jpximage image, ImageMapVGA imagemapvga) {
		Vector blist;
		AnalyzeBlobParms blobparms;
		int whichblob;
		synchronized (this) {
			// A snapshot is taken under the lock, as in ipMark, so the worker thread can replace
			// the list while painting continues.
			blist = (Vector) bloblist.clone();
			blobparms = (AnalyzeBlobParms) this.blobparms.clone();
			whichblob = ((RefInt) ni_blob1.getTheVar()).get();
		}
		// ROI.
		if (blobparms.showroi > 0 && whichblob >= 0	&& whichblob < blist.size()) {
			AnalyzeBlobJpxip8blob2 blob = (AnalyzeBlobJpxip8blob2) blist.elementAt(whichblob);
			if (blob.bufferstamp == imagevorker.getCurrentBuffer()) {
				if (blob.rgn != null) {
					// The ROI is drawn only for the selected blob, only when it was found in the
					// buffer now shown, and only if it kept a region.
					GraphicScanList simpleroi = new GraphicScanList(blob.rgn.scanlist);
					simpleroi.color = blobparms.atrbroi;
					simpleroi.renderOnVGA(image, imagemapvga, null);
				}
			}
		}
		// Box.
		if (blobparms.showbox != 0) {
			int ii = ((RefInt) ni_blob1.getTheVar()).get();
			if (ii >= 0 && ii < blist.size()) {
				AnalyzeBlobJpxip8blob2 blob = (AnalyzeBlobJpxip8blob2) blist.elementAt(ii);
				if (blob.bufferstamp == imagevorker.getCurrentBuffer()) {
					// Both window corners are mapped to viewer coordinates, and the exclusive
					// corner is pulled in by 1 as in ipMark.
					Jpxy xy1 = imagemapvga.mapItoVGA(new Jpxy(blob.wind.nwx, blob.wind.nwy), true);
					Jpxy xy2 = imagemapvga.mapItoVGA(new Jpxy(blob.wind.sex - 1, blob.wind.sey - 1), true);
					try {
						// The colour is converted to BGR for the viewer graphics, whereas ipMark
						// rescales it to the image's pixel format.
						Jpxipl.pxip8_drawbox(null, image, new Jpxywindow(xy1.x, xy1.y, xy2.x, xy2.y), 1, blobparms.boxthickness,
							115, AwtX.toBGR(blobparms.atrbbox, image.d.i_bitsused), null, null);
					} catch (JpxerrnoException ignored) {
					}
				}
			}
		}
		// Label.
		if (blobparms.showlabel > 0) {
			for (int iii = 0; iii < blist.size(); iii++) {
				AnalyzeBlobJpxip8blob2 blob = (AnalyzeBlobJpxip8blob2) blist.elementAt(iii);
				if (blob.bufferstamp != imagevorker.getCurrentBuffer())
					continue;	// For.
				Jpxy xy = imagemapvga.mapItoVGA(new Jpxy(blob.wind.nwx, blob.wind.nwy), true);
				// The label sits 8 viewer pixels below the mapped corner, so its size does not
				// change with zoom.
				xy.y += 8;
				try {
					Jpxipl.pxip8_drawchars3(null, image, xy, 0.0, Integer.toString(iii), Integer.toString(iii).length(), 8, 8,
						0, 0, 115, AwtX.toBGR(blobparms.atrbtext, image.d.i_bitsused), null, null, null);
				} catch (JpxerrnoException x) {
					if (x.errcode != -1) {
						ErrLog.post(this, x);
					}
				}
			}
		}
	}
	/** Request redrawn graphics. */
	private void redrawGraphics() {
		// A repaint is requested only when an overlay is shown, since otherwise there is nothing
		// on the image to update.
		if (blobparms.showlabel != 0
				|| blobparms.showbox != 0
				|| blobparms.showroi != 0) {
			imagevorker.requestPaint();
		}
	}
	///
	/// MuiTableData.
	///
	/** Get the string value at the (row, column) coordinate. */
	public String coordToValue(MuiTable table, int row, int column) {
		// Rows are report fields and columns are blobs; the list and the ordering are each read
		// once.
		Vector blist = bloblist;
		int[] v = reportFieldOrdering;
		if (row >= v.length)	// Beyond rows.
			return "";
		if (column >= blist.size())	// # of blobs.
			return "";
		String ret = "";
		// The value is fetched by field index, and numbers are formatted with the same MuiNumInput
		// formatter as the single-blob panel, so both views show the same text.
		RefObj value = ((AnalyzeBlobJpxip8blob2) blist.elementAt(column)).enumValue(v[row]);
		if (value instanceof RefStringVar)
			ret = ((RefStringVar) value).get();
		else if (value instanceof RefIntVar) {
			if (pan_results.in_blob[v[row]] instanceof MuiNumInput)
				ret = ((MuiNumInput)
					   (pan_results.in_blob[v[row]])).getStr().valueStr(value);
			else
				ret = Integer.toString(((RefIntVar) value).get());
		} else {
			if (pan_results.in_blob[v[row]] instanceof MuiNumInput)
				ret = ((MuiNumInput)
					   (pan_results.in_blob[v[row]])).getStr().valueStr(value);
			else
				ret = Double.toString(((RefDblVar) value).get());
		}
		return ret;
	}
	/** Get the string heading at the (row, column) coordinate. */
	public String coordToHeading(MuiTable table, int row, int column) {
		int[] fp = reportFieldOrdering;
		String ret = "";
		// The corner cell, reached with both indexes negative, gets a fixed caption; column
		// headings are blob indexes and row headings are the report titles.
		if (row < 0 && column < 0)
			ret = "Blob / Stat";
		else if (row < 0)
			ret = Integer.toString(column);
		else if (row >= fp.length)	// Beyond field distribution.
			return "";
		else
			ret = blobparms.reportFieldTitle[fp[row]];
		return ret;
	}
	/** Get the script heading at the (row, column) coordinate. */
	public String coordToScriptHeading(MuiTable table, int row, int column) {
		return coordToHeading(table, row, column);
	}
	/** Query to override default color. */
	public Color coordToColor(MuiTable table, int row, int column, String value) {
		return MuiStyle.foreColor;
	}
	/** Query for column width. */
	public int coordToWidth(MuiTable table, int row, int column, int defaultwidth) {
		// A row whose field long name contains "Date" gets the negated pixel width of a formatted
		// current date in the table font; every other row gets intWidth.
		if (row >= 0 && AnalyzeBlobJpxip8blob2.enumLongName(row).indexOf("Date") >= 0) {
			FontMetrics fm = getFontMetrics(MuiStyle.tableFont());
			MuiStyle.dateFormat.format(
				new Date(WinPeer.sysTimeMillis()));
			return -fm.stringWidth(MuiStyle.dateFormat.format(
				new Date(WinPeer.sysTimeMillis())));
		}
		return MuiStyle.intWidth;
	}
	///
	/// ImageVatcher.
	///
	/** Image was just updated. */
	private void imageUpdated(ImageObj imageobj, boolean batch, ImageObjEvent event) {
		// In live mode the AOI follows the viewer's current buffer, so the next run analyses the
		// buffer being shown.
		if (blobparms.livemode != 0) {
			ImageAOI1 ipaoi1 = this.ipaoi1;
			if (ipaoi1 != null) {
				if (ipaoi1 instanceof ImageAOI1)
					ipaoi1.buffer = imagevorker.getCurrentBuffer();
				box_aoi.setNewAOI(ipaoi1);
			}
		}
		// The batch flag is passed as forcerun, which doRun does not use.
		doLive(batch, blobparms.listmode);
	}
	/** Handle image object event. */
	public void eventFromImageObj(ImageObj imageobj, ImageObjEvent event, int eventnumber) {
		// Events with any of the flags 0x100, 0x800 or 0x40 close the frame; disposal also
		// unregisters this watcher.
		if ((event.flags & (0x100 | 0x800 | 0x40)) != 0) {
			dispose();
			return;
		}
		// Events with flag 1, 2 or 4 count as image updates; all other events are ignored.
		if ((event.flags & (2 | 1 | 4)) != 0) {
			imageUpdated(imageobj, (eventnumber == 1), event);
			return;
		}
		return;
	}
	/** Handle viewer request event. */
	public void eventFromImageViewer(ImageObj imageobj,
		ImageVorker vorker, ImageObjEvent event, int eventnumber) {
	}
	///
	/// Sub-classes.
	///
	/** Panel for user defined statistics. */
	class UserDefinedParmsPanel
		   extends MuiPanel implements MuiInputee {
		// Inheritance.
		private MuiInputee notifee;
		// Object.
		private AnalyzeBlobParms parms;
		// System user input.
		private MuiTextInput[] txt_userexp = new MuiTextInput[AnalyzeBlobJpxip8blob2.NUSERDEFINED];
		// . Build.
		public UserDefinedParmsPanel(MuiInputee notifee, AnalyzeBlobParms parms, String xltflags) {
			// Edits the user-defined expressions in parms directly; userExp evaluates them in the
			// next run.
			MoiFrases frases = new MoiFrases(getClass());
			// Params.
			this.notifee = notifee;
			this.parms = parms;			// Direct access.
			// Input.
			int i = 0;
			// Inputs are labelled from 1, while the array is indexed from 0.
			for (i = 0; i < AnalyzeBlobJpxip8blob2.NUSERDEFINED; i++) {
				txt_userexp[i] = new MuiTextInput(this, frases, "User-Defined " + Integer.toString(i + 1) + " f(...)",
					new RefStringVar(
					parms.userexp[i]), MuiStyle.strWidth, true, 8);
			}
			MuiPanel ppp = new MuiPanel(new GridBagLayout());
			for (i = 0; i < AnalyzeBlobJpxip8blob2.NUSERDEFINED; i++) {
				AwtX.gridBagAdd(ppp, 0, -1, 1, 1, GridBagConstraints.EAST, txt_userexp[i]);
			}
			// Compose.
			swingSetLayout(new BorderLayout());
			swingAdd("Center", ppp);
		}
		private void getMuiInput() {
			for (int i = 0; i < AnalyzeBlobJpxip8blob2.NUSERDEFINED; i++)
				parms.userexp[i] = ((RefString) txt_userexp[i].getTheVar()).get();
		}
		public void muiAction(Object source, Object o, Object oo) {
			if (source instanceof MuiInput) {
				getMuiInput();
				// The frame's muiAction1 has no branch for this panel, so a changed expression
				// takes effect at the next run.
				if (notifee != null)
					notifee.muiAction(this, parms, null);	// Advise at this level.
			}
		}
	}
	/** Configure blob report. */
	class ReportParmsPanel
		   extends MuiPanel implements MuiInputee {
		// Inheritance.
		private MuiInputee notifee;
		// Object.
		private AnalyzeBlobParms parms;
		// System user input.
		private MuiNumInput[] ni_reportFieldOrder = new MuiNumInput[AnalyzeBlobJpxip8blob2.NVALUE];
		private MuiOnInput[] on_reportField = new MuiOnInput[AnalyzeBlobJpxip8blob2.NVALUE];
		private MuiTextInput[] txt_reportFieldTitle = new MuiTextInput[AnalyzeBlobJpxip8blob2.NVALUE];
		private MuiOnInput on_reportAllFields;
		private MuiDoxInput dox_reportTitleFormat;
		// . Build.
		public ReportParmsPanel(MuiInputee notifee, AnalyzeBlobParms parms, String xltflags) {
			MoiFrases frases = new MoiFrases(getClass());
			// Params.
			this.notifee = notifee;
			this.parms = parms;			// Direct access.
			// Input.
			int i = 0;
			for (i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++) {
				// Order inputs are limited to 1..50, the same range that reportFieldOrder scans.
				ni_reportFieldOrder[i] = new MuiNumInput(this, frases, null,
					AnalyzeBlobJpxip8blob2.enumShortName(i) + " Stat Order", new RefIntVar(
					  parms.reportFieldOrder[i]), new MoiConstraintLong(1, 50), new MoiStrLong(10), new MoiIncDecLong(1),
					MuiStyle.intWidth, 4259840);
				on_reportField[i] = new MuiOnInput(this, new RefIntVar(
					parms.reportField[i]), -1, 1, frases, AnalyzeBlobJpxip8blob2.enumShortName(i),
					AnalyzeBlobJpxip8blob2.enumShortName(i) + " Show Stat", true, true, 0);
				txt_reportFieldTitle[i] = new MuiTextInput(this, frases, null,
					AnalyzeBlobJpxip8blob2.enumShortName(i) + " Title", new RefStringVar(
					parms.reportFieldTitle[i]), MuiStyle.strWidth, false, 0);
			}
			// "Show All Stats" overrides each field's own show flag, both here and in
			// reportFieldOrder.
			on_reportAllFields = new MuiOnInput(this, new RefIntVar(
				parms.reportAllFields), -1, 1, frases, "Show All Stats", true, true, 0);
			dox_reportTitleFormat = new MuiDoxInput(this, new RefIntVar(
				parms.reportTitleFormat), -1, true, 0);
			// Format 108 selects long standard titles, 115 short ones, and 99 allows editing the
			// titles by hand.
			dox_reportTitleFormat.addItem(frases, "Std. Long Headings", 108, true);
			dox_reportTitleFormat.addItem(frases, "Std. Short Headings", 115, true);
			dox_reportTitleFormat.addItem(frases, "Customized Headings", 99, true);
			// Set up defaults and info.
			getMuiInput();
			// Called once at build time so that disabled rows match the incoming parameters.
			setDisable();
			// . Fields.
			MuiPanel ppc = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(ppc, 0, -1, 1, 1, GridBagConstraints.CENTER, new MuiLabel(frases, "Stat Show"));
			AwtX.gridBagAdd(ppc, 1, -1, 1, 1, GridBagConstraints.CENTER, new MuiLabel(frases, "Stat Order"));
			AwtX.gridBagAdd(ppc, 2, -1, 1, 1, GridBagConstraints.CENTER, new MuiLabel(frases, "Stat Headings"));
			for (i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++) {
				AwtX.gridBagAdd(ppc, 0, -1, 1, 1, GridBagConstraints.WEST, on_reportField[i]);
				AwtX.gridBagAdd(ppc, 1, -1, 1, 1, GridBagConstraints.EAST, ni_reportFieldOrder[i]);
				AwtX.gridBagAdd(ppc, 2, -1, 1, 1, GridBagConstraints.EAST, txt_reportFieldTitle[i]);
			}
			// Compose.
			MuiPanel ppn = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(ppn, 0, -1, 1, 1, GridBagConstraints.CENTER, on_reportAllFields);
			AwtX.gridBagAdd(ppn, 2, -1, 1, 3, GridBagConstraints.CENTER, dox_reportTitleFormat);
			swingSetLayout(new BorderLayout());
			swingAdd("North", ppn);
			swingAdd("Center", new MuiScrollPanel(ppc));
		}
		private void getMuiInput() {
			for (int i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++) {
				parms.reportFieldOrder[i] = ((RefInt) ni_reportFieldOrder[i].getTheVar()).get();
				parms.reportField[i] = on_reportField[i].getTheVar().get();
				parms.reportFieldTitle[i] = ((RefStringVar) txt_reportFieldTitle[i].getTheVar()).get();
			}
			parms.reportAllFields = on_reportAllFields.getTheVar().get();
			parms.reportTitleFormat = dox_reportTitleFormat.getTheVar().get();
		}
		public void muiAction(Object source, Object o, Object oo) {
			if (source instanceof MuiInput)
				getMuiInput();
			setDisable();
			synchronized (this) {
				// Choosing a standard format overwrites every title and pushes the new text into
				// the title inputs.
				if (source.equals(dox_reportTitleFormat) && (parms.reportTitleFormat == 115 || parms.reportTitleFormat == 108))
					setStdTitles(parms.reportTitleFormat == 108);
			}
			if (source instanceof MuiInput && notifee != null)
				notifee.muiAction(this, parms, null);	// Advise at this level.
			return;
		}
		private void setDisable() {
			for (int i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++) {
				// Per-field show toggles are locked while "Show All Stats" is on. A title can be
				// edited only with customized headings, and only for a field that is shown.
				on_reportField[i].setActive(parms.reportAllFields == 0, 0);
				ni_reportFieldOrder[i].setActive(parms.reportField[i] != 0 || parms.reportAllFields != 0, 0);
				txt_reportFieldTitle[i].setActive(parms.reportTitleFormat == 99
					&& (parms.reportField[i] != 0 || parms.reportAllFields != 0), 0);
			}
		}
		private void setStdTitles(boolean longtitle) {
			for (int i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++) {
				parms.reportFieldTitle[i] = (!longtitle ? AnalyzeBlobJpxip8blob2.enumShortName(i)
					: AnalyzeBlobJpxip8blob2.enumLongName(i));
				txt_reportFieldTitle[i].setVar(new RefStringVar(parms.reportFieldTitle[i]));
			}
		}
	}
	/** Configure constraint. */
	class ConstraintParmsPanel
		   extends MuiPanel implements MuiInputee {
		// Inheritance.
		private MuiInputee notifee;
		// Object.
		private AnalyzeBlobParms parms;
		// System user input.
		private MuiNumInput[] ni_consValue1 = new MuiNumInput[AnalyzeBlobJpxip8blob2.NVALUE];
		private MuiNumInput[] ni_consValue2 = new MuiNumInput[AnalyzeBlobJpxip8blob2.NVALUE];
		private MuiListInput[] lst_consCond1 = new MuiListInput[AnalyzeBlobJpxip8blob2.NVALUE];
		private MuiTextInput txt_constraintexp;
		// . Build.
		public ConstraintParmsPanel(MuiInputee notifee, AnalyzeBlobParms parms, String xltflags) {
			MoiFrases frases = new MoiFrases(getClass());
			// Params.
			this.notifee = notifee;
			this.parms = parms;			// Direct access.
			// Inputs.
			AnalyzeBlobJpxip8blob2 blob = new AnalyzeBlobJpxip8blob2();
			int i = 0;
			for (i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++) {
				// Only fields whose value is an int or a double get constraint inputs; the entries
				// for string fields stay null and are skipped below.
				RefObj type = blob.enumValue(i);
				if (type instanceof RefInt || type instanceof RefDbl) {
					ni_consValue1[i] = new MuiNumInput(this, frases, null,
						AnalyzeBlobJpxip8blob2.enumShortName(i) + " Constraint 1 Value", new RefDblVar(
						parms.constraintValue1[i]), null, new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0),
						MuiStyle.intWidth, 4259840);
					ni_consValue2[i] = new MuiNumInput(this, frases, null,
						AnalyzeBlobJpxip8blob2.enumShortName(i) + " Constraint 2 Value", new RefDblVar(
						parms.constraintValue2[i]), null, new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0),
						MuiStyle.intWidth, 4259840);
					lst_consCond1[i] = new MuiListInput(this, new RefIntVar(
						parms.constraintCondition[i]), frases, AnalyzeBlobJpxip8blob2.enumShortName(i),
						AnalyzeBlobJpxip8blob2.enumShortName(i) + " Constraint 1 Condition", MuiStyle.intWidth, true, 0);
					// The codes added here are the ones constraints() tests; code 0 places no
					// condition.
					lst_consCond1[i].addItem(frases, "n/a", 0);
					lst_consCond1[i].addItem(frases, "Equal", 61);
					lst_consCond1[i].addItem(frases, "Not Equal", 28);
					lst_consCond1[i].addItem(frases, "Less", 60);
					lst_consCond1[i].addItem(frases, "Less or Equal", 1);
					lst_consCond1[i].addItem(frases, "Greater", 62);
					lst_consCond1[i].addItem(frases, "Greater or Equal", 3);
					lst_consCond1[i].addItem(frases, "Within", 119);
					lst_consCond1[i].addItem(frases, "Not Within", 86);
				}
			}
			// The expert expression must evaluate to 1 for a blob to pass, as constraintExp
			// checks.
			txt_constraintexp = new MuiTextInput(this, frases, "Constraints f(...)",
				new RefStringVar(
				parms.constraintexp), MuiStyle.strWidth, true, 8);
			// Set up defaults and info.
			getMuiInput();
			setDisable();
			// . Simple
			MuiPanel ppsimp = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(ppsimp, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Constraint Condition"));
			AwtX.gridBagAdd(ppsimp, 1, -1, 1, 1, GridBagConstraints.CENTER, new MuiLabel(frases, "Constraint Value"));
			AwtX.gridBagAdd(ppsimp, 2, -1, 1, 1, GridBagConstraints.CENTER, new MuiLabel(frases, "Constraint Value"));
			for (i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++) {
				if (ni_consValue1[i] != null) {
					AwtX.gridBagAdd(ppsimp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_consCond1[i]);
					AwtX.gridBagAdd(ppsimp, 1, -1, 1, 1, GridBagConstraints.WEST, ni_consValue1[i]);
					AwtX.gridBagAdd(ppsimp, 2, -1, 1, 1, GridBagConstraints.WEST, ni_consValue2[i]);
				}
			}
			// . Expert
			MuiPanel ppexp = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(ppexp, 1, -1, 1, 1, GridBagConstraints.CENTER, txt_constraintexp);
			// Compose.
			MuiCard ppn = new MuiCard();
			ppn.addCard(frases, "Simple", new MuiScrollPanel(ppsimp));
			ppn.addCard(frases, "Expert", ppexp);
			swingSetLayout(new BorderLayout());
			swingAdd("Center", ppn);
		}
		private void setDisable() {
			for (int i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++) {
				if (ni_consValue1[i] != null) {
					ni_consValue1[i].setActive(parms.constraintCondition[i] != 0, 0);
					// The second value is used only by "Within" and "Not Within", so it is enabled
					// only for those two codes.
					ni_consValue2[i].setActive(parms.constraintCondition[i] == 119 || parms.constraintCondition[i] == 86, 0);
				}
			}
		}
		private void getMuiInput() {
			for (int i = 0; i < AnalyzeBlobJpxip8blob2.NVALUE; i++) {
				// Null entries belong to string fields and are skipped, leaving their parameter
				// values unchanged.
				if (ni_consValue1[i] != null)
					parms.constraintValue1[i] = ((RefDbl) ni_consValue1[i].getTheVar()).get();
				if (ni_consValue2[i] != null)
					parms.constraintValue2[i] = ((RefDbl) ni_consValue2[i].getTheVar()).get();
				if (lst_consCond1[i] != null)
					parms.constraintCondition[i] = lst_consCond1[i].getTheVar().get();
			}
			parms.constraintexp = ((RefString) txt_constraintexp.getTheVar()).get();
		}
		public void muiAction(Object source, Object o, Object oo) {
			if (source instanceof MuiInput)
				getMuiInput();
			setDisable();
			// As with the user-defined panel, the frame does not start a run for this source, so
			// new constraints apply at the next run.
			if (source instanceof MuiInput && notifee != null)
				notifee.muiAction(this, parms, null);	// Advise at this level.
			return;
		}
	}
	/** Dialog for saving or copying blob stats.
	 */
	class SaveDialog
		   extends MuiDialog
		   implements MuiInputee {
		/**
		 * Options for the exported table: whether titles are written, and whether there is one
		 * blob per row or one per column.
		 */
		MuiOnInput on_titles;
		MuiOnInput on_selectfields;
		MuiDoxInput dox_orient;
		MuiFileInput fi_filename;
		//	button inputs
		MuiStdBtn btn_std;
		MuiNumInput ni_bbcell;
		// struct
		int mode;
		AnalyzeBlobFrame owner;
		AnalyzeBlobParms parms;
		// . Build
		public SaveDialog(AnalyzeBlobFrame owner, ImageObj imageobj, AnalyzeBlobParms parms, String label, int mode) {
			// The dialog title adds the chosen menu label to the image name and "Blob Analysis".
			super(owner, owner, imageobj.getName() + eTcs() + "Blob Analysis" + eTcs() + label, false, 100);
			MoiFrases frases = new MoiFrases(getClass());
			setNameTitleTcs(imageobj.getName(), frases, "Blob Analysis" + eTcs() + label);
			// Copy request data.
			this.parms = parms;
			this.owner = owner;
			this.mode = mode;
			// input gui
			ni_bbcell = new MuiNumInput(this, frases, "Black Board Cell", null, new RefIntVar(BlackBoard.getCellId(0, 0, 0, 0)), new BlackBoardMoiConstraint(false), new BlackBoardMoiStr(), null, MuiStyle.intWidth, 20971520);
			on_titles = new MuiOnInput(this, new RefIntVar(parms.reportTitles), -1, 1, frases, "Save w. Titles", true, true, 0);
			fi_filename = new MuiFileInput(this, this, new RefStringVar(""), frases, "File Name", null, frases, "Blob Save", true, MuiStyle.strWidth,
				0, 1, 0, ".txt,.dat,.asc", MuiSystem.theDefaultDirectory);
			dox_orient = new MuiDoxInput(this, new RefIntVar(parms.reportOrient), -1, true, 0);
			dox_orient.addItem(frases, "Blob per Row", 114, true);
			dox_orient.addItem(frases, "Blob per Column", 99, true);
			// actions
			if (!MuiStyle.allowFileBrowselessEntry() && mode == 102)
				btn_std = new MuiStdBtn(this, 10);
			else
				btn_std = new MuiStdBtn(this, 11);
			// compose
			dox_orient.setLayout(new GridLayout(1, 0));
			MuiBoxN pan_center = new MuiBoxN(frases, "", new GridBagLayout());
			AwtX.gridBagAdd(pan_center, 0, -1, 1, 1, GridBagConstraints.WEST, on_titles);
			AwtX.gridBagAdd(pan_center, 0, -1, 1, 2, GridBagConstraints.WEST, dox_orient);
			swingSetLayout(new BorderLayout());	
			swingAdd("North", pan_center);
			// Mode 102 shows the file name field only when browse-less entry is allowed; otherwise
			// runfile asks for a name.
			if (mode == 102) {
				if (MuiStyle.allowFileBrowselessEntry())
					swingAdd("South", new MuiBox1("", new MuiBorderPanel(fi_filename, null, null, null, btn_std)));
				else
					swingAdd("South", new MuiBox1("", new MuiBorderPanel(null, null, null, null, btn_std)));
			} else if (mode == 98)
				swingAdd("South", new MuiBox1("", new MuiBorderPanel(new MuiFlowPanel(ni_bbcell), null, null, null, btn_std)));
			else if (mode == 99)
				swingAdd("South", new MuiBox1("", btn_std));
			getMuiInput();
			setDisable();
			pack();
			setDefaultLocation();
			setVisible(true);
		}
		// . Monadic
		/** Destruct me. */
		public void dispose() {
			// Closing stores these parameters, which are the frame's own blobparms object, as the
			// keeper.
			AnalyzeBlobParms.setKeeper(parms);
			super.dispose();
		}
		// . Set
		private void setDisable() {
		}
		private void getMuiInput() {
			parms.reportTitles = on_titles.getTheVar().get();
			parms.reportOrient = dox_orient.getTheVar().get();
		}
		// . GUI
		public void muiAction(Object source, Object o, Object oo) {
			// Just update values.
			if (source instanceof MuiInput)
				getMuiInput();
			// Standard buttons.
			if (source.equals(btn_std) && o instanceof Integer) {	
				// Button 1 exports and stays open, button 8 exports and closes, and button 2 just
				// closes; the demo, lite and limited modes skip exporting.
				switch (((Integer) o).intValue()) {
				case 1:
					if (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1) || XxapIpr.isLtdMode(true, 1)) {
						break;
					}
					runxx();
					break;
				case 2:
					dispose();
					break;
				case 8:
					if (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1) || XxapIpr.isLtdMode(true, 1)) {
						break;
					}
					runxx();
					dispose();
					break;
				default:
					break;
				}
			}
		}
		private void runxx() {
			MuiWaitCursor waitcursor = null;
			try {
				// Apply before process.
				btn_std.setActive(false, 0);

				// The mode fixed at construction picks one of the three outputs; any other mode
				// does nothing.
				if (mode == 102)		
					runfile();
				else if (mode == 98)
					runbb();
				else if (mode == 99)
					runclip();
			} finally {
				// Apply after process.
				btn_std.setActive(true, 0);

				if (waitcursor != null)
					waitcursor.dispose();
			}
		}
		/**
		 * The ordering and list are read without locking, so a run finishing meanwhile does not
		 * change this export.
		 */
		private void runfile() {
			// Get copies from object and avoid locks.
			int[] v = owner.reportFieldOrdering;
			Vector blist = owner.bloblist;
			String filename = fi_filename.getTheVar().get();
			// An empty name triggers a file chooser; if that returns empty as well, an error is
			// posted and nothing is written.
			if (filename.length() == 0)
				filename = MuiFileDialog.askFileName(getFrame(), fi_filename.getBrowseTitle(), MuiSystem.theDefaultDirectory,
					1, ".txt,.dat,.asc");
			if (filename.length() == 0) {
				ErrLog.postNoFileName(this);
				return;
			}
			// Create the file.
			FileOutputStream f = null;
			try {
				try {
					String crlf = System.getProperties().getProperty("line.separator");
					if (crlf == null)
						crlf = "\n";
					// Cells are separated by tabs, with a tab after every cell, and strings are
					// quoted. Orientation 114 writes one line per blob with an optional title line
					// first; any other orientation writes one line per statistic, optionally
					// starting with its title.
					f = new FileOutputStream(filename);
					// Go.
					if (parms.reportOrient == 114) {
						// Headings.
						if (parms.reportTitles != 0) {
							// Names of stats.
							for (int i = 0; i < v.length; i++) {
								f.write('\"');
								f.write(parms.reportFieldTitle[v[i]].getBytes());
								f.write('\"');
								f.write('\t');
							}
							f.write(crlf.getBytes());
						}
						// Stats, row per blob.
						for (int blob = 0; blob < blist.size(); blob++) {
							AnalyzeBlobJpxip8blob2 oneblob = (AnalyzeBlobJpxip8blob2) blist.elementAt(blob);
							// Values of a type other than string, int or double write no text, but
							// still get their tab, so the columns stay aligned.
							for (int i = 0; i < v.length; i++) {
								RefObj value = oneblob.enumValue(v[i]);
								if (value instanceof RefString) {
									f.write(("\"" + ((RefString) value).get() + "\"").getBytes());
								} else if (value instanceof RefInt) {
									f.write(Integer.toString(((RefInt) value).get()).getBytes());
								} else if (value instanceof RefDbl) {
									f.write(Double.toString(((RefDbl) value).get()).getBytes());
								}
								f.write('\t');
							}
							f.write(crlf.getBytes());
						}
					} else {
						// Row per stat, blobs along.
						for (int i = 0; i < v.length; i++) {
							// Name of stat.
							if (parms.reportTitles != 0) {
								f.write('\"');
								f.write(parms.reportFieldTitle[v[i]].getBytes());
								f.write('\"');
								f.write('\t');
							}
							// Stats, blob along.
							for (int blob = 0; blob < blist.size(); blob++) {
								AnalyzeBlobJpxip8blob2 oneblob = (AnalyzeBlobJpxip8blob2) blist.elementAt(blob);
								RefObj value = oneblob.enumValue(v[i]);
								if (value instanceof RefString)
									f.write(("\"" + ((RefString) value).get() + "\"").getBytes());
								else if (value instanceof RefInt)
									f.write(Integer.toString(((RefInt) value).get()).getBytes());
								else if (value instanceof RefDbl)
									f.write(Double.toString(((RefDbl) value).get()).getBytes());
								f.write('\t');
							}
							f.write(crlf.getBytes());
						}
					}
				} catch (ArrayIndexOutOfBoundsException x) {
					// Just quit
				} catch (FileNotFoundException x) {
					ErrLog.postFileCreate(this, x, filename);
				} catch (IOException x) {
					ErrLog.postFile(this, x, filename);
				}
			} finally {
				try {
					if (f != null)
						f.close();
				} catch (IOException x) {
					// Just quit
				}
			}
		}
		/**
		 * Builds the same table layout as runfile but always ends lines with "\n", and puts it on
		 * the system clipboard as one string.
		 */
		private void runclip() {
			// Get copies from object and avoid locks.
			int[] v = owner.reportFieldOrdering;
			Vector blist = owner.bloblist;
			String str = "";
			String end = "\n";
			try {
				if (parms.reportOrient == 114) {
					// Headings.
					if (parms.reportTitles != 0) {
						// Field stat names.
						for (int i = 0; i < v.length; i++) {
							str += "\"" + parms.reportFieldTitle[v[i]] + "\"" + '\t';
						}
						str += end;
					}
					// Stats, row per blob.
					for (int blob = 0; blob < blist.size(); blob++) {
						AnalyzeBlobJpxip8blob2 oneblob = (AnalyzeBlobJpxip8blob2) blist.elementAt(blob);
						String col = "";
						for (int i = 0; i < v.length; i++) {
							RefObj value = oneblob.enumValue(v[i]);
							if (value instanceof RefString) {
								col += "\"" + ((RefString) value).get() + "\"";
							} else if (value instanceof RefInt) {
								col += Integer.toString(((RefInt) value).get());
							} else if (value instanceof RefDbl) {
								col += Double.toString(((RefDbl) value).get());
							}
							col += '\t';
						}
						str += col + end;
					}
				} else {
					// Row per stat, blobs along.
					for (int i = 0; i < v.length; i++) {
						// Name of stat.
						String row = "";
						if (parms.reportTitles != 0) {
							row += "\"" + parms.reportFieldTitle[v[i]] + "\"" + '\t';
						}
						// Stats, blob along.
						for (int blob = 0; blob < blist.size(); blob++) {
							AnalyzeBlobJpxip8blob2 oneblob = (AnalyzeBlobJpxip8blob2) blist.elementAt(blob);
							RefObj value = oneblob.enumValue(v[i]);
							if (value instanceof RefString)
								row += "\"" + ((RefString) value).get() + "\"";
							else if (value instanceof RefInt)
								row += Integer.toString(((RefInt) value).get());
							else if (value instanceof RefDbl)
								row += Double.toString(((RefDbl) value).get());
							row += '\t';
						}
						str += row + end;
					}
				}
			} catch (ArrayIndexOutOfBoundsException x) {
				// Just quit
			}
			// The selection acts as both the contents and the ownership callback.
			StringSelection ss = new StringSelection(str);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
		}
		private void runbb() {
			// Get copies from object and avoid locks.
			int[] v = owner.reportFieldOrdering;
			Vector blist = owner.bloblist;
			try {
				BlackBoard blkbd = (BlackBoard) (XXAP.theBlackBoard);
				if (blkbd == null) {
					ErrLog.postNoBlackBoard(this);
					return;
				}
				// The chosen cell's four indexes give the table's top-left position; the third
				// index moves across stats or blobs, and the fourth down.
				int[] kk = BlackBoard.getCellIndices(((RefInt) ni_bbcell.getTheVar()).get());	// Upper left cell.
				// Go.
				int dx, cx;
				// With orientation 114, titles fill the third index along the starting row, and
				// each blob then takes the next value of the fourth index.
				if (parms.reportOrient == 114) {
					// Headings.
					if (parms.reportTitles != 0) {
						dx = 0;
						// Names of stats.
						for (int i = 0; i < v.length; i++) {
							String unexpanded = parms.reportFieldTitle[v[i]];
							blkbd.setCell(BlackBoard.getCellId(kk[0], kk[1], kk[2] + dx, kk[3]),
								owner, "", new RefStringVar(unexpanded), unexpanded);
							dx++;
						} 
						// After a title line, blob rows start one step further on the fourth
						// index.
						kk[3]++;
					}
					// Stats, row per blob.
					cx = 0;
					for (int blob = 0; blob < blist.size(); blob++) {
						AnalyzeBlobJpxip8blob2 oneblob = (AnalyzeBlobJpxip8blob2) blist.elementAt(blob);
						dx = 0;
						for (int i = 0; i < v.length; i++) {
							RefObj value = oneblob.enumValue(v[i]);
							if (value instanceof RefString)
								blkbd.setCell(BlackBoard.getCellId(kk[0], kk[1], kk[2] + dx, kk[3] + cx),
									owner, "", value, ((RefString) value).get());
							else if (value instanceof RefInt)
								blkbd.setCell(BlackBoard.getCellId(kk[0], kk[1], kk[2] + dx, kk[3] + cx),
									owner, "", value, Integer.toString(((RefInt) value).get()));
							else if (value instanceof RefDbl)
								blkbd.setCell(BlackBoard.getCellId(kk[0], kk[1], kk[2] + dx, kk[3] + cx),
									owner, "", value, Double.toString(((RefDbl) value).get()));
							dx++;
						}
						cx++;
					}
				} else {
					// Column per blob.
					if (parms.reportTitles != 0) {
						cx = 0;
						for (int i = 0; i < v.length; i++) {
							// Name of stat.
							String unexpanded = parms.reportFieldTitle[v[i]];
							blkbd.setCell(BlackBoard.getCellId(kk[0], kk[1], kk[2], kk[3] + cx),
								owner, "", new RefStringVar(unexpanded), unexpanded);
							cx++;
						}
						// Without per-row orientation, titles fill a run down the fourth index,
						// and each blob then takes the next value of the third index.
						kk[2]++;
					}
					// Stats, blob along.
					dx = 0;
					for (int blob = 0; blob < blist.size(); blob++) {
						AnalyzeBlobJpxip8blob2 oneblob = (AnalyzeBlobJpxip8blob2) blist.elementAt(blob);
						cx = 0;
						for (int i = 0; i < v.length; i++) {
							RefObj value = oneblob.enumValue(v[i]);
							if (value instanceof RefString)
								blkbd.setCell(BlackBoard.getCellId(kk[0], kk[1], kk[2] + dx, kk[3] + cx),
									owner, "", value, ((RefString) value).get());
							else if (value instanceof RefInt)
								blkbd.setCell(BlackBoard.getCellId(kk[0], kk[1], kk[2] + dx, kk[3] + cx),
									owner, "", value, Integer.toString(((RefInt) value).get()));
							else if (value instanceof RefDbl)
								blkbd.setCell(BlackBoard.getCellId(kk[0], kk[1], kk[2] + dx, kk[3] + cx),
									owner, "", value, Double.toString(((RefDbl) value).get()));
							cx++;
						}
						dx++;
					}
				}
			} catch (ArrayIndexOutOfBoundsException x) {
				// Just quit
			}
		}
	}
	/** Summary panel for blob stats.
	 * State: none.
	 *
	 */
	class NResultsPanel
		   extends MuiPanel implements MuiInputee {
		/**
		 * One input per statistic for each of the four summary values, in the order mean, standard
		 * deviation, low, high.
		 */
		MuiNumInput[] ni_n = new MuiNumInput[4];
		MuiNumInput[] ni_width = new MuiNumInput[4];
		MuiNumInput[] ni_height = new MuiNumInput[4];
		MuiNumInput[] ni_area = new MuiNumInput[4];
		MuiNumInput[] ni_circum = new MuiNumInput[4];
		MuiNumInput[] ni_mass = new MuiNumInput[4];
		MuiNumInput ni_blobs;
		public NResultsPanel() {
			MoiFrases frases = new MoiFrases(getClass());
			// Output.
			ni_blobs = new MuiNumInput(this, frases, null, "Number of Blobs", new RefIntVar(0), null, new MoiStrLong(10), null,
				MuiStyle.intWidth, false, 3);
			ni_n[0] = new MuiNumInput(this, null, null, "Number of Pixels, Mean", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_n[1] = new MuiNumInput(this, null, null, "Number of Pixels, Std. Dev.", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_n[2] = new MuiNumInput(this, null, null, "Number of Pixels, Low", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_n[3] = new MuiNumInput(this, null, null, "Number of Pixels, High", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_width[0] = new MuiNumInput(this, null, null, "Width, On H, Mean", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_width[1] = new MuiNumInput(this, null, null, "Width, On H, Std.Dev.", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_width[2] = new MuiNumInput(this, null, null, "Width, On H, Low", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_width[3] = new MuiNumInput(this, null, null, "Width, On H, High", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_height[0] = new MuiNumInput(this, null, null, "Height, On V, Mean", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_height[1] = new MuiNumInput(this, null, null, "Height, On V, Std.Dev.", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_height[2] = new MuiNumInput(this, null, null, "Height, On V, Low", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_height[3] = new MuiNumInput(this, null, null, "Height, On V, High", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_area[0] = new MuiNumInput(this, null, null, "Area, HV, Mean", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_area[1] = new MuiNumInput(this, null, null, "Area, HV, Std.Dev.", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_area[2] = new MuiNumInput(this, null, null, "Area, HV, Low", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_area[3] = new MuiNumInput(this, null, null, "Area, HV, High", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_circum[0] = new MuiNumInput(this, null, null, "Circumference, HV, Mean", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_circum[1] = new MuiNumInput(this, null, null, "Circumference, HV, Std.Dev.", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_circum[2] = new MuiNumInput(this, null, null, "Circumference, HV, Low", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_circum[3] = new MuiNumInput(this, null, null, "Circumference, HV, High", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_mass[0] = new MuiNumInput(this, null, null, "Mass, HV, Mean", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_mass[1] = new MuiNumInput(this, null, null, "Mass, HV, Std.Dev.", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_mass[2] = new MuiNumInput(this, null, null, "Mass, HV, Low", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			ni_mass[3] = new MuiNumInput(this, null, null, "Mass, HV, High", new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
				MuiStyle.intWidth, false, 3);
			// Compose.
			swingSetLayout(new GridBagLayout());
			// . headings
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
			AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Mean"));
			AwtX.gridBagAdd(this, 2, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Std. Dev."));
			AwtX.gridBagAdd(this, 3, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Low"));
			AwtX.gridBagAdd(this, 4, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "High"));
			// . by stat
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Number of Pixels"));
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Width, on H"));
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Height, on V"));
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Area, HV"));
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Circumference, HV"));
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Mass, HV"));
			for (int i = 0; i < 4; i++) {
				AwtX.gridBagAdd(this, i + 1, -1, 1, 1, GridBagConstraints.EAST, ni_n[i]);
				AwtX.gridBagAdd(this, i + 1, -1, 1, 1, GridBagConstraints.EAST, ni_width[i]);
				AwtX.gridBagAdd(this, i + 1, -1, 1, 1, GridBagConstraints.EAST, ni_height[i]);
				AwtX.gridBagAdd(this, i + 1, -1, 1, 1, GridBagConstraints.EAST, ni_area[i]);
				AwtX.gridBagAdd(this, i + 1, -1, 1, 1, GridBagConstraints.EAST, ni_circum[i]);
				AwtX.gridBagAdd(this, i + 1, -1, 1, 1, GridBagConstraints.EAST, ni_mass[i]);
			}
			// . special last
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
			AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases, "Number of Blobs"));
			AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_blobs);
		}
		/** Notification */
		public void muiAction(Object source, Object o, Object oo) {
			;
		}
		/** Set all new blobs at once, as a compound list */
		public synchronized void setNewBlobs(Vector blobs) {
			// One array per statistic is collected over all blobs. Mass is the first histogram
			// moment times the pixel count, so it is 0 for blobs from the basic path.
			double[] nn = new double[blobs.size()];
			double[] w = new double[blobs.size()];
			double[] h = new double[blobs.size()];
			double[] ar = new double[blobs.size()];
			double[] ci = new double[blobs.size()];
			double[] ma = new double[blobs.size()];
			for (int i = 0; i < blobs.size(); i++) {
				Jpxip8blob2 blob = (Jpxip8blob2) blobs.elementAt(i);
				nn[i] = blob.histstat.nnn;
				w[i] = blob.shapestat.haxiswidth;
				h[i] = blob.shapestat.vaxisheight;
				ar[i] = blob.shapestat.area;
				ci[i] = blob.shapestat.circumference;
				ma[i] = blob.histstat.mom1 * blob.histstat.nnn;
			}
			// Each array becomes mean, standard deviation, low and high, and these go into the
			// four columns.
			double[] stats1 = stats(nn);
			double[] stats2 = stats(w);
			double[] stats3 = stats(h);
			double[] stats4 = stats(ar);
			double[] stats5 = stats(ci);
			double[] stats6 = stats(ma);
			for (int i = 0; i < 4; i++) {
				ni_n[i].setVar(new RefDblVar(stats1[i]));
				ni_width[i].setVar(new RefDblVar(stats2[i]));
				ni_height[i].setVar(new RefDblVar(stats3[i]));
				ni_area[i].setVar(new RefDblVar(stats4[i]));
				ni_circum[i].setVar(new RefDblVar(stats5[i]));
				ni_mass[i].setVar(new RefDblVar(stats6[i]));
			}
			ni_blobs.setVar(new RefIntVar(blobs.size()));
		}
		/** Mean, std. dev., low and high. */
		private double[] stats(double[] x)	 {
			// For {2, 4}: the mean is 3, the mean of squares is 10, the variance is 10 - 9 = 1,
			// the standard deviation is 1, the low is 2 and the high is 4. An empty array gives
			// all zeros.
			double sum = 0;
			double ssum = 0;
			double low = 0;
			double high = 0;
			if (x.length > 0)
				low = high = x[0];
			for (int i = 0; i < x.length; i++) {
				double xx = x[i];
				if (xx < low)
					low = xx;
				if (xx > high)
					high = xx;
				sum += xx;
				ssum += xx * xx;
			}
			double[] stats = new double[4];
			if (x.length > 0) {
				stats[0] = sum / x.length;
				// This is the population variance; a slightly negative result from rounding leaves
				// the standard deviation at 0.
				double vv = ssum / x.length - stats[0] * stats[0];
				if (vv >= 0)
					stats[1] = Math.sqrt(vv);
			}
			stats[2] = low;
			stats[3] = high;
			return stats;
		}
		// disk
		private void writeChars(FileOutputStream f, String s) throws IOException {
				f.write(s.getBytes());
		}
		/**
		 * Writes one quoted label and then the input values, each preceded by a tab, followed by
		 * the line separator.
		 */
		private void write(FileOutputStream f, String desc, MuiNumInput[] a, String crlf) throws IOException {
			f.write('\"');
			writeChars(f, desc);
			f.write('\"');
			for (int i = 0; i < a.length; i++) {
				double value = ((RefDbl) a[i].getTheVar()).get();
				writeChars(f, "\t");
				writeChars(f, Double.toString(value));
			}
			writeChars(f, crlf);
		}
		/**
		 * The column heading line starts with a tab so that the headings sit above the value
		 * columns.
		 */
		public void saveBlobs(FileOutputStream f) throws IOException {
			String crlf = System.getProperties().getProperty("line.separator");
			if (crlf == null)
				crlf = "\n";
			writeChars(f, "\t");
			writeChars(f, "Mean\t");
			writeChars(f, "Std. Dev.\t");
			writeChars(f, "Low\t");
			writeChars(f, "High");
			writeChars(f, crlf);
			write(f, "Number of Pixels", ni_n, crlf);
			write(f, "Width, on H", ni_width, crlf);
			write(f, "Height, on V", ni_height, crlf);
			write(f, "Area, HV", ni_area, crlf);
			write(f, "Circumference, HV", ni_circum, crlf);
			write(f, "Mass, HV", ni_mass, crlf);
		}
	}
	/** Panel for the results of one blob.
	 * State: none.
	 *
	 */
	class ResultsPanel
		   extends MuiPanel implements MuiInputee {
		/**
		 * The inputs are indexed by field number; coordToValue reads their formatters by the same
		 * index.
		 */
		MuiInput[] in_blob = new MuiInput[AnalyzeBlobJpxip8blob2.NPREDEFINED + AnalyzeBlobJpxip8blob2.NUSERDEFINED];
		// . Build
		public ResultsPanel(AnalyzeBlobJpxip8blob2 blob, String xltflags) {
			MoiFrases frases = new MoiFrases(getClass());
			// . Panel
			for (int i = 0; i < in_blob.length; i++) {
				// Each field's value type picks its input: a text input for strings, whole-number
				// format for ints, and two-decimal format for the rest.
				RefObj type = blob.enumValue(i);
				if (type instanceof RefStringVar)
					in_blob[i] = new MuiTextInput(this, frases,
						AnalyzeBlobJpxip8blob2.enumLongName(i), (RefString) type, MuiStyle.intWidth, false, 3);
				else if (type instanceof RefIntVar)
					in_blob[i] = new MuiNumInput(this, frases,
						AnalyzeBlobJpxip8blob2.enumLongName(i), type, new MoiStrLong(10), MuiStyle.intWidth, 3);
				else
					in_blob[i] = new MuiNumInput(this, frases,
						AnalyzeBlobJpxip8blob2.enumLongName(i), type, new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
			}
			// . Compose
			swingSetLayout(new GridBagLayout());
			// 1 or 2 columns.
			int xx = 0;
			// Only an xltflags value containing "TwoCol" moves the second half of the fields into
			// column 1; the frame passes "" and gets a single column.
			if (xltflags.indexOf("TwoCol") >= 0)
				xx = 1;	// Second blob column
			for (int i = 0; i < in_blob.length; i++) {
				if (in_blob[i] instanceof MuiInput) {
					AwtX.gridBagAdd(this, (i >= in_blob.length / 2 ? xx : 0), -1, 1, 1, GridBagConstraints.EAST, (Component) in_blob[i]);
				}
			}
		}
		/** Notification */
		public void muiAction(Object source, Object o, Object oo) {
			;
		}
		/** Show a new blob */
		public synchronized void setNewBlob(AnalyzeBlobJpxip8blob2 blob) {
			// Each input is bound to the blob's own value reference, so showing a blob replaces
			// the variables and does not copy the values.
			for (int i = 0; i < in_blob.length; i++) {
				RefObj value = blob.enumValue(i);
				in_blob[i].setVar(value);
			}
		}
	}
}
