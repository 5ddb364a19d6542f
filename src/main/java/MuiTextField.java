/*
 * Extends the AWT TextField so that an editable value sits between a fixed prefix and suffix,
 * keeping typing, caret, selection and clipboard edits inside that value. The component is its own
 * key, action, focus, mouse and text listener, and reports to a single notifee through muiAction:
 * Enter, focus loss after editing, each key release or clipboard edit when NOTIFY1 is set, Up/Down
 * keys, scroll-pad mouse events and popup clicks. The active flag and the two appearance codes
 * together decide editability, enabling and colours, and appearance 5 rejects edits with a beep. A
 * mirror string holds the full shown text so reads and writes still work while the display is
 * frozen. A context menu of Cut, Copy, Paste, Delete and Cancel, a tooltip and an optional
 * scroll-pad overlay are handled here as well.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;

/**<pre>
MUI Text edit control.
Appearance 5 rejects editing input with a beep.
Inactive fields stay enabled only with appearances 3 and 4.
</pre>
<h3>Keyboard Operations</h3>
<ul>
<li>Cont-X - Cut (removes the selected text and puts it into the clip board)
<li>Cont-C - Copy (copies selected text into the clip board)
<li>Cont-V - Paste (inserts text from the clip board)
<li>Up_Arrow,Down_Arrow - passed to the notifee
</ul>
<h3>Prefixing and Suffixing</h3>
<ul>A prefix and a suffix surround the edited text. Typing, the caret and the selection
  are kept between them, and mygetText() returns the text without them.
</ul>*/
class MuiTextField
        extends TextField
        implements FocusListener,
        ActionListener,
        KeyListener,
        MouseListener,
        MouseMotionListener,
        TextListener,
        MuiInputee {

    // script labels to use with context menu...
    public static String eMesgCut = "Cut";
    /**
     * Each English label is also the key muiAction compares with a menu item's getScriptLabel0(),
     * so changing one of these values changes which item runs which edit command.
     */
    public static String eMesgPaste = "Paste";
    public static String eMesgCopy = "Copy";
    public static String eMesgDelete = "Delete";
    // translated menu content...
    public static String xMesgCut = eMesgCut;
    /**
     * The translated labels start as the English ones and are replaced by the static initializer;
     * buildPopmenu shows these while keeping the English text as the item's script label.
     */
    public static String xMesgPaste = eMesgPaste;
    public static String xMesgCopy = eMesgCopy;
    public static String xMesgDelete = eMesgDelete;
    /**
     * Cancel has no English twin here; its initial value is itself the lookup key passed in the
     * static block.
     */
    public static String xMesgCancel = "Cancel";

    static {
        // Runs once when the class loads; every lookup passes the English label and the same
        // context string, and Cancel is looked up with its own starting value.
        MoiFrases frases = new MoiFrases("MuiText");
        xMesgCut = frases.xyz(eMesgCut, "control's menu");
        xMesgPaste = frases.xyz(eMesgPaste, "control's menu");
        xMesgCopy = frases.xyz(eMesgCopy, "control's menu");
        xMesgDelete = frases.xyz(eMesgDelete, "control's menu");
        xMesgCancel = frases.xyz(xMesgCancel, "control's menu");
    }

    /**
     * SELFPOPUP is the sign bit of options; when set, a popup trigger builds the menu in this
     * field instead of sending the click point to the notifee.
     */
    public static final int SELFPOPUP = 0x80000000;
    /**
     * With NOTIFY1 set, every non-action key release and every successful paste, cut or delete
     * sends the current value, without prefix and suffix, to the notifee.
     */
    public static final int NOTIFY1 = 1<<18;
    /**<ul>field is cleared once, on the first key event or when the focus is gained</ul>*/
    public static final int CLEARONCE = 1<<21;

    /**
     * Chooses which mouse event opens the context menu: the click on Linux, the release elsewhere.
     */
    private final static boolean isLinux = WinPeer.isLinux();
    /**
     * Set by focusGained and cleared by focusLost; it picks the focus colours and lets stopEditing
     * move the focus only when this field holds it.
     */
    private boolean infocus = false;
    /**
     * Gates the focus-lost notification; changed through setNotifyWhenFocusLostAfterKeyTyped.
     */
    private boolean notifyWhenFocusLost = true;
    /**
     * Armed when a key reaches the editing part of keyTyped, and cleared on focus loss, on Enter
     * and by stopEditing(true).
     */
    private boolean notifyOnFocusLostDue = false;

    /**
     * The affixes default to empty strings and are never null here, since their lengths are read
     * on every key and mouse event.
     */
    private String suffix = "";
    private String prefix = "";
    /**
     * Mirror of the whole shown string, prefix + value + suffix; mygetText reads it instead of the
     * peer while the display is frozen.
     */
    private String text = "";

    private MuiInputee notifee; // recipient of action notifications
    /**
     * The low three bits hold the appearance code; CLEARONCE, NOTIFY1 and SELFPOPUP are flags in
     * higher bits, and CLEARONCE is cleared after its first use.
     */
    private int options = 0; // options set at creation time
    private int appear0 = 0; // appearance when inactive
    private int appear1 = 0; // appearance when active
    private boolean active = true; // is the field active?
    /**
     * The limit counts only the value, not the prefix or suffix, since textValueChanged checks the
     * length of mygetText().
     */
    private int maxchars = 0; // MAX characters (0=unlimited)
    private MuiToolTip tooltip; // tip bubble
    private String tip0, tip1; // tips for inactive and active states
    private boolean beingEdited; // is being edited now?

    /**
     * When true, mouse presses, releases, clicks and drags go to the notifee and clear the
     * selection instead of adjusting the caret.
     */
    private boolean scrollpadMode = false;
    // in scroll pad mode the mouse events go to the notifee
    private final boolean viewAsActive = true;


    /**<pre>
    Construct initialized component. If textvalue is null - an empty text is used.
    </pre>*/
    public MuiTextField(MuiInputee muiinputhandler, String textvalue, int columns) {
        // A null value becomes "" in both the peer and the mirror; the affixes are still empty
        // here, so the mirror equals the shown value.
        super(textvalue != null ? textvalue : "", columns);
        this.text = (textvalue != null ? textvalue : "");
        this.notifee = muiinputhandler;
        // The input font is applied only when the default accessible fonts are not requested.
        if (!MuiStyle.accessibleDefaultFonts) {
            this.setFont(MuiStyle.inputFont());
        }
        setColor();
        // The field listens to itself; the mouse-motion listener is not added here but only by
        // setTip or setScrollPadMode when tips or scroll-pad mode need it.
        addKeyListener(this);
        addActionListener(this);
        addFocusListener(this);
        addMouseListener(this);
        addTextListener(this);
        // Applies the defaults, active with appearance 0 in both states, so a field from this
        // constructor starts editable and enabled.
        this.setActiveMode(active, appear0, appear1);
    }


    public MuiTextField(MuiInputee muiinputhandler, String textvalue, int columns, boolean isactive, int options) {
        // Builds a default active field first, then replaces the appearances and activeness from
        // the arguments.
        this(muiinputhandler, textvalue, columns);
        this.options = options;
        // Example: options = NOTIFY1 | 5 gives appear0 = appear1 = 5, the beeping read-only
        // appearance, while the NOTIFY1 bit stays in options.
        appear0 = options & 0x7; // lowest 3 bits of the options hold the appearance
        appear1 = options & 0x7; // lowest 3 bits of the options hold the appearance
        this.active = isactive;
        // setActiveMode is called directly, not through setActive, so the state is applied even
        // when it matches the defaults set by the first constructor.
        this.setActiveMode(isactive, appear0, appear1);
    }


    @Override
    protected void finalize() throws Throwable {
        // Disposes a tooltip window that may still be open when the field is finalized.
        tipCancel();
        super.finalize();
    }


    public void setMaxChars(int maxchars) {
        // Zero means unlimited; a positive limit truncates the value in textValueChanged.
        this.maxchars = maxchars;
    }


    public void setNotifyWhenFocusLostAfterKeyTyped(boolean passiveOnly) {
        // Passing false stops the focus-lost notification only; Enter still notifies through
        // actionPerformed.
        notifyWhenFocusLost = passiveOnly;
    }


    public void setSuffix(String suffix) {
        // The value is read with the old affixes before the swap, so the old suffix is stripped
        // and the new one wrapped; e.g. "12 kg" with suffix " kg" becomes "12 g" after setSuffix("
        // g").
        String mytext = mygetText();
        this.suffix = suffix;
        mysetText(mytext);
    }


    public void setPrefix(String prefix) {
        // Same order as setSuffix: strip with the old prefix, store the new one, then rewrap the
        // value.
        String mytext = mygetText();
        this.prefix = prefix;
        mysetText(mytext);
    }


    public String getPrefix() {
        return this.prefix;
    }


    public String getSuffix() {
        return suffix;
    }


    public void mysetText(String text) {
        // Callers pass the bare value; the affixes are always added here. While the display is
        // frozen only the mirror changes, and the peer is written by a later call made after it
        // thaws.
        this.text = prefix + text + suffix;
        if (!MuiAWT.isDisplayFrozen()) {
            super.setText(this.text);
        }
    }


    public String mygetText() {
        String result;
        // The peer text is used when the display is live, otherwise the mirror.
        if (!MuiAWT.isDisplayFrozen()) {
            result = super.getText();
        } else {
            result = text;
        }
        // Each affix is removed only if it is still present at its end, suffix first; e.g. with
        // prefix "$" and suffix "%", "$15%" gives "15", while "$15" gives "15" with only the
        // prefix stripped.
        if ((suffix.length() != 0) && result.endsWith(suffix)) {
            result = result.substring(0, result.length() - suffix.length());
        }
        if ((prefix.length() != 0) && result.startsWith(prefix)) {
            result = result.substring(prefix.length());
        }
        return result;
    }


    private void setColor() {
        // Colours are left alone while the display is frozen or when default accessible colours
        // are wanted; otherwise they follow editability, the current appearance and focus.
        if (MuiAWT.isDisplayFrozen()) {
            return;
        }
        if (MuiStyle.accessibleDefaultColors) {
            return;
        }
        this.setBackground(MuiStyle.textBackgroundColor(super.isEditable(), 
                active ? appear1 : appear0, infocus));
        this.setForeground(MuiStyle.textForegroundColor(super.isEditable(), 
                active ? appear1 : appear0, infocus));
    }


    protected void setColorA() {
        if (MuiStyle.accessibleDefaultColors) {
            return;
        }
        // Same colour choice as setColor, but applied even while the display is frozen.
        this.setBackground(MuiStyle.textBackgroundColor(super.isEditable(), 
                active ? appear1 : appear0, infocus));
        this.setForeground(MuiStyle.textForegroundColor(super.isEditable(), 
                active ? appear1 : appear0, infocus));
    }


    /**Changes the textfield activeness, with the same appearance in both states.
    The text is editable only in active state.
     */
    public void setActive(boolean isactive, int appear) {
        setActive(isactive, appear, appear);
    }


    /**Changes the textfield activeness, with separate inactive and active appearances.
     */
    public void setActive(boolean isactive, int appear0, int appear1) {
        // Returns early when nothing changes, so repeated calls do not rewrite the text and reset
        // the caret.
        if ((this.active == isactive)
                && (this.appear0 == appear0)
                && (this.appear1 == appear1)) {
            return;
        }
        this.setActiveMode(isactive, appear0, appear1);
    }


    /**<pre>
    Sets active mode of the text field.
    </pre>
    @param isactive - true = field is opened for entry, false= the text is merely displayed in the field*/
    private void setActiveMode(boolean isactive, int appear0, int appear1) {
        // The value is read before the state changes and written back at the end through
        // mysetText, which rebuilds both peer and mirror as prefix + value + suffix.
        String mytext = mygetText();
        // compute important state variables...
        this.appear0 = appear0;
        this.appear1 = appear1;
        this.active = isactive;
        // now set the new state of screen
        if (!MuiAWT.isDisplayFrozen()) {
            super.setEditable(isactive);
            int appear = isactive ? appear1 : appear0;
            // Example: setActive(false, 3) leaves the field enabled but not editable, while
            // setActive(false, 5) disables it; an active field is always enabled.
            super.setEnabled(isactive || (appear == 3) || (appear == 4)); // inactive fields stay enabled only for appearances 3 and 4
            setColor();
        }
        mysetText(mytext);
    }


    public boolean getActive() {
        return active;
    }


    public int getAppear() {
        return active ? appear1 : appear0;
    }


    public int getInactiveAppear() {
        return appear0;
    }


    public int getActiveAppear() {
        return appear1;
    }


    public boolean isInfocus() {
        return infocus;
    }


    /**Stops editing by moving the focus to the parent;
     * optionally cancels the pending focus-lost notification
     */
    public void stopEditing(boolean dontNotify) {
        if (dontNotify) {
            // Clearing the flag before the focus moves means the focusLost that follows finds
            // nothing due and sends no notification.
            notifyOnFocusLostDue = false;
        }
        // Focus is moved only if this field holds it and has a parent to receive it.
        if (infocus && (this.getParent() != null)) {
            this.getParent().requestFocus();
        }
    }


    public boolean isBeingEdited() {
        return beingEdited;
    }


    /**Ignores positions that are rejected as illegal*/
    public void setCaretPosition(int pos) {
        // An IllegalArgumentException from the superclass, such as for a negative position, is
        // swallowed, leaving the caret where it was.
        try {
            super.setCaretPosition(pos);
        } catch (IllegalArgumentException ignored) {}
    }


    public void setSelectionStart(int pos) {
        // Same swallowing as setCaretPosition, so an out-of-range start leaves the selection
        // unchanged.
        try {
            super.setSelectionStart(pos);
        } catch (IllegalArgumentException ignored) {}
    }


    public void setSelectionEnd(int pos) {
        try {
            super.setSelectionEnd(pos);
        } catch (IllegalArgumentException ignored) {}
    }


    public void keyTyped(KeyEvent event) {
        // Also called from keyPressed. Each early return leaves the event unconsumed so the
        // TextField's own handling goes ahead; only consumed events are blocked.
        tipCancel();
        // clear once on start editing
        if ((options & CLEARONCE) != 0) {
            // Empties the value but keeps the affixes, then drops the flag so this happens once;
            // focusGained does the same, whichever event comes first.
            this.text = prefix +  "" + suffix;
            if (!MuiAWT.isDisplayFrozen()) {
                super.setText(this.text);
            }
            options &= ~CLEARONCE;
        }
        // let the Tab key pass
        if (event.getKeyCode() == KeyEvent.VK_TAB) {
            return;
        }
        // ignore the modifier-only events
        if ((event.getKeyCode() == KeyEvent.VK_SHIFT)
                || (event.getKeyCode() == KeyEvent.VK_ALT)
                || (event.getKeyCode() == KeyEvent.VK_CONTROL)) {
            return;
        }
        // let typed tab characters pass
        if ((event.getID() == KeyEvent.KEY_TYPED)
                && (event.getKeyChar() == '\t')) {
            return;
        }
        // anyway, let pass some keyboard events that are NOT MEANT to enter edit mode
        if ((event.getKeyCode() == KeyEvent.VK_UP) 
                || (event.getKeyCode() == KeyEvent.VK_DOWN)
                || (event.getKeyCode() == KeyEvent.VK_KP_UP) 
                || (event.getKeyCode() == KeyEvent.VK_KP_DOWN)) {
            // notify the notifee, unless appearance 5
            if ((active ? appear1 : appear0) == 5) {
                MuiStyle.allowBeepOnInputReject();
            } else {
                if (notifee != null) {
                    // The notifee receives the KeyEvent itself rather than text, and the event is
                    // not consumed.
                    notifee.muiAction(this, event, null);
                }
            }
            return;
        }
        // Catch the Cut-Copy-Paste keys...
        if ((event.getModifiers() & InputEvent.CTRL_MASK) != 0) {
            if (event.getKeyCode() == KeyEvent.VK_C) {
                this.doCopy();
                event.consume();
                return;
            } else if (event.getKeyCode() == KeyEvent.VK_V) {
                if ((active ? appear1 : appear0) == 5) {
                    MuiStyle.allowBeepOnInputReject();
                } else {
                    this.doPaste();
                }
                event.consume();
                return;
            } else if (event.getKeyCode() == KeyEvent.VK_X) {
                if ((active ? appear1 : appear0) == 5) {
                    MuiStyle.allowBeepOnInputReject();
                } else {
                    this.doCut();
                }
                event.consume();
                return;
            }
        }
        // now almost SURELY we are going to enter the edit mode....
        this.beingEdited = true;
        this.notifyOnFocusLostDue = true;
        // blocks typing, Back_Space and Delete inside prefix/suffix
        int mypos = this.getCaretPosition();
        // Action keys such as arrows, Home or function keys skip every check below and are left to
        // the TextField.
        if (!event.isActionKey()) {
            if (mypos < prefix.length()) {
                if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    this.setCaretPosition(0);
                }
                event.consume();
                return;
            } else if ((suffix.length() > 0) && (mypos > prefix.length()) && (mypos >= super.getText().length() - java.lang.Math.max(suffix.length() - 1, 0))) {
                if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    // Backspace inside the suffix moves the caret to its start, 6 - 3 = 3 in the
                    // example, instead of deleting.
                    this.setCaretPosition(super.getText().length() - java.lang.Math.max(suffix.length(), 0));
                }
                event.consume();
                return;
            } else if ((event.getKeyCode() == KeyEvent.VK_DELETE) && (mypos >= prefix.length()) && (mypos >= super.getText().length() - suffix.length())) {
                event.consume();
                return;
            } else if ((event.getKeyCode() == KeyEvent.VK_BACK_SPACE) && (prefix.length() > 0) && (mypos == prefix.length())) {
                event.consume();
                return;
            }
            // blocks cursor arrows for prefix/postfix
            if ((event.getKeyCode() == KeyEvent.VK_LEFT) || (event.getKeyCode() == KeyEvent.VK_RIGHT) 
                    || (event.getKeyCode() == KeyEvent.VK_KP_LEFT) || (event.getKeyCode() == KeyEvent.VK_KP_RIGHT)) {
                if (mypos < prefix.length()) {
                    if ((event.getKeyCode() == KeyEvent.VK_LEFT) || (event.getKeyCode() == KeyEvent.VK_KP_LEFT)) {
                        this.setCaretPosition(0);
                    }
                    if ((event.getKeyCode() == KeyEvent.VK_RIGHT) || (event.getKeyCode() == KeyEvent.VK_KP_RIGHT)) {
                        this.setCaretPosition(prefix.length());
                    }
                    event.consume();
                    return;
                } else if ((suffix.length() > 0) && (mypos > prefix.length()) && (mypos >= super.getText().length() - java.lang.Math.max(suffix.length() - 1, 0))) {
                    if ((event.getKeyCode() == KeyEvent.VK_LEFT) || (event.getKeyCode() == KeyEvent.VK_KP_LEFT)) {
                        this.setCaretPosition(super.getText().length() - java.lang.Math.max(suffix.length(), 0));
                    }
                    if ((event.getKeyCode() == KeyEvent.VK_RIGHT) || (event.getKeyCode() == KeyEvent.VK_KP_RIGHT)) {
                        this.setCaretPosition(super.getText().length());
                    }
                    event.consume();
                    return;
                }
            }
            // appearance 5: reject any other key with a beep
            if ((active ? appear1 : appear0) == 5) {
                if ((!(event.getKeyCode() == KeyEvent.VK_LEFT)) 
                        && (!(event.getKeyCode() == KeyEvent.VK_RIGHT)) 
                        && (!(event.getKeyCode() == KeyEvent.VK_KP_LEFT)) 
                        && (!(event.getKeyCode() == KeyEvent.VK_KP_RIGHT))) {
                    MuiStyle.allowBeepOnInputReject();
                    event.consume();
                    return;
                } else {
                    return;
                }
            }
        }
    }


    public void keyPressed(KeyEvent event) {
        // Routes presses through the same handler, so blocking applies at the pressed stage as
        // well, and CLEARONCE fires on the first press.
        this.keyTyped(event);
    }


    public void keyReleased(KeyEvent event) {
        // ignore modifier, Tab and action key releases
        if ((event.getKeyCode() == KeyEvent.VK_TAB) 
                || (event.getKeyCode() == KeyEvent.VK_SHIFT) 
                || (event.getKeyCode() == KeyEvent.VK_ALT) 
                || (event.getKeyCode() == KeyEvent.VK_CONTROL) 
                || (event.isActionKey())) {
            return;
        }
        // implement the notification of all the keypresses
        if (notifee != null) {
            // Example: typing "7" at caret 3 in "$12 kg" gives "$127 kg", and the release sends
            // "127" to the notifee.
            if ((options & NOTIFY1) != 0) {
                notifee.muiAction(this, this.mygetText(), null);
            }
        }
    }


    public void actionPerformed(ActionEvent event) {
        // Editing ends here whatever the event id; only ACTION_FIRST, the Enter action, moves the
        // focus and notifies.
        tipCancel();
        this.beingEdited = false;
        // Enter key pressed
        if (event.getID() == ActionEvent.ACTION_FIRST) {
            // move the focus on and notify, unless appearance 5
            this.removeFocusListener(this);
            this.transferFocus();
            // Appearance 5 moves the focus but sends nothing.
            if ((active ? appear1 : appear0) == 5) {
            } else {
                if (notifee != null) {
                    notifee.muiAction(this, this.mygetText(), null);
                }
            }
            this.notifyOnFocusLostDue = false;
            this.addFocusListener(this);
        }
    }


    public void textValueChanged(TextEvent event) {
        // restore a suffix whose surrounding blanks were lost...
        if ((suffix.length() > 0) && super.getText().equals(suffix.trim()) && !super.getText().equals(suffix)) {
            // Example: with suffix " kg", a peer text of exactly "kg" equals the trimmed suffix
            // and is reset to " kg".
            super.setText(suffix);
        }
        // check for char limits, if set
        if (maxchars != 0) {
            String tempstr = mygetText();
            if (tempstr.length() > maxchars) {
                // Example: maxchars 3, prefix "$", suffix " kg", shown "$1234 kg" with caret 5:
                // the value becomes "123", the caret is put back to 5 and then clamped by
                // fixCaretPosition to 4, the end of the value.
                int pos = this.getCaretPosition();
                mysetText(tempstr.substring(0, maxchars));
                this.setCaretPosition(pos);
                this.fixCaretPosition();
            }
        }
    }


    private void fixCaretPosition() {
        // check (and fix) caret position to be after the prefix and before the suffix
        int pos = this.getCaretPosition();
        // Example with "$12 kg": caret 0 moves to 1, after the prefix; caret 5 moves to 6 - 3 = 3,
        // before the suffix.
        if ((prefix.length() > 0) && (pos < prefix.length())) {
            this.setCaretPosition(prefix.length());
        } else if ((suffix.length() > 0) && (pos > super.getText().length() - suffix.length())) {
            this.setCaretPosition(super.getText().length() - suffix.length());
        }
    }


    private void fixSelection() {
        // Both selection ends are clamped into the range from prefix length to text length minus
        // suffix length; e.g. selecting all of "$12 kg", 0 to 6, becomes 1 to 3.
        int spos = this.getSelectionStart();
        int epos = this.getSelectionEnd();
        int fixspos = spos, fixepos = epos;
        // check the prefix
        if ((prefix.length() > 0) && (fixspos < prefix.length())) {
            fixspos = prefix.length();
        }
        if ((prefix.length() > 0) && (fixepos < prefix.length())) {
            fixepos = prefix.length();
        }
        // check the suffix
        if ((suffix.length() > 0) && (fixspos > super.getText().length() - suffix.length())) {
            fixspos = super.getText().length() - suffix.length();
        }
        if ((suffix.length() > 0) && (fixepos > super.getText().length() - suffix.length())) {
            fixepos = super.getText().length() - suffix.length();
        }
        // The selection is written back only when an end moved, so a valid selection is left as it
        // was.
        if ((fixspos != spos) || (fixepos != epos)) {
            this.setSelectionStart(fixspos);
            this.setSelectionEnd(fixepos);
        }
    }


    public void focusGained(FocusEvent e) {
        // Same clear-once step as keyTyped, so a field marked CLEARONCE empties its value when
        // first focused.
        if ((options & CLEARONCE) != 0) {
            this.text = prefix +  "" + suffix;
            if (!MuiAWT.isDisplayFrozen()) {
                super.setText(this.text);
            }
            options &= ~CLEARONCE;
        }
        this.infocus = true;
        this.setColor();
        // After gaining focus the caret is pulled out of the prefix or suffix.
        this.fixCaretPosition();
    }


    public void focusLost(FocusEvent e) {
        this.beingEdited = false;

        // Notifies only if this field had focus and a key armed the flag; the flag is cleared even
        // when notifications are switched off, so old edits never notify on a later focus loss.
        if (infocus && notifyOnFocusLostDue) {
            this.notifyOnFocusLostDue = false;
            if ((notifyWhenFocusLost) && (notifee != null)) {
                notifee.muiAction(this, this.mygetText(), null);
            }
        }
        this.infocus = false;

        // Colours are refreshed after infocus is cleared, giving the unfocused look.
        this.setColor();
    }

    private final int SPLeftIndent = 5;      // scroll pad: left-X indent
    private final int SPRightIndent = 10;      // scroll pad: right-X indent
    private final int SPArrowWidth = 4;      // scroll pad: +/- semiwidth of a caret arrow
    /**
     * Pixel x-coordinate of the caret line within the field; a negative value hides it.
     */
    private int SPpos;                    // scroll pad: caret X-position, negative hides it
    private boolean SPvisible = false; // scroll pad: visibility of whole pad
    private boolean SPactive = false;  // scroll pad: active flag


    public Graphics getGraphics() {
        // Returns null while the display is frozen, so callers must expect null.
        if (MuiAWT.isDisplayFrozen()) {
            return null;
        }
        return super.getGraphics();
    }


    public void update(Graphics g) {
        // Calls paint directly, skipping the background clear done by the default update.
        paint(g);
    }


    public void paint(Graphics g) {
        super.paint(g);

        if (SPvisible && isVisible()) {
            Dimension d = getSize();
            // Example: height 24 gives y = 16; the base line runs from x 5 to width minus 10 with
            // 4-pixel ticks rising at both ends, and the caret line runs from the top down to y
            // with two diagonals forming an arrow head at (SPpos, 16).
            int y = (d.height * 2) / 3;
            g.setColor( !MuiStyle.accessibleDefaultColors ? MuiStyle.scrollpadColor.darker().darker() : getForeground());
            // draw the scrollpad...
            g.drawLine(SPLeftIndent, y, d.width - SPRightIndent, y);
            g.drawLine(SPLeftIndent, y - SPArrowWidth, SPLeftIndent, y);
            g.drawLine(d.width - SPRightIndent, y - SPArrowWidth, d.width - SPRightIndent, y);
            // draw the caret position line if needed...
            if (SPpos >= 0) {
                g.setColor( !MuiStyle.accessibleDefaultColors ? MuiStyle.scrollpadColor : getForeground());
                g.drawLine(SPpos, 0, SPpos, y);
                g.drawLine(SPpos - SPArrowWidth, y - SPArrowWidth, SPpos, y);
                g.drawLine(SPpos + SPArrowWidth, y - SPArrowWidth, SPpos, y);
            }
        }
    }


    public void setScrollPad(boolean visible, int pos, boolean active) {
        this.SPvisible = visible;
        this.SPactive = active;
        this.SPpos = pos;
        // The values are stored even while the display is frozen; only the repaint is skipped.
        if (!MuiAWT.isDisplayFrozen()) {
            this.repaint();
        }
    }


    public void mouseClicked(MouseEvent event) {
        this.tipCancel();
        // show context menu..
        if (!isMyPopupTrigger(event)) {
            if (scrollpadMode) {
                mouseScrollpadClicked(event);
            } else {
                // Outside scroll-pad mode, each click, press and release pulls the caret and
                // selection back inside the value.
                this.fixCaretPosition();
                this.fixSelection();
            }
        } else if (isLinux) {
            this.mousePopupTriggered(event);
            event.consume();
        }
    }


    public void mousePressed(MouseEvent event) {
        this.tipCancel();
        if (!isMyPopupTrigger(event)) {
            if (scrollpadMode) {
                mouseScrollpadClicked(event);
            } else {
                this.fixCaretPosition();
                this.fixSelection();
            }
        } 
    }


    public void mouseReleased(MouseEvent event) {
        this.tipCancel();
        // show context menu..
        if (!isMyPopupTrigger(event)) {
            if (scrollpadMode) {
                mouseScrollpadClicked(event);
            } else {
                this.fixCaretPosition();
                this.fixSelection();
            }
        } else if (!isLinux) {
            this.mousePopupTriggered(event);
            event.consume();
        }
    }


    public void mouseEntered(MouseEvent event) {
        this.tipInit(event);
        // In scroll-pad mode the notifee receives entry, exit and movement events as well, and
        // they are consumed here.
        if (scrollpadMode) {
            if (notifee != null) {
                notifee.muiAction(this, event, null);
            }
            event.consume();
        }
    }


    public void mouseExited(MouseEvent event) {
        this.tipCancel();
        if (scrollpadMode) {
            if (notifee != null) {
                notifee.muiAction(this, event, null);
            }
            event.consume();
        }
    }


    public void mouseMoved(MouseEvent event) {
        this.tipReset(event);
        if (scrollpadMode) {
            if (notifee != null) {
                notifee.muiAction(this, event, null);
            }
            event.consume();
        }
    }


    public void mouseDragged(MouseEvent event) {
        this.tipReset(event);
        if (scrollpadMode) {
            mouseScrollpadClicked(event);
        } 
    }


    private void mouseScrollpadClicked(MouseEvent event) {
        // The raw mouse event goes to the notifee and is consumed, then selecting 0 to 0 removes
        // any selection the press may have made.
        if (notifee != null) {
            notifee.muiAction(this, event, null);
        }
        event.consume();
        // set NO-SELECTION
        try {
            super.select(0, 0);
        } catch (IllegalArgumentException ignored) {}
    }


    private void mousePopupTriggered(MouseEvent event) {
        // With SELFPOPUP a new menu is filled by buildPopmenu, added to this field and shown at
        // its top-left corner; otherwise the notifee receives the click point in the field's own
        // coordinates.
        if ((options & SELFPOPUP) != 0) {
            MuiPopupMenu mymenu = new MuiPopupMenu(null);
            this.buildPopmenu(mymenu);
            this.add(mymenu);
            mymenu.show(this, 0, 0);
        } else if (notifee != null) {
            notifee.muiAction(this, event.getPoint(), null);
        }
    }


    private boolean isMyPopupTrigger(MouseEvent event) {
        if (event.isPopupTrigger()) {
            return true;
        }
        // On Linux a meta-down event, which AWT reports for the right button, also counts as a
        // popup trigger.
        if (isLinux && event.isMetaDown()) {
            return true;
        }
        return false;
    }


    public void setScrollPadMode(boolean active) {
        this.scrollpadMode = active;
        // set NO-SELECTION
        try {
            super.select(0, 0);
        } catch (IllegalArgumentException ignored) {}
        // update for tip listener...
        this.removeMouseMotionListener(this);
        // The listener is removed first and added back only when tips or scroll-pad mode need
        // motion events, so it is never registered twice.
        if ((tip0 != null) || (tip1 != null) || scrollpadMode) {
            this.addMouseMotionListener(this);
        }
    }

    /*-------------------------------------- TOOLTIP - TYPE - BEHAVIOR -------------------------------------*/

    private void tipInit(MouseEvent event) {
        // A tooltip is made only when none exists, tooltips are allowed and the current state has
        // a tip; it sits at the mouse point plus the field's screen location, e.g. (10, 5) on a
        // field at (200, 300) gives (210, 305).
        if ((tooltip != null) || !MuiStyle.allowToolTips()) {
            return;
        }
        String tipdata = active ? tip1 : tip0;
        if (tipdata == null) {
            return;
        }
        synchronized(this) {
	        try {
		        // The null check is repeated under the lock so two callers cannot both create a
		        // tooltip; if the field is not showing, getLocationOnScreen throws and no tooltip
		        // is made.
		        if (tooltip == null) {
			        Point pl = event.getPoint();
			        Point pw = this.getLocationOnScreen();
			        tooltip = new MuiToolTip(this, tipdata, pl.x + pw.x, pl.y + pw.y, 
			                                 MuiStyle.toolTipFont(), MuiStyle.toolTipForeColor, MuiStyle.toolTipBackColor);
		        }
	        } catch (IllegalComponentStateException ex) {}
        }
    }


    private void tipReset(MouseEvent event) {
        // On mouse movement an open tooltip restarts its timer and takes the new screen point as
        // its start.
        if (tooltip == null) {
            return;
        }
        synchronized(this) {
	        try {
		        if (tooltip != null) {
		            tooltip.resetStartTime();
		            Point pl = event.getPoint();
		            Point pw = this.getLocationOnScreen();
		            tooltip.resetStartCoordinates(pl.x + pw.x, pl.y + pw.y);
		        }
	        } catch (IllegalComponentStateException ex) {}
        }
    }


    private void tipReset() {
        // Restarts only the timer of an open tooltip, leaving its start point unchanged.
        if (tooltip == null) {
            return;
        }
        synchronized(this) {
	        if (tooltip != null) {
	            tooltip.resetStartTime();
	        }
        }
    }


    private void tipCancel() {
        // Disposes the tooltip and clears the field, so the next mouseEntered can create a fresh
        // one.
        if (tooltip == null) {
            return;
        }
        synchronized(this) {
	        if (tooltip != null) {
	            tooltip.dispose();
	            tooltip = null;
	        }
        }
    }


    /**Sets the same tip for inactive and active display modes;
        a null translator uses the tip as it is*/
    public void setTip(MoiFrase translator, String tip) {
        this.setTip(translator, tip, tip);
    }


    public void setTip(MoiFrase translator, String tip0, String tip1) {
        // With a null translator the tips are stored as given; otherwise the translator's tip()
        // result is stored for each state.
        this.tip0 = translator == null ? tip0 : translator.tip(tip0);
        this.tip1 = translator == null ? tip1 : translator.tip(tip1);
        // update for the event listener...
        this.removeMouseMotionListener(this);
        // Same remove-then-add rule as setScrollPadMode, keeping a single motion listener while
        // tips or scroll-pad mode need one.
        if ((this.tip0 != null) || (this.tip1 != null) || scrollpadMode) {
            this.addMouseMotionListener(this);
        }
    }


    // - implementation of the text-menu functions
    private Window parentwindow = null;


    protected Window parentWindowOf() {
        // The window is looked up once and cached; a null result is not cached, so the lookup is
        // tried again on the next call.
        if (parentwindow == null) {
            parentwindow = AwtX.parentWindowOf(this);
        }
        return parentwindow;
    }


    public boolean isDeleteable() {
        // Delete is allowed under the same conditions as Cut.
        return this.isCutable();
    }


    public boolean isCutable() {
        int spos = this.getSelectionStart();
        int epos = this.getSelectionEnd();
        // Example with "$12 kg": selection 1 to 3 can be cut; 0 to 2 cannot, as it touches the
        // prefix; 2 to 5 cannot, as it enters the suffix; an empty selection never can.
        if (spos >= epos) {
            return false;
        }
        if ((prefix.length() > 0) && (spos < prefix.length())) {
            return false;
        }
        if ((suffix.length() > 0) && (epos > super.getText().length() - suffix.length())) {
            return false;
        }
        return true;
    }


    public boolean isCopyable() {
        // Any non-empty selection can be copied, including text inside the prefix or suffix.
        if (super.getSelectionStart() < super.getSelectionEnd()) {
            return true;
        } else {
            return false;
        }
    }


    public boolean isPasteable() {
        // Paste is offered only when the clipboard holds a string and the caret lies between the
        // prefix and the suffix.
        Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        if (tr == null) {
            return false;
        }
        if (!tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return false;
        }
        // no paste inside prefix/suffix
        int cpos = this.getCaretPosition();
        if ((prefix.length() > 0) && (cpos < prefix.length())) {
            return false;
        }
        if ((suffix.length() > 0) && (cpos > super.getText().length() - suffix.length())) {
            return false;
        }
        return true;
    }


    /////////////////////////////////////////////////////////////

    public void doCopy() {
        // allows reading without editing mode
        String tempstr = super.getText();
        int epos = this.getSelectionEnd();
        int spos = this.getSelectionStart();
        // Copies from the raw shown text, affixes included; the length check skips a selection
        // reaching past the text.
        if ((spos < epos) && (epos <= tempstr.length())) {
            StringSelection stsel = new StringSelection(tempstr.substring(spos, epos));
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stsel, stsel);
        }
    }


    public void doPaste() {
        String pasted = null;
        // A failure to read the clipboard leaves pasted null, and an empty or missing string ends
        // the method with no change.
        try {
            Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if ((tr == null) || !tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            } else {
                pasted = (String) tr.getTransferData(DataFlavor.stringFlavor);
            }
        } catch (IOException | UnsupportedFlavorException ex) {}
        if ((pasted == null) || (pasted.length() == 0)) {
            return;
        }
        // insert only between prefix and suffix
        String tempstr = this.mygetText();
        // The caret is turned into an index in the value; e.g. caret 2 in "$12 kg" gives 1, so
        // pasting "5" yields "152", shown as "$152 kg".
        int pos = this.getCaretPosition() - prefix.length();
        if ((pos >= 0) && (pos <= tempstr.length())) {
            tempstr = tempstr.substring(0, pos) + pasted + tempstr.substring(pos, tempstr.length());
            mysetText(tempstr);
            if ((notifee != null) && ((options & NOTIFY1) != 0)) {
                notifee.muiAction(this, this.mygetText(), null);
            }
        }
    }


    public void doCut() {
        int pref = prefix.length();
        // Selection ends are shifted into value indices, and the cut goes ahead only if the whole
        // selection lies in the value; e.g. 1 to 3 in "$12 kg" puts "12" on the clipboard and
        // leaves "$ kg".
        int spos = this.getSelectionStart() - pref;
        int epos = this.getSelectionEnd() - pref;
        String tempstr = this.mygetText();
        if ((spos < epos) && (spos >= 0) && (epos <= tempstr.length())) {
            StringSelection stsel = new StringSelection(tempstr.substring(spos, epos));
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stsel, stsel);
            mysetText(tempstr.substring(0, spos) + tempstr.substring(epos, tempstr.length()));
            if ((notifee != null) && ((options & NOTIFY1) != 0)) {
                notifee.muiAction(this, this.mygetText(), null);
            }
        }
    }


    public void doDelete() {
        int pref = prefix.length();
        // Same index shift and range rule as doCut, but nothing is put on the clipboard.
        int spos = this.getSelectionStart() - pref;
        int epos = this.getSelectionEnd() - pref;
        String tempstr = this.mygetText();
        if ((spos < epos) && (spos >= 0) && (epos <= tempstr.length())) {
            mysetText(tempstr.substring(0, spos) + tempstr.substring(epos, tempstr.length()));
            if ((notifee != null) && ((options & NOTIFY1) != 0)) {
                notifee.muiAction(this, this.mygetText(), null);
            }
        }
    }


    protected void buildPopmenu(MuiPopupMenu pop) {
        // Edit items are added only when cut and paste are allowed; Cut, Paste and Delete also
        // need an active field, while Copy does not. The separator and Cancel are always added.
        if (MuiStyle.allowCutPaste()) {
            pop.add(new MuiMenuItem(null, xMesgCut, eMesgCut)).setEnabled(isCutable() && active);
            pop.add(new MuiMenuItem(null, xMesgCopy, eMesgCopy)).setEnabled(isCopyable());
            pop.add(new MuiMenuItem(null, xMesgPaste, eMesgPaste)).setEnabled(isPasteable() && active);
            pop.add(new MuiMenuItem(null, xMesgDelete, eMesgDelete)).setEnabled(isDeleteable() && active);
        }
        pop.addSeparator();
        pop.add(new MuiMenuItem(xMesgCancel));
    }


