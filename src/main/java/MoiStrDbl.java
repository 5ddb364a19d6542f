/*
 * Converts between doubles held in RefReal references and display strings, and exposes the
 * formatting choices as a popup menu of checkbox items. valueStr and strValue call format and
 * parse, and those two read the per-instance settings (format code, precision, radix point,
 * exponent style, sign options, grouping). buildMenuOption lists one item per choice and checks
 * the items that match the current settings. processMenuOption maps a chosen item's script label
 * back onto those settings. All instances share the static label, key and code tables filled in
 * the static initializer.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;

class MoiStrDbl extends MoiStr implements Cloneable,Serializable {

    /**
     * Codes for MuiPeer's E, G and fixed conversions; format falls back to the fixed conversion
     * for any other code.
     */
    public static final int FORMATE = 101;
    public static final int FORMATG = 103;
    public static final int FORMATF = 102;

    /**
     * Each grouping code packs the separator char in the high byte and the group size in the low
     * byte, e.g. GROUP_COMMA3 = 11267 gives 11267>>8 = 44 (',') and 11267&0xff = 3.
     */
    static final int GROUP_NONE     = 0x0000;
    static final int GROUP_COMMA3   = 11267; // (44<<8)+3;
    static final int GROUP_COMMA4   = 11268;
    static final int GROUP_COMMA8   = 11272;
    static final int GROUP_PERIOD3  = 11779; // (46<<8)+3;
    static final int GROUP_PERIOD4  = 11780;
    static final int GROUP_PERIOD8  = 11784;
    static final int GROUP_SPACE3   = 8195; // (32<<8)+3;
    static final int GROUP_SPACE4   = 8196;
    static final int GROUP_SPACE8   = 8200;

    /**
     * These English strings act as menu keys that processMenuOption compares against, while the x
     * strings below are the display labels.
     */
    static String eMesgFixed = "Fixed Point";
    static String eMesgScientific = "Scientific";
    static String eMesgShortest = "Shortest Format";
    static String eMesgPrecision = "Precision";
    static String eMesgGrouping = "Grouping";
    static String eMesgUnits = "Units";
    static String eMesgDigit = "digit";
    static String eMesgDigits = "digits";

    static String eMesgRadixPeriod = "Radix Point .";
    static String eMesgRadixComma = "Radix Point ,";
    static String eMesgExponente = "Exponent e";
    static String eMesgExponentE = "Exponent E";
    static String eMesgExponentC = "Exponent ^";
    static String eMesgExplicitPlus = "Explicit +";
    static String eMesgExpExplicitPlus = "Exponent Explicit +";
    static String eMesgExpLeading0 = "Exponent Leading 0";

    /**
     * Empty until the static initializer replaces them with the text returned by lang.xyz.
     */
    static String xMesgFixed = "";
    static String xMesgScientific = "";
    static String xMesgShortest = "";
    static String xMesgPrecision = "";
    static String xMesgGrouping = "";
    static String xMesgUnits = "";
    static String xMesgFormat = "";
    static String xMesgDigit = "";
    static String xMesgDigits = "";
    static String xMesgRadixPeriod = "";
    static String xMesgRadixComma = "";
    static String xMesgExponente = "";
    static String xMesgExponentE = "";
    static String xMesgExponentC = "";
    static String xMesgExplicitPlus = "";
    static String xMesgExpExplicitPlus = "";
    static String xMesgExpLeading0 = "";

    static{
        // Runs once at class load, so every instance and menu shares the same labels and tables.
        MoiFrases lang = new MoiFrases("MoiStrDbl");

        xMesgFixed= lang.xyz(eMesgFixed,"numeric control's menu");
        xMesgScientific = lang.xyz(eMesgScientific,"numeric control's menu");
        xMesgShortest= lang.xyz(eMesgShortest,"numeric control's menu");
        xMesgPrecision= lang.xyz(eMesgPrecision,"numeric control's menu");
        xMesgGrouping = lang.xyz(eMesgGrouping,"numeric control's menu");
        xMesgUnits= lang.xyz(eMesgUnits,"numeric control's menu");
        xMesgFormat= lang.xyz("Format","numeric control's menu");
        xMesgDigit= lang.xyz(eMesgDigit,"numeric control's menu");
        xMesgDigits= lang.xyz(eMesgDigits,"numeric control's menu");
        xMesgRadixPeriod= lang.xyz(eMesgRadixPeriod,"numeric control's menu");
        xMesgRadixComma= lang.xyz(eMesgRadixComma,"numeric control's menu");
        xMesgExponente= lang.xyz(eMesgExponente,"numeric control's menu");
        xMesgExponentE= lang.xyz(eMesgExponentE,"numeric control's menu");
        xMesgExponentC= lang.xyz(eMesgExponentC,"numeric control's menu");
        xMesgExplicitPlus= lang.xyz(eMesgExplicitPlus,"numeric control's menu");
        xMesgExpExplicitPlus= lang.xyz(eMesgExpExplicitPlus,"numeric control's menu");
        xMesgExpLeading0= lang.xyz(eMesgExpLeading0,"numeric control's menu");

        // Labels, keys and codes are parallel arrays indexed together by buildMenuOption and
        // processMenuOption, so entries must be added in the same position in each.
        formatLabels = new String[]{
            xMesgFixed, xMesgScientific, xMesgShortest,
        };
        formatKeys = new String[]{
            eMesgFixed, eMesgScientific, eMesgShortest,
        };
        formatCodes = new int[]{
            FORMATF, FORMATE, FORMATG,
        };
        radixPointLabels = new String[]{
            xMesgRadixPeriod, xMesgRadixComma,
        };
        radixPointKeys = new String[]{
            eMesgRadixPeriod, eMesgRadixComma,
        };
        radixPointChars = new char[]{
            '.',',',
        };
        exponentLabels = new String[]{
            xMesgExponente, xMesgExponentE, xMesgExponentC,
        };
        exponentKeys = new String[]{
            eMesgExponente, eMesgExponentE, eMesgExponentC,
        };
        exponentChars = new char[]{
            'e','E','^',
        };
        explicitPlusLabels = new String[]{xMesgExplicitPlus,};
        explicitPlusKeys = new String[]{eMesgExplicitPlus,};
        expExplicitPlusLabels = new String[]{xMesgExpExplicitPlus,};
        expExplicitPlusKeys = new String[]{eMesgExpExplicitPlus,};
        expLeading0Labels = new String[]{xMesgExpLeading0,};
        expLeading0Keys = new String[]{eMesgExpLeading0,};
        // Menu labels for grouping, matched to groupCodes by index; buildMenuOption rewrites them
        // in place to swap ',' and '.' depending on the radix point.
        groupPatterns = new String[]{
            "############",
            "###,###,###,###",
            "### ### ### ###",
            "####,####,####",
            "#### #### ####",
            "####,########",
            "#### ########",
        };
        // Holds only comma and space codes; period grouping arises when processMenuOption swaps a
        // comma that clashes with the radix point.
        groupCodes = new int[]{
            GROUP_NONE, 
            GROUP_COMMA3, GROUP_SPACE3,
            GROUP_COMMA4, GROUP_SPACE4,
            GROUP_COMMA8, GROUP_SPACE8,
        };
    }
    /**
     * One of FORMATE, FORMATF or FORMATG, set by a constructor or from the Format menu.
     */
    private int format;
    private int precision;
    private int fieldwidth;
    /**
     * Zero disables truncation in parse; otherwise parsed values are cut toward zero to multiples
     * of 1/minSigValue.
     */
    private double minSigValue = 0;
    /**
     * Set true only by the radix-plus-zero precision item; it decides whether a trailing radix
     * point is kept.
     */
    private boolean showtrailingradix = false;
    // VISIBLE PROPERTIES
    protected char radixpt = '.';
    protected char exponentchar = 'e';
    /**
     * Packed char/size code as described on the GROUP constants; GROUP_NONE skips grouping in
     * format and parse.
     */
    protected int group = GROUP_NONE;
    protected boolean explicitPlus = false;
    protected boolean expExplicitPlus = true;
    protected boolean expLeading0 = true;

    private static String[] formatLabels, formatKeys;
    private static int[] formatCodes;
    protected static String[] radixPointLabels,  radixPointKeys;
    protected static char[] radixPointChars;
    protected static String[] exponentLabels,  exponentKeys;
    protected static char[] exponentChars;
    protected static String[] explicitPlusLabels,  explicitPlusKeys;
    protected static String[] expExplicitPlusLabels, expExplicitPlusKeys;
    protected static String[] expLeading0Labels, expLeading0Keys;
    protected static String[] groupPatterns;
    protected static int[] groupCodes;

    public MoiStrDbl (
        int format, int precision, int fieldwidth
    ) {
        this(format, precision, fieldwidth, 0);
    }
    /**
     * minSigExp of 0 keeps truncation off; otherwise minSigValue = 10^minSigExp, e.g. 2 gives 100,
     * which keeps two decimals in parse.
     */
    public MoiStrDbl (
        int format, int precision, int fieldwidth, int minSigExp
    ) {
        this(format, precision, fieldwidth,
            minSigExp==0? 0. : Math.pow(10,minSigExp)
        );
    }
    public MoiStrDbl (
        int format, int precision, int fieldwidth, double minSigValue
    ) {
        this.format=format;
        this.precision=precision;
        this.fieldwidth=fieldwidth;
        this.minSigValue = minSigValue;
    }
    /**
     * Same as the four-argument form, but also sets whether positive values get a leading '+'.
     */
    public MoiStrDbl (
        int format, int precision, int fieldwidth,
        double minSigValue,
        boolean explicitPlus
    ) {
        this.format=format;
        this.precision=precision;
        this.fieldwidth=fieldwidth;
        this.minSigValue = minSigValue;
        this.explicitPlus = explicitPlus;
    }
    /**
     * Non-RefObj arguments fail here; a RefObj that is not a RefReal fails later in getDblValue
     * with the same exception.
     */
    public String valueStr (Object obj) {
        if (!(obj instanceof RefObj)) throw new IllegalArgumentException();
        return valueStr((RefObj)obj);
    }
    public String valueStr (RefObj ref) throws IllegalArgumentException {
        return format(getDblValue(ref));
    }
    public String baseStr (Object obj) {
        return "";
    }
    /**
     * Parses with the current settings and writes the result through the reference.
     */
    public void strValue (String s, Object obj) {
        if (!(obj instanceof RefObj)) throw new IllegalArgumentException();
        strValue(s, (RefObj)obj);
    }
    public void strValue (String s, RefObj ref) throws NumberFormatException {
        setDblValue(ref, parse(s));
    }
    /**
     * Returns a new RefDblVar holding the parsed value instead of writing into an existing
     * reference.
     */
    public Object strValue (String s) throws NumberFormatException {
        return new RefDblVar(parse(s));
    }
    /**
     * The (RefObj) and (RefReal) casts can both throw ClassCastException, which is rethrown as
     * IllegalArgumentException.
     */
    public void copyValue (Object src, Object tgt)
            throws IllegalArgumentException {
        try {
            setDblValue((RefObj)tgt, getDblValue((RefObj)src));
        } catch (ClassCastException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Each item's checked state reflects the current setting, so the menu must be rebuilt after a
     * change to show it.
     */
    public void buildMenuOption (Component cmpnt, MuiInputee ien, Object arg0, PopupMenu menu, boolean createSubMenu, boolean enabled) {
        Menu parent = menu;
        // With createSubMenu the items go into Format, Grouping and Precision submenus; without it
        // they are added straight to the popup, divided by separators.
        if (createSubMenu) {
            parent = new MuiMenu(xMesgFormat);
            menu.add((MuiMenu)parent);
            ((MuiMenu)parent).setEnabled(enabled);
        }
        for (int i=0; i < formatLabels.length; ++i) {
            new MuiCheckboxMenuItem
            (cmpnt, ien, null,formatLabels[i],formatKeys[i],
                format==formatCodes[i]).addTo(parent);
        }
        // An item labelled "-" with state false sits between each group of options.
        new MuiCheckboxMenuItem(cmpnt,ien, "-", false).addTo(parent);
        for (int i=0; i < radixPointLabels.length; ++i) {
            new MuiCheckboxMenuItem
            (cmpnt, ien, null,radixPointLabels[i],radixPointKeys[i],
                radixpt==radixPointChars[i]).addTo(parent);
        }
        new MuiCheckboxMenuItem(cmpnt,ien, "-", false).addTo(parent);
        for (int i=0; i < exponentLabels.length; ++i) {
            new MuiCheckboxMenuItem
            (cmpnt, ien, null,exponentLabels[i],exponentKeys[i],
                exponentchar==exponentChars[i]).addTo(parent);
        }
        new MuiCheckboxMenuItem(cmpnt,ien, "-", false).addTo(parent);
        new MuiCheckboxMenuItem
            (cmpnt, ien, null,explicitPlusLabels[0],explicitPlusKeys[0],explicitPlus)
            .addTo(parent);
        new MuiCheckboxMenuItem(cmpnt,ien, "-", false).addTo(parent);
        new MuiCheckboxMenuItem
            (cmpnt, ien, null,expExplicitPlusLabels[0],expExplicitPlusKeys[0],expExplicitPlus)
            .addTo(parent);
        new MuiCheckboxMenuItem(cmpnt,ien, "-", false).addTo(parent);
        new MuiCheckboxMenuItem
            (cmpnt, ien, null,expLeading0Labels[0],expLeading0Keys[0],expLeading0)
            .addTo(parent);

        if (createSubMenu) {
            parent = new MuiMenu(xMesgGrouping);
            menu.add((MuiMenu)parent);
            ((MuiMenu)parent).setEnabled(enabled);
        } else {
            menu.addSeparator();
        }
        for (int i=0; i < groupPatterns.length; ++i) {
            // Rewrites the shared static label: with radix '.' every '.' becomes ',', otherwise
            // every ',' becomes '.', so "###,###,###,###" reads "###.###.###.###" under a comma
            // radix.
            groupPatterns[i] = 
                groupPatterns[i].replace(
                    (radixpt=='.'?'.':','), (radixpt=='.'?',':'.'));
            new MuiCheckboxMenuItem
               (cmpnt, ien, groupPatterns[i],group==groupCodes[i]).addTo(parent);
        }

        if (createSubMenu) {
            parent = new MuiMenu(xMesgPrecision);
            menu.add((MuiMenu)parent);
            ((MuiMenu)parent).setEnabled(enabled);
        } else {
            menu.addSeparator();
        }
        // Two zero-digit items differ only in showtrailingradix; their labels must match the
        // strings processMenuOption rebuilds.
        new MuiCheckboxMenuItem
            (cmpnt, ien, "0 "+xMesgDigits,
            precision==0 && !showtrailingradix).addTo(parent);
        new MuiCheckboxMenuItem
            (cmpnt, ien, StringX.fromChar(radixpt)+"0"+" "+xMesgDigits,
            precision==0 && showtrailingradix).addTo(parent);
        // Lists 1 to 6 and then only even counts, i.e. 1,2,3,4,5,6,8,10,12,14,16,18.
        for (int i = 1; i <= 18; ++i) {
            if ((i&1) == 0 || i <= 6) {
                new MuiCheckboxMenuItem
                (cmpnt, ien, StringX.fromChar(radixpt)+i+" "+(i==1? xMesgDigit : xMesgDigits),
                i == precision).addTo(parent);
            }
        }
    }

    /**
     * Returns true on the first matching label after updating one setting, so the order of checks
     * decides which wins if labels coincide.
     */
    public boolean processMenuOption (Object obj, Object o1, Object arg1) {
        if (o1 instanceof MuiCheckboxMenuItem) {
            String sLabel = ((MuiCheckboxMenuItem)o1).getScriptLabel0();
            for (int i=0; i < radixPointKeys.length; ++i) {
                if (radixPointKeys[i].equals(sLabel)) {
                    radixpt=radixPointChars[i];
                    // the grouping char must differ from the radix point
                    if ((group>>8)==radixpt) {
                        // E.g. group GROUP_COMMA3 with new radix ',' becomes ('.'<<8)|3 = 11779,
                        // i.e. GROUP_PERIOD3; space grouping never clashes.
                        group = (((radixpt=='.')? ',' : '.')<<8)|(group&0xff);
                    }
                    return true;
                }
            }
            // The three boolean options copy the item's own checked state rather than toggling the
            // field.
            if (explicitPlusKeys[0].equals(sLabel)) {
                explicitPlus = ((MuiCheckboxMenuItem)o1).getState();
                return true;
            }
            if (expLeading0Keys[0].equals(sLabel)) {
                expLeading0 = ((MuiCheckboxMenuItem)o1).getState();
                return true;
            }
            if (expExplicitPlusKeys[0].equals(sLabel)) {
                expExplicitPlus = ((MuiCheckboxMenuItem)o1).getState();
                return true;
            }
            for (int i=0; i < exponentKeys.length; ++i) {
                if (exponentKeys[i].equals(sLabel)) {
                    exponentchar=exponentChars[i];
                    return true;
                }
            }
            for (int i=0; i < formatKeys.length; ++i) {
                if (formatKeys[i].equals(sLabel)) {
                    format=formatCodes[i];
                    return true;
                }
            }
            // Matches against the current, possibly rewritten, static labels, but assigns the
            // comma or space code at that index.
            for (int i=0; i < groupPatterns.length; ++i) {
                if (groupPatterns[i].equals(sLabel)) {
                    group=groupCodes[i];
                    // the grouping char must differ from the radix point
                    if ((group>>8)==radixpt) {
                        // Under a comma radix, picking "###.###.###.###" yields GROUP_COMMA3,
                        // whose ',' clashes, so it becomes GROUP_PERIOD3.
                        group =
                            (((radixpt=='.')? ',' : '.')<<8)|
                            (group&0xff)
                        ;
                    }
                    return true;
                }
            }
            // Precision labels are rebuilt with the current radixpt and the same text as
            // buildMenuOption, so a radix change between building and choosing stops them
            // matching.
            if (sLabel.equals("0 "+ xMesgDigits)) {
                precision = 0;
                showtrailingradix=false;
                return true;
            }
            if (sLabel.equals(StringX.fromChar(radixpt)+"0 "+ xMesgDigits)) {
                precision = 0;
                showtrailingradix=true;
                return true;
            }
            // Accepts every count from 1 to 18, including the odd ones above 6 that the menu does
            // not list.
            for (int i = 1; i <= 18; ++i) {
                if (
                    (StringX.fromChar(radixpt)+i+" "+(i==1? xMesgDigit:xMesgDigits)).equals(sLabel)
                ) {
                    precision = i;
                    return true;
                }
            }
        }

        // Reached when o1 is not a checkbox item or no label matched; no setting changes.
        return false;
    }

    /**
     * The class implements Cloneable, so the checked exception is turned into InternalError.
     */
    public Object clone() {
        try {return super.clone();}
        catch(CloneNotSupportedException e) {throw new InternalError();}
    }

    /**
     * Builds the string in stages; the E-to-e normalisation must precede the exponent edits, and
     * the trailing-radix check must follow the radix swap.
     */
    protected String format (double value) {
        String ret;
        switch(format) {
            case FORMATE: ret = MuiPeer.doubleToE(value,precision); break;
            case FORMATG: ret = MuiPeer.doubleToG(value,precision); break;
            default: ret = MuiPeer.doubleToFE(value,precision,0,0,!showtrailingradix);
        }
        // Skipped for zero, negatives and NaN since value > 0 fails, and when the text already
        // starts with '+'.
        if (explicitPlus && value > 0 &&
            ret.length() > 0 && ret.charAt(0) != '+'
        ) ret = "+" + ret;
        if (radixpt != '.') ret = ret.replace('.',radixpt);
        // Lets the following exponent steps look for 'e' only; exponentchar restores 'E' or '^'
        // afterwards.
        ret = ret.replace('E','e');
        int indexOfE;
        // E.g. "1.5e+03" becomes "1.5e03"; a '-' after the 'e' is kept.
        if (!expExplicitPlus) {
            if ((indexOfE = ret.indexOf('e'))>=0 &&
                ret.length()>indexOfE+1 &&
                ret.charAt(indexOfE+1) == '+'
            ) ret = ret.substring(0,indexOfE+1) + ret.substring(indexOfE+2);
        }
        // Skips one sign after 'e', then strips zeros but always leaves the last char, e.g.
        // "1.5e+003" becomes "1.5e+3" and "1e+00" becomes "1e+0".
        if (!expLeading0) {
            if ((indexOfE = ret.indexOf('e'))>=0 &&
                ++indexOfE < ret.length()
            ) {
                if (ret.charAt(indexOfE)=='+' || ret.charAt(indexOfE)=='-') {
                    ++indexOfE;
                }
                int i = indexOfE;
                while (i < ret.length()-1 && ret.charAt(i) == '0') ++i;
                if (indexOfE < i) ret = ret.substring(0,indexOfE) + ret.substring(i);
            }
        }
        if (exponentchar=='E') ret = ret.replace('e','E');
        // E.g. "1.5e3" becomes "1.5x10^3".
        if (exponentchar=='^') ret = StringX.replace(ret.replace('E','e'),"e","x10^");
        // With showtrailingradix false, "12." (or "12," under a comma radix) loses its final radix
        // point.
        if (!showtrailingradix && ret.length() > 0 &&
            ret.charAt(ret.length()-1) == radixpt
        ) {
            ret = ret.substring(0,ret.length()-1);
        }
        // Splits at the first radix point; the integer part is grouped from the right and the
        // fraction from the left, both with the packed char and size.
        if (group != GROUP_NONE) {
            int radix = ret.indexOf(radixpt);
            if (radix<0) {
                ret = StringX.addGroupingCharsRightToLeft(
                    ret,10,(char)(group>>8),group&0xff);
            } else {
                String s1 = ret.substring(0,radix);
                String s2 = ret.substring(radix+1);
                ret = StringX.addGroupingCharsRightToLeft(
                    s1,10,(char)(group>>8),group&0xff)
                    + StringX.fromChar(radixpt)
                    + StringX.addGroupingCharsLeftToRight(
                        s2,10,(char)(group>>8),group&0xff)
                ;
            }
        }
        return ret;
    }

    /**
     * Reverses format's substitutions before Double.valueOf, which throws NumberFormatException on
     * text it cannot read; a leading '+' is accepted.
     */
    protected double parse (String s) throws NumberFormatException {
        String str = s;
        // Grouping chars are removed before the radix swap, which relies on the two chars
        // differing as processMenuOption maintains.
        if (group != GROUP_NONE) {
            str = StringX.removeChar(str,(char)(group>>8));
        }
        if (radixpt != '.') str = str.replace(radixpt,'.');
        if (exponentchar=='E') str = str.replace('E','e');
        if (exponentchar=='^') str = StringX.replace(str,"x10^","e");
        double value = (Double.valueOf(str.trim())).doubleValue();
        // Truncates toward zero: with minSigValue 100, 3.14159 gives floor(314.159)/100 = 3.14 and
        // -3.14159 gives ceil(-314.159)/100 = -3.14.
        if (minSigValue != 0) {
            if (value >= 0) {
                value = Math.floor(value * minSigValue);
                value /= minSigValue;
            } else {
                value = Math.ceil(value * minSigValue);
                value /= minSigValue;
            }
        }
        return value;
    }

    /**
     * Any RefObj that is not a RefReal is reported as IllegalArgumentException rather than
     * ClassCastException.
     */
    protected final double getDblValue (RefObj ref) throws IllegalArgumentException {
        try {
            return ((RefReal)ref).getDbl();
        } catch (ClassCastException e) {throw new IllegalArgumentException();}
    }

    /**
     * Same cast rule as getDblValue, applied to writes.
     */
    protected final void setDblValue (RefObj ref, double value) throws IllegalArgumentException {
        try {
            ((RefReal)ref).setDbl(value);
        } catch (ClassCastException e) {throw new IllegalArgumentException();}
    }
}
