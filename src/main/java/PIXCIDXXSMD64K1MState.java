/*
 * Holds the panel's trigger, rate, exposure and image-layout settings with their defaults; clone
 * delegates to the superclass and turns CloneNotSupportedException into InternalError.
 */
import java.io.Serializable;

class PIXCIDXXSMD64K1MState extends XCAPCaptureAdjustState
		implements Cloneable, Serializable {
	public int imagesperframe = 17;
	public int trigmode = 99;
	/**
	 * Equals camclock / (512 * 2048), a frame of exactly 2048 lines; the default maxfr is 1 /
	 * fval.
	 */
	public double framerate = 9.5367431640625;
	public double frametime = 0.0299655;
	public double exposure = 1.0;
	public int triginput = 110;
	public int extpulse = 98;

	// Global constants
	public double camclock = 1E07;
	public double fval = 0.0299655;
	public double shift = 0.002062;
	public double maxfr = 33.3717108007542;
	public int rnl = 1038;

@Override
public Object
    clone() {
	PIXCIDXXSMD64K1MState dst;
	try {
		dst = (PIXCIDXXSMD64K1MState) super.clone();
	} catch (CloneNotSupportedException e) {
		throw new InternalError();
	}

	return(dst);
	}
}
