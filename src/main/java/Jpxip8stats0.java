/**
 * Block passed to the native pxip8_stats0 and pxip8_stats3, and as separate input and output
 * blocks to pxip8_stats1. The user fields come before the results, negvalue is an int used as a
 * flag, and every RefFlintVar starts at 0L.
 */
class Jpxip8stats0 {
  /* user */
  public RefFlintVar highord = new RefFlintVar(0L);
  public RefFlintVar loword = new RefFlintVar(0L);
  public RefFlintVar N = new RefFlintVar(0L);
  public RefFlintVar weightsum = new RefFlintVar(0L);
  /* results */
  public double mean;
  public double stddev;
  public double rms;
  public double snr;
  public double sum;
  public double sum2;
  public double abssum;
  public int negvalue; /* boolean */
  public int highordset;
  public int lowordset;
  public RefFlintVar highfreq = new RefFlintVar(0L);
  public RefFlintVar lowfreq = new RefFlintVar(0L);
  public RefFlintVar meanAbscMaxOrd = new RefFlintVar(0L);
  public RefFlintVar nAbscMaxOrd = new RefFlintVar(0L);
} /* Jpxip8stats0 */
