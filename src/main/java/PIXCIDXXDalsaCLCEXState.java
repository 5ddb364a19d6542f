/*
 * Holds one unit's serializable adjust settings: line rate, exposure and clock doubles with set
 * defaults, integer codes for stage mode and the trigger, vertical and camera-clock inputs, and
 * limit and geometry fields that start at zero. clone copies fields through super.clone and turns
 * CloneNotSupportedException into InternalError.
 */
import java.io.Serializable;

class PIXCIDXXDalsaCLCEXState
         extends    XCAPCaptureAdjustState
         implements Cloneable, Serializable
{
    public double linerate = 15;
    public double exposure = 1;
    public double clktocam = 1;
    public double camsclk = 1;


  public int stagemode = 0x30;

  public  int triginput= 110;
  public  int vertinput= 109;
  public  int drvcamclock  = 105;

  public double expmin = 0,
                expmax,
            lineratemin,
            lineratemax,
            trt,
            tbl,
            trtb,
            tblb,
            linevalid,
            camclock;

	public int pixperchannel,bitperpixel;
	public int channels,prin;

  public int ydim = 256;

  public PIXCIDXXDalsaCLCEXState() {}

	@Override
	public Object clone()
		{
		try {return (PIXCIDXXDalsaCLCEXState)super.clone();}

			catch(CloneNotSupportedException eclone)
				{throw new InternalError();}

		} // clone()
} // PIXCIDXXDalsaCLCEXState
