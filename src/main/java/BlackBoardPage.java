/**
 * Holds one page of a blackboard as a grid of cells indexed [column][row]. getCell creates cells
 * on first use, and for indices past the grid it grows the grid through resizePage and then calls
 * the notifee. The grid only grows. A resize swaps in a new array that holds the same cell
 * objects, so unsynchronized readers catch out-of-range and null errors instead of locking. Bulk
 * operations take a rectangle as two cell ids decoded by BlackBoard.getCellIndices, using entries
 * 2 and 3 as column and row.
 */
class BlackBoardPage
{
	BlackBoard bb;
	int cellid;
	int vol,page;
	BlackBoardCell[][] cells;

	MuiInputee notifee = null;

	public BlackBoardPage(BlackBoard bb, int vol, int page, int columns, int rows)
	{
		this.bb = bb;
		this.vol = vol;
		this.page = page;
		// Volume goes in bits 26 and up, and page in bits 22 to 25; vol 2, page 3 gives 0x08000000
		// | 0x00C00000 = 0x08C00000.
		this.cellid = (vol<<26) | (page<<22);
		this.cells = new BlackBoardCell[Math.max(1,columns)][Math.max(1,rows)];
		cells[0][0] = new BlackBoardCell(bb,this,this.cellid|0|0);
	}

	public String getPageName(boolean lower)
	{
		char[] chars = new char[2];
		// The volume bits become a letter and the page bits a digit, so vol 2, page 3 yields "C3",
		// or "c3" when lower is true.
		chars[0] = (char) (((cellid>>26)&31) + (lower?'a':'A'));
		chars[1] = (char) (((cellid>>22)&15) + '0');
		return new String(chars);
	}

	public void setNotifee(MuiInputee notifee)
	{
		this.notifee = notifee;
	}

	// Pass -1 on a value to skip resizing in that dimension.
	// Nothing happens if the page is already at least this large.
	public synchronized void resizePage (int columns, int rows)
	{
		if (columns==-1) columns = cells.length; // keep current column count
		if (rows==-1) rows = cells[0].length; // keep current row count

		if (	cells.length>=columns
			&&	cells[0].length>=rows)
			return;

		BlackBoardCell[][] newcells;

		// With the row count unchanged, the old column arrays are reused as they are and only the
		// added columns get new arrays; otherwise every old column is copied into a fresh
		// full-size grid.
		if (cells[0].length==rows) // only adding new columns
		{
			newcells = new BlackBoardCell[columns][];
			for (int col=0; col<cells.length; col++) newcells[col] = cells[col];
			for (int col=cells.length; col<newcells.length; col++) newcells[col] = new BlackBoardCell[rows];
		}
		else
		{
			newcells = new BlackBoardCell[columns][rows];
			for (int col=0; col<cells.length; col++) System.arraycopy(cells[col],0,newcells[col],0,cells[col].length);
		}

		// Some other thread may get an ArrayIndexOutOfBounds, but
		// as long as the newcells array contains the same cell
		// objects as the old array, they won't really care
		this.cells = newcells;
	}

	public BlackBoardCell getCell(int id, boolean create) throws IllegalArgumentException
	{
		// Column sits in bits 16 to 21 and row in bits 0 to 15; id 0x00050012 selects column 5,
		// row 18.
		return getCell(
			(id>>16)&0x3f,
			(id>>0)&0xffff,
			create);
	}

