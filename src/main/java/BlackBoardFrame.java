/*
 * Shows the black board's cell panel in a window whose menus clear pages, open report, graph and
 * page-utility windows, show help, and toggle the board's four freeze flags. The Run checkboxes
 * are loaded from the BlackBoard flags when the frame is built and written back in muiAction, so
 * the board object holds that state. Close only hides the window, and other actions pass through
 * action1 under a wait cursor. applyToComponent is the script entry point: it parses a cell
 * coordinate from the subcommand and applies input text, a cell type or a format option to that
 * cell, answering 1, -1 or -2.
 */
import java.awt.BorderLayout;
import java.awt.Rectangle;

class BlackBoardFrame extends MuiFrame implements MuiInputee, MuiScriptListener
{	BlackBoard bb;
	BlackBoardCellPanel pan_cells3;
	MuiCheckboxMenuItem cmi_notimer, cmi_noexport, cmi_noimport, cmi_noclock;
	/**
	 * Keywords matched against the second script argument in applyToComponent; codeBlackBoardCell
	 * is matched against the component name.
	 */
	static final String codeFormat = "Format";
	static final String codeCellType = "CellType";
	static final String codeBlackBoardCell = "BlackBoardCell";

	public BlackBoardFrame(final MuiFrame frame, final BlackBoard bb)
	{	super(frame, "Black Board", 104);
		final MoiFrases fr = new MoiFrases(this.getClass());
		setTitle(fr, "Black Board");

		this.bb = bb;
		// The panel opens on page 0 of volume 0.
		pan_cells3 = new BlackBoardCellPanel(this, bb, bb.getPage(0,0,true));

		final MuiMenuBar mb = new MuiMenuBar();
		  MuiMenu m;
		m = new MuiMenu(this, this, fr, "File"); mb.add(m);
			m.add(new MuiMenuItem(fr, "Report"));
			m.addSeparator();
			m.add(new MuiMenuItem(fr, "Close"));
		m = new MuiMenu(this, this, fr, "Cells"); mb.add(m);
			m.add(new MuiMenuItem(fr, "Clear Page"));
			m.add(new MuiMenuItem(fr, "Clear All"));
			m.addSeparator();
			m.add(new MuiMenuItem(fr, "Page Utilities"));
		m = new MuiMenu(this, this, fr, "Run"); mb.add(m);
			m.add(cmi_noclock = new MuiCheckboxMenuItem(this, this, fr, "Freeze Clock", null, false));
			m.add(cmi_notimer = new MuiCheckboxMenuItem(this, this, fr, "Freeze Timers", null, false));
			m.add(cmi_noexport = new MuiCheckboxMenuItem(this, this, fr, "Freeze Exports", null, false));
			m.add(cmi_noimport = new MuiCheckboxMenuItem(this, this, fr, "Freeze Imports", null, false));
			// Checkbox states mirror the board's current flags, so a new frame shows any freeze
			// already in effect.
			cmi_noclock.setState(bb.freezeClock);
			cmi_notimer.setState(bb.freezeTimer);
			cmi_noexport.setState(bb.freezeExport);
			cmi_noimport.setState(bb.freezeImport);
		m = new MuiMenu(this, this, fr, "Show"); mb.add(m);
			m.add(new MuiMenuItem(fr, "2-D Graph"));
			m.add(new MuiMenuItem(fr, "3-D Graph"));
		m = new MuiMenu(this, this, fr, "Help"); mb.add(m);
			m.add(new MuiMenuItem(fr, "Vis-a-Vis"));
		setMuiMenuBar(mb);

		swingSetLayout(new BorderLayout());
		swingAdd("Center", pan_cells3);
		Rectangle r = MuiAWT.getScreenWorkArea();
		// Width is 20 pixels less than the screen work area and height is half of it.
		setSize(r.width-20, r.height/2);
		setDefaultLocation();
		setVisible(true);
	}

	public BlackBoardPage getCurrentPage()
	{	return pan_cells3.getCurrentPage();
	}

	/**
	 * Ignores anything that is not a menu or menu item carrying a String command, so only menu
	 * labels reach the chain below.
	 */
	private void action1(Object source, Object command)
	{	if( !(source instanceof MuiMenu || source instanceof MuiMenuItem)
		|| !(command instanceof String) )
		{	return;
		}

		String com = (String) command;


		if( com.equals("Clear Page") )
		{	pan_cells3.getCurrentPage().clearCells();
		}
		else if( com.equals("2-D Graph") )
		{	if( XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true) )
			{	return;
			}

			// Reached only when none of the three XxapIpr mode checks above is true.
			new BlackBoardPlot2DFrame(this, bb);
		}
		else if( com.equals("3-D Graph") )
		{	if( XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true) )
			{	return;
			}

