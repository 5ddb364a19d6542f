/*
 * Cloneable, serializable CG22V31 adjuster state holding clock, rate, exposure and trigger
 * defaults.
 */
import java.io.Serializable;

class PIXCIDXXCISVCCG22V31State extends XCAPCaptureAdjustState implements
		Cloneable, Serializable {

	public double camclock = 49.09E6;
	public double framerate=119.2;
	/**
	 * Field initializers run in order, so this takes framerate's initial value of 119.2.
	 */
	public double maxframerate=framerate;
	public double exposure=100;
	public int triginput='n';
	public int trigmode='c';
	public int bitpack=0;
	
	
	public PIXCIDXXCISVCCG22V31State(int unitID) {
		super();
	}

	@Override
	public Object clone() {
		try {
			return (PIXCIDXXCISVCCG22V31State) super
					.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

}
