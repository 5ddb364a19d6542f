/*
 * Describes a video resolution with its data and buffer layout: x and y dimensions, data field,
 * phyld and channel counts with their set maximums, three pixel layouts (Pix), three memory
 * layouts (Mem) and buffer counts. clone replaces each nested object with its own clone. equals
 * compares field by field. toString builds a comma-separated string with nested values in
 * parentheses.
 */
import java.io.Serializable;

class Kpxvidres implements Cloneable, Serializable {

  //  pixel layout
  class Pix implements Cloneable, Serializable {

    int pixies;
    int pixiebits[] = new int[4];
    int pixhint;
    int pixmem;
    int pixdope;
    int setpixbits;

    public Object clone () {
  
      Pix p = null;
  
      try {
  
	p = (Pix) super.clone ();
        // super.clone would leave both objects sharing one pixiebits array; cloning it keeps a
        // change to one copy's bits out of the other.
        p.pixiebits = pixiebits.clone ();
  
      } catch (CloneNotSupportedException e) {
  
     	// Pix implements Cloneable, so super.clone does not throw here and this branch is not
     	// expected to run.
     	throw (new InternalError ());
  
      }
  
      return (p);
  
    }

    //  return (true) if two pixels are equals to each other

    public boolean equals (Pix p) {

      // Takes a Pix rather than Object, so it overloads Object.equals and is picked only when the
      // argument's static type is Pix; a null p throws NullPointerException.
      if (p.pixies   != this.pixies   ||
          p.pixhint  != this.pixhint  ||
          p.pixmem   != this.pixmem   ||
          p.pixdope  != this.pixdope  ||
          p.setpixbits  != this.setpixbits)
        return (false);

      // Loops over this object's pixiebits length, which the field initializer sets to 4, so both
      // arrays are expected to have that length.
      for (int i = 0; i < this.pixiebits.length; i++) {
        if (p.pixiebits [i] != this.pixiebits [i])
          return (false);
      }

      return (true);

    }

    // convert to string

    public String toString () {

      // For all-zero fields the result is "0,0,0,0,0,0,0,0,0": pixies, the four pixiebits, then
      // pixhint, pixmem, pixdope and setpixbits.
      String s = "";

      s = s + this.pixies + ",";

      for (int i = 0; i < this.pixiebits.length; i++)
        s = s + this.pixiebits [i] + ",";

      s = s + this.pixhint + ",";

      s = s + this.pixmem + ",";

      s = s + this.pixdope + ",";

      s = s + this.setpixbits;

      return (s);

    }

  }                             //  Pix

  //  memory layout
  class Mem implements Cloneable, Serializable {

    int pd;
    int pdod;
    int pdodal;
    int pdodalsf;

    public Object clone () {

      Mem m = null;

      try {

        m = (Mem) super.clone ();

      } catch (CloneNotSupportedException e) {

        throw (new InternalError ());

      }  

      return (m);

    }                           //  Mem.clone

    //  return (true) if two Mem are equals to each other

    public boolean equals (Mem m) {

      if (m.pd      != this.pd    ||
          m.pdod    != this.pdod  ||
          m.pdodal  != this.pdodal ||
          m.pdodalsf!= this.pdodalsf)
        return (false);

      return (true);

    }

    // convert to string

    public String toString () {

      String s = "";

      // Four values in declaration order; for example pd 1, pdod 2, pdodal 3 and pdodalsf 4 give
      // "1,2,3,4".
      s = s + this.pd + "," +
              this.pdod + "," + 
              this.pdodal + "," +
              this.pdodalsf;

      return (s);

    }

  }                             //  Mem

  Kpxviddim x;
  Kpxviddim y;
  int datfields;
  int datphylds;
  int datchannels;
  int setmaxdatfields;
  int setmaxdatphylds;
  int setmaxdatchannels;
  Pix vid;
  Pix dat;
  Pix img;
  Mem line;
  Mem field;
  Mem frame;
  int framebuffers;
  int rsvdbuffers;

  /**
   * Fills every nested field so that clone, equals and toString can dereference them without null
   * checks; the int fields start at 0.
   */
  Kpxvidres () {

    x = new Kpxviddim ();
    y = new Kpxviddim ();
    vid = new Pix ();
    dat = new Pix ();
    img = new Pix ();
    line = new Mem ();
    field = new Mem ();
    frame = new Mem ();

  }

  public Object clone () {

    Kpxvidres r = null;

    try {

      r = (Kpxvidres) super.clone ();

      // Each nested object is replaced by its own clone; without this the copy would share the
      // original's dimension and layout objects.
      r.x = (Kpxviddim) this.x.clone ();

      r.y = (Kpxviddim) this.y.clone ();

      r.vid = (Pix) this.vid.clone ();

      r.dat = (Pix) this.dat.clone ();

      r.img = (Pix) this.img.clone ();

      r.line = (Mem) this.line.clone ();

      r.field = (Mem) this.field.clone ();

      r.frame = (Mem) this.frame.clone ();

    } catch (CloneNotSupportedException e) {

      throw (new InternalError ());

    }

    return (r);

  }                             //  Kpxvidres.clone

  //  returns (true) if two Kpxvidres are equals to each other

  public boolean equals (Kpxvidres v2) {

    // Checking stops at the first difference, in this order: dimensions, then the eight int
    // counts, then the three Pix, then the three Mem.
    if (!v2.x.equals (this.x) ||
        !v2.y.equals (this.y))
      return (false);

    if (v2.datfields  != datfields) return (false);
    if (v2.datphylds  != datphylds) return (false);
    if (v2.datchannels    != datchannels) return (false);
    if (v2.setmaxdatfields != setmaxdatfields) return (false);
    if (v2.setmaxdatphylds != setmaxdatphylds) return (false);
    if (v2.setmaxdatchannels != setmaxdatchannels) return (false);
    if (v2.framebuffers  != framebuffers) return (false);
    if (v2.rsvdbuffers   != rsvdbuffers) return (false);

    if (!v2.vid.equals (this.vid) ||
        !v2.dat.equals (this.dat) ||
        !v2.img.equals (this.img))
      return (false);

    if (!v2.line.equals (this.line) ||
        !v2.field.equals (this.field) ||
        !v2.frame.equals (this.frame))
      return (false);

    return (true);

  }                             //  this.equals (Kpxvidres)

  //  convert to string
  
  public String toString () {
  
    String s = "";
  
    // Nested values are wrapped in parentheses to keep their inner commas grouped; for example an
    // all-zero Mem appears as "(0,0,0,0),".
    s = s + "(" + this.x + "),";
    s = s + "(" + this.y + "),";
    s = s + this.datfields + ",";
    s = s + this.datchannels + ",";
    s = s + this.setmaxdatfields + ",";
    s = s + this.setmaxdatchannels + ",";
    s = s + "(" + this.vid + "),";
    s = s + "(" + this.dat + "),";
    s = s + "(" + this.img + "),";
    s = s + "(" + this.line + "),";
    s = s + "(" + this.field + "),";
    s = s + "(" + this.frame + "),";
    s = s + this.framebuffers + ",";
    s = s + this.rsvdbuffers;
  
    return (s);
  
  }                             //  Kpxvidres.toString

}
