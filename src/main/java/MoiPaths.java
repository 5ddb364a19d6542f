/**
 * Describes a numbered sequence of paths: every rc character in pathname is a digit slot, and
 * startnumber..endnumber is the inclusive range of numbers stamped into those slots.
 */
class MoiPaths implements Cloneable
{
	public MoiPaths (String pathname, char rc, int startnumber, int endnumber)
	{
		// All fields are set before parsePathname because it reads pathname and rc to derive rcpos
		// and rclen.
		this.rc = rc;
		this.pathname = pathname;
		this.startnumber = startnumber;
		this.endnumber = endnumber;
		parsePathname ();
	}

	/**
	 * Comma-joined, e.g. "img##.png,#,0,99".
	 */
	public synchronized String toString ()
	{
		return (pathname+","+
			rc+","+
			startnumber+","+
			endnumber);
	}

	/**
	 * rcpos is the first rc position, or -1 if there is none. rclen counts every rc from there on,
	 * so the slots need not be adjacent: "a#b#" gives rcpos 1 and rclen 2.
	 */
	protected void parsePathname ()
	{
	int p;
		rclen = 0;
		rcpos = pathname.indexOf (rc);
		if (rcpos >= 0)
		{
			for (p=rcpos;p<pathname.length ();p++)
			{
				if (pathname.charAt (p) == rc)
					rclen++;
			}
		}
	}

	public synchronized
	void setName (String pathname)
	{
		this.pathname = pathname;
		parsePathname ();
	}

	public synchronized
	void setNameStartEnd (String pathname, int startnumber,
		int endnumber)
	{
		this.pathname = pathname;
		this.startnumber = startnumber;
		this.endnumber = endnumber;
		parsePathname ();
	}

	public synchronized
	void setStart (int startnumber)
	{
		this.startnumber = startnumber;
		parsePathname ();
	}

	public synchronized
	void setEnd (int endnumber)
	{
		this.endnumber = endnumber;
		parsePathname ();
	}

	public synchronized
	void setStartEnd (int startnumber, int endnumber)
	{
		this.startnumber = startnumber;
		this.endnumber = endnumber;
		parsePathname ();
	}

	public synchronized
	void setRC (char rc)
	{
		this.rc = rc;
		parsePathname ();
	}

	public int getStart ()
	{
		return (startnumber);
	}

	public int getEnd ()
	{
		return (endnumber);
	}

	public char getRC ()
	{
		return (rc);
	}

	public int getRCCount ()
	{
		return (rclen);
	}

	/**
	 * This is the number of distinct names the slots can hold, 10 to the power rclen, so rclen 3
	 * gives 1000.
	 */
	public int getRCIndices ()
	{
		int rcmag = 1;
		for (int i=0;i<rclen;i++)
			rcmag *= 10;
		return (rcmag);
	}

	/**
	 * Counts inclusively in either direction, so start 5 and end 2 give 4.
	 */
	public synchronized int getNIndices ()
	{
		if (endnumber >= startnumber)
			return (endnumber-startnumber+1);
		else // endnumber < startnumber
			return (startnumber-endnumber+1);
	}

	public String getName ()
	{
		return (pathname);
	}

	public synchronized
	String getName (int index)
	{
		return (getName (index,pathname,startnumber,endnumber,rc,rclen));
	}

	public synchronized
	boolean setStartEndToDefault ()
	{
		startnumber = 0;
		// This is the largest number that fits the slots, so rclen 2 gives the range 0..99.
		endnumber = ((int)Math.pow (10f,rclen))-1;
		return (true);
	}

	public void setToFit (int nframes)
	{
		setToFit (nframes,false);
	}

