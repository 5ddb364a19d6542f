/*
 * Holds gain, sync, mode, shutter and partial-scan settings as a CameraState, with field-by-field
 * equality and copying that also defer to the base class.
 */
import java.io.Serializable;

class ToshibaIKSX1Settings extends CameraState
	implements Serializable
	{
	int gain;
	int sync;
	int mode;
	int shutter;
	int partialScan;
	int partialScanning;

	ToshibaIKSX1Settings()
		{
		gain = 0;
		// sync and mode hold character-based codes rather than small indices, and equals compares
		// those codes directly.
		sync = (int)'D';
		mode = IntX.CC('I','S');
		shutter = 15;
		partialScan = 700;
		partialScanning = 0;
		}
	/**
	 * Any other CameraState type compares unequal, even when the base fields match.
	 */
	public boolean
	equals(CameraState state)
		{
		if(state instanceof ToshibaIKSX1Settings)
			return equals((ToshibaIKSX1Settings)state);
		return false;
		}
	public boolean
	equals(ToshibaIKSX1Settings state)
		{
		return
			gain == state.gain &&
			sync == state.sync &&
			mode == state.mode &&
			shutter == state.shutter &&
			partialScan == state.partialScan &&
			partialScanning == state.partialScanning &&
			super.equals(state);
		}
	/**
	 * Copies state0 into state1, then lets the base class copy its own fields; throws
	 * IllegalArgumentException unless both are ToshibaIKSX1Settings.
	 */
	public void
	copy(CameraState state0, CameraState state1)
		{
		if(state0 instanceof ToshibaIKSX1Settings && state1 instanceof ToshibaIKSX1Settings)
			copy((ToshibaIKSX1Settings)state0,(ToshibaIKSX1Settings)state1);
		else
			throw new IllegalArgumentException();
		}
	public void
	copy(ToshibaIKSX1Settings astate0, ToshibaIKSX1Settings astate1)
		{
		astate1.gain = astate0.gain;
		astate1.sync = astate0.sync;
		astate1.mode = astate0.mode;
		astate1.shutter = astate0.shutter;
		astate1.partialScan = astate0.partialScan;
		astate1.partialScanning = astate0.partialScanning;
		super.copy(astate0,astate1);
		}
	}
