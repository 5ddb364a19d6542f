/*
 * Holds one short in a plain field without locking; clone copies the value, giving an independent
 * holder.
 */
import java.io.Serializable;

class RefShortVar extends RefShort implements Cloneable,Serializable{
	private short val;
	public RefShortVar(short val){this.val=val;}
	public short get(){return val;}
	public void set(short val){this.val=val;}
	public Object clone (){
		try{if(false)throw new CloneNotSupportedException();return super.clone();}
		catch(CloneNotSupportedException e){throw new InternalError();}
		}
	}
