/*
 * Formats and parses a long byte count in a size unit the user picks, either binary (powers of
 * 1024) or decimal (powers of 1000), while the stored value stays in a fixed reference unit. Each
 * unit has a single-bit flag. unitScaling turns a flag into a packed base and exponent, and
 * valueStr, strValue, valueApp and appValue multiply and divide by the resulting powers.
 * buildMenuOption lists the allowed units as checkbox items, and processMenuOption matches a
 * chosen item by its English label to switch the display unit. When the inherited radix is not 10,
 * these conversions defer to the superclass or copy the value unscaled.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;

/**
 * All unit labels and lookup tables are static and shared by every instance, while the chosen
 * units and scales are per instance.
 */
class MoiStrLongBytes extends MoiStrLong implements Cloneable, Serializable
{
	
	// Unit flags
	static public final int  BYTE				= 0x00000001;	//           1
	static public final int  KIBIBYTE			= 0x00000002;	//         1K 1024
	static public final int  MEBIBYTE			= 0x00000004;	//         1M = 1K*1K
	static public final int  GIBIBYTE			= 0x00000008;	//         1G = 1K*1M
	static public final int  TEBIBYTE			= 0x00000010;	//         1T = 1K*1G
	static public final int  PEBIBYTE			= 0x00000020;	//         1P = 1K*1T
	static public final int  EXBIBYTE			= 0x00001000;	//         1E = 1K*1P
	static public final int  ZEBIBYTE			= 0x00002000;	//         1Z = 1K*1E
	static public final int  YOBIBYTE			= 0x00004000;	//         1Y = 1K*1Z
	static public final int  KILOBYTE			= 0x00000040;	//         1k 1000
	static public final int  MEGABYTE			= 0x00000080;	//         1M
	static public final int  GIGABYTE			= 0x00000100;	//         1G
	static public final int  TERABYTE			= 0x00000200;	//         1T
	static public final int  PETABYTE			= 0x00000400;	//         1P
	static public final int  EXABYTE			= 0x00010000;	//         1E
	static public final int  ZETTABYTE			= 0x00020000;	//         1Z
	static public final int  YOTTABYTE			= 0x00040000;	//         1Y


