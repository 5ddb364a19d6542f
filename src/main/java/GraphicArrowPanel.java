/*
 * Provides the editing panel for an arrow graphic, adding numeric inputs for head and tail length
 * and angle to the inherited line controls. The constructor builds all four inputs, bound to the
 * arrow's current values, but adds the head pair or tail pair to pan2 only when the matching
 * NOHEAD or NOTAIL bit is clear in flags. Edits flow back through muiAction, which copies all four
 * input values into the arrow before deferring to the line panel. idDraw, idRemove and idReset
 * share the saved copy og: each draw first erases the previous copy, then renders and remembers a
 * fresh one.
 */
import java.awt.GridBagConstraints;
import java.awt.Point;

class GraphicArrowPanel extends GraphicLinePanel {
  /**
   * Uses high bits of the constructor's flags (bits 60 and 61), so callers can OR them into the
   * same long as the other panel options.
   */
  public static final long NOHEAD = 1L << 60; // no_head
  public static final long NOTAIL = 1L << 61; // no_tail

  GraphicArrow graphic;

  MuiNumInput ni_headlen; // input arrow head length
  MuiNumInput ni_headangle; // input arrow head angle
  MuiNumInput ni_taillen; // input arrow tail length
  MuiNumInput ni_tailangle; // input arrow tail angle

  /**
   * Inputs are built even when their bits hide them, so setMuiInput and muiAction can always
   * dereference them.
   */
  public GraphicArrowPanel(GraphicArrow _proto, MuiInputee _owner,
      ImageObj _nob, ImageVorker _vorker, ImageMapHV _mapHV, long flags,
      String _plid, String _ttip) {
    super(_proto, _owner, _nob, _vorker, _mapHV,
        flags | 0x4000000000000L | 0x10000000000000L, _plid, _ttip);
    graphic = _proto;

    MoiFrases frases = new MoiFrases(getClass());

    //-- heads
    ni_headlen = new MuiNumInput(this, frases, "Head Size", _ttip + "Head Size",
        new RefDblVar(graphic.headlen),
        new MoiConstraintDbl(0.0, 3.4028234663852886E38),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(1D), MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);
    // Angles stay within plus or minus two pi radians and step by five degrees, converted to
    // radians.
    ni_headangle = new MuiNumInput(this, frases, "Head Angle", _ttip + "Head Angle",
        new RefDblVar(graphic.headangle),
        new MoiConstraintDblAngle(-(Math.PI * 2), (Math.PI * 2)),
        new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
        new MoiIncDecDblAngle(MathX.toRadians(5D)), MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);

    //-- tails
    ni_taillen = new MuiNumInput(this, frases, "Tail Size", _ttip + "Tail Size",
        new RefDblVar(graphic.taillen),
        new MoiConstraintDbl(0.0, 3.4028234663852886E38),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(1D), MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);
    ni_tailangle = new MuiNumInput(this, frases, "Tail Angle", _ttip + "Tail Angle",
        new RefDblVar(graphic.tailangle),
        new MoiConstraintDblAngle(-(Math.PI * 2), (Math.PI * 2)),
        new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
        new MoiIncDecDblAngle(MathX.toRadians(5D)), MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);

    if ((flags & NOHEAD) == 0) {
      AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_headlen);
      AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_headangle);
    }
    if ((flags & NOTAIL) == 0) {
      AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_taillen);
      AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_tailangle);
    }

    hook();
  }

  /**
   * ni_headlen is still null while the superclass constructor runs, so if that constructor calls
   * hook() this override does nothing; the constructor calls hook() itself once the inputs exist.
   */
  void hook() {
    if (ni_headlen != null) super.hook();
  }

  /**
   * The thickness input stays editable only while interact is 0.
   */
  void setDisable() {
    if (ni_thickness != null) {
      ni_thickness.setActive(interact == 0, 0);
    }
    super.setDisable();
  }

  /**
   * The null check skips the rebinding if this runs before the subclass inputs are built;
   * otherwise it rebinds every input to the arrow's current values.
   */
  void setMuiInput() {
    if (ni_headlen != null) {
      ni_headlen.setVar(new RefDblVar(graphic.headlen));
      ni_headangle.setVar(new RefDblVar(graphic.headangle));
      ni_taillen.setVar(new RefDblVar(graphic.taillen));
      ni_tailangle.setVar(new RefDblVar(graphic.tailangle));
      ni_thickness.setVar(new RefIntVar(graphic.thickness));
    }
    super.setMuiInput();
  }

  public void muiAction(Object source, Object _val, Object _wipee) {
    // A change to any one of the four inputs rewrites all four fields, so the arrow always matches
    // every input.
    if (source.equals(ni_headlen) || source.equals(ni_headangle) ||
        source.equals(ni_taillen) || source.equals(ni_tailangle)) {
      graphic.headlen = ((RefDbl) ni_headlen.getTheVar()).get();
      graphic.headangle = ((RefDbl) ni_headangle.getTheVar()).get();
      graphic.taillen = ((RefDbl) ni_taillen.getTheVar()).get();
      graphic.tailangle = ((RefDbl) ni_tailangle.getTheVar()).get();
    }
    super.muiAction(source, _val, null);
  }

  public void idClick(Jpximage _vgaimage, ImageMapVGA _mapVGA, Point _p, int _id) {
    super.idClick(_vgaimage, _mapVGA, _p, _id);
  }

  // remember the most recently drawn object, so we can erase it
  private GraphicArrow og = null;

  public void idDraw(Jpximage _vgaimage, ImageMapVGA _mapVGA) {
    idRemove(_vgaimage, _mapVGA);
    // Renders a clone rather than graphic itself, so later edits to graphic cannot change what
    // idRemove must erase.
    og = (GraphicArrow) graphic.clone();
    if (_vgaimage != null) {
      og.renderOnVGA(_vgaimage, _mapVGA, mapHV,
          120, XORpixel);
    }
  }

  public void idRemove(Jpximage _vgaimage, ImageMapVGA _mapVGA) {
    if (og != null) { // remove the last rendering
      if (_vgaimage != null) {
        // Repeats exactly the render call idDraw made, on the same saved copy, which is how the
        // earlier drawing is taken back off.
        og.renderOnVGA(_vgaimage, _mapVGA, mapHV,
            120, XORpixel);
      }
      og = null;
    }
  }

  /**
   * Forgets the saved copy without rendering it, so the next idDraw will not try to erase it.
   */
  public void idReset(Object arg, ImageMapVGA _mapVGA) {
    og = null;
  }

  public void ipPaint(Jpximage _image, ImageMapVGA _mapVGA) {
    graphic.renderOnVGA(_image, _mapVGA, mapHV);
  }

}
