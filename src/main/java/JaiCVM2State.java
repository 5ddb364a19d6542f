/*
 * Holds a camera's settings, including a five-element burstExposure array, with defaults set in
 * the constructor, and lets callers compare, transfer and duplicate them. The CameraState
 * overloads of equals and copy test the runtime type and delegate to typed overloads. Those handle
 * each field declared here before passing the inherited fields to the superclass. copy fills the
 * destination's existing burstExposure array, and clone gives each duplicate its own array, so no
 * array is shared through a clone.
 */
import java.io.Serializable;

class JaiCVM2State extends JaiClass0State implements Serializable {
	public int       output;
	public int       bits;
	public int       monitor;
    public int       scanning;
    public int       aoiHeight;
    public int       aoiTop;
    public int       triggerMode;
	public double    exposure;
	public double[]  burstExposure;
    public int       LVAL;
    public int       triggerInput;
    public int       triggerPolarity;
	public int       sensorGate;
	public int       blackLevel;
	public int       gain;
	public int       gamma;
	public int       gainpot;
	public int       blackRightFine;
	public int       gainRightFine;
	public int       kneeOn;
	public int       knee;
	public int       kneeRightFine;
    public JaiCVM2State()
    {
		output = 49;
		bits = 10;
		monitor = 60;
		scanning = 102;
		aoiHeight = 1200;
		aoiTop = 1;
		triggerMode = 110;
		exposure = 30;
		// Exactly five entries are expected, because equals and copy read and write indices 0 to
		// 4. A shorter array makes them throw ArrayIndexOutOfBoundsException.
		burstExposure = new double[] { 1.0, 1.0, 1.0, 1.0, 1.0 };
		LVAL = 115;
		triggerInput = 76;
		triggerPolarity = 78;
		sensorGate = 0;
		blackLevel = 0;
		gain = 0;
		gamma = 1;
		gainpot = 0;
		blackRightFine = 0;
		gainRightFine = 0;
		kneeOn = 0;
		knee = 0;
		kneeRightFine = 0;
		// initmode and timeout are inherited fields; only their defaults are chosen here.
		initmode = 1;
		timeout = 1000;
	}

	public boolean equals( CameraState state )
	{
		if( state instanceof JaiCVM2State )
			return( equals( (JaiCVM2State)state ) );
		else
			return( false );
	}

	/**
	 * Doubles, including each burst entry, are compared with ==, so NaN never matches. A null
	 * argument throws NullPointerException instead of returning false.
	 */
	public boolean equals( JaiCVM2State state )
	{
		// check variables
		if(    output == state.output 
			&& bits == state.bits
			&& monitor == state.monitor
			&& scanning == state.scanning
			&& aoiHeight == state.aoiHeight
			&& aoiTop == state.aoiTop 
			&& triggerMode == state.triggerMode 
			&& exposure == state.exposure 
			&& burstExposure[0] == state.burstExposure[0] 
			&& burstExposure[1] == state.burstExposure[1] 
			&& burstExposure[2] == state.burstExposure[2] 
			&& burstExposure[3] == state.burstExposure[3] 
			&& burstExposure[4] == state.burstExposure[4] 
			&& LVAL == state.LVAL
			&& triggerInput == state.triggerInput 
			&& triggerPolarity == state.triggerPolarity 
            && sensorGate == state.sensorGate
            && blackLevel == state.blackLevel
			&& gain == state.gain 
			&& gamma == state.gamma 
			&& gainpot == state.gainpot 
			&& blackRightFine == state.blackRightFine 
			&& gainRightFine == state.gainRightFine 
			&& kneeOn == state.kneeOn 
			&& knee == state.knee 
			&& kneeRightFine == state.kneeRightFine )
			return( super.equals( state ) );
		else
			return( false );
	}

	public void copy( CameraState state1, CameraState state2 )
	{
		// Fails with IllegalArgumentException on null or another subtype. Values flow from state1
		// to state2, and this instance is not used.
		if( state1 instanceof JaiCVM2State &&
			state2 instanceof JaiCVM2State )
			copy( (JaiCVM2State)state1, (JaiCVM2State)state2 );
		else
			throw new IllegalArgumentException();
	}

	public void copy( JaiCVM2State state1, JaiCVM2State state2 )
	{
		state2.output = state1.output;
		state2.bits = state1.bits;
		state2.monitor = state1.monitor;
		state2.scanning = state1.scanning;
		state2.aoiHeight = state1.aoiHeight;
		state2.aoiTop = state1.aoiTop;
		state2.triggerMode = state1.triggerMode;
		state2.exposure = state1.exposure;
		// Element-wise writes leave state2 with its own array, so state2 must already hold an
		// array of at least five elements.
		state2.burstExposure[0] = state1.burstExposure[0];
		state2.burstExposure[1] = state1.burstExposure[1];
		state2.burstExposure[2] = state1.burstExposure[2];
		state2.burstExposure[3] = state1.burstExposure[3];
		state2.burstExposure[4] = state1.burstExposure[4];
		state2.LVAL = state1.LVAL;
		state2.triggerInput = state1.triggerInput;
		state2.triggerPolarity = state1.triggerPolarity;
		state2.sensorGate = state1.sensorGate;
		state2.blackLevel = state1.blackLevel;
		state2.gain = state1.gain;
		state2.gamma = state1.gamma;
		state2.gainpot = state1.gainpot;
		state2.blackRightFine = state1.blackRightFine;
		state2.gainRightFine = state1.gainRightFine;
		state2.kneeOn = state1.kneeOn;
		state2.knee = state1.knee;
		state2.kneeRightFine = state1.kneeRightFine;
		super.copy( state1, state2 );
	}

	public Object clone()
	{
		JaiCVM2State state = (JaiCVM2State)super.clone();
		// Gives the duplicate a separate array, so a later copy into either state does not change
		// the other's burst exposures.
		state.burstExposure = burstExposure.clone();
		return( state );
	}
}
