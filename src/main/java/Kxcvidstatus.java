/**
 * Frame grabber video status: the common status in s, plus the signal and lock flags of the
 * board families. Each flag is nonzero when set; the a310 sync flags hold their bit in place,
 * so they can be ORed together. Like Kpxvidstatus it is neither Cloneable nor Serializable.
 */
class Kxcvidstatus {

  /**
   * The constructor allocates it, so it is never null on a new object; the family fields below sit
   * alongside it, not inside it.
   */
  Kpxvidstatus s;

  // sv4 family
  int sv4_lumaoverflow;
  int sv4_chromaoverflow;
  int sv4_hlock;
  /**
   * Bit 0 is in V-lock, bit 1 is lost V-lock.
   */
  int sv4_vlock;
  int sv4_line525;

  // dxx family, also read for the sv7, sv8 and a310 families
  int dxx_hdrive2;
  int dxx_vdrive2;

  int si_bitlink;

  // sv7 family
  int sv7_videoinputactive;
  int sv7_belowcolorkillhreshold;
  int sv7_adcoutofrange;
  int sv7_hlock;
  int sv7_nonstandardvideo;
  int sv7_demodulatorlostlock;
  int sv7_line525;

  // sv8 family
  int sv8_in_lock;
  int sv8_fsc_lock;
  int sv8_col_kill;
  int sv8_ll_nstd;
  int sv8_fsc_nstd;
  int sv8_cp_free_run;
  int sv8_tllc_pll_lock;
  int sv8_std_fld_len;
  int sv8_interlaced;

  // a310 family
  int a310_alcoutput0;
  int a310_alcoutput1;
  int a310_alcoutput2;
  int a310_linesperframe;
  int a310_clocksperline;
  int a310_hsyncwidth;
  int a310_vsyncwidth;
  int a310_macrovisiondetected;
  int a310_interlacedetected;
  int a310_hsyncdetect;
  int a310_hsyncactive;
  int a310_hsyncpolarity;
  int a310_vsyncdetect;
  int a310_vsyncactive;
  int a310_vsyncpolarity;
  int a310_sogdetect;
  int a310_inputcoastpolarity;

  /**
   * Only s needs allocating; every int flag starts at 0, which reads as not set.
   */
  Kxcvidstatus () {

    s = new Kpxvidstatus ();

  }                             //  Kxcvidstatus.Kxcvidstatus

}
