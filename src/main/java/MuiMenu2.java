/*
 * Builds a popup menu for the button menu bar that keeps a script label and an optionally
 * translated display label, both fixed at construction. Script playback is matched against its
 * items, and recordComponent posts a chosen label under the owning window. The typed add and
 * insert methods accept only MuiMenu2Item entries whose mode is MuiMenu2.
 */
import java.awt.Component;
import java.awt.MenuItem;

/**  A popup menu that records its selections to the MUI script.
 */
class MuiMenu2 extends MuiPopupMenu
{

	private Component  inWindow;	// For script recording.
	private MuiInputee notifee;
	private String     scriptLabel;

	private static final String codeMuiMenu = "MuiMenu";


	public MuiMenu2 (	Component	win0,
			MuiInputee	notr0,
			MoiFrase	frs0,
			String		type )
	{
		// The label is set after the superclass is built, so it can be translated through frs0
		// when given.
		super (null, notr0, type);

		setLabel ((frs0 == null)? type : frs0.xyz (type, "menu"));

		inWindow  =	win0;
		notifee   =	notr0;

		scriptLabel = type;
	}


	/**  Takes an explicit script label; falls back to the type when
	 *   it is null.
	 */
	public MuiMenu2 (	Component	win0,
			MuiInputee	notr0,
			MoiFrase	frs0,
			String		type,
			String		scri )
	{ this (win0,notr0,frs0,type);

	  scriptLabel = ((scri != null)?  scri  :  type);
	}


	public int applyToComponent
		(String mode, String label, int fudge, Object args[], int narg)
	{
		// Checkbox-item actions are accepted as well, so that they can reach the checkbox items
		// below.
		if (   (!mode.equals (codeMuiMenu))
		    && (!mode.equals ("MuiCheckboxMenuItem")))
		{ return -2; }

		if (inWindow == null)
		{ return -2; }

		try {

			int nsub = getItemCount ();

			while (-- nsub >= 0)
			{
				MenuItem item = getItem (nsub);
					
				// Checkbox items handle their own script actions first.

				if (item instanceof MuiCheckboxMenuItem)
				{
					// A checkbox item that does not return 1 is still matched by label like any
					// other item.
					int j = ((MuiCheckboxMenuItem) item)
					      . applyToComponent (
						mode,label,fudge,args,narg );
					if (j == 1)
					{ return j; }
				}

				String scri;
				String labl;

				if (item instanceof MuiMenuItem)
				{
					scri = ((MuiMenuItem) item)
					     . getScriptLabel0 ();
					labl = ((MuiMenuItem) item)
					     . getScriptLabels ();
				}
				else
				{
					scri = labl = item.getLabel ();
				}

				if (StringX.sub0fudgeEquals (label,labl,fudge))
				{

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


	public MenuItem add (MuiMenu2Item mitm)
	{
		// An item built for another mode, such as MuiMenu2Bar, is refused with
		// IllegalArgumentException.
		if (!mitm.mode.equals ("MuiMenu2"))
		{ throw new IllegalArgumentException (); }

		return super.add (mitm);
	}


	public void insert (MuiMenu2Item mitm, int inat)
	{
		if (!mitm.mode.equals ("MuiMenu2"))
		{ throw new IllegalArgumentException (); }

		super.insert (mitm, inat);
	}


	protected void recordComponent (String labl)
	{
		MuiScriptRecorder scrr = MuiSystem.theScriptRecorder;

		if (scrr != null)
		{ scrr.post (inWindow, codeMuiMenu, labl); }
	}


}
