/*
 * Default Lince5M capture adjustment values; the constructor also overrides the inherited bayeralg
 * default, and clone copies all of these primitive fields.
 */
import java.io.Serializable;

/**
 * Capture adjustment state of the E2V Lince5M panel.
 */
class PIXCIDXXE2VLince5MState extends XCAPCaptureAdjustState implements Cloneable, Serializable {
	public int 		trigmode	= 99;
	public int 					triginput	= 110		;
	public double framerate = 5.0;
	public double exposure		= 100.0;
	public int 					bitpack		= 1	;

	public double maxframerate 	= 30.0;

	public PIXCIDXXE2VLince5MState() {
		bayeralg = 27;
	}


	public Object clone() {try { return  (PIXCIDXXE2VLince5MState) super.clone();} catch (CloneNotSupportedException e) {
		throw new InternalError();}
	}
}
