/*
 * Holds one camera's complete settings as public mutable fields with starting defaults, so a whole
 * configuration can be serialized, compared or duplicated as a single object. The two equals
 * overloads route a general CameraState to a field-by-field comparison that ends in the base
 * class. The two copy overloads do the same for copying. isVersionOrLater answers ordered
 * three-part version queries against the version array.
 */
import java.io.Serializable;

/**
 * <p>
 * KodakMegaplus Camera Settings Object
 * </p>
 */
class KodakMegaplusState extends CameraState implements Serializable {
	/**
	 * Compared with String.equals in equals, so it must stay non-null; it starts as an empty
	 * string for that reason.
	 */
	public String id = "";
	public int bitdepth = 8;
	public int fopBitdepth;
	public boolean idX = false;
	public double temperature = 0;
	/**
	 * Read as major, minor and patch by isVersionOrLater, which indexes 0 to 2, so the array must
	 * keep exactly these three slots.
	 */
	public int[] version = new int[3];
	public int strobepolarity = 80;
	public int blackLevel;
	public int blackBalance;
	public boolean factoryBalance = true;
	public int gainBalance;
	public boolean defectConceal = true;
	public int digitalGain = 1;
	public int fopReadoutMode;
	public int fopBinning;
	public int readoutMode = 1;
	public boolean factoryBlack = true;
	public double transferpulsewidth = 1;
	public double transferpulsedelay = 1;
	/**
	 * Built with IntX helpers, but equals and copy treat it as an ordinary int, like videoformat
	 * and shutter.
	 */
	public int trigMode = IntX.CC('C', 'S');
	/**
	 * The char literal widens to its int code, so any comparison is against that number.
	 */
	public int trigSource = 'A';
	public int exposeMode = 'P';
	public double exposure = 10;
	public int blockstart = 4;
	public int blockstop = 200;
	public boolean blockselect = false;
	public boolean alternateline = false;
	public boolean videomode = false;
	public int videoformat = IntX.CCC('N', 'T', 'S');
	public boolean autoexpose = false;
	public int autoexposelevel = 64;
	public int autoexposehadrs = 100;
	public int autoexposevadrs = 100;
	public int framerate00 = 3000;
	public int fps;
	public double verticaloffset = 0;
	public int antibloomlevel = 0;
	public int shutter = IntX.CC('O', 'N');
	public int dbgain = 0;
	public int aperture = 50;
	public boolean aperturemanual = true;
	public int binning = 1;
	public int blackdigitallevel = 0;
	public int flatfield = 1;
	public int displayWedge = 0;
	public int tpdIsExposure = 0;
	public double adjustbrightness = 0;
	public boolean smearCorrection = true;
	public boolean aoiReadout = false;
	public boolean flushSensor = false;
	public int smeartopgain = 0;
	public int smearbtmgain = 0;
	public int internalChecks = 0;
	public int lut = 0;
	public int fastReadMode = 0;
	public int correctionTable = 0;
	public int correctionGain = 0;

	/**
	 * Overloads rather than overrides Object.equals, so the argument's static type picks which
	 * equals runs. Null or any other CameraState subclass fails the instanceof test and gives
	 * false.
	 */
	public boolean equals(CameraState s) {
		if (s instanceof KodakMegaplusState) {
			return equals((KodakMegaplusState) s);
		} else {
			return false;
		}
	}

	/**
	 * Checks id first, then every scalar setting, and returns false at the first difference.
	 * Doubles such as temperature and exposure are compared exactly with !=. s must be non-null,
	 * because s.id is read without a check.
	 */
	public boolean equals(KodakMegaplusState s) {
		if (!id.equals(s.id)) {
			return false;
		}
		if ((idX != s.idX) || (temperature != s.temperature)
				|| (fopBitdepth != s.fopBitdepth)
				|| (fopReadoutMode != s.fopReadoutMode)
				|| (fopBinning != s.fopBinning)
				|| (displayWedge != s.displayWedge)
				|| (defectConceal != s.defectConceal)
				|| (factoryBalance != s.factoryBalance)
				|| (factoryBlack != s.factoryBlack)
				|| (strobepolarity != s.strobepolarity)
				|| (gainBalance != s.gainBalance)
				|| (digitalGain != s.digitalGain)
				|| (blackBalance != s.blackBalance)
				|| (blackLevel != s.blackLevel)
				|| (transferpulsewidth != s.transferpulsewidth)
				|| (transferpulsedelay != s.transferpulsedelay)
				|| (tpdIsExposure != s.tpdIsExposure)
				|| (adjustbrightness != s.adjustbrightness)
				|| (readoutMode != s.readoutMode) || (trigMode != s.trigMode)
				|| (trigSource != s.trigSource)
				|| (exposeMode != s.exposeMode) || (bitdepth != s.bitdepth)
				|| (exposure != s.exposure) || (blockstart != s.blockstart)
				|| (blockstop != s.blockstop)
				|| (blockselect != s.blockselect)
				|| (alternateline != s.alternateline)
				|| (videomode != s.videomode)
				|| (videoformat != s.videoformat)
				|| (autoexpose != s.autoexpose)
				|| (autoexposelevel != s.autoexposelevel)
				|| (autoexposehadrs != s.autoexposehadrs)
				|| (autoexposevadrs != s.autoexposevadrs)
				|| (framerate00 != s.framerate00)
				|| (verticaloffset != s.verticaloffset)
				|| (antibloomlevel != s.antibloomlevel)
				|| (shutter != s.shutter) || (aperture != s.aperture)
				|| (aperturemanual != s.aperturemanual)
				|| (dbgain != s.dbgain) || (binning != s.binning)
				|| (blackdigitallevel != s.blackdigitallevel)
				|| (flatfield != s.flatfield)
				|| (smearCorrection != s.smearCorrection)
				|| (aoiReadout != s.aoiReadout) || (fps != s.fps)
				|| (flushSensor != s.flushSensor)
				|| (smeartopgain != s.smeartopgain)
				|| (smearbtmgain != s.smearbtmgain)
				|| (internalChecks != s.internalChecks) || (lut != s.lut)
				|| (fastReadMode != s.fastReadMode)
				|| (correctionTable != s.correctionTable)
				|| (correctionGain != s.correctionGain)) {
			return false;
		}
		// Base-class fields are compared only after every local field has matched.
		return super.equals(s);
	}

