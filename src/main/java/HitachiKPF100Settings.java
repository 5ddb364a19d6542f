/*
 * Stores the positions of the camera's rear-panel switches (mode, FD, RM, the SDA bits, two
 * trigger flags) as a CameraState. equals and copy each cover all nine fields and then pass the
 * inherited part to CameraState. The CameraState overloads check both runtime types first, so only
 * matching settings objects are compared or copied.
 */
import java.io.Serializable;

// Hitachi KP-F100 switch settings

class HitachiKPF100Settings extends CameraState implements Serializable {

	// --- Instance Fields

	int mode	= 1;			// mode 1
	/**
	 * FD switch: true when it is on.
	 */
	boolean fd	= false;		// fd off
	/**
	 * RM switch; it starts on.
	 */
	boolean rm	= true;			// rm on
	/**
	 * First shutter bit; in the rear-panel view it is driven by the switch labelled A0.
	 */
	boolean sda0 = false;
	boolean sda1 = false;
	boolean sda2 = false;
	/**
	 * Fourth shutter bit; it takes part in equals and copy like the others.
	 */
	boolean sda3 = false;
	/**
	 * Trigger flags; the rear-panel view only highlights these and does not change them.
	 */
	boolean triga = false;
	boolean trigb = false;

	//-- toString ------------------------------------------------------------

	public String toString() {
		// Gives mode, fd, rm and sda0–sda3 in that order; the defaults print as
		// (1,false,true,false,false,false,false). The trigger flags are not included.
		return
			"("+
				mode+","+
				fd+","+
				rm+","+
				sda0+","+
				sda1+","+
				sda2+","+
				sda3+
			")";
	}

	//-- state comparisons ---------------------------------------------------

	public boolean equals(CameraState rhs0) {
		// A non-matching or null argument yields false instead of throwing.
		if (rhs0 instanceof HitachiKPF100Settings) {
			return equals((HitachiKPF100Settings) rhs0);
		} else {
			return false;
		}
	}

	public boolean equals(HitachiKPF100Settings rhs) {
		if (mode	!= rhs.mode) 	return false;
		if (fd		!= rhs.fd) 		return false;
		if (rm		!= rhs.rm) 		return false;
		if (sda0	!= rhs.sda0) 	return false;
		if (sda1	!= rhs.sda1) 	return false;
		if (sda2	!= rhs.sda2) 	return false;
		if (sda3	!= rhs.sda3) 	return false;
		if (triga	!= rhs.triga)	return false;
		if (trigb	!= rhs.trigb)	return false;
		// The switch fields all match, so the inherited state decides the result.
		return super.equals(rhs);
	}

	//-- copy ------------------------------------------------------------

	public void copy(CameraState rhs0, CameraState lhs0) {
		// Both objects must be this type, otherwise IllegalArgumentException is thrown and nothing
		// is copied.
		if ((rhs0 instanceof HitachiKPF100Settings) && (lhs0 instanceof HitachiKPF100Settings)) {
			copy((HitachiKPF100Settings) rhs0, (HitachiKPF100Settings) lhs0);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Copies from rhs into lhs, covering all nine fields, then copies the inherited state through
	 * CameraState.
	 */
	public void copy(HitachiKPF100Settings rhs, HitachiKPF100Settings lhs) {
		lhs.mode		= rhs.mode;
		lhs.fd			= rhs.fd;
		lhs.rm			= rhs.rm;
		lhs.sda0		= rhs.sda0;
		lhs.sda1		= rhs.sda1;
		lhs.sda2		= rhs.sda2;
		lhs.sda3		= rhs.sda3;
		lhs.triga		= rhs.triga;
		lhs.trigb		= rhs.trigb;
		super.copy(rhs, lhs);
	}

}
