/*
 * Tabbed card container: a CardLayout panel holds one component per named card, and the user picks
 * the visible card from either a custom-painted tab strip above it or, with RADIOBTNS, a
 * scrollable column of radio buttons on the left. Cards are kept in a doubly linked list of
 * TabInfo records, numbered 0..n-1 in insertion order, and tabCurrent marks the one shown; the tab
 * canvas keeps its own selected index and visible range. Selections by tab click, arrow key, Enter
 * on a radio button, API call or script replay all end in CardsPanel.setCard. Tab clicks, arrow
 * keys, Enter on a radio button and script replay also call muiAction on the notifee, and user
 * selections post the card's script label to the system script recorder. The strip fits its tabs
 * by shrinking the font, abbreviating labels, wrapping onto rows or scrolling, depending on the
 * option bits.
 */
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Serves as the inputee and script listener that the tab canvas and the recorder call back, and as
 * the item, key and focus listener for its own radio buttons.
 */
class MuiCard extends Container implements MuiScriptListener, MuiInputee, ItemListener, KeyListener, FocusListener {

	//************************************************************************
	//	Tabbed Panel
	//************************************************************************

	// Options:

	final static int MULTILEVEL =		0x00010000;
	/**
	 * Option flags are combined with | and tested one at a time with options & FLAG. SUBCARD
	 * selects the smaller tab font at construction, and a smaller floor size for SHRINKFIT.
	 */
	final static int SUBCARD =			0x00020000;
	/**
	 * SHRINKFIT lowers the tab font one point per pass until the tabs fit or a floor size is
	 * reached; it also makes minSize1Level return the laid-out size.
	 */
	final static int SHRINKFIT =		0x00040000;
	/**
	 * SUBTITLES reserves a strip under the tabs where the current card's subtitle is drawn across
	 * a divider line.
	 */
	final static int SUBTITLES =		0x00080000;
	/**
	 * WIDENFIT lets the one-row width of all tabs widen the minimum, preferred and maximum sizes;
	 * without it only the card panel's width counts.
	 */
	final static int WIDENFIT =			0x00100000;
	/**
	 * ABREVFIT repeatedly drops the last character of the longest labels until the tabs fit.
	 */
	final static int ABREVFIT =			0x00200000;
	/**
	 * NOTRUNCATED suppresses the partial slot ending in the "..." marker that otherwise fills
	 * leftover width beside the visible tabs.
	 */
	final static int NOTRUNCATED =		0x00400000;
	/**
	 * LRTABSALWAYS reserves room for both scroll tabs from the first layout pass, instead of only
	 * after a tab first fails to fit.
	 */
	final static int LRTABSALWAYS =		0x00800000;
	final static int FASTTABS =			0x01000000; // a click on the outer half of a scroll tab scrolls a whole page
	final static int RADIOBTNS =		0x02000000;
			// radio buttons on the left instead of tabs

	final static int subcardTopPad = 4;

	// Objects:

	protected TabCanvas can_tabs;		// tabs for cards
	/**
	 * Holds every card component under its name in a CardLayout; only the current one is visible.
	 */
	protected CardsPanel pan_card;

	/**
	 * One record per card, linked through fwd and bak in insertion order; the tab canvas also uses
	 * three detached records for its scroll and marker tabs. Layout writes slabel (alabel,
	 * possibly cut short and ending in the marker), padwidth and showwidth, where a showwidth of 0
	 * means no slot. Painting and hit testing walk the list summing showwidths.
	 */
	class TabInfo {
		TabInfo fwd, bak;
		String name;			// association key
		String label;			// text alias, physical label
		String alabel;			// text alias
		String slabel;			// text alias showing
		String scriptLabel;		// text alias
		String subtitle;		// text alias subtitle
		int alabelwidth;		// alias width physical
		int padwidth;			// space pad width physical
		int showwidth;			// is showing, including padwidth
		int slabelwidth;		// is showing
		/**
		 * n always equals the record's position in the list, and removeCard rebuilds it; level is
		 * the row assigned by the multi-row layout and stays 0 otherwise.
		 */
		int n, level;			// ID and level counting from 0
		boolean active = true, highlight = false;
		Component c;			// card in the CardsPanel
		Checkbox checkbox = null;
			// radio button for this card when RADIOBTNS
	}
	/**
	 * tabCount equals the list length. tabCurrent is null only while no card exists, or after
	 * removing the last one.
	 */
	protected TabInfo tabList = null, tabCurrent = null;
	protected int tabCount = 0;

	/**
	 * Receives muiAction(this, cardName, null) when a user action or a replayed script selects a
	 * card.
	 */
	protected MuiInputee notifee = null;
	/**
	 * When false, tab clicks and arrow keys are ignored, labels draw in the inactive colour, and
	 * focus arriving at a radio button is passed on to the parent.
	 */
	protected boolean active = true;

	protected String scriptPrefix;					// prepended to the script labels of this set of cards

	/**
	 * Font that measures and draws tab labels; the SHRINKFIT layout replaces it as it shrinks. In
	 * accessible-font mode it can stay null at construction, and setMetrics fills it in later.
	 */
	protected Font font = null;
	protected int options = 0;				// for layout

	/**
	 * Non-null only with RADIOBTNS. Radio-button work is keyed on cbg and tab-strip work on
	 * can_tabs, and exactly one of the two is created.
	 */
	protected CheckboxGroup cbg = null;
	protected Panel pan_cbg;

	//************************************************************************
	//	Constructors
	//************************************************************************

	public MuiCard() {
		this(null, null, 0);
	}

	public MuiCard(int options) {
		this(null, null, options);
	}

	public MuiCard(MuiInputee iNotifee) {
		this(iNotifee, null, 0);
	}

	public MuiCard(MuiInputee iNotifee, int options) {
		this(iNotifee, null, options);
	}

	public MuiCard(MuiInputee iNotifee, String scriptPrefix) {
		this(iNotifee, scriptPrefix, 0);
	}

	/**
	 * The font is chosen before the TabCanvas is built because that constructor reads it, along
	 * with options, to size the scroll tabs. With RADIOBTNS no canvas is created, so every
	 * can_tabs guard elsewhere skips the tab-strip work.
	 */
	public MuiCard(MuiInputee iNotifee, String scriptPrefix, int options) {

		notifee = iNotifee;
		this.options = options;

		if (MuiStyle.accessibleDefaultFonts) {
			font = this.getFont();
		}
		else {
			font = MuiStyle.tabFont();
			if ((options & SUBCARD) != 0)
				{font = MuiStyle.smallTabFont();}
		}

		if ((options & RADIOBTNS) != 0) {
			cbg = new CheckboxGroup();
			pan_cbg = new Panel(new GridLayout(0, 1));
		}

		// A null prefix becomes empty so that script labels can be concatenated and compared
		// without null checks.
		this.scriptPrefix = (scriptPrefix != null) ? scriptPrefix : "";

		pan_card = new CardsPanel();

		//	LAYOUT

		if ((options & RADIOBTNS) != 0) {			// radio-buttons on the left
			this.setLayout(new BorderLayout());
			this.add("West", new MuiScrollPanel(pan_cbg));
			this.add("Center", pan_card);
		}
		else {
			// In this branch the container has no layout manager; layout() positions both children
			// by hand.
			can_tabs = new TabCanvas(this, this);
			this.add(can_tabs);
			this.add(pan_card);
		}
	}

	/**
	 * Delegates to the older layout() entry point, so both AWT layout paths run the same
	 * positioning.
	 */
	public void doLayout() {
		layout();
	}

	/**
	 * Sizes the tab canvas to the full width first, then places the card panel directly beneath
	 * it, giving it the remaining height clamped at 0. Example: height 300, zero insets and a
	 * 40-pixel strip give the panel y=40 and height 260. In radio-button mode the BorderLayout
	 * does the work through super.layout().
	 */
	public void layout() {
		if (can_tabs != null) {
			can_tabs.myLayout();
			Insets insets = getInsets();
			Dimension dim = this.getSize();
			Dimension canSize = can_tabs.getSize();

			can_tabs.setLocation(insets.left, insets.top);
			pan_card.setBounds(insets.left, insets.top + can_tabs.getSize().height,
				dim.width - insets.left - insets.right,
				Math.max(0, dim.height - (canSize.height - 0) - insets.top - insets.bottom));

		}
		if (cbg != null) {super.layout();}
	}

	//************************************************************************
	//	Cards
	//************************************************************************

	//	Find card by name
	private TabInfo findCard(String key) {
		// Walks the list from the head under the instance lock and returns the first record whose
		// name matches, or null. addCard does not check names for duplicates, so a repeated name
		// only ever finds the earlier card.
		synchronized (this) {
			TabInfo tab = tabList;
			while (tab != null) {
				if (tab.name.equals(key)) {return tab;}
				tab = tab.fwd;
			}
		}
		return null;
	}

