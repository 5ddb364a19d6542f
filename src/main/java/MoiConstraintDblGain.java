/*
 * Double constraint for gain values that keeps the parent's range checks, fixing and scrolling,
 * adding only constructors and an equality test.
 */
import java.io.Serializable;

class MoiConstraintDblGain extends MoiConstraintDbl
  implements Serializable {

  public MoiConstraintDblGain(double min, double max, char scale, int scrollsteps) {
    super(min, max, scale, scrollsteps);
  }

  public MoiConstraintDblGain(double min, double max) {
    super(min, max);
  }

  public MoiConstraintDblGain(double min, double max, char scale) {
    super(min, max, scale);
  }

  public boolean fix(MoiStr str, Object obj) {
    return super.fix(str, obj);
  }

  /**
   * Equal only to another gain constraint, and only if the parent's comparison also succeeds.
   */
  public boolean equals(Object anObject) {
    if (!(anObject instanceof MoiConstraintDblGain)) return false;
    return super.equals(anObject);
  }    
}
