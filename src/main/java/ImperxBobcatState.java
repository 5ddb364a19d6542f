/*
 * Holds one snapshot of an Imperx Bobcat camera's settings and read-back values as public fields,
 * and extends CameraState so the rest of the program can handle it as a generic camera state.
 * Identity strings, sensor limits, signal mappings, trigger, exposure, gain, AOI and memory-block
 * settings are plain fields with defaults, and the constructor sets two inherited mode fields. The
 * CameraState-typed equals and copy check the runtime type, then hand off to the Bobcat-typed
 * versions. Those walk the fields and then call the CameraState versions for the inherited part.
 * clone gives each copy its own offset and gain arrays, and copy fills those arrays element by
 * element instead of replacing them.
 */
import java.io.Serializable;

/** A class which remembers the state of a Imperx Bobcat camera.
*/

class ImperxBobcatState extends CameraState implements Serializable
{
    // Max physical sensor dimensions, actual active sensor dimensions, visible sensor dimensions (sensor dimensions minus optically black lines),
    // AOI dimensions,  modulus and minimum for horizontal and vertical AOI, bound on shutter time.
    public int MAXHEIGHT = 99999;
    /**
     * MAXWIDTH and MAXHEIGHT are read once, during construction, to set aoiWidth, aoiHeight,
     * maxAoiWidth and maxAoiHeight, so those four also start at 99999. Changing these limits
     * afterwards does not update the AOI fields.
     */
    public int MAXWIDTH = 99999;
    public int ACTMAXHEIGHT = 99999;
    public int ACTMAXWIDTH = 99999;
    public int VISMAXHEIGHT = 99999;
    public int VISMAXWIDTH = 99999;
    /**
     * With the modulus and the minimum at 1, these defaults put no rounding or lower bound beyond
     * 1 on an AOI size. This class only stores, compares and copies them.
     */
    public int MODHEIGHT = 1;
    public int MODWIDTH = 1;
    public int MINWIDTH = 1;
    public int MINHEIGHT = 1;
    /**
     * MAXEXPOSURE is separate from the lowercase maxExposure below; equals and copy handle the two
     * independently, and both start at 0.
     */
    public double MAXEXPOSURE = 0.;

    /** Sensor type. See also CameraInfo.  */
    public int sensor                           = 107;

    /**
     * Identity strings start empty, not null. equals calls String.equals on this object's values,
     * so a null stored here makes equals throw NullPointerException, while a null on the other
     * object only makes the comparison false.
     */
    public String firmwareRev                   = "";
    public String firmwareBuild		            = "";
    public String assPart                       = "";
    public String camSerial                     = "";
    public String ccdSerial                     = "";
    public String manuDate                      = "";
    public String camType                       = "";

    /**
     * Read-back values such as the temperature and the min/max limits default to 0. This class
     * runs no range checks on them.
     */
    public double temp                          = 0.;
    public int minWidth                         = 0;
    public int maxWidth                         = 0;
    public int minHeight                        = 0;
    public int maxHeight                        = 0;
    public double minFramePeriod                = 0.;
    public int minLinePeriod                    = 0;
    public double minExposure                   = 0.;
    public double maxExposure                   = 0.;

    // Camera control variables

    public int testPattern                      = 0;
    /**
     * Several int fields from here on hold character codes instead of numbers (clMode starts as
     * 'b'), so equals compares the code values.
     */
    public int bitDepth                         = 14;
    public int tapMode                          = 2;
    /**
     * dataFormat keeps whatever int IntX.CC(2, 's') returns; equals and copy treat it as an
     * ordinary int.
     */
    public int dataFormat                       = IntX.CC(2, 's');
    public int bitShift                         = 0;
    public int negative                         = 0;
    public int clMode                           = 'b';