	//	Find card by number
	private TabInfo findCard(int key) {
		// Same walk, matching the position number; valid keys run 0..tabCount-1.
		synchronized (this) {
			TabInfo tab = tabList;
			while (tab != null) {
				if (tab.n == key) {return tab;}
				tab = tab.fwd;
			}
		}
		return null;
	}

	//	Get current card
	public int getCurrentCard() throws IllegalArgumentException {
		// Throws instead of returning a sentinel while no card exists.
		if (tabCurrent != null) {return tabCurrent.n;}
		throw new IllegalArgumentException();
	}

	public String getCurrentCardName() throws IllegalArgumentException {
		if (tabCurrent != null) {return tabCurrent.name;}
		throw new IllegalArgumentException();
	}

	//	Card key -> name (with throw)
	public String getCardName(int n) throws IllegalArgumentException {
		TabInfo tab = findCard(n);
		if (tab != null) {return tab.name;}
		throw new IllegalArgumentException();
	}

	//	Card key -> component
	public Component getCardComponent(int n) throws IllegalArgumentException {
		TabInfo tab = findCard(n);
		if (tab != null) {return tab.c;}
		throw new IllegalArgumentException();
	}

	//	Card name -> component
	public Component getCardComponent(String name) throws IllegalArgumentException {
		TabInfo tab = findCard(name);
		if (tab != null) {return tab.c;}
		throw new IllegalArgumentException();
	}

	//	Set card highlight
	public void setHighlightColor(String name, boolean warnHighlight) {
		// Ignored entirely in accessible-colour mode, and ignored for unknown names. Repaints only
		// when the flag actually changes.
		if (MuiStyle.accessibleDefaultColors) {return;}
		TabInfo tab = findCard(name);
		if (tab != null) {
			if (tab.highlight == warnHighlight) {return;}
			tab.highlight = warnHighlight;
			if (can_tabs != null) {can_tabs.repaint();}
		}
	}
	public boolean getHighlightMode(String name) {
		TabInfo tab = findCard(name);
		if (tab != null) {return tab.highlight;}
		return false;
	}

	public boolean isCard(String name) {
		if (findCard(name) != null) {return true;}
		return false;
	}

	//	Removes the component, but doesn't destroy it
	public void removeCard(String name, Component card) {
		// The component leaves the card panel first, even when the name is unknown. The record is
		// then unlinked and the rest renumbered 0..n-1, so numbers that addCard returned for later
		// cards shift down by one. If the removed card was current, the head becomes current and
		// is forced through setCard so the strip relays out.
		pan_card.remove(card);
		synchronized (this) {
			TabInfo tab = findCard(name);
			if (tab == null) {return;}
			// When the removed record was the only one, the list is emptied and there is nothing
			// to renumber.
			if ((tab.bak == null) && (tab.fwd == null)) {tabList = null; tabCount = 0;}	// Was only card in list
			else {									// Remove and renumber
				if (tab.bak != null) {tab.bak.fwd = tab.fwd;}
				if (tab.fwd != null) {tab.fwd.bak = tab.bak;}
				if (tabList == tab) {tabList = tab.fwd;}
				tabCount = 0;
				TabInfo t = tabList;					// Reduce tabCount and renumber all cards 0..(n-1)
				while (t != null) {t.n = (tabCount++); t = t.fwd;}
			}
			if (tab == tabCurrent) {tabCurrent = null;}
			// Falls back to the head. On an empty list tabCurrent stays null and nothing is shown.
			if ((tabCurrent == null) && (tabList != null)) {tabCurrent = tabList;}	// pick a default
		}
		if (tabCurrent != null) {setCard(tabCurrent, true);}
	}

	/**
	 * Swaps the component registered under name, both in the panel and in the record. The panel is
	 * told to show name again only when that card is current, so the new component becomes the
	 * visible one. tabCurrent must be non-null here.
	 */
	public void replaceCard(String name, Component old, Component card) {
		pan_card.remove(old);
		pan_card.add(card, name);					// CardLayout
		TabInfo tab = findCard(name);
		if (tab != null) {tab.c = card;}
		if (tabCurrent.name.equals(name)) {			// container in CardsPanel
			(pan_card).setCard(name);
		}
	}

	//	Add card to end of list; show it only if showNow
	public int addCard(MoiFrase lang, String name, Component card, boolean showNow) {
		// Returns the new card's number. With showNow the card is selected through the public
		// setCard(int), which does not notify.
		int n = addCard(lang, name, null, card);
		if (showNow) {setCard(n);}
		return n;
	}

	//	Card name is the label
	public int addCard(MoiFrase lang, String name, Component card) {
		return addCard(lang, name, null, card);
	}

	//	Card name is the label; script label defaults to the label
	public int addCard(MoiFrase lang, String name, String scriptLabel, Component card) {
		return addCard(lang, name, scriptLabel, card, null);
	}

	public int addCard(MoiFrase lang, String name, Component card, String subtitle) {
		return addCard(lang, name, null, card, subtitle);
	}

	public int addCard(MoiFrase lang, String name, String scriptLabel, String subtitle, Component card) {
		return addCard(lang, name, scriptLabel, card, subtitle);
	}

	/**
	 * The overloads all end in the six-argument form; here the name doubles as the untranslated
	 * label.
	 */
	public int addCard(MoiFrase lang, String name, String scriptLabel, Component card, String subtitle) {
		return addCard(lang, name, name, scriptLabel, card, subtitle);
	}

	//	Add at end of list of card -> component, Translate using MoiFrase
	public int addCard(MoiFrase lang, String name, String label, String scriptLabel, Component card, String subtitle) {
		// Registers the component under name, builds the record with the translated label and
		// subtitle, measures the label, adds a radio button in RADIOBTNS mode, and appends the
		// record at the tail with the next number. A null label gives a card with no width and no
		// radio button, which layouts that test alabel skip. The first card added becomes current;
		// later additions re-force the current card so the strip relays out with the new tab.
		TabInfo tab;
		FontMetrics fontmetrics = null;
		if (font != null) {fontmetrics = this.getFontMetrics(font);}

		if (card != null) {pan_card.add(card, name);}
		tab = new TabInfo();
		// The script label falls back to the label as given, before any translation.
		tab.scriptLabel = (scriptLabel != null) ? scriptLabel : label;
		tab.label = (label != null) ? ((lang == null) ? label : lang.xyz(label, "tab")) : null;
		tab.subtitle = (subtitle == null) ? null : ((lang == null) ? subtitle : lang.xyz(subtitle, "box"));
		tab.name = name;
		if (tab.label != null) {
			tab.alabel = tab.slabel = tab.label;
			// Widths stay 0 while no font is known; setMetrics measures them later.
			if (fontmetrics != null) {
				tab.alabelwidth = tab.slabelwidth = fontmetrics.stringWidth(tab.alabel);
			}
		}
		tab.c = card;
		if ((cbg != null) && (tab.label != null)) {
			tab.checkbox = new Checkbox(tab.label, cbg, false);
			tab.checkbox.addItemListener(this);
			tab.checkbox.addKeyListener(this);
			tab.checkbox.addFocusListener(this);
			if (!MuiStyle.accessibleDefaultFonts) {
				tab.checkbox.setFont(MuiStyle.labelFont());
			}
			pan_cbg.add(tab.checkbox);
		}
		// Numbering and linking happen under the same instance lock that the list walks use.
		synchronized (this) {
			tab.n = tabCount++;
			if (tabList != null) {
				TabInfo t = tabList;
				while (t.fwd != null) {t = t.fwd;}
				t.fwd = tab; tab.bak = t;
			}
			else {tabList = tab;}
		}
		if (tabCurrent == null) {setCard(tab, true);}
		else {setCard(tabCurrent, true);}
		return tab.n;
	}

	/**
	 * Lazy font resolution for accessible-font mode: once the container reports a font, adopt it
	 * and measure every label that addCard could not. It does nothing in other modes or once font
	 * is set, so the size queries can call it every time.
	 */
	protected void setMetrics() {
		if (!MuiStyle.accessibleDefaultFonts) {return;}
		if (font != null) {return;}
		font = this.getFont();
		if (font == null) {return;}
		FontMetrics fontmetrics = this.getFontMetrics(font);
		TabInfo tab;
		synchronized (this) {
			tab = tabList;
			while (tab != null) {
				if (tab.alabel != null) {
					tab.alabelwidth = tab.slabelwidth = fontmetrics.stringWidth(tab.alabel);
				}
				tab = tab.fwd;
			}
		}
	}

