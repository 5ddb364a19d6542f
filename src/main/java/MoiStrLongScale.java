import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Fixed-point display: the stored long is the shown value times fractscale. With fractdigits 2
 * (fractscale 100), 1234 shows as "12.34".
 */
class MoiStrLongScale extends MoiStrLong implements Cloneable, Serializable
{

	protected int fractdigits;
	protected double fractscale;

	protected char radixpt = '.';


	public MoiStrLongScale (int fractdigits) {

			this (fractdigits, Math.pow(10.0, fractdigits));
	}


	public MoiStrLongScale (int fractdigits, double fractscale) {

			super (10);
			this.fractdigits = fractdigits;
			this.fractscale = fractscale;
	}


	// Convert an item's value to a string
	public String valueStr (RefObj item)
			throws IllegalArgumentException
	{

		long val = getLongValue (item);

		String result = MuiPeer.doubleToFE
				(val / fractscale,
				fractdigits,
				100,
				0,
				false);

		// Adds "+" only to positive values whose text lacks one; zero and negatives stay
		// unchanged.
		if (explicitPlus && val > 0 && result.length() > 0 && result.charAt (0) != '+') {
			result = "+" + result;
		}

		// The radix is swapped before grouping so the search below finds the displayed radix
		// point.
		if (radixpt != '.') {
			result = result.replace ('.', radixpt);
		}

		// group holds the separator in its high byte and the group size in its low byte. The
		// integer part is grouped leftwards from the radix point and the fraction rightwards.
		if (group != 0) {
			int pos = result.indexOf (radixpt);
			if (pos < 0) {
				result = StringX.addGroupingCharsRightToLeft (result, 10, (char )(group >> 8), group & 0xFF);
			} else {
				String intpart = result.substring (0, pos);
				String fracpart = result.substring (pos + 1);
				result = StringX.addGroupingCharsRightToLeft (intpart, 10, (char )(group >> 8), group & 0xFF)
						+ StringX.fromChar (radixpt)
						+ StringX.addGroupingCharsLeftToRight (fracpart, 10, (char )(group >> 8), group & 0xFF);
			}
		}

		return result;
	}


	// Provide the display string for the base name
	public String baseStr (Object display) {

		return "";
	}


	// Convert a textual value to an item's value
	public void strValue (String str, RefObj item)
			throws NumberFormatException
	{

		// The group character must be removed before the radix turns back into '.'. With radix ','
		// and group '.', the reverse order would delete the radix point too.
		if (group != 0) {
			str = StringX.removeChar (str, (char )(group >> 8));
		}

		if (radixpt != '.') {
			str = str.replace (radixpt, '.');
		}

		// The conversion truncates toward zero rather than rounding: "12.345" with fractscale 100 stores
		// 1234.
		setLongValue (item,
					BigDecimal.valueOf (Double.valueOf (str.trim()).doubleValue()).multiply (BigDecimal.valueOf (fractscale)).longValue()
					);
	}


	// Convert a textual value to an item's value
	public Object strValue (String str)
				throws NumberFormatException
	{

		if (group != 0) {
			str = StringX.removeChar (str, (char )(group >> 8));
		}

		if (radixpt != '.') {
			str = str.replace (radixpt, '.');
		}

		double dblval = Double.valueOf (str.trim()).doubleValue();
		long longval = BigDecimal.valueOf (dblval).multiply (BigDecimal.valueOf (fractscale)).longValue();
		return new RefLongVar (longval);
	}



	// Only supports long-valued RefObj items
	public void copyValue (Object source, Object target)
			throws IllegalArgumentException {

		// Non-RefObj arguments surface as IllegalArgumentException, not ClassCastException.
		try {
			setLongValue ((RefObj )target, getLongValue ((RefObj )source));
		} catch (ClassCastException e) {
			throw new IllegalArgumentException();
		}
	}



	/**
	 * rs and rv are parallel and hold exactly two entries; processMenuOption picks the other radix
	 * with i ^ 1.
	 */
	protected static String [] rs = {MoiStrDbl.xMesgRadixPeriod,
						   MoiStrDbl.xMesgRadixComma
						   };

	protected static char [] rv = {'.',
						   ','
						   };

