/**
 * Holds the pixel-set operation code and the pixel value, plus a static keeper instance that is
 * loaded when the class is initialized. Dialogs take copies of the keeper through getKeeperCopy
 * and store their final values back through setKeeper.
 */
class ImagePixelSetParms extends ImageModifyParms
implements Cloneable
{
	// operation code
	int op = 0;
	// what pixel color to use
	PixelValue pv = new PixelValue(8, 128, 128, 128);

// clone
	@Override
	public Object clone()
	{
		ImagePixelSetParms cc = (ImagePixelSetParms)super.clone();
		// pv is replaced with its own clone, so the copy does not share the original's PixelValue
		// reference.
		cc.pv = (PixelValue)this.pv.clone();
		return cc;
	} //clone

// saved parameters
	private static ImagePixelSetParms keeper = new ImagePixelSetParms();
	static {
		MuiParms.parmsListAndLoad(keeper);
	}
	@Override
	public Object getParmsSaveee(){return keeper;}
	@Override
	public void setParmsSaveee(Object keeper){this.keeper = (ImagePixelSetParms)keeper;}
	public static void setKeeper(ImagePixelSetParms keeper){ImagePixelSetParms.keeper = keeper;}
	public static ImagePixelSetParms getKeeperCopy(){return (ImagePixelSetParms)keeper.clone();}
	@Override
	public void setDefaultParameters(){
		// The defaults match the field initializers: op 0 and value (8, 128, 128, 128).
		op = 0;
		pv = new PixelValue(8, 128, 128, 128);
		super.setDefaultParameters();
	}
} //class
