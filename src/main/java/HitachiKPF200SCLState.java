/*
 * Holds one camera's settings as public fields and compares or copies them between instances of
 * this class. The CameraState-typed equals and copy check the runtime class and hand off to typed
 * versions. The typed equals checks forCameraModel first, then every other field declared here,
 * then defers to the base class. The typed copy writes every field from source into target, then
 * calls the base copy. A field added here must be added to both typed methods, or comparisons and
 * copies skip it without error.
 */
import java.io.Serializable;

class HitachiKPF200SCLState extends CameraState implements Serializable {
/**
 * These start at 0 and are compared and copied like any other setting.
 */
public int MAXWIDTH = 0;
public int MAXHEIGHT = 0;

public String forCameraModel = "";

public double gain = 0.0;
/**
 * Several fields start from 00, an octal literal whose value is zero.
 */
public int blackLevel = 00;
public int brightness = 0;
/**
 * Field initializers run in declaration order, so this reads MAXHEIGHT while it is still 0 and
 * aoiHeight starts at 0. Later changes to MAXHEIGHT do not update it.
 */
public int aoiHeight = MAXHEIGHT;
public int aoiTop = 0;
public int hd = 1;
public int vd = 1;
public int databit = 10;
/**
 * Polarities, modes and sources hold character codes such as 'p', 'n', 'c' and 'a' in int fields,
 * so compare them against char literals.
 */
public int trigaPolarity = 'p';
public int trigbPolarity = 'p';
public int hdReset = 00;
public int videoMode = 'n';
public double shutterSpeed = 30.0;
public int trigSource = 'c';
public int outputSignal = 0;
public int gammaOn = 00;
public int gamma = 00;
public int sharpOn = 00;
public int sharp = 00;
public int alcOn = 00;
public int alc = 00;
public int kneeOn = 00;
public int kneePoint = 00;
public int kneeSlope = 00;
public int whiteOn = 'a';
public int redGain = 00;
public int blueGain = 00;
public int binning = 0x0101;
public int config = 0x62;

public int pbOn = 0;
public int pbred = 0;
public int pbgrn = 0;
public int pbblu = 0;

public int cvOn = 0;
public int cvredsat = 128;
public int cvredhue = 128;
public int cvcynsat = 128;
public int cvcynhue = 128;
public int cvgrnsat = 128;
public int cvgrnhue = 128;
public int cvmagsat = 128;
public int cvmaghue = 128;
public int cvblusat = 128;
public int cvbluhue = 128;
public int cvyelsat = 128;
public int cvyelhue = 128;

public
HitachiKPF200SCLState() {
    // Sets two inherited settings for this state type; what they control is defined in the base
    // class.
    ctrlmode = MINUPLOAD;
    retries = 3;
    }

public boolean
equals(CameraState anobject) {
    // Returns false for null or any object of another class, because instanceof is false for both.
    if (anobject instanceof HitachiKPF200SCLState)
        return equals((HitachiKPF200SCLState) anobject);
    else
        return false;
    }

public boolean
equals(HitachiKPF200SCLState other) {
    // String.equals is called on this object's forCameraModel, so that field must not be null
    // here. A model mismatch returns before any other field is read.
    if (!forCameraModel.equals(other.forCameraModel)) return false;
    // gain and shutterSpeed are doubles compared with ==, so only exactly equal values match, and
    // NaN never matches. Inherited fields are checked last through super.equals.
    return (videoMode == other.videoMode &&
            shutterSpeed == other.shutterSpeed &&
            gain == other.gain &&
            blackLevel == other.blackLevel &&
            brightness == other.brightness &&
            hdReset == other.hdReset &&
            trigaPolarity == other.trigaPolarity &&
            trigbPolarity == other.trigbPolarity &&
            trigSource == other.trigSource &&
            outputSignal == other.outputSignal &&
            aoiHeight == other.aoiHeight &&
            aoiTop == other.aoiTop &&
            MAXWIDTH == other.MAXWIDTH &&
            MAXHEIGHT == other.MAXHEIGHT &&
            gammaOn == other.gammaOn &&
            gamma == other.gamma &&
            sharpOn == other.sharpOn &&
            sharp == other.sharp &&
            alcOn == other.alcOn &&
            alc == other.alc &&
            databit == other.databit &&
            kneeOn == other.kneeOn &&
            kneePoint == other.kneePoint &&
            kneeSlope == other.kneeSlope &&
            whiteOn == other.whiteOn &&
            redGain == other.redGain &&
            blueGain == other.blueGain &&
            binning == other.binning &&
            config == other.config &&
            hd == other.hd &&
            vd == other.vd &&
            pbOn == other.pbOn &&
            pbred == other.pbred &&
            pbgrn == other.pbgrn &&
            pbblu == other.pbblu &&
            cvOn == other.cvOn &&
            cvredsat == other.cvredsat &&
            cvredhue == other.cvredhue &&
            cvcynsat == other.cvcynsat &&
            cvcynhue == other.cvcynhue &&
            cvgrnsat == other.cvgrnsat &&
            cvgrnhue == other.cvgrnhue &&
            cvmagsat == other.cvmagsat &&
            cvmaghue == other.cvmaghue &&
            cvblusat == other.cvblusat &&
            cvbluhue == other.cvbluhue &&
            cvyelsat == other.cvyelsat &&
            cvyelhue == other.cvyelhue &&
            super.equals(other)); 
    }

public void
copy(CameraState source, CameraState target) {
    // Both arguments must be of this class. Otherwise, including when either is null, an
    // IllegalArgumentException is thrown before anything is written.
    if (source instanceof HitachiKPF200SCLState &&
        target instanceof HitachiKPF200SCLState)
        copy((HitachiKPF200SCLState) source,(HitachiKPF200SCLState) target);
    else
        throw new IllegalArgumentException();
    }

public void
copy(HitachiKPF200SCLState source, HitachiKPF200SCLState target) {
    // Writes into target in place without reading or changing this object, so any instance can run
    // it. Holders of target see the new values. forCameraModel is shared by reference, which is
    // harmless because Java strings are immutable.
    target.videoMode = source.videoMode;
    target.shutterSpeed = source.shutterSpeed;
    target.gain = source.gain;
    target.blackLevel = source.blackLevel;
    target.brightness = source.brightness;
    target.hdReset = source.hdReset;
    target.trigaPolarity = source.trigaPolarity;
    target.trigbPolarity = source.trigbPolarity;
    target.trigSource = source.trigSource;
    target.outputSignal = source.outputSignal;
    target.aoiHeight = source.aoiHeight;
    target.aoiTop = source.aoiTop;
    target.MAXWIDTH = source.MAXWIDTH; 
    target.MAXHEIGHT = source.MAXHEIGHT;
    target.databit = source.databit;
    target.hd = source.hd;
    target.vd = source.vd;
    target.gammaOn = source.gammaOn;
    target.gamma = source.gamma;
    target.sharpOn = source.sharpOn;
    target.sharp = source.sharp;
    target.alcOn = source.alcOn;
    target.alc = source.alc;
    target.kneeOn = source.kneeOn;
    target.kneePoint = source.kneePoint;
    target.kneeSlope = source.kneeSlope;
    target.whiteOn = source.whiteOn;
    target.redGain = source.redGain;
    target.blueGain = source.blueGain;
    target.binning = source.binning;
    target.config = source.config;
    target.forCameraModel = source.forCameraModel;
    target.pbOn = source.pbOn;
    target.pbred = source.pbred;
    target.pbgrn = source.pbgrn;
    target.pbblu = source.pbblu;
    target.cvOn = source.cvOn;
    target.cvredsat = source.cvredsat;
    target.cvredhue = source.cvredhue;
    target.cvcynsat = source.cvcynsat;
    target.cvcynhue = source.cvcynhue;
    target.cvgrnsat = source.cvgrnsat;
    target.cvgrnhue = source.cvgrnhue;
    target.cvmagsat = source.cvmagsat;
    target.cvmaghue = source.cvmaghue;
    target.cvblusat = source.cvblusat;
    target.cvbluhue = source.cvbluhue;
    target.cvyelsat = source.cvyelsat;
    target.cvyelhue = source.cvyelhue;
    super.copy(source,target);
    }
}
