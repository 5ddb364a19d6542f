/*
 * A horizontal slider control drawn on a canvas: an integer index is shown as a thumb on an axis,
 * with tick marks and labels above it. Mouse presses and drags map the x position to an index,
 * store it and pass it to the notifee through muiAction: as an Integer, or as a Long during a drag
 * when DELAYEDDRAG is set, followed by an Integer on release or exit. A zoom factor narrows the
 * visible window [zoomminindex, zoommaxindex] around the index. The popup menu, its menu callbacks
 * and script replay change the zoom, and the window slides along when the index leaves it. Ticks
 * are either supplied by the caller or built by makeTicksHeuristic from a value range, and maxzoom
 * equal to Integer.MAX_VALUE marks the heuristic case, which is rebuilt after window or width
 * changes. Shared fields are guarded by the lock on this, and paint copies them into locals before
 * drawing offscreen.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Implements MuiInputee so that its own popup items report back through muiAction, and
 * MuiScriptListener so that recorded "Expand" actions can be replayed through applyToComponent.
 */
class MuiNumPotLH extends MuiCanvas implements MouseListener, MouseMotionListener, MuiInputee, MuiScriptListener
{
/**
 * Receives each index change from the mouse; when it is null, changes are stored and drawn but
 * reported to no one.
 */
protected MuiInputee notifee = null;

////state protected by lock on (this)
protected boolean active = true; //whether active
/**
 * Passed to MuiStyle.labelColor; the value 2 also keeps custom tick colors while the control is
 * inactive.
 */
protected int appear = 0; //appearance mode
/**
 * Reassigned in the constructor after MuiStyle.setStyle, so the field initialiser is only a
 * fallback.
 */
protected Font labelFont = MuiStyle.smallLabelFont();

/**
 * These four sizes are defaults; the constructor replaces the slider width and height and the tick
 * length with values from the label font metrics, while indent stays 4 and is the margin on every
 * side.
 */
protected int sliderwidth = 8;
protected int sliderheight = 22;
protected int indent = 4;
protected int ticklength = 4;

protected int minindex; //index range
protected int maxindex;
protected int index;
/**
 * Bit flags: DELAYEDDRAG and NOPEGINDEX below, and bit 0x400, which stops zoom changes from being
 * posted to the script recorder.
 */
protected int options;

protected String[] ticktext = null;
protected int[] tickindexs = null;
protected Color[] tickcolors = null;

protected int zoom = 0; //0 => no expansion, else expansion factor 2,5,10,...
/**
 * Caps the zoom choices offered in the popup; mysetTicks sets it to 2 for caller-supplied ticks
 * and to Integer.MAX_VALUE for heuristic ticks, which resetTicksHeuristic uses as a flag.
 */
protected int maxzoom = 2; //max to which client says controlled type can expand
/**
 * Visible index window used by paint and by the mouse mapping; mysetZoom, setIndex and mouseApply1
 * keep it clamped inside [minindex, maxindex].
 */
protected int zoomminindex;
protected int zoommaxindex;

/**
 * Identifies this control when posting to the script recorder and when matching replayed actions
 * in applyToComponent.
 */
protected String scriptLabel;

/**
 * Delegates the common setup, stores the range, then resets the zoom to 0 and repaints, which
 * makes the window the full range.
 */
public MuiNumPotLH(MuiInputee notifee, String scriptLabel, int index, int minIndex, int maxIndex, int options)
    {this(notifee, scriptLabel, options);
    setIndexs(index, minIndex, maxIndex);
    setZoom(0, index);
    }

/**
 * Leaves the range fields at 0 until setIndexs is called.
 */
public MuiNumPotLH(MuiInputee notifee, String scriptLabel, int options)
    {
    this.notifee = notifee;
    // NOPEGINDEX is always added here and only DELAYEDDRAG is toggled later, so setIndexs and
    // setIndex store the given index without clamping it.
    this.options = options | NOPEGINDEX;
    this.scriptLabel = scriptLabel;
    addMouseListener(this);
    addMouseMotionListener(this);
    // The style must be applied before the font is read, because the sizes below are derived from
    // that font.
    MuiStyle.setStyle(this);
    labelFont = MuiStyle.smallLabelFont();
    FontMetrics fm = getFontMetrics(labelFont);
    // The thumb is two spaces wide and one text line high; the tick length is a quarter of that
    // height but at least 4 pixels, so a 16 pixel line gives 4 and a 24 pixel line gives 6.
    sliderwidth = 2 * fm.charWidth(' ');
    sliderheight = fm.getHeight();
    ticklength = Math.max(4, sliderheight/4);
    }

/////////

protected void finalize() throws Throwable {tipCancel(); super.finalize();}


/**
 * Replaces the range and the index together and re-centres the zoom window on the new index while
 * keeping the current zoom factor. Heuristic ticks and the repaint are handled outside the lock;
 * mysetZoom takes the same lock again, which the reentrant monitor allows.
 */
public void setIndexs(int index, int minIndex, int maxIndex)
    {synchronized (this)
	{
	// Unchanged input returns before any tick rebuild or repaint.
	if (this.index == index && maxindex == maxIndex && minindex == minIndex) return;
	minindex = minIndex;
	maxindex = maxIndex;
	if ((options & NOPEGINDEX)==0)
	    this.index = Math.max(minindex, Math.min(maxindex, index));
	else
	    this.index = index;
	// Must follow the range update, because mysetZoom clamps the window against the new minindex
	// and maxindex.
	mysetZoom(zoom, this.index);
	} 
    resetTicksHeuristic();
    repaint();
    }

/**
 * Unlike setIndexs, keeps the window width and slides the window only as far as needed to contain
 * the new index. For example, with window [10,30] and index 35, both ends move by 5 to give
 * [15,35].
 */
public void setIndex(int index)
    {synchronized (this)
	{
	if (this.index == index) return;
	if ((options & NOPEGINDEX)==0)
	    this.index = Math.max(minindex, Math.min(maxindex, index));
	else
	    this.index = index;
	// An index outside the range, which NOPEGINDEX allows, leaves the window where it is.
	if (this.index >= minindex && this.index <= maxindex && (this.index < zoomminindex || this.index > zoommaxindex))
	    {
	    // The shift amount is computed before either end is changed, so the lower end is updated
	    // last.
	    if (this.index < zoomminindex)
		{zoommaxindex -= zoomminindex - this.index;
		zoomminindex -= zoomminindex - this.index;
		}
	    if (this.index > zoommaxindex)
		{zoomminindex -= zoommaxindex - this.index;
		zoommaxindex -= zoommaxindex - this.index;
		}
	    // The clamps keep the window inside the range after the slide.
	    zoomminindex = Math.max(zoomminindex, minindex);
	    zoommaxindex = Math.min(zoommaxindex, maxindex);
	    // Ticks are rebuilt only when the window moved; repainting still happens for any index
	    // change.
	    resetTicksHeuristic();
	    }
	} 
    repaint();
    }

/**
 * Public entry to set the zoom; it re-centres the window on the given index and repaints.
 */
public void setZoom(int zoom, int index) {mysetZoom(zoom, index); repaint();}
/**
 * Centres a window of half-width (range / zoom / 2) on the index, pushes it back inside the range
 * without changing its width, and then clamps it. With range 0..100, zoom 5 and index 95: hw is
 * 10, the window [85,105] overshoots by 5 and becomes [80,100]. A zoom of 0 gives the full range.
 */
private void mysetZoom(int zoom, int index) 
    { 
    // The clamp applies only to this local copy used for centring; the stored index is not
    // changed.
    index = Math.max(minindex, Math.min(maxindex, index));
    int hw;
    synchronized (this)
	{
	zoomminindex = minindex;
	zoommaxindex = maxindex;
	if (zoom > 0)
	    {hw = (maxindex - minindex) / zoom/2;
	    // Keeps the window at least two indexes wide before the clamps below.
	    if (hw == 0) hw = 1;
	    zoomminindex = index - hw;
	    zoommaxindex = index + hw;
	    if (zoomminindex < minindex) 
		{zoommaxindex += minindex - zoomminindex; zoomminindex += minindex - zoomminindex;}
	    if (zoommaxindex > maxindex) 
		{zoomminindex -= zoommaxindex - maxindex; zoommaxindex -= zoommaxindex - maxindex;}
	    // The final clamps cover a window wider than the whole range, where the shifts above would
	    // still leave one end outside it.
	    zoomminindex = Math.max(zoomminindex, minindex);
	    zoommaxindex = Math.min(zoommaxindex, maxindex);
	    }
	// The factor is stored even when clamping made the window the full range.
	this.zoom = zoom;
	}
    }
/**
 * Read without taking the lock.
 */
public int getIndex() {return index;}

/** set custom tick marks for control.
Third argument gives the color for drawing each tick, null means use default color.
Ticks whose index lies in the current zoom range are visible.
*/
public void setTicks(int[] ticks, String[] tickLabels, Color[] tickColors)
    {if (mysetTicks(ticks, tickLabels, tickColors, 2)) repaint();	}

/**
 * Uses a color array of nulls, so every tick uses the default label color; the two arrays must
 * have equal length or mysetTicks throws.
 */
public void setTicks(int[] ticks, String[] tickLabels)
    {if (mysetTicks(ticks, tickLabels, new Color[tickLabels.length], 2)) repaint();}

/**
 * Throws IllegalArgumentException when the three arrays differ in length. Returns false when the
 * contents match the current ticks element by element, so the callers skip the repaint. The arrays
 * are stored by reference, so a caller that changes them afterwards changes what gets drawn.
 */
private boolean mysetTicks(int[] tickindexs, String[] ticktext, Color[] tickcolors, int maxzoom) //bypass call to repaint
    {
    if (!(tickindexs.length == ticktext.length) || !(tickindexs.length == tickcolors.length)) throw new IllegalArgumentException();
    synchronized (this)
	{
	//if not new contents, don't rebuild
	if (this.tickindexs != null && this.tickindexs.length == tickindexs.length)
	    {
	    // The loop has no bound check of its own: reaching the end means every entry matched, and
	    // any difference breaks out to store the new ticks.
	    for (int loop=0; ; loop++)
		{
		if (loop == tickindexs.length) return false;
		// A null label or color differs from any non-null one; non-null values are compared with
		// equals.
		if (this.tickindexs[loop] != tickindexs[loop] 
		    || (this.ticktext[loop] == null) != (ticktext[loop] == null)
		    || (this.ticktext[loop] != null && !this.ticktext[loop].equals(ticktext[loop]))
		    || (this.tickcolors[loop] == null) != (tickcolors[loop] == null)
		    || (this.tickcolors[loop] != null && !this.tickcolors[loop].equals(tickcolors[loop]))
		    ) break;
		}
	    }
	this.tickindexs = tickindexs;
	this.ticktext = ticktext;
	this.tickcolors = tickcolors;
	// This value also records whether the ticks came from a caller (2) or from the heuristic
	// (Integer.MAX_VALUE).
	this.maxzoom = maxzoom;
	}
    return true;
    }

/////////
public Graphics getGraphics() {return MuiAWT.isDisplayFrozen() ? null : super.getGraphics();}

/**
 * Skips the default background clear of update and draws nothing while the display is frozen;
 * paint covers the whole component through its offscreen image.
 */
public void update(Graphics graphics) {if (MuiAWT.isDisplayFrozen()) return; paint(graphics);}

/**
 * Returns without drawing when the size cannot fit the thumb plus margins. The fields are copied
 * under the lock and the drawing happens afterwards without the lock, into an offscreen image that
 * is copied to the screen at the end. The image's graphics are disposed in the finally block.
 */
public void paint(Graphics graphics) 
    {
    Dimension d = getSize();
    if (d.width < indent*2 + sliderwidth || d.height - indent*2 < sliderheight) return;
    String[] ticktext;
    int[] tickindexs;
    Color[] tickcolors;
    Font labelFont;
    int sliderwidth;
    int sliderheight;
    int indent;
    int ticklength;
    int zoomminindex;
    int zoommaxindex;
    int index;
    Graphics g = null;
    synchronized (this)
	{
	ticktext = this.ticktext;
	tickindexs = this.tickindexs;
	tickcolors = this.tickcolors;
	labelFont = this.labelFont;
	// The thumb narrows with the zoom, stays even and is at least 2 pixels: a width of 12 at zoom
	// 2 gives 6, and at zoom 5 it gives 12/5 = 2.
	sliderwidth = (zoom == 0 ? this.sliderwidth : Math.max(2, (this.sliderwidth/zoom)& ~1));
	sliderheight = this.sliderheight;
	indent = this.indent;
	ticklength = this.ticklength;
	zoomminindex = this.zoomminindex;
	zoommaxindex = this.zoommaxindex;
	index = this.index;
	}
    try{
	// Component.createImage returns null while the component is not displayable, and then nothing
	// is drawn.
	Image offscreen = createImage(d.width, d.height);
	if (offscreen==null) return;
	g = offscreen.getGraphics();
	g.setColor(this.getBackground());
	if (!MuiStyle.accessibleDefaultFonts) g.setFont(labelFont);
	////draw axis and thumb
	{int axisx0 = indent + sliderwidth/2;
	int axisx1 = d.width-1 - indent - sliderwidth/2;
	// Places the axis half a thumb height above the bottom margin.
	int axisy = d.height-1 - indent - sliderheight*4/8;
	g.setColor(getBackground().darker());
	g.drawLine(axisx0, axisy-1, axisx1, axisy-1);
	g.setColor(ColorX.brighter2(getBackground()));
	g.drawLine(axisx0, axisy+1, axisx1, axisy+1);
	// The arrows sit in the left and right margins; mouseApply1 accepts clicks there when the zoom
	// is above 1, which scrolls the window.
	if (zoom > 0) //draw outboard arrows
	    {
	    g.setColor(getBackground().darker());
	    g.drawLine(axisx0 - indent, axisy, axisx0, axisy+indent);
	    g.drawLine(axisx0 - indent, axisy, axisx0, axisy-indent);
	    g.drawLine(axisx1 + indent + indent -3, axisy, axisx1 + indent -3, axisy+indent);
	    g.drawLine(axisx1 + indent + indent -3, axisy, axisx1 + indent -3, axisy-indent);
	    g.setColor(ColorX.brighter2(getBackground()));
	    g.drawLine(axisx0 - indent + 1, axisy, axisx0+1, axisy+indent);
	    g.drawLine(axisx0 - indent + 1, axisy, axisx0+1, axisy-indent);
	    g.drawLine(axisx1 + indent + indent -2, axisy, axisx1 + indent -2, axisy+indent);
	    g.drawLine(axisx1 + indent + indent -2, axisy, axisx1 + indent -2, axisy-indent);
	    }
	// The thumb is drawn only when the window spans more than one index, which also avoids a
	// division by zero, and only when the index lies in the window. For width 200, indent 4 and
	// thumb 10, the track is 182 pixels, so index 50 in window [0,100] gives ex = 4 + 5 + 91 =
	// 100.
	if (zoommaxindex > zoomminindex && index >= zoomminindex && index <= zoommaxindex)
	    {int ex = indent + sliderwidth/2 + IntX.round(1.0*((d.width - indent*2 - sliderwidth)* (index - zoomminindex)) /(zoommaxindex - zoomminindex));
	    // Blanks the axis under the thumb before its outline is drawn.
	    g.setColor(getBackground());
	    g.drawLine(ex - sliderwidth/2, axisy-1, ex + sliderwidth/2, axisy-1);
	    g.drawLine(ex - sliderwidth/2, axisy+1, ex + sliderwidth/2, axisy+1);
	    g.setColor(MuiStyle.backColor.brighter());
	    // The outline is a pentagon pointing up: light left side and left roof, dark right roof,
	    // right side and base.
	    g.drawLine(ex - sliderwidth/2, d.height-1 - indent - (sliderheight - sliderwidth/2), ex - sliderwidth/2, d.height-1 - indent);
	    g.drawLine(ex, d.height-1 - indent - sliderheight, ex - sliderwidth/2, d.height-1 - indent - (sliderheight - sliderwidth/2));
	    g.setColor(MuiStyle.backColor.darker());
	    g.drawLine(ex, d.height-1 - indent - sliderheight, ex + sliderwidth/2, d.height-1 - indent - (sliderheight - sliderwidth/2));
	    g.drawLine(ex + sliderwidth/2, d.height-1 - indent - (sliderheight - sliderwidth/2), ex + sliderwidth/2, d.height-1 - indent);
	    g.drawLine(ex + sliderwidth/2, d.height-1 - indent, ex - sliderwidth/2, d.height-1 - indent);
	    }
	}
	
	if (tickindexs != null)
	    {FontMetrics fm = getFontMetrics(labelFont);
	    for (int loop = 0; loop != tickindexs.length; loop++)
		{
		// A custom color is used only while active or in appearance mode 2; otherwise the style's
		// label color is used.
		if (tickcolors[loop] != null && (active || appear == 2))
		    g.setColor(tickcolors[loop]);
		else 
		    g.setColor(MuiStyle.labelColor(active, appear));
		// Uses the same index-to-pixel mapping as the thumb, so ticks line up with thumb
		// positions.
		if (zoommaxindex > zoomminindex && tickindexs[loop] >= zoomminindex && tickindexs[loop] <= zoommaxindex)
		    {int ticx = indent + sliderwidth/2 + IntX.round(1.0*((d.width - indent*2 - sliderwidth)* (tickindexs[loop] - zoomminindex)) /(zoommaxindex - zoomminindex));
		    String ticlab = (ticktext[loop]);
		    // The tick length encodes the label: a null label gives half length, an empty label
		    // three quarters, and a real label full length with its text.
		    if (ticlab == null) g.drawLine(ticx, d.height-1 - indent - sliderheight, ticx, d.height-1 - indent - sliderheight - ticklength/2);
		    else if (ticlab.length() == 0) g.drawLine(ticx, d.height-1 - indent - sliderheight, ticx, d.height-1 - indent - sliderheight - ticklength*3/4);
		    else
			{
			g.drawLine(ticx, d.height-1 - indent - sliderheight, ticx, d.height-1 - indent - sliderheight - ticklength);
			int tw = fm.stringWidth(ticlab);
			// Centres the label on the tick, clamps it inside the margins and puts its baseline
			// two tick lengths above the thumb top.
			g.drawString(ticlab, Math.min(Math.max((ticx - tw/2), indent), d.width-1 - indent - tw), d.height-1 - indent - sliderheight - ticklength*2);
			}
		    }
		}
	    }
	graphics.drawImage(offscreen, 0, 0, null);
	} finally {if (g != null) g.dispose();}
    }

/**
 * Repaints only when the active flag or the appearance mode actually changed.
 */
public void setActive(boolean active, int appear)
    /** sets whether the component is shown as active, and its appearance */
    {synchronized (this)
	{
	if (this.active == active && this.appear == appear) return;
	this.active = active;
	this.appear = appear;
	} repaint();
    }

//////////

private boolean delayedscroll = false;
/**
 * Modifiers of the last press, cleared on release and exit; drags apply only if that press
 * included button 1. delayedscroll marks that a Long was sent during a drag and a final Integer is
 * still owed.
 */
private int lastMouseButton = 0;
/**
 * Turns a mouse point into an index, stores it, slides the window if needed and notifies. It does
 * nothing when the control is inactive or the point is outside the band formed by the thumb and
 * the ticks above it, and it sends nothing when the index did not change.
 */
private void mouseApply1(MouseEvent e)
    {if (!active) {delayedscroll = false; return;}
    Dimension d = getSize();
    boolean recomputeticks = false;
    int newindex;
    synchronized (this)
	{
	Point p = e.getPoint();
	if (p.y > d.height-1 - indent || p.y < d.height-1 - indent - sliderheight - ticklength) return;
	// Without zoom, clicks in the margins are ignored; with zoom above 1 they are accepted and map
	// to an index outside the window, which scrolls it.
	if (zoom <= 1 && (p.x < indent || p.x > d.width - indent - 1)) return;
	if (zoom > 1 && (p.x < 0 || p.x > d.width - 1)) return;
	p.x -= indent + sliderwidth/2;
	// Inverse of the paint mapping: with a 182 pixel track and window [0,100], x = 100 becomes p.x
	// = 91, giving 91 * 100 / 182 = 50.
	int index = IntX.round((1.0 * p.x * (zoommaxindex - zoomminindex)/ (d.width - indent*2 - sliderwidth) + zoomminindex));
	// Always clamped to the range here, whatever NOPEGINDEX says.
	index = Math.max(minindex, Math.min(maxindex, index));
	if (index == this.index) return;
	this.index = index;
	// Same slide as in setIndex: the window keeps its width and just reaches the new index.
	if (index < zoomminindex || index > zoommaxindex)
	    {
	    if (index < zoomminindex)
		{zoommaxindex -= zoomminindex - index;
		zoomminindex -= zoomminindex - index;
		}
	    if (index > zoommaxindex)
		{zoomminindex -= zoommaxindex - index;
		zoommaxindex -= zoommaxindex - index;
		}
	    zoomminindex = Math.max(zoomminindex, minindex);
	    zoommaxindex = Math.min(zoommaxindex, maxindex);
	    recomputeticks = true;
	    }
	newindex = index;
	} 
     // Tick rebuild, repaint and notification run outside the lock.
     if (recomputeticks) resetTicksHeuristic();
    repaint();
    // With DELAYEDDRAG the drag sends Long values and sets delayedscroll so that mouseExited later
    // sends the final value as an Integer; otherwise each step sends an Integer.
    if (notifee != null)
	if ((options & DELAYEDDRAG) != 0) {notifee.muiAction(this, new Long(newindex), null); delayedscroll = true;} else {notifee.muiAction(this, new Integer(newindex), null); delayedscroll = false;}
    } 
/**
 * High bits chosen so they do not collide with the lower option bits such as 0x400.
 */
public static final int DELAYEDDRAG = 0x10000;
public static final int NOPEGINDEX = 0x20000;  // index is not clamped to the valid range
/**
 * Records the press modifiers so that mouseDragged can tell whether button 1 started the drag.
 */
public void mousePressed(MouseEvent e) {tipCancel(); lastMouseButton = e.getModifiers(); if ((e.getModifiers() & InputEvent.BUTTON1_MASK)!=0) mouseApply1(e);}
/**
 * On Linux the popup opens on click, and elsewhere on release, matching where each platform
 * reports the popup trigger.
 */
public void mouseClicked(MouseEvent e) {if (isLinux && isMyPopupTrigger(e)) {makePopup(); e.consume(); return;}}
/**
 * A button 1 release goes through mouseExited so that a pending delayed notification is sent.
 */
public void mouseReleased(MouseEvent e)
    {tipCancel(); lastMouseButton = 0; if (!isLinux && isMyPopupTrigger(e)) {makePopup(); e.consume(); return;}
    if ((e.getModifiers() & InputEvent.BUTTON1_MASK)!=0) mouseExited(e);
    }
public void mouseEntered(MouseEvent e) {tipInit(e);}
/**
 * Sends the Integer index once if a drag with DELAYEDDRAG left delayedscroll set; the index is
 * read without the lock.
 */
public void mouseExited(MouseEvent e)
    {tipCancel(); lastMouseButton = 0; if (!active) {delayedscroll = false; return;}
    if (delayedscroll && (options & DELAYEDDRAG)!=0)
	{delayedscroll = false;
	if (notifee != null)
	    notifee.muiAction(this, new Integer(index), null);
	}
    delayedscroll = false;
    }
public void mouseMoved(MouseEvent e) {tipReset(e);}
public void mouseDragged(MouseEvent e) {tipReset(e); if ((lastMouseButton & InputEvent.BUTTON1_MASK)!=0) mouseApply1(e);}

/**
 * Floor set by setMinimumSize; getMinimumSize returns the larger of it and the computed size.
 */
Dimension minsize = new Dimension(0, 0);
/**
 * Width fits four thumbs plus margins; height fits the thumb, two tick lengths and one line of
 * label ascent.
 */
public Dimension getMinimumSize() 
    {FontMetrics fm = getFontMetrics(labelFont);
    return new Dimension(Math.max(minsize.width, indent*2 + sliderwidth*4), Math.max(minsize.height, indent*2 + sliderheight + ticklength*2 + fm.getAscent()));
    }
public Dimension getPreferredSize() {return getMinimumSize();}
public void setMinimumSize(Dimension dimension) {minsize.width = dimension.width; minsize.height = dimension.height;}
public void setMinimumSize(int width, int height) {minsize.width = width; minsize.height = height;}

private static final boolean isLinux = WinPeer.isLinux();
/**
 * Besides the platform popup trigger, a meta-down click also counts on Linux.
 */
private boolean isMyPopupTrigger(MouseEvent e) {return e.isPopupTrigger() || isLinux && e.isMetaDown();} //meta click also opens the menu on Linux

/**
 * Builds and shows the zoom and drag menu at the component's top-left corner. "Expand +" is
 * enabled only when the range and maxzoom allow the next step of the 1-2-5 sequence, and "Expand
 * -" only while zoomed.
 */
private void makePopup()
    {
    MuiPopupMenu pmenu = new MuiPopupMenu(this);
    pmenu.add(new MuiCheckboxMenuItem(this, xMesgZoomOff, eMesgZoomOff, zoom == 0, zoom != 0));

    int zoominc = zoominc(zoom);
    pmenu.add(new MuiMenuItem(null, xMesgZoomUp, eMesgZoomUp, maxindex - minindex >= zoominc && maxzoom >= zoominc));
    pmenu.add(new MuiMenuItem(null, xMesgZoomDown, eMesgZoomDown, zoom != 0));

    ////submenu with explicit expansion factors
    MuiMenu zoommenu = new MuiMenu(xMesgZoomElipses);
    zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomOff, eMesgZoomOff, zoom == 0, true));
    zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomX + "2", eMesgZoomX + "2", zoom == 2, maxindex - minindex >= 8 && maxzoom >= 2));
    zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomX + "5", eMesgZoomX + "5", zoom == 5, maxindex - minindex >= 20 && maxzoom >= 5));
    if (maxindex - minindex >= 40 && maxzoom >= 10)
	zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomX + "10", eMesgZoomX + "10", zoom == 10, maxindex - minindex >= 40 && maxzoom >= 10));
    if (maxindex - minindex >= 40 && maxzoom >= 10)
	zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomX + "20", eMesgZoomX + "20", zoom == 20, maxindex - minindex >= 80 && maxzoom >= 20));
    if (maxindex - minindex >= 40 && maxzoom >= 10)
	zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomX + "50", eMesgZoomX + "50", zoom == 50, maxindex - minindex >= 200 && maxzoom >= 50));
    if (maxindex - minindex >= 400 && maxzoom >= 100)
	zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomX + "100", eMesgZoomX + "100", zoom == 100, maxindex - minindex >= 400 && maxzoom >= 100));
    if (maxindex - minindex >= 400 && maxzoom >= 100)
	zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomX + "200", eMesgZoomX + "200", zoom == 200, maxindex - minindex >= 800 && maxzoom >= 200));
    if (maxindex - minindex >= 400 && maxzoom >= 100)
	zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomX + "500", eMesgZoomX + "500", zoom == 500, maxindex - minindex >= 2000 && maxzoom >= 500));
    if (maxindex - minindex >= 4000 && maxzoom >= 1000)
	zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomX + "1000", eMesgZoomX + "1000", zoom == 1000, maxindex - minindex >= 4000 && maxzoom >= 1000));
    if (maxindex - minindex >= 4000 && maxzoom >= 1000)
	zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomX + "2000", eMesgZoomX + "2000", zoom == 2000, maxindex - minindex >= 8000 && maxzoom >= 2000));
    if (maxindex - minindex >= 4000 && maxzoom >= 1000)
	zoommenu.add(new MuiCheckboxMenuItem(this, xMesgZoomX + "5000", eMesgZoomX + "5000", zoom == 5000, maxindex - minindex >= 20000 && maxzoom >= 5000));
    pmenu.add(zoommenu);

    pmenu.addSeparator();

    // Checked when DELAYEDDRAG is set; muiAction toggles the bit when it is chosen.
    pmenu.add(new MuiCheckboxMenuItem(this, xMesgDelayEffect, eMesgDelayEffect, (options & DELAYEDDRAG) != 0, true));
    
    pmenu.addSeparator();
    pmenu.add(new MuiMenuItem(mesgCancel));
    // The menu is added to this component before show is called with this component as the anchor.
    add(pmenu);
    pmenu.show     (this, 0, 0);
    }

