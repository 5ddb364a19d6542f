import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PickColorSpace extends MuiPanel implements MuiInputee {
	private MuiInputee notifee;
	private int rules;
	private MuiListInput lst_color;

	/**
	 *  Creates a <code>PickColorSpace</code>.
	 *@param notifee the notifee
	 *@param him_init initial color space
	 *@param rules which <code>ColorSpace</code>s to list
	 */
	public PickColorSpace(MuiInputee notifee, ColorSpace him_init, int rules) {
		this(notifee, him_init, rules, "");
	}

	/**
	 *  Creates a <code>PickColorSpace</code>.
	 *@param notifee the notifee
	 *@param him_init initial color space
	 *@param rules which color spaces are available
	 *@param canModify true if user can modify
	 */
	public PickColorSpace(MuiInputee notifee, ColorSpace him_init, int rules,
		boolean canModify) {
		this(notifee, him_init, rules, "", canModify);
	}

	/**
	 *  Creates a <code>PickColorSpace</code>.
	 *@param notifee the notifee
	 *@param him_init initial color space
	 *@param rules which color spaces are available
	 *@param label identifies the input, maybe ""
	 */
	public PickColorSpace(MuiInputee notifee, ColorSpace him_init, int rules,
		String label) {
		this(notifee, him_init, rules, label, true);
	}

	/**
	 *  Creates a <code>PickColorSpace</code>.
	 *@param notifee the notifee
	 *@param him_init initial color space
	 *@param rules which color spaces are available
	 *@param label identifies the input, maybe ""
	 *@param canModify true if user can modify
	 */
	public PickColorSpace(MuiInputee notifee, ColorSpace him_init, int rules,
		String label, boolean canModify) {
		this(notifee, him_init, rules, label, canModify, 0);
	}

	/**
	 *  Creates a <code>PickColorSpace</code>.
	 *@param notifee the notifee
	 *@param him_init initial color space
	 *@param rules which color spaces are available
	 *@param label identifies the input, maybe ""
	 *@param canModify true if user can modify
	 */
	public PickColorSpace(MuiInputee notifee, ColorSpace him_init, int rules,
		String label, boolean canModify, int flags) {
		this(notifee, him_init, rules, null, label, null, canModify, flags);
	}

	/**
	 *  Creates a <code>PickColorSpace</code>.
	 *@param notifee the notifee
	 *@param him_init initial color space
	 *@param rules which color spaces are available
	 *@param frase the frase for <code>PickColorSpace</code>
	 *@param label the label to display, maybe ""
	 *@param scriptLabel the label to be used by script, maybe ""
	 *@param canModify true if user can modify
	 *@param flags one or more flags described for
	 *	<code>MuiInput.constructor()</code>
	 */
	public PickColorSpace(MuiInputee notifee, ColorSpace him_init, int rules,
		MoiFrase frase, String label, String scriptLabel, boolean canModify,
		int flags) {
		this.notifee = notifee;
		this.rules = rules;
		// The var holds an index into the ColorSpace enumeration. It starts at 0 and moves only
		// when buildColorList finds a match.
		lst_color = new MuiListInput(this, new RefIntVar(0), frase, label,
			scriptLabel, MuiStyle.intWidth, canModify, flags);
		buildColorList(him_init, rules);
		lst_color.fixVar();

		swingSetLayout(new GridBagLayout());
		AwtX.gridBagAdd(this, 0, 0, 1, 1, GridBagConstraints.NORTH,
			lst_color);
	}

	private void buildColorList(ColorSpace him_init, int rules) {
		ColorSpace csp;
		// Walks indices from 0 up to the first empty name. enumColor is also called for that final
		// index, before the check. Each item's value is its index, so values skip wherever the
		// rules drop entries.
		for (int j = 0; ; j++){
			String s = ColorSpace.enumString(j);
			csp = ColorSpace.enumColor(j);
			if (s.length() == 0)
				break;
			if (csp.isValidColorSpace(rules)) {
				lst_color.addItem(null, s, j);
				// If several entries share him_init's hint and slice map, the last one listed
				// wins. him_init must not be null once any entry passes the rules.
				if (  (him_init.getHint() == csp.getHint()) &&
				 (him_init.getSliceMap() == csp.getSliceMap())  )
					lst_color.setVar(new RefIntVar(j));
			}
		}
	}

	/**
	 * Rebuilds the list from scratch under the new rules and matches the selection against
	 * him_init again.
	 */
	public void setColorSpaceRules(ColorSpace him_init, int rules) {
		lst_color.removeAll();
		this.rules = rules;
		buildColorList(him_init, rules);
		lst_color.fixVar();
	}

	public ColorSpace getSelectedColor() {
		// Maps the selected index back to a ColorSpace through the enumeration.
		return ColorSpace.enumColor(lst_color.getTheVar().get());
	}

	/**
	 * Matches by name (toString against enumString), not by hint and slice map. With no match, the
	 * selection is left as is. The index found need not be one the current rules listed.
	 */
	public void setSelectedColor(ColorSpace csp) {
		int j = 0;
		for (; ; j++){
			String s = ColorSpace.enumString(j);
			if (s.length() == 0)
				break;
			if (s.equals(csp.toString())) {
				lst_color.setVar(new RefIntVar(j));
				break;
			}
		}
	}

	public void muiAction(Object who, Object what, Object howmuch) {
		// The list's value is passed on unchanged as what.
		if (who.equals(lst_color)) {
			if (notifee != null)
				notifee.muiAction(this, what, null);
			return;
		}
	}

	/**
	 *  Enable or disable component.
	 *@param canAct enable if true else disable
	 *@param what parts of the component we care about
	 */
	public void setActive(boolean canAct, int what) {
		lst_color.setActive(canAct, what);
	}

	/**
	 * Passing the full band mask makes the three-argument form return before any shifting.
	 */
	static Color[] drawingColors(int cspEnum, Color overlayColor) {
		return drawingColors(cspEnum, IntX.mask(cspEnum & 0xf),
			overlayColor);
	}

	/**
	 *  Produces a <code>Color</code> for each band of data.
	 *
	 *@param cspEnum color space enum
	 *@param bandsWanted has a bit for each band wanted
	 *@param overlayColor <code>Color</code> for overlay band
	 *@return an array containing a <code>Color</code> for each
	 *	band requested
	 */
	static Color[] drawingColors(int cspEnum, int bandsWanted,
		Color overlayColor) {

		// The low four bits give the band count: 35 is 0x23, so three bands; 68 is 0x44, so four
		// bands. A count of 0 yields an empty array.
		int mapSize = cspEnum & 0xf;
		Color colorMap[] = new Color[mapSize];

		// Every band starts as the overlay color. Enums not listed below, and slots a case leaves
		// unset (index 3 for 36 or 4), stay overlay.
		for (int j = 0; j < colorMap.length; j++)
			colorMap[j] = overlayColor;

		// the low four bits of the enum give the number of bands
		switch (cspEnum) {
		case 35:
			colorMap[0] = overlayColor;
			colorMap[1] = Color.pink.darker();
			colorMap[2] = Color.red;
			break;
		case 19:
		case 20:
		case 83:
			colorMap[1] = MuiStyle.redDataColor;
			colorMap[2] = MuiStyle.blueDataColor;
			break;
		case 36:
		case 67:
			colorMap[0] = MuiStyle.redDataColor;
			colorMap[1] = MuiStyle.greenDataColor;
			colorMap[2] = MuiStyle.blueDataColor;
			break;
		// These two cases fill bands in the reverse order of 36 and 67: band 0 is blue and band 2
		// is red.
		case 3:
		case 4:
			colorMap[2] = MuiStyle.redDataColor;
			colorMap[1] = MuiStyle.greenDataColor;
			colorMap[0] = MuiStyle.blueDataColor;
			break;
		case 99:
			colorMap[0] = MuiStyle.cyanDataColor;
			colorMap[1] = MuiStyle.magentaDataColor;
			colorMap[2] = MuiStyle.yellowDataColor;
			break;
		case 68:
			colorMap[0] = MuiStyle.cyanDataColor;
			colorMap[1] = MuiStyle.magentaDataColor;
			colorMap[2] = MuiStyle.yellowDataColor;
			colorMap[3] = overlayColor;
			break;
		case 52:
			colorMap[0] = MuiStyle.redDataColor;
			colorMap[1] = MuiStyle.greenDataColor;
			colorMap[2] = MuiStyle.greenDataColor.darker();
			colorMap[3] = MuiStyle.blueDataColor;
			break;
		}

		// adjust for bands not wanted
		if (bandsWanted == IntX.mask(cspEnum & 0xf))
			return colorMap;
		// Only unwanted bands below the lowest set bit are dropped. Wanted bands shift down by
		// that many places, the array keeps its length, and the top slots keep their old colors.
		// For four bands and bandsWanted 0b1100, firstSet is 2, so slots 0 and 1 take the old 2
		// and 3. A bandsWanted of 0 leaves the map unchanged.
		int firstSet = 0;
		int tmp = bandsWanted;
		while (tmp != 0
			&& (tmp & 0x1) == 0) {
			firstSet++;
			tmp = tmp >> 1;
		}
		int i;
		int j = 0;
		for (i = firstSet; i < colorMap.length; i++)
			colorMap[j++] = colorMap[i];

		return colorMap;
	}
}
