/*
 * Holds one video-input configuration as plain int fields and fixed-size arrays, plus two nested
 * value types: Cvc timing records (fields as and is) and Pix pixel-layout records (fields vid, dat
 * and img). The outer class, Cvc and Pix each pair a clone, which takes the shallow Object.clone
 * result and then re-clones its array and nested-object fields, with an equals overload for the
 * same type that compares field by field and stops at the first difference. Two static helpers
 * turn pixel hint codes into display text, and the second hands unlisted codes to
 * Jpximage.hintToString.
 */
import java.io.Serializable;

/*** Video Input Configuration
 * @hidden
 */
class Kpxvidformat implements Cloneable, Serializable {

  // ---------------------------------------------------------------------
  /* Dataset Specific Information */

  int fgfamily;
  int fgmodel;
  int fgsubmodel;
  int fgcustomid;

  /* Camera family signature: date, name and signature if known */
  int[] fgdefdate = new int [3];
  String fgcamera = "";
  int fgsignature;

  /* Reserved */
  int[] fgcamdope = new int[4];

  // ---------------------------------------------------------------------
  /* Video Characteristics */

  /* Size per camera/channel/tap */
  int[] xviddim = new int[4];
  int[] xdatdim = new int[4];
  int[] yviddim = new int[4];
  int[] ydatdim = new int[4];

  int[] xvidoffset = new int[4];
  int[] yvidoffset = new int[4];
  int[] xvidoffdim = new int[4];
  int[] yvidoffdim = new int[4];

  /* Data configuration */
  int[] datfields = new int[4];
  int[] datphylds = new int[4];
  int[] datchannels = new int[4];

  /* Lacing value */
  int[] vidylaces = new int[4];	// in y dimension
  int[] vidxlaces = new int[4];	// in x dimension

  /* Channels */
  int[] vidchannels = new int[4];

  /* input and output video muxes */
  int[] inputmuxs = new int[8];
  int[] outputmuxs = new int[8];

  /* split screen settings */
  int[] splitscreens = new int[8];

  /* select between ext or int sync for channel/tap */
  int[] syncsources = new int[8];

  /* Video timing mode for each channel tap */
  int[] videomodes = new int[8];

  /* field modifiers */
  int[] fieldmods = new int[8];

  /* Buffer configurations */
  int[] buffers = new int[4];

  // ---------------------------------------------------------------------
  /* Video Timing Code */

  class Cvc implements Cloneable, Serializable {
    int hoffset;
    int voffset;
    int fieldsperframe;
    int phyldsperframe;
    int pixelsperclock;
    int pixiesperclock;
    int linesperframe;
    int pixelsperline;
    int[] pixelclkfreq = new int[2];
    int[] vperiod = new int[2];
    int[] hperiod = new int[2];
    int[] framerate = new int[2];

    /* "state machine" parameters */
    int fieldperiodicity;
    int lineperiodicity;
    int hscanorder;
    int vscanorder;
    int framespertrigger;
    int scanclass;

    /**
     * Joins the scalar fields with commas, then writes each two-element array as first/second. For
     * example, pixelclkfreq {27, 1} appears as "27/1", so each ratio keeps its two parts rather
     * than being reduced to one number.
     */
    public String toString () {
      return "" +
        hoffset + ","+voffset+","+
        fieldsperframe+","+phyldsperframe+","+pixelsperclock+","+
        pixiesperclock+","+linesperframe+","+pixelsperline+","+
        /* "state machine" parameters */
        fieldperiodicity+","+lineperiodicity+","+hscanorder+","+
        vscanorder+","+framespertrigger+","+ scanclass+","+
        pixelclkfreq[0]+"/"+pixelclkfreq[1]+","+
        vperiod[0]+"/"+vperiod[1]+","+
        hperiod[0]+"/"+hperiod[1]+","+
        framerate[0]+"/"+framerate[1];
    }