    /**
     * Each signal line has a polarity stored as a character code, starting at '+', and a mapping
     * number starting at 0.
     */
    public int cc1Polarity                      = '+';
    public int cc1Mapping                       = 0;
    public int cc2Polarity                      = '+';
    public int cc2Mapping                       = 0;
    public int in1Polarity                      = '+';
    public int in1Mapping                       = 0;
    public int in2Polarity                      = '+';
    public int in2Mapping                       = 0;
    public int out1Polarity                     = '+';
    public int out1Mapping                      = 0;
    public int out2Polarity                     = '+';
    public int out2Mapping                      = 0;
    public int clspPolarity                     = '+';
    public int clspMapping                      = 0;
    /**
     * The use* flags start at 1, and each shares its stem with a polarity, mapping, strobe,
     * LVAL/FVAL or auto-iris field. No decision in this class reads them; equals and copy handle
     * them like any other int.
     */
    public int useCc1Polarity                   = 1;
    public int useCc1Mapping                    = 1;
    public int useCc2Polarity                   = 1;
    public int useCc2Mapping                    = 1;
    public int useIn1Polarity                   = 1;
    public int useIn1Mapping                    = 1;
    public int useIn2Polarity                   = 1;
    public int useIn2Mapping                    = 1;
    public int useOut1Polarity                  = 1;
    public int useOut1Mapping                   = 1;
    public int useOut2Polarity                  = 1;
    public int useOut2Mapping                   = 1;
    public int useClspPolarity                  = 1;
    public int useClspMapping                   = 1;

    public int strobe1Select                    = 0;
    public int strobe2Select                    = 0;
    /**
     * Strobe positions and durations are doubles that equals compares with ==, so a value produced
     * by arithmetic elsewhere must match exactly to count as equal.
     */
    public double strobe1Position               = 0.1;
    public double strobe2Position               = 0.1;
    public double strobeDuration                = 0.1;
    public double strobe2Duration               = 0.1;
    public int useStrobe1Select                 = 1;
    public int useStrobe2Select                 = 1;
    public int useStrobe1Position               = 1;
    public int useStrobe2Position               = 1;
    public int useStrobeDuration                = 1;
    public int useStrobe2Duration               = 1;
    /**
     * binning starts at 0x101 and is stored, compared and copied as one int.
     */
    public int binning                          = 0x101;
    public int binMode                          = 0;
    /**
     * scanMode, lval and fval are character codes like clMode.
     */
    public int scanMode                         = 'n';
    public int lval                             = 'a';
    public int fval                             = 'a';
    public int useFval                          = 1;
    public int useLval                          = 1;

    // Exposure/framerate controlcircuitry
    public int expControl                       = 'o';
    /**
     * exposure starts at 10.0, matching aecMaxExp, while aecMinExp starts at 1.0. Nothing here
     * keeps exposure between those bounds or between minExposure and maxExposure.
     */
    public int expLong                          = 0;
    public double exposure                      = 10.0;
    public int speed                            = 'n';
    public int framerateCtrl                    = 0;

    /**
     * frameTime is a double and lineTime is an int; each has a matching *Ctrl int that starts at
     * 0.
     */
    public double frameTime	                    = 5.;
    public int lineTime	                        = 1000;
    public int frameTimeCtrl	                = 0;
    public int lineTimeCtrl 	                = 0;

    /**
     * trigInput, trigEdge and trigMode are character codes. The counts and delays that follow are
     * plain numbers, and trigBounce and trigBounceD are separate int and double fields that equals
     * compares individually.
     */
    public int trigInput                        = 'f';
    public int trigEdge                         = '+';
    public int trigBounce                       = 0;
    public double trigBounceD                   = 0.;
    public double trigGlitch                    = 0.;
    public int trigMode                         = 's';
    /**
     * trigFrames and trigPulses start at 1, unlike most counters here, which start at 0.
     */
    public int trigFrames                       = 1;
    public int trigPulses                       = 1;
    public double trigExpDelay                  = 0.;
    public int trigStrobeEnable                 = 0;
    public double trigStrobeDelay               = 0.;
    public int trigOverlap                      = 0;

