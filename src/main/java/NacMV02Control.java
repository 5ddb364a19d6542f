/*
 * Builds a tabbed camera control panel whose inputs are bound to the fields of an NacMV02State,
 * and drives the camera over an RS-232 link through the hook methods of CameraControlRS232. Widget
 * changes flow from muiAction into the state through getMuiInput, are snapped and clamped by
 * setStateConstraints and setMuiConstraints, and are then sent as register writes by
 * camUploadState. camUploadState compares against the last uploaded state and resends only the
 * groups that changed. Every register write is split into an address byte and 6-bit data bytes;
 * when talking to the port directly, the camera must echo each byte inverted. Identification,
 * clock data and DAC defaults come from an EEPROM, read by bit-banging I2C lines through two
 * camera registers.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Besides the serial control hooks, this class supplies the I2cBitIO bit callbacks at the end of
 * the file. The I2cIO helper uses them to clock bytes in and out of the EEPROM.
 */
class NacMV02Control extends CameraControlRS232 implements I2cBitIO  {

   /**
    * Tab set; whether its current card is "Port" decides which face of flp_panexp is shown.
    */
   MuiCard card;
                        
   /**
    * Face false is an empty panel and face true is the exposure box; showAndTell and setMuiDisable
    * choose between them.
    */
   MuiFlip flp_panexp; // exposure box, hidden while the Port card is shown

   /**
    * lst_analoggain holds gain factors in hundredths (100 to 800) and is laid out only on the
    * HS512. lst_digitalgain holds dB steps (0 to 18), which on the HS1280 scale the effective
    * VREF1.
    */
   MuiListInput lst_analoggain, lst_digitalgain; 
   
   /**
    * AOI in pixels; setStateConstraints keeps horizontal values on multiples of WIDTHMOD and
    * vertical values on multiples of HEIGHTMOD.
    */
   MuiNumInput ni_aoiWidth, ni_aoiHeight, ni_aoiLeft, ni_aoiTop; 
	
   /**
    * Exposure and frame period are in milliseconds, sysClk is in MHz (scaled by 1.0E6 before use)
    * and linePeriod is in clock periods; the last two are only displayed.
    */
   MuiNumInput ni_exposure, ni_framePeriod, ni_sysClk, ni_linePeriod;
      
   MuiListInput lst_triggerMode, lst_triggerPolarity;
   
   /**
    * DAC voltages, each limited to 0..vrefCommon. ni_evclamp3 and ni_evref1 show values computed
    * in setStateConstraints and are never editable.
    */
   MuiNumInput ni_vref1, ni_vref2, ni_vref3, ni_vref14, ni_vln1, ni_vln2, ni_vlp, ni_vclamp3,
               ni_vtest, ni_vpixel, ni_vampref, ni_vcas, ni_vpglow, ni_vtxhigh, ni_v15, ni_v16,
               ni_evclamp3, ni_evref1;
	
   /**
    * Identification strings read from the EEPROM in camDownloadID; they are shown but never copied
    * back into the state.
    */
   MuiTextInput txt_model, txt_sensor, txt_colorfilter, txt_serialnumber, txt_firmware;
   
   
   /**
    * EEPROM access; each read1 call runs the i2c* callbacks of this object.
    */
   I2cIO i2c;
   
   
   /**
    * At most one flag is set, from the model string in the constructor. If the string holds
    * neither substring, both stay false.
    */
   boolean isHS512 = false;
   boolean isHS1280 = false;
   
   /**
    * Geometry and timing limits; these starting values equal the HS512 set, and the constructor
    * overwrites them before any widget uses them.
    */
   int MAXWIDTH = 512;
   int MAXHEIGHT = 512;
   int HEIGHTMOD = 2;
   int WIDTHMOD = 8;
   int MINRATE = 68;
   int MAXFPSFS = 2000;
   /**
    * Column offset added to both start and stop positions in camUploadState.
    */
   int MINSTARTPOS = 3;
   int NUMBEROFDACS = 14;
   int NUMBEROFDACSPERCHIP = 8;
   
   // maximum VREF of the DACs
   final double vrefCommon = 3.3;
   
	
   /**
    * Bit masks for the data byte while shifting a DAC word in xmtVref: chip select, clock and
    * serial data.
    */
   final int CR_DACS_CS    = 1;
   final int CR_DACS_CLOCK = 2;
   final int CR_DACS_DATA  = 4;
	
   /**
    * Register indexes. A wide value spans consecutive registers of 6 bits each, low bits first,
    * e.g. frame period in 0x1..0x3 and exposure in 0x4..0x6.
    */
   final int CR_MODE                    = 0x0;
   final int CR_FRAME_PERIOD            = 0x1;
   final int CR_EXPOSURE                = 0x4;
   final int CR_FRAME_START             = 0x7;
   final int CR_FRAME_STOP              = 0x9;
   final int CR_DATA_START              = 0xB;
   final int CR_DATA_STOP               = 0xD;
   final int CR_DACS                    = 0xF;
   final int CR_I2C_OUT                 = 0x10;
   final int CR_I2C_IN                  = 0x11;
      
   /**
    * Values written to CR_MODE. Only RESET, RESET_SENSOR, TRIG_DOCEXT and TRIG_DOCINV are used
    * here.
    */
   final int CR_COMMAND_RESET = 0x01;
   final int CR_COMMAND_RESET_SENSOR = 0x02;
   final int CR_COMMAND_TRIG_INT = 0x00;
   final int CR_COMMAND_TRIG_EXT_PROG = 0x04;
   final int CR_COMMAND_TRIG_EXT_LEVEL = 0x08;
   final int CR_COMMAND_TRIG_EXT_PERIOD = 0x0C;
   final int CR_COMMAND_TRIG_INV = 0x10;
   final int CR_COMMAND_TRIG_ASYNC = 0x20;
   final int CR_COMMAND_TRIG_DOCEXT = 0x4;
   final int CR_COMMAND_TRIG_DOCINV = 0x8;
	
   /**
    * Same bit positions that lastreg10 uses for I2C data and clock.
    */
   final int I2C_DATA = 1;
   final int I2C_CLOCK = 2;   
		
