/*
 * Provides the settings panel and serial register control for a SiliconVideo 9P001 camera, with
 * input widgets bound to fields of a SiliconVideo9P001State. The constructor builds the widgets,
 * lays them out on tabbed cards plus a flip panel for exposure, seeds the state from the widgets
 * and then calls showAndTell. User actions arrive in muiAction, which copies widget values into
 * the state through getMuiInput before passing the event to the superclass. setStateConstraints
 * snaps and gangs the gains, setMuiConstraints adjusts step sizes and moduli, setMuiDisable
 * enables widgets from channel status and mode fields, and setMuiInput pushes state back into the
 * widgets. camUploadState_2 turns gain changes into register writes through send, and query reads
 * registers back, with gains converted between decibels, a 161-step index scale and register codes
 * by the helpers near the end.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * User interface and control for the SiliconVideo 9P001 camera.
 */
class SiliconVideo9P001Control extends CameraControlRS232 {
	/**
	 * Tab container for the panels; setMuiDisable and showAndTell read its current card name to
	 * decide what else is shown.
	 */
	MuiCard					card;
	/**
	 * flp_panexp shows either an empty panel or the exposure box; flp_frameperiod picks which
	 * frame period widget, if any, sits under Exposure.
	 */
	MuiFlip					flp_panexp, flp_frameperiod;
	
	/**
	 * The three ID inputs are display only, filled by camDownloadID; the raw address and data
	 * inputs drive direct register reads and writes from muiAction.
	 */
	MuiNumInput				ni_partID, ni_analogRevision, ni_digitalRevision, ni_rawadrs, ni_rawdata;
	MuiButton				btn_rawread, btn_rawwrite, btn_rawdump;
	/**
	 * Checkboxes deciding whether entering an address reads that register, and entering data
	 * writes it, without pressing a button.
	 */
	MuiOnInput				on_autoReadReg, on_autoRiteReg;
	MuiNumInput				ni_pixelClkFreq;
	/**
	 * Indexed 0 GreenB, 1 Blue, 2 Red, 3 GreenR, matching gainrgbnames and the state arrays
	 * gainrgb and blackrgb.
	 */
	MuiNumInput				ni_gainrgb[] = new MuiNumInput[4];
	/**
	 * Single gain control that stands for all four channels; on a mono camera setStateConstraints
	 * copies it into every channel.
	 */
	MuiNumInput				ni_gaingang;
	MuiNumInput				ni_exposure;
	/**
	 * Both inputs are bound to state.framePeriod; the flip shows one of them, and getMuiInput
	 * reads whichever one fired the event.
	 */
	MuiNumInput				ni_framePeriod1, ni_framePeriod2;
	MuiNumInput				ni_hBlank, ni_vBlank;
	/**
	 * Each 50/60 pair writes one shared state field (expMult or perMult), and getMuiInput keeps
	 * both checkboxes of a pair showing the same value.
	 */
	MuiOnInput				on_microExposure, on_macroExposure, on_expMult50, on_expMult60, on_perMult50, on_perMult60;
	MuiOnInput				on_subbinning;
	MuiNumInput				ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
	MuiListInput			lst_subsample, lst_scanDirection, lst_testdata, lst_chipenable, lst_videoMode,
							lst_blackLevelMode, lst_strobeMode;
	MuiNumInput				ni_blackrgb[] = new MuiNumInput[4];
	MuiNumInput				ni_blacklevel;

	/**
	 * Set once in the constructor from the model string; isMT9P001 picks the blanking input style
	 * and adds the Chip Registers card.
	 */
	String					cameraModel;
	boolean					isSV9P001 = false;
	boolean					isMT9P001 = false;
	
	/**
	 * Serial channel used for every direct register read and write in send and query.
	 */
	SerialControl			rs232;
	/**
	 * Indices 0 to 160 on the gain scale used by indexToDBGain; gainlist holds the dB value of
	 * each, ascending from 0 dB at index 0 to about 42.14 dB (gain 128) at index 160.
	 */
	int						MAXGAININDEX = 161;
	double					gainlist[] = new double[MAXGAININDEX];
	
