/*
 * Holds capture adjustment settings for one camera model as public fields. The constructor picks
 * cameraAndPixelFormat from a product ID, and clone returns the parent's clone narrowed to this
 * type.
 */
import java.io.Serializable;

class PIXCIDXXSV1281State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
    public PIXCIDXXSV1281State(int productId) {
        super();
        bayeralg = 27;
	// The switch runs after the field initializers, so the declared 0 never survives construction.
	// ID 7682 or 32778 yields 67, and any other ID yields 1.
	switch (productId) {
	case 7682: 
	case 32778:
	    cameraAndPixelFormat = 67;
	    break;
	default:
	    cameraAndPixelFormat = 1;
	}
    }
    public int trigmode           = 99;
    public double framerate       = 15.0;    /* 0=use camera initialized     */
    public double exposure        = 15.0;
    public double maxframerate    = 15.;
    public double readout         = 15.;
    public int triginput          = 110;
    public double linetime        = 0.00003176115610608226;
    public double pixcistep       = 0.00003176115610608226;  /* Sec/pixci clk */
    public int minrnl             = 521;
    public int cameraAndPixelFormat = 0;
    public Object clone() {
	try { return (PIXCIDXXSV1281State) super.clone(); } 
	catch(CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
    
}
