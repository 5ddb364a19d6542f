/*
 * State for the TM-1020 that adds no fields: the constructor sets initmode 1 and pause 250, and
 * equals and copy narrow CameraState to this type and defer to PulnixClass1State. equals returns
 * false for other types, but copy throws IllegalArgumentException.
 */
import java.io.Serializable;

class PulnixTM1020State extends PulnixClass1State implements Serializable {
	public PulnixTM1020State() {
		initmode = 1;
		pause = 250;
	}

	public boolean equals(CameraState x) {
		if (x instanceof PulnixTM1020State) return equals((PulnixTM1020State) x);
		else return false;
	}

	public boolean equals(PulnixTM1020State x) {
		return super.equals(x);
	};

	public void copy(
		CameraState src,
		CameraState dst) {
		if (src instanceof PulnixTM1020State && dst instanceof PulnixTM1020State)
			copy((PulnixTM1020State) src, (PulnixTM1020State) dst);
		else throw new IllegalArgumentException();
	};

	public void copy(
		PulnixTM1020State src,
		PulnixTM1020State dst) {
		super.copy(src, dst);
	}
}
