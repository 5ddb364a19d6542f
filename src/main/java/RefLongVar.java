/*
 * Holds one long in a plain field with no locking; clone copies the value, so clone and original
 * change independently.
 */
import java.io.Serializable;

class RefLongVar extends RefLong implements Cloneable,Serializable{
	private long val;
	public RefLongVar(long val){this.val=val;}

// interface method.
	public long get(){return val;}
	public void set(long val){this.val=val;}
// object methods.
	public Object clone(){
		try{if(false)throw new CloneNotSupportedException();return super.clone();}
		catch(CloneNotSupportedException e){throw new InternalError();}
		}
	}
