/**
 * Abstract base for references whose value is an Object, exchanged through get and set; cloning
 * goes through RefObj.
 */
abstract class RefObject extends RefObj implements Cloneable{

// interface methods.
	public abstract Object get();
	public abstract void set(Object val);

// object methods.
	public Object clone(){
		try{if(false)throw new CloneNotSupportedException();return super.clone();}
		catch(CloneNotSupportedException e){throw new InternalError();}
		}
	}
