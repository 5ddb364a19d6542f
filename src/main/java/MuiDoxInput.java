/*
 * Runs a radio-style choice over selected bits of the shared integer var, with each item holding a
 * testvalue and testmask. An item counts as selected when var's bits under its mask equal its
 * testvalue under that mask. The addItem and addHead methods register items into the linked list
 * ilist through the inherited add. Clicks (itemStateChanged) and script playback
 * (applyToComponent) write the chosen item's bits into var and notify the notifee. updateVar
 * pushes var back into the checkbox states, and fixVar and fixVarActive pull var onto a valid or
 * active item. The list and var are read and written while holding this object's monitor.
 */
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.event.ItemEvent;

class MuiDoxInput extends MuiGOnInput
{
	// *** DATA

	protected int testmask;		// what bits of 'var' I affect
	/**
	 * Every item's box joins this one group, so turning one on turns the others off.
	 */
	protected CheckboxGroup cbg;
	protected Checkbox cna; // never enabled, only for when 'var'
		// matches none of the testables, or 0 in case there aren't any;
		// allows cbg to also always be nothing selected
	private static final String codeMuiDoxInput = "MuiDoxInput";

	// *** IMPLEMENTATION

	// Constructor
	public MuiDoxInput(MuiInputee n,
			RefInt ri,
			int	testmask,	// what bits of '*ri' I affect
			boolean vod,
			int appear)
	{
		super(n, ri, vod, appear);
		this.testmask = testmask;
		cbg = new CheckboxGroup();
		// Because cna is in cbg, setting it on clears every item box at once; this is how "nothing
		// matches" is shown.
		cna = new Checkbox("", cbg, false);
	}

	/**
	 * Every addItem passes kind 105 and this component's testmask, and overloads without an active
	 * argument add the item active.
	 */
	public void addItem(MoiFrase fr, String lab,
			int tv)
	{
		add(cbg, 105, // kType
			fr, lab, null, tv, testmask, true);
	}
	public void addItem(MoiFrase fr, int fm,
			String lab,
			int tv)
	{
		add(cbg, 105, // kType
			fr, fm, lab, null, null,
			tv, testmask, true);
	}
	public void addItem(MoiFrase fr, String lab,
			int tv,
		boolean active)
	{
		add(cbg, 105, // kType
			fr, lab, null, tv, testmask, active);
	}
	public void addItem(MoiFrase fr, int fm,
			String lab,
			int tv,
			boolean active)
	{
		add(cbg, 105, // kType
			fr, fm, lab, null, null,
			tv, testmask, active);
	}
	public void addItem(MoiFrase fr, String lab,
			String llab, int tv,
			boolean active)
	{
		add(cbg, 105, // kType
			fr, lab, llab, tv, testmask, active);
	}
	/**
	 * Unlike the other fm overload, the first string here is llab and fills the label slot, while
	 * lab goes into the last string slot.
	 */
	public void addItem(MoiFrase fr, int fm,
			String llab,
			String lab, int tv,
			boolean active)
	{
		add(cbg, 105, // kType
			fr, fm, llab, null, lab,
			tv, testmask, active);
	}
	public void addItem(MoiFrase fr, String lab,
						String llab, String scriptLabel,
							int tv, boolean active)
	{
		add(cbg, 105, //kType
			fr, lab, llab, scriptLabel, tv, testmask, active);
	}
	// add is the same as addItem; a char value such as 's' widens to int
	public void add(MoiFrase fr, String lab,
			int tv,
			boolean active)
	{
		addItem(fr, lab, tv, active);
	}
	public void add(MoiFrase fr, String lab,
			String llab, int tv,
			boolean active)
	{
		addItem(fr, lab, llab, tv, active);
	}

	/**
	 * Head items use kind 104, so fixVar's choosing loop, getItemLabel and scriptSnap skip them,
	 * though matching and checkbox updates still test them.
	 */
	public void addHead(MoiFrase fr, String lab, int tval, boolean active)
	{
		addHead(fr, lab, null, null, tval, active);
	}
	public void addHead(MoiFrase fr, String lab, String llab, String scriptLabel,
							int tval, boolean active)
	{
		// A missing scriptLabel falls back to lab, and a missing llab falls back to lab, or to ""
		// when lab is also null.
		if (scriptLabel==null) scriptLabel = lab;
		if (llab==null) llab = lab!=null ? lab : "";
		add(cbg, 104, //kType
			fr, lab, llab, scriptLabel, tval, testmask, active);
	}

