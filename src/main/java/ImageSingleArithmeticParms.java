//--------------------
//class ImageSingleArithmeticParms
//--------------------
/** Parameter passer/packer for ImageSingleArithmeticDialog.
 *
 * @see ImageSingleArithmeticDialog
 */

class ImageSingleArithmeticParms extends ImageModifyParms implements Cloneable
	{
	// dialog parms
	int logicalmask = 0x0f;
	double scalefactor = 1.;
	int	addfactor = 0;
	int dotsize = 13;
	int bitshift = 1;
	int op = 99;
	double gamma = 1.;
	double faddfactor = 0.;
	double fscalefactor = 1.;
	int pixiesrc = 0;
	int pixiedst = 1;

	public Object clone ()
		{
		return super.clone ();
		}

	// save all parameters across sessions
	private static ImageSingleArithmeticParms keeper = new ImageSingleArithmeticParms ();
	static { MuiParms.parmsListAndLoad (keeper); }
	/**
	 * keeper is created and loaded from saved settings when the class is initialized.
	 */
	public Object getParmsSaveee ()
		{
		return keeper;
		}
	public void setParmsSaveee (Object parms)
		{
		keeper = (ImageSingleArithmeticParms) parms; }
	/** Set parms to save for next session.
	 */
	public static void setKeeper (ImageSingleArithmeticParms arithmeticParms)
		{
		// Stores the given object itself, not a copy.
		keeper = arithmeticParms;
		}
	/** Get a copy of the sticky-user-setting parameters
	 */
	public static ImageSingleArithmeticParms getKeeperCopy ()
		{
		// Callers get a clone, so their edits leave the saved settings unchanged until setKeeper
		// is called.
		return (ImageSingleArithmeticParms) keeper.clone ();
		}

	}	//endclass ImageSingleArithmeticParms
