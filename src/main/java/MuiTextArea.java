/*
 * Extends an AWT text area with an optional fixed prefix and suffix around the editable text. The
 * key, mouse and clipboard handlers keep the caret, the selection and edits out of these
 * decorations. mysetText and mygetText add and strip the decorations, and a cached copy of the
 * text stands in for the widget while the display is frozen. An active flag picks one of two
 * appearance codes, which set colour and enablement; code 5 also rejects input. The owner gets
 * muiAction on Enter, on focus loss after typing, and on popup clicks, and the mouse handlers open
 * and close a tooltip.
 */
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;

class MuiTextArea extends TextArea
	implements FocusListener, KeyListener, TextListener, 
				MouseListener, MouseMotionListener
{

	private static final boolean isLinux = WinPeer.isLinux();

	/**
	 * Set by focusGained and cleared by focusLost; it affects colours and gates the focus-lost
	 * notification.
	 */
	private boolean infocus = false;

	// when the field loses focus, we give it to the owner only if the user edited it
	private boolean notifyOnFocusLostDue = false; 

	/**
	 * Text with prefix and suffix; mygetText reads it instead of the widget while the display is
	 * frozen.
	 */
	private String text = "";

	private MuiInputee notifee;	

	/**
	 * appear0 applies while inactive, appear1 while active.
	 */
	private int appear0 = 0, appear1 = 0;

	private boolean active = true;

	private String prefix = "", suffix = ""; // pre and suffix for text

	// ToolTip stuff
	private MuiToolTip tooltip;
	
	/**
	 * Inactive and active tips; tipInit picks one by the active flag.
	 */
	private String tip0, tip1;

	// true while the user is typing in the field; cleared when focus is lost
	private boolean beingEdited; 

	private final boolean viewAsActive = true;

	/**
	 * A null initial value becomes an empty string. setActiveMode runs last so that editability,
	 * enablement and colour fit the default active state with appearance 0.
	 */
	public MuiTextArea(MuiInputee notifee, String initialValue, int rows, int columns) 
	{
		super(initialValue!=null ? initialValue : "", rows, columns);
		this.text = (initialValue!=null ? initialValue : "");

		this.notifee = notifee;

		if (!MuiStyle.accessibleDefaultFonts)
			this.setFont(MuiStyle.inputFont());

		setColor();

		addKeyListener(this);

		addFocusListener(this);
		addTextListener(this);

		addMouseListener(this);

		setActiveMode(active,appear0,appear1);
	}

	/**
	 * The base constructor applies the defaults; the mode is then reapplied with one code for both
	 * states.
	 */
	public MuiTextArea(MuiInputee notifee, String initialValue, int rows, int columns,
				boolean active, int appear0) 
	{
		this(notifee, initialValue, rows, columns);

		this.appear0 = this.appear1 = appear0;
		this.active	= active;

		setActiveMode(active,this.appear0,this.appear1);
	}

	/**
	 * Closes any open tooltip window before collection.
	 */
	protected void finalize() throws Throwable
	{
		tipCancel();
		super.finalize();
	}

	/**
	 * Reapplies the mode only if the flag or a code changed, and reports whether it did.
	 */
	public boolean setActive(boolean newactive, int newappear0, int newappear1)
	{
		boolean newmode = false;
		if (active!=newactive || appear0!=newappear0 || appear1!=newappear1) {
			setActiveMode(newactive, newappear0, newappear1);
			newmode = true;
		}
		else
			newmode = false;
		return newmode;
	}

	/**
	 * The plain text is read first and written back last, so the decorations stay in place. While
	 * the display is frozen only the fields change. Example: inactive with appear0 3 gives a field
	 * that cannot be edited but is still enabled.
	 */
	private void setActiveMode(boolean newactive, int newappear0, int newappear1)
	{
		String savetext = mygetText();

		appear0 = newappear0;
		appear1 = newappear1;
		active 	= newactive;

		if (!MuiAWT.isDisplayFrozen()) 
		{
			super.setEditable(active);
			int a = active==false ? appear0 : appear1;
			// inactive fields stay enabled for appearances 3 and 4
			super.setEnabled(active==true || a==3 || a==4);
			setColor();
		}

		mysetText(savetext);
	}

	public boolean getActive()
	{
		return active;
	}

	public int getAppear()
	{
		return active==true ? appear1 : appear0;
	}

	public int getInactiveAppear()
	{
		return appear0;
	}

	public int getActiveAppear()
	{
		return appear1;
	}

	public boolean isInfocus()
	{
		return infocus;
	}

	/**
	 * With true, any pending focus-lost notification is dropped; focus moves to the parent only
	 * while this field has it.
	 */
	public void stopEditing(boolean giveNotification)
	{
		if (giveNotification)
			notifyOnFocusLostDue = false;
		// this to give back the focus to parent - we assume that parent is a container
		if (infocus && getParent()!=null)
			getParent().requestFocus();
	}

	public boolean isBeingEdited()
	{
		return beingEdited;
	}


	/**
	 * Colours come from MuiStyle by editability, current appearance code and focus; skipped when
	 * frozen or when accessible default colours are on.
	 */
	private void setColor()
	{
		if (MuiAWT.isDisplayFrozen())
			return;

		if (MuiStyle.accessibleDefaultColors)
			return;

		setBackground(MuiStyle.textBackgroundColor(
			super.isEditable(), 
			active==false ? appear0 : appear1, infocus));
		setForeground(MuiStyle.textForegroundColor(
			super.isEditable(), 
			active==false ? appear0 : appear1, infocus));
	}

	/**
	 * Strips the old decorations before the change and adds the new ones after; e.g. "12 kg" with
	 * suffix changed from " kg" to " g" shows "12 g".
	 */
	public void setSuffix(String suffix)
	{		
		String savetext = mygetText();

		this.suffix = suffix;

		mysetText(savetext);
	}


	/**
	 * Same save-and-restore as setSuffix.
	 */
	public void setPrefix(String prefix)
	{
		String savetext = mygetText();

		this.prefix = prefix;

		mysetText(savetext);
	}


	public String getPrefix()
	{
		return this.prefix;
	}

	public String getSuffix()
	{
		return this.suffix;
	}

	/**
	 * When frozen only the cache is updated, and it stays the sole copy until the display is
	 * unfrozen.
	 */
	public void mysetText(String newtext)
	{
		text = prefix+newtext+suffix;

		if (!MuiAWT.isDisplayFrozen()) 
		{
			super.setText(text);
		}
	}


	/**
	 * Strips the suffix and prefix only where they are still present, then removes carriage
	 * returns; e.g. prefix "$", suffix " USD", widget "$5 USD" gives "5".
	 */
	public String mygetText()
	{
		String result;
		if (!MuiAWT.isDisplayFrozen())
			result = super.getText();
		else
			result = text;

		if (suffix.length()!=0 && result.endsWith(suffix))
			result = result.substring(0, result.length()-suffix.length());

		if (prefix.length()!=0 && result.startsWith(prefix))
			result = result.substring(prefix.length());

		if (result.indexOf('\r')>=0)
			result = StringX.removeChar(result, '\r');

		return result;
	}

	/**
	 * A negative position makes AWT throw IllegalArgumentException; it is swallowed so callers may
	 * pass computed positions.
	 */
	public void setCaretPosition(int caret) 
	{
		try {
			super.setCaretPosition(caret);
		} catch (IllegalArgumentException ex) {
			//do nothing						
		}
	}


	/**
	 * Same swallowing for the selection bounds.
	 */
	public void setSelectionStart(int caret) 
	{
		try {
			super.setSelectionStart(caret);
		} catch (IllegalArgumentException ex) {
			//do nothing						
		}
	}


	public void setSelectionEnd(int caret) 
	{
		try {
			super.setSelectionEnd(caret);
		} catch (IllegalArgumentException ex) {
			//do nothing						
		}
	}

	/**
	 * With text "$5 USD", prefix "$" and suffix " USD", caret 0 moves to 1 and caret 6 moves to 2.
	 */
	private void fixCaretPosition()
	{
		int caret = getCaretPosition();
		if (prefix.length()>0 && caret < prefix.length() )
			setCaretPosition(prefix.length());
		else if (suffix.length()>0 &&
				caret > super.getText().length()-suffix.length()) 
			setCaretPosition(super.getText().length()-suffix.length());
	}

	/**
	 * Clamps both ends into the span between prefix and suffix, and touches the widget only if
	 * something changed.
	 */
	private void fixSelection()
	{
		int oldstart = getSelectionStart(),
				 oldend  = getSelectionEnd();

		int newstart = oldstart,
				newend	 = oldend;

		//prefix		
		if (prefix.length()>0 && newstart < prefix.length() )
			newstart = prefix.length();

		if (prefix.length()>0 && newend < prefix.length() )
			newend = prefix.length();

		// suffix
		if (suffix.length()>0 &&
				newstart > super.getText().length()-suffix.length()) 
			newstart = super.getText().length()-suffix.length();

		if (suffix.length()>0 &&
				newend > super.getText().length()-suffix.length()) 
			newend = super.getText().length()-suffix.length();


		if (newstart != oldstart || newend != oldend)	
		{
			setSelectionStart(newstart);
			setSelectionEnd(newend);
		}
	}

	/**
	 * keyPressed forwards pressed events here, so key codes are set; a return without consume lets
	 * the widget handle the key.
	 */
	public void keyTyped(KeyEvent ev)
	{
		tipCancel();


		if (ev.getKeyCode()==KeyEvent.VK_TAB)
			return;


		if (ev.getKeyCode()==KeyEvent.VK_SHIFT || ev.getKeyCode()==KeyEvent.VK_ALT || ev.getKeyCode()==KeyEvent.VK_CONTROL) 
				// modifier keys alone are ignored
			return;

		if (ev.getID()==KeyEvent.KEY_TYPED && ev.getKeyChar()=='\t')
			return;
	
		// Ctrl+C copies; Ctrl+V and Ctrl+X beep instead under appearance 5; all three are consumed
		// so the widget does not handle them too.
		if ((ev.getModifiers() & KeyEvent.CTRL_MASK) != 0) 
		{
			if (ev.getKeyCode()==KeyEvent.VK_C) { 		
				doCopy(); ev.consume(); return; 
			}
			else if (ev.getKeyCode()==KeyEvent.VK_V) { 		
				if ((active==false ? appear0 : appear1)==5)
					MuiStyle.allowBeepOnInputReject();
				else
					doPaste(); 
				ev.consume(); return;
			}
			else if (ev.getKeyCode()==KeyEvent.VK_X) { 		
				if ((active==false ? appear0 : appear1)==5)
					MuiStyle.allowBeepOnInputReject();
				else
					doCut(); 
				ev.consume(); return; 
			}
		}

		// Any other key arms the focus-lost notification.
		beingEdited = true;

		notifyOnFocusLostDue = true;

		int caret = getCaretPosition();

		if (!ev.isActionKey()) 
		{
			// Caret inside the prefix: the key is swallowed, and Backspace moves the caret to 0.
			if (caret < prefix.length()) 
			{
				if (ev.getKeyCode()==KeyEvent.VK_BACK_SPACE)
					setCaretPosition(0);

				ev.consume();
				return;
			}
			else if (suffix.length()>0 && 
					caret > prefix.length() &&
					caret  >=	super.getText().length()-Math.max(suffix.length()-1, 0)) 
			{
				// Reached with the caret inside the suffix; for "5 kg" with suffix " kg", carets 2
				// to 4 land here, and Backspace moves the caret to 1.
				if (ev.getKeyCode()==KeyEvent.VK_BACK_SPACE)
					setCaretPosition(super.getText().length()-Math.max(suffix.length(), 0));

				ev.consume();
				return;
			}
			else if (ev.getKeyCode()==KeyEvent.VK_DELETE && 
					caret >=	prefix.length() &&
					caret >=	super.getText().length()-suffix.length()) 
			{
				// Delete at the start of the suffix would remove its first character.
				ev.consume();
				return;
			}
			else if (ev.getKeyCode()==KeyEvent.VK_BACK_SPACE && prefix.length()>0  && caret ==	prefix.length() ) 
			{
				// Backspace here would remove the last prefix character.
				ev.consume();
				return;
			}
			else if (ev.getKeyCode()==KeyEvent.VK_LEFT || ev.getKeyCode()==KeyEvent.VK_RIGHT 
					|| ev.getKeyCode()==KeyEvent.VK_KP_LEFT || ev.getKeyCode()==KeyEvent.VK_KP_RIGHT) 
			{
				if (caret < prefix.length()) {
					if (ev.getKeyCode()==KeyEvent.VK_LEFT || ev.getKeyCode()==KeyEvent.VK_KP_LEFT)
						setCaretPosition(0);	
					if (ev.getKeyCode()==KeyEvent.VK_RIGHT || ev.getKeyCode()==KeyEvent.VK_KP_RIGHT)
						setCaretPosition(prefix.length());					
					ev.consume(); 
					return;
				}
				if (suffix.length()>0 && 
					caret>prefix.length() &&
					caret>=super.getText().length()
						-Math.max(suffix.length()-1, 0)) 
				{
					if (ev.getKeyCode()==KeyEvent.VK_LEFT || ev.getKeyCode()==KeyEvent.VK_KP_LEFT)
						setCaretPosition(super.getText().length()-Math.max(suffix.length(), 0));
					if (ev.getKeyCode()==KeyEvent.VK_RIGHT || ev.getKeyCode()==KeyEvent.VK_KP_RIGHT)
						setCaretPosition(super.getText().length());
					ev.consume();
					return;
				}
			}

			// appearance 5 rejects all input except cursor movement
			if ((active==false ? appear0 : appear1)==5) 
			{
				if (ev.getKeyCode()==KeyEvent.VK_LEFT || ev.getKeyCode()==KeyEvent.VK_RIGHT 
						|| ev.getKeyCode()==KeyEvent.VK_KP_LEFT || ev.getKeyCode()==KeyEvent.VK_KP_RIGHT) 
				{ 
					;
				}
				else {
					// Appearance 5 refuses every other non-action key with a beep.
					MuiStyle.allowBeepOnInputReject();
					ev.consume();
					return;
				}
			}
		}
	}


	/**
	 * Enter sends the raw widget text, decorations included, unless the code is 5 or there is no
	 * owner. Either way it drops the pending focus-lost notice.
	 */
	public void keyPressed(KeyEvent ev)
	{
		tipCancel();

		if (ev.getKeyCode()==KeyEvent.VK_ENTER) 
		{
			if ((active==false ? appear0 : appear1)!=5 && notifee!=null) {
				notifee.muiAction(this,this.getText(),null);
			}
			notifyOnFocusLostDue = false;
		}
		else 
		{
			keyTyped(ev);
		}
	}


	public void keyReleased(KeyEvent ev)
	{
		// do nothing really
	}


	public void focusGained(FocusEvent ev)
	{
		infocus = true;
		setColor();
	}

	/**
	 * Notifies only if a key was typed since the last notice, again with the raw widget text.
	 */
	public void focusLost(FocusEvent ev)
	{
		beingEdited = false;
		if (infocus && notifyOnFocusLostDue) 
		{
			if (notifee!=null)
				notifee.muiAction(this,this.getText(),null);
			notifyOnFocusLostDue = false;
		}
		infocus = false;
		setColor();
	}


	public void textValueChanged(TextEvent ev)
	{
		// restore the suffix when only its trimmed form is left

		if (suffix.length()>0 && 
		super.getText().equals(suffix.trim()) && 
		!super.getText().equals(suffix)) 
		{
			// E.g. suffix " kg" with only "kg" left is reset to " kg".
			super.setText(suffix);
		}
	}


	// cache for parentWindowOf
	private Window parentWindow = null;

	/**
	 * Looks up the window once and caches it; a null result is looked up again on the next call.
	 */
	protected Window parentWindowOf() 
	{
		if (parentWindow == null)
			parentWindow = AwtX.parentWindowOf(this);
		return parentWindow;
	}

	/**
	 * Plain clicks pull the caret and selection out of the decorations. Popup clicks reach the
	 * owner with the point from here on Linux, and from mouseReleased on other platforms.
	 */
	public void mouseClicked(MouseEvent ev)
	{
		tipCancel();

		if (!isMyPopupTrigger(ev)) {
			fixCaretPosition();
			fixSelection();
		}
		else if (isLinux) {
			if (notifee!=null)
				notifee.muiAction(this, ev.getPoint(), null);
			ev.consume();
		}
	}

	public void mousePressed(MouseEvent ev)
	{
		tipCancel();

		if (!isMyPopupTrigger(ev)) {
			fixCaretPosition();
			fixSelection();
		}
	}

	public void mouseReleased(MouseEvent ev)
	{
		tipCancel();

		if (!isMyPopupTrigger(ev)) {
			fixCaretPosition();
			fixSelection();
		}
		else if (!isLinux){
			if (notifee!=null)
				notifee.muiAction(this, ev.getPoint(), null);				
			ev.consume();
		}
	}


	public void mouseEntered(MouseEvent ev)
	{
		tipInit(ev);
	}

	public void mouseExited(MouseEvent ev)
	{
		tipCancel();
	}


	public void mouseMoved(MouseEvent ev)
	{
		tipReset(ev);
	}

	public void mouseDragged(MouseEvent ev)
	{
		tipReset(ev);
	}

	private boolean isMyPopupTrigger(MouseEvent ev)
	{
		// the platform popup trigger, or on Linux the meta (right) button

		if (ev.isPopupTrigger())
			return true;

		if (isLinux && ev.isMetaDown())
			return true;

		return false;
	}


	/**
	 * Places the tooltip at the pointer in screen coordinates: the event point plus the
	 * component's screen location. The check repeated inside the lock stops two callers from each
	 * creating a window.
	 */
	private void tipInit(MouseEvent ev)
	{
		if (MuiAWT.isDisplayFrozen())
			return;

		// tooltip is already up
		if (tooltip != null)
			return;

		// no tooltipping is wanted
		if (!MuiStyle.allowToolTips())
			return;

		String tip = active ? tip1 : tip0;

		// no tip
		if (tip==null)
			return;

		synchronized(this)
		{
			/* avoid race condition */
			try {
				if (tooltip!=null)
					return;
				Point p = ev.getPoint();
				Point globalp = this.getLocationOnScreen();
				tooltip = new MuiToolTip(this, tip, p.x+globalp.x, p.y+globalp.y,
					MuiStyle.toolTipFont(), MuiStyle.toolTipForeColor, MuiStyle.toolTipBackColor);
			} catch (IllegalComponentStateException ex) {
				// getLocationOnScreen() throws if the component is not showing,
				// so we just avoid the tooltip in that case
			}
		}
	}

	/**
	 * Restarts the tooltip timer and moves its anchor to the pointer.
	 */
	private void tipReset(MouseEvent ev)
	{
		// no tooltip, nothing to reset
		if (tooltip == null)
			return;

		synchronized(this)
		{
			/* avoid race condition */
			try {
				if (tooltip==null)
					return;
				tooltip.resetStartTime();
				Point p = ev.getPoint();
				Point globalp = this.getLocationOnScreen();
				tooltip.resetStartCoordinates(p.x+globalp.x, p.y+globalp.y);
			} catch (IllegalComponentStateException ex) {
				// getLocationOnScreen() throws if the component is not showing,
				// so we just skip the reset in that case
			}
		}
	}


	private void tipReset()
	{
		// no tooltip, nothing to reset
		if (tooltip == null)
			return;

		synchronized(this)
		{
			/* avoid race condition */
			if (tooltip==null)
				return;
			tooltip.resetStartTime();
		}
	}

	/**
	 * Disposes the window and clears the field so tipInit can create a new one; called on every
	 * key and click.
	 */
	private void tipCancel()
	{
		// no tooltip, nothing to destroy
		if (tooltip == null)
			return;

		synchronized(this)
		{
			/* avoid race condition */
			if (tooltip==null)
				return;
			tooltip.dispose();
			tooltip = null;
		}
	}

	public void setTip(MoiFrase phrasebook, String id0)
	{
		setTip(phrasebook, id0,id0);
	}


	/**
	 * Without a phrasebook the ids serve as the tip text. Removing the motion listener first keeps
	 * at most one registration over repeated calls.
	 */
	public void setTip(MoiFrase phrasebook, String id0, String id1)
	{
		tip0 = phrasebook==null ? id0 : phrasebook.tip(id0);
		tip1 = phrasebook==null ? id1 : phrasebook.tip(id1);
		
		this.removeMouseMotionListener(this);
		if (tip0!=null || tip1!=null)
			this.addMouseMotionListener(this);
	}


	public boolean isDeleteable()
	{ 
		return isCutable();
	}


	/**
	 * The selection must be non-empty and lie wholly between prefix and suffix; isDeleteable uses
	 * the same rule.
	 */
	public boolean isCutable()
	{
		int start = getSelectionStart();
		int end		= getSelectionEnd();

		if (start >= end) 
			return false;
		if (prefix.length()>0 && start < prefix.length()) 
			return false;
		if (suffix.length()>0 && end			> 
				super.getText().length()-suffix.length()) 
			return false;

		return true;
	}


	public boolean isCopyable()
	{
		if (super.getSelectionStart() < super.getSelectionEnd()) 
			return true;
		else
			return false;
	}



	/**
	 * Needs string data on the system clipboard and a caret inside the editable span.
	 */
	public boolean isPasteable()
	{
		Transferable trans = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null); 

		// nothing to paste??
		if (trans==null) return false;

		// cannot paste non-string-flavors
		if (!trans.isDataFlavorSupported(DataFlavor.stringFlavor)) 
			return false;

		int caret = getCaretPosition();

		if (prefix.length()>0 && caret < prefix.length()) 
			return false;
		if (suffix.length()>0 && 
				caret			> super.getText().length()-suffix.length()) 
			return false;

		return true;
	}


	/**
	 * Copies the raw selection, decorations included; an empty or out-of-range selection copies
	 * nothing.
	 */
	public void doCopy()
	{
		String text = super.getText();
		int start = getSelectionStart();
		int end		= getSelectionEnd();

		// if bug, copy silently nothing instead
		if (start < end && end <= text.length()) 
		{
			StringSelection sel = new StringSelection(text.substring(start,end)); 
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel); 
		}
	}


	/**
	 * The caret minus the prefix length gives the insertion index in the plain text; e.g. "$12"
	 * with caret 2 and "0" pasted gives "$102". A failed read or empty data changes nothing.
	 */
	public void doPaste()
	{
		String pasted = null;

		try { 
			Transferable trans = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null); 
			if (trans!=null) 
			{
				if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) 
					pasted = (String)trans.getTransferData(DataFlavor.stringFlavor);
			}
		} 
		catch (IOException ex) 
		{ } //do nothing 
		catch (UnsupportedFlavorException ex) 
		{ } //do nothing 

		// nothing to paste??
		if (pasted == null || pasted.length()==0) return;

		String olds = mygetText();
		int end = getCaretPosition() - prefix.length();

		// if bug, paste silently nothing instead
		if (end < 0 || end > olds.length()) 
		{
		}
		else 
			mysetText(olds.substring(0, end)+
				pasted+
				olds.substring(end, olds.length()));

	}


	/**
	 * Uses plain-text indices as doPaste does; a range outside the plain text does nothing.
	 */
	public void doCut()
	{
		int prefixlen = prefix.length();

		int start = getSelectionStart() - prefixlen;
		int end		= getSelectionEnd()		- prefixlen;

		String olds = mygetText();

		// if bug, cut silently nothing instead
		if (start >= end || start < 0 || end > olds.length()) return;		

		StringSelection sel = new StringSelection(olds.substring(start,end)); 
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel); 

		mysetText(olds.substring(0, start)+
			olds.substring(end, olds.length()));
	}


	/**
	 * Same as doCut but leaves the clipboard alone.
	 */
	public void doDelete()
	{
		int prefixlen = prefix.length();

		int start = getSelectionStart() - prefixlen;
		int end		= getSelectionEnd()		- prefixlen;

		String olds = mygetText();

		// if bug, delete silently nothing instead
		if (start >= end || start < 0 || end > olds.length()) return;

		mysetText(olds.substring(0, start)+
			olds.substring(end, olds.length()));
	}
}
