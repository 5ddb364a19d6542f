/**
 * Mutable set of capture adjustment settings held as public ints; most start at zero, with
 * linescanydim at 256 and gamma at 1000.
 */
class XCAPCaptureAdjustState {

	public int orient        = 0;
	public int sharpen       = 0;
	public int bayeralg      = 0;
	public int linescanydim  = 256;
	public int gamma         = 1000;

	public int bayerphase          = 0;
	public int hoffset             = 0;
	public int voffset             = 0;
	public int bayerphaseOverride  = 0;
	public int hoffsetOverride     = 0;
	public int voffsetOverride     = 0;

}
