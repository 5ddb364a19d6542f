/*
 * Groups sample counts, offsets and three set values with two nested groups: Vs, with an on flag
 * and eight parameters, and Sv, with on, pos and spc. Each level offers a deep clone, a
 * field-by-field equals and a comma-joined toString that puts the inner groups in parentheses.
 */
import java.io.Serializable;

class Kpxviddim implements Cloneable, Serializable
{
    int datsamples;
    int vidsamples;
    int vidoffset;
    int vidoffsend;

    int setmaxdatsamples;
    int setmaxvidsamples;
    int setmidvidoffset;

    class Vs implements Cloneable, Serializable
    {
	int on;
	int[] parm = new int[ 8 ];

	public Object clone() 
        {
	    try {
		Vs dup = (Vs) super.clone(); 
		dup.parm = parm.clone();
		return(dup);
            } catch (CloneNotSupportedException e) {

	        throw new InternalError();
	    }
        }

	/**
	 * Compares on and each of the eight parm entries; since it takes a Vs parameter, it is picked
	 * only for a Vs-typed argument.
	 */
	public boolean equals(Vs vs) 
        {
	    if (vs.on != this.on) return(false);
	    for (int ii=0; ii<parm.length; ++ii) {
		if (vs.parm[ii] != this.parm[ii]) return(false);
	    }
	    return(true);
        }

        public String toString()
        {
	    // Each value is followed by a comma, so on=1 with all parm zero gives
	    // "1,0,0,0,0,0,0,0,0,".
	    String ret = ""+on+",";
	    for (int ii=0; ii<parm.length; ++ii) ret += parm[ii]+",";
	    return(ret);
        }
    }
    Vs vs = new Vs();
  
    class Sv implements Cloneable, Serializable
    {
	int on;
	int pos;
	int spc;

	public Object clone() 
        {
	    try {
		return(super.clone()); 
            } catch (CloneNotSupportedException e) {

	        throw new InternalError();
	    }
         }

	public boolean equals(Sv sv) {
	    if (sv.on != this.on) return(false);
	    if (sv.pos != this.pos) return(false);
	    if (sv.spc != this.spc) return(false);
	    return(true);
        }

        public String toString()
        {
	    return(""+on+","+pos+","+spc);
        }
    }
    Sv sv = new Sv();

    /**
     * Replaces vs and sv with their own clones, so the copy can be changed without touching this
     * object's groups.
     */
    public Object clone() 
    {
	try {
	    Kpxviddim dup = (Kpxviddim) super.clone(); 
	    dup.vs = (Vs) vs.clone();
	    dup.sv = (Sv) sv.clone();
	    return(dup);
        } catch (CloneNotSupportedException e) {

	    throw new InternalError();
	}
    }

    /**
     * Checks the seven ints first, then sv, then vs, and stops at the first difference.
     */
    public boolean equals(Kpxviddim vd) 
    {
	if (vd.datsamples != datsamples) return(false);
	if (vd.vidsamples != vidsamples) return(false);

	if (vd.vidoffset != vidoffset) return(false);
	if (vd.vidoffsend != vidoffsend) return(false);

	if (vd.setmaxdatsamples != setmaxdatsamples) return(false);
	if (vd.setmaxvidsamples != setmaxvidsamples) return(false);

	if (vd.setmidvidoffset != setmidvidoffset) return(false);

	if (vd.sv.equals(sv) == false) return(false);

	return(vd.vs.equals(vs));
    }

    public String toString()
    {
	// With every value zero this gives "0,0,0,0,0,0,0,(0,0,0,0,0,0,0,0,0,),(0,0,0)".
	return( datsamples+","+vidsamples+","+
		vidoffset+","+vidoffsend+","+
		setmaxdatsamples+","+setmaxvidsamples+","+setmidvidoffset+","+
		"("+vs+"),("+sv+")");
    }
}
