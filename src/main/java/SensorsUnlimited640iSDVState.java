/*
 * Holds one camera's settings and readings as public fields, starting from fixed defaults set in
 * the constructor. The width and height limits are ordinary instance fields rather than constants,
 * so they travel with the state through copy and take part in equals like any other setting.
 * Comparison and copying both walk the fields declared here one by one and then hand over to
 * CameraState for the fields it owns. A field added to this class therefore has to be added to the
 * constructor, equals and copy together, or two states could compare equal while differing in it.
 */
import java.io.Serializable;

/**
 * A class to contain the state of a Sensors Unlimited 640i SDV camera.
 */
class SensorsUnlimited640iSDVState extends CameraState implements Serializable {
	//Constraints
	public int MAXWIDTH = 640; 
	/**
	 * These limits, like MAXWIDTH above, are public and can change. copy overwrites them from the
	 * source, so a destination takes on the source's limits, not its own starting values.
	 */
	public int MAXHEIGHT = 512;
	public int MINWIDTH = 2;
	public int MINHEIGHT = 4;
	public int MODWIDTH = 2;
	public int MODHEIGHT = 2;
	public int MODLEFT = 2;
	public int MODTOP = 2;

	//Camera Sub-System state
	public String 	cameraPartNumber;
	public String 	cameraRevision;
	public String	cameraSerialNumber;
	public String	firmwarePartNumber;
	public String	firmwareRevision;
	public String	softwareRevision;
	public String	hardwareRevision;
	public String   TECoolerStatus;
	public String	focalPlaneSN;
	public String	focalPlaneCol;
	public String	focalPlaneRow;
	public double	cameraTemp;
	public double	focalPlaneTemp;
	public double	TECoolerSetPoint;
	public String	cameraElapsedTime;
	public int 		operationalConfigs;
	public int 		testPattern;
	public int 		frameStamp;
	public int 		digitalOutput;
	public int 		digitalDataSource;
	public double 	clkRate;
	public int 		clkDivider;
	public double 	pixelClkFreq;
	public int 		digitalGainDN;
	public double 	digitalGain;
	public int 		errorStatus;
	public int 		imagerScanning;
	public int 		overScanning;
	public int 		triggerMode;
	public int 		triggerSource;
	public double 	triggerDelay;
	public int 		BNCTriggerPolarity;
	public int 		CC1TriggerPolarity;
	public int 		gainCorrection;
	public int 		offsetCorrection;
	public int 		pixelCorrection;
	public int 		globalOffset;
	public int 		frameAverage;
	public double 	exposure;
	public double 	framePeriod;
	public int 		agcFrameAverageWeight;
	public int 		enhContrastFactor;
	public int 		enhMinGainDivider;
	public int 		enhanceState;
	public int 		enhanceAuto;
	public double 	enhancePowerFunc;
	public int 		agcSaturatedState;
	public int 		agcState;
	public int 		agcTopThreshold;
	public int 		agcBotThreshold;
	public int 		analogVidsync;
	public int 		analogBNC;
	public int 		binningMode;
	public int 		aoiLeft;
	public int 		aoiTop;
	public int 		aoiHeight;
	public int 		aoiWidth;
	public int		tecEnable;
	public int		agcLowOpr;
	public int		agcHighOpr;

