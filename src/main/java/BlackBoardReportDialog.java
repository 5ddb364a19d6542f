/*
 * Builds and runs a non-modal dialog that writes BlackBoard cells as text to a file, an RS-232
 * port or the system clipboard. The constructor takes a BlackBoardParms copy, seeds each input
 * widget's variable from one of its fields and lays the widgets out. muiAction copies widget
 * values back into parms on every input change and starts run on a worker thread when a report
 * button is pressed. run clones parms, opens the chosen destination and calls report, which walks
 * volumes, pages, rows and columns between two corner indices. dispose hands parms back to
 * BlackBoardParms.setKeeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.GridBagConstraints;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class BlackBoardReportDialog extends MuiDialog implements MuiInputee, Runnable {
	protected BlackBoard bb;
	protected BlackBoardFrame bbFrame;
	protected MuiNumInput ni_ulcell;
	protected MuiNumInput ni_lrcell;
	protected MuiNumInput ni_padto;
	protected MuiDoxInput dox_mode;
	protected MuiDoxInput dox_filemode;
	protected MuiListInput lst_padmode;
	protected MuiListInput lst_area;
	protected MuiStdBtn btn_std;
	protected MuiTextInput txt_intercell;
	protected MuiTextInput txt_postrow;
	protected MuiTextInput txt_interpage;
	protected MuiTextInput txt_header;
	protected MuiTextInput txt_trailer;
	protected MuiOnInput on_strescape;
	protected MuiOnInput on_cellidprefix;
	protected MuiOnInput on_suffix;
	protected MuiOnInput on_quotes;
	protected MuiOnInput on_skipblankrows;
	/**
	 * Working settings: every widget variable is seeded from a field here, and getMuiInput writes
	 * the widget values back.
	 */
	protected BlackBoardParms parms;
	protected MuiFileInput fi_filename;
	protected RS232ParmPanel pck_rs232parm;
	protected MuiFlip flp_card;
	/**
	 * Set only by the report-then-close button; run's finally reads it to close the dialog once
	 * the worker ends.
	 */
	protected boolean disposeAfterRun = false;
	/**
	 * Non-null while a report worker runs: muiAction then refuses to start another and turns
	 * cancel into an abort request, and run clears it when it finishes.
	 */
	protected volatile Thread thrd = null;
	/**
	 * May be null; every use checks for that, and without it cancel simply closes the dialog and
	 * no abort component is shown.
	 */
	protected Jpxabort abort    = null;

