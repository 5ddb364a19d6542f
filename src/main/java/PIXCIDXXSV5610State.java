import java.io.Serializable;

class PIXCIDXXSV5610State extends XCAPCaptureAdjustState implements Cloneable, Serializable {

  /**
   * Default depth of 10 bits matches the "10 Bits" list entry.
   */
  public int		bits = 10;

/* --- public PIXCIDXXSV5610State (int submodel) --- */
    /** For internal use.
	<p>
	@param submodel Submodel number; not used.
    */
  public PIXCIDXXSV5610State (int submodel) {
    super ();
  }

	/* --- public Object clone() --- */
    /** Makes a copy of this object.
	@return Cloned object.
    */
  public Object clone () {
    try {
      // The class implements Cloneable, so the catch is not expected to run; it becomes an
      // InternalError.
      return (PIXCIDXXSV5610State) super.clone ();
    } catch (CloneNotSupportedException ex) {
      throw new InternalError ();
    }
  }

}
