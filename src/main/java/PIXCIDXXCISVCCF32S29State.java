/*
 * Cloneable, serializable CF32S29 adjuster state with clock, rate, exposure and trigger defaults;
 * clone makes a field-by-field copy.
 */
import java.io.Serializable;

class PIXCIDXXCISVCCF32S29State extends XCAPCaptureAdjustState implements
		Cloneable, Serializable {
	public double camclock = 72.0E6;
	public double framerate = 37.66;
	/**
	 * Field initializers run in order, so this starts at framerate's value of 37.66.
	 */
	public double maxframerate = framerate;
	public double exposure=100;
	
	public int triginput='n';
	public int trigmode='c';
	public int bitpack=0;
	public double trt=1.42E-4;
	
	public PIXCIDXXCISVCCF32S29State(int unitID) {
		super();
	}

	@Override
	public Object clone() {
		try {
			return (PIXCIDXXCISVCCF32S29State) super
					.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

}
