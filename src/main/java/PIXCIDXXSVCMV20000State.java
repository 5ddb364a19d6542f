import java.io.Serializable;

// holds persistent aspects of the camera state
class PIXCIDXXSVCMV20000State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	
	public int cameraAndPixelFormat = 0;	/* camera and pixelformat */
	
	/* specific to this camera */
	public int trigmode = 99;        /* trigger mode */
	public int triginput = 110;        /* trigger input selector */
	public double exposure = 20.0;		/* exposure time (msec) */
	public double framerate = 60.0;    /* nominal frame rate (Hz) */
	public int bitpack = 1;				/* bit packing (1=packed) */
	/**
	 * Four entries each, defaulting to gain 100.0 and dark 0.0. The 2560 variants hold two
	 * entries.
	 */
	public double gainbalance[] = { 100.0, 100.0, 100.0, 100.0 };
	public double darkbalance[] = { 0.0, 0.0, 0.0, 0.0 };
	public double gainbalance2560[] = { 100.0, 100.0 };
	public double darkbalance2560[] = { 0.0, 0.0 };
	/**
	 * The balance area and reference both default to 5120 by 3840 from the origin.
	 */
	public GraphicWindow balanceaoi = new GraphicWindow(new Jpxyd(0.0, 0.0), 5120.0, 3840.0); /* balance aoi */
	public Jpxywindow balanceref = new Jpxywindow(0, 0, 5120, 3840); /* balance ref */

	/**
	 * Only code 32826 gets the bayer format. Unlike the other states, bayeralg is not set here.
	 */
	public PIXCIDXXSVCMV20000State(int camera) {
		int format = 1;		/* monochrome */

		switch (camera) {
			case 32826:
				format = 67;	/* bayer */
				break;
		}
		cameraAndPixelFormat = format;
	}

	@Override
	public Object clone() {
		try {
			PIXCIDXXSVCMV20000State clone = (PIXCIDXXSVCMV20000State)super.clone();
			// Arrays and window objects are cloned so the copy does not share them with the
			// original.
			clone.gainbalance = this.gainbalance.clone();
			clone.darkbalance = this.darkbalance.clone();
			clone.gainbalance2560 = this.gainbalance2560.clone();
			clone.darkbalance2560 = this.darkbalance2560.clone();
			clone.balanceaoi = (GraphicWindow)this.balanceaoi.clone();
			clone.balanceref = (Jpxywindow)this.balanceref.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			/* unexpected */
			throw new InternalError();
		}
	}
}
