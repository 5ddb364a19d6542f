import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

//*---------------------------------------------------------------------------*|
//*  BlackBoard -- blackboard of cells, organised in volumes and pages.       *|
//*                                                                           *|
//*===========================================================================*|
class BlackBoard implements MuiBlackBoard, Runnable {
//*---------------------------------------------------------------------------*|

	// blackboard page constants
	static final int DFLTROWS = 10;
	static final int DFLTCOLS = 10;

	/**
	 * Field maxima are one below the all-ones mask, so isValid rejects row 65535 and column 63
	 * even though an id has room for them.
	 */
	static final int MAXROWS = (1<<16)-1;
	static final int MAXCOLS = (1<<6)-1;

	/**
	 * PAGES fits the 4 page bits (0..15) and VOLS the 5 volume bits (0..31); the unused values
	 * 10..15 and 26..31 fail isValid.
	 */
	static final int PAGES = 10;
	static final int VOLS = 26;

	// a cell id packs volume, page, column and row into one int
	static final int ROWSHIFT = 0;
	/**
	 * Layout from bit 0 up: row 16 bits, column 6, page 4, volume 5, so a valid id never sets bit
	 * 31.
	 */
	static final int COLSHIFT = ROWSHIFT + 16;  // row bits
	static final int PAGESHIFT = COLSHIFT + 6;  // column bits
	static final int VOLSHIFT = PAGESHIFT + 4;  // page bits
	static final int ROWMASK = (1<<16)-1;
	static final int COLMASK = (1<<6)-1;
	static final int PAGEMASK = (1<<4)-1;
	static final int VOLMASK = (1<<5)-1;
  /**
   * Covers the row and column fields together, i.e. a cell's position within its page.
   */
  static final int ROWCOLMASK = (1<<(6+16))-1;
	/**
	 * All bits set, so its volume field reads 31 and isValid rejects it.
	 */
	static final int NOCELL = -1;
	static final String cellNameSeparator = "";

	// volumes of pages of cells, created on demand
	private Object[] volumes = new Object[VOLS];

	// a receiver that a cell exports to
	class ExporteeInfo {
		MuiBlackBoardListener bbl;	// listener to export to
		Window window;		            // window this is associated with
		String label;										// label of the receiver
	};
	// cells that have receivers
	private Vector exporterList = new Vector();

	// cells that need exporting IRREGARDLESS of whether there is an active importee.
	// examples: time, clock.
	Vector exportNeededList = new Vector();
	Vector timeList = new Vector();
	Vector clockList = new Vector();
	Vector evalList = new Vector();

  /**
   * Shared instance; getMoiStr hands out a new one instead.
   */
  public static BlackBoardMoiStr bbMoiStr = new BlackBoardMoiStr();

	public BlackBoard() {
		thrdGroup = new ThreadGroup(MuiSystem.theThreadNamePrefix + "-BlackBoard");
		thrdTimer = new Thread(thrdGroup, this, "Timer");
		// A daemon thread, so this permanent loop does not keep the JVM from exiting.
		thrdTimer.setDaemon(true);
		thrdTimer.start();
		MoiFrases f = new MoiFrases(getClass());
		mesgSlow =       f.ferror("BlackBoard: Threads started, but not finished within 10 seconds.");
		mesgDependencies =       f.ferror("BlackBoard: Expression in cell {0} is dependent on more than 25 levels of other expressions.");
	}

	// get a page.  creates it only if setPage is set
	public synchronized BlackBoardPage getPage(int vol, int page, boolean setPage) {
		// Pages are created lazily under the blackboard lock, so two callers cannot install
		// different pages in the same slot. A vol or page index outside the arrays yields null
		// rather than an exception.
		Object[] volume = null;
		Object blackBoardPage = null;

		try {
			// this volume already exists?
			volume = (Object[])volumes[vol];
			if (volume != null) {
				// this page existing or non-existing?
				blackBoardPage = volume[page];
				if (blackBoardPage != null) {
					return (BlackBoardPage)blackBoardPage;
				}
			}
		}

		// out of bounds.
		catch (ArrayIndexOutOfBoundsException aioob) {
			return null;
		}

		// the volume and/or blackboard page does not exist, and we are not allowed to create
		if (setPage == false) return null;

		// this page does not exist.  create one.
		blackBoardPage = new BlackBoardPage(this, vol, page, DFLTROWS, DFLTCOLS);

		// create volume and set blackboard page
		try {
			// create volume if it does not exist
			if (volume == null) {
				// A new volume starts with PAGES empty slots, filled one page at a time on demand.
				volume = new Object[PAGES];  // need to instantiate it
				volumes[vol] = volume;
			}
			// set blackboard page
			volume[page] = blackBoardPage;
			return (BlackBoardPage)blackBoardPage;
		}
		catch (ArrayIndexOutOfBoundsException aioob) {
			// out of bounds.
			return null;
		}
	}

