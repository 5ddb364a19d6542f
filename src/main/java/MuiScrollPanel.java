/*
 * ScrollPane holding one child whose minimum, preferred and maximum sizes are derived from that
 * child, with arrow-key scrolling while the panel has focus. On each axis not marked by a MINIMAL_
 * option, each size query adds the insets and the scrollbar thickness plus 8 to the child's size.
 * A non-negative preferred width or height from the constructor replaces the result in all three
 * queries. scrollToShow moves both scrollbars so that a given rectangle comes into view.
 */
import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class MuiScrollPanel
	extends ScrollPane
	implements KeyListener, FocusListener
{
	/**
	 * Option bits; a set bit keeps the ScrollPane's own size on that axis.
	 */
	public final static int MINIMAL_WIDTH = 1;
	public final static int MINIMAL_HEIGHT = 2;
	public final static int MINIMAL_DIMENSIONS = MINIMAL_WIDTH|MINIMAL_HEIGHT;
	
	protected int options = 0;
	/**
	 * -1 means no fixed size on that axis.
	 */
	protected int preferredWidth = -1;
	protected int preferredHeight = -1;


	public MuiScrollPanel(Component c) {
		super();
		add(c);
		addKeyListener(this);	
		addFocusListener(this);
		setIncrements();
	}
	
	public MuiScrollPanel(Component c, int policy) {
		super(policy);
		add(c);
		addKeyListener(this);	
		addFocusListener(this);
		setIncrements();
	}

	public MuiScrollPanel(Component c, int policy, int options) {
		super(policy);
		this.options = options;
		add(c);
		addKeyListener(this);	
		addFocusListener(this);
		setIncrements();
	}

	public MuiScrollPanel(Component c, int policy, Dimension preferredSize) {
		super(policy);
		add(c);
		addKeyListener(this);	
		addFocusListener(this);
		if (preferredSize != null) {
			this.preferredWidth = preferredSize.width;
			this.preferredHeight = preferredSize.height;
		}
		setIncrements();
	}
	
	/**
	Sets the unit increments of both scrollbars from the list box arrow width.
	*/
	protected void setIncrements() {	
		// Vertical step is listboxArrowWidth and horizontal step eight times that, so a width of
		// 16 gives steps of 16 and 128.
		if (getVAdjustable() != null) 
			getVAdjustable().setUnitIncrement(WinPeer.listboxArrowWidth);
		if (getHAdjustable() != null) 
			getHAdjustable().setUnitIncrement(8*WinPeer.listboxArrowWidth);
	}

	/**
	 * Space reserved for a scrollbar: its thickness plus a margin of 8.
	 */
	private final int sbWidth() {return getVScrollbarWidth()+8;}
	private final int sbHeight() {return getHScrollbarHeight()+8;}
	
	public void scrollVToShow(Rectangle area) {
		Adjustable vsb = getVAdjustable();
		// Returns early when the visible range already lies wholly inside the area. Otherwise the
		// view moves just far enough to bring the area's bottom in, then its top if that is still
		// above, so the top wins for an area taller than the view. Value 100, visible 50 and area
		// y 170 height 20 give 140.
		if (vsb.getValue() >= area.y && vsb.getValue() + vsb.getVisibleAmount() <= area.y + area.height)
			return;
		int ndlt = vsb.getValue();
		if (area.y + area.height > ndlt + vsb.getVisibleAmount())
			ndlt = area.y + area.height - vsb.getVisibleAmount();
		if (area.y < ndlt)
			ndlt = area.y;
		// Clamped to the scrollbar's range.
		vsb.setValue(Math.max(vsb.getMinimum(), Math.min(vsb.getMaximum(), ndlt)));
	}
	
	public void scrollHToShow(Rectangle area) {
		// Same steps as scrollVToShow, on x and width of the horizontal scrollbar.
		Adjustable vsb = getHAdjustable();
		if (vsb.getValue() >= area.x && vsb.getValue() + vsb.getVisibleAmount() <= area.x + area.width)
			return;
		int ndlt = vsb.getValue();
		if (area.x + area.width > ndlt + vsb.getVisibleAmount())
			ndlt = area.x + area.width - vsb.getVisibleAmount();
		if (area.x < ndlt)
			ndlt = area.x;
		vsb.setValue(Math.max(vsb.getMinimum(), Math.min(vsb.getMaximum(), ndlt)));
	}

	public void scrollToShow(Rectangle area) {
		scrollHToShow(area);
		scrollVToShow(area);
	}
	
	public Dimension getMinimumSize() {
		Dimension p = super.getMinimumSize();
		Dimension d = new Dimension(p.width, p.height);
		try {
			// Without a child, getComponent throws and the ScrollPane's own size is kept. A child
			// of 200 by 100, insets of 2 on each side and scrollbars 16 thick give 228 by 128.
			Dimension q = getComponent(0).getMinimumSize();
			Insets insets = getInsets();
			if ((options & MINIMAL_WIDTH) == 0) d.width = q.width+insets.left+insets.right+sbWidth();
			if ((options & MINIMAL_HEIGHT) == 0) d.height = q.height+insets.top+insets.bottom+sbHeight();
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		// Fixed sizes win over both the computed and the inherited values.
		if (preferredWidth >= 0) d.width = preferredWidth;
		if (preferredHeight >= 0) d.height = preferredHeight;
		return d;
	}
	
	public Dimension getMaximumSize() {
		Dimension p = super.getMaximumSize();
		Dimension d = new Dimension(p.width, p.height);
		try {
			Dimension q = getComponent(0).getMaximumSize();
			Insets insets = getInsets();
			if ((options & MINIMAL_WIDTH) == 0) d.width = q.width+insets.left+insets.right+sbWidth();
			if ((options & MINIMAL_HEIGHT) == 0) d.height = q.height+insets.top+insets.bottom+sbHeight();
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		if (preferredWidth >= 0) d.width = preferredWidth;
		if (preferredHeight >= 0) d.height = preferredHeight;
		return d;
	}

	public Dimension getPreferredSize() {
		Dimension p = super.getPreferredSize();
		Dimension d = new Dimension(p.width, p.height);
		try {
			Dimension q = getComponent(0).getPreferredSize();
			Insets insets = getInsets();
			if ((options & MINIMAL_WIDTH) == 0) d.width = q.width+insets.left+insets.right+sbWidth();
			if ((options & MINIMAL_HEIGHT) == 0) d.height = q.height+insets.top+insets.bottom+sbHeight();
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		if (preferredWidth >= 0) d.width = preferredWidth;
		if (preferredHeight >= 0) d.height = preferredHeight;
		return d;
	}
	
	public void keyPressed(KeyEvent e) {
		int dlt = 0;
		Adjustable sb = null;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP: case KeyEvent.VK_KP_UP: {
				sb = getVAdjustable();
				dlt = -1;
				break;
			}
			case KeyEvent.VK_DOWN: case KeyEvent.VK_KP_DOWN: {
				sb = getVAdjustable();
				dlt = 1;
				break;
			}
			case KeyEvent.VK_LEFT: case KeyEvent.VK_KP_LEFT: {
				sb = getHAdjustable();
				dlt = -1;
				break;
			}
			case KeyEvent.VK_RIGHT: case KeyEvent.VK_KP_RIGHT: {
				sb = getHAdjustable();
				dlt = 1;
				break;
			}
			default: {
				return;
			}
		}
		// Arrow keys move by one unit increment, or by one block increment with Ctrl, clamped to
		// the scrollbar's range.
		if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0) {
			dlt *= sb.getUnitIncrement();
		}
		else {
			dlt *= sb.getBlockIncrement();
		}
		sb.setValue(Math.max(sb.getMinimum(), Math.min(sb.getMaximum(), sb.getValue() + dlt)));
	}
	public void keyTyped(KeyEvent e) {};
	public void keyReleased(KeyEvent e) {};

	/**
	 * Lets the panel take focus so that it receives these key events.
	 */
	public boolean isFocusTraversable() { 
		return true;
	}
	public void focusGained(FocusEvent e) {
	} 
	public void focusLost(FocusEvent e) {
	} 
}