/**
 * Next zoom in the 1-2-5 sequence: 0 gives 2, 2 gives 5, 5 gives 10 and 50 gives 100. The decade
 * comes from log10 and the leading digit from dividing by it, so for 50 the range is 1 and mil is
 * 5, which becomes 1 in range 2, giving 100. Leading digits other than 1, 2 or 5 are returned
 * unchanged.
 */
private int zoominc(int zoom)
   {
    if (zoom == 0) return 2;
    int range = (int) Math.floor(MathX.log10(Math.max(zoom, 1)));
    int mil = IntX.round(zoom/Math.pow(10, range));
    switch (mil)
	{
	case 1: mil = 2; break;
	case 2: mil = 5; break;
	case 5: mil = 1; range += 1; break;
	}
    return IntX.round(mil*Math.pow(10, range));
   }

/**
 * Reverse step of zoominc: 2 gives 0, 5 gives 2, 10 gives 5 because mil 1 drops a decade, and 100
 * gives 50.
 */
private int zoomdec(int zoom)
   {
    if (zoom == 2) return 0;
    int range = (int) Math.floor(MathX.log10(Math.max(zoom, 1)));
    int mil = IntX.round(zoom/Math.pow(10, range));
    switch (mil)
	{
	case 1: mil = 5; range -= 1; break;
	case 2: mil = 1; break;
	case 5: mil = 2; break;
	}
    return IntX.round(mil*Math.pow(10, range));
   }

