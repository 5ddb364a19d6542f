/*
 * Builds an AWT panel of checkboxes, heads and spacer rows whose states mirror bit fields in one
 * shared RefInt; a CheckboxGroup passed to the protected add turns the boxes into choices. Each
 * add call makes a MuiDoxInfo entry holding a test value and mask, wraps its widget in a
 * hand-laid-out Checkbox1 panel, places that panel in the grid and appends the entry to a linked
 * list guarded by the control's monitor. Clicks, Enter presses and replayed script events write
 * the entry's masked bits into the RefInt, resync every box, post to the script recorder and hand
 * a copy of the value to the notifee. Enabling, colours and tips are set per entry, and an appear
 * value of -1 defers to the control's own.
 */
import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

//----------------------------------------------------------------
class MuiGOnInput extends MuiComponent
	implements MuiInput, MuiInputee, MuiScriptListener, FocusListener,
		ItemListener, MuiScriptSnap,
		MouseListener, MouseMotionListener, KeyListener
{
public static final int LAYOUTVERT   = 0x00000000;
public static final int LAYOUTHORZ   = 0x00010000;
public static final int WILLUSETIPS  = 0x00020000;  // labels are separate widgets, so tips can be set on them
/**
 * Read only in add, so changing this bit through setOptions affects only entries added afterwards;
 * a head then shares its row with the item added right after it.
 */
public static final int HEADONLINE1  = 0x00800000;  // heads on same line as first item

/**
 * Set by getComponent1 and cleared by removeAll; while it is set, each Checkbox1 answers
 * scriptSnap and applyToComponent itself instead of returning early.
 */
private static final int GETCOMPONENT = 0x01000000;  // used in apply.. calls


// Item types: 104 = head, 105 = item, 115 = space.
// Option bits 0x30 hold the item justification: 0x10 box left of label, 0x20 label above box, 0x30 right-aligned.

//-------------------
class MuiDoxInfo
//-------------------
{
	/**
	 * Entries form a singly linked list in insertion order, starting at ilist; add appends at the
	 * tail.
	 */
	MuiDoxInfo next;
	/**
	 * The per-entry panel; its inner AWT Checkbox is null for heads and spaces.
	 */
	Checkbox1   checkbox;
	/**
	 * Display text after frase translation; it may keep newlines, unlike longLabel and
	 * scriptLabel. For heads add sets no longLabel, so it stays null.
	 */
	String      label;
	String      longLabel;
	String      scriptLabel;
	/**
	 * An entry is on when (var & testmask) == (testvalue & testmask); bits of testvalue outside
	 * testmask never matter.
	 */
	int         testvalue;
	int         testmask;
	/**
	 * Item-level enable flag; the widget is enabled only when both this flag and the control's
	 * active flag are true.
	 */
	boolean     active;
	/**
	 * appear0 applies while the entry or control is inactive, appear1 while both are active;
	 * ITEMAPPEARASCLASS makes the control's value apply instead.
	 */
	int         appear0 = ITEMAPPEARASCLASS;
	int         appear1 = ITEMAPPEARASCLASS;
	/**
	 * tip0 is used while the entry or control is inactive, tip1 while both are active; setTip
	 * removes the mouse listeners when both are null.
	 */
	String      tip0;
	String      tip1;
	/**
	 * Holds the type code passed to add: 104, 105 or 115.
	 */
	short       type;    // head, item or space
	/**
	 * addSpace passes its amount through the testmask argument, so a space entry also carries it
	 * in testmask, with testvalue 0.
	 */
	short       space;   // for spaces
}

/**
 * Sentinel for an entry's appear0 or appear1 meaning that the control's appear value applies; each
 * place that picks an appear value tests for it.
 */
protected final int ITEMAPPEARASCLASS = -1;

/**
 * Component code posted with recorded script events and compared in applyToComponent; it also
 * names the phrase set for the translated true and false texts.
 */
private static final String codeMuiGOnInput = "MuiGOnInput";

/**
 * Head of the entry list; walks of the chain are done under synchronized(this).
 */
protected MuiDoxInfo     ilist = null;
/**
 * Shared bit field the boxes reflect; setVar replaces the reference, while the updateVar overloads
 * copy a value into it.
 */
protected RefInt         var;
/**
 * Bits 0x07 seed the appear values and 0x30 hold the justification, next to the public flags above
 * and the bits 0x800 and 0x4000 read by the layout and label code.
 */
protected int            options;
/**
 * Long and script prefixes taken from the latest head; they are prepended to the labels of items
 * added after it until the next head or removeAll.
 */
protected String         headLongPrefix = "";
protected String         headScriptPrefix = "";
/**
 * Cached at construction and used for measuring labels and, unless accessible default fonts are
 * on, as the widget font.
 */
protected Font           labelFont;

//-----------------------------------------------
public MuiGOnInput(MuiInputee notifee, RefInt var, boolean active, int options)
//-----------------------------------------------
{
	super(notifee);
	this.var     = var;
	this.notifee = notifee;
	this.active  = active;
	this.options = options;
	// The low three option bits give the starting appear value for both states; for example,
	// options 0x10013 gives appear 3.
	this.appear0 = options & 0x07;  // allow any appear field
	this.appear1 = options & 0x07;  // allow any appear field
	addFocusListener(this);
	// add checks for this GridBagLayout before using grid placement; under any other layout,
	// entries are added plainly.
	setLayout(new GridBagLayout());
	labelFont = MuiStyle.labelFont();
}
//-------------------------------------------------
public void setOptions(int options)
//-------------------------------------------------
{
	synchronized(this)
	{
		// Example: old options 0x00010012 and new options 0x30 give (0x00010012 & 0xfe7fffcf) |
		// 0x30 = 0x00010032.
		this.options = (this.options & 0xfe7fffcf)  // keep everything except justification, HEADONLINE1 and GETCOMPONENT
								 | (options & 0x01800030);  // which are taken from the new options
	}
};

//-------------------------------------------------
public int getOptions()
//-------------------------------------------------
{
	return options;
}

//-------------------------------------------------
protected void finalize () throws Throwable
//-------------------------------------------------
{
	// Cancels any pending tip before the object is collected.
	tipCancel();
	super.finalize();
}

//-------------------------------------------------
public void addItem(  // MuiGOnInput
	MoiFrase frase,
	String label, 
	int testvalue, 
	int testmask, 
	boolean active) 
//-------------------------------------------------
{
	// Plain item with no long or script text, so add derives both from label and the current head
	// prefixes.
	add(null, 105,
		frase, label, null, testvalue, testmask, active);
}

//--------------------
public void addItem(  // MuiGOnInput
	MoiFrase frase,
	String label, 
	String longLabel,
	int testvalue, 
	int testmask, 
	boolean active) 
//--------------------
{
	// The longLabel argument goes through the 8-argument add, which hands it to the full add's
	// script-label slot and passes null as the long label.
	add(null, 105,
		frase, label, longLabel, testvalue, testmask, active);
}

//--------------------
public void addItem(  // MuiGOnInput
	MoiFrase frase,
	int labelKind,
	String label, 
	String longLabel,
	int testvalue, 
	int testmask, 
	boolean active) 
//--------------------
{
	// Routes the texts the same way as the overload above, but with a caller-chosen labelKind; a
	// non-zero kind makes Checkbox1 use a MuiLabelN widget.
	add(null, 105,
		frase, labelKind, label, null, longLabel, testvalue, testmask, active);
}

//--------------------
public void addHead(  // MuiGOnInput
  MoiFrase frase,
  String label,
  int testvalue,
  int testmask,
  boolean active)
//-------------------
{
	// Head with no separate long or script text; both default to label.
	addHead(frase, label, null, null, testvalue, testmask, active);
}

//--------------------
public void addHead(  // MuiGOnInput
  MoiFrase frase,
  String label,
	String longLabel,
	String scriptLabel,
  int testvalue,
  int testmask,
  boolean active)
//-------------------
{
	// The defaults keep the head's prefixes non-null unless label itself is null; add later calls
	// length() on them for every item.
	if (scriptLabel == null)
		scriptLabel = label;
	if (longLabel == null)
		longLabel = label;

	// The long and script texts land in the full add's prefix slots, so this head's texts become
	// the prefixes for the items that follow it.
	add(null, 104,
		frase, label, longLabel, scriptLabel, testvalue, testmask, active);
}

//--------------------
public void addSpace(  // MuiGOnInput
	int space
)
//--------------------
{
	// A space is an always-active entry of type 115 with an empty label, whose size travels in
	// testmask.
	add(null, 115,
		null, "", null, null, 0, space, true);
}

//--------------------
protected void add(  // MuiGOnInput
	CheckboxGroup group,
	int type,
	MoiFrase frase,
	String label,
	String longLabel,
	int testvalue, 
	int testmask, 
	boolean active) 
//--------------------
{
	// Fills labelKind with 0, passes null as the long label and passes longLabel on as the script
	// label.
	add(group, type,
			frase, 0, label, null, longLabel, testvalue, testmask, active);
}

//--------------------
protected void add(  // MuiGOnInput
	CheckboxGroup group,
	int type,
	MoiFrase frase,
	String label, 
	String longLabel,
	String scriptLabel,
	int testvalue, 
	int testmask, 
	boolean active) 
//--------------------
{
	// Fills labelKind with 0 and passes both texts straight through.
	add(group, type,
			frase, 0, label, longLabel, scriptLabel, testvalue, testmask, active);
}

//--------------------
protected void add(  // MuiGOnInput
	CheckboxGroup group,
	int type,
	MoiFrase frase,
	int labelKind,   // see MuiLabelN
	String label,
	String headLongPrefix,
	String headScriptPrefix,
	int testvalue,
	int testmask,
	boolean active)
//--------------------
{
	// For type 104 the two String parameters before testvalue carry a head's own long and script
	// text; for other types they carry the item's long and script label.
	MuiDoxInfo info = new MuiDoxInfo();

	// The kind string serves only as the context given to frase.xyz with each text.
	String itemKind = (group != null) ? "choice" : "checkbox";

	// A head only stores its prefixes and translated label; its script label is its script text
	// without a prefix, and its longLabel stays null.
	if (type == 104)
	{
		this.headLongPrefix   = headLongPrefix;
		this.headScriptPrefix = headScriptPrefix;
		info.label       = (frase == null)
										? label
										: frase.xyz(label,  itemKind);
		info.scriptLabel = headScriptPrefix;
	}
	else if (type == 115)
	{
		info.space = (short)testmask;
		info.longLabel = "";
		info.scriptLabel = "";
		info.label = "";
	}
	else
	{
		// Both branches build the display and long labels the same way and differ only in the
		// script label; only this branch can fall back to the long text.
		if (this.headLongPrefix.length() <= 0 && this.headScriptPrefix.length() <= 0)
		{
			info.label = (frase == null)
										? label
										: frase.xyz(label,  itemKind);
			// With no frase the long label is the raw text; only the translated form gets the
			// head's long prefix.
			info.longLabel =
				(headLongPrefix == null)
					? ((frase == null)
							? label
							: frase.xyz(this.headLongPrefix + label, itemKind))
					: ((frase == null)
							? headLongPrefix
							: frase.xyz(this.headLongPrefix + headLongPrefix, itemKind));
			// Without option 0x4000 and with no head prefix, the script label is the script text,
			// else the long text, else the label; an item labelled Bold with no other text gives
			// Bold.
			if ((options & 0x4000) == 0)
			{
				info.scriptLabel =
					(headScriptPrefix != null)
						? this.headScriptPrefix + headScriptPrefix
						: (headLongPrefix != null)
								? this.headLongPrefix + headLongPrefix
								: this.headLongPrefix + label;
			}
			else
			{
				// With option 0x4000 the script label is the script text, else the label, else the
				// empty string.
				info.scriptLabel =
					(headScriptPrefix != null)
						? this.headScriptPrefix + headScriptPrefix
						: (label != null)
								? this.headScriptPrefix + label
								: "";
			}

		}
		else
		{
			info.label = (frase == null)
										? label
										: frase.xyz(label,  itemKind);
			info.longLabel =
				(headLongPrefix == null)
					? ((frase == null)
							? label
							: frase.xyz(this.headLongPrefix + label, itemKind))
					: ((frase == null)
							? headLongPrefix
							: frase.xyz(this.headLongPrefix + headLongPrefix, itemKind));
			// With a head prefix set, the script label is the head's script prefix plus the script
			// text or label; prefix Font. and label Bold give Font.Bold, and with both texts null
			// the result is the empty string.
			info.scriptLabel =
				(headScriptPrefix != null)
					? this.headScriptPrefix + headScriptPrefix
					: (label != null)
							? this.headScriptPrefix + label
							: "";
		}

		// Option 0x4000 rebuilds the long label from the script label, translated when a frase is
		// given, so both name the entry the same way.
		if ((options & 0x4000) != 0)
			info.longLabel = (frase == null)
									? StringX.sub0string(info.scriptLabel)
									: frase.xyz(StringX.sub0string(info.scriptLabel), itemKind);
		

		// script and long labels are kept on a single line
		if (info.scriptLabel != null && info.scriptLabel.indexOf('\n') >= 0)
			info.scriptLabel = info.scriptLabel.replace('\n', ' ');
		// Recorded labels stay on one line: every newline in the script or long label becomes a
		// space.
		if (info.longLabel   != null && info.longLabel.indexOf('\n')   >= 0)
			info.longLabel   = info.longLabel.replace('\n',   ' ');
	}
	info.testvalue = testvalue;
	info.testmask  = testmask;
	info.active = active;
	info.type = (short)type;
	// The initial state uses the same masked test as updateVarEvenFrozen; for var 0x5, mask 0x3
	// and value 0x1, 0x5 & 0x3 = 0x1 equals 0x1 & 0x3, so the box starts checked.
	info.checkbox = new Checkbox1(this,
																info,
																type,
																info.label,
																labelKind,
																group,
																(var.get() & testmask) == (testvalue & testmask));
	if (!MuiStyle.accessibleDefaultFonts)
		info.checkbox.setFont(labelFont);
	if (info.checkbox.checkbox != null)
	{
		if (!MuiStyle.accessibleDefaultFonts)
			info.checkbox.checkbox.setFont(labelFont);
		// Enabling combines the control's active flag with the entry's own flag.
		info.checkbox.checkbox.setEnabled(this.active && active);
	}

	// Only a GridBagLayout gets grid placement; a 0x30 justification anchors the cell EAST, and
	// any other value anchors it WEST.
	if (!(getLayout() instanceof GridBagLayout))
		super.add("", info.checkbox);
	else if ((options & HEADONLINE1) != 0)
	{
		// item ends up to right of head

		if (info.type == 104)
			AwtX.gridBagAdd(this, 0, -1,
											1, 1,
											0.0, 1.0,
											GridBagConstraints.WEST,
											info.checkbox);
		else
		{
			// The scan runs before this entry is appended, so it asks whether the previous entry
			// is a head; only the first item after a head goes beside it, and later items take the
			// two-wide placement.
			boolean headFound = false;
			synchronized(this) {
				for (MuiDoxInfo info1 = ilist; info1 != null; info1 = info1.next)
					if (info1.next == null && info1.type == 104)
						headFound = true;
			}
			if (headFound)
				AwtX.gridBagAdd(this, 1, -1,
												1, 1,
												0.0, 1.0,
												GridBagConstraints.EAST,
												info.checkbox);
			else
				AwtX.gridBagAdd(this, 0, -1,
												2, 1,
												0.0, 1.0,
												((options & 0x30) == 0x30)
													? GridBagConstraints.EAST
													: GridBagConstraints.WEST,
												info.checkbox);
		}
	}
	else
		AwtX.gridBagAdd(this, 0, -1,
										1, 1,
										0.0, 1.0,
										((options & 0x30) == 0x30)
											? GridBagConstraints.EAST
											: GridBagConstraints.WEST,
										info.checkbox);
	// Appending at the tail keeps list order equal to display order, which matters to every lookup
	// that stops at the first match.
	synchronized(this) {
		if (ilist != null)
		{
			MuiDoxInfo info1 = ilist;
			for (;;)
				if (info1.next == null)
				{
					info1.next = info;
					break;
				}
				else
					info1 = info1.next;
		}
		else
			ilist = info;
	}

	// Colours are applied once the entry is in the list; setColor does nothing while the display
	// is frozen or accessible colours are on.
	setColor(info);

	// Heads and spaces have no AWT Checkbox, so they never receive item, focus or key events.
	if (info.checkbox.checkbox != null)
	{
		info.checkbox.checkbox.addItemListener(this);
		info.checkbox.checkbox.addFocusListener(this);
		info.checkbox.checkbox.addKeyListener(this);
	}
}

//---------------------
public void removeAll()
//---------------------
{
	// Removes the entry panels and clears the head prefixes and GETCOMPONENT, so the next entries
	// start without prefixes.
	synchronized(this) {
		for (MuiDoxInfo info = ilist; info != null; info = info.next)
		{
			if (info.checkbox != null)
				remove(info.checkbox);
		}
		ilist = null;
		headLongPrefix = "";
		headScriptPrefix = "";
		options = options & 0xfeffffff;   // turn off option GETCOMPONENT
	}
}

//---------------------
public int getItemCount()
//---------------------
{
	// Counts only items; heads and spaces are excluded.
	int result = 0;
	synchronized(this) {
		for (MuiDoxInfo info = ilist; info != null; info = info.next)
			if (info.type == 105)
				result++;
	}
	return result;
}

//---------------------
public int getItemAndHeadCount()
//---------------------
{
	// Counts every entry, spaces included.
	int result = 0;
	synchronized(this) {
		for (MuiDoxInfo info = ilist; info != null; info = info.next)
			result++;
	}
	return result;
}

//------------------------
public boolean fixVar()
//------------------------
{
	return false;
}

//------------------------
public void updateVar()  // no parameters!
//------------------------
{
	// While the display is frozen the boxes are left as they are; updateVarEvenFrozen refreshes
	// them regardless.
	if (MuiAWT.isDisplayFrozen())
		return;
	updateVarEvenFrozen();
}
//------------------------
protected void updateVarEvenFrozen()  // no parameters!
//------------------------
{
	// Resyncs each box from var and touches only boxes whose state differs; heads and spaces are
	// skipped because they have no Checkbox.
	synchronized(this) {
		for (MuiDoxInfo info = ilist; info != null; info = info.next)
		{
			boolean testResult = (var.get() & info.testmask) == (info.testvalue & info.testmask);
			if (info.checkbox.checkbox != null && info.checkbox.checkbox.getState() != testResult)
				info.checkbox.checkbox.setState(testResult);
		}
	}
}

//------------------------
public void setVar(Object var)
//------------------------
{
	// Replaces the RefInt itself, so later writes go into the caller's object; the boxes are then
	// refreshed.
	if (!(var instanceof RefInt))
		throw new IllegalArgumentException();

	synchronized(this) {
		this.var = (RefInt)var;
		updateVar();
	}
}

//------------------------
public void updateVar(Object var)
//------------------------
{
	// Copies the value into the current RefInt instead of rebinding it; an equal value returns at
	// once without a refresh.
	if (!(var instanceof RefInt))
		throw new IllegalArgumentException();

	synchronized(this) {
		if (this.var.get() == ((RefInt)var).get())
			return;

		this.var.set(((RefInt)var).get());
		updateVar();
	}
}

//------------------------

public void updateVar(int var)
{
	// Same as the Object overload, but takes the value directly.
	synchronized(this) {
		if (this.var.get() == var)
			return;

		this.var.set(var);
		updateVar();
	}
}

//------------------------
public RefInt getTheVar()
//------------------------
{
	return var;
}
//-----------------------
protected void setColor(MuiDoxInfo info)
//-----------------------
{
	// Active entries take appear1 and inactive ones appear0, each from the entry unless it holds
	// ITEMAPPEARASCLASS; for example, entry appear1 -1 with control appear1 2 gives 2.
	if (MuiAWT.isDisplayFrozen())
		return;

	if (MuiStyle.accessibleDefaultColors)
		return;
	
	if (info.checkbox.checkbox != null && !MuiStyle.accessibleDefaultColors)
	{
		info.checkbox.checkbox.setForeground(
			MuiStyle.labelColor(
					(active && info.active),
					(active && info.active)?((info.appear1==ITEMAPPEARASCLASS)?appear1:info.appear1):(info.appear0==ITEMAPPEARASCLASS)?appear0:info.appear0));

	}
}

//------------------------
public void setActive(boolean active, int appear)
//------------------------
{
	// Uses the same appear value for the active and the inactive state.
	setActive(active, appear, appear);
}

//------------------------

public void setActive(boolean active, int appear0, int appear1)
{
	// Returns without any repaint when the active flag and both appear values are unchanged.
	if (this.active == active && this.appear0 == appear0 && this.appear1 == appear1)
		return;

	synchronized(this) {
		this.active = active;
		this.appear0  = appear0;
		this.appear1  = appear1;
		// Each entry's colour, enabling and label widget follow the new control state; entries
		// without a label widget are repainted so that paint redraws the label colour.
		for (MuiDoxInfo info = ilist; info != null; info = info.next)
		{
			setColor(info);
			// While frozen only the fields and colours are handled; enabling and label widgets are
			// not touched.
			if (MuiAWT.isDisplayFrozen())
				continue;
			if (info.checkbox.checkbox != null)
			{
				info.checkbox.checkbox.setEnabled(active && info.active);
			}
			if (info.checkbox.labelWidget != null)
			{
				if (info.checkbox.labelWidget instanceof MuiLabel)
					((MuiLabel)info.checkbox.labelWidget).setActive(this.active && info.active,
																														(info.appear0==ITEMAPPEARASCLASS)?this.appear0:info.appear0,
																														(info.appear1==ITEMAPPEARASCLASS)?this.appear1:info.appear1);
				if (info.checkbox.labelWidget instanceof MuiLabelN)
					((MuiLabelN)info.checkbox.labelWidget).setActive(this.active && info.active,
																														(info.appear0==ITEMAPPEARASCLASS)?this.appear0:info.appear0,
																														(info.appear1==ITEMAPPEARASCLASS)?this.appear1:info.appear1);
			}
			else
				info.checkbox.repaint();
		}
	}
}

//------------------------
public void setActive1(boolean active, int testvalue, int testmask)
//------------------------
{
	// The argument order differs from the next overload; both reset the entry's appear values to
	// ITEMAPPEARASCLASS.
	setActive1(testvalue, testmask, active, ITEMAPPEARASCLASS, ITEMAPPEARASCLASS);
}

//------------------------
public void setActive1(int testvalue, int testmask, boolean active)
//------------------------
{
	setActive1(testvalue, testmask, active, ITEMAPPEARASCLASS, ITEMAPPEARASCLASS);
}

//------------------------

public void setActive1(int testvalue, int testmask, boolean active, int appear)
{
	setActive1(testvalue, testmask, active, appear, appear);
}
//------------------------

public synchronized void setActive1(int testvalue, int testmask, boolean active, int appear0, int appear1)
{
	// Every entry with exactly this testvalue and testmask is updated, not only the first; entries
	// already in the requested state are skipped.
	for (MuiDoxInfo info = ilist; info != null; info = info.next)
		if (info.testvalue == testvalue && info.testmask == testmask)
		{
			if (info.active != active || info.appear0 != appear0 || info.appear1 != appear1)
			{
				info.active = active;
				info.appear0 = appear0;
				info.appear1 = appear1;
				setColor(info);
				if (MuiAWT.isDisplayFrozen())
					continue;
				if (info.checkbox.checkbox != null)
					info.checkbox.checkbox.setEnabled(this.active && info.active);
				if (info.checkbox.labelWidget != null)
				{
					if (info.checkbox.labelWidget instanceof MuiLabel)
						((MuiLabel)info.checkbox.labelWidget).setActive(this.active && info.active,
																													(info.appear0==ITEMAPPEARASCLASS)?this.appear0:info.appear0,
																													(info.appear1==ITEMAPPEARASCLASS)?this.appear1:info.appear1);
					if (info.checkbox.labelWidget instanceof MuiLabelN)
						((MuiLabelN)info.checkbox.labelWidget).setActive(this.active && info.active,
																													(info.appear0==ITEMAPPEARASCLASS)?this.appear0:info.appear0,
																													(info.appear1==ITEMAPPEARASCLASS)?this.appear1:info.appear1);
				}
				else
					info.checkbox.repaint();
			}
		}
}

//----------------------------
public synchronized boolean getActive1(int testvalue, int testmask)
//------------------

{
	// Compares testvalue and testmask exactly, so value 0x1 with mask 0x1 does not match value 0x3
	// with mask 0x1; the first match wins.
	for (MuiDoxInfo info = ilist; info != null; info = info.next)
		if (info.testvalue == testvalue && info.testmask == testmask)
			return info.active;
	return false;  // not found -> default
}

//-----------------------------------------------
public void focusGained(FocusEvent /*AWT1.1*/ ev)
//-----------------------------------------------
{
	// an inactive control passes the focus on to its parent
	if (!active && getParent() != null)
		getParent().requestFocus();
}

//-----------------------------------------------
public void focusLost(FocusEvent /*AWT1.1*/ ev)
//-----------------------------------------------
{
}
//-----------------------------------------------
public void keyPressed(KeyEvent ev)
//-----------------------------------------------
{
        // Enter on a focused box always turns its entry on by writing testvalue into the masked
        // bits, instead of toggling it the way a click does.
        if (ev.getKeyCode() == KeyEvent.VK_ENTER)
          if (ev.getSource() instanceof Checkbox && ((Checkbox)(ev.getSource())).hasFocus()) {
                MuiDoxInfo info = null;
                synchronized(this) {
                        for (info = ilist; info != null; info = info.next) {
                                if (info.checkbox.checkbox != null && info.checkbox.checkbox.equals(ev.getSource())) {
                                        // An inactive control or entry ignores the key and
                                        // notifies no one.
                                        if (!active || !info.active)
                                                return;
                                        // An effective appear1 of 5 rejects input: the boxes are
                                        // resynced from var, a beep is allowed and nothing is
                                        // written.
                                        if (((info.appear1 == ITEMAPPEARASCLASS)?appear1:info.appear1) == 5) {
                                                updateVarEvenFrozen();
                                                MuiStyle.allowBeepOnInputReject();
                                                return;
                                        }
                                        // Example: var 0x6, mask 0x3 and value 0x1 give 0x6 & ~0x3
                                        // = 0x4, then 0x4 | 0x1 = 0x5.
                                        var.set((var.get() & ~info.testmask)
                                                                   | (info.testvalue & info.testmask));
                                        updateVarEvenFrozen();	
                                        break;
                                }
                        }
                }
                // info is non-null only after the break, that is, when a writable entry was found;
                // the shared handler then reads the now-checked box, records the script event and
                // notifies.
                if (info != null) {
                        updateVar();
                        itemStateChanged1((AWTEvent)ev);
                }
          }
}

//-----------------------------------------------
public void keyTyped(KeyEvent ev)
//-----------------------------------------------
{
}

//-----------------------------------------------
public void keyReleased(KeyEvent ev)
//-----------------------------------------------
{
}

//-----------------------------------------------
public void itemStateChanged(ItemEvent /*AWT1.1*/ ev)
//-----------------------------------------------
{
	itemStateChanged1((AWTEvent)ev);
}

//-----------------------------------------------
private void itemStateChanged1(AWTEvent ev)
//-----------------------------------------------
{
	// Sources that are not a Checkbox are ignored; key events also arrive here, from keyPressed.
	if (!(ev.getSource() instanceof Checkbox))
		return;

	MuiDoxInfo info = null;
	synchronized(this) {
		// Nothing is written while the control is inactive. The loop does not break, so info ends
		// as the last writable entry whose box is the source.
		if (active)
			for (MuiDoxInfo info1 = ilist; info1 != null; info1 = info1.next)
				if (info1.checkbox.checkbox != null && info1.checkbox.checkbox.equals(ev.getSource()))
					if (!info1.active)
						;  // nothing
					else if (((info1.appear1 == ITEMAPPEARASCLASS)?appear1:info1.appear1) == 5)
					{
						updateVarEvenFrozen();
						MuiStyle.allowBeepOnInputReject();
					}
					else
					{
						// A checked box writes testvalue into the masked bits and an unchecked one
						// writes its complement; mask 0x3 with value 0x1 unchecked sets those bits
						// to 0x2, not 0.
						if (info1.checkbox.checkbox.getState())
							var.set((var.get() & ~info1.testmask)
										|  (info1.testvalue & info1.testmask));
						else
							var.set((var.get() & ~info1.testmask)
										|  (~info1.testvalue & info1.testmask));
						// Resyncing every box after the write keeps entries that share bits
						// consistent, such as the other choices of a group.
						updateVarEvenFrozen();
						info = info1;
					}
	}

	if (info != null)
  {
    // The recorder is read once into a local, and posting and notifying happen outside the lock.
    MuiScriptRecorder theScriptRecorder = MuiSystem.theScriptRecorder;
	if (theScriptRecorder != null)
			theScriptRecorder.post(info.checkbox,
												codeMuiGOnInput,
												StringX.sub0string(info.scriptLabel),
												new RefBoolVar((var.get() & info.testmask) == (info.testvalue & info.testmask)));
	}

	// The notifee gets a clone of var, not the shared object.
	if (info != null
			&& notifee != null)
		notifee.muiAction(this, var.clone(), null);
}

//-----------------------------------------------
public void scriptSnap(MuiScriptRecorder recorder, int kind)
//-----------------------------------------------
{
        // Snaps the entries in list order; the per-entry method skips anything that is not an
        // item.
        synchronized(this) {
                for (MuiDoxInfo info = ilist; info != null; info = info.next)
                        scriptSnap(recorder, kind, info);
        }
}
protected void scriptSnap(MuiScriptRecorder recorder, int kind, MuiDoxInfo info)
{
        if (info.type != 105)
                return;

        // The recorded value is the masked test, so it reads as on or off even for masks of
        // several bits.
        boolean testResult = (var.get() & info.testmask) == (info.testvalue & info.testmask);
        if (kind == 116)  // posts the long label and a readable value
                recorder.post(info.checkbox,
                                                info.longLabel,
                                                StringX.sub0string(info.scriptLabel),
                                                new RefBoolVar(testResult),
                                                testResult ? mesgTrue
                                                                   : mesgFalse);
        else
                recorder.post(info.checkbox,
                                                codeMuiGOnInput,
                                                StringX.sub0string(info.scriptLabel),
                                                new RefBoolVar(testResult));
}

//-----------------------------------------------
public int applyToComponent(
	String component,
	String ownerLabel,
	int fudge,
	Object[] args,
	int length)
//-----------------------------------------------
{
	// A script addressed to another component code is declined at once.
	if (!component.equals(codeMuiGOnInput))
    return MuiScriptListener.NOTME;

	MuiDoxInfo matchedInfo = null;
	synchronized(this)
	{
		for (MuiDoxInfo info = ilist; info != null; info = info.next)
		{
			// Each entry whose script label matches within fudge is applied in turn. An inactive
			// match, missing or non-RefBool arguments, or an effective appear1 of 5 ends the call
			// with its status, and the last case reports success without changing var.
			if (StringX.sub0fudgeEquals(ownerLabel, info.scriptLabel, fudge))
				if (!active || !info.active)
					return MuiScriptListener.INACTIVE;   // FAILED: disabled
				else if (length < 1 || !(args[0] instanceof RefBool))
					return MuiScriptListener.BADOBJ;  // FAILED: bad args
				else if (((info.appear1 == ITEMAPPEARASCLASS)?appear1:info.appear1) == 5)
					return MuiScriptListener.APPLIED;   // SUCCESS: Rejected by A1=5
				else
				{
					// True writes testvalue into the masked bits and false writes its complement,
					// the same rule as an unchecked click.
					if (((RefBool)args[0]).get())
						var.set((var.get() & ~info.testmask)
									  |  (info.testvalue & info.testmask));
					else
						var.set((var.get() & ~info.testmask)
									  |  (~info.testvalue & info.testmask));
					updateVarEvenFrozen();
					matchedInfo = info;
				}
		}
	}
	// updateVar runs even when nothing matched, and it does nothing while the display is frozen.
	updateVar();
	if (matchedInfo != null
			&& notifee != null)
		notifee.muiAction(this, var.clone(), null);

	// Returns 1 after a change and -2 when no script label matched.
	return matchedInfo != null ? 1 : -2;
}

//------------------------

public void mouseClicked(MouseEvent ev)
{
	// Popup triggers are tested on click under Linux and on release everywhere else.
	tipCancel();
	if (isLinux && isMyPopupTrigger(ev))
	{
		mousePopupTriggered(ev);
		ev.consume();
	}
}
//------------------------

public void mousePressed(MouseEvent ev)
{
	tipCancel();
}
//------------------------

public void mouseReleased(MouseEvent ev)
{
	tipCancel();

	if (!isLinux && isMyPopupTrigger(ev))
	{
		mousePopupTriggered(ev);
		ev.consume();
	}
}
//------------------------

public void mouseEntered(MouseEvent ev)
{
	// These handlers are reached only from widgets that setTip has wired for mouse events.
	tipInit(ev);
}
//------------------------

public void mouseExited(MouseEvent ev)
{
	tipCancel();
}
//-----------------------------------------------
public void mouseMoved(MouseEvent ev)
//-----------------------------------------------
{
	tipReset(ev);
}

//-----------------------------------------------
public void mouseDragged(MouseEvent ev)
//-----------------------------------------------
{
	tipReset(ev);
}

//------------------------
private void mousePopupTriggered(MouseEvent ev)
//------------------------
{
	// Finds the entry whose box or label widget produced the event; a MuiLabelN is asked through
	// isMouseEventSource instead of by equality.
	MuiDoxInfo info;
	synchronized(this) {
	for (info = ilist; info != null; info = info.next)
	if ((info.checkbox.checkbox != null && info.checkbox.checkbox.equals(ev.getSource())) ||
          (info.checkbox.labelWidget != null && info.checkbox.labelWidget instanceof MuiLabel && ((MuiLabel)info.checkbox.labelWidget).equals(ev.getSource())) ||
          (info.checkbox.labelWidget != null && info.checkbox.labelWidget instanceof MuiLabelN && ((MuiLabelN)info.checkbox.labelWidget).isMouseEventSource(ev)))
			break;
	}
	if (info == null)
		return;

	// The tip entry is enabled only when tiptext finds at least one tip; the menu is added to this
	// control and shown at the origin of the source widget.
	MuiPopupMenu popup = new MuiPopupMenu(this);
	MuiMenuItem item;
	popup.add(item = new MuiMenuItem(null, xMesgTip, eMesgTip));
	item.setEnabled(tiptext() != null);
	popup.addSeparator();
	popup.add(new MuiMenuItem(xMesgCancel));
	add(popup);
	if (info.checkbox.checkbox != null && info.checkbox.checkbox.equals(ev.getSource()))
		popup.show(info.checkbox.checkbox, 0, 0);
	else if (info.checkbox.labelWidget != null && info.checkbox.labelWidget instanceof MuiLabel && ((MuiLabel)info.checkbox.labelWidget).equals(ev.getSource()))
		popup.show((MuiLabel)info.checkbox.labelWidget, 0, 0);
	else if (info.checkbox.labelWidget != null && info.checkbox.labelWidget instanceof MuiLabelN && ((MuiLabelN)info.checkbox.labelWidget).isMouseEventSource(ev))
		popup.show((MuiLabelN)info.checkbox.labelWidget, 0, 0);
}
//------------------------
public void muiAction(Object source, Object command, Object data)
//------------------------
{
	// Handles only the tip menu entry; every other source is ignored.
	if (source instanceof MuiMenuItem
			&& ((MuiMenuItem)source).getScriptLabel0().equals(eMesgTip))
	{
		MuiDoxInfo info;
		synchronized(this) {
			// Picks the first entry that is currently on; if none is, it takes the first entry,
			// which is null only for an empty control.
			for (info = ilist;
					 info != null && (var.get() & info.testmask) != (info.testvalue & info.testmask);
					 info = info.next)
				;
		}
		if (info == null)
			info = ilist;  // fall back to the first entry
		// The dialog gets the chosen entry's label and script label, with empty strings when they
		// are missing, plus the combined tip text of all entries.
		new TipDialog(
			MuiDialog.parentMuiFrameOf(this),
			this,
			new Frase((info != null && info.label != null)?info.label:""),
			(info != null && info.scriptLabel != null)?StringX.sub0string(info.scriptLabel):"",
			tiptext());
	}
}
//------------------------
protected String tiptext()
//------------------------
{
	// Adds one line per entry that has a tip for its current state: label, the xTcs separator, the
	// tip and a newline. Returns null instead of an empty string.
	String result = "";
	synchronized (this) {
        	for (MuiDoxInfo info = ilist; info != null; info = info.next)
        	{
                	String infoText = (info.active && active)?info.tip1:info.tip0;
                	if (infoText != null)
                        	result += info.label + MuiFrame.xTcs() + infoText + "\n";
        	}
	}
	return result.length() == 0 ? null : result;
}
//------------------------
protected void tipInit(MouseEvent ev)
//------------------------
{
	// No tip is shown while the display is frozen, while a tooltip already exists, or when tips
	// are turned off.
	if (MuiAWT.isDisplayFrozen())
		return;

	if (tooltip != null || !MuiStyle.allowToolTips())
		return;

	MuiDoxInfo info;
	synchronized(this) {
	for (info = ilist; info != null; info = info.next)
	if ((info.checkbox.checkbox != null && info.checkbox.checkbox.equals(ev.getSource())) ||
          (info.checkbox.labelWidget != null && info.checkbox.labelWidget instanceof MuiLabel && ((MuiLabel)info.checkbox.labelWidget).equals(ev.getSource())) ||
          (info.checkbox.labelWidget != null && info.checkbox.labelWidget instanceof MuiLabelN && ((MuiLabelN)info.checkbox.labelWidget).isMouseEventSource(ev)))
			break;
	}
	if (info == null)
		return;

	// tip1 applies only when both the control and the entry are active.
	String infoText = (info.active && active)?info.tip1:info.tip0;
	if (info.checkbox.checkbox != null && info.checkbox.checkbox.equals(ev.getSource()))
		tipInit(ev,
						info.checkbox.checkbox,
						infoText);
	else if (info.checkbox.labelWidget != null && info.checkbox.labelWidget instanceof MuiLabel && ((MuiLabel)info.checkbox.labelWidget).equals(ev.getSource()))
		tipInit(ev,
						(MuiLabel)info.checkbox.labelWidget,
						infoText);
	else if (info.checkbox.labelWidget != null && info.checkbox.labelWidget instanceof MuiLabelN && ((MuiLabelN)info.checkbox.labelWidget).isMouseEventSource(ev))
		tipInit(ev,
						(MuiLabelN)info.checkbox.labelWidget,
						infoText);
}
//------------------------
public void setTip(MoiFrase frase, String tip, int testvalue, int testmask)
//------------------------
{
	// Uses the same tip for the inactive and the active state.
	setTip(frase, tip, tip, testvalue, testmask);
}
//------------------------
public void setTip(MoiFrase frase, String tip0, String tip1, int testvalue, int testmask)
//------------------------
{
	MuiDoxInfo info;

	synchronized(this) {
	// Only the first entry with exactly this value-and-mask pair receives the tips.
	for (info = ilist; info != null; info = info.next)
		if (info.testvalue == testvalue && info.testmask == testmask)
			break;
	}

	if (info == null)
		return;  // no checkbox with given testvalue/mask

	// When a frase is given, frase.tip translates each text.
	info.tip0 = (frase == null)
							? tip0
							: frase.tip(tip0);
	info.tip1 = (frase == null)
							? tip1
							: frase.tip(tip1);

	// Mouse listeners are attached only while a tip exists, so entries without tips never reach
	// the mouse handlers or the popup menu.
	if (info.tip0 == null && info.tip1 == null)
	{
		if (info.checkbox.checkbox != null)
		{
			info.checkbox.checkbox.removeMouseMotionListener(this);
			info.checkbox.checkbox.removeMouseListener(this);
		}
		if (info.checkbox.labelWidget != null)
		{
			if (info.checkbox.labelWidget instanceof MuiLabel)
			{
				((MuiLabel)info.checkbox.labelWidget).removeMouseMotionListener(this);
				((MuiLabel)info.checkbox.labelWidget).removeMouseListener(this);
			}
			if (info.checkbox.labelWidget instanceof MuiLabelN)
			{
				((MuiLabelN)info.checkbox.labelWidget).removeMouseMotionListener(this);
				((MuiLabelN)info.checkbox.labelWidget).removeMouseListener(this);
			}
		}
	}
	else
	{
		if (info.checkbox.checkbox != null)
		{
			info.checkbox.checkbox.addMouseMotionListener(this);
			info.checkbox.checkbox.addMouseListener(this);
		}
		if (info.checkbox.labelWidget != null)
		{
			if (info.checkbox.labelWidget instanceof MuiLabel)
			{
				((MuiLabel)info.checkbox.labelWidget).addMouseMotionListener(this);
				((MuiLabel)info.checkbox.labelWidget).addMouseListener(this);
			}
			if (info.checkbox.labelWidget instanceof MuiLabelN)
			{
				((MuiLabelN)info.checkbox.labelWidget).addMouseMotionListener(this);
				((MuiLabelN)info.checkbox.labelWidget).addMouseListener(this);
			}
		}
	}
}
//------------------------
public String getLabel(int testvalue, int testmask)
//------------------------
{
	MuiDoxInfo info;

	synchronized(this) {
	// Searches items only; a pair that names a head or a space throws.
	for (info = ilist; info != null; info = info.next)
		if (info.type == 105 &&
				info.testvalue == testvalue && info.testmask == testmask)
			break;
	}

	if (info == null)
		throw new IllegalArgumentException();

	return info.label;
}
//------------------------
public String getFullLabel(int testvalue, int testmask)
//------------------------
{
	// Same lookup as getLabel, but returns the long label.
	MuiDoxInfo info;

	synchronized(this) {
	for (info = ilist; info != null; info = info.next)
		if (info.type == 105 &&
				info.testvalue == testvalue && info.testmask == testmask)
			break;
	}

	if (info == null)
		throw new IllegalArgumentException();

	return info.longLabel;
}
//------------------------
public Panel getComponent1(int testvalue, int testmask)
//------------------------
{
	MuiDoxInfo info;
	synchronized (this) {
		// Marks the control as handing out its parts, which lets each Checkbox1 answer script
		// calls itself; the flag stays set until removeAll.
		options |= GETCOMPONENT;
		// Matches any entry type, so heads and spaces can be returned too.
		for (info = ilist; info != null; info = info.next)
			if (info.testvalue == testvalue && info.testmask == testmask)
				break;
	}
	if (info == null)
		throw new IllegalArgumentException();

	return info.checkbox;
}
//------------------------
public void setTip(MoiFrase frase, String tip0, String tip1)
//------------------------
{
	// Translates once and gives the same pair of tips to every entry.
	String tipx0 = (frase == null)
										? tip0
										: frase.tip(tip0);
	String tipx1 = (frase == null)
										? tip1
										: frase.tip(tip1);

	synchronized(this) {
	for (MuiDoxInfo info = ilist; info != null; info = info.next)
	{
		info.tip0 = tipx0;
		info.tip1 = tipx1;
		if (info.tip0 == null && info.tip1 == null)
    	{
    		if (info.checkbox.checkbox != null)
    		{
    			info.checkbox.checkbox.removeMouseMotionListener(this);
    			info.checkbox.checkbox.removeMouseListener(this);
    		}
        if (info.checkbox.labelWidget != null)
        {
          if (info.checkbox.labelWidget instanceof MuiLabel)
          {
            ((MuiLabel)info.checkbox.labelWidget).removeMouseMotionListener(this);
            ((MuiLabel)info.checkbox.labelWidget).removeMouseListener(this);
          }
          if (info.checkbox.labelWidget instanceof MuiLabelN)
          {
            ((MuiLabelN)info.checkbox.labelWidget).removeMouseMotionListener(this);
            ((MuiLabelN)info.checkbox.labelWidget).removeMouseListener(this);
          }
        }
    	}
    	else
    	{
    		if (info.checkbox.checkbox != null)
    		{
    			info.checkbox.checkbox.addMouseMotionListener(this);
    			info.checkbox.checkbox.addMouseListener(this);
    		}
        if (info.checkbox.labelWidget != null)
        {
          if (info.checkbox.labelWidget instanceof MuiLabel)
          {
            ((MuiLabel)info.checkbox.labelWidget).addMouseMotionListener(this);
            ((MuiLabel)info.checkbox.labelWidget).addMouseListener(this);
          }
          if (info.checkbox.labelWidget instanceof MuiLabelN)
          {
            ((MuiLabelN)info.checkbox.labelWidget).addMouseMotionListener(this);
            ((MuiLabelN)info.checkbox.labelWidget).addMouseListener(this);
          }
        }
    	}
	}
	}
}
//-------------------
class Checkbox1 extends Panel
	implements FocusListener, MuiScriptSnap, MuiInput, MuiScriptListener
//-------------------
{
	protected String label;
  /**
   * A MuiLabel, a MuiLabelN, or null when paint draws the label itself.
   */
  protected Object labelWidget;
	/**
	 * Null for heads and spaces.
	 */
	protected Checkbox checkbox;
	protected MuiDoxInfo info;
	protected CheckboxGroup cbg;
	protected MuiGOnInput owner;
	/**
	 * Layout results computed by setlayout; a fieldheight of 0 means they are not computed yet.
	 */
	protected int labelx;
	protected int labely;
	protected int labelwidth;
	protected int labelheight;
	protected int dimwidth;
	protected int dimheight;
	protected int fieldx;
	protected int fieldy;
	protected int fieldwidth;
	protected int fieldheight;

	//-----------------------------------------------------
	public Checkbox1(
		MuiGOnInput owner,
		MuiDoxInfo info,
		int type,
		String label,
		int labelKind,
		CheckboxGroup cbg,
		boolean checkedItem)
	//-----------------------------------------------------
	{
		super(null);    // no layout manager; layout() places the parts
		// Only items get a real AWT Checkbox, with a one-space label under Linux instead of null.
		// anyC belongs to the outer control, so it ends up holding the most recently created item
		// box.
		if (type == 105)
			anyC = checkbox = new Checkbox(isLinux ? " " : null, cbg, checkedItem);
		this.cbg   = cbg;
		this.label = label;
		this.info  = info;
		this.owner = owner;
		MuiStyle.setStyle(this);

		if (type == 105)
			super.add(checkbox);

		// label as a separate widget instead of drawing it in paint()
		if (label != null &&
				(
					(isLinux && JavaX.javaVersion() <= JavaX.javaVersion(1, 3, 1)) ||
					MuiStyle.accessiblePreferPeerWidgets ||
					labelKind != 0 ||
					(options & WILLUSETIPS) != 0x0
				))
		{
			// A widget is used under Linux with Java 1.3.1 or older, when accessible peer widgets
			// are preferred, for a non-zero labelKind, or under WILLUSETIPS. Kind 0 gives a
			// MuiLabel in the label font; other kinds give a MuiLabelN with the input font, or the
			// default font of a new TextField under accessible default fonts.
			if (labelKind == 0)
    	{
    		labelWidget = new MuiLabel(this.label, labelFont);
    		((MuiLabel)labelWidget).setActive(MuiGOnInput.this.active && info.active,
																																(info.appear0==ITEMAPPEARASCLASS)?MuiGOnInput.this.appear0:info.appear0,
    																													(info.appear1==ITEMAPPEARASCLASS)?MuiGOnInput.this.appear1:info.appear1);
      	super.add((MuiLabel)labelWidget);
    	}
			else
    	{
    		labelWidget = new MuiLabelN(this.label, MuiStyle.labelFont(), labelKind, !MuiStyle.accessibleDefaultFonts ? MuiStyle.inputFont() : (new TextField()).getFont());
    		((MuiLabelN)labelWidget).setActive(MuiGOnInput.this.active && info.active,
																																	(info.appear0==ITEMAPPEARASCLASS)?MuiGOnInput.this.appear0:info.appear0,
    																																(info.appear1==ITEMAPPEARASCLASS)?MuiGOnInput.this.appear1:info.appear1);
      	super.add((MuiLabelN)labelWidget);
    	}
		}
		// The focus listener draws the focus underline.
		if (type == 105)
			checkbox.addFocusListener(this);
	}
	//-------------------
	protected void setlayout()
	//-------------------
	{
		// Runs under the tree lock. A zero justification is written as 0x10 into the outer
		// control's options, so every later entry also sees box-left.
		synchronized(getTreeLock())
		{
			if ((options & 0x30) == 0x0)
				options = (options & ~0x30) | 0x10;
			Dimension labelsize = null;

			// Heads and spaces borrow the size of the last item box created in the whole control,
			// or 10 by 10 when none exists yet.
			Dimension dim = (checkbox != null)
												? checkbox.getPreferredSize()
												: (anyC != null)
													? (anyC).getPreferredSize()
													: new Dimension(10, 10);

			fieldwidth  = dim.width;
			fieldheight = dim.height;
			// yField is the vertical slack; with option 0x800 it becomes the gap up to a one-line
			// text field, which makes dimheight equal max(fieldheight, text-field height).
			int yField = 4;
			if ((options & 0x800) != 0)
				yField =
					Math.max(0,
						MuiStyle.getFieldHeight(1, getFontMetrics(MuiTextField.getDefaultFont()))
							- fieldheight);
			// A zero height leaves fieldheight at 0, so the next layout or getPreferredSize call
			// tries again.
			if (dim.height == 0)
				return;
			int leftInset  = 0;
			int rightInset = 0;

			// Font metrics are used when paint draws the label; a label widget supplies its own
			// preferred size and needs no leading or spacing.
			FontMetrics fontmetrics = getFontMetrics(labelFont);
			labelwidth  = (label != null)?fontmetrics.stringWidth(label):0;
			labelheight = fontmetrics.getHeight();
			int leading = fontmetrics.getLeading();
			int spaces  = label != null?fontmetrics.charWidth(' '):0;  // gap between box and label
			if (labelWidget != null)
			{
				if (labelWidget instanceof MuiLabel)
				{
					labelsize = ((MuiLabel)labelWidget).getPreferredSize();
					labelwidth  = labelsize.width;
					labelheight = labelsize.height;
				}
				if (labelWidget instanceof MuiLabelN)
				{
					labelsize = ((MuiLabelN)labelWidget).getPreferredSize();
					labelwidth  = labelsize.width;
					labelheight = labelsize.height;
				}
				if (labelWidget instanceof MuiLabelN)
				{
					labelsize = ((MuiLabelN)labelWidget).getPreferredSize();
					labelwidth  = labelsize.width;
					labelheight = labelsize.height;
				}
				leading = 0;
				spaces = 0;
			}

			// Label above the box: a label 60 wide over a box 13 wide gives dimwidth 60 and fieldx
			// min(47, 47) = 47, so the box sits at the right edge; a label narrower than the box
			// gives fieldx 0.
			if ((options & 0x30) == 0x20
					&& label != null)
			{
				dimwidth  = Math.max(labelwidth, fieldwidth  + leftInset + rightInset);
				dimheight = fieldheight + yField + labelheight + leading;
				fieldx    = Math.min(dimwidth - fieldwidth - leftInset - rightInset, Math.max(0, labelwidth - fieldwidth));
				fieldy    = dimheight - fieldheight - yField/2;
				labelx    = 0;
				labely    = fontmetrics.getAscent() + leading + yField/2;
				if (labelWidget != null)
				{
					labely    = Math.max(0, fieldy - labelheight + leading - 2);
					if (labelWidget instanceof MuiLabel)
						((MuiLabel)labelWidget).setAlignment(Label.CENTER);
					if (labelWidget instanceof MuiLabelN)
						((MuiLabelN)labelWidget).setAlignment(Label.CENTER);
				}
			}
			else
			{
				// Side by side: a box 13 wide, a label 50 wide and a space 4 wide give 71.
				// Box-left puts the label at 17; otherwise the label starts at 4 and the box at
				// 58.
				dimwidth  = fieldwidth + labelwidth + leftInset + rightInset + spaces * 2;
				dimheight = fieldheight + yField;
				fieldy    = yField/2;
				// The baseline for drawString, centred against the box when the box is taller than
				// the text.
				labely    = fieldy + fieldheight - 1 - fontmetrics.getMaxDescent() - Math.max(0, (fieldheight - labelheight)/2);
				if (labelWidget != null)
					labely    = fieldy + fieldheight - labelheight;
				if ((options & 0x30) == 0x10)
				{
					fieldx    = 0;
					labelx    = fieldwidth + rightInset + leftInset + spaces;
					// Heads have no box, so their label starts at 0.
					if (this.info.type == 104)
						labelx = 0;
				}
				else
				{
					labelx    = spaces;
					fieldx    = labelx + labelwidth + spaces;
					if (this.info.type == 104)
						;
				}
				if (labelWidget != null)
				{
					if (labelWidget instanceof MuiLabel)
					{
						((MuiLabel)labelWidget).setAlignment(Label.CENTER);
						labely = fieldy + fieldheight - labelheight - Math.max(0, (fieldheight - labelheight)/2);
					}
					// A MuiLabelN taller than the box makes the panel grow and is placed at the
					// top.
					if (labelWidget instanceof MuiLabelN)
					{
						((MuiLabelN)labelWidget).setAlignment(Label.CENTER);
						dimheight += Math.max(0, labelheight - fieldheight);
						labely    = 0;
					}
				}
			}
		}
	}
	//-----------------------------------------------------
	public void doLayout()  // AWT1.1
	//-----------------------------------------------------
	{
		// The AWT 1.1 entry point forwards to layout.
		layout();
	}
	public void layout()
	//-----------------------------------------------------
	{
		// Computes the layout once, then sizes the panel to its preferred size and places its
		// parts.
		if (fieldheight == 0)
			setlayout();
		setSize(dimwidth, dimheight);
		if (checkbox != null)
			checkbox.setBounds(fieldx, fieldy, fieldwidth, fieldheight);
		if (labelWidget != null)
		{
			if (labelWidget instanceof MuiLabel)
				((MuiLabel)labelWidget).setBounds(labelx, labely, labelwidth, labelheight);
			if (labelWidget instanceof MuiLabelN)
				((MuiLabelN)labelWidget).setBounds(labelx, labely, labelwidth, labelheight);
		}
	}
	//-----------------------------------------------------
	public Dimension getPreferredSize()
	//-----------------------------------------------------
	{
		if (fieldheight == 0)
			setlayout();
		return new Dimension(dimwidth, dimheight);
	}
	//-----------------------------------------------------
	public Dimension getMinimumSize()
	//-----------------------------------------------------
	{
		// Minimum equals preferred, so the layout is never offered a smaller size for an entry.
		return getPreferredSize();
	}
	//-------------------
  public Graphics getGraphics()
	//-------------------
  {
  	// Returns null while the display is frozen, so callers must handle a null result.
  	if (MuiAWT.isDisplayFrozen())
  		return null;

    return super.getGraphics();
  }
	//-----------------------------------------------------
	public void paint(Graphics g)
	//-----------------------------------------------------
	{
		// Children paint first; the label is drawn here only when no label widget exists.
		super.paint(g);
    if (labelWidget != null)
      ;
    else if (label != null)
		{
			// The colour follows setColor's choice of appear value; the last argument is 1 for an
			// unselected choice of a group and 0 otherwise.
			g.setColor(MuiStyle.labelColor(this,
                                             MuiGOnInput.this.active && info.active,
							(MuiGOnInput.this.active && info.active)
								?((info.appear1==ITEMAPPEARASCLASS)?MuiGOnInput.this.appear1:info.appear1)
								:((info.appear0==ITEMAPPEARASCLASS)?MuiGOnInput.this.appear0:info.appear0),
							(cbg != null && info.checkbox.checkbox != null && !info.checkbox.checkbox.getState()) ? 1 : 0));
			if (!MuiStyle.accessibleDefaultFonts)
			g.setFont(getFont());
			g.drawString(label, labelx, labely);
			// dotted underline marks the focus
			if (checkbox != null && checkbox.hasFocus())
				for (int x = labelx; x < labelx + labelwidth; x+=2)
					g.drawLine(x, labely+1, x, labely+1);
		}
	}
	//-----------------------------------------------------
	public void focusGained(FocusEvent /*AWT1.1*/ ev)
	//-----------------------------------------------------
	{
    // Focus shows as an underline on the widget or, through repaint, as the dotted line that paint
    // draws.
    if (labelWidget != null)
    {
			if (labelWidget instanceof MuiLabel)
      	((MuiLabel)labelWidget).setUnderline(true);
			if (labelWidget instanceof MuiLabelN)
      	((MuiLabelN)labelWidget).setUnderline(true);
    }
    else
      repaint();
  }
	//-----------------------------------------------------
	public void focusLost(FocusEvent /*AWT1.1*/ ev)
	//-----------------------------------------------------
	{
    if (labelWidget != null)
    {
			if (labelWidget instanceof MuiLabel)
      	((MuiLabel)labelWidget).setUnderline(false);
			if (labelWidget instanceof MuiLabelN)
      	((MuiLabelN)labelWidget).setUnderline(false);
    }
    else
      repaint();
  }
	//-----------------------------------------------------
	public void scriptSnap(MuiScriptRecorder recorder, int kind)
	//-----------------------------------------------------
	{
		// Does nothing until getComponent1 has been called.
		if ((MuiGOnInput.this.options&GETCOMPONENT) == 0x0)
			return;  // nothing
		// For a group only the selected choice is snapped, so a single recorded event stands for
		// the whole group.
		if (cbg != null)
		{
			if (info.type != 105)
				return;  // no true head component
			if ((MuiGOnInput.this.var.get() & info.testmask) != (info.testvalue & info.testmask))
				return;  // only the selected choice
		}
		else
		{
			if (info.type != 105)
				return;  // no true head component
 		}
		// The owner's per-entry snap records this entry's state.
		owner.scriptSnap(recorder, kind, info);
	}
	//---------------------------------------------------------------
	public int applyToComponent(
					String component,
					String owner,
					int fudge,
					Object[] args,
					int length)
	//---------------------------------------------------------------
  {
		// The owner parameter shadows the field here: this.owner is the control, and owner is the
		// script label.
		if ((MuiGOnInput.this.options&GETCOMPONENT) == 0x0)
			return MuiScriptListener.NOTME;
    return this.owner.applyToComponent(component, owner, fudge, args, length);
  }
	//-----------------------------------------------------
	public boolean isInfocus()
	//-----------------------------------------------------
	{
		// This and the methods below forward to the control, so acting on one part acts on the
		// whole set.
		return owner.isInfocus();
	}
	//-----------------------------------------------------
	public boolean getActive()
	//-----------------------------------------------------
	{
		return owner.getActive();
	}
	//-----------------------------------------------------
	public int getAppear()
	//-----------------------------------------------------
	{
		return owner.getAppear();
	}
	//-----------------------------------------------------
	public void setActive(boolean active, int appear)
	//-----------------------------------------------------
	{
		owner.setActive(active, appear);
	}
	//-----------------------------------------------------
	public void setActive(boolean active, int appear0, int appear1)
	//-----------------------------------------------------
	{
		owner.setActive(active, appear0, appear1);
	}
	//-----------------------------------------------------
	public void updateVar(Object var)
	//-----------------------------------------------------
	{
		owner.updateVar(var);
	}
	//-----------------------------------------------------
	public void setVar(Object var)
	//-----------------------------------------------------
	{
		owner.setVar(var);
	}
	//------------------------
	public void updateVar()
	//------------------------
	{
		owner.updateVar();
	}
}
//-------------------
private static String mesgTrue = "true";
private static String mesgFalse = "false";
/**
 * When the class loads, the English defaults are replaced with translated texts, which scriptSnap
 * shows for kind 116.
 */
static
{
	MoiFrases moiFrases = new MoiFrases(codeMuiGOnInput);
	mesgTrue    = moiFrases.xyz("true", "control's label");
	mesgFalse   = moiFrases.xyz("false", "control's label");
};
/**
 * The last item Checkbox created by any Checkbox1; heads and spaces take their reference size from
 * it.
 */
private Checkbox anyC;
}
//----------------------------------------------------------------
