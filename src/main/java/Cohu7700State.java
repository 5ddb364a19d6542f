/*
 * Holds the camera settings that Cohu7700Control edits and uploads, adding them to the class-1
 * state along with value comparison and field-by-field copy; both comparison and copy also
 * delegate to the superclass.
 */
import java.io.Serializable;

class Cohu7700State extends CohuClass1State implements Serializable
{
	// hardware constraints
	public final int MAXHEIGHT = 1024 -4 -16;
	/**
	 * Both limits evaluate to 1004, and the AOI and timing calculations rely on them.
	 */
	public final int MAXWIDTH = 1024 -4 -16;

	public int gain;
	public int offset;
	public int captureMode;
	public int exposureMode;
	public double expLinePeriod;
	public double expFramePeriod;
	public int trigger;
	public int aoiTop;
	public int aoiHeight;

	/**
	 * Defaults are continuous capture, high-speed exposure, start-of-snap trigger, a full-frame
	 * AOI and 3 retries.
	 */
	public Cohu7700State() {
		super();
		gain = 0;
		offset = 0;
		captureMode = 99;		// continuous
		exposureMode = 108;		// high speed
		expLinePeriod = 0.0;
		expFramePeriod = 0.0;
		trigger = 115;			// start of snap

		aoiTop = 0;
		aoiHeight = MAXHEIGHT;
		retries = 3;
	}

	/**
	 * Any state of another type compares unequal.
	 */
	public boolean equals(CameraState jso) {
		if (jso instanceof Cohu7700State) {
			return equals((Cohu7700State)jso);
		} else
			return false;
	}
	public boolean equals(Cohu7700State jso) {
		return	this.gain == jso.gain &&
				this.offset == jso.offset &&
				this.exposureMode == jso.exposureMode &&
				this.captureMode == jso.captureMode &&
				this.expLinePeriod == jso.expLinePeriod &&
				this.expFramePeriod == jso.expFramePeriod &&
				this.trigger == jso.trigger &&
				this.aoiTop == jso.aoiTop &&
				this.aoiHeight == jso.aoiHeight &&
				super.equals(jso);
	}
	/**
	 * Throws IllegalArgumentException unless both states are of this type.
	 */
	public void copy(CameraState jsFrom, CameraState jsTo) {
		if (jsFrom instanceof Cohu7700State && jsTo instanceof Cohu7700State) {
			copy((Cohu7700State)jsFrom, (Cohu7700State)jsTo);
		} else
			throw new IllegalArgumentException();
	}
	public void copy(Cohu7700State jsFrom, Cohu7700State jsTo) {
		jsTo.gain = jsFrom.gain;
		jsTo.offset = jsFrom.offset;
		jsTo.exposureMode = jsFrom.exposureMode;
		jsTo.captureMode = jsFrom.captureMode;
		jsTo.expLinePeriod = jsFrom.expLinePeriod;
		jsTo.expFramePeriod = jsFrom.expFramePeriod;
		jsTo.trigger = jsFrom.trigger;
		jsTo.aoiTop = jsFrom.aoiTop;
		jsTo.aoiHeight = jsFrom.aoiHeight;
		super.copy(jsFrom, jsTo);
	}

}
