/*
 * Finds defect pixels in an image's area of interest by thresholding, and lists their coordinates.
 * Menu items, the standard buttons and the input widgets all report to muiAction, which dispatches
 * on the source and the payload. Analysis runs on a separate thread through run(), which
 * thresholds the filtered AOI, appends each pixel it finds to the shared defectlist, and then
 * resizes the widgets. That list is read back by the table callbacks, the single-defect view and
 * the save handler, while clearDefects empties it and resets those same widgets together. The
 * segmentation, analysis and save dialogs are created on demand, dropped when they close, and
 * disposed with the frame.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Acts as the listener for its own widgets and menus, as the Runnable for analysis threads, and as
 * the data source passed to pan_list.
 */
class AnalyzeThresholdDefectFrame
	extends
		MuiDialog
	implements
		MuiInputee, Runnable, MuiTableData
{
	/**
	 * Records only the thread started by the standard button; analyses started from the menu do
	 * not update it.
	 */
	Thread thrd = null ;

        ImageObj imageobj ;
        ImageVorker imagevorker ;
    	AnalyzeThresholdDefectParms parms ;
    	AnalyzeSegmentationParms segparms ;
        ImageAOI1 ipaoi1 ;
        AOIDescriptionBox box_aoi ;
        ImageAOIPickDialog dlg_aoi ;
	Jpxabort abort = null ;

        MuiDoxInput dox_listmode ;

        MuiTable pan_list ;

        MuiPanel pan_analysis ;

        MuiDialog dlg_segment ;
        MuiDialog dlg_analysis ;
        MuiDialog dlg_save ;

	/**
	 * Holds Jpxy points in full-image coordinates, in the order found; run, the table, the
	 * single-defect view and the save handler all index into it.
	 */
	Vector defectlist = new Vector() ;

        MuiStdBtn btn_std ;

        MuiNumInput ni_defect ;
        MuiNumInput ni_defects ;
	MuiNumInput ni_xcoord ;
	MuiNumInput ni_ycoord ;

        /**
         * The translated text is used for the visible dialog title, and the English text for the
         * script title.
         */
        String xltMesgSaveDefects ;
        String engMesgSaveDefects = "Save Defects" ;

	MuiPanel pan_card = null ;

	/**
	 * Because this is a constant true, the menu bar is always built, and the constructor's menu
	 * block always runs.
	 */
	final boolean useMenu2 = true ;
	MuiMenu2Bar pan_m2bar = null ;



/*-----------------------------------------------------------------------------
 *
 *    CONSTRUCTOR.
 */
	public AnalyzeThresholdDefectFrame(
		MuiFrame bossframe,
		ImageObj imageobj,
		ImageVorker imagevorker
	)
	{
		super(  bossframe,
			imageobj.getName() + eTcs() + "Thresholded Defect Analysis",
			false,
			100
		) ;

		MoiFrases frases  = new MoiFrases(getClass()) ;
		setNameTitleTcs(imageobj.getName(), frases, "Thresholded Defect Analysis") ;

		this.imageobj = imageobj ;
		this.imagevorker = imagevorker ;
                // Both are private clones of the shared keepers, so edits stay local until dispose
                // writes parms back.
                parms    = AnalyzeThresholdDefectParms.getKeeperCopy() ;
                segparms = AnalyzeSegmentationParms.getKeeperCopy() ;
		// Starts as the worker's default AOI and is replaced whenever the AOI pick dialog reports
		// a new one.
		ipaoi1 = imagevorker.getDefaultAOI() ;

                xltMesgSaveDefects = frases.title(engMesgSaveDefects) ;

		box_aoi = new AOIDescriptionBox(ipaoi1, "") ;

		// The result may be null, so every later use of abort is guarded.
		abort = XxapIpr.aJpxabort(this) ;

		// The range starts at 0..0 and is widened by run once defects exist.
		ni_defect = new MuiNumInput(this, frases,                            "Defect #", null,
					new RefIntVar(0),
					new MoiConstraintLong(0, 0),
					new MoiStrLong(10),
					new MoiIncDecLong(1),
					MuiStyle.intWidth, 4259888) ;

		ni_defects = new MuiNumInput(this, frases,                            "Defects Found", null,
					new RefIntVar(0),
					null,	// no constraints.
					new MoiStrLong(10),
					null,	// no inc/dec.
					MuiStyle.intWidth, false, 59) ;

                ni_xcoord = new MuiNumInput(this, frases,                            "Defect X Coord.", null,
                                        new RefIntVar(0),
                                        null,   // no constraints.
                                        new MoiStrLong(10),
                                        null,   // no inc/dec.
                                        MuiStyle.intWidth, false, 59) ;

                ni_ycoord = new MuiNumInput(this, frases,                            "Defect Y Coord.", null,
                                        new RefIntVar(0),
                                        null,   // no constraints.
                                        new MoiStrLong(10),
                                        null,   // no inc/dec.
                                        MuiStyle.intWidth, false, 59) ;

                // The dox is seeded from the saved listmode; its two items carry the codes 'a' and
                // 'c', which the standard-button handler tests.
                dox_listmode = new MuiDoxInput(this, new RefIntVar(parms.listmode), -1, true, 0) ;
                dox_listmode.addItem(frases, "Analyze and Add",   'a', true) ;
                dox_listmode.addItem(frases, "Clear and Analyze", 'c', true) ;
                dox_listmode.fixVar() ;

                // The table starts with two columns (X and Y) and no rows; setDimensions later
                // sets the row count to the defect count.
                pan_list = new MuiTable(this, "Defects", this, 2, 0, MuiStyle.tableFont()) ;
		
                btn_std = new MuiStdBtn(this, 5) ;

		getMuiInput() ;
		setDisable() ;

		// The menu item strings here are the same command strings that muiAction1 compares, so
		// renaming one requires renaming the other.
		if (useMenu2 || XXAP.guiExplicitCloseButton()) {

			pan_m2bar = new MuiMenu2Bar() ;
					MuiMenu2 mfile = new MuiMenu2(this, this, frases, "File") ;
		     			pan_m2bar.add(mfile) ;
						mfile.add(new MuiMenuItem(frases, "Save Defects")) ;
						mfile.addSeparator() ;
						mfile.add(new MuiMenuItem(frases, "Close")) ;
					MuiMenu2 msetup = new MuiMenu2(this, this, frases, "Setup") ;
		     			pan_m2bar.add(msetup) ;
						msetup.add(new MuiMenuItem(frases, "Segmentation")) ;
						msetup.add(new MuiMenuItem(frases, "Analysis")) ;
					MuiMenu2 manalyze = new MuiMenu2(this, this, frases, "Analyze") ;
		     			pan_m2bar.add(manalyze) ;
						manalyze.add(new MuiMenuItem(frases, "Analyze and Add")) ;
						manalyze.add(new MuiMenuItem(frases, "Clear and Analyze")) ;
						manalyze.add(new MuiMenuItem(frases, "Clear Analysis")) ;
					MuiMenu2 mshow = new MuiMenu2(this, this, frases, "Show") ;
		     			pan_m2bar.add(mshow) ;
						mshow.add(new MuiMenuItem(frases, "Results, List")) ;
						mshow.add(new MuiMenuItem(frases, "Results, One")) ;
			if (XXAP.guiExplicitCloseButton())
					pan_m2bar.add(new MuiMenu2Item(this, this, frases, "Close")) ;
		}

                MuiBoxN box_ai = new MuiBoxN("", new GridBagLayout()) ;
                        AwtX.gridBagAdd(box_ai,  0,  -1,  1,1, GridBagConstraints.WEST, dox_listmode) ;

                // This panel is not added to the frame; it becomes the content of the Analysis
                // dialog when that menu item is chosen.
                pan_analysis = new MuiPanel(new BorderLayout()) ;
                        pan_analysis.add("Center", box_aoi) ;
                        pan_analysis.add("North",  box_ai) ;
                        pan_analysis.add("South",  new MuiFlowPanel(btn_std, abort == null ? null : abort.getComponent())) ;

		MuiPanel pan_one = new MuiPanel(new GridBagLayout()) ;
			 AwtX.gridBagAdd(pan_one,  0,  -1,  1,1, GridBagConstraints.EAST, ni_defect) ;
			 AwtX.gridBagAdd(pan_one,  0,  -1,  1,1, GridBagConstraints.EAST, ni_defects) ;
			 AwtX.gridBagAdd(pan_one,  1,  -1,  1,1, GridBagConstraints.EAST, new Label("    ")) ;
			 AwtX.gridBagAdd(pan_one,  2,  -1,  1,1, GridBagConstraints.EAST, ni_xcoord) ;
			 AwtX.gridBagAdd(pan_one,  2,  -1,  1,1, GridBagConstraints.EAST, ni_ycoord) ;
			 AwtX.gridBagAdd(pan_one,  0,  -1,  1,1, GridBagConstraints.EAST, new Label("  ")) ;

		swingSetLayout(new BorderLayout()) ;
                swingAdd("North", pan_m2bar) ;

			// The card names match the Show menu strings, so muiAction1 can pass the command
			// straight to CardLayout.show.
			pan_card = new MuiPanel(new CardLayout()) ;
				pan_card.add("Results, List",    new MuiBox1(frases, "Results, List",               pan_list)) ;
				pan_card.add("Results, One",     new MuiBox1(frases, "Results, One",                pan_one)) ;


                swingAdd("Center",   pan_card) ;
		pack() ;
		setDefaultLocation() ;
		setVisible(true) ;
	}



/*-----------------------------------------------------------------------------
 *
 *    DISPOSE.
 */
	public void dispose()
	{
                // Saving the working copy as the keeper means the next frame's getKeeperCopy
                // starts from these settings.
                AnalyzeThresholdDefectParms.setKeeper(parms) ;

		if (abort != null)
			abort.abortAndDestruct() ;

		// Only the child dialogs still referenced are disposed; references are cleared in
		// muiAction1 when a dialog closes.
		if (dlg_segment != null)
			dlg_segment.dispose() ;
		if (dlg_analysis != null)
			dlg_analysis.dispose() ;
		if (dlg_save != null)
			dlg_save.dispose() ;

		super.dispose() ;
	}


    	private void setDisable()
	{
	}


    	private void getMuiInput()
	{

                // Copies the selected list mode into parms, so later tests of parms.listmode see
                // the current choice.
                parms.listmode = dox_listmode.getTheVar().get() ;

	}



    	public void muiAction(Object source, Object what, Object cd)
	{
		MuiWaitCursor waitcursor = null ;
		try {
			// Script threads get no wait cursor; the cursor is disposed in finally even if
			// handling throws.
			if (MuiSystem.currentThreadIsScript() == false)
				waitcursor = new MuiWaitCursor(this, 100) ;
			muiAction1(source, what) ;
		} finally {
			if (waitcursor != null)
				waitcursor.dispose() ;
		}
	}


    	public void muiAction1(Object who, Object what)
	{
	synchronized (this) {

		// A child dialog closing clears its reference, so the next menu selection builds a fresh
		// dialog instead of reshowing a disposed one.
		if (who instanceof MuiDialog && (what == null || what instanceof WindowEvent)) {
			if (who == dlg_segment)
				dlg_segment = null ;
			if (who == dlg_analysis)
				dlg_analysis = null ;
			if (who == dlg_save)
				dlg_save = null ;
			return ;
		}

                if (what instanceof AnalyzeSegmentationParms) {
                        // A clone is stored rather than the panel's own object.
                        segparms = (AnalyzeSegmentationParms) ((AnalyzeSegmentationParms) what).clone() ;
			return ;
                }

		// Closing the AOI picker drops its reference, and a picked AOI both replaces ipaoi1 and
		// refreshes the description box.
		if (who instanceof ImageAOIPickDialog && what instanceof WindowEvent) {
			dlg_aoi = null ;
			return ;
		} else if (who instanceof ImageAOIPickDialog && what instanceof ImageAOI1) {
			ipaoi1 = (ImageAOI1) what ;
			box_aoi.setNewAOI(ipaoi1) ;
			return ;
		}

		if (who instanceof MuiInput) {
			getMuiInput() ;
			// When the defect number changes, that defect's coordinates are shown; an index
			// outside defectlist throws from elementAt and leaves the coordinates unchanged.
			if (who.equals(ni_defect)) {
				// Be careful; some of these are local values
				// that may cause array indexes errors.
				try {
					Jpxy ofs = (Jpxy) defectlist.elementAt(((RefInt) ni_defect.getTheVar()).get()) ;
					ni_xcoord.setVar(new RefIntVar(ofs.x)) ;
					ni_ycoord.setVar(new RefIntVar(ofs.y)) ;
				} catch (ArrayIndexOutOfBoundsException ignore) {}
			}
			return ;
		}
	}

		// Menu commands arrive as their item strings.
		if ((who instanceof MuiMenu || who instanceof MuiMenuItem) && what instanceof String) {
			String cs = (String) what ;

                        if (cs.equals("Close"))                   { 	dispose() ;				return ; }

                        // The panel is built under the lock, but showAndTell runs after the lock
                        // is released and only for a newly built panel; reopening just reshows the
                        // dialog.
                        if (cs.equals("Segmentation"))            {     	AnalyzeSegmentationPanel pan = null ;

									synchronized (this) {
										if (dlg_segment != null) {
											dlg_segment.setVisible(true) ;
										} else {
											MoiFrases frases  = new MoiFrases(getClass()) ;
											pan = new AnalyzeSegmentationPanel(this, segparms, imageobj, imagevorker, "NoClean") ;
											dlg_segment  = new MuiDialog(this, this, new Frase(getTitle() + xTcs() + frases.title("Segmentation")), getScriptTitle() + eTcs() + "Segmentation", false, pan) ;
										}
									}
									if (pan != null) {
										pan.showAndTell() ;
									}
									return ;
								}

			synchronized (this) {
                        if (cs.equals("Clear Analysis"))          {     	clearDefects() ;					return ; }

                        // Add starts run on a new thread in the process thread group without
                        // clearing, so new finds are appended; Clear and Analyze empties the list
                        // first.
                        if (cs.equals("Analyze and Add"))         {	(new Thread(MuiSystem.theProcessThreadGroup(), this)).start() ;	return ; }
                        if (cs.equals("Clear and Analyze"))       {	clearDefects() ;
							(new Thread(MuiSystem.theProcessThreadGroup(), this)).start() ;	return ; }

			if (cs.equals("Analysis"))                { 	if (dlg_analysis != null) {
									dlg_analysis.setVisible(true) ;
								} else {
									MoiFrases frases  = new MoiFrases(getClass()) ;
									dlg_analysis = new MuiDialog(
										this, this,
										new Frase(getTitle() + xTcs() + frases.title("Analysis")),
										getScriptTitle() + eTcs() + "Analysis", false, pan_analysis) ;
								}
								return ; }
			// If no card panel exists, the frame's own layout is switched instead.
			if (cs.equals("Results, Summary")	||
                            cs.equals("Results, List")		||
                            cs.equals("Results, One"))                { 	if (pan_card != null)
                                                                                ((CardLayout) pan_card.getLayout()).show(pan_card, cs) ;
									else
										((CardLayout) getLayout()).show(this, cs) ;
                                                                        return ; }
			if (cs.equals("Save Defects"))            { 	if (dlg_save != null) {
									dlg_save.setVisible(true) ;
								} else {
									// The file dialog's result comes back later through muiAction1
									// as an Object[] holding the button name and the file name.
									dlg_save = new MuiFileInputDialog(
										this, this,
										new Frase(getTitle() + xTcs() + xltMesgSaveDefects),
										getScriptTitle() + eTcs() + engMesgSaveDefects,
										MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
										1, cs,
										".txt,.asc,.dat",
										null, MuiSystem.theDefaultDirectory,
										65536) ;
								}
								return ; }
			}

		}

		// Standard button 1 runs an analysis, clearing first when listmode is 'c'; button 4 opens
		// or reshows the AOI picker; other values are ignored.
		if (who.equals(btn_std) && what instanceof Integer) {
			int which = ((Integer) what).intValue() ;
			switch (which) {
				case 1 :	 {synchronized (this) {
							if (parms.listmode == 'c')
								clearDefects() ;
							(thrd = new Thread(MuiSystem.theProcessThreadGroup(), this)).start() ;
						}}
						break ;
				case 4 :	{synchronized (this) {
							if (dlg_aoi == null)
								dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaoi1, 150995072) ;
							else
								dlg_aoi.setVisible(true) ;
						}
						return ; }
			}
		}

	synchronized (this) {

		// Element 0 is the button name and element 1 is the chosen file path.
		if (who instanceof MuiFileInputDialog && what instanceof Object[]) {
			String cs_button = (String) ((Object[]) what)[0] ;
			String cs_file   = (String) ((Object[]) what)[1] ;
			if (cs_button.equals("Save Defects")) {
				FileOutputStream defectos = null ;
				try {
					int defect ;
					defectos = new FileOutputStream(cs_file) ;
					String eolstring = System.getProperties().getProperty("line.separator") ;
					if (eolstring == null) eolstring = "\n" ;
					// The loop has no bound and ends when elementAt runs past the end and throws
					// ArrayIndexOutOfBoundsException; for example, defect 0 at (12,7) is written
					// as "Defect 0", a tab, 12, a tab, 7 and the end-of-line string.
					for (defect = 0; true; defect++) {
						Jpxy ofs = (Jpxy) defectlist.elementAt(defect) ;
						defectos.write((byte) '"') ;
						defectos.write(("Defect ").getBytes()) ;
						defectos.write((Integer.toString(defect)).getBytes()) ;
						defectos.write((byte) '"') ;
						defectos.write((byte) '\t') ;
						defectos.write((Integer.toString(ofs.x)).getBytes()) ;
						defectos.write((byte) '\t') ;
						defectos.write((Integer.toString(ofs.y)).getBytes()) ;
						defectos.write(eolstring.getBytes()) ;
					}
				} catch (ArrayIndexOutOfBoundsException ignore) {
				// end of defect list.
				} catch (FileNotFoundException fnfe) {
					// A file that cannot be opened and an error while writing are reported
					// separately; the stream is closed in finally either way.
					ErrLog.postFileCreate(this, fnfe, cs_file) ;
				} catch (IOException ioe) {
					ErrLog.postFile(this, ioe, cs_file) ;
				} finally {
					try {if (defectos != null)
						defectos.close() ;
					} catch (IOException ignore) {}
				}
			}
		}
	}

	}



	/**
	 * Runs on a thread started from muiAction1; it appends to defectlist and then rebuilds the
	 * defect widgets from the new list size.
	 */
	public void run()
	{
		Object adrs = null ;
                JpixelMem mem = null ;
                Jpximage filtered = null ;
                Jpximage threshed = null ;
                Jpximage synthetic = null ;

    		// An early return inside this try still runs the finally cleanup, but it skips the
    		// widget refresh that follows the try.
    		try {
                	// Skip analysis in restricted modes unless customized.
                	if (!XXAP.okCustomized("Chrontel")
                	    && (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)))
                		return ;

			adrs = imageobj.startAccess() ;
                	if (abort != null)
                        	abort.startProcessing(getTitle()) ;

			// Need to build delayed AOI.
                        synthetic = ipaoi1.build() ;

                        // The image is filtered according to the segmentation colorspace hint and
                        // slice map, into the AOI's buffer.
                        filtered = imageobj.getFilteredPximage(
								segparms.tv1.colorspace.getHint(),
								segparms.tv1.colorspace.getSliceMap(),
                                                                ipaoi1.buffer
                                                        ) ;
                        // Assumes the 'buffer' dimensions are large enough to encompass
                        // the AOI.
                        filtered.xwind(synthetic.wind, 115) ;

			/*** Pixel & Defect Loop ***/
                	// get dimensions etc.
                	Jpxy dims = new Jpxy(filtered.wind.xdim(), filtered.wind.ydim()) ;
                	threshed = new Jpximage() ;
                	// The buffer holds one pixel per window position for a single slice, for
                	// example 40 x 30 = 1200 pixels.
                	mem = new JpixelMem(filtered.d.pixietype, dims.x * dims.y * 1) ;
                		threshed.pximage_memory3(
                        			mem.getAdrs(), mem.getSize(),
                        			dims,
                        			0, filtered.d.pixietype, filtered.d.i_bitsused,
                        			1, // just one slice.
                        			0,0, // indeterminate origin.
                                		0.0f, 0.0f, 0 // indeterminate spacings.
				) ;
			// Mine for defects.
			int[] whites = new int[1] ;
			int[] blacks = new int[1] ;
			// When withinout is 'i' the whites value is 1 and the blacks value is 0; any other
			// mode swaps them.
			whites[0] = 1 ;
			blacks[0] = 0 ;
			if (segparms.withinout != 'i') {
				whites[0] = 0 ;
				blacks[0] = 1 ;
			}
			Jpxipl.pxip8_pixthreshold3(abort, filtered, threshed, segparms.tv1.getIntValue(), segparms.tv2.getIntValue(), whites, blacks, 0) ;
			// Each call that returns 1 leaves a found location in defectloc, relative to the
			// window; adding the window origin gives image coordinates, so (3,5) in a window at
			// (100,40) is stored as (103,45).
			Jpxy defectloc = new Jpxy(-1, 0) ;
                	while (Jpxipl.pxip8_findpixelv(abort, threshed, defectloc, 20, 1, 0) == 1) {
				Jpxy ofs = new Jpxy(defectloc.x + synthetic.wind.nwx, defectloc.y + synthetic.wind.nwy) ;
				defectlist.addElement(ofs) ;
			}

		} catch (JpxerrnoException e) {
                        ErrLog.post(this, e) ;
		} finally {
                	if (abort != null)
                        	abort.endProcessing() ;
			// Cleanup runs whether or not analysis succeeded, and each buffer is freed or
			// destructed only if it was created.
			imageobj.endAccess(adrs) ;
                	if (mem != null)
                        	mem.free() ;
			if (threshed != null)
				threshed.destruct() ;
			if (filtered != null)
				filtered.destruct() ;
			if (synthetic != null)
				synthetic.destruct() ;
		}

		// redo defect list widgets.
		ni_defect.setVar(new RefIntVar(defectlist.size()-1)) ;
		// With 3 defects, the selected defect becomes 2, the count 3 and the allowed range 0..2;
		// with none, the range stays 0..0.
		ni_defects.setVar(new RefIntVar(defectlist.size())) ;
		ni_defect.setConstraints(new MoiConstraintLong(0, defectlist.size() > 0 ? defectlist.size()-1 : 0)) ;
		pan_list.setDimensions(2, defectlist.size()) ;
	}



	/**
	 * Resets every widget that mirrors defectlist, so the count, range and table rows agree with
	 * an empty list.
	 */
	private void clearDefects()
	{
		defectlist.removeAllElements() ;
		ni_defect.setVar(new RefIntVar(0)) ;
		ni_defects.setVar(new RefIntVar(0)) ;
		ni_xcoord.setVar(new RefIntVar(0)) ;
		ni_ycoord.setVar(new RefIntVar(0)) ;
		ni_defect.setConstraints(new MoiConstraintLong(0, 0)) ;
		pan_list.setDimensions(2, defectlist.size()) ;
	}

