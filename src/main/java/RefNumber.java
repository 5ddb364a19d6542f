interface RefNumber{

// special set methods.
	public abstract boolean compareAndSet(long val);
	public abstract boolean compareAndSet(double val);

// numeric conversion.
	public abstract long getLong();
	public abstract double getDbl();

// special set methods.  These can overflow.
	public abstract void setLong(long val);
	public abstract void setDbl(double val);
	}
