/*
 * Shows and edits a length stored in one fixed reference unit, in a display unit the user can
 * switch among metric and imperial units. Each unit maps to its length in meters, and conversion
 * scales by the ratio of the reference and display factors, which are cached in refscale and
 * isunitscale. Parsed input is converted back to the reference unit and may be truncated toward
 * zero to a multiple of minSigRefValue. The popup menu lists only the units whose bit is set in
 * allowunits, and choosing one updates both isunits and its cached scale.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;

class MoiStrDblLength extends MoiStrDbl implements Cloneable, Serializable {
	/**
	 * Each unit is a distinct single bit, so several can be OR-ed into the allowunits mask, for
	 * example METER | INCH.
	 */
	public final static int NANOMETER =	(0x1 << 5);
	public final static int MICROMETER =	(0x1 << 0);
	public final static int MILLIMETER =	(0x1 << 1);
	public final static int METER =			(0x1 << 2);
	public final static int KILOMETER =		(0x1 << 3);
	public final static int CENTIMETER =	(0x1 << 4);
	public final static int INCH =			(0x1 << 16);
	public final static int FOOT =			(0x1 << 17);
	public final static int MILE =			(0x1 << 18);
	public final static int MIL =			(0x1 << 19);
	public final static int YARD =			(0x1 << 20);

	static String eMesgMenuNanoMeter = "nanometer";
	static String eMesgMenuMicroMeter = "micrometer";
	static String eMesgMenuMilliMeter = "millimeter";
	static String eMesgMenuMeter = "meter";
	static String eMesgMenuKiloMeter = "kilometer";
	static String eMesgMenuCentiMeter = "centimeter";
	static String eMesgMenuInch = "inch";
	static String eMesgMenuFoot = "foot";
	static String eMesgMenuMil = "mil";
	static String eMesgMenuYard = "yard";
	
	static String xMesgNanoMeter = "nm";
	static String xMesgMicroMeter = "\u00B5m";
	static String xMesgMilliMeter = "mm";
	static String xMesgMeter = "m";
	static String xMesgKiloMeter = "km";
	static String xMesgCentiMeter = "cm";
	static String xMesgInch = "in.";
	static String xMesgFoot = "ft.";
	static String xMesgMil = "mil";
	static String xMesgYard = "yd.";

	static String xMesgMenuNanoMeter = "nanometer";
	static String xMesgMenuMicroMeter = "micrometer";
	static String xMesgMenuMilliMeter = "millimeter";
	static String xMesgMenuMeter = "meter";
	static String xMesgMenuKiloMeter = "kilometer";
	static String xMesgMenuCentiMeter = "centimeter";
	static String xMesgMenuInch = "inch";
	static String xMesgMenuFoot = "foot";
	static String xMesgMenuMil = "mil";
	static String xMesgMenuYard = "yard";
	
	static {
		MoiFrases frases = new MoiFrases("MoiStrDblLength");
		xMesgNanoMeter = frases.units("nm");
		xMesgMicroMeter = frases.units("\u00B5m");
		xMesgMilliMeter = frases.units("mm");
		xMesgMeter = frases.units("m");
		xMesgKiloMeter = frases.units("km");
		xMesgCentiMeter = frases.units("cm");
		xMesgInch = frases.units("in.");
		xMesgFoot = frases.units("ft.");
		xMesgMil = frases.units("mil");
		xMesgYard = frases.units("yd.");
		// MENU
		xMesgMenuNanoMeter = frases.units(eMesgMenuNanoMeter);
		xMesgMenuMicroMeter = frases.units(eMesgMenuMicroMeter);
		xMesgMenuMilliMeter = frases.units(eMesgMenuMilliMeter);
		xMesgMenuMeter = frases.units(eMesgMenuMeter);
		xMesgMenuKiloMeter = frases.units(eMesgMenuKiloMeter);
		xMesgMenuCentiMeter = frases.units(eMesgMenuCentiMeter);
		xMesgMenuInch = frases.units(eMesgMenuInch);
		xMesgMenuFoot = frases.units(eMesgMenuFoot);
		xMesgMenuMil = frases.units(eMesgMenuMil);
		xMesgMenuYard = frases.units(eMesgMenuYard);
	}
	
	/**
	 * Bit mask of the units offered in the menu.
	 */
	private int allowunits;
	private int isunits;
	/**
	 * Meters per reference unit; set once in the constructor.
	 */
	private double refscale;
	/**
	 * Meters per shown unit; it must be kept in step with isunits, as processMenuOption does.
	 */
	private double isunitscale;
	private double minSigRefValue= 0;	// if >0, parsed reference values are truncated to multiples of it

	public MoiStrDblLength(int isize, int min, int max, int allowunits,
								int isunits, int refunits) {
		this(isize, min, max, 0, allowunits, isunits, refunits);
	}

	/**
	 * A minSigRefValue of 0 or less turns truncation of parsed values off.
	 */
	public MoiStrDblLength(int isize, int min, int max, double minSigRefValue, int allowunits,
								int isunits, int refunits) {
		super(isize, min, max, 0);
		this.allowunits= allowunits;
		this.isunits= isunits;
		isunitscale= unitScaling(this.isunits);
		refscale= unitScaling(refunits);
		this.minSigRefValue= minSigRefValue;
	}

	/**
	 * Returns the length of one unit in meters. A value that matches no single unit, such as a
	 * combined mask, falls back to 1, the same as METER.
	 */
	private double unitScaling(int units) {
		switch (units) {
			case NANOMETER: return(1e-9);
			case MICROMETER: return(1e-6);
			case MILLIMETER: return(1e-3);
			case CENTIMETER: return(1e-2);
			case METER: return(1);
			case KILOMETER: return(1e+3);
			    case MIL: return(2.54e-5);
			case INCH: return(2.54e-2);
			case FOOT: return(2.54e-2*12);
			case YARD: return(2.54e-2*36);
		}
		return(1);
	}

	public String baseStr(Object info0) {
		switch (isunits) {
			case MICROMETER: return xMesgMicroMeter;
			case MILLIMETER: return xMesgMilliMeter;
			case METER: return xMesgMeter;
			case KILOMETER: return xMesgKiloMeter;
			case CENTIMETER: return xMesgCentiMeter;
			case NANOMETER: return xMesgNanoMeter;
			case INCH: return xMesgInch;
			case FOOT: return xMesgFoot;
			case MIL: return xMesgMil;
			case YARD: return xMesgYard;
			default: return("");
		}
	}

	/**
	 * Example: refunits MILLIMETER, isunits INCH, stored 25.4 gives 25.4*1e-3/2.54e-2 = 1 inch.
	 */
	private double toApp(double value) throws IllegalArgumentException {
		return(value*refscale/isunitscale);
	}
	/**
	 * Inverse of toApp: typing 1 with isunits INCH and refunits MILLIMETER stores 1*2.54e-2/1e-3 =
	 * 25.4.
	 */
	private double fromApp(double value) throws IllegalArgumentException {
		return(value*isunitscale/refscale);
	}
	
	public String valueStr(RefObj value) throws IllegalArgumentException {
		return(super.format(toApp(getDblValue(value))));
	}
	public void strValue(String str, RefObj value)
								throws NumberFormatException {
								
		double refval= fromApp(super.parse(str));
		// Rounds toward zero to a multiple of minSigRefValue. With 0.5, 1.7 becomes 1.5 and -1.7
		// becomes -1.5; using floor for negatives would move the value away from zero instead.
		if (minSigRefValue > 0) {
			if (refval >= 0) {
				refval= minSigRefValue*Math.floor(refval/minSigRefValue);
			} else {
				refval= minSigRefValue*Math.ceil(refval/minSigRefValue);
			}
		}
		setDblValue(value, refval);
		
	}
	/**
	 * Parses into a new holder that starts at 0 and returns it.
	 */
	public Object strValue(String str) throws NumberFormatException {
		RefDblVar value = new RefDblVar(0);
		strValue(str, value);
		return(value);
	}

	public void appValue(RefObj fromValue, RefObj toValue)
									throws IllegalArgumentException {
		setDblValue(toValue, toApp(getDblValue(fromValue)));
	}
	public void valueApp(RefObj fromValue, RefObj toValue)
									throws IllegalArgumentException {
		setDblValue(toValue, fromApp(getDblValue(fromValue)));
	}

	/**
	 * Parallel by index to scriptLabels and unitValues. Built after the static block, so these
	 * hold the translated labels.
	 */
	static String[] menuLabels= {
		xMesgMenuNanoMeter, xMesgMenuMicroMeter, xMesgMenuMilliMeter,
		xMesgMenuCentiMeter, xMesgMenuMeter, xMesgMenuKiloMeter,
				xMesgMenuMil, xMesgMenuInch, xMesgMenuFoot, xMesgMenuYard};
	static String[] scriptLabels= {
		
		eMesgMenuNanoMeter, eMesgMenuMicroMeter, eMesgMenuMilliMeter, eMesgMenuCentiMeter,
				eMesgMenuMeter, eMesgMenuKiloMeter,
				eMesgMenuMil, eMesgMenuInch, eMesgMenuFoot, eMesgMenuYard};
	static int[] unitValues= { NANOMETER, MICROMETER, MILLIMETER, CENTIMETER, METER,
			KILOMETER, MIL, INCH, FOOT, YARD};

	public void buildMenuOption(Component comp, MuiInputee inputee,
								Object info0, PopupMenu menuParent,
								boolean submenu, boolean enabled) {
								
		super.buildMenuOption(comp, inputee, info0, menuParent, submenu,
								enabled);

		Menu menu= menuParent;
		if (submenu) {
			menuParent.add(menu= new MuiMenu(xMesgUnits));
			((MuiMenu)menu).setEnabled(enabled);
		} else {
			menuParent.addSeparator();
		}
		for (int i = 0; i < menuLabels.length; i++) {
			// Skips units not in allowunits. The checked item is the unit currently shown.
			if ((unitValues[i] & allowunits) != 0) {
				new MuiCheckboxMenuItem(comp, inputee, null, menuLabels[i],
							scriptLabels[i], unitValues[i] == isunits).
																addTo(menu);
			};
		}
	}
	public boolean processMenuOption(Object info0, Object compev0,
												Object itemev0) {
		if (itemev0 instanceof MuiCheckboxMenuItem) {
			String label0= ((MuiCheckboxMenuItem)itemev0).getScriptLabel0();
			for (int i= 0; i < scriptLabels.length; i++) {
				if (scriptLabels[i].equals(label0)) {
					isunits= unitValues[i];
					// Refreshes the cached scale; without this, toApp and fromApp would keep using
					// the previous unit's factor.
					isunitscale= unitScaling(isunits);
					return(true);
				}
			}
		}
		return(super.processMenuOption(info0, compev0, itemev0));
	}
}
