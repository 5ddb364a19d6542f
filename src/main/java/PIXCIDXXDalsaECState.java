/*
 * Holds one unit's serializable adjust settings: line rate, exposure and clock doubles, integer
 * codes for trigger, vertical and camera-clock inputs, and binning, gain, speed and direction
 * values with defaults. The limit, geometry, gainop and speedop fields start at zero. clone copies
 * fields through super.clone and turns CloneNotSupportedException into InternalError.
 */
import java.io.Serializable;

class PIXCIDXXDalsaECState
         extends    XCAPCaptureAdjustState
         implements Cloneable, Serializable
{
    public double linerate = 15;
    public double exposure = 1;
    public double clktocam = 1;
    public double camsclk = 1;


  public int trigprin = 0x65;

  public  int triginput= 110;
  public  int vertinput= 109;
  public  int drvcamclock  = 105;

  public double expmin = 0,
                expmax,
            lineratemin,
            lineratemax,
            trt,
            tbl,
            linevalid,
            camclock;

	public int pixperchannel,bitperpixel;
  public int direc,bin;
	public int channels,prin;

  public int gainop,speedop;

  public int binning = 102;
  public int gain = 1;
  public int speed = 1;
  public int direction = 102;


  public int ydim = 256;

  public PIXCIDXXDalsaECState() {}

	@Override
	public Object clone()
		{
		try {return (PIXCIDXXDalsaECState)super.clone();}

			catch(CloneNotSupportedException eclone)
				{throw new InternalError();}

		} // clone()
} // PIXCIDXXDalsaECState
