/**
 * Abstract base whose subclasses exchange a whole value array through Object-typed get and set;
 * cloning goes through RefObj.
 */
abstract class RefLongs extends RefObj implements RefIntegers,Cloneable{

// interface methods.
	public abstract Object get();
	public abstract void set(Object val);

// object methods.
	public Object clone(){
		try{if(false)throw new CloneNotSupportedException();return super.clone();}
		catch(CloneNotSupportedException e){throw new InternalError();}
		}
	}
