/*
 * Builds a panel that lays out up to nine components in a row with an AWT FlowLayout. There are
 * four groups of constructors: default layout, alignment only, alignment plus gaps, and gaps only.
 * Each shorter constructor fills its missing component slots with null and delegates to the
 * longest constructor of its group. That full constructor sets the layout and then hands all nine
 * slots to the private add helper, which adds the non-null ones in argument order. FlowLayout
 * places children in the order they were added, so a component's position among the arguments
 * decides where it appears, whatever its parameter name.
 */
import java.awt.Component;
import java.awt.FlowLayout;

class MuiFlowPanel extends MuiContainer {

    /**
     * The values 0, 1 and 2 equal FlowLayout.LEFT, CENTER and RIGHT, so these constants can be
     * passed straight through as the alignment argument below.
     */
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    /**
     * The other eight slots are padded with null, which the add helper skips, so the panel ends up
     * with exactly one child when c is non-null.
     */
    public MuiFlowPanel(final Component c) {
        this(c, null, null, null, null, null, null, null, null);
    }


    public MuiFlowPanel(final Component cLeft, final Component cRight) {
        this(cLeft, cRight, null, null, null, null, null, null, null);
    }


    public MuiFlowPanel(final Component cLeft, final Component c, 
        final Component cRight)  {
        this(cLeft, c, cRight, null, null, null, null, null, null);
    }


    public MuiFlowPanel(final Component cLeft, final Component c, 
        final Component c1, final Component cRight)  {
        this(cLeft, c, c1, cRight, null, null, null, null, null);
    }


    public MuiFlowPanel(final Component cLeft, final Component c, 
        final Component c1, final Component c2, final Component cRight)  {
        this(cLeft, c, c1, c2, cRight, null, null, null, null);
    }


    public MuiFlowPanel(final Component cLeft, final Component c, 
        final Component c1, final Component c2, final Component c3, 
        final Component cRight)  {
        this(cLeft, c, c1, c2, c3, cRight, null, null, null);
    }


    public MuiFlowPanel(final Component cLeft, final Component c, 
        final Component c1, final Component c2, final Component c3, 
        final Component c4, final Component cRight)  {
        this(cLeft, c, c1, c2, c3, c4, cRight, null, null);
    }


    public MuiFlowPanel(final Component cLeft, final Component c, 
        final Component c1, final Component c2, final Component c3, 
        final Component c4, final Component c5, final Component cRight)  {	
        this(cLeft, c, c1, c2, c3, c4, c5, cRight, null);
    }


    /**
     * Every constructor without int arguments ends here.
     */
    public MuiFlowPanel(final Component cLeft, final Component c, 
        final Component c1, final Component c2, final Component c3, 
        final Component c4, final Component c5, final Component cRight, 
        final Component cSide) {	
        super();
        // The no-argument FlowLayout centers each row and uses 5-pixel horizontal and vertical
        // gaps.
        setLayout(new FlowLayout());
        // With nine Component arguments this resolves to the private helper, not to the inherited
        // single-component add.
        add(cLeft, c, c1, c2, c3, c4, c5, cRight, cSide);
    }
	
	
	/**
	 * orientation is passed unchanged to FlowLayout as its alignment, and this class's LEFT,
	 * CENTER and RIGHT supply matching values.
	 */
	public MuiFlowPanel(final int orientation, final Component c) {
		// Overload resolution depends on argument types as well as count. The two-int constructor
		// with eight Components also takes ten arguments, but c is a Component and cannot fill its
		// second int parameter. This call therefore reaches the one-int, nine-Component
		// constructor. Adding overloads that take several nulls could make calls like this
		// ambiguous.
		this(orientation, c, null, null, null, null, null, null, null, null);
	}
	
	
	public MuiFlowPanel(final int orientation, final Component cLeft, final Component cRight) {
		this(orientation, cLeft, cRight, null, null, null, null, null, null, null);
	}
	
	
	public MuiFlowPanel(final int orientation, final Component cLeft, final Component c, 
		final Component cRight)  {
		this(orientation, cLeft, c, cRight, null, null, null, null, null, null);
	}

    
    public MuiFlowPanel(final int orientation, final Component cLeft, final Component c, 
        final Component c1, final Component cRight) {
        this(orientation, cLeft, c, c1, cRight, null, null, null, null, null);
    }


