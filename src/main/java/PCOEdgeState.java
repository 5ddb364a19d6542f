import java.io.Serializable;

// Camera State used by this example.
class PCOEdgeState extends CameraState implements Serializable {
	// Maximum number of IO Ports.
	public int MAXIOPORTS = 6;
	/**
	 * Sizes the second dimension of ioSignalName. Both port constants must stay declared above the
	 * arrays that use them, because field initializers run in declaration order.
	 */
	public int SIGNALSPERPORT = 4;

	// Maximum image width supported for the Edge.
	public int      MAXWIDTH = 2560;
	// Maximum image height supported for the Edge.
	public int      MAXHEIGHT = 2160;

	// Camera Type.
	public int      camType = 0;
	// Camera Type Sub type.
	public int      camSubType = 0;
	// Camera Sensor Type.
	public int      sensorType = 0;
	// Camera Sensor Sub type.
	public int      sensorSubType = 0;
	// Camera Serial number.
	public long     camSerNo = 0;
	// Camera Hardware version number.
	public long     camHWVersion = 0;
	// Camera Firmware version number.
	public long     camFWVersion = 0;
	// Camera Interface Type.
	public int      camIntType = 0;
	// Current pixelclock setting.
	public int      pixelClock = 0;
	// Current camera control lines.
	public int      ccLines = 1;
	// Data format.
	public int      dataFormat = 0;
	// Data tranmission.
	public int      dataXmt = 0;
	// Recording state.
	public int      recordState = 0;
	public int      recordAuto = 1;

	// Horizontal valid sensor resolution.
	public int      camHorzRes = MAXWIDTH;
	// Vertical valid sensor resolution.
	public int      camVertRes = MAXHEIGHT;
	// Horizontal sensor resolution.
	public int		camHorzResExt = MAXWIDTH;
	// Vertical sensor resolution.
	public int		camVertResExt = MAXHEIGHT;
	// Sensor resolution state.
	public int      camDynResolution = 0;

	// First Pixel rate.
	public double   camPixRate1 = 0.0;
	// Second Pixel rate.
	public double   camPixRate2 = 0.0;
	// Third Pixel rate.
	public double   camPixRate3 = 0.0;
	// Fourth Pixel rate.
	public double   camPixRate4 = 0.0;
	// First available conversionfactor.
	public double   camConvFactor1 = 0.0;
	// Second available conversionfactor.
	public double   camConvFactor2 = 0.0;
	// Third available conversionfactor.
	public double   camConvFactor3 = 0.0;
	// Fourth available conversionfactor.
	public double   camConvFactor4 = 0.0;

	// IR sensitivity mode.
	public int      camIRMode = 0;

	// Health Warnings.
	public long     camHealthWarn = 0;
	// Health Errors.
	public long     camHealthErrs = 0;
	// Health Status.
	public long     camHealthStat = 0;

	// Number of A/D converters.
	public int      camADCs = 0;
	// Flag for color camera.
	public int      camColor = 0;
	// Colortype.
	public int   camColorType = 0;

	// Current CCD temperature.
	public double  ccdTemp = 0.0;
	// Current camera temperature.
	public double  camTemp = 0.0;
	// Current Powersupply temperature.
	public double  psTemp = 0.0;
	// Lowest allowed cooling temperature.
	public double   camCoolMin = 0.0;
	// Highest allowed cooling temperature.
	public double   camCoolMax = 0.0;
	// Default cooling temperature.
	public double   camCoolDflt = 0.0;
	// Requested cooling temperature.
	public double   coolSetpoint = 5.0;

	// Number of available Input/Output ports.
	public int      ioPorts = 0;
	// Current timebase state for delay.
	public double    timeBaseDelay = 0.0;
	// Current timebase state for exposure.
	public double    timeBaseExp = 0.0;
	// Maximum Binning setting horizontally.
	public int      maxBinH = 1;
	// Maximum Binning setting vertically.
	public int      maxBinV = 1;
	// Steps available for binning setting horizontally.
	public int      stepBinH = 1;
	// Steps available for binning setting vertically.
	public int      stepBinV = 1;
	// Steps available for the roi setting horizontally.
	public int      stepAoiH = 160;
	// Steps available for the roi setting vertically.
	public int      stepAoiV = 1;
	// Details about basic capabilities.
	public long     camGeneralCaps = 0;
	// Minimum valid exposure.
	public double   minExposure = 0.0;
	// Maximum valid exposure.
	public double   maxExposure = 0.0;
	// Minimum valid delay.
	public double   minDelay = 0.0;
	// Maximum valid delay.
	public double   maxDelay = 0.0;

