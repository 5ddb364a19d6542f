/*
 * Keeps a key=value file as its raw lines so that edits rewrite only the matching lines and leave
 * the rest as they were. load reads the lines, getProperty and setProperty work on them in memory,
 * and store writes them back. The file is touched only by load or store.
 */
import java.io.File;
import java.io.IOException;
import java.util.Vector;

class PropertiesBash
{
	protected String pathname;
	protected Vector lines = null;
	
	public PropertiesBash (String pathname)
	{
		this.pathname = pathname;
	}
	public PropertiesBash (File file)
	{
		this.pathname = file.getAbsolutePath();
	}
	
	public String getProperty (String key, String d)
	{
		if (lines == null) return d;
		for (int i=0;i<lines.size();i++)
		{
			String s = ((String)lines.elementAt(i)).trim();
			// Keys match on the trimmed line's prefix including '=', and the last match wins; e.g.
			// "  port=80 " yields "80".
			if (s.startsWith(key + "="))
				d = s.substring(key.length()+1);
		}
		return d;
	}
	public void setProperty (String key, String value)
	{
		int n=0;
		if (lines == null) 
			lines = new Vector();
		for (int i=0; i<lines.size(); i++)
		{
			String orig = (String)lines.elementAt(i);
			String s = orig.trim();
			if (s.startsWith(key + "="))
			{
				// String.trim returns the same object when there is nothing to trim, so identity
				// means the line had no surrounding whitespace; otherwise the leading whitespace
				// is kept.
				if (orig == s)
					lines.set(i, key + "=" + value);		//safe
				else
				{
					orig = orig.substring(0, orig.indexOf(key + "="));	//reconstitute whitespace
					orig += key + "=" + value;
					lines.set(i, orig);		//not safe
				}
				n++;	//count substitutions
			}
		}
		//	none changed? set at end
		if (n == 0)
			lines.add(key + "=" + value);
	}
	public void load() throws IOException
	{
		try
		{
			lines = IOX.readFileToStrings(pathname);
		}
		catch (IOException e)
		{
			// A missing file starts out empty instead of failing.
			if (new File(pathname).exists())
				throw e;
			lines = new Vector();
		}
	}
	public void store() throws IOException
	{	
		store(pathname);
	}
	public void store (String pathname) throws IOException
	{
		IOX.writeStringsToFile(pathname, lines);
	}

	public int getPropertyIntValue (String key, int d)
	{
		int r = 0;
		try {
			// "?" never parses, so a missing key falls back to the default.
			r = Integer.parseInt(getProperty(key, "?"));
		} catch (NumberFormatException e) {
			r = d;
		}
		return r;
	}
	public double getPropertyDblValue (String key, double d)
	{
		double r = 0;
		try {
			r = Double.parseDouble(getProperty(key, "?"));
		} catch (NumberFormatException e) {
			r = d;
		}
		return r;
	}
}
