/*
 * Holds the program-wide look settings as public static fields that other code reads directly:
 * colors, fonts, date formats, field widths and tooltip timing. The static initializer passes a
 * new instance to parmsListAndLoad. That instance's constructor, on Linux only and only once, puts
 * in a darker background and larger fonts before anything is loaded. getSavee copies the current
 * statics into the instance fields of a fresh object, and setParmsSaveee writes such a copy back
 * into the statics, so the two must list the same fields. Settings that have no instance field are
 * left out of that round trip.
 */
import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

//-----------------------------------------------------------------------------
class MuiStyle1 extends MuiParms {

 //-----------------------------------------------------
 public static Color backColor       =new Color(192,192,192);
 public static Color modalBackColor  =new Color(216,216,192);
 public static Color noteBackColor   =new Color(0,160,0);
 public static Color foreColor       =Color.black;
 public static Color inactiveForeColor     =new Color(128,128,128); // Controllable 'gray'
 public static Color warnhighlightColor    =Color.red; // controllable alert color
 public static Color cautionhighlightColor =new Color(225,110,60); // controllable caution color
 public static Color notehighlightColor    =new Color(0,128,0); // controllable green note color
 public static Color activityhighlightColor=new Color(160,0,128); // controllable purple activity color
 public static Color hyperlinkColor        =Color.blue;
 public static Color inuseForeColor        =new Color(0,0,0); // controllable 
 public static Color viewonlyForeColor     =new Color(16,16,16);
 public static Color scrollBackColor       =new Color(224,224,224);// controllable 
 public static Color focusBackColor        =new Color(152,152,255);
 public static Color activeBackColor       =new Color(255,255,255);
 public static Color viewonlyBackColor     =new Color(208,208,208);
 public static Color inactiveBackColor     =new Color(200,200,200);
 public static Color scrollpadColor        =Color.red;
 /**
  * Color.darker scales each channel by 0.7 and truncates, so red gives (178,0,0), green gives
  * (0,178,0) and blue gives (0,0,178).
  */
 public static Color redDataColor          =Color.red.darker();
 public static Color greenDataColor        =Color.green.darker();
 public static Color blueDataColor         =Color.blue.darker();
 public static Color cyanDataColor         =ColorX.darker2(Color.cyan);
 public static Color magentaDataColor      =ColorX.darker2(Color.magenta);
 public static Color yellowDataColor       =ColorX.darker2(Color.yellow);
 public static Color toolTipForeColor      =new Color(0,0,0);
 public static Color toolTipBackColor      =new Color(255,255,128);

 /**
  * These accessibility flags have no instance field, so getSavee never records them and
  * setParmsSaveee never restores them. The same holds for the three flags below.
  */
 public static boolean accessibleDefaultColors=false;
 public static boolean accessiblePreferPeerWidgets=false;

 //-----------------------------------------------------
 public static boolean accessibleDefaultFonts=false;
 public static boolean accessibleShowPasswords=false;
 public static boolean accessibleSlowTwinkles=false;
 public static Font _tableFont     =new Font("Dialog", Font.PLAIN, 10);
 public static Font _smallLabelFont     =new Font("Dialog", Font.PLAIN, 9);
 public static Font _labelFont     =new Font("Dialog", Font.PLAIN, 11);
 public static Font _largeLabelFont=new Font("Dialog", Font.PLAIN, 13);
 public static Font _inputFont     =new Font("Dialog", Font.PLAIN, 11);
 public static Font _largeInputFont=new Font("Dialog", Font.PLAIN, 13);
 public static Font _dividerFont   =new Font("SansSerif", Font.PLAIN, 10);
 public static Font _hintFont      =new Font("SansSerif", Font.PLAIN, 9);
 public static Font _fixedFont     =new Font("Monospaced", Font.PLAIN, 10);
 public static Font _largeFixedFont=new Font("Monospaced", Font.PLAIN, 12);
 public static Font _menuFont      =new Font("Helvetica", Font.PLAIN, 11);
 public static Font _tabFont       =new Font("Dialog", Font.PLAIN, 11);
 public static Font _smallTabFont  =new Font("Dialog", Font.PLAIN, 10);
 public static Font _smallestTabFont  =new Font("Dialog", Font.PLAIN, 9);
 public static Font _mesgFont      =new Font("SansSerif", Font.PLAIN, 10);
 public static Font _largeMesgFont =new Font("SansSerif", Font.PLAIN, 13);
 public static Font _toolTipFont   =new Font("SansSerif", Font.PLAIN,  8);
 public static Font _btnFont       =new Font("Dialog", Font.PLAIN, 11);
 public static Font _smallBtnFont  =new Font("Dialog", Font.PLAIN, 9);
 public static Font _tinyBtnFont   =new Font("Dialog", Font.PLAIN, 7);