	// Current camera setting delay.
	public double   delay = 0.0;
	// Current camera setting exposure.
	public double   exposure = 10.0;
	// Current camera setting left offset of roi.
	public int      aoiLeft = 0;
	// Current camera setting top offset of roi.
	public int      aoiTop = 0;
	// Current camera setting with of roi.
	public int      aoiWidth = MAXWIDTH;
	// Current camera setting height of roi.
	public int      aoiHeight = MAXHEIGHT;
	// Current camera horizontal binning.
	public int      hsub = 1;
	// Current camera vertical binning.
	public int      vsub = 1;
	// Current camera trigger mode.
	public int      trigMode = 0x63;
	// Fast timing mode.
	public int      fastTiming = 0;
	// Offset mode.
	public int      offsetMode = 0;
	// Pixelrate index.
	public int      pixelRate = 0;
	// Conversion factor index.
	public int      convFactor = 0;
	// ADC operation index.
	public int      adcOperation = 1;
	// Hot pixel correction index.
	public int      hotPixelMode = 0;
	// Pseudo hot pixel.
	public int      pseudoHotPixel = 0;
	// Noise for slow scan.
	public int      noiseFilter = 0;
	// Current sensor format (standard or extended).
	public int      sensorFormat = 0;

	// Lut Descriptors.
	public String   lutDescriptor[] = new String[10];
	// Lut identifiers.
	public int		lutId[] = new int[10];
	// Lut input width (at least one of the lutInputWidth and lutOutputWidth fields may be 0)
	public int		lutInputWidth[] = new int[10];
	// Lut output width (at least one of the lutInputWidth and lutOutputWidth fields may be 0)
	public int		lutOutputWidth[] = new int[10];
	// Active Lut index.
	public int      lut = 0;
	// Active Lut offset. (Offset in Mode.)
	public int      lutOffset = 0;
	// Pco4SignalName
	public String ioSignalName[][] = new String[MAXIOPORTS][SIGNALSPERPORT];
	// Pco_StructIoSignal
	public int ioSignalEnable[] = new int[MAXIOPORTS];
	/**
	 * The ioSignal arrays are parallel and indexed by port. equals() and copy() walk all of them
	 * with ioSignalEnable.length, so every one must keep the same length.
	 */
	public int ioSignalOutput[] = new int[MAXIOPORTS];
	public int ioSignalType[] = new int[MAXIOPORTS];
	public int ioSignalClass[] = new int[MAXIOPORTS];
	public int ioSignalPol[] = new int[MAXIOPORTS];
	public int ioSignalFilter[] = new int[MAXIOPORTS];
	public int ioSignalSelect[] = new int[MAXIOPORTS];
	// Pco_StructIoSignalDope
	public int ioSignalDopeDef[] = new int[MAXIOPORTS];
	public int ioSignalDopeType[] = new int[MAXIOPORTS];
	public int ioSignalDopePol[] = new int[MAXIOPORTS];
	public int ioSignalDopeFilter[] = new int[MAXIOPORTS];

//----------------------------------------------------------------------
	public PCOEdgeState() {
		super();
		// This is assigned after super(), so it overrides whatever the base constructor left in
		// initmode.
		initmode = 1;
		// init string array
		for (int i=0;i<lutDescriptor.length;i++)
			lutDescriptor[i] = "";
		// init string array
		for (int i=0;i<ioSignalName.length;i++)
		for (int j=0;j<ioSignalName[i].length;j++)
			ioSignalName[i][j] = "";
	}

//----------------------------------------------------------------------
	public Object clone() {
		// super.clone() only copies the array references. Each array is cloned again so that the
		// copy and the original never share one.
		PCOEdgeState o = (PCOEdgeState) super.clone();
		// clone arrays of camstate
		o.lutDescriptor = this.lutDescriptor.clone();
		o.lutId = this.lutId.clone();
		o.lutInputWidth = this.lutInputWidth.clone();
		o.lutOutputWidth = this.lutOutputWidth.clone();
		// clone arrays of signals
		o.ioSignalName = this.ioSignalName.clone();
		// Cloning the outer array copies only the row references, so each row is cloned as
		// well.
		for (int i=0;i<o.ioSignalName.length;i++)
			o.ioSignalName[i] = ioSignalName[i].clone();
		o.ioSignalEnable = this.ioSignalEnable.clone();
		o.ioSignalOutput = this.ioSignalOutput.clone();
		o.ioSignalType = this.ioSignalType.clone();
		o.ioSignalClass = this.ioSignalClass.clone();
		o.ioSignalPol = this.ioSignalPol.clone();
		o.ioSignalFilter = this.ioSignalFilter.clone();
		o.ioSignalSelect = this.ioSignalSelect.clone();
		o.ioSignalDopeDef = this.ioSignalDopeDef.clone();
		o.ioSignalDopeType = this.ioSignalDopeType.clone();
		o.ioSignalDopePol = this.ioSignalDopePol.clone();
		o.ioSignalDopeFilter = this.ioSignalDopeFilter.clone();
		    return o;
	}
	
