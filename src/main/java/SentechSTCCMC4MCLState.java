/*
 * Holds one camera's settings, including several AOIs that share one aoiLeft and aoiWidth while
 * each has its own entry in aoiTop and aoiHeight. The constructor chooses MAXHEIGHT and darkLevel
 * from substrings of the driver name and sizes the first AOI to the full height. fixFor later
 * changes the height and clears the AOI list. equals, clone and copy keep the arrays unshared
 * between states and pass to CameraState for the inherited settings.
 */
import java.io.Serializable;

class SentechSTCCMC4MCLState  extends CameraState implements Serializable {
    public int MODHEIGHT = 1;
    public int MAXWIDTH = 2048;
    public int MAXWIDTH10 = 2040;
    public int MAXHEIGHT = 2048;
    public int MODTOP = 2;
    /**
     * Length of aoiTop and aoiHeight, both when they are declared and when fixFor recreates them.
     */
    public int MAXAOI = 8;
    public int longExposure = 0;
    public int testPattern = 0;
    /**
     * This and the other mode fields set from character literals hold the character's code in an
     * int, and equals and copy treat them as plain numbers.
     */
    public int videoMode = 'n';
    public int trigMode = 'e';
    public int trigPolarity = 'p';
    public int bits = 10;
    public int trigcon = 99;
    public int exposeStart = 'n';
    public int output = 0x80008;
    public int mirror = 0;
    public int gradation = 0;
    public double exposure = 30.0;
    public int expMode = 1;
    public int expUnits = 'l';
    public int darkLevel = 10;
    public double trigDelay = 0.0;
    public double digitalGain = 1.0;
    public double analogGain = 1.0;
    public int hdrMode = 0;
    public int ledMode = 1;
    public int hdrVlow2 = 96;
    public int hdrVlow3 = 64;
    public int hdrKnee1 = 33;
    public int hdrKnee2 = 66;
    public int pixelClk = 850;
    public int spSelect = 0;
    public int ioRW = 0;
    public int ioData = 0;
    public int defectMode = 1;
    /**
     * Compared and copied element by element at indexes 0 to 3, so this array must keep at least
     * four entries.
     */
    public int clrGain[] = {0, 0, 0, 0};

   /* Multiple AOIs */
   public int aoiN = 1;
   /**
    * aoiN above starts at 1, and fixFor resets it to 1 whenever it clears the arrays. All AOIs use
    * this left edge and aoiWidth, which starts at the full MAXWIDTH.
    */
   public int aoiLeft = 0;
   public int aoiWidth = MAXWIDTH;
   /**
    * MAXAOI is already 8 here because of declaration order. Entries beyond the first stay 0 until
    * set.
    */
   public int[] aoiTop = new int[MAXAOI];
   public int[] aoiHeight = new int[MAXAOI];

   /*****************************************************
    * Constructor sets the height limit and dark level
    * for the camera model
    * @param driver model name of the camera
    *****************************************************/
   public SentechSTCCMC4MCLState(String driver) {
	// The checks are independent ifs, so the last matching substring decides. For example, "200"
	// gives MAXHEIGHT 1088 and darkLevel 40. A name with none of the substrings keeps 2048 and 10.
	// A null driver throws NullPointerException.
	if (driver.indexOf("2M") >= 0) {
	    MAXHEIGHT = 1088;
	    darkLevel = 10;
	}
	if (driver.indexOf("4M") >= 0) {
	    MAXHEIGHT = 2048;
	    darkLevel = 10;
	}
	if (driver.indexOf("200") >= 0) {
	    MAXHEIGHT = 1088;
	    darkLevel = 40;
	}
	if (driver.indexOf("401") >= 0) {
	    MAXHEIGHT = 2048;
	    darkLevel = 40;
	}
	// Only the first AOI is sized, to the height chosen above. The other tops and heights stay 0.
	aoiHeight[0] = MAXHEIGHT;
   }

