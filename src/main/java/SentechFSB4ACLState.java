/*
 * Holds one camera's settings as public fields with fixed starting values and supports comparing
 * and copying two such states. equals and copy each go through the fields declared here and then
 * hand over to CameraState for its own fields. A new field must therefore be added to the
 * constructor, equals and copy together.
 */
import java.io.Serializable;

/**
 * A class to contain the state of a Sentech FS-B4A CL camera.
 */
class SentechFSB4ACLState extends CameraState implements Serializable {
	//Camera Sub-System state
	public String version;
	public String model;
	public String revision;
	public int sync;
	public int expmode;
	public int exposure;
	public int testpattern;
	public int gainB;
	public int antiB;
	public int cltap;
	public int blacktarget;
	public int greytarget;
	public int shademode;

	public SentechFSB4ACLState() {
		super();
	  	version  ="";
		model    ="";
		revision ="";
		// sync and expmode hold the int codes of the characters 'i' and 'l', which are 105 and
		// 108.
		sync = 'i';
		expmode = 'l';
		exposure = 256;
		testpattern = 0;
		gainB = 0;
		antiB = 0;
		cltap = 1109;
		blacktarget = 3;
		greytarget = 200;
		shademode = 0;
	}

	/**
	 * An argument that is null or another CameraState subtype gives false; a matching one goes to
	 * the typed overload.
	 */
	@Override
	public boolean equals(CameraState state) {
		if ((state instanceof  SentechFSB4ACLState))
			return equals((SentechFSB4ACLState) state);
		return false;
	}
	
	public boolean equals(SentechFSB4ACLState state) {
		// version, model and revision start as empty strings and are dereferenced here, so they
		// must not be null in this object.
		if (!version.equals(state.version))
			return false;
		if (!model.equals(state.model))
			return false;
		if (!revision.equals(state.revision))
			return false;
		if (sync != state.sync)
			return false;
		if (expmode  != state.expmode)
			return false;
		if (exposure != state.exposure)
			return false;
		if (testpattern != state.testpattern)
			return false;
		if (gainB != state.gainB)
			return false;
		if (antiB  != state.antiB)
			return false;
		if (cltap != state.cltap)
			return false;
		if (blacktarget != state.blacktarget)
			return false;
		if (greytarget != state.greytarget)
			return false;
		if (shademode != state.shademode)
			return false;
				
		return super.equals((CameraState) state);
	}
	
	@Override
	public Object clone() {
		return (SentechFSB4ACLState) super.clone();
	}

	@Override
	public void copy(CameraState source, CameraState destination) {
		if (!((source instanceof  SentechFSB4ACLState) && (destination instanceof  SentechFSB4ACLState))){
			throw new IllegalArgumentException();
		} else {
			copy((SentechFSB4ACLState) source, (SentechFSB4ACLState) destination);
		}
	}
	
	/**
	 * Strings are shared by reference. The closing super call copies CameraState's fields
	 * directly, because the two-argument override would dispatch back here without end.
	 */
	public void copy(SentechFSB4ACLState source, SentechFSB4ACLState destination) {
		destination.version     = source.version;
		destination.model       = source.model;
		destination.revision    = source.revision;
		destination.sync        = source.sync;
		destination.expmode     = source.expmode;
		destination.exposure    = source.exposure;
		destination.testpattern = source.testpattern;
		destination.gainB       = source.gainB;
		destination.antiB       = source.antiB;
		destination.cltap       = source.cltap;
		destination.blacktarget = source.blacktarget;
		destination.greytarget  = source.greytarget;
		destination.shademode   = source.shademode;
		super.copy((CameraState)source,(CameraState) destination); 	
	}
	
	

}
