/*
 * Holds a camera's settings, including three-element arrays for exposure and knee values, and lets
 * callers compare, transfer and duplicate them. The CameraState overloads of equals and copy test
 * the runtime type and delegate to the typed overloads. Those handle each field declared here and
 * then defer to the superclass. The arrays need care: copy writes into the destination's existing
 * arrays element by element, and clone gives the duplicate its own arrays, so later copies into
 * one state do not show up in the other.
 */
import java.io.Serializable;

class JaiCVL107State extends JaiClass0State implements Serializable {
	public int   bits;
	public int   binning;
	public int   testpattern;
	public int   triggerMode;
	public int   triggerInput;
	public int   triggerOrigin;
	public int   triggerPolarity;
	public int   gainall;
	public int   gainred;
	public int   gainblu;
	public int   blackall;
	public int   blackred;
	public int   blackblu;
	public double linerate;
	public double expgang;
	public double[] exprgb;
	/**
	 * knee is not set in the constructor, so it starts at Java's default of 0.
	 */
	public int   knee;
	public int[] kneeslope;
	public int[] kneepoint;
	public int   autoLinerateRef;
	public int   whitebalance;
	public int   shadingCorrection;
	public int   gainCorrection;
	public int   blackCorrection;
	public JaiCVL107State()
	{
		bits = 30;
		binning = 257;
		testpattern = 0;
		triggerMode = 110;
		triggerInput = 76;
		triggerOrigin = 105;
		triggerPolarity = 78;
		gainall = 0;
		gainred = 0;
		gainblu = 0;
		blackall = 0;
		blackred = 0;
		blackblu = 0;
		linerate = 1;
		expgang = 0;
		// equals, copy and clone all assume these arrays exist and hold at least three elements. A
		// shorter array makes equals or copy throw ArrayIndexOutOfBoundsException.
		exprgb = new double[] { 0, 0, 0 };
		kneeslope = new int[] { 0, 0, 0 };
		kneepoint = new int[] { 0, 0, 0 };
		autoLinerateRef = 0;
		whitebalance = 0;
		shadingCorrection = 0;
		gainCorrection = 0;
		blackCorrection = 0;
		timeout = 1000;
	}

	public boolean equals( CameraState state )
	{
		if( state instanceof JaiCVL107State )
			return( equals( (JaiCVL107State)state ) );
		else
			return( false );
	}

	public boolean equals( JaiCVL107State state )
	{
		// Doubles are compared with ==, so NaN never matches and even the smallest difference
		// counts. Arrays are compared element by element, not by reference, and a null argument
		// throws NullPointerException.
		if(    bits == state.bits 
			&& binning == state.binning
			&& testpattern == state.testpattern
			&& triggerMode == state.triggerMode 
			&& triggerInput == state.triggerInput 
			&& triggerOrigin == state.triggerOrigin 
			&& triggerPolarity == state.triggerPolarity 
			&& gainall == state.gainall 
			&& gainred == state.gainred 
			&& gainblu == state.gainblu 
			&& blackall == state.blackall 
			&& blackred == state.blackred 
			&& blackblu == state.blackblu 
			&& linerate == state.linerate 
			&& expgang == state.expgang 
			&& exprgb[0] == state.exprgb[0] 
			&& exprgb[1] == state.exprgb[1] 
			&& exprgb[2] == state.exprgb[2] 
			&& knee == state.knee 
			&& kneepoint[0] == state.kneepoint[0] 
			&& kneepoint[1] == state.kneepoint[1] 
			&& kneepoint[2] == state.kneepoint[2] 
			&& kneeslope[0] == state.kneeslope[0] 
			&& kneeslope[1] == state.kneeslope[1] 
			&& kneeslope[2] == state.kneeslope[2] 
			&& autoLinerateRef == state.autoLinerateRef 
			&& whitebalance == state.whitebalance 
			&& shadingCorrection == state.shadingCorrection 
			&& gainCorrection == state.gainCorrection 
			&& blackCorrection == state.blackCorrection )
		{
			return( super.equals( state ) );
		}
		else
			return( false );
	}

	public void copy( CameraState state1, CameraState state2 )
	{
		// Null or a different subtype in either position raises IllegalArgumentException. state1
		// is the source and state2 the destination, and this instance is not read.
		if(    state1 instanceof JaiCVL107State
			&& state2 instanceof JaiCVL107State )
			copy( (JaiCVL107State)state1, (JaiCVL107State)state2 );
		else
			throw new IllegalArgumentException();
	}

	public void copy( JaiCVL107State state1, JaiCVL107State state2 )
	{
		state2.bits = state1.bits;
		state2.binning = state1.binning;
		state2.testpattern = state1.testpattern;
		state2.triggerMode = state1.triggerMode;
		state2.triggerInput = state1.triggerInput;
		state2.triggerOrigin = state1.triggerOrigin;
		state2.triggerPolarity = state1.triggerPolarity;
		state2.gainall = state1.gainall;
		state2.gainred = state1.gainred;
		state2.gainblu = state1.gainblu;
		state2.blackall = state1.blackall;
		state2.blackred = state1.blackred;
		state2.blackblu = state1.blackblu;
		state2.linerate = state1.linerate;
		state2.expgang = state1.expgang;
		// Writes into state2's own array instead of assigning state1's reference, so this copy
		// never makes the two states share an array.
		state2.exprgb[0] = state1.exprgb[0];
		state2.exprgb[1] = state1.exprgb[1];
		state2.exprgb[2] = state1.exprgb[2];
		state2.knee = state1.knee;
		state2.kneepoint[0] = state1.kneepoint[0];
		state2.kneepoint[1] = state1.kneepoint[1];
		state2.kneepoint[2] = state1.kneepoint[2];
		state2.kneeslope[0] = state1.kneeslope[0];
		state2.kneeslope[1] = state1.kneeslope[1];
		state2.kneeslope[2] = state1.kneeslope[2];
		state2.autoLinerateRef = state1.autoLinerateRef;
		state2.whitebalance = state1.whitebalance;
		state2.shadingCorrection = state1.shadingCorrection;
		state2.gainCorrection = state1.gainCorrection;
		state2.blackCorrection = state1.blackCorrection;
		super.copy( state1, state2 );
	}

	public Object clone()
	{
		JaiCVL107State state = (JaiCVL107State)super.clone();
		// Gives the duplicate separate arrays, so a later copy into either state leaves the
		// other's array values untouched.
		state.exprgb = exprgb.clone();
		state.kneeslope = kneeslope.clone();
		state.kneepoint = kneepoint.clone();
		return( state );
	}
}
