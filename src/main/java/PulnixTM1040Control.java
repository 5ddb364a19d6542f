/*
 * Builds a tabbed control panel for a camera driven over a serial link, and converts between the
 * panel, a PulnixTM1040State and the camera's command strings. The constructor sets the link
 * parameters and creates list and number widgets bound to state fields. It lays them out on Port,
 * Gain, Exp and optional Misc cards, then opens the port unless the caller's flags say not to. The
 * overridden hooks split the work: getMuiInput copies widget values into the state,
 * setStateConstraints and setMuiDisable adjust the state and which widgets are enabled, and
 * setMuiInput pushes state values back into the widgets. camUploadState encodes only the fields
 * that differ from the last upload as STX/ETX-framed commands, which send/send1 transmit and check
 * for an ACK. camDownloadState reads everything back through the single RR query and parse.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Perform administrative functions; ie configure camera state.
 * 
 */
class PulnixTM1040Control extends CameraControlRS232 {
   /**
    * Holds the Port, Gain, Exp and optional Misc cards in that order, so index 0 is always the
    * Port card. harvestCameraSettings relies on that when it starts at index 1.
    */
   MuiCard card; // Card holder
   // Widgets to view state
   MuiListInput lst_freezemode; // Fetch an image (real-time or freeze)
   MuiListInput lst_analog; // Analog Output
   MuiListInput lst_shuttermode; // Select the Shutter Mode
   MuiListInput lst_shutterspeed; // Select the Shutter Speed
   /**
    * The two gain widgets edit channels A and B in dB, constrained to 0.8..2.8 in steps of 0.1.
    */
   MuiNumInput ni_again; // Gain for Analog output
   MuiNumInput ni_bgain; // Gain for Analog output
   /**
    * Offsets for channels A and B in mV, constrained to -50..300 in steps of 10.
    */
   MuiNumInput ni_aoffset;
   MuiNumInput ni_boffset;
   /**
    * Direct-shutter exposure, used only when the shutter mode is 'X'.
    */
   MuiNumInput ni_exposure;

   /**
    * ASCII control characters that frame every message: commands go out as STX + text + ETX, and
    * replies carry ACK or NAK right after STX.
    */
   static final String STX = ((char) 2) + "";
   static final String ETX = ((char) 3) + "";
   static final String ACK = ((char) 6) + "";
   static final String NAK = ((char) 21) + "";

