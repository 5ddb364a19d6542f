import java.io.Serializable;

class JpxiplPxio8print implements Cloneable, Serializable {
	public int hreplic; /* number of images replicated across sheet */
	public int vreplic; /* number of images replicated down sheet */
	public float hsize; /* image size on print */
	public float vsize; /* image size on print */
	public float hmargin; /* horizontal margin on print */
	public float vmargin; /* vertical margin on print */
	public int orient; /* orientation */
	public int sharpen; /* sharpening */
	public float gamma; /* gamma of the image */
	public String halftone = null; /* halftone pattern */
	public float halfparm; /* halftone parameter */
	public String printer = null; /* printer name */
	public int printerres; /* printer resolution */
	public int copies; /* how many copies to print */
	public int eject; /* cause single sheet ejection if possible */

	/**
	 * A shallow copy suffices: every field is a primitive or an immutable String, so clones share
	 * nothing mutable.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch(CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable.
			throw new InternalError();
		}
	}
}