    /**
     * Object.clone copies the four two-element arrays by reference. Re-cloning each one keeps
     * edits to the copy's pixelclkfreq, vperiod, hperiod or framerate from reaching the source
     * record.
     */
    public Object clone() {
      try {
        Cvc copy = (Cvc) super.clone();
        copy.pixelclkfreq = pixelclkfreq.clone();
        copy.vperiod = vperiod.clone();
        copy.hperiod = hperiod.clone();
        copy.framerate = framerate.clone();
        return copy;
      } catch (CloneNotSupportedException e) {
        // Cvc implements Cloneable, so super.clone does not throw in practice. The catch only
        // satisfies the checked-exception rule.
        throw new InternalError();
      }
    }

    /**
     * Overloads equals for a Cvc argument, so it is chosen only when the argument's static type is
     * Cvc. A null argument throws NullPointerException at the first field read.
     */
    public boolean equals(Cvc other) {
      if (other.hoffset != hoffset || other.voffset != voffset) return false;
      if (other.fieldsperframe != fieldsperframe || other.phyldsperframe != phyldsperframe) return false;
      if (other.pixelsperclock != pixelsperclock || other.pixiesperclock != pixiesperclock) return false;
      if (other.linesperframe != linesperframe || other.pixelsperline != pixelsperline) return false;
      if (other.fieldperiodicity != fieldperiodicity || other.lineperiodicity != lineperiodicity) return false;
      if (other.hscanorder != hscanorder || other.vscanorder != vscanorder) return false;
      if (other.framespertrigger != framespertrigger) return false;
      if (other.scanclass != scanclass) return false;
      // Ratio pairs are compared element by element, not by value. For example, framerate {30, 1}
      // and {60, 2} count as different.
      if (other.pixelclkfreq[0] != pixelclkfreq[0] || other.pixelclkfreq[1] != pixelclkfreq[1]) return false;
      if (other.vperiod[0] != vperiod[0] || other.vperiod[1] != vperiod[1]) return false;
      if (other.hperiod[0] != hperiod[0] || other.hperiod[1] != hperiod[1]) return false;
      if (other.framerate[0] != framerate[0] || other.framerate[1] != framerate[1]) return false;
      return true;
    }
  }
  /**
   * Nested Cvc and Pix objects are inner instances bound to this object. The clone below replaces
   * them with fresh clones, so a copy's timing and pixel records can be edited without changing
   * the original's.
   */
  Cvc as = new Cvc();
  Cvc is = new Cvc();

  // ---------------------------------------------------------------------
  /* Pixel Information */

  /* Each video buffer has its own settings */
  int[] pixelwidth = new int[2];
  int[] pixelheight = new int[2];
  int[] pixeldepth = new int[2];
  int widthunits;
  int heightunits;
  int depthunits;

  // ---------------------------------------------------------------------

  int boardspercamera;
  int linesyncupdelay;
  int fieldsyncupdelay;
  int framesyncupdelay;
  int fieldflip;
  int phyldflip;
  int nosynctimeout;

  // ---------------------------------------------------------------------
  /* Datastream Info */
  int prefixdata;
  int postfixdata;

  // ---------------------------------------------------------------------
  int imagesperframe;
  // ---------------------------------------------------------------------
  /* Camera link config */
  int camlinkconfig;

  // ---------------------------------------------------------------------
  class Pix implements Cloneable, Serializable {
    /**
     * Index 0 to 7 of pixhints, pixmems and pixdopes lines up with the first index of pixbits.
     * Each pixbits entry is a 4-by-2 table.
     */
    int[] pixhints = new int[8];
    int[][][] pixbits = new int[8][4][2];
    int[] pixmems = new int[8];
    int[] pixdopes = new int[8];