	/**
	 * Label i describes dv[i]; entry 0 means no grouping.
	 */
	protected static String [] ds = {"############",
						   "###,###,###,###",
						   "### ### ### ###",
						   "####,####,####",
						   "#### #### ####",
						   "####,########",
						   "#### ########"
						   };

	// Grouping character in the high byte, group size in the low byte
	protected static int [] dv = {0,
						   (int )',' << 8 | 3,
						   (int )' ' << 8 | 3,
						   (int )',' << 8 | 4,
						   (int )' ' << 8 | 4,
						   (int )',' << 8 | 8,
						   (int )' ' << 8 | 8
						   };


	// Add the radix and format menu options to the given menu
	public void buildMenuOption
		(Component owner,
		 MuiInputee inputee,
		 Object model,
		 PopupMenu menu,
		 boolean header,
		 boolean enabled)
	{

		// Optionally add a format submenu
		Menu rmenu = menu;
		if (header) {
			rmenu = new MuiMenu (xMesgFormat);
			menu.add ((MuiMenu )rmenu);
			((MuiMenu )rmenu).setEnabled (enabled);
		}

		// Add the radix options
		for (int i = 0; i < rs.length; i++) {

			MuiCheckboxMenuItem item = new MuiCheckboxMenuItem
					(owner, inputee, rs[i], radixpt == rv[i]);
			item.addTo (rmenu);
		}

		// Add a visual separator
		MuiCheckboxMenuItem separator = new MuiCheckboxMenuItem (owner, inputee, "-", false);
		separator.addTo (rmenu);

		// Add the explicit plus sign option
		MuiCheckboxMenuItem goption = new MuiCheckboxMenuItem
				(owner, inputee, null, translatedExplicitPlusLabels[0], englishExplicitPlusLabels[0], explicitPlus);
		goption.addTo (rmenu);

		// Optionally add a grouping submenu
		Menu gmenu = menu;
		if (header) {
			gmenu = new MuiMenu (xMesgGrouping);
			menu.add ((MuiMenu )gmenu);
			((MuiMenu )gmenu).setEnabled (enabled);
		} else {
			menu.addSeparator();
		}

		// Add the grouping options, showing the grouping character that does not clash with the radix
		for (int i = 0; i < ds.length; i++) {

			// Rewrites the shared static labels in place so the shown group character never equals
			// the radix. processMenuOption matches against this same rewritten text.
			ds[i] = ds[i].replace
					(radixpt == '.' ? '.' : ',',	radixpt == '.' ? ',' : '.');

			MuiCheckboxMenuItem item = new MuiCheckboxMenuItem
					(owner, inputee, ds[i], group == dv[i]);
			item.addTo (gmenu);
		}
	}


	// Process the radix and format menu options
	public boolean processMenuOption (Object model, Object source, Object label) {

		if (source instanceof MuiCheckboxMenuItem) {

			String slabel = ((MuiCheckboxMenuItem )source).getScriptLabel0();

			// Check if the requested option is one of the radix options
			for (int i = 0; i < rs.length; i++) {

				if (rs[i].equals (slabel)) {

					radixpt = rv[i];

					// Take care of radix conflict in the group character
					if ((group >> 8) == radixpt) {
						// Keeps the group size and switches the character to the other radix
						// character: ','<<8|3 under radix ',' becomes '.'<<8|3.
						group = (short )((int )(rv[i ^ 1]) << 8 | (int )group & 0xFF);
					}
					return true;
				}

			}

			// Check if the explicit plus is changed
			if (englishExplicitPlusLabels[0].equals (slabel)) {
				explicitPlus = ((MuiCheckboxMenuItem )source).getState();
				return true;
			}

			// Check if the requested option is one of the group options
			for (int i = 0; i < ds.length; i++) {

			 	if (ds[i].equals (slabel)) {
			 		group = (short )dv[i];

					// Take care of group conflict in the radix character
					if ((group >> 8) == radixpt) {
						// dv holds only ',' and ' ', so this fires when a comma group meets a
						// comma radix, turning the group character into '.'.
						group = (short )((int )(radixpt == '.' ? ',' : '.') << 8 | (int )group & 0xFF);
					}
					return true;
			 	}
			}

		}

		// Unmatched options are reported as not handled; the superclass is not asked.
		return false;
	}
}