   /*------------------------------------------------------------------------*/
   /** Instantiate the Control */
   /*------------------------------------------------------------------------*/
   public PulnixTM1040Control(MuiInputee inputee, PulnixTM1040State st, SerialControlParms sp, int flags) {
      super(inputee, st, "Pulnix TM-1040", sp, 14527, "");

      // Overwrites the caller's parameter block with the fixed link settings and pushes it to the
      // port panel, so any values the caller set are replaced.
      sp.baud = 9600;
      sp.bits = 8;
      sp.parity = 'n';
      sp.stopbits = 20;
      sp.flow = 0;
      pck_rs232parm.setParms(sp);

      MoiFrases frases = new MoiFrases(this.getClass());
      // Common partial phrases
      String aa = "Identification, as reported by the camera.";
      String bb = "Status, as reported by the camera.";
      String cc = "See the Pulnix camera's manual for more information.";
      String ee = "Adjustment of the camera's operating mode.";


      // -- -- -- -- -- -- -- -- -- -- --
      // Settings
      // -- -- -- -- -- -- -- -- -- -- --
      // - - - - - - - - - - - - - - - Shutter Mode
      lst_shuttermode = new MuiListInput(this, new RefIntVar(st.shutterMode), frases, "Shutter Mode",
            MuiStyle.intWidth, true, 0);
      // Each item's value is the character that setMuiDisable, setStateConstraints and
      // camUploadState compare shutterMode against, so these characters must stay in step with
      // those checks.
      lst_shuttermode.addItem(frases, "Manual", 'M');
      lst_shuttermode.addItem(frases, "Async Shutter", 'A');
      lst_shuttermode.addItem(frases, "Async Pulse", 'P');
      lst_shuttermode.addItem(frases, "Direct", 'X');
      lst_shuttermode.addItem(frases, "Electronic", 'E');
      lst_shuttermode.fixVar(); // keep over resets
      lst_shuttermode.setTip(frases, ee + "  " + cc);

      // - - - - - - - - - - - - - - - Shutter Speed
      lst_shutterspeed = new MuiListInput(this, new RefIntVar(st.shutterSpeed), frases, "Shutter Speed",
            MuiStyle.intWidth, true, 0);
      // Each item's value is the speed character. In manual mode it is sent unchanged after "SM";
      // in async mode camUploadState counts it the other way, so '2' (1/125) becomes '8'. 'S' is
      // replaced with '2' in async and pulse modes by setStateConstraints.
      lst_shutterspeed.addItem(frases, "No Shutter", '0');
      lst_shutterspeed.addItem(frases, "1/60", '1');
      lst_shutterspeed.addItem(frases, "1/125", '2');
      lst_shutterspeed.addItem(frases, "1/250", '3');
      lst_shutterspeed.addItem(frases, "1/500", '4');
      lst_shutterspeed.addItem(frases, "1/1000", '5');
      lst_shutterspeed.addItem(frases, "1/2000", '6');
      lst_shutterspeed.addItem(frases, "1/4000", '7');
      lst_shutterspeed.addItem(frases, "1/8000", '8');
      lst_shutterspeed.addItem(frases, "1/16,000", '9');
      lst_shutterspeed.addItem(frases, "Switch Set", 'S');
      lst_shutterspeed.fixVar(); // keep over resets
      lst_shutterspeed.setTip(frases, ee + "  " + cc);

      // - - - - - - - - - - - - - - Run Mode; active only in manual or electronic shutter mode
      lst_freezemode = new MuiListInput(this, new RefIntVar(st.freezeMode), frases, "Run Mode", MuiStyle.intWidth, true,
            0);
      // 0 means real time and 1 means freeze here; camUploadState sends the opposite digit to the
      // camera.
      lst_freezemode.addItem(frases, "Real Time", 0);
      lst_freezemode.addItem(frases, "Freeze Mode", 1);
      lst_freezemode.fixVar(); // keep over resets
      lst_freezemode.setTip(frases, ee + "  " + cc);

      // - - - - - - - - - - - - - - Output Video Mode
      lst_analog = new MuiListInput(this, new RefIntVar(st.videoFormat), frases, "Analog Output", MuiStyle.intWidth,
            true, 0);
      // The item values are the numbers themselves; camUploadState sends F1 only for 170 and F0
      // for anything else.
      lst_analog.addItem(frases, "RS-170", 170);
      lst_analog.addItem(frases, "RS-343", 343);
      lst_analog.fixVar(); // keep over resets
      lst_analog.setTip(frases, ee + "  " + cc);

      // - - - - - - - - - - - - - - Gain
      ni_again = new MuiNumInput(this, frases, "Gain, A", null, new RefDblVar(st.again),
            new MoiConstraintDbl(0.8, 2.8), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
            MuiStyle.intWidth, -1069481984);
      ni_again.setUnits(frases, "dB");
      ni_again.setTip(frases, ee + "  " + cc);
      ni_bgain = new MuiNumInput(this, frases, "Gain, B", null, new RefDblVar(st.bgain),
            new MoiConstraintDbl(0.8, 2.8), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
            MuiStyle.intWidth, -1069481984);
      ni_bgain.setUnits(frases, "dB");
      ni_bgain.setTip(frases, ee + "  " + cc);

      // - - - - - - - - - - - - Offset
      ni_aoffset = new MuiNumInput(this, frases, "Offset, A", null, new RefDblVar(st.aoffset),
            new MoiConstraintDbl(-50, 300), new MoiStrDbl(102, 1, MuiStyle.intWidth),
            new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481984);
      ni_aoffset.setUnits(frases, "mV");
      ni_aoffset.setTip(frases, ee + "  " + cc);
      ni_boffset = new MuiNumInput(this, frases, "Offset, B", null, new RefDblVar(st.boffset),
            new MoiConstraintDbl(-50, 300), new MoiStrDbl(102, 1, MuiStyle.intWidth),
            new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481984);
      ni_boffset.setUnits(frases, "mV");
      ni_boffset.setTip(frases, ee + "  " + cc);

      // - - - - - - - - - - - - Exposure
      ni_exposure = new MuiNumInput(this, frases, "Direct Shutter", null, new RefDblVar(st.exposure),
            new MoiConstraintDblTime(1 / 16., 524 * 0.0625, 'i', 0x20c),
            new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(10.0), MuiStyle.intWidth,
            -732889088);
      ni_exposure.setTip(frases, ee + "  " + cc);

      // Survey states; enable/disable etc.
      getMuiInput(st, null);


      // -- -- -- -- -- -- -- -- -- -- --
      // Layout: PORT/GAIN/SHUT-MODE/MISC
      // -- -- -- -- -- -- -- -- -- -- --
      // - - - - - - - - - - - - - Communication
      MuiPanel pan_rs232 = new MuiPanel(new GridBagLayout());
      // Each row goes into column 0 with a relative row index, so the controls stack top to bottom
      // in the order added.
      AwtX.gridBagAdd(pan_rs232, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
      AwtX.gridBagAdd(pan_rs232, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
      AwtX.gridBagAdd(pan_rs232, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging,
            MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(pan_rs232, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
            MuiStyle.getScaledVerticalInsets(25));
      // Exposure Setting
      MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_exposure, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
      // The exposure widget's scroll bar gets its own row, stretched horizontally with no insets.
      AwtX.gridBagAdd(pan_exposure, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
      AwtX.gridBagAdd(pan_exposure, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_shuttermode,
            MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(pan_exposure, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_shutterspeed);
      AwtX.gridBagAdd(pan_exposure, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_freezemode);
      // Gain Setting
      MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_again);
      AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_bgain);
      AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoffset);
      AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_boffset);
      AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_analog);
      // Command buttons
      MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
      // The save and load buttons can be null, so each is added only when present; the Misc card
      // itself is added only if at least one exists.
      if (btn_save != null)
         AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
      if (btn_load != null)
         AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

      // Card Holder
      card = new MuiCard(589824);
      // Card order decides the index used by harvestCameraSettings and the name that showAndTell
      // checks: Port is first, followed by Gain and Exp.
      card.addCard(frases, "Port", "CamPort", pan_rs232, "Communication");
      card.addCard(frases, "Gain", "CamGain", pan_gain, "Gain & Offset");
      card.addCard(frases, "Exp", "CamExp", pan_exposure, "Exposure & Mode");
      if (btn_save != null || btn_load != null)
         card.addCard(frases, "Misc", "CamMisc", pan_misc, "Miscellaneous");

      swingSetLayout(new BorderLayout());
      swingAdd("Center", card);
      // Setting bit 0x4000 in flags leaves out the status strip at the bottom; the NOSHOWANDTELL
      // bit below defers showAndTell to the caller.
      if ((flags & 0x4000) == 0)
         swingAdd("South", new MuiBox1(pan_status, 3407872));


      // Go...
      if ((flags & NOSHOWANDTELL) == 0) // Show if not disabled by caller
         showAndTell();
   }// end CTOR

