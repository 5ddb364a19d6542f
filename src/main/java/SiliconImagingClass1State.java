/*
 * Holds a camera's identification strings and exposure-multiple setting on top of CameraState.
 * equals and copy cover all eight added fields and then defer to the superclass, while the
 * CameraState overloads accept only this type.
 */
import java.io.Serializable;

class SiliconImagingClass1State extends CameraState implements Serializable
{
	public String cameraid = "";
	public String firmware = "";
	public String sensortag = "";
	public String chipmode = "";
	public String configcode = "";
	public String chipid = "";
	public String chipvers = "";
	public int expMult = 0;

public					SiliconImagingClass1State() {
	}
	
	/**
	 * Any other CameraState type is simply unequal.
	 */
	public boolean equals(CameraState state1) {
		if (state1 instanceof SiliconImagingClass1State) return equals((SiliconImagingClass1State)state1);
		return false;
	}
	public boolean equals(SiliconImagingClass1State state) {
		if (!(sensortag.equals(state.sensortag) && cameraid.equals(state.cameraid) && chipid.equals(state.chipid)
			&& chipvers.equals(state.chipvers)
			&& chipmode.equals(state.chipmode)
			&& configcode.equals(state.configcode)
			&& firmware.equals(state.firmware)
			)) return false;
		if (expMult != state.expMult) return false;
		return super.equals(state);
	}



	public Object clone() {
		return (SiliconImagingClass1State) super.clone();
	}
	/**
	 * Mixed state types are refused with IllegalArgumentException rather than partly copied.
	 */
	public void copy(CameraState s1, CameraState s2) {
		if (s1 instanceof SiliconImagingClass1State && s2 instanceof SiliconImagingClass1State)
			copy((SiliconImagingClass1State)s1, (SiliconImagingClass1State)s2);
		else
			throw new IllegalArgumentException();
	}
	/**
	 * Copies from s1 into s2 field by field, then lets the superclass copy its own fields.
	 */
	public void copy(SiliconImagingClass1State s1, SiliconImagingClass1State s2) {
		s2.sensortag = s1.sensortag;
		s2.cameraid = s1.cameraid;
		s2.chipid = s1.chipid;
		s2.chipmode =  s1.chipmode;
		s2.configcode = s1.configcode;
		s2.firmware =  s1.firmware;
		s2.expMult = s1.expMult;
		s2.chipvers = s1.chipvers;
		super.copy(s1, s2);
	}
}
