/*
 * Shows one blackboard page as a table of cells, with number inputs for volume, page, rows and
 * columns, and a text field that edits one selected cell. Every event arrives through muiAction,
 * which dispatches on the source: cell notifications repaint one table cell, the volume and page
 * inputs switch pages, the row and column inputs resize the page, and table clicks either select a
 * cell or open a popup menu. Menu labels are applied through applyCellType. setNewCells makes the
 * panel the page's notifee and dispose clears it. The table pulls cell text and headings back
 * through the coordTo methods.
 */
import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.PopupMenu;
import java.awt.event.MouseEvent;
import java.util.Vector;

class BlackBoardCellPanel extends MuiPanel implements MuiInputee, MuiTableData {
	BlackBoardPage		bp;
	/**
	 * Cell the most recent popup menu was opened for. The menu and format handlers in muiAction
	 * act on it later, so it is null until a popup has been made.
	 */
	BlackBoardCell		cell=null;
	BlackBoard 			bb;
	BlackBoardFrame 	bf;
	MuiNumInput 		ni_vol, ni_page, ni_rows, ni_cols;
	BlackBoardCellField cellfield;

	/**
	 * vol and page start at 0 and are refreshed from the inputs by getMuiInput; rows and cols are
	 * taken from the page in setNewCells.
	 */
	int vol = 0, page = 0, rows, cols;

	MuiTable 			tab_cells;

