/*
 * Builds a Swing control panel for a camera driven over an RS-232 line that may carry up to three
 * heads, and moves settings between its widgets, an SVS205State and the camera. Widgets are bound
 * to state fields. getMuiInput copies widget values into the state, and camUploadState turns
 * changed fields into hex text commands. camDownloadID and camDownloadState send "I" and "C"
 * queries; parseI and parseC write the line-split replies back into the state, and setMuiInput
 * shows them. The camdetect bitmask from the "I" reply, with bits 1, 2 and 4 for heads 1 to 3,
 * decides which heads get commands and which widgets are enabled.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

// -   -   -   -   S V S 2 0 5 C o n t r o l   class   -   -   -   -

class SVS205Control extends CameraControlRS232 {

   /**
    * Tabbed holder for the port, gain, mode, exposure-option, status and information panels;
    * showAndTell reads which card is current, and harvestCameraSettings walks the cards by index.
    */
   MuiCard card;
   MuiTextInput txt_sensor;
   MuiTextInput txt_serial;
   MuiTextInput txt_firmvers;
   MuiTextInput txt_softvers;
   MuiTextInput txt_hardvers;
   MuiTextInput txt_cameras;
   MuiNumInput ni_bwconfig;
   MuiNumInput ni_adcconfig;
   MuiNumInput ni_actualfps;
   MuiNumInput ni_actuallps;
   /**
    * In each of the four per-setting arrays, index 0 is for the "All" head choice and indexes 1 to
    * 3 are for the single heads, matching the head values the dox_head items carry and the flip
    * page shown for that value.
    */
   MuiNumInput[] ni_gain = new MuiNumInput[4];
   MuiNumInput[] ni_offset = new MuiNumInput[4];
   MuiNumInput[] ni_exposure = new MuiNumInput[4];
   MuiNumInput[] ni_expdelay = new MuiNumInput[4];
   /**
    * Each list holds coded values: binning as 0x0101 or 0x0202, operation mode as 'f' or 't',
    * trigger input as 'x' or 't', and trigger exposure as 'x' or 'p'. camUploadState and parseC
    * translate these to and from the camera's mode bits.
    */
   MuiListInput lst_binning, lst_trigger, lst_trigmode, lst_trigexp;
   /**
    * Head selector whose items carry 1, 2, 3 and 0 for All; its value is stored in state.head and
    * picks the page each flip shows.
    */
   MuiDoxInput dox_head;
   /**
    * Each flip holds four pages, one per head value, and setMuiConstraints switches all three to
    * state.head together.
    */
   MuiFlip flp_exposure, flp_expdelay, flp_gain;

   /**
    * Sensor size for the model. MAXHEIGHT is read in setMuiConstraints, where it caps exposure at
    * one full frame of lines. The defaults stay when no known model name matches.
    */
   int MAXHEIGHT = 1030, MAXWIDTH = 1360;

   public SVS205Control(MuiInputee inputee,
		               SVS205State state, SerialControlParms parms,
			        String path, String model,
			       SerialControl cam, int flags) {
      super(inputee, state, path, parms, 14525, "", cam);
      // The serial settings are overwritten whatever the caller passed in parms, and setParms
      // below copies them into the port parameter widget so it shows them.
      parms.baud = 9600;
      parms.bits = 8;
      parms.parity = 110;
      parms.stopbits = 10;
      parms.flow = 0;
      pck_rs232parm.setParms(parms);

      // Model checks are substring matches tested in order, so a model string holding more than
      // one of these names ends with the size of the last match.
      if (model.indexOf("SVS285") >= 0) {
         MAXHEIGHT = 1030;
         MAXWIDTH  = 1360;
       }
      if (model.indexOf("SVS084") >= 0) {
         MAXHEIGHT = 658;
         MAXWIDTH  = 494;
      }
      if (model.indexOf("SVS204") >= 0) {
         MAXHEIGHT = 1034;
         MAXWIDTH  = 779;
      }
      if (model.indexOf("SVS085") >= 0) {
         MAXHEIGHT = 1300;
         MAXWIDTH  = 1030;
      }

      // Each tooltip joins a type-specific sentence (identification, status or operating mode)
      // with the shared manual note.
      MoiFrases phrases = new MoiFrases(this.getClass());
      String tipID =  "Identification, as reported by the camera.";
      String tipSTAT = "Status, as reported by the camera.";
      String tipFACTORY = "See the SVS-Vistek camera's manual for more information.";
      String tipOPT = "Adjustment of the camera's operating mode.";

      txt_sensor   = new MuiTextInput(this, phrases, "Sensor",
	                           new RefStringVar(state.sensor),     MuiStyle.intWidth, false, 3);
      txt_serial   = new MuiTextInput(this, phrases, "Serial",
	                           new RefStringVar(state.serial),     MuiStyle.intWidth, false, 3);
      txt_firmvers = new MuiTextInput(this, phrases, "Firmware",
	                           new RefStringVar(state.firmvers),   MuiStyle.intWidth, false, 3);
      txt_hardvers = new MuiTextInput(this, phrases, "Hardware",
	                           new RefStringVar(state.hardvers),   MuiStyle.intWidth, false, 3);
      txt_softvers = new MuiTextInput(this, phrases, "Software",
	                           new RefStringVar(state.softvers),   MuiStyle.intWidth, false, 3);
      txt_cameras  = new MuiTextInput(this, phrases, "Camera Heads",
	                           new RefStringVar(state.cameras),    MuiStyle.intWidth, false, 3);
      // Bandwidth and ADC configuration are shown in base 16 and the frame and line rates in base
      // 10, following the radix given to MoiStrLong.
      ni_bwconfig  = new MuiNumInput(this, phrases, "Bandwidth Config.", null,
	                     new RefIntVar  (state.bwconfig),
				null,
				new MoiStrLong(16),
				null,
				MuiStyle.intWidth, false, 3);
      ni_adcconfig = new MuiNumInput(this, phrases, "ADC Config.", null,
	                     new RefIntVar  (state.adcconfig),
				null,
				new MoiStrLong(16),
				null,
				MuiStyle.intWidth, false, 3);
      ni_actualfps = new MuiNumInput(this, phrases, "Actual FPS", null,
	                     new RefIntVar  (state.actualfps),
				null,
				new MoiStrLong(10),
				null,
				MuiStyle.intWidth, false, 3);
      ni_actuallps = new MuiNumInput(this, phrases, "Actual LPS", null,
	                     new RefIntVar  (state.actuallps),
				null,
				new MoiStrLong(10),
				null,
				MuiStyle.intWidth, false, 3);
      txt_sensor  .setTip(phrases, tipID   + "  " + tipFACTORY);
      txt_serial  .setTip(phrases, tipID   + "  " + tipFACTORY);
      txt_firmvers.setTip(phrases, tipID   + "  " + tipFACTORY);
      txt_hardvers.setTip(phrases, tipID   + "  " + tipFACTORY);
      txt_softvers.setTip(phrases, tipID   + "  " + tipFACTORY);
      txt_cameras .setTip(phrases, tipID   + "  " + tipFACTORY);
      ni_bwconfig .setTip(phrases, tipSTAT + "  " + tipFACTORY);
      ni_adcconfig.setTip(phrases, tipSTAT + "  " + tipFACTORY);
      ni_actualfps.setTip(phrases, tipID   + "  " + tipFACTORY);
      ni_actuallps.setTip(phrases, tipID   + "  " + tipFACTORY);

      // Builds the four widgets of each per-head setting; index 0 gets an unnumbered label such as
      // "Gain", the others "Gain 1" to "Gain 3".
      for (int ix = 0; ix < 4; ++ix) {
         String nblank = (ix == 0) ? "" : (" " + ix);

         // Gain is held in dB and limited to 4.5 to 34.5, the same end points that gain and gain1
         // map onto the raw 0 to 319 scale.
         ni_gain[ix] = new MuiNumInput(this, phrases,
              "Gain" + nblank, null,
	      new RefDblVar  (state.gain[ix]),
	      new MoiConstraintDbl(4.5, 34.5, 'i', 64),
	      new MoiStrDbl(102, 2, MuiStyle.intWidth),
	      new MoiIncDecDbl(1.0),
	      MuiStyle.intWidth, -732889088);
              ni_gain[ix].setUnits(phrases, "dB");
         ni_gain[ix].setTip(phrases, tipOPT + "  " + tipFACTORY);

         // Offset is an integer limited to 0 to 1023 and is sent to the camera as is, without
         // conversion.
         ni_offset[ix] = new MuiNumInput(this, phrases,
              "Offset" + nblank, null,
	      new RefIntVar  (state.offset[ix]),
	      new MoiConstraintLong(0L, 1023L, 'i', 1024),
	      new MoiStrLong(10),
	      new MoiIncDecLong(1L),
	      MuiStyle.intWidth, -732889088);
         ni_offset[ix].setTip(phrases, tipOPT + "  " + tipFACTORY);

         // Exposure and delay start with a fixed range; setMuiConstraints replaces it with one
         // based on the line time once the camera has reported its rates.
         ni_exposure[ix] = new MuiNumInput(this, phrases,
              "Exposure" + nblank, null,
	      new RefDblVar  (state.exposure[ix]),
	      new MoiConstraintDblTime(0.001, 45.45454545454545, 'i', 1000),
	      new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2),
	      new MoiIncDecDbl(1.0),
	      MuiStyle.intWidth, -732889088);
         ni_exposure[ix].setTip(phrases, tipOPT + "  " + tipFACTORY);

         ni_expdelay[ix] = new MuiNumInput(this, phrases,
              "Exposure Delay" + nblank, null,
	      new RefDblVar  (state.expdelay[ix]),
	      new MoiConstraintDblTime(0.001, 45.45454545454545, 'i', 1000),
	      new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2),
	      new MoiIncDecDbl(1.0),
	      MuiStyle.intWidth, -1069481952);
         ni_expdelay[ix].setTip(phrases, tipOPT + "  " + tipFACTORY);
      }

      // Each list item maps a label to the coded value stored in the state field, and fixVar is
      // called only after all items of a list are added.
      lst_binning = new MuiListInput(this, new RefIntVar(state.binning),
	                              phrases, "Binning", MuiStyle.intWidth, true, 0);
      lst_binning.addItem(phrases, "1 \u00d7 1"	, 0x0101);
      lst_binning.addItem(phrases, "2 \u00d7 2"	, 0x0202);
      lst_binning.fixVar();
      lst_binning.setTip(phrases, tipOPT + "  " + tipFACTORY);
      lst_trigmode = new MuiListInput(this, new RefIntVar(state.trigmode),
	                              phrases, "Operation Mode", MuiStyle.intWidth, true, 0);
      lst_trigmode.addItem(phrases, "Free-run"		, 'f');
      lst_trigmode.addItem(phrases, "Trigger"		, 't');
      lst_trigmode.fixVar();
      lst_trigmode.setTip(phrases, tipOPT + "  " + tipFACTORY);
      lst_trigger = new MuiListInput(this, new RefIntVar(state.trigger),
	                              phrases, "Trigger Input", MuiStyle.intWidth, true, 0);
      lst_trigger.addItem(phrases, "EXSYNC"     , 'x');
      lst_trigger.addItem(phrases, "TTL"        , 't');
      lst_trigger.fixVar();
      lst_trigger.setTip(phrases, tipOPT + "  " + tipFACTORY);
      lst_trigexp = new MuiListInput(this, new RefIntVar(state.trigexp),
	                              phrases, "Trigger Exposure", MuiStyle.intWidth, true, 0);
      lst_trigexp.addItem(phrases, "EXSYNC Width", 'x');
      lst_trigexp.addItem(phrases, "Programmed", 'p');
      lst_trigexp.fixVar();
      lst_trigexp.setTip(phrases, tipOPT + "  " + tipFACTORY);

      // The All item carries 0, which camUploadState reads as "send the index 0 values to every
      // detected head".
      dox_head = new MuiDoxInput(this, new RefIntVar(state.head),
                                -1, true, 131072);
      dox_head.addItem(phrases,"1",	         1, true);
      dox_head.addItem(phrases,"2",	         2, true);
      dox_head.addItem(phrases,"3",	         3, true);
      dox_head.addItem(phrases,"All",	         0, true);
      dox_head.setTip(phrases, tipOPT + "  " + tipFACTORY, 0);
      dox_head.setTip(phrases, tipOPT + "  " + tipFACTORY, 1);
      dox_head.setTip(phrases, tipOPT + "  " + tipFACTORY, 2);
      dox_head.setTip(phrases, tipOPT + "  " + tipFACTORY, 3);

      // btn_camPresets and btn_camUpdateID are base-class fields; they are created here so the
      // status panel below can place the update button.
      btn_camPresets[0] = new CamPresetsButton(0, this, phrases,
	                              "Load Factory Defaults", 0, 64);
      btn_camPresets[0].setTip(phrases, tipOPT + "  " + tipFACTORY);
      btn_camUpdateID = new MuiButton(this, phrases, "Update Status",
	                      MuiStyle.intWidth, 64);
      btn_camUpdateID.setTip(phrases, tipSTAT + "  " + tipFACTORY);

      // Copies the widget values into the state once, before the panels are laid out and before
      // showAndTell uses the state.
      getMuiInput(state, null);

      // Port card: serial parameters, control mode, logging and command export, stacked one per
      // row in a single column.
      MuiPanel ctrlPanel = new MuiPanel(new GridBagLayout());

      AwtX.gridBagAdd(ctrlPanel, 0, -1, 1, 1,
		                                    GridBagConstraints.EAST,
	                 pck_rs232parm);

      AwtX.gridBagAdd(ctrlPanel, 0, -1, 1, 1,
		                                    GridBagConstraints.EAST,
	                 lst_ctrlmode);
      AwtX.gridBagAdd(ctrlPanel, 0, -1, 1, 1,
		                                    GridBagConstraints.EAST,
	                 lst_logging, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(ctrlPanel, 0, -1, 1, 1,
		                                    GridBagConstraints.EAST,
                   btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

      // The head buttons sit in one row, pushed to the right edge of their box.
      MuiPanel dox_headPanel = new MuiPanel(new BorderLayout());
      dox_head.setLayout(new GridLayout(1,0));
      dox_headPanel.swingAdd(BorderLayout.EAST, dox_head);

      // Each gain page pairs the gain and offset widgets of one head value with their scroll
      // controls, which are stretched to the page width.
      MuiPanel gainPanel0 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(gainPanel0, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_gain[0]);
      AwtX.gridBagAdd(gainPanel0, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_gain[0].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(gainPanel0, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_offset[0]);
      AwtX.gridBagAdd(gainPanel0, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_offset[0].getScrollPot(), new Insets(0,0,0,0));
      MuiPanel gainPanel1 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(gainPanel1, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_gain[1]);
      AwtX.gridBagAdd(gainPanel1, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_gain[1].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(gainPanel1, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_offset[1]);
      AwtX.gridBagAdd(gainPanel1, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_offset[1].getScrollPot(), new Insets(0,0,0,0));
      MuiPanel gainPanel2 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(gainPanel2, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_gain[2]);
      AwtX.gridBagAdd(gainPanel2, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_gain[2].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(gainPanel2, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_offset[2]);
      AwtX.gridBagAdd(gainPanel2, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_offset[2].getScrollPot(), new Insets(0,0,0,0));
      MuiPanel gainPanel3 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(gainPanel3, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_gain[3]);
      AwtX.gridBagAdd(gainPanel3, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_gain[3].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(gainPanel3, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_offset[3]);
      AwtX.gridBagAdd(gainPanel3, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_offset[3].getScrollPot(), new Insets(0,0,0,0));
      flp_gain = new MuiFlip();
      flp_gain.addFlip(0, gainPanel0);
      flp_gain.addFlip(1, gainPanel1);
      flp_gain.addFlip(2, gainPanel2);
      flp_gain.addFlip(3, gainPanel3);

      MuiPanel exposurePanel0 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(exposurePanel0, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_exposure[0]);
      AwtX.gridBagAdd(exposurePanel0, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_exposure[0].getScrollPot(), new Insets(0,0,0,0));
      MuiPanel exposurePanel1 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(exposurePanel1, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_exposure[1]);
      AwtX.gridBagAdd(exposurePanel1, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_exposure[1].getScrollPot(), new Insets(0,0,0,0));
      MuiPanel exposurePanel2 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(exposurePanel2, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_exposure[2]);
      AwtX.gridBagAdd(exposurePanel2, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_exposure[2].getScrollPot(), new Insets(0,0,0,0));
      MuiPanel exposurePanel3 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(exposurePanel3, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_exposure[3]);
      AwtX.gridBagAdd(exposurePanel3, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, ni_exposure[3].getScrollPot(), new Insets(0,0,0,0));
      flp_exposure = new MuiFlip();
      flp_exposure.addFlip(0, exposurePanel0);
      flp_exposure.addFlip(1, exposurePanel1);
      flp_exposure.addFlip(2, exposurePanel2);
      flp_exposure.addFlip(3, exposurePanel3);

      // Delay pages hold only the number field, without a scroll control.
      MuiPanel expdelayPanel0 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(expdelayPanel0, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_expdelay[0]);
      MuiPanel expdelayPanel1 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(expdelayPanel1, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_expdelay[1]);
      MuiPanel expdelayPanel2 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(expdelayPanel2, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_expdelay[2]);
      MuiPanel expdelayPanel3 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(expdelayPanel3, 0, -1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, ni_expdelay[3]);
      flp_expdelay = new MuiFlip();
      flp_expdelay.addFlip(0, expdelayPanel0);
      flp_expdelay.addFlip(1, expdelayPanel1);
      flp_expdelay.addFlip(2, expdelayPanel2);
      flp_expdelay.addFlip(3, expdelayPanel3);

      MuiPanel infoPanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(infoPanel, 0, -1, 1, 1,
                                    GridBagConstraints.EAST,
	                 txt_sensor);
      AwtX.gridBagAdd(infoPanel, 0, -1, 1, 1,
		                                    GridBagConstraints.EAST,
	                 txt_serial);
      AwtX.gridBagAdd(infoPanel, 0, -1, 1, 1,
		                                    GridBagConstraints.EAST,
	                 txt_hardvers);
      AwtX.gridBagAdd(infoPanel, 0, -1, 1, 1,
                  GridBagConstraints.EAST, txt_firmvers);
      AwtX.gridBagAdd(infoPanel, 0, -1, 1, 1,
                  GridBagConstraints.EAST, txt_softvers);
      AwtX.gridBagAdd(infoPanel, 0, -1, 1, 1,
                  GridBagConstraints.EAST, txt_cameras);

      MuiPanel statePanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(statePanel, 0, -1, 1, 1,
		                                    GridBagConstraints.EAST,
	                 ni_bwconfig);
      AwtX.gridBagAdd(statePanel, 0, -1, 1, 1,
		                                    GridBagConstraints.EAST,
	                 ni_adcconfig);
      AwtX.gridBagAdd(statePanel, 0, -1, 1, 1,
		                                    GridBagConstraints.EAST,
	                 ni_actuallps);
      AwtX.gridBagAdd(statePanel, 0, -1, 1, 1,
		                                    GridBagConstraints.EAST,
	                 ni_actualfps);
      AwtX.gridBagAdd(statePanel, 0, -1, 1, 1,
		                                    GridBagConstraints.EAST,
                   btn_camUpdateID, MuiStyle.getScaledVerticalInsets());

      MuiPanel modePanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(modePanel, 0, -1, 1, 1, GridBagConstraints.EAST,
                      lst_trigmode);
      AwtX.gridBagAdd(modePanel, 0, -1, 1, 1, GridBagConstraints.EAST,
                      lst_binning);
      AwtX.gridBagAdd(modePanel, 0, -1, 1, 1, GridBagConstraints.EAST,
                      lst_trigger);
      AwtX.gridBagAdd(modePanel, 0, -1, 1, 1, GridBagConstraints.EAST,
                      lst_trigexp);

      card = new MuiCard(589824);

      card.addCard(phrases, "Port", "CamPort", ctrlPanel,   "Communication");
      card.addCard(phrases, "Gain", "CamGain", flp_gain,    "Gain & Offset");
      card.addCard(phrases, "Mode", "CamMode", modePanel,   "Mode & Timing");
      card.addCard(phrases, "Exp2", "CamExp2", flp_expdelay,"Exposure Options");
      card.addCard(phrases, "Stat", "CamStat", statePanel,  "Status");
      card.addCard(phrases, "Info", "CamInfo", infoPanel,   "Information");

      // The cards sit at the top, the exposure and head boxes side by side in the middle, and the
      // status panel at the bottom.
      swingSetLayout(new BorderLayout());
      swingAdd(BorderLayout.NORTH,   card);
      swingAdd(BorderLayout.CENTER,
               new MuiBorderPanel(new MuiBox1(phrases, "Exposure", flp_exposure,
                                             3407872, 0.5), null, null, null,
                                  new MuiBox1(phrases, "Head", dox_headPanel,
                                             3407872, 0.5)));
      swingAdd(BorderLayout.SOUTH,   new MuiBox1(pan_status, 3407872));

      // With bit 0x2000 of flags set, the panel is built without opening the port, and
      // showAndTell must be called later.
      if ((flags & NOSHOWANDTELL) == 0)
         showAndTell();
   }
   /**
    * Finishes setup after construction. It applies constraints and enabled states from the current
    * state and opens the port. When the port is usable and the Port card is showing, it moves the
    * user to the Gain card. An IllegalArgumentException from the card calls is caught and ignored,
    * leaving the current card as it was.
    */
   public void showAndTell() {
      setMuiConstraints((Object)null, state);
      setMuiDisable(state);
      rs232open(true);
      try {
         if ((isChannelOpenOrOffline())&&(card.getCurrentCardName().equals("Port")))
            card.setCard("Gain");
       }
      catch(IllegalArgumentException ex) {
       }
    }
   /**
    * Snapshots the exposure flip, which lives outside the card holder, then each card from index 1
    * upward. The loop has no bound and ends when getCardComponent throws IllegalArgumentException
    * past the last index, so index 0 is never snapped.
    */
   @Override
   protected void harvestCameraSettings(RefString rs, Object[] params) {
      snapSettings(rs, params, flp_exposure);
      int ix = 1;
      try   { for (ix = 1; true; ++ix)
                 snapSettings(rs, params, card.getCardComponent(ix));
       }
      catch(IllegalArgumentException ex) { }
    }
   @Override
   protected void setMuiDisable(CameraState st) {
      SVS205State ST = (SVS205State)st;
      // isCamera is true when the port is open or the panel works offline; every control below is
      // disabled without it.
      boolean isCamera = isChannelOpenOrOffline();
      isChannelOpen();

         // identification
      txt_sensor.setActive(false, (isCamera ? 3 : 0));
      // Identification and status fields are never editable; only their second argument changes, 3
      // with a camera and 0 without.
      txt_serial.setActive(false, (isCamera ? 3 : 0));
      txt_hardvers.setActive(false, (isCamera ? 3 : 0));
      txt_softvers.setActive(false, (isCamera ? 3 : 0));
      txt_firmvers.setActive(false, (isCamera ? 3 : 0));
      txt_cameras.setActive(false, (isCamera ? 3 : 0));
      ni_bwconfig.setActive(false, (isCamera ? 3 : 0));
      ni_adcconfig.setActive(false, (isCamera ? 3 : 0));
      ni_actualfps.setActive(false, (isCamera ? 3 : 0));
      ni_actuallps.setActive(false, (isCamera ? 3 : 0));

        // optional
      ni_gain  [0].setActive(isCamera&&((ST.camdetect&7) != 0), 0);
      // The index 0 widgets serve the All choice and stay enabled if any head bit of camdetect
      // (mask 7) is set, while indexes 1 to 3 need bits 1, 2 and 4. For camdetect 5, the All, head
      // 1 and head 3 widgets are enabled and head 2 is not.
      ni_gain  [1].setActive(isCamera&&((ST.camdetect&1) != 0), 0);
      ni_gain  [2].setActive(isCamera&&((ST.camdetect&2) != 0), 0);
      ni_gain  [3].setActive(isCamera&&((ST.camdetect&4) != 0), 0);
      ni_offset[0].setActive(isCamera&&((ST.camdetect&7) != 0), 0);
      ni_offset[1].setActive(isCamera&&((ST.camdetect&1) != 0), 0);
      ni_offset[2].setActive(isCamera&&((ST.camdetect&2) != 0), 0);
      ni_offset[3].setActive(isCamera&&((ST.camdetect&4) != 0), 0);
      // Exposure and delay are editable only when the camera times the exposure itself: in
      // free-run, or in trigger mode with programmed exposure. With EXSYNC-width exposure they
      // stay disabled.
      ni_exposure[0].setActive(isCamera&&((ST.camdetect&7) != 0)&&
               ((ST.trigmode=='f')||(ST.trigexp=='p')),  0);
      ni_exposure[1].setActive(isCamera&&((ST.camdetect&1) != 0)&&
               ((ST.trigmode=='f')||(ST.trigexp=='p')),  0);
      ni_exposure[2].setActive(isCamera&&((ST.camdetect&2) != 0)&&
               ((ST.trigmode=='f')||(ST.trigexp=='p')),  0);
      ni_exposure[3].setActive(isCamera&&((ST.camdetect&4) != 0)&&
               ((ST.trigmode=='f')||(ST.trigexp=='p')),  0);
      ni_expdelay[0].setActive(isCamera&&((ST.camdetect&7) != 0)&&
               ((ST.trigmode=='f')||(ST.trigexp=='p')),  0);
      ni_expdelay[1].setActive(isCamera&&((ST.camdetect&1) != 0)&&
               ((ST.trigmode=='f')||(ST.trigexp=='p')),  0);
      ni_expdelay[2].setActive(isCamera&&((ST.camdetect&2) != 0)&&
               ((ST.trigmode=='f')||(ST.trigexp=='p')),  0);
      ni_expdelay[3].setActive(isCamera&&((ST.camdetect&4) != 0)&&
               ((ST.trigmode=='f')||(ST.trigexp=='p')),  0);

       lst_binning.setActive(isCamera, 0);
       // Trigger input and trigger exposure matter only in trigger mode, so they are enabled only
       // while trigmode is 't'.
       lst_trigger.setActive(isCamera&&(ST.trigmode=='t'), 0);
      lst_trigmode.setActive(isCamera, 0);
       lst_trigexp.setActive(isCamera&&(ST.trigmode=='t'), 0);
           // The selector as a whole follows isCamera, and the three setActive1 calls add per-head
           // conditions taken from camdetect.
           dox_head.setActive       (isCamera, 0);
           dox_head.setActive1(isCamera&&((ST.camdetect&1) !=0),  1);
           dox_head.setActive1(isCamera&&((ST.camdetect&2) !=0),  2);
           dox_head.setActive1(isCamera&&((ST.camdetect&4) !=0),  3);
      // The base class applies its own enable rules after the camera-specific ones.
      super.setMuiDisable(ST);
    }
   /**
    * Copies every editable widget value into the state, then lets the base class collect its own
    * fields. The read-only identification and status fields are not read back because their values
    * come only from the camera.
    */
   @Override
   protected void getMuiInput(CameraState st, Object who) {
      SVS205State ST = (SVS205State)st;
      // The gain, exposure and delay widgets hold RefDbl vars and the offset widgets hold RefInt
      // vars, matching the RefDblVar and RefIntVar they were built with; another var type would
      // fail these casts.
      ST.gain[0] = ((RefDbl)(ni_gain[0].getTheVar())).get();
      ST.gain[1] = ((RefDbl)(ni_gain[1].getTheVar())).get();
      ST.gain[2] = ((RefDbl)(ni_gain[2].getTheVar())).get();
      ST.gain[3] = ((RefDbl)(ni_gain[3].getTheVar())).get();
      ST.exposure[0] = ((RefDbl)(ni_exposure[0].getTheVar())).get();
      ST.exposure[1] = ((RefDbl)(ni_exposure[1].getTheVar())).get();
      ST.exposure[2] = ((RefDbl)(ni_exposure[2].getTheVar())).get();
      ST.exposure[3] = ((RefDbl)(ni_exposure[3].getTheVar())).get();
      ST.expdelay[0] = ((RefDbl)(ni_expdelay[0].getTheVar())).get();
      ST.expdelay[1] = ((RefDbl)(ni_expdelay[1].getTheVar())).get();
      ST.expdelay[2] = ((RefDbl)(ni_expdelay[2].getTheVar())).get();
      ST.expdelay[3] = ((RefDbl)(ni_expdelay[3].getTheVar())).get();
      ST.offset[0] = ((RefInt)(ni_offset[0].getTheVar())).get();
      ST.offset[1] = ((RefInt)(ni_offset[1].getTheVar())).get();
      ST.offset[2] = ((RefInt)(ni_offset[2].getTheVar())).get();
      ST.offset[3] = ((RefInt)(ni_offset[3].getTheVar())).get();
      ST.binning = lst_binning.getTheVar().get();
      ST.trigmode = lst_trigmode.getTheVar().get();
      ST.trigexp = lst_trigexp.getTheVar().get();
      ST.trigger = lst_trigger.getTheVar().get();
      ST.head = dox_head.getTheVar().get();

      super.getMuiInput(ST, who);
    }
   /**
    * The reverse of getMuiInput: pushes every state field into its widget, read-only ones
    * included, so values read from the camera are shown.
    */
   @Override
   protected void setMuiInput(CameraState st) {
      SVS205State ST = (SVS205State)st;
      txt_sensor.updateVar(ST.sensor);
      txt_serial.updateVar(ST.serial);
      txt_softvers.updateVar(ST.softvers);
      txt_hardvers.updateVar(ST.hardvers);
      txt_firmvers.updateVar(ST.firmvers);
      txt_cameras.updateVar(ST.cameras);

      ni_bwconfig.updateVar(ST.bwconfig);
      ni_adcconfig.updateVar(ST.adcconfig);
      ni_actuallps.updateVar(ST.actuallps);
      ni_actualfps.updateVar(ST.actualfps);

      ni_gain[0].updateVar(ST.gain[0]);
      ni_gain[1].updateVar(ST.gain[1]);
      ni_gain[2].updateVar(ST.gain[2]);
      ni_gain[3].updateVar(ST.gain[3]);
      ni_exposure[0].updateVar(ST.exposure[0]);
      ni_exposure[1].updateVar(ST.exposure[1]);
      ni_exposure[2].updateVar(ST.exposure[2]);
      ni_exposure[3].updateVar(ST.exposure[3]);
      ni_expdelay[0].updateVar(ST.expdelay[0]);
      ni_expdelay[1].updateVar(ST.expdelay[1]);
      ni_expdelay[2].updateVar(ST.expdelay[2]);
      ni_expdelay[3].updateVar(ST.expdelay[3]);
      ni_offset[0].updateVar(ST.offset[0]);
      ni_offset[1].updateVar(ST.offset[1]);
      ni_offset[2].updateVar(ST.offset[2]);
      ni_offset[3].updateVar(ST.offset[3]);

      lst_binning.updateVar(ST.binning);
      lst_trigmode.updateVar(ST.trigmode);
      lst_trigexp.updateVar(ST.trigexp);
      lst_trigger.updateVar(ST.trigger);
      dox_head.updateVar(ST.head);

      super.setMuiInput(ST);
    }
   @Override
   protected void setMuiConstraints(Object who, CameraState st) {
      SVS205State ST = (SVS205State)st;
      // Exposure limits are recomputed on a full refresh (who null) or after a binning change.
      // They are computed only once the camera has reported nonzero frame and line rates, since
      // the limits depend on the line time.
      if ((who == null || who.equals(lst_binning))&&
	  (ST.actualfps != 0)&&
	  (ST.actuallps != 0)) {
         // The shortest exposure is one line time in ms, and the longest is one frame of lines at
         // the current binning. Example: 22000 lines/s gives expMIN = 1000/22000 ≈ 0.0455 ms.
         // Binning 0x0202 has low nibble 2, so with MAXHEIGHT 1030 the integer division gives 515
         // lines and expMAX ≈ 23.4 ms.
         double expMIN = 1000.0/ST.actuallps;
         double expMAX = expMIN*(MAXHEIGHT/(ST.binning&0xF));

         for (int ix = 0; ix < 4; ++ix) {
            ni_exposure[ix].setConstraintsAndFix(new MoiConstraintDblTime(expMIN, expMAX, 'i', 1000));
            ni_expdelay[ix].setConstraintsAndFix(new MoiConstraintDblTime(expMIN, expMAX, 'i', 1000));
            // Stored values are clamped into the new range so the state holds no exposure or delay
            // that the new constraint would reject.
            ST.exposure[ix] = Math.min(expMAX,Math.max(expMIN,ST.exposure[ix]));
            ST.expdelay[ix] = Math.min(expMAX,Math.max(expMIN,ST.expdelay[ix]));
          }
       }
      // All three flips show the page for the selected head; page 0 holds the All values.
      flp_gain.setFlip(ST.head);
      flp_exposure.setFlip(ST.head);
      flp_expdelay.setFlip(ST.head);

      super.setMuiConstraints(who, ST);
    }
   @Override
   protected void setStateConstraints(Object who, CameraState st) {
      SVS205State ST = (SVS205State)st;
      if ((ST.camdetect != 0)&&(ST.head != 3))
         dox_head.fixVar();

      super.setStateConstraints(who, ST);
    }
   @Override
   protected void camReset(boolean hard) throws SerialControlException {
      // Drops anything left in the receive queue before the base reset, so bytes from an earlier
      // exchange are not read as the reply to the reset.
      rs232.rcvQueueRemoveAllElements();
      super.camReset(hard);
    }
   @Override
   protected int camUploadState(OutputStream ostream, CameraState st, CameraState rov)
	                                                throws SerialControlException {
      SVS205State ST = (SVS205State)st;
      SVS205State ROV = (SVS205State)rov;
      // With no previous state (ROV null) every group is sent. Otherwise a group is sent only when
      // one of its four per-head values changed, and then it goes to every detected head. With
      // head 0 (All), each detected head gets the index 0 value; otherwise head n gets index n.
      if ((ROV == null)||
          (ST.gain[0] != ROV.gain[0])||
          (ST.gain[1] != ROV.gain[1])||
          (ST.gain[2] != ROV.gain[2])||
          (ST.gain[3] != ROV.gain[3])) {
         // Gain goes out as a raw step from gain1, whose end points map 4.5 dB to raw 0 and 34.5
         // dB to raw 319, written in hex after "G", the head number and a comma.
         if ((ST.camdetect&1) != 0)
             send(ostream, "G", 1, (ST.head == 0 ? gain1(ST.gain[0]) : gain1(ST.gain[1]) ));
         if ((ST.camdetect&2) != 0)
             send(ostream, "G", 2, (ST.head == 0 ? gain1(ST.gain[0]) : gain1(ST.gain[2]) ));
         if ((ST.camdetect&4) != 0)
             send(ostream, "G", 3, (ST.head == 0 ? gain1(ST.gain[0]) : gain1(ST.gain[3]) ));
       }
      if ((ROV == null)||
          (ST.offset[0] != ROV.offset[0])||
          (ST.offset[1] != ROV.offset[1])||
          (ST.offset[2] != ROV.offset[2])||
          (ST.offset[3] != ROV.offset[3])) {
         if ((ST.camdetect&1) != 0)
             send(ostream, "O", 1, (ST.head == 0 ? ST.offset[0] :ST.offset[1]) );
         if ((ST.camdetect&2) != 0)
             send(ostream, "O", 2, (ST.head == 0 ? ST.offset[0] :ST.offset[2]) );
         if ((ST.camdetect&4) != 0)
             send(ostream, "O", 3, (ST.head == 0 ? ST.offset[0] :ST.offset[3]) );
       }
      if ((ROV == null)||
          (ST.binning != ROV.binning)||
          (ST.trigmode != ROV.trigmode)||
          (ST.trigexp != ROV.trigexp)||
          (ST.trigger != ROV.trigger)) {
         // The mode word packs the settings that parseC unpacks. 2×2 binning adds 4|8 and free-run
         // adds nothing more. Trigger mode adds 2 for programmed exposure or 1 for EXSYNC width,
         // plus 32 for the TTL input. Example: 2×2, trigger, programmed and TTL give 12|2|32 = 46,
         // sent as "M2E".
         int code = 0;
         code |= (ST.binning == 0x0101 ? 0   : (4|8));
         if  (ST.trigmode == 'f')
             code |= 0;
         else
             code |= ((ST.trigexp == 'p') ? 2  : 1  )
                     | (ST.trigger == 't' ? 32 : 0);
         send(ostream, "M", -1, code);
       }
      // Exposure and delay are skipped until the frame and line rates are known; with a zero line
      // rate, msPLINE would be infinite and every count would come out as 0.
      if  (((ROV == null)||
            (ST.exposure[0] != ROV.exposure[0])||
            (ST.exposure[1] != ROV.exposure[1])||
            (ST.exposure[2] != ROV.exposure[2])||
            (ST.exposure[3] != ROV.exposure[3]))&&
	   (ST.actualfps != 0)&&
	   (ST.actuallps != 0)) {
         // Exposure is sent as a whole number of line times. 10 ms at 22000 lines/s is 10 /
         // 0.04545 = 220 lines, sent as "T1,DC" for head 1.
         double msPLINE = 1000.0/ST.actuallps;
         if ((ST.camdetect&1) != 0)
              send(ostream, "T", 1, IntX.round(ST.head == 0 ? ST.exposure[0] / msPLINE : ST.exposure[1] / msPLINE ));
         if ((ST.camdetect&2) != 0)
              send(ostream, "T", 2, IntX.round(ST.head == 0 ? ST.exposure[0] / msPLINE : ST.exposure[2] / msPLINE ));
         if ((ST.camdetect&4) != 0)
              send(ostream, "T", 3, IntX.round(ST.head == 0 ? ST.exposure[0] / msPLINE : ST.exposure[3] / msPLINE ));
       }
      if (((ROV == null)||
           (ST.expdelay[0] != ROV.expdelay[0])||
           (ST.expdelay[1] != ROV.expdelay[1])||
           (ST.expdelay[2] != ROV.expdelay[2])||
           (ST.expdelay[3] != ROV.expdelay[3]))&&
	   (ST.actualfps != 0)&&
	   (ST.actuallps != 0)) {
         // Delay uses the same line-count conversion as exposure, under command "L".
         double msPLINE = 1000.0/ST.actuallps;
         if ((ST.camdetect&1) != 0)
              send(ostream, "L", 1, IntX.round(ST.head == 0 ? ST.expdelay[0] / msPLINE : ST.expdelay[1] / msPLINE ));
         if ((ST.camdetect&2) != 0)
              send(ostream, "L", 2, IntX.round(ST.head == 0 ? ST.expdelay[0] / msPLINE : ST.expdelay[2] / msPLINE ));
         if ((ST.camdetect&4) != 0)
              send(ostream, "L", 3, IntX.round(ST.head == 0 ? ST.expdelay[0] / msPLINE : ST.expdelay[3] / msPLINE ));
       }

      // After the camera-specific commands, the base class sends its own settings and its result
      // is returned.
      return super.camUploadState(ostream, ST, ROV);
    }
   /**
    * Sends one command and decides whether a failure stops the upload. Codes above -15, such as -8
    * for an error reply, are posted to the error log and the upload goes on. When logging is on,
    * -15 (bad reply) and -22 (write failure) are also only logged. -20 (no reply) is always
    * thrown.
    */
   private void send(OutputStream ostream, String mesg, int subcom, int data) throws SerialControlException {
      try      { send1(ostream, mesg, subcom, data); }
      catch(SerialControlException ex) {
         if ((ex.code > -15)||
	     (state.logging != 0)&&(ex.code != -20))
            MuiSystem.theErrorLog.post(this, ex);
         else
            throw ex;
       }
    }
   /**
    * Builds the text command: the letter, then the subcommand and a comma when subcom is not
    * negative, then data in upper-case hex. For example ("O", 2, 255) gives "O2,FF" and ("M", -1,
    * 46) gives "M2E".
    */
   private void send1(OutputStream ostream, String mesg, int subcom, int data)
	                                                       throws SerialControlException {
      String command = mesg;
      if (subcom >= 0)
        command += Integer.toString(subcom) + ",";
      command += Integer.toString(data,16).toUpperCase();
      send1(ostream, command);
    }
   /**
    * With an output stream, the command line is only written there, no reply is awaited, and an
    * IOException becomes code -22. Without a stream, the command goes out on the port and the
    * first queued reply element is checked. A reply ending in OK returns, one ending in ERROR in
    * any letter case throws -8, anything else throws -15, and no reply within state.timeout throws
    * -20.
    */
   private void send1(OutputStream ostream, String command)
	                                  throws SerialControlException {
      if (ostream != null)
         try      { ostream.write(StringX.getLowBytes(command + '\n'));  }
         catch(IOException ex)
            { throw new SerialControlException(-22,
                 errorMessage(SerialControlException.mesgIO,
                              ex.getMessage())); }

      else { rs232.rcvQueueRemoveAllElements();
             // Because the queue was emptied just before this send, the first element read below
             // is the reply to this command.
             rs232.xmt(StringX.getLowBytes(command + '\n'));
             logXmt(command + '\n');

          long msStart = System.currentTimeMillis();
          // Polls until the merged input ends with one of the terminators or state.timeout ms
          // pass. It sleeps 10 ms between polls for the first 100 ms and 25 ms after that, and
          // tickles the status panel so it shows activity.
          while (msStart + state.timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();

            if (rs232.rcvEndsWith(StringX.getLowBytes(
                             "OK\r\n"))) break;
            if (rs232.rcvEndsWith(StringX.getLowBytes(
                             "error\r\n"))) break;
            if (rs232.rcvEndsWith(StringX.getLowBytes(
                             "Error\r\n"))) break;
            if (rs232.rcvEndsWith(StringX.getLowBytes(
                             "ERROR\r\n"))) break;

            rs232.sleep(System.currentTimeMillis() - msStart < 100 ? 10 : 25);
            if (pan_status != null) pan_status.tickle();
           }

         // A last merge takes in bytes that arrived after the loop's final check, so the reply is
         // read as one element.
         rs232.rcvMergeElements();
         if (rs232.rcvQueueSize() == 0)
            throw new SerialControlException(-20,
                     errorMessage(SerialControlException.mesgNoResponse, command));
         byte[] data = rs232.rcvQueueElementAt(0);
         logRcv(data);

         rs232.rcvQueueRemoveElementAt(0);
         String resp = new String(data);
         // The OK test is made on the upper-cased reply, so an "ok" ending is also accepted,
         // although the wait loop stops early only on "OK".
         if (resp.toUpperCase().endsWith("OK\r\n"))
            return;
         else if (resp.toUpperCase().endsWith("ERROR\r\n"))
            throw new SerialControlException(-8,
                     errorMessage(SerialControlException.mesgNackBadUse,
                                      command,
				      resp));
         else
            throw new SerialControlException(-15,
                     errorMessage(SerialControlException.mesgBadResponse,
                                      command,
				      resp));
       }
    }
   @Override
   protected void camDownloadID(CameraState st) throws SerialControlException {
      SVS205State ST = (SVS205State)st;
      // Identification fields and camdetect are cleared first, so if a query fails they stay blank
      // and no head counts as detected.
      ST.sensor = "";
      ST.serial = "";
      ST.hardvers = "";
      ST.firmvers = "";
      ST.softvers = "";
      ST.cameras = "";
      ST.camdetect = 0;

      try {
         // "I" must come first: parseI sets camdetect, which parseC uses to decide which head's
         // values are copied into index 0.
         parseI(query("I"), ST, false);
         parseC(query("C"), ST); }
      catch(SerialControlException ex) { throw ex; }

      super.camDownloadID(ST);
    }
   /**
    * Turns a raw gain step from the camera into dB, mapping raw 0 to 4.5 dB and raw 319 to 34.5
    * dB; gain1 is its inverse and rounds to a whole step.
    */
   double gain (int raw)
     { return MathX.interpolateXtoY((double)raw, 0.0, 319.0, 4.5, 34.5); }
   int gain1(double dB) {
      return IntX.round(MathX.interpolateYtoX(dB, 0.0, 319.0, 4.5, 34.5)); }
   /**
    * Returns the last space-separated word of a trimmed line, or the whole trimmed line if it has
    * no space. For example "SERIAL NUMBER 1A2B" gives "1A2B", and a blank line gives an empty
    * string.
    */
   private String strip(String input) {
      input = input.trim();
      int ix = input.lastIndexOf(' ');
      if (ix < 0)
         return input;
      else
         return input.substring(ix+1, input.length());
    }
   /**
    * Reads the lines of the "I" reply. The first line is the sensor name as given. Each later line
    * is matched by an upper-case keyword and keeps its last word, so those values are stored
    * upper-cased. A line whose hex value does not parse is posted to the error log, and the
    * remaining lines are still read.
    */
   private void parseI(String[] label, SVS205State ST, boolean derived) throws SerialControlException, NumberFormatException {
      for (int line = 0; line < label.length; ++line) {
         try {
            if (line == 0)
               ST.sensor = label[0].trim();
            else {
               String upper = label[line].toUpperCase();
               if(upper.indexOf("SERIAL") >= 0)
                  ST.serial = strip(upper);
               else if(upper.indexOf("HARDWARE") >= 0)
                  ST.hardvers = strip(upper);
               else if(upper.indexOf("FIRMWARE") >= 0)
                  ST.firmvers = strip(upper);
               else if(upper.indexOf("SOFTWARE") >= 0)
                  ST.softvers = strip(upper);
               else if(upper.indexOf("CAMDETECT") >= 0) {
                  // camdetect is read as hex, one bit per head. The cameras text shows "0-", "1-"
                  // and "2" for the heads found and blanks for the rest, so camdetect 5 gives "0-
                  // -2".
                  ST.camdetect = Integer.parseInt(strip(upper),16);
                  ST.cameras = ((ST.camdetect&1) != 0 ? "0-" : " -") +
		               ((ST.camdetect&2) != 0 ? "1-" : " -") +
		               ((ST.camdetect&4) != 0 ? "2"  : " ") ;
                }
             }
          }

         catch(NumberFormatException ex) {
            MuiSystem.theErrorLog.post(this,
               new SerialControlException(-15,
               errorMessage(SerialControlException.mesgBadResponse,label[line]))); }
       }
    }
   /**
    * Reads the "C" reply in two passes. The first pass reads each later line's last word as a hex
    * number and stores it by keyword; lines with an empty last word are skipped and ones that do
    * not parse are logged. Exposure and delay counts need the line time, so the second pass
    * converts them only when the first pass has found nonzero frame and line rates.
    */
   private void parseC(String[] label, SVS205State ST) throws SerialControlException, NumberFormatException {
      for (int line = 0; line < label.length; ++line) {
         try {
            if (line == 0)
               ST.sensor = label[0].trim();
            else {
               String upper = label[line].toUpperCase();
               String data = strip(upper);
               if (data.length() == 0)
                  continue;
               int datum = Integer.parseInt(data,16);
               // Keywords are substring tests tried in order, so for each line the first matching
               // test wins.
               if(upper.indexOf("BANDWIDTH") >= 0)
                  ST.bwconfig = datum;
               else if(upper.indexOf("EDGECONFIG") >= 0)
                  ST.adcconfig = datum;
               else if(upper.indexOf("GAIN1") >= 0) {
                  // Each head value is stored at its own index. It is also copied into index 0
                  // when that head was detected and either All or that head is selected. With All
                  // selected and several heads found, index 0 ends with the last head read.
                  ST.gain[1] = gain(datum);
                  if (((ST.camdetect&1)!=0)&&((ST.head==0)||(ST.head==1)))
                      ST.gain[0] = gain(datum);
                }
               else if(upper.indexOf("GAIN2") >= 0) {
                  ST.gain[2] = gain(datum);
                  if (((ST.camdetect&2)!=0)&&((ST.head==0)||(ST.head==2)))
                      ST.gain[0] = gain(datum);
                }
               else if(upper.indexOf("GAIN3") >= 0) {
                  ST.gain[3] = gain(datum);
                  if (((ST.camdetect&4)!=0)&&((ST.head==0)||(ST.head==3)))
                      ST.gain[0] = gain(datum);
                }
               else if(upper.indexOf("OFFSET1") >= 0) {
                  ST.offset[1]  = datum;
                  if (((ST.camdetect&1)!=0)&&((ST.head==0)||(ST.head==1)))
                      ST.offset[0] = datum;
                }
               else if(upper.indexOf("OFFSET2") >= 0) {
                  ST.offset[2]  = datum;
                  if (((ST.camdetect&2)!=0)&&((ST.head==0)||(ST.head==2)))
                      ST.offset[0] = datum;
                }
               else if(upper.indexOf("OFFSET3") >= 0) {
                  ST.offset[3]  = datum;
                  if (((ST.camdetect&4)!=0)&&((ST.head==0)||(ST.head==3)))
                      ST.offset[0] = datum;
                }
               else if(upper.indexOf("FRAMES/S") >= 0)
                  ST.actualfps = datum;
               else if(upper.indexOf("LINES/S") >= 0)
                  ST.actuallps = datum;
               else if(upper.indexOf("CAMMODE") >= 0) {
                  // Unpacks the mode word that camUploadState builds. Bit 8 sets the low byte and
                  // bit 4 the high byte of the binning code. The low two bits give free-run (0),
                  // or trigger mode with EXSYNC width (1) or programmed exposure (2 or 3). Bit 32
                  // selects the TTL input. For example 46 (0x2E) decodes to 0x0202, 't', 'p' and
                  // 't'.
                  ST.binning = ((datum&8)==0 ? 0x0001 : 0x0002) |
		               ((datum&4)==0 ? 0x0100 : 0x0200) ; // 1×1 = 0101; 2×2 = 0202
                  // In free-run the stored trigexp is left as it was.
                  if   ((datum&3) == 0)
                      ST.trigmode = 'f';
                  else {
                      ST.trigmode = 't';
                      ST.trigexp  = (datum&2) != 0 ? 'p' : 'x';
                    }
                  ST.trigger = ((datum&32) != 0) ? 't' : 'x';
               }
             }
          }

         catch(NumberFormatException ex) {
            MuiSystem.theErrorLog.post(this,
               new SerialControlException(-15,
               errorMessage(SerialControlException.mesgBadResponse,label[line]))); }
       }
      double msPlin = 0.0;
      if ((ST.actualfps != 0)&&(ST.actuallps != 0)) {
        // Counts become ms by multiplying by the line time: 220 counts at 22000 lines/s is 220 ×
        // 0.04545 = 10 ms.
        msPlin = 1000.0/ST.actuallps;
        for (int line = 0; line < label.length; ++line) {
            try {
               if (line == 0)
                  ; // already got it
               else {
                  String upper = label[line].toUpperCase();
                  String data = strip(upper);
                  if (data.length() == 0) continue;
                  int datum = Integer.parseInt(data,16);
                  if(upper.indexOf("EXPOCOUNT1") >= 0) {
                     ST.exposure[1] = datum*msPlin;
                     if (((ST.camdetect&1)!=0)&&((ST.head==0)||(ST.head==1)))
                         ST.exposure[0] = datum*msPlin;
                   }
                  else if(upper.indexOf("EXPOCOUNT2") >= 0) {
                     ST.exposure[2] = datum*msPlin;
                     if (((ST.camdetect&2)!=0)&&((ST.head==0)||(ST.head==2)))
                         ST.exposure[0] = datum*msPlin;
                   }
                  else if(upper.indexOf("EXPOCOUNT3") >= 0) {
                     ST.exposure[3] = datum*msPlin;
                     if (((ST.camdetect&4)!=0)&&((ST.head==0)||(ST.head==3)))
                         ST.exposure[0] = datum*msPlin;
                   }
                  else if(upper.indexOf("DELAYCOUNT1") >= 0) {
                     ST.expdelay[1] = datum*msPlin;
                     if (((ST.camdetect&1)!=0)&&((ST.head==0)||(ST.head==1)))
                         ST.expdelay[0] = datum*msPlin;
                   }
                  else if(upper.indexOf("DELAYCOUNT2") >= 0) {
                     ST.expdelay[2] = datum*msPlin;
                     if (((ST.camdetect&2)!=0)&&((ST.head==0)||(ST.head==2)))
                         ST.expdelay[0] = datum*msPlin;
                   }
                  else if(upper.indexOf("DELAYCOUNT3") >= 0) {
                     ST.expdelay[3] = datum*msPlin;
                     if (((ST.camdetect&4)!=0)&&((ST.head==0)||(ST.head==3)))
                         ST.expdelay[0] = datum*msPlin;
                   }
                }
             }

            catch(NumberFormatException ex) {
               MuiSystem.theErrorLog.post(this,
                  new SerialControlException(-15,
                  errorMessage(SerialControlException.mesgBadResponse,label[line]))); }
          }
       }
    }
   @Override
   protected void camDownloadState(CameraState st) throws SerialControlException {
      // Refreshes only the "C" settings; the identification fields and camdetect keep the values
      // from the last camDownloadID.
      SVS205State ST = (SVS205State)st;
      try
         { parseC(query("C"), ST); }
      catch(SerialControlException ex) { throw ex; }

      super.camDownloadState(ST);
    }
   /**
    * Sends a one-letter query and returns the reply's non-empty lines without the OK terminator.
    * Pending input is polled in and discarded first, so the reply read below belongs to this
    * query. It waits up to state.timeout for the input to end with CR LF OK CR LF. No reply throws
    * -20, and a reply without that ending throws -15.
    */
   private String[] query(String command) throws SerialControlException {
     rs232.rcvPollAndQueue();
     rs232.rcvQueueRemoveAllElements();
     rs232.xmt(StringX.getLowBytes(command + '\n'));
     logXmt(command + '\n');

     long msStart = System.currentTimeMillis();
     while (msStart + state.timeout > System.currentTimeMillis()) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();

        if (rs232.rcvEndsWith(StringX.getLowBytes(
                      "\r\nOK\r\n")))
           break;

        rs232.sleep(System.currentTimeMillis() - msStart < 100 ? 10 : 25);
        if (pan_status != null) pan_status.tickle();
      }

     rs232.rcvMergeElements();
     if (rs232.rcvQueueSize() == 0)
        throw new SerialControlException(-20,
                 errorMessage(SerialControlException.mesgNoResponse, command));
     byte[] data = rs232.rcvQueueElementAt(0);
     logRcv(data);

     rs232.rcvQueueRemoveElementAt(0);
     String resp = new String(data);
     if (!resp.endsWith("\r\nOK\r\n"))
         throw new SerialControlException(-15,
                  errorMessage(SerialControlException.mesgBadResponse,
			           command,
				   resp));

     // Cutting only "OK" plus CR LF keeps the CR LF that ended the last data line, so the split
     // below sees every line terminated.
     resp = resp.substring(0, resp.length() - "OK\r\n".length());
     String[] line = new String[0];
     // Splits at each CR LF and drops empty lines; a continue inside the do-while still runs the
     // loop test. For example "IDX\r\n\r\nSERIAL 12\r\n" yields {"IDX", "SERIAL 12"}.
     do {
         int crlf = resp.indexOf("\r\n");
	 String one_line = (crlf < 0 ? resp
		             : resp.substring(0, crlf));
         if (crlf < 0) resp = "";
         else          resp = resp.substring(crlf+2);

	 if (one_line.length() == 0) continue;

	 // The array grows by one entry per line, copying the earlier entries each time.
	 String[] next = new String[line.length + 1];
	 System.arraycopy(line, 0, next, 0, line.length);
	 next[next.length-1] = one_line;
	 line = next;
       }
     while (resp.length() > 0);

     return line;
    }
   @Override
   public void muiAction(Object who, Object arg, Object code) {
      // Copies the acting input widget's value into the state before the base class handles the
      // action, so the handler sees the new value; sources that are not input widgets skip the
      // copy.
      if (who instanceof MuiInput) getMuiInput(who);
      super.muiAction1(who, arg);
    }

   @Override
   protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
      // Sends a block of commands one line at a time over the port, each waiting for its reply. A
      // final part without a newline is sent too, an empty line between two newlines goes out as
      // an empty command, and a reply error ends the stream by exception. For "G1,A0\nM0" it sends
      // "G1,A0" and then "M0".
      String commands = new String(data);
      int nl;
      while (commands.length() > 0) {
         nl = commands.indexOf('\n');
         if   (nl < 0)
            { send1((OutputStream)null, commands);
              break; }
         else
            send1((OutputStream)null, commands.substring(0, nl) );
         commands = commands.substring(nl+1, commands.length());
       }
      return true;
    }

   public void setState(SVS205State st) {
      // Does nothing when st equals the current state. Otherwise st.copy is applied with the
      // panel's own state as its second argument, and that state object, not st, is handed to
      // setCameraState.
      if (state.equals(st)) return;
      st.copy((CameraState)st, state);
      super.setCameraState(state);
    }
   public SVS205State getState() {
      // Returns a clone of the panel's state rather than the state object itself.
      return (SVS205State)state.clone();
    } }
