/**
 * Adapts a subclass's short get and set to the numeric accessors, casting every incoming long or
 * double to short before comparing or storing.
 */
abstract class RefShort extends RefObj implements RefInteger,Cloneable{

//interface methods.
	public abstract short get();
	public abstract void set(short val);

//implement RefInteger.
	public boolean compareAndSet(long val){
		// The cast keeps the low 16 bits: 70000 becomes 4464, so compareAndSet(70000) with 4464
		// held writes nothing and returns false.
		if (get()!=(short)val){set((short)val);return true;}
		else return false;
		}
	public boolean compareAndSet(double val){
		if (get()!=(short)val){set((short)val);return true;}
		else return false;
		}
	public long getLong(){return get();}
	public double getDbl(){return get();}
	public void setLong(long val){set((short)val);}
	public void setDbl(double val){set((short)val);}

//object methods	
	public Object clone(){
		try{if(false)throw new CloneNotSupportedException();return super.clone();}
		catch(CloneNotSupportedException e){throw new InternalError();}
		}
	}