	//	Set current card using key
	public void setCard(int n) throws IllegalArgumentException {
		// Public selection by number. It does nothing when the card is already current and throws
		// for an unknown number; while the list is empty both are null, so it returns silently. It
		// does not notify or post to the recorder; setCardAndNotify adds the notification.
		TabInfo tab = findCard(n);
		if (tab == tabCurrent) {return;}
		if (tab != null) {
			tabCurrent = tab;
			pan_card.setCard(tab.name);
			if (can_tabs != null) {can_tabs.setTab(tab, false);}
			if (tab.checkbox != null) {tab.checkbox.setState(true);}
		}
		else {throw new IllegalArgumentException();}
	}

	//	Set current card using name
	public void setCard(String name) throws IllegalArgumentException {
		// Same as setCard(int), but looks the card up by name and passes that name to the panel.
		TabInfo tab = findCard(name);
		if (tab == tabCurrent) {return;}
		if (tab != null) {
			tabCurrent = tab;
			pan_card.setCard(name);
			if (can_tabs != null) {can_tabs.setTab(tab, false);}
			if (tab.checkbox != null) {tab.checkbox.setState(true);}
		}
		else {throw new IllegalArgumentException();}
	}

	//	Set current card using tab
	private void setCard(TabInfo tab, boolean force) {
		// Internal path with no already-current check. force makes the canvas relay out even when
		// the tab number is unchanged, which addCard and removeCard use after the list changes.
		tabCurrent = tab;
		(pan_card).setCard(tab.name);
		if (can_tabs != null) {can_tabs.setTab(tab, force);}
		if (tab.checkbox != null) {tab.checkbox.setState(true);}
	}

	//************************************************************************
	//	Radio buttons (RADIOBTNS)
	//************************************************************************

	public void itemStateChanged(ItemEvent e) {		// implements ItemListener
		// A radio button changed state: the handler finds the record holding that checkbox and
		// shows its card. This path switches the visible card only; the Enter-key path below also
		// records and notifies.
		if (!(e.getSource() instanceof Checkbox)) {return;}
		TabInfo tab = null;
		synchronized (this) {
			tab = tabList;
			while ((tab != null) && !tab.checkbox.equals(e.getSource())) {tab = tab.fwd;};
		}
		if (tab != null) {
			tabCurrent = tab; pan_card.setCard(tab.name);
		}
	}
	/**
	 * Enter on the focused radio button sets its state explicitly and shows the card. It then
	 * posts the prefixed script label when a recorder exists, and passes the card name to the
	 * notifee.
	 */
	public void keyPressed(KeyEvent evt) {			// implements KeyListener
		if ((evt.getKeyCode() == KeyEvent.VK_ENTER) &&
			(evt.getSource() instanceof Checkbox) && ((Checkbox) evt.getSource()).hasFocus()) {
			TabInfo tab = null;
			synchronized (this) {
				tab = tabList;
				while ((tab != null) && !tab.checkbox.equals(evt.getSource())) {tab = tab.fwd;};
			}

			if (tab != null) {
				tab.checkbox.setState(true);
				tabCurrent = tab; pan_card.setCard(tab.name);
				if (tab.scriptLabel != null) {
					MuiScriptRecorder t = MuiSystem.theScriptRecorder;
					if (t != null) {
						t.post(this, codeMuiCard, scriptPrefix+StringX.sub0string(tab.scriptLabel));
					}
				}
				if (notifee != null) {notifee.muiAction(this, tab.name, null);}
			}
		}
	}
	public void keyTyped(KeyEvent e) {}				// implements KeyListener
	public void keyReleased(KeyEvent e) {}			// implements KeyListener

	/**
	 * While the whole set is disabled, focus landing on one of its radio buttons is handed to the
	 * parent container.
	 */
	public void focusGained(FocusEvent e) {			// implements FocusListener
		if (!active && (this.getParent() != null)) {this.getParent().requestFocus();}
	}
	public void focusLost(FocusEvent e) {}			// implements FocusListener

	//************************************************************************
	//	Manual force of action on "notifee" + set card
	//************************************************************************

	public void setCardAndNotify(int n) throws IllegalArgumentException {
		// Programmatic selection that still informs the notifee. If n is already current, only the
		// notification happens.
		setCard(n);
		if (notifee != null) {notifee.muiAction(this, tabCurrent.name, null);}
	}

	//************************************************************************
	//	Tab selection; called through TabCanvas when not RADIOBTNS
	//************************************************************************

	public void muiAction(Object source, Object param1, Object param2) {

		// Callback from the tab canvas, which passes the selected TabInfo as param1 after it has
		// already updated its own currentTab. Only the owner's record, the panel, the recorder and
		// the notifee are brought in line here; other sources and other param types are ignored.
		if ((can_tabs != null) && (source.equals(can_tabs))) {
			if (param1 instanceof TabInfo) {
				TabInfo tab = (TabInfo) param1;
				tabCurrent = tab;

				String phase = tab.name;
				pan_card.setCard(phase);

				if (tab.scriptLabel != null) {
					MuiScriptRecorder t = MuiSystem.theScriptRecorder;
					if (t != null) {
						t.post(this, codeMuiCard, scriptPrefix+StringX.sub0string(tab.scriptLabel));
					}
				}

				if (notifee != null) {notifee.muiAction(this, phase, null);}
			}
		}
	}

	//************************************************************************
	//	MuiInputee
	//************************************************************************

	public void setEnabled(boolean on) {
		// Whole-set flag. Painting and the input handlers read active directly, so a repaint is
		// all that is needed.
		if (active == on) {return;}
		active = on;
		if (can_tabs != null) {can_tabs.repaint();}
	}

	public boolean isEnabled() {
		return active;
	}

	public boolean isEnabled(String name) throws IllegalArgumentException {
		TabInfo tab = findCard(name);
		if (tab != null) {return tab.active;}
		throw new IllegalArgumentException();
	}

	/**
	 * A disabled card draws greyed and ignores clicks and arrow keys.
	 */
	public void setEnabled(boolean on, String name) {	// w/o unsetting if off
		TabInfo tab = findCard(name);
		if (tab != null) {
			if (tab.active == on) {return;}
			tab.active = on;
			if (can_tabs != null) {can_tabs.repaint();}
		}
	}

	/**
	 * When a card is disabled while current, selection also moves to card 0. The early return
	 * skips only the case where nothing would change: the flag is the same and the card is either
	 * being enabled or not current. Example: disabling current card 2 clears its flag, repaints
	 * and calls setCard(0).
	 */
	public void setDisabledAndUnset(boolean on, String name) {
		TabInfo tab = findCard(name);
		if (tab != null) {
			if ((tab.active == on) && (on || (tab != tabCurrent))) {return;}
			tab.active = on;
			if (can_tabs != null) {can_tabs.repaint();}
			if (!on && (tab == tabCurrent)) {
				// Card 0 exists here because tab was found in a non-empty list.
				try {setCard(0);} catch (IllegalArgumentException e) {}
			}
		}
	}

	//************************************************************************
	//	MuiScriptListener
	//************************************************************************

	public int applyToComponent(String command, String script, int fudge, Object[] params, int numparams) {

		// Replays a recorded selection. Only entries tagged with codeMuiCard are considered, and
		// with fudge 0 the script must also begin with this set's prefix. The first record whose
		// script label matches through StringX.sub0fudgeEquals is selected without forced
		// relayout, and the notifee is told. The return value tells the dispatcher whether this
		// listener applied the script.
		if (!command.equals(codeMuiCard)) {return MuiScriptListener.NOTME;}

		// With fudge 0, the script must start with this card set's prefix.
		if ((fudge == 0) && (scriptPrefix.length() >= 0) && !script.startsWith(scriptPrefix)) {return MuiScriptListener.NOTME;}

		TabInfo tab = null;
		synchronized (this) {
			tab = tabList;
			while ((tab != null) &&
				((tab.scriptLabel == null) ||
					!StringX.sub0fudgeEquals(script, scriptPrefix, tab.scriptLabel, fudge))) {tab = tab.fwd;};
		}
		if (tab != null) {
			setCard(tab, false);
			if (notifee != null) {notifee.muiAction(this, tab.name, null);}
			return MuiScriptListener.APPLIED;
		}

		return MuiScriptListener.NOTME;
	}

	//************************************************************************
	//	Layout
	//************************************************************************

