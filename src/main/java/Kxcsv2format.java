/*
 * Carries one video format record of byte-wide settings, two int masks and eight reserved bytes.
 * clone makes a deep copy, and equals compares the record field by field. Kxcsv2formatSV2Panel
 * edits seven of these fields in place.
 */
import java.io.Serializable;

class Kxcsv2format implements Cloneable, Serializable {
   byte Bt8x9format;
   byte Bt8x9xtal;
   byte Bt8x9control;
   byte Bt819oform;	    // Bt819 output format.
   byte Bt819vscale;	    // Bt819 vertical scaling control.
   byte Bt819adc;	    // Bt819 ADC register.
   byte Bt829oform;
   byte Bt829vscale;
   byte Bt829adc;
   byte Bt829vtc;
   byte Bt829scloop;
   byte Bt848adc;
   byte Bt848clrctl;
   byte Bt819options;
   int Bt848faultmask;	    // Interrupt mask for fault events.
   int Bt848haltmask;	    // Interrupt mask for halt events.
   /**
    * Eight reserved bytes; clone gives the copy its own array, and equals compares the bytes one
    * by one.
    */
   byte [] rsvd = new byte [8];

    @Override
    public Object clone() {
	try {
	    // super.clone copies every primitive field; only rsvd needs its own copy, otherwise both
	    // objects would share one array.
	    Kxcsv2format o = (Kxcsv2format) super.clone();
	    o.rsvd = rsvd.clone();
	    return o;
	} catch (CloneNotSupportedException e) {	// Not thrown.
	    throw new InternalError();
	}
    }

    //*********************************************************************
    // Compare another class to this object.
    //    Returns:
    //	    true    Same.
    //	    false   Different.
    //*********************************************************************

    public boolean equals(Kxcsv2format o) {
	// The parameter type is Kxcsv2format, so this overloads Object.equals rather than overriding
	// it; a null argument throws NullPointerException.
	if (o.Bt8x9format != this.Bt8x9format || 
	    o.Bt8x9xtal != this.Bt8x9xtal || 
	    o.Bt8x9control != this.Bt8x9control || 
	    o.Bt819oform != this.Bt819oform || 
	    o.Bt819vscale != this.Bt819vscale || 
	    o.Bt819adc != this.Bt819adc || 
	    o.Bt829oform != this.Bt829oform || 
	    o.Bt829vscale != this.Bt829vscale || 
	    o.Bt829adc != this.Bt829adc || 
	    o.Bt829vtc != this.Bt829vtc || 
	    o.Bt829scloop != this.Bt829scloop || 
	    o.Bt848adc != this.Bt848adc || 
	    o.Bt848clrctl != this.Bt848clrctl || 
	    o.Bt819options != this.Bt819options || 
	    o.Bt848faultmask != this.Bt848faultmask || 
	    o.Bt848haltmask != this.Bt848haltmask
	) {
	    return false;
	}
	// The loop runs over this object's rsvd length, so o.rsvd must be at least as long.
	for (int i=0; i < rsvd.length; i++) {
	    if (o.rsvd[i] != this.rsvd[i]) {
		return false;
	    }
	}
	return true;
    }
};
