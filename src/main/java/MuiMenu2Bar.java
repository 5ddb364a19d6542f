/*
 * Lays out a row of buttons, one for each MuiMenu2 or top-level MuiMenu2Item, and keeps a list of
 * {entry, button} pairs to map a button press back to its entry. Pressing a menu's button opens
 * that popup at the button's position. Pressing an item's button records the item and then runs it
 * as if it had been chosen. Playback offers the action to each entry in order until one returns 1.
 */
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**  A panel of buttons that acts as a menu bar.
 *
 *   Items in the list are pairs of {MuiMenu2 or MuiMenu2Item, Button}.
 */
class MuiMenu2Bar extends    Panel
		  implements ActionListener,
			     MuiScriptListener
{

	private static final String codeMuiMenu = "MuiMenu";

	Vector list = new Vector ();


	MuiMenu2Bar ()
	{
		// Buttons flow from the left with a 5-pixel horizontal gap and a 1-pixel vertical gap.
		super (new FlowLayout (java.awt.FlowLayout.LEFT, 5, 1));
		MuiStyle.setStyleMenu2 (this);
	}


	public void add (MuiMenu2 mm2)
	{
		Button butn = new Button (mm2.getLabel());
		MuiStyle.setStyleMenu2 (butn);

		// This lock guards the list; the button is attached to the panel outside it.
		synchronized (this)
		{
			Object pair [] = {mm2, butn};
			list.addElement (pair);
		}

		butn.addActionListener (this);

		add (butn);
	}


	public void add (MuiMenu2Item mm2i)
	{
		// Only items whose mode is MuiMenu2Bar may become buttons on the bar.
		if (!mm2i.mode.equals ("MuiMenu2Bar"))
		{ throw new IllegalArgumentException (); }

		Button butn = new Button (mm2i.getLabel());
		MuiStyle.setStyleMenu2 (butn);

		synchronized (this)
		{
			Object pair [] = {mm2i, butn};
			list.addElement (pair);
		}

		butn.addActionListener (this);

		add (butn);
	}


	/**
	 * Removes only the first pair holding this item; an item that is not listed leaves the bar
	 * unchanged.
	 */
	public void remove (MuiMenu2Item mm2i)
	{
		Object pair [] = null;
		synchronized (this)
		{
			for (int i = 0; i < list.size(); i++)
			{
				Object pair0[]
					= (Object[]) list.elementAt (i);
				if (mm2i == pair0[0])
				{
					pair = pair0;
					list.removeElementAt (i);
					break;
				}
			}
		}
		if (pair == null)  return;
		Button butn = (Button) pair [1];
		butn.removeActionListener (this);
		remove (butn);
	}


	public void actionPerformed (ActionEvent evnt)
	{
		if (evnt.getSource () instanceof Button)
		{
			Object mm2o = null;
			Button butn = null;
			synchronized (this)
			{
				for (    int i = 0;
					 i<list.size() && mm2o == null;
					 i++  )
				{
					Object pair[] = (Object[])
						list.elementAt (i);
					// Pairs are found by button identity, and the lock is released before the
					// entry is shown or run.
					if (evnt.getSource ()==(Button)pair[1])
					{
						mm2o = pair [0];
						butn = (Button) pair [1];
					}
				}
			}
			if (mm2o == null || butn == null)  return;

			if (mm2o instanceof MuiMenu2)
			{
				((MuiMenu2) mm2o).addToAndShow (
					this, butn.getX(), butn.getY() );
			}
			// The synthetic event uses the item's label as its action command.
			if (mm2o instanceof MuiMenu2Item)
			{
				((MuiMenu2Item) mm2o).recordComponent ();

				((MuiMenu2Item) mm2o) .actionPerformed (
				  new ActionEvent ( (MenuItem)mm2o,
					ActionEvent.ACTION_PERFORMED,
					((MenuItem) mm2o) . getLabel () ) );
			}
		}
	}


	/*  Offers the script action to each menu and item in turn.
	 */
	public int applyToComponent
		(String mode, String labl, int fudge, Object args[], int narg)
	{
		if (   (!mode.equals (codeMuiMenu))
		    && (!mode.equals ("MuiCheckboxMenuItem")))
		{ return -2; }

		// Iterating over a clone lets entries be added or removed while playback runs, without
		// holding the lock.
		Vector list1 = (Vector) list.clone();

		for (int i = 0; i < list1.size(); i++)
		{

			Object pair[] = (Object[]) list1.elementAt (i);
				
			int j = 0;

			if (pair[0] instanceof MuiMenu2)
			{ j = ((MuiMenu2) pair[0])
				.applyToComponent (mode,labl,fudge,args,narg);
			}
			if (pair[0] instanceof MuiMenu2Item)
			{ j = ((MuiMenu2Item) pair[0])
				.applyToComponent (mode,labl,fudge,args,narg);
			}
			if (j == 1)
			{ return j; }

		}

		return -2;
	}


	/**
	 * Only item buttons are enabled or disabled here; for a menu or an unlisted item, every button
	 * stays as it was.
	 */
	public void setEnabled (MuiMenu2Item mm2i, boolean tf)
	{
		Button butn = null;
		synchronized (this)
		{
			for (int i = 0; i < list.size(); i++)
			{
				Object pair[] = (Object[]) list.elementAt (i);
				if (    pair[0] instanceof MuiMenu2Item
				     && mm2i == ((MuiMenu2Item) pair[0]) )
				{
					butn = (Button) pair [1];
					break;
				}
			}
		}
		if (butn != null)
		{ butn.setEnabled (tf); }
	}


}