 /**
  * All three use Locale.US. timeFormat renders 7 ms past 14:05:09 as 14:05:09.007, and dateFormat
  * puts a dotted two-digit year, month and day in front of that. fileStampFormat packs the same
  * fields with only digits and underscores, with no colons or spaces.
  */
 public static DateFormat dateFormat=new SimpleDateFormat("yy.MM.dd HH:mm:ss.SSS", Locale.US);
 public static DateFormat timeFormat=new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
 public static DateFormat fileStampFormat=new SimpleDateFormat("yyMMdd_HHmmss_SSS", Locale.US);

 public static int windowPosition=116; // controllable location paramter

 public static int fltWidth=10; // field width of float
 public static int intWidth=10; // field width of int
 public static int strWidth=30; // field width of String

 /**
  * tipHideDelay works out to 8000, eight times tipShowDelay. Like the accessibility flags, these
  * three timing values have no saved copy.
  */
 public static int tipShowDelay=1000;
 public static int tipHideDelay=1000*8;
 public static double tipWordDelay=0.0D;

//--------------------------------------------------------------
//--------------------------------------------------------------
// saved copies of the static settings
 public Color abackColor ;
 /**
  * In this class these fields are set only by getSavee and read only by setParmsSaveee. An
  * instance built by the constructor alone leaves every one null or zero, and restoring from it
  * would copy those nulls and zeros into the statics.
  */
 public Color amodalBackColor ;
 public Color aforeColor ;
 public Color awarnhighlightColor ;
 public Color acautionhighlightColor ;
 public Color anotehighlightColor ;
 public Color anoteBackColor ;
 public Color aactivityhighlightColor ;
 public Color ahyperlinkColor ;
 public Color ascrollBackColor ;
 public Color afocusBackColor ;
 public Color ainactiveForeColor ;
 public Color ainuseForeColor ;
 public Color aviewonlyForeColor ;
 public Color ainactiveBackColor ;
 public Color aactiveBackColor ;
 public Color aviewonlyBackColor ;
 public Color ascrollpadColor ;
 public Color aredDataColor ;
 public Color agreenDataColor ;
 public Color ablueDataColor ;
 public Color acyanDataColor ;
 public Color amagentaDataColor ;
 public Color ayellowDataColor ;
 public Color atoolTipBackColor ;
 public Color atoolTipForeColor ;

 public Font atableFont ;
 public Font asmallLabelFont ;
 public Font alabelFont ;
 public Font alargeLabelFont ;
 public Font ainputFont ;
 public Font alargeInputFont ;
 public Font adividerFont ;
 public Font ahintFont ;
 public Font afixedFont ;
 public Font alargeFixedFont ;
 public Font amenuFont ;
 public Font atabFont ;
 public Font asmallTabFont ;
 public Font asmallestTabFont ;
 public Font amesgFont ;
 public Font alargeMesgFont ;
 public Font atoolTipFont ;
 public Font abtnFont ;
 public Font asmallBtnFont ;
 public Font atinyBtnFont ;

