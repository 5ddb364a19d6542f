/*
 * Holds a camera's settings as public fields with defaults, and compares or copies them between
 * instances of this class. The CameraState-typed equals and copy check the runtime class and pass
 * to typed versions. Those typed versions cover all 33 fields declared here, then defer to the
 * base class for inherited state. A field added here has to be added to both typed methods, or it
 * is skipped without error.
 */
import java.io.Serializable;

class HitachiKPF520WCLState extends CameraState implements Serializable {
/**
 * aoiHeight takes its default from MAXHEIGHT, so MAXHEIGHT must stay declared above it.
 */
public int MAXHEIGHT = 2058;
public int MODHEIGHT = 1;
public int MAXWIDTH = 2456;
/**
 * temp is a double that equals compares exactly, so any change to it makes two states unequal.
 */
public double temp = 0.0;
public int sharplevel = 0x80;
public int sharpmode             = 0;
public int spotmode              = 0;
public int noisecancel = 0;
public int testpattern = 0;
public double gain = 0.0;
public double gain2 = 0.0;
public int databit = 8;
/**
 * Modes, polarities, sources, readout and balancemode hold character codes such as 'n', 'p', 'c',
 * 'o' and 'a' in int fields.
 */
public int trigMode = 'n';
public int trigPolarity = 'p';
public int trigSource = 'c';
public int outputSignal = 0;
public int shutterMode = 'o';
/**
 * equals compares this with ==, so a stored shutter matches only when exactly equal. For example,
 * 1.0/60.0 matches 1.0/60.0 but not a rounded 0.0167.
 */
public double shutter = 1.0/60.0;
public int presetShutter = 0;
public int hd = 1;
public int vd = 1;
public int readout = 'c';
public int blacklevel = 0;
public int blacklevel2 = 0;
public int balancemode = 'a';
public int binning = 0x0101;
/**
 * Initialized after MAXHEIGHT, so the area of interest starts at the full 2058 rows from aoiTop 0.
 */
public int aoiHeight = MAXHEIGHT;
public int aoiTop = 0;
public int kneeOn = 0;
public int kneePoint = 0;
public int kneeSlope = 0;
public int gamma = 0x80;
public int gammamode = 0;

public
HitachiKPF520WCLState() {
    // Only timeout is set. Every other inherited setting keeps what the base constructor gave it.
    timeout = 2000;
    }

public boolean
equals(CameraState anobject) {
    // Returns false for null or any other class, since instanceof is false for both.
    if (anobject instanceof HitachiKPF520WCLState)
        return equals((HitachiKPF520WCLState) anobject);
    else
        return false;
    }

public boolean
equals(HitachiKPF520WCLState other) {
    // Compares the same 33 fields that copy writes, in a different order. super.equals then adds
    // the inherited fields.
    return (noisecancel == other.noisecancel &&
            sharplevel == other.sharplevel &&
            blacklevel == other.blacklevel &&
            blacklevel2 == other.blacklevel2 &&
            sharpmode == other.sharpmode &&
            spotmode == other.spotmode &&
            readout == other.readout &&
            testpattern == other.testpattern &&
            databit == other.databit &&
            gain == other.gain &&
            kneeOn == other.kneeOn &&
            kneePoint == other.kneePoint &&
            kneeSlope == other.kneeSlope &&
            gain2 == other.gain2 &&
            aoiHeight == other.aoiHeight &&
            aoiTop == other.aoiTop &&
            outputSignal == other.outputSignal &&
            gamma == other.gamma &&
            gammamode == other.gammamode &&
            presetShutter == other.presetShutter &&
            shutter == other.shutter &&
            shutterMode == other.shutterMode &&
            trigMode == other.trigMode &&
            trigSource == other.trigSource &&
            balancemode == other.balancemode &&
            hd == other.hd &&
            vd == other.vd &&
            binning == other.binning &&
            temp == other.temp &&
            trigPolarity == other.trigPolarity &&
            MAXHEIGHT == other.MAXHEIGHT &&
            MODHEIGHT == other.MODHEIGHT &&
            MAXWIDTH == other.MAXWIDTH &&
            super.equals(other)); 
    }

public void
copy(CameraState source, CameraState target) {
    // Throws IllegalArgumentException when either argument is null or of another class, before
    // writing anything.
    if (source instanceof HitachiKPF520WCLState &&
        target instanceof HitachiKPF520WCLState)
        copy((HitachiKPF520WCLState) source,(HitachiKPF520WCLState) target);
    else
        throw new IllegalArgumentException();
    }

public void
copy(HitachiKPF520WCLState source, HitachiKPF520WCLState target) {
    // Writes into target in place and neither reads nor changes this object, so any instance can
    // run it.
    target.gain = source.gain;
    target.gain2 = source.gain2;
    target.gamma = source.gamma;
    target.gammamode = source.gammamode;
    target.sharplevel = source.sharplevel;
    target.blacklevel = source.blacklevel;
    target.blacklevel2 = source.blacklevel2;
    target.noisecancel = source.noisecancel;
    target.sharpmode = source.sharpmode;
    target.spotmode = source.spotmode;
    target.readout = source.readout;
    target.testpattern = source.testpattern;
    target.databit = source.databit;
    target.presetShutter = source.presetShutter;
    target.shutter = source.shutter;
    target.shutterMode = source.shutterMode;
    target.trigMode = source.trigMode;
    target.trigSource = source.trigSource;
    target.trigPolarity = source.trigPolarity;
    target.outputSignal = source.outputSignal;
    target.kneeOn = source.kneeOn;
    target.kneePoint = source.kneePoint;
    target.kneeSlope = source.kneeSlope;
    target.balancemode = source.balancemode;
    target.hd = source.hd; 
    target.vd = source.vd;
    target.binning = source.binning;
    target.temp = source.temp;
    target.MAXHEIGHT = source.MAXHEIGHT;
    target.MODHEIGHT = source.MODHEIGHT;
    target.MAXWIDTH = source.MAXWIDTH;
    target.aoiHeight = source.aoiHeight;
    target.aoiTop = source.aoiTop;
    // Inherited state is copied last, after every field declared here.
    super.copy(source,target);
    }
}
