/*
 * Holds one camera configuration as public fields with defaults, and supports comparing, cloning
 * and copying it between instances. Each comparison or copy first handles the fields declared here
 * and then passes the same pair to the parent class for its inherited fields, so two states are
 * equal only if both levels agree.
 */
import java.io.Serializable;

class SiliconImaging640State extends SiliconImagingClass1State implements Serializable {
	public double pixelclk;
	public double gaingang;
	/**
	 * Per-channel gains; equals and copy read and write indices 0 to 3, so every instance needs at
	 * least four elements or those methods throw ArrayIndexOutOfBoundsException.
	 */
	public double[] gainrgb;
	public int gain2;
	public int blackOffset;
	public int turbo;
	public int readout;
	public int videoMode;
	public int aoiLeft;
	public int aoiTop;
	public int aoiWidth;
	public int aoiHeight;
	public int hBlank;
	public int vBlank;
	public double framePeriod;
	public double exposure;
	public int macroExposure;
	public int trigSource;

	public int enableColorGain;
	public boolean isColor;

	/**
	 * Defaults give a full 640 by 480 area of interest starting at the origin, with exposure set
	 * to the frame period of 8.0.
	 */
	public SiliconImaging640State() {
		this.pixelclk	= 40.0;

		this.gaingang	= 0.0;
		this.gainrgb	= new double[] { 0.0, 0.0, 0.0, 0.0 };
		this.gain2		= 0;
		this.blackOffset	= 6;
		this.turbo	= 10;
		this.readout		= 112;
		this.videoMode		= 0x63;
		this.aoiLeft	= 0;
		this.aoiTop		= 0;
		this.aoiWidth	= 640;
		this.aoiHeight	= 480;
		this.hBlank		= 0;
		this.vBlank		= 1;
		this.framePeriod = 8.0f;
		this.exposure	= this.framePeriod;
		this.macroExposure	= 0;
		this.trigSource	= 0x63;

		this.ctrlmode = MINUPLOAD;
		this.resetmode = 0x00;
		this.enableColorGain = 1;
		this.isColor	= false;
	}

	/**
	 * Returns false for null or for any other state type; only a matching type reaches the
	 * field-by-field comparison.
	 */
	public boolean equals(CameraState s) {
		if (s instanceof SiliconImaging640State) {
			return equals((SiliconImaging640State) s);
		}
		return false;
	}

	/**
	 * Doubles are compared with ==, so a NaN gain or exposure never matches, even against itself;
	 * a null argument here throws NullPointerException.
	 */
	public boolean equals(SiliconImaging640State s) {
		if ( ! (    this.pixelclk == s.pixelclk
	        	 && this.gaingang == s.gaingang
		         && this.exposure == s.exposure
		         && this.aoiLeft == s.aoiLeft
		         && this.aoiWidth == s.aoiWidth
		         && this.aoiTop == s.aoiTop
		         && this.aoiHeight == s.aoiHeight
		         && this.hBlank == s.hBlank
		         && this.vBlank == s.vBlank
			 && this.gainrgb[0] == s.gainrgb[0]
			 && this.gainrgb[1] == s.gainrgb[1]
			 && this.gainrgb[2] == s.gainrgb[2]
			 && this.gainrgb[3] == s.gainrgb[3]
		         && this.gain2 == s.gain2
			 && this.turbo == s.turbo
		         && this.readout == s.readout
		         && this.blackOffset == s.blackOffset
		         && this.macroExposure == s.macroExposure
			 && this.trigSource == s.trigSource
		         && this.videoMode == s.videoMode
		         && this.enableColorGain == s.enableColorGain
		         && this.isColor == s.isColor
		         && this.framePeriod == s.framePeriod
				 )
		) {
			return false;
		}

		return super.equals(s);
	}

	/**
	 * Gives the copy its own gainrgb array so later changes to one state's channel gains do not
	 * show in the other.
	 */
	public Object clone() {
		SiliconImaging640State s = (SiliconImaging640State) super.clone();

		s.gainrgb = gainrgb.clone();
		return s;
	}

	public void copy(CameraState in, CameraState out) {
		// Both sides must be this type; otherwise the call fails before any field is written.
		if ( ! (in instanceof SiliconImaging640State) || ! (out instanceof SiliconImaging640State)) {
			throw new IllegalArgumentException();
		}

		copy((SiliconImaging640State) in, (SiliconImaging640State) out);
	}

	public void copy(SiliconImaging640State in, SiliconImaging640State out) {
		out.pixelclk	= in.pixelclk;

		out.gaingang	= in.gaingang;
		out.exposure		= in.exposure;
		out.aoiLeft	= in.aoiLeft;
		out.aoiWidth	= in.aoiWidth;
		out.aoiTop	= in.aoiTop;
		out.aoiHeight	= in.aoiHeight;
		out.hBlank	= in.hBlank;
		out.vBlank	= in.vBlank;
		// Writes into out's existing array rather than sharing in's, so the two states keep
		// separate gain arrays.
		out.gainrgb[0]	= in.gainrgb[0];
		out.gainrgb[1]	= in.gainrgb[1];
		out.gainrgb[2]	= in.gainrgb[2];
		out.gainrgb[3]	= in.gainrgb[3];
		out.gain2	= in.gain2;
		out.turbo	= in.turbo;
		out.readout	= in.readout;
		out.blackOffset	= in.blackOffset;
		out.macroExposure	= in.macroExposure;
		out.trigSource	= in.trigSource;
		out.videoMode	= in.videoMode;
		out.enableColorGain = in.enableColorGain;
		out.isColor	= in.isColor;
		out.framePeriod	= in.framePeriod;

		super.copy(in, out);
	}
}
