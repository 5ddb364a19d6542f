/*
 * Wraps content in a panel whose getInsets returns the Insets given at construction, so the layout
 * keeps that margin around the children. The constructors that take a component place it in the
 * centre of a BorderLayout.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.LayoutManager;

class MuiInsetPanel extends MuiPanel {
    protected Insets insets;

    public MuiInsetPanel(Component contents, int top, int left, int bottom, int right) {
	super(new BorderLayout());
	add("Center", contents);
	this.insets = new Insets(top, left, bottom, right);
    }
    public MuiInsetPanel(Component contents, Insets ins) {
	super(new BorderLayout());
	add("Center", contents);
	this.insets = ins;
    }
    public MuiInsetPanel(LayoutManager mgr, Insets ins) {
	super(mgr);
	this.insets = ins;
    }
    public MuiInsetPanel(Insets ins) {
	super();
	this.insets = ins;
    }
    public Insets getInsets() {
	return insets;
    }
}
