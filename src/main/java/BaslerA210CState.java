/*
 * Holds one snapshot of a Basler A210C camera's identity strings and acquisition settings as
 * public fields, which other code reads and writes directly. The settings cover exposure, frame
 * period, odd and even gains and offsets, output and channel modes, area of interest and binning.
 * The two equals overloads and the two copy overloads walk the same field list and then defer to
 * CameraState for inherited fields. Any new field must therefore be added to both methods, or a
 * copied state would no longer match its source.
 */
import java.io.Serializable;

class BaslerA210CState extends CameraState implements java.io.Serializable {
    /**
     * Every new state starts with the inherited initmode set to 1; all other settings come from
     * the field initializers below.
     */
    public BaslerA210CState() {
        initmode = 1;
    }

    public String vendor = "";
    public String model = "";
    public String id = "";
    public String serial = "";
    public String controllerFirmware = "";
    public String controllerProtocol = "";
    public String fpgaFirmware = "";

    public int camstatus = 0;			// camera status (powered, connected etc.)
    public double exposure = 25;
    public double frameperiod = 50;
    public double gainodd = 15;
    public double gainevn = 15;
    public int offsetodd = 6;
    public int offsetevn = 6;

    public int testimage = 0;

    public int expmode = IntX.CC('p','f');

    public int channelMode = 2;
    public int outputMode = 10;
    public int digitalShift = 0;
    
    public int aoiLeft = 0;
    public int aoiWidth = 1008;
    public int aoiTop = 0;
    public int aoiHeight = 1018;
    
    public int binning = 257;

    /**
     * Returns false for null or for a CameraState of any other concrete type, since instanceof
     * fails on both; only an A210C state reaches the field-by-field comparison.
     */
    public boolean equals(CameraState state) {
        if (state instanceof BaslerA210CState)
            return this.equals((BaslerA210CState)state);
        else return false;
    }
    
    /**
     * Strings are compared by content and numbers exactly, so a double that differs in its last
     * bit, or holds NaN, makes the states unequal; a null argument or a null string field on this
     * side throws NullPointerException.
     */
    public boolean equals(BaslerA210CState state) {
        if (!controllerFirmware.equals(state.controllerFirmware)) return false;
        if (!controllerProtocol.equals(state.controllerProtocol)) return false;
        if (!fpgaFirmware.equals(state.fpgaFirmware)) return false;
        if (!vendor.equals(state.vendor)) return false;
        if (!model.equals(state.model)) return false;
        if (!id.equals(state.id)) return false;
        if (!serial.equals(state.serial)) return false;
        
        if (camstatus != state.camstatus) return false;
        if (exposure != state.exposure) return false;
        if (frameperiod != state.frameperiod) return false;
        if (gainevn != state.gainevn) return false;
        if (gainodd != state.gainodd) return false;
        if (offsetevn != state.offsetevn) return false;
        if (offsetodd != state.offsetodd) return false;

        if (testimage != state.testimage) return false;
        if (expmode != state.expmode) return false;
        if (outputMode != state.outputMode) return false;
        if (channelMode != state.channelMode) return false;
        if (digitalShift != state.digitalShift) return false;

        if (binning != state.binning) return false;
        if (aoiLeft != state.aoiLeft) return false;
        if (aoiWidth != state.aoiWidth) return false;
        if (aoiTop != state.aoiTop) return false;
        if (aoiHeight != state.aoiHeight) return false;

        // Inherited fields decide the result only after every field here has matched.
        return super.equals(state);
    }    

    public Object clone() {
        return (BaslerA210CState)super.clone();
    }

    /**
     * Acts only on the two arguments, not on this instance unless it is one of them; if either
     * argument has another type, it throws IllegalArgumentException before anything is copied.
     */
    public void copy(CameraState fromstate, CameraState tostate) {
        if (fromstate instanceof BaslerA210CState && tostate instanceof BaslerA210CState)
            copy((BaslerA210CState)fromstate, (BaslerA210CState)tostate);
        else throw new IllegalArgumentException();
    }
    
    public void copy(BaslerA210CState fromstate, BaslerA210CState tostate) {
        tostate.controllerFirmware = fromstate.controllerFirmware;
        tostate.controllerProtocol = fromstate.controllerProtocol;
        tostate.fpgaFirmware = fromstate.fpgaFirmware;
        tostate.vendor = fromstate.vendor;
        tostate.model = fromstate.model;
        tostate.id = fromstate.id;
        tostate.serial = fromstate.serial;

        tostate.camstatus = fromstate.camstatus;
        tostate.exposure = fromstate.exposure;
        tostate.frameperiod = fromstate.frameperiod;
        tostate.gainevn = fromstate.gainevn;
        tostate.gainodd = fromstate.gainodd;
        tostate.offsetevn = fromstate.offsetevn;
        tostate.offsetodd = fromstate.offsetodd;

        tostate.testimage = fromstate.testimage;
        tostate.expmode = fromstate.expmode;
        tostate.outputMode = fromstate.outputMode;
        tostate.channelMode = fromstate.channelMode;
        tostate.digitalShift = fromstate.digitalShift;
        
        tostate.binning = fromstate.binning;
        tostate.aoiLeft = fromstate.aoiLeft;
        tostate.aoiWidth = fromstate.aoiWidth;
        tostate.aoiTop = fromstate.aoiTop;
        tostate.aoiHeight = fromstate.aoiHeight;

        // Runs last, so the base class copies its own fields after these; strings are shared by
        // reference, which is harmless because Java strings are immutable.
        super.copy(fromstate, tostate);
    }    
}
