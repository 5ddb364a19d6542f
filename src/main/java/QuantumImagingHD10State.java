import java.io.Serializable;

/**
 * Snapshot of the camera's limits, readings and settings; equals and copy must list each field
 * that should take part in comparison or copying.
 */
class QuantumImagingHD10State extends CameraState implements Serializable
{
    //
    // camera hardware configuration parameters

    public int MAXWIDTH      = 1280;	// maximum active pixel dimensions of the image sensor
    public int MAXHEIGHT     = 1024;
    public int MODHEIGHT     = 3;	// modulus of the desired image dimensions
    public int MODTOP        = 12;	// modulus of the desired starting raw line
    public int MODWIDTH      = 1;
    public int MINWIDTH      = 1280;	// minimum size of the image
    /**
     * Field initializers run in textual order, so MODHEIGHT is already 3 here and MINHEIGHT starts
     * at 3.
     */
    public int MINHEIGHT     = MODHEIGHT;

    //
    // camera hardware status parameters

    public String infoSerial = "";
    public String infoVariation = "";
    public String infoRevision = "";
    public String infoBasePart = "";
    public String infoFirmPack = "";
    public String infoDevBuild = "";
    public String infoSoftware = "";
    public String pcbTemp = "";

    public double ccdTemp = 0.0;
    public long testReg = 0L;
    public int badPixels = 0;		// bad pixels replaced per captured frame

    //
    // camera hardware state parameters

    public int videoMode = 99;		// frame capture mode
    public int aecMode = 0;		// Auto Exposure Control mode
    public int frcMode = 1;		// Frame Rate Control mode
    public int agcMode = 0;		// Auto Gain Control mode
    public int ahsMode = 0;		// Auto Histogram Subtraction mode
    public int aecAoi = 0;		// Auto Exposure Control Area Of Interest mode
    public int nucMode = 0;		// NUC mode
    public int bprMode = 0;		// replace mode
    public int bpeMode = 0;		// extract mode
    public int testData = 0;
    public int flipMode = 0;		// apply left/right, top/bottom, and low/high mirror reflection transformations

    public double frameRate = 30.0;	// framerate in Hz

    public double tecSetpoint = 20.0;	// temperature for thermo-electric cooler, in Centigrade

    //
    // Exposure Parameters

    public double maxExposureLo = 33.333333333333336;	// maximum exposure in milliseconds
    public double maxExposureHi = 33.333333333333336;
    public double systemGainLo = 1.0;	// total gain from photodiode to reference of LSB
    public double systemGainMe = 1.0;	// total gain from photodiode to reference of LSB
    public double systemGainHi = 1.0;	// total gain from photodiode to reference of LSB
    /**
     * The default 0x006c is binary 1101100, so bits 2, 3, 5 and 6 are set.
     */
    public int gainMode = 0x006c;	// Programmable Gain Amplifier Switches on Channels : bit[0] -PGA A1; bit[1] -PGA B1; bit[2] -PGA A2; bit[3] -PGA B2; bit[4] -PGA A3; bit[5] -PGA B3;
    public double trigDelayLo = 1.18272;	// Trigger Delay in milliseconds
    public double trigDelayHi = 15.24224;	// Trigger Delay in milliseconds
    public double exposureLo = 8.27;	// exposure of the two integration slices, in milliseconds
    public double exposureHi = 2.412;

    // ----------------------------------------------------------------------

    public int subsample = 0x0101;	// power of two subsample modulus in x and y

    public int aoiLeft = 0;		// image areas-of-interest in the sensor pixel coordinate system
    public int aoiTop = 0;
    /**
     * Set once from MAXWIDTH and MAXHEIGHT at construction; changing those later does not resize
     * the area of interest.
     */
    public int aoiWidth = MAXWIDTH;
    public int aoiHeight = MAXHEIGHT;

    public int ahsOffset = 0;		// Active Histogrm Subtraction offset in DAC units
    public double ahsGain = 1.0;	// Active Histogrm Subtraction gain to apply to AHS offset

    //
    // Query Commands

