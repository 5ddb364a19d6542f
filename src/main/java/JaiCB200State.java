/*
 * Holds one camera's settings as plain public fields with constructor defaults, and lets callers
 * compare and transfer them. The CameraState overloads of equals and copy check the runtime type
 * and hand off to the typed overloads. Those handle the fields declared here and then call the
 * superclass for the inherited ones.
 */
import java.io.Serializable;

class JaiCB200State extends JaiClass0State implements Serializable {
	public int bits;
	public int gain;
	public int black;
	public int binning;
	public int scanformat;
	public int triggerMode;
	public int triggerInput;
	public int triggerPolarity;
	public double exposure;
	public JaiCB200State()
	{
		bits = 10;
		gain = 0;
		black = 0;
		binning = 257;
		scanformat = 1236;
		triggerMode = 110;
		triggerInput = 76;
		triggerPolarity = 78;
		exposure = 0;
		// timeout is inherited; this class only picks its default.
		timeout = 1000;
	}

	public boolean equals( CameraState state )
	{
		if( state instanceof JaiCB200State )
			return( equals( (JaiCB200State)state ) );
		else
			return( false );
	}

	/**
	 * Compares exactly, and the double exposure uses ==, so NaN never matches. A null argument
	 * throws NullPointerException, unlike the CameraState overload, which returns false.
	 */
	public boolean equals( JaiCB200State state )
	{
		// check variables
		if(    bits == state.bits 
			&& binning == state.binning 
			&& scanformat == state.scanformat 
			&& triggerMode == state.triggerMode
			&& triggerInput == state.triggerInput
			&& triggerPolarity == state.triggerPolarity
			&& gain == state.gain
			&& black == state.black
			&& exposure == state.exposure )
			return( super.equals( state ) );
		else
			return( false );
	}

	public void copy( CameraState state1, CameraState state2 )
	{
		// Null or any other subtype fails instanceof and raises IllegalArgumentException. Data
		// flows from state1 into state2, and this instance is never read.
		if( state1 instanceof JaiCB200State &&
			state2 instanceof JaiCB200State )
			copy( (JaiCB200State)state1, (JaiCB200State)state2 );
		else
			throw new IllegalArgumentException();
	}

	public void copy( JaiCB200State state1, JaiCB200State state2 )
	{
		state2.bits = state1.bits;
		state2.binning = state1.binning;
		state2.scanformat = state1.scanformat;
		state2.triggerMode = state1.triggerMode;
		state2.triggerInput = state1.triggerInput;
		state2.triggerPolarity = state1.triggerPolarity;
		state2.gain = state1.gain;
		state2.black = state1.black;
		state2.exposure = state1.exposure;
		super.copy( state1, state2 );
	}

	public Object clone()
	{
		// Every field declared here is a primitive, so nothing needs deeper copying after
		// super.clone.
		return( (JaiCB200State)super.clone() );
	}
}
