import java.io.Serializable;

/**
 * Capture adjustment state of the Foveon F13 panel.
 */
class PIXCIDXXFoveonF13State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	/**
	 * Starting values for a new adjustment state.
	 */
	public int ydim = 256			;
	public int bitpack = 16			;

	/**
	 * Cloneable is implemented, so the exception becomes an InternalError.
	 */
	public Object clone() {try { return  (PIXCIDXXFoveonF13State) super.clone();} catch (CloneNotSupportedException e) {
		throw new InternalError();}
	}
}
