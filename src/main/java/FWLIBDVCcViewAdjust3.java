/*
 * Builds a camera control window for one unit by reusing the FWLIBDVC1300Adjust3 machinery and
 * swapping in DVCcView panels. The constructor takes or creates the unit's DVCcViewState in
 * FWLIBDVC1300Parms.keeper and works on a clone of it. It disposes the inherited control panel and
 * wires a DVCcViewControl2 and a PIXCIDXXDVCAGCPanel around that clone. Callbacks arrive through
 * muiAction, the sourcery listener methods and videoControlStateChanged, and dispose undoes the
 * listener registration made in showAndTell.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.io.File;

class FWLIBDVCcViewAdjust3 extends FWLIBDVC1300Adjust3
	implements MuiInputee, PIXCITwainSourceryListener {

	/**
	 * Set only while a sourcery dialog is connected; Acquire and Cancel in muiAction do nothing
	 * while it is null.
	 */
	PIXCITwainSourceryDialog dlg_sourcery = null;
	/**
	 * Shows the live/unlive button, the snap button or a blank label; videoControlStateChanged
	 * picks one by the key "L", "S" or " ".
	 */
	MuiFlip flip_live;

	// Constructor.
	public FWLIBDVCcViewAdjust3(MuiFrame parent,
								Kpxlib      kpxlib,
								VideoImageObj
											obj,
								ImageVorkerVideo
											inp,
		                        int         flags,
		                        int         submodel2,
		                        String      selector    ) {
		// Run the super constructor.
		super(parent, kpxlib, obj, inp, flags,
			PIXCIDXXDVC1300Adjust3.colorModelOf(kpxlib.getFamily(), 5, submodel2),
			selector,
			true /*cviewishcontainer*/);

		// Create object for camera state storage IFF not already existing.
		if ((flags&1)!=0 || FWLIBDVC1300Parms.keeper.camcvstate[getUnitID()] == null) {
			// Bit 0 of flags forces a fresh state even when the keeper already holds one;
			// getUnitID() must lie in 0 to 15, the size of each keeper array.
			FWLIBDVC1300Parms.keeper.camcvstate[getUnitID()] = new DVCcViewState(
				PIXCIDXXDVC1300Adjust3.camPanelModelToName(
					kpxlib.getFamily(),
					5,
					submodel2));
		}
		// Use specialized local copy of prior camera settings.
		camstate = (DVCcViewState) FWLIBDVC1300Parms.keeper.camcvstate[getUnitID()].clone();

		// Clear the inherited layout.
		removeAll();

		// Delete the FWLIBDVC1300Adjust3 panels.
		if (pan_camctrl instanceof DVC1300Control2)
			((DVC1300Control2) pan_camctrl).dispose();
		if (pan_camctrl instanceof DVC1300Control3)
			((DVC1300Control3) pan_camctrl).dispose();

        flip_live = new MuiFlip();
        flip_live.add("L", btn_liveunlive);
        flip_live.add("S", btn_snapreset);
        flip_live.add(" ", new Label(""));

        // Create a cviewClone() control panel.
        DVCcViewControl2 dvcCtrl2 =
		new DVCcViewControl2(this,
							(DVCcViewState) camstate,
							FWLIBDVC1300Parms.keeper.firewireparm[getUnitID()],
							selector,
							PIXCIDXXDVC1300Adjust3.camPanelModelToName(
								kpxlib.getFamily(),
								5,
								submodel2),
							new FWLIBDVC1300FireWireSerialControl(
								kpxlib,
								obj==null?0:obj.getUnitID()),
							"NoTrigger,NoPDI",
							null,
							null,
							flip_live,
							XXAP.getSettingsDir(),
							(flags&0x40)!=0
								? CameraControlPanel.NOSHOWANDTELL
								: 0 );

        // All three inherited references point at the same control panel, so superclass code
        // reaching the camera panel through any of them talks to the DVCcView control.
        pan_camctrl232
        	= dvcCtrl2;
        pan_camctrl
        	= dvcCtrl2;
        camctrl
        	= dvcCtrl2;

        // Delete the DVC1300AGCPanel, replace with cview instance.
        if (pan_agc != null) pan_agc.dispose();
		// The AGC panel shares the cloned camera state and the control panel, plus the unit's
		// keeper AGC and FireWire entries.
		pan_agc = new PIXCIDXXDVCAGCPanel(this, (DVCcViewState) camstate,
			dvcCtrl2,
			FWLIBDVC1300Parms.keeper.agcparm[getUnitID()],
			FWLIBDVC1300Parms.keeper.firewireparm[getUnitID()]);

		// Match the layout to CView.
		swingSetLayout(new BorderLayout());
		swingAdd("Center", pan_camctrl232);
        showAndTell();
	}

	/**
	 * Packs, positions and shows the window and installs the superclass hooks. Only then does it
	 * start the AGC loop, when autobrite is nonzero, and register for sourcery events.
	 */
	public void showAndTell() {
        // "Finish".
        this.pack();
        this.setDefaultLocation();
        this.setVisible(true);
        super.setHooks();

		// Autostart AGC box?
		if (((DVCcViewState) ((DVCcViewControl2) pan_camctrl).getState()).autobrite != 0) {
			// Cause AGC loop to operate
			pan_agc.setOnOff(true);
		}

        // Attach this for messages.
        PIXCITwainSourceryDialog.addSourceryListener(this);
    }

    public void sourceryConnected(PIXCITwainSourceryDialog dialog,int i) {
    	dlg_sourcery = dialog;

        if (pan_camctrl instanceof DVCcViewControl2) {
    		((DVCcViewControl2) pan_camctrl).sourceryConnected(i);
    	}
    }

    public void sourceryDisconnected(PIXCITwainSourceryDialog dialog) {
        if (pan_camctrl instanceof DVCcViewControl2) {
    		((DVCcViewControl2) pan_camctrl).sourceryDisconnected();
    	}
		dlg_sourcery = null;
    }

	/**
	 * Localize the update of the Kpxvidstate from the camera and frame buffer.
	 * @param camstate       camera context.
	 * @param kpxvidstate    Kpxvidstate to be updated from camera.
	 */
	void cameraToFormatAndWidgets(CameraState camstate,
		                          Kpxvidstate kpxvidstate) {
		DVCcViewState lcamstate = (DVCcViewState) camstate;
		// Cloned before the super call updates kpxvidstate, so the pixel ratios below can be
		// compared across that call.
		Kpxvidstate lkpxvidstate = (Kpxvidstate) kpxvidstate.clone();

		// Propagate default.
		super.cameraToFormatAndWidgets(camstate, kpxvidstate);

		// Detect a change of pixel aspect ratio.
		double old_w = 0;
		double new_w = 0;
		// Each ratio stays 0 when its denominator is 0, so no zero division reaches the
		// comparison; e.g. pixelwidth {4,3} gives 1.333.
		if (kpxvidstate.vidformat.pixelwidth[1]!=0)
			old_w = ((double) kpxvidstate.vidformat.pixelwidth[0] /
				kpxvidstate.vidformat.pixelwidth[1]);
		if (lkpxvidstate.vidformat.pixelwidth[1]!=0)
			new_w = ((double) lkpxvidstate.vidformat.pixelwidth[0] /
				lkpxvidstate.vidformat.pixelwidth[1]);
		double old_h = 0;
		double new_h = 0;
		if (kpxvidstate.vidformat.pixelheight[1]!=0)
			old_h = ((double) kpxvidstate.vidformat.pixelheight[0] /
				kpxvidstate.vidformat.pixelheight[1]);
		if (lkpxvidstate.vidformat.pixelheight[1]!=0)
			new_h = ((double) lkpxvidstate.vidformat.pixelheight[0] /
				lkpxvidstate.vidformat.pixelheight[1]);
		double old_ratio = 0;
		double new_ratio = 0;
		// Aspect ratio is width ratio over height ratio: widths 4/3 and heights 1/1 give 1.333,
		// while 1/1 and 1/1 give 1.0.
		if (old_h!=0)
			old_ratio = old_w/old_h;
		if (new_h!=0)
			new_ratio = new_w/new_h;
		// The resize mode is only touched when the ratio changed and an image worker exists. The
		// square test uses the kpxvidstate ratios, so 1/1 by 1/1 selects 49 and 4/3 by 1/1 selects
		// 97.
		if (old_ratio != new_ratio) {
			if (imagevorker != null) {
				if (old_w == old_h)
					// Square pixels.
					imagevorker.setResizeMode(49);
				else
					// Non-square pixels.
					imagevorker.setResizeMode(97);
			}
		}
	}

	public void dispose() {
        if (pan_camctrl instanceof DVCcViewControl2) {
    		((DVCcViewControl2) pan_camctrl).dispose();
    	}

        // Discard applications interface.
        PIXCITwainSourceryDialog.removeSourceryListener(this);

		super.dispose();
	}

	// MuiInputee protocol.

    // Handle callbacks.
    public void muiAction(Object source, Object o1, Object o2) {
		String action;

	    // Button actions recognized here return without reaching the superclass; other labels fall
	    // through to the AGC check and super.muiAction below.
	    if (source instanceof MuiButton &&	// SWING.
	    	o1 instanceof String) {			// SWING.
	    	action = (String) o1;

			// Handle action.
			if (action.equals("Acquire")) {
				if (dlg_sourcery != null) dlg_sourcery.commandAcquire();
				return;
			} else if (action.equals("Cancel")) {
				if (dlg_sourcery != null) dlg_sourcery.commandCancel();
				return;
		    } else if (action.equals("?")) {
				// More help.
				JEditorX.browseHTML(this,
									XXAP.theMainFrameApparent,
									XXAP.getHelpPath(
										"CVIEW" +
										File.separator +
										"INDEX.HTM"));
			    return;
			} else if (action.equals("Live")) {
				// Each capture command locks this panel and silently skips when no image worker is
				// attached; Live only starts capture when not already live.
				synchronized(this) {
					if (imagevorker != null) {
						ImageVorkerVideoControl imagevideocontrol =
							imagevorker.getVideoControl();
						if (!imagevideocontrol.isLive())
							// Start capture forever.
							imagevideocontrol.goLive(false);
					}
				}
				return;
	    	} else if (action.equals("Unlive")) {
				synchronized(this) {
					if (imagevorker != null) {
						ImageVorkerVideoControl imagevideocontrol =
							imagevorker.getVideoControl();
						if (imagevideocontrol.isLive())
							// Stop capture.
							imagevideocontrol.goUnLive(false);
					}
				}
				return;
		    } else if (action.equals("Snap")) {
				synchronized(this) {
					if (imagevorker != null) {
						ImageVorkerVideoControl imagevideocontrol =
							imagevorker.getVideoControl();
						// Snap works as a toggle: when not live it starts a snap, when live it
						// stops capture instead.
						if (!imagevideocontrol.isLive())
							// Commence snap/freeze.
							imagevideocontrol.goSnap(false);
						else
							// Stop capture.
							imagevideocontrol.goUnLive(false);
					}
				}
				return;
		    } else if (action.equals("White Balance") ||
		               action.equals("White Bal."   ) ) {
				if (pan_whitebalance2 != null) {
					pan_whitebalance2.doLightBalance(((MuiButton) source).
																getLabel());
			    }
			    return;
			} 
		}

		// Typed input naming a camera model switches the submodel; recognized or not, this case
		// returns without passing the input to the superclass.
		if (   source instanceof MuiLostInput	// SWING.
			&& o1     instanceof String) {		// SWING.
			{
				// Determine if recognizable
				String pid     = (String) o1;
				int    submodel2 = PIXCIDXXDVC1300Adjust3.camPanelNameToModel(
					pid, submodel);
				// A result of 0 means the name was not recognized, and submodel and the color
				// format stay as they were.
				if (submodel2 != 0) {
					// Recognized.
					submodel = submodel2;

					// Gather correct color encoding.
					adjstate.cameraAndPixelFormat
						= PIXCIDXXDVC1300Adjust3.isColor(
							pxlib.getFamily(), 5, submodel2)
							? 67
							: 1;

					// Simulate battery of actions.
					super.muiAction(lst_cameramodel, null, null);
				}
				return;
			}
		}

		// Change knobs if AGC state change.
		if (o1 instanceof DVCcViewState) {
			// A state object as o1 comes from the control panel, so the AGC loop follows autobrite
			// before the superclass sees the event.
			DVCcViewState dvccviewstate = (DVCcViewState) o1;

			// Detect AGC flag.
			pan_agc.setOnOff(dvccviewstate.autobrite != 0);
		}

		// Simulate battery of actions.
		super.muiAction(source, o1, null);

        return;
    }

	// Callbacks.

	// Override callback from FWLIBDVC1300Adjust3.
	protected void videoControlStateChanged(
		boolean idle,
		boolean oddonly,
		boolean inlog,
		boolean clklog,
		boolean p1394,
		boolean live,
		boolean freeze,
		boolean livefreeze) {
		// Without both an image object and a worker the callback is ignored entirely, superclass
		// update included.
		if (imageobj==null || imagevorker==null) return;

		super.videoControlStateChanged(
			idle,oddonly,inlog,clklog,p1394,live,freeze,livefreeze);

		// Update colors on changing state.
		if (   btn_liveunlive != null
			&& btn_liveunlive.getBackground() != null
			&& ! btn_liveunlive.getBackground().equals(
				live ? Color.green.brighter() : Color.red.brighter()))
			btn_liveunlive.setBackground(
				live ? Color.green.brighter() : Color.red.brighter());
		// Backgrounds change only when they differ and are not null. The live button shows green
		// while live, and the snap button shows red while idle.
		if (   btn_snapreset != null
			&& btn_snapreset.getBackground() != null
			&& ! btn_snapreset.getBackground().equals(
				idle ? Color.red.brighter() : Color.green.brighter()))
			btn_snapreset.setBackground(
				idle ? Color.red.brighter() : Color.green.brighter());

		// Update image flipper.
        if (flip_live != null) flip_live.setFlip(
            livefreeze ? "L" : (freeze ? "S" : " "));

		super.videoControlStateChanged(
			idle,oddonly,inlog,clklog,p1394,live,freeze,livefreeze);

		return;
	}

}
