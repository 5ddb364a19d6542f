/*
 * Holds the JPEG format settings: bit depth, resolution, comment, quality, encode mode and date. A
 * static keeper supplies copies via getKeeperCopy, and the constructor sets dateStyle to 116 for
 * every new instance.
 */
import java.io.Serializable;

class ImageJPEGParms
	extends ImageFormatParms
	implements Cloneable, Serializable
{
	public int bits = 8;
	public int xres = 1;
	public int yres = 1;
	public int restype = 0;
	public String comment = "";
	public int quality = 1000;
	public int encodeMode = 102;
	public String date = "";
public ImageJPEGParms() {
	super();
	dateStyle = 116;
}
private static ImageJPEGParms keeper = new ImageJPEGParms();

public Object getParmsSaveee() {
	return keeper;
}
public void setParmsSaveee(Object valu) {
	keeper = (ImageJPEGParms) valu;
}
public static void setKeeper(ImageJPEGParms p_keeper) {
	keeper = p_keeper;
}
public static ImageJPEGParms getKeeperCopy() {
	return (ImageJPEGParms) keeper.clone();
}
}