// entry point for MUI popup: popup selection from the context menu ======

    // accept the popup menu item to fulfill the editor functions
    public void muiAction(Object source, Object event, Object extra) {
        // Handles menu selections by matching the item's English script label; appearance 5 beeps
        // for Cut, Paste and Delete, and calls from any other source only close the tooltip.
        this.tipCancel();
        if (source instanceof MuiMenuItem) {
            String label = ((MuiMenuItem) source).getScriptLabel0();
            if (label.equals(eMesgCut)) {
                if ((active ? appear1 : appear0) == 5) {
                    MuiStyle.allowBeepOnInputReject();
                } else {
                    this.doCut();
                }
            }
            if (label.equals(eMesgPaste)) {
                if ((active ? appear1 : appear0) == 5) {
                    MuiStyle.allowBeepOnInputReject();
                } else {
                    this.doPaste();
                }
            }
            if (label.equals(eMesgCopy)) {
                this.doCopy();
            }
            if (label.equals(eMesgDelete)) {
                if ((active ? appear1 : appear0) == 5) {
                    MuiStyle.allowBeepOnInputReject();
                } else {
                    this.doDelete();
                }
            }
        }
    }

    /*-------------------------------------------------------------------------*/

    static Font getDefaultFont() {
        // Returns the same input font the constructor applies when default accessible fonts are
        // not requested.
        return MuiStyle.inputFont();
    }
}
