/*
 * Holds one camera's settings as public fields with defaults set by the constructor, and lets them
 * be compared and copied. The CameraState-typed calls check the runtime type and then hand off to
 * the typed versions, which end by passing inherited fields to the superclass.
 */
import java.io.Serializable;

class PulnixTM6710State extends CameraState implements Serializable
{

public int shutterMode;
public int shutterSpeed;
public int clockFreq;
public double Vref;
public double Vtop;
public int VRefAFine;
public int VRefBFine;
public int partialScan;
public int asyncSyncOut;
public double gain;
public int gainAFine;
public int gainBFine;
public double exposure;

public PulnixTM6710State()
{
initmode = 1;
Vref = 0.2;
Vtop = 2.0;
gain = 19.0;
exposure = 100.0;
VRefAFine = VRefBFine = 128;
gainAFine = gainBFine = 128;
// The int holds the character code of 'M'.
shutterMode = 'M';
shutterSpeed = 250;
clockFreq = 120;
partialScan = 0;
asyncSyncOut = 0;
}


/**
 * Null or any other state type gives false rather than an exception.
 */
public boolean equals(CameraState _state)
{
if(_state instanceof PulnixTM6710State)
	return equals((PulnixTM6710State)_state);
else
	return false;
}

public boolean equals(PulnixTM6710State s)
{
// Doubles are compared exactly, so values that differ only by rounding count as different; a field
// added to the class must be added here and in copy too.
if(shutterMode     != s.shutterMode) return false;
if(shutterSpeed    != s.shutterSpeed) return false;
if(clockFreq       != s.clockFreq) return false;
if(Vref            != s.Vref) return false;
if(Vtop            != s.Vtop) return false;
if(VRefAFine       != s.VRefAFine) return false;
if(VRefBFine       != s.VRefBFine) return false;
if(partialScan     != s.partialScan) return false;
if(asyncSyncOut    != s.asyncSyncOut) return false;
if(gain            != s.gain) return false;
if(gainAFine       != s.gainAFine) return false;
if(gainBFine       != s.gainBFine) return false;
if(exposure        != s.exposure) return false;
return super.equals((CameraState)s);
}

public void copy(CameraState _a, CameraState _b)
{
// Copies from a into b; both must be this type, else IllegalArgumentException.
if(!(_a instanceof PulnixTM6710State) || !(_b instanceof PulnixTM6710State))
	throw new IllegalArgumentException();
PulnixTM6710State a = (PulnixTM6710State)_a;
PulnixTM6710State b = (PulnixTM6710State)_b;
copy(a, b);
}

public void copy(PulnixTM6710State a, PulnixTM6710State b)
{
b.shutterMode     = a.shutterMode;
b.shutterSpeed    = a.shutterSpeed;
b.clockFreq       = a.clockFreq;
b.Vref            = a.Vref;
b.Vtop            = a.Vtop;
b.VRefAFine       = a.VRefAFine;
b.VRefBFine       = a.VRefBFine;
b.partialScan     = a.partialScan;
b.asyncSyncOut    = a.asyncSyncOut;
b.gain            = a.gain;
b.gainAFine       = a.gainAFine;
b.gainBFine       = a.gainBFine;
b.exposure        = a.exposure;
// Inherited fields are copied last, by the superclass.
super.copy(a, b);
}

}
