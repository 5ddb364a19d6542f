import java.io.Serializable;

/**
 * MoiIncDecLongList increments or decrements a numeric value by going to the next greater or smaller value out of a list of values, moving that value
 * by a step-size.
 *
 * @access private
 */

class MoiIncDecLongList extends MoiIncDec
	implements Cloneable, Serializable
{
	/**
	 * Exactly one of the two lists is set, by the constructor used. The other stays null.
	 */
	private long[] longValueList;
	private int[] intValueList;
	private RefLongVar incdecsteps;

	private int apply = 0;

	/**
	 * Constructs a new {@link MoiIncDecLongList} object with the specified list
	 * of allowed integers. The step size is preset to 1.
	 */
	public MoiIncDecLongList(int[] list)
	{
		this(list, 0);
	}

	/**
	 * Construct a new {@link MoiIncDecLongList} object with the specified list of allowed integers and how the list values should be manipulated.
	 *
	 * @param	list	an array of increasing integer values.  The order is not
	 *                enforced.
	 * @param	apply determines how the list is applied to the value:
	 * 2 applies the list directly to the value object; any other value
	 * converts the value through the MoiStr first and back afterwards.
	 */
	public MoiIncDecLongList(int[] list, int apply)
	{
		this.intValueList = list;
		this.apply = apply;
		incdecsteps = new RefLongVar(1L);
	}

	/**
	 * Constructs a new {@link MoiIncDecLongList} object with the specified list
	 * of allowed longs. The step size is preset to 1.
	 */
	public MoiIncDecLongList(long[] list)
	{
		this(list, 0);
	}

	/**
	 * Construct a new {@link MoiIncDecLongList} object with the specified list of allowed longs and how the list values should be manipulated.
	 *
	 * @param	list	an array of increasing long values.  The order is not
	 *                enforced.
	 * @param	apply determines how the list is applied to the value:
	 * 2 applies the list directly to the value object; any other value
	 * converts the value through the MoiStr first and back afterwards.
	 */
	public MoiIncDecLongList(long[] list, int apply)
	{
		this.longValueList = list;
		this.apply = apply;
		incdecsteps = new RefLongVar(1L);
	}

	public void doIncDec(MoiStr mstr, Object x, boolean up)
	{	if (x instanceof RefObj) this.doIncDec(mstr, (RefObj)x, up);
		else throw new IllegalArgumentException();
	}

	public synchronized void doIncDec(MoiStr mstr, RefObj x, boolean up)
		throws IllegalArgumentException
	{
		if (intValueList != null) this.doIncDec(mstr, x, up, intValueList);
		if (longValueList != null) this.doIncDec(mstr, x, up, longValueList);
	}

	/**
	 * Same walk as for longs: each of the incdecsteps passes snaps to the nearest entry, ties
	 * keeping the lower index, and moves one entry up or down, stopping at the ends.
	 */
	private synchronized void doIncDec(MoiStr mstr, RefObj x, boolean up, int[] valueList)
		throws IllegalArgumentException
	{
		RefObj r;
		// With apply 2, x itself is changed. Otherwise a long converted through the MoiStr is
		// changed and written back once after all passes.
		if (apply == 2) r = x;
		else {r = new RefLongVar(0L); mstr.appValue(x,r);}

		long incdecs = incdecsteps.get();

		while (incdecs-- > 0)
		{
			// find the nearest value in list
			int min_i = 0;
			long eps, min_eps = Long.MAX_VALUE;
			long value = this.getLongValue(r);

			for (int i = 0; i < valueList.length; i++)
			{
				// int entries widen to long before subtracting, so the difference is taken in
				// long.
				eps = Math.abs(valueList[i] - value);
				// With {0, 10, 20} and 14, 10 is nearest, so up gives 20 and down gives 0. Two
				// steps up from 14 reach 20 and then stay.
				if (eps < min_eps) { min_eps = eps; min_i = i; }
				if (eps == 0L) break;
			}
			// An empty list leaves min_i at 0 and neither move applies, so the value is unchanged.
			if (up && min_i+1 <= valueList.length-1) this.setLongValue(r, valueList[min_i+1]);
			if(!up && min_i-1 >= 0) this.setLongValue(r, valueList[min_i-1]);
		}

		if (apply != 2) mstr.valueApp(r,x);
	}

	private synchronized void doIncDec(MoiStr mstr, RefObj x, boolean up, long[] valueList)
		throws IllegalArgumentException
	{
		RefObj r;
		if (apply == 2) r = x;
		else {r = new RefLongVar(0L); mstr.appValue(x,r);}

		long incdecs = incdecsteps.get();

		while (incdecs-- > 0)
		{
			// find the nearest value in list
			int min_i = 0;
			long eps, min_eps = Long.MAX_VALUE;
			long value = this.getLongValue(r);

			for (int i = 0; i < valueList.length; i++)
			{
				eps = Math.abs(valueList[i] - value);
				if (eps < min_eps) { min_eps = eps; min_i = i; }
				if (eps == 0L) break;
			}
			if (up && min_i+1 <= valueList.length-1) this.setLongValue(r, valueList[min_i+1]);
			if(!up && min_i-1 >= 0) this.setLongValue(r, valueList[min_i-1]);
		}

		if (apply != 2) mstr.valueApp(r,x);
	}

	public RefObj theAdjustment(MoiStr s, Object x)
	{
		return incdecsteps;
	}

	public int adjustmentMode()
	{
		return(ADJUST_STEPS);
	}

	public String getUnits(MoiStr mstr, Object x)
	{
		return xMesgStepUnits;
	}

	public Object clone()
	{	try
		{	if(false)throw new CloneNotSupportedException();
			MoiIncDecLongList newinstance = (MoiIncDecLongList) super.clone();
			// The lists are copied, while incdecsteps stays shared between original and clone.
			if (intValueList != null) newinstance.intValueList = this.intValueList.clone();
			if (longValueList != null) newinstance.longValueList = this.longValueList.clone();
			return newinstance;
		}
		catch (CloneNotSupportedException e)
    {
      throw new InternalError();
		}
	}

}
