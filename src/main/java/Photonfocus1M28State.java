/*
 * Holds one full set of Photonfocus 1M28 camera settings as public fields, on top of the shared
 * CameraState fields, so callers can fill in a state, compare two states and copy one into
 * another. Each typed overload of equals and copy handles every field declared here and then hands
 * off to CameraState for the inherited ones. The CameraState-typed overloads only check the
 * runtime class and forward to the typed versions.
 */
import java.io.Serializable;

class Photonfocus1M28State extends CameraState implements Serializable {
    public double exposurePeriod;
    public double framePeriod;
    public double linePause;

    public int aoiLeft;
    public int aoiWidth;
    public int aoiTop;
    public int aoiHeight;

    public int syncSource;
    public int constantFrameMode;

    public int flipMode;
    public int resetMode;

    public int pixelClkSource;
    public int pixelClkInvert;
    public int bitMode;

    public int dummyLine;

    public int highGain;
    public int skimImage;

    public int responseMode;
    public int expMode;
    public double linLog2Period;

    public int decimation;

    /**
     * Defaults to the full 1024 by 1024 area from the top-left corner, unit exposure and frame
     * periods, no line pause and 8-bit mode. The sync, clock, response, exposure and decimation
     * settings are kept as the stored numeric codes.
     */
    public Photonfocus1M28State() {
	exposurePeriod = 1;
	framePeriod = 1;
	linePause = 0;
	aoiLeft = 0;
	aoiWidth = 1024;
	aoiTop = 0;
	aoiHeight = 1024;
	syncSource = 105;
	constantFrameMode = 1;
	flipMode = 0;
	resetMode = 1;
	pixelClkSource = 105;
	bitMode = 8;
	pixelClkInvert = 0;
	dummyLine = 0;
	highGain = 0;
	skimImage = 0;
	responseMode = 108;
	expMode = 70;
	linLog2Period = 1;
	decimation = 257;

	// These three fields are inherited from CameraState, so the base class must already have set
	// up its own state before they are overwritten here.
	retries = 4;
	timeout = 250;
	ctrlmode = MINUPLOAD;
    }

    /**
     * This overloads rather than overrides equals(Object), so it is chosen only when the
     * argument's static type is CameraState. Any other runtime class, or null, gives false.
     */
    public boolean equals(CameraState o) {
	if (o instanceof Photonfocus1M28State) {
	    return equals((Photonfocus1M28State) o);
	} else {
	    return false;
	}
    }

    /**
     * Doubles are compared with ==, so a NaN period never matches and -0.0 equals 0.0. The
     * argument must not be null, because its fields are read directly.
     */
    public boolean equals(Photonfocus1M28State o) {
	return (exposurePeriod == o.exposurePeriod
		&& framePeriod == o.framePeriod
		&& linePause == o.linePause
		&& aoiLeft == o.aoiLeft
		&& aoiWidth == o.aoiWidth
		&& aoiTop == o.aoiTop
		&& aoiHeight == o.aoiHeight
		&& syncSource == o.syncSource
		&& constantFrameMode == o.constantFrameMode
		&& flipMode == o.flipMode
		&& resetMode == o.resetMode
		&& pixelClkSource == o.pixelClkSource
		&& pixelClkInvert == o.pixelClkInvert
		&& bitMode == o.bitMode
		&& dummyLine == o.dummyLine
		&& highGain == o.highGain
		&& skimImage == o.skimImage
		&& responseMode == o.responseMode
		&& expMode == o.expMode
		&& linLog2Period == o.linLog2Period
		&& decimation == o.decimation
		&& super.equals(o));
    }

    public Object clone() {
	return super.clone();
    }

    /**
     * Throws an IllegalArgumentException with no message unless both a and b are of this class.
     */
    public void copy(CameraState a, CameraState b) {
	if (a instanceof Photonfocus1M28State
	    && b instanceof Photonfocus1M28State) {
	    copy((Photonfocus1M28State) a, (Photonfocus1M28State) b);
	} else {
	    throw new IllegalArgumentException();
	}
    }

    /**
     * Copies from a into b. This object is left alone unless it is one of them, and super.copy
     * then moves the inherited fields.
     */
    public void copy(Photonfocus1M28State a, Photonfocus1M28State b) {
	b.exposurePeriod = a.exposurePeriod;
	b.framePeriod = a.framePeriod;
	b.linePause = a.linePause;
	b.aoiLeft = a.aoiLeft;
	b.aoiWidth = a.aoiWidth;
	b.aoiTop = a.aoiTop;
	b.aoiHeight = a.aoiHeight;
	b.syncSource = a.syncSource;
	b.constantFrameMode = a.constantFrameMode;
	b.flipMode = a.flipMode;
	b.resetMode = a.resetMode;
	b.pixelClkSource = a.pixelClkSource;
	b.pixelClkInvert = a.pixelClkInvert;
	b.bitMode = a.bitMode;
	b.dummyLine = a.dummyLine;
	b.highGain = a.highGain;
	b.skimImage = a.skimImage;
	b.responseMode = a.responseMode;
	b.expMode = a.expMode;
	b.linLog2Period = a.linLog2Period;
	b.decimation = a.decimation;
	super.copy(a, b);
    }
}
