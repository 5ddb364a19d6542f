/*
 * Holds the lens controller's identity strings and aperture values on top of CameraState's fields.
 * Its equality and copy methods cover each added field and then defer to the base class.
 */
import java.io.Serializable;

class IllunisCLCState extends CameraState implements Serializable {
    public String clcVersion = "";
    public String clcSerial = "";
    public String lensName = ""; 
    public String lensStatus = "";

    public double aperture = 0;

    public double apertureMin = 0;
    public double apertureMax = 0;

    public IllunisCLCState() {
        // Base fields get this device's defaults: timeout 1000 and retries 2.
        timeout = 1000;
        retries = 2;
    }

    public boolean equals (CameraState cs) {
        // Any other CameraState type gives false.
        if (cs instanceof IllunisCLCState) return equals ((IllunisCLCState) cs);
        return false;
    }

    public boolean equals (IllunisCLCState clcstate) {
        // Strings are compared by content, so none may be null; the trailing false lets every
        // condition line end in ||.
        if (
                !clcVersion.equals(clcstate.clcVersion) ||
                !clcSerial.equals (clcstate.clcSerial) ||
                !lensName.equals (clcstate.lensName) ||
                !lensStatus.equals (clcstate.lensStatus) ||

                aperture != clcstate.aperture ||
                apertureMin != clcstate.apertureMin ||
                apertureMax != clcstate.apertureMax ||
                false) return false;

        return super.equals (clcstate);

    }

    public void copy (CameraState cs, CameraState ct) {
        // Both arguments must be IllunisCLCState, otherwise IllegalArgumentException is thrown.
        if (cs instanceof IllunisCLCState && ct instanceof IllunisCLCState) {
            copy ((IllunisCLCState) cs, (IllunisCLCState) ct);
        } else throw new IllegalArgumentException();
    }

    public void copy (IllunisCLCState csource, IllunisCLCState ctarget) {
        ctarget.clcVersion = csource.clcVersion;
        ctarget.clcSerial = csource.clcSerial;
        ctarget.lensName = csource.lensName;
        ctarget.lensStatus = csource.lensStatus;

        ctarget.aperture = csource.aperture;
        ctarget.apertureMin = csource.apertureMin;
        ctarget.apertureMax = csource.apertureMax;
        super.copy (csource, ctarget);
    }

}