	/**
	 * Linux gets a plain hyphen instead of the en dash U+2013. This must stay above the label
	 * fields: static initializers run in textual order, so a later declaration would leave endash
	 * null and the labels would read "kByte null IEC KiB".
	 */
	private static String  endash = WinPeer.isLinux() ? "-" : "\u2013";
	/**
	 * The English menu labels seed the translations and also serve as the script labels that
	 * processMenuOption compares against, so they must not vary with the language.
	 */
	static String  eMesgMenuByte			= "byte";
	static String  eMesgMenuKibiByte		= "kilobyte  -  " + "IEC kibibyte";
	static String  eMesgMenuMebiByte		= "megabyte  -  " + "IEC mebibyte";
	static String  eMesgMenuGibiByte		= "gigabyte  -  " + "IEC gibibyte";
	static String  eMesgMenuTebiByte		= "terabyte  -  " + "IEC tebibyte";
	static String  eMesgMenuPebiByte		= "petabyte  -  " + "IEC pebibyte";
	static String  eMesgMenuExbiByte		= "exabyte  -  " + "IEC exbibyte";
	static String  eMesgMenuZebiByte		= "zettabyte  -  " + "IEC zebibyte";
	static String  eMesgMenuYobiByte		= "yottabyte  -  " + "IEC yobibyte";
	static String  eMesgMenuKiloByte		= "10^3 byte  -  " + "IEC kilobyte";
	static String  eMesgMenuMegaByte		= "10^6 byte  -  " + "IEC megabyte";
	static String  eMesgMenuGigaByte		= "10^9 byte  -  " + "IEC gigabyte";
	static String  eMesgMenuTeraByte		= "10^12 byte  -  " + "IEC terabyte";
	static String  eMesgMenuPetaByte		= "10^15 byte  -  " + "IEC petabyte";
	static String  eMesgMenuExaByte			= "10^18 byte  -  " + "IEC exabyte";
	static String  eMesgMenuZettaByte		= "10^21 byte  -  " + "IEC zettabyte";
	static String  eMesgMenuYottaByte		= "10^24 byte  -  " + "IEC yottabyte";
	// Translatable unit names
	static String  xMesgByte			= "byte";
	static String  xMesgKibiByte		= "kByte " + endash + " IEC KiB";
	static String  xMesgMebiByte		= "MByte " + endash + " IEC MiB";
	static String  xMesgGibiByte		= "GByte " + endash + " IEC GiB";
	static String  xMesgTebiByte		= "TByte " + endash + " IEC TiB";
	static String  xMesgPebiByte		= "PByte " + endash + " IEC PiB";
	static String  xMesgExbiByte		= "EByte " + endash + " IEC EiB";
	static String  xMesgZebiByte		= "ZByte " + endash + " IEC ZiB";
	static String  xMesgYobiByte		= "YByte " + endash + " IEC YiB";
	static String  xMesgKiloByte		= "10^3 byte " + endash + " IEC kB";
	static String  xMesgMegaByte		= "10^6 byte " + endash + " IEC MB";
	static String  xMesgGigaByte		= "10^9 byte " + endash + " IEC GB";
	static String  xMesgTeraByte		= "10^12 byte " + endash + " IEC TB";
	static String  xMesgPetaByte		= "10^15 byte " + endash + " IEC PB";
	static String  xMesgExaByte			= "10^18 byte " + endash + " IEC EB";
	static String  xMesgZettaByte		= "10^21 byte " + endash + " IEC ZB";
	static String  xMesgYottaByte		= "10^24 byte " + endash + " IEC YB";
	// Translatable for menu
	static String  xMesgMenuByte			= eMesgMenuByte;
	static String  xMesgMenuKibiByte		= eMesgMenuKibiByte;
	static String  xMesgMenuMebiByte		= eMesgMenuMebiByte;
	static String  xMesgMenuGibiByte		= eMesgMenuGibiByte;
	static String  xMesgMenuTebiByte		= eMesgMenuTebiByte;
	static String  xMesgMenuPebiByte		= eMesgMenuPebiByte;
	static String  xMesgMenuExbiByte		= eMesgMenuExbiByte;
	static String  xMesgMenuZebiByte		= eMesgMenuZebiByte;
	static String  xMesgMenuYobiByte		= eMesgMenuYobiByte;
	static String  xMesgMenuKiloByte		= eMesgMenuKiloByte;
	static String  xMesgMenuMegaByte		= eMesgMenuMegaByte;
	static String  xMesgMenuGigaByte		= eMesgMenuGigaByte;
	static String  xMesgMenuTeraByte		= eMesgMenuTeraByte;
	static String  xMesgMenuPetaByte		= eMesgMenuPetaByte;
	static String  xMesgMenuExaByte			= eMesgMenuExaByte;
	static String  xMesgMenuZettaByte		= eMesgMenuZettaByte;
	static String  xMesgMenuYottaByte		= eMesgMenuYottaByte;
	static {
		// Runs after the field initializers above and before the lx array below, so lx picks up
		// the translated strings. Moving lx above this block would freeze the English defaults
		// into it.
		MoiFrases frases = new MoiFrases ("MoiStrLongBytes");
		// The plain byte name is looked up with the menu text "byte" as its key.
		xMesgByte			= frases.units(eMesgMenuByte);
		xMesgKibiByte		= frases.units("kByte " + endash + " IEC KiB");
		xMesgMebiByte		= frases.units("MByte " + endash + " IEC MiB");
		xMesgGibiByte		= frases.units("GByte " + endash + " IEC GiB");
		xMesgTebiByte		= frases.units("TByte " + endash + " IEC TiB");
		xMesgPebiByte		= frases.units("PByte " + endash + " IEC PiB");
		xMesgExbiByte		= frases.units("EByte " + endash + " IEC EiB");
		xMesgZebiByte		= frases.units("ZByte " + endash + " IEC ZiB");
		xMesgYobiByte		= frases.units("YByte " + endash + " IEC YiB");
		xMesgKiloByte		= frases.units("10^3 byte " + endash + " IEC kB");
		xMesgMegaByte		= frases.units("10^6 byte " + endash + " IEC MB");
		xMesgGigaByte		= frases.units("10^9 byte " + endash + " IEC GB");
		xMesgTeraByte		= frases.units("10^12 byte " + endash + " IEC TB");
		xMesgPetaByte		= frases.units("10^15 byte " + endash + " IEC PB");
		xMesgExaByte		= frases.units("10^18 byte " + endash + " IEC EB");
		xMesgZettaByte		= frases.units("10^21 byte " + endash + " IEC ZB");
		xMesgYottaByte		= frases.units("10^24 byte " + endash + " IEC YB");
		xMesgMenuByte			= frases.units(eMesgMenuByte);
		xMesgMenuKibiByte		= frases.units(eMesgMenuKibiByte);
		xMesgMenuMebiByte		= frases.units(eMesgMenuMebiByte);
		xMesgMenuGibiByte		= frases.units(eMesgMenuGibiByte);
		xMesgMenuTebiByte		= frases.units(eMesgMenuTebiByte);
		xMesgMenuPebiByte		= frases.units(eMesgMenuPebiByte);
		xMesgMenuExbiByte		= frases.units(eMesgMenuExbiByte);
		xMesgMenuZebiByte		= frases.units(eMesgMenuZebiByte);
		xMesgMenuYobiByte		= frases.units(eMesgMenuYobiByte);
		xMesgMenuKiloByte		= frases.units(eMesgMenuKiloByte);
		xMesgMenuMegaByte		= frases.units(eMesgMenuMegaByte);
		xMesgMenuGigaByte		= frases.units(eMesgMenuGigaByte);
		xMesgMenuTeraByte		= frases.units(eMesgMenuTeraByte);
		xMesgMenuPetaByte		= frases.units(eMesgMenuPetaByte);
		xMesgMenuExaByte		= frases.units(eMesgMenuExaByte);
		xMesgMenuZettaByte		= frases.units(eMesgMenuZettaByte);
		xMesgMenuYottaByte		= frases.units(eMesgMenuYottaByte);
	}


