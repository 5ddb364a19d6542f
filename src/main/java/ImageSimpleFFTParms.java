//--------------------
//class ImageSimpleFFTParms
//--------------------
/** Parm collector.
 */

class ImageSimpleFFTParms extends ImageModifyParms implements Cloneable
	{
	// member data, dialog parms
	double root = 0.8f;
	/**
	 * Standard deviation used by both the gaussian and the inverse gaussian filters.
	 */
	double gaussSD = 100;	//standard deviation/gaussian width
	String r_Fri = "R * (hypot(UDIM,VDIM)+1) / (hypot(U,V)+1)";
					//transform function R = f(R,I)
	String i_Fri = "I * (hypot(UDIM,VDIM)+1) / (hypot(U,V)+1)";
					//transform function I = f(R,I)
	String m_Fmp = "M^.8";			//transform function M = f(M,P)
	String p_Fmp = "P";				//transform function P = f(M,P)
	/**
	 * Defaults to 108, the "FFT to Log Magnitude" menu item.
	 */
	int op = 108;

	public Object clone ()
		{
		return super.clone ();
		}

	// save all parameters across sessions
	private static ImageSimpleFFTParms keeper = new ImageSimpleFFTParms ();
	static { MuiParms.parmsListAndLoad (keeper); }
	/**
	 * keeper is created and loaded from saved settings when the class is initialized.
	 */
	public Object getParmsSaveee () { return keeper; }
	public void setParmsSaveee (Object parms)
		{ keeper = (ImageSimpleFFTParms) parms; }
	/** Set parms to save for next time. Called from ImageSimpleFFTDialog.dispose.
	 */
	public static void setKeeper (ImageSimpleFFTParms parms)
		{ keeper = parms; }
	/** Get a copy of the sticky-user-setting parameters*/
	public static ImageSimpleFFTParms getKeeperCopy ()
		{
		// Dialogs get a clone, so edits don't reach the keeper until setKeeper hands over the
		// dialog's own object.
		return (ImageSimpleFFTParms) keeper.clone ();
		}

	}	//endclass ImageSimpleFFTParms