	/**
	 * Both arguments must be KodakMegaplusState. Null also fails instanceof, so any other input
	 * throws IllegalArgumentException before any field changes. The receiver itself is never read
	 * or written.
	 */
	public void copy(CameraState s, CameraState d) {
		if ((s instanceof KodakMegaplusState) && (d instanceof KodakMegaplusState)) {
			copy((KodakMegaplusState) s, (KodakMegaplusState) d);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Overwrites each listed field of d with the value from s. Both must be non-null. Strings such
	 * as id are shared by reference, which is harmless because String is immutable.
	 */
	public void copy(KodakMegaplusState s, KodakMegaplusState d) {
		d.id = s.id;
		d.idX = s.idX;
		d.temperature = s.temperature;
		d.fopBitdepth = s.fopBitdepth;
		d.fopReadoutMode = s.fopReadoutMode;
		d.fopBinning = s.fopBinning;
		d.displayWedge = s.displayWedge;
		d.defectConceal = s.defectConceal;
		d.factoryBalance = s.factoryBalance;
		d.factoryBlack = s.factoryBlack;
		d.strobepolarity = s.strobepolarity;
		d.gainBalance = s.gainBalance;
		d.digitalGain = s.digitalGain;
		d.blackBalance = s.blackBalance;
		d.blackLevel = s.blackLevel;
		d.transferpulsewidth = s.transferpulsewidth;
		d.transferpulsedelay = s.transferpulsedelay;
		d.tpdIsExposure = s.tpdIsExposure;
		d.adjustbrightness = s.adjustbrightness;
		d.readoutMode = s.readoutMode;
		d.trigMode = s.trigMode;
		d.trigSource = s.trigSource;
		d.exposeMode = s.exposeMode;
		d.bitdepth = s.bitdepth;
		d.exposure = s.exposure;
		d.blockstart = s.blockstart;
		d.blockstop = s.blockstop;
		d.blockselect = s.blockselect;
		d.alternateline = s.alternateline;
		d.videomode = s.videomode;
		d.videoformat = s.videoformat;
		d.autoexpose = s.autoexpose;
		d.autoexposelevel = s.autoexposelevel;
		d.autoexposehadrs = s.autoexposehadrs;
		d.autoexposevadrs = s.autoexposevadrs;
		d.framerate00 = s.framerate00;
		d.verticaloffset = s.verticaloffset;
		d.antibloomlevel = s.antibloomlevel;
		d.shutter = s.shutter;
		d.aperture = s.aperture;
		d.aperturemanual = s.aperturemanual;
		d.dbgain = s.dbgain;
		d.binning = s.binning;
		d.blackdigitallevel = s.blackdigitallevel;
		d.flatfield = s.flatfield;
		d.smearCorrection = s.smearCorrection;
		d.aoiReadout = s.aoiReadout;
		d.fps = s.fps;
		d.flushSensor = s.flushSensor;
		d.smeartopgain = s.smeartopgain;
		d.smearbtmgain = s.smearbtmgain;
		d.internalChecks = s.internalChecks;
		d.lut = s.lut;
		d.fastReadMode = s.fastReadMode;
		d.correctionTable = s.correctionTable;
		d.correctionGain = s.correctionGain;
		// Base-class fields are copied last, after all local settings.
		super.copy(s, d);
	}

	/**
	 * Compares the version lexicographically: the first part that differs decides. For example,
	 * version {2,1,0} queried with (2,0,5) has equal majors, then minor 1 > 0, so it returns true
	 * without looking at the patch.
	 */
	public boolean isVersionOrLater(int major, int minor, int patch) {
		if (version[0] < major) {
			return false;
		} else if (version[0] > major) {
			return true;
		} else if (version[1] < minor) {
			return false;
		} else if (version[1] > minor) {
			return true;
		} else if (version[2] < patch) {
			return false;
		} else {
			// Reached only when major and minor match and the patch is at least the one requested,
			// so an exact match counts as later.
			return true;
		}
	}
}