    public MuiFlowPanel(final int orientation, final Component cLeft, final Component c, 
        final Component c1, final Component c2, final Component cRight) {
        this(orientation, cLeft, c, c1, c2, cRight, null, null, null, null);
    }


    public MuiFlowPanel(final int orientation, final Component cLeft, final Component c, 
        final Component c1, final Component c2, final Component c3, 
        final Component cRight) {
        this(orientation, cLeft, c, c1, c2, c3, cRight, null, null, null);
    }


    public MuiFlowPanel(final int orientation, final Component cLeft, final Component c, 
        final Component c1, final Component c2, final Component c3, 
        final Component c4, final Component cRight) {
        this(orientation, cLeft, c, c1, c2, c3, c4, cRight, null, null);
    }


    public MuiFlowPanel(final int orientation, final Component cLeft, final Component c, 
        final Component c1, final Component c2, final Component c3, 
        final Component c4, final Component c5, final Component cRight) {	
        this(orientation, cLeft, c, c1, c2, c3, c4, c5, cRight, null);
    }


    public MuiFlowPanel(final int orientation, final Component cLeft, final Component c, 
        final Component c1, final Component c2, final Component c3, 
        final Component c4, final Component c5, final Component cRight, 
        final Component cSide) {	
        super();
        // Only the alignment is chosen here, and both gaps keep FlowLayout's default of 5 pixels.
        setLayout(new FlowLayout(orientation));
        add(cLeft, c, c1, c2, c3, c4, c5, cRight, cSide);
    }
    

    /**
     * hgap and vgap are the pixel spacing FlowLayout leaves between components and between rows.
     */
    public MuiFlowPanel(final int orientation, final int hgap, final int vgap,
        final Component c) {
        this(orientation, hgap, vgap, c, null, null, null, null, null, null, null, null);
    }


    public MuiFlowPanel(final int orientation, final int hgap, final int vgap,
        final Component cLeft, final Component cRight) {
        this(orientation, hgap, vgap, cLeft, cRight, null, null, null, null, null, null, null);
    }


    public MuiFlowPanel(final int orientation, final int hgap, final int vgap,
        final Component cLeft, final Component c, final Component cRight) {
        this(orientation, hgap, vgap, cLeft, c, cRight, null, null, null, null, null, null);
    }


    public MuiFlowPanel(final int orientation, final int hgap, final int vgap,
        final Component cLeft, final Component c, final Component c1, 
        final Component cRight) {
        this(orientation, hgap, vgap, cLeft, c, c1, cRight, null, null, null, null, null);
    }


    public MuiFlowPanel(final int orientation, final int hgap, final int vgap, 
        final Component cLeft, final Component c, final Component c1, 
        final Component c2, final Component cRight) {
        this(orientation, hgap, vgap, cLeft, c, c1, c2, cRight, null, null, null, null);
    }


    public MuiFlowPanel(final int orientation, final int hgap, final int vgap, 
        final Component cLeft, final Component c, final Component c1, 
        final Component c2, final Component c3, final Component cRight) {
        this(orientation, hgap, vgap, cLeft, c, c1, c2, c3, cRight, null, null, null);
    }


    public MuiFlowPanel(final int orientation, final int hgap, final int vgap, 
        final Component cLeft, final Component c, final Component c1, 
        final Component c2, final Component c3, final Component c4, 
        final Component cRight) {
        this(orientation, hgap, vgap, cLeft, c, c1, c2, c3, c4, cRight, null, null);
    }


    public MuiFlowPanel(final int orientation, final int hgap, final int vgap, 
        final Component cLeft, final Component c, final Component c1, 
        final Component c2, final Component c3, final Component c4, 
        final Component c5, final Component cRight) {
        this(orientation, hgap, vgap, cLeft, c, c1, c2, c3, c4, c5, cRight, null);
    }


