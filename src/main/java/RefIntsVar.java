/*
 * Keeps a fixed-length int array under the object's lock. Reads return copies and writes copy into
 * the stored array, so its length never changes. The long-array methods widen on read and narrow
 * on write.
 */
import java.io.Serializable;

class RefIntsVar extends RefInts implements Cloneable,Serializable{
	private int[] ints;
	/**
	 * The passed array itself becomes the store, so writes the caller later makes to it show
	 * through.
	 */
	public RefIntsVar(int[] val){ints=val;}
	public synchronized Object get(){
		return ints.clone();
		}
	public synchronized void set(Object val){
		try{
		if (ints.length!=((int[])val).length) throw new IllegalArgumentException();
		System.arraycopy((int[])val,0,ints,0,ints.length);
		}catch(ClassCastException e){throw new IllegalArgumentException();}
		}	
	public synchronized long[] getLongs(){
		long[] vals=new long[ints.length];
		for (int i=0;i<ints.length;i++) vals[i]=ints[i];
		return vals;
		}
	public synchronized void setLongs(long[] vals){
		if (vals.length!=ints.length) throw new IllegalArgumentException();
		// Narrowing keeps the low 32 bits, so 4294967297L is stored as 1.
		for (int i=0;i<ints.length;i++) ints[i]=(int)vals[i];
		}
	public int elements(){return ints.length;}
	public synchronized Object clone(){
		try{if(false)throw new CloneNotSupportedException();
		RefIntsVar clone=(RefIntsVar)super.clone();
		clone.ints=ints.clone();
		return clone;
		}catch(CloneNotSupportedException e){throw new InternalError();}
		}
	}
