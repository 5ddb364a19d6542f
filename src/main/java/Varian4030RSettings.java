/*
 * Holds a Varian 4030R's two integration settings, extint and frametime, on top of CameraState.
 * Its type-checked equals and copy handle these two fields and then pass on to the superclass. A
 * new instance has extint 101 and frametime 0. A mismatched type makes equals return false and
 * copy throw IllegalArgumentException.
 */
import java.io.Serializable;

/**
*  Settings of a Varian 4030R camera.
*/

class Varian4030RSettings extends CameraState implements Serializable {

	//integration controls
	int extint;
	int frametime;

	public Varian4030RSettings() {
		super();
		extint = 101;
		frametime = 0;
	}

	public boolean equals(CameraState n) {
		if (n instanceof Varian4030RSettings)
			return equals((Varian4030RSettings) n);
		else
			return false;
	}

	public boolean equals(Varian4030RSettings n) {
		if  ((extint != n.extint)
				|| (frametime != n.frametime)) return false;
		return super.equals(n);
	}

	public void copy(CameraState f, CameraState t) {
		if (f instanceof Varian4030RSettings && t instanceof Varian4030RSettings)
			copy((Varian4030RSettings) f, (Varian4030RSettings) t);
		else throw new IllegalArgumentException();
	}
	public void copy(Varian4030RSettings f, Varian4030RSettings t) {

		t.extint = f.extint;
		t.frametime = f.frametime;

		super.copy(f, t);
	}
}
