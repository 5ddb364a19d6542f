/*
 * Shows a stored gain either in decibels or as a multiplicative factor, converting between the
 * fixed reference units and the units currently shown. Output goes through toApp and then the
 * inherited format; typed text goes through the inherited parse and then fromApp before it is
 * stored. A popup menu offers both units as checkboxes, and choosing one changes isunits, so later
 * displays and parses convert differently while the stored value stays the same.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;

class MoiStrDblGain extends MoiStrDbl implements Cloneable, Serializable {
	public final static int DB = 1;
	public final static int XX = 2;
	
	static String eMesgMenuDB = "decibel (dB) Gain";
	static String eMesgMenuXX = "Multplicative (\u00D7) Gain";	
	static String xMesgDB = "";
	static String xMesgXX = "";	
	static String xMesgMenuDB = "";
	static String xMesgMenuXX = "";
	
	static {
		MoiFrases frases = new MoiFrases("MoiStrDblGain");
		xMesgDB = frases.xyz("dB", "numeric control's menu");		
		xMesgXX = frases.xyz("\u00D7", "numeric control's menu");
		xMesgMenuDB = frases.xyz("decibel (dB) Gain", "numeric control's menu");
		xMesgMenuXX = frases.xyz("Multplicative (\u00D7) Gain", "numeric control's menu");
	}

	/**
	 * Units the value is shown and typed in, DB or XX; processMenuOption changes it.
	 */
	int isunits;
	/**
	 * Units of the stored value; set only in the constructor.
	 */
	int refunits;
	
	public MoiStrDblGain(int isize, int min, int max, int isunits, int refunits) {
		super(isize, min, max);
		this.isunits= isunits;
		this.refunits= refunits;
	}

	/**
	 * Unit suffix shown beside the number; it is empty for any value other than DB or XX.
	 */
	public String baseStr(Object info0) {
		switch (isunits) {
			case DB: return xMesgDB;
			case XX: return xMesgXX;
			default: return "";
		}
	}

	/**
	 * A dB reference is first turned into a multiplicative factor, and then into dB again if it is
	 * shown that way. Example: refunits XX, isunits DB, factor 10 gives 20*log10(10) = 20.
	 */
	protected double toApp(double factor) throws IllegalArgumentException {
		if (refunits == isunits) return(factor);

		switch (refunits) {
			case DB: factor= MathX.pow10(factor/20); break;
		}
		switch (isunits) {
			case DB: factor= 20*MathX.log10(factor); break;
		}
		return(factor);
	}
	/**
	 * Inverse of toApp, used on parsed input: a typed 20 with isunits DB and refunits XX becomes
	 * 10^(20/20) = 10 before it is stored.
	 */
	protected double fromApp(double factor) throws IllegalArgumentException {
		if (refunits == isunits) return(factor);

		switch (isunits) {
			case DB: factor= MathX.pow10(factor/20); break;
		}
		switch (refunits) {
			case DB: factor= 20*MathX.log10(factor); break;
		}
		return(factor);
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
	 * These arrays are declared after the static block, so they pick up the translated menu
	 * strings. They stay parallel by index.
	 */
	private static String[] menuLabels= {xMesgMenuDB, xMesgMenuXX};
	private static String[] scriptLabels= {eMesgMenuDB, eMesgMenuXX};
	private static int[] unitValues= {DB, XX};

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
	 * Matches the item's untranslated script label rather than its displayed text, so selection
	 * works in any language; unmatched events fall through to the superclass.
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
