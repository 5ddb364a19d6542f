/*
 * Holds one snapshot of XCL-5000 camera settings in public fields and adds value-style behaviour
 * on top of CameraState: comparison, cloning and field-by-field copying. The equals, clone and
 * copy methods each handle this class's own fields first and then hand off to the CameraState
 * version, so inherited state is covered as well. equals and copy each list the fields by hand, so
 * a new field has to be added to both. If it is missed in one, it silently drops out of
 * comparisons or transfers.
 */
import java.io.Serializable;

/**
* SonyXCL5000State stores Sony XCL-5000-specific state data.
*/

class SonyXCL5000State extends CameraState implements Serializable {
  /**
   * The sensor limits start at 2050 rows by 2448 columns. Unlike the other settings they have no
   * inline comment, but they are still compared in equals and copied in copy, so states with
   * different limits never compare equal.
   */
  public int MAXHEIGHT=2050;
  public int MAXWIDTH=2448;
  public int MODHEIGHT=2;
  public String cameraVersion="";
  /**
   * The two-element arrays here and below are only ever read at indexes 0 and 1 by equals and
   * copy, so each must keep at least two elements or those methods throw
   * ArrayIndexOutOfBoundsException.
   */
  public double gain[] = new double[] {0.0, 0.0}; // local gain/offset
  public double gaingang = 0.0;		// gang gain/offset
  public int extGain = 0; 		// Ext A/D gain
  public int pedestal[] = new int[] {0,0}; 	// local gain/offset
  public int pedestalgang = 0;	// gang gain/offset
  public int bits = 268; 		// video bits
  public int normalShutter = 0;
  /**
   * shutter is a double, so equals compares it exactly. A value of 30.000000000000004 left by
   * arithmetic does not match 30.0.
   */
  public double shutter = 30.0;		// current shutter value
  public int videoMode =  110;
  public int trigPolarity = 43;		// input trigger polarity
  public int trigOverlap = 0;     // pulsewidth trigger overlap (0: off)
  public int trigsignal = 99;		// trigger signal
  public int dc12signal = 0;            // 12VDC signal
  public int testpattern = 0;		// sensor testpattern	(0: off)
  /****************** Binning *******************/
  public int binning = 257;
  //*********** Partial *********
  public int partialscan = 0; // (0: off)
  public int partialstart = 1; // partial line scan start position
  public int partialblocks = 15; // number of blocks
  /************* Edge Filter ******/                          
  public int edgefiltermode = 0; //(0: off)
  public int edgefilterfactor = 0;
  /************** Binarization ****************/
  public int binarizationmode = 0; //(0: off)
  public int binarizationfactor = 0;
  /************* Gamma *************/
  public int gammamode = 0; // (0: off)
  public int gamma256factor = 1;
  public int gamma512factor = 1; 
  public int gamma1024factor = 1; 
  public int gamma2048factor = 1; 
  public int gamma3072factor = 1; 
 /**************** DSP Gain ***********/
  public int dspgains = 0; // (0: off)
  public int dspgain = 0;
  /**************** DSP Pedestal ***********/
  public int dsppedestals = 0; // (0: off)
  public int dsppedestal = 0;
  /******** DSP Clamp ***********/
  public int dspclampmode = 0; // (0: off)
  public int dspclampautolevel = 0;
  public int dspclampautocoef = 0;
  public int dspclamp[] = new int[] {0,0}; // manual clamp level
  public int dspclampgang = 0;          // gang value
  
  /********** Filter ************/
  public int filtermode = 0; // (0: off)
  public int filtertable = 1; 
  /**
   * All nine coefficients start at zero. equals and copy address indexes 0 through 8 one by one,
   * so the array must hold at least nine elements.
   */
  public double filtercoef[] = new double[9];
  
