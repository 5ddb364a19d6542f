/*
 * Builds a tabbed control panel for a line of RS-232 cameras, and converts between that panel, a
 * state object and ASCII register commands. Editing an input runs getMuiInput, which copies widget
 * values into the state. setStateConstraints and setMuiConstraints then clamp the state.
 * camUploadState sends only the fields that changed, through send/send1; camDownloadState reads
 * each register back through query/query1 and maps the raw codes onto the list values. Model flags
 * set once in the constructor decide which registers are touched and which rows and cards appear.
 * Uploads given a non-null stream only write the command text, and camUploadDataStream later
 * replays that text on the live port.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class CISVCCF32S29Control extends CameraControlRS232
{
	/**
	 * Tabbed panel whose current card name drives the exposure flip: any card other than "Port"
	 * shows the exposure box.
	 */
	MuiCard card;
	/**
	 * Two-way flip: false shows an empty panel, true shows the exposure box built from pan_3.
	 */
	MuiFlip flp_panexp;

	MuiListInput lst_data;
	MuiListInput lst_bit8;
	MuiListInput lst_WEN;
	MuiListInput lst_gamma;
	MuiListInput lst_aperture;
	MuiListInput lst_invert;
	MuiListInput lst_HDIO;
	MuiListInput lst_space;
	MuiNumInput ni_aoiTop;
	MuiListInput lst_psBlank;
	MuiNumInput ni_aoiHeight;
	MuiNumInput ni_gain;
	MuiNumInput ni_rgain;
	MuiNumInput ni_bgain;


	MuiNumInput ni_exposure;
	MuiListInput lst_trigPolarity;
	MuiListInput lst_trigMode;
	MuiListInput lst_scanMode;
	MuiListInput lst_trigPort;
	MuiListInput lst_whiteBalance;

	String cameraModel;

	/**
	 * Each flag is tested on its own rather than in an else-chain, so every model-dependent branch
	 * below ORs the flags of one family (F32S29/G32S29 or G32S11/F32S11).
	 */
	boolean isVCCF32S29 = false;
	boolean isVCCG32S29 = false;
	boolean isVCCG32S11 = false;
	boolean isVCCF32S11 = false;

	//------------------------------------------------------------------------------------
	public CISVCCF32S29Control(MuiInputee inputee, CISVCCF32S29State state, SerialControlParms serialParms, String cameraSystem, String cameraModel, SerialControl serialControl, int maskdontshow)
	{
		super (inputee, state, cameraSystem, serialParms, 14525, "", serialControl);
		this.cameraModel = cameraModel;

		// These port settings overwrite whatever the caller put in serialParms after it has been
		// passed to the superclass, so the camera always runs at 9600 baud with 8 data bits; the
		// caller's object is changed too.
		serialParms.baud = 9600;
		serialParms.bits = 8;
		serialParms.parity = 110;
		serialParms.stopbits = 10;
		serialParms.flow = 0;

		// Pushes the overwritten parameters into the superclass's port-settings widget so that it
		// shows what will really be used.
		pck_rs232parm.setParms(serialParms);

		// The model is matched by substring. A string matching none of them leaves all flags false, so
		// the gain input gets no constraint and the model-specific gain, exposure and
		// white-balance commands send nothing.
		if(cameraModel.indexOf("F32S29") >= 0) isVCCF32S29 = true;
		if(cameraModel.indexOf("G32S29") >= 0) isVCCG32S29 = true;
		if(cameraModel.indexOf("G32S11") >= 0) isVCCG32S11 = true;
		if(cameraModel.indexOf("F32S11") >= 0) isVCCF32S11 = true;

		MoiFrases msgMui = new MoiFrases(getClass());

		String tip1 = "Identification, as reported by the camera.";
		String tip2 = "Status, as reported by the camera.";
		String tip3 = "See the CIS camera's manual for more information.";
		String tip4 = "Adjustment of the camera's operating mode.";

		// Item values are bit counts; setStateConstraints does not allow 10 together with the
		// color-space value 99, and setMuiDisable enables this list only when the space is 98.
		lst_data = new MuiListInput(this, new RefIntVar(state.data),
			msgMui, "Output Data", MuiStyle.intWidth, true, 0);
		lst_data.addItem(msgMui, "8 Bit", 8);
		lst_data.addItem(msgMui, "10 Bit", 10);	
		lst_data.fixVar();	
		lst_data.setTip(msgMui, tip4+"  "+tip3);

		// The 0 to 1E99 range is provisional: setMuiConstraints at the end of construction
		// replaces it with a range derived from scan mode and model.
		ni_exposure = new MuiNumInput(this, msgMui, "Shutter", null,
		new RefDblVar(state.exposure),
		new MoiConstraintDblTime(0, 1E99),
		new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
		new MoiIncDecDbl(1.0), 
		MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(msgMui, tip4+"  "+tip3);

		// The dB range matches the endpoints used when gain is interpolated onto register 008 in
		// camUploadState and camDownloadState, so the three places must change together; with no
		// model flag set the input has no constraint.
		ni_gain = new MuiNumInput(this, msgMui, "Gain", null, new RefDblVar(state.gain),
			isVCCF32S29|isVCCG32S29 ? new MoiConstraintDbl(-1,12) : isVCCG32S11|isVCCF32S11 ? new MoiConstraintDbl(-3,12) : null,		
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(1.0), 
			MuiStyle.intWidth, -732889088);
		ni_gain.setUnits(msgMui, "dB");
		ni_gain.setTip(msgMui, tip4+"  "+tip3);

		// camUploadState writes register 011 as 0 for value 112 and 1 for anything else;
		// camDownloadState maps it back the same way.
		lst_trigPolarity = new MuiListInput(this, new RefIntVar(state.trigPolarity),
			msgMui, "Trigger Polarity", MuiStyle.intWidth, true, 0); 
		lst_trigPolarity.addItem(msgMui, "Negative", 110);
		lst_trigPolarity.addItem(msgMui, "Positive", 112);	
		lst_trigPolarity.fixVar();	
		lst_trigPolarity.setTip(msgMui, tip4+"  "+tip3);

		// Upload maps 110 to 0, 115 to 1, 112 to 2 and anything else to 3 on register 004; a
		// downloaded 3 becomes the char value 'S', which matches no item here.
		lst_trigMode = new MuiListInput(this, new RefIntVar(state.trigMode),
			msgMui, "Trigger Mode", MuiStyle.intWidth, true, 0); 
		lst_trigMode.addItem(msgMui, "Off", 110);
		lst_trigMode.addItem(msgMui, "Standard Trig.", 115);	
		lst_trigMode.addItem(msgMui, "Trig. Pulse Width", 112);	
		lst_trigMode.fixVar();	
		lst_trigMode.setTip(msgMui, tip4+"  "+tip3);

		lst_scanMode = new MuiListInput(this, new RefIntVar(state.scanMode),
			msgMui, "Scan Mode", MuiStyle.intWidth, true, 0);
		lst_scanMode.addItem(msgMui, "Normal", 110);	
		lst_scanMode.addItem(msgMui, "Partial Scan", 112);	
		lst_scanMode.fixVar();
		lst_scanMode.setTip(msgMui, tip4+"  "+tip3);

		lst_trigPort = new MuiListInput(this, new RefIntVar(state.trigPort),
			msgMui, "Trigger Port", MuiStyle.intWidth, true, 0);	
		// Sent on register 012 as 0 for value 99 and as 1 otherwise.
		lst_trigPort.addItem(msgMui, "Camera Link", 99);
		lst_trigPort.addItem(msgMui, "12 pin Connector", 12);	
		lst_trigPort.fixVar();	
		lst_trigPort.setTip(msgMui, tip4+"  "+tip3);

		// Sent on register 014 as 0 for value 100 and as 1 for any other value.
		lst_gamma = new MuiListInput(this, new RefIntVar(state.gamma),
				msgMui, "Gamma", MuiStyle.intWidth, true, 0);
		lst_gamma.addItem(msgMui, "1.0", 100);	
		lst_gamma.addItem(msgMui, "0.45", 45);	
		lst_gamma.fixVar();	
		lst_gamma.setTip(msgMui, tip4+"  "+tip3);

		lst_invert = new MuiListInput(this, new RefIntVar(state.invert),
			msgMui, "Invert", MuiStyle.intWidth, true, 0);
		lst_invert.addItem(msgMui, "Normal", 0);	
		lst_invert.addItem(msgMui, "Invert", 1);	
		lst_invert.fixVar();
		lst_invert.setTip(msgMui, tip4+"  "+tip3);

		// The preset items depend on the model: F32S29 gets four, F32S11 two, and any other model
		// only "Manual". Value 109 also enables the red and blue gain inputs in setMuiDisable.
		lst_whiteBalance = new MuiListInput(this, new RefIntVar(state.whiteBalance),
			msgMui, "White Balance", MuiStyle.intWidth, true, 0);
			if(isVCCF32S29) {
			lst_whiteBalance.addItem(msgMui, "2600°K", 2600);
			lst_whiteBalance.addItem(msgMui, "3200°K", 3200);	
			lst_whiteBalance.addItem(msgMui, "5600°K", 5600);	
			lst_whiteBalance.addItem(msgMui, "9000°K", 9000);	
			}
			if(isVCCF32S11) {
			lst_whiteBalance.addItem(msgMui, "3200°K", 3200);	
			lst_whiteBalance.addItem(msgMui, "9000°K", 9000);	
			}		
			lst_whiteBalance.addItem(msgMui, "Manual", 109);	
			lst_whiteBalance.fixVar();	
			lst_whiteBalance.setTip(msgMui, tip4+"  "+tip3);

		// Red and blue gains are sent raw on registers 006 and 007, and only when white balance is
		// 109, so the 64 to 255 range is the register value itself.
		ni_rgain = new MuiNumInput(this, msgMui, "Red Gain", null,
			new RefIntVar(state. rgain),
			new MoiConstraintLong(64,255),
			new MoiStrLong(10),
			new MoiIncDecLong(1L), 
			MuiStyle.intWidth, 
			-1069481984);
			
		ni_bgain = new MuiNumInput(this, msgMui, "Blue Gain", null,
			new RefIntVar(state. bgain),
			new MoiConstraintLong(64,255),
			new MoiStrLong(10),
			new MoiIncDecLong(1L), 
			MuiStyle.intWidth, 
			-1069481984);
		ni_rgain.setTip(msgMui, tip4+"  "+tip3);
		ni_bgain.setTip(msgMui, tip4+"  "+tip3);				
	
		// Register 020 gets 0 for value 111 and 1 for any other value.
		lst_HDIO = new MuiListInput(this, new RefIntVar(state.HDIO),
			msgMui, "HD I/O", MuiStyle.intWidth, true, 0); 
		lst_HDIO.addItem(msgMui, "HD, VD Output", 111);
		lst_HDIO.addItem(msgMui, "HD, VD Input", 105);	
		lst_HDIO.fixVar();	
		lst_HDIO.setTip(msgMui, tip4+"  "+tip3);
				
		lst_WEN = new MuiListInput(this, new RefIntVar(state.WEN),
			msgMui, "WEN Format", MuiStyle.intWidth, true, 0); 
		// Item values 0 to 3 are written unchanged to register 055 and read back unchanged.
		lst_WEN.addItem(msgMui, "VD (9H)", 0);
		lst_WEN.addItem(msgMui, "FVAL",   1);	
		lst_WEN.addItem(msgMui, "Exposure",   2);
		lst_WEN.addItem(msgMui, "-",   3);
		lst_WEN.fixVar();	
		lst_WEN.setTip(msgMui, tip4+"  "+tip3);
		
		// Sent raw to register 016; only G models show this row and send or read that register.
		lst_aperture = new MuiListInput(this, new RefIntVar(state.aperture),
			msgMui, "Aperture", MuiStyle.intWidth, true, 0);
		lst_aperture.addItem(msgMui, "Off", 0);	
		lst_aperture.addItem(msgMui, "1", 1);	
		lst_aperture.addItem(msgMui, "2", 2);
		lst_aperture.addItem(msgMui, "3", 3);
		lst_aperture.fixVar();	
		lst_aperture.setTip(msgMui, tip4+"  "+tip3);
		
		lst_space = new MuiListInput(this, new RefIntVar(state.space),
			msgMui, "Color Space", MuiStyle.intWidth, true, 0); 
		// Register 018 gets 1 for value 99 and 0 otherwise; only F32S29 shows the row or uses the
		// register.
		lst_space.addItem(msgMui, "RGB", 99);
		lst_space.addItem(msgMui, "Bayer", 98);	
		lst_space.fixVar();	
		lst_space.setTip(msgMui, tip4+"  "+tip3);
		
		// Upload sends 9 minus the value on register 021, so "Bits 9-2" becomes 0, "Bits 8-1"
		// becomes 1 and "Bits 7-0" becomes 2; download reverses this.
		lst_bit8 = new MuiListInput(this, new RefIntVar(state.bit8),
			msgMui, "8 Bit Format", MuiStyle.intWidth, true, 0);
		lst_bit8.addItem(msgMui, "Bits 9-2", 9);	
		lst_bit8.addItem(msgMui, "Bits 8-1", 8);
		lst_bit8.addItem(msgMui, "Bits 7-0", 7);
		lst_bit8.fixVar();		
		lst_bit8.setTip(msgMui, tip4+"  "+tip3);
		
		// Height moves in steps of 3 between 255 and 681 because upload sends (height - 255) / 3
		// split into two bytes; 681 gives 142, so the high byte is 0 and the low byte is 142.
		ni_aoiHeight = new MuiNumInput(this, msgMui, "Partial Scan Height", null, 
					new RefIntVar(state.aoiHeight), new MoiConstraintLongMod(255, 681, (long)(3)), 
					new MoiStrLong(10),
					new MoiIncDecLong(3L), 
					MuiStyle.intWidth, -1069481984); 
					
		// Top is sent as top / 3 in two bytes; 774 gives 258, which is a high byte of 1 and a low
		// byte of 2.
		ni_aoiTop = new MuiNumInput(this, msgMui, "Partial Scan Top", null, 
					new RefIntVar(state.aoiTop), new MoiConstraintLongMod(0, 774, (long)(3)), 
					new MoiStrLong(10),
					new MoiIncDecLong(3L), 
					MuiStyle.intWidth, -1069481984); 
					
		ni_aoiHeight.setTip(msgMui, tip4+"  "+tip3);
		ni_aoiTop.setTip(msgMui, tip4+"  "+tip3);

		// The 0 or 1 value goes unchanged to register 057.
		lst_psBlank = new MuiListInput(this, new RefIntVar(state.psBlank),
			msgMui, "Partial Scan Blanking", MuiStyle.intWidth, true, 0);
		lst_psBlank.addItem(msgMui, "Normal", 0);
		lst_psBlank.addItem(msgMui, "35 Line Blanking", 1);	
		lst_psBlank.fixVar();	
		lst_psBlank.setTip(msgMui, tip4+"  "+tip3);			
							
		// Order matters: the state must first hold the widgets' initial values, then be clamped,
		// before setMuiConstraints (with null source) derives the exposure range from scanMode and
		// aoiHeight.
		getMuiInput(state, null);
		setStateConstraints(null, state);
		setMuiConstraints(null, state);
				
		MuiPanel pan_1 = new MuiPanel(new GridBagLayout());
		// Every widget on this card comes from the superclass.
		AwtX.gridBagAdd(pan_1, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(pan_1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_1, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
		
		MuiPanel pan_2 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_2, 0, -1, 2, 1, GridBagConstraints.EAST, ni_gain);
		// The scroll pot fills the row horizontally under the gain field; pan_3 does the same for
		// exposure.
		AwtX.gridBagAdd(pan_2, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
		
		MuiPanel pan_4 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_4, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigMode);
		AwtX.gridBagAdd(pan_4, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigPolarity);
		AwtX.gridBagAdd(pan_4, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigPort);
		AwtX.gridBagAdd(pan_4, 0, -1, 2, 1, GridBagConstraints.EAST, lst_WEN);
		AwtX.gridBagAdd(pan_4, 0, -1, 2, 1, GridBagConstraints.EAST, lst_HDIO);
		
		MuiPanel pan_3 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_3, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_3, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));	
		
		MuiPanel pan_6 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_6, 0, -1, 2, 1, GridBagConstraints.EAST, lst_scanMode);
		AwtX.gridBagAdd(pan_6, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
		AwtX.gridBagAdd(pan_6, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(pan_6, 0, -1, 2, 1, GridBagConstraints.EAST, lst_psBlank);			

		MuiPanel pan_5 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_5, 0, -1, 2, 1, GridBagConstraints.EAST, lst_whiteBalance);
		AwtX.gridBagAdd(pan_5, 0, -1, 2, 1, GridBagConstraints.EAST, ni_rgain);
		AwtX.gridBagAdd(pan_5, 0, -1, 2, 1, GridBagConstraints.EAST, ni_bgain);
		
		// Rows vary by model: the color-space list only for F32S29 and the aperture list only for
		// G models. The lists themselves are built for every model and still stored and uploaded
		// per those same flags.
		MuiPanel pan_7 = new MuiPanel(new GridBagLayout());
		if(isVCCF32S29) AwtX.gridBagAdd(pan_7, 0, -1, 2, 1, GridBagConstraints.EAST, lst_space);
		AwtX.gridBagAdd(pan_7, 0, -1, 2, 1, GridBagConstraints.EAST, lst_data);
		AwtX.gridBagAdd(pan_7, 0, -1, 2, 1, GridBagConstraints.EAST, lst_bit8);
		AwtX.gridBagAdd(pan_7, 0, -1, 2, 1, GridBagConstraints.EAST, lst_gamma);
		if(isVCCG32S29|isVCCG32S11) AwtX.gridBagAdd(pan_7, 0, -1, 2, 1, GridBagConstraints.EAST, lst_aperture);
		AwtX.gridBagAdd(pan_7, 0, -1, 2, 1, GridBagConstraints.EAST, lst_invert);
		
		MuiPanel pan_8 = new MuiPanel(new GridBagLayout());
		if(btn_load != null) AwtX.gridBagAdd(pan_8, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
		if(btn_save != null) AwtX.gridBagAdd(pan_8, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
						
		// The card named "Port" is the one showAndTell and setMuiDisable compare against, so
		// renaming it changes when the exposure box is shown.
		card = new MuiCard(this, 589824);
		card.addCard(msgMui, "Port", "CamPort", pan_1, "Communication");
		card.addCard(msgMui, "Gain", "CamGain", pan_2, "Gain");
		card.addCard(msgMui, "Mode", "CamMode", pan_4, "Timing & Mode");
		card.addCard(msgMui, "Scan", "CamScan", pan_6, "Partial Scan");
		// White balance card only for F models, matching the only models for which camUploadState
		// sends white-balance registers.
		if(isVCCF32S29|isVCCF32S11) card.addCard(msgMui, "White", "CamWhite", pan_5, "White Balance");
		card.addCard(msgMui, "Output", "CamOutput", pan_7, "Output");
		// The Misc card is added only when the superclass created at least one of the load and
		// save buttons.
		if(btn_load != null || btn_save != null) card.addCard(msgMui, "Misc", "CamMisc", pan_8, "Miscellaneous");

		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(msgMui, "Exposure", pan_3, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 3407872));

		// A caller can set the NOSHOWANDTELL bit to build the panel without opening the port at
		// once.
		if ((maskdontshow & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	//------------------------------------------------------------------------------------
	public void showAndTell()
	{
		// Enables the inputs before the port opens, then opens it. If the channel is usable while
		// the Port card is still showing, it moves to the Gain card and shows the exposure box. An
		// IllegalArgumentException from the card lookup is ignored, leaving the view unchanged.
		setMuiDisable(state);
		rs232open(true);
		try	{
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {}
	}

	//------------------------------------------------------------------------------------
	@Override
	protected void harvestCameraSettings(RefString rs, Object[] params)
	{
		// Collects settings from the exposure flip, then from each card numbered from 1 upward.
		snapSettings(rs, params, flp_panexp);

		try {	// for each card in the card panel...
			// This loop has no exit condition; it ends only when an IllegalArgumentException is
			// thrown inside it, which the catch below treats as having gone past the last card.
			for (int i=1; true; i++)
				snapSettings(rs, params, card.getCardComponent(i));
		} catch (IllegalArgumentException e) {}
	}

	//------------------------------------------------------------------------------------
	@Override
	protected void setMuiDisable(CameraState state)
	{
				
		// Every input needs an open or offline channel. Some also need a state value: the
		// data-width list needs space 98, red/blue gain need white balance 109, exposure needs
		// trigger mode 110 or 115, and the partial-scan inputs need scan mode 112.
		CISVCCF32S29State cisState = (CISVCCF32S29State)state;
		
		boolean chOpenOrOffline = isChannelOpenOrOffline();
		isChannelOpen();

		lst_trigPolarity.setActive(chOpenOrOffline, 0);
		lst_trigMode.setActive(chOpenOrOffline, 0);
		lst_scanMode.setActive(chOpenOrOffline, 0);
		lst_trigPort.setActive(chOpenOrOffline, 0);
		lst_whiteBalance.setActive(chOpenOrOffline, 0);
		lst_data.setActive(chOpenOrOffline && (cisState.space == 98), 0);
		lst_bit8.setActive(chOpenOrOffline, 0);
		lst_WEN.setActive(chOpenOrOffline, 0);
		lst_gamma.setActive(chOpenOrOffline, 0);
		lst_aperture.setActive(chOpenOrOffline, 0);
		lst_HDIO.setActive(chOpenOrOffline, 0);
		lst_space.setActive(chOpenOrOffline, 0);		
		lst_invert.setActive(chOpenOrOffline, 0);
		
		ni_gain.setActive(chOpenOrOffline, 0);		
		ni_rgain.setActive(chOpenOrOffline && (cisState.whiteBalance == 109), 0);
		ni_bgain.setActive(chOpenOrOffline && (cisState.whiteBalance == 109), 0);
		
		ni_exposure.setActive(chOpenOrOffline && (cisState.trigMode == 110  || cisState.trigMode == 115), 0);
		
		ni_aoiHeight.setActive(chOpenOrOffline && (cisState.scanMode == 112), 0);
		ni_aoiTop.setActive(chOpenOrOffline && (cisState.scanMode == 112), 0);
		lst_psBlank.setActive(chOpenOrOffline && (cisState.scanMode == 112), 0);		
		try {
			// Keeps the exposure box in step with the card shown: hidden on "Port", visible on any
			// other card.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {}
		super.setMuiDisable(cisState);
	}

	//------------------------------------------------------------------------------------
	@Override
	protected void setStateConstraints(Object source, CameraState state)
	{
		// Settles the conflict between color space 99 and 10-bit data in favor of whichever input
		// changed. With source lst_space the data width drops to 8; with lst_data the space
		// becomes 98; with a null source both assignments run, giving 8 and 98.
		CISVCCF32S29State cisState = (CISVCCF32S29State)state;
				
		if (cisState.space == 99 && cisState.data == 10) {
			if (source == null || source == lst_space) cisState.data = 8;
			if (source == null || source == lst_data) cisState.space = 98;			
		}

		// Two passes: on the first, only the correction tied to the input being edited runs; on
		// the second (i > 0) both run, so any remaining overflow is forced back in.
		for (int i=0; i<2; i++) {

			// Integer division truncates, so values snap down to a multiple of 3, e.g. 500 becomes
			// 498, before being clamped to the same ranges the inputs use.
			cisState.aoiHeight = 3*(cisState.aoiHeight/3);
			cisState.aoiTop = 3*(cisState.aoiTop/3);
			cisState.aoiHeight = Math.max((255), Math.min((681), cisState.aoiHeight));
			// 3 * (1024 / 3) is 3 * 341 = 1023, the limit on top + height.
			int vsize = 3*(1024/3); 
			cisState.aoiTop = Math.max(0, Math.min(774,cisState.aoiTop));
			

			// Editing the top shrinks the height. Example: top 600 and height 600 sum to 1200,
			// over 1023, so height becomes 423 and the sum is exactly 1023, which passes the next
			// check.
			if ((source == ni_aoiTop || i > 0)
				&& (cisState.aoiTop + cisState.aoiHeight) > vsize) {
				cisState.aoiHeight = vsize - cisState.aoiTop;
				cisState.aoiHeight = Math.max((255), Math.min((681), cisState.aoiHeight));
			}
			
			// Editing the height moves the top instead, using 774 rather than vsize. Example: top
			// 600 and height 600 give top = 774 - 600 = 174.
			if ((source == ni_aoiHeight || i > 0)
				&& (cisState.aoiTop + cisState.aoiHeight) > vsize) 
				{
					cisState.aoiTop = 774 - cisState.aoiHeight;
					cisState.aoiTop = Math.max((0), Math.min((774), cisState.aoiTop));
				}
		}
		super.setStateConstraints(source, cisState);
	}

	//------------------------------------------------------------------------------------
	@Override
	protected void setMuiConstraints(Object source, CameraState state)
	{
		CISVCCF32S29State cisState = (CISVCCF32S29State) state;

		// The exposure range depends only on scan mode, partial-scan height and model, so it is
		// recomputed only for those sources or when source is null.
		if (source == null || source == lst_scanMode 
			|| source == ni_aoiHeight || source == ni_aoiTop) {
			
			double max = 0;
			double min = 0;
			
			if (cisState.scanMode == 110)
			{
				if(isVCCF32S29|isVCCG32S29)
				{
					// Normal scan on S29 models gives max = 0.01243 + 1067 * 0.02486 = 26.53805
					// and min = 0.01243; S11 models give max 29.65515 and min 0.01389. If no model
					// flag is set, both stay 0.
					max = 0.01243 + (1067 - 0) * 0.02486;
					min = 0.01243 + (1067 - 1067) * 0.02486;
				}	
				if(isVCCG32S11|isVCCF32S11)
				{
					max = 0.01389 + (1067 - 0) * 0.02778;
					min = 0.01389 + (1067 - 1067) * 0.02778;	
				}
									
			}
			else
			{
				// The partial-scan line count grows by 2 for each 3-line step of height: 255 gives
				// 548, and 681 gives 548 + 2 * 142 = 832. On S29 models a height of 255 allows up
				// to 0.01243 + 547 * 0.02486 = 13.61085.
				int vsize = 548 + 2 * ((cisState.aoiHeight - 255)/3);
				if(isVCCF32S29|isVCCG32S29)
				{
					max = 0.01243 + (vsize - 1 - 0) * 0.02486;
					min = 0.01243 + (vsize - 1 - (vsize - 1)) * 0.02486;
				}	
				if(isVCCG32S11|isVCCF32S11)
				{
					max = 0.01389 + (vsize - 1 - 0) * 0.02778;
					min = 0.01389 + (vsize - 1 - (vsize - 1)) * 0.02778;	
				}	
				
			}
			
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(min, max));	
			// Pulls the stored exposure into the new range so that the next upload cannot compute
			// a register value outside 0 to vsize - 1.
			cisState.exposure =
				Math.min(max, Math.max(min, cisState.exposure));	
		}

		super.setMuiConstraints(source, state);
	}

	//------------------------------------------------------------------------------------
	@Override
	protected void camInit(OutputStream out, boolean power)
		throws SerialControlException
	{
 		// Writes value 1 to register 000 before the superclass's own initialization runs.
 		send(out, "000", 1);
		super.camInit(out, power);
	}

	//------------------------------------------------------------------------------------
	@Override
	protected void getMuiInput(CameraState state, Object source)
	{
		// The casts rely on the var types created in the constructor: RefDblVar for exposure and
		// gain, RefIntVar for the other numeric inputs.
		CISVCCF32S29State cisState = (CISVCCF32S29State)state;
		
		cisState.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		cisState.gain = ((RefDbl)ni_gain.getTheVar()).get();
		cisState.rgain = ((RefInt)ni_rgain.getTheVar()).get();
		cisState.bgain = ((RefInt)ni_bgain.getTheVar()).get();
		cisState.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		cisState.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
		cisState.psBlank = lst_psBlank.getTheVar().get();
		cisState.data = lst_data.getTheVar().get();
		cisState.bit8 = lst_bit8.getTheVar().get();
		cisState.WEN = lst_WEN.getTheVar().get();
		cisState.gamma = lst_gamma.getTheVar().get();
		cisState.aperture = lst_aperture.getTheVar().get();
		cisState.HDIO = lst_HDIO.getTheVar().get();
		cisState.space = lst_space.getTheVar().get();
		cisState.invert = lst_invert.getTheVar().get();
		cisState.trigPolarity = lst_trigPolarity.getTheVar().get();
		cisState.trigMode = lst_trigMode.getTheVar().get();
		cisState.trigPort = lst_trigPort.getTheVar().get();
		cisState.whiteBalance = lst_whiteBalance.getTheVar().get();
		cisState.scanMode = lst_scanMode.getTheVar().get();
		super.getMuiInput(state, source);
	}

	//------------------------------------------------------------------------------------
	@Override
	protected void setMuiInput(CameraState state)
	{
		// Mirror of getMuiInput: pushes every state field back into its widget before the
		// superclass handles its own fields.
		CISVCCF32S29State cisState = (CISVCCF32S29State)state;
		
		//state... -> GUI
		
		ni_gain.updateVar(cisState.gain);
		ni_rgain.updateVar(cisState.rgain);
		ni_bgain.updateVar(cisState.bgain);
		ni_aoiHeight.updateVar(cisState.aoiHeight);
		ni_aoiTop.updateVar(cisState.aoiTop);
		lst_psBlank.updateVar(cisState.psBlank);
		lst_data.updateVar(cisState.data);
		lst_bit8.updateVar(cisState.bit8);
		lst_WEN.updateVar(cisState.WEN);
		lst_gamma.updateVar(cisState.gamma);
		lst_aperture.updateVar(cisState.aperture);
		lst_HDIO.updateVar(cisState.HDIO);
		lst_space.updateVar(cisState.space);
		lst_invert.updateVar(cisState.invert);
		
		ni_exposure.updateVar(cisState.exposure);
		lst_trigPolarity.updateVar(cisState.trigPolarity);
		lst_trigMode.updateVar(cisState.trigMode);
		lst_trigPort.updateVar(cisState.trigPort);
		lst_whiteBalance.updateVar(cisState.whiteBalance);
		lst_scanMode.updateVar(cisState.scanMode);


		/* state -> GUI */
		super.setMuiInput(cisState);
	}

	//------------------------------------------------------------------------------------
	@Override
	protected void camReset(boolean hard)
	throws SerialControlException
	{
		// Sends three 14-character lines of zeroes with a register W prefix, 50 ms apart, then
		// waits 100 ms and clears everything received, so that replies to these lines cannot be
		// taken as the reply to a later command.
		for (int i = 0; i < 3; i++) {
    		String string = "000" + "000" + "W000" + "000" + "\r";
    	   	rs232.xmt(StringX.getLowBytes(string));
    	   	
			logXmt("\r");
			rs232.sleep(50);
		}
		rs232.sleep(100);
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		
		super.camReset(hard);
	}
	

	
	//------------------------------------------------------------------------------------
	// Upload the state.
	// CAUTION, if the old state is null then assume totally different state.
	//
	@Override
	protected int camUploadState(OutputStream out, CameraState cmstate, CameraState oldmstate)
	throws SerialControlException
	{
		// Each block sends only when its fields differ from oldstate, so a null oldstate sends
		// everything. The order of blocks is the order the camera receives commands.
		CISVCCF32S29State state = (CISVCCF32S29State)cmstate;
		CISVCCF32S29State oldstate = (CISVCCF32S29State)oldmstate;
		
		
		if(oldstate == null || state.gain != oldstate.gain)
		{	
			// Register 001 is set to 4 before the fine value goes to 008; camDownloadState reads
			// 008 only when 001 reads back 4. The same endpoints appear in camDownloadState's
			// interpolateXtoY, so the two conversions must be changed together.
			send(out,"001",4);
			
			if(isVCCF32S29|isVCCG32S29) 
			send(out,"008",IntX.round(MathX.interpolateYtoX(state.gain, 0, 255, -1, 12)));
			if(isVCCG32S11|isVCCF32S11) 
			send(out,"008",IntX.round(MathX.interpolateYtoX(state.gain, 0, 255, -3, 12)));
		}
		
		if(oldstate == null || state.data != oldstate.data)
		send(out,"013",(state.data == 10) ? 1 : 0);
		
		if(oldstate == null || state.bit8 != oldstate.bit8)
		send(out,"021",(9 - state.bit8));
				
		if(oldstate == null || state.gamma != oldstate.gamma)
		send(out,"014",(state.gamma == 100) ? 0 : 1);
		
		if(oldstate == null || state.invert != oldstate.invert)
		send(out,"056",(state.invert == 1) ? 1 : 0);
		
		// aoiTop is among the triggers even though only aoiHeight enters the calculation; a change
		// of scan mode or height changes vsize and so the register value.
		if(oldstate == null || state.exposure != oldstate.exposure || 
		state.scanMode != oldstate.scanMode || 
		state.aoiHeight != oldstate.aoiHeight || 
		state.aoiTop != oldstate.aoiTop) 
		{
			// Register 002 is set to 16 first; camDownloadState decodes 009/010 only when 002
			// reads back 16.
			send(out,"002",16);
			
			int value = 0;
			
			if(state.scanMode == 110)
			{
				// Normal scan inverts the range used in setMuiConstraints: exposure 0.01243 gives
				// 1067 - 0 = 1067, and 26.53805 gives 1067 - 1067 = 0. Math.max stops values below
				// 0.
				if(isVCCF32S29|isVCCG32S29) value = Math.max(0, 1067 - IntX.round((state.exposure - 0.01243)/0.02486));
				if(isVCCG32S11|isVCCF32S11) value = Math.max(0, 1067 - IntX.round((state.exposure - 0.01389)/0.02778));
			}
			else
			{
				int vsize = 548 + 2 * ((state.aoiHeight - 255)/3);
				
				if(isVCCF32S29|isVCCG32S29) value = Math.max(0, (vsize - 1) - IntX.round((state.exposure - 0.01243)/0.02486));
				if(isVCCG32S11|isVCCF32S11) value = Math.max(0, (vsize - 1) - IntX.round((state.exposure - 0.01389)/0.02778));
			}
			// Splitting into high and low bytes keeps each value within the three digits send1
			// formats. Example: 1067 gives 1067 >> 8 = 4 on 009 and 1067 & 0xff = 43 on 010.
			send(out,"009",(value>>8));
			send(out,"010",(value & 0xff));
		}		
		
		if(oldstate == null || state.psBlank != oldstate.psBlank)
		send(out,"057",state.psBlank);
		
		if(oldstate == null || state.trigPolarity != oldstate.trigPolarity)
		send(out,"011",(state.trigPolarity == 112) ? 0 : 1);
		
		if(oldstate == null || state.trigMode != oldstate.trigMode)
		send(out,"004",(state.trigMode == 110) ? 0 : ((state.trigMode == 115) ? 1 : 
		((state.trigMode == 112) ? 2 : 3) ));
		
		if(oldstate == null || state.trigPort != oldstate.trigPort)
		send(out,"012",(state.trigPort == 99) ? 0 : 1);

		if(oldstate == null || state.scanMode != oldstate.scanMode || 
		state.aoiHeight != oldstate.aoiHeight || 
		state.aoiTop != oldstate.aoiTop)
		{
			// Register 005 is always resent with the scan mode; the height and top registers
			// follow only in partial mode, using the encodings described at their inputs.
			send(out,"005",(state.scanMode == 110) ? 0 : 1);
			
			if(state.scanMode == 112)
			{
				int value = (state.aoiHeight - 255)/3;
				send(out,"048",(value>>8));
				send(out,"049",(value & 0xff));
				
				value = state.aoiTop/3;
				send(out,"050",(value>>8));	
				send(out,"051",(value & 0xff));
			}
		}
				
		// Only F models send white balance. A white-balance value with no case for the model sends
		// nothing. Each 003 write passes a 2000 ms timeout, which send1 uses when it exceeds
		// state.timeout.
		if(isVCCF32S29|isVCCF32S11)
		{
			if(oldstate == null || state.rgain != oldstate.rgain 
			|| state.bgain != oldstate.bgain
			|| state.whiteBalance != oldstate.whiteBalance)			
			{
				if(isVCCF32S29)
				{
				// F32S29 maps the presets 2600, 3200, 5600 and 9000 to 0 to 3 and manual to 4;
				// manual also writes the red and blue gains after 003.
				switch (state.whiteBalance) 
				{
					case 109: 
					send(out,"003",4,2000); 
					send(out,"006",state.rgain);
					send(out,"007",state.bgain);
					break;
					case 2600: 
					send(out,"003",0,2000); 
					break;
					case 3200: 
					send(out,"003",1,2000); 
					break;
					case 5600: 
					send(out,"003",2,2000); 
					break;
					case 9000: 
					send(out,"003",3,2000); 
					break;
				}
				}
				if(isVCCF32S11)
				{
				// F32S11 uses codes 2 and 3 for its two presets, which matches how
				// camDownloadState decodes register 003 for this model.
				switch (state.whiteBalance) 
				{
					case 109: 
					send(out,"003",4,2000); 
					send(out,"006",state.rgain);
					send(out,"007",state.bgain);
					break;
					case 3200: 
					send(out,"003",2,2000); 
					break;
					case 9000: 
					send(out,"003",3,2000); 
					break;
				}
				}
			}
		}
		
		if(oldstate == null || state.HDIO != oldstate.HDIO)
		send(out,"020",(state.HDIO == 111) ? 0 : 1);
		
		if(oldstate == null || state.WEN != oldstate.WEN)
		send(out,"055",state.WEN);
		
		if((isVCCG32S29|isVCCG32S11) && (oldstate == null || state.aperture != oldstate.aperture))
		send(out,"016",state.aperture);
		
		if(isVCCF32S29  && (oldstate == null || state.space != oldstate.space))
		send(out,"018",(state.space == 99) ? 1 : 0);
				
				
		return super.camUploadState(out, state , oldstate);
	}

	//------------------------------------------------------------------------------------
	protected void send(OutputStream out, String s1, int val)
	throws SerialControlException 
	{
		// A timeout of 0 leaves state.timeout alone in control, because send1 waits for the larger
		// of the two.
		send(out,s1,val,0);
	}

	//------------------------------------------------------------------------------------
	private void send(OutputStream out, String s1, int val, int timeout) 
	throws SerialControlException
	{

		// Retries happen only on the live port (out == null). Streamed writes fail straight
		// through to the code check.
		for (int retry = state.retries;;) {
			try {
			send1(out, s1, val, timeout); break;	// success!!
			} catch (SerialControlException e) {
				if (out == null // we're not parroting
					&& retry > 0) {	// and we have a retry...
					--retry;
					continue;
				}
				// Codes above -15 are logged and the command is skipped so the upload goes on. The
				// codes send1 itself raises (-15, -20, -22) are not above -15, so they are
				// rethrown once retries are spent.
				if (e.code > -15) {	  // if not catastrophic
					MuiSystem.theErrorLog.post(this, e);
					break;
				}
				throw e;
			}
		}
	}

	//------------------------------------------------------------------------------------
	protected void send1(OutputStream out, String s1, int val, int timeout)
		throws SerialControlException
	{
		
    	String sendVal = Integer.toString(val);
    	// Builds "000000W" + register + value zero-padded to three digits: register "009" with
    	// value 4 gives "000000W009004". Adding the CR makes 14 characters, which is the record
    	// size camUploadDataStream expects.
    	String sendReq = "000" + "000" + "W" + s1 + StringX.repeatedChars('0',Math.max(0,3-sendVal.length())) + sendVal;
		
		// With a stream, the command is only written out and no reply is awaited; IO failures
		// become code -22.
		if (out != null) {

			byte[] bytes;
			try {
				bytes = StringX.getLowBytes(sendReq+"\r");
				out.write(bytes);
			} catch (IOException e) {
				throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
			return;
		}

		// Drops stale input first so that the reply examined below belongs to this command.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();

		rs232.xmt(StringX.getLowBytes(sendReq+"\r"));
		logXmt(sendReq + "\r");
		String retString;
		byte[] retBytes = null;
		long time = System.currentTimeMillis();
		// Waits until a CR arrives or the timeout passes. It polls every 10 ms during the first
		// 100 ms and every 25 ms after that, and tickles the status panel so it shows activity.
		while (time + Math.max(state.timeout, timeout)
			> System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasCR()) break;

			rs232.sleep (System.currentTimeMillis()-time < 100 ? 10 : 25);
			if(pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) 
		throw new SerialControlException(-20, 
		errorMessage(SerialControlException.mesgNoResponse, sendReq));
		else {
			// Only the first queued element is taken as the reply; anything after it stays queued
			// until the next command clears the queue.
			retBytes = rs232.rcvQueueElementAt(0);
			logRcv(retBytes);
			rs232.rcvQueueRemoveElementAt(0);
		}

		retString = new String(retBytes);
		
		// An acknowledgement must be 14 characters, end with CR and have 'C' at index 6; anything
		// else raises code -15.
		if (!retString.endsWith("\r")
			|| retString.length() != "000000C005100\r".length()
			|| retString.charAt(6) != 'C')
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, sendReq, retString));
	}

									

	//------------------------------------------------------------------------------------
	@Override
	protected void camDownloadState(CameraState newstate)
		throws SerialControlException
	{
		// Each switch has no default, so an unexpected register value leaves that field as it was.
		// Fields are read in dependency order: scan mode and partial-scan height come before
		// exposure, because the exposure decode uses both.
		CISVCCF32S29State state = (CISVCCF32S29State)newstate;

				
		// Codes 0 to 3 are fixed gain steps. Code 4 means a fine value in register 008, mapped
		// with the same endpoints camUploadState uses.
		switch (query("001")) 
		{
			case 0: 
			if(isVCCF32S29|isVCCG32S29) state.gain = -1.0; 
			if(isVCCG32S11|isVCCF32S11) state.gain = -3.0; 
			break;
			case 1: state.gain =  0.0; break;
			case 2: state.gain =  6.0; break;
			case 3: state.gain = 12.0; break;		
			case 4: 
			if(isVCCF32S29|isVCCG32S29) 
			state.gain =  MathX.interpolateXtoY(query("008"), 0, 255, -1, 12); 
			if(isVCCG32S11|isVCCF32S11) 
			state.gain =  MathX.interpolateXtoY(query("008"), 0, 255, -3, 12); 
			break;
		}

		switch (query("005")) 
		{
			case 0: state.scanMode = 110;  
			break;
			case 1: state.scanMode = 112; 
			break;
		}

		switch (query("004")) 
		{
			case 0: state.trigMode = 110;  break;
			case 1: state.trigMode = 115;  break;
			case 2: state.trigMode = 112; break;
			case 3: state.trigMode = 'S'; break;
		}

		switch (query("011")) 
		{
			case 0: state.trigPolarity = 112;  break;
			case 1: state.trigPolarity = 110; break;
		}

		switch (query("012")) 
		{
			case 0: state.trigPort = 99;  break;
			case 1: state.trigPort = 12; break;
		}
				
		switch (query("013")) 
		{
			case 0: state.data = 8;  break;
			case 1: state.data = 10; break;
		}		
		
		// Inverse of the upload encoding: a register value of 0 gives 9 ("Bits 9-2").
		state.bit8 = 9 - query("021");
				
		switch (query("014")) 
		{
			case 0: state.gamma = 100;  break;
			case 1: state.gamma = 45; break;
		}
		
		switch (query("056"))
		{
			case 0: state.invert = 0;  break;
			case 1: state.invert = 1; break;
		}	
					
		if(isVCCF32S29)
		{
		switch (query("003")) 
		{
			case 0: state.whiteBalance = 2600; break;
			case 1: state.whiteBalance = 3200; break;
			case 2: state.whiteBalance = 5600; break;
			case 3: state.whiteBalance = 9000; break;
			case 4: state.whiteBalance = 109;
				state.rgain = query("006"); 
				state.bgain = query("007"); 	
			break;
		}
		}
		if(isVCCF32S11)
		{
		// For F32S11, codes 0 and 1 have no case, so the stored white balance is kept when the
		// camera reports them.
		switch (query("003")) 
		{
			case 2: state.whiteBalance = 3200; break;
			case 3: state.whiteBalance = 9000; break;
			case 4: state.whiteBalance = 109;
				state.rgain = query("006"); 
				state.bgain = query("007"); 	
			break;
		}
		}
		
		switch (query("020")) 
		{
			case 0: state.HDIO = 111;  break;
			case 1: state.HDIO = 105; break;
		}


		state.WEN = query("055"); 
		
		if((isVCCG32S29|isVCCG32S11)) 
		{
		state.aperture = query("016"); 
		}
		if(isVCCF32S29 ) 
		{
		switch (query("018")) 
		{
			case 0: state.space = 98;  break;
			case 1: state.space = 99; break;
		}
		}


		// Height and top registers are read only in partial mode; in normal mode the previous
		// values are kept. Example: high byte 0, low byte 142 gives 255 + 142 * 3 = 681.
		if(state.scanMode == 112) 
		{
		int lsb, msb;
		
		lsb = query("049");
		msb = query("048");
		
		state.aoiHeight =  (msb << 8) | lsb;	
		state.aoiHeight = 255 + state.aoiHeight * 3;
		
		lsb = query("051");
		msb = query("050");
		
		state.aoiTop =  (msb << 8) | lsb;
		state.aoiTop = state.aoiTop * 3;	

		}
								
		
		if(isVCCF32S29|isVCCG32S29) 
		{		
		// Codes 0 to 7 are fixed exposures; only code 0 on S29 models differs between normal
		// (1000/38) and partial (1000/73) scan. Code 16 reads 009/010 and inverts the upload
		// formula, so 1067 in normal scan gives 0.01243.
		switch (query("002")) 
		{
			case 0: state.exposure =  ((state.scanMode == 110) ? (1000.0/38.0) : (1000.0/73.0)); break;
			case 1: state.exposure =  ((state.scanMode == 110) ? (1000.0/76.0) : (1000.0/76.0)); break;
			case 2: state.exposure =  ((state.scanMode == 110) ? (1000.0/114.0) : (1000.0/114.0)); break;
			case 3: state.exposure =  ((state.scanMode == 110) ? (1000.0/152.0) : (1000.0/152.0)); break;
			case 4: state.exposure =  ((state.scanMode == 110) ? 2 : 2); break;
			case 5: state.exposure =  ((state.scanMode == 110) ? 1 : 1); break;
			case 6: state.exposure =  ((state.scanMode == 110) ?.2 : .2); break;
			case 7: state.exposure =  ((state.scanMode == 110) ? 0.1 : 0.1); break;
			case 16: 
				int lsb, msb;
				
				lsb = query("010");
				msb = query("009");
				
				if(state.scanMode == 110)
				state.exposure =  0.01243 + (1067 - ((msb << 8) | lsb)) * 0.02486;
				else
				{
				int vsize = 548 + 2 * ((state.aoiHeight - 255)/3);
				state.exposure =  0.01243 + (vsize - 1 - ((msb << 8) | lsb)) * 0.02486;
				}	
				break;
		}
		}

		if(isVCCG32S11|isVCCF32S11) 
		{		
		switch (query("002")) 
		{
			case 0: state.exposure =  ((state.scanMode == 110) ? (1000.0/34.0) : (1000.0/34.0)); break;
			case 1: state.exposure =  ((state.scanMode == 110) ? (1000.0/68.0) : (1000.0/68.0)); break;
			case 2: state.exposure =  ((state.scanMode == 110) ? (1000.0/102.0) : (1000.0/102.0)); break;
			case 3: state.exposure =  ((state.scanMode == 110) ? (1000.0/136.0) : (1000.0/136.0)); break;
			case 4: state.exposure =  ((state.scanMode == 110) ? 2 : 2); break;
			case 5: state.exposure =  ((state.scanMode == 110) ? 1 : 1); break;
			case 6: state.exposure =  ((state.scanMode == 110) ?.2 : .2); break;
			case 7: state.exposure =  ((state.scanMode == 110) ? 0.1 : 0.1); break;
			case 16: 
				int lsb, msb;
				
				lsb = query("010");
				msb = query("009");
				
				if(state.scanMode == 110)
				state.exposure =  0.01389 + (1067 - ((msb << 8) | lsb)) * 0.02778;
				else
				{
				int vsize = 548 + 2 * ((state.aoiHeight - 255)/3);
				state.exposure =  0.01389 + (vsize - 1 - ((msb << 8) | lsb)) * 0.02778;
				}
				break;
		}
		
		}
						
		// The blanking value is stored unchanged.
		state.psBlank = query("057");

	super.camDownloadState(state);
	}
	//------------------------------------------------------------------------------------
	//
	private int query(String t1)
	throws SerialControlException
	{
		// Unlike send, query retries whether or not a stream is in use, and rethrows every failure
		// once retries are spent.
		for (int retry = state.retries;;) {
			try {
				return (query1(t1));
			} catch (SerialControlException e) {
				if (retry > 0) {
					--retry;
					continue;
				}
				throw e;
			}
		}
	}

	//------------------------------------------------------------------------------------
	// Assumes leading zeroes, and that a good response ends in three digits.
	//
	protected int query1(String t1)
		throws SerialControlException
	{
		
		// A read uses the same 13-character frame as a write, with R in place of W and a value
		// field of 000.
		String sendReq = "000" + "000" + "R" + t1 + "000";
	
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(sendReq+"\r"));
		logXmt(sendReq + "\r");

		String retString;
		byte[] retBytes = null;
		long time = System.currentTimeMillis();
		// Uses state.timeout alone; unlike send1 there is no per-call timeout.
		while (time + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasCR()) break;

			rs232.sleep (System.currentTimeMillis()-time < 100 ? 10 : 25);
			if(pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) 
		throw new SerialControlException(-20, 
		errorMessage(SerialControlException.mesgNoResponse, sendReq));
		else {
			retBytes = rs232.rcvQueueElementAt(0);
			logRcv(retBytes);
			rs232.rcvQueueRemoveElementAt(0);
		}

		retString = new String(retBytes);

		if (retString.endsWith("\r")
			&& retString.length() == "000000C005100\r".length()
			&& retString.charAt(6) == 'C') {
			try {		// check the last three digits before the CR
				// The value is the three characters at indices 10 to 12. In the template
				// "000000C005100\r" they are "100", giving 100; non-digits fall through to the -15
				// exception.
				return (Integer.parseInt(retString.substring(10, 13)));
			} catch (NumberFormatException e) {}
		}
		throw new SerialControlException(-15,
			errorMessage(SerialControlException.mesgBadResponse, sendReq, retString));
	}
		

	

	//------------------------------------------------------------------------------------
	// Parrot the serial commands we sent.
	//
	@Override
	protected boolean camUploadDataStream(byte[] rdblk)
		throws SerialControlException
	{
		// Walks the buffer in fixed 14-byte records and replays register bytes 7 to 9 with value
		// bytes 10 to 12 on the live port through send, so each command gets retries. Records not
		// ending in CR, and a trailing partial record, are skipped; there is no resync after a
		// misaligned record.
		for (int i = 0; i <= rdblk.length-14; i += 14)
			if (rdblk[i+13] == '\r') {
				try {
					send(null, new String(rdblk, i+7, 3),
						Integer.parseInt(new String(rdblk, i+10, 3)));
				} catch (NumberFormatException e) {}
			}

		return (true);
	}

	//------------------------------------------------------------------------------------
	@Override
	public void muiAction(Object source, Object req, Object arg)
	{
		// Switching cards only updates which inputs are enabled and the exposure flip; it does not
		// read widgets or send anything.
		if (source == card) {
			setMuiDisable(state);
			return;
		}
		if (source instanceof MuiInput)
			getMuiInput(source);
		muiAction1(source, req);
	}
	//------------------------------------------------------------------------------------
	@Override
	public void muiAction1(Object source, Object req)
	{
		super.muiAction1(source, req);
	}



	//------------------------------------------------------------------------------------
	public void setState(CISVCCF32S29State newstate)
	{
		// Does nothing when the states are already equal. Otherwise it calls copy with the new
		// state and the live state, then passes the live state object, not newstate, to
		// setCameraState.
		if (state.equals(newstate)) return;
		newstate.copy(newstate,(CISVCCF32S29State)state);
		super.setCameraState(state);
	}

	//------------------------------------------------------------------------------------
	public CISVCCF32S29State getState() {
		// Returns the result of clone() rather than the live state field.
		return ((CISVCCF32S29State)state.clone());
	}


}
//----------------------------------------------------------------------------------------