	// get the cell associated with an index.  if the cell does not exist and setCell, set the cell.
	public synchronized BlackBoardCell getCell(int nameIndex, boolean setPage, boolean setCell) throws IllegalArgumentException {
		// first get the page via the page number, and if there is no such page, throw
		BlackBoardPage bpage = getPage((nameIndex >> VOLSHIFT) & VOLMASK, (nameIndex >> PAGESHIFT) & PAGEMASK, setPage);
		// Null means the page is missing and setPage is false, or an index is out of range; the
		// import and receiver paths catch this and drop the request.
		if (bpage == null) throw (new IllegalArgumentException());
		// then get the cell
		return bpage.getCell(nameIndex, setCell);
	}

	// check whether the cell index is valid
	public final static boolean isValid(int nameIndex) {
		// Fields are checked after masking, so a negative id is judged by its masked fields, not
		// rejected for its sign.
		if (   ((nameIndex >> VOLSHIFT) & VOLMASK) < VOLS
				&& ((nameIndex >> PAGESHIFT) & PAGEMASK) < PAGES
				&& ((nameIndex >> COLSHIFT) & COLMASK) < MAXCOLS
				&& ((nameIndex >> ROWSHIFT) & ROWMASK) < MAXROWS) return true;
		return false;
	}

	// get the indices of a cell given its id
	public final static int[] getCellIndices(int nameIndex) {
		// Order is volume, page, column, row, the same order getCellId expects.
		int[] ret = new int[4];
		ret[0] = (nameIndex >> VOLSHIFT) & VOLMASK;
		ret[1] = (nameIndex >> PAGESHIFT) & PAGEMASK;
		ret[2] = (nameIndex >> COLSHIFT) & COLMASK;
		ret[3] = (nameIndex >> ROWSHIFT) & ROWMASK;
		return ret;
	}

	// get the id of a cell given indices
	public final static int getCellId(int[] i) {
    // Parts are added, not masked, so a part past its field carries into the next one: column 64
    // gives column 0 on the next page. Keep each part within its field.
    return (i[0] << VOLSHIFT) + (i[1] << PAGESHIFT) + (i[2] << COLSHIFT) + (i[3] << ROWSHIFT);
	}

	// get the id of a cell given indices
	public final static int getCellId(int v, int p, int c, int r) {
    // Example: getCellId(1, 2, 3, 4) = (1<<26)+(2<<22)+(3<<16)+4 = 75694084.
    return (v << VOLSHIFT) + (p << PAGESHIFT) + (c << COLSHIFT) + (r << ROWSHIFT);
	}

	// given cell IDs, get lower and upper cell index corners
	public final static int[][] getCellCornerIndices(int c1, int c2) {
		int[][] rangeIdcs = new int[2][];
		rangeIdcs[0] = BlackBoard.getCellIndices(c1);
		rangeIdcs[1] = BlackBoard.getCellIndices(c2);
		int tmp;
		// Each axis is ordered on its own, so the corners need not be either input: (0,0,5,1) and
		// (0,0,2,8) give lower (0,0,2,1) and upper (0,0,5,8).
		if (rangeIdcs[0][0] > rangeIdcs[1][0]) { tmp = rangeIdcs[0][0];  rangeIdcs[0][0] = rangeIdcs[1][0];  rangeIdcs[1][0] = tmp; }
		if (rangeIdcs[0][1] > rangeIdcs[1][1]) { tmp = rangeIdcs[0][1];  rangeIdcs[0][1] = rangeIdcs[1][1];  rangeIdcs[1][1] = tmp; }
		if (rangeIdcs[0][2] > rangeIdcs[1][2]) { tmp = rangeIdcs[0][2];  rangeIdcs[0][2] = rangeIdcs[1][2];  rangeIdcs[1][2] = tmp; }
		if (rangeIdcs[0][3] > rangeIdcs[1][3]) { tmp = rangeIdcs[0][3];  rangeIdcs[0][3] = rangeIdcs[1][3];  rangeIdcs[1][3] = tmp; }
		return rangeIdcs;
	}

