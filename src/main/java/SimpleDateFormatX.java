import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An extension of SimpleDateFormat with additional patterns to
 * format and parse the microsecond part of the time stamp.<br>
 * The special patterns act like the compound
 * symbol 'SSS' for milliseconds:
 * <pre>
 *   ' ', '#', ',', '-', '.', ':', '@'
 *        Appended as is when formatting; non-digits are skipped when parsing.
 *   N, NN, NNN
 *        Milliseconds: number of digits is emulated with number formatter.
 *   P, PP, PPP
 *        Microseconds: number of digits is emulated with number formatter.
 *   U, UU, UUU
 *        Seconds: number of digits is emulated with number formatter.
 * </pre>
 *
 * @see SimpleDateFormat
 */
class SimpleDateFormatX extends SimpleDateFormat {

  /** Pattern string to do the microsecond formating. */
  String pattern2 = "";

  // ------------------------------------------------------------------

  public SimpleDateFormatX(String pattern) {
    super(pattern);
  }

  public SimpleDateFormatX(String pattern, Locale locale) {
    super(pattern, locale);
  }

  public SimpleDateFormatX(String pattern, String pattern2, Locale locale) {
    super(pattern, locale);
    this.pattern2 = pattern2;
  }

  public SimpleDateFormatX(String pattern, String pattern2) {
    super(pattern);
    this.pattern2 = pattern2;
  }

  // ------------------------------------------------------------------

  /**
   * Formats a date to produce a string.
   * The special pattern is formatted with zero microseconds.
   */
  @Override
  public StringBuffer format(Date date, StringBuffer buffer, FieldPosition position) {
    super.format(date, buffer, position);
    // DateFormat.format(Date) routes through this method, so a plain format call also appends the
    // pattern2 part, with zero microseconds.
    format2(buffer, 0L);
    return buffer;
  }

  /** Formats a date and the microseconds to produce a string. */
  public String format(Date date, long micros) {
    StringBuffer buffer = new StringBuffer();
    // This calls super.format rather than the override above, which would append the pattern2 part
    // a second time with zero microseconds.
    super.format(date, buffer, new FieldPosition(0));
    format2(buffer, micros);
    return buffer.toString();
  }

  /** Formats milli seconds and the microseconds to produce a string. */
  public String format(long millis, long micros) {
    StringBuffer buffer = new StringBuffer();
    super.format(new Date(millis), buffer, new FieldPosition(0));
    format2(buffer, micros);
    return buffer.toString();
  }

  /** The special pattern processor to append micro seconds. */
  private void format2(StringBuffer buffer, long micros) {
    if (pattern2.length() > 0) {
      for (int i = 0; i < pattern2.length(); i++) {
        char c = pattern2.charAt(i);
        switch (c) {
          case ' ': case '#': case ',': case '-': case '.': case ':': case '@':
            buffer.append(pattern2.charAt(i));
            break;
          case 'N': case 'P': case 'U':
            int repeat = 0;
            // Counts the run of c and leaves i on its last character, so the loop's i++ moves on
            // to the next one. Characters not listed in the switch produce nothing.
            while (i < pattern2.length()) {
              if (pattern2.charAt(i) == c)
                i++;
              else {
                i--;
                break;
              }
              repeat++;
            }
            switch (c) {
            case 'N':
              // Example: micros = 2345678 with "UU.NNN.PPP" gives "02.345.678". Only the lowest
              // repeat digits are kept, so 12 seconds under a single U prints 2.
              buffer.append(zeroPaddingNumber((micros / 1000) % 1000, repeat, repeat));
              break;
            case 'P':
              buffer.append(zeroPaddingNumber(micros % 1000, repeat, repeat));
              break;
            case 'U':
              buffer.append(zeroPaddingNumber(micros / 1000000, repeat, repeat));
              break;
            }
        }
      }
    }
  }

  // ------------------------------------------------------------------

  /** Formats a number with the specified minimum and maximum number of digits. */
  private String zeroPaddingNumber(long value, int minDigits, int maxDigits) {
    numberFormat.setMinimumIntegerDigits(minDigits);
    numberFormat.setMaximumIntegerDigits(maxDigits);
    return numberFormat.format(value);
  }

  // ------------------------------------------------------------------

  /** Parses the special pattern part of the source and returns it in microseconds. */
  public long parse2(String source) throws ParseException {
    int seconds = 0, milliseconds = 0, microseconds = 0;
    ParsePosition position = new ParsePosition(0);
    // Only the end index of the standard parse is used, and the Date is discarded. If that parse
    // fails, the index stays 0 and the search starts at the beginning of source.
    super.parse(source, position);
    int offset = position.getIndex();
    if (pattern2.length() > 0) {
      for (int i = 0; i < pattern2.length(); i++) {
        char c = pattern2.charAt(i);
        switch (c) {
          case ' ': case '#': case ',': case '-': case '.': case ':': case '@':
            // Skips every non-digit, not just the separator character itself.
            while (offset < source.length()) {
              if (!Character.isDigit(source.charAt(offset)))
                offset++;
              else
                break;
            }
            break;
          case 'N': case 'P': case 'U':
            while (i < pattern2.length())
              if (pattern2.charAt(i) == c)
                i++;
              else {
                i--;
                break;
              }
            while (offset < source.length())
              if (!Character.isDigit(source.charAt(offset)))
                offset++;
              else
                break;
            int value = 0;
            int digits = 0;
            // The run length of N, P or U does not limit how many digits are read. If no digits
            // are found, or more than an int holds, parseInt fails and ParseException is raised.
            while (offset + digits < source.length()) {
              if (Character.isDigit(source.charAt(offset + digits)))
                digits++;
              else
                break;
            }
            try {
              value = Integer.parseInt(source.substring(offset, offset + digits));
              offset += digits; // update offset
            } catch (NumberFormatException ex) {
              throw new ParseException(source, offset);
            }
            switch (c) {
              case 'N':
                milliseconds = value;
                break;
              case 'P':
                microseconds = value;
                break;
              case 'U':
                seconds = value;
                break;
            }
        }
      }
    }
    // Example: 2 s, 345 ms and 678 microseconds give 2345678. Values are not range-checked, so
    // 1500 under N adds 1.5 s, and a letter that appears twice keeps its last value.
    return (microseconds + 1000L * (milliseconds + 1000L * seconds));
  }

  // ------------------------------------------------------------------
}