/**
 * Handles this control's own popup choices: zoom step up or down, an explicit factor, zoom off and
 * the drag-delay toggle. Items are told apart by their untranslated ids. Each zoom change
 * re-centres the window on the index, rebuilds heuristic ticks, repaints and posts an "Expand"
 * action to the script recorder unless bit 0x400 is set.
 */
public void muiAction(Object sender, Object arg1, Object extra) 
    {
    if (sender instanceof MuiMenuItem)
	{
	String msgid = ((MuiMenuItem) sender).getScriptLabel0();
	if (msgid.equals(eMesgZoomDown) || msgid.equals(eMesgZoomUp))
	    {int newzoom;
	    if (msgid.equals(eMesgZoomDown)) newzoom = zoomdec(zoom); else newzoom = zoominc(zoom);
	    mysetZoom(newzoom, index);
	    resetTicksHeuristic();
	    repaint();
	    if ((options & 0x400)==0)
		{MuiScriptRecorder r = MuiSystem.theScriptRecorder;
		// Posted under the class name and action that applyToComponent accepts, so the change can
		// be replayed.
		if (r != null) r.post(this, "MuiNumSlider", StringX.sub0string(scriptLabel), new RefIntVar(newzoom), "Expand");
		}
	    }
	}
    if (sender instanceof MuiCheckboxMenuItem)
        {String mesgid = (((MuiCheckboxMenuItem) sender).getScriptLabel0());
	if (mesgid.equals(eMesgDelayEffect))
	    options ^= DELAYEDDRAG;
        // The factor is the text after the prefix, so the item ids built as the prefix plus "2",
        // "5" and so on parse to those factors; a label that does not parse is ignored.
        if (mesgid.startsWith(eMesgZoomX))
            {try{
                int pzoom = Integer.parseInt(mesgid.substring(eMesgZoomX.length()).trim());
                mysetZoom(pzoom, index);
		resetTicksHeuristic();
		repaint();
		if ((options & 0x400)==0)
		    {MuiScriptRecorder r = MuiSystem.theScriptRecorder;
		    if (r != null) r.post(this, "MuiNumSlider", StringX.sub0string(scriptLabel), new RefIntVar(pzoom), "Expand");
		    }
                } catch (NumberFormatException e) {}
            }
	// Zoom 0 restores the full-range window.
	if (mesgid.equals(eMesgZoomOff))
            {mysetZoom(0, index);
	    resetTicksHeuristic();
	    repaint();
	    if ((options & 0x400)==0)
		{MuiScriptRecorder r = MuiSystem.theScriptRecorder;
		if (r != null) r.post(this, "MuiNumSlider", StringX.sub0string(scriptLabel), new RefIntVar(0), "Expand");
		}
            }
        }
    }
