/*
 * Builds the control panel for an ellipse or annulus region graphic: numeric inputs for its sizes
 * and angle, fill and negative toggles, a thickness input and a mouse-operation selector. The
 * constructor binds each input to the graphic's current values and lays the controls out in two
 * grid-bag panels, with bits of flags deciding which controls appear. setMuiInput pushes the
 * graphic's values back into the inputs, and setDisable decides which controls are active.
 * muiAction copies edited values into the graphic, while idClick turns mouse presses and drags
 * into drawing, moving or rotating the region. idDraw and idRemove keep at most one overlay copy
 * painted on the image.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;

//////////////////////////////////////////////////////////////
///// GraphicAFPanel - Ellipse/Annulus /////
//////////////////////////////////////////////////////////////
class GraphicAFPanel extends GraphicObjPanel {
    /**
     * The same object handed to the superclass, kept with its concrete type so the panel can read
     * and write its sizes, angle, fill, mask and thickness fields.
     */
    GraphicAF graphic; // for graphic region itself
    /**
     * Which inputs exist depends on graphic.angle0: diameters and aspect when it is true, widths,
     * heights and angle otherwise. The other group stays null, and the null checks in layout,
     * setMuiInput and muiAction rely on this.
     */
    MuiNumInput ni_innerwidth, ni_innerheight;
    MuiNumInput ni_outerwidth, ni_outerheight;
    MuiNumInput ni_angle;
    MuiNumInput ni_innerdiameter, ni_outerdiameter;
    MuiNumInput ni_aspect;
    MuiNumInput ni_thickness;
    MuiOnInput on_fill;
    MuiOnInput on_mask;
    /**
     * pan1 holds the toggles, the operation selector and the mark buttons; pan2 holds type, units,
     * origin, size, color and thickness inputs.
     */
    MuiPanel pan1, pan2;

    /**
     * Delegates with elementAxis false, which only affects the label of the rotate item.
     */
    public GraphicAFPanel(GraphicAF graphic,
                          MuiInputee inputee, // notifee
                          ImageObj imageobj,
                          ImageVorker vorker,
                          ImageMapHV mapHV, // may be null
                          long flags,
                          String title,
                          String idPrefix) {
        this(graphic, inputee, imageobj, vorker, mapHV, flags, title, idPrefix, false);
    }

    /**
     * Order matters: super must run first, the inputs are created next, then setMuiInput and
     * setDisable run before layout, and hook is called last.
     */
    public GraphicAFPanel(GraphicAF graphic,
                          MuiInputee inputee, // notifee
                          ImageObj imageobj,
                          ImageVorker vorker,
                          ImageMapHV mapHV, // may be null
                          long flags,
                          String title,
                          String idPrefix,
                          boolean elementAxis) {
        super(graphic, inputee, imageobj, vorker, mapHV, flags, title, idPrefix);
        this.graphic = graphic;

        MoiFrases frases = new MoiFrases(getClass());

        // Drawing is operation 0 and is the initial choice, since op is set to 0 and the selector
        // is bound to that value.
        dox_op.addItem(frases, "Click & Draw", idPrefix + "Click & Draw", 0, true);
        dox_op.setVar(new RefIntVar(op = 0));
        // The rotate item is offered only when the graphic allows rotation; its key 'r' is the one
        // idClick tests for rotation.
        if (!this.graphic.angle0) {
            if (elementAxis) {
                dox_op.addItem(frases, "Click & Rotate Axis", idPrefix + "Click & Rotate", 'r', true);
            } else {
                dox_op.addItem(frases, "Click & Rotate", idPrefix + "Click & Rotate", 'r', true);
            }
        }
        // The booleans are stored as 0 or 1, and muiAction reads them back by comparing with 1.
        on_fill = new MuiOnInput(this, new RefIntVar(this.graphic.fill ? 1 : 0),
                -1, 1, frases, "Fill", idPrefix + "Fill", true, true, 0);
        on_mask = new MuiOnInput(this, new RefIntVar(this.graphic.mask ? 1 : 0),
                -1, 1, frases, "Negative", idPrefix + "Negative", true, true, 0);

        if (graphic.angle0) { // no-rotation version
            // In this mode the graphic keeps its inner and outer diameters in innerwidth and
            // outerwidth, so these inputs start from those fields.
            ni_innerdiameter = new MuiNumInput(this, frases, "Inner Diameter", idPrefix + "Inner Diameter",
                    new RefDblVar(this.graphic.innerwidth), new MoiConstraintDbl(0, Float.MAX_VALUE),
                    new MoiStrDbl(102, 2, MuiStyle.intWidth), // MAGIC
                    new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                    0x40410000 | muiNumInputOptions);
            ni_outerdiameter = new MuiNumInput(this, frases, "Outer Diameter", idPrefix + "Outer Diameter",
                    new RefDblVar(this.graphic.outerwidth), new MoiConstraintDbl(0, Float.MAX_VALUE),
                    new MoiStrDbl(102, 2, MuiStyle.intWidth), // MAGIC
                    new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                    0x40410000 | muiNumInputOptions);
            ni_aspect = new MuiNumInput(this, frases, "Aspect Ratio", idPrefix + "Aspect Ratio",
                    new RefDblVar(this.graphic.aspect), new MoiConstraintDbl(0, Float.MAX_VALUE),
                    new MoiStrDbl(102, 2, MuiStyle.intWidth), // MAGIC
                    new MoiIncDecDbl(0.1), MuiStyle.intWidth,
                    0x40410000 | muiNumInputOptions);
        } else {
            // y/v axis first (see below)
            ni_innerheight = new MuiNumInput(this, frases, "Inner Height, " + Y(), idPrefix + "Inner Height, Y/V",
                    new RefDblVar(this.graphic.innerheight), new MoiConstraintDbl(0, Float.MAX_VALUE),
                    new MoiStrDbl(102, 2, MuiStyle.intWidth), // MAGIC
                    new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                    0x40410000 | muiNumInputOptions);
            ni_innerwidth = new MuiNumInput(this, frases, "Inner Width, " + X(), idPrefix + "Inner Width, X/H",
                    new RefDblVar(this.graphic.innerwidth), new MoiConstraintDbl(0, Float.MAX_VALUE),
                    new MoiStrDbl(102, 2, MuiStyle.intWidth), // MAGIC
                    new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                    0x40410000 | muiNumInputOptions);
            // y/v axis first (see below)
            ni_outerheight = new MuiNumInput(this, frases, "Outer Height, " + Y(), idPrefix + "Outer Height, Y/V",
                    new RefDblVar(this.graphic.innerheight), // init with innerheight
                    new MoiConstraintDbl(0, Float.MAX_VALUE),
                    new MoiStrDbl(102, 2, MuiStyle.intWidth), // MAGIC
                    new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                    0x40410000 | muiNumInputOptions);
            ni_outerwidth = new MuiNumInput(this, frases, "Outer Width, " + X(), idPrefix + "Outer Width, X/H",
                    new RefDblVar(this.graphic.innerwidth), // init with innerwidth
                    new MoiConstraintDbl(0, Float.MAX_VALUE),
                    new MoiStrDbl(102, 2, MuiStyle.intWidth), // MAGIC
                    new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                    0x40410000 | muiNumInputOptions);
            // The angle is in radians, held within plus or minus 2π, and steps by 5 degrees
            // converted to radians.
            ni_angle = new MuiNumInput(this, frases, "Angle", idPrefix + "Angle",
                    new RefDblVar(this.graphic.angle),
                    new MoiConstraintDblAngle(-2.0 * Math.PI, 2.0 * Math.PI),
                    new MoiStrDblAngle(2, MuiStyle.intWidth, true, true), // MAGIC
                    new MoiIncDecDblAngle(MathX.toRadians(5.0)), MuiStyle.intWidth,
                    0x40410000 | muiNumInputOptions);
        }

        // Thickness is an integer from 1 to 1001 that steps by 2, so stepping keeps an odd value
        // odd.
        ni_thickness = new MuiNumInput(this, frases, "Thickness", idPrefix + "Thickness",
                new RefIntVar(this.graphic.thickness), new MoiConstraintLongOdd(1, 1001, true), // MAGIC
                new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth,
                0x40410000 | muiNumInputOptions);

        // setMuiInput rebinds every input to the graphic's current values, which corrects the
        // outer inputs set up above; setDisable then sets which controls are editable.
        setMuiInput();
        setDisable();

        { // I/O, etc.
            pan1 = new MuiPanel(new GridBagLayout());
            // Most flag bits hide a control when set; 0x1000000 and 0x2000000 work the other way,
            // showing thickness and moving pan2 below pan1.
            if ((flags & 0x40000L) == 0)
                AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        on_interact, MuiStyle.getScaledVerticalInsets(0, 50)); // MAGIC default layout
            if ((flags & 0x800000L) == 0)
                AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.WEST, on_visible);
            if ((flags & 0x20000L) == 0)
                AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.WEST, on_fill);
            if ((flags & 0x100000L) == 0)
                AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.WEST, on_mask);
            if ((flags & 0x200000L) == 0)
                AwtX.gridBagAdd(pan1, 0, -1, 1, 3, GridBagConstraints.WEST, dox_op);
            if ((flags & 0x80000L) == 0) {
                AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        btn_mark, MuiStyle.getScaledVerticalInsets(50)); // MAGIC default layout
                AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_markseq);
            }
        }

        { // Dialog parts, etc.
            pan2 = new MuiPanel(new GridBagLayout());
            if (txt_type != null) // may be null
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, txt_type);
            if ((flags & 0x4000000L) == 0) {
                if (txt_units != null) // may be null
                    AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, txt_units);
                if (lst_units != null) // may be null
                    AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_units);
            }
            if ((flags & 0x400000L) == 0) {
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_origx);
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_origy);
            }
            // A non-null inner-diameter input marks the no-rotation mode.
            if (ni_innerdiameter != null) { // no rotation
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_innerdiameter);
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_outerdiameter);
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aspect);
            } else { // with rotation
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_innerwidth);
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_innerheight);
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_outerwidth);
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_outerheight);
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_angle);
            }
            if ((flags & 0x10000L) == 0)
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, pck_color);

            // Thickness is shown only when this bit is set, unlike the controls above.
            if ((flags & 0x1000000L) != 0)
                AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_thickness);
        }

        swingSetLayout(new BorderLayout());
        if ((flags & 0x2000000L) != 0) {
            swingAdd("Center", pan1);
            swingAdd("South", pan2);
        } else {
            swingAdd("Center", pan1);
            swingAdd("East", pan2);
        }
        hook();
    } // GraphicAFPanel()

    @Override
    void setDisable() {
        // Thickness is editable only when interact is 0 and fill is off; negative only when
        // interact is 0 and fill is on.
        if (ni_thickness != null)
            ni_thickness.setActive(interact == 0 && !graphic.fill, 0);
        on_fill.setActive(interact == 0, 0);
        on_mask.setActive(interact == 0 && graphic.fill, 0);
        // Both mark buttons need an image object that reports itself read-write.
        btn_mark.setEnabled(this.imageobj != null && this.imageobj.isReadWrite());
        btn_markseq.setEnabled(this.imageobj != null && this.imageobj.isReadWrite());
        super.setDisable();
    }

    /**
     * Each input gets a fresh variable that holds the graphic's current value, so changes made
     * elsewhere, such as mouse drawing in idClick, show up in the inputs.
     */
    @Override
    void setMuiInput() {
        if (ni_innerdiameter != null) { // no rotation
            ni_innerdiameter.setVar(new RefDblVar(graphic.innerwidth));
            ni_outerdiameter.setVar(new RefDblVar(graphic.outerwidth));
            ni_aspect.setVar(new RefDblVar(graphic.aspect));
        }
        if (ni_innerwidth != null) { // with rotation
            ni_innerwidth.setVar(new RefDblVar(graphic.innerwidth));
            ni_innerheight.setVar(new RefDblVar(graphic.innerheight));
            ni_outerwidth.setVar(new RefDblVar(graphic.outerwidth));
            ni_outerheight.setVar(new RefDblVar(graphic.outerheight));
            ni_angle.setVar(new RefDblVar(graphic.angle));
        }
        on_fill.setVar(new RefIntVar(graphic.fill ? 1 : 0));
        on_mask.setVar(new RefIntVar(graphic.mask ? 1 : 0));
        ni_thickness.setVar(new RefIntVar(graphic.thickness));
        super.setMuiInput();
    }

    @Override
    public void muiAction(Object source, Object value, Object extra) {
        // An edit to any of the five rotation-mode inputs sends all five current values together,
        // so the graphic always gets a complete set; in no-rotation mode these fields are null and
        // the branch is skipped.
        if (source.equals(ni_innerwidth) ||
                source.equals(ni_innerheight) ||
                source.equals(ni_outerwidth) ||
                source.equals(ni_outerheight) ||
                source.equals(ni_angle)) {
            graphic.setWidthHeightAngle(
                    ((RefDbl) ni_innerwidth.getTheVar()).get(),
                    ((RefDbl) ni_innerheight.getTheVar()).get(),
                    ((RefDbl) ni_outerwidth.getTheVar()).get(),
                    ((RefDbl) ni_outerheight.getTheVar()).get(),
                    ((RefDbl) ni_angle.getTheVar()).get());
        }
        // Likewise, any of the three no-rotation inputs sends inner diameter, outer diameter and
        // aspect together.
        if (source.equals(ni_innerdiameter) || // no rotation
                source.equals(ni_outerdiameter) ||
                source.equals(ni_aspect)) {
            graphic.setWidthAspect(
                    ((RefDbl) ni_innerdiameter.getTheVar()).get(),
                    ((RefDbl) ni_outerdiameter.getTheVar()).get(),
                    ((RefDbl) ni_aspect.getTheVar()).get());
        }
        if (source.equals(ni_thickness)) {
            // Thickness is copied directly, with no redraw here.
            graphic.thickness = ((RefInt) ni_thickness.getTheVar()).get();
        }
        if (source.equals(on_fill)) {
            graphic.fill = on_fill.getTheVar().get() == 1;
            // setDisable must run again because which of thickness and negative is editable
            // depends on fill.
            setDisable();
            redraw();
        }
        if (source.equals(on_mask)) {
            graphic.mask = on_mask.getTheVar().get() == 1; // needs redraw
            redraw();
        }
        // The superclass always gets null in place of extra.
        super.muiAction(source, value, null);
    } // muiAction()

    //////////////////////////////////////////

    private void xyToRgn() { // set region origin and size from the drag start and end points
        // Every drawn region starts unrotated; rotation comes only from the angle input or the
        // rotate operation.
        graphic.angle = 0.0f;
        if (startPoint != null && endPoint != null) {
            if (ni_innerdiameter != null) { // no rotation
                // Only the horizontal span counts; height comes from the aspect ratio, with 0
                // treated as 1. For example, start (10,20), end (50,40) and aspect 2 give x=40,
                // y=20, origin (30,30), inner 20 and outer 40. The origin is offset from the start
                // point toward the end point.
                double x = Math.abs(startPoint.xd - endPoint.xd);
                double y = x / (graphic.aspect != 0.0 ? graphic.aspect : 1.0);
                graphic.origin.xd = startPoint.xd + (endPoint.xd < startPoint.xd ? -x : x) / 2f;
                graphic.origin.yd = startPoint.yd + (endPoint.yd < startPoint.yd ? -y : y) / 2f;
                graphic.setWidthAspect(x / 2f, x, graphic.aspect);
            } else { // with rotation
                // The origin is the midpoint of the dragged box; the inner size is half of each
                // span and the outer size the full span. For example, start (10,20) and end
                // (50,40) give origin (30,30), inner 20 by 10 and outer 40 by 20.
                graphic.origin.xd = startPoint.xd + (endPoint.xd - startPoint.xd) / 2f;
                graphic.origin.yd = startPoint.yd + (endPoint.yd - startPoint.yd) / 2f;
                graphic.setWidthHeightAngle(
                        Math.abs(startPoint.xd - endPoint.xd) / 2f, // inside xy
                        Math.abs(startPoint.yd - endPoint.yd) / 2f, // inside xy
                        Math.abs(startPoint.xd - endPoint.xd),      // outside xy
                        Math.abs(startPoint.yd - endPoint.yd),      // outside xy
                        0.0f);
            }
        } else {
            // If either point is missing, the region collapses to zero size at (0,0).
            graphic.origin.xd = graphic.origin.yd = 0.0f;
            graphic.setWidthHeightAngle(0.0, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * startPoint is set only on a draw press and endPoint on each draw press or drag; dragPoint is
     * the last pointer position, used by move and rotate.
     */
    private Jpxyd startPoint, endPoint;
    private Jpxyd dragPoint = new Jpxyd();

    // mouse press and drag on the image: draw, move or rotate the region
    @Override
    public void idClick(Jpximage jpximage, ImageMapVGA imapVGA,
                        Point point, int id) {
        // Events are ignored while the panel is hidden or while interact is 0.
        if (!isShowing()) return; // skipem
        if (interact == 0) return; // sanity
        {
            // The screen point is mapped to image coordinates, and then through mapHV when one is
            // present; a null mapping ends the handling.
            Jpxy wpt = imapVGA.mapVGAtoI(new Jpxy(point.x, point.y), false);
            if (wpt == null) return; // sanity
            Jpxyd hpt;
            if (mapHV != null)
                hpt = mapHV.mapXYtoHV(wpt);
            else
                hpt = new Jpxyd(wpt.x, wpt.y);
            switch (id) {
                case MouseEvent.MOUSE_PRESSED:
                    if (op == 0) { // draw
                        // Both points start at the press position, so the region has zero size
                        // until the first drag.
                        endPoint = hpt;
                        startPoint = hpt;
                        xyToRgn();
                        // After each change the notifee hears first, then the inputs are refreshed
                        // and the overlay redrawn.
                        if (notifee != null) notifee.muiAction(this, this.graphic, null);
                        setMuiInput();
                        idDraw(jpximage, imapVGA);
                    } else {
                        // Move and rotate only record the press position; the graphic changes on
                        // drags.
                        dragPoint = hpt;
                    }
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    if (op == 0) { // draw
                        endPoint = hpt;
                        xyToRgn();
                        if (notifee != null) notifee.muiAction(this, this.graphic, null);
                        setMuiInput();
                        idDraw(jpximage, imapVGA);
                    } else if (op == 'm') { // move
                        // The origin moves by the pointer's change since the last event. For
                        // example, origin (30,30), previous pointer (40,40) and pointer (45,38)
                        // give origin (35,28).
                        graphic.setOrigin(
                                graphic.origin.xd + hpt.xd - dragPoint.xd,
                                graphic.origin.yd + hpt.yd - dragPoint.yd);
                        dragPoint = hpt;
                        if (notifee != null) notifee.muiAction(this, this.graphic, null);
                        setMuiInput();
                        idDraw(jpximage, imapVGA);
                    } else if (op == 'r') { // rotate
                        // The angle changes by the difference between MathX.atan20 of the new and
                        // of the previous pointer offsets from the origin, keeping the sizes as
                        // they are.
                        double o = (float) MathX.atan20(dragPoint.yd - graphic.origin.yd, dragPoint.xd - graphic.origin.xd);
                        double n = (float) MathX.atan20(hpt.yd - graphic.origin.yd, hpt.xd - graphic.origin.xd);
                        graphic.setWidthHeightAngle(graphic.innerwidth, graphic.innerheight, graphic.outerwidth, graphic.outerheight, graphic.angle + n - o);
                        dragPoint = hpt;
                        if (notifee != null) notifee.muiAction(this, this.graphic, null);
                        setMuiInput();
                        idDraw(jpximage, imapVGA);
                    }
                    break;
            } // switch
        }
    } // idClick()

    /**
     * A copy of the graphic as last drawn, kept so idRemove repaints exactly that shape even after
     * the graphic has changed.
     */
    private GraphicAF overlayGraphic = null;

    @Override
    public void idDraw(Jpximage jpximage, ImageMapVGA imapVGA) {
        // Any earlier overlay is removed first, so at most one copy is on the image.
        idRemove(jpximage, imapVGA);
        overlayGraphic = (GraphicAF) graphic.clone();
        if (jpximage != null)
            overlayGraphic.renderOnVGA(jpximage, imapVGA, mapHV, 120, XORpixel);
    }

    @Override
    public void idRemove(Jpximage jpximage, ImageMapVGA imapVGA) {
        if (overlayGraphic != null) {
            // The stored copy is painted again with the same mode before being dropped.
            if (jpximage != null)
                overlayGraphic.renderOnVGA(jpximage, imapVGA, mapHV, 120, XORpixel);
            overlayGraphic = null;
        }
    }

    @Override
    public void idReset(Object o, ImageMapVGA imapVGA) {
        // The overlay is forgotten without any painting, so a later idRemove does nothing.
        overlayGraphic = null;
    }

    @Override
    public void ipPaint(Jpximage jpximage, ImageMapVGA imapVGA) {
        // Paints the live graphic with the shorter renderOnVGA form, not the overlay copy.
        graphic.renderOnVGA(jpximage, imapVGA, mapHV);
    }

    @Override
    public boolean isBeingEdited() {
        return false;
    }
} //// GraphicAFPanel //// End /////
