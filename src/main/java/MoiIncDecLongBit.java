import java.io.Serializable;

/**
 * MoiIncDecLongBit increments / decrements a MoiStr by shifting its (long) value left/right by <code>incdec</code> bits.
 *
 *
 * @access protected
 */
class MoiIncDecLongBit extends MoiIncDecLong
		implements Serializable
{
	protected boolean allow0 = false;

  /**
   * Construct a new {@link MoiIncDecLongBit} object with a default shift of 1.
   */
	public MoiIncDecLongBit()
  {
    this(1L);
  }

	public MoiIncDecLongBit(long delta)
	{
    incdec = new RefLongVar(delta);
  }

	public MoiIncDecLongBit(long delta, boolean allow0)
	{
    this(delta);
    this.allow0 = allow0;
  }

	public synchronized void doIncDec(MoiStr mstr, RefObj x, boolean up)
		throws IllegalArgumentException
	{
    long d = incdec.get();
    long val = getLongValue(x);
    long newval;

    if (up)
    {
      // "free" bits are set to zero when shifting left.
      if (allow0 && val == 0) { val = 1; d--; } // 0 does not become 1 when shifting
      // Java uses only d mod 64 for a long shift, so 1 << 64 is 1. With allow0 and d = 3, 0
      // becomes 1 << 2 = 4.
      newval = val << d;
    }
    else
    {
      // Arithmetic shift keeps the sign: -8 >> 1 is -4, and -1 stays -1.
      newval = val >> d;
    }

		setLongValue(x, newval);
	}


	public RefObj theAdjustment(MoiStr s, Object x)
	{
    return null; // no adjustment to show
  }

}