    // Shutter circuitry
    public int autoIris                         = 0;
    /**
     * useAutoIris follows the same pattern as the other use* flags and starts at 1.
     */
    public int useAutoIris                      = 1;

    // Analog control circuitry
    public double digitalGain                   = 0.;
    public int digitalOffset                    = 0;
    public int blackLevel                       = 0;
    public int blackMode                        = 0;
    /**
     * The four preamp gains are separate scalar fields, unlike the analog offsets and gains below,
     * which are arrays.
     */
    public int preampGain1                      = 1;
    public int preampGain2                      = 1;
    public int preampGain3                      = 1;
    public int preampGain4                      = 1;
    /**
     * equals and copy touch exactly indices 0 to 3. A replacement array must have at least four
     * elements or both methods throw ArrayIndexOutOfBoundsException, and anything past index 3 is
     * ignored by both.
     */
    public int analogOffset[]                   = new int[] {0, 0, 0, 0};
    public int analogOffsetGang                 = 0;
    /**
     * clone gives each copy its own analogGain array, and copy writes into the target's existing
     * array rather than sharing the source's.
     */
    public double analogGain[]                  = new double[] {0., 0., 0., 0.};
    public double analogGainGang                = 0.;
    public int adBits                           = 12;
    public int enableBLC                        = 1;

    /**
     * tapBalance starts at 1 while the white-balance switch and channel values start at 0.
     */
    public int tapBalance                       = 1;
    public int wbBalance                        = 0;
    public int wbRed                            = 0;
    public int wbGrn                            = 0;
    public int wbBlu                            = 0;

    // AEC / AGC circuitry
    public int aec                              = 0;
    public int agc                              = 0;
    /**
     * agcMaxGain starts at 8.976825 and agcMinGain at 0. Like the other doubles, they are compared
     * with == in equals.
     */
    public double agcMaxGain                    = 8.976825;
    public double agcMinGain                    = 0.;
    public double aecMaxExp                     = 10.0;
    public double aecMinExp                     = 1.0;
    public int agcSpeed                         = 0;
    public int aecSpeed                         = 0;
    /**
     * axcLumi starts at 2048 with axcLumiType 0; both are plain ints here.
     */
    public int axcLumi                          = 2048;
    public int axcLumiType                      = 0;

    /**
     * These initializers read MAXWIDTH and MAXHEIGHT, which must stay declared above them, because
     * Java rejects a simple-name forward reference in a field initializer. The AOI starts at the
     * origin and covers the full maximum size.
     */
    public int aoiLeft                          = 0;
    public int aoiTop                           = 0;
    public int aoiWidth                         = MAXWIDTH;
    public int aoiHeight                        = MAXHEIGHT;
    public int maxAoiWidth                      = MAXWIDTH;
    public int maxAoiHeight                     = MAXHEIGHT;

    // Enhancements
    public int enhance                          = 0;
    /**
     * The four enhance bounds start at 0, and this class does not check that X1 is at most X2 or
     * that Y1 is at most Y2.
     */
    public int enhanceX1                        = 0;
    public int enhanceX2                        = 0;
    public int enhanceY1                        = 0;
    public int enhanceY2                        = 0;

    // Memory blocks currently loaded
    public int	lutN		                    = 0;
    /**
     * The enable* switches are ints starting at 0 rather than booleans, so any value other code
     * stores passes through equals and copy unchanged.
     */
    public  int hpcThreshold                    = 4095;
    public  int	enableAOI		                = 0;
    public  int enableLUT		                = 0;
    public  int enableDPC		                = 0;
    public  int enableHPC		                = 0;
    public  int enableFFC		                = 0;
    public  int enableVSC		                = 0;

    /** Memory block to boot from.  */
    public int bootFrom		                    = 0;
    /**Memory block to use at next boot*/
    public int bootSet		                    = 0;
    /** Gamma value for next lutload.  */
    public double lutloadgamma		            = 0.45;
    /** Expression for next lutload.  */
    public String lutloadexp		            = "4095-C";
    /**
     * mirror, like dataFormat, keeps the int returned by IntX.CC and is handled as a plain int.
     */
    public int mirror                           = IntX.CC('t', 'l');

