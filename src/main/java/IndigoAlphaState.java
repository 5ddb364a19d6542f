/*
 * Holds an infrared camera's part, serial and version data, two temperatures and its capture
 * settings as public fields, with field-by-field equality and copying over CameraState. As in the
 * other state classes, base-typed overloads check the runtime class and forward to typed versions,
 * which then call the superclass. Every field is a primitive or a String, so there are no arrays
 * to duplicate and no clone override here.
 */
import java.io.Serializable;

class IndigoAlphaState extends CameraState implements Serializable {

    public String partnumber = "";
    public int serialnumber = 0;
    public int versionnumber = 0;
    public int options = 0;
    public double fpaTemp = 0.0;
    public double caseTemp = 0.0;
    public int detcomVolt = 500;
    public int testPattern = 0;
    public int intCap = 10;
    public int intMode = 110;
    public int orient = 0;
    public int frameRate = 30;
    public double integratePeriod = 0.0;

    IndigoAlphaState() {
    }

    /**
     * A null or differently typed argument fails instanceof and gives false.
     */
    public boolean equals(CameraState stob) {
        if (stob instanceof IndigoAlphaState) {
            return (equals((IndigoAlphaState) stob));
        } else {
            return (false);
        }
    }

    /**
     * Checks partnumber first, then all numeric fields in one condition, and consults the
     * superclass only if everything matches. fpaTemp, caseTemp and integratePeriod are doubles
     * compared with !=, so a NaN in any of them makes the states unequal.
     */
    public boolean equals(IndigoAlphaState stob) {
        if (!partnumber.equals(stob.partnumber)) {
            return (false);
        }
        if (serialnumber != stob.serialnumber ||
                versionnumber != stob.versionnumber ||
                options != stob.options ||
                fpaTemp != stob.fpaTemp ||
                caseTemp != stob.caseTemp ||
                detcomVolt != stob.detcomVolt ||
                testPattern != stob.testPattern ||
                intCap != stob.intCap ||
                intMode != stob.intMode ||
                orient != stob.orient ||
                frameRate != stob.frameRate ||
                integratePeriod != stob.integratePeriod) {
            return (false);
        }
        return (super.equals(stob));
    }

    /**
     * Both sides must be this class, or IllegalArgumentException is thrown before anything is
     * copied.
     */
    public void copy(CameraState src, CameraState dst) {
        if (src instanceof IndigoAlphaState &&
                dst instanceof IndigoAlphaState) {
            copy((IndigoAlphaState) src, (IndigoAlphaState) dst);
        } else {
            throw (new IllegalArgumentException());
        }
    }

    public void copy(IndigoAlphaState src, IndigoAlphaState dst) {
        dst.partnumber = src.partnumber;
        dst.serialnumber = src.serialnumber;
        dst.versionnumber = src.versionnumber;
        dst.options = src.options;
        dst.fpaTemp = src.fpaTemp;
        dst.caseTemp = src.caseTemp;
        dst.detcomVolt = src.detcomVolt;
        dst.testPattern = src.testPattern;
        dst.intCap = src.intCap;
        dst.intMode = src.intMode;
        dst.orient = src.orient;
        dst.frameRate = src.frameRate;
        dst.integratePeriod = src.integratePeriod;

        // Inherited state is copied last through the superclass with the same pair.
        super.copy(src, dst);
    }
}