//-----------------------------------------------------------------------
// CTOR.
//-----------------------------------------------------------------------
public BlackBoardReportDialog(BlackBoardFrame parent, BlackBoard bb) {
	super(parent, "Black Board Report", false, 100);
	MoiFrases F = new MoiFrases (getClass());
	setTitle(F, "Black Board Report");
	
	//- instantiate the parms
	parms = BlackBoardParms.getKeeperCopy();
	
	//- initialize this
	this.bb      = bb;
	this.bbFrame = parent;
	
	// The port list is refreshed before the RS-232 panel is built from parms.rs232parm.
	parms.rs232parm.updatePortList(false);
	pck_rs232parm = new RS232ParmPanel(this, parms.rs232parm, 64);
	
	// The character codes given to addItem are the values written back, so reportmode becomes 'f',
	// 's' or 'c', matching the branches in run and the flip keys added below.
	dox_mode = new MuiDoxInput(this, new RefIntVar(parms.reportmode), 
		-1, true, 0);
	dox_mode.addItem(F, "Report to File",      'f', true);
	dox_mode.addItem(F, "Report to RS-232",    's', true);
	dox_mode.addItem(F, "Report to Clipboard", 'c', true);
	
	dox_filemode = new MuiDoxInput(this, new RefIntVar(parms.reportfilemode), 
		-1, true, 0);
	dox_filemode.addItem(F, "File Create/Overwrite", 'o', true);
	dox_filemode.addItem(F, "File Create/Append",    'a', true);
	
	lst_padmode = new MuiListInput(this, new RefIntVar(parms.reportpadmode), 
		F, "Pad Cell", MuiStyle.intWidth, true, 0);
	// The '\0' item yields pad mode 0, which setDisable and report treat as no padding.
	lst_padmode.addItem(F, "None",          (int) '\0');
	lst_padmode.addItem(F, "Left Justify",  'l');
	lst_padmode.addItem(F, "Right Justify", 'r');
	
	lst_area = new MuiListInput(this, new RefIntVar(parms.reportarea), 
		F, "Cells", MuiStyle.intWidth, true, 32);
	// Area 0 reports every page, 'p' the current page, and 'c' the span between the two corner
	// inputs, which setDisable enables only for 'c'.
	lst_area.addItem(F, "All Pages",     0);
	lst_area.addItem(F, "Current Page",  'p');
	lst_area.addItem(F, "Coordinates",   'c');
	
	ni_ulcell = new MuiNumInput(this, F, "Upper Left Corner", null, 
		new RefIntVar(parms.reportulcell),
		new BlackBoardMoiConstraint(false),
		new BlackBoardMoiStr(),
		null,
		MuiStyle.intWidth, 
		20971560);
	
	ni_lrcell = new MuiNumInput(this, F, "Lower Right Corner", null, 
		new RefIntVar(parms.reportlrcell),
		new BlackBoardMoiConstraint(false),
		new BlackBoardMoiStr(),
		null,
		MuiStyle.intWidth, 
		20971560);
		
	txt_intercell = new MuiTextInput(this, F, "Inter Cell Text", 
		new RefStringVar(parms.reportintercell),
		MuiStyle.intWidth, 
		true,
		0);
	
	txt_postrow = new MuiTextInput(this, F, "Post Row Text", 
		new RefStringVar(parms.reportpostrow),
		MuiStyle.intWidth, 
		true,
		0);
	
	txt_interpage = new MuiTextInput(this, F, "Inter Page Text", 
		new RefStringVar(parms.reportinterpage),
		MuiStyle.intWidth, 
		true,
		0);
	
	txt_header = new MuiTextInput(this, F, "Header Text", 
		new RefStringVar(parms.reportheader),
		MuiStyle.intWidth, 
		true,
		0);
	
	txt_trailer = new MuiTextInput(this, F, "Trailer Text", 
		new RefStringVar(parms.reporttrailer),
		MuiStyle.intWidth, 
		true,
		0);
	
	on_strescape = new MuiOnInput(this, new RefIntVar(parms.reportstrescape), 
		-1, 1, F, "Text has \\ Codes", true, true,
		2096);
	on_strescape.
		setTip(F, 
			"The Inter Cell Text, Post Row Text, Inter Page Text, "+
			"Header Text, and Trailer Text, above, are "+
			"interpreted as possibly containing "+
			"embedded '\\' codes to indicate ASCII control characters.");
	
	on_cellidprefix = new MuiOnInput(this, new RefIntVar(parms.reportcellidprefix), 
		-1, 1, F, "Prefix Cell w. Name", true, true,
		2096);
	on_cellidprefix.
		setTip(F,
			"The cell's name, such as A0B4=, is prepended to the cell's reported value.");
	
	on_suffix = new MuiOnInput(this, new RefIntVar(parms.reportsuffix), 
		-1, 1, F, "Include Suffix", true, true,
		2096);
	on_suffix.
		setTip(F,
			"Any suffix, such as number base, is appended to the cell's reported value.");

	on_quotes = new MuiOnInput(this, new RefIntVar(parms.reportquotes), 
		-1, 1, F, "Quote (\") Strings", true, true,
		2096);
	on_quotes.
		setTip(F,
			"The reported value of non-numeric cells are surrounded by quotes.");

	on_skipblankrows = new MuiOnInput(this, new RefIntVar(parms.reportskipblankrows), 
		-1, 1, F, "Skip Blank Rows", true, true,
		2096);
	on_skipblankrows.
		setTip(F,
			"Don't report rows in which all cells or clear or blank");
	
	
	// The file name is not kept in parms; it starts empty and run asks for one if it is still
	// empty at report time.
	fi_filename = new MuiFileInput(this, this, new RefStringVar(""), 
		F, "File Name", null, F, "Save Data",		
		true, MuiStyle.strWidth, 0, 1, 0, ".txt,.asc,.dat",
		MuiSystem.theDefaultDirectory);

	ni_padto = new MuiNumInput(this, F, "Pad Cell To Width", null,
		new RefIntVar(parms.reportpadto),  
		new MoiConstraintLong(0,1000),
		new MoiStrLong(10),
		new MoiIncDecLong(1),
		(MuiStyle.intWidth * 4) / 8,
		4259840);
	
	btn_std = new MuiStdBtn(this, 11);
	
	// May return null, which decides whether an abort component joins the button row and whether
	// cancel can interrupt a report.
	abort = XxapIpr.aJpxabort(this);
	// Sets the enabled state of the pad-width and corner inputs from the initial parms values.
	setDisable();

//-----------------------------------------------------------------------
// assemble the components
//-----------------------------------------------------------------------
{	MuiPanel pnl_area_qual = 
		new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pnl_area_qual, 
		0, -1, 1, 1, 
		GridBagConstraints.EAST, lst_area);
	AwtX.gridBagAdd(pnl_area_qual, 
		0, -1, 1, 1, 
		GridBagConstraints.EAST, ni_ulcell);
	AwtX.gridBagAdd(pnl_area_qual, 
		0, -1, 1, 1, 
		GridBagConstraints.EAST, ni_lrcell);

	MuiPanel pnl_format_qual = 
		new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pnl_format_qual, 
		0, -1, 1, 1, 
		GridBagConstraints.EAST, lst_padmode);
	AwtX.gridBagAdd(pnl_format_qual, 
		0, -1, 1, 1, 
		GridBagConstraints.EAST, ni_padto);
	AwtX.gridBagAdd(pnl_format_qual, 
		0, -1, 1, 1, 
		GridBagConstraints.EAST, on_cellidprefix);
	AwtX.gridBagAdd(pnl_format_qual, 
		0, -1, 1, 1, 
		GridBagConstraints.EAST, on_suffix);
	AwtX.gridBagAdd(pnl_format_qual, 
		0, -1, 1, 1, 
		GridBagConstraints.EAST, on_quotes);
	AwtX.gridBagAdd(pnl_format_qual, 
		0, -1, 1, 1, 
		GridBagConstraints.EAST, on_skipblankrows);
	// A blank label in column 1 separates the column 0 toggles from the column 2 text fields.
	AwtX.gridBagAdd(pnl_format_qual, 
		1, -1, 1, 1, 
		GridBagConstraints.EAST, new Label("   "));
	AwtX.gridBagAdd(pnl_format_qual, 
		2, -1, 1, 1, 
		GridBagConstraints.EAST, txt_intercell);
	AwtX.gridBagAdd(pnl_format_qual,
		2, -1, 1, 1, 
		GridBagConstraints.EAST, txt_postrow);
	AwtX.gridBagAdd(pnl_format_qual,
		2, -1, 1, 1, 
		GridBagConstraints.EAST, txt_interpage);
	AwtX.gridBagAdd(pnl_format_qual, 
		2, -1, 1, 1, 
		GridBagConstraints.EAST, txt_header);
	AwtX.gridBagAdd(pnl_format_qual, 
		2, -1, 1, 1, 
		GridBagConstraints.EAST, txt_trailer);
	AwtX.gridBagAdd(pnl_format_qual, 
		2, -1, 1, 1, 
		GridBagConstraints.EAST, on_strescape);

	MuiBoxN pnl_file_group =
		new MuiBoxN(F, "File Parameters", new GridBagLayout());
	
	AwtX.gridBagAdd(pnl_file_group, 
		0, -1, 1, 1, 
		GridBagConstraints.WEST, fi_filename);
	AwtX.gridBagAdd(pnl_file_group, 
		0, -1, 1, 1, 
		GridBagConstraints.CENTER, dox_filemode);

	// One card per report mode, keyed by the same characters as the dox_mode items, so
	// setFlip(parms.reportmode) shows the file, RS-232 or empty clipboard panel.
	flp_card = new MuiFlip();
	flp_card.addFlip('f',		pnl_file_group);
	flp_card.addFlip(
		's',
		new MuiBox1(F, "RS-232 Parameters", pck_rs232parm)
	);
	MuiPanel pnlNull = new MuiPanel();
	flp_card.addFlip(
		'c',
		new MuiBox1("", pnlNull, 131072)
	);
	flp_card.setFlip(parms.reportmode);
	swingSetLayout(new BorderLayout());

	swingAdd(BorderLayout.WEST,
		new MuiBox1(F, "Operation", dox_mode)
	);
	
	swingAdd(BorderLayout.NORTH,
		new MuiBorderPanel(null,
			new MuiBox1(F, "Cells",  pnl_area_qual),
			new MuiBox1(F, "Format", pnl_format_qual),
			null,
			null
		)
	);
	
	swingAdd(BorderLayout.CENTER, flp_card);
	
	swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(btn_std, (abort == null ? null : abort.getComponent())));
	
	pack();}
	