  /*********** Mode ****************/
  public int datatap = 1; // speed w/ short CL, 2/3/5 for slow/long CL (1: 80MHz x 1)
   /********* Pixel Gain ********/
  public int pixelGain = 0; // (0: off)
	/********* WB ********/
  public double wbGainR[] = new double[] {1.0, 1.0}; // local gain/offset
  public double wbGainB[] = new double[] {1.0, 1.0}; // local gain/offset
  public double wbGainG[] = new double[] {1.0, 1.0}; // local gain/offset
  public int wbMode = 0;        // 1: auto, 0: off
	/********* AF Correct ********/
  public int afCorrectR = 0; // (0: off)
  public int afCorrectG = 0; // (0: off)
  public int afCorrectB = 0; // (0: off)
	
  public int flipOutput = 0;

  public int aoiTop = 0;
  /**
   * This works because MAXHEIGHT is declared and initialised above it, so aoiHeight starts at
   * 2050. Later changes to MAXHEIGHT, including through copy, do not update it.
   */
  public int aoiHeight = MAXHEIGHT;

  public SonyXCL5000State() {
    super();
    // initmode is inherited from CameraState. It is set after super() returns, so this value
    // replaces whatever the parent constructor left there.
    initmode = 1;
  }
  
  /**
   * This overloads rather than overrides Object.equals(Object). A null argument or any other
   * CameraState subclass fails the instanceof test and yields false instead of throwing.
   */
  public boolean equals(CameraState xx) {
    if (xx instanceof SonyXCL5000State)
      return equals((SonyXCL5000State)xx);
    else
      return false;
  }

  /**
   * y must be non-null. Doubles are compared with !=, so a NaN in any double field makes a state
   * unequal even to itself, while 0.0 and -0.0 count as equal.
   */
  public boolean equals(SonyXCL5000State y) {
// Probably should use (EPS) float difference everywhere!!! XXX
    if ((MAXHEIGHT != y.MAXHEIGHT)  ||
      (MAXWIDTH != y.MAXWIDTH)  ||
      (MODHEIGHT != y.MODHEIGHT)  ||
      (gain[0] != y.gain[0])  ||
      (gain[1] != y.gain[1])  ||
      (gaingang != y.gaingang)  ||
      (extGain != y.extGain)  ||
      (normalShutter != y.normalShutter)  ||
      (shutter != y.shutter)  ||
      (videoMode != y.videoMode)  ||
      (trigPolarity != y.trigPolarity)  ||
      (trigOverlap  != y.trigOverlap)  ||
      (bits != y.bits)  ||
      (binning != y.binning)  ||
      (partialscan != y.partialscan)  ||
      (partialstart != y.partialstart)  ||
      (partialblocks != y.partialblocks)  ||
      (trigsignal != y.trigsignal)  ||
      (dc12signal != y.dc12signal)  ||
      (testpattern != y.testpattern)  ||
      (edgefiltermode != y.edgefiltermode)  ||
      (edgefilterfactor != y.edgefilterfactor)  ||
      (binarizationmode  != y.binarizationmode)  ||
      (binarizationfactor != y.binarizationfactor)  ||
      (dspgains != y.dspgains)  ||
      (dspgain != y.dspgain)  ||
      (dsppedestals != y.dsppedestals)  ||
      (dsppedestal != y.dsppedestal)  ||
      (gammamode != y.gammamode)  ||
      (gamma256factor != y.gamma256factor)  ||
      (gamma512factor != y.gamma512factor)  ||
      (gamma1024factor != y.gamma1024factor)  ||
      (gamma2048factor != y.gamma2048factor)  ||
      (gamma3072factor != y.gamma3072factor)  ||
      (dspclampmode != y.dspclampmode)  ||
      (dspclampautolevel != y.dspclampautolevel)  ||
      (dspclampautocoef != y.dspclampautocoef)  ||
      (dspclamp[0] != y.dspclamp[0])  ||
      (dspclamp[1] != y.dspclamp[1])  ||
      (dspclampgang != y.dspclampgang)  ||
      (filtermode != y.filtermode)  ||
      (filtertable != y.filtertable)  ||
      (filtercoef[0] != y.filtercoef[0])  ||
      (filtercoef[1] != y.filtercoef[1])  ||
      (filtercoef[2] != y.filtercoef[2])  ||
      (filtercoef[3] != y.filtercoef[3])  ||
      (filtercoef[4] != y.filtercoef[4])  ||
      (filtercoef[5] != y.filtercoef[5])  ||
      (filtercoef[6] != y.filtercoef[6])  ||
      (filtercoef[7] != y.filtercoef[7])  ||
      (filtercoef[8] != y.filtercoef[8])  ||
      (pedestal[0] != y.pedestal[0])  ||
      (pedestal[1] != y.pedestal[1])  ||
      (pedestalgang != y.pedestalgang)  ||
      (datatap != y.datatap)  ||
      (pixelGain != y.pixelGain)  ||
      (wbGainR[0] != y.wbGainR[0])  ||
      (wbGainR[1] != y.wbGainR[1])  ||
      (wbGainB[0] != y.wbGainB[0])  ||
      (wbGainB[1] != y.wbGainB[1])  ||
      (wbGainG[0] != y.wbGainG[0])  ||
      (wbGainG[1] != y.wbGainG[1])  ||
      (flipOutput != y.flipOutput)  ||
      (wbMode != y.wbMode)  ||
      (aoiTop != y.aoiTop)  ||
      (aoiHeight != y.aoiHeight)  ||
      (afCorrectR  != y.afCorrectR)  ||
      (afCorrectG  != y.afCorrectG)  ||
      (afCorrectB  != y.afCorrectB))
      return false;

     // cameraVersion is checked by content rather than identity and only after every numeric field
     // matched. A null cameraVersion on this object throws NullPointerException here.
     if (!cameraVersion.equals(y.cameraVersion)) return false;
    // Reaching this line means every field checked above matches, so the result now rests on the
    // inherited state alone.
    return super.equals(y);
  }

