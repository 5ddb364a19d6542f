/**
 * Holds TGA format parameters with a static keeper whose s.bmp_palette is set to 1 before the
 * keeper is passed to MuiParms.parmsListAndLoad.
 */
class	ImageTgaParms extends ImageFormatParms implements Cloneable
	{


	/*
	 *	PERSISTENCE
	 */
	static	private ImageTgaParms	keeper = new ImageTgaParms();
	static	{
    		keeper.s.bmp_palette	= 1;
			MuiParms.parmsListAndLoad(keeper);
			}
	public Object	getParmsSaveee()
		{
		return keeper;
		}
	public void	setParmsSaveee(Object parmsKeeper)
		{
		keeper = (ImageTgaParms)parmsKeeper;
		}
	static public void	setKeeper(ImageTgaParms parms)
		{
		keeper = parms;
		}
	static public ImageTgaParms	getKeeperCopy()
		{
		return (ImageTgaParms)keeper.clone();
		}
	}