   /*------------------------------------------------------------------------*/
   /** Harvest settings from camera, set GUI to them. Open the port too. */
   /*------------------------------------------------------------------------*/
   public void showAndTell() {
      // Work out who is enabled
      setMuiDisable(state);

      // Open the comm port
      rs232open(true);

      // Select tab appropriate to comm-port status
      try {
         // Once the channel is usable, the view moves off the Port tab to Gain. Any other tab the
         // user has chosen is left alone, and an IllegalArgumentException from an undefined card
         // is ignored.
         if (isChannelOpenOrOffline()) {
            if (card.getCurrentCardName().equals("Port"))
               card.setCard("Gain");
         }
      } catch (IllegalArgumentException e) {
      } // undefined card
   }// end showAndTell


   /*------------------------------------------------------------------------*/
   /** Snap the settings of every card after the first one */
   /*------------------------------------------------------------------------*/
   @Override
   protected void harvestCameraSettings(RefString rs, Object[] params) {
      // Walks cards 1, 2, 3 and so on, skipping the Port card at index 0. The loop ends only when
      // getCardComponent throws IllegalArgumentException past the last card; with Port, Gain and
      // Exp it snaps indexes 1 and 2 and stops at 3.
      for (int ii = 1; true; ii++) {
         try {
            snapSettings(rs, params, card.getCardComponent(ii));
         } catch (IllegalArgumentException e) {
            break;
         }
      }
   }

   /*------------------------------------------------------------------------*/
   /** Enforce state dependencies */
   /*------------------------------------------------------------------------*/
   @Override
   protected void setStateConstraints(Object source, CameraState cs) {
      PulnixTM1040State st = (PulnixTM1040State) cs;

      // Parent constraints apply first. Then, in async mode, speed '1' (1/60) is raised to '2'
      // (1/125), and in async or pulse mode 'Switch Set' ('S') is replaced with '2'. For example,
      // mode 'P' with speed 'S' leaves here as 'P' with '2'.
      super.setStateConstraints(source, st);

      // - - - - - - - - - - - - - - - -
      // Manual chooser
      // - - - - - - - - - - - - - - - -
      // 1/60 is not offered in async shutter mode; use 1/125 instead
      if (st.shutterMode == 'A' && st.shutterSpeed == '1')
         st.shutterSpeed = '2';

      // Replace 'Switch Set' with a manual choice
      if ((st.shutterMode == 'A' || st.shutterMode == 'P') && st.shutterSpeed == 'S')
         st.shutterSpeed = '2';

   }// end setStateConstraints


