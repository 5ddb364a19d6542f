/*
 * Builds the ES 2.0 control panel: it adds model-specific inputs to the inherited ones, lays them
 * out on Port, Ctrl, Ctrl2 and Stat cards, and keeps a KodakMegaplusState in step with the
 * widgets. getMuiInput copies widget values into the state, setMuiInput copies the state back into
 * the widgets, and setMuiDisable enables each input from the channel status and the trigger mode.
 * camUploadState turns the differences between two states into serial commands, and
 * downloadStateParse1 drops the replies this model does not map. Most overrides do their own
 * fields first and then call the superclass. The constructor reads the widgets back into the state
 * before showAndTell applies constraints, sets enablement and opens the port.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

/*
 * Control panel for the Kodak Megaplus ES 2.0 camera.
 */
class KodakMegaplusES20Control extends KodakMegaplusControl
    {
    /**
     * Top-level card container; showAndTell looks up cards by name, and harvestCameraSettings
     * reads them by index starting at 1, so the order of addCard calls matters.
     */
    MuiCard card;

    /**
     * Each input is created in the constructor; every method that touches one first tests it for
     * null.
     */
    MuiOnInput	 on_smearcorrection;
    MuiOnInput	 on_tpdexposure;
    
    /**
     * Items 1, 2 and 4 are stored as-is in state.digitalGain and sent unchanged with DGN.
     */
    MuiListInput lst_gain;
    /**
     * Black balance is limited to 0..255 and black level to -2048..2047; camUploadState always
     * sends both together when either one changes.
     */
    MuiNumInput  ni_blackbalance;
    MuiNumInput  ni_blacklevel;
    /**
     * Pulse width and delay are only active in the double-exposure trigger mode.
     */
    MuiNumInput  ni_transferpulsewidth;
    MuiNumInput  ni_transferpulsedelay;

    /**
     * Offers single and dual channel, but setStateConstraints always forces the state back to 1.
     */
    MuiListInput lst_readout;

    /**
     * Limited to 0.1272..32.436 and sent as EXE with three decimals.
     */
    MuiNumInput	 ni_exposure;

    public KodakMegaplusES20Control(MuiInputee inputee, KodakMegaplusState state, SerialControlParms parms_, String modelname, String ifparms, int flags)
		{
		// The superclass creates the shared inputs (trigger list, wedge, defect concealment, port
		// fields) that are extended and placed below.
		super(inputee, state, parms_, modelname,ifparms, flags);

		// Static text.
		MoiFrases frases = new MoiFrases(getClass());
		// Every tip below is modeTip followed by manualTip.
		String identTip = "Identification, as reported by the camera.";
		String statusTip = "Status, as reported by the camera.";
		String manualTip = "See the Redlake (Kodak) MASD camera's manual for more information.";
		String modeTip = "Adjustment of the camera's operating mode.";


		// Camera General section.
		on_smearcorrection = new MuiOnInput(this, new RefIntVar(state.smearCorrection ? 1 : 0),-1,1, frases,"Smear Correction", true, true, 48);
		on_smearcorrection.setTip(frases, modeTip + "  " + manualTip);


		// Gain.
		lst_gain = new MuiListInput(this, new RefIntVar(state.digitalGain), frases,"Gain", MuiStyle.intWidth, true, 0);
		lst_gain.addItem(frases,"Unity", 1);
		lst_gain.addItem(frases,"x2", 2);
		lst_gain.addItem(frases,"x4", 4);
		lst_gain.fixVar();
		lst_gain.setTip(frases, modeTip + "  " + manualTip);

		// Camera Presets.
		btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, frases, "Restore Factory Defaults",0, 64);
		btn_camPresets[0].setTip(frases,modeTip + "  " + manualTip);
		
		// Black Balance and Black Level.
		ni_blackbalance = new MuiNumInput(this, frases,"Black Balance", null, new RefIntVar(state.blackBalance),
			new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L),
			MuiStyle.intWidth, -1069481984);
		ni_blackbalance.setTip(frases, modeTip + "  " + manualTip);

		// Unlike black balance, black level accepts negative values.
		ni_blacklevel = new MuiNumInput(this, frases,"Black Level", null, new RefIntVar(state.blackLevel),
			new MoiConstraintLong(-2048L, 2047L), new MoiStrLong(10), new MoiIncDecLong(1L),
			MuiStyle.intWidth, -1069481984);
		ni_blacklevel.setTip(frases, modeTip + "  " + manualTip);

		// Width is limited to 1..10 but uploaded as an int, so 3.7 is sent as TPW 3.
		ni_transferpulsewidth 	= new MuiNumInput(this, frases,"Transfer Pulse Width", null, new RefDblVar(state.transferpulsewidth),
			new MoiConstraintDblTime(1.0, 10.0), new MoiStrDblTime(102, 1, MuiStyle.intWidth, 1, 1, 1),
			new MoiIncDecDbl(1.0),MuiStyle.intWidth,-1069481984);
		ni_transferpulsewidth.setTip(frases, modeTip + "  " + manualTip);

		// Delay is limited to 0.2..999; camUploadState sends values of 100 or more as whole
		// numbers and smaller ones with one decimal.
		ni_transferpulsedelay 	= new MuiNumInput(this, frases,"Transfer Pulse Delay", null, new RefDblVar(state.transferpulsedelay),
			new MoiConstraintDblTime(0.2, 999.0), new MoiStrDblTime(102, 1, MuiStyle.intWidth, 1, 1, 1),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth,-1069481984);
		ni_transferpulsedelay.setTip(frases, modeTip + "  " + manualTip);


		// Whether the transfer pulse delay is taken as the exposure.
		on_tpdexposure	= new MuiOnInput(this, new RefIntVar(state.tpdIsExposure),-1,1, frases,"T.P.D. is Exposure",
		true, true, 48);
		on_tpdexposure.setTip(frases, modeTip + "  " + manualTip);


		// Readout mode.
		lst_readout = new MuiListInput(this, new RefIntVar(state.readoutMode), frases,"Readout Mode", MuiStyle.intWidth, true, 0);
		lst_readout.addItem(frases,"Single Channel", 1);
		lst_readout.addItem(frases,"Dual Channel", 2);
		lst_readout.fixVar();
		lst_readout.setTip(frases, modeTip + "  " + manualTip);

		// Trigger mode: add the double exposure mode.
		lst_triggermode.addItem(frases,"Trig. Double Exp.", IntX.CC(68, 69));
		lst_triggermode.fixVar();
		lst_triggermode.setTip(frases, modeTip + "  " + manualTip);

		
		// Exposure.
		ni_exposure = new MuiNumInput(this, frases,"Exposure", null, new RefDblVar(state.exposure),
			new MoiConstraintDblTime(0.1272,32.436), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
			new MoiIncDecDbl(1.0),MuiStyle.intWidth,-1069481984);
		ni_exposure.setTip(frases, modeTip + "  " + manualTip);


		// Harvest initial settings from the UI.
		getMuiInput(state, null);


		// Port Card.
		MuiPanel pan_camPort = new MuiPanel(new GridBagLayout());
		// Port card: serial parameters, control mode, timeout, logging and command export, stacked
		// in one column.
		AwtX.gridBagAdd(pan_camPort,0,-1,1,1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_camPort,0,-1,1,1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_camPort,0,-1,1,1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_camPort,0,-1,1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_camPort,0,-1,1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		// Control Card.
		MuiPanel pan_camCtrl1 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_camCtrl1,0,-1,1,1, GridBagConstraints.EAST, lst_gain);
		AwtX.gridBagAdd(pan_camCtrl1,0,-1,1,1, GridBagConstraints.EAST, lst_strobepolarity);
		AwtX.gridBagAdd(pan_camCtrl1,0,-1,1,1, GridBagConstraints.EAST, lst_exposemode);
		AwtX.gridBagAdd(pan_camCtrl1,0,-1,1,1, GridBagConstraints.EAST, lst_trigsource);
		AwtX.gridBagAdd(pan_camCtrl1,0,-1,1,1, GridBagConstraints.EAST, lst_triggermode);
		AwtX.gridBagAdd(pan_camCtrl1,0,-1,1,1, GridBagConstraints.EAST, ni_transferpulsewidth);
		AwtX.gridBagAdd(pan_camCtrl1,0,-1,1,1, GridBagConstraints.EAST, ni_transferpulsedelay);
		AwtX.gridBagAdd(pan_camCtrl1,0,-1,1,1, GridBagConstraints.EAST, ni_exposure);

		// Warning text below the exposure input, wrapped to the field width.
		Frase[] array_titleFrases = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldSize(MuiStyle.intWidth *3/2, MuiStyle.hintFont()).width,
		frases.fhint("Warning: This is a preliminary (12/00) feature, designed around a prototype ES 2.0 camera."));
		// Frase.roff splits the hint into lines that fit one and a half integer-field widths; each
		// line becomes its own label.
		for (int i=0; i<array_titleFrases.length; i++)
			{
			// Vertical insets on the first line only.
			AwtX.gridBagAdd(pan_camCtrl1,0,-1,1,1, GridBagConstraints.EAST, new MuiLabel(array_titleFrases[i], MuiStyle.hintFont()), i == 0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0));
			}

		// Advanced Card.
		MuiPanel pan_camCtrl2 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_camCtrl2,0,-1,1,1, GridBagConstraints.EAST, on_wedge);
		AwtX.gridBagAdd(pan_camCtrl2,0,-1,1,1, GridBagConstraints.EAST, on_defectconceal);
		AwtX.gridBagAdd(pan_camCtrl2,0,-1,1,1, GridBagConstraints.EAST, on_smearcorrection);
		AwtX.gridBagAdd(pan_camCtrl2,0,-1,1,1, GridBagConstraints.EAST, on_tpdexposure);
		AwtX.gridBagAdd(pan_camCtrl2,0,-1,1,1, GridBagConstraints.EAST, lst_readout);
		AwtX.gridBagAdd(pan_camCtrl2,0,-1,1,1, GridBagConstraints.EAST, ni_blacklevel);
		AwtX.gridBagAdd(pan_camCtrl2,0,-1,1,1, GridBagConstraints.EAST, ni_blackbalance);
		// The preset button is stretched horizontally to the column width.
		AwtX.gridBagAdd(pan_camCtrl2,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());

		// Status Card.
		MuiPanel pan_camStatus = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_camStatus,0,-1,1,1, GridBagConstraints.EAST, txt_id);
		// Save and load buttons are optional; each is added only when the superclass created it.
		if (btn_save != null)
			AwtX.gridBagAdd(pan_camStatus,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(pan_camStatus,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

		// Top-level "tabbed view".
		card = new MuiCard(589824);
		card.addCard(frases,"Port", "CamPort", pan_camPort, "Communication");
		card.addCard(frases,"Ctrl", pan_camCtrl1, "");
		if (pan_camCtrl2 != null) card.addCard(frases,"Ctrl2", pan_camCtrl2, "");
		card.addCard(frases,"Stat", "CamStat", pan_camStatus, "Status");

		// Our exposed layout.
		swingSetLayout(new BorderLayout());
		// The cards fill the centre and the status panel sits below them.
		swingAdd("Center", card);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// And show, and setup to show, the proper default card.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
		}

	/**
	 * Pseudo-constructor.
	 */
	public void showAndTell()
		{
		// Constraints are applied before enablement, so readoutMode is already 1 when the widgets
		// are enabled.
		setStateConstraints(null, state);
		setMuiDisable(state);

		// Go look for the camera.
		rs232open(true);
		// Switch to the control card once the camera is reachable.
		try
			{
			// The panel moves to Ctrl only while Port is still showing, so a card the user picked
			// is kept.
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
				card.setCard("Ctrl");
			}
		catch (IllegalArgumentException e) {}	// "Ctrl" might not be present.
		}

	// Collects the settings of every card after the port card.
	protected void harvestCameraSettings(RefString rs, Object[] params)
		{
		// Card 0 (Port) is skipped; the loop ends when getCardComponent throws past the last card.
		// With four cards, cards 1, 2 and 3 are snapped and index 4 throws.
		int sn = 1;
		try
			{
			while (true)
				snapSettings(rs, params, card.getCardComponent(sn++));
			}
		catch (IllegalArgumentException e) {}	// no more cards.
		}

	/**
	 * Enable or disable the UI elements depending on whether, and if so how, the camera
	 * is connected.
	 */
	protected void setMuiDisable(CameraState state_)
	    	{
	    	// Enablement depends on the channel being open or offline and, for the timing inputs,
	    	// on the current trigger mode.
	    	KodakMegaplusState state = (KodakMegaplusState)state_;
		boolean isOpenOrOffline = isChannelOpenOrOffline();
		boolean isOpen = isChannelOpen();

		// Camera control.
		if (on_smearcorrection != null)	on_smearcorrection.setActive(isOpenOrOffline, 0);	
		if (lst_gain != null) lst_gain.setActive(isOpenOrOffline, 0);	
		if (lst_readout != null) lst_readout.setActive(isOpenOrOffline, 0);	
		if (ni_blackbalance != null) ni_blackbalance.setActive(isOpenOrOffline, 0);
		if (ni_blacklevel != null) ni_blacklevel.setActive(isOpenOrOffline, 0);
		
		// Pulse width is used only in the double-exposure mode.
		if (ni_transferpulsewidth != null) ni_transferpulsewidth.setActive(isOpenOrOffline 
			&& state.trigMode == IntX.CC(68, 69), 0);
		
		// Pulse delay is active in double-exposure mode only while it is not taken as the
		// exposure.
		if (ni_transferpulsedelay != null) ni_transferpulsedelay.setActive(isOpenOrOffline 
			&& state.trigMode == IntX.CC(68, 69) && state.tpdIsExposure == 0, 0);		
		
		// Exposure is active outside the CC(67, 68) and double-exposure modes, or whenever
		// tpdIsExposure is set. In double-exposure mode with tpdIsExposure 1, exposure is active
		// and delay is not; with 0, the reverse holds.
		if (ni_exposure != null) ni_exposure.setActive(isOpenOrOffline && 
			((state.trigMode != IntX.CC(67, 68) &&
			state.trigMode != IntX.CC(68, 69)) ||
			 state.tpdIsExposure != 0), 0);
		if (on_tpdexposure != null) on_tpdexposure.setActive(isOpenOrOffline && state.trigMode == IntX.CC(68, 69), 0);

		// Called last, so the superclass handles the inherited widgets after these are set.
		super.setMuiDisable(state);
		}

	protected void getMuiInput(CameraState camState_, Object source)
		{
		// Each numeric input's variable is cast to RefInt or RefDbl, the same type it was built
		// with in the constructor.
		KodakMegaplusState state = (KodakMegaplusState)camState_;
		// A nonzero switch value maps to true.
		if (on_smearcorrection != null)		state.smearCorrection = on_smearcorrection.getTheVar().get() != 0;
		if (lst_gain != null)	state.digitalGain = lst_gain.getTheVar().get();
		if (lst_readout != null)	state.readoutMode = lst_readout.getTheVar().get();
		if (ni_blackbalance != null) state.blackBalance = ((RefInt)ni_blackbalance.getTheVar()).get();
		if (ni_blacklevel != null) state.blackLevel = ((RefInt)ni_blacklevel.getTheVar()).get();
		
		if (ni_transferpulsewidth != null) state.transferpulsewidth = ((RefDbl)ni_transferpulsewidth.getTheVar()).get();
		if (ni_transferpulsedelay != null) state.transferpulsedelay = ((RefDbl)ni_transferpulsedelay.getTheVar()).get();
		if (ni_exposure != null) state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		if (on_tpdexposure != null)	state.tpdIsExposure = on_tpdexposure.getTheVar().get();
		// The superclass then fills the inherited fields from its own widgets.
		super.getMuiInput(camState_, source);
		}

	/**
	 * Start value methods.
	 */
	protected void setMuiInput(CameraState camState_)
		{
		// Mirrors getMuiInput; booleans are written to the widgets as 1 or 0.
		KodakMegaplusState state = (KodakMegaplusState)camState_;
		if (on_smearcorrection != null) on_smearcorrection.updateVar(state.smearCorrection ? 1 : 0);
		if (lst_gain != null) lst_gain.updateVar(state.digitalGain);
		if (lst_readout != null) lst_readout.updateVar(state.readoutMode);
		if (ni_blackbalance != null) ni_blackbalance.updateVar(state.blackBalance);
		if (ni_blacklevel != null) ni_blacklevel.updateVar(state.blackLevel);
		
		if (ni_transferpulsewidth != null) ni_transferpulsewidth.updateVar(state.transferpulsewidth);
		if (ni_transferpulsedelay != null) ni_transferpulsedelay.updateVar(state.transferpulsedelay);
		if (ni_exposure != null) ni_exposure.updateVar(state.exposure);
		if (on_tpdexposure != null) on_tpdexposure.updateVar(state.tpdIsExposure);
		super.setMuiInput(camState_);
		}

	protected void setStateConstraints(Object source, CameraState camState_)
		{
		// Every other field is left as it is, source is ignored, and the superclass is not called.
		KodakMegaplusState state = (KodakMegaplusState)camState_;
		// Force the readout mode to single channel.
		state.readoutMode = 1;
		}


	// Sends "RFS" before the inherited preset handling.
	protected void camPreset(OutputStream os_rs232, CameraState camState_, int index)
		throws SerialControlException
		{
		// An RFS failure is posted to the error log and not rethrown, so the inherited preset
		// still runs.
		KodakMegaplusState state = (KodakMegaplusState)camState_;
		try
			{
			send1(null, "RFS", state.timeout);
			}
		catch (SerialControlException e)
			{
			MuiSystem.theErrorLog.post(this, e);
			}
		super.camPreset(os_rs232, state, index);
		}


	// Sends the settings that differ from oldState (all of them if oldState is null).
	protected int camUploadState(OutputStream os_rs232, CameraState camState_, CameraState oldState_)
		throws SerialControlException
		{
		// A null oldState makes every condition below true and sends the full state; otherwise
		// only the changed groups are sent.
		KodakMegaplusState state = (KodakMegaplusState)camState_;
		KodakMegaplusState oldState = (KodakMegaplusState)oldState_;

		if (oldState == null || state.displayWedge != oldState.displayWedge)
			send(os_rs232, "WDG", state.displayWedge != 0 ? "ON" : "OF");

		if (oldState == null || state.defectConceal != oldState.defectConceal)
			send(os_rs232, "DEF", state.defectConceal ? "ON" : "OF");
		
		if (oldState == null || state.smearCorrection != oldState.smearCorrection)
			send(os_rs232, "SMR", state.smearCorrection ? "ON" : "OF");

		if (oldState == null || state.strobepolarity != oldState.strobepolarity)
			sendC(os_rs232, "STP", state.strobepolarity);

		// BKE and BKB always go out as a pair, black level first.
		if (oldState == null || state.blackLevel != oldState.blackLevel || 
			state.blackBalance != oldState.blackBalance)	{
			sendI(os_rs232, "BKE", state.blackLevel);
			sendI(os_rs232, "BKB", state.blackBalance);
		}
		
		if (oldState == null || state.digitalGain != oldState.digitalGain)
			sendI(os_rs232, "DGN", state.digitalGain);

		// MDE is sent before the timing block, so the camera gets the mode ahead of its
		// parameters.
		if (oldState == null || state.trigMode != oldState.trigMode)
			sendCC(os_rs232, "MDE", state.trigMode);
		
		// Runs only in double-exposure mode; a change in any of these five fields resends the
		// whole timing group.
		if ((oldState == null || state.transferpulsedelay != oldState.transferpulsedelay ||
			state.transferpulsewidth != oldState.transferpulsewidth ||
			state.exposure != oldState.exposure || 
			state.tpdIsExposure != oldState.tpdIsExposure ||
			state.trigMode != oldState.trigMode) && 
			state.trigMode == IntX.CC(68, 69))	 {
 		 		// With the delay taken as exposure, TPD is zeroed and the exposure goes out as
 		 		// EXE.
 		 		if(state.tpdIsExposure != 0)	{
 		 			sendI(os_rs232, "TPD", 0);
					send(os_rs232, "EXE", MuiPeer.doubleToFF(state.exposure, 3));
				}	else	{
					// Delays of 100 or more are truncated to whole numbers (150.7 is sent as 150);
					// smaller ones keep one decimal through doubleToFF.
					if(state.transferpulsedelay >=100.0) 
						sendI(os_rs232, "TPD", (int)state.transferpulsedelay);
					else 
						send(os_rs232, "TPD", MuiPeer.doubleToFF(state.transferpulsedelay, 1));	
				}	
				// TPW is sent in both branches and is truncated to an int.
				sendI(os_rs232, "TPW", (int)state.transferpulsewidth);
		}
		
		// Source 'A' sends TRS AIA and then TRE '0' for expose mode 'O' or TRM with the mode; any
		// other source sends only TRS EXT.
		if (oldState == null || state.trigSource != oldState.trigSource || 
			state.exposeMode != oldState.exposeMode)	{
			if (state.trigSource == 'A')	{
				send(os_rs232, "TRS", "AIA");
				if (state.exposeMode == 'O')	{
					sendC(os_rs232, "TRE", '0');
				}	else	{
					sendC(os_rs232, "TRM", state.exposeMode);
				}
			}	else	{
				send(os_rs232, "TRS", "EXT");
			}	
		}
		// Outside the CC(67, 68) and double-exposure modes, exposure goes out here; in
		// double-exposure mode EXE is sent only by the timing block.
		if ((oldState == null || state.exposure != oldState.exposure || 
			state.trigMode != oldState.trigMode) && 
			state.trigMode != IntX.CC(67, 68) && 
			state.trigMode != IntX.CC(68, 69))
			send(os_rs232, "EXE", MuiPeer.doubleToFF(state.exposure, 3));		

 		// The superclass sends the inherited settings, and its int result is returned unchanged.
 		return super.camUploadState(os_rs232, state, oldState);
		}
	
	// Ignores the replies to these commands; all others go to the superclass.
	void downloadStateParse1(String local_echo, String cmd3, String value, KodakMegaplusState state)
		throws SerialControlException, NumberFormatException
		{
		// Replies to these codes leave the state untouched; any other code goes to the superclass
		// parser.
		if(cmd3.equals("ICT")){return;}
		if(cmd3.equals("SRI")){return;}
		if(cmd3.equals("SER")){return;}
		if(cmd3.equals("ABL")){return;}
		if(cmd3.equals("CCD")){return;}
		if(cmd3.equals("CKB")){return;}
		if(cmd3.equals("FOP")){return;}
		if(cmd3.equals("HOS")){return;}
		if(cmd3.equals("LGB")){return;}
		if(cmd3.equals("RCD")){return;}
		if(cmd3.equals("RCW")){return;}
		if(cmd3.equals("RLW")){return;}
		if(cmd3.equals("RLV")){return;}
		if(cmd3.equals("SCP")){return;}
		if(cmd3.equals("RDM")){return;}
		super.downloadStateParse1(local_echo, cmd3, value, state);
		}

	/**
	 * The extra argument is dropped before muiAction1 is called.
	 */
	public void muiAction(Object source, Object action, Object extra)
		{
		// Only MuiInput sources refresh the state before muiAction1. extra is not passed
		// on.
		if (source instanceof MuiInput)
			{
			// Update our values.
			getMuiInput(source);
			}
		// Runs for every source, after the state has been refreshed if the source was an input.
		super.muiAction1(source, action);
		} // end of MuiAction method
	}
