/*
 * Holds the capture bit depth and packing flag, with defaults of 10 bits packed, or 12 bits for
 * model 18; clone turns CloneNotSupportedException into InternalError.
 */
import java.io.Serializable;

class PIXCIDXXSV5642State extends XCAPCaptureAdjustState
				       implements Cloneable,
						  Serializable {
  public int bits = 10;
  public int bitpack = 1;

  public PIXCIDXXSV5642State (int model, int submodel) {
    if (model == 18) bits = 12;
  }

  public Object clone() {
    try { return super.clone(); }
    catch (CloneNotSupportedException xx) { throw new InternalError(); }
  }

}
