/*
 * Holds the FC1500 settings that the control panel edits, downloads and uploads, on top of the
 * class-1 base state. Shutter mode and range hold character codes, decimation and binning hold
 * packed factors in which 257 means 1 × 1, and the four levels hold plain integers. equals and
 * copy cover every field and then defer to the superclass.
 */
import java.io.Serializable;

class TakenakaFC1500State extends TakenakaClass1State implements Serializable {
	public int shutterMode = 'M';
	public int shutterRange = 'H';
	/**
	 * Lies inside the range setMuiConstraints allows for range H, so it survives the first clamp
	 * unchanged.
	 */
	public double shutterPeriod = 100.0;
	public int decimation = 257;
	public int binning = 257;
	public int gain = 0;			// 0 .. 255
	public int offset = 0;			// 0 .. 255
	public int whiteclip = 0;		// 0 .. 255
	public int setup = 0;			// 0 .. 255

//----------------------------------------------------------------

	public TakenakaFC1500State() {
		initmode = 1;
	}

//----------------------------------------------------------------

	public boolean equals(CameraState state) {
		// Any CameraState that is not a TakenakaFC1500State compares unequal.
		if (state instanceof TakenakaFC1500State) {
			return (equals((TakenakaFC1500State) state));
		}
		return (false);
	}

//----------------------------------------------------------------

	public boolean equals(TakenakaFC1500State state) {
		// Periods are compared as exact doubles.
		return (shutterMode == state.shutterMode
			&& shutterRange == state.shutterRange
			&& shutterPeriod == state.shutterPeriod
			&& decimation == state.decimation
			&& binning == state.binning
			&& gain == state.gain
			&& offset == state.offset
			&& whiteclip == state.whiteclip
			&& setup == state.setup
			&& super.equals(state));
	}

//----------------------------------------------------------------

	public void copy(CameraState src, CameraState dst) {
		// Mismatched or other state types throw IllegalArgumentException instead of copying only
		// some fields.
		if (src instanceof TakenakaFC1500State &&
			dst instanceof TakenakaFC1500State) {
			copy((TakenakaFC1500State) src, (TakenakaFC1500State) dst);
		} else {
			throw new IllegalArgumentException();
		}
	}

//----------------------------------------------------------------

	public void copy(TakenakaFC1500State src, TakenakaFC1500State dst) {
		dst.shutterMode = src.shutterMode;
		dst.shutterRange = src.shutterRange;
		dst.shutterPeriod = src.shutterPeriod;
		dst.decimation = src.decimation;
		dst.binning = src.binning;
		dst.gain = src.gain;
		dst.offset = src.offset;
		dst.whiteclip = src.whiteclip;
		dst.setup = src.setup;
		super.copy(src, dst);
	}
}
