/*
 * Converts long integers held in RefObj holders, read and written as RefInteger, to display text
 * and back, for a numeric control whose format is picked from a popup menu. Formatting picks radix
 * 2, 8, 10 or 16, then applies zero padding, a forced leading digit, an explicit plus, digit
 * grouping and a base suffix or 0x-style prefix, in that order. Parsing strips grouping and
 * honours the same prefix or suffix when the matching parse mode is set. buildMenuOption builds
 * checkbox items from the current fields, and processMenuOption maps a chosen item back onto those
 * fields, which the next valueStr call then uses.
 */
import java.awt.Component;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.io.Serializable;

/**
 * The mode fields parseBaseMode and showBaseMode hold a character code: 'x' for 0x-style prefixes,
 * 'b' for a "(base N)" suffix, or 0 for neither.
 */
class MoiStrLong extends MoiStr implements Cloneable, Serializable
  {
    /**
     * English menu keys; processMenuOption matches base, Leading 0 and Explicit + items by these,
     * so they stay fixed whatever language the translated labels use.
     */
    static String eMesgUnits        = "Units"         ;
    static String eMesgBase2        = "Base 2"        ;
    static String eMesgBase8        = "Base 8"        ;
    static String eMesgBase10       = "Base 10"       ;
    static String eMesgBase16UC     = "Base 16 U.C."  ;
    static String eMesgBase16lc     = "Base 16 l.c."  ;
    static String eMesgLeading0     = "Leading 0"     ;
    static String eMesgExplicitPlus = "Explicit +"    ;
    static String eMesgGrouping     = "Grouping"      ;
    static String eMesgDigit        = "digit"         ;
    static String eMesgDigits       = "digits"        ;
    static String eMesgPadTo        = "Pad To"        ;

    /**
     * Translated labels, filled in by the static block below; these empty initializers run first
     * and are replaced before the label arrays read them.
     */
    static String xMesgBases        = "" ;
    static String xMesgFormat       = "" ;
    static String xMesgUnits        = "" ;
    static String xMesgBase2        = "" ;
    static String xMesgBase8        = "" ;
    static String xMesgBase10       = "" ;
    static String xMesgBase16UC     = "" ;
    static String xMesgBase16lc     = "" ;
    static String xMesgLeading0     = "" ;
    static String xMesgExplicitPlus = "" ;
    static String xMesgGrouping     = "" ;
    static String xMesgDigit        = "" ;
    static String xMesgDigits       = "" ;
    static String xMesgPadTo        = "" ;

    static
      {
        // Each phrase is looked up with a context hint. This block must stay above the label
        // arrays, because static initializers run in textual order and the arrays copy whatever
        // the xMesg fields hold at that moment.
        MoiFrases phr = new MoiFrases ("MoiStrLong");
        xMesgBases        = phr.xyz ("base "     , "numeric control's suffix");
        xMesgFormat       = phr.xyz ("Format"    , "numeric control's menu"  );
        xMesgUnits        = phr.xyz (eMesgUnits        , "numeric control's menu"  );
        xMesgBase2        = phr.xyz (eMesgBase2        , "numeric control's menu"  );
        xMesgBase8        = phr.xyz (eMesgBase8        , "numeric control's menu"  );
        xMesgBase10       = phr.xyz (eMesgBase10       , "numeric control's menu"  );
        xMesgBase16UC     = phr.xyz (eMesgBase16UC     , "numeric control's menu"  );
        xMesgBase16lc     = phr.xyz (eMesgBase16lc     , "numeric control's menu"  );
        xMesgLeading0     = phr.xyz (eMesgLeading0     , "numeric control's menu"  );
        xMesgExplicitPlus = phr.xyz (eMesgExplicitPlus , "numeric control's menu"  );
        xMesgGrouping     = phr.xyz (eMesgGrouping     , "numeric control's menu"  );
        xMesgDigit        = phr.xyz (eMesgDigit        , "numeric control's menu"  );
        xMesgDigits       = phr.xyz (eMesgDigits       , "numeric control's menu"  );
        xMesgPadTo        = phr.xyz (eMesgPadTo        , "numeric control's menu"  );
    }

    /**
     * Parallel to englishBaseLabels and baseValues: index i gives the shown label, the matching
     * key and the base code.
     */
    private static String[] translatedBaseLabels
      = {
          xMesgBase2,
          xMesgBase8,
          xMesgBase10,
          xMesgBase16UC,
          xMesgBase16lc,
        };
    private static String[] englishBaseLabels
      = {
          eMesgBase2,
          eMesgBase8,
          eMesgBase10,
          eMesgBase16UC,
          eMesgBase16lc,
        };
    //  17 marks base 16 with upper case digits
    private static int[] baseValues
      = {
          2,
          8,
          10,
          17,
          16,
        };
    /**
     * Single-entry label arrays for the Leading 0 and Explicit + checkboxes, read at index 0 in
     * both menu methods.
     */
    protected static String[] translatedLeadingZeroLabels    = { xMesgLeading0,     };
    protected static String[] englishLeadingZeroLabels       = { eMesgLeading0,     };
    protected static String[] translatedExplicitPlusLabels   = { xMesgExplicitPlus, };
    protected static String[] englishExplicitPlusLabels      = { eMesgExplicitPlus, };

    //  high byte: grouping character, low byte: digits per group
    static final int GROUP_NONE     = 0;
    /**
     * Example: GROUP_COMMA3 is 11267 = 44*256 + 3, so group>>8 gives 44, the ',' character, and
     * group & 0xFF gives 3; GROUP_SPACE3 is 8195 = 32*256 + 3.
     */
    static final int GROUP_COMMA3   = 11267 ;
    static final int GROUP_COMMA4   = 11268 ;
    static final int GROUP_COMMA8   = 11272 ;
    static final int GROUP_PERIOD3  = 11779 ;
    static final int GROUP_PERIOD4  = 11780 ;
    static final int GROUP_PERIOD8  = 11784 ;
    static final int GROUP_SPACE3   = 8195  ;
    static final int GROUP_SPACE4   = 8196  ;
    static final int GROUP_SPACE8   = 8200  ;
    /**
     * Menu labels for grouping. Each pattern sits at the same index as its code in groupingValues,
     * and processMenuOption compares chosen labels against these exact strings.
     */
    static protected String groupingPatterns[]
        = {
            "############",
            "###,###,###,###",
            "###.###.###.###",
            "### ### ### ###",
            "####,####,####",
            "####.####.####",
            "#### #### ####",
            "####,########",
            "####.########",
            "#### ########",
          };
    static protected int groupingValues[]
        = {
            GROUP_NONE,
            GROUP_COMMA3,
            GROUP_PERIOD3,
            GROUP_SPACE3,
            GROUP_COMMA4,
            GROUP_PERIOD4,
            GROUP_SPACE4,
            GROUP_COMMA8,
            GROUP_PERIOD8,
            GROUP_SPACE8,
          };

    /**
     * Radix used for formatting and for plain parsing; it is 16 for both hex cases, and
     * uppercaseMode tells them apart.
     */
    protected byte  base;
    /**
     * Packed grouping code, one of the GROUP_ constants; GROUP_NONE turns grouping off.
     */
    protected short group=0;
    protected boolean explicitPlus=false;

    /**
     * Character code that selects how strValue reads a base marker: 'x', 'b' or 0.
     */
    private byte    parseBaseMode=0;
    /**
     * Character code that selects how valueStr marks the base: 'x' prefix, 'b' suffix, or 0 for
     * none.
     */
    private byte    showBaseMode=0;
    private boolean uppercaseMode=false;
    /**
     * Minimum digit count for valueStr, where 0 means no padding; it is set from padDigitsForValue
     * or directly from a Pad To menu item.
     */
    private byte    forcedigits=0;
    /**
     * Prefix cached by setPrefix; it must be refreshed whenever base, uppercaseMode or
     * showBaseMode changes.
     */
    private String  prefix0x="";
    /**
     * Magnitude of the value given at construction. When nonzero, the menu offers a Leading 0
     * toggle sized to it instead of the Pad To list.
     */
    private long    padDigitsForValue=0;
    /**
     * When true, valueStr puts a 0 in front of output that starts with a letter, so hex "ff"
     * becomes "0ff".
     */
    private boolean forceInitialDigit=false;
    /**
     * This string holds 32 zeros.
     */
    private final String padDigits="00000000000000000000000000000000";

    public
    MoiStrLong
            (int    baseP
            ,boolean uppercase
            )
      {
        // This constructor leaves padding, grouping and both modes at their field defaults, so
        // prefix0x stays empty.
        base=(byte)baseP;
        uppercaseMode=uppercase;
      }

    public
    MoiStrLong
            (int    baseP
            )
      {
        // Defaults to lowercase digits.
        this(baseP,false);
      }

    public
    MoiStrLong
            ()
      {
        // Decimal, lowercase, with no padding.
        this(10,false);
      }

    public
    MoiStrLong
            (int     base_
            ,long    value
            ,boolean uppercase_
            )
      {
        // Delegates with parse and show modes both 0, so no base prefix or suffix is read or
        // written.
        this(base_,value,uppercase_,0,0);
      }

    public
    MoiStrLong
            (int base_
            ,long value
            ,boolean uppercase_
            ,int parseBaseMode_
            ,int showBaseMode_
            )
      {
        // Grouping defaults to GROUP_NONE.
        this(base_,value,uppercase_,0,parseBaseMode_,showBaseMode_);
      }

    public
    MoiStrLong
            (int     base_
            ,long    value
            ,boolean uppercase_
            ,int     group_
            ,int     parseBaseMode_
            ,int     showBaseMode_
            )
      {
        base=(byte)base_;
        uppercaseMode=uppercase_;
        // The magnitude sizes the pad width. setupPadDigitsForValue below reads it together with
        // base, so both must be set first.
        padDigitsForValue=Math.abs(value);
        parseBaseMode=(byte)parseBaseMode_;
        showBaseMode =(byte)showBaseMode_ ;
        group=(short)group_;
        // Only a positive value turns padding on: zero leaves forcedigits at 0 and a negative
        // value clears it. Example: value 255 in base 16 gives forcedigits 2, so 10 shows as 0a.
        setupPadDigitsForValue(value>0);
        // Called last because setPrefix depends on base, uppercaseMode and showBaseMode.
        setPrefix();
      }

    public
    MoiStrLong
            (int     base_
            ,long    value
            ,boolean uppercase_
            ,int     group_
            ,int     parseBaseMode_
            ,int     showBaseMode_
            ,boolean explicitPlus_
            )
      {
        this
              (base_
              ,value
              ,uppercase_
              ,group_
              ,parseBaseMode_
              ,showBaseMode_
              );
        // Set after delegation, since the six-argument constructor leaves explicitPlus false.
        explicitPlus=explicitPlus_;
      }

    /**
     * Sets the forced digit count to the number of digits of
     * padDigitsForValue in the current base, or clears it.
     *
     * @param    padToValue          true to pad, false to clear
     */
    private
    void
    setupPadDigitsForValue
            (boolean padToValue
            )
      {
        // With no construction value there is nothing to size from, so the current forcedigits,
        // possibly set by a Pad To item, is kept.
        if (padDigitsForValue==0)
          {
            return;
          }
        if (!padToValue)
          {
            forcedigits=0;
            return;
          }
        // The digit count of v in base b is ceil(log(v+1)/log(b)). Example: 255 in base 10 gives
        // log 256 / log 10, about 2.41, ceiling 3; in base 16 it gives exactly 2.
        forcedigits
          =(byte)(int)
           Math.ceil(Math.log(padDigitsForValue+1.0)/Math.log(base));
      }

    /**
     * Use this rather than setting the modes directly, so prefix0x stays in step with them.
     */
    void
    setParseShow0x
            (int parseBaseMode_
            ,int showBaseMode_
            )
      {
        parseBaseMode=(byte)parseBaseMode_;
        showBaseMode =(byte)showBaseMode_ ;
        setPrefix();
      }

    void
    setBase
            (int base_
            )
      {
        base=(byte)base_;
        // Recomputes the pad width for the new base if padding is on; for example, 255 needs 3
        // digits in base 10 but 8 in base 2.
        setupPadDigitsForValue(forcedigits!=0);
        setPrefix();
      }

    void
    setAlwaysShowInitialDigit
            (boolean alwaysShowInitialDigit
            )
      {
        forceInitialDigit=alwaysShowInitialDigit;
      }

    private
    void
    setPrefix
            ()
      {
        // Any base other than 2, 8 and 16, and any show mode other than 'x', leaves the prefix
        // empty.
        prefix0x="";
        if (showBaseMode==(byte)'x')
          {
            switch (base)
              {
                case 2 : prefix0x="0b"; break;
                case 8 : prefix0x="0o"; break;
                case 16: prefix0x=(uppercaseMode)
                                  ?"0X"
                                  :"0x"
                                  ;
                           break;
              }
          }
      }

    /**
     * Convert the integer held by obj to a string to display on the screen.
     *
     * @param    obj                 a  RefObj
     */
    @Override
    public
    String
    valueStr
            (Object obj
            ) 
      {
        // Any holder that is not a RefObj, null included, is rejected.
        if (!(obj instanceof RefObj))
          {
            throw new IllegalArgumentException();
          }
        return valueStr((RefObj)obj);
      }
    public
    String
    valueStr
            (RefObj integr
            ) 
            throws IllegalArgumentException
      {
        // Read through RefInteger; any other RefObj type becomes IllegalArgumentException.
        long r=getLongValue(integr);
        String str="";
        // Long.toBinaryString, toOctalString and toHexString print negative values as unsigned
        // two's complement without a '-', so only base 10 output can carry a sign; the padding
        // steps below rely on this.
        switch (base)
          {
            case  2: str=Long.toBinaryString(r);       break;
            case  8: str=Long.toOctalString (r);       break;
            case 10: str=Long.toString      (r);       break;
            case 16: String ptstr=Long.toHexString(r);
                     str=(uppercaseMode)
                         ?(ptstr.toUpperCase())
                         :(ptstr.toLowerCase());       break;
          }
        // Padding applies to the digits only: the sign is removed, zeros are added on the left,
        // and the sign is put back. Example: -5 with forcedigits 3 in base 10 gives -005.
        if (forcedigits!=0)
          {
            if (str.startsWith("-"))
              {
                str=str.substring(1);
              }
            str=StringX.padLeft(str,forcedigits,'0');
            if ((r<0)&&(base==10))
              {
                str="-"+str;
              }
          }
        if (forceInitialDigit)
          {
            if (str.startsWith("-"))
              {
                str=str.substring(1);
              }
            // Only the first character is tested, so decimal or zero-padded text is left
            // unchanged.
            if (!Character.isDigit(str.charAt(0)))
              {
                str="0"+str;
              }
            if ((r<0)&&(base==10))
              {
                str="-"+str;
              }
          }
        // Zero and negative values never get a '+'.
        if ((explicitPlus)&&(r>0))
          {
            str="+"+str;
          }
        // Grouping runs after the sign and padding and before the base marker, so the 0x prefix or
        // the base suffix is never split up.
        if (group!=GROUP_NONE)
          {
            str=StringX.addGroupingCharsRightToLeft
                         (str,base
                         ,(char)(group>>8)
                         ,(group & 0x00FF)
                         );
          }
        // Example: 255 in base 16 with show mode 'b' gives ff(base 16) when the translated suffix
        // is "base "; with mode 'x' and uppercase it gives 0XFF.
        switch (showBaseMode)
          {
            case (byte)'b': str=str
                                +"("
                                +xMesgBases
                                +Integer.toString(base)
                                +")"
                                ;
                            break;
            case (byte)'x': str=prefix0x
                                +str
                                ;
                            break;
          }
        return str;
      }

    /**
     * Return string that describes the base of the value.
     */
     @Override
     public
     String
     baseStr
            (Object integr
            )
      {
        // When valueStr already marks the base, or the base is 10, no separate label is returned;
        // otherwise base 8, for example, yields the translated "base " followed by 8.
        if (showBaseMode!=(byte)0)
          {
            return "";
          }
        if (base==10)
          {
            return "";
          }
        return xMesgBases+Integer.toString(base);
     }

    /**
     * Parse a string and store its value into the given integer.
     */
    @Override
    public
    void
    strValue
            (String txt
            ,Object integer_
            )
      {
        // Any holder that is not a RefObj, null included, is rejected.
        if (!(integer_ instanceof RefObj))
          {
            throw new IllegalArgumentException();
          }
        strValue(txt,(RefObj)integer_);
      }
    public
    void
    strValue
            (String txt
            ,RefObj integer_
            )
            throws NumberFormatException
      {
        // Grouping characters are stripped first in every mode; with GROUP_COMMA3, "1,234" becomes
        // "1234".
        if (group!=GROUP_NONE)
          {
            txt=StringX.removeChar(txt,(char)(group>>8));
          }
        if (parseBaseMode==(byte)'x')
          {
            int prefix0xBase=10;
            txt=txt.trim();
            // Leading zeros are skipped until a base letter, and the letter and everything before
            // it are dropped. Example: "0x1f" parses as 31 in base 16, while "012" has no letter
            // and is read as 12 in base 10.
            if ((txt.length()>=1)&&(txt.charAt(0)=='0'))
              {
                int prefixIndex;
                for (prefixIndex=1;;++prefixIndex)
                  {
                    //  only zeros: the value is 0
                    if (prefixIndex>=txt.length())
                      {
                        // Text made only of zeros, such as "000", sets 0 without calling
                        // parseLong.
                        setLongValue(integer_,0);
                        return;
                      }
                    switch (txt.charAt(prefixIndex))
                      {
                        case '0': continue;
                        case 'x':  ;
                        case 'X': prefix0xBase=16;
                                  txt=txt.substring(prefixIndex+1);
                                  break;
                        case 'o':  ;
                        case 'O': prefix0xBase= 8;
                                  txt=txt.substring(prefixIndex+1);
                                  break;
                        case 'b':  ;
                        case 'B': prefix0xBase= 2;
                                  txt=txt.substring(prefixIndex+1);
                                  break;
                      }
                    // Leaves the scan loop at the first non-zero character, whether or not it was
                    // a base letter.
                    break;
                  }
              }
            setLongValue
                  (integer_
                  ,parseLong
                        (txt
                        ,prefix0xBase
                        )
                  );
          }
        else
          {
            if (parseBaseMode==(byte)'b')
              {
                int  openParenI
                    ,closeParenI
                    ;
                txt=txt.trim();
                // The '(' must not be first, and the first ')' must be the last character.
                // Example: in "ff (base 16)" the translated "base " word is matched
                // case-insensitively and removed, leaving "16", and then "ff " is parsed in base
                // 16 as 255.
                if (((openParenI =txt.indexOf('(')   )> 0                   )
                  &&((closeParenI=txt.indexOf(')',0))==txt.length()-1)
                  )
                  {
                    String baseTxt=txt.substring(openParenI+1,closeParenI).trim();
                    if (baseTxt.toUpperCase().startsWith(xMesgBases.trim().toUpperCase()))
                      {
                        baseTxt=baseTxt.substring(xMesgBases.trim().length()).trim();
                        // An empty or negative base is not parsed; Integer.parseInt can still
                        // throw NumberFormatException on other non-digit text.
                        if ((baseTxt.length()>0)&&(baseTxt.charAt(0)!='-'))
                          {
                            int base=Integer.parseInt(baseTxt,10);
                            // Bases outside 2..36, the range Long.parseLong accepts, fall through
                            // to the decimal parse below.
                            if ((base>=2)&&(base<=36))
                              {
                                setLongValue
                                      (integer_
                                      ,parseLong
                                            (txt.substring(0,openParenI)
                                            ,base
                                            )
                                      );
                                return;
                              }
                          }
                      }
                  }
                //  if we are here, then no extra base info found in text
                setLongValue
                      (integer_
                      ,parseLong
                            (txt
                            ,10
                            )
                      );
              }
            else
              {
                //  use base specified by menu
                setLongValue
                      (integer_
                      ,parseLong
                            (txt
                            ,base
                            )
                      );
              }
          }
      }
    @Override
    public
    Object
    strValue
            (String txt
            ) 
            throws NumberFormatException
      {
        // In mode 0 the text is parsed directly in the menu base; other modes go into a fresh
        // holder through the two-argument strValue, which handles prefixes and grouping.
        if (parseBaseMode==(byte)0)
          {
            if (group!=GROUP_NONE)
              {
                txt=StringX.removeChar(txt,(char)(group>>8));
              }
            return new RefLongVar(parseLong(txt,base));
          }
        else
          {
            RefLongVar rIL=new RefLongVar(0L);
            strValue(txt,rIL);
            return rIL;
          }
      }
    @Override
    public
    void
    copyValue
            (Object srcV
            ,Object destV
            )
            throws IllegalArgumentException
      {
        try
          {
            // A holder that is not a RefObj makes the cast fail, and this is reported as
            // IllegalArgumentException, as getLongValue and setLongValue do.
            setLongValue((RefObj)destV,getLongValue((RefObj)srcV));
          }
        catch (ClassCastException ex)
          {
            throw new IllegalArgumentException();
          }
      }

    /**
     * Returns 16 for both hex variants; getUppercase tells them apart.
     */
    public
    int
    getBase
            ()
      {
        return base;
      }

    public
    boolean
    getUppercase
            ()
      {
        return uppercaseMode;
      }

    public
    int
    getPadToDigits
            ()
      {
        return forcedigits;
      }

    public
    int
    getGrouping
            ()
      {
        // Returns the packed code; decode it as valueStr does.
        return group;
      }

    @Override
    public 
    void 
    buildMenuOption
          (Component                 windowComp
          ,MuiInputee                uii
          ,Object         doubleValue  // ignored
          ,PopupMenu                 parentMenu
          ,boolean                   isStandAlone
          ,boolean                      enabled
          )
      {
        // Maps the state to its baseValues code so the right checkbox is ticked: uppercase hex
        // gives 16+1 = 17, and the other bases map to themselves.
        int baseElement=base+((base==16)?(uppercaseMode?1:0):0);
        Menu menu=parentMenu;
        // Stand-alone menus put each option group in its own submenu; otherwise items go straight
        // into parentMenu.
        if (isStandAlone)
          {
            parentMenu.add
                  (
                  (menu=
                  new MuiMenu(xMesgFormat
                  )));
            ((MuiMenu)menu).setEnabled(enabled);
          }
        int i;
        for (i=0;i<translatedBaseLabels.length;++i)
          {
            (new MuiCheckboxMenuItem(windowComp,uii
                                    ,null
                                    ,translatedBaseLabels[i]
                                    ,englishBaseLabels[i]
                                    ,baseElement==baseValues[i]
                                    )        ).addTo(menu);
          }
        // The Leading 0 toggle appears only when a construction value sized the padding; otherwise
        // the Pad To list further down is built.
        if (padDigitsForValue!=0)
          {
            (new MuiCheckboxMenuItem(windowComp,uii,"-",false)).addTo(menu);
            (new MuiCheckboxMenuItem(windowComp,uii
                                    ,null
                                    ,translatedLeadingZeroLabels[0]
                                    ,englishLeadingZeroLabels[0]
                                    ,forcedigits!=0
                                    )        ).addTo(menu);
          }
        (new MuiCheckboxMenuItem(windowComp,uii,"-",false)).addTo(menu);
        (new MuiCheckboxMenuItem(windowComp,uii
                                ,null
                                ,translatedExplicitPlusLabels[0]
                                ,englishExplicitPlusLabels[0]
                                ,explicitPlus
                                )        ).addTo(menu);
        if (isStandAlone)
          {
            parentMenu.add
                  (
                  (menu=
                  new MuiMenu(xMesgGrouping
                  )));
            ((MuiMenu)menu).setEnabled(enabled);
          }
        else
          {
            parentMenu.addSeparator();
          }
        // Each pattern is the item's label, which processMenuOption compares directly; the current
        // grouping code is ticked.
        for (i=0;i<groupingPatterns.length;++i)
          {
            (new MuiCheckboxMenuItem(windowComp,uii
                                    ,groupingPatterns[i]
                                    ,group==groupingValues[i]
                                    )        ).addTo(menu);
          }
        if (padDigitsForValue==0)
          {
            if (isStandAlone)
              {
                parentMenu.add
                      (
                      (menu=
                      new MuiMenu(xMesgPadTo
                      )));
                ((MuiMenu)menu).setEnabled(enabled);
              }
            else
              {
                parentMenu.addSeparator();
              }
            // The 32-character literal's length bounds the list, so widths 1 to 31 are offered,
            // labelled for example "Pad To 1 digit" and "Pad To 5 digits" in English.
            for (i=1;i<"00000000000000000000000000000000".length();++i)
              {
                (new MuiCheckboxMenuItem(windowComp,uii
                                        ,(xMesgPadTo
                                        +" "+i+" "
                                        +((i==1)?xMesgDigit:xMesgDigits)
                                        )
                                        ,forcedigits==i
                                        )        ).addTo(menu);
              }
          }
      }

    @Override
    public 
    boolean 
    processMenuOption
          (Object windowMenu
          ,Object          item
          ,Object       doubleV  // ignored
          )
      {
        if (!(item instanceof MuiCheckboxMenuItem)) { return false; }
        // Base, Leading 0 and Explicit + items are matched by their English key; grouping and Pad
        // To items are matched by their displayed label.
        String label=((MuiCheckboxMenuItem)item).getScriptLabel0();
        int i;
        for (i=0;i<englishBaseLabels.length;++i)
          {
            if (englishBaseLabels[i].equals(label))
              {
                // Code 17 becomes base 16 with uppercase on; the pad width and prefix are then
                // recomputed for the new base.
                base=(byte)Math.min(16,baseValues[i]);
                uppercaseMode=(baseValues[i]==17);
                setupPadDigitsForValue(forcedigits!=0);
                setPrefix();
                return true;
              }
          }
        if (englishLeadingZeroLabels[0].equals(label))
          {
            // The checkbox state decides whether padding is sized from padDigitsForValue or
            // cleared.
            setupPadDigitsForValue(((MuiCheckboxMenuItem)item).getState());
            return true;
          }
        if (englishExplicitPlusLabels[0].equals(label))
          {
            explicitPlus=((MuiCheckboxMenuItem)item).getState();
            return true;
          }
        for (i=0;i<groupingPatterns.length;++i)
          {
            if (groupingPatterns[i].equals(label))
              {
                group=(short)groupingValues[i];
                return true;
              }
          }
        // Rebuilds each Pad To label exactly as buildMenuOption does, so the two must stay in
        // step.
        for (i=1;i<"00000000000000000000000000000000".length();++i)
          {
            if ((xMesgPadTo
                +" "+i+" "
                +((i==1)?xMesgDigit:xMesgDigits)
                ).equals(label)
               )
              {
                forcedigits=(byte)i;
                return true;
              }
          }
        // False tells the caller that the item is not one of this formatter's options.
        return false;
      }

    @Override
    public
    Object
    clone
            ()
      {
        try
          {
            return super.clone();
          }
        catch (CloneNotSupportedException ex)
          {
            // Turns the checked exception into an unchecked error, so callers need no try block.
            throw new InternalError();
          }
      }

    /**
     * Read the long value of a RefInteger.
     *
     * @param    ref                 a  RefObj
     * @return   the value from 'ref'
     */
    protected
    final
    long
    getLongValue
            (RefObj ref
            )
            throws IllegalArgumentException
      {
        try
          {
            // A holder that is not a RefInteger is reported as IllegalArgumentException rather
            // than ClassCastException.
            return ((RefInteger)ref).getLong();
          }
        catch (ClassCastException ex)
          {
            throw new IllegalArgumentException();
          }
      }

    /**
     * Store a long value into a RefInteger.
     *
     * @param    ref                 a  RefObj
     * @param    newValue            a  long
     */
    protected
    final
    void
    setLongValue
            (RefObj ref
            ,long newValue
            )
            throws IllegalArgumentException
      {
        try
          {
            ((RefInteger)ref).setLong(newValue);
          }
        catch (ClassCastException ex)
          {
            throw new IllegalArgumentException();
          }
      }

    /**
     * Parse a long in the given base, accepting a leading '+'.
     *
     * @param    str                 a  String
     * @param    base                an int
     */
    long
    parseLong
            (String str
            ,int base
            )
            throws NumberFormatException
      {
        str=str.trim();
        // A single leading '+' is removed, so "+12" parses as 12; "+-5" keeps its '+', and
        // Long.parseLong then throws NumberFormatException.
        if ((str.length()>=2)&&(str.charAt(0)=='+')&&(str.charAt(1)!='-'))
          {
            str=str.substring(1);
          }
        return Long.parseLong(str,base);
      }
  }
