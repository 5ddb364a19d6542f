/*
 * Holds one camera's settings as public fields, defaulting to a 2048 by 1088 sensor. The String
 * constructor runs the default constructor first, so aoiHeight[0] already equals MAXHEIGHT, and
 * then fixForModel adjusts the limits and isColor from the product name. equals, clone and copy
 * each handle the scalar fields first and then the two AOI arrays. Each then hands over to
 * CameraState for the fields it owns.
 */
import java.io.Serializable;

class SiliconVideoCMV2000State extends CameraState implements Serializable {

	/**
	 * These limits are not final, so fixForModel can change them after construction.
	 */
	public int MAXWIDTH = 2048, MAXHEIGHT = 1088;
	public int MODWIDTH = 1, MODHEIGHT = 2, MODLEFT = 1, MODTOP = 2;
	public int MAXAOI = 8;
	public int autoReadReg = 1, autoRiteReg = 1;
	public double pixelClkFreq = 48.0;
	public double analogGain = 1.0;
	public int adcGain = 44;
	public int adcGainDefault = 1;
	public int darkLevel = 10;
	public int bitMode = 10, outputMode = 0x10, adcResolution = 10;
	/**
	 * Stored as the single int that IntX.CC builds from 'R' and 'T'.
	 */
	public int scanDirection = IntX.CC('R', 'T');

	public int Vramp = 0x6d;
	public int aoiLeft = 0;
	public int aoiWidth = MAXWIDTH;
	/**
	 * Both arrays get MAXAOI (8) entries at construction, and fixForModel never resizes them.
	 */
	public int[] aoiTop = new int[MAXAOI];
	public int[] aoiHeight = new int[MAXAOI];
	public double exposure = 10;
	public double exposure2 = 1.0, exposure3 = 1.0, exposure4 = 1.0;
	public int reg73 = 10;
	public int expMode = 0x70;
	public int subsample = 0x101;

	public boolean isColor = false;
	public int hdrMode = 0;
	public int lastHdrMode = 0;
	public int hdrFrameCount = 2;

	public int power = 1;

	public int aoiN = 1;// Number of AOIs

	public int expMult = 0;
	public int Vlow2 = 0x60, Vlow3 = 0x40;

	public int macroExposure = 0;

	public SiliconVideoCMV2000State() {
		aoiHeight[0] = MAXHEIGHT;
	}

	public SiliconVideoCMV2000State(String productName) {
		this();
		fixForModel(productName);
	}

	/**
	 * The "4000" check runs second, so a name containing both numbers ends with MAXHEIGHT 2048. A
	 * name with neither leaves the limits unchanged, and a null name throws NullPointerException.
	 * For example, "...2000C" gives 1088 rows and isColor true.
	 */
	public void fixForModel(String productName) {
		if (productName.indexOf("2000") >= 0) {
			MAXWIDTH = 2048;
			// aoiHeight[0] is reset only when MAXHEIGHT actually changes, so an existing first AOI
			// height survives a repeat call for the same model.
			if (MAXHEIGHT != 1088)
				aoiHeight[0] = MAXHEIGHT = 1088;
		}
		if (productName.indexOf("4000") >= 0) {
			MAXWIDTH = 2048;
			if (MAXHEIGHT != 2048)
				aoiHeight[0] = MAXHEIGHT = 2048;
		}
		if (productName.endsWith("C"))
			isColor = true;
		else
			isColor = false;
	}

	/**
	 * Any state of another runtime type is reported unequal without comparing fields.
	 */
	public boolean equals(CameraState another) {
		if (another instanceof SiliconVideoCMV2000State)
			return equals((SiliconVideoCMV2000State) another);
		else
			return false;
	}