	/**
	 * Returns false when var already matches any item; otherwise it moves var to the first
	 * kind-105 item. Example: mask 3, items 1 and 2, var 7 gives 7&3 = 3, so there is no match and
	 * var becomes (7&~3)|1 = 5.
	 */
	public boolean fixVar()
	{
		// tell me whether any changes were made

		synchronized (this) {
			for (MuiDoxInfo theI = ilist ; theI != null ; theI = theI.next)
				if ((var.get() & theI.testmask) ==
					(theI.testvalue & theI.testmask)) return false;
			MuiDoxInfo theI;
			for (theI = ilist ; theI != null ; theI = theI.next)
			if (theI.type == 105)
			{
				var.set((var.get() & ~theI.testmask)
					| (theI.testvalue & theI.testmask));
				break;
			}
			// The break leaves theI non-null, so a null here means the list has no kind-105 item
			// and var was left untouched.
			if (theI == null) return false; // no selectable item
		}

		// get checkboxes updated
		updateVar();

		return true;
	}
	/**
	 * Like fixVar, but only active items count as matches or as targets, and it returns false when
	 * no active kind-105 item exists.
	 */
	public boolean fixVarActive()
	{
		synchronized (this) {
			for (MuiDoxInfo theI = ilist ; theI != null ; theI = theI.next)
				// see if var already set to an active selection
				if ((var.get() & theI.testmask) ==
					(theI.testvalue & theI.testmask)  &&  theI.active)
						return false;

			synchronized (this) {// see if var can be changed to an active one
				for (MuiDoxInfo theI = ilist ; theI != null ; theI = theI.next)
				if (theI.active && theI.type == 105)
				{
					var.set((var.get() & ~theI.testmask)
						| (theI.testvalue & theI.testmask));
					updateVar();
					return true;
				}
			}
		}
		return false;
	}

	public void updateVar()
	{
		// While the display is frozen, checkbox states are left stale; updateVarEvenFrozen forces
		// the update regardless.
		if (MuiAWT.isDisplayFrozen()) return;
		else updateVarEvenFrozen();
	}
	protected void updateVarEvenFrozen()
	{
		// u counts the items whose masked bits match var; when it stays 0, cna is turned on so the
		// group shows no choice.
		int u = 0;
		synchronized (this) {
			for (MuiDoxInfo theI = ilist ; theI != null ; theI = theI.next )
			{	boolean b =	(var.get() & theI.testmask) ==
							(theI.testvalue & theI.testmask);
				// Items whose widget has no AWT Checkbox are counted but not drawn, and only boxes
				// whose state differs are touched.
				if (theI.checkbox.checkbox!=null && theI.checkbox.checkbox.getState()!=b)
						theI.checkbox.checkbox.setState(b);
				if (b) u++;
			}

			if (u == 0) cna.setState(true); // none satisfy
		}
	}

	/**
	 * An appear of -1 means the component's own appear0 or appear1 is used when the label is
	 * drawn.
	 */
	public void setActive1(boolean active, int testvalue)
	{	setActive1(testvalue, active, -1, -1); }
	public void setActive1(int testvalue, boolean active)
	{	setActive1(testvalue, active, -1, -1); }

