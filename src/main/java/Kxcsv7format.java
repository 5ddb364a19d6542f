/*
 * Holds nine single-byte settings along with three reserved arrays, and offers a clone that copies
 * the arrays and an equality check that compares every field.
 */
import java.io.Serializable;

class Kxcsv7format implements Cloneable, Serializable
{
	byte Max9526format=0;
	byte Max9526standard=0;
	byte Max9526videoin=0;
	byte Max9526gainctrl=0;
	byte Max9526colorkill=0;
	byte Max9526test=0;
	byte Max9526clock=0;
	byte Max9526pll=0;
	byte Max9526misc=0;
	
	

	// reserved byte
	byte[] rsvd1 = new byte[5];

	// reserved int
	int[] rsvd2 = new int[2];

	// reserved byte
	byte[] rsvd3 = new byte[8];

	@Override
	public Object clone()
	{
		try	{
			Kxcsv7format v = (Kxcsv7format) super.clone();
			// super.clone copies only the array references, so each array is cloned here to keep
			// the copy from sharing reserved storage with the original.
			v.rsvd1 = rsvd1.clone();
			v.rsvd2 = rsvd2.clone();
			v.rsvd3 = rsvd3.clone();
			return v;
		} catch(CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch is not reached.
			throw new InternalError();
		}
	}

	/**
	 * This overloads equals rather than overriding equals(Object), so code that calls
	 * equals(Object) still gets identity comparison. A null v throws NullPointerException.
	 */
	public boolean equals(Kxcsv7format v)
	{
		if ( v.Max9526format != this.Max9526format ||
		     v.Max9526standard != this.Max9526standard     ||
		     v.Max9526videoin  != this.Max9526videoin   ||
		   v.Max9526gainctrl  != this.Max9526gainctrl  	||
		   v.Max9526colorkill  != this.Max9526colorkill 	||
		   v.Max9526test 	 != this.Max9526test  	||
		   v.Max9526clock     != this.Max9526clock   	||
		   v.Max9526pll     != this.Max9526pll   	||
		   v.Max9526misc     != this.Max9526misc)
		{
			return false;
		}

		for (int i = 0; i < rsvd1.length; i++) {
			if (v.rsvd1[i] != this.rsvd1[i]) {
				return false;
			}
		}
		for (int i = 0; i < rsvd2.length; i++) {
			if (v.rsvd2[i] != this.rsvd2[i]) {
				return false;
			}
		}
		for (int i = 0; i < rsvd3.length; i++) {
			if (v.rsvd3[i] != this.rsvd3[i]) {
				return false;
			}
		}

		return true;
	}
}
