/*
 * Converts a long held in a RefLong to and from text through a DateFormat, and builds a popup menu
 * for switching that format. Each menu label is the epoch instant (new Date(0)) formatted by a
 * candidate format, plus a Local or GMT suffix. buildMenuOptionLists makes the translated and
 * untranslated label lists, and buildMenuOption turns them into checkbox items. processMenuOption
 * hands a chosen item's label to matchMenuLabel, which rebuilds the candidate formats and installs
 * the one whose label matches. dateFormat is the format in use, while dfltFormat keeps the one
 * given to the constructor.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class MoiStrDates extends MoiStr implements Cloneable, Serializable {
    /**
     * The e-prefixed suffixes stay untranslated so they can serve as stable script labels, while
     * the x-prefixed copies start equal to them and are replaced by the static block below.
     */
    static String eMesgMenuFormat = "Format";
    static String eMesgMenuLocal = "(Local)";
    static String eMesgMenuGMT = "(GMT)";
    static String xMesgMenuFormat = eMesgMenuFormat;
    static String xMesgMenuLocal = eMesgMenuLocal;
    static String xMesgMenuGMT = eMesgMenuGMT;

    static {
	MoiFrases lang = new MoiFrases("MoiStrDates");
	// Get translations
	xMesgMenuFormat = lang.xyz(eMesgMenuFormat, "date&time control's menu");
	xMesgMenuLocal = lang.xyz(eMesgMenuLocal, "date&time control's menu");
	xMesgMenuGMT = lang.xyz(eMesgMenuGMT, "date&time control's menu");
    }


    /**
     * Format used by valueStr and strValue; processMenuOption replaces it when a menu choice
     * matches.
     */
    protected DateFormat dateFormat;
    /**
     * Constructor format, kept for the extra default menu entry and as the last fallback in
     * matchMenuLabel.
     */
    protected DateFormat dfltFormat;
    /**
     * When set, a value of zero shows as an empty string and a blank string parses back to zero.
     */
    protected boolean blank0 = false;
    protected boolean menuOptions = true;
    protected char mode = '\0';        // 't' selects the time-only formats

    /**
     *	Date and time patterns offered in the menu
     */
    protected static String[] ls = {
	"EEE MMM dd HH:mm:ss zzz yyyy",
	"d MMM yyyy HH:mm:ss zzz",
	"yy.MM.dd HH:mm:ss.SSS",
	"yyyy.MM.dd HH:mm:ss.SSS",
	"yyyy:MM:dd HH:mm:ss",
	"yyyy:MM:dd HH:mm:ss.SSS",
	"yy.MM.dd",
	"yyyy.MM.dd",
	"yyyy:MM:dd",
	"HH:mm:ss",
	"HH:mm:ss.SSS",
    };

    /**
     *	Time patterns offered in the menu
     */
    protected static String[] lt = {
	"HH:mm:ss",
	"HH:mm:ss.SSS",
    };

    /**
     *	Locale-dependent date-time formats in all styles
     */
    protected static DateFormat[] ld = {
	DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT),
	DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM),
	DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG),
	DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL),
    };

    /**
     * Only this constructor sets mode; the others leave it '\0', so their menus offer the full
     * date list.
     */
    public MoiStrDates(DateFormat dateFormat, char mode) {
	this.dateFormat = dateFormat;
	this.dfltFormat = dateFormat;
	this.mode = mode;
    }

    public MoiStrDates(DateFormat dateFormat) {
	this.dateFormat = dateFormat;
	this.dfltFormat = dateFormat;
    }

    public MoiStrDates(DateFormat dateFormat, boolean blank0p) {
	this(dateFormat);
	this.blank0 = blank0p;
    }

    public MoiStrDates(DateFormat dateFormat, boolean blank0p, boolean menuOptionsp) {
	this(dateFormat, blank0p);
	this.menuOptions = menuOptionsp;
    }

    public String valueStr(Object value) {
	if (!(value instanceof RefLong)) throw new IllegalArgumentException();
	return valueStr((RefLong)value);
    }
    public String valueStr(RefLong val)
	    throws IllegalArgumentException {
	if (blank0 && val.get() == 0) return "";
	// Formatting is retried up to ten times on ArrayIndexOutOfBoundsException
	long l = val.get();
	// Works on a clone so that formatting never touches the shared format's internal state.
	DateFormat dfmt = (DateFormat)dateFormat.clone();
	for(int i=0;true;i++)
	try {
	    return dfmt.format(new Date(l));
	} catch(ArrayIndexOutOfBoundsException ex) {
	    // The counter runs from 0 to 10 before rethrowing, so format is called eleven times at
	    // most.
	    if (i >= 10) throw ex;
	}
    }
    public String baseStr(Object value) {
	return "";
    }
    public void strValue(String str, Object value) {
	if (!(value instanceof RefLong)) throw new IllegalArgumentException();
	strValue(str, (RefLong)value);
    }
    public void strValue(String str, RefLong val)
	    throws NumberFormatException {
	try {
	    // Blank input gives zero only when blank0 is set; otherwise the blank string goes to the
	    // parser and fails there.
	    if (blank0 && str.trim().length() == 0)
		val.set((long)0);
	    else
		val.set(((DateFormat)dateFormat.clone()).parse(str).getTime());
	} catch (ParseException ex) {
	    // Parse failures are reported as NumberFormatException, the same type the numeric string
	    // converters declare.
	    throw new NumberFormatException();
	}
    }
    public Object strValue(String str)
	    throws NumberFormatException {
	// Fills a fresh holder that starts at zero, so a parse failure throws before the holder is
	// returned.
	RefLongVar val = new RefLongVar((long)0);
	strValue(str, val);
	return val;
    }
    public void copyValue(Object src, Object dst)
	    throws IllegalArgumentException {
	if (src instanceof RefLong && dst instanceof RefLong)
	    ((RefLong)dst).set(((RefLong)src).get());
	else throw new IllegalArgumentException();
    }


    public DateFormat getDateFormat() {
	return dateFormat;
    }


    /**
     * Empty hook for sub-classes to override
     */
    protected void sortMenuOptionList(String[] arr) {
    }

    /**
     * Build each menu option separately and gather their labels
     * The results: { xGMT, xLocal, xdGMT, xdLocal, xCurrent, eGMT, eLocal, edGMT, edLocal, eCurrent }
     */
    protected String[][] buildMenuOptionLists() {
	// Every label formats this same instant, so two formats differ only by their pattern and time
	// zone. For example, "HH:mm:ss" in GMT gives "00:00:00 (GMT)".
	Date dlg = new Date((long)0);
	TimeZone tzGMT = TimeZone.getTimeZone("GMT");

	if (mode == 't') {
	    String    xLOCA[] = new String[lt.length];
	    String    xGMTa[] = new String[lt.length];
	    String     eLOC[] = new String[lt.length];
	    String     eGMT[] = new String[lt.length];

	    String       xA[] = new String[1];
	    String        eA[] = new String[1];
	    for(int i=0; i<lt.length; i++) {
		SimpleDateFormat fmt = new SimpleDateFormat(lt[i]);
		xLOCA[i] = fmt.format(dlg) + " " + xMesgMenuLocal;
		 eLOC[i] = fmt.format(dlg) + " " + eMesgMenuLocal;
		fmt.setTimeZone(tzGMT);
		xGMTa[i] = fmt.format(dlg) + " " + xMesgMenuGMT;
		 eGMT[i] = fmt.format(dlg) + " " + eMesgMenuGMT;
	    }
	    DateFormat fmt = (DateFormat)dfltFormat.clone();
	    // The default format's label uses the same suffix rule as the list entries, so it can be
	    // checked against them.
	    String currLabel0 = fmt.format(dlg) + " " + (fmt.getTimeZone().equals(tzGMT)? xMesgMenuGMT : xMesgMenuLocal);
	    if (!StringX.hasElement(xLOCA, currLabel0)
		    && !StringX.hasElement(xGMTa, currLabel0))
		{
		// The extra entry is only added when the default format's label matches no listed label.
		// It is the bare formatted text with no suffix, and matchMenuLabel's final fallback
		// compares against exactly that form.
		xA[0] = eA[0] = fmt.format(dlg);
	    }
	    // Time mode has no locale-style formats, so slots 2, 3, 7 and 8 are empty to keep the
	    // ten-slot layout.
	    return new String[][]{
		xGMTa, xLOCA, new String[0], new String[0], xA,
		eGMT, eLOC, new String[0], new String[0], eA,
	    };
	} else {
	    String    xLOCA[] = new String[ls.length];
	    String    xGMTa[] = new String[ls.length];
	    String     eLOC[] = new String[ls.length];
	    String     eGMT[] = new String[ls.length];
	     
	    String    xdLOC[] = new String[ld.length];
	    String    xdGMT[] = new String[ld.length];
	    String     edLOC[] = new String[ld.length];
	    String     edGMT[] = new String[ld.length];

	    String       xA[] = new String[1];
	    String        eA[] = new String[1];
	    for(int i=0; i<ls.length; i++) {
		SimpleDateFormat fmt = new SimpleDateFormat(ls[i]);
		xLOCA[i] = fmt.format(dlg) + " " + xMesgMenuLocal;
		 eLOC[i] = fmt.format(dlg) + " " + eMesgMenuLocal;
		fmt.setTimeZone(tzGMT);
		xGMTa[i] = fmt.format(dlg) + " " + xMesgMenuGMT;
		 eGMT[i] = fmt.format(dlg) + " " + eMesgMenuGMT;
	    }
	    for(int i=0; i<ld.length; i++) {
		// The shared static format is cloned before setTimeZone so that the GMT switch does not
		// leak into later uses of ld.
		DateFormat fmt = (DateFormat)ld[i].clone();
		xdLOC[i] = fmt.format(dlg) + " " + xMesgMenuLocal;
		 edLOC[i] = fmt.format(dlg) + " " + eMesgMenuLocal;
		fmt.setTimeZone(tzGMT);
		xdGMT[i] = fmt.format(dlg) + " " + xMesgMenuGMT;
		 edGMT[i] = fmt.format(dlg) + " " + eMesgMenuGMT;
	    }
	    DateFormat fmt = (DateFormat)dfltFormat.clone();
	    String currLabel0 = fmt.format(dlg) + " " + (fmt.getTimeZone().equals(tzGMT)? xMesgMenuGMT : xMesgMenuLocal);
	    if (!StringX.hasElement(xLOCA, currLabel0)
		    && !StringX.hasElement(xGMTa, currLabel0)
		    && !StringX.hasElement(xdLOC, currLabel0)
		    && !StringX.hasElement(xdGMT, currLabel0))
		{
		xA[0] = eA[0] = fmt.format(dlg);
	    }
	    return new String[][]{
		xGMTa, xLOCA, xdGMT, xdLOC, xA,
		eGMT, eLOC, edGMT, edLOC, eA,
	    };
	}
    }

    public void buildMenuOption(Component comp, MuiInputee inputee, Object val, // context of object represented by this
	    PopupMenu popup, boolean needMenu, boolean setSensitive) {
	if (!menuOptions) return;

        Menu target = popup;
        if (needMenu) {
            // With needMenu the items go into a "Format" submenu whose enabled state follows
            // setSensitive. Without it they go straight into the popup after a separator.
            popup.add(target = new MuiMenu(xMesgMenuFormat));
            ((MuiMenu)target).setEnabled(setSensitive);
        } else {
	    popup.addSeparator();
	}
	 
	// Make menu options list
	String arrs[][] = buildMenuOptionLists();

	// Labels are joined as: default entry, local patterns, local locale styles, GMT patterns, then
	// the default entry again. elabels follows the same order, so each index pairs a translated
	// label with its untranslated one.
	String xlabels[] = StringX.concat(arrs[4], StringX.concat(arrs[1], StringX.concat(arrs[3], StringX.concat(arrs[0], arrs[4]))));
	String elabels[] = StringX.concat(arrs[9], StringX.concat(arrs[6], StringX.concat(arrs[8], StringX.concat(arrs[5], arrs[9]))));
	 
	// Removes the null slot left when the default entry was not created.
	xlabels = StringX.squeezeOutNulls(xlabels);
	elabels = StringX.squeezeOutNulls(elabels);

	// Determine the current format
	TimeZone tzGMT = TimeZone.getTimeZone("GMT");
	    Date dlg = new Date((long)0);
	DateFormat fmt = (DateFormat)dateFormat.clone();
	// Built from the current dateFormat with the untranslated suffix, so it is compared with
	// elabels and not with the translated text.
	String currLabel0 = fmt.format(dlg) + " " + (fmt.getTimeZone().equals(tzGMT)? eMesgMenuGMT : eMesgMenuLocal);

	// Build menu
	for(int i=0; i<xlabels.length; i++) {
            new MuiCheckboxMenuItem(comp, inputee, null,
                    xlabels[i], elabels[i], elabels[i].equals(currLabel0)).addTo(target);
	}
    }

    /**
     * Rebuilds the formats and returns the one whose menu label
     * matches the given label, or null if none does
     */
    public DateFormat matchMenuLabel(String currLabel) {
	Date d1 = new Date((long)0);
	TimeZone tzGMT = TimeZone.getTimeZone("GMT");

	if (mode == 't') {
	    for(int i=0; i<lt.length; i++) {
		SimpleDateFormat fmt = new SimpleDateFormat(lt[i]);
		// Local is tested before GMT for each pattern, and the first match returns a fresh format
		// instance.
		if ((fmt.format(d1) + " " + eMesgMenuLocal).equals(currLabel)) return fmt; 
		fmt.setTimeZone(tzGMT);
		if ((fmt.format(d1) + " " + eMesgMenuGMT).equals(currLabel)) return fmt; 
	    }
	} else {
	    for(int i=0; i<ls.length; i++) {
		SimpleDateFormat fmt = new SimpleDateFormat(ls[i]);
		if ((fmt.format(d1) + " " + eMesgMenuLocal).equals(currLabel)) return fmt; 
		fmt.setTimeZone(tzGMT);
		if ((fmt.format(d1) + " " + eMesgMenuGMT).equals(currLabel)) return fmt; 
	    }
	    for(int i=0; i<ld.length; i++) {
		// The shared static format is cloned before the GMT switch, for the same reason as in
		// buildMenuOptionLists.
		DateFormat fmt = (DateFormat)ld[i].clone();
		if ((fmt.format(d1) + " " + eMesgMenuLocal).equals(currLabel)) return fmt; 
		fmt.setTimeZone(tzGMT);
		if ((fmt.format(d1) + " " + eMesgMenuGMT).equals(currLabel)) return fmt; 
	    }
	}
	DateFormat fmt = (DateFormat)dfltFormat.clone();
	// Matches the suffix-free default entry, returning a clone so that later changes do not affect
	// dfltFormat.
	if (fmt.format(d1).equals(currLabel)) return fmt;
	return null;
    }

    public boolean processMenuOption(final Object obj, final Object o, final Object evt) {
        if (o instanceof MuiCheckboxMenuItem) {
	    // Nothing changes unless the label matches a rebuilt format; true tells the caller that
	    // dateFormat was replaced.
	    DateFormat ans = matchMenuLabel(((MuiCheckboxMenuItem)o).getScriptLabel0());
	    if (ans != null) { dateFormat = ans; return true; }
	}
	return false;
    }

}
