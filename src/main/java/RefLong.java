/**
 * Adapts a subclass's long get and set to the numeric accessors. compareAndSet writes only when
 * the new value differs, and it reports whether it wrote.
 */
abstract class RefLong extends RefObj implements RefInteger, Cloneable{

// interface methods.
	public abstract long get();
	public abstract void set(long val);

// implement RefInteger.
	public boolean compareAndSet(long val){
		if (get()!=val) {set(val);return true;}
		else return false;
		}
	public boolean compareAndSet(double val){
		// The double is truncated first: with 7 held, 7.9 becomes 7, so nothing is written and
		// false is returned.
		if (get()!=(long)val){set((long)val);return true;}
		else return false;
		}
	public long getLong(){return get();}
	public double getDbl(){return get();}
	public void setLong(long val){set(val);}
	public void setDbl(double val){set((long)val);}

// object methods.
	public Object clone(){
		try{if(false)throw new CloneNotSupportedException();return super.clone();}
		catch(CloneNotSupportedException e){throw new InternalError();}
		}
	}