	// -1 says go with the overall active/appear
	public void setActive1(int testvalue, boolean active, int appear)
	{	setActive1(testvalue, active, appear, appear); }
	/**
	 * Updates every item whose testvalue equals the argument, but only if something changed.
	 * setColor runs even while frozen; widget updates are skipped. A box is enabled only when both
	 * the component and the item are active.
	 */
	public synchronized void setActive1(int testvalue, boolean active,
											int appear0, int appear1)
	{
		for (MuiDoxInfo theItem = ilist ; theItem != null ;
			theItem = theItem.next) {
			if (theItem.testvalue != testvalue) continue;
			if (theItem.active != active ||
					theItem.appear0!=appear0 || theItem.appear1!=appear1) {
				theItem.active = active;
				theItem.appear0 = appear0;
				theItem.appear1 = appear1;
				setColor(theItem);

				if (MuiAWT.isDisplayFrozen()) continue;

				if (theItem.checkbox.checkbox!=null) {
					theItem.checkbox.checkbox.setEnabled(this.active && theItem.active);
				}
				if (theItem.checkbox.labelWidget!=null) {
					if (theItem.checkbox.labelWidget instanceof MuiLabel)
						((MuiLabel)theItem.checkbox.labelWidget).setActive(
							this.active && theItem.active,
							theItem.appear0 == -1 ? this.appear0 : theItem.appear0,
							theItem.appear1 == -1 ? this.appear1 : theItem.appear1);
					// The else belongs to the labelWidget null test, so a plain repaint happens
					// only for items without a label widget.
					if (theItem.checkbox.labelWidget instanceof MuiLabelN)
							((MuiLabelN)theItem.checkbox.labelWidget).setActive(
							this.active && theItem.active,
							theItem.appear0 == -1 ? this.appear0 : theItem.appear0,
							theItem.appear1 == -1 ? this.appear1 : theItem.appear1);
				}
				else theItem.checkbox.repaint();
			}
		}
	}
	/**
	 * Reports the first item with exactly this testvalue, or false when none has it.
	 */
	public synchronized boolean getActive1(int testvalue)
	{
		for (MuiDoxInfo theItem = ilist ; theItem != null ;
			theItem=theItem.next) {
			if (theItem.testvalue == testvalue) return theItem.active;
		}
		return false;
	}
	public void setActive1Of(boolean active, int testvalue)
	{
		setActive1Of(testvalue, active);
	}
	/**
	 * Makes the matching item take the given state and forces every other item inactive, resetting
	 * all appearances to -1. Example: with items 1, 2 and 4, setActive1Of(2, true) leaves only
	 * item 2 active.
	 */
	public synchronized void setActive1Of(int testvalue, boolean active)
	{
		for (MuiDoxInfo theItem = ilist ; theItem != null ;
			theItem = theItem.next) {
			boolean newactive = theItem.testvalue == testvalue ? active : false;
			if (theItem.active != newactive ||
					theItem.appear0!=-1 || theItem.appear1!=-1) {
				theItem.active = newactive;
				theItem.appear0 = -1;
				theItem.appear1 = -1;
				setColor(theItem);

				if (MuiAWT.isDisplayFrozen()) continue;

				if (theItem.checkbox.checkbox!=null) {
					theItem.checkbox.checkbox.setEnabled(this.active && theItem.active);
				}
				if (theItem.checkbox.labelWidget!=null) {
					if (theItem.checkbox.labelWidget instanceof MuiLabel)
						((MuiLabel)theItem.checkbox.labelWidget).setActive(
							this.active && theItem.active,
							theItem.appear0==-1 ? appear0 : theItem.appear0,
							theItem.appear1==-1 ? appear1 : theItem.appear1);
					if (theItem.checkbox.labelWidget instanceof MuiLabelN)
							((MuiLabelN)theItem.checkbox.labelWidget).setActive(
							this.active && theItem.active,
							theItem.appear0==-1 ? appear0 : theItem.appear0,
							theItem.appear1==-1 ? appear1 : theItem.appear1);
				}
				else theItem.checkbox.repaint();
			}
		}
	}


	/**
	 * Clicks are ignored while the component is inactive, and a click only counts on an active
	 * item.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// kill tooltip
		tipCancel();

		if (!(e.getSource() instanceof Checkbox)) return;
		MuiDoxInfo theI = null; // the one states say now on

		synchronized (this) {
			if (active) for (theI = ilist ; theI != null ;
				theI = theI.next) {
					if (theI.checkbox.checkbox != null
						&& theI.checkbox.checkbox.equals(e.getSource())
						&& theI.active
						)
					{
						// When the item's effective appear1 is 5, the click is undone by redrawing
						// from var and the search continues. If no later item matches, theI ends
						// null, so nothing is recorded or notified.
						if (	(theI.appear1==-1 ? appear1 : theI.appear1)
								== 5) {
							updateVarEvenFrozen();
							MuiStyle.allowBeepOnInputReject();
							continue;
						}
						// Because & binds tighter than |, this is (var & ~mask) | (testvalue &
						// mask): only the masked bits change.
						var.set(var.get()
							& ~theI.testmask | theI.testvalue & theI.testmask);
						break;
					}
				}
			// if something selected: var already set
			// otherwise they must be neutral: leave var as is
		}
		// Recording and notification happen outside the lock; the notifee receives a clone of var.
		if (theI!=null) {
			MuiScriptRecorder theSR = MuiSystem.theScriptRecorder;
			if (theSR!=null) {
				theSR.post(theI.checkbox, "MuiDoxInput", StringX.sub0string(theI.scriptLabel),
					new RefBoolVar(true));
			}
		}
		if (theI!=null && notifee!=null) notifee.muiAction(this, var.clone(), null);
	}

	/**
	 * Returns the visible label of the first kind-105 item matching tv under its own mask, or ""
	 * when none matches.
	 */
	public String getItemLabel(int tv)
	{
		synchronized (this) {
			MuiDoxInfo theI;
			for (theI = ilist ; theI != null ; theI = theI.next)
				if (theI.type == 105  // appropriate types
					&& (tv & theI.testmask) ==
							(theI.testvalue & theI.testmask)
					)	break;

			if (theI==null) return "";

			return theI.label; // visible label, not script label
		}
	}

