/*
 * Holds one camera's settings and identification: gain, anti-bloom, readout, sync and SMA mode
 * codes, pixel offset, and two periods in seconds. The constructor sets defaults that match the
 * control panel's choices. equals and copy cover all ten fields and then defer to CameraState.
 * Their CameraState overloads check the runtime type first.
 */
import java.io.Serializable;

class SMD64K1MState extends CameraState implements Serializable
{
	public int cameraType;
	public int firmwareRev;
	public int videoGain;
	/**
	 * 0 makes the upload set control bit 5; the default of 1 leaves the bit clear.
	 */
	public int antiBloom;
	public int integrateDuringReadout;
	/**
	 * 102 means free run and 101 means external; these are the two list values that the control
	 * panel offers.
	 */
	public int syncMode;
	public int outputSMA;
	public int pixelOffset;
	public double integrationPeriod;
	public double pausePeriod;

public
    SMD64K1MState()
{
	// 16.0 s for each period is 16000 ms, which lies inside the panel's 0.001..65.535 s range.
	videoGain = 1;
	antiBloom = 1;
	integrateDuringReadout = 0;
	syncMode = 102;
	outputSMA = 0;
	pixelOffset = 0;
	integrationPeriod = 16.0;
	pausePeriod = 16.0;
}

@Override
public boolean
equals(CameraState a_)
{
	// Any other CameraState subtype compares as unequal instead of failing the cast.
	if (!(a_ instanceof SMD64K1MState)) return false;
	return equals((SMD64K1MState)a_);
}

public boolean
equals(SMD64K1MState a)
{
	if (videoGain != a.videoGain
			|| antiBloom != a.antiBloom
			|| integrateDuringReadout != a.integrateDuringReadout
			|| syncMode != a.syncMode
			|| outputSMA != a.outputSMA
			|| pixelOffset != a.pixelOffset
			|| integrationPeriod != a.integrationPeriod
			|| pausePeriod != a.pausePeriod
			|| cameraType != a.cameraType
			|| firmwareRev != a.firmwareRev)
    {
	return false;
    }

	return super.equals(a);
}

@Override
public void
copy(CameraState a_, CameraState b_)
{
	// Mixing state types is rejected with IllegalArgumentException before any field is copied.
	if (!(a_ instanceof SMD64K1MState) || !(b_ instanceof SMD64K1MState))
		throw new IllegalArgumentException();

	copy((SMD64K1MState)a_, (SMD64K1MState)b_);
}

public void
copy(SMD64K1MState a, SMD64K1MState b)
{
	b.videoGain = a.videoGain;
	b.antiBloom = a.antiBloom;
	b.integrateDuringReadout = a.integrateDuringReadout;
	b.syncMode = a.syncMode;
	b.outputSMA = a.outputSMA;
	b.pixelOffset = a.pixelOffset;
	b.integrationPeriod = a.integrationPeriod;
	b.pausePeriod = a.pausePeriod;
	b.cameraType = a.cameraType;
	b.firmwareRev = a.firmwareRev;
	// Fields are copied from a into b, the second argument, and the CameraState fields follow.
	super.copy(a, b);
}

}
