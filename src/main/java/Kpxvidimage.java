/**
 * Bundles eleven parameter records into one value that can be deep-copied and compared as a whole,
 * each record being an order and a mode plus fixed-size int arrays. Every record class follows the
 * same pattern. Its clone calls Object.clone for the scalar fields, then replaces each array with
 * its own copy. Its equals compares the scalars first and then every array slot. Some records also
 * offer copy, which writes one instance's values into another's existing arrays, and toString,
 * which dumps all values as comma-separated groups. The outer clone and equals delegate to the
 * eleven held records in turn.
 */
class Kpxvidimage implements java.lang.Cloneable, java.io.Serializable
{
  /**
   * A record of two scalars and a four-slot arg array, cloned deeply and compared slot by slot.
   */
  class MultiTap implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [] arg = new int[4];

   /**
    * Object.clone copies order and mode by value but would leave arg shared with this instance;
    * replacing it with arg.clone() lets the copy's four slots change without touching the
    * original.
    */
   public Object clone()
   {
    try {
      MultiTap g = (MultiTap)super.clone();
      g.arg = arg.clone();
      return g;
    }
    catch (CloneNotSupportedException e){
      // The class implements Cloneable, so super.clone cannot throw here; the checked exception is
      // turned into an error rather than declared.
      throw new InternalError();
    }
   }

