/*
 * Holds text in a Frase value whose string is never null, and builds new Frases by joining,
 * formatting and line-breaking. The cat and cats methods join the held strings in argument order
 * into a fresh Frase and leave their inputs unchanged. Each roff overload fills in a default (font
 * metrics from the default toolkit, a tab width of eight space widths, or an empty prefix), passes
 * the result to StringX.roff, and wraps the returned lines with build. The format overloads pad
 * missing arguments with null up to ten and pass plain strings to StringX.format. The static array
 * helpers convert between String[] and Frase[].
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

class Frase {
  /**
   * The constructor replaces null with "", and nothing reassigns this field afterwards, so
   * string(), length() and toString() never see null.
   */
  private String s;

  // Empty Frase ("") if s is null
  public Frase(String s) {
    if (s == null) this.s = "";
    else this.s = s;
  }

  public final String string() {  return s; }

  /**
   * The argument must be non-null, because a null argument throws NullPointerException at
   * a.string(). For example, "ab" joined with "c" gives a new Frase "abc" and leaves "ab"
   * unchanged.
   */
  public final Frase cat(Frase a)  { return new Frase(s+a.string()); }

  public final Frase cat(Frase a, Frase b)
  {
    return new Frase(s+a.string()+b.string());
  }

  public final Frase cat(Frase a, Frase b, Frase c)
  {
    return new Frase(s+a.string()+b.string()+c.string());
  }

  public final Frase cat(Frase a, Frase b, Frase c, Frase d)
  {
    return new Frase(s+a.string()+b.string()+c.string()+d.string());
  }

  /**
   * The static form gives the same result as a.cat(b). Every argument must be non-null, and this
   * holds for all cats overloads.
   */
  public static final Frase cats(Frase a, Frase b)
  {
    return new Frase(a.string()+b.string());
  }

  public static final Frase cats(Frase a, Frase b, Frase c)
  {
    return new Frase(a.string()+b.string()+c.string());
  }

  public static final Frase cats(Frase a, Frase b, Frase c, Frase d)
  {
    return new Frase(a.string()+b.string()+c.string()+d.string());
  }

  public static final Frase cats(Frase a, Frase b, Frase c, Frase d, Frase e)
  {
    return new Frase(a.string()+b.string()+c.string()+d.string()+e.string());
  }

  public static final Frase cats(Frase a, Frase b, Frase c, Frase d, Frase e,
                                 Frase f)
  {
    return new Frase(a.string()+b.string()+c.string()+d.string()+e.string()+
                     f.string());
  }

  public static final Frase cats(Frase a, Frase b, Frase c, Frase d, Frase e,
                                 Frase f, Frase g)
  {
    return new Frase(a.string()+b.string()+c.string()+d.string()+e.string()+
                     f.string()+g.string());
  }

  public static final Frase cats(Frase a, Frase b, Frase c, Frase d, Frase e,
                                 Frase f, Frase g, Frase h)
  {
    return new Frase(a.string()+b.string()+c.string()+d.string()+e.string()+
                     f.string()+g.string()+h.string());
  }

  public static final Frase cats(Frase a, Frase b, Frase c, Frase d, Frase e,
                                 Frase f, Frase g, Frase h, Frase i)
  {
    return new Frase(a.string()+b.string()+c.string()+d.string()+e.string()+
                     f.string()+g.string()+h.string()+i.string());
  }

  /**
   * This compares content, so a null test throws. It takes a Frase rather than an Object, so it
   * overloads Object.equals instead of overriding it. Calls through Object, such as those made by
   * collections, still compare identity.
   */
  public final boolean equals(Frase test) { return s.equals(test.string()); }

  public final int length() { return s.length(); }

  public String toString() { return s; }

  /**
   * One shared instance is returned by every call to ss().
   */
  private static final Frase space2 = new Frase("  ");

  public static final Frase ss() { return space2; }

  /**
   * Splits a Frase into lines using StringX.roff. When no tab width is
   * given, it defaults to 8 space widths of the font.
   */

  public static final Frase[] roff(Font f, int maxw, Frase s)
  {
    // Font metrics for the font come from the default AWT toolkit, and all measuring is then done
    // by the FontMetrics overloads.
    return roff(Toolkit.getDefaultToolkit().getFontMetrics(f), maxw, s);
  }

  public static final Frase[] roff(FontMetrics fm, int maxw, Frase s)
  {
    // The default tab width is eight times the pixel width of a space in these metrics. For
    // example, a 4-pixel space gives a tab of 32.
    return roff(fm, maxw, s, 8*fm.charWidth(' '));
  }

  public static final Frase[] roff(FontMetrics fm, int maxw, Frase s,
                                   String prefix)
  {
    return roff(fm, maxw, s, 8*fm.charWidth(' '), prefix);
  }

  public static final Frase[] roff(FontMetrics fm, int maxw, Frase s, int tab)
  {
    // With no prefix given, the empty string is passed on.
    return roff(fm, maxw, s, tab, "");
  }

  public static final Frase[] roff(FontMetrics fm, int maxw, Frase s, int tab,
                                   String prefix)
  {
    // The text is broken into lines by StringX.roff using the given metrics, maximum width, tab
    // and prefix. Each returned line is then wrapped as a Frase.
    return build(StringX.roff(fm, maxw, s.string(), tab, prefix));
  }

  public static final Frase[] build(String[] vs)
  {
    Frase[] result = new Frase[vs.length];
    // Each element is wrapped in a new Frase, so a null element becomes an empty Frase.
    for (int i=0; i<vs.length; i++) result[i] = new Frase(vs[i]);
    return result;
  }
  
  public static String[] toStrings(Frase[] vs)
  {
    String[] result = new String[vs.length];
    // A null element throws NullPointerException here.
    for (int i=0; i<result.length; i++) result[i] = vs[i].toString();
    return result;
  }

  /**
   * The result holds vl, then nn empty Frases, then vr. For example, vl of length 2, nn of 3 and
   * vr of length 1 give six entries: vl[0], vl[1], "", "", "", vr[0]. The entries from vl and vr
   * are the same objects, not copies.
   */
  public static final Frase[] build(Frase[] vl, int nn, Frase[] vr) 
  {
    Frase[] result = new Frase[vl.length+vr.length+nn];
    int n = vl.length;
    for (int i=0; i<n; i++) result[i] = vl[i];
    // n advances on each pass, so after this loop it equals vl.length+nn, where vr begins.
    for (int i=0; i<nn; i++) result[n++] = new Frase("");
    for (int i=0; i<vr.length; i++) result[n+i] = vr[i];
    return result;
  }

  public static final String nofill = "\u0011";
  public static final String fill = "\u0012";
  public static final String hstop = "\f";

  public static Frase format(Frase pattern)
  { 
    // Each shorter overload fills its unused argument slots with null and calls the ten-argument
    // form.
    return format(pattern,null,null,null,null,null,null,null,null,null,null);
  }

  public static Frase format(Frase pattern, Frase arg0)
  {
    return format(pattern,arg0,null,null,null,null,null,null,null,null,null);
  }
  public static Frase format(Frase pattern, Frase arg0, Frase arg1)
  {
    return format(pattern,arg0,arg1,null,null,null,null,null,null,null,null);
  }
  public static Frase format(Frase pattern, Frase arg0, Frase arg1, 
                            Frase arg2)
  {
    return format(pattern,arg0,arg1,arg2,null,null,null,null,null,null,null);
  }
  public static Frase format(Frase pattern, Frase arg0, Frase arg1, 
                            Frase arg2, Frase arg3)
  {
    return format(pattern,arg0,arg1,arg2,arg3,null,null,null,null,null,null);
  }
  public static Frase format(Frase pattern, Frase arg0, Frase arg1, 
                            Frase arg2, Frase arg3, Frase arg4)
  {
    return format(pattern,arg0,arg1,arg2,arg3,arg4,null,null,null,null,null);
  }
  public static Frase format(Frase pattern, Frase arg0, Frase arg1, 
                            Frase arg2, Frase arg3, Frase arg4, Frase arg5)
  {
    return format(pattern,arg0,arg1,arg2,arg3,arg4,arg5,null,null,null,null);
  }
  public static Frase format(Frase pattern, Frase arg0, Frase arg1, 
                            Frase arg2, Frase arg3, Frase arg4, Frase arg5, 
			    Frase arg6)
  {
    return format(pattern,arg0,arg1,arg2,arg3,arg4,arg5,arg6,null,null,null);
  }
  public static Frase format(Frase pattern, Frase arg0, Frase arg1, 
                            Frase arg2, Frase arg3, Frase arg4, Frase arg5, 
			    Frase arg6, Frase arg7)
  {
    return format(pattern,arg0,arg1,arg2,arg3,arg4,arg5,arg6,arg7,null,null);
  }
  public static Frase format(Frase pattern, Frase arg0, Frase arg1, 
                            Frase arg2, Frase arg3, Frase arg4, Frase arg5, 
			    Frase arg6, Frase arg7, Frase arg8)
  {
    return format(pattern,arg0,arg1,arg2,arg3,arg4,arg5,arg6,arg7,arg8,null);
  }

  public static Frase format(Frase pattern, Frase arg0, Frase arg1, 
                            Frase arg2, Frase arg3, Frase arg4, Frase arg5, 
			    Frase arg6, Frase arg7, Frase arg8, Frase arg9)
  {
    // The pattern must be non-null. Null arguments are passed to StringX.format as null, not as
    // "", so it receives a missing argument as null.
    return new Frase(
            StringX.format(pattern.string(),
                           (arg0==null?null:arg0.string()),
                           (arg1==null?null:arg1.string()),
                           (arg2==null?null:arg2.string()),
                           (arg3==null?null:arg3.string()),
                           (arg4==null?null:arg4.string()),
                           (arg5==null?null:arg5.string()),
                           (arg6==null?null:arg6.string()),
                           (arg7==null?null:arg7.string()),
                           (arg8==null?null:arg8.string()),
                           (arg9==null?null:arg9.string())));
  }
	     
  public static Frase[] toFrases(String[] sf)
  {
    Frase[] result = new Frase[sf.length];
    // The same as build(String[]): a null entry becomes an empty Frase.
    for (int i=0; i<sf.length; i++) { result[i] = new Frase(sf[i]); }
    return result;
  }
}
