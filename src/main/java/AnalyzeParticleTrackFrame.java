/*
 * Runs particle tracking over a sequence of images inside an area of interest, and shows, paints
 * and exports the tracks it finds. The frame's muiAction routes menu, button and control events.
 * Analysis requests go through doRun, which starts a worker thread. That thread's run1 thresholds
 * each image, lists blobs, links them over time with one of three native linking calls, and
 * publishes a new Tracks object under the frame's lock. The painter, the two tables, ResultsPanel
 * and SaveDialog all read that published object through theTracks, so a run replaces it rather
 * than editing it. AnalysisPanel and ReportParmsPanel edit the same AnalyzeParticleTrackParms
 * object the frame holds and notify the frame, which then reruns in live mode or resizes its
 * tables.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The frame is the data source for its two MuiTables and the painter and watcher registered on the
 * image. Its fields hold the controls, the open dialogs and the three parameter objects, which are
 * written back to the image context and keepers on every input change and again on dispose.
 */
class AnalyzeParticleTrackFrame extends MuiFrame implements ImagePainter, MuiInputee, Runnable,
		MuiTableData, ImageVatcher
{
	ImageObj imageobj;
	ImageVorker imagevorker;
	MuiNumInput ni_track1;
	MuiNumInput ni_tracks2;
	MuiNumInput ni_ticklen;
	/**
	 * AOI sequence used by the next run; replaced when the AOI pick dialog returns a new one.
	 */
	ImageAOISeq ipaois;
	AOIDescriptionBox box_aoi;
	ImageAOIPickDialog dlg_aoi;

	/**
	 * Each dialog field is null while its dialog is closed; it is created on first use and cleared
	 * by the dialog-closed path in muiAction.
	 */
	MuiDialog dlg_segment;
	MuiDialog dlg_analysis;
	MuiDialog dlg_report;

	ResultsPanel pan_resultsOne;
	MuiTable tab_resultsAll;
	MuiTable tab_resultsOne;

	PickColor pck_atrbtrack;
	PickColor pck_atrbtracks;

	MuiOnInput on_showtrack;
	MuiOnInput on_showtracks;

	MuiStdBtn btn_std;

	MuiOnInput on_live;
	/**
	 * Shared abort handle. run1 brackets each run with its startProcessing and endProcessing,
	 * button code 2 of btn_std sets it during a non-live run, and dispose ends it.
	 */
	Jpxabort abort = null;
	/**
	 * Worker thread, non-null while run() loops. doRun sets it and run() clears it under the
	 * frame's lock; the handlers test it to refuse a second start. It is volatile so the
	 * unsynchronized test in the btn_std handler sees the latest value.
	 */
	volatile Thread thrd;
	/**
	 * Set by doRun when a request arrives during a run. run() clears it before each pass and loops
	 * again if it was set by the end of the pass.
	 */
	boolean rerun = false;

	/**
	 * One formatter shared by every table cell produced in coordToValue.
	 */
	MoiStrDbl moistrdbl2 = new MoiStrDbl(102, 2, MuiStyle.intWidth);

	Frase mesgErr3;
	Frase mesgAOISmall;
	Frase mesgTitleHCoord;
	Frase mesgTitleVCoord;
	Frase mesgTitleDeltaH;
	Frase mesgTitleDeltaV;
	Frase mesgTitleVectorMagn;
	Frase mesgTitleVectorAngle;
	Frase mesgTimeH;
	Frase mesgTimeV;
	Frase mesgTimeDeltaH;
	Frase mesgTimeDeltaV;
	Frase mesgTimeMagn;
	Frase mesgTimeAngle;
	Frase mesgPosition;
	Frase mesgTrackPos;

	MuiMenuItem mi_anaadd;
	MuiMenuItem mi_clrana;
	MuiMenuItem mi_clr;

	AnalyzeSegmentationParms segparms;
	AnalyzeBlobParms blobparms;
	AnalyzeParticleTrackParms trackparms;

	/**
	 * Export dialogs, one per target. As with the dialogs above, they are null while closed.
	 */
	MuiDialog dlg_savef;
	MuiDialog dlg_saveb;
	MuiDialog dlg_savec;

	/**
	 * Chooses the single-track view. False uses the tab_resultsOne table plus a ResultsPanel that
	 * shows only statistics; true uses a ResultsPanel with per-time fields and no table.
	 */
	boolean showResults1 = false;

	// Found tracks: one Jpxyd[] per track (one entry per time) and the HV map in use when found
	class Tracks implements Cloneable
	{
		/**
		 * One Jpxyd[] per track with nvect entries; NaN entries mark times a partial track does
		 * not cover.
		 */
		Vector coords;
		/**
		 * Parallel to coords: the ImageMapHV in use when the track at the same index was found,
		 * possibly null. showTrack uses it to tell HV-mapped coordinates from coordinates that
		 * were only aspect-scaled.
		 */
		Vector maphv;
		/**
		 * Number of images (times) the tracks span. It is 0 until a run sets it, which also makes
		 * the first run start from an empty set.
		 */
		int nvect;

		public Tracks()
		{
			coords = new Vector();
			maphv = new Vector();
			nvect = 0;
		}

		/**
		 * Copies the two vectors but not the arrays in them. run1 can therefore append tracks to
		 * its copy while painting and the tables keep using the published one; the track arrays
		 * themselves are shared.
		 */
		public Object clone()
		{
			try {
				Tracks tr2 = (Tracks)super.clone();
				tr2.coords = (Vector)coords.clone();
				tr2.maphv = (Vector)maphv.clone();
				return tr2;
			} catch (CloneNotSupportedException e) {
				throw new InternalError();
			}
		}
	}

	/**
	 * Published result, replaced whole by run1 and clearTracks. Readers take the reference once
	 * into a local and work on that copy of the reference.
	 */
	Tracks theTracks = new Tracks();

	/**
	 * Null parameter objects are replaced by the stored keeper copies. The window opens at once
	 * and registers as painter and watcher, and in live mode it starts a first analysis before the
	 * constructor returns.
	 */
	public AnalyzeParticleTrackFrame(
		MuiFrame fdad,
		ImageObj imageobj,
		ImageVorker imv,
		AnalyzeSegmentationParms segparms,
		AnalyzeBlobParms blobparms,
		AnalyzeParticleTrackParms trparms0)
	{
		super(fdad, imageobj.getName() + eTcs() + "Particle Tracking");

		MoiFrases mfras = new MoiFrases(getClass());
		setNameTitleTcs(imageobj.getName(), mfras, "Particle Tracking");

		this.imageobj = imageobj;
		this.imagevorker = imv;
		if (blobparms != null) this.blobparms = blobparms;
		else this.blobparms = AnalyzeBlobParms.getKeeperCopy();
		if (trparms0 != null) this.trackparms = trparms0;
		else this.trackparms = AnalyzeParticleTrackParms.getKeeperCopy();
		if (segparms != null) this.segparms = segparms;
		else this.segparms = AnalyzeSegmentationParms.getKeeperCopy();
		// The AOI sequence starts as the viewer's default; the AOI pick dialog can replace it
		// later through muiAction1.
		this.ipaois = imv.getDefaultAOISeq();

		mesgErr3 = mfras.ferror("Particle tracking requires a sequence length of {0} or more images");
		mesgAOISmall = mfras.ferror("Selected AOI is too small.");
		mesgTitleHCoord = mfras.fxyz("H Coord.");
		mesgTitleVCoord = mfras.fxyz("V Coord.");
		mesgTitleDeltaH = mfras.fxyz("Delta H");
		mesgTitleDeltaV = mfras.fxyz("Delta V");
		mesgTitleVectorMagn = mfras.fxyz("Vector Magn.");
		mesgTitleVectorAngle = mfras.fxyz("Vector Angle");
		mesgTimeH = mfras.fxyz("Time {0}, H");
		mesgTimeV = mfras.fxyz("Time {0}, V");
		mesgTimeDeltaH = mfras.fxyz("Time {0}, Delta H");
		mesgTimeDeltaV = mfras.fxyz("Time {0}, Delta V");
		mesgTimeMagn = mfras.fxyz("Time {0}, Magn.");
		mesgTimeAngle = mfras.fxyz("Time {0}, Angle");
		mesgPosition = mfras.fxyz("Time Index");
		mesgTrackPos = mfras.fxyz("Track / Index");
		box_aoi = new AOIDescriptionBox(ipaois, "");
		abort = XxapIpr.aJpxabortNotPopon(this);

		// With showResults1 false, the table lists the report fields per time for the selected
		// track, and the panel beside it carries only the four vector statistics.
		if (showResults1) {
			pan_resultsOne = new ResultsPanel(3, false);
		}
		else {
			tab_resultsOne = new MuiTable(this, 
				"Particles",
				this,
				reportN(trackparms),
				3,
				MuiStyle.tableFont());
			pan_resultsOne = new ResultsPanel(0, true);
		}
		// The initial width allows three times of reportN fields each. clearTracks and run1 resize
		// the table once the real number of times is known.
		tab_resultsAll = new MuiTable(this,
			this,
			3*reportN(trackparms),
			0,
			MuiStyle.tableFont());

		// These toggles and inputs are seeded from trackparms; getMuiInput copies their values
		// back on every change.
		on_live = new MuiOnInput(this, new RefIntVar(trackparms.livemode), -1, 1, mfras, "Live", true, true, 0);
		on_showtrack = new MuiOnInput(this, new RefIntVar(trackparms.showtrack), -1, 1, mfras, "Show Track", true, true, 56);
		on_showtracks = new MuiOnInput(this, new RefIntVar(trackparms.showtracks), -1, 1, mfras, "Show Tracks", true, true, 56);
		ni_ticklen = new MuiNumInput(this, mfras, "Track Tick Size", null, new RefIntVar(trackparms.ticklen),
			new MoiConstraintLong(0, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
		// Starts with the range 0..0. run1 widens it to 0..count-1 after each analysis, and
		// clearTracks narrows it again.
		ni_track1 = new MuiNumInput(this, mfras, "Particle Track Shown", "Particle Track #", new RefIntVar(0),
			new MoiConstraintLong(0,0), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
		// Read-only display of how many tracks the last run produced.
		ni_tracks2 = new MuiNumInput(this, mfras, "Particle Tracks Found", null, new RefIntVar(0),
			null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		pck_atrbtrack = new PickColor(this, mfras, "Track Color", null, trackparms.atrbtrack, true, 0);
		pck_atrbtracks = new PickColor(this, mfras, "Tracks Color", null, trackparms.atrbtracks, true, 0);
		btn_std = new MuiStdBtn(this, 5);

		MuiMenuBar menubar = new MuiMenuBar();
		setMuiMenuBar(menubar);
		MuiMenu menu_file = new MuiMenu(this, this, mfras, "File");
		menubar.add(menu_file);
		menu_file.add(new MuiMenuItem(mfras, "Save Track Coordinates"));
		menu_file.add(new MuiMenuItem(mfras, "Copy Track Coordinates to Black Board"));
		menu_file.add(new MuiMenuItem(mfras, "Copy Track Coordinates to Clipboard"));
		menu_file.addSeparator();
		menu_file.add(new MuiMenuItem(mfras, "Close"));

		MuiMenu menu_setup = new MuiMenu(this, this, mfras, "Setup");
		menubar.add(menu_setup);
		menu_setup.add(new MuiMenuItem(mfras, "Segmentation"));
		menu_setup.add(new MuiMenuItem(mfras, "Analysis"));

		MuiMenu menu_analyze = new MuiMenu(this, this, mfras, "Analyze");
		menubar.add(menu_analyze);
		menu_analyze.add(mi_anaadd = new MuiMenuItem(mfras, "Analyze and Add"));
		menu_analyze.add(mi_clrana = new MuiMenuItem(mfras, "Clear and Analyze"));
		menu_analyze.add(mi_clr = new MuiMenuItem(mfras, "Clear Analysis"));

		MuiMenu menu_customize = new MuiMenu(this, this, mfras, "Customize");
		menubar.add(menu_customize);
		menu_customize.add(new MuiMenuItem(mfras, "Report"));

		MuiMenu menu_show = new MuiMenu(this, this, mfras, "Show");
		menubar.add(menu_show);
		menu_show.add(new MuiMenuItem(mfras, "Results, List"));
		menu_show.add(new MuiMenuItem(mfras, "Results, One"));

		MuiPanel pan_results1 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_results1, 0, -1, 2, 1, GridBagConstraints.EAST, ni_track1);
		AwtX.gridBagAdd(pan_results1, 0, -1, 2, 1, GridBagConstraints.EAST, ni_tracks2);
		AwtX.gridBagAdd(pan_results1, 0, -1, 2, 1, GridBagConstraints.EAST, pck_atrbtrack);
		AwtX.gridBagAdd(pan_results1, 0, -1, 2, 1, GridBagConstraints.EAST, pck_atrbtracks);
		AwtX.gridBagAdd(pan_results1, 0, -1, 2, 1, GridBagConstraints.EAST, ni_ticklen);
		AwtX.gridBagAdd(pan_results1, 1, -1, 1, 1, GridBagConstraints.WEST, on_showtrack);
		AwtX.gridBagAdd(pan_results1, 0, -1, 1, 1, GridBagConstraints.EAST, on_showtracks);
		AwtX.gridBagAdd(pan_results1, 2, -1, 1, 1, GridBagConstraints.EAST, new Label(" "));
		if (tab_resultsOne != null)
			AwtX.gridBagAdd(pan_results1, 0, -1, 2, 4, GridBagConstraints.EAST, pan_resultsOne);

		// Card layout: the Show menu switches between the cards named "Results, List" and
		// "Results, One".
		swingSetLayout(new CardLayout());
		swingAdd("Results, List",new MuiBox1(mfras, "Results, List",
			tab_resultsAll
			));
		if (tab_resultsOne != null) {
			swingAdd("Results, One",new MuiBox1(mfras, "Results, One",
				new MuiBorderPanel(null,
					pan_results1,
					new MuiScrollPanel(tab_resultsOne),
					null, null
					)));
		}
		else {
			swingAdd("Results, One",new MuiBox1(mfras, "Results, One",
				new MuiBorderPanel(null,
					pan_results1,
					new MuiScrollPanel(pan_resultsOne),
					null, null
					)));
		}

		// Syncs trackparms from the controls and sets the enable states before the window is
		// shown, so the first live run below uses those values.
		getMuiInput();
		setDisable();
		pack();
		setDefaultLocation();
		setVisible(true);
		imagevorker.addPainter(this);
		imageobj.addVatcher(this);
		// Starts an analysis only when live mode is on; otherwise the user starts one from the
		// menu or button.
		doLive(false, trackparms.listmode);
	}
	/**
	 * Saves all three parameter sets to the viewer's image context and to the keepers, so the next
	 * frame opens with them. It then stops any running analysis through abort and closes each open
	 * dialog.
	 */
	public void dispose()
	{
		if (imageobj != null) imageobj.removeVatcher(this);
		imagevorker.removePainter(this);
		// Repaints after removing the painter so the track overlay disappears from the image.
		imagevorker.requestPaint();

		imagevorker.setImageContextParms(blobparms);
		imagevorker.setImageContextParms(segparms);
		imagevorker.setImageContextParms(trackparms);
		AnalyzeBlobParms.setKeeper(blobparms);
		AnalyzeSegmentationParms.setKeeper(segparms);
		AnalyzeParticleTrackParms.setKeeper(trackparms);

		if (abort != null) abort.abortAndDestruct();
		// Each dialog field is read once into a local. The null test and dispose then act on the
		// same object even if the dialog-closed path in muiAction clears the field meanwhile.
		MuiDialog dlg_savef = this.dlg_savef;
		if (dlg_savef != null) dlg_savef.dispose();
		MuiDialog dlg_savec = this.dlg_savec;
		if (dlg_savec != null) dlg_savec.dispose();
		MuiDialog dlg_saveb = this.dlg_saveb;
		if (dlg_saveb != null) dlg_saveb.dispose();

		MuiDialog dlg_segment = this.dlg_segment;
		if (dlg_segment != null) dlg_segment.dispose();
		MuiDialog dlg_analysis = this.dlg_analysis;
		if (dlg_analysis != null) dlg_analysis.dispose();
		MuiDialog dlg_report = this.dlg_report;
		if (dlg_report != null) dlg_report.dispose();
		super.dispose();
	}

	/**
	 * In live mode analysis runs by itself, so btn_std entry 5 and the three Analyze menu items
	 * are disabled. The color pickers are active only while their overlay is shown.
	 */
	private void setDisable()
	{
		pck_atrbtrack.setActive(trackparms.showtrack != 0, 0);
		pck_atrbtracks.setActive(trackparms.showtracks != 0, 0);
		btn_std.setEnabled(5, trackparms.livemode == 0);

		mi_anaadd.setEnabled(trackparms.livemode == 0);
		mi_clrana.setEnabled(trackparms.livemode == 0);
		mi_clr.setEnabled(trackparms.livemode == 0);
	}

	/**
	 * Copies the frame's own controls into trackparms, then pushes all three parameter sets to the
	 * image context and keepers. This way they persist after each edit, not only at dispose.
	 */
	private void getMuiInput()
	{
		trackparms.atrbtrack = pck_atrbtrack.getColor();
		trackparms.atrbtracks = pck_atrbtracks.getColor();
		trackparms.livemode = on_live.getTheVar().get();
		trackparms.showtrack = on_showtrack.getTheVar().get();
		trackparms.showtracks = on_showtracks.getTheVar().get();
		trackparms.ticklen = ((RefInt)ni_ticklen.getTheVar()).get();

		imagevorker.setImageContextParms(blobparms);
		imagevorker.setImageContextParms(segparms);
		imagevorker.setImageContextParms(trackparms);
		AnalyzeBlobParms.setKeeper(blobparms);
		AnalyzeParticleTrackParms.setKeeper(trackparms);
		AnalyzeSegmentationParms.setKeeper(segparms);
	}

	/**
	 * A dialog-closed notice (src a MuiDialog, obj null or a WindowEvent) only drops the matching
	 * reference, so the next menu choice builds a fresh dialog. Other events go to muiAction1
	 * under a wait cursor, which is skipped on script threads. The finally removes the cursor even
	 * when muiAction1 throws.
	 */
	public void muiAction(Object src, Object obj, Object obj2)
	{
		MuiWaitCursor mwc = null;
		synchronized (this) {
			// a dialog being closed: forget it
			if (src instanceof MuiDialog &&
				(obj == null || obj instanceof WindowEvent))
			{
				if (src == dlg_savef) dlg_savef = null;
				if (src == dlg_savec) dlg_savec = null;
				if (src == dlg_saveb) dlg_saveb = null;
				if (src == dlg_segment) dlg_segment = null;
				if (src == dlg_analysis) dlg_analysis = null;
				if (src == dlg_report) dlg_report = null;
				if (src == dlg_aoi) dlg_aoi = null;
				return;
			}
		}
		try {
			if (MuiSystem.currentThreadIsScript() == false)
				mwc = new MuiWaitCursor(this, 100);
			muiAction1(src, obj);
		} finally {
			if (mwc != null) mwc.dispose();
		}
	}

	/**
	 * Handlers are tried in order and the first match returns. Changes from child panels rerun
	 * only in live mode. Table picks and the track number select which track is shown, and overlay
	 * controls only repaint. Menu commands and btn_std codes open dialogs, clear results or start
	 * runs.
	 */
	private void muiAction1(Object src, Object obj)
	{
		// Frame inputs are copied into trackparms first, so every later branch sees current
		// values.
		if (src instanceof MuiInput) {
			getMuiInput();
		}

		// Turning live mode on triggers a run immediately; turning it off only updates the enable
		// states.
		if (src.equals(on_live)) {
			setDisable();
			doLive(false, trackparms.listmode);
			return;
		}

		// A segmentation panel sends its parameters, and the frame keeps its own clone of them
		// before rerunning in live mode.
		if (obj instanceof AnalyzeSegmentationParms){
			segparms = (AnalyzeSegmentationParms)((AnalyzeSegmentationParms)obj).clone();
			doLive(false, trackparms.listmode);
			return;
		}

		if (src instanceof AnalyzeSegmentationPanel) {
			doLive(false, trackparms.listmode);
			return;
		}
		if (src instanceof AnalysisPanel){
			doLive(false, trackparms.listmode);
			return;
		}

		synchronized (this)
		{
			if (src instanceof ReportParmsPanel){
				Tracks ttt = theTracks;
				// The report fields changed, so the list table's column count (times times
				// reportN) and the single-track table are resized. With no run yet (nvect 0),
				// three times are assumed, as in the constructor; for example, nvect 5 with H and
				// V reported gives 10 columns.
				tab_resultsAll.setDimensions((ttt.nvect == 0 ? 3 : ttt.nvect)*reportN(trackparms),ttt.coords.size());
				if (tab_resultsOne != null) tab_resultsOne.setDimensions(reportN(trackparms), ttt.nvect == 0 ? 3 : ttt.nvect);
				return;
			}

			// a row picked in the list of all tracks
			if (src.equals(tab_resultsAll) && obj instanceof int[])
			{
				// The second element of the picked cell is the track index, since the list table's
				// second coordinate runs over tracks (see coordToHeading).
				int track = ((int[])obj)[1];
				ni_track1.setVar(new RefIntVar(track));
				if (pan_resultsOne != null) pan_resultsOne.setNewTrack(theTracks, track);

				if (tab_resultsOne != null) tab_resultsOne.updateCells();
				imagevorker.requestPaint();
				return;
			}


			// Any other input or color change refreshes trackparms and the enable states. A new
			// track number is applied only when it lies within 0..count-1; otherwise nothing is
			// updated.
			if (src instanceof MuiInput || src instanceof PickColor)
			{
					getMuiInput();
					setDisable();
					if (src.equals(ni_track1)) {
						int track = ((RefInt)ni_track1.getTheVar()).get();

						Tracks ttt = theTracks;
						if (track >= 0 && track < ttt.coords.size()) {
							if (pan_resultsOne != null) pan_resultsOne.setNewTrack(ttt, track);

							if (tab_resultsOne != null) tab_resultsOne.updateCells();
							imagevorker.requestPaint();
						}
						return;
					}
			}
		}

		// Overlay settings need no new analysis, only a repaint with the values getMuiInput has
		// already stored.
		if (src.equals(on_showtrack) || src.equals(on_showtracks) ||
			src.equals(pck_atrbtrack) || src.equals(pck_atrbtracks) ||
			src.equals(ni_ticklen))
		{
			setDisable();
			imagevorker.requestPaint();
			return;
		}

		synchronized (this)
		{
			// The new AOI takes effect at the next run, which builds its image window from ipaois.
			if (src instanceof ImageAOIPickDialog && obj instanceof ImageAOISeq) {
				ipaois = (ImageAOISeq)obj;
				box_aoi.setNewAOI(ipaois);
			}
		}

		if (src instanceof MuiMenu || src instanceof MuiMenuItem) {
			if (obj instanceof String)
			{
				String cmd = (String)obj;
				if (cmd.equals("Close"))
					{ dispose(); return; }
				else if (cmd.equals("Segmentation")) {
					// panseg is created under the lock, but showAndTell is called after the lock
					// is released.
					AnalyzeSegmentationPanel panseg = null;
					synchronized (this)
					{
						if (dlg_segment != null) dlg_segment.setVisible(true);
						else
						{
							MoiFrases mfras = new MoiFrases(getClass());
							panseg = new AnalyzeSegmentationPanel(this, segparms, imageobj, imagevorker, "");
							dlg_segment = new MuiDialog(this, this, new Frase(getTitle() + xTcs() + mfras.title("Segmentation")), getScriptTitle() + eTcs() + "Segmentation", false, panseg);
						}
					}
					if (panseg != null) panseg.showAndTell();
					return;
				}
				else {
					synchronized (this)
					{
						if (cmd.equals("Analysis")) {
							if (dlg_analysis != null) dlg_analysis.setVisible(true);
							else
							{
								MoiFrases mfras = new MoiFrases(getClass());
								dlg_analysis = new MuiDialog(this, this, new Frase(getTitle() + xTcs() + mfras.title("Analysis")), getScriptTitle() + eTcs() + "Analysis", false,
									new MuiBorderPanel(new AnalysisPanel(this, trackparms, blobparms), null, box_aoi, null,
										new MuiFlowPanel(on_live, btn_std)));
							}
							return;
						}
						if (cmd.equals("Report")) {
							if (dlg_report != null) dlg_report.setVisible(true);
							else
							{
								MoiFrases mfras = new MoiFrases(getClass());
								dlg_report = new MuiDialog(this, this, new Frase(getTitle() + xTcs() + mfras.title("Report")), getScriptTitle() + eTcs() + "Report", false,
									new ReportParmsPanel(this, trackparms, ""));
							}
							return;
						}
						if (cmd.equals("Clear Analysis")) {
							clearTracks();
							if (trackparms.showtrack != 0 || trackparms.showtracks != 0) {
								imagevorker.requestPaint();
							}
							return;
						}
						// 'a' keeps earlier tracks when the image count is unchanged, while 'c'
						// makes run1 start from an empty set. A start while thrd is set is
						// ignored.
						if (cmd.equals("Analyze and Add")) {
							if (thrd != null) return;
							doRun(false, 'a');
							return;
						}
						if (cmd.equals("Clear and Analyze")) {
							if (thrd != null) return;
							doRun(false, 'c');
							return;
						}
						if (cmd.equals("Results, List") || cmd.equals("Results, One")) {
							((CardLayout)getLayout()).show(this, cmd);
							return;
						}
						// The three export commands share SaveDialog and are told apart by the
						// mode char. A dialog that is already open is shown again instead of a new
						// one being made.
						if (cmd.equals("Copy Track Coordinates to Black Board")) {
							if (dlg_saveb != null) dlg_saveb.setVisible(true);
							else
								dlg_saveb = new SaveDialog(this, imageobj, trackparms, "Copy Track Coordinates to Black Board", 'b');
							return;
						}
						if (cmd.equals("Copy Track Coordinates to Clipboard")) {
							if (dlg_savec != null) dlg_savec.setVisible(true);
							else
								dlg_savec = new SaveDialog(this, imageobj, trackparms, "Copy Track Coordinates to Clipboard", 'c');
							return;
						}
		
						if (cmd.equals("Save Track Coordinates")) {
							if (dlg_savef != null) dlg_savef.setVisible(true);
							else
								dlg_savef = new SaveDialog(this, imageobj, trackparms, "Save Track Coordinates", 'f');
							return;
						}
					}
				}
			}
		}

		// btn_std reports the pressed button as an Integer code.
		if (src.equals(btn_std) && obj instanceof Integer)
		{
			Integer obji = (Integer)obj;
			switch (obji.intValue()) {
			case 2:
				// Code 2 aborts a running non-live analysis; in any other state it closes the
				// frame.
				if (trackparms.livemode == 0 && thrd != null && abort != null) {
					abort.setAbort();
				} else {
					dispose();
				}
				break;
			// Code 1 starts a run using the list mode chosen in the Analysis dialog, unless a run
			// is already going.
			case 1:
				synchronized (this)
				{
					if (thrd != null) return;
					doRun(false, trackparms.listmode);
				}
				break;
			// Code 4 opens the AOI picker, whose result comes back as an ImageAOISeq through
			// muiAction1.
			case 4:
				synchronized (this)
				{
					if (dlg_aoi == null)
						dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaois,
							150995072);
					else dlg_aoi.setVisible(true);
				}
				break;
			default:
				break;
			}
			return;
		}

	}

	/**
	 * Replaces the published tracks with an empty set, then resets the track selector, result
	 * panel, count and table sizes to match.
	 */
	private synchronized void clearTracks()
	{
		theTracks = new Tracks();

		ni_track1.setVar(new RefIntVar(0));
		ni_track1.setConstraints(new MoiConstraintLong(0,0));

		if (pan_resultsOne != null)
			pan_resultsOne.setNewTrack0();
		if (tab_resultsOne != null) tab_resultsOne.updateCells();

		ni_tracks2.setVar(new RefIntVar(0));

		// nvect is 0 here, so the list table gets three times of columns and no rows.
		tab_resultsAll.setDimensions((theTracks.nvect == 0 ? 3 : theTracks.nvect)*
			reportN(trackparms), 0);
		if (tab_resultsOne != null)
			tab_resultsOne.setDimensions(reportN(trackparms),theTracks.nvect);
	}

	/**
	 * A run starts only in live mode; operation is 'a' or 'c', taken from listmode.
	 */
	private void doLive(boolean modal, int operation)
	{
		if (trackparms.livemode != 0) doRun(modal, operation);
	}

	/**
	 * Starts the worker with the given operation stored in trackparms.runop, which run1 reads from
	 * its clone. A call during a run only sets rerun. The operation passed in that call is not
	 * stored, so the extra pass repeats the runop already in trackparms.
	 */
	private synchronized void doRun(boolean modal, int operation)
	{
		// already running: have the running thread go once more
		if (thrd != null) { rerun = true; return; }
		trackparms.runop = operation;
		(thrd=new Thread(MuiSystem.theProcessThreadGroup(), this)).start();
	}

	/**
	 * Repeats run1 while doRun requested more work during the pass. rerun is read and thrd cleared
	 * in one block synchronized with doRun. A request therefore either sets rerun before the check
	 * and gets another pass, or arrives after thrd is null and starts a new thread.
	 */
	public void run()
	{
		boolean again;
		do {
			rerun = false;
			run1();
			synchronized (this) {
				again = rerun;
				if (!again) thrd = null;
			}
		} while (again);
	}

	/**
	 * Snapshots of the parameters and tracks are taken first, so edits during the run don't affect
	 * this pass and the displayed tracks stay whole until the final swap. The steps are: check
	 * sequence length and AOI size, threshold each image into one buffer, list blobs within the
	 * area limits, link them with the chosen algorithm, then publish.
	 */
	private void run1()
	{
		Object access = null;
		Jpximage3 dst = null;
		JpixelMem memdata = null;
		Jpximage filtdst = null;
		Jpximage thresimage = null;
		Jpxabort aborta = null;
		Jpxip8blob[][] blobs = null;
		Jpxip8blob3[][] blobs3 = null;
		Object topad = null;
		Object bufp = null;
		int data_is_alloced = 0;
		AnalyzeSegmentationParms segp = (AnalyzeSegmentationParms)segparms.clone();
		AnalyzeBlobParms blobp = (AnalyzeBlobParms)blobparms.clone();
		AnalyzeParticleTrackParms trakp = (AnalyzeParticleTrackParms)trackparms.clone();
		Tracks ttt = (Tracks)theTracks.clone();

		try {
			// In any of the three restricted modes reported by XxapIpr, the run returns before
			// touching the image; finally still runs.
			if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) ||
				XxapIpr.isLtdMode(true))
			{
				return;
			}

			// aborta is the frame's abort handle whenever one exists. A non-live run also disables
			// the run controls and enables button 2 for aborting; finally restores them.
			if (trakp.livemode == 0 || abort != null) {
				aborta = abort;
			}
			if (trakp.livemode == 0) {
				btn_std.setEnabled(-3, false);
				btn_std.setEnabled(2, aborta != null);
				mi_anaadd.setEnabled(false);
				mi_clrana.setEnabled(false);
				mi_clr.setEnabled(false);
			}

			access = imageobj.startAccess();
			// dst spans the AOI across the selected images, and wind.zdim() is the number of
			// times.
			dst = ipaois.build3();
			// Motion extrapolation (112) needs at least three images; the two pair-wise methods
			// (102, 115) need two.
			if (dst.wind.zdim() < 3 && trakp.algorithm == 112) {
				ErrLog.postError(this, Frase.format(mesgErr3, new Frase("3")));
				return;
			}
			if (dst.wind.zdim() < 2 && trakp.algorithm == 102) {
				ErrLog.postError(this, Frase.format(mesgErr3, new Frase("2")));
				return;
			}
			if (dst.wind.zdim() < 2 && trakp.algorithm == 115) {
				ErrLog.postError(this, Frase.format(mesgErr3, new Frase("2")));
				return;
			}

			// An AOI with zero width or height has no pixels to threshold.
			if (dst.wind.xdim()*dst.wind.ydim() == 0) {
				ErrLog.postError(this, mesgAOISmall);
				return;
			}

			if (aborta != null) aborta.startProcessing(getTitle());

			// Old tracks are kept only when the image count is unchanged and the operation is not
			// 'c', whose character code is 99. Otherwise a fresh empty set is started. The first
			// run always resets, since nvect starts at 0.
			if (dst.wind.zdim() != ttt.nvect || trakp.runop == 99) {
				ttt = new Tracks();
				ttt.nvect = dst.wind.zdim();
			}

			// ntot[img] counts the accepted blobs in image img. Only one of blobs (for 112) or
			// blobs3 (for 102 and 115) is allocated, and the rest of the run tests which one is
			// non-null.
			int[] ntot = new int[dst.wind.zdim()];
			if (trakp.algorithm == 112) {
				blobs = new Jpxip8blob[dst.wind.zdim()][];
			}
			if (trakp.algorithm == 102) {
				blobs3 = new Jpxip8blob3[dst.wind.zdim()][];
			}
			if (trakp.algorithm == 115) {
				blobs3 = new Jpxip8blob3[dst.wind.zdim()][];
			}

			// With an HV map, blob centers are converted to HV. Without one, the vertical
			// coordinate is scaled by the aspect ratio, and that scaling is undone when the
			// coordinates are stored in a track.
			ImageMapHV mapHV = imagevorker.getMapHV();
			double aspr = imagevorker.getAspectRatio();

			// One single-plane buffer of AOI size holds the thresholded image and is reused for
			// every time.
			thresimage = new Jpximage();
			memdata = new JpixelMem(dst.d.pixietype, dst.wind.xdim()*dst.wind.ydim()*1);
			thresimage.pximage_memory3(
				memdata.getAdrs(),
				memdata.getSize(),
				new Jpxy(dst.wind.xdim(),
				dst.wind.ydim()),
				0,
				dst.d.pixietype,
				dst.d.i_bitsused,
				1,
				0, 0, 0.0f, 0.0f, 0);
			// value of thresholded pixels: the highest used bit
			int cont = 1 << (dst.d.i_bitsused - 1);
			// cont is the value pxip8_bloblist searches for; with 8 bits used it is 1 << 7 = 128.
			// With withinout 105, tabin holds cont and tabout 0; any other setting swaps them, so
			// the pixels that end up equal to cont lie on the other side of the threshold.
			int[] tabin = new int[]{cont};
			int[] tabout = new int[]{0};
			if (segp.withinout != 105) {
				tabin[0] = 0;
				tabout[0] = cont;
			}

			// Each pass fetches the filtered image for this time from buffer ipaois.buffer+img,
			// restricts it to the AOI window, thresholds it into thresimage and collects that
			// image's blobs.
			for (int img = 0; img < dst.wind.zdim(); img++)
			{
				Jpxy jpxy = new Jpxy(-1,0);

				// The previous time's filtered image is freed before the next is fetched; the last
				// one is freed in finally.
				if (filtdst != null) {
					filtdst.destruct();
				}
				filtdst = imageobj.getFilteredPximage(segp.tv1.colorspace.getHint(),
					segp.tv1.colorspace.getSliceMap(), ipaois.buffer+img);
				filtdst.xwind(new Jpxywindow(dst.wind.nwx, dst.wind.nwy,
					dst.wind.sex, dst.wind.sey), 115);

				Jpxipl.pxip8_pixthreshold3(aborta, filtdst,
					thresimage,
					segp.tv1.getIntValue(), segp.tv2.getIntValue(),
					tabin, tabout, 0);
				AnalyzeSegmentationPanel.applyFilter(segp,
					thresimage, null);
				int resp;
				// The blob width and height limits are passed to the blob search as a window
				// object.
				Jpxywindow aoiwindow = new Jpxywindow(blobp.minwidthx,blobp.minheighty,
					blobp.maxwidthx,blobp.maxheighty);
				Vector sv = new Vector();
				// fetch one blob per call until none is left
				do
				{
					// A one-element array receives each blob. The same jpxy, created at (-1,0) for
					// each image, is passed on every call within that image.
					Jpxip8blob[] blob = new Jpxip8blob[1];
					blob[0] = new Jpxip8blob();
					// The flag word ORs bits chosen by the blob settings for edge handling, hole
					// inclusion and convex filling.
					resp = Jpxipl.pxip8_bloblist(aborta, thresimage, jpxy, 20,
						cont, ((blobp.ignoreedge != 0) ? 8 : 0) |
						((blobp.includeholes != 0)   ? 4 : 0) |
						((blobp.convexsolid != 0)    ? 768 : 0),
						aoiwindow,
						0, null, 1, blob, null);

					// A blob is kept only when the call returned 1 and its area is within
					// minArea..maxArea. The loop stops once resp is 0 or negative.
					if (blob[0].xyarea >= trakp.minArea &&
						blob[0].xyarea <= trakp.maxArea &&
						resp == 1)
					{
						ntot[img]++;
						// Adding the AOI window origin turns the blob center into image
						// coordinates before it is mapped.
						blob[0].ucom.xd += dst.wind.nwx;
						blob[0].ucom.yd += dst.wind.nwy;
						if (trakp.verbose != 0)
							ErrLog.postLog(this, "Time=" + img + " Blob=" + blob[0].ucom);

						if (mapHV != null)
							blob[0].ucom = mapHV.mapXYtoHV(blob[0].ucom);
						else
							blob[0].ucom.yd *= aspr;

						sv.addElement(blob[0]);
					}
				} while (resp > 0);
				if (trakp.verbose != 0) {
					ErrLog.postLog(this, "Time=" + img + " Total Blobs=" + ntot[img]);
				}

				// The accepted blobs, still in sv in the order found, become the per-time array
				// for the chosen algorithm. blobs3 copies only the center and the area.
				if (blobs != null) {
					blobs[img] = new Jpxip8blob[ntot[img]];
					for (int res = 0; res < ntot[img]; res++) {
						blobs[img][res] = (Jpxip8blob)sv.elementAt(res);
					}
				}
				if (blobs3 != null) {
					blobs3[img] = new Jpxip8blob3[ntot[img]];
					for (int res = 0; res < ntot[img]; res++) {
						Jpxip8blob blob = (Jpxip8blob)sv.elementAt(res);
						blobs3[img][res] = new Jpxip8blob3();
						blobs3[img][res].ucom.xd = blob.ucom.xd;
						blobs3[img][res].ucom.yd = blob.ucom.yd;
						blobs3[img][res].xyarea = blob.xyarea;
					}
				}
			}
			
			if (trakp.algorithm == 112)
			{
				// idxp receives nvect blob indices per found track, sized for at most as many
				// tracks as there are accepted particles at time 0.
				int[] idxp = new int[blobs[0].length*dst.wind.zdim()];

				// The velocity and area change limits are passed either as a fixed value or as a
				// negated percentage, the sign telling which. The area percentage is scaled by 100
				// first, so 12.5% becomes -1250. The call returns the track count nnn.
				int nnn = Jpxipl.pxip_particleflow(aborta, dst.wind.zdim(),
					blobs,
					ntot, 0, idxp, idxp.length,
					null, trakp.minVectorMag, trakp.maxVectorMag,
					trakp.maxdeltaVmode != 0 ? trakp.maxdeltaVfixed : -trakp.maxdeltaVpercent,
					trakp.minArea, trakp.maxArea,
					trakp.maxdeltaAreamode != 0 ? trakp.maxdeltaAreafixed : -(int)(100*trakp.maxdeltaAreapercent),
					trakp.adaptdeltaV, trakp.adaptdeltaArea
					);

				for (int trak = 0; trak < nnn; trak++) {
					Jpxyd[] arp2 = new Jpxyd[ttt.nvect];
					for (int img = 0; img < ttt.nvect; img++) {
						// Entry trak*nvect+img is the index of the track's particle at time img;
						// with nvect 3, track 1 reads idxp[3], idxp[4] and idxp[5]. The center is
						// cloned, and the aspect scaling is removed when there is no HV map.
						arp2[img] = (Jpxyd)blobs[img][idxp[trak*ttt.nvect+img]].ucom.clone();
						if (mapHV == null) {
							arp2[img].yd /= aspr;
						}
					}
					ttt.coords.addElement(arp2);
					ttt.maphv.addElement(mapHV);
				}
			}
			
			// Pair-wise methods: each adjacent pair of times is linked by one native call, and the
			// particles are then chained along those links into tracks.
			if (trakp.algorithm == 102 ||
				trakp.algorithm == 115) {
				// idxp[t] holds the vector count for the pair t, t+1. A pair skipped because one
				// side has no blobs keeps 0, which ends chains there.
				int[] idxp = new int[dst.wind.zdim()-1];
				for (int timeIdx = 0; timeIdx < dst.wind.zdim()-1; timeIdx++) {
					// flow2 is cloned per pair, so disabling settings here leaves trackparms
					// unchanged. A disabled fuzzy midpoint is passed as -1, and a disabled minimum
					// confidence as 0.
					Jpxipparticleflow2 flow2cpy = (Jpxipparticleflow2)trakp.flow2.clone();
					if (trakp.use_fuzzy_areadifmidscale == 0)
						flow2cpy.fuzzy_areadifmidscale = -1;
					if (trakp.use_fuzzy_magmidscale == 0)
						flow2cpy.fuzzy_magmidscale = -1;
					if (trakp.use_fuzzy_magdifmidscale == 0)
						flow2cpy.fuzzy_magdifmidscale = -1;
					if (trakp.use_fuzzy_sepmidscale == 0)
						flow2cpy.fuzzy_sepmidscale = -1;
					if (trakp.use_fuzzy_deltamidscale == 0)
						flow2cpy.fuzzy_deltamidscale = -1;
					if (trakp.use_fuzzy_regionsize == 0)
						flow2cpy.fuzzy_regionsize = -1;
					if (trakp.use_fuzzy_minconfidence == 0)
						flow2cpy.fuzzy_minconf = 0;
					flow2cpy.vect_minmag = trakp.minVectorMag;
					flow2cpy.vect_maxmag = trakp.maxVectorMag;
					flow2cpy.fuzzy_vectmag = trakp.expVectorMag;
					flow2cpy.vect_maxmassdif = trakp.maxAreaDiff;
					if (blobs3[timeIdx].length == 0 || blobs3[timeIdx+1].length == 0)
						continue;
					// The mode argument adds 1 for verbose logging and 2 for algorithm 115.
					idxp[timeIdx] = Jpxipl.pxip_particleflow2(aborta,
						blobs3[timeIdx], blobs3[timeIdx+1],
						blobs3[timeIdx].length, blobs3[timeIdx+1].length,
						flow2cpy, (trakp.verbose != 0 ? 1 : 0)
							+ (trakp.algorithm == 115 ? 2 : 0));
					// Verbose mode logs the vector count per pair. For algorithm 102 it also logs
					// the minimum, maximum, sum, sum of squares and count values the call left in
					// flow2cpy.
					if (trakp.verbose != 0) {
						ErrLog.postLog(this, 
							"Time " + (timeIdx) + " to " + Integer.toString(timeIdx+1) + ": " +
								idxp[timeIdx] + " vectors found");
						if (trakp.algorithm == 102) {
							ErrLog.postLog(this,
								"Min (delta, sep, mag, magdif, areadif):  " +
									flow2cpy.delta_min + " " + flow2cpy.sep_min + " " +
									flow2cpy.mag_min + " " + flow2cpy.magdif_min + " " +
									flow2cpy.areadif_min);
							ErrLog.postLog(this,
								"Max (delta, sep, mag, magdif, areadif):  " +
									flow2cpy.delta_max + " " + flow2cpy.sep_max + " " +
									flow2cpy.mag_max + " " + flow2cpy.magdif_max + " " +
									flow2cpy.areadif_max);
							ErrLog.postLog(this,
								"Sum (delta, sep, mag, magdif, areadif):  " +
									flow2cpy.delta_sum + " " + flow2cpy.sep_sum + " " +
									flow2cpy.mag_sum + " " + flow2cpy.magdif_sum + " " +
									flow2cpy.areadif_sum);
							ErrLog.postLog(this,
								"Sum^2 (delta, sep, mag, magdif, areadif):  " +
									flow2cpy.delta_s2m + " " + flow2cpy.sep_s2m + " " +
									flow2cpy.mag_s2m + " " + flow2cpy.magdif_s2m + " " +
									flow2cpy.areadif_s2m);
							ErrLog.postLog(this,
								"Cnt (delta, sep, mag, magdif, areadif):  " +
									flow2cpy.delta_cnt + " " + flow2cpy.sep_cnt + " " +
									flow2cpy.mag_cnt + " " + flow2cpy.magdif_cnt + " " +
									flow2cpy.areadif_cnt);
						}
					}
				}
				// trak0 is the time at which a track starts; without partial tracks, only time 0
				// may start one.
				for (int trak0 = 0; trak0 < ttt.nvect-1; trak0++) {
					if (trak0 > 0 && trakp.partialTrack == 0)
						break;
					for (int p = 0; p < blobs3[trak0].length; p++) {
						//
						// Try to glue blobs together.
						//
						if (idxp[trak0] <= 0)
							continue;
						// The chaining reads wind.nwx of a particle as the index of its partner in
						// the next image, with a negative value meaning none. A particle without a
						// partner therefore starts no track.
						if (blobs3[trak0][p].wind.nwx < 0)
							continue;
						// a particle that already continues a vector from the previous time starts no track
						if (trak0 > 0 && idxp[trak0-1] > 0 && blobs3[trak0][p].wind.sex >= 0)
							continue;
						// Follows the chain from (trak0, p), storing each center with the aspect
						// scaling undone; nnn counts the points. ended is set when a particle's
						// nwx is negative, including at the last time, or when a pair before the
						// last time found no vectors. Leaving the loop by reaching t == nvect is
						// the only way ended stays false.
						int nnn = 0;
						int t = trak0;
						int x = p;
						boolean ended = false;
						Jpxyd[] arp2 = new Jpxyd[ttt.nvect];
						for (t=trak0; t < ttt.nvect; t++) {
							arp2[t] = blobs3[t][x].ucom;
							if (mapHV == null) {
								arp2[t].yd /= aspr;
							}
							nnn++;
							int xnxt = (int)blobs3[t][x].wind.nwx;
							if (xnxt < 0) {
								ended = true;
								break;
							}
							if (t < ttt.nvect - 1 && idxp[t] <= 0) {
								ended = true;
								break;
							}
							x = xnxt;
						}
						// a track that ends early is kept only as a partial track of more than one point
						if (ended && (trakp.partialTrack == 0 || t == trak0))
							continue;
						// With partial tracks on, the point count must lie within
						// partialMinTrack..partialMaxTrack; for example, limits of 2..3 drop a
						// chain of four points.
						if (trakp.partialTrack != 0 &&
							(nnn < trakp.partialMinTrack || nnn > trakp.partialMaxTrack))
							continue;
						// Time shift moves a track that starts late so it begins at index 0. With
						// nvect 5 and points at times 2..4, the points move to 0..2, and slots 3
						// and 4 become empty.
						if (trakp.partialTrack != 0 && trakp.partialTimeShift != 0) {
							for (int s = 0; s < ttt.nvect; s++) {
								if (arp2[s] != null) {
									if (s == 0)
										break;
									int d = 0;
									for (int ss = s; ss < ttt.nvect; ss++) {
										arp2[d] = arp2[ss];
										arp2[ss] = null;
										d++;
									}
									break;
								}
							}
						}
						// Times the track does not cover are filled with NaN, which showTrack
						// skips and the reports carry through.
						for (int s = 0; s < ttt.nvect; s++) {
							if (arp2[s] == null) {
								arp2[s] = new Jpxyd(Double.NaN, Double.NaN);
							}
						}
						// coords and maphv grow together, so their indices stay aligned.
						ttt.coords.addElement(arp2);
						ttt.maphv.addElement(mapHV);
					}
				}
			}

			// Publishing under the lock keeps theTracks, the count, the selector range and the
			// table sizes consistent for muiAction1 and clearTracks.
			synchronized (this)
			{
				theTracks = ttt;
				ni_tracks2.setVar(new RefIntVar(theTracks.coords.size()));
				// The selector range becomes 0..count-1, or 0..0 when there are no tracks.
				ni_track1.setConstraints(new MoiConstraintLong(0, theTracks.coords.size() > 0 ? theTracks.coords.size()-1 : 0));
				tab_resultsAll.setDimensions(ttt.nvect*reportN(trakp), ttt.coords.size());
				if (pan_resultsOne != null) {
					// The panel is laid out again only when the number of times changed, and it
					// keeps at least one time.
					if (pan_resultsOne.getLength() != Math.max(1, ttt.nvect)) {
						pan_resultsOne.setLength(Math.max(1, ttt.nvect));
						invalidate();
					}
					pan_resultsOne.setNewTrack(ttt, ((RefInt)ni_track1.getTheVar()).get());
				}
				if (tab_resultsOne != null) {
					tab_resultsOne.setDimensions(reportN(trakp), ttt.nvect);
				}
			}

		} catch (JpxerrnoException rethrow) {
			ErrLog.post(this, rethrow);
		} finally {
			// Runs after every return above, including the early error returns, so the abort, the
			// image access and the native buffers are always released.
			if (aborta != null) aborta.endProcessing();
			imageobj.endAccess(access);
			// Reads trackparms rather than the snapshot, so the enable states follow the live
			// setting as it is now.
			if (trackparms.livemode == 0) {
				btn_std.setActive(true, 0);
				mi_anaadd.setEnabled(true);
				mi_clrana.setEnabled(true);
				mi_clr.setEnabled(true);
			}
			else {
				btn_std.setEnabled(-3, false);
				btn_std.setEnabled(2, true);
				mi_anaadd.setEnabled(false);
				mi_clrana.setEnabled(false);
				mi_clr.setEnabled(false);
			}
			if (memdata != null) memdata.free();
			if (dst != null) dst.destruct();
			if (thresimage != null) thresimage.destruct();
			if (filtdst != null) filtdst.destruct();
		}
		// Repaints only if an overlay is on; the painter then reads the newly published tracks.
		if (trakp.showtrack != 0 || trakp.showtracks != 0) {
			imagevorker.requestPaint();
		}
	}

	/**
	 * Draws one arrow per consecutive pair of points in the track, skipping pairs that contain a
	 * NaN point. Points are mapped back from HV with the track's own map, or used directly when
	 * that map is null, and then mapped to display coordinates through imv. An out-of-range track
	 * index ends drawing silently. A drawing error on one segment is ignored, so the remaining
	 * segments are still drawn.
	 */
	private void showTrack(Jpximage jpi, Tracks ttt, int track, Color trackcolor, ImageMapVGA imv)
	{
		// The color is converted to BGR components for the image's bit depth.
		int[] tc = AwtX.toBGR(trackcolor, jpi.d.i_bitsused);

		try {
		Jpxyd[] arp2 = (Jpxyd[])ttt.coords.elementAt(track);
		ImageMapHV maphv = (ImageMapHV)ttt.maphv.elementAt(track);
		for (int x = 0; x < arp2.length-1; x++) {
			if (Double.isNaN(arp2[x+0].xd) || Double.isNaN(arp2[x+0].yd))
				continue;
			if (Double.isNaN(arp2[x+1].xd) || Double.isNaN(arp2[x+1].yd))
				continue;

			Jpxy jpxy1;
			Jpxy jpxy2;

			if (maphv == null) {
				jpxy1 = imv.mapItoVGA(arp2[x+0], true);
				jpxy2 = imv.mapItoVGA(arp2[x+1], true);
			}
			else {
				jpxy1 = imv.mapItoVGA(maphv.mapHVtoXY(arp2[x+0]), true);
				jpxy2 = imv.mapItoVGA(maphv.mapHVtoXY(arp2[x+1]), true);
			}

			try {
			// The arrow is anchored at the later point, with the segment's length and the negated
			// angle from the earlier to the later point; its tick size is ticklen.
			Jpxipl.pxip8_drawarrow(null, jpi,
				jpxy2,
				MathX.hypot(jpxy1.y-jpxy2.y, jpxy1.x-jpxy2.x),
				-MathX.atan20(jpxy2.y-jpxy1.y, jpxy2.x-jpxy1.x),
				1.00,
				118,
				trackparms.ticklen,
				Math.PI/4,
				0,
				0.0,
				0.0,
				0,
				1,
				115,
				tc,
				null, null);
			} catch (JpxerrnoException rethrow) {
			}
		}
		} catch (ArrayIndexOutOfBoundsException rethrow) {

		}
	}

	public int ipPaintMode() { return 0; }

	public void ipPaint(Jpximage jpi, ImageMapVGA imv, ImageObj sync, int paintmode)
	{
		ipPaint(jpi, imv);
	}

	/**
	 * All tracks are drawn first and the selected one afterwards, so its color ends up on top.
	 * theTracks is read once, so a concurrent run's swap cannot mix two track sets in one paint.
	 */
	public void ipPaint(Jpximage jpi, ImageMapVGA imv)
	{
		Tracks ttt = theTracks;
		if (trackparms.showtracks > 0) {
			for (int trak = 0; trak < ttt.coords.size(); trak++)
			{
				showTrack(jpi, ttt, trak, trackparms.atrbtracks, imv);
			}
		}

		// The selected index may exceed the current count, in which case showTrack draws nothing.
		if (trackparms.showtrack > 0 && ttt.coords.size() > 0)
		{
			showTrack(jpi, ttt, ((RefInt)ni_track1.getTheVar()).get(), trackparms.atrbtrack, imv);
		}
	}

	/**
	 * Cell text for both tables. In the list table, the first coordinate selects the time and
	 * field and the second the track. In the single-track table, the first selects the field and
	 * the second the time. A delta at the last time has no next point: the single table shows an
	 * empty cell and the list shows 0.
	 */
	public String coordToValue(MuiTable mt, int row, int col)
	{
		if (mt == tab_resultsAll) {
			return moistrdbl2.valueStr(new RefDblVar(reportValue(trackparms, theTracks, row, col)));
		}
		if (mt == tab_resultsOne) {
			try {
				int track = ((RefInt)ni_track1.getTheVar()).get();
				return moistrdbl2.valueStr(new RefDblVar(reportValue1(trackparms, 
					theTracks, row, col, track)));
			} catch (ArrayIndexOutOfBoundsException rethrow) {
			}
			return "";
		}
		return "";
	}

	public String coordToScriptHeading(MuiTable mt, int x, int y)
	{
		return coordToHeading(mt, x, y);
	}

	/**
	 * The corner cell gets the table's title. Headers along the second coordinate show its number,
	 * which is the track in the list and the time in the single table. Other headers show the
	 * field title.
	 */
	public String coordToHeading(MuiTable mt, int x, int y)
	{
		if (mt == tab_resultsAll) {
			if (x < 0 && y < 0) return mesgTrackPos.toString();
			if (x < 0) return Integer.toString(y);
			return reportTitle(trackparms, x);
		}
		if (mt == tab_resultsOne) {
			if (x < 0 && y < 0) return mesgPosition.toString();
			if (x < 0) return Integer.toString(y);
			return reportTitle1(x);
		}
		return "";
	}

	public Color coordToColor(MuiTable mt, int x, int y, String value)
	{
		return MuiStyle.foreColor;
	}

	public int coordToWidth(MuiTable mt, int x, int y, int currentWidth)
	{
		return MuiStyle.intWidth;
	}

	/**
	 * Number of report fields per time, summed from the six report flags; with H, V and magnitude
	 * on, it is 3.
	 */
	private int reportN(AnalyzeParticleTrackParms trackparms)
	{
		return trackparms.reportH +
			trackparms.reportV +
			trackparms.reportDeltaH +
			trackparms.reportDeltaV +
			trackparms.reportVectMagnitude +
			trackparms.reportVectAngle;
	}
	/**
	 * x runs over times and fields: the time is x/N and the field is x%N. goal counts down through
	 * the enabled fields until it reaches 0. For example, with only H and Delta H on (N 2), x 3
	 * gives time 1 and goal 1. H passes and goal becomes 0, V is off and skipped without a
	 * decrement, and Delta H matches: "Time 1, Delta H".
	 */
	private String reportTitle(AnalyzeParticleTrackParms trackparms, int x)
	{
		int N = reportN(trackparms);
		if (N == 0) return "";
		Frase time = new Frase(Integer.toString(x/N));
		int goal = x % N;
		if (trackparms.reportH != 0    && goal-- == 0) return Frase.format(mesgTimeH, time).toString();
		if (trackparms.reportV != 0    && goal-- == 0) return Frase.format(mesgTimeV, time).toString();
		if (trackparms.reportDeltaH != 0    && goal-- == 0) return Frase.format(mesgTimeDeltaH, time).toString();
		if (trackparms.reportDeltaV != 0    && goal-- == 0) return Frase.format(mesgTimeDeltaV, time).toString();
		if (trackparms.reportVectMagnitude != 0   && goal-- == 0) return Frase.format(mesgTimeMagn, time).toString();
		if (trackparms.reportVectAngle != 0 && goal-- == 0) return Frase.format(mesgTimeAngle, time).toString();
		return "";
	}
	/**
	 * Same countdown over the enabled fields as reportTitle, without a time.
	 */
	private String reportTitle1(int goal)
	{
		if (trackparms.reportH != 0            && goal-- == 0) return mesgTitleHCoord.toString();
		if (trackparms.reportV != 0            && goal-- == 0) return mesgTitleVCoord.toString();
		if (trackparms.reportDeltaH != 0       && goal-- == 0) return mesgTitleDeltaH.toString();
		if (trackparms.reportDeltaV != 0       && goal-- == 0) return mesgTitleDeltaV.toString();
		if (trackparms.reportVectMagnitude != 0&& goal-- == 0) return mesgTitleVectorMagn.toString();
		if (trackparms.reportVectAngle != 0    && goal-- == 0) return mesgTitleVectorAngle.toString();
		return "";
	}
	/**
	 * Rows past the end of coords report 0, because Vector.elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private double reportValue(AnalyzeParticleTrackParms trackparms, Tracks ttt, int x, int y)
	{
		try {
			return reportValue(trackparms, x, (Jpxyd[])ttt.coords.elementAt(y));
		} catch (ArrayIndexOutOfBoundsException rethrow) {
			return 0;
		}

	}
	/**
	 * Uses the same column layout as reportTitle. Coordinates come from the point at that time,
	 * while deltas, magnitude and angle use the step to time+1 and are 0 at the last time.
	 */
	private double reportValue(AnalyzeParticleTrackParms trackparms, int x, Jpxyd[] a)
	{
		int N = reportN(trackparms);
		if (N == 0) return 0;
		int time = x/N;
		int goal = x%N;
		if (time >= a.length)
			return 0;
		double xd = a[time].xd;
		double yd = a[time].yd;
		if (trackparms.reportH != 0    && goal-- == 0) return xd;
		if (trackparms.reportV != 0    && goal-- == 0) return yd;
		if (time >= a.length-1)
			return 0;
		double xdn = a[time+1].xd;
		double ydn = a[time+1].yd;
		if (trackparms.reportDeltaH != 0   && goal-- == 0) return xdn-xd;
		if (trackparms.reportDeltaV != 0   && goal-- == 0) return ydn-yd;
		if (trackparms.reportVectMagnitude != 0  && goal-- == 0) return MathX.hypot(ydn-yd, xdn-xd);
		if (trackparms.reportVectAngle != 0 && goal-- == 0) return MathX.atan20(ydn-yd, xdn-xd);
		return 0;
	}
	/**
	 * Any index error, including a delta at the last time, propagates to coordToValue, which shows
	 * an empty cell.
	 */
	private double reportValue1(AnalyzeParticleTrackParms trackparms, Tracks ttt, int goal, int x, int y)
		throws ArrayIndexOutOfBoundsException
	{
		return reportValue1(trackparms, goal, x, (Jpxyd[])ttt.coords.elementAt(y));
	}
	private double reportValue1(AnalyzeParticleTrackParms trackparms, int goal, int x, Jpxyd[] a)
	{
		if (trackparms.reportH != 0    && goal-- == 0) return a[x].xd;
		if (trackparms.reportV != 0    && goal-- == 0) return a[x].yd;
		if (trackparms.reportDeltaH != 0   && goal-- == 0) return a[x+1].xd-a[x].xd;
		if (trackparms.reportDeltaV != 0   && goal-- == 0) return a[x+1].yd-a[x].yd;
		if (trackparms.reportVectMagnitude != 0  && goal-- == 0) return MathX.hypot(a[x+1].yd-a[x].yd, a[x+1].xd-a[x].xd);
		if (trackparms.reportVectAngle != 0 && goal-- == 0) return MathX.atan20(a[x+1].yd-a[x].yd, a[x+1].xd-a[x].xd);
		return 0;
	}

	/**
	 * Passes the event source flag on as doLive's modal argument; in live mode this starts a run
	 * or queues another pass.
	 */
	private void imageUpdated(ImageObj on, boolean localUiIsSource, ImageObjEvent ev)
	{
		if (trackparms.livemode != 0) {
		}

		doLive(localUiIsSource, trackparms.listmode);
	}

	/**
	 * Events with any of bits 0x100, 0x800 or 0x40 close the frame. Bits 1, 2 or 4 lead to a live
	 * rerun, and other events are ignored.
	 */
	public void eventFromImageObj(ImageObj sync, ImageObjEvent ev, int eventhow)
	{
		if ((ev.flags & (0x100|0x800|0x40)) != 0) {
			dispose();
			return;
		}
		if ((ev.flags & (2|1|4)) != 0) {
			imageUpdated(sync, eventhow == 1, ev);
		}
	}

	public void eventFromImageViewer(ImageObj sync, ImageVorker imv, ImageObjEvent ev, int eventhow)
	{
	}

	/**
	 * Content of the Analysis dialog. Its controls edit trackparms and blobparms, the same objects
	 * the frame holds, and each change is reported to the frame, which reruns in live mode.
	 * setDisable enables only the settings and tabs that the chosen algorithm uses.
	 */
	class AnalysisPanel extends MuiPanel implements MuiInputee
	{
		MuiInputee notifee;

		MuiOnInput on_adaptdeltaV;
		MuiOnInput on_adaptdeltaA;
		MuiOnInput on_verbose;

		MuiDoxInput dox_deltaVmode;
		MuiDoxInput dox_deltaAmode;
		MuiDoxInput dox_listmode;

		MuiNumInput ni_maxVectorMag;
		MuiNumInput ni_minVectorMag;
		MuiNumInput ni_expVectorMag;
		MuiNumInput ni_deltaVfixed;
		MuiNumInput ni_deltaVperc;
		MuiNumInput ni_maxArea;
		MuiNumInput ni_minArea;
		MuiNumInput ni_deltaAfixed;
		MuiNumInput ni_deltaAperc;
		MuiNumInput ni_maxAreaDiff;

		MuiNumInput ni_fuzzy_magmidscale;
		MuiNumInput ni_fuzzy_deltamidscale;
		MuiNumInput ni_fuzzy_minconf;
		MuiNumInput ni_fuzzy_magdifmidscale;
		MuiNumInput ni_fuzzy_sepmidscale;
		MuiNumInput ni_fuzzy_areadifmidscale;
		MuiNumInput ni_fuzzy_regionsize;

		MuiOnInput on_fuzzy_magmidscale;
		MuiOnInput on_fuzzy_deltamidscale;
		MuiOnInput on_fuzzy_magdifmidscale;
		MuiOnInput on_fuzzy_sepmidscale;
		MuiOnInput on_fuzzy_areadifmidscale;
		MuiOnInput on_fuzzy_regionsize;
		MuiOnInput on_fuzzy_minconfidence;

		MuiOnInput on_partialTrack;
		MuiOnInput on_partialTimeShift;
		MuiNumInput ni_partialMinTrack;
		MuiNumInput ni_partialMaxTrack;

		MuiDoxInput dox_algorithm;

		MuiCard card;

		AnalyzeParticleTrackParms trackparms;
		AnalyzeBlobParms blobparms;

		public AnalysisPanel(MuiInputee fram, AnalyzeParticleTrackParms trackparms, AnalyzeBlobParms blobparms)
		{
			this.notifee = fram;
			this.trackparms = trackparms;
			this.blobparms = blobparms;

			MoiFrases mfras = new MoiFrases(getClass());

			// The item values are the algorithm codes that run1 tests: 115, 112 and 102.
			dox_algorithm = new MuiDoxInput(this, new RefIntVar(trackparms.algorithm), -1, true, 0);
			dox_algorithm.addItem(mfras, "Track Individual Particles by Nearest Neighbor in each Image Pair",
				115, true);
			dox_algorithm.addItem(mfras, "Track Individual Particles by Motion Extrapolation and Verification throughout Sequence",
				112, true);
			dox_algorithm.addItem(mfras, "Fuzzy Evaluation of all Vectors in each Image Pair for Group Consistency",
				102, true);
			dox_algorithm.fixVar();
			ni_maxVectorMag = new MuiNumInput(this, mfras, "Maximum Vector Magnitude, HV", null, new RefDblVar(trackparms.maxVectorMag),
				new MoiConstraintDbl(0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);
			ni_minVectorMag = new MuiNumInput(this, mfras, "Minimum Vector Magnitude, HV", null, new RefDblVar(trackparms.minVectorMag),
				new MoiConstraintDbl(0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);
			ni_expVectorMag = new MuiNumInput(this, mfras, "Expected Vector Magnitude, HV", null, new RefDblVar(trackparms.expVectorMag),
				new MoiConstraintDbl(0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);
			ni_maxArea = new MuiNumInput(this, mfras, "Maximum Particle Area, XY", null, new RefIntVar(trackparms.maxArea),
				new MoiConstraintLong(0, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
			ni_minArea = new MuiNumInput(this, mfras, "Mininum Particle Area, XY", null, new RefIntVar(trackparms.minArea),
				new MoiConstraintLong(0, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
			ni_maxAreaDiff = new MuiNumInput(this, mfras, "Maximum Particle Pair Area Difference, XY", null, new RefLongVar(trackparms.maxAreaDiff),
				new MoiConstraintLong(0, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
			on_adaptdeltaV = new MuiOnInput(this, new RefIntVar(trackparms.adaptdeltaV), -1, 1, mfras, "Adapt Allowed Velocity Change", true, true, 48);
			on_adaptdeltaA = new MuiOnInput(this, new RefIntVar(trackparms.adaptdeltaArea), -1, 1, mfras, "Adapt Allowed Area Change", true, true, 48);
			on_verbose = new MuiOnInput(this, new RefIntVar(trackparms.verbose), -1, 1, mfras, "Verbose Analysis", true, true, 16);
			dox_deltaVmode = new MuiDoxInput(this, new RefIntVar(trackparms.maxdeltaVmode), -1, true, 0);
			dox_deltaVmode.addItem(mfras, "Use Perc.", "Max Velocity Change, Use Percentage", 0, true);
			dox_deltaVmode.addItem(mfras, "Use Fixed", "Max Velocity Change, Use Fixed", 1, true);
			dox_deltaAmode = new MuiDoxInput(this, new RefIntVar(trackparms.maxdeltaAreamode), -1, true, 0);
			dox_deltaAmode.addItem(mfras, "Use Perc.", "Max Area Change, Use Percentage", 0, true);
			dox_deltaAmode.addItem(mfras, "Use Fixed", "Max Area Change, Use Fixed", 1, true);
			dox_deltaVmode.fixVar();
			ni_deltaVfixed = new MuiNumInput(this, mfras, "Max Velocity Change, Fixed", null, new RefDblVar(trackparms.maxdeltaVfixed),
				new MoiConstraintDbl(0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);
			ni_deltaVperc = new MuiNumInput(this, mfras, "Max Velocity Change, Perc.", null, new RefDblVar(trackparms.maxdeltaVpercent),
				new MoiConstraintDbl(0, 100), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);
			ni_deltaVperc.setUnits(mfras, "%");
			ni_deltaAfixed = new MuiNumInput(this, mfras, "Max Particle Area Change, Fixed", null, new RefIntVar(trackparms.maxdeltaAreafixed),
				new MoiConstraintLong(0, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
			ni_deltaAperc = new MuiNumInput(this, mfras, "Max Particle Area Change, Perc.", null, new RefDblVar(trackparms.maxdeltaAreapercent),
				new MoiConstraintDbl(0, 100), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);
			ni_deltaAperc.setUnits(mfras, "%");
			// The values 'a' and 'c' become the runop of runs started from the button or in live
			// mode.
			dox_listmode = new MuiDoxInput(this, new RefIntVar(trackparms.listmode), -1, true, 0);
			dox_listmode.addItem(mfras, "Analyze and Add", 'a', true);
			dox_listmode.addItem(mfras, "Clear and Analyze", 'c', true);
			dox_listmode.fixVar();

			/* fuzzy */
			ni_fuzzy_magmidscale = new MuiNumInput(this, mfras, "Midpoint: Difference of Vector and Expected Magnitude", null, new RefDblVar(trackparms.flow2.fuzzy_magmidscale),
				new MoiConstraintDbl(0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);
			ni_fuzzy_deltamidscale = new MuiNumInput(this, mfras, "Midpoint: Difference of Vector Pair Direction", null, new RefDblVar(trackparms.flow2.fuzzy_deltamidscale),
				new MoiConstraintDbl(0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);
			ni_fuzzy_magdifmidscale = new MuiNumInput(this, mfras, "Midpoint: Difference of Vector Pair Magnitude", null, new RefDblVar(trackparms.flow2.fuzzy_magdifmidscale),
				new MoiConstraintDbl(0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);
			ni_fuzzy_sepmidscale = new MuiNumInput(this, mfras, "Midpoint: Separation of Vector Pair Centers", "Midpoint: Seperation of Vector Pair Centers", new RefDblVar(trackparms.flow2.fuzzy_sepmidscale),
				new MoiConstraintDbl(0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);
			ni_fuzzy_areadifmidscale = new MuiNumInput(this, mfras, "Midpoint: Difference of Vector Pair Particle Area", null, new RefDblVar(trackparms.flow2.fuzzy_areadifmidscale),
				new MoiConstraintDbl(0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);

			on_fuzzy_magmidscale = new MuiOnInput(this, new RefIntVar(trackparms.use_fuzzy_magmidscale), -1, 1, mfras, "Use", "Use Magnitude Difference", true, true, 0);
			on_fuzzy_deltamidscale = new MuiOnInput(this, new RefIntVar(trackparms.use_fuzzy_deltamidscale), -1, 1, mfras, "Use", "Use Pair Direction Difference", true, true, 0);
			on_fuzzy_magdifmidscale = new MuiOnInput(this, new RefIntVar(trackparms.use_fuzzy_magdifmidscale), -1, 1, mfras, "Use", "Use Pair Magnitude Difference", true, true, 0);
			on_fuzzy_sepmidscale = new MuiOnInput(this, new RefIntVar(trackparms.use_fuzzy_sepmidscale), -1, 1, mfras, "Use", "Use Pair Separation", true, true, 0);
			on_fuzzy_areadifmidscale = new MuiOnInput(this, new RefIntVar(trackparms.use_fuzzy_areadifmidscale), -1, 1, mfras, "Use", "Use Area Difference", true, true, 0);
			on_fuzzy_regionsize = new MuiOnInput(this, new RefIntVar(trackparms.use_fuzzy_regionsize), -1, 1, mfras, "Use", "Use Max Distance of Vector Pair Interaction", true, true, 0);
			on_fuzzy_minconfidence = new MuiOnInput(this, new RefIntVar(trackparms.use_fuzzy_minconfidence), -1, 1, mfras, "Use", "Use Minimum Acceptable Vector Confidence", true, true, 0);

			ni_fuzzy_regionsize = new MuiNumInput(this, mfras, "Max Vector Pair Interaction Distance", null, new RefDblVar(trackparms.flow2.fuzzy_regionsize),
				new MoiConstraintDbl(0, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, 4259840);
			ni_fuzzy_minconf = new MuiNumInput(this, mfras, "Minimum Acceptable Vector Confidence", null, new RefDblVar(trackparms.flow2.fuzzy_minconf),
				new MoiConstraintDbl(0, 1), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, 4259840);

			on_partialTrack = new MuiOnInput(this, new RefIntVar(trackparms.partialTrack), -1, 1, mfras, "Allow Partial Tracks", true, true, 0);
			ni_partialMinTrack = new MuiNumInput(this, mfras, "Partial Track: Minimum Length", null, new RefIntVar(trackparms.partialMinTrack),
				new MoiConstraintLong(2, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
			ni_partialMaxTrack = new MuiNumInput(this, mfras, "Partial Track: Maximum Length", null, new RefIntVar(trackparms.partialMaxTrack),
				new MoiConstraintLong(2, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
			on_partialTimeShift = new MuiOnInput(this, new RefIntVar(trackparms.partialTimeShift), -1, 1, mfras, "Partial Track: Shift Report to Time 0", true, true, 0);

			// The first setDisable runs before card exists, hence the null checks there; it is
			// called again once the card is built.
			getMuiInput();
			setDisable();

			MuiBoxN pmethod = new MuiBoxN(mfras, "Method", new GridBagLayout());
			AwtX.gridBagAdd(pmethod, 1, -1, 1, 3, GridBagConstraints.EAST, dox_algorithm);

			MuiBoxN ppanel0a = new MuiBoxN(mfras, "Vector Limits", new GridBagLayout());
			AwtX.gridBagAdd(ppanel0a, 0, -1, 1, 1, GridBagConstraints.EAST, ni_minVectorMag);
			AwtX.gridBagAdd(ppanel0a, 0, -1, 1, 1, GridBagConstraints.EAST, ni_maxVectorMag);
			AwtX.gridBagAdd(ppanel0a, 0, -1, 1, 1, GridBagConstraints.EAST, ni_expVectorMag);
			AwtX.gridBagAdd(ppanel0a, 0, -1, 1, 1, GridBagConstraints.EAST, ni_minArea);
			AwtX.gridBagAdd(ppanel0a, 0, -1, 1, 1, GridBagConstraints.EAST, ni_maxArea);
			AwtX.gridBagAdd(ppanel0a, 0, -1, 1, 1, GridBagConstraints.EAST, ni_maxAreaDiff);

			MuiBoxN ppanel1a = new MuiBoxN(mfras, "Motion Extrapolation and Verification", new GridBagLayout());
			AwtX.gridBagAdd(ppanel1a, 0, 3, 1, 1, GridBagConstraints.EAST, ni_deltaVperc);
			AwtX.gridBagAdd(ppanel1a, 0, 4, 1, 1, GridBagConstraints.EAST, ni_deltaVfixed);
			AwtX.gridBagAdd(ppanel1a, 1, 3, 1, 2, GridBagConstraints.WEST, dox_deltaVmode);
			AwtX.gridBagAdd(ppanel1a, 0, 5, 1, 1, GridBagConstraints.EAST, on_adaptdeltaV);

			MuiBoxN ppanel2a = new MuiBoxN(mfras, "Size Extrapolation and Verification", new GridBagLayout());
			AwtX.gridBagAdd(ppanel2a, 0, 3, 1, 1, GridBagConstraints.EAST, ni_deltaAperc);
			AwtX.gridBagAdd(ppanel2a, 0, 4, 1, 1, GridBagConstraints.EAST, ni_deltaAfixed);
			AwtX.gridBagAdd(ppanel2a, 1, 3, 1, 2, GridBagConstraints.WEST, dox_deltaAmode);
			AwtX.gridBagAdd(ppanel2a, 0, 5, 1, 1, GridBagConstraints.EAST, on_adaptdeltaA);

			MuiBoxN ppanel4a = new MuiBoxN(mfras, "Misc", new GridBagLayout());
			AwtX.gridBagAdd(ppanel4a, 0, -1, 1, 1, GridBagConstraints.EAST, on_verbose);
			AwtX.gridBagAdd(ppanel4a, 0, -1, 1, 1, GridBagConstraints.EAST, dox_listmode);

			MuiBoxN pfuzzy = new MuiBoxN(mfras, "Vector Comparison & Consistency", new GridBagLayout());
			AwtX.gridBagAdd(pfuzzy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fuzzy_magmidscale);
			AwtX.gridBagAdd(pfuzzy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fuzzy_deltamidscale, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(pfuzzy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fuzzy_magdifmidscale);
			AwtX.gridBagAdd(pfuzzy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fuzzy_areadifmidscale);
			AwtX.gridBagAdd(pfuzzy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fuzzy_sepmidscale);
			AwtX.gridBagAdd(pfuzzy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fuzzy_regionsize, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(pfuzzy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fuzzy_minconf);

			AwtX.gridBagAdd(pfuzzy, 1, -1, 1, 1, GridBagConstraints.EAST, on_fuzzy_magmidscale);
			AwtX.gridBagAdd(pfuzzy, 1, -1, 1, 1, GridBagConstraints.EAST, on_fuzzy_deltamidscale, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(pfuzzy, 1, -1, 1, 1, GridBagConstraints.EAST, on_fuzzy_magdifmidscale);
			AwtX.gridBagAdd(pfuzzy, 1, -1, 1, 1, GridBagConstraints.EAST, on_fuzzy_areadifmidscale);
			AwtX.gridBagAdd(pfuzzy, 1, -1, 1, 1, GridBagConstraints.EAST, on_fuzzy_sepmidscale);
			AwtX.gridBagAdd(pfuzzy, 1, -1, 1, 1, GridBagConstraints.EAST, on_fuzzy_regionsize, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(pfuzzy, 1, -1, 1, 1, GridBagConstraints.EAST, on_fuzzy_minconfidence);

			MuiBoxN ppartial = new MuiBoxN(mfras, "Partial Tracking", new GridBagLayout());
			AwtX.gridBagAdd(ppartial, 0, -1, 1, 1, GridBagConstraints.WEST, on_partialTrack);
			AwtX.gridBagAdd(ppartial, 0, -1, 1, 1, GridBagConstraints.WEST, on_partialTimeShift);
			AwtX.gridBagAdd(ppartial, 1, -1, 1, 1, GridBagConstraints.EAST, ni_partialMinTrack);
			AwtX.gridBagAdd(ppartial, 1, -1, 1, 1, GridBagConstraints.EAST, ni_partialMaxTrack);


			card = new MuiCard();
			card.addCard(mfras, "Method", pmethod);
			card.addCard(mfras, "Particles", new MuiBox1(mfras, "Particle Extraction",
				new AnalyzeBlobParmsPanel(this, blobparms, "NoFullStat,NoFindMode,NoUserExp,NoExpId")));
			card.addCard(mfras, "Vectors", ppanel0a);
			card.addCard(mfras, "Extrapolate & Verify", new MuiBox1("", new MuiBorderPanel(ppanel1a, null, null, null, ppanel2a)));
			card.addCard(mfras, "Consistency", pfuzzy);
			card.addCard(mfras, "Partial", ppartial);
			card.addCard(mfras, "Misc", ppanel4a);

			setDisable();

			swingSetLayout(new BorderLayout());
			swingAdd(BorderLayout.CENTER, card);
		}

		/**
		 * The tab states tie each algorithm to its settings: Extrapolate & Verify for 112,
		 * Consistency for 102, and Partial for 102 and 115.
		 */
		private void setDisable()
		{
			ni_maxAreaDiff.setActive(trackparms.algorithm == 102 ||
				trackparms.algorithm == 115, 0);
			ni_deltaAperc.setActive(trackparms.maxdeltaAreamode == 0, 0);
			ni_deltaAfixed.setActive(trackparms.maxdeltaAreamode == 1, 0);
			ni_deltaVperc.setActive(trackparms.maxdeltaVmode == 0, 0);
			ni_deltaVfixed.setActive(trackparms.maxdeltaVmode == 1, 0);
			ni_expVectorMag.setActive(trackparms.algorithm == 102 && trackparms.use_fuzzy_magmidscale != 0 ||
				trackparms.algorithm == 115, 0);
			ni_fuzzy_magmidscale.setActive(trackparms.use_fuzzy_magmidscale != 0, 0);
			ni_fuzzy_deltamidscale.setActive(trackparms.use_fuzzy_deltamidscale != 0, 0);
			ni_fuzzy_magdifmidscale.setActive(trackparms.use_fuzzy_magdifmidscale != 0, 0);
			ni_fuzzy_sepmidscale.setActive(trackparms.use_fuzzy_sepmidscale != 0, 0);
			ni_fuzzy_areadifmidscale.setActive(trackparms.use_fuzzy_areadifmidscale != 0, 0);
			ni_fuzzy_regionsize.setActive(trackparms.use_fuzzy_regionsize != 0, 0);
			ni_fuzzy_minconf.setActive(trackparms.use_fuzzy_minconfidence != 0, 0);

			on_partialTrack.setActive(
				trackparms.algorithm == 115 ||
				trackparms.algorithm == 102, 0);
			ni_partialMinTrack.setActive(
				(trackparms.algorithm == 115 ||
					trackparms.algorithm == 102) && trackparms.partialTrack != 0, 0);
			ni_partialMaxTrack.setActive(
				(trackparms.algorithm == 115 ||
					trackparms.algorithm == 102) && trackparms.partialTrack != 0, 0);
			on_partialTimeShift.setActive(
				(trackparms.algorithm == 115 ||
					trackparms.algorithm == 102) && trackparms.partialTrack != 0, 0);

			if (card != null) card.setEnabled(trackparms.algorithm == 112, "Extrapolate & Verify");
			if (card != null) card.setEnabled(trackparms.algorithm == 102, "Consistency");
			if (card != null) card.setEnabled(
				trackparms.algorithm == 115 ||
				trackparms.algorithm == 102, "Partial");
		}

		/**
		 * Copies all controls into trackparms and flow2. run1 later decides, per use_fuzzy_* flag,
		 * whether each flow2 value is passed on.
		 */
		private void getMuiInput()
		{
			trackparms.algorithm = dox_algorithm.getTheVar().get();
			trackparms.listmode = dox_listmode.getTheVar().get();

			trackparms.maxVectorMag = ((RefDbl)ni_maxVectorMag.getTheVar()).get();
			trackparms.minVectorMag = ((RefDbl)ni_minVectorMag.getTheVar()).get();
			trackparms.expVectorMag = ((RefDbl)ni_expVectorMag.getTheVar()).get();
			trackparms.maxArea = ((RefInt)ni_maxArea.getTheVar()).get();
			trackparms.minArea = ((RefInt)ni_minArea.getTheVar()).get();
			trackparms.maxAreaDiff = (int)((RefLong)ni_maxAreaDiff.getTheVar()).get();

			trackparms.adaptdeltaV = on_adaptdeltaV.getTheVar().get();
			trackparms.adaptdeltaArea = on_adaptdeltaA.getTheVar().get();
			trackparms.verbose = on_verbose.getTheVar().get();

			trackparms.maxdeltaVmode = dox_deltaVmode.getTheVar().get();
			trackparms.maxdeltaAreamode = dox_deltaAmode.getTheVar().get();

			trackparms.maxdeltaVfixed = ((RefDbl)ni_deltaVfixed.getTheVar()).get();
			trackparms.maxdeltaVpercent = ((RefDbl)ni_deltaVperc.getTheVar()).get();
			trackparms.maxdeltaAreafixed = ((RefInt)ni_deltaAfixed.getTheVar()).get();
			trackparms.maxdeltaAreapercent = ((RefDbl)ni_deltaAperc.getTheVar()).get();

			trackparms.flow2.fuzzy_magmidscale = ((RefDbl)ni_fuzzy_magmidscale.getTheVar()).get();
			trackparms.flow2.fuzzy_deltamidscale = ((RefDbl)ni_fuzzy_deltamidscale.getTheVar()).get();
			trackparms.flow2.fuzzy_magdifmidscale = ((RefDbl)ni_fuzzy_magdifmidscale.getTheVar()).get();
			trackparms.flow2.fuzzy_sepmidscale = ((RefDbl)ni_fuzzy_sepmidscale.getTheVar()).get();
			trackparms.flow2.fuzzy_areadifmidscale = ((RefDbl)ni_fuzzy_areadifmidscale.getTheVar()).get();
			trackparms.use_fuzzy_magmidscale = on_fuzzy_magmidscale.getTheVar().get();
			trackparms.use_fuzzy_deltamidscale = on_fuzzy_deltamidscale.getTheVar().get();
			trackparms.use_fuzzy_magdifmidscale = on_fuzzy_magdifmidscale.getTheVar().get();
			trackparms.use_fuzzy_sepmidscale = on_fuzzy_sepmidscale.getTheVar().get();
			trackparms.use_fuzzy_areadifmidscale = on_fuzzy_areadifmidscale.getTheVar().get();
			trackparms.use_fuzzy_regionsize = on_fuzzy_regionsize.getTheVar().get();
			trackparms.use_fuzzy_minconfidence = on_fuzzy_minconfidence.getTheVar().get();
			trackparms.flow2.fuzzy_regionsize = ((RefDbl)ni_fuzzy_regionsize.getTheVar()).get();
			trackparms.flow2.fuzzy_minconf = ((RefDbl)ni_fuzzy_minconf.getTheVar()).get();

			trackparms.partialTrack = on_partialTrack.getTheVar().get();
			trackparms.partialTimeShift = on_partialTimeShift.getTheVar().get();
			trackparms.partialMinTrack = ((RefInt)ni_partialMinTrack.getTheVar()).get();
			trackparms.partialMaxTrack = ((RefInt)ni_partialMaxTrack.getTheVar()).get();
		}

	
		/**
		 * Blob panel changes send blobparms and other inputs send trackparms, always with this
		 * panel as the source. muiAction1 answers with a live rerun.
		 */
		public void muiAction(Object src, Object value, Object arg)
		{
			if (src instanceof AnalyzeBlobParmsPanel) {
				setDisable();
				if (notifee != null)
					notifee.muiAction(this, blobparms, null);
				return;
			}

			if (src instanceof MuiInput)
			{
				getMuiInput();
				setDisable();
				if (notifee != null)
					notifee.muiAction(this, trackparms, null);
				return;
			}
		}
	}

	/**
	 * Content of the Report dialog: six toggles choose which fields appear per time in the tables
	 * and exports. Changes go into parms and then to the frame, which resizes its tables.
	 */
	class ReportParmsPanel extends MuiPanel implements MuiInputee
	{
		AnalyzeParticleTrackParms parms;
		MuiInputee notifee;
		MuiOnInput on_reportH;
		MuiOnInput on_reportV;
		MuiOnInput on_reportDeltaH;
		MuiOnInput on_reportDeltaV;
		MuiOnInput on_reportVectMagnitude;
		MuiOnInput on_reportVectAngle;

		public ReportParmsPanel(MuiInputee fpa, AnalyzeParticleTrackParms parms, String pext) {
			MoiFrases mfras = new MoiFrases(getClass());
			this.notifee = fpa;
			this.parms = parms;

			on_reportH = new MuiOnInput(this, new RefIntVar(parms.reportH), -1, 1, mfras, "Report H Coordinates", true, true, 0);
			on_reportV = new MuiOnInput(this, new RefIntVar(parms.reportV), -1, 1, mfras, "Report V Coordinates", true, true, 0);
			on_reportDeltaH = new MuiOnInput(this, new RefIntVar(parms.reportDeltaH), -1, 1, mfras, "Report Delta H Coordinates", true, true, 0);
			on_reportDeltaV = new MuiOnInput(this, new RefIntVar(parms.reportDeltaV), -1, 1, mfras, "Report Delta V Coordinate", true, true, 0);
			on_reportVectMagnitude = new MuiOnInput(this, new RefIntVar(parms.reportVectMagnitude), -1, 1, mfras, "Report Vector Magnitude", true, true, 0);
			on_reportVectAngle = new MuiOnInput(this, new RefIntVar(parms.reportVectAngle), -1, 1, mfras, "Report Vector Angle", true, true, 0);
			AnalyzeParticleTrackFrame.this.setDisable();

			MuiPanel pan = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.WEST, on_reportH);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.WEST, on_reportV);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.WEST, on_reportDeltaH);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.WEST, on_reportDeltaV);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.WEST, on_reportVectMagnitude);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.WEST, on_reportVectAngle);

			swingSetLayout(new BorderLayout());
			swingAdd("North", pan);
		}
		private void getMuiInput()
		{
			parms.reportH = on_reportH.getTheVar().get();
			parms.reportV = on_reportV.getTheVar().get();
			parms.reportDeltaH = on_reportDeltaH.getTheVar().get();
			parms.reportDeltaV = on_reportDeltaV.getTheVar().get();
			parms.reportVectMagnitude = on_reportVectMagnitude.getTheVar().get();
			parms.reportVectAngle = on_reportVectAngle.getTheVar().get();
		}

		public void muiAction(Object src, Object event, Object arg)
		{
			getMuiInput();
			AnalyzeParticleTrackFrame.this.setDisable();

			if (src instanceof MuiInput) {
				if (notifee != null) notifee.muiAction(this, parms, null);
				return;
			}
		}
	}

	/**
	 * Field view for one track. A statsonly panel shows just four statistics over the track's
	 * vectors. Otherwise it shows, per time, the H and V point, plus the delta and the vector
	 * magnitude and angle between consecutive times.
	 */
	class ResultsPanel extends MuiPanel implements MuiInputee
	{
		MuiNumInput[] ni_coord;
		MuiNumInput[] ni_delta;
		MuiNumInput[] ni_dvect;
		MuiNumInput[] ni_svect;
		int nvect;
		boolean statsonly;
		public ResultsPanel(int nvect, boolean statsonly0)
		{
			super(new GridBagLayout());
			ni_coord = new MuiNumInput[0];
			ni_delta = new MuiNumInput[0];
			ni_dvect = new MuiNumInput[0];
			// The four statistics, created lazily by setStats: magnitude mean and spread, angle
			// mean and spread.
			ni_svect = new MuiNumInput[4];
			this.nvect = 0;
			this.statsonly = statsonly0;
			setLength(nvect);
		}

		public int getLength()
		{
			return nvect;
		}

		/**
		 * Creates the four statistics fields once; later calls find them already made and do
		 * nothing.
		 */
		public synchronized void setStats(MoiFrases mfras)
		{
			if (ni_svect[0] == null) {
				ni_svect[0] = new MuiNumInput(this, mfras, "Track Magn. Mean", "Vector Magnitudes' Mean", new RefDblVar(0),
					null, new MoiStrDbl(102, 2, MuiStyle.intWidth), null, MuiStyle.intWidth, 11);
				ni_svect[1] = new MuiNumInput(this, mfras, "Track Magn. Std. Dev.", "Vector Magnitudes' Std. Dev.", new RefDblVar(0),
					null, new MoiStrDbl(102, 2, MuiStyle.intWidth), null, MuiStyle.intWidth, 11);
				ni_svect[2] = new MuiNumInput(this, mfras, "Track Angle Mean", "Vector Angles' Mean", new RefDblVar(0),
					null, new MoiStrDblAngle(2, MuiStyle.intWidth, true, true), null, MuiStyle.intWidth, 11);
				ni_svect[3] = new MuiNumInput(this, mfras, "Track Angle Std. Dev.", "Vector Angles' Std. Dev.", new RefDblVar(0),
					null, new MoiStrDblAngle(2, MuiStyle.intWidth, true, true), null, MuiStyle.intWidth, 11);
			}
		}

		/**
		 * A statsonly panel only adds the statistics, once. Otherwise the arrays grow to 2*nvect
		 * entries, keeping existing fields and making new ones, but they never shrink. Fields past
		 * nvect are deactivated and zeroed, and only the first nvect times are laid out again.
		 */
		public synchronized void setLength(int nvect)
		{
			MoiFrases mfras = new MoiFrases(getClass());
			if (statsonly) {
				if (ni_svect[0] == null) {
					setStats(mfras);
					for (int x = 0; x < ni_svect.length; x++) {
						AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_svect[x]);
					}
				}
				return;
			}
			MuiNumInput[] nic = ni_coord;
			MuiNumInput[] nid = ni_delta;
			MuiNumInput[] nii = ni_dvect;
			// Same length as before: nothing to change.
			if (ni_coord.length == nvect*2) {
				return;
			}
			if (ni_coord.length < nvect*2) {
				nic = new MuiNumInput[2*nvect];
				nid = new MuiNumInput[2*nvect];
				nii = new MuiNumInput[2*nvect];
				for (int p = 0; p < nvect; p++) {
					// Fields made for earlier, shorter lengths are reused.
					if (p*2+0 < ni_coord.length) {
						nic[p*2+0] = ni_coord[p*2+0];
						nic[p*2+1] = ni_coord[p*2+1];
						nid[p*2+0] = ni_delta[p*2+0];
						nid[p*2+1] = ni_delta[p*2+1];
						nii[p*2+0] = ni_dvect[p*2+0];
						nii[p*2+1] = ni_dvect[p*2+1];
						continue;
					}
					nic[p*2+0] = new MuiNumInput(this, mfras, "Particle at Time " + p + ", H Coord.", "Particle at Time " + p + ", H Coordinate", new RefDblVar(0),
						null, new MoiStrDbl(102, 2, MuiStyle.intWidth), null, MuiStyle.intWidth, 3);
					nic[p*2+1] = new MuiNumInput(this, mfras, "Particle at Time " + p + ", V Coord.", "Particle at Time " + p + ", V Coordinate", new RefDblVar(0),
						null, new MoiStrDbl(102, 2, MuiStyle.intWidth), null, MuiStyle.intWidth, 3);
					nid[p*2+0] = new MuiNumInput(this, mfras, "Delta H", "Particle at Time " + p + ", Delta H Coordinate", new RefDblVar(0),
						null, new MoiStrDbl(102, 2, MuiStyle.intWidth), null, MuiStyle.intWidth, 3);
					nid[p*2+1] = new MuiNumInput(this, mfras, "Delta V", "Particle at Time " + p + ", Delta V Coordinate", new RefDblVar(0),
						null, new MoiStrDbl(102, 2, MuiStyle.intWidth), null, MuiStyle.intWidth, 3);
					nii[p*2+0] = new MuiNumInput(this, mfras, "Vector Magn.", "Particle at Time " + p + ", Vector Magnitude", new RefDblVar(0),
						null, new MoiStrDbl(102, 2, MuiStyle.intWidth), null, MuiStyle.intWidth, 3);
					nii[p*2+1] = new MuiNumInput(this, mfras, "Vector Angle", "Particle at Time " + p + ", Vector Angle", new RefDblVar(0),
						null, new MoiStrDblAngle(2, MuiStyle.intWidth, true, true), null, MuiStyle.intWidth, 3);
				}
				setStats(mfras);
			}
			for (int p = 0; p < nic.length/2; p++) {
				nic[p*2+0].setActive(false, p < nvect ? 3 : 0);
				nic[p*2+1].setActive(false, p < nvect ? 3 : 0);
				nid[p*2+0].setActive(false, p < nvect ? 3 : 0);
				nid[p*2+1].setActive(false, p < nvect ? 3 : 0);
				nii[p*2+0].setActive(false, p < nvect ? 3 : 0);
				nii[p*2+1].setActive(false, p < nvect ? 3 : 0);
				if (p < nvect)
					continue;
				nic[p*2+0].setVar(new RefDblVar(0));
				nic[p*2+1].setVar(new RefDblVar(0));
				nid[p*2+0].setVar(new RefDblVar(0));
				nid[p*2+1].setVar(new RefDblVar(0));
				nii[p*2+0].setVar(new RefDblVar(0));
				nii[p*2+1].setVar(new RefDblVar(0));
			}
			for (int x = 0; x < ni_svect.length; x++) {
				ni_svect[x].setActive(false, nic.length > 0 ? 3 : 0);
				if (nic.length == 0)
					ni_svect[x].setVar(new RefDblVar(0));
			}

			// Rebuilt from scratch: points go in column 0, and deltas and vectors in columns 1 and
			// 2 for all but the last time. Statistics go in column 3.
			removeAll();
			for (int p = 0; p < nvect; p++) {
				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, nic[p*2+0]);
				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, nic[p*2+1]);
				if (p < nvect-1) {
					AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, nid[p*2+0]);
					AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, nid[p*2+1]);
					AwtX.gridBagAdd(this, 2, -1, 1, 1, GridBagConstraints.EAST, nii[p*2+0]);
					AwtX.gridBagAdd(this, 2, -1, 1, 1, GridBagConstraints.EAST, nii[p*2+1]);
				}
			}
			for (int x = 0; x < ni_svect.length; x++) {
				AwtX.gridBagAdd(this, 3, -1, 1, 1, GridBagConstraints.EAST, ni_svect[x]);
			}

			ni_coord = nic;
			ni_delta = nid;
			ni_dvect = nii;

			this.nvect = nvect;
		}

		public void muiAction(Object src, Object o1, Object o2)
		{
		}

		/**
		 * Fills the fields from the chosen track and recomputes the statistics over steps whose
		 * two points are both valid; with no valid step, all four statistics are 0. An index out
		 * of range, or a track longer than the panel, resets every field to 0 through
		 * setNewTrack0.
		 */
		public synchronized void setNewTrack(Tracks ttt, int track)
		{
			try {
				Jpxyd[] arp2 = (Jpxyd[])ttt.coords.elementAt(track);
				if (!statsonly) {
					for (int p = 0; p < arp2.length; p++) {
						ni_coord[p*2+0].setVar(new RefDblVar(arp2[p].xd));
						ni_coord[p*2+1].setVar(new RefDblVar(arp2[p].yd));
					}
					// Deltas are 0 for the last time and NaN if either point is NaN.
					for (int p = 0; p < arp2.length; p++) {
						if (p >= arp2.length - 1) {
							ni_delta[p*2+0].setVar(new RefDblVar(0));
							ni_delta[p*2+1].setVar(new RefDblVar(0));
							continue;
						}
						if (Double.isNaN(arp2[p-0].xd) || Double.isNaN(arp2[p-0].yd) ||
							Double.isNaN(arp2[p+1].xd) || Double.isNaN(arp2[p+1].yd))
						{
							ni_delta[p*2+0].setVar(new RefDblVar(Double.NaN));
							ni_delta[p*2+1].setVar(new RefDblVar(Double.NaN));
							continue;
						}
						ni_delta[p*2+0].setVar(new RefDblVar(arp2[p+1].xd-arp2[p-0].xd));
						ni_delta[p*2+1].setVar(new RefDblVar(arp2[p+1].yd-arp2[p-0].yd));
					}
				}
				double totmag = 0;
				double totmag2 = 0;
				double totmag3 = 0;
				double totmag4 = 0;
				double totmagn = 0;
				for (int p = 0; p < arp2.length; p++) {
					if (p >= arp2.length - 1) {
							if (!statsonly) {
								ni_dvect[p*2+0].setVar(new RefDblVar(0));
								ni_dvect[p*2+1].setVar(new RefDblVar(0));
							}
							continue;
						}
					// Steps touching a NaN point show NaN and are left out of the statistics.
					if (Double.isNaN(arp2[p+1].yd) || Double.isNaN(arp2[p+1].xd) ||
						Double.isNaN(arp2[p-0].yd) || Double.isNaN(arp2[p-0].xd)) {
						if (!statsonly) {
							ni_dvect[p*2+0].setVar(new RefDblVar(Double.NaN));
							ni_dvect[p*2+1].setVar(new RefDblVar(Double.NaN));
						}
						continue;
					}

					double mag = MathX.hypot(arp2[p+1].yd-arp2[p-0].yd, arp2[p+1].xd-arp2[p-0].xd);
					double ang = MathX.atan20(arp2[p+1].yd-arp2[p-0].yd, arp2[p+1].xd-arp2[p-0].xd);
					if (!statsonly) {
						ni_dvect[p*2+0].setVar(new RefDblVar(mag));
						ni_dvect[p*2+1].setVar(new RefDblVar(ang));
					}
					totmag += mag;
					totmag2 += mag*mag;
					totmag3 += ang;
					totmag4 += ang*ang;
					totmagn += 1;
				}
				// The means divide the sums by the number of valid steps.
				if (totmagn > 0) {
					ni_svect[0].setVar(new RefDblVar(totmag/totmagn));
					ni_svect[2].setVar(new RefDblVar(totmag3/totmagn));
					// Square root of the mean of squares minus square of the mean; magnitudes 3 and
					// 5 give the square root of 17 - 16 = 1.
					ni_svect[1].setVar(new RefDblVar(Math.sqrt(Math.max(0, totmag2/totmagn - MathX.sqr(totmag/totmagn)))));
					ni_svect[3].setVar(new RefDblVar(Math.sqrt(Math.max(0, totmag4/totmagn - MathX.sqr(totmag3/totmagn)))));
				}
				else {
					ni_svect[0].setVar(new RefDblVar(0));
					ni_svect[1].setVar(new RefDblVar(0));
					ni_svect[2].setVar(new RefDblVar(0));
					ni_svect[3].setVar(new RefDblVar(0));
				}
			} catch (ArrayIndexOutOfBoundsException anyex) {
				setNewTrack0();
			}
		}

		/**
		 * Zeroes every field, as after clearing.
		 */
		public synchronized void setNewTrack0()
		{
			if (!statsonly) {
				for (int x = 0; x < ni_coord.length; x++) {
					ni_coord[x].setVar(new RefDblVar(0));
				}
				for (int x = 0; x < ni_delta.length; x++) {
					ni_delta[x].setVar(new RefDblVar(0));
				}
				for (int x = 0; x < ni_dvect.length; x++) {
					ni_dvect[x].setVar(new RefDblVar(0));
				}
			}
			for (int x = 0; x < ni_svect.length; x++) {
				ni_svect[x].setVar(new RefDblVar(0));
			}
		}
	}

	/**
	 * Export dialog that writes the current tracks in report layout to a file, the black board or
	 * the system clipboard, depending on mode. The titles and orientation choices are kept in the
	 * shared trackparms. Each export reads theTracks and a clone of trackparms when it runs.
	 */
	class SaveDialog extends MuiDialog implements MuiInputee
	{
		AnalyzeParticleTrackParms parms;
		AnalyzeParticleTrackFrame bf;
		MuiOnInput on_titles;
		MuiDoxInput dox_orient;
		MuiFileInput fi_filename;
		MuiStdBtn btn_std;
		MuiNumInput ni_bbcell;

		// 'f': file, 'b': black board, 'c': clipboard
		int mode;

		/**
		 * The layout depends on mode: a file name field when browseless entry is allowed, a cell
		 * selector for the black board, and only the buttons for the clipboard.
		 */
		public SaveDialog(
			AnalyzeParticleTrackFrame bf,
			ImageObj imobj,
			AnalyzeParticleTrackParms parms,
			String mt, int mode)
		{
			super(bf, bf, imobj.getName() + eTcs() + "Particle Tracking" + eTcs() + mt, false ,100);

			MoiFrases mfras = new MoiFrases(getClass());
			setNameTitleTcs(imobj.getName(), mfras, "Particle Tracking" + eTcs() + mt);

			this.parms = parms;
			this.bf = bf;
			this.mode = mode;
			ni_bbcell = new MuiNumInput(this, mfras, "Black Board Cell", null,
				new RefIntVar(BlackBoard.getCellId(0,0,0,0)), new BlackBoardMoiConstraint(false),
				new BlackBoardMoiStr(), null, MuiStyle.intWidth, 20971520);
			on_titles = new MuiOnInput(this, new RefIntVar(parms.reportTitles), -1, 1, mfras, "Save w. Titles", true, true, 0);
			fi_filename = new MuiFileInput(this,  this, new RefStringVar(""), mfras, "File Name", null, mfras,
				"Particle Track Save", true, MuiStyle.strWidth,
				0,
				1, 0,
				".txt,.asc,.dat",
				MuiSystem.theDefaultDirectory);
			dox_orient = new MuiDoxInput(this, new RefIntVar(parms.reportOrient), -1, true, 0);
			dox_orient.addItem(mfras, "Track per Row", 'r', true);
			dox_orient.addItem(mfras, "Track per Column", 'c', true);
			if (MuiStyle.allowFileBrowselessEntry() == false && mode == 'f')
				btn_std = new MuiStdBtn(this, 10);
			else
				btn_std = new MuiStdBtn(this, 11);

			dox_orient.setLayout(new GridLayout(1, 0));
			MuiBoxN results = new MuiBoxN(mfras, "", new GridBagLayout());
			AwtX.gridBagAdd(results, 0, -1, 1, 1, GridBagConstraints.WEST, on_titles);
			AwtX.gridBagAdd(results, 0, -1, 1, 2, GridBagConstraints.WEST, dox_orient);
			swingSetLayout(new BorderLayout());
			swingAdd("North", results);
			if (mode == 'f') {
				if (MuiStyle.allowFileBrowselessEntry()) {
					swingAdd("South", new MuiBox1("", new MuiBorderPanel(fi_filename, null, null, null, btn_std)));
				}
				else swingAdd("South", new MuiBox1("", new MuiBorderPanel(null, null, null, null, btn_std)));
			}
			else if (mode == 'b') {
				swingAdd("South", new MuiBox1("", new MuiBorderPanel(new MuiFlowPanel(ni_bbcell), null, null, null, btn_std)));
			}
			else if (mode == 'c') {
				swingAdd("South", new MuiBox1("", btn_std));
			}

			setDisable();

			pack();
			setVisible(true);
		}

		private void getMuiInput()
		{
			parms.reportTitles = on_titles.getTheVar().get();
			parms.reportOrient = dox_orient.getTheVar().get();
		}

		private void setDisable()
		{
		}

		/**
		 * Code 2 closes the dialog; code 1 exports and stays open; code 8 exports and closes. Both
		 * export codes return without exporting in the restricted modes.
		 */
		public void muiAction(Object src, Object value, Object s2)
		{
			getMuiInput();
			setDisable();
			if (src.equals(btn_std) && value instanceof Integer) {
				switch (((Integer)value).intValue()) {
				case 2:
					dispose();
					break;
				case 1:
					if (XxapIpr.isDemoMode(true, 1) ||
						XxapIpr.isLiteMode(true, 1) ||
						XxapIpr.isLtdMode(true, 1))
					{
						return;
					}
					runxx();
					break;
				case 8:
					if (XxapIpr.isDemoMode(true, 1) ||
						XxapIpr.isLiteMode(true, 1) ||
						XxapIpr.isLtdMode(true, 1))
					{
						return;
					}
					runxx();
					dispose();
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Disables the buttons while exporting and restores them in finally, even when an export
		 * throws.
		 */
		private void runxx()
		{
			MuiWaitCursor mwc = null;
			try {
				btn_std.setActive(false, 0);
				if (mode == 'f') {
					runfile();
				}
				else if (mode == 'b') {
					runbb();
				}
				else if (mode == 'c') {
					runclip();
				}
			} finally {
				btn_std.setActive(true, 0);
				if (mwc != null) mwc.dispose();
			}
		}

		/**
		 * Writes a tab-separated text file with quoted titles. With 'r', each track is one line of
		 * nvect*N values. Otherwise each time-and-field column is one line, led by its title, with
		 * one value per track. The local parms clone decides the fields, while this.parms decides
		 * orientation and titles.
		 */
		private void runfile()
		{
			Tracks ttt = bf.theTracks;
			AnalyzeParticleTrackParms parms = (AnalyzeParticleTrackParms)bf.trackparms.clone();
			String file = fi_filename.getTheVar().get();
			// An empty name opens a file dialog; an empty answer there posts an error and nothing
			// is written.
			if (file.length() == 0) {
				file = MuiFileDialog.askFileName(getFrame(), fi_filename.getBrowseTitle(), MuiSystem.theDefaultDirectory, 1, ".txt,.dat,.asc");
			}
			if (file.length() == 0) {
				ErrLog.postNoFileName(this);
				return;
			}
			FileOutputStream of = null;
			try {
				// Lines end with the platform line separator, or with "\n" if the property is
				// missing.
				String crlf = System.getProperties().getProperty("line.separator");
				if (crlf == null) crlf = "\n";
				
				of = new FileOutputStream(file);
				if (this.parms.reportOrient == 'r') {
					if (this.parms.reportTitles != 0) {
						for (int x = 0; x < ttt.nvect*AnalyzeParticleTrackFrame.this.reportN(parms); x++) {
							if (x != 0) of.write('\t');
							of.write('"');
							of.write(AnalyzeParticleTrackFrame.this.reportTitle(parms, x).getBytes());
							of.write('"');
						}
						of.write(crlf.getBytes());
					}
					for (int y = 0; y < ttt.coords.size(); y++) {
						for (int x = 0; x < ttt.nvect*AnalyzeParticleTrackFrame.this.reportN(parms); x++) {
							if (x != 0) of.write('\t');
							of.write(Double.toString(AnalyzeParticleTrackFrame.this.reportValue(parms, ttt, x, y)).getBytes());
						}
						of.write(crlf.getBytes());
					}
				}
				else {
					// Column orientation: the tab before the first value is written only after a
					// title.
					for (int x = 0; x < ttt.nvect*AnalyzeParticleTrackFrame.this.reportN(parms); x++) {
						if (this.parms.reportTitles != 0) {
							of.write('"');
							of.write(AnalyzeParticleTrackFrame.this.reportTitle(parms, x).getBytes());
							of.write('"');
						}
						for (int y = 0; y < ttt.coords.size(); y++) {
							if (y != 0 || this.parms.reportTitles != 0) of.write('\t');
							of.write(Double.toString(AnalyzeParticleTrackFrame.this.reportValue(parms, ttt, x, y)).getBytes());
						}
						of.write(crlf.getBytes());
					}
				}
			} catch (FileNotFoundException ex) {
				ErrLog.postFileCreate(this, ex, file);
			} catch (IOException ex) {
				ErrLog.postFile(this, ex, file);
			} finally {
				try {
					if (of != null) of.close();
				} catch (IOException ignore) {
				}
			}
		}
		/**
		 * Same layout as runfile, but built as one string with "\n" line ends and placed on the
		 * system clipboard.
		 */
		private void runclip()
		{
			Tracks ttt = bf.theTracks;
			AnalyzeParticleTrackParms parms = (AnalyzeParticleTrackParms)bf.trackparms.clone();
			String data = "";
			String crlf = "\n";

			if (this.parms.reportOrient == 'r') {
				if (this.parms.reportTitles != 0) {
					for (int x = 0; x < ttt.nvect*AnalyzeParticleTrackFrame.this.reportN(parms); x++) {
						if (x != 0) data += "\t";
						data += "\"" + AnalyzeParticleTrackFrame.this.reportTitle(parms, x) + "\"";
					}
					data += crlf;
				}
				for (int y = 0; y < ttt.coords.size(); y++) {
					String data2 = "";
					for (int x = 0; x < ttt.nvect*AnalyzeParticleTrackFrame.this.reportN(parms); x++) {
						if (x != 0) data2 += "\t";
						data2 += Double.toString(AnalyzeParticleTrackFrame.this.reportValue(parms, ttt, x, y));
					}
					data += data2 + crlf;
				}
			}
			else {
				for (int x = 0; x < ttt.nvect*AnalyzeParticleTrackFrame.this.reportN(parms); x++) {
					String data2 = "";
					if (this.parms.reportTitles != 0) {
						data2 += "\"" + AnalyzeParticleTrackFrame.this.reportTitle(parms, x) + "\"";
					}
					for (int y = 0; y < ttt.coords.size(); y++) {
						if (y != 0 || this.parms.reportTitles != 0) data2 += "\t";
						data2 += Double.toString(AnalyzeParticleTrackFrame.this.reportValue(parms, ttt, x, y));
					}
					data += data2 + crlf;
				}
			}

			StringSelection selection = new StringSelection(data);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
		}

		/**
		 * Writes titles and values into black board cells starting at the chosen cell. Orientation
		 * 'r' spreads fields over the third cell index and tracks over the fourth; the other
		 * orientation swaps them. If there is no black board, an error is posted instead.
		 */
		private void runbb()
		{
			Tracks ttt = bf.theTracks;
			AnalyzeParticleTrackParms parms = (AnalyzeParticleTrackParms)bf.trackparms.clone();
			BlackBoard bb = (BlackBoard)XXAP.theBlackBoard;
			if (bb == null) {
				ErrLog.postNoBlackBoard(this);
				return;
			}
			int[] b = BlackBoard.getCellIndices(((RefInt)ni_bbcell.getTheVar()).get());
			if (this.parms.reportOrient == 'r') {
				if (this.parms.reportTitles != 0) {
					for (int x0 = 0; x0 < ttt.nvect*AnalyzeParticleTrackFrame.this.reportN(parms); x0++) {
						String val = AnalyzeParticleTrackFrame.this.reportTitle(parms, x0);
						bb.setCell(BlackBoard.getCellId(b[0], b[1], b[2]+x0, b[3]),
							bf, "", new RefStringVar(val), val);
					}
					// Titles take the first slot along the track axis, so the values start one
					// step further along it.
					b[3]++;
				}
				for (int y0 = 0; y0 < ttt.coords.size(); y0++) {
					for (int x0 = 0; x0 < ttt.nvect*AnalyzeParticleTrackFrame.this.reportN(parms); x0++) {
						double val = AnalyzeParticleTrackFrame.this.reportValue(parms, ttt, x0, y0);
						bb.setCell(BlackBoard.getCellId(b[0], b[1], b[2]+x0, b[3]+y0),
							bf, "", new RefDblVar(val), Double.toString(val));
					}
				}
			}
			else {
				if (this.parms.reportTitles != 0) {
					for (int x0 = 0; x0 < ttt.nvect*AnalyzeParticleTrackFrame.this.reportN(parms); x0++) {
						String val = AnalyzeParticleTrackFrame.this.reportTitle(parms, x0);
						bb.setCell(BlackBoard.getCellId(b[0], b[1], b[2], b[3]+x0),
							bf, "", new RefStringVar(val), val);
					}
					b[2]++;
				}
				for (int y0 = 0; y0 < ttt.coords.size(); y0++) {
					for (int x0 = 0; x0 < ttt.nvect*AnalyzeParticleTrackFrame.this.reportN(parms); x0++) {
						double val = AnalyzeParticleTrackFrame.this.reportValue(parms, ttt, x0, y0);
						bb.setCell(BlackBoard.getCellId(b[0], b[1], b[2]+y0, b[3]+x0),
							bf, "", new RefDblVar(val), Double.toString(val));
					}
				}
			}
		}
	}
}