	// could raise an ArrayIndexOutOfBounds on a resizePage(), no problem
	public BlackBoardCell getCell(int col, int row, boolean create) throws IllegalArgumentException
	{
		boolean rsz = false;

		synchronized (this)
		{
			try
			{
				if (cells[col][row]!=null) return cells[col][row];
				if (!create) throw new IllegalArgumentException();
				cells[col][row] = new BlackBoardCell(bb,this,vol,page,col,row);
				return cells[col][row];
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				// Growth happens only below column 63 and row 65535; beyond that nothing is
				// created and the final lookup throws ArrayIndexOutOfBoundsException to the
				// caller.
				if (	col<63
					&&	row<65535)
				{
					// resizePage locks this same page, so the call re-enters the held monitor;
					// each size becomes at least index plus one, e.g. a 2x5 page asked for column
					// 4, row 1 becomes 5x5.
					resizePage(
						Math.max(cells.length,col+1),
						Math.max(cells[0].length,row+1));
					rsz = true;
					try
					{
						if (cells[col][row]==null)
						cells[col][row] = new BlackBoardCell(bb,this,vol,page,col,row);
					}
					catch (ArrayIndexOutOfBoundsException e2)
					{
						throw new IllegalArgumentException();
					}
				}
			}
		}

		// The notifee is called after the synchronized block ends, and the field is read once into
		// a local so a concurrent setNotifee cannot swap it between the check and the call.
		if (rsz)
		{
			MuiInputee notifee = this.notifee;
			if (notifee!=null)
				notifee.muiAction(this,this,null);
		}

		return cells[col][row];
	}

	public int getRows()
	{
		return cells[0].length;
	}

	public int getColumns()
	{
		return cells.length;
	}

	/**
	 * Not synchronized: the sizes are read once, each existing cell is reset with setTo(0,null),
	 * and errors from a concurrent resize or a missing cell are ignored.
	 */
	public void clearCells()
	{
		int columns = cells.length;
		int rows = cells[0].length;

		for (int col=0; col<columns; col++)
		{
			for (int row=0; row<rows; row++)
			{
				try
				{
					if (cells[col][row]!=null)
						cells[col][row].setTo(0,null);
				}
				catch (ArrayIndexOutOfBoundsException e) { }
				catch (NullPointerException np) { }
			}
		}
	}

	public void clearCells(int ulid, int lrid)
	{
		int[] ulcoords = BlackBoard.getCellIndices(ulid);
		int[] lrcoords = BlackBoard.getCellIndices(lrid);
		int columns = cells.length;
		int rows = cells[0].length;

		for (int col=ulcoords[2]; col<=lrcoords[2] && col<columns; col++)
		{
			for (int row=ulcoords[3]; row<=lrcoords[3] && row<rows; row++)
			{
				try
				{
					if (cells[col][row]!=null)
						cells[col][row].setTo(0,null);
				}
				catch (ArrayIndexOutOfBoundsException e) { }
				catch (NullPointerException np) { }
			}
		}

	}

	public void shiftCells(final int direction, final String initiator)
	{
		shiftCells(direction,initiator,BlackBoard.getCellId(0,0,0,0), BlackBoard.getCellId(0,0,Math.max(getColumns()-1,0),Math.max(getRows()-1,0)));
	}