    /**
     * This full constructor takes c6 where the other groups take cSide, so this group still holds
     * at most nine components.
     */
    public MuiFlowPanel(final int orientation, final int hgap, final int vgap, 
        final Component cLeft, final Component c, final Component c1, 
        final Component c2, final Component c3, final Component c4, 
        final Component c5, final Component c6, final Component cRight) {
        super();
        setLayout(new FlowLayout(orientation, hgap, vgap));
        // c6 and cRight land in the helper's cRight and cSide slots. Only the labels shift,
        // because the helper adds slots strictly in order. For example, (LEFT, 4, 2, a, b) fills
        // cLeft=a and c=b and leaves the rest null. The panel gets a then b, left-aligned, with
        // 4-pixel horizontal and 2-pixel vertical gaps.
        add(cLeft, c, c1, c2, c3, c4, c5, c6, cRight);
    }
    

    /**
     * Alignment is fixed to centered in this group, so only the gaps are configurable.
     */
    public MuiFlowPanel(final int hgap, final int vgap,
        final Component c) {
        // These eleven arguments match the two-int, nine-Component constructor. The three-int
        // constructor with eight Components also takes eleven, but its third parameter is an int,
        // which c cannot fill.
        this(hgap, vgap, c, null, null, null, null, null, null, null, null);
    }


    public MuiFlowPanel(final int hgap, final int vgap,
        final Component cLeft, final Component cRight) {
        this(hgap, vgap, cLeft, cRight, null, null, null, null, null, null, null);
    }


    public MuiFlowPanel(final int hgap, final int vgap,
        final Component cLeft, final Component c, final Component cRight) {
        this(hgap, vgap, cLeft, c, cRight, null, null, null, null, null, null);
    }


    public MuiFlowPanel(final int hgap, final int vgap,
        final Component cLeft, final Component c, final Component c1, 
        final Component cRight) {
        this(hgap, vgap, cLeft, c, c1, cRight, null, null, null, null, null);
    }


    public MuiFlowPanel(final int hgap, final int vgap, 
        final Component cLeft, final Component c, final Component c1, 
        final Component c2, final Component cRight) {
        this(hgap, vgap, cLeft, c, c1, c2, cRight, null, null, null, null);
    }


    public MuiFlowPanel(final int hgap, final int vgap, 
        final Component cLeft, final Component c, final Component c1, 
        final Component c2, final Component c3, final Component cRight) {
        this(hgap, vgap, cLeft, c, c1, c2, c3, cRight, null, null, null);
    }


    public MuiFlowPanel(final int hgap, final int vgap, 
        final Component cLeft, final Component c, final Component c1, 
        final Component c2, final Component c3, final Component c4, 
        final Component cRight) {
        this(hgap, vgap, cLeft, c, c1, c2, c3, c4, cRight, null, null);
    }


    public MuiFlowPanel(final int hgap, final int vgap, 
        final Component cLeft, final Component c, final Component c1, 
        final Component c2, final Component c3, final Component c4, 
        final Component c5, final Component cRight) {
        this(hgap, vgap, cLeft, c, c1, c2, c3, c4, c5, cRight, null);
    }


    public MuiFlowPanel(final int hgap, final int vgap, 
        final Component cLeft, final Component c, final Component c1, 
        final Component c2, final Component c3, final Component c4, 
        final Component c5, final Component c6, final Component cRight) {
        super();
        // CENTER here is this class's constant 1, which has the same value as FlowLayout.CENTER.
        setLayout(new FlowLayout(CENTER, hgap, vgap));
        add(cLeft, c, c1, c2, c3, c4, c5, c6, cRight);
    }
    
    
    /**
     * Each non-null slot is passed to the single-component add inherited through MuiContainer, in
     * parameter order. A null therefore leaves no empty cell in the panel: (a, null, b, null, ...)
     * gives two children, a then b, placed side by side.
     */
    private void add(final Component cLeft, final Component c, 
        final Component c1, final Component c2, final Component c3, 
        final Component c4, final Component c5, final Component cRight, 
        final Component cSide) {
		
        // Null checks let the padded constructors share this one path, and any slot may be null,
        // not only trailing ones.
        if (cLeft != null) add(cLeft);
        if (c != null) add(c);
        if (c1 != null) add(c1);
        if (c2 != null) add(c2);
        if (c3 != null) add(c3);
        if (c4 != null) add(c4);
        if (c5 != null) add(c5);
        if (cRight != null) add(cRight);
        // cSide is added last, so it sits after cRight in the flow.
        if (cSide != null) add(cSide);
    }
}