	// given cell ID, advance to the next cell within the given range, wrapping to the range start in any axis that runs out
	public static int incrementCellId(int c, int range1, int range2, int howmuch) {
		// get corner cell indexes
		int[][] rangeIdcs = getCellCornerIndices(range1, range2);
		// cell indexes
		int[] i = getCellIndices(c);
		// simple increment across
		i[3] = i[3] + howmuch;
		// advance down unto the next line if we exceeded easy increment
		if (i[3] > rangeIdcs[1][3]) {
			// The same step is added to every axis that overflows; the overflowed axis itself is
			// only put back by the clamping below.
			i[2] = i[2] + howmuch;
			// advance to next page / columns if we exceeded for the line
			if (i[2] > rangeIdcs[1][2]) {
				i[1] = i[1] + howmuch;
				// advance to next volume / pages if we exceeded for the column
				if (i[1] > rangeIdcs[1][1]) {
					i[0] = i[0] + howmuch;
				}
			}
		}
		// test for limits in any axis
		if (i[0] < rangeIdcs[0][0] || i[0] > rangeIdcs[1][0]) i[0] = rangeIdcs[0][0];
		// An axis outside the range resets to its lower bound, not modulo: rows 0..9, row 8, step
		// 3 gives 11, then row 0 with the column advanced by 3. Overflowing the last column and
		// page falls back to the start of the range.
		if (i[1] < rangeIdcs[0][1] || i[1] > rangeIdcs[1][1]) i[1] = rangeIdcs[0][1];
		if (i[2] < rangeIdcs[0][2] || i[2] > rangeIdcs[1][2]) i[2] = rangeIdcs[0][2];
		if (i[3] < rangeIdcs[0][3] || i[3] > rangeIdcs[1][3]) i[3] = rangeIdcs[0][3];
		return getCellId(i);
	}

  // fix intended cell position within bounds of range
	public static int fixWithinCornerCells(int c, int range1, int range2) {
		// get corner cell indexes
		int[][] rangeIdcs = getCellCornerIndices(range1, range2);
		// cell indexes
		int[] i = getCellIndices(c);
		// test for limits in any axis
		if (i[0] < rangeIdcs[0][0] || i[0] > rangeIdcs[1][0]) i[0] = rangeIdcs[0][0];
		// An axis outside the range snaps to the lower corner, not the nearest edge: row 12 in
		// rows 0..9 becomes 0.
		if (i[1] < rangeIdcs[0][1] || i[1] > rangeIdcs[1][1]) i[1] = rangeIdcs[0][1];
		if (i[2] < rangeIdcs[0][2] || i[2] > rangeIdcs[1][2]) i[2] = rangeIdcs[0][2];
		if (i[3] < rangeIdcs[0][3] || i[3] > rangeIdcs[1][3]) i[3] = rangeIdcs[0][3];
		return getCellId(i);
	}

	// set up a receiver for a cell
	@Override
	public void addReceiver(MuiBlackBoardListener bbl, int cellId, Window w, String winLabel) {
		try {
			// try to get the cell
			BlackBoardCell bbcell = getCell(cellId, true, true);
			// set up an exporteeInfo describing the receiver
			ExporteeInfo ei = new ExporteeInfo();
			ei.bbl = bbl;
			ei.window = w;
			ei.label = winLabel;
			// The list is created under the cell lock so two concurrent callers cannot each
			// install a fresh list and lose entries.
			synchronized(bbcell) {
				if (bbcell.exporteeList == null) {
					bbcell.exporteeList = new Vector();
				}
			}
			// No duplicate check; registering the same listener twice on a cell gives two entries.
			bbcell.exporteeList.addElement(ei);

			// This class never takes a cell out of exporterList, even after all its receivers are
			// removed.
			if (!exporterList.contains(bbcell)) exporterList.addElement(bbcell);
		}
		catch ( IllegalArgumentException e) {
			// An id outside the blackboard registers nothing and reports nothing.
			return;
		}
	}

