/*
 * Holds a camera's settings and readings for up to four heads and six mux ports, as public fields
 * that other code reads and writes directly. The constructor picks head 0's frame size and bit
 * depth from substrings of the model name. It then fills every per-head array with start values,
 * so no String field is null after construction. equals and copy walk the same groups of fields:
 * scalars, mux ports, per-head arrays, camera-wide property strings and the two five-value arrays.
 * Both end by calling the base class's version. clone instead gives the base class's copy fresh
 * arrays of its own.
 */
import java.io.Serializable;

/**
 * Declares Serializable, so instances can pass through Java object serialization; every field
 * declared here is a primitive, a String or an array of them.
 */
class RedlakeES11000State extends CameraState implements Serializable {
	/**
	 * Length of every per-head array; the constructor gives a frame size only to index 0, and
	 * infoHeads starts at 1.
	 */
	public static final int MAXHEADS = 4;
	/**
	 * Length of muxPort; equals and copy loop over this object's muxPort length, which is this
	 * value from construction.
	 */
	public static final int MAXPORTS = 6;
	public int idFirmware;
	public int idFPGA;
	public int idProtocol;
	public int infoMaxheads;
	public int infoHeads;
	/**
	 * Per-head arrays are indexed by head number 0 to MAXHEADS-1; equals compares, and copy
	 * transfers, every slot, not only the first infoHeads.
	 */
	public int headSensors[] = new int[MAXHEADS];
	public int headTaps[] = new int[MAXHEADS];
	public int headType[] = new int[MAXHEADS];
	public int headHSize[] = new int[MAXHEADS];
	public int headVSize[] = new int[MAXHEADS];
	public int headSerNo[] = new int[MAXHEADS];
	/**
	 * Per-head strings start as empty strings from the constructor, and equals relies on that
	 * because it calls equals on this object's element with no null check.
	 */
	public String headTypeText[] = new String[MAXHEADS];
	public String headGainProps[] = new String[MAXHEADS];
	public String headNormalProps[] = new String[MAXHEADS];
	public String headDefectProps[] = new String[MAXHEADS];
	public String headClkSpeedProps[] = new String[MAXHEADS];
	public String headShutterProps[] = new String[MAXHEADS];
	public String headHairsProps[] = new String[MAXHEADS];
	public String headTempProps[] = new String[MAXHEADS];
	public String headSensorTecTempProps[] = new String[MAXHEADS];
	public String headSensorTecStateProps[] = new String[MAXHEADS];
	public String headSensorFanStateProps[] = new String[MAXHEADS];
	public String headSensorTecTargetProps[] = new String[MAXHEADS];
	public String headWBProps[] = new String[MAXHEADS];
	public String headExpProps[] = new String[MAXHEADS];
	public String headBrightProps[] = new String[MAXHEADS];
	public String headBinningProps[] = new String[MAXHEADS];
    public String headAGainRedProps[] = new String[MAXHEADS];
    public String headAGainBluProps[] = new String[MAXHEADS];
    public String headAGainGrnProps[] = new String[MAXHEADS];
	
	/**
	 * The per-head doubles below are compared with exact == in equals, so any change in a reading,
	 * however small, makes two states unequal.
	 */
	public double headGain[] = new double[MAXHEADS]; // main_head_gain
    public double headAGainRed[] = new double[MAXHEADS];
    public double headAGainGrn[] = new double[MAXHEADS];
    public double headAGainBlu[] = new double[MAXHEADS];
	public double headBright[] = new double[MAXHEADS]; // main_head_brightness
	public double headExposure[] = new double[MAXHEADS]; // main_head_exposure
	public double headTemp[] = new double[MAXHEADS]; // main_head_temperature
	public double headSensorTecTemp[] = new double[MAXHEADS];
	public double headSensorTecTarget[] = new double[MAXHEADS];
    