			new BlackBoardPlot3DFrame(this, bb);
		}
		else if( com.equals("Clear All") )
		{	// 26 volumes of 10 pages each
			// getPage is called with false and null results are skipped, so pages that do not
			// exist yet are not created just to be cleared.
			for(int vol=0; vol < 26; vol++)
			{	for(int page=0; page < 10; page++)
				{	BlackBoardPage pg = bb.getPage(vol, page, false);
					if( pg != null )
					{	pg.clearCells();
					}
				}
			}
		}
		else if( com.equals("Report") )
		{	new BlackBoardReportDialog(this, bb);
		}
		else if( com.equals("Page Utilities") )
		{	new BlackBoardPageUtilityDialog(this, bb, pan_cells3.getCurrentPage());
		}
		else if( com.equals("Vis-a-Vis") )
		{	final String longHelp = "The Black Board is similar to a spreadsheet.  Cells may have values, or may have expressions which refer to other cells; changing one cell changes all cells dependent upon that value or expression.  However, cells may also be connected to numeric fields in other windows, importing values from, and exporting values to, other windows.  These connections are dynamic; an updated value in a window has immediate effect on the black board, and vice versa.\n\nThe black board connections may be useful for convenience, such as continuously showing the average of two computed values.  Or, the connections may be used to connect a computed value of one window to a parameter value of another such as computed center of mass coordinates 'driving' the image cursor's location.\n\nCells may also 'push' buttons, by exporting a nonzero value, and cells may be updated by a timer.  These features allow using the black board to create custom, non-procedural, programs.\n\nNote that when exporting a numeric value to fields in other windows, values that are out of bounds (as defined for the specific field) may be ignored.  Fields in other windows which present an angle require the value in radians, regardless of what display mode has been selected for interactive use.";
			MoiFrases fr = new MoiFrases(this.getClass());
			Frase frase = fr.ftext(longHelp);
			// The help text is first translated by fr.ftext, then reflowed in the large message
			// font to half the screen work width.
			new MuiMesgDialog(this, false, 524288, new Frase(getTitle() + xTcs() + MuiDialog.xMesgVisAVis), getScriptTitle() + eTcs() + MuiDialog.eMesgVisAVis, Frase.roff(MuiStyle.largeMesgFont(), MuiAWT.getScreenWorkWidth()/2, frase), MuiStyle.largeMesgFont());
		}
	}

	/**
	 * Checkbox items only copy their new state into the matching board flag and return. Close
	 * hides the window. Any other event goes to action1.
	 */
	public void muiAction(Object source, Object command, Object reserved)
	{	if(source instanceof MuiCheckboxMenuItem)
		{	if(source.equals(cmi_noclock))
			{	bb.freezeClock = cmi_noclock.getState();
				return;
			}
			else
			if(source.equals(cmi_notimer))
			{	bb.freezeTimer = cmi_notimer.getState();
				return;
			}
			else
			if(source.equals(cmi_noexport))
			{	bb.freezeExport = cmi_noexport.getState();
				return;
			}
			else
			if(source.equals(cmi_noimport))
			{	bb.freezeImport = cmi_noimport.getState();
				return;
			}
		}


		if( (source instanceof MuiMenu
			|| source instanceof MuiMenuItem)
			&& (command instanceof String)
			&& ((String)command).equals("Close") )
		{	setVisible(false);
		}
		else
		{	MuiWaitCursor wc = null;
			// The wait cursor is shown only when not on a script thread, and the finally block
			// removes it even if action1 throws.
			try
			{	if(!MuiSystem.currentThreadIsScript())
				{	wc = new MuiWaitCursor(this, 100);
				}

				action1(source, command);
			}
			finally
			{	if(wc != null)
				{	wc.dispose();
				}
			}
		}
	}

/**
 * Returns -2 when the component is not a black board cell or the cell name does not parse, -1 for
 * missing or unusable arguments, and 1 when the cell was changed.
 */
public int applyToComponent(final String component, final String subcom, final int action, final Object [] aARGs, final int nArgs)
{	// Does this component belong to me?
	if(!component.equals(codeBlackBoardCell))
	{	return -2;
	}

	// Yes.  Process it.
	BlackBoardCell cell = null;
	try
	{	final RefInt ref_cell = new RefIntVar(0);
		// Parses the cell name into the packed int; for example "A0B3" gives 65539. A bad name
		// throws NumberFormatException, which is caught below and answered with -2.
		BlackBoard.bbMoiStr.strValue(subcom, ref_cell);
		cell = bb.getCell(ref_cell.get(), true, true);

		if( nArgs < 1 || !(aARGs[0] instanceof RefString) )
		{	return -1;
		}

		// With one argument, the text is applied as the cell's input and the result is sent on.
		if( nArgs == 1 )
		{	cell.applyInput(((RefString) aARGs[0]).get(), null, "Script");
			cell.sendResult("Script");
			return 1;
		}

		if( nArgs < 2 || !(aARGs[1] instanceof RefString) )
		{	return -1;
		}

		// If applyCellType returns false, control falls through to the Format test, which fails,
		// so the call answers -1.
		if( (((RefString) aARGs[1]).get().equals(codeCellType))
		&&	BlackBoardCellPanel.applyCellType(cell, ((RefString) aARGs[0]).get())  )
		{	return 1;
		}

		if( !(((RefString) aARGs[1]).get().equals(codeFormat)) )
		{	return -1;
		}

		boolean changed = false;
		// Show mode 1 uses the integer format and mode 2 the real format; any other mode answers
		// -1. The option text is passed as the label of a checkbox menu item, as if the user had
		// picked that menu entry.
		if( cell.state.getShowas() == 1 )
		{	if( changed = cell.amoistrlong.processMenuOption(new RefIntVar(0), new MuiCheckboxMenuItem(null, ((RefString) aARGs[0]).get(), true), new RefBoolVar(true)) )
			{	cell.setAsEvalToInt();
				cell.sendResult("Script");
				return 1;
			}
		}
		else if( cell.state.getShowas() == 2 )
		{	if( changed = cell.amoistrdbl.processMenuOption(new RefDblVar(0.), new MuiCheckboxMenuItem(null, ((RefString) aARGs[0]).get(), true), new RefBoolVar(true)) )
			{	cell.setAsEvalToReal();
				cell.sendResult("Script");
				return 1;
			}
		}
		else
		{	return -1;
		}
		// Reached when the format option changed nothing.
		return -1;
	}
	catch(NumberFormatException exc)
	{	return -2;
	}
	catch(IllegalArgumentException exc)
	{	return -1;
	}
}		// BlackBoardFrame.applyToComponent

}
