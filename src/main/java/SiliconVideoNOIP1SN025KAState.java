/*
 * Holds one camera model's settings on top of the inherited camera state, with model defaults,
 * value equality, deep copying and conversion to and from a named-item file. The constructor fills
 * in sensor limits and defaults, and fixForModel then picks color or monochrome from a serial
 * number. equals2, copy and toString each handle this class's own fields first and then pass to
 * the superclass for the inherited ones. The inner struct walks the file items in a fixed order
 * against this state. exportStruct and importStruct each build a fresh struct for that walk.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;

class SiliconVideoNOIP1SN025KAState extends SiliconVideoClass15CLState implements Serializable {
    public int sensorID = 0;
    public int power = 7;
    public int overlapRot = 1;
    public int overlapExp = 0;
    public int aoiMode = 256;
    public int monitor = 1;
    public int multDn = 1;
    public int expDn = 0;
    public int fpDn = 0;
    public int multDnB = 0;
    public int expDnB = 0;
    public int fpDnB = 0;
    public int useMultDn = 1;
    public int abSequence = 0;
    public double exposureB = 0;
    public double framePeriodB = 0;
    public int xsmDelay = 0;
    public double tempOffset0 = 0;
    public int fpnCalSamples = 1;
    public long blackCalStatus = 0;
    public int eData = 0;
    public int scaler11Bit = 1;
    public int blackLines = 3;
    public int blackLinesAuto = 1;
    public int blankedLines = 1;
    public int channels = 16;
  	public int kernelSize = 64;
    /**
     * The four secondary AOI arrays start empty and the constructor sizes them to MAXAOI. equals2,
     * clone and copy handle them, but toString and the struct item list do not.
     */
    public int[] aoiLefts2 = {};
  	public int[] aoiTops2 = {};
  	public int[] aoiWidths2 = {};
  	public int[] aoiHeights2 = {};
  	
    public SiliconVideoNOIP1SN025KAState() {
        // Only slot 0 of the primary AOI arrays gets a size, the full 5120 by 5120 sensor. The
        // other 15 slots stay zero, alongside the aoiMap value of 1 set below.
        MAXWIDTH = 5120;
        MAXHEIGHT = 5120;
        MODWIDTH = 128;
        MODHEIGHT = 1;
        MAXAOI = 16;
        aoiTops = new int[MAXAOI];
        aoiHeights = new int[MAXAOI];
        aoiLefts = new int[MAXAOI];
        aoiWidths = new int[MAXAOI];
        aoiHeights[0] = MAXHEIGHT;
        aoiWidths[0] = MAXWIDTH;
        aoiLefts2 = new int[MAXAOI];
        aoiTops2 = new int[MAXAOI];
        aoiWidths2 = new int[MAXAOI];
        aoiHeights2 = new int[MAXAOI];
        aoiMap = 1;
        dataMode = 2058;
        exposure = 64.0;
        exposureB = 64.0;
        // Only entries 0 and 1 of the gain arrays and entry 0 of the digital black array change
        // here. Any other entries keep the values the superclass gave them.
        anagainrgb[0] = 1;
        diggainrgb[0] = 1;
        anagainrgb[1] = 1;
        diggainrgb[1] = 1;
        digblackrgb[0] = 8;
        // fpnCalSamples, blankedLines and blackLines are assigned twice, and the later lines win.
        // The resulting defaults are a digital black of 10, 64 calibration samples, 1 blanked line
        // and 3 black lines.
        fpnCalSamples = 1;
        blankedLines = 1;
        blackLines = 2;
        // the following settings override the ones above
        digblackrgb[0] = 10;
		fpnCalSamples = 64;
        blankedLines = 1;
        blackLines = 3;
		resetmode = 0;
    }
    
  	/**
  	 * Applies the defaults first, so the MODHEIGHT chosen by fixForModel replaces the
  	 * constructor's value of 1.
  	 */
  	public SiliconVideoNOIP1SN025KAState(String SN) {
        this();
        fixForModel(SN);
  	}

  	/**
  	 * A serial containing "-C" anywhere, for example "X-C2", selects color with MODHEIGHT 2; any
  	 * other serial selects monochrome with MODHEIGHT 1. A null serial throws NullPointerException
  	 * from indexOf.
  	 */
  	public void fixForModel(String serialNumber) {
        if (serialNumber.indexOf("-C") >= 0) {
            isColor = true;
            MODHEIGHT = 2;
        } else {
            isColor = false;
            MODHEIGHT = 1;
        }    		
    }
  	
  	/**
  	 * Any other state type gives false. Null also gives false, because instanceof is false for
  	 * null.
  	 */
  	@Override
  	public boolean equals(CameraState state) {
        if (state instanceof SiliconVideoNOIP1SN025KAState)
            return equals((SiliconVideoNOIP1SN025KAState) state);
        return false;
    }

  	public boolean equals(SiliconVideoNOIP1SN025KAState svs) {
        return equals2(svs) ;
    }
  	
  	/**
  	 * Compares every scalar field declared in this class. Doubles are compared with !=, so two NaN
  	 * values count as different. The first mismatch returns false at once.
  	 */
  	public boolean equals2(SiliconVideoNOIP1SN025KAState svs) {
        if ((sensorID != svs.sensorID) ||
            (power != svs.power) ||
            (overlapRot != svs.overlapRot) ||
            (overlapExp != svs.overlapExp) ||
            (aoiMode != svs.aoiMode) ||
            (monitor != svs.monitor) ||
            (blackLines != svs.blackLines) ||
            (blackLinesAuto != svs.blackLinesAuto) ||
            (blankedLines != svs.blankedLines) ||
            (channels != svs.channels) ||
            (kernelSize != svs.kernelSize) ||
            (useMultDn != svs.useMultDn) ||
            (multDn != svs.multDn) ||
            (expDn != svs.expDn) ||
            (fpDn != svs.fpDn) ||
            (multDnB != svs.multDnB) ||
            (expDnB != svs.expDnB) ||
            (fpDnB != svs.fpDnB) ||
            (abSequence != svs.abSequence) ||
            (framePeriodB != svs.framePeriodB) ||
            (tempOffset0 != svs.tempOffset0) ||
            (fpnCalSamples != svs.fpnCalSamples) ||
            (exposureB != svs.exposureB) ||
            (eData != svs.eData) ||
            (scaler11Bit != svs.scaler11Bit) ||
            (blackCalStatus != svs.blackCalStatus) ||
            (xsmDelay != svs.xsmDelay))
            return false;
        // Arrays.equals compares length and then each element. A 16-entry array and an empty one
        // therefore differ even when all entries are zero.
        if (
            (!Arrays.equals(aoiHeights2, svs.aoiHeights2)) ||
            (!Arrays.equals(aoiTops2, svs.aoiTops2)) ||
            (!Arrays.equals(aoiWidths2, svs.aoiWidths2)) ||
            (!Arrays.equals(aoiLefts2, svs.aoiLefts2)))
            return false;
        // Inherited fields are checked last and only when everything declared here already
        // matches.
        return super.equals(svs);
    }

    @Override
    public Object clone() {
        // Gives the result its own copies of the four secondary AOI arrays. Without them, writing
        // an element in one object would show up in the other.
        SiliconVideoNOIP1SN025KAState svs = (SiliconVideoNOIP1SN025KAState) super.clone();
        svs.aoiTops2 = aoiTops2.clone();
        svs.aoiHeights2 = aoiHeights2.clone();
        svs.aoiLefts2 = aoiLefts2.clone();
        svs.aoiWidths2 = aoiWidths2.clone();
        return svs;
    }

    @Override
    public void copy(CameraState src, CameraState dst) {
        // Both arguments must be this class. Any other pairing, including null, throws
        // IllegalArgumentException instead of copying part of the state.
        if ((src instanceof SiliconVideoNOIP1SN025KAState) && (dst instanceof SiliconVideoNOIP1SN025KAState))
            copy((SiliconVideoNOIP1SN025KAState) src, (SiliconVideoNOIP1SN025KAState) dst);
        else
            throw new IllegalArgumentException();
    }

    /**
     * Copies scalars by assignment. The secondary AOI arrays are copied element by element into
     * dst's existing arrays, so dst never shares src's arrays and keeps its own lengths.
     */
    public void copy(SiliconVideoNOIP1SN025KAState src, SiliconVideoNOIP1SN025KAState dst) {
        dst.sensorID = src.sensorID;
        dst.power = src.power;
        dst.overlapRot = src.overlapRot;
        dst.overlapExp = src.overlapExp;
        dst.aoiMode = src.aoiMode;
        dst.monitor = src.monitor;
        dst.blackLines = src.blackLines;
        dst.blackLinesAuto = src.blackLinesAuto;
        dst.blankedLines = src.blankedLines;
        dst.channels = src.channels;
        dst.kernelSize= src.kernelSize;
        dst.useMultDn = src.useMultDn;
        dst.multDn = src.multDn;
        dst.expDn = src.expDn;
        dst.fpDn = src.fpDn;
        dst.multDnB = src.multDnB;
        dst.expDnB = src.expDnB;
        dst.fpDnB = src.fpDnB;
        dst.abSequence = src.abSequence;
        dst.framePeriodB = src.framePeriodB;
        dst.exposureB = src.exposureB;
        dst.xsmDelay = src.xsmDelay;
        dst.tempOffset0 = src.tempOffset0;
        dst.fpnCalSamples = src.fpnCalSamples;
        dst.blackCalStatus = src.blackCalStatus;
        dst.eData = src.eData;
        dst.scaler11Bit = src.scaler11Bit;
        // Copies only as many elements as the shorter array holds. If src has 16 entries and dst
        // has 0, nothing is copied; if dst is longer, its tail is left unchanged.
        System.arraycopy(src.aoiTops2, 0, dst.aoiTops2, 0, Math.min(src.aoiTops2.length, dst.aoiTops2.length));
        System.arraycopy(src.aoiHeights2, 0, dst.aoiHeights2, 0, Math.min(src.aoiHeights2.length, dst.aoiHeights2.length));
        System.arraycopy(src.aoiLefts2, 0, dst.aoiLefts2, 0, Math.min(src.aoiLefts2.length, dst.aoiLefts2.length));
        System.arraycopy(src.aoiWidths2, 0, dst.aoiWidths2, 0, Math.min(src.aoiWidths2.length, dst.aoiWidths2.length));
        // The inherited state is copied after this class's fields.
        super.copy(src, dst);
    }

    @Override
    public String toString() {
        // Starts from the superclass text and appends each scalar field of this class as "
        // name=value".
        String s;
        s = super.toString();
        s += (" sensorID=" + sensorID +
            " power=" + power +
            " overlapRot=" + overlapRot +
            " overlapExp=" + overlapExp +
            " aoiMode=" + aoiMode +
            " monitor=" + monitor +
            " blackLines=" + blackLines +
            " blackLinesAuto=" + blackLinesAuto +
            " blankedLines=" + blankedLines +
            " channels=" + channels +
            " kernelSize=" + kernelSize +
            " useMultDn=" + useMultDn +
            " multDn=" + multDn +
            " expDn=" + expDn +
            " fpDn=" + fpDn +
            " multDnB=" + multDnB +
            " expDnB=" + expDnB +
            " fpDnB=" + fpDnB +
            " abSequence=" + abSequence +
            " framePeriodB=" + framePeriodB +
            " exposureB=" + exposureB +
            " xsmDelay=" + xsmDelay +
            " tempOffset0=" + tempOffset0 +
            " fpnCalSamples=" + fpnCalSamples +
            " blackCalStatus=" + blackCalStatus +
            " eData=" + eData +
            " scaler11Bit=" + scaler11Bit
        );
        return s;
    }

    /**
     * Maps this state to and from named file items. Its own fields hold working values that cannot
     * be taken directly from the state.
     */
    class SVNOIP1SN025KACStruct extends CStruct {
        /**
         * AOI count computed from aoiMap just before the aoiN item is handled.
         */
        public int _aoiN;
        public int [] _aoiTops;
        public int [] _aoiHeights;
        public int [] _dpcRows;
        public int [] _dpcColumns;
        public int _dpcRowsN;
        public int _dpcColumnsN;
        /**
         * Copy of the knee values used when rw is 101, so the gamma substitution does not alter
         * the state's own array.
         */
        public double [] _lutKneeValue;
        
        // code sums the item results, count is the number of items handled
        @Override
        int CSlist(Object os, Object data, int rw) throws IOException, NoSuchFieldException {
            // Both rw paths follow the same ordered list, with some entries added only when rw is
            // 101. A new item has to be added at the same place on both paths.
            SiliconVideoNOIP1SN025KAState D = (SiliconVideoNOIP1SN025KAState) data;
            int code = 0;
            int count = 0;
            // The header entries are passed as constants, with 25000 for the id and 0 for the
            // others, and appear only when rw is 101.
            if (rw == 101) {
                count++;
                code += CScons(os, data, 0, "ddch.len",0);
                count++;
                code += CScons(os, data, 0, "ddch.mos",0);
                count++;
                code += CScons(os, data, 0, "ddch.id",25000);
                count++;
                code += CScons(os, data, 0, "ddch.op",0);
                count++;
                code += CScons(os, data, 0, "ddch.un",0);
                count++;
                code += CScons(os, data, 0, "ddch.rw",0);
                count++;
                code += CScons(os, data, 0, "ddch.fu",0);
                count++;
                code += CScons(os, data, 0, "ddch.rs",0);
            }
            // The timeout and retries items are handled on every path, ahead of the entries that
            // appear only when rw is 101.
            count++;
            code += CSitem(os, data, 0, "c15.adp.timeout");
            count++;
            code += CSitem(os, data, 0, "c15.adp.retries");
            // These info and status items are listed only when rw is 101, so the other paths never
            // touch them.
            if (rw == 101) {
                count++;
                code += CSitem(os, data, 4, "c15.add.infoName");
                count++;
                code += CSitem(os, data, 4, "c15.add.infoVersion");
                count++;
                code += CSitem(os, data, 4, "c15.add.infoSerial");
                count++;
                code += CSitem(os, data, 4, "c15.add.infoSensorSerial");
                count++;
                code += CSitem(os, data, 4, "c15.add.infoFpgaVersion");
                count++;
                code += CSitem(os, data, 4, "c15.add.infoFpgaInfo");
                count++;
                code += CSitem(os, data, 4, "c15.add.infoFpgaStat");
                count++;
                code += CSitem(os, data, 5, "c15.ads.sensorTemp");
                count++;
                code += CSitem(os, data, 5, "c15.ads.sensorClkFreq");
                count++;
                code += CSitem(os, data, 5, "c15.ads.sensorClkFreq0");
                count++;
                code += CSitem(os, data, 5, "c15.ads.interfaceClkFreq");
                count++;
                code += CSitem(os, data, 5, "c15.ads.pixelClkFreq");
                count++;
                code += CSitem(os, data, 0, "c15.ads.infoFpgaVersN");
                count++;
                code += CSitem(os, data, 3, "c15.ads.interfaceConfig");
                count++;
                code += CScons(os, data, 0, "c15.ads.infoFpgaVers0N",0);
                count++;
                code += CScons(os, data, 0, "c15.ads.fpgaPage",0);
            }
            count++;
        	code += CSitem(os, data, 3, "c15.ad1.dataMode");
            count++;
        	code += CSitem(os, data, 3, "c15.ad1.videoMode");
            count++;
        	code += CSitem(os, data, 0, "c15.ad1.aoiLeft");
            count++;
        	code += CSitem(os, data, 0, "c15.ad1.aoiTop");
            count++;
        	code += CSitem(os, data, 0, "c15.ad1.aoiWidth");
            count++;
        	code += CSitem(os, data, 0, "c15.ad1.aoiHeight");
            count++;
        	code += CSitem(os, data, 3, "c15.ad1.subsample");
            count++;
        	code += CSitem(os, data, 3, "c15.ad1.subbinning");
            count++;
        	code += CSitem(os, data, 3, "c15.ad1.triggerPolarity");
            count++;
        	code += CSitem(os, data, 3, "c15.ad1.triggerSource");
            count++;
        	code += CSitem(os, data, 3, "c15.ad1.scanDirection");
            count++;
        	code += CSary1(os, data, 1, "c15.ad1.anablackrgb");
            count++;
            code += CSary1(os, data, 1, "c15.ad1.digblackrgb");
            count++;
            code += CScons(os, data, 3, "c15.ad1.aoiMode",0);
            count++;
            code += CScons(os, data, 3, "c15.ad1.anagainMode",0);
            count++;
            code += CScons(os, data, 3, "c15.ad1.diggainMode",0);
            count++;
            code += CSitem(os, data, 3, "c15.ad1.anablackMode");
            count++;
            code += CSitem(os, data, 3, "c15.ad1.digblackMode");
            count++;
            code += CScons(os, data, 3, "c15.ad1.expMode",0);
            count++;
            code += CSitem(os, data, 0, "c15.ad1.testData");
            count++;
            code += CSitem(os, data, 3, "c15.ad1.strobeMode");
            count++;
            code += CScons(os, data, 3, "c15.ad1.framePeriodMode",0);
            count++;
            code += CSitem(os, data, 0, "c15.ad1.lutEnable");
            count++;
            code += CSitem(os, data, 3, "c15.ad1.lutLoadType");
            count++;
            code += CScons(os, data, 3, "c15.ad1.lutLoadMode",1);
            count++;
            code += CSitem(os, data, 0, "c15.ad1.microExposure");
            count++;
            code += CSitem(os, data, 0, "c15.ad1.macroExposure");
            count++;
            code += CSitem(os, data, 5, "c15.ad1.scaleWidth");
            count++;
            code += CSitem(os, data, 5, "c15.ad1.scaleHeight");
            count++;
            code += CSitem(os, data, 5, "c15.ad1.exposure");
            count++;
            code += CSitem(os, data, 5, "c15.ad1.framePeriod");
            count++;
            code += CSitem(os, data, 5, "c15.ad1.strobePeriod");
            count++;
            code += CSary1(os, data, 5, "c15.ad1.anagainrgb");
            count++;
            code += CSary1(os, data, 5, "c15.ad1.diggainrgb");
            count++;
            code += CSitem(os, data, 0, "c15.adi.isColor");
            // When rw is 101 and the load type's low seven bits equal 0x67, element 0 of the
            // copied knee values is replaced with lutLoadGamma before the array is handled.
            if (rw == 101) {
                _lutKneeValue = SiliconVideoNOIP1SN025KAState.this.lutKneeValue.clone();
                if ((SiliconVideoNOIP1SN025KAState.this.lutLoadType & 0x7F) == 0x67) // Load Gamma
                    _lutKneeValue[0] = SiliconVideoNOIP1SN025KAState.this.lutLoadGamma;
                count++;
                code += CSary1(os, this, 5, "c15.ad1.lutKneeValue", "_lutKneeValue");
                count++;
                code += CSitem(os, data, 5, "c15.ad1.lutLoadGamma");
            } else {
                // On the other path the knee array is handled in place. If lutLoadGamma is not
                // handled with a result of 1 and the load type is the gamma one, lutLoadGamma is
                // filled from knee value 0.
                count++;
                code += CSary1(os, data, 5, "c15.ad1.lutKneeValue");
                // count and code both rise by one here, and otherwise neither changes. This item
                // therefore never changes the count minus code difference returned below.
                if (CSitem(os, data, 5, "c15.ad1.lutLoadGamma") == 1) {
                    count++;
                    code++;
                } else if ((SiliconVideoNOIP1SN025KAState.this.lutLoadType & 0x7F) == 0x67) // Load Gamma
                    SiliconVideoNOIP1SN025KAState.this.lutLoadGamma = SiliconVideoNOIP1SN025KAState.this.lutKneeValue[0];
            }
            count++;
            code += CSary1(os, data, 5, "c15.ad1.lutKneePos");
            // The temperature gain and offset items under the "add." prefix appear only when rw is
            // 101.
            if (rw == 101) {
                count++;
            	code += CSitem(os, data, 5, "add.tempGain0");
                count++;
            	code += CSitem(os, data, 5, "add.tempOffset0");
            }
            // Set before aoiN is handled so that, on the path where rw is 101, the count matches
            // the current aoiMap.
            _aoiN = IntX.bitcount(SiliconVideoNOIP1SN025KAState.this.aoiMap);
            count++;
            code += CSitem(os, this, 0, "ad1.aoiN", "_aoiN");
            // The top and height arrays are cloned and then packed according to aoiMap. The
            // state's own arrays stay in their original slot layout.
            if (rw == 101) {
                _aoiTops = SiliconVideoNOIP1SN025KAState.this.aoiTops.clone();
                _aoiHeights = SiliconVideoNOIP1SN025KAState.this.aoiHeights.clone();
                IntX.packElements(_aoiTops, SiliconVideoNOIP1SN025KAState.this.aoiMap, 0);
                IntX.packElements(_aoiHeights, SiliconVideoNOIP1SN025KAState.this.aoiMap, 0);
                count++;
                code += CSary1(os, this, 0, "ad1.aoiTops", "_aoiTops");
                count++;
                code += CSary1(os, this, 0, "ad1.aoiHeights", "_aoiHeights");
            } else {
                // aoiMap is rebuilt from _aoiN only after the aoiN item has been handled. Moving
                // this line above that item would build the map from the old count.
                SiliconVideoNOIP1SN025KAState.this.aoiMap = IntX.mask(_aoiN);
                count++;
                code += CSary1(os, data, 0, "ad1.aoiTops");
                count++;
                code += CSary1(os, data, 0, "ad1.aoiHeights");
            }
            // The model-specific items follow in the same order on every path.
            count++;
            code += CSitem(os, data, 3, "ad1.power");
            count++;
            code += CSitem(os, data, 3, "ad1.overlapRot");
            count++;
            code += CSitem(os, data, 3, "ad1.overlapExp");
            count++;
            code += CSitem(os, data, 3, "ad1.aoiMode");
            count++;
            code += CSitem(os, data, 3, "ad1.monitor");
            count++;
            code += CSitem(os, data, 3, "ad1.multDn");
            count++;
            code += CSitem(os, data, 3, "ad1.expDn");
            count++;
            code += CSitem(os, data, 3, "ad1.fpDn");
            count++;
            code += CSitem(os, data, 3, "ad1.multDnB");
            count++;
            code += CSitem(os, data, 3, "ad1.expDnB");
            count++;
            code += CSitem(os, data, 3, "ad1.fpDnB");
            count++;
            code += CSitem(os, data, 3, "ad1.useMultDn");
            count++;
            code += CSitem(os, data, 3, "ad1.abSequence");
            count++;
            code += CSitem(os, data, 5, "ad1.exposureB");
            count++;
            code += CSitem(os, data, 5, "ad1.framePeriodB");
            count++;
            code += CSitem(os, data, 3, "ad1.xsmDelay");
            count++;
            code += CSitem(os, data, 5, "ad1.tempOffset0");
            count++;
            code += CSitem(os, data, 3, "ad1.fpnCalSamples");
            count++;
            code += CSitem(os, data, 3, "ad1.blackCalStatus");
            count++;
            code += CSitem(os, data, 3, "ad1.eData");
            count++;
            code += CSitem(os, data, 3, "ad1.scaler11Bit");
            count++;
        	code += CSitem(os, data, 3, "ad1.blackLines");
            count++;
        	code += CSitem(os, data, 3, "ad1.blackLinesAuto");
            count++;
            code += CSitem(os, data, 3, "ad1.blankedLines");
            count++;
        	code += CSitem(os, data, 3, "ad1.channels");
            count++;
            code += CSitem(os, data, 3, "ad1.kernelSize");
        	// Only rw 105 yields a value. For example, 70 items counted with codes summing to 68
        	// returns -2; equal totals return 0. Any other rw returns 0 no matter what the items
        	// gave.
        	if (rw == 105)
        	    return -(count - code);
        	else
        	    return 0;
        }
    }
    
    /**
     * Uses a fresh struct on each call, so working values from one export cannot leak into the
     * next.
     */
    public int exportStruct(String path, OutputStream os) throws IOException, NoSuchFieldException {
        return new SVNOIP1SN025KACStruct().exportFile(path, os, this);
    }
    
    /**
     * Uses a fresh struct for each import. The struct's list can update aoiMap and lutLoadGamma on
     * this state as well as the named items.
     */
    public int importStruct(String path, InputStream is) throws IOException, NoSuchFieldException {
        return new SVNOIP1SN025KACStruct().importFile(path, is, this);
    }
}