 /**
  * A copy holds the same DateFormat objects as the statics, not duplicates, so formatting through
  * either one uses a single shared formatter.
  */
 public DateFormat adateFormat;
 public DateFormat atimeFormat;
 public DateFormat afileStampFormat;

 /**
  * These ints are copied by value, so changing a static after getSavee leaves an earlier copy
  * unchanged.
  */
 public int awindowPosition;
 public int afltWidth;
 public int aintWidth;
 public int astrWidth;

 //--------------------------------------------------------------
 //--------------------------------------------------------------
 // register and load the saved parameters
 private static boolean linuxDefaultsSet;
 static { parmsListAndLoad(new MuiStyle1()); }

 //--------------------------------------------------------------
 public MuiStyle1() {
  //------------------------------------------------------
  // Linux gets a darker background and larger fonts

  if (WinPeer.isLinux() && !linuxDefaultsSet) {
   // The flag is static and is set before the overrides. Every later construction, including the
   // one inside getSavee, therefore skips this block and cannot reapply the Linux defaults over
   // values set since.
   linuxDefaultsSet=true;
   // These run only on the first construction, the instance made in the static block, before saved
   // values are loaded. Table, divider and fixed fonts are not overridden and keep the sizes declared
   // above.
   backColor=new Color(176,176,176);                          // @! Linux
   // Most Linux sizes are one point larger than the declared ones: for example, _labelFont goes
   // from 11 to 12 and _tinyBtnFont from 7 to 8. _mesgFont goes from 10 to 12, and _smallTabFont
   // is reassigned at its same size of 10.
   _smallLabelFont=new Font("Dialog", Font.PLAIN, 10);      // @! Linux
   _labelFont=new Font("Dialog", Font.PLAIN, 12);      // @! Linux
   _largeLabelFont=new Font("Dialog", Font.PLAIN, 14);      // @! Linux
   _inputFont=new Font("Dialog", Font.PLAIN, 12);      // @! Linux
   _largeInputFont=new Font("Dialog", Font.PLAIN, 14);      // @! Linux
   _hintFont =new Font("SansSerif", Font.PLAIN,10);      // @! Linux
   _menuFont =new Font("Helvetica", Font.PLAIN, 12);      // @! Linux
   _tabFont =new Font("Dialog", Font.PLAIN, 12);      // @! Linux
   _smallTabFont =new Font("Dialog", Font.PLAIN, 10);      // @! Linux
   _smallestTabFont =new Font("Dialog", Font.PLAIN, 10);      // @! Linux
   _mesgFont =new Font("SansSerif", Font.PLAIN, 12);      // @! Linux
   _largeMesgFont =new Font("SansSerif", Font.PLAIN, 14);      // @! Linux
   _btnFont =new Font("Dialog", Font.PLAIN, 12);      // @! Linux
   _smallBtnFont =new Font("Dialog", Font.PLAIN, 10);      // @! Linux
   _tinyBtnFont =new Font("Dialog", Font.PLAIN, 8);      // @! Linux
   _toolTipFont =new Font("SansSerif", Font.PLAIN,  9);  // @! Linux
  }

 }

