/*
 * Holds one camera model's identity strings and settings as public fields with start-up defaults,
 * and provides clone, field-by-field equality and copying. fixForModel adjusts the width and
 * region fields from a model string. clone, equals and copy each treat the rgbGain array apart
 * from the scalar fields, and each ends by deferring to CameraState for the inherited fields.
 */
import java.io.Serializable;

class E2VEliixaState extends CameraState implements Serializable {

	/**
	 * The identity strings start empty, not null, because equals calls .equals on them unguarded;
	 * assigning null would make equals throw NullPointerException.
	 */
	public String vendorName = "";
	public String modelName = "";
	public String manufacturerInfo = "";
	public String deviceVersion = "";
	public String deviceFirmwareVersion = "";
	public String deviceID = "";
	public String deviceUserID = "";
	public String pcbID = "";
	
	public double temp = 0;
	public int status = 0;
	/**
	 * sensorWidth and roiWidth both default to 8192 and roiLeft to 0, so the default region spans
	 * the whole width.
	 */
	public int sensorWidth = 8192;
	public int standby = 0;
	public int outputMode = 2568;
	public int outputFreq = 85;
	public int sensorMode = 257;
	public int multiLineGain = 0;
	public int reverseRead = 0;
	public int scanDirection = 0;
	public int testImage = 0;
	//Analog Controls
	public int preampGain = 0;
	public double gain= 0;
	public double tap1Gain = 0;
	public double tap2Gain = 0;
	public double digitalGain = 0;
	public int digitalOffset = 0;
	public int privLevel = 0;
	public int tapGainBalance = 0;
	
	public int syncMode = IntX.CC( 'i', 'i' );
	public int lutEnable = 0;
	public double exposure= 1;
	public double lineperiod= 1;
	public double roiGain = 1;
	public int roiLeft		= 0;
	public int roiWidth	= 8192;
	public double lutloadgamma = 0.45;
	public String lutloadexp = "4095-C";
	
	public int ffcEnable = 0;
	public int ffcAdjust = 0;
	public int ffcAdjustTarget = 819;
	public int ffcBandFilter = 0;
	
	public int rgbDisable = 0;
	/**
	 * equals and copy index entries 0 to 3 directly, so this array must keep at least four
	 * elements or they throw ArrayIndexOutOfBoundsException.
	 */
	public double[] rgbGain = new double[] { 1, 1, 1, 1 };
	public int rgbGainEnable = 0;
    
	public E2VEliixaState() {
		super();
		// The inherited timeout is overridden with 1000 after the parent constructor has run.
		timeout		 = 1000;
	}
	
	public void fixForModel(String v){
	
		// main model used for fixing values
		if (v.indexOf("8K") >= 0)
		{
			if(sensorWidth != 8192){
				roiWidth = 8192;
				roiLeft = 0;
			}
			sensorWidth = 8192;
		}
	
	}
	
	// O: ........ public ...................................................................
	/*
	 * 	The object.clone() method will return an object whose elements refer to
	 *	the same objects as the current object elements. The refered-to objects
	 *	are not cloned as well. Instead, the clone methods of the refered-to
	 * 	objects are called.
	 */
	public Object clone()
	{
		E2VEliixaState copy = (E2VEliixaState)super.clone();

		//Attention of clone of clone
		//Just to copy values inside
		copy.rgbGain = rgbGain.clone();
		return copy;
	}
	
	public boolean equals(CameraState s)
	{
		if (s instanceof E2VEliixaState)
			return equals((E2VEliixaState)s);
		return false;
	}
	
