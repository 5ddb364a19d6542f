/*
 * Converts a double stored in a fixed time reference unit to and from text in a display unit the
 * user picks, which may be a time period or a frequency. The constructor fixes the reference unit
 * and its scale. The display unit and its scale change when a units menu item built by
 * buildMenuOption is handled by processMenuOption. Conversions go through toApp (stored to
 * displayed) or fromApp (displayed to stored), which scale by the two units' factors and take the
 * reciprocal for frequency units, while the inherited double formatter does the text formatting
 * and parsing.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;

//----------------------------------------------------------------------
// MoiStrDblTime
//
/**
* double interpretation with time menu option of the value string format
**/

class MoiStrDblTime extends MoiStrDbl implements Cloneable, Serializable
{
  /**
   * Time-period unit flags are single bits inside the low 16 bits covered by ALLPERIOD, so a set
   * of allowed units can be built by ORing them together.
   */
  public static final int NANOSEC   = 0x00000040;
  public static final int MICROSEC  = 0x00000001;
  public static final int MILLISEC  = 0x00000002;
  public static final int SECONDS   = 0x00000004;
  public static final int MINUTES   = 0x00000008;
  public static final int HOURS     = 0x00000010;
  public static final int DAYS      = 0x00000020;
  public static final int ALLPERIOD = 0x0000FFFF;
  
  /**
   * Frequency unit flags are single bits whose OR is exactly ALLFREQ; a display unit with any of
   * these bits makes toApp and fromApp take the reciprocal.
   */
  public static final int PERSEC    = 0x00020000;
  public static final int HERTZ     = 0x00040000;
  public static final int KILOHERTZ = 0x00080000;
  public static final int MEGAHERTZ = 0x00100000;
  public static final int GIGAHERTZ = 0x00200000;
  public static final int ALLFREQ   = 0x003E0000;

  /**
   * English labels that are never localized; they serve as script labels so that processMenuOption
   * can match a chosen item whatever the display language.
   */
  static String eMesgMenuNanoSec = "nanoseconds";
  static String eMesgMenuMicroSec = "microseconds";
  static String eMesgMenuMilliSec = "milliseconds";
  static String eMesgMenuSec     = "seconds";
  static String eMesgMenuMin     = "minutes";
  static String eMesgMenuHour    = "hours";
  static String eMesgMenuDay     = "days";
  static String eMesgMenuPerSec  = "per second";
  static String eMesgMenuHertz     = "cycles per second";
  static String eMesgMenuKiloHertz = "kilocycles per second";
  static String eMesgMenuMegaHertz = "megacycles per second";
  static String eMesgMenuGigaHertz = "gigacycles per second";

  /**
   * Short unit suffixes returned by unitsStr; these defaults are replaced with localized text in
   * the static block.
   */
  static String xMesgNanoSec     = "nsec.";
  static String xMesgMicroSec    = "\u00B5sec.";
  static String xMesgMilliSec    = "msec.";
  static String xMesgSec         = "sec.";
  static String xMesgMin         = "min.";
  static String xMesgHour        = "hr.";
  static String xMesgDay         = "day";
  static String xMesgPerSec      = "per sec.";
  static String xMesgHertz     = "Hz";
  static String xMesgKiloHertz = "kHz";
  static String xMesgMegaHertz = "MHz";
  static String xMesgGigaHertz = "GHz";

  static String xMesgMenuNanoSec = "nanoseconds";
  static String xMesgMenuMicroSec = "microseconds";
  static String xMesgMenuMilliSec = "milliseconds";
  static String xMesgMenuSec     = "seconds";
  static String xMesgMenuMin     = "minutes";
  static String xMesgMenuHour    = "hours";
  static String xMesgMenuDay     = "days";
  static String xMesgMenuPerSec  = "per second";
  static String xMesgMenuHertz     = "cycles per second";
  static String xMesgMenuKiloHertz = "kilocycles per second";
  static String xMesgMenuMegaHertz = "megacycles per second";
  static String xMesgMenuGigaHertz = "gigacycles per second";

  /**
   * This block must stay above the label arrays: Java runs static initializers in textual order,
   * so the arrays copy the strings only after they have been localized.
   */
  static
  {
    MoiFrases frases = new MoiFrases("MoiStrDblTime");

    xMesgNanoSec     = frases.units("nsec.");
    xMesgMicroSec    = frases.units("\u00B5sec.");
    xMesgMilliSec    = frases.units("msec.");
    xMesgSec         = frases.units("sec.");
    xMesgMin         = frases.units("min.");
    xMesgHour        = frases.units("hr.");
    xMesgDay         = frases.units("day");
    xMesgPerSec      = frases.units("per sec.");
    xMesgHertz       = frases.units("Hz");
    xMesgKiloHertz   = frases.units("kHz");
    xMesgMegaHertz   = frases.units("MHz");
    xMesgGigaHertz   = frases.units("GHz");

    xMesgMenuNanoSec = frases.units("nanoseconds");
    xMesgMenuMicroSec = frases.units("microseconds");
    xMesgMenuMilliSec = frases.units("milliseconds");
    xMesgMenuSec     = frases.units("seconds");
    xMesgMenuMin     = frases.units("minutes");
    xMesgMenuHour    = frases.units("hours");
    xMesgMenuDay     = frases.units("days");
    xMesgMenuPerSec  = frases.units("per second");
    xMesgMenuHertz   = frases.units("cycles per second");
    xMesgMenuKiloHertz = frases.units("kilocycles per second");
    xMesgMenuMegaHertz = frases.units("megacycles per second");
    xMesgMenuGigaHertz = frases.units("gigacycles per second");
  }


