/*
 * Builds the serial control panel for an SMD camera and keeps three things in step: the GUI
 * inputs, an SMD6M3State, and one-byte RS-232 commands and queries. The constructor fixes the port
 * settings and binds list and numeric inputs to state fields. It then lays the inputs out on four
 * cards plus a flippable exposure box and, unless told not to, calls showAndTell. User edits
 * arrive through muiAction and are read back by getMuiInput. setStateConstraints and
 * setMuiConstraints clamp shutter and frame periods using binning-dependent readout and flush
 * times. camUploadState sends only the groups of fields that differ from the previous state, and
 * camDownloadID and camDownloadState read the camera back through query.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class SMD6M3Control extends CameraControlRS232 {
   //-------------------------------------------------------------------------
   public SMD6M3Control(MuiInputee inputee, SMD6M3State smddalsa,
         SerialControlParms smddalsaparm, String logName, String string, int intflags) {
      // The base class receives the state and the parameter object first; the serial fields of
      // that same parameter object are then overwritten below.
      super(inputee, smddalsa, string, smddalsaparm, 14527, "");

      // The port settings are forced to these fixed values whatever the caller passed in, and the
      // result is handed to the inherited port parameter panel.
      smddalsaparm.baud   = 9600;
      smddalsaparm.bits   = 8;
      smddalsaparm.parity = 'n';
      smddalsaparm.stopbits = 10;
      smddalsaparm.flow   = 0;
      pck_rs232parm.setParms(smddalsaparm);

      MoiFrases mf = new MoiFrases( getClass() );
      String helpid      = "Identification, as reported by the camera.";
      String helpis      = "Status, as reported by the camera.";
      String helpallpurp = "See the Dalsa (SMD) camera's manual for more information.";
      String helpalldyn  = "Adjustment of the camera's operating mode.";

      // Each list maps a label to the int stored in the state. For both integration and sync mode,
      // 105 means Internal and 101 means External; camUploadState and camDownloadState turn these
      // codes into status-byte bits.
      lst_integratemode = new MuiListInput(this, new RefIntVar(smddalsa.integrateMode), mf, "Integration Mode", MuiStyle.intWidth, true, 0);
      lst_integratemode.addItem(mf, "Internal", 105);
      lst_integratemode.addItem(mf, "External", 101);
      lst_integratemode.fixVar();
      lst_integratemode.setTip(mf, helpalldyn+"  "+helpallpurp);
      lst_videogain = new MuiListInput(this, new RefIntVar(smddalsa.videoGain), mf, "Video Gain", MuiStyle.intWidth, true, 0);
      lst_videogain.addItem(mf, "x1", 1);
      lst_videogain.addItem(mf, "x4", 4);
      lst_videogain.fixVar();
      lst_videogain.setTip(mf, helpalldyn+"  "+helpallpurp);
      lst_binningmode = new MuiListInput(this, new RefIntVar(smddalsa.binningMode), mf, "Binning Mode", MuiStyle.intWidth, true, 0);
      // The binning values 1, 2, 4 and 8 are the only keys that maxFPS, readoutTime and the upload
      // and download switches recognise.
      lst_binningmode.addItem(mf, "1 \u00d7 1", 1);
      lst_binningmode.addItem(mf, "2 \u00d7 2", 2);
      lst_binningmode.addItem(mf, "4 \u00d7 4", 4);
      lst_binningmode.addItem(mf, "8 \u00d7 8", 8);
      lst_binningmode.fixVar();
      lst_binningmode.setTip(mf, helpalldyn+"  "+helpallpurp);
      lst_syncmode = new MuiListInput(this, new RefIntVar(smddalsa.syncMode), mf, "Sync Mode", MuiStyle.intWidth, true, 0);
      lst_syncmode.addItem(mf, "Internal", 105);
      lst_syncmode.addItem(mf, "External", 101);
      lst_syncmode.fixVar();
      lst_syncmode.setTip(mf, helpalldyn+"  "+helpallpurp);

      // Identification fields for display only: setMuiDisable never makes them active, and
      // camDownloadID fills them.
      ni_cameratype = new MuiNumInput(this, mf, "Camera Type", null, new RefIntVar(smddalsa.cameraType), null, new MoiStrLong(16), null, MuiStyle.intWidth, false, 3);
      ni_firmware = new MuiNumInput(this, mf, "Firmware Rev.", null, new RefIntVar(smddalsa.firmwareRev), null, new MoiStrLong(16), null, MuiStyle.intWidth, false, 3);
      ni_cameratype.setTip(mf, helpid+"  "+helpallpurp);
      ni_firmware.setTip(mf, helpid+"  "+helpallpurp);

      // The range -1280 to 1279 is chosen so that the conversion in camUploadState stays within a
      // signed 12-bit value.
      ni_pixeloffset = new MuiNumInput(this, mf, "Pixel Offset", null, new RefIntVar(smddalsa.pixelOffset), 
         new MoiConstraintLong(-1280L, 1279L, 'i', 4096), new MoiStrLong(10), new MoiIncDecLong(5L), MuiStyle.intWidth, -732889088);
      ni_pixeloffset.setTip(mf, helpalldyn+"  "+helpallpurp);

      // These bounds are placeholders until setMuiConstraints replaces them for the current
      // binning. The upper bound sits 200 (the flush time) below the frame-period maximum, and the
      // frame-period minimum of 205 is the 5 shutter minimum plus that flush time.
      ni_shutterperiod = new MuiNumInput(this, mf, "Shutter Period", null, new RefDblVar(smddalsa.shutterPeriod),
         new MoiConstraintDblTime(5.0, IntX.mask(24) - 200, 'i', (IntX.mask(24) - 200 - 5 + 1) / 100), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 1), new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
      ni_shutterperiod.setTip(mf, helpalldyn+"  "+helpallpurp);

      ni_frameperiod = new MuiNumInput(this, mf, "Frame Period", null, new RefDblVar(smddalsa.framePeriod),
         new MoiConstraintDblTime(205.0, IntX.mask(24), 'i', (IntX.mask(24) - 205 + 1) / 100), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 1), new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
      ni_frameperiod.setTip(mf, helpalldyn+"  "+helpallpurp);

      btn_reset = new MuiButton(this, mf, "Reset Camera", 0, 72);
      btn_reset.setTip(mf, helpalldyn+"  "+helpallpurp);

      // Copies every widget's current value into the state before any layout happens, so the state
      // matches what the lists and fields hold.
      getMuiInput(smddalsa, null);


      // The communication card uses components created by the base class: the port panel, control
      // mode, logging and command export.
      MuiPanel pancomm = new MuiPanel( new GridBagLayout() );
      AwtX.gridBagAdd(pancomm, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
      AwtX.gridBagAdd(pancomm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
      AwtX.gridBagAdd(pancomm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(pancomm, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));


      MuiPanel panexpose = new MuiPanel( new GridBagLayout() );
      AwtX.gridBagAdd(panexpose, 0, -1, 1, 1, GridBagConstraints.EAST, ni_shutterperiod);
      AwtX.gridBagAdd(panexpose, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_shutterperiod.getScrollPot(), new Insets(0, 0, 0, 0));
      AwtX.gridBagAdd(panexpose, 0, -1, 1, 1, GridBagConstraints.EAST, ni_frameperiod);
      AwtX.gridBagAdd(panexpose, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_frameperiod.getScrollPot(), new Insets(0, 0, 0, 0));

      MuiPanel pangain = new MuiPanel( new GridBagLayout() );
      AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videogain);
      AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pixeloffset);
      AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_pixeloffset.getScrollPot(), new Insets(0, 0, 0, 0));

      MuiPanel panmode = new MuiPanel( new GridBagLayout() );
      AwtX.gridBagAdd(panmode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncmode);
      AwtX.gridBagAdd(panmode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_integratemode);
      AwtX.gridBagAdd(panmode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binningmode);
      AwtX.gridBagAdd(panmode, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets());

      MuiPanel paniden = new MuiPanel( new GridBagLayout() );
      AwtX.gridBagAdd(paniden, 0, -1, 1, 1, GridBagConstraints.EAST, ni_cameratype);
      AwtX.gridBagAdd(paniden, 0, -1, 1, 1, GridBagConstraints.EAST, ni_firmware);
            
      // Save and load buttons exist only if the base class created them, so each one is added only
      // when non-null.
      if (btn_save != null)
         AwtX.gridBagAdd(paniden, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
      if (btn_load != null)
         AwtX.gridBagAdd(paniden, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
            
      // The card names given here ("Port", "Gain", "Mode", "Info") are the strings that
      // showAndTell and setMuiDisable compare against.
      card = new MuiCard(this, 589824);
      card.addCard(mf, "Port", "CamPort", pancomm, "Communication");
      card.addCard(mf, "Gain", "CamGain", pangain, "Gain & Offset");
      card.addCard(mf, "Mode", "CamMode", panmode, "Timing & Mode");
      card.addCard(mf, "Info", "CamInfo", paniden, "Information");

      flp_panexp = new MuiFlip();
      //empty panel shown while the Port card is selected
      flp_panexp.addFlip(false, new MuiPanel());
      flp_panexp.addFlip(true, new MuiBox1(mf, "Exposure & Rate",
            panexpose, 3407872, 0.5));
      

      swingSetLayout(new BorderLayout());
      swingAdd("North", card);
      swingAdd("Center", flp_panexp);
      swingAdd("South", new MuiBox1(pan_status, 3407872));
      // Callers can set NOSHOWANDTELL to build the panel without opening the port, and call
      // showAndTell themselves later.
      if ((intflags & NOSHOWANDTELL) == 0)
         showAndTell();
   }
   //-------------------------------------------------------------------------
   public void showAndTell() {
      // Constraints are set first so the period ranges match the current binning. Enables are set
      // next, and only then is the port opened.
      setMuiConstraints(null, state);
      setMuiDisable(state);
      rs232open(true);
      //once the port is usable, leave the Port card for the Gain card
      try {
         // Any IllegalArgumentException from the card lookup is swallowed, leaving the card
         // selection unchanged.
         if (isChannelOpenOrOffline() &&
               card.getCurrentCardName().equals("Port")) {
            card.setCard("Gain");
            flp_panexp.setFlip(true);
         }
      }
      catch (IllegalArgumentException ie) {}
   }
   //-------------------------------------------------------------------------
   protected void harvestCameraSettings(RefString rs, Object[] params) {
      //the custom flippable exposure "card" is not a MuiCard but we still want
      //to visit it
      snapSettings(rs, params, flp_panexp);
      //visit the cards from index 1 until the index runs out
      try {
         // The loop has no bound of its own; it ends only when getCardComponent throws
         // IllegalArgumentException for an index past the last card.
         for (int n = 1; true; n++)
            snapSettings(rs, params, card.getCardComponent(n));
      }
      catch (IllegalArgumentException ie) {}
   }
   //-------------------------------------------------------------------------
   //maintain the settings for the state class
   protected void setStateConstraints(Object source, CameraState st) {
      // Order matters here. The shutter is first capped below the frame period, and the frame
      // period is then raised to fit the shutter. For example, with binning 1 and frame 700000, hi
      // = 700000 - 200 - 359500 = 340300, so a shutter of 500000 drops to 340300.
      SMD6M3State s = (SMD6M3State )st;
      if ((source == null) || source.equals(ni_frameperiod) ||
            source.equals(lst_binningmode)) {
         double hi = s.framePeriod -
            flushTime(s.binningMode) - readoutTime(s.binningMode);
         s.shutterPeriod = Math.min(s.shutterPeriod, hi);
      }
      if ((source == null) || source.equals(ni_shutterperiod) ||
            source.equals(lst_binningmode)) {
         // The lower bound is the smaller of shutter+flush+readout and maxFPS-flush-readout. With
         // binning 1 and shutter 500000 that is min(859700, 2390300) = 859700, so a frame period
         // of 1e6 is left as it is.
         double lo = Math.min(
            s.shutterPeriod + flushTime(s.binningMode) +
                  readoutTime(s.binningMode),
            maxFPS(s.binningMode) -
               flushTime(s.binningMode) - readoutTime(s.binningMode));
         s.framePeriod = Math.max(s.framePeriod, lo);
      }
      if ((source == null) || source.equals(lst_syncmode)) {
         // Internal sync forces internal integration, which matches setMuiDisable only allowing
         // the integration list to change under external sync.
         if (s.syncMode == 105)
            s.integrateMode = 105;
      }
      super.setStateConstraints(source, s);
   }
   //-------------------------------------------------------------------------
   //constraints for all visible state objects
   protected void setMuiConstraints(Object source, CameraState st) {
      SMD6M3State s = (SMD6M3State )st;
      if ((source == null) || source.equals(lst_binningmode)) {
         // Ranges are recomputed only when the binning changes or on a full refresh. For binning
         // 1: fmin = 5 + 200 + 359500 = 359705, fmax = 2750000, and emax = 2750000 - 359700 =
         // 2390300.
         double fps = maxFPS(s.binningMode);
         double efxp = 5.0;
         double exe = 5.0 +
               flushTime(s.binningMode) + readoutTime(s.binningMode);
         double fmax = fps;
         double fmin = exe;
         double emax = fps - flushTime(s.binningMode) -
               readoutTime(s.binningMode);

         // The cast applies to (fmax-fmin+1) before the integer division by 100; with binning 1
         // that gives 2390296/100 = 23902.
         ni_frameperiod.setConstraintsAndFix( new MoiConstraintDblTime(fmin, fmax, 'i', (int)(fmax-fmin+1)/100) );
         ni_shutterperiod.setConstraintsAndFix( new MoiConstraintDblTime(efxp, emax, 'i', (int)(emax-efxp+1)/100) );
         // The state is clamped into the new ranges as well, so it never holds a period that the
         // widgets would reject.
         s.framePeriod = Math.min(fmax, Math.max(fmin, s.framePeriod));
         s.shutterPeriod = Math.min(emax, Math.max(efxp, s.shutterPeriod));
      }
      super.setMuiConstraints(source, s);
   }
   //-------------------------------------------------------------------------
   //disable all visible state objects except those which the GUI should
   //NOT allow the user to alter because of a control communication failure
   protected void setMuiDisable(CameraState st) {
      SMD6M3State s = (SMD6M3State )st;
      // Despite its name, disable is true when the controls should be active, that is, when the
      // channel is open or offline.
      boolean disable = isChannelOpenOrOffline();
      isChannelOpen();
      lst_integratemode.setActive(disable &&
         (s.syncMode == 101), 0);
      lst_videogain.setActive(disable, 0);
      lst_binningmode.setActive(disable, 0);
      lst_syncmode.setActive(disable, 0);
      // The frame period is editable only under internal sync, and the shutter only under internal
      // integration.
      ni_frameperiod.setActive(disable &&
         (s.syncMode == 105), 0);
      ni_shutterperiod.setActive(disable &&
         (s.integrateMode == 105), 0);
      ni_pixeloffset.setActive(disable, 0);
      // The identification fields always stay inactive; only their second argument changes with
      // the channel state.
      ni_cameratype.setActive(false, disable ? 3 : 0);
      ni_firmware.setActive(false, disable ? 3 : 0);
      try {
         // The exposure box is shown on every card except Port.
         flp_panexp.setFlip(! card.getCurrentCardName().equals("Port"));
      }
      catch (IllegalArgumentException ie) {}
      super.setMuiDisable(s);
   }
   //-------------------------------------------------------------------------
   //get all values from the gui
   protected void getMuiInput(CameraState st, Object source) {
      SMD6M3State s = (SMD6M3State )st;
      // The double fields come back as RefDbl and the pixel offset as RefInt, so these casts must
      // match the Ref types given when the inputs were built.
      s.integrateMode = lst_integratemode.getTheVar().get();
      s.videoGain = lst_videogain.getTheVar().get();
      s.binningMode = lst_binningmode.getTheVar().get();
      s.syncMode = lst_syncmode.getTheVar().get();
      s.framePeriod = ((RefDbl )ni_frameperiod.getTheVar()).get();
      s.shutterPeriod = ((RefDbl )ni_shutterperiod.getTheVar()).get();
      s.pixelOffset = ((RefInt )ni_pixeloffset.getTheVar()).get();
      super.getMuiInput(s, source);
   }
   //-------------------------------------------------------------------------
   //(push) present the operating parameter values to the gui
   protected void setMuiInput(CameraState st) {
      SMD6M3State s = (SMD6M3State )st;
      // This is the reverse of getMuiInput, and it also pushes the read-only identification
      // values.
      lst_integratemode.updateVar(s.integrateMode);
      lst_videogain.updateVar(s.videoGain);
      lst_binningmode.updateVar(s.binningMode);
      lst_syncmode.updateVar(s.syncMode);
      ni_frameperiod.updateVar(s.framePeriod);
      ni_shutterperiod.updateVar(s.shutterPeriod);
      ni_pixeloffset.updateVar(s.pixelOffset);
      ni_cameratype.updateVar(s.cameraType);
      ni_firmware.updateVar(s.firmwareRev);
      super.setMuiInput(s);
   }
   //-------------------------------------------------------------------------
   //reset the camera to a known state
   protected void camReset(boolean hard)
     throws SerialControlException {
      byte[] bb = new byte[1];
      // The reset is a single command byte, followed by a pause through the port's sleep before
      // the base class finishes the reset.
      bb[0] = (byte )0x80;
      this.rs232.xmt(bb);
      logXmt(bb);
      this.rs232.sleep(50);
      super.camReset(hard);
   }
   //-------------------------------------------------------------------------
   //upload any operating parameter values which have just changed
   protected int camUploadState(OutputStream out, CameraState st, 
         CameraState was)
     throws SerialControlException {
      SMD6M3State s = (SMD6M3State )st;
      SMD6M3State b = (SMD6M3State )was;

      // Mode byte 0x82 packs several values: bit 7 external integration, bit 6 gain x4, bit 3
      // external sync, and bits 0-1 a binning code. For example, external sync, gain 4, binning 4
      // and internal integration give 0x40|0x08|2 = 0x4A. Any other binning value leaves bits 0-1
      // at 0, the same as 1x1. A null was sends every group.
      if ((was == null) || (s.syncMode != b.syncMode) ||
            (s.binningMode != b.binningMode) ||
            (s.videoGain != b.videoGain) ||
            (s.integrateMode != b.integrateMode)) {
         byte[] op = new byte[2];
         op[0] = (byte )0x82;
         op[1] |= (byte )((s.integrateMode == 101) ?
               (1<<7) : 0);
         op[1] |= (byte )((s.videoGain == 4) ? (1<<6) : 0);
         op[1] |= (byte )((s.syncMode == 101) ? (1<<3) : 0);
         switch (s.binningMode) {
            case 1: op[1] |= 0; break;
            case 2: op[1] |= 1; break;
            case 4: op[1] |= 2; break;
            case 8: op[1] |= 3; break;
         }
         send(out, op);
      }
      if ((was == null) || (s.pixelOffset != b.pixelOffset)) {
         byte[] op = new byte[2];
         byte[] op2 = new byte[2];
         op[0] = (byte )0x88;
         op2[0] = (byte )0x84;
         // The offset is scaled by -8/5 with truncation, and the result is capped at 2047. For
         // example, -1280 gives 2048, capped to 2047. An offset of 100 gives -160, which sends low
         // nibble 0x0 with 0x88 and bits 4 and up (0xF6) with 0x84. camDownloadState reverses
         // this, but only multiples of 5 survive the round trip: 1 comes back as 0.
         int po = Math.min(2047, -(s.pixelOffset*8)/5);
         // The cast binds before the mask, so the low four bits of po are kept.
         op[1] |= (byte )(po) & 0x0f;
         op2[1] |= (byte )(po>>4);
         send(out, op);
         send(out, op2);
      }
      // The period is truncated to an int and sent as three bytes, high byte first: 0x8C takes
      // bits 16-23, 0x8B bits 8-15 and 0x8A bits 0-7. For example, 500000 = 0x07A120 is sent as
      // 0x07, 0xA1, 0x20.
      if ((was == null) || (s.shutterPeriod != b.shutterPeriod)) {
         byte[] op = new byte[2];
         byte[] op2 = new byte[2];
         byte[] op3 = new byte[2];
         op3[0] = (byte )0x8A;
         op2[0] = (byte )0x8B;
         op[0] = (byte )0x8C;
         op3[1] = (byte )(((int )(s.shutterPeriod))>>0);
         op2[1] = (byte )(((int )(s.shutterPeriod))>>8);
         op[1] = (byte )(((int )(s.shutterPeriod))>>16);
         send(out, op);
         send(out, op2);
         send(out, op3);
      }
      // The same split uses commands 0x8F, 0x8E and 0x8D. For example, 1e6 = 0x0F4240 is sent as
      // 0x0F, 0x42, 0x40.
      if ((was == null) || (s.framePeriod != b.framePeriod)) {
         byte[] op = new byte[2];
         byte[] op2 = new byte[2];
         byte[] op3 = new byte[2];
         op3[0] = (byte )0x8D;
         op2[0] = (byte )0x8E;
         op[0] = (byte )0x8F;
         op3[1] = (byte )(((int )(s.framePeriod))>>0);
         op2[1] = (byte )(((int )(s.framePeriod))>>8);
         op[1] = (byte )(((int )(s.framePeriod))>>16);
         send(out, op);
         send(out, op2);
         send(out, op3);
      }
      return super.camUploadState(out, s, b);
   }
   //-------------------------------------------------------------------------
   private void send(OutputStream out, byte[] bb)
      throws SerialControlException {
      //with a stream the bytes are written to it, otherwise they go
      //straight to the port
      if (out != null) {
         // When writing to a stream, an IOException is rethrown as a SerialControlException with
         // code -22 and the original message.
         try {
            out.write(bb);
         }
         catch (IOException ia) {
            throw new SerialControlException(-22,
                  errorMessage(SerialControlException.mesgIO, ia.getMessage()));
         }
      }
      else {
         this.rs232.xmt(bb);
         logXmt(bb);
      }
   }
   //-------------------------------------------------------------------------
   protected void camDownloadID(CameraState st)
     throws SerialControlException {
      SMD6M3State s = (SMD6M3State )st;
      // The fields are zeroed first, so a query that throws leaves 0 rather than the previous
      // camera's identification.
      s.cameraType = 0;
      s.firmwareRev = 0;
      s.cameraType = query1(0xC3);
      // Only the low four bits of the firmware reply are kept.
      s.firmwareRev = 0xf & query1(0xC5);
      super.camDownloadID(s);
   }
   protected void camDownloadState(CameraState st)
     throws SerialControlException {
      SMD6M3State s = (SMD6M3State )st;
      // Three queries are made: 0xC2 returns the status byte laid out like upload command 0x82,
      // 0xC4 the high eight offset bits, and 0xC8 the low four.
      int stat = query1(0xC2);
      int po7 = query1(0xC4);
      int po3 = query1(0xC8);
      s.syncMode = ((stat & (1<<3)) != 0) ?
            101 : 105;
      s.videoGain = ((stat & (1<<6)) != 0) ? 4 : 1;
      s.integrateMode = ((stat & (1<<7)) != 0) ?
            101 : 105;
      s.binningMode = 1;
      // The switch covers all four values of stat & 3, so the default of 1 set just above is
      // always replaced.
      switch (stat & 3) {
         case 0: s.binningMode = 1; break;
         case 1: s.binningMode = 2; break;
         case 2: s.binningMode = 4; break;
         case 3: s.binningMode = 8; break;
      }
      // Operator precedence makes this ((0xff & po7) << 4) | (po3 & 0x0f). For example, po7 = 0xF6
      // and po3 = 0 give 0xF60, which sign-extends to -160 and an offset of -(-800)/8 = 100.
      int po = (0xff & po7)<<4 | po3 & 0x0f;
      //sign-extend the 12 bit value
      if ((po & 0x0800) != 0)
         po = po | 0xfffff000;
      s.pixelOffset = -(po * 5)/8;
      super.camDownloadState(s);
   }
   //-------------------------------------------------------------------------
   private int query1(int csid)
      throws SerialControlException {
      try {
         return query(csid);
      }
      catch (SerialControlException ie) {
         // Failures with code -15 or lower, including the -20 no-response error from query, are
         // rethrown. Other failures are logged and the reply is taken as 0.
         if (ie.code <= -15)
            throw ie;
         //lesser failures are logged and read as 0
         MuiSystem.theErrorLog.post(this, ie);
      }
      return 0;
   }
   private int query(int csid)
      throws SerialControlException {
      // Stale input is drained first, so the reply read below is the first data received after the
      // request is sent.
      this.rs232.rcvPollAndQueue();
      this.rs232.rcvQueueRemoveAllElements();
      byte[] bb = new byte[1];
      bb[0] = (byte )csid;
      this.rs232.xmt(bb);
      logXmt(bb);
      long atime = System.currentTimeMillis();
      // Polling lasts up to 200 ms by the wall clock, sleeping 1 between polls. It stops as soon
      // as rcvPollAndQueue reports data, and tickles the status panel so it shows activity
      // meanwhile.
      while (atime+200 > System.currentTimeMillis() &&
            this.rs232.rcvQueueSize() <= 0) {
         this.rs232.sleep(1);
         if (this.rs232.rcvPollAndQueue())
            break;
         if (pan_status != null)
            pan_status.tickle();
      }
      // The no-response error carries the query byte in hexadecimal.
      if (this.rs232.rcvQueueSize() == 0)
        throw new SerialControlException(-20,
          errorMessage(SerialControlException.mesgNoResponse,
          Integer.toString(csid, 16)));
      bb = this.rs232.rcvQueueElementAt(0);
      logRcv(bb);
      this.rs232.rcvQueueRemoveElementAt(0);
      // The result is the first byte of the first queued element, as an unsigned value from 0 to
      // 255. Anything else stays queued until the next query drains it.
      return (0xff & bb[0]);
   }
   //-------------------------------------------------------------------------
   public void muiAction(Object source, Object cd, Object co) {
      // if a card change occurred, set the enables again to reflect
      // the active panel
      if (source == card)
         setMuiDisable(state);
      else {
         // An input change is copied into the state through the one-argument getMuiInput before
         // the base class handles the action; a card change only refreshes the enables.
         if (source instanceof MuiInput)
            // change of an input value
            getMuiInput(source);
         super.muiAction1(source, cd);
      }
   }
   //-------------------------------------------------------------------------
   public void setState(SMD6M3State st) {
      // Setting an equal state does nothing. Otherwise st is copied into the live state object
      // (copy takes source first, then destination) before the base class applies it.
      if (state.equals(st))
        return;
      st.copy(st, state);
      super.setCameraState(st);
   }
   //-------------------------------------------------------------------------
   public SMD6M3State getState() {
      // Returns a clone, so callers never hold the live state object.
      return (SMD6M3State )state.clone();
   }
   //-------------------------------------------------------------------------
   public int maxFPS(int binningMode) {
      // Despite the name, these values are used as the upper bound for the frame period, in the
      // same units as the periods. Any binning other than 1, 2, 4 or 8 returns 0.
      switch (binningMode) {
         case 1: return 2750000;
         case 2: return 5000000;
         case 4: return 8250000;
         case 8: return 12500000;
      }
      return 0;
   }
   //-------------------------------------------------------------------------
   public int readoutTime(int binningMode) {
      // The readout time shrinks as binning grows and is subtracted from the period limits; any
      // other binning returns 0.
      switch (binningMode) {
         case 1: return 359500;
         case 2: return 198700;
         case 4: return 118300;
         case 8: return 78250;
      }
      return 0;
   }
   //-------------------------------------------------------------------------
   public int flushTime(int binningMode) {
      // The flush time is 200 for every binning mode.
      return 200;
   }
   //-------------------------------------------------------------------------
   MuiNumInput ni_frameperiod;
   /**
    * The inputs are bound to state fields in the constructor and are read and written only through
    * getMuiInput, setMuiInput and the constraint methods.
    */
   MuiNumInput ni_shutterperiod;
   MuiListInput lst_integratemode;
   MuiListInput lst_videogain;
   MuiListInput lst_binningmode;
   MuiListInput lst_syncmode;
   MuiNumInput ni_cameratype;
   MuiNumInput ni_firmware;
   MuiNumInput ni_pixeloffset;

   /**
    * A two-face flip: false shows an empty panel and true shows the exposure box. setMuiDisable
    * chooses the face from the current card.
    */
   MuiFlip flp_panexp;
   MuiCard card;
}