/**
 * Replays a recorded zoom: the class name must be "MuiNumSlider", the label must match within the
 * fudge allowance, args[1] must be the string "Expand" and args[0] holds the zoom. A conversion
 * failure in RefFlintVar gives BADOBJ. Unlike the menu path, it does not post to the recorder.
 */
public int applyToComponent(String compClass, String compLabel, int fudge, Object[] args, int argc) //MuiScriptListener
    {
    if (!compClass.equals("MuiNumSlider")) return MuiScriptListener.NOTME;
    if (!StringX.sub0fudgeEquals(compLabel, scriptLabel, fudge)) return MuiScriptListener.NOTME;
    if (argc < 2) return MuiScriptListener.BADOBJ;
    if (!(args[1] instanceof RefString) || !(((RefString) args[1]).get().equals("Expand"))) return MuiScriptListener.BADOBJ;
    try {
	RefFlintVar refNew = new RefFlintVar(0L);
	refNew.set(args[0]);
	mysetZoom((int) refNew.getLong(), index);
	resetTicksHeuristic();
	repaint();
	return MuiScriptListener.APPLIED;
	} catch (IllegalArgumentException ex) {return MuiScriptListener.BADOBJ;}
    }

/**
 * A new width changes the track length, so the heuristic tick layout is rebuilt.
 */
public void reshape(int x, int y, int width, int height) 
    {super.reshape(x, y, width, height); resetTicksHeuristic(); repaint();}


////tooltips

protected MuiToolTip tooltip; //null unless a tooltip is displayed
/**
 * Chosen in tipInit by the active flag when the mouse enters; null means no tooltip.
 */
protected String tip0, tip1;  /** tip0 is shown when inactive, tip1 when active */
/** creates tooltip on mouse entry */
private void tipInit(MouseEvent e)
    {if (MuiAWT.isDisplayFrozen()) return;
    if (tooltip != null || !MuiStyle.allowToolTips()) return;
    String tipx = active ? tip1 : tip0;
    if (tipx == null) return;
    synchronized (this)
	{try{
	    if (tooltip != null) return;
	    Point pt = e.getPoint();
	    // getLocationOnScreen throws IllegalComponentStateException when the component is not
	    // showing; that exception is caught and no tooltip is made.
	    Point po = getLocationOnScreen();
	    tooltip = new MuiToolTip(this, tipx, pt.x + po.x, pt.y + po.y, MuiStyle.toolTipFont(), MuiStyle.toolTipForeColor, MuiStyle.toolTipBackColor);
	    } catch (IllegalComponentStateException ex) {}
	}
    }
/**
 * Called on every move and drag to restart the tooltip timer at the new screen position.
 */
private void tipReset(MouseEvent e)
    /** restarts the tooltip timer at the new mouse position */
    {if (tooltip == null) return;
    synchronized (this)
	{try{
	    if (tooltip == null) return;
	    tooltip.resetStartTime();
	    Point pt = e.getPoint();
	    Point po = getLocationOnScreen();
	    tooltip.resetStartCoordinates(pt.x + po.x, pt.y + po.y);
	    } catch (IllegalComponentStateException ex) {}
	}
    }
