/*
 * Holds the CIS camera's trigger mode, line rate, exposure and test pattern on top of CameraState,
 * with field-by-field equality and copying that also defer to the base class.
 */
import java.io.Serializable;

class TichawaCISState extends CameraState
	implements Serializable
	{
	/**
	 * Stores a character code, 'f' or 't', matching the list items in the control.
	 */
	public int triggermode	= (int)'f';
	public double linerate	= 0.1;
	public double exposure	= 5.;
	public int testpattern	= 0;

	public TichawaCISState()
		{ throttle = 50; }
	public boolean
	equals(CameraState state)
		{
		if(state instanceof TichawaCISState)
			return equals((TichawaCISState)state);
		return false;
		}
	/**
	 * Doubles compare with ==, so any difference in linerate or exposure counts as a change.
	 */
	public boolean
	equals(TichawaCISState state)
		{
		return triggermode	== state.triggermode	&&
			linerate	== state.linerate		&&
			exposure	== state.exposure		&&
			testpattern	== state.testpattern	&&
			super.equals(state);
		}
	public Object
	clone()
		{
		return (TichawaCISState)super.clone();
		}
	/**
	 * Copies state0 into state1, and throws IllegalArgumentException unless both are
	 * TichawaCISState.
	 */
	public void
	copy(CameraState state0, CameraState state1)
		{
		if(state0 instanceof TichawaCISState && state1 instanceof TichawaCISState)
			copy((TichawaCISState)state0,(TichawaCISState)state1);
		else
			throw new IllegalArgumentException();
		}
	public void
	copy(TichawaCISState astate0, TichawaCISState astate1)
		{
		astate1.triggermode		= astate0.triggermode;
		astate1.linerate		= astate0.linerate;
		astate1.exposure		= astate0.exposure;
		astate1.testpattern		= astate0.testpattern;

		super.copy(astate0,astate1);
		}
	}