	public Dimension getMinimumSize() {
		// The width is the card panel's minimum plus insets, and the height adds the tab strip.
		// With WIDENFIT the one-row width of all tabs is used when it is wider. Otherwise the
		// strip's current height is used when it exceeds one row, so a multi-row strip still
		// counts. Example: panel 200x150, one row 320x24, zero insets: WIDENFIT gives 320x174, and
		// without it the result is 200x174.
		Dimension dim, canSize;
		if (can_tabs != null) {
			setMetrics();
			dim = pan_card.getMinimumSize();
			canSize = can_tabs.minSize1Level();
			Insets insets = this.getInsets();
			if ((options & WIDENFIT) != 0) {
				return new Dimension(Math.max(dim.width, canSize.width + insets.left + insets.right),
					dim.height + (canSize.height) +
						insets.top + insets.bottom);
			}
			else {
				Dimension size = can_tabs.getSize();
				return new Dimension(dim.width + insets.left + insets.right,
					dim.height + Math.max(size.height, canSize.height) +
						insets.top + insets.bottom);
			}
		}
		return super.getMinimumSize();
	}

	/**
	 * Same formula as getMinimumSize, applied to the panel's preferred size.
	 */
	public Dimension getPreferredSize() {
		Dimension dim, canSize;
		if (can_tabs != null) {
			setMetrics();
			dim = pan_card.getPreferredSize();
			canSize = can_tabs.minSize1Level();
			Insets insets = this.getInsets();
			if ((options & WIDENFIT) != 0) {
				return new Dimension(Math.max(dim.width, canSize.width + insets.left + insets.right),
					dim.height + (canSize.height) +
						insets.top + insets.bottom);
			}
			else {
				Dimension size = can_tabs.getSize();
				return new Dimension(dim.width + insets.left + insets.right,
					dim.height + Math.max(size.height, canSize.height) +
						insets.top + insets.bottom);
			}
		}
		return super.getPreferredSize();
	}

	/**
	 * Same formula, applied to the panel's maximum size.
	 */
	public Dimension getMaximumSize() {
		Dimension dim, canSize;
		if (can_tabs != null) {
			setMetrics();
			dim = pan_card.getMaximumSize();
			canSize = can_tabs.minSize1Level();
			Insets insets = this.getInsets();
			if ((options & WIDENFIT) != 0) {
				return new Dimension(Math.max(dim.width, canSize.width + insets.left + insets.right),
					dim.height + (canSize.height) +
						insets.top + insets.bottom);
			}
			else {
				Dimension size = can_tabs.getSize();
				return new Dimension(dim.width + insets.left + insets.right,
					dim.height + Math.max(size.height, canSize.height) +
						insets.top + insets.bottom);
			}
		}
		return super.getMaximumSize();
	}

	//************************************************************************
	//	Cards Container
	//************************************************************************

	class CardsPanel extends Container {
		/**
		 * Container fixed to a CardLayout; setCard shows the component registered under the name,
		 * and a name that was never added leaves the display unchanged.
		 */
		public CardsPanel() {
			super();
			this.setLayout(new CardLayout());
		}

		public void setCard(String name) {
			(((CardLayout) this.getLayout())).show(this, name);
		}
	}

	//************************************************************************
	//	Tab and lr scrollers
	//************************************************************************

	class TabCanvas extends Canvas implements MouseListener, KeyListener, FocusListener {
		/**
		 * Custom-painted tab strip. It keeps the selected index (currentTab, currentLevel) and, in
		 * one-row mode, the range of tabs that have a slot, plus three pseudo-tabs for scrolling
		 * and truncation that never enter the card list. Layout writes slot widths into the shared
		 * records, and paint and mousePressed walk them in list order, so both rely on the same
		 * layout pass.
		 */
		final int cornercut = 2;
		final int voffset = 3;
		final int edgewidth = 2;
		/**
		 * edgewidth is the frame added to both sides of each slot, lrIndent the margin at each end
		 * of the strip, and cornercut the bevel on each top corner.
		 */
		final int lrIndent = 2;
		final int subtitlePad = 2;
		protected int charheight;
		protected int spacewidth;
		/**
		 * Row height of one and a half text lines, recomputed whenever the font is remeasured.
		 */
		protected int tabheight;
		protected int tablevels = 1;								// > 1 if MULTILEVEL

		protected int currentTab = 0;
		protected int currentLevel = 0;
		/**
		 * Inclusive indices of the first and last tab given a full slot in one-row mode. They span
		 * the whole list when everything fits, and always in MULTILEVEL mode.
		 */
		protected int leftTabShown = 0, rightTabShown = 0;			// indices

		protected MuiInputee notifee;
		protected MuiCard card;										// parent
		protected Font subtitleFont;
		protected int subtitleAscent = 0;
		protected int subtitleDescent = 0;
		protected int subtitleHeight = 0;

		protected TabInfo tablll, tabrrr, tabddd;
			// left and right scroll tabs, and the "..." marker for truncated labels

		public TabCanvas(MuiInputee iNotifee, MuiCard card) {
			// Measures with the owner's font when one is known; otherwise every size stays 0 until
			// setMetrics runs. The pseudo-tabs get number -1, so they never match currentTab or a
			// card's number.
			super();
			notifee = iNotifee;
			this.card = card;

			FontMetrics fontmetrics = null;
			if (card.font != null) {
				fontmetrics = this.getFontMetrics(card.font);
				charheight = fontmetrics.getHeight();
				spacewidth = fontmetrics.stringWidth(" ");
				tabheight = 3 * charheight / 2;
			}

			tablll = new TabInfo();
			tablll.label = "\u00AB";
			if ((options & FASTTABS) != 0) {tablll.label = "\u00AB\u00AB \u00AB";}
			tablll.alabel = tablll.slabel = tablll.label;
			if (fontmetrics != null) {
				tablll.alabelwidth = tablll.slabelwidth = fontmetrics.stringWidth(tablll.label);
			}
			tablll.n = -1;
			tablll.padwidth = spacewidth;
			tablll.showwidth = tablll.slabelwidth + (tablll.padwidth * 2) + (2 * edgewidth);

			tabrrr = new TabInfo();
			tabrrr.label = "\u00BB";
			if ((options & FASTTABS) != 0) {tabrrr.label = "\u00BB \u00BB\u00BB";}
			tabrrr.alabel = tabrrr.slabel = tabrrr.label;
			if (fontmetrics != null) {
				tabrrr.alabelwidth = tabrrr.slabelwidth = fontmetrics.stringWidth(tabrrr.label);
			}
			tabrrr.n = -1;
			tabrrr.padwidth = spacewidth;
			tabrrr.showwidth = tabrrr.slabelwidth + (tabrrr.padwidth * 2) + (2 * edgewidth);

			tabddd = new TabInfo();
			tabddd.label = tabddd.alabel = tabddd.slabel = "...";
			if (fontmetrics != null) {
				tabddd.alabelwidth = tabddd.slabelwidth = fontmetrics.stringWidth(tabddd.label);
			}
			tabddd.n = -1;

			// The subtitle strip height is fixed here; it stays 0 unless SUBTITLES is set, so the
			// row arithmetic elsewhere can always add it.
			if ((options & SUBTITLES) != 0) {
				subtitleFont = MuiStyle.dividerFont();
				if (MuiStyle.accessibleDefaultFonts) {
					subtitleFont = this.getFont();
				}
				FontMetrics fontmetricsSub = this.getFontMetrics(subtitleFont);
				subtitleAscent = fontmetricsSub.getAscent();
				subtitleDescent = fontmetricsSub.getMaxDescent();
				subtitleHeight = subtitlePad + subtitleAscent + subtitleDescent;
			}

			this.addMouseListener(this);
			this.addKeyListener(this);
			this.addFocusListener(this);
		}

		/**
		 * Refreshes text metrics from the owner's font after giving the owner a chance to resolve
		 * it, and returns early while no font exists.
		 */
		protected void setMetrics() {
			card.setMetrics();
			if (card.font == null) {return;}

			FontMetrics fontmetrics = this.getFontMetrics(card.font);

			charheight = fontmetrics.getHeight();
			spacewidth = fontmetrics.stringWidth(" ");
			tabheight = 3 * charheight / 2;

			tablll.slabelwidth = tablll.alabelwidth = fontmetrics.stringWidth(tablll.label);
			tablll.padwidth = spacewidth;

			tabrrr.slabelwidth = tabrrr.alabelwidth = fontmetrics.stringWidth(tabrrr.label);
			tabrrr.padwidth = spacewidth;

			tabddd.slabelwidth = tabddd.alabelwidth = fontmetrics.stringWidth(tabddd.label);
		}

		/**
		 * Moves the canvas selection to tab, skipping an unchanged selection unless forced.
		 * One-row strips relay out on every change because the visible range is built outward from
		 * the current tab. Multi-row strips keep their rows and only repaint, unless forced.
		 */
		public void setTab(TabInfo tab, boolean force) {
			if ((currentTab == tab.n) && !force) {return;}

			currentTab = tab.n;
			currentLevel = tab.level;

			if (((options & MULTILEVEL) == 0) || force) {
				myLayout();
			}
			repaint();
		}

