/*
 * Holds the settings for a camera state built on DalsaClass1State: size limits, an area of
 * interest, timing values, four-entry gain and back arrays with ganged values, and other integer
 * settings. equals compares every settings field, including each array entry. clone gives the copy
 * its own gain and back arrays. copy writes into the target's existing arrays element by element.
 */
import java.io.Serializable;

class Dalsa4M60State extends DalsaClass1State implements Serializable {
    /*------------------------------------------------------------------------------------------*\
	** Constants
	\*------------------------------------------------------------------------------------------*/

    public int	MAXWIDTH = 2352;
    /**
     * The limits are instance fields, not static, and are neither compared nor copied; MINWIDTH
     * equals MAXWIDTH, both 2352.
     */
    public int	MAXHEIGHT = 1728;
    public int	MODHEIGHT = 4;
    public int	MODWIDTH = 1;
    public int	MINWIDTH = 2352;
    public int	MINHEIGHT = 4;

    /*------------------------------------------------------------------------------------------*\
	** State Variables
	\*------------------------------------------------------------------------------------------*/

    public int			testpattern = 0;
    /**
     * Packed with IntX.CCC, then compared and copied as a plain int.
     */
    public int			camlinkmode = IntX.CCC('m', 4, 10);
    public int			pixelrate = 260;
    public int 		aoiLeft = 0, aoiTop = 0;
    /**
     * Declared after MAXWIDTH and MAXHEIGHT, so textual initialisation order gives a full 2352 by
     * 1728 area by default.
     */
    public int			aoiWidth = MAXWIDTH, aoiHeight = MAXHEIGHT;
    /**
     * Packed with IntX.CC, like camlinkmode.
     */
    public int			exposuremode = IntX.CC('p', 'p');
    public double		syncfreq = 62.1;
    public double			exposure = 60;
    public int			analogoffset = 0;
    /**
     * Four entries, alongside a separate gaingang value. copy and equals index entries 0 to 3, so
     * every instance needs at least four.
     */
    public int[]		gain = new int[] {4096, 4096, 4096, 4096};
    public int			gaingang = 4096;
    /**
     * Same four-entry rule as gain, with backgang alongside.
     */
    public int[]		back = new int[] {0, 0, 0, 0};
    public int			backgang = 0;
    public int			samplesize = 128;
    public int			coefficientset = 0;
    public int			prnu = 0;
    public int			fpn = 0;
    public int			prnutarget = 0;
    public int			debounce = 0;

    /*------------------------------------------------------------------------------------------*\
	** Constructor
	\*------------------------------------------------------------------------------------------*/

    /** Construct a default frame. */

    public Dalsa4M60State() {
        super();
        // Set after super() so 4000 replaces any timeout the base constructors set.
        timeout = 4 * 1000;
    }

    /*------------------------------------------------------------------------------------------*\
	** Framework
	\*------------------------------------------------------------------------------------------*/

    /** Specified frames equal? */

    public boolean equals (CameraState that) { return (that instanceof Dalsa4M60State) ? this.equals((Dalsa4M60State)that) : false; }

    /** Specified frames equal? */

    public boolean equals (Dalsa4M60State that) {
        // Compares array entries 0 to 3 rather than the references, so states with separate but
        // equal arrays match.
        return ((this.testpattern == that.testpattern) &&
                (this.aoiLeft == that.aoiLeft) &&
                (this.aoiWidth == that.aoiWidth) &&
                (this.aoiTop == that.aoiTop) &&
                (this.aoiHeight == that.aoiHeight) &&
                (this.pixelrate == that.pixelrate) &&
                (this.exposure == that.exposure) &&
                (this.syncfreq == that.syncfreq) &&
                (this.gain[0] == that.gain[0]) &&
                (this.gain[1] == that.gain[1]) &&
                (this.gain[2] == that.gain[2]) &&
                (this.gain[3] == that.gain[3]) &&
                (this.gaingang == that.gaingang) &&
                (this.back[0] == that.back[0]) &&
                (this.back[1] == that.back[1]) &&
                (this.back[2] == that.back[2]) &&
                (this.back[3] == that.back[3]) &&
                (this.backgang == that.backgang) &&
                (this.fpn == that.fpn) &&
                (this.prnu == that.prnu) &&
                (this.prnutarget == that.prnutarget) &&
                (this.debounce == that.debounce) &&
                (this.coefficientset == that.coefficientset) &&
                (this.samplesize == that.samplesize) &&
                (this.analogoffset == that.analogoffset) &&
                (this.exposuremode == that.exposuremode) &&
                (this.camlinkmode == that.camlinkmode) &&
                super.equals(that));
    }

    /** Copy the fields of a frame object. */

    public Object clone() {
        // gain and back are replaced with fresh arrays so the copy does not share them with the
        // original.
        Dalsa4M60State copy = (Dalsa4M60State)super.clone();
        copy.gain = gain.clone();
        copy.back = back.clone();
        return copy;
    }

    public void copy (CameraState source, CameraState target) {
        // Both objects must be Dalsa4M60State, or IllegalArgumentException is thrown. The receiver
        // is not used.
        if (!(source instanceof Dalsa4M60State) || !(target instanceof Dalsa4M60State)) throw new IllegalArgumentException();
        this.copy((Dalsa4M60State)source, (Dalsa4M60State)target);
    }

    /** Copy the fields of a frame object. */

    public void copy (Dalsa4M60State source, Dalsa4M60State target) {
        target.testpattern = source.testpattern;
        target.camlinkmode = source.camlinkmode;
        target.pixelrate = source.pixelrate;
        target.aoiLeft = source.aoiLeft;
        target.aoiWidth = source.aoiWidth;
        target.aoiTop = source.aoiTop;
        target.aoiHeight = source.aoiHeight;
        target.exposuremode = source.exposuremode;
        target.exposure = source.exposure;
        target.syncfreq = source.syncfreq;
        target.analogoffset = source.analogoffset;
        // Copies into the target's existing arrays rather than assigning them, so the target keeps
        // its own arrays and a clone stays independent of its source.
        target.gain[0] = source.gain[0];
        target.gain[1] = source.gain[1];
        target.gain[2] = source.gain[2];
        target.gain[3] = source.gain[3];
        target.gaingang = source.gaingang;
        target.back[0] = source.back[0];
        target.back[1] = source.back[1];
        target.back[2] = source.back[2];
        target.back[3] = source.back[3];
        target.backgang = source.backgang;
        target.samplesize = source.samplesize;
        target.coefficientset = source.coefficientset;
        target.prnu = source.prnu;
        target.fpn = source.fpn;
        target.prnutarget = source.prnutarget;
        target.debounce = source.debounce;
        super.copy(source, target);
    }
}
