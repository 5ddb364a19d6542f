/*
 * Binds a shared integer variable (RefInt) to a one-of-many list control, where each item pairs a
 * label and a script label with an int. Choosing an item writes that int into the variable, and
 * updateVar moves cc, ll and tt to the item whose value equals the variable. When the variable
 * matches no item, an extra row is appended at the end, labelled from ulist or from the UNDEFINED
 * option bits; add, update and selection paths remove that row first and re-add it only if it is
 * still needed. User selections, script playback and next/previous steps set the variable and then
 * hand notifee a clone of it. Values are compared through bitmask, so a mask other than -1 makes
 * the control own only those bits of the variable.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

/** A list of options.

	<p>
	A List of options to choose from.
	The bits of the options covered by UNDEFINED choose how a value that is not in the list is shown.

	@see MuiInput
*/
class
  MuiListInput
    extends
      MuiLxstInput
    implements
      MuiInput,
      MuiScriptListener,
      ItemListener
{

	// Mask of the options bits that choose how a value missing from the list is shown.
	public static final int   UNDEFINED = 0x70000;
	/** Missing value shown as "Value: " followed by the number.
	*/
	public static final int   UNDEFVALUE = 0;

	/** Missing value shown as a blank label.
	 */
	public static final int   UNDEFSPACE = 0x10000;

	/** Missing value shown as "(unknown)".
	*/
	public static final int   UNDEFUNKNOWN = 0x20000;

	/** Missing value shown as "(default)".
	*/
	public static final int   UNDEFDEFAULT = 0x30000;

	/** Missing value shown as "(other)".
	*/
	public static final int   UNDEFOTHER = 0x40000;

	/** Missing value shown as "(invalid)".
	*/
	public static final int   UNDEFINVALID = 0x50000;

	/**
	 * Prefix of the default label for a value missing from the list; the variable's full value is
	 * appended, so 42 shows as this text followed by 42.
	 */
	private static String     mesgValue = "Value: ";

	private static String     mesgUnknown = "(unknown)";

	private static String     mesgDefault = "(default)";

	private static String     mesgOther = "(other)";

	private static String     mesgInvalid = "(invalid)";

	private static final String codeMuiListInput = "MuiListInput";

	/**
	 * Runs once at class load and replaces each default message with the result of moiFrases.xyz,
	 * keyed by this class's code and a shared context string.
	 */
	static
	  {
		  MoiFrases            moiFrases = new MoiFrases(codeMuiListInput);

		  mesgValue = moiFrases.xyz(mesgValue, "list control's value");
		  mesgUnknown = moiFrases.xyz(mesgUnknown, "list control's value");
		  mesgDefault = moiFrases.xyz(mesgDefault, "list control's value");
		  mesgOther = moiFrases.xyz(mesgOther, "list control's value");
		  mesgInvalid = moiFrases.xyz(mesgInvalid, "list control's value");
	  }

	/**
	 * At -1, value & bitmask equals value, so whole values are compared and written; any other
	 * mask makes writes merge as (varint & ~bitmask) | itemValue, keeping the other bits.
	 */
	protected int             bitmask = -1;
	/**
	 * The variable shown and changed by this control; setVar can swap it, and notifee always
	 * receives a clone, not this reference.
	 */
	protected RefInt          varint;
	/**
	 * Widget index of the appended undefined-value row, or -1 when no such row is shown.
	 */
	protected int             undefinedValueIndex = -1;

	public
	  MuiListInput(
		MuiInputee             inputee,
		RefInt                 lri,
		MoiFrase               inuteLabel,
		String                 scriptLabel,
		boolean                active,
		int                    appear)
	      {
		      // Delegates with zero columns.
		      this(inputee, lri, inuteLabel, scriptLabel, 0, active, appear);
	      }

	public
	  MuiListInput(
		MuiInputee             inputee,
		RefInt                 lri,
		MoiFrase               label,
		String                 scriptLabel,
		int                    columns,
		boolean                active,
		int                    appear)
	      {
		      this(inputee, lri, label, scriptLabel, null, columns, active, appear);
	      }

	public
	  MuiListInput(
		MuiInputee             inputee,
		RefInt                 lri,
		MoiFrase               inuteLabel,
		String                 scriptLabel,
		String                 footnote,
		int                    columns,
		boolean                active,
		int                    appear)
	      {
		      this(inputee, lri, inuteLabel, scriptLabel, null, footnote, columns, active, appear);
	      }

	public
	  MuiListInput(
		MuiInputee             inputee,
		RefInt                 lri,
		MoiFrase               inuteLabel,
		String                 scriptLabel,
		String                 unit,
		String                 footnote,
		int                    columns,
		boolean                active,
		int                    appear)
	      {
		      // The constructors without an options argument pass 0, so (options & UNDEFINED) is 0
		      // and a missing value is shown in the "Value: " form.
		      super(
			inputee,
			inuteLabel,
			0,
			scriptLabel,
			unit,
			footnote,
			columns,
			active,
			appear,
			codeMuiListInput);

		      // varint is set only after the superclass constructor has returned.
		      varint = lri;
	      }

	public
	  MuiListInput(
		MuiInputee             inputee,
		RefInt                 lri,
		MoiFrase               inuteLabel,
		int                    options,
		String                 scriptLabel,
		String                 footnote,
		int                    columns,
		boolean                active,
		int                    appear)
	      {
		      this(inputee, lri, inuteLabel, options, scriptLabel, null, footnote, columns, active, appear);
	      }

	public
	  MuiListInput(
		MuiInputee             inputee,
		RefInt                 lri,
		MoiFrase               inuteLabel,
		int                    options,
		String                 scriptLabel,
		String                 unit,
		String                 footnote,
		int                    columns,
		boolean                active,
		int                    appear)
	      {
		      super(
			inputee,
			inuteLabel,
			options,
			scriptLabel,
			unit,
			footnote,
			columns,
			active,
			appear,
			codeMuiListInput);

		      varint = lri;
	      }

	public synchronized void
	  addItem(MoiFrase frase, String scriptLabel, int intValue)
	      {
		      addItem(frase, scriptLabel, null, intValue);
	      }

	public synchronized void
	  addItem(MoiFrase frase, String scriptLabel, String tip, int intValue)
	      {
		      synchronized (this)
		      {
			      // The undefined-value row is dropped before _add1 runs; updateVar below re-adds
			      // it only if the variable still matches no item.
			      _removeUndefinedValueItem();
		      }

		      // Stored values are masked, so with a mask of 0xFF an intValue of 0x1234 is kept as
		      // 0x34.
		      _add1(frase, scriptLabel, tip).intval = intValue & bitmask;

		      // Refreshes the selection, because the new item may be the one the variable already
		      // holds.
		      updateVar();
	      }

	public synchronized boolean
	  hasItem(
		int                    value)
	      {
		      // Linear scan of ilist; the undefined-value row is not in ilist, so it never counts
		      // as an item.
		      for (MuiLxstInfo ii=ilist; ii != null; ii = ii.fwd)
		      {
			      if (ii.intval == (value & bitmask))
			      {
				      return true;
			      }
		      }

		      return false;
	      }

	public synchronized void
	  addUndefinedItem(MoiFrase frase, String label, int intValue)
	      {
		      addUndefinedItem(frase, label, null, intValue);
	      }

	public synchronized void
	  addUndefinedItem(MoiFrase frase, String label, String tip, int intValue)
	      {
		      synchronized (this)
		      {
			      _removeUndefinedValueItem();
		      }

		      // Masked like a normal item, so the lookup in _insertUndefinedValueItem, which
		      // compares masked values, can find it.
		      _addU(frase, label, tip).intval = intValue & bitmask;

		      updateVar();
	      }

	/** Returns the value of the item closest to the given value.
	*/
	public synchronized int
	  nearestItem(int intVal)
	      {
		      MuiLxstInfo ii;
		      int         d;
		      int         dmin = -1;
		      MuiLxstInfo iqual = null;

		      for (ii=ilist; ii != null; ii = ii.fwd)
		      {
			      // Example: items 0, 10 and 20 with intVal 14 give distances 14, 4 and 6, so 10
			      // is returned.
			      d = Math.abs(ii.intval - (intVal & bitmask));
			      if (d == 0)
			      {
				      return ii.intval;
			      }
			      // dmin starts at -1 as "no candidate yet"; the strict < keeps the first item on
			      // ties, so 10 and 20 with intVal 15 return 10.
			      if (dmin < 0 || d < dmin)
			      {
				      dmin = d;
				      iqual = ii;
			      }
		      }

		      // An empty list leaves iqual null, and there is no value to return.
		      if (iqual == null)
		      {
			      throw new IllegalArgumentException();
		      }

		      return iqual.intval;
	      }

	@Override
	public synchronized int
	  getItemCount()
	      {
		      MuiLxstInfo ii;
		      int         itemCount = 0;

		      // Counts ilist only, so the undefined-value row held by the widgets is not included.
		      for (ii=ilist; ii != null; ii = ii.fwd)
		      {
			      itemCount++;
		      }

		      return itemCount;
	      }

	public synchronized String
	  getItemLabel(
		int                    intVal)
	      throws IllegalArgumentException
	      {
		      MuiLxstInfo ii;

		      for (ii=ilist; ii != null; ii = ii.fwd)
		      {
			      if (ii.intval == (intVal & bitmask))
			      {
				      return ii.itemLabel;
			      }
		      }

		      // Thrown when no item carries the masked value.
		      throw new IllegalArgumentException();
	      }

	public synchronized void
	  removeItem(int intval)
	      throws IllegalArgumentException
	      {
		      int                 i;
		      MuiLxstInfo ii;
		      MuiLxstInfo iChase;

		      // i tracks the item's position, which is also its index in cc and ll, because both
		      // hold items in ilist order ahead of any undefined-value row.
		      for (iChase=null, ii=ilist, i=0; ii != null; iChase=ii, ii=ii.fwd, i++)
		      {
			      if (ii.intval == (intval & bitmask))
			      {
				      // Unlinks the node, using iChase, the previous node, unless the match is the
				      // head.
				      if (ii == ilist)
				      {
					      ilist = ii.fwd;
				      }
				      else
				      {
					      iChase.fwd = ii.fwd;
				      }

				      if (cc != null)
				      {
					      cc.remove(i);
				      }

				      if (ll != null)
				      {
					      ll.remove(i);
				      }

				      if (tt != null)
				      {
					      // If the removed item was shown in tt, tt takes the previous item's
					      // label (empty for the head) and ti steps back one, clamped at 0.
					      if (ti == i)
					      {
						      tt.setText((iChase != null) ? iChase.itemLabel : "");

						      ti = Math.max(0, ti - 1);
					      }

					      // An item removed before the shown one shifts it down by one.
					      if (ti > i)
					      {
						      ti = Math.max(0, ti - 1);
					      }
				      }

				      // The undefined-value row sits after all items, so it moves down by one
				      // whenever an item before it is removed.
				      if (undefinedValueIndex > i)
				      {
					      undefinedValueIndex--;
				      }

				      nlist--;
				      return;
			      }
		      }

		      throw new IllegalArgumentException();
	      }

	@Override
	protected synchronized MuiLxstInfo
	  getItemList()
	      {
		      MuiLxstInfo ii;

		      // The superclass builds the list; each item whose value matches the variable is then
		      // flagged with 1.
		      ii = super.getItemList();

		      // Hilite the current item.
		      {
			      MuiLxstInfo ii2;

			      for (ii2=ii; ii2 != null; ii2 = ii2.fwd)
			      {
				      if (ii2.intval == (varint.get() & bitmask))
				      {
					      ii2.flag = 1;
				      }
			      }
		      }

		      return ii;
	      }

	public boolean
	  fixVar()
	      {
		      synchronized (this)
		      {
			      // Returns false without touching anything when the variable already matches an
			      // item.
			      for (MuiLxstInfo ii=ilist; ii != null; ii = ii.fwd)
			      {
				      if (ii.intval == (varint.get() & bitmask))
				      {
					      // It's fine.  Nothing changed.
					      return false;
				      }
			      }
		      }

		      MuiLxstInfo ii0;

		      {
			      // With no items there is no value to fall back to, so the variable is left as it
			      // is.
			      if ((ii0 = ilist) == null)
			      {
				      return false; // can not fix -- no items in the list.
			      }
		      }

		      synchronized (varint)
		      {
			      // Falls back to the first item's value, keeping the bits outside the mask.
			      varint.set((varint.get() & ~bitmask) | ii0.intval);
		      }

		      synchronized (this)
		      {
			      // Moves each widget to index 0, the item just written, before the stale
			      // undefined-value row is dropped.
			      if (nlist > 0)
			      {
				      if (cc != null)
				      {
					      cc.select(0);
				      }

				      if (ll != null)
				      {
					      ll.select(0);
					      ll.makeVisible(0);
				      }

				      if (tt != null)
				      {
					      tt.setText("");

					      ti = 0;
				      }
			      }

			      _removeUndefinedValueItem();

			      return true; // fixed.
		      }
	      }

	/** For synchronization, 'this' must be locked before calling.
	*/
	private void
	  _removeUndefinedValueItem()
	      {
		      // Each widget drops the row at the stored index, then the index is cleared so a
		      // second call does nothing.
		      if (undefinedValueIndex >= 0)
		      {
			      if (cc != null)
			      {
				      cc.remove(undefinedValueIndex);
			      }

			      if (ll != null)
			      {
				      ll.remove(undefinedValueIndex);
			      }

			      if (tt != null)
			      {
				      tt.setText("");
			      }

			      undefinedValueIndex = -1;
		      }
	      }

	private void
	  _insertUndefinedValueItem()
	      {
		      // The row's index is the current widget count, which appends it after every item;
		      // nlist is used when neither cc nor ll exists.
		      undefinedValueIndex = (cc != null) ? cc.getItemCount() : (ll != null) ? ll.getItemCount() : nlist;

		      String mar = null;

		      {
			      // A ulist entry whose value equals the masked variable supplies the label;
			      // otherwise the UNDEFINED option bits pick it.
			      for (MuiLxstInfo ui=ulist; ui != null; ui = ui.fwd)
			      {
				      if (ui.intval == (varint.get() & bitmask))
				      {
					      mar = ui.itemLabel;
					      break;
				      }
			      }
		      }

		      if (mar == null)
		      {
			      // Example: options 0x20012 masked with 0x70000 give 0x20000, so the label is
			      // mesgUnknown.
			      switch (options & UNDEFINED)
			      {
			      case UNDEFSPACE:
				      mar = ""; // blank label.
				      break;

			      case UNDEFOTHER:
				      mar = mesgOther;
				      break;

			      case UNDEFDEFAULT:
				      mar = mesgDefault;
				      break;

			      case UNDEFINVALID:
				      mar = mesgInvalid;
				      break;

			      case UNDEFUNKNOWN:
				      mar = mesgUnknown;
				      break;

			      // Covers 0 and the unnamed bit patterns 0x60000 and 0x70000; the unmasked
			      // variable is appended, so 7 shows as mesgValue followed by 7.
			      default: // some other numeric value ... or zero.
				      mar = mesgValue + Integer.toString(varint.get());
				      break;
			      }
		      }

		      // The row is added and selected so that each widget shows the missing value, and tt
		      // records its index in ti.
		      if (cc != null)
		      {
			      cc.addItem(mar);
			      cc.select(undefinedValueIndex);
		      }

		      if (ll != null)
		      {
			      ll.add(mar);
			      ll.select(undefinedValueIndex);
			      ll.makeVisible(undefinedValueIndex);
		      }

		      if (tt != null)
		      {
			      tt.setText(mar);

			      ti = undefinedValueIndex;
		      }
	      }

	@Override
	public void
	  itemStateChanged(
		ItemEvent              ie)
	      {
		      // Any pending tooltip is cancelled before the change is handled.
		      tipCancel();

		      // Acts only when the event comes from cc or ll, whichever exist; when both exist the
		      // test needs both to equal the source.
		      if (
			(cc == null || cc.equals(ie.getSource())) &&
			(ll == null || ll.equals(ie.getSource())))
		      {
			      // In these appearance states the change is refused: the widgets are reset from
			      // the variable even while the display is frozen, and a beep sounds.
			      if ((active ? appear1 : appear0) == 5)
			      {
				      MuiListInput.this.updateVarEvenFrozen();
				      MuiStyle.beepOnInputReject();
				      return;
			      }

			      if ((!active && (appear0 == 3 || appear0 == 4)))
			      {
				      MuiListInput.this.updateVarEvenFrozen();
				      MuiStyle.beepOnInputReject();
				      return;
			      }

			      MuiLxstInfo iSeek;

			      synchronized (this)
			      {
				      // Deselect the "undefined value" item.

				      int         i = ((cc != null) ? cc.getSelectedIndex() : ((ll != null) ? ll.getSelectedIndex() : ti));

				      // Leaving the undefined-value row removes it; since it is last, removing it
				      // does not shift the selected index.
				      if (i != undefinedValueIndex)
				      {
					      _removeUndefinedValueItem();
				      }

				      // Counts i down while walking ilist, so iSeek stops on the item at the
				      // selected index; choosing the undefined-value row or having no selection
				      // (-1) ends with iSeek null and the variable unchanged.
				      for (i=i, iSeek=this.ilist; iSeek != null; i--, iSeek = iSeek.fwd)
				      {
					      if (i == 0)
					      {
						      if (bitmask == -1)
						      {
							      // Don't call var.set() again if the value hasn't changed on Linux under Java 1.4.2.

							      if (isLinux && (varint.get() == iSeek.intval) && (JavaX.javaVersion() == JavaX.javaVersion(1, 4, 2)))
							      {
								      return;
							      }

							      // Adjust the variable now that the item has been selected.
							      varint.set(iSeek.intval);
							      break;
						      }

						      // Adjust the variable now that the item has been selected.
						      synchronized (varint)
						      {
							      // Don't call var.set() again if the value hasn't changed on Linux under Java 1.4.2.

							      if (isLinux && (varint.get() & bitmask) == iSeek.intval && (JavaX.javaVersion() == JavaX.javaVersion(1, 4, 2)))
							      {
								      return;
							      }

							      // With a mask, only the owned bits take the item's value; for
							      // example, mask 0x0F, variable 0x52 and item 0x07 give 0x57.
							      varint.set((varint.get() & ~bitmask) | (iSeek.intval));
						      }
						      break;
					      }
				      }
			      }

			      // A script line is recorded only when a real item was chosen, using its script
			      // label.
			      if (iSeek != null)
			      {
				      // Record a line of script.

				      MuiScriptRecorder scriptRerecorder;

				      if ((scriptRerecorder = MuiSystem.theScriptRecorder) != null)
				      {
					      scriptRerecorder.post(this, codeMuiListInput, StringX.sub0string(scriptLabel), iSeek.itemScriptLabel);
				      }
			      }

			      // notifee is called even when iSeek is null and the variable was not changed.
			      if (notifee != null)
			      {
				      notifee.muiAction(this, varint.clone(), null);
			      }
		      }
	      }

	@Override
	public void
	  updateVar()
	      {
		      // While the display is frozen, widgets are not updated; updateVarEvenFrozen bypasses
		      // this check.
		      if (MuiAWT.isDisplayFrozen())
		      {
			      return;
		      }

		      updateVarEvenFrozen();
	      }

	protected void
	  updateVarEvenFrozen()
	      {
		      {
			      MuiLxstInfo ii;

			      synchronized (this)
			      {
				      // Starts from a list with no undefined-value row, so the index i below
				      // always matches the widget index.
				      _removeUndefinedValueItem();

				      int         i;

				      for (i=0, ii=this.ilist; ii != null; i++, ii = ii.fwd)
				      {
					      if (ii.intval == (varint.get() & bitmask))
					      {
						      if (cc != null)
						      {
							      cc.select(i);
						      }

						      if (ll != null)
						      {
							      ll.select(i);
							      ll.makeVisible(i);
						      }

						      if (tt != null)
						      {
							      tt.setText(ii.itemLabel);

							      ti = i;
						      }

						      return;
					      }
				      }

				      // Reached only when no item matched; appends the row for the missing value
				      // and selects it.
				      _insertUndefinedValueItem();
			      }
		      }
	      }

	@Override
	public synchronized void
	  setVar(Object var)
	      {
		      // Only a RefInt can back this control.
		      if (!(var instanceof RefInt))
		      {
			      throw new IllegalArgumentException();
		      }

		      synchronized (this)
		      {
			      // Replaces the bound variable itself, not its value, and then shows the new
			      // variable's value.
			      varint = (RefInt)var;
			      updateVar();
		      }
	      }

	@Override
	public void
	  updateVar(Object var)
	      {
		      if (!(var instanceof RefInt))
		      {
			      throw new IllegalArgumentException();
		      }

		      synchronized (this)
		      {
			      // Compares the whole values, including bits outside the mask, and skips work
			      // when they are equal.
			      if (varint.get() == ((RefInt)var).get())
			      {
				      return;
			      }

			      synchronized (varint)
			      {
				      if (bitmask == -1)
				      {
					      // The default case: I own it.
					      varint.set(((RefInt)var).get());
				      }
				      else
				      {
					      // A bitmask variable.

					      varint.set((varint.get() & ~bitmask) | ((RefInt)var).get());
				      }
			      }

			      // Refreshes the widgets unless the display is frozen.
			      updateVar();
		      }
	      }

	public void
	  updateVar(int v)
	      {
		      synchronized (this)
		      {
			      // Same steps as updateVar(Object), with a plain int; nextprevClicked uses it for
			      // stepping.
			      if (varint.get() == v)
			      {
				      return;
			      }

			      synchronized (varint)
			      {
				      if (bitmask == -1)
				      {
					      // The default case: I own it.
					      varint.set(v);
				      }
				      else
				      {
					      // A bitmask variable.

					      varint.set((varint.get() & ~bitmask) | v);
				      }
			      }

			      updateVar();
		      }
	      }

	public RefInt
	  getTheVar()
	      {
		      // Returns the live variable, not a copy.
		      return varint;
	      }

	@Override
	public int
	  applyToComponent( // -1, -2, 0, or 1.
		String                 whatScriptLabel,
		String                 classScriptLabel,
		int                    durationmsec,
		Object[]               scriptTail,
		int                    ntail)
	      {
		      // -2 = not handled.
		      if (!whatScriptLabel.equals(codeMuiListInput))
		      {
			      // -2 tells the caller that this control did not handle the command, whether the
			      // command names another control kind or another script label.
			      return -2;
		      }

		      // -2 = does not match my script label.
		      if (!StringX.sub0fudgeEquals(classScriptLabel, scriptLabel, durationmsec))
		      {
			      return -2;
		      }

		      // 0 = inactive.
		      if (!active)
		      {
			      return 0;
		      }

		      // scriptTail[0] must hold the item's script label.
		      if (ntail < 1 || !(scriptTail[0] instanceof RefString))
		      {
			      return -1; // -1 == scriptee error.
		      }

		      // Refused in the same appearance states as itemStateChanged, but still reported as
		      // handled (1).
		      if ((active ? appear1 : appear0) == 5)
		      {
			      return 1;
		      }

		      if ((!active && (appear0 == 3 || appear0 == 4)))
		      {
			      return 1;
		      }

		      // A second tail entry of "Search" replays browseClicked by opening the same browse
		      // dialog.
		      if (ntail >= 2 && scriptTail[1] instanceof RefString && ((RefString)scriptTail[1]).get().equals("Search"))
		      {
			      new BrowseDialog(
				MuiDialog.parentMuiFrameOf(this),
				this,
				new Frase((label != null) ? label : ""),
				(scriptLabel != null) ? StringX.sub0string(scriptLabel) : "",
				new Frase((label != null) ? label : ""),
				getActive(),
				active ? appear1 : appear0);

			      return 1;
		      }

		      // A second tail entry equal to eUserPopup is passed to notifee as the action,
		      // matching userPopupClicked.
		      if (ntail >= 2 && scriptTail[1] instanceof RefString && ((RefString)scriptTail[1]).get().equals(eUserPopup))
		      {
			      if (notifee != null)
			      {
				      notifee.muiAction(this, eUserPopup, null);
			      }

			      return 1;
		      }

		      synchronized (this)
		      {
			      MuiLxstInfo ii;
			      int         i;

			      // Finds the item by script label; if none matches, the loop ends with the
			      // variable unchanged, yet notifee is still called and 1 is returned.
			      for (i=0, ii=this.ilist; ii != null; i++, ii = ii.fwd)
			      {
				      if (ii.itemScriptLabel.equals(((RefString)scriptTail[0]).get()))
				      {
					      // Widgets are moved only when the display is not frozen; the variable is
					      // set either way.
					      if (!MuiAWT.isDisplayFrozen())
					      {
						      if (cc != null)
						      {
							      cc.select(i);
						      }

						      if (ll != null)
						      {
							      ll.select(i);
							      ll.makeVisible(i);
						      }

						      if (tt != null)
						      {
							      tt.setText(ii.itemLabel);

							      ti = i;
						      }
					      }

					      if (bitmask == -1)
					      {
						      // The default case: I own it.

						      varint.set(ii.intval);
					      }
					      else
					      {
						      // A bitmask variable.
						      synchronized (varint)
						      {
							      varint.set((varint.get() & ~bitmask) | ii.intval);
						      }
					      }

					      break; // exit the for-loop.
				      }
			      }
		      }

		      if (notifee != null)
		      {
			      notifee.muiAction(this, varint.clone(), null);
		      }

		      // 1 = successfully handled.
		      return 1;
	      }

	@Override
	public synchronized void
	  removeAll()
	      {
		      // Cleared before the superclass empties the list, so no later call removes a row by
		      // an index that no longer exists.
		      undefinedValueIndex = -1;

		      super.removeAll();
	      }

	/* ----------------------------- */

	public void
	  setTip(MoiFrase frase, String t0, int intval)
	      {
		      // Uses the same text for both tips.
		      setTip(frase, t0, t0, intval);
	      }

	public void
	  setTip(MoiFrase frase, String t0, String t1, int intval)
	      {
		      MuiLxstInfo ii;
		      boolean     anyInfo = false;

		      for (ii=ilist; ii != null; ii = ii.fwd)
		      {
			      if (ii.intval == (intval & bitmask))
			      {
				      // Only the first item with the masked value gets the tips; a null frase
				      // stores the texts as given.
				      ii.tip0 = (frase == null) ? t0 : frase.tip(t0);
				      ii.tip1 = (frase == null) ? t1 : frase.tip(t1);

				      break;
			      }
		      }

		      // The control-level tips count as well, so hookTips is enabled if either they or any
		      // item has a tip.
		      anyInfo = (tip0 != null || tip1 != null);

		      synchronized (this)
		      {
			      for (ii=ilist; ii != null && !anyInfo; ii = ii.fwd)
			      {
				      if (ii.tip0 != null || ii.tip1 != null)
				      {
					      anyInfo = true;
				      }
			      }
		      }

		      // Enables or disables tooltip handling according to whether any tip text exists.
		      hookTips(anyInfo);
	      }

	@Override
	protected String
	  tiptext()
	      {
		      MuiLxstInfo ii;
		      String      ttext = null;

		      synchronized (this)
		      {
			      for (ii=ilist; ii != null; )
			      {
				      // Looks for the item holding the current value: tip1 applies when the
				      // control is active, tip0 when it is not.
				      if (ii.intval != (varint.get() & bitmask))
				      {
					      ii = ii.fwd;
				      }
				      else
				      {
					      if (ii.tip0 != null && !active)
					      {
						      ttext = ii.tip0;
					      }

					      if (ii.tip1 != null && active)
					      {
						      ttext = ii.tip1;
					      }

					      break;
				      }
			      }
		      }

		      // Falls back to the control-level tip when the current item has none or the value
		      // matches no item.
		      if (ttext == null)
		      {
			      ttext = (active) ? tip1 : tip0;
		      }

		      return ttext;
	      }

	@Override
	protected void
	  tipInit(MouseEvent me)
	      {
		      if (MuiAWT.isDisplayFrozen())
		      {
			      return;
		      }

		      // A tooltip is started only when none is showing and tooltips are allowed.
		      if (tooltip == null && MuiStyle.allowToolTips())
		      {
			      super.tipInit(me, tiptext());

			      return;
		      }
	      }

	// Sets the variable to the value of the item after or before the current one in the list.
	@Override
	protected void
	  nextprevClicked(
		boolean                _next)
	      {
		      MuiLxstInfo iSel = null;

		      synchronized (this)
		      {
			      boolean     found = false;
			      MuiLxstInfo iPrev = null;

			      for (MuiLxstInfo ii=ilist; ii != null; iPrev = ii, ii = ii.fwd)
			      {
				      // Example: items valued 1, 2 and 3 with the variable at 2 select 3 for next
				      // and 1 for previous; at either end the selection is null and nothing
				      // changes.
				      if (ii.intval == (varint.get() & bitmask))
				      {
					      iSel = _next ? ii.fwd : iPrev;
					      found = true;
					      break;
				      }
			      }

			      // A value missing from the list steps to the first item in both directions.
			      if (!found)
			      {
				      iSel = ilist;
			      }
		      }

		      if (iSel != null)
		      {
			      // updateVar(int) writes the value, merging it under the mask, and refreshes the
			      // widgets.
			      updateVar(iSel.intval);

			      if (notifee != null)
			      {
				      notifee.muiAction(this, varint.clone(), null);
			      }
		      }
	      }

	@Override
	protected void
	  browseClicked()
	      {
		      MuiScriptRecorder scriptRerecorder;

		      // The recorded "Search" word is what applyToComponent checks in the second tail
		      // entry to reopen the dialog on playback.
		      if ((scriptRerecorder = MuiSystem.theScriptRecorder) != null)
		      {
			      scriptRerecorder.post(this, codeMuiListInput, StringX.sub0string(scriptLabel), "", "Search");
		      }

		      // Cause a BrowseDialog to be put up.
		      new BrowseDialog(
			MuiDialog.parentMuiFrameOf(this),
			this,
			new Frase((label != null) ? label : ""),
			(scriptLabel != null) ? StringX.sub0string(scriptLabel) : "",
			new Frase((label != null) ? label : ""),
			getActive(),
			active ? appear1 : appear0);
	      }

	@Override
	protected void
	  userPopupClicked(String itemScriptLabel)
	      {
		      MuiScriptRecorder scriptRerecorder;

		      if ((scriptRerecorder = MuiSystem.theScriptRecorder) != null)
		      {
			      // Records the popup choice so that playback through applyToComponent can pass it
			      // to notifee again.
			      scriptRerecorder.post(this, codeMuiListInput, StringX.sub0string(scriptLabel), "", itemScriptLabel);
		      }

		      if (notifee != null)
		      {
			      // notifee gets the item's script label rather than the variable.
			      notifee.muiAction(this, itemScriptLabel, null);
		      }
	      }

	@Override
	public void
	  scriptSnap(
		MuiScriptRecorder      scriptRecorder,
		int                    branchKind)
	      {
		      // Passes the bound variable so that the snapshot reflects its current value.
		      super.scriptSnap(scriptRecorder, branchKind, varint);
	      }

}
