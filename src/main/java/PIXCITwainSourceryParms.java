/**
** Parameters for twain sourcery.
**
**/


class PIXCITwainSourceryParms
	extends MuiParms
	implements Cloneable
{

/**
** Parameters.
*/

public int log		= 0;
/**
 * Defaults depend on XXAP.isCViewStyle(). In that style, pixeldata starts at 7<<4 = 112, the
 * viewer is forced to its default size, and the popup is off.
 */
public int pixeldata	= XXAP.isCViewStyle() ? 7<<4 : 0;
public int colorspace = 0;
public int bitdepth = 0;
public int forceViewerToDefaultSize
	= XXAP.isCViewStyle() ? 1 : 0;
public int forceViewerAlwaysOnTop
	= 0;
public int twainPopup = XXAP.isCViewStyle() ? 0 : 1;

/**
** Copy.
*/

public Object clone()
{
	return (PIXCITwainSourceryParms)super.clone();
}

// ----------------------------------------------------------------------

/**
** Load or default parameters in GUI.
**/

private static PIXCITwainSourceryParms keeper =
	new PIXCITwainSourceryParms();

static
{
	// Runs once when the class is initialized, after keeper is created, so keeper is loaded before
	// any getter can return it.
	parmsListAndLoad(keeper);
}

public Object getParmsSaveee()
{
	return keeper;
}

public void setParmsSaveee(Object keeper)
{
	// keeper is static, so assigning it through this replaces the shared instance for every
	// object, just as setKeeper does.
	this.keeper = (PIXCITwainSourceryParms)keeper;
}

public static
void setKeeper(PIXCITwainSourceryParms newkeeper)
{
	keeper = newkeeper;
}

public static
PIXCITwainSourceryParms getKeeperCopy()
{
	// Callers get a clone rather than keeper itself, so changing their copy leaves the shared
	// parameters untouched.
	return (PIXCITwainSourceryParms)keeper.clone();
}

// ----------------------------------------------------------------------

} // eof