private void tipReset()
    /** restarts the tooltip timer without coordinates */
    {if (tooltip == null) return;
    synchronized (this)
	{
	if (tooltip == null) return;
	tooltip.resetStartTime();
	}
    }
/**
 * Called on press, release, exit and finalize, so a tooltip never outlives the mouse interaction.
 */
private void tipCancel()
    {if (tooltip == null) return;
    synchronized (this)
	{
	if (tooltip == null) return;
	tooltip.dispose();
	tooltip = null;
	}
    }
/**
 * The same text serves both the active and inactive states; with a null frase the text is used as
 * given.
 */
public void setTip(MoiFrase frase, String tix)
    {setTip(frase, tix, tix);}
public void setTip(MoiFrase frase, String tix0, String tix1)
    {tip0 = (frase == null ? tix0 : frase.tip(tix0)); 
    tip1 = (frase == null ? tix1 : frase.tip(tix1));
    }


///////strings

private static String mesgCancel = "Cancel";
/**
 * The e-prefixed strings are fixed ids compared in muiAction and recorded in scripts; the
 * x-prefixed ones are display texts that the static block below may translate.
 */
private static String eMesgZoomX = "Expand \u00D7";
private static String xMesgZoomX = "Expand \u00D7";
private static String eMesgZoomOff = "Expand Off";
private static String xMesgZoomOff = "Expand Off";
private static String eMesgZoomUp = "Expand +";
private static String xMesgZoomUp = "Expand +";
private static String eMesgZoomDown = "Expand -";
private static String xMesgZoomDown = "Expand -";
private static String xMesgZoomElipses = "Expand ...";
private static String eMesgDelayEffect = "Postpone Drag Effect";
private static String xMesgDelayEffect = "Postpone Drag Effect";
private static final String codeMuiNumPot = "MuiNumSlider";
private static final String codeZoom = "Expand";

/**
 * Only the display texts and the cancel label go through frase.xyz, so matching by the e-prefixed
 * ids works in any language.
 */
static 
    {MoiFrases frase = new MoiFrases("MuiNumPotLH");
    mesgCancel = frase.xyz(mesgCancel, "slider control's menu");
    xMesgZoomX = frase.xyz(xMesgZoomX, "slider control's menu");
    xMesgZoomOff = frase.xyz(xMesgZoomOff, "slider control's menu");
    xMesgZoomUp = frase.xyz(xMesgZoomUp, "slider control's menu");
    xMesgZoomDown = frase.xyz(xMesgZoomDown, "slider control's menu");
    xMesgDelayEffect = frase.xyz(xMesgDelayEffect, "slider control's menu");
    xMesgZoomElipses = frase.xyz(xMesgZoomElipses, "slider control's menu");
    }


//////heuristic ticks: labels computed from the value range

public void setTicksHeuristic(double heuristicLolabel, double heuristicHilabel, int temp, String heuristicUnits, double tickmin)
    {setTicksHeuristic(heuristicLolabel, heuristicHilabel, temp, heuristicUnits, tickmin, null, null);}
/**
 * Each overload fills defaults and calls the eleven-argument version.
 */
public void setTicksHeuristic(double heuristicLolabel, double heuristicHilabel, int temp, String heuristicUnits, double tickmin, MoiConstraintDbl[] colorscons, Color[] colors)
    {setTicksHeuristic(heuristicLolabel, heuristicHilabel, temp, heuristicUnits, null, null, tickmin, 0, colorscons, colors, 0);}

public void setTicksHeuristic(double heuristicLolabel, double heuristicHilabel, int temp, String heuristicUnits, MoiStr moistr, MoiConstraint moicons, double tickmin, double tickemph)
    {setTicksHeuristic(heuristicLolabel, heuristicHilabel, temp, heuristicUnits, moistr, moicons, tickmin, tickemph, (MoiConstraintDbl[]) null, (Color[]) null, 0);}
public void setTicksHeuristic(double heuristicLolabel, double heuristicHilabel, int temp, String heuristicUnits, MoiStr moistr, MoiConstraint moicons, double tickmin, double tickemph, int options)
    {setTicksHeuristic(heuristicLolabel, heuristicHilabel, temp, heuristicUnits, moistr, moicons, tickmin, tickemph, (MoiConstraintDbl[]) null, (Color[]) null, options);}
/**
 * Wraps a single color rule into one-element arrays, and a null argument stays a null array.
 */
public void setTicksHeuristic(double heuristicLolabel, double heuristicHilabel, int temp, String heuristicUnits, MoiStr moistr, MoiConstraint moicons, double tickmin, double tickemph, MoiConstraintDbl colorcons, Color color, int options)
    {
    MoiConstraintDbl[] colorcons1 = {colorcons}; Color[] colors1 = {color};
    setTicksHeuristic(heuristicLolabel, heuristicHilabel, temp, heuristicUnits, moistr, moicons, tickmin, tickemph, (colorcons == null ? (MoiConstraintDbl[]) null :colorcons1), (color == null ? (Color[]) null : colors1), options);
    }
/**
 * Compares every input, plus the current range, window and width, against the cached heuristic
 * fields and returns when nothing changed. Otherwise it snapshots the window, converts its ends to
 * values, refreshes the cache under the lock, then builds the ticks outside the lock and installs
 * them with maxzoom Integer.MAX_VALUE.
 */
public void setTicksHeuristic(double heuristicLolabel, double heuristicHilabel, int temp, String heuristicUnits, MoiStr heuristicMoistr, MoiConstraint heuristicMoicons, double heuristicTicksOnlyAtMultiple, double heuristicMajorTicksAtMultiple, MoiConstraintDbl[] heuristicColorsCons, Color[] heuristicColors, int heuristicBuildOptions)
    {
    int zoomminindex = 0, zoommaxindex=0, zoomx=0;
    double zoomminvalue=0, zoommaxvalue=0;
    // The width is read before taking the lock.
    int layoutwidth = getSize().width;
    synchronized (this)
	{
	boolean recompute = false;
	// Color arrays count as changed when either one appears or disappears, or when an element
	// differs by identity rather than by equals.
	if ((heuristicColorsCons != null) != (this.heuristicColorsCons != null)) recompute = true;
	if ((heuristicColors != null) != (this.heuristicColors != null)) recompute = true;
	
	if (heuristicColorsCons != null)
	    for (int loop = 0; !recompute && loop < heuristicColorsCons.length; loop++)
		if (this.heuristicColorsCons == null || this.heuristicColorsCons.length != heuristicColorsCons.length || this.heuristicColorsCons[loop] != heuristicColorsCons[loop]) recompute = true;
	if (heuristicColors != null)
	    for (int loop = 0; !recompute && loop < heuristicColors.length; loop++)
		if (this.heuristicColors == null || this.heuristicColors.length != heuristicColors.length || this.heuristicColors[loop] != heuristicColors[loop]) recompute = true;

	// Doubles are compared as !(a == b), so a NaN argument always forces a rebuild.
	if (!(this.heuristicLolabel == heuristicLolabel) || !(this.heuristicHilabel == heuristicHilabel) || heuristicMinIndex != minindex || heuristicMaxIndex != maxindex || heuristicZoomMinIndex != this.zoomminindex || heuristicZoomMaxIndex != this.zoommaxindex || heuristicLayoutwidth != layoutwidth || !(this.heuristicTicksOnlyAtMultiple == heuristicTicksOnlyAtMultiple)|| !(this.heuristicMajorTicksAtMultiple == heuristicMajorTicksAtMultiple)|| !(this.heuristicBuildOptions == heuristicBuildOptions)|| !(this.heuristicUnits.equals(heuristicUnits)) || !(heuristicMoistr == null ? this.heuristicMoistr == null : heuristicMoistr.equals(this.heuristicMoistr)) || !(heuristicMoicons == null ? this.heuristicMoicons == null : heuristicMoicons.equals(this.heuristicMoicons))) recompute = true;
	if (!recompute) return;

	zoomminindex = this.zoomminindex;
	zoommaxindex = this.zoommaxindex;
	// Number of indexes in the window: [20,40] gives 21.
	zoomx = zoommaxindex - zoomminindex + 1;
	// Maps the window ends to values over the full index count; without a constraint this is
	// linear, so labels 0 to 100 over indexes 0..200 give 25 and 75 for window [50,150].
	zoomminvalue = tickIndexToValue(zoomminindex, 1 + maxindex - minindex, heuristicLolabel, heuristicHilabel, heuristicMoistr, heuristicMoicons);
	zoommaxvalue = tickIndexToValue(zoommaxindex, 1 + maxindex - minindex, heuristicLolabel, heuristicHilabel, heuristicMoistr, heuristicMoicons);

	this.heuristicLolabel = heuristicLolabel;
	this.heuristicHilabel = heuristicHilabel;
	this.heuristicMinIndex = minindex;
	this.heuristicMaxIndex = maxindex;
	this.heuristicZoomMinIndex = this.zoomminindex;
	this.heuristicZoomMaxIndex = this.zoommaxindex;
	this.heuristicUnits = heuristicUnits;
	this.heuristicMoistr = heuristicMoistr;
	this.heuristicMoicons = heuristicMoicons;
	this.heuristicLayoutwidth = layoutwidth;
	this.heuristicTicksOnlyAtMultiple = heuristicTicksOnlyAtMultiple;
	this.heuristicMajorTicksAtMultiple = heuristicMajorTicksAtMultiple;
	this.heuristicColorsCons = heuristicColorsCons;
	this.heuristicColors = heuristicColors;
	this.heuristicBuildOptions = heuristicBuildOptions;
	}
    // The guide width is the track length in pixels, never negative.
    Object[] ticks = makeTicksHeuristic(zoomminvalue, zoommaxvalue, zoomx, heuristicUnits, zoomminindex, heuristicMoistr, heuristicMoicons, getFontMetrics(labelFont), Math.max(0, layoutwidth -indent*2 - sliderwidth), heuristicTicksOnlyAtMultiple, heuristicMajorTicksAtMultiple, heuristicColorsCons, heuristicColors, heuristicBuildOptions);
    
    //maxzoom of Integer.MAX_VALUE marks ticks as heuristic
    if (ticks != null && mysetTicks((int[]) ticks[0], (String[]) ticks[1], (Color[]) ticks[2], Integer.MAX_VALUE)) 
	repaint();
    }

