/*
 * Holds six sets of four start addresses, end addresses, line lengths and strides, alongside
 * scalar buffer dimensions and state values, and provides a deep copy and a value comparison.
 */
import java.io.Serializable;

class Kpxvidphys implements Cloneable, Serializable
{
	// overlays contain frame buffer addresses and line length/strides
	long[][]	startadrs = new long[6][4];
	long[][]	endadrs = new long[6][4];
	int[][]	linelength = new int[6][4];
	int[][]	linestride = new int[6][4];

	// primary display contains frame buffer dimensions
	long	bufadrs;
	long	bufsize;
	int	bufxdim;
	int	bufydim;
	int	bufidim;
	int	bufjdim;
	int	bufzdim;

	// current display attributes
	int	upatita;

	// current working image
	int	buffer;

	int stateid;

	/**
	 * Not compared by equals, so two objects that differ only here count as equal.
	 */
	int tracker;

	public Kpxvidphys()
	{
		//
		// initialize arrays
		//
		for(int i=0; i<6; i++)
		{
			startadrs[i] = new long[4];
			endadrs[i] = new long[4];

			linelength[i] = new int[4];
			linestride[i] = new int[4];
		}
	}

	public Object clone()
	{ 
		try
		{
			// super.clone shares the arrays, so both levels are cloned: first the outer arrays,
			// then each of the six rows, which leaves the copy fully independent.
			Kpxvidphys obj = (Kpxvidphys)super.clone();
			obj.startadrs = startadrs.clone();
			obj.endadrs = endadrs.clone();
			obj.linelength = linelength.clone();
			obj.linestride = linestride.clone();
			for(int i=0; i<6; i++)
			{
				obj.startadrs[i] = startadrs[i].clone();
				obj.endadrs[i] = endadrs[i].clone();
				obj.linelength[i] = linelength[i].clone();
				obj.linestride[i] = linestride[i].clone();
			}
			return obj;
		}
		catch(CloneNotSupportedException e)
		{
			throw new InternalError();
		}
	}

	public boolean equals(Kpxvidphys obj)
	{
		// Compares every cell of the 6×4 arrays first, then the scalars; a null argument throws
		// NullPointerException.
		for(int i=0; i<6; i++)
		{
			for(int j=0; j<4; j++)
			{
				if
				(
					(obj.startadrs[i][j] != startadrs[i][j])
				||	(obj.endadrs[i][j] != endadrs[i][j])
				||	(obj.linelength[i][j] != linelength[i][j])
				||	(obj.linestride[i][j] != linestride[i][j])
				)
				{
					return false;
				}
			}
		}

		if
		(
			(obj.bufxdim == bufxdim)
		&&	(obj.bufydim == bufydim)
		&&	(obj.bufidim == bufidim)
		&&	(obj.bufjdim == bufjdim)
		&&	(obj.bufzdim == bufzdim)
		&&	(obj.bufadrs == bufadrs)
		&&	(obj.bufsize == bufsize)
		&&	(obj.upatita == upatita)
		&&	(obj.buffer  == buffer)
		&&	(obj.stateid  == stateid)
		)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
