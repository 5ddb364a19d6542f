/*
 * Range constraint for double values that drives the scrollbar with the reciprocal of the value
 * when the string's conversion runs backwards. Each scroll method asks isReciprocalMode, then
 * passes 1/max and 1/min as the bounds to the parent's explicit scroll helpers and inverts the
 * stored value on the way back. When the mode does not apply, or a bound is zero or both bounds
 * are equal, it falls back to the parent's ordinary behaviour.
 */
import java.io.Serializable;

class MoiConstraintDblTime extends MoiConstraintDbl
  implements Serializable {

  public MoiConstraintDblTime(double min, double max) {
    super(min, max);
  }

  public MoiConstraintDblTime(double min, double max, int scrollsteps) {
    super(min, max, scrollsteps);
  }

  public MoiConstraintDblTime(double min, double max, char scale, int scrollsteps) {
    super(min, max, scale, scrollsteps);
  }

  public MoiConstraintDblTime(double min, double max, char scale) {
    super(min, max, scale);
  }

  public boolean fix(MoiStr str, Object obj) {
    // In reciprocal mode a negative value is replaced by max before the parent's clamp runs.
    if (isReciprocalMode(str)) {
      if (obj instanceof RefFlt && ((RefFlt)obj).get()<0)
        ((RefFlt)obj).set((float)max);
      if (obj instanceof RefDbl && ((RefDbl)obj).get()<0)
        ((RefDbl)obj).set(max);
    }
    return super.fix(str, obj);
  }
  
  public int getScrollDomainMin(MoiStr str, Object upperObj) {
    // The zero and equal-bound checks keep 1/min and 1/max finite and distinct; since 1/max <
    // 1/min for positive bounds, the swapped order keeps the scroll domain increasing.
    if (isReciprocalMode(str) && min != 0 && max != 0 && min != max) {
      // A non-positive scroll mode keeps its own mode and scale; any positive mode falls back to
      // mode 0 with the full scroll range as scale.
      if (scrollmode <= 0) {
        return super.getScrollDomainMin(1/max, 1/min, scrollmode, scrollscale, 1/scrolloffset);
      } else { 
        return super.getScrollDomainMin(1/max, 1/min, 0, MuiAWT.maxScrollRange, 1/scrolloffset);
      }  
    } else {
      return super.getScrollDomainMin(str, upperObj);
    }
  }

  public int getScrollDomainMax(MoiStr str, Object upperObj) {
    if (isReciprocalMode(str) && min != 0 && max != 0 && min != max) {
      if (scrollmode <= 0) {
        return super.getScrollDomainMax(1/max, 1/min, scrollmode, scrollscale, 1/scrolloffset);
      } else { 
        return super.getScrollDomainMax(1/max, 1/min, 0, MuiAWT.maxScrollRange, 1/scrolloffset);
      }  
    } else {
      return super.getScrollDomainMax(str, upperObj);
    }
  }


  public int scrollRangeToDomain(MoiStr str, RefObj upperObj) {
    if (isReciprocalMode(str) && min != 0 && max != 0 && min != max) {
      double value = readValue(upperObj);

      if (scrollmode <= 0) {
        // A zero value maps to scroll value 0 instead of dividing by zero.
        return super.scrollRangeToDomain(value==0 ? 0: 1/value, 1/max, 1/min, scrollmode, scrollscale, 1/scrolloffset);
      } else { 
        return super.scrollRangeToDomain(value==0 ? 0: 1/value, 1/max, 1/min, 0, MuiAWT.maxScrollRange, 1/scrolloffset);
      }  
    } else {
      return super.scrollRangeToDomain(str, upperObj);
    }
  }

  public void scrollDomainToRange(MoiStr str, RefObj upperObj, int value) {  
    if (isReciprocalMode(str) && min != 0 && max != 0 && min != max) {
      double dblValue; 

      if (scrollmode <= 0) {
        dblValue = super.scrollDomainToRange(value, 1/max, 1/min, scrollmode, scrollscale, 1/scrolloffset);
        // Inverting back: a domain result of 0.5 stores 2.0, and 0 stores 0.
        dblValue = dblValue==0? 0: 1/dblValue;
      } else { 
        dblValue = super.scrollDomainToRange(value, 1/max, 1/min, 0, MuiAWT.maxScrollRange, 1/scrolloffset);
        dblValue = dblValue==0? 0: 1/dblValue;
      }  

      if (upperObj instanceof RefFlt)
        ((RefFlt)upperObj).set((float)dblValue);
      else if (upperObj instanceof RefDbl)
         ((RefDbl)upperObj).set(dblValue);
      else
         throw new IllegalArgumentException();

      fix(str, upperObj);
    } else {
      super.scrollDomainToRange(str, upperObj, value);
    }
  }

  public boolean equals(Object anObject) {
    if (!(anObject instanceof MoiConstraintDblTime)) return false;
    return super.equals(anObject);
  }

  /**
   * Runs 1 and 2 through the string's value conversion; if 1 comes out larger, the conversion
   * decreases and the reciprocal mapping is chosen.
   */
  private boolean isReciprocalMode(MoiStr str) {
    RefDblVar value = new RefDblVar(1); 
    RefDblVar diff = new RefDblVar(2); 

    str.appValue(value, value);
    str.appValue(diff, diff);

    return value.get()>diff.get();
  }
}
