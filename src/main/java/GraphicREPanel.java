/*
 * Edits one rectangle-like or circle-like graphic on an image through a form, and lets the user
 * draw, move, rotate, slide and shift it with the mouse. The constructor builds the inputs from
 * the graphic's fields and the option bits, then lays them out in two sub-panels. Form edits flow
 * back through muiAction into the graphic. Mouse events in idClick change the graphic, notify the
 * notifee, refresh the inputs with setMuiInput and redraw a XOR overlay. The overlay is held in
 * overlayGraphic, and idDraw and idRemove must stay paired so that each XOR draw is later erased
 * by a second identical one.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;

//----------------------------------------------------------------------------
// class GraphicREPanel
//----------------------------------------------------------------------------
@SuppressWarnings("serial")
class GraphicREPanel
	extends GraphicObjPanel
	{
	
	/**
	 * This option bit sits far above every other bit the constructor tests. When it is set, a
	 * rectangle is laid out without the rotate-mode chooser.
	 */
	public static final long
		NOROTATEMODE = 0x0001_0000_0000_0000L;
	
	/**
	 * This is the same object handed to the superclass, kept with its narrower type so width,
	 * height, angle, aspect, fill, mask and thickness can be read without casts.
	 */
	GraphicRE graphic;		// alias to base class
	
	/**
	 * Only one size group is built per panel. Circles get diameter and aspect, and other graphics
	 * get width, height and angle, so the other group's fields stay null. Later code tests
	 * ni_width or ni_diameter to tell which group exists.
	 */
	MuiNumInput
		ni_width,
		ni_height,
		ni_angle,
		
		ni_diameter,
		ni_aspect,
		
		ni_thickness;
		
	MuiOnInput
		on_fill,
		on_mask;
	
	MuiPanel
		pan1, pan2;
	
	/**
	 * 109 rotates about the middle and 99 about the nearest corner, matching the chooser's items.
	 * muiAction writes this field and xyToAngle reads it.
	 */
	int
		rotmode = 109;
	
	MuiDoxInput
		dox_rotmode;
	
	//======================================================================
	// GraphicREPanel()
	//======================================================================
	public GraphicREPanel(GraphicRE graphic,
							MuiInputee notifee, ImageObj imageobj, ImageVorker imagevorker, ImageMapHV imagemaphv,
							long options, String variablename, String helplabel)
		{
		super(graphic, notifee, imageobj, imagevorker, imagemaphv, options, variablename, helplabel);
		this.graphic = graphic;
	
		//----------------------------------------------------------
		// initial operation depends on the options
		//----------------------------------------------------------
		if ((options & 0x4000L) != 0L) op = 109;
		else op = 0;

		// The corner branch of xyToAngle only acts on rectangles, so any other graphic is held to
		// middle rotation.
		if (!(this.graphic instanceof GraphicRectangle))
			{
			rotmode = 109;
			}

		MoiFrases frases = new MoiFrases(getClass());
		
		// The draw choice (op 0) is offered for every graphic.
		dox_op.addItem(frases,	"Click & Draw", helplabel+"Click & Draw", 0, true);

		// Circles and graphics flagged angle0 get no rotate, slide or shift choices.
		if (this.graphic.angle0 || (this.graphic instanceof GraphicCircle))
			{}
		else
			{
			dox_op.addItem(frases, "Click & Rotate", helplabel+"Click & Rotate", 114, true);
			dox_op.addItem(frases, "Click & Slide", helplabel+"Click & Slide", 115, true);
			dox_op.addItem(frases, "Click & Shift", helplabel+"Click & Shift", 83, true);
			}
		
		// The chooser's value is set only after its items are added, and it carries the op just
		// picked from the options.
		dox_op.setVar(new RefIntVar(op));
		
		// The chooser is built for every graphic, because setDisable calls it unconditionally,
		// even though only rectangles get it laid out.
		dox_rotmode = new MuiDoxInput(this, new RefIntVar(rotmode), -1, true, 0);
		dox_rotmode.addItem(frases, "Rotate @ Middle", helplabel+"Rotate @ Middle", 109, true);
		dox_rotmode.addItem(frases, "Rotate @ Corner", helplabel+"Rotate @ Corner", 99, true);
		
		// The toggles hold 1 or 0, mirroring the boolean fill and mask fields of the graphic.
		on_fill = new MuiOnInput(this, new RefIntVar(this.graphic.fill ? 1 : 0),
			-1, 1, frases,
			"Fill", helplabel+"Fill", true, true, 0);
		on_mask = new MuiOnInput(this, new RefIntVar(this.graphic.mask  ? 1 : 0),
			-1, 1, frases,
			"Negative", helplabel+"Negative", true, true, 0);
		
		if (this.graphic instanceof GraphicCircle)
			{
			// The diameter input is bound to graphic.width, so circles store their diameter as
			// width.
			ni_diameter = new MuiNumInput(this, frases,
				"Diameter", helplabel+"Diameter",
				new RefDblVar(this.graphic.width),
			    new MoiConstraintDbl(0.0, Float.MAX_VALUE),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				0x40410000 | muiNumInputOptions);
			ni_aspect = new MuiNumInput(this, frases,
				"Aspect Ratio", helplabel+"Aspect Ratio",
				new RefDblVar(this.graphic.aspect),
			    new MoiConstraintDbl(0.0, Float.MAX_VALUE),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth,
				0x40410000 | muiNumInputOptions);
			}
		else
			{
			ni_height = new MuiNumInput(this, frases,
				"Height, "+Y(), helplabel+"Height, Y/V",
				new RefDblVar(this.graphic.height),
			    new MoiConstraintDbl(0.0, Float.MAX_VALUE),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				0x40410000 | muiNumInputOptions);
			ni_width = new MuiNumInput(this, frases,
				"Width, "+X(), helplabel+"Width, X/H",
				new RefDblVar(this.graphic.width),
			    new MoiConstraintDbl(0.0, Float.MAX_VALUE),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				0x40410000 | muiNumInputOptions);
			// Angles are in radians, limited to plus or minus two pi, and step by five degrees.
			ni_angle = new MuiNumInput(this, frases,
				"Angle", helplabel+"Angle",
				new RefDblVar(this.graphic.angle),
			    new MoiConstraintDblAngle(-(2.0 * Math.PI), 2.0 * Math.PI),
				new MoiStrDblAngle(2, MuiStyle.intWidth, true, true), new MoiIncDecDblAngle(MathX.toRadians(5.0)), MuiStyle.intWidth,
				0x40410000 | muiNumInputOptions);
			}
		
		// Thickness stays odd from 1 to 1001, and the step of 2 keeps it odd; for example 3 steps
		// to 5 or 1.
		ni_thickness = new MuiNumInput(this, frases,
			"Thickness", helplabel+"Thickness",
			new RefIntVar(this.graphic.thickness),
		    new MoiConstraintLongOdd(1L, 1001L, true),
			new MoiStrLong(10), new MoiIncDecLong(2L), MuiStyle.intWidth,
			0x40410000 | muiNumInputOptions);
					
		// Runs after every input exists, because setDisable touches the toggles, the chooser and
		// the thickness input.
		setMuiInput();
		setDisable();	// fix up disables
		
		//-----------------------------------------------
		// Lay out the panel
		//-----------------------------------------------
		pan1 = new MuiPanel(new GridBagLayout());
		
		// Each cleared bit here lets a control into pan1, which stacks the toggles, the operation
		// chooser and the mark buttons in one column.
		if ((options & 0x40000L) == 0L)
			AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, on_interact, MuiStyle.getScaledVerticalInsets( 0, 50));
		if ((options & 0x800000L) == 0L)
			AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_visible);
		if ((options & 0x20000L) == 0L)
			AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_fill);
		if ((options & 0x100000L) == 0L)
			AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_mask);
		if ((options & 0x200000L) == 0L)
			AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 3, GridBagConstraints.WEST, dox_op);
		// The rotate-mode chooser is shown only for rectangles, and only when NOROTATEMODE is
		// clear.
		if ((this.graphic instanceof GraphicRectangle) &&
			(options & NOROTATEMODE) == 0L)
		  AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.WEST, dox_rotmode);
		if ((options & 0x80000L) == 0L)
			{
			AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_mark, MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_markseq);
			}
	
		// pan2 is a right-aligned column with type and units, origin, size fields, color and
		// thickness.
		pan2 = new MuiPanel(new GridBagLayout());
		
		if (txt_type != null)
			AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_type);
		if ((options & 0x4000000L) == 0L)
			{
			if (txt_units != null)
				AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_units);
			if (lst_units != null)
				AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_units);
			}

		if ((options & 0x400000L) == 0L)
			{
			AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_origx);
			AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_origy);
			}
		
		if (ni_width != null)
			{
			AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_width);
			AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_height);
			// The angle input still exists for angle0 graphics but is not shown.
			if (!this.graphic.angle0)
				AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_angle);
			}
		if (ni_diameter != null)
			{
			AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_diameter);
			AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aspect);
			}
		if ((options & 0x10000L) == 0L)
			AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_color);
		// Unlike the hide bits above, this bit must be set for the thickness input to appear.
		if ((options & 0x1000000L) != 0L)
			AwtX.gridBagAdd(pan2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_thickness);
		
		swingSetLayout(new BorderLayout());
		
		// With this bit, pan2 sits below pan1; otherwise it sits to the right.
		if ((options & 0x2000000L) != 0L)
			{
			swingAdd(BorderLayout.CENTER, pan1);
			swingAdd(BorderLayout.SOUTH, pan2);
			}
		else
			{
			swingAdd(BorderLayout.CENTER, pan1);
			swingAdd(BorderLayout.EAST, pan2);
			}
		hook();
		}	// end constructor
	
	//======================================================================
	// setDisable()
	//======================================================================
	@Override
	void setDisable()
		{
		// Thickness is editable only while not interacting and only when fill is off.
		if (ni_thickness != null)
			ni_thickness.setActive(interact == 0 && !graphic.fill, 0);
		on_fill.setActive(interact == 0, 0);
		// Negative can be changed only when fill is on and the panel is not interacting.
		on_mask.setActive(interact == 0 && graphic.fill, 0);
		// The rotate mode matters only during interaction with op 114, the rotate choice.
		dox_rotmode.setActive(interact != 0 && op == 114, 0);
		// Both mark buttons need an image object that is read-write.
		btn_mark.setEnabled(imageobj != null && imageobj.isReadWrite());
		btn_markseq.setEnabled(imageobj != null && imageobj.isReadWrite());
		super.setDisable();
		}
	
	//======================================================================
	// setMuiInput() - take data from object and put in fields
	//======================================================================
	@Override
	void setMuiInput()
		{
		// Fresh Ref variables are wrapped around the graphic's current values, so the inputs catch
		// up after mouse edits; idClick calls this after every change.
		if (ni_width != null)		
			{
			ni_width.setVar(new RefDblVar(graphic.width));
			ni_height.setVar(new RefDblVar(graphic.height));
			ni_angle.setVar(new RefDblVar(graphic.angle));
			}
		if (ni_diameter != null)		
			{
			ni_diameter.setVar(new RefDblVar(graphic.width));
			ni_aspect.setVar(new RefDblVar(graphic.aspect));
			}
		on_mask.setVar(new RefIntVar(graphic.mask ? 1 : 0));
		on_fill.setVar(new RefIntVar(graphic.fill ? 1 : 0));
		ni_thickness.setVar(new RefIntVar(graphic.thickness));
		super.setMuiInput();
		}
	
	//======================================================================
	// muiAction() - called when an input changes
	//======================================================================
	@Override
	public void muiAction(Object source, Object value1, Object value2)
		{
		// The three values are always sent together, so changing one re-sends the current values
		// of the other two.
		if (source.equals(ni_width) || source.equals(ni_height) || source.equals(ni_angle))
			{
			double w, h, a;
			w = ((RefDbl)ni_width.getTheVar()).get();
			h = ((RefDbl)ni_height.getTheVar()).get();
			a = ((RefDbl)ni_angle.getTheVar()).get();
			graphic.setWidthHeightAngle(w, h, a);
			}
		// Diameter and aspect are likewise sent as a pair through setWidthAspect.
		if (source.equals(ni_diameter) || source.equals(ni_aspect))
			{
			double w, a;
			w = ((RefDbl)ni_diameter.getTheVar()).get();
			a = ((RefDbl)ni_aspect.getTheVar()).get();
			graphic.setWidthAspect(w, a);
			}
		if (source.equals(on_fill))
			{
			// The disables are updated because thickness and mask both depend on fill.
			graphic.fill = on_fill.getTheVar().get() == 1;
			setDisable();
			redraw();
			}
		if (source.equals(on_mask))
			{
			graphic.mask = on_mask.getTheVar().get() == 1;
			redraw();
			}
		// Thickness is written straight to the graphic, with no redraw here.
		if (source.equals(ni_thickness))
			graphic.thickness =  ((RefInt)ni_thickness.getTheVar()).get();
		if (source.equals(dox_rotmode))
			rotmode = dox_rotmode.getTheVar().get();
		
		// Every source goes on to the superclass, always with null as the last argument.
		super.muiAction(source, value1, null);
		}
		
		
	/**
	 * Turns two drag corners into an origin and size. Angle is forced to 0, so a drawn shape is
	 * axis-aligned. If either point is null, the shape collapses to zero size at (0,0).
	 */
	protected void xyToRgn(Jpxyd pt1, Jpxyd pt2)
		{
		graphic.angle = 0.0;
		if (pt1 != null && pt2 != null)
			{
			//-----------------------------------------------------
			// diameter keeps the current aspect ratio
			//-----------------------------------------------------
			if (ni_diameter != null)
				{
				double diameter = Math.abs(pt1.xd-pt2.xd);
				// A zero aspect is treated as 1 to avoid dividing by zero. The size comes from the
				// horizontal drag only. For example, pt1 at (10,20), pt2 at (50,40) and aspect 2 give a
				// diameter of 40, hheight 20 and origin (30,30).
				double hheight  = diameter / (graphic.aspect != 0.0 ? graphic.aspect : 1.0);
				// The sign makes the centre move toward pt2 even on a left or upward drag. For
				// example, pt1 at (50,40), pt2 at (10,20) and aspect 2 give diameter 40, hheight
				// 20 and origin (30,30).
				graphic.origin.xd  = pt1.xd + (pt2.xd < pt1.xd ? -diameter : diameter) / 2.0;
				graphic.origin.yd  = pt1.yd + (pt2.yd < pt1.yd ? -hheight : hheight)  / 2.0;
				graphic.setWidthAspect(diameter, graphic.aspect);
				}
			//-----------------------------------------------------
			// unconstrained sized
			//-----------------------------------------------------
			else 
				{
				// The centre is the midpoint, and the size is the absolute span. For example, pt1
				// at (60,10) and pt2 at (20,30) give origin (40,20), width 40 and height 20.
				graphic.origin.xd  = pt1.xd + (pt2.xd-pt1.xd) / 2.0;
				graphic.origin.yd  = pt1.yd + (pt2.yd-pt1.yd) / 2.0;
				graphic.setWidthHeightAngle(Math.abs(pt1.xd-pt2.xd), Math.abs(pt1.yd-pt2.yd), 0.0);
				}
			}
		else
			{
			graphic.origin.xd  = 0.0;
			graphic.origin.yd  = 0.0;
			graphic.setWidthHeightAngle(0.0, 0.0, 0.0);
			}
		}
	
	/**
	 * a1 and a2 are the bearings of the previous and current mouse points about the origin, so a2
	 * minus a1 is the rotation for this drag step. Both are narrowed to float.
	 */
	protected void xyToAngle(Jpxyd pt1, Jpxyd pt2)
		{
		double a1, a2;
		a1 = (float)MathX.atan20(pt1.yd-graphic.origin.yd, pt1.xd-graphic.origin.xd);
		a2 = (float)MathX.atan20(pt2.yd-graphic.origin.yd, pt2.xd-graphic.origin.xd);
		// Middle mode just adds the step to the current angle and keeps the size.
		if (rotmode == 109)
			graphic.setWidthHeightAngle(graphic.width, graphic.height, graphic.angle+a2-a1);
		else
			{
			//-----------------------------------------------------
			// figure out which corner to drag
			//-----------------------------------------------------
			if (graphic instanceof GraphicRectangle)
				{
				// The vertex nearest the current point is chosen, and ties go to the lower index.
				// Vertices 0 to 3 map to codes 52 down to 49 for setAngleFromCorner.
				Jpxyd[] vertex = ((GraphicRectangle)graphic).getVertices();
				double d1 = MathX.hypot(pt2.xd-vertex[0].xd, pt2.yd-vertex[0].yd);
				double d2 = MathX.hypot(pt2.xd-vertex[1].xd, pt2.yd-vertex[1].yd);
				double d3 = MathX.hypot(pt2.xd-vertex[2].xd, pt2.yd-vertex[2].yd);
				double d4 = MathX.hypot(pt2.xd-vertex[3].xd, pt2.yd-vertex[3].yd);
				double dmin = Math.min(Math.min(d1, d2), Math.min(d3, d4));
				if (d1 == dmin)
					((GraphicRectangle)graphic).setAngleFromCorner(a2-a1, 52);
				else if (d2 == dmin)
					((GraphicRectangle)graphic).setAngleFromCorner(a2-a1, 51);
				else if (d3 == dmin)
					((GraphicRectangle)graphic).setAngleFromCorner(a2-a1, 50);
				else
					((GraphicRectangle)graphic).setAngleFromCorner(a2-a1, 49);
				}
			}
		}
	
	
	/**
	 * pt1down is the fixed anchor of a draw, and pt1up is its moving corner. lastpt is the
	 * previous point for the step-by-step ops.
	 */
	private Jpxyd pt1down, pt1up;
	private Jpxyd lastpt = new Jpxyd();
	//======================================================================
	// idClick()
	//======================================================================
	@Override
	public void idClick(Jpximage image, ImageMapVGA imagemap,
						Point vgapt, int code)
		{
		// Clicks are ignored while the panel is hidden or not in interactive mode.
		if (!isShowing()) return;
		if (interact == 0) return;
		
		// A null mapping result ends handling.
		Jpxy imgpt = imagemap.mapVGAtoI(new Jpxy(vgapt.x, vgapt.y), false);
		if (imgpt == null) return;
		Jpxyd pt1;
		// With an HV map, points are converted to its coordinates; otherwise raw image pixels are
		// used.
		if (mapHV != null)
			pt1 = mapHV.mapXYtoHV(imgpt);
		else pt1 = new Jpxyd(imgpt.x, imgpt.y);
		
		switch (code)
			{
			//------------------------------------------------------------------
			// mouse pressed - start drawing, or remember the grab point
			//------------------------------------------------------------------
			case MouseEvent.MOUSE_PRESSED:
				// For any op other than 0 or 128, a press only records the grab point that later
				// drags measure from.
				if (op != 0 && op != 128)
					{
					lastpt = pt1;
					return;
					}
				// Both corners start at the press point, so the region begins at zero size.
				pt1up = pt1;
				pt1down = pt1;
				xyToRgn(pt1down, pt1up);
				if (notifee != null)
					notifee.muiAction(this, graphic, null);
				setMuiInput();
				idDraw(image, imagemap);
				break;
			
			//------------------------------------------------------------------
			// mouse dragged
			//------------------------------------------------------------------
			case MouseEvent.MOUSE_DRAGGED:
				if (op == 0 || op == 128)
					{
					// Only the moving corner follows the mouse, so the region always spans from
					// the press point.
					pt1up = pt1;
					xyToRgn(pt1down, pt1up);
					if (notifee != null)
						notifee.muiAction(this, graphic, null);
					setMuiInput();
					idDraw(image, imagemap);
					}
				else if (op == 109)
					{
					// Op 109 translates the origin by the mouse movement since the last event.
					graphic.setOrigin(
							graphic.origin.xd + pt1.xd - lastpt.xd,
							graphic.origin.yd + pt1.yd - lastpt.yd);
					lastpt = pt1;
					if (notifee != null)
						notifee.muiAction(this, graphic, null);
					setMuiInput();
					idDraw(image, imagemap);
					}
				
				else if (op == 114 || op == 242)
					{
					// Rotation is taken between the last and current points, then lastpt moves on
					// so each step adds only its own increment.
					xyToAngle(lastpt, pt1);
					lastpt = pt1;
					if (notifee != null)
						notifee.muiAction(this, graphic, null);
					setMuiInput();
					idDraw(image, imagemap);
					}
				
				else if (op == 115)
					{
					// move along the graphic's own axis
					double angle, a, b, c, d;
					angle = MathX.atan20(pt1.yd-lastpt.yd, pt1.xd-lastpt.xd);
					d = MathX.hypot(pt1.yd-lastpt.yd, pt1.xd-lastpt.xd);
					// a is the part of the drag along the graphic's axis; b and c split it into x
					// and y, so motion across the axis is dropped.
					a = d * Math.cos(angle-graphic.angle);
					b = a * Math.cos(graphic.angle);
					c = a * Math.sin(graphic.angle);
					graphic.setOrigin(graphic.origin.xd + b, graphic.origin.yd + c);
					lastpt = pt1;
					if (notifee != null)
						notifee.muiAction(this, graphic, null);
					setMuiInput();
					idDraw(image, imagemap);
					}
				
				else if (op == 83)
					{
					// move across the graphic's own axis
					double angle, a, b, c, d;
					angle = MathX.atan20(pt1.yd-lastpt.yd, pt1.xd-lastpt.xd);
					d = MathX.hypot(pt1.yd-lastpt.yd, pt1.xd-lastpt.xd);
					// The same projection is made onto the axis turned a quarter turn, so only
					// motion across the graphic moves it.
					a = d * Math.cos(angle+Math.PI / 2-graphic.angle);
					b = -a * Math.cos(graphic.angle+Math.PI / 2);
					c = -a * Math.sin(graphic.angle+Math.PI / 2);
					graphic.setOrigin(graphic.origin.xd + b, graphic.origin.yd + c);
					lastpt = pt1;
					if (notifee != null)
						notifee.muiAction(this, graphic, null);
					setMuiInput();
					idDraw(image, imagemap);
					}
				
				break;
			
			default:
				break;
			}	// end switch(code)
		}
	
	/**
	 * This is the copy last drawn with XOR. Redrawing it erases it, and it is cloned so later
	 * edits to graphic don't change what must be erased.
	 */
	private GraphicRE overlayGraphic = null;
	
	//======================================================================
	// idDraw()
	//======================================================================
	@Override
	public void idDraw(Jpximage image, ImageMapVGA imagemap)
		{
		// The old overlay is erased before the new copy is drawn, so only one overlay is ever on
		// screen.
		idRemove(image, imagemap);
		overlayGraphic = (GraphicRE)graphic.clone();
		if (image != null)
			overlayGraphic.renderOnVGA(image, imagemap, mapHV, 120,  XORpixel);
		}
	
	//======================================================================
	// idRemove()
	//======================================================================
	@Override
	public void idRemove(Jpximage image, ImageMapVGA imagemap)
		{
		if (overlayGraphic != null)
			{
			// Drawing the same copy with XOR again restores the pixels. The reference is dropped
			// even when there is no image.
			if (image != null)
				overlayGraphic.renderOnVGA(image, imagemap, mapHV, 120, XORpixel);
			overlayGraphic = null;
			}
		}
	
	//======================================================================
	// idReset()
	//======================================================================
	@Override
	public void idReset(Object invoker, ImageMapVGA imagemap)
		{
		// The overlay is forgotten without drawing, so a later idRemove will not XOR over pixels
		// that no longer hold it.
		overlayGraphic = null;
		}
	
	//======================================================================
	// ipPaint()
	//======================================================================
	@Override
	public void ipPaint(Jpximage image, ImageMapVGA imagemap)
		{
		// The live graphic is drawn in the plain form, not the XOR overlay form.
		graphic.renderOnVGA(image, imagemap, mapHV);
		}
	
	//======================================================================
	// isBeingEdited()
	//======================================================================
	@Override
	public boolean isBeingEdited()
		{
		return false;
		}
	
	}	// end class GraphicREPanel
