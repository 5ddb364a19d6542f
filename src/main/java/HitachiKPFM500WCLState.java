import java.io.Serializable;

/**
 * All state information for the Hitachi KPFM500WC(L) camera.
 */
class HitachiKPFM500WCLState extends CameraState implements Serializable {
    // per-camera state - partially device specific
    
    // this state is just kept around for copy and comparison
    public int MAXWIDTH=2448, MAXHEIGHT=2048, MODHEIGHT=4;// maximum XY dimensions dependant on camera model
    
    // camera control state
    public double temp=0;                  // cooler temperature
    
    // current state of the camera
    public double    shutter=1/60.;               // shutter speed (sec)
    public int       presetShutter=0;    // shutter value preset in camera hdwe
    /**
     * 0x0101 packs 1 into the low byte (horizontal) and 1 into the high byte (vertical).
     */
    public int       binning=0x0101;       // horiz(lo)/vert(hi) binning
    public int       databits=8;         // number of bits in output data
    public int       config=98;          // camera configuration bits
    public int       clk=85;             // camera clock setting
    public int       flip=0;             // camera flip bits
    public int       testpattern=0;      // camera testpattern
    public int       outputSignal=0;     // camera outputSignal
    public double    gain=0;             // camera gain
    public double    rgain=0,bgain=0;    // camera rgain, bgain
    public int       trigMode=110;       // trigger mode
    public int       trigPolarity=112;   // trigger polarity
    public int       trigSource=99;      // trigger source
    public double    trigFilter=0;       // trigger filter
    public int       blacklevel=0;       // black level
    public int       shutterMode=111;    // shutter mode (electronic, trigger)
    /**
     * Field initializers run in order, so aoiHeight starts at 2048; later changes to MAXHEIGHT do
     * not move it.
     */
    public int       aoiHeight=MAXHEIGHT,aoiTop=0;  // current area of interest (aoi)

    /**
     * timeout is inherited; every new state starts with 2000 here.
     */
    public HitachiKPFM500WCLState() {
	timeout=2000;
    }

    /**
     * Any state of another class compares unequal; a matching one goes to the typed overload
     * below.
     */
    public boolean equals(CameraState s) {
	if (s instanceof HitachiKPFM500WCLState)
	    return equals((HitachiKPFM500WCLState)s);
	else
	    return false;
    }

    // returns true if the states are the same in a meaningful way
    public boolean equals(HitachiKPFM500WCLState s) {
	// Doubles are compared with ==, so values must match exactly and a NaN is never equal to
	// itself. The fields tested here must be the same set that copy transfers, or a copied state
	// can compare unequal.
	if ( MAXWIDTH == s.MAXWIDTH &&
	     MAXHEIGHT == s.MAXHEIGHT &&
	     MODHEIGHT == s.MODHEIGHT &&
	     temp == s.temp &&
	     shutter == s.shutter &&             // shutter speed (sec)
	     presetShutter == s.presetShutter && // shutter value preset in camera hdwe
	     binning == s.binning &&             // horiz(lo)/vert(hi) binning
	     databits == s.databits &&           // number of bits in output data
	     config == s.config &&               // camera configuration bits
	     clk == s.clk &&                     // camera clock setting
	     flip == s.flip &&                   // camera flip bits
	     testpattern==s.testpattern &&       // camera testpattern
	     shutterMode == s.shutterMode &&
	     outputSignal == s.outputSignal &&
	     gain==s.gain &&                     // camera gain
	     aoiHeight==s.aoiHeight &&           // camera AOI
	     aoiTop==s.aoiTop &&
	     rgain==s.rgain &&
	     bgain==s.bgain &&
	     blacklevel==s.blacklevel &&         // black level
	     trigMode==s.trigMode &&
	     trigSource==s.trigSource &&
	     trigFilter==s.trigFilter && 
	     trigPolarity == s.trigPolarity 
	     ) {
	    // Own fields all match; the inherited fields must match too.
	    return super.equals(s);
	}
	else {
	    return false;
	}
    }
    /**
     * Throws IllegalArgumentException unless both src and dest are this class. Only src and dest
     * are touched, not this.
     */
    public void copy(CameraState src, CameraState dest) {
	if (src instanceof HitachiKPFM500WCLState && dest instanceof HitachiKPFM500WCLState)
	    copy((HitachiKPFM500WCLState)src, (HitachiKPFM500WCLState)dest);
	else
	    throw new IllegalArgumentException();
    }
    /**
     * Copies every field that equals tests, then the inherited ones. A field added to one list
     * needs adding to the other.
     */
    public void copy(HitachiKPFM500WCLState src, HitachiKPFM500WCLState dest) {
	dest.MAXWIDTH=src.MAXWIDTH;
	dest.MAXHEIGHT=src.MAXHEIGHT;
	dest.MODHEIGHT=src.MODHEIGHT;
	dest.temp = src.temp;
	dest.shutter = src.shutter;           // shutter speed (sec)
	dest.presetShutter = src.presetShutter; // shutter value preset in camera hdwe
	dest.shutterMode=src.shutterMode;     // shutter mode (electronic, trigger)
	dest.binning = src.binning;           // horiz(lo)/vert(hi) binning
	dest.databits = src.databits;         // number of bits in output data
	dest.config = src.config;             // camera configuration bits
	dest.clk = src.clk;                   // camera clock setting
	dest.flip = src.flip;                 // camera flip bits
	dest.testpattern = src.testpattern;   // test pattern
	dest.outputSignal = src.outputSignal; // output Signal
	dest.gain = src.gain;                 // camera gain
	dest.rgain = src.rgain;                 
	dest.bgain = src.bgain;                 
	dest.blacklevel = src.blacklevel;     // black level
	dest.trigMode = src.trigMode;             
	dest.trigSource = src.trigSource;             
	dest.trigFilter = src.trigFilter;                 
	dest.trigPolarity = src.trigPolarity;                 
	dest.aoiHeight = src.aoiHeight;               
	dest.aoiTop = src.aoiTop;                 
	super.copy(src, dest);
    }
}
