import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.GridBagConstraints;

/**A GUI panel for a {@link GraphicPoint}.  One may set the various
parameters, define or move the {@linkplain GraphicObjPanel#mark
mark}, and display the {@linkplain GraphicObjPanel#info positioning information}.
*/
 class GraphicPointPanel extends GraphicObjPanel {
	/**Display option: omit the tick size control.*/
	public static final long NOTICKSIZE = 281474976710656L;

 	/**
 	 * The same object as passed to the superclass, kept under its concrete type so the
 	 * point-specific fields can be read and written.
 	 */
 	GraphicPoint graphic;
	MuiDoxInput dox_style;
	MuiNumInput ni_thickness;
	MuiNumInput ni_ticksize;
	MuiDoxInput dox_sizemode;

	/**Initialize a new instance of this class.
	@param graphic the graphic point being controlled by this panel.
	@param inputee the object to notify on change of parameter.
	@param imageobj the image that contains the graphic.
	@param imagevorker the object which paints the <code>image</code>.
	@param maphv the mapping used for the graphic's coordinates.
	@param muiflags the display options.
	@param pkg the package name.
	@param helptag the help tag, also used as prefix for the help tags of the controls.
	*/
	public GraphicPointPanel (
		GraphicPoint graphic,
		MuiInputee inputee,
		ImageObj imageobj,
		ImageVorker imagevorker,
		ImageMapHV maphv,
		long muiflags, String pkg, String helptag
	)
	{
		super(graphic,inputee,imageobj,imagevorker,maphv,muiflags,pkg,helptag);
			this.graphic = graphic;
			MoiFrases fr = new MoiFrases(getClass());

		// drawing style of the point
		dox_style = new MuiDoxInput(
			this,new RefIntVar(graphic.style),-1, true,0
		);
			dox_style.addItem(
				fr,"Style Tick",helptag+"Tick",'t',true
			);
			dox_style.addItem(
				fr,"Style Crosshair",helptag+"Crosshair",'c',true
			);
		// Bound once from sizetodisplay here; muiAction writes the chosen mode back to the
		// graphic.
		dox_sizemode = new MuiDoxInput(
			this,new RefIntVar(graphic.sizetodisplay ? 1 : 0),-1, true,0
		);
			dox_sizemode.addItem(fr,"Size to Image",0,true);
			dox_sizemode.addItem(fr,"Size to Display",1,true);
		ni_thickness = new MuiNumInput(
			this,fr,"Thickness",helptag+"Thickness",
			new RefIntVar(graphic.thickness),
				new MoiConstraintLongOdd(1,1001,true),new MoiStrLong(10),new MoiIncDecLong(2),
				MuiStyle.intWidth,0x40410000 | muiNumInputOptions
		);
		ni_ticksize = new MuiNumInput(
			this,fr,"Tick Size",helptag+"Tick Size",
			new RefIntVar(graphic.ticksize),
				new MoiConstraintLongOdd(1,1000,true),new MoiStrLong(10),new MoiIncDecLong(2),
				MuiStyle.intWidth,0x40410000 | muiNumInputOptions
		);

		// The controls must exist before these two calls, which dereference them; the layout below
		// also needs them.
		setMuiInput();
		setDisable();

		// the bits of muiflags select which controls are shown
		MuiPanel pane1 = new MuiPanel(new GridBagLayout());
		// A set bit hides its control, with two exceptions: 0x1000000 shows the thickness input,
		// and 0x2000000 places pane2 below pane1 instead of to its right.
		if ( (muiflags & 0x40000L) == 0)
			AwtX.gridBagAdd(pane1,0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,on_interact,MuiStyle.getScaledVerticalInsets(0,50));
		if ( (muiflags & 0x800000L) == 0)
			AwtX.gridBagAdd(pane1,0,-1,1,1,GridBagConstraints.WEST,on_visible);
		if ( (muiflags & 0x200000L) == 0)
				AwtX.gridBagAdd(pane1,0,-1,1,2,GridBagConstraints.WEST,dox_op);
		AwtX.gridBagAdd(pane1,0,-1,1,1,GridBagConstraints.WEST,dox_style,MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pane1,0,-1,1,1,GridBagConstraints.WEST,dox_sizemode,MuiStyle.getScaledVerticalInsets(50));
		if ( (muiflags & 0x80000L) == 0) {
			AwtX.gridBagAdd(pane1,0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,btn_mark,MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(pane1,0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,btn_markseq);
		}

		MuiPanel pane2 = new MuiPanel(new GridBagLayout());
		if (txt_type != null)
			AwtX.gridBagAdd(pane2,1,-1,1,1,GridBagConstraints.EAST,txt_type);
		if ( (muiflags & 0x4000000L) == 0) {
			if (txt_units != null) AwtX.gridBagAdd(pane2,1,-1,1,1,GridBagConstraints.EAST,txt_units);
			if (lst_units != null) AwtX.gridBagAdd(pane2,1,-1,1,1,GridBagConstraints.EAST,lst_units);
		}
		if ( (muiflags & 0x400000L) == 0) {
			AwtX.gridBagAdd(pane2,1,-1,1,1,GridBagConstraints.EAST,ni_origx);
			AwtX.gridBagAdd(pane2,1,-1,1,1,GridBagConstraints.EAST,ni_origy);
		}
		if ( (muiflags & 0x10000L) == 0)
			AwtX.gridBagAdd(pane2,1,-1,1,1,GridBagConstraints.EAST,pck_color);
		// Inverse sense: thickness appears only when this bit is set.
		if ( (muiflags & 0x1000000L) != 0)
			AwtX.gridBagAdd(pane2,1,-1,1,1,GridBagConstraints.EAST,ni_thickness);
		if ( (muiflags & NOTICKSIZE) == 0)
			AwtX.gridBagAdd(pane2,1,-1,1,1,GridBagConstraints.EAST,ni_ticksize);

		swingSetLayout(new BorderLayout());
		if ( (muiflags & 0x2000000L) != 0) {
			swingAdd(BorderLayout.CENTER, pane1);
			swingAdd(BorderLayout.SOUTH , pane2);
		} else {
			swingAdd(BorderLayout.CENTER, pane1);
			swingAdd(BorderLayout.EAST  , pane2);
		}

		hook();
	}

//METHODS
	@Override
	void setDisable() {
		// Tick size matters only in tick style. Marking is blocked when sizes follow the display,
		// or when the image is absent or read-only.
		ni_thickness.setActive(interact == 0, 0);
		ni_ticksize.setActive(graphic.style == 't', 0);
		btn_mark.setEnabled(!graphic.sizetodisplay && imageobj != null && imageobj.isReadWrite());
		btn_markseq.setEnabled(!graphic.sizetodisplay && imageobj != null && imageobj.isReadWrite());
		super.setDisable();
	}

	@Override
	void setMuiInput() {
		ni_ticksize.setVar(new RefIntVar(graphic.ticksize));
		dox_style.setVar(new RefIntVar(graphic.style));
		ni_thickness.setVar(new RefIntVar(graphic.thickness));
		super.setMuiInput();
	}

	@Override
 	public void muiAction(
		 Object item, Object commandflag, Object arg
	) {
		// Size mode and style are applied here and return without reaching super.muiAction. The
		// number inputs fall through to it after their values are copied back.
		if (item.equals(dox_sizemode)) {
			graphic.sizetodisplay =  (dox_sizemode.getTheVar().get() != 0);
			setDisable();
			redraw();

			if (notifee != null)
				notifee.muiAction(this,graphic,null);
			return;
		}
		if (item.equals(dox_style)) {
			graphic.setStyle(dox_style.getTheVar().get());
			setDisable();
			redraw();

			if (notifee != null)
				notifee.muiAction(this,graphic,null);
			return;
		}
		if (item.equals(ni_ticksize) || item.equals(ni_thickness)) {
			// Both values are copied whichever one changed. Each input holds its own RefIntVar
			// built from an int value, so an edit never reaches the graphic by itself.
			graphic.ticksize = ((RefInt)ni_ticksize.getTheVar()).get();
			graphic.thickness = ((RefInt)ni_thickness.getTheVar()).get();
		}
		super.muiAction(item,commandflag,null);
	}

// drag
	private int clickpt = -1;
	private Jpxyd lastPoint = new Jpxyd();

/**Called when the mouse is clicked or dragged on the display.
While moving, the {@linkplain GraphicObj#origin origin} is
{@linkplain GraphicPoint#setOrigin(double,double) moved} accordingly.
@param imageobj the image on which the click occurred.
@param imagemapvga the mapping from the image to the VGA i.e. display.
@param pointd the pixel location on the display where the click occurrred.
@param juditype the manner or type of click.
*/
	@Override
	public void idClick(
		Jpximage imageobj, ImageMapVGA imagemapvga,
		Point pointd, int juditype
	) {
		// Clicks are ignored while the panel is hidden or interaction is off.
		if (!isShowing()) return;

		if (interact == 0) return;

		Jpxy pointi = imagemapvga.mapVGAtoI(
			new Jpxy(pointd.x,pointd.y), false
		);
		// Null when the display point does not map into the image.
		if (pointi == null) return;

		Jpxyd pt;
		if (mapHV != null)
			pt = mapHV.mapXYtoHV(pointi);
		else
			pt = new Jpxyd(pointi.x,pointi.y);

		switch (juditype) {
		// button pressed: remember where the drag starts
		case MouseEvent.MOUSE_PRESSED:
			lastPoint = pt;
			break;
		// dragged: move the origin by the distance moved
		case MouseEvent.MOUSE_DRAGGED:
			// Moving by the step since the previous event keeps the grab offset. lastPoint must
			// advance on every drag, or the motion would compound. Other op values ignore drags.
			if (op == 109) {
				graphic.setOrigin(
					graphic.origin.xd + pt.xd - lastPoint.xd,
					graphic.origin.yd + pt.yd - lastPoint.yd
				);
				lastPoint = pt;
				if (notifee != null)
					notifee.muiAction(this,graphic,null);
				// Refresh the origin inputs, then erase and redraw the ghost at its new place.
				setMuiInput();
				idDraw(imageobj,imagemapvga);
			}
			break;
		default:
			break;
		}
	}

// drawing stuff
	private GraphicPoint dragGhost = null;

	@Override
	public void idDraw(Jpximage imageobj, ImageMapVGA imagemapvga){
		// The ghost is drawn in XOR, so drawing it a second time erases it. The clone keeps the
		// geometry as drawn, so the erase still matches after the graphic moves.
		idRemove(imageobj,imagemapvga);
		dragGhost = (GraphicPoint)graphic.clone();
		if (imageobj != null)
			dragGhost.renderOnVGA(
				imageobj, imagemapvga, mapHV,
				120, XORpixel
			);
	}

	@Override
	public void idRemove(Jpximage imageobj,ImageMapVGA imagemapvga) {
		if (dragGhost != null) {
			if (imageobj != null)
				dragGhost.renderOnVGA(
					imageobj, imagemapvga, mapHV,
					120, XORpixel
				);
			dragGhost = null;
		}
	}

	@Override
	public void idReset(Object imageobj, ImageMapVGA imagemapvga) {
		// Drops the ghost without the second XOR draw, so a later idRemove leaves the pixels
		// alone.
		dragGhost = null;
	}

	@Override
	public void ipPaint(Jpximage image,ImageMapVGA imagemapvga) {
		graphic.renderOnVGA(image,imagemapvga,mapHV);
	}

	@Override
	public boolean isBeingEdited() {
		return false;
	}

} // class GraphicPointPanel
