import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Panel that draws a sketch measured in millimetres. Subclasses draw in swingPaint(). Focus
 * handling is active only when a notifee is given.
 */
class Ecap extends MuiPanel implements MouseListener, MouseMotionListener, MuiStyleRefreshDisplayTag, FocusListener {
	
	protected boolean ishighlighted = false;
	protected double pixelspermm;
	protected MuiInputee notifee;
	
	/////////////////////////

	public Ecap(double pixpermm) { this(null, pixpermm); }

	/**
	 * A pixpermm of zero or below falls back to 3 pixels per mm, which is then scaled. With
	 * scaleSketches 1.5, passing 0 gives 4.5 px/mm.
	 */
	public Ecap(MuiInputee notifee, double pixpermm) { 
		if (pixpermm <= 0)
			pixelspermm = 3.0; //default
		else
			pixelspermm = pixpermm;
		pixelspermm *= MuiStyle.scaleSketches;
		
		this.notifee = notifee;

		swingSetLayout(null);
		addMouseListener(this);
		// Matches isFocusTraversable(): without a notifee the panel never takes focus.
		if (notifee != null) addFocusListener(this);
	}

	public void setHighlighted(boolean cond) { ishighlighted = cond; repaint(); }

	public boolean isHighlighted() { return ishighlighted; } 
	
	public Color highlightColor() {
		return MuiStyle1.activityhighlightColor;
	}

	public Color foreColor() { return (MuiStyle.accessibleDefaultColors ? getForeground() : MuiStyle.foreColor); }

	public Color backColor() { return (MuiStyle.accessibleDefaultColors ? getBackground() : MuiStyle.backColor); }

	// ---------------- pixel stuff ----------------

	//floor number of pixels that contains mm
	public int mmfloor(double mm) { return (int) Math.floor(mm * pixelspermm); }
	
	//minimum number of pixels that can represent mm
	public int mmceil(double mm) { return (int) Math.ceil(mm * pixelspermm); }
	
	//number of pixels that is closest to mm
	public int mmrnd(double mm) { return round(mm * pixelspermm); }
	
	//this function returns the number of pixels.
	public double mm(double mm) { return mm * pixelspermm; }

	//antonym of mm(.)
	public double mm1(double pixels) { return pixels / pixelspermm; }
	
