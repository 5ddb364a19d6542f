import java.io.Serializable;

/**
 * Centeye captured image panel State.
 * Extends capture image panel State with
 * bit packing.
 */

class PIXCIDXXCenteyeHexState extends XCAPCaptureAdjustState
implements Cloneable, Serializable {

	// Additional parameters:

	/** Bit packing scheme, 0=no. */	public int bitpack = 0;

	// Methods:

	/**
	 * Instantiate State.
	 * <p>
	 * @param submodel	Silicon submodel, not used.
	 */
	public PIXCIDXXCenteyeHexState(int submodel) {
		// The submodel is ignored; every submodel gets the same initial state.
		super();
		}


	/**
	 * Implements clone method.
	 */
	@Override
	public Object clone() {
		try {
			// Cloneable is implemented, so CloneNotSupportedException is not expected and becomes
			// an InternalError.
			return((PIXCIDXXCenteyeHexState) super.clone());
			}
		catch (CloneNotSupportedException err) {
			throw (new InternalError());
			}
		}


	} // END CLASS.
