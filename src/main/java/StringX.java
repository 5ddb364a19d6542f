/*
 * Static string helpers for Java programs: flag-driven comparisons, trimming and padding, "{n}"
 * placeholder substitution, escape and hex decoding, sorting, NUL-delimited lists and pixel-based
 * line wrapping. The methods hold no shared mutable state; every field is a static final constant
 * or lookup table. Several helpers build on each other: sub0fudgeEquals walks a NUL-delimited list
 * with sub0count and sub0string and tests each element with fudgeEquals. roff tokenizes text on
 * the nofill, fill and hstop markers and assembles lines with repeatedChars and trimRight.
 * sortAlphaNumeric depends on sort having already ordered the array lexically.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All members are static, and nothing here reads or writes per-object state, so callers use the
 * class name directly.
 */
class StringX {

    /**
     * Bit flags for fudgeEquals and fudgeStartsWith; callers OR them together. The values are not
     * in bit order (IGNORECASE is 0x0008, SKIPNONALPHANUMPERIOD is 0x0010), so combine them by
     * name, never by position.
     */
    public static final int FUDGE_SKIPWHITESPACE = 0x0001;
    public static final int FUDGE_SKIPNONASCIIPRINT = 0x0002;
    public static final int FUDGE_SKIPNONALPHANUMERIC = 0x0004;
    public static final int FUDGE_SKIPNONALPHANUMPERIOD = 0x0010;
    public static final int FUDGE_IGNORECASE = 0x0008;

    public static final String neverNull(String x) {
            // Lets callers concatenate or take the length without a null check; any non-null input
            // comes back as the same reference.
            if (x == null) return "";
            return x;
    }

    public static final String repeatedChars(char x, int n) {
            // A negative n makes the array allocation throw NegativeArraySizeException; n of 0
            // yields an empty string.
            char[] chars = new char[n];
            for (int i = 0; i < n; i++) chars[i] = x;
            return new String(chars);
    }

    public static final String fromChar(char x) {
            char[] chars = new char[1];
            chars[0] = x;
            return new String(chars);
    }

    public static final String reverse(String str) {
            char[] chars = new char[str.length()];
            // Fills the output from the front while reading the input from the back, e.g. "abc"
            // gives c, b, a.
            for (int i = 0; i < str.length(); i++) chars[i] = str.charAt(str.length()-1-i);
            return new String(chars);
    }

    public static final String toNoSpace(String str) {
            // Fast path: when there is no plain space, the caller gets the same instance back.
            // Only ' ' is removed, never tabs or other whitespace.
            if (str.indexOf(' ') < 0) return str;
            char[] a = new char[str.length()];
            str.getChars(0, a.length, a, 0);
            StringBuffer sb = new StringBuffer(a.length);
            for (int i = 0; i < a.length; i++)
                    if (a[i] != ' ')
                            sb.append(a[i]);
            return new String(sb);
    }

    public static final String removeChar(String str, char x) {
            // The no-match path returns a new String rather than the input reference, unlike
            // toNoSpace.
            if (str.indexOf(x) < 0) return new String(str);
            char[] a = new char[str.length()];
            str.getChars(0, a.length, a, 0);
            StringBuffer sb = new StringBuffer(a.length);
            for (int i = 0; i < a.length; i++)
                    if (a[i] != x)
                            sb.append(a[i]);
            return new String(sb);
    }
    
    public static final String removeChars(String str, String chars) {
            char[] a = new char[str.length()];
            str.getChars(0, a.length, a, 0);
            StringBuffer sb = new StringBuffer(a.length);
            for (int i = 0; i < a.length; i++)
                    if (chars.indexOf(a[i]) < 0)
                            sb.append(a[i]);
            return new String(sb);
    }

    public static final String removeNonDigitLetters(String str) {
            char[] a = new char[str.length()];
            str.getChars(0, a.length, a, 0);
            StringBuffer sb = new StringBuffer(a.length);
            for (int i = 0; i < a.length; i++)
                    if (Character.isLetterOrDigit(a[i]))
                            sb.append(a[i]);
            return new String(sb);
    }

    public static final String replaceChar(String str, char from, char to) {
            return str.replace(from, to);
    }


    public static final String replaceCharsOtherThan(String str, String keepers, char replacer) {
            char[] a = new char[str.length()];
            str.getChars(0, a.length, a, 0);
            for (int i = 0; i < a.length; i++)
                    if (keepers.indexOf(a[i]) < 0)
                            a[i] = replacer;
            return new String(a);
    }


    public static final boolean equalsIgnoreSpace(String str1, String str2) {
            char[] a1 = new char[str1.length()];
            char[] a2 = new char[str2.length()];
            str1.getChars(0, a1.length, a1, 0);
            str2.getChars(0, a2.length, a2, 0);
            int n1 = 0, n2 = 0;
            // Two cursors walk the strings, each skipping plain spaces before every comparison, so
            // spaces at any position are ignored. "a b" equals "ab", but a tab still counts as a
            // character.
            while (true) {
                    while (n1 < a1.length && a1[n1] == ' ') n1++;
                    while (n2 < a2.length && a2[n2] == ' ') n2++;
                    // Once str1 is used up, the strings are equal only if str2 is also used up
                    // after its own spaces were skipped.
                    if (n1 == a1.length)
                            return (n2 == a2.length);
                    else if (n2 == a2.length)
                            return false;
                    else if (a1[n1] != a2[n2])
                            return false;
                    else {
                            n1++;
                            n2++;
                    }
            }
    }


