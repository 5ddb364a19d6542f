/*
 * Edits an arc or ellipse graphic through numeric fields and mouse actions on an image display.
 * The constructor builds the operation chooser and the geometry inputs, then lays them out in two
 * panels according to mmio_flags bits. setMuiInput copies the graphic's values into the inputs,
 * and muiAction copies edited inputs back into the graphic. idClick maps each mouse point into
 * image or mapHV coordinates and records click points, from which xyToRgn derives the arc. Drags
 * rotate, open or move the arc relative to lastPoint. Every change is previewed by XOR-drawing a
 * clone of the graphic, which idRemove erases by drawing that same clone again before idDraw draws
 * the new one.
 */
import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;

class GraphicArcPanel extends GraphicObjPanel {
    /**
     * The same object passed to the superclass, kept with its GraphicArc type so arc fields can be
     * read and written without casts.
     */
    GraphicArc graphic;

    MuiNumInput ni_starta;
    MuiNumInput ni_arca;
    MuiNumInput ni_bisecta;
    /**
     * ni_width, ni_height and ni_angle exist only for a non-circle arc, and ni_diameter and
     * ni_aspect only for a GraphicCircleArc; the unused set stays null, and later code tests
     * ni_width or ni_diameter to tell which set exists.
     */
    MuiNumInput ni_width;
    MuiNumInput ni_height;
    MuiNumInput ni_angle;
    MuiNumInput ni_diameter;
    MuiNumInput ni_aspect;
    MuiNumInput ni_thickness;

    MuiPanel pan1;
    MuiPanel pan2;

    /**
     * Mouse points in mapHV coordinates, or image pixels when mapHV is null; for Click & Draw C&O
     * the first two are the arc ends and the third is its center.
     */
    private Jpxyd firstPoint;
    private Jpxyd secondPoint;
    private Jpxyd thirdPoint;