	@Override
	public void removeReceiver(MuiBlackBoardListener bbl_want_removed) {
		try {
			for (Enumeration e = exporterList.elements(); e.hasMoreElements();) {
				BlackBoardCell bbcell = (BlackBoardCell)e.nextElement();
				// may be null
				if (bbcell.exporteeList == null) continue;
				try {
					// iterate backwards so that removals don't disturb the indices still to visit
					for (int dx = bbcell.exporteeList.size(); --dx >= 0;) {
						// Listeners match by identity; every entry of this listener on every cell
						// is removed.
						if (((ExporteeInfo)bbcell.exporteeList.elementAt(dx)).bbl == bbl_want_removed)
							bbcell.exporteeList.removeElementAt(dx);
					}
				}
				catch (ArrayIndexOutOfBoundsException e1) {}
			}
		}
		catch (NoSuchElementException e) {}
	}

	// remove receivers for the requested window
	@Override
	public void removeReceivers(Window window_want_removed) {
		try {
			for (Enumeration e = exporterList.elements(); e.hasMoreElements();) {
				BlackBoardCell bbcell = (BlackBoardCell)e.nextElement();
				// may be null
				if (bbcell.exporteeList == null) continue;
				try {
					// iterate backwards so that removals don't disturb the indices still to visit
					for (int dx = bbcell.exporteeList.size(); --dx >= 0;) {
						// Windows match by identity, so a null argument removes receivers
						// registered without a window.
						if (((ExporteeInfo)bbcell.exporteeList.elementAt(dx)).window == window_want_removed)
							bbcell.exporteeList.removeElementAt(dx);
					}
				}
				catch (ArrayIndexOutOfBoundsException e1) {}
			}
		}
		catch (NoSuchElementException e) {}
	}


	//////////////////
	//ALL REMOTE METHODS
	//////////////////


	// recieve a message to import data from a cell
	@Override
	public void readCell(MuiBlackBoardListener bbl, int cellId) throws IllegalArgumentException {
		// get the cell (exception will occur if no such cell)
		BlackBoardCell bcell = getCell(cellId, true, true);

		// go ahead and export immediately
		bcell.exportValue(bbl,true);
	}

