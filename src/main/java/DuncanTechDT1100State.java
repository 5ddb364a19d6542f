/*
 * Holds one camera model's state without adding fields to its parent; the equality and copy
 * methods check the concrete type and then defer fully to the parent class.
 */
import java.io.Serializable;

// O: ........ DuncanTechDT1100State ................................................................
class DuncanTechDT1100State extends DuncanTechClass1State implements Serializable {


	public DuncanTechDT1100State()
	{
	}
	
	// C: ........ public ...................................................................
	public boolean equals(CameraState s)
	{
		if (s instanceof DuncanTechDT1100State)
			return equals((DuncanTechDT1100State)s);
		return false;
	}
	
	public boolean equals(DuncanTechDT1100State s)
	{
		return super.equals(s);
	}
	
	public Object clone()
	{
		return (DuncanTechDT1100State)super.clone();
	}

	public void copy(CameraState src, CameraState dest)
	{
		// A null or a state of any other class on either side raises IllegalArgumentException
		// before anything is copied.
		if (null == src || null == dest)			throw new IllegalArgumentException();
		if (!(src instanceof DuncanTechDT1100State)	||	// if src not s
			!(dest instanceof DuncanTechDT1100State)		// or dest not s
														)	throw new IllegalArgumentException();
		copy((DuncanTechDT1100State)src, (DuncanTechDT1100State)dest);
	}
	
	public void copy(DuncanTechDT1100State src, DuncanTechDT1100State dest)
	{
		super.copy(src, dest);
	}
}
