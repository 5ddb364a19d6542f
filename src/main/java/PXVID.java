class PXVID {

  /**
   * Event flags take bits 4 to 11. The low bits VERT or HORZ say which axis is meant, as in
   * toString.
   */
  public static final int SVD = 1<<4;            // Start of vertical drive pulse
  public static final int EVD = 1<<5;            // End of vertical drive pulse
  public static final int EVB = 1<<6;            // End of vertical blanking pulse
  public static final int SOA = 1<<7;            // Start of active part of field - Start of field
  public static final int SOC = 1<<8;            // Start of field captured in computer's memory
  public static final int EOC = 1<<9;           // End of field captured in computer's memory
  public static final int EOA = 1<<10;           // End of active part of field - End of field
  public static final int SVB = 1<<11;          // Start of vertical blanking pulse

  /**
   * Axis marker ORed with an event flag: SVD|VERT gives 0x11 and SVD|HORZ gives 0x12.
   */
  public static final int VERT=0x01;
  public static final int HORZ=0x02;

  public static final int VSP=0x10000;	       // Start of vertical drive
  // LSB of StateID word gives opcode

  public static final int GPI = 1<<2;            // General purpose interrupt
  /**
   * GPI0 to GPI7 reuse bits 4 to 11 of the event flags and differ only by the GPI bit, so GPI0|GPI
   * is 0x14 while SVD|VERT is 0x11.
   */
  public static final int GPI0= 1<<4;            // General purpose interrupt #0
  public static final int GPI1= 1<<5;            // General purpose interrupt #1
  public static final int GPI2= 1<<6;            // General purpose interrupt #2
  public static final int GPI3= 1<<7;            // General purpose interrupt #3
  public static final int GPI4= 1<<8;            // General purpose interrupt #4
  public static final int GPI5= 1<<9;            // General purpose interrupt #5
  public static final int GPI6= 1<<10;           // General purpose interrupt #6
  public static final int GPI7= 1<<11;           // General purpose interrupt #7

  /**
   * Only exact combinations match. A value with any extra bit, such as VSP, or with both VERT and
   * HORZ, returns the empty string.
   */
  public static String toString (int stateID) {
    String res="";


    // Case labels must stay distinct, so a GPI input cannot also be listed with VERT or HORZ
    // (GPI0|VERT equals SVD|VERT).
    switch (stateID) {
    case SVD|VERT: return "Start of v-drive";
    case SVD|HORZ: return "Start of h-drive";

    case EVD|VERT: return "End of v-drive";
    case EVD|HORZ: return "End of h-drive";
    case EVB|VERT: return "End of v-blanking";
    case EVB|HORZ: return "End of h-blanking";
    case SOA|VERT: return "Start of v-active video";
    case SOA|HORZ: return "Start of h-active video";
    case SOC|VERT: return "Start of v-captured video";
    case SOC|HORZ: return "Start of h-captured video";

    case EOC|VERT: return "End of v-captured video";
    case EOC|HORZ: return "End of h-captured video";
    case EOA|VERT: return "End of v-active video";
    case EOA|HORZ: return "End of h-active video";
    case SVB|VERT: return "Start of v-blanking";
    case SVB|HORZ: return "Start of h-blanking";
    case GPI0|GPI: return "G.P Input 0";
    case GPI1|GPI: return "G.P Input 1";
    case GPI2|GPI: return "G.P Input 2";
    case GPI3|GPI: return "G.P Input 3";
    case GPI4|GPI: return "G.P Input 4";
    case GPI5|GPI: return "G.P Input 5";
    case GPI6|GPI: return "G.P Input 6";
    case GPI7|GPI: return "G.P Input 7";
    }
    return res;
  }
}
