/*
 * An AWT Panel whose reported preferred and minimum sizes can be fixed by the three-argument
 * constructor, which returns no Graphics while the display is frozen and takes its error-context
 * title from the enclosing MuiWindow.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Panel;

class MuiPanel extends Panel implements MuiErrorContext {
	protected int preferredwidth;
	protected int preferredheight;

	public MuiPanel() {
		super();
	}

	public MuiPanel(LayoutManager layout) {
		super(layout);
	}

	public MuiPanel(LayoutManager layout, int width, int height) {
		super(layout);
		setSize(width, height);
		this.preferredwidth = width;
		this.preferredheight = height;
	}

	/**
	 * A preferred width of 0, the default from the other constructors, defers to the layout;
	 * Integer.MIN_VALUE reports 0 by 0; any other width returns the stored width and height.
	 */
	public Dimension getPreferredSize() {
		if (preferredwidth == 0) {
			return super.getPreferredSize();
		}
		if (preferredwidth == Integer.MIN_VALUE) {
			return new Dimension(0, 0);
		}
		return new Dimension(preferredwidth, preferredheight);
	}

	public Dimension getMinimumSize() {
		if (preferredwidth == 0) {
			return super.getMinimumSize();
		}
		if (preferredwidth == Integer.MIN_VALUE) {
			return new Dimension(0, 0);
		}
		return new Dimension(preferredwidth, preferredheight);
	}

	// implemented by subclasses
	public void dispose() {
	}

	public void shown() {
	}

	/**
	 * Callers must allow for a null result while the display is frozen.
	 */
	public Graphics getGraphics() {
		if (MuiAWT.isDisplayFrozen() == true) {
			return null;
		}
		return super.getGraphics();
	}

	// direct access to the plain Panel layout and children
	public void swingSetLayout(LayoutManager mgr) {
		super.setLayout(mgr);
	}

	public LayoutManager swingGetLayout() {
		return super.getLayout();
	}

	public Component swingAdd(String name, Component comp) {
		return super.add(name, comp);
	}

	public Component swingAdd(Component comp) {
		return super.add(comp);
	}

	public void swingRemove(Component comp) {
		super.remove(comp);
	}

	public void swingRemove(int index) {
		super.remove(index);
	}

	public void swingRemoveAll() {
		super.removeAll();
	}

	public String getErrorContextTitle() {
		// With no enclosing MuiWindow the title is null.
		MuiWindow mw = MuiWindowX.parentMuiWindowOf(this);
		if (mw != null) {
			return mw.getErrorContextTitle();
		}
		return null;
	}
}