	public boolean equals(E2VEliixaState s)
	{
		// A null s throws NullPointerException here; doubles below are compared with !=, so a NaN
		// field makes a state unequal even to its own copy.
		if (!vendorName.equals(s.vendorName)) 		return false;
		if (!modelName.equals(s.modelName)) 		return false;
		if (!manufacturerInfo.equals(s.manufacturerInfo)) 		return false;
		if (!deviceVersion.equals(s.deviceVersion)) 		return false;
		if (!deviceFirmwareVersion.equals(s.deviceFirmwareVersion)) 		return false;
		if (!deviceID.equals(s.deviceID)) 		return false;
		if (!deviceUserID.equals(s.deviceUserID)) 		return false;
		if (!pcbID.equals(s.pcbID)) 		return false;
		if (!lutloadexp.equals(s.lutloadexp)) 	return false;
		
		if (temp != s.temp) 		return false;
		if (status != s.status) 		return false;
		if (sensorWidth != s.sensorWidth) 		return false;
		if (outputMode != s.outputMode) 		return false;
		if (sensorMode != s.sensorMode) 		return false;
		if (outputFreq != s.outputFreq) 		return false;
		if (multiLineGain != s.multiLineGain) 		return false;
		if (reverseRead != s.reverseRead) 		return false;
		if (scanDirection != s.scanDirection) 		return false;
		if (testImage != s.testImage) 		return false;
		if (standby != s.standby) 		return false;
		if (preampGain != s.preampGain) 		return false;
		if (gain != s.gain) 		return false;
		if (tap1Gain != s.tap1Gain) 		return false;
		if (tap2Gain != s.tap2Gain) 		return false;
		if (digitalGain != s.digitalGain) 		return false;
		if (digitalOffset != s.digitalOffset) 		return false;
		if (tapGainBalance != s.tapGainBalance) 		return false;
		if (syncMode != s.syncMode)	return false;
		if (lutEnable != s.lutEnable)	return false;
		
		if (exposure != s.exposure)	return false;
		if (lineperiod != s.lineperiod)	return false;
		if (privLevel != s.privLevel)	return false;
		if (lutloadgamma != s.lutloadgamma)	return false;
		if (roiGain != s.roiGain)	return false;
		if (roiLeft != s.roiLeft)	return false;
		if (roiWidth != s.roiWidth)	return false;
		
		if (ffcEnable != s.ffcEnable)	return false;
		if (ffcAdjust != s.ffcAdjust)	return false;
		if (ffcAdjustTarget != s.ffcAdjustTarget)	return false;
		if (ffcBandFilter != s.ffcBandFilter)	return false;
		if (rgbDisable != s.rgbDisable)	return false;
		if (rgbGain[0] != s.rgbGain[0])	return false;
		if (rgbGain[1] != s.rgbGain[1])	return false;
		if (rgbGain[2] != s.rgbGain[2])	return false;
		if (rgbGain[3] != s.rgbGain[3])	return false;
		if (rgbGainEnable != s.rgbGainEnable)	return false;
		
		return super.equals(s);
	}

	public void copy(CameraState src, CameraState dest)
	{
		if ((null == src) || (null == dest))
			throw new IllegalArgumentException();
		if (!(src instanceof E2VEliixaState)
				|| !(dest instanceof E2VEliixaState))
			throw new IllegalArgumentException();
		copy((E2VEliixaState) src, (E2VEliixaState) dest);
	}

	public void copy(E2VEliixaState src, E2VEliixaState dest)
	{
		// rgbGain is filled element by element into dest's own array, so dest never shares the
		// array with src; super.copy runs last for the inherited fields.
		dest.vendorName = src.vendorName; 
		dest.modelName = src.modelName; 
		dest.manufacturerInfo = src.manufacturerInfo; 
		dest.deviceVersion = src.deviceVersion; 
		dest.deviceFirmwareVersion = src.deviceFirmwareVersion; 
		dest.deviceID = src.deviceID;
		dest.deviceUserID = src.deviceUserID;
		dest.pcbID = src.pcbID;
		
		dest.temp = src.temp;
		dest.status = src.status;
		dest.sensorWidth = src.sensorWidth;
		dest.standby = src.standby;
		dest.outputMode = src.outputMode;
		dest.sensorMode = src.sensorMode;
		dest.outputFreq = src.outputFreq;
		dest.multiLineGain = src.multiLineGain;
		dest.reverseRead = src.reverseRead;
		dest.scanDirection = src.scanDirection;
		dest.testImage = src.testImage;
		dest.preampGain = src.preampGain;
		dest.gain = src.gain;
		dest.tap1Gain = src.tap1Gain;
		dest.tap2Gain = src.tap2Gain;
		dest.digitalGain = src.digitalGain;
		dest.digitalOffset = src.digitalOffset;
		dest.privLevel = src.privLevel;
		dest.tapGainBalance = src.tapGainBalance;
		dest.syncMode = src.syncMode;
		dest.lutEnable = src.lutEnable;
		
		dest.exposure = src.exposure;
		dest.lineperiod = src.lineperiod;
		dest.roiGain = src.roiGain;
		dest.roiLeft = src.roiLeft;
		dest.roiWidth = src.roiWidth;
		
		dest.lutloadgamma = src.lutloadgamma;
		dest.lutloadexp = src.lutloadexp;
		
		dest.ffcEnable = src.ffcEnable;
		dest.ffcAdjust = src.ffcAdjust;
		dest.ffcAdjustTarget = src.ffcAdjustTarget;
		dest.ffcBandFilter = src.ffcBandFilter;
		dest.rgbDisable = src.rgbDisable;
		dest.rgbGain[0] = src.rgbGain[0];
		dest.rgbGain[1] = src.rgbGain[1];
		dest.rgbGain[2] = src.rgbGain[2];
		dest.rgbGain[3] = src.rgbGain[3];
		dest.rgbGainEnable = src.rgbGainEnable;
		
		super.copy(src, dest);
	}
}
