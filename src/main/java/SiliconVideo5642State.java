/*
 * Holds a sensor's settings as public fields on top of CameraState, including a white-balance gain
 * array of three entries. equals compares the size limits, the AOI and the sensor settings, then
 * defers to CameraState. copy transfers the same set from source to destination before CameraState
 * copies its own. Because wbGain is an array, clone and copy each keep the destination's array
 * separate from the source's.
 */
import java.io.Serializable;

class SiliconVideo5642State extends CameraState implements Serializable {

    //Constants
    public int MAXWIDTH = 2592;
    public int MAXHEIGHT = 1944;
    public int MINWIDTH = 2;
    public int MINHEIGHT = 2;
    public int MODWIDTH = 2;
    public int MODHEIGHT = 2;

    //"Evolving" vars
    public int ID = 0x0000;
    public int autoReadReg = 1;
    public int autoRiteReg = 1;
    public double pixelClkFreq = 50.0;
    public int testpattern = 0x00;	//Type of test pattern
    /**
     * Holds the int that IntX.CC returns for the characters 'R' and 'T'. equals compares that int
     * directly.
     */
    public int scanDirection = IntX.CC('R','T'); //Scanning direction

    //Frame-grabber programmable numbers
    public int aoiLeft = 0;	//AOI left
    /**
     * Works because MAXWIDTH and MAXHEIGHT are declared, and so initialised, above these fields.
     */
    public int aoiWidth = MAXWIDTH;	//AOI width
    public int aoiTop = 0;		//AOI top
    public int aoiHeight = MAXHEIGHT;	//AOI height

    //Camera-specific variables
    public int aoiLeftCenter = 1;
    public int aoiTopCenter = 1;
    public int subsample = 0x0101;
    /**
     * equals and copy index entries 0 to 2. Any replacement array therefore needs at least three
     * entries, or those methods throw ArrayIndexOutOfBoundsException.
     */
    public double[] wbGain = {0,0,0};
    public int wbActive = 1;
    public int wbAuto = 1;
    public int wbManual = 0;

    public SiliconVideo5642State() {
        super();
    }

    /**
     * Only a SiliconVideo5642State reaches the typed overload. Any other state, and also null,
     * gives false.
     */
    public boolean equals(CameraState cs) {
        if(cs instanceof SiliconVideo5642State) return equals((SiliconVideo5642State)cs);
        else return false;
    }

    /**
     * Returns false at the first difference, then lets CameraState compare the inherited fields.
     * The gain array is compared entry by entry, so two states holding separate arrays with equal
     * values count as equal.
     */
    public boolean equals(SiliconVideo5642State cs) {
        if(ID != cs.ID) return false;
        if(MAXWIDTH != cs.MAXWIDTH) return false;
        if(MAXHEIGHT != cs.MAXHEIGHT) return false;
        if(MINWIDTH != cs.MINWIDTH) return false;
        if(MINHEIGHT != cs.MINHEIGHT) return false;
        if(MODWIDTH != cs.MODWIDTH) return false;
        if(MODHEIGHT != cs.MODHEIGHT) return false;
        if(subsample != cs.subsample) return false;
        if(aoiLeft != cs.aoiLeft) return false;
        if(aoiWidth != cs.aoiWidth) return false;
        if(aoiTop != cs.aoiTop) return false;
        if(aoiHeight != cs.aoiHeight) return false;
        if(pixelClkFreq != cs.pixelClkFreq) return false;
        if(autoReadReg != cs.autoReadReg) return false;
        if(autoRiteReg != cs.autoRiteReg) return false;
        if(scanDirection != cs.scanDirection) return false;
        if(testpattern != cs.testpattern) return false;
        if(aoiLeftCenter != cs.aoiLeftCenter) return false;
        if(aoiTopCenter != cs.aoiTopCenter) return false;
        if(wbGain[0] != cs.wbGain[0]) return false;
        if(wbGain[1] != cs.wbGain[1]) return false;
        if(wbGain[2] != cs.wbGain[2]) return false;
        if(wbActive != cs.wbActive) return false;
        if(wbAuto != cs.wbAuto) return false;
        if(wbManual != cs.wbManual) return false;

        return super.equals(cs);
    }

    public Object clone() {
        SiliconVideo5642State scs = (SiliconVideo5642State)super.clone();
        // Without this line, the field-by-field copy behind super.clone would leave both states
        // sharing one wbGain array, and changing a gain in either would change both.
        scs.wbGain = wbGain.clone();
        return scs;
    }

    /**
     * Both arguments must be SiliconVideo5642State. Otherwise, null included,
     * IllegalArgumentException is thrown before anything is written.
     */
    public void copy(CameraState scs, CameraState dcs) {
        if(scs instanceof SiliconVideo5642State && dcs instanceof SiliconVideo5642State) copy((SiliconVideo5642State)scs, (SiliconVideo5642State)dcs);
        else throw new IllegalArgumentException();
    }

    public void copy(SiliconVideo5642State scs, SiliconVideo5642State dcs) {
        dcs.ID = scs.ID;
        dcs.pixelClkFreq = scs.pixelClkFreq;
        dcs.autoReadReg = scs.autoReadReg;
        dcs.autoRiteReg = scs.autoRiteReg;
        dcs.testpattern = scs.testpattern;
        dcs.scanDirection = scs.scanDirection;
        dcs.aoiLeft = scs.aoiLeft;
        dcs.aoiWidth = scs.aoiWidth;
        dcs.aoiTop = scs.aoiTop;
        dcs.aoiHeight = scs.aoiHeight;
        dcs.MAXWIDTH = scs.MAXWIDTH;
        dcs.MAXHEIGHT = scs.MAXHEIGHT;
        dcs.MINWIDTH = scs.MINWIDTH;
        dcs.MINHEIGHT = scs.MINHEIGHT;
        dcs.MODWIDTH = scs.MODWIDTH;
        dcs.MODHEIGHT = scs.MODHEIGHT;
        dcs.subsample = scs.subsample;
        dcs.aoiLeftCenter = scs.aoiLeftCenter;
        dcs.aoiTopCenter = scs.aoiTopCenter;
        // Copies the gains into dcs's existing array instead of assigning the reference, so later
        // changes to either state's gains stay separate.
        dcs.wbGain[0] = scs.wbGain[0];
        dcs.wbGain[1] = scs.wbGain[1];
        dcs.wbGain[2] = scs.wbGain[2];
        dcs.wbActive = scs.wbActive;
        dcs.wbAuto = scs.wbAuto;
        dcs.wbManual = scs.wbManual;

        // CameraState copies the inherited fields after this class's own fields are done.
        super.copy(scs, dcs);
    }

}
