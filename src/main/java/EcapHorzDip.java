/*
 * Shows a bank of multi-position switches as rows of cells with a label at each end, set by
 * clicking a cell or from the keyboard. Positions live in state. mousePressed, the Enter key and
 * applyToComponent each write one entry, pass the whole array to the notifee's muiAction and
 * repaint. The first two also post the change to the global script recorder, so applyToComponent
 * can replay it by scriptlabel. Up and Down keys move subfocusee, the row that Enter acts on and
 * that swingPaint outlines.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

class EcapHorzDip extends Ecap implements 
MuiScriptListener, 
KeyListener
{
    /**
     * One entry per switch holding its selected position, 0 to states-1; the same array object is
     * shared with setState and getState callers and the notifee.
     */
    protected int[] state;
    /**
     * Two labels per switch: index 2i is drawn left of row i and 2i+1 to its right.
     */
    protected String[] labels;
    /**
     * Pixel width of the widest label in font; the same width is reserved on both sides.
     */
    protected int labelwidth;
    protected int switches = 1;
    protected int states = 2;
    protected double vsx = 2.5;
    protected double vsy = 2.5;
    protected double vpy = 1.0;
    protected Font font;
    protected String scriptlabel;
    protected boolean showstate;
    /**
     * Row targeted by the keyboard; kept within 0 to switches-1 by wrapping.
     */
    protected int subfocusee = 0;
    
    public EcapHorzDip(MuiInputee aNotifee, double orientationDegs, int states, int switches, String[] labels, double vsWDtomm, double vsHTtomm, double vpoffsetDYtomm, boolean showablestate) {
        this(aNotifee, null, orientationDegs, states, switches, labels, vsWDtomm, vsHTtomm, vpoffsetDYtomm, showablestate);
    }
    public EcapHorzDip(MuiInputee aNotifee, String idScriptCode, double orientationDegs, int states, int switches, String[] labels, double vsWDtomm, double vsHTtomm, double vpoffsetDYtomm, boolean showablestate) {
        super(aNotifee, orientationDegs);
        scriptlabel = idScriptCode;
        this.labels = labels;
        this.switches = switches;
        this.states = states;
        this.vsx = vsWDtomm;
        this.vsy = vsHTtomm;
        this.vpy = vpoffsetDYtomm;
        showstate = showablestate;
        // Rejects an empty bank, a single-position switch, and any label count other than two per
        // switch.
        if (switches <= 0 || states < 2 || labels.length != switches*2) {
            throw new IllegalArgumentException();
        }
        state = new int[switches];
        font = findFont("Monospaced", Font.PLAIN, mmrnd(this.vsy), 0, null);
        labelwidth = 0;
        FontMetrics fontMetrics = getFontMetrics(font);
        for (int ii = 0; ii < labels.length; ii += 1) {
            labelwidth = Math.max(labelwidth, fontMetrics.stringWidth(labels[ii]));
        }
        // Width sums the cells, a fixed margin split around them and both label columns. Height
        // sums the rows, the gaps between them and a top and bottom pad of vpy. The extra 1 keeps
        // the outline swingPaint draws inside the component.
        setSize(states*mmrnd(this.vsx) + mmrnd(2.0) + 2*labelwidth + 1,
                switches*mmrnd(this.vsy) + (switches-1)*mmrnd(vpoffsetDYtomm) + mmrnd(2*vpoffsetDYtomm) + 1);
        // Without a notifee no key listener is attached, so the bank responds to the mouse only.
        if (aNotifee != null) {
            addKeyListener(this);
        }
    }
    public void swingPaint(Graphics g) {
        g.setColor(foreColor());
        g.drawRect(0, 0, states*mmrnd(vsx) + mmrnd(2.0) + 2*labelwidth, switches*mmrnd(vsy) + (switches-1)*mmrnd(vpy) + mmrnd(2*vpy));
        for (int ii = 0; ii < switches; ii += 1) {
            // When showstate is false, selected cells are not filled and mousePressed ignores
            // clicks.
            if (showstate) {
                g.setColor(backColor().brighter());
                // The row pitch mmrnd(vsy+vpy) here must match mousePressed and getRect, or clicks
                // land on the wrong row.
                g.fillRect(mmrnd(1.0) + labelwidth + state[ii]*mmrnd(vsx), mmrnd(vpy) + ii*mmrnd(vsy+vpy), mmrnd(vsx), mmrnd(vsy));
            }
            g.setColor(foreColor());
            for (int nn = 0; nn < states; nn += 1) {
                g.drawRect(mmrnd(1.0) + labelwidth + nn*mmrnd(vsx), mmrnd(vpy) + ii*mmrnd(vsy+vpy), mmrnd(vsx), mmrnd(vsy));
                // The focused row gets a second rectangle one pixel larger on each side.
                if (ii == subfocusee 
                && hasFocus()) {
                    g.drawRect(mmrnd(1.0) + labelwidth + nn*mmrnd(vsx) - 1, mmrnd(vpy) + ii*mmrnd(vsy+vpy) - 1, mmrnd(vsx) + 2, mmrnd(vsy) + 2);
                }
            }
        }
        g.setColor(foreColor());
        g.setFont(font);
        for (int ii = 0; ii < switches; ii += 1) {
            g.drawString(labels[ii*2+0], mmrnd(0.5), mmrnd(vpy) + ii*mmrnd(vsy+vpy) + mmrnd(vsy));
            g.drawString(labels[ii*2+1],  mmrnd(1.0) + labelwidth + mmrnd(states*vsx) + mmrnd(0.5), mmrnd(vpy) + ii*mmrnd(vsy+vpy) + mmrnd(vsy));
        }
    }
    public void setState(int[] newState) {
        if (newState.length != state.length) {
            throw new IllegalArgumentException();
        }
        // Stores the caller's array itself, so the caller's later edits to it change what is
        // painted.
        state = newState;
        repaint();
    }
    /**
     * Returns the live array, not a copy.
     */
    public int[] getState() {
        return state;
    }

    public void mousePressed(MouseEvent ev) {
        if (!showstate) {
            return;
        }
        Point pos = ev.getPoint();
        int changed = 0;
        int switchNo = 0;
        int stateNo = 0;
        int xbase = mmrnd(1.0) + labelwidth;
        int xpiece = mmrnd(vsx);
        int ysele = mmrnd(vsy);
        previous_switch_active_loop: for (switchNo = 0; switchNo < switches; switchNo += 1) {
            int ybase = mmrnd(vpy) + switchNo*mmrnd(vsy+vpy);
            // Only a row's cell band counts; clicks in the gaps between rows or on the left labels
            // select nothing.
            if (pos.y >= ybase && pos.y < ybase+ysele
            &&  pos.x >= xbase) {
                // For example, with xpiece 10 and a click 25 pixels right of xbase, stateNo is 2,
                // accepted only if states exceeds 2; the max guards against a zero cell width.
                stateNo = (pos.x-xbase) / Math.max(xpiece, 1);
                if (stateNo < states) {
                    state[switchNo] = stateNo;
                    changed = 1;
                    subfocusee = switchNo;
                    break previous_switch_active_loop;
                }
            }
        }
        if (changed == 1) {
            if (notifee != null) {
                notifee.muiAction(this, state, null);
            }
            MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
            if (recorder != null 
            && scriptlabel != null) {
                recorder.post(this, "EcapHorzDip", scriptlabel, new RefIntVar(switchNo), new RefIntVar(stateNo));
            }
            repaint();
        }
    }
    public Rectangle getRect(int switchNo, int stateNo) {
        if (switchNo < 0 || switchNo >= switches
        ||  stateNo < 0 || stateNo >= states) {
            throw new IllegalArgumentException();
        }
        return new Rectangle(mmrnd(1.0) + labelwidth + stateNo*mmrnd(vsx),
                             mmrnd(vpy) + switchNo*mmrnd(vsy+vpy),
                             mmrnd(vsx), mmrnd(vsy));
    }
    
    /**
     * Replays a recorded change. It returns -2 when the package name or label does not address
     * this bank, and -1 for missing RefFlint parameters or out-of-range numbers. It returns 0 when
     * the bank is display-only and 1 after setting the switch and notifying. Unlike a click, it
     * posts nothing to the recorder.
     */
    public int applyToComponent(String packageName, String className, int objectNoExcludingThis, Object[] param, int nParams) {
        if (!packageName.equals("EcapHorzDip")) {
            return -2;
        }
        if (!StringX.fudgeEquals(className, scriptlabel, objectNoExcludingThis)) {
            return -2;
        }
        if (nParams < 2 
        ||  !(param[0] instanceof RefFlint) 
        ||  !(param[1] instanceof RefFlint)) {
            return -1;
        }
        int switchNo = (int)((RefFlint) param[0]).getLong();
        int stateNo = (int)((RefFlint) param[1]).getLong();
        if (switchNo < 0 || switchNo >= switches
        ||  stateNo < 0 || stateNo >= states) {
            return -1;
        }
        if (!showstate) {
            return 0;
        }
        state[switchNo] = stateNo;
        if (notifee != null) {
            notifee.muiAction(this, state, null);
        }
        repaint();
        return 1;
    }

    public void keyPressed(KeyEvent ev) {
        if (!ev.getSource().equals(this)) {
            return;
        }
        if (!hasFocus()) {
            return;
        }
        int keycode = ev.getKeyCode();
        // Up from row 0 wraps to the last row; Down from the last row wraps to 0.
        if (keycode == KeyEvent.VK_UP || keycode == KeyEvent.VK_KP_UP) {
            synchronized (this) {
                subfocusee = (subfocusee == 0 ? switches-1 : subfocusee-1);
            }
            repaint();
        }
        if (keycode == KeyEvent.VK_DOWN || keycode == KeyEvent.VK_KP_DOWN) {
            synchronized (this) {
                subfocusee = (subfocusee == switches-1 ? 0 : subfocusee+1);
            }
            repaint();
        }
        if (keycode == KeyEvent.VK_ENTER) {
            // Steps the focused switch to its next position with wrap-around: with states 3, a
            // switch at 2 goes to 0. This runs even when showstate is false.
            state[subfocusee] = (state[subfocusee] == states-1 ? 0 : state[subfocusee]+1);
            if (notifee != null) {
                notifee.muiAction(this, state, null);
            }
            MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
            if (recorder != null 
            && scriptlabel != null) {
                recorder.post(this, "EcapHorzDip", scriptlabel, new RefIntVar(subfocusee), new RefIntVar(state[subfocusee]));
            }
            repaint();
        }
    }
    public void keyTyped(KeyEvent ev) {
        
    }
    public void keyReleased(KeyEvent ev) {
        
    }
    /**
     * Holds the same name used as the package string in recorder posts and matched by
     * applyToComponent.
     */
    static final String codeEcapHorzDip = "EcapHorzDip";

}
