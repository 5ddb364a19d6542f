/*
 * Holds one camera's settings as public fields with defaults on top of the shared CameraState
 * fields, setting its own timeout and retry count at construction. equals compares every
 * non-constant field declared here and then defers to CameraState, while copy writes each of them
 * from the first state into the second before the base copy, so a new field must be added to both.
 * The constants declare the image size and the area-of-interest height and top limits.
 */
import java.io.Serializable;

class CISVCCF32S29State extends CameraState implements Serializable {
	public final int MAXWIDTH = 1360, MAXHEIGHT = 1024;
	public final int AOIMINHEIGHT = 255, AOIMAXHEIGHT = 681, AOIMINTOP = 0, AOIMAXTOP = 774, AOIMOD = 3; 
	
    public double gain = 0L;
    public int space = 'b';
    public int data = '\n';
	public int WEN = 0x00;
	public int gamma = 0x64;
	public int aperture = 0x00;
	public int invert = 0x00;
	public int trigPolarity = 'p';
	public int trigMode = 'n';
	public int trigPort = 'c';
	public int whiteBalance = 2600;
	public int rgain = 0x80;
	public int bgain = 0x80;
    public int scanMode = 'n';
    public int HDIO = 'o';
	public int bit8 = '\t';
	/**
	 * Starts at the largest area-of-interest height, 681, with top 0.
	 */
	public int aoiHeight = AOIMAXHEIGHT;
	public int aoiTop = 0;
	public double exposure = 30L;
	public int psBlank = 0;

	public CISVCCF32S29State() {
		// Sets the inherited timeout to 1000 and the retry count to 3.
		timeout = 1000;
		retries = 3;
	}

	public Object clone() {
		// The cast throws ClassCastException unless the base clone returns an object of this
		// class.
		return (CISVCCF32S29State)super.clone();
	}

	public boolean equals(CameraState cs) {
		// A state of any other class never compares equal.
		if (cs instanceof CISVCCF32S29State) return equals((CISVCCF32S29State)cs);
		else return false;
	}

	public boolean equals(CISVCCF32S29State rc) {
    	return (
    		exposure == rc.exposure &&
			trigPolarity == rc.trigPolarity &&
	    	trigMode == rc.trigMode &&
	    	scanMode == rc.scanMode &&
	    	trigPort == rc.trigPort &&
	    	whiteBalance == rc.whiteBalance &&
	    	gain == rc.gain &&
	    	rgain == rc.rgain &&
	    	bgain == rc.bgain &&
	    	gamma == rc.gamma &&
	    	aperture == rc.aperture &&
	    	invert == rc.invert &&
	    	HDIO == rc.HDIO &&
	    	space == rc.space &&
	    	WEN == rc.WEN &&
	    	aoiHeight == rc.aoiHeight &&
	    	aoiTop == rc.aoiTop &&
	    	psBlank == rc.psBlank && 
	    	data == rc.data &&
	    	bit8 == rc.bit8 &&
			super.equals(rc)
		);
	}
	
	/**
	 * The first argument is the source and the second the target; if either is another CameraState
	 * class, IllegalArgumentException is thrown.
	 */
	public void copy(CameraState rs, CameraState ls) {
		if (rs instanceof CISVCCF32S29State && ls instanceof CISVCCF32S29State) {
			copy((CISVCCF32S29State)rs, (CISVCCF32S29State)ls);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public void copy(CISVCCF32S29State rs, CISVCCF32S29State ls) {
		ls.trigPolarity = rs.trigPolarity;
		ls.trigMode = rs.trigMode;
		ls.scanMode = rs.scanMode;
		ls.exposure = rs.exposure;
		ls.gain = rs.gain;
		ls.rgain = rs.rgain;
		ls.bgain = rs.bgain;
		ls.gamma = rs.gamma;
		ls.aperture = rs.aperture;
		ls.invert = rs.invert;
		ls.data = rs.data;
		ls.bit8 = rs.bit8;
		ls.WEN = rs.WEN;
		ls.trigPort = rs.trigPort;
		ls.HDIO = rs.HDIO;
		ls.space = rs.space;
		ls.whiteBalance = rs.whiteBalance;
		ls.aoiHeight = rs.aoiHeight;
		ls.aoiTop = rs.aoiTop;
		ls.psBlank = rs.psBlank;
		// Base fields are copied after this class's own.
		super.copy(rs,ls);		
	}
};
