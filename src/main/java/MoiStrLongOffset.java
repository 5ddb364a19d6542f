import java.io.Serializable;

/**
 * Shows the stored value plus offset and stores the parsed value minus offset. With offset 1,
 * stored 0 shows as "1" and "5" stores 4.
 */
class MoiStrLongOffset extends MoiStrLong implements Cloneable, Serializable
{

	protected int offset;


	public MoiStrLongOffset (int offset, int radix) {
		this (offset, radix, false);
	}


	public MoiStrLongOffset (int offset, int radix, boolean explicitPlus) {

		super (radix, explicitPlus);
		this.offset = offset;
	}


	// Convert an item's value to a string
	public String valueStr (RefObj item)
			throws IllegalArgumentException
	{

		long val = getLongValue (item);
		return super.valueStr (new RefLongVar (val + offset));
	}


	// Convert a textual value to an item's value
	public void strValue (String str, RefObj item)
			throws NumberFormatException
	{

		RefLongVar val = new RefLongVar (0);
		super.strValue (str, val);
		setLongValue (item, val.get() - offset);
	}


	// Convert a textual value to an item's value
	public Object strValue (String str)
				throws NumberFormatException
	{

		RefLongVar val = new RefLongVar (0);
		super.strValue (str, val);
		val.set (val.get() - offset);
		return val;
	}

}
