/*
 * A labeled multi-line input that edits a RefString variable, shown directly or converted through
 * an optional MoiStr, and can instead bind its text to a blackboard cell for receiving, sending,
 * reading or writing. The constructors funnel into one that builds the MuiTextArea and, in some
 * cases, a separate label component. setlayout computes the label and field geometry, which layout
 * and getPreferredSize then apply. Commits from the text area reach muiAction, which in text mode
 * parses the text into the variable, posts it to the script recorder and the blackboard, and
 * forwards a clone to the notifee. The popup menu switches the shared mode field, opens the larger
 * LargeDialog editor or a tip, and offers clipboard actions. LargeDialog returns accepted text
 * through the parent's own muiAction.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Menu;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/*
 * MuiTextAreaInput
 */

class MuiTextAreaInput extends MuiComponent 
    implements MuiInput, MuiInputee, MuiScriptListener, MuiScriptSnap, 
               MuiBlackBoardListener,
               MouseListener, MouseMotionListener,
               FocusListener 
{
    /**
     * Style bit: when set, and accessibleDefaultFonts is off, the text area uses
     * MuiStyle.fixedFont(). It sits far above the other style bits tested in options.
     */
    public static final int FIXEDFONT = 0x200000;

    /**
     * Value being edited; text-mode commits write into it, and sendText, sendBB and the script
     * posts read it.
     */
    private RefString var;
    private MuiTextArea txt;
    /**
     * Stays null unless the constructor creates a separate label component; when null, paint draws
     * the label string itself.
     */
    private Object lab;  // MuiLabel or MuiLabelN
    /**
     * Decides what sendText displays and whether a commit is parsed as a value (t) or as a
     * blackboard cell name (the other four).
     */
    private char mode = 't'; // t: text, r: reading blackboard,
                             // x: writing blackboard, R: bb Read, W: bb Write
    private int options;
    private String scriptLabel;   // basic script label
    private String label;
    private String longLabel;
    /**
     * Units text; in text mode textSuffix shows it in parentheses. It is never null because
     * setUnits maps null to "".
     */
    private String suffix = "";
    private int columns;
    /**
     * Optional converter: valueStr formats var for display, strValue parses typed text back into
     * var, and baseStr supplies a suffix.
     */
    private MoiStr varstr = null;

    private Font labelFont;
    /**
     * Geometry produced by setlayout and consumed by layout, getPreferredSize and paint; labely is
     * a text baseline when paint draws the label and a top edge when a label component exists.
     */
    private int labelx, labely, labelwidth, labelheight;
    private int dimwidth, dimheight;
    private int fieldx, fieldy, fieldwidth, fieldheight;

    /**
     * Type code posted with every script record and required by applyToComponent before it acts.
     */
    private static final String codeMuiTextAreaInput = "MuiTextAreaInput";

    //
    // constructor
    //
    public
    MuiTextAreaInput(MuiInputee actionListener,
                     MoiFrase global,
                     String label,
                     RefString var,
                     int rows,
                     int columns,
                     boolean active,
                     int style)
    {
        // Passes a null scriptLabel, so the script label falls back to the label text.
        this(actionListener, 
             global, 
             label, 
             null, 
             var, 
             rows, 
             columns, 
             active, 
             style);
    }

    public
    MuiTextAreaInput(MuiInputee actionListener,
                     MoiFrase global,
                     String label,
                     String scriptLabel,
                     RefString var,
                     int rows,
                     int columns,
                     boolean active,
                     int style)
    {
        // Passes a null converter, so var's text is shown and stored unchanged.
        this(actionListener, 
             global,
             label,
             scriptLabel,
             var,
             null,
             rows,
             columns,
             active,
             style);
    }

    public
    MuiTextAreaInput(MuiInputee actionListener,
                     MoiFrase frase,
                     String label,
                     String scriptLabel,
                     RefString variable,
                     MoiStr varstr,
                     int rows,
                     int columns,
                     boolean active,
                     int style)
    {
        // Passes a null longLabel, so longLabel ends up equal to the processed label.
        this(actionListener, frase, label, null, scriptLabel, variable, varstr,
             rows, columns, active, style);
    }

    public
    MuiTextAreaInput(MuiInputee actionListener,
                     MoiFrase frase,
                     int     alignment, // for MuiLabelN
                     String  label,
                     String  scriptLabel,
                     RefString variable, 
                     MoiStr    varstr,
                     int     rows, 
                     int     columns, 
                     boolean active, 
                     int     style)
    {
        // Same as the previous constructor but keeps the alignment, which selects MuiLabelN when a
        // label component is created.
        this(actionListener, frase, alignment, label, null, scriptLabel,
             variable, varstr, rows, columns, active, style);
    }

    public
    MuiTextAreaInput(MuiInputee actionListener,
                     MoiFrase frase,
                     String     label,
                     String     longLabel,
                     String     scriptLabel,
                     RefString    variable,
                     MoiStr    varstr,
                     int        rows, 
                     int        columns, 
                     boolean    active, 
                     int        style)
    {
        // Alignment 0 means a MuiLabel, not a MuiLabelN, if a label component is created.
        this(actionListener, frase, 0, label, longLabel, scriptLabel, variable,
             varstr, rows, columns, active, style);
    }

    public
    MuiTextAreaInput(MuiInputee actionListener,
                     MoiFrase global,
                     int     alignment, // for MuiLabelN
                     String     label,
                     String longLabel,
                     String     scriptLabel,
                     RefString var,
                     MoiStr    varstr,     // if not null, use to convert var
                     int        rows, 
                     int        columns, 
                     boolean    active, 
                     int        style)
    {
        // Main constructor; every other constructor ends here.
        super(actionListener);

        // The area gets one more row than requested and starts with var's raw text.
        txt = new MuiTextArea(this, var.get(), rows+1, columns);
        if (!MuiStyle.accessibleDefaultFonts) {
            if ((style & FIXEDFONT) != 0)
                txt.setFont(MuiStyle.fixedFont());
        }
        // This runs before varstr is stored and while suffix is still "", so the suffix set here
        // is empty; setStr and setUnits install real ones later.
        sendTextSuffix();
        this.columns = columns;
        this.var = var;
        this.varstr = varstr;
        notifee = actionListener;
        // appear0 and appear1 hold the low three style bits, the appearance while inactive and
        // while active. An appearance of 5 is treated everywhere below as read-only.
        appear0 = style & 7;
        appear1 = style & 7;
        options = style;
        this.active = active;
        // Script label falls back to the label, then to "", so it is never null after this.
        this.scriptLabel = 
            scriptLabel != null ? scriptLabel : 
            label != null ? label : 
            "";
        // When a MoiFrase is given, the displayed label goes through its xyz with the "text
        // control" tag; otherwise it is used as is.
        this.label = global != null ? global.xyz(label, "text control") : label;
        // longLabel defaults to the already processed label, and is passed through xyz only when
        // given explicitly.
        this.longLabel = longLabel == null ? this.label :
                         global != null ? global.xyz(longLabel, "text control") :
                         longLabel;
        // Bit 0x4000 overrides longLabel with the sub0string of the script label, again through
        // xyz when a MoiFrase exists.
        if ((style & 0x4000) != 0) 
             this.longLabel = global != null ? 
                              global.xyz(StringX.sub0string(this.scriptLabel), "text control") :
                              StringX.sub0string(this.scriptLabel);
        
        // Newlines in the script label and long label become spaces; the displayed label keeps its
        // own newlines.
        if (this.scriptLabel != null &&
            this.scriptLabel.indexOf('\n') >= 0)
            this.scriptLabel = this.scriptLabel.replace('\n',' ');
        if (this.longLabel != null &&
            this.longLabel.indexOf('\n') >= 0)
            this.longLabel = this.longLabel.replace('\n',' ');
        labelFont = MuiStyle.labelFont();

        if (this.label != null) {
            // Since && binds tighter than ||, a label component is made on old Linux Java (1.3.1
            // or earlier), for a nonzero alignment with the label on top (0x30 bits equal 32), or
            // when accessibility prefers peer widgets. Otherwise lab stays null.
            if ((isLinux && JavaX.javaVersion() <= JavaX.javaVersion(1,3,1))||
                alignment != 0 && 
                (style & 0x30) == 32 ||
                MuiStyle.accessiblePreferPeerWidgets) 
            {
                if (alignment == 0) {
                    lab = new MuiLabel(this.label, labelFont);
                    add((MuiLabel)lab);
                } else {
                    lab = new MuiLabelN(this.label, labelFont, alignment, txt.getFont());
                    add((MuiLabelN)lab);
                }
            }
        }

        // The field is added after any label component.
        add(txt);
        // Pushes the initial active flag and appearances down to the area and the label.
        setActiveMode(this.active, appear0, appear1);
        // The mouse listener on this component drives the popup and tips; the focus listener on
        // the area drives the label underline.
        addMouseListener(this);
        txt.addFocusListener(this);
    }

    protected void
    finalize()
        throws Throwable
    {
        // Detaches from the blackboard only when a receive cell is actually bound, not while it
        // holds notACell.
        if (bbRcv != null && bbRcv.get() != MuiSystem.theBlackBoard.notACell())
            MuiSystem.theBlackBoard.removeReceiver(this);
        removeMouseListener(this);
        super.finalize();
    }

    /**
     * Computes the total size and the label and field positions from font metrics, the options
     * bits and the label kind. Results are cached in fields and recomputed by layout only when
     * fieldheight is 0 or bit 0x1000 is set.
     */
    private void
    setlayout() 
    {
        synchronized (getTreeLock())  {

        // A placement of 0 is promoted to 0x30, which falls into the "labeled before" branch
        // below.
        if ((options & 0x30) == 0)
            options = (options & ~0x30) | 0x30;
        Dimension preferred = txt.getPreferredSize();
        FontMetrics fmField = getFontMetrics(txt.getFont());
        // Width comes from the column count. Bit 0x8000 adds one button width plus its left pad to
        // the field itself.
        fieldwidth = MuiStyle.getFieldWidth(columns, fmField);
        if ((options & 0x8000) != 0) 
            fieldwidth += MuiStyle.getButtonsWidth() + MuiStyle.getButtonsLeftPad();
        // fieldheight1 is an extra vertical margin, split half above and half below the field in
        // both branches.
        int fieldheight1 = MuiStyle.getFieldHeight(columns, fmField);
        fieldheight = preferred.height;
        // Returns with fieldheight 0 when the area reports no height, so the next layout or
        // getPreferredSize call computes everything again.
        if (preferred.height == 0) return;
        int buttonwidth = 0;
        int buttongap = 0;
        // Bit 8 reserves button space beside the field without widening the field.
        if ((options & 8) != 0) {
            buttonwidth = MuiStyle.getButtonsWidth();
            buttongap = MuiStyle.getButtonsLeftPad();
        }
        FontMetrics fmLabel = getFontMetrics(labelFont);
        // For a painted label, the width comes from the label font and a one-space pad goes on
        // each side. Both are 0 when there is no label.
        labelwidth = label != null ? fmLabel.stringWidth(label) : 0;
        labelheight = fmLabel.getHeight();
        int labelpadv, labelpad;
        labelpadv = fmLabel.getLeading();
        labelpad = label != null ? fmLabel.charWidth(' ') : 0;
        // A label component reports its own preferred size and needs no padding or leading.
        if (lab != null) {
            if (lab instanceof MuiLabel) {
                Dimension d = ((MuiLabel)lab).getPreferredSize();
                labelwidth = d.width;
                labelheight = d.height;
            }
            if (lab instanceof MuiLabelN) {
                Dimension d = ((MuiLabelN)lab).getPreferredSize();
                labelwidth = d.width;
                labelheight = d.height;
            }
            labelpadv = 0;
            labelpad = 0;
        }
         int A;
        // Label on top. Example: labelwidth 120, fieldwidth 80, no buttons gives dimwidth 120, A
        // 40 and fieldx min(40,40)=40, so the field ends at the right edge. With labelwidth 50,
        // dimwidth is 80 and fieldx is 0.
        if ((options & 0x30) == 32 && label != null) {  // labeled on top
            // field, between buttons and label
            dimwidth = Math.max(labelwidth, 
                                fieldwidth + buttonwidth + buttongap);
            dimheight = fieldheight + fieldheight1 + labelheight + labelpadv;
            A = Math.max(0, labelwidth - fieldwidth);
            fieldx = Math.min(dimwidth - fieldwidth - buttonwidth - buttongap, A);
            // Leaves half of fieldheight1 below the field.
            fieldy = dimheight - fieldheight - fieldheight1/2;
            labelx = 0;
            // Baseline for drawString: the ascent plus leading plus the half margin above.
            labely = fmLabel.getAscent() + labelpadv + fieldheight1/2;
            if (lab != null) {
                // A label component is placed by its top edge just above the field, clamped at 0.
                labely = Math.max(0, fieldy - labelheight + labelpadv - 2);
                if (lab instanceof MuiLabel)
                    ((MuiLabel)(lab)).setAlignment(FlowLayout.CENTER);
                if (lab instanceof MuiLabelN) {
                    ((MuiLabelN)lab).setAlignment(FlowLayout.CENTER);
                    // A MuiLabelN on top pulls the field back to the left edge.
                    fieldx = 0;
                }
            }
        } else {  // labeled either before, after, or missing
            // Side by side. Example: fieldwidth 200, labelwidth 60, labelpad 5, no buttons gives
            // dimwidth 270. Labeled before, labelx is 5 and fieldx is 70.
            dimwidth = fieldwidth + labelwidth + buttonwidth+ buttongap +
                       2*labelpad;
            dimheight = fieldheight + fieldheight1;
            fieldy = fieldheight1 / 2;
            // A centers the label on the field. Example: fieldy 4, fieldheight 40, labelheight 16,
            // max descent 4 gives A 12 and baseline 4+40-1-12-4 = 27.
            A = Math.max(0, (fieldheight - labelheight)/2);
            labely = fieldy + fieldheight - 1 
                     - A
                     - fmLabel.getMaxDescent();
            // Placement 16 puts the field first, then the buttons, then the label.
            if ((options & 0x30) == 16) {
                // field on top, before label and buttons
                fieldx = 0;
                labelx = fieldwidth + buttongap + buttonwidth + labelpad;
            } else { // labeled before
                labelx = labelpad;
                fieldx = labelx + labelwidth + labelpad;
            } 
            if (lab != null) {
                // A label component uses the same centering, but as a top edge rather than a
                // baseline.
                labely = fieldy + fieldheight - labelheight
                         - Math.max(0, (fieldheight - labelheight)/2);
                if (lab instanceof MuiLabel)
                    ((MuiLabel)(lab)).setAlignment(FlowLayout.CENTER);
                if (lab instanceof MuiLabelN)
                    ((MuiLabelN)(lab)).setAlignment(FlowLayout.CENTER);
            }
        }
        }
        // Bit 0x1000 grows to the current bounds and shifts label and field right and down by the
        // excess. Example: width 300 against dimwidth 270 moves both 30 pixels right. This block
        // runs outside the tree lock.
        if ((options & 0x1000) != 0) {
            int w = getWidth();
            if (w > dimwidth) {
                labelx += w - dimwidth;
                fieldx += w - dimwidth;
                dimwidth = w;
            }
            int h = getHeight();
            if (h > dimheight) {
                labely += h - dimheight;
                fieldy += h - dimheight;
                dimheight = h;
            }
        }
    }

    public void 
    doLayout()
    {
        layout();
    } 

    public void
    layout() 
    {
        // Recomputes on every layout under 0x1000 because the result depends on current bounds;
        // otherwise the cached geometry is reused.
        if ((options & 0x1000) != 0 || fieldheight == 0)
            setlayout();
        // Forces this component to the computed size, then places the area and any label
        // component.
        setSize(dimwidth, dimheight);
        txt.setBounds(fieldx, fieldy, fieldwidth, fieldheight);

        if (lab != null) {
            if (lab instanceof MuiLabel)
                ((MuiLabel)(lab)).setBounds(labelx, labely, 
                                            labelwidth, labelheight);
            if (lab instanceof MuiLabelN)
                ((MuiLabelN)(lab)).setBounds(labelx, labely, 
                                            labelwidth, labelheight);
        }
    }

    public Dimension 
    getPreferredSize() 
    {
        // Under 0x1000 the area's own size is reported, and setlayout later stretches to whatever
        // the container assigns.
        if ((options & 0x1000) != 0)
            return txt.getPreferredSize();
        // Computes the geometry once if it has not been computed yet.
        if ((options & 0x1000) != 0 || fieldheight == 0)
            setlayout();
        return new Dimension(dimwidth, dimheight);
    }

    public Dimension
    getMinimumSize()
    {
        // Minimum equals preferred except under 0x1000.
        if ((options & 0x1000) != 0)
            return txt.getMinimumSize();
        return getPreferredSize();
    }

    /**
     * Swaps the converter, then refreshes both the displayed text and the suffix, since both
     * depend on it.
     */
    public void 
    setStr(MoiStr varstr)
    {
        this.varstr = varstr;
        sendText();
        sendTextSuffix();
    }

    public MoiStr
    getStr() { return varstr; }

    /**
     * Parses cellName with bbStr into whichever of the four cell refs is passed; a parse failure
     * stores notACell and returns false. Then a receive cell registers as receiver, a read cell
     * reads once, and a write cell pushes the current value. Returns true only if the name parsed
     * (and any read succeeded).
     */
    protected boolean
    setupBB(RefInt cell, String cellName, boolean sendScriptRecorder)
    {
        boolean r = false;
        String name = "";
        synchronized (bbStr) {
            // Unregisters before rebinding so the old receive cell stops delivering.
            if (cell == bbRcv) MuiSystem.theBlackBoard.removeReceiver(this);
            try {
                bbStr.strValue(cellName,cell);
                r = true;
            } catch (NumberFormatException e) {
                // NumberFormatException is a subclass of IllegalArgumentException, so both
                // handlers leave the cell unbound the same way.
                cell.set(MuiSystem.theBlackBoard.notACell());
            } catch (IllegalArgumentException e) {
                cell.set(MuiSystem.theBlackBoard.notACell());
            }
            if (cell == bbRcv)  {
                // Registers only for a real cell, tagged with the parent window and the script
                // label.
                if (bbRcv.get() != MuiSystem.theBlackBoard.notACell())
                    MuiSystem.theBlackBoard.addReceiver(this, bbRcv.get(), 
                                                        txt.parentWindowOf(),
                                                        StringX.sub0string(scriptLabel));
                name = "BBSrc";
            }
            if (cell == bbGet) {
                try {
                    // The read is attempted only for a real cell; a rejection turns the result
                    // false.
                    if (bbGet.get() != MuiSystem.theBlackBoard.notACell())
                        MuiSystem.theBlackBoard.readCell(this, bbGet.get());
                } catch (IllegalArgumentException e) {
                    r = false;
                }
                name = "BBRead";
            }
            // A send cell is only bound here; values go out later through sendBB on each commit.
            if (cell == bbXmt) name = "BBDst";
            if (cell == bbPut) {
                // A write cell receives the current value immediately on binding.
                sendBB(bbPut.get());
                name = "BBWrite";
            }
        }
        // The script post is made outside the bbStr lock and only when binding succeeded.
        if (r && sendScriptRecorder)
            sendSR2(cellName, name);
        return r;
    }

    /**
     * Text mode shows var (converted when a MoiStr exists). The blackboard modes show the bound
     * cell reference as formatted by bbStr, which is what the user edits and setupBB parses back.
     */
    private void
    sendText()
    {
        switch (mode) {
        case 't':
            MoiStr varstr = this.varstr;
            String s = var.get();
            if (varstr != null) 
                s = varstr.valueStr(var);
            txt.mysetText(s);
            break;
        case 'x':
            txt.mysetText(bbStr.valueStr(bbXmt));
            break;
        case 'r': 
            txt.mysetText(bbStr.valueStr(bbRcv));
            break;
        case 'R':
            txt.mysetText(bbStr.valueStr(bbGet));
            break;
        case 'W':
            txt.mysetText(bbStr.valueStr(bbPut));
            break;
        default:
            break;
        }
    }

    public void
    setUnits(MoiFrase frase, String units)
    {
        // null clears the units; otherwise a MoiFrase, when given, maps them through units().
        if (units == null) suffix = "";
        else               suffix = frase == null ? units : frase.units(units);
        sendTextSuffix();
    }

    /**
     * Text mode only. Example: if baseStr returns "B" and suffix is "m", the result is " (B) (m)".
     * Each blackboard mode gets "".
     */
    private String
    textSuffix()
    {
        String s = "";
        if (mode == 't') {
            MoiStr varstr = this.varstr;
            if (varstr != null) {
                String t = varstr.baseStr(var);
                if (t.length() != 0)
                    s += " (" + t + ")";
            }
            String u = suffix;
            if (u.length() > 0)
                s += " (" + u + ")";
        }
        return s;
    }

    private void
    sendTextSuffix()
    {
        String s = textSuffix();
        txt.setSuffix(s);
    }

    /////////////////////////////////
    // comunication with MuiInputee
    // implementing
    // MuiInput
    /////////////////////////////////

    public void 
    muiAction(Object source, Object a, Object b) 
    {
        // A String from the area is a commit. In text mode it is parsed into var; in blackboard
        // modes it is a cell name to bind.
        if (source instanceof MuiTextArea && a instanceof String) {  
            if (mode == 't') {  // parse and set the variable
                // Read-only appearance: the edit is discarded by redisplaying var, with a beep
                // allowed.
                if ((!active ? appear0 : appear1) == 5) {
                    MuiStyle.allowBeepOnInputReject();
                    sendText(); 
                        return;
                }
                boolean parsed = true;
                MoiStr varstr = this.varstr;
                String orig = "";
                // Parsing goes through the converter when one exists; otherwise the raw text is
                // stored.
                try {
                    if (varstr != null)
                        varstr.strValue(txt.mygetText(), var);
                    else
                        var.set(txt.mygetText());
                }  catch (NumberFormatException e) {
                    parsed = false;
                }
                // The rejected text is kept in orig for the error dialog, and the area reverts to
                // var's raw text.
                if (!parsed) {  // reformat text with original value
                    orig = txt.mygetText();
                    txt.mysetText(var.get());
                }
                // On success the order is script recorder, then the send cell, then the notifee,
                // which receives a clone rather than var itself.
                if (parsed) {  // successfully parsed and set var, notifier
                    sendSR();
                    sendBB();
                    if (notifee != null)
                        notifee.muiAction(this, var.clone(), null);
                } else {
                    // If the call stack contains ".focusLost(", the commit came from losing focus
                    // and no dialog opens. Otherwise an error LargeDialog opens, prefilled with
                    // the rejected text.
                    String sourceCall = JavaX.getStackTrace();
                    if (sourceCall.indexOf(".focusLost(") > 0)
                        ; // no dialog while focus is being lost
                    else
                      new LargeDialog(MuiDialog.parentMuiFrameOf(this),
                                    this,
                                    new Frase(MuiDialog.xMesgError.toString()+ MuiDialog.xTcs()+
                                             (label!=null ? label : "")),
                                    MuiDialog.eMesgError + MuiDialog.eTcs()+
                                   (scriptLabel != null ? StringX.sub0string(scriptLabel):""),
                                             varstr,
                       orig, suffix, getActive(),
                       !active ? appear0 : appear1);
                }
            } else if (mode == 'r' || mode == 'x' ||
                       mode == 'R' || mode == 'W') {  
                // initBB precedes every binding. Each case binds the typed name with a script
                // post, then refreshes as that mode needs.
                initBB();
                switch (mode) {
                case 'r':
                    setupBB(bbRcv, txt.mygetText(), true);
                    // Receive mode also ends editing before showing the bound reference.
                    txt.stopEditing(true);
                    sendText();
                    break;
                case 'x':
                    setupBB(bbXmt, txt.mygetText(), true);
                    // Send mode pushes the current value to the new cell right away.
                    sendBB(bbXmt.get());
                    break;
                case 'R':
                    setupBB(bbGet, txt.mygetText(), true);
                    sendText();
                    break;
                case 'W':
                    setupBB(bbPut, txt.mygetText(), true);
                    break;
                
                }
            }

        } else if (source.equals(txt) && a instanceof Point) {
            MuiPopupMenu popup = new MuiPopupMenu(this);
            buildPopupMenu(popup);
            add(popup); 
            popup.show(txt, 0, 0);
        } else if (source instanceof MuiMenuItem) {
            // Items are matched by their script label, not their displayed text.
            String itemLabel = ((MuiMenuItem)source).getScriptLabel0();
            if (itemLabel.equals(eMesgTip)) {
                new TipDialog(MuiDialog.parentMuiFrameOf(this),
                              this,
                              new Frase(label!=null ? label : ""),
                                      scriptLabel !=null ?
                              StringX.sub0string(scriptLabel):"",
                              tiptext());
            } else if (itemLabel.equals(eMesgBigField)) {
                // The big-field dialog starts with var's raw text and the parent's active state
                // and appearance.
                new LargeDialog(MuiDialog.parentMuiFrameOf(this),
                        this,
                           new Frase(label != null ? label : ""),
                                scriptLabel != null ?
                                StringX.sub0string(scriptLabel): "",
                                varstr,
                        var.get(), suffix,
                        getActive(),
                        !active ? appear0 : appear1);
            } else if (itemLabel.equals(MuiTextField.eMesgCut)) {
                // Cut, paste and delete are refused in read-only text mode; copy is always
                // allowed.
                if (mode == 't' 
                    && 
                    (!active ? appear0 : appear1) == 5) 
                    MuiStyle.allowBeepOnInputReject();
                else
                    txt.doCut();
            } else if (itemLabel.equals(MuiTextField.eMesgPaste)) {
                if (mode == 't' 
                    &&
                    (!active ? appear0 : appear1) == 5) 
                    MuiStyle.allowBeepOnInputReject();
                else
                    txt.doPaste();
            } else if (itemLabel.equals(MuiTextField.eMesgCopy)) {
                txt.doCopy();
            } else if (itemLabel.equals(MuiTextField.eMesgDelete)) {
                if (mode == 't' 
                    && 
                    (!active ? appear0 : appear1) == 5) 
                    MuiStyle.allowBeepOnInputReject();
                else
                    txt.doDelete();
             }
        } else if (source instanceof MuiCheckboxMenuItem) {
            // Checkbox items go to the converter's format options first. If it handles one, text
            // and suffix refresh, a "Format" record is posted, and mode switching is skipped.
            MoiStr varstr = this.varstr;
            if (varstr != null)
                if (varstr.processMenuOption(var, source, a)) {
                    sendText();
                    sendTextSuffix();
                    sendSR2(((MuiCheckboxMenuItem)source).getScriptLabel0(), "Format");
                    return;
                }
        }
        if (source instanceof MuiCheckboxMenuItem) {
            String scriptLabel = ((MuiCheckboxMenuItem)source).getScriptLabel0();
        
            // Key entry returns to text mode and clears the prefix; each blackboard choice below
            // sets its own prefix. Mode changes and redisplay happen under the lock on this.
            if (scriptLabel.equals(eMesgKeyEntry)) {
                synchronized (this) {
                    mode = 't';
                    txt.setPrefix("");
                    sendText();
                }
            } 

            if (scriptLabel.equals(eMesgBBDst)) {
                initBB();
                synchronized (this) {
                    mode = 'x';
                    txt.setPrefix(xMesgBBDstE);
                    sendText();
                    sendTextSuffix();
                }
            }

            if (scriptLabel.equals(eMesgBBSrc)) {
                initBB();
                synchronized (this) {
                    mode = 'r';
                    txt.setPrefix(xMesgBBSrcE);
                    sendText();
                    sendTextSuffix();
                }
            }

            if (scriptLabel.equals(eMesgBBGet)) {
                initBB();
                synchronized (this) {
                    mode = 'R';
                    txt.setPrefix(xMesgBBGetE);
                    sendText();
                    sendTextSuffix();
                }
            } 
          
            if (scriptLabel.equals(eMesgBBPut)) {
                initBB();
                synchronized (this) {
                    mode = 'W';
                    txt.setPrefix(xMesgBBPutE);
                    sendText();
                    sendTextSuffix();
                }
            }
           
            // Reapplied after any checkbox item, because the area's active state and appearance
            // depend on mode.
            setActiveMode(active, appear0, appear1);
       }
    }

    protected void 
    buildPopupMenu(MuiPopupMenu popup)
    {
        // The default menu ends with a cancel item.
        buildPopupMenu(popup, true);
    }

    protected void 
    buildPopupMenu(MuiPopupMenu popup, boolean doCancel)
    {
        // Most items are disabled while the area is being edited.
        boolean txtbeingedited = txt.isBeingEdited();
        popup.add(new MuiMenuItem((MoiFrase)null, xMesgBigField, eMesgBigField))
             .setEnabled(mode == 't' && 
                         !txtbeingedited);
        popup.add(new MuiMenuItem((MoiFrase)null, xMesgTip, eMesgTip))
              .setEnabled(tiptext() != null);
        // Blackboard items appear only when a blackboard exists and not both 0x100 and 0x200 are
        // set.
        if (MuiSystem.theBlackBoard != null && 
             (options & 0x300) != 0x300) {
            Menu bbsubmenu = popup;
            // On Linux the cell items go into a submenu; the key entry item always goes directly
            // into the popup.
            if (isLinux) {
                bbsubmenu = new Menu(xMesgBB);

                popup.add(bbsubmenu);
            }
                  
            popup.add(new MuiCheckboxMenuItem(this, xMesgKeyEntry, eMesgKeyEntry,
                          mode == 't', !txtbeingedited));

            // These flags make sending and receiving exclusive. Destination needs no receive cell
            // and source needs no send cell; write and read need neither, and 0x100 or 0x200 can
            // disable each side.
            boolean bbrcvnil = bbRcv == null || bbRcv.get() == MuiSystem.theBlackBoard.notACell();
            boolean bbxmtnil = bbXmt == null || bbXmt.get() == MuiSystem.theBlackBoard.notACell();

            bbsubmenu.add(new MuiCheckboxMenuItem(this, xMesgBBDst, eMesgBBDst,mode == 'x')).
                      setEnabled((options & 0x100) != 0x100
                                 && bbrcvnil && !txtbeingedited);
            bbsubmenu.add(new MuiCheckboxMenuItem(this, xMesgBBSrc, eMesgBBSrc,mode == 'r')).
                      setEnabled((options & 0x200) != 0x200
                                 && bbxmtnil && !txtbeingedited);
            bbsubmenu.add(new MuiCheckboxMenuItem(this, xMesgBBPut, eMesgBBPut,mode == 'W')).
                      setEnabled((options & 0x100) != 0x100
                                 && bbrcvnil && bbxmtnil && !txtbeingedited);
            bbsubmenu.add(new MuiCheckboxMenuItem(this, xMesgBBGet, eMesgBBGet,mode == 'R')).
                      setEnabled((options & 0x200) != 0x200
                                 && bbrcvnil && bbxmtnil && !txtbeingedited);
        }
        // The converter adds its own format items, enabled only in text mode and not while
        // editing.
        if (varstr != null) {
            popup.addSeparator(); 
            varstr.buildMenuOption(null, this, var, popup, 
                                   true, mode == 't' && !txtbeingedited);
        }
        // Cut, paste and delete also require the component to be active; copy needs only something
        // copyable.
        if (MuiStyle.allowCutPaste()) {
            popup.addSeparator();
            popup.add((new MuiMenuItem((MoiFrase)null, MuiTextField.xMesgCut, MuiTextField.eMesgCut)))
                  .setEnabled(txt.isCutable() && active);
            popup.add((new MuiMenuItem((MoiFrase)null, MuiTextField.xMesgCopy, MuiTextField.eMesgCopy)))
                  .setEnabled(txt.isCopyable());
            popup.add((new MuiMenuItem((MoiFrase)null, MuiTextField.xMesgPaste, MuiTextField.eMesgPaste)))
                   .setEnabled(txt.isPasteable() && active);
            popup.add((new MuiMenuItem((MoiFrase)null, MuiTextField.xMesgDelete, MuiTextField.eMesgDelete)))
                   .setEnabled(txt.isDeleteable() && active);
        }
   
        if (doCancel) {
            popup.addSeparator();
            MuiMenuItem closeMenu = new MuiMenuItem(MuiTextField.xMesgCancel);
            popup.add(closeMenu);
        }
    }

    private void
    sendBB()
    {
        if (bbXmt != null)
            sendBB(bbXmt.get());
    }

    private void
    sendBB(int index)
    {
        // notACell means unbound, so nothing is written.
        if (index == MuiSystem.theBlackBoard.notACell()) return;
        MoiStr varstr = this.varstr;
        String s = var.get();
        if (varstr != null) 
            s = varstr.valueStr(var);
        // The cell receives both the var and its formatted text, tagged with the window and the
        // script label.
        MuiSystem.theBlackBoard.setCell(index, txt.parentWindowOf(), 
                                        StringX.sub0string(scriptLabel),
                                        var, s);
    }
    protected void
    sendSR()
    {
        // Bit 0x400 silences this and the other script posts. Recorded values are var's raw text.
        if ((options & 0x400) != 0) return;
        if (MuiSystem.theScriptRecorder != null)
            MuiSystem.theScriptRecorder.post(this, 
                codeMuiTextAreaInput,
                StringX.sub0string(scriptLabel),
                var.get());
    }

    /**
     * Like sendSR but posts a caller-given string.
     */
    protected void
    sendSR1(String s)
    {
        if ((options & 0x400) != 0) return;
        if (MuiSystem.theScriptRecorder != null)
            MuiSystem.theScriptRecorder.post(this, 
                codeMuiTextAreaInput,
                                         StringX.sub0string(scriptLabel), s);
    }
 
    /**
     * Posts two strings, such as a cell name with "BBSrc" or a format label with "Format".
     */
    protected void
    sendSR2(String a, String b)
    {
        if ((options & 0x400) != 0) return;
        if (MuiSystem.theScriptRecorder != null)
            MuiSystem.theScriptRecorder.post(this,
                            codeMuiTextAreaInput,
                                             StringX.sub0string(scriptLabel), a, b);
    }
            
    public void 
    updateVar()  // notifyr var has been changed externally
    {
        // Called after var changed outside this component: redisplays it and forwards it to any
        // send cell.
        sendText(); 
        sendBB();
    }

    public void 
    setVar(Object v) // install a new RefString var
    {
        // Only a RefString is accepted; the reference is replaced, not copied into.
        if (!(v instanceof RefString))
            throw new IllegalArgumentException();
        synchronized (this) {
            var = (RefString)v;
            sendText(); 
            sendBB();
        }
    }

    public void 
    updateVar(Object v) 
    {
        // Copies the value into the existing var, so other holders of the same RefString see it.
        // The display refreshes only on change, but the send cell is always updated.
        if (!(v instanceof RefString)) 
            throw new IllegalArgumentException();
        synchronized (this) {
            RefString var = (RefString) v;
            if (!this.var.get().equals(var.get())) { 
                this.var.set(var.get());  // this copy is significant
                sendText();
             }
             sendBB();
        }
    }

    public void
    updateVar(String s)
    {
        synchronized (this) {
            // Same rule for a plain String.
            if (!var.get().equals(s)) {
                var.set(s);
                sendText();
             }
             sendBB();
        }
    }

     
    public void
    setActive(boolean v, int appear) 
    {
        // One appearance for both the inactive and active states.
        setActive(v, appear, appear);
    }

    public void
    setActive(boolean v, int appear0, int appear1) 
    {
        // Skips all work when nothing changed.
        if (active == v &&
            this.appear0 == appear0 &&
            this.appear1 == appear1) return;
        setActiveMode(v, appear0, appear1);
    }

    private void
    setActiveMode(boolean active, int appear0, int appear1) 
    {
        this.active = active;
        this.appear0 = appear0;
        this.appear1 = appear1;
        // While the display is frozen the new state is stored but the area and label are not
        // touched.
        if (MuiAWT.isDisplayFrozen()) return;
                // Losing active state in text mode while the area has focus ends the edit and
                // redisplays var.
                if (mode == 't' && // on loosing active, move text to notifee
            !this.active && txt.isInfocus()) {
            txt.stopEditing(true);
            sendText();
        }  
        // Blackboard modes keep the area active with appearance 0, so the cell name stays editable
        // even when this component is inactive.
        txt.setActive(active || mode != 't', 
                      mode == 't' ? appear0 : 0, 
                      mode == 't' ? appear1 : 0);
        if (lab != null) {
            if (lab instanceof MuiLabel) {
                ((MuiLabel)lab).setActive(active, appear0, appear1);
            }
            if (lab instanceof MuiLabelN) {
                ((MuiLabelN)lab).setActive(active, appear0, appear1);
            }
        } else {
            // Without a label component, a repaint redraws the painted label in its new color.
            repaint();
        }
    }
     
    public RefObj 
    getTheVar()
    {
        return var;
    }

    public boolean
    isInfocus()
    {
        return txt.isInfocus();
    }

    // GET persistence through ScriptRecorder
    public void 
    scriptSnap(MuiScriptRecorder scriptr, int mode)
    {
        // For mode 116 the post carries longLabel plus both the raw and the formatted value. Any
        // other mode posts the same record as sendSR.
        if (mode == 116) {
           MoiStr varstr = this.varstr;
               String s = var.get();
               if (varstr != null)
                   s = varstr.valueStr(var);
               scriptr.post(this, longLabel,
                                StringX.sub0string(scriptLabel),
                    var.get(), s);
          } else {
              scriptr.post(this, 
                    codeMuiTextAreaInput,
                           StringX.sub0string(scriptLabel),
                var.get());
          }
    }

    /**
     * Called with a value for the receive cell. Returns false if the area is inactive, and true
     * without change when read-only. Otherwise var takes the value and updateVar forwards it to
     * any send cell; in receive mode sendText keeps showing the cell reference.
     */
    public boolean
    cellEvaluated(int cell, RefObj var,  String value, boolean partial) 
    {
        if (!txt.getActive()) return false;
        int appear = !active ? appear0 : appear1;
        if (appear == 5) return true;
        synchronized (this) {
            this.var.set(value);
            updateVar();
        }
        if (notifee != null)
            notifee.muiAction(this, this.var.clone(), null);
        return true;
    }

  // return -2, type or component does not match
  //         0, component not active
  //         1, set component to value: Object a= new RefString(string value) 
  //         1, b == new RefString("BBSrc") cell.get() ==> a
  //         1, b == new RefString("BBDst") cell.get() <== a
  //         1, b == new RefString("BBRead") cell.get() ==> a
  //         1, b == new RefString("BBWrite") cell.get() <== a
  //         1, b == new RefString("Format") format option a applied
  //        -1, object does not apply
    public int
    applyToComponent(String type, String component, int compare, Object[] args, int argn)
    {
        // Script replay hook; the return codes are listed above. The component name is compared
        // with the script label using the given compare mode.
        if (!type.equals(codeMuiTextAreaInput)) return -2;
        if (!StringX.sub0fudgeEquals(component, scriptLabel, compare)) 
            return -2;
        if (argn < 1 || !(args[0] instanceof RefString)) return -1;
        // A single argument sets the value, with the same inactive and read-only rules as
        // cellEvaluated.
        if (argn == 1) { //	set component 
            if (!txt.getActive()) return 0;
            int appear = !active ? appear0 : appear1;
            if (appear == 5) return 1;     // no change. no effect.
            synchronized (this) {
                this.var.set(((RefString)args[0]).get());
                updateVar();
            }
            if (notifee != null)
                notifee.muiAction(this, this.var.clone(), null);
            return 1;
        } else if (argn >= 2 && args[1] instanceof RefString) {
            if (MuiSystem.theBlackBoard == null ||
                (options & 0x300) == 0x300) ;
            else {
            initBB();
            boolean r = false;
            if (((RefString)args[1]).get().equals("BBSrc")) {
                r = setupBB(bbRcv, ((RefString)args[0]).get(), false);
                sendText();
            }
            if (((RefString)args[1]).get().equals("BBDst")) 
                r = setupBB(bbXmt, ((RefString)args[0]).get(), false);
            if (((RefString)args[1]).get().equals("BBRead")) {
                r = setupBB(bbGet, ((RefString)args[0]).get(), false);
                sendText();
            }
            if (((RefString)args[1]).get().equals("BBWrite")) {
                r = setupBB(bbPut, ((RefString)args[0]).get(), false);
            }
            if (r) return 1;

            }
            // "Format" replays a converter option through a made-up checkbox item carrying the
            // option label and a true state.
            if (args[0] instanceof RefString && (((RefString)args[1]).get()).equals("Format")) {
                if (varstr != null) {
                    if (varstr.processMenuOption(var, 
                                                 new MuiCheckboxMenuItem(null, 
                                                                         ((RefString)args[0]).get(), 
                                                                         true), 
                                                 new RefBoolVar(true))) {
                        sendText();
                        return 1;
                    }
                }
            }
        }
        return -1;
    } 

    public java.awt.Graphics
    getGraphics()
    {
        // Callers get null while the display is frozen.
        return MuiAWT.isDisplayFrozen() ? (java.awt.Graphics)null : super.getGraphics();
    }

    public void
    paint(java.awt.Graphics gr)
    {
        super.paint(gr);
        // The label is drawn here only when no label component exists. labely is a baseline, and
        // focus adds a dotted underline, one pixel every 2 across the label width.
        if (lab == null && label != null) {
            gr.setColor(MuiStyle.labelColor(active, !active ? appear0 : appear1));
            if (!MuiStyle.accessibleDefaultFonts)
                gr.setFont(labelFont);
            gr.drawString(label, labelx, labely);
            if (txt.hasFocus()) {
                for (int x = labelx; x < labelx + labelwidth; x += 2)
                    gr.drawLine(x, labely + 1, x, labely + 1);
            }      
        }
    }

    public void forceFocusLost() { 
        // Commits pending text exactly as an area commit would, but only while the area has focus.
        if (txt.isInfocus()) 
            muiAction(txt, txt.mygetText(), null);
    }

        /***** mouse actions */
        
        public void 
        mouseClicked(MouseEvent e)
        { 
            // Linux opens the popup on click; other platforms use the release (below).
            if (isLinux && isMyPopupTrigger(e)) {
                    muiAction(txt, e.getPoint(), null);
                    e.consume();
            }
        }

        public void 
        mousePressed(MouseEvent e)
        {
        // Pressing, entering, exiting and releasing drive the inherited tip timer.
        tipCancel();
        }
        public void
        mouseEntered(MouseEvent e)
        {
        tipInit(e);
        }

        public void
        mouseExited(MouseEvent e)
        {
        tipCancel();
        }
        
        public void 
        mouseReleased(MouseEvent e)
        {
                tipCancel();
                if (!isLinux && isMyPopupTrigger(e)) {
                    muiAction(txt, e.getPoint(), null);
                    e.consume();
            }
        }

    public void 
    mouseMoved(MouseEvent e)
    {
        // Motion events come only while a tip is set; see setTip.
        tipReset(e);
    }
    
    public void 
    mouseDragged(MouseEvent e)
    {
        tipReset(e);
    }

    public void
    setTip(MoiFrase f, String s0, String s1) 
    {
        super.setTip(f, s0, s1);
        // Removing first and re-adding only when a tip exists keeps the listener registered at
        // most once. The area receives the same tips without a MoiFrase.
        removeMouseMotionListener(this);
        if (tip0 != null || tip1 != null) {
            addMouseMotionListener(this);
        }
        txt.setTip(null, tip0, tip1);
    }
/******* Focus Listener */
    public void
    focusGained(FocusEvent e)
    {
        // Focus shows as an underline on a label component, or through repaint for a painted
        // label.
        if (lab != null) {
            if (lab instanceof MuiLabel)
                ((MuiLabel)lab).setUnderline(true);          
            if (lab instanceof MuiLabelN)
                ((MuiLabelN)lab).setUnderline(true);          
        } else {
            repaint();
        }
    }

    public void
    focusLost(FocusEvent e)
    {
        if (lab != null) {
            if (lab instanceof MuiLabel)
                ((MuiLabel)lab).setUnderline(false);          
            if (lab instanceof MuiLabelN)
                ((MuiLabelN)lab).setUnderline(false);          
        } else {
            repaint();
        }
    }

    ////////////////////////////////////////
    //// Large Secondary Dialog ////////////
    ////////////////////////////////////////

    class LargeDialog extends MuiDialog 
        implements MuiInputee, ComponentListener
     {
    /**
     * Parent whose area and muiAction receive accepted text.
     */
    private MuiTextAreaInput parent;
    private MuiTextArea txt;
    private MuiStdBtn btn_std;
        private MoiStr varstr;
           /**
            * Parent's active flag when opened; it enables OK and text commits.
            */
           private boolean active ;

        /**
         * Optional read-only tip area, re-wrapped on every resize.
         */
        private MuiTextArea txt_tip = null;
        private String tip = null;

    /**
     * Editor with three times the parent area's rows and columns, prefilled with s. Its suffix is
     * built like textSuffix but from the units passed in.
     */
    public 
    LargeDialog(MuiFrame frame, MuiTextAreaInput parent, 
            Frase f,
            String title,
            MoiStr varstr,
            String s, String units, 
            boolean a, int aa)
    {
        super(frame, f, title, true, 100);
        this.parent = parent;
                this.active = a;
        this.varstr = varstr;
        if(!MuiStyle.accessibleDefaultFonts)
            setFont(MuiStyle.largeLabelFont());
        txt = new MuiTextArea(this, s, parent.txt.getRows()*3,
                  parent.txt.getColumns() * 3);
            String e = "";
            if (varstr != null) {
                String t = varstr.baseStr(parent.var);
                if (t.length() != 0)
                    e += " (" + t + ")";
            }
            if (units.length() != 0)
                e += " (" + units + ")";
            txt.setSuffix(e);
        if (!MuiStyle.accessibleDefaultFonts)
            txt.setFont(MuiStyle.largeInputFont());
            // OK is enabled only when the parent was active.
            btn_std = new MuiStdBtn(this, 10, 1024);
        btn_std.setEnabled(MuiStdBtn.OK, a);
            tip = parent.tiptext();
            // A tip area exists only if the parent has tip text.
            if (tip != null) {
            txt_tip = new MuiTextArea(null, "", 1, MuiStyle.intWidth, false, 3);
            txt_tip.addComponentListener(this);
            }
        swingSetLayout(new BorderLayout());
        swingAdd(BorderLayout.NORTH, new MuiBorderPanel(new Label(""), null, txt, null, new Label(" ")));
            if (txt_tip != null)
            swingAdd(BorderLayout.CENTER, txt_tip);
            MuiBox1 bx1 = new MuiBox1(null, "", btn_std, 
                       3407872);
        swingAdd(BorderLayout.SOUTH, bx1);
        // Packing first gives the tip area a real width for the first wrap.
        pack();
            if(txt_tip != null)
                layoutTip();
        setDefaultLocation();
        // Placed near the parent and shown immediately.
        setLocationAbove(parent);
        setVisible(true);
    }
        private void layoutTip()
        {
        // Wrap width is the tip area width less one and a half scroll-corner widths, clamped at 0.
        // Wrapped lines are joined with newlines.
        int w = Math.max(0, txt_tip.getSize().width - WinPeer.scrollCornerDim.width - WinPeer.scrollCornerDim.width/2);
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(txt_tip.getFont());
        String[] s = Frase.toStrings(Frase.roff(fm, w, new Frase(tip), 8 * fm.charWidth(' '), ""));
        String t = StringX.deparse(s, "\n");
        txt_tip.mysetText(t);
        }
    private void
    ok()
    {
        // The text is validated with the converter; any parse exception leaves the dialog open
        // with no message. On success it is copied into the parent area and replayed through the
        // parent's muiAction as an ordinary commit, then the dialog closes.
        MoiStr varstr = this.varstr;
        try {
            String s = txt.mygetText();
            if (varstr != null)
                varstr.strValue(s);
            parent.txt.mysetText(s);
            parent.muiAction(parent.txt,s,null);
            dispose();
        } catch (NumberFormatException e) {
        } catch (IllegalArgumentException e) {
                   }
    }

    public void
    muiAction(Object source, Object a, Object b)
    {
        // Key events from the area are ignored; its other actions commit, but only when active.
        if (source.equals(txt) && (a instanceof KeyEvent)) ;
        else if (source.equals(txt) &&
                 active) { // pass the text to the parent
            ok();
        }  
        if (source.equals(btn_std) && (a instanceof Integer)) {
            // OK commits through ok(); Cancel closes without touching the parent.
            switch (((Integer)a).intValue()) {
            case MuiStdBtn.OK:
                ok();
                break;
            case MuiStdBtn.CANCEL:
                dispose();
                break;
            }

        }
    }

    public void componentResized(ComponentEvent e) 
    {
        // Re-wraps the tip text to the new width.
        if(txt_tip != null)
            layoutTip();
    }

        /**
         * The remaining component events need no handling.
         */
        public void componentMoved(ComponentEvent e){}
        public void componentShown(ComponentEvent e){}
        public void componentHidden(ComponentEvent e){}
       
    } // class LargeDialog

} // class MuiTextAreaInput
