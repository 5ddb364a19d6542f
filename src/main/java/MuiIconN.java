/*
 * A clickable icon that keeps parallel arrays of images, hints, key codes and click arguments, all
 * indexed by the current state. The inner Icon canvas draws the entry for that state and turns a
 * left press followed by a release into a click. applyKeyClick, script replay through
 * applyToComponent and blackboard cell evaluations also end in notifee.muiAction with a click
 * argument. Changes to the active flag or the state repaint the canvas and publish a packed value
 * to the blackboard transmit cell through sendBB. A right-click shows a popup whose items, and the
 * cell-picker dialog it can open, come back through muiAction to toggle enablement, show hints or
 * install receive and transmit cells.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageProducer;

/**
 * A multi-state icon button.
 */
class MuiIconN extends MuiComponent
        implements FocusListener, KeyListener, MuiScriptListener, MuiBlackBoardListener, MuiInputee
{
    /**
     * Option bit: when set, recorded clicks carry the state index as a RefIntVar, so replay goes
     * through the single RefInt branch of applyToComponent and restores that state before
     * clicking.
     */
    public static final int SCRIPTSTATE = 0x00010000;
    /**
     * Option bit that adds the enabled checkbox to the popup and lets scripts set enablement
     * through the codeActive setting.
     */
    public static final int USERACTIVE  = 0x00020000;
    private static final String codeMuiIcon = "MuiIcon";
    private static final String codeActive = "Enabled";
    private static String xMesgActive = "Enabled";
    static {
       // Replaces the default with the localized text, and muiAction matches checkbox labels
       // against this same value, so the menu item and the comparison stay consistent.
       xMesgActive = new MoiFrases(codeMuiIcon).xyz(codeActive,"icon control's menu");
    }
        
    /**
     * img, hint, clickarg and keycode are parallel and indexed by state; the constructors require
     * their lengths to match clickarg.
     */
    protected Image[]         img;
    protected String[]        hint;
    protected Object[]        clickarg;  // only used for posting click
    protected int             state;
    /**
     * Size of the image area only; the component and canvas are pad pixels larger in each
     * direction.
     */
    protected int             width, height;
    /**
     * Set only by a plain left press on an active icon; cleared by release, enter, exit, focus
     * changes and disabling, and paint draws the frame sunk while it is set.
     */
    protected boolean         pressed = false;
    protected int[]           keycode;
    protected String          scriptlabel;
    protected int             options;
        
    protected Icon icon;
    /**
     * Gives a 2-pixel frame on each side, which is why images and text are drawn at offset 2.
     */
    static final int pad=4;
        
    public MuiIconN( MuiInputee parent, Object action, ImageProducer img,
                              int width, int height,
                              String hint, boolean active, int keycode )
    {
        this(parent, action, img, width, height, hint, active, keycode, null, 0);
    }
        
    /**
     * Wraps each single value in a one-element array, so the multi-state code works unchanged with
     * state 0; a null producer leaves img[0] null and paint falls back to the bracketed hint text.
     */
    public MuiIconN( MuiInputee parent, Object action, ImageProducer img,
                              int width, int height,
                              String hint, boolean active, int keycode,
                              String scriptlabel, int options)
    {
        super(parent);

        this.active = active;
        this.width = width;
        this.height = height;
        this.keycode = new int[ 1 ];
        this.clickarg = new Object[ 1 ];
        this.img = new Image[ 1 ];
        this.hint = new String[ 1 ];
        this.keycode[ 0 ] = keycode;
        this.clickarg[ 0 ] = action;
        this.hint[ 0 ] = hint;
        this.scriptlabel = scriptlabel;
        this.options = options;
        if (img != null)
            this.img[ 0 ] = createImage(img);
        this.state = 0;
        // The Icon is built only after the arrays and state are set, because its paint reads them;
        // the component then takes the canvas size, width+pad by height+pad.
        this.icon = new Icon(this, width, height);
        setSize( icon.getSize() );
        add( icon );
        addFocusListener( this );
        addKeyListener( this );
    } //MuiIconN

        
    public MuiIconN( MuiInputee parent, Object[] actions, ImageProducer[] imgs,
                              int width, int height,
                              String[] hints, int default_state,
                              boolean active, int[] keycodes )
    {
        this(parent, actions, imgs, width, height,
             hints, default_state,
             active, keycodes, null, 0);
    }
        
    /**
     * The arrays are stored as given, so setHint writes into the caller's hints array.
     */
    public MuiIconN( MuiInputee parent, Object[] actions, ImageProducer[] imgs,
                              int width, int height,
                              String[] hints, int default_state,
                              boolean active, int[] keycodes,
                              String scriptlabel, int options)
    {
        super(parent);

        this.active = active;
        this.width = width;
        this.height = height;
        this.hint = hints;
        this.clickarg = actions;
        this.state = default_state;
        this.keycode = keycodes;
        this.scriptlabel = scriptlabel;
        this.options = options;

        // Each of these checks throws if its array length differs; for example 3 actions with 2
        // hints fail. Null keycodes and null imgs are accepted.
        if (hints.length != actions.length)
            throw new IllegalArgumentException();
        if (keycodes != null && hints.length != keycodes.length)
            throw new IllegalArgumentException();
        // With null imgs the img field stays null, and paint then draws neither an image nor hint
        // text, only the frame and any disabled cross.
        if (imgs != null) {
            if (imgs.length != actions.length)
                throw new IllegalArgumentException();
            this.img = new Image[ imgs.length ];
            for (int i=0; i<imgs.length; i++)
                if (imgs[i] != null)
                    this.img[ i ] = createImage(imgs[i]);
        }
        this.icon = new Icon(this, width, height);
        setSize( icon.getSize() );
        add( icon );
        addFocusListener( this );
        addKeyListener( this );
    } //MuiIconN

	
    /**
     * Cancels a pending tooltip so it cannot outlive the component.
     */
    protected void finalize() throws Throwable {
	tipCancel();
	super.finalize();
    } //finalize


    /**
     * Detaches this component's focus listener and the canvas listeners before the superclass
     * teardown; tipCancel stops any pending tooltip.
     */
    public void dispose() {
	removeFocusListener( this );
	if (icon != null)
	    icon.dispose();
	tipCancel();
	super.dispose();
    } //dispose


    public Dimension getPreferredSize() {
	// Adds pad so the 2-pixel frame around the image area fits.
	return new Dimension( width+pad, height+pad );
    }
        
        
    public void setActive( boolean active, int arg ) {
        // Returns early when unchanged, so no repaint or blackboard update happens for a repeated
        // value.
        if (this.active == active) return;
        boolean wasactive=this.active;
        boolean wasdown=this.pressed;
        this.active = active;
        if (!active)
            tipCancel();
        // Clearing the press here means a release after disabling cannot fire a click, since
        // mouseReleased needs the pressed flag.
        if (!active)		// must always cancel press when disabling
            pressed = false;
        if (wasactive != active || wasdown != pressed)
            icon.repaint();
        // Publishes the new enabled flag together with the state to the transmit cell, if one is
        // set.
        sendBB();
    }
        
        
    /**
     * Typing of a {@code keycode} entry will trigger a click of the
     * corresponding {@code clickarg} entry.
     */
    public boolean applyKeyClick( int key ) {
        // Scans for the first matching key; a match on index i fires clickarg[i] without changing
        // state, e.g. keycodes {65,66} and key 66 fire clickarg[1]. A match returns true even when
        // inactive, so the key counts as handled.
        if (keycode == null) return false;
        for (int i=0; i < keycode.length; i++) {
            if (keycode[i] == key) {
                if (active) {
                    // Recording is skipped when option bit 0x400 is set or no script label exists.
                    if ((options & 0x400) == 0
                        && scriptlabel != null)
                    {
                        MuiScriptRecorder rec = MuiSystem.theScriptRecorder;
                        if (rec != null)
                            rec.post( this, codeMuiIcon, scriptlabel,
                                      ((options & SCRIPTSTATE) != 0
                                       ? new RefIntVar( i ) : null) );
                    }
                    if (notifee != null)
                        notifee.muiAction( this, clickarg[ i ], null );
                }
                return true;
            }
        } //for
        return false;
    }


    public void setState( int state ) {
	if (this.state == state) return;
	// The range comes from clickarg's length; with 3 actions, setState(3) throws and leaves the
	// state unchanged.
	if (! (state >= 0 && state < clickarg.length))
	    throw new IllegalArgumentException();
	this.state = state;
	icon.repaint();
        // Repaints and publishes only on a real change, since equal values return early above.
        sendBB();
    }

	
    public int getState() {
	return state;
    }


    public void setHint( int state, String hint ) {
	// Checked against clickarg's length, which the constructors keep equal to the hint array's
	// length.
	if (! (state >= 0 && state < clickarg.length))
	    throw new IllegalArgumentException();
	this.hint[ state ] = hint;
    }

	
    public String getHint( int state ) {
	if (! (state >= 0 && state < hint.length))
	    throw new IllegalArgumentException();
	return hint[ state ];
    }

	
    public void focusGained(FocusEvent evt) {
        // A focus change drops any pending press, so a later release does not click.
        if (pressed) {
            pressed = false;
            icon.repaint();
        }
    }
	
	
    public void focusLost(FocusEvent evt) {
        if (pressed) {
            pressed = false;
            icon.repaint();
        }
    } //focusLost
	

    public void keyTyped(KeyEvent evt) { }

	
    public void keyPressed(KeyEvent evt) {
	// Restarts the tooltip timer and forwards the raw KeyEvent as the action argument;
	// key-to-click matching happens separately in applyKeyClick.
	tipReset();
	if (notifee != null)
	    notifee.muiAction(this, evt, null );
    }
	

    public void keyReleased( KeyEvent evt ) { }
        

    public int applyToComponent( String type, String label, int opt, Object[] args, int nargs ) {
        // The type, the script label and a fuzzy match of the label must all fit before anything
        // is applied; otherwise NOTME lets other components take the command.
        if (! type.equals(codeMuiIcon))
            return MuiScriptListener.NOTME;
        if (scriptlabel == null)
            return MuiScriptListener.NOTME;
        if (! StringX.fudgeEquals( label, scriptlabel, opt ))
            return MuiScriptListener.NOTME;
        // A bare command clicks the current state, and a disabled icon reports INACTIVE without
        // acting.
        if (nargs == 0) {
            if (! active)
                return MuiScriptListener.INACTIVE;
            if (notifee != null)
                notifee.muiAction( this, clickarg[ state ], null );
            return MuiScriptListener.APPLIED;
        }
        else if (nargs == 1 && args[ 0 ] instanceof RefInt)
        {
            if (! active)
                return MuiScriptListener.INACTIVE;
            // setState throws for an out-of-range index before any action is posted.
            setState(((RefInt) args[ 0 ]).get());
            if (notifee != null)
                notifee.muiAction( this, clickarg[ state ], null );
            return MuiScriptListener.APPLIED;
        }

        // Two-argument commands name a setting in args[1] and carry its value in args[0].
        if (nargs >= 2) {
            if (args[ 1 ] instanceof RefString) {
                // The blackboard settings apply only when a blackboard exists and the options do
                // not have both bits of 0x300 set. makescript is false so replaying a script does
                // not record the step again. A failed setup falls through and ends in BADOBJ.
                if (MuiSystem.theBlackBoard != null
                    && (options & 0x300) != 0x300)
                {
                    if (((RefString) args[ 1 ]).get().equals("BBSrc")) {
                        initBB();
                        if (setupBBRcv(((RefString) args[ 0 ]).get(),
                                       MuiSystem.theBlackBoard.notACell(),
                                       false))
                            return MuiScriptListener.APPLIED;
                    }
                    if (((RefString) args[ 1 ]).get().equals("BBDst")) {
                        initBB();
                        if (setupBBXmt(((RefString) args[ 0 ]).get(),
                                       MuiSystem.theBlackBoard.notACell(),
                                       false))
                            return MuiScriptListener.APPLIED;
                    }
                }
                // Enablement can be scripted only with USERACTIVE; the value must be a RefBool,
                // and the flag is set directly, then repainted and published.
                if ((options & USERACTIVE) != 0
                    && ((RefString) args[ 1 ]).get().equals(codeActive))
                {
                    if (! (args[ 0 ] instanceof RefBool))
                        return MuiScriptListener.BADOBJ;
                    active = ((RefBool) args[ 0 ]).get();
                    icon.repaint();
                    sendBB();
                    return MuiScriptListener.APPLIED;
                }
                return MuiScriptListener.BADOBJ;
            }
        }
        return MuiScriptListener.BADOBJ;
    } //applyToComponent

        
    /**
     * Canvas that draws the icon and handles mouse and keyboard input. It reads and writes the
     * enclosing instance's state, pressed, active and arrays directly.
     */
    class Icon extends Canvas
        implements MouseListener, MouseMotionListener, FocusListener, KeyListener
    {
        protected int width, height;
        protected MuiIconN owner;
        /**
         * Makes the first paint request focus once, so key presses reach the canvas without a
         * click.
         */
        protected boolean initfocus = true;
        
        public Icon( MuiIconN owner, int width, int height ) {
            this.owner = owner;
            this.width = width;
            this.height = height;
            setSize( width + pad, height + pad );
            addMouseListener( this );
            addMouseMotionListener( this );
            addFocusListener( this );
            addKeyListener( this );
        } //Icon
        

        public void dispose() {
            removeMouseListener( this );
            removeMouseMotionListener( this );
            removeFocusListener( this );
        } //dispose
        
        
	/**
	 * Calling paint directly skips AWT's default background clear, and nothing is drawn while the
	 * display is frozen.
	 */
	public void update( Graphics g) {
	    if (MuiAWT.isDisplayFrozen()) return;
	    paint(g);
	}
        

        public void paint( Graphics g ) {
	    if (MuiAWT.isDisplayFrozen()) return;
            if (initfocus) {
                requestFocus();
                initfocus = false;
            }
            Image im = null;
            String hinttext = null;
            // Image and hint come from the current state; with no image array, neither is used.
            if (img != null) {
                im = img[ state ];
                hinttext = hint[ state ];
            }
            if (im != null)
                g.drawImage( im, 2, 2, null );
            else if (hinttext != null) {
                g.setColor( getBackground() );
                g.fillRect( 2, 2, width, height );
                g.setColor( getForeground() );
                g.setFont( MuiStyle.hintFont() );
                int len = (getFontMetrics( MuiStyle.hintFont() )
                           .stringWidth("(" + hinttext + ")"));
                int fontx = Math.max(0,(width - len)/2);
                g.drawString( "(" + hinttext + ")", fontx, height/2 );
            }
            // A disabled icon is crossed out: light gray diagonals over the image area with black
            // diagonals one pixel to each side.
            if (!active) {
                g.setColor( Color.lightGray  );
                g.drawLine( 2, 2, 2+width-1+0, 2+height-1 );
                g.drawLine( 2, 2+height-1, 2+width-1+0, 2 );
                g.setColor( Color.black );
                g.drawLine( 3, 2, 2+width-1+1, 2+height-1 );
                g.drawLine( 1, 2, 2+width-1-1, 2+height-1 );
                g.drawLine( 3, 2+height-1, 2+width-1+1, 2 );
                g.drawLine( 1, 2+height-1, 2+width-1-1, 2 );
            }
            // Two nested 3D rectangles frame the whole padded area; they are drawn raised normally
            // and sunk while pressed.
            g.setColor( Color.lightGray );
	    g.draw3DRect( 0, 0, width+3, height+3, !pressed );
            g.setColor( Color.gray );
	    g.draw3DRect( 1, 1, width+1, height+1, !pressed );
        } //paint
	

        public void focusGained(FocusEvent evt) {
            if (pressed)
                repaint();
        }
	
	
        public void focusLost(FocusEvent evt) {
            // Losing focus cancels the press so a release elsewhere cannot click.
            if (pressed){
                pressed = false;
                repaint();
            }
        } //focusLost
	

	public void mouseMoved(MouseEvent evt) {
	    tipReset(evt);
	}
	
	
	public void mouseDragged(MouseEvent evt) {
	    tipReset(evt);
	}
	
	
        private final int mousemode = 114;
	public void mouseClicked(MouseEvent evt) { }
	
	
	public void mousePressed(MouseEvent evt) {
	    tipCancel();
	    // Only a plain left press arms the click.
	    if (evt.isPopupTrigger()
		|| (evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0
		|| (evt.getModifiers() & MouseEvent.BUTTON2_MASK) != 0)
		return;
	    if (!active) return;
	    pressed = true;
	    repaint();
	}

		
	public void mouseReleased(MouseEvent evt) {
	    tipCancel();
	    // The press is read before clearing, so the click check below knows whether this release
	    // ends an armed press.
	    boolean wasdown = pressed;
	    pressed = false;
	    repaint();
	    // A popup trigger, or a meta-down release on Linux, shows the menu instead of clicking.
	    // Presses with these buttons were never armed, so no click can follow.
	    if (evt.isPopupTrigger()
                || (WinPeer.isLinux() && evt.isMetaDown())
                ) {
		// throw up default popup menus
		MuiPopupMenu menu = new MuiPopupMenu( owner );
        // The checkbox label must equal xMesgActive so muiAction recognizes it; it starts checked
        // when active.
        if ((options & USERACTIVE) != 0) {
		   menu.add(new MuiCheckboxMenuItem( owner, xMesgActive, owner.active ));
           menu.addSeparator();
        }
		MuiMenuItem mi;
		menu.add(mi = new MuiMenuItem( null, xMesgTip ));
		// The tip item is enabled only if at least one state has a non-null hint.
		boolean hashint=false;
		for (int i=0; !hashint && i<hint.length; i++)
		    if (hint[ i ] != null) hashint=true;
		mi.setEnabled( hashint );
		if (MuiSystem.theBlackBoard != null)
		    menu.add(new MuiMenuItem( null, xMesgBB ));
		menu.addSeparator();
		menu.add(new MuiMenuItem( xMesgCancel ));
		// The menu is attached to this canvas and shown at its top-left corner; its choices are
		// handled by muiAction by label.
		add(menu);
		menu.show(this, 0, 0);
		return;
	    }
	    // A click needs an active icon and a press that survived until release; an exit, re-entry
	    // or focus change in between clears it.
	    if (!active || !wasdown) return;
            if ((options & 0x400) == 0
                && scriptlabel != null)
            {
                MuiScriptRecorder rec = MuiSystem.theScriptRecorder;
                if (rec != null)
                    rec.post( owner, codeMuiIcon, scriptlabel,
                              ((options & SCRIPTSTATE) != 0
                               ? new RefIntVar( state ) : null) );
            }
	    if (notifee != null)
		notifee.muiAction( owner, clickarg[ state ], null );
	}
	

	public void mouseEntered(MouseEvent evt) {
	    // Starts the tooltip for the current state's hint only when active, and drops a press left
	    // over from an earlier visit.
	    if (active) tipInit(evt, hint[ state ] );
	    if (pressed){
		pressed = false;
		repaint();
	    }
	}
	
	
	public void mouseExited(MouseEvent evt) {
	    // Cancels the tooltip, and leaving the canvas cancels the press, so releasing outside does
	    // nothing.
	    tipCancel();
	    if (pressed){
		pressed = false;
		repaint();
	    }
	}
	
	
	public void keyTyped(KeyEvent evt) { }
	
	
	public void keyPressed(KeyEvent evt) {
	    // Same forwarding as the outer keyPressed, for keys pressed while the canvas has focus.
	    tipReset();
	    if (notifee != null)
		notifee.muiAction(owner, evt, null );
	}
	

	public void keyReleased( KeyEvent evt ) { }
        

    } //class Icon
        

    private void sendBB() {
        // Nothing is sent without a transmitter or while it holds the blackboard's no-cell value.
        if (bbXmt == null)
            return;
        int dst = bbXmt.get();
        if (dst == MuiSystem.theBlackBoard.notACell())
            return;
        int type = 0;
        // Bit 0 holds active and the state sits above it; active with state 2 gives 1|(2<<1)=5 and
        // the text "Active,2".
        type = (type | (active ? 0x1 : 0x0)
                | (state << 1));
        String str
            = (active ? "Active" : "Inactive") + ","
            + Integer.toString(state);
        MuiSystem.theBlackBoard.setCell(dst, parentWindowOf(),
                                        scriptlabel,
                                        new RefIntVar( type ), str);
    } //sendBB


    /**
     * Under the bbRcv lock it unregisters, resets the cell to none, then either parses the text
     * into bbRcv or sets the number and formats it back as text.
     */
    private boolean setupBBRcv(String str, int rcv, boolean makescript) {
        boolean ok = false;
        synchronized (bbRcv) {
            MuiSystem.theBlackBoard.removeReceiver(this);
            bbRcv.set(MuiSystem.theBlackBoard.notACell());
            MoiStr jms = MuiSystem.theBlackBoard.getMoiStr();
            if (str != null) {
                try {
                    jms.strValue(str, bbRcv);
                    ok = true;
                } catch (NumberFormatException e) {
                } catch (IllegalArgumentException e) { }
            }
            else {
                try {
                    bbRcv.set( rcv );
                    str = jms.valueStr( bbRcv );
                    ok = true;
                } catch (IllegalArgumentException e) { }
            } //if
            // Registers as a receiver only for a real cell, so a failed parse leaves the icon
            // unsubscribed.
            if (bbRcv.get() != MuiSystem.theBlackBoard.notACell())
                MuiSystem.theBlackBoard.addReceiver(this,
                                                    bbRcv.get(),
                                                    AwtX.parentWindowOf(this),
                                                    scriptlabel);
        } //synchronized
        // Only dialog-driven changes pass makescript=true and record a BBSrc step, which replay
        // then applies with makescript=false.
        if (ok && makescript
            && (options & 0x400) == 0)
        {
            MuiScriptRecorder rec = MuiSystem.theScriptRecorder;
            if (rec != null)
                rec.post( this, codeMuiIcon, scriptlabel,
                          str, "BBSrc" );
        }
        return ok;
    } //setupBBRcv


    /**
     * Same parse-or-format steps as setupBBRcv, but nothing is registered; sendBB reads bbXmt each
     * time it publishes.
     */
    private boolean setupBBXmt(String str, int xmt, boolean makescript) {
        boolean ok = false;
        synchronized (bbXmt) {
            bbXmt.set(MuiSystem.theBlackBoard.notACell());
            MoiStr jms = MuiSystem.theBlackBoard.getMoiStr();
            if (str != null) {
                try {
                    jms.strValue(str, bbXmt);
                    ok = true;
                } catch (NumberFormatException e) {
                } catch (IllegalArgumentException e) { }
            }
            else {
                try {
                    bbXmt.set( xmt );
                    str = jms.valueStr( bbXmt );
                    ok = true;
                } catch (IllegalArgumentException e) { }
            } //if
        } //synchronized
        // Records a BBDst step only for dialog-driven changes, unless option bit 0x400 is set.
        if (ok && makescript
            && (options & 0x400) == 0)
        {
            MuiScriptRecorder rec = MuiSystem.theScriptRecorder;
            if (rec != null)
                rec.post( this, codeMuiIcon, scriptlabel,
                          str, "BBDst" );
        }
        return ok;
    } //setupBBXmt


    public void muiAction( Object source, Object arg, Object addarg )
    {
	if (source instanceof MuiMenuItem) {
	    String cmd = ((MuiMenuItem) source).getLabel();
	    if (cmd.equals(xMesgTip)) {
		// Shows the current hint, the script label or an empty string, and all hints joined with
		// "\nvs\n".
		new MuiComponent.TipDialog(MuiDialog.parentMuiFrameOf(this),
				  this,
				  new Frase(hint[ state ]),
				  (scriptlabel != null ? scriptlabel : ""),
				  StringX.deparse2(hint,"\nvs\n",true));
		return;
	    }
            if (cmd.equals(xMesgBB)
                && MuiSystem.theBlackBoard != null) {
                // initBB runs before the picker, which edits bbRcv and bbXmt and reports back
                // through muiAction with a Dialog source and that same object as arg.
                initBB();
                MuiSystem.theBlackBoard
                    .buildCellPickDialog(icon, this,
                                         new Frase(MuiStdBtn.xBBTitle
                                                   + MuiDialog.xTcs()
                                                   + hint[ state ]),
                                         xMesgBBSrcE, bbRcv,
                                         xMesgBBDstE, bbXmt);
            }
	}
	if (source instanceof MuiCheckboxMenuItem) {
	    String cmd = ((MuiCheckboxMenuItem) source).getLabel();
	    boolean on = ((MuiCheckboxMenuItem) source).getState();
	    // The checkbox sets the flag directly, then repaints, publishes and records the new value
	    // under codeActive unless option bit 0x400 is set.
	    if (cmd.equals(xMesgActive)) {
		active = on;
                icon.repaint();
                sendBB();
                if ((options & 0x400) == 0) {
                    MuiScriptRecorder rec = MuiSystem.theScriptRecorder;
                    if (rec != null)
                        rec.post( this, codeMuiIcon, scriptlabel,
                                  new RefBoolVar( active ), codeActive );
                }
            }
        }

        // bbrcv = source=Dialog, arg=this.bbRcv
        if (source instanceof Dialog && arg == bbRcv)
            setupBBRcv(null, ((RefInt) arg).get(), true);

        // bbxmt = source=Dialog, arg=this.bbXmt
        if (source instanceof Dialog && arg == bbXmt)
            setupBBXmt(null, ((RefInt) arg).get(), true);
    } // MuiAction
    

    public boolean cellEvaluated(int cell, RefObj valref, String valstr, boolean isloop) {
        // A disabled icon ignores cell values and reports false.
        if (! active) return false;
        // With no value object, any non-empty text clicks the current state.
        if (valref == null) {
            if (valstr.length() > 0) {
                if (notifee != null)
                    notifee.muiAction( this, clickarg[ state ], null );
                return true;
            } else
                return false;
        }
        // Numeric values click when nonzero, e.g. 0.0 gives false and 3 gives a click; values that
        // cannot convert return false.
        try {
            RefFlintVar var
                = new RefFlintVar(0L);
            var.set(valref);
            if (var.getDbl() == 0.0) return false;
            if (notifee != null)
                notifee.muiAction( this, clickarg[ state ], null );
            return true;
        } catch (IllegalArgumentException e) { return false; }
    } //cellEvaluated
        
        
    /**
     * Allocates an image buffer of width*height*3 in pixel memory and reads the file as TIFF. If
     * that fails with error code -10 it tries BMP; other errors propagate.
     */
    static ImageProducer MuiIconLoad(String path, int width, int height) throws JpxerrnoException {
	Jpximage img = null;
        JpixelMem mem = null;
        try {
            img = new Jpximage();
            mem = new JpixelMem(1,width*height*3);
            img.pximage_memory3( mem.getAdrs(),
                                 mem.getSize(),
                                 new Jpxy( width, height ),
                                 0, 1, 8, 3, 67,
                                 0, 0.0f, 0.0f, 0 );
            try {
                Jpxipl.pxio8_tifread( null, img, null, path, 0, null,
                                      361 );
            } catch (JpxerrnoException e) {
                if (e.errcode != -10)
                    throw e;
                try {
                    Jpxipl.pxio8_bmpread( null, img, null, path, null,
                                          361 );
                } catch (JpxerrnoException e2) { throw e2; }
            }
            return JpximageAwtGlue.createMemoryImageSource( img );
        } finally {
            if (img != null) img.destruct();
            if (mem != null) mem.free();
        }
    } //MuiIconLoad
		    
}
