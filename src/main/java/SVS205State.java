/*
 * Holds one camera's identity strings and settings as public fields, with four-slot arrays for
 * per-channel offset, gain, exposure and exposure delay. The equals overload taking the base type
 * checks the runtime type and hands off to the typed overload. That overload compares every field
 * of this class except head, then defers to the base class comparison. clone gives the copy its
 * own arrays. copy writes into the destination's existing arrays element by element, then lets the
 * base class copy its own fields.
 */
import java.io.Serializable;

/**
 * camera thread config parms.
 */
class SVS205State extends CameraState implements Serializable {
	public SVS205State() {
		super();
	}
	/**
	 * Dispatches on runtime type: any other CameraState subclass gives false, and so does null,
	 * because instanceof is false for null.
	 */
	public boolean equals(CameraState icst) {
		if(icst instanceof SVS205State)
			return equals((SVS205State)icst);
		else return false;
	}
	/**
	 * Strings compare by content and arrays slot by slot over indices 0 to 3, matching the
	 * four-element defaults. The head field plays no part in the comparison.
	 */
	public boolean equals(SVS205State isst) {
		if(sensor.equals(isst.sensor)
			&& serial.equals(isst.serial)
			&& hardvers.equals(isst.hardvers)
			&& firmvers.equals(isst.firmvers)
			&& softvers.equals(isst.softvers)
			&& cameras.equals(isst.cameras)
			&& bwconfig==isst.bwconfig
			&& adcconfig==isst.adcconfig
			&& camdetect==isst.camdetect
			&& offset[0]==isst.offset[0]
			&& offset[1]==isst.offset[1]
			&& offset[2]==isst.offset[2]
			&& offset[3]==isst.offset[3]
			&& gain[0]==isst.gain[0]
			&& gain[1]==isst.gain[1]
			&& gain[2]==isst.gain[2]
			&& gain[3]==isst.gain[3]
			&& expdelay[0]==isst.expdelay[0]
			&& expdelay[1]==isst.expdelay[1]
			&& expdelay[2]==isst.expdelay[2]
			&& expdelay[3]==isst.expdelay[3]
			&& exposure[0]==isst.exposure[0]
			&& exposure[1]==isst.exposure[1]
			&& exposure[2]==isst.exposure[2]
			&& exposure[3]==isst.exposure[3]
			&& binning==isst.binning
			&& actualfps==isst.actualfps
			&& actuallps==isst.actuallps
			&& trigmode==isst.trigmode
			&& trigexp==isst.trigexp
			&& trigger==isst.trigger) {
			// Reached only when every field of this class matches; the base class then decides on
			// its own fields.
			return super.equals(isst);
		}
		else return false;
	}
	public Object clone() {
		SVS205State isst=null;
		isst=(SVS205State)super.clone();
		// Each array is replaced with its own clone, so changing a channel value on the copy, say
		// gain[2], leaves this object's arrays untouched.
		isst.gain=gain.clone();
		isst.offset=offset.clone();
		isst.exposure=exposure.clone();
		isst.expdelay=expdelay.clone();
		return isst;
	}
	/**
	 * Throws IllegalArgumentException unless both arguments are of this class; the instance it is
	 * called on plays no part.
	 */
	public void copy(CameraState isrc, CameraState idst) {
		if (isrc instanceof SVS205State
			&& idst instanceof SVS205State)
			copy((SVS205State) isrc, (SVS205State) idst);
		else
			throw new IllegalArgumentException();
	}
	/**
	 * Strings are shared by reference, which is harmless since String is immutable. Arrays are
	 * filled slot by slot, so the destination keeps its own array objects and anyone holding them
	 * sees the new values. head is not copied.
	 */
	public void copy(SVS205State isrc, SVS205State idst) {
		idst.sensor = isrc.sensor;
		idst.serial = isrc.serial;
		idst.firmvers = isrc.firmvers;
		idst.softvers = isrc.softvers;
		idst.hardvers = isrc.hardvers;
		idst.cameras = isrc.cameras;
		idst.bwconfig = isrc.bwconfig;
		idst.adcconfig = isrc.adcconfig;
		idst.camdetect = isrc.camdetect;
		idst.gain[0] = isrc.gain[0];
		idst.gain[1] = isrc.gain[1];
		idst.gain[2] = isrc.gain[2];
		idst.gain[3] = isrc.gain[3];
		idst.offset[0] = isrc.offset[0];
		idst.offset[1] = isrc.offset[1];
		idst.offset[2] = isrc.offset[2];
		idst.offset[3] = isrc.offset[3];
		idst.expdelay[0] = isrc.expdelay[0];
		idst.expdelay[1] = isrc.expdelay[1];
		idst.expdelay[2] = isrc.expdelay[2];
		idst.expdelay[3] = isrc.expdelay[3];
		idst.exposure[0] = isrc.exposure[0];
		idst.exposure[1] = isrc.exposure[1];
		idst.exposure[2] = isrc.exposure[2];
		idst.exposure[3] = isrc.exposure[3];
		idst.binning = isrc.binning;
		idst.actualfps = isrc.actualfps;
		idst.actuallps = isrc.actuallps;
		idst.trigexp = isrc.trigexp;
		idst.trigmode = isrc.trigmode;
		idst.trigger = isrc.trigger;
		// The base class fields are copied last, after all of this class's own fields.
		super.copy(isrc, idst);
	}
	/**
	 * Read by neither equals nor copy, so two states that differ only here compare equal.
	 */
	public int head=1;
	public String sensor="";
	public String serial="";
	public String hardvers="";
	public String firmvers="";
	public String softvers="";
	public String cameras="";
	public int bwconfig=0;
	public int adcconfig=0;
	public int camdetect=3;
	public int actualfps=0;
	public int actuallps=0;
	/**
	 * One slot per channel, indices 0 to 3. equals and copy address exactly these four slots.
	 */
	public int offset[]={0,0,0,0};
	public double gain[]={4.5,4.5,4.5,4.5};
	public double exposure[] = {100,100,100,100};
	public double expdelay[] = {0,0,0,0};
	public int binning=257;
	public int trigmode=102;
	public int trigger=120;
	public int trigexp=112;
}
