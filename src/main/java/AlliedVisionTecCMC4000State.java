// Class for the Allied Vision Tec CMC-4000 State
//----------------------------------------------------------------------------------
class AlliedVisionTecCMC4000State extends CameraState implements java.io.Serializable
{
  /**
   * These are per-instance fields, not constants. They seed the aoiWidth and aoiHeight defaults
   * and are compared and copied like any other state.
   */
  public int MAXWIDTH = 2320;
  public int MAXHEIGHT = 1726;

  // camera identification info
  public String serial = "";
  public String model = "";
  public String version = "";

  /**
   * Mode codes are char literals stored as int and compared with ==.
   */
  public int clMode = 's';							// Camera Link Mode (used for decoder)
  public int trigSource = 'c';      // trigger source (used for decoder)
                                // ='i' External Int. Trigger, { Start Frame on Trigger Leading Edge, otherwise streaming frames }
                                // ='e' External Pulse Trigger, { Start, Expose, Stop on Leading, Trailing Edges resp. }
                                // ='c' CC1 Timed Control Trigger, { Start, Expose, Stop on Leading, Trailing Edges resp. }
                                // ='u' Software User Trigger, { Start, Expose, Stop on Cmds }
  public int metaData = 0;      // meta data for each frame (used for decoder)
  public int testData = 0;      // test data for each frame (used for decoder)
  public int darkOffset = 0;    // uniform dark offset (used for decoder)
  public int digitalGain = 1;   // uniform digital gain (n > 1 means floating point gain for decoder)

  // camera controlled params
  public int exposureMode = 'c'; // exposure mode
  /**
   * Field initializers run in declaration order, so MAXHEIGHT and MAXWIDTH must stay declared
   * above the AOI fields. Changing MAXHEIGHT later does not update aoiHeight.
   */
  public int aoiHeight = MAXHEIGHT;// AOI height
  public int aoiTop = 0;        // Top of AOI
  public int aoiWidth = MAXWIDTH;  // AOI width
  public int aoiLeft = 0;       // left of AOI
  public double exposure = 5.187;  // exposure in ms
  public double framePeriod = 5.19; // frame period in ms
  public double timeScaler = 3.0;   // microsecond timer scaling factor in M2K (timeScaler x usv)

	// Geometric Operations
	public int subsample = 1;			// subsample not linked to camera

	/**
	 * Any other CameraState subclass compares unequal.
	 */
	public boolean equals(CameraState cc)
	{
	  if (cc instanceof AlliedVisionTecCMC4000State) return equals((AlliedVisionTecCMC4000State)cc);
	  return false;
	}

	public boolean equals(AlliedVisionTecCMC4000State st_)
	{
	  // Doubles must match exactly, so a NaN field never compares equal. serial, model and version
	  // must be non-null on this object. Every field listed here must also be copied in copy, or a
	  // copied state will compare unequal.
	  if
		(
		  serial.equals(st_.serial)
			&& model.equals(st_.model)
			&& version.equals(st_.version)
			&& MAXWIDTH == st_.MAXWIDTH
			&& MAXHEIGHT == st_.MAXHEIGHT
		  && clMode == st_.clMode
			&& trigSource == st_.trigSource
			&& metaData == st_.metaData
			&& testData == st_.testData
			&& darkOffset == st_.darkOffset
			&& digitalGain == st_.digitalGain
		  && exposureMode == st_.exposureMode
			&& aoiHeight == st_.aoiHeight
		  && aoiTop == st_.aoiTop
		  && aoiWidth == st_.aoiWidth
		  && aoiLeft == st_.aoiLeft
		  && exposure == st_.exposure
			&& framePeriod == st_.framePeriod
			&& timeScaler == st_.timeScaler
		  && subsample == st_.subsample
		  )
		{
		  // All subclass fields match, so the base-class fields decide.
		  return super.equals(st_);
		}
		return false;
	}
	
	public Object clone()
	{
		return (AlliedVisionTecCMC4000State)super.clone();
	}
	
	/**
	 * Throws IllegalArgumentException unless both sides are AlliedVisionTecCMC4000State.
	 */
	public void copy(CameraState src, CameraState dst)
	{
	  if (src instanceof AlliedVisionTecCMC4000State && dst instanceof AlliedVisionTecCMC4000State)
		{
		  copy((AlliedVisionTecCMC4000State)src, (AlliedVisionTecCMC4000State)dst);
		}
		else throw new IllegalArgumentException();
	}
	
	/**
	 * Copies src into dst field by field; this object is not read. String references are shared.
	 */
	public void copy(AlliedVisionTecCMC4000State src, AlliedVisionTecCMC4000State dst)
	{
	  dst.MAXWIDTH = src.MAXWIDTH;
	  dst.MAXHEIGHT = src.MAXHEIGHT;
	  dst.serial = src.serial;
	  dst.model = src.model;
	  dst.version = src.version;
	  
		dst.clMode = src.clMode;
		dst.trigSource = src.trigSource;
		dst.metaData = src.metaData;
		dst.testData = src.testData;
		dst.darkOffset = src.darkOffset;
		dst.digitalGain = src.digitalGain;
	  
	  dst.exposureMode = src.exposureMode;
	  dst.aoiHeight = src.aoiHeight;
	  dst.aoiTop = src.aoiTop;
	  dst.aoiWidth = src.aoiWidth;
	  dst.aoiLeft = src.aoiLeft;
	  dst.exposure = src.exposure;
	  dst.framePeriod = src.framePeriod;
		dst.timeScaler = src.timeScaler;

	  dst.subsample = src.subsample;

	  // Base-class fields are copied last.
	  super.copy(src, dst);
	}
	
}
