/*
 * Converts between black board cell coordinates written as text, such as A0B3, and the packed int
 * used elsewhere: a volume letter, a page digit, row letters in base 26, and a column number.
 * strValue parses the text and falls back to the default volume and page when only a row and
 * column are given. valueStr formats the int, and the static toAlphaString and parseAlphaInt do
 * the base-26 letter work for rows. -1 stands for no cell in both directions, and the menu-option
 * hooks do nothing.
 */
import java.awt.Component;
import java.awt.PopupMenu;

class BlackBoardMoiStr extends MoiStr implements Cloneable
{	protected boolean rowcolOnly = false;
	protected int volDefault = 0;
	protected int pageDefault = 0;

	public BlackBoardMoiStr()
	{}

	public BlackBoardMoiStr(final boolean rowcol)
	{	this.rowcolOnly = rowcol;
	}

	public BlackBoardMoiStr(final int volDefault, final int pageDefault)
	{	this.volDefault = volDefault;
		this.pageDefault = pageDefault;
	}

			// Translate value to string.
public String valueStr(Object value)
{	if( !(value instanceof RefInt) )
	{	throw new IllegalArgumentException();
	}

	// Any negative value, including the -1 stored for no cell, prints as None.
	int lVal = ((RefInt) value).get();
	if( lVal < 0 )
	{	return new String("None");
	}

	// Example: 65539 has volume 0 ('A'), page 0 ('0'), row 1 ("B") and column 3, so it prints
	// "A0B3", or "B3" when rowcolOnly is set.
	final char [] ca = {(char) (((lVal >> 26) & 0x1F) + (int) 'A'), (char) (((lVal >> 22) & 0x0F) + (int) '0')};
	final String rowStr = toAlphaString((lVal >> 16) & 0x3F, false);
	final String colStr = Integer.toString((lVal >> 0) & 0xFFFF);

	if( rowcolOnly )
	{	return rowStr + colStr;
	}

	return new String(ca) + rowStr + colStr;
}

			// Get a base-only string.
public String baseStr(Object vb)
{	return "";
}


			// Translate string to value, if possible.
			// Throws NumberFormatException if necessary.
public void strValue(final String a1, Object vb) throws NumberFormatException
{	if( !(vb instanceof RefInt) )
	{	throw new IllegalArgumentException();
	}

	final String eval = a1.trim();
	if( (eval.length() == 0) || eval.toUpperCase().equals("NONE") )
	{	((RefInt) vb).set(-1);
		return;
	}

	// Get columns and rows digits, if any.
	if( !Character.isLetter(eval.charAt(0)) )
	{	throw new NumberFormatException();
	}

	// Scanning back from the end, trailing digits form the column and the letters before them form
	// the row. For "A0B3", colLim is 3 and rowBgn is 2.
	int finc = eval.length();
	while( finc > 0 && Character.isDigit(eval.charAt(finc-1)) )
	{	--finc;
	}
	final int colLim = finc;

	while( finc > 0 && Character.isLetter(eval.charAt(finc-1)) )
	{	--finc;
	}
	final int rowBgn = finc;

	// Sorry, rows and columns are required.
	if( rowBgn == colLim )
	{	throw new NumberFormatException();
	}

	// Do we also have volume and page?
	int vol = volDefault;
	int page = pageDefault;
	// A letter-then-digit prefix of exactly two characters sets the volume and page. Any other
	// text before the row letters is rejected.
	if( !rowcolOnly )
	{	if( (rowBgn == 2) && Character.isLetter(eval.charAt(0)) && Character.isDigit(eval.charAt(1)) )
		{	vol = Character.toUpperCase(eval.charAt(0)) - 'A';
			page = Character.toUpperCase(eval.charAt(1)) - '0';
		}
		else if( rowBgn != 0 )
		{	throw new NumberFormatException();
		}
	}

	final int col = Integer.parseInt(eval.substring(colLim));

	final int row = parseAlphaInt(eval.substring(rowBgn, colLim));

	// The bounds keep each field inside its bit width. For example, "A0B3" stores (1<<16)+3 =
	// 65539.
	if( vol < 26 && page < 10 && row < 63 && col < 65535 )
	{	((RefInt) vb).set((vol << 26) + (page << 22) + (row << 16) + (col << 0));
		return;
	}

	// Any other conditions, no luck.
	throw new NumberFormatException();
}


