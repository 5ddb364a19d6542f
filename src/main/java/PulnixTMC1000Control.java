/*
 * Builds a settings panel for a serial-controlled camera and translates between its widgets, a
 * PulnixTMC1000State and one-byte serial commands. Each widget is bound to a state field and laid
 * out on a tabbed card. getMuiInput copies widget values into the state, setMuiInput pushes state
 * values back into the widgets, and setMuiDisable enables controls from the port status and the
 * chosen modes. camUploadState sends only the changed groups as command/value byte pairs and then
 * re-sends the page byte. camDownloadState reads each register back with one-byte queries, and
 * send and query retry failed attempts up to state.retries times.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class PulnixTMC1000Control extends CameraControlRS232
{
	/**
	 * Card order matters: harvestCameraSettings walks components by index starting at 1, so the
	 * Port card must stay first, at index 0.
	 */
	MuiCard card;
	MuiListInput lst_panelOverride;
	MuiNumInput ni_vcaGain;
	MuiNumInput ni_adcOffset;
	MuiNumInput ni_adcRefTop;
	MuiNumInput ni_edgeEnhanceLevel;
	MuiListInput lst_edgeEnhanceMode;
	MuiListInput lst_wbMode;
	MuiNumInput ni_wbRedOffset;
	MuiNumInput ni_wbBlueOffset;
	/**
	 * Index 0 is blue, 1 green and 2 red, matching the labels below and the write commands 91, 92
	 * and 93.
	 */
	MuiNumInput ni_blackLevel[] = new MuiNumInput[3];
	MuiListInput lst_gamma;
	MuiListInput lst_shutterMode;
	MuiListInput lst_shutterSpeed;
	MuiNumInput ni_exposure;

	// exposure per shutter count step
	final double H = 1.0 / 15.75;

	public PulnixTMC1000Control
	(
		MuiInputee	inputee,
		PulnixTMC1000State state,
		SerialControlParms parms,
		String		emulatorId,
		String		portName,
		SerialControl serialControl,
		int			flags
	)
	{
		// The superclass is built first, so pck_rs232parm, lst_ctrlmode, ni_retries, dox_page and
		// the other inherited members used below exist by the time they are configured.
		super(inputee, state, emulatorId, parms, 14527, "", serialControl);

		// These values overwrite whatever the caller put in parms, and the parameter widget is
		// then loaded from them, so this camera always starts at 9600 baud, 8 bits, with flow
		// control 0.
		parms.baud		= 9600;
		parms.bits		= 8;
		parms.parity	= 110;
		parms.stopbits	= 10;
		parms.flow		= 0;

		pck_rs232parm.setParms(parms);

		MoiFrases f = new MoiFrases(getClass());

		String TIP_0 = "Identification, as reported by the camera.";
		String TIP_1 = "Status, as reported by the camera.";
		String TIP_4 = "See the Pulnix camera's manual for more information.";
		String TIP_5 = "Adjustment of the camera's operating mode.";

		// The four RAM banks use values 0 to 3; camPage and camUploadState add this value to the
		// page byte.
		dox_page = new MuiDoxInput(this, new RefIntVar(state.page), -1, true, 131072);
		dox_page.addItem(f, "RAM Bank 1", 0, true);
		dox_page.addItem(f, "RAM Bank 2", 1, true);
		dox_page.addItem(f, "RAM Bank 3", 2, true);
		dox_page.addItem(f, "RAM Bank 4", 3, true);
		for (int i=0;i<4;i++) dox_page.setTip(f, TIP_5+"  "+TIP_4, i);

		lst_panelOverride = new MuiListInput(this, new RefIntVar(state.panelOverride),
			f, "Rear Panel", MuiStyle.intWidth, true, 0);
		lst_panelOverride.addItem(f, "Override Off", 0);
		lst_panelOverride.addItem(f, "Override On", 1);
		lst_panelOverride.fixVar();
		lst_panelOverride.setTip(f, TIP_5 + "  " + TIP_4);

		ni_vcaGain =
			new MuiNumInput(this, f, "VCA Gain", null,
				new RefIntVar(state.vcaGain),
				new MoiConstraintLong(80,100),
				new MoiStrLong(10),
				new MoiIncDecLong(10),
				MuiStyle.intWidth, -1069481984);
		ni_vcaGain.setTip(f, TIP_5+"  "+TIP_4);

		ni_adcOffset = new MuiNumInput(this, f, "ADC Offset", null,
			new RefIntVar(state.adcOffset),
			new MoiConstraintLong(220,240),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, -1069481984);
		ni_adcOffset.setTip(f, TIP_5+"  "+TIP_4);

		ni_adcRefTop = new MuiNumInput(this, f, "ADC Ref. Top", null,
			new RefIntVar(state.adcRefTop),
			new MoiConstraintLong(0,255),
			new MoiStrLong(10),
			new MoiIncDecLong(10),
			MuiStyle.intWidth, -1069481984);
		ni_adcRefTop.setTip(f, TIP_5+"  "+TIP_4);

		ni_edgeEnhanceLevel = new MuiNumInput(this, f, "Edge Enhance Level", null,
			new RefIntVar(state.edgeEnhanceLevel),
			new MoiConstraintLong(0,3),
			new MoiStrLong(10),
			new MoiIncDecLong(10),
			MuiStyle.intWidth, -1069481984);
		ni_edgeEnhanceLevel.setTip(f, TIP_5+"  "+TIP_4);

		lst_edgeEnhanceMode = new MuiListInput(this, new RefIntVar(state.edgeEnhanceMode),
			f, "Edge Enhance Mode", MuiStyle.intWidth, true, 0);
		lst_edgeEnhanceMode.addItem(f, "Bypassed", 0);
		lst_edgeEnhanceMode.addItem(f, "Horz.", 1);
		lst_edgeEnhanceMode.addItem(f, "Vert.", 2);
		lst_edgeEnhanceMode.addItem(f, "Horz. & Vert.", 3);
		lst_edgeEnhanceMode.fixVar();
		lst_edgeEnhanceMode.setTip(f, TIP_5+"  "+TIP_4);

		// Item values are not in display order: "Int. - Hold" is 2 and "Ext. - Manual" is 1. The
		// value itself goes into the low two bits of command 70, and setMuiDisable keys the red
		// and blue offsets off value 1.
		lst_wbMode = new MuiListInput(this, new RefIntVar(state.wbMode),
			f, "White Balance Mode", MuiStyle.intWidth, true, 0);
		lst_wbMode.addItem(f, "Int. - Auto", 0);
		lst_wbMode.addItem(f, "Int. - Hold", 2);
		lst_wbMode.addItem(f, "Ext. - Manual", 1);
		lst_wbMode.fixVar();
		lst_wbMode.setTip(f, TIP_5+"  "+TIP_4);

		ni_wbRedOffset = new MuiNumInput(this, f, "WB Red Offset", null,
			new RefIntVar(state.wbRedOffset),
			new MoiConstraintLong(0,255),
			new MoiStrLong(10),
			new MoiIncDecLong(10),
			MuiStyle.intWidth, -1069481984);
		ni_wbRedOffset.setTip(f, TIP_5+"  "+TIP_4);

		ni_wbBlueOffset = new MuiNumInput(this, f, "WB Blue Offset", null,
			new RefIntVar(state.wbBlueOffset),
			new MoiConstraintLong(0,255),
			new MoiStrLong(10),
			new MoiIncDecLong(10),
			MuiStyle.intWidth, -1069481984);
		ni_wbBlueOffset.setTip(f, TIP_5+"  "+TIP_4);

		// The range -128..127 fits a signed byte, so camUploadState can cast it directly and
		// camDownloadState can read it back without masking.
		ni_blackLevel[0] = new MuiNumInput(this, f, "Blue Black Level", null,
			new RefIntVar(state.blackLevel[0]),
			new MoiConstraintLong(-128,127),
			new MoiStrLong(10),
			new MoiIncDecLong(10),
			MuiStyle.intWidth, -1069481984);

		ni_blackLevel[1] = new MuiNumInput(this, f, "Green Black Level", null,
			new RefIntVar(state.blackLevel[1]),
			new MoiConstraintLong(-128,127),
			new MoiStrLong(10),
			new MoiIncDecLong(10),
			MuiStyle.intWidth, -1069481984);

		ni_blackLevel[2] = new MuiNumInput(this, f, "Red Black Level", null,
			new RefIntVar(state.blackLevel[2]),
			new MoiConstraintLong(-128,127),
			new MoiStrLong(10),
			new MoiIncDecLong(10),
			MuiStyle.intWidth, -1069481984);

		ni_blackLevel[0].setTip(f, TIP_5+"  "+TIP_4);
		ni_blackLevel[1].setTip(f, TIP_5+"  "+TIP_4);
		ni_blackLevel[2].setTip(f, TIP_5+"  "+TIP_4);

		lst_gamma = new MuiListInput(this, new RefIntVar(state.gamma),
			f, "Gamma Correction", MuiStyle.intWidth, true, 0);
		lst_gamma.addItem(f, "1.0", 0);
		lst_gamma.addItem(f, "0.45", 1);
		lst_gamma.fixVar();
		lst_gamma.setTip(f, TIP_5 + "  " + TIP_4);

		lst_shutterMode = new MuiListInput(this, new RefIntVar(state.shutterMode),
			f, "Shutter Mode", MuiStyle.intWidth, true, 0);
		// The mode values are character codes, and the two direct modes use two-character codes
		// from IntX.CC. camUploadState and setMuiDisable compare against these same expressions,
		// so any change here must be made there too.
		lst_shutterMode.addItem(f, "Manual Shutter", 'M');
		lst_shutterMode.addItem(f, "Async Shutter", 'A');
		lst_shutterMode.addItem(f, "Async Pulse Width", 'P');
		lst_shutterMode.addItem(f, "Direct Manual",  IntX.CC('D', 'M'));
		lst_shutterMode.addItem(f, "Direct Async",   IntX.CC('D', 'A'));
		lst_shutterMode.fixVar();
		lst_shutterMode.setTip(f, TIP_5+"  "+TIP_4);

		// Each speed value must appear in shutterManual, and for async mode in shutterAsync, to be
		// encoded. 1/60 has no async code, so shutterAsync returns -1 and only the mode bits are
		// sent.
		lst_shutterSpeed = new MuiListInput(this, new RefIntVar(state.shutterSpeed),
			f, "Shutter Speed", MuiStyle.intWidth, true, 0);
		lst_shutterSpeed.addItem(f, "none",   0);
		lst_shutterSpeed.addItem(f, "1/60",  60);
		lst_shutterSpeed.addItem(f, "1/125",125);
		lst_shutterSpeed.addItem(f, "1/250",250);
		lst_shutterSpeed.addItem(f, "1/500",500);
		lst_shutterSpeed.addItem(f, "1/1000",1000);
		lst_shutterSpeed.addItem(f, "1/2000",2000);
		lst_shutterSpeed.addItem(f, "1/4000",4000);
		lst_shutterSpeed.addItem(f, "1/8000",8000);
		lst_shutterSpeed.addItem(f, "1/16000",16000);

		lst_shutterSpeed.fixVar();
		lst_shutterSpeed.setTip(f, TIP_5+"  "+TIP_4);

		// The range runs from one step (H) up to 66.5397 ms, which is 1048 × H, so
		// round(exposure/H) stays between 1 and 1048 for the direct-shutter encodings.
		ni_exposure = new MuiNumInput(this, f, "Direct Shutter", null,
			new RefDblVar(state.exposure),
			new MoiConstraintDblTime(H, 66.53968253968253, 'i', 1048),
			new MoiStrDblTime('f',3,MuiStyle.intWidth,7,2,2),
			new MoiIncDecDbl(10.0),
			MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(f, TIP_5+"  "+TIP_4);

		// Copies the values the widgets now hold into the state, so the state agrees with the
		// panel before anything is sent.
		getMuiInput(state, null);

		MuiPanel p;

		p = new MuiPanel(new GridBagLayout());
		final int cmask=GridBagConstraints.EAST;
		AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, cmask, pck_rs232parm);
		AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, cmask, lst_ctrlmode);
		AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, cmask, ni_retries);
		AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, cmask, lst_logging, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, cmask, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
		MuiPanel p_port = p;

		p = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_page);
		MuiPanel p_page = p;

		p = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_panelOverride);
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_shutterMode);
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_shutterSpeed);
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
		// The exposure field's scroll control goes on its own row beneath it, stretched
		// horizontally with zero insets.
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
		MuiPanel p_exp = p;

		p = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_blackLevel[0]);
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_blackLevel[1]);
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_blackLevel[2]);
		AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_vcaGain);
		AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_adcOffset);
		AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_adcRefTop);
		MuiPanel p_gain = p;

		p = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_gamma);
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_edgeEnhanceMode);
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_edgeEnhanceLevel);
		MuiPanel p_enhance = p;

		p = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_wbMode);
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_wbRedOffset);
		AwtX.gridBagAdd(p, 0 , GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_wbBlueOffset);
		MuiPanel p_white = p;

		p = new MuiPanel(new GridBagLayout());
		// The save and load buttons may be null, so each one is added only if present; the Misc
		// card below is added only when at least one exists.
		if (btn_save != null) AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null) AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_load);
		MuiPanel p_misc = p;

		card = new MuiCard(589824);
		card.addCard(f,"Port", "CamPort", p_port, "Communication");
		card.addCard(f, "Page", "CamPage", p_page, "Presets");
		card.addCard(f, "Gain", "CamGain", p_gain, "Gain & Offset");
		card.addCard(f, "Exp", "CamExp", p_exp, "Exposure & Mode");
		card.addCard(f, "White", "CamWhite", p_white, "White Balance");
		card.addCard(f, "Enhance", "CamEnhance", p_enhance, "Enhancements");
		if ((btn_save != null) || (btn_load != null))
			card.addCard(f,"Misc", "CamMisc", p_misc, "Miscellaneous");

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER, card);

		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

