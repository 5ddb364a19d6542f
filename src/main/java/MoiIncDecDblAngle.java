import java.io.Serializable;

/**
 * MoiIncDecDblAngle increments and decrements a double or float angle by adding a delta.
 *
 * This is basically the same as MoiIncDec for doubles, but takes care of the difference between degrees and radians.
 *
 * If the MoiStrDblAngle shows degrees, <code>incdec</code> is also assumed to be in degrees.
 *
 * @access private
 */

class MoiIncDecDblAngle extends MoiIncDec
	implements Cloneable, Serializable
{

	/**
	 * The step is in degrees while degrees is true, otherwise in radians. The value itself is
	 * always handled in radians.
	 */
	private RefDblVar incdec;
	private boolean degrees;

	/**
	 * Constructs a new {@link MoiIncDecDblAngle} object with a default increment
	 * of 1.
	 */
	public MoiIncDecDblAngle()
	{	this(1.0);
	}

	/**
	 * Construct a new {@link MoiIncDecDblAngle} object with the specified increment.
	 *
	 * @param	delta	the amount by which increments and decrements are made.
	 */
	public MoiIncDecDblAngle(double delta)
	{	incdec = new RefDblVar(delta); 
		// Stays false until theAdjustment sees a MoiStrDblAngle showing degrees.
		degrees = false;
	}

	public void doIncDec(MoiStr mstr, Object x, boolean up)
	{	if (x instanceof RefObj) this.doIncDec(mstr, (RefObj)x, up);
		else throw new IllegalArgumentException();
	}

	public synchronized void doIncDec(MoiStr mstr, RefObj x, boolean up)
		throws IllegalArgumentException
	{
		double d;

		if (x instanceof RefDbl) { d = ((RefDbl)x).get(); }
		else if (x instanceof RefFlt) { d = (double) ((RefFlt)x).get(); }
		else throw new IllegalArgumentException();

		if (degrees)
			d = d + ((up) ? incdec.get() : -incdec.get())*2.0*Math.PI/360.0;
		else
			d = d + ((up) ? incdec.get() : -incdec.get());

		if (d >= 2.0*Math.PI || d <= -2.0*Math.PI) d = d % (2.0*Math.PI); // wrap a full turn, keeping the remainder

		if (x instanceof RefDbl) { ((RefDbl)x).set(d); }
		else if (x instanceof RefFlt) { ((RefFlt)x).set((float)d); }
	}

	/**
	 * Rescales the step whenever the display unit changes so it keeps the same angle: 0.01745 rad
	 * becomes 1 degree.
	 */
	public synchronized RefObj theAdjustment(MoiStr s, Object x)
	{	if (s instanceof MoiStrDblAngle)
		{	if (((MoiStrDblAngle)s).degrees == true)
			{	if (degrees == false) incdec.set(incdec.get()*360.0/(2.0*Math.PI));
			}
			else
			{	if (degrees == true) incdec.set(incdec.get()*2.0*Math.PI/360.0);
			}
			degrees = ((MoiStrDblAngle)s).degrees;
		}
		return incdec;
	}

	public Object clone()
	{	try
		{	if(false)throw new CloneNotSupportedException();
			MoiIncDecDblAngle newinstance = (MoiIncDecDblAngle) super.clone();
			newinstance.incdec = (RefDblVar) this.incdec.clone();
			return newinstance;
		}
		catch (CloneNotSupportedException e)
		{	throw new InternalError();
		}
	}

}
