/*
 * Holds the settings of a camera in one of two model variants as public fields, with defaults
 * picked from the model string. It supplies field-by-field equality, cloning and copying, each
 * finishing with the CameraState part. Callers holding a generic CameraState use the
 * CameraState-typed equals and copy, which route to the typed overloads only when the runtime
 * class matches. Each field compared in equals is also transferred in copy, so a copied state
 * compares equal to its source on this class's fields.
 */
import java.io.Serializable;

/**
    State for devcon camera objects.
**/
class MikrotronMC1360State extends CameraState implements Serializable {

    /* State */
    public String serial = "", id = "";
    public double temp = 0.0;
    public int dataWidth = 690-170, pixelclk = 80, pixelclkon = 1;
    public int digitalgain = 1024, digitalgainon = 0, blacklevel = 128;
    public int aoiWidth = 1280, aoiHeight = 1024, aoiLeft = 0, aoiTop = 0;
    public int invertx = 0, inverty = 0;
    /**
     * triggerPolarity holds a character code in an int, so '+' is stored as its numeric value.
     */
    public int exposeMode = 0x66, triggerPolarity = '+';
    public int testimage = 0, fpn = 1, framecounter = 0;
    public double exposure = 10.0, framerate = 110.0; 
    public int dynamicRange = 1, dynamicRange2 = 33, dynamicRange3 = 66;
    public int linesync = 1;

    /**
     * The model string is searched, not matched. A name containing 1362 gets the 500 Hz settings
     * and one containing 1360 gets the 110 Hz settings; that test runs second, so it wins if both
     * substrings occur. A name with neither keeps the field defaults, which equal the 1360 values.
     * A null model throws NullPointerException.
     */
    public MikrotronMC1360State(String model) {
        super();
        timeout = 2000;
        if (model.indexOf("1362") >= 0) {
            /* MC1362 - 500Hz */
            dataWidth = 2568;
            framerate = 500;
            pixelclk = 75;
        }
        if (model.indexOf("1360") >= 0) {
            /* MC1360 - 110Hz */
            dataWidth = 520;
            framerate = 110;
            pixelclk = 80;
        }
    }

    /** Equality operator. */
    public boolean equals(CameraState cs) {
        if (cs instanceof MikrotronMC1360State) {
            return equals((MikrotronMC1360State)cs);
        } else {
            return false;
        }
    }

    /** Equality operator. */
    public boolean equals(MikrotronMC1360State cs) {
        // Doubles are compared with !=, so exposure, framerate and temp must match exactly, and a
        // NaN in any of them makes a state unequal even to itself.
        if (!id.equals(cs.id) || !serial.equals(cs.serial)) return false;
        if (aoiWidth!=cs.aoiWidth || aoiHeight!=cs.aoiHeight) return false;
        if (aoiTop!=cs.aoiTop || aoiLeft!=cs.aoiLeft) return false;
        if (dataWidth!=cs.dataWidth || pixelclk!=cs.pixelclk ||
            pixelclkon!=cs.pixelclkon) return false;
        if (exposeMode!=cs.exposeMode || triggerPolarity!=cs.triggerPolarity || 
            testimage!=cs.testimage || fpn!=cs.fpn || framecounter!=cs.framecounter ||
            temp!=cs.temp) return false;
        if (invertx!=cs.invertx || inverty!=cs.inverty) return false;
        if (exposure!=cs.exposure || framerate!=cs.framerate ||
            blacklevel!=cs.blacklevel || linesync!=cs.linesync ||
            digitalgain!=cs.digitalgain || digitalgainon!=cs.digitalgainon ||
            dynamicRange!=cs.dynamicRange || dynamicRange2!=cs.dynamicRange2 || 
            dynamicRange3!=cs.dynamicRange3) return false;
        return super.equals(cs);
    }

    /** Clone operator. */
    public Object clone() {
        MikrotronMC1360State cr = (MikrotronMC1360State)super.clone();

        return cr;
    }

    /** Copy state s to c. */
    public void copy(CameraState s, CameraState c) {
        // Throws IllegalArgumentException unless both states are this class.
        if (s instanceof MikrotronMC1360State &&
            c instanceof MikrotronMC1360State) {
            copy((MikrotronMC1360State)s, (MikrotronMC1360State)c);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /** Copy state s to c. */
    public void copy(MikrotronMC1360State s, MikrotronMC1360State c) {
        // Keep this list in step with the fields tested in equals; a field left out here would
        // make a copy compare unequal to its source.
        c.id = s.id;
        c.serial = s.serial;
        c.aoiWidth = s.aoiWidth;
        c.aoiHeight = s.aoiHeight;
        c.aoiTop = s.aoiTop;
        c.aoiLeft = s.aoiLeft;
        c.dataWidth = s.dataWidth;
        c.pixelclk = s.pixelclk;
        c.pixelclkon = s.pixelclkon;
        c.temp = s.temp;
        c.blacklevel = s.blacklevel;
        c.linesync = s.linesync;
        c.digitalgain = s.digitalgain;
        c.digitalgainon = s.digitalgainon;
        c.invertx = s.invertx;
        c.inverty = s.inverty;
        c.exposeMode = s.exposeMode;
        c.triggerPolarity = s.triggerPolarity;
        c.testimage = s.testimage;
        c.fpn = s.fpn;
        c.framecounter = s.framecounter;
        c.exposure = s.exposure;
        c.framerate = s.framerate;
        c.dynamicRange = s.dynamicRange;
        c.dynamicRange2 = s.dynamicRange2;
        c.dynamicRange3 = s.dynamicRange3;
        super.copy(s,c);
    }
}
