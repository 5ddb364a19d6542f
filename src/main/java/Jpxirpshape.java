/**
 * Plain record of double measurements and point fields. Every Jpxy and Jpxyd member is created
 * eagerly, so none starts null; each Jpxyd starts at (0.0, 0.0) from its no-argument constructor.
 */
class Jpxirpshape {
  public double n;
  /* Basic shape information */
  public double area;
  public Jpxy majaxis0 = new Jpxy();
  public Jpxy majaxis1 = new Jpxy();
  public Jpxy minaxis0 = new Jpxy();
  public Jpxy minaxis1 = new Jpxy();
  public double majaxislength;
  public double majaxisangle;
  public double minaxiswidth0;
  public double minaxiswidth1;
  public double circumference;
  /* moment information */
  public Jpxyd cm_hv = new Jpxyd();
  public double cm_minradius;
  public double cm_maxradius;
  public double cm_almoia;
  public Jpxy cm_minradxy = new Jpxy();
  public Jpxy cm_maxradxy = new Jpxy();
  /* inclusion limits */
  public Jpxy haxismin = new Jpxy();
  public Jpxy haxismax = new Jpxy();
  public Jpxy vaxismin = new Jpxy();
  public Jpxy vaxismax = new Jpxy();
  public double haxiswidth;
  public double vaxisheight;
}
