/*
 * Converts a color packed as 0xRRGGBB in a RefInt to and from "R/G/B" text in decimal.
 */
import java.util.StringTokenizer;

class MoiStrColor extends MoiStr
{
	public MoiStrColor ()
	{
	}

	public String valueStr (Object value)
	{
		if (!(value instanceof RefInt))
			throw (new IllegalArgumentException ());
		return (valueStr ((RefInt)value));
	}

	public String valueStr (RefInt value) throws IllegalArgumentException
	{
	int c;
	String s, t, u;
		c = value.get ();
		// Each channel is shifted down and masked to one byte, so bits above the low 24 are
		// ignored; 0x10FF00 gives "16/255/0".
		s = Integer.toString ((c >> 16)&0xff);
		t = Integer.toString ((c >>  8)&0xff);
		u = Integer.toString ((c >>  0)&0xff);
		return (s+"/"+t+"/"+u);
	}

	public String baseStr (Object value)
	{
		return ("rgb");
	}

	public void strValue (String s, Object value)
	{
		if (!(value instanceof RefInt))
			throw (new IllegalArgumentException ());
		strValue (s,(RefInt)value);
	}

	public void strValue (String s, RefInt value)
	throws NumberFormatException
	{
	int[] c = {0,0,0};
	int i;
	int v;
	StringTokenizer tok;

		// Spaces and slashes both split tokens, so "16 255 0" parses the same as "16/255/0".
		// Exactly three integers from 0 to 255 are needed. A missing, extra or out-of-range token
		// throws IllegalArgumentException, and non-numeric text throws NumberFormatException from
		// parseInt.
		tok = new StringTokenizer (s," /",false);

		for (i=0;i<3;i++)
		{
			if (!tok.hasMoreTokens ())
				throw (new IllegalArgumentException ());
			v = Integer.parseInt (tok.nextToken ());
			if (v < 0 || v > 255)
				throw (new IllegalArgumentException ());
			c[i] = v;
		}

		if (tok.hasMoreTokens ())
				throw (new IllegalArgumentException ());

		value.set ((c[0] << 16)|
			(c[1] << 8)|
			(c[2] << 0));
	}

	public Object strValue (String s)
	throws NumberFormatException
	{
	RefIntVar value = new RefIntVar (0);
		strValue (s,value);
		return (value);
	}

	public void copyValue (Object value1, Object value2)
	throws IllegalArgumentException
	{
		if (!(value1 instanceof RefInt) || !(value2 instanceof RefInt))
			throw (new IllegalArgumentException ());
		((RefInt)value2).set (((RefInt)value1).get ());
	}
}
