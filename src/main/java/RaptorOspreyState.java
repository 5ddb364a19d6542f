/*
 * Holds the settings and readouts of one camera in public fields, with defaults picked from a
 * model string. The constructor first calls fixForModel to set the size limits and step sizes,
 * then overrides timing, video mode and cooler defaults for each known substring found in the
 * uppercased model name. equals compares the fields one by one and then defers to the base class.
 * copy writes each field from one state into another before the base copy runs. clone gives the
 * copy its own fpgaVersions array, so the clone and the original do not share it.
 */
import java.io.Serializable;

class RaptorOspreyState extends CameraState implements Serializable {
	public int MAXWIDTH = 2048, MAXHEIGHT = 2048;

	public int MINWIDTH = 1, MINHEIGHT = 1;

	public int MODWIDTH = 1, MODHEIGHT = 1;

	public String microVersion = "", fpgaVersion = "";

	/**
	 * equals and copy read indexes 0 and 1 directly, so this array must keep at least two entries;
	 * any later entries are ignored.
	 */
	public int[] fpgaVersions = { 1, 2 };

	public String serial = "", build = "";

	
	public double pcbTemp = 0, ccdTemp = 0, sinkTemp = 0;

	public int tempTrip = 0;

	/**
	 * Field initialisers run in order, so aoiWidth and aoiHeight start at 2048 here; fixForModel
	 * later resets them when a model gives a different size.
	 */
	public int subsample = 0x0101, aoiLeft = 0, aoiTop = 0, aoiWidth = MAXWIDTH, aoiHeight = MAXHEIGHT;

	public int tecState = 1, hdr = 0;

	public double gain = 1;

	public double exposure = 30, frameperiod = 26.666666666666668;

	public int preampGain = 0, emgain = 0, maxframeperiod = 0;

	public int videoMode = IntX.CC('f', 'c');

	public int trigPolarity = 0;

	public int adcCal0 = 0, adcCal40 = 0, dacCal0 = 0, dacCal40 = 0;

	public boolean chksum = false;

	public int readoutMode = 1, pixelClk = 20;

	public int fpgaCtrl = 0;

	public int shutterMode = 'c';

	public double shutterCloseDelay = 24.576, shutterOpenDelay = 11.469;

	public double tecSetpoint = 20;

	public int fanControl = 1;

	public int agc = 0, agcSpeed = 7, agcRate = 25, agcRateUse = 0;

	public int axcLevel = 3072;

	public double autoPeak = 50, autoAve = 50;

	public int agcMax = 2000;

	public int autoReadReg = 1, autoRiteReg = 1;

	/**
	 * model must be non-null because every check calls toUpperCase on it. The checks are
	 * independent ifs rather than else-ifs, so a name containing several substrings ends with the
	 * values of the last matching block.
	 */
	public RaptorOspreyState(String model) {
		this.retries = 3;
		fixForModel(model);

		if (model.toUpperCase().indexOf("OSPREY") >= 0)
			exposure = 30;

		if (model.toUpperCase().indexOf("KINGFISHER674") >= 0) {
			exposure = 1;
			videoMode = IntX.CC('i', 'c');
			// 3333330.0 / 20000000 * 1000 gives 166.6665.
			frameperiod = 3333330.0 / 20000000 * 1000;
			maxframeperiod = 0;
		}

		if (model.toUpperCase().indexOf("KINGFISHER694") >= 0) {
			exposure = 1;
			videoMode = IntX.CC('i', 'c');
			// 6666660.0 / 20000000 * 1000 gives 333.333.
			frameperiod = 6666660.0 / 20000000 * 1000;
			maxframeperiod = 0;
		}

		if (model.toUpperCase().indexOf("CYGNET2K") >= 0) {
			frameperiod = 20;
			exposure = 10;
			tecState = 0;
			maxframeperiod = 0;
		}

		if (model.toUpperCase().indexOf("CYGNET4K") >= 0) {
			exposure = 30;
			tecState = 0;
			maxframeperiod = 0;
		}

		if (model.toUpperCase().indexOf("EAGLE") >= 0) {
			videoMode = IntX.CC('i', 'c');
			pixelClk = 2000;
			readoutMode = 0;
			frameperiod = 2381.8;
			preampGain = 1;
			maxframeperiod = 0;
		}

		if (model.toUpperCase().indexOf("HOBBY") >= 0) {
			videoMode = IntX.CC('i', 'c');
			readoutMode = 0;
			frameperiod = 116.27906976744187;
			maxframeperiod = 0;
		}

		if (model.toUpperCase().indexOf("TOUCAN") >= 0) {
			videoMode = IntX.CC('i', 'c');
			pixelClk = 2000;
			readoutMode = 0;
			frameperiod = 2381.8;
			preampGain = 1;
			maxframeperiod = 0;
		}

		if (model.toUpperCase().indexOf("KESTREL") >= 0) {
			videoMode = IntX.CC('t', 'c');
			videoMode = IntX.CC('w', 'c');
			frameperiod = 1;
			readoutMode = 0;

			axcLevel = 400;
			tecSetpoint = -35;

			// frameperiod ends at 2 and exposure is then copied from it, so both finish at 2 for
			// this model.
			frameperiod = 2;
			exposure = frameperiod;
		}
	}

