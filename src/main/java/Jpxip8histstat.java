/**
 * Plain record with no behavior: double summary fields followed by integer fields, all public and
 * starting at zero.
 */
class Jpxip8histstat {
  /* Basic */
  public double sum;
  public double sum2;
  public double mom1;
  public double var;
  public double stddev;
  public double rms;
  /* Pixel fit */
  public int nnn;
  public int maxn;
  public int minn;
  public int maxv;
  public int minv;
  public int low;
  public int high;
} /* Jpxip8histstat */