    public static final boolean fudgeEquals(String str1, String str2, int flags) {
            // No flags means an exact comparison.
            if (flags == 0)
                    return str1.equals(str2);
            // Case-insensitivity alone can use the library call; any other mix drops into the
            // cursor loop below.
            if (flags == FUDGE_IGNORECASE)
                    return str1.equalsIgnoreCase(str2);
            // Both strings are upper-cased up front, so the loop compares plain chars. With
            // IGNORECASE|SKIPWHITESPACE, "Foo Bar" and "foobar" become "FOO BAR" and "FOOBAR", and
            // these match.
            if ((flags & FUDGE_IGNORECASE) != 0) {
                    str1 = str1.toUpperCase();
                    str2 = str2.toUpperCase();
            }
            char[] a1 = new char[str1.length()];
            char[] a2 = new char[str2.length()];
            str1.getChars(0, a1.length, a1, 0);
            str2.getChars(0, a2.length, a2, 0);
            int n1 = 0, n2 = 0;
            while (true) {
                    // On each step the enabled skip rules run in a fixed order on both cursors, so
                    // every ignored character is passed over before the next pair is compared.
                    // Flags with no skip bit set compare character by character.
                    if ((flags & FUDGE_SKIPWHITESPACE) != 0) {
                            while (n1 < a1.length && Character.isWhitespace(a1[n1])) n1++;
                            while (n2 < a2.length && Character.isWhitespace(a2[n2])) n2++;
                    };
                    
                    // Skips control characters (0x1F and below) and everything from 0x7F up,
                    // leaving only printable ASCII.
                    if ((flags & FUDGE_SKIPNONASCIIPRINT) != 0) {
                            while (n1 < a1.length && (a1[n1] <= 0x1F || a1[n1] >= 0x7F)) n1++;
                            while (n2 < a2.length && (a2[n2] <= 0x1F || a2[n2] >= 0x7F)) n2++;
                    };

                    if ((flags & FUDGE_SKIPNONALPHANUMERIC) != 0) {
                            while (n1 < a1.length && !Character.isLetterOrDigit(a1[n1])) n1++;
                            while (n2 < a2.length && !Character.isLetterOrDigit(a2[n2])) n2++;
                    };
                    
                    // Like SKIPNONALPHANUMERIC but keeps '.', so "v1.2" and "v 1.2" match while
                    // "v12" does not.
                    if ((flags & FUDGE_SKIPNONALPHANUMPERIOD) != 0) {
                            while (n1 < a1.length && !(Character.isLetterOrDigit(a1[n1]) || a1[n1] == '.')) n1++;
                            while (n2 < a2.length && !(Character.isLetterOrDigit(a2[n2]) || a2[n2] == '.')) n2++;
                    };

                    // The same end test as equalsIgnoreSpace: equal only when both cursors reach
                    // the end together.
                    if (n1 == a1.length)
                            return (n2 == a2.length);
                    else if (n2 == a2.length)
                            return false;
                    else if (a1[n1] != a2[n2])
                            return false;
                    else {
                            n1++;
                            n2++;
                    }
            }
    }


    public static final boolean fudgeStartsWith(String str1, String str2, int flags) {
            // No flags falls back to String.startsWith; unlike fudgeEquals, an IGNORECASE-only
            // call still goes through the loop.
            if (flags == 0)
                    return str1.startsWith(str2);
            if ((flags & FUDGE_IGNORECASE) != 0) {
                    str1 = str1.toUpperCase();
                    str2 = str2.toUpperCase();
            }
            char[] a1 = new char[str1.length()];
            char[] a2 = new char[str2.length()];
            str1.getChars(0, a1.length, a1, 0);
            str2.getChars(0, a2.length, a2, 0);
            int n1 = 0, n2 = 0;
            while (true) {
                    if ((flags & FUDGE_SKIPWHITESPACE) != 0) {
                            while (n1 < a1.length && Character.isWhitespace(a1[n1])) n1++;
                            while (n2 < a2.length && Character.isWhitespace(a2[n2])) n2++;
                    };
                    
                    if ((flags & FUDGE_SKIPNONASCIIPRINT) != 0) {
                            while (n1 < a1.length && (a1[n1] <= 0x1F || a1[n1] >= 0x7F)) n1++;
                            while (n2 < a2.length && (a2[n2] <= 0x1F || a2[n2] >= 0x7F)) n2++;
                    };

                    if ((flags & FUDGE_SKIPNONALPHANUMERIC) != 0) {
                            while (n1 < a1.length && !Character.isLetterOrDigit(a1[n1])) n1++;
                            while (n2 < a2.length && !Character.isLetterOrDigit(a2[n2])) n2++;
                    };
                    
                    if ((flags & FUDGE_SKIPNONALPHANUMPERIOD) != 0) {
                            while (n1 < a1.length && !(Character.isLetterOrDigit(a1[n1]) || a1[n1] == '.')) n1++;
                            while (n2 < a2.length && !(Character.isLetterOrDigit(a2[n2]) || a2[n2] == '.')) n2++;
                    };

                    // Success as soon as the prefix str2 is used up, whatever remains of str1.
                    // Skippable characters at the end of str2 are consumed above first, so ("ab",
                    // "a ", SKIPWHITESPACE) is true.
                    if (n2 == a2.length)
                            return true;
                    else if (n1 == a1.length)
                            return false;
                    else if (a1[n1] != a2[n2])
                            return false;
                    else {
                            n1++;
                            n2++;
                    }
            }
    }
    
    
    /**
     * str2 acts as a pattern. Its non-alphanumeric characters are ignored, except '#', which
     * demands a non-alphanumeric character at the current position in str1. The comparison is
     * case-sensitive. ("AB-12", "AB#12") is true, but ("AB12", "AB#12") is false because '1' is
     * alphanumeric.
     */
    public static final boolean strcmpAlphaNumerics(String str1, String str2) {
            char[] a1 = new char[str1.length()];
            char[] a2 = new char[str2.length()];
            str1.getChars(0, a1.length, a1, 0);
            str2.getChars(0, a2.length, a2, 0);
            int n1 = 0, n2 = 0;
            while (true) {
                    while (n2 < a2.length && !Character.isLetterOrDigit(a2[n2]) && a2[n2] != '#') n2++;
                        // The '#' only checks str1's character without consuming it; the skip loop
                        // below then steps past it and any further non-alphanumerics.
                        if (n2 < a2.length && a2[n2] == '#') {
                            if (n1 >= a1.length || Character.isLetterOrDigit(a1[n1]))
                                return false;
                            n2++;
                        }
                    while (n1 < a1.length && !Character.isLetterOrDigit(a1[n1])) n1++;
                    // Both sides used up at once means a match; only one side used up means a
                    // length mismatch.
                    if (n1 == a1.length && n2 == a2.length) return true;
                    if (n1 >= a1.length || n2 >= a2.length) return false;
                    if (a1[n1] != a2[n2]) return false;
                    n1++; n2++;
            }
    }


    public static final String trimRightSpace(String str1) {
            // Scans back from the end past any Character.isWhitespace char; an all-whitespace
            // string ends with x at 0 and yields "".
            int x = str1.length();
            while (x > 0 && Character.isWhitespace(str1.charAt(x-1))) x--;
            // Returns the same instance when nothing was trimmed, avoiding a substring copy.
            if (x == str1.length()) return str1;
            return str1.substring(0, x);
    }


    public static final String trimRight(String str1, char trim) {
            int x = str1.length();
            while (x > 0 && str1.charAt(x-1) == trim) x--;
            if (x == str1.length()) return str1;
            return str1.substring(0, x);
    }


    public static final String trimLeftSpace(String str) {
            int x = 0;
            while (x < str.length() && Character.isWhitespace(str.charAt(x))) x++;
            if (x == 0) return str;
            return str.substring(x);
    }


    public static final String trimLeft(String str, char trim) {
            int x = 0;
            while (x < str.length() && str.charAt(x) == trim) x++;
            if (x == 0) return str;
            return str.substring(x);
    }


    public static final String padLeft(String str, int n, char pad) {
            // Padding only grows the string; input already n long or longer comes back unchanged,
            // never truncated. ("7", 3, '0') gives "007".
            if (str.length() >= n) return str;
            return repeatedChars(pad, n-str.length())+str;
    }


    /**
     * Space padding, so numbers line up on the right.
     */
    public static final String padLeft(String str, int n) { return padLeft(str, n, ' '); }