		/**
		 * Width for all labelled tabs side by side on one row, measured in the base tab font (the
		 * small one for SUBCARD) rather than any shrunk font. It is 4 plus, per tab, the label,
		 * two edges and two pads of 2 pixels, or of a space with MULTILEVEL. Example: labels of 40
		 * and 60 give 4 + 48 + 68 = 120. SHRINKFIT returns the current layout size instead.
		 */
		private Dimension minSize1Level() {
			setMetrics();
			Font font;
			FontMetrics fontmetrics;
			int padwidth, width = 4;

			if ((options & SHRINKFIT) != 0) {return myLayoutSize();}

			font = MuiStyle.tabFont();
			if ((options & SUBCARD) != 0) {font = MuiStyle.smallTabFont();}
			fontmetrics = this.getFontMetrics(font);
			padwidth = 2;
			if ((options & MULTILEVEL) != 0) {padwidth = fontmetrics.stringWidth(" ");}
			synchronized (card) {						// all tabs side by side on one row
				TabInfo tab = card.tabList;
				while (tab != null) {
					if (tab.label != null) {width += (fontmetrics.stringWidth(tab.label) + (2 * edgewidth) + (2 * padwidth));}
					tab = tab.fwd;
				}
			}
			int height = 3 * fontmetrics.getHeight() / 2;
			return new Dimension(width, height + subtitleHeight);
		}

		/**
		 * The owner's layout() reads the size set here to place the card panel below.
		 */
		protected void myLayout() {
			setSize(myLayoutSize());
		}

		/**
		 * Lays out the tabs for the owner's current width and returns (width, rows times tabheight
		 * plus the subtitle strip). Modes take priority in this order: SHRINKFIT, then ABREVFIT,
		 * then plain MULTILEVEL or one row. Before the owner has a width it returns 0x0 and leaves
		 * every record untouched.
		 */
		protected Dimension myLayoutSize() {
			setMetrics();
			Dimension dim = card.getSize();
			if (dim.width == 0) {return new Dimension(0, 0);}

			if ((options & SHRINKFIT) != 0) {

				//	Shrink the font one point at a time until the tabs fit or the minimum size is reached.

				boolean multilevel;
				// Shrinking stops once the font reaches the next smaller style size, such as the
				// small tab font for a normal strip.
				int charSizeOrig;

				if ((options & SUBCARD) != 0) {
					card.font = MuiStyle.smallTabFont();
					charSizeOrig = MuiStyle.smallestTabFont().getSize();
				}
				else {
					card.font = MuiStyle.tabFont();
					charSizeOrig = MuiStyle.smallTabFont().getSize();
				}
				// Each pass remeasures everything in card.font, restores the full labels and tries
				// the layout, which returns true when one row suffices. Example: starting at 12
				// points with a floor of 10, a strip that never fits is tried at 12, 11 and 10.
				// The loop leaves card.font at 10 with that layout applied.
				while(true) {
					TabInfo tab;
					FontMetrics fontmetrics = this.getFontMetrics(card.font);
					charheight = fontmetrics.getHeight();
					spacewidth = fontmetrics.stringWidth(" ");
					tabheight = 3 * charheight / 2;

					tablll.slabelwidth = tablll.alabelwidth = fontmetrics.stringWidth(tablll.alabel);
					tabrrr.slabelwidth = tabrrr.alabelwidth = fontmetrics.stringWidth(tabrrr.alabel);
					tabddd.slabelwidth = tabddd.alabelwidth = fontmetrics.stringWidth(tabddd.alabel);
					tabrrr.padwidth = spacewidth; tablll.padwidth = spacewidth;
					tabrrr.showwidth = tabrrr.slabelwidth + (tabrrr.padwidth * 2) + (2 * edgewidth);
					tablll.showwidth = tablll.slabelwidth + (tablll.padwidth * 2) + (2 * edgewidth);

					//	Reset tabs to full width
					synchronized (this) {
						tab = card.tabList;
						while (tab != null) {
							if (tab.alabel != null) {
								tab.slabel = tab.alabel;
								tab.slabelwidth = tab.alabelwidth = fontmetrics.stringWidth(tab.alabel);
							}
							tab = tab.fwd;
						}
					}

					//	Stop when the tabs fit on one row or at the minimum size

					if ((options & MULTILEVEL) != 0) {multilevel = myLayoutNLevel(dim);}
					else {multilevel = myLayout1Level(dim, fontmetrics);}
					if (multilevel || (card.font.getSize() <= charSizeOrig)) {
						break;
					}
					// Same face and style, one point smaller. card.font is shared, so painting
					// uses the size the loop settles on.
					card.font = new Font(card.font.getName(), card.font.getStyle(), card.font.getSize() - 1);
				}
			}
			else if ((options & ABREVFIT) != 0) {

				// Starts from the full labels, then alternates a layout attempt with shortening
				// every label of the current maximum length by one character. Example: lengths 8,
				// 8 and 5 that never fit go to 7, 7, 5, then 6, 6, 5, then 5, 5, 5, then 4, 4, 4,
				// and so on.
				FontMetrics fontmetrics = this.getFontMetrics(card.font);
				synchronized (this) {
					TabInfo tab = card.tabList;
					while (tab != null) {
						if (tab.label != null) {
							tab.slabel = tab.alabel = tab.label;
							tab.alabelwidth = fontmetrics.stringWidth(tab.alabel);
						}
						tab = tab.fwd;
					}
				}
				while (true) {
					if ((options & MULTILEVEL) != 0) {
						if (myLayoutNLevel(dim)) {break;}
					}
					else {
						if (myLayout1Level(dim, fontmetrics)) {break;}
					}
					synchronized (this) {									// Abrev. the biggest string if more to fit
						int maxlength = 1;
						TabInfo tab = card.tabList;
						while (tab != null) {
							if (tab.alabel != null) {maxlength = Math.max(maxlength, tab.alabel.length());}
							tab = tab.fwd;
						}
						// Once the longest label is a single character nothing more can be
						// shortened, so the loop ends even if the tabs still do not fit.
						if (maxlength <= 1) {break;}
						tab = card.tabList;
						while (tab != null) {
							if ((tab.alabel != null) && (tab.alabel.length() == maxlength)) {
								tab.slabel = tab.alabel = tab.alabel.substring(0, tab.alabel.length() - 1);
								tab.alabelwidth = tab.slabelwidth = fontmetrics.stringWidth(tab.alabel);
							}
							tab = tab.fwd;
						}
					}
				}
			}
			else if ((options & MULTILEVEL) != 0) {
				myLayoutNLevel(dim);
			}
			else {
				myLayout1Level(dim, this.getFontMetrics(card.font));
			}
			return new Dimension(dim.width, tablevels * tabheight + subtitleHeight);
		}

		/**
		 * Greedy row filling: each labelled tab gets a slot of label plus two spaces plus two
		 * edges. A tab starts a new row when it would pass the right margin, unless it is first on
		 * its row. Returns true only for one row. Example: width 200 and slots of 80, 80 and 60:
		 * the first two end at x=162, and the third would reach 222 > 198, so it opens row 1 and
		 * tablevels becomes 2.
		 */
		private boolean myLayoutNLevel(Dimension dim) {
			int lvl = 0, x = lrIndent;
			synchronized (card) {
				TabInfo tab = card.tabList;
				while (tab != null) {
					if (tab.alabel != null) {
						tab.padwidth = spacewidth;
						tab.showwidth = tab.alabelwidth + (tab.padwidth * 2) + (2 * edgewidth);
						if ((x != lrIndent) && (x + tab.showwidth > dim.width - lrIndent))
							{lvl++; x = lrIndent + tab.showwidth;}
						else {x += tab.showwidth;}
						tab.level = lvl;
						if (tab.n == currentTab) {currentLevel = tab.level;}
					}
					tab = tab.fwd;
				}
				tablevels = lvl + 1;
				leftTabShown = 0; rightTabShown = card.tabCount - 1;
			}
			return (tablevels == 1);
		}

