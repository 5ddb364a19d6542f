//======================================================================
class MuiChar
{
  /**
   * Named Unicode symbols for labels and text. trademark is plain ASCII text rather than one
   * symbol character, and multiply and mult hold the same character, so either name yields
   * identical strings.
   */
  public static final String beta="\u00DF",
    theta="\u03B8", rho="\u03C1", Omega="\u03A9", omega="\u03C9",
    Delta="\u0394", delta="\u03B4",
    trademark="(tm)",
    registered="\u00AE",
    micro="\u00B5",
    copyright="\u00A9",
    degree="\u00B0",
    overbar="\u00AF",
    centerdot="\u00B7",
    onehalf="\u00BD", onequarter="\u00BC", threequarter="\u00BE",
    multiply="\u00D7", mult="\u00D7", divide="\u00F7",
    lesslesser="\u00AB", greatgreater="\u00BB",
    ellipsis="\u2026",
    plusminus="\u00B1",
    hyphen="\u2010",
    endash="\u2013",
    emdash="\u2014",
    enspace="\u2002",
    emspace="\u2003",
    dagger="\u2020", dagger2="\u2021",

    forall="\u2200",
    super1="\u00B9", super2="\u00B2", super3="\u00B3",
    lrArrow1="\u2104", lrArrow2="\u21FF", lrArrow3="\u21D4",
    rArrow="\u2192", lArrow="\u2190", uArrow="\u2191", dArrow="\u2193",
    lrArrow4="\u2B0C",
    super0="\u2070", super4="\u2074", super5="\u2075", super6="\u2076",
    super7="\u2077", super8="\u2078", super9="\u2079",
    superminus="\u207B",
    star4="\u2727";
}
