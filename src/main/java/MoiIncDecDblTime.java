import java.io.Serializable;

/**
 * <code>MoiIncDecDblTime</code> is a <code>MoiIncDecDbl</code> that does
 * increment/decrement (addition) of arbitrary MoiStr's (hence the MoiIncDec
 * part).  The Time part indicates that it treats a reciprocal
 * <code>MoiStr</code> differently, reversing increment and decrement.
 *
 * @access protected
 */
class MoiIncDecDblTime extends MoiIncDecDbl
	implements Cloneable, Serializable
{
 	/**
	 * Construct a new <code>MoiIncDecDblTime</code> object with the specified 
	 * increment.
	 *
	 * @param	initVal	the amount by which increments and decrements are made.
	 */
	public MoiIncDecDblTime(double initVal)
	{	super(initVal);
	}

	public synchronized void doIncDec(MoiStr mstr, RefObj x, boolean up)
			throws IllegalArgumentException
	{
		// For a decreasing mapping, swap direction so the shown value moves the requested way.
		if(isReciprocalMode(mstr)) up = !up;
		// The delta goes onto x itself, with no MoiStr conversion.
		double d = (up) ? incdec.get() : -incdec.get();
		this.setDblValue(x, this.getDblValue(x) + d);
	}

	public RefObj theAdjustment(MoiStr s, Object x)
	{
		return super.theAdjustment(s, x);
	}

	public String getUnits(MoiStr mstr, Object x)
	{
		// Units come from MoiStrDblTime.refStr for x. Any other MoiStr has none.
		if(mstr instanceof MoiStrDblTime)
			return((MoiStrDblTime)mstr).refStr(x);
		else return("");
	}

	public Object clone()
	{	try
		{	if(false)throw new CloneNotSupportedException();
			MoiIncDecDblTime newinstance = (MoiIncDecDblTime) super.clone();
			newinstance.incdec = (RefDblVar) this.incdec.clone();
			return newinstance;
		}
		catch (CloneNotSupportedException e)
		{	throw new InternalError();
		}
	}
    
    /**
     * Probes the mapping with 1 and 2: a reciprocal one gives 1 and 0.5, and 1 > 0.5 marks it as
     * decreasing.
     */
    private boolean isReciprocalMode(MoiStr mstr) {
        RefDblVar r1 = new RefDblVar(1.0);
        RefDblVar r2 = new RefDblVar(2.0);
        mstr.appValue(r1, r1);
        mstr.appValue(r2, r2);
        return (r1.get() > r2.get());        
    }

}