	/**
	 * CameraState's constructor runs first, and then each field declared here gets a fixed
	 * starting value, overriding whatever the Java defaults would have left.
	 */
	public SensorsUnlimited640iSDVState() {
		super();
		// The identification strings start empty rather than null, so equals can call equals on
		// them before anything has been read into them.
		cameraPartNumber = "";
		cameraRevision = "";
		cameraSerialNumber = "";
		firmwarePartNumber = "";
		firmwareRevision = "";
		softwareRevision = "";
		hardwareRevision = "";
		TECoolerStatus = "";
		focalPlaneSN = "";		
		focalPlaneCol = "";		
		focalPlaneRow = "";		
		cameraTemp = 0;
		focalPlaneTemp = 0;
		TECoolerSetPoint = 0;
		cameraElapsedTime = "";
		operationalConfigs = 0;
		testPattern = 0;
		frameStamp = 0;
		digitalOutput = 1;
		digitalDataSource = 4;
		clkRate = 0;
		clkDivider = 0;
		pixelClkFreq = 0;
		digitalGainDN = 2;
		digitalGain = 1;
		errorStatus = 0;
		imagerScanning = 1;
		overScanning = 0; 
		// triggerMode is built by IntX.CC from two characters, so it is compared and copied as a
		// single int.
		triggerMode = IntX.CC('i','i');
		// Character literals widen to their int codes here: triggerSource holds 110 for 'n', and
		// both polarity fields below hold 112 for 'p'.
		triggerSource = 'n';
		triggerDelay = 0;
		BNCTriggerPolarity = 'p';
		CC1TriggerPolarity = 'p';
		gainCorrection = 1;
		offsetCorrection = 1;
		pixelCorrection = 1;
		globalOffset = 0;
		frameAverage = 0;
		// exposure starts exactly 0.5 below framePeriod. equals compares these doubles with !=, so
		// two values that differ only by rounding make two states unequal.
		exposure = 32.833333333333336;
		framePeriod = 33.333333333333336;
		agcFrameAverageWeight = 1;
		enhContrastFactor = 8192;
		enhMinGainDivider = 0;
		enhanceState = 0;
		enhanceAuto = 0;
		enhancePowerFunc = 0;
		agcSaturatedState = 1;
		agcState = 0;
		// The top AGC threshold starts above the bottom one, 12000 against 4000.
		agcTopThreshold = 12000;
		agcBotThreshold = 4000;
		analogVidsync = 0;
		analogBNC = 0;
		// 0x0101 is 257, which has the value 1 in both its low and its high byte.
		binningMode = 0x0101;
		aoiLeft = 0;
		aoiTop = 0;
		// The AOI starts as the whole frame, 640 by 512, because field initializers have already
		// run when the constructor body reads MAXHEIGHT and MAXWIDTH.
		aoiHeight = MAXHEIGHT;
		aoiWidth = MAXWIDTH;
		tecEnable = 1;
		agcLowOpr = 0;
		agcHighOpr = 1;
		
		// retries is not declared in this class; it is inherited from CameraState and set to 2 for
		// this camera.
		retries = 2;
	}

	/**
	 * This overload takes a CameraState, not an Object. instanceof sends a matching argument to
	 * the typed overload below, while null or any other subtype returns false without comparing
	 * anything.
	 */
	@Override
	public boolean equals(CameraState state) {
		if ((state instanceof  SensorsUnlimited640iSDVState))
			return equals((SensorsUnlimited640iSDVState) state);
		return false;
	}
	