	/**
	 * Bitmask of unit flags offered in the menu; buildMenuOption skips any unit whose bit is
	 * clear.
	 */
	private int allowunits;

	/**
	 * Unit that values are shown and typed in; processMenuOption changes it.
	 */
	private int isunits;
	/**
	 * Unit the stored long is counted in; processMenuOption falls back to it when the radix leaves
	 * 10.
	 */
	private int refunits;

	/**
	 * Packed base<<16|exponent for refunits, as returned by unitScaling; only the constructor sets
	 * it.
	 */
	private int refscale;
	/**
	 * Packed scale of isunits, recomputed whenever isunits changes.
	 */
	private int isunitscale;
	/**
	 * Number of fraction digits passed to doubleToFE when formatting.
	 */
	private int fractdigits;
	/**
	 * 10 to the power fractdigits, e.g. 100 for two digits.
	 */
	private double fractscale;

	// Translated menu labels of the units
	static String [] lx = {xMesgMenuByte,
						  xMesgMenuKibiByte,
						  xMesgMenuMebiByte,
						  xMesgMenuGibiByte,
						  xMesgMenuTebiByte,
						  xMesgMenuPebiByte,
						  xMesgMenuExbiByte,
						  xMesgMenuZebiByte,
						  xMesgMenuYobiByte,
						  xMesgMenuKiloByte,
						  xMesgMenuMegaByte,
						  xMesgMenuGigaByte,
						  xMesgMenuTeraByte,
						  xMesgMenuPetaByte,
						  xMesgMenuExaByte,
						  xMesgMenuZettaByte,
						  xMesgMenuYottaByte
						  };

	// English script labels of the units
	static String [] le = {eMesgMenuByte,
						  eMesgMenuKibiByte,
						  eMesgMenuMebiByte,
						  eMesgMenuGibiByte,
						  eMesgMenuTebiByte,
						  eMesgMenuPebiByte,
						  eMesgMenuExbiByte,
						  eMesgMenuZebiByte,
						  eMesgMenuYobiByte,
						  eMesgMenuKiloByte,
						  eMesgMenuMegaByte,
						  eMesgMenuGigaByte,
						  eMesgMenuTeraByte,
						  eMesgMenuPetaByte,
						  eMesgMenuExaByte,
						  eMesgMenuZettaByte,
						  eMesgMenuYottaByte
						  };

	// Unit flags matching the labels
	static int [] lv = {BYTE,
					  KIBIBYTE,
					  MEBIBYTE,
					  GIBIBYTE,
					  TEBIBYTE,
					  PEBIBYTE,
					  EXBIBYTE,
					  ZEBIBYTE,
					  YOBIBYTE,
					  KILOBYTE,
					  MEGABYTE,
					  GIGABYTE,
					  TERABYTE,
					  PETABYTE,
					  EXABYTE,
					  ZETTABYTE,
					  YOTTABYTE
					  };



	public MoiStrLongBytes
		( int fractdigits,
		  int allowunits,
		  int isunits,
		  int refunits
	  )
	{
		// Radix 10 makes the scaled conversion paths active from the start.
		super (10);
		this.allowunits = allowunits;
		this.isunits = isunits;
		this.isunitscale = unitScaling (this.isunits);
		this.refscale = unitScaling (refunits);
		this.refunits = refunits;
		this.fractdigits = fractdigits;
		this.fractscale = Math.pow(10.0, fractdigits);
	}


