/*
 * Settings for the TM1400 control, which start with initmode 1 and a 50 MHz scan rate. It adds no
 * fields, so equality and copying defer to PulnixClass1State.
 */
import java.io.Serializable;

// -----------------------------------------------------------------------------
class PulnixTM1400State extends PulnixClass1State implements Serializable
// -----------------------------------------------------------------------------
{
public PulnixTM1400State ()
{
	initmode = 1;
    scanSpeed = 50;
}

@Override
public boolean equals (CameraState seCmp)
{
	// Any other state type compares unequal.
	if (seCmp instanceof PulnixTM1400State)
		return equals((PulnixTM1400State)seCmp);
	else
		return false;
}

public boolean equals (PulnixTM1400State seCmp)
	{ return super.equals((PulnixClass1State)seCmp); }

@Override
public void copy (CameraState seP0, CameraState seP1)
{
	// Mixed or foreign state types are refused with IllegalArgumentException instead of being
	// partly copied.
	if ((seP0 instanceof PulnixTM1400State) && (seP1 instanceof PulnixTM1400State))
		copy((PulnixTM1400State) seP0, (PulnixTM1400State) seP1);
	else throw new IllegalArgumentException();
}

public void copy (PulnixTM1400State meP0, PulnixTM1400State meP1)
{
	super.copy((PulnixClass1State) meP0, (PulnixClass1State) meP1);
}
}