//-----------------------------------------------------------------------
// initialize this
//-----------------------------------------------------------------------
{	setDefaultLocation();
	setVisible(true);}

}//(constructor)

/**
 * Reached from cancel and from run's finally when disposeAfterRun is set; parms is handed back
 * before the abort helper is destroyed.
 */
public void dispose() {
	BlackBoardParms.setKeeper(parms);
	if (abort != null) { abort.abortAndDestruct(); };
	super.dispose();
}/*dispose*/

/**
 * Pad width is active only when a pad mode is chosen, the corners only for area 'c'; parms must
 * already hold the widget values.
 */
private void setDisable() {
	ni_padto.setActive(parms.reportpadmode != 0, 0);
	ni_ulcell.setActive(parms.reportarea=='c',
		0);
	ni_lrcell.setActive(parms.reportarea=='c',
		0);
}/*setDisable*/

/**
 * Copies every widget's current value into parms; the RS-232 settings are taken separately in
 * muiAction, and number and text inputs need casts to read their variables.
 */
private void getMuiInput() {
	parms.reportmode        = dox_mode       .getTheVar().get();
	parms.reportfilemode    = dox_filemode   .getTheVar().get();
	parms.reportpadmode     = lst_padmode    .getTheVar().get();
	parms.reportarea        = lst_area       .getTheVar().get();
	parms.reportstrescape   = on_strescape   .getTheVar().get();
	parms.reportcellidprefix= on_cellidprefix.getTheVar().get();
	parms.reportsuffix      = on_suffix      .getTheVar().get();
	parms.reportquotes      = on_quotes      .getTheVar().get();
	parms.reportskipblankrows = on_skipblankrows.getTheVar().get();
	parms.reportulcell      = ((RefInt)ni_ulcell.getTheVar()).get();
	parms.reportlrcell      = ((RefInt)ni_lrcell.getTheVar()).get();
	parms.reportpadto       = ((RefInt)ni_padto.getTheVar()) .get();	
	parms.reportintercell   = ((RefString)txt_intercell.getTheVar()).get();
	parms.reportpostrow     = ((RefString)txt_postrow.getTheVar())  .get();
	parms.reportinterpage   = ((RefString)txt_interpage.getTheVar()).get();
	parms.reportheader      = ((RefString)txt_header.getTheVar())   .get();
	parms.reporttrailer     = ((RefString)txt_trailer.getTheVar())  .get();
}/*getMuiInput*/

