/*
 * An editing panel for a polygon or polyline graphic. It builds number inputs, fill and negative
 * toggles and a vertex table from the graphic's vertex array, and lets the user draw the shape on
 * an image with the mouse. Edits arrive in muiAction, which changes the graphic and then calls
 * setMuiInput to reload every field from it. idClick grows or trims the vertex list and calls
 * idDraw, which draws a private copy with XORpixel so that idRemove can draw the same copy again
 * to undo it. The fields op, interact, clicks and drawing together decide the current drawing
 * stage; setDisable turns that stage into enabled controls and visible hints.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

// Panel supporting editing Polyline and Polygon.

class GraphicPLPanel extends GraphicObjPanel implements MuiTableData {


  /**
   * The same object handed to the superclass, kept with its GraphicPL type so that vertices,
   * polygon, fill, mask and thickness can be read and written directly.
   */
  GraphicPL graphic;

  /**
   * Number of fixed vertex rows, used only in the row layout (newstyle false). The constructor
   * lowers it to 1 for graphics that are neither polygon nor polyline.
   */
  int NVERT = 2;
  /**
   * Field initializers run before the constructor body, so both arrays always have four slots even
   * when NVERT is later lowered to 1. Slots 0 and 1 of ni_vector stay null because vector inputs
   * are built only for i > 0.
   */
  MuiNumInput[] ni_vertex = new MuiNumInput[NVERT*2];
  MuiNumInput[] ni_vector = new MuiNumInput[NVERT*2];

  /**
   * ni_vertN edits the vertex count, ni_vertNn picks one vertex, ni_vertNx and ni_vertNy hold that
   * vertex's coordinates, and ni_vertNl and ni_vertNa hold the length and angle of the edge from
   * it to the next vertex.
   */
  MuiNumInput ni_vertN;
  MuiNumInput ni_vertNx;
  MuiNumInput ni_vertNy;
  MuiNumInput ni_vertNa;
  MuiNumInput ni_vertNl;
  MuiNumInput ni_vertNn;
  MuiNumInput ni_thickness;

  MuiOnInput on_fill;
  MuiOnInput on_mask;

  MuiLabel[] lbl_hints;

  MuiTable pan_cord;

  /**
   * True for GraphicPolygon and GraphicPolyline. It selects click-per-vertex drawing in idClick;
   * otherwise presses and drags lay down a freehand path.
   */
  boolean interactAsPoly;
  Frase mesgPolyOpen;
  Frase mesgPolyClosed;
  Frase mesgPathOpen;
  Frase mesgPathClosed;
  Frase mesgAngle;
  Frase mesgLength;
  /**
   * Decides whether length and angle inputs and table columns appear. The table has 4 columns when
   * it is true and 2 when it is false.
   */
  boolean showLengthAngle = true;
  boolean newstyle = true;

  String scriptprefix; // for setting scripted variables IDs.

  public GraphicPLPanel(GraphicPL graphic, MuiInputee inputee,
			ImageObj imageObj, ImageVorker worker, ImageMapHV mapHV,
			long flags, String gl, String scriptprefix) {
    super(graphic, inputee, imageObj, worker, mapHV, flags, gl, scriptprefix);
    this.graphic = graphic;
    this.scriptprefix = scriptprefix;
    int i;

    // Poly types keep the length and angle editors. Other types drop them in the table layout, or
    // get only one fixed vertex row in the row layout.
    if (
	(graphic instanceof GraphicPolygon) ||
	(graphic instanceof GraphicPolyline)
	) {
      interactAsPoly = true;
    } else if (newstyle) {
      showLengthAngle = false;
    } else {
      NVERT = 1;
    }

    MoiFrases mf = new MoiFrases(getClass());
    mesgPolyClosed = mf.fhint(
  "Double click to close polygon and finish drawing");
    mesgPolyOpen   = mf.fhint(
  "Double click to finish drawing");
    mesgPathClosed = mf.fhint(
  "Triple click to close path and finish drawing");
    mesgPathOpen   = mf.fhint(
  "Triple click to finish drawing");
    mesgAngle      = mf.fxyz("Angle", "heading");
    mesgLength     = mf.fxyz("Length", "heading");

    // 109: drag to move.
    if ((flags & 0x4000L) != 0) op = 109;
    else op = 0;
    // Op 0 draws. Op 101 (1*100+1) erases backward along a freehand path, so it is offered only
    // when not in poly mode. Op 109 (move by drag) is reached only through flag 0x4000 above.
    dox_op.addItem(mf, "Click & Draw", scriptprefix+"Click & Draw", 0, true);
    if (!interactAsPoly) {
      dox_op.addItem(mf, "Click & Erase",
		     scriptprefix+"Click & Erase", 1*100+1, true);
    }
    // Wraps the starting op so the chooser opens on the mode just picked.
    RefIntVar opv = new RefIntVar(op);
    dox_op.setVar(opv);

    // Fill and negative apply only to closed shapes. For open ones on_fill and on_mask stay null,
    // and every later use checks for that.
    if (this.graphic.polygon) {
      on_fill = new MuiOnInput(this,
	  new RefIntVar(this.graphic.fill?1:0),
	  -1, 1, mf, "Fill", true, true, 0);
      on_mask = new MuiOnInput(this,
	  new RefIntVar(this.graphic.mask?1:0),
	  -1, 1, mf, "Negative", scriptprefix+"Negative", true, true, 0);
    }
    // Thickness ranges from 1 to 1001 and steps by 2.
    ni_thickness = new MuiNumInput(this, mf,
				   "Thickness", scriptprefix+"Thickness",
				   new RefIntVar(this.graphic.thickness),
				   new MoiConstraintLongOdd(1, 1001, true),
				   new MoiStrLong(10),
				   new MoiIncDecLong(2),
				   MuiStyle.intWidth,
				   0x40410000|
				   muiNumInputOptions);

    // The lower bound of 1 keeps at least one vertex, which setMuiInput needs because it always
    // reads v[n].
    ni_vertN = new MuiNumInput(this, mf,
			   "Vertices", scriptprefix+"Vertices",
			   new RefIntVar(this.graphic.vertices.length),
			   new MoiConstraintLong(1, Integer.MAX_VALUE),
			   new MoiStrLong(10),
			   new MoiIncDecLong(1),
			   MuiStyle.intWidth,
			   0x40410000|
			   muiNumInputOptions);

    // Builds the fixed rows for the first NVERT vertices. Each row has x and y inputs and, from
    // the second vertex on, a length and angle pair. Angles are limited to ±2π and step by 5
    // degrees.
    if (!newstyle) {
      for (i=0; i < NVERT; i++) {
	ni_vertex[i*2+0] = new MuiNumInput(this, mf,
		"Vertex "+i+", "+X(),
		scriptprefix+"Vertex "+i+", X/H",
		new RefDblVar(0),
		new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE),
		new MoiStrDbl(102, 2, MuiStyle.intWidth),
		new MoiIncDecDbl(1),
		MuiStyle.intWidth,
		0x420000|
		muiNumInputOptions);
	ni_vertex[i*2+1] = new MuiNumInput(this, mf,
		"Vertex "+i+", "+Y(),
		scriptprefix+"Vertex "+i+", Y/V",
		new RefDblVar(0),
		new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE),
		new MoiStrDbl(102, 2, MuiStyle.intWidth),
		new MoiIncDecDbl(1),
		MuiStyle.intWidth,
		0x440000|
		muiNumInputOptions);
	if (i > 0) {
	  ni_vector[i*2+0] = new MuiNumInput(this, mf,
		"Vector "+i+", Length",
		scriptprefix+"Vector "+i+", Length",
		new RefDblVar(0),
		new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE),
		new MoiStrDbl(102, 2, MuiStyle.intWidth),
		new MoiIncDecDbl(1),
		MuiStyle.intWidth,
		0x420000|
		muiNumInputOptions);
	  ni_vector[i*2+1] = new MuiNumInput(this, mf,
		"Vector "+i+", Angle",
		scriptprefix+"Vector "+i+", Angle",
		new RefDblVar(0),
		new MoiConstraintDblAngle(
		    -Math.PI*2, +Math.PI*2),
		new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
		new MoiIncDecDblAngle(MathX.toRadians(5)),
		MuiStyle.intWidth,
		0x440000|
		muiNumInputOptions);
	}
      }
      ni_vertNx = new MuiNumInput(this, mf,
	  "Vertex ?, "+X(),
	  scriptprefix+"Vertex ?, X/H",
	  new RefDblVar(0),
	  new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE),
	  new MoiStrDbl(102, 2, MuiStyle.intWidth),
	  new MoiIncDecDbl(1),
	  MuiStyle.intWidth,
	  0x420000|
	  muiNumInputOptions);
      ni_vertNy = new MuiNumInput(this, mf,
	  "Vertex ?, "+Y(),
	  scriptprefix+"Vertex ?, Y/V",
	  new RefDblVar(0),
	  new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE),
	  new MoiStrDbl(102, 2, MuiStyle.intWidth),
	  new MoiIncDecDbl(1),
	  MuiStyle.intWidth,
	  0x440000|
	  muiNumInputOptions);
      ni_vertNl = new MuiNumInput(this, mf,
	  "Vector ?, Length",
	  scriptprefix+"Vector ?, Length",
	  new RefDblVar(0),
	  new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE),
	  new MoiStrDbl(102, 2, MuiStyle.intWidth),
	  new MoiIncDecDbl(1),
	  MuiStyle.intWidth,
	  0x420000|
	  muiNumInputOptions);
      ni_vertNa = new MuiNumInput(this, mf,
	  "Vector ?, Angle",
	  scriptprefix+"Vector ?, Angle",
	  new RefDblVar(0),
	  new MoiConstraintDblAngle(
	      -Math.PI*2, +Math.PI*2),
	  new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
	  new MoiIncDecDblAngle(MathX.toRadians(5)),
	  MuiStyle.intWidth,
	  0x420000|
	  muiNumInputOptions);
      ni_vertNn = new MuiNumInput(this, mf,
	  "Vertex ?", scriptprefix+"Vertex ?", new RefIntVar(0),
	  new MoiConstraintLong(0, Integer.MAX_VALUE),
	  new MoiStrLong(10),
	  new MoiIncDecLong(1),
	  MuiStyle.intWidth,
	  0x40410000|
	  muiNumInputOptions);
    }
    // The table has one row per vertex and is fed by this panel's coordTo* methods, since the
    // panel is passed as its data source.
    if (newstyle) {
      pan_cord = new MuiTable(this, scriptprefix+"Vertices", this,
	  showLengthAngle ? 4 : 2, graphic.vertices.length,
	  MuiStyle.tableFont());
      ni_vertNx = new MuiNumInput(this, null,
	  "Vertex "+X(),
	  scriptprefix+"Vertex "+X(),
	  new RefDblVar(0),
	  new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE),
	  new MoiStrDbl(102, 2, MuiStyle.intWidth),
	  new MoiIncDecDbl(1),
	  MuiStyle.intWidth,
	  0x420000|
	  muiNumInputOptions);
      ni_vertNy = new MuiNumInput(this, null,
	  "Vertex "+Y(),
	  scriptprefix+"Vertex "+Y(),
	  new RefDblVar(0),
	  new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE),
	  new MoiStrDbl(102, 2, MuiStyle.intWidth),
	  new MoiIncDecDbl(1),
	  MuiStyle.intWidth,
	  0x440000|
	  muiNumInputOptions);
      ni_vertNl = new MuiNumInput(this, null,
	  "Vector Length",
	  scriptprefix+"Vector Length",
	  new RefDblVar(0),
	  new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE),
	  new MoiStrDbl(102, 2, MuiStyle.intWidth),
	  new MoiIncDecDbl(1),
	  MuiStyle.intWidth,
	  0x420000|
	  muiNumInputOptions);
      ni_vertNa = new MuiNumInput(this, null,
	  "Vector Angle",
	  scriptprefix+"Vector Angle",
	  new RefDblVar(0),
	  new MoiConstraintDblAngle(
	      -Math.PI*2, +Math.PI*2),
	  new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
	  new MoiIncDecDblAngle(MathX.toRadians(5)),
	  MuiStyle.intWidth,
	  0x420000|
	  muiNumInputOptions);
      ni_vertNn = new MuiNumInput(this, mf,
	  "Vertex #", scriptprefix+"Vertex #", new RefIntVar(0),
	  new MoiConstraintLong(0, Integer.MAX_VALUE),
	  new MoiStrLong(10),
	  new MoiIncDecLong(1),
	  MuiStyle.intWidth,
	  0x40410000|
	  muiNumInputOptions);
      labelCordN(0);
    }

    // Poly mode finishes on a double click and freehand mode on a triple click. The closed or open
    // wording follows graphic.polygon.
    Frase hintf = interactAsPoly ?
	(this.graphic.polygon ? mesgPolyClosed : mesgPolyOpen) :
	(this.graphic.polygon ? mesgPathClosed : mesgPathOpen);
    // Splits the hint into label-sized Frases for the hint font at width MuiStyle.intWidth
    // (intWidth*2/2). Each piece becomes a label that starts hidden and is shown by setDisable
    // while drawing.
    Frase[] hintFrases = Frase.roff(MuiStyle.hintFont(),
	  MuiStyle.getFieldSize(MuiStyle.intWidth*2/2,
				MuiStyle.hintFont()).width,
	  hintf);
    lbl_hints = new MuiLabel[hintFrases.length];
    for (i=0; i < hintFrases.length; i++) {
      lbl_hints[i] = new MuiLabel(hintFrases[i],
	    MuiStyle.hintFont(),
	    MuiStyle.notehighlightColor);
      lbl_hints[i].setVisible(false);
    }

    // The order matters. setMuiInput reads ni_vertNn and the vertex inputs built above, and
    // setDisable reads lbl_hints[0], so both must follow the creation code.
    setMuiInput();
    setMuiConstraints();

    setDisable();

    MuiPanel controlpan = new MuiPanel(new GridBagLayout());

    // Each of these flag bits hides one control when set. Flag 0x1000000 works the other way and
    // adds the thickness input, and 0x2000000 picks the stacked layout further down.
    if ((flags & 0x40000L) == 0) {
      AwtX.gridBagAdd(controlpan, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		      on_interact,
		      MuiStyle.getScaledVerticalInsets(0,50));
    }
    if ((flags & 0x800000L) == 0) {
      AwtX.gridBagAdd(controlpan, 0, -1, 1, 1, GridBagConstraints.WEST,
		      on_visible);
    }
    if (on_fill != null &&
	(flags & 0x20000L) == 0) {
      AwtX.gridBagAdd(controlpan, 0, -1, 1, 1, GridBagConstraints.WEST,
		      on_fill);
    }
    if (on_mask != null &&
	(flags & 0x100000L) == 0) {
      AwtX.gridBagAdd(controlpan, 0, -1, 1, 1, GridBagConstraints.WEST,
		    on_mask);
    }
    if ((flags & 0x200000L) == 0) {
      AwtX.gridBagAdd(controlpan, 0, -1, 1, 2, GridBagConstraints.WEST,
		      dox_op);
    }
    if ((flags & 0x80000L) == 0) {
      AwtX.gridBagAdd(controlpan, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		      btn_mark,
		      MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(controlpan, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		      btn_markseq);
    }

    // Stacks the hint lines right-aligned, with vertical spacing only above the first one.
    MuiPanel hintpan = new MuiPanel(new GridBagLayout());
    for (i=0; i < lbl_hints.length; i++)
	AwtX.gridBagAdd(hintpan, 0, -1, 1, 1, GridBagConstraints.EAST,
			lbl_hints[i],
			i == 0 ? MuiStyle.getScaledVerticalInsets() :
			new Insets(0,0,0,0));

    MuiPanel inputpan = new MuiPanel(new GridBagLayout());
    if (txt_type != null)
	AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
			txt_type);
    if ((flags & 0x4000000L) == 0) {
      if (txt_units != null)
	  AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
			  txt_units);
      if (lst_units != null)
	  AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
			  lst_units);
    }
    if ((flags & 0x400000L) == 0) {
      AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
		      ni_origx);
      AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
		      ni_origy);
    }
    AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	ni_vertN);
    if ((flags & 0x10000L) == 0)
    AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	pck_color);

    // Thickness appears only when this flag bit is set, unlike the hide bits around it.
    if ((flags & 0x1000000L) != 0)
    AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	ni_thickness);

    if (!newstyle) {
      for (i=0; i < NVERT; i++) {
	AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	    ni_vertex[i*2+0]);
	AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	    ni_vertex[i*2+1]);
	if (showLengthAngle && i > 0) {
	  AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	      ni_vector[i*2+0]);
	  AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	      ni_vector[i*2+1]);
	}
      }
      AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	  ni_vertNn);
      AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	  ni_vertNx);
      AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	  ni_vertNy);
      if (showLengthAngle) {
	AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	    ni_vertNl);
	AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	    ni_vertNa);
      }
    }
    if (newstyle) {
      AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	  ni_vertNn,
	  MuiStyle.getScaledVerticalInsets(100));
      if (showLengthAngle) {
	AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	    ni_vertNx);
	AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	    ni_vertNy);
	AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	    ni_vertNl);
	AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	    ni_vertNa,
	    MuiStyle.getScaledVerticalInsets(0,50));
      } else {
	AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	    ni_vertNx);
	AwtX.gridBagAdd(inputpan, 1, -1, 1, 1, GridBagConstraints.EAST,
	    ni_vertNy,
	    MuiStyle.getScaledVerticalInsets(0,50));
      }
    }

    // Flag 0x2000000 stacks the controls above the inputs. Otherwise they sit side by side. In the
    // table layout the vertex table fills the centre in both cases.
    swingSetLayout(new BorderLayout());
    if (!newstyle) {
      if ((flags & 0x2000000L) != 0) {
	swingAdd(BorderLayout.CENTER, controlpan);
	swingAdd(BorderLayout.SOUTH, new MuiBorderPanel(inputpan, null, null, null,
					 hintpan));
      } else {
	swingAdd(BorderLayout.CENTER, new MuiBorderPanel(controlpan, null, null, null,
					  hintpan));
	swingAdd(BorderLayout.EAST, inputpan);
      }
    }
    if (newstyle) {
      if ((flags & 0x2000000L) != 0) {
	swingAdd(BorderLayout.NORTH,
		 new MuiBorderPanel(null, null, controlpan, null,
				    new MuiBorderPanel(inputpan, null, null,
						       null, hintpan)));
	swingAdd(BorderLayout.CENTER,
		 new MuiBox1("", pan_cord));
      } else {
	swingAdd(BorderLayout.NORTH,
		 new MuiBorderPanel(null, null,
				    new MuiBorderPanel(controlpan, null, null,
						       null, hintpan),
				    inputpan,
				    null));
	swingAdd(BorderLayout.CENTER,
		 new MuiBox1("", pan_cord));
      }
    }

    hook();
  }

  /**
   * In poly mode the vertex count can be edited only while interaction is off. Thickness is
   * enabled only for unfilled shapes, and negative only for filled ones.
   */
  @Override
  void setDisable() {
    if (interactAsPoly) {
      ni_vertN.setActive(interact == 0, 4);
    } else {
      ni_vertN.setActive(true, 0);
    }
    if (ni_thickness != null) {
      ni_thickness.setActive(interact == 0 && !graphic.fill, 0);
    }
    if (on_fill != null) {
      on_fill.setActive(interact == 0, 0);
    }
    if (on_mask != null) {
      on_mask.setActive(interact == 0 && graphic.fill, 0);
    }
    // Hints show while a shape is in progress (clicks > 0), or while draw mode is selected with
    // interaction on.
    boolean mdorn = clicks > 0 || (op == 0 && interact != 0);
    // Relayout happens only when hint visibility actually changes, not on every call.
    if (lbl_hints[0].isVisible() != mdorn) {
      for (int i=0; i < lbl_hints.length; i++)
	  lbl_hints[i].setVisible(mdorn);
      invalidate();
      validate();
    }
    // Marking is enabled only when an image is attached and it is read-write.
    btn_mark.setEnabled(imageobj != null && imageobj.isReadWrite());
    btn_markseq.setEnabled(imageobj != null && imageobj.isReadWrite());
    super.setDisable();
  }

  /**
   * Bounds the selected vertex index to the current array. Callers run this after each change in
   * vertex count and before setMuiInput, which indexes v[n] with that value.
   */
  void setMuiConstraints() {
    ni_vertNn.setConstraintsAndFix(new MoiConstraintLong(0, graphic.vertices.length-1));
  }

  /**
   * Reloads every input from the graphic. vw holds one length and angle entry per edge, where
   * entry k+1 describes the edge from vertex k to vertex k+1. A closing edge is requested only for
   * a polygon that is not being drawn.
   */
  @Override
  void setMuiInput() {
    int i;

    Jpxyd[] v = graphic.vertices;
    Jpxyd[] vw = graphic.toVectors(v, (graphic.polygon && interact == 0));

    ni_vertN.setVar(new RefIntVar(v.length));

    if (!newstyle) {
      for (i=0; i < NVERT; i++) {
	if (i < v.length) {
	  ni_vertex[i*2+0].setVar(new RefDblVar(v[i].xd));
	  ni_vertex[i*2+1].setVar(new RefDblVar(v[i].yd));
	  ni_vertex[i*2+0].setActive(true, 0);
	  ni_vertex[i*2+1].setActive(true, 0);
	  if (i > 0) {
	    ni_vector[i*2+0].setVar(new RefDblVar(vw[i].xd));
	    ni_vector[i*2+1].setVar(new RefDblVar(vw[i].yd));
	    ni_vector[i*2+0].setActive(true, 0);
	    ni_vector[i*2+1].setActive(true, 0);
	  }
	} else {
	  ni_vertex[i*2+0].setVar(new RefDblVar(0));
	  ni_vertex[i*2+1].setVar(new RefDblVar(0));
	  ni_vertex[i*2+0].setActive(false, 0);
	  ni_vertex[i*2+1].setActive(false, 0);
	  if (i > 0) {
	    ni_vector[i*2+0].setVar(new RefDblVar(0));
	    ni_vector[i*2+1].setVar(new RefDblVar(0));
	    ni_vector[i*2+0].setActive(false, 0);
	    ni_vector[i*2+1].setActive(false, 0);
	  }
	}
      }
    }
    if (newstyle) {
      // Resizes the table only when the row count changes, then refreshes its cells through
      // coordToValue.
      if (pan_cord.getDimensions().y != graphic.vertices.length)
	  pan_cord.setDimensions(showLengthAngle ? 4 : 2, graphic.vertices.length);
      pan_cord.updateCells();
    }

    int n = ((RefInt) ni_vertNn.getTheVar()).get();
    ni_vertNx.setVar(new RefDblVar(v[n].xd));
    ni_vertNy.setVar(new RefDblVar(v[n].yd));

    // The last vertex of an open shape has no outgoing edge, so its length and angle are zeroed
    // and disabled.
    if (n+1 < vw.length) {
      ni_vertNl.setVar(new RefDblVar(vw[n+1].xd));
      ni_vertNa.setVar(new RefDblVar(vw[n+1].yd));
      ni_vertNl.setActive(true, 0);
      ni_vertNa.setActive(true, 0);
    } else {
      ni_vertNl.setVar(new RefDblVar(0));
      ni_vertNa.setVar(new RefDblVar(0));
      ni_vertNl.setActive(false, 0);
      ni_vertNa.setActive(false, 0);
    }

    if (on_fill != null)
	on_fill.setVar(new RefIntVar(graphic.fill ? 1 : 0));
    if (on_mask != null)
	on_mask.setVar(new RefIntVar(graphic.mask ? 1 : 0));
    ni_thickness.setVar(new RefIntVar(graphic.thickness));

    super.setMuiInput();
  }

  // _____________________________________________________________________________
  //
  // Mui input actions.
  // _____________________________________________________________________________
  //
  void labelCordN(int cordn) {
    // No label to update.
  }

  /**
   * Table selections arrive as int[] or long[], with the row in index 1. They only move the
   * selected vertex and refresh, returning before the superclass sees them.
   */
  @Override
  public void muiAction(Object src,
		     Object value,
		     Object extra) {
    int i;

    if (src.equals(pan_cord) && value instanceof int[]) {
      int[] kord = (int[]) value;
      labelCordN(kord[1]);
      ni_vertNn.setVarAndScript(new RefIntVar(kord[1]));
      setMuiInput();
      return;
    } else if (src.equals(pan_cord) && value instanceof long[]) {
      long[] kord = (long[]) value;
      labelCordN((int) kord[1]);
      ni_vertNn.setVarAndScript(new RefIntVar((int) kord[1]));
      setMuiInput();
      return;
    }

    if (src.equals(ni_vertNn)) {
      labelCordN(((RefInt) ni_vertNn.getTheVar()).get());
      setMuiInput();
      return;
    } else if (src.equals(ni_vertN)) {
      // Builds a new array of the requested size. Existing vertex objects are reused, so shrinking
      // drops the tail and growing pads with points at (0,0). Example: going from [A,B] to 4 gives
      // [A,B,(0,0),(0,0)].
      synchronized (this) {
	Jpxyd[] nv = new Jpxyd[((RefInt) ni_vertN.getTheVar()).get()];
	Jpxyd[] v = graphic.vertices;
	for (i=0; i < nv.length; i++) {
	  if (i < v.length) nv[i] = graphic.vertices[i];
	  else nv[i] = new Jpxyd(0, 0);
	}
	graphic.setVertices(nv);
      }
      if (newstyle) {
	setMuiConstraints();
	setMuiInput();
	labelCordN(((RefInt) ni_vertNn.getTheVar()).get());
      } else {
	setMuiConstraints();
      }
    } else if (src.equals(ni_vertNx) || src.equals(ni_vertNy)) {
      // Writes both inputs into the selected vertex. The origin is kept at vertex 0, and
      // setVertices is called again with the same array so the change takes effect.
      synchronized (this) {
	int n = ((RefInt) ni_vertNn.getTheVar()).get();
	Jpxyd[] vert = graphic.vertices;
	vert[n].xd = ((RefDbl) ni_vertNx.getTheVar()).get();
	vert[n].yd = ((RefDbl) ni_vertNy.getTheVar()).get();
	graphic.origin.xd = vert[0].xd;
	graphic.origin.yd = vert[0].yd;
	graphic.setVertices(graphic.vertices);
      }
    } else if (src.equals(ni_vertNl) || src.equals(ni_vertNa)) {
      // Places the next vertex from the selected one using polar length and angle. Example: vertex
      // n at (2,3), l=5, a=0 puts vertex n+1 at (7,3). On a polygon's last vertex the closing edge
      // moves vertex 0 instead.
      synchronized (this) {
	int n = ((RefInt) ni_vertNn.getTheVar()).get();
	Jpxyd[] vert = graphic.getVertices();
	double l = ((RefDbl) ni_vertNl.getTheVar()).get();
	double a = ((RefDbl) ni_vertNa.getTheVar()).get();
	if (n+1 < vert.length) {
	  vert[n+1].xd = vert[n].xd + Math.cos(a) * l;
	  vert[n+1].yd = vert[n].yd + Math.sin(a) * l;
	} else if (graphic.polygon && n == vert.length-1) {
	  vert[0].xd = vert[n].xd + Math.cos(a) * l;
	  vert[0].yd = vert[n].yd + Math.sin(a) * l;
	}
	graphic.origin.xd = vert[0].xd;
	graphic.origin.yd = vert[0].yd;
	graphic.setVertices(vert);
      }
    } else if (src.equals(ni_thickness)) {
      graphic.thickness = ((RefInt) ni_thickness.getTheVar()).get();
    } else if (src instanceof MuiNumInput) {
      // Old row-layout inputs. i&~1 finds the even slot of a pair, so editing either x or y reads
      // both values. Example: i=3 gives slots 2 and 3 for vertex 1.
      synchronized (this) {
	for (i=0; i < ni_vertex.length; i++) {
	  if (src == ni_vertex[i]) {
	    Jpxyd[] v = graphic.vertices;
	    if (i/2 < v.length) {
	      v[i/2].xd = ((RefDbl) ni_vertex[(i&~1)+0].getTheVar()).get();
	      v[i/2].yd = ((RefDbl) ni_vertex[(i&~1)+1].getTheVar()).get();
	    }
	    graphic.setVertices(v);
	    break;
	  }
	}
	for (i=0; i < ni_vector.length; i++) {
	  if (src == ni_vector[i]) {
	    Jpxyd[] v = graphic.getVertices();
	    if (i/2+1 < v.length) {
	      double l = ((RefDbl) ni_vector[(i&~1)+0].getTheVar()).get();
	      double a = ((RefDbl) ni_vector[(i&~1)+1].getTheVar()).get();
	      v[i/2+1].xd = v[i/2].xd + Math.cos(a) * l;
	      v[i/2+1].yd = v[i/2].yd + Math.sin(a) * l;
	    }
	    graphic.setVertices(v);
	    break;
	  }
	}
      }
    }

    // Fill changes which of thickness and negative are enabled, so setDisable runs again before
    // the redraw.
    if (on_fill != null && src.equals(on_fill)) {
      graphic.fill = on_fill.getTheVar().get() == 1;
      setDisable();
      redraw();
    }
    if (on_mask != null && src.equals(on_mask)) {
      graphic.mask = on_mask.getTheVar().get() == 1;
      redraw();
    }

    super.muiAction(src, value, null);
  }

  // _____________________________________________________________________________
  //
  // interaction - creating polygon.
  // _____________________________________________________________________________
  //
  private int clicks = 0;
  private double clickx;
  private double clicky;
  private int drawing = 0;

  /**
   * Switching between draw (0) and erase (101) keeps an open path, so the user can erase back
   * along it and continue. Any other op change ends the drawing.
   */
  @Override
  void resetClicks(int oldop, int newop) {
    if (oldop == 0 && newop == 1*100+1) { return; }
    if (oldop == 1*100+1 && newop == 0) { return; }
    resetClicks();
  }

  @Override
  void resetClicks() {
    clicks = 0;
    drawing = 0;
    setDisable();
  }

  /**
   * The position from the previous press or drag. Drag-to-move shifts the origin by the change
   * from it.
   */
  private Jpxyd mm = new Jpxyd();

  /**
   * Handle mouse clicks, moves and drags.
   */
  @Override
  public void idClick(Jpximage i, ImageMapVGA mv, Point p, int idButtonCode) {
    int j;

    if (!isShowing()) return;
    if (interact == 0) return;
    Jpxy hc = mv.mapVGAtoI(new Jpxy(p.x, p.y), false);
    if (hc == null) return;
    Jpxyd hm;
    if (mapHV!=null) hm = mapHV.mapXYtoHV(hc);
    else hm = new Jpxyd(hc.x, hc.y);

    if (interactAsPoly) {
    switch (idButtonCode) {
      case MouseEvent.MOUSE_PRESSED: // pressed
        if (op == 0) {
          // The first press makes two equal vertices: a fixed start point and a rubber-band end
          // point that later moves follow.
          if (clicks == 0) {
            // Start at first point.
            Jpxyd[] nv = new Jpxyd[2];
            nv[0] = new Jpxyd(hm.xd, hm.yd);
            nv[1] = new Jpxyd(hm.xd, hm.yd);
            graphic.setVertices(nv);
            if (notifee != null) notifee.muiAction(this, graphic, null);
            setMuiConstraints();
            ni_vertNn.setVar(new RefIntVar(nv.length-1));
            setMuiInput();
            idDraw(i, mv);
            clicks++;
            setDisable();
            return;
          } else {
            // A press adds a point unless it lands exactly on the second-to-last vertex, the point
            // fixed by the previous press. That repeat is the double click that finishes. Example:
            // press A gives [A,A], a move to B gives [A,B], press B gives [A,B,B], and pressing B
            // again finishes.
            if (!(graphic.vertices.length > 2 &&
                  hm.xd == graphic.vertices[graphic.vertices.length-2].xd &&
                  hm.yd == graphic.vertices[graphic.vertices.length-2].yd)) {
              Jpxyd[] nv = new Jpxyd[graphic.vertices.length + 1];
              for (j=0; j < graphic.vertices.length; j++) {
                nv[j] = graphic.vertices[j];
              }
              nv[nv.length-1] = new Jpxyd(hm.xd, hm.yd);
              graphic.setVertices(nv);
              if (notifee != null) notifee.muiAction(this, graphic, null);
              setMuiConstraints();
              ni_vertNn.setVar(new RefIntVar(nv.length-1));
              labelCordN(((RefInt) ni_vertNn.getTheVar()).get());
              setMuiInput();
              idDraw(i, mv);
              clicks++;
              setDisable();
              return;
            }
            if (clicks == 0) {
              return;
            }
            // Finishing first drops a last point that coincides with the start, as when a polygon
            // is closed by clicking its first vertex. It then drops the rubber-band duplicate, so
            // [A,B,B] becomes [A,B].
            if (graphic.vertices[graphic.vertices.length-1].xd ==
                graphic.vertices[0].xd &&
                graphic.vertices[graphic.vertices.length-1].yd ==
                graphic.vertices[0].yd) {
              Jpxyd[] nv = new Jpxyd[graphic.vertices.length - 1];
              System.arraycopy(graphic.vertices, 0, nv, 0, graphic.vertices.length - 1);
              graphic.setVertices(nv);
            }
            if (graphic.vertices.length >= 2 &&
                graphic.vertices[graphic.vertices.length-1].xd ==
                graphic.vertices[graphic.vertices.length-2].xd &&
                graphic.vertices[graphic.vertices.length-1].yd ==
                graphic.vertices[graphic.vertices.length-2].yd) {
              Jpxyd[] nv = new Jpxyd[graphic.vertices.length - 1];
              System.arraycopy(graphic.vertices, 0, nv, 0, graphic.vertices.length - 1);
              graphic.setVertices(nv);
            }
            if (notifee != null) notifee.muiAction(this, graphic, null);
            setMuiConstraints();
            setMuiInput();
            clicks = 0;
            idDraw(i, mv);
            setDisable();
            // Finish drawing: turn interaction off.
            on_interact.setVar(new RefIntVar(0));
            super.muiAction(on_interact, on_interact.getTheVar(), null);
            return;
          }
        } else {
          // Outside draw mode a press only records where a later drag starts.
          mm = hm;
        }
        break;
      case MouseEvent.MOUSE_MOVED: // moved
      case MouseEvent.MOUSE_DRAGGED: // dragged
        if (op == 0) {
          if (clicks == 0) {
            return;
          }
          // The end vertex is moved in place to follow the pointer. idDraw works on its own copy,
          // so the previous image can still be undone.
          Jpxyd[] nv = graphic.vertices;
          nv[nv.length-1].xd = hm.xd;
          nv[nv.length-1].yd = hm.yd;
          graphic.setVertices(nv);
          if (notifee != null) notifee.muiAction(this, graphic, null);
          setMuiConstraints();
          setMuiInput();
          idDraw(i, mv);
          return;
        } else if (op == 109 && idButtonCode == MouseEvent.MOUSE_DRAGGED) {
          // Drag to move.
          graphic.setOrigin(graphic.origin.xd + hm.xd - mm.xd, graphic.origin.yd + hm.yd - mm.yd);
          mm = hm;
          if (notifee != null) notifee.muiAction(this, graphic, null);
          setMuiInput();
          idDraw(i, mv);
          return;
        }
        break;
      default: return;
    }
    } else {
    switch (idButtonCode) {
      case MouseEvent.MOUSE_PRESSED: // pressed
	// A press in draw mode with no open path starts one with a single vertex and records the press
	// spot for counting repeats.
	if (op == 0 && drawing == 0) {
	  // Start at first point.
	  Jpxyd[] nv = new Jpxyd[1];
	  nv[0] = new Jpxyd(hm.xd, hm.yd);
	  graphic.setVertices(nv);
	  if (notifee != null) notifee.muiAction(this, graphic, null);
	  setMuiConstraints();
	  setMuiInput();
	  idDraw(i, mv);
	  drawing++;
	  clicks = 0;
	  setDisable();
	  clickx = hm.xd;
	  clicky = hm.yd;
	  return;
	}
	// A press at exactly the recorded spot adds to clicks, and any other spot resets the count.
	// The start press plus two more at the same point give clicks == 2, which finishes the path.
	if (drawing != 0) {
	  // Count repeated clicks at the same point; the third one finishes drawing.
	  if (clickx == hm.xd && clicky == hm.yd) {
	    clicks++;
	  } else {
	    clickx = hm.xd;
	    clicky = hm.yd;
	    clicks = 0;
	  }

	  if (clicks == 2) {
	    // Drop a last point equal to the first one or to the one before it.
	    if (graphic.vertices[graphic.vertices.length-1].xd ==
		graphic.vertices[0].xd &&
		graphic.vertices[graphic.vertices.length-1].yd ==
		graphic.vertices[0].yd) {
	      Jpxyd[] nv = new Jpxyd[graphic.vertices.length - 1];
	      System.arraycopy(graphic.vertices, 0, nv, 0, graphic.vertices.length - 1);
	      graphic.setVertices(nv);
	    }
	    if (graphic.vertices.length >= 2 &&
		graphic.vertices[graphic.vertices.length-1].xd ==
		graphic.vertices[graphic.vertices.length-2].xd &&
		graphic.vertices[graphic.vertices.length-1].yd ==
		graphic.vertices[graphic.vertices.length-2].yd) {
	      Jpxyd[] nv = new Jpxyd[graphic.vertices.length - 1];
	      System.arraycopy(graphic.vertices, 0, nv, 0, graphic.vertices.length - 1);
	      graphic.setVertices(nv);
	    }
	    if (notifee != null) notifee.muiAction(this, graphic, null);
	    setMuiConstraints();
	    setMuiInput();
	    drawing = 0;
	    clicks = 0;
	    setDisable();
	    idDraw(i, mv);
	    // Finish drawing: turn interaction off.
	    on_interact.setVar(new RefIntVar(0));
	    super.muiAction(on_interact, on_interact.getTheVar(), null);
	    return;
	  }
	}
	// In move mode the press records where the drag starts.
	if (op == 109) {
	  mm = new Jpxyd(hm.xd, hm.yd);
	}
      // Case MOUSE_PRESSED falls through here, so a press in draw mode also adds a point, just as a drag
      // does.
      case MouseEvent.MOUSE_DRAGGED: // dragged
	// In erase mode, a drag within 5 units of the last vertex on both axes removes that vertex.
	// Dragging back along the path therefore peels it off one vertex per event, and the first
	// vertex always stays.
	if (op == 1*100+1 && drawing > 0) {
	  Jpxyd[] nv = graphic.vertices;
	  if (nv.length > 1 &&
	      Math.abs(graphic.vertices[graphic.vertices.length-1].xd - hm.xd) <= 5 &&
	      Math.abs(graphic.vertices[graphic.vertices.length-1].yd - hm.yd) <= 5) {
	    nv = new Jpxyd[nv.length - 1];
	    System.arraycopy(graphic.vertices, 0, nv, 0, graphic.vertices.length - 1);
	    graphic.setVertices(nv);
	    if (notifee != null) notifee.muiAction(this, graphic, null);
	    setMuiConstraints();
	    setMuiInput();
	    idDraw(i, mv);
	  }
	}
	if (op == 109) {
	  // Drag to move.
	  graphic.setOrigin(graphic.origin.xd + hm.xd - mm.xd, graphic.origin.yd + hm.yd - mm.yd);
	  mm = hm;
	  if (notifee != null) notifee.muiAction(this, graphic, null);
	  setMuiInput();
	  idDraw(i, mv);
	  return;
	}
	// Only draw mode goes on to add points; erase mode stops here.
	if (op != 0) {
	  return;
	}
	// Add a point where pressed or dragged, unless it is the same as the last one.
	if (
	    graphic.vertices.length > 0 &&
	    graphic.vertices[graphic.vertices.length-1].xd == hm.xd &&
	    graphic.vertices[graphic.vertices.length-1].yd == hm.yd
	    ) {
	  return;
	} else {
	  // Each press or drag at a new position appends a vertex and selects it. A repeat of the last
	  // position adds nothing.
	  Jpxyd[] nv = new Jpxyd[graphic.vertices.length + 1];
	  System.arraycopy(graphic.vertices, 0, nv, 0, graphic.vertices.length);
	  nv[nv.length-1] = new Jpxyd(hm.xd, hm.yd);
	  graphic.setVertices(nv);
	  if (notifee != null) notifee.muiAction(this, graphic, null);
	  setMuiConstraints();
	  ni_vertNn.setVar(new RefIntVar(nv.length-1));
	  labelCordN(((RefInt) ni_vertNn.getTheVar()).get());
	  setMuiInput();
	  idDraw(i, mv);
	  return;
	}
      default: return;
    }
    }
  }

  // Save render settings for pixel-setting id* functions.
  private Jpxyd[] vert = null;
  private int vertn = 0;
  private int type;
  private boolean fill;
  private boolean mask;
  private int thickness;

  /**
   * Render the represented graphic.
   */
  @Override
  public void idDraw(Jpximage i, ImageMapVGA mv) {
    // Undoes the previous drawing first, then copies both the array and each point. The copy is
    // needed because idClick changes vertices in place, and without it idRemove would draw
    // different pixels.
    idRemove(i, mv);
    vert = graphic.vertices.clone();
    for (int j=0; j < vert.length; j++)
      vert[j] = (Jpxyd) graphic.vertices[j].clone();
    vertn = graphic.vertices.length;
    // 3: polygon, 8: polyline
    type = graphic.polygon ? 3 : 8;

    // Remove any duplicate vertices.
    for (int j=0; j < vertn-1; j++) {
      if (vert[j].xd == vert[j+1].xd && vert[j].yd == vert[j+1].yd) {
	System.arraycopy(vert, j+2, vert, j+1, vertn-j-2);
	vertn--;
      }
    }

    // While a shape is still being drawn it is shown as an open line (type 8), even for a polygon.
    if (clicks != 0 || drawing != 0) {
      vertn = Math.max(0, vertn--);
      type = 8;
    }

    fill = graphic.fill;
    mask = graphic.mask;
    thickness = graphic.thickness;
    // With no image only the snapshot is taken. Render errors are logged, not thrown.
    if (i != null) {
      try {
	GraphicPL.render(vert, vertn, type, fill, mask, thickness, i, mv,
	    mapHV != null ? mapHV : ImageMapHVNop.mapHV,
	    120, XORpixel, null, null);
      } catch (JpxerrnoException e) {
	ErrLog.post(null, e);
      }
    }
  }

  /**
   * Undo render of the represented graphic.
   */
  @Override
  public void idRemove(Jpximage i, ImageMapVGA mv) {
    // Does nothing without a snapshot. Clearing vert afterwards keeps a second call from drawing
    // the pixels back.
    if (vert != null) {
      if (i != null) {
	try {
	  GraphicPL.render(vert, vertn, type, fill, mask, thickness, i, mv,
	      mapHV != null ? mapHV : ImageMapHVNop.mapHV,
	      120, XORpixel, null, null);
	} catch (JpxerrnoException e) {
	  ErrLog.post(null, e);
	}
      }
      vert = null;
    }
  }

  /**
   * Forget the saved render state without undoing it.
   */
  @Override
  public void idReset(Object o, ImageMapVGA mv) {
    // Drops the snapshot without touching pixels, so the next idRemove draws nothing.
    vert = null;
  }

  // _____________________________________________________________________________
  //
  // Rendering onto other images.
  // _____________________________________________________________________________
  //

  @Override
  public void ipPaint(Jpximage i, ImageMapVGA mv) {
    // Paints the graphic itself through its own renderer, not the XORpixel preview.
    graphic.renderOnVGA(i, mv, mapHV);
  }

  // _____________________________________________________________________________
  //
  // Misc.
  // _____________________________________________________________________________
  //

  @Override
  public boolean isBeingEdited() {
    // True while a poly shape has points placed or a freehand path is open.
    return (clicks != 0 || drawing != 0);
  }

  @Override
  public String coordToValue(MuiTable pan,
			     int x,
			     int y) {
    // Columns 0 and 1 hold the row vertex's x and y, and columns 2 and 3 hold the length and angle
    // of the edge leaving it (vectors index y+1). The input formatters are reused so table and
    // fields show the same text. Out-of-range cells give "".
    switch (x) {
      case 0:
	Jpxyd[] v = graphic.vertices;
	if (y < v.length) {
	  return ni_vertNx.getStr().valueStr(new RefDblVar(v[y].xd));
	}
	break;
      case 1:
	v = graphic.vertices;
	if (y < v.length) {
	  return ni_vertNy.getStr().valueStr(new RefDblVar(v[y].yd));
	}
	break;
      case 2:
	v = graphic.getVectors((graphic.polygon && interact == 0));
	if (y+1< v.length) {
	  return ni_vertNl.getStr().valueStr(new RefDblVar(v[y+1].xd));
	}
      case 3:
	v = graphic.getVectors((graphic.polygon && interact == 0));
	if (y+1< v.length) {
	  return ni_vertNa.getStr().valueStr(new RefDblVar(v[y+1].yd));
	}
	break;
    }
    return "";
  }

  @Override
  public String coordToScriptHeading(MuiTable pan, int x, int y) {
    return coordToHeading(pan, x, y);
  }

  @Override
  public String coordToHeading(MuiTable pan, int x, int y) {
    // The corner cell is "#", the header row names the columns, and each row header shows its
    // vertex index.
    if (y == -1 && x == -1) {
      return "#";
    }
    if (y == -1) {
      if      (x == 0) {
	return X();
      } else if (x == 1) {
	return Y();
      } else if (x == 2) {
	return mesgLength.toString();
      } else if (x == 3) {
	return mesgAngle.toString();
      }
    }
    if (x == -1) {
      return Integer.toString(y);
    }
    return "";
  }

  @Override
  public Color coordToColor(MuiTable pan, int x, int y, String valueString) {
    return MuiStyle.foreColor;
  }

  @Override
  public int coordToWidth(MuiTable pan, int x, int y, int width) {
    // Row headers are one third of MuiStyle.intWidth wide and data columns two thirds.
    if (x == -1) {
      return MuiStyle.intWidth/3;
    } else {
      return MuiStyle.intWidth*2/3;
    }
  }

}
