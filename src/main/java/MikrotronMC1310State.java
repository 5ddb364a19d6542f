/*
 * Holds the settings of one camera model as plain public fields on top of the shared CameraState
 * fields. It supplies field-by-field equality, cloning and copying, and each of these finishes by
 * handing the inherited part to CameraState. The CameraState-typed equals and copy reach the typed
 * overloads only when the runtime types match.
 */
import java.io.Serializable;

/**
    State for devcon camera objects.
**/
class MikrotronMC1310State extends CameraState implements Serializable {

    /* State */
    public String id = "";
    /**
     * The area of interest defaults to a full 1280x1024 frame with its corner at 0,0.
     */
    public int aoiWidth = 1280, aoiHeight = 1024, aoiLeft = 0, aoiTop = 0;
    public int dataWidth = 690-170, binning = 257;

    /**
     * Sets the inherited timeout to 1000 after the base constructor has run, so this value
     * replaces the base default.
     */
    public MikrotronMC1310State() {
        super();
        timeout = 1000;
    }

    /** Equality operator. */
    public boolean equals(CameraState cs) {
        // Any other CameraState subclass gives false instead of a failed cast.
        if (cs instanceof MikrotronMC1310State) {
            return equals((MikrotronMC1310State)cs);
        } else {
            return false;
        }
    }

    /** Equality operator. */
    public boolean equals(MikrotronMC1310State cs) {
        if (!id.equals(cs.id)) return false;
        if (aoiWidth!=cs.aoiWidth || aoiHeight!=cs.aoiHeight) return false;
        if (aoiTop!=cs.aoiTop || aoiLeft!=cs.aoiLeft) return false;
        if (binning!=cs.binning) return false;
        if (dataWidth!=cs.dataWidth) return false;
        return super.equals(cs);
    }

    /** Clone operator. */
    public Object clone() {
        MikrotronMC1310State cr = (MikrotronMC1310State)super.clone();

        return cr;
    }

    /** Copy state s to c. */
    public void copy(CameraState s, CameraState c) {
        // Both arguments must be this class; mixing camera types raises IllegalArgumentException
        // rather than copying a partial state.
        if (s instanceof MikrotronMC1310State &&
            c instanceof MikrotronMC1310State) {
            copy((MikrotronMC1310State)s, (MikrotronMC1310State)c);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /** Copy state s to c. */
    public void copy(MikrotronMC1310State s, MikrotronMC1310State c) {
        c.id = s.id;
        c.aoiWidth = s.aoiWidth;
        c.aoiHeight = s.aoiHeight;
        c.aoiTop = s.aoiTop;
        c.aoiLeft = s.aoiLeft;
        c.dataWidth = s.dataWidth;
        c.binning = s.binning;
        super.copy(s,c);
    }
}
