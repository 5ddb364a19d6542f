/*
 * Lets the user pick a rectangular print area inside a page of known size, either by typing edges
 * and sizes into numeric fields or by dragging a rubber band on a scaled preview canvas. Each edit
 * changes the shared rectangle wind, which the handlers shift or clip against imdim and, when the
 * force-aspect flag is set, reshape with fixAspect. setMuiInput then rebinds every field to the
 * new values and the canvas repaints. Most user edits end by passing a clone of the window to
 * notifee, while setWindow, setImdim and setAspectRatio update without notifying.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.GridBagConstraints;

/**
 * The panel is its own MuiInputee, so every field and toggle reports changes to muiAction here,
 * and the inner Page canvas reads and writes the same wind and imdim.
 */
class PickAoiDimPanel extends MuiPanel implements MuiInputee {
	/**
	 * Bit flags for options: FORCEASPECT turns on the aspect lock and CANVASONLY leaves out the
	 * numeric field column.
	 */
	static final int FORCEASPECT= 0x0001;
	static final int CANVASONLY= 0x0002;
	
	protected MuiInputee notifee;
	protected Jpxydwindow imdim;
	protected Jpxydwindow wind;
	protected MuiNumInput ni_nwx, ni_nwy;
	protected MuiNumInput ni_sex, ni_sey;
	protected MuiNumInput ni_dimx, ni_dimy;
	protected MuiNumInput ni_maxx, ni_maxy;
	protected MuiOnInput on_full;
	protected MuiOnInput on_forceaspect;
	protected int options;
	/**
	 * Height divided by width (fixAspect compares idy/idx to it); 0 turns the lock off.
	 */
	protected double aspectratio;
	
	protected Page cnv_page;
	protected MuiFlip flp_hint;
	