    /**
     * Writes four parenthesised groups in the order hints, mems, dopes, bits, each value followed
     * by a comma. For example, hints {1,0,0,0,0,0,0,0} gives "(1,0,0,0,0,0,0,0,)". The bits group
     * flattens all 64 values with i outermost and k innermost.
     */
    public String toString () {
      String res = "(";
      for (int i=0; i<8; i++) res = res + pixhints[i] + ",";
      res = res + "),(";
      for (int i=0; i<8; i++) res = res + pixmems[i] + ",";
      res = res + "),(";
      for (int i=0; i<8; i++) res = res + pixdopes[i] + ",";
      res = res + "),(";
      for (int i=0; i<8; i++) for (int j=0; j<4; j++) for (int k=0; k<2; k++)
        res = res + pixbits[i][j][k] + ",";
      return res + ")";
    }

    /**
     * Runs after the field initializer and gives each of the eight pixbits entries a new
     * zero-filled 4-by-2 array.
     */
    public Pix() {
      for (int i=0; i<8; i++) {
        pixbits[i] = new int [4][2];
        for (int j=0; j<4; j++) pixbits[i][j] = new int [2];
      }
    }

    public Object clone() {
      try {
        Pix copy = (Pix) super.clone();
        copy.pixhints = pixhints.clone();
        copy.pixmems = pixmems.clone();
        copy.pixdopes = pixdopes.clone();
        // pixbits.clone copies only the outer array, so the inner arrays stay shared until the
        // loop below replaces them level by level. Without it, writing copy.pixbits[i][j][k] would
        // change the source.
        copy.pixbits = pixbits.clone();
        for (int i=0; i<8; i++) {
          copy.pixbits[i] = pixbits[i].clone();
          for (int j=0; j<4; j++)
            copy.pixbits[i][j] = pixbits[i][j].clone();
        }
        return copy;
      } catch (CloneNotSupportedException e) {
        throw new InternalError();
      }
    }

    /**
     * Walks the eight indices once, checking the three flat arrays and then that index's 4-by-2
     * bit table. The first mismatch returns false.
     */
    public boolean equals (Pix other) {
      for (int i=0; i<8; i++) {
        if (other.pixhints [i] != pixhints[i]) return false;
        if (other.pixmems  [i] != pixmems [i]) return false;
        if (other.pixdopes [i] != pixdopes[i]) return false;
        for (int j=0; j<4; j++)
          for (int k=0; k<2; k++)
            if (other.pixbits [i][j][k] != pixbits[i][j][k]) return false;
      }
      return true;
    }
  }
  Pix vid = new Pix();
  Pix dat = new Pix();
  Pix img = new Pix();

  // ---------------------------------------------------------------------------

