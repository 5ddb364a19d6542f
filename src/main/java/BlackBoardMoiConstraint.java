/**
 * Checks cell coordinates packed into an int (volume in bits 26–30, page in 22–25, row in 16–21,
 * column in 0–15), with -1 optionally meaning no cell. OK tests a value. fix clamps each field
 * into range and, when the constraint was built with a fixed volume and page, overwrites those two
 * fields. getDescription builds the matching hint text.
 */
class BlackBoardMoiConstraint extends MoiConstraintOK
{	protected boolean allowNoCell;
	protected int volFixed;
	protected int pageFixed;
	protected boolean fixVolPage = false;

	public BlackBoardMoiConstraint(final boolean allowNoCell, final int volFixed, final int pageFixed)
	{	this.allowNoCell = allowNoCell;
		this.volFixed = volFixed;
		this.pageFixed = pageFixed;
		fixVolPage = true;
	}

	public BlackBoardMoiConstraint(final boolean allowNoCell)
	{	this.allowNoCell = allowNoCell;
	}

	public boolean OK(RefObj obj)
	{	if(!(obj instanceof RefInt))
		{	throw new IllegalArgumentException();
		}

		if( allowNoCell && ((RefInt) obj).get() == -1 )
		{	return true;
		}

		// Any value other than an allowed -1 is judged by BlackBoard.isValid.
		return BlackBoard.isValid(((RefInt) obj).get());
	}

	public boolean fix(MoiStr moiStr, Object objFix)
	{	if(!(objFix instanceof RefInt))
		{	throw new IllegalArgumentException();
		}

		final int value = ((RefInt) objFix).get();
		if( allowNoCell && (value == -1) )
		{	return true;
		}

		// Clamp volume, page, row and column fields into range.
		final int fixed = (value != -1)
			?	((Math.min(25, (value>>26) & 0x1f) << 26)
				+	(Math.min(9, (value>>22) & 0x0f) << 22)
				+	(Math.min(62, (value>>16) & 0x3f) << 16)
				+	(Math.min(65534, (value>>0) & 0xffff) << 0))
			:	0;

		// Example: with volFixed 2 and pageFixed 5, a value whose row field is 63 and column 3
		// ends as volume 2, page 5, row 62, column 3. A -1 without allowNoCell was turned into 0
		// above, so it ends as A0A0, or as row A, column 0 on the fixed volume and page.
		final int modFixed =
				(fixVolPage
				?	(		(Math.min(25, (volFixed) & 0x1f) << 26)
						+	(Math.min(9, (pageFixed) & 0x0f) << 22)
						+	(Math.min(62, (fixed>>16) & 0x3f) << 16)
						+	(Math.min(65534, (fixed>>0) & 0xffff) << 0)	)
				:	(		(Math.min(25, (fixed>>26) & 0x1f) << 26)
						+	(Math.min(9, (fixed>>22) & 0x0f) << 22)
						+	(Math.min(62, (fixed>>16) & 0x3f) << 16)
						+	(Math.min(65534, (fixed>>0) & 0xffff) << 0)	)			);
		((RefInt) objFix).set(modFixed);

		return true;
	}

	private static String mesg1 = "Enter coordinate of an existing cell, such as B3, A0C4, or 'None'.";
	private static String mesg2 = "Enter coordinate of an existing cell, such as B3 or A0C4.";
	/**
	 * Both messages are translated once, when the class loads.
	 */
	static
	{	final MoiFrases fr = new MoiFrases("BlackBoardMoiConstraint");
		mesg1 = fr.error(mesg1);
		mesg2 = fr.error(mesg2);
	}

	public String getDescription(Object lastLegal, MoiStr moiStr)
	{	String prefix = "A0";
		// Volume 2 and page 5 give the prefix "C5", so the hint example reads "C5B3".
		if(fixVolPage)
		{	prefix = new String(new char [] {(char) ((int) 'A'+volFixed), (char) ((int) '0'+pageFixed)});
		}

		if(allowNoCell)
		{	return StringX.format(mesg1, prefix + "B3");
		}
		else
		{	return StringX.format(mesg2, prefix + "B3");
		}
	}

}
