/*
 * Builds the edit panel for a diamond-shaped graphic and lets the mouse draw or move it on an
 * image. The constructor binds inputs for fill, negative, diameter and thickness to the graphic's
 * values, then uses bits of the style mask to choose which controls appear and how the two control
 * columns are laid out. Mouse events are mapped to image coordinates, and to HV coordinates when
 * mapHV is set. In draw mode a press and drag span the diamond through xyToRgn; in move mode a
 * drag shifts its origin. After each change the notifee is told, the inputs are reloaded by
 * setMuiInput, and the preview is redrawn through idRemove and idDraw.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.GridBagConstraints;

class GraphicDiamondPanel extends GraphicObjPanel
{
    public static final long NODIAM             = 0x20000000000000L;

    //---------------------------------------------------------------
    GraphicDiamond          graphic;

    boolean                 intmode = false;

    MuiNumInput             ni_diam;
    MuiNumInput             ni_thickness;
    MuiOnInput              on_fill;
    MuiOnInput              on_mask;

    //---------------------------------------------------------------
    public
    GraphicDiamondPanel
        (
        GraphicDiamond      graphic,
        MuiInputee          notifee,
        ImageObj            imageobj,
        ImageVorker         imagevorker,
        ImageMapHV          mapHV,
        long                style,
        String              preface,
        String              prefaux
        )
    {
        // The low two bits (1 and 2) are cleared from the style before the base panel sees it.
        super
            (
            graphic,
            notifee,
            imageobj,
            imagevorker,
            null,
            style & ~(1 | 2),
            preface,
            prefaux
            );
        this.graphic = graphic;

        // 0 = click & draw, 109 = move
        if ((style&0x4000L) != 0) op = 109;
        else                      op = 0;

        // Every label below is looked up through this phrase table with a key made from prefaux
        // and the label.
        MoiFrases               m = new MoiFrases(getClass());
        
        dox_op.addItem(m, "Click & Draw", prefaux+"Click & Draw", 0, true);

        // Binds the mode chooser to the op chosen above, so it starts on move when style bit
        // 0x4000 is set.
        dox_op.setVar(new RefIntVar(op));

    //---------------------------------------------------------------
        if ((style&0x1000L) != 0)
        {
            // intmode is read only when building the diameter formatter below, which then gets 0
            // instead of 2.
            intmode = true;
        }
    //---------------------------------------------------------------
        on_fill   = new MuiOnInput
            (this,
            new RefIntVar(graphic.fill?1:0),
            -1, 1, m, "Fill", prefaux+"Fill", true, true, 0);

        on_mask   = new MuiOnInput
            (this,
            new RefIntVar(graphic.mask?1:0),
            -1, 1, m, "Negative", prefaux+"Negative", true, true, 0);

        // The diameter range is plus or minus Float.MAX_VALUE, although the value itself is a
        // double.
        ni_diam = new MuiNumInput
            (this, m, "Diameter", prefaux+"Diameter",
            new RefDblVar(graphic.diameter),
            new MoiConstraintDbl(-Float.MAX_VALUE, Float.MAX_VALUE),
            new MoiStrDbl(102,(intmode)?0:2,MuiStyle.intWidth),
            new MoiIncDecDbl(1.0),
            MuiStyle.intWidth,
            0x40410000|muiNumInputOptions);

        // Thickness steps by 2 within 1..1001, so the up and down buttons keep an odd value odd.
        ni_thickness = new MuiNumInput
            (this, m, "Thickness", prefaux+"Thickness",
            new RefIntVar(graphic.thickness),
            new MoiConstraintLongOdd(1, 1001, true),
            new MoiStrLong(10),
            new MoiIncDecLong(2),
            MuiStyle.intWidth,
            0x40410000|muiNumInputOptions);

	// Loads the graphic's current values first, because setDisable reads graphic.fill to decide
	// which inputs are active.
	setMuiInput();
        setDisable();
        
	// Style bit 0x2000000 stacks the two control groups vertically instead of side by side.
	boolean horiz = ((style&0x2000000L) != 0);

        int b = 1;

        // pc holds the toggles, the mode chooser and the mark buttons; a set style bit hides each
        // of these.
        MuiPanel pc = new MuiPanel(new GridBagLayout());

        if ((style&0x40000L) == 0)
        {
            AwtX.gridBagAdd(pc, 0, -1, b, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                on_interact, MuiStyle.getScaledVerticalInsets(0, 50));
        }

        if ((style&0x800000L) == 0)
        {
            AwtX.gridBagAdd(pc, 0, -1, b, 1, GridBagConstraints.WEST,
                on_visible);
        }

        if ((style&0x20000L) == 0)
        {
            AwtX.gridBagAdd(pc, 0, -1, b, 1, GridBagConstraints.WEST,
                on_fill);
        }

        if ((style&0x100000L) == 0) 
        {
            AwtX.gridBagAdd(pc, 0, -1, b, 1, GridBagConstraints.WEST,
                on_mask);
        }

        if ((style&0x200000L) == 0)
        {
            AwtX.gridBagAdd(pc, 0, -1, b, 3, GridBagConstraints.WEST,
                dox_op);
        }
	if ((style&0x80000L) == 0)
        {
            AwtX.gridBagAdd(pc, 0, -1, b, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
               btn_mark, MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(pc, 0, -1, b, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
               btn_markseq);
        }

        // pi holds the type, units, origin, diameter, colour and thickness controls, aligned to
        // the east.
        MuiPanel pi = new MuiPanel(new GridBagLayout());

        if (txt_type != null)
        {
            AwtX.gridBagAdd(pi, 0, -1, b, 1, GridBagConstraints.EAST,
                txt_type);
        }
        if ((style&0x4000000L) == 0)
        {
            if (txt_units != null)
            {
                AwtX.gridBagAdd(pi, 0, -1, b, 1, GridBagConstraints.EAST,
                    txt_units);
            }
            if (lst_units != null)
            {
                AwtX.gridBagAdd(pi, 0, -1, b, 1, GridBagConstraints.EAST,
                    lst_units);
            }
        }
        if ((style&0x400000L) == 0)
        {
            AwtX.gridBagAdd(pi, 0, -1, b, 1, GridBagConstraints.EAST,
                ni_origx);
            AwtX.gridBagAdd(pi, 0, -1, b, 1, GridBagConstraints.EAST,
                ni_origy);
        }
        if ((style&NODIAM) == 0) 
        {
            AwtX.gridBagAdd(pi, 0, -1, b, 1, GridBagConstraints.EAST,
                ni_diam);
        }
        if ((style&0x10000L) == 0)
        {
            AwtX.gridBagAdd(pi, 0, -1, b, 1, GridBagConstraints.EAST,
                pck_color);
        }
        // Unlike the other controls, thickness is shown only when its style bit (0x1000000) is
        // set.
        if ((style&0x1000000L) != 0)
        {
            AwtX.gridBagAdd(pi, 0, -1, b, 1, GridBagConstraints.EAST,
                ni_thickness);
        }
	swingSetLayout(new BorderLayout());

        if (horiz)
        {
            // In horizontal mode an empty Label fills the centre so the two groups sit at top and
            // bottom.
            swingAdd(BorderLayout.NORTH, pc);
            swingAdd(BorderLayout.CENTER, new Label(""));
            swingAdd(BorderLayout.SOUTH, pi);
        }
        else
	{
            swingAdd(BorderLayout.CENTER, pc);
            swingAdd(BorderLayout.EAST, pi);
	}
        // Called last, after every component has been added.
        hook();
    }

    //------------------------------------------------------------------
    @Override
    void setDisable()
    {
    //------------------------------------------------------------------
        if (ni_thickness != null)
        {
            // Thickness is editable only while interacting on an outline (not filled) diamond;
            // negative only on a filled one.
            ni_thickness.setActive(interact==0 && !graphic.fill, 0);
        }
        on_fill.setActive(interact==0, 0);
        on_mask.setActive(interact==0 && graphic.fill, 0);
	// Marking is allowed only when an image is attached and it can be written.
	btn_mark.setEnabled(imageobj != null && imageobj.isReadWrite());
	btn_markseq.setEnabled(imageobj != null && imageobj.isReadWrite());
	super.setDisable();
    }

    //------------------------------------------------------------------
    @Override
    void setMuiInput()
    {
    //------------------------------------------------------------------
        ni_diam.setVar(new RefDblVar(graphic.diameter));
        // Each call wraps the current graphic values in fresh variables, so inputs show values
        // changed by mouse edits.
        on_fill.setVar(new RefIntVar(graphic.fill?1:0));
        on_mask.setVar(new RefIntVar(graphic.mask?1:0));
        ni_thickness.setVar(new RefIntVar(graphic.thickness));

        super.setMuiInput();
    }

    //------------------------------------------------------------------
    @Override
    public void muiAction(Object a, Object b, Object c)
    {
    //------------------------------------------------------------------
        if (a.equals(ni_thickness))
        {
            // Thickness and diameter changes update the graphic but do not redraw here, unlike
            // fill and negative.
            graphic.thickness = ((RefInt) ni_thickness.getTheVar()).get();
        }
        if (a.equals(ni_diam))
        {
            double d = ((RefDbl) ni_diam.getTheVar()).get();
            graphic.setDiameter(d);
        }
        if (a.equals(on_fill))
        {
            // Changing fill also re-runs setDisable, because thickness and negative activity
            // depend on it.
            graphic.fill = on_fill.getTheVar().get() == 1;
            setDisable();
            redraw();
        }
        if (a.equals(on_mask))
        {
            graphic.mask = on_mask.getTheVar().get() == 1;
            redraw();
        }
	// The third argument is always passed on as null.
	super.muiAction(a, b, null);
    }

    //------------------------------------------------------------------
    private void xyToRgn(Jpxyd start, Jpxyd end)
    //------------------------------------------------------------------
    {
        // A missing point resets the diamond to a zero-diameter shape at (0,0).
        if (start==null || end==null)
        {
            graphic.origin.xd = graphic.origin.yd = 0;
            graphic.setDiameter(0);
            return;
        }
        // The diameter is the mean of the horizontal and vertical spans, and the origin sits half
        // a diameter from start toward end; start (0,0) and end (4,2) give diameter (2+4)/2 = 3
        // and origin (1.5,1.5), while end (-4,-2) gives origin (-1.5,-1.5).
        double diam = (Math.abs(start.yd-end.yd)+Math.abs(start.xd-end.xd))/2.0;
        graphic.origin.xd = start.xd+((end.xd>=start.xd)?diam/2.0:-diam/2.0);
        graphic.origin.yd = start.yd+((end.yd>=start.yd)?diam/2.0:-diam/2.0);
        graphic.setDiameter(diam);
    }

    //------------------------------------------------------------------
    private Jpxyd startPoint, endPoint;
    /**
     * Set up front so a move drag that arrives without a prior press still has a point to
     * subtract.
     */
    private Jpxyd dragPoint = new Jpxyd();
    //------------------------------------------------------------------

    //--------------------------------------------------------------------
    @Override
    public void idClick(Jpximage jpximage, ImageMapVGA mapVGA, Point p,int f)
    //--------------------------------------------------------------------
    {
        // Events are ignored while the panel is hidden or interaction is off.
        if (!isShowing()) return;
        if (interact == 0) return;

        Jpxy po = mapVGA.mapVGAtoI(new Jpxy(p.x, p.y), false);
        // A null result means the click fell outside the image and is dropped.
        if (po == null) return;
        Jpxyd j = null;
        if (mapHV != null) j = mapHV.mapXYtoHV(po);
        else            j = new Jpxyd(po.x, po.y);

        switch(f)
        {
        // In any mode other than draw, a press only records the anchor for the drag that follows.
        case MouseEvent.MOUSE_PRESSED:
            if (op != 0)
            {
                dragPoint = j;
                break;
            }
            endPoint = j;
            // Start and end begin equal, so a bare click yields a zero-diameter diamond.
            startPoint = endPoint;
            xyToRgn(startPoint, endPoint);
            if (notifee != null) notifee.muiAction(this, graphic, null);
            setMuiInput();
            idDraw(jpximage, mapVGA);
            break;
    //--------------------------------------------------------------
        case MouseEvent.MOUSE_DRAGGED:
    //--------------------------------------------------------------
            if (op == 0)
            {
                endPoint = j;
                xyToRgn(startPoint, endPoint);
                if (notifee != null) notifee.muiAction(this, graphic, null);
                setMuiInput();
                idDraw(jpximage, mapVGA);
                break;
            }
            // The origin moves by the change since the last drag event, and dragPoint then
            // advances so the steps do not add up twice; op values other than 0 and 109 do nothing
            // on drag.
            if (op == 109)
            {
                graphic.setOrigin(graphic.origin.xd + j.xd - dragPoint.xd,
                            graphic.origin.yd + j.yd - dragPoint.yd);
                dragPoint = j;
                if (notifee != null) notifee.muiAction(this, graphic, null);
                setMuiInput();
                idDraw(jpximage, mapVGA);
            }
            break;
        }
    }

    private GraphicDiamond preview = null;

    //--------------------------------------------------------------------
    @Override
    public void idDraw(Jpximage jpximage, ImageMapVGA mapVGA)
    //--------------------------------------------------------------------
    {
        // The old preview is taken off before the new one is drawn.
        idRemove(jpximage, mapVGA);
        // A clone is kept so idRemove draws exactly what was drawn here, even after the graphic
        // changes.
        preview = (GraphicDiamond) graphic.clone();
        if (jpximage != null)
        {
	    preview.renderOnVGA(jpximage, mapVGA, mapHV,
            120, XORpixel);
	}
    }

    //--------------------------------------------------------------------
    @Override
    public void idRemove(Jpximage jpximage, ImageMapVGA mapVGA)
    //--------------------------------------------------------------------
    {
        // The stored preview is drawn again with the same arguments and then dropped, pairing each
        // idDraw with one removal.
        if (preview != null)
        {
            if (jpximage != null)
            {
                preview.renderOnVGA(jpximage, mapVGA, mapHV,
                120, XORpixel);
            }
            preview = null;
        }
    }

    //--------------------------------------------------------------------
    @Override
    public void idReset(Object foo, ImageMapVGA mapVGA)
    //--------------------------------------------------------------------
    {
        // Forgets the preview without drawing it, so a later idRemove draws nothing.
        preview = null;
    }

    //--------------------------------------------------------------------
    @Override
    public void ipPaint(Jpximage jpximage, ImageMapVGA mapVGA)
    //--------------------------------------------------------------------
    {
        // The real graphic is painted without the preview's extra arguments.
        graphic.renderOnVGA(jpximage, mapVGA, mapHV);
    }

    //--------------------------------------------------------------------
    @Override
    public boolean isBeingEdited()
    //--------------------------------------------------------------------
    {
        // Always false for this panel.
        return false;
    }
}
