/*
 * Lets the user apply one operation to a page, either to the whole page or to a rectangle given by
 * two corner cells: clear, label, or shift values in one of four directions. The dialog edits a
 * private copy of the shared BlackBoardParms. Every input change is read back into that copy by
 * getMuiInput, and dispose stores the copy as the shared keeper so the choices reappear next time.
 * Button code 1 applies, 2 closes and 8 applies then closes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class BlackBoardPageModificationsDialog
	extends MuiDialog
	implements MuiInputee
{
	protected BlackBoardPage bp;
	protected BlackBoard bb;
	protected BlackBoardFrame bbFrame;

	protected MuiNumInput ni_ulcell;
	protected MuiNumInput ni_lrcell;
	protected MuiDoxInput dox_area;
	protected MuiDoxInput dox_mode;
	protected MuiStdBtn btn_std;

	protected BlackBoardParms parms;

	public BlackBoardPageModificationsDialog(BlackBoardFrame bbFrame, BlackBoard bb, BlackBoardPage bp)
	{
		super(bbFrame,bbFrame.getTitle()+" Page "+bp.getPageName(false),false,100);

		MoiFrases frases = new MoiFrases(getClass());

		setSubTitle(bbFrame, frases, "Page "+bp.getPageName(false));

		// Working on a copy keeps edits local until dispose hands it back.
		parms = BlackBoardParms.getKeeperCopy();

		this.bb = bb;
		this.bp = bp;
		this.bbFrame = bbFrame;

		dox_area = new MuiDoxInput (this, new RefIntVar(parms.pagearea), -1, true, 0);
		dox_area.add(frases, "On Entire Page", 'p',true);
		dox_area.add(frases, "On Selected Cells", 'c',true);
		dox_area.fixVar();

		ni_ulcell = new MuiNumInput(this,
			frases,
			"Upper Left Corner",
			null,
			new RefIntVar(parms.pageulcell),
			new BlackBoardMoiConstraint(false,bp.vol,bp.page),
			new BlackBoardMoiStr(),null,MuiStyle1.intWidth,20971528);

		ni_lrcell = new MuiNumInput(this,
			frases,
			"Lower Right Corner",
			null,
			new RefIntVar(parms.pagelrcell),
			new BlackBoardMoiConstraint(false,bp.vol,bp.page),
			new BlackBoardMoiStr(),null,MuiStyle1.intWidth,20971528);

		dox_mode = new MuiDoxInput(this,new RefIntVar(parms.pagemode),-1,true,0);
		dox_mode.add(frases, "Clear Cells", '0', true);

		// Labeling is listed only when XXAP.okObscureRD() returns true, so apply's 'n' case can
		// only be chosen then.
		if (XXAP.okObscureRD())
			dox_mode.add(frases, "Label Cells", 'n', true);

		dox_mode.add(frases, "Shift Cell Values Left", 'l', true);
		dox_mode.add(frases, "Shift Cell Values Right", 'r', true);
		dox_mode.add(frases, "Shift Cell Values Up", 'u', true);
		dox_mode.add(frases, "Shift Cell Values Down", 'd', true);
		dox_mode.fixVar();

		btn_std = new MuiStdBtn(this,11);

		// Reading the inputs before setDisable makes the corner fields start enabled only when the
		// stored area is 'c'.
		getMuiInput();
		setDisable();

		MuiPanel pcell = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pcell,2,-1,1,2,GridBagConstraints.EAST,dox_area);
		AwtX.gridBagAdd(pcell,1,-1,1,1,GridBagConstraints.EAST,ni_ulcell);
		AwtX.gridBagAdd(pcell,1,-1,1,1,GridBagConstraints.EAST,ni_lrcell);

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.WEST,new MuiBox1(frases, "Operation", dox_mode));
		swingAdd(BorderLayout.CENTER,new MuiBox1(frases, "Cells", pcell));
		swingAdd(BorderLayout.SOUTH, btn_std);

		pack();
		setVisible(true);
	}

	public void dispose()
	{
		BlackBoardParms.setKeeper(parms);
		super.dispose();
	}

	private void setDisable()
	{
		ni_ulcell.setActive(parms.pagearea=='c',0);
		ni_lrcell.setActive(parms.pagearea=='c',0);
	}

	private void getMuiInput()
	{
		parms.pagearea = dox_area.getTheVar().get();
		parms.pagemode = dox_mode.getTheVar().get();
		parms.pageulcell = ((RefInt) ni_ulcell.getTheVar()).get();
		parms.pagelrcell = ((RefInt) ni_lrcell.getTheVar()).get();
	}

	/**
	 * Any input change refreshes parms and the enabled state of the corner fields; button events
	 * are dispatched on the integer code the button passes.
	 */
	public void muiAction(Object source, Object value)
	{
		if (source instanceof MuiInput)
		{
			getMuiInput();
			setDisable();
		}
		else
		if (source.equals(btn_std)
			&& value instanceof Integer)
			switch (((Integer) value).intValue())
			{
				case 1:
				apply();
				break;

				case 2:
				dispose();
				break;

				case 8:
				apply();
				dispose();
				break;
			}
	}

	private void apply()
	{
		// Mode values are the characters registered in dox_mode; the shift letters pass straight
		// through as the direction, with the dialog title as initiator.
		switch (parms.pagemode)
		{
			case '0':
			if (parms.pagearea=='c')
				bp.clearCells(parms.pageulcell,parms.pagelrcell);
			else
				bp.clearCells();
			break;

			case 'l':
			case 'r':
			case 'u':
			case 'd':
			if (parms.pagearea=='c')
				bp.shiftCells(parms.pagemode,getTitle(),parms.pageulcell,parms.pagelrcell);
			else
				bp.shiftCells(parms.pagemode,getTitle());
			break;

			case 'n':
			if (parms.pagearea=='c')
				bp.labelCells(parms.pageulcell,parms.pagelrcell);
			else
				bp.labelCells(BlackBoard.getCellId(bp.vol,bp.page,0,0), BlackBoard.getCellId(bp.vol,bp.page,Math.max(bp.getColumns()-1,0), Math.max(bp.getRows()-1,0)));
			break;
		}
	}
}
