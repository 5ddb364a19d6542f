/*
 * Adds RefLongs pair values to the MoiStrDates date converter. Element 0 holds epoch milliseconds
 * and element 1 an extra value that only SimpleDateFormatX formats and parses; other value types
 * go to the superclass. Formatting and parsing run on a clone of dateFormat, not on the shared
 * instance. Menu labels are built from fixed patterns shown at the epoch in the local and GMT
 * zones, and a chosen label maps back to its format.
 */
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

class MoiStrDateX extends MoiStrDates implements Cloneable, Serializable
{
	public MoiStrDateX (DateFormat dateFormat)
	{
		super (dateFormat);
	}

	public MoiStrDateX (DateFormat dateFormat, char mode)
	{
		super (dateFormat,mode);
	}

	public MoiStrDateX (DateFormat dateFormat, boolean blank0)
	{
		super (dateFormat,blank0);
	}

	public MoiStrDateX (DateFormat dateFormat, boolean blank0, boolean blank1)
	{
		super (dateFormat,blank0,blank1);
	}

	public String valueStr (Object object)
	{
		if (object instanceof RefLongs)
			return (valueStr ((RefLongs)object));

		return (super.valueStr (object));
	}

	public String valueStr (RefLongs value)
	throws IllegalArgumentException
	{
	DateFormat format;
	long[] millis;

		// The stored array needs at least two elements. With blank0 set, a pair of zeros formats
		// as an empty string.
		millis = (long[])value.get ();

		if (blank0 && millis[0] == 0 && millis[1] == 0)
			return ("");

		// retry a few times on ArrayIndexOutOfBoundsException
		for (int trial=0;;trial++)
		{
			try {
				format = (DateFormat)dateFormat.clone ();

				if (format instanceof SimpleDateFormatX)
				{
					return (((SimpleDateFormatX)format).format (
						millis[0],millis[1]));
				} else {
					return (format.format (new Date (millis[0])));
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				if (trial >= 10)
					throw (e);
			}
		}
	}

	public String baseStr (Object value)
	{
		return ("");
	}

	public void strValue (String s, Object object)
	{
		if (object instanceof RefLongs)
			strValue (s,(RefLongs)object);
		else
			super.strValue (s,object);
	}

	public void strValue (String s, RefLongs value)
	throws NumberFormatException
	{
	long[] millis = {0,0};
	DateFormat format;

		try {
			// With blank0 set, blank or whitespace-only text stores {0, 0} without parsing. A
			// ParseException becomes a NumberFormatException.
			if (!blank0 || s.trim ().length () != 0)
			{
				format = (DateFormat)dateFormat.clone ();

				if (format instanceof SimpleDateFormatX)
				{
					millis[0] = format.parse (s).getTime ();
					// The same text is parsed twice: once for the milliseconds and once through
					// parse2 for the second element.
					millis[1] = ((SimpleDateFormatX)format).parse2 (s);
				} else {
					millis[0] = format.parse (s).getTime ();
					millis[1] = 0;
				}
			}
		} catch (ParseException e) {
			throw (new NumberFormatException ());
		}

		value.set (millis);
	}

	public Object strValue (String s)
	throws NumberFormatException
	{
	RefLongsVar value = new RefLongsVar (new long[2]);
		strValue (s,value);
		return (value);
	}

	public void copyValue (Object value1, Object value2)
	throws IllegalArgumentException
	{
		if (value1 instanceof RefLongs && value2 instanceof RefLongs)
		{
			((RefLongs)value2).set (((RefLongs)value1).get ());
		} else {
			super.copyValue (value1,value2);
		}
	}

	/**
	 * Each even entry is a date pattern and the next is the second argument to SimpleDateFormatX;
	 * mode 't' uses the shorter ltx list instead.
	 */
	protected static String[] lsx =
	{
		"yy.MM.dd HH:mm:ss.SSS", ".UUU",
		"yyyy:MM:dd HH:mm:ss.SSS", ".UUU",
		"yyyy.MM.dd HH:mm:ss.SSS", ".UUU",
		"HH:mm:ss.SSS", ".UUU"
	};
	protected static String[] ltx =
	{
		 "HH:mm:ss.SSS", ".UUU"
	};

	protected String[][] buildMenuOptionLists ()
	{
	String[] formats;
	String[] xLocalOptionLabels;
	String[] eLocalOptionLabels;
	String[] xGMTOptionLabels;
	String[] eGMTOptionLabels;
	Date date;
	TimeZone timeZoneGMT;
	SimpleDateFormatX format;
	String[][] lists;
	int i;

		formats = mode == 't'
			? ltx : lsx;

		xLocalOptionLabels = new String[formats.length];
		eLocalOptionLabels = new String[formats.length];
		xGMTOptionLabels = new String[formats.length];
		eGMTOptionLabels = new String[formats.length];
		date = new Date (0);
		timeZoneGMT = TimeZone.getTimeZone ("GMT");

		// Stepping by two fills only the even index of each label array, leaving odd slots null.
		// Each local label is made before setTimeZone switches the same format object to GMT.
		for (i=0;i<formats.length-1;i+=2)
		{
			format = new SimpleDateFormatX (formats[i+0],formats[i+1]);
			// in local time zone
			xLocalOptionLabels[i] = format.format (date)+" "+
				xMesgMenuLocal;
			eLocalOptionLabels[i] = format.format (date)+" "+
				eMesgMenuLocal;
			// in gmt time zone
			format.setTimeZone (timeZoneGMT);
			xGMTOptionLabels[i] = format.format (date)+" "+
				xMesgMenuGMT;
			eGMTOptionLabels[i] = format.format (date)+" "+
				eMesgMenuGMT;
		}

		// GMT labels go onto superclass lists 0 and 5, and local labels onto lists 1 and 6.
		lists = super.buildMenuOptionLists ();
		lists[0] = StringX.concat (lists[0],xGMTOptionLabels);
		lists[5] = StringX.concat (lists[5],eGMTOptionLabels);
		lists[1] = StringX.concat (lists[1],xLocalOptionLabels);
		lists[6] = StringX.concat (lists[6],eLocalOptionLabels);

		return (lists);
	}

	public DateFormat matchMenuLabel (String label)
	{
	DateFormat dateFormat;
	String[] formats;
	Date date;
	TimeZone timeZoneGMT;
	SimpleDateFormatX format;
	int i;

		dateFormat = super.matchMenuLabel (label);
		if (dateFormat != null)
			return (dateFormat);

		formats = mode == 't'
			? ltx : lsx;
		date = new Date (0);
		timeZoneGMT = TimeZone.getTimeZone ("GMT");

		for (i=0;i<formats.length-1;i+=2)
		{
			format = new SimpleDateFormatX (formats[i+0],formats[i+1]);
			// if matches local time zone
			if ((format.format (date)+" "+
				eMesgMenuLocal).equals (label))
			{
				return (format);
			}
			// if matches gmt time zone
			format.setTimeZone (timeZoneGMT);
			if ((format.format (date)+" "+
				eMesgMenuGMT).equals (label))
			{
				return (format);
			}
		}

		return (null);
	}

	public boolean processMenuOption (Object optionObject,
		Object current, Object change)
	{
		if (super.processMenuOption (optionObject,current,change))
			return (true);

		return (false);
	}

	public Object clone ()
	{
	MoiStrDateX value;
		try {
			value = (MoiStrDateX)super.clone ();
		} catch (CloneNotSupportedException e) {
			throw (new InternalError ());
		}
		return (value);
	}
}
