/*
 * Holds a camera's identity, hardware status, gain, offset, cooler and timing settings. Small
 * arrays carry the per-channel video gain, gain DN and offset, plus four pxgaGain values. The
 * typed equals compares identity strings first, then scalar fields, then the arrays element by
 * element, and finally the base class. copy follows the same order: it assigns scalars, fills the
 * destination's existing arrays slot by slot, then calls the base copy. clone gives the result
 * fresh arrays, so the clone's per-channel values are its own.
 */
import java.io.Serializable;

/**
 * camera thread config parms.
 */
class SalvadorImagingVGA60State extends CameraState implements Serializable {
	/**
	 * ctrlmode, timeout and initmode are inherited. Setting them after super() replaces whatever
	 * the base constructor left there.
	 */
	public SalvadorImagingVGA60State() {
		super();
		ctrlmode = MINUPLOAD;
		timeout=500;
		timeout=50;
		initmode = 2;
	}

	/**
	 * Any other CameraState subclass, or null, yields false, since instanceof is false for null.
	 */
	public boolean equals(CameraState icst) {
		if(icst instanceof SalvadorImagingVGA60State) {
			return equals((SalvadorImagingVGA60State)icst);
		} else {
			return false;
		}
	}
	/**
	 * The identity strings come first, so a camera of a different model, revision or serial fails
	 * before the long numeric check.
	 */
	public boolean equals(SalvadorImagingVGA60State iscs) {
		if( microFirmware.equals(iscs.microFirmware) &&
		fpgaFirmware.equals(iscs.fpgaFirmware) &&
		variation.equals(iscs.variation) &&
		colorspace.equals(iscs.colorspace) &&
		cameraModel.equals(iscs.cameraModel) &&
		revision.equals(iscs.revision) &&
		serial.equals(iscs.serial)) {
  		// Doubles such as exposure, framePeriod, tecTemp and tecCurrent compare with exact ==, so
  		// a measured reading that moves by any amount makes two states unequal.
  		if(clockBoardV == iscs.clockBoardV &&
		clockBoardMemV == iscs.clockBoardMemV &&
		microStatus1 == iscs.microStatus1 &&
		microStatus2 == iscs.microStatus2 &&
		cameratype == iscs.cameratype &&
		videochan == iscs.videochan &&
		outputs == iscs.outputs &&
		horzres == iscs.horzres &&
		vertres == iscs.vertres &&
		emccdGain == iscs.emccdGain &&
		emccdGainDN == iscs.emccdGainDN &&
		emccdGainDNV == iscs.emccdGainDNV &&
		emccdGainUse == iscs.emccdGainUse &&
		videoGainGang == iscs.videoGainGang &&
		videoGainGangDN == iscs.videoGainGangDN &&
		videoGainDNB == iscs.videoGainDNB &&
		videoGainUse == iscs.videoGainUse &&
		videoOffsetGang == iscs.videoOffsetGang &&
		videoOffsetEn == iscs.videoOffsetEn &&
		grayCodeEn == iscs.grayCodeEn &&
		exposure == iscs.exposure &&
		framePeriod == iscs.framePeriod &&
		MAXWIDTH == iscs.MAXWIDTH &&
		MAXHEIGHT == iscs.MAXHEIGHT &&
		triggerSelect == iscs.triggerSelect &&
		testPattern == iscs.testPattern &&
		ccdData == iscs.ccdData &&
		triggerMode == iscs.triggerMode &&
		triggerPolarity == iscs.triggerPolarity &&
		tecFeature==iscs.tecFeature &&
		videoFeature==iscs.videoFeature &&
		agc == iscs.agc &&
		tecStatus == iscs.tecStatus &&		
		tecTemp == iscs.tecTemp &&
		tecSet == iscs.tecSet &&
		tecTarget == iscs.tecTarget &&
		tecCurrent == iscs.tecCurrent
		) {
			// arrays are compared element by element
			for(int i=0; i<videoGain.length; i++)
				if(videoGain[i] != iscs.videoGain[i]) return false;
			// Each loop runs over this object's array length, and the other object's array is
			// indexed with the same bound. With the default sizes both hold two entries, or four
			// for pxgaGain.
			for(int i=0; i<videoGainDN.length; i++)
				if(videoGainDN[i] != iscs.videoGainDN[i]) return false;
			for(int i=0; i<videoOffset.length; i++)
				if(videoOffset[i] != iscs.videoOffset[i]) return false;
			for(int i=0; i<pxgaGain.length; i++)
				if(pxgaGain[i] != iscs.pxgaGain[i]) return false;
			// Only reached when every scalar field and every array slot matches; the base class
			// then compares its own fields.
			return super.equals(iscs);
		} else return false;
		} else return false;
		
	}
	
