/**
 * Holds one Object reference with synchronized get and set; clone is shallow, so both copies point
 * to the same object.
 */
class RefObjVar extends RefObject implements Cloneable{
	private Object val;
	public RefObjVar(Object val){this.val=val;}
	public synchronized Object get(){return val;}
	public synchronized void set(Object val){this.val=val;}
	public Object clone(){
		try{if(false)throw new CloneNotSupportedException();return super.clone();}
		catch(CloneNotSupportedException e){throw new InternalError();}
		}
	}