   /**
    * I2C device address handed to I2cIO.
    */
   final int EEPROM_ID = 0xA2;

            
   /**
    * Model detection must come before widget creation, because the AOI constraints are built from
    * MAXWIDTH, MAXHEIGHT, WIDTHMOD and HEIGHTMOD.
    */
   public NacMV02Control(
   	MuiInputee parent, 
   	NacMV02State s, 
   	SerialControlParms parms, 
   	String datatype, 
   	String model,
   	SerialControl sc,
   	int flags) {

      super(parent, s, datatype, parms, 14525, "NoFullUpDown,NoMinUpDown", sc); 
      
      // Needs only this object as the bit driver; no traffic happens until read1 is called.
      i2c = new I2cIO(this, EEPROM_ID, 0, 3);      

      // These serial settings always replace whatever the caller passed in parms, and are then
      // pushed into the port parameter widget.
      parms.bits = 8;
      parms.parity = 110;
      parms.stopbits = 10;
      parms.flow     = 0;
      pck_rs232parm.setParms(parms);

      
      // the initial state for each camera:
      
      if (model.indexOf("HS512") >= 0) {
         isHS512 = true;
         MAXWIDTH = 512;
         MAXHEIGHT = 512;
         HEIGHTMOD = 2;
         WIDTHMOD = 8;
         MINRATE = 68;
         MAXFPSFS = 2000;
         MINSTARTPOS = 3;
         NUMBEROFDACS = 14;
      }
      
      // HS1280 limits: for example, a full frame is 1280 by 1024, with width steps of 10 pixels.
      if (model.indexOf("HS1280") >= 0) {
         isHS1280 = true;
         MAXWIDTH = 1280;
         MAXHEIGHT = 1024;
         HEIGHTMOD = 2;
         WIDTHMOD = 10;
         MINRATE = 134;
         MAXFPSFS = 500;
         MINSTARTPOS = 4;
         NUMBEROFDACS = 10;
      }
      

      // ----- components -----

      MoiFrases frases = new MoiFrases(getClass());
      // Shared tip texts, each joined with seealso by two spaces.
      String seealso = "See the NAC camera's manual for more information.";
      String tip_id = "Identification, as reported by the camera.";
      String tip_mode = "Adjustment of the camera's operating mode.";
      String tip_status = "Status, as reported by the camera.";
      
      txt_model = new MuiTextInput(this, frases, "Model", new RefStringVar(s.model), MuiStyle.intWidth, false, 3); 
      txt_sensor = new MuiTextInput(this, frases, "Sensor", new RefStringVar(s.sensor), MuiStyle.intWidth, false, 3); 
      txt_colorfilter = new MuiTextInput(this, frases, "Color Filter", new RefStringVar(s.colorfilter), MuiStyle.intWidth, false, 3); 
      txt_serialnumber = new MuiTextInput(this, frases, "Serial No.", new RefStringVar(s.serialnumber), MuiStyle.intWidth, false, 3); 
      txt_firmware = new MuiTextInput(this, frases, "Firmware", new RefStringVar(s.firmware), MuiStyle.intWidth, false, 3);
      
      txt_model.setTip(frases, tip_id+"  "+seealso);
      txt_sensor.setTip(frases, tip_id+"  "+seealso);
      txt_colorfilter.setTip(frases, tip_id+"  "+seealso);
      txt_serialnumber.setTip(frases, tip_id+"  "+seealso);
      txt_firmware.setTip(frases, tip_id+"  "+seealso);

      // Width and left bound their increment step to WIDTHMOD, while height and top step by 10
      // even though their grid is HEIGHTMOD.
      ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width", null, new RefIntVar(s.aoiWidth),
      	new MoiConstraintLongMod(WIDTHMOD, MAXWIDTH, WIDTHMOD), new MoiStrLong(10), 
      	new MoiIncDecLong(WIDTHMOD), MuiStyle.intWidth, -1069481984); 
      ni_aoiWidth.setTip(frases, tip_mode+"  "+seealso);     

      ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height", null, new RefIntVar(s.aoiHeight),
      	new MoiConstraintLongMod(HEIGHTMOD, MAXHEIGHT, HEIGHTMOD), new MoiStrLong(10), 
      	new MoiIncDecLong(10L), MuiStyle.intWidth, -1069481984); 
      ni_aoiHeight.setTip(frases, tip_mode+"  "+seealso);     
      
      // The top limit MAXHEIGHT-HEIGHTMOD leaves room for the smallest height, e.g. 510 on the
      // HS512. Left does the same with width, e.g. 504.
      ni_aoiTop = new MuiNumInput(this, frases, "AOI Top", null, new RefIntVar(s.aoiTop),
      	new MoiConstraintLongMod(0L, MAXHEIGHT-HEIGHTMOD, HEIGHTMOD), new MoiStrLong(10), 
      	new MoiIncDecLong(10L), MuiStyle.intWidth, -1069481984); 
      ni_aoiTop.setTip(frases, tip_mode+"  "+seealso);     

      ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left", null, new RefIntVar(s.aoiLeft),
      	new MoiConstraintLongMod(0L, MAXWIDTH-WIDTHMOD, WIDTHMOD), new MoiStrLong(10), 
      	new MoiIncDecLong(WIDTHMOD), MuiStyle.intWidth, -1069481984); 
      ni_aoiLeft.setTip(frases, tip_mode+"  "+seealso);     
							
      // Selected item values (100..800) are stored in state.analoggain; camUploadState maps them
      // to register codes.
      lst_analoggain = new MuiListInput(this, new RefIntVar(s.analoggain), frases, "Digital Gain", MuiStyle.intWidth, true, 0);
      lst_analoggain.addItem(frases, "1.00", 100);
      lst_analoggain.addItem(frases, "1.33", 133);
      lst_analoggain.addItem(frases, "2.00", 200);
      lst_analoggain.addItem(frases, "4.00", 400);
      lst_analoggain.addItem(frases, "8.00", 800);
      lst_analoggain.fixVar();
      lst_analoggain.setTip(frases, tip_mode+"  "+seealso); 

      // Items carry dB values, which setStateConstraints uses directly as switch cases.
      lst_digitalgain = new MuiListInput(this, new RefIntVar(s.digitalgain), frases, "Analog Gain", MuiStyle.intWidth, true, 0);
      lst_digitalgain.addItem(frases, "0 dB", 0);
      lst_digitalgain.addItem(frases, "6 dB", 6);
      lst_digitalgain.addItem(frases, "12 dB", 12);
      lst_digitalgain.addItem(frases, "18 dB", 18);
      lst_digitalgain.fixVar();
      lst_digitalgain.setTip(frases, tip_mode+"  "+seealso); 

      // The range set here is provisional; setMuiConstraints replaces it using the clock and line
      // data.
      ni_exposure = new MuiNumInput(this, frases, "Exposure", null, new RefDblVar(s.exposure),
      	new MoiConstraintDblTime(0.0, 2.0, 'i', 2000), 
      	new MoiStrDblTime(102, 1, MuiStyle.intWidth, 3, 2, 2),
      	new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088); 
      ni_exposure.setTip(frases, tip_mode+"  "+seealso); 
      
      ni_framePeriod = new MuiNumInput(this, frases, "Frame Period", null, new RefDblVar(s.framePeriod),
      	new MoiConstraintDblTime(0.0, 2.0, 'i', 2000),
      	new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131079, 131072, 2),
      	new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088); 
      ni_framePeriod.setTip(frases, tip_mode+"  "+seealso); 

      // No constraint and no increment object, so this field is display only.
      ni_sysClk = new MuiNumInput(this, frases, "System Clock", null, new RefDblVar(s.sysClk), null,
         new MoiStrDblFreq(102, 2, MuiStyle.intWidth, 1572864, 1048576, 1048576),
         null, MuiStyle.intWidth, -1069547520); 
      ni_sysClk.setTip(frases, tip_id+"  "+seealso);
			
      ni_linePeriod = new MuiNumInput(this, frases, "Line Period", null, new RefDblVar(s.linePeriod), null,
         new MoiStrDbl(102, 2, MuiStyle.intWidth), 
         null, MuiStyle.intWidth, -732954624);
      ni_linePeriod.setUnits(frases, "clocks"); 
      ni_linePeriod.setTip(frases, tip_id+"  "+seealso);

      // Modes are stored as the character codes 'f' and 't'. setMuiDisable and camUploadState
      // compare against those codes, so the item values and those comparisons must change
      // together.
      lst_triggerMode = new MuiListInput(this, new RefIntVar(s.triggerMode), frases, "Trigger Mode", MuiStyle.intWidth, true, 0);
      lst_triggerMode.addItem(frases, "Int. Trigger", 'f'); // f for free running
      lst_triggerMode.addItem(frases, "Ext. Trigger", 't'); // t for trigger
      lst_triggerMode.fixVar();
      lst_triggerMode.setTip(frases, tip_mode+"  "+seealso); 
      
      // Stored as '+' or '-'; '-' sets the invert bit in the mode register.
      lst_triggerPolarity = new MuiListInput(this, new RefIntVar(s.triggerPolarity), frases, "Trigger Polarity", MuiStyle.intWidth, true, 0);
      lst_triggerPolarity.addItem(frases, "Rising Edge", '+');
      lst_triggerPolarity.addItem(frases, "Falling Edge", '-');
      lst_triggerPolarity.fixVar();
      lst_triggerPolarity.setTip(frases, tip_mode+"  "+seealso); 

      // Every DAC input shares the range 0..vrefCommon and a 0.1 V step. That range keeps the
      // 10-bit code built in xmtVref within 1023.
      ni_vref1 = new MuiNumInput(this, frases, "V ref 1", null, new RefDblVar(s.vref1), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vref2 = new MuiNumInput(this, frases, "V ref 2", null, new RefDblVar(s.vref2), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vref3 = new MuiNumInput(this, frases, "V ref 3", null, new RefDblVar(s.vref3), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vln1 = new MuiNumInput(this, frases, "V ln 1", null, new RefDblVar(s.vln1), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vln2 = new MuiNumInput(this, frases, "V ln 2", null, new RefDblVar(s.vln2), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vlp = new MuiNumInput(this, frases, "V lp", null, new RefDblVar(s.vlp), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vclamp3 = new MuiNumInput(this, frases, "V clamp 3", null, new RefDblVar(s.vclamp3), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vref14 = new MuiNumInput(this, frases, "V ref 1/4", null, new RefDblVar(s.vref14), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vtest = new MuiNumInput(this, frases, "V test", null, new RefDblVar(s.vtest), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vpixel = new MuiNumInput(this, frases, "V pixel", null, new RefDblVar(s.vpixel), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vampref = new MuiNumInput(this, frases, "V amp ref", null, new RefDblVar(s.vampref), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vcas = new MuiNumInput(this, frases, "V cas", null, new RefDblVar(s.vcas), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vpglow = new MuiNumInput(this, frases, "V pg low", null, new RefDblVar(s.vpglow), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_vtxhigh = new MuiNumInput(this, frases, "V tx high", null, new RefDblVar(s.vtxhigh), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_v15 = new MuiNumInput(this, frases, "V #15", null, new RefDblVar(s.v15), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_v16 = new MuiNumInput(this, frases, "V #16", null, new RefDblVar(s.v16), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 

      // Computed outputs; setMuiDisable keeps both inactive.
      ni_evclamp3 = new MuiNumInput(this, frases, "Effective V clamp 3", null, new RefDblVar(s.evclamp3), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      ni_evref1 = new MuiNumInput(this, frases, "Effective V ref 1", null, new RefDblVar(s.evref1), new MoiConstraintDbl(0, vrefCommon), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984); 
      
      ni_evclamp3.setUnits(frases, "V.");
      ni_evref1.setUnits(frases, "V.");

      ni_vref1.setUnits(frases, "V.");
      ni_vref2.setUnits(frases, "V.");
      ni_vref3.setUnits(frases, "V.");
      ni_vref14.setUnits(frases, "V.");

      ni_vln1.setUnits(frases, "V.");
      ni_vln2.setUnits(frases, "V.");
      ni_vlp.setUnits(frases, "V.");
      ni_vclamp3.setUnits(frases, "V.");
      
      ni_vtest.setUnits(frases, "V.");
      ni_vpixel.setUnits(frases, "V.");
      ni_vampref.setUnits(frases, "V.");
      ni_vcas.setUnits(frases, "V.");

      ni_vpglow.setUnits(frases, "V.");
      ni_vtxhigh.setUnits(frases, "V.");
      ni_v15.setUnits(frases, "V.");
      ni_v16.setUnits(frases, "V.");



      ni_evclamp3.setTip(frases, tip_mode+"  "+seealso);
      ni_evref1.setTip(frases, tip_mode+"  "+seealso);

      ni_vref1.setTip(frases, tip_mode+"  "+seealso);
      ni_vref2.setTip(frases, tip_mode+"  "+seealso);
      ni_vref3.setTip(frases, tip_mode+"  "+seealso);
      ni_vref14.setTip(frases, tip_mode+"  "+seealso);

      ni_vln1.setTip(frases, tip_mode+"  "+seealso);
      ni_vln2.setTip(frases, tip_mode+"  "+seealso);
      ni_vlp.setTip(frases, tip_mode+"  "+seealso);
      ni_vclamp3.setTip(frases, tip_mode+"  "+seealso);
      
      ni_vtest.setTip(frases, tip_mode+"  "+seealso);
      ni_vpixel.setTip(frases, tip_mode+"  "+seealso);
      ni_vampref.setTip(frases, tip_mode+"  "+seealso);
      ni_vcas.setTip(frases, tip_mode+"  "+seealso);

      ni_vpglow.setTip(frases, tip_mode+"  "+seealso);
      ni_vtxhigh.setTip(frases, tip_mode+"  "+seealso);
      ni_v15.setTip(frases, tip_mode+"  "+seealso);
      ni_v16.setTip(frases, tip_mode+"  "+seealso);

      
      btn_reset = new MuiButton(this, frases, "Reset Camera", MuiStyle.intWidth, 72);
      btn_reset.setTip(frases, tip_mode+"  "+seealso);
      
      // Index 0 of each button array matches the case 0 branches of camStatePreset and camPreset.
      btn_statePresets[0] = new CameraControlPanel.StatePresetsButton(0, this, frases, "Set Default Vref: from Spec.", 0, 64);
      btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, frases, "Set Default Vref: from Eeprom", 0, 64);
      
      // Wired to camCommand, which sends a sensor reset whatever command number it receives.
      btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frases, "Reset Sensor", MuiStyle.intWidth, 72);
      btn_camCommand[0].setTip(frases, tip_mode+"  "+seealso);   
      
      // The order matters: current widget values are copied into the state first, then snapped,
      // and setMuiConstraints last, because it reads aoiHeight, sysClk and linePeriod from the
      // state.
      getMuiInput(s, null);
      setStateConstraints(null, s);
      setMuiConstraints(null, s);


      // layout   --------------------------------------------
      
      MuiPanel pan_comm = new MuiPanel(new GridBagLayout());
      // The Port card collects the serial settings and the logging and export controls held by the
      // base class.
      AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
      AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
      AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
      AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

      
      // Exposure and frame period live outside the cards, in the flip below the tab set, each
      // followed by its scroll control.
      MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
      
      AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, ni_exposure);
      AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot());
      AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, ni_framePeriod);
      AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, ni_framePeriod.getScrollPot());
      
      MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);
      AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerPolarity);
      AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0]);
      
      MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
      // Analog gain is offered only on the HS512, while digital gain is added for every model.
      if (isHS512) {
         AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, lst_analoggain);
      }
      if (!isHS1280) {
      }
      AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, lst_digitalgain);

      MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
      AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
      AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
      AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);


      MuiPanel pan_vref = new MuiPanel(new GridBagLayout());

      // The effective values head the panel, followed by the editable DAC voltages and the two
      // preset buttons.
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_evref1, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_evclamp3);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vref1);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vref2);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vref3);

      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vref14);

      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vln1);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vln2);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vlp);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vclamp3);

      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vtest);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vpixel);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vampref);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vcas);
      
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vpglow);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vtxhigh);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_statePresets[0]);
      AwtX.gridBagAdd(pan_vref, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0]);
      
      // Clock, line period and identification, all display only.
      MuiPanel pan_info = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sysClk);
      AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linePeriod);
      AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
      AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sensor);
      AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_colorfilter);
      AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serialnumber);
      AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);

      MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
      if (btn_save != null) AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_save);
      if (btn_load != null) AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_load);

      // Card index 0 is "Port", the card that harvestCameraSettings skips. The Misc card exists
      // only when a save or load button was created.
      card = new MuiCard(this, 589824);
      card.addCard(frases, "Port", "CamPort", pan_comm, "Communication");
      card.addCard(frases, "Gain", "CamGain", pan_gain, "Gain");
      card.addCard(frases, "Mode", "CamMode", pan_mode, "Mode & Timing");
      card.addCard(frases, "AOI", "CamAOI", pan_aoi, "Area of Interest");
      if (btn_save != null || btn_load != null)
      	card.addCard(frases, "Misc", "CamMisc", pan_misc, "Miscellaneous"); // load/save
      card.addCard(frases, "Info", "CamInfo", pan_info, "Information");
      card.addCard(frases, "V Ref", "CamVRef", new MuiScrollPanel(pan_vref, 0, 3), "V Ref");

      // Starts on face false; the face is switched once the port is open and another card is
      // shown.
      flp_panexp = new MuiFlip();
      flp_panexp.addFlip(false, new MuiPanel());
      flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", pan_exposure, 3407872, 0.5));
      
      // Tabs go on top, the exposure box in the middle and the status box at the bottom.
      swingSetLayout(new BorderLayout());
      swingAdd("North", card);
      swingAdd("Center", flp_panexp);
      swingAdd("South", new MuiBox1(pan_status, 3407872)); 
      
      // With bit 0x2000 of flags set, the port is not opened here and showAndTell is left
      // to the caller.
      if ((flags&NOSHOWANDTELL)==0) 
         showAndTell();

   } // end of constructor

   
   
   // ----------------------------------------------------
   // ----------------------------------------------------
   // start of methods
   // ----------------------------------------------------
   // ----------------------------------------------------

   public void showAndTell() {
    	// Widget enabling is refreshed before the port opens. After a successful open, or in
    	// offline mode, a panel still on "Port" jumps to "Gain" and shows the exposure box. An
    	// IllegalArgumentException from the card lookup is ignored.
    	setMuiDisable(state);
    	rs232open(true);
    	try {
    		if (isChannelOpenOrOffline() && (card.getCurrentCardName().equals("Port"))) {
	   		card.setCard("Gain");
		  		flp_panexp.setFlip(true);
    		}
    	} catch (IllegalArgumentException e) {}
   }
   
   // harvest the camera settings of the exposure box and of every card after the first
   @Override
   protected void harvestCameraSettings(RefString rs, Object[] params) {
   	snapSettings(rs, params, flp_panexp);
   	// The loop has no bound; it ends only when getCardComponent throws for the first missing
   	// index.
   	for (int k = 1; true; ++k) {
	   	try {
   			snapSettings(rs, params, card.getCardComponent(k));
   		} catch (IllegalArgumentException e)
   			{ return; } // card does not exist
   	}
   }
      
   @Override
   protected void setMuiDisable(CameraState s) {
      // b is true when the channel is open or the panel is offline; every editable input follows
      // it.
      NacMV02State ss = (NacMV02State)s;
      
      boolean b = isChannelOpenOrOffline();
      isChannelOpen();

   	// The text fields are never editable; only the second argument of setActive follows b.
   	txt_model.setActive(false, b ? 3 : 0);
   	txt_sensor.setActive(false, b ? 3 : 0);
   	txt_colorfilter.setActive(false, b ? 3 : 0);
   	txt_serialnumber.setActive(false, b ? 3 : 0);
   	txt_firmware.setActive(false, b ? 3 : 0);

		
      ni_aoiWidth.setActive(b, 0);
      ni_aoiHeight.setActive(b, 0);
      ni_aoiLeft.setActive(b, 0);
      ni_aoiTop.setActive(b, 0);
      ni_exposure.setActive(b, 0);
      // Frame period is editable only with the internal trigger ('f'), e.g. it greys out as soon
      // as 't' is chosen.
      ni_framePeriod.setActive((b && (ss.triggerMode=='f')), 0);

      // The second call decides the final state, so the clock and line period are shown but never
      // editable.
      ni_sysClk.setActive(b, 0);
      ni_sysClk.setActive(false, b ? 3 : 0);
      
      ni_linePeriod.setActive(b, 0);
      ni_linePeriod.setActive(false, b ? 3 : 0);
   
      lst_analoggain.setActive(b, 0);
      lst_digitalgain.setActive(b, 0);
      
      lst_triggerMode.setActive(b, 0);
      // Polarity is editable only with the external trigger ('t').
      lst_triggerPolarity.setActive(b && (ss.triggerMode=='t'), 0);
		
      ni_evclamp3.setActive(false, b ? 3 : 0);
      ni_evref1.setActive(false, b ? 3 : 0);

      ni_vref1.setActive(b, 0);
      ni_vref2.setActive(b, 0);
      ni_vref3.setActive(b, 0);
      ni_vref14.setActive(b, 0);

      ni_vln1.setActive(b, 0);
      ni_vln2.setActive(b, 0);
      ni_vlp.setActive(b, 0);
      ni_vclamp3.setActive(b, 0);
      
      ni_vtest.setActive(b, 0);
      ni_vpixel.setActive(b, 0);
      ni_vampref.setActive(b, 0);
      ni_vcas.setActive(b, 0);

      ni_vpglow.setActive(b, 0);
      ni_vtxhigh.setActive(b, 0);
      ni_v15.setActive(b, 0);
      ni_v16.setActive(b, 0);

      btn_statePresets[0].setActive(b, 0);
      btn_camPresets[0].setActive(b, 0);
      
      btn_camCommand[0].setActive(b, 0);
      
      // Shows the exposure box on every card except "Port"; a missing card name is ignored.
      try {flp_panexp.setFlip(! card.getCurrentCardName().equals("Port"));} catch (IllegalArgumentException ex) {}
      
      super.setMuiDisable(ss);
   }

   
   @Override
   protected void getMuiInput(CameraState s, Object child) {
   
      // Copies every editable widget variable into the state, including the two effective values.
      // The identification strings are left alone because they come only from the camera.
      NacMV02State ss = (NacMV02State)s;

    	ss.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
      ss.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
      ss.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
      ss.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
      ss.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
      ss.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();
      ss.sysClk = ((RefDbl)ni_sysClk.getTheVar()).get();
      ss.linePeriod = ((RefDbl)ni_linePeriod.getTheVar()).get();
      
       ss.evclamp3 = ((RefDbl)ni_evclamp3.getTheVar()).get();
       ss.evref1 = ((RefDbl)ni_evref1.getTheVar()).get();

       ss.vref1 = ((RefDbl)ni_vref1.getTheVar()).get();
       ss.vref2 = ((RefDbl)ni_vref2.getTheVar()).get();
       ss.vref3 = ((RefDbl)ni_vref3.getTheVar()).get();
       ss.vref14 = ((RefDbl)ni_vref14.getTheVar()).get();

       ss.vln1 = ((RefDbl)ni_vln1.getTheVar()).get();
       ss.vln2 = ((RefDbl)ni_vln2.getTheVar()).get();
       ss.vlp = ((RefDbl)ni_vlp.getTheVar()).get();
       ss.vclamp3 = ((RefDbl)ni_vclamp3.getTheVar()).get();

       ss.vtest = ((RefDbl)ni_vtest.getTheVar()).get();
       ss.vpixel = ((RefDbl)ni_vpixel.getTheVar()).get();
       ss.vampref = ((RefDbl)ni_vampref.getTheVar()).get();
       ss.vcas = ((RefDbl)ni_vcas.getTheVar()).get();

       ss.vpglow = ((RefDbl)ni_vpglow.getTheVar()).get();
       ss.vtxhigh = ((RefDbl)ni_vtxhigh.getTheVar()).get();
       ss.v15 = ((RefDbl)ni_v15.getTheVar()).get();
       ss.v16 = ((RefDbl)ni_v16.getTheVar()).get();
      
      // The list inputs hold plain int variables, so no cast is needed here.
      ss.analoggain = lst_analoggain.getTheVar().get();
      ss.digitalgain = lst_digitalgain.getTheVar().get();

      ss.triggerMode = lst_triggerMode.getTheVar().get();
      ss.triggerPolarity = lst_triggerPolarity.getTheVar().get();
   
      super.getMuiInput(s, child);
   
   }

   
   @Override
   protected void setMuiInput(CameraState s) {
   	// The reverse of getMuiInput, pushing state values into the widgets, this time including the
   	// identification strings.
   	NacMV02State ss = (NacMV02State)s;

   	txt_model.updateVar(ss.model);
      txt_sensor.updateVar(ss.sensor);
      txt_colorfilter.updateVar(ss.colorfilter);
   	txt_serialnumber.updateVar(ss.serialnumber);
   	txt_firmware.updateVar(ss.firmware);

		
	   ni_aoiWidth.updateVar(ss.aoiWidth);
	   ni_aoiHeight.updateVar(ss.aoiHeight);
	   ni_aoiLeft.updateVar(ss.aoiLeft);
	   ni_aoiTop.updateVar(ss.aoiTop);
   	ni_exposure.updateVar(ss.exposure);
   	ni_framePeriod.updateVar(ss.framePeriod);
   	ni_sysClk.updateVar(ss.sysClk);
   	ni_linePeriod.updateVar(ss.linePeriod);
   	lst_analoggain.updateVar(ss.analoggain);
   	lst_digitalgain.updateVar(ss.digitalgain);
   	lst_triggerMode.updateVar(ss.triggerMode);
   	lst_triggerPolarity.updateVar(ss.triggerPolarity);
   	
   	ni_evclamp3.updateVar(ss.evclamp3);
   	ni_evref1.updateVar(ss.evref1);

   	ni_vref1.updateVar(ss.vref1);
   	ni_vref2.updateVar(ss.vref2);
   	ni_vref3.updateVar(ss.vref3);
   	ni_vref14.updateVar(ss.vref14);

   	ni_vln1.updateVar(ss.vln1);
   	ni_vln2.updateVar(ss.vln2);
   	ni_vlp.updateVar(ss.vlp);
   	ni_vclamp3.updateVar(ss.vclamp3);
   	
   	ni_vtest.updateVar(ss.vtest);
   	ni_vpixel.updateVar(ss.vpixel);
   	ni_vampref.updateVar(ss.vampref);
   	ni_vcas.updateVar(ss.vcas);

   	ni_vpglow.updateVar(ss.vpglow);
   	ni_vtxhigh.updateVar(ss.vtxhigh);
   	ni_v15.updateVar(ss.v15);
   	ni_v16.updateVar(ss.v16);
   	
   	super.setMuiInput(s);
   }

   @Override
   protected void setStateConstraints(Object var, CameraState s) {

   	NacMV02State ss = (NacMV02State)s;
   	
   	
   	// Worked case on the HS512 with width 496, where the user sets left to 100. Pass 0 snaps left
   	// to 96; since 96+496=592>512 and the left input changed, width becomes 416. Pass 1 finds
   	// nothing to change.
   	for (int k = 0; k < 2; ++k) {            // second pass enforces all limits regardless of the changed input
	       // snap to legal:      
  	    ss.aoiWidth = WIDTHMOD*(ss.aoiWidth/WIDTHMOD);
		   ss.aoiLeft = WIDTHMOD*(ss.aoiLeft/WIDTHMOD);
		
	       ss.aoiHeight = HEIGHTMOD*(ss.aoiHeight/HEIGHTMOD);
	       ss.aoiTop = HEIGHTMOD*(ss.aoiTop/HEIGHTMOD);

	       // minimum sizes
	   	 ss.aoiWidth = Math.max(ss.aoiWidth, WIDTHMOD);
	       ss.aoiHeight = Math.max(ss.aoiHeight, HEIGHTMOD);
	       	
	       // intended 'set' action:
	       if (var == ni_aoiTop || k > 0)
	          if (ss.aoiTop + ss.aoiHeight > MAXHEIGHT) 
	          		ss.aoiHeight = MAXHEIGHT - ss.aoiTop;

	       // When height itself changed, top moves up instead of height shrinking. For example,
	       // top 400 and height 200 on a 512-high sensor give top 312.
	       if (var == ni_aoiHeight || k > 0)
	          if (ss.aoiTop + ss.aoiHeight > MAXHEIGHT) 
	             ss.aoiTop = MAXHEIGHT - ss.aoiHeight;

	       // When left changed, width shrinks to fit. When width changed (next block), left moves
	       // instead.
	       if (var == ni_aoiLeft || k > 0)
	          if (ss.aoiLeft + ss.aoiWidth > MAXWIDTH) 
	             ss.aoiWidth = MAXWIDTH - ss.aoiLeft;

	       if (var == ni_aoiWidth || k > 0)
	          if (ss.aoiLeft + ss.aoiWidth > MAXWIDTH) 
	          	ss.aoiLeft = MAXWIDTH - ss.aoiWidth;
	}

   // reduced effective VREF1 and VCLAMP3 when running with a digitalgain above 0 dB
   if (isHS1280) {
      // On the HS1280, evref1 scales vref1 by gain, e.g. vref1 2.0 V at 12 dB gives 0.8 V. A gain
      // value outside these cases leaves evref1 unchanged.
      switch (ss.digitalgain) {
         case 0: ss.evref1 = ss.vref1 * 1.0; break;
         case 6: ss.evref1 = ss.vref1 * 0.7; break;
         case 12: ss.evref1 = ss.vref1 * 0.4; break;
         case 18: ss.evref1 = ss.vref1 * 0.2; break;
      }
      // evclamp3 follows evref1 alone on the HS1280, so vclamp3 has no effect there; 0.8 V gives
      // 0.2 V.
      ss.evclamp3 = ss.evref1 / 4.0;
   } else {
      // Every other model passes the entered values through unchanged.
      ss.evref1 = ss.vref1;
      ss.evclamp3 = ss.vclamp3;
   }
      
   super.setStateConstraints(var, ss);
   }   
   
   @Override
   protected void setMuiConstraints(Object var, CameraState s) {

   	// HS512 example with sysClk 80 MHz, linePeriod 68 clocks and aoiHeight 512. The maximum frame
   	// rate is 80e6/(68*513) ≈ 2293 Hz, so the minimum frame period is ≈ 0.436 ms. The maximum is
   	// 68*0x3FFF/80e6 s ≈ 13.93 ms.
   	NacMV02State ss = (NacMV02State)s;

    // frame period
   	double maxLinecl = ss.sysClk * 1.0E6 / (ss.linePeriod * (ss.aoiHeight + 1)); // frame rate (Hz)
   	// framePeriod maximum = 0x3FFF * linePeriod in clock periods
   	double maxFramePeriod = 1000.0 / (ss.sysClk * 1.0E6 / (ss.linePeriod * 0x3FFF)); // convert to ms here
   	double minFramePeriod = 1000.0 / maxLinecl;
   	ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(minFramePeriod, maxFramePeriod, 'i', 2000));
   	// The upper clamp is applied last, so if min exceeds max the result is maxFramePeriod.
   	ss.framePeriod = Math.min(maxFramePeriod, Math.max(minFramePeriod, ss.framePeriod)); // limit

    // exposure
   	// exposure minimum = one line period, maximum = framePeriod less one line period
   	double minExposure = ss.linePeriod * 1000.0 / (ss.sysClk * 1.0E6);
   	// Must follow the frame period clamp above, because the exposure ceiling uses the clamped
   	// value. With the example figures, minExposure is 0.00085 ms.
   	double maxExposure = ss.framePeriod - minExposure;
   	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minExposure, maxExposure, 'i', 2000));
   	ss.exposure = Math.min(maxExposure, Math.max(minExposure, ss.exposure)); // limit
   	
		
      super.setMuiConstraints(var, ss);
   }

   
   @Override
   protected int camCommand(OutputStream stream, CameraState s, int command) throws SerialControlException {
      // Pulses the sensor reset bit, then writes 0 to the mode register, which also clears the
      // trigger bits until the next mode write in camUploadState.
      xmt(stream, CR_MODE, CR_COMMAND_RESET_SENSOR);
      xmt(stream, CR_MODE, 0);
      return 100;
   }

   @Override
   protected void camResetToState(CameraState s) throws SerialControlException {
      // The same reset pulse is used for the whole camera, with the reset bit cleared immediately
      // afterwards.
      xmt(null, CR_MODE, CR_COMMAND_RESET);
      xmt(null, CR_MODE, 0); // clear the reset bit
   }

   @Override
   protected void camReset(boolean hard) throws SerialControlException {
      // A failure of the first reset write is ignored. The repeated write and the clear must
      // succeed, or their exception propagates before the base reset runs.
      try {
         xmt(null, CR_MODE, CR_COMMAND_RESET);
      } catch (SerialControlException e) {
      }
      xmt(null, CR_MODE, CR_COMMAND_RESET);
      xmt(null, CR_MODE, 0); // clear the reset bit
      super.camReset(hard);
   }

   @Override
   protected void camInit(OutputStream stream, boolean power) throws SerialControlException {
      super.camInit(stream, power);
   }

   @Override
   protected void camDownloadID(CameraState s) throws SerialControlException {
   	// Strings are blanked first, so a failed read leaves each field not yet read empty rather than
   	// stale. Each field is assigned only after all of its bytes are read.
   	NacMV02State ss = (NacMV02State)s;

      ss.model = "";
      ss.sensor = "";
      ss.colorfilter = "";
      ss.serialnumber = "";
      ss.firmware = "";

  
      // defaults, used when the EEPROM gives no values
      if (isHS512) {
         // Model defaults for clock and line period, kept whenever the EEPROM read or parse below
         // fails.
         ss.sysClk = 80.000;
         ss.linePeriod = 68.0; 
      }
      
      if (isHS1280) {
         ss.sysClk = 68.675;
         ss.linePeriod = 134.0; 
      }
  
      // identification from the EEPROM
   	try {
   		byte[] buf;
   		
         // EEPROM layout used here: model at 0..4, sensor at 5..6, colour filter at 7, serial
         // number at 10..13 and firmware at 14..19. Bytes 8 and 9 are skipped.
         buf = new byte[5];
   		for (int i = 0; i < buf.length; i++)
   			buf[i] = (byte)i2c.read1(0 + i);
      	// Converted with the platform default charset.
      	ss.model = new String(buf);
   		

         buf = new byte[2];
   		for (int i = 0; i < buf.length; i++)
   			buf[i] = (byte)i2c.read1(5 + i);
      	ss.sensor = new String(buf);
   	
         buf = new byte[1];
   		for (int i = 0; i < buf.length; i++)
   			buf[i] = (byte)i2c.read1(7 + i);
      	ss.colorfilter = new String(buf);
   		
   		buf = new byte[4];
   		for (int i = 0; i < buf.length; i++)
   			buf[i] = (byte)i2c.read1(10 + i);
      	ss.serialnumber = new String(buf);

   		buf = new byte[6];
   		for (int i = 0; i < buf.length; i++)
   			buf[i] = (byte)i2c.read1(14 + i);
      	// Six firmware bytes become three 2-character groups joined by '/'.
      	ss.firmware = (new String(buf, 0, 2)) + "/" + (new String(buf, 2, 2)) + "/" + (new String(buf, 4, 2));

   	} catch (Exception e) {
   		// Port errors abort the download; any other failure is only logged, and the defaults stay
   		// in place.
   		if (e instanceof SerialControlException)
   			throw (SerialControlException)e;
   		
   		MuiSystem.theErrorLog.post(this, e);
   	}

      // Five ASCII digits in kHz at 0x14..0x18, e.g. "80000" gives 80.0 MHz.
      byte[] sysE = new byte[5];
		try {
	   	for (int i = 0; i < sysE.length; i++)
		   	sysE[i] = (byte)i2c.read1(0x14 + i);
	      ss.sysClk = Integer.parseInt(new String(sysE)) / 1000.0;
	      
      } catch (Exception e) {
   		if (e instanceof SerialControlException)
   			throw (SerialControlException)e;
   		// A parse failure is logged twice, once wrapped as a bad response showing the raw text,
   		// then as the original exception.
   		if (e instanceof NumberFormatException)
   			MuiSystem.theErrorLog.post(this, new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "EEPROM SysClk", new String(sysE))));
   		
   		MuiSystem.theErrorLog.post(this, e);
   	}

      // Five ASCII digits in hundredths of a clock at 0x19..0x1D, e.g. "06800" gives 68.0 clocks.
      byte[] lineE = new byte[5];
		try {
	   	for (int i = 0; i < lineE.length; i++)
		   	lineE[i] = (byte)i2c.read1(0x19 + i);
	      ss.linePeriod = Integer.parseInt(new String(lineE)) / 100.0;
	      
      } catch (Exception e) {
   		if (e instanceof SerialControlException)
   			throw (SerialControlException)e;
   		if (e instanceof NumberFormatException)
   			MuiSystem.theErrorLog.post(this, new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "EEPROM MinRate", new String(lineE))));
   		
   		MuiSystem.theErrorLog.post(this, e);
   	}
   		    	
      
      super.camDownloadID(ss);
   }

   
	// preset 0: read the VREF defaults from the EEPROM
	@Override
	protected void camPreset(OutputStream stream, CameraState s, int preset) throws SerialControlException {
   	// Ignores the stream argument; every read goes through the I2C bit callbacks. Preset numbers
   	// other than 0 do nothing.
   	NacMV02State ss = (NacMV02State)s;


      switch (preset) {
         case 0:
            // 56 bytes from 0x1E hold fourteen 4-digit fields; v15 and v16 are not among them and
            // keep their values.
            byte[] v = new byte[56];
    		   try {
        		   for (int i = 0; i < v.length; i++)
		   	      v[i] = (byte)i2c.read1(0x1E + i);
			   
			   // four ASCII digits per value, in millivolts
			   ss.vref1 = Integer.parseInt(new String(v, 0, 4)) / 1000.0;
			   // Each field is in millivolts, e.g. "1650" gives 1.65 V.
			   ss.vref2 = Integer.parseInt(new String(v, 4, 4)) / 1000.0;
			   ss.vref3 = Integer.parseInt(new String(v, 8, 4)) / 1000.0;
			   ss.vref14 = Integer.parseInt(new String(v, 12, 4)) / 1000.0;
				   
			   ss.vln1 = Integer.parseInt(new String(v, 16, 4)) / 1000.0;
			   ss.vln2 = Integer.parseInt(new String(v, 20, 4)) / 1000.0;
			   ss.vlp = Integer.parseInt(new String(v, 24, 4)) / 1000.0;
			   ss.vclamp3 = Integer.parseInt(new String(v, 28, 4)) / 1000.0;
				   
			   ss.vtest = Integer.parseInt(new String(v, 32, 4)) / 1000.0;
			   ss.vpixel = Integer.parseInt(new String(v, 36, 4)) / 1000.0;
			   ss.vampref = Integer.parseInt(new String(v, 40, 4)) / 1000.0;
			   ss.vcas = Integer.parseInt(new String(v, 44, 4)) / 1000.0;
      				   
			   ss.vpglow = Integer.parseInt(new String(v, 48, 4)) / 1000.0;
			   ss.vtxhigh = Integer.parseInt(new String(v, 52, 4)) / 1000.0;
      								
      		} catch (NumberFormatException e) {
         		// A non-numeric field aborts the preset and reports all 56 raw bytes. Fields
         		// parsed before it keep their new values.
         		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "", new String(v)));
      		} catch (Exception e) {
		   		if (e instanceof SerialControlException)
		   			throw (SerialControlException)e;
		   		
		   		MuiSystem.theErrorLog.post(this, e);
		   	}
      		break;
      
   	}
   }
   
   
	// preset 0: VREF defaults from the specification
	@Override
	protected void camStatePreset(CameraState s, int preset) {
   	NacMV02State ss = (NacMV02State)s;

      switch (preset) {
         case 0: 
            // The HS512 takes the defaults of a fresh NacMV02State; any other model takes those of
            // NacMV13State, which must be a subtype to be assigned here. The effective values are
            // not copied here; setStateConstraints recomputes them.
            NacMV02State hs512vref = (isHS512) ? (new NacMV02State()):(new NacMV13State());
            
           	ss.vref1 = hs512vref.vref1;
           	ss.vref2 = hs512vref.vref2;
           	ss.vref3 = hs512vref.vref3;
           	ss.vref14 = hs512vref.vref14;

           	ss.vln1 = hs512vref.vln1;
           	ss.vln2 = hs512vref.vln2;
           	ss.vlp = hs512vref.vlp;
           	ss.vclamp3 = hs512vref.vclamp3;

           	
           	ss.vtest = hs512vref.vtest;
           	ss.vpixel = hs512vref.vpixel;
           	ss.vampref = hs512vref.vampref;
           	ss.vcas = hs512vref.vcas;

           	ss.vpglow = hs512vref.vpglow;
           	ss.vtxhigh = hs512vref.vtxhigh;
           	ss.v15 = hs512vref.v15;
           	ss.v16 = hs512vref.v16;

            break;
      
   	}
   }
   

   
   
   @Override
   protected int camUploadState(OutputStream stream, CameraState s, CameraState sLast) throws SerialControlException {
      NacMV02State ss = (NacMV02State)s;
      NacMV02State ssLast = (NacMV02State)sLast;
  	   
      // Set by any group below that writes; it forces the mode register sequence at the end. A
      // null ssLast uploads every group.
      int resetClocks = 0;
     
      // Maps gain factors to register codes. A value outside the listed five sends 0, the same
      // code as 2.00.
      if((isHS512) && (ssLast == null || ss.analoggain != ssLast.analoggain)) {
         int analoggain = 0;
         switch (ss.analoggain) {
            case 100: analoggain = 1; break;
            case 133: analoggain = 3; break;
            case 200: analoggain = 0; break;
            case 400: analoggain = 4; break;
            case 800: analoggain = 6; break;
         }
         xmt(stream, 18, analoggain);
         resetClocks = 1;
      }
   
      if(ssLast == null || ss.aoiWidth != ssLast.aoiWidth 
         || ss.aoiHeight != ssLast.aoiHeight
         || ss.aoiLeft != ssLast.aoiLeft
         || ss.aoiTop != ssLast.aoiTop) {
         // column start and stop in WIDTHMOD units, offset by MINSTARTPOS
         int lowerchar = (ss.aoiLeft/WIDTHMOD)+MINSTARTPOS;
         int upperchar = ((ss.aoiLeft+ss.aoiWidth)/WIDTHMOD)+MINSTARTPOS;
         xmt(stream, CR_FRAME_START,      (ss.aoiTop >> 0) & 0x3F);
         xmt(stream, CR_FRAME_START+1,    (ss.aoiTop >> 6) & 0x3F);
         // Row stop is inclusive; top 0 and height 512 give 511, sent as 63 and 7.
         xmt(stream, CR_FRAME_STOP,       (ss.aoiTop+ss.aoiHeight-1 >> 0) & 0x3F);
         xmt(stream, CR_FRAME_STOP+1,     (ss.aoiTop+ss.aoiHeight-1 >> 6) & 0x3F);        
         xmt(stream, CR_DATA_START,       (lowerchar >> 0) & 0x3F);
         xmt(stream, CR_DATA_START+1,     (lowerchar >> 6) & 0x3F);
         xmt(stream, CR_DATA_STOP,        (upperchar >> 0) & 0x3F);
         xmt(stream, CR_DATA_STOP+1,      (upperchar >> 6) & 0x3F);
         resetClocks = 1;
      }
      
      if(ssLast == null || ss.aoiWidth != ssLast.aoiWidth
         || ss.aoiHeight != ssLast.aoiHeight
         || ss.aoiLeft != ssLast.aoiLeft
         || ss.aoiTop != ssLast.aoiTop
         || ss.exposure != ssLast.exposure
         || ss.framePeriod != ssLast.framePeriod) {

            // The starting value is overwritten below; the frame length ends between aoiHeight+1
            // and 0x3FFF lines.
            int framePeriod = ss.aoiHeight;
            double linerateHz = 1000.0/ss.framePeriod; // 1000.0 / framePeriod ms
            double sysClk = ss.sysClk * 1.0E6; // clock speed
            // frame period in lines, rounded
            final double DELTAROUNDUP = 0.5;
   			double linePeriod = ss.linePeriod;
   			// Example with a 1.0 ms period on the HS512: 80e6/1000/68 ≈ 1176.47, plus 0.5
   			// truncates to 1176. That is above 513, so 1175 is sent as 23, 18 and 0.
   			framePeriod = Math.max(ss.aoiHeight + 1, (int)((sysClk / linerateHz / linePeriod) + DELTAROUNDUP ));
   			framePeriod = Math.min(0x3FFF, framePeriod);
            xmt(stream, CR_FRAME_PERIOD,     (framePeriod - 1 >> 0) & 0x3F);
            xmt(stream, CR_FRAME_PERIOD+1,   (framePeriod - 1 >> 6) & 0x3F);
            xmt(stream, CR_FRAME_PERIOD+2,   (framePeriod - 1 >> 12) & 0x3F);
            final double DELTA = 0.000005;
            double timeconstant = ss.exposure-DELTA;
            // Exposure in line periods, rounded: 0.5 ms gives 80e6/2000/68 ≈ 588.2, which becomes
            // 588. The three 6-bit pieces carry at most 18 bits.
            int exposure = (int)(sysClk / (1000.0 / ss.exposure) / linePeriod + 0.5 );
            xmt(stream, CR_EXPOSURE,         (exposure >> 0) & 0x3F);
            xmt(stream, CR_EXPOSURE+1,       (exposure >> 6) & 0x3F);
            xmt(stream, CR_EXPOSURE+2,       (exposure >> 12) & 0x3F);
            resetClocks = 1;
      }
            
      // The HS512 loads the entered vref1 and vclamp3 on DAC channels 0 and 7. Other models load
      // the gain-scaled effective values on channels 0 and 6. vtest rides as the second word on
      // channel 0.
      if(ssLast == null || ss.digitalgain != ssLast.digitalgain
         || ss.evref1 != ssLast.evref1 
         || ss.evclamp3 != ssLast.evclamp3
         || ss.vref1 != ssLast.vref1
         || ss.vclamp3 != ssLast.vclamp3
         || ss.vtest != ssLast.vtest) {
          if (isHS512) {
             xmtVref(stream, 0, ss.vref1, ss.vtest);
             xmtVref(stream, 7, ss.vclamp3, 0);
          } else {
             xmtVref(stream, 0, ss.evref1, ss.vtest);
             xmtVref(stream, 6, ss.evclamp3, 0);
          }
         resetClocks = 1; // vrefs only
      }
      
      // The remaining DAC pairs; channel assignment differs by model. The HS1280 sends 0 as the
      // second word on every channel except 1.
      if(ssLast == null || ss.vref2 != ssLast.vref2
         || ss.vref3 != ssLast.vref3
         || ss.vref14 != ssLast.vref14
         || ss.vln1 != ssLast.vln1
         || ss.vln2 != ssLast.vln2
         || ss.vlp != ssLast.vlp
         || ss.vpixel != ssLast.vpixel
         || ss.vampref != ssLast.vampref
         || ss.vcas != ssLast.vcas
         || ss.vpglow != ssLast.vpglow
         || ss.vtxhigh != ssLast.vtxhigh) {
         if (isHS512) {
             xmtVref(stream, 1, ss.vref2, ss.vpixel);
             xmtVref(stream, 2, ss.vref3, ss.vampref);
             xmtVref(stream, 3, ss.vref14, ss.vcas);
             xmtVref(stream, 4, ss.vln1, ss.vpglow);
             xmtVref(stream, 5, ss.vln2, ss.vtxhigh);
             xmtVref(stream, 6, ss.vlp, 0);
         } else {
             xmtVref(stream, 1, ss.vref2, ss.vpixel);
             xmtVref(stream, 2, ss.vref3, 0);
             xmtVref(stream, 3, ss.vln1, 0);
             xmtVref(stream, 4, ss.vln2, 0);
             xmtVref(stream, 5, ss.vlp, 0);
             xmtVref(stream, 7, ss.vref14, 0); // on the HS1280, dac 7 carries vref14
         }
         resetClocks = 1; // vrefs only 
      }     
            
      // Any earlier write, or a trigger change, ends with a sensor reset followed by the mode
      // byte. For example, 't' with '-' writes 0x4|0x8 = 0x0C.
      if((resetClocks != 0) || ssLast == null
         || ss.triggerMode != ssLast.triggerMode
         ||  ss.triggerPolarity   != ssLast.triggerPolarity ) {
            xmt(stream, CR_MODE, CR_COMMAND_RESET_SENSOR);
            xmt(stream, CR_MODE, (ss.triggerMode == 't' ? CR_COMMAND_TRIG_DOCEXT : 0) | (ss.triggerPolarity == '+' ?  0 :  CR_COMMAND_TRIG_DOCINV));
      }
   
      return super.camUploadState(stream, ss, ssLast);
   }   
        
   
   // Sends two 16 bit DAC words (v1 in the low half, v10 in the high half) bit by bit over the DAC lines.
   protected void xmtVref(OutputStream stream, int outchannel, double v1, double v10) throws SerialControlException {

       // Channel field (outchannel+1) lands in bits 12..15, since + binds tighter than <<, and the
       // 10-bit code lands in bits 2..11. Example: channel 0, v1 1.65 V gives code 512, so the low
       // half is 0x1800; with v10 0 the high half is 0x1000, giving 0x10001800.
       long SPI_REG = 0;
       // low half: channel select and v1
       SPI_REG |= (outchannel + 1 << 12) + ((long)(v1/vrefCommon*1023.0+0.5) << 2);
       // high half: channel select and v10
       SPI_REG |= ((outchannel + 1 << 12) + ((long)(v10/vrefCommon*1023.0+0.5) << 2)) << 16;
   
      // Addresses CR_DACS once. Every later index -1 write is a data-only byte to that register,
      // so the order of these writes must not change.
      xmt(stream, CR_DACS, 0);
      xmt(stream, -1, CR_DACS_CS);
    
      // The high half (v10) is shifted out first. Each bit takes two writes: data with the clock
      // low, then the same data with the clock high.
      for (int k = 0; k < 32; ++k) { // most significant bit first
  	    int d = (SPI_REG & 0x80000000L) != 0 ? CR_DACS_DATA : 0;
         SPI_REG <<= 1;
         xmt(stream, -1,  CR_DACS_CS | d);
         xmt(stream, -1,  CR_DACS_CS | d | CR_DACS_CLOCK);
      }
      
      // Drops clock and data while keeping CS set, then writes 0 to end the frame.
      xmt(stream, -1, CR_DACS_CS);
    
      xmt(stream, -1, 0);
   
   }

    
   
   
   // Register write with retries (only when talking to the port directly).
   // index = -1 : write the data byte alone, to the last addressed register
	
   protected void xmt(OutputStream stream, int index, int data) throws SerialControlException {
      // Retries apply only to direct port writes, giving up to retries+1 attempts. A write to a
      // stream fails on the first error. A retried index -1 write resends only the data byte.
      int retries = state.retries;
      while (true) try {
         xmt1(stream, index, data);
         return;
      } catch (SerialControlException ex) {
         if (stream!=null) throw ex;
         if (retries <= 0) throw ex;
         --retries;
      }
   }
 
 
    // Low level write without retries; each byte is echoed back inverted by the camera.
   protected void xmt1(OutputStream stream, int index, int data) throws SerialControlException {
   
      // Address byte: bit 7 set, index in bits 1..6, bit 0 set. Data byte: bit 7 clear, low 6 data
      // bits in bits 1..6, bit 0 set. Example: index 0xF with data 4 gives 0x9F then 0x09.
      byte[] buf;
      if (index >= 0) {
      	buf = new byte[2];
      	buf[0] = (byte)((1 << 7) | (index << 1) | 1); 
      	buf[1] = (byte)((data & 0x3F) << 1 | 0x00 | 1); 
      } else {
      	buf = new byte[1];
      	buf[0] = (byte)((data & 0x3F) << 1 | 0x00 | 1);
      }
      
		
		// With a stream, the whole buffer is written at once and no echo is awaited.
		if (stream != null) try { 
	      stream.write(buf);
	      return;
	   } catch (IOException ex) { throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ex.getMessage())); } 
      else {
	      // Each byte is sent alone after stale input is discarded. The code waits up to
	      // state.timeout ms for one reply byte, polling without sleep for the first 5 ms and then
	      // every 5 ms.
	      for (int j = 0; j < buf.length; ++j) {
		   	rs232.rcvPollAndQueue();
		   	rs232.rcvQueueRemoveAllElements();
		   	byte[] xmt = { buf[j] };
		   	rs232.xmt(xmt);
		   	logXmt(xmt);
		      int len = 1;
		      long t0 = System.currentTimeMillis();
					while (t0 + state.timeout > System.currentTimeMillis()) {
					   rs232.rcvPollAndQueue();
					   rs232.rcvMergeElements();
					   if (rs232.rcvHasData() >= len) break;
					   rs232.sleep((System.currentTimeMillis() - t0 < 5) ? 0 : 5);
					   if (pan_status != null) pan_status.tickle();
					}
					rs232.rcvMergeElements();
					if (rs232.rcvQueueSize() == 0)
					   throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, buf));
					byte[] rcv = rs232.rcvQueueElementAt(0);
					logRcv(rcv);
					rs232.rcvQueueRemoveElementAt(0);
					// The echo must be the bitwise complement, e.g. sending 0x9F expects 0x60.
					if ((rcv[0] & 0xff) != ((xmt[0] & 0xff) ^ 0xff))
					   throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmt, rcv));
			}
     	
      }
   }
   
   
   /**
    * Sends only an address byte and returns the raw first reply byte. There is no complement check
    * and no retry, and the reply stays queued until the next call clears the queue.
    */
   protected int query(int index) throws SerialControlException {

      // Note: not retried
      byte buf[] = { (byte)((1 << 7) | (index << 1) | 1) }; 
      
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(buf);
		logXmt(buf);
      int len = 1;
      long t0 = System.currentTimeMillis();
			while (t0 + state.timeout > System.currentTimeMillis()) {
			   rs232.rcvPollAndQueue();
			   rs232.rcvMergeElements();
			   if (rs232.rcvHasData() >= len) break;
			   rs232.sleep((System.currentTimeMillis() - t0 < 5) ? 0 : 5);
			   if (pan_status != null) pan_status.tickle();
			}
			rs232.rcvMergeElements();
			if (rs232.rcvQueueSize() == 0)
			   throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, buf));
			byte[] rcv = rs232.rcvQueueElementAt(0);
			logRcv(rcv);
			
			return rcv[0] & 0xff;
        
   }
   
   
   
   // Called when a mui component changes value or gets action
   //
   @Override
   public void muiAction(Object orig, Object var, Object val) {
   
      // A tab switch only refreshes enabling and the exposure flip; no state is read.
      if (orig == card) {
         setMuiDisable(state);
         return;
      }
      
      // Only input widgets feed the state; buttons and other sources go straight to the base
      // handling.
      if (orig instanceof MuiInput)  
			getMuiInput(orig);
							
		super.muiAction1(orig, var);
   }
   
   
   /**
    * Does nothing when the states compare equal. Otherwise it hands s and the held state to copy,
    * then refreshes the GUI from the held state.
    */
   public void setState(NacMV02State s) {
      if (state.equals(s)) return;
      s.copy(s, state);
      super.setCameraState(state); // set GUI
   }
  
   /**
    * Returns a clone, not the held state object.
    */
   public NacMV02State getState() {
      return (NacMV02State)state.clone();
   }
   
   
   /**
    * Ignores its argument. HS512 example: 512 by 512 with top 510 and left 504, each field at its
    * own upper limit.
    */
   public NacMV02State getMaxState(NacMV02State s) {
   	NacMV02State r = new NacMV02State();
   	r.aoiHeight = MAXHEIGHT;
   	r.aoiWidth = MAXWIDTH;
   	r.aoiTop = r.aoiHeight - HEIGHTMOD;
   	r.aoiLeft = r.aoiWidth - WIDTHMOD;
   	return r; 
   }
 
   /**
    * Ignores its argument; on the HS512 it gives height 2, width 8, top 2 and left 8.
    */
   public NacMV02State getAtomState(NacMV02State s) {
   	NacMV02State r = new NacMV02State();
   	r.aoiHeight = HEIGHTMOD;
   	r.aoiWidth = WIDTHMOD;
   	r.aoiTop = HEIGHTMOD;
   	r.aoiLeft = WIDTHMOD;
   	return r;
   }
 
   /**
    * Shadow of the I2C output register: bit 0 is data and bit 1 is clock. Data-only writes must
    * carry both bits, so each callback changes one bit and resends the whole value.
    */
   private int lastreg10 = 0;
   
   @Override
   public void i2cInit() throws Exception {
		// Addresses CR_I2C_OUT with both lines low, making it the target of the data-only writes
		// that follow.
		lastreg10 = 0;
		xmt(null, CR_I2C_OUT, lastreg10);
   }
   
   @Override
   public int i2cReadData() throws Exception {
   	// Reading addresses CR_I2C_IN; the second query re-addresses CR_I2C_OUT so later data-only
   	// writes reach the output register again. Only bit 0 of the input is returned.
   	int data = query(CR_I2C_IN); 
   	query(CR_I2C_OUT);
   	return data & 1;
   }
   
   /**
    * Not used by this bit driver; it does nothing.
    */
   @Override
   public void i2cWrite(int x, int y) throws Exception {}
  
   @Override
   public void i2cWriteData(int data) throws Exception {
   	// Example: with the clock high (2), writing data 1 gives 3.
   	lastreg10 = (lastreg10 & 0xFE) | ((data & 1) != 0 ? 1 : 0);
		xmt(null, -1, lastreg10);
   }
   @Override
   public void i2cWriteClock(int data) throws Exception {
   	// Example: with data high (1), lowering the clock gives 1.
   	lastreg10 = (lastreg10 & 0xFD) | ((data & 1) != 0 ? 2 : 0);
		xmt(null, -1, lastreg10);
   }

   /**
    * Nothing to release; the lines stay as last written.
    */
   @Override
   public void i2cDone() throws Exception {}

}
