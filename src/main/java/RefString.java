/**
 * Abstract base for references holding a String, exchanged through get and set.
 */
abstract class RefString extends RefObj implements Cloneable{
	public abstract String get();
	public abstract void set(String val);
	public Object clone(){
		try{if(false)throw new CloneNotSupportedException();return super.clone();}
		catch(CloneNotSupportedException e){throw new InternalError();}
		}
	}