		/**
		 * One-row layout. If every label fits with at least 2 pixels of padding per side, the
		 * padding is shared evenly, capped at three spaces, and the method returns true. Example:
		 * width 404 and three labels totalling 300 give (404-4-300-12)/3 = 29, then /2 = 14 pixels
		 * per side. Otherwise a range is grown outward from the current tab and the method returns
		 * false.
		 */
		private boolean myLayout1Level(Dimension dim, FontMetrics fontmetrics) {
			TabInfo tab;
			synchronized (card) {

				//	Add all tabs up.  If all tabs fit in bounds, return true, ELSE
				//	lay out around the current tab.

				int tabsW = 0;
				tab = card.tabList;
				while (tab != null) {
					tabsW += tab.alabelwidth;
					tab = tab.fwd;
				}
				// Reset to the full range, so a layout that fits leaves nothing scrolled.
				leftTabShown = 0; rightTabShown = card.tabCount - 1;

				int padW = dim.width - (2 * lrIndent) - tabsW;
				padW -= card.tabCount * (2 * edgewidth);
				// With zero tabs the division is skipped to avoid dividing by zero.
				if (card.tabCount != 0) {padW /= card.tabCount;}
				padW /= 2;
				padW = Math.min(padW, spacewidth * 3);
				if (padW >= 2) {
					tab = card.tabList;
					while (tab != null) {
						if (tab.alabel != null) {
							tab.slabel = tab.alabel;
							tab.slabelwidth = tab.alabelwidth;
							tab.padwidth = padW;
							tab.showwidth = tab.alabelwidth + (tab.padwidth * 2) + (2 * edgewidth);
						}
						tab = tab.fwd;
					}
					return true;
				}

				//	Obtain the currentTab and scoot left and right out from there while under available
				//	width.  Add the "..." and/or l/r tabs if and where needed; the first time a scroll
				//	tab becomes needed, start over with room reserved for it.

				int spw = spacewidth;
				// A nonzero counter means room for that side's scroll tab is reserved;
				// LRTABSALWAYS starts both at 1.
				int lll = ((options & LRTABSALWAYS) != 0) ? 1 : 0, rrr = lll;

				// Each side can restart the pass at most once, because its counter is already
				// nonzero the second time a tab fails on that side.
				scootOut:
				while (true) {

					leftTabShown = rightTabShown = currentTab;

					int widthW = dim.width - (2 * lrIndent);
					tab = card.tabList;
					// Every tab starts without a slot, and only tabs reached below get one;
					// painting and hit testing skip zero widths.
					while (tab != null) {tab.showwidth = 0; tab.padwidth = spacewidth; tab = tab.fwd;}

					tab = card.tabList;
					// currentTab must name an existing record; the next line reads the record
					// found.
					while ((tab != null) && (tab.n != currentTab)) {tab = tab.fwd;}

					// A current card without a label has nothing to build around, so every tab
					// stays without a slot.
					if (tab.alabel == null) {
						this.tablevels = 1;
						return false;
					}
					tab.slabel = tab.alabel;
					tab.slabelwidth = tab.alabelwidth;
					tab.showwidth = tab.alabelwidth + (spw * 2) + (2 * edgewidth);

					widthW -= (tab.alabelwidth + (spw * 2) + (2 * edgewidth));
					if (lll > 0) {widthW -= tablll.showwidth;}
					if (rrr > 0) {widthW -= tabrrr.showwidth;}

					TabInfo tabLeft = tab.bak, tabRight = tab.fwd;

					while ((tabLeft != null) || (tabRight != null)) {

						if (tabLeft != null) {
							if (widthW >= (tabLeft.alabelwidth + (spw * 2) + (2 * edgewidth))) {
								leftTabShown = tabLeft.n;
								tabLeft.slabel = tabLeft.alabel;
								tabLeft.slabelwidth = tabLeft.alabelwidth;
								tabLeft.showwidth = tabLeft.alabelwidth + (spw * 2) + (2 * edgewidth);
								widthW -= tabLeft.showwidth;
								tabLeft = tabLeft.bak;
							}
							else {
								// The first miss on the left restarts the pass with room for the
								// left scroll tab. A later miss gives that tab the remaining
								// width, its label cut to fit plus the marker, unless NOTRUNCATED
								// is set or even the marker would not fit. Either way, growth to
								// the left stops.
								if (lll++ == 0) {continue scootOut;}
								if ((options & NOTRUNCATED) == 0) {
									if (widthW >= (spw * 2) + (2 * edgewidth) + tabddd.alabelwidth) {
										tabLeft.showwidth = widthW;
										tabLeft.slabel = substringfit(tabLeft.alabel,
											widthW - (spw * 2) - (2 * edgewidth) - tabddd.alabelwidth, fontmetrics) + tabddd.label;
										tabLeft.slabelwidth = fontmetrics.stringWidth(tabLeft.slabel);
										widthW = 0;
									}
								}
								tabLeft = null;
								continue;
							}
						}
						if (tabRight != null) {
							if (widthW >= (tabRight.alabelwidth + (spw * 2) + (2 * edgewidth))) {
								rightTabShown = tabRight.n;
								tabRight.slabel = tabRight.alabel;
								tabRight.slabelwidth = tabRight.alabelwidth;
								tabRight.showwidth = tabRight.alabelwidth + (spw * 2) + (2 * edgewidth);
								widthW -= tabRight.showwidth;
								tabRight = tabRight.fwd;
							}
							else {
								// Mirror of the left side, reserving the right scroll tab.
								if (rrr++ == 0) {continue scootOut;}
								if ((options & NOTRUNCATED) == 0) {
									if (widthW >= (spw * 2) + (2 * edgewidth) + tabddd.alabelwidth) {
										tabRight.showwidth = widthW;
										tabRight.slabel = substringfit(tabRight.alabel,
											widthW - (spw * 2) - (2 * edgewidth) - tabddd.alabelwidth, fontmetrics) + tabddd.label;
										tabRight.slabelwidth = fontmetrics.stringWidth(tabRight.slabel);
										widthW = 0;
									}
								}
								tabRight = null;
							}
						}
					}
					// Reached once both directions are exhausted; a restart through the label is
					// the only other way this loop continues.
					break;
				}
			}
			tablevels = 1;
			return false;
		}

		/**
		 * Trims one character at a time from the full string until the prefix's pixel width is
		 * within width. Returns empty when even one character is too wide or width is negative.
		 */
		private String substringfit(String str, int width, FontMetrics fontmetrics) {
			int i = str.length();
			while (i > 0) {
				if (fontmetrics.stringWidth(str.substring(0, i)) <= width) {return str.substring(0, i);}
				i--;
			}
			return "";
		}

		/**
		 * Shifts the one-row window by n tabs, with indices clamped to 0..tabCount-1, and does
		 * nothing when every tab is already shown. dir -1 moves the left end and refills
		 * rightwards from it; dir 1 moves the right end and refills leftwards from the tail. The
		 * first tab that does not fit restarts once with both scroll tabs reserved, then becomes a
		 * truncated slot (unless NOTRUNCATED) and closes the window. Example: scroll(dim, -1, -1)
		 * with tab 3 first rebuilds from tab 2.
		 */
		private void scroll(Dimension dim, int n, int dir) {
			TabInfo tab;
			int widthW, width;
			boolean lll = (dir == -1), rrr = (dir == 1);

			synchronized (card) {
				if ((leftTabShown == 0) && (rightTabShown == card.tabCount - 1)) {return;}
				if (lll) {
					leftTabShown = Math.max(0, Math.min(card.tabCount - 1, leftTabShown + n));
				}
				else {
					rightTabShown = Math.max(0, Math.min(card.tabCount - 1, rightTabShown + n));
				}
				int ends = ((options & LRTABSALWAYS) != 0) ? 1 : 0;	// > 0 once room for both scroll tabs is reserved

				layoutPass:
				while (true) {
					widthW = lrIndent;
					// widthW is the running left edge and width the running right limit; each
					// filled slot moves one toward the other.
					width = dim.width - lrIndent - 1;
					tab = card.tabList;
					if (lll) {
						rightTabShown = leftTabShown;
						if ((leftTabShown != 0) || ((options & LRTABSALWAYS) != 0)) {widthW += tablll.showwidth;}
						if (ends > 0) {width -= tabrrr.showwidth;}
					}
					else {
						leftTabShown = rightTabShown;
						if ((rightTabShown != card.tabCount - 1) || ((options & LRTABSALWAYS) != 0)) {width -= tabrrr.showwidth;}
						if (ends > 0) {widthW += tablll.showwidth;}
						// Right-to-left filling starts from the tail of the list and walks bak.
						while (tab.fwd != null) {tab = tab.fwd;}
					}
					while (tab != null) {
						if (tab.alabel != null) {
							if ((lll && (tab.n < leftTabShown)) || (rrr && (tab.n > rightTabShown))) {tab.showwidth = 0;}
							else {
								if (widthW + tab.alabelwidth + (tab.padwidth * 2) + (2 * edgewidth) <= width) {
									tab.showwidth = tab.alabelwidth + (tab.padwidth * 2) + (2 * edgewidth);
									tab.slabel = tab.alabel;
									tab.slabelwidth = tab.alabelwidth;
									if (lll) {rightTabShown = tab.n; widthW += tab.showwidth;}
									else {leftTabShown = tab.n; width -= tab.showwidth;}
								}
								else {
									if (ends++ == 0) {continue layoutPass;}
									tab.showwidth = 0;
									if ((options & NOTRUNCATED) == 0) {
										if (widthW + (tab.padwidth * 2) + (2 * edgewidth) + tabddd.alabelwidth <= width) {
											tab.showwidth = width - widthW;
											FontMetrics fontmetrics = this.getFontMetrics(card.font);
											tab.slabel = substringfit(tab.alabel,
												tab.showwidth  - (tab.padwidth * 2) - (2 * edgewidth) - tabddd.alabelwidth,
												fontmetrics) + tabddd.label;
											tab.slabelwidth = fontmetrics.stringWidth(tab.slabel);
										}
									}
									if (lll) {widthW = width;} else {width = widthW;}
								}
							}
						}
						tab = (lll) ? tab.fwd : tab.bak;
					}
					return;
				}
			}
		}

