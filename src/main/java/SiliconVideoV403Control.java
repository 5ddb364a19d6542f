/*
 * Builds and drives a settings panel for two serial-controlled camera sensor variants, chosen by
 * model-string tests, and keeps its controls, a state object and the sensor's registers in step.
 * Edits flow from the controls into the state through getMuiInput; setStateConstraints and
 * setMuiConstraints then normalize AOI, gain, blanking, exposure and frame period, and
 * setMuiDisable enables, disables or flips controls to match. camUploadState sends only registers
 * whose values differ from the previous state, through send, either as live register writes with
 * retries or as three-byte records into a stream. camDownloadState reads the same registers back
 * through query, live or from such a byte dump. Timing math runs through infoLinePeriod and the
 * two frame-rate helpers, and gainlist holds the dB steps shared by the gain controls, their
 * limits and the increment helpers.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

//------------------------------------------------------------------------------
class SiliconVideoV403Control extends CameraControlRS232 {
//------------------------------------------------------------------------------

	
  MuiCard    card;
  /**
   * flp_panexp shows either an empty panel or the exposure box, and flp_frameperiod picks among
   * the frame-period row keyed 'c', the Max Exposure input keyed 's' and an empty panel keyed ' ';
   * setMuiDisable chooses which page is visible.
   */
  MuiFlip    flp_panexp, flp_frameperiod;
  MuiPanel   panport, panregs;
  MuiNumInput
              ni_ID, ni_rawadrs, ni_rawdata, ni_hBlank, ni_vBlank,
              ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight,
              ni_pixelClkFreq, ni_gaingang,
              ni_vref, ni_vref1, ni_vref2, ni_voff, ni_exposure, ni_framePeriod1, ni_framePeriod2
              ;
  /**
   * Index order is GreenB, Blue, Red, GreenR, as labelled in the constructor; camUploadState
   * writes indices 1, 2, 3 and 0 to registers 0x2B, 0x2E, 0x2C and 0x2D, and camDownloadState
   * reads them back from the same registers.
   */
  MuiNumInput[] ni_gainrgb = new MuiNumInput[4];
  MuiButton    btn_rawread, btn_rawwrite, btn_rawdump;
  MuiOnInput   on_macroExposure, on_aoiLeftCenter, on_aoiTopCenter, on_autoReadReg, on_autoRiteReg,
               on_aoiExposureMax, on_frameRateMax, on_colorGain;
  MuiGOnInput  gon_VLNAMP, gon_VLNOUT, gon_VLP, gon_VOFF, gon_VREF, gon_VREF1, gon_VREF2, gon_VLN1, gon_VLN2, gon_VLN2BOOST;
  MuiListInput lst_videoMode, lst_interlaceMode;
  MuiDoxInput  dox_gainrange;
  
  /**
   * The model string is kept as given; only the substring tests on it below decide which variant
   * flag is set.
   */
  String cameraModel;
  SerialControl rs232;
  /**
   * Both flags start false and stay false when the model string contains neither token, in which
   * case the variant-specific panels, cards and register logic are all left out.
   */
  boolean isSV9V403 = false, isMT9V403 = false;

  /**
   * Eighteen gain steps in dB, rebuilt by setGainList whenever the gain range changes; entry i is
   * 20*log10((i+1)*gainrange/10), so a range of 10 spans 0 to 25.1 dB and a range of 5 spans about
   * -6.0 to 19.1 dB.
   */
  double[] gainlist = new double[18];
	/**
	 * Error message for an invalid sensor chip version ID
	 */
	String mesgBadChipVersion;
	
	/**
	 * Because this is true, the branch in setStateConstraints that forces all four channel gains
	 * to the ganged gain for mono cameras is skipped, and setMuiDisable lets the channel gains be
	 * active for mono cameras too, whenever enableColorGain is nonzero.
	 */
	boolean gainBalanceInMono = true;  // gain balance controls are also enabled for mono cameras