    /**
     * Field initializers have already run when this body starts. It sets only the two inherited
     * fields initmode and ctrlmode.
     */
    public ImperxBobcatState()
    {
        initmode = 1;
        // MINUPLOAD is not declared in this class, so it comes from CameraState or an interface it
        // implements.
        ctrlmode = MINUPLOAD;
    }

    /**
     * The parameter type is CameraState, so this does not override Object.equals(Object). A call
     * through an Object reference, such as one from a hash-based collection, reaches the inherited
     * equals(Object) instead.
     */
    @Override
    public boolean equals(CameraState t)
    {
        // The runtime check sends a Bobcat state to the field-by-field comparison. Any other
        // CameraState subtype, and null, give false.
        if (t instanceof ImperxBobcatState)
            return equals((ImperxBobcatState)t);
        else
            return false;
    }

    /**
     * Compares in two stages: first the eight String fields with String.equals, returning false at
     * the first mismatch, then the numeric fields and array elements with ==, ending with the
     * CameraState comparison. A null t throws NullPointerException at the first field access; the
     * CameraState overload never passes null, because instanceof rejects it.
     */
    public boolean equals(ImperxBobcatState t)
    {
        // lutloadexp is checked here with the identity strings, because it is the only String
        // field among the settings.
        if ((!firmwareRev.equals(t.firmwareRev)
             || !firmwareBuild.equals(t.firmwareBuild)
             || !assPart.equals(t.assPart)
             || !camSerial.equals(t.camSerial)
             || !ccdSerial.equals(t.ccdSerial)
             || !manuDate.equals(t.manuDate)
             || !camType.equals(t.camType)
             || !lutloadexp.equals(t.lutloadexp)))
            return false;

        // Because doubles are compared with ==, a NaN in any double field makes a state unequal
        // even to its own copy, while 0.0 and -0.0 count as equal. The && chain stops at the first
        // mismatch, so super.equals runs only when every comparison before it holds.
        return (sensor == t.sensor
            && temp == t.temp
            && minWidth == t.minWidth
            && maxWidth == t.maxWidth
            && minHeight == t.minHeight
            && maxHeight == t.maxHeight
            && minFramePeriod == t.minFramePeriod
            && minLinePeriod == t.minLinePeriod
            && minExposure == t.minExposure
            && maxExposure == t.maxExposure
            && testPattern == t.testPattern
            && bitDepth == t.bitDepth
            && tapMode == t.tapMode
            && clMode == t.clMode
            && dataFormat == t.dataFormat
            && bitShift == t.bitShift
            && negative == t.negative
            && cc1Polarity == t.cc1Polarity
            && cc1Mapping == t.cc1Mapping
            && cc2Polarity == t.cc2Polarity
            && cc2Mapping == t.cc2Mapping
            && in1Polarity == t.in1Polarity
            && in1Mapping == t.in1Mapping
            && in2Polarity == t.in2Polarity
            && in2Mapping == t.in2Mapping
            && out1Polarity == t.out1Polarity
            && out1Mapping == t.out1Mapping
            && out2Polarity == t.out2Polarity
            && out2Mapping == t.out2Mapping
            && clspPolarity == t.clspPolarity
            && clspMapping == t.clspMapping
            && strobe1Select == t.strobe1Select
            && strobe2Select == t.strobe2Select
            && strobe1Position == t.strobe1Position
            && strobe2Position == t.strobe2Position
            && strobeDuration == t.strobeDuration
            && strobe2Duration == t.strobe2Duration
            && binning == t.binning
            && binMode == t.binMode
            && scanMode == t.scanMode
            && lval == t.lval
            && fval == t.fval
            && expControl == t.expControl
            && expLong == t.expLong
            && exposure == t.exposure
            && speed == t.speed
            && trigInput == t.trigInput
            && trigEdge == t.trigEdge
            && trigBounce == t.trigBounce
            && trigBounceD == t.trigBounceD
            && trigGlitch == t.trigGlitch
            && trigOverlap == t.trigOverlap
            && trigMode == t.trigMode
            && trigFrames == t.trigFrames
            && trigPulses == t.trigPulses
            && trigExpDelay == t.trigExpDelay
            && trigStrobeEnable == t.trigStrobeEnable
            && trigStrobeDelay == t.trigStrobeDelay
            && autoIris == t.autoIris
            && digitalGain == t.digitalGain
            && digitalOffset == t.digitalOffset
            && blackLevel == t.blackLevel
            && blackMode == t.blackMode
            && analogOffset[0] == t.analogOffset[0]
            && analogOffset[1] == t.analogOffset[1]
            && analogOffset[2] == t.analogOffset[2]
            && analogOffset[3] == t.analogOffset[3]
            && analogOffsetGang == t.analogOffsetGang
            && analogGain[0] == t.analogGain[0]
            && analogGain[1] == t.analogGain[1]
            && analogGain[2] == t.analogGain[2]
            && analogGain[3] == t.analogGain[3]
            && analogGainGang == t.analogGainGang
            && adBits == t.adBits
            && preampGain1 == t.preampGain1
            && preampGain2 == t.preampGain2
            && preampGain3 == t.preampGain3
            && preampGain4 == t.preampGain4
            && enableBLC == t.enableBLC
            && tapBalance == t.tapBalance
            && wbBalance == t.wbBalance
            && wbRed == t.wbRed
            && wbGrn == t.wbGrn
            && wbBlu == t.wbBlu
            && aec == t.aec
            && agc == t.agc
            && agcMaxGain == t.agcMaxGain
            && agcMinGain == t.agcMinGain
            && aecMaxExp == t.aecMaxExp
            && aecMinExp == t.aecMinExp
            && aecSpeed == t.aecSpeed
            && agcSpeed == t.agcSpeed
            && axcLumi == t.axcLumi
            && axcLumiType == t.axcLumiType
            && framerateCtrl == t.framerateCtrl
            && MAXEXPOSURE == t.MAXEXPOSURE
            && MAXWIDTH == t.MAXWIDTH
            && MAXHEIGHT == t.MAXHEIGHT
            && VISMAXWIDTH == t.VISMAXWIDTH
            && VISMAXHEIGHT == t.VISMAXHEIGHT
            && ACTMAXWIDTH == t.ACTMAXWIDTH
            && ACTMAXHEIGHT == t.ACTMAXHEIGHT
            && MODWIDTH == t.MODWIDTH
            && MINWIDTH == t.MINWIDTH
            && MODHEIGHT == t.MODHEIGHT
            && MINHEIGHT == t.MINHEIGHT
            && aoiLeft == t.aoiLeft
            && aoiTop == t.aoiTop
            && aoiWidth == t.aoiWidth
            && aoiHeight == t.aoiHeight
            && enhance == t.enhance
            && enhanceX1 == t.enhanceX1
            && enhanceX2 == t.enhanceX2
            && enhanceY1 == t.enhanceY1
            && enhanceY2 == t.enhanceY2
            && frameTime == t.frameTime
            && lineTime == t.lineTime
            && frameTimeCtrl == t.frameTimeCtrl
            && lineTimeCtrl == t.lineTimeCtrl
            && lutN == t.lutN
            && hpcThreshold == t.hpcThreshold
            && enableAOI == t.enableAOI
            && enableLUT == t.enableLUT
            && enableDPC == t.enableDPC
            && enableHPC == t.enableHPC
            && enableFFC == t.enableFFC
            && enableVSC == t.enableVSC
            && maxAoiWidth == t.maxAoiWidth
            && maxAoiHeight == t.maxAoiHeight
            && bootFrom == t.bootFrom
            && bootSet == t.bootSet
            && lutloadgamma == t.lutloadgamma
            && mirror == t.mirror
            && useClspPolarity == t.useClspPolarity
            && useClspMapping == t.useClspMapping
            && useCc1Polarity == t.useCc1Polarity
            && useCc1Mapping == t.useCc1Mapping
            && useCc2Polarity == t.useCc2Polarity
            && useCc2Mapping == t.useCc2Mapping
            && useIn1Polarity == t.useIn1Polarity
            && useIn1Mapping == t.useIn1Mapping
            && useIn2Polarity == t.useIn2Polarity
            && useIn2Mapping == t.useIn2Mapping
            && useOut1Polarity == t.useOut1Polarity
            && useOut1Mapping == t.useOut1Mapping
            && useOut2Polarity == t.useOut2Polarity
            && useOut2Mapping == t.useOut2Mapping
            && useStrobe1Select == t.useStrobe1Select
            && useStrobe2Select == t.useStrobe2Select
            && useStrobe1Position == t.useStrobe1Position
            && useStrobe2Position == t.useStrobe2Position
            && useStrobeDuration == t.useStrobeDuration
            && useStrobe2Duration == t.useStrobe2Duration
            && useFval == t.useFval
            && useLval == t.useLval
            && useAutoIris == t.useAutoIris
            && super.equals((CameraState)t));
    }

