/**
 * Holds MAXMEMS, which is 256 when the static initializer finishes, whatever pixelptrsize returns.
 */
class XCDRVMAX{
  public static int MAXMEMS=256;
  static{
   if (Jpximage.pixelptrsize() == 8) MAXMEMS=256;
  }
}