/*------------------------------------------------------------------------
 *
 *	TABLE STUFF.
 */
	public String coordToValue(MuiTable tbl, int col, int row)
	{
		// Row is the defect index; column 0 gives x and any other column gives y.
		Jpxy ofs = (Jpxy) defectlist.elementAt(row) ;
		return Integer.toString(col == 0 ? ofs.x : ofs.y) ;
	}



	public String coordToScriptHeading(MuiTable tbl, int col, int row)
	{
		return coordToHeading(tbl, col, row) ;
	}




	public String coordToHeading(MuiTable tbl, int col, int row)
	{
		// Negative coordinates mark headings: both negative gives the corner label, a negative
		// column gives the row's defect number, and otherwise the column label is X or Y.
		String csv = "" ;
		if (col < 0 && row < 0)
			csv = "Defect / Coord" ;
		else if (col < 0)
			csv = Integer.toString(row) ;
		else
			csv = col == 0 ? "X" : "Y" ;
		return csv ;
	}



	public Color coordToColor(MuiTable tbl, int col, int row, String value)
	{
		// Every cell uses the standard foreground color and integer width, whatever its value.
		return MuiStyle.foreColor ;
	}




	public int coordToWidth(MuiTable tbl, int col, int row, int defaultWidth)
	{
		return MuiStyle.intWidth ;
	}


}