    public long query0x26 = 0;	// Return boolean for voltage - MCLK input for DCAM
    public long query0x29 = 0;	// Return Acquisition Data Counter
    public long query0x45 = 0;	// Return PCB Temp Sensor 1
    public long query0x5E = 0;	// P5_V (nom. 5.0V)
    public long query0x5D = 0;	// 3V3_I (nom. 3.3V)
    public long query0x5F = 0;	// 5.0v_I (nom. 5v)
    public long query0x70 = 0;	// 5_RT_ADJ (nom. 4.73v)
    public long query0x71 = 0;	// VID_VCC (nom. 5.0v)
    public long query0x72 = 0;	// CCDVDRNRL (nom. 3.5v)	
    public long query0x74 = 0;	// 5.0V_ADJ (nom. 4.73v)	
    public long query0x75 = 0;	// SPDVCC
    public long query0x76 = 0;	// CCDVDRNPL (nom. -9.25v)	
    public long query0x78 = 0;	// CCDOGL (nom. -0.75v)	

    // ----------------------------------------------------------------------

    public QuantumImagingHD10State()
	{
	pause = 100;
	ctrlmode = MINUPLOAD;
	}
    
    /**
     * Only another QuantumImagingHD10State can be equal; any other CameraState gives false.
     */
    public boolean equals(CameraState x)
	{
	if (x instanceof QuantumImagingHD10State)
	    return equals((QuantumImagingHD10State)x);
	return false;
	}

    /**
     * Compares every field declared here, then the inherited ones last. A null x, or a null string
     * field on this side, throws NullPointerException.
     */
    public boolean equals(QuantumImagingHD10State x)
	{
	if (! infoVariation.equals(x.infoVariation)) return false;
	if (! infoRevision.equals(x.infoRevision)) return false;
	if (! infoBasePart.equals(x.infoBasePart)) return false;
	if (! infoDevBuild.equals(x.infoDevBuild)) return false;
	if (! infoFirmPack.equals(x.infoFirmPack)) return false;
	if (! infoSoftware.equals(x.infoSoftware)) return false;
	if (! infoSerial.equals(x.infoSerial)) return false;
	if (! pcbTemp.equals(x.pcbTemp)) return false;

	if (MAXWIDTH != x.MAXWIDTH) return false;
	if (MAXHEIGHT != x.MAXHEIGHT) return false;
	if (MODHEIGHT != x.MODHEIGHT) return false;
	if (MODTOP != x.MODTOP) return false;
	if (MODWIDTH != x.MODWIDTH) return false;
	if (MINHEIGHT != x.MINHEIGHT) return false;
	if (MINWIDTH != x.MINWIDTH) return false;

	if (testReg != x.testReg) return false;
	if (badPixels != x.badPixels) return false;

	if (videoMode != x.videoMode) return false;
	if (ccdTemp != x.ccdTemp) return false;
	if (testData != x.testData) return false;
	if (flipMode != x.flipMode) return false;

	if (aoiLeft != x.aoiLeft) return false;
	if (aoiWidth != x.aoiWidth) return false;
	if (aoiTop != x.aoiTop) return false;
	if (aoiHeight != x.aoiHeight) return false;

	if (subsample != x.subsample) return false;

	if (aecMode != x.aecMode) return false;
	if (agcMode != x.agcMode) return false;
	if (frcMode != x.frcMode) return false;
	if (ahsMode != x.ahsMode) return false;
	if (aecAoi != x.aecAoi) return false;
	if (nucMode != x.nucMode) return false;
	if (bpeMode != x.bpeMode) return false;
	if (bprMode != x.bprMode) return false;

	if (systemGainLo != x.systemGainLo) return false;
	if (systemGainMe != x.systemGainMe) return false;
	if (systemGainHi != x.systemGainHi) return false;
	if (gainMode != x.gainMode) return false;
	if (trigDelayLo != x.trigDelayLo) return false;
	if (trigDelayHi != x.trigDelayHi) return false;
	if (ahsOffset != x.ahsOffset) return false;
	if (ahsGain != x.ahsGain) return false;
	if (tecSetpoint != x.tecSetpoint) return false;

	if (exposureLo != x.exposureLo) return false;
	if (exposureHi != x.exposureHi) return false;
	if (maxExposureLo != x.maxExposureLo) return false;
	if (maxExposureHi != x.maxExposureHi) return false;
	// Frame rate only has to match within 0.001 Hz, so 30.0 and 30.0005 are equal; every other
	// double must match exactly.
	if (Math.abs(frameRate - x.frameRate) > 0.001) return false;

	if (query0x26 != x.query0x26) return false;
	if (query0x29 != x.query0x29) return false;
	if (query0x45 != x.query0x45) return false;
	if (query0x5E != x.query0x5E) return false;
	if (query0x5D != x.query0x5D) return false;
	if (query0x5F != x.query0x5F) return false;
	if (query0x70 != x.query0x70) return false;
	if (query0x71 != x.query0x71) return false;
	if (query0x72 != x.query0x72) return false;
	if (query0x74 != x.query0x74) return false;
	if (query0x75 != x.query0x75) return false;
	if (query0x76 != x.query0x76) return false;
	if (query0x78 != x.query0x78) return false;

	return super.equals(x);
	}