public void muiAction(Object source, Object target, Object param) {
// Input handling takes the same lock as the thread-start blocks below, so a thrd check and set
// cannot interleave with parms updates.
synchronized (this) {
	if (source == pck_rs232parm) {
		parms.rs232parm = (RS232SerialControlParms) pck_rs232parm.getParms();
		getMuiInput();
		return;
	};
	if (source == dox_mode) {
		getMuiInput();
		// After switching the card, control continues to the MuiInput test below, which re-reads
		// the inputs and refreshes setDisable if dox_mode matches it.
		flp_card.setFlip(parms.reportmode);;
		// no return -- falls through
	};
	if (source instanceof MuiInput) {
		getMuiInput();
		setDisable();
		return;
	};}
	
	if (source.equals(btn_std)) {
		// btn_std reports its button code in target; anything else is ignored.
		if (!(target instanceof Integer)) { return; };
	switch (((Integer) target).intValue()) {
		case 2: // cancel, or abort a running report
			// With a worker running and an abort helper present, only the abort flag is raised;
			// report sees it at its next poll and run's finally restores the dialog.
			if (thrd != null && abort != null) { 
				abort.setAbort();
			} else {
				dispose();
			};
			break;
		case 8: // report, then close
		synchronized(this) { 
			// A second press while a report runs is ignored.
			if (thrd != null) { break; };
			// Set before the thread starts so the worker's finally sees it.
			disposeAfterRun = true;
			(thrd = new Thread(MuiSystem.theProcessThreadGroup(), this)).start();
		}
			break;
		case 1: // report, keep the dialog open
		synchronized(this) { 
			if (thrd != null) { break; };
			(thrd = new Thread(MuiSystem.theProcessThreadGroup(), this)).start();
		}
			break;
	}
}
}/*muiAction*/