	public double headFreq[] = new double[MAXHEADS];
	public double headWBRed[] = new double[MAXHEADS];
	public double headWBBlue[] = new double[MAXHEADS];
	public int headBinning[] = new int[MAXHEADS];
	public int headHairs[] = new int[MAXHEADS]; // hairs
	public int headShutterOn[] = new int[MAXHEADS]; // shutter_on
	public int headShutterLocked[] = new int[MAXHEADS]; // shutter_locked
	public int headClockSpeed[] = new int[MAXHEADS]; // clock_speed
	public int headDefect[] = new int[MAXHEADS]; // defect_ram
	public int headNormal[] = new int[MAXHEADS]; // norm_ram
	public int headSensorFanState[] = new int[MAXHEADS];
	public int headSensorTecState[] = new int[MAXHEADS];
	/**
	 * Three values, compared and copied index by index rather than in a loop, so changing its
	 * length also means editing equals and copy.
	 */
	public double temps[] = new double[3];
	/**
	 * Trigger, strobe, mux and readout start values; this class stores and compares these codes as
	 * given and never checks their range.
	 */
	public int triggerPolarity = 43;
	public int triggerSource = 99;
	public int triggerMode = 102;
	public int triggerCount = 2;
	public double triggerInterval = 1000.0;
	public double triggerExposure = 10.0;
	public double strobeDelay = 0.0;
	public int strobePolarity = 43;
	public double triggerTPD = 10.0; // [ns]
	public int triggerTPW = 0; // [ns]
	public double gamma = 1.0;
	public int bitWindowing = 0;
	public int bitDepth = 0;
	public int bitPos = 0;
	public int tapReadout = 1;
	public int muxHead = 1;
	public int muxData = 114;
	public int muxPort[] = new int[MAXPORTS];
	/**
	 * Nine values with 1.0 at indexes 0, 4 and 8, which read as three rows of three form the 3×3
	 * identity matrix; equals and copy handle each index separately.
	 */
	public double xyzcoef[] = { 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0 };
	public double clkFreq = 0.0; // [MHz]
	public int clkSpeed = 0; // [0..2]
	public int setClkSpeed = 0; // [0..2]
	/**
	 * Camera-wide property strings start empty rather than null, so equals can call equals on them
	 * directly.
	 */
	public String triggerProps = "";
	public String trigExpProps = "";
	public String readoutProps = "";
	public String bitWindProps = "";
	public String strobeProps = "";
	public String gammaProps = "";
	public String colorProps = "";
	public String partialScanProps = "";
	public String tempProps = "";
	public String flashProps = "";
	public String clkFreqProps = "";
	public String clkSpeedProps = "";
	public String trigTPWProps = "";
	public String trigTPDProps = "";
	public String trigger6Props = "";
	
	public int camlinkClass = 0;
	public int camCrntConfiguration = 0;
	public int camBootConfiguration = 0;
	public int colorSpaceState = 0;
	public int colorLUTState = 0;
	public int commonHeadExposure = 1;
	public int firstHead = 0;
	public int aoiTop = 0;
	/**
	 * Set by the constructor to head 0's vertical size, so it is 0 when no model substring
	 * matched.
	 */
	public int aoiHeight = 0;
	/**
	 * Five-value arrays, compared and copied element by element over this object's length.
	 */
	public double[] bitWindDope = new double[5];
	public double[] partialScanDope = new double[5];