   /**
    * Acts only when the height would change. It then sets MAXHEIGHT, sets aoiN to 1, and replaces
    * both AOI arrays with new MAXAOI-length arrays whose first height is the full frame. darkLevel
    * is left as it is. For example, a state at 2048 given a name containing "200" drops to 1088
    * and loses its extra AOIs, while the same name on a state already at 1088 keeps them.
    */
   public void fixFor(String driver) {
	if (driver.indexOf("2M") >= 0 && MAXHEIGHT != 1088) {
	    MAXHEIGHT = 1088;
   	    aoiN = 1;
	    aoiTop = new int[MAXAOI];
	    aoiHeight = new int[MAXAOI];
	    aoiHeight[0] = MAXHEIGHT;
	}
	if (driver.indexOf("4M") >= 0 && MAXHEIGHT != 2048) {
	    MAXHEIGHT = 2048;
   	    aoiN = 1;
	    aoiTop = new int[MAXAOI];
	    aoiHeight = new int[MAXAOI];
	    aoiHeight[0] = MAXHEIGHT;
	}
	if (driver.indexOf("200") >= 0 && MAXHEIGHT != 1088) {
	    MAXHEIGHT = 1088;
   	    aoiN = 1;
	    aoiTop = new int[MAXAOI];
	    aoiHeight = new int[MAXAOI];
	    aoiHeight[0] = MAXHEIGHT;
	}
	if (driver.indexOf("401") >= 0 && MAXHEIGHT != 2048) {
	    MAXHEIGHT = 2048;
   	    aoiN = 1;
	    aoiTop = new int[MAXAOI];
	    aoiHeight = new int[MAXAOI];
	    aoiHeight[0] = MAXHEIGHT;
	}
   }

   /******************************************************
    * Equals sees if objects are equal
    *
    *****************************************************/
   @Override
   public  boolean equals(CameraState s) {
	// States of any other class compare unequal. A match goes to the typed overload.
	if (s instanceof SentechSTCCMC4MCLState) {
	    return equals((SentechSTCCMC4MCLState) s);
	}
	return false;
    }

    public boolean equals(SentechSTCCMC4MCLState source) {
	// Doubles such as exposure, trigDelay and both gains are compared with exact !=. The size
	// limits are included, so states sized for different heights differ.
	if (   this.MODHEIGHT     != source.MODHEIGHT     ||
	       this.MODTOP        != source.MODTOP        ||
	       this.MAXWIDTH      != source.MAXWIDTH      ||
	       this.MAXWIDTH10    != source.MAXWIDTH10    ||
	       this.MAXHEIGHT     != source.MAXHEIGHT     ||
	       this.longExposure  != source.longExposure  ||
	       this.aoiLeft       != source.aoiLeft       ||
	       this.aoiWidth      != source.aoiWidth      ||
	       this.testPattern   != source.testPattern   ||
	       this.output        != source.output        ||
	       this.darkLevel        != source.darkLevel        ||
	       this.bits           != source.bits	   ||
	       this.trigcon         != source.trigcon         ||
	       this.exposeStart   != source.exposeStart   ||
	       this.videoMode     != source.videoMode     ||
	       this.trigMode      != source.trigMode      ||
	       this.trigPolarity  != source.trigPolarity  ||
	       this.exposure      != source.exposure      ||
	       this.expMode      != source.expMode      ||
	       this.expUnits      != source.expUnits      ||
	       this.aoiN          != source.aoiN          ||
	       this.trigDelay     != source.trigDelay     ||
	       this.digitalGain   != source.digitalGain   ||
	       this.analogGain    != source.analogGain    ||
	       this.hdrMode       != source.hdrMode       ||
	       this.ledMode       != source.ledMode       ||
	       this.mirror       != source.mirror       ||
	       this.hdrVlow2      != source.hdrVlow2      ||
	       this.hdrVlow3      != source.hdrVlow3      ||
	       this.hdrKnee1      != source.hdrKnee1      ||
	       this.hdrKnee2      != source.hdrKnee2      ||
	       this.pixelClk      != source.pixelClk      ||
	       this.spSelect      != source.spSelect      ||
	       this.gradation    != source.gradation      ||
	       this.ioRW      != source.ioRW      ||
	       this.ioData      != source.ioData      ||
		this.defectMode != source.defectMode ||
		this.clrGain[0]         != source.clrGain[0]         ||
		this.clrGain[1]        != source.clrGain[1]        ||
		this.clrGain[2]       != source.clrGain[2]       ||
		this.clrGain[3]      != source.clrGain[3]
	)
	    return false;
       // Reached only after every scalar and clrGain entry matched. Both AOI arrays go to
       // MuiPeer.intArrayEqual with this object's array length as the count.
       if (!MuiPeer.intArrayEqual(this.aoiHeight,  source.aoiHeight, this.aoiHeight.length) ||
	       !MuiPeer.intArrayEqual(this.aoiTop,     source.aoiTop,    this.aoiTop.length)
	   )
	    return false;
	return super.equals(source);
    }

