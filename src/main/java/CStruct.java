import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Each item becomes one "name=value" line, and import finds a line by that same prefix, so export
 * and import must pass the same name strings.
 */
class CStruct
//=================
//
// writes and reads public fields of an object as name=value text lines, using java reflection
//
	{
	// these flags / modes are passed to CSlist and CSitem

	static final int CSTRUCT_U = 0; // unsigned integer
	static final int CSTRUCT_D = 1; // signed integer
	static final int CSTRUCT_O = 2; // octal integer
	static final int CSTRUCT_X = 3; // 0x## hexadecimal integer
	static final int CSTRUCT_S = 4; // scientific notation
	static final int CSTRUCT_G = 5; // as if ANSI "g" format
	static final int CSTRUCT_XX = 7;// ##XX hexadecimal integer

	static final int EXPORTMODE = 101;
	static final int IMPORTMODE = 105;

	// these are added to the mode
	static final int CSTRUCT_LEAD0 = 8;

	String lineseparator = "\n"; // better not be blank!

	// write the low bytes of the chars of s
	private void write(BufferedOutputStream os, String s)
			throws IOException
		{
		// One byte goes out per char, so the count is the string length.
		os.write(StringX.getLowBytes(s), 0, s.length());
		}

	// return true if c is a printable ASCII char
	private boolean isprint(char c)
		{
		if((c>=0x20) && (c<0x7F))
			return true;
		return false;
		}

	// return the value 0..9 if c is an ASCII digit, -1 if not
	private int cisdigit(int c)
		{
		if(((c>='0') & (c<='9')))
			return (c-'0');
		return -1;
		}

	// return the value 0..15 if c is an ASCII hex digit, -1 if not
	private int cishexdigit(int c)
		{
		if(((c>='0') & (c<='9')))
			return (c-'0');
		if(((c>='a') & (c<='f')))
			return (c-'a') + 10;
		if(((c>='A') & (c<='F')))
			return (c-'A') + 10;
		return -1;
		}

	// output a quoted, escaped string; returns the number of chars written
	private int outstr(BufferedOutputStream os,String s)
			throws IOException
		{
		// Returns the exact count written. For example, a, tab, b becomes "a\tb", which is 2
		// quotes + 1 + 2 + 1 = 6.
		int outlen = 2; // double quotes begin & end

		write(os, "\"");
		for(int i=0; i<s.length(); i++)
			{
			outlen += 2; // this will be adjusted if a special escape sequence is output
                        char c = s.charAt(i);
			switch(c)
				{
				case 0:
					// A NUL char is dropped from the output and does not come back on import.
					outlen -= 2; // have no chars to output for this
					break;
				case 7:
					write(os, "\\a");
					break;
				case 8:
					write(os, "\\b");
					break;
				case 9:
					write(os, "\\t");
					break;
				case '\n':
					write(os, "\\n");
					break;
				case '\014': // form feed
					write(os, "\\f");
					break;
				case '\r':
					write(os, "\\r");
					break;
				case '\"':
					write(os, "\\\"");
					break;
				case '\\':
					write(os, "\\\\");
					break;
				default:
					outlen -= 2; // adjusted in next code
					if(isprint(c))
						{
						os.write(c);
						outlen++;
						}
					else
						{
						// three digit octal escape
						byte[] ba=new byte[] {
							(byte)'\\',
							(byte)(((c>>6)&0x07) + '0'),
							(byte)(((c>>3)&0x07) + '0'),
							(byte)(((c>>0)&0x07) + '0')
							};
						os.write(ba, 0, ba.length);
						// Backslash plus three octal digits counts as 4. For example, char 27 is
						// written as \033.
						outlen += 4;
						}
					} // switch
			} // for i
		write(os, "\""); // double quote ends string

		return outlen;
		} // private int outstr(BufferedOutputStream os,String s)

	// output a double
	private void outdbl(BufferedOutputStream os,int mode,double d)
			throws IOException
		{
		switch(mode)
			{
			case CSTRUCT_G:
				// Only mode G writes a double. Any other mode writes nothing, leaving the line as
				// "name=" with an empty value.
				write(os, MuiPeer.gcvt(d,MuiPeer.DBL_DIG()));
				break;
			case CSTRUCT_U:
			case CSTRUCT_D:
			case CSTRUCT_O:
			case CSTRUCT_X:
			case CSTRUCT_S:
			case CSTRUCT_XX:
			default:
				; // ignored
			}

		} // private void outdbl(BufferedOutputStream os,int mode,double d)

	// output an int
	private void outint(BufferedOutputStream os,int mode,long l)
			throws IOException
		{
		// The octal and hex forms carry the 0 and 0x prefixes that Long.decode reads back on
		// import: 8 in mode O gives "010", and 255 in mode X gives "0xff". Modes S, G and XX write
		// nothing.
		switch(mode)
			{
			case CSTRUCT_U:
				write(os, Long.toString(l, 10));
				break;
			case CSTRUCT_D:
				write(os, Long.toString(l, 10));
				break;
			case CSTRUCT_O:
				write(os, (l<0)?"-0":"0");
				write(os, Long.toString(l, 8).substring((l<0)?1:0));
				break;
			case CSTRUCT_X:
				write(os, (l<0)?"-0x":"0x");
				write(os, Long.toString(l, 16).substring((l<0)?1:0));
				break; // ok
			case CSTRUCT_S:
			case CSTRUCT_G:
			default:
				;
			}

		} // private void outint(BufferedOutputStream os,int mode,long l)

	// output a 'struct' using java reflection
	//
	// returns number of successful outputs
	public int exportFile(String filename, OutputStream os, Object source)
					throws IOException, NoSuchFieldException
		{
		BufferedOutputStream bos = null;
		int exportCount;

		// Line ends follow the platform property. RandomAccessFile.readLine accepts \n, \r and
		// \r\n when reading them back.
		lineseparator = System.getProperties().getProperty("line.separator");

		try
			{
			// Closing the buffered stream in finally also closes the caller's os.
			bos = new BufferedOutputStream(os);
			exportCount = CSlist(bos, source, EXPORTMODE);
			bos.flush();
			}
		finally
			{
			if (bos != null)
				bos.close();
			}

		return exportCount;
		} // public int exportFile(String filename, OutputStream os, Object source)

	public int exportFile(String filename, Object source)
					throws IOException, NoSuchFieldException
		{
		FileOutputStream fos = null;
		int exportCount;

		try
			{
			fos = new FileOutputStream(filename);
			exportCount = exportFile(filename, fos, source);
			}
		finally
			{
			if (fos != null)
				fos.close();
			}

		return exportCount;
		} // public int exportFile(String filename, Object source)

	// input a 'struct' using java reflection
	//
	// returns number of successful inputs
	public int importFile(String filename, InputStream is, Object target)
					throws IOException, NoSuchFieldException
	// the stream is not used, the file is read by its name
		{
		return importFile(filename, target);
	} // public int importFile(String filename, InputStream is, Object target)

	public int importFile(String filename, Object target)
					throws IOException, NoSuchFieldException
		{
		RandomAccessFile raf = null;
		int importCount;

		try
			{
			// Opened read-only. Each item rescans the file from the start, so lines may appear in
			// any order.
			raf = new RandomAccessFile(filename, "r");
			importCount = CSlist(raf, target, IMPORTMODE);
			}
		finally
			{
			if (raf != null)
				raf.close();
			}

		return importCount;
		} // public int importFile(String filename, Object target)

	/**
	 * Returns the count of items handled. The same method serves export and import, told apart by
	 * mode and by the stream type.
	 */
	int CSlist(Object iostream, Object obj, int mode)
					throws IOException, NoSuchFieldException
	// subclasses override this to process their fields; the base processes none
		{
		return 0;
		}

	int CSitem(Object iostream, Object obj, int mode, String name, String match_name)
				throws IOException, NoSuchFieldException
	// the name of the field in obj is looked up at runtime.  Any prefix up to the last "." is stripped
	//
		{
		// With no match_name, "a.b.c" is looked up as field c, while the file line keeps the full
		// "a.b.c=" key.
		if(match_name==null)
			{
			match_name=name;
			if(match_name.lastIndexOf('.') >= 0)
				match_name=match_name.substring(match_name.lastIndexOf('.')+1);
			}

		try {

		// getField finds public fields only, inherited ones included. A missing field throws
		// NoSuchFieldException to the caller.
		Field f=obj.getClass().getField(match_name);
		Object fo=f.get(obj);

		if(iostream instanceof OutputStream)
			{
			// Export counts 1 even for a null field or an unhandled type; the line then holds only
			// "name=".
			write((BufferedOutputStream)iostream, name+"=");
			if(fo instanceof String)
				outstr((BufferedOutputStream)iostream, (String)fo);
			if(fo instanceof Float)
				outdbl((BufferedOutputStream)iostream, mode, (double)(Float)fo);
			if(fo instanceof Double)
				outdbl((BufferedOutputStream)iostream, mode, (Double)fo);
			if(fo instanceof Boolean)
				outint((BufferedOutputStream)iostream, mode, (((Boolean)fo)?((long)1):((long)0)));
			if(fo instanceof Byte)
				outint((BufferedOutputStream)iostream, mode, (long)(Byte)fo);
			if(fo instanceof Short)
				outint((BufferedOutputStream)iostream, mode, (long)(Short)fo);
			if(fo instanceof Integer)
				outint((BufferedOutputStream)iostream, mode, (long)(Integer)fo);
			if(fo instanceof Long)
				outint((BufferedOutputStream)iostream, mode, (Long)fo);
			write((BufferedOutputStream)iostream, lineseparator);
			return 1;
			}

		// iostream instanceof RandomAccessFile

		((RandomAccessFile)iostream).seek(0);
		String prs;
		// The first line starting with name plus "=" wins. Because "=" is part of the prefix, "x"
		// never matches a line "xy=...".
		while(null != (prs=((RandomAccessFile)iostream).readLine()))
			{
			if(!prs.startsWith(name+"="))
				continue;
			break; // success, prs is now a line containing name=value
			}
		if(null == prs)
			return 0; // fail
		// Whitespace around the value is trimmed before parsing.
		prs = prs.substring(name.length()+1).trim();

		try {

		// A null String field returns 0, since instanceof is false for null. A String value must
		// be enclosed in double quotes.
		if((fo instanceof String) && prs.startsWith("\"") && prs.endsWith("\""))
			{
			prs=prs.substring(1, prs.length()-1);
			f.set(obj, StringX.parseEscapes(prs, false));
			return 1; // success
			}

		if(fo instanceof Float)
			{
			double d=Double.valueOf(prs).doubleValue();
			f.setFloat(obj, (float)d);
			return 1; // success
			}

		if(fo instanceof Double)
			{
			double d=Double.valueOf(prs).doubleValue();
			f.setDouble(obj, d);
			return 1; // success
			}

		if(fo instanceof Byte)
			{
			// Long.decode accepts decimal, 0x, # and leading-0 octal forms. The narrowing cast
			// keeps the low bits, so 300 read into a byte becomes 44.
			long l=Long.decode(prs).longValue();
			f.setByte(obj, (byte)l);
			return 1; // success
			}

		if(fo instanceof Short)
			{
			long l=Long.decode(prs).longValue();
			f.setShort(obj, (short)l);
			return 1; // success
			}

		if(fo instanceof Integer)
			{
			long l=Long.decode(prs).longValue();
			f.setInt(obj, (int)l);
			return 1; // success
			}

		if(fo instanceof Long)
			{
			long l=Long.decode(prs).longValue();
			f.setLong(obj, l);
			return 1; // success
			}

		if(fo instanceof Boolean)
			{
			long l=Long.decode(prs).longValue();
			f.setBoolean(obj, (l!=0)); // any value other than 0 is true
			return 1; // success
			}

		return 0; // fail

		} // try on parsing the value
			catch(NumberFormatException e) { } // failure
		// Reached after a NumberFormatException, with the field left unchanged.
		return 0;

		} // try on field access
			catch(IllegalAccessException e) { return 0; } // failure

		} // int CSitem(Object iostream, Object obj, int mode, String name, String match_name)
		// throws IOException, NoSuchFieldException

	int CSitem(Object iostream, Object obj, int mode, String name)
				throws IOException, NoSuchFieldException
		{
		return CSitem(iostream, obj, mode, name, null);
		} // int CSitem(Object iostream, Object obj, int mode, String name)
		// throws IOException, NoSuchFieldException

	int CSary1(Object iostream, Object obj, int mode, String name, String match_name)
				throws IOException, NoSuchFieldException
	// the name of the field in obj is looked up at runtime.  Any prefix up to the last "." is stripped
	//
		{
		if(match_name==null)
			{
			match_name=name;
			if(match_name.lastIndexOf('.') >= 0)
				match_name=match_name.substring(match_name.lastIndexOf('.')+1);
			}

		try {

		Field f=obj.getClass().getField(match_name);
		Object fo=f.get(obj);

		if(iostream instanceof OutputStream)
			{
			// Every element is followed by a space, as in "name=1 2 3 ". An empty array gives
			// "name=" alone.
			write((BufferedOutputStream)iostream, name+"=");
			int i=0;
			try
				{
				// The loop ends only through the index exception once i passes the last element.
				for(;;i++)
					{
					if(fo == null || !fo.getClass().isArray() || i >= Array.getLength(fo))
						throw new ArrayIndexOutOfBoundsException();
					if(fo instanceof String[])
						outstr((BufferedOutputStream)iostream, ((String[])fo)[i]);
					if(fo instanceof float[])
						outdbl((BufferedOutputStream)iostream, mode, (double)((float[])fo)[i]);
					if(fo instanceof double[])
						outdbl((BufferedOutputStream)iostream, mode, ((double[])fo)[i]);
					if(fo instanceof boolean[])
						outint((BufferedOutputStream)iostream, mode, ((((boolean[])fo)[i])?((long)1):((long)0)));
					if(fo instanceof byte[])
						outint((BufferedOutputStream)iostream, mode, (long)(((byte[])fo)[i]));
					if(fo instanceof short[])
						outint((BufferedOutputStream)iostream, mode, (long)(((short[])fo)[i]));
					if(fo instanceof int[])
						outint((BufferedOutputStream)iostream, mode, (long)(((int[])fo)[i]));
					if(fo instanceof long[])
						outint((BufferedOutputStream)iostream, mode, ((long[])fo)[i]);
					write((BufferedOutputStream)iostream, " ");
					} // for
				}
			catch(ArrayIndexOutOfBoundsException e)
				{ // end of the array reached, finish the line and return
				write((BufferedOutputStream)iostream, lineseparator);
				return 1;
				} // catch
			} // end if(iostream instanceof OutputStream)

		// iostream instanceof RandomAccessFile

		((RandomAccessFile)iostream).seek(0);
		String prs;
		while(null != (prs=((RandomAccessFile)iostream).readLine()))
			{
			if(!prs.startsWith(name+"="))
				continue;
			break; // success, prs is now a line containing name=value
			}
		if(null == prs)
			return 0; // fail
		prs = prs.substring(name.length()+1).trim();

		// numbers are read as words and decoded below
		StreamTokenizer16 st=new StreamTokenizer16(new StringReader(prs));
		st.parseNumbersAsWord(true);
		st.asciiHexEscapes(true);
		st.unicodeHexEscapes(false);
		try {

		// Values fill the existing array in place and never resize it. Success needs exactly as
		// many values as elements. Fewer values return 0 but keep the elements already set. More
		// values stop at the index exception and also return 0.
		int i=0;
		// -3 is the word token
		if(fo instanceof String[])
			{
			while(-3 == st.nextToken())
				((String[])fo)[i++] = st.sval;
			if(i==((String[])fo).length)
				return 1; // success
			return 0; // fail
			}

		if(fo instanceof float[])
			{
			while(-3 == st.nextToken())
				((float[])fo)[i++] = (float)Double.valueOf(st.sval).doubleValue();
			if(i==((float[])fo).length)
				return 1; // success
			return 0; // fail
			}

		if(fo instanceof double[])
			{
			while(-3 == st.nextToken())
				((double[])fo)[i++] = Double.valueOf(st.sval).doubleValue();
			if(i==((double[])fo).length)
				return 1; // success
			return 0; // fail
			}

		if(fo instanceof byte[])
			{
			while(-3 == st.nextToken())
				((byte[])fo)[i++] = (byte)Long.decode(st.sval).longValue();
			if(i==((byte[])fo).length)
				return 1; // success
			return 0; // fail
			}

		if(fo instanceof short[])
			{
			while(-3 == st.nextToken())
				((short[])fo)[i++] = (short)Long.decode(st.sval).longValue();
			if(i==((short[])fo).length)
				return 1; // success
			return 0; // fail
			}

		if(fo instanceof int[])
			{
			while(-3 == st.nextToken())
				((int[])fo)[i++] = (int)Long.decode(st.sval).longValue();
			if(i==((int[])fo).length)
				return 1; // success
			return 0; // fail
			}

		if(fo instanceof long[])
			{
			while(-3 == st.nextToken())
				((long[])fo)[i++] = Long.decode(st.sval).longValue();
			if(i==((long[])fo).length)
				return 1; // success
			return 0; // fail
			}

		// boolean[] and any other array type are not read and return 0.
		return 0; // fail

		} // try on filling the array
			catch(ArrayIndexOutOfBoundsException e){ } // failure, more values than array elements
			catch(NumberFormatException e){ } // failure, a value is not a number

		} // try on field access

			catch(NoSuchFieldException e) { throw new NoSuchFieldException("NoSuchFieldException: "+match_name); } // failure
			catch(IllegalAccessException e) { } // failure

		return 0;

		} // int CSary1(Object iostream, Object obj, int mode, String name, String match_name)
		// throws IOException, NoSuchFieldException

	int CSary1(Object iostream, Object obj, int mode, String name)
				throws IOException, NoSuchFieldException
		{
		return CSary1(iostream, obj, mode, name, null);
		} // int CSary1(Object iostream, Object obj, int mode, String name)
		// throws IOException, NoSuchFieldException

	int CScons(Object iostream, Object obj, int mode, String name, long l)
					throws IOException
		{
		// A constant is only written. On import nothing is read and 1 is still counted.
		if(iostream instanceof OutputStream)
			{
			write((BufferedOutputStream)iostream, name+"=");
			outint((BufferedOutputStream)iostream, mode, l);
			write((BufferedOutputStream)iostream, lineseparator);
			}
		// else fall through, no error on import of a skipped constant value

		return 1; // definitely automatic success
		}

	int CScons(Object iostream, Object obj, int mode, String name, double d)
					throws IOException
		{
		if(iostream instanceof OutputStream)
			{
			write((BufferedOutputStream)iostream, name+"=");
			outdbl((BufferedOutputStream)iostream, mode, d);
			write((BufferedOutputStream)iostream, lineseparator);
			}
		// else fall through, no error on import of a skipped constant value

		return 1; // definitely automatic success
		}

	int CScons(Object iostream, Object obj, int mode, String name, String s)
					throws IOException
		{
		if(iostream instanceof OutputStream)
			{
			write((BufferedOutputStream)iostream, name+"=");
			outstr((BufferedOutputStream)iostream, s);
			write((BufferedOutputStream)iostream, lineseparator);
			}
		// else fall through, no error on import of a skipped constant value

		return 1; // definitely automatic success
		}

	} // class CStruct
