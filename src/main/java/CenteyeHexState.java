/*
 * Extends CameraState with settings for a camera whose frame is 512 or 1024 pixels square:
 * exposure, bit depth, an area of interest, temperatures and fan and tec settings. The constructor
 * sizes the frame from a text flag via fixFor and sets its own timing defaults. equals, copy and
 * clone cover the added fields and then defer to CameraState for the shared ones.
 */
import java.io.Serializable;

class CenteyeHexState extends CameraState implements Serializable
{
	/**
	 * Frame limits changed by fixFor; the area of interest starts as the full 512x512 frame.
	 */
	public int MAXWIDTH = 512;
	public int MAXHEIGHT = 512;
	public int MODWIDTH = 1; 
	public int MODHEIGHT = 1;
	
	public double exposure = 50;
	public int bitDepth = 0x0110; 
	public int aoiLeft = 0;
	public int aoiTop = 0;
	public int aoiWidth = MAXWIDTH;
	public int aoiHeight = MAXHEIGHT;
	
	public int ampLimit = 1; 
	public double caseTemp = 72;
	public double fpaTemp = 72;
	
	public int fanMode = 0;
	public int fanFixed = 0;
	public int tecMode = 0;
	public int tecFixed = 0;
	
	/**
	 * flag must be non-null; after fixFor, the base defaults change to MINUPLOAD mode, timeout
	 * 5000, pause 200 and throttle 100.
	 */
	public CenteyeHexState(String flag)
	{
		fixFor(flag);
		ctrlmode = MINUPLOAD;
		timeout = 5000;
		pause = 200;
		throttle = 100;
	}
	
	/**
	 * A flag containing "1024" wins over "512" because it is checked later, and one with neither
	 * keeps the current frame. Only a real size change resets the area to the full frame:
	 * "HEX1024" on a 512 state gives left 0, top 0, 1024 wide and 1024 high, while repeating it
	 * leaves the area as set.
	 */
	public void fixFor(String flag)
	{
		int w = 0;
		int h = 0;
		if (flag.toUpperCase().indexOf("512") >= 0) { w = 512; h = 512; }
		if (flag.toUpperCase().indexOf("1024") >= 0) { w = 1024; h = 1024; }
		if (w != 0 && (MAXWIDTH != w || MAXHEIGHT != h)){ 
			aoiLeft = 0;
			MAXWIDTH = w;
			aoiWidth = w;
			aoiTop = 0;
			MAXHEIGHT = h;
			aoiHeight = h;
		}
	}

	/**
	 * A state of any other class is never equal to this one.
	 */
	public boolean equals(CameraState test)
	{
		if (test instanceof CenteyeHexState)
			return equals((CenteyeHexState)test);
		return false;
	}

	/**
	 * Compares thirteen own fields, then the nine shared ones through CameraState.equals.
	 */
	public boolean equals(CenteyeHexState test)
  {
	if (	exposure != test.exposure ||
			bitDepth != test.bitDepth ||
			caseTemp != test.caseTemp ||
			fpaTemp != test.fpaTemp ||
			ampLimit != test.ampLimit ||
			fanMode != test.fanMode ||
			tecMode != test.tecMode ||
			tecFixed != test.tecFixed ||
			fanFixed != test.fanFixed ||
			aoiTop != test.aoiTop ||
			aoiHeight != test.aoiHeight ||
			aoiLeft != test.aoiLeft ||
		    aoiWidth != test.aoiWidth) return false;
	
	return super.equals(test); 
  }
  
    public Object clone()
	{
		// The cast holds because Object.clone keeps the runtime class.
		return (CenteyeHexState)super.clone(); 
	}

	/**
	 * Both states must be CenteyeHexState, otherwise IllegalArgumentException is thrown.
	 */
	public void copy(CameraState src, CameraState dst)
	{
		if (src instanceof CenteyeHexState && dst instanceof CenteyeHexState)
			copy((CenteyeHexState)src,(CenteyeHexState)dst);
		else throw new IllegalArgumentException();
	}

	/**
	 * Copies the thirteen own fields, then the nine shared ones through CameraState.copy.
	 */
	public void copy(CenteyeHexState src, CenteyeHexState dst)
	{
		dst.exposure = src.exposure;
		dst.bitDepth = src.bitDepth;
		dst.caseTemp = src.caseTemp;
		dst.fpaTemp = src.fpaTemp;
		dst.fanMode = src.fanMode;
		dst.tecMode = src.tecMode;
		dst.fanFixed = src.fanFixed;
		dst.tecFixed = src.tecFixed;
		dst.ampLimit = src.ampLimit;
		dst.aoiTop = src.aoiTop;
		dst.aoiHeight = src.aoiHeight;
		dst.aoiLeft = src.aoiLeft;
		dst.aoiWidth = src.aoiWidth;
		super.copy(src,dst);
	}
}
