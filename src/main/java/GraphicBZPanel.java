/*
 * Provides the editing panel for a GraphicBZ: numeric inputs for the control point count, up to N
 * control point coordinates and thickness, plus mouse editing on the displayed image. setMuiInput
 * binds the inputs to copies of the graphic's values, and muiAction writes edited values back into
 * the shared graphic before forwarding to the superclass. A mouse press either picks a control
 * point within a few screen pixels or records an anchor. A drag then moves that point or shifts
 * the whole origin, notifies the notifee, refreshes the inputs and redraws. idDraw and idRemove
 * draw a cloned snapshot and undo it, so each redraw first removes the previous one.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;

class GraphicBZPanel extends GraphicObjPanel {
    GraphicBZ graphic;
    /**
     * Maximum number of control points. It must stay declared before the arrays below, because
     * their sizes are computed from it when the fields initialize.
     */
    int N = 6;
    /**
     * Holds one drawer pixel per control point. hook fills it only in interactive mode, and it is
     * passed to the renderer along with XORpixel.
     */
    int[][] cntlptXORpixel = new int[N][];
    /**
     * Holds two inputs per control point: X at index 2i and Y at 2i+1.
     */
    MuiNumInput[] ni_cntlpt = new MuiNumInput[N*2];
    MuiNumInput ni_cntlN;
    MuiNumInput ni_thickness;

    public GraphicBZPanel(
        GraphicBZ graphic_
      , MuiInputee notifee_
      , ImageObj imageobj_
      , ImageVorker imagevorker_
      , ImageMapHV mapHV_
      , long muiGraphicOptions
      , String muiHelpPrefix_
      , String muiHelpAdrs_
    ) {
        super(
            graphic_, notifee_, imageobj_
          , imagevorker_, mapHV_, muiGraphicOptions
          , muiHelpPrefix_, muiHelpAdrs_
          );
        graphic = graphic_;
        MoiFrases kit = new MoiFrases(getClass());

        dox_op.addItem(
            kit, "Click & Drag", muiHelpAdrs_ + "Click & Drag", 0, true);

        // The count input is limited to 2 through N and starts from the graphic's current vertex
        // count.
        ni_cntlN = new MuiNumInput(
            this, kit, "Control Pts", null
          , new RefIntVar(graphic.vertices.length)
          , new MoiConstraintLong(2L, N), new MoiStrLong(10)
          , new MoiIncDecLong(1L), MuiStyle.intWidth
            , 0x40410000 | muiNumInputOptions
          );

        // Every one of the N slots gets inputs even when the graphic has fewer vertices;
        // setMuiInput later deactivates the unused ones.
        for (int i = 0; i < N; i++) {
            ni_cntlpt[i*2+0] = new MuiNumInput(
                this, kit
              , "Cntl Pt " + i + ", " + X()
              , muiHelpAdrs_ + "Cntl Pt " + i + ", X/H"
              , new RefDblVar(0.0)
              , new MoiConstraintDbl(
                    -Float.MAX_VALUE, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth)
              , new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x42 << 16 | muiNumInputOptions
              );
            ni_cntlpt[i*2+1] = new MuiNumInput(
                this, kit
              , "Cntl Pt " + i + ", " + Y()
              , muiHelpAdrs_ + "Cntl Pt " + i + ", Y/V"
              , new RefDblVar(0.0)
              , new MoiConstraintDbl(
                    -Float.MAX_VALUE, Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth)
              , new MoiIncDecDbl(1.0), MuiStyle.intWidth
                , 0x44 << 16 | muiNumInputOptions
              );
        }

        // Thickness stays within 1 to 1001 and changes by 2 per increment.
        ni_thickness = new MuiNumInput(
            this, kit, "Thickness"
          , muiHelpAdrs_ + "Thickness"
          , new RefIntVar(graphic.thickness)
          , new MoiConstraintLongOdd(1L, 1001L, true), new MoiStrLong(10)
          , new MoiIncDecLong(2L), MuiStyle.intWidth
            , 0x40410000 | muiNumInputOptions
          );
        // Both calls dereference the inputs created above, so they must come after them.
        setMuiInput();
        setDisable();

        // p1 collects the interaction controls, and each block is skipped when its option bit is
        // set.
        MuiPanel p1 = new MuiPanel(new GridBagLayout());

        if ((muiGraphicOptions & 0x40000L) == 0) {
            AwtX.gridBagAdd(
                p1, 0
              , GridBagConstraints.RELATIVE
              , 1, 1
              , GridBagConstraints.WEST
              , GridBagConstraints.HORIZONTAL
              , on_interact
              , MuiStyle.getScaledVerticalInsets(0, 50)
              );
        }

        if ((muiGraphicOptions & 0x800000L) == 0) {
            AwtX.gridBagAdd(
                p1, 0
              , GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.WEST, on_visible
              );
        }

        if ((muiGraphicOptions & 0x200000L) == 0) {
            AwtX.gridBagAdd(
                p1, 0
              , GridBagConstraints.RELATIVE, 1, 2
              , GridBagConstraints.WEST, dox_op
              );
        }

        if ((muiGraphicOptions & 0x80000L) == 0) {
            AwtX.gridBagAdd(
                p1, 0
              , GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.WEST
              , GridBagConstraints.HORIZONTAL
              , btn_mark, MuiStyle.getScaledVerticalInsets(50)
              );
            AwtX.gridBagAdd(
                p1, 0
              , GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.WEST
              , GridBagConstraints.HORIZONTAL
              , btn_markseq
              );
        }

        // p0 collects the type, units, origin, count, control point, color and thickness inputs.
        MuiPanel p0 = new MuiPanel(new GridBagLayout());

        if (txt_type != null) {
             AwtX.gridBagAdd(
                 p0, 1
               , GridBagConstraints.RELATIVE, 1, 1
               , GridBagConstraints.EAST, txt_type
               );
        }

        if ((muiGraphicOptions & 0x4000000L) == 0) {
            if (txt_units != null) {
                AwtX.gridBagAdd(
                    p0, 1
                  , GridBagConstraints.RELATIVE, 1, 1
                  , GridBagConstraints.EAST, txt_units
                  );
            }
            if (lst_units != null) {
                AwtX.gridBagAdd(
                    p0, 1
                  , GridBagConstraints.RELATIVE, 1, 1
                  , GridBagConstraints.EAST, lst_units
                  );
            }
        }

        if ((muiGraphicOptions & 0x400000L) == 0) {
            AwtX.gridBagAdd(
                p0, 1
              , GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.EAST, ni_origx
              );
            AwtX.gridBagAdd(
                p0, 1
              , GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.EAST, ni_origy
              );
        }

        AwtX.gridBagAdd(
            p0, 1
          , GridBagConstraints.RELATIVE, 1, 1
          , GridBagConstraints.EAST, ni_cntlN
          );

        for (int i = 0; i < N; i++) {
            AwtX.gridBagAdd(
                p0, 1
              , GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.EAST
              , ni_cntlpt[i*2+0]
              );
            AwtX.gridBagAdd(
                p0, 1
              , GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.EAST, ni_cntlpt[i*2+1]
              );
        }

        if ((muiGraphicOptions & 0x10000L) == 0) {
            AwtX.gridBagAdd(
                p0, 1
              , GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.EAST, pck_color
              );
        }

        // Unlike the other options, this bit must be set for the thickness input to appear.
        if ((muiGraphicOptions & 0x1000000L) != 0) {
             AwtX.gridBagAdd(
                 p0, 1
               , GridBagConstraints.RELATIVE, 1, 1
               , GridBagConstraints.EAST, ni_thickness
               );
        }

        swingSetLayout(new BorderLayout());

        // When this bit is set, p0 goes below p1 instead of to its right.
        if ((muiGraphicOptions & 0x2000000L) != 0) {
            swingAdd(BorderLayout.CENTER, p1);
            swingAdd(BorderLayout.SOUTH, p0);
        } else {
            swingAdd(BorderLayout.CENTER, p1);
            swingAdd(BorderLayout.EAST, p0);
        }
        // Runs last, once every input and panel exists.
        hook();
    }
    
    /**
     * When interact is 1, allocates a drawer pixel for each of the N control points, then runs the
     * superclass hook.
     */
    void hook() {
        if (interact == 1) {
            for (int i = 0; i < N; i++) {
                cntlptXORpixel[i] = imagevorker.getDrawerPixel();
            }
        }
        super.hook();
    }
    
    /**
     * Thickness is editable only when interact is 0. The mark buttons need a read-write image, and
     * a null imageobj disables them. The null check allows calls made before ni_thickness exists.
     */
    void setDisable() {
        if (ni_thickness != null) {
            ni_thickness.setActive(interact == 0, 0);
        }

        btn_mark.setEnabled(
            imageobj != null && imageobj.isReadWrite());
        btn_markseq.setEnabled(
            imageobj != null && imageobj.isReadWrite());

        super.setDisable();
    }
    
    /**
     * Rebinds every input to fresh variables holding the graphic's current values. Slots at or
     * beyond the vertex count are zeroed and made inactive; for example, with 4 vertices, slots 4
     * and 5 are cleared and disabled.
     */
    void setMuiInput() {
        ni_thickness.setVar(
            new RefIntVar(graphic.thickness));

        ni_cntlN.setVar(
            new RefIntVar(graphic.vertices.length));

        for (int i = 0; i < N; i++) {
            if (i < graphic.vertices.length) {
                ni_cntlpt[i*2+0].setVar(
                    new RefDblVar(graphic.vertices[i].xd));
                ni_cntlpt[i*2+1].setVar(
                    new RefDblVar(graphic.vertices[i].yd));
                ni_cntlpt[i*2+0].setActive(true, 0);
                ni_cntlpt[i*2+1].setActive(true, 0);
            } else {
                ni_cntlpt[i*2+0].setVar(
                    new RefDblVar(0.0));
                ni_cntlpt[i*2+1].setVar(
                    new RefDblVar(0.0));
                ni_cntlpt[i*2+0].setActive(false, 0);
                ni_cntlpt[i*2+1].setActive(false, 0);
            }
        }
        super.setMuiInput();
    }

    /**
     * A count change rebuilds the vertex array. Any other numeric input copies the active control
     * point fields and the thickness back into the graphic. The superclass always receives the
     * event afterwards, with a null argument.
     */
    public void muiAction(
        Object muiInputter_, Object muiGroup_, Object argv
    ) {
        if (muiInputter_.equals(ni_cntlN)) {
            synchronized (this) {
                // This local N is the requested count and shadows the field N.
                int N = ((RefInt) ni_cntlN.getTheVar()).get();
                Jpxyd[] vertices = new Jpxyd[N];
                // Existing vertices are kept by index, and new slots start at (0,0).
                for (int i = 0; i < vertices.length; i++) {
                    if (i < graphic.vertices.length) {
                        vertices[i] = graphic.vertices[i];
                    } else {
                        vertices[i] = new Jpxyd(0.0, 0.0);
                    }
                }
                // For a curve, the old last vertex stays the end point. Example: going from 4 to 6
                // copies 0 through 3, puts old vertex 3 at index 5 and resets index 3 to (0,0).
                // Going from 4 to 3 moves old vertex 3 to index 2. Regions keep the plain index
                // copy.
                if (!graphic.region) {
                    vertices[N-1] = graphic.vertices[
                        graphic.vertices.length - 1];
                    if (N > graphic.vertices.length) {
                        vertices[graphic.vertices.length - 1] = new Jpxyd(0.0, 0.0);
                    }
                }
                graphic.setVertices(vertices);
            }
        } else if (muiInputter_ instanceof MuiNumInput) {
            synchronized (this) {
                // Loops over the field N, but reads inputs only for indices below the graphic's
                // vertex count.
                for (int i = 0; i < N; i++) {
                    if (i < graphic.vertices.length) {
                        graphic.vertices[i].xd =
                            ((RefDbl) ni_cntlpt[i*2+0].getTheVar()).get();
                        graphic.vertices[i].yd =
                            ((RefDbl) ni_cntlpt[i*2+1].getTheVar()).get();
                    }
                    // The origin follows the first control point.
                    graphic.origin.xd = graphic.vertices[0].xd;
                    graphic.origin.yd = graphic.vertices[0].yd;
                }
                graphic.setVertices(graphic.vertices);
                graphic.thickness = ((RefInt) ni_thickness.getTheVar()).get();
            }
        }
        super.muiAction(muiInputter_, muiGroup_, null);
    }

    /**
     * Index of the vertex grabbed by the last press, or -1 when the press hit none.
     */
    private int clickpt = -1;
    /**
     * Last pointer position in graphic coordinates, used as the anchor for origin drags.
     */
    private Jpxyd m = new Jpxyd();
    
    /**
     * Does nothing when the panel is hidden, when interact is 0, or when the click maps outside
     * the image.
     */
    public void idClick(
        Jpximage JpximageI_, ImageMapVGA mapVGA_
      , Point clickat_, int clickon_
    ) {
        if (!isShowing()) {
            return;
        }

        if (interact == 0) {
            return; 
        }

    	Jpxy clickI = mapVGA_.mapVGAtoI(new Jpxy(clickat_.x, clickat_.y), false);
        if (clickI == null) {
            return; // out of range
        }

        // Converts to HV coordinates when a map exists, so the click and the vertices share one
        // coordinate system.
        Jpxyd clickX;
        if (mapHV != null) {
    	    clickX = mapHV.mapXYtoHV(clickI);
        } else {
            clickX = new Jpxyd(clickI.x, clickI.y);
        }

        switch (clickon_) {
        case MouseEvent.MOUSE_PRESSED:
            // The hit test works in screen pixels: a vertex counts when both offsets are under 5,
            // that is within 4 pixels, and the first match wins.
            if (op == 0) {
                clickpt = -1;
                for (int v = 0; v < graphic.vertices.length; v++) {
                    Jpxy vI;
                    if (mapHV == null) {
                        vI = mapVGA_.mapItoVGA(graphic.vertices[v], true);
                    } else {
                        vI = mapVGA_.mapItoVGA(
                            mapHV.mapHVtoXY(graphic.vertices[v]), true);
                    }
                    if (    Math.abs(clickat_.x - vI.x) < 5
                         && Math.abs(clickat_.y - vI.y) < 5)
                    {
                        clickpt = v;
                        break;
                    }
                }
            } else {
                m = clickX;
            }
            break;
        case MouseEvent.MOUSE_DRAGGED:
            // Moves the grabbed vertex to the pointer. The bounds check covers a vertex count that
            // changed since the press.
            if (op == 0 && clickpt >= 0 && clickpt < graphic.vertices.length) {
                graphic.vertices[clickpt] = new Jpxyd(clickX.xd, clickX.yd);
                if (notifee != null) {
                    notifee.muiAction(this, graphic, null);
                }
                setMuiInput();
                idDraw(JpximageI_, mapVGA_);
            } else if (op == 109) {
                graphic.setOrigin(
                    graphic.origin.xd + clickX.xd - m.xd,
                    graphic.origin.yd + clickX.yd - m.yd
                  );
                m = clickX;
                if (notifee != null) {
                    notifee.muiAction(this, graphic, null);
                }
                setMuiInput();
                idDraw(JpximageI_, mapVGA_);
            }
            break;
        case MouseEvent.MOUSE_RELEASED:
            break;
        }
    }

    /**
     * Snapshot drawn by idDraw, kept so idRemove can repeat exactly that render.
     */
    private GraphicBZ og = null;
    
    /**
     * Removes any earlier drawing first, then clones the graphic so later edits cannot change what
     * idRemove redraws.
     */
    public void idDraw(Jpximage JpximageI_, ImageMapVGA mapVGA_) {
        idRemove(JpximageI_, mapVGA_);
        og = (GraphicBZ) graphic.clone();
        if (JpximageI_ != null) {
            og.renderOnVGA(JpximageI_, mapVGA_, mapHV, 120, XORpixel, cntlptXORpixel);
        }
    }
    
    /**
     * Repeats idDraw's render call on the snapshot and then drops it. With no snapshot it does
     * nothing.
     */
    public void idRemove(Jpximage JpximageI_, ImageMapVGA mapVGA_) {
        if (og != null) {
            if (JpximageI_ != null) {
                og.renderOnVGA(JpximageI_, mapVGA_, mapHV, 120, XORpixel, cntlptXORpixel);
            }
            og = null;
        }
    }
    
    /**
     * Forgets the snapshot without rendering, so the next idDraw will not redraw the old one.
     */
    public void idReset(Object Nonfiber_, ImageMapVGA mapVGA_) {
        og = null;
    }
    
    /**
     * Ignores the image object and options and paints the graphic itself, not the snapshot.
     */
    public void ipPaint(
        Jpximage JpximageI_, ImageMapVGA mapVGA_
      , ImageObj imageobj_, int muiGraphicOptions_
    ) {
        ipPaint(JpximageI_, mapVGA_);
    }

    public void ipPaint(
        Jpximage JpximageI_, ImageMapVGA mapVGA_
    ) {
        graphic.renderOnVGA(JpximageI_, mapVGA_, mapHV);
    }
    
    public boolean isBeingEdited() {
    	return false;
    }
}
