/*
 * Range constraint for integer values held in long, int, short or byte holders, clamping them to
 * [min, max] and mapping them to scrollbar positions. The constructors pick a scroll mode: -1
 * divides the range into a fixed number of steps, 0 uses the value itself as the position, 1 uses
 * a quasi-logarithmic scale, and -2 turns scrolling off. scrollRangeToDomain, the domain bounds
 * and scrollDomainToRange all switch on that mode. scrollDomainToRange ends with fix so stored
 * values stay in range.
 */
import java.io.Serializable;

class MoiConstraintLong extends MoiConstraint 
  implements Serializable {

  protected long min;
  protected long max;
  /**
   * Factor from quasiLogScale units to scroll positions, set only for nonzero scroll modes.
   */
  protected int logscale = 0; 
  /**
   * Number of scroll positions in mode -1; positions run 0 to scrollsteps-1.
   */
  protected int scrollsteps = 0;  
  /**
   * -1 stepped, 0 direct, 1 quasi-logarithmic, -2 no scrolling.
   */
  protected int scrollmode = 0;

  private static String mesg = "Number must be between {0} thru {1} ";
  static {
    mesg = new MoiFrases("MoiConstraintLong").error(mesg);
  } 

  private void setScroll(int scrollmode, int scrollsteps) {
    this.scrollmode = scrollmode;
    this.scrollsteps = scrollsteps;

    // With mode -2 no switch case matches, so the mode -1 divisions by max-min and scrollsteps-1
    // are never reached with a zero divisor.
    if (min == max || scrollsteps <= 1)
      this.scrollmode = -2;
  }

  private void setScroll(int scrollmode, boolean isgain) {
    this.scrollmode = scrollmode;

    if (this.scrollmode != 0) 
      logscale = IntX.round(MuiAWT.maxScrollRange/quasiLogScale(Math.abs(max-min)));

    if (min == max)
      this.scrollmode = -2; 
  }
  
  public MoiConstraintLong(long min, long max) {
    this.min = min;
    this.max = max;
    // Ranges whose bounds and width all lie strictly within maxScrollRange scroll directly by
    // value; wider ones use the quasi-logarithmic mode.
    if (min > -MuiAWT.maxScrollRange && max < MuiAWT.maxScrollRange
      && max-min < MuiAWT.maxScrollRange)
      setScroll(0, false);
    else
      setScroll(1, false);
  }

  public MoiConstraintLong(long min, long max, char scale) {
    this.min = min;
    this.max = max;    
                  
    // 'g' selects a logarithmic scroll scale, 'i' an interpolated one
    if ((scale&255) == SCROLOG)
      setScroll(1, false);
    else if ((scale&255) == SCROLINEAR) {
      // A linear scale on a range too wide for direct positions becomes stepped mode with
      // maxScrollRange steps.
      if (!(min > -MuiAWT.maxScrollRange && max < MuiAWT.maxScrollRange 
        && max-min < MuiAWT.maxScrollRange))  
        setScroll(-1, MuiAWT.maxScrollRange);
      else
        setScroll(0, false);
    } else
      if (min > -MuiAWT.maxScrollRange && max < MuiAWT.maxScrollRange
        && max-min < MuiAWT.maxScrollRange)
        setScroll(0, false);
      else
        setScroll(1, false);
  }

  public MoiConstraintLong(long min, long max, int scrollsteps) {
    this(min, max, SCROLINEAR, scrollsteps);
  }

  public MoiConstraintLong(long min, long max, char scale, int scrollsteps) {
    // Only a linear scale replaces the mode chosen by the three-argument constructor with stepped
    // mode, so scrollsteps has no effect for other scales.
    this(min, max, scale);
    if ((scale&255) == SCROLINEAR) {
      if (min > -MuiAWT.maxScrollRange && max < MuiAWT.maxScrollRange 
        && max-min < MuiAWT.maxScrollRange)  
        setScroll(-1, scrollsteps);
      else
        setScroll(-1, MuiAWT.maxScrollRange);
    }
  }

  protected long v(RefObj upperObj) {
    if (upperObj instanceof RefLong)
      return ((RefLong)upperObj).get();
    else if (upperObj instanceof RefInt)
      return ((RefInt)upperObj).get();
    else if (upperObj instanceof RefShort)
      return ((RefShort)upperObj).get();
    else if (upperObj instanceof RefByte)
      return ((RefByte)upperObj).get();
    else
      throw new IllegalArgumentException();
  }

  protected long vo(Object upperObj) {
    if (upperObj instanceof RefLong)
      return ((RefLong)upperObj).get();
    else if (upperObj instanceof RefInt)
      return ((RefInt)upperObj).get();
    else if (upperObj instanceof RefShort)
      return ((RefShort)upperObj).get();
    else if (upperObj instanceof RefByte)
      return ((RefByte)upperObj).get();
    else
      throw new IllegalArgumentException();
  }

  /**
   * Narrower holders take the value by a plain cast, so a long outside their type's range wraps.
   */
  protected void so(Object upperObj, long value) {
    if (upperObj instanceof RefLong)
      ((RefLong)upperObj).set(value);
    else if (upperObj instanceof RefInt)
      ((RefInt)upperObj).set((int)value);
    else if (upperObj instanceof RefShort)
      ((RefShort)upperObj).set((short)value);
    else if (upperObj instanceof RefByte)
      ((RefByte)upperObj).set((byte)value);
    else
      throw new IllegalArgumentException();
  }

  public boolean OK(Object anObject) {
    if (!(anObject instanceof RefObj)) throw new IllegalArgumentException();
    return OK((RefObj)anObject);
  }

  public boolean OK(RefObj upperObj) {
    long upperValue = v(upperObj);
    return (upperValue>=min && upperValue<=max);
  }

  public boolean fix(MoiStr str, Object obj) {
    // Clamps by taking min(max, value) and then max(min, ...), so 150 with bounds 0..100 becomes
    // 100.
    if (obj instanceof RefLong)
      ((RefLong)obj).set(Math.max(min, Math.min(max, ((RefLong)obj).get())));
    else if (obj instanceof RefInt)
      ((RefInt)obj).set((int)Math.max(min, Math.min(max, ((RefInt)obj).get())));
    else if (obj instanceof RefShort)
      ((RefShort)obj).set((short)Math.max(min, Math.min(max, ((RefShort)obj).get())));
    else if (obj instanceof RefByte)
      ((RefByte)obj).set((byte)Math.max(min, Math.min(max, ((RefByte)obj).get())));
    else
      throw new IllegalArgumentException();
    return true;
  }

  public String getDescription(Object obj, MoiStr str) {
    String txt;

    // Fills the two placeholders with min and max formatted by the string, then appends the
    // string's base text after a space when it is not empty.
    txt = StringX.format(mesg, str.valueStr(new RefLongVar(min)), str.valueStr(new RefLongVar(max)));
       
    String base = str.baseStr(obj);
    if (base.length() == 0)
      return txt;
    else 
      return txt+" "+base; 
  }

  public int scrollRangeToDomain(MoiStr str, Object upperObj) {
    if (!(upperObj instanceof RefObj)) throw new IllegalArgumentException();
    return scrollRangeToDomain(str, (RefObj)upperObj);    
  }

  public int scrollRangeToDomain(MoiStr str, RefObj upperObj) {
    long value = v(upperObj);
    int res = 0;

    switch (scrollmode) {
      case -1:
        // Stepped mode: with min 0, max 100 and 11 steps, value 57 gives 57*10/100 = 5 after
        // integer division.
        res = (int)((value-min)*(scrollsteps-1)/(max-min));
        break;
      case 0:
        // Direct mode clamps the value to ±maxScrollRange before narrowing to int.
        res = (int)Math.max(Math.min(value, MuiAWT.maxScrollRange), -MuiAWT.maxScrollRange);
        break;
      case 1:
        res = IntX.round(logscale*quasiLogScale(value));
        break;
    }
    return res;
  }

  public int getScrollDomainMin(MoiStr str, Object upperObj) {
    int res = 0;
    switch (scrollmode) {
      case -1:
        res = 0;
        break;
      case 0:
        res = (int)Math.max(Math.min(min, MuiAWT.maxScrollRange), -MuiAWT.maxScrollRange);
        break;
      case 1:
        res = IntX.round(logscale*quasiLogScale(min));
        break;
    }
    return res;
  }

  public int getScrollDomainMax(MoiStr str, Object upperObj) {
    int res = 0;
    switch (scrollmode) {
      case -1:
        // Stepped positions run 0 to scrollsteps-1, so 11 steps give a maximum of 10.
        res = (scrollsteps-1);
        break;
      case 0:
        res = (int)Math.max(Math.min(max, MuiAWT.maxScrollRange), -MuiAWT.maxScrollRange);
        break;
      case 1:
        res = IntX.round(logscale*quasiLogScale(max));
        break;
    }
    return res;
  }

  public void scrollDomainToRange(MoiStr str, Object upperObj, int value) {  
    if (!(upperObj instanceof RefObj)) throw new IllegalArgumentException();
    scrollDomainToRange(str, (RefObj)upperObj, value);
  }

  public void scrollDomainToRange(MoiStr str, RefObj upperObj, int value) {  
    long upperValue = 0;

    switch (scrollmode) {
      case -1:
        // Inverse of the stepped mapping: position 5 with min 0, max 100 and 11 steps gives 0 +
        // 100*5/10 = 50.
        upperValue = min + (max-min)*value/(scrollsteps-1);
        break;
      case 0:
        upperValue = value;
        break;
      case 1:
        // Undoes the log mapping by dividing by logscale and applying quasiExpScale, then
        // rounding.
        upperValue = LongX.round(quasiExpScale(value/(double)logscale));
        break;
    }

    if (upperObj instanceof RefLong)
      ((RefLong)upperObj).set(upperValue);
    else if (upperObj instanceof RefInt)
      ((RefInt)upperObj).set((int)upperValue);
    else if (upperObj instanceof RefShort)
      ((RefShort)upperObj).set((short)upperValue);
    else if (upperObj instanceof RefByte)
      ((RefByte)upperObj).set((byte)upperValue);
    else
      throw new IllegalArgumentException();

    // Clamps the stored value into [min, max] in case the position maps outside it.
    fix(str, upperObj);
  }

  public boolean isScrollRange(MoiStr str, Object upperObj) {
    // False for a single-value range or when the constructors set mode -2.
    return (min != max && scrollmode != -2);
  }

  public int compare(Object anObject1, Object anObject2) {
    if (anObject1 instanceof RefObj && anObject2 instanceof RefObj)
      return compare((RefObj)anObject1, (RefObj)anObject2);
    else
      throw new IllegalArgumentException();
  }

  public void setHigher(Object anObject1, Object anObject2) {
    if (anObject1 instanceof RefObj && anObject2 instanceof RefObj)
      setHigher((RefObj)anObject1, (RefObj)anObject2);
    else
      throw new IllegalArgumentException();
  }

  public void setLower(Object anObject1, Object anObject2) {
    if (anObject1 instanceof RefObj && anObject2 instanceof RefObj)
      setLower((RefObj)anObject1, (RefObj)anObject2);
    else
      throw new IllegalArgumentException();
  }

  public int compare(RefObj anObject1, RefObj anObject2) {
    return 0;   // dummy
  }

  public void setHigher(RefObj anObject1, RefObj anObject2) {
    // dummy
  }

  public void setLower(RefObj anObject1, RefObj anObject2) {
    // dummy
  }

  /**
   * Compares bounds, step count and log factor; scrollmode is not compared.
   */
  public boolean equals(Object anObject) {
    if (!(anObject instanceof MoiConstraintLong)) return false;
    if (min == ((MoiConstraintLong)anObject).min
      && max == ((MoiConstraintLong)anObject).max
      && scrollsteps == ((MoiConstraintLong)anObject).scrollsteps
      && logscale == ((MoiConstraintLong)anObject).logscale) return true;
    return false;
  }    

  public long getMinValue() {return min;}
  
  public long getMaxValue() {return max;}
}