	/**
	 * Resets the minimum and step sizes to 2 for names containing RGB and to 1 otherwise. It then
	 * picks a full sensor width and height from the model name; width stays 0 when no model
	 * matches. Later matches replace earlier ones, so Kestrel's MODHEIGHT of 16 wins over the RGB
	 * value.
	 */
	public void fixForModel(String model) {
		// Set defaults based on model desired
		int width = 0, height = 0;

		if (model.toUpperCase().indexOf("RGB") >= 0) {
			MINWIDTH = 2;
			MINHEIGHT = 2;
			MODWIDTH = 2;
			MODHEIGHT = 2;
		} else {
			MINWIDTH = 1;
			MINHEIGHT = 1;
			MODWIDTH = 1;
			MODHEIGHT = 1;
		}

		if (model.toUpperCase().indexOf("OSPREY") >= 0 || model.toUpperCase().indexOf("IRIS") >= 0) {
			width = 2048;
			height = 2048;
		}

		if (model.toUpperCase().indexOf("KINGFISHER674") >= 0) {
			width = 1940;
			height = 1460;
		}

		if (model.toUpperCase().indexOf("KINGFISHER694") >= 0) {
			width = 2758;
			height = 2208;
		}

		if (model.toUpperCase().indexOf("CYGNET2K") >= 0) {
			width = 2048;
			height = 1088;
		}

		if (model.toUpperCase().indexOf("CYGNET4K") >= 0) {
			width = 2048;
			height = 2048;
		}

		if (model.toUpperCase().indexOf("EAGLE") >= 0) {
			width = 2048;
			height = 2048;

			// Within the Eagle branch, "42-10" cuts the height to 512, and "47-10" gives 1056 by
			// 1027 instead of 2048 by 2048.
			if (model.toUpperCase().indexOf("42-10") >= 0)
				height = 512;

			if (model.toUpperCase().indexOf("47-10") >= 0) {
				int tmpWidth = 1024, tmpHeight = 1024;
				width = 1056;
				height = 1027;
			}
		}

		if (model.toUpperCase().indexOf("HOBBY") >= 0) {
			width = 1024;
			height = 1024;
		}

		if (model.toUpperCase().indexOf("TOUCAN") >= 0) {
			width = 1024;
			height = 256;
		}

		if (model.toUpperCase().indexOf("KESTREL") >= 0) {
			width = 128;
			height = 128;
			MODHEIGHT = 16;

			// This reads MAXWIDTH before the update below, so it takes the previous maximum; the
			// block at the end then sets it to 128. Only this model also resets aoiLeft and
			// aoiTop, so other models keep their offsets.
			aoiWidth = MAXWIDTH;
			aoiLeft = 0;
			aoiTop = 0;
		}

		// The maximum and the AOI change only when a model matched and the size differs. For
		// example, the default 2048 by 2048 with Kestrel's 128 by 128 sets both the maximum and
		// the AOI to 128. A matching size leaves an existing AOI untouched.
		if (width != 0 && (MAXWIDTH != width || MAXHEIGHT != height)) {
			MAXWIDTH = width;
			aoiWidth = width;
			MAXHEIGHT = height;
			aoiHeight = height;
		}
	}