   /*------------------------------------------------------------------------*/
   /** Enforce GUI range constraints */
   /*------------------------------------------------------------------------*/
   @Override
   protected void setMuiConstraints(Object source, CameraState cs) {
      PulnixTM1040State st = (PulnixTM1040State) cs;

      super.setMuiConstraints(source, st);
   }// end setMuiConstraints

   /*------------------------------------------------------------------------*/
   /** Indicate which controls are enabled based on the inputs */
   /*------------------------------------------------------------------------*/
   @Override
   protected void setMuiDisable(CameraState cs) {
      PulnixTM1040State st = (PulnixTM1040State) cs;
      // Every widget needs isChannelOpenOrOffline to be true. Three also depend on the shutter
      // mode: Run Mode is enabled only in 'M' or 'E', Shutter Speed only in 'A' or 'M', and Direct
      // Shutter only in 'X'. The local isoffline is not read below.
      boolean isopen = isChannelOpenOrOffline();
      boolean isoffline = isChannelOpen();

      // Setting local GUI to match camera State. NOTE: Disable for comm if channel is closed
      lst_freezemode.setActive(isopen && (st.shutterMode == 'M' || st.shutterMode == 'E'), 0);
      lst_analog.setActive(isopen, 0);
      lst_shuttermode.setActive(isopen, 0);
      lst_shutterspeed.setActive(isopen && (st.shutterMode == 'A' || st.shutterMode == 'M'), 0);
      ni_again.setActive(isopen, 0);
      ni_bgain.setActive(isopen, 0);
      ni_aoffset.setActive(isopen, 0);
      ni_boffset.setActive(isopen, 0);
      ni_exposure.setActive(isopen && st.shutterMode == 'X', 0);

      // Call super to indicate which (remainder) fit in the parent paradigm
      super.setMuiDisable(st);
   }// end setMuiDisable


   /*------------------------------------------------------------------------*/
   /** Implements MuiListener: harvest user changes to camera state */
   /*------------------------------------------------------------------------*/
   @Override
   protected void getMuiInput(CameraState st0, Object source) {
      PulnixTM1040State st = (PulnixTM1040State) st0;


      // Copies every widget's variable into the state. List widgets yield ints (mode and speed
      // characters, 0/1, 170/343), and number widgets are read through RefDbl.
      st.freezeMode = lst_freezemode.getTheVar().get();
      st.videoFormat = lst_analog.getTheVar().get();
      st.shutterMode = lst_shuttermode.getTheVar().get();
      st.shutterSpeed = lst_shutterspeed.getTheVar().get();
      st.again = ((RefDbl) ni_again.getTheVar()).get();
      st.bgain = ((RefDbl) ni_bgain.getTheVar()).get();
      st.aoffset = ((RefDbl) ni_aoffset.getTheVar()).get();
      st.boffset = ((RefDbl) ni_boffset.getTheVar()).get();
      st.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

      // The parent handles its own fields after the camera-specific ones are stored.
      super.getMuiInput(st0, source);
   }// end getMuiInput


   /*------------------------------------------------------------------------*/
   /** Set camera controls to match camera state */
   /*------------------------------------------------------------------------*/
   @Override
   protected void setMuiInput(CameraState st0) {
      PulnixTM1040State st = (PulnixTM1040State) st0;

      // The reverse of getMuiInput: each state field is written into its widget before the parent
      // updates its own widgets.
      lst_freezemode.updateVar(st.freezeMode);
      lst_analog.updateVar(st.videoFormat);
      lst_shuttermode.updateVar(st.shutterMode);
      lst_shutterspeed.updateVar(st.shutterSpeed);
      ni_again.updateVar(st.again);
      ni_bgain.updateVar(st.bgain);
      ni_aoffset.updateVar(st.aoffset);
      ni_boffset.updateVar(st.boffset);
      ni_exposure.updateVar(st.exposure);

      super.setMuiInput(st0);
   }// end setMuiInput