  // localized menu labels
  static String[] lx = new String[] 
  {
    xMesgMenuNanoSec, xMesgMenuMicroSec, xMesgMenuMilliSec, xMesgMenuSec, 
    xMesgMenuPerSec, xMesgMenuMin, xMesgMenuHour, xMesgMenuDay, 
    xMesgMenuHertz, xMesgMenuKiloHertz, xMesgMenuMegaHertz, xMesgMenuGigaHertz	
  };

  // english menu labels, used as script labels
  static String[] le = new String[]
  {
    eMesgMenuNanoSec, eMesgMenuMicroSec, eMesgMenuMilliSec, eMesgMenuSec, 
    eMesgMenuPerSec, eMesgMenuMin, eMesgMenuHour, eMesgMenuDay,
    eMesgMenuHertz, eMesgMenuKiloHertz, eMesgMenuMegaHertz, eMesgMenuGigaHertz
  };

  // unit flags matching the menu labels
  static int[] lv = new int[]
  {
    NANOSEC, MICROSEC, MILLISEC, SECONDS, 
    PERSEC, MINUTES, HOURS, DAYS,
    HERTZ, KILOHERTZ, MEGAHERTZ, GIGAHERTZ
  };

  /**
   * Bitmask of units offered in the menu; each lv entry is listed only if its bit is set here.
   */
  private int allowunits;
  /**
   * Current display unit, normally a single flag; a combined or unknown value scales by 1 and gets
   * an empty suffix.
   */
  private int isunits;
  /**
   * Unit of the stored value, kept to a time unit by the constructor check; refscale and
   * isunitscale cache unitScaling results so conversions need no switch.
   */
  private int refunits;
  private double refscale;
  private double isunitscale;
  /**
   * Step size in reference units that parsed values are truncated to; zero or a negative value
   * turns truncation off.
   */
  private double minSigRefValue = 0.0;


  public MoiStrDblTime(int iDigits, int fDigits, int uc, int allow, int units,
			int refunits)
  {
    this(iDigits, fDigits, uc, 0., allow, units, refunits);
  }

  /**
   * Throws IllegalArgumentException if refunits has a frequency bit, because toApp and fromApp
   * invert only on the display side; the check runs after the fields are assigned.
   */
  public MoiStrDblTime(int iDigits, int fDigits, int uc, double minSigRefValue,
                        int allow, int units, int refunits)
  {
    super(iDigits, fDigits, uc);

    allowunits = allow;
    isunits = units;
    this.refunits = refunits;

    refscale = unitScaling(refunits);
    isunitscale = unitScaling(isunits);

    this.minSigRefValue = minSigRefValue;

    if ((refunits & ALLFREQ) != 0) {throw new IllegalArgumentException();}
  }

  /**
   * Returns seconds per unit for time flags, and for frequency flags the period in seconds of one
   * unit (kilohertz gives 0.001). Only an exact single flag matches; anything else yields 1.
   */
  private double unitScaling(int units)
  {
    switch (units)
    {
      case MICROSEC:
        return 0.000001;
      case MILLISEC:
        return 0.001;
      case SECONDS:
        return 1.;
      case MINUTES:
        return 60.;
      case HOURS:
        return 3600.;
      case DAYS:
        return 86400.;
      case NANOSEC:
        return 0.000000001;
      case PERSEC:
        return 1.;
      case HERTZ:
        return 1.;
      case KILOHERTZ:
        return 0.001;
      case MEGAHERTZ:
        return 0.000001;
      case GIGAHERTZ:
        return 0.000000001;
      default:
        return 1.;
    }
  }

  public String baseStr(Object fo)
  {
    return unitsStr(isunits);
  }

  public String refStr(Object fo)
  {
    return unitsStr(refunits);
  }

  /**
   * Maps a single unit flag to its localized suffix; combined or unknown flags give an empty
   * string.
   */
  protected String unitsStr(int units)
  {
    switch (units)
    {
      case MICROSEC:
        return xMesgMicroSec;
      case MILLISEC:
        return xMesgMilliSec;
      case SECONDS:
        return xMesgSec;
      case MINUTES:
        return xMesgMin;
      case HOURS:
        return xMesgHour;
      case DAYS:
        return xMesgDay;
      case NANOSEC:
        return xMesgNanoSec;
      case PERSEC:
        return xMesgPerSec;
      case HERTZ:
        return xMesgHertz;
      case KILOHERTZ:
        return xMesgKiloHertz;
      case MEGAHERTZ:
        return xMesgMegaHertz;
      case GIGAHERTZ:
        return xMesgGigaHertz;
      default:
        return "";
    }
  }