	/**
	 * Returns false at the first field that differs. Primitive fields are checked first, then the
	 * strings, and CameraState's own fields last.
	 */
	public boolean equals(SensorsUnlimited640iSDVState state) {
		if (cameraTemp != state.cameraTemp)
			return false;
		if (frameAverage != state.frameAverage)
			return false;
		if (focalPlaneTemp != state.focalPlaneTemp)
			return false;
		if (TECoolerSetPoint != state.TECoolerSetPoint)
			return false;
		if (testPattern != state.testPattern)
			return false;
		if (frameStamp != state.frameStamp)
			return false;
		if (digitalOutput != state.digitalOutput)
			return false;
		if (digitalDataSource != state.digitalDataSource)
			return false;
		if (operationalConfigs != state.operationalConfigs)
			return false;
		if (clkRate != state.clkRate)
			return false;
		if (clkDivider != state.clkDivider)
			return false;
		if (pixelClkFreq != state.pixelClkFreq)
			return false;
		if (digitalGainDN != state.digitalGainDN)
			return false;
		if (digitalGain != state.digitalGain)
			return false;
		if (errorStatus != state.errorStatus)
			return false;
		
		if (imagerScanning  != state.imagerScanning)
			return false;
		if (overScanning != state.overScanning)
			return false;
		if (triggerMode  != state.triggerMode)
			return false;
		if (triggerSource != state.triggerSource)
			return false;
		if (triggerDelay != state.triggerDelay)
			return false;
		if (BNCTriggerPolarity != state.BNCTriggerPolarity)
			return false;
		if (CC1TriggerPolarity != state.CC1TriggerPolarity)
			return false;
		if (gainCorrection != state.gainCorrection)
			return false;
		if (offsetCorrection  != state.offsetCorrection)
			return false;
		if (pixelCorrection != state.pixelCorrection)
			return false;
		if (globalOffset != state.globalOffset)
			return false;
		if (exposure != state.exposure)
			return false;
		if (framePeriod != state.framePeriod)
			return false;
		if (agcFrameAverageWeight != state.agcFrameAverageWeight)
			return false;
		if (enhContrastFactor   != state.enhContrastFactor)
			return false;
		if (enhMinGainDivider != state.enhMinGainDivider)
			return false;
		if (enhanceState != state.enhanceState)
			return false;
		if (enhanceAuto  != state.enhanceAuto)
			return false;
		if (enhancePowerFunc != state.enhancePowerFunc)
			return false;
		if (agcSaturatedState != state.agcSaturatedState)
			return false;
		if (agcState != state.agcState)
			return false;
		if (analogVidsync  != state.analogVidsync)
			return false;
		if (analogBNC != state.analogBNC)
			return false;
		if (binningMode != state.binningMode)
			return false;
		if (agcTopThreshold != state.agcTopThreshold)
			return false;
		if (agcBotThreshold != state.agcBotThreshold)
			return false;
		// The limits are compared as well, so two states with identical settings but different
		// limits are unequal.
		if (MAXWIDTH != state.MAXWIDTH)
			return false;
		if (MAXHEIGHT != state.MAXHEIGHT)
			return false;
		if (MINWIDTH != state.MINWIDTH)
			return false;
		if (MINHEIGHT != state.MINHEIGHT)
			return false;
		if (MODWIDTH != state.MODWIDTH)
			return false;
		if (MODHEIGHT != state.MODHEIGHT)
			return false;
		if (MODLEFT != state.MODLEFT)
			return false;
		if (MODTOP != state.MODTOP)
			return false;
		if (aoiLeft != state.aoiLeft)
			return false;
		if (aoiTop != state.aoiTop)
			return false;
		if (aoiHeight != state.aoiHeight)
			return false;
		if (aoiWidth  != state.aoiWidth)
			return false;
		if (tecEnable != state.tecEnable)
			return false;
		if (agcLowOpr != state.agcLowOpr)
			return false;
		if (agcHighOpr != state.agcHighOpr)
			return false;
		
	
		// Each string is dereferenced on this side only. A null field in this object throws
		// NullPointerException, while a null in the other object just makes String.equals return
		// false.
		if (!cameraPartNumber.equals(state.cameraPartNumber))
			return false;
		if (!cameraRevision.equals(state.cameraRevision))
			return false;
		if (!cameraSerialNumber.equals(state.cameraSerialNumber))
			return false;
		if (!cameraElapsedTime.equals(state.cameraElapsedTime))
			return false;
		if (!TECoolerStatus.equals(state.TECoolerStatus))
			return false;
		if (!firmwarePartNumber.equals(state.firmwarePartNumber))
			return false;
		if (!firmwareRevision.equals(state.firmwareRevision))
			return false;
		if (!softwareRevision.equals(state.softwareRevision))
			return false;
		if (!hardwareRevision.equals(state.hardwareRevision))
			return false;
		if (!focalPlaneSN.equals(state.focalPlaneSN))
			return false;
		if (!focalPlaneCol.equals(state.focalPlaneCol))
			return false;
		if (!focalPlaneRow.equals(state.focalPlaneRow))
			return false;
	
		// This line is reached only when all the checks above pass; CameraState then decides on
		// the fields it declares.
		return super.equals((CameraState) state);
	}

	/**
	 * The cast requires CameraState.clone to return an object of this runtime type; otherwise it
	 * throws ClassCastException.
	 */
	@Override
	public Object clone() {
		return (SensorsUnlimited640iSDVState) super.clone();
	}

	/**
	 * Works only on its arguments and does not read this object's fields. If either argument is
	 * null or not of this class, instanceof fails and IllegalArgumentException is thrown before
	 * anything is written.
	 */
	@Override
	public void copy(CameraState source, CameraState destination) {
		if (!((source instanceof  SensorsUnlimited640iSDVState) && (destination instanceof  SensorsUnlimited640iSDVState))){
			throw new IllegalArgumentException();
		} else {
			copy((SensorsUnlimited640iSDVState) source, (SensorsUnlimited640iSDVState) destination);
		}
	}
	