	/**
	 * Records the first kind-105 item that var currently selects; when none matches, nothing is
	 * posted.
	 */
	public void scriptSnap(MuiScriptRecorder theSR,
		int mode)
	{
		MuiDoxInfo theSelected = null;
		synchronized (MuiDoxInput.this) {for (MuiDoxInfo theI = ilist ; theI!=null ; theI=theI.next) {
			if (theI.type==105 && // selectable type
				(var.get() & theI.testmask) ==
				(theI.testvalue & theI.testmask)
				)	{ theSelected = theI; break; }
			}
		}

		if (theSelected!=null) scriptSnap(theSR, mode, theSelected);

		// else unselected and no choices would select: no record
	}
	protected void scriptSnap(MuiScriptRecorder theSR, int mode, MuiDoxInfo theI)
	{
		if (theI.type==105) {
			// A mode of 116 posts the long-label form instead of the boolean one.
			if (mode==116) theSR.post(theI.checkbox,
				theI.longLabel,
				StringX.sub0string(theI.scriptLabel)
				);
			else theSR.post(theI.checkbox, "MuiDoxInput", StringX.sub0string(theI.scriptLabel),
				new RefBoolVar(true));
		}
	}

	/**
	 * Returns NOTME for other types. For the first item whose scriptLabel fuzzily matches plabel,
	 * it returns INACTIVE if the item or component is inactive, and APPLIED without change when
	 * appear1 is 5. Otherwise it sets var's masked bits and notifies.
	 */
	public int applyToComponent(String ptype, String plabel, int plfl,
								Object[] note,
								int lang)
	{	// applies it here, let updateVar move things
		if (ptype.equals("MuiDoxInput"))
			;
		else return MuiScriptListener.NOTME;
		MuiDoxInfo theI = null; // the one states say now on
		synchronized (MuiDoxInput.this) {
			for (MuiDoxInfo ti = ilist ; ti!=null ; ti=ti.next)
				if (StringX.sub0fudgeEquals(plabel, ti.scriptLabel, plfl))
			{
				if (   !active || !ti.active
					)   return MuiScriptListener.INACTIVE; // not allowed at this time
				if ((ti.appear1==-1 ? appear1 : ti.appear1) == 5) return MuiScriptListener.APPLIED;
				var.set((var.get() & ~ti.testmask)
					| (ti.testvalue & ti.testmask));
				theI = ti;
				break;
			}
		}
		// Runs even when no label matched, so the boxes always reflect var afterwards.
		updateVar();
		if (theI!=null && notifee!=null) notifee.muiAction(this, var.clone(), null);
		// -2 means no item's scriptLabel matched.
		return theI!=null ? 1 : -2; // if succeeded, return 1
	}

	/**
	 * The single-text form uses M for both texts.
	 */
	public void setTip(MoiFrase fr, String M)
	{
		super.setTip(fr, M, M);
	}
	public void setTip(MoiFrase fr, String M, String m)
	{
		super.setTip(fr, M, m);
	}
	public void setTip(MoiFrase fr, String M, int tval)
	{
		setTip(fr, M, M, tval);
	}
	/**
	 * The tval form pairs the item value with this component's testmask.
	 */
	public void setTip(MoiFrase fr, String M, String m, int tval)
	{
		super.setTip(fr, M, m, tval, testmask);
	}

}
