/*
 * Holds a camera's shutter, gain, trigger, scan and related settings as public fields with
 * constructor defaults, and lets callers compare and transfer them. The CameraState overloads of
 * equals and copy check the runtime type and forward to typed overloads. Those cover each of the
 * twenty fields declared here and then let the superclass handle the inherited ones. All these
 * fields are primitives, so copying them is plain assignment.
 */
import java.io.Serializable;

class JaiCVM4State extends JaiClass0State implements Serializable {
	public int       shutter;
	public int       gain;
	public int       gainpot;
	public int       whiteLevel;
	public int       blackLevel;
	public int       smearReduction;
	public int       enableOutputPolarity;
	public int       frameDelayReadout;
	public int       partialScan;

	public int       trigger;
	public int       fenPolarity;
	public int       triggerPolarity;
	public int       triggerSelection;
	public int       hirose4;
	public int       hirose9;
	public int       multiTriggers;
	public int       binning;
	public double    exposure;
	public int       resetContTrigger;
	public int       accumulation;

	public JaiCVM4State()
	{
		shutter = 24;
		gain = 0;
		gainpot = 0;
		whiteLevel = 0;
		blackLevel = 0;
		smearReduction = 0;
		enableOutputPolarity = 80;
		frameDelayReadout = 0;
		partialScan = 83887104;
		trigger = 99;
		fenPolarity = 78;
		triggerPolarity = 78;
		triggerSelection = 76;
		hirose4 = 0;
		hirose9 = 0;
		multiTriggers = 0;
		binning = 257;
		// The literal is exactly the double result of 1000.0 / 24. Since equals uses ==, any value
		// that differs from it by even one bit will not match.
		exposure = 41.666666666666664;
		resetContTrigger = 0;
		accumulation = 0;
		// Sets only the inherited initmode default; timeout is left as the superclass constructor
		// leaves it.
		initmode = 1;
	}

	public boolean equals( CameraState state )
	{
		if( state instanceof JaiCVM4State )
			return( equals( (JaiCVM4State)state ) );
		else
			return( false );
	}

	/**
	 * The fields are tested in a different order from their declarations, so a new field must be
	 * added both to this test and to the typed copy. A null argument throws NullPointerException.
	 */
	public boolean equals( JaiCVM4State state )
	{
		// check variables
		if(    shutter == state.shutter 
			&& gain == state.gain 
			&& gainpot == state.gainpot
			&& whiteLevel == state.whiteLevel
			&& blackLevel == state.blackLevel
			&& partialScan == state.partialScan
			&& smearReduction == state.smearReduction
			&& enableOutputPolarity == state.enableOutputPolarity
			&& frameDelayReadout == state.frameDelayReadout
			&& trigger == state.trigger
			&& fenPolarity == state.fenPolarity
			&& binning == state.binning
			&& hirose4 == state.hirose4
			&& hirose9 == state.hirose9
			&& exposure == state.exposure
			&& resetContTrigger == state.resetContTrigger
			&& accumulation == state.accumulation
			&& multiTriggers == state.multiTriggers
			&& triggerPolarity == state.triggerPolarity
			&& triggerSelection == state.triggerSelection )
			return( super.equals( state ) );
		else
			return( false );
	}

	public void copy( CameraState state1, CameraState state2 )
	{
		// Null or a mismatched subtype raises IllegalArgumentException. Values move from state1 to
		// state2, and this instance is not read.
		if( state1 instanceof JaiCVM4State &&
			state2 instanceof JaiCVM4State )
			copy( (JaiCVM4State)state1, (JaiCVM4State)state2 );
		else
			throw new IllegalArgumentException();
	}

	public void copy( JaiCVM4State state1, JaiCVM4State state2 )
	{
		state2.shutter = state1.shutter;
		state2.gain = state1.gain;
		state2.gainpot = state1.gainpot;
		state2.whiteLevel = state1.whiteLevel;
		state2.blackLevel = state1.blackLevel;
		state2.partialScan = state1.partialScan;
		state2.smearReduction = state1.smearReduction;
		state2.enableOutputPolarity = state1.enableOutputPolarity;
		state2.frameDelayReadout = state1.frameDelayReadout;
		state2.trigger = state1.trigger;
		state2.binning = state1.binning;
		state2.hirose4 = state1.hirose4;
		state2.hirose9 = state1.hirose9;
		state2.exposure = state1.exposure;
		state2.multiTriggers = state1.multiTriggers;
		state2.fenPolarity = state1.fenPolarity;
		state2.triggerPolarity = state1.triggerPolarity;
		state2.triggerSelection = state1.triggerSelection;
		state2.resetContTrigger = state1.resetContTrigger;
		state2.accumulation = state1.accumulation;
		super.copy( state1, state2 );
	}
}