	public BlackBoardCellPanel(BlackBoardFrame bf, BlackBoard bb, BlackBoardPage bp) {
		super(new BorderLayout());
		this.bf = bf;
		this.bb = bb;
		this.bp = bp;
		MoiFrases localFrases = new MoiFrases(this.getClass());
		ni_vol  = new MuiNumInput (this, localFrases, "Volume", null,
				new RefIntVar(vol), new BlackBoardVolConstraint(0L, 25L), new BlackBoardVolMoiStr(),
				new MoiIncDecLong(1L), MuiStyle.intWidth/2, 21037056 );
		ni_page = new MuiNumInput (this, localFrases, "Page", null,
				new RefIntVar(page), new MoiConstraintLong(0L,9L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth/2, 4259840 );
		ni_rows = new MuiNumInput (this, localFrases, "Rows",   null,
				new RefIntVar(rows), new MoiConstraintLong(1L, 0xffffL), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth/2, 4259840 );
		// The 1 to 63 column range matches the 6-bit column field decoded from cellid in
		// muiAction; rows get 16 bits, hence 0xffff.
		ni_cols = new MuiNumInput (this, localFrases, "Columns",null,
				new RefIntVar(cols), new MoiConstraintLong(1L, 63L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth/2, 4259840 );

		// The panel passes itself as the table's data source, so the table fetches its contents
		// through coordToValue and coordToHeading.
		tab_cells = new MuiTable(this, "Cells", this, bp.getColumns(), bp.getRows(), MuiStyle.tableFont(), 1024);

		cellfield = new BlackBoardCellField(this, bb, bp.getCell(0,0, true), 10);
    	add("Center", tab_cells );
		add("South", new MuiBorderPanel(cellfield, null,null,null,
			 					new MuiFlowPanel(ni_vol, ni_page, ni_cols, ni_rows)));
		// Registers the panel with the page and copies the page's size into the table and the row
		// and column inputs.
		setNewCells(bp);
    }

	public void dispose() {
			// Synchronized like muiAction, so the page is detached and the field destructed only
			// between events, never during one.
			synchronized(this) {
			if (bp != null) bp.notifee = null;
			if (cellfield != null) cellfield.destruct();
		}
	}
	
	public BlackBoardPage getCurrentPage() {
		return bp;
	}

	/** Update local variables from the Mui Inputs. */
	private void getMuiInput() {
		// Each input holds a RefInt created in the constructor or replaced in setNewCells; the
		// current values are read from there.
		vol = ((RefInt)ni_vol.getTheVar()).get();
		page =  ((RefInt)ni_page.getTheVar()).get();
		rows =  ((RefInt)ni_rows.getTheVar()).get();
		cols =  ((RefInt)ni_cols.getTheVar()).get();
	}

	private void setNewCells(BlackBoardPage bp) {
		this.bp = bp;
		// This makes the page deliver its notifications here. They arrive as muiAction calls with
		// a BlackBoardCell or BlackBoardPage as the source.
		bp.notifee = this;
		tab_cells.setDimensions(bp.getColumns(), bp.getRows());
		rows = bp.getRows();
		cols = bp.getColumns();
		// Only the row and column inputs get new variables; the volume and page inputs keep what
		// the user entered.
		ni_rows.setVar(new RefIntVar(rows));
		ni_cols.setVar(new RefIntVar(cols));
	}

   	public synchronized void muiAction(Object source, Object arg, Object arg2) {
   		if (source instanceof BlackBoardCell) {
   			BlackBoardCell bc = (BlackBoardCell)source;
   			// cellid packs the page in the bits under 0xffc00000, the column in bits 16 to 21 and
   			// the row in bits 0 to 15. For example, 0x00420005 gives page bits 0x00400000, column
   			// 0x42 & 63 = 2 and row 5.
   			if (((bc.cellid ^ bp.cellid) & 0xffc0_0000) != 0) return; // not a cell on this page
   			int col = (bc.cellid >> 16) & 63;
   			int row = (bc.cellid >> 0)  & 0xffff;
   			BlackBoardCellState s = bc.state;
   			tab_cells.updateCell(col, row, s.text + s.suffix);
   			return;
   		}

		if (source instanceof BlackBoardCellField && arg instanceof MouseEvent)	{

			// A mouse event from the field opens the popup for the field's cell. The field is
			// passed as the source, so cut, copy, paste and delete entries are added.
			MuiPopupMenu p = makePopup(this, cell = cellfield.getCell(), (BlackBoardCellField)source);
			cellfield.add(p);
			p.show(cellfield,0,0);
			return;
		}

       	if (source.equals(ni_vol) || source.equals(ni_page)) {
			getMuiInput();
			// A change of volume or page fetches that page from the blackboard and shows it.
			setNewCells(bb.getPage(vol, page, true));
       		return;
       	}

	   	if (source.equals(ni_rows)  || source.equals(ni_cols)) {
	   		getMuiInput();
	   		// The page on display is resized first. The page named by the inputs is then reloaded
	   		// so that the table and the inputs pick up its new dimensions.
	   		bp.resizePage(cols, rows);
			setNewCells(bb.getPage(vol, page, true));
	   		return;
	   	}

		// Any other event from the field counts as committed text. It is posted to the script
		// recorder, if there is one, before it is applied to the cell and the result is sent with
		// the origin "User".
		if (source instanceof BlackBoardCellField)	{

			BlackBoardCellField cf = (BlackBoardCellField)source;
			BlackBoardCell cc = cf.getCell();
			MuiScriptRecorder sr = MuiSystem.theScriptRecorder;
			if (sr != null) sr.post(this, "BlackBoardCell", cc.getCellName(false), cf.mygetText());

			cc.applyInput(cf.mygetText(), null, "User");
			cc.sendResult("User");
			return;
		}

		if (source instanceof MuiCheckboxMenuItem) {
			String s;
			// Edit commands are matched by their label first. Any other label is tried as a cell
			// type, and if applyCellType rejects it the event falls through to the format handling
			// further down.
			if ((s = ((MuiCheckboxMenuItem)source).getLabel()).equals(MuiTextField.xMesgCut))  {  cellfield.doCut(); return; }
			if (s.equals(MuiTextField.xMesgPaste))  { cellfield.doPaste(); return; }
			if (s.equals(MuiTextField.xMesgCopy))   { cellfield.doCopy(); return; }
			if (s.equals(MuiTextField.xMesgDelete)) { cellfield.doDelete(); return; }

			if (applyCellType(cell, s)) {
				MuiScriptRecorder sr = MuiSystem.theScriptRecorder;
				if (sr != null) sr.post(this, "BlackBoardCell", cell.getCellName(false), ((CheckboxMenuItem)source).getLabel(),"CellType");
				return;
			}

		}

		// Menu option for cell types
		if ((source instanceof PopupMenu || source instanceof MuiMenuItem ) && arg instanceof String) {
			// Labels that applyCellType rejects, such as "Format", fall through to the next check.
			if (applyCellType(cell, (String)arg)) {
				MuiScriptRecorder sr = MuiSystem.theScriptRecorder;
				if (sr != null) sr.post(this, "BlackBoardCell", cell.getCellName(false), (String)arg,"CellType");
				return;
			}
		}
		
		if ((source instanceof MuiPopupMenu || source instanceof MuiMenuItem ) && arg instanceof String) {
			if (((String)arg).equals("Format")) {
				MuiPopupMenu m = null;
				// A format menu exists only for show-as 1 (integer) and 2 (real); it is built by
				// the cell's own format object. Any other mode returns without showing a menu.
				if (cell.state.getShowas() == 1) {
					m = new MuiPopupMenu(null);
					cell.amoistrlong.buildMenuOption(null, this, new RefIntVar(0), m, false, true );
				}
				if (cell.state.getShowas() == 2) {
					m = new MuiPopupMenu(null);
					cell.amoistrdbl.buildMenuOption(null, this, new RefIntVar(0), m, false, true );
				}
				if (m != null) { 
					add(m);
					m.show(this,0,0);
				}
				return;
			}
		}
		
		// menu option for numbers
		if (source instanceof MuiCheckboxMenuItem) {
			boolean status = false;
			// Only checkbox labels rejected as cell types reach this point. The format object for
			// the current show-as mode decides whether the item is one of its own; if it is, the
			// eval mode is set again and the result resent so the text is rebuilt with the new
			// format.
			if ( cell.state.getShowas() == 1)
				if (status = cell.amoistrlong.processMenuOption(new RefIntVar(0), source, arg)) cell.setAsEvalToInt();
			if ( cell.state.getShowas() == 2) 
				if (status = cell.amoistrdbl.processMenuOption(new RefDblVar(0.0), source, arg))  cell.setAsEvalToReal();
			if (status) {
				cell.sendResult("User"); // re-process to update num as string
				MuiScriptRecorder sr = MuiSystem.theScriptRecorder;
				if (sr != null) sr.post(this, "BlackBoardCell", cell.getCellName(false), ((CheckboxMenuItem)source).getLabel(),"Format");
				return;
			}
		}
		
		if (source.equals(tab_cells) && arg instanceof int[]) {
			// The array holds the column, the row and a popup flag. A nonzero flag opens a popup
			// without edit entries; zero loads the cell into the field. Coordinates that getCell
			// rejects are ignored.
			int coords[] = (int[])arg;
			try {
				if (coords[2]!=0) { // do popup
					MuiPopupMenu p = makePopup(this, cell = bp.getCell(coords[0], coords[1], true), null);
					add(p);
					p.show(this,0,0);
				}
				else {
					cellfield.setCell(bp.getCell(coords[0], coords[1], true));
					cellfield.requestFocus();
				}
			}	catch (IllegalArgumentException e) { }
		}

		if (source.equals(tab_cells) && arg instanceof long[]) {
			long coords[] = (long[])arg;
			// A long[] argument only selects the cell into the field; it never opens a popup.
			try { cellfield.setCell(bp.getCell((int)coords[0], (int)coords[1], true));}
			catch (IllegalArgumentException e) { }
		}

		if (source instanceof BlackBoardPage)   {
			// refresh the shown page
			setNewCells(bb.getPage(vol, page, true));
		}
	}

	private MuiPopupMenu makePopup(MuiInputee ii, BlackBoardCell cell, MuiTextField source) {

		MoiFrases localFrases = new MoiFrases(this.getClass());

		// Items start disabled, and each is then enabled and checked from the cell's show-as and
		// content codes. Integer, real and numeric-expression contents allow the integer and real
		// evaluations. String expressions allow the string evaluation, and both expression kinds
		// allow Show Expression.
		final MuiPopupMenu p = new MuiPopupMenu(ii);
		MuiCheckboxMenuItem clear 		= new MuiCheckboxMenuItem(ii, localFrases, "Clear", false);
		MuiCheckboxMenuItem numInt 		= new MuiCheckboxMenuItem(ii, localFrases, "Eval to Integer", false);
		MuiCheckboxMenuItem numDbl 		= new MuiCheckboxMenuItem(ii, localFrases, "Eval to Real", false);
		MuiCheckboxMenuItem numStr 		= new MuiCheckboxMenuItem(ii, localFrases, "Eval to String", false);
		MuiCheckboxMenuItem showasIND  	= new MuiCheckboxMenuItem(ii, localFrases, "Show Expression", false);

		MuiCheckboxMenuItem inpInt     	= new MuiCheckboxMenuItem(ii, localFrases, "Integer Number", false);
		MuiCheckboxMenuItem inpDbl     	= new MuiCheckboxMenuItem(ii, localFrases, "Real Number", false);
		MuiCheckboxMenuItem inpStr     	= new MuiCheckboxMenuItem(ii, localFrases, "String", false);
		MuiCheckboxMenuItem inpNexp    	= new MuiCheckboxMenuItem(ii, localFrases, "Numeric Expression", false);
		MuiCheckboxMenuItem inpSexp    	= new MuiCheckboxMenuItem(ii, localFrases, "String Expression", false);

		MuiCheckboxMenuItem var_in_exp_int = new MuiCheckboxMenuItem(ii, localFrases, "Variable as Number", false);
		MuiCheckboxMenuItem var_in_exp_str = new MuiCheckboxMenuItem(ii, localFrases, "Variable as String", false);
		MuiMenuItem fmt_exp_int = new MuiMenuItem("Format");

		clear.setEnabled(true);
		numInt.setEnabled(false);
		numDbl.setEnabled(false);
		numStr.setEnabled(false);
		showasIND.setEnabled(false);
		inpStr.setEnabled(true);
		inpNexp.setEnabled(true);
		inpSexp.setEnabled(true);
		inpInt.setEnabled(true);
		inpDbl.setEnabled(true);
		
		fmt_exp_int.setEnabled(false);
		var_in_exp_int.setEnabled(false);
		var_in_exp_str.setEnabled(false);
		// These defaults follow getUseAsString, but content 0 unchecks both items and content 6
		// forces the string item on.
		var_in_exp_int.setState(!cell.getUseAsString());
		var_in_exp_str.setState(cell.getUseAsString());


		BlackBoardCellState s = cell.state;
		switch (s.getShowas()) {
			// The format and variable items are enabled only while the cell shows as integer (1)
			// or real (2).
			case 1: 	numInt.setState(true); 		fmt_exp_int.setEnabled(true); var_in_exp_int.setEnabled(true); var_in_exp_str.setEnabled(true); break;
			case 2: 	numDbl.setState(true); 		fmt_exp_int.setEnabled(true); var_in_exp_int.setEnabled(true); var_in_exp_str.setEnabled(true); break;
			case 3:
			case 4:
			case 5: 	showasIND.setState(true); break;
			case 6: 	numStr.setState(true); break;
		}

		switch (s.getContent()) {

			case 0:		clear.setState(true); 		var_in_exp_int.setState(false);var_in_exp_str.setState(false); break;
			case 1:		inpInt.setState(true); 		numInt.setEnabled(true); numDbl.setEnabled(true); break;
			case 2:		inpDbl.setState(true);		numInt.setEnabled(true); numDbl.setEnabled(true); break;
			// Content 3 checks both the string and the numeric expression items.
			case 3:		inpSexp.setState(true); 	inpNexp.setState(true); break;
			case 4:		inpNexp.setState(true);		numInt.setEnabled(true); numDbl.setEnabled(true); showasIND.setEnabled(true); break;
			case 5:		inpSexp.setState(true);		showasIND.setEnabled(true); numStr.setEnabled(true); break;
			case 6:		inpStr.setState(true); 		var_in_exp_int.setState(false);var_in_exp_str.setState(true); break; 
		}
		
		p.add(new MuiMenuItem("Attributes"));
		p.addSeparator();
		p.add(clear);

		p.add(inpInt);
		p.add(inpDbl);
		p.add(inpNexp);
		p.add(inpSexp);
		p.add(inpStr);
		p.addSeparator();

		p.add(numInt);
		p.add(numDbl);
		p.add(numStr);
		p.add(showasIND);


		p.addSeparator();
		p.add(var_in_exp_int);
		p.add(var_in_exp_str);

		p.addSeparator();
		p.add(fmt_exp_int);

		// Edit entries appear only when the menu was opened from the field. Each one is enabled
		// according to what the field currently allows.
		if (source != null) {
			p.addSeparator();
			MuiCheckboxMenuItem mi;
			p.add(mi = new MuiCheckboxMenuItem(this, MuiTextField.xMesgCut, false));  mi.setEnabled(source.isCutable());
			p.add(mi = new MuiCheckboxMenuItem(this, MuiTextField.xMesgCopy, false)); mi.setEnabled(source.isCopyable());
			p.add(mi = new MuiCheckboxMenuItem(this, MuiTextField.xMesgPaste, false));mi.setEnabled(source.isPasteable());
			p.add(mi = new MuiCheckboxMenuItem(this, MuiTextField.xMesgDelete, false));mi.setEnabled(source.isDeleteable());
    	}
		return p;
	}

	/**
	 * Maps a menu label to an action on the cell and returns true when it recognised the label.
	 * The content codes used are 0 clear, 1 integer, 2 real, 4 numeric expression, 5 string
	 * expression, 6 string, 7 timer and 9 clock.
	 */
	static boolean applyCellType(BlackBoardCell cell, String s) {

		if (s.equals("Attributes")) {
			// Iterates over a cloned snapshot of the window list. If a dialog for this cell
			// already exists it is shown again; otherwise a new one is created.
			Vector wl = (Vector)MuiAWT.windowList.clone();

			for (int i=0; i<wl.size(); i++)
				if (wl.elementAt(i) instanceof BlackBoardCellDialog) {
					BlackBoardCellDialog bcd = (BlackBoardCellDialog)wl.elementAt(i);
					if (bcd.cell == cell) {
						bcd.setVisible(true);
						return true;
					}
				}
			new BlackBoardCellDialog((MuiFrame)XXAP.theBlackBoardFrame, cell);
			return true;
		}
		else if (s.equals("Integer Number"))   cell.setTo(1, null);
		else if (s.equals("Real Number"))      cell.setTo(2, null);
		else if (s.equals("String"))           cell.setTo(6, null);
		else if (s.equals("Numeric Expression"))cell.setTo(4, null);
		else if (s.equals("String Expression")) cell.setTo(5, null);

		else if (s.equals("Clear")) 			cell.setTo(0, null);

		else if (s.equals("Eval to Integer"))	cell.setAsEvalToInt();
		else if (s.equals("Eval to Real"))		cell.setAsEvalToReal();
		else if (s.equals("Eval to String"))	cell.setAsEvalToString();
		else if (s.equals("Show Expression"))	cell.setAsShowExpression();
		else if (s.equals("Variable as Number")){cell.setUseAsString(false);}
		else if (s.equals("Variable as String")){cell.setUseAsString(true);}

		else if (s.equals("Timer"))	cell.setTo( 7, new BlackBoardCellTimerDope(0L,100));
		else if (s.equals("Clock"))	cell.setTo(9, new BlackBoardCellClockDope(WinPeer.sysTimeMillis(),1000));
		else if (s.endsWith("sec"))  {
			// The number before the first space is the period. A " sec" ending multiplies it by
			// 1000, so "5 sec" gives 5000 and "250 msec" gives 250. A label without a space still
			// returns true but changes nothing, and a number that fails to parse returns false.
			try {
				int index;
				if ((index	= s.indexOf(' ')) > 0) {
					int p = Integer.parseInt(s.substring(0,index));
					if (s.endsWith(" sec")) p *= 1000;
					cell.setTimePeriod(p);
				}
				return true;
			}
			catch (NumberFormatException nfe)	{return false; }
		}
		else return false;

		return true;
	}

	// table controller methods

	public String coordToValue(MuiTable table, int col, int row) {

		try {
			// Coordinates that getCell rejects are shown as empty text.
			BlackBoardCell bc = bp.getCell(col, row, false);
			BlackBoardCellState s = bc.state;
			return s.text+s.suffix;
		} catch (IllegalArgumentException e) {}
		return "";
	}
	/**
	 * Script headings use the same text as the display headings.
	 */
	public String coordToScriptHeading(MuiTable table, int col, int row) { return coordToHeading(table, col, row); }
	public String coordToHeading(MuiTable table, int col, int row) {

		// The corner heading (both coordinates negative) shows the page name. A negative column
		// means a row heading, shown as the row number; otherwise the column is shown as letters.
		if (col < 0 && row < 0) return "Vol/Page: "+bp.getPageName(false);
		else if (col < 0) return Integer.toString(row);
		else return BlackBoardMoiStr.toAlphaString(col, false);
	}
	public Color coordToColor(MuiTable table, int col, int row, String val) {

		// Every cell uses the same foreground colour and width, whatever its value.
		return MuiStyle.foreColor;
	}
	public int coordToWidth(MuiTable table, int col, int row, int widthRequest) {

    	return MuiStyle.intWidth;
	}

}