	@Override
	public boolean equals(CameraState cs) {
		// Any CameraState that is not a RaptorOspreyState, including null, compares unequal.
		if (cs instanceof RaptorOspreyState)
			return equals((RaptorOspreyState) cs);
		return false;
	}

	/**
	 * ost must be non-null, and the string fields on this object must be non-null, because they
	 * are compared with equals. The method returns false at the first differing field; only when
	 * every field here matches does the base class comparison decide the result.
	 */
	public boolean equals(RaptorOspreyState ost) {
		if (!microVersion.equals(ost.microVersion))
			return false;
		if (!fpgaVersion.equals(ost.fpgaVersion))
			return false;
		if (!serial.equals(ost.serial))
			return false;
		if (!build.equals(ost.build))
			return false;

		if (MAXWIDTH != ost.MAXWIDTH || MAXHEIGHT != ost.MAXHEIGHT)
			return false;
		if (MINWIDTH != ost.MINWIDTH || MINHEIGHT != ost.MINHEIGHT)
			return false;
		if (MODWIDTH != ost.MODWIDTH || MODHEIGHT != ost.MODHEIGHT)
			return false;
		if (aoiLeft != ost.aoiLeft || aoiWidth != ost.aoiWidth || aoiTop != ost.aoiTop || aoiHeight != ost.aoiHeight)
			return false;
		if (gain != ost.gain)
			return false;
		if (tecState != ost.tecState || tecSetpoint != ost.tecSetpoint)
			return false;
		if (hdr != ost.hdr)
			return false;
		if (preampGain != ost.preampGain)
			return false;
		if (emgain != ost.emgain)
			return false;
		if (subsample != ost.subsample)
			return false;
		if (videoMode != ost.videoMode)
			return false;
		if (trigPolarity != ost.trigPolarity)
			return false;
		if (exposure != ost.exposure)
			return false;
		if (frameperiod != ost.frameperiod)
			return false;
		if (chksum != ost.chksum)
			return false;
		if (ccdTemp != ost.ccdTemp)
			return false;
		if (sinkTemp != ost.sinkTemp)
			return false;
		if (tempTrip != ost.tempTrip)
			return false;
		if (pcbTemp != ost.pcbTemp)
			return false;
		if (adcCal0 != ost.adcCal0)
			return false;
		if (adcCal40 != ost.adcCal40)
			return false;
		if (dacCal0 != ost.dacCal0)
			return false;
		if (dacCal40 != ost.dacCal40)
			return false;
		if (pixelClk != ost.pixelClk)
			return false;
		if (fpgaCtrl != ost.fpgaCtrl)
			return false;
		if (readoutMode != ost.readoutMode)
			return false;
		if (shutterMode != ost.shutterMode)
			return false;
		if (fanControl != ost.fanControl)
			return false;

		if (maxframeperiod != ost.maxframeperiod)
			return false;
		if (agc != ost.agc)
			return false;
		if (agcSpeed != ost.agcSpeed)
			return false;
		if (agcRate != ost.agcRate)
			return false;
		if (agcRateUse != ost.agcRateUse)
			return false;
		if (agcMax != ost.agcMax)
			return false;
		if (axcLevel != ost.axcLevel)
			return false;
		if (autoPeak != ost.autoPeak)
			return false;
		if (autoAve != ost.autoAve)
			return false;
		if (shutterCloseDelay != ost.shutterCloseDelay)
			return false;
		if (shutterOpenDelay != ost.shutterOpenDelay)
			return false;

		if (fpgaVersions[0] != ost.fpgaVersions[0])
			return false;
		if (fpgaVersions[1] != ost.fpgaVersions[1])
			return false;

		if (autoReadReg != ost.autoReadReg)
			return false;
		if (autoRiteReg != ost.autoRiteReg)
			return false;

		return super.equals(ost);
	}

