/**
 * Abstract boolean holder: subclasses supply get and set, and clone copies through the superclass
 * clone.
 */
abstract class RefBool extends RefObj {
	public RefBool() {
	}

	abstract public boolean get();

	abstract public void set(boolean obj);

	@Override
	public Object clone() {
		try {if(false)throw new CloneNotSupportedException();
			return (RefBool) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
