/**
 * Holds the settings for loading a new image, with character-coded defaults, and one shared keeper
 * instance registered with MuiParms when the class loads. Callers get clones through getKeeperCopy
 * and store changes with setKeeper or setParmsSaveee.
 */
class ImageLoadNewParms extends ImageFileParms
implements Cloneable
{
public int		loadNewPalette= 'c';
public int		loadSeqMode	= LOADMODE_PRELOAD;
public int		fileOrUrl	= 'f';
public int		setDate		= 't';
public int		promptSave	= 1;

public Object
clone				()
{
	return (ImageLoadNewParms)super.clone();
}

private static ImageLoadNewParms	keeper = new ImageLoadNewParms();

static {
MuiParms.parmsListAndLoad(keeper);
}

public Object
getParmsSaveee	()
{
	return ImageLoadNewParms.keeper;
}

public void
setParmsSaveee	(Object x)
{
	ImageLoadNewParms.keeper	= (ImageLoadNewParms)x;
}

public static void
setKeeper	(ImageLoadNewParms keeper)
{
	ImageLoadNewParms.keeper	= keeper;
}

public static ImageLoadNewParms
getKeeperCopy	()
{
	return (ImageLoadNewParms)ImageLoadNewParms.keeper.clone();
}

public static final int
LOADMODE_PRELOAD	= 'p';
public static final int
LOADMODE_DEMANDRW	= 'D';
public static final int
LOADMODE_DEMANDRO	= 'd';

}
