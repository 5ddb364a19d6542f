/*
 * Shows a stored number multiplied by a fixed positive factor, and divides typed input by the same
 * factor before storing it; no unit suffix is shown.
 */
import java.io.Serializable;

class MoiStrDblScale extends MoiStrDbl implements Cloneable, Serializable {
	private double scalefactor;

	public MoiStrDblScale(double scalefactor, int isize, int min, int max) {
		this(scalefactor, isize, min, max, 0);
	}
	public MoiStrDblScale(double scalefactor, int isize, int min, int max,
													int nextents) {
		super(isize, min, max, nextents);
		// Rejecting zero and negative factors keeps fromApp from dividing by zero or flipping the
		// sign of values.
		if (scalefactor <= 0) throw new IllegalArgumentException();
		this.scalefactor= scalefactor;
	}

	public String baseStr(Object info0) {
		return("");
	}

	/**
	 * Example: with scalefactor 100, a stored 0.25 is shown as 25, and typing 25 stores 0.25
	 * through fromApp.
	 */
	private double toApp(double factor) throws IllegalArgumentException {
		return(factor*scalefactor);
	}
	private double fromApp(double factor) throws IllegalArgumentException {
		return(factor/scalefactor);
	}
	
	public String valueStr(RefObj value) throws IllegalArgumentException {
		return(super.format(toApp(getDblValue(value))));
	}
	public void strValue(String str, RefObj value)
								throws NumberFormatException {
		setDblValue(value, fromApp(super.parse(str)));
	}
	public Object strValue(String str) throws NumberFormatException {
		RefDblVar value = new RefDblVar(0);
		strValue(str, value);
		return(value);
	}

	public void appValue(RefObj fromValue, RefObj toValue)
									throws IllegalArgumentException {
		setDblValue(toValue, toApp(getDblValue(fromValue)));
	}
	public void valueApp(RefObj fromValue, RefObj toValue)
									throws IllegalArgumentException {
		setDblValue(toValue, fromApp(getDblValue(fromValue)));
	}
}
