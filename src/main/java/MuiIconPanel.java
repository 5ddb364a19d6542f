/*
 * Lays out a fixed-capacity grid of clickable icons, each stored under a name so callers can later
 * find it and change its state, activity or hint. Capacity is xcnt*ycnt. addIcon and addIconN fill
 * slots in order and quietly stop when the grid is full. Grid size and icon size can only change
 * while the panel is still empty. Key events from icons or dialogs go to the icons themselves, and
 * every other action is passed on to the notifee.
 */
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.image.ImageProducer;

class MuiIconPanel extends MuiPanel implements MuiInputee, ComponentListener  {
    MuiInputee notifee;
    MuiIconN[] icons;
    String[] names;
    int xcnt, ycnt;
    int iconwidth, iconheight;
    int iconcount=0;
    int options;
 
    static final int gap = 0;

    public MuiIconPanel(MuiInputee notifee, int xcnt, int ycnt) {
        this(notifee, xcnt, ycnt, 32, 32);
    }
    public MuiIconPanel(MuiInputee notifee, int xcnt, int ycnt, int width, int height) {
        this(notifee, xcnt, ycnt, width, height, 0);
    }
    public MuiIconPanel(MuiInputee notifee, int xcnt, int ycnt, int width, int height, int options) {
        // Zero columns lets GridLayout work out the column count from the number of icons and
        // rows. Rows are kept at least 1 because GridLayout rejects rows and columns that are both
        // zero.
        super(new GridLayout(Math.max(ycnt,1), 0, gap, gap));
        this.notifee = notifee;
        this.xcnt = xcnt;
        this.ycnt = ycnt;
        this.options = options;
        // The requested size is scaled by MuiStyle.scaleIcons and rounded: 32 at a scale of 1.5
        // gives (int)48.5 = 48.
        this.iconwidth = (int)(width*MuiStyle.scaleIcons+0.5);
        this.iconheight = (int)(height*MuiStyle.scaleIcons+0.5);
        this.icons = new MuiIconN[xcnt*ycnt];
        this.names = new String[xcnt*ycnt];
        addComponentListener(this);
        setSize(getPreferredSize());
    }
 
    public MuiIconPanel(MuiInputee notifee) {
        super(new GridLayout(1, 0, gap, gap));
        this.notifee = notifee;
        // xcnt and ycnt are still 0 here, so the arrays are empty and every add is ignored until
        // setIconCnt sets a grid size.
        this.icons = new MuiIconN[xcnt*ycnt];
        this.names = new String[xcnt*ycnt];
        addComponentListener(this);
        setSize(getPreferredSize());
    }

    public void dispose() {
        removeComponentListener(this);
        super.dispose();
    }

    public void setIconCnt(int xcnt, int ycnt) {
        if (xcnt==this.xcnt && ycnt==this.ycnt) return;
        // Existing icons would be lost when the arrays are replaced, so changing the grid is
        // refused once any icon is added.
        if (iconcount != 0)  throw new IllegalArgumentException();
        this.xcnt = xcnt;
        this.ycnt = ycnt;
        this.icons = new MuiIconN[xcnt*ycnt];
        this.names = new String[xcnt*ycnt];
        ((GridLayout)getLayout()).setRows(Math.max(ycnt,1));
        setSize(getPreferredSize());
    }

    public void setIconSize(int width, int height) {
        if (width==this.iconwidth && height==this.iconheight) return;
        if (iconcount != 0)  throw new IllegalArgumentException();
        // These values are stored as given, with no scaleIcons factor.
        this.iconwidth = width;
        this.iconheight = height;
        setSize(getPreferredSize());
    }

    public void addIconN(String[] icon, String name, String[] hint,
		Object[] object, int[] labeloffset) {
        addIconN(icon, name, hint, object, labeloffset, 0);
    }

    public void addIconN(String[] icon, String name, String[] hint,
		Object[] object, int[] labeloffset, int style) {
        addIconN(icon, name, hint, object, labeloffset, style, null);
    }

