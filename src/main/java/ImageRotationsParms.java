/**
 * Holds fields for shift, flip, skew and rotation settings, with the angle kept in radians (45
 * degrees by default). One static keeper, registered with MuiParms.parmsListAndLoad when the class
 * loads, is cloned by getKeeperCopy and replaced by setKeeper or setParmsSaveee.
 */
class ImageRotationsParms extends ImageModifyParms implements Cloneable {
	int op = 114;

	int shiftlr = -10;
	int shiftud = 10;
	int flip = 1;

	int skewtop = 10;
	int skewbot = -10;
	int skewleft = 20;
	int skewright = -20;

	int rotatebili = 110;

	double rotateangle = MathX.toRadians(45.0);
	double rotateaspect = 1.0;
	double rotateoffsetx = 0.0;
	double rotateoffsety = 0.0;
	double rotateoriginx = 0.0;
	double rotateoriginy = 0.0;
	int rotatecenter = 1;

	public Object clone() {
		return super.clone();
	}

	private static ImageRotationsParms keeper = new ImageRotationsParms();

	static {
		MuiParms.parmsListAndLoad(keeper);
	}

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object obj) {
		keeper = (ImageRotationsParms) obj;
	}

	public static void setKeeper(ImageRotationsParms myparms) {
		keeper = myparms;
	}

	public static ImageRotationsParms getKeeperCopy() {
		return (ImageRotationsParms) keeper.clone();
	}
}
