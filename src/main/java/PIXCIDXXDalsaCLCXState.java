/*
 * Holds one unit's serializable adjust settings: line rate, exposure and clock doubles with set
 * defaults, integer codes for trigger mode, trigger, vertical and camera-clock inputs and binning,
 * plus limit, geometry and exsync_control fields that start at zero. clone copies fields through
 * super.clone and rethrows failure as InternalError.
 */
import java.io.Serializable;

class PIXCIDXXDalsaCLCXState
         extends    XCAPCaptureAdjustState
         implements Cloneable, Serializable
{
    public double linerate = 15;
    public double exposure = 1;
    public double clktocam = 1;
    public double camsclk = 1;


  public int trigmode = 0x65;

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

	public int pixperchannel,bitperpixel,bin;
	public int channels,prin;

  public int binning = 102;
  public int ydim = 256;

  public int exsync_control;

  public PIXCIDXXDalsaCLCXState() {}

	@Override
	public Object clone()
		{
		try {return (PIXCIDXXDalsaCLCXState)super.clone();}

			catch(CloneNotSupportedException eclone)
				{throw new InternalError();}

		} // clone()
} // PIXCIDXXDalsaCLCXState