    public void addIconN(String[] icon, String name, String[] hint,
		Object[] object, int[] labeloffset, int style, String scrname) {
        if (iconcount >= xcnt*ycnt)  return;
        ImageProducer[] producer = new ImageProducer[icon.length];
	for (int i=0; i<producer.length; i++)
	    try {
		producer[i] = MuiIcon.MuiIconLoad(icon[i], iconwidth, iconheight);
	    } catch (JpxerrnoException e) {
		// A load error with code -13 is dropped without logging, and any other error is logged.
		// Either way that producer entry stays null and the icon is still built.
		if (e.errcode != -13)  ErrLog.post(this, e); 
	    }
        // iconcount keeps the slot, the name and the child component in step, so names[i] always
        // labels icons[i].
        icons[iconcount] = new MuiIconN(this, object, producer, iconwidth, iconheight, hint, style, true, labeloffset, scrname, (options & 0x20000));
        names[iconcount] = name;
        add(icons[iconcount]);
        ++iconcount;
    }

    public void addIcon(String icon, String name, String hint, Object object, int labeloffset) {
        addIcon(icon, name, hint, object, labeloffset, null);
    }

    public void addIcon(String icon, String name, String hint, Object object, int labeloffset, String scrname) {
        if (iconcount >= xcnt*ycnt)  return;
        ImageProducer producer = null;
        try {
	    producer = MuiIcon.MuiIconLoad(icon, iconwidth, iconheight);
        } catch (JpxerrnoException e) {
	    if (e.errcode != -13)  ErrLog.post(this, e); 
        }
        icons[iconcount] = new MuiIcon(this, object, producer, iconwidth, iconheight, hint, true, labeloffset, scrname, (options & 0x20000));
        names[iconcount] = name;
        add(icons[iconcount]);
        ++iconcount;
    }

    public void muiAction(Object source, Object event, Object obj) {
	// A key event from an icon or a dialog is offered to the icons in order, and this stops at the
	// first whose applyKeyClick returns true.
	if (event instanceof KeyEvent &&
		(source instanceof MuiIconN || source instanceof MuiDialog)) {
	    for (int i=0; i<iconcount; ++i)
	    	if (icons[i].applyKeyClick(((KeyEvent)event).getKeyCode()))  break;
	} else if (notifee != null) {
	    // obj is not forwarded; the notifee always receives null in its place.
	    notifee.muiAction(source, event, null);
	}
    }

    /**
     * Returns the first icon whose name equals the argument. Null names never match. No match
     * throws, and the setters below pass that exception on.
     */
    public MuiIconN getIconNamed(String name) throws IllegalArgumentException {
        for (int i=0; i<iconcount; ++i)
            if (names[i]!=null && names[i].equals(name)) {
                return icons[i];
            }
        throw new IllegalArgumentException();
    }

    public void setState1(String name, int state) throws IllegalArgumentException {
        MuiIconN icon1 = getIconNamed(name);
        if (icon1.getState() != state)  icon1.setState(state);
    }
    
    public void setActive1(String name, boolean active) throws IllegalArgumentException {
        getIconNamed(name).setActive(active, 0);
    }

    public void setIconHint(String name, String hint) throws IllegalArgumentException {
        getIconNamed(name).setHint(0, hint);
    }

// This is to reorganize on window resize.
    public void componentResized(ComponentEvent e) {
	Dimension dim = getSize();
	((GridLayout)getLayout()).setRows(Math.max(1, dim.height/(iconheight+4)));
	validate();
	layout();
    }
    public void componentMoved(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}
    public void componentHidden(ComponentEvent e) {}

    public int getXCnt() {
	return xcnt;
    }
    public int getYCnt() {
	return ycnt;
    }
    public int getIconWidth() {
	return iconwidth;
    }
    public int getIconHeight() {
	return iconheight;
    }
    public Dimension getPreferredSize() {
	Insets ins = getInsets();
	// Each cell is the icon size plus 4 plus the gap, less one trailing gap, plus the insets: 4
	// columns of 32-pixel icons with zero insets come to 144 wide.
	return new Dimension((iconwidth+4+gap)*xcnt - gap + ins.left+ins.right,
			     (iconheight+4+gap)*ycnt - gap + ins.top+ins.bottom);
    }

    // Computes the preferred size for a given number of columns
    public Dimension getPreferredSizeForXcnt(int xct) {
	if (xct <= 0)    throw new IllegalArgumentException();
	// Columns are capped at the capacity and rows round up. With 4x2 slots, 3 columns need (8+2)/3
	// = 3 rows, and 10 columns become 8 columns in 1 row.
	xct = Math.min(xct, xcnt*ycnt);
	int yct = (xcnt*ycnt + xct-1)/xct;
	Insets ins = getInsets();
	return new Dimension((iconwidth+4+gap)*xct - gap + ins.left+ins.right,
			     (iconheight+4+gap)*yct - gap + ins.top+ins.bottom);
    }

    public void updateState() {}
}
