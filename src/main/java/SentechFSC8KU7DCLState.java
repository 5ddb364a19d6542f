/*
 * Holds one camera's settings as public fields and adjusts the width limits, AOI and output mode
 * to one of three type numbers picked from the controller name. The constructor sets defaults
 * matching type 202 and then calls fixFor(String), which maps a token in the name to a type and
 * passes it to fixFor(int). equals and copy cover the limits along with the settings, then hand
 * over to CameraState for its own fields.
 */
import java.io.Serializable;

/**
 * A class to contain the state of a Sentech FS-C8KU7D CL camera.
 */
class SentechFSC8KU7DCLState extends CameraState implements Serializable {

	/**
	 * Field initializers run before the constructor, so a new state starts with type 202's widths.
	 * fixFor(int) changes them only when the requested maximum differs.
	 */
	public int MAXWIDTH = 8192; 
	public int MAXAOIWIDTH = 4096; 
	
	public int cameraType = 202;
	public int queriedCameraType = 202;
	public int testpattern;
	public int bits;
	
	public int expMode ;
	public int syncMode ;
	public double exposure;
	public double lineperiod;
	public double chatterperiod;
	public int analogGain;
	public double digitalGain;
	public int outputMode;
	
	public int aoiLeft;
	public int aoiWidth;
	
	public int comMode;
	public int ffcStatus;
	public int ffcGainTarget;
	public int ffcOffsTarget;
	public int ffcMode;

	/**
	 * controller must not be null, since fixFor(String) calls indexOf on it.
	 */
	public SentechFSC8KU7DCLState(String controller) {
		super();
		bits = 10;
		exposure = 1.0;
		lineperiod = 1.0;
		chatterperiod = 0.0;
		analogGain = 1;
		digitalGain = 1.0;
		testpattern = 0;
		cameraType = 202;
		queriedCameraType = 202;		
		/* defaults for the 8192-wide camera */
		expMode = 'l';
		syncMode = 'i';
		outputMode = IntX.CCCC('\006', 'U','1','\f');
		aoiLeft = 0;
		// The default AOI is half the maximum width, 4096 of 8192. It survives only when the
		// controller name maps to type 202 or to no type, because any width change in fixFor(int)
		// resets aoiWidth to the full width.
		aoiWidth = MAXAOIWIDTH;
		comMode = 0;
		ffcStatus = 0;
		ffcGainTarget = 200;
		ffcOffsTarget = 3;
		ffcMode = 1;
		fixFor(controller);
	}

	public void fixFor(String controllerName) {
		// The three checks run in sequence without else, so a name holding several tokens ends on
		// the last match that changes the width. For example, a name with both C8K and C2K ends at
		// 2048, and a name with none keeps the 8192 defaults.
		if(controllerName.indexOf("C8K")>=0) fixFor(202);
		if(controllerName.indexOf("C4K")>=0) fixFor(198);
		if(controllerName.indexOf("C2K")>=0) fixFor(194);

	}

	/**
	 * Adjusts the width limits and output mode for the given camera type,
	 * resetting the AOI when the maximum width changes.
	 */
	public void fixFor(int type) {
		// max stays 0 for any type other than 202, 198 or 194, and the method then returns without
		// changing anything.
		int max = 0;
		int mode = 0;
		if((type==202)){
			max = 8192;
			mode = IntX.CCCC('\006', 'U','1','\f');
		}
		if((type==198)){
			max = 4096;
			mode = IntX.CCCC('\006', 'U','1','\013');
		}
		if((type==194)){
			max = 2048;
			mode = IntX.CCCC('\023', 'U','1','\n');
		}
		// Returning when the width is unchanged keeps the current AOI and output mode. On a fresh
		// state, fixFor(202) leaves aoiWidth at 4096, while fixFor(198) sets MAXWIDTH and aoiWidth
		// to 4096, aoiLeft to 0 and MAXAOIWIDTH to 2048.
		if((max==0)||(MAXWIDTH==max)) return;
		// cameraType and queriedCameraType are not touched here, so they stay at 202 even after
		// switching to another type.
		MAXWIDTH = max;
		aoiWidth = max;
		aoiLeft = 0;
		outputMode = mode;
		MAXAOIWIDTH = MAXWIDTH / 2;

	}