		//	No drawing while the display is frozen

		public Graphics getGraphics() {
			if (MuiAWT.isDisplayFrozen()) {return null;}
			return super.getGraphics();
		}

		/**
		 * Double-buffered: the strip is drawn into an offscreen image of the canvas size and
		 * copied in one step, and nothing is drawn when the image cannot be created. In multi-row
		 * mode the other rows are drawn from the top in order and the current row goes last, on
		 * the bottom row, so the selected tab sits against the card panel.
		 */
		public void paint(Graphics g) {
			Dimension dim = getSize();
			Graphics g2 = null;

			try {
				Image image = createImage(dim.width, dim.height);
				if (image == null) {return;}
				g2 = image.getGraphics();
				g2.setColor(getBackground());
				if (!MuiStyle.accessibleDefaultFonts) {g2.setFont(card.font);}

				synchronized (this) {
					if ((options & MULTILEVEL) != 0) {
						int y = 0;
						for (int lvl = 0; lvl < card.tabCount; lvl++) {
							if (lvl != currentLevel) {paintLevel(g2, dim, lvl, tabheight * (y++));}
						}
						paintLevel(g2, dim, currentLevel, tabheight * (tablevels - 1));
					}
					else {
						paintLevel(g2, dim, 0, 0);
					}

					if ((options & SUBTITLES) != 0) {
						paintSubtitle(g2, dim);
					}
				}

				g.drawImage(image, 0, 0, null);
			}
			finally {if (g2 != null) {g2.dispose();}}
		}

		/**
		 * Draws a light line and a dark line one pixel apart across the subtitle strip. A nonempty
		 * subtitle then gets a background-coloured gap starting a fifteenth of the width in (x=20
		 * for width 300). The text baseline sits half an ascent below the line, so the text
		 * straddles it. A null subtitle draws nothing; an empty one draws only the lines.
		 */
		private void paintSubtitle(Graphics g2, Dimension dim) {
			TabInfo tabtmp = null;
			int x = 0, y = 0, len = 0;
			String subtitle = "";

			tabtmp = card.tabList;
			while (tabtmp != null) {
				if (tabtmp.n == currentTab) {subtitle = tabtmp.subtitle; break;}
				tabtmp = tabtmp.fwd;
			}
			if (subtitle == null) {return;}

			// Example: ascent 11, strip height 17 and canvas height 60 give y = 6 + 43 = 49.
			y = Math.max(y, (1 + subtitleAscent) / 2) + (dim.height - subtitleHeight);
			Color bright = this.getParent().getBackground().brighter();
			Color dark = this.getParent().getBackground().darker();
			g2.setColor(bright);
			g2.drawLine(x, y, dim.width - x - 1, y);
			g2.setColor(dark);
			g2.drawLine(x + 1, y + 1, dim.width - x - 1, y + 1);

			if ((subtitle != null) && (subtitle.length() > 0)) {
				len = (this.getFontMetrics(subtitleFont)).stringWidth(subtitle);
				x = dim.width / 15;
				g2.setFont(subtitleFont);
				g2.setColor(this.getParent().getBackground());
				g2.drawLine(x, y, x + len, y);
				g2.drawLine(x, y + 1, x + len, y + 1);
				g2.setColor(dark.darker());
				g2.drawString(subtitle, x, y + subtitleAscent / 2);
			}
		}

		/**
		 * Draws a light baseline, then the left scroll tab when needed, then each slotted tab of
		 * this level in list order, then the right scroll tab against the right edge. The selected
		 * tab comes last, so its widened outline overlaps its neighbours. The left scroll tab
		 * appears when tabs are hidden on the left, or with LRTABSALWAYS when tabs are hidden on
		 * the right. Its label is drawn only when the left side has hidden tabs, and the right one
		 * mirrors this.
		 */
		private void paintLevel(Graphics g2, Dimension dim, int lvl, int y) {
			TabInfo tab = card.tabList, tabOn = null;
			int x = edgewidth, xOn = 0;

			g2.setColor(getBackground().brighter());
			g2.drawLine(0, y + tabheight - 1, dim.width, y + tabheight - 1);

			if ((leftTabShown != 0) || ((options & LRTABSALWAYS) != 0) &&
				(rightTabShown != card.tabCount - 1)) {paintTab(g2, dim, tablll, x, y, (leftTabShown != 0), false); x += tablll.showwidth;}
			tab = card.tabList;
			while (tab != null) {
				if ((tab.level == lvl) && (tab.showwidth != 0)) {
					if (tab.n == currentTab) {xOn = x; tabOn = tab;}
					else {paintTab(g2, dim, tab, x, y, true, false);}
					x += tab.showwidth;
				}
				tab = tab.fwd;
			}
			if ((rightTabShown != card.tabCount - 1) || ((options & LRTABSALWAYS) != 0) &&
				(leftTabShown != 0)) {paintTab(g2, dim, tabrrr, dim.width - edgewidth - tabrrr.showwidth, y,
				(rightTabShown != card.tabCount - 1), false);}

			//	paint select tab
			if (tabOn != null) {paintTab(g2, dim, tabOn, xOn, y, true, true);}
		}

		/**
		 * Draws a slot from x to x + showwidth - 1. Unselected tabs sit 3 pixels lower. The
		 * selected tab is raised, erases the baseline under itself so it opens into the card
		 * panel, and grows by edgewidth on each side within the canvas. The label colour follows
		 * accessible mode, the set and tab active flags, and highlight. With keyboard focus, the
		 * selected label gets a dotted underline drawn every second pixel.
		 */
		private void paintTab(Graphics g2, Dimension dim, TabInfo tab, int x, int y, boolean showAlias, boolean on) {
			if (tab.slabel == null) {return;}
			int selectraise = 3;														// unselected tabs sit lower
			int x1, alias;

			x1 = x + tab.showwidth - 1;
			
			//	Selected tab: open bottom edge and widen
			if (on) {
				g2.setColor(this.getBackground());
				g2.drawLine(x + 1, y + tabheight - 1, x1 - 1, y + tabheight - 1);
				selectraise = 0;
				x = Math.max(x - edgewidth, 0); x1 = Math.min(x1 + edgewidth, dim.width - 1);
			}
			
			//	Inactive, warning text color
			if (MuiStyle.accessibleDefaultColors) {
				if (active && tab.active) {
					if (tab.highlight) {g2.setColor(this.getForeground());}
					else {g2.setColor(this.getForeground());}
				}
				else {g2.setColor(ColorX.average(this.getBackground(), this.getForeground()));}
			}
			else if (active && tab.active) {
				if (tab.highlight) {g2.setColor(MuiStyle.warnhighlightColor);}
				else {g2.setColor(MuiStyle.foreColor);}
			}
			else {g2.setColor(MuiStyle.inactiveForeColor);}
			// Centres the label in the slot. Example: a 60-pixel slot at x=10 gives x1=69, and a
			// 40-pixel label gets (69-10-40)/2 = 9, so it starts at x=19. A label wider than the
			// slot clamps to 0 and runs off to the right.
			alias = (x1 - x - tab.slabelwidth) / 2;
			alias = Math.max(0, alias);
			if (showAlias) {
				g2.drawString(tab.slabel, x + alias, y + tabheight - (tabheight / 3) + selectraise);
	
				//	Selected underline focus feedback
				if (on && hasFocus()) {
					for (int str2 = x + alias; str2 <= x + alias + tab.slabelwidth; str2 += 2) {
						g2.drawLine(str2, y + tabheight - (tabheight / 3) + selectraise + 1,
							str2, y + tabheight - (tabheight / 3) + selectraise + 1);
					}
				}
			}

			if (active && tab.active) {g2.setColor(this.getBackground().darker().darker());}
			else {g2.setColor(this.getBackground().brighter());}

			//	edge tabs
			g2.setColor(ColorX.darker2(this.getBackground()));
			// Bevel outline: two dark lines down the right side with a cut corner, two light lines
			// down the left with a cut corner, and a light top edge between the cuts.
			g2.drawLine(x1 - 1, y + tabheight - 2, x1 - 1, y + selectraise + cornercut);
			g2.setColor(ColorX.darker2(ColorX.darker2(this.getBackground())));
			g2.drawLine(x1, y + tabheight - 2, x1, y + selectraise + cornercut);
			g2.drawLine(x1 - cornercut, y + selectraise, x1, y + selectraise + cornercut);
			g2.setColor(ColorX.brighter2(this.getBackground()));
			g2.drawLine(x + 1, y + tabheight - 2, x + 1, y + selectraise + cornercut);
			g2.setColor(ColorX.brighter2(ColorX.brighter2(this.getBackground())));
			g2.drawLine(x, y + tabheight - 2, x, y + selectraise + cornercut);
			g2.drawLine(x, y + selectraise + cornercut, x + cornercut, y + selectraise);
			g2.setColor(ColorX.brighter2(this.getBackground()));
			g2.drawLine(x + 1 + cornercut, y + selectraise, x1 - 1 - cornercut, y + selectraise);
		}

