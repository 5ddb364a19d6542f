/*
 * Reads one sensor configuration from a Java properties file and holds what it finds. The
 * file-path constructor fills the header strings and sensor geometry first. It then parses the i2c
 * init list into register/value byte pairs, scans control.N keys for N from 0 to 1023 into
 * NumericControl and BitControl entries, and scans gui.page.N keys for N from 0 to 19 into GuiPage
 * entries. All number parsing goes through getInt, getDbl and getAdrs, which report bad text as a
 * NumberFormatException naming the key and raw value. A static keeper instance is handed to
 * MuiParms when the class loads, and the save hooks read or replace that one shared instance.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

class DongbuCMOSParms extends MuiParms implements Cloneable
{
	public static final int	MAXCONTROLS = 1024;
	public static final int	MAXPAGES    = 20;

    public String iniFile = "";

	public String	configFileTitle		= "";
	public String	configFileRevisionDate	= "";

	public String	configSensorManufacturer= "";
	public String	configSensorPartnumber	= "";
	public int		sensorI2cAddress	= 0;			// 8-bit i2c address
	public int		sensorResolutionX	= 0;			// Xpixels
	public int		sensorResolutionY	= 0;			// Ypixels
	public int		sensorResolutionBits = 0;			// bits of resolution
	public int		sensorVideooffsetHorizontal = 0;	// pixels from sensor origin
	public int		sensorVideooffsetVertical   = 0;	// pixels from sensor origin
	public double	sensorPixelclockFrequency   = 0.0;	// Hz
	/**
	 * Flat list in which each even index holds a register and the next index holds its value, one
	 * pair per "reg:value" token in the file.
	 */
	public byte[]	sensorI2cInitData8	= new byte[0];	// 8-bit register address/value pairs


	/**
	 * Fields shared by both control kinds; index is the N taken from the control.N keys.
	 */
	class Control {
	int		index			= 0;	// register index: 0 to MAXCONTROLS-1
	String	type			= "";	// control type
	int		regAddress		= 0;	// 8-bit register address
	int		bitmask			= 0;	// bits of interest
	int		guiPage			= 1;	// gui page number
	/**
	 * When no guiorder key is given, the constructor uses the control's index, so control 7 gets
	 * 7.0.
	 */
	double	guiOrder		= 1;	// gui line number (actually double)
	}

	class NumericControl extends Control {
	String	label			= "";
	int		minValue		= 0;
	int		maxValue		= 0xFF;
	int		displayBase		= 16;
	int		slider			= 0;	// gui type; 0=text, 1=slider
	int		size			= 1;	// number of 8-bit values e.g. 1 or 2
	/**
	 * Holds the character code 'l' or 'b', and only numeric16 sets it, so numeric8 controls keep
	 * 0.
	 */
	int		endian			= 0;	// 'l'=little, 'b'=big
	}

	/**
	 * Either label is set for a single checkbox, or values and labels are filled from their own
	 * keys; if neither applies, all three stay null.
	 */
	class BitControl extends Control {
	int[]	values			= null;
	String[]	labels		= null;
	String	label			= null;	// for single bit checkbox control
	}

	/**
	 * NumericControl and BitControl entries in ascending index order, because the scan runs from 0
	 * upward.
	 */
	Vector		controls	= new Vector();

	class GuiPage {
	int		pageN;
	String	label			= "";	// page label
	int		scroll			= 0;	// (T,F) scrollable page
	}
	Vector		guiPages	= new Vector();




public Object clone()
{
	// The array and both Vectors are replaced so that adding or removing elements in the copy
	// leaves this object alone; Vector.clone copies only references, so the Control objects
	// themselves are shared.
	DongbuCMOSParms save = (DongbuCMOSParms)super.clone();
	save.sensorI2cInitData8	= sensorI2cInitData8.clone();
	save.controls		= (Vector) controls.clone();
	save.guiPages		= (Vector) guiPages.clone();
	return save;
}

//-------------------------------------------------------------
// paramsaver

