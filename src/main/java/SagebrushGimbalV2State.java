/*
 * Holds a gimbal's identity strings, maximum baud, current azimuth and elevation, and per-axis
 * speeds. It also holds clockwise and counterclockwise angle limits for each axis. Equality checks
 * the strings, then all numeric fields, then the base class. copy assigns each field and finishes
 * with the base copy. Every field is a String or a primitive, so nothing here needs a deep copy.
 */
import java.io.Serializable;

/**
 * camera thread config parms.
 */
class SagebrushGimbalV2State extends CameraState implements Serializable {
	public SagebrushGimbalV2State() {
		super();
	}
	public boolean equals(CameraState icst) {
		if(icst instanceof SagebrushGimbalV2State)
			return equals((SagebrushGimbalV2State)icst);
		else return false;
	}
	public boolean equals(SagebrushGimbalV2State isst) {
		if(name.equals(isst.name)
			&& serial.equals(isst.serial)
			&& protocol.equals(isst.protocol)) {
			// Doubles compare with exact ==, so a position that differs only in its last bit
			// counts as a change.
			if(azimuth==isst.azimuth
				&& elevation==isst.elevation
				&& azSpeed==isst.azSpeed
				&& elSpeed==isst.elSpeed
				&& maxbaud==isst.maxbaud
				&& elCwLimit==isst.elCwLimit
				&& elCCwLimit==isst.elCCwLimit
				&& azCwLimit==isst.azCwLimit
				&& azCCwLimit==isst.azCCwLimit) {
				return super.equals(isst);
			} else return false;
		} else return false;
	}
	/**
	 * Throws IllegalArgumentException unless both sides are of this class.
	 */
	public void copy(CameraState isrc, CameraState idst) {
		if (isrc instanceof SagebrushGimbalV2State
			&& idst instanceof SagebrushGimbalV2State)
			copy((SagebrushGimbalV2State) isrc, (SagebrushGimbalV2State) idst);
		else
			throw new IllegalArgumentException();
	}
	/**
	 * Assigns the same fields that equals compares, so a copied destination compares equal on this
	 * class's fields.
	 */
	public void copy(SagebrushGimbalV2State isrc, SagebrushGimbalV2State idst) {
		idst.name = isrc.name;
		idst.serial = isrc.serial;
		idst.protocol = isrc.protocol;
		idst.azimuth = isrc.azimuth;
		idst.elevation = isrc.elevation;
		idst.maxbaud = isrc.maxbaud;
		idst.azSpeed = isrc.azSpeed;
		idst.elSpeed = isrc.elSpeed;
		idst.elCwLimit = isrc.elCwLimit;
		idst.elCCwLimit = isrc.elCCwLimit;
		idst.azCwLimit = isrc.azCwLimit;
		idst.azCCwLimit = isrc.azCCwLimit;
		super.copy(isrc, idst);
	}
	public String name="";
	public String serial="";
	public String protocol="";
	public int maxbaud=0;	
	public double azSpeed=90, elSpeed=90;
	/**
	 * In the defaults, the Cw limit is the lower bound on each axis: elevation runs from -25 to 90
	 * and azimuth from -175 to 175.
	 */
	public double elCwLimit=-25;
	public double elCCwLimit=90;
	public double azCwLimit=-175;
	public double azCCwLimit=175;
	public double azimuth=0;
	public double elevation=0;
}
