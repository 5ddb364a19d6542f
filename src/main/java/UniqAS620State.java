/*
 * Holds the settings for a second camera model: sensor limits of 658×490, Vref value and switch,
 * speed code and bit depth. equals compares these fields and then defers to the superclass. copy
 * moves them and then calls the superclass copy. This class has no arrays of its own, so clone
 * only casts the result of super.clone.
 */
import java.io.Serializable;

class UniqAS620State extends UniqClass0State implements Serializable {
    public UniqAS620State () {
	initmode = 1;
    }

    public int MAXWIDTH = 658, MAXHEIGHT = 490;

    /**
     * The default speed of 1 matches the first item in the control's speed list, and the default
     * bit depth of 12 matches its last bit-depth item.
     */
    public int  vref = 3, vset = 0, speed = 1, bitdepth = 12;


    /**
     * Returns false for any other state type, including null.
     */
    public boolean equals (CameraState acamerastate) {
	if (acamerastate instanceof UniqAS620State)
	    return (equals ((UniqAS620State) acamerastate));
	return (false);
    };

    /**
     * A null argument throws NullPointerException at the first comparison.
     */
    public boolean equals (UniqAS620State acamerastate) {
	if (MAXWIDTH != acamerastate.MAXWIDTH)         return (false);
	if (MAXHEIGHT != acamerastate.MAXHEIGHT)       return (false);
	if (vref != acamerastate.vref)                 return (false);
	if (vset != acamerastate.vset)                 return (false);
	if (bitdepth != acamerastate.bitdepth)         return (false);
	if (speed != acamerastate.speed)               return (false);

	return (super.equals (acamerastate));
    };

    public Object clone () {
	UniqAS620State cs = null;
	cs = (UniqAS620State) super.clone ();
	return (cs);
    };

    /**
     * Throws IllegalArgumentException unless both states are of this type.
     */
    public void copy (CameraState acamerastate, CameraState acamerastate2)
	{
	    if ((acamerastate instanceof UniqAS620State) &&
		(acamerastate2 instanceof UniqAS620State))
		copy ((UniqAS620State)acamerastate,	(UniqAS620State)acamerastate2);
	    else	throw new IllegalArgumentException ();
	};

    public void copy (UniqAS620State s, UniqAS620State d) {
	d.MAXWIDTH = s.MAXWIDTH;
	d.MAXHEIGHT = s.MAXHEIGHT;
	d.vref = s.vref; d.vset = s.vset; d.speed = s.speed;
	d.bitdepth = s.bitdepth;
	super.copy (s, d);
    };
}
