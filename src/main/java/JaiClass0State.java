import java.io.Serializable;

/**
 * The identification strings must never be null, because equals dereferences every one of them.
 */
class JaiClass0State extends CameraState implements Serializable {
	public String firmware;
	public String camera;
	public String model;
	public String user;
	public String fpga;
	/**
	* Creates a new state with empty identification fields.
	*/	
	public JaiClass0State() {
		firmware = "";
		camera = "";
		model = "";
		user = "";
		fpga = "";
		// generic
		timeout = 1000;
	}

	/**
	* Compares this state with the specified state for
	* equality.
	*/
	@Override
	public boolean equals(CameraState x) {
		// Any other subclass is never equal, even if the superclass fields match.
		if(x instanceof JaiClass0State)
			return equals((JaiClass0State)x);
		else
			return false;
	}
	/**
	* Compares this state with the specified state for
	* equality.
	* Superclass fields are included.
	*/
	public boolean equals(JaiClass0State x) {
		return
            firmware.equals(x.firmware)
            && camera.equals(x.camera)
            && model.equals(x.model)
            && user.equals(x.user)
            && fpga.equals(x.fpga)
			&& super.equals(x);
	}
	/**
	* Copies all fields from an object of this class only
	* to another object of this class only.
	*/
	@Override
	public void copy(CameraState x, CameraState y) {
		// Mixed types throw IllegalArgumentException rather than doing a partial copy.
		if(x instanceof JaiClass0State && y instanceof JaiClass0State)
			copy((JaiClass0State)x, (JaiClass0State)y);
		else
			throw new IllegalArgumentException();
	}
	/**
	* Copies all fields from an object of this class only
	* to another object of this class only.
	* Superclass fields are included.
	*/
	public void copy(JaiClass0State x, JaiClass0State y) {
		// differential
		y.firmware = x.firmware;
		y.camera = x.camera;
		y.model = x.model;
		y.user = x.user;
		y.fpga = x.fpga;
		// The superclass fields are copied last. Sharing the strings is enough since they are
		// immutable.
		super.copy(x, y);
	}
}
