/*
 * Holds the text overlay settings in a static keeper instance that the capture thread and the
 * overlay dialog both read and write, and copies those two values to and from a Properties table
 * under the Text.Overlay keys.
 */
import java.util.Properties;

//-----------------------------------------------------------------------------------
class ROSFIDSParms extends MuiParms implements Cloneable {
//-----------------------------------------------------------------------------------

	static String FormatFile = "rosfids.fmt";
	static String PaletteFile = "rosfids.tif";
	static String PropFile = "rosfids.ini";
	static String Manual = "rosfids.txt";

// Auto Text Overlay
	int textoverlayon = 1;
	String textoverlay = "FIDS Enhanced";

// support for save/restore to disk
	static ROSFIDSParms keeper = new ROSFIDSParms();
	public static void save (Properties props) {
		props.put ("Text.Overlay",		keeper.textoverlay);
		// The on flag is stored as its decimal string so load can parse it back.
		props.put ("Text.Overlay.On",		Integer.toString (keeper.textoverlayon));
		}
	public static void load (Properties props) {
		// A missing key falls back to on and to the label "Enhanced"; a non-numeric on value makes
		// parseInt throw NumberFormatException.
		keeper.textoverlayon  =  Integer.parseInt (props.getProperty ("Text.Overlay.On",     "1"));
		keeper.textoverlay	      =	             props.getProperty ("Text.Overlay",     "Enhanced");
		}

// support for restore/save of the parms
	@Override
	public Object getParmsSaveee ()
		{ return keeper; }
	@Override
	public void setParmsSaveee (Object obj)
		{ keeper = (ROSFIDSParms) obj; }

	public static void setKeeper (ROSFIDSParms val) {keeper = val;}
	public static ROSFIDSParms getKeeperCopy () {return ((ROSFIDSParms) keeper.clone ());}
	}
