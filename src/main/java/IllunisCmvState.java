/*
 * Holds a camera's identity strings and its exposure, trigger, readout, gain and pixel-correction
 * settings on top of CameraState. Several settings are character codes, either packed into ints by
 * IntX or stored as a char. equals and copy cover each added field and then defer to the base
 * class, and clone casts the base copy.
 */
import java.io.Serializable;

class IllunisCmvState extends CameraState implements Serializable {
    public String serial = ""; 
    public String micromajor = "";
    public String microminor = "";
    public String fpgamajor = "";
    public String fpgaminor = "";

    // exposure
    public double exposure = 25.0;
    /**
     * Packed with IntX.CCC and compared as a plain int in equals; triggerSource and readoutMode
     * use the two-character IntX.CC form.
     */
    public int clMode = IntX.CCC('m',12,4);
    /**
     * Char literals are stored as ints, so 'P' is held as its code value and compared with !=.
     */
    public int strobePolarity = 'P';
    public int triggerPolarity = 'P';
    public int triggerSource = IntX.CC('C','L');

    // imager 
    public int readoutMode = IntX.CC('F','P');
    public int testPattern = 0;

    // gain 
    public int blackClampUse = 1;
    public int blackClamp = 1;
    public double digitalGain = 1.0;
    public int digitalOffset = 0;
    public int digitalGOUse = 1;
    public double analogGain = 1.5;

    public int osdDisplay = 0;
    public int fixPixel = 1;
    public int fixColumn = 1;
    public int fixRow = 1;
    public int horzFlip = 1;
    public int vertFlip = 0;
    public int fixHotPixel = 0;
    public int hotPixelLevel = 128;

    public IllunisCmvState() {
        // Only the timeout default is set; retries is left as CameraState sets it.
        timeout = 1000;
    }

    public boolean equals (CameraState cs) {
        // Any other CameraState type yields false.
        if (cs instanceof IllunisCmvState) return equals ((IllunisCmvState) cs);
        return false;
    }

    public boolean equals (IllunisCmvState clcstate) {
        // Strings are compared by content and must be non-null. Every numeric field, including
        // clMode at the end, must match exactly before the base comparison runs.
        if (
                !serial.equals(clcstate.serial) ||
                !micromajor.equals (clcstate.micromajor) ||
                !microminor.equals (clcstate.microminor) ||
                !fpgamajor.equals (clcstate.fpgamajor) ||
                !fpgaminor.equals (clcstate.fpgaminor) ||

                exposure != clcstate.exposure ||
                strobePolarity != clcstate.strobePolarity ||
                triggerPolarity != clcstate.triggerPolarity ||
                triggerSource != clcstate.triggerSource ||
                readoutMode != clcstate.readoutMode ||
                testPattern != clcstate.testPattern ||
                blackClampUse != clcstate.blackClampUse ||
                blackClamp != clcstate.blackClamp ||
                digitalGain != clcstate.digitalGain ||
                digitalOffset != clcstate.digitalOffset ||
                digitalGOUse != clcstate.digitalGOUse ||
                analogGain != clcstate.analogGain ||
                osdDisplay != clcstate.osdDisplay ||
                fixPixel != clcstate.fixPixel ||
                fixColumn != clcstate.fixColumn ||
                fixRow != clcstate.fixRow ||
                horzFlip != clcstate.horzFlip ||
                vertFlip != clcstate.vertFlip ||
                fixHotPixel != clcstate.fixHotPixel ||
                hotPixelLevel != clcstate.hotPixelLevel || 
                clMode != clcstate.clMode ||
                false) return false;

        return super.equals (clcstate);

    }

    public void copy (CameraState cs, CameraState ct) {
        // Mismatched types throw IllegalArgumentException instead of copying part of the state.
        if (cs instanceof IllunisCmvState && ct instanceof IllunisCmvState) {
            copy ((IllunisCmvState) cs, (IllunisCmvState) ct);
        } else throw new IllegalArgumentException();
    }

    public void copy (IllunisCmvState csource, IllunisCmvState ctarget) {
        ctarget.serial = csource.serial;
        ctarget.micromajor = csource.micromajor;
        ctarget.microminor = csource.microminor;
        ctarget.fpgamajor = csource.fpgamajor;
        ctarget.fpgaminor = csource.fpgaminor;

        ctarget.exposure = csource.exposure;
        ctarget.strobePolarity = csource.strobePolarity;
        ctarget.triggerPolarity = csource.triggerPolarity;
        ctarget.triggerSource = csource.triggerSource;
        // clMode is copied out of declaration order; any new field needs a line both here and in
        // equals.
        ctarget.clMode = csource.clMode;
        ctarget.readoutMode = csource.readoutMode;
        ctarget.testPattern = csource.testPattern;
        ctarget.blackClampUse = csource.blackClampUse;
        ctarget.blackClamp = csource.blackClamp;
        ctarget.digitalGain = csource.digitalGain;
        ctarget.digitalOffset = csource.digitalOffset;
        ctarget.digitalGOUse = csource.digitalGOUse;
        ctarget.analogGain = csource.analogGain;
        ctarget.osdDisplay = csource.osdDisplay;
        ctarget.fixPixel = csource.fixPixel;
        ctarget.fixColumn = csource.fixColumn;
        ctarget.fixRow = csource.fixRow;
        ctarget.horzFlip = csource.horzFlip;
        ctarget.vertFlip = csource.vertFlip;
        ctarget.fixHotPixel = csource.fixHotPixel;
        ctarget.hotPixelLevel = csource.hotPixelLevel;

        super.copy (csource, ctarget);
    }

  public Object clone() {
    // Every added field is a String or a primitive, so unlike IllunisMMVState there is no array to
    // give the clone its own copy of.
    return (IllunisCmvState) super.clone();
  }

}
