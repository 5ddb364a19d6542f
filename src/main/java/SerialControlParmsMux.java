/*
 * Joins two SerialControlParms sets into one so a single settings list can serve two serial
 * backends. Port names from both sets are merged into one array, and the top four bits of each
 * name's first character mark its source: 0 for the first set, 0x1 for the second.
 * SerialControlMux tests those bits to choose which of its two controls to open, and portName
 * drops that first character. Bits, baud, parity, stop bits and flow choices come from
 * intersecting both sets' lists, while device baud limits and port-list updates go to both sets.
 */
import java.io.Serializable;

// ===========================================================================
/** Class SerialControlParmsMux defines the parameters to be passed to
  * SerialControlMux and is implemented in SerialControlParms
  * subclass.
  * @see SerialControlParms
*/
class SerialControlParmsMux extends SerialControlParms implements Cloneable, Serializable
  {
//// ///
////////                    SerialControlParmsMux data
////////

   // RS232/serial parms
   private SerialControlParms firstParms;
   /**
    * Ports from this set get 0x1 in the top four bits of their first character; ports from
    * firstParms get 0 there.
    */
   private SerialControlParms secondParms;
   private String guiLabel;
   
// ==========================================================
 public SerialControlParmsMux(SerialControlParms first, SerialControlParms second, String lab)
   {
     firstParms = first;
     secondParms = second;
     guiLabel = lab;
   }
//// ///
////////                        Abstract methods
// =====================================================
  public String[] guiOpenPorts(boolean none)
    {
      String[] first, second, str;
      int i;

      // Both lists are requested with none set to true, whatever value this method was given, and
      // a null list counts as zero entries.
      first = firstParms.guiOpenPorts(true);
      second = secondParms.guiOpenPorts(true);
      str = new String[(first != null ? first.length : 0)
        + (second != null ? second.length : 0)];

      // loop ports from parm 1
      if (first != null)
        for (i=0; i<first.length; i++)
          {
            // Keeps the low 12 bits of the first character, clears the top four and appends the
            // rest of the name; for example, a leading 0x1001 becomes 0x0001. Each name needs at
            // least one character, or charAt(0) throws.
            str[i] = StringX.fromChar((char)(((char)(first[i].charAt(0)&0x0FFF)
              |  (char)0x0000)))
              + first[i].substring(1);
          }

      // loop ports from parm 2
      if (second != null)
        for (i=0; i<second.length; i++)
          {
            // Second-set entries follow the first set's entries, with 0x1000 set on the first
            // character: a leading 0x0001 becomes 0x1001, which SerialControlMux reads through
            // charAt(0) & 0xf000 to pick its second port.
            str[(first != null ? first.length : 0)+i] =
              StringX.fromChar((char)(((char)(second[i].charAt(0)&0x0FFF)
              |  (char)0x1000)))
              + second[i].substring(1);
          }
      return str;
    }
// =====================================================
  public String[] guiPorts(boolean none)
    {
      String[] first, second, str;
      int i;

      first = firstParms.guiPorts(true);
      second = secondParms.guiPorts(true);
      str = new String[(first != null ? first.length : 0)
        + (second != null ? second.length : 0)];

      // loop ports from parm 1
      if (first != null)
        for (i=0; i<first.length; i++)
          {
            // Applies the same tagging as guiOpenPorts, here to each set's guiPorts list.
            str[i] = StringX.fromChar((char)(((char)(first[i].charAt(0)&0x0FFF)
              |  (char)0x0000)))
              + first[i].substring(1);
          }

      // loop ports from parm 2
      if (second != null)
        for (i=0; i<second.length; i++)
          {
            str[(first != null ? first.length : 0)+i] =
              StringX.fromChar((char)(((char)(second[i].charAt(0)&0x0FFF)
              |  (char)0x1000)))
              + second[i].substring(1);
          }
      return str;
    }
// =====================================================
  public void updatePortList(boolean none)
    {
      firstParms.updatePortList(none);
      secondParms.updatePortList(none);
    }
// =====================================================

  public String[] guiSearchPort()
    {
      // Offers a search only when both sets offer one, and then returns the first set's list;
      // firstParms.guiSearchPort is called twice.
      if (firstParms.guiSearchPort().length > 0
          && secondParms.guiSearchPort().length > 0)
        return firstParms.guiSearchPort();
      return new String[0];
    }

// =====================================================

  public int[] guiBits(int deflt)
    {
      // Like baud, parity, stop bits and flow, the bit choices come from IntX.intersection of the
      // two sets' lists for the same default.
      return IntX.intersection(firstParms.guiBits(deflt),secondParms.guiBits(deflt));
    }
// =====================================================

  public int[] guiBaud(int deflt)
    {
      return IntX.intersection(firstParms.guiBaud(deflt),secondParms.guiBaud(deflt));
    }
// =====================================================
  public void setDeviceBaudRates(int[] baud)
    {
      // Both sets get the same device limits, so whichever port is later chosen has them.
      firstParms.setDeviceBaudRates(baud);
      secondParms.setDeviceBaudRates(baud);
    }
// =====================================================
  public int[] guiParity(int deflt)
    {
      return IntX.intersection(firstParms.guiParity(deflt),secondParms.guiParity(deflt));
    }
// =====================================================
  public int[] guiStopbits(int deflt)
    {
      return IntX.intersection(firstParms.guiStopbits(deflt),secondParms.guiStopbits(deflt));
    }
// =====================================================
  public int[] guiFlow(int deflt)
    {
      return IntX.intersection(firstParms.guiFlow(deflt),secondParms.guiFlow(deflt));
    }
// =====================================================
  public String guiLabel()
    {
      return guiLabel;
    }

  }
