/*
 * Binds a RefString variable to a labelled single-line MuiTextField, optionally formatting and
 * parsing it through a MoiStr, and commits edits back to the variable, the blackboard, the script
 * recorder and the notifiee. The mode character chooses what the field holds: 't' shows the
 * variable, 'x', 'r', 'R' and 'W' hold a blackboard cell reference, and 's' shows a status
 * message. setlayout computes geometry into cached fields, and layout, getPreferredSize and
 * getTextFieldPosition recompute it only when stretching is on or nothing has been computed yet.
 * The popup menu is rebuilt on every trigger, and LargeDialog edits the value in a bigger field
 * before sending it through the same commit path as a typed Enter.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import java.util.Vector;

class
MuiTextInput
extends MuiComponent
implements MuiInput, MuiInputee, MuiBlackBoardListener, MuiScriptListener,
	MouseListener, MouseMotionListener, MuiScriptSnap, FocusListener
{
	/**
	 * Option bits ORed into the constructor's style argument, which is also kept in options; the
	 * low three bits hold the appearance value and bits 0x30 the label placement.
	 */
	public static final int AUTOTRIM = 0x80000;
	public static final int NOAUTOENTER = 0x20000;
	public static final int NOTIFY1 = 0x40000;
	public static final int CARETRIGHT = 0x100000;
	public static final int CLEARONCE = 0x200000;

	protected static final String  codeMuiTextInput =
		"MuiTextInput";
	protected static final String  codeFormat =
		"Format";

	/**
	 * Variable being edited; setVar can replace it, and committed text is written into it directly
	 * or through varstr.
	 */
	private RefString      varRef;
	private MuiTextField textField;
	/**
	 * Either a MuiLabel, a MuiLabelN or null; when null, paint draws the label text itself at
	 * labelx/labely.
	 */
	private Object labelComponent;
	/**
	 * 't' keyed entry, 'x' blackboard destination, 'r' blackboard source, 'R' blackboard read, 'W'
	 * blackboard write, 's' status display; sendText, textSuffix and the menus all switch on it.
	 */
	private char           mode			= 't';

	private int            options;
	private String         label;
	private String         longLabel;
	private String         scriptLabel;
	private String         suffix			= "";
	private short          columns;
	/**
	 * Values with the most recent first, without duplicates and capped at 100 entries by
	 * addHistory.
	 */
	private Vector		   history			= null;
	private MoiStr			varstr			= null;

	// Layout
	private Font	   labelFont;
	/**
	 * Geometry filled in by setlayout; labely is a text baseline when paint draws the label and a
	 * top edge when labelComponent exists.
	 */
	private int		   labelx;
	private int		   labely;
	private int		   labelwidth;
	private int		   labelheight;
	private int		   dimwidth;
	private int		   dimheight;
	private int		   fieldx;
	private int		   fieldy;
	private int		   fieldwidth;
	/**
	 * Stays 0 until setlayout gets a non-zero preferred field height, which is what makes the
	 * layout getters compute.
	 */
	private int		   fieldheight;

	public
	MuiTextInput(MuiInputee notifiee, MoiFrase frase,
		String label, RefString var, int nColumns, boolean active,
		int style)
	{
		// Shortest form: no long label, no formatter, default label width.
		this(notifiee, frase, label, null, var, nColumns, active, style);
	}

	public
	MuiTextInput(MuiInputee notifiee, MoiFrase frase,
		String label, String longLabel, RefString var, int nColumns, boolean active,
		int style)
	{
		this(notifiee, frase, label, longLabel, var, null, nColumns, active, style);
	}

	public
	MuiTextInput(MuiInputee notifiee, MoiFrase frase,
		String label, String longLabel, RefString var, MoiStr varstr, int nColumns, boolean active,
		int style)
	{
		this(notifiee, frase, label, null, longLabel, var, varstr, nColumns, active, style);
	}

	public
	MuiTextInput(MuiInputee notifiee, MoiFrase frase, int wLabel,
		String label, String longLabel, RefString var, MoiStr varstr, int nColumns, boolean active,
		int style)
	{
		// Passes a null script label, so the constructor falls back to label for the script name.
		this(notifiee, frase, wLabel, label, null, longLabel, var, varstr, nColumns, active, style);
	}

	public
	MuiTextInput(MuiInputee notifiee, MoiFrase frase,
		String label, String longLabel, String scriptLabel, RefString var, MoiStr varstr, int nColumns, boolean active,
		int style)
	{
		// A label width of 0 selects MuiLabel instead of MuiLabelN if a separate label component
		// is used at all.
		this(notifiee, frase, 0, label, longLabel, scriptLabel, var, varstr, nColumns, active, style);
	}

	public
	MuiTextInput(MuiInputee notifiee, MoiFrase frase, int wLabel,
		String label, String longLabel, String scriptLabel, RefString var, MoiStr varstr, int nColumns, boolean active,
		int style)
	{
		super(notifiee);

		// Only the NOTIFY1 and CLEARONCE bits (0x40000 | 0x200000 = 0x240000) are passed to the
		// field.
		textField =
			new MuiTextField
			(	this,
				var.get(),
				nColumns,
				true,
				style & 0x240000
			);
		// Unless NOAUTOENTER is set, the field reports typed text when it loses focus, as if Enter
		// had been pressed.
		textField.setNotifyWhenFocusLostAfterKeyTyped((style & NOAUTOENTER) == 0);
		// Field initializers have already run, so mode is 't', suffix is "" and varstr is still
		// null, which makes the suffix empty here.
		sendTextSuffix();
		if ((style & CARETRIGHT) != 0 && var.get() != null)
			textField.setCaretPosition(var.get().length());

		this.columns = (short)nColumns;
		this.varRef = var;
		this.notifee = notifiee;
		// appear0 is read while the control is inactive and appear1 while it is active; both start
		// from the low three style bits.
		this.appear0 = style & 7;
		this.appear1 = style & 7;
		this.options = style;
		this.active = active;
		this.varstr	= varstr;
		// Falls back to label and then to "", so scriptLabel is never null after this point.
		this.scriptLabel =
			scriptLabel != null ?
				scriptLabel :
			label != null ?
				label :
			"";
		this.label	=
			frase != null ? frase.xyz(label, "text control") : label;
		// With no long label, the translated short label is used.
		this.longLabel	=
			longLabel == null ? this.label :
			frase != null ? frase.xyz(longLabel, "text control") : longLabel;
		// Option 0x4000 takes the long label from the translated script label instead.
		if ((options & 0x4000) != 0)
			this.longLabel	=
				frase != null ?
					frase.xyz(StringX.sub0string(this.scriptLabel), "text control"):
				StringX.sub0string(this.scriptLabel);

		// Newlines are flattened only in the script and long labels; the displayed label keeps
		// them.
		if (this.scriptLabel != null && this.scriptLabel.indexOf('\n') >= 0)
			this.scriptLabel = this.scriptLabel.replace('\n',' ');
		if (this.longLabel != null && this.longLabel.indexOf('\n') >= 0)
			this.longLabel = this.longLabel.replace('\n',' ');

		labelFont = MuiStyle.labelFont();

		// A real label component is used only on Linux with Java 1.3.1 or older, when an explicit
		// width is given with label-above placement (0x30 bits equal to 32), or when accessibility
		// prefers peer widgets; otherwise paint draws the text.
		if
		(	this.label != null &&
			(	(isLinux && (JavaX.javaVersion() <= JavaX.javaVersion(1,3,1))) ||
				(wLabel != 0 && (style & 0x30) == 32) ||
				MuiStyle.accessiblePreferPeerWidgets
			)
		)
		{
			if (wLabel == 0) {
				this.labelComponent =
					new MuiLabel(this.label, this.labelFont);
				add((MuiLabel)labelComponent);
			} else {
				this.labelComponent =
					new MuiLabelN(this.label, this.labelFont, wLabel, textField.getFont());
				add((MuiLabelN)labelComponent);
			}
		}
		add(textField);

		// setActiveMode rather than setActive, because setActive returns early when the values
		// already match, and they were just assigned.
		setActiveMode(this.active, appear0, appear1);

		// Mouse events on this component and on its label open the popup and drive tips; focus
		// events on the field drive the label underline.
		addMouseListener(this);
		textField.addFocusListener(this);
		if (labelComponent != null && labelComponent instanceof MuiLabel)
			((MuiLabel)labelComponent).addMouseListener(this);
		if (labelComponent != null && labelComponent instanceof MuiLabelN)
			((MuiLabelN)labelComponent).addMouseListener(this);
	};

	protected void
	finalize()
	throws Throwable
	{
		// Drops the blackboard receiver registration only if a real source cell was bound.
		if
		(	bbRcv != null &&
			bbRcv.get() !=
				MuiSystem.theBlackBoard.notACell()
		)
			MuiSystem.theBlackBoard.removeReceiver(this);
		tipCancel();
		removeMouseListener(this);
		removeMouseMotionListener(this);
		super.finalize();
	}

	private void
	setlayout()
	{
		synchronized (getTreeLock())
		{
			// Placement 0 is turned into 0x30, which takes the side-by-side branch with the label
			// on the left.
			if ((options & 0x30) == 0)
				options = (options & ~0x30) | 0x30;

			Dimension fieldPrefSize = textField.getPreferredSize();
			
			FontMetrics fmText	= getFontMetrics(textField.getFont());
			fieldwidth = MuiStyle.getFieldWidth(columns, fmText);
			// Option 0x8000 widens the field itself to leave room for buttons.
			if ((options & 0x8000) != 0)
				fieldwidth += 
					MuiStyle.getButtonsWidth() + MuiStyle.getButtonsLeftPad();
			fieldheight = MuiStyle.getFieldHeight(columns, fmText);
			// The style's field height beyond the field's own preferred height becomes a margin.
			// For example, a style height of 24 and a preferred height of 20 give 4, split as 2
			// above and 2 below.
			int fieldMargin = Math.max(0, fieldheight - fieldPrefSize.height);
			fieldheight = fieldPrefSize.height;
			// Returning with fieldheight 0 makes the next layout or size query call setlayout
			// again.
			if (fieldPrefSize.height == 0)
				return;

			int btnwidth 		= 0;
			int btnpad			= 0;
			// Option 8 reserves room for buttons after the field without widening the field.
			if ((options & 8) != 0)
			{
				btnwidth		= MuiStyle.getButtonsWidth();
				btnpad			= MuiStyle.getButtonsLeftPad();
			}

			FontMetrics fmLabel	= getFontMetrics(labelFont);
			labelwidth			= label != null ?
									fmLabel.stringWidth(label) : 0;
			labelheight			= fmLabel.getHeight();
			int fmLabelLead	= fmLabel.getLeading();
			// One space width of padding is used on each side of a painted label.
			int fmLabelPad0		=
				label != null ? fmLabel.charWidth(' ') : 0;
			// A label component supplies its own preferred size and spacing, so leading and
			// padding drop to 0.
			if (labelComponent != null)
			{
				if (labelComponent instanceof MuiLabel)
				{
					Dimension labelPrefSize =
						((MuiLabel)labelComponent).getPreferredSize();
					labelwidth			= labelPrefSize.width;
					labelheight			= labelPrefSize.height;
				}
				if (labelComponent instanceof MuiLabelN)
				{
					Dimension labelPrefSize =
						((MuiLabelN)labelComponent).getPreferredSize();
					labelwidth			= labelPrefSize.width;
					labelheight			= labelPrefSize.height;
				}
				fmLabelLead		= 0;
				fmLabelPad0		= 0;
			}

			// Label above the field. The width is the larger of the label and the field plus
			// buttons.
			if
			(	(options & 0x30) == 32 &&
				label != null
			)
			{
				dimwidth		=
					Math.max
					(	labelwidth,
						fieldwidth + btnwidth + btnpad
					);
				dimheight		= fieldheight + fieldMargin + labelheight + fmLabelLead;

				// Right-aligns the field under a wider label. For example, a label of 100 and a
				// field of 60 with no buttons give dimwidth 100 and fieldx min(40, 40) = 40, while
				// a 50 label over an 80 field gives 0.
				fieldx			=
					Math.min
					(	dimwidth - fieldwidth - btnwidth - btnpad,
						Math.max(0, labelwidth - fieldwidth)
					);
				// Bottom of the area, less half the margin.
				fieldy			= dimheight - fieldheight - fieldMargin / 2;

				labelx			= 0;
				// Baseline for drawString, one ascent below the top plus leading and half the
				// margin.
				labely			= fmLabel.getAscent() + fmLabelLead + fieldMargin / 2;
				if (labelComponent != null)
				{
					// Top edge of the label component, its bottom about two pixels above the field
					// and never above 0.
					labely		= Math.max(0, fieldy - labelheight + fmLabelLead - 2);
					if (labelComponent instanceof MuiLabel)
						((MuiLabel)labelComponent).setAlignment(Label.CENTER);
					if (labelComponent instanceof MuiLabelN)
					{
						((MuiLabelN)labelComponent).setAlignment(Label.CENTER);
						// MuiLabelN is given an explicit width, so the field starts at the left
						// edge instead.
						fieldx = 0;
					}
				}
			}
			else
			{
				// Side by side: field, label, buttons and two padding spaces.
				dimwidth		= fieldwidth + labelwidth + btnwidth + btnpad
									+ fmLabelPad0 * 2;
				dimheight		= fieldheight + fieldMargin;

				// vcenter
				fieldy			= fieldMargin / 2;
				// Baseline that centres the painted label in the field height. For example, fieldy
				// 2, fieldheight 20, labelheight 16 and max descent 4 give 2+20-1-4-2 = 15.
				labely			= fieldy + fieldheight - 1 - fmLabel.getMaxDescent() -
									Math.max(0, (fieldheight - labelheight) / 2);

				// Placement 16 puts the label after the field and buttons; any other value puts it
				// first.
				if ((options & 0x30) == 16)
				{
					fieldx			= 0;
					labelx			= fieldwidth + btnpad + btnwidth + fmLabelPad0;
				}
				else
				{
					labelx			= fmLabelPad0;
					fieldx			= labelx + labelwidth + fmLabelPad0;
				}

				if (labelComponent != null)
				{
					// Top edge that vertically centres the label component on the field.
					labely			= fieldy + fieldheight - labelheight -
										Math.max(0, (fieldheight - labelheight) / 2);
					if (labelComponent instanceof MuiLabel)
						((MuiLabel)labelComponent).setAlignment(Label.CENTER);
					if (labelComponent instanceof MuiLabelN)
						((MuiLabelN)labelComponent).setAlignment(Label.CENTER);
				}

			}
		}

		// Option 0x1000 stretches to the current width and shifts label and field right by the
		// surplus. For example, a width of 200 against dimwidth 150 moves both by 50. It runs on
		// every layout query because it depends on getWidth.
		if ((options & 0x1000) != 0)
		{
			int fieldwidth1 = getWidth();
			if (fieldwidth1 > dimwidth)
			{
				labelx += fieldwidth1 - dimwidth;
				fieldx += fieldwidth1 - dimwidth;
				dimwidth = fieldwidth1;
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
		// Reuses cached geometry unless stretching is on or it was never computed, and resizes
		// this component to it.
		if ((options & 0x1000) != 0 || fieldheight == 0)
			setlayout();

		setSize(dimwidth, dimheight);
		textField.setBounds(fieldx, fieldy, fieldwidth, fieldheight);
		if (labelComponent != null)
		{
			if (labelComponent instanceof MuiLabel)
				((MuiLabel)labelComponent).setBounds(labelx, labely, labelwidth, labelheight);
			if (labelComponent instanceof MuiLabelN)
				((MuiLabelN)labelComponent).setBounds(labelx, labely, labelwidth, labelheight);
		}
	}

	public Dimension
	getPreferredSize()
	{
		if ((options & 0x1000) != 0 || fieldheight == 0)
			setlayout();
		return new Dimension(dimwidth, dimheight);
	}

	public Dimension
	getMinimumSize()
	{
		return getPreferredSize();
	}

	public Dimension
	getTextFieldPosition()
	{
		if ((options & 0x1000) != 0 || fieldheight == 0)
			setlayout();

		return new Dimension(fieldx, fieldy);
	}

	public int
	getColumns()
	{
		return textField.getColumns();
	}

	public String
	getLabel()
	{
		if (label == null)
			return "";
		return label;
	}

	/**
	 * Parses str as a cell reference into whichever of bbRcv, bbGet, bbXmt or bbPut bb is, chosen
	 * by identity. A parse failure stores notACell and returns false. The how tag matches the
	 * second argument that applyToComponent accepts, so recordings can be replayed.
	 */
	protected boolean
	setupBB
	(	RefInt bb,
		String str,
		boolean record
	)
	{
		boolean useOK = false;
		String how = "";

		synchronized (bbStr)
		{
			// The receiver registration is removed before reparsing and re-added afterwards, so
			// only the new source cell stays registered.
			if (bb == bbRcv)
				MuiSystem.theBlackBoard.removeReceiver(this);
			try {
				bbStr.strValue(str, bb);
				useOK = true;
			} catch (NumberFormatException e) {
				bb.set(MuiSystem.theBlackBoard.notACell());
			} catch (IllegalArgumentException e) {
				bb.set(MuiSystem.theBlackBoard.notACell());
			}
			if (bb == bbRcv)
			{
				if (bbRcv.get() != MuiSystem.theBlackBoard.notACell())
					MuiSystem.theBlackBoard.addReceiver
					(	this,
						bbRcv.get(),
						textField.parentWindowOf(),
						StringX.sub0string(scriptLabel)
					);
				how = "BBSrc";
			}
			if (bb == bbGet)
			{
				try {
					// A read cell is fetched at once; if the blackboard rejects it the call
					// reports failure.
					if (bbGet.get() != MuiSystem.theBlackBoard.notACell())
						MuiSystem.theBlackBoard.readCell(this, bbGet.get());
				} catch (IllegalArgumentException e) {
					useOK = false;
				}
				how = "BBRead";
			}
			if (bb == bbXmt)
				how = "BBDst";
			if (bb == bbPut)
			{
				// A write cell receives the current value immediately.
				sendBB(bbPut.get());
				how = "BBWrite";
			}
		}
		if (useOK && record)
			sendSR2(str, how);

		return useOK;
	}

	public String
	getRawText()
	{	return textField.mygetText();
	}

	public String
	getRawPrefix()
	{	return textField.getPrefix();
	}

	public void
	setRawPrefix(String prefix)
	{	textField.setPrefix(prefix);
	}

	protected void
	sendText()
	{
		// Mode 's' has no case, so a status message stays in place.
		switch (mode)
		{
		case 't':
			MoiStr varstr = this.varstr;
			String text = varRef.get();
			// A formatter turns the stored value into display text.
			if (varstr != null)
				text = varstr.valueStr(varRef);
			textField.mysetText(text);
			if ((options & CARETRIGHT) != 0 && text != null)
				textField.setCaretPosition(text.length());
			break;
		case 'r':
			textField.mysetText(bbStr.valueStr(bbRcv));
			break;
		case 'R':
			textField.mysetText(bbStr.valueStr(bbGet));
			break;
		case 'x':
			textField.mysetText(bbStr.valueStr(bbXmt));
			break;
		case 'W':
			textField.mysetText(bbStr.valueStr(bbPut));
			break;
		}
	}

	public void
	setUnits
	(	MoiFrase frase,
		String units
	)
	{
		// Null clears the units; otherwise they are translated when a frase is given, then the
		// field suffix is rebuilt.
		if (units == null)
			suffix = "";
		else
			suffix =
				frase == null ?
					units :
				frase.units(units);
		sendTextSuffix();
	}

	/**
	 * Format 't' gives " x" pieces, and any other value gives " (x)". For example, a base "hex"
	 * and units "mm" give " (hex) (mm)". Outside mode 't' the suffix is empty.
	 */
	private String
	textSuffix(int format)
	{
		String
		leadsp			= format == 't' ? " " : " (";
		String
		trailsp			= format == 't' ? "" : ")";
		String 
		divider			= "";
		if (mode == 't')
		{
			MoiStr varstr = this.varstr;
			if (varstr != null)
			{
				String vs = varstr.baseStr(this.varRef);
				if (vs.length() != 0)
					divider += leadsp + vs + trailsp;
			}

			String suffix = this.suffix;
			if (suffix.length() > 0)
				divider += leadsp + suffix + trailsp;
		}
		return divider;
	}

	private void
	sendTextSuffix()
	{
		String divider	= textSuffix(0);
		textField.setSuffix(divider);
	}


	/**
	 * Central event handler for the field, the popup menu items and the LargeDialog. A String from
	 * the field is a committed entry, a Point asks for the popup menu, and menu items are told
	 * apart by their script labels.
	 */
	public void
	muiAction
	(	Object me,
		Object arg,
		Object arg2
	)
	{
		tipCancel();

		if (me instanceof MuiTextField && arg instanceof KeyEvent)
		{
			// Single keystrokes are ignored
			return;
		}

		if
		(	me instanceof MuiTextField &&
			arg instanceof String
		)
		{
			if (mode == 't')
			{
				// Appearance value 5 refuses edits: it may beep and redraws the field from the
				// variable.
				if ((!active ? appear0 : appear1) == 5)
				{
						MuiStyle.allowBeepOnInputReject();
						sendText();
				}
				else
				{
					MoiStr varstr = this.varstr;

					boolean ok				= false;
					String  textwas			= "";

					try {
						// Strip leading spaces
						String text = textField.mygetText();
						// Spaces are removed one at a time, moving the caret back so it stays on
						// the same character.
						while (text.startsWith(" "))
						{
							int caretpos	= textField.getCaretPosition();
							textField.mysetText(text.substring(1));
							textField.setCaretPosition(Math.max(0, caretpos - 1));
							text = textField.mygetText();
						}

						// Strip trailing spaces
						while (text.endsWith(" "))
						{
							int caretpos	= textField.getCaretPosition();
							textField.mysetText(text.substring(0, text.length()-1));
							// The caret moves back only when it was past the new end.
							textField.setCaretPosition(caretpos >= text.length() ? caretpos - 1 : caretpos);
							text = textField.mygetText();
						}

						// The formatter parses into the variable; a NumberFormatException leaves
						// ok false and the variable unchanged.
						if (varstr != null)
							varstr.strValue(textField.mygetText(), varRef);
						else
							varRef.set(textField.mygetText());
						ok = true;
					} catch (NumberFormatException e) {
						ok = false;
					}
					// The rejected text is kept for the error dialog, and the field goes back to
					// the variable's value.
					if (!ok)
					{
						textwas = textField.mygetText();
						textField.mysetText(varRef.get());
					}

					if (ok)
					{
						// On success the value is recorded, published to the destination cell, and
						// a clone is sent to the notifiee.
						sendSR();
						sendBB();
						if (notifee != null)
							notifee.muiAction
							(this, varRef.clone(), null);
					}
					else if (JavaX.getStackTrace().indexOf(".focusLost(") <= 0)
					{
						new LargeDialog
						(	MuiDialog.parentMuiFrameOf(this),
							this,
							new Frase(MuiDialog.xMesgError.toString() + MuiDialog.xTcs() + (label != null ? label : "")),
							MuiDialog.eMesgError + MuiDialog.eTcs() + (scriptLabel != null ? StringX.sub0string(scriptLabel) : ""),
							varstr,
							textwas,
							suffix,
							getActive(),
							!active ? appear0 : appear1
						);
					}
				}
			}
			else if (mode == 'r' || mode == 'x' || mode == 'R' || mode == 'W')
			{
				// In blackboard modes the typed text is a cell reference, not a value.
				initBB();
				switch (mode)
				{
				case 'x':
					setupBB(bbXmt, textField.mygetText(), true);
					sendBB(bbXmt.get());
					break;
				case 'r':
					setupBB(bbRcv, textField.mygetText(), true);
					sendText();
					break;
				case 'R':
					setupBB(bbGet, textField.mygetText(), true);
					sendText();
					break;
				case 'W':
					setupBB(bbPut, textField.mygetText(), true);
					break;
				}
			}
		}

		// Popup trigger on the text field: show the context menu
		else if
		(	me.equals(textField) &&
			arg instanceof Point
		)
		{
			// The menu is built fresh, attached to this component, and shown at the field's
			// origin.
			MuiPopupMenu popup = new MuiPopupMenu(this);
			buildPopupMenu(popup);
			add(popup);
			popup.show(textField, 0, 0);
		}
		else if (me instanceof MuiMenuItem)
		{
			String label = ((MuiMenuItem)me).getScriptLabel0();
			if (label.equals(eMesgTip))
				new TipDialog
				(	MuiDialog.parentMuiFrameOf(this),
					this,
					new Frase(this.label != null ? this.label : ""),
					scriptLabel != null ? StringX.sub0string(scriptLabel) : "",
					tiptext()
				);
			else if (label.equals(eMesgBigField))
				new LargeDialog
				(	MuiDialog.parentMuiFrameOf(this),
					this,
					new Frase(this.label != null ? this.label : ""),
					scriptLabel != null ? StringX.sub0string(scriptLabel) : "",
					varstr,
					varRef.get(),
					suffix,
					getActive(),
					!active ? appear0 : appear1
				);
			else if (label.equals(textField.eMesgCut))
			{
				// In keyed mode with appearance 5, cut, paste and delete are refused; copy is
				// always allowed.
				if
				(	mode == 't' &&
					(!active ? appear0 : appear1) == 5
				)
					MuiStyle.allowBeepOnInputReject();
				else
					textField.doCut();
			}
			else if (label.equals(textField.eMesgPaste))
			{
				if
				(	mode == 't' &&
					(!active ? appear0 : appear1) == 5
				)
					MuiStyle.allowBeepOnInputReject();
				else
					textField.doPaste();
			}
			else if (label.equals(textField.eMesgCopy))
				textField.doCopy();
			else if (label.equals(textField.eMesgDelete))
			{
				if
				(	mode == 't' &&
					(!active ? appear0 : appear1) == 5
				)
					MuiStyle.allowBeepOnInputReject();
				else
					textField.doDelete();
			}
			else if (label.startsWith(eMesgHistoryItem))
				applyHistory(label.substring(eMesgHistoryItem.length()));
		}

		else if (me instanceof MuiCheckboxMenuItem)
		{
			// Format choices go to the formatter first. If it handles one, the field and suffix
			// are redrawn, the choice is recorded under "Format", and mode handling is skipped.
			MoiStr varstr = this.varstr;
			if
			(	varstr != null &&
				varstr.processMenuOption(varRef, me, arg)
			)
			{
				sendText();
				sendTextSuffix();
				sendSR2(((MuiCheckboxMenuItem)me).getScriptLabel0(), codeFormat);
				return;
			}
		}

		if (me instanceof MuiCheckboxMenuItem)
		{
			String l = ((MuiCheckboxMenuItem)me).getScriptLabel0();

			if (l.equals(eMesgKeyEntry))
			{
				// Each mode switch sets mode, prefix, text and suffix under the same lock, so they
				// change together.
				synchronized (this)
				{
					mode = 't';
					textField.setPrefix("");
					sendText();
					sendTextSuffix();
				}
			}
			if (l.equals(eMesgBBDst))
			{
				initBB();
				synchronized (this)
				{
					mode = 'x';
					textField.setPrefix(xMesgBBDstE);
					sendText();
					sendTextSuffix();
				}
			}
			if (l.equals(eMesgBBSrc))
			{
				initBB();
				synchronized (this)
				{
					mode = 'r';
					textField.setPrefix(xMesgBBSrcE);
					sendText();
					sendTextSuffix();
				}
			}
			if (l.equals(eMesgBBGet))
			{
				initBB();
				synchronized (this)
				{
					mode = 'R';
					textField.setPrefix(xMesgBBGetE);
					sendText();
					sendTextSuffix();
				}
			}
			if (l.equals(eMesgBBPut))
			{
				initBB();
				synchronized (this)
				{
					mode = 'W';
					textField.setPrefix(xMesgBBPutE);
					sendText();
					sendTextSuffix();
				}
			}

			// Activity is evaluated again because the field stays editable in blackboard modes
			// even when the control is inactive.
			setActiveMode(active, appear0, appear1);
		}
	}

	protected void
	applyHistory
	(	String val
	)
	{
		// The value is stored as is, without going through the formatter.
		varRef.set(val);
		sendText();
		sendBB();
		sendSR1(val);
		if (notifee != null)
			notifee.muiAction
			(this, varRef.clone(), null);
	}

	protected void
	buildPopupMenu
	(	MuiPopupMenu popup
	)
	{
		buildPopupMenu(popup, true);
	}

	/**
	 * Enables each item from the current mode, edit state and options. Option 0x100 disables
	 * destination and write, 0x200 disables source and read, and having both hides the blackboard
	 * items. On Linux the blackboard entries other than key entry go into their own submenu.
	 */
	protected void
	buildPopupMenu
	(	MuiPopupMenu popup,
		boolean includeCancel
	)
	{
		boolean	beingEdited	= textField.isBeingEdited();

		MuiMenuItem mi1;
		popup.add
		(mi1 = new MuiMenuItem(null, xMesgBigField, eMesgBigField));
		mi1.setEnabled(mode == 't' && !beingEdited);
		MuiMenuItem mi0;
		popup.add(mi0 = new MuiMenuItem(null, xMesgTip, eMesgTip));
		mi0.setEnabled(tiptext() != null && mode != 's');
		
		if 
		(	MuiSystem.theBlackBoard != null &&
			(options & 0x300) != 0x300
		)
		{
			Menu bbmenu			= popup;
			if (isLinux)
			{
				bbmenu			= new Menu(xMesgBB);
				popup.add(bbmenu);
			}

			popup.add
			(	new MuiCheckboxMenuItem
				(	this,
					xMesgKeyEntry,
					eMesgKeyEntry,
					mode == 't',
					!beingEdited
				)
			);

			// A field with a source cell cannot take a destination, and one with a destination
			// cannot take a source; read needs both to be free.
			boolean canRCV		=
				bbRcv == null ||
				bbRcv.get() == MuiSystem.theBlackBoard.notACell();
			boolean canXMT		=
				bbXmt == null ||
				bbXmt.get() == MuiSystem.theBlackBoard.notACell();

			MuiCheckboxMenuItem menuXmt;
			bbmenu.add
			(	menuXmt =
				new MuiCheckboxMenuItem
				(	this,
					xMesgBBDst,
					eMesgBBDst,
					mode == 'x',
					!beingEdited
				)
			);
			menuXmt.setEnabled
			(	((options & 0x100) != 0x100) && canRCV
			);

			MuiCheckboxMenuItem menuRcv;
			bbmenu.add
			(	menuRcv = 
				new MuiCheckboxMenuItem
				(	this,
					xMesgBBSrc,
					eMesgBBSrc,
					mode == 'r',
					!beingEdited
				)
			);
			menuRcv.setEnabled
			(	((options & 0x200) != 0x200) && canXMT
			);

			MuiCheckboxMenuItem menuWrt;
			bbmenu.add
			(	menuWrt =
				new MuiCheckboxMenuItem
				(	this,
					xMesgBBPut,
					eMesgBBPut,
					mode == 'W',
					!beingEdited
				)
			);
			menuWrt.setEnabled
			(	(options & 0x100) != 0x100
			);

			MuiCheckboxMenuItem menuGet;
			bbmenu.add
			(	menuGet =
				new MuiCheckboxMenuItem
				(	this,
					xMesgBBGet,
					eMesgBBGet,
					mode == 'R',
					!beingEdited
				)
			);
			menuGet.setEnabled
			(	((options & 0x200) != 0x200) && canRCV && canXMT
			);
		}

		MoiStr varstr = this.varstr;
		if (varstr != null)
		{
			popup.addSeparator();
			varstr.buildMenuOption
			(	null,
				this,
				varRef,
				popup,
				true,
				mode == 't' && !beingEdited
			);
		}

		if (MuiStyle.allowCutPaste())
		{
			popup.addSeparator();
			MuiMenuItem mi2;
			popup.add
			(mi2 = new MuiMenuItem
			(null, MuiTextField.xMesgCut, MuiTextField.eMesgCut));
			mi2.setEnabled(textField.isCutable() && active && mode != 's');
			MuiMenuItem mi3;
			popup.add
			(mi3 = new MuiMenuItem
			(null, MuiTextField.xMesgCopy, MuiTextField.eMesgCopy));
			mi3.setEnabled(textField.isCopyable() && mode != 's');
			MuiMenuItem mi4;
			popup.add
			(mi4 = new MuiMenuItem
			(null, MuiTextField.xMesgPaste, MuiTextField.eMesgPaste));
			mi4.setEnabled(textField.isPasteable() && active && mode != 's');
			MuiMenuItem mi5;
			popup.add
			(mi5 = new MuiMenuItem
			(null, MuiTextField.xMesgDelete, MuiTextField.eMesgDelete));
			mi5.setEnabled(textField.isDeleteable() && active);
		}
		if (history != null && history.size() > 0)
		{
			popup.addSeparator();
			MuiMenu historymenu =
				new MuiMenu(xMesgHistory);
			historymenu.setEnabled(mode == 't');
			popup.add(historymenu);

			try {
				// Labels are the history prefix plus the value, which muiAction strips off again.
				for (int i = 0; i < history.size(); i++)
				{
					String item =
						(String)history.elementAt(i);
					historymenu.add
					(	new MuiMenuItem
						(	this,
							null,
							xMesgHistoryItem + item,
							eMesgHistoryItem + item,
							active && mode == 't'
						)
					);
				}
			} catch (ArrayIndexOutOfBoundsException e) {}
		}

		if (includeCancel)
		{
			popup.addSeparator();
			popup.add(new MuiMenuItem(xMesgCancel));
		}
	}

		private void
		sendBB()
		{
			// Only the destination cell is updated on an ordinary commit.
			if (bbXmt != null)
			{
				sendBB(bbXmt.get());
			}
		}

		private void
		sendBB
		(	int bbidx
		)
		{
			// notACell means no binding, so nothing is written.
			if (bbidx != MuiSystem.theBlackBoard.notACell())
			{
				MoiStr varstr = this.varstr;
				String text = varRef.get();
				if (varstr != null)
					text = varstr.valueStr(varRef);				
				MuiSystem.theBlackBoard.setCell
				(	bbidx,
					textField.parentWindowOf(),
					StringX.sub0string(scriptLabel),
					varRef,
					text
				);
			}
		}

		protected void
		sendSR()
		{
			// Option 0x400 turns off script recording for this field in all three senders.
			if ((options & 0x400) == 0)
			{
				MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
				if (recorder != null)
					recorder.post
					(	this,
						codeMuiTextInput,
						StringX.sub0string(scriptLabel),
						varRef.get()
					);
			}
		}

		protected void
		sendSR1
		(	String text
		)
		{
			if ((options & 0x400) == 0)
			{
				MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
				if (recorder != null)
					recorder.post
					(	this,
						codeMuiTextInput,
						StringX.sub0string(scriptLabel),
						text
					);
			}
		}

		protected void
		sendSR2
		(	String text,
			String how
		)
		{
			if ((options & 0x400) == 0)
			{
				MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
				if (recorder != null)
					recorder.post
					(	this,
						codeMuiTextInput,
						StringX.sub0string(scriptLabel),
						text,
						how
					);
			}
		}

	public void
	updateVar()
	{
		sendText();
		sendBB();
	}

	public void
	setVar(Object var)
	{
		// Anything other than a RefString is rejected before the binding changes.
		if (!(var instanceof RefString))
			throw new IllegalArgumentException();
		synchronized (this)
		{
			this.varRef = (RefString)var;
			sendText();
			sendBB();
		}
	}

	public void
	updateVar(Object var)
	{
		if (!(var instanceof RefString))
			throw new IllegalArgumentException();
		synchronized (this)
		{
			// Beware infinite send->rcv->send->rcv->send loop
			if (!(varRef.get()).equals(((RefString)var).get()))
			{
				varRef.set(((RefString)var).get());
				sendText();
			}
			sendBB();
		}
	}

	public void
	updateVar(String val)
	{
		synchronized (this)
		{
			if (!(varRef.get()).equals(val))
			{
				varRef.set(val);
				sendText();
			}
			sendBB();
		}
	}

	public void
	setActive(boolean active, int flags)
	{
		setActive(active, flags, flags);
	}

	public void
	setActive(boolean active, int appearA, int appearI)
	{
		// Returns early when nothing changed, so callers can repeat the call cheaply.
		if
		(	this.active == active &&
			appear0 == appearA &&
			appear1 == appearI
		)
			return;
		setActiveMode(active, appearA, appearI);
	}

	private void
	setActiveMode(boolean active, int appearA, int appearI)
	{
		this.active = active;
		appear0 = appearA;
		appear1 = appearI;
		if (!MuiAWT.isDisplayFrozen())
		{
			// If we're being edited
			// and we're greyed out,
			// then we must commit
			// editing
			if (mode == 't' && !this.active && textField.isInfocus())
			{
				// Re-present from the current variable,
				// not from what the user was editing
				textField.stopEditing(true);
				sendText();
			}

			// The field stays active in blackboard modes so a cell reference can be edited;
			// outside 't' the appearance passed is 0.
			textField.setActive
			(	active || mode != 't' && mode != 's',
				mode == 't' ? appearA : 0,
				mode == 't' ? appearI : 0
			);
			if (labelComponent != null)
			{
				if (labelComponent instanceof MuiLabel)
					((MuiLabel)labelComponent).setActive
				(active, appearA, appearI);
				if (labelComponent instanceof MuiLabelN)
					((MuiLabelN)labelComponent).setActive
				(active, appearA, appearI);
			}
			else
				repaint();
		}
	}

	public RefObj
	getTheVar()	// never null
	{	return varRef;
	}

	public boolean 
	isInfocus()
	{	return textField.isInfocus();
	}

	public void
	setEchoChar(char c)
	{
		textField.setEchoChar(c);
	}

	public void
	setMaxChars(int n)
	{
		textField.setMaxChars(n);
	}

	public void
	setStatusDisplay
	(	String text,
		Color color,
		int icon
	)
	{
		if (!MuiAWT.isDisplayFrozen())
		{
			// If we're being edited
			// and we're greyed out,
			// then we must commit
			// editing
			if (mode == 't' && !active && textField.isInfocus())
			{
				// Re-present from the current variable,
				// not from what the user was editing
				textField.stopEditing(true);
				sendText();
			}

			// The status text replaces the display until clearStatusDisplay, which always returns
			// to mode 't', not to any earlier blackboard mode.
			mode = 's';
			textField.mysetText(text);
			sendTextSuffix();
			textField.setActive(false, 3);
			textField.setForeground(color);
		}
	}

	public void
	clearStatusDisplay()
	{
		mode = 't';
		sendText();
		sendTextSuffix();
		textField.setColorA();
	}

	public void
	scriptSnap
	(	MuiScriptRecorder recorder,
		int mode
	)
	{
		// This tests the mode argument, which hides the field of the same name.
		if (mode == 't')
		{
			MoiStr varstr = this.varstr;
			String vs = varRef.get();
			if (varstr != null)
				vs = varstr.valueStr(varRef);
			recorder.post
			(	this,
				longLabel,
				StringX.sub0string(scriptLabel),
				varRef.get(),
				vs,
				textSuffix('t')
			);
		}
		else
		{
			recorder.post
			(	this,
				codeMuiTextInput,
				StringX.sub0string(scriptLabel),
				varRef.get()
			);
		}
	}

	public void
	setStr(MoiStr varstr)
	{
		this.varstr = varstr;
		sendText();
		sendTextSuffix();
	}

	public MoiStr
	getStr()
	{
		return varstr;
	}

	public void
	scriptPost()
	{
		sendSR();
	}

	/**
	 * Blackboard callback for a bound source or read cell. It returns false only when the field is
	 * inactive; appearance 5 accepts without changing anything. Otherwise it sets the variable and
	 * notifies, but does not record or publish.
	 */
	public boolean
	cellEvaluated
	(	int cellIdx,
		RefObj cellLabel,
		String msgStr,
		boolean modifying
	)
	{
		if (!textField.getActive())
			return false;

		if ((!active ? appear0 : appear1) == 5)
		{
				return true;
		}
		else
		{
			synchronized (this)
			{
				varRef.set(msgStr);
				sendText();
			}

			if (notifee != null)
				notifee.muiAction
				(	this,
					varRef.clone(),
					null
				);
		}
		return true;
	}

	/**
	 * Replays a recorded action. It returns -2 when the code or script label is not this one's, -1
	 * for bad arguments, 0 when the field is inactive and 1 when applied. One argument sets the
	 * value; two treat the second as a blackboard tag or "Format".
	 */
	public int
	applyToComponent
	(	String codeString,
		String scriptLabelOfRecipient,
		int genRecipient,
		Object[] args,
		int nArgs
	)
	{
		if (!codeString.equals(codeMuiTextInput)) return -2;
		if (!StringX.sub0fudgeEquals(scriptLabelOfRecipient, scriptLabel, genRecipient)) return -2;
		if (nArgs < 1) return -1;
		if (!(args[0] instanceof RefString)) return -1;

		if (nArgs == 1)
		{
			// Arg0 is target value of self
			if (!textField.getActive())
				return 0;
			else if ((!active ? appear0 : appear1) == 5)
			{
					return 1;
			}
			else
			{
				synchronized (this)
				{
					varRef.set(((RefString)args[0]).get());
					// updateVar redraws the field and also publishes to the destination cell.
					updateVar();
				}

				if (notifee != null)
					notifee.muiAction
					(	this,
						varRef.clone(),
						null
					);

				return 1;
			}
		}
		else
		{
			if (nArgs < 2) return -1;
			if (!(args[1] instanceof RefString)) return -1;

			// Figure out if it's a BB special application
			boolean usedIt = false;

			if
			(	MuiSystem.theBlackBoard != null &&
				(options & 0x300) != 0x300
			)
			{
				initBB();

				if (((RefString)args[1]).get().equals("BBSrc"))
				{
					usedIt |= setupBB(bbRcv, ((RefString)args[0]).get(), false);
					sendText();
				}
				if (((RefString)args[1]).get().equals("BBDst"))
					usedIt |= setupBB(bbXmt, ((RefString)args[0]).get(), false);
				if (((RefString)args[1]).get().equals("BBRead"))
				{
					usedIt |= setupBB(bbGet, ((RefString)args[0]).get(), false);
					sendText();
				}
				if (((RefString)args[1]).get().equals("BBWrite"))
					usedIt |= setupBB(bbPut, ((RefString)args[0]).get(), false);
			}
			if (usedIt)
				return 1;

			if
			(	args[0] instanceof RefString &&
				((RefString)args[1]).get().equals(codeFormat)
			)
			{
				MoiStr varstr = this.varstr;
				if
				(	varstr != null &&
					varstr.processMenuOption
					(	varRef,
						new MuiCheckboxMenuItem
						(	null,
							((RefString)args[0]).get(),
							true
						),
						new RefBoolVar(true)
					)
				)
				{
					sendText();
					return 1;
				}
			}

			return -1;
		}
	}

	public void
	mouseClicked
	(	MouseEvent e
	)
	{
		// On Linux the popup trigger is checked on click; on other platforms on release.
		if (isLinux && isMyPopupTrigger(e))
		{
			muiAction(textField, e.getPoint(), null);
			e.consume();
		}
	}

	public void
	mousePressed
	(	MouseEvent e
	)
	{
		tipCancel();
	}

	public void
	mouseEntered
	(	MouseEvent e
	)
	{
		tipInit(e);
	}

	public void
	mouseExited
	(	MouseEvent e
	)
	{
		tipCancel();
	}

	public void
	mouseReleased
	(	MouseEvent e
	)
	{
		tipCancel();
		if (!isLinux && isMyPopupTrigger(e))
		{
			muiAction(textField, e.getPoint(), null);
			e.consume();
		}
	}

	public void
	mouseMoved(MouseEvent e)
	{
		tipReset(e);
	}

	public void
	mouseDragged(MouseEvent e)
	{
		tipReset(e);
	}

	public void
	setTip
	(	MoiFrase frase,
		String tip,
		String tip1
	)
	{
		// The motion listener is removed first, so the add below never registers it twice; it is
		// added back only when some tip text exists.
		super.setTip(frase, tip, tip1);
		// prevent double dispatch
		removeMouseMotionListener(this);
		if (tip0 != null || this.tip1 != null)
		{
			addMouseMotionListener(this);
			if (labelComponent != null && labelComponent instanceof MuiLabel)
			{
				((MuiLabel)labelComponent).addMouseMotionListener(this);
			}
			if (labelComponent != null && labelComponent instanceof MuiLabelN)
			{
				((MuiLabelN)labelComponent).addMouseMotionListener(this);
			}
		}
		textField.setTip(null, tip0, this.tip1);
	}

	public void
	addHistory()
	{
		addHistory(varRef.get());
    }

    public void
	addHistory(String varRefval)
	{
		if (history == null)
			history	= new Vector();
		// An existing copy is removed so the value moves to the front.
		int histidx =
			history.indexOf(varRefval);
		if (histidx >= 0)
			history.removeElementAt(histidx);
		try {
		// Trims to 99 entries before the insert. For example, with 100 entries, index 99 is
		// removed once and the insert brings the count back to 100.
		for (int i = history.size(); i >= 100; i--)
			history.removeElementAt(100-1);
		} catch (ArrayIndexOutOfBoundsException e) {}
		history.insertElementAt(varRefval, 0);
	}

	// ------------------------------------------------------------------------

	class
	LargeDialog
	extends MuiDialog
	implements MuiInputee, ComponentListener
	{
		/**
		 * Modal editor for a longer view of the value. It checks the text with the formatter and
		 * then hands it back to the parent's muiAction.
		 */
		private MuiTextInput parent;
		private MuiTextField textField;
		private MuiStdBtn btn_std; 
		private MoiStr varstr;
		private boolean active;
		private MuiTextArea txt_tip		= null;
		private String tip				= null;

		public
		LargeDialog
		(	MuiFrame parentFrame,
			MuiTextInput parent,
			Frase label,
			String scriptLabel,
			MoiStr varstr,
			String varval,
			String suffix,
			boolean active,
			int appear
		)
		{
			super(parentFrame, label, scriptLabel, true, 100);
			this.parent = parent;
			this.active = active;
			this.varstr = varstr;

			if (!MuiStyle.accessibleDefaultFonts)
				setFont(MuiStyle.largeLabelFont());

			// Three times as many columns as the parent field.
			textField =
				new MuiTextField
				(this, varval, parent.textField.getColumns()*3);

			String divider="";
			if (varstr != null)
			{
				String vs = varstr.baseStr(parent.varRef);
				if (vs.length() != 0)
					divider += " ("+vs+")";
			}
			if (suffix.length() != 0)
				divider	+= " ("+suffix+")";
			textField.setSuffix(divider);

			if (!MuiStyle.accessibleDefaultFonts)
				textField.setFont(MuiStyle.largeInputFont());

			btn_std = new MuiStdBtn(this, 10, 1024);
			// OK is available only when the parent control was active.
			btn_std.setEnabled(MuiStdBtn.OK, active);

			tip = parent.tiptext();
			if (tip != null)
			{
				txt_tip		= new MuiTextArea(null, "", 1, MuiStyle.intWidth, false, 3);
				// The tip is rewrapped whenever the area changes size.
				txt_tip.addComponentListener((ComponentListener)this);
			}

			// Arrange the GUI
			swingSetLayout
			( new BorderLayout()
			);
			swingAdd
			(	"North",
				new MuiBorderPanel
				(	new Label(""), null, textField, null, new Label(" ")
				)
			);
			if (txt_tip != null)
				swingAdd("Center", txt_tip);
			swingAdd
			(	"South",
				new MuiBox1(null, "",
				btn_std,
				3407872)
			);

			// Display
			pack();
			if (txt_tip != null)
				layoutTip();
			setDefaultLocation();
			setLocationAbove(parent);
			setVisible(true);
		}

		private void
		layoutTip()
		{
			// Wrapping width is the area width less one and a half scroll corner widths, never
			// below 0.
			int w = Math.max
			(	0,
				txt_tip.getSize().width - WinPeer.scrollCornerDim.width -
					WinPeer.scrollCornerDim.width / 2
			);
			FontMetrics fm =
			Toolkit.getDefaultToolkit().getFontMetrics(txt_tip.getFont());
			String[] strs = Frase.toStrings(Frase.roff
			(	fm,
				w,
				new Frase(tip),
				8 * fm.charWidth(' '),
				""
			));
			txt_tip.mysetText(StringX.deparse(strs, "\n"));
		}

		private void
		ok()
		{
			boolean ok = false;
			MoiStr varstr = this.varstr;
			// The one-argument strValue only checks the text here; the parent's muiAction does the
			// real store, recording and notifying.
			try {
				String in = textField.mygetText();
				if (varstr != null)
					varstr.strValue(in);

				// write back the value
				parent.textField.mysetText(in);
				parent.muiAction
				(parent.textField, (Object)in, null);

				ok = true;
			} catch (NumberFormatException e) {
				ok = false;
			} catch (IllegalArgumentException e) {
				ok = false;
			}

			// On a parse error the dialog stays open with the text for correction.
			if (ok)
			{
				dispose();
			}
		}

		public void
		muiAction
		(	Object me,
			Object arg,
			Object arg2
		)
		{
			if (me.equals(textField) && arg instanceof KeyEvent
				)
			{
				// Single keystrokes are ignored
				return;
			}
			// Enter in the dialog's field commits only when active, just like OK.
			if (me.equals(textField) && active)
			{
				ok();
			}
			if (me.equals(btn_std) && arg instanceof Integer)
			{
				// OK confirms and CANCEL cancels.
				switch ((Integer)arg)
				{
				case MuiStdBtn.OK:
					ok();
					break;
				case MuiStdBtn.CANCEL:
					dispose();
					break;
				}
			}
		}

			public void
			componentResized
			(	ComponentEvent e
			)
			{
				if (txt_tip != null)
					layoutTip();
			}

			public void
			componentMoved
			(	ComponentEvent e
			)
			{
			}

			public void
			componentShown
			(	ComponentEvent e
			)
			{
			}

			public void
			componentHidden
			(	ComponentEvent e
			)
			{
			}

	}

	// ------------------------------------------------------------------------
	// No graphics while the display is frozen

	public Graphics
	getGraphics()
	{
		// Callers get null while the display is frozen and must handle it.
		if (MuiAWT.isDisplayFrozen())
			return null;
		else
			return super.getGraphics();
	}

	public void
	paint
	(	Graphics   g
	)
	{
		super.paint(g);
		if (labelComponent == null && label != null)
		{
			g.setColor
			(	MuiStyle.labelColor
				(	this,
					active,
					!active ? appear0 : appear1
				)
			);
			if (!MuiStyle.accessibleDefaultFonts)
				g.setFont(labelFont);
			g.drawString(label, labelx, labely);
			// While the field has focus, a dotted underline is drawn every second pixel beneath
			// the painted label.
			if (textField.hasFocus())
				for (int i = labelx; i < labelx + labelwidth; i += 2)
					g.drawLine(i, labely + 1, i, labely + 1);
		}
	}

	// ------------------------------------------------------------------------
	// Implement FocusListener.

	public void
	focusGained
	(	FocusEvent  e
	)
	{
		// Show the focus graphically
		if (labelComponent != null)
		{
			// The label component draws the focus underline itself; otherwise repaint lets paint
			// draw it.
			if (labelComponent instanceof MuiLabel)
				((MuiLabel)labelComponent).setUnderline(true);
			if (labelComponent instanceof MuiLabelN)
				((MuiLabelN)labelComponent).setUnderline(true);
		}
		else
			repaint();
	}

	public void
	focusLost
	(	FocusEvent  e
	)
	{
		if (labelComponent != null)
		{
			if (labelComponent instanceof MuiLabel)
				((MuiLabel)labelComponent).setUnderline(false);
			if (labelComponent instanceof MuiLabelN)
				((MuiLabelN)labelComponent).setUnderline(false);
		}
		else
			repaint();
	}

	// ------------------------------------------------------------------------

	public void
	setCaretPosition(int caretPos)
	{	textField.setCaretPosition(caretPos);
	}
}