  /**
   * Stored to displayed: multiply by refscale, divide by isunitscale, then invert for frequency.
   * With a seconds reference, 0.002 shown in milliseconds gives 2; shown in kilohertz it gives 2,
   * which inverts to 0.5. A zero period shown as a frequency becomes positive infinity.
   */
  private double toApp(double dbl)
    throws IllegalArgumentException
  {
    double result = dbl * refscale / isunitscale;
    if ((isunits & ALLFREQ) != 0) {result = (result != 0) ? 1./result : Double.POSITIVE_INFINITY;}
    return result;
  }

  /**
   * Displayed to stored, undoing toApp: invert first for frequency, then scale. For example, 0.5
   * kilohertz inverts to 2, and 2 times 0.001 over 1 gives 0.002 seconds. A zero frequency is not
   * inverted, scales to zero and is then turned into positive infinity, meaning an infinite
   * period.
   */
  private double fromApp(double dbl)
    throws IllegalArgumentException
  {
    if ((isunits & ALLFREQ) != 0 && dbl != 0) {dbl = 1./dbl;}
    double result = dbl * isunitscale / refscale;
    if ((isunits & ALLFREQ) != 0 && result == 0.) {result = Double.POSITIVE_INFINITY;}
    return result;
  }

  public String valueStr(RefObj target)
    throws IllegalArgumentException
  {
    return super.format(toApp(getDblValue(target)));
  }

  public void strValue(String valueStr, RefObj target)
    throws NumberFormatException
  {
    double d = fromApp(super.parse(valueStr));

    // Truncates toward zero to a multiple of minSigRefValue: with a step of 0.001, 0.0027 becomes
    // 0.002 and -0.0027 becomes -0.002.
    if (minSigRefValue > 0.)
    {
      if (d >= 0.) {d = Math.floor( d / minSigRefValue ) * minSigRefValue;}
      else {d = Math.ceil( d / minSigRefValue ) * minSigRefValue;}
    }
    setDblValue(target, d);
  }

  public Object strValue(String valueStr)
    throws NumberFormatException
  {
    // Parses into a new holder so that callers get the converted reference value without having to
    // supply a target.
    RefDblVar dx = new RefDblVar(0.);
    strValue(valueStr, dx);
    return dx;
  }

  /**
   * appValue and valueApp do the same conversions as the text methods, but between holders and
   * with no parsing, formatting or truncation.
   */
  public void appValue(RefObj source, RefObj target)
    throws IllegalArgumentException
  {
    setDblValue(target, toApp(getDblValue(source)));
  }

  public void valueApp(RefObj source, RefObj target)
    throws IllegalArgumentException
  {
    setDblValue(target, fromApp(getDblValue(source)));
  }

  public void buildMenuOption(Component fobj, MuiInputee ownr,
      Object fo, PopupMenu pm, boolean tscript, boolean state)
  {
    super.buildMenuOption(fobj, ownr, fo, pm, tscript, state);

    Menu menu;

    // With tscript the units go into their own submenu, enabled according to state; otherwise they
    // are added to the popup itself after a separator.
    if (tscript)
    {
      menu = new MuiMenu(xMesgUnits);
      pm.add(menu);
      ((MuiMenu)menu).setEnabled(state);
    }
    else
    {
      menu = pm;
      pm.addSeparator();
    }

    for (int i = 0; i < lx.length; i++)
    {
      // Only allowed units are listed, in array order. The item matching the current display unit
      // starts checked, and each item carries its English label for processMenuOption to match.
      if ((lv[i] & allowunits) != 0)
      {
        MuiCheckboxMenuItem mi = new MuiCheckboxMenuItem(fobj, ownr, null, lx[i], le[i], (lv[i] == isunits));
        mi.addTo(menu);
      }
    }
  }

  /**
   * Matches the chosen item's script label against the English labels and switches the display
   * unit and its scale. refunits is left alone, so stored values keep their meaning and only how
   * they are shown changes. Anything that does not match goes to the superclass.
   */
  public boolean processMenuOption(Object fobj, Object fo, Object arg)
  {
    if (fo instanceof MuiCheckboxMenuItem)
    {
      String menulabel = ((MuiCheckboxMenuItem) fo).getScriptLabel0();
      for (int i = 0; i < le.length; i++)
      {
        if (le[i].equals(menulabel))
        {
          isunits = lv[i];
          isunitscale = unitScaling(isunits);

          return true;
        }
      }
    }
    return super.processMenuOption(fobj, fo, arg);
  }


  public double getRefscale() {return refscale;}
  public double getIsunitscale() {return isunitscale;}
  public int getIsunits() {return isunits;}
}
