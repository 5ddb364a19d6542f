/*
 * Holds one camera's adjustable values (video mode, shutter, gain, black level, binning, trigger)
 * on top of the shared CameraState fields. Typed equals and copy handle this class's own fields,
 * then defer to CameraState for the inherited ones. The overloads that take CameraState check the
 * runtime type before dispatching to them.
 */
import java.io.Serializable;

//---------------------------------------------------------------------------
// HitachiKPF100AState
//---------------------------------------------------------------------------

class HitachiKPF100AState extends CameraState implements Serializable {

	// --- Instance Fields

	public int videoMode		= IntX.CC('s','o');
	/**
	 * A plain default; this class puts no range check on it or on the other ints.
	 */
	public int videoShutter		= 30;
	public int coarseGain		= 0;
	public int fineGain			= 0;
	public int blackLevel		= 16;
	public int binning			= 257;
	public int videoTrigger		= 0;

	// --- Constructors --------------------------------------------------------

	public HitachiKPF100AState() {
		// Sets the inherited initmode field to 1 for every new instance.
		initmode 		= 1;
	}

	// --- equals --------------------------------------------------------------

	public boolean equals(CameraState rhs0) {
		// Any other CameraState subtype, or null, compares unequal instead of throwing.
		if (rhs0 instanceof HitachiKPF100AState) {
			return equals((HitachiKPF100AState) rhs0);
		} else {
			return false;
		}
	}

	public boolean equals(HitachiKPF100AState rhs) {
		if (videoMode 		!= rhs.videoMode)		return false;
		if (videoShutter 	!= rhs.videoShutter)	return false;
		if (videoTrigger	!= rhs.videoTrigger)	return false;
		if (coarseGain	 	!= rhs.coarseGain)		return false;
		if (fineGain	 	!= rhs.fineGain)		return false;
		if (blackLevel	 	!= rhs.blackLevel)		return false;
		if (binning			!= rhs.binning)			return false;
		// Own fields match, so the result now depends on the inherited fields.
		return super.equals(rhs);
	}

	// --- Copy ----------------------------------------------------------------

	public void copy(CameraState rhs0, CameraState lhs0) {
		// Both arguments must be this type; a mix of types throws IllegalArgumentException rather
		// than half-copying.
		if ((rhs0 instanceof HitachiKPF100AState) && (lhs0 instanceof HitachiKPF100AState)) {
			copy((HitachiKPF100AState) rhs0, (HitachiKPF100AState) lhs0);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * rhs is the source and lhs the destination; only lhs is written.
	 */
	public void copy(HitachiKPF100AState rhs, HitachiKPF100AState lhs) {
		lhs.videoMode 		= rhs.videoMode;
		lhs.videoShutter	= rhs.videoShutter;
		lhs.videoTrigger	= rhs.videoTrigger;
		lhs.coarseGain 		= rhs.coarseGain;
		lhs.fineGain 		= rhs.fineGain;
		lhs.blackLevel 		= rhs.blackLevel;
		lhs.binning			= rhs.binning;
		// Copies the inherited CameraState fields after the subclass fields.
		super.copy(rhs, lhs);
	}

}
