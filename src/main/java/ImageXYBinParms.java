/**
 * Holds the binary-format settings: file offset skip, per-image pad skip2, and packing, which the
 * panels set to 0, 108 or 109. A static keeper is loaded through MuiParms at class init. It is
 * handed out as clones and replaced on dispose.
 */
class ImageXYBinParms extends ImageFormatParms
	implements Cloneable
{
    public int skip = 0;
    public int skip2 = 0;
    
    public int packing = 0;
		
	public ImageXYBinParms()
	{ }
	
    public Object getParmsSaveee()
    { return keeper; }
    
    public void setParmsSaveee(Object parms)
    { keeper = (ImageXYBinParms) parms; }

    private static ImageXYBinParms keeper = new ImageXYBinParms();
    
    static
    {
        MuiParms.parmsListAndLoad(keeper);
    }
    
    public static void setKeeper(ImageXYBinParms parms)
    {
        keeper = parms;
    }
    
    public static ImageXYBinParms getKeeperCopy()
    {
        return (ImageXYBinParms) keeper.clone();
    }
}
