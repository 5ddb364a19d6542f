/**
 * Holds the interlace dialog's settings: the selected op code, the singularity threshold, the
 * field and section counts, and the X and Y tap expressions. A static keeper loaded at class init
 * seeds each new dialog through getKeeperCopy.
 */
class ImageInterlaceModParms
	extends ImageModifyParms
	implements Cloneable
{

int deflickthresh = 128;
int op = 108;
int fieldN = 4;
int sectionN = 4;

String xcoordexp = "ifel((x&1)==0, x/2, xdim-1-x/2)";
String ycoordexp = "y";

public ImageInterlaceModParms() {
	super();
}
public Object clone() {
	return super.clone();
}
private static ImageInterlaceModParms keeper = new ImageInterlaceModParms();
static {
	MuiParms.parmsListAndLoad(keeper);
}
public Object getParmsSaveee() {
	return keeper;
}
public void setParmsSaveee(Object valu) {
	keeper = (ImageInterlaceModParms) valu;
}
public static void setKeeper(ImageInterlaceModParms p_keeper) {
	keeper = p_keeper;
}
public static ImageInterlaceModParms getKeeperCopy() {
	return (ImageInterlaceModParms) keeper.clone();
}

}