   /*------------------------------------------------------------------------*/
   /** Send the changed settings to the camera */
   /*------------------------------------------------------------------------*/
   @Override
   protected int camUploadState(OutputStream os_ctrl, CameraState st0, CameraState lastUpload)
         throws SerialControlException {
      PulnixTM1040State st = (PulnixTM1040State) st0;
      PulnixTM1040State last = (PulnixTM1040State) lastUpload;
      String str;
      char cc[];

      // With no previous upload (last null) every command group below is sent; otherwise only
      // groups whose fields changed. Doubles are compared with !=, so any difference at all
      // triggers a resend.
      if (last == null || st.freezeMode != last.freezeMode) {
         // The camera's digit is the reverse of freezeMode: real time (0) sends "M1" and freeze
         // (1) sends "M0".
         cc = new char[] { (st.freezeMode != 0 ? '0' : '1') }; // Pulnix reversed order
         str = "M" + new String(cc);
         send(os_ctrl, str);
      }

      if (last == null || st.videoFormat != last.videoFormat) {
         // 170 sends "F1"; any other format, including 343, sends "F0".
         cc = new char[] { (st.videoFormat == 170 ? '1' : '0') };
         str = "F" + new String(cc);
         send(os_ctrl, str);
      }

      if (last == null || st.again != last.again || st.bgain != last.bgain) {
         // Both gains are sent together if either changed. Each dB value is mapped from the
         // 0.8..2.8 range into 2..4 by interpolateYtoX. 2 is then scaled to 0 and 4 to 255 and
         // written as two hex digits per channel, so a channel at the 4 end gives "FF". parse
         // reverses this.
         double _again = MathX.interpolateYtoX(st.again, 2.0, 4.0, 0.8, 2.8);
         double _bgain = MathX.interpolateYtoX(st.bgain, 2.0, 4.0, 0.8, 2.8);

         str = "G" + IntX.toUpperCaseHex(IntX.round(255 * (_again - 2.) / (4.0 - 2.)), 2)
               + IntX.toUpperCaseHex(IntX.round(255 * (_bgain - 2.) / (4.0 - 2.)), 2);
         send(os_ctrl, str);
      }

      if (last == null || st.aoffset != last.aoffset || st.boffset != last.boffset) {
         // Offsets use the same scheme as gain, but map the -50..300 mV range into 2..4 before
         // scaling to 0..255 and hex. Both channels are sent in one "O" command.
         double _aofs = MathX.interpolateYtoX(st.aoffset, 2.0, 4.0, -50, 300);
         double _bofs = MathX.interpolateYtoX(st.boffset, 2.0, 4.0, -50, 300);

         str = "O" + IntX.toUpperCaseHex(IntX.round(255 * (_aofs - 2.) / (4.0 - 2.)), 2)
               + IntX.toUpperCaseHex(IntX.round(255 * (_bofs - 2.) / (4.0 - 2.)), 2);
         send(os_ctrl, str);
      }

      // Any change to mode, speed or exposure resends one shutter command chosen by mode; a mode
      // outside A, P, M, E and X sends nothing here.
      if (last == null || (st.shutterMode != last.shutterMode) || st.shutterSpeed != last.shutterSpeed
            || st.exposure != last.exposure) {
         cc = new char[1];
         // Async speeds other than '0' are inverted around 10: speed '2' gives '0' + (10 - 2) =
         // '8', so the command is "SA8", while '0' is sent as "SA0". parse undoes this with 10 -
         // ss.
         if (st.shutterMode == 'A') {
            if (st.shutterSpeed == '0')
               cc[0] = (char) st.shutterSpeed;
            else
               cc[0] = (char) ('0' + (10 - (st.shutterSpeed - '0'))); // Async speeds count the other way
            send(os_ctrl, "SA" + (new String(cc)));
         }

         if (st.shutterMode == 'P') {
            // Pulse mode is sent as async with a fixed 9.
            send(os_ctrl, "SA9");
         }

         if (st.shutterMode == 'M') {
            // Manual mode sends the speed character unchanged, so 1/1000 ('5') becomes "SM5".
            cc[0] = (char) st.shutterSpeed;
            send(os_ctrl, "SM" + (new String(cc)));
         }

         if (st.shutterMode == 'E') {
            send(os_ctrl, "SE");
         }

         // Exposure is divided into 0.0625 steps and sent as three hex digits. For example, 1.0
         // gives 16 steps and the range maximum of 524 * 0.0625 gives 524 steps, 0x20C.
         if (st.shutterMode == 'X') {
            // Exposure is sent in ticks of 0.0625
            send(os_ctrl, "SX" + IntX.toUpperCaseHex(IntX.round(st.exposure / 0.0625), 3));
         }
      }
      // The parent then sends its own changes and supplies the return value.
      return super.camUploadState(os_ctrl, st, last);
   }// end camUploadState