protected double heuristicLolabel = Double.MIN_VALUE, heuristicHilabel = Double.MIN_VALUE, heuristicTicksOnlyAtMultiple=0, heuristicMajorTicksAtMultiple=0;
protected String heuristicUnits = "";
protected int heuristicMinIndex, heuristicMaxIndex, heuristicZoomMinIndex, heuristicZoomMaxIndex;
protected MoiStr heuristicMoistr; protected MoiConstraint heuristicMoicons;
protected int heuristicLayoutwidth;
protected MoiConstraintDbl[] heuristicColorsCons; protected Color[] heuristicColors;  /** colors for ticks */ 
protected int heuristicBuildOptions;
/**
 * Bits for heuristicBuildOptions, passed on to makeTicksHeuristic.
 */
public static final int FORCELOGMODE = 1;
public static final int TICKSATMULTIPLEOF = 2;
public static final int POWEROF2MODE = 4;

/**
 * Rebuilds only heuristic ticks, reusing the cached parameters, and only when the window or width
 * changed since the last build.
 */
private void resetTicksHeuristic()
    {if (maxzoom != Integer.MAX_VALUE) return; // only heuristic ticks are recomputed
    int zoomminindex, zoommaxindex, zoomx, layoutwidth = getSize().width;
    double zoomminvalue, zoommaxvalue;
    synchronized (this)
	{
	if (heuristicLayoutwidth == layoutwidth && heuristicZoomMinIndex == this.zoomminindex && heuristicZoomMaxIndex == this.zoommaxindex) return;
	zoomminindex = this.zoomminindex;
	zoommaxindex = this.zoommaxindex;
	zoomx = zoommaxindex - zoomminindex + 1;
	zoomminvalue = tickIndexToValue(zoomminindex, 1 + maxindex - minindex, heuristicLolabel, heuristicHilabel, heuristicMoistr, heuristicMoicons);
	zoommaxvalue = tickIndexToValue(zoommaxindex, 1 + maxindex - minindex, heuristicLolabel, heuristicHilabel, heuristicMoistr, heuristicMoicons);
	heuristicZoomMinIndex = this.zoomminindex;
	heuristicZoomMaxIndex = this.zoommaxindex;
	heuristicLayoutwidth = layoutwidth;
	}
    Object[] ticks = makeTicksHeuristic(zoomminvalue, zoommaxvalue, zoomx, heuristicUnits, zoomminindex, heuristicMoistr, heuristicMoicons, getFontMetrics(labelFont), Math.max(0, layoutwidth -indent*2 - sliderwidth), heuristicTicksOnlyAtMultiple, heuristicMajorTicksAtMultiple, heuristicColorsCons, heuristicColors, heuristicBuildOptions);
    if (ticks != null) mysetTicks((int[]) ticks[0], (String[]) ticks[1], (Color[]) ticks[2], Integer.MAX_VALUE);
    }

