/*
 * Provides a labelled AWT input that shows one pick from a list of items, either in a Choice or,
 * when the NOSELECT option bit is set, in a disabled TextField that shows one item. Items live in
 * a singly linked chain of MuiLxstInfo nodes headed by ilist, and _add1, removeItem and sortItems
 * keep that chain, the count nlist and the widget rows in the same order, so a widget index is
 * also a chain position. setlayout works out the label, field and backdrop rectangles from font
 * metrics and the option bits, and layout and getPreferredSize reuse them. Mouse, focus and button
 * events drive tips, the label underline, a popup menu and subclass hooks, while BrowseDialog
 * filters a private copy of the list and pushes the chosen value back into a MuiListInput or
 * MuiLostInput parent.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;

/**
 * Acts as its own listener for item, mouse, motion, focus and action events on its child widgets;
 * subclasses give those events meaning by overriding browseClicked, nextprevClicked,
 * userPopupClicked and tiptext.
 */
abstract class MuiLxstInput
        extends MuiComponent
        implements MuiInput, MuiScriptListener, ItemListener, MuiScriptSnap,
        MouseListener, MouseMotionListener, FocusListener, ActionListener, MuiInputee {
    /**
     * One node of an item chain: fwd links to the next node, itemLabel is the shown text
     * (translated when a frase was given), itemScriptLabel is the untranslated text used for
     * lookups and script recording, and objval or intval hold the value a subclass ties to the
     * item. flag is cleared in the copies made by getItemList and set to 1 by BrowseDialog as it
     * loads them.
     */
    class MuiLxstInfo {
        MuiLxstInfo fwd;
        Object objval;
        int intval;
        String itemLabel;
        String itemScriptLabel;
        int flag;
        String tip0;
        String tip1;
    }

    /**
     * ilist heads the items shown in the widget; ulist heads a second chain that only _addU fills
     * and that no widget here shows or removeAll clears.
     */
    protected MuiLxstInfo ilist = null;
    protected MuiLxstInfo ulist = null;

    /**
     * cl refers to whichever of cc or tt the constructor created, so layout, colour, focus and
     * mouse code can work through it without caring which form is in use. The constructor never
     * creates ll, but every item method still updates it when it is set.
     */
    protected Component cl;
    protected Choice cc;
    protected List ll;
    protected TextField tt;

    /**
     * Index of the item shown by the text-field form; removeItem shifts it and scriptSnap reads it
     * when there is neither a Choice nor a List.
     */
    protected int ti = 0; // not synchronized
    protected int nlist = 0; // not synchronized
    protected Font labelFont; // not synchronized
    /**
     * Option bits: options & 7 give the starting appearance; 0x30 picks label placement (16 puts
     * the label right of the field, 32 above it, and any other value, including 0 which setlayout
     * turns into 0x30, to its left); 8 reserves room for buttons; 0x4000 makes the long label come
     * from the script label; 0x8000 widens the text-field form; the top three bits are NOSELECT,
     * BROWSEBTN and NEXTPREVBTN.
     */
    protected int options;
    /**
     * Width in characters, passed to the TextField and to MuiStyle's field size computations.
     */
    protected short columns;
    /**
     * Holds a MuiLabel or MuiLabelN when the constructor chose one; while it is null, paint draws
     * the label text itself.
     */
    protected Object lab; // label, maybe null
    protected String scriptLabel;
    protected String longLabel; // null => label
    protected String label; // null => ""
    protected String codeMe;
    protected Backdrop backdrop = null;
    protected Button btn_browse = null;
    protected Button btn_prev = null;
    protected Button btn_next = null;
    protected String xUserPopup = null;
    protected String eUserPopup = null;

    /**
     * Public and non-final so the static block can swap in translated texts before any instance is
     * built.
     */
    public static String mesgUp = "Search Up";
    public static String mesgDn = "Search Down";
    public static String mesgIgnoreCase = "Ignore Case";
    public static String mesgAlphaNumOnly = "Alpha&Numeric Only";
    public static String mesgMultiOr = "OR";
    public static String mesgMultiAnd = "AND Multiword";
    public static String mesgSearchFor = "Search for ..";
    public static String mesgNotFound = "Not Found";
    public static String xMesgBrowse = "Search";
    public static String eMesgBrowse = "Search";
    public static String tipSearch =
            "In OR Multiword mode, any selection which contains any search word (space delimited) matches.\n" +
                    "In AND Multiword mode, any selection which contains all search words (space delimited), in order,  matches.\n" +
                    "Otherwise, any selection which contains the search text, including spaces, matches.";

    /**
     * NOSELECT is the sign bit, so any options value that has it set is a negative int.
     */
    public static final int NOSELECT = 0x80000000;
    public static final int BROWSEBTN = 0x40000000;
    public static final int NEXTPREVBTN = 0x20000000;

    protected static final String codeBrowse = "Search";
    public static String eMesgNext = "Next >";
    public static String eMesgPrev = "< Prev";
    public static String xMesgNext = "Next >";
    public static String xMesgPrev = "< Prev";

    /**
     * Geometry cached by setlayout and read by layout, paint and getPreferredSize; fieldheight of
     * 0 means it has not been worked out yet.
     */
    private int labelx, labely, labelwidth, labelheight;
    private int dimwidth, dimheight;
    private int fieldx, fieldy, fieldwidth, fieldheight;
    private int backx, backy, backwidth, backheight;

    static {
        // Runs once at class load and replaces each user-facing default with the frases.xyz result
        // for it, passing a context note. The e-prefixed texts are left as they are, which keeps
        // them fixed as the command strings muiAction compares popup items against.
        MoiFrases frases = new MoiFrases("MuiLxstInput");
        mesgUp = frases.xyz(mesgUp, "list control's button");
        mesgDn = frases.xyz(mesgDn, "list control's button");
        mesgIgnoreCase = frases.xyz(mesgIgnoreCase, "list control's option");
        mesgAlphaNumOnly = frases.xyz(mesgAlphaNumOnly, "list control's option");
        mesgMultiOr = frases.xyz(mesgMultiOr, "list control's option");
        mesgMultiAnd = frases.xyz(mesgMultiAnd, "list control's option");
        mesgSearchFor = frases.xyz(mesgSearchFor, "list control's label");
        mesgNotFound = frases.xyz(mesgNotFound, "list control's label");
        xMesgBrowse = frases.xyz(xMesgBrowse, "list control's button");
        xMesgNext = frases.xyz(xMesgNext, "list control's button");
        xMesgPrev = frases.xyz(xMesgPrev, "list control's button");
        tipSearch = frases.tip(tipSearch);
    }

    /**
     * Builds the widget first, then the optional backdrop and label, because setColor and the
     * label code both read cl and backdrop. Label example: label "Colour" with text null gives
     * scriptLabel "Colour", and with longLabel null the long label becomes the (possibly
     * translated) "Colour" as well.
     */
    MuiLxstInput(MuiInputee notifee, MoiFrase frase, int align, String label, String longLabel, String text,
                 int columns, boolean active, int options, String codeMe) {
        super(notifee);
        this.columns = (short) columns;
        this.notifee = notifee;
        this.active = active;
        // Both appearance codes start from the low three option bits, so options 0x40000003 gives
        // 3 for each.
        this.appear0 = options & 7;
        this.appear1 = options & 7;
        this.codeMe = codeMe;
        this.options = options;
        // The script label prefers the explicit text, then the raw untranslated label, and falls
        // back to "" so it is never null.
        scriptLabel = text != null ? text : label != null ? label : "";
        this.label = frase != null ? frase.xyz(label, "list") : label;
        this.longLabel = longLabel == null ? this.label : frase != null ? frase.xyz(longLabel, "list") : longLabel;
        // Option 0x4000 overrides any given long label with one derived from the script label.
        if ((options & 0x4000) != 0)
            this.longLabel = frase != null ? frase.xyz(StringX.sub0string(scriptLabel), "list") : StringX.sub0string(scriptLabel);
        // Newlines become spaces so both labels stay on one line when recorded or shown.
        if (scriptLabel != null && scriptLabel.indexOf('\n') >= 0)
            scriptLabel = scriptLabel.replace('\n', ' ');
        if (this.longLabel != null && this.longLabel.indexOf('\n') >= 0)
            this.longLabel = this.longLabel.replace('\n', ' ');

        labelFont = MuiStyle.labelFont();
        if ((options & NOSELECT) != 0)
            cl = tt = new TextField("", columns);
        else
            cl = cc = new Choice();
        if ((options & NOSELECT) != 0) {
            if (!MuiStyle.accessibleDefaultFonts)
                tt.setFont(MuiStyle.inputFont());
            // The text-field form is always disabled, whatever active says; setActive keeps it
            // inactive too.
            tt.setEnabled(false);
            add(tt);
        } else {
            if (!MuiStyle.accessibleDefaultFonts)
                cc.setFont(MuiStyle.inputFont());
            cc.setEnabled(active);
            cc.addItemListener(this);
            add(cc);
        }
        // On old Linux runtimes, or when peer widgets are preferred, cl is placed inside a
        // Backdrop panel; AWT moves a component that is added to a second container, so cl's
        // bounds then become relative to the backdrop, which is why setlayout zeroes fieldx and
        // fieldy in that case.
        if ((isLinux && JavaX.javaVersion() <= JavaX.javaVersion(1, 3, 1)) || MuiStyle.accessiblePreferPeerWidgets) {
            backdrop = new Backdrop();
            backdrop.add(cl);
            add(backdrop);
        }
        setColor();

        // A separate label widget is made only under these conditions; otherwise lab stays null
        // and paint draws the label. With a non-zero align the MuiLabelN gets the input font, so
        // it can line up with the field text.
        if (this.label != null &&
                ((isLinux && JavaX.javaVersion() <= JavaX.javaVersion(1, 3, 1)) ||
                        align != 0 || MuiStyle.accessiblePreferPeerWidgets)) {
            if (align == 0) {
                lab = new MuiLabel(this.label, labelFont);
                add((MuiLabel) lab);
            } else {
                lab = new MuiLabelN(this.label, labelFont, align, !MuiStyle.accessibleDefaultFonts ? MuiStyle.inputFont() : (new TextField()).getFont());
                add((MuiLabelN) lab);
            }
        }
        // Calls setActiveMode directly because setActive would return early, since active and both
        // appearance codes already hold these values.
        setActiveMode(this.active, appear0, appear1);
        // The browse button is created and wired here but not added to this container; callers
        // reach it through getBrowseButton.
        if ((options & BROWSEBTN) != 0) {
            btn_browse = new ButtonX(xMesgBrowse);
            MuiStyle.setStyle(btn_browse);
            if (!MuiStyle.accessibleDefaultFonts)
                btn_browse.setFont(MuiStyle.smallBtnFont());
            btn_browse.setEnabled(active);
            btn_browse.addActionListener(this);
        }

        if ((options & NEXTPREVBTN) != 0) {
            btn_next = new ButtonX(xMesgNext);
            btn_prev = new ButtonX(xMesgPrev);
            MuiStyle.setStyle(btn_next);
            MuiStyle.setStyle(btn_prev);
            if (!MuiStyle.accessibleDefaultFonts) {
                btn_next.setFont(MuiStyle.tinyBtnFont());
                btn_prev.setFont(MuiStyle.tinyBtnFont());
            }
            btn_next.setEnabled(active);
            btn_prev.setEnabled(active);
            btn_next.addActionListener(this);
            btn_prev.addActionListener(this);
        }

        // Listening on this panel, the widget and the label lets tips and the popup menu work over
        // every visible part.
        addMouseListener(this);
        cl.addMouseListener(this);
        cl.addFocusListener(this);
        if (lab != null && lab instanceof MuiLabel)
            ((MuiLabel) lab).addMouseListener(this);
        if (lab != null && lab instanceof MuiLabelN)
            ((MuiLabelN) lab).addMouseListener(this);
    }

    /**
     * Cancels any pending tip before the object goes away.
     */
    protected void finalize() throws Throwable {
        tipCancel();
        super.finalize();
    }

    /**
     * Replaces only bits 0x38 (label placement and button room) and keeps all the others; for
     * example options 0x40000010 with setOptions(0x20) becomes 0x40000020. The cached geometry is
     * not recomputed here; setLabels runs setlayout again.
     */
    public void setOptions(int options) {
        synchronized (this) {
            this.options = this.options & ~0x38 |
                    options & 0x38;
        }
    }

    public int getOptions() {
        return options;
    }

    /**
     * Returns the running count kept by the add and remove methods, whereas getItemCount walks the
     * chain.
     */
    public int getLength() {
        return nlist;
    }

    /**
     * Never returns null: an unset label reads as an empty string.
     */
    public String getLabel() {
        if (label == null)
            return "";
        return label;
    }

    public void setLabels(MoiFrase frase, String label, String text) {
        setLabels(frase, label, null, text);
    }

    /**
     * Applies the same label rules as the constructor, then recomputes and applies the layout;
     * when there is no label widget the label is drawn by paint, so a repaint is needed to show
     * the new text.
     */
    public void setLabels(MoiFrase frase, String label, String longLabel, String text) {
        scriptLabel = text != null ? text : label != null ? label : "";
        this.label = frase != null ? frase.xyz(label, "list") : label;
        this.longLabel = longLabel == null ? this.label : frase != null ? frase.xyz(longLabel, "list") : longLabel;
        if ((options & 0x4000) != 0)
            this.longLabel = frase != null ? frase.xyz(StringX.sub0string(scriptLabel), "list") : StringX.sub0string(scriptLabel);
        if (scriptLabel != null && scriptLabel.indexOf('\n') >= 0)
            scriptLabel = scriptLabel.replace('\n', ' ');
        if (this.longLabel != null && this.longLabel.indexOf('\n') >= 0)
            this.longLabel = this.longLabel.replace('\n', ' ');
        if (lab != null) {
            if (lab instanceof MuiLabel) ((MuiLabel) lab).setText(this.label);
            if (lab instanceof MuiLabelN) ((MuiLabelN) lab).setText(this.label);
        }
        setlayout();
        layout();
        if (lab == null)
            repaint();
    }

    /**
     * Works out every cached rectangle under the AWT tree lock. The field size comes from columns
     * and the widget font, with button room added except in the text-field form unless 0x8000 is
     * set; any height the style asks for beyond the widget's own preferred height becomes
     * heightpad, split half above and half below. If the widget has no height yet the method stops
     * with fieldheight left at 0, so the next layout or getPreferredSize tries again.
     */
    private void setlayout() {
        synchronized (getTreeLock()) {
            // A placement of 0 is turned into 0x30, so unconfigured inputs put the label to the
            // left.
            if ((options & 0x30) == 0)
                options = options & ~0x30 |
                        0x30;
            Dimension size = cl.getPreferredSize();
            FontMetrics fm = getFontMetrics(cl.getFont());
            fieldheight = MuiStyle.getFieldHeight(columns, fm);
            fieldwidth = MuiStyle.getFieldWidth(columns, fm) +
                    MuiStyle.getButtonsWidth() + MuiStyle.getButtonsLeftPad();
            if ((options & NOSELECT) != 0) {
                fieldwidth = MuiStyle.getFieldWidth(columns, fm);
                if ((options & 0x8000) != 0)
                    fieldwidth += MuiStyle.getButtonsWidth() + MuiStyle.getButtonsLeftPad();
            }
            // Example: a style field height of 24 and a widget preferred height of 20 give
            // heightpad 4 and fieldheight 20.
            int heightpad = Math.max(0, fieldheight - size.height);
            fieldheight = size.height;
            fieldwidth = Math.max(fieldwidth, size.width);
            if (size.height == 0)
                return;
            int buttonswidth = 0;
            int buttonspad = 0;
            if ((options & 8) != 0) {
                buttonswidth = MuiStyle.getButtonsWidth();
                buttonspad = MuiStyle.getButtonsLeftPad();
            }
            fm = getFontMetrics(labelFont);
            labelwidth = label != null ? fm.stringWidth(label) : 0;
            labelheight = fm.getHeight();
            // The leading and a one-space gap only pad a label that paint draws; a label widget
            // brings its own size, so both are zeroed below.
            int exheight = fm.getLeading();
            int exwidth = label != null ? fm.charWidth(' ') : 0;
            if (lab != null) {
                if (lab instanceof MuiLabel) {
                    size = ((MuiLabel) lab).getPreferredSize();
                    labelwidth = size.width;
                    labelheight = size.height;
                }
                if (lab instanceof MuiLabelN) {
                    size = ((MuiLabelN) lab).getPreferredSize();
                    labelwidth = size.width;
                    labelheight = size.height;
                }
                exheight = 0;
                exwidth = 0;
            }
            // Label above the field: the width is the wider of the label and the field with
            // buttons, and the field is pushed right when the label is wider. Example: label 150
            // and field 100 with no buttons give dimwidth 150 and fieldx min(50, 50) = 50.
            if ((options & 0x30) == 32 && label != null) {
                dimwidth = Math.max(labelwidth, fieldwidth + buttonswidth + buttonspad);
                dimheight = fieldheight + heightpad + labelheight + exheight;
                fieldx = Math.min(dimwidth - fieldwidth - buttonswidth - buttonspad,
                        Math.max(0, labelwidth - fieldwidth));
                fieldy = dimheight - fieldheight - heightpad / 2;
                labelx = 0;
                // For a drawn label labely is a text baseline, because drawString places text by
                // baseline; for a label widget it is recomputed below as the top edge.
                labely = fm.getAscent() + exheight + heightpad / 2;
                if (lab != null) {
                    labely = Math.max(0, fieldy - labelheight + exheight - 2);
                    if (lab instanceof MuiLabel)
                        ((MuiLabel) lab).setAlignment(Label.CENTER);
                    if (lab instanceof MuiLabelN) {
                        fieldx = 0;
                        ((MuiLabelN) lab).setAlignment(Label.CENTER);
                    }
                }
            } else {
                // Label beside the field: with label 40, field 100, space 4 and no buttons,
                // label-left gives labelx 4, fieldx 48 and dimwidth 148.
                dimwidth = fieldwidth + labelwidth + buttonswidth + buttonspad + 2 * exwidth;
                dimheight = fieldheight + heightpad;
                fieldy = heightpad / 2;
                labely = fieldy + fieldheight - 1 - fm.getMaxDescent() - Math.max(0, (fieldheight - labelheight) / 2);
                if ((options & 0x30) == 16) {
                    fieldx = 0;
                    labelx = fieldwidth + buttonspad + buttonswidth + exwidth;
                } else {
                    labelx = exwidth;
                    fieldx = labelx + labelwidth + exwidth;
                }
                if (lab != null) {
                    labely = fieldy + fieldheight - labelheight - Math.max(0, (fieldheight - labelheight) / 2);
                    if (lab instanceof MuiLabel)
                        ((MuiLabel) lab).setAlignment(Label.CENTER);
                    if (lab instanceof MuiLabelN)
                        ((MuiLabelN) lab).setAlignment(Label.CENTER);
                }
            }

            // With a backdrop the field rectangle moves to the backdrop, and the widget sits at
            // 0,0 inside it; on Linux the backdrop is 4 pixels shorter than the field.
            if (backdrop != null) {
                backx = fieldx;
                backy = fieldy;
                backwidth = fieldwidth;
                if (isLinux)
                    backheight = fieldheight - 4;
                else
                    backheight = fieldheight;
                fieldx = 0;
                fieldy = 0;
            }
            return;
        }
    }

    public void doLayout() {
        layout();
    }

    /**
     * Sizes this component to the cached dimensions and places the widget, label and backdrop,
     * computing the geometry first if it was never done.
     */
    public void layout() {
        if (fieldheight == 0)
            setlayout();
        setSize(dimwidth, dimheight);

        cl.setBounds(fieldx, fieldy, fieldwidth, fieldheight);
        if (lab != null) {
            if (lab instanceof MuiLabel)
                ((MuiLabel) lab).setBounds(labelx, labely, labelwidth, labelheight);
            if (lab instanceof MuiLabelN)
                ((MuiLabelN) lab).setBounds(labelx, labely, labelwidth, labelheight);
        }
        if (backdrop != null)
            backdrop.setBounds(backx, backy, backwidth, backheight);
    }

    /**
     * Returns the cached size; while the widget has no height yet this can be 0 by 0 or an earlier
     * result.
     */
    public Dimension getPreferredSize() {
        if (fieldheight == 0)
            setlayout();
        return new Dimension(dimwidth, dimheight);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Matches on the untranslated script label, not on the shown text.
     */
    synchronized boolean hasItem(String scriptLabel) {
        for (MuiLxstInfo info = ilist; info != null; info = info.fwd) {
            if (info.itemScriptLabel.equals(scriptLabel))
                return true;
        }
        return false;
    }

    /**
     * Removes the first node whose script label matches; its chain position i is also its widget
     * row, so the same index is removed from the Choice or List. Throws IllegalArgumentException
     * when no node matches.
     */
    synchronized void removeItem(String oscriptLabel)
            throws IllegalArgumentException {
        int i = 0;
        MuiLxstInfo last = null;
        for (MuiLxstInfo info = ilist; info != null; last = info, info = info.fwd, ++i) {
            if (info.itemScriptLabel.equals(oscriptLabel)) {
                if (info == ilist)
                    ilist = info.fwd;
                else
                    last.fwd = info.fwd;
                if (cc != null)
                    cc.remove(i);
                if (ll != null)
                    ll.remove(i);
                // In the text-field form, removing the shown item shows the one before it: with ti
                // 2 and item 2 removed, item 1's label appears and ti becomes 1. Removing an
                // earlier item moves ti down by one so it still points at the same node.
                if (tt != null) {
                    if (ti == i) {
                        tt.setText(last != null ? last.itemLabel : "");
                        ti = Math.max(0, ti - 1);
                    }
                    if (ti > i)
                        ti = Math.max(0, ti - 1);
                }
                nlist--;
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Counts by walking the chain, so it stays right even if nlist were not kept in step.
     */
    public synchronized int getItemCount() {
        int r = 0;
        for (MuiLxstInfo info = ilist; info != null; info = info.fwd) {
            r++;
        }
        return r;
    }

    /**
     * Copies the nodes and their shown labels into arrays; mapto is prepared by IntX.index and
     * reordered by StringX.sort alongside lxst, so mapto[i] is the original position of the i-th
     * sorted label. removeAll then empties the chain and the widgets, and the same node objects
     * are appended back in sorted order, keeping their values and script labels. Each append walks
     * to the tail, so sorting n items costs about n squared steps.
     */
    public synchronized void sortItems() {
        int n = getItemCount();
        MuiLxstInfo list[] = new MuiLxstInfo[n];
        String lxst[] = new String[n];
        int mapto[] = new int[n];

        MuiLxstInfo info = ilist;
        for (int i = 0; info != null; info = info.fwd, ++i) {
            list[i] = info;
            lxst[i] = info.itemLabel;
        }
        IntX.index(mapto);
        StringX.sort(lxst, mapto);
        removeAll();
        for (int i = 0; i < n; ++i) {
            int j = mapto[i];
            if (cc != null)
                cc.addItem(list[j].itemLabel);
            if (ll != null)
                ll.add(list[j].itemLabel);
            if (tt != null && nlist == 0)
                tt.setText(list[j].itemLabel);
            nlist++;
            list[j].fwd = null;
            if (ilist == null)
                ilist = list[j];
            else {
                for (MuiLxstInfo last = ilist; ; last = last.fwd) {
                    if (last.fwd == null) {
                        last.fwd = list[j];
                        break;
                    }
                }
            }
        }
        // Called after the rebuild so the subclass variable matches the new order.
        updateVar();
    }

    /**
     * Checks the Choice first, then the text field, then the List, and returns null when none
     * exists.
     */
    public String getSelectedItem() {
        if (cc != null)
            return cc.getSelectedItem();
        if (tt != null)
            return tt.getText();
        if (ll != null)
            return ll.getSelectedItem();
        return null;
    }

    /**
     * Returns a fresh copy of the chain holding labels and values but not script labels, with
     * every flag cleared, so BrowseDialog can filter and relink without touching the real items.
     */
    protected synchronized MuiLxstInfo getItemList() {
        MuiLxstInfo list = null;
        MuiLxstInfo last = null;
        for (MuiLxstInfo info = ilist; info != null; info = info.fwd) {
            MuiLxstInfo li = new MuiLxstInfo();
            li.itemLabel = info.itemLabel;
            li.objval = info.objval;
            li.intval = info.intval;
            if (list == null)
                last = list = li;
            else {
                last.fwd = li;
                last = li;
            }
            li.flag = 0;
        }
        return list;
    }

    MuiLxstInfo _add1(MoiFrase frase, String label) {
        return _add1(frase, label, null);
    }

    /**
     * The script label defaults to the raw label before any translation, so scripts and hasItem
     * keep working across languages. Under the object lock the shown label goes into the widget
     * and the node is appended at the tail, keeping row and chain order the same; the text-field
     * form shows only the first item added.
     */
    MuiLxstInfo _add1(MoiFrase frase, String label, String oscriptLabel) {
        MuiLxstInfo info = new MuiLxstInfo();
        info.itemScriptLabel = oscriptLabel != null ? oscriptLabel : label;
        if (frase != null)
            label = frase.xyz(label, "list item");
        info.itemLabel = label;
        synchronized (this) {
            if (cc != null)
                cc.addItem(label);
            if (ll != null)
                ll.add(label);
            if (tt != null && nlist == 0)
                tt.setText(label);
            nlist++;
            info.fwd = null;
            if (ilist == null)
                ilist = info;
            else {
                for (MuiLxstInfo last = ilist; ; last = last.fwd) {
                    if (last.fwd == null) {
                        last.fwd = info;
                        break;
                    }
                }
            }
        }
        return info;
    }

    /**
     * Builds a node the same way as _add1 but appends it to ulist only: no widget row is added and
     * nlist is not changed.
     */
    MuiLxstInfo _addU(MoiFrase frase, String label, String oscriptLabel) {
        MuiLxstInfo info = new MuiLxstInfo();
        info.itemScriptLabel = oscriptLabel != null ? oscriptLabel : label;
        if (frase != null)
            label = frase.xyz(label, "list item");
        info.itemLabel = label;
        synchronized (this) {
            info.fwd = null;
            if (ulist == null)
                ulist = info;
            else {
                for (MuiLxstInfo last = ulist; ; last = last.fwd) {
                    if (last.fwd == null) {
                        last.fwd = info;
                        break;
                    }
                }
            }
        }
        return info;
    }

    /**
     * Clears the shown items and their widget rows; ulist is left as it is.
     */
    public synchronized void removeAll() {
        nlist = 0;
        ilist = null;
        if (cc != null)
            cc.removeAll();
        if (ll != null)
            ll.removeAll();
        if (tt != null)
            tt.setText("");
    }

    /**
     * Returns null while the display is frozen, so any caller of getGraphics must check for null.
     */
    public Graphics getGraphics() {
        if (MuiAWT.isDisplayFrozen())
            return null;
        return super.getGraphics();
    }

    /**
     * Draws the label only when there is no label widget. The colour uses appear0 when inactive
     * and appear1 when active; while the widget has focus a dotted line, every other pixel, is
     * drawn one pixel below the baseline.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (lab == null && label != null) {
            g.setColor(MuiStyle.labelColor(active, !active ? appear0 : appear1));
            if (!MuiStyle.accessibleDefaultFonts)
                g.setFont(labelFont);
            g.drawString(label, labelx, labely);
            if (cl.hasFocus()) {
                for (int i = labelx; i < labelx + labelwidth; i += 2)
                    g.drawLine(i, labely + 1, i, labely + 1);
            }
        }
    }

    /**
     * When focused only the foreground changes, so the background set while unfocused stays in
     * place; the backdrop takes the text background colour as its foreground, which its paint
     * fills with.
     */
    private void setColor() {
        if (MuiAWT.isDisplayFrozen())
            return;
        if (MuiStyle.accessibleDefaultColors) return;
        if (cl.hasFocus())
            cl.setForeground(MuiStyle.foreColor);
        else {
            cl.setForeground(MuiStyle.textForegroundColor(active, !active ? appear0 : appear1, false));
            cl.setBackground(MuiStyle.textBackgroundColor(active, !active ? appear0 : appear1, false));
            if (backdrop != null)
                backdrop.setForeground(MuiStyle.textBackgroundColor(active, !active ? appear0 : appear1, false));
        }
    }

    public void setActive(boolean action, int display) {
        setActive(action, display, display);
    }

    /**
     * Returns without repainting when nothing would change; the text-field form is forced inactive
     * first, so asking to activate it only updates the appearance codes.
     */
    public void setActive(boolean action, int display0, int display1) {
        if (tt != null) // the text field form is never active
            action = false;
        if (active == action && appear0 == display0 && appear1 == display1)
            return;
        setActiveMode(action, display0, display1);
    }

    /**
     * Stores the state under the lock and updates the widget and label unless the display is
     * frozen. An inactive input with appearance code 3 or 4 keeps its widget enabled. Button
     * states are updated outside the lock and even while frozen.
     */
    private void setActiveMode(boolean action, int display0, int display1) {
        if (tt != null) // the text field form is never active
            action = false;
        synchronized (this) {
            active = action;
            appear0 = display0;
            appear1 = display1;
            if (!MuiAWT.isDisplayFrozen()) {
                if (!action && (display0 == 3 ||
                        display0 == 4))
                    cl.setEnabled(true);
                else
                    cl.setEnabled(action);
                setColor();
                if (lab != null) {
                    if (lab instanceof MuiLabel)
                        ((MuiLabel) lab).setActive(action, display0, display1);
                    if (lab instanceof MuiLabelN)
                        ((MuiLabelN) lab).setActive(action, display0, display1);
                } else repaint();
            }
        }
        if (btn_browse != null) {
            btn_browse.setEnabled(action);
            if (!MuiStyle.accessibleDefaultColors)
                btn_browse.setForeground(MuiStyle.labelColor(active, !active ? appear0 : appear1));
        }
        if (btn_next != null) {
            btn_next.setEnabled(action);
            btn_prev.setEnabled(action);
            if (!MuiStyle.accessibleDefaultColors) {
                btn_next.setForeground(MuiStyle.labelColor(active, !active ? appear0 : appear1));
                btn_prev.setForeground(MuiStyle.labelColor(active, !active ? appear0 : appear1));
            }
        }
    }

    /**
     * Finds the selected node by walking the chain to the widget's selected index, or to ti for
     * the text-field form. A selected index of -1 counts down past zero and walks off the end, so
     * nothing is posted. Code 116 posts with the long label and priorObj; any other code posts
     * with codeMe.
     */
    protected void scriptSnap(MuiScriptRecorder recorder, int how, RefObj priorObj) {
        MuiLxstInfo info = null;
        synchronized (this) {
            int i =
                    cc != null ? cc.getSelectedIndex() :
                            ll != null ? ll.getSelectedIndex() :
                                    ti;
            for (info = ilist; info != null && (i--) != 0; ) {
                info = info.fwd;
            }
        }
        if (info != null) {
            if (how == 116)
                recorder.post(this, longLabel, StringX.sub0string(scriptLabel), priorObj, info.itemScriptLabel);
            else
                recorder.post(this, codeMe, StringX.sub0string(scriptLabel), info.itemScriptLabel);
        }
    }

    /**
     * Default of null disables the tip item in the popup; subclasses return text to enable it and
     * to fill the tip area of BrowseDialog.
     */
    protected String tiptext() {
        return null;
    }

    /**
     * On Linux the popup opens on click; elsewhere mouseReleased opens it, so each platform reacts
     * to exactly one of the two events.
     */
    public void mouseClicked(MouseEvent event) {
        tipCancel();
        if (isLinux && isMyPopupTrigger(event)) {
            mousePopupTriggered(event);
            event.consume();
            return;
        }
    }

    public void mousePressed(MouseEvent event) {
        tipCancel();
    }

    public void mouseEntered(MouseEvent event) {
        tipInit(event);
    }

    public void mouseExited(MouseEvent event) {
        tipCancel();
    }

    public void mouseReleased(MouseEvent event) {
        tipCancel();
        if (!isLinux && isMyPopupTrigger(event)) {
            mousePopupTriggered(event);
            event.consume();
            return;
        }
    }

    /**
     * Motion events arrive only after hookTips(true) has registered the listener.
     */
    public void mouseMoved(MouseEvent event) {
        tipReset(event);
    }

    public void mouseDragged(MouseEvent event) {
        tipReset(event);
    }

    /**
     * Builds a fresh popup each time. The browse item appears only for the Choice form and is
     * enabled only with more than one item while active; the user item appears only when
     * setUserPopup gave an e-text. Choosing an item comes back through muiAction.
     */
    private void mousePopupTriggered(MouseEvent event) {
        MuiPopupMenu popup = new MuiPopupMenu(this);
        MuiMenuItem mi;
        popup.add(mi = new MuiMenuItem(null, xMesgTip, eMesgTip));
        mi.setEnabled(tiptext() != null);
        if ((options & NOSELECT) == 0) {
            popup.add(mi = new MuiMenuItem(null, xMesgBrowse, eMesgBrowse));
            mi.setEnabled(nlist > 1 && active);
        }
        if (eUserPopup != null) {
            popup.addSeparator();
            popup.add(mi = new MuiMenuItem(null, xUserPopup, eUserPopup));
        }
        popup.addSeparator();
        popup.add(new MuiMenuItem(xMesgCancel));
        add(popup);
        popup.show(cl, 0, 0);
    }

    /**
     * The x-text is the shown caption and the e-text is the command muiAction matches; the user
     * item is shown only when the e-text is non-null.
     */
    public void setUserPopup(String xUserPopup, String eUserPopup) {
        this.xUserPopup = xUserPopup;
        this.eUserPopup = eUserPopup;
    }

    /**
     * Hooks the motion listeners only when either tip text exists, so inputs without tips get no
     * motion events.
     */
    public void setTip(MoiFrase frase, String xBoxTip, String xTip) {
        super.setTip(frase, xBoxTip, xTip);
        hookTips(tip0 != null || tip1 != null);
    }

    protected void hookTips(boolean action) {
        if (action) {
            addMouseMotionListener(this);
            cl.addMouseMotionListener(this);
            if (lab != null && lab instanceof MuiLabel)
                ((MuiLabel) lab).addMouseMotionListener(this);
            if (lab != null && lab instanceof MuiLabelN)
                ((MuiLabelN) lab).addMouseMotionListener(this);
        } else {
            removeMouseMotionListener(this);
            cl.removeMouseMotionListener(this);
            if (lab != null && lab instanceof MuiLabel)
                ((MuiLabel) lab).removeMouseMotionListener(this);
            if (lab != null && lab instanceof MuiLabelN)
                ((MuiLabelN) lab).removeMouseMotionListener(this);
        }
    }

    /**
     * Focus shows as an underlined label: the label widget is told directly, or a repaint lets
     * paint draw the dotted line.
     */
    public void focusGained(FocusEvent event) {
        setColor();
        if (lab != null) {
            if (lab instanceof MuiLabel)
                ((MuiLabel) lab).setUnderline(true);
            if (lab instanceof MuiLabelN)
                ((MuiLabelN) lab).setUnderline(true);
        } else
            repaint();
    }

    public void focusLost(FocusEvent event) {
        setColor();
        if (lab != null) {
            if (lab instanceof MuiLabel)
                ((MuiLabel) lab).setUnderline(false);
            if (lab instanceof MuiLabelN)
                ((MuiLabelN) lab).setUnderline(false);
        } else
            repaint();
    }

    /**
     * Source checks use equals on the event source, which is never null, so buttons that were
     * never created just fail to match.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(btn_browse)) {
            browseClicked();
        }
        if (event.getSource().equals(btn_next) ||
                event.getSource().equals(btn_prev)) {
            nextprevClicked(event.getSource().equals(btn_next));
        }
    }

    /**
     * Empty hooks; subclasses override them to act on the buttons and popup items.
     */
    protected void browseClicked() {
    }

    protected void userPopupClicked(String eMesg) {
    }

    protected void nextprevClicked(boolean nextBtn) {
    }

    public Button getBrowseButton() {
        return btn_browse;
    }

    public Button getNextButton() {
        return btn_next;
    }

    public Button getPrevButton() {
        return btn_prev;
    }

    /**
     * Dispatches popup choices by the item's script label against the e-texts. The tip item opens
     * a TipDialog with the label, the script label and tiptext(); a null eUserPopup never matches
     * since equals(null) is false.
     */
    public void muiAction(Object sender, Object argObj, Object extra) {
        if (sender instanceof MuiMenuItem) {
            String s = ((MuiMenuItem) sender).getScriptLabel0();
            if (s.equals(eMesgBrowse)) {
                browseClicked();
                return;
            }
            if (s.equals(eMesgNext)) {
                nextprevClicked(true);
                return;
            }
            if (s.equals(eMesgPrev)) {
                nextprevClicked(false);
                return;
            }
            if (s.equals(eMesgTip)) {
                new MuiComponent.TipDialog(MuiDialog.parentMuiFrameOf(this), this,
                        new Frase(label != null ? label : ""),
                        scriptLabel != null ? StringX.sub0string(scriptLabel) : "", tiptext());
                return;
            }
            if (s.equals(eUserPopup)) {
                userPopupClicked(s);
                return;
            }
        }
    }

    static Font getDefaultFont() {
        return MuiStyle.inputFont();
    }

    /**
     * Panel with no layout manager, so cl keeps the 0,0 position layout gives it. paint fills the
     * whole panel with the foreground colour set by setColor, then a strip of button width at the
     * right edge with the background colour.
     */
    class Backdrop extends Panel {
        public Backdrop() {
            super(null);
        }

        public Graphics getGraphics() {
            if (MuiAWT.isDisplayFrozen())
                return null;
            return super.getGraphics();
        }

        public void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            g.setColor(getForeground());
            g.fillRect(0, 0, w, h);
            g.setColor(getBackground());
            g.fillRect(w - MuiStyle.getButtonsWidth(), 0, MuiStyle.getButtonsWidth(), h);
        }
    }

    /**
     * Dialog for searching a long list: it loads a private copy of the parent's items into a List,
     * narrows it as the user types a search text, and on OK pushes the chosen item's value into
     * the parent.
     */
    class BrowseDialog
            extends MuiDialog
            implements MuiInputee, ItemListener, ActionListener,
            ComponentListener {
        private MuiLxstInput parent;
        /**
         * The constructor creates only ll; the cc branches below run only if cc is set.
         */
        private Component cl; // either cc or ll
        private Choice cc;
        private List ll;
        private MuiStdBtn btn_std;
        private boolean active;
        private final int style = 1;
        private MuiTextField txt_search;
        private ButtonX btn_up, btn_dn;
        private CheckboxX chk_alphanum, chk_nocase, chk_multior, chk_multiand;
        /**
         * Shadows the outer ilist and heads the copy from getItemList, so relinking or flag
         * changes here never reach the parent's items.
         */
        private MuiLxstInfo ilist = null; // new list of candidates
        private MuiLxstInfo iselect = null; // selected candidate.
        private Label lab_searchfor, lab_notfound;
        private MuiFlip flp_searchlabel;
        private MuiTextArea txt_tip = null;
        private String tip = null;

        /**
         * The List shows between 1 and 7 rows: 12 items give 7 rows and an empty list gives 1. The
         * counter i is then reused for the longest label length so the search field is at least
         * that many columns wide. Ignore-case and AND start checked. pack runs before layoutTip so
         * the tip area already has a width to wrap to.
         */
        public BrowseDialog(MuiFrame parent, MuiLxstInput lxst,
                            Frase title, String pref,
                            Frase foot, boolean active, int browsedefault) {
            super(parent, title, pref, true, 100);
            this.parent = lxst;
            this.active = active;
            if (!MuiStyle.accessibleDefaultFonts)
                setFont(MuiStyle.largeLabelFont());
            ilist = lxst.getItemList(); // build a private list
            int i = 0;
            for (MuiLxstInfo info = ilist; info != null; info = info.fwd)
                ++i;
            cl = ll = new List(Math.max(1, Math.min(7, i)), false);
            if (!MuiStyle.accessibleDefaultFonts)
                ll.setFont(MuiStyle.largeInputFont());
            ll.setEnabled(active);
            ll.addItemListener(this);
            i = 0;
            for (MuiLxstInfo info = ilist; info != null; info = info.fwd) {
                if (cc != null) {
                    cc.addItem(info.itemLabel);
                    if (info.flag != 0) {
                        cc.select(cc.getItemCount() - 1);
                    }
                }
                if (ll != null) {
                    ll.add(info.itemLabel);
                    if (info.flag != 0) {
                        ll.select(ll.getItemCount() - 1);
                    }
                }
                i = Math.max(i, info.itemLabel.length());
                info.flag = 1;
            }
            txt_search = new MuiTextField(this, "",
                    Math.max(MuiStyle.intWidth, i),
                    true, 262144);
            txt_search.setNotifyWhenFocusLostAfterKeyTyped(false);
            txt_search.setTip(null, tipSearch);
            chk_nocase = new CheckboxX(mesgIgnoreCase, true);
            chk_alphanum = new CheckboxX(mesgAlphaNumOnly, false);
            chk_multior = new CheckboxX(mesgMultiOr, false);
            chk_multiand = new CheckboxX(mesgMultiAnd, true);
            MuiStyle.setStyle(chk_nocase);
            MuiStyle.setStyle(chk_alphanum);
            MuiStyle.setStyle(chk_multior);
            MuiStyle.setStyle(chk_multiand);
            chk_nocase.addItemListener(this);
            chk_alphanum.addItemListener(this);
            chk_multior.addItemListener(this);
            chk_multiand.addItemListener(this);
            lab_searchfor = new Label(mesgSearchFor, Label.LEFT);
            lab_notfound = new Label(mesgNotFound, Label.LEFT);
            if (!MuiStyle.accessibleDefaultColors) {
                lab_searchfor.setForeground(MuiStyle.foreColor);
                lab_notfound.setForeground(MuiStyle.warnhighlightColor);
            }
            btn_std = new MuiStdBtn(this, 10, 1792);
            btn_std.setEnabled(MuiStdBtn.OK, active);
            // The tip area exists only when the parent's tiptext is non-null; its component
            // listener wraps the text again after each resize.
            tip = lxst.tiptext();
            if (tip != null) {
                txt_tip = new MuiTextArea(null, "", 1,
                        MuiStyle.intWidth,
                        false, 3);
                txt_tip.addComponentListener(this);
            }
            MuiPanel toppanel = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(toppanel, 0, -1, 4, 1, GridBagConstraints.CENTER,
                    new Label(" "));
            AwtX.gridBagAdd(toppanel, 0, -1, 4, 7, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new MuiBorderPanel(null, null, cl, null, null));
            AwtX.gridBagAdd(toppanel, 0, -1, 4, 1, GridBagConstraints.CENTER,
                    new Label(" "));
            AwtX.gridBagAdd(toppanel, 0, -1, 4, 1, GridBagConstraints.CENTER,
                    lab_searchfor);
            AwtX.gridBagAdd(toppanel, 0, -1, 4, 1, GridBagConstraints.CENTER,
                    txt_search);
            AwtX.gridBagAdd(toppanel, 0, -1, 4, 1, GridBagConstraints.CENTER,
                    new MuiFlowPanel(chk_nocase, chk_alphanum));
            AwtX.gridBagAdd(toppanel, 0, -1, 4, 1, GridBagConstraints.CENTER,
                    new MuiFlowPanel(chk_multior, chk_multiand));
            AwtX.gridBagAdd(toppanel, 0, -1, 4, 1, GridBagConstraints.CENTER,
                    new Label(" "));
            swingSetLayout(new BorderLayout());
            swingAdd("North", toppanel);
            if (txt_tip != null)
                swingAdd("Center", txt_tip);
            swingAdd("South", new MuiBox1(null, "", btn_std, 3407872));
            pack();
            if (txt_tip != null)
                layoutTip();
            setDefaultLocation();
            setLocationAbove(lxst);
            setVisible(true);
        }

        /**
         * Wraps the tip to the area's width less one and a half scroll corner widths, passing
         * eight space widths and the tip to Frase.roff, then joins the resulting lines with
         * newlines.
         */
        private void layoutTip() {
            int width = Math.max(0, txt_tip.getSize().width -
                    WinPeer.scrollCornerDim.width - WinPeer.scrollCornerDim.width / 2);
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            FontMetrics fm = toolkit.getFontMetrics(txt_tip.getFont());
            String s[] = Frase.toStrings(Frase.roff(fm, width, new Frase(tip), 8 * fm.charWidth(' '), ""));
            txt_tip.mysetText(StringX.deparse(s, "\n"));
        }

        /**
         * Pushes intval into a MuiListInput parent or objval into a MuiLostInput parent and passes
         * the new value on to the parent's notifee. The dialog closes even when nothing was
         * selected.
         */
        private void ok() {
            if (iselect != null) {
                if (parent instanceof MuiListInput) {
                    ((MuiListInput) parent).updateVar(iselect.intval);
                    if (parent.notifee != null)
                        parent.notifee.muiAction(parent,
                                ((MuiListInput) parent).varint.clone(), null);
                }
                if (parent instanceof MuiLostInput) {
                    ((MuiLostInput) parent).updateVar(iselect.objval);
                    if (parent.notifee != null)
                        parent.notifee.muiAction(parent, ((MuiLostInput) parent).varobj.get(), null);
                }
            }
            dispose(); // dialog
        }

        /**
         * A list selection is mapped back to a node by its shown label, so with duplicate labels
         * the first match wins. OR and AND turn each other off, but both can be off. Option
         * changes refilter only while search text exists.
         */
        public void itemStateChanged(ItemEvent event) {
            if ((cc != null && cc.equals(event.getSource())) ||
                    (ll != null && ll.equals(event.getSource()))) {
                String select =
                        cc != null ? cc.getSelectedItem() :
                                ll != null ? ll.getSelectedItem() : "";
                for (MuiLxstInfo info = ilist; info != null; info = info.fwd) {
                    if (info.itemLabel.equals(select)) {
                        iselect = info;
                        break;
                    }
                }
                setMuiDisable();
            }
            if (chk_multior.equals(event.getSource()) && chk_multior.getState())
                chk_multiand.setState(false);
            if (chk_multiand.equals(event.getSource()) && chk_multiand.getState())
                chk_multior.setState(false);
            if ((chk_nocase.equals(event.getSource()) ||
                    chk_alphanum.equals(event.getSource()) ||
                    chk_multior.equals(event.getSource()) ||
                    chk_multiand.equals(event.getSource())) &&
                    txt_search.mygetText().length() > 0) {
                buildList(txt_search.mygetText());
                setMuiDisable();
            }
        }

        /**
         * OK is enabled only while the dialog is active and a row is selected.
         */
        private void setMuiDisable() {
            int sel =
                    cc != null ? cc.getSelectedIndex() :
                            ll != null ? ll.getSelectedIndex() :
                                    -1;
            btn_std.setEnabled(MuiStdBtn.OK, active && sel != -1);
        }

        public void actionPerformed(ActionEvent event) {
        }


        /**
         * An empty query matches everything; without a multiword mode, or with a single word, it
         * is a plain substring test. In AND mode each word must appear after the end of the
         * previous match: "ab cd" matches "xxab-cd" (ab at 2, then cd at 5) but not "cd ab". In OR
         * mode i stays 0, so any word anywhere matches. Repeated spaces give no empty words.
         */
        private boolean match(String prefix, String string, boolean or, boolean and) {
            if (prefix.length() == 0)
                return true;
            if ((!and && !or) || prefix.indexOf(' ') < 0)
                return string.indexOf(prefix) >= 0;
            StringTokenizer st = new StringTokenizer(prefix, " ", false);
            int i = 0;
            for (; st.hasMoreTokens(); ) {
                String token = st.nextToken();
                int j = string.indexOf(token, i);
                if (and) {
                    if (j < 0)
                        return false;
                    i = j + token.length();
                }
                if (or && j >= 0)
                    return true;
            }
            if (and)
                return true;
            if (or)
                return false;
            return false;
        }

        /**
         * Normalizes the query and every label the same way (upper case, letters and digits only,
         * as the checkboxes say) before matching, but shows the original labels. The previous
         * selection stays selected if it still matches. When exactly one item matches it is
         * selected automatically: "RED" matching only "Dark red" selects it, and OK becomes
         * enabled.
         */
        private void buildList(String text) {
            boolean nocase = chk_nocase.getState();
            boolean onlyalphanum = chk_alphanum.getState();
            boolean or = chk_multior.getState();
            boolean and = chk_multiand.getState();
            if (nocase) text = text.toUpperCase();
            if (onlyalphanum) text = StringX.removeNonDigitLetters(text);
            text = text.trim();
            MuiLxstInfo sel0 = iselect;
            iselect = null;
            if (cc != null) cc.removeAll();
            if (ll != null) ll.removeAll();
            MuiLxstInfo iselsingleton = null;
            for (MuiLxstInfo info = ilist; info != null; info = info.fwd) {
                String l = info.itemLabel;
                if (nocase) l = l.toUpperCase();
                if (onlyalphanum) l = StringX.removeNonDigitLetters(l);
                if (match(text, l, or, and)) {
                    if (cc != null) {
                        cc.addItem(info.itemLabel);
                        if (sel0 == info) {
                            cc.select(cc.getItemCount() - 1);
                            iselect = info;
                        }
                    }
                    if (ll != null) {
                        ll.add(info.itemLabel);
                        if (sel0 == info) {
                            ll.select(ll.getItemCount() - 1);
                            iselect = info;
                        }
                    }
                    iselsingleton = info;
                }
            }
            if (cc != null && cc.getItemCount() == 1) {
                cc.select(0);
                iselect = iselsingleton;
            }
            if (ll != null && ll.getItemCount() == 1) {
                ll.select(0);
                iselect = iselsingleton;
            }
        }

        private void search(int searchdir) {
            int i = 0;
            int k = 0;
            int pos = -1;
            String sss = null;
            Object obj = null;
            boolean nocase = chk_nocase.getState();
            boolean onlyalphanum = chk_alphanum.getState();
        }

        /**
         * Key events from the search field are ignored; any other notice from it refilters the
         * list. OK and CANCEL from the standard buttons arrive as Integer codes.
         */
        public void muiAction(Object sender, Object varobj, Object extra) {
            if (sender.equals(txt_search) && (varobj instanceof KeyEvent))
                return;
            if (sender.equals(txt_search)) {
                buildList(txt_search.mygetText());
                setMuiDisable();
                return;
            }
            if (sender.equals(btn_std) && varobj instanceof Integer) {
                switch ((Integer) varobj) {
                    case MuiStdBtn.OK:
                        ok();
                        break;
                    case MuiStdBtn.CANCEL:
                        dispose();
                        break;
                }
                return;
            }
        }

        /**
         * Wraps the tip again for the new width; the other component events need no action.
         */
        public void componentResized(ComponentEvent e) {
            if (txt_tip != null) layoutTip();
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentShown(ComponentEvent e) {
        }

        public void componentHidden(ComponentEvent e) {
        }
    }
}
