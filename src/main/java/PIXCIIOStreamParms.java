import java.io.Serializable;

/**
 * PIXCIIOStreamParms is a structure for parameters used 
 * in high speed streaming of image frames.
 *
 */
@SuppressWarnings("serial")
class PIXCIIOStreamParms
	extends ImageFileParms
    implements Cloneable, Serializable
{    	

	/**
	 * The operation is 's' to save or 'l' to load.
	 */
	public
	int op           = (int)'s'; //'s': save, 'l': load

    public
    int startbuf    = 0;   //start frame buffer number (0,1,2,...)

    public
    int endbuf      = 0;   //end   frame buffer number (0,1,2,...)

	/**
	 * This is the file offset, counted in buffers. It is used only when loading selected buffers.
	 */
	public
	int skipbuf     = 0;

    public
    int bufmode     = 0;   //frame buffer save mode
    public
    int allbuf      = (int)'a'; //'a': save all frame buffers
						   //'s': save starting at startbuf through endbuf
    public
    int alignment   = 0;   //override alignment of images
	/**
	 * 'd' selects default alignment, 's' the disk sector size, 'o' the override in alignment.
	 */
	public
	int usealignment = (int)'d';
	
	/**
	 * This is filled from the disk query, not by the user.
	 */
	public
	int aligndisk = 0;

	public
	int bufstatus    = 0; //Set a buffer status and present date&time file stamp.

	/**
	 * When nonzero, a save also writes .ini and .fmt files.
	 */
	public
	int inifmt = 0;

	@Override
	public Object
	clone()
	{
		return (PIXCIIOStreamParms) super.clone();	
	}

	// ************************************************************	
	// parms persistence
	// ************************************************************
	
    static private PIXCIIOStreamParms  keeper = new PIXCIIOStreamParms();
	
	static {
		// The keeper is loaded from saved settings when the class initializes.
		MuiParms.parmsListAndLoad( keeper );
	}

    @Override
    public Object
    getParmsSaveee()
    {
        return keeper;
    }
	
    @Override
    public void
    setParmsSaveee(Object saveee)
    {
        keeper = (PIXCIIOStreamParms) saveee;
    }

	// Static fns to manage keeper
	
	static public void
	setKeeper(
		PIXCIIOStreamParms 	parms 	)
	{
		// This stores the reference itself, not a copy.
		keeper = parms;
	}
	
	static public PIXCIIOStreamParms
	getKeeperCopy()
	{
		// A copy is returned so that dialog edits leave the keeper unchanged until setKeeper().
		return (PIXCIIOStreamParms) keeper.clone();
	}	

}  // class PIXCIIOStreamParms
