import java.io.Serializable;

/**
 * Adjustable capture settings for one unit. The constructor picks defaults from the camera code,
 * and clone gives the copy its own mutable members.
 */
class PIXCIDXXSV9001State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	public int cameraAndPixelFormat = 0; /* camera and pixelformat */
	public int bits = 10;				/* bits per pixel */
	public int trigmode = 99;            /* trigger mode */
	public double framerate = 0.0;		/* frame rate (fps) (live capture) (0.0=fastest) */
	public double exposure = 20.0;		/* exposure time (msec) */
	public double maxframerate = 15.0;  /* trigger rate (Hz) (for alignment) */
	public double resetdelay = 0.01;	/* reset delay */
	public int triginput = 110; 	/* trigger input selection */
	public int[] balance = { 1000, 1000, 1000, 1000 };	/* color balance */
	public GraphicWindow balanceaoi = new GraphicWindow(new Jpxyd(0.0,0.0),1024.0,1024.0);    /* color balance aoi */
	public Jpxywindow balanceref = new Jpxywindow(0,0,1024,1024);  /* color balance ref (refx,refy,refwidth,refheight) */
	public int bitpack = 1;				/* bit packing (1=packed) */
	public int smaoutSI4 = 0;			/* SMA-OUT selector */
	public int strobepolarity = 112;	/* strobe polarity */
	/* generated */
	public int camReInit = 0;			/* zero iff re-init not needed */
	
	/**
	 * Codes in neither list keep monochrome format and 10 bits. The 12-bit list also has codes
	 * outside the bayer list, so a monochrome camera can still default to 12 bits.
	 */
	public PIXCIDXXSV9001State(int camera) {
		int format = 1;		/* monochrome */
		bayeralg = 27;
		switch (camera) {
		case 10498: case 32780: case 10500: case 32782:
		case 10504: case 32786: case 10506: case 32790:
		case 10510: case 10515: case 32824: case 32810:
		case 32812:
			format = 67;	/* bayer */
			break;
		}
		cameraAndPixelFormat = format;
		/* default to 12 bit for these cameras */
		switch (camera) {
		case 32786: case 32785: case 10504: case 10503: case 10506: case 10505:
		case 32790: case 32789: case 10510: case 10509: case 10515: case 10516:
		case 32824: case 32823: case 32810: case 32793: case 32811: case 32812:
			bits = 12;
			break;
		}
	}

	@Override
	public Object clone() { 
		try {
			PIXCIDXXSV9001State clone = (PIXCIDXXSV9001State)super.clone();
			// super.clone() shares arrays and objects, so these are cloned to keep edits to the
			// copy off the original.
			clone.balance = this.balance.clone();
			clone.balanceaoi = (GraphicWindow)this.balanceaoi.clone();
			clone.balanceref = (Jpxywindow)this.balanceref.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			/* unexpected */ 
			throw new InternalError();
		}
	}
}
