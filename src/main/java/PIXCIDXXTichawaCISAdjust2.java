import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 *
 * Alternative capture adjust panel for Tichawa CIS cameras,
 * using a serial control link over the camera link
 * between the frame grabber and the camera.
 *
 */

class PIXCIDXXTichawaCISAdjust2 extends XCAPCaptureAdjustPanel
	implements MuiInputee
   {

   int submodel;
   int model;

   PIXCIDXXTichawaCISState adjstate = null;

   TichawaCISControl pan_camctrl;

   /**
    * Create panel.
    *
    * @param frame			parent window frame.
    * @param pxlib			library for this interface.
    * @param obj			open interface
    * @param wrkgLive	live capture controller.
    * @param options		option bits:
    * 						0x01 don't load saved settings
    * 						0x04 create new serial port parms
    */
   public PIXCIDXXTichawaCISAdjust2(
      MuiFrame frame,
      Kpxlib pxlib,
      VideoImageObj obj,
      ImageVorkerVideo wrkgLive,
      int options, int model, int submodel,
      String camNmenomic)
      {
      super(frame, pxlib, obj, wrkgLive, true,
         options);
      // The static keeper is read on every access here, so a keeper replaced by setParmsSaveee is
      // seen at once.
      this.submodel = submodel;

		// Get model-specific setting to override common settings.
      if ((options & 1) != 0 ||
         PIXCIDXXTichawaCISParms.keeper.camstate[getUnitID()] == null)
         PIXCIDXXTichawaCISParms.keeper.camstate[getUnitID()] =
            new TichawaCISState();
      // With option 0x01, both the camera state and the adjust state start fresh. Otherwise this
      // unit's saved copies are used, and they reach the saved settings only through dispose.
      if ((options & 1) == 0 &&
         PIXCIDXXTichawaCISParms.keeper.adjstate[getUnitID()] != null)
         captadjparms = adjstate =
            (PIXCIDXXTichawaCISState)
            PIXCIDXXTichawaCISParms.keeper.adjstate[getUnitID()].clone();
      else
         captadjparms = adjstate =
            new PIXCIDXXTichawaCISState();

      // Get camera control serial port parms.
      if ((options & 4) != 0 ||
         PIXCIDXXTichawaCISParms.keeper.rs232parm[getUnitID()] == null)
         PIXCIDXXTichawaCISParms.keeper.rs232parm[getUnitID()] =
            new RS232SerialControlParms();
      // Option 0x04 replaces each of the three serial parm sets. Without it, only missing sets are
      // created.
      if ((options & 4) != 0 ||
         PIXCIDXXTichawaCISParms.keeper.camlinkparm[getUnitID()] == null)
         PIXCIDXXTichawaCISParms.keeper.camlinkparm[getUnitID()] =
            new KxclibCamLinkCOMSerialControlParms(obj != null);
      if ((options & 4) != 0 ||
         PIXCIDXXTichawaCISParms.keeper.clserparm[getUnitID()] == null)
         PIXCIDXXTichawaCISParms.keeper.clserparm[getUnitID()] =
            new CamLinkCOMSerialControlParms("EPX", 8);


      // Create camera controller and display:
      camstate = (TichawaCISState)
      	PIXCIDXXTichawaCISParms.keeper.camstate[getUnitID()].clone();
      // Always uses the Camera Link COM parms and a COM serial control. Without an open interface,
      // unit 0 is used.
      camctrl = pan_camctrl = new TichawaCISControl(this,
         (TichawaCISState) camstate,
         PIXCIDXXTichawaCISParms.keeper.camlinkparm[getUnitID()],
         camNmenomic,
         "",
         new KxclibCamLinkCOMSerialControl(pxlib,
            obj != null ? obj.getUnitID() : 0), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
            );


		MoiFrases fraser = new MoiFrases(getClass());

      // Display resolution parms adjustment:
      addLineScanYdimWidget(fraser);

      // Setup parameter capture window:
      getMuiInput(null);
      setMuiDisable(camstate);

      // Setup pop-out boxes:
      MuiBoxN trig  = new MuiBoxN(fraser,
         "Timing & Trigger",
         new GridBagLayout(),
         3407872);
      MuiBoxN ydim  = new MuiBoxN(fraser,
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
   		trig);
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
		swingAdd("West", new MuiBox1(obj == null ?
			pxlib.getBoardName() :
	      pxlib.modelName(pxlib.getConfModel(obj.getUnitID()),
				true), card));
		pack();

		setVisible(true);

      // Base hooks are installed unconditionally, since this panel has no serial-only mode.
      super.setHooks();

      }

	/**
	 * Called when window is closing.
	 */
   public void dispose()
      {
		// Stores the panel's state back into the keeper, so the next panel for this unit starts
		// from it.
		if (pan_camctrl != null)
         {
         try
            {
            // A camera state of another class is ignored and leaves the saved one unchanged.
            PIXCIDXXTichawaCISParms.keeper.camstate[getUnitID()] = (TichawaCISState)
               pan_camctrl.getCameraState();
            }
         catch (ClassCastException cce) { /**/ }
		   // The controller's parms go only into the slot whose saved entry has the same class
		   // name. The other slots stay unchanged.
		   if (pan_camctrl.getRS232Parms().getClass().getName().
				equals(PIXCIDXXTichawaCISParms.keeper.rs232parm[getUnitID()].
					getClass().getName()))
      		PIXCIDXXTichawaCISParms.keeper.rs232parm[getUnitID()] =
               (RS232SerialControlParms)
            	pan_camctrl.getRS232Parms();

		   if (pan_camctrl.getRS232Parms().getClass().getName().
				equals(PIXCIDXXTichawaCISParms.keeper.camlinkparm[getUnitID()].
					getClass().getName()))
      		PIXCIDXXTichawaCISParms.keeper.camlinkparm[getUnitID()] =
               (KxclibCamLinkCOMSerialControlParms)
            	pan_camctrl.getRS232Parms();

		   if (pan_camctrl.getRS232Parms().getClass().getName().
				equals(PIXCIDXXTichawaCISParms.keeper.clserparm[getUnitID()].
					getClass().getName()))
      		PIXCIDXXTichawaCISParms.keeper.clserparm[getUnitID()] =
               (CamLinkCOMSerialControlParms)
            	pan_camctrl.getRS232Parms();

      	PIXCIDXXTichawaCISParms.keeper.adjstate[getUnitID()] =
      		(PIXCIDXXTichawaCISState) adjstate.clone();

		   }
		// The controller is disposed only after its camera state and parms have been read.
		if (pan_camctrl != null)
		   pan_camctrl.dispose();
      super.dispose();
      }

	/**
	 * Tabed lower views.
	 */
	MuiCard card;
	/**
	 * Tabed lower views.
	 */
	MuiCard card0;

	/**
	 * Get adjust panel type.
	 */
	public static int getAdjustPanelType()
		{ return TYPECAMERACUSTOM; }


	/**
	 * Notify Mui widgets of changes to parms.
	 */
	void getMuiInput(Object whoasks)
		{
		super.getMuiInput(whoasks);
		}

	/**
	 * Notify Mui input widgets of changes to state.
	 */
	void setMuiInput()
		{
		super.setMuiInput();
		}

	/**
	 * Display widgets based upon
	 * definitions and constraints.
	 */
	void setMuiDisable(CameraState camstate,
		Kpxvidstate lastcs)
		{
		TichawaCISState tcis = (TichawaCISState)
			camstate;
		super.setMuiDisable(camstate, lastcs);
		}

	/**
	 * Process widget action callbacks.
	 *
	 * @param whoasks       widget that raised the action.
	 * @param source        action source.
	 */
	public void muiAction(Object whoasks, Object source, Object extra)
		{
		// (Handle panel-specific events.)
		if (whoasks instanceof MuiInput)
			getMuiInput(whoasks);

		// Handle common events.
		super.muiAction1(whoasks, source);
		}

	/*
	 * Display widget attributes based upon
	 * camera state constraints.
	 */
	void setMuiConstraints(
		CameraState camstate,
      Kpxvidstate lastcs)
		{
		TichawaCISState tcis =
			(TichawaCISState) camstate;
		super.setMuiConstraints(camstate, lastcs);
		}

	/**
	 * Convert adjust panel parms to camera state
	 * and widgets (not PixcidState).
	 */
	void formatToCameraAndWidgets(
		CameraState camstate,
      Kpxvidstate lastcs)
		{
		TichawaCISState tcis =
			(TichawaCISState) camstate;
		super.formatToCameraAndWidgets(
			camstate, lastcs);
		}

	/**
	 * Convert widgets and CameraState
	 * to adjust panel parms.
	 */
	void cameraToFormatAndWidgets(
		CameraState camstate,
      Kpxvidstate lastcs)
		{
		TichawaCISState tcis =
			(TichawaCISState) camstate;
		super.cameraToFormatAndWidgets(
			camstate, lastcs);
		}

	/**
	 * Save widgets and CameraState
	 * and PixcidState to adjust panel parms.
	 */
	void widgetsToCameraAndFormat(
		CameraState camstate,
      Kpxvidstate lastcs,
		Object whoasks)
		{
		TichawaCISState tcis =
			(TichawaCISState) camstate;
		super.widgetsToCameraAndFormat(
			camstate, lastcs, whoasks);
		}

	//------------
	// Interface Override Methods
	//------------

	private void uploadCameraToFormat(
		CameraState camstate,
      Kpxvidstate lastcs)
		{
		// Export camera upload data to
		// driver format storage.
		try
			{
         // Append camera upload data after the existing data:
         byte camdata[] = pan_camctrl.getUploadDataStream();
         System.arraycopy(camdata, 0,	// (adjust)
         	lastcs.camcntl.cntldata8,
				lastcs.camcntl.cntlcntreset +
				lastcs.camcntl.cntlcntxmteot +
				lastcs.camcntl.cntlcntrcveot +
				lastcs.camcntl.cntlcntinit,
				camdata.length);
         lastcs.camcntl.cntlcntadj = camdata.length;
			// Combine results from the camera controller panel and
			// this panel for how long to wait for camera to reply
         // and how many retries to execute.
         lastcs.camcntl.cntlrcvtout = Math.max(
				lastcs.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout() );
         lastcs.camcntl.cntlretries = Math.max(
				lastcs.camcntl.cntlretries,
				1 + pan_camctrl.getUploadDataRetries() );
			}
		catch (ArrayIndexOutOfBoundsException e)
			{
			ErrLog.postError((Component) this, mesgCamDataNotFit);
			}
		catch (SerialControlException e)
			{
			ErrLog.post((Component) this, e); }
		}
   }