	@Override
	public Object clone() {
		// super.clone copies the primitive and String fields, but the array would still be shared,
		// so it is cloned separately.
		RaptorOspreyState rss = (RaptorOspreyState) super.clone();
		rss.fpgaVersions = fpgaVersions.clone();
		return rss;
	}

	@Override
	public void copy(CameraState a, CameraState b) {
		// null fails instanceof, so a null argument also throws.
		if (a instanceof RaptorOspreyState && b instanceof RaptorOspreyState)
			copy((RaptorOspreyState) a, (RaptorOspreyState) b);
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Copies every field of a into b; the receiver itself is not used. The two version numbers are
	 * written into b's existing array rather than making b share a's array. super.copy runs last
	 * to carry over the base class fields.
	 */
	public void copy(RaptorOspreyState a, RaptorOspreyState b) {
		b.MAXWIDTH = a.MAXWIDTH;
		b.MAXHEIGHT = a.MAXHEIGHT;
		b.MINWIDTH = a.MINWIDTH;
		b.MINHEIGHT = a.MINHEIGHT;
		b.MODWIDTH = a.MODWIDTH;
		b.MODHEIGHT = a.MODHEIGHT;
		b.microVersion = a.microVersion;
		b.fpgaVersion = a.fpgaVersion;
		b.serial = a.serial;
		b.build = a.build;
		b.ccdTemp = a.ccdTemp;
		b.sinkTemp = a.sinkTemp;
		b.tempTrip = a.tempTrip;
		b.pcbTemp = a.pcbTemp;
		b.videoMode = a.videoMode;
		b.exposure = a.exposure;
		b.frameperiod = a.frameperiod;
		b.maxframeperiod = a.maxframeperiod;
		b.aoiLeft = a.aoiLeft;
		b.aoiWidth = a.aoiWidth;
		b.aoiTop = a.aoiTop;
		b.aoiHeight = a.aoiHeight;
		b.subsample = a.subsample;
		b.gain = a.gain;
		b.tecState = a.tecState;
		b.tecSetpoint = a.tecSetpoint;
		b.hdr = a.hdr;
		b.preampGain = a.preampGain;
		b.emgain = a.emgain;
		b.trigPolarity = a.trigPolarity;
		b.chksum = a.chksum;
		b.adcCal0 = a.adcCal0;
		b.adcCal40 = a.adcCal40;
		b.dacCal0 = a.dacCal0;
		b.dacCal40 = a.dacCal40;
		b.pixelClk = a.pixelClk;
		b.readoutMode = a.readoutMode;
		b.fpgaCtrl = a.fpgaCtrl;
		b.agc = a.agc;
		b.agcSpeed = a.agcSpeed;
		b.agcRate = a.agcRate;
		b.agcRateUse = a.agcRateUse;
		b.agcMax = a.agcMax;
		b.axcLevel = a.axcLevel;
		b.autoPeak = a.autoPeak;
		b.autoAve = a.autoAve;
		b.shutterMode = a.shutterMode;
		b.shutterCloseDelay = a.shutterCloseDelay;
		b.shutterOpenDelay = a.shutterOpenDelay;
		b.fpgaVersions[0] = a.fpgaVersions[0];
		b.fpgaVersions[1] = a.fpgaVersions[1];
		b.fanControl = a.fanControl;
		b.autoReadReg = a.autoReadReg;
		b.autoRiteReg = a.autoRiteReg;

		super.copy(a, b);
	}
}
