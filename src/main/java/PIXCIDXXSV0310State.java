/*
 * Holds capture adjustment settings for one camera model as public fields. The constructor picks
 * cameraAndPixelFormat from a product ID, and clone returns the parent's clone narrowed to this
 * type.
 */
import java.io.Serializable;

class PIXCIDXXSV0310State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public PIXCIDXXSV0310State(int productId) {
        super();
        bayeralg = 27;
	// Field initializers run before this switch, so the 0 given at the field's declaration never
	// survives construction. IDs 7939 and 32776 get 67, and any other ID gets 1.
	switch (productId) {
	case 7939: 
	case 32776:
	    cameraAndPixelFormat = 67;
	    break;
	default:
	    cameraAndPixelFormat = 1;
	}
    }
    public int cameraAndPixelFormat = 0;
    public int bits                 = 10;
    public int trigmode             = 99;
    public double framerate         = 0.0;    /* 0=use camera initialized     */
    public double maxframerate      = 15.;
    public int triginput            = 110;
    public int strobe               = 110;
    public double linepulses        = 800.0;  /* Strobe pulses before readout */
    public int minrnl	            = 525;
    public Object clone() {
	try { return (PIXCIDXXSV0310State) super.clone(); } 
	catch(CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
}