private static DongbuCMOSParms keeper = new DongbuCMOSParms();
static {
	// Runs once at class load and passes the shared keeper to MuiParms.parmsListAndLoad before any
	// instance can reach it.
	MuiParms.parmsListAndLoad( keeper );
}
public Object getParmsSaveee()
{
	// Returns the static keeper, not this, so every instance reports the same object.
	return keeper;
}
public void setParmsSaveee( Object x )
{
	// Replaces the keeper for all instances; a non-DongbuCMOSParms argument throws
	// ClassCastException.
	keeper = (DongbuCMOSParms)x;
}



public DongbuCMOSParms()	// default constructor
{
}


/**
 * Throws FileNotFoundException when the file can't be opened, and NumberFormatException carrying
 * key=value for any malformed number.
 */
public DongbuCMOSParms( String  initialfile ) throws
	FileNotFoundException, IOException, NumberFormatException
{

	// ini file is just a java properties file...
	Properties p = new Properties();

	// Starts as null so the finally block closes the stream only if the open succeeded.
	FileInputStream is = null;
	try
	{
		MoiFile f = new MoiFile( initialfile );
		is = new FileInputStream( f.getAbsolutePath() );
		p.load( is );
	}
	finally
	{
		// A failure on close is ignored, but an error from the open or the load still propagates.
		if( is != null ) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	// Set only after a successful load, so a failed constructor never records the path.
	iniFile = initialfile;
	configFileTitle = p.getProperty( "configuration.file.title", "" ).trim();
	configFileRevisionDate = p.getProperty( "configuration.file.revision.date", "" ).trim();
	configSensorManufacturer= p.getProperty( "configuration.sensor.manufacturer", "" ).trim();
	configSensorPartnumber	= p.getProperty( "configuration.sensor.partnumber", "" ).trim();
	// A missing sensor key becomes -1, unlike the field default of 0, so an absent key stays
	// distinct from an explicit zero.
	sensorI2cAddress		= getInt( p, "sensor.i2c.address", -1 );
	sensorResolutionX		= getInt( p, "sensor.resolution.x", -1 );
	sensorResolutionY		= getInt( p, "sensor.resolution.y", -1 );
	sensorResolutionBits	= getInt( p, "sensor.resolution.bits", -1 );
	sensorVideooffsetHorizontal = getInt( p, "sensor.videooffset.horizontal", -1 );
	sensorVideooffsetVertical   = getInt( p, "sensor.videooffset.vertical", -1 );
	sensorPixelclockFrequency   = getDbl( p, "sensor.pixelclock.frequency", -1.0 );

	{
		// Tokens are split on space, semicolon or comma, and each must be "reg:value"; a token
		// without a colon is skipped. For example, "0x12:0x80, 0x13:7" gives {0x12, (byte)0x80,
		// 0x13, 7}.
		String s = p.getProperty( "sensor.i2c.init.data8", "" ).trim();
		sensorI2cInitData8 = new byte[0];
		if( s.length() > 0 )
		{
			StringTokenizer  strtoke = new StringTokenizer( s, " ;,", false );
			while( strtoke.hasMoreTokens() ) {
				String tok = strtoke.nextToken();
				int i = tok.indexOf( ":" );
				if( i >= 0 ) {
					try {
						int rr = Integer.decode( tok.substring( 0, i ) ).intValue();
						int vv = Integer.decode( tok.substring( i+1 ) ).intValue();
						// The array grows by two per pair, and the (byte) casts keep only the low
						// 8 bits of each number.
						byte[] index = new byte[ sensorI2cInitData8.length + 2 ];
						System.arraycopy( sensorI2cInitData8, 0, index, 0, sensorI2cInitData8.length );
						index[ index.length - 2 ] = (byte)rr;
						index[ index.length - 1 ] = (byte)vv;
						sensorI2cInitData8 = index;
					} catch( NumberFormatException e ) {
						throw new NumberFormatException( "Bad Numeric Format: sensor.i2c.init.data8=" + tok );
					}
				}
			}
		}
	}

	// Gaps in numbering are allowed; an index counts only when it has both a type key and an
	// address key, and an unknown type is ignored.
	for( int qq = 0; qq < MAXCONTROLS; ++ qq )
	{
		String		typeStr = p.getProperty( "control." + qq + ".type", null );
		String		adrs = p.getProperty( "control." + qq + ".address", null );
		if(	typeStr == null || adrs == null )
		{
			continue;		// key not found
		}

		if( typeStr.equals( "numeric8" ) )
		{
			NumericControl c = new NumericControl();
			c.index		= qq;
			c.type		= typeStr;
			c.size		= 1;
			// getAdrs rejects any address outside 0 to 0xFF.
			c.regAddress= getAdrs( p, "control." + qq + ".address", adrs );
			// The default label shows the address in lowercase hex, so address 0x3A gives
			// "Register 3a".
			c.label 	= p.getProperty( "control." + qq + ".label", "Register " + Integer.toString( c.regAddress, 16 ) );
			c.minValue	= getInt( p, "control." + qq + ".minvalue", 0x00 );
			c.maxValue	= getInt( p, "control." + qq + ".maxvalue", 0xFF );
			c.displayBase= getInt( p, "control." + qq + ".displaybase", 16 );
			c.guiPage	= getInt( p, "control." + qq + ".guipage", 1 );
			c.guiOrder	= getDbl( p, "control." + qq + ".guiorder", qq );
			c.slider	= getInt( p, "control." + qq + ".slider", 0 );
			c.bitmask	= getInt( p, "control." + qq + ".bitmask", 0xFF );
			controls.addElement( c );

		} else
		if( typeStr.equals( "numeric16" ) )
		{
			NumericControl c = new NumericControl();
			c.index		= qq;
			c.type		= typeStr;
			c.size		= 2;
			c.regAddress= getAdrs( p, "control." + qq + ".address", adrs );
			c.label 	= p.getProperty( "control." + qq + ".label", "Register " + Integer.toString( c.regAddress, 16 ) );
			c.minValue	= getInt( p, "control." + qq + ".minvalue", 0x0000 );
			c.maxValue	= getInt( p, "control." + qq + ".maxvalue", 0xFFFF );
			c.displayBase= getInt( p, "control." + qq + ".displaybase", 16 );
			c.guiPage	= getInt( p, "control." + qq + ".guipage", 1 );
			c.guiOrder	= getDbl( p, "control." + qq + ".guiorder", qq );
			c.slider	= getInt( p, "control." + qq + ".slider", 0 );
			c.bitmask	= getInt( p, "control." + qq + ".bitmask", 0xFFFF );
			// Any value other than exactly "big", including a missing key, gives little-endian.
			c.endian	= p.getProperty( "control." + qq + ".endian", "little" ).equals( "big" ) ? 'b' : 'l';
			controls.addElement( c );

		} else
		if( typeStr.equals( "bits8" ) )
		{
			BitControl c = new BitControl();
			c.index		= qq;
			c.type		= typeStr;
			c.regAddress= getAdrs( p, "control." + qq + ".address", adrs );
			c.guiPage	= getInt( p, "control." + qq + ".guipage", 1 );
			c.guiOrder	= getDbl( p, "control." + qq + ".guiorder", qq );

			String bitmaskStr	= p.getProperty( "control." + qq + ".bitmask", null );
			String valuesStr	= p.getProperty( "control." + qq + ".values", null );
			String labelsStr	= p.getProperty( "control." + qq + ".labels", null );
			String printStr		= p.getProperty( "control." + qq + ".label", null );

			// A bits8 control without a bitmask key is dropped without any error.
			if( bitmaskStr != null )
			{
				c.bitmask = getInt( p, "control." + qq + ".bitmask", -1 );

				// A single label takes precedence over the values and labels lists.
				if( printStr != null )
				{
					c.label = printStr;

				} else
				if( labelsStr != null && valuesStr != null )
				{
					c.values = new int[0];
					c.labels = new String[0];

					// Values are split on space or comma and decoded with Integer.decode, so hex
					// like 0x04 is accepted.
					StringTokenizer  strtoke = new StringTokenizer( valuesStr, " ,", false );
					while( strtoke.hasMoreTokens() )
					{
						String tok = strtoke.nextToken();
						try
						{
							int[] x = new int[ c.values.length + 1 ];
							System.arraycopy( c.values, 0, x, 0, c.values.length );
							c.values = x;
							c.values[ c.values.length - 1 ] = Integer.decode(tok).intValue();
						} catch( NumberFormatException e ) {
							throw new NumberFormatException( "Bad Numeric Format: control." + qq + ".values" + "=" + tok );
						}
					}

					// Only double-quoted strings become labels; bare words, numbers and
					// punctuation are skipped. For example, "Off" "On" gives {"Off", "On"}.
					StreamTokenizer  strtoke2 = new StreamTokenizer( new StringReader( labelsStr ));
					while( true )
					{
						int token = strtoke2.nextToken();
						if( token == StreamTokenizer.TT_EOF )
						{
							break;
						}
						if( token == StreamTokenizer.TT_WORD )
						{
							continue;		// keys make no sense here...
						}
						if( token == '"' )
						{
							String[]  y = new String[ c.labels.length + 1 ];
							System.arraycopy( c.labels, 0, y, 0, c.labels.length );
							c.labels = y;
							c.labels[ c.labels.length - 1 ] = strtoke2.sval;
						}
					}
				}

				controls.addElement( c );
			}
		}
	}

	for( int pp = 0; pp < MAXPAGES; ++ pp )
	{
		String		labelStr = p.getProperty( "gui.page." + pp + ".label", null );
		String		scrollStr = p.getProperty( "gui.page." + pp + ".scroll", null );
		// A page is created when either key is present; if only scroll is given, label is null
		// instead of "".
		if(	labelStr == null && scrollStr == null )
		{
			continue;		// key not found
		}
		GuiPage gp = new GuiPage();
		gp.label		= labelStr;
		gp.pageN		= pp;
		if( scrollStr != null )
		{
			// Scroll is parsed only when its key exists, so a page with only a label keeps 0.
			gp.scroll	= getInt( p, "gui.page." + pp + ".scroll", 0 );
		}
		guiPages.addElement( gp );
	}
}



/**
 * Decodes an address string that was already fetched, and turns both a null value and a value
 * outside 0 to 0xFF into NumberFormatException.
 */
private int getAdrs( Properties p, String key, String  value ) throws NumberFormatException
{
	int i = 0;
	try
	{
		i = Integer.decode( value.trim() ).intValue();
		if( i < 0 || i >= 0x100 )
		{
			throw new NumberFormatException( "Address Out of Bounds: " + key + "=" + value );
		}
		return i;
	} catch( NullPointerException e ) {
		throw new NumberFormatException( "Bad Numeric Format: " + key + "=" );
	} catch( NumberFormatException e ) {
		throw new NumberFormatException( "Bad Numeric Format: " + key + "=" + value );
	}
}

/**
 * Returns def only when the key is missing; text that is present but malformed throws.
 * Integer.decode accepts a sign, 0x or # for hex, and a leading 0 for octal, so "010" gives 8.
 */
private int getInt( Properties p, String key, int def ) throws NumberFormatException
{
	String value = p.getProperty( key, null );
	if( value == null )
	{
		return def;
	}
	try
	{
		return Integer.decode( value.trim() ).intValue();
	} catch( NumberFormatException e ) {
		throw new NumberFormatException( "Bad Numeric Format: " + key + "=" + value );
	}
}

/**
 * Returns def only when the key is missing; otherwise the trimmed text is parsed with
 * Double.valueOf.
 */
private double getDbl( Properties p, String key, double def ) throws NumberFormatException
{
	String value = p.getProperty( key, null );
	if( value == null )
	{
		return def;
	}
	try
	{
		return Double.valueOf( value.trim() ).doubleValue();
	} catch( NumberFormatException e ) {
		throw new NumberFormatException( "Bad Numeric Format: " + key + "=" + value );
	}
}

};
