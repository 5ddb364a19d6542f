/*
 * Holds a camera's identity strings and single-valued settings such as gain, offset, exposure and
 * a DAC value. The typed equals matches the five identity strings first, then the numeric
 * settings, and only then defers to the base class. The overload taking the base type returns
 * false for any other runtime type. Every field here is a String or a primitive, so clone relies
 * on the base clone alone, and copy assigns each field directly before the base copy runs.
 */
import java.io.Serializable;

/**
 * camera thread config parms.
 */
class SVS285State extends CameraState implements Serializable {
	public SVS285State() {
		super();
	}
	public boolean equals(CameraState icst) {
		if(icst instanceof SVS285State)
			return equals((SVS285State)icst);
		else return false;
	}
	/**
	 * The strings are checked before the numbers, so a different camera fails on identity before
	 * any setting is looked at.
	 */
	public boolean equals(SVS285State isst) {
		if(sensor.equals(isst.sensor)
			&& serial.equals(isst.serial)
			&& hardvers.equals(isst.hardvers)
			&& firmvers.equals(isst.firmvers)
			&& softvers.equals(isst.softvers)) {
			// gain and exposure are doubles compared with ==, so values reached by different
			// arithmetic, such as 0.1+0.2 against 0.3, count as different.
			if(binning==isst.binning			
				&& trigmode==isst.trigmode
				&& trigexp==isst.trigexp
				&& trigger==isst.trigger
				&& offset==isst.offset
				&& gain==isst.gain
				&& actualfps==isst.actualfps
				&& actuallps==isst.actuallps
				&& exposure==isst.exposure
				&& DACvalue==isst.DACvalue			
				&& adcconfig==isst.adcconfig
				&& bwconfig==isst.bwconfig) {
				return super.equals(isst);
			} else return false;
		} else return false;
	}
	/**
	 * No field of this class is an array or a mutable object, so nothing here needs its own copy.
	 */
	public Object clone() {
		SVS285State isst=null;
		isst=(SVS285State)super.clone();
		return isst;
	}
	/**
	 * Throws IllegalArgumentException unless both sides are of this class.
	 */
	public void copy(CameraState isrc, CameraState idst) {
		if (isrc instanceof SVS285State
			&& idst instanceof SVS285State)
			copy((SVS285State) isrc, (SVS285State) idst);
		else
			throw new IllegalArgumentException();
	}
	/**
	 * Copies the same field set that equals compares, then hands off to the base copy.
	 */
	public void copy(SVS285State isrc, SVS285State idst) {
		idst.sensor = isrc.sensor;
		idst.serial = isrc.serial;
		idst.firmvers = isrc.firmvers;
		idst.softvers = isrc.softvers;
		idst.hardvers = isrc.hardvers;
		idst.binning = isrc.binning;
		idst.trigexp = isrc.trigexp;
		idst.trigmode = isrc.trigmode;
		idst.trigger = isrc.trigger;
		idst.offset = isrc.offset;
		idst.gain = isrc.gain;
		idst.actualfps = isrc.actualfps;
		idst.actuallps = isrc.actuallps;
		idst.exposure = isrc.exposure;
		idst.DACvalue = isrc.DACvalue;
		idst.adcconfig = isrc.adcconfig;
		idst.bwconfig = isrc.bwconfig;
		super.copy(isrc, idst);
	}
	public int binning=257;
	public int trigmode=102;
	public int trigger=120;
	public int trigexp=112;
	public int offset=0;
	public double gain=1.0;
	public int actualfps=0;
	public int actuallps=0;
	public double exposure=100;
	public int DACvalue=0;
	public String sensor="";
	public String serial="";
	public String hardvers="";
	public String firmvers="";
	public String softvers="";
	public int adcconfig=0;
	public int bwconfig=0;
}
