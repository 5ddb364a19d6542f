/*
 * Holds a Varian 2520 camera's version strings, system info, current mode values and a handshake
 * setting on top of CameraState, and compares and copies them field by field. equals(CameraState)
 * and copy(CameraState, CameraState) call the typed overloads only when the objects are
 * Varian2520State; otherwise equals returns false and copy throws IllegalArgumentException. Each
 * typed overload handles this class's fields first and then calls the superclass version for the
 * inherited state. The constructor sets the inherited pause to 1000.
 */
import java.io.Serializable;

/**
*  State of a Varian 2520 camera.
*/

class Varian2520State extends CameraState implements Serializable {

	//CCDVersion vars
	public String versMotherboard = "";
	/**
	 * Strings start as empty, not null, because equals calls equals on each of this object's
	 * strings; a null here makes the comparison throw NullPointerException.
	 */
	public String versSystemSoftware = "";
	public String versGlobalControlBoard = "";
	public String versGlobalControlBoardFirmware = "";
	public String versReceptor = "";
	public String versReceptorFirmware = "";
	public String versIPSBoard = "";
	public String versVideoBoard = "";
	public String versVideoBoardFirmware = "";

	//CCDInfo vars
	public int infoNumModes;
	public int infoDefaultMode;
	public int infoMaxLines;
	public int infoMaxColumns;
	public int infoMaxPixel;
	public int infoHasVideo;
	public String infoSysDescription = "";
	public int infoStartupMode;
	public int infoNumAsics;
	public int infoReceptorType;

	//CCDModeExpMode vars
	public int modeNumber;
	public int modeAcqType;
	/**
	 * Doubles are compared with !=, so they must match exactly, and a NaN makes a state unequal
	 * even to itself.
	 */
	public double modeFrameRate;
	public double modeAnalogGain;
	public int modeLinesPerFrame;
	public int modeColumnsPerFrame;

	public int modeLinesPerPixel;
	public int modeColumnsPerPixel;
	public String modeDescription = "";
	public String modeDCDS = "";
	public double modeMaxFrameRate;
	public String modeUserSync = "";

	//CCDExposeIOInterface
	public int handshakePrepare;

	public Varian2520State() {
		super();
		pause = 1000;
	}

	public boolean equals(CameraState n) {
		if (n instanceof Varian2520State)
			return equals((Varian2520State) n);
		else
			return false;
	}

	public boolean equals(Varian2520State n) {
		// Strings are checked first, and the || chain stops at the first mismatch.
		if (!versMotherboard.equals(n.versMotherboard)
				|| !versSystemSoftware.equals(n.versSystemSoftware)
				|| !versGlobalControlBoard.equals(n.versGlobalControlBoard)
				|| !versGlobalControlBoardFirmware.equals(n.versGlobalControlBoardFirmware)
				|| !versReceptor.equals(n.versReceptor)
				|| !versReceptorFirmware.equals(n.versReceptorFirmware)
				|| !versIPSBoard.equals(n.versIPSBoard)
				|| !versVideoBoard.equals(n.versVideoBoard)
				|| !versVideoBoardFirmware.equals(n.versVideoBoardFirmware)
				|| !infoSysDescription.equals(n.infoSysDescription)
				|| !modeDescription.equals(n.modeDescription)
				|| !modeDCDS.equals(n.modeDCDS)
				|| !modeUserSync.equals(n.modeUserSync)) return false;

		if  ((infoNumModes != n.infoNumModes)
				|| (infoDefaultMode != n.infoDefaultMode)
				|| (infoMaxLines != n.infoMaxLines)
				|| (infoMaxColumns != n.infoMaxColumns)
				|| (infoMaxPixel != n.infoMaxPixel)
				|| (infoHasVideo != n.infoHasVideo)
				|| (infoStartupMode != n.infoStartupMode)
				|| (infoNumAsics != n.infoNumAsics)
				|| (infoReceptorType != n.infoReceptorType)

				|| (modeNumber != n.modeNumber)
				|| (modeAcqType != n.modeAcqType)
				|| (modeFrameRate != n.modeFrameRate)
				|| (modeAnalogGain != n.modeAnalogGain)
				|| (modeLinesPerFrame != n.modeLinesPerFrame)
				|| (modeColumnsPerFrame != n.modeColumnsPerFrame)
				|| (modeLinesPerPixel != n.modeLinesPerPixel)
				|| (modeColumnsPerPixel != n.modeColumnsPerPixel)

				|| (handshakePrepare != n.handshakePrepare)

				|| (modeMaxFrameRate != n.modeMaxFrameRate)) return false;

		// Only once every field here matches does the inherited state decide the result.
		return super.equals(n);
	}

	public Object clone() {
		try {
			// The throw is never taken; it makes the catch of the checked
			// CloneNotSupportedException compile whether or not the inherited clone declares it.
			if (false)
				throw (CloneNotSupportedException) null;
			return (Varian2520State) super.clone();
		} catch (CloneNotSupportedException n) {
			// A failed clone turns into an unchecked InternalError, so callers need no try block.
			throw new InternalError();
		}
	}
	public void copy(CameraState f, CameraState t) {
		// Both sides must be Varian2520State; a mix of camera types throws rather than copying
		// part of the state.
		if (f instanceof Varian2520State && t instanceof Varian2520State)
			copy((Varian2520State) f, (Varian2520State) t);
		else throw new IllegalArgumentException();
	}
	public void copy(Varian2520State f, Varian2520State t) {

		// String references are shared, which is enough because String is immutable.
		t.versMotherboard = f.versMotherboard;
		t.versSystemSoftware = f.versSystemSoftware;
		t.versGlobalControlBoard = f.versGlobalControlBoard;
		t.versGlobalControlBoardFirmware = f.versGlobalControlBoardFirmware;
		t.versReceptor = f.versReceptor;
		t.versReceptorFirmware = f.versReceptorFirmware;
		t.versIPSBoard = f.versIPSBoard;
		t.versVideoBoard = f.versVideoBoard;
		t.versVideoBoardFirmware = f.versVideoBoardFirmware;
		t.infoSysDescription = f.infoSysDescription;
		t.modeDescription = f.modeDescription;

		t.infoNumModes = f.infoNumModes;
		t.infoDefaultMode = f.infoDefaultMode;
		t.infoMaxLines = f.infoMaxLines;
		t.infoMaxColumns = f.infoMaxColumns;
		t.infoMaxPixel = f.infoMaxPixel;
		t.infoHasVideo = f.infoHasVideo;
		t.infoStartupMode = f.infoStartupMode;
		t.infoNumAsics = f.infoNumAsics;
		t.infoReceptorType = f.infoReceptorType;
		t.modeNumber = f.modeNumber;
		t.modeAcqType = f.modeAcqType;
		t.modeFrameRate = f.modeFrameRate;
		t.modeAnalogGain = f.modeAnalogGain;
		t.modeLinesPerFrame = f.modeLinesPerFrame;
		t.modeColumnsPerFrame = f.modeColumnsPerFrame;
		t.modeLinesPerPixel = f.modeLinesPerPixel;
		t.modeColumnsPerPixel = f.modeColumnsPerPixel;
		t.modeDCDS = f.modeDCDS;
		t.handshakePrepare = f.handshakePrepare;

		t.modeMaxFrameRate = f.modeMaxFrameRate;
		t.modeUserSync = f.modeUserSync;

		// Inherited fields are copied last, after this class's fields.
		super.copy(f, t);
	}
}
