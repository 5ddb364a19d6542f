/*
 * Builds a tabbed control panel for a serial-connected camera and keeps a SiliconImaging14000State
 * in step with both its widgets and the camera. The constructor creates one widget per state field
 * and lays the widgets out on six cards plus an exposure box. It then normalizes the starting
 * state through getMuiInput and setStateConstraints. The setStateConstraints and setMuiConstraints
 * hooks quantize the area of interest and fit the exposure to the readout timing. camUploadState
 * sends only the fields that differ from the previous state, as short hex commands, and
 * camDownloadDataStream parses the same command forms back into the state. parseS collects the
 * camera's default column offsets, which camStatePreset applies later.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Each input widget is bound to one state field through a RefIntVar or RefDblVar. getMuiInput
 * copies the widgets into the state, and setMuiInput copies the state back into the widgets, so
 * both must name the same set of fields.
 */
class SiliconImaging14000Control extends SiliconImagingClass1Control {
	MuiCard card;
	/**
	 * Has two faces: false shows an empty panel and true shows the exposure box. showAndTell and
	 * setMuiDisable choose the face from the card currently shown.
	 */
	MuiFlip flp_panexp;
	MuiNumInput ni_pixelclk;
	MuiListInput lst_videoMode;
	MuiNumInput ni_aoiTop; MuiNumInput ni_aoiWidth; 
	MuiNumInput ni_aoiLeft; MuiNumInput ni_aoiHeight;
	MuiNumInput ni_exposure;
	MuiNumInput ni_dacOffset0; MuiNumInput ni_dacOffset1; MuiNumInput ni_dacOffset2;
	MuiNumInput ni_dacOffset3;  MuiNumInput ni_dacOffsetShared; MuiNumInput ni_dacOffsetGang;
	MuiOnInput on_setDacOffset;
	/**
	 * Each item value packs the horizontal factor into the high byte and the vertical factor into
	 * the low byte. For example, 2×6 is (2 << 8) + 6 = 518, and setStateConstraints splits it back
	 * with >> 8 and & 0xFF.
	 */
	MuiListInput lst_subsample;

	/**
	 * Passed to every ICS307 and ICS307i call. The upload encoding, the download decoding and the
	 * rounding in setStateConstraints therefore all use the same reference.
	 */
	double refClockFreq = 3.6864;

