/*
 * Frequency constraint that behaves exactly like the time constraint, including reciprocal
 * scrolling, and supplies only matching constructors.
 */
import java.io.Serializable;

class MoiConstraintDblFreq extends MoiConstraintDblTime
  implements Serializable {

  public MoiConstraintDblFreq(double min, double max, char scale, int scrollsteps) {
    super(min, max, scale, scrollsteps);
  }

  public MoiConstraintDblFreq(double min, double max) {
    super(min, max);
  }
}