	/**
	 * Runs every model check in turn without stopping at a match, so if a name contains several
	 * listed substrings, the last matching block wins. A null name throws NullPointerException at
	 * the first indexOf. When nothing matches, head 0 keeps a 0×0 size, bitDepth stays 0 and
	 * tapReadout keeps its start value of 1.
	 */
	public RedlakeES11000State(String name) {
		this.infoMaxheads = 1;
		this.infoHeads = 1;
		this.headSensors[0] = 1;
		// indexOf finds the substring anywhere in the name, so a name such as "Cam EC2093" selects
		// 1920×1080 just as "ES2093" does.
		if (name.indexOf("ES2093") >= 0 || name.indexOf("EC2093") >= 0
				|| name.indexOf("EP2093") >= 0) {
			this.headHSize[0] = 1920;
			this.headVSize[0] = 1080;
			this.tapReadout = 1;
			this.bitDepth = 12;
		}
		if (name.indexOf("ES16000") >= 0 || name.indexOf("EC16000") >= 0
				|| name.indexOf("EP16000") >= 0) {
			this.headHSize[0] = 4872;
			this.headVSize[0] = 3248;
			this.tapReadout = 1;
			this.bitDepth = 12;
		}
		if (name.indexOf("ES11000") >= 0 || name.indexOf("EC11000") >= 0
				|| name.indexOf("EP11000") >= 0) {
			this.headHSize[0] = 4008;
			this.headVSize[0] = 2672;
			this.tapReadout = 1;
			this.bitDepth = 12;
		}
		if (name.indexOf("ES4020") >= 0 || name.indexOf("EC4020") >= 0
				|| name.indexOf("EP4020") >= 0) {
			this.headHSize[0] = 2048;
			this.headVSize[0] = 2048;
			this.tapReadout = 1;
			this.bitDepth = 12;
		}
		if (name.indexOf("ES2001") >= 0 || name.indexOf("EC2001") >= 0
				|| name.indexOf("EP2001") >= 0) {
			this.headHSize[0] = 1600;
			this.headVSize[0] = 1200;
			this.tapReadout = 1;
			this.bitDepth = 12;
		}
		if (name.indexOf("ES2020") >= 0 || name.indexOf("EC2020") >= 0
				|| name.indexOf("EP2020") >= 0) {
			this.headHSize[0] = 1600;
			this.headVSize[0] = 1200;
			this.tapReadout = 1;
			this.bitDepth = 12;
		}
		if (name.indexOf("ES1602") >= 0 || name.indexOf("EC1602") >= 0
				|| name.indexOf("EP1602") >= 0) {
			this.headHSize[0] = 1536;
			this.headVSize[0] = 1024;
			this.tapReadout = 1;
			this.bitDepth = 12;
		}
		if (name.indexOf("ES3200") >= 0 || name.indexOf("EC3200") >= 0
				|| name.indexOf("EP3200") >= 0) {
			this.headHSize[0] = 2184;
			this.headVSize[0] = 1472;
			this.tapReadout = 1;
			this.bitDepth = 12;
		}
		// Must come after the model checks: the area of interest starts as the full height of head
		// 0, for example 2672 rows for a name containing "ES11000".
		this.aoiHeight = this.headVSize[0];
		// Gives the first four ports the numbers 1 to 4 and leaves the rest at 0, so with MAXPORTS
		// of 6 the array becomes {1, 2, 3, 4, 0, 0}.
		for (int i = 0; i < MAXPORTS; i++) {
			this.muxPort[i] = (i + 1) <= 4 ? (i + 1) : 0;
		}
		// Every head, not only head 0, gets the same start values, so unused heads still compare
		// equal between two fresh states built from the same name.
		for (int i = 0; i < MAXHEADS; i++) {
			this.headTypeText[i] = "";
			this.headGainProps[i] = "";
			this.headNormalProps[i] = "";
			this.headDefectProps[i] = "";
			this.headClkSpeedProps[i] = "";
			this.headShutterProps[i] = "";
			this.headHairsProps[i] = "";
			this.headTempProps[i] = "";
			this.headSensorTecTempProps[i] = "";
			this.headSensorTecStateProps[i] = "";
			this.headSensorFanStateProps[i] = "";
			this.headSensorTecTargetProps[i] = "";
			this.headWBProps[i] = "";
			this.headAGainRedProps[i] = "";
			this.headAGainBluProps[i] = "";
			this.headAGainGrnProps[i] = "";
			this.headExpProps[i] = "";
			this.headBrightProps[i] = "";
			this.headBinningProps[i] = "";
			this.headGain[i] = 1.0;
			this.headAGainRed[i] = 1.0;
			this.headAGainGrn[i] = 1.0;
			this.headAGainBlu[i] = 1.0;
			this.headBright[i] = 0.0;
			this.headBinning[i] = 0x0101;
			this.headExposure[i] = 50.0;
			this.headWBRed[i] = 1.0;
			this.headWBBlue[i] = 1.0;
			this.headHairs[i] = 0;
			this.headShutterOn[i] = 1;
			this.headDefect[i] = 1;
			this.headShutterLocked[i] = 0;
			this.headClockSpeed[i] = 1;
			this.headSensorFanState[i] = 1;
			this.headSensorTecState[i] = 2;
			this.headSensorTecTarget[i] = 10.0;
		}
		// timeout and retries are inherited fields; the constructor sets them to 2000 and 1 after
		// all of this class's defaults.
		this.timeout = 2000;
		this.retries = 1;
	}
	
