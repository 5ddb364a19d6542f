/*
 * Shows a scrollable grid of text cells whose values, headings, colours and widths come from a
 * MuiTableData source, asked cell by cell, with -1 standing for the heading row or column. The
 * panel holds a CellCanvas in the centre and two MuiNumInput scrollbars on the east and south
 * edges. loadWidths fills the column width and offset arrays, setXLimit and setYLimit then work
 * out how many columns and rows fit and set the scrollbar ranges, and paint reads all of these, so
 * loadWidths has to run before the other two. Clicks, Enter and arrow keys move the cell cursor
 * (cursx, cursy) and report cell coordinates to the notifee through muiAction. Clicks and Enter
 * are also posted to the script recorder under a "column/row" heading, which applyToComponent
 * looks up again on replay.
 */
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class MuiTable
  extends MuiPanel
  implements MuiInputee, MuiScriptSnap, MuiScriptListener
{
  /**
   * Option bit that makes paint walk rows in the outer loop and columns in the inner loop, instead
   * of the default column-by-column order.
   */
  public static final int XYSCAN = 0x80000;
  /**
   * Option bit that makes the three size methods return the panel's own sizes instead of the size
   * worked out from cell widths and row count.
   */
  public static final int MINSIZE = 0x100000;

  protected MuiInputee notifee;
  protected int options;
  protected String scriptLabel;
  protected CellCanvas canvas;
  protected Font font;
  protected MuiTableData data;
  protected int xdim, ydim;
  protected int xpad, yoffs;
  protected MuiNumInput ni_scrlx, ni_scrly;
  protected MuiNumInput ni_cursx, ni_cursy;
  protected int cursx = 0;
  protected int cursy = 0;
  protected int scrlx = 0;
  protected int scrly = 0;
  /**
   * Count of columns scrolled out of view at the far end. The -1 start value never equals a
   * computed count, so the first setXLimit call always sets up the scrollbar.
   */
  protected int cellxlimit = -1;
  protected int cellylimit = -1;
  protected int dispx;  // number of columns currently on display
  /**
   * Number of rows that fit in the canvas, heading row included (canvas height / cellheight).
   */
  protected int dispy;
  protected int cellheight;
  /**
   * Index 0 holds the row-heading column's width, and data column px is at px+HEADS.
   */
  protected int cellwidths[];
  /**
   * Running left offsets: entry i is the sum of cellwidths[0..i-1], so the last entry is the
   * table's total width. loadWidths replaces this one-element array.
   */
  protected int cellcoordx[] = new int[1];
  /**
   * Widest column, used to size paint's reusable bitmap. loadWidths does not reset it, so it keeps
   * the largest width seen across calls.
   */
  protected int maxcellwidth = 0;
  /**
   * Number of heading rows and heading columns. Coordinates below zero down to -HEADS address
   * headings.
   */
  protected final int HEADS = 1;
  protected final int focusBoxPad = 2;
  /**
   * True selects cell-cursor mode, where keys and scrollbars move cursx/cursy and the view
   * follows. False makes them change scrlx/scrly directly.
   */
  protected boolean curses = true;
  private static final String codeMuiTable = "MuiTable";

  /**
   * Draws the cells and turns mouse, key, resize and focus events into cursor moves and
   * notifications for the owning table.
   */
  class CellCanvas
    extends Canvas
    implements MouseListener, ComponentListener, KeyListener, FocusListener
  {
    MuiTable muitable;

    public CellCanvas(MuiTable tab) {
      muitable = tab;
      addMouseListener(this);
      addComponentListener(this);
      addKeyListener(this);
      addFocusListener(this);
      if (!MuiStyle.accessibleDefaultColors)
	setBackground(MuiStyle.activeBackColor);
    }

    /**
     * Gives null while the display is frozen, so code that draws outside paint gets no surface.
     */
    public Graphics getGraphics() {
      if (MuiAWT.isDisplayFrozen()) {
	return null;
      }
      else {
	return super.getGraphics();
      }
    }

    /**
     * Calls paint without the default clear, since paint itself fills every region not covered by
     * cells.
     */
    public void update(Graphics g) {
      paint(g);
    }

    synchronized public void paint(Graphics g)
    {
      if (!isShowing())
	return;

      Graphics g2 = null;
      Dimension dim = getSize();
      // dimx is the pixel width of the heading column plus the dispx-1 data columns from scrlx.
      // Example: heading 40, dispx 3, scrlx 0 gives 40 + cellcoordx[3]-cellcoordx[1], which is 40
      // plus the widths of columns 0 and 1.
      int dimx = cellwidths[0];
      if (dispx > 1)
	dimx += cellcoordx[scrlx+1+(dispx-1)] - cellcoordx[scrlx+1];
      int dimy = Math.min(ydim+HEADS, dispy)*cellheight;

      try {
	// each cell is drawn on an offscreen bitmap
	Image bitmap = createImage(maxcellwidth-1,cellheight-1);
	if (bitmap == null)
	  return;
	g2 = bitmap.getGraphics();
	g2.setColor(getBackground());
	if (!MuiStyle.accessibleDefaultFonts)
	  g2.setFont(muitable.font);

	if ((options & XYSCAN) == 0) {
	  int x = 0;
	  // px starts at scrlx-1, which stands for the heading column; any px below scrlx takes its
	  // width from cellwidths[0].
	  x : for (int px=scrlx-1; px<=(xdim-1); px++) {
	    // Stops at the first column that would not fit whole, so partly visible columns are not
	    // drawn.
	    if (x+cellwidths[(px < scrlx) ? 0 : px+1] > dim.width)
	      break x;
	    g.setColor(!MuiStyle.accessibleDefaultColors ?
		       MuiStyle.foreColor : getForeground());
	    g.drawLine(x, 0,  // vertical line between columns
		       x, Math.min(dim.height-1, dimy));
	    int y = 0;
	    // py starts at scrly-HEADS, the heading row, then runs through the rows from scrly to the
	    // last one.
	    y : for (int py=scrly-HEADS; py<=(ydim-HEADS); py++) {
	      if (y+cellheight > dim.height)
		break y;
	      if (x == 0) {  // row head
		g.setColor(!MuiStyle.accessibleDefaultColors ?
			   MuiStyle.foreColor : getForeground());
		g.drawLine(0, y,  // horiz.line between rows
			   Math.min(dim.width-1, dimx), y);
	      }
	      // A cell at or past both scroll positions is data. Otherwise the heading is fetched with
	      // -1 on the heading side, so the top-left corner is (-1,-1).
	      if ((px >= scrlx) && (py >= scrly)) {
		String value = data.coordToValue(muitable, px, py);
		g2.setColor(getBackground());
		g2.fillRect(0,0, cellwidths[(px < scrlx) ? 0 : px+1]-1, cellheight-1);
		g2.setColor(!MuiStyle.accessibleDefaultColors ?
			    data.coordToColor(muitable, px, py, value) : getForeground());
		g2.drawString(value, xpad, yoffs);
	      } else {
		g2.setColor(!MuiStyle.accessibleDefaultColors ?
			    MuiStyle.backColor : getBackground());
		g2.fillRect(0,0, cellwidths[(px < scrlx) ? 0 : px+1]-1, cellheight-1);
		String hdvalue = data.coordToHeading(muitable,
						     (px < scrlx) ? -1 : px,
						     (py < scrly) ? -1 : py);
		g2.setColor(!MuiStyle.accessibleDefaultColors ?
			    MuiStyle.foreColor : getForeground());
		g2.drawString(hdvalue, xpad, yoffs);
	      }
	      // The focus box is a dotted rectangle, with dots every 2 pixels when the canvas has
	      // focus and every 3 when it does not.
	      if (curses && (px == cursx) && (py == cursy)) {
		// draw "focus box"
		int fbdist = focusBoxPad;
		if (hasFocus()) {
		  g2.setColor(!MuiStyle.accessibleDefaultColors ?
			      MuiStyle.foreColor : getForeground());
		} else {
		  g2.setColor(!MuiStyle.accessibleDefaultColors ?
			      MuiStyle.inactiveForeColor :
			      ColorX.average(getBackground(),getForeground()));
		  fbdist++;
		}
		for (int i=focusBoxPad; i<=cellwidths[(px < scrlx) ? 0 : px+1]-focusBoxPad-fbdist; i+=fbdist) {
		  g2.drawLine(i,focusBoxPad, i,focusBoxPad);
		  g2.drawLine(i,cellheight-focusBoxPad-1, i,cellheight-focusBoxPad-1);
		}
		for (int i=focusBoxPad+fbdist; i<=cellheight-focusBoxPad-2; i+=fbdist) {
		  g2.drawLine(focusBoxPad,i, focusBoxPad,i);
		  g2.drawLine(cellwidths[(px < scrlx) ? 0 : px+1]-focusBoxPad-fbdist,i,cellwidths[(px < scrlx) ? 0 : px+1]-focusBoxPad-fbdist,i);
		}
	      }
	      // Copies only this cell's part of the bitmap, moved one pixel right and down so it sits
	      // inside the grid lines.
	      g.drawImage(bitmap,
			  x+1,y+1,x+1+cellwidths[(px < scrlx) ? 0 : px+1]-1,y+1+cellheight-1,
			  0,0,cellwidths[(px < scrlx) ? 0 : px+1]-1,cellheight-1,null);
	      // move to next row
	      y += cellheight;
	    }
	    // Clears the space below the last whole row, left from earlier paints with more rows.
	    if (y+1 < dim.height) {
	      g.setColor(!MuiStyle.accessibleDefaultColors ?
			 MuiStyle.backColor : getBackground());
	      g.fillRect(0,y+1,dim.width,dim.height-y-1);
	    }
	    g.setColor(!MuiStyle.accessibleDefaultColors ?
		       MuiStyle.foreColor : getForeground());
	    g.drawLine(0,y,Math.min(dim.width-1, dimx),y);
	    x += cellwidths[(px < scrlx) ? 0 : px+1];
	  }
	  // Clears the space to the right of the last whole column.
	  if (x+1 < dim.width) {
	    g.setColor(!MuiStyle.accessibleDefaultColors ?
		       MuiStyle.backColor : getBackground());
	    g.fillRect(x+1,0,dim.width-x-1,dim.height);
	  }
	  g.setColor(!MuiStyle.accessibleDefaultColors ?
		     MuiStyle.foreColor : getForeground());
	  g.drawLine(x,0,  // vertical line after last column
		     x, Math.min(dim.height-1, dimy));
	} else {
	  // XYSCAN order: the same cell drawing, but each row is drawn fully across before moving
	  // down.
	  int y = 0;
	  y : for (int py=scrly-HEADS; py<=(ydim-HEADS); py++) {
	    if (y+cellheight > dim.height)
	      break y;
	    g.setColor(!MuiStyle.accessibleDefaultColors ?
		       MuiStyle.foreColor : getForeground());
	    g.drawLine(0, y,  // horiz.line between rows
		       Math.min(dim.width-1, dimx), y);
	    int x = 0;
	    x : for (int px=scrlx-HEADS; px<=(xdim-HEADS); px++) {
	      if (x+cellwidths[(px < scrlx) ? 0 : px+1] > dim.width)
		break x;
	      g.setColor(!MuiStyle.accessibleDefaultColors ?
			 MuiStyle.foreColor : getForeground());
	      g.drawLine(x, 0,  // vertical line between columns
			 x, Math.min(dim.height-1, dimy));
	      if ((px >= scrlx) && (py >= scrly)) {
		String value = data.coordToValue(muitable, px, py);
		g2.setColor(getBackground());
		g2.fillRect(0,0, cellwidths[(px < scrlx) ? 0 : px+1]-1, cellheight-1);
		g2.setColor(!MuiStyle.accessibleDefaultColors ?
			    data.coordToColor(muitable, px, py, value) : getForeground());
		g2.drawString(value, xpad, yoffs);
	      } else {
		g2.setColor(!MuiStyle.accessibleDefaultColors ?
			    MuiStyle.backColor : getBackground());
		g2.fillRect(0,0, cellwidths[(px < scrlx) ? 0 : px+1]-1, cellheight-1);
		String hdvalue = data.coordToHeading(muitable,
						     (px < scrlx) ? -1 : px,
						     (py < scrly) ? -1 : py);
		g2.setColor(!MuiStyle.accessibleDefaultColors ?
			    MuiStyle.foreColor : getForeground());
		g2.drawString(hdvalue, xpad, yoffs);
	      }
	      if (curses && (px == cursx) && (py == cursy)) {
		// draw "focus box"
		int fbdist = focusBoxPad;
		if (hasFocus()) {
		  g2.setColor(!MuiStyle.accessibleDefaultColors ?
			      MuiStyle.foreColor : getForeground());
		} else {
		  g2.setColor(!MuiStyle.accessibleDefaultColors ?
			      MuiStyle.inactiveForeColor :
			      ColorX.average(getBackground(),getForeground()));
		  fbdist++;
		}
		for (int i=focusBoxPad; i<=cellwidths[(px < scrlx) ? 0 : px+1]-focusBoxPad-fbdist; i+=fbdist) {
		  g2.drawLine(i,focusBoxPad, i,focusBoxPad);
		  g2.drawLine(i,cellheight-focusBoxPad-1, i,cellheight-focusBoxPad-1);
		}
		for (int i=focusBoxPad+fbdist; i<=cellheight-focusBoxPad-2; i+=fbdist) {
		  g2.drawLine(focusBoxPad,i, focusBoxPad,i);
		  g2.drawLine(cellwidths[(px < scrlx) ? 0 : px+1]-focusBoxPad-fbdist,i,cellwidths[(px < scrlx) ? 0 : px+1]-focusBoxPad-fbdist,i);
		}
	      }
	      g.drawImage(bitmap,
			  x+1,y+1,x+1+cellwidths[(px < scrlx) ? 0 : px+1]-1,y+1+cellheight-1,
			  0,0,cellwidths[(px < scrlx) ? 0 : px+1]-1,cellheight-1,null);
	      // move to next column
	      x += cellwidths[(px < scrlx) ? 0 : px+1];
	    }
	    if (x+1 < dim.width) {
	      g.setColor(!MuiStyle.accessibleDefaultColors ?
			 MuiStyle.backColor : getBackground());
	      g.fillRect(x+1,0,dim.width-x-1,dim.height);
	    }
	    g.setColor(!MuiStyle.accessibleDefaultColors ?
		       MuiStyle.foreColor : getForeground());
	    g.drawLine(x,0,  // vertical line after last column
		       x, Math.min(dim.height-1, dimy));
	    // move to next row
	    y += cellheight;
	  }
	  if (y+1 < dim.height) {
	    g.setColor(!MuiStyle.accessibleDefaultColors ?
		       MuiStyle.backColor : getBackground());
	    g.fillRect(0,y+1,dim.width,dim.height-y-1);
	  }
	  g.setColor(!MuiStyle.accessibleDefaultColors ?
		     MuiStyle.foreColor : getForeground());
	  g.drawLine(0,y,  // horiz.line after last row
		     Math.min(dim.width-1, dimx), y);
	}
      }
      finally {
	if (g2 != null)
	  g2.dispose();
      }
    }

    /**
     * Besides the platform's own popup trigger, a meta-modified press counts on Linux.
     */
    protected boolean isMyPopupTrigger(MouseEvent mev) {
      if (mev.isPopupTrigger())
	return true;
      else if (WinPeer.isLinux() && mev.isMetaDown())
	return true;
      else
	return false;
    }

    public void mouseClicked(MouseEvent ev) { }
    public void mouseReleased(MouseEvent ev) { }

    public void mousePressed(MouseEvent ev) {
      Point pt = ev.getPoint();
      int px = -1;
      int py = -1;
      synchronized(this) {
	// Screen row 0 is the heading row, so it maps to scrly-HEADS and is ignored, as is the row heading
	// column. Example: scrly 5, cellheight 20, click at y 45 gives py = -1+5+2 = 6.
	py = -HEADS+scrly+(pt.y/cellheight);
	if ((py < -HEADS) || (py >= ydim) || (py == scrly-HEADS))
	  return;
	// Clicks in the row-heading column are ignored.
	if (pt.x < cellwidths[0])
	  return;
	// Turns the canvas x into an absolute table x. Example: heading 40, cellcoordx[scrlx+1] 150,
	// click at 60 gives 170. The loop then finds the column whose span strictly contains it, so a
	// click exactly on a border finds none and returns.
	pt.x -= cellwidths[0];
	pt.x += cellcoordx[scrlx+1];
	for (px=scrlx; px<xdim; px++) {
	  if ((pt.x > cellcoordx[px+1]) &&
	      (pt.x < cellcoordx[px+1]+cellwidths[px+1]))
	    break;
	}
	if (px >= xdim)
	  return;
	// Ignores columns and rows past those fully on display.
	if (px >= scrlx+dispx-HEADS)
	  return;
	if (py >= scrly+dispy-HEADS)
	  return;
      }
      // Runs outside the lock; it uses the px and py found above.
      if (curses) {
	// change cursor position
	cursx = px;
	cursy = py;
	ni_cursx.updateVar(cursx);
	ni_cursy.updateVar(cursy);
	repaint();
      }

      // spot position within cell contents, if any
      String value = data.coordToValue(muitable, px, py);
      FontMetrics fm = getFontMetrics(font);
      // ax is the number of leading characters whose width fits left of the click, or -1 inside
      // the left padding. Example: xpad 3, click 20 px into the cell, prefix widths 7, 14, 21
      // gives ax 2.
      int ax = -1;
      if (pt.x >= cellcoordx[px+1]+xpad) {
	ax = 0;
	while (ax < value.length())
	  if (pt.x-cellcoordx[px+1]-xpad >= fm.stringWidth(value.substring(0,ax+1)))
	    ax++;
	  else
	    break;
      }

      MuiScriptRecorder recorder;
      // Recording happens only when option bit 0x400 is clear and a recorder exists. The heading
      // is the column's script heading, then "/", then the row's.
      if (((options & 0x400) == 0) &&
	  ((recorder = MuiSystem.theScriptRecorder) != null)) {
	recorder.post(this, codeMuiTable,
		      data.coordToScriptHeading(muitable, px, -1)
		      +"/"
		      +data.coordToScriptHeading(muitable, -1, py),
		      new RefBoolVar((ev.getModifiers() & MouseEvent.BUTTON3_MASK) != 0),
		      new RefIntVar(ax)
		      );
      }
      // The notifee gets int[4] {column, row, right-button bit, character index}. The event is
      // consumed only when there is a notifee.
      if (notifee != null) {
	int[] coords = new int[4];
	coords[0] = px;  // cell coordinates
	coords[1] = py;
	// The same right-button bit is recorded as the boolean above and rebuilt from it in
	// applyToComponent.
	coords[2] = ev.getModifiers()&MouseEvent.BUTTON3_MASK;
	coords[3] = ax;
	notifee.muiAction(muitable, coords, null);
	ev.consume();
      }
    }

    public void mouseEntered(MouseEvent ev) { }
    public void mouseExited(MouseEvent ev) { }
    public void componentMoved(ComponentEvent ev) { }
    public void componentShown(ComponentEvent ev) { }
    public void componentHidden(ComponentEvent ev) { }

    public void componentResized(ComponentEvent ev) {
      // The non-short-circuit | makes both limits recompute even when the first reports a change.
      if (setXLimit() | setYLimit()) {
	invalidate();
 	muitable.validate();
	canvas.repaint();
      }
    }

    public void keyPressed(KeyEvent evt) {
      switch (evt.getKeyCode()) {
      // Enter records the cursor cell with no character index and sends int[3] {column, row, shift
      // bit}.
      case KeyEvent.VK_ENTER:
	MuiScriptRecorder recorder;
	if (((options & 0x400) == 0) &&
	    ((recorder = MuiSystem.theScriptRecorder) != null)) {
	  recorder.post(this, codeMuiTable,
			data.coordToScriptHeading(muitable, cursx, -1)
			+"/"
			+data.coordToScriptHeading(muitable, -1, cursy),
			new RefBoolVar(false)
			);
	}
	if (notifee != null) {
	  int[] param = new int[3];
	  param[0] = cursx;  // cell coordinates
	  param[1] = cursy;
	  param[2] = evt.getModifiers()&ActionEvent.SHIFT_MASK;
	  notifee.muiAction(muitable, param, null);
	}
	break;
      case KeyEvent.VK_LEFT:
      case KeyEvent.VK_RIGHT:
      case KeyEvent.VK_KP_LEFT:
      case KeyEvent.VK_KP_RIGHT:
	// Arrow keys go to the cursor input in cursor mode and then send a long[2] {column, row};
	// otherwise they move the scroll input.
	if (curses) {
	  muitable.ni_cursx.applyScrollbarKey(evt.getKeyCode(), evt.getModifiers());
	  if (notifee != null) {
	    long[] param = new long[2];
	    param[0] = cursx;  // cell coordinates
	    param[1] = cursy;
	    notifee.muiAction(muitable, param, null);
	  }
	} else
	  muitable.ni_scrlx.applyScrollbarKey(evt.getKeyCode(), evt.getModifiers());
	break;
      case KeyEvent.VK_UP:
      case KeyEvent.VK_DOWN:
      case KeyEvent.VK_KP_UP:
      case KeyEvent.VK_KP_DOWN:
      case KeyEvent.VK_PAGE_DOWN:
      case KeyEvent.VK_PAGE_UP:
	if (curses) {
	  muitable.ni_cursy.applyScrollbarKey(evt.getKeyCode(), evt.getModifiers());
	  if (notifee != null) {
	    long[] param = new long[2];
	    param[0] = cursx;  // cell coordinates
	    param[1] = cursy;
	    notifee.muiAction(muitable, param, null);
	  }
	} else
	  muitable.ni_scrly.applyScrollbarKey(evt.getKeyCode(), evt.getModifiers());
	break;
      }
    }
    public void keyTyped(KeyEvent evt) { }
    public void keyReleased(KeyEvent evt) { }

    public void focusGained(FocusEvent ev) {
      repaint();
    }

    public void focusLost(FocusEvent ev) {
      repaint();
    }

    /**
     * Lets the canvas take keyboard focus, so key events reach keyPressed.
     */
    public boolean isFocusTraversable() {
      return true;
    }
  }

  /**
   * Uses an empty script label and no option bits.
   */
  public MuiTable(MuiInputee notifee, MuiTableData data,
		  int xdim, int ydim, Font font)
  {
    this(notifee, "", data, xdim, ydim, font, 0);
  }

  public MuiTable(MuiInputee notifee, String scriptLabel, MuiTableData data,
		  int xdim, int ydim, Font font)
  {
    this(notifee, scriptLabel, data, xdim, ydim, font, 0);
  }

  public MuiTable(MuiInputee notifee, MuiTableData data,
		  int xdim, int ydim, Font font, int options)
  {
    this(notifee, "", data, xdim, ydim, font, options);
  }

  public MuiTable(MuiInputee notifee, String scriptLabel, MuiTableData data,
		  int xdim, int ydim, Font font, int options)
  {
    super(new BorderLayout());
    this.notifee = notifee;
    this.data = data;
    this.xdim = xdim;
    this.ydim = ydim;
    this.font = font;
    this.options = options;
    // A null label is stored as "", so recorder messages built from it never hold "null".
    this.scriptLabel = scriptLabel == null ? "" : scriptLabel;
    FontMetrics fm = getFontMetrics(font);
    // Cell height is a one-character field's height. yoffs puts the baseline half the spare height
    // above the bottom. Example: cellheight 20, font height 14 gives yoffs 17.
    cellheight = MuiStyle.getFieldSize(HEADS, fm).height;
    yoffs = cellheight - Math.max(0, (cellheight-fm.getHeight())/2);
    // xpad is half the width one more character adds to a field.
    xpad = (MuiStyle.getFieldSize(10, fm).width -
	    MuiStyle.getFieldSize(9, fm).width)/2;
    // Has to come before setXLimit and setYLimit, which index cellwidths and cellcoordx.
    loadWidths();

    MoiFrases fras = new MoiFrases(getClass());
    // Only one pair of inputs is built, so in cursor mode ni_scrlx/ni_scrly stay null, and the
    // other way round. Their 0..0 range is widened by setXLimit and setYLimit at the end.
    if (curses) {
      ni_cursx = new MuiNumInput(this, fras,
				 "Column Position", null,
				 new RefIntVar(cursx),
				 new MoiConstraintLong(0, 0), new MoiStrLong(10),
				 new MoiIncDecLong(1), MuiStyle.intWidth/2,
				 4849664);
      ni_cursy = new MuiNumInput(this, fras,
				 "Row Position", null,
				 new RefIntVar(cursy),
				 new MoiConstraintLong(0, 0), new MoiStrLong(10),
				 new MoiIncDecLong(1), MuiStyle.intWidth/2,
				 6422528);
    } else {
    ni_scrlx = new MuiNumInput(this, fras,
			       "Column Scroll", null,
			       new RefIntVar(scrlx),
			       new MoiConstraintLong(0, 0), new MoiStrLong(10),
			       new MoiIncDecLong(1), MuiStyle.intWidth/2,
			       4849664);
      ni_scrly = new MuiNumInput(this, fras,
				 "Row Scroll", null,
				 new RefIntVar(scrly),
				 new MoiConstraintLong(0, 0), new MoiStrLong(10),
				 new MoiIncDecLong(1), MuiStyle.intWidth/2,
				 6553600);
    }

    canvas = new CellCanvas(this);
    swingAdd(BorderLayout.CENTER,canvas);
    if (curses) {
      add(BorderLayout.EAST,ni_cursy.getScrollbar());
      add(BorderLayout.SOUTH,ni_cursx.getScrollbar());
    } else {
      add(BorderLayout.EAST,ni_scrly.getScrollbar());
      add(BorderLayout.SOUTH,ni_scrlx.getScrollbar());
    }
    // Sets the scrollbar ranges now that the canvas and widths exist.
    setXLimit();
    setYLimit();
  }

  /**
   * Copies the active inputs' values into either the cursor fields or the scroll fields, depending
   * on mode.
   */
  private void getMuiInput() {
    if (curses) {
      cursx = ((RefInt)(ni_cursx.getTheVar())).get();
      cursy = ((RefInt)(ni_cursy.getTheVar())).get();
    } else {
      scrlx = ((RefInt)(ni_scrlx.getTheVar())).get();
      scrly = ((RefInt)(ni_scrly.getTheVar())).get();
    }
  }

  /**
   * A negative width from the data source is a pixel width plus padding on both sides; a positive
   * one is a character count turned into a field width. Example: -50 with xpad 3 gives 56.
   */
  private synchronized void loadWidths() {
    FontMetrics fm = getFontMetrics(font);
    cellwidths = new int[xdim+HEADS];
    cellcoordx = new int[xdim+HEADS+1];
    for (int px=-HEADS; px<xdim; px++) {
      cellwidths[px+HEADS] =
	data.coordToWidth(this, px, xdim, ydim);
      if (cellwidths[px+HEADS] < 0)
	cellwidths[px+HEADS] = -cellwidths[px+HEADS] + 2*xpad;
      else
	cellwidths[px+HEADS]
	  = MuiStyle.getFieldSize(cellwidths[px+HEADS], fm).width;
      maxcellwidth = Math.max(maxcellwidth, cellwidths[px+HEADS]);
    }
    cellcoordx[0] = 0;
    for (int i=1; i<cellcoordx.length; i++)
      cellcoordx[i] = cellcoordx[i-1] + cellwidths[i-1];
  }

  synchronized private boolean setXLimit() {
    Dimension dim = canvas.getSize();
    // count columns that fit when scrolled to the end (result not used)
    int fitx = 0;
    for (int lx=xdim-1; lx>=0; lx--) {
      if (cellcoordx[xdim+HEADS]-cellcoordx[lx+HEADS] >
	  dim.width-cellwidths[0])
	break;
      fitx++;
    }

    // determine number of columns currently on display
    int dx = 0;
    // Counts the columns from scrlx whose right edge fits in the width left after the heading
    // column. Example: width 300, heading 40, columns of 100 gives dx 2, since 300 exceeds 260,
    // and dispx 3.
    for (int x=scrlx; x<xdim; x++) {
      if (cellcoordx[x+HEADS+1]-cellcoordx[scrlx+HEADS] >
	  dim.width-cellwidths[0])
	break;
      dx++;
    }
    // compute number of columns to be scrolled out of view
    int lx = Math.max(0, xdim-dx);
    dispx = dx;
    if (cellwidths[0] <= dim.width)
      dispx++; // row heading column is visible

    // In scroll mode an unchanged limit returns false, which tells componentResized to skip the
    // relayout; cursor mode always redoes the setup.
    if ((lx == cellxlimit) && !curses)
      return false;

    cellxlimit = lx;
    if (curses) {
      // update cursor display range
      if (dispx > 0) {  // display not obviously wrong
	// Pulls the cursor back to the last fully shown column so it stays visible after a shrink.
	if (cursx > scrlx+dispx-HEADS-1) {
	  cursx = Math.max(0, scrlx+dispx-HEADS-1);
	  ni_cursx.updateVar(cursx);
	}
      }
      ni_cursx.setConstraints(new MoiConstraintLong(0L, (long)xdim-1));
      // The scrollbar is hidden when no column is scrolled out.
      ni_cursx.getScrollbar().show(cellxlimit != 0);
    } else {
      // update horizontal scrollbar key
      ni_scrlx.setConstraints(new MoiConstraintLong(0L, (long)cellxlimit));
      ni_scrlx.getScrollbar().show(cellxlimit != 0);
    }
    return true;
  }

  synchronized private boolean setYLimit() {
    // compute number of rows to be scrolled out of view
    Dimension dim = canvas.getSize();
    int ly;
    // Rows that do not fit under the heading row. Example: height 200, cellheight 20, ydim 30
    // gives 30-(10-1) = 21.
    ly = Math.max(0, ydim-(dim.height/cellheight-HEADS));

    // determine number of rows currently on display
    dispy = dim.height/cellheight;

    if ((ly == cellylimit) && !curses)
      return false;

    cellylimit = ly;
    if (curses) {
      // update cursor display range
      if (dispy > 0) {  // display not obviously wrong
	if (cursy > scrly+dispy-HEADS-1) {
	  cursy = Math.max(0, scrly+dispy-HEADS-1);
	  ni_cursy.updateVar(cursy);
	}
      }
      ni_cursy.setConstraints(new MoiConstraintLong(0L, (long)ydim-1));
      ni_cursy.getScrollbar().show(cellylimit != 0);
    } else {
      // update vertical scrollbar
      ni_scrly.setConstraints(new MoiConstraintLong(0L, (long)cellylimit));
      ni_scrly.getScrollbar().show(cellylimit != 0);
      // Paging moves three quarters of the visible rows, at least 1.
      ni_scrly.getScrollbar().setPageIncrement(Math.max(1, dispy*3/4));
    }
    return true;
  }

  /**
   * Rebuilds the widths, then reuses the resize handler to recompute both limits and relayout.
   */
  synchronized public void setDimensions(int xdim, int ydim) {
    this.xdim = xdim;
    this.ydim = ydim;
    loadWidths();
    canvas.componentResized(null);
    canvas.repaint();
  }

  synchronized public Point getDimensions() {
    return new Point(xdim, ydim);
  }

  /**
   * Callback from the table's own number inputs. Cursor changes scroll the view just enough to
   * keep the cursor on screen.
   */
  public void muiAction(Object theInput, Object theValue, Object theExtra) {
    if (theInput.equals(ni_scrlx)) {
      getMuiInput();
      setXLimit();
      canvas.repaint();
    }

    if (theInput.equals(ni_scrly)) {
      // No setYLimit call here: the row limit depends only on canvas height and ydim, while the
      // column count depends on scrlx.
      getMuiInput();
      canvas.repaint();
    }

    if (theInput.equals(ni_cursx)) {
      getMuiInput();
      if (cursx < scrlx)
	scrlx = cursx;
      // Example: dispx 5 (heading plus 4 columns), scrlx 0, cursx 6 gives scrlx 6-3 = 3, so
      // columns 3 to 6 show.
      if (cursx > scrlx+dispx-HEADS-1)
	scrlx = cursx - (dispx-HEADS-1);
      setXLimit();
      canvas.repaint();
    }

    if (theInput.equals(ni_cursy)) {
      getMuiInput();
      if (cursy < scrly)
	scrly = cursy;
      if (cursy > scrly+dispy-HEADS-1)
	scrly = cursy - (dispy-HEADS-1);
      canvas.repaint();
    }
  }

  public int getCellCursorX() {
    return cursx;
  }

  public int getCellCursorY() {
    return cursy;
  }

  /**
   * Throws for a cell outside the table and does nothing outside cursor mode or when the cell is
   * unchanged. Otherwise it updates the inputs and scrolls as muiAction does.
   */
  synchronized public void setCellCursor(int px, int py) {
    if ((px < 0) || (px >= xdim) || (py < 0) || (py >= ydim)) {
      throw new IllegalArgumentException();
    } else if (curses) {
      if ((px != cursx) || (py != cursy)) {
	ni_cursx.updateVar(cursx = px);
	ni_cursy.updateVar(cursy = py);
	if (cursx < scrlx)
	  scrlx = cursx;
	if (cursx > scrlx + dispx - HEADS - 1)
	  scrlx = cursx - (dispx - HEADS - 1);
	if (cursy < scrly)
	  scrly = cursy;
	if (cursy > scrly + dispy - HEADS - 1)
	  scrly = cursy - (dispy - HEADS - 1);
	setXLimit();
	canvas.repaint();
      }
    }
  }

  /**
   * Puts row py at the top. In cursor mode ni_scrly is null, so only the field changes.
   */
  synchronized public void setRow(int py) {
    if ((py < 0) || (py >= ydim)) {
      throw new IllegalArgumentException();
    } else {
      scrly = py;
      if (ni_scrly != null)
	ni_scrly.updateVar(scrly);
      canvas.repaint();
    }
  }

  /**
   * Determines the frame coordinates of a cell.
   * @param px x coordinate (column index) of cell
   * @param py y coordinate (row index) of cell
   * @return if cell is visible, its rectangular coordinates on frame
   */
  synchronized public Rectangle getCellCoordinates(int px, int py) {
    if ((px < 0) || (px >= xdim) || (py < 0) || (py >= ydim)) {
      throw new IllegalArgumentException();
    } else if ((py < scrly) || (px < scrlx)) {
      return null;  // cell not visible
    } else if (((py-scrly) >= ydim) || ((px-scrlx) >= xdim)) {
      return null;  // cell not visible
    } else {
      // x is measured from the first scrolled-in column and y from the first scrolled-in row,
      // counting neither the heading column nor the heading row.
      return new Rectangle(cellcoordx[px+HEADS]-cellcoordx[scrlx+HEADS],
			   (py-scrly)*cellheight,
			   cellwidths[px+HEADS],
			   cellheight);
    }
  }

  /**
   * Writes a header line of the corner script heading followed by cellsep and each column heading,
   * then one line per row: its heading, then cellsep and each value, ended by rowend. Example: ","
   * and "\n" give "corner,A,B\nr1,1,2\n". Strings use the platform's default charset.
   */
  public void export(String cfn, String cellsep, String rowend)
    throws IOException
  {
    FileOutputStream file = null;
    BufferedOutputStream bos = null;

    try {
      file = new FileOutputStream(cfn);
      bos = new BufferedOutputStream(file);
      // dump corner heading
      bos.write(data.coordToScriptHeading(this, -1, -1).getBytes());
      // dump column headers
      for (int x=0; x<xdim; x++) {
	String tv = data.coordToHeading(this, x, -1);
	bos.write(cellsep.getBytes());
	bos.write(tv.getBytes());
      }
      bos.write(rowend.getBytes());
      // dump cell values
      for (int y=0; y<ydim; y++) {
	bos.write(data.coordToHeading(this, -1, y).getBytes());
	for (int x=0; x<xdim; x++) {
	  String tv = data.coordToValue(this, x, y);
	  bos.write(cellsep.getBytes());
	  bos.write(tv.getBytes());
	}
	bos.write(rowend.getBytes());
      }
    }
    finally {
      // Flushes before closing. A failing flush still leaves the close untried, and a close error
      // is dropped.
      if (bos != null)
	bos.flush();
      try {
	if (file != null)
	  file.close();
      } catch (IOException ioex) {
	// no action needed here
      }
    }
  }

  /**
   * Posts every cell as "corner = row/column" with its value, row by row. Command 116 uses a
   * message form that adds the script label.
   */
  synchronized public void scriptSnap(MuiScriptRecorder recorder, int cmd) {
    String sht, srv, scl;
    sht = data.coordToScriptHeading(this, -1, -1);
    for (int py=0; py<ydim; py++) {
      srv = data.coordToScriptHeading(this, -1, py);
      for (int px=0; px<xdim; px++) {
	scl = data.coordToScriptHeading(this, px, -1);
	String value = data.coordToValue(this, px, py);
	if (cmd == 116)
	  recorder.post(this,
			sht+" = "+srv+"/"+scl,
			scriptLabel+" "+sht+" = "+srv+"/"+scl,
			value);
	else
	  recorder.post(this, codeMuiTable,
			sht+" = "+srv+"/"+scl,
			value);
      }
    }
  }

  /**
   * Finds the first column whose script heading cmd starts with, then the row making cmd match
   * "column/row", with match passed to the loose compare. It returns NOTME if nothing matches and
   * BADOBJ unless par[0] is a RefBool and any par[1] a RefFlintVar.
   */
  public int applyToComponent(String cn, String cmd, int match,
			      Object[] par, int parnb)
  {
    if (!cn.equals(codeMuiTable))
      return MuiScriptListener.NOTME;
    boolean found = false;
    int px = 0, py = 0;
    synchronized(this) {
      scanningX:
      for (px=0; px<xdim; px++) {
	String scx = data.coordToScriptHeading(this, px, -1);
	if (StringX.fudgeStartsWith(cmd, scx, match)) {
	  for (py=0; py<ydim; py++) {
	    String scy = data.coordToScriptHeading(this, -1, py);
	    if (StringX.fudgeEquals(cmd, scx+"/"+scy, match)) {
	      found = true;
	      break scanningX;
	    }
	  }
	}
      }
    }
    if (!found)
      return MuiScriptListener.NOTME;
    if ((parnb < 1) || !(par[0] instanceof RefBool))
      return MuiScriptListener.BADOBJ;
    if ((parnb >= 2) && !(par[1] instanceof RefFlintVar))
      return MuiScriptListener.BADOBJ;
    if (curses)
      setCellCursor(px, py);
    if (notifee != null) {
      int[] param = new int[4];
      param[0] = px;  // cell x coordinate
      param[1] = py;  // cell y coordinate
      // Rebuilds mousePressed's int[4] message, with the recorded boolean as the right-button bit
      // and the optional second argument as the character index.
      param[2] = ((RefBool)par[0]).get() ? MouseEvent.BUTTON3_MASK : 0;
      param[3] = -1;  // no certainty about mouse pressed position
      if (parnb >= 2)
	param[3] = (int)((RefFlintVar)par[1]).getLong();
      notifee.muiAction(this, param, null);
    }
    return MuiScriptListener.APPLIED;
  }

  /**
   * Redraws the whole table; updateCell redraws a single cell instead.
   */
  public void updateCells() {
    canvas.repaint();
  }

  /**
   * Draws one cell straight onto the canvas without a full repaint, using the default foreground
   * colour rather than the data source's cell colour.
   */
  synchronized public void updateCell(int px, int py, String value) {
    if (MuiAWT.isDisplayFrozen())
      return;  // no use showing changes we can't read

    // could be displaying out of range
    if ((cellxlimit != 0) &&
	((px < scrlx) ||
	 ((px-scrlx) >= (xdim-cellxlimit))))
      return;
    if ((cellylimit != 0) &&
	((py < scrly) ||
	 ((py-scrly) >= (ydim-cellylimit))))
      return;

    Graphics g = null;
    Graphics g2 = null;
    try {
      int pxwidth = cellwidths[px+HEADS];
      Image bitmap = createImage(pxwidth-1,cellheight-1);
      if (bitmap == null)
	return;

      g = canvas.getGraphics();
      g2 = bitmap.getGraphics();
      if (!MuiStyle.accessibleDefaultFonts)
	g2.setFont(font);
      g2.setColor(canvas.getBackground());
      g2.fillRect(0,0, pxwidth-1, cellheight-1);
      g2.setColor(!MuiStyle.accessibleDefaultColors ?
		  MuiStyle.foreColor : getForeground());
      g2.drawString(value, xpad, yoffs);
      if (curses && (px == cursx) && (py == cursy)) {
	// draw "focus box"
	int fbdist = focusBoxPad;
	if (canvas.hasFocus()) {
	  g2.setColor(!MuiStyle.accessibleDefaultColors ?
		      MuiStyle.foreColor : getForeground());
	} else {
	  g2.setColor(!MuiStyle.accessibleDefaultColors ?
		      MuiStyle.inactiveForeColor :
		      ColorX.average(getBackground(),getForeground()));
	  fbdist++;
	}
	for (int i=focusBoxPad; i<=pxwidth-focusBoxPad-fbdist; i+=fbdist) {
	  g2.drawLine(i,focusBoxPad, i,focusBoxPad);
	  g2.drawLine(i,cellheight-focusBoxPad-1, i,cellheight-focusBoxPad-1);
	}
	for (int i=focusBoxPad+fbdist; i<=cellheight-focusBoxPad-2; i+=fbdist) {
	  g2.drawLine(focusBoxPad,i, focusBoxPad,i);
	  g2.drawLine(pxwidth-focusBoxPad-fbdist,i,pxwidth-focusBoxPad-fbdist,i);
	}
      }
      // Places the cell after the heading column and heading row, offset from the scroll position,
      // one pixel inside the grid lines.
      g.drawImage(bitmap,
		  cellwidths[0]+cellcoordx[px+HEADS]-cellcoordx[scrlx+HEADS]+1,
		  ((py-scrly)+HEADS)*cellheight+1, null);
    }
    finally {
      if (g != null)
	g.dispose();
      if (g2 != null)
	g2.dispose();
    }
  }

  /**
   * The full width of all columns and the height of all rows plus the heading row, each with the
   * scrollbar corner added and capped to the screen work area.
   */
  synchronized public Dimension getPreferredSize() {
    if ((options & MINSIZE) != 0) {
      return super.getPreferredSize();
    }
    Rectangle workarea = MuiAWT.getScreenWorkArea();
    return new java.awt.Dimension(Math.min(workarea.width,
					   cellcoordx[cellcoordx.length-1]+WinPeer.scrollCornerDim.width),
				  Math.min(workarea.height,
					   cellheight*(ydim+HEADS)+WinPeer.scrollCornerDim.height));
  }

  /**
   * Minimum equals preferred unless MINSIZE is set, so layouts do not shrink the table below its
   * full grid.
   */
  public Dimension getMinimumSize() {
    if ((options & MINSIZE) != 0) {
      return super.getMinimumSize();
    }
    return getPreferredSize();
  }

  /**
   * Maximum also equals preferred unless MINSIZE is set, so the table does not stretch past its
   * cells.
   */
  public Dimension getMaximumSize() {
    if ((options & MINSIZE) != 0) {
      return super.getMaximumSize();
    }
    return getPreferredSize();
  }
}
