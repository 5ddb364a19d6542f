/*
 * Validates, clamps and describes float or double values held in RefFlt or RefDbl references
 * against a range min..max, which may exclude a gap around zero between smallneg and smallpos. It
 * also maps those values to and from an integer scroll position. The constructors set the range
 * first and then choose the scroll mapping through setScroll, so scrollmode, scrollscale and
 * scrolloffset are fixed per instance and shared by every scroll method. scrollDomainToRange
 * inverts scrollRangeToDomain and then calls fix to clamp the result.
 */
import java.io.Serializable;

/** 
    A constraint enforcer for numeric values.
*/
class MoiConstraintDbl extends MoiConstraint implements Serializable {
    /**
     * Allowed values lie in min..max. Positive values must also be at least smallpos, and
     * non-positive ones at most smallneg, which cuts a gap around zero when smallneg<0<smallpos.
     */
    protected double min, max;
    protected double smallneg=0.0, smallpos=0.0;
    /**
     * negandpos is true when the range straddles zero. negorpos is true only when smallneg or
     * smallpos differs from the value the two-argument constructor would derive.
     */
    protected boolean negandpos = false, negorpos = false;

    /**
     * In linear and step modes scrollscale is the number of scroll units across the range; in log
     * modes it multiplies the log value. scrolloffset is subtracted before log scaling.
     */
    protected double scrollscale = 1000.0;
    protected int    scrollmode = 0; // -2 = none, -1 = steps, 0 = linear, 1 = 1-log, 2 = 2-log, 3 = 1/2
    protected double scrolloffset = 0; // offset for log scaling

    // Error messages
    private static String mesg1 =
        "Number must be between {0} thru {1}";
    private static String mesg2 =
        "Number must be between {0} thru {1}, or {2} thru {3}";

    static {
        MoiFrases frases = new MoiFrases("MoiConstraintDbl");
        mesg1 = frases.error(mesg1);
        mesg2 = frases.error(mesg2);
    }

    //// INTERACTIVE

    /** Constructor. */
    public MoiConstraintDbl(double min, double max) {
        // Derives a gap-free range: smallneg becomes min when min is non-negative, smallpos
        // becomes max when max is non-positive, and each is 0 otherwise. OK then reduces to a
        // plain min..max test; for example min=-5, max=3 gives smallneg=smallpos=0.
        this(min, max, (min<0.0) ? 0.0 : min, (max>0.0) ? 0.0 : max);
    }

    /** Constructor. */
    public MoiConstraintDbl(double min, double max, double smallneg, double smallpos) {
        this.min = min;
        this.max = max;
        this.smallneg = smallneg;
        this.smallpos = smallpos;

        negandpos = (min<0.0 && max>0.0);
        if (((smallneg!=0.0) && !((min>0.0) && (smallneg==min))) ||
            ((smallpos!=0.0) && !((max<0.0) && (smallpos==max))))  {
            negorpos = true;
        } else {
            negorpos = false;
        }
        // do not drive scroll range over the top
        if (min<=-Float.MAX_VALUE || max>=Float.MAX_VALUE) setScroll(2,false);
        else setScroll(0,false);
    }

    /** Constructor, linear with the given step count. */
    public MoiConstraintDbl(double min, double max, int steps) {
        // Delegates with a linear type, which the next constructor turns into step scrolling.
        this(min, max, SCROLINEAR, steps);
    }

    /** Constructor. */
    public MoiConstraintDbl(double min, double max, char type, int steps) {
        // Runs the type-based setup first. For a linear type it then replaces that setup with step
        // mode, so the step count sets the scroll resolution; other types ignore steps.
        this(min, max, type);
        switch(type&0xFF) {
        case SCROLINEAR:
            setScroll(-1, steps);
	    break;
        }
    }

    /** Constructor. */
    public MoiConstraintDbl(double min, double max, char type) {
        this(min, max);
        // The flag bit is tested separately and masked off before the switch, so
        // SCROLOG|SCROLOFFSETMIN selects log mode with the offset enabled. An unknown type keeps
        // the scroll mode chosen by the two-argument constructor.
        boolean offsetmin = (type&SCROLOFFSETMIN)!=0;
        switch(type&0xFF) {
        case SCROLINEAR:
            setScroll(0, offsetmin);
            break;
        case SCROLOGLOG:
            setScroll(2, offsetmin);
            break;
        case SCROLOG:
            setScroll(1, offsetmin);
            break;
        case SCROLIN0LIN:
            setScroll(3, offsetmin);
            break;
        default:
        }
    }