	// Provide the display string for the base name
	public String baseStr (Object display) {

		// Stays empty when isunits matches no case, e.g. a combination of flags.
		String bstr = "";
		switch (isunits) {

			case BYTE:
					bstr = xMesgByte;
					break;
			case KIBIBYTE:
					bstr = xMesgKibiByte;
					break;
			case MEBIBYTE:
					bstr = xMesgMebiByte;
					break;
			case GIBIBYTE:
					bstr = xMesgGibiByte;
					break;
			case TEBIBYTE:
					bstr = xMesgTebiByte;
					break;
			case PEBIBYTE:
					bstr = xMesgPebiByte;
					break;
			case KILOBYTE:
					bstr = xMesgKiloByte;
					break;
			case MEGABYTE:
					bstr = xMesgMegaByte;
					break;
			case GIGABYTE:
					bstr = xMesgGigaByte;
					break;
			case TERABYTE:
					bstr = xMesgTeraByte;
					break;
			case PETABYTE:
					bstr = xMesgPetaByte;
					break;
			case EXBIBYTE:
					bstr = xMesgExbiByte;
					break;
			case ZEBIBYTE:
					bstr = xMesgZebiByte;
					break;
			case YOBIBYTE:
					bstr = xMesgYobiByte;
					break;
			case EXABYTE:
					bstr = xMesgExaByte;
					break;
			case ZETTABYTE:
					bstr = xMesgZettaByte;
					break;
			case YOTTABYTE:
					bstr = xMesgYottaByte;
					break;
		}
		String ubstr = super.baseStr (display);
		// The superclass part is appended after a hyphen, giving the unit name, "-", then that
		// part; an empty superclass part yields the unit name alone.
		if (ubstr.length() == 0) {
			return bstr;
		}

		return bstr + "-" + ubstr;
	}


	// Determine the scaling factors: base in the high 16 bits, exponent in the low 16 bits
	private int unitScaling (int units) {

		// Example: MEBIBYTE packs 2<<16|20 = 131092, which callers decode with >>16 and &0xFFFF
		// into 2^20 = 1048576.
		switch (units) {

			case BYTE:
					// BYTE packs to 0, and Math.pow(0, 0) is 1.0, so a byte unit scales by one.
					return 0 << 16 | 0;
			case KIBIBYTE:
					return 2 << 16 | 10;
			case MEBIBYTE:
					return 2 << 16 | 20;
			case GIBIBYTE:
					return 2 << 16 | 30;
			case TEBIBYTE:
					return 2 << 16 | 40;
			case PEBIBYTE:
					return 2 << 16 | 50;
			case KILOBYTE:
					// Decimal units use base 10, e.g. KILOBYTE gives 10^3 = 1000.
					return 10 << 16 | 3;
			case MEGABYTE:
					return 10 << 16 | 6;
			case GIGABYTE:
					return 10 << 16 | 9;
			case TERABYTE:
					return 10 << 16 | 12;
			case PETABYTE:
					return 10 << 16 | 15;
			case EXBIBYTE:
					return 2 << 16 | 60;
			case ZEBIBYTE:
					return 2 << 16 | 70;
			case YOBIBYTE:
					return 2 << 16 | 80;
			case EXABYTE:
					return 10 << 16 | 18;
			case ZETTABYTE:
					return 10 << 16 | 21;
			case YOTTABYTE:
					return 10 << 16 | 24;
		}
		// Any other value, including a combination of flags, falls through to 1, which decodes as
		// base 0 with exponent 1.
		return 1;
	}


	// Convert an item's value to a string
	public String valueStr (RefObj item)
			throws IllegalArgumentException
	{

		// In a radix other than 10, the superclass shows the value unscaled.
		if (base != 10) {
			return super.valueStr (item);
		}

		// Converts from the reference unit to the display unit as stored × refFactor ÷
		// displayFactor. With refunits BYTE and isunits KIBIBYTE, 3072 becomes 3072 × 1 ÷ 1024 =
		// 3.0, then formatted with fractdigits fraction digits.
		return MuiPeer.doubleToFE
				(
				getLongValue (item)
					* Math.pow (refscale >> 16, refscale & 0xFFFF)
					/ Math.pow (isunitscale >> 16, isunitscale & 0xFFFF),
				fractdigits, 100, 0, false);
	}


