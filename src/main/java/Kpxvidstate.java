/*
 * Bundles one complete video state: format, resolution, mode, physical layout, image, options,
 * memory, camera control, eight further format and mode objects, and an int id. The constructor
 * creates every part, clone replaces each part with its own clone, and the two comparison methods
 * check the parts one by one, one of them skipping camera control. A part added to the class must
 * be created, cloned and compared in all four places, or copies and comparisons will silently
 * leave it out.
 */
import java.io.Serializable;

class Kpxvidstate implements Cloneable, Serializable {

  Kpxvidformat vidformat;
  Kpxvidres vidres;
  Kpxvidmode vidmode;
  Kpxvidphys vidphys;
  Kpxvidimage vidimage;
  Kpxvidopt vidopt;
  Kpxvidmem vidmem;
  Kpxcamcntl camcntl;
  /**
   * A plain int, so super.clone copies it; both comparison methods check it last.
   */
  int id;
  Kxcsv2format xcsv2format;
  Kxcsv2mode xcsv2mode;
  Kxca310mode xca310mode;
  Kxcsv8mode xcsv8mode;
  Kxcdxxformat xcdxxformat;
  Kxcsv7format xcsv7format;
  Kxca310format xca310format;
  Kxcsv8format xcsv8format;

  /**
   * Every part is non-null after construction, which clone and both comparison methods rely on
   * because they dereference each part without a check.
   */
  Kpxvidstate () {

    super ();

    vidformat = new Kpxvidformat ();

    vidres = new Kpxvidres ();

    vidmode = new Kpxvidmode ();

    vidphys = new Kpxvidphys ();

    vidimage = new Kpxvidimage ();

    vidopt = new Kpxvidopt ();

    vidmem = new Kpxvidmem ();

    camcntl = new Kpxcamcntl ();

    xcsv2format = new Kxcsv2format ();

    xcsv2mode = new Kxcsv2mode ();

    xca310mode = new Kxca310mode ();

    xcsv8mode = new Kxcsv8mode ();

    xcdxxformat = new Kxcdxxformat ();

    xcsv7format = new Kxcsv7format ();

    xca310format = new Kxca310format ();

    xcsv8format = new Kxcsv8format ();

  }

  public Object clone () {

    Kpxvidstate s = null;

    try {

      // super.clone copies id and the part references; the statements below swap each reference
      // for a clone of its part.
      s = (Kpxvidstate) super.clone ();

      s.vidformat = (Kpxvidformat) this.vidformat.clone ();

      s.vidres = (Kpxvidres) this.vidres.clone ();

      s.vidmode = (Kpxvidmode) this.vidmode.clone ();

      s.vidphys = (Kpxvidphys) this.vidphys.clone ();

      s.vidimage = (Kpxvidimage) this.vidimage.clone ();

      s.vidopt = (Kpxvidopt) this.vidopt.clone ();

      s.vidmem = (Kpxvidmem) this.vidmem.clone ();

      s.camcntl = (Kpxcamcntl) this.camcntl.clone ();

      s.xcsv2format = (Kxcsv2format) this.xcsv2format.clone ();

      s.xcsv2mode = (Kxcsv2mode) this.xcsv2mode.clone ();

      s.xca310mode = (Kxca310mode) this.xca310mode.clone ();

      s.xcsv8mode = (Kxcsv8mode) this.xcsv8mode.clone ();

      s.xcdxxformat = (Kxcdxxformat) this.xcdxxformat.clone ();

      s.xcsv7format = (Kxcsv7format) this.xcsv7format.clone ();

      s.xca310format = (Kxca310format) this.xca310format.clone ();

      s.xcsv8format = (Kxcsv8format) this.xcsv8format.clone ();

    } catch (CloneNotSupportedException e) {

      // Kpxvidstate implements Cloneable, so super.clone is not expected to reach this branch.
      throw (new InternalError ());

    }

    return (s);

  }                             //  Kpxvidstate.clone

  //  returns (true) if two states are equal to each other

  public boolean equals (Kpxvidstate s2) {

    // Each part type's own equals decides the result for that part. Checking stops at the first
    // mismatch, and a null s2 throws NullPointerException.
    if (!s2.vidformat.equals (this.vidformat)) 
      return (false);

    if (!s2.vidres.equals (this.vidres)) 
      return (false);

    if (!s2.vidmode.equals (this.vidmode)) 
      return (false);

    if (!s2.vidphys.equals (this.vidphys)) 
      return (false);

    if (!s2.vidimage.equals (this.vidimage)) 
      return (false);

    if (!s2.vidopt.equals (this.vidopt)) 
      return (false);

    if (!s2.vidmem.equals (this.vidmem)) 
      return (false);

    if (!s2.camcntl.equals (this.camcntl))
      return (false);

    if (!s2.xcsv2format.equals (this.xcsv2format))
      return (false);

    if (!s2.xcsv2mode.equals (this.xcsv2mode))
      return (false);

    if (!s2.xca310mode.equals (this.xca310mode))
      return (false);

    if (!s2.xcsv8mode.equals (this.xcsv8mode))
      return (false);

    if (!s2.xcdxxformat.equals (this.xcdxxformat))
      return (false);

    if (!s2.xcsv7format.equals (this.xcsv7format))
      return (false);

    if (!s2.xca310format.equals (this.xca310format))
      return (false);

    if (!s2.xcsv8format.equals (this.xcsv8format))
      return (false);

    // id is compared only after all sixteen parts have matched.
    if (s2.id != this.id)
      return (false);

    return (true);

  }                             //  Kpxvidstate.equals

  //  return (true) if two states are equal to each other
  //  but not including camera control

  public boolean equalsWoutCamcntl (Kpxvidstate s2) {

    // Same sequence as equals but without the camcntl check, so two states that differ only in
    // camera control compare equal here.
    if (!s2.vidformat.equals (this.vidformat)) 
      return (false);

    if (!s2.vidres.equals (this.vidres)) 
      return (false);

    if (!s2.vidmode.equals (this.vidmode)) 
      return (false);

    if (!s2.vidphys.equals (this.vidphys)) 
      return (false);

    if (!s2.vidimage.equals (this.vidimage)) 
      return (false);

    if (!s2.vidopt.equals (this.vidopt)) 
      return (false);

    if (!s2.vidmem.equals (this.vidmem)) 
      return (false);

    if (!s2.xcsv2format.equals (this.xcsv2format))
      return (false);

    if (!s2.xcsv2mode.equals (this.xcsv2mode))
      return (false);

    if (!s2.xca310mode.equals (this.xca310mode))
      return (false);

    if (!s2.xcsv8mode.equals (this.xcsv8mode))
      return (false);

    if (!s2.xcdxxformat.equals (this.xcdxxformat))
      return (false);

    if (!s2.xcsv7format.equals (this.xcsv7format))
      return (false);

    if (!s2.xca310format.equals (this.xca310format))
      return (false);

    if (!s2.xcsv8format.equals (this.xcsv8format))
      return (false);

    if (s2.id != this.id)
      return (false);

    return (true);

  }                             //  Kpxvidstate.equalsWoutCamcntl

}