	// recieve a message to import data to a cell
	@Override
	public void setCell(int cellId, Window window, String label, RefObj ifobj, String newtext) {
		// Mode 0 leaves the cell's mode untouched.
		setCell(cellId, window, label, ifobj, newtext, 0);
	}
	// not synchronized
	public void setCell(int cellId, Window window, String label, RefObj ifobj, String newtext, int mode) {
		// While imports are frozen they are dropped, not queued.
		if (this.freezeImport) return;

		try {
			// try to get the cell that the import wants to go into
			BlackBoardCell bcell_import_to = getCell(cellId, true, true);

			// The mode is set before filtering, so it changes even when the filter then rejects
			// the text.
			if (mode != 0) bcell_import_to.setTo(mode, null);

			// are we logging imports
			if (bcell_import_to.getLogImport()) {
				// get the window title, if any, on the import data
				String windowTitle = MuiWindowX.parentMuiWindowOf(window) != null
						? MuiWindowX.parentMuiWindowOf(window).getTitle() : "";
				// put into the errorlog
				ErrLog.postLog(null, "BlackBoard Import" + MuiDialog.xTcs() + bcell_import_to.getCellName(false) + MuiDialog.xTcs() + windowTitle + MuiDialog.xTcs() + label + MuiDialog.xTcs() + newtext);
			}

			// check for import filtering.  if the filter is failed then ignore this import.
			final Object importFilterObj = bcell_import_to.importFilter;
			// Logging comes first, so imports the filter rejects still appear in the log.
			if (importFilterObj != null && importFilterObj instanceof Object[]) {
				Object[] importFilterArgs = (Object[])importFilterObj;
				String importFilterStr;
				RefInt importFilterMode;
				int importFilterPos = -1;
				// If the elements are not a String and a RefInt, no filtering is done and the
				// import proceeds.
				if (   (importFilterArgs[0] instanceof String)
						&& (importFilterArgs[1] instanceof RefInt)) {
					importFilterStr = (String)importFilterArgs[0];
					importFilterMode = (RefInt)importFilterArgs[1];
					int importFilterFlags = importFilterMode.get();
					// contains, starts with, ends with, does not contain
					if ((importFilterFlags & 0x100) != 0)
						importFilterPos = newtext.toUpperCase().indexOf(importFilterStr.toUpperCase());
					else
						importFilterPos = (newtext.indexOf(importFilterStr));
					// Example: filter "AB" with flags 0x100|0x400 on text "xab" matches at the end,
					// so it passes; without 0x100 the search fails and the
					// import is dropped.
					if ((importFilterFlags & 0x200) != 0 && importFilterPos != 0)
						importFilterPos = -1;
					if ((importFilterFlags & 0x400) != 0 && !newtext.regionMatches((importFilterFlags & 0x100) != 0, newtext.length() - importFilterStr.length(), importFilterStr, 0, importFilterStr.length()))
						importFilterPos = -1;
					// Inversion comes last, so it negates the combined result of the flags above.
					if ((importFilterFlags & 0x800) != 0)
						importFilterPos = (importFilterPos < 0 ? 0 : -1);
					if (importFilterPos < 0) return;
				}
			}
			else if (importFilterObj != null && importFilterObj instanceof String
							 && ((String)importFilterObj).length() > 0 && ifobj != null) {
				// Used only when the filter expression is non-empty and the import carries a value
				// object.
				String importFilterStr = (String)importFilterObj;
				// expression filtering.  the imported value is available as "v".
				RefFlintsVar fvarret = new RefFlintsVar(0L);
				RefFlintsVar fvarv = new RefFlintsVar(0L);
				final String[] argnames = new String[2];
				final RefFlintsVar[] argobjs = new RefFlintsVar[2];
				try {
					fvarv.set(ifobj);
					argnames[0] = "v";
					argobjs[0] = fvarv;
					Jpxipl2.algexpeval(importFilterStr, fvarret, argnames, argobjs, true, true);
					// A zero result rejects the import; evaluation errors are swallowed and let it
					// through.
					if (fvarret.getDbl() == 0.0)  return;
				}
				catch (IllegalArgumentException iae) {
				}
				catch (JpxerrnoException jpxe2) {
				}
			} // importfiltering

			if (bcell_import_to.getNoDiffNoImport()) {
				// test import substantive difference
				BlackBoardCellState bState = bcell_import_to.state;
				// Only the text is compared, so a value change that renders to the same text is
				// not propagated.
				RefFlintsVar savedfvar = bState.N;
				String savedstr = bState.text;

				// apply the changes (and re-export if necessary)
				bcell_import_to.applyInput(newtext, ifobj, label);

				// cell remains equivalent, don't propagate
				if (savedstr.equals(bcell_import_to.state.text)) return;
				else bcell_import_to.sendResult(label);
			} // nodiffno
			else {
				// apply the changes (and re-export if necessary)
				bcell_import_to.applyInput(newtext, ifobj, label);
				// Without the no-difference option every accepted import is propagated.
				bcell_import_to.sendResult(label);
			}
		} // try
		catch ( IllegalArgumentException e) {
			return;
		}

	}

	//////////////////
	//UI
	//////////////////

	// return a copy of the string processor
	@Override
	public MoiStr getMoiStr() {
		// A new processor per call, not the shared bbMoiStr.
		return (MoiStr)new BlackBoardMoiStr();
	}

	// return a copy of the constraint processor
	@Override
	public MoiConstraint getMoiConstraint() {
		return (MoiConstraint)new BlackBoardMoiConstraint(true);
	}

	// what does not represent a cell
	@Override
	public final int notACell() { return NOCELL; }

	@Override
	public void buildCellPickDialog(Component deferAction, MuiInputee target, Frase title, String label1, RefInt value1,  String label2, RefInt value2) {
		new CellPickDialog(MuiDialog.parentMuiFrameOf(deferAction), deferAction, this, target, title, label1, value1,  label2, value2);
	}

	// dialog for picking a source and a destination cell
	class CellPickDialog extends MuiDialog implements MuiInputee {
		private MuiInputee notifee;
		private MuiNumInput ni_cellsrc, ni_celldst;

