/*
 * Holds one camera's settings as public fields with defaults, and supports comparing, cloning and
 * copying them field by field. Each operation handles the fields declared here first and then
 * calls the CameraState version for inherited ones, so the two layers together cover the whole
 * state. The integration period array is the only mutable reference held here: clone gives the
 * copy its own array, while copy writes into the target's existing array.
 */
import java.io.Serializable;

class AtmelGrenobleCameliaState extends CameraState implements Serializable {
    public String cameraId;
    public String customerId;
    public int timingMode;
    public double gain;
    public int CDSGain;
    public int colorMode;
    public int binning;
    public int antibloom;
    public int shutter;
    public int shutterDelay;
    /**
     * Exactly four entries are read by equals and copy, so any array placed here needs at least
     * four elements.
     */
    public double[] integrationPeriod;
    AtmelGrenobleCameliaState() {
        cameraId = "";
        customerId = "";
        timingMode = IntX.CC(102, 112);
        gain = 1.0;
        CDSGain = 1;
        colorMode = 109;
        binning = 257;
        antibloom = 0;
        shutter = 97;
        shutterDelay = 1;
        integrationPeriod = new double[] { 33.0, 33.0, 33.0, 33.0 };
    }
    /**
     * The instanceof test also accepts subclasses; any other CameraState gives false without
     * looking at fields.
     */
    public boolean equals(CameraState cameraState) {
        if (cameraState instanceof AtmelGrenobleCameliaState) return equals((AtmelGrenobleCameliaState) cameraState);
        else return false;
    }
    public boolean equals(AtmelGrenobleCameliaState atmelGrenobleCameliaState) {
        // Strings are compared by content, so a null identifier on this side throws. Doubles use
        // !=, so 0.0 and -0.0 match while a NaN gain never matches, not even itself. Super.equals
        // runs only when every local field agrees.
        if ((!customerId.equals(atmelGrenobleCameliaState.customerId)) || (!cameraId.equals(atmelGrenobleCameliaState.cameraId)) || timingMode != atmelGrenobleCameliaState.timingMode || gain != atmelGrenobleCameliaState.gain || CDSGain != atmelGrenobleCameliaState.CDSGain || colorMode != atmelGrenobleCameliaState.colorMode || binning != atmelGrenobleCameliaState.binning || antibloom != atmelGrenobleCameliaState.antibloom || shutter != atmelGrenobleCameliaState.shutter || shutterDelay != atmelGrenobleCameliaState.shutterDelay || integrationPeriod[0] != atmelGrenobleCameliaState.integrationPeriod[0] || integrationPeriod[1] != atmelGrenobleCameliaState.integrationPeriod[1] || integrationPeriod[2] != atmelGrenobleCameliaState.integrationPeriod[2] || integrationPeriod[3] != atmelGrenobleCameliaState.integrationPeriod[3]) return false;
        else return super.equals(atmelGrenobleCameliaState);
    }
    public Object clone() {
        AtmelGrenobleCameliaState atmelGrenobleCameliaState = (AtmelGrenobleCameliaState) super.clone();
        // Without this the clone and the original would share one array, and a later change
        // through either would show in both.
        atmelGrenobleCameliaState.integrationPeriod = integrationPeriod.clone();
        return atmelGrenobleCameliaState;
    }
    public void copy(CameraState cameraState, CameraState cameraState1) {
        // A wrong type on either side is rejected before anything is written, so the target is
        // never half copied.
        if (!(cameraState instanceof AtmelGrenobleCameliaState) || (!(cameraState1 instanceof AtmelGrenobleCameliaState))) throw new IllegalArgumentException();
        copy((AtmelGrenobleCameliaState) cameraState, (AtmelGrenobleCameliaState) cameraState1);
    }
    /**
     * Reads only its two arguments, never this object. Strings are shared by reference, and the
     * integration period array is filled in place.
     */
    public void copy(AtmelGrenobleCameliaState atmelGrenobleCameliaState, AtmelGrenobleCameliaState target) {
        target.customerId = atmelGrenobleCameliaState.customerId;
        target.cameraId = atmelGrenobleCameliaState.cameraId;
        target.timingMode = atmelGrenobleCameliaState.timingMode;
        target.gain = atmelGrenobleCameliaState.gain;
        target.CDSGain = atmelGrenobleCameliaState.CDSGain;
        target.colorMode = atmelGrenobleCameliaState.colorMode;
        target.binning = atmelGrenobleCameliaState.binning;
        target.antibloom = atmelGrenobleCameliaState.antibloom;
        target.shutter = atmelGrenobleCameliaState.shutter;
        target.shutterDelay = atmelGrenobleCameliaState.shutterDelay;
        target.integrationPeriod[0] = atmelGrenobleCameliaState.integrationPeriod[0];
        target.integrationPeriod[1] = atmelGrenobleCameliaState.integrationPeriod[1];
        target.integrationPeriod[2] = atmelGrenobleCameliaState.integrationPeriod[2];
        target.integrationPeriod[3] = atmelGrenobleCameliaState.integrationPeriod[3];
        super.copy(atmelGrenobleCameliaState, target);
    }
}
