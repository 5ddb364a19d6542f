import java.io.Serializable;

/*** Video Mode
 * @hidden
 */
class Kpxvidmode implements Cloneable, Serializable {

  int vidchannels;

  int buffer;

  /* top left corner of video for display */
  Jpxy panxy = new Jpxy();

  int useimphys;

  /* Video timing mode for each channel tap */
  int[] vidmode = new int[4];

  /* Lacing between fields */
  int[] vidylace = new int[4];
  int[] vidxlace = new int[4];

  /* select between ext or int sync for channel/tap */
  int[] syncsource = new int[4];

  /* Video options for each channel tap */
  int[] vidopt = new int[4];

  /* input and output video muxes */
  int[] inputmux = new int[4];
  int[] outputmux = new int[4];

  int[] splitscreen = new int[4];

  int[] fieldmod = new int[4];

  int[] rsvd1 = new int[16];

  /* the maximum values for vidchannels, ylacing and xlacing */
  int setmaxvidchannels;
  int setmaxvidylace;
  int setmaxvidxlace;

  // ---------------------------------------------------------------------

  public Object clone() {
    try {
      Kpxvidmode copy = (Kpxvidmode) super.clone();
      copy.vidmode = vidmode.clone();
      copy.vidylace = vidylace.clone();
      copy.vidxlace = vidxlace.clone();
      copy.syncsource = syncsource.clone();
      copy.vidopt = vidopt.clone();
      copy.inputmux = inputmux.clone();
      copy.outputmux = outputmux.clone();
      copy.splitscreen = splitscreen.clone();
      copy.fieldmod = fieldmod.clone();
      copy.panxy = (Jpxy) panxy.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  /**
   * The per-tap arrays are compared together by vidmode.length, and all of them hold 4 entries.
   * rsvd1 plays no part in equality.
   */
  public boolean equals(Kpxvidmode other) {
    for (int i=0; i < vidmode.length; i++)  // ALL SAME LENGTH
      if (other.vidmode[i] != vidmode[i] ||
          other.vidylace[i] != vidylace[i] ||
          other.vidxlace[i] != vidxlace[i] ||
          other.syncsource[i] != syncsource[i] ||
          other.vidopt[i] != vidopt[i] ||
          other.inputmux[i] != inputmux[i] ||
          other.outputmux[i] != outputmux[i] ||
          other.splitscreen[i] != splitscreen[i] ||
          other.fieldmod[i] != fieldmod[i]) return false;
    if (other.buffer != buffer) return false;
    if (other.vidchannels != vidchannels ||
        other.setmaxvidchannels != setmaxvidchannels ||
        other.setmaxvidylace != setmaxvidylace ||
        other.setmaxvidxlace != setmaxvidxlace) return false;
    // Pan position equality is left to Jpxy.equals.
    if (!other.panxy.equals(panxy)) return false;
    if (other.useimphys != useimphys) return false;
    return true;
  }

} /* class Kpxvidmode */
