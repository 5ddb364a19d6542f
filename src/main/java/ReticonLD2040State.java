/*
 * Carries the camera state with no fields of its own. Equality, cloning and copying delegate to
 * CameraState, with type checks so that only two ReticonLD2040State objects compare equal or copy.
 */
import java.io.Serializable;

class ReticonLD2040State extends CameraState implements Serializable {

	public ReticonLD2040State() { }

	public boolean equals(CameraState cameraState) {
		if (cameraState instanceof ReticonLD2040State) {
			return equals((ReticonLD2040State)cameraState);
		} else {
			return false;
		}
	}

	public boolean equals(ReticonLD2040State that) {
		return super.equals(that);
	}

	public Object clone() {
		return (ReticonLD2040State) super.clone();
	}

	public void copy(CameraState f, CameraState t) {
		if (!(f instanceof ReticonLD2040State) ||
			!(t instanceof ReticonLD2040State)) {
			// Thrown when either argument is another CameraState type.
			throw new IllegalArgumentException();
		}
		copy((ReticonLD2040State)f, (ReticonLD2040State)t);
	}

	public void copy(ReticonLD2040State from, ReticonLD2040State to) {
		super.copy(from, to);
	}
}
