/*
 * Holds one set of capture format parameters as plain fields, plus a nested Jpxformat and two 3 by
 * 4 integer matrices. The equals overload compares every field, including the reserved ones, and
 * delegates pxform to Jpxformat's own equals. clone starts from a shallow copy and then replaces
 * pxform, both matrices and rsvd1 with clones, so changing array cells in the copy leaves the
 * original alone. toString gives a comma-separated view that omits the matrices and reserved
 * fields.
 */
import java.io.Serializable;

/**
 * Capture format parameters.
 */
class Jxcformat implements Cloneable, Serializable {
    public static final int VERSION = 0;
    int version;

    Jpxformat pxform = new Jpxformat();
    int dataformat;

    byte videoformat;
    byte Bt8x9xtal;            //* Crystal  frequency.
    byte Bt8x9control;        //* Video control.
    byte Bt819oform;
    byte Bt819vscale;
    byte Bt819adc;
    byte Bt829oform;
    byte Bt829vscale;
    byte Bt829adc;
    byte Bt829vtc;
    byte Bt829scloop;
    byte Bt848adc;
    byte Bt848clrctl;
    byte brightness;
    byte hue;
    int lumagain;
    int chromaUgain;
    int chromaVgain;
    byte monounderlay;
    byte rsvd2;

    /**
     * Both matrices hold 3 rows of 4 ints; equals walks exactly 3 by 4 cells, so changing these
     * sizes also means changing that loop.
     */
    int[][] ToRGB = new int[3][4];
    int[][] FromRGB = new int[3][4];

    int timeout;
    int hclkfreq;
    int hoffset;
    int voffset;
    int zmemcfg;
    /**
     * equals reads indices 0 to 3 of this array on both objects, so it must hold at least four
     * bytes.
     */
    byte[] rsvd1 = new byte[4];

    /**
     * zmemcfg z-memory bank bit specification, see PXZMEM1 et al.
     */
    public static final int PXZMEM1 = 0x0;            //* 1st memory.
    public static final int PXZMEM2 = 0x1;            //* 2nd memory.
    public static final int PXZMEM3 = 0x2;            //* 3rd memory.
    public static final int PXZMEM4 = 0x3;            //* 4th memory.
    public static final int PXZMEMLSB = 0;                //* LSB.

    public static final int PXZMEMMSB = 16;    //* MSB.
    /**
     * The bank values 0x0 to 0x3 fit in the low two bits, while the byte-order, dirty and packed
     * flags sit in separate higher bits (0x100, 0x800, 0x1000), so one bank and these flags can be
     * combined with a bitwise OR into zmemcfg.
     */
    public static final int PXZMEMLTEND = 0x000;    //* Little endian.
    public static final int PXZMEMBGEND = 0x100;    //* Big endian.
    public static final int PXZMEMDIRTY = 0x800;
    public static final int PXZMEMPACKED = 0x1000;

    /**
     * Return true if the supplied structure is fully equal
     * to this one.
     */
    public boolean equals(Jxcformat fmt) {
        // This takes a Jxcformat rather than Object, so it overloads and does not override
        // Object.equals; code that calls equals(Object) gets identity comparison. A null argument
        // throws NullPointerException here.
        if (fmt.version != version) return false;

        if (fmt.dataformat != dataformat) return false;

        if (fmt.videoformat != videoformat) return false;
        if (fmt.Bt8x9xtal != Bt8x9xtal) return false;
        if (fmt.Bt8x9control != Bt8x9control) return false;
        if (fmt.Bt819oform != Bt819oform) return false;
        if (fmt.Bt819vscale != Bt819vscale) return false;
        if (fmt.Bt819adc != Bt819adc) return false;
        if (fmt.Bt829oform != Bt829oform) return false;
        if (fmt.Bt829vscale != Bt829vscale) return false;
        if (fmt.Bt829adc != Bt829adc) return false;
        if (fmt.Bt829vtc != Bt829vtc) return false;
        if (fmt.Bt829scloop != Bt829scloop) return false;
        if (fmt.Bt848adc != Bt848adc) return false;
        if (fmt.Bt848clrctl != Bt848clrctl) return false;
        if (fmt.brightness != brightness) return false;
        if (fmt.hue != hue) return false;
        if (fmt.lumagain != lumagain) return false;
        if (fmt.chromaUgain != chromaUgain) return false;
        if (fmt.chromaVgain != chromaVgain) return false;
        if (fmt.monounderlay != monounderlay) return false;
        if (fmt.timeout != timeout) return false;
        if (fmt.hclkfreq != hclkfreq) return false;
        if (fmt.hoffset != hoffset) return false;
        if (fmt.voffset != voffset) return false;
        if (fmt.zmemcfg != zmemcfg) return false;
        if (fmt.rsvd1[0] != rsvd1[0]) return false;
        if (fmt.rsvd1[1] != rsvd1[1]) return false;
        if (fmt.rsvd1[2] != rsvd1[2]) return false;
        if (fmt.rsvd1[3] != rsvd1[3]) return false;
        if (fmt.rsvd2 != rsvd2) return false;

        if (!pxform.equals(fmt.pxform)) return false;

        // Both loops count down: y takes 2, 1, 0 and x takes 3, 2, 1, 0, because each test
        // decrements after comparing with zero. Each cell of ToRGB and FromRGB is checked in the
        // same pass.
        for (int y = 3; y-- != 0;) {
            for (int x = 4; x-- != 0;) {
                if (fmt.ToRGB[y][x] != ToRGB[y][x]) return false;
                if (fmt.FromRGB[y][x] != FromRGB[y][x]) return false;
            }
        }

        return true;
    }

    /**
     * Clone.
     */
    public Object clone() {
        try {
            // super.clone copies every field by value, so at this point the copy still shares
            // pxform, the matrices and rsvd1 with the original.
            Jxcformat it = (Jxcformat) super.clone();
            it.pxform = (Jpxformat) pxform.clone();

            // Cloning the outer array copies only the row references; without the loop that clones
            // each row, the two objects would still share all three rows.
            it.ToRGB = ToRGB.clone();
            for (int i = 0; i < it.ToRGB.length; ++i)
                it.ToRGB[i] = ToRGB[i].clone();
            it.FromRGB = FromRGB.clone();
            for (int i = 0; i < it.FromRGB.length; ++i)
                it.FromRGB[i] = FromRGB[i].clone();

            it.rsvd1 = rsvd1.clone();
            return it;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(); // "Can't happen".
        }
    }

    /***************************************************************
* Return a textual representation of this class.
	***************************************************************/
    public java.lang.String toString() {
        // Byte fields print as signed decimal, and two objects that differ only in rsvd1, rsvd2 or
        // the matrices give the same text.
        return "("
                + version + ","
                + dataformat + ","
                + videoformat + ","
                + Bt8x9xtal + ","
                + Bt8x9control + ","
                + Bt819oform + ","
                + Bt819vscale + ","
                + Bt819adc + ","
                + Bt829oform + ","
                + Bt829vscale + ","
                + Bt829adc + ","
                + Bt829vtc + ","
                + Bt829scloop + ","
                + Bt848adc + ","
                + Bt848clrctl + ","
                + brightness + ","
                + hue + ","
                + lumagain + ","
                + chromaUgain + ","
                + chromaVgain + ","
                + monounderlay + ","
                + timeout + ","
                + hclkfreq + ","
                + hoffset + ","
                + voffset + ","
                + zmemcfg + ","
                + pxform.toString()
                + ")";
    }
}