		public CellPickDialog(MuiFrame theFrame, BlackBoard bb, MuiInputee notifee_cellpicked, Frase title, String label1, RefInt cellref1,  String label2, RefInt cellref2) {
			this(theFrame, null, bb, notifee_cellpicked, title, label1, cellref1, label2, cellref2);
		}
		public CellPickDialog(MuiFrame theFrame, Component deferAction, BlackBoard bb, MuiInputee notifee_cellpicked, Frase title, String label1, RefInt cellref1,  String label2, RefInt cellref2) {
			super(theFrame, title, "", true, 100);
			setScriptRecording(false);
			notifee = notifee_cellpicked;

			ni_cellsrc = new MuiNumInput(this, null, label1, null, cellref1, new BlackBoardMoiConstraint(true), new BlackBoardMoiStr(), null, MuiStyle.intWidth, 4196096);
			ni_celldst = new MuiNumInput(this, null, label2, null, cellref2, new BlackBoardMoiConstraint(true), new BlackBoardMoiStr(), null, MuiStyle.intWidth, 4196096);

			// lay out the inputs in a grid bag
			this.swingSetLayout(new GridBagLayout());

			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_cellsrc);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_celldst);

			this.pack();
			this.setDefaultLocation();
			if (deferAction != null) setLocationAbove(deferAction);
			this.setVisible(true);
		}

		// forward the picked cell values to the notifee
		@Override
		public void muiAction(Object source, Object data, Object sourceSpecific) {
			// The input that fired decides which value is forwarded; with no notifee, picks are
			// discarded.
			if (this.notifee != null) {
				if (source.equals(ni_cellsrc))
					this.notifee.muiAction(this, ni_cellsrc.getTheVar(), null);
				if (source.equals(ni_celldst))
					this.notifee.muiAction(this, ni_celldst.getTheVar(), null);
			}
		}

	}

	//////////////////
	//THREAD:  a thread to serve asynchronous functions[timers, clocks, exports]
	//////////////////

	private ThreadGroup thrdGroup; // thread group owned by the blackboard
	private Thread thrdTimer;

	Frase mesgSlow;
	Frase mesgDependencies;
	/**
	 * Each flag skips its part of the timer loop; exports stay queued while export is frozen.
	 */
	boolean freezeClock = false;
	boolean  freezeTimer = false;
	boolean  freezeExport = false;
	boolean  freezeImport = false;

	// wake the timer thread so that pending exports are handled
	public void notifyExportNeeded() {
		// The interrupt ends the timer thread's current sleep; the loop then sleeps again before
		// its next pass.
		thrdTimer.interrupt();
	}

	@Override
	public void run() {
		long timeNowMs = 0;
		// Taken once at thread start, so timer cells get the milliseconds elapsed since then.
		long timelast = WinPeer.sysTimeMillis();  // start time, timer cells count from here

		// permanent thread
		while (true) {
			try {
				// Low priority only while sleeping; each pass's work runs at normal priority.
				Thread.currentThread().setPriority(2);
				Thread.sleep(10);  // 100 Hz
				// reset priority
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
				timeNowMs = WinPeer.sysTimeMillis();

				// update the timer cells
				if (!freezeTimer) {
					final Enumeration endTimer = timeList.elements();
					try {
						while (true) {
							BlackBoardCell cell = (BlackBoardCell)endTimer.nextElement();
							// Cells whose content code is no longer 7 stay listed but are skipped;
							// the walk ends on NoSuchElementException.
							if (cell.state.getContent() != 7) continue;

							cell.setTime(timeNowMs-timelast);
						}
					}
					catch( NoSuchElementException ex) {
						// continue with rest of cycle operations
					}
				}

				// update the clock cells
				if (!freezeClock) {
					final Enumeration endClock = clockList.elements();
					try {
						while (true) {
							final BlackBoardCell cell = (BlackBoardCell)endClock.nextElement();
							if (cell.state.getContent() != 9) continue;
							cell.setClock(timeNowMs);
						}
					}
					catch( NoSuchElementException ex) {
						// continue with rest of cycle operations
					}
				}

				// examine any exports that were scheduled and export them
				if (!freezeExport) {
					try {
						while (true) {
							// Drains the queue from the front; a cell queued twice is exported
							// twice. The loop ends when firstElement throws on an empty queue.
							BlackBoardCell cell = (BlackBoardCell)exportNeededList.firstElement();
							exportNeededList.removeElementAt(0);
							cell.exportValue();
						}
					}
					catch( NoSuchElementException ex) {
						// queue empty: wait for the threads of the group, warning while they are slow
						while(JavaX.nonDaemonThreadWait(thrdGroup, 10000L) != 0) {
							// One warning per 10-second wait, for as long as the wait returns
							// nonzero.
							ErrLog.postWarning(null, mesgSlow);
						}
					}
				}

			}
			catch( InterruptedException ex) {
				// notified that an export is needed
			}

		} // permanent thread

	} // run

}
