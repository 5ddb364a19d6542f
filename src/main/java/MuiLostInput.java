/*
 * Presents a list of items, each carrying an object value, and keeps one RefObject variable in
 * step with the selected item. A user selection copies the chosen item's value into the variable,
 * posts the item's script label to the recorder when one is installed, and then notifies the
 * inputee. updateVar and its variants work the other way, moving the display to the item that
 * matches the variable. An item matches the variable by String equality when both are strings and
 * by identity otherwise. Script playback selects items by their script label and can also replay
 * the Search and user-popup actions.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// MUI interface for presenting and accepting a single out of a list of options

class MuiLostInput extends MuiLxstInput
	implements    MuiInput,  MuiScriptListener, ItemListener
{

	/**
	 * Holds the value mirrored by the selection. setVar replaces the object itself, while
	 * selections, fixVar and updateVar(Object) only change its contents.
	 */
	protected RefObject varobj;

	private static final String codeMuiLostInput = "MuiLostInput";


	/**
	 * The shorter constructors fill in defaults down the chain: noff becomes 0, then tip0 null,
	 * then tipd null.
	 */
	public MuiLostInput (	MuiInputee	notr0,
				RefObject	var0,
				MoiFrase	frs0,
				String		scri,
				boolean		libr,
				int		libo)
	{
		this (notr0, var0,frs0,scri, 0, libr,libo);
	}


	public MuiLostInput (	MuiInputee	notr0,
				RefObject	var0,
				MoiFrase	frs0,
				String		scri,
				int		noff,
				boolean		libr,
				int		libo)
	{
		this (notr0, var0,frs0,scri, null, noff,libr,libo);
	}


	public MuiLostInput (	MuiInputee	notr0,
				RefObject	var0,
				MoiFrase	frs0,
				String		scri,
				String		tip0,
				int		noff,
				boolean		libr,
				int		libo)
	{
		this (notr0, var0,frs0,scri,tip0,null, noff,libr,libo);
	}


	public MuiLostInput (	MuiInputee	notr0,
				RefObject	var0,
				MoiFrase	frs0,
				String		scri,
				String		tip0,
				String		tipd,
				int		noff,
				boolean		libr,
				int		libo)
	{
		super (notr0, frs0,0, scri,tip0,tipd, noff,libr,libo,codeMuiLostInput);
		varobj = var0;
	}


	// - - - - - - -  Items

	public void addItem  (MoiFrase frs0, String scri, Object objv)
	{
		// updateVar runs after the add, so adding an item whose value matches the variable makes
		// that item show as selected.
		MuiLxstInfo	ifo0 = _add1 (frs0, scri);
		ifo0.objval = objv;
		updateVar ();
	}


	public boolean hasItem (String labl)
	{
		return super.hasItem (labl);
	}


	public void removeItem  (String labl)
		throws IllegalArgumentException
	{
		super.removeItem (labl);
	}


	/**
	 * Walks the linked list on every call rather than reading nlist, so the cost grows with the
	 * number of items.
	 */
	public synchronized int getItemCount ()
	{
		int	nt = 0;

		for (MuiLxstInfo lxif = ilist; lxif != null; lxif = lxif.fwd)
		{
			nt++;
		}
		return nt;
	}


	// - - - - - - -  - -  Listeners  - -  - - - - - - - - - - - 

	// When an item is selected from the visual component.

	public void itemStateChanged (ItemEvent evnt)
	{
		tipCancel ();	// In case hint was showing.

		// The event is ignored unless its source equals each of cc and ll that is non-null.
		if (cc != null  &&  !cc.equals (evnt.getSource ()))  return;
		if (ll != null  &&  !ll.equals (evnt.getSource ()))  return;

		// Appearance code 5 in the current state, or 3 or 4 while inactive, refuses the change:
		// the display is reset from the unchanged variable and a beep sounds.
		if ((active? appear1 : appear0) == 5)
		{
			updateVarEvenFrozen ();
			MuiStyle.beepOnInputReject ();
			return;
		}
		if (!active &&  (appear0 == 3  ||  appear0 == 4))
		{
			updateVarEvenFrozen ();
			MuiStyle.beepOnInputReject ();
			return;
		}

		MuiLxstInfo	lxif    = null;
		int		targetl = -1;
		synchronized (this)
		{
			// The index comes from cc, else ll, else ti, and the loop counts it down to reach the
			// item at that position; index 2 reaches zero on the third item. An index that matches
			// no item leaves lxif null, so nothing is set or recorded, but the inputee is still
			// notified.
			targetl = (cc != null)? cc.getSelectedIndex () :
				  (ll != null)? ll.getSelectedIndex () :
				  ti;

			lxif = ilist;

			while (lxif != null)
			{
				if (targetl-- == 0)
				{
					// On Linux with Java 1.4.2, ignore a
					// repeated selection of the current value.
					if (   isLinux
					    && varobj.get() == lxif.objval
					    && JavaX.javaVersion()
						== JavaX.javaVersion(1,4,2))
					{
						return;
					}
					varobj.set (lxif.objval);
					break;
				}
				lxif = lxif.fwd;
			}
		}

		if (lxif != null)
		{
			MuiScriptRecorder scrr =
				MuiSystem.theScriptRecorder;
			if (scrr != null)
			{
				scrr.post (
					this,
					codeMuiLostInput,
					StringX.sub0string (scriptLabel),
					lxif.itemScriptLabel );
			}
		}
		if (notifee != null)
		{
			notifee.muiAction (
				this,
				varobj.get (),
				null );
		}
	}


	/**
	 * Redisplay is skipped while the display is frozen; updateVarEvenFrozen forces it.
	 */
	public void updateVar ()
	{
		if (MuiAWT.isDisplayFrozen ())  return;
		updateVarEvenFrozen ();
	}


	/**
	 * Selects the first item that matches the variable; with items A, B, C and the variable
	 * holding B, index 1 is selected. When nothing matches, index 0 is shown and any text is
	 * cleared, but the variable keeps its unmatched value; fixVar is the method that rewrites it.
	 */
	protected void updateVarEvenFrozen ()
	{

		synchronized (this)
		{

			MuiLxstInfo	lxif	= ilist;

			int		i	= 0;

			while (lxif != null)
			{
				boolean	matched = false;

				// Strings compare by content and everything else by identity, so two distinct
				// String objects "x" match, but two equal Integer objects do not.
				if (   lxif.objval    instanceof String
				    && varobj.get() instanceof String  )
				{
					matched =
					((String)lxif.objval)
						.equals (
					(String) varobj.get() );
				}
				else
				{ matched = lxif.objval == varobj.get(); }

				if (matched)
				{
					if (cc != null)  cc.select (i);
					if (ll != null)  ll.select (i);
					if (ll != null)  ll.makeVisible (i);

					if (tt != null)
					{
						tt.setText (lxif.itemLabel);
						ti = i;
					}
					return;
				}
				lxif = lxif.fwd;
				i++;
			}

			if (nlist > 0)
			{
				if (cc != null)  cc.select (0);
				if (ll != null)  ll.select (0);
				if (ll != null)  ll.makeVisible (0);
				if (tt != null)
				{
					tt.setText ("");
					ti = 0;
				}
			}

		}
	}


	/**
	 * Sets flag to 1 on every item that matches the variable and to 0 on the rest, using the same
	 * String-or-identity rule; more than one item is flagged when values repeat.
	 */
	synchronized protected MuiLxstInfo getItemList ()
	{
		MuiLxstInfo	aa = super.getItemList ();

		MuiLxstInfo	lxif = aa;

		while (	lxif != null)
		{
			if (   lxif.objval    instanceof String
			    && varobj.get() instanceof String  )
			{
				lxif.flag = ((String)lxif.objval)
					  .equals ((String)varobj.get ())
					  ? 1 : 0;
			}
			else
			{
				lxif.flag = lxif.objval == varobj.get ()
					  ? 1 : 0;
			}
			lxif = lxif.fwd;
		}
		return aa;
	}


	/**  Return true if had to change */
	public boolean fixVar ()
	{
		synchronized (this)
		{
			MuiLxstInfo	lxif = ilist;

			while (lxif != null)
			{
				if (  ((lxif.objval    instanceof String) &&
				       (varobj.get() instanceof String))?
				      (((String)lxif.objval)
				      .equals ((String)varobj.get())): 
				      (lxif.objval == varobj.get()))
				{
					return false;
				}
				lxif = lxif.fwd;
			}
		}

		MuiLxstInfo	lxif = ilist;
		if (lxif == null)  return false;

		varobj.set (lxif.objval);

		synchronized (this)
		{
			if (nlist > 0)
			{
				if (cc != null)  cc.select (0);
				if (ll != null)  ll.select (0);
				if (ll != null)  ll.makeVisible (0);
				if (tt != null)
				{
					tt.setText ("");
					ti = 0;
				}
			}
		}
		return true;
	}


	/** Arg must be a RefObject. */
	public void setVar (Object objv)
		throws IllegalArgumentException
	{
		if (!(objv instanceof RefObject))
		{ throw new IllegalArgumentException (); }

		// After the swap, later selections write into the caller's object, and the display is
		// redrawn from its value.
		synchronized (this)
		{
			varobj = (RefObject) objv;
			updateVar ();
		}
	}


	/** <it>objv</it> should be RefObject
	 */
	public void updateVar (Object objv)
		throws IllegalArgumentException
	{
		if (!(objv instanceof RefObject))
		{ throw new IllegalArgumentException (); }

		synchronized (this)
		{
			// The comparison is by identity even for strings, so an equal but distinct String is
			// still copied and causes a redisplay.
			if ( varobj.get() ==
			     ((RefObject) objv).get() )
			{ return; }

			varobj.set (((RefObject)objv).get ());
			updateVar ();
		}
	}


	public RefObject getTheVar ()
	{
		return varobj;
	}


	// - - - - - - -  - -  Script playback  - -  - - - - - - - 


	public int applyToComponent
		(String mode, String labl, int fudge, Object args[], int narg)
	{
		// Returns -2 when the mode or label does not name this component, 0 when inactive, 1 when
		// the action is handled and -1 when the first argument is not a RefString.
		if (!mode.equals (codeMuiLostInput))
		{ return -2; }

		if (!StringX.sub0fudgeEquals (labl, scriptLabel, fudge))
		{ return -2; }

		if (!active)  return 0;

		if (   narg >= 1
		    && args[0] instanceof RefString  )
		{
			if ((active? appear1: appear0) == 5)
			{
				return 1;
			}
			if (!active
			    && (appear0 == 3
				|| appear0 == 4))
			{
				return 1;
			}

			// A second argument of Search or eUserPopup replays the browse dialog or the user
			// popup instead of selecting an item.
			if (    narg >= 2
			     && args[1] instanceof RefString

			     && (((RefString) args[1]).get ())
					.equals ("Search")
			)
			{
				new MuiLxstInput.BrowseDialog (
					MuiDialog.parentMuiFrameOf (this),
					this,
					new Frase ((label != null)
						   ? label : ""),
					(scriptLabel != null)?
					   StringX.sub0string (scriptLabel
					   ) : "",
					new Frase ((label != null)
						   ? label : ""),
					getActive (),
					active? appear1 : appear0
				);
				return 1;
			}

			if (    narg >= 2
			     && args[1] instanceof RefString

			     && (((RefString) args[1]).get ())
					.equals (eUserPopup)
			)
			{
				if (notifee != null)
				{
					notifee.muiAction (
						this, eUserPopup, null );
				}
				return 1;
			}

			// Items are matched by script label, and while the display is frozen only the variable
			// is set. If no label matches, the variable is unchanged, but the inputee is still
			// notified and 1 is returned.
			synchronized (this)
			{
				MuiLxstInfo	lxif = ilist;

				int		i    = 0;

				while (lxif != null)
				{
					if ( lxif.itemScriptLabel.equals (
						((RefString) args[0]).get ()
					    ))
					{
						if (    !MuiAWT
							.isDisplayFrozen ()
						)
						{
							if (cc!=null)   cc.select (i);
							if (ll!=null)   ll.select (i);
							if (ll!=null)   ll.makeVisible (i);
							if (tt!=null)
							{
								tt.setText (
								  lxif.itemLabel );
								ti = i;
							}
						}
						varobj.set (lxif.objval);
						break;
					}
					lxif = lxif.fwd;
					i++;
				}

			}

			if (notifee != null)
			{
				notifee.muiAction (
					this, varobj.get (),
					null );
			}
			return 1;
		}
		return -1;
	}


	protected void browseClicked ()
	{
		// The post carries the same Search word that applyToComponent tests for in its second
		// argument.
		MuiScriptRecorder scrr = MuiSystem.theScriptRecorder;

		if (scrr != null)
		{
			scrr.post (this,codeMuiLostInput,
				StringX.sub0string (scriptLabel),"","Search");
		}
		new MuiLxstInput.BrowseDialog (
			MuiDialog.parentMuiFrameOf (this),
			this,
			new Frase ((label != null)? label : ""),
			(scriptLabel != null)?
				StringX.sub0string (scriptLabel) : "",
			new Frase ((label != null)? label : ""),
			getActive (),
			active? appear1 : appear0
		);
	}


	protected void userPopupClicked (String labl0)
	{
		MuiScriptRecorder scrr = MuiSystem.theScriptRecorder;

		if (scrr != null)
		{
			scrr.post (this, codeMuiLostInput,
				StringX.sub0string (scriptLabel),"",labl0);
		}

		// The inputee receives the popup label itself, not an item value.
		if (notifee != null)
		{
			notifee.muiAction (this, labl0, null);
		}
	}


	// - - - - - - -  -  -  Input recording  - - - - - - - - - - 


	public void scriptSnap (MuiScriptRecorder scrr, int mode)
	{
		super.scriptSnap (scrr,mode, varobj);
	}


}
