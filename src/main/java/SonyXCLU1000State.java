/*
 * Holds XCL-U1000 camera settings and gives them value-style comparison and in-place copying on
 * top of CameraState. Every field is a primitive or a String, so copy uses plain assignment, and
 * no array handling is needed in copy or clone.
 */
import java.io.Serializable;

/**
* SonyXCLU1000State stores Sony XCL-U1000-specific state data.
*/

class SonyXCLU1000State extends CameraState implements Serializable {
    public String cameraVersion = "";
    public double gain = 0.0; // local gain/offset
    public int pedestal = 0; // local gain/offset
    public int shutter = 0x0096;
    public int triggerMode = 0x0066;
    public int triggerPulse = 0x006E;
    public int triggerInput = 0x0063;

    public int testpattern = 0;	

    public int binning = 0x0000; 

    public int partialscan = 0; // (0: off)
    public int partialstart = 1;
    public int partialstop = 16; // partial stop position

    public int wbWindow = 0; // what window
    public int wbGainR = 0;
    public int wbGainB = 0;
    public int wbMode = 0;

  public SonyXCLU1000State() {
    super();
    // retries is inherited from CameraState and is set to 2 after the parent constructor runs.
    retries = 2;
  }
  
  /**
   * This is an overload rather than an override of Object.equals. Null or another subclass fails
   * instanceof and gives false.
   */
  public boolean equals(CameraState xx) {
    if (xx instanceof SonyXCLU1000State)
      return equals((SonyXCLU1000State)xx);
    else
      return false;
  }

  /**
   * y must be non-null. cameraVersion is only compared once every numeric field matches, and the
   * inherited state is compared last.
   */
  public boolean equals(SonyXCLU1000State y) {
// Probably should use (EPS) float difference everywhere!!! XXX
    if ((gain != y.gain) ||
	(pedestal != y.pedestal) ||
	(shutter != y.shutter) ||
	(binning != y.binning) ||
	(partialscan != y.partialscan) ||
	(partialstart != y.partialstart) ||
	(partialstop  != y.partialstop) ||
	(testpattern != y.testpattern) ||
	(triggerMode != y.triggerMode) ||
	(triggerInput != y.triggerInput) ||
	(triggerPulse != y.triggerPulse) ||
	(wbWindow != y.wbWindow) ||
	(wbGainR != y.wbGainR) ||
	(wbGainB != y.wbGainB) ||
	(wbMode != y.wbMode)) {
      return false;
    } else {
    if (!cameraVersion.equals(y.cameraVersion)) return false;
    return super.equals(y);
    }
  }

  public void copy(CameraState x, CameraState y) {
    if (!(x instanceof SonyXCLU1000State) || !(y instanceof SonyXCLU1000State))
      throw new IllegalArgumentException();
    copy((SonyXCLU1000State) x, (SonyXCLU1000State) y);
  }
  /**
   * Assignment alone gives y independent values here, since no field holds a mutable object.
   */
  public void copy(SonyXCLU1000State x, SonyXCLU1000State y) {
    y.cameraVersion = x.cameraVersion;
    y.gain = x.gain; 
    y.pedestal = x.pedestal;
    y.shutter = x.shutter;
    y.triggerMode = x.triggerMode;
    y.triggerPulse = x.triggerPulse;
    y.triggerInput = x.triggerInput;
    y.testpattern = x.testpattern;	
    y.binning = x.binning; 
    y.partialscan = x.partialscan;
    y.partialstart = x.partialstart;
    y.partialstop  = x.partialstop;
    y.wbWindow = x.wbWindow;
    y.wbGainR = x.wbGainR;
    y.wbGainB = x.wbGainB;
    y.wbMode = x.wbMode;
    // Inherited fields are copied last.
    super.copy(x, y);
  }

}