    public static final String padRight(String str, int n, char pad) {
            // ("ab", 4, '.') gives "ab..".
            if (str.length() >= n) return str;
            return str+repeatedChars(pad, n-str.length());
    }


    public static final String padRight(String str, int n) { return padRight(str, n, ' '); }


    /**
     * The shorter overloads all forward to the ten-argument form and pass null for the unused
     * slots; a placeholder whose argument is null expands to nothing.
     */
    public static String format(String message) {
            return format(message, null, null, null, null, null, null, null, null, null, null);
    }


    public static String format(String message, String a) {
            return format(message, a, null, null, null, null, null, null, null, null, null);
    }


    public static String format(String message, String a, String b) {
            return format(message, a, b, null, null, null, null, null, null, null, null);
    }


    public static String format(String message, String a, String b, String c) {
            return format(message, a, b, c, null, null, null, null, null, null, null);
    }


    public static String format(String message,
                    String a, String b, String c, String d) {
            return format(message, a, b, c, d, null, null, null, null, null, null);
    }


    public static String format(String message,
                    String a, String b, String c, String d,
                    String e) {
            return format(message, a, b, c, d, e, null, null, null, null, null);
    }


    public static String format(String message,
                    String a, String b, String c, String d,
                    String e, String f) {
            return format(message, a, b, c, d, e, f, null, null, null, null);
    }


    public static String format(String message,
                    String a, String b, String c, String d,
                    String e, String f, String g, String h, String i, String j) {
            // Placeholders are "{" plus one digit 0-9, matched to arguments a through j. A '}' is
            // never copied, so the closing brace of "{0}" simply vanishes. "{{" produces one '{'.
            // For example ("x={0}, y={1}", "3", null) gives "x=3, y=".
            StringBuffer out = new StringBuffer("");
            for (int x = 0; x < message.length(); x++) {
                    char ch;
                    // The assignment in the condition loads ch for the else-if branch; plain
                    // characters are copied straight through.
                    if ((ch = message.charAt(x)) != '{' && ch != '}')
                            out.append(message.charAt(x));
                    else if (x+1 < message.length() && ch == '{') {
                            // Consumes the character after '{'; a char that is not a digit or '{'
                            // is dropped along with the brace.
                            x++;
                            switch (message.charAt(x)) {
                            case '0': if (a != null) out.append(a); break;
                            case '1': if (b != null) out.append(b); break;
                            case '2': if (c != null) out.append(c); break;
                            case '3': if (d != null) out.append(d); break;
                            case '4': if (e != null) out.append(e); break;
                            case '5': if (f != null) out.append(f); break;
                            case '6': if (g != null) out.append(g); break;
                            case '7': if (h != null) out.append(h); break;
                            case '8': if (i != null) out.append(i); break;
                            case '9': if (j != null) out.append(j); break;
                            case '{': out.append('{'); break;
                            }
                    }
            }
            return out.toString();
    }


    public static void format(String[] message,
                    String a, String b, String c, String d, String e) {
            format(message, a, b, c, d, e, null, null, null, null, null);
    }


    public static void format(String[] message,
                    String a, String b, String c, String d,
                    String e, String f, String g, String h, String i, String j) {
            // Rewrites each element of the caller's array in place; nothing is returned.
            for (int x = 0; x < message.length; x++)
                    message[x] = format(message[x], a, b, c, d, e, f, g, h, i, j);
    }


    /**
     * Decodes C-style backslash escapes. When lazy is true, malformed escapes are tolerated and
     * passed through in some form; otherwise they make the method return null.
     */
    public static final String parseEscapes(String escaped, boolean lazy) {
            StringBuffer sb = new StringBuffer(escaped.length());
            for (int i = 0; i < escaped.length(); i++)
                    switch (escaped.charAt(i)) {
                    default:
                            sb.append(escaped.charAt(i));
                            break;
                    case '\\':
                            // A backslash as the final character is dropped in lazy mode, e.g.
                            // "ab\" gives "ab".
                            if (i+1 >= escaped.length()) {
                                    if (!lazy) return null;
                            } else switch (escaped.charAt(i+1)) {
                            // Every recognized escape advances i past its letter, so the loop's
                            // own i++ lands on the next unread char.
                            case '\\':
                                    sb.append('\\');
                                    i++;
                                    break;
                            case 'b': sb.append('\b'); i++; break;
                            case 't': sb.append('\t'); i++; break;
                            case 'r': sb.append('\r'); i++; break;
                            case 'n': sb.append('\n'); i++; break;
                            case 'f': sb.append('\f'); i++; break;
                            // The C escapes \a and \v have no Java char literal, so their control
                            // characters are written as octal literals.
                            case 'a': sb.append('\007'); i++; break;
                            case 'v': sb.append('\013'); i++; break;
                            case 'x': {
                                    // \x needs exactly two hex digits after it, at i+2 and i+3. In
                                    // lazy mode a short escape leaves i on the backslash, so the
                                    // 'x' and any digits are later copied as plain text: "\x4"
                                    // gives "x4".
                                    if (i+3 >= escaped.length()) {
                                            if (!lazy) return null;
                                            break;
                                    }
                                    int a = Character.digit(escaped.charAt(i+2), 16);
                                    int b = Character.digit(escaped.charAt(i+3), 16);
                                    // Two hex digits form one char: high nibble shifted left by 4,
                                    // OR'd with the low one. In lazy mode bad digits are skipped
                                    // with all three chars consumed, producing nothing.
                                    if (a >= 0 && b >= 0)
                                            sb.append((char)((a << 4) | b));
                                    else if (!lazy) return null;
                                    i += 3;
                                    break;
                            }
                            default:
                                    // An octal digit right after the backslash starts up to three
                                    // octal digits, each shifting the value left by 3. "\101" runs
                                    // 1, then 8, then 65, and appends char 65.
                                    if (Character.digit(escaped.charAt(i+1), 8) >= 0) {
                                            /* octal escape: up to three digits */
                                            int val = Character.digit(escaped.charAt(i+1), 8), j;
                                            i++;
                                            // At most two more digits are read, and the loop stops
                                            // early at the end of the input or at a non-octal
                                            // char, which is then handled normally.
                                            for (j = 0; j < 2; j++) {
                                                    if (i+1 >= escaped.length())
                                                            break;
                                                    char x = escaped.charAt(i+1);
                                                    if (Character.digit(x, 8) >= 0) {
                                                            val = (val<<3)|
                                                            Character.digit(x, 8);
                                                            i++;
                                                    } else
                                                            break;
                                            }
                                            sb.append((char)val);
                                    } else {
                                            // An unknown escape keeps its character and loses the
                                            // backslash, e.g. "\q" gives "q" and "\"" gives a
                                            // quote.
                                            sb.append(escaped.charAt(i+1));
                                            i++;
                                    }
                            }
                            break;
                    }
            return new String(sb);
    }


