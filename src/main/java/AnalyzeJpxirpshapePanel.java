/*
 * Shows the measured geometry of a pixel shape (Jpxirpshape) as a single column of 13 numeric
 * fields, covering pixel count, projected width and height, axes, area, circumference, center of
 * uniform mass, radii and least moment. The constructor first builds the fields from a placeholder
 * shape, lays them out, and then calls setJpxirpshape to bind them to the shape it was given.
 * Later shapes are displayed by calling setJpxirpshape again.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class AnalyzeJpxirpshapePanel extends MuiPanel implements MuiInputee {

  /**
   * Starts as a fresh shape only so the constructor has values to build the fields from;
   * setJpxirpshape replaces it.
   */
  Jpxirpshape shape = new Jpxirpshape();
                         // description of geometry of pixels

  MuiNumInput ni_shape[] = new MuiNumInput[13];

  public AnalyzeJpxirpshapePanel(Jpxirpshape jpxirpshape) {
    MoiFrases rez = new MoiFrases(getClass());
    ni_shape[0] = new MuiNumInput(this, rez, "Number of Pixels",
		new RefDblVar(shape.n), new MoiStrDbl(
		102, 2, MuiStyle.intWidth),
						  MuiStyle.intWidth, 3);
    ni_shape[1] = new MuiNumInput(this, rez, "Width, Projected on H",
		new RefDblVar(shape.haxiswidth), new MoiStrDbl(
		102, 2, MuiStyle.intWidth),
						  MuiStyle.intWidth, 3);
    ni_shape[2] = new MuiNumInput(this, rez, "Height, Projected on V",
		new RefDblVar(shape.vaxisheight), new MoiStrDbl(
		102, 2, MuiStyle.intWidth),
						  MuiStyle.intWidth, 3);
    ni_shape[3] = new MuiNumInput(this, rez, "Major Axis Length, H,V",
		new RefDblVar(shape.majaxislength), new MoiStrDbl(
		102, 2, MuiStyle.intWidth),
						  MuiStyle.intWidth, 3);
    // The angle field uses MoiStrDblAngle rather than MoiStrDbl, because it holds an angle instead
    // of a plain length.
    ni_shape[4] = new MuiNumInput(this, rez, "Major Axis Angle, H,V",
		new RefDblVar(shape.majaxisangle), new MoiStrDblAngle(
		2, MuiStyle.intWidth, true, true), MuiStyle.intWidth, 3);
    // Starts at 0.0 because the minor axis is not a single shape field; setJpxirpshape fills it
    // with a derived sum.
    ni_shape[5] = new MuiNumInput(this, rez, "Minor Axis Length, H,V",
		new RefDblVar(0.0), new MoiStrDbl(
		102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
																		3);
    ni_shape[6] = new MuiNumInput(this, rez, "Area, H,V",
		new RefDblVar(shape.area), new MoiStrDbl(
		102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
																		3);
    ni_shape[7] = new MuiNumInput(this, rez, "Circumference, H,V",
		new RefDblVar(shape.circumference), new MoiStrDbl(
		102, 2, MuiStyle.intWidth),
						  MuiStyle.intWidth, 3);
    ni_shape[8] = new MuiNumInput(this, rez, "Center of Uniform Mass, H",
		new RefDblVar(shape.cm_hv.xd), new MoiStrDbl(
		102, 2, MuiStyle.intWidth),
						  MuiStyle.intWidth, 3);
    ni_shape[9] = new MuiNumInput(this, rez, "Center of Uniform Mass, V",
		new RefDblVar(shape.cm_hv.yd), new MoiStrDbl(
		102, 2, MuiStyle.intWidth),
						  MuiStyle.intWidth, 3);
    ni_shape[10] = new MuiNumInput(this, rez, "Min Radius from C.O.U.M., H,V",
		new RefDblVar(shape.cm_minradius), new MoiStrDbl(
		102, 2, MuiStyle.intWidth),
						  MuiStyle.intWidth, 3);
    ni_shape[11] = new MuiNumInput(this, rez, "Max Radius from C.O.U.M., H,V",
		new RefDblVar(shape.cm_maxradius), new MoiStrDbl(
		102, 2, MuiStyle.intWidth),
						  MuiStyle.intWidth, 3);
    ni_shape[12] = new MuiNumInput(this, rez,
		"Least Moment of U.M. Inertia, H,V",
		new RefDblVar(shape.cm_almoia),
		new MoiStrDbl(
		102, 2, MuiStyle.intWidth),
						  MuiStyle.intWidth, 3);
    // Each field goes in column 0 with a RELATIVE row, so the fields stack top to bottom in array
    // order, aligned to the right (EAST).
    swingSetLayout(new GridBagLayout());
    for (int ii=0; ii<ni_shape.length; ++ii) {
      AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST, ni_shape[ii]);
    }
    setJpxirpshape(jpxirpshape);
  }

  /**
  * Indicate when the user makes changes via a gui component
  */
  public synchronized void muiAction(Object source, Object value, Object extra) {
  }


  /**
   * Each array index must keep the meaning of the label it was given in the constructor, because
   * this method rebinds every field by position to a new RefDblVar holding the shape's current
   * value.
   */
  public void setJpxirpshape(Jpxirpshape shape) {
    this.shape = shape;
    ni_shape[0].setVar(new RefDblVar(this.shape.n));
    ni_shape[1].setVar(new RefDblVar(this.shape.haxiswidth));
    ni_shape[2].setVar(new RefDblVar(this.shape.vaxisheight));
    ni_shape[3].setVar(new RefDblVar(this.shape.majaxislength));
    ni_shape[4].setVar(new RefDblVar(this.shape.majaxisangle));
    // Shows the two minor-axis parts added together, so minaxiswidth0=2.5 and minaxiswidth1=3.0
    // display as 5.5.
    ni_shape[5].setVar(new RefDblVar(shape.minaxiswidth0+shape.minaxiswidth1));
    ni_shape[6].setVar(new RefDblVar(this.shape.area));
    ni_shape[7].setVar(new RefDblVar(this.shape.circumference));
    ni_shape[8].setVar(new RefDblVar(shape.cm_hv.xd));
    ni_shape[9].setVar(new RefDblVar(shape.cm_hv.yd));
    ni_shape[10].setVar(new RefDblVar(this.shape.cm_minradius));
    ni_shape[11].setVar(new RefDblVar(this.shape.cm_maxradius));
    ni_shape[12].setVar(new RefDblVar(this.shape.cm_almoia));
  }

}