	/**
	 * This overloads the typed form. A null or any other CameraState subclass is unequal. The cast
	 * to Object lets instanceof accept the static type.
	 */
	public boolean equals(CameraState other) {
		// check for type of other
		if(!((Object)other instanceof PCOEdgeState))
			return false;
		// compare to other
		return equals((PCOEdgeState) other);
	}
	
	/**
	 * A null other throws NullPointerException. Doubles are compared with !=, so a field holding
	 * NaN makes a state unequal to itself, while 0.0 and -0.0 compare equal. MAXIOPORTS and
	 * SIGNALSPERPORT are not compared. The result also requires the inherited fields to match.
	 */
	public boolean equals(PCOEdgeState other) {
		// check equality of arrays of camstate
		if (lutDescriptor.length != other.lutDescriptor.length)
			return false;
		// One loop bounded by lutDescriptor.length covers all four lut arrays. lutId and both
		// width arrays must be at least that long in both objects.
		for (int i=0;i<lutDescriptor.length;i++)
			if ((lutDescriptor[i].equals(other.lutDescriptor[i]) == false)
			||	(lutId[i] != other.lutId[i])
			||	(lutInputWidth[i] != other.lutInputWidth[i])
			||	(lutOutputWidth[i] != other.lutOutputWidth[i]))
				return false;
		// check equality of arrays of signals
		for (int i=0;i<ioSignalName.length;i++)
		for (int j=0;j<ioSignalName[i].length;j++)
			if (!java.util.Objects.equals(ioSignalName[i][j], other.ioSignalName[i][j]))
				return false;
		// If the arrays of other are shorter than these, this throws
		// ArrayIndexOutOfBoundsException instead of returning false.
		for (int i=0;i<ioSignalEnable.length;i++)
			if ((ioSignalEnable[i] != other.ioSignalEnable[i])
			||	(ioSignalOutput[i] != other.ioSignalOutput[i])
			||	(ioSignalType[i] != other.ioSignalType[i])
			||	(ioSignalClass[i] != other.ioSignalClass[i])
			||	(ioSignalPol[i] != other.ioSignalPol[i])
			||	(ioSignalFilter[i] != other.ioSignalFilter[i])
			||	(ioSignalSelect[i] != other.ioSignalSelect[i])
			||	(ioSignalDopeDef[i] != other.ioSignalDopeDef[i])
			||	(ioSignalDopeType[i] != other.ioSignalDopeType[i])
			||	(ioSignalDopePol[i] != other.ioSignalDopePol[i])
			||	(ioSignalDopeFilter[i] != other.ioSignalDopeFilter[i]))
				return false;
		// check equality of native members
		if ((camType != other.camType)
		||	(camSubType != other.camSubType)
		||	(sensorType != other.sensorType)
		||	(sensorSubType != other.sensorSubType)
		||	(camSerNo != other.camSerNo)
		||	(camHWVersion != other.camHWVersion)
		||	(camFWVersion != other.camFWVersion)
		||	(camIntType != other.camIntType)
		||	(pixelClock != other.pixelClock)
		||	(ccLines != other.ccLines)
		||	(dataFormat != other.dataFormat)
		||	(dataXmt != other.dataXmt)
		||	(recordState != other.recordState)
		||	(camHorzRes != other.camHorzRes)
		||	(camVertRes != other.camVertRes)
		||	(camHorzResExt != other.camHorzResExt)
		||	(camVertResExt != other.camVertResExt)
		||	(camDynResolution != other.camDynResolution)
		||	(camPixRate1 != other.camPixRate1)
		||	(camPixRate2 != other.camPixRate2)
		||	(camPixRate3 != other.camPixRate3)
		||	(camPixRate4 != other.camPixRate4)
		||	(camConvFactor1 != other.camConvFactor1)
		||	(camConvFactor2 != other.camConvFactor2)
		||	(camConvFactor3 != other.camConvFactor3)
		||	(camConvFactor4 != other.camConvFactor4)
		||	(camIRMode != other.camIRMode)
		||	(ccdTemp != other.ccdTemp)
		||	(camADCs != other.camADCs)
		||	(camColor != other.camColor)
		||	(camColorType != other.camColorType)
		||	(ioPorts != other.ioPorts)
		||	(camTemp != other.camTemp)
		||	(psTemp != other.psTemp)
		||	(camCoolMin != other.camCoolMin)
		||	(camCoolMax != other.camCoolMax)
		||	(camCoolDflt != other.camCoolDflt)
		||	(coolSetpoint != other.coolSetpoint)
		||	(timeBaseDelay != other.timeBaseDelay)
		||	(timeBaseExp != other.timeBaseExp)
		||	(camHealthWarn != other.camHealthWarn)
		||	(camHealthErrs != other.camHealthErrs)
		||	(camHealthStat != other.camHealthStat)
		||	(MAXWIDTH != other.MAXWIDTH)
		||	(MAXHEIGHT != other.MAXHEIGHT)
		||	(aoiLeft != other.aoiLeft)
		||	(aoiWidth != other.aoiWidth)
		||	(aoiTop != other.aoiTop)
		||	(aoiHeight != other.aoiHeight)
		||	(maxBinH != other.maxBinH)
		||	(maxBinV != other.maxBinV)
		||	(stepBinH != other.stepBinH)
		||	(stepBinV != other.stepBinV)
		||	(stepAoiH != other.stepAoiH)
		||	(stepAoiV != other.stepAoiV)
		||	(camGeneralCaps != other.camGeneralCaps)
		||	(minExposure != other.minExposure)
		||	(maxExposure != other.maxExposure)
		||	(minDelay != other.minDelay)
		||	(maxDelay != other.maxDelay)
		||	(delay != other.delay)
		||	(exposure != other.exposure)
		||	(hsub != other.hsub)
		||	(vsub != other.vsub)
		||	(fastTiming != other.fastTiming)
		||	(offsetMode != other.offsetMode)
		||	(trigMode != other.trigMode)
		||	(pixelRate != other.pixelRate)
		||	(convFactor != other.convFactor)
		||	(adcOperation != other.adcOperation)
		||	(hotPixelMode != other.hotPixelMode)
		||	(pseudoHotPixel != other.pseudoHotPixel)
		||	(noiseFilter != other.noiseFilter)
		||	(sensorFormat != other.sensorFormat)
		||	(recordAuto != other.recordAuto)
		||	(lut != other.lut)
		||	(lutOffset != other.lutOffset))
			return false;
		// call ancestor
		return super.equals((CameraState) other);
	}
	