    public static final String parseHexAscii(String hex)
    throws NumberFormatException {
            // Each output char takes exactly two hex digits, so an odd length cannot be decoded.
            // Like any non-hex char, it raises NumberFormatException.
            if ((hex.length()%2) != 0) throw new NumberFormatException();
            StringBuffer sb = new StringBuffer(hex.length()/2);
            for (int i = 0; i < hex.length(); i += 2) {
                    int a = Character.digit(hex.charAt(i+0), 16);
                    int b = Character.digit(hex.charAt(i+1), 16);
                    if (a < 0 || b < 0) throw new NumberFormatException();
                    // "0a" gives char 10; only values up to 0xFF can come out, one per pair.
                    sb.append((char)((a << 4) | b));
            }
            return new String(sb);
    }


    public static final String parseHexUnicode(String hex)
    throws NumberFormatException {
            // Four hex digits per char, so the input length must be a multiple of 4. "0041" gives
            // char 0x41.
            if ((hex.length()%4) != 0) throw new NumberFormatException();
            StringBuffer sb = new StringBuffer(hex.length()/4);
            for (int i = 0; i < hex.length(); i += 4) {
                    int a = Character.digit(hex.charAt(i+0), 16);
                    int b = Character.digit(hex.charAt(i+1), 16);
                    int c = Character.digit(hex.charAt(i+2), 16);
                    int d = Character.digit(hex.charAt(i+3), 16);
                    if (a < 0 || b < 0 || c < 0 || d < 0) throw new NumberFormatException();
                    // The four nibbles are weighted 12, 8, 4 and 0 bits, which covers the full
                    // 16-bit char range.
                    sb.append((char)((a << 12) | (b << 8) | (c << 4) | (d << 0)));
            }
            return new String(sb);
    }


    /**
     * Unlike parseHexAscii, any non-hex character is skipped, and pairs may span separators. "4
     * 1:42" reads digits 4,1,4,2 and yields two chars.
     */
    public static final String parseHex(String hex, boolean lazy) {
            StringBuffer sb = new StringBuffer(hex.length());
            // expect holds the pending high nibble, or -1 when the next digit starts a new pair.
            int expect = -1;
            for (int i = 0; i < hex.length(); i++) {
                    int a = Character.digit(hex.charAt(i), 16);
                    if (a >= 0) {
                            if (expect < 0)
                                    expect = a;
                            else {
                                    sb.append((char)((expect << 4) | a));
                                    expect = -1;
                            }
                    }
            }
            // An odd count of hex digits leaves a nibble pending: null when strict, and silently
            // discarded when lazy.
            if (expect >= 0) {
                    if (!lazy) return null;
            }
            return new String(sb);
    }


    public static String spaceDelimitUpperCaseChars(String str) {
            StringBuffer sb = new StringBuffer(str.length());
            for (int i = 0; i < str.length(); i++) {
                    char x = str.charAt(i);
                    // Inserts a space before each upper-case letter that is not first and not
                    // already preceded by a space. "fooBarBaz" gives "foo Bar Baz", and "ABC"
                    // gives "A B C".
                    if (i > 0 && Character.isUpperCase(x) &&
                    str.charAt(i-1) != ' ')
                            sb.append(' ');
                    sb.append(x);
            }
            return new String(sb);
    }


    public static String addGroupingCharsLeftToRight
    (String digits, int base, char groupch, int ngroup) {
            // Groups from the first character, so ("1234567", 10, ',', 3) gives "123,456,7". The
            // first char that is not a digit in base turns on trailer, and no separator is added
            // from there to the end.
            StringBuffer sb = new StringBuffer(digits.length()*2);
            boolean trailer = false;
            for (int i = 0; i < digits.length(); i++) {
                    if (!trailer && Character.digit(digits.charAt(i), base) < 0)
                            trailer = true;
                    if (!trailer && i > 0 && (i%ngroup) == 0)
                            sb.append(groupch);
                    sb.append(digits.charAt(i));
            }
            return new String(sb);
    }


    public static String addGroupingCharsRightToLeft
    (String digits, int base, char groupch, int ngroup) {
            // Walks the digits from the right and reverses the result at the end, giving the usual
            // thousands layout: ("1234567", 10, ',', 3) gives "1,234,567".
            StringBuffer sb = new StringBuffer(digits.length()*2);
            boolean trailer = false;
            for (int i = 0; i < digits.length(); i++) {
                    // The trailer test also runs from the right. A non-digit near the end, as in
                    // "12345x" or "1234.5", stops grouping for everything to its left, so those
                    // strings come back unchanged.
                    if (!trailer &&
                    Character.digit(digits.charAt(digits.length()-1-i), base) < 0)
                            trailer = true;
                    if (!trailer && i > 0 && (i%ngroup) == 0)
                            sb.append(groupch);
                    sb.append(digits.charAt(digits.length()-1-i));
            }
            sb.reverse();
            return new String(sb);
    }


    public static final byte[] getLowBytes(String s) {
            // One byte per char, with the upper 8 bits of each char dropped.
            byte[] b = new byte[s.length()];
            /* uses low 8 bits.. lowest common denominator.. */
            for (int i = 0; i < s.length(); i++)
                    b[i] = (byte)(s.charAt(i)&0xFF);
            return b;
    }


    /**
     * Indexed by digit value: c - '0' selects the word.
     */
    private static final String[] digits = {
        "Zero",
        "One",
        "Two",
        "Three",
        "Four",
        "Five",
        "Six",
        "Seven",
        "Eight",
        "Nine"
};
    /**
     * Indexed by c - 'a' after lower-casing, so exactly 26 entries cover 'a' to 'z'.
     */
    private static final String[] letters = {
        "Alpha",
        "Bravo",
        "Charlie",
        "Delta",
        "Echo",
        "Foxtrot",
        "Golf",
        "Hotel",
        "India",
        "Juliet",
        "Kilo",
        "Lima",
        "Mike",
        "November",
        "Oscar",
        "Papa",
        "Quebec",
        "Romeo",
        "Sierra",
        "Tango",
        "Uniform",
        "Victor",
        "Whiskey",
        "X-Ray",
        "Yankee",
        "Zulu"
};


    /**
     * Spells each character as a word, with words separated by single spaces. "a1" gives "Alpha
     * One", and characters outside 0-9 and a-z (after lower-casing) are kept as they are.
     */
    public static String xlateToPhonetics(String n) {
            String out = "";
            n = n.toLowerCase();
            for (int i = 0; i < n.length(); i++) {
                    // String concatenation in a loop rebuilds the output on every char, which
                    // costs time quadratic in input length for long inputs.
                    if (i > 0) out += " ";
                    char c;
                    if ((c = n.charAt(i)) >= '0' && c <= '9')
                            out += digits[c-'0'];
                    else if (c >= 'a' && c <= 'z')
                            out += letters[c-'a'];
                    else
                            out += n.substring(i, i+1);
            }
            return out;
    }