	// Convert a textual value to an item's value
	public void strValue (String str, RefObj item)
			throws NumberFormatException
	{

		if (base != 10) {
			super.strValue (str, item);
			return;
		}

		// Inverse of valueStr: the typed number × displayFactor ÷ refFactor, rounded to a long.
		// Typing "1.5" with isunits MEBIBYTE and refunits BYTE stores 1.5 × 1048576 = 1572864.
		// Text that Double.valueOf cannot parse throws NumberFormatException before the item is
		// set.
		setLongValue
			(item,
			LongX.round
				(Double.valueOf (str.trim()).doubleValue()
					* Math.pow (isunitscale >> 16, isunitscale & 0xFFFF)
					/ Math.pow (refscale >> 16, refscale & 0xFFFF)
				)
			);

	}


	// Convert a textual value to an item's value
	public Object strValue (String str)
				throws NumberFormatException
	{

		// Fills a fresh holder through the two-argument strValue, so the same radix check and
		// scaling apply.
		RefLongVar val = new RefLongVar (0);
		strValue (str, val);
		return val;
	}


	// Convert reference to unit
	public void valueApp (RefObj source, RefObj target)
			throws IllegalArgumentException
	{

		// Read before the radix test because both branches need it.
		long sourceval = getLongValue (source);
		if (base != 10) {
			setLongValue (target, sourceval);
			return;
		}

		// Same direction as strValue: multiply by the display factor, divide by the reference
		// factor. For example, 2 with isunits KILOBYTE and refunits BYTE gives 2000.
		long result = LongX.round
				(sourceval
					* Math.pow (isunitscale >> 16, isunitscale & 0xFFFF)
					/ Math.pow (refscale >> 16, refscale & 0xFFFF)
				);

		setLongValue (target, result);
	}


	// Convert unit to reference
	public void appValue (RefObj source, RefObj target)
			throws IllegalArgumentException
	{

		long sourceval = getLongValue (source);
		if (base != 10) {
			setLongValue (target, sourceval);
			return;
		}

		// Same direction as valueStr, undoing valueApp: 2000 with those units gives back 2.
		long result = LongX.round
				(sourceval
				* Math.pow (refscale >> 16, refscale & 0xFFFF)
				/ Math.pow (isunitscale >> 16, isunitscale & 0xFFFF)
				);

		setLongValue (target, result);
	}


	// Add the unit menu options to the given menu
	public void buildMenuOption
		(Component owner,
		 MuiInputee inputee,
		 Object model,
		 PopupMenu menu,
		 boolean header,
		 boolean enabled)
	{

		// Superclass options are added first, so the unit choices follow them.
		super.buildMenuOption (owner, inputee, model, menu, header, enabled);

		Menu umenu = menu;
		// With a header, the units get their own submenu titled xMesgUnits, enabled per the
		// enabled flag. Otherwise they go straight into the menu after a separator.
		if (header) {
			umenu = new MuiMenu (xMesgUnits);
			menu.add ((MuiMenu)umenu);
			((MuiMenu)umenu).setEnabled (enabled);
		} else {
			menu.addSeparator();
		}

		for (int i = 0; i < lx.length; i++) {

			// lx, le and lv are parallel arrays indexed together. A unit is listed only when its
			// flag is in allowunits; e.g. BYTE|KIBIBYTE|MEBIBYTE (0x7) gives three items.
			if ((lv [i] & allowunits) == 0) {
				continue;
			}

			// Shows the translated label, carries the English one as its script label, and is
			// checked for the current display unit.
			MuiCheckboxMenuItem item = new MuiCheckboxMenuItem
					(owner, inputee, null, lx[i], le[i], lv[i] == isunits);
			item.addTo (umenu);
		}
	}


	// Process the unit menu options
	public boolean processMenuOption (Object model, Object source, Object label) {

		if (source instanceof MuiCheckboxMenuItem) {

			// Matching on the English script label recognises the choice whatever the display
			// language is.
			String slabel = ((MuiCheckboxMenuItem )source).getScriptLabel0();

			for (int i = 0; i < le.length; i++) {

				// See if this is the label of the current option
				if (le[i].equals (slabel)) {

					// Change the displayed units
					isunits = lv[i];
					isunitscale = unitScaling (isunits);
					// Scaling happens only in the decimal path, so a unit whose scale differs from
					// the reference forces base 10. A unit with the same scale leaves the current
					// radix alone.
					if (refscale != isunitscale) {
						base = 10;
					}
					return true;
				}

			}

		}

		// Not a unit item: the superclass gets to handle it, and false is returned if it did not.
		if (!super.processMenuOption (model, source, label)) {
			return false;
		}

		// If the superclass switched to another radix, the display unit resets to the reference
		// unit so it agrees with the unscaled output.
		if (base != 10) {
			isunitscale = refscale;
			isunits = refunits;
		}
		return true;
	}

}