	/**
	 * Both arguments must be PCOEdgeState. Anything else, including null, throws
	 * IllegalArgumentException.
	 */
	public void copy(CameraState cfrom, CameraState cto) {
		// check type of cfrom and cto
		if(((Object)cfrom instanceof PCOEdgeState)
		&&((Object)cto instanceof PCOEdgeState)) {
			copy((PCOEdgeState) cfrom, (PCOEdgeState) cto);
		}
		else throw new IllegalArgumentException();
	}
	
	/**
	 * Values are written into the existing arrays of to rather than replacing them, so from and to
	 * never end up sharing arrays. Loop bounds come from this object, not from from or to.
	 */
	public void copy(PCOEdgeState from, PCOEdgeState to) {
		// copy arrays of camstate
		for (int i=0;i<lutDescriptor.length;i++) {
			// If from holds fewer lut entries than this object, the extra slots in to are reset to
			// "" and 0. from.lutDescriptor.length guards the other three lut arrays too, so they
			// must be at least that long.
			to.lutDescriptor[i] = (from.lutDescriptor.length>i)? from.lutDescriptor[i] : "";
			to.lutId[i] = (from.lutDescriptor.length>i)? from.lutId[i] : 0;
			to.lutInputWidth[i] = (from.lutDescriptor.length>i)? from.lutInputWidth[i] : 0;
			to.lutOutputWidth[i] = (from.lutDescriptor.length>i)? from.lutOutputWidth[i] : 0;
		}
		// copy native members
		to.camType = from.camType;
		to.camSubType = from.camSubType;
		to.sensorType = from.sensorType;
		to.sensorSubType = from.sensorSubType;
		to.camSerNo = from.camSerNo;
		to.camHWVersion = from.camHWVersion;
		to.camFWVersion = from.camFWVersion;
		to.camIntType = from.camIntType;
		to.pixelClock = from.pixelClock;
		to.ccLines = from.ccLines;
		to.dataFormat = from.dataFormat;
		to.dataXmt = from.dataXmt;
		to.recordState = from.recordState;
		to.camHorzRes = from.camHorzRes;
		to.camVertRes = from.camVertRes;
		to.camHorzResExt = from.camHorzResExt;
		to.camVertResExt = from.camVertResExt;
		to.camDynResolution = from.camDynResolution;
		to.camPixRate1 = from.camPixRate1;
		to.camPixRate2 = from.camPixRate2;
		to.camPixRate3 = from.camPixRate3;
		to.camPixRate4 = from.camPixRate4;
		to.camConvFactor1 = from.camConvFactor1;
		to.camConvFactor2 = from.camConvFactor2;
		to.camConvFactor3 = from.camConvFactor3;
		to.camConvFactor4 = from.camConvFactor4;
		to.camIRMode = from.camIRMode;
		to.camHealthWarn = from.camHealthWarn;
		to.camHealthErrs = from.camHealthErrs;
		to.camHealthStat = from.camHealthStat;
		to.ccdTemp = from.ccdTemp;
		to.camADCs = from.camADCs;
		to.camColor = from.camColor;
		to.camColorType = from.camColorType;
		to.ioPorts = from.ioPorts;
		to.camTemp = from.camTemp;
		to.psTemp = from.psTemp;
		to.camCoolMin = from.camCoolMin;
		to.camCoolMax = from.camCoolMax;
		to.camCoolDflt = from.camCoolDflt;
		to.coolSetpoint = from.coolSetpoint;
		to.timeBaseDelay = from.timeBaseDelay;
		to.timeBaseExp = from.timeBaseExp;
		// Only the values are copied. The array sizes fixed by MAXIOPORTS and SIGNALSPERPORT stay
		// as they are.
		to.MAXWIDTH = from.MAXWIDTH;
		to.MAXHEIGHT = from.MAXHEIGHT;
		to.maxBinH = from.maxBinH;
		to.maxBinV = from.maxBinV;
		to.stepBinH = from.stepBinH;
		to.stepBinV = from.stepBinV;
		to.stepAoiH = from.stepAoiH;
		to.stepAoiV = from.stepAoiV;
		to.camGeneralCaps = from.camGeneralCaps;
		to.minExposure = from.minExposure;
		to.maxExposure = from.maxExposure;
		to.minDelay = from.minDelay;
		to.maxDelay = from.maxDelay;
		to.delay = from.delay;
		to.exposure = from.exposure;
		to.aoiLeft = from.aoiLeft;
		to.aoiWidth = from.aoiWidth;
		to.aoiTop = from.aoiTop;
		to.aoiHeight = from.aoiHeight;
		to.hsub = from.hsub;
		to.vsub = from.vsub;
		to.fastTiming = from.fastTiming;
		to.offsetMode = from.offsetMode;
		to.trigMode = from.trigMode;
		to.pixelRate = from.pixelRate;
		to.convFactor = from.convFactor;
		to.adcOperation = from.adcOperation;
		to.hotPixelMode = from.hotPixelMode;
		to.pseudoHotPixel = from.pseudoHotPixel;
		to.noiseFilter = from.noiseFilter;
		to.sensorFormat = from.sensorFormat;
		to.recordAuto = from.recordAuto;
		to.lut = from.lut;
		to.lutOffset = from.lutOffset;
		// copy signals
		for (int i=0;i<ioSignalName.length;i++)
		for (int j=0;j<ioSignalName[i].length;j++)
			to.ioSignalName[i][j] = from.ioSignalName[i][j];
		// Unlike the lut loop, this has no length guard. from and to need port arrays at least as
		// long as this object's.
		for (int i=0;i<ioSignalEnable.length;i++) {
			to.ioSignalEnable[i] = from.ioSignalEnable[i];
			to.ioSignalOutput[i] = from.ioSignalOutput[i];
			to.ioSignalType[i] = from.ioSignalType[i];
			to.ioSignalClass[i] = from.ioSignalClass[i];
			to.ioSignalPol[i] = from.ioSignalPol[i];
			to.ioSignalFilter[i] = from.ioSignalFilter[i];
			to.ioSignalSelect[i] = from.ioSignalSelect[i];
			to.ioSignalDopeDef[i] = from.ioSignalDopeDef[i];
			to.ioSignalDopeType[i] = from.ioSignalDopeType[i];
			to.ioSignalDopePol[i] = from.ioSignalDopePol[i];
			to.ioSignalDopeFilter[i] = from.ioSignalDopeFilter[i];
		}
		// call ancestor
		super.copy((CameraState) from, (CameraState) to);
	}

}