	public SiliconImaging14000Control (MuiInputee p, SiliconImaging14000State state, 
				SerialControlParms scP, String title, String subtitl, String note, 
				SerialControl sC, int flags) 
	{
		super (p, state, scP, title, subtitl, note, sC, flags);

		MoiFrases f = new MoiFrases (getClass ());

		String tipIdentification = "Identification, as reported by the camera.";
		String tipStatus = "Status, as reported by the camera.";
		String tipSpec = "See the Silicon Imaging camera's manual for more information.";
		String tipFunction = "Adjustment of the camera's operating mode.";

		ni_pixelclk = new MuiNumInput (this, f, "Pixel Clock", null, new 
				RefDblVar (state.pixelclk), new MoiConstraintDblFreq 
				(20.0, 60.0), new MoiStrDblFreq (102, 3, MuiStyle.intWidth, 
				1572864, 1048576, 1048576), 
				new MoiIncDecDbl (1.0), MuiStyle.intWidth, -1069481984);
		ni_pixelclk.setTip (f, tipFunction + "  " + tipSpec);
		lst_videoMode = new MuiListInput (this, new RefIntVar (state.videoMode),
				f, "Shutter Mode", MuiStyle.intWidth, true, 0);
			// The list offers a single mode, and 99 is the value setMuiDisable checks before
			// enabling the exposure field.
			lst_videoMode.addItem (f, "Continuous", 99);
			lst_videoMode.fixVar ();
		lst_videoMode.setTip (f, tipFunction + "  " + tipSpec);

		// Left and width step by 2, and top steps by 5. These steps match camUploadState, which
		// sends aoiTop / 5 and aoiLeft / 2 in the lo command, and camDownloadDataStream, which
		// multiplies them back.
		ni_aoiLeft = new MuiNumInput (this, f, "AOI Left", null, new 
				RefIntVar (state.aoiLeft), new MoiConstraintLongMod (0, 
				 3048 - 2, 2), new MoiStrLong (10), new 
				MoiIncDecLong (2), MuiStyle.intWidth, -1069481984);
		ni_aoiWidth = new MuiNumInput (this, f, "AOI Width", null, new 
				RefIntVar (state.aoiWidth), new MoiConstraintLongMod (2, 
				3048, 2), new MoiStrLong (10), new 
				MoiIncDecLong (2), MuiStyle.intWidth, -1069481984);
		ni_aoiTop = new MuiNumInput (this, f, "AOI Top", null, new 
				RefIntVar (state.aoiTop), new MoiConstraintLongMod (0, 
				4560 - 2, 5), new MoiStrLong (10), new 
				MoiIncDecLong (5), MuiStyle.intWidth, -1069481984);
		ni_aoiHeight = new MuiNumInput (this, f, "AOI Height", null, new 
				RefIntVar (state.aoiHeight), new MoiConstraintLongMod (2, 
				4560, 2), new MoiStrLong (10), new 
				MoiIncDecLong (2), MuiStyle.intWidth, -1069481984);
		ni_aoiLeft.setTip (f, tipFunction + "  " + tipSpec);
		ni_aoiTop.setTip (f, tipFunction + "  " + tipSpec);
		ni_aoiWidth.setTip (f, tipFunction + "  " + tipSpec);
		ni_aoiHeight.setTip (f, tipFunction + "  " + tipSpec);
		ni_exposure = new MuiNumInput (this, f, "Exposure", "Short Exposure",
				new RefDblVar (state.exposure), new MoiConstraintDblTime 
				(0.0, 2000.0, 'i', 2048), new MoiStrDblTime (102,
				3, MuiStyle.intWidth, 7, 2, 
				2), new MoiIncDecDbl (1.0), MuiStyle.intWidth,
				-732889088);
		ni_exposure.setTip (f, tipFunction + "  " + tipSpec);
		ni_dacOffset0 = new MuiNumInput (this, f, "Column Offset 0", null, new 
				RefIntVar (state.dacOffset [0]), new MoiConstraintLong (0, 255),
				new MoiStrLong (10), new MoiIncDecLong (1), MuiStyle.intWidth, 
				-1069481984);
		ni_dacOffset1 = new MuiNumInput (this, f, "Column Offset 1", null, new 
				RefIntVar (state.dacOffset [1]), new MoiConstraintLong (0, 255),
				new MoiStrLong (10), new MoiIncDecLong (1), MuiStyle.intWidth, 
				-1069481984);
		ni_dacOffset2 = new MuiNumInput (this, f, "Column Offset 2", null, new 
				RefIntVar (state.dacOffset [2]), new MoiConstraintLong (0, 255),
				new MoiStrLong (10), new MoiIncDecLong (1), MuiStyle.intWidth, 
				-1069481984);
		ni_dacOffset3 = new MuiNumInput (this, f, "Column Offset 3", null, new 
				RefIntVar (state.dacOffset [3]), new MoiConstraintLong (0, 255),
				new MoiStrLong (10), new MoiIncDecLong (1), MuiStyle.intWidth, 
				-1069481984);
		ni_dacOffsetGang = new MuiNumInput (this, f, "Column Offset Gang", null, 
				new RefIntVar (state.dacOffsetGang), new MoiConstraintLong 
					(0, 255), new MoiStrLong (10), new MoiIncDecLong (1), 
					MuiStyle.intWidth, -1069481984);
		ni_dacOffsetShared = new MuiNumInput (this, f, "Column Offset Shared", null,
				new RefIntVar (state.dacOffsetShared), new MoiConstraintLong
				(0, 255), new MoiStrLong (10), new MoiIncDecLong (1), 
				MuiStyle.intWidth, -1069481984);
		ni_dacOffset0.setTip (f, tipFunction + "  " + tipSpec);
		ni_dacOffset1.setTip (f, tipFunction + "  " + tipSpec);
		ni_dacOffset2.setTip (f, tipFunction + "  " + tipSpec);
		ni_dacOffset3.setTip (f, tipFunction + "  " + tipSpec);
		ni_dacOffsetGang.setTip (f, tipFunction + "  " + tipSpec);
		ni_dacOffsetShared.setTip (f, tipFunction + "  " + tipSpec);
		// While this toggle is zero, setMuiDisable greys out every offset field and camUploadState
		// sends no lv commands.
		on_setDacOffset = new MuiOnInput (this, new RefIntVar (state.setDacOffset),
				-1, 1, f, "Set Column Offsets", true, true, 0);
		on_setDacOffset.setTip (f, tipFunction + "  " + tipSpec);
		lst_subsample = new MuiListInput (this, new RefIntVar (state.subsample),
				f, "Subsample", MuiStyle.intWidth, true, 0);
			lst_subsample.addItem (f, "Disabled", (1 << 8) + 1);
			lst_subsample.addItem (f, "1\u00d72", (1 << 8) + 2);
			lst_subsample.addItem (f, "2\u00d72", (2 << 8) + 2);
			lst_subsample.addItem (f, "2\u00d76", (2 << 8) + 6);
			lst_subsample.addItem (f, "2\u00d71", (2 << 8) + 1);
			lst_subsample.addItem (f, "3\u00d71", (3 << 8) + 1);
			lst_subsample.addItem (f, "6\u00d71", (6 << 8) + 1);
		lst_subsample.setTip (f, tipFunction + "  " + tipSpec);
		btn_reset = new MuiButton (this, f, "Reset Sensor", MuiStyle.intWidth,
				64);
		btn_reset.setTip (f, tipFunction + "  " + tipSpec);
		// Preset 0 is handled by camStatePreset, which restores the full-sensor AOI and the
		// offsets the camera reported as defaults.
		btn_statePresets [0] = new StatePresetsButton (0, this, f, "Set Factory Defaults", 
				0, 64);
			btn_statePresets [0].setTip (f, tipFunction + "  " + tipSpec);
		// Copies the initial widget values into the state, then applies the constraints with a
		// null source. A null source makes the second AOI pass and the pixel clock rounding run
		// before anything is shown.
		getMuiInput (state, null);
			setStateConstraints (null, state);

		// Build card layout.
		MuiPanel panPort = new MuiPanel (new GridBagLayout ());
			AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
			AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
			AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
			AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets (50));	
			AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets (25));
		MuiPanel panAOI = new MuiPanel (new GridBagLayout ());
			AwtX.gridBagAdd (panAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
			AwtX.gridBagAdd (panAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
			AwtX.gridBagAdd (panAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
			AwtX.gridBagAdd (panAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
			AwtX.gridBagAdd (panAOI, 0, -1, 2, 1, GridBagConstraints.EAST, lst_subsample);
		MuiPanel panMode = new MuiPanel (new GridBagLayout ());
			AwtX.gridBagAdd (panMode, 0, -1, 2, 1, GridBagConstraints.EAST, ni_pixelclk);
			AwtX.gridBagAdd (panMode, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoMode);
			AwtX.gridBagAdd (panMode, 0, -1, 2, 1, GridBagConstraints.EAST, btn_reset, 
					MuiStyle.getScaledVerticalInsets (50));
		MuiPanel panDacOffset = new MuiPanel (new GridBagLayout ());
			AwtX.gridBagAdd (panDacOffset, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dacOffsetGang);
			AwtX.gridBagAdd (panDacOffset, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dacOffset0);		
			AwtX.gridBagAdd (panDacOffset, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dacOffset1);
			AwtX.gridBagAdd (panDacOffset, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dacOffset2);		
			AwtX.gridBagAdd (panDacOffset, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dacOffset3);
			AwtX.gridBagAdd (panDacOffset, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dacOffsetShared);
			AwtX.gridBagAdd (panDacOffset, 0, -1, 1, 1, GridBagConstraints.EAST, on_setDacOffset);
	 	MuiPanel panInfo = new MuiPanel (new GridBagLayout ()); 
			AwtX.gridBagAdd (panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
			AwtX.gridBagAdd (panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sensortag);	
			AwtX.gridBagAdd (panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_configcode);
			AwtX.gridBagAdd (panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_chipid);
		MuiPanel panMisc = new MuiPanel (new GridBagLayout ());
			AwtX.gridBagAdd (panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, txt_rawcommand);
				AwtX.gridBagAdd (panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_statePresets[0], MuiStyle.getScaledVerticalInsets ());
			if (btn_save != null)
				AwtX.gridBagAdd (panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_save);
			if (btn_load != null)
			 	AwtX.gridBagAdd (panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_load);
		MuiPanel panExposure = new MuiPanel (new GridBagLayout ());
			// The exposure field and its scroll pot each span two columns. The 50 and 60 toggles
			// share the row below, one anchored east and one anchored west.
			AwtX.gridBagAdd (panExposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, 
					GridBagConstraints.NONE, ni_exposure, new Insets (0, 0, 0, 0));
			AwtX.gridBagAdd (panExposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, 
					GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot (), new Insets (0, 0, 0, 0));
			AwtX.gridBagAdd (panExposure, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, 
					GridBagConstraints.NONE, on_expMult50);
			AwtX.gridBagAdd (panExposure, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.NONE, on_expMult60);
	
		int flags1 = 589824;
		card = new MuiCard (this, flags1);
		// The first argument pairs with f, and the second is the name that showAndTell and
		// setMuiDisable compare against getCurrentCardName, so renaming "Port" or "Offset" here
		// breaks those checks.
		card.addCard (f, "Port", "CamPort", panPort, "Communication");
		card.addCard (f, "Offset", "CamOffset", panDacOffset, "Offset");
		card.addCard (f, "Mode", "CamMode", panMode, "Mode & Timing");
		card.addCard (f, "AOI", "CamAOI", panAOI, "Area of Interest & Readout");
		card.addCard (f, "Info", "CamInfo", panInfo, "Information");
		card.addCard (f, "Misc", "CamMisc", panMisc, "Miscellaneous");
	
		flp_panexp = new MuiFlip ();
		flp_panexp.addFlip (false, new MuiPanel ());
		flp_panexp.addFlip (true, new MuiBox1 (f, "Exposure & Rate", panExposure, 3407872, 0.5));

		// Piece it together.
		swingSetLayout (new BorderLayout ());
		   swingAdd (BorderLayout.NORTH, card);
		   swingAdd (BorderLayout.CENTER, flp_panexp);
		   swingAdd (BorderLayout.SOUTH, new MuiBox1 (pan_status, 3407872));
		
		// A caller that sets NOSHOWANDTELL in flags gets the panel without the port being opened
		// or the cards being switched.
		if ((flags & NOSHOWANDTELL) == 0) 
			showAndTell ();
	}
	/**
	 * Refreshes the enable state and opens the serial channel. If the channel is usable and the
	 * Port card is showing, it moves to the Offset card and reveals the exposure box. An
	 * IllegalArgumentException from the card calls is ignored.
	 */
	public void showAndTell () {
		setMuiDisable (state);
		rs232open (true);
		try {
			if (isChannelOpenOrOffline ()) {
				if (card.getCurrentCardName ().equals ("Port")) {
					card.setCard ("Offset");
					flp_panexp.setFlip (true);
				}
			}
		} catch (IllegalArgumentException e) {};
	}
	/**
	 * Snaps the exposure flip first, then each card component from index 1 upward. The loop ends
	 * only when getCardComponent throws IllegalArgumentException, and the component at index 0 is
	 * never snapped.
	 */
	protected void harvestCameraSettings (RefString rs, Object [] params) {
		snapSettings (rs, params, flp_panexp);
		int i = 1;
		try {
			while (true) {
				snapSettings (rs, params, card.getCardComponent (i));
				i++;
			}
		} catch (IllegalArgumentException e) {};
	}
	/**
	 * Every camera field needs an open or offline channel. Exposure additionally needs video mode
	 * 99, and the six offset fields additionally need setDacOffset to be nonzero. The base class
	 * is called last, after this class's widgets are set.
	 */
	protected void setMuiDisable (CameraState state) {
		SiliconImaging14000State sis = (SiliconImaging14000State) state;
		boolean yes = isChannelOpenOrOffline ();
		isChannelOpen ();

		ni_pixelclk.setActive (yes, 0);
		ni_exposure.setActive (yes && sis.videoMode == 99, 0);
		ni_aoiTop.setActive (yes, 0);
		ni_aoiWidth.setActive (yes, 0);
		ni_aoiLeft.setActive (yes, 0);
		ni_aoiHeight.setActive (yes, 0);
		lst_videoMode.setActive (yes, 0);
		lst_subsample.setActive (yes, 0);
		on_setDacOffset.setActive (yes, 0);
		ni_dacOffsetShared.setActive (yes && sis.setDacOffset != 0, 0);
		ni_dacOffsetGang.setActive (yes && sis.setDacOffset != 0, 0);
		ni_dacOffset0.setActive (yes && sis.setDacOffset != 0, 0);
		ni_dacOffset1.setActive (yes && sis.setDacOffset != 0, 0);
		ni_dacOffset2.setActive (yes && sis.setDacOffset != 0, 0);
		ni_dacOffset3.setActive (yes && sis.setDacOffset != 0, 0);
		try {
			// The exposure box is shown on every card except Port.
			flp_panexp.setFlip (!card.getCurrentCardName ().equals ("Port"));
		} catch (IllegalArgumentException e) {};
		super.setMuiDisable (sis);
	}
	/**
	 * Reads each widget's bound variable into the matching state field, then lets the base class
	 * read its own fields.
	 */
	protected void getMuiInput (CameraState state, Object source) {
		SiliconImaging14000State sis = (SiliconImaging14000State) state;
		// Skips the copy while ni_pixelclk is still null, that is, before the constructor has
		// created the widgets.
		if (ni_pixelclk != null) {
			sis.pixelclk = ((RefDbl) ni_pixelclk.getTheVar ()).get ();
			sis.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();
			sis.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar ()).get ();
			sis.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar ()).get ();
			sis.aoiTop = ((RefInt) ni_aoiTop.getTheVar ()).get ();
			sis.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar ()).get ();
			sis.dacOffsetGang = ((RefInt) ni_dacOffsetGang.getTheVar ()).get ();
			sis.dacOffsetShared = ((RefInt) ni_dacOffsetShared.getTheVar ()).get ();
			sis.dacOffset [0] = ((RefInt) ni_dacOffset0.getTheVar ()).get ();
			sis.dacOffset [1] = ((RefInt) ni_dacOffset1.getTheVar ()).get ();
			sis.dacOffset [2] = ((RefInt) ni_dacOffset2.getTheVar ()).get ();
			sis.dacOffset [3] = ((RefInt) ni_dacOffset3.getTheVar ()).get ();
			sis.setDacOffset = on_setDacOffset.getTheVar ().get ();
			sis.videoMode = lst_videoMode.getTheVar ().get ();
			sis.subsample = lst_subsample.getTheVar ().get ();
		}
		super.getMuiInput (state, source);
	}
	/**
	 * Mirrors getMuiInput in the other direction and must cover the same fields. The base class
	 * refreshes its own widgets afterwards.
	 */
	protected void setMuiInput (CameraState state) {
		SiliconImaging14000State sis = (SiliconImaging14000State) state;
		ni_pixelclk.updateVar (sis.pixelclk);
		ni_exposure.updateVar (sis.exposure);
		ni_aoiTop.updateVar (sis.aoiTop);
		ni_aoiWidth.updateVar (sis.aoiWidth);
		ni_aoiLeft.updateVar (sis.aoiLeft);
		ni_aoiHeight.updateVar (sis.aoiHeight);
		lst_videoMode.updateVar (sis.videoMode);
		lst_subsample.updateVar (sis.subsample);
		on_setDacOffset.updateVar (sis.setDacOffset);
		ni_dacOffsetGang.updateVar (sis.dacOffsetGang);
		ni_dacOffsetShared.updateVar (sis.dacOffsetShared);
		ni_dacOffset0.updateVar (sis.dacOffset [0]);
		ni_dacOffset1.updateVar (sis.dacOffset [1]);
		ni_dacOffset2.updateVar (sis.dacOffset [2]);
		ni_dacOffset3.updateVar (sis.dacOffset [3]);
		super.setMuiInput (sis);
	}
	/**
	 * Restores the full 3048 by 4560 area, continuous mode, the listed pixel clock and exposure,
	 * and no subsampling. Column offsets are changed only if camDownloadID and parseS captured
	 * defaults. Offset upload is always switched on.
	 */
	protected void camStatePreset (CameraState state, int number) {
		SiliconImaging14000State sis = (SiliconImaging14000State) state;
		sis.pixelclk = 20.00;
		sis.videoMode = 99;
		sis.aoiLeft = 0;
		sis.aoiTop = 0;
		sis.aoiWidth = 3048;
		sis.aoiHeight = 4560;
		sis.exposure = 326.016;
		sis.subsample = 257;		// disabled
		// camDownloadID sets Integer.MIN_VALUE as a marker before identification. If no 614: line
		// arrived, the current offsets are kept.
		if (sis.defaultDacOffset0 != Integer.MIN_VALUE) {
			sis.dacOffset [0] = sis.defaultDacOffset0;
			sis.dacOffset [1] = sis.defaultDacOffset1;
			sis.dacOffset [2] = sis.defaultDacOffset2;
			sis.dacOffset [3] = sis.defaultDacOffset3;
			sis.dacOffsetShared = sis.defaultDacOffsetShared;
		}
		// Recomputes the gang value from the four offsets, passing false as when a single offset
		// is edited.
		sis.dacOffsetGang = IntX.setGangValuesAsMin (sis.dacOffsetGang, sis.dacOffset, 0, 255, false);
		sis.setDacOffset = 1;
	}
	/**
	 * The source is the widget that was just edited, or null to apply everything. The subsample
	 * factors set the quanta for width and height, and the AOI is then fitted to the 3048 by 4560
	 * sensor.
	 */
	protected void setStateConstraints (Object source, CameraState state) {
		SiliconImaging14000State sis = (SiliconImaging14000State) state;
		int subsampleX = sis.subsample >> 8;
		int subsampleY = sis.subsample & 0xFF;
		// For example, a factor of 1 gives a width quantum of 2, 2 gives 4, and 3 or 6 give 12
		// (the lcm of 4 and 3, or of 4 and 6). A vertical factor of 6 gives a height quantum of 6.
		int quantLeft = IntX.lcm( (subsampleX == 1 ? 2 : 4), subsampleX);
		int quantTop = IntX.lcm( 2, subsampleY);

		// Raises width and height to at least one quantum, and pulls top and left back so one
		// quantum still fits. With quantLeft 12, for example, left is capped at 3036.
		sis.aoiHeight = Math.max( sis.aoiHeight, quantTop);
		sis.aoiWidth = Math.max( sis.aoiWidth, quantLeft);
		sis.aoiTop = Math.min( sis.aoiTop, 4560 - quantTop);
		sis.aoiLeft = Math.min( sis.aoiLeft, 3048 - quantLeft);

		// Two passes: the first only moves the partner of the field just edited (moving top
		// shrinks height, resizing height moves top, and the same for left and width). The second
		// pass applies all four fits regardless of source, so an edit to subsample, or a null
		// source, still leaves top + height <= 4560 and left + width <= 3048 after quantizing.
		for (int pass = 0; pass < 2; pass++) {
			if (source == ni_aoiTop || pass > 0)
					if (sis.aoiTop + sis.aoiHeight > 4560) sis.aoiHeight = 4560 - sis.aoiTop;
			if (source == ni_aoiHeight || pass > 0)
					if (sis.aoiTop + sis.aoiHeight > 4560) sis.aoiTop = 4560 - sis.aoiHeight;	
			if (source == ni_aoiLeft || pass > 0)
					if (sis.aoiLeft + sis.aoiWidth > 3048) sis.aoiWidth = 3048 - sis.aoiLeft;
			if (source == ni_aoiWidth || pass > 0)
					if (sis.aoiLeft + sis.aoiWidth > 3048) sis.aoiLeft = 3048 - sis.aoiWidth;
				
			// Each pass ends by rounding down to the steps. For example, top 4558 edited with
			// height 4560: pass 0 sets height to 2, then top rounds to 4555, and pass 1 finds 4555
			// + 2 within 4560.
			sis.aoiLeft = 2 * (sis.aoiLeft / 2);
			sis.aoiTop = 5 * (sis.aoiTop / 5);
			sis.aoiWidth = quantLeft * (sis.aoiWidth / quantLeft);
			sis.aoiHeight = quantTop * (sis.aoiHeight / quantTop);
		}

		// Exposure compensation.
		if (sis.expMult != 0)
				sis.exposure = adjustToMultipleOfPeriod (sis.exposure, 
					1000.0 / (sis.expMult * 2), ni_exposure.getConstraints ());	

		// Clock and/or exposure involved.

		if (source == null || source == ni_pixelclk) 
			sis.pixelclk = ICS307i (ICS307 (sis.pixelclk, refClockFreq), refClockFreq);

		// Gang DAC Offsets
		if (source == ni_dacOffsetGang)
			sis.dacOffsetGang = IntX.setGangValuesAsMin (sis.dacOffsetGang, sis.dacOffset, 0, 255, true);
		// An edit to the gang field passes true to setGangValuesAsMin. An edit to ni_dacOffset0 or
		// ni_dacOffset1 recomputes the gang with false.
		if (source == ni_dacOffset0 || source == ni_dacOffset1)
			sis.dacOffsetGang = IntX.setGangValuesAsMin (sis.dacOffsetGang, sis.dacOffset, 0, 255, false);

		// Tie exposure to the readout, unless the AOI starts at the upper-left corner.
		if ( !(sis.aoiLeft == 0 && sis.aoiTop == 0) ) {
			// The line period comes back in microseconds and is divided by 1000. With pixelclk 20
			// and aoiHeight 4560 it is 5660 / 40 = 141.5, giving 0.1415, so a width of 3048 sets
			// the exposure to 431.292.
			double infoLinePeriod = infoLinePeriod (sis) / 1000.0;
			sis.exposure = sis.aoiWidth * infoLinePeriod;
		}
		super.setStateConstraints (source, sis);
	}	
	/**
	 * Adjusts the exposure widget's step and range without uploading anything. Each block runs
	 * only for a null source or for the widgets whose values affect it.
	 */
	protected void setMuiConstraints (Object source, CameraState state) {
		SiliconImaging14000State sis = (SiliconImaging14000State) state;

		// Apply constraints sans upload to MUI.
		// General Update.
		if (source == null || 
				source.equals (on_expMult50) || source.equals (on_expMult60)) {
			// When expMult is nonzero the step becomes 1000 / (2 × expMult), for example 10 for a
			// value of 50. When it is zero the step falls back to 1.0. The instanceof checks keep
			// a step of the right kind from being replaced.
			if (sis.expMult != 0) {
				if (!(ni_exposure.getIncDec () instanceof MoiIncDecDblTime))
					ni_exposure.setIncDec (new MoiIncDecDblTime (1000.0 / (sis.expMult * 2)));
			}
			else { if (ni_exposure.getIncDec () instanceof MoiIncDecDblTime)
					ni_exposure.setIncDec (new MoiIncDecDbl (1.0)); }
		}
		if (source == null || 
					source.equals (ni_pixelclk) || source.equals (lst_subsample) ||
					source.equals (ni_aoiLeft) || source.equals (ni_aoiTop) ||
					source.equals (ni_aoiWidth) || source.equals (ni_aoiHeight) ) {
			// Exposure Field		
			double infoLinePeriod = infoLinePeriod (sis) / 1000.0;
			int subsampleY = sis.subsample & 0xFF;
			double low = 1.0 * infoLinePeriod;
			double high = sis.aoiWidth * infoLinePeriod;
			// The range runs from one line period up to aoiWidth line periods, and the current
			// exposure is clamped into it. For example, pixelclk 20, height 4560 and width 3048
			// give 0.1415 to 431.292. The last argument is the height minus one.
			ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (low, high, 'i', sis.aoiHeight - 1));
			sis.exposure = Math.min (high, Math.max (low, sis.exposure));
		}
		super.setMuiConstraints (source, sis);
	}
	/**
	 * Resets to state by sending only r, without the c sequence that camReset sends first.
	 */
	protected void camResetToState (CameraState state) throws SerialControlException {
		send (null, "r");
	}
	/**
	 * Sends c three times, 20 apart, then waits 100 and empties the receive queue. This keeps any
	 * replies to those writes from being read as the response to r.
	 */
	protected void camReset (boolean hard) throws SerialControlException {
		for (int i = 0; i < 3; i++) {
			rs232.xmt (StringX.getLowBytes ("c\r"));
				logXmt ("c\r");
			rs232.sleep (20);
		}
		rs232.sleep (100);
		rs232.rcvQueueRemoveAllElements ();
		send (null, "r");
		super.camReset (hard);		
	}
	/**
	 * Compares the new state with oldState field by field and sends commands only for groups that
	 * differ, or for every group when oldState is null. next counts the groups sent and feeds the
	 * exposure condition.
	 */
	protected int camUploadState (OutputStream script, CameraState state, CameraState oldState) 
				throws SerialControlException {
		SiliconImaging14000State sis = (SiliconImaging14000State) state;
		SiliconImaging14000State ref = (SiliconImaging14000State) oldState;
		int next = 0;
		// A change in subsampling also resends the position and size, because both share the lo,
		// lw and ly group.
		boolean didAOI = (oldState == null || sis.subsample != ref.subsample ||
					sis.aoiLeft != ref.aoiLeft || sis.aoiTop != ref.aoiTop ||
					sis.aoiWidth != ref.aoiWidth || sis.aoiHeight != ref.aoiHeight); 

		// Pixel Clock & Pulse Count.
		if (oldState == null || sis.pixelclk != ref.pixelclk) {
			// The clock is sent as five hex digits of ICS307's result after lc3.
			// camDownloadDataStream parses the same digits back with ICS307i.
			send (script, "lc3" + IntX.toLowerCaseHex (ICS307 (sis.pixelclk, refClockFreq), 5));
			next++;
		}
		// AOI Upload
		if (didAOI) {
			// Each value is sent as four hex digits, position first and then size. For example,
			// top 100 and left 40 give lo00140014, and the download side multiplies by 5 and 2 to
			// recover 100 and 40.
			send (script, "lo" + IntX.toLowerCaseHex (sis.aoiTop / 5, 4) + IntX.toLowerCaseHex (sis.aoiLeft / 2, 4));
			send (script, "lw" + IntX.toLowerCaseHex (sis.aoiWidth, 4) + IntX.toLowerCaseHex (sis.aoiHeight, 4));
			// A subsample value outside these seven cases sends no ly command. The case values
			// must match the items in lst_subsample and the decoding table in
			// camDownloadDataStream.
			switch (sis.subsample) {
				case (1 << 8) + 1: send (script, "ly823e"); break; // off
				case (1 << 8) + 2: send (script, "ly843e"); break; // 1x2
				case (2 << 8) + 1: send (script, "ly833e"); break; // 2x1
				case (2 << 8) + 2: send (script, "ly853e"); break; // 2x2
				case (2 << 8) + 6: send (script, "ly8b3e"); break; // 2x6
				case (3 << 8) + 1: send (script, "ly837e"); break; // 3x1
				case (6 << 8) + 1: send (script, "ly82fe"); break; // 6x1
				default: break;
			}		
			next++;
		}
		// Column Offset Upload
		if ((oldState == null || (sis.setDacOffset != ref.setDacOffset 
						|| sis.dacOffset [0] != ref.dacOffset [0]
						|| sis.dacOffset [1] != ref.dacOffset [1]
						|| sis.dacOffset [2] != ref.dacOffset [2]
						|| sis.dacOffset [3] != ref.dacOffset [3]
						|| sis.dacOffsetShared != ref.dacOffsetShared)) && (sis.setDacOffset != 0)) {
			send (script, "lv0" + IntX.toLowerCaseHex (sis.dacOffset [0], 2));
			send (script, "lv1" + IntX.toLowerCaseHex (sis.dacOffset [1], 2));
			send (script, "lv2" + IntX.toLowerCaseHex (sis.dacOffset [2], 2));
			send (script, "lv3" + IntX.toLowerCaseHex (sis.dacOffset [3], 2));
			send (script, "lv8" + IntX.toLowerCaseHex (sis.dacOffsetShared, 2));
			next++;
		}
		// Exposure Upload
		if (oldState == null || (sis.exposure != ref.exposure 
						|| sis.subsample != ref.subsample
						|| sis.aoiWidth != ref.aoiWidth
						|| sis.aoiHeight != ref.aoiHeight
						|| sis.pixelclk != ref.pixelclk
						|| sis.videoMode != ref.videoMode) || next != 0 && sis.videoMode == 115) {
			// The && binds tighter than the ||, so in mode 115 the exposure is also resent
			// whenever any earlier group was sent. The exposure is converted to whole line
			// periods. For example, 14.15 at a period of 0.1415 gives 100, which is sent as
			// li0064.
			int integrationTime = IntX.round (sis.exposure / (infoLinePeriod (sis) / 1000.0));
			send (script, "li" + IntX.toLowerCaseHex (integrationTime, 4));
			// The integration command is followed by f in mode 115 and by c in any other mode.
			send (script, sis.videoMode == 115 ? "f" : "c");
			next++;
		}
		
		return super.camUploadState (script, sis, ref);
	}
	/**
	 * Reports that no data stream was uploaded, for any input.
	 */
	protected boolean camUploadDataStream (byte[] dataStream) throws SerialControlException {
		return false;
	}
	/**
	 * Splits the response on carriage returns and reads each token as a command in the form
	 * camUploadState sends. A token that fails to parse raises a bad-response
	 * SerialControlException carrying the token.
	 */
	protected boolean camDownloadDataStream (byte[] dataStream, CameraState state) 
				throws SerialControlException {
		SiliconImaging14000State sis = (SiliconImaging14000State) state;
		int nextVideoMode = -1;
		// Offset upload stays off unless the stream carries at least one lv line.
		sis.setDacOffset = 0;
		StringTokenizer token = new StringTokenizer (new String (dataStream), "\r", false);
		while (token.hasMoreTokens ()) {
			String s = token.nextToken ();
			try {
				// Video Modes.
				if (s.equals ("c")) nextVideoMode = 99;
				if (s.equals ("f")) nextVideoMode = 115;

				// Pixel Clock & Pulse Count.
				if (s.startsWith ("lc3"))
					sis.pixelclk = ICS307i (Integer.parseInt (s.substring (3), 16), refClockFreq);
				// AOI
				if (s.startsWith ("lo")) {
					// The hex value holds top / 5 in its upper 16 bits and left / 2 in its lower
					// 16. For example, 0x00140014 gives top 100 and left 40.
					long x = Long.parseLong (s.substring (2), 16);
					sis.aoiTop = (int) ((x >> 16) & 0xFFFF) * 5;
					sis.aoiLeft = (int) ((x >> 0) & 0xFFFF) * 2;
				}
				if (s.startsWith ("lw")) {
					long x = Long.parseLong (s.substring (2), 16);
					sis.aoiWidth = (int) ((x >> 16) & 0xFFFF);
					sis.aoiHeight = (int) ((x >> 0) & 0xFFFF);
				}
				// Column Offsets
				if (s.startsWith ("lv0")) {
					int x = Integer.parseInt (s.substring (3), 16);
					sis.dacOffset [0] = x; 
					// The gang value is refreshed after each offset so that it follows the most
					// recent set of four.
					sis.dacOffsetGang = IntX.setGangValuesAsMin (sis.dacOffsetGang, 
							sis.dacOffset, 0, 255, false);
					sis.setDacOffset = 1;
				}
				if (s.startsWith ("lv1")) {
					int x = Integer.parseInt (s.substring (3), 16);
					sis.dacOffset [1] = x; 
					sis.dacOffsetGang = IntX.setGangValuesAsMin (sis.dacOffsetGang, 
							sis.dacOffset, 0, 255, false);
					sis.setDacOffset = 1;
				}
				if (s.startsWith ("lv2")) {
					int x = Integer.parseInt (s.substring (3), 16);
					sis.dacOffset [2] = x; 
					sis.dacOffsetGang = IntX.setGangValuesAsMin (sis.dacOffsetGang, 
							sis.dacOffset, 0, 255, false);
					sis.setDacOffset = 1;
				}
				if (s.startsWith ("lv3")) {
					int x = Integer.parseInt (s.substring (3), 16);
					sis.dacOffset [3] = x; 
					sis.dacOffsetGang = IntX.setGangValuesAsMin (sis.dacOffsetGang, 
							sis.dacOffset, 0, 255, false);
					sis.setDacOffset = 1;
				}
				if (s.startsWith ("lv8")) {
					int x = Integer.parseInt (s.substring (3), 16);
					sis.dacOffsetShared = x; 
					sis.setDacOffset = 1;
				}

				// Integration Time
				if (s.startsWith ("li")) {
					// The exposure is computed from aoiHeight and pixelclk as they stand at this
					// token. An lc3 or lw line that comes later in the stream therefore does not
					// change the result.
					sis.videoMode = 99;
					sis.exposure = Integer.parseInt (s.substring (2), 16) * (infoLinePeriod (sis) / 1000.0);
				}
				// Readout Mode Parameters
				if (s.startsWith ("ly"))
					switch (Integer.parseInt (s.substring (2), 16)) {
						// These cases map each ly code back to the factor pair that camUploadState
						// sends it for. An unlisted code leaves subsample unchanged.
						case 0x823e: sis.subsample = 257; break;
						case 0x82fe: sis.subsample = (6 << 8) + 1; break;
						case 0x833e: sis.subsample = (2 << 8) + 1; break;
						case 0x837e: sis.subsample = (3 << 8) + 1; break;
						case 0x843e: sis.subsample = (1 << 8) + 2; break;
						case 0x853e: sis.subsample = (2 << 8) + 2; break;
						case 0x8b3e: sis.subsample = (2 << 8) + 6; break;
					}			
			} catch (NumberFormatException e)
				{ throw new SerialControlException (-14, errorMessage (
						SerialControlException.mesgBadResponse, "fmt", s)); }
			  catch (IndexOutOfBoundsException e) 
				{ throw new SerialControlException (-14, errorMessage (
						SerialControlException.mesgBadResponse, "fmt", s)); }
		}	
		// A c or f token anywhere in the stream overrides the mode 99 that an li line sets,
		// because the override is applied only after every token has been read.
		if (nextVideoMode >= 0) sis.videoMode = nextVideoMode;
		return true;
	}
	protected void camInit (OutputStream script, boolean power) throws SerialControlException {
		super.camInit (script, power);
	}
	/**
	 * Marks all five defaults as absent before identification runs. parseS fills them in only when
	 * the camera returns a 614: line.
	 */
	protected void camDownloadID (CameraState state) throws SerialControlException {
		SiliconImaging14000State sis = (SiliconImaging14000State) state;
		sis.defaultDacOffset0 = Integer.MIN_VALUE;
		sis.defaultDacOffset1 = Integer.MIN_VALUE;
		sis.defaultDacOffset2 = Integer.MIN_VALUE;
		sis.defaultDacOffset3 = Integer.MIN_VALUE;
		sis.defaultDacOffsetShared = Integer.MIN_VALUE;
		super.camDownloadID (sis);		
	}
	/**
	 * After the base parse, looks for a line starting 614: (compared in upper case) with at least
	 * ten hex digits after the prefix. Five two-digit fields give offsets 0 to 3 and the shared
	 * offset.
	 */
	protected void parseS (String[] a, SiliconImagingClass1State sis) 
				throws SerialControlException, NumberFormatException {
		SiliconImaging14000State s = (SiliconImaging14000State) sis;
		super.parseS (a, sis);		
		try {
			for (int i = 0; i < a.length; i++) {
				String b = a [i].toUpperCase ();
				// For example, 614:1A2B3C4D5E gives offsets 26, 43, 60 and 77, and a shared offset
				// of 94.
				if (b.startsWith ("614:") && b.length () >= 14) {
					s.defaultDacOffset0 = Integer.parseInt (b.substring (4).substring (0, 2), 16);
					s.defaultDacOffset1 = Integer.parseInt (b.substring (4).substring (2, 4), 16);
					s.defaultDacOffset2 = Integer.parseInt (b.substring (4).substring (4, 6), 16);
					s.defaultDacOffset3 = Integer.parseInt (b.substring (4).substring (6, 8), 16);
					s.defaultDacOffsetShared = Integer.parseInt (b.substring (4).substring (8, 10), 16);
				}
			}
		} catch (NumberFormatException e)
				{ throw new SerialControlException (-15, errorMessage (
						SerialControlException.mesgBadResponse, "status")); }
	}
	/**
	 * Switching cards only refreshes the enable state and the exposure flip. An event from any
	 * other input is first read into the state, then passed to muiAction1.
	 */
	public void muiAction (Object source, Object data, Object data2) {
		if (source == card) {
			setMuiDisable (state);
		}
		else {
			if (source instanceof MuiInput) getMuiInput (source);
			super.muiAction1 (source, data);
		}
	}
	/**
	 * Adds 1100 to the AOI height and divides by twice the pixel clock. For example, height 4560
	 * at 20 gives 5660 / 40 = 141.5.
	 */
	double infoLinePeriod (CameraState state) {
		// In microseconds.
		SiliconImaging14000State s = (SiliconImaging14000State) state;
		return (0.0 + 550 + 550 + s.aoiHeight) / (s.pixelclk * 2.0);
	}
	/**
	 * Divides twice the pixel clock in hertz by (width + 2) × (height + 1100). For example, 3048
	 * by 4560 at 20 gives 40e6 / (3050 × 5660), about 2.317.
	 */
	double infoFrameRate (CameraState state) {
		SiliconImaging14000State s = (SiliconImaging14000State) state;
		return 2.0 * ((s.pixelclk * 1e6) / ( (2 + s.aoiWidth) * (550 + 550 + s.aoiHeight) ));
	}
}
