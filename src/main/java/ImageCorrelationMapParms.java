/** Database for correlation operation dialog choices. */
class ImageCorrelationMapParms extends ImageModifyParms implements Cloneable {
/**
 * Sub-sample steps default to 2 on each axis.
 */
int xsubsam = 2;		// X axis pixel sub-sample interval.
int ysubsam = 2;		// Y axis pixel sub-sample interval.
int normmode = 110;		// Normalization mode.
int op = 0;				// Correlate.

public Object clone () {
	// All own fields are ints, so the superclass copy covers them.
	return super.clone();
}// clone()


/**
 * There is one keeper per class, registered and loaded when the class initializes.
 */
private static ImageCorrelationMapParms keeper = new ImageCorrelationMapParms();
static { MuiParms.parmsListAndLoad(keeper); } // Register in the parms list and load saved values.

public Object getParmsSaveee () {
	return ImageCorrelationMapParms.keeper;
}

public void setParmsSaveee (Object saveee) {
	ImageCorrelationMapParms.keeper = (ImageCorrelationMapParms) saveee;
}

public static void setKeeper (ImageCorrelationMapParms keeper2) {
	ImageCorrelationMapParms.keeper = keeper2;
}

/**
 * Callers get a clone, so their edits leave the keeper unchanged until setKeeper.
 */
public static ImageCorrelationMapParms getKeeperCopy () {
	return ((ImageCorrelationMapParms)(ImageCorrelationMapParms.keeper.clone()));
}
}// class ImageCorrelationMapParms
