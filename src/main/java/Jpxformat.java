/*
 * Holds a format record of int and byte fields, with a deep-copying clone, a field-by-field
 * equality test and a parenthesized, comma-separated text form.
 */
import java.io.Serializable;

class Jpxformat
implements Cloneable, Serializable
{
    int     xdim;
    int     ydim;
    int     pixies;
    /**
     * Four entries are expected: equals and toString read indexes 0 to 3.
     */
    int[]   pixbits = new int[4];

    int     vbfields;
    int     vbsecs;
    int     periodic;
    int     interlace;

    byte    genlock;
    byte    master;
    int     xaspect;
    int     yaspect;

    byte    sdt;
    byte    nullform;
    byte    pipe;
    byte    commit;

    byte[]  rsvd = new byte[4];

    public Object clone()
    {
        try
        {
            Jpxformat pxfm = (Jpxformat)super.clone();
            // super.clone copies only the array references, so both arrays are cloned to keep the
            // copy independent.
            pxfm.pixbits = pixbits.clone();
            pxfm.rsvd = rsvd.clone();

            return pxfm;
        }
        catch (CloneNotSupportedException jlocns)
        {
            // Not reached, because the class implements Cloneable.
            throw new InternalError();
        }
    }

    /**
     * Takes a Jpxformat rather than Object, so it is picked only when the argument's static type
     * is Jpxformat.
     */
    public boolean equals (Jpxformat pxfm)
    {
        if (pxfm.xdim != xdim || pxfm.ydim != ydim ||
            pxfm.pixies != pixies || pxfm.vbfields != vbfields ||
            pxfm.vbsecs != vbsecs || pxfm.periodic != periodic ||
            pxfm.interlace != interlace || pxfm.genlock != genlock ||
            pxfm.master != master || pxfm.xaspect != xaspect ||
            pxfm.yaspect != yaspect || pxfm.sdt != sdt ||
            pxfm.nullform != nullform || pxfm.pipe != pipe ||
            pxfm.commit != commit)
        {
            return false;
        }

        // The condition i-->0 visits indexes 3, 2, 1, 0.
        for (int i=4; i-->0;)
        {
            if (pxfm.pixbits[i] != pixbits[i])
                return false;
        }

        for (int i=4; i-->0;)
        {
            if (pxfm.rsvd[i] != rsvd[i])
                return false;
        }

        return true;
    }
    
    public String toString()
    {
        // rsvd is left out, so two formats with equal text can still differ under equals.
        String theString = "(" + xdim + "," + ydim + "," + pixies + "," + pixbits[0] + "," + pixbits[1] + "," + pixbits[2] + "," + pixbits[3] + "," + vbfields + "," + vbsecs + "," + periodic + "," + interlace + "," + genlock + "," + master + "," + xaspect + "," + yaspect + "," + sdt + "," + nullform + "," + pipe + "," + commit + ")";
        
        return theString;
    }
}
