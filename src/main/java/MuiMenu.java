/*
 * Extends an AWT Menu so that choosing an item both posts the item's script label to the script
 * recorder and notifies an inputee, and so that recorded scripts can trigger the same items later.
 * An item is keyed by its script label when it is a MuiMenuItem and by its displayed label
 * otherwise. Static helpers find menus, items or an item's enclosing menu in a menu bar, trying
 * the script label before the displayed label. Recording and playback both need the window given
 * at construction, which the single-string constructor leaves null.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**  A menu that records its selections to the MUI script.
 */
class MuiMenu
	   extends Menu
	   implements     java.awt.event.ActionListener,
			  MuiScriptListener
{
	protected MuiInputee notifee;

	protected Component  inWindow;	// For script recording.
	protected String     scriptLabel;

	/**
	 * The static block replaces this once with its translation from the MuiMenu dictionary.
	 */
	public static String mesgMore = "more ...";

	private static final String codeMuiMenu = "MuiMenu";


	static
	{
		MoiFrases dico = new MoiFrases (codeMuiMenu);
		mesgMore = dico.xyz ("more ...","menu");
	}


	public MuiMenu (	Component	win0,
			MuiInputee	notr0,
			MoiFrase	frs0,
			String		type )
	{
		// The visible label may be translated through frs0, while scriptLabel keeps the
		// untranslated type.
		super ( (frs0 == null)? type :
			 frs0.xyz ( type, "menu" ) );

		MuiStyle.setStyle (this);

		inWindow  =	win0;
		notifee   =	notr0;

		// The menu listens to its own action events, which is how item choices reach
		// actionPerformed.
		this.addActionListener ( (ActionListener) this );

		this.scriptLabel = type;
	}


	/**
	 * Sets no listener, window or inputee, so selections are neither recorded nor forwarded, and
	 * playback returns -2.
	 */
	public MuiMenu (String scri)
	{ super (scri); }


	public String getScriptLabel0 ()
	{ return StringX.sub0string (scriptLabel); }


	public void setEnabled (boolean aFlag)
	{
		// Calls through only when the state actually changes.
		if (isEnabled () != aFlag)
		{ super.setEnabled (aFlag); }
	}


	// - - - - - - -  - -  Items  - -  - - - - - - - - - - - 


	public synchronized MenuItem add (MenuItem mitm)
	{ return super.add (mitm); }


	public synchronized MenuItem add (MuiMenuItem mitm)
	{ return super.add ((MenuItem) mitm); }


	public void addSeparator ()
	{ super.addSeparator (); }


	public synchronized void insert (MenuItem mitm, int inat)
	{ super.insert (mitm, inat); }


	public synchronized void insert (MuiMenuItem mitm, int inat)
	{ super.insert ((MenuItem) mitm, inat); }


	public synchronized void insertSeparator (int index)
	{ super.insertSeparator (index); }


	public synchronized void remove (MenuComponent item)
	{ super.remove (item); }


	public synchronized void remove (int index)
	{
		// An out-of-range index is ignored instead of thrown.
		try {	super.remove (index); }
		catch(ArrayIndexOutOfBoundsException e){}
	}


	// - - - - - - -  - -  Listeners  - -  - - - - - - - - - - - 


	public void actionPerformed (ActionEvent evnt)
	{
		try
		{

			// The scan runs from the last item down, so when two items share a label the later one
			// wins. If the item count shrinks during the scan, the caught exception ends it with
			// nothing recorded.
			int nsub = getItemCount ();

			while (-- nsub >= 0)
			{
				MenuItem item = getItem (nsub);

				if (item.getLabel ().equals (evnt.getActionCommand ()))
				{
					String scri;

					if (item instanceof MuiMenuItem)
					{
						scri = ((MuiMenuItem) item)
						     . getScriptLabel0 ();
					}
					else
					{
						scri = item.getLabel ();
					}

					MuiScriptRecorder scrr =
						MuiSystem.theScriptRecorder;
					// Nothing is posted without a window to record against, but the inputee is
					// still told.
					if (scrr != null && inWindow != null)
					{
						scrr.post (
							inWindow,
							codeMuiMenu,
							scri );
					}

					if (notifee != null)
					{
						notifee.muiAction (
							item, scri, null );
					}
					break;
				}
			}

		}
		catch (ArrayIndexOutOfBoundsException e)
		{}
	}


	public int applyToComponent
		(String mode, String label, int fudge, Object args[], int narg)
	{
		if (!mode.equals (codeMuiMenu))
		{ return -2; }

		if (inWindow == null)
		{ return -2; }

		try {

			int nsub = getItemCount ();

			while (-- nsub >= 0)
			{
				MenuItem item = getItem (nsub);
					
				String scri;
				String labl;

				if (item instanceof MuiMenuItem)
				{
					scri = ((MuiMenuItem) item)
					     . getScriptLabel0 ();
					// Playback matches the label against getScriptLabels with the fudge allowance,
					// but reports the single getScriptLabel0 to the inputee, as actionPerformed
					// does.
					labl = ((MuiMenuItem) item)
					     . getScriptLabels ();
				}
				else
				{
					scri = labl = item.getLabel ();
				}

				if (StringX.sub0fudgeEquals (label,labl,fudge))
				{

					// A matching item that is disabled returns 0 without notifying the inputee.
					if (!item.isEnabled ())
					{ return 0; }

					if (notifee != null)
					{
						notifee.muiAction (
							item, scri, null );
					}
					return 1;
				}
			}
			return -2;
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		return -2;
	}


	/**
	 * Returns the first MuiMenu in bar order whose script label, or failing that its displayed
	 * label, equals labl; other menu types are skipped.
	 */
	public static final MuiMenu getLabeledMuiMenu (
			MuiMenuBar menb, String labl )
	{
		try
		{
			for (int i = 0; i < menb.getMenuCount(); i++)
			{
				Menu ment = menb.getMenu (i);

				if (!(ment instanceof MuiMenu))
				{ continue; }

				if (    ((MuiMenu) ment)
					. getScriptLabel0 ()
					. equals (labl)
				)
				{ return ((MuiMenu) ment); }

				if (((MuiMenu) ment).getLabel ().equals (labl))
				{ return (MuiMenu) ment; }
			}
			return null;
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		return null;
	}


	public static final int getLabeledMuiMenuIndex (
			MuiMenuBar menb, String labl )
	{
		try
		{
			for (int i = 0; i < menb.getMenuCount(); i++)
			{
				Menu ment = menb.getMenu (i);

				if (!(ment instanceof MuiMenu))
				{ continue; }

				if (    ((MuiMenu) ment)
					. getScriptLabel0 ()
					. equals (labl)
				)
				{ return i; }

				if (((MuiMenu) ment).getLabel ().equals (labl))
				{ return i; }
			}
			return -1;
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		return -1;
	}


	/**
	 * Searches the items of every menu, MuiMenu or not, from the last item down, and returns the
	 * first MuiMenuItem matched by script label or displayed label.
	 */
	public static final MuiMenuItem getLabeledMuiMenuItem (
			MuiMenuBar menb, String labl )
	{
		try
		{
			for (int i = 0; i < menb.getMenuCount (); i++)
			{
				Menu ment = menb.getMenu (i);
				int  nit  = ment.getItemCount ();

				while (-- nit >= 0)
				{
					MenuItem mitm = ment.getItem (nit);

					if (!(mitm instanceof MuiMenuItem))
					{ continue; }

					if (    ((MuiMenuItem) mitm)
						. getScriptLabel0 ()
						. equals (labl)
					)
					{ return ((MuiMenuItem) mitm); }

					if (((MuiMenuItem) mitm)
					    . getLabel ().equals (labl))
					{ return (MuiMenuItem) mitm; }
				}
			}
			return null;
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		return null;
	}


	/**
	 * The plain AWT forms: every menu and item is searched, trying the script label of Mui ones
	 * before the displayed label.
	 */
	public static final Menu getLabeledMenu (
			MenuBar menb, String labl )
	{
		try
		{
			for (int i = 0; i < menb.getMenuCount(); i++)
			{
				Menu ment = menb.getMenu (i);

				if (ment instanceof MuiMenu
				    && ((MuiMenu) ment).getScriptLabel0 ().equals (labl))
				{ return ment; }

				if (labl.equals (ment.getLabel ()))
				{ return ment; }
			}
			return null;
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		return null;
	}


	public static final MenuItem getLabeledMenuItem (
			MenuBar menb, String labl )
	{
		try
		{
			for (int i = 0; i < menb.getMenuCount (); i++)
			{
				Menu ment = menb.getMenu (i);
				int  nit  = ment.getItemCount ();

				while (-- nit >= 0)
				{
					MenuItem mitm = ment.getItem (nit);

					if (mitm instanceof MuiMenuItem
					    && ((MuiMenuItem) mitm).getScriptLabel0 ().equals (labl))
					{ return mitm; }

					if (labl.equals (mitm.getLabel ()))
					{ return mitm; }
				}
			}
			return null;
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		return null;
	}


	/**  Returns the menu holding the labeled item, or null.
	  */
	public static final MuiMenu getLabeledMuiMenuItemMenu (
			MuiMenuBar menb, String labl )
	{
		try
		{
			for (int i = 0; i < menb.getMenuCount (); i++)
			{
				Menu ment = menb.getMenu (i);

				// Unlike getLabeledMuiMenuItem, only MuiMenu menus are searched here.
				if (!(ment instanceof MuiMenu))
				{ continue; }

				int  nit  = ment.getItemCount ();

				while (-- nit >= 0)
				{
					MenuItem mitm = ment.getItem (nit);

					if (!(mitm instanceof MuiMenuItem))
					{ continue; }

					if (    ((MuiMenuItem) mitm)
						. getScriptLabel0 ()
						. equals (labl)
					)
					{ return ((MuiMenu) ment); }

					if (((MuiMenuItem) mitm)
					    . getLabel ().equals (labl))
					{ return (MuiMenu) ment; }
				}
			}
			return null;
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		return null;
	}


	/**
	 * Applies the same matching to a single menu's items, from last to first.
	 */
	public static final MuiMenuItem getLabeledMuiMenuItem (
		MuiMenu menm, String labl )
	{
		try
		{
			int  nmi  = menm.getItemCount ();

			while (-- nmi >= 0)
			{
				MenuItem mitm = menm.getItem (nmi);

				if (!(mitm instanceof MuiMenuItem))
				{ continue; }

				if ( ((MuiMenuItem) mitm)
				     . getScriptLabel0 ().equals (labl)
				   )
				{ return (MuiMenuItem) mitm; }

				if ( ((MuiMenuItem) mitm)
				     . getLabel ().equals (labl)
				   )
				{ return (MuiMenuItem) mitm; }
			}

			return null;
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		return null;
	}


	/**
	 * AWT represents a separator as an item labeled with a single hyphen.
	 */
	public static boolean isSeparator (MuiMenuItem mitm)
	{ return mitm.getLabel ().equals ("-"); }


}
