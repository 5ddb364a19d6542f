/*
 * Binds an AWT checkbox to one bit field of a shared integer variable, so several on/off inputs
 * can share one integer word. The checked state is derived by masking the variable and comparing
 * the result with a masked test value; `sense` decides whether a match means checked or unchecked.
 * User changes arrive through item events, the Enter key and script replay. Each writes the masked
 * bits back, then resyncs the checkbox through `updateVar`, notifies the notifee with a copy of
 * the variable and may record a script step and post to the blackboard. Layout is measured once in
 * `setlayout` and reused by `layout` and `getPreferredSize`.
 */
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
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

/**
 * MuiOnInput.
 * <p>
 * On/off input widget (boolean).
 */
class MuiOnInput
extends      MuiComponent
implements   MuiInput, MuiInputee, MuiScriptListener, FocusListener, ItemListener, MuiScriptSnap, MouseListener, MouseMotionListener, KeyListener, MuiBlackBoardListener {
	protected RefInt   var;                     //   reference to global variable
	protected int      bitmask;                 //   integer "word" can hold more than one var
	/**
	 * Stored already masked by the constructor, so it can be compared directly with `var.get() &
	 * bitmask`.
	 */
	protected int      testvalue;               //   for this var
	protected Checkbox chk;                     //   on/off input
	/**
	 * True means checked when the masked bits equal `testvalue`; false inverts this.
	 */
	protected boolean  sense;
	/**
	 * Last checked state this widget applied; `updateVarEvenFrozen` keeps it in step with the
	 * variable.
	 */
	protected boolean  state;
	/**
	 * Bits 0x7 give the initial appearance, 0x30 the label placement, 0x400 suppresses script
	 * recording, 0x800 pads to text-field height and 0x4000 derives the long label from the script
	 * label.
	 */
	protected int      options;
	protected String   scriptLabel;             //   label used in scripts
	protected String   label;                   //   as appears on screen
	protected String   longLabel;

	/**
	 * Holds a separate label component only when `setLabels` decides one is needed; when null,
	 * `paint` draws the label text itself.
	 */
	protected Object lab = null;             // MuiLabel or MuiLabelN or null;

	private static final String codeMuiOnInput = "MuiOnInput";
	private static       String mesgTrue     = "true";
	private static       String mesgFalse    = "false";
	private static       String mesgEnabled  = "enabled";
	private static       String mesgDisabled = "disabled";
	private static       String mesgOn       = "on";
	private static       String mesgOff      = "off";

	static {
		// Runs once at class load and replaces each default message with its translation, so later
		// uses always see the translated text.
		MoiFrases frases = new MoiFrases("MuiOnInput");
		mesgTrue     = frases.xyz("true", "control's label");
		mesgFalse    = frases.xyz("false", "control's label");
		mesgEnabled  = frases.xyz("enabled", "control's label");
		mesgDisabled = frases.xyz("disabled", "control's label");
		mesgOn       = frases.xyz("on", "control's label");
		mesgOff      = frases.xyz("off", "control's label");
	}


	//***********************************************************************
	//*    public
	//***********************************************************************

	/**
	 * Creates a new on/off input widget (checkbox).
	 * @param notifee  object (MuiInputee) to receive notification of change in state  [null => none]
	 * @param var      variable whose value to watch/control
	 * @param bitmask  bits of var that belong to this input
	 * @param testval  value the masked bits are compared with
	 * @param frase    translator for label  [null => untranslated labels]
	 * @param label    label text  [null => none]
	 * @param sense    true => checked when the masked bits equal testval; false => checked when they differ
	 * @param active   true => user can change the state
	 * @param options  appearance and layout options
	 */
	public MuiOnInput(MuiInputee notifee, RefInt var, int bitmask, int testval, MoiFrase frase,
	                  String label, boolean sense, boolean active, int options) {
		this(notifee, var, bitmask, testval, frase, label, null, sense, active, options);
	}

	/**
	 * Creates a new on/off input widget (checkbox).
	 * @param notifee   object (MuiInputee) to receive notification of change in state  [null => none]
	 * @param var       variable whose value to watch/control
	 * @param bitmask   bits of var that belong to this input
	 * @param testval   value the masked bits are compared with
	 * @param frase     translator for label  [null => untranslated labels]
	 * @param label     label text  [null => none]
	 * @param scriptLbl null || (substituted for label in the script)
	 * @param sense     true => checked when the masked bits equal testval; false => checked when they differ
	 * @param active    true => user can change the state
	 * @param options   appearance and layout options
	 */
	public MuiOnInput(MuiInputee notifee, RefInt var, int bitmask, int testval, MoiFrase frase,
	                  String label, String scriptLbl, boolean sense, boolean active, int options) {
		this(notifee, var, bitmask, testval, frase, label, null, scriptLbl, sense, active, options);
	}

	public MuiOnInput(MuiInputee notifee, RefInt var, int bitmask, int testval, MoiFrase frase,
	                  String label, String longLbl, String scriptLbl, boolean sense, boolean active, int options) {
		this(notifee, var, bitmask, testval, frase, 0, label, longLbl, scriptLbl, sense, active, options);
	}

	public MuiOnInput(MuiInputee notifee, RefInt var, int bitmask, int testval, MoiFrase frase,
	                  int labelN, String label, boolean sense, boolean active, int options) {
		this(notifee, var, bitmask, testval, frase, labelN, label, null, null, sense, active, options);
	}

	public MuiOnInput(MuiInputee notifee, RefInt var, int bitmask, int testval, MoiFrase frase,
	                  int labelN, String label, String scriptLbl, boolean sense, boolean active, int options) {
		this(notifee, var, bitmask, testval, frase, labelN, label, null, scriptLbl, sense, active, options);
	}

	public MuiOnInput(MuiInputee notifee, RefInt var, int bitmask, int testval, MoiFrase frase,
	                  int labelN, String label, String longLbl, String scriptLbl, boolean sense, boolean active, int options) {
		super(notifee);
		this.var      = var;
		this.bitmask  = bitmask;
		// Masking here means a test value with bits outside the mask can never make the comparison
		// fail, e.g. bitmask 0x6 and testval 0x5 store 0x4.
		this.testvalue= testval & bitmask;
		this.notifee  = notifee;
		this.sense    = sense;
		this.active   = active;
		this.options  = options;
		// `options` must be set before `setLabels` runs, because that method reads bit 0x4000.
		this.appear0  = options & 7;
		this.appear1  = options & 7;

		// Example: with bitmask 0x6, testvalue 0x4 and var 0x5, the masked value is 0x4, so the
		// box starts checked when sense is true and unchecked when it is false.
		if(sense) {
			state = (var.get() & bitmask) == testvalue;
		} else {
			state = (var.get() & bitmask) != testvalue;
		}
		chk = new Checkbox(isLinux ? " " : null,
		                   null,
		                   state);

		setLabels(frase, labelN, label, longLbl, scriptLbl);

		add(chk);
		chk.setEnabled(active);
		MuiStyle.setStyle(this);                     // for color and font
		// With accessible default fonts the checkbox keeps its platform font.
		if (!MuiStyle.accessibleDefaultFonts)  {
			chk.setFont(getFont());                  // *** un-necessary ???
		}
		setColor();
		addFocusListener(this);
		chk.addFocusListener(this);
		chk.addItemListener(this);
		chk.addKeyListener(this);
	}

	@Override
	protected void finalize() throws Throwable {
		// Cancels any pending tooltip before the object is discarded.
		tipCancel();
		super.finalize();
	}

	public void setLabels(MoiFrase frase, String label, String scriptLabel) {
		setLabels(frase, label, null, scriptLabel);
	}

	public void setLabels(MoiFrase frase, String label, String longLabel, String scriptLabel) {
		setLabels(frase, 0, label, longLabel, scriptLabel);
	}

	public void setLabels(MoiFrase frase, int labelN, String label, String scriptLabel) {
		setLabels(frase, labelN, label, null, scriptLabel);
	}

	public void setLabels(MoiFrase frase, int labelN, String label, String longLabel, String scriptLabel) {
		// The script label falls back to the untranslated label, and then to an empty string, so
		// it is never null after this line.
		this.scriptLabel = scriptLabel != null ? scriptLabel :
		                   label       != null ? label       : "";
		this.label    = frase !=null ? frase.xyz(label,"checkbox")   : label;
		this.longLabel= longLabel==null ? this.label : frase != null ? frase.xyz(longLabel,"checkbox") : longLabel;
		if ((options & 0x4000) != 0) {
			// With option 0x4000, the long label is derived from the script label instead of the
			// given long label.
			this.longLabel= frase != null ? frase.xyz(StringX.sub0string(this.scriptLabel),"checkbox") : StringX.sub0string(this.scriptLabel);
		}
		// Newlines are flattened only in the script and long labels; the on-screen label keeps
		// them.
		if (this.scriptLabel != null && this.scriptLabel.indexOf('\n') >= 0) {
			this.scriptLabel = this.scriptLabel.replace('\n', ' ');
		}
		if (this.longLabel != null && this.longLabel.indexOf('\n') >= 0) {
			this.longLabel = this.longLabel.replace('\n', ' ');
		}
		// Any previous label component is removed first, so calling this again replaces the label
		// instead of stacking a second one.
		if (lab != null) {
			if (lab instanceof MuiLabel)  remove((MuiLabel) lab);
			if (lab instanceof MuiLabelN) remove((MuiLabelN)lab);
			lab = null;
		}
		// A real label component is created only for old Java on Linux, a nonzero `labelN`, or
		// when peer widgets are preferred; otherwise the text is painted directly.
		if (label != null && (
		                       (isLinux && JavaX.javaVersion() <= JavaX.javaVersion(1,3,1))       ||
		                       labelN != 0 ||
		                       MuiStyle.accessiblePreferPeerWidgets
		                     )) {
			if (labelN == 0) {
				lab = new MuiLabel(this.label, MuiStyle.labelFont());
				add((MuiLabel) lab);
			} else {
				lab = new MuiLabelN(this.label, MuiStyle.labelFont(), labelN, 
				                    !MuiStyle.accessibleDefaultFonts ? MuiStyle.inputFont() :
				                                                       (new TextField()).getFont());
				add((MuiLabelN) lab);
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		// Only Enter pressed on the focused checkbox toggles; other keys are left to the checkbox
		// itself.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER && chk.equals(evt.getSource()) && chk.hasFocus()) {
			// Appearance 5 of the current mode rejects input with a beep and leaves the variable
			// unchanged.
			if ((!active ? appear0 : appear1) == 5) {
				MuiStyle.beepOnInputReject(); 
				return;
			}
			synchronized(this) {
				// Toggles by writing the opposite of the current state. Example: sense true and
				// state false, so the bits are set to `testvalue`; if state were true, the bits
				// would be cleared.
				if (state != sense) { var.set((var.get() & ~bitmask) | testvalue);  ;}
				else                { var.set(var.get() & ~bitmask); ;}
			}
			// The new state is read back from the variable here rather than set directly, so the
			// checkbox always reflects what was written.
			updateVar();
			if ((options & 0x400) == 0) {
				MuiScriptRecorder theScriptRecorder = MuiSystem.theScriptRecorder;
				if (theScriptRecorder != null)
					scriptSnap(theScriptRecorder, 0);
			}
			// The notifee receives a clone, so it cannot alter this widget's variable through the
			// argument.
			if(notifee != null) notifee.muiAction(this, var.clone(), null);
		}
	}
	
	@Override
	public void keyTyped(KeyEvent evt) {                              // NOP
	}
	
	@Override
	public void keyReleased(KeyEvent evt) {                           // NOP
	}
	
	@Override
	public void itemStateChanged(ItemEvent evt) {
		tipCancel();
		// By the time this event arrives the checkbox has already flipped, so a rejected change
		// must be undone by resyncing from the variable, even while the display is frozen.
		if ((!active ? appear0 : appear1) == 5) {
			updateVarEvenFrozen(); 
			MuiStyle.beepOnInputReject(); 
			return;
		}
		boolean bb = false;
		synchronized(this) {
			// `bb` records whether the event came from this checkbox; only then are script
			// recording and notification done.
			if (evt.getSource() instanceof Checkbox &&
			    chk.equals(evt.getSource())) {
				// The checkbox's new state is taken as given. Example: sense false and the box
				// becomes checked, so state differs from sense and the masked bits are cleared,
				// which makes the masked value differ from a nonzero `testvalue`.
				if ((state = chk.getState()) == sense) { var.set((var.get() & ~bitmask) | testvalue);  ;}
				else                                   { var.set(var.get() & ~bitmask); ;}
				bb = true;
			}
		}
		if (bb && (options & 0x400) == 0) {
			MuiScriptRecorder theScriptRecorder = MuiSystem.theScriptRecorder;
			if (theScriptRecorder != null)
				scriptSnap(theScriptRecorder, 0);
		}
		if (bb && notifee != null)
			notifee.muiAction(this, var.clone(), null);
		// Posts the resulting on/off value to the configured blackboard cell, if there is one.
		sendBB();
	}

	/**
	 * Layout results from `setlayout`, in pixels relative to this container; `labely` is a text
	 * baseline when the label is painted directly and a top edge when a label component is used.
	 */
	protected int  labelx = 0;
	protected int  labely = 0;
	protected int  labelwidth = 0;
	protected int  labelheight = 0;
	protected int  dimwidth = 0;
	protected int  dimheight = 0;
	protected int fieldx;
	protected int fieldy;
	protected int fieldwidth;
	protected int fieldheight;

	protected void setlayout() {
		synchronized(getTreeLock()) {
			// When neither placement bit is set, the default is 0x10: checkbox on the left, label
			// on the right.
			if ((options & 0x30) == 0) {
				options &= ~0x30;
				options |= 0x10;
			}
			Dimension dimx = chk.getPreferredSize();
			// *** incomplete: this may be incorrect insets
			getFontMetrics(chk.getFont());
			fieldwidth  = dimx.width;
			fieldheight = dimx.height;
			// `ax` is the total vertical padding split above and below the checkbox. With 0x800 it
			// grows so the row is as tall as a one-line text field.
			int ax = 4;
			if ((options & 0x800) != 0) {
				ax = MuiStyle.getFieldHeight(1, getFontMetrics(MuiTextField.getDefaultFont())) - fieldheight;
				ax = Math.max(0, ax);
			}
			// When the checkbox has no size yet, `fieldheight` stays 0, so the next `layout` or
			// `getPreferredSize` call runs this method again.
			if (dimx.height == 0) return;                               // not initialized, yet

			// Both side margins are always 0 here and only take part in the sums.
			int wl = 0;
			int wr = 0;
			FontMetrics fontl = getFontMetrics(MuiStyle.labelFont());
			labelwidth  = label != null ? fontl.stringWidth(label) : 0;
			labelheight = fontl.getHeight();
			int leading = fontl.getLeading();
			int spacewidth = label != null ? fontl.charWidth(' ') : 0;

			// A label component supplies its own preferred size, and the painted-label spacing and
			// leading are dropped.
			if (lab != null) {
				if (lab instanceof MuiLabel) {
					dimx = ((MuiLabel)lab).getPreferredSize();
					labelwidth  = dimx.width;
					labelheight = dimx.height;
				}
				if (lab instanceof MuiLabelN) {
					dimx = ((MuiLabelN)lab).getPreferredSize();
					labelwidth  = dimx.width;
					labelheight = dimx.height;
				}
				leading = 0;
				spacewidth = 0;
			}

			// Placement 0x20 puts the label above the checkbox. Example: label 50 wide and field
			// 20 wide give dimwidth 50 and fieldx min(30, 30) = 30.
			if ((options&0x30) == 32 && label != null){
				dimwidth    = Math.max(labelwidth, fieldwidth + wl + wr);
				dimheight   = fieldheight + ax + labelheight + leading;
				fieldx      = Math.min(dimwidth - fieldwidth - wl - wr, Math.max(0, labelwidth - fieldwidth));
				fieldy      = dimheight - fieldheight - ax/2;
				labelx      = 0;
				labely      = fontl.getAscent() + leading + ax/2;
				if (lab != null) {
					labely = Math.max(0, fieldy - labelheight + leading - 2);
					if (lab instanceof MuiLabel)  ((MuiLabel) lab).setAlignment(Label.CENTER);
					if (lab instanceof MuiLabelN) ((MuiLabelN)lab).setAlignment(Label.CENTER);
				}
			} else {
				// Side-by-side placement. Example: field 20, label 50 and space 4 give width 78;
				// 0x10 puts the field at 0 and the label at 24, and 0x30 puts the label at 4 and
				// the field at 58.
				dimwidth    = fieldwidth + labelwidth + wl + wr + 2 * spacewidth;
				dimheight   = fieldheight + ax;
				fieldy      = ax/2;
				labely      = fieldy + fieldheight - 1 - fontl.getMaxDescent() - Math.max(0, (fieldheight-labelheight)/2); // *** approx, should get ascent, descent etc from dimx; see MuiLabel
				if ((options&0x30) == 16) {
					fieldx = 0;
					labelx = fieldwidth + wr + wl + spacewidth;
				} else {
					labelx = spacewidth;
					fieldx = labelx + labelwidth + spacewidth;
				}
				if (lab != null) {
					if (lab instanceof MuiLabel) {
						((MuiLabel) lab).setAlignment(Label.CENTER);
						labely = fieldy + fieldheight - labelheight - Math.max(0, (fieldheight-labelheight)/2);
					}
					if (lab instanceof MuiLabelN) {
						((MuiLabelN) lab).setAlignment(Label.CENTER);
						// A multi-line label can be taller than the checkbox, so the height grows
						// to fit it and the label starts at the top.
						dimheight = Math.max(dimheight, labelheight);
						labely    = 0;
					}
				}
			}
		}
	}

	@Override
	public void doLayout() { layout(); }
	@Override
	public void layout() {
		// Measurements are cached; once `fieldheight` is nonzero, later label or font changes do
		// not recompute them here.
		if (fieldheight == 0) setlayout();
		setSize(dimwidth, dimheight);
		chk.setBounds(fieldx, fieldy, fieldwidth, fieldheight);
		if (lab != null) {
			if (lab instanceof MuiLabel)  ((MuiLabel)lab) .setBounds(labelx, labely, labelwidth, labelheight);
			if (lab instanceof MuiLabelN) ((MuiLabelN)lab).setBounds(labelx, labely, labelwidth, labelheight);
		}
	}
	@Override
	public Dimension getPreferredSize() {
		if (fieldheight == 0) setlayout();
		return new Dimension(dimwidth, dimheight);
	}
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	private void setColor() {
		// Colors are not touched while the display is frozen or when accessible default colors are
		// in use.
		if (MuiAWT.isDisplayFrozen()) { return; }
		if (MuiStyle.accessibleDefaultColors)  return;
		if (hasFocus()) {
			chk.setForeground(MuiStyle.foreColor);
		} else {
			chk.setForeground(MuiStyle.labelColor(active, !active?appear0:appear1));
		}
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getScriptLabel0() {
		return StringX.sub0string(scriptLabel);
	}
	
	/**
	 * Draws the label once in the given color straight onto the screen; a null color repaints to
	 * restore the normal look.
	 */
	public void flashLabel(Color color) {
		if (MuiStyle.accessibleDefaultColors) return;
		if (label == null) return;
		if (color == null) { repaint(); return; }
		Graphics g = null;
		try {
			// `getGraphics` returns null while the display is frozen, so nothing is drawn then.
			g = getGraphics();
			if (g != null) {
				if (!MuiStyle.accessibleDefaultFonts) {
					g.setFont(getFont());
				}
				g.setColor(color);
				g.drawString(label, labelx, labely);
			}
		} finally {
			// The graphics context from `getGraphics` is disposed here to release it, even if
			// drawing throws.
			if (g != null) g.dispose();
		}
	}
	
	@Override
	public void updateVar() {
		if (MuiAWT.isDisplayFrozen()) { return; }
		updateVarEvenFrozen();
	}
	
	protected void updateVarEvenFrozen() {
		synchronized(this) {
			final boolean nstate;
			if (sense) nstate = (var.get() & bitmask) == testvalue;
			else       nstate = (var.get() & bitmask) != testvalue;
			// The checkbox is written only when either the cached state or the widget shows a
			// different value, which avoids redundant `setState` calls.
			if (state != nstate || chk.getState() != nstate) {
				state = nstate;
				chk.setState(nstate);
			}
		}
	}
	
	@Override
	public void setVar(Object newvar) {
		if (!(newvar instanceof RefInt))  throw new IllegalArgumentException();
		synchronized(this) {
			var = (RefInt) newvar;
			updateVar();
		}
	}
	
	@Override
	public void updateVar(Object refval) {
		if (!(refval instanceof RefInt))  throw new IllegalArgumentException();
		synchronized(this) {
			if (var.get() == ((RefInt)refval).get())  return;
			var.set(((RefInt)refval).get());
			updateVar();
		}
	}       
	
	public void updateVar(int val) {
		synchronized(this) {
			if (var.get() == val)  return;
			var.set(val);
			updateVar();
		}
	}
	
	public RefInt getTheVar() {
		return var;
	}
	
	@Override
	public void setActive(boolean active, int appear) {
		this.setActive(active, appear, appear);
	}
	
	@Override
	public void setActive(boolean active, int appear0, int appear1) {
		// A call with the same mode and appearances does nothing.
		if (this.active  == active
		    && this.appear0 == appear0
		    && this.appear1 == appear1) {
			return;
		}
		setActiveMode(active, appear0, appear1);
	}
	
	private void setActiveMode(boolean active, int appear0, int appear1) {
		// The fields change even while frozen, but the checkbox and label are left untouched until
		// a later call.
		this.active  =  active;
		this.appear0 =  appear0;
		this.appear1 =  appear1;
		if (!MuiAWT.isDisplayFrozen()) {                            // not frozen
			chk.setEnabled(active);
			setColor();
			if (lab != null) {
				if (lab instanceof MuiLabel)  ((MuiLabel) lab).setActive(active, appear0, appear1);
				if (lab instanceof MuiLabelN) ((MuiLabelN)lab).setActive(active, appear0, appear1);
			} else {
				repaint();
			}
		}        
	}
	
	@Override
	public Graphics getGraphics() {
		if (MuiAWT.isDisplayFrozen()) { return null; }
		return super.getGraphics();
	}
	
	@Override
	public void paint(Graphics g) {                                   // draws the label when no label component is used
		super.paint(g);
		// Draws the label only when no label component exists; a focused checkbox is shown by a
		// dotted underline of every other pixel just below the baseline.
		if (lab == null && label != null) {
			g.setColor(MuiStyle.labelColor(this, active, !active?appear0:appear1));
			if (!MuiStyle.accessibleDefaultFonts) {
				g.setFont(this.getFont());
			}
			g.drawString(label, labelx, labely);
			if (chk.hasFocus()) {
				for(int j = labelx; j < labelx + labelwidth; j+=2) {
					g.drawLine(j, labely+1, j, labely+1);
				}
			}
		}
	}
	
	@Override
	public void setFont(Font font) {
		// With accessible default fonts, font changes are ignored entirely.
		if (MuiStyle.accessibleDefaultFonts) return;
		// The null check covers calls made before the checkbox exists.
		if (chk != null) {
			chk.setFont(font);  // *** un-necessary ???
		}
		super.setFont(font);
	}
	
	@Override
	public void focusGained(FocusEvent evt) {
		// An inactive widget hands the focus back to its parent.
		if (!active && getParent() != null) getParent().requestFocus();
		setColor();
		if (lab != null) {
			if (lab instanceof MuiLabel)  ((MuiLabel) lab).setUnderline(true);
			if (lab instanceof MuiLabelN) ((MuiLabelN)lab).setUnderline(true);
		} else {
			repaint();
		}
	}
	
	@Override
	public void focusLost(FocusEvent evt) {
		setColor();
		if (lab != null) {
			if (lab instanceof MuiLabel)  ((MuiLabel) lab).setUnderline(false);
			if (lab instanceof MuiLabelN) ((MuiLabelN)lab).setUnderline(false);
		} else {
			repaint();
		}
	}
	
	@Override
	public void scriptSnap(MuiScriptRecorder recorder, int mode) {
		// Mode 116 posts the long label together with enabled/disabled text; every other mode
		// posts the replay code and the current state.
		if (mode == 116) {
			recorder.post(this, longLabel, StringX.sub0string(scriptLabel), new RefBoolVar(state), state? mesgEnabled : mesgDisabled);
		} else {
			recorder.post(this, codeMuiOnInput, StringX.sub0string(scriptLabel), new RefBoolVar(state));
		}
	}
	
	@Override
	public int applyToComponent(String code, String lbl, int fudge, Object [] args, int argc) {
		// Checks run in order: matching code, a script label matching under `fudge`, active, and a
		// RefBool first argument. The first failure decides the result.
		if(!code.equals(codeMuiOnInput))                         return MuiScriptListener.NOTME;
		if(!StringX.sub0fudgeEquals(lbl, scriptLabel, fudge))  return MuiScriptListener.NOTME;
		if (!active)                                             return MuiScriptListener.INACTIVE;
		if(argc < 1 || !(args[0] instanceof RefBool))            return MuiScriptListener.BADOBJ;
		// A rejected appearance still reports APPLIED but leaves the variable unchanged.
		if ((!active ? appear0 : appear1) == 5) {
			return MuiScriptListener.APPLIED; 
		}
		synchronized(this) {
			// A true argument equal to sense sets the masked bits to `testvalue`; otherwise they
			// are cleared. Example: sense false with argument false sets them.
			if (((RefBool)args[0]).get() == sense) { var.set((var.get() & ~bitmask) | testvalue); ;}
			else                                   { var.set(var.get() & ~bitmask); ;}
		}
		updateVar();
		if(notifee != null) notifee.muiAction(this, var.clone(), null);
		sendBB();
		return MuiScriptListener.APPLIED;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// The popup trigger is checked on click on Linux and on release elsewhere.
		if (isLinux && isMyPopupTrigger(e)) {
			mousePopupTriggered(e);
			e.consume();
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		tipCancel();
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		tipCancel();
		if (!isLinux && isMyPopupTrigger(e)) {
			mousePopupTriggered(e);
			e.consume();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Tooltip timing starts on enter, restarts on each move or drag, and is cancelled on exit
		// or press.
		tipInit(e);
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		tipCancel();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		tipReset(e);
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		tipReset(e);
	}
	
	private void mousePopupTriggered(MouseEvent e) {
		MuiPopupMenu pm = new MuiPopupMenu(this);
		MuiMenuItem mi;
		pm.add(mi = new MuiMenuItem(null, xMesgTip, eMesgTip));
		// The tip entry stays disabled when there is no tip text.
		mi.setEnabled(tiptext() != null);
		pm.addSeparator();
		// The blackboard entry appears only when a blackboard exists.
		if (MuiSystem.theBlackBoard != null) {
			MuiMenuItem bb;
			pm.add(bb = new MuiMenuItem(null, xMesgBB, eMesgBB));
			pm.addSeparator();
		}
		pm.add(new MuiMenuItem(xMesgCancel));
		add(pm);
		pm.show(this, 0, 0);
	}

	@Override
	public void setTip(MoiFrase frase, String tip0) {
		setTip(frase, tip0, tip0);
	}

	@Override
	public void setTip(MoiFrase frase, String tip0, String tip1) {
		super.setTip(frase, tip0, tip1);
		// Mouse listeners are kept only while a tip is set, on this container, the checkbox and
		// any label component alike.
		if (this.tip0 == null && this.tip1 == null) {
			removeMouseMotionListener(this);
			removeMouseListener(this);
			chk.removeMouseMotionListener(this);
			chk.removeMouseListener(this);
			if (lab != null && lab instanceof MuiLabel)  { ((MuiLabel) lab).removeMouseMotionListener(this); ((MuiLabel) lab).removeMouseListener(this); }
			if (lab != null && lab instanceof MuiLabelN) { ((MuiLabelN)lab).removeMouseMotionListener(this); ((MuiLabelN)lab).removeMouseListener(this); }
		} else {
			addMouseMotionListener(this);
			addMouseListener(this);
			chk.addMouseMotionListener(this);
			chk.addMouseListener(this);
			if (lab != null && lab instanceof MuiLabel)  { ((MuiLabel) lab).addMouseMotionListener(this); ((MuiLabel) lab).addMouseListener(this); }
			if (lab != null && lab instanceof MuiLabelN) { ((MuiLabelN)lab).addMouseMotionListener(this); ((MuiLabelN)lab).addMouseListener(this); }
		}
	}

	@Override
	public void muiAction(Object src, Object param, Object param1) {  // from popup menu items
		if (src instanceof MuiMenuItem) {
			// Popup entries are identified by their script labels.
			final String mi = ((MuiMenuItem) src).getScriptLabel0();
			if (mi.equals(eMesgTip)) {
				new TipDialog(MuiDialog.parentMuiFrameOf(this), this, new Frase(label != null ? label : ""), scriptLabel != null ? StringX.sub0string(scriptLabel) : "", tiptext());
			} else if (mi.equals(eMesgBB)) {
				// The transmit and receive cell references are prepared before the blackboard's
				// cell-pick dialog uses them.
				initBB();
				MuiSystem.theBlackBoard.buildCellPickDialog(this, this, new Frase(MuiStdBtn.xBBTitle + MuiDialog.xTcs() + getLabel()), xMesgBBSrc, bbRcv, xMesgBBDst, bbXmt);
			}
		}
	}

	private void sendBB() {
		// Nothing is sent unless a transmit cell is configured and it is a real cell.
		if (bbXmt == null) return;
		final int xmt = bbXmt.get();
		if (xmt == MuiSystem.theBlackBoard.notACell()) return;
		final boolean on;
		if(sense) on = (var.get() & bitmask) == testvalue;
		else      on = (var.get() & bitmask) != testvalue;
		MuiSystem.theBlackBoard.setCell(xmt, parentWindowOf(), StringX.sub0string(scriptLabel), var, on? "On" : "Off");
	}

	@Override
	public boolean cellEvaluated(int cell, RefObj val, String caption, boolean on) {  // MuiBlackBoardListener
		return false;
	}
}