  /**
   * The arrays are replaced with fresh copies so that writing to the clone's gain, pedestal,
   * clamp, filter or white-balance arrays does not change the original. cameraVersion can stay
   * shared because strings are immutable.
   */
  public Object clone() {
    SonyXCL5000State s = (SonyXCL5000State)super.clone();
  // Do deep copies
    s.gain = gain.clone();
    s.pedestal = pedestal.clone();
    s.dspclamp = dspclamp.clone();
    s.filtercoef = filtercoef.clone();
    s.wbGainR = wbGainR.clone();
    s.wbGainG = wbGainG.clone();
    s.wbGainB = wbGainB.clone();
    return s;
  }

  /**
   * Both arguments must be SonyXCL5000State. Null also fails instanceof, so it produces
   * IllegalArgumentException rather than NullPointerException.
   */
  public void copy(CameraState x, CameraState y) {
    if (!(x instanceof SonyXCL5000State) || !(y instanceof SonyXCL5000State))
      throw new IllegalArgumentException();
    copy((SonyXCL5000State) x, (SonyXCL5000State) y);
  }
  /**
   * Copies x into y in place. Arrays are filled element by element, so y keeps its own array
   * objects and any holder of a reference to y.gain sees the new values. It also means a y made by
   * clone stays independent of x.
   */
  public void copy(SonyXCL5000State x, SonyXCL5000State y) {
    y.MAXHEIGHT = x.MAXHEIGHT  ;  
    y.MAXWIDTH =  x.MAXWIDTH  ;   
    y.MODHEIGHT  =  x.MODHEIGHT    ;
    y.cameraVersion = x.cameraVersion    ;
    
    y.gaingang =  x.gaingang    ;
    y.gain[0] =  x.gain[0]    ;
    y.gain[1] =  x.gain[1]    ;
    y.extGain = x.extGain     ;
    y.bits = x.bits    ;
    y.pedestalgang = x.pedestalgang    ;
    y.pedestal[0] = x.pedestal[0]    ;
    y.pedestal[1] = x.pedestal[1]    ;
    y.normalShutter = x.normalShutter    ;
    y.shutter =  x.shutter    ;
    y.videoMode =  x.videoMode    ;
    y.trigPolarity =  x.trigPolarity    ;
    y.trigOverlap =  x.trigOverlap     ;
    y.trigsignal =  x.trigsignal    ;
    y.dc12signal =  x.dc12signal     ;
    y.testpattern =  x.testpattern    ;
  /****************** Binning *******************/
    y.binning =  x.binning    ;
  /*********** Partial *********/
    y.partialscan =  x.partialscan    ;
    y.partialstart =  x.partialstart    ;
    y.partialblocks =  x.partialblocks    ;

                                                       
  /************* Edge Filter ******/                          
    y.edgefiltermode =  x.edgefiltermode    ;
    y.edgefilterfactor =  x.edgefilterfactor    ;

  /************** Binarization ****************/
    y.binarizationmode  =  x.binarizationmode     ;
    y.binarizationfactor =  x.binarizationfactor    ;
                                                       
  /************* Gamma *************/
    y.gammamode =  x.gammamode    ;
    y.gamma256factor  =  x.gamma256factor     ;
    y.gamma512factor  =  x.gamma512factor     ;
    y.gamma1024factor  =  x.gamma1024factor     ;
    y.gamma2048factor  =  x.gamma2048factor     ;
    y.gamma3072factor  =  x.gamma3072factor     ;

 /**************** DSP Gain ***********/
    y.dspgains =  x.dspgains    ;
    y.dspgain =  x.dspgain    ;

 /**************** DSP Pedestal ***********/
    y.dsppedestals =  x.dsppedestals    ;
    y.dsppedestal =  x.dsppedestal    ;

 /******** DSP Clamp ***********/
    y.dspclampmode =  x.dspclampmode    ;
    y.dspclampautolevel =  x.dspclampautolevel    ;
    y.dspclampautocoef =  x.dspclampautocoef    ;
    y.dspclamp[0] =  x.dspclamp[0]    ;
    y.dspclamp[1] =  x.dspclamp[1]    ;
    y.dspclampgang =  x.dspclampgang    ;

        /********** Filter ************/
     y.filtermode =  x.filtermode    ;
     y.filtertable =  x.filtertable     ;
     y.filtercoef[0] =  x.filtercoef[0]     ;
     y.filtercoef[1] =  x.filtercoef[1]     ;
     y.filtercoef[2] =  x.filtercoef[2]     ;
     y.filtercoef[3] =  x.filtercoef[3]     ;
     y.filtercoef[4] =  x.filtercoef[4]     ;
     y.filtercoef[5] =  x.filtercoef[5]     ;
     y.filtercoef[6] =  x.filtercoef[6]     ;
     y.filtercoef[7] =  x.filtercoef[7]     ;
     y.filtercoef[8] =  x.filtercoef[8]    ;
  /*********** Mode ****************/
  
    y.datatap =  x.datatap    ;
   /********* Pixel Gain ********/
    y.pixelGain =  x.pixelGain     ;
	/********* WB ********/
    y.wbGainR[0]  =  x.wbGainR[0]     ;
    y.wbGainR[1]  =  x.wbGainR[1]     ;
    y.wbGainB[0]  =  x.wbGainB[0]     ;
    y.wbGainB[1]  =  x.wbGainB[1]     ;
    y.wbGainG[0]  =  x.wbGainG[0]     ;
    y.wbGainG[1]  =  x.wbGainG[1]     ;
    y.flipOutput =  x.flipOutput     ;
    y.wbMode =  x.wbMode     ;
	/********* AF Correct ********/
    y.afCorrectR  =  x.afCorrectR     ;
    y.afCorrectG  =  x.afCorrectG     ;
    y.afCorrectB  =  x.afCorrectB     ;

   y.aoiTop = x.aoiTop   ;
   y.aoiHeight = x.aoiHeight;
    
    // Inherited fields are transferred last, after all of this class's fields.
    super.copy(x, y);
  }

}
