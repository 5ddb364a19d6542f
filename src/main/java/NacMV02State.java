/*
 * Keeps one camera's identity strings, user acquisition settings and sensor bias voltages on top
 * of the CameraState fields. Both equals and copy have a CameraState overload that checks the
 * runtime type and forwards to a NacMV02State overload. That overload handles every field declared
 * here, then defers to the superclass. NacMV13State inherits all of this and changes only the
 * defaults.
 */
import java.io.Serializable;

class NacMV02State extends CameraState implements Serializable {
	// identify camera
	String model = "";
	/**
	 * These strings and model above start empty rather than null because equals calls .equals on
	 * each one directly, and a null would throw NullPointerException.
	 */
	String sensor = "";
	String colorfilter = "";
	String serialnumber = "";
	String firmware = "";

	// user-controlled setup
	public int analoggain = 100;
	public int digitalgain = 0;
	public int aoiLeft = 0;
	public int aoiTop = 0;
	public int aoiWidth = 512;
	public int aoiHeight = 512;
	public double exposure = 1.0;
	public double framePeriod = 2.0;
	public double linePeriod = 68.0;
	public double sysClk = 80.0;
	public int triggerMode = 102;
	public int triggerPolarity = 43;

	// monochrome voltages
	public double vref1 = 1.0;
	public double vref2 = 0.625;
	public double vref3 = 0.0;
	public double vref14 = 0.0;
	public double vln1 = 0.87;
	public double vln2 = 0.84;
	public double vlp = 1.85;
	public double vclamp3 = 0.87;
	public double vtest = 0.0;

	// color voltages
	public double vpixel = 2.333;
	public double vampref = 2.28;
	public double vcas = 2.14;
	public double vpglow = 0.0;
	public double vtxhigh = 0.78;

	// edge mv voltages
	public double v15 = 0.0;
	public double v16 = 0.0;

	// cmv voltages
	public double evclamp3 = 0.87;
	public double evref1 = 1.0;

	/**
	 * Sets three inherited fields. NacMV13State's constructor runs this one first and keeps these
	 * values.
	 */
	public NacMV02State ( ) {
		ctrlmode = MINUPLOAD;
		resetmode = 0;
		retries = 5;
	}
	public boolean equals(CameraState other) {
		// A null, or any other CameraState subtype, fails instanceof and compares unequal.
		if (other instanceof NacMV02State) {
			return equals((NacMV02State)other);
		} else {
			return false;
		}
	}
	public boolean equals(NacMV02State other) {
		if ((!model.equals(other.model)) 
		 || (!sensor.equals(other.sensor))
			|| (!colorfilter.equals(other.colorfilter))
			|| (!serialnumber.equals(other.serialnumber))
			|| (!firmware.equals(other.firmware))
		) {
			return false;
		}
		// Doubles are compared exactly, so values that differ by any rounding count as different,
		// and a NaN field never matches.
		if ((analoggain != other.analoggain)
			|| (digitalgain != other.digitalgain)
			|| (aoiWidth != other.aoiWidth)
			|| (aoiHeight != other.aoiHeight)
			|| (aoiTop != other.aoiTop)
			|| (aoiLeft != other.aoiLeft)
			|| (exposure != other.exposure)
			|| (framePeriod != other.framePeriod)
			|| (linePeriod != other.linePeriod)
			|| (sysClk != other.sysClk)
			|| (triggerMode != other.triggerMode)
			|| (triggerPolarity != other.triggerPolarity)
			|| (evclamp3 != other.evclamp3)
			|| (evref1 != other.evref1)
			|| (vref1 != other.vref1)
			|| (vref2 != other.vref2)
			|| (vref3 != other.vref3)
			|| (vref14 != other.vref14)
			|| (vln1 != other.vln1)
			|| (vln2 != other.vln2)
			|| (vlp != other.vlp)
			|| (vclamp3 != other.vclamp3)
			|| (vtest != other.vtest)
			|| (vpixel != other.vpixel)
			|| (vampref != other.vampref)
			|| (vcas != other.vcas)
			|| (vpglow != other.vpglow)
			|| (vtxhigh != other.vtxhigh)
			|| (v15 != other.v15)
			|| (v16 != other.v16)
		) {
			return false;
		}
		// Reached only when every field above matches.
		return super.equals(other);
	}
	public Object clone() {
		// The cast only narrows the value; callers still receive Object.
		return (NacMV02State)super.clone();
	}
	public void copy(CameraState src, CameraState dst) {
		// A NacMV13State also passes. Any other pairing throws IllegalArgumentException before dst
		// is touched.
		if ((src instanceof NacMV02State) && (dst instanceof NacMV02State)) {
			copy((NacMV02State)src, (NacMV02State)dst);
		} else {
			throw new IllegalArgumentException();
		}
	}
	/**
	 * Every field declared here is read from src and written to dst, then super.copy handles the
	 * inherited ones. String fields end up sharing the same immutable objects.
	 */
	public void copy(NacMV02State src, NacMV02State dst) {
		dst.model = src.model;
		dst.sensor = src.sensor;
		dst.colorfilter = src.colorfilter;
		dst.serialnumber = src.serialnumber;
		dst.firmware = src.firmware;
		dst.analoggain = src.analoggain;
		dst.digitalgain = src.digitalgain;
		dst.aoiWidth = src.aoiWidth;
		dst.aoiHeight = src.aoiHeight;
		dst.aoiTop = src.aoiTop;
		dst.aoiLeft = src.aoiLeft;
		dst.exposure = src.exposure;
		dst.framePeriod = src.framePeriod;
		dst.linePeriod = src.linePeriod;
		dst.sysClk = src.sysClk;
		dst.triggerMode = src.triggerMode;
		dst.triggerPolarity = src.triggerPolarity;
		dst.evclamp3 = src.evclamp3;
		dst.evref1 = src.evref1;
		dst.vref1 = src.vref1;
		dst.vref2 = src.vref2;
		dst.vref3 = src.vref3;
		dst.vref14 = src.vref14;
		dst.vln1 = src.vln1;
		dst.vln2 = src.vln2;
		dst.vlp = src.vlp;
		dst.vclamp3 = src.vclamp3;
		dst.vtest = src.vtest;
		dst.vpixel = src.vpixel;
		dst.vampref = src.vampref;
		dst.vcas = src.vcas;
		dst.vpglow = src.vpglow;
		dst.vtxhigh = src.vtxhigh;
		dst.v15 = src.v15;
		dst.v16 = src.v16;
		super.copy(src, dst);
	}
};
