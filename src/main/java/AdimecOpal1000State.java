/*
 * Adds lookup-table load settings to the shared class-1 camera state and extends its equality and
 * copying. Cloning is inherited, and that clone already duplicates the parent's arrays.
 */
import java.io.Serializable;

/**
 * Common camera and module state for the Adimec Opal_1000 camera.
 * 
 */
class AdimecOpal1000State extends AdimecClass1State implements Serializable {
    public AdimecOpal1000State() {
	initmode = 1;
    }

    public int lutload = 0;
    public double lutloadgamma = .45;
    public String lutloadexp = "4095-C";

    public boolean equals(CameraState s) {
	if (s instanceof AdimecOpal1000State)
	    return equals((AdimecOpal1000State) s);
	return false;
    }

	/**
	 * Checks the three fields added here, then the class-1 fields through the superclass.
	 */
	public boolean equals(AdimecOpal1000State s) {
		if (!lutloadexp.equals(s.lutloadexp))
		    return false;

		if (lutload != s.lutload || lutloadgamma != s.lutloadgamma)
		    return false;

	return super.equals(s);
    }

    /**
     * A plain AdimecClass1State argument is rejected with IllegalArgumentException.
     */
    public void copy(CameraState s, CameraState o) {
	if (s instanceof AdimecOpal1000State && o instanceof AdimecOpal1000State)
	    copy((AdimecOpal1000State) s, (AdimecOpal1000State) o);
	else
	    throw new IllegalArgumentException();
    }

    public void copy(AdimecOpal1000State s, AdimecOpal1000State o) {
	o.lutload = s.lutload;
	o.lutloadgamma = s.lutloadgamma;
	o.lutloadexp = s.lutloadexp;
	super.copy(s, o);
    }
}
