//***************************************************************************
// PIXCIDXXSonyXCLCG510State class
//***************************************************************************
class PIXCIDXXSonyXCLCG510State extends XCAPCaptureAdjustState
  implements Cloneable, java.io.Serializable
{
    public int trigmode = 99;
    public int triginput = 110;
    /**
     * Defaults are set for every new instance and copied by clone.
     */
    public double framerate = 20;
    public double maxframerate = 29;
    public double exposure = 100;
    /**
     * That is 29,500,000.
     */
    public double camclock = 2.95e7;
    public int bitpack = 0;

    public Object clone()
    {
	try {
	    // Object.clone makes a field-by-field copy; InternalError is thrown only if cloning were
	    // refused.
	    return super.clone();
	}
	catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
}
