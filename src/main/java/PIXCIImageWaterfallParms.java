/*
 * Holds the waterfall settings, together with one static keeper instance that parmsListAndLoad
 * loads when the class initializes. Dialogs edit a clone of the keeper and replace it with their
 * own settings when they close.
 */
import java.io.Serializable;

class PIXCIImageWaterfallParms extends MuiParms implements Cloneable, Serializable
{

// ZOOM MODE
static final char RESIZE_NONE = '1' ;
static final char RESIZE_DECIREPL = 's' ;
static final char RESIZE_NEAREST = 'n' ;
static final char RESIZE_LINEAR = 'b' ;

int resizemode = RESIZE_NEAREST ;

int sampley = 0 ;
int direction = 't' ;

public Object clone()
	{
	// Each dialog receives its own copy, so edits do not reach the keeper until setKeeper is
	// called.
	return super.clone() ;
	}

// Maintain one set of parameters that is shared (copied to) all
// Waterfall dialogs.
private static PIXCIImageWaterfallParms keeper = new PIXCIImageWaterfallParms() ;
	static
		{
		parmsListAndLoad (keeper) ;
		}

public Object getParmsSaveee()
	{
	return keeper ;
	}

public void setParmsSaveee (Object parmsSaveee)
	{
	keeper = (PIXCIImageWaterfallParms) parmsSaveee ;
	}

public static void setKeeper (PIXCIImageWaterfallParms parms)
	{
	// Stores the given object itself rather than a copy.
	keeper = parms ;
	}

public static PIXCIImageWaterfallParms getKeeperCopy()
	{
	return (PIXCIImageWaterfallParms) keeper.clone() ;
	}

}
