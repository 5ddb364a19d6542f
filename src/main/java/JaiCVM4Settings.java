/*
 * Records the ON/OFF position of fourteen switches as booleans: ten named sw1_ and four named
 * sw501_, all OFF by default. Unlike the other state classes here, it extends CameraState
 * directly. The CameraState overloads of equals and copy check the runtime type and pass to typed
 * overloads. Those handle every switch and then defer to the superclass.
 */
import java.io.Serializable;

class JaiCVM4Settings extends CameraState implements Serializable {
	boolean sw1_1;
	boolean sw1_2;
	boolean sw1_3; 
	boolean sw1_4;
	boolean sw1_5;
	boolean sw1_6;
	boolean sw1_7;
	boolean sw1_8;
	boolean sw1_9;
	boolean sw1_0;
	boolean sw501_1;
	boolean sw501_2;
	boolean sw501_3;
	boolean sw501_4;
	public JaiCVM4Settings()
	{
		sw1_1 = false;
		sw1_2 = false;
		sw1_3 = false;
		sw1_4 = false;
		sw1_5 = false;
		sw1_6 = false;
		sw1_7 = false;
		sw1_8 = false;
		sw1_9 = false;
		sw1_0 = false;
		sw501_1 = false;
		sw501_2 = false;
		sw501_3 = false;
		sw501_4 = false;
	}

	/**
	 * Returns false for null or for any other CameraState subtype instead of throwing.
	 */
	public boolean equals( CameraState state )
	{
		if( state instanceof JaiCVM4Settings )
			return( equals( (JaiCVM4Settings)state ) );
		else
			return( false );
	}

	public boolean equals( JaiCVM4Settings state )
	{
		// A null argument here throws NullPointerException, because the fields are read directly.
		if(    sw1_1 == state.sw1_1 
			&& sw1_2 == state.sw1_2 
			&& sw1_3 == state.sw1_3 
			&& sw1_4 == state.sw1_4
			&& sw1_5 == state.sw1_5
			&& sw1_6 == state.sw1_6
			&& sw1_7 == state.sw1_7
			&& sw1_8 == state.sw1_8
			&& sw1_9 == state.sw1_9
			&& sw1_0 == state.sw1_0
			&& sw501_1 == state.sw501_1
			&& sw501_2 == state.sw501_2
			&& sw501_3 == state.sw501_3
			&& sw501_4 == state.sw501_4 )
		{
			return( super.equals( state ) );
		}
		else
			return( false );
	}

	public void copy( CameraState state1, CameraState state2 )
	{
		// Null or a mismatched subtype in either argument raises IllegalArgumentException. state1
		// is read, state2 is written, and this instance is left untouched.
		if( state1 instanceof JaiCVM4Settings &&
			state2 instanceof JaiCVM4Settings )
			copy( (JaiCVM4Settings)state1, (JaiCVM4Settings)state2 );
		else
			throw new IllegalArgumentException();
	}

	public void copy( JaiCVM4Settings state1, JaiCVM4Settings state2 )
	{
		state2.sw1_1 = state1.sw1_1;
		state2.sw1_2 = state1.sw1_2;
		state2.sw1_3 = state1.sw1_3;
		state2.sw1_4 = state1.sw1_4;
		state2.sw1_5 = state1.sw1_5;
		state2.sw1_6 = state1.sw1_6;
		state2.sw1_7 = state1.sw1_7;
		state2.sw1_8 = state1.sw1_8;
		state2.sw1_9 = state1.sw1_9;
		state2.sw1_0 = state1.sw1_0;
		state2.sw501_1 = state1.sw501_1;
		state2.sw501_2 = state1.sw501_2;
		state2.sw501_3 = state1.sw501_3;
		state2.sw501_4 = state1.sw501_4;
		super.copy( state1, state2 );
	}
}
