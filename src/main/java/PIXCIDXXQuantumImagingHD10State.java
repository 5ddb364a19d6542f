import java.io.Serializable;

/**  QuantumImagingHD10 digitizer control state parameters.

 */

class PIXCIDXXQuantumImagingHD10State
    extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    
    /**
     * Character codes that match the item values of dox_trigmode and lst_triginput.
     */
    public int  trigmode         = 's';		// 's'ingle shot or 'c'ontinuous
    public double framerate;
    public double exposure;
    public int  triginput        = 'n';		// 'n'one, '+' or '-' edge
    public double maxframerate = 30.0;

    public int bitpack = 1;                 // Off/On
    public int bits = 12;

    @Override
    public Object clone () {
	// The fields declared here are primitives, so super.clone copies them fully.
	try {  return (PIXCIDXXQuantumImagingHD10State) super.clone(); }
	catch (CloneNotSupportedException e) {  throw new InternalError(); }
    }

}