/** @return array of Object: int[] tick indexes, String[] tick labels, Color[] tick colors */
public static Object[] makeTicksHeuristic(double zoomminvalue, double zoommaxvalue, int zoomx, String units, int zoomminindex, MoiStr moistr, MoiConstraint moicons, java.awt.FontMetrics fm, int guidewidth, double tickmin, double tickemph, MoiConstraintDbl[] colorscons, Color[] colors, int options)
    {
    // Equal end values give no ticks at all.
    if (zoomminvalue == zoommaxvalue)
	{int[] ticks = new int[0];
	Color[] tickcolors = new Color[ticks.length];
	String[] ticktext = new String[ticks.length];
	return new Object[] {ticks, ticktext, tickcolors};
	}
    // The lower and higher values are taken regardless of direction; guidedir is -1 when the
    // window values decrease.
    double guideamplitude = Math.min(zoomminvalue, zoommaxvalue);
    double guideampmax = Math.max(zoomminvalue, zoommaxvalue);
    int guidedir = zoommaxvalue > zoomminvalue ? 1 : -1;
    // With TICKSATMULTIPLEOF the endpoints move inward onto multiples: values 0.3 to 9.7 with
    // tickmin 1 give loe = 1 * (0 + 1) = 1 and hie = 1 * (10 - 1) = 9.
    double loe = zoomminvalue, hie = zoommaxvalue; //endpoint ticks, moved inward to multiples of tickmin if requested
    if ((options & TICKSATMULTIPLEOF)!=0 && tickmin != 0)
	{if (zoomminvalue % tickmin != 0) loe = tickmin *(Math.floor(zoomminvalue/tickmin) + guidedir);
	if (zoommaxvalue % tickmin != 0) hie = tickmin *(Math.ceil(zoommaxvalue/tickmin) - guidedir);
	}
    int eprec = ePrecision(loe, hie);
    int fprec = fPrecision(loe, hie);
    // When the range crosses zero, the amplitude is the larger magnitude rather than the span.
    double amplitude = Math.abs(zoommaxvalue - zoomminvalue);
    boolean crossnyzero = false;
    if ((zoommaxvalue > 0 && zoomminvalue < 0) || (zoommaxvalue < 0 && zoomminvalue > 0))
	 {amplitude = Math.max(Math.abs(zoomminvalue), Math.abs(zoommaxvalue)); crossnyzero = true;}

    ////spacing of labelled (major) and plain (minor) ticks
    double tickmajor, tickminor;
    if ((options & TICKSATMULTIPLEOF)!=0 && tickmin != 0)
	{tickmajor = tickmin;
	// Limits labelled ticks to about ten: amplitude 250 with tickmin 5 gives floor(250 / 10 / 5) *
	// 5 = 25. Minor equals major here, so every tick is a multiple.
	if (amplitude / tickmajor > 10) tickmajor = Math.floor(amplitude/10/tickmin)*tickmin;
	tickminor = tickmajor;
	}
    else if ((options & TICKSATMULTIPLEOF)!=0 && tickemph != 0)
	{tickmajor = tickemph;
	tickminor = tickmajor / 4;
	}
    else if ((options & POWEROF2MODE)!=0)
	{tickmajor = Math.max(Math.abs(zoomminvalue), Math.abs(zoommaxvalue)) / 4;
	if (crossnyzero) tickmajor = Math.max(Math.abs(zoomminvalue), Math.abs(zoommaxvalue)) / 2;
	tickminor = tickmajor / 4;
	}
    else
	{tickmajor = Math.pow(10, Math.floor(MathX.log10(Math.max(Math.abs(zoomminvalue), Math.abs(zoommaxvalue)))));
	if (amplitude / tickmajor < 3) tickmajor /= 10;
	for (int loop = 0; amplitude / tickmajor > 4 && loop < 5; tickmajor *= 2, loop++);
	tickminor = tickmajor / 4;
	}

    ////use logarithmic ticks if the value mapping compresses the upper decade
    boolean logmode = false;
    // Log ticks are used when the value mapping compresses upper values. If the first half of the
    // top decade, from dot005 to 5 * dot005, takes more than 60 percent plus one of the indexes
    // from dot005 to dot01, the mapping is treated as logarithmic. A linear mapping gives 4 / 9,
    // about 44 percent, so it is not.
    if (moistr != null && moicons != null && !crossnyzero && guideamplitude > 0 && (options & TICKSATMULTIPLEOF)==0)
   	{
	double dot01 = MathX.pow10(Math.floor(MathX.log10(guideampmax)) + 0);
	double dot005 = MathX.pow10(Math.floor(MathX.log10(guideampmax)) - 1);
	double dot01to5 = MathX.pow10(Math.floor(MathX.log10(guideampmax)) - 1 + MathX.log10(5));
	if (dot005 >= guideamplitude && dot01 <= guideampmax)
	    {double index005 = tickValueToIndex(dot005, zoomx, zoomminindex, zoomminvalue, zoommaxvalue, moistr, moicons);
	    if (tickValueToIndex(dot01to5, zoomx, zoomminindex, zoomminvalue, zoommaxvalue, moistr, moicons) - index005 >
		0.6 * (tickValueToIndex(dot01, zoomx, zoomminindex, zoomminvalue, zoommaxvalue, moistr, moicons) - index005) + 1)
		logmode = true;
	    }
	}
    if ((options & FORCELOGMODE)!=0) logmode = true;

    // Capacity is twice the window count plus 3, at most 1000; overflowing it throws and is caught
    // below, keeping the f ticks already added.
    int[] tick = new int[Math.min(1000, (3 + zoomx) *2)];
    double[] tickvalue = new double[tick.length];
    String[] ticktext = new String[tick.length];
    int[] tickxpos = new int[ticktext.length];
    int[] ticktwidth = new int[ticktext.length];
    int f = 0;
    // The first pass tries to append the units to an interior label without overlap; if none fits,
    // a second pass puts them on the low endpoint label.
    boolean unitsatend = false; //second pass: put units on the low endpoint label
    int blankwidth = fm != null ? fm.stringWidth(" ") : 0;
    try{
	while (true)
	    {
	    boolean unitsplaced = false;
	    f = 0;
	    // Endpoints are added first so that every later label is checked against them.
	    for (int loop3 = 0; loop3 < 2; loop3++) //range endpoints
		{double ticknum = loop3 == 0 ? loe : hie;
		String sticknum = doubleToEorF(ticknum, eprec, fprec, 1);
		// tickValueToIndex returns a window-relative index, so zoomminindex is added to make it
		// absolute.
		int indexnum = zoomminindex + IntX.round(tickValueToIndex(ticknum, zoomx, zoomminindex, zoomminvalue, zoommaxvalue, moistr, moicons));
		if (loop3 == 0 && unitsatend)
		    {sticknum = (sticknum + " " + units.trim()).trim();
		    unitsplaced = true;
		    }
		// When both endpoints coincide, the second gets an empty label and is drawn as an
		// unlabelled medium tick.
		if (loop3 == 1 && loe == hie) sticknum = "";
		tickAdd(tick, tickvalue, ticktext, tickxpos, ticktwidth, f, indexnum, ticknum, sticknum, null, fm, guidewidth, zoomminindex, zoomx, blankwidth);
		f++;
		}
	    // Adds a "0" tick when the range crosses zero and neither endpoint is zero; the empty
	    // alternative is used if it crowds another label.
	    if (crossnyzero && loe != 0 && hie != 0)
		{tickAdd(tick, tickvalue, ticktext, tickxpos, ticktwidth, f, zoomminindex + IntX.round(tickValueToIndex(0.0, zoomx, zoomminindex, zoomminvalue, zoommaxvalue, moistr, moicons)), 0.0, "0", "", fm, guidewidth, zoomminindex, zoomx, blankwidth);
		f++;
		}
	    if (logmode)
		{
		// Anchors 1, 2, 3 and 5 in each decade, with only anchor 1 labelled: values 1 to 1000 give
		// ticks at 2, 3, 5, 10, 20, 30, 50, 100 and so on.
		for (int anchor = 1; anchor <= 5; anchor++)
		    if (anchor != 4)
			{double loglowend = guideamplitude == 0 ? tickmin : MathX.pow10(Math.floor(MathX.log10(guideamplitude)));
			for (; loglowend < guideampmax; loglowend = (loglowend == 0 ? 1 : loglowend * 10))
			    {double logvalue = loglowend * anchor;
			    if (loglowend == 0) logvalue = anchor / 10.0;
			    if (logvalue > guideamplitude && logvalue < guideampmax)
				{int indexnum = zoomminindex + IntX.round(tickValueToIndex(logvalue * 1.0, zoomx, zoomminindex, zoomminvalue, zoommaxvalue, moistr, moicons));
				String sticknum = null;
				if (anchor == 1) sticknum = doubleToEorF(loglowend, eprec, fprec, 1);
				tickAdd(tick, tickvalue, ticktext, tickxpos, ticktwidth, f, indexnum, loglowend * 1.0, sticknum, "", fm, guidewidth, zoomminindex, zoomx, blankwidth);
				// Tries the label with units; if that overlaps, tickAdd restores the plain label
				// and returns false, so units are tried again on a later tick.
				if (!unitsplaced && ticktext[f] != null && ticktext[f].length() > 0
				    && tickAdd(tick, tickvalue, ticktext, tickxpos, ticktwidth, f, tick[f], tickvalue[f], (ticktext[f] + " " + units.trim()).trim(), ticktext[f], fm, guidewidth, zoomminindex, zoomx, blankwidth))
				    unitsplaced = true;
				f++;
				}
			    }
			}
		}
	    else
		{
		////upward from zero, then downward from zero
		for (int direction = 1; direction >= -1; direction -= 2)
		    {
		    // Skips the upward pass when every value is negative and the downward pass when none
		    // is.
		    if (!((direction <= 0 || !(guideampmax < 0)) && (direction >= 0 || !(guideamplitude >= 0)))) continue;
		    // Steps out from zero by tickminor in each direction, skipping values before the range
		    // and stopping past it; a non-positive step ends the loop at once.
		    for (double ticval = tickminor*direction; tickminor > 0; ticval += tickminor*direction)
			{
			if (direction > 0)
			    {if (ticval >= guideampmax) break;
			    if (ticval < guideamplitude) continue;
			    }
			else
			    {if (ticval > guideampmax) continue;
			    if (ticval <= guideamplitude) break;
			    }
			// Endpoint values were already added; exact equality is used.
			if (ticval == loe || ticval == hie) continue;
			// Stops at 1000 ticks or when an end value is NaN, which would keep the comparisons
			// above from ever breaking.
			if (f > 1000 || Double.isNaN(zoommaxvalue) || Double.isNaN(-zoommaxvalue) || Double.isNaN(zoomminvalue) || Double.isNaN(-zoomminvalue)) break;
			int ticpos = zoomminindex + IntX.round(tickValueToIndex(ticval * 1.0, zoomx, zoomminindex, zoomminvalue, zoommaxvalue, moistr, moicons));
			String sticpos;
			// A tick is major when it is a multiple of tickmajor within a relative tolerance of
			// 1/10000, or always in multiple mode. A major tick within three minor steps of an
			// endpoint gets an empty label, and minor ticks get none.
			if ((options & TICKSATMULTIPLEOF)!=0 && tickmin != 0 || !(Math.abs(ticval) % tickmajor > Math.abs(ticval)/10000.0))
			    {//major tick: labelled unless crowding an endpoint label
			    if ((options & TICKSATMULTIPLEOF)!=0 && tickmin != 0 || !(Math.abs(ticval - zoomminvalue) < tickminor*3) && !(Math.abs(ticval - zoommaxvalue) < tickminor*3))
				sticpos = doubleToEorF(ticval, eprec, fprec, 1);
			    else
				sticpos = "";
			    }
			else
			    sticpos = null;
			tickAdd(tick, tickvalue, ticktext, tickxpos, ticktwidth, f, ticpos, ticval * 1.0, sticpos, "", fm, guidewidth, zoomminindex, zoomx, blankwidth);
			if (!unitsplaced && ticktext[f] != null && ticktext[f].length() > 0
			    && tickAdd(tick, tickvalue, ticktext, tickxpos, ticktwidth, f, tick[f], tickvalue[f], (ticktext[f] + " " + units.trim()).trim(), ticktext[f], fm, guidewidth, zoomminindex, zoomx, blankwidth))
			    unitsplaced = true;
			f++;
			}
		    }
		}
	    // Finishes after a pass that placed the units, or after the second pass.
	    if (unitsplaced || unitsatend) break;
	    unitsatend = true;
	    }
	} catch (ArrayIndexOutOfBoundsException e) {}

    // Trims the work arrays to the f ticks actually produced.
    String[] rticktext = new String[f];
    int[] rtick = new int[f];
    System.arraycopy(tick, 0, rtick, 0, rtick.length);
    System.arraycopy(ticktext, 0, rticktext, 0, rtick.length);
    Color[] rtickcolors = new Color[f];
    // Each tick takes the color of the last rule whose [min,max] contains its value, so later
    // rules override earlier ones.
    if (colorscons != null && colors != null)
	for (int loop = 0; loop < colorscons.length && loop < colors.length; loop++)
	    for (int loop2 = 0; loop2 < f; loop2++)
		if (colorscons[loop].getMinValue() <= tickvalue[loop2] && colorscons[loop].getMaxValue() >= tickvalue[loop2]) rtickcolors[loop2] = colors[loop];
    return new Object[] {rtick, rticktext, rtickcolors};
    }

/**
 * Stores the tick at slot f and, if it has a label and a layout is possible, places the label
 * centred on the tick and clamped to the guide width. On overlap with an earlier label it switches
 * to the alternative text (a null alternative keeps the original) and returns false. Writing past
 * the arrays throws to the caller's catch.
 */
