/**
 * Declares methods that each map a given string to a string, plus a two-argument xyz overload.
 */
interface MoiFrase {
  public String title(String t);
  public String error(String t);
  public String hint(String t);
  public String units(String t);
  public String tip(String t);
  public String xyz(String t);
  public String xyz(String t, String t2);
  public String text(String t);
}
