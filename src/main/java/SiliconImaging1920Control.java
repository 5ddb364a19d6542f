/*
 * Builds a tabbed control panel for a serially controlled camera with a 1920 × 1080 window, and
 * converts its settings between a state object and the camera's text commands. The constructor
 * binds one input widget to each state field, lays the widgets out on cards, then reads and
 * constrains the initial state. Widget edits flow through getMuiInput, setStateConstraints and
 * setMuiConstraints into the state, and setMuiInput writes the result back to the widgets.
 * camUploadState sends only the register groups that differ from the previous state.
 * camDownloadState queries the live camera, and camDownloadDataStream parses a saved command
 * stream back into state. infoLinePeriod and infoFrameRate derive timing from the clock, window,
 * dead pixels and dead rows, and every timing constraint is built on them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Adds this model's widgets, register encoding and timing formulas to the class-1 control; the
 * limit fields below are shared by the input constraints, the constraint passes and the timing
 * searches.
 */
class SiliconImaging1920Control
      extends SiliconImagingClass1Control
{
   /**
    * Tab container; its card names ("Port", "Gain") are compared by showAndTell and setMuiDisable,
    * and its components are walked by index in harvestCameraSettings.
    */
   MuiCard card;
   /**
    * Shows an empty panel when flipped to false and the "Exposure & Rate" box when true;
    * setMuiDisable keeps it false only while the Port card is current.
    */
   MuiFlip flp_panexp;
   /**
    * Holds ni_framePeriod1 under key 99, ni_framePeriod2 under key 115 and an empty panel under
    * key 32, chosen in setMuiDisable from the video mode and the long-exposure toggle.
    */
   MuiFlip flp_frameperiod;

   /**
    * Each numeric input owns its own variable seeded from the state; getMuiInput and setMuiInput
    * copy between those variables and the state fields.
    */
   MuiNumInput ni_pixelclk, ni_digitalgain;
   MuiNumInput ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight, ni_deadRows, ni_deadPixels, ni_sampleTime;
   MuiNumInput ni_fvalStop, ni_fvalStart, ni_lvalStop, ni_lvalStart, ni_readTime, ni_nonoverlapTime, ni_fastresetTime,
               ni_hardresetTime, ni_softresetTime, ni_readresetTime, ni_waitTime;
   MuiNumInput ni_analogBlueGain, ni_analogRedGain, ni_analogGrn1Gain, ni_analogGrn2Gain;
   MuiNumInput ni_pgaGain, ni_pgaBlack, ni_pgaBlueBlack, ni_pgaGrn1Black, ni_pgaRedBlack, ni_pgaGrn2Black;
   MuiNumInput ni_exposure, ni_framePeriod1, ni_framePeriod2;
   /**
    * List inputs hold the integer codes given to addItem, and those codes are what the upload and
    * download methods translate.
    */
   MuiListInput lst_subsample, lst_analogGainMode, lst_gamma, lst_dpc, lst_fpn, lst_videoMode;
   MuiNumInput ni_dpclevel;
   MuiOnInput on_macroExposure;

   /**
    * AOI width must be a multiple of 32 from 32 to 1920; the left edge moves in the same 32-pixel
    * steps, so it ranges from 0 to 1888.
    */
   int MAXWIDTH = 1920, MINWIDTH = 32,  MODWIDTH = 32;
   /**
    * Height moves in steps of 9 from 9 to 1080, and top from 0 to 1071; the camera's row registers
    * count 9-row blocks, as the /9 in camUploadState shows.
    */
   int MAXHEIGHT= 1080,  MINHEIGHT= 9,   MODHEIGHT= 9;
   /**
    * These ranges are shared by the dead-pixel and dead-row inputs, by the dead-pixel search in
    * setStateConstraints and by the frame period limits in setMuiConstraints.
    */
   int MINDEADPIXELS = 1, MAXDEADPIXELS = 1023;
   int MINDEADROWS = 2, MAXDEADROWS = 255;

   /**
    * Reference passed to ICS307 and ICS307i when converting the pixel clock into and out of the
    * value sent after "lc3".
    */
   double refClockFreq= 3.6864;

   /**
    * Builds every input before calling getMuiInput and setStateConstraints, so those methods,
    * which test ni_pixelclk for null, see fully built widgets; the panels are assembled last.
    */
   public SiliconImaging1920Control(MuiInputee inputee,
                         SiliconImaging1920State state, SerialControlParms parms,
                         String camFactoryName, String camClassName, String camCardName,
                         SerialControl chn, int style) {
      super(inputee, state, parms, camFactoryName, camClassName, camCardName, chn, style);

      // A class name ending in "RGB" marks a colour camera; otherwise the analog gain mode is
      // forced to 109, the "Monochrome" list entry.
      if (camClassName.endsWith("RGB")) state.isColor= true;
      else {
         state.isColor= false;
         state.analogGainMode= 109;
      }

      MoiFrases frases= new MoiFrases(this.getClass());
      String tip1= "Identification, as reported by the camera.";
      String tip2= "Status, as reported by the camera.";
      String tip3= "See the Silicon Imaging camera's manual for more information.";
      String tip4= "Adjustment of the camera's operating mode.";

      ni_pixelclk= new MuiNumInput(this, frases, "Pixel Clock", null,
                                   new RefDblVar(state.pixelclk),
                                   new MoiConstraintDblFreq(20, 100),
                                   new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1572864, 1048576, 1048576),
                                   new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
      // The upper limit equals -24 + 15×6 + 5.994140625, which matches camUploadState: it writes
      // whole 6 dB steps above -24 into register B8 and sends the remainder through a 0..1023
      // scale into B0.
      ni_digitalgain= new MuiNumInput(this, frases, "Digital Gain", null,
                                  new RefDblVar(state.digitalgain),
                                  new MoiConstraintDbl(-24, 71.994140625, 'i', 16384),
                                  new MoiStrDbl(102, 3, MuiStyle.intWidth),
                                  new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
      ni_digitalgain.setUnits(frases, "dB");

      ni_pixelclk.setTip(frases, tip4+"  "+tip3);
      ni_digitalgain.setTip(frases, tip4+"  "+tip3);

      // Each item value packs two factors: the high byte holds the first factor of the label and
      // the low byte the second, with 0x11 for 1, 0x23 for 2/3, 0x12 for 1/2 and 0x13 for 1/3. For
      // example, "2/3 × 1/2" is 8978 (0x2312) and "Disabled" is 0x1111. camUploadState and both
      // download methods rely on this packing.
      lst_subsample= new MuiListInput(this, new RefIntVar(state.subsample), frases, "Subsample", MuiStyle.intWidth, true, 0);
      lst_subsample.addItem(frases, "Disabled", 4369);
      lst_subsample.addItem(frases, "2/3 \u00D7 2/3", 8995);
      lst_subsample.addItem(frases, "1/2 \u00D7 1/2", 4626);
      lst_subsample.addItem(frases, "1/3 \u00D7 1/3", 4883);
      lst_subsample.addItem(frases, "1/3 \u00D7 1", 4881);
      lst_subsample.addItem(frases, "1/3 \u00D7 2/3", 4899);
      lst_subsample.addItem(frases, "1/3 \u00D7 1/2", 4882);
      lst_subsample.addItem(frases, "1/2 \u00D7 1", 4625);
      lst_subsample.addItem(frases, "1/2 \u00D7 2/3", 4643);
      lst_subsample.addItem(frases, "1/2 \u00D7 1/3", 4627);
      lst_subsample.addItem(frases, "2/3 \u00D7 1", 8977);
      lst_subsample.addItem(frases, "2/3 \u00D7 1/2", 8978);
      lst_subsample.addItem(frases, "2/3 \u00D7 1/3", 8979);
      lst_subsample.addItem(frases, " 1  \u00D7 2/3", 4387);
      lst_subsample.addItem(frases, " 1  \u00D7 1/2", 4370);
      lst_subsample.addItem(frases, " 1  \u00D7 1/3", 4371);
      lst_subsample.fixVar();
      lst_subsample.setTip(frases, tip4+"  "+tip3);

      lst_gamma= new MuiListInput(this, new RefIntVar(state.gamma), frases, "Gamma", MuiStyle.intWidth, true, 0);
      lst_gamma.addItem(frases, "Off", 0);
      lst_gamma.addItem(frases, "On", 1);
      lst_gamma.fixVar();
      lst_gamma.setTip(frases, tip4+"  "+tip3);
      lst_fpn= new MuiListInput(this, new RefIntVar(state.fpn), frases, "FPN Mode", MuiStyle.intWidth, true, 0);
      lst_fpn.addItem(frases, "Disabled", 0);
      lst_fpn.addItem(frases, "Enabled", 1);
      lst_fpn.fixVar();
      lst_fpn.setTip(frases, tip4+"  "+tip3);
      lst_dpc= new MuiListInput(this, new RefIntVar(state.dpc), frases, "DPC Mode", MuiStyle.intWidth, true, 0);
      lst_dpc.addItem(frases, "Disabled", 0);
      lst_dpc.addItem(frases, "Enabled", 1);
      lst_dpc.addItem(frases, "Enabled Adaptive", 2);
      lst_dpc.fixVar();
      lst_dpc.setTip(frases, tip4+"  "+tip3);

      // DPC level accepts 0 to 2047 and is written to register 88; setMuiDisable enables it only
      // when DPC mode is not Disabled.
      ni_dpclevel = new MuiNumInput(this, frases, "DPC Hot Level", null,
                                   new RefIntVar(state.dpclevel),
                                   new MoiConstraintLong(0, 2047),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
      ni_dpclevel.fixVar();
      ni_dpclevel.setTip(frases, tip4+"  "+tip3);

      // Each AOI input steps by the same modulus its constraint uses, so the arrows keep left and
      // width on 32-pixel boundaries and top and height on 9-row boundaries.
      ni_aoiLeft= new MuiNumInput(this, frases, "AOI Left", null,
                                  new RefIntVar(state.aoiLeft),
                                  new MoiConstraintLongMod(0,  MAXWIDTH-MINWIDTH,  MODWIDTH),
                                  new MoiStrLong(10),
                                  new MoiIncDecLong(MODWIDTH), MuiStyle.intWidth, -1069481984);
      ni_aoiWidth= new MuiNumInput(this, frases, "AOI Width", null,
                                  new RefIntVar(state.aoiWidth),
                                  new MoiConstraintLongMod(MINWIDTH,  MAXWIDTH,  MODWIDTH),
                                  new MoiStrLong(10),
                                  new MoiIncDecLong(MODWIDTH), MuiStyle.intWidth, -1069481984);
      ni_aoiTop= new MuiNumInput(this, frases, "AOI Top", null,
                                  new RefIntVar(state.aoiTop),
                                  new MoiConstraintLongMod(0,  MAXHEIGHT-MINHEIGHT,  MODHEIGHT),
                                  new MoiStrLong(10),
                                  new MoiIncDecLong(MODHEIGHT), MuiStyle.intWidth, -1069481984);
      ni_aoiHeight= new MuiNumInput(this, frases, "AOI Height", null,
                                  new RefIntVar(state.aoiHeight),
                                  new MoiConstraintLongMod(MINHEIGHT,  MAXHEIGHT,  MODHEIGHT),
                                  new MoiStrLong(10),
                                  new MoiIncDecLong(MODHEIGHT), MuiStyle.intWidth, -1069481984);
      ni_aoiLeft.setTip(frases, tip4+"  "+tip3);
      ni_aoiTop.setTip(frases, tip4+"  "+tip3);
      ni_aoiWidth.setTip(frases, tip4+"  "+tip3);
      ni_aoiHeight.setTip(frases, tip4+"  "+tip3);

      // setStateConstraints also recomputes dead rows and dead pixels from the frame period, so a
      // value typed here can be replaced on the next constraint pass.
      ni_deadRows= new MuiNumInput(this, frases, "Dead Rows", null,
                                   new RefIntVar(state.deadRows),
                                   new MoiConstraintLong(MINDEADROWS,  MAXDEADROWS),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_deadPixels= new MuiNumInput(this, frases, "Dead Pixels", null,
                                   new RefIntVar(state.deadPixels),
                                   new MoiConstraintLong(MINDEADPIXELS,  MAXDEADPIXELS),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_sampleTime= new MuiNumInput(this, frases, "Sample Time", null,
                                   new RefIntVar(state.sampleTime),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_deadRows.setTip   (frases, tip4+"  "+tip3);
      ni_deadPixels.setTip (frases, tip4+"  "+tip3);
      ni_sampleTime.setTip (frases, tip4+"  "+tip3);

      ni_fvalStop= new MuiNumInput(this, frases, "FVAL Stop", null,
                                   new RefIntVar(state.fvalStop),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_lvalStop= new MuiNumInput(this, frases, "LVAL Stop", null,
                                   new RefIntVar(state.lvalStop),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_fvalStart= new MuiNumInput(this, frases, "FVAL Start", null,
                                   new RefIntVar(state.fvalStart),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_lvalStart= new MuiNumInput(this, frases, "LVAL Start", null,
                                   new RefIntVar(state.lvalStart),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_fvalStop.setTip(frases, tip4+"  "+tip3);
      ni_fvalStart.setTip(frases, tip4+"  "+tip3);
      ni_lvalStop.setTip(frases, tip4+"  "+tip3);
      ni_lvalStart.setTip(frases, tip4+"  "+tip3);

      // Unlike the other timing inputs, read time has a floor of 0x10, hard reset time a floor of
      // 0x46 and soft reset time a floor of 1; the rest accept the full 0..0xFFFF of the
      // four-digit hex field they are sent in.
      ni_readTime= new MuiNumInput(this, frases, "Read Time", null,
                                   new RefIntVar(state.readTime),
                                   new MoiConstraintLong(0x10,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_nonoverlapTime= new MuiNumInput(this, frases, "NonOverlap Time", null,
                                   new RefIntVar(state.nonoverlapTime),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_fastresetTime= new MuiNumInput(this, frases, "Fast Reset Time", null,
                                   new RefIntVar(state.fastresetTime),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_hardresetTime= new MuiNumInput(this, frases, "Hard Reset Time", null,
                                   new RefIntVar(state.hardresetTime),
                                   new MoiConstraintLong(0x46,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_softresetTime= new MuiNumInput(this, frases, "Soft Reset Time", null,
                                   new RefIntVar(state.softresetTime),
                                   new MoiConstraintLong(1,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_readresetTime= new MuiNumInput(this, frases, "Read Reset Time", null,
                                   new RefIntVar(state.readresetTime),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_waitTime= new MuiNumInput(this, frases, "Wait Time", null,
                                   new RefIntVar(state.waitTime),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069473792);
      ni_readTime.setTip(frases, tip4+"  "+tip3);
      ni_nonoverlapTime.setTip(frases, tip4+"  "+tip3);
      ni_fastresetTime.setTip(frases, tip4+"  "+tip3);
      ni_hardresetTime.setTip(frases, tip4+"  "+tip3);
      ni_softresetTime.setTip(frases, tip4+"  "+tip3);
      ni_readresetTime.setTip(frases, tip4+"  "+tip3);
      ni_waitTime.setTip(frases, tip4+"  "+tip3);

      // camUploadState writes 109 to register F4 as 0030 and 99 as 0032, and both download paths
      // map those register values back the same way.
      lst_analogGainMode= new MuiListInput(this, new RefIntVar(state.analogGainMode), frases, "Analog Gain Mode", MuiStyle.intWidth, true, 0);
      lst_analogGainMode.addItem(frases, "Monochrome", 109);
      lst_analogGainMode.addItem(frases, "Color", 99);
      lst_analogGainMode.fixVar();

      // All four colour gains span -3 to 24 dB and step by 3. camUploadState turns each gain into
      // a four-bit field through MathX with the pairs 0..8 and -3..24, and both download paths
      // apply the inverse with the same pairs, so a range change must be made in all three places.
      ni_analogBlueGain= new MuiNumInput(this, frases, "Analog Blue Gain", null,
                                   new RefDblVar(state.analogBlueGain),
                                   new MoiConstraintDbl(-3, 24),
                                   new MoiStrDbl(102, 3, MuiStyle.intWidth),
                                   new MoiIncDecDbl(3), MuiStyle.intWidth, -1069481984);
      ni_analogRedGain= new MuiNumInput(this, frases, "Analog Red Gain", null,
                                   new RefDblVar(state.analogRedGain),
                                   new MoiConstraintDbl(-3, 24),
                                   new MoiStrDbl(102, 3, MuiStyle.intWidth),
                                   new MoiIncDecDbl(3), MuiStyle.intWidth, -1069481984);
      ni_analogGrn2Gain= new MuiNumInput(this, frases, "Analog Green2 Gain", null,
                                   new RefDblVar(state.analogGrn2Gain),
                                   new MoiConstraintDbl(-3, 24),
                                   new MoiStrDbl(102, 3, MuiStyle.intWidth),
                                   new MoiIncDecDbl(3), MuiStyle.intWidth, -1069481984);
      ni_analogGrn1Gain= new MuiNumInput(this, frases, "Analog Green1 Gain", null,
                                   new RefDblVar(state.analogGrn1Gain),
                                   new MoiConstraintDbl(-3, 24),
                                   new MoiStrDbl(102, 3, MuiStyle.intWidth),
                                   new MoiIncDecDbl(3), MuiStyle.intWidth, -1069481984);
      ni_analogBlueGain.setUnits(frases, "dB");
      ni_analogRedGain.setUnits(frases, "dB");
      ni_analogGrn1Gain.setUnits(frases, "dB");
      ni_analogGrn2Gain.setUnits(frases, "dB");

      lst_analogGainMode.setTip(frases, tip4+"  "+tip3);
      ni_analogGrn1Gain.setTip(frases, tip4+"  "+tip3);
      ni_analogGrn2Gain.setTip(frases, tip4+"  "+tip3);
      ni_analogRedGain.setTip(frases, tip4+"  "+tip3);
      ni_analogBlueGain.setTip(frases, tip4+"  "+tip3);

      // PGA gain is limited to 0xF0..0xF6 and is written unchanged to register EB.
      ni_pgaGain= new MuiNumInput(this, frases, "PGA Gain", null,
                                   new RefIntVar(state.pgaGain),
                                   new MoiConstraintLong(0xF0, 0xF6),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
      // camUploadState writes pgaBlack into each of the four black-level registers BE, 3E, BC and
      // 3C.
      ni_pgaBlack= new MuiNumInput(this, frases, "PGA Black Level", null,
                                   new RefIntVar(state.pgaBlack),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
      ni_pgaBlueBlack= new MuiNumInput(this, frases, "PGA Blue Black Level", null,
                                   new RefIntVar(state.pgaBlueBlack),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
      ni_pgaGrn1Black= new MuiNumInput(this, frases, "PGA Grn1 Black Level", null,
                                   new RefIntVar(state.pgaGrn1Black),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
      ni_pgaGrn2Black= new MuiNumInput(this, frases, "PGA Grn2 Black Level", null,
                                   new RefIntVar(state.pgaGrn2Black),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
      ni_pgaRedBlack= new MuiNumInput(this, frases, "PGA Red Black Level", null,
                                   new RefIntVar(state.pgaRedBlack),
                                   new MoiConstraintLong(0,  0xFFFF),
                                   new MoiStrLong(10),
                                   new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
      ni_pgaGain.setTip(frases, tip4+"  "+tip3);
      ni_pgaBlack.setTip(frases, tip4+"  "+tip3);
      ni_pgaBlueBlack.setTip(frases, tip4+"  "+tip3);
      ni_pgaGrn1Black.setTip(frases, tip4+"  "+tip3);
      ni_pgaRedBlack.setTip(frases, tip4+"  "+tip3);
      ni_pgaGrn2Black.setTip(frases, tip4+"  "+tip3);

      // The values are character codes. camUploadState sends (char)99, "c", for Free-run and
      // (char)103, "g", for Genlock, but sends "f" for Triggered (115); camDownloadDataStream maps
      // those three letters back.
      lst_videoMode= new MuiListInput(this, new RefIntVar(state.videoMode), frases, "Video Mode", MuiStyle.intWidth, true, 0);
      lst_videoMode.addItem(frases, "Free-run", 99);
      lst_videoMode.addItem(frases, "Genlock", 103);
      lst_videoMode.addItem(frases, "Triggered", 115);
      lst_videoMode.fixVar();
      lst_videoMode.setTip(frases, tip4+"  "+tip3);

      // setMuiConstraints replaces the constraints given here, deriving the exposure range from
      // the line period and from the window height plus dead rows.
      ni_exposure= new MuiNumInput(this, frases, "Exposure", "Short Exposure",
                                  new RefDblVar(state.exposure),
                                  new MoiConstraintDblTime(0.0, 200.0, 'i', 2048),
                                  new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
                                  new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
      ni_exposure.setTip(frases, tip4+"  "+tip3);

      // Both frame period inputs are bound to state.framePeriod and receive the same constraints.
      // flp_frameperiod shows one of them, and getMuiInput reads ni_framePeriod2 only when it is
      // the source of the change.
      ni_framePeriod1= new MuiNumInput(this, frases, "Frame Period", null,
                                   new RefDblVar(state.framePeriod),
                                   new MoiConstraintDblTime(0.010, 40.00, 'i', 3999),
                                   new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 2, 2),
                                   new MoiIncDecDbl(1), MuiStyle.intWidth, -1069477888);
      ni_framePeriod1.setTip(frases, tip4+"  "+tip3);

      ni_framePeriod2= new MuiNumInput(this, frases, "Max Exposure", null,
                                   new RefDblVar(state.framePeriod),
                                   new MoiConstraintDblTime(0.010, 40.00, 'i', 3999),
                                   new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 2, 2),
                                   new MoiIncDecDbl(1), MuiStyle.intWidth, -1069477888);
      ni_framePeriod2.setTip(frases, tip4+"  "+tip3);

      // When this toggle is on, setMuiDisable flips the frame period slot to its empty panel,
      // which hides both frame period inputs.
      on_macroExposure= new MuiOnInput(this, new RefIntVar(state.macroExposure), -1, 1, frases, "Enable Long Exposure", true, true, 48);
      on_macroExposure.setTip(frases, "Alter the range of the Exposure control to allow exposures which lengthen the frame period.");

      // Command button 0; camCommand answers index 0 by sending "b".
      btn_camCommand[0]= new CameraControlPanel.CamCommandButton(0, this, frases, "Extract FPN Correction", 0, 32832);
      btn_camCommand[0].setTip(frases, tip4+"  "+tip3);

      // Copies the widgets' initial values into the state, then applies all dependent clamps with
      // a null source, which takes every branch of setStateConstraints.
      getMuiInput(state, null);
      setStateConstraints(null, state);

      MuiPanel pa1, pa2, pa3, pa5, pa6, pa7, pa8, pa9, pa10;

      pa1= new MuiPanel(new GridBagLayout());
      // Communication card; the port parameters, control mode, retries, logging and export
      // controls all come from the superclass.
      AwtX.gridBagAdd(pa1, 0,-1,  1,1, GridBagConstraints.EAST, pck_rs232parm);
      AwtX.gridBagAdd(pa1, 0,-1,  1,1, GridBagConstraints.EAST, lst_ctrlmode);
      AwtX.gridBagAdd(pa1, 0,-1,  1,1, GridBagConstraints.EAST, ni_retries);
      AwtX.gridBagAdd(pa1, 0,-1,  1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(pa1, 0,-1,  1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

      pa2= new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pa2, 0,-1,  2,1, GridBagConstraints.EAST, ni_aoiLeft);
      AwtX.gridBagAdd(pa2, 0,-1,  2,1, GridBagConstraints.EAST, ni_aoiTop);
      AwtX.gridBagAdd(pa2, 0,-1,  2,1, GridBagConstraints.EAST, ni_aoiWidth);
      AwtX.gridBagAdd(pa2, 0,-1,  2,1, GridBagConstraints.EAST, ni_aoiHeight);
      AwtX.gridBagAdd(pa2, 0,-1,  2,1, GridBagConstraints.EAST, lst_subsample);

      pa7= new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pa7, 0,-1,  2,1, GridBagConstraints.EAST, lst_videoMode);
      AwtX.gridBagAdd(pa7, 0,-1,  2,1, GridBagConstraints.EAST, ni_pixelclk);

      pa3= new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pa3, 0,-1,  2,1, GridBagConstraints.EAST, ni_digitalgain);
      // The digital gain's scroll control spans both columns and stretches horizontally under the
      // numeric field.
      AwtX.gridBagAdd(pa3, 0,-1,  2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, ni_digitalgain.getScrollPot(), new Insets(0,0,0,0));

      new MuiPanel(new GridBagLayout());

      pa5= new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pa5, 0,-1,  2,1, GridBagConstraints.EAST, lst_analogGainMode);
      AwtX.gridBagAdd(pa5, 0,-1,  2,1, GridBagConstraints.EAST, ni_analogBlueGain);
      AwtX.gridBagAdd(pa5, 0,-1,  2,1, GridBagConstraints.EAST, ni_analogRedGain);
      AwtX.gridBagAdd(pa5, 0,-1,  2,1, GridBagConstraints.EAST, ni_analogGrn1Gain);
      AwtX.gridBagAdd(pa5, 0,-1,  2,1, GridBagConstraints.EAST, ni_analogGrn2Gain);
      AwtX.gridBagAdd(pa5, 0,-1,  2,1, GridBagConstraints.EAST, ni_pgaGain);
      AwtX.gridBagAdd(pa5, 0,-1,  2,1, GridBagConstraints.EAST, ni_pgaBlack);

      pa6= new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pa6, 0,-1,  1,1, GridBagConstraints.EAST, txt_firmware);
      AwtX.gridBagAdd(pa6, 0,-1,  1,1, GridBagConstraints.EAST, txt_sensortag);
      AwtX.gridBagAdd(pa6, 0,-1,  1,1, GridBagConstraints.EAST, txt_configcode);
      AwtX.gridBagAdd(pa6, 0,-1,  1,1, GridBagConstraints.EAST, txt_chipvers);

      pa8= new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pa8, 0,-1,  2,1, GridBagConstraints.EAST, lst_gamma);
      AwtX.gridBagAdd(pa8, 0,-1,  2,1, GridBagConstraints.EAST, lst_dpc);
      AwtX.gridBagAdd(pa8, 0,-1,  2,1, GridBagConstraints.EAST, ni_dpclevel);
      AwtX.gridBagAdd(pa8, 0,-1,  2,1, GridBagConstraints.EAST, lst_fpn);
      AwtX.gridBagAdd(pa8, 0,-1,  2,1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(25));

      pa9= new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, txt_rawcommand);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_deadRows);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_deadPixels);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_sampleTime);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_fvalStop);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_fvalStart);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_lvalStop);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_lvalStart);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_readTime);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_nonoverlapTime);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_fastresetTime);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_hardresetTime);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_softresetTime);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_readresetTime);
      AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, ni_waitTime);
      // The save and load buttons are added only when the superclass created them.
      if (btn_save != null)    AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, btn_save);
      if (btn_load != null)    AwtX.gridBagAdd(pa9, 0,-1,  1,1, GridBagConstraints.EAST, btn_load);

      pa10= new MuiPanel(new GridBagLayout());

      // setMuiDisable maps Free-run and Genlock to key 99 and Triggered to key 115; key 32 is the
      // empty slot used for long exposure.
      flp_frameperiod= new MuiFlip();
      flp_frameperiod.addFlip(99, ni_framePeriod1);
      flp_frameperiod.addFlip(115, ni_framePeriod2);
      flp_frameperiod.addFlip(32, new MuiPanel());
      AwtX.gridBagAdd(pa10, 0,-1,  2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, flp_frameperiod);
      AwtX.gridBagAdd(pa10, 0,-1,  2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
      AwtX.gridBagAdd(pa10, 0,-1,  2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
      // The two expMult toggles come from the superclass; a nonzero state.expMult makes
      // setStateConstraints snap the exposure to multiples of 1000/(2×expMult).
      AwtX.gridBagAdd(pa10, 0,-1,  1,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, on_expMult50);
      AwtX.gridBagAdd(pa10, 1,-1,  1,1, 1.0,0.0, GridBagConstraints.WEST,GridBagConstraints.NONE, on_expMult60);

      // The order of the addCard calls fixes the index order that harvestCameraSettings walks;
      // showAndTell looks up the short names "Port" and "Gain".
      card= new MuiCard(this, 589824);
      card.addCard(frases, "Port", "CamPort", pa1, "Communication");
      card.addCard(frases, "Gain", "CamGain", pa3, "Gain");
      card.addCard(frases, "Clr Gain", "CamClrGain", pa5, "White Balance");
      card.addCard(frases, "Mode", "CamMode", pa7, "Mode & Timing");
      card.addCard(frases, "Correct.", "CamCorrect", pa8, "Corrections");
      card.addCard(frases, "AOI", "CamAOI", pa2, "Area of Interest & Readout");
      card.addCard(frases, "Info", "CamInfo", pa6, "Information");
      card.addCard(frases, "Misc", "CamMisc", new MuiScrollPanel(pa9, 0, 3),  "Miscellaneous");

      flp_panexp= new MuiFlip();
      flp_panexp.addFlip(false, new MuiPanel());
      // Key true holds the exposure box; setMuiDisable shows it whenever the current card is not
      // "Port".
      flp_panexp.addFlip(true,  new MuiBox1(frases, "Exposure & Rate", pa10, 3407872, 0.5));

      this.swingSetLayout(new BorderLayout());
      this.swingAdd(BorderLayout.NORTH, card);
      this.swingAdd(BorderLayout.CENTER, flp_panexp);
      this.swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

      // Setting NOSHOWANDTELL in style lets a caller postpone opening the port and enabling the
      // controls.
      if ((style & NOSHOWANDTELL) == 0) showAndTell();
   }


   /**
    * Enables or disables the inputs from the current channel state, then opens the serial channel.
    * If the channel is open or offline while the Port card is still showing, it switches to the
    * Gain card and shows the exposure box. An IllegalArgumentException from the card or flip calls
    * is ignored, leaving the view as it was.
    */
   public void showAndTell() {
      setMuiDisable(state);
      rs232open(true);
      try {
      if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
         card.setCard("Gain");
         flp_panexp.setFlip(true);
      }
      } catch (IllegalArgumentException e) {}
   }

   /**
    * Snapshots the exposure box, then each card component from index 1 upward. The loop has no
    * bound and ends only when getCardComponent throws IllegalArgumentException.
    */
   protected void harvestCameraSettings (RefString rs, Object[] params) {
      snapSettings(rs, params, flp_panexp);
      for (int index= 1; ; index++) {
         try {
         snapSettings(rs, params, card.getCardComponent(index));
         } catch (IllegalArgumentException e) {
            break;
         }
      }
   }

   /**
    * Enables each input when the channel is open or offline, with two dependent cases. It then
    * picks which exposure and frame period widgets are visible before handing on to the
    * superclass.
    */
   protected void setMuiDisable(CameraState cs) {
      SiliconImaging1920State state1= (SiliconImaging1920State)cs;
      boolean ok= isChannelOpenOrOffline();
      boolean rdy= isChannelOpen();

      ni_pixelclk.setActive(ok, 0);
      ni_digitalgain.setActive(ok, 0);
      lst_subsample.setActive(ok, 0);
      lst_gamma.setActive(ok, 0);
      lst_dpc.setActive(ok, 0);
      lst_fpn.setActive(ok, 0);
      // DPC level applies only while DPC mode is not 0 (Disabled).
      ni_dpclevel.setActive(ok && state1.dpc != 0, 0);
      ni_aoiTop.setActive(ok, 0);
      ni_aoiWidth.setActive(ok, 0);
      ni_aoiLeft.setActive(ok, 0);
      ni_aoiHeight.setActive(ok, 0);
      ni_deadRows.setActive(ok, 0);
      ni_deadPixels.setActive(ok, 0);
      ni_sampleTime.setActive(ok, 0);
      ni_fvalStop.setActive(ok, 0);
      ni_fvalStart.setActive(ok, 0);
      ni_lvalStop.setActive(ok, 0);
      ni_lvalStart.setActive(ok, 0);
      ni_readTime.setActive(ok, 0);
      ni_nonoverlapTime.setActive(ok, 0);
      ni_fastresetTime.setActive(ok, 0);
      ni_hardresetTime.setActive(ok, 0);
      ni_softresetTime.setActive(ok, 0);
      ni_readresetTime.setActive(ok, 0);
      ni_waitTime.setActive(ok, 0);
      lst_analogGainMode.setActive(ok, 0);
      ni_analogBlueGain.setActive(ok, 0);
      ni_analogGrn1Gain.setActive(ok, 0);
      ni_analogGrn2Gain.setActive(ok, 0);
      ni_analogRedGain.setActive(ok, 0);
      ni_pgaGain.setActive(ok, 0);
      ni_pgaBlack.setActive(ok, 0);
      ni_pgaBlueBlack.setActive(ok, 0);
      ni_pgaGrn1Black.setActive(ok, 0);
      ni_pgaRedBlack.setActive(ok, 0);
      ni_pgaGrn2Black.setActive(ok, 0);
      lst_videoMode.setActive(ok, 0);
      on_macroExposure.setActive(ok, 0);
      ni_exposure.setActive(ok, 0);
      // Free-run (99) and Genlock (103) use the "Frame Period" input and Triggered (115) uses "Max
      // Exposure"; both inputs write the same state field.
      ni_framePeriod1.setActive(ok && (state1.videoMode == 99
                                    || state1.videoMode == 103), 0);
      ni_framePeriod2.setActive(ok && (state1.videoMode == 115), 0);
      btn_camCommand[0].setActive(ok, 0);

      try {
      // This method also runs on every card change (see muiAction), so leaving Port reveals the
      // exposure box and returning to Port hides it.
      flp_panexp.setFlip(! card.getCurrentCardName().equals("Port"));
      } catch (IllegalArgumentException e) {}

      try {
      // Long exposure hides both frame period inputs (key 32); otherwise the key follows the same
      // split of 99/103 versus 115 as the enables above.
      if (state1.macroExposure != 0) flp_frameperiod.setFlip(32);
      else flp_frameperiod.setFlip(state1.videoMode == 99
                                    || state1.videoMode == 103 ? 99 : 115);
      } catch (IllegalArgumentException e) {}
      super.setMuiDisable(state1);
   }

   /**
    * Copies every widget value into the state object. The null test on ni_pixelclk makes any call
    * that arrives before the constructor has built the inputs pass straight to the superclass.
    */
   protected void getMuiInput(CameraState cs, Object source) {
      SiliconImaging1920State state1= (SiliconImaging1920State)cs;

      if (ni_pixelclk != null) {
         state1.macroExposure= on_macroExposure.getTheVar().get();
         state1.subsample= lst_subsample.getTheVar().get();
         state1.gamma= lst_gamma.getTheVar().get();
         state1.dpc= lst_dpc.getTheVar().get();
         state1.fpn= lst_fpn.getTheVar().get();
         state1.analogGainMode= lst_analogGainMode.getTheVar().get();
         state1.videoMode= lst_videoMode.getTheVar().get();
         state1.pixelclk= ((RefDbl)ni_pixelclk.getTheVar()).get();
         state1.digitalgain= ((RefDbl)ni_digitalgain.getTheVar()).get();
         state1.analogBlueGain= ((RefDbl)ni_analogBlueGain.getTheVar()).get();
         state1.analogGrn1Gain= ((RefDbl)ni_analogGrn1Gain.getTheVar()).get();
         state1.analogGrn2Gain= ((RefDbl)ni_analogGrn2Gain.getTheVar()).get();
         state1.analogRedGain= ((RefDbl)ni_analogRedGain.getTheVar()).get();
         state1.exposure= ((RefDbl)ni_exposure.getTheVar()).get();
         state1.dpclevel= ((RefInt)ni_dpclevel.getTheVar()).get();
         state1.aoiLeft= ((RefInt)ni_aoiLeft.getTheVar()).get();
         state1.aoiWidth= ((RefInt)ni_aoiWidth.getTheVar()).get();
         state1.aoiTop= ((RefInt)ni_aoiTop.getTheVar()).get();
         state1.aoiHeight= ((RefInt)ni_aoiHeight.getTheVar()).get();
         state1.deadRows= ((RefInt)ni_deadRows.getTheVar()).get();
         state1.deadPixels= ((RefInt)ni_deadPixels.getTheVar()).get();
         state1.sampleTime= ((RefInt)ni_sampleTime.getTheVar()).get();
         state1.fvalStop= ((RefInt)ni_fvalStop.getTheVar()).get();
         state1.fvalStart= ((RefInt)ni_fvalStart.getTheVar()).get();
         state1.lvalStop= ((RefInt)ni_lvalStop.getTheVar()).get();
         state1.lvalStart= ((RefInt)ni_lvalStart.getTheVar()).get();
         state1.readTime= ((RefInt)ni_readTime.getTheVar()).get();
         state1.nonoverlapTime= ((RefInt)ni_nonoverlapTime.getTheVar()).get();
         state1.fastresetTime= ((RefInt)ni_fastresetTime.getTheVar()).get();
         state1.hardresetTime= ((RefInt)ni_hardresetTime.getTheVar()).get();
         state1.softresetTime= ((RefInt)ni_softresetTime.getTheVar()).get();
         state1.readresetTime= ((RefInt)ni_readresetTime.getTheVar()).get();
         state1.waitTime= ((RefInt)ni_waitTime.getTheVar()).get();
         state1.pgaGain= ((RefInt)ni_pgaGain.getTheVar()).get();
         state1.pgaBlack= ((RefInt)ni_pgaBlack.getTheVar()).get();
         state1.pgaBlueBlack= ((RefInt)ni_pgaBlueBlack.getTheVar()).get();
         state1.pgaGrn1Black= ((RefInt)ni_pgaGrn1Black.getTheVar()).get();
         state1.pgaRedBlack= ((RefInt)ni_pgaRedBlack.getTheVar()).get();
         state1.pgaGrn2Black= ((RefInt)ni_pgaGrn2Black.getTheVar()).get();

         // Both inputs hold separate variables for the same state field, so the one the user just
         // edited must win; with any other source, including null, ni_framePeriod1 is taken.
         if (source == ni_framePeriod2) state1.framePeriod= ((RefDbl)ni_framePeriod2.getTheVar()).get();
         else state1.framePeriod= ((RefDbl)ni_framePeriod1.getTheVar()).get();
      }
      super.getMuiInput(cs, source);
   }

   /**
    * Inverse of getMuiInput: pushes each state field into its widget, behind the same null guard.
    */
   protected void setMuiInput(CameraState cs) {
      SiliconImaging1920State state1= (SiliconImaging1920State)cs;

      if (ni_pixelclk != null) {
         ni_pixelclk.updateVar(state1.pixelclk);
         ni_digitalgain.updateVar(state1.digitalgain);
         lst_subsample.updateVar(state1.subsample);
         lst_gamma.updateVar(state1.gamma);
         lst_dpc.updateVar(state1.dpc);
         lst_fpn.updateVar(state1.fpn);
         lst_analogGainMode.updateVar(state1.analogGainMode);
         ni_dpclevel.updateVar(state1.dpclevel);
         ni_aoiTop.updateVar(state1.aoiTop);
         ni_aoiWidth.updateVar(state1.aoiWidth);
         ni_aoiLeft.updateVar(state1.aoiLeft);
         ni_aoiHeight.updateVar(state1.aoiHeight);
         ni_deadRows.updateVar(state1.deadRows);
         ni_deadPixels.updateVar(state1.deadPixels);
         ni_sampleTime.updateVar(state1.sampleTime);
         ni_fvalStop.updateVar(state1.fvalStop);
         ni_fvalStart.updateVar(state1.fvalStart);
         ni_lvalStop.updateVar(state1.lvalStop);
         ni_lvalStart.updateVar(state1.lvalStart);
         ni_readTime.updateVar(state1.readTime);
         ni_nonoverlapTime.updateVar(state1.nonoverlapTime);
         ni_fastresetTime.updateVar(state1.fastresetTime);
         ni_hardresetTime.updateVar(state1.hardresetTime);
         ni_softresetTime.updateVar(state1.softresetTime);
         ni_readresetTime.updateVar(state1.readresetTime);
         ni_waitTime.updateVar(state1.waitTime);
         ni_analogBlueGain.updateVar(state1.analogBlueGain);
         ni_analogGrn1Gain.updateVar(state1.analogGrn1Gain);
         ni_analogGrn2Gain.updateVar(state1.analogGrn2Gain);
         ni_analogRedGain.updateVar(state1.analogRedGain);
         ni_pgaGain.updateVar(state1.pgaGain);
         ni_pgaBlack.updateVar(state1.pgaBlack);
         ni_pgaBlueBlack.updateVar(state1.pgaBlueBlack);
         ni_pgaGrn1Black.updateVar(state1.pgaGrn1Black);
         ni_pgaRedBlack.updateVar(state1.pgaRedBlack);
         ni_pgaGrn2Black.updateVar(state1.pgaGrn2Black);
         lst_videoMode.updateVar(state1.videoMode);
         ni_exposure.updateVar(state1.exposure);
         on_macroExposure.updateVar(state1.macroExposure);
         // Both frame period inputs receive the same value, so whichever one is shown after a mode
         // change is current.
         ni_framePeriod1.updateVar(state1.framePeriod);
         ni_framePeriod2.updateVar(state1.framePeriod);
      }
      super.setMuiInput(cs);
   }

   /**
    * Narrows the state to the class-1 type and lets the superclass read the identification.
    */
   protected void camDownloadID(CameraState cs) throws SerialControlException {
      super.camDownloadID((SiliconImagingClass1State)cs);
   }

   /**
    * Keeps the state self-consistent before upload. It aligns and fits the AOI, snaps the exposure
    * when expMult is set, and picks dead pixels and dead rows that produce the requested frame
    * period. It then recomputes the frame period and limits the LVAL fields.
    */
   protected void setStateConstraints(Object source, CameraState cs) {
      SiliconImaging1920State state1= (SiliconImaging1920State)cs;

      //variable dependencies within camera- run twice
      for (int i= 0; i < 2; i++) {
         // Each pass first snaps the width down to a multiple of 32 and the height to a multiple
         // of 9, then raises them to the minimums. On the first pass only the edge tied to the
         // control that changed moves. The second pass applies all four clamps and re-snaps
         // anything the first pass shortened, so a null source (as from the constructor) still ends
         // inside 1920 x 1080.
         state1.aoiWidth= MODWIDTH*(state1.aoiWidth/MODWIDTH);
         state1.aoiHeight= MODHEIGHT*(state1.aoiHeight/MODHEIGHT);
         state1.aoiWidth= Math.max(state1.aoiWidth, MINWIDTH);
         state1.aoiHeight= Math.max(state1.aoiHeight, MINHEIGHT);
         // Example with source ni_aoiTop: top 1071 and height 18 give 1089 > 1080, so the height
         // shrinks to 9. Had the source been ni_aoiHeight, the top would drop to 1062 instead.
         if ((source == ni_aoiTop || i > 0) && state1.aoiTop+state1.aoiHeight > MAXHEIGHT) state1.aoiHeight= MAXHEIGHT-state1.aoiTop;
         if ((source == ni_aoiHeight || i > 0) && state1.aoiTop+state1.aoiHeight > MAXHEIGHT) state1.aoiTop= MAXHEIGHT-state1.aoiHeight;
         // Example with left 1888 and width 64: the sum exceeds 1920, so with ni_aoiLeft as source
         // the width is cut to 32, while with ni_aoiWidth as source the left edge moves back to
         // 1856.
         if ((source == ni_aoiLeft || i > 0) && state1.aoiLeft+state1.aoiWidth > MAXWIDTH) state1.aoiWidth= MAXWIDTH-state1.aoiLeft;
         if ((source == ni_aoiWidth || i > 0) && state1.aoiLeft+state1.aoiWidth > MAXWIDTH) state1.aoiLeft= MAXWIDTH-state1.aoiWidth;
      }

      // The period is 1000/(2×expMult): 10 for expMult 50 and about 8.333 for 60. The exposure
      // input's current constraints are passed along with it.
      if (state1.expMult != 0) state1.exposure= adjustToMultipleOfPeriod(state1.exposure, 1000./(state1.expMult*2), ni_exposure.getConstraints());

      //Step up the dead pixel count until the dead rows needed for the frame period fit their range.
      SiliconImaging1920State sstate= (SiliconImaging1920State)state1.clone();
      // Tries 1, 129, 257 … 897, then 1025. That last value is clamped to 1023 and accepted by the
      // dead > MAXDEADPIXELS test, so the loop always ends.
      for (int dead=MINDEADPIXELS; ; dead += 128) {
         sstate.deadPixels= Math.min(dead, MAXDEADPIXELS);
         // dr is the frame period in lines: framePeriod in ms divided by the line period converted
         // from µs to ms. More dead pixels lengthen each line, so dr falls as dead grows.
         int dr= IntX.round(state1.framePeriod/(infoLinePeriod(sstate)/1000.));
         // Example at full window, pixel clock 48, sample time 0 and frame period 40. Dead 1 gives
         // a 20.4375 µs line and dr 1957, which is 877 rows over 1080. Dead 129 gives 25.77 µs and
         // 1552, still 472 over. Dead 257 gives 31.10 µs and 1286, only 206 over, so dead pixels
         // become 257 and dead rows 206.
         if (dr-state1.aoiHeight <= 255 || dead > MAXDEADPIXELS) {
            state1.deadPixels= Math.min(dead, MAXDEADPIXELS);
            // Before the final step, dr minus height is at most 255 here, so the clamp mostly
            // enforces the floor of 2 when the requested period is shorter than the window itself.
            state1.deadRows= Math.min(MAXDEADROWS, Math.max(MINDEADROWS, dr-state1.aoiHeight));
            break;
         }
         if (dead > MAXDEADPIXELS) break;
      }
      // Re-derives the frame period from the chosen counts, so the state holds the period those
      // counts give. In the example above that is 1286 lines of 31.10 µs, about 40.0 ms.
      state1.framePeriod= 1000/infoFrameRate(state1);

      // LVAL start may not exceed the dead pixel count, and LVAL stop must end before LVAL start
      // without going below 0; for example, a start of 0 forces the stop to 0.
      state1.lvalStart= Math.min(state1.lvalStart, state1.deadPixels);
      state1.lvalStop= Math.min(state1.lvalStop, Math.max(0, state1.lvalStart-1));

      super.setStateConstraints(source, state1);
   }


   /**
    * Index 0, the "Extract FPN Correction" button, sends "b" with a 4000 argument to send before
    * the superclass handles the command; the result is 100 whatever the index.
    */
   protected int  camCommand(java.io.OutputStream out, CameraState cs, int which) throws SerialControlException {
      SiliconImaging1920State state1= (SiliconImaging1920State)cs;
      if (which == 0) send(out, "b", 4000);
      super.camCommand(out, state1, which);
      return 100;
   }


   /**
    * Adjusts widget constraints. It changes the exposure step size when the expMult toggles
    * change, and the frame period and exposure ranges when anything feeding the line period or the
    * line count changes.
    */
   protected void setMuiConstraints(Object source, CameraState cs) {
      SiliconImaging1920State state1= (SiliconImaging1920State)cs;

      // The else binds to the inner if, so the exposure increment is changed only when source is
      // null or one of the expMult toggles. A time-based increment is fitted only if one is not
      // already in place.
      if (source == null || source.equals(on_expMult50) || source.equals(on_expMult60))
      if (state1.expMult != 0) {
         // With expMult set, the exposure arrows step by 1000/(2×expMult), the same period that
         // setStateConstraints snaps to.
         if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime)) {
            ni_exposure.setIncDec(new MoiIncDecDblTime(1000./(state1.expMult*2)));
         }
      } else {
         if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime) {
            ni_exposure.setIncDec(new MoiIncDecDbl(1));
         }
      }

      //frame period limits from the range of dead rows and dead pixels
      if (source == null || source.equals(on_macroExposure) || source.equals(ni_pixelclk) || source.equals(ni_framePeriod1) || source.equals(ni_framePeriod2) || source.equals(ni_deadRows) || source.equals(ni_deadPixels) || source.equals(ni_aoiWidth) || source.equals(ni_aoiHeight)) {
         SiliconImaging1920State sstate= (SiliconImaging1920State)state1.clone();

         // The longest period uses the maximum dead pixels and rows, and the shortest uses the
         // minimum. At full window, pixel clock 48 and sample time 0, that gives 1335 lines of
         // 63.02 µs, about 84.1 ms, against 1082 lines of 20.44 µs, about 22.1 ms.
         sstate.deadPixels= MAXDEADPIXELS;
         sstate.deadRows= MAXDEADROWS;
         double maxPeriod= 1000/infoFrameRate(sstate);
         sstate.deadPixels= MINDEADPIXELS;
         sstate.deadRows= MINDEADROWS;
         double minPeriod= 1000/infoFrameRate(sstate);

         ni_framePeriod1.setConstraintsAndFix(new MoiConstraintDblTime(minPeriod, maxPeriod, 'i', 3999));
         ni_framePeriod2.setConstraintsAndFix(new MoiConstraintDblTime(minPeriod, maxPeriod, 'i', 3999));
         // The state's frame period is clamped into the new range so it agrees with what the
         // inputs will now accept.
         state1.framePeriod= Math.min(maxPeriod, Math.max(minPeriod, state1.framePeriod));

         //exposure limits
         double minExposure= 5*(infoLinePeriod(state1)/1000),
                maxExposure= (state1.aoiHeight+state1.deadRows)*(infoLinePeriod(state1)/1000);
         ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minExposure,
            maxExposure, 'i', state1.aoiHeight+state1.deadRows-1));
         state1.exposure= Math.min(maxExposure, Math.max(minExposure, state1.exposure));
      }

      super.setMuiConstraints(source, state1);
   }


   /* Send a few resets, then discard whatever replies have been queued. */
   protected void camReset(boolean hard) throws SerialControlException {
      // The "c" reset goes out raw three times, 20 apart, and is logged each time instead of
      // passing through send.
      for (int i= 0; i < 3; i++) {
         rs232.xmt(StringX.getLowBytes("c\r")); logXmt("c\r");
         rs232.sleep( 20);
      }
      // After a longer pause, all replies that have arrived are polled into the queue and dropped,
      // so they cannot be taken as answers to later queries.
      rs232.sleep(100);
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();

      super.camReset(hard);
   }


   /**
    * Sends only the settings that differ from prev, or all of them when prev is null. Most groups
    * go out as "ly" plus a two-digit register and a four-digit lower-case hex value. nsent counts
    * groups, and the first group is preceded by a single "c"; the count also decides whether the
    * video mode is resent at the end.
    */
   protected int  camUploadState(java.io.OutputStream out, CameraState cs, CameraState prev) throws SerialControlException {
      SiliconImaging1920State state2= (SiliconImaging1920State)cs, state1= (SiliconImaging1920State)prev;
      int nsent= 0;

      if (state1 == null || state2.pixelclk != state1.pixelclk) {
         if (nsent++ == 0) send(out, "c");
         // The clock is converted by ICS307 against refClockFreq and sent after "lc3" as five hex
         // digits; camDownloadState reverses it with ICS307i.
         send(out, "lc3"+IntX.toLowerCaseHex(ICS307(state2.pixelclk, refClockFreq), 5));
      }
      if (state1 == null || state2.digitalgain != state1.digitalgain) {
         if (nsent++ == 0) send(out, "c");
         // Example: 10 dB gives 34/6, so B8 gets 5, and the 4 dB remainder goes through the
         // 0..1023 versus 0..5.994140625 pair into B0. The lower limit of -24 keeps both parts
         // non-negative.
         send(out, "lyb8"+IntX.toLowerCaseHex((int)((24+state2.digitalgain)/6.), 4));
         send(out, "lyb0"+IntX.toLowerCaseHex(IntX.round(MathX.interpolateYtoX(24+state2.digitalgain-6*((int)((24+state2.digitalgain)/6.)), 0., 1023., 0., 5.994140625)), 4));
      }
      if (state1 == null || state2.subsample != state1.subsample) {
         if (nsent++ == 0) send(out, "c");
         // The high byte of the packed value goes to bits 0–1 and the low byte to bits 4–5; 0x11
         // (factor 1) matches no case and leaves 0. Example: 0x2312 ("2/3 × 1/2") gives 1 | 0x20,
         // sent as "lyf30021".
         int mode= 0;
         switch (state2.subsample & 0xFF00) {
         case 0x2300:  mode |= 1; break;
         case 0x1200:  mode |= 2; break;
         case 0x1300:  mode |= 3; break;
         }
         switch (state2.subsample & 0xFF) {
         case 0x12:  mode |= 2<<4; break;
         case 0x23:  mode |= 1<<4; break;
         case 0x13:  mode |= 3<<4; break;
         }
         send(out, "lyf3"+IntX.toLowerCaseHex(mode, 4));
      }

      if (state1 == null || state2.aoiLeft != state1.aoiLeft || state2.aoiTop != state1.aoiTop
                    || state2.aoiWidth != state1.aoiWidth || state2.aoiHeight != state1.aoiHeight) {
         if (nsent++ == 0) send(out, "c");

         // Register 80 is also the exposure register written further down. It is cleared only on a
         // size change, and a size change also triggers the exposure group below, so it is
         // rewritten in the same upload.
         if (state1 == null || state2.aoiWidth != state1.aoiWidth || state2.aoiHeight != state1.aoiHeight)
            send(out, "ly800000");
         // These registers count 16-column and 9-row blocks, with the end registers offset by 2.
         // For the full window, D9 = 2 + 1920/16 = 122 (0x7a), DB = 2 + 1071/9 = 121 (0x79), and
         // D8 and DA are 0; camDownloadState inverts these back to 1920 × 1080.
         send(out, "lyd9"+IntX.toLowerCaseHex(2+(state2.aoiLeft+state2.aoiWidth)/16, 4));
         send(out, "lydb"+IntX.toLowerCaseHex(2+(state2.aoiTop+state2.aoiHeight-9)/9, 4));
         send(out, "lyd8"+IntX.toLowerCaseHex(state2.aoiLeft/16, 4));
         send(out, "lyda"+IntX.toLowerCaseHex(state2.aoiTop/9, 4));
      }

      if (state1 == null || state2.fvalStop != state1.fvalStop
          || state2.fvalStart != state1.fvalStart
          || state2.lvalStop != state1.lvalStop
          || state2.lvalStart != state1.lvalStart) {
         if (nsent++ == 0) send(out, "c");
         send(out, "lycd"+IntX.toLowerCaseHex(state2.fvalStop, 4));
         send(out, "lycc"+IntX.toLowerCaseHex(state2.fvalStart, 4));
         send(out, "lyac"+IntX.toLowerCaseHex(state2.lvalStop, 4));
         send(out, "lya8"+IntX.toLowerCaseHex(state2.lvalStart, 4));
      }

      // Dead rows and dead pixels, chosen by setStateConstraints from the frame period, go to
      // registers CB and A0.
      if (state1 == null || state2.deadRows != state1.deadRows
          || state2.deadPixels != state1.deadPixels
          || state2.sampleTime != state1.sampleTime) {
         if (nsent++ == 0) send(out, "c");
         send(out, "lycb"+IntX.toLowerCaseHex(state2.deadRows, 4));
         send(out, "lya0"+IntX.toLowerCaseHex(state2.deadPixels, 4));
         send(out, "lyd1"+IntX.toLowerCaseHex(state2.sampleTime, 4));
      }

      if (state1 == null
          || state2.readTime != state1.readTime
          || state2.nonoverlapTime != state1.nonoverlapTime
          || state2.fastresetTime != state1.fastresetTime
          || state2.hardresetTime != state1.hardresetTime
          || state2.softresetTime != state1.softresetTime
          || state2.readresetTime != state1.readresetTime
          || state2.waitTime != state1.waitTime) {
         if (nsent++ == 0) send(out, "c");
         send(out, "lycf"+IntX.toLowerCaseHex(state2.readTime, 4));
         send(out, "lyf2"+IntX.toLowerCaseHex(state2.nonoverlapTime, 4));
         send(out, "lyd2"+IntX.toLowerCaseHex(state2.fastresetTime, 4));
         send(out, "lyd4"+IntX.toLowerCaseHex(state2.hardresetTime, 4));
         send(out, "lyd3"+IntX.toLowerCaseHex(state2.softresetTime, 4));
         send(out, "lyd0"+IntX.toLowerCaseHex(state2.readresetTime, 4));
         send(out, "lyce"+IntX.toLowerCaseHex(state2.waitTime, 4));
      }

      // A change to the line period or the line count alters the register value for the same
      // exposure, so those fields trigger this group too.
      if (state1 == null || state2.pixelclk != state1.pixelclk || state2.exposure != state1.exposure
          || state2.deadRows != state1.deadRows || state2.deadPixels != state1.deadPixels
          || state2.sampleTime != state1.sampleTime || state2.aoiLeft != state1.aoiLeft
          || state2.aoiWidth != state1.aoiWidth || state2.aoiHeight != state1.aoiHeight || state2.framePeriod != state1.framePeriod) {
         if (nsent++ == 0) send(out, "c");
         // Exposure is sent as a count of lines subtracted from height plus dead rows, never below
         // 0. Example: 10 ms with a 20.4375 µs line is 489 lines, so register 80 gets 1080 + 2 −
         // 489 = 593, sent as "ly800251".
         int lines= IntX.round(state2.exposure/(infoLinePeriod(state2)/1000));

         send(out, "ly80"+IntX.toLowerCaseHex(Math.max(0, state2.aoiHeight+state2.deadRows-lines), 4));
      }

      if (state1 == null || state2.analogGainMode != state1.analogGainMode
          || state2.analogBlueGain != state1.analogBlueGain
          || state2.analogGrn1Gain != state1.analogGrn1Gain
          || state2.analogGrn2Gain != state1.analogGrn2Gain
          || state2.analogRedGain != state1.analogRedGain) {
         if (nsent++ == 0) send(out, "c");
         // Colour mode (99) writes 0032; any other mode writes 0030.
         send(out, "lyf4"+(state2.analogGainMode == 99 ? "0032" : "0030"));
         // Blue goes in the high nibble and green1 in the low nibble of register EC, and green2
         // and red share register 6C the same way; both download paths unpack these nibbles.
         send(out, "lyec"+IntX.toLowerCaseHex(
                  (IntX.round(MathX.interpolateYtoX(state2.analogBlueGain, 0., 8., -3., 24.))<<4)
                | (IntX.round(MathX.interpolateYtoX(state2.analogGrn1Gain, 0., 8., -3., 24.))<<0),
             4));
         send(out, "ly6c"+IntX.toLowerCaseHex(
                  (IntX.round(MathX.interpolateYtoX(state2.analogGrn2Gain, 0., 8., -3., 24.))<<4)
                | (IntX.round(MathX.interpolateYtoX(state2.analogRedGain, 0., 8., -3., 24.))<<0),
             4));
      }

      if (state1 == null || state2.pgaGain != state1.pgaGain
          || state2.pgaBlack != state1.pgaBlack
          || state2.pgaBlueBlack != state1.pgaBlueBlack
          || state2.pgaGrn1Black != state1.pgaGrn1Black
          || state2.pgaRedBlack != state1.pgaRedBlack
          || state2.pgaGrn2Black != state1.pgaGrn2Black) {
         if (nsent++ == 0) send(out, "c");
         send(out, "lyeb"+IntX.toLowerCaseHex(state2.pgaGain, 4));
         send(out, "lybe"+IntX.toLowerCaseHex(state2.pgaBlack, 4));
         send(out, "ly3e"+IntX.toLowerCaseHex(state2.pgaBlack, 4));
         send(out, "lybc"+IntX.toLowerCaseHex(state2.pgaBlack, 4));
         send(out, "ly3c"+IntX.toLowerCaseHex(state2.pgaBlack, 4));
      }

      if (state1 == null || state2.gamma != state1.gamma) {
         if (nsent++ == 0) send(out, "c");
         // Gamma on writes 00c0, which has bit 7 set, the bit camDownloadState tests; gamma off
         // writes 0040.
         send(out, "ly70"+(state2.gamma == 1 ? "00c0" : "0040"));
      }
      if (state1 == null || state2.fpn != state1.fpn) {
         if (nsent++ == 0) send(out, "c");
         // FPN off sets bit 5 (0x20) and FPN on sets bits 7 and 6 (0xC0). camDownloadState treats
         // a clear bit 5 as on, and camDownloadDataStream matches the whole upper nibble.
         int mode= 0;
         switch (state2.fpn) {
         case 0:     mode |= 2<<4; break;
         case 1:     mode |= (1<<7) | (1<<6); break;
         }
         send(out, "ly71"+IntX.toLowerCaseHex(mode, 4));
      }

      if (state1 == null || state2.dpc != state1.dpc || state2.dpclevel != state1.dpclevel) {
         if (nsent++ == 0) send(out, "c");
         // Bit 7 is always set. Mode 1 adds bit 0, and adaptive mode 2 adds bits 2 and 0, the same
         // bit pair both download paths decode.
         int mode= 1<<7;
         switch (state2.dpc) {
         case 1:     mode |= 1; break;
         case 2:     mode |= (1<<2) | (1<<0); break;
         }
         send(out, "lyfe"+IntX.toLowerCaseHex(mode, 4));
         send(out, "ly88"+IntX.toLowerCaseHex(state2.dpclevel, 4));
      }

      //Video mode goes last; it is resent after other changes unless free-running.
      if (state1 == null || (nsent > 0 && state2.videoMode != 99)
          || state2.videoMode != state1.videoMode) {
         if (nsent++ == 0) send(out, "c");
         // Free-run and Genlock send the character of their code, "c" or "g", and Triggered sends
         // "f". Switching to Free-run with no other change therefore sends "c" twice.
         send(out, state2.videoMode == 115 ? "f" : StringX.fromChar((char)state2.videoMode));
      }

      return super.camUploadState(out, state2, state1);
   }


   /**
    * Only delegates; this model adds no initialisation of its own.
    */
   protected void camInit(java.io.OutputStream out, boolean power) throws SerialControlException {
      super.camInit(out, power);
   }


   /**
    * Reads the camera's live settings with two queries: "s" for the pixel clock and "d" for a
    * register dump read through readReg. Switch cases that match no register value leave their
    * field unchanged.
    */
   protected void camDownloadState(CameraState cs) throws SerialControlException {
      SiliconImaging1920State state1= (SiliconImaging1920State)cs;
      String[] lines;

      try {
      lines= parseCRNL(query("s"));
      for (int i= 0; i < lines.length; i++) {
         String uline= lines[i].toUpperCase();
         // Lines are upper-cased so "110:" matches in either case. The text after the colon goes
         // through stripFirstWord and is read as hex, and only its low 20 bits go to ICS307i.
         if (uline.startsWith("110:"))
            state1.pixelclk= ICS307i(Integer.parseInt(stripFirstWord(uline.substring(4)), 16)&0xFFFFF, refClockFreq);
      }
      } catch (NumberFormatException e) {
         // A malformed "s" reply becomes a SerialControlException with code -15 that names the
         // query.
         throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "s"));
      }

      try {
      lines= parseCRNL(query("d"));
      // Inverse of the two-part write in camUploadState: B8 counts 6 dB steps above -24 and B0
      // adds the fraction, so B8 = 5 contributes 6 dB before the fraction is added.
      state1.digitalgain= readReg(lines, 0xB8)*6.-24+MathX.interpolateXtoY(readReg(lines, 0xB0), 0., 1023., 0., 5.994140625);

      //different scheme- not a one-to-one match of bits to string!!!
      int val= readReg(lines, 0xF3);
      // Only low-nibble values 0 to 3 rewrite the high byte (0 gives factor 1, 0x11), leaving the
      // low byte to the second switch.
      switch (val&0xF) {
      case 0:     state1.subsample= (state1.subsample & ~0xFF00) | 0x1100; break;
      case 1:     state1.subsample= (state1.subsample & ~0xFF00) | 0x2300; break;
      case 2:     state1.subsample= (state1.subsample & ~0xFF00) | 0x1200; break;
      case 3:     state1.subsample= (state1.subsample & ~0xFF00) | 0x1300; break;
      }
      // Bits 4–7 set the low byte the same way; for example, F3 = 0x21 rebuilds 0x2312.
      switch (val&(0xF<<4)) {
      case 0<<4:     state1.subsample= (state1.subsample & ~0xFF) | 0x11; break;
      case 1<<4:     state1.subsample= (state1.subsample & ~0xFF) | 0x23; break;
      case 2<<4:     state1.subsample= (state1.subsample & ~0xFF) | 0x12; break;
      case 3<<4:     state1.subsample= (state1.subsample & ~0xFF) | 0x13; break;
      }

      // Inverse of the AOI writes. For example, D8 = 0, DA = 0, D9 = 122 and DB = 121 give left 0,
      // top 0, width (122−2)×16 = 1920 and height (121−2)×9 + 9 = 1080.
      val= readReg(lines, 0xD8);
      state1.aoiLeft= val*16;
      state1.aoiTop= readReg(lines, 0xDA)*9;
      state1.aoiWidth= (readReg(lines, 0xD9)-2)*16 - state1.aoiLeft;
      state1.aoiHeight= (readReg(lines, 0xDB)-2)*9 + 9 - state1.aoiTop;

      state1.deadRows= readReg(lines, 0xCB);
      state1.deadPixels= readReg(lines, 0xA0);
      state1.sampleTime= readReg(lines, 0xD1);

      state1.readTime= readReg(lines, 0xCF);
      state1.nonoverlapTime= readReg(lines, 0xF2);
      state1.fastresetTime= readReg(lines, 0xD2);
      state1.hardresetTime= readReg(lines, 0xD4);
      state1.softresetTime= readReg(lines, 0xD3);
      state1.readresetTime= readReg(lines, 0xD0);
      state1.waitTime= readReg(lines, 0xCE);

      // Any other F4 value leaves the gain mode unchanged.
      switch (readReg(lines, 0xF4)) {
      case 0x32:     state1.analogGainMode= 99; break;
      case 0x30:     state1.analogGainMode= 109; break;
      }

      int ec= readReg(lines, 0xEC);
      int cc= readReg(lines, 0x6C);
      // Each nibble is mapped back with the same 0..8 and -3..24 pairs used on upload.
      state1.analogBlueGain= MathX.interpolateXtoY((ec>>4)&0xF, 0., 8., -3., 24.);
      state1.analogGrn1Gain= MathX.interpolateXtoY((ec>>0)&0xF, 0., 8., -3., 24.);
      state1.analogGrn2Gain= MathX.interpolateXtoY((cc>>4)&0xF, 0., 8., -3., 24.);
      state1.analogRedGain= MathX.interpolateXtoY((cc>>0)&0xF, 0., 8., -3., 24.);

      // pgaBlack and pgaBlueBlack are both read from register BE; the other three colour levels
      // come from 3E, BC and 3C.
      state1.pgaGain= readReg(lines, 0xEB);
      state1.pgaBlack= readReg(lines, 0xBE);
      state1.pgaBlueBlack= readReg(lines, 0xBE);
      state1.pgaGrn1Black= readReg(lines, 0x3E);
      state1.pgaRedBlack= readReg(lines, 0xBC);
      state1.pgaGrn2Black= readReg(lines, 0x3C);

      // This must follow the pixel clock, AOI, dead row, dead pixel and sample time reads, because
      // infoLinePeriod and the line count use them. The line count minus register 80 gives the
      // exposure lines, which are multiplied by the line period in ms.
      state1.exposure= (state1.aoiHeight+state1.deadRows-readReg(lines, 0x80))*infoLinePeriod(state1)/1000;

      // Gamma is on when bit 7 of register 70 is set; FPN counts as on when bit 5 of register 71
      // is clear.
      state1.gamma= (readReg(lines, 0x70)&(1<<7)) != 0 ? 1 : 0;
      state1.fpn= (readReg(lines, 0x71)&(1<<5)) == 0 ? 1 : 0;

      // These four are read in their own try, so a malformed value skips the remaining ones
      // without failing the whole download.
      try {
      state1.fvalStop= readReg(lines, 0xCD);
      state1.fvalStart= readReg(lines, 0xCC);
      state1.lvalStop= readReg(lines, 0xAC);
      state1.lvalStart= readReg(lines, 0xA8);
      } catch (NumberFormatException e) {}

      // DPC works the same way: a parse failure leaves the unread DPC fields at their prior values
      // and the download continues.
      try {
      val= readReg(lines, 0xFE);
      switch (val&((1<<2)|(1<<0))) {
      case 0:        state1.dpc= 0; break;
      case 1:        state1.dpc= 1; break;
      case (1<<2)|(1<<0):  state1.dpc= 2; break;
      }
      state1.dpclevel= readReg(lines, 0x88);
      } catch (NumberFormatException e) {}

      } catch (NumberFormatException e) {
         throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "d"));
      } catch (StringIndexOutOfBoundsException e) {
         throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "d"));
      }

      super.camDownloadState(state1);
   }


   /**
    * Sends nothing and returns false for every stream.
    */
   protected boolean camUploadDataStream(byte[] bytes) throws SerialControlException {
      return false;
   }


   /**
    * Rebuilds state from a stream of the commands camUploadState emits, separated by carriage
    * returns. Fields written by a single command are set directly. The AOI, digital gain, exposure
    * and video mode need several commands or a final choice, so they are gathered in locals, where
    * -1 means not seen, and applied after the loop.
    */
   protected boolean  camDownloadDataStream(byte[] bytes, CameraState cs) throws SerialControlException{
      SiliconImaging1920State state1= (SiliconImaging1920State)cs;

      int digitalGainInteger= -1, digitalGainFraction= -1, top= -1, height= -1, x0= -1, width= -1, videoMode= -1, exposureLines= -1;
      String line= "";
      try {

      StringTokenizer st= new StringTokenizer(new String(bytes), "\r", false);
      while (st.hasMoreTokens()) {
         line= st.nextToken().toLowerCase();
         // Bare "c", "g" and "f" lines set the mode, and the last one wins; the "c" that opens
         // each upload also matches, so a later mode letter overrides it.
         if (line.equals("c")) videoMode= 99;
         if (line.equals("g")) videoMode= 103;
         if (line.equals("f")) videoMode= 115;

         // Unlike camDownloadState, this parses the whole rest of the line as hex and applies no
         // 20-bit mask.
         if (line.startsWith("lc3")) state1.pixelclk= ICS307i(Integer.parseInt(line.substring(3), 16), refClockFreq);
         // Decodes with two-bit masks, bits 0–1 choosing the high byte and bits 4–5 the low byte,
         // so "lyf30021" gives 0x2312.
         if (line.startsWith("lyf3")) {
            int val= Integer.parseInt(line.substring(4), 16); int a= 0, b= 0;
            switch (val&3) {
            case 0:     a= 0x1100; break;
            case 1:     a= 0x2300; break;
            case 2:     a= 0x1200; break;
            case 3:     a= 0x1300; break;
            }
            switch (val&(3<<4)) {
            case 0<<4:     b= 0x11; break;
            case 1<<4:     b= 0x23; break;
            case 2<<4:     b= 0x12; break;
            case 3<<4:     b= 0x13; break;
            }
            state1.subsample= a | b;
         }
         // A matched prefix guarantees four characters, so an empty value fails in parseInt and is
         // reported by the NumberFormatException handler.
         if (line.startsWith("lyb8"))  digitalGainInteger= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyb0"))  digitalGainFraction= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyd9"))  width= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lydb"))  height= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyd8"))  x0= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyda"))  top= Integer.parseInt(line.substring(4), 16);

         if (line.startsWith("lycd")) state1.fvalStop= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lycc")) state1.fvalStart= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyac")) state1.lvalStop= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lya8")) state1.lvalStart= Integer.parseInt(line.substring(4), 16);

         if (line.startsWith("lycb")) state1.deadRows= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lya0")) state1.deadPixels= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyd1")) state1.sampleTime= Integer.parseInt(line.substring(4), 16);

         if (line.startsWith("lycf")) state1.readTime= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyf2")) state1.nonoverlapTime= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyd2")) state1.fastresetTime= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyd4")) state1.hardresetTime= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyd3")) state1.softresetTime= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyd0")) state1.readresetTime= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyce")) state1.waitTime= Integer.parseInt(line.substring(4), 16);

         // 0x32 means colour mode 99; any other value means 109.
         if (line.startsWith("lyf4")) state1.analogGainMode= Integer.parseInt(line.substring(4), 16)==0x32 ? 99 : 109;
         if (line.startsWith("lyec")) {
            int ec= Integer.parseInt(line.substring(4), 16);
            state1.analogBlueGain= MathX.interpolateXtoY((ec>>4)&0xF, 0., 8., -3., 24.);
            state1.analogGrn1Gain= MathX.interpolateXtoY((ec>>0)&0xF, 0., 8., -3., 24.);
         }
         if (line.startsWith("ly6c")) {
            int cc= Integer.parseInt(line.substring(4), 16);
            state1.analogGrn2Gain= MathX.interpolateXtoY((cc>>4)&0xF, 0., 8., -3., 24.);
            state1.analogRedGain= MathX.interpolateXtoY((cc>>0)&0xF, 0., 8., -3., 24.);
         }
         if (line.startsWith("lyeb")) state1.pgaGain= Integer.parseInt(line.substring(4), 16);
         // All four black-level commands set pgaBlack, so the last one in the stream wins; the
         // per-colour fields keep their previous values.
         if (line.startsWith("lybe")) state1.pgaBlack= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("ly3e")) state1.pgaBlack= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lybc")) state1.pgaBlack= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("ly3c")) state1.pgaBlack= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("ly80")) {
            // The exposure is rebuilt after the loop, once the window has been applied.
            exposureLines= Integer.parseInt(line.substring(4), 16);
         }

         // Only an exact 0xC0 turns gamma on.
         if (line.startsWith("ly70")) state1.gamma= Integer.parseInt(line.substring(4), 16)==0xC0 ? 1 : 0;
         if (line.startsWith("ly71")) {
            // An upper nibble of 0x20 means FPN off and 0xC0 means on; any other value leaves FPN
            // unchanged.
            switch (Integer.parseInt(line.substring(4), 16)&(0xF<<4)) {
            case 1<<5:        state1.fpn= 0; break;
            case (1<<7)|(1<<6):     state1.fpn= 1; break;
            }
         }

         if (line.startsWith("ly88")) state1.dpclevel= Integer.parseInt(line.substring(4), 16);
         if (line.startsWith("lyfe")) {
            switch (Integer.parseInt(line.substring(4), 16)&((1<<2)|(1<<0))) {
            case 0:                 state1.dpc= 0; break;
            case (1<<2)|(1<<0):     state1.dpc= 2; break;
            case 1:                 state1.dpc= 1; break;
            }
         }

      } }
      catch (NumberFormatException e) { throw new SerialControlException(-14, errorMessage(SerialControlException.mesgBadResponse, "fmt", line)); }
      catch (IndexOutOfBoundsException e) { throw new SerialControlException(-14, errorMessage(SerialControlException.mesgBadResponse, "fmt", line)); }

      // Digital gain is set only when both halves were seen, using the same formula as
      // camDownloadState.
      if (digitalGainInteger >= 0 && digitalGainFraction >= 0) state1.digitalgain= digitalGainInteger*6-24
                                   + MathX.interpolateXtoY(digitalGainFraction, 0., 1023., 0., 5.994140625);

      // Each edge pair is applied only when both of its registers appeared. The formulas match
      // camDownloadState, so 0 and 122 give left 0 and width 1920.
      if (x0 >= 0 && width >= 0) {
         state1.aoiLeft= x0*16;
         state1.aoiWidth= (width-2)*16 - x0*16;
      }
      if (top >= 0 && height >= 0) {
         state1.aoiTop= top*9;
         state1.aoiHeight= (height-2)*9 - top*9 + 9;
      }

      // Applied after the AOI so the line count and line period use the values from this stream.
      if (exposureLines >= 0) state1.exposure= (state1.aoiHeight+state1.deadRows-exposureLines)*(infoLinePeriod(state1)/1000);

      if (videoMode >= 0) state1.videoMode= videoMode;

      // The frame period is always re-derived from the resulting state, even when the stream held
      // no timing commands, and the method reports success.
      state1.framePeriod= 1000/infoFrameRate(state1);
      return true;
   }


   /**
    * A card switch only re-runs setMuiDisable, which also shows or hides the exposure box. Input
    * changes are passed to getMuiInput before the superclass handles the action.
    */
   public void muiAction(Object source, Object arg1, Object arg2) {
      if (source == card) {
         setMuiDisable(state);
         return;
      }
      if (source instanceof MuiInput) {
         getMuiInput(source);
      }

      super.muiAction1(source, arg1);
   }


   //return the line period in microseconds
   double infoLinePeriod(CameraState cs) {
      SiliconImaging1920State state1= (SiliconImaging1920State) cs;

      // Columns are counted in 16-pixel blocks from the left edge to the last 32-pixel step.
      // Example: left 0 and width 1920 give x0 0 and x1 118, so 16×118+2 = 1890 pixels, plus 4 for
      // one dead pixel, 8 for sample time 0 and 60, which is 1962 in all. At pixel clock 48 that
      // is 1962/96 = 20.4375 µs.
      int x0= state1.aoiLeft/16;
      int x1= (state1.aoiLeft+state1.aoiWidth-32)/16;
      double pixels= (x1-x0 < 126) ? 16*(x1-x0)+2 : 16*(x1-x0)+24;
      pixels+= 4*state1.deadPixels+8*(state1.sampleTime+1)+  60;
      return pixels/(state1.pixelclk*2.);
   }


   //return the frame rate in Hz
   double infoFrameRate(CameraState cs) {
      SiliconImaging1920State state1= (SiliconImaging1920State) cs;

      // Rows are counted as the whole 9-row blocks the window touches, plus the dead rows and one
      // more block. Example: top 0 and height 1080 give 119 blocks, so 1071 + 2 dead rows + 9 =
      // 1082 lines. At 20.4375 µs per line that is 22113 µs, about 45.2 Hz.
      int blocks= ((state1.aoiTop+state1.aoiHeight-1)/9-state1.aoiTop/9);
      double tfloor= (blocks*9+(state1.deadRows+9))*infoLinePeriod(state1);
      return 1e6/(tfloor);
   }


   /**
    * Each of these returns a newly constructed default state and ignores its argument.
    */
   public SiliconImaging1920State getMinState(SiliconImaging1920State cs) { return new SiliconImaging1920State(); }
   public SiliconImaging1920State getMaxState(SiliconImaging1920State cs) { return new SiliconImaging1920State(); }
   public SiliconImaging1920State getAtomState(SiliconImaging1920State cs) { return new SiliconImaging1920State(); }
}