   /*------------------------------------------------------------------------*/
   /** Send a command to the camera; minor errors are logged, not thrown */
   /*------------------------------------------------------------------------*/
   private void send(OutputStream os_ctrl, String xmt) throws SerialControlException {
      // Errors with code -15 or lower (bad frame -15, no response -20, stream write failure -22)
      // are rethrown and stop the upload. Milder ones, such as NAK (-8) or an unknown reply (-13),
      // are posted to the error log and the remaining commands are still sent.
      try {
         send1(os_ctrl, xmt);
      } catch (SerialControlException e) {

         // Re-throw serious error
         if (e.code <= -15)
            throw e;

         // Otherwise, report error and keep going, it may be status; e.g. Analog Output
         else
            MuiSystem.theErrorLog.post(this, e);
      }
   }// end send

   /*------------------------------------------------------------------------*/
   /** Send a command to the camera and check for the ACK */
   /*------------------------------------------------------------------------*/
   private void send1(OutputStream os_ctrl, String xmt) throws SerialControlException {
      // Write to the stream when one is given
      if (os_ctrl != null) {
         // With an output stream given, the framed command is only written to it. No reply is
         // read, and a write failure becomes code -22.
         try {
            os_ctrl.write(StringX.getLowBytes(STX + xmt + ETX));
         } catch (IOException ee) {
            throw new SerialControlException(-22,
                  errorMessage(SerialControlException.mesgIO, ee.getMessage()));
         }
         return;
      }// end null

      // Otherwise use the serial port and read the reply
      rs232.rcvPollAndQueue();
      // Bytes already waiting are polled and discarded before transmitting, so the reply read
      // below can't be a stale one.
      rs232.rcvQueueRemoveAllElements();
      rs232.xmt(StringX.getLowBytes(STX + xmt + ETX));
      logXmt(STX + xmt + ETX);

      // Spin until rcv FIFO has ETX or 500ms timeout
      long clock = System.currentTimeMillis();
      // Polls every 25 ms for up to 500 ms, merging queued pieces, and stops as soon as an ETX
      // byte has arrived; it also keeps the status panel ticking while waiting.
      while ((clock + 500L) > System.currentTimeMillis()) {
         rs232.rcvPollAndQueue();
         rs232.rcvMergeElements(); // Queue got out of sync
         if (rs232.rcvHasByte(StringX.getLowBytes(ETX)[0]))
            break; // Hurray!!
         rs232.sleep(25);
         if (pan_status != null)
            pan_status.tickle();
      }// end while

      // Interpret.
      rs232.rcvMergeElements();
      // Only the first merged queue element is examined. An empty queue after the wait means no
      // reply (-20).
      if (rs232.rcvQueueSize() == 0)
         throw new SerialControlException(-20,
               errorMessage(SerialControlException.mesgNoResponse, xmt));
      byte[] bytes = rs232.rcvQueueElementAt(0);
      logRcv(bytes); // do before garbage exception
      rs232.rcvQueueRemoveElementAt(0);
      String msg = new String(bytes); // make String for convenience
      // A valid reply is at least three characters, starting with STX and ending with ETX. The
      // character after STX decides the result: NAK gives -8, ACK returns normally, and anything
      // else gives -13. A reply of STX ACK ETX succeeds.
      if (msg.length() < 3 || (!msg.substring(0, 1).equals(STX))
            || (!(msg.substring(msg.length() - 1, msg.length())).equals(ETX)))
         throw new SerialControlException(-15,
               errorMessage(SerialControlException.mesgBadResponse, xmt));
      if (msg.substring(1, 2).equals(NAK))
         throw new SerialControlException(-8,
               errorMessage(SerialControlException.mesgNackBadUse, xmt));
      if (msg.substring(1, 2).equals(ACK))
         return;
      throw new SerialControlException(-13,
            errorMessage(SerialControlException.mesgUnknown, xmt, msg));
   }// end send1

   /*------------------------------------------------------------------------*/
   /** Identify the camera? */
   /*------------------------------------------------------------------------*/
   @Override
   protected void camDownloadID(CameraState st0) throws SerialControlException {
      PulnixTM1040State st = (PulnixTM1040State) st0;
      // Identification is left entirely to the parent class.
      super.camDownloadID(st);
   }// end camDownloadID


   /*------------------------------------------------------------------------*/
   /** Download Gain etc. */
   /*------------------------------------------------------------------------*/
   @Override
   protected void camDownloadState(CameraState st0) throws SerialControlException {
      PulnixTM1040State st = (PulnixTM1040State) st0;
      String cmd;
      String rsp;

      cmd = "RR";
      try {
         // One RR query returns the whole camera state. The reply must start with ACK and "R", and
         // the text after that prefix is decoded by parse; errors from either propagate to the
         // caller.
         rsp = query1(cmd, "R");
         parse(cmd, rsp, st);
      } catch (SerialControlException e) {
         throw e;
      }

      super.camDownloadState(st);
   }// end camDownloadState