    /**
     * Entry 0 is a blank placeholder, so the table can be indexed by n directly; priorityOrdinal
     * accepts only 1 through 10.
     */
    private static final String[] priorityOrdinal = {
        "", "Primary", "Secondary", "Tertiary", "Quaternary",
        "Quinary", "Senary", "Septenary", "Octanary", "Nonary",
        "Denary"
};


    /**
     * Single-character control markers embedded in text passed to roff: nofill turns wrapping off,
     * fill turns it back on, and hstop sets the hanging indent. roff adds all three to its
     * tokenizer delimiters.
     */
    public static final String nofill = "\021";
    public static final String fill = "\022";
    public static final String hstop = "\014";

    public static String priorityOrdinal(int n) {
            // Rejects 0 and anything past the table end, so 1 gives "Primary" and 10 gives
            // "Denary".
            if (n < 1 || n >= StringX.priorityOrdinal.length)
            throw new IllegalArgumentException();
            return priorityOrdinal[n];
    }


    public static String replace(String str, String find, String replace) {
            // An empty find would match at index 0 forever without consuming input, so it is
            // rejected.
            if (find.length() == 0) throw new IllegalArgumentException();
            String out = "";
            int i;
            // Replaces occurrences left to right without overlap. Each pass appends the text
            // before the match plus the replacement and keeps only what follows the match. "aaa"
            // with find "aa" and replace "X" gives "Xa".
            while (str.length() > 0) {
                    i = str.indexOf(find);
                    // No further match: the remainder is copied and the loop ends. An empty str
                    // returns "" without any search.
                    if (i < 0)
                    { out += str; break; }
                    else out += str.substring(0, i)+replace;
                    str = str.substring(i+find.length());
            }
            return out;
    }


	/**
	 * Replace the index-th occurrence (counting from 0) of find
	 * with the String value provided.
	 */
    public static String replaceIth
    (String str, String find, String replace, int index) {
            // Same scan as replace, but only one occurrence changes; every other match is written
            // back as find.
            if (find.length() == 0) throw new IllegalArgumentException();
            String out = "";
            int i;
            while (str.length() > 0) {
                    i = str.indexOf(find);
                    if (i < 0)
                    { out += str; break; }
                    else out += str.substring(0, i)+((index--==0) ? replace : find);
                    str = str.substring(i+find.length());
            }
            return out;
    }


	/**
	 * Replace the FIRST occurrence of find
	 * with the String value provided.
	 */
    public static String replace1(String str, String find, String replace) {
            // Index 0 selects the first occurrence.
            return replaceIth(str, find, replace, 0);
    }


    /**
     * Compares names so that embedded numbers count by value. The sign runs opposite to compareTo:
     * 1 means str1 sorts first. "file2" versus "file10" returns 1 because 2 < 10.
     */
    public static int compareNamesWithNumericalValues
    (String str1, String str2, boolean skipDashes, boolean skipSpaces) {
            char[] a1 = new char[str1.length()];
            char[] a2 = new char[str2.length()];
            str1.getChars(0, a1.length, a1, 0);
            str2.getChars(0, a2.length, a2, 0);
            int n1 = 0, n2 = 0;
            while (n1 < a1.length && n2 < a2.length) {
                    char c1 = a1[n1], c2 = a2[n2];
                    // Skips only one ignorable char per iteration on each side, then restarts the
                    // loop, so the cursors never fall out of step.
                    if (skipDashes && c1 == '-' || skipSpaces && c1 == ' ') {
                            n1++;
                            continue;
                    }
                    if (skipDashes && c2 == '-' || skipSpaces && c2 == ' ') {
                            n2++;
                            continue;
                    }
                    // A digit or '.' starts a numeric run. When only one side has one, the numeric
                    // side sorts first: 1 for str1 and -1 for str2.
                    boolean num1 = (Character.isDigit(c1) || c1 == '.');
                    boolean num2 = (Character.isDigit(c2) || c2 == '.');
                    if (num1 || num2) {
                            if (num1 && !num2) return 1;
                            else if (!num1 && num2) return -1;
                            else {
                                    StringBuffer part1 = new StringBuffer(a1.length);
                                    StringBuffer part2 = new StringBuffer(a2.length);
                                    // Collects the maximal run of digits and dots from each cursor
                                    // without moving the cursors, then compares the parsed values.
                                    for (int i = n1; i < a1.length &&
                                    (Character.isDigit(a1[i]) || a1[i] == '.'); i++)
                                            part1.append(a1[i]);
                                    for (int i = n2; i < a2.length &&
                                    (Character.isDigit(a2[i]) || a2[i] == '.'); i++)
                                            part2.append(a2[i]);
                                    try {
                                            double v1 = Double.parseDouble(new String(part1));
                                            double v2 = Double.parseDouble(new String(part2));
                                            if (v1 < v2) return 1;
                                            else if (v2 < v1) return -1;
                                    } catch (NumberFormatException nfe) { }
                            }
                    }
                    // Equal numeric values, and every other pair of characters, are compared one
                    // char at a time. Only one char advances per iteration, so a run of equal
                    // value is walked char by char.
                    if (c1 != c2) {
                            if (c1 < c2) return 1;
                            else if (c2 < c1) return -1;
                    }
                    n1++;
                    n2++;
            }
            // Both strings used up gives 0; otherwise the string that ran out first is treated as
            // smaller and sorts first, again with the inverted sign.
            if (n1 >= a1.length && n2 >= a2.length)
            return 0;
            else if (n1 == a1.length)
            return 1;
            else
            return -1;
    }


    public static void sort(String[] strv) {
            // The two-argument sort throws only when an index array length differs, which cannot
            // happen with null, so the catch never changes the outcome.
            try { sort(strv, null); } catch (IllegalArgumentException iae) { }
    }


    /**
     * Bubble sort in natural String order. When iv is given, its entries are swapped in step with
     * strv, so iv[k] stays paired with strv[k], e.g. for tracking original positions.
     */
    public static void sort(String[] strv, int[] iv)
    throws IllegalArgumentException {
            // Arrays of zero or one elements return before the length check, so a mismatched iv
            // goes unreported in that case.
            if (strv.length <= 1) return;
            if (iv != null && strv.length != iv.length) throw new IllegalArgumentException();
            // n is the last index still needing a pass; after each pass it drops to j, the
            // position of the final swap, because everything after it is already in order. A pass
            // with no swaps sets n to -1 and ends the sort.
            for (int i, j, n = strv.length-1; n > 0; n = j) { /* bubble sort */
                    j = -1;
                    for (i = 0; i <= n-1; i++)
                            if (strv[i+0].compareTo(strv[i+1]) > 0) {
                                    Object temp;
                                    temp = strv[i+0];
                                    strv[i+0] = strv[i+1];
                                    strv[i+1] = (String)temp;
                                    if (iv != null) {
                                            int itemp;
                                            itemp = iv[i+0];
                                            iv[i+0] = iv[i+1];
                                            iv[i+1] = itemp;
                                    }
                                    j = i;
                            }
            }
    }


