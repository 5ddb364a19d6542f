/*
 * Formats and parses an angle held as a double in radians, showing it in degrees or radians and in
 * either a zero-based range or one centred on zero. valueStr and appValue pass the stored value
 * through toApp, which converts it and wraps it into the displayed range. strValue and valueApp
 * pass input through fromApp, which converts back to radians and wraps into 0 to 2pi. The degrees
 * and zerobase flags pick the display form. buildMenuOption offers the four combinations as
 * checkbox items, and processMenuOption sets both flags from the chosen item, so later formatting
 * uses the new form.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;

class MoiStrDblAngle extends MoiStrDbl implements Cloneable,Serializable {
	
	public static final int DEGREE = 1;
	public static final int DEGREESEC = 2;
	public static final int DEGREESEC2 = 4;
	public static final int RADIAN = 256;
	public static final int RADIANSEC = 512;
	public static final int RADIANSEC2 = 1024;
	public static final int GRAD = 65536;
	public static final int GRADSEC = 131072;
	public static final int GRADSEC2 = 262144;
	public static final int ALLDEGREE = 7;
	public static final int ALLRADIAN = 1792;
	public static final int ALLGRAD = 458752;
	public static final int NEG0POS = 0x80000000;
	public static final int WRAP2PI = 0x40000000;
	public static final int WRAPNEGPI = 0x20000000;

    /** scripttag for menu item */
	static String eMesgMenuDeg0 = "Degrees, 0 to 360";
    /** scripttag for menu item */
	static String eMesgMenuDeg180 = "Degrees, -180 to 180";
    /** scripttag for menu item */
	static String eMesgMenuRad0 = "Radians, 0 to 2pi";
    /** scripttag for menu item */
	static String eMesgMenuRadPi = "Radians, -pi to pi";
    /** scripttag for menu item */
	static String eMesgMenuGrad0 = "Grads, 0 to 400";
    /** scripttag for menu item */
	static String eMesgMenuGrad400 = "Grads, -200 to 200";

	static String xMesgDeg="";
	static String xMesgRad="";
	static String xMesgGrad="";
	static String xMesgDegSec="";
	static String xMesgRadSec="";
	static String xMesgGradSec="";
	static String xMesgDegSec2="";
	static String xMesgRadSec2="";
	static String xMesgGradSec2="";
	static String xMesgMenuDeg0 = "";
	static String xMesgMenuDeg180 = "";
	static String xMesgMenuRad0 = "";
	static String xMesgMenuRadPi = "";
	static String xMesgMenuGrad0 = "";
	static String xMesgMenuGrad400 = "";
	
	/**
	 * wrap2pi decides whether a value exactly at the upper end of the range (360, 180, 2pi or pi)
	 * wraps down; while it is false such a value is shown unchanged, and no method here sets it.
	 */
	boolean wrap2pi=false,degrees,zerobase;

	private static String[] menuLabels; // for menu display
	private static String[] menuKeys; // for script key program tag
	private static int[] menuFlags; // bit 1: degrees, bit 2: zero based

    // native language strings defined
    static {
        MoiFrases mFrases = new MoiFrases("MoiStrDblAngle") ;
        xMesgDeg = mFrases.units("deg.");
        xMesgRad = mFrases.units("rad.");
        xMesgGrad= mFrases.units("grad");
        xMesgDegSec = mFrases.units("deg./sec.");
        xMesgRadSec = mFrases.units("rad./sec.");
        xMesgGradSec = mFrases.units("grad/sec.");
        xMesgDegSec2 = mFrases.units("deg./sec.²");
        xMesgRadSec2 = mFrases.units("rad./sec.²");
        xMesgGradSec2 = mFrases.units("grad/sec.²");
        xMesgMenuDeg0 = mFrases.units(eMesgMenuDeg0);
        xMesgMenuDeg180 = mFrases.units(eMesgMenuDeg180);
        xMesgMenuRad0 = mFrases.units(eMesgMenuRad0);
        xMesgMenuRadPi = mFrases.units(eMesgMenuRadPi);
        xMesgMenuGrad0 = mFrases.units(eMesgMenuGrad0);
        xMesgMenuGrad400 = mFrases.units(eMesgMenuGrad400);
        // Labels come from the MoiFrases lookup while keys keep the fixed English text, so the
        // script tag matched in processMenuOption does not depend on the shown label; the three
        // arrays are parallel by index, from degrees 0 to 360 (both bits) to radians -pi to pi
        // (neither bit).
        menuLabels = new String[] {xMesgMenuDeg0,xMesgMenuDeg180,xMesgMenuRad0,xMesgMenuRadPi};
        menuKeys = new String[] {eMesgMenuDeg0,eMesgMenuDeg180,eMesgMenuRad0,eMesgMenuRadPi};
        menuFlags = new int[] {1|2,1,2,0};
    }

	public MoiStrDblAngle(int i,int f,boolean degrees,boolean zerobase) { 
		super(102,i,f); 
		this.degrees = degrees;
		this.zerobase = zerobase;
	}

	public String baseStr(Object edext) {
		if(degrees) return xMesgDeg;
		else return xMesgRad;
	}

	private double toApp(double step) throws IllegalArgumentException {
		if(degrees) {
			// Radians to degrees, e.g. 7pi/2 becomes 630 before wrapping.
			step = (step * 360)/(2 * Math.PI);
			if(zerobase) {
				// Example: 630 is over 360, floor(630/360) = 1, so 360 is taken off, leaving 270.
				if((step>360)||(wrap2pi&&(step>=360)))
					step -= (360 * Math.floor(step/360));
				if(step<0) {
					// Example: -90 gives floor(-0.25) = -1, so 360 is added, giving 270.
					step += (-360 * Math.floor(step/360));
				}
			} else {
				// Example: 270 gives floor((270+180)/360) = 1, so 360 is taken off, giving -90.
				if((step>180)||(wrap2pi&&(step>=180)))
					step -= (360 * Math.floor((step + 180)/360));
				// Example: -270 gives floor((-270+180)/360) = -1, so 360 is added, giving 90.
				if((step<-180)||(wrap2pi&&(step<=-180)))
					step += (-360 * Math.floor((step + 180)/360));
			}
		} else if(zerobase) {
			// The radian branches repeat the degree wrapping, with 2pi in place of 360 and pi in
			// place of 180.
			if((step>2*Math.PI)||(wrap2pi&&(step>=2*Math.PI)))
				step -= (2*Math.PI * Math.floor(step/(2*Math.PI)));
			if(step<0) {
				step += (-2*Math.PI * Math.floor(step/(2*Math.PI)));
			}
		} else {
			if((step>Math.PI)||(wrap2pi&&(step>=Math.PI)))
				step -= (2*Math.PI * Math.floor((step + Math.PI)/(2*Math.PI)));
			if((step<-Math.PI)||(wrap2pi&&(step<=-Math.PI)))
				step += (-2*Math.PI * Math.floor((step + Math.PI)/(2*Math.PI)));
		}
		return step;
	}
	
	private double fromApp(double step) throws IllegalArgumentException {
		if(degrees) step = (step * 2 * Math.PI)/360;
		// Whatever the display range, the result lands in 0 to 2pi, with 2pi itself kept while
		// wrap2pi is false; e.g. -90 degrees gives -pi/2, floor(-0.25) = -1 adds 2pi, giving
		// 3pi/2.
		if((step>2*Math.PI)||(wrap2pi&&(step>=2*Math.PI)))
			step -= (2*Math.PI * Math.floor(step/(2*Math.PI)));
		if(step<0) {
			step += (-2*Math.PI * Math.floor(step/(2*Math.PI)));
		}
		return step;
	}

	public String valueStr(RefObj valueob) throws IllegalArgumentException {
		return super.format(toApp(getDblValue(valueob))); 
	}
	public void strValue(String s,RefObj valueob) throws NumberFormatException {
		setDblValue(valueob,fromApp(super.parse(s))); 
	}	
	public Object strValue(String s) throws NumberFormatException {
		// Parsing into a fresh RefDblVar means the returned object holds radians in 0 to 2pi.
		RefDblVar ospt = new RefDblVar(0.0);
		strValue(s,ospt);
		return ospt;
	}	

	// ** converts object value from stored units to displayed units
	public void appValue(RefObj isval,RefObj appval) throws IllegalArgumentException {
		setDblValue(appval,toApp(getDblValue(isval))); 
	}

	// ** converts object value from displayed units to stored units
	public void valueApp(RefObj appval,RefObj isval) throws IllegalArgumentException {
		setDblValue(isval,fromApp(getDblValue(appval))); 
	}
		
        // build app menu
	public void buildMenuOption(Component master,MuiInputee inputee,
        Object menuswitchid, PopupMenu superMenu, boolean top, boolean enable) {
		super.buildMenuOption(master,inputee,menuswitchid,superMenu,top,enable);
		Menu curMenu = superMenu;
		// With top set, the items go into a new submenu titled xMesgUnits whose enabled state
		// follows enable; otherwise they follow a separator directly in superMenu.
		if(top) {
			MuiMenu temp = new MuiMenu(xMesgUnits);
			superMenu.add((MuiMenu)(curMenu = temp));
			((MuiMenu)curMenu).setEnabled(enable);
		} else superMenu.addSeparator();
		for(int ix=0; ix<menuLabels.length;ix++) {
			// An item is checked only when both its degree bit and its zero-based bit match the
			// current flags, so exactly one of the four items is checked.
			boolean state = ((menuFlags[ix] & DEGREE) != 0) == degrees
				&& ((menuFlags[ix] & 2) != 0 == zerobase);
			new MuiCheckboxMenuItem(master,inputee,null,menuLabels[ix],menuKeys[ix],state).addTo(curMenu);
		}
	}

	// process app  menu options
	public boolean processMenuOption(Object opt, Object option, Object arg) {
		if(option instanceof MuiCheckboxMenuItem) {
			String sn = ((MuiCheckboxMenuItem)option).getScriptLabel0();
			for(int ix=0;ix < menuKeys.length;ix++) {
	           // A match on the English key sets both flags and reports the option handled; stored
	           // values are left as they are, since only the display conversion changes.
	           if(menuKeys[ix].equals(sn)) {
		            degrees = ((menuFlags[ix] & DEGREE) != 0);
		            zerobase = ((menuFlags[ix] & 2) != 0);
	                return true;
	            }
            }
		}
        // Options not matched here go to the superclass.
        return super.processMenuOption(opt,option,arg);
	}

}