	/**
	 * Each array is replaced with its own clone, so a later change to, say, videoGain[1] on the
	 * copy does not show through in this object.
	 */
	public Object clone() {
		SalvadorImagingVGA60State iscs = null;
		iscs = (SalvadorImagingVGA60State)super.clone();
		iscs.pxgaGain=pxgaGain.clone();
		iscs.videoGain=videoGain.clone();
		iscs.videoGainDN=videoGainDN.clone();
		iscs.videoOffset=videoOffset.clone();
		return iscs;
	}
	/**
	 * Throws IllegalArgumentException unless both arguments are of this class; the receiver itself
	 * is not used.
	 */
	public void copy(CameraState isrc, CameraState idst) {
		if(isrc instanceof SalvadorImagingVGA60State
		&& idst instanceof SalvadorImagingVGA60State)
			copy((SalvadorImagingVGA60State)isrc, (SalvadorImagingVGA60State)idst);
		else
			throw new IllegalArgumentException();
	}
	/**
	 * Strings are assigned directly, which is harmless because String is immutable. Scalars are
	 * plain value copies.
	 */
	public void copy(SalvadorImagingVGA60State isrc, SalvadorImagingVGA60State idst) {
		idst.MAXWIDTH = isrc.MAXWIDTH;
		idst.MAXHEIGHT = isrc.MAXHEIGHT;
		idst.cameratype = isrc.cameratype;
		idst.microFirmware = isrc.microFirmware;
		idst.fpgaFirmware = isrc.fpgaFirmware;
		idst.variation = isrc.variation;
		idst.colorspace = isrc.colorspace;
		idst.cameraModel = isrc.cameraModel;
		idst.revision = isrc.revision;
		idst.serial = isrc.serial;
		idst.clockBoardV = isrc.clockBoardV;
		idst.clockBoardMemV = isrc.clockBoardMemV;
		idst.microStatus1 = isrc.microStatus1;
		idst.microStatus2 = isrc.microStatus2;
		idst.videochan = isrc.videochan;
		idst.outputs = isrc.outputs;
		idst.horzres = isrc.horzres;
		idst.vertres = isrc.vertres;
		idst.tecFeature = isrc.tecFeature;
		idst.videoFeature = isrc.videoFeature;
		idst.tecStatus = isrc.tecStatus;
		idst.tecTemp = isrc.tecTemp;
		idst.tecSet = isrc.tecSet;
		idst.tecTarget = isrc.tecTarget;
		idst.tecCurrent = isrc.tecCurrent;
		idst.emccdGain = isrc.emccdGain;
		idst.emccdGainDN = isrc.emccdGainDN;
		idst.emccdGainDNV = isrc.emccdGainDNV;
		idst.emccdGainUse = isrc.emccdGainUse;
		idst.videoGainGang = isrc.videoGainGang;
		idst.videoGainGangDN = isrc.videoGainGangDN;
		idst.videoGainDNB = isrc.videoGainDNB;
		idst.videoGainUse = isrc.videoGainUse;
		idst.videoOffsetGang = isrc.videoOffsetGang;
		idst.videoOffsetEn = isrc.videoOffsetEn;
		idst.grayCodeEn = isrc.grayCodeEn;
		idst.exposure = isrc.exposure;
		idst.framePeriod = isrc.framePeriod;
		idst.triggerSelect = isrc.triggerSelect;
		idst.triggerMode = isrc.triggerMode;
		idst.testPattern = isrc.testPattern;
		idst.ccdData = isrc.ccdData;
		idst.agc = isrc.agc;
		idst.triggerPolarity = isrc.triggerPolarity;
		// Arrays are filled slot by slot rather than reassigned, so the destination keeps its own
		// array objects and anything holding them sees the new values. The loop bounds come from
		// this object's arrays.
		for(int i=0; i<videoGain.length; i++)
			idst.videoGain[i] = isrc.videoGain[i];
		for(int i=0; i<videoGainDN.length; i++)
			idst.videoGainDN[i] = isrc.videoGainDN[i];
		for(int i=0; i<videoOffset.length; i++)
			idst.videoOffset[i] = isrc.videoOffset[i];
		for(int i=0; i<pxgaGain.length; i++)
			idst.pxgaGain[i] = isrc.pxgaGain[i];
		// The base class fields are copied last, after all local fields and arrays.
		super.copy(isrc, idst);
	}
	

	public int MAXWIDTH = 0;
	public int MAXHEIGHT = 0;
	public int cameratype = 0;
	public String microFirmware = "";
	public String fpgaFirmware = "";
	public String variation = "";
	public String revision= "";
	public String serial = "";
	public String colorspace = "";
	public String cameraModel = "";
	public double clockBoardV = 0.0;
	public double clockBoardMemV = 0.0;
	public int microStatus1 = 0;
	public int microStatus2 = 0;
	public int videochan = 0;
	public int outputs = 0;
	public int horzres = 0;
	public int vertres = 0;
	public int baseDataOutput = 0;
	public int tecFeature=0;
	public int videoFeature = 0;
	public int tecStatus = 0;
	public double tecTemp= 0.0;
	public double tecTarget=20.0;
	public int tecSet = 0;
	public double tecCurrent = 0.0;
	public double emccdGain = 0.0;
	public int emccdGainDN = 0;
	public int emccdGainDNV = 118;
	public int emccdGainUse = 1;
	/**
	 * Four entries, unlike the two-entry video arrays. equals, copy and clone each handle every
	 * array by its own length.
	 */
	public int[] pxgaGain = {0,0,0,0};
	public double[] videoGain = {0.0,0.0};
	public double videoGainGang = 0.0;
	public int[] videoGainDN = {0,0};
	public int videoGainGangDN = 0;
	public int videoGainDNB = 0x62;			// base gain's dn
	public int videoGainUse = 1;
	public int[] videoOffset = {0,0};
	public int videoOffsetGang = 0;
	public int videoOffsetEn = 1;
	public int grayCodeEn = 0;
	/**
	 * The default exposure of 32.333... sits exactly one unit below the default frame period of
	 * 33.333... (33.333... - 32.333... = 1).
	 */
	public double exposure = 32.333333333333336;
	public double framePeriod=33.333333333333336;
	public int triggerSelect = 0x64;
	public int triggerMode = 0x6E;
	public int triggerPolarity= 0x2B;
	public int testPattern = 0;
	public int ccdData = 14;
	public int agc = 0;
}