		/**
		 * Hit testing repeats the layout's slot arithmetic from lrIndent. In multi-row mode the
		 * current level is painted on the bottom row, so levels above it in the list appear one
		 * row higher. In one-row mode the scroll tabs are tested first, and a hit scrolls and
		 * returns. A hit on the partial slot just outside the window scrolls one step toward it
		 * and selects it. The finally block applies any selection, notifies the owner, and
		 * otherwise repaints after a scroll.
		 */
		public void mousePressed(MouseEvent evt) {				// implements MouseListener
			boolean reset = false;
			if (!active) {return;}
			Dimension dim = this.getSize();

			int x = 0;
			Point pt = evt.getPoint();
			TabInfo tabHit = null;
			try {
				synchronized (card) {
					if ((options & MULTILEVEL) != 0) {			// multi-line?  Determine row by mouse.y, column by mouse.x
						int lvl, lvllast = 0;
						// Example: tabheight 24 and a click at y=50 give row 2.
						lvl = pt.y / tabheight;
						x = lrIndent;
						TabInfo tab = card.tabList;
						while (tab != null) {
							if (lvllast != tab.level) {lvllast = tab.level; x = lrIndent;}
							if ((pt.x >= x) && (pt.x < x + tab.showwidth) &&
								((tab.level < currentLevel) && (tab.level == lvl) ||
								(tab.level == currentLevel) && (lvl == tablevels - 1) ||
								(tab.level > currentLevel) && (tab.level - 1 == lvl))) {
								if (!tab.active) {return;}
								tabHit = tab;
								break;
							}
							x += tab.showwidth; tab = tab.fwd;
						}
					}
					else {								// ... query leftTabShown..rightTabShown
						if (
							(rightTabShown != card.tabCount - 1) ||
							((options & LRTABSALWAYS) != 0) && (leftTabShown != 0)) {
							x = dim.width - lrIndent - tabrrr.showwidth;
							if ((pt.x >= x) && (pt.x < x + tabrrr.showwidth)) {
								// With FASTTABS the outer half jumps by the window span; with tabs
								// 4..7 shown the shift is 3.
								if (((options & FASTTABS) != 0) && (pt.x >= x + tabrrr.showwidth / 2)) {
									scroll(dim, rightTabShown - leftTabShown, 1); reset = true;
								}
								else {
									scroll(dim, 1, +1); reset = true;
								}
								return;
							}
						}
						x = lrIndent;
						if ((leftTabShown != 0) ||
							((options & LRTABSALWAYS) != 0) && (rightTabShown != card.tabCount - 1)) {
							if ((pt.x >= x) && (pt.x < x + tablll.showwidth)) {
								if (((options & FASTTABS) != 0) && (pt.x <= x + tablll.showwidth / 2)) {
									scroll(dim, -(rightTabShown - leftTabShown), -1); reset = true;
								}
								else {
									scroll(dim, -1, -1); reset = true;
								}
								return;
							}
							x += tablll.showwidth;
						}
						TabInfo tab = card.tabList;
						while (tab != null) {
							if (tab.n < leftTabShown) {
								if ((tab.n == leftTabShown - 1) && (tab.showwidth > 0)) {
									if ((pt.x >= x) && (pt.x < x + tab.showwidth)) {
										if (!tab.active) {return;}
										tabHit = tab;
										scroll(dim, -1, -1); break;
									}
									x += tab.showwidth;
								}
							}
							else if (tab.n > rightTabShown) {
								if (tab.showwidth > 0) {
									if ((pt.x >= x) && (pt.x < x + tab.showwidth)) {
										if (!tab.active) {return;}
										tabHit = tab;
										scroll(dim, 1, 1);
									}
								}
								break;
							}
							else {
								if ((pt.x >= x) && (pt.x < x + tab.showwidth)) {
									if (!tab.active) {return;}
									tabHit = tab;
									break;
								}
								x += tab.showwidth;
							}
							tab = tab.fwd;
						}
					}
				}
			}
			finally {
				if (tabHit != null) {
					currentTab = tabHit.n;
					currentLevel = tabHit.level;
					repaint();
					if (notifee != null) {notifee.muiAction(this, tabHit, null);}
				}
				else if (reset) {repaint();}
			}
		}
		public void mouseClicked(MouseEvent evt) {}				// implements MouseListener
		public void mouseReleased(MouseEvent evt) {}			// implements MouseListener
		public void mouseEntered(MouseEvent evt) {}				// implements MouseListener
		public void mouseExited(MouseEvent evt) {}				// implements MouseListener

		/**
		 * Left and right arrows step to the neighbouring record of the owner's current card.
		 * Nothing happens at either end, or when the set or the target tab is disabled. setTab
		 * moves the canvas selection, then notifying the owner switches the visible card.
		 */
		public void keyPressed(KeyEvent evt) {					// implements KeyListener
			TabInfo tab = null;
			synchronized (card) {
				switch (evt.getKeyCode()) {
					case KeyEvent.VK_LEFT:
					case KeyEvent.VK_KP_LEFT:
						tab = card.tabCurrent.bak;
						break;
					case KeyEvent.VK_RIGHT:
					case KeyEvent.VK_KP_RIGHT:
						tab = card.tabCurrent.fwd;
						break;
					default:
						break;
				}
			}
			if ((tab != null) && active && tab.active) {
				setTab(tab, false);
				if (notifee != null) {notifee.muiAction(this, tab, null);}
			}
		}
		public void keyTyped(KeyEvent evt) {}					// implements KeyListener
		public void keyReleased(KeyEvent evt) {}				// implements KeyListener

		/**
		 * The canvas accepts keyboard focus so the arrow keys reach it; the focus handlers repaint
		 * to show or hide the underline.
		 */
		public boolean isFocusTraversable() {return true;}

		public void focusGained(FocusEvent evt) {				// implements FocusListener
			repaint(); // selected
		}

		public void focusLost(FocusEvent evt) {					// implements FocusListener
			repaint(); // deselected
		}
	}

	//************************************************************************
	//	Static builder -- up to 4 cards
	//************************************************************************

	public static MuiCard buildMuiCard(int options, MoiFrase lang, String av1, Component avc1, String av2, Component avc2) {
		return buildMuiCard(options, lang, av1, avc1, av2, avc2, null, null, null, null);
	}

	/**
	 * Creates a set with the given options and no notifee, then adds each name/component pair with
	 * both members non-null, in order, with each name as its own label. Skipped pairs leave no gap
	 * in the numbering.
	 */
	public static MuiCard buildMuiCard(int options, MoiFrase lang, String av1, Component avc1, String av2, Component avc2,
		String av3, Component avc3, String av4, Component avc4) {

		MuiCard card = new MuiCard(options);
		if ((av1 != null) && (avc1 != null)) {card.addCard(lang, av1, avc1);}
		if ((av2 != null) && (avc2 != null)) {card.addCard(lang, av2, avc2);}
		if ((av3 != null) && (avc3 != null)) {card.addCard(lang, av3, avc3);}
		if ((av4 != null) && (avc4 != null)) {card.addCard(lang, av4, avc4);}
		return card;
	}


	/**
	 * Command tag used both when posting to the script recorder and when applyToComponent checks
	 * incoming commands.
	 */
	private final static String codeMuiCard = "MuiCard";

}
