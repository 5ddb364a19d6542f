/*
 * Persists white-balance settings: an op and mode, a current labelled entry, and a list of custom
 * entries. clone deep-copies the current entry and each custom entry, so a copy from getKeeperCopy
 * can be edited without changing keeper.
 */
import java.io.Serializable;
import java.util.Vector;

class PIXCIDXXToucanWBParms extends MuiParms implements Cloneable {
    static final int PREDEF = 10000;
    public int op, mode = 0;
    /**
     * Each entry's clone also clones its parameter object, so copies share no parameters.
     */
    class WBC implements Cloneable, Serializable {
	KodakToucanXParms toucan = new KodakToucanXParms();
	String label = "";
	public Object clone() {
            try {
		WBC temp = (WBC) super.clone();
		temp.toucan = (KodakToucanXParms)toucan.clone();
                return temp;
            } catch (CloneNotSupportedException e) {
                throw new InternalError();
            }
	}
    };
    WBC wbc = new WBC();

    Vector custlist = new Vector();

    public Object clone() {
        PIXCIDXXToucanWBParms temp = (PIXCIDXXToucanWBParms) super.clone();
	temp.wbc = (WBC)wbc.clone();
	temp.custlist = (Vector)custlist.clone();
	temp.custlist = new Vector();
	try {
	// Every custom entry is cloned into the copy's new Vector.
	for (int i = 0; i < custlist.size(); i++) {
	    WBC elem = (WBC) custlist.elementAt(i);
	    temp.custlist.addElement((WBC)elem.clone());
	}
	} catch (ArrayIndexOutOfBoundsException e) {}
	return temp;
    }

    private static PIXCIDXXToucanWBParms keeper = new PIXCIDXXToucanWBParms();

    static {
	MuiParms.parmsListAndLoad(keeper);
    }
    public Object getParmsSaveee(){return keeper;}
    public void setParmsSaveee(Object o){keeper = (PIXCIDXXToucanWBParms) o;}

    /**
     * Replaces the static keeper, which getParmsSaveee and getKeeperCopy then use.
     */
    public static void setKeeper(PIXCIDXXToucanWBParms k) {
        keeper = k;
    }

    public static PIXCIDXXToucanWBParms getKeeperCopy() {
        return (PIXCIDXXToucanWBParms) keeper.clone();
    }
}
