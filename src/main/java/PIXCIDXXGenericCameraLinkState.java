/*
 * Default capture settings for a generic camera-link setup, extending the shared capture-adjust
 * state. The class can be serialized and cloned, and clone delegates to super.clone and casts the
 * result. Every field declared here is a public primitive with an initial value, so a new instance
 * is a complete default set.
 */
import java.io.Serializable;

class PIXCIDXXGenericCameraLinkState
        extends XCAPCaptureAdjustState
        implements Cloneable,
        Serializable {
    public int clconfig = 98;
    public int bconfig = 67585;
    public int mconfig = 67588;
    public int fconfig = 67592;
    public int econfig = 67594;

    public int aconfig = 67585;

    public int scanclass = 2;
    public int videomode = 102;
    public int triginput = 110;
    public int areamode = 115;
    public int linemode = 115;
    public int vertinput = 109;
    public int hres = 888, vres = 888, ydim = 256;
    public int hoffset = 0, voffset = 0;
    public int cconfig = 0;
    public int xconfig = 0;
    public int bayerPhase = 0;
    public int pixcistepfactor = 0;
    public double camclock = 40.0;
    public double framerate = 30.0;
    public double linerate = 5000.0;    // Hz
    public double exposure = 10.0;        // microseconds
    public int expPolarity = 112;
    public int bitdepth = 8, bitpack = 0, dvaluse = 1, tapcorrect = 0;
    public int testpattern = 1;

    public int lval = 888, fval = 888, trigin = 1, trigpol = 112;

    /**
     * Overrides the inherited bayeralg default with 27 for each new instance.
     */
    public PIXCIDXXGenericCameraLinkState() {
        bayeralg = 27;
    }

    @Override
    public Object clone() {
        try {
            // Every field this class adds is a primitive, so a field-by-field copy shares no data
            // for them.
            return (PIXCIDXXGenericCameraLinkState) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(); // should not happen.
        }
    }
}