    /**
     * Does not read or write this; it copies from f into t. It throws IllegalArgumentException
     * unless both arguments are Bobcat states, and a null in either fails the instanceof test and
     * throws the same way.
     */
    @Override
    public void copy(CameraState f, CameraState t)
    {
        // Both checks must pass before the casts, so a mixed pair, such as a Bobcat source with
        // another kind of target, is rejected instead of copied in part.
        if (f instanceof ImperxBobcatState && t instanceof ImperxBobcatState)
            copy((ImperxBobcatState)f, (ImperxBobcatState)t);
        else
            throw new IllegalArgumentException();
    }

    /**
     * Assigns each field of f to t. If f and t are the same object, each assignment writes back
     * its own value and the call changes nothing. t's two arrays must have at least four elements.
     */
    public void copy(ImperxBobcatState f, ImperxBobcatState t)
    {
        // String references are shared rather than duplicated, which cannot leak later changes
        // because String is immutable.
        t.firmwareRev               = f.firmwareRev;
        t.firmwareBuild             = f.firmwareBuild;
        t.assPart                   = f.assPart;
        t.camSerial                 = f.camSerial;
        t.ccdSerial                 = f.ccdSerial;
        t.manuDate                  = f.manuDate;
        t.camType                   = f.camType;
        t.sensor = f.sensor;
        t.temp = f.temp;
        t.minWidth = f.minWidth;
        t.maxWidth = f.maxWidth;
        t.minHeight = f.minHeight;
        t.maxHeight = f.maxHeight;
        t.minFramePeriod = f.minFramePeriod;
        t.minLinePeriod = f.minLinePeriod;
        t.minExposure = f.minExposure;
        t.maxExposure = f.maxExposure;
        t.testPattern = f.testPattern;
        t.bitDepth = f.bitDepth;
        t.tapMode = f.tapMode;
        t.clMode = f.clMode;
        t.dataFormat = f.dataFormat;
        t.bitShift = f.bitShift;
        t.negative = f.negative;
        t.cc1Polarity = f.cc1Polarity;
        t.cc1Mapping = f.cc1Mapping;
        t.cc2Polarity = f.cc2Polarity;
        t.cc2Mapping = f.cc2Mapping;
        t.in1Polarity = f.in1Polarity;
        t.in1Mapping = f.in1Mapping;
        t.in2Polarity = f.in2Polarity;
        t.in2Mapping = f.in2Mapping;
        t.out1Polarity = f.out1Polarity;
        t.out1Mapping = f.out1Mapping;
        t.out2Polarity = f.out2Polarity;
        t.out2Mapping = f.out2Mapping;
        t.clspPolarity = f.clspPolarity;
        t.clspMapping = f.clspMapping;
        t.strobe1Select = f.strobe1Select;
        t.strobe2Select = f.strobe2Select;
        t.strobe1Position = f.strobe1Position;
        t.strobe2Position = f.strobe2Position;
        t.strobeDuration = f.strobeDuration;
        t.strobe2Duration = f.strobe2Duration;
        t.binning = f.binning;
        t.binMode = f.binMode;
        t.scanMode = f.scanMode;
        t.lval = f.lval;
        t.fval = f.fval;
        t.expControl = f.expControl;
        t.expLong = f.expLong;
        t.exposure = f.exposure;
        t.speed = f.speed;
        t.trigInput = f.trigInput;
        t.trigEdge = f.trigEdge;
        t.trigBounce = f.trigBounce;
        t.trigBounceD = f.trigBounceD;
        t.trigGlitch = f.trigGlitch;
        t.trigOverlap = f.trigOverlap;
        t.trigMode = f.trigMode;
        t.trigFrames = f.trigFrames;
        t.trigPulses = f.trigPulses;
        t.trigExpDelay = f.trigExpDelay;
        t.trigStrobeEnable = f.trigStrobeEnable;
        t.trigStrobeDelay = f.trigStrobeDelay;
        t.autoIris = f.autoIris;
        t.digitalGain = f.digitalGain;
        t.digitalOffset = f.digitalOffset;
        t.blackLevel = f.blackLevel;
        t.blackMode = f.blackMode;
        // Copying element by element keeps t's own array objects. Assigning the references instead
        // would let later writes to f's offsets show up in t.
        t.analogOffset[0] = f.analogOffset[0];
        t.analogOffset[1] = f.analogOffset[1];
        t.analogOffset[2] = f.analogOffset[2];
        t.analogOffset[3] = f.analogOffset[3];
        t.analogOffsetGang = f.analogOffsetGang;
        // The same element-wise rule as for the offsets keeps t's gain array separate from f's.
        t.analogGain[0] = f.analogGain[0];
        t.analogGain[1] = f.analogGain[1];
        t.analogGain[2] = f.analogGain[2];
        t.analogGain[3] = f.analogGain[3];
        t.analogGainGang = f.analogGainGang;
        t.adBits = f.adBits;
        t.preampGain1 = f.preampGain1;
        t.preampGain2 = f.preampGain2;
        t.preampGain3 = f.preampGain3;
        t.preampGain4 = f.preampGain4;
        t.enableBLC = f.enableBLC;
        t.tapBalance = f.tapBalance;
        t.wbBalance = f.wbBalance;
        t.wbRed = f.wbRed;
        t.wbGrn = f.wbGrn;
        t.wbBlu = f.wbBlu;
        t.aec = f.aec;
        t.agc = f.agc;
        t.agcMaxGain = f.agcMaxGain;
        t.agcMinGain = f.agcMinGain;
        t.aecMaxExp = f.aecMaxExp;
        t.aecMinExp = f.aecMinExp;
        t.aecSpeed = f.aecSpeed;
        t.agcSpeed = f.agcSpeed;
        t.axcLumi = f.axcLumi;
        t.axcLumiType = f.axcLumiType;
        t.framerateCtrl = f.framerateCtrl;
        // The sensor limits are copied too, so t takes on f's bounds together with f's AOI values.
        t.MAXEXPOSURE = f.MAXEXPOSURE;
        t.MAXWIDTH = f.MAXWIDTH;
        t.MAXHEIGHT = f.MAXHEIGHT;
        t.VISMAXWIDTH = f.VISMAXWIDTH;
        t.VISMAXHEIGHT = f.VISMAXHEIGHT;
        t.ACTMAXWIDTH = f.ACTMAXWIDTH;
        t.ACTMAXHEIGHT = f.ACTMAXHEIGHT;
        t.MODWIDTH = f.MODWIDTH;
        t.MINWIDTH = f.MINWIDTH;
        t.MODHEIGHT = f.MODHEIGHT;
        t.MINHEIGHT = f.MINHEIGHT;
        t.aoiLeft = f.aoiLeft;
        t.aoiTop = f.aoiTop;
        t.aoiWidth = f.aoiWidth;
        t.aoiHeight = f.aoiHeight;
        t.enhance = f.enhance;
        t.enhanceX1 = f.enhanceX1;
        t.enhanceX2 = f.enhanceX2;
        t.enhanceY1 = f.enhanceY1;
        t.enhanceY2 = f.enhanceY2;
        t.lutN = f.lutN;
        t.hpcThreshold = f.hpcThreshold;
        t.enableAOI = f.enableAOI;
        t.enableLUT = f.enableLUT;
        t.enableDPC = f.enableDPC;
        t.enableHPC = f.enableHPC;
        t.enableFFC = f.enableFFC;
        t.enableVSC = f.enableVSC;
        t.frameTime = f.frameTime;
        t.lineTime = f.lineTime;
        t.frameTimeCtrl = f.frameTimeCtrl;
        t.lineTimeCtrl = f.lineTimeCtrl;
        t.maxAoiWidth = f.maxAoiWidth;
        t.maxAoiHeight = f.maxAoiHeight;
        // The boot and lutload fields are copied with the rest, so t also gets the pending gamma
        // and expression for the next lutload.
        t.bootFrom                  = f.bootFrom;
        t.bootSet 		        = f.bootSet;
        t.lutloadgamma 		        = f.lutloadgamma;
        t.lutloadexp		        = f.lutloadexp;
        t.mirror                    = f.mirror;
        // These assignments follow a different order from the field declarations. Order is
        // irrelevant here, because each line sets one independent field.
        t.useClspPolarity = f.useClspPolarity;
        t.useClspMapping = f.useClspMapping;
        t.useFval = f.useFval;
        t.useLval = f.useLval;
        t.useAutoIris = f.useAutoIris;
        t.useCc1Polarity = f.useCc1Polarity;
        t.useCc1Mapping = f.useCc1Mapping;
        t.useCc2Polarity = f.useCc2Polarity;
        t.useCc2Mapping = f.useCc2Mapping;
        t.useIn1Polarity = f.useIn1Polarity;
        t.useIn1Mapping = f.useIn1Mapping;
        t.useIn2Polarity = f.useIn2Polarity;
        t.useIn2Mapping = f.useIn2Mapping;
        t.useOut1Polarity = f.useOut1Polarity;
        t.useOut1Mapping = f.useOut1Mapping;
        t.useOut2Polarity = f.useOut2Polarity;
        t.useOut2Mapping = f.useOut2Mapping;
        t.useStrobe1Select = f.useStrobe1Select;
        t.useStrobe2Select = f.useStrobe2Select;
        t.useStrobeDuration = f.useStrobeDuration;
        t.useStrobe2Duration = f.useStrobe2Duration;
        t.useStrobe1Position = f.useStrobe1Position;
        t.useStrobe2Position = f.useStrobe2Position;
        // Runs after the Bobcat fields. The casts make the call resolve to CameraState's
        // copy(CameraState, CameraState), so the superclass handles the inherited fields.
        super.copy((CameraState)f, (CameraState)t);
    }

    /**
     * super.clone() creates the new object and its inherited part. The two arrays are then
     * replaced, so writing c.analogOffset[0] = 5 leaves this object's offset[0] unchanged.
     */
    @Override
    public Object clone()
    {
        ImperxBobcatState c;
        // The cast assumes super.clone() keeps the runtime class, as Object.clone does. It would
        // fail with ClassCastException if the superclass built a plain CameraState instead.
        c = (ImperxBobcatState)super.clone();
        // Array clone makes a new four-element int array with the same values. Without it, c and
        // this could share one array, depending on what super.clone() copied.
        c.analogOffset = analogOffset.clone();
        // The gain array gets the same treatment, so the clone's gains can be changed
        // independently of this object's.
        c.analogGain = analogGain.clone();
        // Strings need no extra copying here because they cannot be modified, and the remaining
        // fields are primitives.
        return c;
    }
}
