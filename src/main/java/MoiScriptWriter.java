/*
 * Writes script text to one Writer: raw characters, numbers, quoted and escaped strings, and the
 * contents of Ref wrapper values. The Writer is either a caller's StringWriter or a file opened
 * through an OutputStreamWriter. For a file, the stream and writer are kept so destruct can close
 * them, and finalize calls destruct as a fallback.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

class MoiScriptWriter
{
	private final int version = 2;
	private FileOutputStream fos;
	private OutputStreamWriter osw;
	private Writer w;
	public String lineseparator = "\n";

	public MoiScriptWriter (StringWriter w)
	{
		this.w = w;
		lineseparator = System.getProperties ().
			getProperty ("line.separator");
	}

	public MoiScriptWriter (String filename, boolean append)
	throws IOException
	{
		fos = new FileOutputStream (filename,append);
		this.w = osw = new OutputStreamWriter (fos);
		lineseparator = System.getProperties ().
			getProperty ("line.separator");
	}

	/**
	 * Closes the writer before the raw stream so its buffered characters reach the file. Each
	 * field is nulled only when its close succeeds. With the StringWriter constructor both fields
	 * are null, so nothing is closed.
	 */
	public synchronized void destruct ()
	{
		if (osw != null)
		{
			try {
				osw.close ();
				osw = null;
			} catch (IOException e) {}
		}
		if (fos != null)
		{
			try {
				fos.close ();
				fos = null;
			} catch (IOException e) {}
		}
	}

	protected void finalize () throws Throwable
	{
		destruct ();
		super.finalize ();
	}

	public void writeChars (String s)
	throws IOException
	{
		w.write (s);
	}

	public void writeCharsQuoted (String s)
	throws IOException
	{
		w.write ('\"');
		w.write (s);
		w.write ('\"');
	}

	public void writeChar (char c)
	throws IOException
	{
		w.write (c);
	}

	public void writeLong (long v)
	throws IOException
	{
	String s;
		s = Long.toString (v);
		w.write (s);
	}

	public void writeDouble (double v)
	throws IOException
	{
	String s;
		s = Double.toString (v);
		w.write (s);
	}

	/**
	 * Chooses the output form by runtime type. String and RefString are escaped and quoted,
	 * RefBool becomes true or false, and RefFlint uses its long or double form by isInt. Any other
	 * type writes nothing.
	 */
	public void writeObject (Object o)
	throws IOException
	{
		if (o == null)
			writeChars ("null");
		else if (o instanceof String)
			writeString ((String)o);
		else if (o instanceof RefString)
			writeString (((RefString)o).get ());
		else if (o instanceof RefBool)
			writeChars (((RefBool)o).get () ? "true" : "false");
		else if (o instanceof RefInteger)
			writeLong (((RefInteger)o).getLong ());
		else if (o instanceof RefReal)
			writeDouble (((RefReal)o).getDbl ());
		else if (o instanceof RefFlint)
		{
			if (((RefFlint)o).isInt ())
				writeLong (((RefFlint)o).getLong ());
			else // isReal
				writeDouble (((RefFlint)o).getDbl ());
		}
		// other types are not written
	}

	public void writeString (String s)
	throws IOException
	{
		writeString (s,false);
	}

	private static char[] hexDigit = {
		'0','1','2','3','4','5','6','7','8','9',
		'A','B','C','D','E','F'};
	/**
	 * With omitspaces set, plain spaces are dropped, not escaped.
	 */
	public void writeString (String s, boolean omitspaces)
	throws IOException
	{
	int i;
	char c;
		w.write ('\"');
		for (i=0;i<s.length ();i++)
		{
			c = s.charAt (i);
			switch (c)
			{
			case '\"':
				w.write ('\\');
				w.write ('\"');
				break;
			case '\\':
				w.write ('\\');
				w.write ('\\');
				break;
			case '\010':
				w.write ('\\');
				w.write ('b');
				break;
			case '\011':
				w.write ('\\');
				w.write ('t');
				break;
			case '\015':
				w.write ('\\');
				w.write ('r');
				break;
			case '\012':
				w.write ('\\');
				w.write ('n');
				break;
			case ' ':
				if (!omitspaces)
					w.write (c);
				break;
			default:
				if ((c < 0x20) || (c > 0x7F))
				{
					if (c <= 0xFF)
					{
						w.write ('\\');
						w.write ('0'+(c>>6));
						w.write ('0'+((c>>3)&07));
						w.write ('0'+((c>>0)&07));
					} else {
						// exceptional case
						// writes unicode
						w.write ('\\');
						w.write ('u');
						w.write (hexDigit[(c>>12)&0xF]);
						w.write (hexDigit[(c>>8)&0xF]);
						w.write (hexDigit[(c>>4)&0xF]);
						w.write (hexDigit[(c>>0)&0xF]);
					}
				} else {
					w.write (c);
				}
				break;
			}
		}
		w.write ('\"');
	}
}
