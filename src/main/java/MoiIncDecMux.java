import java.awt.Component;
import java.io.Serializable;

/**
 * MoiIncDecMux provides {@link MoiIncDec} objects that can have two states incDecA and incDecB (e.g. Arithmetic / Geometric) in the same input field
 *
 */

class MoiIncDecMux extends MoiIncDec
	implements Cloneable, Serializable
{
	MoiIncDec incDecA;
	MoiIncDec incDecB;
	/**
	 * The active delegate. It is always incDecA or incDecB, starting as incDecA.
	 */
	MoiIncDec incDec = null;

    /**
     * Construct for a position where you can multiplex two states: incDecA and incDecB
     * @param incDecA incDec A, the initially active state
     * @param incDecB incDec B
	 */
	public MoiIncDecMux(MoiIncDec incDecA, MoiIncDec incDecB)
	{	this.incDecA = incDecA;
		this.incDec = incDecA;
		this.incDecB = incDecB;
	}

	public void doIncDec(MoiStr mstr, Object x, boolean up)
	{
		this.incDec.doIncDec(mstr, x, up);
	}

	public RefObj theAdjustment(MoiStr s, Object x)
	{
		return this.incDec.theAdjustment(s, x);
	}

	public int adjustmentMode()
	{
		return this.incDec.adjustmentMode();
	}

	public String getUnits(MoiStr mstr, Object x)
	{
		return this.incDec.getUnits(mstr, x);
	}

	public Object clone()
	{	try
		{	if(false)throw new CloneNotSupportedException();
			// This is a shallow copy: the clone shares both delegates, and its active one, with
			// the original.
			return((MoiIncDecMux) super.clone());
		}
		catch (CloneNotSupportedException e)
		{	throw new InternalError();
		}
	}

	/**
	  * Builds the menu entries of both states, optionally inside a submenu.
	  */
	public void buildMenuOption(Component comp, MuiInputee ee, Object x, MuiPopupMenu pmenu, MuiMenu menu, boolean doSubMenu, boolean enable, boolean associate)
	{
		if (doSubMenu)
		{	if (pmenu != null)
			{	MuiMenu mmenu = new MuiMenu(xMesgFormat);
				pmenu.add(mmenu);
				menu = mmenu;
			}
			else
			{	MuiMenu mmenu = new MuiMenu(xMesgFormat);
				menu.add(mmenu);
				menu = mmenu;
			}
			menu.setEnabled(enable);
			// With pmenu cleared, delegates put their entries into menu, which is now the submenu.
			pmenu = null;
		}
		// associate is passed as true, and enable holds only for the active delegate, so only its
		// entries can show checked.
		incDecA.buildMenuOption(comp, ee, x, pmenu, menu, false, enable && this.incDec == this.incDecA, true);
		incDecB.buildMenuOption(comp, ee, x, pmenu, menu, false, enable && this.incDec == this.incDecB, true);
		return;
	}

	public boolean processMenuOption(Object x, Object sr, Object arg)
	{	if (incDecA.processMenuOption(x, sr, arg)) {this.incDec = incDecA; return true;}
		else if (incDecB.processMenuOption(x, sr, arg)) {this.incDec = incDecB; return true;}
		else return false;
	}

}
