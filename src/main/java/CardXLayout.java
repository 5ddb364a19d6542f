/*
 * Extends CardLayout so a container follows its cards: in door mode the preferred and minimum
 * sizes count only visible cards, and each card switch revalidates the parent's own container.
 * CardLayout shows one card and hides the rest, so in door mode the size tracks the current card.
 * With door mode off the sizes span all cards, as in CardLayout.
 */
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

//----------------------------------------------------------------------------
// CardXLayout - is the same as CardLayout except the Container size adjusts
// when switching between cards and the preferred size is the maximum width
// and height of the visible cards
//----------------------------------------------------------------------------

class CardXLayout extends CardLayout
{
	/**
	 * When true, hidden cards are skipped in size sums and switches call doorValidate to resize.
	 */
	boolean doorMode = true; // Visible cards Only

	public CardXLayout(boolean doorMode,int hgap, int vgap) 
	{ 
		super(hgap,vgap);
		this.doorMode = doorMode;
	}
	
	/**
	 * Widest and tallest preferred size among counted cards, plus insets and a gap on each side:
	 * cards of 100x50 and 80x70 with gaps 5 and 3 and no insets give 110x76. With no counted card
	 * only insets and gaps remain.
	 */
	public Dimension preferredLayoutSize(Container parent) 
    {
		synchronized (parent.getTreeLock()) {
	    Insets insets = parent.getInsets();
	    int ncomponents = parent.getComponentCount();
	    int w = 0;
	    int h = 0;

	    for (int i = 0; i < ncomponents; i++) {
		Component comp = parent.getComponent(i);
		if (doorMode && ! comp.isVisible()) continue;
		Dimension d = comp.getPreferredSize();
		if (d.width > w) {
		    w = d.width;
		}
		if (d.height > h) {
		    h = d.height;
		}
	    }
	    return new Dimension(insets.left + insets.right + w + getHgap()*2,
				 insets.top + insets.bottom + h + getVgap()*2);
		}
    }

    /**
     * Same sum as preferredLayoutSize, taken from minimum sizes.
     */
    public Dimension minimumLayoutSize(Container parent) 
    {
		synchronized (parent.getTreeLock()) {
	    Insets insets = parent.getInsets();
	    int ncomponents = parent.getComponentCount();
	    int w = 0;
	    int h = 0;

	    for (int i = 0; i < ncomponents; i++) {
		Component comp = parent.getComponent(i);
		if (doorMode && ! comp.isVisible()) continue;
		Dimension d = comp.getMinimumSize();
		if (d.width > w) {
		    w = d.width;
		}
		if (d.height > h) {
		    h = d.height;
		}
	    }
	    return new Dimension(insets.left + insets.right + w + getHgap()*2,
				 insets.top + insets.bottom + h + getVgap()*2);
		}
    }

	/**
	 * Each switch runs the CardLayout change and then doorValidate inside one hold of the tree
	 * lock; CardLayout takes that lock again, which the reentrant monitor allows.
	 */
	public void first(Container parent) 
	{
		synchronized (parent.getTreeLock()) { 
			super.first(parent);
			doorValidate(parent); 
		}
	}

	public void next(Container parent) 
	{
		synchronized (parent.getTreeLock()) {
			super.next(parent);
			doorValidate(parent); 
		}
	}
	
	public void previous(Container parent) 
	{ 	
		synchronized (parent.getTreeLock()) {
			super.previous(parent);
			doorValidate(parent); 
		}
	}
	
	public void last(Container parent) 
	{ 	
		synchronized (parent.getTreeLock()) {
			super.last(parent);
			doorValidate(parent); 
		}
	}
	
	public void show(Container parent, String name) 
	{
		synchronized (parent.getTreeLock()) {
			super.show(parent,name);
			doorValidate(parent); 
		}
	}
	
	/**
	 * The container around parent is validated, since parent's own size is set by that container's
	 * layout; nothing happens with door mode off or no enclosing container.
	 */
	private void doorValidate(Container parent)
	{ 
		if (doorMode){
			Container toplevel = parent.getParent();
			if (toplevel != null){
				toplevel.invalidate();
				toplevel.validate();
			}
		}
	}
	
}
