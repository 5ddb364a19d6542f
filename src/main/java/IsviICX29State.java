/*
 * A serializable record of one camera's settings: image size limits, identity strings, trigger,
 * exposure, gain, clamp, binning and area-of-interest values, all public fields with defaults.
 * clone gives an independent copy that includes the two offset arrays. equals checks each field
 * declared here before deferring to CameraState's comparison. copy writes each field from one
 * state into another and then lets CameraState copy its own. Both CameraState-typed methods
 * forward to the typed overload only when the objects are of this class.
 */
import java.io.Serializable;

/** 
 *	Holds the <code>ISVI Integrator</code> State Information parameters.
 *
 */
class IsviICX29State extends CameraState implements Serializable 
 {
	/** Maximum image width of camera **/
	public int MAXWIDTH = 6576;	
	/** Maximum image height of camera **/
	public int MAXHEIGHT = 4384;	
	/** Multiplier for width of small AOI **/
	public int MODWIDTH = 2;	
	/** Multiplier for height of small AOI **/
	public int MODHEIGHT = 2;
	/** Minimum width of small AOI **/
	public int MINWIDTH = 2;	
	/** Minimum height of small AOI **/
	public int MINHEIGHT = 2;

	/** Id of board **/
	public String mcu = "";
	/**
	 * These strings and mcu start empty rather than null because equals calls mcu.equals and the
	 * like on this object, and a null there would throw NullPointerException.
	 */
	public String model = "";
	public String fpga = "";
	public String temp = "";

	public int databit = 12;
	public int defectCorrect = 1;
	public int overlapMode = 0;
	
	/** Two character codes packed into one int **/
	public int triggerMode = IntX.CC ('f', 'r');
	/**
	 * A single-character code is stored as its int char value, so 'i' here is compared with ==
	 * like any other int.
	 */
	public int triggerSource = 'i';
	public int triggerPolarity = 'l';
	public double exposure = 10.0;

	public int strobePolarity = 'h';
	public double vgaGain = 1.0;
	/**
	 * Both offset arrays hold four entries. equals and copy index 0 to 3 directly, so a shorter
	 * array in either state throws ArrayIndexOutOfBoundsException.
	 */
	public double vgaGainOffset[] = {0,0,0,0};		
	public int blackClamp = 0;
	public int blackClampOffset[] =	{0,0,0,0};	
	public double strobeDelay = 0;
	public int testpattern = 0;
	public int lutMode = 0;
	public int readoutMode = 0;
	
	/** 0x101 : 1 x 1
	 *  0x102 : 1 x 2
	 *  0x202 : 2 x 2
	 */
  	public int binning = (1<<8)|1;	
	public int aoiLeft = 0;	
	public int aoiTop = 0;
	/**
	 * The default area is the full image, 6576 x 4384 from aoiLeft 0 and aoiTop 0. This works only
	 * because MAXWIDTH and MAXHEIGHT are declared above; Java rejects a simple-name forward
	 * reference in a field initializer.
	 */
	public int aoiWidth = MAXWIDTH;
	public int aoiHeight = MAXHEIGHT;	
	public int aoiMax = 1;
	
	public int expSource = 'p';
	public int mirror = 0;
	@Override
	public Object clone() 
	{
		// After super.clone, the two arrays are cloned so that writes to the new state's offsets
		// never reach this state's arrays.
		IsviICX29State cs = (IsviICX29State)super.clone();
		cs.vgaGainOffset = vgaGainOffset.clone();
		cs.blackClampOffset = blackClampOffset.clone();
		return cs;
	}
	@Override
	public boolean equals(CameraState cs)
	{
		// instanceof is false for null and for any other CameraState subclass, so those inputs
		// return false.
		if(cs instanceof IsviICX29State)
			return equals((IsviICX29State)cs);
		return false;
	}	
	public boolean equals(IsviICX29State cs)
	{
		// mcu, model, fpga and temp must match, and every setting below must match as well.
		// Then super.equals(cs) makes the final decision. Doubles are
		// compared with ==, so they must match exactly.
		if((mcu.equals (cs.mcu) && 
		   model.equals (cs.model) && 
		   fpga.equals (cs.fpga) &&
		   temp.equals (cs.temp) 
		   ) 
			  &&
		   (
		   MAXWIDTH == cs.MAXWIDTH && 
		   MAXHEIGHT  == cs.MAXHEIGHT && 
		   MODWIDTH  == cs.MODWIDTH &&
		   MODHEIGHT  == cs.MODHEIGHT &&
		   MINWIDTH  == cs.MINWIDTH &&
			MINHEIGHT  == cs.MINHEIGHT &&

			databit == cs.databit &&
			defectCorrect == cs.defectCorrect && 
			overlapMode == cs.overlapMode &&

  			lutMode == cs.lutMode &&
  			readoutMode == cs.readoutMode &&
  			binning == cs.binning &&
  			mirror == cs.mirror &&
			  			
			triggerMode == cs.triggerMode &&
			triggerSource == cs.triggerSource &&
			expSource == cs.expSource && 
			triggerPolarity == cs.triggerPolarity &&
			exposure == cs.exposure && 

			strobePolarity == cs.strobePolarity &&
		   strobeDelay == cs.strobeDelay && 
		   
		   testpattern == cs.testpattern &&
		   vgaGain == cs.vgaGain &&
		   vgaGainOffset[0] == cs.vgaGainOffset[0] &&
		   vgaGainOffset[1] == cs.vgaGainOffset[1] &&
		   vgaGainOffset[2] == cs.vgaGainOffset[2] &&
		   vgaGainOffset[3] == cs.vgaGainOffset[3] &&
		   aoiWidth == cs.aoiWidth &&
		   aoiHeight == cs.aoiHeight &&
		   aoiMax == cs.aoiMax &&
		   aoiTop == cs.aoiTop &&
		   aoiLeft == cs.aoiLeft &&
		   blackClamp == cs.blackClamp &&
		   blackClampOffset[0] == cs.blackClampOffset[0] &&
		   blackClampOffset[1] == cs.blackClampOffset[1] &&
		   blackClampOffset[2] == cs.blackClampOffset[2] &&
		   blackClampOffset[3] == cs.blackClampOffset[3] ))
		return super.equals(cs);
		return false;
	}
	@Override
	public void copy(CameraState source, CameraState dest)
	{
		// Mixed or foreign types throw IllegalArgumentException instead of copying part of a
		// state.
		if((source instanceof IsviICX29State) && (dest instanceof IsviICX29State))
			copy((IsviICX29State)source, (IsviICX29State)dest);
		else
			throw new IllegalArgumentException();
		
	}	
	public void copy(IsviICX29State source, IsviICX29State dest)
	{
			
		dest.mcu = source.mcu;
		dest.model = source.model;
		dest.fpga = source.fpga;
		dest.temp = source.temp;
		dest.MAXWIDTH = source.MAXWIDTH;
		dest.MAXHEIGHT = source.MAXHEIGHT;
		dest.MODWIDTH = source.MODWIDTH;
		dest.MODHEIGHT = source.MODHEIGHT;
		dest.MINWIDTH = source.MINWIDTH;
		dest.MINHEIGHT = source.MINHEIGHT;

		dest.databit = source.databit;
		dest.defectCorrect = source.defectCorrect;
		dest.overlapMode = source.overlapMode;
					
		dest.lutMode = source.lutMode;
		dest.readoutMode = source.readoutMode;

		dest.triggerMode = source.triggerMode;
		dest.triggerSource = source.triggerSource;
   	dest.expSource = source.expSource;
		dest.triggerPolarity = source.triggerPolarity;
		dest.exposure = source.exposure;

		dest.binning = source.binning;
		dest.mirror = source.mirror;
		dest.strobePolarity = source.strobePolarity;
		dest.strobeDelay = source.strobeDelay;
		dest.vgaGain = source.vgaGain;
		dest.testpattern = source.testpattern;
			
		// Elements are written into dest's existing arrays rather than replacing them, so source
		// and dest still hold separate array objects after the copy.
		dest.vgaGainOffset[0]=source.vgaGainOffset[0];
		dest.vgaGainOffset[1]=source.vgaGainOffset[1];
		dest.vgaGainOffset[2]=source.vgaGainOffset[2];
		dest.vgaGainOffset[3]=source.vgaGainOffset[3];
			
		dest.blackClamp = source.blackClamp;

		dest.blackClampOffset[0]=source.blackClampOffset[0];
		dest.blackClampOffset[1]=source.blackClampOffset[1];
		dest.blackClampOffset[2]=source.blackClampOffset[2];
		dest.blackClampOffset[3]=source.blackClampOffset[3];
			
		dest.aoiWidth = source.aoiWidth;
		dest.aoiHeight = source.aoiHeight;
		dest.aoiMax = source.aoiMax;
		dest.aoiTop = source.aoiTop;
		dest.aoiLeft = source.aoiLeft;
		super.copy(source, dest);
	}

}
