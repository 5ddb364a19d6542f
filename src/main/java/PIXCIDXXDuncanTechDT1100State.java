import java.io.Serializable;

/**
 * Capture adjustment state of the DuncanTech DT1100 panel.
 */
class PIXCIDXXDuncanTechDT1100State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	/**
	 * Cloneable is implemented, so the exception becomes an InternalError.
	 */
	public Object clone() {try { return  (PIXCIDXXDuncanTechDT1100State) super.clone();} catch (CloneNotSupportedException e) {
		throw new InternalError();}
	}
}
