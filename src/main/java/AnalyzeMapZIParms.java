/*
 * Holds the Z-to-I mapping settings: up to six calibration points, the active count, map type,
 * units and expression. A static keeper, registered with MuiParms when the class loads, is the
 * default that new dialogs copy through getKeeperCopy and that dialogs replace on close through
 * setKeeper.
 */
import java.util.Vector;

class AnalyzeMapZIParms extends MuiParms implements Cloneable{
	public int[] z = new int [6];
	public double[] i = new double [6];
	public int npoints = 2;//user choice (up to 6)
	public int maptype = 0;//user choice
	public String units = "I Units";//user choice
	public String mapexp = "Z";//user choice
	Vector mapexphist = new Vector();
	
	public AnalyzeMapZIParms() {
		if (!mapexphist.contains(mapexp)) mapexphist.addElement(mapexp);
	}
	/**
	 * The arrays are cloned so a copy's points can be edited without changing the original.
	 */
	public Object clone() {
		AnalyzeMapZIParms parms = (AnalyzeMapZIParms)super.clone();
		//deep part
		parms.z = this.z.clone();		
		parms.i = this.i.clone();
		return parms;
	}

	//============================
	//parms save/load 
	//============================
	private static AnalyzeMapZIParms keeper = new AnalyzeMapZIParms();
	//customize static keeper setup
	static {
		//static init
		MuiParms.parmsListAndLoad(keeper);
	}
	public Object getParmsSaveee() {
		return keeper;
	}
	public void setParmsSaveee(Object bigobject) {
		keeper = (AnalyzeMapZIParms)bigobject;
	}
	public static void setKeeper(AnalyzeMapZIParms newkeeper) {
		keeper = newkeeper;
	}
	public static AnalyzeMapZIParms getKeeperCopy() {
		return (AnalyzeMapZIParms)keeper.clone();
	}
}
