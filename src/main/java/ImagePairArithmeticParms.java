/*
 * Holds settings for arithmetic on an image pair: integer and floating coefficient arrays, an
 * operation code, and a user expression with its history. A static keeper is seeded with defaults
 * and then loaded through MuiParms. getKeeperCopy hands out clones whose arrays and history are
 * separate copies, and setKeeper replaces the keeper.
 */
import java.util.Vector;

class ImagePairArithmeticParms extends ImageModifyParms implements Cloneable {
	int prod[] = new int[5];
	int ratio[] = new int[4];
	double prodf[] = new double[5];
	double ratiof[] = new double[4];
	String userexp = "(1.2*B-.3*A)";
	int op = 'a';
	Vector userexphist = new Vector();

	int dupLine1 = 0;
	public ImagePairArithmeticParms() {
		super();
		// The default expression is added to the history only if it is not already there, so the
		// history never holds it twice.
		if (!userexphist.contains(userexp))
			userexphist.addElement(userexp);
	}
	public Object clone() {
		ImagePairArithmeticParms newParms = (ImagePairArithmeticParms)super.clone();
		// Arrays and history are cloned so that edits to a copy never change the keeper's
		// contents.
		newParms.prod = prod.clone();
		newParms.ratio = ratio.clone();
		newParms.prodf = prodf.clone();
		newParms.ratiof = ratiof.clone();
		newParms.userexphist = (Vector)userexphist.clone();
		return newParms;
	}
	private static ImagePairArithmeticParms keeper = new ImagePairArithmeticParms();
	static {
		keeper.prod[0] = 1;
		keeper.prod[1] = 0;
		keeper.prod[2] = 1;
		keeper.prod[3] = 0;
		keeper.prod[4] = 64;
		keeper.ratio[0] = 1;
		keeper.ratio[1] = 0;
		keeper.ratio[2] = 1;
		keeper.ratio[3] = 0;
		MuiParms.parmsListAndLoad(keeper);
	}
	public Object getParmsSaveee() {
		return keeper;
	}
	public void setParmsSaveee(Object object) {
		keeper = (ImagePairArithmeticParms)object;
	}
	static public void setKeeper(ImagePairArithmeticParms other) {
		keeper = other;
	}
	static public ImagePairArithmeticParms getKeeperCopy() {
		return (ImagePairArithmeticParms)keeper.clone();
	}
}
