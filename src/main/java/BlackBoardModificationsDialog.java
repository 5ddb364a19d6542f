/**
 * Dialog titled for black board page modifications: it keeps the board and its frame, adds no
 * controls, and ignores every action it receives.
 */
class BlackBoardModificationsDialog extends MuiDialog implements MuiInputee
{	protected BlackBoard bb;
	protected BlackBoardFrame bbFrame;

	public BlackBoardModificationsDialog(final BlackBoardFrame bbFrame, final BlackBoard bb)
	{	super(bbFrame, "Black Board Page Modifications", false, 100);
		final MoiFrases fr = new MoiFrases(this.getClass());
		setTitle(fr, "Black Board Page Modifications");
		this.bb = bb;
		this.bbFrame = bbFrame;
	}

	public void dispose()
	{
		super.dispose();
	}

	public void muiAction(Object source, Object command)
	{
	}
}