  public Object clone() {
    try {
      Kpxvidformat copy = (Kpxvidformat) super.clone();
      // fgcamera needs no copy because Java strings are immutable. The int arrays below are
      // re-cloned one by one.
      copy.fgdefdate = fgdefdate.clone();
      copy.xviddim = xviddim.clone();
      copy.xdatdim = xdatdim.clone();
      copy.yviddim = yviddim.clone();
      copy.ydatdim = ydatdim.clone();
      copy.xvidoffset = xvidoffset.clone();
      copy.yvidoffset = yvidoffset.clone();
      copy.xvidoffdim = xvidoffdim.clone();
      copy.yvidoffdim = yvidoffdim.clone();
      copy.datfields = datfields.clone();
      copy.datphylds = datphylds.clone();
      copy.datchannels = datchannels.clone();
      copy.vidylaces = vidylaces.clone();
      copy.vidxlaces = vidxlaces.clone();
      copy.vidchannels = vidchannels.clone();
      copy.inputmuxs = inputmuxs.clone();
      copy.outputmuxs = outputmuxs.clone();
      copy.splitscreens = splitscreens.clone();
      copy.syncsources = syncsources.clone();
      copy.videomodes = videomodes.clone();
      copy.fieldmods = fieldmods.clone();
      copy.buffers = buffers.clone();
      // Cvc.clone and Pix.clone return Object, hence the casts. The cloned inner objects keep the
      // enclosing-instance reference of the objects they came from, and their shown code never
      // reads it.
      copy.as = (Cvc) as.clone();
      copy.is = (Cvc) is.clone();
      copy.pixelwidth = pixelwidth.clone();
      copy.pixelheight = pixelheight.clone();
      copy.pixeldepth = pixeldepth.clone();
      copy.vid = (Pix) vid.clone();
      copy.dat = (Pix) dat.clone();
      copy.img = (Pix) img.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  /**
   * Compares the identity fields, then the arrays, then the nested Cvc and Pix records through
   * their own equals overloads. Arrays are walked up to this object's length, and a null argument
   * throws NullPointerException.
   */
  public boolean equals(Kpxvidformat other) {
    if (other.fgfamily != fgfamily) return false;
    if (other.fgmodel != fgmodel) return false;
    if (other.fgsubmodel != fgsubmodel) return false;
    if (other.fgcustomid != fgcustomid) return false;
    if (!other.fgcamera.equals(fgcamera)) return false;
    for (int i=0; i < fgdefdate.length; i++)
      if (other.fgdefdate[i] != fgdefdate[i]) return false;
    if (other.fgsignature != fgsignature) return false;
    for (int i=0; i < fgcamdope.length; i++)
      if (other.fgcamdope[i] != fgcamdope[i]) return false;
    for (int i=0; i < xviddim.length; i++) // ASSUME ALL SAME LENGTH
      if (other.xviddim[i] != xviddim[i] ||
        other.yviddim[i] != yviddim[i] ||
        other.xdatdim[i] != xdatdim[i] ||
        other.ydatdim[i] != ydatdim[i] ||
        other.xvidoffset[i] != xvidoffset[i] ||
        other.yvidoffset[i] != yvidoffset[i] ||
        other.xvidoffdim[i] != xvidoffdim[i] ||
        other.yvidoffdim[i] != yvidoffdim[i]) return false;
    for (int i=0; i < datfields.length; i++)
      if (other.datfields[i] != datfields[i]) return false;
    for (int i=0; i < datphylds.length; i++)
      if (other.datphylds[i] != datphylds[i]) return false;
    for (int i=0; i < datchannels.length; i++)
      if (other.datchannels[i] != datchannels[i]) return false;
    for (int i=0; i < vidylaces.length; i++)
      if (other.vidylaces[i] != vidylaces[i]) return false;
    for (int i=0; i < vidxlaces.length; i++)
      if (other.vidxlaces[i] != vidxlaces[i]) return false;
    for (int i=0; i < vidchannels.length; i++)
      if (other.vidchannels[i] != vidchannels[i]) return false;
    // inputmuxs, outputmuxs, splitscreens, syncsources and videomodes are all declared with eight
    // elements, so one index walks all five together.
    for (int i=0; i < inputmuxs.length; i++)
      if (other.inputmuxs[i] != inputmuxs[i] ||
        other.outputmuxs[i] != outputmuxs[i] ||
        other.splitscreens[i] != splitscreens[i] ||
        other.syncsources[i] != syncsources[i] ||
        other.videomodes[i] != videomodes[i]) return false;
    for (int i=0; i < fieldmods.length; i++)
      if (other.fieldmods[i] != fieldmods[i]) return false;
    for (int i=0; i < buffers.length; i++)
      if (other.buffers[i] != buffers[i]) return false;
    // Delegates to Cvc.equals, which compares every timing scalar and each element of the four
    // ratio pairs.
    if (!other.is.equals(is)) return false;
    if (!other.as.equals(as)) return false;
    if (other.pixelwidth[0] != pixelwidth[0] || other.pixelwidth[1] != pixelwidth[1]) return false;
    if (other.pixelheight[0] != pixelheight[0] || other.pixelheight[1] != pixelheight[1]) return false;
    if (other.pixeldepth[0] != pixeldepth[0] || other.pixeldepth[1] != pixeldepth[1]) return false;
    if (other.widthunits != widthunits || other.heightunits != heightunits || other.depthunits != depthunits) return false;
    if (other.boardspercamera != boardspercamera ||
      other.linesyncupdelay != linesyncupdelay ||
      other.fieldsyncupdelay != fieldsyncupdelay ||
      other.framesyncupdelay != framesyncupdelay ||
      other.fieldflip != fieldflip ||
      other.phyldflip != phyldflip ||
      other.nosynctimeout != nosynctimeout) return false;
    if (other.prefixdata != prefixdata || other.postfixdata != postfixdata) return false;
    if (other.imagesperframe != imagesperframe) return false;
    if (other.camlinkconfig != camlinkconfig) return false;
    // Each Pix comparison checks all 8 hints, mems and dopes and all 64 bit entries.
    if (!other.vid.equals(vid) || !other.dat.equals(dat) || !other.img.equals(img)) return false;
    return true;
  }

  /** Convert a pixel hint index to a pixel hint string */
  static String hintToString(int hint) {
    // Matches exact hint values only. Codes that share a string in hintToString2 still get
    // distinct labels here, for example 0x00000043 gives "RGB" and 0x00007223 gives "RGB30".
    switch (hint) {
      case 0x00000001: return "Grey Level";
      case 0x00000003: return "BGR";
      case 0x00000004: return "BGR+Pad";
      case 0x00000012: return "UYVY";
      case 0x00000021: return "Bayer RGB";
      case 0x00000022: return "YUY2 (YUYV)";
      case 0x00000024: return "RGB+Pad";
      case 0x00000043: return "RGB";
      case 0x00000052: return "BG RG";
      case 0x00000062: return "RG GB";
      case 0x00000072: return "RG BG";
      case 0x000070C3: return "RGB TDI";
      case 0x000070A4: return "RGBX TDI";
      case 0x000070F3: return "RGB15";
      case 0x00007122: return "CH5001 CIF 8";
      case 0x00007132: return "CH5001 QCIF 8";
      case 0x00007142: return "CH5001 CCIR601 8";
      case 0x00007152: return "CH5001 CIF 16";
      case 0x00007162: return "CH5001 QCIF 16";
      case 0x00007172: return "CH5001 CCIR601 16";
      case 0x00007183: return "BGR24+6";
      case 0x000071C3: return "RGB24+6";
      case 0x000071E3: return "BGR30";
      case 0x00007223: return "RGB30";
      case 0x00007211: return "Bayer G";
      case 0x0000B122: return "BtYUV";
      default: break;
    }
    // Unknown codes yield an empty string rather than null, so callers can test isEmpty without a
    // null check.
    return "";
  }

  /** Convert a pixel hint index to a special pixel format string */
  public static String hintToString2(int hint) {
    // Lists only the codes that get a colour description. Grouped cases fall through to a shared
    // string, for example 0x00007122 and 0x00007172 both return "Cb Y Cr Y color".
    switch (hint) {
      case 0x00000052: return "BG RG color";
      case 0x00000062: return "RG GB color";
      case 0x00000072: return "RG BG color";
      case 0x00007122: // fallthrough
      case 0x00007132: // fallthrough
      case 0x00007142: // fallthrough
      case 0x00007152: // fallthrough
      case 0x00007162: // fallthrough
      case 0x00007172: return "Cb Y Cr Y color";
      case 0x000071C3: // fallthrough
      case 0x00007223: return "Red Green Blue color";
      case 0x000070C3: // fallthrough
      case 0x000070A4: return "Red Green Blue color";
      case 0x000070F3: // fallthrough
      case 0x00007183: // fallthrough
      case 0x000071E3: return "Blue Green Red color";
      case 0x00007211: return "Green of Bayer color";
      default: break;
    }
    // Codes not listed above, such as 0x00000001 or 0x00000043, are passed to
    // Jpximage.hintToString, not to this class's hintToString.
    return Jpximage.hintToString(hint);
  }


} /* class Kpxvidformat */
