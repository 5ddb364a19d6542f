/*
 * Holds one snapshot of a sensor's settings as plain public fields, on top of the fields inherited
 * from CameraState. equals checks every setting declared below except the size limits and then
 * lets CameraState compare the inherited ones. copy moves the same settings from a source state
 * into a destination before CameraState copies its own. clone only narrows the inherited clone's
 * type, and needs no deep copying because every field declared here is a primitive.
 */
import java.io.Serializable;

class SiliconVideo5610State extends CameraState implements Serializable {

    //Constants
    public int MAXWIDTH = 2592;
    public int MAXHEIGHT = 1944;
    public int MINWIDTH = 2;
    public int MINHEIGHT = 4;
    public int MODWIDTH = 2;
    public int MODHEIGHT = 2;

    //"Evolving" vars
    public int autoReadReg = 1;
    public int autoRiteReg = 1;
    public double pixelClkFreq = 48.0;
    public int i2cadrs = 0x60;		//Sensor I2C Slave Address
    public int resolution = 0x71;
    public int testpattern = 0x00;	//0 = no test pattern
    public int mastermode = 1;
    public int adc = 1;
    public int blc = 1;
    public int agc = 1;
    public int awb = 1;
    public int aec = 1;
    public int aecspeed = 1;
    public int aecsteps = 1;
    public int zoom = 0;
    public int hBlank = 0;
    public int vBlank = 0;
    public double agcGain = 1.0;
    public double bluGain = 1.0;
    public double redGain = 1.0;

    public int aoiLeft = 0;
    public int aoiTop = 0;
    /**
     * Java runs field initialisers in textual order, so the limits above already hold 2592 and
     * 1944 here. If those declarations were moved below, these AOI fields would start at 0.
     */
    public int aoiWidth = MAXWIDTH;
    public int aoiHeight = MAXHEIGHT;
    public int aoiMaxWidth = MAXWIDTH;
    public int aoiMaxHeight = MAXHEIGHT;

    public double exposure = 30.0;

    //Camera-specific variables
    public int expMult = 60;
    public int perMult = 0;

    //5610-specific variables
    public int awbThreshold = 4;
    public int awbStepSize = 0;
    public int awbSpeed = 0;

    public int digitalPregain = 3;
    public int analogGain = 0;

    /**
     * The implicit super() call runs first, so these two assignments override whatever CameraState
     * sets for resetmode and ctrlmode.
     */
    public SiliconVideo5610State() {
        resetmode = 0;
        ctrlmode = MINUPLOAD;
    }

    /**
     * Only a SiliconVideo5610State reaches the typed overload. Any other CameraState, and also
     * null, yields false, because instanceof is false for null.
     */
    public boolean equals(CameraState cs) {
        if(cs instanceof SiliconVideo5610State) return equals((SiliconVideo5610State)cs);
        else return false;
    }

    /**
     * Compares field by field and returns false at the first difference. Doubles such as exposure
     * and the gains must match exactly under !=. Only when all of these agree does CameraState
     * compare the inherited fields. cs must not be null, because the first comparison dereferences
     * it.
     */
    public boolean equals(SiliconVideo5610State cs) {
        if(pixelClkFreq != cs.pixelClkFreq) return false;
        if(autoReadReg != cs.autoReadReg) return false;
        if(autoRiteReg != cs.autoRiteReg) return false;
        if(i2cadrs != cs.i2cadrs) return false;
        if(testpattern != cs.testpattern) return false;
        if(mastermode != cs.mastermode) return false;
        if(resolution != cs.resolution) return false;
        if(aoiLeft != cs.aoiLeft) return false;
        if(aoiTop != cs.aoiTop) return false;
        if(aoiWidth != cs.aoiWidth) return false;
        if(aoiHeight != cs.aoiHeight) return false;
        if(aoiMaxWidth != cs.aoiMaxWidth) return false;
        if(aoiMaxHeight != cs.aoiMaxHeight) return false;
        if(exposure != cs.exposure) return false;
        if(expMult != cs.expMult) return false;
        if(perMult != cs.perMult) return false;
        if(adc != cs.adc) return false;
        if(blc != cs.blc) return false;
        if(agc != cs.agc) return false;
        if(awb != cs.awb) return false;
        if(aec != cs.aec) return false;
        if(aecspeed != cs.aecspeed) return false;
        if(aecsteps != cs.aecsteps) return false;
        if(zoom != cs.zoom) return false;
        if(agcGain != cs.agcGain) return false;
        if(bluGain != cs.bluGain) return false;
        if(redGain != cs.redGain) return false;
        if(awbThreshold != cs.awbThreshold) return false;
        if(awbStepSize != cs.awbStepSize) return false;
        if(awbSpeed != cs.awbSpeed) return false;
        if(digitalPregain != cs.digitalPregain) return false;
        if(analogGain != cs.analogGain) return false;
        if(hBlank != cs.hBlank) return false;
        if(vBlank != cs.vBlank) return false;

        return super.equals(cs);
    }

    /**
     * All fields declared here are primitives, so narrowing the inherited clone to this type is
     * enough.
     */
    public Object clone() {
        return (SiliconVideo5610State)super.clone();
    }

    /**
     * Both states must be SiliconVideo5610State. Anything else, null included, throws
     * IllegalArgumentException before any field is written.
     */
    public void copy(CameraState scs, CameraState dcs) {
        if(scs instanceof SiliconVideo5610State && dcs instanceof SiliconVideo5610State) copy((SiliconVideo5610State)scs, (SiliconVideo5610State)dcs);
        else throw new IllegalArgumentException();
    }

    /**
     * Writes each sensor setting from scs into dcs and leaves scs unchanged. It reads neither this
     * nor its fields, so any instance can perform the copy.
     */
    public void copy(SiliconVideo5610State scs, SiliconVideo5610State dcs) {
        dcs.pixelClkFreq = scs.pixelClkFreq;
        dcs.autoReadReg = scs.autoReadReg;
        dcs.autoRiteReg = scs.autoRiteReg;
        dcs.i2cadrs = scs.i2cadrs;
        dcs.resolution = scs.resolution;
        dcs.testpattern = scs.testpattern;
        dcs.mastermode = scs.mastermode;
        dcs.exposure = scs.exposure;
        dcs.expMult = scs.expMult;
        dcs.perMult = scs.perMult;
        dcs.adc = scs.adc;
        dcs.blc = scs.blc;
        dcs.agc = scs.agc;
        dcs.awb = scs.awb;
        dcs.aec = scs.aec;
        dcs.aecspeed = scs.aecspeed;
        dcs.aecsteps = scs.aecsteps;
        dcs.zoom = scs.zoom;
        dcs.hBlank = scs.hBlank;
        dcs.vBlank = scs.vBlank;
        dcs.agcGain = scs.agcGain;
        dcs.bluGain = scs.bluGain;
        dcs.redGain = scs.redGain;
        dcs.aoiLeft = scs.aoiLeft;
        dcs.aoiTop = scs.aoiTop;
        dcs.aoiWidth = scs.aoiWidth;
        dcs.aoiHeight = scs.aoiHeight;
        dcs.aoiMaxWidth = scs.aoiMaxWidth;
        dcs.aoiMaxHeight = scs.aoiMaxHeight;
        dcs.awbThreshold = scs.awbThreshold;
        dcs.awbStepSize = scs.awbStepSize;
        dcs.awbSpeed = scs.awbSpeed;
        dcs.digitalPregain = scs.digitalPregain;
        dcs.analogGain = scs.analogGain;

        // The inherited fields are copied last, by CameraState's own copy.
        super.copy(scs, dcs);
    }

}
