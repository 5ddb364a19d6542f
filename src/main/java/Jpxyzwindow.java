import java.io.Serializable;

/**
 * An axis-aligned box given by its NW and SE corners. The dimensions are the SE value minus the NW
 * value, so (0,0,0)-(640,480,8) gives zdim 8.
 */
class Jpxyzwindow implements Cloneable, Serializable {
    public int nwx; // NW corner x.
    public int nwy; // NW corner y.
    public int nwz; // NW corner z.
    public int sex; // SE corner x.
    public int sey; // SE corner y.
    public int sez; // SE corner z.

    /***************************************************************
* Default constructor.
	***************************************************************/

    public Jpxyzwindow() {
        // All six corners start at 0, so every dimension is 0.
        sez = sey = sex = nwz = nwy = nwx = 0;
    }

    /***************************************************************
* Constructor.
	***************************************************************/

    public Jpxyzwindow(int nwx, int nwy, int nwz, int sex, int sey, int sez) {
        this.nwx = nwx;
        this.nwy = nwy;
        this.nwz = nwz;
        this.sex = sex;
        this.sey = sey;
        this.sez = sez;
    }

    /***************************************************************
* Return a textual representation of this class.
	***************************************************************/

    public String toString() {
        return "((" + nwx + "," + nwy + "," + nwz + ")," + "(" + sex + "," + sey + "," + sez + "))";
    }

    /***************************************************************
* Clone.
	***************************************************************/

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone() cannot throw here. The copy is
            // shallow, which is enough because every field is an int.
            throw new InternalError(); // "Can't happen".
        }
    }

    /***************************************************************
* Compare this object to another.
	***************************************************************/

    public boolean equals(Object that) {
        // The result is true only for another Jpxyzwindow with all six corners equal. Size alone
        // is not enough.
        if (that instanceof Jpxyzwindow) {
            Jpxyzwindow it = (Jpxyzwindow) that;
            return nwx == it.nwx
                    && nwy == it.nwy
                    && nwz == it.nwz
                    && sex == it.sex
                    && sey == it.sey
                    && sez == it.sez;
        }
        return false;
    }

    /***************************************************************
* Set this Jpxyzwindow equal to the passed Jpxyzwindow.
	***************************************************************/

    public void setAs(Jpxyzwindow other) {
        this.nwx = other.nwx;
        this.nwy = other.nwy;
        this.nwz = other.nwz;
        this.sex = other.sex;
        this.sey = other.sey;
        this.sez = other.sez;
    }

    /***************************************************************
* Return true if this is the same size as the other Jpxyzwindow.
	***************************************************************/

    public boolean isSameSize(Jpxyzwindow other) {
        return xdim() == other.xdim()
                && ydim() == other.ydim()
                && zdim() == other.zdim();
    }

    /***************************************************************
* Return x dimension as an integer.
	***************************************************************/

    public int xdim() {
        return sex - nwx;
    }

    /***************************************************************
* Return y dimension as an integer.
	***************************************************************/

    public int ydim() {
        return sey - nwy;
    }

    /***************************************************************
* Return z dimension as an integer.
	***************************************************************/

    public int zdim() {
        // With nwz at 0 this equals sez. KPIXCIIOStreamDialog treats sez as the number of frame
        // buffers, with the last index at sez - 1.
        return sez - nwz;
    }
}