//==============================================================================
  public SiliconVideoV403Control (
//==============================================================================
	 MuiInputee inputee,
	 SiliconVideoV403State state,
    SerialControlParms parms,
    String name,
    String cameraModel, SerialControl rs232,
	 String modeSpec,
    int flags
  ) {

    super (inputee, state, name, parms, 0x383F,
      "NotifyBeforeUpdate,SiliconVideoActivityStyle"+
        ",NoHexLog,NoAsciiLog,YaI2cLog"
        ,
      rs232
    );
    // Both the model string and the serial channel are held for later use; rs232 is the channel
    // that send and query use for live register access.
    this.cameraModel = cameraModel;
    this.rs232 = rs232;

    // Plain substring tests, so a model string containing both tokens would set both flags and the
    // model-specific blocks below would all run.
    isSV9V403 = cameraModel.indexOf ("SV9V403") >= 0;
    isMT9V403 = cameraModel.indexOf ("MT9V403") >= 0;

    // A trailing C marks a colour sensor; its minimum AOI height is 2 instead of 1, and that
    // minimum feeds the AOI Top and AOI Height constraints built below.
    if (cameraModel.endsWith ("C")) {    
    	state.isColor = true; state.MINHEIGHT = 2;
    } else {
    	state.isColor = false; state.MINHEIGHT = 1;
    }

    // The SV9V403 variant gets no interlace control in its panels, so its interlace mode is forced
    // to the first list entry here.
    if (isSV9V403) {
      state.interlaceMode = 0;
    }
    
    // MT9V403 has no use for the max-frame-rate toggle, so it is cleared before any limits are
    // computed from it.
    if (isMT9V403) {
    	state.frameRateMax = 0;
    }
    // Must run before the gain inputs are built, since their constraints and increment lists read
    // gainlist's first and last entries.
    setGainList (state);

	 MoiFrases fr = new MoiFrases (getClass());
  	// The message carries a {0} placeholder that camDownloadID fills with the sensor ID in hex.
  	mesgBadChipVersion = fr.error ("Invalid sensor ID ({0}). Camera head connected?");
  	
  	String mesgDataSheet = "See the Micron chip's data sheet for more information.";
  	String mesgModeList = "Adjustment of the camera's operating mode.";

    // ------------- define MUI components ------------------------
    ni_ID = new MuiNumInput (this, fr, "Sensor Version",
      null,
      new RefIntVar (state.ID),
      null,
      new MoiStrLong (16), null,
      MuiStyle.intWidth,
      false,
      11
    );

	 ni_ID.setTip (fr, "A sensor chip version ID code, of interest to Technical Support."); 

	   // The video-mode list stores packed integer codes built by IntX.CCC; camUploadState and
	   // camDownloadState translate the four codes to and from register 0x07 values, and
	   // setMuiDisable tests the code's second byte against 'c'<<8 to decide which frame-period
	   // control applies.
	   lst_videoMode = new MuiListInput (this,
      new RefIntVar (state.videoMode) , fr, "Video Mode", MuiStyle.intWidth,
      true,
      0
    );
	
	   // MT9V403 gets all four modes, while other models get only two entries that reuse two of
	   // those same codes, so a single register mapping in camUploadState serves both variants.
	   if (isMT9V403) {
	     lst_videoMode.addItem (fr, "Master/Cont./Simult.", "Master/Continuous/Simultaneous", IntX.CCC (109, 99, 105));
	     lst_videoMode.addItem (fr, "Master/Cont./Seq.", "Master/Continuous/Sequential", IntX.CCC (109, 99, 101));
	     lst_videoMode.addItem (fr, "Slave/Snap./Seq.", "Slave/Snapshot/Sequential", IntX.CCC (115, 115, 101));
	     lst_videoMode.addItem (fr, "Slave/Cont./Seq.", "Slave/Continuous/Sequential", IntX.CCC (115, 99, 101));
	   } else {
	     lst_videoMode.addItem (fr, "Free-Run", IntX.CCC (109, 99, 105));
	     lst_videoMode.addItem (fr, "Controlled", IntX.CCC (115, 115, 101));
	     lst_videoMode.setTip (fr, "In Free-Run mode the camera exposure and read-out is free-running. Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
	  }
	
	  lst_videoMode.fixVar();
      
      // Interlace values 0 to 2 are written unchanged to register 0x0A by camUploadState and read
      // back the same way.
      lst_interlaceMode = new MuiListInput (this,
         new RefIntVar (state.interlaceMode) , fr, "Interlace Mode", MuiStyle.intWidth,
         true,
         0
       );

      lst_interlaceMode.addItem (fr, "Progessive", 0);
      lst_interlaceMode.addItem (fr, "Interlaced", 1);
      lst_interlaceMode.addItem (fr, "One Field", 2);
      
      lst_interlaceMode.fixVar();

      lst_interlaceMode.setTip (fr, mesgModeList+"  "+mesgDataSheet);


    btn_reset = new MuiButton (this, fr, "Reset Camera", MuiStyle.intWidth, 32832 
    );
    
    btn_reset.setTip (fr, "After disconnecting and reconnecting the camera while powered on (not recommended),"+
    		"a reset may be needed to ensure proper operation.");
    
    
    // Pixel clock is limited from 25 up to 70, or up to 100 when modeSpec contains the token
    // tested here; the same clock value drives infoLinePeriod and every exposure and frame-period
    // limit computed from it.
    ni_pixelClkFreq = new MuiNumInput (this, fr, "Pixel Clock",
      null,
      new RefDblVar (state.pixelClkFreq),
      new MoiConstraintDblFreq (
        25.0,	
        (modeSpec.indexOf ("EpixMode") >= 0) ? (100.0) : (70.0)
      ),
      new MoiStrDblFreq (102, 3, MuiStyle.intWidth,
        3*1048576/2, 1048576, 1048576
      ),
      new MoiIncDecDbl (1.0),
      MuiStyle.intWidth,
      -1069481984
    );

    ni_pixelClkFreq.setTip (fr, "A faster pixel clock increases the allowable frame rate, but with reduced image quality (increased noise)."+
    		                   "  A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.");

    // The three register buttons, together with the address and data inputs, are handled directly
    // in muiAction and never pass through the camera state.
    btn_rawread = new MuiButton (this, fr, "Read Register", MuiStyle.intWidth, 32832 
    );

    btn_rawwrite = new MuiButton (this, fr, "Write Register", MuiStyle.intWidth, 32832 
    );

    btn_rawdump = new MuiButton (this, fr, "Dump Registers", MuiStyle.intWidth, 32832 
    );

    // Raw register address limited to 0x00..0xFF and shown in hex; btn_rawdump in muiAction walks
    // the same 0..0xFF range.
    ni_rawadrs = new MuiNumInput (this, fr, "Register Adrs",
      null,
      new RefIntVar (0),
      new MoiConstraintLong (0x00, 0xFF),
      new MoiStrLong (16, 0xFF, true),
      new MoiIncDecLong (1),
      MuiStyle.intWidth,
      -1069481984
    );

    // Raw register data limited to 0x0000..0xFFFF, matching the 16-bit values that query returns
    // and send writes.
    ni_rawdata = new MuiNumInput (this, fr, "Register Data",
      null,
      new RefIntVar (0),
      new MoiConstraintLong (0x00, 0xFFFF),
      new MoiStrLong (16, 0xFFFF, true),
      new MoiIncDecLong (1),
      MuiStyle.intWidth,
      -1069481984
    );

    // When enabled, entering an address in ni_rawadrs triggers an immediate read in muiAction; the
    // companion toggle below does the same for writes on data entry.
    on_autoReadReg = new MuiOnInput (this, new RefIntVar (state.autoReadReg), -1, 1, fr,
    		"Auto Read upon Adrs Entry", true, true,
       48
    );

    on_autoRiteReg = new MuiOnInput (this, new RefIntVar (state.autoRiteReg), -1, 1, fr,
    		"Auto Write upon Data Entry", true, true,
       48
    );

    // Left edge runs from 0 to MAXWIDTH-MINWIDTH in steps of MODWIDTH, so the narrowest AOI can
    // still fit at the right edge; the combined fit of left plus width is enforced later in
    // setStateConstraints.
    ni_aoiLeft = new MuiNumInput (this, fr, "AOI Left",
      null,
      new RefIntVar (state.aoiLeft),
      new MoiConstraintLongMod (0, state.MAXWIDTH-state.MINWIDTH, state.MODWIDTH),
      new MoiStrLong (10),
      new MoiIncDecLong (state.MODWIDTH),
      MuiStyle.intWidth,
      -1069481984
    );

    ni_aoiWidth = new MuiNumInput (this, fr, "AOI Width",
      null,
      new RefIntVar (state.aoiWidth),
      new MoiConstraintLongMod (state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH),
      new MoiStrLong (10),
      new MoiIncDecLong (state.MODWIDTH),
      MuiStyle.intWidth,
      -1069481984
    );
    
    // Top uses the same scheme vertically, with MINHEIGHT taken from the colour test above, so for
    // a colour sensor the top can go no lower than MAXHEIGHT-2.
    ni_aoiTop = new MuiNumInput (this, fr, "AOI Top",
      null,
      new RefIntVar (state.aoiTop),
      new MoiConstraintLongMod (0, state.MAXHEIGHT-state.MINHEIGHT, state.MODHEIGHT),
      new MoiStrLong (10),
      new MoiIncDecLong (state.MODHEIGHT),
      MuiStyle.intWidth,
      -1069481984
    );

    ni_aoiHeight = new MuiNumInput (this, fr, "AOI Height",
      null,
      new RefIntVar (state.aoiHeight),
      new MoiConstraintLongMod (state.MINHEIGHT, state.MAXHEIGHT, state.MODHEIGHT),
      new MoiStrLong (10),
      new MoiIncDecLong (state.MODHEIGHT),
      MuiStyle.intWidth,
      -1069481984
    );    

    ni_aoiLeft.setTip (fr, "The left edge of the area of interest.");
    ni_aoiTop.setTip (fr, "The top edge of the area of interest.");
    ni_aoiWidth.setTip (fr,
    	"The width of the area of interest.  Capturing fewer columns decreases the image size but doesn't allow a faster frame rate.");
    ni_aoiHeight.setTip (fr,
    	"The height of the area of interest.  Capturing fewer lines decreases the image size and allows a faster frame rate.");
    	
    // Only MT9V403 gets a step increment for the blanks; on SV9V403 setBlankPerFramePeriod
    // computes the blanks from the frame period instead, and setMuiDisable keeps both controls
    // inactive for that variant.
    ni_hBlank = new MuiNumInput (this, fr, "H Blank",
      null,
      new RefIntVar (state.hBlank),
      new MoiConstraintLong (state.MINHBLANK, state.MAXHBLANK),
      new MoiStrLong (10),
      (isMT9V403) ? (new MoiIncDecLong (1)) : null,
      MuiStyle.intWidth,
      (isMT9V403) ? 4259840 : 8
    );

    ni_vBlank = new MuiNumInput (this, fr, "V Blank",
      null,
      new RefIntVar (state.vBlank),
      new MoiConstraintLong (state.MINVBLANK, state.MAXVBLANK),
      new MoiStrLong (10),
      (isMT9V403) ? (new MoiIncDecLong (1)) : null,
      MuiStyle.intWidth,
      (isMT9V403) ? 4259840 : 8
    );

    if (isMT9V403) {
	    ni_hBlank.setTip (fr, mesgModeList+"  "+mesgDataSheet);
	    ni_vBlank.setTip (fr, mesgModeList+"  "+mesgDataSheet);
    } else {
	    ni_hBlank.setTip (fr, "An internal camera parameter, of interest to Technical Support.");
	    ni_vBlank.setTip (fr, "An internal camera parameter, of interest to Technical Support.");
	 }
    
    // All four channel gains share gainlist's range and step through its entries, so their values
    // line up with the integer register steps that camUploadState writes.
    for (int i=0; i<4; i++) {
    	final String[] gainNames = {"GreenB", "Blue", "Red", "GreenR"};
	    ni_gainrgb[i] = new MuiNumInput (this, fr, "Gain, "+gainNames[i],
	      null,
	      new RefDblVar (state.gainrgb[i]),
	      new MoiConstraintDbl (gainlist[0], gainlist[gainlist.length-1]),
	      new MoiStrDbl (102, 1, MuiStyle.intWidth),
	      new MoiIncDecDblList (gainlist),
	      MuiStyle.intWidth,
    	      -532611072
	    );
		 // Units are dB throughout; camUploadState converts back to linear register steps with
		 // 10^(dB/20)/(gainrange/10).
		 ni_gainrgb[i].setUnits (fr, "dB");
    }

    // The ganged gain uses the same range as the channel gains; setStateConstraints links it to
    // the four channel gains through DoubleX.setGangValuesAsMin.
    ni_gaingang = new MuiNumInput (this, fr, "Gain",
  	  null,
      new RefDblVar (state.gaingang),
      new MoiConstraintDbl (gainlist[0], gainlist[gainlist.length-1], 'i', 100),
      new MoiStrDbl (102, 1, MuiStyle.intWidth),
      new MoiIncDecDblList (gainlist),
      MuiStyle.intWidth,
      -1001324544
    );
	 ni_gaingang.setUnits (fr, "dB");
	 ni_gaingang.setTip (fr, "Increased gain allows capturing dark scenes,"+
			 " but at the expense of slightly decreased image quality due to increased random noise."+
			 "  Whenever possible, increase illumination or increase exposure instead of increasing gain."+
			 "  Gain less than 6 dB is not recommended, as the sensor's saturation and linearity is adversely affected.");


    // Each bias group is bound to a state field written whole to one register by camUploadState;
    // for SV9V403, setStateConstraints overrides VLNOUT and VLN2 from the pixel clock.
    gon_VLNOUT = new MuiGOnInput (this, new RefIntVar (state.VLNOUT), true, 131072);
	 gon_VLNOUT.addItem (fr, "VLN_OUT: Internal Bias",                0x00,        0x80,   true);				
	 gon_VLNOUT.addItem (fr, "VLN_OUT: High Bias",                    0x01,        0x01,   true);				
	 gon_VLNOUT.addItem (fr, "VLN_OUT: Low  Bias",                    0x02,        0x02,   true);					
	 gon_VLNOUT.setTip (fr, mesgModeList+"  "+mesgDataSheet);

    gon_VLNAMP = new MuiGOnInput (this, new RefIntVar (state.VLNAMP), true, 131072);
	 gon_VLNAMP.addItem (fr, "VLN_AMP: Internal Bias",                0x00,        0x80,   true);				
	 gon_VLNAMP.addItem (fr, "VLN_AMP: High Bias",                    0x01,        0x01,   true);				
	 gon_VLNAMP.addItem (fr, "VLN_AMP: Low  Bias",                    0x02,        0x02,   true);					
	 gon_VLNAMP.setTip (fr, mesgModeList+"  "+mesgDataSheet);

    gon_VLN1 = new MuiGOnInput (this, new RefIntVar (state.VLN1), true, 131072);
	 gon_VLN1.addItem (fr, "VLN1: Internal Bias",                        0x00,        0x80,   true);				
	 gon_VLN1.addItem (fr, "VLN1: High Bias",                            0x01,        0x01,   true);				
	 gon_VLN1.addItem (fr, "VLN1: Low  Bias",                            0x02,        0x02,   true);					
	 gon_VLN1.setTip (fr, mesgModeList+"  "+mesgDataSheet);

    gon_VLN2 = new MuiGOnInput (this, new RefIntVar (state.VLN2), true, 131072);
	 gon_VLN2.addItem (fr, "VLN2: Internal Bias",                     0x00,        0x80,   true);				
	 gon_VLN2.addItem (fr, "VLN2: High Bias",                         0x01,        0x01,   true);				
	 gon_VLN2.addItem (fr, "VLN2: Low  Bias",                         0x02,        0x02,   true);					
	 gon_VLN2.setTip (fr, mesgModeList+"  "+mesgDataSheet);

    gon_VLP = new MuiGOnInput (this, new RefIntVar (state.VLP), true, 131072);
	 gon_VLP.addItem (fr, "VLP: Internal Bias",                           0x00,        0x80,   true);				
	 gon_VLP.addItem (fr, "VLP: High Bias",                               0x01,        0x01,   true);				
	 gon_VLP.addItem (fr, "VLP: Low  Bias",                               0x02,        0x02,   true);					
	 gon_VLP.setTip (fr, mesgModeList+"  "+mesgDataSheet);

    gon_VLN2BOOST = new MuiGOnInput (this, new RefIntVar (state.VLN2BOOST), true, 131072);
	 gon_VLN2BOOST.addItem (fr, "VLN2BOOST: High Bias",                 0x00,        0x08,   true);				
	 gon_VLN2BOOST.setTip (fr, mesgModeList+"  "+mesgDataSheet);

    // The VREF, VREF2, VREF1 and VOFF groups hold only the upper bits of their registers; the low
    // four bits come from the numeric inputs below, and the two are ORed together on upload.
    gon_VREF = new MuiGOnInput (this, new RefIntVar (state.VREF), true, 131072);
	 gon_VREF.addItem (fr, "VREF: Internal Bias",                          0x00,        0x80,   true);				
	 gon_VREF.setTip (fr, mesgModeList+"  "+mesgDataSheet);

    gon_VREF2 = new MuiGOnInput (this, new RefIntVar (state.VREF2), true, 131072);
	 gon_VREF2.addItem (fr, "VREF2: Internal Bias",                          0x00,        0x80,   true);				
	 gon_VREF2.setTip (fr, mesgModeList+"  "+mesgDataSheet);

    gon_VREF1 = new MuiGOnInput (this, new RefIntVar (state.VREF1), true, 131072);
	 gon_VREF1.addItem (fr, "VREF1: Internal Bias",                          0x00,        0x80,   true);				
	 gon_VREF1.setTip (fr, mesgModeList+"  "+mesgDataSheet);

    gon_VOFF = new MuiGOnInput (this, new RefIntVar (state.VOFF), true, 131072);
	 gon_VOFF.addItem (fr, "VOFF: Internal Bias",                          0x00,        0x80,   true);				
	 // VOFF carries a second item, so it can set two separate bits in the upper part of register
	 // 0x17.
	 gon_VOFF.addItem (fr, "VOFF: Sign is Negative",                       0x00,        0x40,   true);				
	 gon_VOFF.setTip (fr, mesgModeList+"  "+mesgDataSheet);

    // The 0..0x0F range matches the 4-bit field that camDownloadState extracts with the 0x0F mask,
    // so ORing it with the group value on upload never touches the group's bits.
    ni_vref = new MuiNumInput (this, fr, "VREF Value",
      null,
      new RefIntVar (state.vref),
      new MoiConstraintLong (0x00, 0x0F),
      new MoiStrLong (10),
      new MoiIncDecLong (1),
      MuiStyle.intWidth/2,
      -1069481984
    );

    ni_vref.setTip (fr, mesgModeList+"  "+mesgDataSheet);
    
    ni_vref1 = new MuiNumInput (this, fr, "VREF1 Value",
      null,
      new RefIntVar (state.vref1),
      new MoiConstraintLong (0x00, 0x0F),
      new MoiStrLong (10),
      new MoiIncDecLong (1),
      MuiStyle.intWidth/2,
      -1069481984
    );
    ni_vref1.setTip (fr, mesgModeList+"  "+mesgDataSheet);
    
    ni_vref2 = new MuiNumInput (this, fr, "VREF2 Value",
      null,
      new RefIntVar (state.vref2),
      new MoiConstraintLong (0x00, 0x0F),
      new MoiStrLong (10),
      new MoiIncDecLong (1),
      MuiStyle.intWidth/2,
      -1069481984
    );

    ni_vref2.setTip (fr, mesgModeList+"  "+mesgDataSheet);
    
    ni_voff = new MuiNumInput (this, fr, "VOFF Value",
      null,
      new RefIntVar (state.voff),
      new MoiConstraintLong (0x00, 0x0F),
      new MoiStrLong (10),
      new MoiIncDecLong (1),
      MuiStyle.intWidth/2,
      -1069481984
    );
    ni_voff.setTip (fr, mesgModeList+"  "+mesgDataSheet);

    // Gain range is 10 for high or 5 for low; it scales every gain step, and camUploadState writes
    // 1 to register 0x35 only when the range is 5.
    dox_gainrange = new MuiDoxInput (this, new RefIntVar (state.gainrange), -1, true, 131120);
   	 dox_gainrange.addItem (fr, "Gain Range: High", "Gain: High Range", 10, true);
	 dox_gainrange.addItem (fr, "Low", "Gain: Low Range", 5, true);
	 dox_gainrange.fixVar();
	 dox_gainrange.setTip (fr, "Select a larger, but coarser, range or a smaller, but finer, range of values for the gain control.");


    // The 0 to 200 exposure range is only the starting constraint; setMuiConstraints replaces it
    // with line-based limits from getMinMaxExposureAndPeriod.
    ni_exposure = new MuiNumInput (this, fr, "Exposure",
      null,
      new RefDblVar (state.exposure),
      new MoiConstraintDblTime (0.0, 200.0, 'i', 2048),
      new MoiStrDblTime (102, 3, MuiStyle.intWidth, 7, 2, 2),
      new MoiIncDecDbl (1.0),
      MuiStyle.intWidth,
      -732889088
    );
    ni_exposure.setTip (fr, "The camera's exposure period (shutter speed)."+
    		"  When using AC powered lighting, set to a multiple of half of the power line's period"+
    	    " (i.e. a multiple of 8.3 msec in the U.S. and other locations using 60 Hz, 10.0 msec"+
    	    " in Europe and other locations using 50 Hz) to avoid uneven exposures.");

//------------------------------------------------------------------------------
    
    ni_framePeriod1 = new MuiNumInput (this, fr, isSV9V403 ? "Frame Rate" : "Frame Period",
      "Frame Period",
      new RefDblVar (state.framePeriod),
      isSV9V403 ? new MoiConstraintDblTime (0.010, 40.0, 'i', 3999) : null,
      new MoiStrDblTime (102, 3, MuiStyle.intWidth, 0x00020003, 0x00020000, 2),
      new MoiIncDecDbl (1.0),
      MuiStyle.intWidth,
      -732884992
    );
    // Both frame-period inputs are bound to the same state.framePeriod; only one is visible at a
    // time through flp_frameperiod, and getMuiInput reads the one that changed so the hidden one
    // does not overwrite the edit.
    ni_framePeriod2 = new MuiNumInput (this, fr, "Max Exposure",
      null,
      new RefDblVar (state.framePeriod),
      isSV9V403 ? new MoiConstraintDblTime (0.010, 40.0, 'i', 3999) : null,
      new MoiStrDblTime (102, 3, MuiStyle.intWidth, 0x00020003, 2, 2),
      new MoiIncDecDbl (1.0),
      MuiStyle.intWidth,
      -732884992
    );
    // For MT9V403 the frame period is derived from other settings by infoFrameRateCorrected, so
    // setMuiDisable leaves both inputs inactive and the tip says so.
    if (isMT9V403) {
      ni_framePeriod1.setTip (fr, "The camera's frame period or frame rate in Free-Run mode,  as computed from the camera's operating parameters.");
      ni_framePeriod2.setTip (fr, "The camera's frame period or frame rate in Free-Run mode,  as computed from the camera's operating parameters.");
    } else {
       ni_framePeriod1.setTip (fr, "The camera's frame period or frame rate in Free-Run mode."+
	         "  A longer frame period (slower frame rate) allows for a longer exposure.");
       ni_framePeriod2.setTip (fr, "The camera's frame period.  "+
	         "A longer frame period (slower frame rate) allows for a longer exposure.");
    }

    
//------------------------------------------------------------------------------
    
    on_macroExposure = new MuiOnInput (this, new RefIntVar (state.macroExposure),
      -1, 1, fr, "Enable Long Exposure", true, true,
      48
    );
    // Long exposure adds extra lines to the exposure limit in getMinMaxExposureAndPeriod, and
    // setStateConstraints clears aoiExposureMax whenever it is on.
    on_macroExposure.setTip (fr, "Alter the range of the Exposure control to allow exposures"+
    		" which lengthen the frame period;  otherwise, the allowable exposure is limited by the "+
    		(isSV9V403 ? "selected Frame Rate (i.e. frame period)." : "Frame Period."));


    // When on, setStateConstraints recomputes aoiLeft to center the AOI, and setMuiDisable makes
    // AOI Left inactive.
    on_aoiLeftCenter = new MuiOnInput (this, new RefIntVar (state.aoiLeftCenter),
      -1, 1, fr, "Center Aoi L-R", "Center Aoi Width/Left", true, true,
      48
    );

    on_aoiLeftCenter.setTip (fr, "Whenever the AOI Width is set to less than maximum,"+
    		" automatically center the AOI within the camera's field of view.");

    // The vertical counterpart of the centering toggle; it controls aoiTop and AOI Top's active
    // state in the same way.
    on_aoiTopCenter = new MuiOnInput (this, new RefIntVar (state.aoiTopCenter),
      -1, 1, fr, "Aoi T-B", "Center Aoi Height/Top", true, true,
      48
    );
    on_aoiTopCenter.setTip (fr, "Whenever the AOI Height is set to less than maximum,"+
    		" automatically center the AOI within the camera's field of view.");
    
    // setMuiDisable makes this toggle inactive while long exposure is on, matching
    // setStateConstraints forcing it to 0 in that case.
    on_aoiExposureMax = new MuiOnInput (this, new RefIntVar (state.aoiExposureMax),
      -1, 1, fr, "Max Exposure per Frame Period", true, true,
      48
    );
    on_aoiExposureMax.setTip (fr, "As the Frame Period (Frame Rate) is adjusted,"+
    		" automatically increase the Exposure to be the maximum allowable"+
    		" (automatically limiting the Exposure to the Frame Period is always enabled).");
    
    // enableColorGain gates the four channel-gain inputs in setMuiDisable; the channel values
    // themselves are still carried and uploaded either way.
    on_colorGain = new MuiOnInput (this, new RefIntVar (state.enableColorGain),
      -1, 1, fr, "Color Gains", true, true,
      48
    );
    // For SV9V403 in a mode whose code's second byte is 'c', this toggle pins the upper
    // frame-period limit to the minimum in getMinMaxExposureAndPeriod and makes the frame-period
    // input inactive.
    on_frameRateMax = new MuiOnInput (this, new RefIntVar (state.frameRateMax),
       -1, 1, fr, "Max", "Max Frame Rate", true, true,
       48
     );

    // Pulls the initial control values into the state and then normalizes it with changed set to
    // null, which runs every branch meant for a full recompute, including the gang-gain update
    // from the channel gains.
    getMuiInput (state, null);
    setStateConstraints (null, state);

    // ---------------- define components groups --------------------
    panport = new MuiPanel (new GridBagLayout ());


    // pck_rs232parm, lst_ctrlmode and lst_logging are built by the superclass; this panel becomes
    // the Chan. card.
    AwtX.gridBagAdd (panport, 0, GridBagConstraints.RELATIVE,
      1, 1, GridBagConstraints.EAST, pck_rs232parm);

    AwtX.gridBagAdd (panport, 0, GridBagConstraints.RELATIVE,
      1, 1, GridBagConstraints.EAST, lst_ctrlmode);

    AwtX.gridBagAdd (panport, 0, GridBagConstraints.RELATIVE,
      1, 1, GridBagConstraints.EAST, lst_logging);

   MuiPanel panExposure = new MuiPanel (new GridBagLayout ());
  
   {

      // Page 'c' pairs the Max toggle, shown only for SV9V403, with Frame Period 1; page 's' shows
      // Max Exposure; page ' ' is blank, for long exposure on SV9V403.
      flp_frameperiod = new MuiFlip();
	  flp_frameperiod.addFlip ('c', new MuiFlowPanel (FlowLayout.RIGHT, 0, 0, isSV9V403 ? on_frameRateMax : null, ni_framePeriod1));
	  flp_frameperiod.addFlip ('s', ni_framePeriod2 );
	  flp_frameperiod.addFlip (' ', new MuiPanel());

	  AwtX.gridBagAdd (panExposure, 0, GridBagConstraints.RELATIVE,
	  2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
      flp_frameperiod
    );

    AwtX.gridBagAdd (panExposure, 0, GridBagConstraints.RELATIVE,
      2, 1, 1.0, 0.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE,
      ni_exposure,
      new Insets (0, 0, 0, 0)
    );

    // The exposure scroll pot fills the row horizontally so it spans the full panel width under
    // the numeric input.
    AwtX.gridBagAdd (panExposure, 0, GridBagConstraints.RELATIVE,
        2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      ni_exposure.getScrollPot(),
      new Insets (0, 0, 0, 0)
    );
   }

    MuiPanel panTiming = new MuiPanel (new GridBagLayout ());

    AwtX.gridBagAdd (panTiming, 0, GridBagConstraints.RELATIVE,
      1, 1, GridBagConstraints.EAST, lst_videoMode
    );
    // Interlace and the blanking inputs appear on the Timing card only for MT9V403; for SV9V403
    // the blanks go to the Misc card instead.
    if (isMT9V403) {
        AwtX.gridBagAdd (panTiming, 0, GridBagConstraints.RELATIVE,
            1, 1, GridBagConstraints.EAST, lst_interlaceMode
          );
    }

    AwtX.gridBagAdd (panTiming, 0, GridBagConstraints.RELATIVE,
      1, 1, GridBagConstraints.EAST, ni_pixelClkFreq
    );

    AwtX.gridBagAdd (panTiming, 0, GridBagConstraints.RELATIVE,
      2, 1, GridBagConstraints.EAST, on_macroExposure
    );
    if (isSV9V403) {
    }
    
    if (isMT9V403) {
        AwtX.gridBagAdd (panTiming, 0, GridBagConstraints.RELATIVE,
          	  1, 1, GridBagConstraints.EAST, ni_hBlank
           );
   
        AwtX.gridBagAdd (panTiming, 0, GridBagConstraints.RELATIVE,
          	  1, 1, GridBagConstraints.EAST, ni_vBlank
           );
    }

    MuiPanel panGain = new MuiPanel (new GridBagLayout());

    AwtX.gridBagAdd (panGain, 0, GridBagConstraints.RELATIVE,
      2, 1, GridBagConstraints.EAST, ni_gaingang
    );

    AwtX.gridBagAdd (panGain, 0, GridBagConstraints.RELATIVE,
      2, 1, 1.0, 0.0,
      GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      ni_gaingang.getScrollPot(),
      new Insets (0, 0, 0, 0)
    );

    // The gain-range dox uses a flow layout so its two choices sit side by side under the gain
    // slider.
    dox_gainrange.setLayout (new FlowLayout());
     
    AwtX.gridBagAdd (panGain, 0, GridBagConstraints.RELATIVE,
      2, 1, GridBagConstraints.EAST, dox_gainrange
    );


    // Register tools are placed here but the card holding them is added only for MT9V403.
    panregs = new MuiPanel (new GridBagLayout ());

    AwtX.gridBagAdd (panregs, 0, GridBagConstraints.RELATIVE,
      1, 1, GridBagConstraints.EAST, ni_rawadrs
    );
   AwtX.gridBagAdd (panregs, 0, GridBagConstraints.RELATIVE,
      1, 1, GridBagConstraints.EAST, ni_rawdata
    );


    AwtX.gridBagAdd (panregs, 0, GridBagConstraints.RELATIVE,
     1, 1, GridBagConstraints.EAST,
      btn_rawread,
      MuiStyle.getScaledVerticalInsets()
    );

    AwtX.gridBagAdd (panregs, 0, GridBagConstraints.RELATIVE,
      1, 1, GridBagConstraints.EAST, btn_rawwrite
    );

    AwtX.gridBagAdd (panregs, 0, GridBagConstraints.RELATIVE,
    2, 1, GridBagConstraints.EAST,
      on_autoReadReg,
      MuiStyle.getScaledVerticalInsets()
    );

    AwtX.gridBagAdd (panregs, 0, GridBagConstraints.RELATIVE,
    2, 1, GridBagConstraints.EAST, on_autoRiteReg
    );
    
    AwtX.gridBagAdd (panregs, 0, GridBagConstraints.RELATIVE,
      1, 1, GridBagConstraints.EAST,
      btn_rawdump,
      MuiStyle.getScaledVerticalInsets()
    );


    MuiPanel panAoi = new MuiPanel (new GridBagLayout ());

    AwtX.gridBagAdd (panAoi, 0, GridBagConstraints.RELATIVE,
      2, 1, GridBagConstraints.EAST, ni_aoiLeft
    );
    
    AwtX.gridBagAdd (panAoi, 0, GridBagConstraints.RELATIVE,
      2, 1, GridBagConstraints.EAST, ni_aoiTop
    );

    AwtX.gridBagAdd (panAoi, 0, GridBagConstraints.RELATIVE,
      2, 1, GridBagConstraints.EAST, ni_aoiWidth
    );
    
    AwtX.gridBagAdd (panAoi, 0, GridBagConstraints.RELATIVE,
      2, 1, GridBagConstraints.EAST, ni_aoiHeight
    );
    
    // The two centering toggles sit in columns 0 and 1, sharing the row below the four AOI inputs.
    AwtX.gridBagAdd (panAoi, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.WEST,
          on_aoiLeftCenter,
          MuiStyle.getScaledVerticalInsets(50)
    );

    AwtX.gridBagAdd (panAoi, 1, GridBagConstraints.RELATIVE,
          1, 1, GridBagConstraints.WEST,
          on_aoiTopCenter,
          MuiStyle.getScaledVerticalInsets(50)
    );

    MuiPanel panBias = new MuiPanel (new GridBagLayout());

    AwtX.gridBagAdd (panBias, 0, GridBagConstraints.RELATIVE,
      1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, gon_VLNAMP
    );

    AwtX.gridBagAdd (panBias, 0, GridBagConstraints.RELATIVE,
      1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, gon_VLNOUT
    );

    AwtX.gridBagAdd (panBias, 0, GridBagConstraints.RELATIVE,
      1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, gon_VLP
    );

    // The trailing commas in these array literals are allowed by Java and add no element; each
    // loop adds three bias groups in list order.
    for (MuiGOnInput gon: new MuiGOnInput[] {gon_VLN1, gon_VLN2, gon_VLN2BOOST,}) {
        AwtX.gridBagAdd (panBias, 0, GridBagConstraints.RELATIVE,
          1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
          gon);
    }

    AwtX.gridBagAdd (panBias, 0, GridBagConstraints.RELATIVE,
      1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, gon_VOFF
    );

    for (MuiGOnInput gon: new MuiGOnInput[] {gon_VREF, gon_VREF1, gon_VREF2,}) {
        AwtX.gridBagAdd (panBias, 0, GridBagConstraints.RELATIVE,
          1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
          gon);
    }
    // The four 4-bit value inputs go under the bias groups, aligned right rather than left like
    // the groups.
    AwtX.gridBagAdd (panBias, 0, GridBagConstraints.RELATIVE,
          1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
          ni_voff);

         AwtX.gridBagAdd (panBias, 0, GridBagConstraints.RELATIVE,
          1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
          ni_vref);

         AwtX.gridBagAdd (panBias, 0, GridBagConstraints.RELATIVE,
          1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
          ni_vref1);

         AwtX.gridBagAdd (panBias, 0, GridBagConstraints.RELATIVE,
          1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
          ni_vref2);

    MuiPanel panMisc = new MuiPanel (new GridBagLayout());

    AwtX.gridBagAdd (panMisc, 0, GridBagConstraints.RELATIVE,
      1, 1, GridBagConstraints.EAST, ni_ID
    );

    // On SV9V403 the Misc card holds the read-only blanks and the four channel gains, since that
    // variant has no White Balance card.
    if (isSV9V403) {
	  AwtX.gridBagAdd (panMisc, 0, GridBagConstraints.RELATIVE,
	        1, 1, GridBagConstraints.EAST, ni_hBlank
	      );
	    
	      AwtX.gridBagAdd (panMisc, 0, GridBagConstraints.RELATIVE,
	            1, 1, GridBagConstraints.EAST, ni_vBlank
	          );
    
   	 AwtX.gridBagAdd (panMisc, 0, GridBagConstraints.RELATIVE,
       1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
   	 AwtX.gridBagAdd (panMisc, 0, GridBagConstraints.RELATIVE,
       1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
   	 AwtX.gridBagAdd (panMisc, 0, GridBagConstraints.RELATIVE,
       1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
   	 AwtX.gridBagAdd (panMisc, 0, GridBagConstraints.RELATIVE,
       1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);

    }

   	 MuiPanel panWhiteBalance = new MuiPanel (new GridBagLayout());

    // On MT9V403 the same four gain inputs are placed on the White Balance card instead; a
    // component is only added to one panel because the two model branches are tested separately
    // here.
    if (isMT9V403) {
   	    AwtX.gridBagAdd (panWhiteBalance, 0, GridBagConstraints.RELATIVE,
       1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
   	    AwtX.gridBagAdd (panWhiteBalance, 0, GridBagConstraints.RELATIVE,
       1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
   	    AwtX.gridBagAdd (panWhiteBalance, 0, GridBagConstraints.RELATIVE,
       1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
   	    AwtX.gridBagAdd (panWhiteBalance, 0, GridBagConstraints.RELATIVE,
       1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);
   }

    // --------------------- make card --------------------------
    card = new MuiCard (this, 589824);

    // The first card's name "Chan." is the key that showAndTell and setMuiDisable compare against,
    // so renaming it would break the exposure-box toggle and the startup card switch.
    card.addCard (fr, "Chan.",   "CamChan",   panport,   "Communication");
    card.addCard (fr, "Gain",    "CamGain",   panGain,   "Gain");
    if (isMT9V403) {
        card.addCard (fr, "ClrGain", "CamGain2", panWhiteBalance,   "White Balance");
    }
    card.addCard (fr, "Timing",  "CamTiming", panTiming, "Timing & Trigger");
    card.addCard (fr, "AOI",     "CamAOI",    panAoi,    "Area of Interest");
    if (isMT9V403) {
        card.addCard (fr, "Bias",    "CamBias",   new MuiScrollPanel (panBias,  0,3),   "BIAS");
    }
    card.addCard (fr, "Misc",    "CamMisc",   new MuiScrollPanel (panMisc,  0,3),   "Miscellaneous");
    if (isMT9V403) {
        card.addCard (fr, "Regs",    "CamRegs",   panregs,   "Chip Registers");
    }



    // Key false shows an empty panel and key true the exposure box; setMuiDisable shows the box on
    // every card except Chan.
    flp_panexp = new MuiFlip();
    flp_panexp.addFlip (false, new MuiPanel());
    flp_panexp.addFlip (true, new MuiBox1 (fr, "Exposure & Rate", panExposure, 3407872, 0.5));


    // ---------------------- make all layout --------------------------
    swingSetLayout  (new BorderLayout ());

    swingAdd        (BorderLayout.NORTH,  card);
    swingAdd        (BorderLayout.CENTER, flp_panexp);
    swingAdd        (BorderLayout.SOUTH,  new MuiBox1 (pan_status, 3407872));

    // Callers passing NOSHOWANDTELL in flags skip opening the channel and the initial enable pass,
    // and must call showAndTell themselves.
    if ((flags & NOSHOWANDTELL) == 0) {
      showAndTell();
    }
  }


//------------------------------------------------------------------------------
  public void showAndTell () {
//------------------------------------------------------------------------------
    setMuiDisable (state);

    // Enable states are set first against the current channel status, then the channel is opened,
    // so if it opens the view moves off the Chan. card.
    openChannel();

	 try {
		if (isChannelOpenOrOffline()) {
    		// Only moves from the Chan. card, so a user already on another card keeps it; the
    		// lookup's IllegalArgumentException is swallowed and leaves the view unchanged.
    		if (card.getCurrentCardName().equals ("Chan.")) {
    	       card.setCard ("Gain");
           flp_panexp.setFlip(true);
        }
    	}
    } catch (IllegalArgumentException ex) {}
  }

//------------------------------------------------------------------------------
  protected void harvestCameraSettings (RefString report, Object[] snap) {
//------------------------------------------------------------------------------
    Component[] DeadInputs = {on_macroExposure, on_aoiLeftCenter, on_aoiTopCenter, panport, panregs };

    // Settings are snapped from the exposure box first and then from each card, passing the same
    // DeadInputs list of toggles and the port and register panels each time.
    snapSettings (report, snap, flp_panexp, DeadInputs);

    // walk the cards until the index runs out
    for (int i=0; ; i++) {
    	try {
    		// Card indices are walked upward until getCardComponent throws
    		// IllegalArgumentException, which is the only exit from this loop.
    		snapSettings (report, snap, card.getCardComponent(i), DeadInputs);
    	} catch (IllegalArgumentException ex) { return; }
    }
  }

//------------------------------------------------------------------------------
  protected void setMuiDisable (CameraState state) {
//------------------------------------------------------------------------------
	  SiliconVideoV403State vs = (SiliconVideoV403State) state;
    // One channel test drives every control's active state below.
    boolean isOnline = isChannelOpenOrOffline();
    isChannelOpen();
    
    ni_ID.setActive (false, (isOnline) ? 3 : 0);
    btn_rawread.setActive (isOnline, 0);
    btn_rawdump.setActive (isOnline, 0);
    btn_rawwrite.setActive (isOnline, 0);
    ni_rawdata.setActive (isOnline, 0);
    ni_rawadrs.setActive (isOnline, 0);
    on_autoReadReg.setActive (isOnline, 0);
    on_autoRiteReg.setActive (isOnline, 0);
    on_frameRateMax.setActive (isOnline, 0);
    ni_pixelClkFreq.setActive (isOnline, 0);
    // AOI Top and AOI Left accept input only while their centering toggle is off, since
    // setStateConstraints overwrites them when centering is on.
    ni_aoiTop.setActive (isOnline && vs.aoiTopCenter == 0, (isOnline) ? 4 : 0);
    ni_aoiWidth.setActive (isOnline, 0);
    ni_aoiLeft.setActive (isOnline && vs.aoiLeftCenter == 0, (isOnline) ? 4 : 0);
    ni_aoiHeight.setActive (isOnline, 0);
    // Blanks are editable only on MT9V403; on SV9V403 they are computed values shown for
    // reference.
    ni_hBlank.setActive (isOnline && isMT9V403, (isOnline) ? 4 : 0);
    ni_vBlank.setActive (isOnline && isMT9V403, (isOnline) ? 4 : 0);
    ni_gaingang.setActive (isOnline, 0);
    dox_gainrange.setActive (isOnline, 0);
    // Each channel gain needs the channel up, a colour sensor or the mono override, and the
    // colour-gain toggle on; the second argument is chosen from the first two conditions only.
    ni_gainrgb[0].setActive (isOnline && (gainBalanceInMono || vs.isColor) && vs.enableColorGain != 0, (isOnline && (gainBalanceInMono || vs.isColor)) ? 4 : 0);
    ni_gainrgb[1].setActive (isOnline && (gainBalanceInMono || vs.isColor) && vs.enableColorGain != 0, (isOnline && (gainBalanceInMono || vs.isColor)) ? 4 : 0);
    ni_gainrgb[2].setActive (isOnline && (gainBalanceInMono || vs.isColor) && vs.enableColorGain != 0, (isOnline && (gainBalanceInMono || vs.isColor)) ? 4 : 0);
    ni_gainrgb[3].setActive (isOnline && (gainBalanceInMono || vs.isColor) && vs.enableColorGain != 0, (isOnline && (gainBalanceInMono || vs.isColor)) ? 4 : 0);
    gon_VLNAMP.setActive (isOnline, 0);
    gon_VLNOUT.setActive (isOnline, 0);
    gon_VLP.setActive (isOnline, 0);
    gon_VREF.setActive (isOnline, 0);
    gon_VOFF.setActive (isOnline, 0);
    gon_VREF1.setActive (isOnline, 0);
    gon_VREF2.setActive (isOnline, 0);
    gon_VLN1.setActive (isOnline, 0);
    gon_VLN2.setActive (isOnline, 0);
    gon_VLN2BOOST.setActive (isOnline, 0);
    ni_vref.setActive (isOnline, 0);
    ni_vref1.setActive (isOnline, 0);
    ni_vref2.setActive (isOnline, 0);
    ni_voff.setActive (isOnline, 0);
    lst_videoMode.setActive (isOnline, 0);
    lst_interlaceMode.setActive (isOnline, 0);
    ni_exposure.setActive (isOnline, 0);
    // Frame Period 1 is editable only on non-MT9V403 models, in a mode whose code's second byte is
    // 'c', and with Max frame rate off; Frame Period 2 covers the other modes.
    ni_framePeriod1.setActive (
    		isOnline && !isMT9V403 && (vs.videoMode & 0xFF00) == ('c'<<8) && vs.frameRateMax == 0, (isOnline) ? 4 : 0);
    ni_framePeriod2.setActive (
  		isOnline && !isMT9V403  && (vs.videoMode & 0xFF00) != ('c'<<8), (isOnline) ? 4 : 0);
    on_macroExposure.setActive (isOnline, 0);
    on_aoiLeftCenter.setActive (isOnline, 0);
    on_aoiTopCenter.setActive (isOnline, 0);
    // Kept inactive under long exposure because setStateConstraints resets aoiExposureMax to 0
    // there anyway.
    on_aoiExposureMax.setActive (isOnline && vs.macroExposure == 0, 0);
    on_colorGain.setActive (isOnline, 0);
    

    
	 try {
    	 // getCurrentCardName may throw IllegalArgumentException, which is swallowed so the rest
    	 // of the enable pass still runs.
    	 flp_panexp.setFlip (!card.getCurrentCardName().equals ("Chan."));
    } catch (IllegalArgumentException ex) {}

    try {
        // With long exposure on SV9V403 the frame period is driven by the exposure, so the blank
        // page hides both frame-period inputs.
        if (vs.macroExposure != 0 && isSV9V403) {
  	      flp_frameperiod.setFlip (' ');
  	    } else {
   	        // The frame-period page follows the same second-byte test as the active flags above:
   	        // 'c' shows the Frame Rate row, anything else shows Max Exposure.
   	        flp_frameperiod.setFlip ((vs.videoMode & 0xFF00) == ('c')<<8 ? 'c' : 's');
   	    }
     } catch (IllegalArgumentException ex) {}

    super.setMuiDisable (state);
  }


//------------------------------------------------------------------------------
  protected void getMuiInput (CameraState state, Object changed) {
//------------------------------------------------------------------------------
    SiliconVideoV403State vs = (SiliconVideoV403State) state;

    // Copies every control's bound value into the state; the casts to RefInt and RefDbl match the
    // RefIntVar and RefDblVar each input was built with.
    vs.ID    		  			   = ((RefInt) ni_ID.getTheVar()).get();
    vs.VLNAMP 					= gon_VLNAMP.getTheVar().get();
    vs.VLNOUT 					= gon_VLNOUT.getTheVar().get();
    vs.VREF   					= gon_VREF.getTheVar().get();
    vs.VOFF   					= gon_VOFF.getTheVar().get();
    vs.VREF2   					= gon_VREF2.getTheVar().get();
    vs.VREF1   					= gon_VREF1.getTheVar().get();
    vs.VLP    					= gon_VLP.getTheVar().get();
    vs.VLN1   					= gon_VLN1.getTheVar().get();
    vs.VLN2   					= gon_VLN2.getTheVar().get();
    vs.VLN2BOOST 				= gon_VLN2BOOST.getTheVar().get();
    vs.aoiLeftCenter       	= on_aoiLeftCenter.getTheVar().get();
    vs.aoiTopCenter       	= on_aoiTopCenter.getTheVar().get();
    vs.autoReadReg  	      	= on_autoReadReg.getTheVar().get();
    vs.autoRiteReg  	      	= on_autoRiteReg.getTheVar().get();
    vs.aoiExposureMax      	= on_aoiExposureMax.getTheVar().get();
    vs.frameRateMax        	= on_frameRateMax.getTheVar().get();
    vs.videoMode        	   = lst_videoMode.getTheVar().get();
    vs.interlaceMode        = lst_interlaceMode.getTheVar().get();
    vs.gainrange        		= dox_gainrange.getTheVar().get();
    vs.macroExposure       	= on_macroExposure.getTheVar().get();
    vs.enableColorGain     	= on_colorGain.getTheVar().get();
    vs.pixelClkFreq         = ((RefDbl)  ni_pixelClkFreq.getTheVar()).get();
    vs.aoiLeft              = ((RefInt)  ni_aoiLeft.getTheVar()).get();
    vs.aoiWidth             = ((RefInt)  ni_aoiWidth.getTheVar()).get();
    vs.aoiTop               = ((RefInt)  ni_aoiTop.getTheVar()).get();
    vs.aoiHeight            = ((RefInt)  ni_aoiHeight.getTheVar()).get();
    vs.hBlank               = ((RefInt)  ni_hBlank.getTheVar()).get();
    vs.vBlank               = ((RefInt)  ni_vBlank.getTheVar()).get();
    vs.gaingang             = ((RefDbl)  ni_gaingang.getTheVar()).get();
    vs.gainrgb[0]           = ((RefDbl)  ni_gainrgb[0].getTheVar()).get();
    vs.gainrgb[1]           = ((RefDbl)  ni_gainrgb[1].getTheVar()).get();
    vs.gainrgb[2]           = ((RefDbl)  ni_gainrgb[2].getTheVar()).get();
    vs.gainrgb[3]           = ((RefDbl)  ni_gainrgb[3].getTheVar()).get();
    vs.vref               	= ((RefInt)  ni_vref.getTheVar()).get();
    vs.vref1               	= ((RefInt)  ni_vref1.getTheVar()).get();
    vs.vref2               	= ((RefInt)  ni_vref2.getTheVar()).get();
    vs.voff               	= ((RefInt)  ni_voff.getTheVar()).get();
    vs.exposure             = ((RefDbl)  ni_exposure.getTheVar()).get();

    // Both frame-period inputs hold the same field, so taking the one that changed, or input 1 by
    // default, keeps the edit from being overwritten by the stale hidden control.
    if (changed == ni_framePeriod2) {
  	  vs.framePeriod          = ((RefDbl)  ni_framePeriod2.getTheVar()).get();
    } else {
        vs.framePeriod          = ((RefDbl)  ni_framePeriod1.getTheVar()).get();
    }

    super.getMuiInput (state, changed);
  }


//------------------------------------------------------------------------------
  protected void setMuiInput (CameraState state) {
//------------------------------------------------------------------------------
    SiliconVideoV403State vs = (SiliconVideoV403State) state;

    // Pushes the normalized state back into every control, the reverse of getMuiInput, so values
    // clamped by the constraint methods become visible.
    ni_ID.updateVar                  (vs.ID);
    gon_VLNAMP.updateVar              (vs.VLNAMP);
    gon_VLNOUT.updateVar              (vs.VLNOUT);
    gon_VLP.updateVar                 (vs.VLP);
    gon_VREF.updateVar                (vs.VREF);
    gon_VOFF.updateVar                (vs.VOFF);
    gon_VREF2.updateVar                (vs.VREF2);
    gon_VREF1.updateVar                (vs.VREF1);
    gon_VLN1.updateVar                (vs.VLN1);
    gon_VLN2.updateVar                (vs.VLN2);
    gon_VLN2BOOST.updateVar           (vs.VLN2BOOST);
    on_autoReadReg.updateVar                  (vs.autoReadReg);
    on_autoRiteReg.updateVar                  (vs.autoRiteReg);
    on_macroExposure.updateVar                (vs.macroExposure);
    on_colorGain.updateVar                     (vs.enableColorGain);
    lst_videoMode.updateVar                 (vs.videoMode);
    lst_interlaceMode.updateVar                 (vs.interlaceMode);
    dox_gainrange.updateVar                	(vs.gainrange);
    on_frameRateMax.updateVar                 (vs.frameRateMax);
    ni_pixelClkFreq.updateVar                  (vs.pixelClkFreq);
    ni_aoiTop.updateVar                        (vs.aoiTop);
    ni_aoiWidth.updateVar                  (vs.aoiWidth);
    ni_aoiLeft.updateVar                        (vs.aoiLeft);
    ni_aoiHeight.updateVar                      (vs.aoiHeight);
    ni_hBlank.updateVar                      (vs.hBlank);
    ni_vBlank.updateVar                      (vs.vBlank);
    ni_gaingang.updateVar                      (vs.gaingang);
    ni_gainrgb[0].updateVar                      (vs.gainrgb[0]);
    ni_gainrgb[1].updateVar                      (vs.gainrgb[1]);
    ni_gainrgb[2].updateVar                      (vs.gainrgb[2]);
    ni_gainrgb[3].updateVar                      (vs.gainrgb[3]);
    ni_vref.updateVar     	                  (vs.vref);
    ni_vref1.updateVar     	                  (vs.vref1);
    ni_vref2.updateVar     	                  (vs.vref2);
    ni_voff.updateVar     	                  (vs.voff);
    on_aoiLeftCenter.updateVar    	   (vs.aoiLeftCenter);
    on_aoiTopCenter.updateVar    	   (vs.aoiTopCenter);
    on_aoiExposureMax.updateVar    	   (vs.aoiExposureMax);
    
    // Exposure and both frame-period inputs are refreshed from the same state fields, so the
    // hidden frame-period control also tracks the value.
    ni_exposure.updateVar         		   (new RefDblVar (vs.exposure));
    ni_framePeriod1.updateVar              (new RefDblVar (vs.framePeriod));
    ni_framePeriod2.updateVar              (new RefDblVar (vs.framePeriod));

    super.setMuiInput (state);
  }


  /**
   * Fills exposureLimits and periodLimits, each as {min, max} in ms; only the SV9V403 branch
   * writes periodLimits, so for other models the caller's initial values stay.
   */
  private void getMinMaxExposureAndPeriod (SiliconVideoV403State vs, double[] exposureLimits, double[] periodLimits) {
	// period constraints
    // exposure constraints
	double linePeriod = infoLinePeriod (vs)/1000.0;
	if (isSV9V403) {

    // Exposure spans at least 2 lines and at most aoiHeight+vBlank-1 lines; the max is raised to
    // the min so a tiny AOI never gives an inverted range.
    exposureLimits[0] = linePeriod*2;
    exposureLimits[1] = linePeriod*(vs.aoiHeight + vs.vBlank - 1);
    exposureLimits[1] = Math.max (exposureLimits[1], exposureLimits[0]);

    // Long exposure adds 128010 extra lines to the maximum, far beyond one frame, which is why the
    // period maximum is raised to match below.
    if (vs.macroExposure != 0) {
  	  // extra lines allowed in long exposure mode
  	  exposureLimits[1] += 128010.0*linePeriod;
    }

    // Period limits are measured on a clone, with minimum then maximum blanks, so the caller's
    // state is not changed; exposure is set to its minimum on the clone before each measure.
    SiliconVideoV403State vs1 = (SiliconVideoV403State) vs.clone();
    vs1.hBlank = vs.MINHBLANK;
    vs1.vBlank = vs.MINVBLANK;
    vs1.exposure = exposureLimits[0];
    periodLimits[0] = 1000.0/infoFrameRate (vs1);

    vs1.hBlank = vs.MAXHBLANK;
    vs1.vBlank = vs.MAXVBLANK;
    vs1.exposure = exposureLimits[0];
    periodLimits[1] = 1000.0/infoFrameRate (vs1);
    
    // With Max frame rate on, in a mode whose code's second byte is 'c', the upper period limit
    // collapses to the lower, leaving only the fastest rate.
    if (vs.frameRateMax != 0 && (vs.videoMode & 0xFF00) == ('c'<<8)) {
  	 periodLimits[1] = periodLimits[0];
    }
    
    // Under long exposure the frame period must be able to stretch to the longest exposure, so the
    // upper limit is raised to at least that value.
    if (vs.macroExposure != 0) {
  	  periodLimits[1] = Math.max (periodLimits[1], exposureLimits[1]);
    }
	} else {
  	    // For other models exposure still starts at 2 lines, but its ceiling ignores vBlank:
  	    // aoiHeight-1 lines, or a fixed 501+128010 lines under long exposure.
  	    exposureLimits[0] = 2*linePeriod;                             
        exposureLimits[1] = linePeriod*(vs.aoiHeight - 1);
        exposureLimits[1] = Math.max (exposureLimits[1], exposureLimits[0]);

        if (vs.macroExposure != 0) {
      	  exposureLimits[1] = 501*linePeriod + 128010.0*linePeriod;
        }
	}
  }

  /**
   * Sets hBlank and vBlank so the frame takes the requested framePeriod, after clamping
   * framePeriod to the limits from getMinMaxExposureAndPeriod; it writes only into vs.
   */
  private void setBlankPerFramePeriod(SiliconVideoV403State vs) {
    double linePeriod;

	// period constraints
    double[] exposureLimits = {0.0, 0.0};
    double[] periodLimits = {0.0, 0.0};

    getMinMaxExposureAndPeriod (vs, exposureLimits, periodLimits);

	vs.framePeriod = Math.min (periodLimits[1], Math.max (periodLimits[0], vs.framePeriod));
	
	
    // Long exposure lets the exposure set the frame length, so both blanks drop to their minimums.
    if (vs.macroExposure != 0) {                 	// set to minimum blanks
      vs.hBlank = vs.MINHBLANK; vs.vBlank = vs.MINVBLANK;
    } else {                         // set blanks per framePeriod
      SiliconVideoV403State vs1 = (SiliconVideoV403State) vs.clone();
      vs1.hBlank = vs.MINHBLANK;
      linePeriod = infoLinePeriod (vs1)/1000.0;
      // vBlank is taken from the lines that fit in the period at minimum hBlank; for example a
      // 33.3 ms period with a 0.01542 ms line and aoiHeight 480 gives 2159-480-1 = 1678.
      int vBlankNew = Math.max (vs.MINVBLANK, (int) (vs.framePeriod/linePeriod) - vs.aoiHeight - 1);
      // A result that fits within MAXVBLANK is used with minimum hBlank; otherwise the line is
      // lengthened to maximum hBlank and vBlank is recomputed and clamped into its range.
      if (vBlankNew <= vs.MAXVBLANK) {
        vs.vBlank = vBlankNew; vs.hBlank = vs.MINHBLANK;
      } else {
        vs1.hBlank = vs.MAXHBLANK;
        linePeriod = infoLinePeriod (vs1)/1000.0;
        vs.vBlank = Math.min (vs.MAXVBLANK, Math.max (vs.MINVBLANK, (int) (vs.framePeriod/linePeriod) - vs.aoiHeight - 1));
        vs.hBlank = vs.MAXHBLANK;
      }
    }
  }


//------------------------------------------------------------------------------
  protected void setStateConstraints (Object changed, CameraState state) {
//------------------------------------------------------------------------------
    SiliconVideoV403State vs = (SiliconVideoV403State) state;

    // make sure AOI is fully within the main screen
    for (int i=0; i<2; i++) {
  	 // Two passes: the first adjusts only the partner of the control that changed (height when top
  	 // changed, top when height changed, and likewise for width and left); the second, with i>0,
  	 // applies all four clamps so the AOI fits whatever changed.
  	 if ((changed == ni_aoiTop || i > 0) && vs.aoiTop + vs.aoiHeight > vs.MAXHEIGHT) {  // aoiheight goes up, top is limited
  		vs.aoiHeight = vs.MAXHEIGHT - vs.aoiTop;
      }
  	 if ((changed == ni_aoiHeight || i > 0) && vs.aoiTop + vs.aoiHeight > vs.MAXHEIGHT) { // aoitop goes down, height is limited
  		vs.aoiTop = vs.MAXHEIGHT - vs.aoiHeight;
      }
      if ((changed == ni_aoiLeft || i > 0) && vs.aoiLeft + vs.aoiWidth > vs.MAXWIDTH) {
  		vs.aoiWidth = vs.MAXWIDTH - vs.aoiLeft;
      }
  	 if ((changed == ni_aoiWidth || i > 0) && vs.aoiLeft + vs.aoiWidth > vs.MAXWIDTH) {
  		vs.aoiLeft = vs.MAXWIDTH - vs.aoiWidth;
      }
    }
    
    // Centering rounds down to a multiple of MODWIDTH; for example MAXWIDTH 640, width 300 and
    // MODWIDTH 4 give (640-300)/2 = 170, stored as 168.
    if (vs.aoiLeftCenter != 0) {
  	 vs.aoiLeft = (vs.MAXWIDTH - vs.aoiWidth)/2;
  	 vs.aoiLeft = vs.MODWIDTH * (vs.aoiLeft/vs.MODWIDTH);
	  }
    
    if (vs.aoiTopCenter != 0) {
  	 vs.aoiTop = (vs.MAXHEIGHT - vs.aoiHeight)/2;
  	 vs.aoiTop = vs.MODHEIGHT * (vs.aoiTop/vs.MODHEIGHT);
    }
    
    // Mono cameras with gain balance disabled get all four channel gains equal to the ganged gain;
    // with gainBalanceInMono true this branch does not run.
    if (!vs.isColor && !gainBalanceInMono) {
  		vs.gainrgb[0] = vs.gainrgb[1] = vs.gainrgb[2] = vs.gainrgb[3] = vs.gaingang;
  	}
    
  // gain range and values
	double gainMinDb = 20*MathX.log10 (1*vs.gainrange/10.0);
	// Limits follow gainlist's ends: range 10 gives 0 to 25.1 dB, and range 5 gives about -6.0 to
	// 19.1 dB.
	double gainMaxDb = 20*MathX.log10 (18*vs.gainrange/10.0);
    
    // A gang edit calls setGangValuesAsMin with its flag true and a channel edit or full recompute
    // with it false; in each case the result becomes the new gaingang.
    if (changed == ni_gaingang && changed != null) {
  	  vs.gaingang = DoubleX.setGangValuesAsMin (vs.gaingang, vs.gainrgb, gainMinDb, gainMaxDb, true);
    }
    
    if (changed == ni_gainrgb[0] || changed == ni_gainrgb[1] || changed == ni_gainrgb[2] || changed == ni_gainrgb[3] ||changed == null) {
      vs.gaingang = DoubleX.setGangValuesAsMin (vs.gaingang, vs.gainrgb, gainMinDb, gainMaxDb, false);
    }
    
    for (int i=0; i<4; i++) {
      // Each channel gain is snapped to an integer register step: for example range 10 and 7 dB
      // give 10^0.35 = 2.24, rounded to 2, stored as 6.02 dB.
      int gainInt = IntX.round (MathX.pow10 (vs.gainrgb[i]/20)/(vs.gainrange/10.0));
      vs.gainrgb[i] = 20*MathX.log10 (gainInt*(vs.gainrange/10.0));
    }
    // Zero limits are passed on this final call, after the channel gains have been snapped to
    // register steps, and its result becomes gaingang.
    vs.gaingang = DoubleX.setGangValuesAsMin (vs.gaingang, vs.gainrgb, 0.0, 0.0, false);

    // sensor bias
    
    if (isSV9V403) {
        // On SV9V403 two bias registers follow the pixel clock: above 42 VLN2 is 1 and VLNOUT
        // 0x80, otherwise both are 0.
        if (vs.pixelClkFreq > 42.0) {
      	  vs.VLN2 = 1;
      	  vs.VLNOUT = 0x80;
    	 } else {
      	  vs.VLN2 = 0;
      	  vs.VLNOUT = 0x00;
    	 }
    }
    // set video parms
    if (vs.macroExposure != 0) {
  	  // Long exposure turns off automatic max exposure, matching setMuiDisable making that toggle
  	  // inactive.
  	  vs.aoiExposureMax = 0;
    }

    if (isSV9V403) {
    	// SV9V403 recomputes blanks from the frame period first, and the exposure fix-up below
    	// then trims vBlank or exposure against those blanks.
    	setBlankPerFramePeriod(vs);
    	// Skipped under long exposure and in the mode listed as Master/Continuous/Sequential,
    	// where infoFrameRateCorrected adds the exposure to the frame time instead.
    	if (vs.macroExposure == 0 && vs.videoMode != IntX.CCC (109, 99, 101)) {

            double linePeriod = infoLinePeriod (vs)/1000.0;
            // Exposure is broken into whole lines the way camUploadState writes it: for example
            // 1010 lines give 2 blocks of 502 and 6 remaining lines, and a remainder below 2 is
            // raised to 2.
            int lines = IntX.round (vs.exposure/linePeriod);
            int frameHead = lines/502;
            int lineRest = Math.max (2, lines % 502);
            lines = frameHead*502 + lineRest;
            // An exposure longer than the AOI shortens vBlank by the extra lines, floored at 0, so
            // the frame period stays near the requested value.
            if (lines > vs.aoiHeight) {
            	vs.vBlank = Math.max((0), vs.vBlank - (lines - vs.aoiHeight - 1));
            }
            // When exposure lines equal aoiHeight, vBlank gives up aoiHeight-1 lines if it has
            // them; otherwise the exposure is cut by one line, provided the remainder stays above
            // 2.
            if (lines == vs.aoiHeight) {
            	if (vs.vBlank >= vs.aoiHeight - 1) {
              		vs.vBlank -= (vs.aoiHeight - 1);
            	} else {
            		if (lineRest > 2) {
            			vs.exposure -= linePeriod;
            		}
            	}
            }
    	}
    }
    
    if (isMT9V403) {
    	// On MT9V403 the frame period is always derived from the other settings, overriding any
    	// value the controls held.
    	vs.framePeriod = 1000.0/infoFrameRateCorrected (vs);
    }
    super.setStateConstraints (changed, vs);
  }

  /**
   * Fills all 18 entries from the current gainrange; with range 10, entry 0 is 0 dB and entry 1 is
   * 6.02 dB.
   */
  private void setGainList (SiliconVideoV403State vs) {
	  for (int i=0; i < gainlist.length; i++) {
		  gainlist[i] = (20*MathX.log10 (((i+1)*(vs.gainrange/10.0))));
	  }
  }

//------------------------------------------------------------------------------
  protected void setMuiConstraints (Object changed, CameraState state) {
//------------------------------------------------------------------------------
	  SiliconVideoV403State vs = (SiliconVideoV403State) state;
    // gain
    if (changed == null || changed == dox_gainrange) {
  	 // Runs on a full recompute or a range change; the new gain limits are set on each input and
  	 // the channel values clamped so they stay inside the new range.
  	 setGainList (vs);
  	 double minGain = gainlist[0];
  	 double maxGain = gainlist[gainlist.length-1];
  	 for (int i=0; i<4; i++) {
  			ni_gainrgb[i].setConstraintsAndFix (new MoiConstraintDbl (minGain, maxGain));
  			vs.gainrgb[i] = Math.max (minGain, Math.min (maxGain, vs.gainrgb[i]));
  	 }
  	 ni_gaingang.setConstraintsAndFix (new MoiConstraintDbl (minGain, maxGain, 'i', 101));
  	 vs.gaingang = DoubleX.setGangValuesAsMin (vs.gaingang, vs.gainrgb, 0.0, 0.0, false);
  	 // Entry 0 is 0 dB only for range 10, so this picks the scale labelled 0 to 25.1; the other
  	 // scale, labelled -6 to 19.1, is for range 5, and in both only the ticks under 6 dB get the
  	 // warning colour.
  	 if (minGain == 0) {
  		 int[]      ticks       = new int[]    {  0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,  0};
  		 String[]   tickLabels = new String[] {"0", "6dB", null, "12", null, null, null, "18", null, null, "", "25.1"};
  	    Color[] tickColors = new Color[] {null, null, null, null, null, null, null, null, null, null, null, null};
  	    ticks[0] = IntX.round(0.000000);
  	    ticks[1] = IntX.round(23.904382);
  	    ticks[2] = IntX.round(37.848606);
  	    ticks[3] = IntX.round(47.808765);
  	    ticks[4] = IntX.round(55.776892);
  	    ticks[5] = IntX.round(62.151394);
  	    ticks[6] = IntX.round(67.330677);
  	    ticks[7] = IntX.round(71.713147);
  	    
  	    ticks[8] = IntX.round(79.681275);
  	    ticks[9] = IntX.round(88.844622);
  	    ticks[10] = IntX.round(95.617530);
  	    ticks[11] = IntX.round(100);
  	    
  	    tickColors[0] = MuiStyle1.warnhighlightColor;
     	  ni_gaingang.getScrollPot().setTicks (ticks, tickLabels, tickColors);
  	 } else {
  		 int[]      ticks     = new int[]    {  0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,  0};
  		 String[]   tickLabels = new String[] {"-6", "0", null, "6dB", null, null, null, "12", null, null, "", "19.1"};
  	    Color[] tickColors = new Color[] {null, null, null, null, null, null, null, null, null, null, null, null};
  	    ticks[0] = IntX.round(0.000000);
  	    ticks[1] = IntX.round(23.904382);
  	    ticks[2] = IntX.round(37.848606);
  	    ticks[3] = IntX.round(47.808765);
  	    ticks[4] = IntX.round(55.776892);
  	    ticks[5] = IntX.round(61.752988);
  	    ticks[6] = IntX.round(67.330677);
  	    ticks[7] = IntX.round(71.713147);
  	    
  	    ticks[8] = IntX.round(79.681275);
  	    ticks[9] = IntX.round(88.844622);
  	    ticks[10] = IntX.round(95.617530);
  	    ticks[11] = IntX.round(100);
  	    
  	    tickColors[0] = MuiStyle1.warnhighlightColor;
  	    tickColors[1] = MuiStyle1.warnhighlightColor;
  	    tickColors[2] = MuiStyle1.warnhighlightColor;
     	  ni_gaingang.getScrollPot().setTicks (ticks, tickLabels, tickColors);
  	 }
    }      

    
    // timing			

    if (changed == null
        || changed.equals (ni_exposure)
        || changed.equals (ni_hBlank)
        || changed.equals (ni_vBlank)
        || changed.equals (ni_aoiHeight)
        || changed.equals (ni_aoiWidth)
        || changed.equals (ni_pixelClkFreq)
        || changed.equals (on_macroExposure)
        || changed.equals (on_frameRateMax)
  	    || changed.equals (on_aoiExposureMax)
  	    || changed.equals (ni_framePeriod1)
  	    || changed.equals (ni_framePeriod2)
  	  ) {
    	
      // Limits are computed on a clone with the blank adjustment applied, so they match what
      // setStateConstraints will produce without changing the live state yet.
      SiliconVideoV403State vs1 = (SiliconVideoV403State) vs.clone();
      if (isSV9V403 && vs.macroExposure == 0 && vs.videoMode != IntX.CCC (109, 99, 101)) {
  	    setBlankPerFramePeriod(vs1);
      }

      double[]
        exposureLimits = {0.0, 0.0},
	 	  periodLimits = {0.0, 0.0};

      getMinMaxExposureAndPeriod (vs1, exposureLimits, periodLimits);
      
      if (isSV9V403) {
        // Only SV9V403 gets new frame-period limits and a clamp; for MT9V403 the period is
        // recomputed below.
        ni_framePeriod1.setConstraintsAndFix (new MoiConstraintDblTime (periodLimits[0], periodLimits[1], 'i', 3999));
        ni_framePeriod2.setConstraintsAndFix (new MoiConstraintDblTime (periodLimits[0], periodLimits[1], 'i', 3999));
        vs.framePeriod = Math.min (periodLimits[1], Math.max (periodLimits[0], vs.framePeriod));
      }

      // exposure constraints
      ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (exposureLimits[0], exposureLimits[1], 'i', 2048));
      // Exposure is clamped into the new limits so a change of clock, AOI or blanks cannot leave
      // it out of range.
      vs.exposure = Math.min (exposureLimits[1], Math.max (exposureLimits[0], vs.exposure));
    }
    if (isMT9V403) {
    	// The MT9V403 frame period is recomputed after every constraint pass, as in
    	// setStateConstraints.
    	vs.framePeriod = 1000.0/infoFrameRateCorrected (vs);
    }
    super.setMuiConstraints (changed, vs);
  }

  
//------------------------------------------------------------------------------
  protected void camDownloadID (CameraState state) throws SerialControlException {
//------------------------------------------------------------------------------
	  SiliconVideoV403State vs = (SiliconVideoV403State) state;

    // ID is cleared first, so a failed read leaves 0 and the controls show no stale ID.
    vs.ID = 0x00;

    try {
      vs.ID = query (0x00);
      // A 0 ID is posted as an error with the ID in hex; a SerialControlException from the read is
      // swallowed, so the superclass download still runs.
      if (vs.ID == 0x00) {
        MuiSystem.theErrorLog.post (this, new SerialControlException (-15, errorMessage (mesgBadChipVersion, Integer.toString (vs.ID, 16))));
      }
    } catch (SerialControlException ex) {
    }

    super.camDownloadID (vs);
  }

//------------------------------------------------------------------------------
  protected void camReset (boolean hard) throws SerialControlException {
//------------------------------------------------------------------------------
    super.camReset (hard);
  }

//------------------------------------------------------------------------------
  protected void camInit (OutputStream out, boolean power) throws SerialControlException {
//------------------------------------------------------------------------------
    super.camInit (out, power);
  }


//==============================================================================
  protected int camUploadState (OutputStream out, CameraState state1, CameraState state0) throws SerialControlException {
//==============================================================================
    SiliconVideoV403State vs = (SiliconVideoV403State) state1;

    SiliconVideoV403State vs0 = (SiliconVideoV403State) state0;
    // A pixel-clock change drops the previous state, so every register group below is resent,
    // since the line-based values all depend on the clock.
    if (vs0 != null && vs0.pixelClkFreq != vs.pixelClkFreq) {
      vs0 = null;
    }

    if (vs0 == null
        || vs.gainrange != vs0.gainrange
        || vs.gaingang != vs0.gaingang
        || vs.gainrgb[0] != vs0.gainrgb[0]
        || vs.gainrgb[1] != vs0.gainrgb[1]
        || vs.gainrgb[2] != vs0.gainrgb[2]
        || vs.gainrgb[3] != vs0.gainrgb[3]
      ) {
      // All five gain registers are written together: 1 to 0x35 for range 5, else 0; then each
      // channel's linear step, for example 6.02 dB at range 5 gives 2/0.5 = 4.
      send (out, 0x35, (short) (vs.gainrange == 5 ? 1 : 0));
      send (out, 0x2B, (short) IntX.round (MathX.pow10 (vs.gainrgb[1]/20)/(vs.gainrange/10.0)));
      send (out, 0x2E, (short) IntX.round (MathX.pow10 (vs.gainrgb[2]/20)/(vs.gainrange/10.0)));
      send (out, 0x2C, (short) IntX.round (MathX.pow10 (vs.gainrgb[3]/20)/(vs.gainrange/10.0)));
      send (out, 0x2D, (short) IntX.round (MathX.pow10 (vs.gainrgb[0]/20)/(vs.gainrange/10.0)));
    }

    if (vs0 == null
        || vs.aoiLeft != vs0.aoiLeft
        || vs.aoiTop != vs0.aoiTop
        || vs.aoiWidth != vs0.aoiWidth
        || vs.aoiHeight != vs0.aoiHeight
      ) {
    	// Registers hold start and end positions offset by 1 row and 9 columns; for example left
    	// 0, width 640 gives 9 and 649, and camDownloadState subtracts the same offsets.
    	send (out, 0x01, (short) (vs.aoiTop + 1));
    	send (out, 0x02, (short) (vs.aoiLeft + 9));
    	send (out, 0x03, (short) (vs.aoiTop + vs.aoiHeight + 1));
    	send (out, 0x04, (short) (vs.aoiLeft + vs.aoiWidth + 9));
    }

    if (vs0 == null || vs.VLNAMP != vs0.VLNAMP) {
  	 send (out, 0x10, (short) vs.VLNAMP);
    }
    
    if (vs0 == null || vs.VLN2 != vs0.VLN2) {
    	send (out, 0x11, (short) vs.VLN2);
    }
    if (vs0 == null || vs.VLNOUT != vs0.VLNOUT) {
    	send (out, 0x12, (short) vs.VLNOUT);
    }
    if (vs0 == null || vs.VLN1 != vs0.VLN1) {
    	send (out, 0x13, (short) vs.VLN1);
    }

    if (vs0 == null || vs.VLP != vs0.VLP) {
    	send (out, 0x14, (short) vs.VLP);
    }

    // Upper-bit group and 4-bit value share one register, so a change in either resends the
    // combined value.
    if (vs0 == null || vs.VREF != vs0.VREF|| vs.vref != vs0.vref) {
  	 send (out, 0x15, (short) (vs.VREF | vs.vref));
    }

    if (vs0 == null || vs.VREF2 != vs0.VREF2 || vs.vref2 != vs0.vref2) {
      	 send (out, 0x16, (short) (vs.VREF2 | vs.vref2)); 
    }
    
    if (vs0 == null || vs.VOFF != vs0.VOFF || vs.voff != vs0.voff) {
      	 send (out, 0x17, (short) (vs.VOFF | vs.voff)); 
    }

	 if (vs0 == null || vs.VLN2BOOST != vs0.VLN2BOOST) {
	 	  send (out, 0x1D, (short) vs.VLN2BOOST); 
	 }
   if (vs0 == null || vs.VREF1 != vs0.VREF1 || vs.vref1 != vs0.vref1) {
    	 send (out, 0x3B, (short) (vs.VREF1 | vs.vref1)); 
    }
	    
    if (vs0 == null || vs.videoMode != vs0.videoMode) {
    	// Each of the four mode codes maps to one value in register 0x07; any other code writes
    	// nothing to 0x07 but still pulses 0x0E.
    	if (vs.videoMode == IntX.CCC (109, 99, 105)) {
    		send (out, 0x07, (short) 5);
    	}
    	if (vs.videoMode == IntX.CCC (109, 99, 101)) {
    		send (out, 0x07, (short) 4);
    	}
    	if (vs.videoMode == IntX.CCC (115, 115, 101)) {
    		send (out, 0x07, (short) 2);
    	}
    	if (vs.videoMode == IntX.CCC (115, 99, 101)) {
    		send (out, 0x07, (short) 0);
    	}
	   // Register 0x0E is written 1 and then 0 after every mode change, in that order.
	   send (out, 0x0E, (short) 1);
	   send (out, 0x0E, (short) 0);
    }

    if (vs0 == null || vs.interlaceMode != vs0.interlaceMode) {
    	send (out, 0x0A, (short) vs.interlaceMode);
    }

    if (vs0 == null
        || vs.aoiWidth != vs0.aoiWidth
        || vs.aoiHeight != vs0.aoiHeight
        || vs.exposure != vs0.exposure
        || vs.vBlank != vs0.vBlank
        || vs.hBlank != vs0.hBlank
        || vs.pixelClkFreq != vs0.pixelClkFreq
      ) {
        // Exposure is split into 502-line blocks in register 0x08 and remaining lines, at least 2,
        // in 0x09; for example 1010 lines write 6 and 2. Blanks go out in the same group, since
        // each one changes the line period.
        double linePeriod = infoLinePeriod (vs)/1000.0;
        int frames = IntX.round (vs.exposure/linePeriod);
        int frames0 = frames/502;
        frames %= 502;
        frames = Math.max (2, frames);
		  send (out, 0x09,(short) frames);
		  send (out, 0x08,(short) frames0);
		  send (out, 0x05,(short) vs.hBlank);
		  send (out, 0x06,(short) vs.vBlank);
    }

    return super.camUploadState (out, vs, vs0);
  }

  /**
   * With no stream the value is written live over rs232, retrying up to state.retries times with a
   * 50 ms pause; with a stream it is written as a record of command byte, high byte, low byte.
   */
  private void send (OutputStream out, int cmd, short value) throws SerialControlException {
	if (out == null) {
		// Each failure before the retries run out sleeps and loops; the last failure is rethrown
		// with its original code.
		for (int retries=state.retries; ; ) {
			try {
				short[] shortvals = new short[]{value};
				logIoctlWrite ((byte) cmd, shortvals);
				rs232.ioctlwrite (cmd, shortvals);
				break;
			} catch (SerialControlException ex) {
				if (retries > 0) {
					rs232.sleep (50);
					retries -= 1;
				} else throw new SerialControlException (ex.code, errorMessage (ex.getMessage(), ""));
			}
		}
	} else {
		try {
			// This three-byte layout is the one query(dump, …) parses, so a stream written here
			// can be read back by camDownloadDataStream.
			out.write ((byte) cmd);
			out.write ((byte) (value>>8));
			out.write ((byte) (value>>0));
		} catch (IOException ex) {
			throw new SerialControlException (-22, errorMessage (SerialControlException.mesgIO, ex.getMessage(), ""));
		}
	}
	}
		
  // values holds pairs of register and value
  private void send (OutputStream out, int reg0, short values[]) throws SerialControlException {
	// values alternates register and value, so an odd length would read past the end on the last
	// pair.
	for (int i=0; i<values.length; i+=2) {
		send (out, values[i], values[i+1]);
	}
}

//==============================================================================
  protected boolean camUploadDataStream (byte[] data) throws SerialControlException {
//==============================================================================
    return false;
  }

//------------------------------------------------------------------------------
  protected boolean camDownloadDataStream (byte[] data, CameraState state) throws SerialControlException {
//------------------------------------------------------------------------------
    camDownloadState (data, state);
    // Accepts a byte dump and decodes it through the same path as a live read, passing the array
    // where the live path passes null.
    return true;
  }

//------------------------------------------------------------------------------
  protected void camDownloadState (CameraState state) throws SerialControlException {
//------------------------------------------------------------------------------
    rs232.sleep (200);
    // Pauses 200 ms before reading the camera's registers live.
    camDownloadState (null, state);
  }


  private void camDownloadState (Object dump, CameraState state) throws SerialControlException {
	  SiliconVideoV403State vs = (SiliconVideoV403State) state;
    // Undoes the upload offsets: left is register 0x02 minus 9, top is 0x01 minus 1, and width and
    // height come from the end registers minus start and offset.
    vs.aoiLeft = query (dump, 0x02) - 9;
    vs.aoiTop = query (dump, 0x01) - 1;
    vs.aoiWidth = query (dump, 0x04) - vs.aoiLeft - 9;
    vs.aoiHeight = query (dump, 0x03) - vs.aoiTop - 1;
    vs.hBlank = query (dump, 0x05);
    vs.vBlank = query (dump, 0x06);
    // Only bit 0 of register 0x35 is used: set means range 5, clear means range 10, which must be
    // known before the gain registers are converted to dB.
    vs.gainrange = (query (dump, 0x35)&0x01) != 0 ? 5 : 10;
    vs.gainrgb[1] = 20*MathX.log10 (query (dump, 0x2B)*(vs.gainrange/10.0));
    vs.gainrgb[2] = 20*MathX.log10 (query (dump, 0x2E)*(vs.gainrange/10.0));
    vs.gainrgb[3] = 20*MathX.log10 (query (dump, 0x2C)*(vs.gainrange/10.0));
    vs.gainrgb[0] = 20*MathX.log10 (query (dump, 0x2D)*(vs.gainrange/10.0));      
    vs.gaingang = DoubleX.setGangValuesAsMin (vs.gaingang, vs.gainrgb, 0.0, 0.0, false);
    vs.VLNAMP = query (dump, 0x10);
    vs.VLN2 = query (dump, 0x11);
    vs.VLNOUT = query (dump, 0x12);
    vs.VLN1 = query (dump, 0x13);
    vs.VLP = query (dump, 0x14);
    vs.VLN2BOOST = query (dump, 0x1D);
    int
      VREF = query (dump, 0x15),
      VREF2 = query (dump, 0x16),
      VOFF = query (dump, 0x17),
      VREF1 = query (dump, 0x3B)
      ;
    // Each shared register is split into the group's upper bits and the 4-bit value, the inverse
    // of the OR in camUploadState.
    vs.VREF = VREF & ~0x0F;
    vs.VREF2 = VREF2 & ~0x0F;
    vs.VOFF = VOFF & ~0x0F;
    vs.VREF1 = VREF1 & ~0x0F;
    vs.vref = VREF & 0x0F;
    vs.vref2 = VREF2 & 0x0F;
    vs.voff = VOFF & 0x0F;
    vs.vref1 = VREF1 & 0x0F;
    
    // Register values outside 5, 4, 2 and 0 leave videoMode as it was.
    switch(query (dump, 0x07)) {
    case 5:
   	  vs.videoMode = IntX.CCC (109, 99, 105);
   	  break;
    case 4:
   	  vs.videoMode =  IntX.CCC (109, 99, 101);
   	  break;
    case 2:
   	  vs.videoMode = IntX.CCC (115, 115, 101);
   	  break;
    case 0:
   	  vs.videoMode = IntX.CCC (115, 99, 101);
   	  break;
    }
    
    vs.interlaceMode = query (dump, 0x0A);
    int
      frames = query (dump, 0x09),
      frames0 = query (dump, 0x08);
    double linePeriod = infoLinePeriod (vs)/1000.0; //ms
    // Rebuilds exposure from the two line counts: 6 lines plus 2 blocks at 0.01542 ms per line
    // gives (6+1004)*0.01542 = 15.57 ms.
    vs.exposure = frames*linePeriod + frames0*502*linePeriod;
    // The frame period comes from the restored settings, so it must be computed after exposure,
    // blanks and AOI are all set.
    vs.framePeriod = 1000.0/infoFrameRateCorrected (vs);
    
    super.camDownloadState (vs);
  }

//------------------------------------------------------------------------------
  private int query (Object dump, int command) throws SerialControlException {
//------------------------------------------------------------------------------
	  if (dump == null) {
		  return query (command);
	  } else {
		  byte[] bytes = (byte[]) dump;
		  int value = -1;
		  // Records are three bytes each; a later record for the same register overrides an
		  // earlier one, and a register with no record throws with its number in hex.
		  for (int i = 0; i+2 < bytes.length; i+=3) {
			  if ((bytes[i]&0xFF) == command) {
				  value = (((bytes[i+1]&0xFF)<<8) | (bytes[i+2]&0xFF));
			  }
		  }
		  if (value >= 0) {
			  return value;
		  } else throw new SerialControlException (-23, "Register "+Integer.toString (command, 16));
	  }
  }
  /**
   * Live read with the same retry and 50 ms pause scheme as send; the result is masked to
   * 0..0xFFFF, so the signed short returned never becomes negative.
   */
  private int query (int command) throws SerialControlException {
//------------------------------------------------------------------------------
	for (int retries=state.retries; ; ) {
		try {
			short[] vals = {0};
			rs232.ioctlread (command, vals);
			logIoctlRead ((byte) command, vals);
			return (0xFFFF&vals[0]);
		} catch (SerialControlException ex) {
			if (retries > 0) {
				rs232.sleep (50);
				retries -= 1;
			} else throw new SerialControlException (ex.code, errorMessage (ex.getMessage(), "", ""));
		}
	}
  }



//------------------------------------------------------------------------------
  public void muiAction (Object source, Object arg1, Object arg2) {
//------------------------------------------------------------------------------
	  SiliconVideoV403State vs = (SiliconVideoV403State)state;
    // Card changes only refresh enable states and the exposure box; register buttons and register
    // inputs are handled here, and every other source goes through getMuiInput and muiAction1.
    if (source == card) {
      setMuiDisable (vs);

    } else if (source == btn_rawdump) {
    	       try {
		        // Reads and logs every register from 0 to 0xFF; the first failure stops the dump
		        // and is posted to the error log.
		        for (int i=0; i <= 0xFF; i++) {
		        	logIoctlDump ((byte) (i), new short[]{(short) query (i)});
		        }
    	       } catch (SerialControlException ex) { MuiSystem.theErrorLog.post (this, ex); }

    } else if (source == btn_rawread || (source == ni_rawadrs && vs.autoReadReg != 0)) {
      try {
        // The value read goes straight into the data input, so the user can edit it and write it
        // back.
        ni_rawdata.updateVar (query (((RefInt)  ni_rawadrs.getTheVar()).get()));
      } catch (SerialControlException ex) {MuiSystem.theErrorLog.post (this, ex);}

    } else if (source == btn_rawwrite || (source == ni_rawdata && vs.autoRiteReg != 0)) {
      try {
        // Writes live, since the null stream makes send use rs232 directly, bypassing the state
        // and camUploadState.
        send (null, ((RefInt)  ni_rawadrs.getTheVar()).get(), (short) ((RefInt)  ni_rawdata.getTheVar()).get());
      } catch (SerialControlException ex) {MuiSystem.theErrorLog.post (this, ex);}

    } else if (source == ni_rawdata || source == ni_rawadrs) {
      // register inputs without auto read/write do nothing
    } else {
      // Only MuiInput sources have a bound value to pull into the state before the superclass
      // handles the action.
      if (source instanceof MuiInput) {
    	  getMuiInput (source);
      }
      super.muiAction1 (source, arg1);
    }
  }



//------------------------------------------------------------------------------
  public void setState (SiliconVideoV403State state) {
//------------------------------------------------------------------------------
	if (this.state.equals (state)) return;
    // Returns early when the states are equal, so an unchanged state causes no update.
    state.copy (state, this.state);
    super.setCameraState (this.state);
  }

//------------------------------------------------------------------------------
  public SiliconVideoV403State getState () {
//------------------------------------------------------------------------------
	  return (SiliconVideoV403State) state.clone();
  }

  /**
   * Line period is (671+hBlank) clocks divided by the pixel clock; for example hBlank 100 at 50
   * gives 771/50 = 15.42, which callers divide by 1000 to get ms.
   */
  double infoLinePeriod (CameraState temp) {
	SiliconVideoV403State v = (SiliconVideoV403State)temp;
    int cpuClksPerLine = (671 + v.hBlank);
    return cpuClksPerLine/v.pixelClkFreq; 
  }
  
  /**
   * Frame rate is 1.0E6 over the line period times (aoiHeight+vBlank+1) lines, plus a tiny clock
   * term; for example 15.42 and 480+43+1 lines give 1.0E6/8080 = 123.8.
   */
  double infoFrameRate (CameraState temp) {
	SiliconVideoV403State v = (SiliconVideoV403State)temp;
    double linePeriod = infoLinePeriod (v);
    	int h = (v.aoiHeight <= 3) ? ((v.aoiHeight)|1) : v.aoiHeight;
	  return (1.0E6)/(linePeriod*(v.aoiHeight + v.vBlank + 1)) + (1.0E-6)/v.pixelClkFreq; 
  }
  
  
  /**
   * Returns frames per second from a frame time built in ms; exposure lines are counted the same
   * way as in camUploadState and setStateConstraints.
   */
  double infoFrameRateCorrected (CameraState temp) {
	SiliconVideoV403State v = (SiliconVideoV403State)temp;
	double linePeriod = infoLinePeriod (v)/1000.0;
	int lines = IntX.round (v.exposure/linePeriod);

	// In the mode listed as Master/Continuous/Sequential, exposure lines simply add to the plain
	// frame period computed by infoFrameRate.
	if (v.videoMode ==  IntX.CCC (109, 99, 101)) {
    	return 1000.0/(1000.0/infoFrameRate (v) + (lines)*linePeriod);
    }
	
    double frameRate;
    double frameTime = 0.001/v.pixelClkFreq;
    int frameExtra = 0;
    int frames = lines/502;
    lines %= 502;
    lines = Math.max (2, lines);
    lines = frames*502 + lines;
	// Otherwise the frame covers aoiHeight+vBlank+1 lines, plus any exposure past the AOI;
	// exposure equal to aoiHeight adds aoiHeight-1 lines, and each 502-line block adds 502 lines.
	if (lines < v.aoiHeight) {
    	frameExtra = v.aoiHeight + v.vBlank + 1;
    }
    if (lines > v.aoiHeight) {
    	frameExtra = v.aoiHeight + v.vBlank + 1 + (lines - v.aoiHeight - 1);
    }
    if (lines == v.aoiHeight) {
    	frameExtra = v.aoiHeight + v.vBlank + 1 + (v.aoiHeight -1);
    }
    if (frameExtra != 0) {
    	frameTime += linePeriod*frameExtra;
    }
    if (frames != 0) {
      frameTime += linePeriod*frames*(502);
    }
    frameRate = 1000.0/(frameTime);
  	return frameRate;
	  
  }

//------------------------------------------------------------------------------
  public SiliconVideoV403State getMinState (SiliconVideoV403State state) {
//------------------------------------------------------------------------------
	SiliconVideoV403State newState = new SiliconVideoV403State();
    // Minimum state takes exposure and pixel clock from the inputs' current constraints and all
    // gains from gainlist's first entry.
    newState.exposure = ((MoiConstraintDblTime) ni_exposure.getConstraints()).getMinValue();
    newState.gainrgb[0] = newState.gainrgb[1] = newState.gainrgb[2] = newState.gainrgb[3] = gainlist[0];
    newState.gaingang = gainlist[0];
    newState.pixelClkFreq = ((MoiConstraintDblFreq) ni_pixelClkFreq.getConstraints()).getMinValue();
    return newState;
  }

//------------------------------------------------------------------------------
  public SiliconVideoV403State getMaxState (SiliconVideoV403State state) {
//------------------------------------------------------------------------------
	SiliconVideoV403State newState = new SiliconVideoV403State();
    // Maximum state mirrors getMinState with the upper constraint values and gainlist's last
    // entry.
    newState.exposure = ((MoiConstraintDblTime) ni_exposure.getConstraints()).getMaxValue();
    newState.gainrgb[0] = newState.gainrgb[1] = newState.gainrgb[2] = newState.gainrgb[3] = gainlist[gainlist.length-1];
    newState.gaingang = gainlist[gainlist.length-1];
    newState.pixelClkFreq = ((MoiConstraintDblFreq) ni_pixelClkFreq.getConstraints()).getMaxValue();
    return newState;
  }

//------------------------------------------------------------------------------
  public SiliconVideoV403State getAtomState (SiliconVideoV403State state) {
//------------------------------------------------------------------------------
	SiliconVideoV403State newState = new SiliconVideoV403State();
    // The smallest exposure step is one line period in ms, and the smallest gain step is the gap
    // between gainlist's first two entries, 6.02 dB at range 10.
    newState.exposure = infoLinePeriod (state)/1000.0;
    newState.gainrgb[0] = newState.gainrgb[1] = newState.gainrgb[2] = newState.gainrgb[3] = (gainlist[1]-gainlist[0]);
    newState.gaingang = (gainlist[1]-gainlist[0]);
    return newState;
  }
  /**
   * Finds the gainlist entry nearest the given gain and returns the next one; for example 6.5 dB
   * at range 10 is nearest 6.02, so 9.54 is returned, while at the last entry the input comes back
   * unchanged.
   */
  private double incGain (double gain) {
	double value = gain;
	int pos = -1;
	double lastComparator = 99999;
	for (int i=0; i < gainlist.length; i++) {
		if (Math.abs (gainlist[i] - value) < lastComparator) {
			lastComparator = Math.abs (gainlist[i] - value);
			pos = i;
		}
	}
	if (pos != -1 && pos < gainlist.length -1) {
		return gainlist[pos+1];
	} else {
		return value;
	}
}

  /**
   * Same nearest-entry search as incGain, stepping down one entry; at the first entry the input
   * comes back unchanged.
   */
  private double decGain (double gain) {
	double value = gain;
	int pos = -1;
	double lastComparator = 99999;
	for (int i=0; i < gainlist.length; i++) {
		if (Math.abs (gainlist[i] - value) < lastComparator) {
			lastComparator = Math.abs (gainlist[i] - value);
			pos = i;
		}
	}
	if (pos != -1 && pos >= 1) {
		return gainlist[pos-1];
	} else {
		return value;
	}
}
//------------------------------------------------------------------------------
  public SiliconVideoV403State getIncState (SiliconVideoV403State v, int count) {
//------------------------------------------------------------------------------
	SiliconVideoV403State newState = (SiliconVideoV403State) v.clone();
	// The do-while steps at least once even when count is 0 or negative; the gang and each channel
	// step separately, so they can land on different entries.
	do {
		newState.gaingang = incGain (newState.gaingang);
	    newState.gainrgb[0] = incGain (newState.gainrgb[0]);
	    newState.gainrgb[1] = incGain (newState.gainrgb[1]);
	    newState.gainrgb[2] = incGain (newState.gainrgb[2]);
	    newState.gainrgb[3] = incGain (newState.gainrgb[3]);
	} while (-- count > 0);
	return newState;
  }

//------------------------------------------------------------------------------
  public SiliconVideoV403State getDecState (SiliconVideoV403State v, int count) {
//------------------------------------------------------------------------------
	SiliconVideoV403State newState = (SiliconVideoV403State) v.clone();
	// Mirrors getIncState, stepping every gain down by one gainlist entry per pass, with at least
	// one pass.
	do {
		newState.gaingang = decGain (newState.gaingang);
	    newState.gainrgb[0] = decGain (newState.gainrgb[0]);
	    newState.gainrgb[1] = decGain (newState.gainrgb[1]);
	    newState.gainrgb[2] = decGain (newState.gainrgb[2]);
	    newState.gainrgb[3] = decGain (newState.gainrgb[3]);
	} while (-- count > 0);
	return newState;
  }
  }