	public boolean equals(SiliconVideoCMV2000State another) {
		if (MAXWIDTH != another.MAXWIDTH || MAXHEIGHT != another.MAXHEIGHT
				|| MODWIDTH != another.MODWIDTH || MODHEIGHT != another.MODHEIGHT
				|| MODLEFT != another.MODLEFT || MODTOP != another.MODTOP
				|| autoReadReg != another.autoReadReg || autoRiteReg != another.autoRiteReg
				|| pixelClkFreq != another.pixelClkFreq || aoiLeft != another.aoiLeft
				|| aoiWidth != another.aoiWidth || darkLevel != another.darkLevel
				|| analogGain != another.analogGain || subsample != another.subsample
				|| adcGain != another.adcGain || adcGainDefault != another.adcGainDefault
				|| scanDirection != another.scanDirection || exposure != another.exposure
				|| exposure2 != another.exposure2 || exposure3 != another.exposure3
				|| exposure4 != another.exposure4 || expMode != another.expMode
				|| isColor != another.isColor || reg73 != another.reg73
				|| hdrMode != another.hdrMode || lastHdrMode != another.lastHdrMode
				|| hdrFrameCount != another.hdrFrameCount || Vramp != another.Vramp
				|| bitMode != another.bitMode || outputMode != another.outputMode
				|| adcResolution != another.adcResolution
				|| power != another.power
				|| macroExposure != another.macroExposure || expMult != another.expMult
				|| aoiN != another.aoiN
				|| Vlow2 != another.Vlow2
				|| Vlow3 != another.Vlow3
				)
			return false;
		// The arrays are compared only after every scalar matches, and CameraState's own
		// comparison runs last.
		if (!MuiPeer.intArrayEqual(aoiHeight, another.aoiHeight, aoiHeight.length))
			return false;
		if (!MuiPeer.intArrayEqual(aoiTop, another.aoiTop, aoiTop.length))
			return false;
		return super.equals(another);
	}

	public Object clone() {
		SiliconVideoCMV2000State nu = (SiliconVideoCMV2000State) super.clone();
		// Both arrays are cloned so the copy and the original never share AOI storage.
		nu.aoiTop = aoiTop.clone();
		nu.aoiHeight = aoiHeight.clone();
		return nu;
	}

	/**
	 * Throws IllegalArgumentException unless both states are of this type.
	 */
	public void copy(CameraState from, CameraState to) {
		if ((from instanceof SiliconVideoCMV2000State)
				&& (to instanceof SiliconVideoCMV2000State))
			copy((SiliconVideoCMV2000State) from, (SiliconVideoCMV2000State) to);
		else
			throw new IllegalArgumentException();
	}

	public void copy(SiliconVideoCMV2000State from, SiliconVideoCMV2000State to) {
		to.MAXWIDTH = from.MAXWIDTH;
		to.MAXHEIGHT = from.MAXHEIGHT;
		to.autoReadReg = from.autoReadReg;
		to.autoRiteReg = from.autoRiteReg;
		to.pixelClkFreq = from.pixelClkFreq;
		to.analogGain = from.analogGain;
		to.adcGain = from.adcGain;
		to.adcGainDefault = from.adcGainDefault;
		to.darkLevel = from.darkLevel;
		to.Vramp = from.Vramp;
		to.bitMode = from.bitMode;
		to.outputMode = from.outputMode;
		to.scanDirection = from.scanDirection;
		to.adcResolution = from.adcResolution;
		to.aoiLeft = from.aoiLeft;
		to.subsample = from.subsample;
		to.aoiWidth = from.aoiWidth;
		to.exposure = from.exposure;
		to.exposure2 = from.exposure2;
		to.exposure3 = from.exposure3;
		to.exposure4 = from.exposure4;
		to.expMode = from.expMode;
		to.isColor = from.isColor;
		to.reg73 = from.reg73;
		to.hdrMode = from.hdrMode;
		to.lastHdrMode = from.lastHdrMode;
		to.hdrFrameCount = from.hdrFrameCount;
		to.power = from.power;
		to.aoiN = from.aoiN;

		to.MODWIDTH = from.MODWIDTH;
		to.MODHEIGHT = from.MODHEIGHT;
		to.MODLEFT = from.MODLEFT;
		to.MODTOP = from.MODTOP;
		to.expMult = from.expMult;
		to.Vlow2 = from.Vlow2;
		to.Vlow3 = from.Vlow3;
		to.macroExposure = from.macroExposure;

		// This copies to's array length, so from's arrays must be at least as long; both are
		// MAXAOI long when built here.
		System.arraycopy(from.aoiTop, 0, to.aoiTop, 0, to.aoiTop.length);
		System.arraycopy(from.aoiHeight, 0, to.aoiHeight, 0, to.aoiHeight.length);

		// CameraState copies its own fields after these.
		super.copy(from, to);
	}
}