 //-----------------------------------------------------------------------------
 public Object getParmsSaveee() { return getSavee(); }
 //-----------------------------------------------------------------------------
 public static Object getSavee() {

  // The constructor applies the Linux defaults only once, before loading, so the statics read below
  // keep their current values.
  MuiStyle1 amuiStyle1=new MuiStyle1();

  // Each assignment here has a matching one in setParmsSaveee and a matching instance field. A new
  // static setting needs all three, or it drops out of the copy without any error.
  amuiStyle1.abackColor=backColor ;
  amuiStyle1.amodalBackColor=modalBackColor ;
  amuiStyle1.aforeColor =foreColor ;
  amuiStyle1.awarnhighlightColor =warnhighlightColor ;
  amuiStyle1.acautionhighlightColor =cautionhighlightColor ;
  amuiStyle1.anotehighlightColor=notehighlightColor ;
  amuiStyle1.anoteBackColor =noteBackColor ;
  amuiStyle1.aactivityhighlightColor =activityhighlightColor ;
  amuiStyle1.ahyperlinkColor =hyperlinkColor ;
  amuiStyle1.ascrollBackColor =scrollBackColor ;
  amuiStyle1.afocusBackColor =focusBackColor ;
  amuiStyle1.ainactiveForeColor =inactiveForeColor ;
  amuiStyle1.ainuseForeColor =inuseForeColor ;
  amuiStyle1.aviewonlyForeColor =viewonlyForeColor ;
  amuiStyle1.ainactiveBackColor =inactiveBackColor ;
  amuiStyle1.aactiveBackColor =activeBackColor ;
  amuiStyle1.aviewonlyBackColor =viewonlyBackColor ;
  amuiStyle1.ascrollpadColor =scrollpadColor ;
  amuiStyle1.aredDataColor =redDataColor ;
  amuiStyle1.agreenDataColor =greenDataColor ;
  amuiStyle1.ablueDataColor =blueDataColor ;
  amuiStyle1.acyanDataColor =cyanDataColor ;
  amuiStyle1.amagentaDataColor =magentaDataColor ;
  amuiStyle1.ayellowDataColor =yellowDataColor ;
  amuiStyle1.atoolTipBackColor =toolTipBackColor ;
  amuiStyle1.atoolTipForeColor =toolTipForeColor ;

  // Fonts and colors are copied as references to the current objects, so the copy keeps whatever
  // faces the Linux block or a restore last set.
  amuiStyle1.atableFont=_tableFont ;
  amuiStyle1.asmallLabelFont=_smallLabelFont ;
  amuiStyle1.alabelFont=_labelFont ;
  amuiStyle1.alargeLabelFont=_largeLabelFont ;
  amuiStyle1.ainputFont=_inputFont ;
  amuiStyle1.alargeInputFont=_largeInputFont ;
  amuiStyle1.adividerFont=_dividerFont ;
  amuiStyle1.ahintFont=_hintFont ;
  amuiStyle1.afixedFont=_fixedFont ;
  amuiStyle1.alargeFixedFont=_largeFixedFont ;
  amuiStyle1.amenuFont=_menuFont ;
  amuiStyle1.atabFont=_tabFont ;
  amuiStyle1.asmallTabFont=_smallTabFont ;
  amuiStyle1.asmallestTabFont=_smallestTabFont ;
  amuiStyle1.amesgFont=_mesgFont ;
  amuiStyle1.alargeMesgFont=_largeMesgFont ;
  amuiStyle1.atoolTipFont=_toolTipFont ;
  amuiStyle1.abtnFont=_btnFont ;
  amuiStyle1.asmallBtnFont=_smallBtnFont ;
  amuiStyle1.atinyBtnFont=_tinyBtnFont ;

  amuiStyle1.adateFormat=dateFormat;
  amuiStyle1.atimeFormat=timeFormat;
  amuiStyle1.afileStampFormat=fileStampFormat;

  amuiStyle1.awindowPosition=windowPosition;
  amuiStyle1.afltWidth=fltWidth;
  amuiStyle1.aintWidth=intWidth;
  amuiStyle1.astrWidth=strWidth;

  // The result is typed Object so that getParmsSaveee can return it unchanged.
  return amuiStyle1;
 }
 //-----------------------------------------------------------------------------
 public void setParmsSaveee(Object savee) {
  //-----------------------------------------------------
  MuiStyle1 amuiStyle1=(MuiStyle1)savee;

  // The argument must be a MuiStyle1. Any other type fails the cast with ClassCastException, and
  // null fails with NullPointerException on the first field read. Both happen before any static is
  // changed.
  backColor =amuiStyle1.abackColor ;
  modalBackColor=amuiStyle1.amodalBackColor ;
  foreColor =amuiStyle1.aforeColor ;
  warnhighlightColor =amuiStyle1.awarnhighlightColor ;
  cautionhighlightColor =amuiStyle1.acautionhighlightColor ;
  notehighlightColor =amuiStyle1.anotehighlightColor ;
  noteBackColor =amuiStyle1.anoteBackColor ;
  activityhighlightColor =amuiStyle1.aactivityhighlightColor ;
  hyperlinkColor =amuiStyle1.ahyperlinkColor ;
  scrollBackColor =amuiStyle1.ascrollBackColor ;
  focusBackColor =amuiStyle1.afocusBackColor ;
  inactiveForeColor =amuiStyle1.ainactiveForeColor ;
  inuseForeColor =amuiStyle1.ainuseForeColor ;
  viewonlyForeColor =amuiStyle1.aviewonlyForeColor ;
  inactiveBackColor =amuiStyle1.ainactiveBackColor ;
  activeBackColor =amuiStyle1.aactiveBackColor ;
  viewonlyBackColor =amuiStyle1.aviewonlyBackColor ;
  scrollpadColor =amuiStyle1.ascrollpadColor ;
  redDataColor =amuiStyle1.aredDataColor ;
  greenDataColor =amuiStyle1.agreenDataColor ;
  blueDataColor =amuiStyle1.ablueDataColor ;
  cyanDataColor =amuiStyle1.acyanDataColor ;
  magentaDataColor =amuiStyle1.amagentaDataColor ;
  yellowDataColor =amuiStyle1.ayellowDataColor ;
  toolTipBackColor =amuiStyle1.atoolTipBackColor ;
  toolTipForeColor =amuiStyle1.atoolTipForeColor ;

  //-----------------------------------------------------
  _tableFont=amuiStyle1.atableFont ;
  // The font fields are assigned back in the same order getSavee read them, one static per
  // instance field.
  _smallLabelFont=amuiStyle1.asmallLabelFont ;
  _labelFont=amuiStyle1.alabelFont ;
  _largeLabelFont=amuiStyle1.alargeLabelFont ;
  _inputFont=amuiStyle1.ainputFont ;
  _largeInputFont=amuiStyle1.alargeInputFont ;
  _dividerFont=amuiStyle1.adividerFont ;
  _hintFont=amuiStyle1.ahintFont ;
  _fixedFont=amuiStyle1.afixedFont ;
  _largeFixedFont=amuiStyle1.alargeFixedFont ;
  _menuFont=amuiStyle1.amenuFont ;
  _tabFont=amuiStyle1.atabFont ;
  _smallTabFont=amuiStyle1.asmallTabFont ;
  _smallestTabFont=amuiStyle1.asmallestTabFont ;
  _mesgFont=amuiStyle1.amesgFont ;
  _largeMesgFont=amuiStyle1.alargeMesgFont ;
  _toolTipFont=amuiStyle1.atoolTipFont ;
  _btnFont=amuiStyle1.abtnFont ;
  _smallBtnFont=amuiStyle1.asmallBtnFont ;
  _tinyBtnFont=amuiStyle1.atinyBtnFont ;

  // After a restore, the statics point at the copy's own DateFormat objects, so the copy and the
  // live settings share them from then on.
  dateFormat=amuiStyle1.adateFormat;
  timeFormat=amuiStyle1.atimeFormat;
  fileStampFormat=amuiStyle1.afileStampFormat;

  // The widths and window position come back last. Settings with no instance field, namely the
  // accessibility flags and tooltip delays, keep their current values through a restore.
  windowPosition=amuiStyle1.awindowPosition;
  fltWidth=amuiStyle1.afltWidth;
  intWidth=amuiStyle1.aintWidth;
  strWidth=amuiStyle1.astrWidth;

 }
 //-----------------------------------------------------------------------------
}
