/*
 * Carries no fields of its own, so equality and copying defer entirely to CameraState. The typed
 * overloads only check that both sides are this class, and copy throws IllegalArgumentException
 * otherwise.
 */
import java.io.Serializable;

class HanVisionSolo11State extends CameraState implements Serializable {

	public HanVisionSolo11State() {}

	public boolean equals (CameraState s) {
		if (s instanceof HanVisionSolo11State)
			return equals ((HanVisionSolo11State) s);
		return false;
	}

	public boolean equals (HanVisionSolo11State s) {
		return super.equals (s);
	}

	public void copy (CameraState ss, CameraState ds) {
		if (ss instanceof HanVisionSolo11State && ds instanceof HanVisionSolo11State)
			copy ((HanVisionSolo11State) ss, (HanVisionSolo11State) ds);
		else
			throw new IllegalArgumentException();
	}

	public void copy (HanVisionSolo11State s, HanVisionSolo11State d) {
		super.copy (s, d);
	}

}
