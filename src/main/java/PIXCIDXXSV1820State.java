/*
 * Holds capture adjustment settings for one camera model as public fields. The constructor derives
 * both cameraAndPixelFormat and bits from a product ID, and clone returns the parent's clone
 * narrowed to this type.
 */
import java.io.Serializable;

class PIXCIDXXSV1820State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public PIXCIDXXSV1820State(int productId) {
        super();
        bayeralg = 27;
	// IDs 32828, 10517, 32827 and 10518 give 67; any other ID gives 1, overwriting the
	// initializer's 0.
	switch (productId) {
	case 32828:
	case 10517:
	case 32827:
	case 10518:
	    cameraAndPixelFormat = 67;
	    break;
	default:
	    cameraAndPixelFormat = 1;
	}
        // The same four IDs also raise bits from its declared 10 to 12; every other ID keeps 10.
        if (productId == 32828 || 
	    productId == 10517  ||
	    productId == 32827       ||
	    productId == 10518)
	    bits = 12;
    }
    public int cameraAndPixelFormat = 0;
    public int bits                 = 10;
    public int trigmode             = 99;
    public double framerate         = 0.0;    /* 0=use camera initialized     */
    public double exposure              = 20.0;
    public double maxframerate          = 15.;
    public double resetdelay            =.01;
    public int triginput            = 110;
    public int bitpack              = 1; 
    public Object clone() {
	try { return (PIXCIDXXSV1820State) super.clone(); } 
	catch(CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
}