//+++++++++++++++++++++++++++++++
// show and tell
//+++++++++++++++++++++++++++++++

		if ((flags & NOSHOWANDTELL) == 0)
		{
			// Callers that pass NOSHOWANDTELL must call showAndTell themselves to set control
			// states and open the port.
			showAndTell();
		}
	}

///////////////////////////////////////////////////////////////////////////////
// show and tell
///////////////////////////////////////////////////////////////////////////////

	public void showAndTell()
	{
		// Sets which controls are active before the port is opened, so the panel reflects the
		// current channel state.
		setMuiDisable(state);

		rs232open(true);
		try
			{
			// After a successful open, or in offline mode, the view jumps from the Port card to
			// Gain. An IllegalArgumentException from the card calls is swallowed, leaving the
			// current card as it was.
			if ((isChannelOpenOrOffline()) && (card.getCurrentCardName().equals("Port")))
				card.setCard("Gain");
			}
		catch(IllegalArgumentException e2)
			{
			}
	}
	
///////////////////////////////////////////////////////////////////////////////
// overloads of hardware-specific methods
///////////////////////////////////////////////////////////////////////////////

	protected void harvestCameraSettings(RefString rs, Object[] params)
	{
		// Starts at 1 to skip the Port card. The loop has no bound of its own and ends only when
		// getCardComponent throws IllegalArgumentException past the last card, which the empty
		// catch treats as normal completion.
		int i = 1;
		try
			{
			for (;;) snapSettings(rs, params, card.getCardComponent(i++));
			}
		catch (IllegalArgumentException e)
			{
			}
	}

	protected void setStateConstraints(Object mui, CameraState target)
	{
		// The cast enforces that the target is this camera's state type; a different CameraState
		// throws ClassCastException before the superclass sees it.
		PulnixTMC1000State theTarget = (PulnixTMC1000State)target;
		super.setStateConstraints(mui, theTarget);
	}

	protected void setMuiConstraints(Object mui, CameraState target)
	{
		PulnixTMC1000State theTarget = (PulnixTMC1000State)target;
		super.setMuiConstraints(mui, theTarget);
	}

	protected void setMuiDisable(CameraState target)
	{
		PulnixTMC1000State sTarget = (PulnixTMC1000State)target;
		// A single enabled flag gates every control, and the mode checks below narrow it further
		// for dependent fields.
		boolean enabled = isChannelOpenOrOffline();
		isChannelOpen();

		dox_page.setActive(enabled, 0);
		lst_panelOverride.setActive(enabled, 0);
		ni_vcaGain.setActive(enabled, 0);
		ni_adcOffset.setActive(enabled, 0);
		ni_adcRefTop.setActive(enabled, 0);

		// The level is editable only when edge enhancement is not bypassed (mode 0).
		ni_edgeEnhanceLevel.setActive(enabled && (sTarget.edgeEnhanceMode != 0), 0);
		lst_edgeEnhanceMode.setActive(enabled, 0);

		lst_wbMode.setActive(enabled, 0);
		// The red and blue offsets are editable only in mode 1 ("Ext. - Manual"); in the internal
		// modes the values stay in the state but are greyed out.
		ni_wbRedOffset.setActive(enabled &&
			(sTarget.wbMode == 1), 0);
		ni_wbBlueOffset.setActive(enabled &&
			(sTarget.wbMode == 1), 0);

		ni_blackLevel[0].setActive(enabled, 0);
		ni_blackLevel[1].setActive(enabled, 0);
		ni_blackLevel[2].setActive(enabled, 0);

		lst_gamma.setActive(enabled, 0);

		lst_shutterMode.setActive(enabled, 0);

		// The preset speed list applies only to 'M' and 'A'. Pulse-width mode has a fixed code,
		// and the direct modes use ni_exposure instead.
		lst_shutterSpeed.setActive(
			enabled &&
			(sTarget.shutterMode != 'P') &&
			(sTarget.shutterMode != IntX.CC('D', 'M')) &&
			(sTarget.shutterMode != IntX.CC('D', 'A')), 0);

		ni_exposure.setActive(
			enabled &&
			((sTarget.shutterMode == IntX.CC('D', 'M')) ||
			(sTarget.shutterMode == IntX.CC('D', 'A'))), 0);

		super.setMuiDisable(sTarget);
	}

	protected void getMuiInput(CameraState target, Object curc)
	{
		// Reads every widget into the target before calling the superclass, so the superclass sees
		// the complete state. The number inputs are cast to RefInt or RefDbl to match the variable
		// types bound in the constructor.
		PulnixTMC1000State sTarget = (PulnixTMC1000State)target;

		sTarget.page		= dox_page.getTheVar().get();
		sTarget.panelOverride	= lst_panelOverride.getTheVar().get();

		sTarget.gamma		= lst_gamma.getTheVar().get();
		sTarget.shutterMode	= lst_shutterMode.getTheVar().get();
		sTarget.shutterSpeed	= lst_shutterSpeed.getTheVar().get();
		sTarget.edgeEnhanceMode	= lst_edgeEnhanceMode.getTheVar().get();
		sTarget.wbMode		= lst_wbMode.getTheVar().get();

		sTarget.vcaGain		= ((RefInt)ni_vcaGain.getTheVar()).get();
		sTarget.adcOffset	= ((RefInt)ni_adcOffset.getTheVar()).get();
		sTarget.adcRefTop	= ((RefInt)ni_adcRefTop.getTheVar()).get();
		sTarget.edgeEnhanceLevel= ((RefInt)ni_edgeEnhanceLevel.getTheVar()).get();
		sTarget.wbRedOffset	= ((RefInt)ni_wbRedOffset.getTheVar()).get();
		sTarget.wbBlueOffset	= ((RefInt)ni_wbBlueOffset.getTheVar()).get();
		sTarget.blackLevel[0]	= ((RefInt)ni_blackLevel[0].getTheVar()).get();
		sTarget.blackLevel[1]	= ((RefInt)ni_blackLevel[1].getTheVar()).get();
		sTarget.blackLevel[2]	= ((RefInt)ni_blackLevel[2].getTheVar()).get();
		sTarget.exposure	= ((RefDbl)ni_exposure.getTheVar()).get();

		super.getMuiInput(sTarget, curc);
	}

	protected void setMuiInput(CameraState target)
	{
		// Mirrors getMuiInput field for field. A field added to the state must be added to both
		// methods, or it will not round-trip between the panel and the state.
		PulnixTMC1000State sTarget = (PulnixTMC1000State)target;

		dox_page.updateVar(sTarget.page);
		lst_panelOverride.updateVar(sTarget.panelOverride);
		ni_vcaGain.updateVar(sTarget.vcaGain);
		ni_adcOffset.updateVar(sTarget.adcOffset);
		ni_adcRefTop.updateVar(sTarget.adcRefTop);
		ni_edgeEnhanceLevel.updateVar(sTarget.edgeEnhanceLevel);
		lst_edgeEnhanceMode.updateVar(sTarget.edgeEnhanceMode);
		lst_wbMode.updateVar(sTarget.wbMode);
		ni_wbRedOffset.updateVar(sTarget.wbRedOffset);
		ni_wbBlueOffset.updateVar(sTarget.wbBlueOffset);
		ni_blackLevel[0].updateVar(sTarget.blackLevel[0]);
		ni_blackLevel[1].updateVar(sTarget.blackLevel[1]);
		ni_blackLevel[2].updateVar(sTarget.blackLevel[2]);
		lst_gamma.updateVar(sTarget.gamma);
		lst_shutterMode.updateVar(sTarget.shutterMode);
		lst_shutterSpeed.updateVar(sTarget.shutterSpeed);
		ni_exposure.updateVar(sTarget.exposure);

		super.setMuiInput(target);
	}

	//--------------------------
	// outgoing state - page only
	//--------------------------

	protected void camPage(OutputStream os, CameraState target, int options)
	throws SerialControlException
	{
		PulnixTMC1000State sTarget = (PulnixTMC1000State)target;
		byte buf[] = new byte[1];
		// The byte is 160 plus the page (0 to 3), plus 8 when the rear-panel override is on. For
		// example, page 2 with the override on gives 160 + 2 + 8 = 170.
		buf[0] = (byte)(160 + sTarget.page +
			((sTarget.panelOverride == 1)?8:0));

		send(os, buf);
		// Waits 100 ms after the page byte before the superclass continues.
		rs232.sleep(100);

		super.camPage(os, sTarget, options);
	}

	//---------------------------------------
	// outgoing state - everything but port
	//---------------------------------------

	protected int camUploadState(OutputStream os, CameraState target, CameraState current)
	throws SerialControlException
	{
		PulnixTMC1000State sTarget = (PulnixTMC1000State)target;
		PulnixTMC1000State sCurrent = (PulnixTMC1000State)current;
		byte buf[];
		// Set when any group below is sent, so the page byte at the end is re-sent after any
		// change, not only after a change to the override.
		int uploaded = 0;

//::::::::::::::::::::::
// GAIN & OFFSET
//::::::::::::::::::::::
		if ((sCurrent == null) ||
			(sTarget.vcaGain	!= sCurrent.vcaGain) ||
			(sTarget.adcOffset	!= sCurrent.adcOffset) ||
			(sTarget.adcRefTop	!= sCurrent.adcRefTop))
		{
			uploaded = 1;
			buf = new byte[3*2];
			buf[0] = 65;		// VCA GAIN (reverse bits)
			// The value is bit-reversed before sending; camDownloadState reverses it again and
			// masks with 0xff to get back 0 to 255.
			buf[1] = ByteX.bitReverse((byte)sTarget.vcaGain);
			buf[2] = 66;		// ADC OFFSET (reverse bits)
			buf[3] = ByteX.bitReverse((byte)sTarget.adcOffset);
			buf[4] = 67;		// ADC REFERENCE TOP (reverse bits)
			buf[5] = ByteX.bitReverse((byte)sTarget.adcRefTop);
			send(os, buf);
		}

		if ((sCurrent == null) ||
			(sTarget.blackLevel[0] != sCurrent.blackLevel[0]) ||
			(sTarget.blackLevel[1] != sCurrent.blackLevel[1]) ||
			(sTarget.blackLevel[2] != sCurrent.blackLevel[2]))
		{
			uploaded = 1;
			buf = new byte[3*2];
			buf[0] = 91;
			buf[1] = (byte)(sTarget.blackLevel[0]);
			buf[2] = 92;
			buf[3] = (byte)(sTarget.blackLevel[1]);
			buf[4] = 93;
			buf[5] = (byte)(sTarget.blackLevel[2]);
			send(os, buf);
		}

//::::::::::::::::::::::
// EDGE ENHANCE & WHITE BALANCE
//::::::::::::::::::::::
		if ((sCurrent == null) ||
			(sTarget.edgeEnhanceMode != sCurrent.edgeEnhanceMode) ||
			(sTarget.edgeEnhanceLevel != sCurrent.edgeEnhanceLevel) ||
			(sTarget.wbMode != sCurrent.wbMode) ||
			(sTarget.wbRedOffset != sCurrent.wbRedOffset) ||
			(sTarget.wbBlueOffset != sCurrent.wbBlueOffset))
		{
			uploaded = 1;
			buf = new byte[3*2];
			buf[0] = 70;	// WB mode & edge enhance
			// Packs three fields into one byte: wbMode in bits 0-1, edge mode in bits 2-3, and 3
			// minus the level in bits 4-5. For example, wbMode 2, mode 3 and level 1 give 2 | 12 |
			// 32 = 46.
			buf[1] = (byte)(sTarget.wbMode |
				(sTarget.edgeEnhanceMode << 2) |
				((3-sTarget.edgeEnhanceLevel) << 4));
			buf[2] = 107;
			// The offsets are sent negated, and camDownloadState negates them again on read.
			buf[3] = (byte)(-sTarget.wbRedOffset);
			buf[4] = 106;
			buf[5] = (byte)(-sTarget.wbBlueOffset);
			send(os, buf);
		}

//::::::::::::::::::::::
// SHUTTER
//::::::::::::::::::::::

		if ((sCurrent == null) || (sTarget.shutterMode != sCurrent.shutterMode) ||
			(sTarget.shutterSpeed != sCurrent.shutterSpeed) ||
			(sTarget.exposure != sCurrent.exposure) ||
			(sTarget.gamma != sCurrent.gamma))
		{
			uploaded = 1;
			buf = new byte[1*2];
			byte extra_buf[] = null;
			buf[0] = 71;	// SHUTTER MODE & GAMMA

			if (sTarget.shutterMode == 'M')	//--------- MANUAL SHUTTER
			{
				buf[1] = (byte)0;
				// Low nibble = speed index from shutterManual. For example, 1/500 gives 4, so the
				// byte is 0x04, or 0x44 once gamma bit 6 is added below.
				buf[1] |= shutterManual(sTarget.shutterSpeed);
			}
			else if (sTarget.shutterMode == 'A')	//------ ASYNC SHUTTER
			{
				buf[1] = (byte)0x10;
				int a = shutterAsync(sTarget.shutterSpeed);
				// A speed with no async code (-1) is not OR-ed in, leaving the nibble at 0.
				if (a >= 0) buf[1] |= a;
			}
			else if (sTarget.shutterMode == 'P')	//------ ASYNC PULSE WIDTH
			{
				buf[1] = (byte)0x10;
				// Code 9 in the low nibble marks pulse-width mode; camDownloadState checks for
				// exactly this value to tell 'P' from 'A'.
				buf[1] |= (byte)9;
			}
			else if (sTarget.shutterMode == IntX.CC('D', 'M'))	//- DIRECT MANUAL
			{
				buf[1] = (byte)0x20;
				// The count is sent inverted from 1049. For example, an exposure of 10 × H gives
				// 1049 - 10 = 1039 = 0x40F, which is sent as low byte 0x0F (command 74) and high
				// byte 0x04 (command 75).
				int d = 1049 - IntX.round(sTarget.exposure/H);
				extra_buf = new byte[4];
				extra_buf[0] = 74;
				extra_buf[1] = (byte)(d&0xff);
				extra_buf[2] = 75;
				extra_buf[3] = (byte)(d>>8);
			}
			else if (sTarget.shutterMode == IntX.CC('D', 'A'))	//------ DIRECT ASYNC
			{
				buf[1] = (byte)0x30;
				// Steps 1 to 8 map to 7 down to 0, and steps above 8 map to step minus 1. For
				// example, 3 steps sends 5 and 20 steps sends 19; camDownloadState inverts both
				// branches.
				int d = IntX.round(sTarget.exposure/H);
				if (d <= 8) d = 8-d;
				else d = d-1;

				extra_buf = new byte[4];
				extra_buf[0] = 126;
				extra_buf[1] = (byte)(d&0xff);
				extra_buf[2] = 127;
				extra_buf[3] = (byte)(d>>8);
			}

			// Gamma sets bit 6 after the mode bits and nibble, so it applies in every shutter
			// mode.
			buf[1] |= (sTarget.gamma&0x1)<<6;	// gamma control
			send(os, buf);
			// The mode byte goes first and the direct-mode count pairs second; only the two direct
			// modes create extra_buf.
			if (extra_buf != null) send(os, extra_buf);	// second transmit for direct mode
		}

		if ((uploaded != 0) || (sCurrent == null) ||
			(sTarget.panelOverride != sCurrent.panelOverride))
		{
			byte buf1[] = new byte[1];
			// OR gives the same byte as the sum in camPage because page is 0 to 3 and does not
			// overlap 0xa0 or 8.
			buf1[0] = (byte)(0xa0|sTarget.page|
				((sTarget.panelOverride == 1)?8:0));
			send(os, buf1);
			rs232.sleep(100);
		}

		return super.camUploadState(os, sTarget, sCurrent);
	}

	private void send(OutputStream os, byte buf[]) throws SerialControlException
	{
		// Only port writes (os null) are retried, up to state.retries extra attempts. Errors with
		// code -15 or lower are rethrown. Milder errors are posted to the error log and the bytes
		// are dropped without failing the upload.
		for (int retries=state.retries;;)
			{
			try	{
				send1(os, buf);
				return;
				}
			catch(SerialControlException e)
				{
				if ((os == null) && (retries > 0))
					{
					retries--;
					continue;
					}
				if (e.code <= -15) throw e;
				MuiSystem.theErrorLog.post(this, e);
				return;
				}
			}
	}

	private void send1(OutputStream os, byte buf[]) throws SerialControlException
	{
		// With a stream given, the bytes go there instead of the port. An IOException becomes code
		// -22, which send always rethrows.
		if (os != null)
			{
			try	{ os.write(buf); }
			catch (IOException e)
				{
				throw new SerialControlException(
					-22,
					errorMessage(SerialControlException.mesgIO,
					e.getMessage()));
				}
			}
		else
			{
			// Drains and discards pending input before transmitting, so later reads do not see
			// bytes left over from earlier traffic.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(buf);
			logXmt(buf);
			}
	}

	/**
	 * Maps a shutter speed to the 4-bit manual code from 0 to 9, and returns -1 for a speed not
	 * listed; shutterManual1 is its inverse.
	 */
	static int shutterManual(int d)
	{
		switch(d)
			{
			case     0:	return 0;
			case    60:	return 1;
			case   125:	return 2;
			case   250:	return 3;
			case   500:	return 4;
			case  1000:	return 5;
			case  2000:	return 6;
			case  4000:	return 7;
			case  8000:	return 8;
			case 16000:	return 9;
			}
		return -1;
	}

	static int shutterManual1(int d)
	{
		switch(d)
			{
			case     0:	return 0;
			case     1:	return 60;
			case     2:	return 125;
			case     3:	return 250;
			case     4:	return 500;
			case     5:	return 1000;
			case     6:	return 2000;
			case     7:	return 4000;
			case     8:	return 8000;
			case     9:	return 16000;
			}
		return -1;
	}

	/**
	 * The async codes run in reverse order from manual: faster speeds get smaller codes, 1/16000 →
	 * 1 and 1/125 → 8. There is no 1/60 entry, and the inverse is shutterAsync1.
	 */
	static int shutterAsync(int d)
	{
		switch(d)
			{
			case     0:	return 0;
			case   125:	return 8;
			case   250:	return 7;
			case   500:	return 6;
			case  1000:	return 5;
			case  2000:	return 4;
			case  4000:	return 3;
			case  8000:	return 2;
			case 16000:	return 1;
			}
		return -1;
	}

	static int shutterAsync1(int d)
	{
		switch(d)
			{
			case     0:	return 0;
			case     1:	return 16000;
			case     2:	return 8000;
			case     3:	return 4000;
			case     4:	return 2000;
			case     5:	return 1000;
			case     6:	return 500;
			case     7:	return 250;
			case     8:	return 125;
			}
		return -1;
	}

	//--------------------------
	// incoming state - from polling
	//--------------------------

	protected void camDownloadState(CameraState target)
	throws SerialControlException
	{
		// Each query code here equals its upload command minus 64 (for example 65 → 1, 91 → 27,
		// 126 → 62), so a new register needs both codes kept in step.
		PulnixTMC1000State sTarget = (PulnixTMC1000State)target;
		byte q;

		sTarget.vcaGain		= ByteX.bitReverse(query(1))&0xff;
		sTarget.adcOffset	= ByteX.bitReverse(query(2))&0xff;
		sTarget.adcRefTop	= ByteX.bitReverse(query(3))&0xff;

		// The signed byte is stored without masking, which keeps the -128..127 range of the
		// black-level inputs.
		sTarget.blackLevel[0]	= query(27);
		sTarget.blackLevel[1]	= query(28);
		sTarget.blackLevel[2]	= query(29);

		sTarget.wbRedOffset	= -query(43);
		sTarget.wbBlueOffset	= -query(42);

		q = query(6);
		sTarget.wbMode = q&0x3;
		sTarget.edgeEnhanceMode	= (q>>2)&0x3;
		// Undoes the 3-minus-level packing from camUploadState. For example, field bits 2 give a
		// level of 1.
		sTarget.edgeEnhanceLevel = (3-((q>>4)&0x3));

		q = query(7);
		sTarget.gamma		= q>>6 & 0x1;

		// Bits 4-5 pick the mode. Only the matching mode's fields are updated: shutterSpeed is
		// left alone in the direct modes and in 'P', and exposure is left alone in 'M', 'A' and
		// 'P'.
		switch(q & 0x30)
			{
			case 0x00:
				sTarget.shutterMode	= 'M';
				sTarget.shutterSpeed	= shutterManual1(q&0xf);
				break;
			case 0x10:
				if ((q&0xf) == 0x9)
					{
					sTarget.shutterMode	= 'P';
					}
				else
					{
					sTarget.shutterMode	= 'A';
					sTarget.shutterSpeed	= shutterAsync1(q&0xf);
					}
				break;
			case 0x20:
				{
				sTarget.shutterMode = IntX.CC('D', 'M');
				// The high byte comes from 11 and the low byte from 10, each masked to 0..255
				// before combining. For example, 0x04 and 0x0F give 1039, and 1049 - 1039 = 10
				// steps = 10 × H.
				int d = (query(11)&0xff) <<  8;
				d |=    query(10)&0xff;
				d = (1049 - d);
				sTarget.exposure = d*H;
				break;
				}
			case 0x30:
				{
				sTarget.shutterMode = IntX.CC('D', 'A');
				int d = (query(63)&0xff) <<  8;
				d |=    query(62)&0xff;
				// Inverse of the upload mapping: 0 to 7 give 8 to 1 steps, and 8 and above give
				// the value plus 1. For example, 5 gives 3 and 19 gives 20.
				if (d <= 7)
					d = (8-d);
				else
					d = d+1;
				sTarget.exposure = d*H;
				break;
				}
			}

		super.camDownloadState(sTarget);
	}

	private byte query(int cmd) throws SerialControlException
	{
		// Any failure is retried up to state.retries more times, so retries = 2 allows three
		// attempts. The last exception propagates.
		for (int retries=state.retries;;)
			{
			try	{ return queryOnce(cmd); }
			catch(SerialControlException e)
				{
				if (retries > 0)
					{
					retries--;
					continue;
					}
				throw e;
				}
			}
	}

	private byte queryOnce(int cmd) throws SerialControlException
	{
		byte buf[] = { (byte) cmd };

		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(buf);
		logXmt(buf);

		long startMillis = System.currentTimeMillis();

		// Polls until at least one byte arrives or state.timeout ms pass. It sleeps 10 ms during
		// the first 100 ms and 25 ms after that, and tickles the status panel on each pass.
		while (startMillis + state.timeout > System.currentTimeMillis())
			{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasData() >= 1) break;

			rs232.sleep(System.currentTimeMillis() - startMillis < 100? 10 : 25);

			if (pan_status != null) pan_status.tickle();
			}

		rs232.rcvMergeElements();
		// No reply within the timeout becomes error -20. Otherwise the first byte of the first
		// queued element is the answer, and any extra bytes are ignored.
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse, buf));

		byte rbuf[] = rs232.rcvQueueElementAt(0);

		logRcv(rbuf);

		return rbuf[0];
	}

///////////////////////////////////////////////////////////////////////////////
// custom action
///////////////////////////////////////////////////////////////////////////////

	public void muiAction(Object who, Object what, Object how)
	{
		// Widget events first refresh the state from the panel, then go to the shared action
		// handler.
		if (who instanceof MuiInput) getMuiInput(who); 
		super.muiAction1(who, what);
	}

	public void setState(PulnixTMC1000State local)
	{
		// Returns early when nothing differs, so an unchanged state triggers no further state
		// update.
		if (state.equals(local)) return;
		local.copy(local, state);
		super.setCameraState(state);
	}

	public PulnixTMC1000State getState()
	{
		// Returns a clone, so changes the caller makes to the result do not touch the held state.
		return (PulnixTMC1000State)state.clone();
	}
}