			// Translate string to object, if possible.
			// Throws NumberFormatException if necessary.
public Object strValue(final String a1) throws NumberFormatException
{	final RefIntVar rf = new RefIntVar(0);
	strValue(a1, rf);
	return rf;
}


			// Copy value when val is of this class.
public void copyValue(Object fromVal, Object toVal) throws IllegalArgumentException
{	try
	{	setLongValue((RefObj) toVal, getLongValue((RefObj) fromVal));
	}
	catch(ClassCastException e)
	{	throw new IllegalArgumentException();
	}
}


			// Build string menu options.
public void buildMenuOption(Component parent, MuiInputee inputee, Object options, PopupMenu pop)
{
}

			// Process string menu options; none here, so nothing changes.
public boolean processMenuOption(Object options, Object opt, Object status)
{	return false;
}


public static String toAlphaString(int base, boolean lowerCase)
{	// Writes the value in base 26 using letters, A being 0.
	// Digits are written from the end of the buffer backward, and the used tail becomes the
	// string.
	char [] ca = new char [33];
	int charPos = 33;

	final boolean negNumber = (base < 0);
	final int b = lowerCase ? (int) 'a' : (int) 'A';
	if(negNumber)
	{	base = -base;
	}

	// Example: 26 writes 'A' (26%26 = 0), then 'B' for the quotient 1, giving "BA".
	while(base >= 26)
	{	ca[--charPos] = (char) (b + (base%26));
		base /= 26;
	}
	ca[--charPos] = (char) (b + base);

	if(negNumber)
	{	ca[--charPos] = '-';
	}
	return new String(ca, charPos, 33-charPos);
}

public static int parseAlphaInt(String s)
  throws NumberFormatException
{	// Parses base-26 letters, A being 0, in the manner of Integer.parseInt.
	int result = 0;
	boolean negative = false;
	int i = 0, max = s.length();
	int limit;
	int multmin;
	int digit;

	if(max > 0)
	{	if(s.charAt(0) == '-')
		{	negative = true;
			limit = Integer.MIN_VALUE;
			i++;
		}
		else
		{	limit = -Integer.MAX_VALUE;
		}
		multmin = limit / 26;
		if(i < max)
		{	digit = Character.digit(s.charAt(i++), Character.MAX_RADIX)-10;
			if(digit < 0)
			{	throw new NumberFormatException(s);
			}
			else
			{	result = -digit;
			}
		}
		// Example: "BA" starts at -1, then becomes -26 - 0, and 26 is returned.
		while(i < max)
		{	// Accumulating negatively avoids surprises near MAX_VALUE
			digit = Character.digit(s.charAt(i++), Character.MAX_RADIX)-10;
			if(digit < 0)
			{	throw new NumberFormatException(s);
			}
			// Overflow is caught before it happens: multmin guards the multiply and limit + digit
			// guards the subtraction.
			if(result < multmin)
			{	throw new NumberFormatException(s);
			}
			result *= 26;
			if(result < limit + digit)
			{	throw new NumberFormatException(s);
			}
			result -= digit;
		}
	}
	else
	{	throw new NumberFormatException(s);
	}
	// A lone "-" leaves i at 1 and is rejected.
	if(negative)
	{	if(i > 1)
		{	return result;
		}
		else
		{	throw new NumberFormatException(s);
		}
	}
	else
	{	return -result;
	}
}


final long getLongValue(RefObj obj) throws IllegalArgumentException
{	if(obj instanceof RefLong)
	{	return ((RefLong) obj).get();
	}
	else if(obj instanceof RefInt)
	{	return ((RefInt) obj).get();
	}
	else if(obj instanceof RefShort)
	{	return ((RefShort) obj).get();
	}
	else if(obj instanceof RefByte)
	{	return ((RefByte) obj).get();
	}
	else
	{	throw new IllegalArgumentException();
	}
}

/**
 * Smaller targets take the value by a narrowing cast, which keeps only its low bits.
 */
final void setLongValue(RefObj obj, long val) throws IllegalArgumentException
{	if(obj instanceof RefLong)
	{	((RefLong) obj).set(val);
	}
	else if(obj instanceof RefInt)
	{	((RefInt) obj).set((int) val);
	}
	else if(obj instanceof RefShort)
	{	((RefShort) obj).set((short) val);
	}
	else if(obj instanceof RefByte)
	{	((RefByte) obj).set((byte) val);
	}
	else
	{	throw new IllegalArgumentException();
	}
}

}
