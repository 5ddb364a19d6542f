/*
 * Holds the settings of one CMV20000 camera model on top of the class-15 state. It adds
 * sensor-specific fields for HDR exposure, LVDS output, defective column and row coordinates, and
 * temperature calibration. The constructor sets the sensor limits and defaults. equals, clone and
 * copy each handle the added fields themselves and then defer to the base class for the inherited
 * ones. exportStruct and importStruct each build a fresh inner struct and hand it this state, and
 * its CSlist walks a fixed list of named items; mode 101 routes the bitmap-selected arrays through
 * scratch copies, while other modes rebuild the bitmaps from counts.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

class SiliconVideoCMV20000State extends SiliconVideoClass15CLState implements Serializable {
    /**
     * Compared with String.equals in equals, so on the receiving object it must not be null or
     * equals throws NullPointerException.
     */
    public String fpgaPage3Dope = "";

    /**
     * Sets sensor limits of 5120 by 3840 and step sizes, reallocates the AOI arrays, and enables
     * only the first AOI so that it covers the full sensor height.
     */
    public SiliconVideoCMV20000State() {
        MAXWIDTH = 5120;
        MAXHEIGHT = 3840;

        // inc/dec values for ad1 and ad2.aoiLeft, aoiTop, aoiWidth, aoiHeight
        MODWIDTH = 1;
        MODLEFT = 1;
        // Vertical AOI values step by 2 while horizontal values step by 1.
        MODHEIGHT = 2;
        MODTOP = 2;

        MAXAOI = 8;
        // Sized from MAXAOI, so MAXAOI must be assigned before these arrays are created; with the
        // value 8 each array gets eight entries.
        aoiTops = new int[MAXAOI];
        aoiHeights = new int[MAXAOI];

        aoiHeights[0] = MAXHEIGHT;
        aoiWidth = MAXWIDTH;
        // Bit mask of enabled AOIs. The value 1 enables entry 0 only, and CSlist later counts its
        // set bits as the AOI count.
        aoiMap = 1;
        dataMode = 2056;

        exposure = 64.0;

        anagainrgb[0] = 1.4;
        anagainrgb[0] = 1.0;
        diggainrgb[0] = 2.0;
        digblackrgb[0] = 40;
    }

    /**
     * Runs the default constructor first, so fixForModel only adjusts the color flag on top of the
     * defaults.
     */
    public SiliconVideoCMV20000State(String modelName) {
        this();
        fixForModel(modelName);
    }

    /**
     * Set the color flag based on the model name
     */
    public void fixForModel(String modelname) {
        // Any model name ending in "C" gives a color state. A null name throws
        // NullPointerException.
        if (modelname.endsWith("C"))
            isColor = true;
        else
            isColor = false;
    }

    /**
     * Dispatches on the runtime type. Any other CameraState subtype, and null, compares unequal
     * because instanceof is false for both.
     */
    public boolean equals(CameraState o) { // virtual
        if (o instanceof SiliconVideoCMV20000State)
            return equals((SiliconVideoCMV20000State) o);
        return false;
    }

    // check to see if we have the same state as other
    public boolean equals(SiliconVideoCMV20000State o) {
        if (!fpgaPage3Dope.equals(o.fpgaPage3Dope))
            return false;
        // Doubles are compared with !=, so values must match exactly, and a NaN field never
        // compares equal.
        if (MODLEFT != o.MODLEFT || MODTOP != o.MODTOP ||
                useAdcGain != o.useAdcGain || usePgaGain != o.usePgaGain ||
                power != o.power
                || hdrMode != o.hdrMode
                || exposure2 != o.exposure2
                || expMode != o.expMode
                || exposure3 != o.exposure3
                || exposure4 != o.exposure4
                || exp2Percent != o.exp2Percent
                || exp3Percent != o.exp3Percent
                || exp4Percent != o.exp4Percent
                || useExp2Percent != o.useExp2Percent
                || useExp3Percent != o.useExp3Percent
                || useExp4Percent != o.useExp4Percent
                || outputMode != o.outputMode
                || fotMult != o.fotMult
                || clockGating != o.clockGating
                || pinD3 != o.pinD3
                || pinD1 != o.pinD1
                || Vlevel2 != o.Vlevel2
                || Vlevel3 != o.Vlevel3
                || blackSunLevel != o.blackSunLevel
                || lvdsInput != o.lvdsInput
                || lvdsOutput != o.lvdsOutput
                || dpcMode != o.dpcMode
                || dpcColumnsMap != o.dpcColumnsMap
                || dpcRowsMap != o.dpcRowsMap
                || tempOffset0 != o.tempOffset0
                || tempGain0 != o.tempGain0
                || nDpcFactColumns != o.nDpcFactColumns
                || nDpcFactRows != o.nDpcFactRows
                )
            return false;
        // Each array is compared over this object's array length. The four arrays start with 16
        // entries, and clone and copy keep their sizes.
        if (
                !MuiPeer.intArrayEqual(dpcColumns, o.dpcColumns, dpcColumns.length) ||
                        !MuiPeer.intArrayEqual(dpcRows, o.dpcRows, dpcRows.length) ||
                        !MuiPeer.intArrayEqual(dpcFactColumns, o.dpcFactColumns, dpcFactColumns.length) ||
                        !MuiPeer.intArrayEqual(dpcFactRows, o.dpcFactRows, dpcFactRows.length)
        )
            return false;
        // Only reached when every field added here matches; the base class then compares the
        // inherited state.
        return super.equals(o);
    }

    /**
     * Declared here and compared and copied explicitly in equals and copy, together with the other
     * fields this class adds.
     */
    public int MODLEFT = 1;
    public int MODTOP = 2;

    public int useAdcGain = 0;
    public int usePgaGain = 0;

    public int power = 1;
    /**
     * HDR exposure percentage
     */
    public double exp2Percent = 40.0;
    public double exp3Percent = 70.0;
    public double exp4Percent = 1.0; // dummy
    /**
     * Integer flags next to the percentages; equals and copy treat them like the other scalars.
     */
    public int useExp2Percent = 1;
    public int useExp3Percent = 1;
    public int useExp4Percent = 1;

    /**
     * HDR numeric exposure values. The .percent
     * values are maximum settings
     */
    public double exposure2 = 1.0;
    public double exposure3 = 1.0;
    public double exposure4 = 1.0;

    /**
     * HDR on/off
     */
    public int hdrMode = 0;

    /**
     * LVDS output mode
     */
    public int outputMode = 16;

    /**
     * Full Output full width and Multiplication: default for every line: 80 set
     * to 0 for every 16th line
     */
    public int fotMult = 80;

    /**
     * GPIO commands via Camera bus
     */
    public int pinD3 = 0;
    /**
     * pinD3 and pinD1 are separate integer fields, each handled as its own ad1 item in CSlist.
     */
    public int pinD1 = 0;

    public int expMode = 112;

    public double Vlevel2 = 50.79365079365079;
    public double Vlevel3 = 76.19047619047619;

    /**
     * sensor black sun
     */
    public int blackSunLevel = 0;

    public int clockGating = 0;
    public int lvdsInput = 8;
    public int lvdsOutput = 4;

    /**
     * coordinates of defective columns and rows
     */
    public int[] dpcColumns = new int[16];
    public int[] dpcRows = new int[16];
    /**
     * Each set bit marks a used entry of dpcColumns or dpcRows. CSlist counts the bits to export
     * the number of entries.
     */
    public int dpcColumnsMap = 0;
    public int dpcRowsMap = 0;

    public int dpcMode = 53;

    /**
     * initial coordinates of defective columns and rows
     */
    public int[] dpcFactColumns = new int[16];
    public int[] dpcFactRows = new int[16];
    /**
     * Counts of valid entries in the factory arrays, exported under the names add.dpcFactColumnsN
     * and add.dpcFactRowsN.
     */
    public int nDpcFactColumns = 0;
    public int nDpcFactRows = 0;

    /**
     ** b0 gain of temp sensor
     */
    public double tempGain0;

    /**
     ** b0 offset of temp sensor
     */
    public double tempOffset0;

    /**
     * The base clone is shallow, so the four arrays declared here are cloned to stop the copy
     * sharing them with the original. Other arrays depend on the base class's clone.
     */
    public Object clone() {
        SiliconVideoCMV20000State c = (SiliconVideoCMV20000State) super.clone();
        c.dpcColumns = dpcColumns.clone();
        c.dpcRows = dpcRows.clone();
        c.dpcFactColumns = dpcFactColumns.clone();
        c.dpcFactRows = dpcFactRows.clone();
        return c;
    }

    /**
     * Throws IllegalArgumentException unless both arguments are this type, including when either
     * is null.
     */
    public void copy(CameraState a, CameraState b) {
        if ((a instanceof SiliconVideoCMV20000State) && (b instanceof SiliconVideoCMV20000State))
            copy((SiliconVideoCMV20000State) a, (SiliconVideoCMV20000State) b);
        else
            throw new IllegalArgumentException();
    }

    /**
     * Copies a into b. The arrays are copied into b's existing arrays using b's lengths, so a's
     * arrays must be at least as long or System.arraycopy throws IndexOutOfBoundsException.
     */
    public void copy(SiliconVideoCMV20000State a, SiliconVideoCMV20000State b) {
        b.MODLEFT = a.MODLEFT;
        b.MODTOP = a.MODTOP;
        b.fpgaPage3Dope = a.fpgaPage3Dope;
        b.expMode = a.expMode;
        b.useAdcGain = a.useAdcGain;
        b.usePgaGain = a.usePgaGain;
        b.hdrMode = a.hdrMode;
        b.power = a.power;
        b.exposure2 = a.exposure2;
        b.exposure3 = a.exposure3;
        b.exposure4 = a.exposure4;
        b.outputMode = a.outputMode;
        b.fotMult = a.fotMult;
        b.pinD3 = a.pinD3;
        b.pinD1 = a.pinD1;
        b.Vlevel2 = a.Vlevel2;
        b.Vlevel3 = a.Vlevel3;
        b.blackSunLevel = a.blackSunLevel;
        b.clockGating = a.clockGating;
        b.lvdsInput = a.lvdsInput;
        b.lvdsOutput = a.lvdsOutput;
        b.dpcMode = a.dpcMode;
        b.dpcColumnsMap = a.dpcColumnsMap;
        b.dpcRowsMap = a.dpcRowsMap;
        b.tempOffset0 = a.tempOffset0;
        b.tempGain0 = a.tempGain0;
        b.exp2Percent = a.exp2Percent;
        b.exp3Percent = a.exp3Percent;
        b.exp4Percent = a.exp4Percent;
        b.useExp2Percent = a.useExp2Percent;
        b.useExp3Percent = a.useExp3Percent;
        b.useExp4Percent = a.useExp4Percent;
        b.nDpcFactColumns = a.nDpcFactColumns;
        b.nDpcFactRows = a.nDpcFactRows;
        System.arraycopy(a.dpcColumns, 0, b.dpcColumns, 0, b.dpcColumns.length);
        System.arraycopy(a.dpcRows, 0, b.dpcRows, 0, b.dpcRows.length);
        System.arraycopy(a.dpcFactColumns, 0, b.dpcFactColumns, 0, b.dpcFactColumns.length);
        System.arraycopy(a.dpcFactRows, 0, b.dpcFactRows, 0, b.dpcFactRows.length);
        // Inherited fields are copied last, after the fields this class adds.
        super.copy(a, b);
    }

    /**
     * Because this is an inner class, bare names in CSlist such as aoiMap, lutLoadType and
     * lutKneeValue refer to the enclosing state that created the struct, not to d. exportStruct
     * and importStruct pass that same state as d, so both names refer to one object. The
     * underscore fields are scratch values for items whose stored form differs from the in-memory
     * form.
     */
    class SVCMV20000CStruct extends CStruct {
        public int _aoiN;
        public int _dpcRowsN;
        public int _dpcColumnsN;
        public int[] _aoiTops;
        public int[] _aoiHeights;
        public int[] _dpcRows;
        public int[] _dpcColumns;
        public double[] _lutKneeValue;

        /**
         * Handles each item through CSitem, CSary1 or CScons, counting items in n and summing
         * their results in errors. Only mode 105 returns a value, -(n - errors); for example, 10
         * items with two results of 1 give -8. Every other mode returns 0.
         */
        int CSlist(Object s, Object d, int mode) throws IOException, NoSuchFieldException {
            SiliconVideoCMV20000State stateRef = (SiliconVideoCMV20000State) d;
            // number of items handled and sum of their results
            int n = 0;
            int errors = 0;

            // Header constants and info and status items are processed only in mode 101. ddch.id
            // is always passed the constant 20000.
            if (mode == 101) {
                // Area Scan Camera Hardware Common Params base system
                n++; errors += CScons(s, d, 0, "ddch.len", 0);
                n++; errors += CScons(s, d, 0, "ddch.mos", 0);
                n++; errors += CScons(s, d, 0, "ddch.id", 20000);
                n++; errors += CScons(s, d, 0, "ddch.op", 0);
                n++; errors += CScons(s, d, 0, "ddch.un", 0);
                n++; errors += CScons(s, d, 0, "ddch.rw", 0);
                n++; errors += CScons(s, d, 0, "ddch.fu", 0);
                n++; errors += CScons(s, d, 0, "ddch.rs", 0);
            }
            // Silicon Video Camera Hardware Common Params class15 base system
            n++; errors += CSitem(s, d, 0, "c15.adp.timeout");
            n++; errors += CSitem(s, d, 0, "c15.adp.retries");
            if (mode == 101) {
                n++; errors += CSitem(s, d, 4, "c15.add.infoName");
                n++; errors += CSitem(s, d, 4, "c15.add.infoVersion");
                n++; errors += CSitem(s, d, 4, "c15.add.infoSerial");
                n++; errors += CSitem(s, d, 4, "c15.add.infoSensorSerial");
                n++; errors += CSitem(s, d, 4, "c15.add.infoFpgaVersion");
                n++; errors += CSitem(s, d, 4, "c15.add.infoFpgaInfo");
                n++; errors += CSitem(s, d, 4, "c15.add.infoFpgaStat");
                n++; errors += CSitem(s, d, 5, "c15.ads.sensorTemp");
                n++; errors += CSitem(s, d, 5, "c15.ads.sensorClkFreq");
                n++; errors += CSitem(s, d, 5, "c15.ads.sensorClkFreq0");
                n++; errors += CSitem(s, d, 5, "c15.ads.interfaceClkFreq");
                n++; errors += CSitem(s, d, 5, "c15.ads.pixelClkFreq");
                n++; errors += CSitem(s, d, 0, "c15.ads.infoFpgaVersN");
                n++; errors += CSitem(s, d, 3, "c15.ads.interfaceConfig");
                n++; errors += CScons(s, d, 0, "c15.ads.infoFpgaVers0N", 0);
                n++; errors += CScons(s, d, 0, "c15.ads.fpgaPage", 0);
            }
            // Silicon Video Camera Hardware Parameters first area of interest
            n++; errors += CSitem(s, d, 3, "c15.ad1.dataMode");
            n++; errors += CSitem(s, d, 3, "c15.ad1.videoMode");
            n++; errors += CSitem(s, d, 0, "c15.ad1.aoiLeft");
            n++; errors += CSitem(s, d, 0, "c15.ad1.aoiTop");
            n++; errors += CSitem(s, d, 0, "c15.ad1.aoiWidth");
            n++; errors += CSitem(s, d, 0, "c15.ad1.aoiHeight");
            n++; errors += CSitem(s, d, 3, "c15.ad1.subsample");
            n++; errors += CSitem(s, d, 3, "c15.ad1.subbinning");
            n++; errors += CSitem(s, d, 3, "c15.ad1.triggerPolarity");
            n++; errors += CSitem(s, d, 3, "c15.ad1.triggerSource");
            n++; errors += CSitem(s, d, 3, "c15.ad1.scanDirection");
            n++; errors += CSary1(s, d, 1, "c15.ad1.anablackrgb");
            n++; errors += CSary1(s, d, 1, "c15.ad1.digblackrgb");
            n++; errors += CScons(s, d, 3, "c15.ad1.aoiMode", 0);
            n++; errors += CScons(s, d, 3, "c15.ad1.anagainMode", 0);
            n++; errors += CScons(s, d, 3, "c15.ad1.diggainMode", 0);
            n++; errors += CSitem(s, d, 3, "c15.ad1.anablackMode");
            n++; errors += CSitem(s, d, 3, "c15.ad1.digblackMode");
            n++; errors += CScons(s, d, 3, "c15.ad1.expMode", 0);
            n++; errors += CSitem(s, d, 0, "c15.ad1.testData");
            n++; errors += CSitem(s, d, 3, "c15.ad1.strobeMode");
            n++; errors += CScons(s, d, 3, "c15.ad1.framePeriodMode", 0);
            n++; errors += CSitem(s, d, 0, "c15.ad1.lutEnable");
            n++; errors += CSitem(s, d, 3, "c15.ad1.lutLoadType");
            n++; errors += CScons(s, d, 3, "c15.ad1.lutLoadMode", 1);
            n++; errors += CSitem(s, d, 0, "c15.ad1.microExposure");
            n++; errors += CSitem(s, d, 0, "c15.ad1.macroExposure");
            n++; errors += CSitem(s, d, 5, "c15.ad1.scaleWidth");
            n++; errors += CSitem(s, d, 5, "c15.ad1.scaleHeight");
            n++; errors += CSitem(s, d, 5, "c15.ad1.exposure");
            n++; errors += CSitem(s, d, 5, "c15.ad1.framePeriod");
            n++; errors += CSitem(s, d, 5, "c15.ad1.strobePeriod");
            n++; errors += CSary1(s, d, 5, "c15.ad1.anagainrgb");
            n++; errors += CSary1(s, d, 5, "c15.ad1.diggainrgb");
            n++; errors += CSitem(s, d, 0, "c15.adi.isColor");

            if (mode == 101) {
                // Works on a copy so that putting the gamma into slot 0 does not change the live
                // knee array. The low seven bits of lutLoadType select this case; for example 231
                // & 127 = 103 substitutes the gamma.
                _lutKneeValue = lutKneeValue.clone();
                if ((lutLoadType & 127) == 103)
                    _lutKneeValue[0] = lutLoadGamma;
                // Passes the struct itself together with the scratch field name, so the item named
                // lutKneeValue is handled from _lutKneeValue instead of the state.
                n++; errors += CSary1(s, this, 5, "c15.ad1.lutKneeValue", "_lutKneeValue");
                n++; errors += CSitem(s, d, 5, "c15.ad1.lutLoadGamma");
            } else {
                n++; errors += CSary1(s, d, 5, "c15.ad1.lutKneeValue");

                // The gamma item is handled outside the usual pattern. A result of 1 counts as one
                // item and one error; otherwise, for load type 103, the gamma is taken back from
                // knee slot 0, mirroring the substitution done in mode 101.
                if (CSitem(s, d, 5, "c15.ad1.lutLoadGamma") == 1) {
                    n++;
                    errors++;
                } else if ((lutLoadType & 127) == 103)
                    lutLoadGamma = lutKneeValue[0];
            }

            n++; errors += CSary1(s, d, 5, "c15.ad1.lutKneePos");

            if (mode == 101) {
                // Area Scan Camera Hardware Common Params base system
                n++; errors += CSary1(s, d, 0, "add.dpcFactColumns");
                n++; errors += CSary1(s, d, 0, "add.dpcFactRows");
                n++; errors += CSitem(s, d, 0, "add.dpcFactColumnsN", "nDpcFactColumns");
                n++; errors += CSitem(s, d, 0, "add.dpcFactRowsN", "nDpcFactRows");
                n++; errors += CSitem(s, d, 5, "add.tempGain0");
                n++; errors += CSitem(s, d, 5, "add.tempOffset0");
            }

            // Counts set bits to get the number of used entries. For example, aoiMap 1 gives 1 and
            // a map of binary 1011 gives 3.
            _aoiN = IntX.bitcount(aoiMap);
            _dpcRowsN = IntX.bitcount(dpcRowsMap);
            _dpcColumnsN = IntX.bitcount(dpcColumnsMap);

            // Area Scan Camera Hardware Common Params base system
            n++; errors += CSitem(s, this, 0, "ad1.aoiN", "_aoiN");
            n++; errors += CSitem(s, this, 0, "ad1.dpcRowsN", "_dpcRowsN");
            n++; errors += CSitem(s, this, 0, "ad1.dpcColumnsN", "_dpcColumnsN");

            // Silicon Video Camera Hardware Parameters first area of interest
            if (mode == 101) {
                // Clones the arrays so that packElements, applied with each map, changes only the
                // copies and leaves the live arrays in their positions.
                _aoiTops = aoiTops.clone();
                _aoiHeights = aoiHeights.clone();
                _dpcRows = dpcRows.clone();
                _dpcColumns = dpcColumns.clone();

                IntX.packElements(_aoiTops, aoiMap, 0);
                IntX.packElements(_aoiHeights, aoiMap, 0);
                IntX.packElements(_dpcRows, dpcRowsMap, 0);
                IntX.packElements(_dpcColumns, dpcColumnsMap, 0);

                n++; errors += CSary1(s, this, 0, "ad1.aoiTops", "_aoiTops");
                n++; errors += CSary1(s, this, 0, "ad1.aoiHeights", "_aoiHeights");
                n++; errors += CSary1(s, this, 0, "ad1.dpcRows", "_dpcRows");
                n++; errors += CSary1(s, this, 0, "ad1.dpcColumns", "_dpcColumns");
            } else {
                // Rebuilds each map with IntX.mask from the counts processed at the ad1.*N items,
                // so those items must stay ahead of this step.
                aoiMap = IntX.mask(_aoiN);
                dpcRowsMap = IntX.mask(_dpcRowsN);
                dpcColumnsMap = IntX.mask(_dpcColumnsN);

                // Outside mode 101 the arrays are handled directly in the state, without scratch
                // copies.
                n++; errors += CSary1(s, d, 0, "ad1.aoiTops");
                n++; errors += CSary1(s, d, 0, "ad1.aoiHeights");
                n++; errors += CSary1(s, d, 0, "ad1.dpcRows");
                n++; errors += CSary1(s, d, 0, "ad1.dpcColumns");
            }
            n++; errors += CSitem(s, d, 3, "ad1.dpcMode");
            n++; errors += CSitem(s, d, 3, "ad1.hdrMode");
            n++; errors += CSitem(s, d, 3, "ad1.outputMode");
            n++; errors += CSitem(s, d, 0, "ad1.blackSunLevel");
            n++; errors += CSitem(s, d, 0, "ad1.clockGating");
            n++; errors += CSitem(s, d, 0, "ad1.fotMult");
            n++; errors += CSitem(s, d, 0, "ad1.power");
            n++; errors += CSitem(s, d, 0, "ad1.pinD3");
            n++; errors += CSitem(s, d, 0, "ad1.pinD1");
            n++; errors += CSitem(s, d, 0, "ad1.lvdsInput");
            n++; errors += CSitem(s, d, 0, "ad1.lvdsOutput");
            n++; errors += CSitem(s, d, 5, "ad1.Vlevel2");
            n++; errors += CSitem(s, d, 5, "ad1.Vlevel3");
            n++; errors += CSitem(s, d, 5, "ad1.exposure2");
            n++; errors += CSitem(s, d, 5, "ad1.exposure3");
            n++; errors += CSitem(s, d, 5, "ad1.exposure4");

            // The negated count of items whose result was not counted as an error, as traced at
            // the start of CSlist.
            if (mode == 105)
                return -(n - errors);
            return 0;
        }
    }

    /**
     * Builds a new struct on each call so no scratch fields carry over between calls, and returns
     * whatever exportFile returns.
     */
    public int exportStruct(String group, OutputStream port) throws IOException,
            NoSuchFieldException {
        SVCMV20000CStruct cstruct = new SVCMV20000CStruct();
        return cstruct.exportFile(group, port, this);
    }

    public int importStruct(String group, InputStream port) throws
            IOException, NoSuchFieldException {
        // Same pattern as exportStruct, passing the stream to importFile with this state as the
        // target.
        SVCMV20000CStruct cstruct = new SVCMV20000CStruct();
        return cstruct.importFile(group, port, this);
    }
}
