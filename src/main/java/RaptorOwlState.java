/*
 * Holds the settings and readouts of one camera in public fields with fixed defaults, and the
 * model name does not change them. equals compares the fields listed there in turn and then defers
 * to the base class. copy moves the same set of fields from one state to another before the base
 * copy. clone relies on the base clone alone.
 */
import java.io.Serializable;

class RaptorOwlState extends CameraState implements Serializable {

	public int MAXWIDTH = 320, MAXHEIGHT = 256;

	public int MINWIDTH = 32, MINHEIGHT = 2;

	public int MODWIDTH = 8, MODHEIGHT = 2;

	public String fpgaVersion = "", serial = "", buildDate = "", buildCode = "";

	
	public double ccdTemp = 0, pcbTemp = 0;

	public int commStatus = 0;

	public double exposure = 30, trigDelay = 0, frameRate = 200.;

	public int tecMode = 1, videoMode = 99;

	public double tecSetpoint = 15;

	public int nucMode = 1, nucState = 32, accMode = 0;

	public int black = 0;

	/**
	 * 15. / 16. gives 0.9375.
	 */
	public double gain = 15. / 16.;

	public int highGain = 1;

	// AOI settings
	public int aoiLeft = 0, aoiTop = 0, aoiWidth = MAXWIDTH, aoiHeight = MAXHEIGHT;

	public int adcCal0 = 0, adcCal40 = 0, dacCal0 = 0, dacCal40 = 0;

	public RaptorOwlState(String pModel) {
		// pModel is ignored; only the retry count is set.
		retries = 2;
	}

	@Override
	public boolean equals(CameraState cs) {
		if (cs instanceof RaptorOwlState)
			return equals((RaptorOwlState) cs);
		return false;
	}

	/**
	 * ost and this object's string fields must be non-null. Only the fields listed here and those
	 * of the base class count toward equality; the calibration fields are not among them.
	 */
	public boolean equals(RaptorOwlState ost) {
		if (!fpgaVersion.equals(ost.fpgaVersion))
			return false;
		if (!serial.equals(ost.serial))
			return false;
		if (!buildDate.equals(ost.buildDate))
			return false;
		if (!buildCode.equals(ost.buildCode))
			return false;

		if (MAXWIDTH != ost.MAXWIDTH)
			return false;
		if (MAXHEIGHT != ost.MAXHEIGHT)
			return false;
		if (MINWIDTH != ost.MINWIDTH)
			return false;
		if (MINHEIGHT != ost.MINHEIGHT)
			return false;
		if (MODWIDTH != ost.MODWIDTH)
			return false;
		if (MODHEIGHT != ost.MODHEIGHT)
			return false;

		if (aoiLeft != ost.aoiLeft)
			return false;
		if (aoiWidth != ost.aoiWidth)
			return false;
		if (aoiTop != ost.aoiTop)
			return false;
		if (aoiHeight != ost.aoiHeight)
			return false;
		if (ccdTemp != ost.ccdTemp)
			return false;
		if (pcbTemp != ost.pcbTemp)
			return false;
		if (commStatus != ost.commStatus)
			return false;

		if (exposure != ost.exposure)
			return false;
		if (videoMode != ost.videoMode)
			return false;
		if (trigDelay != ost.trigDelay)
			return false;
		if (frameRate != ost.frameRate)
			return false;

		if (tecMode != ost.tecMode)
			return false;
		if (tecSetpoint != ost.tecSetpoint)
			return false;

		if (nucMode != ost.nucMode)
			return false;
		if (nucState != ost.nucState)
			return false;
		if (accMode != ost.accMode)
			return false;

		if (black != ost.black)
			return false;
		if (gain != ost.gain)
			return false;
		if (highGain != ost.highGain)
			return false;

		return super.equals(ost);
	}

	@Override
	public Object clone() {
		// Every field is a primitive or an immutable String, so the base clone copy needs no extra
		// steps.
		return (RaptorOwlState) super.clone();
	}

	@Override
	public void copy(CameraState a, CameraState b) {
		if (a instanceof RaptorOwlState && b instanceof RaptorOwlState)
			copy((RaptorOwlState) a, (RaptorOwlState) b);
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Copies the same fields that equals compares, then lets super.copy handle the base class
	 * fields; the receiver is not used.
	 */
	public void copy(RaptorOwlState a, RaptorOwlState b) {
		b.MAXWIDTH = a.MAXWIDTH;
		b.MAXHEIGHT = a.MAXHEIGHT;
		b.MINWIDTH = a.MINWIDTH;
		b.MINHEIGHT = a.MINHEIGHT;
		b.MODWIDTH = a.MODWIDTH;
		b.MODHEIGHT = a.MODHEIGHT;

		b.aoiLeft = a.aoiLeft;
		b.aoiWidth = a.aoiWidth;
		b.aoiTop = a.aoiTop;
		b.aoiHeight = a.aoiHeight;

		b.fpgaVersion = a.fpgaVersion;
		b.serial = a.serial;
		b.buildDate = a.buildDate;
		b.buildCode = a.buildCode;

		b.ccdTemp = a.ccdTemp;
		b.pcbTemp = a.pcbTemp;
		b.commStatus = a.commStatus;

		b.exposure = a.exposure;
		b.videoMode = a.videoMode;
		b.trigDelay = a.trigDelay;
		b.frameRate = a.frameRate;

		b.tecMode = a.tecMode;
		b.tecSetpoint = a.tecSetpoint;
		b.nucMode = a.nucMode;
		b.nucState = a.nucState;
		b.accMode = a.accMode;

		b.black = a.black;
		b.gain = a.gain;
		b.highGain = a.highGain;

		super.copy(a, b);
	}

}