	// direction is 'l', 'u', 'd' or 'r'; missing cells are skipped
	public synchronized void shiftCells(final int direction, final String initiator, final int ulid, final int lrid)
	{
		int[] ulcoords = BlackBoard.getCellIndices(ulid);
		int[] lrcoords = BlackBoard.getCellIndices(lrid);
		int columns = cells.length;
		int rows = cells[0].length;

		// Shifting left walks each row from left to right, so each cell copies its right neighbour
		// before that neighbour is overwritten, and the last column of the range is cleared; A B C
		// becomes B C and an empty cell.
		if (direction=='l')
		{
			for (int row=ulcoords[3]; row<=lrcoords[3] && row<cells[0].length; row++)
			{
				for (int col=ulcoords[2]; col<=lrcoords[2] && col<columns; col++)
				{
					try
					{
						if (col+1<=lrcoords[2] && col+1<columns)
						{
							// A null cell here throws NullPointerException, which the catch below
							// swallows, so a missing cell is skipped rather than created.
							cells[col][row].applyInput(cells[col+1][row].state.text, null, initiator);
							cells[col][row].sendResult(initiator);
						}
						else
						if (cells[col][row]!=null)
							cells[col][row].setTo(0,null);
					}
					catch (ArrayIndexOutOfBoundsException e) { }
					catch (NullPointerException np) { }
				}
			}
		}

		if (direction=='u')
		{
			for (int col=ulcoords[2]; col<=lrcoords[2] && col<columns; col++)
			{
				for (int row=ulcoords[3]; row<=lrcoords[3] && row<cells[col].length; row++)
				{
					try
					{
						if (row+1<=lrcoords[3] && row+1<cells[col].length)
						{
							cells[col][row].applyInput(cells[col][row+1].state.text, null, initiator);
							cells[col][row].sendResult(initiator);
						}
						else
						if (cells[col][row]!=null)
							cells[col][row].setTo(0,null);
					}
					catch (ArrayIndexOutOfBoundsException e) { }
					catch (NullPointerException np) { }
				}
			}
		}

		// Shifting down walks each column bottom-up for the same reason, and the range's top row
		// is cleared.
		if (direction=='d')
		{
			// When the range's bottom row index exceeds the row count, the page gains one row, and
			// a cell is created in it for each column of the range.
			if (lrcoords[3]>rows)
			{
				resizePage(-1,rows+1);
				rows = cells[0].length;
				for (int col=ulcoords[2]; col<=lrcoords[2] && col<columns; col++)
					getCell(col,rows-1,true);
			}

			for (int col=ulcoords[2]; col<=lrcoords[2] && col<columns; col++)
			{
				for (int row=Math.min(rows-1,lrcoords[3]); row>=ulcoords[3]; row--)
				{
					try
					{
						if (row-1>=ulcoords[3] && row-1>=0)
						{
							cells[col][row].applyInput(cells[col][row-1].state.text, null, initiator);
							cells[col][row].sendResult(initiator);
						}
						else
						if (cells[col][row]!=null)
							cells[col][row].setTo(0,null);
					}
					catch (ArrayIndexOutOfBoundsException e) { }
					catch (NullPointerException np) { }
				}
			}
		}

		// Shifting right mirrors the down case: the page may gain one column, rows are walked
		// right to left, and the leftmost column of the range is cleared.
		if (direction=='r')
		{
			if (lrcoords[2]>columns)
			{
				resizePage(columns+1,-1);
				columns = cells.length;
				for (int row=ulcoords[3]; row<=lrcoords[3] && row<rows; row++)
					getCell(columns-1,row,true);
			}

			for (int row=ulcoords[3]; row<=lrcoords[3] && row<rows; row++)
			{
				for (int col=Math.min(columns-1,lrcoords[2]); col>=ulcoords[2]; col--)
				{
					try
					{
						if (col-1>=ulcoords[2] && col-1>=0)
						{
							cells[col][row].applyInput(cells[col-1][row].state.text, null, initiator);
							cells[col][row].sendResult(initiator);
						}
						else
						if (cells[col][row]!=null)
							cells[col][row].setTo(0,null);
					}
					catch (ArrayIndexOutOfBoundsException e) { }
					catch (NullPointerException np) { }
				}
			}
		}
	}

	/**
	 * Stores each cell's own name, from BlackBoardCell.getCellName, into that cell through
	 * bb.setCell; positions outside the current grid are skipped, so the page never grows here.
	 */
	public synchronized void labelCells(int ulid, int lrid)
	{
		int[] ulcoords = BlackBoard.getCellIndices(ulid);
		int[] lrcoords = BlackBoard.getCellIndices(lrid);

		for (int col=ulcoords[2]; col<=lrcoords[2]; col++)
		{
			for (int row=ulcoords[3]; row<=lrcoords[3]; row++)
			{
				if (col>=cells.length || row>=cells[0].length) continue;

				String cellname = BlackBoardCell.getCellName(vol,page,col,row,false);
				bb.setCell(
					BlackBoard.getCellId(vol,page,col,row),
					null,
					"",
					new RefStringVar(cellname),
					cellname,
					6);
			}
		}

	}

}
