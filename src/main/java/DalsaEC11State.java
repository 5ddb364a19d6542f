/*
 * Extends the class-1 state with line-camera settings such as binning, evaluation thresholds,
 * video and sync modes, line rate, offsets and gain. Several modes are stored as character codes
 * in int fields. equals and copy handle these fields first and then call the DalsaClass1State
 * versions through super.
 */
import java.io.Serializable;

class DalsaEC11State extends DalsaClass1State implements Serializable {

// Image Format
	public int binning = 257;

// Evaluation Ops
	public int eols = 0;
	public int pretrigger = 0;
	public int lowerthreshold = 0;
	public int upperthreshold = 255;

// Line Camera Ops
	public int videomode = 'u';
	public int syncmode = 'i';
	public int rclk = 0x14;
	public int scandirection = 'f';
	public double linerate = 3500.0;

	// Analog Mode
	public int backgroundsubtract = 0;
	public int analogoffset = 0;
	
	// Digital Mode
	public int digitaloffset = 0;
	public double gain=0;
	public int synccounter=0;

	public DalsaEC11State() {}
	
	public boolean equals(CameraState state) {
		
		if(state instanceof DalsaEC11State)
		return equals((DalsaEC11State)state);
		return false;
	}

	/**
	 * gain and linerate are doubles compared with ==, so a NaN in either makes a state unequal
	 * even to its own copy. Because state is typed DalsaEC11State, super.equals(state) picks the
	 * DalsaClass1State string comparison rather than the type-testing overload.
	 */
	public boolean equals(DalsaEC11State state) {

		return binning == state.binning
				&& eols == state.eols
				&& pretrigger == state.pretrigger
				&& videomode == state.videomode
				&& syncmode == state.syncmode
				&& gain == state.gain
				&& rclk == state.rclk
				&& linerate == state.linerate
				&& backgroundsubtract == state.backgroundsubtract
				&& scandirection == state.scandirection
				&& analogoffset == state.analogoffset
				&& digitaloffset == state.digitaloffset
				&& synccounter == state.synccounter
				&& lowerthreshold == state.lowerthreshold
				&& upperthreshold == state.upperthreshold
				&& super.equals(state);

	}

	public Object clone() {
		Object obj = null;
		obj = super.clone();
		return obj;
	}
	
	
	/**
	 * Overrides the parent's dispatcher with a stricter test. Copying between a DalsaEC11State and
	 * any other DalsaClass1State subtype throws IllegalArgumentException.
	 */
	public void copy(CameraState s, CameraState d) {
		if(!(s instanceof DalsaEC11State) || !(d instanceof DalsaEC11State))
			throw new IllegalArgumentException();
			copy((DalsaEC11State)s,(DalsaEC11State)d);
	}
	
	public void copy(DalsaEC11State s, DalsaEC11State d) {

		d.binning = s.binning;

		d.eols = s.eols;
		d.pretrigger = s.pretrigger;

		d.videomode = s.videomode;
		d.syncmode = s.syncmode;
		d.gain = s.gain;
		d.rclk = s.rclk;
		d.linerate = s.linerate;

		d.backgroundsubtract = s.backgroundsubtract;
		d.scandirection = s.scandirection;
		d.analogoffset = s.analogoffset;
		d.digitaloffset = s.digitaloffset;
		d.synccounter = s.synccounter;
		d.lowerthreshold = s.lowerthreshold;
		d.upperthreshold = s.upperthreshold;

		// Resolves at compile time to copy(DalsaClass1State, DalsaClass1State), so the inherited
		// strings are copied without repeating the type check.
		super.copy(s, d);

	}
}
