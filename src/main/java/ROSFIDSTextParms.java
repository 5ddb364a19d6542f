/*
 * Holds the position, colors and character geometry of the overlay text in a static keeper that
 * the capture thread reads on each pass, and maps it to and from a Properties table, with each
 * color stored as separate red, green and blue integers.
 */
import java.awt.Color;
import java.util.Properties;

//-----------------------------------------------------------------------------------
class ROSFIDSTextParms extends MuiParms implements Cloneable {
//-----------------------------------------------------------------------------------

	public int	posx = 40;
	public int	posy = 40;
	public Color	forecolor = Color.white;
	public Color	backcolor = Color.black;
	/**
	 * A value above 0 passes backcolor as the background to the text drawing; otherwise null is
	 * passed.
	 */
	public int useback = 0;
	public int	charwidth = 8;
	public int	charheight = 10;
	public int	charhlead = 0;
	public int	charvlead = 4;

	@Override
	public Object clone () {return super.clone ();};

// support for save/restore to disk
	static ROSFIDSTextParms keeper = new ROSFIDSTextParms ();
	public static void save (Properties props) {
		props.put ("Text.Pos.X",                Integer.toString (keeper.posx));
		props.put ("Text.Pos.Y",                Integer.toString (keeper.posy));
		props.put ("Text.Foreground.Red",	Integer.toString (keeper.forecolor.getRed ()));
		props.put ("Text.Foreground.Grn",	Integer.toString (keeper.forecolor.getGreen ()));
		props.put ("Text.Foreground.Blu",	Integer.toString (keeper.forecolor.getBlue ()));
		props.put ("Text.Background.Red",	Integer.toString (keeper.backcolor.getRed ()));
		props.put ("Text.Background.Grn",	Integer.toString (keeper.backcolor.getGreen ()));
		props.put ("Text.Background.Blu",	Integer.toString (keeper.backcolor.getBlue ()));
		props.put ("Text.Use.Background", Integer.toString (keeper.useback));
		props.put ("Text.Char.Width",		Integer.toString (keeper.charwidth));
		props.put ("Text.Char.Height",	Integer.toString (keeper.charheight));
		props.put ("Text.Char.Hlead",	Integer.toString (keeper.charhlead));
		props.put ("Text.Char.Vlead",	Integer.toString (keeper.charvlead));
		}
	public static void load (Properties props) {
		// Missing keys fall back to 0 rather than to the field initializers, so an empty table
		// gives position 0,0, black colors and zero character size; a non-numeric value makes
		// parseInt throw NumberFormatException.
		keeper.posx =	Integer.parseInt (props.getProperty ("Text.Pos.X",                "0"));
		keeper.posy =	Integer.parseInt (props.getProperty ("Text.Pos.Y",                "0"));
		keeper.useback =	Integer.parseInt (props.getProperty ("Text.Use.Background", "0"));

		int r =	Integer.parseInt (props.getProperty ("Text.Foreground.Red",	      "0"));
		int g =	Integer.parseInt (props.getProperty ("Text.Foreground.Grn",	      "0"));
		int b =	Integer.parseInt (props.getProperty ("Text.Foreground.Blu",	      "0"));
		// Color throws IllegalArgumentException when a stored component lies outside 0 to 255.
		keeper.forecolor = new Color (r, g, b);
		r =	Integer.parseInt (props.getProperty ("Text.Background.Red",	      "0"));
		g =	Integer.parseInt (props.getProperty ("Text.Background.Grn",	      "0"));
		b =	Integer.parseInt (props.getProperty ("Text.Background.Blu",	      "0"));
		keeper.backcolor = new Color (r, g, b);

		keeper.charwidth =	Integer.parseInt (props.getProperty ("Text.Char.Width",	      "0"));
		keeper.charheight =	Integer.parseInt (props.getProperty ("Text.Char.Height",      "0"));
		keeper.charhlead =	Integer.parseInt (props.getProperty ("Text.Char.Hlead",	      "0"));
		keeper.charvlead =	Integer.parseInt (props.getProperty ("Text.Char.Vlead",	      "0"));
		}

// support for restore/save of the parms
	@Override
	public Object getParmsSaveee ()
		{ return keeper; }
	@Override
	public void setParmsSaveee (Object obj)
		{ keeper = (ROSFIDSTextParms) obj; }

	public static void setKeeper (ROSFIDSTextParms val) {keeper = val;}
	/**
	 * Returns keeper.clone() cast back to this type; setKeeper installs an object as the shared
	 * keeper that the capture thread and the save methods use.
	 */
	public static ROSFIDSTextParms getKeeperCopy () {return ((ROSFIDSTextParms) keeper.clone ());}
	}
