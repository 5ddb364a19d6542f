//
//	Parameter block for image_tiling
//
class ImageTilingParms extends ImageModifyParms implements Cloneable
{
	/**
	 * The selected operation; the dialog offers only the value 0.
	 */
	int op = 0;
	Jpxy	framesize = new Jpxy();
	Jpxy	bordersize = new Jpxy();
	PixelValue	frame;
	PixelValue	border;

	/**
		Redefinition of clone function; also copies the pixel values and sizes.
	**/
	public Object clone()
	{
		// Copies the pixel values and sizes deeply, so an edited copy of the keeper never changes
		// the keeper. Calling it requires frame and border to be non-null.
		ImageTilingParms answer = (ImageTilingParms) super.clone();
		answer.frame = (PixelValue)frame.clone();
		answer.border = (PixelValue)border.clone();
		answer.framesize = (Jpxy)framesize.clone();
		answer.bordersize = (Jpxy)bordersize.clone();
		return answer;
	}

	/**
	 * The keeper starts with a dark frame, a mid-grey border, a 3x2 frame and a 6x3 border, and is
	 * then handed to parmsListAndLoad.
	 */
	private static ImageTilingParms keeper = new ImageTilingParms();
	static
	{
		keeper.frame = new PixelValue(8, 0x20, 0x20, 0x20);
		keeper.border = new PixelValue(8, 0x80, 0x80, 0x80);
		keeper.framesize = new Jpxy(3, 2);
		keeper.bordersize = new Jpxy(6, 3);
		parmsListAndLoad(keeper);
	}
	public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object p) { keeper = (ImageTilingParms)p; }

	/**
	 * Stores the object itself, not a copy, so later changes to it also appear in the keeper.
	 */
	public static void setKeeper(ImageTilingParms parms)
	{
		keeper = parms;
	}
	public static ImageTilingParms getKeeperCopy()
	{
		return (ImageTilingParms)keeper.clone();
	}
}

/* end of file */
