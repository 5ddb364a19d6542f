/*
 * Gathers seven state objects, each created eagerly, into one serializable unit. clone first makes
 * a field-by-field copy, then swaps every member for that member's own clone, so the copy does not
 * share any of the seven objects with its source.
 */
import java.io.Serializable;

class Jpxstatevect implements Serializable, Cloneable {
	Jxcformat format = new Jxcformat();
	Jpxvidparm vidparm = new Jpxvidparm();
	Jpxvidmode vidmode = new Jpxvidmode();
	Jpxdipopt dipopt = new Jpxdipopt();
	Jpxcamcard camcard = new Jpxcamcard();
	Jpxvidsnap vidsnap = new Jpxvidsnap();
	Jpxmemusage memusage = new Jpxmemusage();

	@Override
	public Object clone() {
		try {
			// super.clone copies references only; the lines that follow replace each one in the
			// copy.
			Jpxstatevect cloned = (Jpxstatevect) super.clone();
			cloned.format = (Jxcformat) format.clone();
			cloned.vidparm = (Jpxvidparm) vidparm.clone();
			cloned.vidmode = (Jpxvidmode) vidmode.clone();
			cloned.dipopt = (Jpxdipopt) dipopt.clone();
			cloned.camcard = (Jpxcamcard) camcard.clone();
			cloned.vidsnap = (Jpxvidsnap) vidsnap.clone();
			cloned.memusage = (Jpxmemusage) memusage.clone();
			return cloned;
		} catch(CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

}