   /**
    * True only when order, mode and all four arg slots match. A null argument throws
    * NullPointerException on the first field read. The parameter is typed MultiTap, not Object, so
    * callers going through equals(Object) get identity comparison instead.
    */
   public boolean equals(MultiTap g){
    int i;

     if((g.order == order) && (g.mode == mode)){
       // Returns at the first differing slot; the bound comes from this instance's arg, and both
       // arrays are created with length 4.
       for(i=0;i<arg.length;i++) if(g.arg[i] != arg[i]) return(false);
       return(true);
     }

    return(false);
   }
  }
  /**
   * Created with the outer object, so a fresh instance starts with order, mode and every arg slot
   * at zero.
   */
  MultiTap mt = new MultiTap();

  /**
   * Same fields, clone and equals as MultiTap: two scalars and a four-slot arg.
   */
  class BayerPattern implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [] arg = new int[4];

   public Object clone()
   {
    try {
      BayerPattern g2 = (BayerPattern)super.clone();
      g2.arg = arg.clone();
      return g2;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

   /**
    * Returns false at the first differing scalar or arg slot; a null argument throws.
    */
   public boolean equals(BayerPattern g2){
    int i;

     if((g2.order == order) && (g2.mode == mode)){
       for(i=0;i<arg.length;i++) if(g2.arg[i] != arg[i]) return(false);
       return(true);
     }

    return(false);
   }
  }
  BayerPattern bp = new BayerPattern();

  class ColorSpace implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   /**
    * Two 3x4 integer tables; toString treats their entries as fixed-point values divided by scale.
    */
   public int [][] intorgb = new int[3][4];
   public int [][] fromrgb = new int[3][4];
   public int scale;
   public int [] arg = new int[4];

   /**
    * Gives each of the three rows its own zero-filled int[4], so a new instance starts with both
    * tables all zero.
    */
   public ColorSpace()
   {
    int i;

     for (i=0; i<3; i++) {
       intorgb[i] = new int[4];
       fromrgb[i] = new int[4];
     }
   }

   public Object clone()
   {
    int i;

    try {
      ColorSpace g3 = (ColorSpace)super.clone();
      // Cloning the outer arrays alone copies only row references; the loop below then replaces
      // each row with its own copy, so the clone shares no row with this instance.
      g3.intorgb = intorgb.clone();
      g3.fromrgb = fromrgb.clone();

      for (i=0; i<3; i++) {
        g3.intorgb[i] = intorgb[i].clone();
        g3.fromrgb[i] = fromrgb[i].clone();
      }

      g3.arg = arg.clone();
      return g3;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

   public boolean equals(ColorSpace g3){
    int i, j;

     // scale is part of equality, so identical tables with a different scale compare unequal.
     if((g3.order == order) && (g3.mode == mode) && (g3.scale == scale)){
       for(i=0;i<3;i++)
         for(j=0;j<4;j++)
           if((g3.intorgb[i][j] != intorgb[i][j]) || (g3.fromrgb[i][j] != fromrgb[i][j]))
             return(false);

       for(i=0;i<arg.length;i++) if(g3.arg[i] != arg[i]) return(false);
       return(true);
     }

    return(false);
   }

   /**
    * Ignores this instance and copies New into Dst field by field. It writes into Dst's existing
    * rows rather than replacing them, so anyone holding a Dst row sees the new values. Each Dst
    * row needs at least 4 slots or arraycopy throws IndexOutOfBoundsException.
    */
   public void copy(ColorSpace New,ColorSpace Dst)
   {
   int i;
     Dst.order = New.order;
     Dst.mode = New.mode;
     Dst.scale = New.scale;
     for(i=0; i<3; i++) {
       System.arraycopy(New.intorgb[i],0,Dst.intorgb[i],0, 4);
       System.arraycopy(New.fromrgb[i],0,Dst.fromrgb[i],0, 4);
     }
     // The loop length comes from this instance's arg, which is also 4 at creation.
     for(i=0; i<arg.length; i++) Dst.arg[i] = New.arg[i];
   }

   /**
    * Produces "(mode,order(", then the twelve intorgb values, then ")(", the twelve fromrgb
    * values, ")," and finally scale, with each table value followed by a comma.
    */
   public String toString(){
     String s;
     int i, j;

       s = "(" + mode + "," + order;

       s+="(";
       for(i=0; i<3; i++)
         for(j=0;j<4;j++) {
           // The conditional mixes double and int, so both branches are promoted to double. With
           // scale 1000 an entry of 1500 prints as 1.5, and with scale 0 it prints as 1500.0
           // instead of dividing by zero.
           s += (((scale!=0)?(double)intorgb[i][j]/scale:intorgb[i][j]) + ",");
         }
       s += ")";

       s+="(";
       for(i=0; i<3; i++)
         for(j=0;j<4;j++) {
           // Same conversion as the intorgb loop, so both tables are shown against one scale.
           s += (((scale!=0)?(double)fromrgb[i][j]/scale:fromrgb[i][j]) + ",");
         }
       s += ")";

       s += "," + scale;

       return(s);
   }
  }
  ColorSpace cs = new ColorSpace();

  /**
   * Five 6x4 integer tables with order and mode; there is no arg or scale.
   */
  class WhiteBalance implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [][] darkreference = new int[6][4];
   public int [][] darktarget = new int[6][4];
   public int [][] brightreference = new int[6][4];
   public int [][] brighttarget = new int[6][4];
   public int [][] gamma = new int[6][4];

   /**
    * Gives each of the six rows of all five tables its own zero-filled int[4].
    */
   public WhiteBalance()
   {
    int i;

     for (i=0; i<6; i++) {
       darkreference[i] = new int[4];
       darktarget[i] = new int[4];
       brightreference[i] = new int[4];
       brighttarget[i] = new int[4];
       gamma[i] = new int[4];
     }
   }

   public Object clone()
   {
    int i;

    try {
      // Each of the five tables needs both its outer array and its six rows copied; the loop below
      // replaces the rows.
      WhiteBalance g4 = (WhiteBalance)super.clone();
      g4.darkreference = darkreference.clone();
      g4.darktarget = darktarget.clone();
      g4.brightreference = brightreference.clone();
      g4.brighttarget = brighttarget.clone();
      g4.gamma = gamma.clone();

      for (i=0; i<6; i++) {
        g4.darkreference[i] = darkreference[i].clone();
        g4.darktarget[i] = darktarget[i].clone();
        g4.brightreference[i] = brightreference[i].clone();
        g4.brighttarget[i] = brighttarget[i].clone();
        g4.gamma[i] = gamma[i].clone();
      }

      return g4;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

   /**
    * Compares all five tables entry by entry in a single pass, returning false at the first
    * difference; a null argument throws.
    */
   public boolean equals(WhiteBalance g4){
    int i, j;

     if((g4.order == order) && (g4.mode == mode)){
       for(i=0;i<6;i++)
         for(j=0;j<4;j++)
           if((g4.darkreference[i][j] != darkreference[i][j]) || (g4.darktarget[i][j] != darktarget[i][j]) ||
              (g4.brightreference[i][j] != brightreference[i][j]) || (g4.brighttarget[i][j] != brighttarget[i][j]) ||
              (g4.gamma[i][j] != gamma[i][j]))
             return(false);

       return(true);
     }

    return(false);
   }

   /**
    * Copies mode, order and all 120 table entries (5 tables x 6 rows x 4 slots) from New into
    * Dst's existing rows; this instance is not read.
    */
   public void copy(WhiteBalance New,WhiteBalance Dst)
  {
   int i;
    Dst.mode = New.mode;
    Dst.order = New.order;
    for(i=0; i<6; i++){
      System.arraycopy(New.darkreference[i],0,Dst.darkreference[i],0, 4);
      System.arraycopy(New.darktarget[i],0,Dst.darktarget[i],0, 4);
      System.arraycopy(New.brightreference[i],0,Dst.brightreference[i],0, 4);
      System.arraycopy(New.brighttarget[i],0,Dst.brighttarget[i],0, 4);
      System.arraycopy(New.gamma[i],0,Dst.gamma[i],0, 4);
    }
   }

   /**
    * Emits "(mode,order" followed by five parenthesised groups of 24 comma-terminated values, in
    * the order darkreference, darktarget, brightreference, brighttarget, gamma. Entries print as
    * plain integers.
    */
   public String toString()
   {
     String s;
     int i, j;

       s = "(" + mode + "," + order;

       s+="(";
       for(i=0; i<6; i++)
         for(j=0;j<4;j++) {
           s += (darkreference[i][j] + ",");
         }
       s += ")";

       s+="(";
       for(i=0; i<6; i++)
         for(j=0;j<4;j++) {
           s += (darktarget[i][j] + ",");
         }
       s += ")";

       s+="(";
       for(i=0; i<6; i++)
         for(j=0;j<4;j++) {
           s += (brightreference[i][j] + ",");
         }
       s += ")";

       s+="(";
       for(i=0; i<6; i++)
         for(j=0;j<4;j++) {
           s += (brighttarget[i][j] + ",");
         }
       s += ")";

       s+="(";
       for(i=0; i<6; i++)
         for(j=0;j<4;j++) {
           s += (gamma[i][j] + ",");
         }
       s += ")";

       return(s);
   }
  }
  WhiteBalance wb = new WhiteBalance();

  /**
   * Same fields, clone and equals as MultiTap.
   */
  class PlanarColor implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [] arg = new int[4];

   public Object clone()
   {
    try {
      PlanarColor g5 = (PlanarColor)super.clone();
      g5.arg = arg.clone();
      return g5;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

    /**
     * True only when order, mode and all four arg slots match; a null argument throws.
     */
    public boolean equals(PlanarColor g5){
    int i;

      if((g5.order == order) && (g5.mode == mode)){
        for(i=0;i<arg.length;i++) if(g5.arg[i] != arg[i]) return(false);
        return(true);
      }

    return(false);
   }
  }
  PlanarColor pc = new PlanarColor();

  /**
   * Holds 2x4 black, coef1 and coef2 tables, a scale and a three-slot arg.
   */
  class Linearize implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [][] black = new int[2][4];
   public int [][] coef1 = new int[2][4];
   public int [][] coef2 = new int[2][4];
   public int scale;
   public int [] arg = new int[3];

   public Linearize()
   {
    int i;

     for (i=0; i<2; i++) {
       black[i] = new int[4];
       coef1[i] = new int[4];
       coef2[i] = new int[4];
     }
   }

   public Object clone()
   {
    int i;

    try {
      // Each assignment below replaces a reference taken from the shallow copy with a new array,
      // so the order of these steps does not matter.
      Linearize lin = (Linearize)super.clone();
      lin.arg = arg.clone();
      lin.black = black.clone();
      lin.coef1 = coef1.clone();
      lin.coef2 = coef2.clone();

      for (i=0; i<2; i++) {
        lin.black[i] = black[i].clone();
        lin.coef1[i] = coef1[i].clone();
        lin.coef2[i] = coef2[i].clone();
      }

      return lin;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

   /**
    * scale is compared along with order and mode before any table entry is examined.
    */
   public boolean equals(Linearize lin){
    int i, j;

     if((lin.order == order) && (lin.mode == mode) && (lin.scale == scale)){
       for(i=0;i<2;i++)
         for(j=0;j<4;j++)
           if((lin.black[i][j] != black[i][j]) || (lin.coef1[i][j] != coef1[i][j]) ||
              (lin.coef2[i][j] != coef2[i][j]))
             return(false);

       for(i=0;i<arg.length;i++) if(lin.arg[i] != arg[i]) return(false);
       return(true);
     }
    return(false);
   }

   /**
    * Unlike the ColorSpace copy, arg is copied with arraycopy over Dst.arg.length, so New.arg must
    * be at least that long (3 at creation).
    */
   public void copy(Linearize New,Linearize Dst){
   int i;
    Dst.mode = New.mode;
    Dst.order = New.order;
    Dst.scale = New.scale;
    for(i=0; i<2; i++){
      System.arraycopy(New.black[i],0,Dst.black[i],0, 4);
      System.arraycopy(New.coef1[i],0,Dst.coef1[i],0, 4);
      System.arraycopy(New.coef2[i],0,Dst.coef2[i],0, 4);
    }
     System.arraycopy(New.arg,0,Dst.arg,0,Dst.arg.length);
   }

   /**
    * Prints scale in the header and the table entries as raw integers without dividing by scale,
    * then closes with the three arg values in their own group.
    */
   public String toString(){
     String s;
     int i, j;

       s = "(" + mode + "," + order + "," + scale;

       s+="(";
       for(i=0; i<2; i++)
         for(j=0;j<4;j++) {
           s += (black[i][j] + ",");
         }
       s += ")";

       s+="(";
       for(i=0; i<2; i++)
         for(j=0;j<4;j++) {
           s += (coef1[i][j] + ",");
         }
       s += ")";

       s+="(";
       for(i=0; i<2; i++)
         for(j=0;j<4;j++) {
           s += (coef2[i][j] + ",");
         }
       s += ")";

       s += "(";
       for(i=0;i<arg.length;i++) s += arg[i] + ",";
       s += ")";

     return(s);
   }
  }

  /**
   * Same fields, clone and equals as MultiTap.
   */
  class ShiftColor implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [] arg = new int[4];

   public Object clone()
   {
    try {
      ShiftColor g6 = (ShiftColor)super.clone();
      g6.arg = arg.clone();
      return g6;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

   public boolean equals(ShiftColor g6){
    int i;

    if((g6.order == order) && (g6.mode == mode)){
      for(i=0;i<arg.length;i++) if(g6.arg[i] != arg[i]) return(false);
      return(true);
    }
    return(false);
   }
  }
  ShiftColor sc = new ShiftColor();

  /**
   * xdim and ydim are plain scalars outside arg, and arg has only two slots here.
   */
  class Resize implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int xdim, ydim;
   public int [] arg = new int[2];

   public Object clone()
   {
    try {
      Resize gS = (Resize)super.clone();
      gS.arg = arg.clone();
      return gS;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

   public boolean equals(Resize gS){
    int i;

    // All four scalars must match before the two arg slots are checked.
    if((gS.order == order) && (gS.mode == mode)&& (gS.xdim == xdim) && (gS.ydim == ydim)){
      for(i=0;i<arg.length;i++) if(gS.arg[i] != arg[i]) return(false);
      return(true);
    }
   return(false);
   }
  }
  Resize rz = new Resize();

  /**
   * Three two-slot buffers plus a six-slot arg; clone copies all four arrays.
   */
  class GainOffset implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [] offsbuffer = new int[2];
   public int [] gainbuffer = new int[2];
   public int [] dfctbuffer = new int[2];
   public int [] arg = new int[6];

   public Object clone()
   {
    try {
      GainOffset gS = (GainOffset)super.clone();
      gS.gainbuffer = gainbuffer.clone();
      gS.offsbuffer = offsbuffer.clone();
      gS.dfctbuffer = dfctbuffer.clone();
      gS.arg = arg.clone();
      return gS;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

   public boolean equals(GainOffset gS){
    int i;

    if((gS.order == order) && (gS.mode == mode)){
      // One loop walks all three buffers using offsbuffer's length; this works while all three
      // share a length (2 at creation).
      for(i=0;i<offsbuffer.length;i++) if((gS.offsbuffer[i] != offsbuffer[i]) || (gS.gainbuffer[i] != gainbuffer[i]) || (gS.dfctbuffer[i] != dfctbuffer[i])) return(false);
      for(i=0;i<arg.length;i++) if(gS.arg[i] != arg[i]) return(false);
      return(true);
    }
   return(false);
   }
  }
  GainOffset go = new GainOffset();

  /**
   * Same layout, clone, equals, copy and toString behaviour as Linearize.
   */
  class Normalize implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [][] black = new int[2][4];
   public int [][] coef1 = new int[2][4];
   public int [][] coef2 = new int[2][4];
   public int scale;
   public int [] arg = new int[3];

   public Normalize()
   {
    int i;

     for (i=0; i<2; i++) {
       black[i] = new int[4];
       coef1[i] = new int[4];
       coef2[i] = new int[4];
     }
   }

   public Object clone()
   {
    int i;

    try {
      Normalize g7 = (Normalize)super.clone();
      g7.arg = arg.clone();
      g7.black = black.clone();
      g7.coef1 = coef1.clone();
      g7.coef2 = coef2.clone();

      for (i=0; i<2; i++) {
        g7.black[i] = black[i].clone();
        g7.coef1[i] = coef1[i].clone();
        g7.coef2[i] = coef2[i].clone();
      }

      return g7;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

   public boolean equals(Normalize g7){
    int i, j;

     if((g7.order == order) && (g7.mode == mode) && (g7.scale == scale)){
       for(i=0;i<2;i++)
         for(j=0;j<4;j++)
           if((g7.black[i][j] != black[i][j]) || (g7.coef1[i][j] != coef1[i][j]) ||
              (g7.coef2[i][j] != coef2[i][j]))
             return(false);

       for(i=0;i<arg.length;i++) if(g7.arg[i] != arg[i]) return(false);
       return(true);
     }
    return(false);
   }

   /**
    * Writes New's values into Dst's existing rows; arg length comes from Dst, so New.arg must be
    * at least 3 long.
    */
   public void copy(Normalize New,Normalize Dst){
   int i;
    Dst.mode = New.mode;
    Dst.order = New.order;
    Dst.scale = New.scale;
    for(i=0; i<2; i++){
      System.arraycopy(New.black[i],0,Dst.black[i],0, 4);
      System.arraycopy(New.coef1[i],0,Dst.coef1[i],0, 4);
      System.arraycopy(New.coef2[i],0,Dst.coef2[i],0, 4);
    }
     System.arraycopy(New.arg,0,Dst.arg,0,Dst.arg.length);
   }

   public String toString(){
     String s;
     int i, j;

       s = "(" + mode + "," + order + "," + scale;

       s+="(";
       for(i=0; i<2; i++)
         for(j=0;j<4;j++) {
           s += (black[i][j] + ",");
         }
       s += ")";

       s+="(";
       for(i=0; i<2; i++)
         for(j=0;j<4;j++) {
           s += (coef1[i][j] + ",");
         }
       s += ")";

       s+="(";
       for(i=0; i<2; i++)
         for(j=0;j<4;j++) {
           s += (coef2[i][j] + ",");
         }
       s += ")";

       s += "(";
       for(i=0;i<arg.length;i++) s += arg[i] + ",";
       s += ")";

     return(s);
   }
  }
  Normalize no = new Normalize();

  /**
   * into and from are flat three-slot vectors, so a one-level clone of each suffices.
   */
  class Sharpen implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [] into = new int[3];
   public int [] from = new int[3];
   public int scale;
   public int [] arg = new int[2];

   /**
    * Field initializers already create every array, so nothing more is needed here.
    */
   public Sharpen()
  {
  }

   public Object clone(){
    try {
      Sharpen h7 = (Sharpen)super.clone();
      h7.arg = arg.clone();
      h7.into = into.clone();
      h7.from = from.clone();
      return h7;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

   public boolean equals(Sharpen h7){
    int i;

     if((h7.order == order) && (h7.mode == mode) && (h7.scale == scale)){
       // into's length bounds the shared loop over into and from; both are 3 at creation.
       for(i=0;i<into.length;i++)
         if((h7.into[i] != into[i]) || (h7.from[i] != from[i]))
           return(false);
       for(i=0;i<arg.length;i++) if(h7.arg[i] != arg[i]) return(false);
       return(true);
     }

    return(false);
   }

   /**
    * Array lengths come from Dst, so New's arrays must be at least as long or arraycopy throws.
    */
   public void copy(Sharpen New,Sharpen Dst){
    Dst.mode = New.mode;
    Dst.order = New.order;
    Dst.scale = New.scale;
    System.arraycopy(New.into,0,Dst.into,0,Dst.into.length);
    System.arraycopy(New.from,0,Dst.from,0,Dst.from.length);
    System.arraycopy(New.arg,0,Dst.arg,0,Dst.arg.length);
   }

   /**
    * Prints "(mode,order,scale" followed by three groups: into, from and arg, each
    * comma-terminated.
    */
   public String toString(){
    String s;
    int i;

      s = "(" + mode + "," + order + "," + scale;
      s += "(";
      for(i=0;i<into.length;i++) s += into[i] + ",";
      s += ")";
      s += "(";
      for(i=0;i<from.length;i++) s += from[i] + ",";
      s += ")";
      s += "(";
      for(i=0;i<arg.length;i++) s += arg[i] + ",";
      s += ")";

      return(s);
   }
  }
  Sharpen sh = new Sharpen();

  /**
   * Same fields, clone and equals as MultiTap.
   */
  class MaskCorrection implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [] arg = new int[4];

   public Object clone()
   {
    try {
      MaskCorrection mc = (MaskCorrection)super.clone();
      mc.arg = arg.clone();
      return mc;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

   public boolean equals(MaskCorrection mc){
    int i;

    if((mc.order == order) && (mc.mode == mode)){
      for(i=0;i<arg.length;i++) if(mc.arg[i] != arg[i]) return(false);
      return(true);
    }
    return(false);
   }
  }

  /**
   * Same fields, clone and equals as MaskCorrection.
   */
  class _MaskCorrection implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [] arg = new int[4];

   public Object clone()
   {
    try {
      _MaskCorrection mc = (_MaskCorrection)super.clone();
      mc.arg = arg.clone();
      return mc;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

   public boolean equals(_MaskCorrection mc){
    int i;

    if((mc.order == order) && (mc.mode == mode)){
      for(i=0;i<arg.length;i++) if(mc.arg[i] != arg[i]) return(false);
      return(true);
    }
    return(false);
   }
  }

  /**
   * Same fields, clone and equals as MultiTap.
   */
  class PixelPrecision implements java.lang.Cloneable, java.io.Serializable
  {
   public int order, mode;
   public int [] arg = new int[4];

   public Object clone()
   {
    try {
      PixelPrecision gP = (PixelPrecision)super.clone();
      gP.arg = arg.clone();
      return gP;
    }
    catch (CloneNotSupportedException e){
      throw new InternalError();
    }
   }

    public boolean equals(PixelPrecision gP){
    int i;

      if((gP.order == order) && (gP.mode == mode)){
        for(i=0;i<arg.length;i++) if(gP.arg[i] != arg[i]) return(false);
        return(true);
      }

    return(false);
   }
  }
  PixelPrecision pp = new PixelPrecision();

  /**
   * super.clone copies only the eleven record references, so each is replaced with that record's
   * own deep clone; without these lines the copy and the original would edit the same records.
   */
  public Object clone()
  {
    try {
      Kpxvidimage g = (Kpxvidimage)super.clone();
      g.mt = (MultiTap)mt.clone();
      g.bp = (BayerPattern)bp.clone();
      g.pp = (PixelPrecision)pp.clone();
      g.cs = (ColorSpace)cs.clone();
      g.wb = (WhiteBalance)wb.clone();
      g.pc = (PlanarColor)pc.clone();
      g.sc = (ShiftColor)sc.clone();
      g.rz = (Resize)rz.clone();
      g.go = (GainOffset)go.clone();
      g.no = (Normalize)no.clone();
      g.sh = (Sharpen)sh.clone();
      return g;
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  /**
   * True only when all eleven records match; && stops at the first mismatch in the order listed. A
   * null argument or a null record field throws NullPointerException.
   */
  public boolean equals(Kpxvidimage g)
  {
   if(g.mt.equals(mt) && g.bp.equals(bp) && g.cs.equals(cs) && g.wb.equals(wb) && g.pp.equals(pp) && g.pc.equals(pc) && g.sc.equals(sc) && g.rz.equals(rz) && g.go.equals(go) && g.no.equals(no) && g.sh.equals(sh))
     return(true);

     return(false);
  }
}
