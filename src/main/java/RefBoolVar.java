/*
 * Stores a single boolean in a private field, false by default. It can be set from a boolean or
 * from a Boolean, and clone copies the value.
 */
import java.io.Serializable;

class RefBoolVar extends RefBool implements Cloneable, Serializable {
	private boolean value;

	public RefBoolVar() {
		value = false;
	}

	public RefBoolVar(boolean pbool) {
		value = pbool;
	}

	@Override
	public boolean get() {
		return value;
	}

	/**
	 * booleanValue is called on pb, so a null Boolean throws NullPointerException.
	 */
	public void set(Boolean pb) {
		value = pb.booleanValue();
	}

	@Override
	public void set(boolean pb) {
		value = pb;
	}

	@Override
	public Object clone() {
		try {if(false)throw new CloneNotSupportedException();
			return (RefBoolVar) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
