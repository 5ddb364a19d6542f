/*
 * Per-slot capture adjustment settings for one camera model, with defaults for bit depth, packing,
 * trigger, video mode and a 15.0 frame-rate ceiling.
 */
import java.io.Serializable;

class PIXCIDXXPulnixTM1020State extends XCAPCaptureAdjustState
   implements Cloneable, Serializable { 

        public int bits = 8;
        public int bitpack = 16;
        public int trigmode = 0x73;
        public double framerate;
        public double exposure;
        public int triginput = 0x6e;
        public int videomode = 0x6e;
        public double maxframerate = 15.0;

        public PIXCIDXXPulnixTM1020State() {
            // Overrides the inherited bayeralg default.
            bayeralg = 0x1b;
        }


    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }

}
