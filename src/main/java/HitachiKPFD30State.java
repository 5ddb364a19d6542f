/*
 * Holds a camera's image, shutter, trigger and white-balance settings as public fields, and
 * compares or copies them between instances of this class. The CameraState-typed equals and copy
 * check the runtime class, then run typed versions. Those typed versions cover all 17 fields
 * declared here before deferring to the base class.
 */
import java.io.Serializable;

class HitachiKPFD30State extends CameraState implements Serializable {
/**
 * Several levels default to 0x80 or 128, which are the same value.
 */
public int             hphase = 0x80;
public double                gain = 0.0;
public int                    agc = 0;
public int                polarity = 'p';
public int                  gamma = 100;
public int                 chroma = 128;
public int               sharpness = 128;
public int               pedestal = 128;
public int            shutterMode = 'o';
/**
 * triggerMode holds the character '1', code 49, not the number 1, so compare it against a char
 * literal.
 */
public int          triggerMode = '1';
public int      triggerPolarity = 'p';
public double             shutter = 1.0/60.0;
/**
 * 0xe is 14.
 */
public int            longShutter = 0xe;
public int            trigShutter = 0;
public int               wbMode = 'w';
public int             wbRedGain = 128;
public int            wbBlueGain = 128;

public
HitachiKPFD30State() {
    timeout = 2000;
    // Sets two inherited settings; what they control is defined in the base class.
    ctrlmode = MINUPLOAD;
    }

public boolean
equals(CameraState anobject) {
    // Returns false for null or any object of another class.
    if (anobject instanceof HitachiKPFD30State)
        return equals((HitachiKPFD30State) anobject);
    else
        return false;
    }

public boolean
equals(HitachiKPFD30State other) {
    // gain and shutter are doubles compared with ==, so only exactly equal values match.
    return (hphase == other.hphase &&
            chroma == other.chroma &&
            sharpness == other.sharpness &&
            pedestal == other.pedestal &&
            gain == other.gain &&
            polarity == other.polarity &&
            gamma == other.gamma &&
            longShutter == other.longShutter &&
            trigShutter == other.trigShutter &&
            shutter == other.shutter &&
            shutterMode == other.shutterMode &&
            triggerMode == other.triggerMode &&
            triggerPolarity == other.triggerPolarity &&
            wbMode == other.wbMode &&
            wbRedGain == other.wbRedGain &&
            wbBlueGain == other.wbBlueGain &&
            agc == other.agc &&
            super.equals(other)); 
    }

public void
copy(CameraState source, CameraState target) {
    // Throws IllegalArgumentException for a null or mismatched argument, before anything is
    // written.
    if (source instanceof HitachiKPFD30State &&
        target instanceof HitachiKPFD30State)
        copy((HitachiKPFD30State) source,(HitachiKPFD30State) target);
    else
        throw new IllegalArgumentException();
    }

public void
copy(HitachiKPFD30State source, HitachiKPFD30State target) {
    // Copies into target in place without reading this object. Inherited state follows through
    // super.copy.
    target.hphase = source.hphase;
    target.gain = source.gain;
    target.agc = source.agc;
    target.polarity = source.polarity;
    target.gamma = source.gamma;
    target.chroma = source.chroma;
    target.sharpness = source.sharpness;
    target.pedestal = source.pedestal;
    target.longShutter = source.longShutter;
    target.trigShutter = source.trigShutter;
    target.shutter = source.shutter;
    target.shutterMode = source.shutterMode;
    target.triggerMode = source.triggerMode;
    target.triggerPolarity = source.triggerPolarity;
    target.wbMode = source.wbMode;
    target.wbRedGain = source.wbRedGain;
    target.wbBlueGain = source.wbBlueGain;
    super.copy(source,target);
    }
}
