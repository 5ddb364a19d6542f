/*
 * Holds the camera-reported ID strings and the two operating modes. The defaults are gain mode 3
 * and FFC mode 0, which are Manual in the control's lists. equals and copy handle these four
 * fields and then pass the rest to CameraState.
 */
import java.io.Serializable;

class FlirTau640State extends CameraState implements Serializable {

	public String serial;
	public String revision;

	public int gainmode;
	public int ffcmode;


	public FlirTau640State() {
		super();

		// equals dereferences serial and revision, so they start as empty strings rather than
		// null.
		serial = "";
		revision = "";

		gainmode = 0x03;
		ffcmode = 0x00;

		}

	// ==============================================================================
	// Equals and Copy

	public boolean equals(CameraState state) {
		// This overloads Object.equals rather than overriding it, so it is chosen only when the
		// argument's static type is a CameraState.
		if(state instanceof FlirTau640State) return equals((FlirTau640State) state);
		return false;
		}

	public boolean equals(FlirTau640State state) {
		boolean result;
		result = serial.equals(state.serial);
		if(!result) return result;

		result = revision.equals(state.revision);
		if(!result) return result;

		result = (gainmode==state.gainmode) && (ffcmode==state.ffcmode);
		if(!result) return result;

		return super.equals(state);
		}


	public void copy(CameraState from, CameraState to) {
		if(from instanceof FlirTau640State && to instanceof FlirTau640State) copy((FlirTau640State) from, (FlirTau640State) to);
		else throw new IllegalArgumentException();
		}

	public void copy(FlirTau640State from, FlirTau640State to) {

		to.serial = from.serial;
		to.revision = from.revision;

		to.gainmode = from.gainmode;
		to.ffcmode = from.ffcmode;

		super.copy(from, to);
		}

	// ==============================================================================
	// Camera MetaData API

	public Object clone() {
		return super.clone();
		}

	}
