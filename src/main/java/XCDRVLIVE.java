/* live/snap/trigger/sequence mode codes, given as characters */
class XCDRVLIVE {
  /**
   * Each code is the character's numeric value, for example LIVE1 is 'l', 108, and SEQTRIG is 'Q',
   * 81.
   */
  public static final int LIVE1=(int)'l';
  public static final int LIVE2=(int)'2'; 
  public static final int SNAP=(int)'s';
  public static final int TRIG=(int)'t';
  public static final int SEQ=(int)'q';
  public static final int SEQTRIG=(int)'Q';
}
