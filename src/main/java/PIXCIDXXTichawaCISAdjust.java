import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 *
 * Capture adjust panel for Tichawa CIS cameras.
 *
 */

class PIXCIDXXTichawaCISAdjust extends XCAPCaptureAdjustPanel
   implements MuiInputee {
   /**
    * Captured once when the panel is created; if setParmsSaveee later replaces the static keeper,
    * this panel keeps using the earlier one.
    */
   final PIXCIDXXTichawaCISParms keeper =
      PIXCIDXXTichawaCISParms.keeper;   // (alias)

   int submodel;
   int model;

   /**
    * Set in the constructor to the same object as captadjparms, so changes made through either
    * name are seen by both.
    */
   PIXCIDXXTichawaCISState adjstate = null;

   TichawaCISControl pan_camctrl;

   /**
    * Create panel.
    *
    * @param frame     parent window frame.
    * @param pxlib     library for this interface.
    * @param obj       open interface or NULL.
    * @param wrkgLive  live capture controller.
    * @param options   option bits:
    *                  - <b>0x01</b> don't load saved settings
    *                  - <b>0x04</b> create new serial port parms
    *                  - <b>0x40</b> serial options only.
    */
   public PIXCIDXXTichawaCISAdjust(
      MuiFrame frame,
      Kpxlib pxlib,
      VideoImageObj obj,
      ImageVorkerVideo wrkgLive,
      int options, int model, int submodel,
      String camNmenomic) {
      super(frame, pxlib, obj, wrkgLive, true,
         options);
      this.submodel = submodel;

      // Get model-specific setting to override common settings.
      if ((options & 1) != 0 ||
         keeper.camstate[getUnitID()] == null)
         keeper.camstate[getUnitID()] = new TichawaCISState();
      // With option 0x01, both the camera state and the adjust state start fresh. Otherwise this
      // unit's saved copies are used, and edits reach the saved settings only when dispose stores
      // them back.
      if ((options & 1) == 0 &&
         keeper.adjstate[getUnitID()] != null)
         captadjparms = adjstate =
            (PIXCIDXXTichawaCISState)
            keeper.adjstate[getUnitID()].clone();
      else
         captadjparms = adjstate =
            new PIXCIDXXTichawaCISState();

      // Get camera control serial port parms.
      if ((options & 4) == 0 &&
         keeper.camlinkparm[getUnitID()] != null) {
         // Open the PIXCI port unless camera control is off.
         if (obj != null &&
            keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
            keeper.camlinkparm[getUnitID()].open = 1;
      }
      else keeper.camlinkparm[getUnitID()] =
            new KxclibCamLinkSerialControlParms(
               obj != null);

      // Create camera controller and display:
      camstate = (TichawaCISState)
         keeper.camstate[getUnitID()].clone();
      // The saved camera state is always non-null by this point because the first step fills it.
      // Without an open interface, the base class's null serial parms and control are passed, and
      // unit 0 is used. Option 0x40 passes 8192 as the last argument.
      camctrl = pan_camctrl = new TichawaCISControl(this,
         (TichawaCISState) camstate,
         obj == null ? nullPxlibCameraLinkSerialControlParms() :
         keeper.camlinkparm[getUnitID()],
         camNmenomic, "",
         obj == null ? nullPxlibCameraLinkSerialControl() :
         new KxclibCamLinkSerialControl(pxlib,
            obj != null ? obj.getUnitID() : 0),
         (options & 0x40) != 0 ?
         CameraControlPanel.NOSHOWANDTELL : 0);

      MoiFrases fraser = new MoiFrases(getClass());

      // Display resolution parms adjustment:
      addLineScanYdimWidget(fraser);

      // Setup parameter capture window:
      getMuiInput(null);
      setMuiDisable(camstate);

      // Setup pop-out boxes:
      box_trig = new MuiBoxN(fraser,
         "Timing & Trigger",
         new GridBagLayout(),
         3407872);
      MuiBoxN ydim = new MuiBoxN(fraser,
         "Resolution",
         new GridBagLayout(),
         3407872);
      AwtX.gridBagAdd(ydim, 0, GridBagConstraints.RELATIVE,
         1, 1, GridBagConstraints.EAST,
         ni_linescanydim);

      // Put tabs in adjustments popout pane.
      card0 = new MuiCard(
         393216);
      card0.addCard(fraser, "Buf", "Capt Buf",
         box_bufs);
      card0.addCard(fraser, "Trig", "Capt Trig",
         box_trig);
      card0.addCard(fraser, "Res", "Capt Res",
         ydim);
      // Put top-level tabs in adjustments popout pane.
      card = new MuiCard(
        1310720);
      // Put both views into popout deploy panel:
      card.addCard(fraser, "Capt", new MuiBox1(fraser, "Capture",
         new MuiBorderPanel(null, null,
         card0, null, box_live)
         ));
      card.addCard(fraser, "Preset", pan_saved);

      // Pack window:
      swingSetLayout(new BorderLayout());
      swingAdd("Center", new MuiBox1(camNmenomic,
         pan_camctrl));
      // Titled with the board name when there is no open interface, otherwise with the configured
      // model name of that unit.
      swingAdd("West", new MuiBox1(obj == null ?
         pxlib.getBoardName() :
         pxlib.modelName(pxlib.getConfModel(obj.getUnitID()),
            true), card));
      pack();

      setDefaultLocation();

      setVisible(true);

      // Calls the base hooks directly, bypassing the override below. With 0x40 set this call is
      // skipped, and the override handles that mode by showing the serial control dialog before
      // the base hooks.
      if ((options & 0x40) == 0)
          super.setHooks();

   }

   /**
    * Called after display initiated to
    * show camera control panel.
    */
   @Override
   protected void setHooks() {
      // In options mode show serial control dialog now:
      if ((_options & 0x40) != 0 &&
         pan_camctrl instanceof TichawaCISControl) {
         // The field's type makes the instanceof check above act only as a null check.
         pan_camctrl.showAndTell();
      }

      super.setHooks();
    }

   /**
    * Called when window is closing.
    */
   @Override
   public void dispose() {
      // Stores the panel's state back into the keeper, so the next panel for this unit starts from
      // it.
      if (pan_camctrl != null) {
         try {
            // A camera state of another class is ignored and leaves the saved one unchanged.
            keeper.camstate[getUnitID()] = (TichawaCISState)
               pan_camctrl.getCameraState();
         }
         catch (ClassCastException cce) { /**/ }
         // Serial parms are stored only when their class name matches the saved entry's, so parms
         // of another type never replace it.
         if (pan_camctrl.getRS232Parms().getClass().getName().
            equals(keeper.camlinkparm[getUnitID()].
               getClass().getName()))
            keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
               pan_camctrl.getRS232Parms();
         // Stores a copy, so the saved adjust state does not share the panel's object.
         keeper.adjstate[getUnitID()] = (PIXCIDXXTichawaCISState)
            adjstate.clone();
      }
      // The controller is disposed only after its camera state and serial parms have been read.
      if (pan_camctrl != null)
         pan_camctrl.dispose();
      super.dispose();
   }

   /** Widget for trigger parameters. */
   MuiBoxN box_trig;

   /** Tabed lower views. */
   MuiCard card;

   /** Tabed lower views. */
   MuiCard card0;

   /**
    * Get adjust panel type.
    */
   public static int getAdjustPanelType() {
      return TYPECAMERACUSTOM;
   }

   /**
    * Prompt user to specify which video exsync parameters to snap.
    */
   @Override
   protected void snapExsyncParameters(
      RefString ret,
      Object args[]) {
      snapParameters(ret, args, box_trig);
   }

   /**
    * Notify Mui widgets of changes to parms.
    */
   @Override
   void getMuiInput(Object source) {
      super.getMuiInput(source);
   }

   /**
    * Notify Mui input widgets of changes to state.
    */
   @Override
   void setMuiInput() {
      super.setMuiInput();
   }

   /**
    * Display widgets based upon
    * definitions and constraints.
    */
   @Override
   void setMuiDisable(CameraState camstate,
      Kpxvidstate lastcs) {
      // camstate must be a TichawaCISState, or the cast throws ClassCastException before the base
      // call.
      TichawaCISState tcis = (TichawaCISState)
         camstate;
      super.setMuiDisable(camstate, lastcs);
   }

   /**
    * Process widget action callbacks.
    *
    * @param who    widget that raised the action.
    * @param source action source.
    * @param arg    action argument (unused).
    */
   @Override
   public void muiAction(Object who, Object source, Object arg) {
      // (Handle panel-specific events.)
      if (who instanceof MuiInput)
         getMuiInput(who);

      // Handle common events.
      super.muiAction1(who, source);
   }

   /**
    * Display widget attributes based upon
    * camera state constraints.
    */
   @Override
   void setMuiConstraints(
      CameraState camstate,
      Kpxvidstate lastcs) {
      TichawaCISState tcis =
         (TichawaCISState) camstate;
      super.setMuiConstraints(camstate, lastcs);
   }

   /**
    * Convert adjust panel parms to camera state
    * and widgets (not PixcidState).
    */
   @Override
   void formatToCameraAndWidgets(
      CameraState camstate,
      Kpxvidstate lastcs) {
      TichawaCISState tcis =
         (TichawaCISState) camstate;
      super.formatToCameraAndWidgets(
         camstate, lastcs);
   }

   /**
    * Convert widgets and CameraState
    * to adjust panel parms.
    */
   @Override
   void cameraToFormatAndWidgets(
      CameraState camstate,
      Kpxvidstate lastcs) {
      TichawaCISState tcis =
         (TichawaCISState) camstate;
      super.cameraToFormatAndWidgets(
         camstate, lastcs);
   }

   /**
    * Save widgets and CameraState
    * and PixcidState to adjust panel parms.
    */
   @Override
   void widgetsToCameraAndFormat(
      CameraState camstate,
      Kpxvidstate lastcs,
      Object src) {
      TichawaCISState tcis =
         (TichawaCISState) camstate;
      super.widgetsToCameraAndFormat(
         camstate, lastcs, src);
   }

   //------------
   // Interface Override Methods
   //------------

   @Override
   protected void exportCameraToFormat(
      CameraState camstate,
      Kpxvidstate lastcs) {
      // Without a camera controller, lastcs is left unchanged.
      if (pan_camctrl == null)
         return;
      // Export camera upload data to
      // driver format storage.
      try {
         // Concatenate camera and adjust upload data:
         byte camdata[] = pan_camctrl.getUploadDataStream();
         // The new array holds the four existing control sections followed by the camera data. For
         // example, with reset 4, xmteot 2, rcveot 2 and init 8, the camera data starts at offset
         // 16 and the length is 16 + camdata.length.
         byte unifieddata[] = new byte[
            lastcs.camcntl.cntlcntreset +
            lastcs.camcntl.cntlcntxmteot +
            lastcs.camcntl.cntlcntrcveot +
            lastcs.camcntl.cntlcntinit +
            camdata.length];
         // cntldata8 must hold at least the four section counts; otherwise arraycopy throws an
         // index exception, which is not caught here.
         System.arraycopy(lastcs.camcntl.cntldata8, 0,
            unifieddata, 0,
            lastcs.camcntl.cntlcntreset +
            lastcs.camcntl.cntlcntxmteot +
            lastcs.camcntl.cntlcntrcveot +
            lastcs.camcntl.cntlcntinit);
         System.arraycopy(camdata, 0,	// (adjust)
            unifieddata,
            lastcs.camcntl.cntlcntreset +
            lastcs.camcntl.cntlcntxmteot +
            lastcs.camcntl.cntlcntrcveot +
            lastcs.camcntl.cntlcntinit,
            camdata.length);
         // Data beyond the four sections is not carried over, so exporting again replaces the
         // earlier camera data instead of appending to it.
         lastcs.camcntl.cntldata8 = unifieddata;
         lastcs.camcntl.cntlcntadj = camdata.length;
         // Combine results from the camera controller panel and
         // this panel for how long to wait for camera to reply
         // and how many retries to execute.
         lastcs.camcntl.cntlrcvtout = Math.max(
            lastcs.camcntl.cntlrcvtout,
            pan_camctrl.getUploadDataTimeout() );
         // The controller's retry count is raised by one before the comparison. For example, 2
         // controller retries against a stored 1 gives 3.
         lastcs.camcntl.cntlretries = Math.max(
            lastcs.camcntl.cntlretries,
            1 + pan_camctrl.getUploadDataRetries() );
         // Combine results from the camera controller panel and
         // this panel for communication parameters:
         SerialControlParms p = pan_camctrl.getRS232Parms();
         // Scaled by ten, so 9600 baud is stored as 96000. Null parms leave cntlparms[0] as it
         // was.
         if (p != null)
            lastcs.camcntl.cntlparms[0] =
               10 * p.baud;
      }
      catch (SerialControlException e) {
         // An exception raised after the copy leaves cntldata8 and cntlcntadj already updated,
         // with the timeout and retries possibly not yet combined.
         ErrLog.post(this, e);
      }
   }
}
