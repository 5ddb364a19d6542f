/*
 * Builds a control panel for a camera driven over RS-232 and translates its settings to and from
 * the camera's binary serial protocol. The constructor creates one input widget per camera
 * setting, bound to fields of the state object, lays the widgets out on cards, and can open the
 * port. The base-class hooks move values in both directions: getMuiInput reads the widgets into
 * state, setMuiInput pushes state back to them, the two constraint methods clamp values, and
 * setMuiDisable decides which widgets are editable. camUploadState packs changed settings into
 * three register bytes and a black-level word and sends them through send and send1, while
 * camDownloadID and camDownloadState read the same registers back through query. The three static
 * info methods supply the integration limits used for clamping, encoding and decoding, so all of
 * these paths depend on them agreeing.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

class AdimecMX12PControl extends CameraControlRS232  {

	/**
	 * Tabbed container for the settings. The name of its current card decides whether the exposure
	 * box is shown.
	 */
	MuiCard card;
	/**
	 * Holds an empty panel under false and the exposure box under true. setMuiDisable shows the
	 * box whenever the current card is not "Port".
	 */
	MuiFlip flp_panexp;

	MuiTextInput txt_version;
	MuiTextInput txt_sensor;
	MuiListInput lst_horzScan;
	MuiListInput lst_interlace;
	MuiListInput lst_videoMode;
	MuiListInput lst_digitalGain;
	MuiListInput lst_videoStd;
	MuiListInput lst_outputType;
	MuiListInput lst_blackLevelMode;
	MuiOnInput on_gamma;
	MuiOnInput on_analogSync;
	MuiNumInput ni_integratePeriod;
	MuiNumInput ni_blackLevel;

	/**
	 * Both flags come from moptions. When a flag is set and the port is open, the matching list
	 * stays visible but is not editable.
	 */
	boolean disableOutputType;
	boolean disableInterlace;

	/**
	 * Frame markers and escape byte used by buildMessage and query. ACK and NAK are the one-byte
	 * replies the camera gives to every command.
	 */
	static final byte STX = 2;
	static final byte ETX = 3;
	static final byte SUB = 26;
	static final byte ACK = 6;
	static final byte NAK = 21;

	public AdimecMX12PControl(MuiInputee inputee, AdimecMX12PState state, SerialControlParms parms,
			String camCharStr, String title, String moptions, SerialControl serialControl, int flags) {
		super(inputee, state, camCharStr, parms, 14527, moptions, serialControl);
		
		// This is a plain substring match, so moptions must not be null.
		this.disableInterlace = moptions.indexOf ("DisableInterlace") >= 0;
		this.disableOutputType = moptions.indexOf ("DisableOutputType") >= 0;
		
		// The fixed line settings overwrite whatever the caller put in parms, and pck_rs232parm
		// then shows these values.
		parms.baud = 4800; parms.bits = 8; parms.parity = 110;
		parms.stopbits = 10; parms.flow = 0;
		pck_rs232parm.setParms (parms);

		MoiFrases fraases = new MoiFrases (getClass ());
		String idoc = "Identification, as reported by the camera.";
		String sdoc = "Status, as reported by the camera.";
		String xdoc = "See the Adimec camera's manual for more information.";
		String mdoc = "Adjustment of the camera's operating mode.";
		
		// The on/off inputs store 1 for on, which is the value camUploadState tests when it sets
		// the gamma and sync bits.
		this.on_gamma = new MuiOnInput (this, new RefIntVar (state.gamma),
				-1, 1, fraases, "Gamma Correction", true, true, 48);
		this.on_gamma.setTip (fraases, mdoc + "  " + xdoc);

		this.on_analogSync = new MuiOnInput (this, new RefIntVar (state.analogSync),
				-1, 1, fraases, "Analog w. Sync", true, true, 48);
		this.on_analogSync.setTip (fraases, mdoc + "  " + xdoc);

		// Version and sensor are never editable here. camDownloadID fills them in.
		this.txt_version = new MuiTextInput (this, fraases, "Version", null,
				new RefStringVar (state.version), new MoiStrTextHex (1, 97),
				MuiStyle.intWidth, false, 3);
		this.txt_version.setTip (fraases, idoc + "  " + xdoc);
		this.txt_sensor = new MuiTextInput (this, fraases, "Sensor", null,
				new RefStringVar (state.sensor), new MoiStrTextHex (1, 97),
				MuiStyle.intWidth, false, 3);
		this.txt_sensor.setTip (fraases, idoc + "  " + xdoc);

		// List items store a character code in the state int. For example, 'l' or 'r' is what
		// camUploadState and camDownloadState compare against.
		this.lst_horzScan = new MuiListInput (this, new RefIntVar (state.horzScan),
				fraases, "Horz. Scan", MuiStyle.intWidth, true, 0);
		this.lst_horzScan.addItem (fraases, "Left to Right", 'l');
		this.lst_horzScan.addItem (fraases, "Right to Left", 'r');
		this.lst_horzScan.fixVar ();
		this.lst_horzScan.setTip (fraases, mdoc + "  " + xdoc);
		this.lst_interlace = new MuiListInput (this, new RefIntVar (state.interlace),
				fraases, "Vert. Scan", MuiStyle.intWidth, true, 0);
		this.lst_interlace.addItem (fraases, "Interlaced", 'i');
		this.lst_interlace.addItem (fraases, "Progressive", 'p');
		this.lst_interlace.fixVar ();
		this.lst_interlace.setTip (fraases, mdoc + "  " + xdoc);

		this.lst_videoMode = new MuiListInput (this, new RefIntVar (state.videoMode),
				fraases, "Video Mode", MuiStyle.intWidth, true, 0);
		// The video modes are stored as two-character codes built by IntX.CC. The same codes are
		// matched in the info methods, in camUploadState and in setMuiDisable.
		this.lst_videoMode.addItem (fraases, "Continuous", IntX.CC ('c', 'm'));
		this.lst_videoMode.addItem (fraases, "Controlled", IntX.CC ('e', 'm'));
		this.lst_videoMode.addItem (fraases, "Gated Trigger", IntX.CC ('t', 'g'));
		this.lst_videoMode.addItem (fraases, "Single Trigger", IntX.CC ('t', 's'));
		this.lst_videoMode.fixVar ();
		this.lst_videoMode.setTip (fraases, mdoc + "  " + xdoc);

		this.lst_digitalGain = new MuiListInput (this, new RefIntVar (state.digitalGain),
				fraases, "Digital Gain", MuiStyle.intWidth, true, 0);
		// The state keeps the gain factor itself, such as 8. camUploadState maps it to the 5-bit
		// register code, and camDownloadState maps it back.
		this.lst_digitalGain.addItem (fraases, "1", 1);
		this.lst_digitalGain.addItem (fraases, "2", 2);
		this.lst_digitalGain.addItem (fraases, "4", 4);
		this.lst_digitalGain.addItem (fraases, "8", 8);
		this.lst_digitalGain.addItem (fraases, "16", 16);
		this.lst_digitalGain.addItem (fraases, "32", 32);
		this.lst_digitalGain.addItem (fraases, "64", 64);
		this.lst_digitalGain.addItem (fraases, "128", 128);
		this.lst_digitalGain.fixVar ();
		this.lst_digitalGain.setTip (fraases, mdoc + "  " + xdoc);
		
		this.lst_videoStd = new MuiListInput (this, new RefIntVar (state.videoStd),
				fraases, "Video Format", MuiStyle.intWidth, true, 0);
		this.lst_videoStd.addItem (fraases, "60 Hz", 60);
		this.lst_videoStd.addItem (fraases, "50 Hz", 50);
		this.lst_videoStd.fixVar ();
		this.lst_videoStd.setTip (fraases, mdoc + "  " + xdoc);

		this.lst_outputType = new MuiListInput (this, new RefIntVar (state.outputType),
				fraases, "Digital Output", MuiStyle.intWidth, true, 0);
		this.lst_outputType.addItem (fraases, "Single Ended", 's');
		this.lst_outputType.addItem (fraases, "Differential", 'd');
		this.lst_outputType.fixVar ();
		this.lst_outputType.setTip (fraases, mdoc + "  " + xdoc);

		this.lst_blackLevelMode = new MuiListInput (this, new RefIntVar (state.blackLevelMode),
				fraases, "Black Levelling", MuiStyle.intWidth, true, 0);
		// Disabled is stored as 0. setMuiDisable, setMuiConstraints and camUploadState all test
		// for 0 to skip the black-level value.
		this.lst_blackLevelMode.addItem (fraases, "Disabled", 0);
		this.lst_blackLevelMode.addItem (fraases, "Coarse", 'c');
		this.lst_blackLevelMode.addItem (fraases, "Fine", 'f');
		this.lst_blackLevelMode.fixVar ();
		this.lst_blackLevelMode.setTip (fraases, mdoc + "  " + xdoc);
		
		// The starting range of 0 to 100 percent suits coarse mode. setMuiConstraints narrows it
		// to 0 to 5 for fine mode.
		this.ni_blackLevel = new MuiNumInput (this, fraases, "Black Level", null,
				new RefDblVar (state.blackLevel), new MoiConstraintDbl (0, 100, 'i', 255),
				new MoiStrDbl ('f', 2, MuiStyle.intWidth), new MoiIncDecDbl (1),
				MuiStyle.intWidth, -732889088);
		this.ni_blackLevel.setUnits (fraases, "%");
		this.ni_blackLevel.setTip (fraases, mdoc + "  " + xdoc);

		// The limits are taken from the state as it was at construction, with the step count equal
		// to (max - min) / increment. For example, a "2x43" sensor in a trigger mode gives min 20,
		// max 620 and increment 20, which is 30 steps.
		this.ni_integratePeriod = new MuiNumInput (this, fraases, "Integrate Period", null,
				new RefDblVar (state.integratePeriod), new MoiConstraintDblTime (infoIntegrationMin (state),
						infoIntegrationMax (state), 'i', (int) ((infoIntegrationMax (state)
						- infoIntegrationMin (state)) / infoIntegrationIncrement (state))),
				new MoiStrDblTime ('f', 3, MuiStyle.intWidth, 6, 2, 2), new MoiIncDecDbl (1),
				MuiStyle.intWidth, -732889088);
		this.ni_integratePeriod.setTip (fraases, mdoc + "  " + xdoc);

		// Copies the new widgets' current values into state so that state and widgets agree before
		// anything is shown.
		getMuiInput (state, null);

		MuiPanel portPanel, exposurePanel, modePanel, gainPanel, outputPanel, statusPanel;

		portPanel = new MuiPanel (new GridBagLayout ());
		AwtX.gridBagAdd (portPanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.pck_rs232parm);
		AwtX.gridBagAdd (portPanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_ctrlmode);
		AwtX.gridBagAdd (portPanel, 0, -1, 1, 1, GridBagConstraints.EAST,
				this.lst_logging, MuiStyle.getScaledVerticalInsets (50));
		AwtX.gridBagAdd (portPanel, 0, -1, 1, 1, GridBagConstraints.EAST,
				this.btn_exportCommands, MuiStyle.getScaledVerticalInsets (25));

		exposurePanel = new MuiPanel (new GridBagLayout ());
		AwtX.gridBagAdd (exposurePanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_integratePeriod);
		// The integration period's scroll control sits below its number field and stretches
		// horizontally.
		AwtX.gridBagAdd (exposurePanel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				this.ni_integratePeriod.getScrollPot (), new Insets (0, 0, 0, 0));
		
		modePanel = new MuiPanel (new GridBagLayout ());
		AwtX.gridBagAdd (modePanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_videoMode);
		AwtX.gridBagAdd (modePanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_horzScan);
		AwtX.gridBagAdd (modePanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.on_gamma);

		gainPanel = new MuiPanel (new GridBagLayout ());
		AwtX.gridBagAdd (gainPanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_blackLevel);
		// The black level's scroll control is placed below its number field in the same way.
		AwtX.gridBagAdd (gainPanel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				this.ni_blackLevel.getScrollPot (), new Insets (0, 0, 0, 0));
		AwtX.gridBagAdd (gainPanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_blackLevelMode,
				MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd (gainPanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_digitalGain);

		outputPanel = new MuiPanel (new GridBagLayout ());
		AwtX.gridBagAdd (outputPanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.on_analogSync);
		AwtX.gridBagAdd (outputPanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_interlace);
		AwtX.gridBagAdd (outputPanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_videoStd);
		AwtX.gridBagAdd (outputPanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_outputType);

		statusPanel = new MuiPanel (new GridBagLayout ());
		AwtX.gridBagAdd (statusPanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_version);
		AwtX.gridBagAdd (statusPanel, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_sensor);
		// The save and load buttons may not exist, so each is added only when it is non-null.
		if (this.btn_save != null)
			AwtX.gridBagAdd (statusPanel, 0, -1, 1, 1, GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL, this.btn_save);
		if (this.btn_load != null)
			AwtX.gridBagAdd (statusPanel, 0, -1, 1, 1, GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL, this.btn_load);

		// The card names "Port" and "Gain" are the strings that showAndTell and setMuiDisable
		// compare against.
		this.card = new MuiCard (this, 589824);
		this.card.addCard (fraases, "Port", "CamPort", portPanel, "Communication");
		this.card.addCard (fraases, "Gain", "CamGain", gainPanel, "Gain & Offset");
		this.card.addCard (fraases, "Mode", "CamMode", modePanel, "Timing & Mode");
		this.card.addCard (fraases, "Output", "CamOutput", outputPanel, "Output");
		this.card.addCard (fraases, "Stat", "CamStat", statusPanel, "Status");

		this.flp_panexp = new MuiFlip ();
		this.flp_panexp.addFlip (false, new MuiPanel ());
		// Only the true side carries content. Flipping to false hides the exposure controls.
		this.flp_panexp.addFlip (true, new MuiBox1 (fraases, "Exposure", exposurePanel,
				3407872, 0.5));
		
		swingSetLayout (new BorderLayout ());
		swingAdd (BorderLayout.NORTH, this.card);
		swingAdd (BorderLayout.CENTER, this.flp_panexp);
		swingAdd (BorderLayout.SOUTH,
				new MuiBox1 (this.pan_status, 3407872));

		// Bit 0x2000 of flags skips opening the port and the initial display here.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell ();
	}

	/**
	 * Sets the enables, then opens the port. If the channel is usable and the Port card is still
	 * showing, it moves to the Gain card and shows the exposure box. If a card lookup throws
	 * IllegalArgumentException, the current view is left unchanged.
	 */
	public void showAndTell () {
		setMuiDisable (this.state);
		rs232open (true);
		try {
			if (isChannelOpenOrOffline () && this.card.getCurrentCardName ().equals ("Port")) {
				this.card.setCard ("Gain");
				this.flp_panexp.setFlip (true);
			}
		} catch (IllegalArgumentException ex) {}
	}
	
	/**
	 * Snapshots the exposure flip, then each card component from index 1 upward. The loop has no
	 * bound and ends only when getCardComponent throws IllegalArgumentException for an index past
	 * the last card.
	 */
	@Override
	protected void harvestCameraSettings (RefString rs, Object [] params) {
		snapSettings (rs, params, this.flp_panexp);
		int i = 1;
		try {
			for (;; i++)
				snapSettings (rs, params, this.card.getCardComponent (i));
		} catch (IllegalArgumentException ex) {}
	}
	
	/**
	 * Clamps the state without touching any widget. For example, an interlaced "8x43" sensor at 60
	 * Hz has min and max both 15.6, so any integration period becomes 15.6.
	 */
	@Override
	protected void setStateConstraints (Object source, CameraState state) {
		AdimecMX12PState ms = (AdimecMX12PState) state;
		double imin = infoIntegrationMin (ms);
		double imax = infoIntegrationMax (ms);
		double iinc = infoIntegrationIncrement (ms);
		ms.integratePeriod = Math.min (imax, Math.max (imin, ms.integratePeriod));
		// Fine mode allows at most 5 percent, so a value of 40 left over from coarse mode becomes
		// 5.
		if (ms.blackLevelMode == 'f')
			ms.blackLevel = Math.min (5, ms.blackLevel);
		super.setStateConstraints (source, ms);
	}

	/**
	 * A null source means refresh everything. Otherwise only the constraints fed by the changed
	 * widget are rebuilt.
	 */
	@Override
	protected void setMuiConstraints (Object source, CameraState state) {
		AdimecMX12PState ms = (AdimecMX12PState) state;

		// Video mode, interlace and video format all feed the info methods, so any change to them
		// can move the integration range and step size.
		if (source == null || source.equals (this.lst_videoMode)
				|| source.equals (this.lst_interlace) || source.equals (this.lst_videoStd)) {
			double imin = infoIntegrationMin (ms);
			double imax = infoIntegrationMax (ms);
			double iinc = infoIntegrationIncrement (ms);
			this.ni_integratePeriod.setConstraintsAndFix (new MoiConstraintDblTime (imin, imax,
					'i', (int) ((imax - imin) / iinc)));
			ms.integratePeriod = Math.min (imax, Math.max (imin, ms.integratePeriod));
		}

		// When black levelling is disabled, the old constraint is left in place, because the input
		// is inactive anyway.
		if ((source == null || source.equals (this.lst_blackLevelMode)) && ms.blackLevelMode != 0) {
			double max = (ms.blackLevelMode == 'c') ? 100 : 5;
			double min = 0;
			this.ni_blackLevel.setConstraintsAndFix (new MoiConstraintDbl (min, max, 'i', 255));
			ms.blackLevel = Math.min (max, Math.max (min, ms.blackLevel));
		}

		super.setMuiConstraints (source, ms);
	}
	
	@Override
	protected void setMuiDisable (CameraState state) {
		AdimecMX12PState ms = (AdimecMX12PState) state;
		boolean isOpen = isChannelOpenOrOffline ();
		boolean onoff = isChannelOpen ();

		// Version and sensor always have active set to false. The second argument only changes
		// with whether the channel is usable.
		this.txt_version.setActive (false, isOpen ? 3 : 0);
		this.txt_sensor.setActive (false, isOpen ? 3 : 0);
		this.on_gamma.setActive (isOpen, 0);
		this.lst_horzScan.setActive (isOpen, 0);
		this.lst_videoMode.setActive (isOpen, 0);
		this.on_analogSync.setActive (isOpen, 0);
		this.lst_digitalGain.setActive (isOpen, 0);
		this.lst_videoStd.setActive (isOpen, 0);
		this.lst_outputType.setActive (isOpen && !this.disableOutputType, isOpen && this.disableOutputType
				? 3 : 0);
		this.lst_interlace.setActive (isOpen && !this.disableInterlace, isOpen && this.disableInterlace
				? 3 : 0);
		this.lst_blackLevelMode.setActive (isOpen, 0);
		this.ni_blackLevel.setActive (isOpen && ms.blackLevelMode != 0, 0);

		// An 8x sensor that is not progressive has min equal to max in the info methods. The
		// integration input is therefore locked for it, and also in Controlled mode.
		boolean prog = ms.sensor.equals ("8x23") || ms.sensor.equals ("8x43");
		this.ni_integratePeriod.setActive (isOpen
				&& !(ms.videoMode == IntX.CC ('e', 'm'))
				&& !(prog && ms.interlace != 'p'),
				0);

		try {
			// The exposure box is shown on every card except "Port".
			this.flp_panexp.setFlip (!this.card.getCurrentCardName ().equals ("Port"));
		} catch (IllegalArgumentException ex) {}
		super.setMuiDisable (ms);
	}
	
	@Override
	protected void getMuiInput (CameraState state, Object source) {
		AdimecMX12PState ms = (AdimecMX12PState) state;
		ms.gamma = this.on_gamma.getTheVar ().get ();
		ms.analogSync = this.on_analogSync.getTheVar ().get ();
		ms.horzScan = this.lst_horzScan.getTheVar ().get ();
		ms.interlace = this.lst_interlace.getTheVar ().get ();
		ms.digitalGain = this.lst_digitalGain.getTheVar ().get ();
		ms.videoStd = this.lst_videoStd.getTheVar ().get ();
		ms.outputType = this.lst_outputType.getTheVar ().get ();
		ms.blackLevelMode = this.lst_blackLevelMode.getTheVar ().get ();
		ms.videoMode = this.lst_videoMode.getTheVar ().get ();
		ms.blackLevel = ((RefDbl) this.ni_blackLevel.getTheVar ()).get ();
		ms.integratePeriod = ((RefDbl) this.ni_integratePeriod.getTheVar ()).get ();
		super.getMuiInput (state, source);
	}

	@Override
	protected void setMuiInput (CameraState state) {
		AdimecMX12PState ms =  (AdimecMX12PState) state;		
		this.txt_version.updateVar (ms.version);
		this.txt_sensor.updateVar (ms.sensor);
		this.on_gamma.updateVar (ms.gamma);
		this.lst_horzScan.updateVar (ms.horzScan);
		this.lst_interlace.updateVar (ms.interlace);
		this.lst_videoMode.updateVar (ms.videoMode);
		this.on_analogSync.updateVar (ms.analogSync);
		this.lst_digitalGain.updateVar (ms.digitalGain);
		this.lst_videoStd.updateVar (ms.videoStd);
		this.lst_outputType.updateVar (ms.outputType);
		this.lst_blackLevelMode.updateVar (ms.blackLevelMode);
		this.ni_blackLevel.updateVar (ms.blackLevel);
		this.ni_integratePeriod.updateVar (ms.integratePeriod);
		super.setMuiInput (ms);
	}

	@Override
	protected int camUploadState (OutputStream os, CameraState cr, CameraState cp) throws SerialControlException {
		AdimecMX12PState ms = (AdimecMX12PState) cr;
		AdimecMX12PState mp = (AdimecMX12PState) cp;
		if (mp == null || ms.videoStd != mp.videoStd || ms.outputType != mp.outputType
				|| ms.integratePeriod != mp.integratePeriod) {
			// Example: at 50 Hz, single-ended output and a period three increments above the
			// minimum, the value is 128 | 64 | 32 | 3 = 227.
			int cms = 128;
			if (ms.videoStd == 50)
				cms |= 64;
			if (ms.outputType == 's')
				cms |= 32;
			// the low five bits hold the integration period in increments above the minimum
			cms |= 31 & (int) ((ms.integratePeriod
					- infoIntegrationMin (ms)) / infoIntegrationIncrement (ms));
			send (os, 0xFD, 0x20, cms, 1);
		}
		if (mp == null || ms.digitalGain != mp.digitalGain || ms.gamma != mp.gamma
				|| ms.blackLevelMode != mp.blackLevelMode || ms.blackLevel != mp.blackLevel) {
			int cms = 0;
			// Maps the gain factor to its register code, the inverse of the table in
			// camDownloadState. A gain not listed leaves the low bits at 0.
			switch (ms.digitalGain) {
				case 1: cms |= 28; break;
				case 2: cms |= 29; break;
				case 4: cms |= 30; break;
				case 8: cms |= 31; break;
				case 16: cms |= 3; break;
				case 32: cms |= 7; break;
				case 64: cms |= 13; break;
				case 128: cms |= 15; break;
			}
			// Example: gain 4 (code 30) with gamma on and coarse levelling gives 30 | 64 | 128 =
			// 222.
			if (ms.gamma == 1)
				cms |= 64;
			if (ms.blackLevelMode == 0)
				cms |= 32;
			if (ms.blackLevelMode == 'c')
				cms |= 128;
			send (os, 0xFD, 0x22, cms, 1);
			if (ms.blackLevelMode != 0)
				send (os, 0xFD, 72, 64 | ((int) (255 * ms.blackLevel / (ms.blackLevelMode == 'c'
					? 100.0 : 5.0))) << 8, 2);
		}
		if (mp == null || ms.horzScan != mp.horzScan || ms.interlace != mp.interlace
				|| ms.videoMode != mp.videoMode || ms.analogSync != mp.analogSync) {
			// Example: left to right, interlaced, continuous and analog sync gives 208 | 2 | 32 |
			// 12 | 1 = 255.
			int cms = 208;
			if (ms.horzScan == 'l')
				cms |= 2;
			if (ms.interlace == 'i')
				cms |= 32;
			if (ms.videoMode == IntX.CC ('c', 'm'))
				cms |= 12;
			else if (ms.videoMode == IntX.CC ('e', 'm'))
				cms |= 0;
			else if (ms.videoMode == IntX.CC ('t', 'g'))
				cms |= 8;
			else if (ms.videoMode == IntX.CC ('t', 's'))
				cms |= 4;
			if (ms.analogSync == 1)
				cms |= 1;
			send (os, 0xFD, 0x21, cms, 1);
		}
		return super.camUploadState (os, ms, mp);
	}

	/**
	 * Codes above -15, such as -8 for a NAK, are posted to the error log and the upload goes on.
	 * The codes -15 for a bad reply, -20 for no reply and -22 for an I/O failure stop the upload.
	 */
	private void send (OutputStream os, int cmd, int subcmd, int arg, int argsz) throws SerialControlException {
		// minor errors are only logged; serious ones are passed on
		try {
			send1 (os, cmd, subcmd, arg, argsz);
		} catch (SerialControlException ex) {
			if (ex.code > -15)
				MuiSystem.theErrorLog.post (this, ex);
			else
				throw ex;
		}
	}
	
	/**
	 * With a stream, only writes the framed bytes and reads no reply. Without one, it talks to the
	 * port and expects exactly one ACK or NAK byte back.
	 */
	private void send1 (OutputStream os, int cmd, int subcmd, int arg, int argsz) throws SerialControlException {
		byte [] ob = buildMessage (cmd, subcmd, arg, argsz);
		if (os != null) {
			try {
				os.write (ob);
			} catch (IOException ex) {
				throw new SerialControlException (-22, 
						errorMessage (SerialControlException.mesgIO,
								ex.getMessage ()));
			}
		} else {
			// Drops stale input first so that an earlier reply is not taken as the answer to this
			// command.
			this.rs232.rcvPollAndQueue ();
			this.rs232.rcvQueueRemoveAllElements ();
			this.rs232.xmt (ob);
			logXmt (ob);
			// Polls every 25 ms for up to one second, and stops early once an ACK or NAK has
			// arrived.
			for (long t0 = System.currentTimeMillis (); t0 + 1000 > System.currentTimeMillis ();) {
				this.rs232.rcvPollAndQueue ();
				this.rs232.rcvMergeElements ();
				if (this.rs232.rcvHasByte (ACK) || this.rs232.rcvHasByte (NAK))
					break;
				this.rs232.sleep (25);
				if (this.pan_status != null)
					this.pan_status.tickle ();
			}
			this.rs232.rcvMergeElements ();
			if (this.rs232.rcvQueueSize () == 0)
				throw new SerialControlException (-20, 
						errorMessage (SerialControlException.mesgNoResponse, ob));
			// Only the first queued element is checked. It must be exactly one byte, and that byte
			// must be ACK or NAK.
			byte [] ib = this.rs232.rcvQueueElementAt (0);
			logRcv (ib);
			this.rs232.rcvQueueRemoveElementAt (0);
			if (ib.length != 1 || (ib[0] != ACK && ib[0] != NAK))
				throw new SerialControlException (-15, 
						errorMessage (SerialControlException.mesgBadResponse, ob, ib));
			if (ib[0] == NAK) {
				throw new SerialControlException (-8, 
						errorMessage (SerialControlException.mesgNackBadUse, ob, ib));
			}
		}
	}

	@Override
	protected void camDownloadID (CameraState state) throws SerialControlException {
		AdimecMX12PState ms = (AdimecMX12PState) state;
		ms.version = "";
		ms.sensor = "";
		// An argument size of 0 makes a two-byte message holding only the command and its
		// checksum.
		ms.version = query (0xFE, 0x00, 0, 0);
		int i = queryInt (0xFC, 0x21);
		// The mask leaves only four possible values, so every reading sets a sensor name. For
		// example, 0x90 gives "8x43".
		switch (i & (128 | 16)) {
			case 0x00:
				ms.sensor = "2x23"; break;
			case 0x10:
				ms.sensor = "2x43"; break;
			case 0x80:
				ms.sensor = "8x23"; break;
			case 0x90:
				ms.sensor = "8x43"; break;
		}
		super.camDownloadID (ms);
	}

	@Override
	protected void camDownloadState (CameraState state) throws SerialControlException {
		AdimecMX12PState ms = (AdimecMX12PState) state;
		int i = queryInt (0xFC, 0x21);
		ms.horzScan = ((i & 2) != 0) ? 'l' : 'r';
		ms.interlace = ((i & 32) != 0) ? 'i' : 'p';
		switch ((i >> 2) & 3) {
			case 0:
				ms.videoMode = IntX.CC ('e', 'm'); break;
			case 1:
				ms.videoMode = IntX.CC ('t', 's'); break;
			case 2:
				ms.videoMode = IntX.CC ('t', 'g'); break;
			case 3:
				ms.videoMode = IntX.CC ('c', 'm'); break;
		}
		ms.analogSync = ((i & 1) != 0) ? 1 : 0;
		// Codes not listed leave digitalGain unchanged.
		i = queryInt (0xFC, 0x22);
		switch (i & 31) {
			case 3:
				ms.digitalGain = 16; break;
			case 7:
				ms.digitalGain = 32; break;
			case 13:
				ms.digitalGain = 64; break;
			case 15:
				ms.digitalGain = 128; break;
			case 28:
				ms.digitalGain = 1; break;
			case 29:
				ms.digitalGain = 2; break;
			case 30:
				ms.digitalGain = 4; break;
			case 31:
				ms.digitalGain = 8; break;
		}
		ms.gamma = ((i & 64) != 0) ? 1 : 0;
		if ((i & 32) != 0)
			ms.blackLevelMode = 0;
		else
			ms.blackLevelMode = ((i & 128) != 0) ? 'c' : 'f';
		// Register 0x20 is read last because the period's increment and minimum depend on
		// videoMode, interlace and videoStd, which are already decoded, and on the sensor from
		// camDownloadID. Example: a reading of 227 gives 50 Hz, single-ended output and min + 3 *
		// increment.
		i = queryInt (0xFC, 0x20);
		ms.videoStd = ((i & 64) != 0) ? 50 :60;
		ms.outputType = ((i & 32) != 0) ? 's' : 'd';
		ms.integratePeriod = infoIntegrationIncrement (ms) * (i & 31)
				+ infoIntegrationMin (ms);
		super.camDownloadState (ms);
	}

	/**
	 * Sends a query with a one-byte argument of 1 and requires exactly one payload character back,
	 * which it returns as the register value.
	 */
	private int queryInt (int cmd, int subcmd) throws SerialControlException {
		String s = query (cmd, subcmd, 1, 1);
		if (s.length () != 1)
			throw new SerialControlException (-15, 
					errorMessage (SerialControlException.mesgBadResponse,
							Integer.toString (cmd), s));
		return StringX.getLowBytes (s) [0];
	}
	
	/**
	 * Expects a reply of ACK, STX, escaped payload, checksum and ETX. It returns the payload with
	 * the checksum removed, one character per byte.
	 */
	private String query (int cmd, int subcmd, int arg, int argsz) throws SerialControlException {
		byte [] ob = buildMessage (cmd, subcmd, arg, argsz);
		this.rs232.rcvPollAndQueue ();
		this.rs232.rcvQueueRemoveAllElements ();
		this.rs232.xmt (ob);
		logXmt (ob);
		// budget 1 second to get an answer from the camera.
		for (long t0 = System.currentTimeMillis (); t0 + 1000 > System.currentTimeMillis ();) {
			this.rs232.rcvPollAndQueue ();
			this.rs232.rcvMergeElements ();
			// Waits until either a NAK has arrived or all three frame markers have been seen,
			// polling every 50 ms within the one-second budget.
			if (this.rs232.rcvHasByte (NAK)
					|| (this.rs232.rcvHasByte (ACK)
					&& this.rs232.rcvHasByte (STX)
					&& this.rs232.rcvHasByte (ETX)))
				break;
			this.rs232.sleep (50);
			if (this.pan_status != null)
				this.pan_status.tickle ();
		}
		this.rs232.rcvMergeElements ();
		if (this.rs232.rcvQueueSize () == 0)
			throw new SerialControlException (-20, 
					errorMessage (SerialControlException.mesgNoResponse,
							Integer.toString (cmd)));
		byte [] ib = this.rs232.rcvQueueElementAt (0);
		logRcv (ib);
		this.rs232.rcvQueueRemoveElementAt (0);
		// A lone NAK means the camera refused the query, which is reported as -6.
		if (ib.length == 1 && ib[0] == NAK)
			throw new SerialControlException (-6, 
					errorMessage (SerialControlException.mesgNackError,
							Integer.toString (cmd)));
		if (ib.length < 3 || ib[0] != ACK || ib[1] != STX || ib[ib.length - 1] != ETX)
			throw new SerialControlException (-15, 
					errorMessage (SerialControlException.mesgBadResponse,
							ob, ib));
		// undo the SUB escaping in place, then verify the trailing XOR checksum
		int j = 0;
		// Output index j never passes i, so unescaping can safely overwrite the buffer from index
		// 0, replacing the ACK and STX. For example, the pair SUB, 0xFA becomes 0x05. The raw
		// frame has already been logged.
		for (int i = 2; i < ib.length - 1; i++)
			if (ib[i] == SUB && i + 1 < ib.length - 1)
				ib[j++] = (byte) ~ib[++i];
			else
				ib[j++] = ib[i];
		byte c = 0;
		for (int i = 0; i < j - 1; i++)
			c ^= ib[i];
		// An empty payload, or a checksum that does not match the XOR of the preceding payload
		// bytes, is a bad response.
		if (j == 0 || c != ib[j - 1])
			throw new SerialControlException (-15, 
					errorMessage (SerialControlException.mesgBadResponse,
							ob, ib));
		// ISO-8859-1 maps each byte to one character, so queryInt can take the byte back
		// unchanged.
		return new String (ib, 0, j - 1, StandardCharsets.ISO_8859_1);
	}
	
	/**
	 * Builds the command, an optional subcommand, argsz argument bytes (least significant first)
	 * and an XOR checksum, then frames and escapes them. Example: 0xFD, 0x20 and 227 give the
	 * checksum 0x3E, and no byte needs escaping, so the result is 02 FD 20 E3 3E 03.
	 */
	private byte [] buildMessage (int cmd, int subcmd, int arg, int argsz) {
		byte [] ob = new byte [1 + ((argsz > 0) ? (1 + argsz) : 0) + 1];
		ob[0] = (byte) cmd;
		if (argsz > 0) {
			ob[1] = (byte) subcmd;
			for (int i = 0; i < argsz; i++) {
				ob[2 + i] = (byte) arg;
				arg >>= 8;
			}
		}
		// the last byte is the XOR checksum of the bytes before it
		for (int i = 0; i < ob.length - 1; i++)
			ob[ob.length - 1] ^= ob[i];
		// Counts the bytes below 32, each of which will need one extra byte for its SUB prefix.
		int k = 0;
		for (int i = 0; i < ob.length; i++)
			if ((ob[i] & 0xFF) < 32)
				k++;
		// frame with STX/ETX; control bytes are sent as SUB followed by their complement
		byte [] ib = new byte [1 + ob.length + k + 1];
		ib[0] = STX;
		ib[ib.length - 1] = ETX;
		// Writing starts after STX, and ETX is already in the last slot.
		k = 1;
		for (int i = 0; i < ob.length; i++)
			if ((ob[i] & 0xFF) < 32) {
				ib[k++] = SUB;
				ib[k++] = (byte) ~ob[i];
			} else
				ib[k++] = ob[i];
		return ib;
	}
	
	@Override
	public void muiAction (Object source, Object action, Object obj) {
		if (source == this.card)
			setMuiDisable (this.state);
		else {
			if (source instanceof MuiInput)
				getMuiInput (source);
			super.muiAction1 (source, action);
		}
	}
	
	/**
	 * Does nothing when the state is unchanged. Otherwise it copies the new values into the
	 * panel's own state object, not replacing it, and passes that object on.
	 */
	public void setState (AdimecMX12PState newstate) {
		if (this.state.equals (newstate))
			return;
		newstate.copy (newstate, this.state);
		super.setCameraState (this.state);
	}

	/**
	 * Returns a clone, so changes made by the caller do not reach the panel's state.
	 */
	public AdimecMX12PState getState () {
		return (AdimecMX12PState) this.state.clone ();
	}

	/**
	 * An interlaced 8x sensor has a fixed period, equal to the value infoIntegrationMax returns.
	 * Otherwise the minimum is one increment in trigger modes and zero in the other modes.
	 */
	static double infoIntegrationMin (AdimecMX12PState ms) {
		if (ms.interlace == 'i')
			if (ms.sensor.equals ("8x23"))
				return (ms.videoStd == 50) ? 37.8 : 31.2;
			else if (ms.sensor.equals ("8x43"))
				return (ms.videoStd == 50) ? 18.9 : 15.6;
		if (ms.videoMode == IntX.CC ('t', 'g')
				|| ms.videoMode == IntX.CC ('t', 's'))
			return 1 * infoIntegrationIncrement (ms);
		else
			return 0 * infoIntegrationIncrement (ms);
	}
	
	/**
	 * Interlaced 8x sensors repeat the fixed value. Otherwise the maximum is 31 increments in
	 * trigger modes and 19 in the other modes, so camUploadState sends at most 30 or 19 steps.
	 */
	static double infoIntegrationMax (AdimecMX12PState ms) {
		if (ms.interlace == 'i')
			if (ms.sensor.equals ("8x23"))
				return (ms.videoStd == 50) ? 37.8 : 31.2;
			else if (ms.sensor.equals ("8x43"))
				return (ms.videoStd == 50) ? 18.9 : 15.6;
		if (ms.videoMode == IntX.CC ('t', 'g')
				|| ms.videoMode == IntX.CC ('t', 's'))
			return 31 * infoIntegrationIncrement (ms);
		else 
			return 19 * infoIntegrationIncrement (ms);
	}

	/**
	 * In trigger modes the step is a fixed time per sensor. Otherwise it depends on the sensor and
	 * the frame rate. An unknown or empty sensor name gives 1.0.
	 */
	static double infoIntegrationIncrement (AdimecMX12PState ms) {
		if (ms.videoMode == IntX.CC ('t', 'g')
				|| ms.videoMode == IntX.CC ('t', 's'))
			if (ms.sensor.equals ("2x23"))
				return 40.0;
			else if (ms.sensor.equals ("2x43"))
				return 20.0;
			else if (ms.sensor.equals ("8x23"))
				return 40.0;
			else if (ms.sensor.equals ("8x43"))
				return 80.0;
		// Example: an "8x23" sensor at 60 Hz steps by 64 / 19, or about 3.37, so 19 steps reach
		// about 64.
		if (ms.sensor.equals ("2x23"))
			return (ms.videoStd == 50) ? (38.5 / 19) : 1.6789473684210525;
		else if (ms.sensor.equals ("2x43"))
			return (ms.videoStd == 50) ? (19.2 / 19) : 0.8368421052631579;
		else if (ms.sensor.equals ("8x23"))
			return (ms.videoStd == 50) ? (77.3 / 19) : (64 / 19.0);
		else if (ms.sensor.equals ("8x43"))
			return (ms.videoStd == 50) ? (38.6 / 19) : (32 / 19.0);
		else
			return 1.0;
	}
	
}
