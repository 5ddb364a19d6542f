/*
 * Holds one camera's settings as public fields, extending CameraState and marked Serializable. The
 * upper-case int fields are per-instance limits for frame transfer, size and alignment values.
 * They set the starting values of aoiWidth, aoiHeight and frameTransfer, but equals and copy never
 * read them. equals and copy cover the same thirty setting fields and then defer to the
 * CameraState versions, so a state copied into another matches its source on every field declared
 * here.
 */
import java.io.Serializable;

class SiliconVideoLupa300State extends CameraState implements Serializable  {

	/**
	 * These limits are instance fields, and Java runs field initializers in textual order, so they
	 * must stay above the fields that read them; moved below, aoiWidth, aoiHeight and
	 * frameTransfer would start at 0 instead of 640, 480 and 1.
	 */
	public int MAXWIDTH = 640;
	public int MAXHEIGHT = 480;
	public int MINFTBIN = 2;
	public int MAXFT = 4095;
	public int MAXFTBIN = 4094;
	public int MINWIDTH = 8;
	public int MINHEIGHT = 1;
	public int MINHEIGHTBIN = 2;
	public int MODWIDTH = 8;
	public int MODHEIGHT = 1;
	public int MODHEIGHTBIN = 2;
	public int MINFT = 1;

	/**
	 * Field initializers run after super() returns and before this body, so ctrlmode is assigned
	 * once every field below already holds its default.
	 */
	public SiliconVideoLupa300State() {
		super();
		ctrlmode = MINUPLOAD;
	}

	public int autoRiteReg = 1;

	public double pixelClkFreq = 66.0;

	public int pixelClkGran = 3;

	public boolean isColor = false;

	public int aoiLeft = 0;
	public int aoiTop = 0;
	/**
	 * With aoiLeft and aoiTop at 0, a new state starts with the full 640 by 480 area.
	 */
	public int aoiWidth = MAXWIDTH;
	public int aoiHeight = MAXHEIGHT;
	public int aoiLeftCenter = 1;
	public int aoiTopCenter = 1;

	public  double gain = 0.0;

	public int scanDirection = IntX.CC('R', 'B');

	public int subsample = 0x0101;

	public int videoMode = 0x63;

	public int pgaCalib = 0x6c;
	public double Vcal = MathX.interpolateXtoY(0x4a, 0.0, 0xff, 2.5, 0.0);
	public double Vblack = MathX.interpolateXtoY(0x6b, 0.0, 0xff, 2.5, 0.0);
	public double Voffset = MathX.interpolateXtoY(0x48, 0.0, 0xff, 2.5, 0.0);

	/**
	 * Built from the same inputs as Voffset and Vblack, so it starts as Voffset minus Vblack; it
	 * is computed once at construction, and later assignments to Voffset or Vblack do not update
	 * it.
	 */
	public double Voffblack = MathX.interpolateXtoY(0x48, 0.0, 0xff, 2.5, 0.0)
			- MathX.interpolateXtoY(0x6b, 0.0, 0xff, 2.5, 0.0);
	/**
	 * Algebraically equal to (Voffset + Vblack) / 2, the midpoint of the two starting voltages;
	 * like Voffblack it is fixed at construction and copied as a separate field.
	 */
	public double Voffblkmid = (MathX.interpolateXtoY(0x48, 0.0, 0xff, 2.5, 0.0)
			- MathX.interpolateXtoY(0x6b, 0.0, 0xff, 2.5, 0.0)) / 2.0
			+ MathX.interpolateXtoY(0x6b, 0.0, 0xff, 2.5, 0.0);

	public double framePeriod = 5.0;

	public double exposure = 5.0;
	public double exposure2 = 5.0;
	public double exposure3 = 5.0;

	public int expmode = 1; //single,double, triple
	public int expMult = 0;
	public int perMult = 0;


	/**
	 * Starts at MINFT, which is 1.
	 */
	public int frameTransfer = MINFT;

	public int macroExposure = 0;

	public int frameRateMax = 0;

	/**
	 * Returns false for null or any other CameraState subclass, because instanceof fails for both;
	 * otherwise it dispatches to the typed overload.
	 */
	public boolean equals(CameraState other) {
		if ( other instanceof SiliconVideoLupa300State)
			return equals((SiliconVideoLupa300State) other);
		return false;
	}

