import java.io.Serializable;

/**
 * An axis-aligned rectangle given by its NW and SE corners. xdim() is sex - nwx, so
 * (10,20)-(110,70) gives xdim 100 and ydim 50.
 */
class Jpxywindow implements Cloneable, Serializable {
    public int nwx; // NW corner x.
    public int nwy; // NW corner y.
    public int sex; // SE corner x.
    public int sey; // SE corner y.

    /***************************************************************
* Default constructor, all values are 0.
	***************************************************************/

    public Jpxywindow() {
        sex = sey = nwx = nwy = 0;
    }

    /***************************************************************
* Constructor.
	***************************************************************/

    public Jpxywindow(int nwx, int nwy, int sex, int sey) {
        this.nwx = nwx;
        this.nwy = nwy;
        this.sex = sex;
        this.sey = sey;
    }

    /***************************************************************
* Return a textual representation of this class.
	***************************************************************/

    public String toString() {
        return "((" + nwx + "," + nwy + ")," + "(" + sex + "," + sey + "))";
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
        if (that instanceof Jpxywindow) {
            Jpxywindow it = (Jpxywindow) that;
            return nwx == it.nwx
                    && nwy == it.nwy
                    && sex == it.sex
                    && sey == it.sey;
        }
        return false;
    }

    /**
     * Fix passed x value.
     */
    public int fixX(int vx, int flags) {
        // The result is at least 0 and at least nwx, and at most sex - 1, or at most sex when
        // flags is 101. For a window with nwx 10 and sex 100: 150 gives 99 (100 with flags 101),
        // and -5 gives 10. The upper bound is applied last, so it wins when nwx > sex.
        int mx = Math.max(0, Math.max(vx, nwx));
        return flags == 101 ? Math.min(mx, sex) : Math.min(mx, sex - 1);
    }

    /**
     * Fix passed y value.
     */
    public int fixY(int vy, int flags) {
        int my = Math.max(0, Math.max(vy, nwy));
        return flags == 101 ? Math.min(my, sey) : Math.min(my, sey - 1);
    }

    /**
     * Fix a Jpxy containing (x,y).
     */
    public void fixXY(Jpxy xy, int flags) {
        xy.x = fixX(xy.x, flags);
        xy.y = fixY(xy.y, flags);
    }

    /***************************************************************
* Fix a window.
	***************************************************************/

    public void fixWindOf(Jpxywindow wind, int flags) {
        // The corners of wind are swapped into order before clamping. fixX and fixY never reverse
        // the order of two values, so afterwards nw <= se still holds. wind is changed in place.
        int ti;
        if (wind.nwx > wind.sex) {
            ti = wind.nwx;
            wind.nwx = wind.sex;
            wind.sex = ti;
        }
        if (wind.nwy > wind.sey) {
            ti = wind.nwy;
            wind.nwy = wind.sey;
            wind.sey = ti;
        }
        wind.nwx = fixX(wind.nwx, flags);
        wind.nwy = fixY(wind.nwy, flags);
        wind.sex = fixX(wind.sex, flags);
        wind.sey = fixY(wind.sey, flags);
    }

    /***************************************************************
* Set this Jpxywindow equal to the passed Jpxywindow.
	***************************************************************/

    public void setAs(Jpxywindow other) {
        this.nwx = other.nwx;
        this.nwy = other.nwy;
        this.sex = other.sex;
        this.sey = other.sey;
    }

    /***************************************************************
* Return true if this is the same size as the other Jpxywindow.
	***************************************************************/

    public boolean isSameSize(Jpxywindow other) {
        return xdim() == other.xdim() && ydim() == other.ydim();
    }

    /***************************************************************
* Return x dimension as an integer.
	***************************************************************/

    public int xdim() {
        // This is negative if the corners are not ordered.
        return sex - nwx;
    }

    /***************************************************************
* Return y dimension as an integer.
	***************************************************************/

    public int ydim() {
        return sey - nwy;
    }
}
