import java.io.Serializable;

class Jpxipparticleflow2 implements Cloneable, Serializable {
  public double vect_minmag;
  public double vect_maxmag;
  public double vect_maxmassdif;
  public double fuzzy_vectmag;
  public double fuzzy_magmidscale;
  public double fuzzy_deltamidscale;
  public double fuzzy_magdifmidscale;
  public double fuzzy_sepmidscale;
  public double fuzzy_areadifmidscale;
  public double fuzzy_regionsize;
  public double fuzzy_minconf;
  /* Local Extents */
  public double delta_min;
  public double sep_min;
  public double mag_min;
  public double magdif_min;
  public double areadif_min;
  public double delta_max;
  public double sep_max;
  public double mag_max;
  public double magdif_max;
  public double areadif_max;
  public double delta_sum;
  public double sep_sum;
  public double mag_sum;
  public double magdif_sum;
  public double areadif_sum;
  public double delta_s2m; /* sum of squares for means */
  public double sep_s2m; /* sum of squares for means */
  public double mag_s2m; /* sum of squares for means */
  public double magdif_s2m; /* sum of squares for means */
  public double areadif_s2m; /* sum of squares for means */
  public int delta_cnt;
  public int sep_cnt;
  public int mag_cnt;
  public int magdif_cnt;
  public int areadif_cnt;

  /**
   * super.clone copies every field; all are primitives, so the copy shares no state.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch(CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
