/*
 * Holds one camera's reported names, sensor geometry and settings so that states of this type can
 * be compared and copied. The CameraState-typed equals and copy check the runtime type and forward
 * to the typed overloads. These overloads walk every field declared here, then pass the object to
 * the CameraState versions through super. Strings start empty and settings start at fixed
 * defaults, so a fresh state compares without null checks.
 */
import java.io.Serializable;

class HamamatsuC4742State extends CameraState implements Serializable {

	public String ccdName = "",
			cameraTypeName = "",
			version = "";
	public int effectivePixelsH, effectivePixelsV;
	public int blackPixelsAbove, blackPixelsUnder, blackPixelsLeft, blackPixelsRight;
	public int ADConverterBits;
	public String cameraOptions = "";
	public String allowedBinning = "";	
	public int contrastEnhanceOffset = 0,
			   contrastEnhanceGain = 0,
			   binning = 1;
	/**
	 * These int fields start from character codes such as 'N' and are compared and copied as plain
	 * ints.
	 */
	public int activeTriggerPolarity 	= 'N';
	public int frontDummy 				= 'F';
	public int scanHorizontalArea 		= 1280;
	public int acquireMode 				= 'N';
	public int normalExpTimeSetMode 	= 'N';
	public int extExpTimeSetting 		= 'E';
	public int scanMode 				= 'N';
	public int bitdepth 				= 12; 
	public double exposure 				= 15.0;
	public double framerate 			= 9.0;

	@Override
	public boolean equals (CameraState obj) {
		// A null or any other CameraState subtype compares unequal instead of failing.
		if (obj instanceof HamamatsuC4742State) {
			return this.equals ((HamamatsuC4742State) obj);
		} else {
			return false;
		}
	}

	public boolean equals (HamamatsuC4742State camStatus) {

		// A null in one of this object's string fields would make equals throw
		// NullPointerException; the empty-string defaults avoid that.
		if (!this.ccdName.equals (camStatus.ccdName) ||
			!this.cameraTypeName.equals (camStatus.cameraTypeName) ||
			!this.version.equals (camStatus.version)) {
			return false;
		}

		if (!allowedBinning.equals (camStatus.allowedBinning)) {
			return false;
		}

		if (!cameraOptions.equals (camStatus.cameraOptions)) {
			return false;
		}

		if (!(this.effectivePixelsH == camStatus.effectivePixelsH) ||
			!(this.effectivePixelsV == camStatus.effectivePixelsV)) {
			return false;
		}

		if (!(this.blackPixelsAbove == camStatus.blackPixelsAbove) ||
			!(this.blackPixelsUnder == camStatus.blackPixelsUnder) ||
			!(this.blackPixelsLeft == camStatus.blackPixelsLeft) ||
			!(this.blackPixelsRight == camStatus.blackPixelsRight)) {
			return false;
		}

		if (!(this.ADConverterBits == camStatus.ADConverterBits)) {
			return false;
		}

		if (!(this.contrastEnhanceOffset == camStatus.contrastEnhanceOffset) ||
			!(this.contrastEnhanceGain == camStatus.contrastEnhanceGain)) {
			return false;
		}

		if (!(this.binning == camStatus.binning)) {
			return false;
		}

		if (!(this.activeTriggerPolarity == camStatus.activeTriggerPolarity)) {
			return false;
		}

		if (!(this.frontDummy == camStatus.frontDummy)) {
			return false;
		}

		if (!(this.scanHorizontalArea == camStatus.scanHorizontalArea)) {
			return false;
		}

		if (!(this.acquireMode == camStatus.acquireMode)) {
			return false;
		}

		if (!(this.normalExpTimeSetMode == camStatus.normalExpTimeSetMode)) {
			return false;
		}

		if (!(this.extExpTimeSetting == camStatus.extExpTimeSetting)) {
			return false;
		}

		if (!(this.scanMode == camStatus.scanMode)) {
			return false;
		}

		if (!(this.bitdepth == camStatus.bitdepth)) {
			return false;
		}

		// Doubles are compared with ==, so exposure 15.0 against 15.000001 differs, and a NaN
		// never matches even itself.
		if (! (this.exposure == camStatus.exposure)) 
			return false;

		if (! (this.framerate == camStatus.framerate)) 
			return false;

		// Through super, CameraState's equals(CameraState) runs directly rather than this
		// override, so there is no recursion and the inherited fields are compared last.
		return super.equals (camStatus);
	}

	@Override
	public void copy (CameraState src, CameraState dest) {
		// A null or mismatched src or dest fails instanceof and raises IllegalArgumentException.
		if (src instanceof HamamatsuC4742State && 
			dest instanceof HamamatsuC4742State) {
			this.copy ((HamamatsuC4742State) src, (HamamatsuC4742State) dest);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Copies src into dest without reading or changing this object, so any instance can do the
	 * copy.
	 */
	public void copy (HamamatsuC4742State src, HamamatsuC4742State dest) {

		// Strings are assigned by reference, so both states then share the same unchangeable
		// String objects.
		dest.ccdName = src.ccdName;
		dest.cameraTypeName = src.cameraTypeName;
		dest.version = src.version;

		dest.allowedBinning = src.allowedBinning;
		dest.cameraOptions = src.cameraOptions;

		dest.effectivePixelsH = src.effectivePixelsH;
		dest.effectivePixelsV = src.effectivePixelsV;

		dest.blackPixelsAbove = src.blackPixelsAbove;
		dest.blackPixelsUnder = src.blackPixelsUnder;
		dest.blackPixelsLeft = src.blackPixelsLeft;
		dest.blackPixelsRight = src.blackPixelsRight;

		dest.ADConverterBits = src.ADConverterBits;

		dest.contrastEnhanceOffset = src.contrastEnhanceOffset;
		dest.contrastEnhanceGain = src.contrastEnhanceGain;

		dest.binning = src.binning;

		dest.activeTriggerPolarity = src.activeTriggerPolarity;
		dest.frontDummy = src.frontDummy;

		dest.scanHorizontalArea = src.scanHorizontalArea;

		dest.acquireMode = src.acquireMode;
		dest.normalExpTimeSetMode = src.normalExpTimeSetMode;
		dest.extExpTimeSetting = src.extExpTimeSetting;
		dest.scanMode = src.scanMode;
		dest.bitdepth = src.bitdepth;
		dest.exposure = src.exposure;
		dest.framerate = src.framerate;

		// Calling through super makes CameraState copy its own fields instead of re-entering this
		// overload.
		super.copy (src, dest);
	}
}