    /* sort but ensure alphanumeric order
     * e.g. so that apple1 apple2 apple10
     * don't end up like apple1 apple10 apple2
     */
    public static void sortAlphaNumeric(String[] strv) {
            // The lexical sort first gathers entries with the same prefix next to each other; the
            // loop below then reorders each such run by its integer suffix. "apple1 apple10
            // apple2" becomes "apple1 apple2 apple10".
            sort(strv);
            for (int x = 0; x < strv.length; x++) {
                    int i, j;
                    // i is the length of the non-digit prefix. Entries that start with a digit (i
                    // == 0) are not regrouped.
                    for (i = 0; i < strv[x].length() &&
                    !Character.isDigit(strv[x].charAt(i)); i++) ;
                    if (i == 0) continue;
                    try {
                            // The rest of the string must be an int. Suffixes such as "2b", an
                            // empty suffix or values out of int range exclude the entry.
                            Integer.parseInt(strv[x].substring(i));
                    } catch (NumberFormatException nfe) { continue; /* no sort */ }
                    /* locate the run of entries sharing this prefix with a numeric suffix */
                    String r = strv[x].substring(0, i);
                    // Extends j over the following entries that share the prefix and have a
                    // non-empty integer suffix; j ends one past the run.
                    for (j = x+1; j < strv.length && strv[j].length() >= i+1 &&
                    r.regionMatches(0, strv[j], 0, i); j++)
                            try { Integer.parseInt(strv[j].substring(i)); }
                    catch (NumberFormatException nfe) { break; }
                    int k, last = -1;
                    // The same shrinking-bound bubble sort as sort, but comparing the parsed
                    // suffixes over the run from x to j-1.
                    for (k = j-1; k > x; k = last) { /* bubble sort on the numeric suffix */
                            last = -1;
                            for (int m = x; m <= k-1; m++)
                                    try  {
                                            if (Integer.parseInt(strv[m+0].substring(i)) >
                                            Integer.parseInt(strv[m+1].substring(i))) {
                                                    String temp;
                                                    temp = strv[m+0];
                                                    strv[m+0] = strv[m+1];
                                                    strv[m+1] = temp;
                                                    last = m;
                                            }
                                    } catch (NumberFormatException nfe) { continue; }
                    }

                    /* resume search at end of the run */
                    x = j-1;
            }
    }


