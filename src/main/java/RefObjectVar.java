/**
 * Holds one Object reference like RefObjVar but without synchronization; clone shares the
 * referenced object with the original.
 */
class RefObjectVar extends RefObject implements Cloneable{
	private Object val;
	public RefObjectVar(Object val){this.val=val;}
	public Object get(){return val;}
	public void set(Object val){this.val=val;}
	public Object clone(){
		try{if(false)throw new CloneNotSupportedException();return super.clone();}
		catch(CloneNotSupportedException e){throw new InternalError();}
		}
	}