/**
 * Worker body; the outer finally restores the buttons, clears thrd and disposes if requested on
 * every exit, including the early returns.
 */
public void run() {
try { // --> finally
	if (XxapIpr.isDemoMode(true, 1)
	||  XxapIpr.isLiteMode(true, 1)
	||  XxapIpr.isLtdMode (true, 1)
	) { 
		return;
	};
	btn_std.setEnabled(-3, false);
	// Button 2, the cancel code handled in muiAction, is re-enabled only when an abort helper
	// exists, so pressing it can interrupt the report.
	btn_std.setEnabled( 2, abort != null);

	// The report works from this clone, not from parms, which muiAction may keep updating.
	BlackBoardParms parmsCopy = (BlackBoardParms) parms.clone();
	
	if (parmsCopy.reportmode == 'f') {
		String fname = fi_filename.getTheVar().get();
		// An empty name opens a file dialog; if that also yields nothing, an error is posted and
		// no report is made.
		if (fname.length() == 0) {
			fname = MuiFileDialog.askFileName(
				getFrame(), 
				fi_filename.getBrowseTitle(), 
				MuiSystem.theDefaultDirectory, 
				1, 
				".txt,.asc,.dat");
			if (fname.length() == 0) { ErrLog.postNoFileName(this); return; };
		};
		
		FileOutputStream fos = null; try {
			// Appends only for file mode 'a'; any other mode truncates an existing file.
			fos = new FileOutputStream(fname, parmsCopy.reportfilemode == 'a');
			report(parmsCopy, fos, null/*xmt*/, null/*rpt*/);
		} catch (FileNotFoundException fnfe) {
			ErrLog.postFileCreate(this, fnfe, fname);
			return;
		} catch (IOException ioe) {
			ErrLog.postFile(this, ioe, fname);
			return;
		} finally {
			// Errors on close are dropped so they cannot mask the report's own outcome.
			try { if (fos != null) { fos.close(); }; } catch (IOException ioe) {};
		}
		return;
	};
	
	// Any mode other than 'f' or 's' goes to the clipboard; the StringSelection serves as both the
	// contents and their owner.
	if (parmsCopy.reportmode != 's') {
		StringBuffer sb = new StringBuffer();
		try {
			report(parmsCopy, null/*fos*/, null/*xmt*/, sb);
			StringSelection ss = new StringSelection(new String(sb));
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
		} catch (IOException ioe) { //shouldn't occur
			return;
		};
		return;
	};
	
	RS232SerialControl xmt = null; try {
		xmt = new RS232SerialControl(parmsCopy.rs232parm);
		// A port that did not open is reported by name; the finally below still destructs xmt.
		if (!xmt.isOpen()) {
			ErrLog.post(this, new SerialControlException(
				-21,
				StringX.format(SerialControlException.mesgNoPort, parmsCopy.rs232parm.portName())
			));
			return;
		};

		try {
			report(parmsCopy, null/*fos*/, xmt, null/*sb*/);
		} catch (IOException ioe) {
			return;
		}

	} finally {
		if (xmt != null) { 
			xmt.destruct();
		};	}
} finally {
	btn_std.setActive(true, 0);
	thrd = null;
	if (disposeAfterRun) { dispose(); };
}}/*run*/

/**
 * Output goes to fos if non-null, else xmt, else sb, checked in that order at every write; writes
 * may throw IOException, and the abort helper's start and end calls bracket the whole walk.
 */
