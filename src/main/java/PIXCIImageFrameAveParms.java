import java.io.Serializable;

/**
  *	PIXCIImageFrameAveParms holds the frame averaging parameters.
  * <p>
  */
class PIXCIImageFrameAveParms
	extends MuiParms
	implements Cloneable, Serializable
{
	/*
	 *	Variables
	 */
	/**
	  *	How many frames to average
	  */
	public int nframes = 4;
	/**
	  *	Mode
	  */
	public int mode = 114;
	/**
	  *	Window style
	  */
	public int windowStyle = 0x31;
	/**
	  *	Enable flag
	  */
	public int on = 1;
	/**
	  *	Divisor
	  */
	public int divisor = 1;
	/**
	  *	Integration mode
	  */
	public int inttegratemode = 0;

	@Override
	public Object clone()
	{
		// All fields are primitives, so the shallow copy shares no state with the original.
		return( (PIXCIImageFrameAveParms) super.clone() );
	}

	private static PIXCIImageFrameAveParms keeper =
		new PIXCIImageFrameAveParms();

	/**
	 * Loads saved parameters into the keeper when the class is first initialized.
	 */
	static
	{
		parmsListAndLoad( keeper );
	}

	@Override
	public Object getParmsSaveee()
	{
		return( keeper );
	}

	@Override
	public void setParmsSaveee( Object parms )
	{
		keeper = (PIXCIImageFrameAveParms) parms;
	}

	public static void setKeeper( PIXCIImageFrameAveParms p )
	{
		keeper = p;
	}

	public static PIXCIImageFrameAveParms getKeeperCopy()
	{
		// Returns a clone so callers cannot alter the keeper.
		return( (PIXCIImageFrameAveParms) keeper.clone() );
	}
} // PIXCIImageFrameAveParms
