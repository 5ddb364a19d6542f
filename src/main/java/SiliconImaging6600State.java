/*
 * Holds one configuration for a larger sensor as public fields, with size limits and step
 * constants, and supports comparing, cloning and copying it. Each comparison or copy covers the
 * fields declared here before deferring to the parent class for inherited ones.
 */
import java.io.Serializable;

class SiliconImaging6600State extends SiliconImagingClass1State implements Serializable {
	/**
	 * Full sensor size in pixels; the constructor uses it as the default area of interest.
	 */
	public static final int MAXWIDTH = 2210;
	public static final int MAXHEIGHT = 3002;

	public static final int MODWIDTH = 2;
	public static final int MODHEIGHT = 2;

	public static final int MODLEFT = 24;
	public static final int MODTOP = 24;

	public double pixelclk;
	public double gain;
	public double exposure;
	public int aoiLeft;
	public int aoiTop;
	public int aoiWidth;
	public int aoiHeight;

	public int blackLevel;
	public int columnBalance;
	public int subsample;
	public int adcGamma;
	public int adcInvert;
	public int dacDark;
	public int factsBlackLevel;
	public int factsColumnBalance;
	public int forceBlackLevel;
	public int forceColumnBalance;
	public int videoMode;

	/**
	 * The subsample default packs MODHEIGHT-1 into the high byte and MODWIDTH-1 into the low byte:
	 * (1 << 8) | 1 gives 0x101, or 257.
	 */
	public SiliconImaging6600State() {
		this.pixelclk	= 40.0;

		this.gain	= 4.3;
		this.aoiLeft	= 0;
		this.aoiTop		= 0;
		this.aoiWidth	= MAXWIDTH;
		this.aoiHeight	= MAXHEIGHT;
		this.exposure = 999;

		// vertical step in the high byte, horizontal step in the low byte
		this.subsample = ((MODHEIGHT-1) << 8) | (MODWIDTH-1);
		this.adcGamma	= 0;
		this.adcInvert	= 0;
		this.videoMode	= 0x63;
		this.forceBlackLevel = 1;
		this.blackLevel = 135;
		// The facts values start as copies of the default black level and column balance, 135 and
		// 127, and are compared and copied separately from them afterwards.
		this.factsBlackLevel = this.blackLevel;
		this.forceColumnBalance = 1;
		this.columnBalance = 127;
		this.factsColumnBalance = this.columnBalance;
		this.dacDark = 64;

		this.ctrlmode = MINUPLOAD;
	}

	/**
	 * Any argument that is not this type, including null, yields false.
	 */
	public boolean equals(CameraState s) {
		if (s instanceof SiliconImaging6600State) {
			return equals((SiliconImaging6600State) s);
		}
		return false;
	}

	/**
	 * Doubles use ==, so a NaN gain or exposure never compares equal; a null argument throws
	 * NullPointerException.
	 */
	public boolean equals(SiliconImaging6600State s) {
		if ( ! (    this.pixelclk == s.pixelclk
	        	 && this.gain == s.gain
		         && this.exposure == s.exposure
		         && this.aoiLeft == s.aoiLeft
		         && this.aoiWidth == s.aoiWidth
		         && this.aoiTop == s.aoiTop
		         && this.aoiHeight == s.aoiHeight
		         && this.blackLevel == s.blackLevel
		         && this.columnBalance == s.columnBalance
		         && this.subsample == s.subsample
		         && this.adcGamma == s.adcGamma
		         && this.adcInvert == s.adcInvert
		         && this.dacDark == s.dacDark

			 && this.forceBlackLevel == s.forceBlackLevel
			 && this.forceColumnBalance == s.forceColumnBalance

			 && this.factsBlackLevel == s.factsBlackLevel
			 && this.factsColumnBalance == s.factsColumnBalance

		         && this.videoMode == s.videoMode

				 )
		) {
			return false;
		}

		return super.equals(s);
	}

	/**
	 * Every field declared here is a primitive, so nothing beyond what the parent clone produces
	 * needs duplicating.
	 */
	public Object clone() {
		SiliconImaging6600State s = (SiliconImaging6600State) super.clone();

		return s;
	}

	public void copy(CameraState in, CameraState out) {
		// Rejects a mismatched pair before any field is written.
		if ( ! (in instanceof SiliconImaging6600State) || ! (out instanceof SiliconImaging6600State)) {
			throw new IllegalArgumentException();
		}

		copy((SiliconImaging6600State) in, (SiliconImaging6600State) out);
	}

	public void copy(SiliconImaging6600State in, SiliconImaging6600State out) {
		out.pixelclk	= in.pixelclk;

		out.gain	= in.gain;
		out.exposure		= in.exposure;
		out.aoiLeft	= in.aoiLeft;
		out.aoiWidth	= in.aoiWidth;
		out.aoiTop	= in.aoiTop;
		out.aoiHeight	= in.aoiHeight;

		out.blackLevel = in.blackLevel;
		out.columnBalance = in.columnBalance;
		out.subsample = in.subsample;
		out.adcGamma = in.adcGamma;
		out.adcInvert = in.adcInvert;
		out.dacDark = in.dacDark;

		out.forceBlackLevel = in.forceBlackLevel;
		out.forceColumnBalance = in.forceColumnBalance;

		out.factsBlackLevel = in.factsBlackLevel;
		out.factsColumnBalance = in.factsColumnBalance;

		out.videoMode	= in.videoMode;

		super.copy(in, out);
	}
}
