import java.io.Serializable;

/**	The internal state of the object. Capable of cloning itself.	*/
class Uniq600CLState extends UniqClass1State implements Serializable
{
	/**	Binning code: 257 disabled, 514 2x2. */
	public int binning = 257;
	/**
	 * Vref and Vtop are sent to the camera only while vset is nonzero.
	 */
	public int vref;
	public int vtop;
	public int vset;

	public Uniq600CLState()
	{
		// With vset 0 by default, the initial Vref and Vtop of 3 are not uploaded until vset is
		// turned on.
		vref = vtop = 3;
		vset = 0;
		initmode = 1;
	}

	public boolean equals(CameraState obj)
	{
		if( !(obj instanceof Uniq600CLState) )
			return false;
		return equals((Uniq600CLState)obj);
	}
	/** True if equal in value.	*/
	public boolean equals(Uniq600CLState cll)
	{
		// The fields of this class are compared first; the base comparison runs only if they all
		// match.
		boolean ok = vref == cll.vref &&
			vtop == cll.vtop &&
			vset == cll.vset &&
			binning == cll.binning;

		return ok ? super.equals(cll) : false;
	}
	/** return an exact copy of the state. */
	public Object clone()
	{
		return super.clone();
	}
	/** dest is filled with the contents of src -- no new object allocated.
	following Java clone() convention, less the null return.
	@param src the source to copy from.
	@param dst the destination shall receive the values.	*/
	public void copy(CameraState src, CameraState dst)
	{
		// A null src or dst also fails this instanceof test and throws.
		if( !(src instanceof Uniq600CLState &&
			dst instanceof Uniq600CLState) )
			throw new IllegalArgumentException();

		copy((Uniq600CLState)src, (Uniq600CLState)dst);
	}
	/** dest is filled with the contents of src -- no new object allocated.
	following Java clone() convention, less the null return.
	@param src the source to copy from.
	@param dst the destination shall receive the values.	*/
	public void copy(Uniq600CLState src, Uniq600CLState dst)
	{
		dst.vref = src.vref;
		dst.vtop = src.vtop;
		dst.vset = src.vset;
		dst.binning = src.binning;
		
		super.copy(src, dst);
	}

}