    /**
     * delim follows every element, including the last: {"a","b"} with "," gives "a,b,".
     */
    public static String deparse(String[] strv, String delim) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < strv.length; i++) {
                    sb.append(strv[i]);
                    sb.append(delim);
            }
            return sb.toString();
    }


    /**
     * Each element is cast to String, so the Vector must hold only Strings or the cast fails.
     */
    public static String deparse(Vector vec, String delim) {
            /* notes:  delim is similar to subdelim.. it's added
               to the end of each substring */
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < vec.size(); i++) {
                    sb.append((String)vec.elementAt(i));
                    sb.append(delim);
            }
            return sb.toString();
    }


    public static String deparse2(String[] strv, String delim, boolean nullTerm) {
            /* notes:  delim is added to the end of each non-null substring;
               if nullTerm is set, the trailing delim is removed */
            String str = "";
            for (int i = 0; i < strv.length; i++)
                    if (strv[i] != null)
                            str += strv[i]+delim;
            // The trailing delim is removed only if it is really there; an all-null array yields
            // "".
            if (nullTerm)
                    if (str.endsWith(delim))
                            str = str.substring(0, str.length()-delim.length());
            return str;
    }


    public static int charCount(String str, char ch) {
            int count = 0, i = 0;
            // Searches from i onward and then steps one past each hit, so every occurrence is
            // counted exactly once.
            while ((i = str.indexOf(ch, i)) >= 0) {
                    count++;
                    i++;
            }
            return count;
    }

    /**
     * Removes bracketed spans, including nested ones. depth counts open var chars, and text is
     * copied only at depth 0. With '(' and ')', "a(b(c))d" gives "ad", or "a()d" when keep is
     * true, since keep retains only the outermost pair.
     */
    public static String removeVariable
    (String statement, char var, char endvar, boolean keep) {
            StringBuffer decl = new StringBuffer("");
            int depth = 0;
            for (int i = 0; i < statement.length(); i++)
                    if (statement.charAt(i) == var) {
                            if (depth++ == 0 && keep) decl.append(statement.charAt(i));
                    } else if (statement.charAt(i) == endvar) {
                            if (--depth == 0 && keep) decl.append(statement.charAt(i));
                    } else if (depth == 0)
                            decl.append(statement.charAt(i));
            return decl.toString();
    }

    /**
     * An empty array gives 0; every element must be non-null.
     */
    public static int maxLength(String[] strv) {
            int max = 0;
            for (int i = 0; i < strv.length; i++)
                    max = Math.max(max, strv[i].length());
            return max;
    }

    /**
     * Returns the longest element. The strict > makes the earliest of several equally long strings
     * win, and an empty array is rejected because there is no element to return.
     */
    public static String maxString(String[] strv) {
            if (strv.length == 0) throw new IllegalArgumentException();
            int n = 0;
            for (int i = 0; i < strv.length; i++)
                    if (strv[i].length() > strv[n].length())
                            n = i;
            return strv[n];
    }


    /**
     * Linear search using equals, so a null Str is never found.
     */
    static boolean hasElement(String[] strv, String Str) {
            for (int x = 0; x < strv.length; x++)
                    if (strv[x].equals(Str))
                            return true;
            return false;
    }

    /**
     * Grows the prefix one char at a time, taking the candidate from strings[0] and stopping at
     * the first array element that is too short or differs there. {"canvas","can7"} gives "can",
     * and a single element returns itself.
     */
    static String commonPrefix(String[] strings) {
            if (strings.length == 0) return "";
            String str = "";
            for (;;) {
                    char ch;
                    int  i = str.length();
                    if (strings[0].length() < i+1) return str;
                    ch = strings[0].charAt(i);
                    for (int x = 1; x < strings.length; x++)
                            if (strings[x].length() < i+1)
                                    return str;
                            else if (strings[x].charAt(i) != ch)
                                    return str;
                    str = str+fromChar(ch);
            }
    }


    /**
     * An empty array returns str1 unchanged, since nothing limits it.
     */
    static String commonPrefix(String str1, String[] strings) {
            /* same, but limit to str1, so, if str1 is
               canvas, and strings is  { can7, cang, canny },
               returns "can" */
            if (strings.length == 0) return str1;
            String str = "";
            for (;;) {
                    char ch;
                    int  i = str.length();
                    if (str1.length() < i+1) return str;
                    ch = str1.charAt(i);
                    for (int x = 0; x < strings.length; x++)
                            if (strings[x].length() < i+1)
                                    return str;
                            else if (strings[x].charAt(i) != ch)
                                    return str;
                    str = str+fromChar(ch);
            }
    }


    /**
     * Mirror of commonPrefix: index i counts back from each string's end, and matched chars are
     * prepended. {"walking","talking"} gives "alking".
     */
    static String commonSuffix(String[] strings) {
            if (strings.length == 0) return "";
            String str = "";
            for (;;) {
                    char ch;
                    int  i = str.length();
                    if (strings[0].length() < i+1) return str;
                    ch = strings[0].charAt(strings[0].length()-1-i);
                    for (int x = 1; x < strings.length; x++)
                            if (strings[x].length() < i+1)
                                    return str;
                            else if (strings[x].charAt(strings[x].length()-1-i) != ch)
                                    return str;
                    str = fromChar(ch)+str;
            }
    }


    /**
     * str1 supplies the candidate chars, and every array element must match it from the end; an
     * empty array returns str1 unchanged.
     */
    static String commonSuffix(String str1, String[] strings) {
            /* same, but limit to str1 as authoritative */
            if (strings.length == 0) return str1;
            String str = "";
            for (;;) {
                    char ch;
                    int  i = str.length();
                    if (str1.length() < i+1) return str;
                    ch = str1.charAt(str1.length()-1-i);
                    for (int x = 0; x < strings.length; x++)
                            if (strings[x].length() < i+1)
                                    return str;
                            else if (strings[x].charAt(strings[x].length()-1-i) != ch)
                                    return str;
                    str = fromChar(ch)+str;
            }
    }


    /**
     * Returns the lowest index in str of any char in findString, or -1 when none occurs or
     * findString is empty. ("a-b_c", "_-") gives 1.
     */
    public static final int indexOfAnyChar(String str, String findString) {
            int curresult = -1;
            for (int x = 0; x < findString.length(); x++) {
                    int result = str.indexOf(findString.charAt(x));
                    if (result >= 0)
                    curresult = (curresult < 0) ? result : Math.min(result, curresult);
            }
            return curresult;
    }


    public static final String[] concat(String[] p1, String[] p2) {
            // Casting null to String chooses the pivot overload over concat(String[][]) and means
            // no pivot is inserted.
            return concat(p1, (String)null, p2);
    }


    public static final String[] concat(String[] p1, String pivot, String[] p2) {
            // Null arrays count as empty and a null pivot is left out, so the result always has
            // exactly as many slots as will be filled.
            String[] buf = new String[((p1 != null) ? p1.length : 0)+
            ((p2 != null) ? p2.length : 0)+((pivot != null) ? 1 : 0)];
            int pos = 0;
            if (p1 != null) { System.arraycopy(p1, 0, buf, pos, p1.length); pos += p1.length; }
            if (pivot != null) buf[pos++] = pivot;
            if (p2 != null) { System.arraycopy(p2, 0, buf, pos, p2.length); pos += p2.length; }
            return buf;
    }


    public static final String[] concat(String[][] pn) {
            int length = 0;
            // First pass sizes the result; second pass copies each row in order.
            for (int x = 0; x < pn.length; x++) length += pn[x].length;
            String[] buf = new String[length];
            int pos = 0;
            for (int x = 0; x < pn.length; x++) { System.arraycopy(pn[x], 0, buf, pos, pn[x].length); pos += pn[x].length; }
            return buf;
    }


    public static final String[] squeezeOutNulls(String[] pn) {
            int length = 0;
            for (int x = 0; x < pn.length; x++) if (pn[x] != null) length++;
            // Returns the caller's own array when it holds no nulls, so the result may share
            // storage with the input.
            if (length == pn.length) return pn;
            String[] buf = new String[length];
            int pos = 0;
            for (int x = 0; x < pn.length; x++) if (pn[x] != null) buf[pos++] = pn[x];
            return buf;
    }


    public static final String sub0string(String pn) {
            return sub0string(pn, 0);
    }


    public static final String sub0string(String pn, int subnum) {
            /* overview:  return nth NUL-delimited substring */
            if (subnum < 0) throw new IllegalArgumentException();
            if (pn == null) return null;

            // Drops subnum leading elements one separator at a time. Asking past the last element
            // leaves "", so an out-of-range index yields "" rather than an exception.
            for (; subnum > 0; subnum--) {
                    int pos = pn.indexOf('\000');
                    if (pos >= 0)
                            pn = pn.substring(pos+1);
                    else
                            pn = "";
            }

            // Cuts at the next NUL so only the selected element is returned; "a", NUL, "b" with
            // subnum 1 gives "b".
            int i = pn.indexOf('\000');
            if (i >= 0) pn = pn.substring(0, i);
            return pn;
    }


    /**
     * Separators plus one; an empty string therefore counts as one empty element.
     */
    public static final int sub0count(String pn) {
            /* overview:  return total of NUL-delimited substrings present */
            return charCount(pn, '\000')+1;
    }


    /**
     * True when any element matches module under the given fudge flags; because an empty list
     * still has one empty element, an empty module can match it.
     */
    public static final boolean sub0fudgeEquals(String module, String modules, int flags) {
            /* overview:  given NUL-delimited list, search for module */
            for (int i = 0, nmodules = sub0count(modules); i < nmodules; i++)
                    if (fudgeEquals(module, sub0string(modules, i), flags))
                            return true;
            return false;
    }


    public static final boolean sub0fudgeEquals(String module, String pathBegin, String modules, int flags) {
            /* overview:  given NUL-delimited list, check whether module equals pathBegin+element */
            for (int i = 0, nmodules = sub0count(modules); i < nmodules; i++)
                    if (fudgeEquals(module, pathBegin+sub0string(modules, i), flags))
                            return true;
            return false;
    }


    public static final String sub0addsuffix(String list, String suffix) {
            /* overview:  given NUL-delimited list, append suffix to each element */
            String str = "";
            // Rebuilds the list with NUL separators between elements, so "a", NUL, "b" with ".x"
            // becomes "a.x", NUL, "b.x".
            for (int i = 0, nmodules = sub0count(list); i < nmodules; i++)
                    str += ((i > 0) ? "\000" : "")+sub0string(list, i)+suffix;
            return str;
    }


    public static final String sub0plussuffixorsuffix(String list, String suffix) {
            /* overview:  if list is null, returns suffix alone, else appends suffix to each element */
            if (list == null) return suffix;
            return sub0addsuffix(list, suffix);
    }


    public static final String[] roff(Font font, int lineWidth, String format) {
            // Fetches metrics for font from the default Toolkit; this needs a working AWT
            // environment.
            return roff(Toolkit.getDefaultToolkit().getFontMetrics(font),
            lineWidth, format);
    }


    public static final String[] roff(FontMetrics fm, int lineWidth, String format) {
            // The default tab stop is 8 space widths in the given metrics.
            return roff(fm, lineWidth, format,
            8*fm.charWidth(' '));
    }


    public static final String[] roff(FontMetrics fm, int lineWidth,
                    String format, String delimiters) {
            return roff(fm, lineWidth, format,
            8*fm.charWidth(' '), delimiters);
    }


    public static final String[] roff
    (FontMetrics fm, int lineWidth, String format, int tabWidth) {
            return roff(fm, lineWidth, format, tabWidth, "");
    }


    /**
     * Wraps text into lines that fit lineWidth pixels as measured by fm. Tokens are split at
     * whitespace, the three marker constants and any extra delimiters, and the delimiters come
     * back as tokens of their own. word accumulates the current line, not a single word.
     */
    public static final String[] roff
    (FontMetrics fm, int lineWidth, String format,
    int tabWidth, String delimiters) {

            /* overview:  virtually linebreaks lines into a
               list of strings as if they'd fit into lineWidth */
            Vector rg = new Vector();
            StringTokenizer st =
            new StringTokenizer(format, " \t\n\r"+nofill+fill+hstop+delimiters, true);
            String hindent = "", word = "";
            boolean bfill = true;

            int spaceWidth = fm.charWidth(' ');
            while (st.hasMoreTokens()) {
                    String tag = st.nextToken();
                    // hstop makes the text so far on this line the hanging indent; later wrapped
                    // lines begin with that much width in spaces.
                    if (tag.equals(hstop)) { hindent = word; continue; }
                    else if (tag.equals(nofill)) { bfill = false; continue; }
                    else if (tag.equals(fill)) { bfill = true; continue; }
                    else if (tag.equals("\r")) { continue; }
                    else if (tag.equals("\n")) { rg.addElement(word); word = ""; continue; }
                    else if (tag.equals(" ")) { word += " "; continue; }
                    else if (tag.equals("\t")) {
                            // A tab adds one space, then pads by (IntX.multup(x, tabWidth) - x)
                            // pixels, converted to whole spaces by rounding to the nearest space
                            // width.
                            word += " ";
                            int x = fm.stringWidth(word), xn;
                            word += repeatedChars(' ',
                                    ((xn = IntX.multup(x, tabWidth))-x+spaceWidth/2)/spaceWidth);
                            continue;
                    }
                    // Only in fill mode, a token that would push the line past lineWidth starts a
                    // new line. A token wider than lineWidth is never split; it sits on a line of
                    // its own.
                    if (bfill && fm.stringWidth(word)+fm.stringWidth(tag) > lineWidth) {
                            rg.addElement(word);
                            // The indent in spaces is the indent width rounded to whole spaces: a
                            // 23-pixel indent with 6-pixel spaces gives (23+3)/6 = 4 spaces.
                            word = (hindent.length() > 0) ?
                                            repeatedChars(' ', (fm.stringWidth(hindent)+spaceWidth/2)/spaceWidth) :
                                            "";
                            word += tag;
                    } else {
                            // A line still empty when its first non-space token arrives also gets
                            // the hanging indent, which applies after explicit newlines as well as
                            // after wraps.
                            if (hindent.length() > 0 && word.length() == 0)
                                    word = repeatedChars(' ',
                                                    (fm.stringWidth(hindent)+spaceWidth/2)/spaceWidth);
                            word += tag;
                    }
            }

            // The final partial line is kept unless empty; every line then has trailing spaces
            // trimmed.
            if (word.length() != 0) rg.addElement(word);
            String[] result = new String[rg.size()];
            for (int i = 0; i < rg.size(); i++)
                    result[i] = trimRight((String)rg.elementAt(i), ' ');
            return result;
    }


    public static final Vector parseLines(String str, char delim) {
            Vector paragraphs = new Vector();
            int scanPos = 0;
            // Splits on delim. Consecutive delimiters give empty strings, but a delimiter at the
            // end adds no empty last element: "a,,b," gives ["a","","b"], and "" gives an empty
            // Vector.
            while (scanPos < str.length()) {
                    int nextBreak = str.indexOf(delim, scanPos);
                    if (nextBreak == -1) nextBreak = str.length();
                    paragraphs.addElement(str.substring(scanPos, nextBreak));
                    scanPos = nextBreak+1;
            }
            return paragraphs;
    }


    /**
     * Matches str1 against pattern Str, where '*' matches any sequence and '?' any one char. The
     * helper returns 1 for a mismatch and 2 for a match, so anything but 1 means success. memoize
     * cells start at 0, meaning not yet computed.
     */
    public static final boolean wildCardMatch(String str1, String Str) {
            byte[][] memoize = new byte[str1.length()+1][Str.length()+1];
            return !(_wildCardMatch(str1, Str,
            str1.length()-1, Str.length()-1, memoize) == 1);
    }


    /**
     * Matches backwards from the last chars of both strings. ("abc", "a*c") first matches 'c',
     * then lets '*' absorb 'b', then matches 'a', and reaches both starts together, which returns
     * 2.
     */
    private static final byte _wildCardMatch
    (String str1, String Str, int pos1, int pos2, byte[][] memoize) {
            /* NB: *, matches any sequence of characters */
            if (pos1 < 0 && pos2 < 0) return 2 /* good */;
            else if (pos2 < 0) return 1 /* bad... str1 too long */;
            else if (pos1 < 0) {
                    while (pos2 >= 0) if (Str.charAt(pos2--) != '*') return 1;
                    // With str1 used up, the remaining pattern matches only if it is all '*', each
                    // of which can stand for the empty sequence.
                    return 2 /* good */;
            } else {
                    // A cached result is reused; this keeps the '*' branching from re-solving the
                    // same (pos1, pos2) pair.
                    if (memoize[pos1][pos2] == 0)
                            if (Str.charAt(pos2) == '*')
                                    if ((memoize[pos1][pos2] = _wildCardMatch(str1, Str, pos1-1, pos2, memoize)) == 1)
                                            return memoize[pos1][pos2] = _wildCardMatch(str1, Str, pos1, pos2-1, memoize);
                                    else
                                            return memoize[pos1][pos2];
                            else if (Str.charAt(pos2) != str1.charAt(pos1) &&
                            Str.charAt(pos2) != '?')
                                    return memoize[pos1][pos2] = 1;
                            else /* match */
                                    return memoize[pos1][pos2] = _wildCardMatch(str1, Str, pos1-1, pos2-1, memoize);
                    else
                            return memoize[pos1][pos2];
            }
    }
    
    
    /**
     *  Returns substr if it occurs in the original string.
     *  Otherwise returns the empty string.
     */
    public static final String substringExtract(String str, String substr) {
    		// The result is either substr itself or "", so callers get the matched text without
    		// tracking an index; an empty substr returns "" in both branches.
    		if (str.indexOf(substr) >= 0)
    			return substr;
    		else
    			return "";
    }
    
    
    /**
     *  Returns substr if it caselessly occurs in the original string.
     *  Otherwise returns the empty string.
     */
    public static final String substringExtractIgnoreCase(String str, String substr) {
    		// Both sides are upper-cased before the search; the caller still gets substr in its
    		// original case.
    		if (str.toUpperCase().indexOf(substr.toUpperCase()) >= 0)
    			return substr;
    		else
    			return "";
    }


}
