/**
 * A labeled pair of ROIs.
 *
 **/
class ImageXOIPair extends ImageAOI {
  public ImageXOI1 aoi1, aoi2;
  /**
   * The labels default to the inherited mesgSrc and mesgDst strings and are put in front of each
   * line in toStrings.
   */
  String aoi1Label = mesgSrc, aoi2Label = mesgDst;

 public ImageXOIPair(
    ImageXOI1 aoi1, ImageXOI1 aoi2, int aoirules
  , String aoi1Label, String aoi2Label
  ) {
    this(aoi1,aoi2,aoirules);
    this.aoi1Label = aoi1Label;
    this.aoi2Label = aoi2Label;
  }
  public ImageXOIPair(ImageXOI1 aoi1, ImageXOI1 aoi2, int aoirules) {
    this.aoi1 = aoi1; this.aoi2 = aoi2;
    this.aoirules = aoirules;
  }
  public Jpximage build1() throws JpxerrnoException {
    return aoi1.build();
  }
  public Jpximage build2() throws JpxerrnoException {
    return aoi2.build();
  }
  public Jpximregion build1r() throws JpxerrnoException {
    return aoi1.buildrgn();
  }
  public Jpximregion build2r() throws JpxerrnoException {
    return aoi2.buildrgn();
  }
  public void setLabels(String aoi1Label, String aoi2Label) {
    this.aoi1Label = aoi1Label;
    this.aoi2Label = aoi2Label;
  }

  public String[] toStrings(String nullstring) {
    String[] strings1 = aoi1.toStrings(nullstring);
    String[] strings2 = aoi2.toStrings(nullstring);
    // The result holds aoi1's lines and then aoi2's, each prefixed with its label; for example, 2
    // and 3 lines give a 5-entry array, with indexes 0 to 1 from aoi1 and 2 to 4 from aoi2.
    String[] strings3 = new String[strings1.length+strings2.length];
    for (int jS=0; jS<strings1.length; jS++) strings3[jS] =
        aoi1Label+strings1[jS];
    for (int jS=0; jS<strings2.length; jS++) strings3[jS+strings1.length] =
        aoi2Label+strings2[jS];
    return strings3;
  }

  public Object clone() {
    try {
      if (false) {
        throw (CloneNotSupportedException) null;
      }
      ImageXOIPair imibp = (ImageXOIPair) super.clone();
      // Both ROIs are cloned so that the copy can be edited on its own; the label strings are
      // shared, which needs no copy since Java strings are immutable.
      imibp.aoi1 = (ImageXOI1) aoi1.clone();
      imibp.aoi2 = (ImageXOI1) aoi2.clone();
      return imibp;
    } catch (CloneNotSupportedException e) {
      // A CloneNotSupportedException is turned into an unchecked InternalError, so clone declares
      // no checked exception.
      throw new InternalError();
    }
  }
}
