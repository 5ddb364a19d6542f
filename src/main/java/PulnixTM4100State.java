/*
 * Holds the settings of one camera: model and firmware strings, two-element offset and gain arrays
 * with their gang values, and shutter, lookup-table knee, binning and bit-depth values. Defaults
 * come from the field initialisers. equals and copy walk the same field list by hand and then
 * defer to CameraState, so a new field has to be added to both, and to clone as well if it is an
 * array.
 */
import java.io.Serializable;

// -----------------------------------------------------------------------------
class PulnixTM4100State extends CameraState implements Serializable
// -----------------------------------------------------------------------------
{
    /**
     * The size limits are ordinary instance fields, so they are compared and copied like any other
     * setting.
     */
    public int MAXWIDTH = 2048;
	public int MAXHEIGHT = 2048;
	
	public String model = "";
	public String firmware = "";
	public int scanMode = 102;
    
    /**
     * Two-element arrays; equals and copy touch only indices 0 and 1.
     */
    public int [] offs = new int [] {0,0};
    public int offsgang = 0;
    public int [] gain = new int [] {100,100};
    public int gaingang = 0;
    
    public int testPattern = 0;
	public int autoGainBalance = 0;
	public int autoBlackBalance = 0;
	/**
	 * Character codes are stored in int fields, here and in shutterMode.
	 */
	public int dataOutputOrder = 'A';
    
    public double DShutter = 30.0d;
    public int MShutter = 0;
	public int AShutter = 0;
	
	public int lut = 108;
    public int lutKneeLeftX = 50;
    public int lutKneeLeftY = 50;
    public int lutKneeRightX = 100;
    public int lutKneeRightY = 100;
    
    public int shutterMode = 'M';
    public int binning = 257;
	public int bitdepth = 10;

public PulnixTM4100State ()
	{ initmode = 1; }

@Override
public Object clone () {
	// The two arrays are cloned so the copy does not share them with this state.
	PulnixTM4100State seClone = (PulnixTM4100State) super.clone();
	seClone.offs = offs.clone();
	seClone.gain = gain.clone();
	return seClone;  }

@Override
public boolean equals (CameraState seCmp)
{
	if (seCmp instanceof PulnixTM4100State)
		return equals((PulnixTM4100State)seCmp);
	else
		return false;
}

public boolean equals (PulnixTM4100State meCmp)
{
	// Any mismatch breaks out of the do-while(false) and returns false. Only when every field
	// matches does the CameraState comparison decide.
	do
	{	if (!model.equals(meCmp.model)) break;
		if (!firmware.equals(meCmp.firmware)) break;
		
		if (scanMode != meCmp.scanMode) break;
		if (offs[0] != meCmp.offs[0]) break;
		if (offs[1] != meCmp.offs[1]) break;
		if (offsgang != meCmp.offsgang) break;
		if (gain[0] != meCmp.gain[0]) break;
		if (gain[1] != meCmp.gain[1]) break;
		if (gaingang != meCmp.gaingang) break;
		if (testPattern != meCmp.testPattern) break;
		if (autoGainBalance != meCmp.autoGainBalance) break;
		if (autoBlackBalance != meCmp.autoBlackBalance) break;
		if (dataOutputOrder != meCmp.dataOutputOrder) break;
		if (shutterMode != meCmp.shutterMode) break;
		// DShutter is a double compared exactly with !=, so values differing even in the last bit
		// count as different.
		if (DShutter != meCmp.DShutter) break;
		if (MShutter != meCmp.MShutter) break;
		if (AShutter != meCmp.AShutter) break;
		if (lutKneeLeftX != meCmp.lutKneeLeftX) break;
		if (lutKneeLeftY != meCmp.lutKneeLeftY) break;
		if (lutKneeRightX != meCmp.lutKneeRightX) break;
		if (lutKneeRightY != meCmp.lutKneeRightY) break;
		if (lut != meCmp.lut) break;
		
		if (MAXWIDTH != meCmp.MAXWIDTH) break;
		if (MAXHEIGHT != meCmp.MAXHEIGHT) break;
		if (bitdepth != meCmp.bitdepth) break;
        if (binning != meCmp.binning) break;
		
		return super.equals((CameraState)meCmp);
	}
	while (false);
	return false;
}

@Override
public void copy (CameraState sep0, CameraState sep1)
{
	if ((sep0 instanceof PulnixTM4100State) && (sep1 instanceof PulnixTM4100State))
		copy((PulnixTM4100State) sep0, (PulnixTM4100State) sep1);
	else throw new IllegalArgumentException();
}
public void copy (PulnixTM4100State mep0, PulnixTM4100State mep1)
{
	mep1.model = mep0.model;
	mep1.firmware = mep0.firmware;
	
	mep1.scanMode = mep0.scanMode;
	// Elements are written into mep1's existing arrays, so the two states keep separate arrays and
	// each needs at least two elements.
	mep1.offs[0] = mep0.offs[0];
	mep1.offs[1] = mep0.offs[1];
	mep1.offsgang = mep0.offsgang;
	mep1.gain[0] = mep0.gain[0];
	mep1.gain[1] = mep0.gain[1];
	mep1.gaingang = mep0.gaingang;
    mep1.testPattern = mep0.testPattern;
    mep1.autoGainBalance = mep0.autoGainBalance;
    mep1.autoBlackBalance = mep0.autoBlackBalance;
    mep1.dataOutputOrder = mep0.dataOutputOrder;
	mep1.shutterMode = mep0.shutterMode;
	mep1.DShutter = mep0.DShutter;
	mep1.MShutter = mep0.MShutter;
	mep1.AShutter = mep0.AShutter;
	mep1.lutKneeLeftX = mep0.lutKneeLeftX;
	mep1.lutKneeLeftY = mep0.lutKneeLeftY;
	mep1.lutKneeRightX = mep0.lutKneeRightX;
	mep1.lutKneeRightY = mep0.lutKneeRightY;
	mep1.lut = mep0.lut;
	
	mep1.MAXWIDTH = mep0.MAXWIDTH;
	mep1.MAXHEIGHT = mep0.MAXHEIGHT;
	mep1.bitdepth = mep0.bitdepth;
    mep1.binning = mep0.binning;
	
	// CameraState copies its own fields last.
	super.copy((CameraState)mep0, (CameraState)mep1);
}

}