    /**
     * Only RefFlt and RefDbl are accepted; a float is widened to double so each check works in
     * double.
     */
    protected double readValue(RefObj r) {
        if (r instanceof RefFlt) {
            return ((RefFlt)r).get();
        } else if (r instanceof RefDbl) {
            return ((RefDbl)r).get();
        } else {
            throw new IllegalArgumentException();
        }
    }

    protected void writeValue(RefObj r, double v) {
        if (r instanceof RefFlt) {
            ((RefFlt)r).set((float)v);
        } else if (r instanceof RefDbl) {
            ((RefDbl)r).set(v);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /** Is the value a valid one? */
    public boolean OK(Object r) {
        if (!(r instanceof RefObj)) throw new IllegalArgumentException();
        return OK((RefObj)r);
    }

    /** Is the flt a valid one? */
    public boolean OK(RefObj r) {
        // Example with min=-10, max=10, smallneg=-1, smallpos=1: 0.5 and 0 both fail because they
        // fall inside the gap, while -1 and 1 pass. With no gap set, 0 passes because it only has
        // to lie in min..max.
        double flt = readValue(r);
        // OK == constraints are ok
        if (flt>0.0) {
            return (flt<=max && flt>=smallpos && flt>=min);
        } else {
            return (flt<=max && flt<=smallneg && flt>=min);
        }
    }

    /** Fix the flt so it is OK. */
    public boolean fix(MoiStr str, Object r) {
        // keep pos/neg in same domain
        if (r instanceof RefFlt) {
            // The sign picks the side. A positive value is first raised to smallpos and then
            // clamped to min..max; zero and negatives are lowered to smallneg and then clamped.
            // With the example bounds above, 0.5 becomes 1 and 0 becomes -1. Float values are
            // clamped in double and narrowed back on set.
            if (((RefFlt)r).get()>0) {
                ((RefFlt)r).set((float)Math.min(max,Math.max(min,Math.max(smallpos,((RefFlt)r).get()))));
            } else {
                ((RefFlt)r).set((float)Math.max(min,Math.min(max,Math.min(smallneg,((RefFlt)r).get()))));
            }
        } else if (r instanceof RefDbl) {
            if (((RefDbl)r).get()>0) {
                ((RefDbl)r).set(Math.min(max,Math.max(min,Math.max(smallpos,((RefDbl)r).get()))));
            } else {
                ((RefDbl)r).set(Math.max(min,Math.min(max,Math.min(smallneg,((RefDbl)r).get()))));
            }
        } else {
            throw new IllegalArgumentException();
        }
        // Returns true in every case; unsupported reference types throw before this point.
        return true;
    }

    public String getDescription(Object r, MoiStr str) {
        String mesg;
        // Picks the message shape from the gap. No gap gives min..max. A range above zero reports
        // its lower bound as max(min, smallpos), and a range below zero reports its upper bound as
        // min(max, smallneg). A gap in a range that straddles zero is shown as two intervals.
        if (smallneg==0.0&&smallpos==0.0) {
            mesg = StringX.format(mesg1,
                                  str.valueStr(new RefDblVar(min)),
                                  str.valueStr(new RefDblVar(max)));
        } else if (min>0.0) {
            mesg = StringX.format(mesg1,
                                  str.valueStr(new RefDblVar(Math.max(min,smallpos))),
                                  str.valueStr(new RefDblVar(max)));
        } else if (max<0.0) {
            mesg = StringX.format(mesg1,
                                  str.valueStr(new RefDblVar(min)),
                                  str.valueStr(new RefDblVar(Math.min(max,smallneg))));
        } else {
            mesg = StringX.format(mesg2,
                                  str.valueStr(new RefDblVar(min)),
                                  str.valueStr(new RefDblVar(smallneg)),
                                  str.valueStr(new RefDblVar(smallpos)),
                                  str.valueStr(new RefDblVar(max)));
        }
        return mesg;
    }

    public int scrollRangeToDomain(MoiStr str, Object r) {
        if (!(r instanceof RefObj)) throw new IllegalArgumentException();
        return scrollRangeToDomain(str, (RefObj)r);
    }

    public int scrollRangeToDomain(MoiStr str, RefObj r) {
        return scrollRangeToDomain(readValue(r),min,max,scrollmode,scrollscale,scrolloffset);
    }

    /**
     * Linear and step modes scale val-min onto 0..scrollscale; for example min=0, max=10, scale
     * 1000 and val 2.5 give 250. Log modes apply the quasi-log once or twice to val-scrolloffset
     * and multiply by scrollscale. Mode 3 puts zero at the midpoint and scales each side
     * separately, so min=-4, max=8, scale 1000 maps 4 to 750 and -2 to 250. Mode -2 and unknown
     * modes give 0.
     */
    protected int scrollRangeToDomain(double val, double min, double max,
                                      int scrollmode, double scrollscale, 
                                      double scrolloffset) {
        int dv = 0;
        switch(scrollmode) {
        case -1:
            dv = IntX.round((val-min)*scrollscale/(max-min));
            break;
        case 0:
            dv = IntX.round((scrollscale)*(val-min)/(max-min));
            break;
        case 1:          
        case 2:
            dv = IntX.round(scrollscale*quasiLogNScale((val-scrolloffset),scrollmode));
            break;
        case 3:
            if (val>=0.0) dv = IntX.round((scrollscale/2)+(scrollscale/2)*(val/max));
            else dv = IntX.round((scrollscale/2)-(scrollscale/2)*((-val)/(-min)));
            break;
        default:
        }
        return dv;
    }

    public int getScrollDomainMin(MoiStr str, Object r) {
        return getScrollDomainMin(min,max,scrollmode,scrollscale,scrolloffset);
    }

    /**
     * Linear, step and mode 3 domains start at 0. Log modes start at the scaled log of
     * min-scrolloffset, which is 0 when scrolloffset equals min.
     */
    protected int getScrollDomainMin(double min, double max,
                                     int scrollmode, double scrollscale, 
                                     double scrolloffset) {
        int dv = 0;
        switch(scrollmode) {
        case -1:
            dv = 0;
            break;
        case 0:
            dv = 0;
            break;
        case 1:          
        case 2:
            dv = IntX.round(scrollscale*quasiLogNScale((min-scrolloffset),scrollmode));
            break;
        case 3:
            dv = 0;
            break;
        default:
        }
        return dv;
    }

    public int getScrollDomainMax(MoiStr str, Object r) {
        return getScrollDomainMax(min,max,scrollmode,scrollscale,scrolloffset);
    }

    /**
     * Linear, step and mode 3 domains end at scrollscale rounded; log modes end at the scaled log
     * of max-scrolloffset.
     */
    protected int getScrollDomainMax(double min, double max,
                                     int scrollmode, double scrollscale, 
                                     double scrolloffset) {
        int dv = 0;
        switch(scrollmode) {
        case -1:
            dv = IntX.round(scrollscale);
            break;
        case 0:
            dv = IntX.round(scrollscale);
            break;
        case 1:          
        case 2:
            // can blow over the top
            dv = IntX.round(scrollscale*quasiLogNScale((max-scrolloffset),scrollmode));
            break;
        case 3:
            dv = IntX.round(scrollscale);
            break;
        default:
        }
        return dv;
    }

    public void scrollDomainToRange(MoiStr str, Object r, int sd) {
        if (!(r instanceof RefObj)) throw new IllegalArgumentException();
        scrollDomainToRange(str, (RefObj)r, sd);
    }

    /**
     * The computed value is written and then clamped by fix, so positions that land in the zero
     * gap or past a bound snap to an allowed value.
     */
    public void scrollDomainToRange(MoiStr str, RefObj r, int sd) {
        double val = scrollDomainToRange(sd,min,max,scrollmode,scrollscale,scrolloffset);
        if (r instanceof RefFlt) {
            ((RefFlt)r).set((float)val);
        } else if (r instanceof RefDbl) {
            ((RefDbl)r).set(val);
        } else {
            throw new IllegalArgumentException();
        }
        fix(str, r);
    }

    /**
     * Mirrors each branch of the forward mapping: with its examples, mode 0 turns 250 back into
     * 2.5, and mode 3 turns 750 into 4 and 250 into -2. Log modes undo the scaling with
     * quasiExpNScale and add scrolloffset back. Mode -2 and unknown modes give 0.0, which the
     * caller then clamps.
     */
    protected double scrollDomainToRange(int sd,
                                         double min, double max,
                                         int scrollmode, double scrollscale, 
                                         double scrolloffset) {
        // inverse of scrollRangeToDomain
        double val = 0.0;
        switch(scrollmode) {
        case -1:
            val = min+(max-min)*sd/(scrollscale);
            break;
        case 0:
            val = min+(max-min)*sd/(scrollscale);
            break;
        case 1:          
        case 2:
            val = scrolloffset+quasiExpNScale(sd/scrollscale,scrollmode);
            break;
        case 3:
            if (sd>=scrollscale/2.0) val = max*(sd-scrollscale/2.0)/(scrollscale/2);
            else val = -(-min)*((scrollscale/2)-(double)sd)/(scrollscale/2);
            break;
        default:
        }
        return val;
    }

    public boolean isScrollRange(MoiStr str, Object r) {
        // Scrolling is offered only for a non-constant range whose mode has not been turned off.
        return min!=max && scrollmode!=-2;
    }

    //// NON-INTERACTIVE

    /** Compare this to cr. */
    public int compare(Object r, Object cr) {
        // The Object-typed compare, setHigher and setLower all require two RefObj arguments, or
        // they throw IllegalArgumentException.
        if (r instanceof RefObj &&
            cr instanceof RefObj) {
            return compare((RefObj)r, (RefObj)cr);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setHigher(Object r, Object cr) {
        if (r instanceof RefObj &&
            cr instanceof RefObj) {
            setHigher((RefObj)r, (RefObj)cr);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setLower(Object r, Object cr) {
        if (r instanceof RefObj &&
            cr instanceof RefObj) {
            setLower((RefObj)r, (RefObj)cr);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /** Compare this to cr. */
    public int compare(RefObj r, RefObj cr) {
        return 0;
    }

    /** Set this minimum value to cr. */
    public void setHigher(RefObj r, RefObj cr) {
    }

    /** Set this maximum value to cr. */
    public void setLower(RefObj r, RefObj cr) {
    }

    /**
     * Step mode runs the domain over 0..nsteps-1, so each unit moves (max-min)/(nsteps-1); for
     * example 0..10 with 11 steps moves 1.0 per unit. A single step or a constant range disables
     * scrolling.
     */
    private void setScroll(int m, int nsteps) {
        scrollmode = m;
        scrollscale = nsteps-1;
        if (nsteps<=1 || min==max) scrollmode = -2;
    }

    /**
     * Each call resets scrollmode and usually scrollscale, so a later call from a chained
     * constructor replaces an earlier one.
     */
    private void setScroll(int m, boolean offsetmin) {
        scrollmode = m;
        // do not try to do scrolling for constants or too big stuff
        if (min==max) {
            scrollmode = -2;
        } else {

            if (scrollmode==0) {
                // do not set too big, rapid repaint
                scrollscale = MuiAWT.maxScrollRange;
            } else if (scrollmode==3) {
                // Mode 3 needs zero strictly inside the range, otherwise it falls back to linear;
                // either way its final scale is 1000.
                if (min>=0.0 || max<=0.0) {
                    scrollmode=0;
                }
                scrollscale = MuiAWT.maxScrollRange;
                scrollscale = 1000.0;
            } else {
                // Log modes size the multiplier so the whole span max-min maps onto about
                // MuiAWT.maxScrollRange units. For example, in mode 1 with min=0 and max=99, 99
                // gives log(100) and 9 gives log(10), so 9 sits at half the domain that 99
                // reaches.
                scrollscale = MuiAWT.maxScrollRange/quasiLogNScale((max-min),m);
                // With the offset flag, a range that does not straddle zero and has max at least 0
                // is measured from min. Min then sits at domain 0, and values are log-scaled by
                // their distance above it.
                if (!negandpos && offsetmin && max>=0.0) {
                    scrolloffset = min;
                }
            }
        }
        // A zero scale would make the inverse mapping divide by zero. This happens, for example,
        // when the log of an unbounded span is infinite, so 1.0 is used instead.
        if (scrollscale==0) scrollscale = 1.0;
    }

    //// Internal Access

    public boolean equals(Object cr) {
        // Two constraints are equal when their bounds, gap limits and scroll settings all match
        // exactly. negandpos and negorpos are not compared because they follow from the bounds and
        // gap limits.
        if (!(cr instanceof MoiConstraintDbl)) return false;
        if (min!=((MoiConstraintDbl)cr).min) return false;
        if (max!=((MoiConstraintDbl)cr).max) return false;
        if (smallneg!=((MoiConstraintDbl)cr).smallneg) return false;
        if (smallpos!=((MoiConstraintDbl)cr).smallpos) return false;
        if (scrollscale!=((MoiConstraintDbl)cr).scrollscale) return false;
        if (scrollmode!=((MoiConstraintDbl)cr).scrollmode) return false;
        if (scrolloffset!=((MoiConstraintDbl)cr).scrolloffset) return false;

        return true;
    }

    public double getMinValue() { return min; }
    public double getMaxValue() { return max; }
}