    /*****************************************************
     * Return clone
     *****************************************************/
    @Override
    public Object clone() {
	// Gives the clone its own copies of all three arrays, so AOI or gain edits on one state do not
	// appear in the other.
	SentechSTCCMC4MCLState state = (SentechSTCCMC4MCLState) super.clone();
	state.aoiTop = this.aoiTop.clone();
	state.aoiHeight = this.aoiHeight.clone();
	state.clrGain = this.clrGain.clone();
	return state;
    }

    /*****************************************************
     * @param s1 - source object
     * @param s2 - destination object
     * Copy one camera state into another
     *****************************************************/
    @Override
    public void copy(CameraState s1, CameraState s2) {
	// Both arguments must be this class or IllegalArgumentException is thrown, whatever this is.
	if (s1 instanceof SentechSTCCMC4MCLState &&
	    s2 instanceof SentechSTCCMC4MCLState) {
	    copy((SentechSTCCMC4MCLState) s1, (SentechSTCCMC4MCLState) s2);
	} else {
	    throw new IllegalArgumentException();
	}
    }

    public void copy(SentechSTCCMC4MCLState source, SentechSTCCMC4MCLState destination) {
	   // In this class the inherited fields are copied first, before its own fields.
	   super.copy(source, destination);
	   destination.MAXWIDTH     = source.MAXWIDTH;
	   destination.MAXWIDTH10   = source.MAXWIDTH10;
	   destination.MAXHEIGHT    = source.MAXHEIGHT;
	   destination.MODHEIGHT    = source.MODHEIGHT;
	   destination.MODTOP        = source.MODTOP;
	   destination.longExposure = source.longExposure;
	   destination.testPattern  = source.testPattern;
	   destination.videoMode    = source.videoMode;
	   destination.trigMode     = source.trigMode;
	   destination.trigPolarity = source.trigPolarity;
	   destination.bits          = source.bits;
	   destination.trigcon        = source.trigcon;
	   destination.exposeStart  = source.exposeStart;
	   destination.aoiLeft      = source.aoiLeft;
	   destination.aoiWidth     = source.aoiWidth;
	   destination.darkLevel       = source.darkLevel;
	   destination.aoiN         = source.aoiN;
	   destination.output       = source.output;
	   destination.mirror       = source.mirror;
	   destination.gradation    = source.gradation;
	   destination.exposure     = source.exposure;
	   destination.expMode      = source.expMode;
	   destination.expUnits     = source.expUnits;
	   destination.trigDelay    = source.trigDelay;
	   destination.digitalGain  = source.digitalGain;
	   destination.analogGain   = source.analogGain;
	   destination.hdrMode      = source.hdrMode;
	   destination.ledMode      = source.ledMode;
	   destination.hdrVlow2     = source.hdrVlow2;
	   destination.hdrVlow3     = source.hdrVlow3;
	   destination.hdrKnee1     = source.hdrKnee1;
	   destination.hdrKnee2     = source.hdrKnee2;
	   destination.pixelClk     = source.pixelClk;
	   // Writes into the destination's own array rather than sharing the source's.
	   destination.clrGain[0]    = source.clrGain[0];
	   destination.clrGain[1]    = source.clrGain[1];
	   destination.clrGain[2]    = source.clrGain[2];
	   destination.clrGain[3]    = source.clrGain[3];
	   destination.spSelect     = source.spSelect;
	   destination.ioRW     = source.ioRW;
	   destination.ioData     = source.ioData;
	   destination.defectMode         = source.defectMode;
	// The count is the destination's length, so each source array must be at least as long or
	// System.arraycopy throws IndexOutOfBoundsException. With both arrays sized by MAXAOI, all
	// eight entries are copied, including those beyond aoiN.
	System.arraycopy(source.aoiTop,     0, destination.aoiTop,     0, destination.aoiTop.length);
	System.arraycopy(source.aoiHeight,  0, destination.aoiHeight,  0, destination.aoiHeight.length);
    }
}
