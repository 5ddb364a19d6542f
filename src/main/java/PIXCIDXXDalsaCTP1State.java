/*
 * Holds one unit's serializable adjust settings: line rate, exposure and clock doubles, integer
 * codes for trigger mode and inputs, and limit and geometry fields at zero. In the stage
 * declaration only stage gets 108, and stageop stays 0. clone copies fields through super.clone
 * and rethrows failure as InternalError.
 */
import java.io.Serializable;

class PIXCIDXXDalsaCTP1State
         extends    XCAPCaptureAdjustState
         implements Cloneable, Serializable
{
    public double linerate = 15;
    public double exposure = 1;
    public double clktocam = 1;
    public double camsclk = 1;


  public int trigmode = 0x65;

  public  int triginput= 110;
  public  int vert= 109;
  public  int drvcamclock  = 105;

  public double expmin,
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

  public int stageop,stage = 108;

  public int ydim = 256;

  public PIXCIDXXDalsaCTP1State() {}

	@Override
	public Object clone()
		{
		try {return (PIXCIDXXDalsaCTP1State)super.clone();}

			catch(CloneNotSupportedException eclone)
				{throw new InternalError();}

		} // clone()
} // PIXCIDXXDalsaCTP1State