	public PickAoiDimPanel(MuiInputee notifee, Jpxydwindow imageDim, Jpxydwindow window, String units, MoiStrDbl strDbl, MoiIncDecDbl incDecDbl, double aspectratio, int options) {
		this.notifee= notifee;
		// The panel edits only these clones, and getWindow and getImdim hand out clones as well.
		this.imdim= (Jpxydwindow)imageDim.clone();
		this.wind= (Jpxydwindow)window.clone();
		this.options= options;

		MoiFrases nls= new MoiFrases(getClass());
		on_full= new MuiOnInput(this, new RefIntVar(0), 1, 1, nls, "Full Size", true, true, 0);
		on_forceaspect=  new MuiOnInput(this, new RefIntVar((options & FORCEASPECT)!=0 ? 1 : 0), 1, 1, nls, "Force Aspect", true, true, 0);
		
		ni_nwx= new MuiNumInput(this, nls, "Upper Left X", null, new RefDblVar(window.nwx), new MoiConstraintDbl(0, imageDim.sex), (MoiStrDbl)strDbl.clone(), (MoiIncDecDbl)incDecDbl.clone(), MuiStyle.intWidth, 4325408);
		ni_sex= new MuiNumInput(this, nls, "Lower Right X", null, new RefDblVar(window.sex), new MoiConstraintDbl(0, imageDim.sex), (MoiStrDbl)strDbl.clone(), (MoiIncDecDbl)incDecDbl.clone(), MuiStyle.intWidth, 4325408);
		ni_dimx= new MuiNumInput(this, nls, "Print Width", "Width X", new RefDblVar(window.xdim()), new MoiConstraintDbl(0, imageDim.sex), (MoiStrDbl)strDbl.clone(), (MoiIncDecDbl)incDecDbl.clone(), MuiStyle.intWidth, 4325408);
		ni_maxx= new MuiNumInput(this, nls, "Page Width", "Maximum X", new RefDblVar(imageDim.sex), null, (MoiStrDbl)strDbl.clone(), null, MuiStyle.intWidth, false, 43);
		
		ni_nwy= new MuiNumInput(this, nls, "Upper Left Y", null, new RefDblVar(window.nwy), new MoiConstraintDbl(0, imageDim.sey), (MoiStrDbl)strDbl.clone(), (MoiIncDecDbl)incDecDbl.clone(), MuiStyle.intWidth, 4456480);
		ni_sey= new MuiNumInput(this, nls, "Lower Right Y", null, new RefDblVar(window.sey), new MoiConstraintDbl(0, imageDim.sey), (MoiStrDbl)strDbl.clone(), (MoiIncDecDbl)incDecDbl.clone(), MuiStyle.intWidth, 4456480);
		ni_dimy= new MuiNumInput(this, nls, "Print Height", "Height Y", new RefDblVar(window.ydim()), new MoiConstraintDbl(0, imageDim.sey), (MoiStrDbl)strDbl.clone(), (MoiIncDecDbl)incDecDbl.clone(), MuiStyle.intWidth, 4325408);
		ni_maxy= new MuiNumInput(this, nls, "Page Height", "Maximum Y", new RefDblVar(imageDim.sey), null, (MoiStrDbl)strDbl.clone(), null, MuiStyle.intWidth, false, 43);
		if (units != null) {
			ni_nwx.setUnits(nls, units);
			ni_nwy.setUnits(nls, units);
			ni_sex.setUnits(nls, units);
			ni_sey.setUnits(nls, units);
			ni_dimx.setUnits(nls, units);
			ni_dimy.setUnits(nls, units);
			ni_maxx.setUnits(nls, units);
			ni_maxy.setUnits(nls, units);
			}
		// Rebinds the fields to values read from the cloned wind and imdim, and sets the Full Size
		// toggle from the current sizes.
		setMuiInput();
		
		// ok, build the panel
		cnv_page= new Page(this);
			
		MuiPanel param_pan= new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(param_pan, 0, -1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, ni_nwx);
		AwtX.gridBagAdd(param_pan, 0, -1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, ni_sex);
		AwtX.gridBagAdd(param_pan, 0, -1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, ni_dimx);
		AwtX.gridBagAdd(param_pan, 0, -1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, ni_maxx);
		AwtX.gridBagAdd(param_pan, 2, -1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, ni_nwy);
		AwtX.gridBagAdd(param_pan, 2, -1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, ni_sey);
		AwtX.gridBagAdd(param_pan, 2, -1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, ni_dimy);
		AwtX.gridBagAdd(param_pan, 2, -1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, ni_maxy);
		AwtX.gridBagAdd(param_pan, 0, -1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, on_full, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(param_pan, 2, -1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, on_forceaspect, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(param_pan, 1, -1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Label(""));
		
		MuiPanel lab_pan_on= new MuiPanel(new GridBagLayout());
		// Uses the canvas width as the wrap width, so cnv_page must be built first; its
		// constructor sets its size.
		Frase[] lines= Frase.roff(MuiStyle.hintFont(), cnv_page.getSize().width, nls.fhint("Hint: Click & Drag to select print area"));
		for (int i=0; i < lines.length; i++)
			AwtX.gridBagAdd(lab_pan_on, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(lines[i], MuiStyle.hintFont()));
		MuiPanel lab_pan_off= new MuiPanel(new GridBagLayout());
		flp_hint= new MuiFlip();
		// The hint shows while the panel is active and an empty panel replaces it when inactive;
		// setActive switches between them.
		flp_hint.addFlip(true, lab_pan_on);
		flp_hint.addFlip(false, lab_pan_off);
		
		swingSetLayout(new BorderLayout());
		swingAdd("Center", new MuiBorderPanel(null, null, cnv_page, null, flp_hint));
		// With CANVASONLY the fields still exist and are kept in sync; they are just not shown.
		if ((options & CANVASONLY) == 0)
			swingAdd("East", param_pan);
		}
	
	public void setActive(boolean onOff, int how) {
		ni_nwx.setActive(onOff, how);
		ni_nwy.setActive(onOff, how);
		ni_sex.setActive(onOff, how);
		ni_sey.setActive(onOff, how);
		ni_dimx.setActive(onOff, how);
		ni_dimy.setActive(onOff, how);
		on_full.setActive(onOff, how);
		on_forceaspect.setActive(onOff, how);
		// The page-size fields are always passed false, whatever onOff is, so they stay
		// display-only.
		ni_maxx.setActive(false, onOff==true ? 3 : 0);
		ni_maxy.setActive(false, onOff==true ? 3 : 0);
		cnv_page.setActive(onOff, how);		
		flp_hint.setFlip(onOff);
		}
	
	/**
	 * Resets each field's allowed range to 0 up to the image's right or bottom edge, and must run
	 * whenever imdim changes.
	 */
	private void setMuiConstraints() {
		ni_nwx.setConstraints(new MoiConstraintDbl(0, imdim.sex));
		ni_sex.setConstraints(new MoiConstraintDbl(0, imdim.sex));
		ni_dimx.setConstraints(new MoiConstraintDbl(0, imdim.sex));
		ni_nwy.setConstraints(new MoiConstraintDbl(0, imdim.sey));
		ni_sey.setConstraints(new MoiConstraintDbl(0, imdim.sey));
		ni_dimy.setConstraints(new MoiConstraintDbl(0, imdim.sey));		
		}
	/**
	 * Builds fresh variables from the current rectangle instead of updating the old ones, so it
	 * must be called after every change to wind, imdim or options. Full Size is checked when the
	 * sizes match, even if the window is offset.
	 */
	private void setMuiInput() {
		ni_nwx.setVar(new RefDblVar(wind.nwx));
		ni_nwy.setVar(new RefDblVar(wind.nwy));
		ni_sex.setVar(new RefDblVar(wind.sex));
		ni_sey.setVar(new RefDblVar(wind.sey));
		ni_dimx.setVar(new RefDblVar(wind.xdim()));
		ni_dimy.setVar(new RefDblVar(wind.ydim()));
		on_full.setVar(new RefIntVar(wind.xdim() == imdim.xdim() && wind.ydim() == imdim.ydim() ? 1 : 0));
		on_forceaspect.setVar(new RefIntVar((options & FORCEASPECT)!=0 ? 1 : 0));
		ni_maxx.setVar(new RefDblVar(imdim.sex));
		ni_maxy.setVar(new RefDblVar(imdim.sey));
		}

	public int getOptions() {return options;}
	public double getAspectRatio() {return aspectratio;}
	/**
	 * Changes the lock without notifying notifee.
	 */
	public void setAspectRatio(double aspectRatio) {
		this.aspectratio= aspectRatio;
		fixAspect(0);
		setMuiInput();
		cnv_page.repaint();
		}
	public void setImdim(Jpxydwindow imdim) {
		this.imdim= (Jpxydwindow)imdim.clone();
		setMuiConstraints();
		// Order matters: the window is first fitted into the new page, then reshaped to the aspect
		// ratio from that fitted size, and only then are the fields refreshed.
		fixWindow();
		fixAspect(0);
		setMuiInput();
		cnv_page.repaint();
		}
	public void setWindow(Jpxydwindow window) {
		this.wind= (Jpxydwindow)window.clone();
		fixWindow();
		fixAspect(0);
		setMuiInput();
		cnv_page.repaint();
		}
	public Jpxydwindow getWindow() {
		return (Jpxydwindow)wind.clone();
		}
	public Jpxywindow getJpxyWindow() {
		// Each edge is rounded on its own, so width and height can differ by one from the rounded
		// double sizes.
		return new Jpxywindow(IntX.round(wind.nwx), IntX.round(wind.nwy), IntX.round(wind.sex), IntX.round(wind.sey));
		}
	public Jpxydwindow getImdim() {
		return (Jpxydwindow)imdim.clone();
		}

	public void muiAction(Object source, Object object, Object choice) {
		// source is one of the inputs of this panel.
		if (source.equals(on_full)) {
			// Turning Full Size off leaves the window as it is and does not notify.
			if (on_full.getTheVar().get() != 0) {
				// This chained assignment sets both upper-left coordinates to 0.
				wind.nwx=
				wind.nwy= 0;
				wind.sex= imdim.sex;
				wind.sey= imdim.sey;
				fixAspect(0);
				setMuiInput();
				cnv_page.repaint();
				if (notifee != null)
					notifee.muiAction(this, getWindow(), null);
				}
			return;
			}
		else if (source.equals(on_forceaspect)) {
			if (on_forceaspect.getTheVar().get() == 0)
				options &= ~FORCEASPECT;
			else {
				options |= FORCEASPECT;
				fixAspect(0);
				}
			setMuiInput();
			cnv_page.repaint();
			if (notifee != null)
				notifee.muiAction(this, getWindow(), null);
			return;
			}
		else if (source.equals(ni_dimx)) {
			double idx= ((RefDbl)ni_dimx.getTheVar()).get();
			// Keeps the left edge unless the new width would run past the page, in which case the
			// window shifts left: page edge 100, left edge 60, width 50 gives left edge 50 and
			// right edge 100.
			wind.nwx= Math.min(wind.nwx, imdim.sex-idx);
			wind.sex= wind.nwx+idx;
			fixAspect(120);
			}
		else if (source.equals(ni_nwx)) {
			double idx= wind.xdim();
			double nwx= ((RefDbl)ni_nwx.getTheVar()).get();
			// Moves the window and keeps its width: page edge 100, width 30, typed 80 gives left
			// edge 70 and right edge 100.
			wind.nwx= Math.min(nwx, imdim.sex-idx);
			wind.sex= wind.nwx+idx;
			fixAspect(120);
			}
		else if (source.equals(ni_sex)) {
			double idx= wind.xdim();
			double sex= ((RefDbl)ni_sex.getTheVar()).get();
			// Moves the window by its right edge and keeps the width; the max stops the left edge
			// going below 0: width 30, typed 20 gives right edge 30 and left edge 0.
			wind.sex= Math.max(sex, idx);
			wind.nwx= wind.sex-idx;
			fixAspect(120);
			}
		if (source.equals(ni_dimy)) {
			double idy= ((RefDbl)ni_dimy.getTheVar()).get();
			wind.nwy= Math.min(wind.nwy, imdim.sey-idy);
			wind.sey= wind.nwy+idy;
			fixAspect(121);
			}
		else if (source.equals(ni_nwy)) {
			double idy= wind.ydim();
			double nwy= ((RefDbl)ni_nwy.getTheVar()).get();
			wind.nwy= Math.min(nwy, imdim.sey-idy);
			wind.sey= wind.nwy+idy;
			fixAspect(121);
			}
		else if (source.equals(ni_sey)) {
			double idy= wind.ydim();
			double sey= ((RefDbl)ni_sey.getTheVar()).get();
			wind.sey= Math.max(sey, idy);
			wind.nwy= wind.sey-idy;
			fixAspect(121);
			}		
		setMuiInput();
		cnv_page.repaint();
		if (notifee != null)
			notifee.muiAction(this, getWindow(), null);
		}
	
	private void fixWindow() {
		// Shrinks the window to at most the page size, then slides it up or left so it ends at or
		// before the page edge: page right 100, window 80..150 gives width 70 and window 30..100.
		double idx= Math.min(imdim.xdim(), wind.xdim());
		wind.nwx= Math.min(wind.nwx, imdim.sex-idx);
		wind.sex= wind.nwx+idx;
		double idy= Math.min(imdim.ydim(), wind.ydim());
		wind.nwy= Math.min(wind.nwy, imdim.sey-idy);
		wind.sey= wind.nwy+idy;
		}
	
	private void fixAspect(int x_y) {
		// Keeps the width for 120 or 0 and the height otherwise, then adjusts the other to the aspect ratio.
		if ((options & FORCEASPECT)==0 || aspectratio == 0)
			return;
		double idx= wind.xdim();
		double idy= wind.ydim();
		// An exact ratio match, or a window with zero width or height, leaves the window alone.
		if (idx == 0 || idy == 0 || idy/idx == aspectratio)
			return;
		else if (x_y == 120 || x_y == 0)
			idy= idx*aspectratio;
		else
			idx= idy/aspectratio;
		// Two passes are enough, because clamping one side can push the other past the page only
		// once: page 100x50, ratio 2, width 40 gives height 80, which is clamped to 50 with width
		// 25.
		for (int i=0; i < 2; i++) {
			// have to guarantee aspectration while staying under imdim
			if (idy > imdim.ydim()) {
				idy= imdim.ydim();
				idx= Math.min(imdim.xdim(), idy/aspectratio);
				}
			if (idx > imdim.xdim()) {
				idx= imdim.xdim();
				idy= Math.min(imdim.ydim(), idx*aspectratio);
				}
			}
		// The upper-left corner is kept; only when the new size runs past the page is the window
		// slid back so it ends on the edge.
		wind.sex= wind.nwx+idx;
		wind.sey= wind.nwy+idy;
		if (wind.sex > imdim.sex) {
			wind.nwx= imdim.sex-idx;
			wind.sex= imdim.sex;
			}
		if (wind.sey > imdim.sey) {
			wind.nwy= imdim.sey-idy;
			wind.sey= imdim.sey;
			}
		}

	// can't stretch beyond image!
	class Page extends MuiCanvas implements MouseListener, MouseMotionListener {
		/**
		 * Pixel margin on each side of the drawn page; paint and mouseReleased must use the same
		 * margin and scale.
		 */
		final int border= 4;
		PickAoiDimPanel owner;
		Jpxydwindow lastimdim= new Jpxydwindow();
		/**
		 * p1 is where the press happened and p2 is the last drag point; both are null when no drag
		 * is in progress.
		 */
		Point p1, p2;
		boolean active= true;
		
		public Page(PickAoiDimPanel owner) {
			super();
			this.owner= owner;
			int w= MuiStyle.getFieldWidth(MuiStyle.intWidth, MuiStyle.inputFont());
			setSize(w*2, w*2);
			addMouseListener(this);
			addMouseMotionListener(this);
			}
		/**
		 * Clears any drag in progress so that a drag left half done does not commit after the
		 * panel is turned off.
		 */
		public void setActive(boolean onOff, int how) {
			if (active == onOff)
				return;
			active= onOff;
			p1= p2= null;
			repaint();
			}
		/**
		 * Paints directly instead of going through the inherited update; the background is cleared
		 * only when paint sees a new page size.
		 */
		public void update(Graphics g) {
			if (MuiAWT.isDisplayFrozen())
				return;
			paint(g);
			}
		public void paint(Graphics g) {
			if (MuiAWT.isDisplayFrozen())
				return;
			Dimension size= getSize();
			// Clearing only on a page size change keeps redraws cheap; mouseReleased forces a
			// clear by spoiling lastimdim, which also wipes the XOR rubber band.
			if (!imdim.equals(lastimdim)) {
				g.setColor(MuiStyle.backColor);
				g.fillRect(0,0, size.width, size.height);
				lastimdim= (Jpxydwindow)imdim.clone();
				}
			if (wind.xdim() == 0 || wind.ydim() == 0 || imdim.xdim() == 0 || imdim.ydim() == 0)
				return;
			// One scale for both axes keeps the page's shape: a 200x200 canvas and a 100x50 page
			// give min(192/100, 192/50) = 1.92, so the page is drawn 192x96.
			double mag= Math.min((size.width-2*border)/imdim.xdim(), (size.height-2*border)/imdim.ydim());
			// image dimension
			g.setColor(Color.white);
			g.fillRect(border,border,IntX.round(imdim.xdim()*mag), IntX.round(imdim.ydim()*mag));
			// window inside image dimension
			g.setColor(Color.black);
			g.fillRect(border+IntX.round(wind.nwx*mag),border+IntX.round(wind.nwy*mag),IntX.round(wind.xdim()*mag), IntX.round(wind.ydim()*mag));
			}
		public Dimension getMinimumSize() {
			int w= MuiStyle.getFieldWidth(MuiStyle.intWidth, MuiStyle.inputFont());
			return new Dimension(w*2, w*2);
			}
		
		public void mousePressed(MouseEvent e) {
			if (!active) return;
			p1= e.getPoint();
			//hm, if asp, could restrict to allowed directions (2V0D, 2H0V, or 1H1V)
			}
		public void mouseClicked(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {
			if (!active) return;
			// A click without a drag leaves p2 null and changes nothing.
			if (p1 == null || p2 == null || wind.xdim() == 0 || wind.ydim() == 0 || imdim.xdim() == 0 || imdim.ydim() == 0) {
				p1= p2= null;
				return;
				}
			Dimension size= getSize();
			double mag= Math.min((size.width-2*border)/imdim.xdim(), (size.height-2*border)/imdim.ydim());
			//clip to page
			int w= IntX.round(imdim.xdim()*mag);
			int h= IntX.round(imdim.ydim()*mag);
			// Clamps both points to the drawn page rectangle, then divides by the scale: with mag
			// 1.92 and x points 100 and 50, the left edge is 46/1.92 ≈ 23.96 and the width is
			// 50/1.92 ≈ 26.04.
			int x1= Math.max(border, Math.min(w+border, p1.x));
			int x2= Math.max(border, Math.min(w+border, p2.x));
			int y1= Math.max(border, Math.min(h+border, p1.y));
			int y2= Math.max(border, Math.min(h+border, p2.y));
			// put in image coor
			double ax1= (Math.min(x1, x2)-border)/mag;
			double ay1= (Math.min(y1, y2)-border)/mag;
			double aw= Math.abs(x1-x2)/mag;
			double ah= Math.abs(y1-y2)/mag;
			wind.nwx= ax1;
			wind.nwy= ay1;
			wind.sex= wind.nwx+aw;
			wind.sey= wind.nwy+ah;
			fixWindow();
			// The longer side of the drag is kept and the other is fitted to the ratio.
			fixAspect(aw>ah ? 120 : 121);
			setMuiInput();
			p1= p2= null;
			lastimdim.sex= -1;	// guarantee we will repaint
			repaint();
			if (notifee != null)
				notifee.muiAction(owner, getWindow(), null);
			}
		/**
		 * Entering the canvas starts a new drag at the entry point, and leaving it commits the
		 * selection, as if the button were released.
		 */
		public void mouseEntered(MouseEvent e){mousePressed(e);}
		public void mouseExited(MouseEvent e) {mouseReleased(e);}
		public void mouseMoved(MouseEvent e) {}
		public void mouseDragged(MouseEvent e) {
			if (!active || p1 == null) return;
			// Just draw a rubber band.
		    Graphics g= null;
			try{
		        g= getGraphics();
		        if (g != null)
		        	{
		        	g.setColor(Color.black);
		        	g.setXORMode(Color.blue);
		        	// XOR drawing of the previous rectangle erases it before the new one is drawn,
		        	// so only one rubber band stays visible.
		        	if (p2 != null) g.drawRect(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p2.x-p1.x), Math.abs(p2.y-p1.y));
		        	p2= e.getPoint();
		        	g.drawRect(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p2.x-p1.x), Math.abs(p2.y-p1.y));		        	
		        	}
			}
	        finally {
	        	// The Graphics from getGraphics is released even if drawing throws.
	        	if(g != null) g.dispose();
	        }
			}
		}	
	}
