import java.io.Serializable;

/**
 * MoiIncDecDblList increments or decrements a numeric value by going to the next greater or smaller value out of a list of values, moving that value
 * by a step-size.
 *
 * @access protected
 */

class MoiIncDecDblList extends MoiIncDec
	implements Cloneable, Serializable
{

	private double[] valueList;
	private RefLongVar incdecsteps; 
	private double mindelta = Double.MAX_VALUE;

	private int apply = 0;

	/**
	 * Constructs a new {@link MoiIncDecDblList} object with the specified list
	 * of allowed doubles. The step size is preset to 1.
	 */
	public MoiIncDecDblList(double[] list)
	{
		this(list, 0);
	}

	/**
	 * Construct a new {@link MoiIncDecDblList} object with the specified list of allowed doubles and how the list value should be manipulated.
	 *
	 * @param	list	an array of increasing values.  The order is not
	 *                enforced.
	 * @param	apply determines how the list is applied to the value:
	 * 2 applies the list directly to the value object; any other value
	 * converts the value through the MoiStr first and back afterwards.
	 */
	public MoiIncDecDblList(double[] list, int apply)
	{
		this.valueList = list;
		this.apply = apply;
		for (int i = 0; i < valueList.length - 1; i++)
		{
			if (Math.abs(valueList[i + 1] - valueList[i]) < mindelta) mindelta = (valueList[i + 1] - valueList[i]);
		}
		incdecsteps = new RefLongVar(1L);
	}


	public void doIncDec(MoiStr mstr, Object x, boolean up)
	{	if (x instanceof RefObj) this.doIncDec(mstr, (RefObj)x, up);
		else throw new IllegalArgumentException();
	}

	/**
	 * Each of the incdecsteps passes snaps to the nearest list entry and moves one entry on. At
	 * either end the value stays.
	 */
	public synchronized void doIncDec(MoiStr mstr, RefObj x, boolean up)
		throws IllegalArgumentException
	{
		RefObj r;
		// With apply 2 the list applies to x itself. Otherwise it applies to a double converted
		// through the MoiStr, written back once after all passes.
		if (apply == 2) r = x;
		else
		{
			r = new RefDblVar(0.0);
			mstr.appValue(x,r);
		}

		long incdecs = incdecsteps.get();

		while (incdecs-- > 0)
		{
			// find the nearest value in list
			int min_i = 0;
			double eps, min_eps = Double.MAX_VALUE;
			double value = this.getDblValue(r);

			// Strict < keeps the lower index on a tie: with {1, 2, 5, 10} and 3.5, 2 is nearest,
			// so up gives 5 and down gives 1.
			for (int i = 0; i < valueList.length; i++)
			{
				eps = Math.abs(valueList[i] - value);
				if (eps < min_eps) { min_eps = eps; min_i = i; }
				if (eps == 0.0) break;
			}
			// An empty list leaves min_i at 0 and neither move applies, so the value is unchanged.
			if (up && min_i+1 <= valueList.length-1) this.setDblValue(r, valueList[min_i+1]);
			if(!up && min_i-1 >= 0) this.setDblValue(r, valueList[min_i-1]);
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
			MoiIncDecDblList newinstance = (MoiIncDecDblList) super.clone();
			// The list is copied, while incdecsteps stays shared between original and clone.
			newinstance.valueList = this.valueList.clone();
			return newinstance;
		}
		catch (CloneNotSupportedException e)
		{	throw new InternalError();
		}
	}

}
