/*
 * Holds the settings of a second camera model as public fields, with the same pattern of
 * type-checked equals, clone and copy. Unlike the other model, the size limits MAXWIDTH and
 * MAXHEIGHT are instance fields. Because of that, they are compared and copied along with
 * everything else. The three-entry wbvalue and dovalue arrays are compared and copied element by
 * element, and clone gives each copy its own arrays.
 */
import java.io.Serializable;

class HanVisionHVDUO5MState extends CameraState implements Serializable
{
  public String version = "";
  public String release = "";

  public int scanmode = IntX.CCC ('r', 's', 'c');
  public int displaymode = 'n';

  public int flash = 0;
  public int iris = 0;

  public double exposure = 100;

  public int wbenable = 0;		// WB, Gain
  public int doenable = 0;		// DO, Offset

  /**
   * Three entries; equals and copy use exactly indices 0 to 2.
   */
  public int wbvalue[] = new int[] {
    255,
    255,
    255,
    };

  public int dovalue[]=new int[]{

    0,
    0,
    0
  };

  public int lightSource = 1;

  /**
   * Character code, so 'f' is stored as the int 102.
   */
  public int size = 'f';

  /**
   * Instance fields rather than constants, so two states with different limits compare unequal and
   * copy carries the limits across.
   */
  public int MAXWIDTH = 1420;
  public int MAXHEIGHT = 1060;

  public HanVisionHVDUO5MState ()
  {
    ctrlmode = MINUPLOAD;
    timeout = 1000;
  }

  public boolean equals (CameraState s)
  {
    if (s instanceof HanVisionHVDUO5MState)
      return equals ((HanVisionHVDUO5MState) s);
    return false;
  }

  public boolean equals (HanVisionHVDUO5MState s)
  {
    if (
      !version.equals(s.version) ||
      !release.equals(s.release) ||
      scanmode != s.scanmode ||
      displaymode != s.displaymode ||
      flash != s.flash ||
      iris != s.iris ||
      exposure != s.exposure ||
      wbvalue[0] != s.wbvalue[0] ||
      wbvalue[1] != s.wbvalue[1] ||
      wbvalue[2] != s.wbvalue[2] ||
      dovalue[0] != s.dovalue[0] ||
      dovalue[1] != s.dovalue[1] ||
      dovalue[2] != s.dovalue[2] ||
      wbenable != s.wbenable ||
      doenable != s.doenable ||
      lightSource != s.lightSource ||
      size != s.size ||
      MAXWIDTH != s.MAXWIDTH ||
      MAXHEIGHT != s.MAXHEIGHT
    )
      return false;
    return super.equals (s);
  }

  public Object clone ()
  {
    HanVisionHVDUO5MState c = (HanVisionHVDUO5MState) super.clone();
    // Fresh arrays keep a clone's edits from reaching the original when the superclass clone is
    // shallow.
    c.wbvalue = wbvalue.clone();
    c.dovalue = dovalue.clone();
    return c;
  }
 
  public void copy (CameraState ss, CameraState ds)
  {
    if (ss instanceof HanVisionHVDUO5MState && ds instanceof HanVisionHVDUO5MState)
      copy ((HanVisionHVDUO5MState) ss, (HanVisionHVDUO5MState) ds);
    else
      throw new IllegalArgumentException();
  }

  /**
   * String fields are assigned directly, and array elements are written into d's existing arrays.
   */
  public void copy (HanVisionHVDUO5MState s, HanVisionHVDUO5MState d)
  {
    d.version = s.version;
    d.release = s.release;
    d.scanmode = s.scanmode;
    d.displaymode = s.displaymode;
    d.flash = s.flash;
    d.iris = s.iris;
    d.exposure = s.exposure;
    d.wbvalue[0] = s.wbvalue[0];
    d.wbvalue[1] = s.wbvalue[1];
    d.wbvalue[2] = s.wbvalue[2];
    d.dovalue[0] = s.dovalue[0];
    d.dovalue[1] = s.dovalue[1];
    d.dovalue[2] = s.dovalue[2];
    d.wbenable = s.wbenable;
    d.doenable = s.doenable;
    d.lightSource = s.lightSource;
    d.size = s.size;
    d.MAXWIDTH = s.MAXWIDTH;
    d.MAXHEIGHT = s.MAXHEIGHT;
    super.copy (s, d);
  }

}