public void report(BlackBoardParms parmsCopy, OutputStream fos, RS232SerialControl xmt, StringBuffer sb) 
			throws IOException {
	int bCancelCounter = 0; try {
		if (abort != null) { 
			abort.startProcessing(getTitle());
		};
		
		// corner indices: [0] upper left, [1] lower right; each {vol, page, col, row}
		int cc[][];
	// Area 0 uses the widest id span; the column and row bounds are narrowed to each page's size
	// inside the loop.
	if (parmsCopy.reportarea == 0) {
		cc = bb.getCellCornerIndices(
			bb.getCellId(0,0,0,0),
			bb.getCellId(25, 9, 62, 65534)
		);
	} else if (parmsCopy.reportarea == 'p') {
		// Both corners come from the page's own id, then the lower-right column and row become its
		// last ones, e.g. 10 columns and 20 rows give 9 and 19.
		BlackBoardPage pg = bbFrame.getCurrentPage();
		cc = bb.getCellCornerIndices(pg.cellid, pg.cellid);
		cc[1][2] = pg.getColumns()-1;
		cc[1][3] = pg.getRows()-1;
	} else {
		cc = bb.getCellCornerIndices(parmsCopy.reportulcell, parmsCopy.reportlrcell);
	};
		
		String hdrStr;
		String trlStr;
		String intcStr;
		String postrcStr;
		String intpgStr;
		// Backslash codes are expanded only when the escape option is on.
		if (parmsCopy.reportstrescape == 0) {
			hdrStr    = parmsCopy.reportheader;
			trlStr    = parmsCopy.reporttrailer;
			intcStr   = parmsCopy.reportintercell;
			postrcStr = parmsCopy.reportpostrow;
			intpgStr  = parmsCopy.reportinterpage;
		} else {
			hdrStr    = StringX.parseEscapes(parmsCopy.reportheader, true);
			trlStr    = StringX.parseEscapes(parmsCopy.reporttrailer, true);
			intcStr   = StringX.parseEscapes(parmsCopy.reportintercell, true);
			postrcStr = StringX.parseEscapes(parmsCopy.reportpostrow, true);
			intpgStr  = StringX.parseEscapes(parmsCopy.reportinterpage, true);
		};
		// Bytes use the platform default charset; the clipboard path appends the Strings instead.
		byte[] hdrBytes = hdrStr.getBytes();
		byte[] trlBytes = trlStr.getBytes();
		byte[] intcBytes = intcStr.getBytes();
		byte[] postrcBytes = postrcStr.getBytes();
		byte[] intpgBytes = intpgStr.getBytes();
		int vol,pg,col,row;
		
		if (fos != null) { 
			fos.write(hdrBytes); 
		} else if (xmt != null) { 
			xmt.xmt(hdrBytes); 
		} else { 
			sb.append(hdrStr); 
		};
		
		// The label lets an abort seen in any nested loop leave all of them at once; the trailer
		// is still written afterward.
		cells:
		for (vol=cc[0][0]; vol<=cc[1][0]; vol++)
		for (pg =cc[0][1]; pg <=cc[1][1]; pg++ ) { 
			if (abort != null) {	
				// The shared counter rises with every poll across all loops and is masked to
				// 0..4095 before it is passed.
				if (abort.abortfunc(bCancelCounter++&0xfff,0xfff) != 0) { break cells; };
			};
			
			BlackBoardPage bbpg = bb.getPage(vol, pg, false);
			// A missing page yields no rows and no inter-page text.
			if (bbpg == null) { continue; };
		
		// For area 0 the bounds are rewritten per page, e.g. a page of 8 columns sets cc[1][2] to
		// 7.
		if (parmsCopy.reportarea == 0) {
			cc[1][2] = bbpg.getColumns()-1;
			cc[1][3] = bbpg.getRows()-1;
		};
			for (row=cc[0][3]; row<=cc[1][3]; row++) { 
				if (abort != null) {	
					if (abort.abortfunc(bCancelCounter++&0xfff,0xfff) != 0) { break cells; };
				};
			// The blank-row scan starts at column 0, not cc[0][2], and stops at the first
			// non-blank text or when getCell throws past the last column; absent cells count as
			// blank, and a skipped row gets no post-row text.
			if (parmsCopy.reportskipblankrows != 0) {
				boolean allblank = true;
				int colb = 0;
				while (allblank) {
					try {
						BlackBoardCell bbc = bbpg.getCell(colb, row, false);
						if (bbc != null) {
							String str = bbc.state.text;
							str = str.trim();
							allblank = str.length() == 0;
						};
					} catch (IllegalArgumentException iae) { 
						break;
					};
					colb++;
				};
				if (allblank) { continue; };
			};
				for (col=cc[0][2]; col<=cc[1][2]; col++) {
					if (abort != null) {	
						if (abort.abortfunc(bCancelCounter++&0xfff,0xfff) != 0) { break cells; };
					};
					// An absent cell reports an empty value and, unless the lookup throws, an
					// empty name.
					String str = ""; 
					String cellidStr = "";
					try {
						BlackBoardCell bbc = bbpg.getCell(col, row, false);
						if (bbc != null) {
							BlackBoardCellState bbcs = bbc.state;
							
							str = bbcs.text;
							if (parmsCopy.reportsuffix != 0) { 
								str += bbcs.suffix;
							};
							// Quotes go only around cells with no number or a string number;
							// numeric cells stay bare.
							if (parmsCopy.reportquotes != 0 
							&& (bbcs.N == null || bbcs.N.isString())
							) { 
								str = '"' + str + '"';
							};
							cellidStr = bbc.getCellName(false);
						};
					} catch (IllegalArgumentException iae) { 
						// When the position is out of range, the name is formed from the page id
						// OR (col<<16) OR row, e.g. column 3 row 5 adds 0x30005, and the value
						// stays empty.
						cellidStr = bb.bbMoiStr.valueStr(
							new RefIntVar(
								bbpg.cellid
							|	(col<<16)
							|	row
							)
						);
					};
					
					if (parmsCopy.reportcellidprefix != 0) {
						if (fos != null) {
							fos.write(cellidStr.getBytes());
							fos.write("=".getBytes());
						} else if (xmt != null) {
							xmt.xmt(cellidStr.getBytes());
							xmt.xmt("=".getBytes());
						} else {
							sb.append(cellidStr);
							sb.append("=");
						};
					};
					
					// Padding applies only when enabled and the value is shorter, e.g. width 6 and
					// "42" give four spaces: 'l' appends them, any other mode prepends; the name
					// prefix lies outside the padded width.
					if (parmsCopy.reportpadmode == 0
					|| str.length() >= parmsCopy.reportpadto) {
						if (fos != null) {
							fos.write(str.getBytes());
						} else if (xmt != null) {
							xmt.xmt(str.getBytes());
						} else {
							sb.append(str);
						};
					} else {
						String padding = StringX.repeatedChars(' ', parmsCopy.reportpadto - str.length());
						if (parmsCopy.reportpadmode == 'l') {
							str += padding;
						} else {
							str = padding + str;
						};
						if (fos != null) {
							fos.write(str.getBytes());
						} else if (xmt != null) {
							xmt.xmt(str.getBytes());
						} else {
							sb.append(str);
						};
					};
					// Inter-cell text goes between columns, never after the last.
					if (col != cc[1][2]) { 
						if (fos != null) { 
							fos.write(intcBytes);
						} else if (xmt != null) { 
							xmt.xmt(intcBytes);
						} else { 
							sb.append(intcStr); 
						};
					};
				};
				if (fos != null) {
					fos.write(postrcBytes);
				} else if (xmt != null) { 
					xmt.xmt(postrcBytes); 
				} else { 
					sb.append(postrcStr); 
				};
				// On a serial port, each row is drained in 10 ms sleeps until the queue empties or
				// an abort is seen.
				if (xmt != null) {
					try {
						while (xmt.xmtDataQueued() && (abort == null || abort.abortfunc(bCancelCounter++&0xfff,0xfff) == 0)) {
							Thread.sleep(10L);
						};
					} catch (InterruptedException ie) {};
				};
			};
			// Inter-page text is skipped only after the last page index, even when later pages are
			// missing.
			if (pg != cc[1][1]) { 
				if (fos != null) { 
					fos.write(intpgBytes);
				} else if (xmt != null) { 
					xmt.xmt(intpgBytes);
				} else {
					sb.append(intpgStr); 
				};
			};
		};
		if (fos != null) {
			fos.write(trlBytes);
		} else if (xmt != null) { 
			xmt.xmt(trlBytes); 
			// Waits until the queued trailer is sent, or an abort, before report returns and run
			// destructs the port.
			try {
				while (xmt.xmtDataQueued() && (abort == null || abort.abortfunc(bCancelCounter++&0xfff,0xfff) == 0)) {
					Thread.sleep(10L);
				};
			} catch (InterruptedException ie) {};
		} else { 
			sb.append(trlStr); 
		};
		
		return;
	} finally {
		// Runs on every exit, including exceptions, so the abort helper always leaves its
		// processing state.
		if (abort != null) { 
			abort.endProcessing();
		};
	}	
}/*report*/

}/*class BlackBoardReportDialog*/
