import java.io.Serializable;

/**
 * MoiIncDecLong is a MoiIncDec that increments / decrements a MoiStr by a (long) value
 *
 * @access protected
 */

class MoiIncDecLong extends MoiIncDec
	implements Cloneable, Serializable
{
	RefLongVar incdec;

  /**
   * Construct a new {@link MoiIncDecLong} object with a default increment of 1.
   */
	public MoiIncDecLong()
  {
    this(1L);
  }

  /**
   * Construct a new {@link MoiIncDecLong} object with the specified increment.
   *
   * @param	delta	the amount by which increments and decrements are made.
   */
	public MoiIncDecLong(long delta)
	{
    incdec = new RefLongVar(delta);
  }

	public void doIncDec(MoiStr mstr, Object x, boolean up)
	{
    if (x instanceof RefObj) this.doIncDec(mstr, (RefObj) x, up);
		else throw new IllegalArgumentException();
	}

	public synchronized void doIncDec(MoiStr mstr, RefObj x, boolean up)
		throws IllegalArgumentException
	{	long d = (up)? incdec.get(): -incdec.get();
		RefLongVar r = new RefLongVar(0L);
		// The value is converted through the MoiStr into r and written back into x afterwards.
		mstr.appValue(x,r);
		this.setLongValue(r,this.getLongValue(r) + d);
		mstr.valueApp(r,x);
	}

	public RefObj theAdjustment(MoiStr s, Object x)
	{
    return incdec;
  }

	public Object clone()
	{	try
		{	if(false)throw new CloneNotSupportedException();
			MoiIncDecLong newinstance = (MoiIncDecLong) super.clone();
			// Copy the step, since theAdjustment hands out the live object and clones must not
			// share edits.
			newinstance.incdec = (RefLongVar) this.incdec.clone();
			return newinstance;
		}
		catch (CloneNotSupportedException e)
    {
      throw new InternalError();
		}
	}
}
