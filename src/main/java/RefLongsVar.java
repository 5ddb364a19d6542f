/*
 * Keeps a fixed-length long array under the object's lock, returning copies on read and copying
 * into the stored array on write, so its length never changes. The constructor keeps the caller's
 * array as the store.
 */
import java.io.Serializable;

class RefLongsVar extends RefLongs implements Cloneable,Serializable{
	private long[] longs;
	public RefLongsVar(long[] val){longs=val;}
	public synchronized Object get(){
		return longs.clone();
		}
	public synchronized void set(Object val){
		try{
		// A value that is not a long[] is reported as IllegalArgumentException, like a length
		// mismatch; a null value throws NullPointerException.
		if (longs.length!=((long[])val).length) throw new IllegalArgumentException();
		System.arraycopy((long[])val,0,longs,0,longs.length);
		}catch(ClassCastException e){throw new IllegalArgumentException();}
		}
	public synchronized long[] getLongs(){
		long[] vals=new long[longs.length];
		for (int i=0;i<longs.length;i++) vals[i]=longs[i];
		return vals;
		}
	public synchronized void setLongs(long[] vals){
		if (vals.length!=longs.length) throw new IllegalArgumentException();
		for (int i=0;i<longs.length;i++) longs[i]=vals[i];
		}
	public int elements(){return longs.length;}
	public synchronized Object clone(){
		try{if(false)throw new CloneNotSupportedException();
		RefLongsVar clone=(RefLongsVar)super.clone();
		clone.longs=longs.clone();
		return clone;
		}catch(CloneNotSupportedException e){throw new InternalError();}
		}
	}
