/*
 * Holds the settings record for one camera model: sensor size limits, an identification string,
 * two-element reference, gain and raw-gain values with a single ganged value for each, and bit
 * depth, clock polarity and binning. The constructor overrides two inherited defaults, the initial
 * mode and the control mode. equals compares every field declared here and then defers to the
 * superclass. clone gives the copy its own three arrays. copy writes each field from source to
 * destination, filling the destination's existing arrays element by element, and then calls the
 * superclass copy.
 */
import java.io.Serializable;

class UniqAS5000CLState extends UniqClass1State implements Serializable {
    public UniqAS5000CLState() {
	initmode = 1;
	ctrlmode = MINUPLOAD;
    }

    public int MAXWIDTH = 2456;
    public int MAXHEIGHT = 2058;
    public String id = "";
    /**
     * These arrays are read and written only at indices 0 and 1 by equals and copy, so any change
     * in length has to be matched in both methods.
     */
    public int[] vref = { 0, 0 };
    public int  vrefgang = 0;
    public int vset = 0;
    public double[] gains = { 0, 0 };
    public double gainsgang = 0.0f;
    public int[] rawgains = { 0, 0 };
    public int  rawgainsgang = 0;
    public int bitdepth = 12;
    public int clockpolarity = 43;
    public int binning = 257;

    /**
     * Routes a general camera state to the typed overload and returns false for any other type,
     * including null, since instanceof is false for null.
     */
    public boolean equals (CameraState acamerastate) {
	if (acamerastate instanceof UniqAS5000CLState)
	    return (equals ((UniqAS5000CLState) acamerastate));
	return (false);
    };

    /**
     * A null argument throws NullPointerException at the id check. Gains are compared with !=, so
     * a NaN gain makes two otherwise equal states unequal.
     */
    public boolean equals (UniqAS5000CLState acamerastate) {
	if (!id.equals (acamerastate.id))
	    return (false);
	if (MAXWIDTH != acamerastate.MAXWIDTH)           return (false);
	if (MAXHEIGHT != acamerastate.MAXHEIGHT)         return (false);

	if (vref[0] != acamerastate.vref[0])               return (false);
	if (vref[1] != acamerastate.vref[1])               return (false);
	if (vrefgang != acamerastate.vrefgang)             return (false);
	if (vset != acamerastate.vset)                     return (false);
	if (gains[0] != acamerastate.gains[0])             return (false);
	if (gains[1] != acamerastate.gains[1])             return (false);
	if (gainsgang != acamerastate.gainsgang)           return (false);
	if (rawgains[0] != acamerastate.rawgains[0])       return (false);
	if (rawgains[1] != acamerastate.rawgains[1])       return (false);
	if (rawgainsgang != acamerastate.rawgainsgang)     return (false);

	if (bitdepth != acamerastate.bitdepth)             return (false);
	if (binning != acamerastate.binning)               return (false);
	if (clockpolarity != acamerastate.clockpolarity)   return (false);

	return (super.equals (acamerastate));
    };

    /**
     * The three arrays are cloned after super.clone, so later element writes into one state's
     * arrays do not reach the other state.
     */
    public Object clone () {
	UniqAS5000CLState cs = null;
	cs = (UniqAS5000CLState) super.clone ();
	cs.vref = vref.clone ();
	cs.gains = gains.clone ();
	cs.rawgains = rawgains.clone ();
	return (cs);
    };

    /**
     * Throws IllegalArgumentException unless both states are of this type.
     */
    public void copy (CameraState acamerastate, CameraState acamerastate2)
	{
	    if ((acamerastate instanceof UniqAS5000CLState) &&
		(acamerastate2 instanceof UniqAS5000CLState))
		copy ((UniqAS5000CLState)acamerastate,	(UniqAS5000CLState)acamerastate2);
	    else	throw new IllegalArgumentException ();
	};

    /**
     * The arrays are filled element by element rather than by reassigning references, so d keeps
     * its own arrays; each of d's arrays must have at least two elements.
     */
    public void copy (UniqAS5000CLState s, UniqAS5000CLState d) {
	d.MAXWIDTH = s.MAXWIDTH;
	d.MAXHEIGHT = s.MAXHEIGHT;
	d.id = s.id;
	d.vref[0] = s.vref[0];
	d.vref[1] = s.vref[1];
	d.vrefgang = s.vrefgang;
	d.vset = s.vset;
	d.gains[0] = s.gains[0];
	d.gains[1] = s.gains[1];
	d.gainsgang = s.gainsgang;
	d.rawgains[0] = s.rawgains[0];
	d.rawgains[1] = s.rawgains[1];
	d.rawgainsgang = s.rawgainsgang;
	d.bitdepth = s.bitdepth;
	d.clockpolarity = s.clockpolarity;
	d.binning = s.binning;
	super.copy (s, d);
    };
}
