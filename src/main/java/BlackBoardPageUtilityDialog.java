/*
 * Offers the page operations clear, label and shift left, right, up or down, applied either to the
 * whole page or to the cells between two chosen corners. Settings live in a copy of the shared
 * BlackBoardParms. Each input change is copied into it by getMuiInput, and setDisable enables the
 * corner fields only for area 'c'. dispose makes the copy the new shared keeper. The standard
 * buttons send 1 to apply, 2 to close and 8 to apply and close.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class BlackBoardPageUtilityDialog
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

	public BlackBoardPageUtilityDialog(BlackBoardFrame bbFrame, BlackBoard bb, BlackBoardPage bp)
	{
		super(bbFrame,bbFrame.getTitle()+" Page "+bp.getPageName(false),false,100);

		MoiFrases frases = new MoiFrases(getClass());

		setSubTitle(bbFrame, frases, "Page "+bp.getPageName(false));

		// A copy, so nothing reaches the shared settings until dispose stores it.
		parms = BlackBoardParms.getKeeperCopy();

		this.bb = bb;
		this.bp = bp;
		this.bbFrame = bbFrame;

		dox_area = new MuiDoxInput (this,new RefIntVar(parms.pagearea),-1,true,0);
		dox_area.addItem(frases,"On Entire Page",'p',true);
		dox_area.addItem(frases,"On Selected Cells",'c',true);
		dox_area.fixVar();

		ni_ulcell = new MuiNumInput(this,
			frases,
			"Upper Left Corner",
			null,
			new RefIntVar(parms.pageulcell),
			new BlackBoardMoiConstraint(false,bp.vol,bp.page),
			new BlackBoardMoiStr(),null,MuiStyle.intWidth,20971528);

		ni_lrcell = new MuiNumInput(this,
			frases,
			"Lower Right Corner",
			null,
			new RefIntVar(parms.pagelrcell),
			new BlackBoardMoiConstraint(false,bp.vol,bp.page),
			new BlackBoardMoiStr(),null,MuiStyle.intWidth,20971528);

		dox_mode = new MuiDoxInput(this,new RefIntVar(parms.pagemode),-1,true,0);
		dox_mode.addItem(frases, "Clear Cells", '0', true);

		// The label mode exists only when XXAP.okObscureRD() returns true; otherwise apply never
		// sees 'n'.
		if (XXAP.okObscureRD())
			dox_mode.addItem(frases, "Label Cells", 'n', true);

		dox_mode.addItem(frases, "Shift Cell Values Left", 'l', true);
		dox_mode.addItem(frases, "Shift Cell Values Right", 'r', true);
		dox_mode.addItem(frases, "Shift Cell Values Up", 'u', true);
		dox_mode.addItem(frases, "Shift Cell Values Down", 'd', true);
		dox_mode.fixVar();

		btn_std = new MuiStdBtn(this,11);

		// Syncing parms from the inputs first lets setDisable set the corner fields' initial
		// enabled state from the stored area.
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
		setDefaultLocation();
		setVisible(true);
	}

	@Override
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

	@Override
	public void muiAction(Object source, Object value, Object source2)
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
		// Each case matches a character value added to dox_mode; a shift mode character is itself
		// the direction that shiftCells expects, and the window title serves as initiator.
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
