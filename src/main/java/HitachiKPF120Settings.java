/*
 * Holds the KP-F120 state as a remote value and two mode digits. Equality and copying include
 * these fields and then chain to CameraState for its own.
 */
import java.io.Serializable;

class HitachiKPF120Settings extends CameraState implements Serializable {
	int remote=1;
	int mode1=0,mode2=0;

	@Override
	public boolean equals(CameraState s) {
		// A null argument or any other subclass fails the instanceof check and compares unequal.
		if (s instanceof HitachiKPF120Settings) return equals((HitachiKPF120Settings)s);
		return false;
	}
	public boolean equals(HitachiKPF120Settings s) {
		// Compares this class's fields first and asks the superclass only when all three match.
		if (	remote==s.remote && mode1==s.mode1 && mode2==s.mode2)
			return super.equals(s);
		return false;
	}
	@Override
	public void copy(CameraState from,CameraState to) {
		if (from instanceof HitachiKPF120Settings && to instanceof HitachiKPF120Settings) {
			copy((HitachiKPF120Settings)from,(HitachiKPF120Settings)to);
			return;
		}
		// Rejects a mismatched pair, including null, instead of copying only part of it.
		throw new IllegalArgumentException();
	}
	public void copy(HitachiKPF120Settings from,HitachiKPF120Settings to) {
		to.remote=from.remote;
		to.mode1=from.mode1;
		to.mode2=from.mode2;
		super.copy(from,to);
	}
}