	@Override
	public boolean equals(CameraState state) {
		if ((state instanceof SentechFSC8KU7DCLState))
			return equals((SentechFSC8KU7DCLState) state);
		return false;
	}

	/**
	 * Compares the limits and each setting with exact equality, doubles included, before
	 * CameraState compares its own fields.
	 */
	public boolean equals(SentechFSC8KU7DCLState state) {
		if (MAXWIDTH != state.MAXWIDTH)
			return false;
		if (MAXAOIWIDTH != state.MAXAOIWIDTH)
			return false;
		if (testpattern != state.testpattern)
			return false;
		if (bits != state.bits)
			return false;
		if (exposure != state.exposure)
			return false;
		if (lineperiod != state.lineperiod)
			return false;
		if (chatterperiod != state.chatterperiod)
			return false;
		if (cameraType != state.cameraType)
			return false;
		if (queriedCameraType != state.queriedCameraType)
			return false;

		if (expMode  != state.expMode)
			return false;
		if (syncMode  != state.syncMode)
			return false;
		if (analogGain  != state.analogGain)
			return false;
		if (digitalGain  != state.digitalGain)
			return false;
		if (outputMode  != state.outputMode)
			return false;
		if (aoiLeft  != state.aoiLeft)
			return false;
		if (aoiWidth  != state.aoiWidth)
			return false;
		if (comMode  != state.comMode)
			return false;
		if (ffcStatus  != state.ffcStatus)
			return false;
		if (ffcGainTarget  != state.ffcGainTarget)
			return false;
		if (ffcOffsTarget  != state.ffcOffsTarget)
			return false;
		if (ffcMode  != state.ffcMode)
			return false;
		
		return super.equals((CameraState)state);
	}

	@Override
	public Object clone() {
		return (SentechFSC8KU7DCLState) super.clone();
	}

	@Override
	public void copy(CameraState source, CameraState destination) {
		if (!((source instanceof  SentechFSC8KU7DCLState) && (destination instanceof  SentechFSC8KU7DCLState))){
			throw new IllegalArgumentException();
		} else {
			copy((SentechFSC8KU7DCLState) source, (SentechFSC8KU7DCLState) destination);
		}
	}

	public void copy(SentechFSC8KU7DCLState source, SentechFSC8KU7DCLState destination) {
		// CameraState's fields are copied first here. super makes the call run CameraState's copy
		// rather than re-entering the override above.
		super.copy(source, destination);
		destination.MAXWIDTH = source.MAXWIDTH;
		destination.MAXAOIWIDTH = source.MAXAOIWIDTH;
		destination.testpattern = source.testpattern;
		destination.cameraType = source.cameraType;
		destination.queriedCameraType = source.queriedCameraType;
		destination.bits = source.bits;
		destination.expMode = source.expMode;
		destination.syncMode = source.syncMode;
		destination.exposure = source.exposure;
		destination.lineperiod = source.lineperiod;
		destination.chatterperiod = source.chatterperiod;
		destination.analogGain = source.analogGain;
		destination.digitalGain = source.digitalGain;
		destination.outputMode = source.outputMode;
		destination.aoiLeft = source.aoiLeft;
		destination.aoiWidth = source.aoiWidth;
		destination.comMode = source.comMode;
		destination.ffcStatus = source.ffcStatus;
		destination.ffcGainTarget = source.ffcGainTarget;
		destination.ffcOffsTarget = source.ffcOffsTarget;
		destination.ffcMode = source.ffcMode;
	}
}
