/**
 * Holds the spatial-normalization op code (default 115) plus a static keeper registered through
 * MuiParms.parmsListAndLoad when the class loads. Dialogs start from a getKeeperCopy clone and
 * store it back with setKeeper.
 */
class	ImageSpatialNormParms extends ImageModifyParms implements Cloneable
	{
	int		op = 115;

    public	Object	clone()
		{
		ImageSpatialNormParms me = (ImageSpatialNormParms)super.clone();
		return (Object)me;
		}

	/*
	 *	PERSISTENCE
	 */
	static private ImageSpatialNormParms	keeper = new ImageSpatialNormParms();
	static { MuiParms.parmsListAndLoad(keeper); }
	public Object	getParmsSaveee()
		{
		return keeper;
		}
	public void	setParmsSaveee(Object parmsKeeper)
		{
		keeper = (ImageSpatialNormParms)parmsKeeper;
		}
	static public void	setKeeper(ImageSpatialNormParms parms)
		{
		keeper = parms;
		}
	static public ImageSpatialNormParms	getKeeperCopy()
		{
		return (ImageSpatialNormParms)keeper.clone();
		}
	}