	/**
	 * Stops at the first differing field and calls CameraState.equals only when all of these
	 * match. Doubles are compared with !=, so a NaN in any double field makes a state unequal even
	 * to itself, while 0.0 and -0.0 match. A null target throws NullPointerException. A new
	 * setting field needs a line here and in copy.
	 */
	public boolean equals(SiliconVideoLupa300State target) {
		if (autoRiteReg != target.autoRiteReg)
			return false;
		if (pixelClkFreq != target.pixelClkFreq)
			return false;
		if (pixelClkGran != target.pixelClkGran)
			return false;
		if (gain != target.gain)
			return false;
		if (aoiLeft != target.aoiLeft)
			return false;
		if (aoiWidth != target.aoiWidth)
			return false;
		if (aoiTop != target.aoiTop)
			return false;
		if (videoMode != target.videoMode)
			return false;
		if (pgaCalib != target.pgaCalib)
			return false;
		if (aoiHeight != target.aoiHeight)
			return false;
		if (scanDirection != target.scanDirection)
			return false;
		if (subsample != target.subsample)
			return false;
		if (framePeriod != target.framePeriod)
			return false;
		if (expMult != target.expMult)
			return false;
		if (perMult != target.perMult)
			return false;
		if (exposure != target.exposure)
			return false;
		if (macroExposure != target.macroExposure)
			return false;
		if (isColor != target.isColor)
			return false;
		if (Vcal != target.Vcal) return false;
		if (Vblack != target.Vblack) return false;
		if (Voffset != target.Voffset) return false;
		if (Voffblack != target.Voffblack) return false;
		if (Voffblkmid != target.Voffblkmid) return false;
		if (frameTransfer != target.frameTransfer) return false;
		if (aoiLeftCenter != target.aoiLeftCenter) return false;
		if (aoiTopCenter != target.aoiTopCenter) return false;

		if (exposure2 != target.exposure2) return false;
		if (exposure3 != target.exposure3) return false;
		if (expmode != target.expmode) return false;
		if (frameRateMax != target.frameRateMax) return false;

		return super.equals(target);
	}

	/**
	 * Uses only its arguments, not this; if either side has another type it throws
	 * IllegalArgumentException before changing anything.
	 */
	public void copy(CameraState origin, CameraState copy) {
		if (origin instanceof SiliconVideoLupa300State && copy instanceof SiliconVideoLupa300State)
			copy((SiliconVideoLupa300State) origin, (SiliconVideoLupa300State) copy);
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Overwrites each setting field of copy with the origin's value and then lets CameraState copy
	 * its own part; the limit fields in copy keep their own values.
	 */
	public void copy(SiliconVideoLupa300State origin, SiliconVideoLupa300State copy) {

		copy.autoRiteReg = origin.autoRiteReg;
		copy.pixelClkFreq = origin.pixelClkFreq;
		copy.pixelClkGran = origin.pixelClkGran;
		copy.aoiLeft = origin.aoiLeft;
		copy.aoiWidth = origin.aoiWidth;
		copy.aoiTop = origin.aoiTop;
		copy.aoiHeight = origin.aoiHeight;
		copy.isColor = origin.isColor;
		copy.aoiLeftCenter = origin.aoiLeftCenter;
		copy.aoiTopCenter = origin.aoiTopCenter;
		copy.scanDirection = origin.scanDirection;
		copy.exposure = origin.exposure;
		copy.subsample = origin.subsample;
		copy.gain = origin.gain;
		copy.videoMode = origin.videoMode;
		copy.pgaCalib = origin.pgaCalib;
		copy.Vcal = origin.Vcal;
		copy.Vblack = origin.Vblack;
		copy.Voffset = origin.Voffset;
		copy.Voffblack = origin.Voffblack;
		copy.Voffblkmid = origin.Voffblkmid;
		copy.framePeriod = origin.framePeriod;
		copy.expMult = origin.expMult;
		copy.perMult = origin.perMult;
		copy.frameTransfer = origin.frameTransfer;
		copy.macroExposure = origin.macroExposure;

		copy.exposure2 = origin.exposure2;
		copy.exposure3 = origin.exposure3;
		copy.expmode = origin.expmode;
		copy.frameRateMax = origin.frameRateMax;

		super.copy(origin,copy);
	}
}
