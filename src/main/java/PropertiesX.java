/*
 * Binds a java.util.Properties table to one file path. In auto mode, get, put and the numeric
 * getters reread the file first, and put writes the whole table back after each change. Otherwise
 * load and store must be called explicitly.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/*
 * PropertiesX is a Properties object which is both persistent
 * and convenient in that it doesn't require explicit load from
 * and stores to disk.
 */
class PropertiesX extends Properties
{
	String pathname;
	boolean autoMode = true;
	
	public PropertiesX (String pathname)
	{
		this.pathname = pathname;
	}
	public PropertiesX (File file)
	{
		this.pathname = file.getAbsolutePath();
	}
	public PropertiesX (String pathname, boolean autoMode)
	{
		this.pathname = pathname;
		this.autoMode = autoMode;
	}
	public PropertiesX (File file, boolean autoMode)
	{
		this.pathname = file.getAbsolutePath();
		this.autoMode = autoMode;
	}
	public String get (String key, String defaultValue)
	{
		if (autoMode)
		{
			try	{
				// Load failures are ignored, so a missing file leaves the in-memory table as it
				// is.
				load();
			} catch (IOException e) {
			}
		}
		return getProperty(key, defaultValue);
	}
	public void put (String key, String value) throws IOException
	{
		if (autoMode)
		{
			try	{
				load();
			} catch (IOException e) {		
			}
		}
		super.put(key, value);
		if (autoMode)
		{
			store();
		}
	}
	public void load() throws IOException
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(pathname);
			// Properties.load adds and overwrites entries but never clears the table, so keys
			// deleted from the file stay in memory.
			load(fis);
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			if (fis != null)
				fis.close();
		}
	}
	public void store (String pathname) throws IOException
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(pathname);
			store(fos, null);
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			if (fos != null)
				fos.close();
		}
	}
	public void store() throws IOException
	{	
		store(pathname);
	}
	public int getPropertyIntValue (String key, int defaultValue)
	{
		int r = 0;
		try {
			// Unlike get, a failed reload here returns the default even when the key is already in
			// memory.
			if (autoMode) load();
			// "?" never parses as a number, so a missing key reaches the default through
			// NumberFormatException.
			r = Integer.parseInt(getProperty(key, "?"));
		} catch (IOException e) {
			r = defaultValue;
		} catch (NumberFormatException e) {
			r = defaultValue;
		}
		return r;
	}
	public double getPropertyDblValue (String key, double defaultValue)
	{
		double r = 0;
		try {
			if (autoMode) load();
			r = Double.parseDouble(getProperty(key, "?"));
		} catch (IOException e) {
			r = defaultValue;
		} catch (NumberFormatException e) {
			r = defaultValue;
		}
		return r;
	}
}
