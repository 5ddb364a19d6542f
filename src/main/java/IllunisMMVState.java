/*
 * Holds a camera's identity strings, its readout, trigger, area-of-interest and exposure settings,
 * and an eight-entry color gain table, on top of CameraState. equals and copy walk each added
 * field and the eight gain entries by index before deferring to the base class. clone gives each
 * copy its own gain array, so later element writes stay separate.
 */
import java.io.Serializable;

class IllunisMMVState extends CameraState implements Serializable {

    public String model = "";
    public String revision = "";
    public String serial = ""; 
    public String firmware = "";
    public String software = "";
    public int temp = 0;
    public int taps = 2;
    public int crosshair = 0;
    public int tapFlip = 0;
    public int bitFlip = 0;

    /**
     * Two-character code packed into an int by IntX.CC; triggerPolarity below holds the char 'P'
     * as an int.
     */
    public int triggerMode = IntX.CC('F','R');
    public int testPattern = 0;
    /**
     * Two bytes packed into one int: (1<<8)+1 = 256+1 = 257, which is 1 in the high byte and 1 in
     * the low byte.
     */
    public int binning = (1<<8) + 1;
    public int gain = 1;
    public int partialScan = 0;
    public int aoiHeight = 1004;
    /**
     * 8*2 evaluates to 16.
     */
    public int aoiTop = 8*2;

    public int bitWidth = 10;
    public int triggerPolarity = 'P';
    public int fastPixelClock = 1;
    public double exposure = 10;
    public double exposureTPD = 10;
    public double exposureTPW = 10;
    public int PXGAcontrol = 0;
    /**
     * Eight entries, all 3.5952. equals and copy index 0 to 7 directly, so both arrays must have
     * at least eight entries.
     */
    public double [] colorGain = {3.5952,3.5952,3.5952,3.5952,3.5952,3.5952,3.5952,3.5952};

    public IllunisMMVState() {
        // Sets only the base initmode to 1; timeout and retries keep their CameraState values.
        initmode = 1;
    }

    public boolean equals (CameraState cs) {
        // Any other CameraState type yields false.
        if (cs instanceof IllunisMMVState) return equals ((IllunisMMVState) cs);
        return false;
    }

    public boolean equals (IllunisMMVState clcstate) {
        // Strings are compared by content and must be non-null. The gain table is compared entry
        // by entry, not by array reference.
        if (!model.equals (clcstate.model) ||
           !revision.equals (clcstate.revision) ||
           !software.equals (clcstate.software) ||
           !firmware.equals (clcstate.firmware) ||
           !serial.equals (clcstate.serial) ||
           taps != clcstate.taps ||
           temp != clcstate.temp ||
           crosshair != clcstate.crosshair ||
           tapFlip != clcstate.tapFlip ||
           bitFlip != clcstate.bitFlip ||
           triggerMode != clcstate.triggerMode ||
           testPattern != clcstate.testPattern ||
           binning != clcstate.binning ||
           gain != clcstate.gain ||
           partialScan != clcstate.partialScan ||
           aoiHeight != clcstate.aoiHeight ||
           aoiTop != clcstate.aoiTop ||
           bitWidth != clcstate.bitWidth ||
           triggerPolarity != clcstate.triggerPolarity ||
           fastPixelClock != clcstate.fastPixelClock ||
           exposure != clcstate.exposure ||
           exposureTPD != clcstate.exposureTPD ||
           exposureTPW != clcstate.exposureTPW ||
           PXGAcontrol != clcstate.PXGAcontrol ||
           colorGain[0] != clcstate.colorGain[0] ||
           colorGain[1] != clcstate.colorGain[1] ||
           colorGain[2] != clcstate.colorGain[2] ||
           colorGain[3] != clcstate.colorGain[3] ||
           colorGain[4] != clcstate.colorGain[4] ||
           colorGain[5] != clcstate.colorGain[5] ||
           colorGain[6] != clcstate.colorGain[6] ||
           colorGain[7] != clcstate.colorGain[7] ||
           false) return false;
        return super.equals (clcstate);
    }

    public void copy (CameraState cs, CameraState ct) {
        // Both arguments must be IllunisMMVState, otherwise IllegalArgumentException is thrown.
        if (cs instanceof IllunisMMVState && ct instanceof IllunisMMVState) {
            copy ((IllunisMMVState) cs, (IllunisMMVState) ct);
        } else throw new IllegalArgumentException();
    }

    public void copy (IllunisMMVState csource, IllunisMMVState ctarget) {
        ctarget.temp = csource.temp;
        ctarget.model = csource.model;
        ctarget.revision = csource.revision;
        ctarget.software = csource.software;
        ctarget.firmware = csource.firmware;
        ctarget.serial = csource.serial;
        ctarget.taps = csource.taps;
        ctarget.crosshair = csource.crosshair;
        ctarget.tapFlip = csource.tapFlip;
        ctarget.bitFlip = csource.bitFlip;
        ctarget.triggerMode = csource.triggerMode;
        ctarget.testPattern = csource.testPattern;
        ctarget.binning = csource.binning;
        ctarget.gain = csource.gain;
        ctarget.partialScan = csource.partialScan;
        ctarget.aoiHeight = csource.aoiHeight;
        ctarget.aoiTop = csource.aoiTop;
        ctarget.bitWidth = csource.bitWidth;
        ctarget.triggerPolarity = csource.triggerPolarity;
        ctarget.fastPixelClock = csource.fastPixelClock;
        ctarget.exposure = csource.exposure;
        ctarget.exposureTPD = csource.exposureTPD;
        ctarget.exposureTPW = csource.exposureTPW;
        ctarget.PXGAcontrol = csource.PXGAcontrol;
        // Writes into the target's existing array rather than assigning the source array, so copy
        // never makes two objects share one gain table.
        ctarget.colorGain[0] = csource.colorGain[0];
        ctarget.colorGain[1] = csource.colorGain[1];
        ctarget.colorGain[2] = csource.colorGain[2];
        ctarget.colorGain[3] = csource.colorGain[3];
        ctarget.colorGain[4] = csource.colorGain[4];
        ctarget.colorGain[5] = csource.colorGain[5];
        ctarget.colorGain[6] = csource.colorGain[6];
        ctarget.colorGain[7] = csource.colorGain[7];
        super.copy (csource, ctarget);
    }

  public Object clone() {
    final IllunisMMVState clone  = (IllunisMMVState) super.clone();
    // Gives the clone its own array, so element writes that copy makes into one object's table do
    // not show in the other's.
    clone.colorGain = colorGain.clone();
    return clone;
  }

}
