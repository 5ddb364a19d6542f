/*
 * Uses the class-1 camera state unchanged and adds no fields. Its equals and copy only narrow the
 * type check, so these overloads reject states of sibling classes such as AdimecOpal1000State.
 */
import java.io.Serializable;

/**
 * Camera and module state for the Adimec TMX6 camera.
 * 
 */
class AdimecTMX6State extends AdimecClass1State implements Serializable {
    public AdimecTMX6State() {
	initmode = 1;
    }

    public boolean equals(CameraState s) {
	if (s instanceof AdimecTMX6State)
	    return equals((AdimecTMX6State) s);
	return false;
    }

    public boolean equals(AdimecTMX6State o) {
	return super.equals(o);
    }

    public void copy(CameraState s, CameraState o) {
	if (s instanceof AdimecTMX6State && o instanceof AdimecTMX6State)
	    copy((AdimecTMX6State) s, (AdimecTMX6State) o);
	else
	    throw new IllegalArgumentException();
    }

    public void copy(AdimecTMX6State s, AdimecTMX6State o) {
	super.copy(s, o);
    }
}
