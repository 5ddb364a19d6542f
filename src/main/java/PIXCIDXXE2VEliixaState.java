/*
 * Default Eliixa capture adjustment values, copied by clone; all the fields added here are
 * primitives, so a clone shares none of them with its source.
 */
import java.io.Serializable;

/**
 * Capture adjustment state of the E2V Eliixa panel.
 */
class PIXCIDXXE2VEliixaState extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	public double camclock 			= 85000000;
	public double linerate 	= 15.0;
	public double exposure		= 100.0;
	public int triginput =  110		;
	public int vertinput = 109	;
	public int ydim = 256		;
	public int linemode = 115	;
	public int bitpack = 0	;

	public Object clone() {try { return  (PIXCIDXXE2VEliixaState) super.clone();} catch (CloneNotSupportedException e) {
		throw new InternalError();}
	}
}
