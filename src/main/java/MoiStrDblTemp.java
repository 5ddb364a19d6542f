/*
 * Shows and edits a temperature stored in a fixed reference unit, in Celsius, Fahrenheit or Kelvin
 * as chosen from a popup menu. Conversions pass through Celsius: the source value is first brought
 * to Celsius and then to the target unit, so two switches cover any pair of the three units.
 * Choosing a menu item changes only isunits, so the stored value is untouched while later displays
 * and parses use the new unit.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;

class MoiStrDblTemp extends MoiStrDbl implements Cloneable, Serializable {
	/**
	 * These are distinct bits, but the code here compares them only by equality.
	 */
	public final static int C = 0x1;
	public final static int F = 0x2;
	public final static int K = 0x4;
	
	static String eMesgMenuF			= "Faranheit";
	static String eMesgMenuC			= "Celsius";
	static String eMesgMenuK			= "Kelvin";
	
	static String xMesgC = "";
	static String xMesgF = "";
	static String xMesgK = "";
		
	static String xMesgMenuF = "";
	static String xMesgMenuC = "";
	static String xMesgMenuK = "";
	
	static {
		MoiFrases frases = new MoiFrases("MoiStrDblTemp");
		xMesgC = frases.units("\u00B0C");
		xMesgF = frases.units("\u00B0F");
		xMesgK = frases.units("\u00B0K");
		xMesgMenuF = frases.units("Fahrenheit");
		xMesgMenuC = frases.units("Celsius");
		xMesgMenuK = frases.units("Kelvin");
	}

	int isunits;
	int refunits;

	/**
	 * The reference unit defaults to Celsius.
	 */
	public MoiStrDblTemp(int min, int max, int isunits) {
		this(min, max, isunits, C);
	}

	public MoiStrDblTemp(int min, int max, int isunits, int refunits) {
		super(102, min, max);
		this.isunits= isunits;
		this.refunits= refunits;
	}

	public String baseStr(Object info0) {
		switch (isunits) {
			case C: return(xMesgC);
			case F: return(xMesgF);
			case K: return(xMesgK);
			default: return("");
		}
	}

	/**
	 * Example: refunits C, isunits F, stored 100 gives 100*9/5+32 = 212; refunits K, isunits C,
	 * stored 300 gives 26.85. Celsius needs no step in either switch.
	 */
	private double toApp(double temp) throws IllegalArgumentException {
		switch (refunits) {
			case F: temp= (temp-32)*5/9; break;
			case K: temp-= 273.15; break;
		}
		switch (isunits) {
			case F: temp= (temp*9/5)+32; break;
			case K: temp+= 273.15; break;
		}
		return(temp);
	}
	/**
	 * Reverse path for typed input: a typed 212 with isunits F becomes 100 in Celsius, and is then
	 * converted to refunits.
	 */
	private double fromApp(double temp) throws IllegalArgumentException {
		switch (isunits) {
			case F: temp= (temp-32)*5/9; break;
			case K: temp-= 273.15; break;
		}
		switch (refunits) {
			case F: temp= (temp*9/5)+32; break;
			case K: temp+= 273.15; break;
		}
		return(temp);
	}

	public String valueStr(RefObj value) throws IllegalArgumentException {
		return(super.format(toApp(getDblValue(value))));
	}
	public void strValue(String str, RefObj value)
								throws NumberFormatException {
		setDblValue(value, fromApp(super.parse(str)));
	}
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
	 * Built after the static block, so they hold the translated names. They are kept parallel to
	 * scriptLabels and unitValues.
	 */
	private static String[] menuLabels= { xMesgMenuC, xMesgMenuF, xMesgMenuK};
	private static String[] scriptLabels= {eMesgMenuC, eMesgMenuF, eMesgMenuK};
	private static int[] unitValues= { C, F, K};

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
			new MuiCheckboxMenuItem(comp, inputee, null, menuLabels[i],
							scriptLabels[i], isunits == unitValues[i]).
								addTo(menu);
		}
	}
	/**
	 * Matches on the untranslated script label so selection works whatever the display language;
	 * other events go to the superclass.
	 */
	public boolean processMenuOption(Object info0, Object compev0,
												Object itemev0) {
		if (itemev0 instanceof MuiCheckboxMenuItem) {
			String label0= ((MuiCheckboxMenuItem)itemev0).getScriptLabel0();
			for (int i= 0; i < scriptLabels.length; i++) {
				if (scriptLabels[i].equals(label0)) {
					isunits= unitValues[i]; return(true);
				}
			}
		}
		return(super.processMenuOption(info0, compev0, itemev0));
	}
}
