/*
 * Holds the mode, format and raw-data choices that the adjust panels edit and clone into and out
 * of the keeper's per-unit array.
 */
import java.io.Serializable;

/**
 * Panel state for both PIXCIDXXChrontel5001Adjust and PIXCIDXXChrontel5001Adjust2.
 */
class PIXCIDXXChrontel5001State extends XCAPCaptureAdjustState
		implements
		Cloneable,
		Serializable
	{

	public int videomode= IntX.CCCC(67, 73, 70, 0);
	/**
	 * The panels' format menu offers only 8 or 16.
	 */
	public int format= 8;
	public int rawdata= 0;

	public
	Object
	clone(
		)
		{

		try {

			return ((PIXCIDXXChrontel5001State)super.clone());
		}
		catch (CloneNotSupportedException e) {

			throw (new InternalError());
		}
	}
};
