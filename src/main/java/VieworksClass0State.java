/*
 * Holds the identity values shared by the Vieworks camera states: model, firmware version strings,
 * serial number, temperature and boot configuration, on top of CameraState. Its equals and copy
 * methods compare or copy these fields and then pass the same pair to the CameraState versions.
 * The subclasses chain into them the same way.
 */
import java.io.Serializable;

class VieworksClass0State extends CameraState implements Serializable {

    /**
     * Sets the inherited timeout to 1000 after the CameraState constructor has run.
     */
    public VieworksClass0State() {
        super();
        timeout = 1000;
    }

    public String model = "";

    public String mcuVersion = "";

    public String fpgaVersion = "";

    public String serialNo = "";

    public double temp = 0.;

    /**
     * -1 is the starting value until a boot configuration is stored.
     */
    public int bootConfig = -1;

    /**
     * Dispatches to the typed overload only when b is a VieworksClass0State or a subclass of it;
     * any other CameraState compares unequal.
     */
    public
    boolean equals(CameraState b) {
        if (b instanceof VieworksClass0State) {
            return equals((VieworksClass0State) b);
        }
        return false;
    }

    public
    boolean equals(VieworksClass0State b) {
        // The string fields are compared with equals called on this object's values, so those
        // values must not be null here.
        if (!model.equals(b.model)) {
            return false;
        }
        if (!mcuVersion.equals(b.mcuVersion)) {
            return false;
        }
        if (!fpgaVersion.equals(b.fpgaVersion)) {
            return false;
        }
        if (!serialNo.equals(b.serialNo)) {
            return false;
        }
        if (temp != b.temp) {
            return false;
        }
        if (bootConfig != b.bootConfig) {
            return false;
        }
        return super.equals(b);
    }

    /**
     * Copies a into b and ignores this; if either argument is of another type,
     * IllegalArgumentException is thrown before anything is written.
     */
    public
    void copy(CameraState a, CameraState b) {
        if (!(a instanceof VieworksClass0State)) {
            throw new IllegalArgumentException();
        }
        if (!(b instanceof VieworksClass0State)) {
            throw new IllegalArgumentException();
        }
        copy((VieworksClass0State) a,
                (VieworksClass0State) b);
    }

    public
    void copy(VieworksClass0State a, VieworksClass0State b) {
        b.model = a.model;
        b.mcuVersion = a.mcuVersion;
        b.fpgaVersion = a.fpgaVersion;
        b.serialNo = a.serialNo;
        b.temp = a.temp;
        b.bootConfig = a.bootConfig;
        super.copy(a, b);
    }

    public
    Object clone() {
        return super.clone();
    }
}