	/**
	 * Makes room for nframes names. It pads pathname with extra rc characters when there are too
	 * few, then sets the range to hold exactly nframes numbers. wantBlank keeps the current start
	 * instead of resetting it to 0.
	 */
	public synchronized
	void setToFit (int nframes, boolean wantBlank)
	{
	int nplaces;
	String s;
	int dotpos, slashpos1, slashpos2;

		if (nframes <= 0)
			throw (new IllegalArgumentException ());

	// first find out how many places are needed to write the
	// highest number, if needed, make the rc array that long
		nplaces = 1+((int)Math.floor (MathX.log10 ((wantBlank ? startnumber : 0)+nframes-1)));
		if (rclen < nplaces)
		{
			// For nframes 250 the highest number, 249, needs three places, so one existing rc gets
			// two more.
			s = StringX.repeatedChars (rc,nplaces-rclen);
			// find last '.' that appears after any '/' and '\'
			dotpos = pathname.lastIndexOf (".");
			slashpos1 = pathname.lastIndexOf ("/");
			slashpos2 = pathname.lastIndexOf ("\\");
			// Only a dot in the last path component counts. "shot.png" becomes "shot##.png", but
			// "v1.2/shot" becomes "v1.2/shot##".
			if ((dotpos >= 0) &&
				(dotpos >= slashpos1) &&
				(dotpos >= slashpos2))
			{
				// stick final string in before dot
				pathname = pathname.substring (0,dotpos)+
					s+pathname.substring (dotpos);
			} else {
				// stick final string at end
				pathname = pathname+s;
			}
		}

	// change range to match the number of frames in folder
		if (!wantBlank)
			startnumber = 0;
		// For example, start 10 and nframes 5 give 10..14.
		endnumber = startnumber+nframes-1;

		// Recounts rclen after any padding.
		parsePathname ();
	}

	/**
	 * Any index outside the range gives "" rather than an exception.
	 */
	protected static String getName (int index,
		String path, int start, int end, char rc, int rclen)
	throws IllegalArgumentException
	{
	int seq;
	char[] pathstr;
	int k;

		if (index < 0)
			return (""); // invalid index

		if (rclen == 0)
		{
			// there are no ranks, only one frame
			// any index that isn't zero is invalid
			if (index == 0)
				return (path);
			else
				return ("");
		}

		seq = indexToSeq (index,start,end);

		if (seq < 0)
			return (""); // invalid index

		// generate frame name from path by stamping rc
		// corresponding to last place of frame number
		// into appropriate rank positions
		pathstr = path.toCharArray ();
		// step from right to left in path string
		for (k=pathstr.length-1;k>=0;k--)
		{
			// if this position is a rank, then
			if (pathstr[k] == rc)
			{
				// write the last digit of seq
				pathstr[k] = (char)('0'+(seq%10));
				// divide seq by ten
				seq /= 10;
			}
		}
		// With two slots, seq 123 leaves 1 after stamping, so the name is rejected rather than cut
		// to "23".
		if (seq != 0) // seq has too many digits to fit
			return ("");
		return (new String (pathstr));
	}

	/**
	 * Maps a zero-based index to a sequence number, counting down when end < start. Start 2, end 5
	 * and index 3 give 5. An index out of range gives -1.
	 */
	protected static final
	int indexToSeq (int index, int start, int end)
	{
		if (index < 0)
			return (-1); // invalid index
		if (end >= start)
		{
			if (index >= end-start+1)
				return (-1);
			else
				return (start+index); // seq >= start, seq <= end
		} else { // if end < start
			if (index >= (start-end+1))
				return (-1); // invalid index
			else
				return (start-index); // ex: start=4, end=2, index=1, seq=3
		}
	}

	/**
	 * This is the inverse of indexToSeq: start 4, end 2 and seq 3 give index 1. A negative seq
	 * always gives -1.
	 */
	protected static final
	int seqToIndex (int seq, int start, int end)
	{
		if (seq < 0)
			return (-1); // invalid sequence number
		if (end >= start)
		{
			if ((seq > end) || (seq < start))
				return (-1); // invalid index
			else
				return (seq-start);
		} else { // if end < start
			if ((seq > start) || (seq < end))
				return (-1); // invalid index
			else
				return (start-seq);
		}
	}

	/**
	 * This overloads rather than overrides Object.equals, so it is picked only when the argument's
	 * static type is MoiPaths. A null argument throws NullPointerException.
	 */
	public boolean equals (MoiPaths pathlist)
	{
		if (!pathlist.pathname.equals (pathname))
			return (false);
		if (pathlist.rc != rc)
			return (false);
		if (pathlist.startnumber != startnumber)
			return (false);
		if (pathlist.endnumber != endnumber)
			return (false);
		if (pathlist.rcpos != rcpos)
			return (false);
		if (pathlist.rclen != rclen)
			return (false);

		return (true);
	}

	protected String pathname;
	protected char rc;
	protected int startnumber, endnumber;
	protected int rcpos;
	protected int rclen;
}