   /*------------------------------------------------------------------------*/
   /** Unload the RR command. */
   /*------------------------------------------------------------------------*/
   private void parse(String cmd, String str, PulnixTM1040State st) throws SerialControlException {
      try {
        // The reply must be exactly 20 hex characters: 0-1 mode byte, 4-5 speed, 6-7 shutter flag,
        // 8-11 shutter time, then two characters each for gain A, gain B, offset A and offset B.
        // Characters 2-3 are not read. Any other length is routed to the same -13 error as bad
        // hex.
        if (str.length() != 20) throw new NumberFormatException();
        String A;
        int value,ii;
      
        // Gain/Offset
        A= str.substring(12, 14);
        // Each byte reverses the upload scaling: 0..255 maps to 2..4, then interpolateXtoY maps
        // that onto 0.8..2.8 dB for gain or -50..300 mV for offset, so "FF" reads back as the top
        // of the range.
        value= Integer.parseInt(A,16);
        st.again= MathX.interpolateXtoY(2.+value*(4.-2.)/255., 2.0, 4.0, 0.8, 2.8);
        A= str.substring(14, 16);
        value= Integer.parseInt(A,16);
        st.bgain= MathX.interpolateXtoY(2.+value*(4.-2.)/255., 2.0, 4.0, 0.8, 2.8);
        A= str.substring(16, 18);
        value= Integer.parseInt(A,16);
        st.aoffset= MathX.interpolateXtoY(2.+value*(4.-2.)/255., 2.0, 4.0, -50, 300);
        A= str.substring(18, 20);
        value= Integer.parseInt(A,16);
        st.boffset= MathX.interpolateXtoY(2.+value*(4.-2.)/255., 2.0, 4.0, -50, 300);

        // Shutter Time
        A= str.substring( 8,12);
        // The four-digit shutter time counts down from 525 in 0.0625 steps: 0x0200 (512) reads as
        // (525 - 512) * 0.0625 = 0.8125.
        value= Integer.parseInt(A,16);
        st.exposure= (525-value)*0.0625;

        // The rest...
        A= str.substring( 0, 2);
        int cam= Integer.parseInt(A,16);
        A= str.substring( 4, 6);
        int ss= Integer.parseInt(A,16);
        A= str.substring( 6, 8);
        int se= Integer.parseInt(A,16);

        // Bit 0 of the mode byte set means real time (0), clear means freeze (1), mirroring the
        // inverted M command.
        st.freezeMode= (cam&1) != 0 ? 0 : 1;
        // With bit 0 cleared, 2 is the async family, 4 is electronic and 0 is manual or direct.
        // Any other value leaves shutterMode and shutterSpeed as they were.
        ii= cam&~1;
        // In the async family a zero shutter flag means 'Switch Set', speed 9 means pulse mode,
        // and otherwise the speed is inverted back: ss 8 gives 10 - 8 = 2, stored as '2'.
        if (ii==2) {
           if (se==0) {
             st.shutterSpeed= 'S';
             st.shutterMode= 'A';
           } else if (ss==9) {
             st.shutterMode= 'P';
           } else {
             st.shutterMode= 'A';
             st.shutterSpeed= 10-ss + '0';
           }
        }
        if (ii==4) {
           st.shutterMode= 'E';
        }
        if (ii==0) {
           // A shutter flag of 0xF0 marks direct mode. Otherwise the mode is manual, where speed 0
           // is stored as 'S' and any other speed n as the character '0' + n, for example 5 as
           // '5'.
           if (se==0xf0) {
             st.shutterMode= 'X';
           } else {
             st.shutterMode= 'M';
             if (ss==0)
               st.shutterSpeed= 'S';
             else
               st.shutterSpeed= ss+'0';
           }
        }
        // Returning here skips the error below, so only a wrong length or a non-hex field reaches
        // the -13 exception carrying the command and raw reply.
        return;
      } // end -try- 
      catch (NumberFormatException e) {}        

      // Indicate Number inputs failed
      throw new SerialControlException(-13,
            errorMessage(SerialControlException.mesgUnknown, cmd + "=" + str));
   }// end parse