	/**
	 * Rounds halves away from zero: 2.5 gives 3 and -2.5 gives -3. By contrast, Math.round(-2.5)
	 * is -2. With pixelspermm 3, mm 1.5 gives 4.5 px: mmfloor 4, mmceil 5, mmrnd 5.
	 */
	public int round(double x) {
		if (x >= 0) x = Math.floor(x + 0.5); 
		// Applies to both signs. A non-negative x is already whole here, so it stays unchanged.
		x = Math.ceil(x - 0.5);
		// Clamps to the int range. NaN fails both tests and casts to 0.
		return x > Integer.MAX_VALUE ? Integer.MAX_VALUE : x < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) x;
	}

	// ---------------- interfaces ----------------
    
	public void mouseClicked(MouseEvent event) { }
    public void mousePressed(MouseEvent event) { }
    public void mouseReleased(MouseEvent event) { }
    public void mouseEntered(MouseEvent event) { }
    public void mouseExited(MouseEvent e) { } 
    public void mouseMoved(MouseEvent e) { }
    public void mouseDragged(MouseEvent event) { } 

    /**
     * Repaints so that the hasFocus() argument used when drawing takes effect.
     */
    public void focusGained(FocusEvent event) { repaint(); }
    public void focusLost(FocusEvent event) { repaint(); }
    public boolean isFocusTraversable() { return notifee != null; }
	
	// ---------------- utilities
	
	public void drawCenteredString(Graphics g, FontMetrics fm, String str, int rightx, int y) {
		// Text is centred on rightx. Its start is clamped to 0 so it never begins left of the
		// panel.
		int x = Math.max(0, rightx - fm.stringWidth(str)/2);
		g.drawString(str, x, y);
	}
	
	public void drawCenteredString(Graphics g, FontMetrics fm, String str, Ecap c, int ytop) {
		int x = c.getX() + c.getWidth()/2 - fm.stringWidth(str)/2;
		g.drawString(str, x, ytop);
	}

	//XXXTODO: need ascent and height instead of leading
	public void drawCenteredStringAbove(Graphics g, FontMetrics fm, String str, Ecap c) {
		int x = c.getX() + c.getWidth()/2 - fm.stringWidth(str)/2;
		int y = c.getY();
		// Keeps the baseline at least 2 px above c's top.
		g.drawString(str, x, y - Math.max(2, fm.getLeading()));
	}

	//XXXTODO: need ascent and height instead of leading
	public void drawCenteredStringAbove(Graphics g, FontMetrics fm, String str, Ecap c, int line) {
		int x = c.getX() + c.getWidth()/2 - fm.stringWidth(str)/2;
		int y = c.getY();
		// Each further line moves up one font height. The max covers the whole offset, so line 0
		// still gets at least 2 px.
		g.drawString(str, x, y - Math.max(2, fm.getLeading() + fm.getHeight()*line));
	}
	
	//FIXUP: need a spec of the line's vertical alignment: top, middle, bottom
	public void drawCenteredStringBelow(Graphics g, FontMetrics fm, String str, Ecap c) {
		int x = c.getX() + c.getWidth()/2 - fm.stringWidth(str)/2;
		// The baseline sits one ascent plus 1 px below c's bottom, so the text clears c.
		int y = c.getHeight() + c.getY() + fm.getAscent() + fm.getHeight() * 0 + 1;
		g.drawString(str, x, y);
	}
	
	//FIXUP: need a spec of the line's vertical alignment: top, middle, bottom
	public void drawCenteredStringBelow(Graphics g, FontMetrics fm, String str, Ecap c, int line) {
		int x = c.getX() + c.getWidth()/2 - fm.stringWidth(str)/2;
		int y = c.getHeight() + c.getY() + fm.getAscent() + fm.getHeight() * line + 1;
		g.drawString(str, x, y);
	}
	
	//FIXUP: need a spec of the line's horizontal alignment: left, center, right
	public void drawCenteredStringRight(Graphics g, FontMetrics fm, String str, Ecap c, int line) {
		int x = c.getX() + c.getWidth() + fm.stringWidth(" "); //one space gap
		int y = c.getY() + c.getHeight()/2 + fm.getHeight() * line;
		g.drawString(str, x, y);
	}

	//FIXUP: need a spec of the line's horizontal alignment: left, center, right
	public void drawCenteredStringRightBottom(Graphics g, FontMetrics fm, String str, Ecap c, int line) {
		int x = c.getX() + c.getWidth() + fm.stringWidth(" "); //one space gap
		int y = c.getY() + c.getHeight() + fm.getHeight() * line;
		g.drawString(str, x, y);
	}

	//FIXUP: need a spec of the line's horizontal alignment: left, center, right
	public void drawCenteredStringLeft(Graphics g, FontMetrics fm, String str, Ecap c, int line) {
		// The text ends one space width left of c.
		int x = c.getX() - fm.stringWidth(str) - fm.stringWidth(" "); //one space gap
		int y = c.getY() + c.getHeight()/2 + fm.getHeight() * line;
		g.drawString(str, x, y);
	}

	public Graphics getGraphics() {
		// Returns null while the display is frozen. Callers must check for null, as syncUpdate()
		// does.
		if (MuiAWT.isDisplayFrozen()) return null;
		return super.getGraphics();
	}
	
	// ----------------------------------------------------
	/*
	 * Turning Swing on and off from here is very tricky.
	 * getPreferredSize() is called before setSize()
	 * or the Ecap constructor.
	 * 
	 * So, the following is necessary. For Swing to 
	 * properly paint, we must call super.paint(), and
	 * to get proper Swing "update", we must call
	 * super.update(). All of this confuses Swing
	 * with non-swing Components so we have a 
	 * strict isolation scheme.
	 */

	int w = 0, h = 0;
	/**
	 * Only the first size set while w is 0 is remembered. That size becomes the preferred size,
	 * and later resizes leave it unchanged.
	 */
	public void setSize(int w, int h) { if (this.w == 0) { this.w = w; this.h = h; } super.setSize(w, h); }
	public Dimension getPreferredSize() { return new Dimension(w, h); } 
	public Dimension getMinimumSize() { return getPreferredSize(); }  // not necessary
	
	public void paint(Graphics g) {
		if (AwtX.swing()) {
			super.paint(g);
		} else {
			swingPaint(g);
		}
	}
	
	public void update(Graphics g) {
		if (AwtX.swing()) {
			super.update(g);
		} else {
			swingUpdate(g);
		}
	}
	
	// Don't call this directly.
	public void paintComponent(Graphics g) {
		// swingUpdate() clears the panel and then draws.
		swingUpdate(g);
		swingPaint(g);
	}
	
	// Override this to draw the sketch.
	protected void swingPaint(Graphics g) { 
	}
	
	// Don't override this. It's final via update().
	// Override swingPaint(g) instead.
	protected void swingUpdate(Graphics g) { 
		// Clearing first stops the previous sketch from showing through.
		g.clearRect(0, 0, getWidth(), getHeight());
		swingPaint(g);
	}
	
	/**
	 * Paints at once rather than queueing a repaint. It does nothing while the display is frozen,
	 * and the finally block always releases the Graphics.
	 */
	public void syncUpdate() {
		Graphics g = null;
		try {
			g = getGraphics();
			if (g != null) {
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(getForeground());
				paint(g);
			}
		} finally {
			if (g != null) g.dispose();
		}
	}

	// -------------------------------------------
	
	//sizes are in pixels
	public Font findFont(String family, int style, int heightpixels, int widthpixels, String widestr) {
		// Binary search over point size. low is treated as fitting and high as too big, so the
		// result is at most 99. Size 2 is never tested and is returned when nothing fits. A limit
		// of 0, or a null widestr, disables that check.
		int low = 2;
		int high = 100;
		while (high - low > 1) {
			int k = low + (high - low)/2;
			FontMetrics fm = getFontMetrics(new Font(family, style, k));
			boolean istoobig = false;
			if (widthpixels != 0 && widestr != null) istoobig = istoobig || fm.stringWidth(widestr) > widthpixels;
			if (heightpixels != 0) istoobig = istoobig || fm.getAscent() > heightpixels;
			if (istoobig)
				high = k;
			else
				low = k;
		}
		return new Font(family, style, low);
	}
	
	// -------------------------------------------
	
	public int scaledFontSize(int n) { return round(n*MuiStyle.scaleSketches); }

}

//////////////////////////////////////////////////////////////////////////////////////////
