/*
 * Formats and parses a frequency held as a double in a fixed stored unit, showing it either in a
 * chosen frequency unit or as the reciprocal period or time in nanoseconds, microseconds,
 * milliseconds or seconds. unitScaling gives each unit a factor relative to one hertz or one
 * second. toApp rescales from the stored unit to the shown unit and inverts the value for period
 * and time units, and fromApp undoes this for input. strValue can also round parsed values toward
 * zero to a set step. buildMenuOption lists the units allowed by allowunits, and processMenuOption
 * switches the shown unit and its scale.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;

class MoiStrDblFreq extends MoiStrDbl implements Cloneable,Serializable {
	
	// units + modifiers
	public static final int MICROSEC = 1;
	public static final int MILLISEC = 2;
	public static final int SECONDS = 4;
	public static final int NANOSEC = 8;
	public static final int MICROSECTIME = 16;
	public static final int MILLISECTIME = 32;
	public static final int SECONDSTIME = 64;
	public static final int NANOSECTIME = 128;
	/**
	 * ALLPERIOD covers both the period flags and the time flags, and toApp and fromApp invert the
	 * value for any unit under it.
	 */
	public static final int ALLPERIOD = 255;
	public static final int PERSEC = 0x20000;
	public static final int HERTZ = 0x40000;
	public static final int KILOHERTZ = 0x80000;
	public static final int MEGAHERTZ = 0x100000;
	public static final int GIGAHERTZ = 0x200000;
	public static final int ALLFREQ = 0x3e0000;


	 // scripttags
	static String eMesgMenuMicroSec = "microseconds period";
	static String eMesgMenuMilliSec = "milliseconds period";
	static String eMesgMenuNanoSec = "nanoseconds period";
	static String eMesgMenuSec = "seconds period";
	static String eMesgMenuMicroSecTime = "microseconds";
	static String eMesgMenuMilliSecTime = "milliseconds";
	static String eMesgMenuNanoSecTime = "nanoseconds";
	static String eMesgMenuSecTime = "seconds";
	static String eMesgMenuHertz = "Hertz (Cycles per sec.)";
	static String eMesgMenuKiloHertz = "KiloHertz";
	static String eMesgMenuMegaHertz = "MegaHertz";
	static String eMesgMenuGigaHertz = "GigaHertz";
	static String eMesgMenuPerSec = "per second";

	static String xMesgMicroSec;
	static String xMesgMilliSec;
	static String xMesgNanoSec;
	static String xMesgSec;
	static String xMesgMicroSecTime;
	static String xMesgMilliSecTime;
	static String xMesgNanoSecTime;
	static String xMesgSecTime;
	static String xMesgHertz;
	static String xMesgKiloHertz;
	static String xMesgMegaHertz;
	static String xMesgGigaHertz;
	static String xMesgPerSec;

	static String xMesgMenuMicroSec;
	static String xMesgMenuMilliSec;
	static String xMesgMenuNanoSec;
	static String xMesgMenuSec;
	static String xMesgMenuMicroSecTime;
	static String xMesgMenuMilliSecTime;
	static String xMesgMenuNanoSecTime;
	static String xMesgMenuSecTime;
	static String xMesgMenuHertz;
	static String xMesgMenuKiloHertz;
	static String xMesgMenuMegaHertz;
	static String xMesgMenuGigaHertz;
	static String xMesgMenuPerSec;

    // native language strings defined
    static {
        xMesgMicroSec = "µsec.-period";
        xMesgMilliSec = "msec.-period";
        xMesgNanoSec = "nsec.-period";
        xMesgSec = "sec.-period";
        xMesgMicroSecTime = "µsec.";
		xMesgMilliSecTime="msec.";
		xMesgNanoSecTime="nsec.";
        xMesgSecTime = "sec.";
		xMesgHertz = "Hz";
		xMesgKiloHertz = "kHz";
		xMesgMegaHertz = "MHz";
		xMesgGigaHertz = "GHz";
		xMesgPerSec = "per sec.";
		xMesgMenuMicroSec = "microseconds period";
		xMesgMenuMilliSec = "milliseconds period";
		xMesgMenuNanoSec = "nanoseconds period";
		xMesgMenuSec = "seconds period";
		xMesgMenuMicroSecTime = "microseconds";
		xMesgMenuMilliSecTime = "milliseconds";
		xMesgMenuNanoSecTime = "nanoseconds";
		xMesgMenuSecTime = "seconds";
		xMesgMenuHertz = "Hertz (Cycles per sec.)";
		xMesgMenuKiloHertz = "KiloHertz";
		xMesgMenuMegaHertz = "MegaHertz";
		xMesgMenuGigaHertz = "GigaHertz";
		xMesgMenuPerSec = "per second";

        // The English defaults set above are passed through MoiFrases to get the shown strings;
        // the eMesg keys are not, so script tags stay fixed.
        MoiFrases mFrases = new MoiFrases("MoiStrDblFreq") ;
        xMesgMicroSec = mFrases.units(xMesgMicroSec);
		xMesgMilliSec = mFrases.units(xMesgMilliSec);
		xMesgNanoSec = mFrases.units(xMesgNanoSec);
		xMesgSec = mFrases.units(xMesgSec);
		xMesgMicroSecTime= mFrases.units(xMesgMicroSecTime);
		xMesgMilliSecTime = mFrases.units(xMesgMilliSecTime);
		xMesgNanoSecTime = mFrases.units(xMesgNanoSecTime);
		xMesgSecTime = mFrases.units(xMesgSecTime);
		xMesgHertz = mFrases.units(xMesgHertz);
		xMesgKiloHertz = mFrases.units(xMesgKiloHertz);
		xMesgMegaHertz = mFrases.units(xMesgMegaHertz);
		xMesgGigaHertz = mFrases.units(xMesgGigaHertz);
		xMesgPerSec = mFrases.units(xMesgPerSec);

		xMesgMenuMicroSec = mFrases.units("microsecond period");
		xMesgMenuMilliSec = mFrases.units(xMesgMenuMilliSec);
		xMesgMenuNanoSec = mFrases.units(xMesgMenuNanoSec);
		xMesgMenuSec = mFrases.units(xMesgMenuSec);
		xMesgMenuMicroSecTime = mFrases.units(xMesgMenuMicroSecTime);
		xMesgMenuMilliSecTime = mFrases.units(xMesgMenuMilliSecTime);
		xMesgMenuNanoSecTime = mFrases.units(xMesgMenuNanoSecTime);
		xMesgMenuSecTime = mFrases.units(xMesgMenuSecTime);
		xMesgMenuHertz = mFrases.units(xMesgMenuHertz);
		xMesgMenuKiloHertz = mFrases.units(xMesgMenuKiloHertz);
		xMesgMenuMegaHertz = mFrases.units(xMesgMenuMegaHertz);
		xMesgMenuGigaHertz = mFrases.units(xMesgMenuGigaHertz);
		xMesgMenuPerSec = mFrases.units(xMesgMenuPerSec);

        // The three arrays are parallel by index and set the menu order, nanoseconds first; they
        // are assigned here although declared at the end of the class, and their declarations
        // carry no initializer that would overwrite these values.
        MenuLabels = new String[] {
			xMesgMenuNanoSec,xMesgMenuMicroSec,xMesgMenuMilliSec,xMesgMenuSec,
			xMesgMenuNanoSecTime,xMesgMenuMicroSecTime,xMesgMenuMilliSecTime,xMesgMenuSecTime,
			xMesgMenuPerSec,
			xMesgMenuHertz,xMesgMenuKiloHertz,xMesgMenuMegaHertz,xMesgMenuGigaHertz
		}; 
        MenuKeys = new String[] { // scripttags
			eMesgMenuNanoSec,eMesgMenuMicroSec,eMesgMenuMilliSec,eMesgMenuSec,
			eMesgMenuNanoSecTime,eMesgMenuMicroSecTime,eMesgMenuMilliSecTime,eMesgMenuSecTime,
			eMesgMenuPerSec,
			eMesgMenuHertz,eMesgMenuKiloHertz,eMesgMenuMegaHertz,eMesgMenuGigaHertz
        };
        MenuFlags = new int[]{
			NANOSEC,MICROSEC,MILLISEC,SECONDS,
			NANOSECTIME,MICROSECTIME,MILLISECTIME,SECONDSTIME,
			PERSEC,
			HERTZ,KILOHERTZ,MEGAHERTZ,GIGAHERTZ
		};
    }
		
	private int allowunits,isunits;				// allowed and displayed units
	/**
	 * refscale is fixed from the stored unit at construction, while isunitscale follows isunits
	 * and must be recomputed whenever isunits changes, as processMenuOption does.
	 */
	private double refscale,isunitscale;		// conversion constants

	public MoiStrDblFreq(int dv,int i,int f,int allowunits,int unitsis,int unitsapp) { 
     // Passes a minimum step of 0, so parsed values are not rounded.
     this(dv, i, f, 0.0d, allowunits, unitsis, unitsapp);
   }

	/**
	@param dv data variant
    @param i max integer width/digits
    @param f max fraction width/digits
    @param minSignificantValue step size that parsed values are rounded toward zero to, 0 for none
    @param allowunits units offered in the menu
    @param unitsis units shown to the user
    @param unitsapp units of the stored values, must not be a period unit
	*/
	public MoiStrDblFreq(int dv, int i, int f, double minSignificantValue, int allowunits,int unitsis,int unitsapp) { 
		super(dv,i,f); 
		this.allowunits = allowunits; 
		this.isunits = unitsis;
		// Both scales are computed before the check; a stored unit with any ALLPERIOD bit then
		// makes the constructor throw IllegalArgumentException, so stored values are never a
		// period or a time.
		refscale = unitScaling(unitsapp);
		isunitscale = unitScaling(this.isunits);
		minSigRefValue = minSignificantValue;
		if((unitsapp & ALLPERIOD)!=0) throw new IllegalArgumentException();
	}
	/**
	 * This 0.0 initializer runs before the constructor body, so the value assigned there is kept.
	 */
	private double minSigRefValue = 0.0d;

	/**
	 * Frequency units return their size in hertz, and time and period units return the count of
	 * that unit per second; unknown or combined flags return 1.0. Example: stored kilohertz (1e3)
	 * shown as hertz (1.0) multiplies by 1000.
	 */
	private double unitScaling(int unit) {
		switch(unit) {
			case PERSEC: return 1.0;
			case HERTZ: return 1.0;
			case KILOHERTZ: return 1.0e3;
			case MEGAHERTZ: return 1.0e6;
			case GIGAHERTZ: return 1.0e9;
			case MICROSECTIME:
			case MICROSEC: return 1.0e6;
			case MILLISECTIME:
			case MILLISEC: return 1.0e3;
			case SECONDSTIME:
			case SECONDS: return 1.0;
			case NANOSECTIME:
			case NANOSEC: return 1.0e9;
			default: return 1.0;
		}
	}

	public int getUnits( ) { return isunits; } 

	public String baseStr(Object edext) {
		switch(isunits) {
			case MICROSECTIME:return xMesgMicroSecTime;
			case MILLISECTIME:return xMesgMilliSecTime;
			case SECONDSTIME:return xMesgSecTime;
			case NANOSECTIME:return xMesgNanoSecTime;
			case MICROSEC:return xMesgMicroSec;
			case MILLISEC:return xMesgMilliSec;
			case SECONDS:return xMesgSec;
			case NANOSEC:return xMesgNanoSec;
			case PERSEC:return xMesgPerSec;
			case HERTZ: return xMesgHertz;
			case KILOHERTZ: return xMesgKiloHertz;
			case MEGAHERTZ: return xMesgMegaHertz;
			case GIGAHERTZ: return xMesgGigaHertz;
		}
		// A unit without a case, such as a combination of flags, gets an empty suffix.
		return "";
	}

	private double toApp(double step) throws IllegalArgumentException {
		// Example: a stored 2 in kilohertz with milliseconds shown gives 2*1e3/1e3 = 2, then the
		// reciprocal 0.5 ms; a zero frequency shows as positive infinity rather than dividing by
		// zero.
		step = (step * refscale)/isunitscale;
		if((isunits & ALLPERIOD)!=0) step = (step != 0) ? 1d/step : Double.POSITIVE_INFINITY;
		return step;
	}
	private double fromApp(double step) throws IllegalArgumentException {
		// Reverses toApp: 0.5 ms inverts to 2, then 2*1e3/1e3 stores 2 kHz; an entered 0 becomes
		// positive infinity.
		if((isunits & ALLPERIOD)!=0)
			step = (step != 0) ? 1d/step : Double.POSITIVE_INFINITY;
		step = (step * isunitscale)/refscale;
		// Under period and time units, any zero result, such as from an infinite input whose
		// reciprocal is 0, is stored as positive infinity.
		if(((isunits & ALLPERIOD)!=0)&&(step==0))
			 step = Double.POSITIVE_INFINITY;
		return step;
	}

	public String valueStr(RefObj valueob) throws IllegalArgumentException {
		return super.format(toApp(getDblValue(valueob))); 
	}
	public void strValue(String s,RefObj valueob) throws NumberFormatException {
		double st = fromApp(super.parse(s));
		// Rounds toward zero to a multiple of minSigRefValue in stored units: with a step of 0.5,
		// 2.7 becomes 2.5 and -2.7 becomes -2.5; a step of 0 or less leaves the value as parsed.
		if(minSigRefValue > 0.0) {
			if(st >= 0.0) st = Math.floor(st/minSigRefValue) * minSigRefValue;
			else st = Math.ceil(st/minSigRefValue) * minSigRefValue;
		}
		setDblValue(valueob,st); 
	}	
	public Object strValue(String s) throws NumberFormatException {
		// The returned RefDblVar holds the parsed value in stored units.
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
        Object menuswitchid,PopupMenu superMenu,boolean top, boolean enable) {
		super.buildMenuOption(master,inputee,menuswitchid,superMenu,top,enable);
		Menu curMenu = superMenu;
		// With top set, the items go into a new submenu titled xMesgUnits whose enabled state
		// follows enable; otherwise they follow a separator in superMenu.
		if(top) {
			MuiMenu temp = new MuiMenu(xMesgUnits);
			superMenu.add((MuiMenu)(curMenu = temp));
			((MuiMenu)curMenu).setEnabled(enable);
		} else superMenu.addSeparator();
		for(int ix=0; ix<MenuLabels.length;ix++) {
			// Only units whose flag shares a bit with allowunits are listed, and an item is
			// checked when its flag equals isunits exactly, so at most one item is checked.
			if((MenuFlags[ix] & allowunits)!=0) 
				new MuiCheckboxMenuItem(master,inputee,null,MenuLabels[ix],MenuKeys[ix],
					(MenuFlags[ix]==isunits)).addTo(curMenu);
		}
	}

	// process app  menu options
	public boolean processMenuOption(Object opt, Object option, Object arg) {
		if(option instanceof MuiCheckboxMenuItem) {
			String sn = ((MuiCheckboxMenuItem)option).getScriptLabel0();
			for(int ix=0;ix < MenuKeys.length;ix++) {
	           // A match on the English key changes only the shown unit and its scale, leaves
	           // stored values and refscale as they are, and reports the option handled.
	           if(MenuKeys[ix].equals(sn)) {
					isunits = MenuFlags[ix];
					isunitscale = this.unitScaling(isunits);
	                return true;
	            }
            }
		}
        // Options not matched here go to the superclass.
        return super.processMenuOption(opt,option,arg);
	}
	static String MenuLabels[]; // for menu display
	static String MenuKeys[]; // for script key program tag
	static int MenuFlags[]; // corresponding flags
	/**
	 * Returns the same shown unit as getUnits.
	 */
	public int getIsunits() { return isunits; }

}