   /*------------------------------------------------------------------------*/
   /** Query the camera, passing errors on */
   /*------------------------------------------------------------------------*/
   private String query1(String cmd, String ack) throws SerialControlException {
      try {
         // Any exception from query is rethrown unchanged.
         return query(cmd, ack);
      } catch (SerialControlException e) {
         throw e;
      }
   }// end query1

   /*------------------------------------------------------------------------*/
   /** Send a query to the camera; returns the reply after the ACK and the
    * expected prefix.
    * */
   /*------------------------------------------------------------------------*/
   private String query(String cmd, String ack) throws SerialControlException {
      // Same send-and-wait sequence as send1, but always over the serial port: clear stale input,
      // transmit, then poll every 25 ms for up to 500 ms for an ETX.
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();
      rs232.xmt(StringX.getLowBytes(STX + cmd + ETX));
      logXmt(STX + cmd + ETX);

      // Spin until rcv FIFO has ETX or 500ms timeout
      long clock = System.currentTimeMillis();
      while ((clock + 500L) > System.currentTimeMillis()) {
         rs232.rcvPollAndQueue();
         rs232.rcvMergeElements(); // Queue got out of sync
         if (rs232.rcvHasByte(StringX.getLowBytes(ETX)[0]))
            break; // Hurray!!
         rs232.sleep(25);
         if (pan_status != null)
            pan_status.tickle();
      }// end while

      // Wait up to a further second for the ETX
      for (int ii = 0; ii < 20; ii++) {
         // A second wait of up to 20 rounds of 50 ms (about one more second) gives a long reply
         // extra time. It ends at once if the ETX is already there.
         rs232.rcvMergeElements();
         if (rs232.rcvHasByte(StringX.getLowBytes(ETX)[0]))
            break;
         rs232.sleep(50);
      }// end for

      // Interpret.
      rs232.rcvMergeElements();
      if (rs232.rcvQueueSize() == 0)
         throw new SerialControlException(-20,
               errorMessage(SerialControlException.mesgNoResponse, cmd));
      byte[] bytes = rs232.rcvQueueElementAt(0);
      logRcv(bytes); // do before garbage exception
      rs232.rcvQueueRemoveElementAt(0);
      String msg = new String(bytes); // make String for convenience
      // The reply needs at least STX, ACK, the expected prefix and ETX, that is 3 + ack length
      // characters. It must begin with STX and end with ETX or code -15 is thrown.
      if (msg.length() < +3 + ack.length() || (!msg.substring(0, 1).equals(STX))
            || (!(msg.substring(msg.length() - 1, msg.length())).equals(ETX)))
         throw new SerialControlException(-15,
               errorMessage(SerialControlException.mesgBadResponse, cmd, msg));
      if (msg.substring(1, 2).equals(NAK))
         throw new SerialControlException(-8,
               errorMessage(SerialControlException.mesgNackBadUse, cmd, msg));
      // On ACK followed by the expected prefix, only the text between the prefix and the closing
      // ETX is returned. An RR reply of STX, ACK, 'R', 20 data characters and ETX is 24 characters
      // and yields the 20 data characters.
      if ((msg.substring(1, 2).equals(ACK)) && ack.equals(msg.substring(2, 2 + ack.length())))
         return msg.substring(2 + ack.length(), msg.length() - 1);
      throw new SerialControlException(-13,
            errorMessage(SerialControlException.mesgUnknown, cmd, msg));
   }// end query


   /*------------------------------------------------------------------------*/
   /** Implements MuiListener: listen to the controls. Source is List, button
      (for run/stop) or ni (for scrolly)
   */
   /*------------------------------------------------------------------------*/
   @Override
   public void muiAction(Object source, Object command, Object extra) {
      // Only input widgets cause the state to be re-read from the panel; every action, whatever
      // its source, is then passed to muiAction1.
      if (source instanceof MuiInput) {
         getMuiInput(source);
      }
      super.muiAction1(source, command);
   }// end muiAction


   /*------------------------------------------------------------------------*/
   /** Upload the state */
   /*------------------------------------------------------------------------*/
   public void setState(PulnixTM1040State st2) {
      // An equal state is ignored, so nothing is copied and setCameraState is not called.
      if (state.equals(st2))
         return;
      // Hands st2 and the held state to copy, then passes the held state, not st2, to
      // setCameraState.
      st2.copy(st2, this.state);
      super.setCameraState(state);
   }// end setState

   /*------------------------------------------------------------------------*/
   /** Download the state */
   /*------------------------------------------------------------------------*/
   public PulnixTM1040State getState() {
      // Callers get the result of clone rather than the held reference.
      return (PulnixTM1040State) state.clone();
   }// end getState
}// end PulnixTM1040Control
