/*
 * Builds and runs an editor dialog for a single blackboard cell. The constructor creates widgets
 * for content type, display mode, import and export options, import filters, timer and clock
 * periods, gateway corners and value edits. It fills them from the cell through setFromCell, nests
 * them in card panels, shows the dialog and registers with the cell as a notifee. Each user change
 * reaches muiAction, which writes it into the cell and usually calls setFromCell again, so the
 * widgets show what the cell actually holds. dispose removes the registration.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextArea;

class BlackBoardCellDialog extends MuiDialog implements MuiInputee {
	/**
	 * Board that owns the cell's page; it is used to clamp the gateway position inside the corner
	 * cells.
	 */
	BlackBoard bb;
	MuiTextInput txt_infocell;
	TextArea txt_infoimport;
	TextArea txt_infoexport;
	TextArea txt_dependent;
	TextArea txt_dependOf;
	BlackBoardCell cell;
	/**
	 * Its item values are the content codes handed to cell.setTo. The numbers follow the labels,
	 * not the list order: Clear 0, Integer 1, Real 2, Internal 3, Numeric Expression 4, String
	 * Expression 5, String 6, Timer 7, Gateway 8, Clock 9.
	 */
	MuiDoxInput dox_content;
	/**
	 * Its values are 1, 2, 3 and 6 (0 is listed inactive); setFromCell maps the cell's show-as
	 * codes 4 and 5 onto 3 here.
	 */
	MuiDoxInput dox_showas;
	MuiDoxInput dox_gatemode;
	MuiDoxInput dox_useas;
	/**
	 * Holds the character code 's' or 'a' as an int rather than a small number; muiAction switches
	 * on these characters.
	 */
	MuiDoxInput dox_exportsync;
	MuiNumInput ni_timer;
	MuiNumInput ni_ulcell;
	MuiNumInput ni_lrcell;
	MuiNumInput ni_curcell;
	MuiNumInput ni_clock;
	MuiOnInput on_logimport;
	MuiOnInput on_logexport;
	MuiOnInput on_logeval;
	MuiOnInput on_autoeval;
	MuiOnInput on_nodiffnoimport;
	MuiButton btn_eval;
	MuiButton btn_evalexp;
	MuiButton btn_inc;
	MuiButton btn_dec;
	MuiButton btn_clrtimer;
	MuiTextInput txt_eval;
	MuiTextInput txt_strFilter;
	MuiTextInput txt_expFilter;
	MuiOnInput on_strFilterIC;
	MuiOnInput on_strFilterSOL;
	MuiOnInput on_strFilterEOL;
	MuiOnInput on_strFilterINV;
	/**
	 * Mode selector whose values are 's' (string match), 'e' (expression) or 0 (disabled); it
	 * decides which filter setter muiAction calls.
	 */
	MuiDoxInput dox_filter;

	public BlackBoardCellDialog(MuiFrame frame, BlackBoardCell cell) {
		super(frame, frame.getTitle() + "Cell " + cell.getCellName(false), false, 100);
		MoiFrases frases = new MoiFrases(this.getClass());
		setSubTitle(frame, frases, "Cell " + cell.getCellName(false));
		this.bb = cell.bp.bb;
		this.cell = cell;
		String cellName = cell.getCellName(false);
		// Assumes the cell name has at least four characters: for a name "abcd" this gives "Vol: a
		// Page: b Cell: cd". A shorter name makes substring throw here, before the dialog exists.
		String cellvpc = "Vol: " + cellName.substring(0, 1) + " Page: " + cellName.substring(1, 2) + " Cell: " +
				cellName.substring(2, 4);
		txt_infocell = new MuiTextInput(null, frases, "Cell", new RefStringVar(cellvpc), MuiStyle.strWidth, false, 3);
		// Single-row, disabled area with no scrollbars; its text comes from setFromCell or
		// directly from a cell notification in muiAction.
		txt_infoimport = new TextArea("", 1, MuiStyle.strWidth, TextArea.SCROLLBARS_NONE);
		txt_infoimport.setEnabled(false);
		txt_infoimport.setBackground(MuiStyle.viewonlyBackColor.brighter());
		txt_infoexport = new TextArea(3, MuiStyle.strWidth);
		txt_infoexport.setEditable(false);
		txt_infoexport.setBackground(MuiStyle.viewonlyBackColor.brighter());
		txt_dependent = new TextArea(3, MuiStyle.strWidth);
		txt_dependent.setEditable(false);
		txt_dependent.setBackground(MuiStyle.viewonlyBackColor.brighter());
		txt_dependOf = new TextArea(3, MuiStyle.strWidth);
		txt_dependOf.setEditable(false);
		txt_dependOf.setBackground(MuiStyle.viewonlyBackColor.brighter());
		// Every selector starts with a placeholder RefIntVar(0); setFromCell later replaces each
		// var with the cell's real value.
		dox_content = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);
		dox_content.addItem(frases, "Clear", 0, true);
		dox_content.addItem(frases, "Integer Number", 1, true);
		dox_content.addItem(frases, "Real Number", 2, true);
		dox_content.addItem(frases, "Numeric Expression", 4, true);
		dox_content.addItem(frases, "String Expression", 5, true);
		dox_content.addItem(frases, "String", 6, true);
		dox_content.addItem(frases, "Timer", 7, true);
		dox_content.addItem(frases, "Clock", 9, true);
		dox_content.addItem(frases, "Gateway", 8, true);
		dox_content.addItem(frases, "Internal", 3, false);
		dox_showas = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);
		dox_showas.addItem(frases, "Clear", 0, false);
		dox_showas.addItem(frases, "Eval to Integer", 1, true);
		dox_showas.addItem(frases, "Eval to Real", 2, true);
		dox_showas.addItem(frases, "Eval to String", 6, true);
		dox_showas.addItem(frases, "Show as Expression", 3, false);
		dox_exportsync = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);
		// The exportsync values are chars widened to int, so they must be compared with 's' and
		// 'a', never with small numbers.
		dox_exportsync.addItem(frases, "Export Synchronously", 's', true);
		dox_exportsync.addItem(frases, "Export Asynchronously", 'a', true);
		dox_useas = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);
		dox_useas.addItem(frases, "As Variable, Use as Number", 1, true);
		dox_useas.addItem(frases, "As Variable, Use as String", 6, true);
		on_logimport = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Log Imports", true, true, 0);
		on_logexport = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Log Exports", true, true, 0);
		on_logeval = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Log Eval", true, true, 0);
		on_autoeval = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Auto Eval", true, true, 0);
		on_nodiffnoimport = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Ignore Import if Same as Cell", true,
				true, 0);
		dox_filter = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);
		dox_filter.addItem(frases, "Filter Import w. String Match", "Filter Import w. String Match", 's', true);
		dox_filter.addItem(frases, "w. Expression", "Filter Import w. Expression", 'e', true);
		dox_filter.addItem(frases, "Disabled", "Filter Import Disabled", 0, true);
		dox_filter.setLayout(new GridLayout(1, 0));
		txt_strFilter = new MuiTextInput(this, frases, "String Match Filter", new RefStringVar(""),
				(MuiStyle.intWidth * 3) / 2, true, 32);
		txt_expFilter = new MuiTextInput(this, frases, "Expression Filter f(V)", new RefStringVar(""),
				(MuiStyle.intWidth * 3) / 2, true, 32);
		on_strFilterIC = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "String Match: Ignore Case", true, true,
				0);
		on_strFilterSOL = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "String Match: Anchor at Start", true,
				true, 0);
		on_strFilterEOL = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "String Match: Anchor at End", true,
				true, 0);
		on_strFilterINV = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "String Match: Invert Results", true,
				true, 0);
		btn_clrtimer = new MuiButton(this, frases, "Clear Timer");
		// The timer and clock inputs hold doubles bounded below by 10.0. Their values are cast to
		// int wherever they reach the cell, so a fractional entry such as 500.9 becomes 500.
		ni_timer = new MuiNumInput(this, frases, "Timer Period", null, new RefDblVar(500.0), new MoiConstraintDblTime(10.0,
				Double.MAX_VALUE), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 1.0,
				131134, 4, 2),
				new MoiIncDecDbl(0.1), MuiStyle.intWidth, 4259840);
		ni_clock = new MuiNumInput(this, frases, "Clock Update", null, new RefDblVar(1000.0), new MoiConstraintDblTime(10.0,
				Double.MAX_VALUE), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 1.0,
				62, 4, 2), new MoiIncDecDbl(0.1), MuiStyle.intWidth,
				4259840);
		dox_gatemode = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);
		dox_gatemode.addItem(frases, "Gateway Off", 0, true);
		dox_gatemode.addItem(frases, "Gateway Fill & Stop", 1, true);
		dox_gatemode.addItem(frases, "Gateway Fill & Repeat", 2, true);
		dox_gatemode.addItem(frases, "Gateway Fill & Pushdown", 3, true);
		// The gateway corner and position inputs hold cell ids; the defaults are
		// getCellId(0,0,0,0) for the upper left and the current position, and getCellId(0,0,0,9)
		// for the lower right.
		ni_ulcell = new MuiNumInput(this, frases, "Upper Left Corner", null, new RefIntVar(BlackBoard.getCellId(0, 0, 0,
				0)), new BlackBoardMoiConstraint(false), new BlackBoardMoiStr(), null, MuiStyle.intWidth,
				20971528);
		ni_lrcell = new MuiNumInput(this, frases, "Lower Right Corner", null, new RefIntVar(BlackBoard.getCellId(0, 0,
				0, 9)), new BlackBoardMoiConstraint(false), new BlackBoardMoiStr(), null, MuiStyle.intWidth,
				20971528);
		ni_curcell = new MuiNumInput(this, frases, "Current Position", null, new RefIntVar(BlackBoard.getCellId(0, 0, 0,
				0)), new BlackBoardMoiConstraint(false), new BlackBoardMoiStr(), null, MuiStyle.intWidth,
				20971528);
		txt_eval = new MuiTextInput(this, frases, "Eval Expression", new RefStringVar(""), MuiStyle.intWidth, true, 32);
		btn_eval = new MuiButton(this, frases, "Eval");
		btn_evalexp = new MuiButton(this, frases, "Expression Eval");
		btn_inc = new MuiButton(this, frases, "Increment");
		btn_dec = new MuiButton(this, frases, "Decrement");
		// Must run after every widget above is created, because setFromCell writes into all of
		// them; it runs before layout so pack measures the real contents.
		setFromCell();
		MuiBoxN p1 = new MuiBoxN(frases, "Connections", new GridBagLayout());
		AwtX.gridBagAdd(p1, 0, -1, 3, 1, GridBagConstraints.EAST, new MuiBorderPanel(null,
				new MuiLabel(frases, "Imported From",
						2), txt_infoimport, null, null), MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(p1, 0, -1, 3, 3, GridBagConstraints.EAST, new MuiBorderPanel(null,
				new MuiLabel(frases, "Exported To",
						2), txt_infoexport, null, null), MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(p1, 1, -1, 1, 1, GridBagConstraints.EAST, on_logimport, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(p1, 1, -1, 1, 1, GridBagConstraints.EAST, on_logexport);
		MuiBoxN p3 = new MuiBoxN(frases, "Connections", new GridBagLayout());
		AwtX.gridBagAdd(p3, 0, -1, 1, 2, GridBagConstraints.WEST, dox_exportsync, MuiStyle
				.getScaledVerticalInsets());
		AwtX.gridBagAdd(p3, 0, -1, 1, 1, GridBagConstraints.WEST, on_nodiffnoimport);
		MuiBoxN p2 = new MuiBoxN(frases, "Connections", new GridBagLayout());
		AwtX.gridBagAdd(p2, 0, -1, 3, 1, GridBagConstraints.WEST, dox_filter);
		AwtX.gridBagAdd(p2, 2, -1, 1, 1, GridBagConstraints.WEST, txt_expFilter);
		AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.WEST, txt_strFilter);
		AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.WEST, on_strFilterIC);
		AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.WEST, on_strFilterSOL);
		AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.WEST, on_strFilterEOL);
		AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.WEST, on_strFilterINV);
		MuiBoxN p5 = new MuiBoxN(frases, "Expression", new GridBagLayout());
		AwtX.gridBagAdd(p5, 0, -1, 3, 3, GridBagConstraints.EAST, new MuiBorderPanel(null,
				new MuiLabel(frases, "Dependents",
						2), txt_dependent, null, null));
		AwtX.gridBagAdd(p5, 0, -1, 3, 3, GridBagConstraints.EAST, new MuiBorderPanel(null,
				new MuiLabel(frases, "Dependent Of",
						2), txt_dependOf, null, null), MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(p5, 1, -1, 1, 2, GridBagConstraints.EAST, dox_useas);
		AwtX.gridBagAdd(p5, 0, -1, 1, 1, GridBagConstraints.WEST, on_logeval);
		AwtX.gridBagAdd(p5, 0, -1, 1, 1, GridBagConstraints.WEST, on_autoeval);
		AwtX.gridBagAdd(p5, 0, -1, 1, 1, GridBagConstraints.WEST, btn_eval);
		MuiBoxN ptc1 = new MuiBoxN(frases, "Show", new GridBagLayout());
		AwtX.gridBagAdd(ptc1, 0, -1, 1, 3, GridBagConstraints.EAST, dox_showas);
		MuiBoxN ptc2 = new MuiBoxN(frases, "Timer", new GridBagLayout());
		AwtX.gridBagAdd(ptc2, 0, -1, 1, 3, GridBagConstraints.EAST, ni_timer);
		MuiBoxN ptc10 = new MuiBoxN(frases, "Clock", new GridBagLayout());
		AwtX.gridBagAdd(ptc10, 0, -1, 1, 3, GridBagConstraints.EAST, ni_clock);
		MuiBoxN ptc3 = new MuiBoxN(frases, "Gateway", new GridBagLayout());
		AwtX.gridBagAdd(ptc3, 0, -1, 1, 4, GridBagConstraints.EAST, dox_gatemode);
		AwtX.gridBagAdd(ptc3, 1, -1, 1, 1, GridBagConstraints.EAST, ni_ulcell);
		AwtX.gridBagAdd(ptc3, 1, -1, 1, 1, GridBagConstraints.EAST, ni_lrcell);
		AwtX.gridBagAdd(ptc3, 1, -1, 1, 1, GridBagConstraints.EAST, ni_curcell);
		MuiBoxN ptc4 = new MuiBoxN(frases, "Variable", new GridBagLayout());
		AwtX.gridBagAdd(ptc4, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_inc);
		AwtX.gridBagAdd(ptc4, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_dec);
		AwtX.gridBagAdd(ptc4, 1, -1, 1, 1, GridBagConstraints.EAST, new Label("  "));
		AwtX.gridBagAdd(ptc4, 2, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, txt_eval);
		AwtX.gridBagAdd(ptc4, 2, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_evalexp);
		MuiCard b_abscontent = new MuiCard();
		b_abscontent.addCard(frases, "Show", ptc1);
		b_abscontent.addCard(frases, "Timer", ptc2);
		b_abscontent.addCard(frases, "Clock", ptc10);
		b_abscontent.addCard(frases, "Gateway", ptc3);
		// The Info, Options and Filter panels form their own card set, which is then added as a
		// single "Connections" card of the main card set.
		MuiCard b_connections = new MuiCard(393216);
		b_connections.addCard(frases, "Info", p1);
		b_connections.addCard(frases, "Options", p3);
		b_connections.addCard(frases, "Filter", p2);
		b_abscontent.addCard(frases, "Connections", b_connections);
		b_abscontent.addCard(frases, "Expression", p5);
		b_abscontent.addCard(frases, "Values", ptc4);
		swingSetLayout(new BorderLayout());
		swingAdd("West", dox_content);
		swingAdd("Center", b_abscontent);
		swingAdd("North", new MuiBox1("", new MuiFlowPanel(txt_infocell)));
		// Packing, placement and showing come before registration with the cell, so notifications
		// only reach a dialog whose widgets all exist.
		pack();
		setDefaultLocation();
		setVisible(true);
		cell.addNotifee(this);
	}

	@Override
	public void dispose() {
		// Unregisters before the window is disposed, so the cell stops calling muiAction on a
		// closed dialog.
		cell.removeNotifee(this);
		super.dispose();
	}

	/**
	 * Adds i to the cell's numeric value in place and keeps its kind: an int 41 with i = 1 becomes
	 * 42, a double 2.5 with i = -1 becomes 1.5. The changed value is then applied with empty text
	 * and sent on as a "User" result. A cell with no numeric value is left unchanged.
	 */
	private void incdec(int i) {
		BlackBoardCellState st = cell.state;
		RefFlintsVar N;
		if (st.N != null && (N = st.N) != null) {
			if (N.isInt())
				N.set(N.getLong() + i);
			else
				N.set(N.getDbl() + i);
			// N is the state's own object, already changed by set; applyInput1 receives that same
			// object together with an empty text.
			cell.applyInput1("", N, "User");
			cell.sendResult("User");
		}
	}

	@Override
	public void muiAction(Object component, Object o2, Object o3) {
		if (component.equals(btn_inc))
			incdec(1);
		else if (component.equals(btn_dec))
			incdec(-1);
		else if (component.equals(btn_eval)) {
			cell.evalMe("User", 0);
		} else if (component.equals(btn_evalexp)) {
			// Parses the typed text in a throwaway cell with id -1 on the same page. Only numeric
			// outcomes (content 1, 2 or 4) copy its text and value into the edited cell and send
			// them on. Any other outcome, such as a string, leaves the edited cell untouched.
			BlackBoardCell cc = new BlackBoardCell(cell.bp.bb, cell.bp, -1);
			cc.applyInput(((RefString) txt_eval.getTheVar()).get(), null, "User", cell.cellid);
			if (cc.state.getContent() == 1 ||
					cc.state.getContent() == 2 ||
					cc.state.getContent() == 4) {
				cell.applyInput1(cc.state.text, cc.state.N, "User");
				cell.sendResult("User");
			}
		} else
			synchronized (this) {
				// A call from the cell with a String argument is a notification: the string is
				// shown as the import source at once, then the whole view is refreshed.
				if (component.equals(cell) && o2 instanceof String) {
					txt_infoimport.setText((String) o2);
					setFromCell();
				} else
					if (component.equals(dox_content)) {
						// Timer, gateway and clock contents need a dope object built from the
						// current widget values. The clock dope is stamped with the current system
						// time, and every other content is set with a null dope.
						switch (dox_content.getTheVar().get()) {
							case 7:
								cell.setTo(7,
										new BlackBoardCellTimerDope(0, (int) ((RefDbl) ni_timer.getTheVar()).get()));
								break;
							case 8:
								cell.setTo(8, new BlackBoardCellGatewayDope(
										((RefInt) ni_ulcell.getTheVar()).get(), ((RefInt) ni_lrcell.getTheVar()).get(),
										((RefInt) ni_curcell.getTheVar()).get(), dox_gatemode.getTheVar().get()));
								break;
							case 9:
								cell.setTo(9, new BlackBoardCellClockDope(
										WinPeer.sysTimeMillis(), (int) ((RefDbl) ni_clock.getTheVar()).get()));
								break;
							default:
								cell.setTo(dox_content.getTheVar().get(), null);
						}
						setFromCell();
					}
					// Show
					else if (component.equals(dox_showas)) {
						// Only codes 1, 2, 6 and 3 change the cell; any other value falls through
						// without effect but still triggers a refresh.
						switch (dox_showas.getTheVar().get()) {
							case 1:
								cell.setAsEvalToInt();
								break;
							case 2:
								cell.setAsEvalToReal();
								break;
							case 6:
								cell.setAsEvalToString();
								break;
							case 3:
								cell.setAsShowExpression();
								break;
						}
						setFromCell();
					}
					// log imports
					else if (component.equals(on_logimport)) {
						cell.setLogImport(on_logimport.getTheVar().get() != 0);
						setFromCell();
					}
					// log exports
					else if (component.equals(on_logexport)) {
						cell.setLogExport(on_logexport.getTheVar().get() != 0);
						setFromCell();
					}
					// nodiffimports
					else if (component.equals(on_nodiffnoimport)) {
						// Tested with == 1 while the log switches use != 0; these agree because
						// each switch is created with on-value 1.
						cell.setNoDiffNoImport(on_nodiffnoimport.getTheVar().get() == 1);
						setFromCell();
					}
					// Filter Imports
					else if (component.equals(dox_filter) || component.equals(txt_expFilter) ||
							component.equals(txt_strFilter) || component.equals(on_strFilterIC) ||
							component.equals(on_strFilterSOL) || component.equals(on_strFilterEOL) ||
							component.equals(on_strFilterINV)) {
						// A change to any filter widget rebuilds the whole filter from all filter
						// widgets. The mode selector decides whether the string settings, the
						// expression or neither are applied.
						if (dox_filter.getTheVar().get() == 's') {
							cell.setImportFilterString(((RefString) txt_strFilter.getTheVar()).get(), on_strFilterIC
									.getTheVar().get() == 1, on_strFilterSOL.getTheVar().get() == 1, on_strFilterEOL
									.getTheVar().get() == 1, on_strFilterINV.getTheVar().get() == 1);
						} else if (dox_filter.getTheVar().get() == 'e') {
							cell.setImportFilterExpression(((RefString) txt_expFilter.getTheVar()).get());
						} else {
							cell.setImportFilterDisabled();
						}
						setFromCell();
					}
					// evaluate expressions (for showas expression)
					else if (component.equals(on_autoeval)) {
						// The cell stores the opposite flag, so switch value 0 calls
						// setNoAutoEval(true). setFromCell inverts it back when showing the value.
						cell.setNoAutoEval(on_autoeval.getTheVar().get() == 0);
						setFromCell();
					}
					// log evals
					else if (component.equals(on_logeval)) {
						cell.setLogEval(on_logeval.getTheVar().get() != 0);
						setFromCell();
					}
					// sync, async sending
					else if (component.equals(dox_exportsync)) {
						switch (dox_exportsync.getTheVar().get()) {
							case 's':
								cell.setSyncExport(true);
								break;
							case 'a':
								cell.setSyncExport(false);
								break;
						}
						setFromCell();
					}
					// use as dependee (numer/string)
					else if (component.equals(dox_useas)) {
						switch (dox_useas.getTheVar().get()) {
							case 1:
								cell.setUseAsString(false);
								break;
							case 6:
								cell.setUseAsString(true);
								break;
						}
						setFromCell();
					}
					// timer period
					else if (component.equals(ni_timer)) {
						// Timer and clock both go through setTimePeriod, and neither branch calls
						// setFromCell afterwards.
						cell.setTimePeriod((int) ((RefDbl) ni_timer.getTheVar()).get());
					}
					// clock period
					else if (component.equals(ni_clock)) {
						cell.setTimePeriod((int) ((RefDbl) ni_clock.getTheVar()).get());
					}
					// Gateway cellparams
					else if (component.equals(ni_ulcell) || component.equals(ni_lrcell) || component.equals(ni_curcell) ||
							component.equals(dox_gatemode)) {
						// fix position is contained in ul, lr
						if (!component.equals(dox_gatemode)) {
							// A change to a corner or to the position clamps the position into the
							// corner rectangle through the board. The widget gets a new var only
							// when the clamped id differs, and a mode change skips clamping.
							int p = bb.fixWithinCornerCells(((RefInt) ni_curcell.getTheVar()).get(), ((RefInt) ni_ulcell
									.getTheVar()).get(), ((RefInt) ni_lrcell.getTheVar()).get());
							if (p != ((RefInt) ni_curcell.getTheVar()).get()) {
								ni_curcell.setVar(new RefIntVar(p));
							}
						}
						// apply them
						try {
							// Writes straight into the cell's existing gateway dope. A null dope
							// (NullPointerException on the field write) or a dope of another type
							// (ClassCastException) is swallowed, so only the widgets change in
							// that case.
							BlackBoardCellGatewayDope dope = (BlackBoardCellGatewayDope) cell.dope;
							dope.ulcell = ((RefInt) ni_ulcell.getTheVar()).get();
							dope.lrcell = ((RefInt) ni_lrcell.getTheVar()).get();
							dope.poscell = ((RefInt) ni_curcell.getTheVar()).get();
							dope.mode = dox_gatemode.getTheVar().get();
						} catch (NullPointerException y) {
						} catch (ClassCastException z) {
						}
						setFromCell();
					}
			}
	}

	/**
	 * Rebuilds every widget from the cell, replacing each widget's var with a new Ref object and
	 * enabling only the controls that fit the current content. It is called after construction,
	 * after most edits and on notifications.
	 */
	private void setFromCell() {
		BlackBoardCellState st = cell.state;
		dox_content.setVar(new RefIntVar(st.getContent()));
		// Show-as codes 4 and 5 have no item of their own and are shown as 3, "Show as
		// Expression".
		if (st.getShowas() == 4 || st.getShowas() == 5)
			dox_showas.setVar(new RefIntVar(3));
		else
			dox_showas.setVar(new RefIntVar(st.getShowas()));
		// setActive1 toggles single items by value. Expression display is active for contents 4
		// and 5, integer and real display for contents 1, 2 and 4, and string display only for
		// content 5.
		dox_showas.setActive1(st.getContent() == 5 ||
				st.getContent() == 4, 3);
		dox_showas.setActive1(st.getContent() == 2 ||
				st.getContent() == 1 ||
				st.getContent() == 4, 1);
		dox_showas.setActive1(st.getContent() == 2 ||
				st.getContent() == 1 ||
				st.getContent() == 4, 2);
		dox_showas.setActive1(st.getContent() == 5, 6);
		// show eval button for expr
		btn_eval.setEnabled(st.getContent() == 4 || st.getContent() ==
				5);
		btn_inc.setEnabled(st.getContent() == 2 || st.getContent() ==
				1);
		btn_dec.setEnabled(st.getContent() == 2 || st.getContent() ==
				1);
		txt_eval.setEnabled(st.getContent() == 2 || st.getContent() ==
				1);
		btn_evalexp.setEnabled(st.getContent() == 2 || st.getContent() ==
				1);
		on_autoeval.setActive(st.getContent() == 4 || st.getContent() ==
				5, 0);
		// check timer value
		try {
			// The widget is reset only when its value, truncated to int, differs from the dope's
			// period; for example, widget 500.4 with period 500 is left alone. Contents without a
			// timer dope fail the cast, and that exception is swallowed.
			BlackBoardCellTimerDope dope = (BlackBoardCellTimerDope) cell.dope;
			if (dope.timeperiod != (int) ((RefDbl) ni_timer.getTheVar()).get())
				ni_timer.setVar(new RefDblVar(dope.timeperiod));
		} catch (ClassCastException x) {
		} catch (NullPointerException y) {
		}
		try {
			BlackBoardCellClockDope dope = (BlackBoardCellClockDope) cell.dope;
			if (dope.updateperiod != (int) ((RefDbl) ni_clock.getTheVar()).get())
				ni_clock.setVar(new RefDblVar(dope.updateperiod));
		} catch (ClassCastException x) {
		} catch (NullPointerException y) {
		}
		// These inputs are enabled by content type first; the gateway block below may then disable
		// the current position again, so this order matters.
		ni_timer.setActive(st.getContent() == 7, 0);
		ni_clock.setActive(st.getContent() == 9, 0);
		dox_gatemode.setActive(st.getContent() == 8, 0);
		ni_ulcell.setActive(st.getContent() == 8, 0);
		ni_lrcell.setActive(st.getContent() == 8, 0);
		ni_curcell.setActive(st.getContent() == 8, 0);
		try {
			BlackBoardCellGatewayDope dope = (BlackBoardCellGatewayDope) cell.dope;
			ni_ulcell.setVar(new RefIntVar(dope.ulcell));
			ni_lrcell.setVar(new RefIntVar(dope.lrcell));
			ni_curcell.setVar(new RefIntVar(dope.poscell));
			dox_gatemode.setVar(new RefIntVar(dope.mode));
			// pushdown mode: current position is not editable
			if (dope.mode == BlackBoardCell.GATE_ULLR_PUSHDOWN)
				ni_curcell.setActive(false, 0);
		} catch (ClassCastException x) {
		} catch (NullPointerException y) {
		}
		// display/change sync or async setting of cell
		dox_exportsync.setVar(new RefIntVar(cell.getSyncExport() ? 's' : 'a'));
		dox_useas.setVar(new RefIntVar(cell.getUseAsString() ? 6
				: 1));
		// Number or string use can only be chosen while the cell shows as integer (1) or real (2).
		dox_useas.setActive(st.getShowas() == 1 ||
				st.getShowas() == 2, 0);
		on_logimport.setVar(new RefIntVar(cell.getLogImport() ? 1 : 0));
		on_logexport.setVar(new RefIntVar(cell.getLogExport() ? 1 : 0));
		on_logeval.setVar(new RefIntVar(cell.getLogEval() ? 1 : 0));
		on_autoeval.setVar(new RefIntVar(cell.getNoAutoEval() ? 0 : 1));
		on_nodiffnoimport.setVar(new RefIntVar(cell.getNoDiffNoImport() ? 1 : 0));
		String strFilter = cell.getImportFilterString();
		String expFilter = cell.getImportFilterExpression();
		cell.getImportFilterDisabled();
		txt_strFilter.setVar(new RefStringVar(strFilter != null ? strFilter : ""));
		txt_expFilter.setVar(new RefStringVar(expFilter != null ? expFilter : ""));
		on_strFilterIC.setVar(new RefIntVar(cell.getImportFilterStringNoCase() ? 1 : 0));
		on_strFilterSOL.setVar(new RefIntVar(cell.getImportFilterStringAnchorSol() ? 1 : 0));
		on_strFilterEOL.setVar(new RefIntVar(cell.getImportFilterStringAnchorEol() ? 1 : 0));
		on_strFilterINV.setVar(new RefIntVar(cell.getImportFilterStringInvert() ? 1 : 0));
		// Derives the mode from which filter is non-null: string 's', else expression 'e', else 0.
		// If both are set, the string match wins.
		dox_filter.setVar(new RefIntVar(strFilter != null ? 's' : expFilter != null ? 'e' : 0));
		// Only the input of the active filter mode is editable; the four string-match switches
		// follow the string filter.
		txt_expFilter.setActive(expFilter != null, 0);
		txt_strFilter.setActive(strFilter != null, 0);
		on_strFilterIC.setActive(strFilter != null, 0);
		on_strFilterSOL.setActive(strFilter != null, 0);
		on_strFilterEOL.setActive(strFilter != null, 0);
		on_strFilterINV.setActive(strFilter != null, 0);
		String from = cell.sendInputIsFrom;
		txt_infoimport.setText(from != null ? from : "");
		String to = "";
		txt_infoexport.setText(to);
		String label = "";
		// Each export line reads as the owning window's title, a separator from MuiDialog.xTcs and
		// the export label. The title is empty when the window has no parent window. An
		// ArrayIndexOutOfBoundsException, which elementAt throws if the list shrinks during the
		// loop, ends the listing early.
		if (cell.exporteeList != null)
			try {
				for (int i = 0; i < cell.exporteeList.size(); i++) {
					BlackBoard.ExporteeInfo ei = (BlackBoard.ExporteeInfo) cell.exporteeList.elementAt(i);
					label = ei.label;
					to = MuiWindowX.parentMuiWindowOf(ei.window) != null ? MuiWindowX.parentMuiWindowOf( ei.window).getTitle() : "";
					txt_infoexport.append(to + MuiDialog.xTcs() + label + "\n");
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		String text = "";
		txt_dependent.setText(text);
		// Lists the names of the cells whose expressions use this cell, one per line; the same
		// early stop applies if the list shrinks.
		if (txt_dependent != null && cell.expInWhichUsedList != null)
			try {
				for (int i = 0; i < cell.expInWhichUsedList.size(); i++) {
					text = ((BlackBoardCell) cell.expInWhichUsedList.elementAt(i)).getCellName(false);
					txt_dependent.append(text + "\n");
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		String text1 = "";
		txt_dependOf.setText(text1);
		// Lists the names of the cells this cell's expression depends on, one per line.
		if (txt_dependOf != null && cell.expDependsOnList != null)
			try {
				for (int i = 0; i < cell.expDependsOnList.size(); i++) {
					text1 = ((BlackBoardCell) cell.expDependsOnList.elementAt(i)).getCellName(false);
					txt_dependOf.append(text1 + "\n");
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
	}
}