    /**
     * Copies x into y, and both must be QuantumImagingHD10State or IllegalArgumentException is
     * thrown. The receiver itself is neither read nor written.
     */
    public void copy(CameraState x, CameraState y)
	{
	if (x instanceof QuantumImagingHD10State &&
		y instanceof QuantumImagingHD10State)
	    copy((QuantumImagingHD10State)x, (QuantumImagingHD10State)y);
	else
	    throw new IllegalArgumentException();
	}

    /**
     * Field-by-field copy from x into y; string fields end up shared, which is fine because
     * strings are immutable.
     */
    public void copy(QuantumImagingHD10State x,
			QuantumImagingHD10State y)
	{
	super.copy(x, y);
	y.MAXWIDTH = x.MAXWIDTH;
	y.MAXHEIGHT = x.MAXHEIGHT;
	y.MODHEIGHT = x.MODHEIGHT;
	y.MODTOP = x.MODTOP;
	y.MODWIDTH = x.MODWIDTH;
	y.MINWIDTH = x.MINWIDTH;
	y.MINHEIGHT = x.MINHEIGHT;

	y.testReg = x.testReg;
	y.badPixels = x.badPixels;

	y.videoMode = x.videoMode;
	y.testData = x.testData;
	y.ccdTemp = x.ccdTemp;
	y.pcbTemp = x.pcbTemp;
	y.flipMode = x.flipMode;

	y.subsample = x.subsample;

	y.aecMode = x.aecMode;
	y.agcMode = x.agcMode;
	y.frcMode = x.frcMode;
	y.ahsMode = x.ahsMode;
	y.aecAoi = x.aecAoi;
	y.nucMode = x.nucMode;
	y.bpeMode = x.bpeMode;
	y.bprMode = x.bprMode;

	y.frameRate = x.frameRate;
	y.tecSetpoint = x.tecSetpoint;
	y.systemGainLo = x.systemGainLo;
	y.systemGainMe = x.systemGainMe;
	y.systemGainHi = x.systemGainHi;
	y.gainMode = x.gainMode;
	y.maxExposureLo = x.maxExposureLo;
	y.maxExposureHi = x.maxExposureHi;
	y.trigDelayLo = x.trigDelayLo;
	y.trigDelayHi = x.trigDelayHi;
	y.exposureLo = x.exposureLo;
	y.exposureHi = x.exposureHi;

	y.infoVariation = x.infoVariation;
	y.infoRevision = x.infoRevision;
	y.infoBasePart = x.infoBasePart;
	y.infoDevBuild = x.infoDevBuild;
	y.infoFirmPack = x.infoFirmPack;
	y.infoSoftware = x.infoSoftware;
	y.infoSerial = x.infoSerial;

	y.aoiLeft = x.aoiLeft;
	y.aoiWidth = x.aoiWidth;
	y.aoiTop = x.aoiTop;
	y.aoiHeight = x.aoiHeight;

	y.ahsOffset = x.ahsOffset;
	y.ahsGain = x.ahsGain;

	y.query0x26 = x.query0x26;
	y.query0x29 = x.query0x29;
	y.query0x45 = x.query0x45;
	y.query0x5E = x.query0x5E;
	y.query0x5D = x.query0x5D;
	y.query0x5F = x.query0x5F;
	y.query0x70 = x.query0x70;
	y.query0x71 = x.query0x71;
	y.query0x72 = x.query0x72;
	y.query0x74 = x.query0x74;
	y.query0x75 = x.query0x75;
	y.query0x76 = x.query0x76;
	y.query0x78 = x.query0x78;
	}
}