	public SiliconVideo9P001Control(MuiInputee host, SiliconVideo9P001State state, SerialControlParms parms,
								String seriesFullName, String cameraModel, SerialControl rs232, String useInfo) {
	
		// The numeric and option-string arguments are passed to the superclass as given.
		super(host, state, seriesFullName, parms,
				190, "NotifyBeforeUpdate,NoHexLog,SiliconVideoActivityStyle",
				rs232);
		
		this.cameraModel = cameraModel;
		this.rs232 = rs232;
		
		// Substring tests, so any model name containing either tag matches, and neither flag is
		// set for other names.
		isSV9P001 = cameraModel.indexOf("SV9P001") >= 0;
		isMT9P001 = cameraModel.indexOf("MT9P001") >= 0;
		
		// A model name ending in C marks a colour camera, which enables the four per-channel gain
		// inputs and stops setStateConstraints from forcing them equal to the ganged gain.
		if( cameraModel.endsWith("C")) state.isColor = true;
		else						state.isColor = false;
	
		// Calculate list of available gains from available gain codes
		for( int k=0; k<gainlist.length; ++k)
			gainlist[k] = indexToDBGain(k);
	
		//******** Define MUIs
		MoiFrases	mfras = new MoiFrases( getClass());
		{
			// Built from the state's current values; they are made inactive in setMuiDisable and
			// updated only through setMuiInput after camDownloadID.
			ni_partID = new MuiNumInput(this, mfras, "Part Version", null,
				new RefIntVar( state.partID), null, new MoiStrLong( 16), null, MuiStyle1.intWidth, false, 3 );
			ni_analogRevision = new MuiNumInput(this, mfras, "Analog Revision", null,
				new RefIntVar( state.analogRevision), null, new MoiStrLong( 16), null, MuiStyle1.intWidth, false, 3 );
			ni_digitalRevision = new MuiNumInput(this, mfras, "Digital Revision", null,
				new RefIntVar( state.digitalRevision), null, new MoiStrLong( 16), null, MuiStyle1.intWidth, false, 3 );
					ni_partID.setTip( mfras, "A sensor chip version code, of interest to camera engineers and technical support.");
					ni_analogRevision.setTip( mfras, "A sensor chip version code, of interest to camera engineers and technical support.");
					ni_digitalRevision.setTip( mfras, "A sensor chip version code, of interest to camera engineers and technical support.");

			btn_rawread = new MuiButton(this, mfras, "Read Register", MuiStyle1.intWidth, 65600);
			btn_rawwrite = new MuiButton(this, mfras, "Write Register", MuiStyle1.intWidth, 65600);
			btn_rawdump = new MuiButton(this, mfras, "Dump Registers", MuiStyle1.intWidth, 65600);
			// Range 0 to 255 matches the one-byte register number that send writes; data is
			// limited to 0 to 65535, the 16-bit value a register holds.
			ni_rawadrs = new MuiNumInput(this, mfras, "Register Adrs", null,
				new RefIntVar( 0), new MoiConstraintLong( 0, 255), new MoiStrLong( 16, 2, true), new MoiIncDecLong( 1), MuiStyle1.intWidth, -1069481984 );
			ni_rawdata = new MuiNumInput(this, mfras, "Register Data", null,
				new RefIntVar( 0), new MoiConstraintLong( 0, 65535), new MoiStrLong( 16, 4, true), new MoiIncDecLong( 1), MuiStyle1.intWidth, -1069481984 );
			on_autoReadReg = new MuiOnInput( this, new RefIntVar( state.autoReadReg), -1, 1, mfras, "Auto Read upon Adrs Entry", true, true, 48);
			on_autoRiteReg = new MuiOnInput( this, new RefIntVar( state.autoRiteReg), -1, 1, mfras, "Auto Write upon Data Entry", true, true, 48);
		
			// Pixel clock limited to 25 to 100 with a step of 1; a change makes camUploadState_2
			// rewrite every gain register.
			ni_pixelClkFreq = new MuiNumInput( this, mfras, "Pixel Clock", null,
				new RefDblVar( state.pixelClkFreq),
				new MoiConstraintDblFreq( 25.0, 100.0),
				new MoiStrDblFreq( 102, 3, MuiStyle1.intWidth,
					1572864,
					1048576, 1048576), new MoiIncDecDbl( 1.0), MuiStyle1.intWidth, -1069481984);
					ni_pixelClkFreq.setTip( mfras, "A faster pixel clock increases the frame rate, but with reduced image quality (fixed pattern noise). A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.");

			String gainrgbnames[] = { "GreenB", "Blue", "Red", "GreenR" };
			for( int i=0; i<4; ++i) {
				// Each channel gain is limited to the first and last entries of gainlist and
				// stepped through gainlist, so up and down move between gains the sensor can
				// represent.
				ni_gainrgb[i] = new MuiNumInput( this, mfras, "Gain, "+gainrgbnames[i], null, new RefDblVar( state.gainrgb[i]),
					new MoiConstraintDbl( gainlist[0], gainlist[gainlist.length-1]),
					new MoiStrDbl( 102, 3, MuiStyle1.intWidth),
					new MoiIncDecDblList( gainlist), MuiStyle1.intWidth, -1069481984);
				ni_gainrgb[i].setUnits( mfras, "dB");
				// Per-channel black level, -256 to 255, only editable when blackLevelMode equals
				// 109 (see setMuiDisable).
				ni_blackrgb[i] = new MuiNumInput(this, mfras, "Black Level, "+gainrgbnames[i], null,
					new RefIntVar( state.blackrgb[i]),
					new MoiConstraintLong( -256, 255),
					new MoiStrLong( 10), new MoiIncDecLong( 1), MuiStyle1.intWidth, -1069481984 );
			}
			// Same range and step list as the channel gains, with gainlist.length also passed to
			// the constraint.
			ni_gaingang = new MuiNumInput( this, mfras, "Gain", null, new RefDblVar( state.gaingang),
				new MoiConstraintDbl( gainlist[0], gainlist[gainlist.length-1], gainlist.length),
				new MoiStrDbl( 102, 3, MuiStyle1.intWidth),
				new MoiIncDecDblList( gainlist), MuiStyle1.intWidth, -732889088);
			ni_gaingang.setUnits( mfras, "dB");	
					ni_gaingang.setTip( mfras, "Increased gain allows capturing dark scenes, but at the expense of slightly decreased image quality (random noise). Whenever possible, increase illumination or increase exposure instead of increasing gain.");
				
			btn_reset = new MuiButton( this, mfras, "Reset Camera", MuiStyle1.intWidth, 65600);
				btn_reset.setTip( mfras, "After disconnecting and reconnecting the camera while powered on (not recommended),"
					+ "a reset may be needed to ensure proper operation.");
			// Slot 0 of the superclass command buttons; camCommand_2 handles command 0 by writing
			// 1 to register 11.
			btn_camCommand[0] = new CameraControlPanel.CamCommandButton( 0, this, mfras, "Soft. Trigger", MuiStyle1.intWidth, 65600);

			// Left edge runs from 0 to MAXWIDTH-MINWIDTH in multiples of MODWIDTH, so a
			// minimum-width AOI still fits; top is limited the same way from the height fields.
			ni_aoiLeft = new MuiNumInput( this, mfras, "AOI Left", null, new RefIntVar( state.aoiLeft),
				new MoiConstraintLongMod( 0, state.MAXWIDTH-state.MINWIDTH, state.MODWIDTH),
				new MoiStrLong( 10), new MoiIncDecLong( state.MODWIDTH), MuiStyle1.intWidth, -1069481984 );
			// These width and height constraints are replaced in setMuiConstraints once a
			// subsample mode with a larger factor is chosen.
			ni_aoiWidth = new MuiNumInput( this, mfras, "AOI Width", null, new RefIntVar( state.aoiWidth),
				new MoiConstraintLongMod( state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH),
				new MoiStrLong( 10), new MoiIncDecLong( state.MODWIDTH), MuiStyle1.intWidth, -1069481984 );
			ni_aoiTop = new MuiNumInput( this, mfras, "AOI Top", null, new RefIntVar( state.aoiTop),
				new MoiConstraintLongMod( 0, state.MAXHEIGHT-state.MINHEIGHT, state.MODHEIGHT),
				new MoiStrLong( 10), new MoiIncDecLong( state.MODHEIGHT), MuiStyle1.intWidth, -1069481984 );
			ni_aoiHeight = new MuiNumInput( this, mfras, "AOI Height", null, new RefIntVar( state.aoiHeight),
				new MoiConstraintLongMod( state.MINHEIGHT, state.MAXHEIGHT, state.MODHEIGHT),
				new MoiStrLong( 10), new MoiIncDecLong( state.MODHEIGHT), MuiStyle1.intWidth, -1069481984 );		
					ni_aoiLeft.setTip( mfras, "The left edge of the camera AOI.");
					ni_aoiTop.setTip( mfras, "The top edge of the camera AOI.");
					ni_aoiWidth.setTip( mfras, "The width of the camera AOI. Capturing fewer columns decreases the image size and allows a faster frame rate.");
					ni_aoiHeight.setTip( mfras, "The height of the camera AOI. Capturing fewer lines decreases the image size and allows a faster frame rate.");
					
			// Each item value packs two factors: the low byte is read as subsh and the high byte
			// as subsv in setMuiConstraints. For example 516 is 0x0204, giving 4 in the low byte
			// and 2 in the high byte; 257 (0x0101) is the Disabled entry.
			lst_subsample = new MuiListInput( this, new RefIntVar( state.subsample), mfras, "Subsample", MuiStyle1.intWidth, true, 0);
			lst_subsample.addItem( mfras, "Disabled", 257);
			lst_subsample.addItem( mfras, "2\u00d72",  514 );
			lst_subsample.addItem( mfras, "4\u00d74",  1028 );
			lst_subsample.addItem( mfras, "8\u00d78",  2056 );
			lst_subsample.addItem( mfras, "1\u00d72",  258 );
			lst_subsample.addItem( mfras, "1\u00d74",  260 );
			lst_subsample.addItem( mfras, "1\u00d78",  264 );
			lst_subsample.addItem( mfras, "2\u00d71",  513 );
			lst_subsample.addItem( mfras, "2\u00d74",  516 );
			lst_subsample.addItem( mfras, "2\u00d78",  520 );
			lst_subsample.addItem( mfras, "4\u00d71",  1025 );
			lst_subsample.addItem( mfras, "4\u00d72",  1026 );
			lst_subsample.addItem( mfras, "4\u00d78",  1032 );
			lst_subsample.addItem( mfras, "8\u00d71",  2049 );
			lst_subsample.addItem( mfras, "8\u00d72",  2050 );
			lst_subsample.addItem( mfras, "8\u00d74",  2052 );
			lst_subsample.fixVar();
					lst_subsample.setTip( mfras, "Subsample the selected AOI,"
						+" producing an image of lower resolution and smaller size and a faster frame rate.");
					
			lst_scanDirection = new MuiListInput( this, new RefIntVar( state.scanDirection), mfras, "Scan Direction", MuiStyle1.intWidth, true, 0);
			lst_scanDirection.addItem( mfras, "L-R/T-B",  IntX.CC( 82, 84) );
			lst_scanDirection.addItem( mfras, "L-R/B-T",  IntX.CC( 82, 66) );
			lst_scanDirection.fixVar();
					lst_scanDirection.setTip( mfras, "Invert the captured image. L-R/T-B is the normal default.");
					
			// Only editable when subsample is not 257, the Disabled entry.
			on_subbinning = new MuiOnInput( this, new RefIntVar( state.subbinning), -1, 1, mfras, "Subsample with Binning", true, true, 48);
					on_subbinning.setTip( mfras, "If selected, the selected `Subsampling' is actually implemented as binning.");

		
			// Global black shift, 0 to 1023, separate from the per-channel black levels.
			ni_blacklevel = new MuiNumInput( this, mfras, "Black Shift", null, new RefIntVar( state.blacklevel),
				new MoiConstraintLong( 0, 1023), new MoiStrLong( 10), new MoiIncDecLong( 1), MuiStyle1.intWidth, -1069481984 );
					ni_blacklevel.setTip( mfras, "Adjust the pixel offset, or black level.");
					
					lst_testdata = new MuiListInput(this, new RefIntVar( state.testdata), mfras, "Test Data", MuiStyle1.intWidth, true, 0);
			lst_testdata.addItem( mfras, "Disabled", 0 );
			lst_testdata.addItem( mfras, "Enabled",  1  );
			lst_testdata.fixVar();
					lst_testdata.setTip( mfras, "Set camera to generate a synthetic test image, instead of a real image. If the test image can be captured but real images are always captured as black, check the exposure setting, the lens (iris) setting, and whether there is sufficient illumination.");
		
			lst_chipenable = new MuiListInput(this, new RefIntVar( state.chipenable), mfras, "Chip Enable", MuiStyle1.intWidth, true, 0);
			lst_chipenable.addItem( mfras, "Stopped",  0    );
			lst_chipenable.addItem( mfras, "Normal",   1 );
			lst_chipenable.fixVar();
					lst_chipenable.setTip( mfras, "Switching to Stopped conserves power.");
		
			// Items are not added here; setMuiDisable compares its value with 17 and 99 to gate
			// exposure and period controls.
			lst_videoMode = new MuiListInput( this, new RefIntVar( state.videoMode), mfras, "Video Mode", MuiStyle1.intWidth, true, 0);	
			lst_videoMode.fixVar();
		
			// Exposure limited to 0 to 200; setMuiConstraints later replaces the step of 1.0 with
			// a half power-line period when expMult is set.
			ni_exposure = new MuiNumInput( this, mfras, "Exposure", null, new RefDblVar( state.exposure),
				new MoiConstraintDblTime( 0.0, 200.0, 2048),
				new MoiStrDblTime( 102, 3, MuiStyle1.intWidth,
					7,
					2, 2), new MoiIncDecDbl( 1.0), MuiStyle1.intWidth, -732889088);
					ni_exposure.setTip( mfras, "The camera's exposure period (shutter speed)."
						+" When using AC powered lighting, set to a multiple of half of the power line's period"
						+" (i.e. a multiple of 8.3 msec in the U.S. and Japan, 10.0 msec in Europe) to avoid uneven exposures.");
		
			// Frame period limited to 0.01 to 40.0; setMuiConstraints can replace its step when
			// perMult is set.
			ni_framePeriod1 = new MuiNumInput( this, mfras, "Frame Period", null, new RefDblVar( state.framePeriod),
				new MoiConstraintDblTime( 0.01, 40.0, 4000-1),
				new MoiStrDblTime( 102, 3, MuiStyle1.intWidth,
					131075,
					2, 2), new MoiIncDecDbl( 1.0), MuiStyle1.intWidth, -732884992);
					ni_framePeriod1.setTip( mfras, "The camera's frame period, or frame rate in Free-Run mode."
						+" A longer frame period (slower frame rate) allows for a longer exposure.");
		
			// Second view of state.framePeriod, shown instead of ni_framePeriod1 when videoMode is
			// not 99 and long exposure is off.
			ni_framePeriod2 = new MuiNumInput( this, mfras, "Max Exposure", null, new RefDblVar( state.framePeriod),
				new MoiConstraintDblTime( 0.01, 40.0, 4000-1),
				new MoiStrDblTime( 102, 3, MuiStyle1.intWidth,
					131075,
					2, 2), new MoiIncDecDbl( 1.0), MuiStyle1.intWidth, -732884992);
					ni_framePeriod2.setTip( mfras, "The camera's frame period. A longer frame period allows for a longer exposure.");
		
			// Blanking limits come from the state's MIN and MAX fields; the style argument differs
			// for MT9P001 models.
			ni_hBlank = new MuiNumInput(this, mfras, "H Blank", null,
				new RefIntVar( state.hBlank), new MoiConstraintLong( state.MINHBLANK, state.MAXHBLANK),
				new MoiStrLong( 10), new MoiIncDecLong( 1), MuiStyle1.intWidth, isMT9P001?0x410000:8 );
			ni_vBlank = new MuiNumInput(this, mfras, "V Blank", null,
				new RefIntVar( state.vBlank), new MoiConstraintLong( state.MINVBLANK, state.MAXVBLANK),
				new MoiStrLong( 10), new MoiIncDecLong( 1), MuiStyle1.intWidth, isMT9P001?0x410000:8 );
		
			on_microExposure = new MuiOnInput( this, new RefIntVar( state.microExposure), -1, 1,
				mfras, "Enable Short Exposure", true, true, 48);
					on_microExposure.setTip( mfras, "Alter the range of the Exposure control to allow exposures shorter than one line time.");
			on_macroExposure = new MuiOnInput( this, new RefIntVar( state.macroExposure), -1, 1, mfras,
				"Enable Long Exposure", true, true, 48);
					on_macroExposure.setTip( mfras, "Alter the range of the Exposure control to allow exposures which lengthen the frame period.");
			// The checked values 50 and 60 are stored in the shared state.expMult, which
			// setMuiConstraints turns into the step 1000/(expMult*2): 10.0 for 50 and about 8.33
			// for 60.
			on_expMult50 = new MuiOnInput( this, new RefIntVar( state.expMult), -1, 50, mfras,
				"Exp. Mult. of 1/50", "Exp. Mult. of 1/50", true, true, 48);
			on_expMult60 = new MuiOnInput( this, new RefIntVar( state.expMult), -1, 60, mfras,
				"of 1/60", "Exp. Mult. of 1/60", true, true, 48);
					on_expMult50.setTip( mfras, "Force the exposure to be a multiple of half of 1/50 seconds (i.e. power line frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
					on_expMult60.setTip( mfras, "Force the exposure to be a multiple of half of 1/60 seconds (i.e. power line frequency in the U.S., Japan, and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
			
			// Same pairing for the frame period, using state.perMult and the same step formula
			// applied to ni_framePeriod1.
			on_perMult50 = new MuiOnInput( this, new RefIntVar( state.perMult), -1, 50, mfras,
				"Period Mult. of 1/50", "Period Mult. of 1/50", true, true, 48);
			on_perMult60 = new MuiOnInput( this, new RefIntVar( state.perMult), -1, 60, mfras,
				"of 1/60", "Period Mult. of 1/60", true, true, 48);
					on_perMult50.setTip( mfras, "Force the period to be a multiple of half of 1/50 seconds (i.e. power line frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
					on_perMult60.setTip( mfras, "Force the period to be a multiple of half of 1/60 seconds (i.e. power line frequency in the U.S., Japan, and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
					
			// No items are added here; a value of 109 enables the four per-channel black level
			// inputs.
			lst_blackLevelMode = new MuiListInput( this, new RefIntVar( state.blackLevelMode), mfras, "Black Level Mode", MuiStyle1.intWidth, true, 0);
			lst_blackLevelMode.fixVar();
		
			// Strobe choices are stored as the item values 0, 101 and 49.
			lst_strobeMode = new MuiListInput( this, new RefIntVar( state.strobeMode), mfras, "Strobe Mode", MuiStyle1.intWidth, true, 0);
			lst_strobeMode.addItem(mfras, "Disabled", 0);
			lst_strobeMode.addItem(mfras, "Exp. - Readout", 101);
			lst_strobeMode.addItem(mfras, "One Line", 49);
			lst_strobeMode.fixVar();
					lst_strobeMode.setTip( mfras, "Set the strobe output signal to be disabled, to be active during the entire exposure, or to be active for one horizontal line. Use of the strobe for the entire exposure limits the allowable duration of the camera Exposure minus Readout.");
		}		
		// Must follow the widget creation: it copies every widget value into the state, then the
		// null-source constraint pass snaps the gains and recomputes the ganged gain before
		// anything is shown.
		getMuiInput( null);
		setStateConstraints(null, state);
		
		//******** Assemble MUIs into cards
		MuiPanel pan_chan = new MuiPanel( new GridBagLayout());
		{
			   	// Communication card holds the superclass's serial parameter, control mode and
			   	// logging widgets.
			   	AwtX.gridBagAdd( pan_chan, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
				AwtX.gridBagAdd( pan_chan, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
				AwtX.gridBagAdd( pan_chan, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging);
		}
		
		MuiPanel pan_exp = new MuiPanel( new GridBagLayout());
		{
			// Keyed by 99, 115 and 32; setMuiDisable selects 32 (empty) for long exposure, 99 when
			// videoMode is 99, else 115.
			flp_frameperiod = new MuiFlip();
			flp_frameperiod.addFlip( 99, ni_framePeriod1);
			flp_frameperiod.addFlip( 115, ni_framePeriod2);
			flp_frameperiod.addFlip( 32, new MuiPanel());
			AwtX.gridBagAdd( pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
			AwtX.gridBagAdd( pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, flp_frameperiod);
			AwtX.gridBagAdd( pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_microExposure);
			AwtX.gridBagAdd( pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_macroExposure);
			AwtX.gridBagAdd( pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_expMult50);
			AwtX.gridBagAdd( pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_expMult60);
			AwtX.gridBagAdd( pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_perMult50);
			AwtX.gridBagAdd( pan_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_perMult60);
		}
		
		MuiPanel pan_timing = new MuiPanel( new GridBagLayout());
		{
		   	AwtX.gridBagAdd( pan_timing, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_pixelClkFreq);
		}
				
		MuiPanel pan_info = new MuiPanel( new GridBagLayout());
		{
		  	AwtX.gridBagAdd( pan_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_partID, MuiStyle.getScaledVerticalInsets());
		  	AwtX.gridBagAdd( pan_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_analogRevision, MuiStyle.getScaledVerticalInsets());
		  	AwtX.gridBagAdd( pan_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_digitalRevision, MuiStyle.getScaledVerticalInsets());
		}
	
		// spare panel, not placed on any card
		new MuiPanel( new GridBagLayout());
		
		MuiPanel pan_misc = new MuiPanel( new GridBagLayout());
		{
		}
		
		MuiPanel pan_regs = new MuiPanel( new GridBagLayout());
		{
			AwtX.gridBagAdd( pan_regs, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_rawadrs);
			AwtX.gridBagAdd( pan_regs, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_rawdata);
			AwtX.gridBagAdd( pan_regs, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd( pan_regs, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, btn_rawwrite);
		  	AwtX.gridBagAdd( pan_regs, 0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
		  	AwtX.gridBagAdd( pan_regs, 0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.EAST, on_autoRiteReg);
			AwtX.gridBagAdd( pan_regs, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets());
		}
		
		// Ganged gain and its scroll control, the latter stretched to fill the row.
		MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
		{
			AwtX.gridBagAdd( pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_gaingang);
			AwtX.gridBagAdd( pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1,
				1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(), new Insets(0,0,0,0));
		}
		
		MuiPanel pan_aoi = new MuiPanel( new GridBagLayout());
		{
			AwtX.gridBagAdd( pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
			AwtX.gridBagAdd( pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
			AwtX.gridBagAdd( pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
			AwtX.gridBagAdd( pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
			AwtX.gridBagAdd( pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_subsample);
			AwtX.gridBagAdd( pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_subbinning);
			AwtX.gridBagAdd( pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_scanDirection);
		}
		
		// Four per-channel gains, active only on colour cameras with enableColorGain set.
		MuiPanel pan_gain2 = new MuiPanel(new GridBagLayout());					// for white balance
		{
			AwtX.gridBagAdd( pan_gain2, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
			AwtX.gridBagAdd( pan_gain2, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
			AwtX.gridBagAdd( pan_gain2, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
			AwtX.gridBagAdd( pan_gain2, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);
		}
		
		// Store into cards
		card = new MuiCard( this, 589824);
		// The card names given first ("Chan.", "Gain", …) are the ones compared in showAndTell and
		// setMuiDisable.
		card.addCard( mfras, "Chan.", "CamChan", pan_chan, "Communication");
		card.addCard( mfras, "Gain", "CamGain", pan_gain, "Gain" );
		card.addCard( mfras, "Gain2", "CamGain2", pan_gain2, "White Balance" );
		card.addCard( mfras, "Timing", "CamTiming", pan_timing, "Timing & Trigger" );
		card.addCard( mfras, "AOI", "CamAOI", pan_aoi, "AOI" );
		card.addCard( mfras, "Info", "CamInfo", pan_info, "Information");
		card.addCard( mfras, "Misc", "CamMisc", pan_misc, "Miscellaneous");
		// The raw register card is added only for MT9P001 models.
		if( isMT9P001)
			card.addCard( mfras, "Regs", "CamRegs", pan_regs, "Chip Registers");
		
		// assemble top level
		flp_panexp = new MuiFlip();
		// false shows an empty panel and true the exposure box; setMuiDisable shows the box for
		// every card except "Chan.".
		flp_panexp.addFlip( false, new MuiPanel());
		flp_panexp.addFlip( true, new MuiBox1( mfras, "Exposure & Rate", pan_exp, 3407872,
			0.5));

			//******* Final Assembly
		swingSetLayout( new BorderLayout());
		swingAdd( "North", card);
		swingAdd( "Center", flp_panexp);
		// Status panel from the superclass, placed below the exposure area.
		swingAdd( "South", new MuiBox1( pan_status, 3538944));

		showAndTell();
	} 
			   
	
	/**
	 * Refreshes widget enabling, opens the serial channel, and when the channel is usable while
	 * the Communication card is showing, moves to the Gain card and shows the exposure box. An
	 * IllegalArgumentException from the card or flip calls is ignored, leaving the current view.
	 */
	public void showAndTell() {
		setMuiDisable( state);
		openChannel();
		try {
			if( isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")) {
				card.setCard( "Gain");
				flp_panexp.setFlip( true);
			}
		} catch( IllegalArgumentException ex) {}
	}
		
	/**
	 * Enables widgets from whether the channel is open or offline (isOK) and from mode fields of
	 * the state; for example per-channel gains need isOK, a colour camera and enableColorGain
	 * nonzero, while exposure is disabled when videoMode is 17.
	 */
	protected void setMuiDisable( CameraState state) {
		SiliconVideo9P001State state1 = (SiliconVideo9P001State) state;

		boolean isOK = isChannelOpenOrOffline();
		isChannelOpen();
		
		// The ID fields are never made editable; only the second argument changes with the channel
		// status.
		ni_partID.setActive( false, isOK ? 3 : 0);
		ni_analogRevision.setActive( false, isOK ? 3 : 0);
		ni_digitalRevision.setActive( false, isOK ? 3 : 0);

		btn_rawread.setActive( isOK, 0);
		btn_rawdump.setActive( isOK, 0);
		btn_rawwrite.setActive( isOK, 0);
		ni_rawdata.setActive( isOK, 0);
		ni_rawadrs.setActive( isOK, 0);
		on_autoReadReg.setActive( isOK, 0);
		on_autoRiteReg.setActive( isOK, 0);
		ni_pixelClkFreq.setActive( isOK, 0);
		
		ni_gainrgb[0].setActive( isOK && state1.isColor && state1.enableColorGain != 0, 0);
		ni_gainrgb[1].setActive( isOK && state1.isColor && state1.enableColorGain != 0, 0);
		ni_gainrgb[2].setActive( isOK && state1.isColor && state1.enableColorGain != 0, 0);
		ni_gainrgb[3].setActive( isOK && state1.isColor && state1.enableColorGain != 0, 0);
		ni_gaingang.setActive( isOK, 0);
		
		btn_camCommand[0].setActive( isOK, 0);
	
		ni_aoiTop.setActive( isOK, 0);
		ni_aoiWidth.setActive( isOK, 0);
		ni_aoiLeft.setActive( isOK, 0);
		ni_aoiHeight.setActive( isOK, 0);
	
		lst_subsample.setActive( isOK, 0);
		lst_scanDirection.setActive( isOK, 0);
		lst_chipenable.setActive( isOK, 0);
		lst_testdata.setActive( isOK, 0);
		lst_videoMode.setActive( isOK, 0);
	
		ni_blacklevel.setActive( isOK, 0);
		lst_blackLevelMode.setActive( isOK, 0);
		ni_blackrgb[0].setActive( isOK && state1.blackLevelMode == 109, 0);
		ni_blackrgb[1].setActive( isOK && state1.blackLevelMode == 109, 0);
		ni_blackrgb[2].setActive( isOK && state1.blackLevelMode == 109, 0);
		ni_blackrgb[3].setActive( isOK && state1.blackLevelMode == 109, 0);

		lst_strobeMode.setActive( isOK, 0);
		
		ni_exposure.setActive( isOK && state1.videoMode != 17, 0);
		on_subbinning.setActive( isOK && state1.subsample != 257, 0);
		on_microExposure.setActive( isOK, 0);
		on_macroExposure.setActive( isOK, 0);
				
		on_expMult50.setActive( isOK, 0);
		on_expMult60.setActive( isOK, 0);

		// Period multiples apply only in video mode 99, the same mode that shows ni_framePeriod1.
		on_perMult50.setActive( isOK && (state1.videoMode == 99), 0);
		on_perMult60.setActive( isOK && (state1.videoMode == 99), 0);

		try {
			// The exposure box is hidden only while the Communication card is current.
			flp_panexp.setFlip( !card.getCurrentCardName().equals("Chan."));
		} catch( IllegalArgumentException ex) {}
	
		try {
			// Long exposure hides both frame period inputs; otherwise mode 99 shows the Frame
			// Period input and other modes show Max Exposure.
			if( state1.macroExposure != 0)
				flp_frameperiod.setFlip( 32);
			else
				flp_frameperiod.setFlip( (state1.videoMode == 99) ?
					99 : 115);
		} catch( IllegalArgumentException ex) {}

		super.setMuiDisable( state1);
	}
	
	/**
	 * Copies every widget's bound value into the held state, using src to resolve fields that two
	 * widgets share; finishes with the superclass, so subclass fields are current before it runs.
	 */
	protected void getMuiInput( Object src) {
		SiliconVideo9P001State state = (SiliconVideo9P001State) super.state;
		state.autoReadReg = on_autoReadReg.getTheVar().get();
		state.autoRiteReg = on_autoRiteReg.getTheVar().get();
		state.partID = ((RefInt) ni_partID.getTheVar()).get();
		state.analogRevision = ((RefInt) ni_analogRevision.getTheVar()).get();
		state.digitalRevision = ((RefInt) ni_digitalRevision.getTheVar()).get();
		state.pixelClkFreq = ((RefDbl) ni_pixelClkFreq.getTheVar()).get();
		state.gainrgb[0] = ((RefDbl) ni_gainrgb[0].getTheVar()).get();
		state.gainrgb[1] = ((RefDbl) ni_gainrgb[1].getTheVar()).get();
		state.gainrgb[2] = ((RefDbl) ni_gainrgb[2].getTheVar()).get();
		state.gainrgb[3] = ((RefDbl) ni_gainrgb[3].getTheVar()).get();
		state.gaingang = ((RefDbl) ni_gaingang.getTheVar()).get();
		state.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
		state.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
		state.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
		state.hBlank = ((RefInt) ni_hBlank.getTheVar()).get();
		state.vBlank = ((RefInt) ni_vBlank.getTheVar()).get();
	
		state.subsample = lst_subsample.getTheVar().get();
		state.scanDirection = lst_scanDirection.getTheVar().get();
		state.chipenable = lst_chipenable.getTheVar().get();
		state.testdata = lst_testdata.getTheVar().get();
		state.videoMode = lst_videoMode.getTheVar().get();
	
		state.blackLevelMode = lst_blackLevelMode.getTheVar().get();
		state.strobeMode = lst_strobeMode.getTheVar().get();
	
		state.subbinning = on_subbinning.getTheVar().get();
		state.microExposure = on_microExposure.getTheVar().get();
		state.macroExposure = on_macroExposure.getTheVar().get();
		
		state.blackrgb[0] = ((RefInt) ni_blackrgb[0].getTheVar()).get();
		state.blackrgb[1] = ((RefInt) ni_blackrgb[1].getTheVar()).get();
		state.blackrgb[2] = ((RefInt) ni_blackrgb[2].getTheVar()).get();
		state.blackrgb[3] = ((RefInt) ni_blackrgb[3].getTheVar()).get();
		state.blacklevel = ((RefInt) ni_blacklevel.getTheVar()).get();
		state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		// Both frame period widgets bind the same field, so the one that fired wins; with any
		// other source, including null at construction, ni_framePeriod1 is used.
		if( src == ni_framePeriod2)
		   	state.framePeriod = ((RefDbl) ni_framePeriod2.getTheVar()).get();
		else
			state.framePeriod = ((RefDbl) ni_framePeriod1.getTheVar()).get();
		
		// keep the paired multiplier checkboxes in step
		if( src == on_expMult50)	state.expMult = on_expMult50.getTheVar().get();
		// Only a click on one of the pair updates expMult; then both boxes are set to it, so
		// choosing 60 while 50 was set leaves expMult 60 and the 50 box following that value.
		if( src == on_expMult60)	state.expMult = on_expMult60.getTheVar().get();
		if( src == on_expMult50 || src == on_expMult60) {
			on_expMult50.updateVar( state.expMult);
			on_expMult60.updateVar( state.expMult);
		}
	
		if( src == on_perMult50)	state.perMult = on_perMult50.getTheVar().get();
		// Same pairing rule for the period multiplier checkboxes and state.perMult.
		if( src == on_perMult60)	state.perMult = on_perMult60.getTheVar().get();
		if( src == on_perMult50 || src == on_perMult60) {
			on_perMult50.updateVar( state.perMult);
			on_perMult60.updateVar( state.perMult);
		}

		super.getMuiInput( src);
	}
	
	/**
	 * Reverse of getMuiInput: writes the held state into every widget, both frame period inputs
	 * and both multiplier pairs included, then lets the superclass update its own widgets.
	 */
	protected void setMuiInput(CameraState cs) {
		SiliconVideo9P001State state = (SiliconVideo9P001State) super.state;
		on_autoReadReg.updateVar( state.autoReadReg);
		on_autoRiteReg.updateVar( state.autoRiteReg);
		ni_partID.updateVar( state.partID);
		ni_analogRevision.updateVar( state.analogRevision);
		ni_digitalRevision.updateVar( state.digitalRevision);
		ni_pixelClkFreq.updateVar( state.pixelClkFreq);
		ni_gainrgb[0].updateVar( state.gainrgb[0]);
		ni_gainrgb[1].updateVar( state.gainrgb[1]);
		ni_gainrgb[2].updateVar( state.gainrgb[2]);
		ni_gainrgb[3].updateVar( state.gainrgb[3]);
		ni_gaingang.updateVar( state.gaingang);
		ni_aoiTop.updateVar( state.aoiTop);
		ni_aoiWidth.updateVar( state.aoiWidth);
		ni_aoiLeft.updateVar( state.aoiLeft);
		ni_aoiHeight.updateVar( state.aoiHeight);

		lst_subsample.updateVar( state.subsample);
		lst_scanDirection.updateVar( state.scanDirection);
		lst_chipenable.updateVar( state.chipenable);
		lst_testdata.updateVar( state.testdata);
		lst_videoMode.updateVar( state.videoMode);
	
		ni_blacklevel.updateVar( state.blacklevel);
		on_expMult50.updateVar( state.expMult);
		on_expMult60.updateVar( state.expMult);
		on_perMult50.updateVar( state.perMult);
		on_perMult60.updateVar( state.perMult);
		ni_hBlank.updateVar( state.hBlank);
		ni_vBlank.updateVar( state.vBlank);

		ni_exposure.updateVar( state.exposure);
		ni_framePeriod1.updateVar( state.framePeriod);
		ni_framePeriod2.updateVar( state.framePeriod);
		
		on_subbinning.updateVar( state.subbinning);
		on_microExposure.updateVar( state.microExposure);
		on_macroExposure.updateVar( state.macroExposure);
	
		lst_blackLevelMode.updateVar( state.blackLevelMode);
		lst_strobeMode.updateVar( state.strobeMode);
	
		ni_blackrgb[0].updateVar( state.blackrgb[0]);
		ni_blackrgb[1].updateVar( state.blackrgb[1]);
		ni_blackrgb[2].updateVar( state.blackrgb[2]);
		ni_blackrgb[3].updateVar( state.blackrgb[3]);
		
		super.setMuiInput(state);
	}

	/**
	 * Keeps the gains consistent: mono cameras copy the ganged gain into all four channels,
	 * DoubleX.setGangValuesAsMin links the ganged and channel values (flag true when the gang
	 * input changed, false when a channel changed or src is null), then each channel is snapped to
	 * the gain scale and the ganged value recomputed.
	 */
	protected void setStateConstraints(Object src, CameraState state) {
		SiliconVideo9P001State state1 = (SiliconVideo9P001State) state;

		int subsh = (state1.subsample & 0xff) >> 0;
		int subsv = (state1.subsample & 0xff00) >> 8;

		// implement ganging in GUI
		{
			// Runs before the ganging calls, so on a mono camera the channels always start equal
			// to the ganged gain.
			if( !state1.isColor) {			// make single set
				state1.gainrgb[3] = state1.gainrgb[2] =
					state1.gainrgb[1] = state1.gainrgb[0] = state1.gaingang;
			}
		
			if( src==ni_gaingang && src!=null) {
				state1.gaingang = DoubleX.setGangValuesAsMin( state1.gaingang, state1.gainrgb, 0, gainlist[gainlist.length-1], true);
			}
			if( src==ni_gainrgb[0] || src==ni_gainrgb[1] || src==ni_gainrgb[2] || src==ni_gainrgb[3]
					|| src==null) {
				state1.gaingang = DoubleX.setGangValuesAsMin( state1.gaingang, state1.gainrgb, 0, gainlist[gainlist.length-1], false);
			}
			// re-quantize
			state1.gainrgb[3] = indexToDBGain(dBGainToIndex(state1.gainrgb[3]));
			// Snapping goes dB to index to dB: 6.5 dB is gain 2.1135, index round(8.91) = 9, gain
			// 1.125+1 = 2.125, about 6.55 dB.
			state1.gainrgb[1] = indexToDBGain(dBGainToIndex(state1.gainrgb[1]));
			state1.gainrgb[2] = indexToDBGain(dBGainToIndex(state1.gainrgb[2]));
			state1.gainrgb[0] = indexToDBGain(dBGainToIndex(state1.gainrgb[0]));
			// Recomputed after snapping so the ganged value reflects the quantized channels, with
			// the limits 0 and the top of gainlist.
			state1.gaingang = DoubleX.setGangValuesAsMin( state1.gaingang, state1.gainrgb, 0, gainlist[gainlist.length-1], false);
		}
	
		super.setStateConstraints(src, state1);
	}
		
	/**
	 * Updates steps and moduli that depend on state: exposure and period steps from the power-line
	 * multipliers, and AOI width and height moduli from the subsample factors. A null src applies
	 * every rule.
	 */
	protected void setMuiConstraints(Object src, CameraState state) {
		SiliconVideo9P001State state1 = (SiliconVideo9P001State) state;

		// The nonzero test avoids a division by zero; expMult 50 gives a step of 1000/100 = 10.0
		// and 60 gives about 8.33.
		if( (src==null || src.equals( on_expMult50) || src.equals( on_expMult60)) && state1.expMult != 0)
			 ni_exposure.setIncDec(
				new MoiIncDecDbl( 1000.0/(state1.expMult*2)));

		if( (src==null || src.equals( on_perMult50) || src.equals( on_perMult60)) && state1.perMult != 0)
			ni_framePeriod1.setIncDec(
				new MoiIncDecDbl( 1000.0/(state1.perMult*2)));
	
		if( src==null || src.equals( lst_subsample)) {
			int subsh = (state1.subsample & 0xff) >> 0;
			int subsv = (state1.subsample & 0xff00) >> 8;
	
			// Width uses the high-byte factor and height the low-byte factor, each at least the
			// sensor's own modulus; subsample 516 (0x0204) gives width steps of max(2, MODWIDTH)
			// and height steps of max(4, MODHEIGHT).
			ni_aoiWidth.setConstraints(
				new MoiConstraintLongMod( state1.MINWIDTH, state1.MAXWIDTH, Math.max( subsv, state1.MODWIDTH)));
			ni_aoiWidth.setIncDec( new MoiIncDecLong( Math.max( subsv, state1.MODWIDTH)));
			ni_aoiHeight.setConstraints(
				new MoiConstraintLongMod( state1.MINHEIGHT, state1.MAXHEIGHT, Math.max( subsh, state1.MODHEIGHT)));
			ni_aoiHeight.setIncDec( new MoiIncDecLong( Math.max( subsh, state1.MODHEIGHT)));
		}
		super.setMuiConstraints(src, state1);
	}

	/**
	 * Largest of the four channel gains in dB; gainmin returns the smallest.
	 */
	private double gainmax( SiliconVideo9P001State state) {
		return Math.max( state.gainrgb[0], Math.max( state.gainrgb[1],
			Math.max( state.gainrgb[2], state.gainrgb[3])));
	}
	private double gainmin( SiliconVideo9P001State state) {
		return Math.min( state.gainrgb[0], Math.min( state.gainrgb[1],
			Math.min( state.gainrgb[2], state.gainrgb[3])));
	}

	//******** Camera Control
	protected void camDownloadID(CameraState state) throws SerialControlException {
		// The three ID fields are zeroed first, so a failed read leaves them at 0 rather than at
		// stale values; the superclass download still runs.
		SiliconVideo9P001State state1 = (SiliconVideo9P001State) state;

		state1.partID = 0;
		state1.analogRevision = 0;
		state1.digitalRevision = 0;
		try {
			// Register 0 holds the part code in bits 8 to 15 and two revision nibbles below; a
			// value of 0x1801 gives partID 24, analog revision 0 and digital revision 1.
			final int part = query( 0);
			state1.partID = (part >> 0x08) & 0xFF;
			state1.analogRevision = (part >> 0x04) & 0xF;
			state1.digitalRevision = (part >> 0x00) & 0xF;
		} catch( SerialControlException ex) {
		}		
		
		super.camDownloadID( state1);
	}

 	/**
 	 * Command 0 writes 1 to register 11; any other command number writes nothing.
 	 */
 	protected void camCommand_2( OutputStream oStream, CameraState state, int whichcmd) throws SerialControlException {
		SiliconVideo9P001State state1 = (SiliconVideo9P001State) state;
	
		switch( whichcmd) {
		case 0: //Soft. Trigger
			send( oStream, 11, (short) 1);
			break;
		}
	}

	protected void camReset( boolean hard) throws SerialControlException {
		super.camReset(hard);
	}

	protected void camInit( OutputStream oStream, boolean power) throws SerialControlException {
		super.camInit( oStream, power);
	}
		
	/**
	 * Piecewise gain scale: indices 0 to 24 step by 1/8 from 1.0 to 4.0, 25 to 40 step by 0.25
	 * from 4.25 to 8.0, and 41 up step by 1 from 9. Index 8 is gain 2.0, about 6.02 dB; index 160
	 * is gain 128, about 42.14 dB.
	 */
	private double indexToDBGain(int index) {
		double g;
		if( index < 25)
			 g = 1+index*(1/8.0);
		else if( index < 25+16)
			 g = 4.25+0.25*(index-25);
		else
			 g = 9+(index-25-16);
		return 20*MathX.log10( g);
	}

	/**
	 * Converts dB back to linear gain (10^(dB/20)) and maps that to the nearest index.
	 */
	private int dBGainToIndex( double dB) {
		return gainToIndex( MathX.pow10( dB/20.));
	}
	
	/**
	 * Inverse of indexToDBGain, rounding to the nearest step in each segment: gain 2.0 gives index
	 * 8 and gain 6.0 gives 25 + 7 = 32. Results outside 0 to 160 are not clamped here.
	 */
	private int gainToIndex( double gain) {
		if( gain <= 4)
			return IntX.round( (gain - 1.0)/(1/8.0));
		else
		if( gain <= 8)
			return 25 + IntX.round( (gain - 4.25)/0.25);
		else
			return 25+16 + IntX.round( (gain - 9.0)/1);
	}

	// A gain index to a register entry.
	private int indexToCode( int index) {
		// Indices below 25 map to codes 8 to 32 (index 8 gives 16); 25 to 40 map to 81 to 96;
		// above that the low byte is 96 and the step count goes in the upper bits, so index 41
		// gives 96 + 256 = 352 and index 160 gives 30816, still within a short.
		if( index < 25)
			return (index + 8);
		else if( index < 25+16)
			return (64 + (index - 25) + 17);
		else
			return 96 + ((index - 25 - 16 + 1) << 8);
	}

	// A register entry to a gain index.
	private int codeToIndex( int code) {
		// Multiplies the low byte over 8 by 2 when bit 6 is set and by 1 + (code >> 8)/8, then
		// rounds that gain to an index; code 16 gives gain 2.0 and index 8.
		return gainToIndex( (1 + ((code & 0x40) >> 6))*((code & 0xFF)/8.0)*(1 + (code >> 8)/8.0));
	}
	
	protected boolean camUploadDataStream( byte[] bytes) throws SerialControlException {
		// Returns false without writing anything.
		return false;	
	}
	
	protected boolean camDownloadDataStream( byte[] bytes, CameraState state) throws SerialControlException {
		// The byte array is handed on, but the dump-taking overload below passes only the state to
		// the superclass; the method then reports true.
		camDownloadState( bytes, state);

		return true;
	}

	protected void camUploadState_2(OutputStream oStream, CameraState state, CameraState prev) throws SerialControlException {
		SiliconVideo9P001State cur = (SiliconVideo9P001State) state;
		SiliconVideo9P001State prv = (SiliconVideo9P001State) prev;
			
		// Dropping the previous state makes the test below treat every gain as changed, so all
		// gain registers are rewritten after a pixel clock change.
		if( prv != null && prv.pixelClkFreq != cur.pixelClkFreq)
			prv = null;	// pixel clock changed: write everything
	
		if( prv == null ||
					cur.gaingang != prv.gaingang
					|| cur.gainrgb[0] != prv.gainrgb[0] || cur.gainrgb[1] != prv.gainrgb[1] ||
					cur.gainrgb[2] != prv.gainrgb[2] || cur.gainrgb[3] != prv.gainrgb[3]) {
	
			// Exact equality of the four dB values decides between one write and four;
			// setStateConstraints has already snapped them, so equal settings compare equal.
			final boolean rgbsame = cur.gainrgb[0] == cur.gainrgb[1] &&
					cur.gainrgb[0] == cur.gainrgb[2] && cur.gainrgb[0] == cur.gainrgb[3];
	
			if( rgbsame) {
				// With all channels equal, one write of the GreenR value to register 53 covers
				// them.
				send( oStream, 53, (short)indexToCode(dBGainToIndex(cur.gainrgb[3])));
			}
			else {
				// Registers 43 to 46 take GreenR, Blue, Red and GreenB (array indices 3, 1, 2, 0),
				// each as index then code.
				send( oStream, 43, (short)indexToCode(dBGainToIndex(cur.gainrgb[3])));
				send( oStream, 44, (short)indexToCode(dBGainToIndex(cur.gainrgb[1])));
				send( oStream, 45, (short)indexToCode(dBGainToIndex(cur.gainrgb[2])));
				send( oStream, 46, (short)indexToCode(dBGainToIndex(cur.gainrgb[0])));
			}
		}
	}
	
	// Write pairs of (register, value) taken from the array.
	private void send(OutputStream oStream, int adrs, short data[]) throws SerialControlException {
		// Entries are taken as (register, value) pairs; an odd-length array makes data[i+1] run
		// past the end on the last entry. The adrs argument is not used.
		for( int i=0; i<data.length; i+=2)
			send( oStream, data[i], data[i+1]);
	}

	/**
	 * Write a register value, to the stream if one is given,
	 * else to the camera via the serial channel, with retries.
	 */
	private void send(OutputStream oStream, int reg, short value) throws SerialControlException {
		// Stream form writes three bytes: the register's low byte, then the value's high byte and
		// low byte, so register 43 with value 352 writes 43, 1, 96.
		if( oStream != null) {
			try {
				oStream.write( (byte)reg);
				oStream.write( (byte)(value >> 8));
				oStream.write( (byte)(value >> 0));
			} catch( IOException ex) {
				// An IOException becomes a SerialControlException with code -15 carrying the
				// original message.
				throw new SerialControlException(-15,
					errorMessage( SerialControlException.mesgIO, ex.getMessage(), ""));
			}
		} else {
			// Serial form tries once plus state.retries more times, sleeping 50 between tries; the
			// write is logged before each attempt, and the last failure is rethrown with its
			// original code.
			int timeout_tries = state.retries;
			while( true) {
				try {
					short buf[] = new short[1];
					buf[0] = value;
					logIoctlWrite( (byte)reg, buf);
					rs232.ioctlwrite( reg, buf);
					return;
				} catch(SerialControlException ex) {
					if( timeout_tries > 0) {
						rs232.sleep( 50);
						--timeout_tries;
					} else
						throw new SerialControlException( ex.code,
							errorMessage(ex.getMessage(), ""));
				}
			}
		}
	}

	/**
	 * Download the camera state.
	 */
	protected void camDownloadState(CameraState state) throws SerialControlException {
		// Null dump means registers would be read live; both paths end in the superclass download.
		camDownloadState( null, state);
	}
	
	private void camDownloadState( Object dump, CameraState state) throws SerialControlException {
		super.camDownloadState( (SiliconVideo9P001State) state);
	}

	// Look up a register value in a dump of (address, high byte, low byte) triples,
	// or read it from the camera when no dump is given.
	private int query(Object dump, int adrs) throws SerialControlException {
		// With a dump, entries are (address, high byte, low byte) triples; a trailing partial
		// triple is ignored and a later triple for the same address overrides an earlier one. For
		// example triple {0, 0x18, 0x01} answers address 0 with 0x1801.
		if( dump == null)	return query( adrs);
	
		int found = -1;
		byte buf[] = (byte[]) dump;
		for( int i=0; i+2<buf.length; i+=3) {
			int a = buf[i] & 0xFF;
			if( a == adrs)
				found = ((buf[i+1] & 0xFF) << 8) | (buf[i+2] & 0xFF);
		}
		if( found >= 0)
			return found;
		// No matching triple gives code -16 with an empty message.
		throw new SerialControlException(-16,"");	
	}

	// Read a register from the camera via the serial channel, with retries.
	private int query(int adrs) throws SerialControlException {
		// Same retry scheme as send; the read is logged only after it succeeds, and the value is
		// masked to 0 to 65535 so a register such as 0xFFFF is not returned as -1.
		int timeout_tries = state.retries;
		while( true) {
			try {
				short buf[] = new short[1];
				buf[0] = 0;
				rs232.ioctlread( adrs, buf);
				logIoctlRead( (byte)adrs, buf);
				return buf[0] & 0xFFFF;
			} catch( SerialControlException ex) {
				if( timeout_tries > 0) {
					rs232.sleep( 50);
					--timeout_tries;
				} else
					throw new SerialControlException( ex.code, errorMessage(ex.getMessage(),"",""));
			}
		}
	}
	
	/**
	 * Process Mui action events.
	 */
	public void muiAction( Object who, Object actionobj, Object extra) {
		// Order of tests matters: card changes and the raw register controls return early, so raw
		// address and data edits never reach getMuiInput or the superclass, while any other
		// MuiInput is copied into the state first.
		SiliconVideo9P001State state = (SiliconVideo9P001State) super.state;

		if(who==card) {
			setMuiDisable( state);
			return;
		}

		if( who==btn_rawdump) {
			try {
				// Reads registers 0 to 255 in order and logs each; the first failed read ends the
				// dump and the error is ignored.
				for( int i=0; i <= 255; ++i)
					logIoctlDump((byte)i, new short[] {(short)query(i)});
			} catch( SerialControlException ex) {}
			return;
		}

		// A read happens on the button, or on an address entry when auto read is on, and the
		// result is placed in the data field; failures leave the field unchanged.
		if( who==btn_rawread || (who==ni_rawadrs && state.autoReadReg!=0)) {
			try {
				ni_rawdata.updateVar(query( ((RefInt) ni_rawadrs.getTheVar()).get()));
			} catch( SerialControlException ex) {}
			return;
		}

		// A write happens on the button, or on a data entry when auto write is on, sending the
		// data field to the address field's register over the serial channel.
		if( who==btn_rawwrite || (who==ni_rawdata && state.autoRiteReg!=0)) {
			try {
				send( null, ((RefInt) ni_rawadrs.getTheVar()).get(),
					(short)((RefInt) ni_rawdata.getTheVar()).get());
			} catch( SerialControlException ex) {}
			return;
		}

		if( who==ni_rawdata || who==ni_rawadrs)
			return;
		// Non-input sources such as buttons skip getMuiInput and go straight to the superclass.
		if( who instanceof MuiInput)
			getMuiInput(who);
		super.muiAction1(who, actionobj);
	}
	
	/**
	 * Set the camera state, if it differs from the current one.
	 */
	public void setState( SiliconVideo9P001State state) {
		// An equal state returns without touching the held state or the camera; otherwise the
		// values are copied with copy and the held state object is passed to setCameraState.
		if( this.state.equals( state))
			return;
		state.copy( state, super.state);
		super.setCameraState( super.state);
	}

	public SiliconVideo9P001State getState() {
		// Callers get a clone, not the held state object itself.
		return (SiliconVideo9P001State) state.clone();
	}
	
	double infoLinePeriod( CameraState state) {
		SiliconVideo9P001State state1 = (SiliconVideo9P001State) state;
		return 0;
	}
	
	double infoFrameRate( CameraState state) {
		SiliconVideo9P001State state1 = (SiliconVideo9P001State) state;
		return 0;
	}
}