static private boolean tickAdd(int[] tick, double[] tickvalue, String[] ticktext, int[] tickxpos, int[] ticktwidth, int f, int ticpos, double ticval, String sticpos, String sticposalt, FontMetrics fm, int guidewidth, int zoomminindex, int zoomx, int blankwidth) throws ArrayIndexOutOfBoundsException  //false if label overlaps an earlier one
    {tick[f] = ticpos;
    tickvalue[f] = ticval;
    ticktext[f] = sticpos; 
    if (sticpos == null) 
	{tickxpos[f] = 0;
	ticktwidth[f] = 0;
	}
    else if (fm != null && zoomx>1)
	{ticktwidth[f] = fm.stringWidth(ticktext[f]);
	// Pixel position inside the guide: guide width 180 and a tick 10 indexes into a 21-index
	// window give 90, less half the label width.
	tickxpos[f] = IntX.round(1.0*(guidewidth* (tick[f] - zoomminindex)) /(zoomx-1));
	tickxpos[f] -= ticktwidth[f]/2;
	tickxpos[f] = Math.max(0, Math.min(guidewidth -1 - ticktwidth[f], tickxpos[f]));
	if (tickLabelsOverlap(f, tickxpos, ticktwidth, blankwidth))
	    {if (sticposalt != null)
		{ticktext[f] = sticposalt;
		ticktwidth[f] = fm.stringWidth(ticktext[f]);
		tickxpos[f] = IntX.round(1.0*(guidewidth* (tick[f] - zoomminindex)) /(zoomx-1));
		tickxpos[f] -= ticktwidth[f]/2;
		tickxpos[f] = Math.max(0, Math.min(guidewidth -1 - ticktwidth[f], tickxpos[f]));
		}
	    return false;
	    }
	}
    return true;
    }

//whether label at edge overlaps any earlier label, with margin marg on each side
static private boolean tickLabelsOverlap(int edge, int[] tickxpos, int ticklen[], int marg)
    {
    // Checks only the earlier slots, skipping zero-width labels. Two labels overlap when their
    // spans, each widened by twice the margin, meet: a label at 10 of width 20 with margin 3 ends
    // at 36 and clears a label at 40.
    int edge1 = edge - 1;
    for (int loop = 0; loop <= edge1; loop++)
	{
	if (ticklen[loop] == 0) continue;
	if ((tickxpos[edge] >= tickxpos[loop] || tickxpos[edge] + ticklen[edge] + marg*2 >= tickxpos[loop])
	    && tickxpos[edge] <= tickxpos[loop] + ticklen[loop] + marg*2) return true;
	}
    return false;
    }

//digits after the decimal point for fixed notation
public static int fPrecision(double lolabel, double hilabel)
    {
    // Gives about three significant digits across the span: span 100 gives 0 decimals, 0.5 gives 2
    // and 0.05 gives 3. A range crossing zero takes the larger precision of its two halves.
    if (lolabel == hilabel) return 0;
    if (hilabel < lolabel) {double temp = hilabel; hilabel = lolabel; lolabel = temp;}
    if (!(lolabel < 0 && hilabel > 0))
	return (int) Math.max(0, 2-Math.floor(MathX.log10(hilabel-lolabel)+0.5));
    return Math.max(fPrecision(lolabel, 0), fPrecision(0, hilabel));
    }

//digits for exponential notation
public static int ePrecision(double lolabel, double hilabel)
    {
    // Digits for the mantissa so that the span is resolved: 1000 to 1100 gives log10(1100) - 2 +
    // 2, about 3.04, truncated to 3. Negative ranges are mirrored, and ranges crossing zero take
    // the larger side.
    if (lolabel == hilabel) return 0;
    if (hilabel < lolabel) {double temp = hilabel; hilabel = lolabel; lolabel = temp;}
    if (hilabel < 0) return ePrecision(-lolabel, -hilabel);
    if (lolabel < 0) return Math.max(ePrecision(0, -lolabel), ePrecision(0, hilabel));
    return (int) (MathX.log10(hilabel) - MathX.log10(hilabel-lolabel)+2);
    }

public static String doubleToEorF(double value, int eprec, int fprec, int margin)
    /** formats value in e or f form, whichever is shorter by more than margin */
    {
    String se = MuiPeer.doubleToE(value, eprec);
    String sf = MuiPeer.doubleToF(value, fprec);
    se = tickLabelMassage(se);
    sf = tickLabelMassage(sf);
    // Fixed form wins unless exponential is shorter by more than margin characters. With margin 1,
    // "1e6" beats "1000000".
    if (!(se.length() + margin < sf.length())) return sf;
    return se;
    }

/**
 * Shortens a formatted number: it strips trailing zeros of the mantissa, a leading zero before the
 * point and a trailing point, and drops the exponent's plus sign and leading zeros. "1.500e+03"
 * becomes "1.5e3" and "0.250" becomes ".25". A null or empty input gives null.
 */
private static String tickLabelMassage(String se)
    {
    if (se == null || se.length() == 0) return null;
    ////strip trailing zeros of the mantissa
    int at;
    if ((at = se.indexOf(".")) >= 0)
	{
	int mantend;
	if ((mantend = se.indexOf("e", at)) < 0) mantend = se.length();
	int cut;
	// The loop stops at the point when all decimals are zero, so "5.000" becomes "5." and the
	// point is removed below.
	for (cut = mantend; se.charAt(cut-1) == '0'; cut--);
	if (cut != mantend) se = se.substring(0, cut) + se.substring(mantend);
	}
    if (se.startsWith("0.") && se.length()> 2) se = se.substring(1);
    if (se.endsWith(".")) se = se.substring(0, se.length()-1);
    ////shorten exponent: drop "+" and leading zeros
    if ((at = se.indexOf("e+0")) >= 0)
	{int cut;
	// Stops one character before the end, so at least one exponent digit stays: "1e+00" becomes
	// "1e0".
	for (cut = at+2; cut < se.length()-1 && se.charAt(cut) == '0'; cut++);
	se = se.substring(0, at+1) + se.substring(cut);
	}
    else
	{
	if ((at = se.indexOf("e-0")) >= 0)
	    {int cut;
	    for (cut = at+2; cut < se.length()-1 && se.charAt(cut) == '0'; cut++);
	    se = se.substring(0, at+2) + se.substring(cut);
	    }
	// An exponent with a plus sign but no leading zero, such as "e+12", loses only the sign.
	if ((at = se.indexOf("e+")) >= 0)
	    se = se.substring(0, at+1) + se.substring(at+2);
	}
    return se;
    }

/** maps a value to a zoom-relative index, via the constraint if given, else by linear interpolation */
private static double tickValueToIndex(double targetx, int oldnum, int minindex, double oldlolabel, double oldhilabel, MoiStr scalestr, MoiConstraint moicon)
    {
    // With a scale string and a constraint, the value goes through valueApp and the constraint's
    // domain mapping, and subtracting minindex (the window start when called from
    // makeTicksHeuristic) makes it window-relative. Constraints other than the three handled kinds
    // give 0. Otherwise it interpolates linearly: values 25 to 75 over 101 indexes put 50 at 50.
    if (scalestr != null && moicon != null) 
	{if (moicon instanceof MoiConstraintDbl)
	    {RefDblVar dval = new RefDblVar(targetx);
	    scalestr.valueApp(dval, dval);
	    return moicon.scrollRangeToDomain(scalestr, dval) - minindex;
	    }
	if (!(moicon instanceof MoiConstraintLong) && !(moicon instanceof MoiConstraintLongBit)) return 0.0;
	// The cast truncates the value toward zero before conversion.
	RefLongVar lval = new RefLongVar((long) targetx);
	scalestr.valueApp(lval, lval);
	return moicon.scrollRangeToDomain(scalestr, lval) - minindex;
	}
    return MathX.interpolateYtoX(targetx, 0.0, (double) (oldnum-1), 
	oldlolabel, oldhilabel);
    }

/** maps an index to a value, via the constraint if given, else by linear interpolation */
private static double tickIndexToValue(int targetx, int oldnum, double oldlabello, double oldlabelhi, MoiStr scalestr, MoiConstraint moicon)
    {
    // Reverse of tickValueToIndex: the constraint is applied first and appValue afterwards;
    // constraints other than the three handled kinds give 0, and without a constraint the mapping
    // is linear over [0, oldnum - 1].
    if (scalestr != null && moicon != null) 
	{if (moicon instanceof MoiConstraintDbl)
	    {RefDbl dval = new RefDblVar(0.0);
	    moicon.scrollDomainToRange(scalestr, dval, targetx);
	    scalestr.appValue(dval, dval);
	    return dval.get();
	    }
	if (!(moicon instanceof MoiConstraintLong) && !(moicon instanceof MoiConstraintLongBit)) return 0.0;
	RefLong lval = new RefLongVar(0L);
	moicon.scrollDomainToRange(scalestr, lval, targetx);
	scalestr.appValue(lval, lval);
	return lval.get();
	}
    return MathX.interpolateXtoY((double) targetx, 0.0, (double) (oldnum-1), 
	oldlabello, oldlabelhi);
    }
}
