/*
 * Constrains an angle held in a float or double reference and maps it onto a scrollbar whose
 * positions run from 0 to the largest even scroll range. For an angle string that is not
 * zero-based, scrollRangeToDomain folds out-of-range angles by whole turns, scales between min and
 * max and adds half the range. scrollDomainToRange removes that offset, scales back, wraps the
 * result into [0, 2π], stores it and calls fix.
 */
import java.io.Serializable;

class MoiConstraintDblAngle extends MoiConstraintDbl
  implements Serializable {

  public MoiConstraintDblAngle(double min, double max) {
    super(min, max);
  }

  public String getDescription(Object obj, MoiStr str) {
    if (!(str instanceof MoiStrDblAngle))
      throw new IllegalArgumentException();
    return super.getDescription(obj, str);
  }

  public int getScrollDomainMin(MoiStr str, Object upperObj) {
    return 0;
  }

  public int getScrollDomainMax(MoiStr str, Object upperObj) {
    // Clearing the low bit makes the range even, so the half-range offset used below divides
    // exactly.
    return MuiAWT.maxScrollRange & ~1;
  }

  public int scrollRangeToDomain(MoiStr str, RefObj upperObj) {
    double dblValue = readValue(upperObj);
    
    if (str instanceof MoiStrDblAngle && !((MoiStrDblAngle)str).zerobase) {
      // For example 4.0 gives floor((4.0+π)/2π) = 1 and becomes 4.0 - 2π ≈ -2.28.
      if (dblValue>Math.PI)
        dblValue += -2*Math.PI*Math.floor((dblValue+Math.PI)/(2*Math.PI));

      if (dblValue<-Math.PI)
        dblValue += -2*Math.PI*Math.floor((dblValue-Math.PI)/(2*Math.PI));
    }

    int iValue = IntX.round((MuiAWT.maxScrollRange&~1)*(dblValue-min)/(max-min));

    if (str instanceof MoiStrDblAngle && !((MoiStrDblAngle)str).zerobase)
      iValue += (MuiAWT.maxScrollRange&~1)/2;

    return iValue;
  }

  public void scrollDomainToRange(MoiStr str, RefObj upperObj, int iValue) {  
    if (str instanceof MoiStrDblAngle && !((MoiStrDblAngle)str).zerobase)
      iValue -= (MuiAWT.maxScrollRange&~1)/2;

    double value = min + (max-min)*iValue/(MuiAWT.maxScrollRange&~1);

    if (str instanceof MoiStrDblAngle && !((MoiStrDblAngle)str).zerobase) {
      if (value > 2*Math.PI) 
        value += -2*Math.PI*Math.floor(value/(2*Math.PI));
      if (value < 0) 
        value += -2*Math.PI*Math.floor(value/(2*Math.PI));
    }
    
    if (upperObj instanceof RefFlt)
      ((RefFlt)upperObj).set((float)value);
    else if (upperObj instanceof RefDbl)
      ((RefDbl)upperObj).set(value);
    else
      throw new IllegalArgumentException();

    fix(str, upperObj);
  }
}