	/**
	 * An overload, not an override of Object.equals: Java picks this method only when the
	 * argument's static type is CameraState. A null argument fails instanceof and gives false.
	 */
	public boolean equals(CameraState test) {
		boolean res = true;
		if (test instanceof RedlakeES11000State) {
			res = this.equals((RedlakeES11000State) test);
		} else {
			res = false;
		}
		return res;
	}

	/**
	 * Compares every field with exact ==, so a NaN reading never equals itself, while 0.0 and -0.0
	 * count as equal. A null test throws NullPointerException at the first field.
	 */
	public boolean equals(RedlakeES11000State test) {
		boolean res = true;
		// Scalars are checked first in one short-circuit chain, so the first mismatch skips every
		// later comparison.
		res = (this.idFirmware == test.idFirmware)
				&& (this.idFPGA == test.idFPGA)
				&& (this.idProtocol == test.idProtocol)
				&& (this.infoMaxheads == test.infoMaxheads)
				&& (this.infoHeads == test.infoHeads)
				&& (this.temps[0] == test.temps[0])
				&& (this.temps[1] == test.temps[1])
				&& (this.temps[2] == test.temps[2])
				&& (this.triggerPolarity == test.triggerPolarity)
				&& (this.triggerSource == test.triggerSource)
				&& (this.triggerMode == test.triggerMode)
				&& (this.triggerCount == test.triggerCount)
				&& (this.triggerInterval == test.triggerInterval)
				&& (this.triggerExposure == test.triggerExposure)
				&& (this.triggerTPD == test.triggerTPD)
				&& (this.triggerTPW == test.triggerTPW)
				&& (this.strobePolarity == test.strobePolarity)
				&& (this.strobeDelay == test.strobeDelay)
				&& (this.gamma == test.gamma)
				&& (this.muxHead == test.muxHead)
				&& (this.muxData == test.muxData)
				&& (this.tapReadout == test.tapReadout)
				&& (this.bitWindowing == test.bitWindowing)
				&& (this.bitDepth == test.bitDepth)
				&& (this.bitPos == test.bitPos)
				&& (this.aoiTop == test.aoiTop)
				&& (this.aoiHeight == test.aoiHeight)
				&& (this.xyzcoef[0] == test.xyzcoef[0])
				&& (this.xyzcoef[1] == test.xyzcoef[1])
				&& (this.xyzcoef[2] == test.xyzcoef[2])
				&& (this.xyzcoef[3] == test.xyzcoef[3])
				&& (this.xyzcoef[4] == test.xyzcoef[4])
				&& (this.xyzcoef[5] == test.xyzcoef[5])
				&& (this.xyzcoef[6] == test.xyzcoef[6])
				&& (this.xyzcoef[7] == test.xyzcoef[7])
				&& (this.xyzcoef[8] == test.xyzcoef[8])
				&& (this.clkFreq == test.clkFreq)
				&& (this.clkSpeed == test.clkSpeed)
				&& (this.setClkSpeed == test.setClkSpeed)
				&& (this.camlinkClass == test.camlinkClass)
				&& (this.camCrntConfiguration == test.camCrntConfiguration)
				&& (this.camBootConfiguration == test.camBootConfiguration)
				&& (this.colorSpaceState == test.colorSpaceState)
				&& (this.colorLUTState == test.colorLUTState)
				&& (this.commonHeadExposure == test.commonHeadExposure);
		if (res) {
			// Reads test's muxPort at each index of this object's array, so test's array must be
			// at least as long.
			for (int i = 0; i < this.muxPort.length; i++) {
				if (this.muxPort[i] != test.muxPort[i]) {
					res = false;
					break;
				}
			}
			if (res) {
				// res is reassigned on every pass, but a false value breaks out at once, so true
				// after the loop means all heads matched.
				for (int i = 0; i < MAXHEADS; i++) {
					// For each head, primitive fields are checked before the strings, so the
					// string comparisons run only for heads whose numbers already agree.
					res = (this.headSensors[i] == test.headSensors[i])
							&& (this.headTaps[i] == test.headTaps[i])
							&& (this.headType[i] == test.headType[i])
							&& (this.headHSize[i] == test.headHSize[i])
							&& (this.headVSize[i] == test.headVSize[i])
							&& (this.headSerNo[i] == test.headSerNo[i])
							&& (this.headGain[i] == test.headGain[i])
							&& (this.headAGainRed[i] == test.headAGainRed[i])
							&& (this.headAGainGrn[i] == test.headAGainGrn[i])
							&& (this.headAGainBlu[i] == test.headAGainBlu[i])
							&& (this.headBright[i] == test.headBright[i])
							&& (this.headBinning[i] == test.headBinning[i])
							&& (this.headExposure[i] == test.headExposure[i])
							&& (this.headTemp[i] == test.headTemp[i])
							&& (this.headSensorTecTemp[i] == test.headSensorTecTemp[i])
							&& (this.headSensorTecTarget[i] == test.headSensorTecTarget[i])
							&& (this.headFreq[i] == test.headFreq[i])
							&& (this.headWBRed[i] == test.headWBRed[i])
							&& (this.headWBBlue[i] == test.headWBBlue[i])
							&& (this.headHairs[i] == test.headHairs[i])
							&& (this.headShutterOn[i] == test.headShutterOn[i])
							&& (this.headShutterLocked[i] == test.headShutterLocked[i])
							&& (this.headClockSpeed[i] == test.headClockSpeed[i])
							&& (this.headDefect[i] == test.headDefect[i])
							&& (this.headNormal[i] == test.headNormal[i])
							&& (this.headSensorFanState[i] == test.headSensorFanState[i])
							&& (this.headSensorTecState[i] == test.headSensorTecState[i]);
					if (res) {
						// Calls equals on this object's string, so a null stored here throws
						// NullPointerException, while a null only in test gives false.
						res = this.headTypeText[i]
								.equals(test.headTypeText[i])
								&& this.headGainProps[i]
										.equals(test.headGainProps[i])
								&& this.headNormalProps[i]
										.equals(test.headNormalProps[i])
								&& this.headDefectProps[i]
										.equals(test.headDefectProps[i])
								&& this.headClkSpeedProps[i]
										.equals(test.headClkSpeedProps[i])
								&& this.headShutterProps[i]
										.equals(test.headShutterProps[i])
								&& this.headHairsProps[i]
										.equals(test.headHairsProps[i])
								&& this.headTempProps[i]
										.equals(test.headTempProps[i])
								&& this.headSensorTecTempProps[i]
										.equals(test.headSensorTecTempProps[i])
								&& this.headSensorTecStateProps[i]
										.equals(test.headSensorTecStateProps[i])
								&& this.headSensorFanStateProps[i]
										.equals(test.headSensorFanStateProps[i])
								&& this.headSensorTecTargetProps[i]
										.equals(test.headSensorTecTargetProps[i])
								&& this.headWBProps[i]
										.equals(test.headWBProps[i])
								&& this.headAGainRedProps[i]
										.equals(test.headAGainRedProps[i])
								&& this.headAGainBluProps[i]
										.equals(test.headAGainBluProps[i])
								&& this.headAGainGrnProps[i]
										.equals(test.headAGainGrnProps[i])

								&& this.headExpProps[i]
										.equals(test.headExpProps[i])
								&& this.headBrightProps[i]
										.equals(test.headBrightProps[i])
								&& this.headBinningProps[i]
										.equals(test.headBinningProps[i]);
						if (!res) {
							break;
						}
					} else {
						break;
					}
				}
				if (res) {
					// Camera-wide strings are checked only after every head has matched.
					res = this.triggerProps.equals(test.triggerProps)
							&& this.trigExpProps.equals(test.trigExpProps)
							&& this.readoutProps.equals(test.readoutProps)
							&& this.bitWindProps.equals(test.bitWindProps)
							&& this.strobeProps.equals(test.strobeProps)
							&& this.gammaProps.equals(test.gammaProps)
							&& this.colorProps.equals(test.colorProps)
							&& this.partialScanProps
									.equals(test.partialScanProps)
							&& this.tempProps.equals(test.tempProps)
							&& this.flashProps.equals(test.flashProps)
							&& this.clkFreqProps.equals(test.clkFreqProps)
							&& this.clkSpeedProps.equals(test.clkSpeedProps)
							&& this.trigTPWProps.equals(test.trigTPWProps)
							&& this.trigTPDProps.equals(test.trigTPDProps)
							&& this.trigger6Props.equals(test.trigger6Props);
					if (res) {
						// Loop length comes from this object; test's five-value arrays need at
						// least as many elements.
						for (int i = 0; i < this.bitWindDope.length; i++) {
							if (this.bitWindDope[i] != test.bitWindDope[i]) {
								res = false;
								break;
							}
						}
						if (res) {
							for (int i = 0; i < this.partialScanDope.length; i++) {
								if (this.partialScanDope[i] != test.partialScanDope[i]) {
									res = false;
									break;
								}
							}
							if (res) {
								// The base class comparison runs last and only when every field of
								// this class has matched.
								res = super.equals(test);
							}
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Takes the base class's clone and gives it a fresh copy of every array field, so writing an
	 * element of the clone leaves this object's arrays unchanged. Array clone copies one level
	 * only: the String arrays still point at the same String instances, and Strings cannot be
	 * changed in place.
	 */
	public Object clone() {
		Object res = null;
		RedlakeES11000State lstate;
		lstate = (RedlakeES11000State) super.clone();
		// Scalar fields are not set here; only the arrays are replaced after the base class's
		// clone.
		lstate.muxPort = this.muxPort.clone();
		lstate.headSensors = this.headSensors.clone();
		lstate.headTaps = this.headTaps.clone();
		lstate.headType = this.headType.clone();
		lstate.headHSize = this.headHSize.clone();
		lstate.headVSize = this.headVSize.clone();
		lstate.headSerNo = this.headSerNo.clone();
		lstate.headGain = this.headGain.clone();
		lstate.headAGainRed = this.headAGainRed.clone();
		lstate.headAGainGrn = this.headAGainGrn.clone();
		lstate.headAGainBlu = this.headAGainBlu.clone();

		lstate.headBright = this.headBright.clone();
		lstate.headExposure = this.headExposure.clone();
		lstate.headTemp = this.headTemp.clone();
		lstate.headSensorTecTemp = this.headSensorTecTemp.clone();
		lstate.headSensorTecTarget = this.headSensorTecTarget.clone();
		lstate.headFreq = this.headFreq.clone();
		lstate.headWBRed = this.headWBRed.clone();
		lstate.headWBBlue = this.headWBBlue.clone();
		lstate.temps = this.temps.clone();
		lstate.xyzcoef = this.xyzcoef.clone();
		lstate.bitWindDope = this.bitWindDope.clone();
		lstate.partialScanDope = this.partialScanDope.clone();
		lstate.headBinning = this.headBinning.clone();
		lstate.headSensorFanState = this.headSensorFanState.clone();
		lstate.headSensorTecState = this.headSensorTecState.clone();
		lstate.headHairs = this.headHairs.clone();
		lstate.headShutterOn = this.headShutterOn.clone();
		lstate.headDefect = this.headDefect.clone();
		lstate.headNormal = this.headNormal.clone();
		lstate.headShutterLocked = this.headShutterLocked.clone();
		lstate.headClockSpeed = this.headClockSpeed.clone();
		lstate.headTypeText = this.headTypeText.clone();
		lstate.headGainProps = this.headGainProps.clone();
		lstate.headNormalProps = this.headNormalProps.clone();
		lstate.headDefectProps = this.headDefectProps.clone();
		lstate.headClkSpeedProps = this.headClkSpeedProps.clone();
		lstate.headShutterProps = this.headShutterProps.clone();
		lstate.headHairsProps = this.headHairsProps.clone();
		lstate.headTempProps = this.headTempProps.clone();
		lstate.headSensorTecTempProps = this.headSensorTecTempProps.clone();
		lstate.headSensorTecStateProps = this.headSensorTecStateProps.clone();
		lstate.headSensorFanStateProps = this.headSensorFanStateProps.clone();
		lstate.headSensorTecTargetProps = this.headSensorTecTargetProps.clone();
		lstate.headWBProps = this.headWBProps.clone();
		lstate.headAGainRedProps = this.headAGainRedProps.clone();
		lstate.headAGainBluProps = this.headAGainBluProps.clone();
		lstate.headAGainGrnProps = this.headAGainGrnProps.clone();
		lstate.headExpProps = this.headExpProps.clone();
		lstate.headBrightProps = this.headBrightProps.clone();
		lstate.headBinningProps = this.headBinningProps.clone();
		res = lstate;
		return res;
	}

	/**
	 * Throws IllegalArgumentException, with no message, unless both arguments are of this class; a
	 * null argument fails instanceof and also throws.
	 */
	public void copy(CameraState source, CameraState dest) {
		if (source instanceof RedlakeES11000State
				&& dest instanceof RedlakeES11000State) {
			this.copy((RedlakeES11000State) source, (RedlakeES11000State) dest);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Copies from source into dest, not into this; this object only supplies the loop lengths, so
	 * it may be a third instance. Values are written into dest's existing arrays rather than
	 * sharing source's arrays. A null source or dest throws NullPointerException at the first
	 * field.
	 */
	public void copy(RedlakeES11000State source, RedlakeES11000State dest) {
		dest.idFirmware = source.idFirmware;
		dest.idFPGA = source.idFPGA;
		dest.idProtocol = source.idProtocol;
		dest.infoMaxheads = source.infoMaxheads;
		dest.infoHeads = source.infoHeads;
		dest.temps[0] = source.temps[0];
		dest.temps[1] = source.temps[1];
		dest.temps[2] = source.temps[2];
		dest.triggerPolarity = source.triggerPolarity;
		dest.triggerSource = source.triggerSource;
		dest.triggerMode = source.triggerMode;
		dest.triggerCount = source.triggerCount;
		dest.triggerInterval = source.triggerInterval;
		dest.triggerExposure = source.triggerExposure;
		dest.triggerTPD = source.triggerTPD;
		dest.triggerTPW = source.triggerTPW;
		dest.strobePolarity = source.strobePolarity;
		dest.strobeDelay = source.strobeDelay;
		dest.gamma = source.gamma;
		dest.muxHead = source.muxHead;
		dest.muxData = source.muxData;
		dest.tapReadout = source.tapReadout;
		dest.bitWindowing = source.bitWindowing;
		dest.bitDepth = source.bitDepth;
		dest.bitPos = source.bitPos;
		dest.clkFreq = source.clkFreq;
		dest.clkSpeed = source.clkSpeed;
		dest.setClkSpeed = source.setClkSpeed;
		dest.commonHeadExposure = source.commonHeadExposure;
		// Loop bounds come from this object, so both source's and dest's muxPort must be at least
		// as long as this object's.
		for (int i = 0; i < this.muxPort.length; i++) {
			dest.muxPort[i] = source.muxPort[i];
		}
		// headSensors.length bounds the loop for every per-head array, all of which are MAXHEADS
		// long from construction.
		for (int i = 0; i < this.headSensors.length; i++) {
			dest.headSensors[i] = source.headSensors[i];
			dest.headTaps[i] = source.headTaps[i];
			dest.headType[i] = source.headType[i];
			dest.headHSize[i] = source.headHSize[i];
			dest.headVSize[i] = source.headVSize[i];
			dest.headSerNo[i] = source.headSerNo[i];
			// String references are copied, so afterwards both objects hold the same String
			// instances.
			dest.headTypeText[i] = source.headTypeText[i];
			dest.headGainProps[i] = source.headGainProps[i];
			dest.headNormalProps[i] = source.headNormalProps[i];
			dest.headDefectProps[i] = source.headDefectProps[i];
			dest.headClkSpeedProps[i] = source.headClkSpeedProps[i];
			dest.headShutterProps[i] = source.headShutterProps[i];
			dest.headHairsProps[i] = source.headHairsProps[i];
			dest.headTempProps[i] = source.headTempProps[i];
			dest.headSensorTecTempProps[i] = source.headSensorTecTempProps[i];
			dest.headSensorTecStateProps[i] = source.headSensorTecStateProps[i];
			dest.headSensorFanStateProps[i] = source.headSensorFanStateProps[i];
			dest.headSensorTecTargetProps[i] = source.headSensorTecTargetProps[i];
			dest.headWBProps[i] = source.headWBProps[i];
			dest.headAGainRedProps[i] = source.headAGainRedProps[i];
			dest.headAGainBluProps[i] = source.headAGainBluProps[i];
			dest.headAGainGrnProps[i] = source.headAGainGrnProps[i];
			dest.headExpProps[i] = source.headExpProps[i];
			dest.headBrightProps[i] = source.headBrightProps[i];
			dest.headBinningProps[i] = source.headBinningProps[i];
			dest.headGain[i] = source.headGain[i];
			dest.headAGainRed[i] = source.headAGainRed[i];
			dest.headAGainGrn[i] = source.headAGainGrn[i];
			dest.headAGainBlu[i] = source.headAGainBlu[i];
			dest.headBright[i] = source.headBright[i];
			dest.headBinning[i] = source.headBinning[i];
			dest.headSensorFanState[i] = source.headSensorFanState[i];
			dest.headSensorTecState[i] = source.headSensorTecState[i];
			dest.headExposure[i] = source.headExposure[i];
			dest.headTemp[i] = source.headTemp[i];
			dest.headSensorTecTemp[i] = source.headSensorTecTemp[i];
			dest.headSensorTecTarget[i] = source.headSensorTecTarget[i];
			dest.headFreq[i] = source.headFreq[i];
			dest.headWBRed[i] = source.headWBRed[i];
			dest.headWBBlue[i] = source.headWBBlue[i];
			dest.headHairs[i] = source.headHairs[i];
			dest.headShutterOn[i] = source.headShutterOn[i];
			dest.headDefect[i] = source.headDefect[i];
			dest.headNormal[i] = source.headNormal[i];
			dest.headShutterLocked[i] = source.headShutterLocked[i];
			dest.headClockSpeed[i] = source.headClockSpeed[i];

		}
		dest.triggerProps = source.triggerProps;
		dest.trigExpProps = source.trigExpProps;
		dest.readoutProps = source.readoutProps;
		dest.bitWindProps = source.bitWindProps;
		dest.strobeProps = source.strobeProps;
		dest.gammaProps = source.gammaProps;
		dest.colorProps = source.colorProps;
		dest.partialScanProps = source.partialScanProps;
		dest.tempProps = source.tempProps;
		dest.flashProps = source.flashProps;
		dest.clkFreqProps = source.clkFreqProps;
		dest.clkSpeedProps = source.clkSpeedProps;
		dest.trigTPWProps = source.trigTPWProps;
		dest.trigTPDProps = source.trigTPDProps;
		dest.trigger6Props = source.trigger6Props;
		dest.camlinkClass = source.camlinkClass;
		dest.camCrntConfiguration = source.camCrntConfiguration;
		dest.camBootConfiguration = source.camBootConfiguration;
		dest.colorSpaceState = source.colorSpaceState;
		dest.colorLUTState = source.colorLUTState;
		dest.aoiTop = source.aoiTop;
		dest.aoiHeight = source.aoiHeight;
		// Writes element by element into dest's own xyzcoef, which keeps dest's array separate
		// from source's.
		dest.xyzcoef[0] = source.xyzcoef[0];
		dest.xyzcoef[1] = source.xyzcoef[1];
		dest.xyzcoef[2] = source.xyzcoef[2];
		dest.xyzcoef[3] = source.xyzcoef[3];
		dest.xyzcoef[4] = source.xyzcoef[4];
		dest.xyzcoef[5] = source.xyzcoef[5];
		dest.xyzcoef[6] = source.xyzcoef[6];
		dest.xyzcoef[7] = source.xyzcoef[7];
		dest.xyzcoef[8] = source.xyzcoef[8];
		// Copies into dest's existing five-value arrays, using this object's lengths as bounds.
		for (int i = 0; i < this.bitWindDope.length; i++) {
			dest.bitWindDope[i] = source.bitWindDope[i];
		}
		for (int i = 0; i < this.partialScanDope.length; i++) {
			dest.partialScanDope[i] = source.partialScanDope[i];
		}
		// The base class copy runs last, after every field of this class is set in dest.
		super.copy(source, dest);
	}

}