    public GraphicArcPanel(
    GraphicArc graphic,
    MuiInputee notifee,
    ImageObj imageobj,
    ImageVorker voker,
    ImageMapHV mapHV,
    long mmio_flags,
    String panid,
    String panidparent
    ) {
	super(
	graphic,
	notifee,
	imageobj,
	voker,
	mapHV,
	mmio_flags,
	panid, panidparent);

	this.graphic = graphic;

	MoiFrases frases = new MoiFrases(getClass());

	// operation codes: 0 draw, 99 draw C&O, 114 rotate axis, 82 rotate arc, 79 open/close
	dox_op.addItem(
	frases, 
	"Click & Draw",
	panidparent + "Click & Draw",
	0, 
	true);
	dox_op.addItem(
	frases, 
	"Click & Draw C&O",
	panidparent + "Click & DrawC",
	99, 
	true);

	// the axis can only be rotated on an ellipse that is not fixed at angle 0
	if (!graphic.angle0 && !(graphic instanceof GraphicCircleArc))
	dox_op.addItem(
	frases, 
	"Click & Rotate Axis",
	panidparent + "Click & Rotate",
	114, 
	true);

	dox_op.addItem(
	frases, 
	"Click & Rotate Arc",
	panidparent + "Click & Rotate Arc",
	82, 
	true);
	dox_op.addItem(
	frases, 
	"Click & Open/Close",
	panidparent + "Click & Open/Close",
	79, 
	true);

	// Start in plain Click & Draw mode and point the chooser at that value.
	op = 0;
	dox_op.setVar(new RefIntVar(op));

	// A circle arc is sized by radius and aspect ratio instead of separate width, height and axis
	// angle.
	if (!(graphic instanceof GraphicCircleArc)) {
	ni_height = new MuiNumInput(
	    this,
	    frases,
	    "Ellipse Height, " + Y(),
	    panidparent + "Ellipse Height, Y/V",
	    new RefDblVar(graphic.height),
	    new MoiConstraintDbl(0.0, Float.MAX_VALUE),
	    new MoiStrDbl(102, 2, MuiStyle.intWidth),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    0x40410000 | muiNumInputOptions); 
	ni_width = new MuiNumInput(
	    this,
	    frases,
	    "Ellipse Width, " + X(),
	    panidparent + "Ellipse Width, X/H",
	    new RefDblVar(graphic.width),
	    new MoiConstraintDbl(0.0, Float.MAX_VALUE),
	    new MoiStrDbl(102, 2, MuiStyle.intWidth),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    0x40410000 | muiNumInputOptions); 
	ni_angle = new MuiNumInput(
	    this,
	    frases,
	    "Ellipse Angle",
	    panidparent + "Ellipse Angle",
	    new RefDblVar(graphic.angle),
	    new MoiConstraintDblAngle(
		-(Math.PI * 2.0),
		Math.PI * 2.0),
	    new MoiStrDblAngle(
		2,
		MuiStyle.intWidth, true, true),
	    new MoiIncDecDblAngle(
		MathX.toRadians(5.0)), 
	    MuiStyle.intWidth,
	    0x40410000 | muiNumInputOptions); 
	} else {
	// The field shows the radius, so the stored width is halved here; muiAction doubles it back.
	ni_diameter = new MuiNumInput(
	    this,
	    frases,
	    "Circle Radius",
	    panidparent + "Circle Radius",
	    new RefDblVar(graphic.width / 2.0),
	    new MoiConstraintDbl(0.0, Float.MAX_VALUE),
	    new MoiStrDbl(102, 2, MuiStyle.intWidth),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    0x40410000 | muiNumInputOptions); 
	ni_aspect = new MuiNumInput(
	    this,
	    frases,
	    "Aspect Ratio",
	    panidparent + "Aspect Ratio",
	    new RefDblVar(graphic.aspect),
	    new MoiConstraintDbl(0.0, Float.MAX_VALUE),
	    new MoiStrDbl(102, 2, MuiStyle.intWidth),
	    new MoiIncDecDbl(0.1),
	    MuiStyle.intWidth,
	    0x40410000 | muiNumInputOptions); 
	}
	ni_starta = new MuiNumInput(
	    this,
	    frases,
	    "Arc Start",
	    panidparent + "Arc Start",
	    new RefDblVar(graphic.starta),
	    new MoiConstraintDblAngle(
		-(Math.PI * 2.0),
		Math.PI * 2.0),
	    new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
	    new MoiIncDecDblAngle(MathX.toRadians(5.0)), 
	    MuiStyle.intWidth,
	    0x40410000 | muiNumInputOptions); 
	ni_arca = new MuiNumInput(
	    this,
	    frases,
	    "Arc Subtends",
	    panidparent + "Arc Subtends",
	    new RefDblVar(graphic.arca),
	    new MoiConstraintDblAngle(
		-(Math.PI * 2.0),
		Math.PI * 2.0),
	    new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
	    new MoiIncDecDblAngle(MathX.toRadians(5.0)), 
	    MuiStyle.intWidth,
	    0x40410000 | muiNumInputOptions); 
	// Bisect is derived rather than stored, as starta + arca/2: start 0.5 rad and subtends 1.0 rad
	// show 1.0; muiAction turns an edit of it into a new starta.
	ni_bisecta = new MuiNumInput(
	    this,
	    frases,
	    "Arc Bisect",
	    panidparent + "Arc Bisect",
	    new RefDblVar(graphic.starta + graphic.arca / 2.0),
	    new MoiConstraintDblAngle(
		-(Math.PI * 2.0),
		Math.PI * 2.0),
	    new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
	    new MoiIncDecDblAngle(MathX.toRadians(5.0)), 
	    MuiStyle.intWidth,
	    0x40410000 | muiNumInputOptions); 
	// Thickness is an integer stepped by 2 between 1 and 1001, so stepping keeps an odd value odd.
	ni_thickness = new MuiNumInput(
	    this,
	    frases,
	    "Thickness",
	    panidparent + "Thickness",
	    new RefIntVar(graphic.thickness),
	    new MoiConstraintLongOdd(1, 1001, true),
	    new MoiStrLong(10),
	    new MoiIncDecLong(2), 
	    MuiStyle.intWidth,
	    0x40410000 | muiNumInputOptions); 

	// setMuiInput re-creates every input's variable from graphic, so all inputs, including
	// ni_thickness, must already exist at this point.
	setMuiInput();
	setDisable();

	pan1 = new MuiPanel(new GridBagLayout());
	// Each mmio_flags bit tested below hides one control when set. Two bits work the other way:
	// 0x1000000 must be set to show ni_thickness, and 0x2000000 chooses the panel arrangement.
	if ((mmio_flags & 0x40000L) == 0)
	AwtX.gridBagAdd(
	    pan1, 
	    0, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.WEST,
	    GridBagConstraints.HORIZONTAL,
	    on_interact,
	    MuiStyle.getScaledVerticalInsets(0, 50));
	if ((mmio_flags & 0x800000L) == 0)
	AwtX.gridBagAdd(
	    pan1, 
	    0, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.WEST,
	    on_visible);
	if ((mmio_flags & 0x200000L) == 0)
	AwtX.gridBagAdd(
	    pan1, 
	    0, GridBagConstraints.RELATIVE, 
	    1, 
	    3,
	    GridBagConstraints.WEST,
	    dox_op);
	if ((mmio_flags & 0x80000L) == 0) {
	AwtX.gridBagAdd(
	    pan1, 
	    0, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.WEST,
	    GridBagConstraints.HORIZONTAL,
	    btn_mark,
	    MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(
	    pan1, 
	    0, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.WEST,
	    GridBagConstraints.HORIZONTAL,
	    btn_markseq);
	}

	pan2 = new MuiPanel(new GridBagLayout());
	if (txt_type != null)
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    txt_type);
	if ((mmio_flags & 0x4000000L) == 0) {
	    if (txt_units != null)
	    AwtX.gridBagAdd(
		pan2, 
		1, GridBagConstraints.RELATIVE, 
		1, 
		1,
		GridBagConstraints.EAST,
		txt_units);
	    if (lst_units != null)
	    AwtX.gridBagAdd(
		pan2, 
		1, GridBagConstraints.RELATIVE, 
		1, 
		1,
		GridBagConstraints.EAST,
		lst_units);
	}
	if ((mmio_flags & 0x400000L) == 0) {
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    ni_origx);
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    ni_origy);
	}
	if (ni_width != null) {
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    ni_width);
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    ni_height);
	// The angle input is still created and kept in step, but it is not shown when the graphic is
	// fixed at angle 0.
	if (!graphic.angle0)
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    ni_angle);
	}
	if (ni_diameter != null) {
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    ni_diameter);
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    ni_aspect);
	}
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    ni_starta);
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    ni_arca);
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    ni_bisecta);
	if ((mmio_flags & 0x10000L) == 0)
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    pck_color);
	if ((mmio_flags & 0x1000000L) != 0)
	AwtX.gridBagAdd(
	    pan2, 
	    1, GridBagConstraints.RELATIVE, 
	    1, 
	    1,
	    GridBagConstraints.EAST,
	    ni_thickness);

	swingSetLayout(new BorderLayout());
	// With 0x2000000 set, the value panel sits below the control panel; otherwise it sits to its
	// right.
	if ((mmio_flags & 0x2000000L) != 0) {
	swingAdd(BorderLayout.CENTER, pan1);
	swingAdd(BorderLayout.SOUTH, pan2);
	} else {
	swingAdd(BorderLayout.CENTER, pan1);
	swingAdd(BorderLayout.EAST, pan2);
	}

	hook();
    }

    /**
     * Thickness can be edited only while interaction is off (interact == 0), and the mark buttons
     * only for a read-write image object; the superclass then applies its own states.
     */
    void setDisable() {
	if (ni_thickness != null)
	ni_thickness.setActive(interact == 0, 0);

	btn_mark.setEnabled(
	imageobj != null
	&& imageobj.isReadWrite());
	btn_markseq.setEnabled(
	imageobj != null
	&& imageobj.isReadWrite());

	super.setDisable();
    }

    /**
     * Gives each input a fresh variable holding the graphic's current value; it is called after
     * mouse edits or xyToRgn so the fields follow the shape.
     */
    void setMuiInput() {
	if (ni_width != null) {
	ni_width.setVar(new RefDblVar(graphic.width));
	ni_height.setVar(new RefDblVar(graphic.height));
	ni_angle.setVar(new RefDblVar(graphic.angle));
	}
	if (ni_diameter != null) {
	ni_diameter.setVar(new RefDblVar(graphic.width / 2.0));
	ni_aspect.setVar(new RefDblVar(graphic.aspect));
	}
	ni_starta.setVar(new RefDblVar(graphic.starta));
	ni_arca.setVar(new RefDblVar(graphic.arca));
	ni_bisecta.setVar(new RefDblVar(
	graphic.starta + graphic.arca / 2.0));
	ni_thickness.setVar(new RefIntVar(graphic.thickness));

	super.setMuiInput();
    }

    /**
     * Writes the edited input back into graphic. source is compared with each input by equals, so
     * an input left null never matches; the superclass is then notified with null info.
     */
    public void muiAction(Object source, Object context, Object info) {
	if (source.equals(ni_width)
	|| source.equals(ni_height)
	|| source.equals(ni_angle)) {
	// All three ellipse values are read together, so setWidthHeightAngle always gets a consistent
	// triple, whichever of them changed.
	double width = ((RefDbl) ni_width.getTheVar()).get();
	double height = ((RefDbl) ni_height.getTheVar()).get();
	double angle = ((RefDbl) ni_angle.getTheVar()).get();
	graphic.setWidthHeightAngle(width, height, angle);
	}
	if (source.equals(ni_diameter)
	|| source.equals(ni_aspect)) {
	// The radius input is doubled to a width, e.g. radius 7.5 gives width 15.
	double width = ((RefDbl) ni_diameter.getTheVar()).get() * 2.0;
	double aspect = ((RefDbl) ni_aspect.getTheVar()).get();
	graphic.setWidthAspect(width, aspect);
	}
	if (source.equals(ni_thickness)) {
	graphic.thickness = 
	    ((RefInt) ni_thickness.getTheVar()).get();
	}
	if (source.equals(ni_arca)
	|| source.equals(ni_starta)) {
	graphic.arca = ((RefDbl) ni_arca.getTheVar()).get();
	graphic.starta = ((RefDbl) ni_starta.getTheVar()).get();
	}
	if (source.equals(ni_bisecta)) {
	// Keeps arca and moves starta so the bisector lands on the new value, e.g. arca π/2 and bisect
	// π give starta 3π/4.
	graphic.starta = ((RefDbl) ni_bisecta.getTheVar()).get()
	- graphic.arca / 2.0;
	}

	super.muiAction(source, context, null);
    }

    /**
     * Mouse-down clicks taken so far in a draw sequence; it returns to 0 after 2 clicks for op 0
     * and after 3 for op 99, and any nonzero value means a shape is being built.
     */
    private int clicks = 0;

    /**
     * Both arguments are ignored; any reset just clears the click count.
     */
    void resetClicks(int op, int clicks) {
	resetClicks();
    }

    void resetClicks() {
	clicks = 0;
    }

    /**
     * Derives graphic's geometry from the click points for op 0 or 99; for any other op, or while
     * a needed point is still null, it collapses the graphic to zero size at (0,0).
     */
    private void xyToRgn(int op) {
	if (op == 0
	    && firstPoint != null
	    && secondPoint != null) {
	// Click & Draw always gives an unrotated arc starting at angle 0 and subtending 315 degrees.
	graphic.angle = 0.0;
	graphic.arca = MathX.toRadians(315.0);
	graphic.starta = 0.0;
	if (ni_diameter != null) {
	    // The horizontal span sets the width and the aspect sets the vertical extent, with the
	    // center half a span from the first point toward the second: first (10,10), second (30,0)
	    // and aspect 2 give diam 20, w 10, origin (20,5). An aspect of 0 is treated as 1 so the
	    // division stays defined.
	    double diam = Math.abs(firstPoint.xd - secondPoint.xd);
	    double w = diam / (graphic.aspect != 0.0 ? graphic.aspect : 1.0);
	    graphic.origin.xd = firstPoint.xd + (secondPoint.xd < firstPoint.xd ? -diam : diam) / 2.0;
	    graphic.origin.yd = firstPoint.yd + (secondPoint.yd < firstPoint.yd ? -w : w) / 2.0;
	    graphic.setWidthAspect(diam, graphic.aspect);
	} else {
	    // An ellipse fills the box spanned by the two points: its center is the box middle, and
	    // its width and height are the box sides.
	    graphic.origin.xd = firstPoint.xd + ((secondPoint.xd - firstPoint.xd) / 2.0);
	    graphic.origin.yd = firstPoint.yd + ((secondPoint.yd - firstPoint.yd) / 2.0);
	graphic.setWidthHeightAngle(
	    Math.abs(firstPoint.xd - secondPoint.xd),
	    Math.abs(firstPoint.yd - secondPoint.yd),
	    0.0);
	}
	} else if (op == 99
	    && firstPoint != null
	    && secondPoint != null
	    && thirdPoint != null) {
	/*
	* Up to the second click a half arc spans the first two points;
	* after that the third point becomes the center.
	*/
	double w;
	// Ends (0,0) and (10,0) give w 10, origin (5,0) and arca π.
	if (clicks <= 1) {
	    w = MathX.hypot(
		firstPoint.xd - secondPoint.xd,
		firstPoint.yd - secondPoint.yd);
	    graphic.arca = Math.PI; // 180 degrees of arc
	    // starta is the MathX.atan20 angle of the vector from the second point to the first.
	    graphic.starta = MathX.atan20(
		firstPoint.yd - secondPoint.yd,
		firstPoint.xd - secondPoint.xd);
	    graphic.setOrigin(new Jpxyd(
		(firstPoint.xd + secondPoint.xd) / 2.0,
		(firstPoint.yd + secondPoint.yd) / 2.0));
	} else {
	    // With a center, the distance to the second point is a radius, so it is doubled into the
	    // full width: center (0,0) and second (3,4) give w 10.
	    w = 2.0 * MathX.hypot(
		thirdPoint.xd - secondPoint.xd,
		thirdPoint.yd - secondPoint.yd);
	    // Start is the direction from the center to the first point, and arca is the turn from
	    // there to the second point's direction, both normalized with MathX.angle02PI.
	    graphic.starta = MathX.angle02PI(
		MathX.atan20(
		firstPoint.yd - thirdPoint.yd,
		firstPoint.xd - thirdPoint.xd));
	    graphic.arca = MathX.atan20(
		secondPoint.yd - thirdPoint.yd,
		secondPoint.xd - thirdPoint.xd);
	    graphic.arca = MathX.angle02PI(graphic.arca - graphic.starta);
	    graphic.setOrigin(thirdPoint);
	}
	// The same w serves as the circle width or as both ellipse axes, so a C&O shape is always
	// circular.
	if (ni_diameter != null) {
	    graphic.setWidthAspect(w, graphic.aspect);
	} else {
	graphic.setWidthHeightAngle(w, w, 0.0);
	}
	} else {
	graphic.setWidthHeightAngle(0.0, 0.0, 0.0);
	graphic.setOrigin(new Jpxyd(0.0, 0.0));
	graphic.arca = graphic.starta = 0.0;
	}
    }

    /**
     * Previous mouse position during a drag; each drag step applies only the change since this
     * point and then replaces it.
     */
    private Jpxyd lastPoint = new Jpxyd();

    /**
     * Handles one mouse event and does nothing while the panel is hidden, interaction is off, or
     * the point maps outside the image.
     */
    public void idClick(Jpximage image, ImageMapVGA mapVGA, Point mousePt, int option) {
	if (!isShowing())
	return;

	if (interact == 0)
	return;

	Jpxy imagePt = mapVGA.mapVGAtoI(new Jpxy(mousePt.x, mousePt.y), false);
	if (imagePt == null)
	return;

	Jpxyd point;
	if (mapHV != null)
	point = mapHV.mapXYtoHV(imagePt);
	else
	point = new Jpxyd((double) imagePt.x, (double) imagePt.y);

	switch (option) {
	case Event.MOUSE_DOWN:
	// only the draw operations count clicks; the others just remember the point
	if (op != 0
	&& op != 99) {
	    lastPoint = point;
	    return;
	}
	// For op 0 the first click anchors a zero-size shape and the second completes it; for op 99
	// the second click fixes the other end and the third sets the center.
	switch (clicks) {
	case 0:
	    thirdPoint = point;
	    secondPoint = point;
	    firstPoint = point;
	    xyToRgn(op);
	    clicks++;
	    setMuiInput();
	    idDraw(image, mapVGA);
	    return;
	case 1:
	    thirdPoint = point;
	    secondPoint = point;
	    xyToRgn(op);
	    clicks++;
	    // Click & Draw needs only two clicks, so the count returns to 0 here.
	    if (op == 0)
		clicks = 0;
	    setMuiInput();
	    idDraw(image, mapVGA);
	    return;
	case 2:
	    thirdPoint = point;
	    xyToRgn(op);
	    clicks = 0;
	    setMuiInput();
	    idDraw(image, mapVGA);
	    // Setting on_interact to 0 and routing it through the superclass handler turns interaction
	    // off once the arc is finished, so later events return early.
	    on_interact.setVar(new RefIntVar(0));
	    super.muiAction(on_interact, on_interact.getTheVar(), null);
	    return;
	default:
	    return;
	}
	case Event.MOUSE_MOVE:
	break;
	case Event.MOUSE_DRAG:
	// Op 109 drags the whole arc, moving the origin by the pointer's change since lastPoint.
	if (op == 109) {
	    graphic.setOrigin(
	    graphic.origin.xd + point.xd - lastPoint.xd,
	    graphic.origin.yd + point.yd - lastPoint.yd);
	    lastPoint = point;

	    if (notifee != null)
	    notifee.muiAction(this, graphic, null);

	    setMuiInput();
	    idDraw(image, mapVGA);
	} else if (op == 114) {
	    // The rotation ops turn by the change in the pointer's angle around the origin from
	    // lastPoint to point; this one decreases the axis angle, while op 82 increases the arc
	    // start.
	    graphic.angle -= (float) MathX.atan20(
		point.yd - graphic.origin.yd,
		point.xd - graphic.origin.xd)
	    - (float) MathX.atan20(lastPoint.yd - graphic.origin.yd,
		lastPoint.xd - graphic.origin.xd);
	    lastPoint = point;

	    if (notifee != null)
	    notifee.muiAction(this, graphic, null);

	    setMuiInput();
	    idDraw(image, mapVGA);
	} else if (op == 82) {
	    graphic.starta += (float) MathX.atan20(
		point.yd - graphic.origin.yd,
		point.xd - graphic.origin.xd)
	    - (float) MathX.atan20(lastPoint.yd - graphic.origin.yd,
		lastPoint.xd - graphic.origin.xd);
	    lastPoint = point;

	    if (notifee != null)
	    notifee.muiAction(this, graphic, null);

	    setMuiInput();
	    idDraw(image, mapVGA);
	} else if (op == 79) {
	    // The new opening is arca plus that angular change, clamped to the range 0 to 2π.
	    double arca = Math.min(Math.PI * 2.0, 
		Math.max(0.0,
		graphic.arca + ((float) MathX.atan20(
		point.yd - graphic.origin.yd,
		point.xd - graphic.origin.xd)
		- (float) MathX.atan20(lastPoint.yd - graphic.origin.yd,
		lastPoint.xd - graphic.origin.xd))));
	    // With style 101 only the far end moves; otherwise starta shifts back by half the change
	    // so the bisector stays fixed, e.g. arca going from 1.0 to 1.4 lowers starta by 0.2.
	    if (graphic.style == 101)
	    graphic.arca = arca;
	    else {
	    graphic.starta -= (arca - graphic.arca) / 2.0;
	    graphic.arca += (arca - graphic.arca);
	    }
	    lastPoint = point;

	    if (notifee != null)
	    notifee.muiAction(this, graphic, null);

	    setMuiInput();
	    idDraw(image, mapVGA);
	} else if (op == 0) {
	    // Dragging in Click & Draw moves the second corner and re-derives the shape from
	    // firstPoint.
	    thirdPoint = point;
	    secondPoint = point;
	    xyToRgn(op);

	    if (notifee != null)
		notifee.muiAction(this, graphic, null);

	    setMuiInput();
	    idDraw(image, mapVGA);
	}
	break;
	default:
	return;
	}

	// Only a C&O sequence in progress goes on to update its preview from the pointer after a move
	// or drag.
	if (clicks == 0)
	return;

	switch (op) {
	default:
	return;
	case 99:
	// After one click the pointer stands for both the second end and the center; after two, only
	// the center follows it.
	switch (clicks) {
	case 1:
	thirdPoint = point;
	secondPoint = point;
	break;
	case 2:
	thirdPoint = point;
	break;
	default:
	break;
	}
	xyToRgn(op);
	setMuiInput();
	idDraw(image, mapVGA);
	break;
	}
    }

    /**
     * Copy of the graphic as last XOR-drawn, kept so idRemove erases exactly that shape even after
     * graphic has changed; null when nothing is drawn.
     */
    private GraphicArc overlayGraphic = null;

    public void idDraw(Jpximage image, ImageMapVGA mapVGA) {
	// The previous preview is erased first, because XOR-drawing the same shape twice restores the
	// pixels.
	idRemove(image, mapVGA);

	overlayGraphic = (GraphicArc) graphic.clone();
	if (image != null)
	overlayGraphic.renderOnVGA(image, mapVGA, mapHV,
	    120, XORpixel);
    }

    public void idRemove(Jpximage image, ImageMapVGA mapVGA) {
	if (overlayGraphic != null) {
	if (image != null)
	    overlayGraphic.renderOnVGA(image, mapVGA, mapHV,
	    120, XORpixel);
	overlayGraphic = null;
	}
    }

    /**
     * Forgets the overlay without drawing it again, so the next idRemove will not XOR it.
     */
    public void idReset(Object source, ImageMapVGA mapVGA) {
	overlayGraphic = null;
    }

    /**
     * Draws the graphic itself with the plain renderOnVGA form, not the XOR preview.
     */
    public void ipPaint(Jpximage image, ImageMapVGA mapVGA) {
	graphic.renderOnVGA(image, mapVGA, mapHV);
    }

    public boolean isBeingEdited() {
	return clicks != 0;
    }
}