	/**
	 * Copies the fields declared here from source to destination. Strings are shared by reference,
	 * and since Java strings cannot change, a later assignment to one state's string field leaves
	 * the other state as it was.
	 */
	public void copy(SensorsUnlimited640iSDVState source, SensorsUnlimited640iSDVState destination) {
		destination.cameraTemp = source.cameraTemp ;
		destination.frameAverage = source.frameAverage ;
		destination.focalPlaneTemp = source.focalPlaneTemp ;
		destination.cameraElapsedTime = source.cameraElapsedTime ;
		destination.TECoolerStatus = source.TECoolerStatus;
		destination.TECoolerSetPoint = source.TECoolerSetPoint ;
		destination.cameraPartNumber =  source.cameraPartNumber ;
		destination.cameraRevision =  source.cameraRevision ;
		destination.cameraSerialNumber =  source.cameraSerialNumber ;
		destination.firmwarePartNumber =  source.firmwarePartNumber ;
		destination.firmwareRevision =  source.firmwareRevision ;
		destination.softwareRevision =  source.softwareRevision ;
		destination.hardwareRevision =  source.hardwareRevision ;
		destination.focalPlaneSN =  source.focalPlaneSN ;
		destination.focalPlaneCol =  source.focalPlaneCol ;
		destination.focalPlaneRow =  source.focalPlaneRow ;
		destination.testPattern = source.testPattern ;
		destination.frameStamp = source.frameStamp ;
		destination.digitalOutput = source.digitalOutput ;
		destination.digitalDataSource = source.digitalDataSource ;
		destination.clkRate = source.clkRate ;
		destination.pixelClkFreq = source.pixelClkFreq ;
		destination.clkDivider = source.clkDivider ;
		destination.digitalGainDN = source.digitalGainDN ;
		destination.digitalGain = source.digitalGain ;
		destination.errorStatus = source.errorStatus ;
		destination.imagerScanning = source.imagerScanning ;
		destination.overScanning = source.overScanning ; 
		destination.triggerMode = source.triggerMode ;
		destination.triggerSource = source.triggerSource ;
		destination.triggerDelay = source.triggerDelay ;
		destination.BNCTriggerPolarity = source.BNCTriggerPolarity ;
		destination.CC1TriggerPolarity = source.CC1TriggerPolarity ;
		destination.gainCorrection = source.gainCorrection ;
		destination.offsetCorrection = source.offsetCorrection ;
		destination.pixelCorrection = source.pixelCorrection ;
		destination.globalOffset = source.globalOffset ;
		destination.exposure = source.exposure ;
		destination.framePeriod = source.framePeriod ;
		destination.agcFrameAverageWeight = source.agcFrameAverageWeight ;
		destination.enhContrastFactor = source.enhContrastFactor ;
		destination.enhMinGainDivider = source.enhMinGainDivider ;
		destination.enhanceState = source.enhanceState ;
		destination.enhanceAuto = source.enhanceAuto ;
		destination.enhancePowerFunc = source.enhancePowerFunc ;
		destination.agcSaturatedState = source.agcSaturatedState ;
		destination.agcState = source.agcState ;
		destination.agcTopThreshold = source.agcTopThreshold ;
		destination.agcBotThreshold = source.agcBotThreshold ;
		destination.analogVidsync = source.analogVidsync ;
		destination.analogBNC = source.analogBNC ;
		destination.binningMode = source.binningMode ;
		// The limits are overwritten too, so after the copy the destination's AOI and its limits
		// both come from the same source.
		destination.MAXWIDTH = source.MAXWIDTH;
		destination.MAXHEIGHT = source.MAXHEIGHT; 
		destination.MINWIDTH = source.MINWIDTH;
		destination.MINHEIGHT = source.MINHEIGHT;
		destination.MODWIDTH = source.MODWIDTH;
		destination.MODHEIGHT = source.MODHEIGHT;   
		destination.MODLEFT = source.MODLEFT;
		destination.MODTOP  = source.MODTOP;
		destination.aoiLeft  = source.aoiLeft;
		destination.aoiTop  = source.aoiTop;
		destination.aoiHeight  = source.aoiHeight;
		destination.aoiWidth   = source.aoiWidth;
		destination.operationalConfigs = source.operationalConfigs;
		destination.tecEnable = source.tecEnable;
		destination.agcLowOpr = source.agcLowOpr;
		destination.agcHighOpr = source.agcHighOpr;
		// super runs CameraState's copy directly. A plain call with these CameraState-typed
		// arguments would dispatch to the override above, which calls straight back into this
		// method and never ends.
		super.copy((CameraState)source,(CameraState) destination); 
		
	}
	
	

}
