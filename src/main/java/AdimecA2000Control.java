import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

//===============================================================================================
//
//	AdimecA2000Control:	Adimec camera control over RS-232
//
//===============================================================================================
//
class AdimecA2000Control extends CameraControlRS232
{
	MuiCard				card;					// configuration card
	
	MuiFlip				flp_panexp;

	//|--------------------------------------------------------------------------------------------
	//|	Controls
	//|--------------------------------------------------------------------------------------------

	// General
	MuiTextInput		txt_version, txt_build;
	MuiNumInput			ni_temp, ni_correctedPixels;

	// Readout options
	MuiListInput		lst_readout, lst_horzScan, lst_dpc;

	// Modes
	MuiListInput		lst_digitalGain, lst_bits, lst_triggerPolarity, lst_testImage, lst_videoMode, lst_binning, lst_outputMode;
	
	// Valued controls
	MuiNumInput			ni_digitalFineGain, ni_outputOffset, ni_blackLevel0, ni_blackLevel1, ni_gainBalance;
	MuiNumInput			ni_framePeriod, ni_integratePeriod;
	MuiNumInput			ni_redGain, ni_bluGain, ni_grnGain;

	//|--------------------------------------------------------------------------------------------
	//|	Control properties
	//|--------------------------------------------------------------------------------------------
	
	boolean				isSingleTap;	// if has only one AOI channel
	boolean				isDualTap;		// if has two AOI channels
	boolean				isMono;			// if has no pigment
	boolean				isColor;		// if has RGB pigment

	//|--------------------------------------------------------------------------------------------
	//|	Token constants
	//|--------------------------------------------------------------------------------------------
	
	static final String	STX			= "@";
	static final String	ACK			= "\u0006";
	static final String	NAK			= "\u0015";
	static final String	ETX			= "\r";
	static final byte	STXbyte		= (byte)STX.charAt(0);
	static final byte	ETXbyte		= (byte)ETX.charAt(0);
	static final byte	ACKbyte		= (byte)ACK.charAt(0);
	static final byte	NAKbyte		= (byte)NAK.charAt(0);
	
	//|--------------------------------------------------------------------------------------------
	//|	Construction
	//|--------------------------------------------------------------------------------------------

	public AdimecA2000Control(
		MuiInputee			inputer,
		Adimec1000MState	state,
		SerialControlParms	parms,
		String				portName,
		String				modelName,
		SerialControl		control,
		int					flags )
	{
		super( inputer, state, portName, parms, 14527, "", control );

		// See to model properties
		//
		parms.baud	= 57600;
		parms.bits	= 8;
		parms.parity	= 110;
		parms.stopbits	= 10;
		parms.flow	= 0;
		pck_rs232parm.setParms( parms );

		if( modelName.endsWith( "/S" ) )
			isSingleTap = true;
		if( modelName.endsWith( "/D" ) ) {
			isDualTap = true;
		}
		if( modelName.indexOf( "00C" ) >= 0 ) {
			isColor = true;
			state.vertBinning = 1;
		}
		else
			isMono = true;

		//|------------------------------------------------------------------------------------------
		//|	Create all the controls
		//|------------------------------------------------------------------------------------------
		
		MoiFrases F = new MoiFrases( getClass() );

		if( true )	// scoping
		{
			String idTip = "Identification, as reported by the camera.";
			String statTip = "Status, as reported by the camera.";
			String footTip = "See the Adimec camera's manual for more information.";
			String ctrlTip = "Adjustment of the camera's operating mode.";
			
			txt_version = new MuiTextInput(
				this, F, "ID",
				null, new RefStringVar( state.version ), new MoiStrTextHex( 1, 97 ),
				MuiStyle.intWidth, false, 3 );

			txt_build = new MuiTextInput(
				this, F, "Build",
				null, new RefStringVar( state.build ), new MoiStrTextHex( 1, 97 ),
				MuiStyle.intWidth, false, 3 );

			ni_temp = new MuiNumInput(
				this, F, "Temperature",
				null, new RefDblVar( state.temp ), null, new MoiStrDblTemp( 1, MuiStyle.intWidth, 1 ), null, MuiStyle.intWidth,
				3 );

			ni_correctedPixels = new MuiNumInput(
				this, F, "Corrected Pixels",
				null, new RefLongVar( state.correctedCount ), null, new MoiStrLong( 10 ), null, MuiStyle.intWidth,
				3 );

			txt_version.setTip( F, idTip + "  " + footTip );
			txt_build.setTip( F, idTip + "  " + footTip );
			ni_temp.setTip( F, statTip + "  " + footTip );
			ni_correctedPixels.setTip( F, statTip + "  " + footTip );
			btn_camUpdateID = new MuiButton( this, F, "Update Status", MuiStyle.intWidth, 32832 );
			btn_camUpdateID.setTip( F, statTip + "  " + footTip );

			lst_outputMode = new MuiListInput(
				this, new RefIntVar( state.outputMode ),
				F, "Output Mode", MuiStyle.intWidth, true, 0 );
			lst_outputMode.addItem( F, "Single Channel", 1 );
			lst_outputMode.addItem( F, "Dual Channel", 2 );
			lst_outputMode.fixVar();
			lst_outputMode.setTip( F, ctrlTip + "  " + footTip );

			lst_binning = new MuiListInput(
				this, new RefIntVar( state.vertBinning ),
				F, "Vert. Binning", MuiStyle.intWidth, true, 0 );
			lst_binning.addItem( F, "x1", 1 );
			lst_binning.addItem( F, "x2", 2 );
			lst_binning.fixVar();
			lst_binning.setTip( F, ctrlTip + "  " + footTip );

			lst_readout = new MuiListInput(
				this, new RefIntVar( state.readout ),
				F, "Horz. Readout", MuiStyle.intWidth, true, 0 );
			lst_readout.addItem( F, "Left to Right", 'l' );
			lst_readout.addItem( F, "Right to Left", 'r' );
			lst_readout.fixVar();
			lst_readout.setTip( F, ctrlTip + "  " + footTip );

			lst_horzScan = new MuiListInput(
				this, new RefIntVar( state.horzScan ),
				F, "Horz. Scan", MuiStyle.intWidth, true, 0 );
			lst_horzScan.addItem( F, "Normal", 'n' );
			lst_horzScan.addItem( F, "Overscan", 'o' );
			lst_horzScan.fixVar();
			lst_horzScan.setTip( F, ctrlTip + "  " + footTip );

			lst_dpc = new MuiListInput(
				this, new RefIntVar( state.dpc ),
				F, "Defect Pixel", MuiStyle.intWidth, true, 0 );
			lst_dpc.addItem( F, "Uncorrected", 0 );
			lst_dpc.addItem( F, "Corrected", 1 );
			lst_dpc.fixVar();
			lst_dpc.setTip( F, ctrlTip + "  " + footTip );
			
			// Preset button
			//
			btn_camPresets[0] = new CamPresetsButton( 0, this, F, "Load Factory Defaults", 0, 64 );
			btn_camPresets[0].setTip( F, ctrlTip + "  " + footTip );

			lst_bits = new MuiListInput(
				this, new RefIntVar( state.bits ),
				F, "Bit Depth", MuiStyle.intWidth, true, 0 );
			lst_bits.addItem( F, "8", 8 );
			lst_bits.addItem( F, "10", 10 );
			lst_bits.addItem( F, "12", 12 );
			lst_bits.fixVar();
			lst_bits.setTip( F, ctrlTip + "  " + footTip );

			lst_digitalGain = new MuiListInput(
				this, new RefIntVar( state.digitalGain ),
				F, "Digital Gain", MuiStyle.intWidth, true, 0 );
			lst_digitalGain.addItem( F, "1", 1 );
			lst_digitalGain.addItem( F, "2", 2 );
			lst_digitalGain.addItem( F, "4", 4 );
			lst_digitalGain.addItem( F, "8", 8 );
			lst_digitalGain.fixVar();
			lst_digitalGain.setTip( F, ctrlTip + "  " + footTip );

			ni_digitalFineGain = new MuiNumInput(
				this, F, "Digital Fine Gain",
				null, new RefDblVar( state.digitalFineGain ), new MoiConstraintDbl( 1, 8 ), new MoiStrDbl( 102, 2, MuiStyle.intWidth ), new MoiIncDecDbl( 0.1 ), MuiStyle.intWidth,
				-1069481984 );
			ni_digitalFineGain.setTip( F, ctrlTip + "  " + footTip );

			ni_outputOffset = new MuiNumInput(
				this, F, "Output Offset",
				null, new RefIntVar( state.outputOffset ), new MoiConstraintLong( 0, 4095 ), new MoiStrLong( 10 ), new MoiIncDecLong( 1 ), MuiStyle.intWidth,
				-1069481984 );
			ni_outputOffset.setTip( F, ctrlTip + "  " + footTip );

			ni_redGain = new MuiNumInput(
				this, F, "Red Gain",
				null, new RefDblVar( state.rgbGain[0] ), new MoiConstraintDbl( 1, 3.99 ), new MoiStrDbl( 102, 2, MuiStyle.intWidth ), new MoiIncDecDbl( 0.1 ), MuiStyle.intWidth,
				-1069481984 );
			ni_bluGain = new MuiNumInput(
				this, F, "Blue Gain",
				null, new RefDblVar( state.rgbGain[2] ), new MoiConstraintDbl( 1, 3.99 ), new MoiStrDbl( 102, 2, MuiStyle.intWidth ), new MoiIncDecDbl( 0.1 ), MuiStyle.intWidth,
				-1069481984 );
			ni_grnGain = new MuiNumInput(
				this, F, "Green Gain",
				null, new RefDblVar( state.rgbGain[1] ), new MoiConstraintDbl( 1, 3.99 ), new MoiStrDbl( 102, 2, MuiStyle.intWidth ), new MoiIncDecDbl( 0.1 ), MuiStyle.intWidth,
				-1069481984 );
			ni_redGain.setTip( F, ctrlTip + "  " + footTip );
			ni_grnGain.setTip( F, ctrlTip + "  " + footTip );
			ni_bluGain.setTip( F, ctrlTip + "  " + footTip );

			lst_testImage = new MuiListInput(
				this, new RefIntVar( state.testImage ),
				F, "Test Image", MuiStyle.intWidth, true, 0 );
			lst_testImage.addItem( F, "Off", 0 );
			lst_testImage.addItem( F, "On", 1 );
			lst_testImage.fixVar();
			lst_testImage.setTip( F, ctrlTip + "  " + footTip );

			lst_videoMode = new MuiListInput(
				this, new RefIntVar( state.videoMode ),
				F, "Video Mode", MuiStyle.intWidth, true, 0 );
			lst_videoMode.addItem( F, "Continuous", IntX.CC( 'c', 'm' ) );
			lst_videoMode.addItem( F, "Controlled", IntX.CC( 'e', 'm' ) );
			lst_videoMode.fixVar();
			lst_videoMode.setTip( F, ctrlTip + "  " + footTip );

			lst_triggerPolarity = new MuiListInput(
				this, new RefIntVar( state.triggerPolarity ),
				F, "CC1 Polarity", MuiStyle.intWidth, true, 0 );
			lst_triggerPolarity.addItem( F, "Rising Edge", 0 );
			lst_triggerPolarity.addItem( F, "Falling Edge", 1 );
			lst_triggerPolarity.fixVar();
			lst_triggerPolarity.setTip( F, ctrlTip + "  " + footTip );
			
			ni_framePeriod = new MuiNumInput(
				this, F, "Frame Period",
				null, new RefDblVar( state.framePeriod ), new MoiConstraintDblTime( 1 * ( isSingleTap ? 0.02 : 0.01 ), 4000 * ( isSingleTap ? 0.02 : 0.01 ), 'i', 3999 ), new MoiStrDblTime( 102, 3, MuiStyle.intWidth, 0.01, 131075, 2, 2 ), new MoiIncDecDbl( 1 ), MuiStyle.intWidth,
				-732889088 );
			ni_framePeriod.setTip( F, ctrlTip + "  " + footTip );

			ni_integratePeriod = new MuiNumInput(
				this, F, "Integrate Period",
				null, new RefDblVar( state.integratePeriod ), new MoiConstraintDblTime( 1 * ( isSingleTap ? 0.02 : 0.01 ), 4000 * ( isSingleTap ? 0.02 : 0.01 ), 'i', 3999 ), new MoiStrDblTime( 102, 3, MuiStyle.intWidth, 0.01, 3, 2, 2 ), new MoiIncDecDbl( 1 ), MuiStyle.intWidth,
				-732889088 );
			ni_integratePeriod.setTip( F, ctrlTip + "  " + footTip );

			ni_blackLevel0 = new MuiNumInput(
				this, F, "Left Black Level",
				null, new RefIntVar( state.blackLevel[0] ), new MoiConstraintLong( 0, 4095 ), new MoiStrLong( 10 ), new MoiIncDecLong( 10 ), MuiStyle.intWidth,
				-1069481984 );
			ni_blackLevel0.setTip( F, ctrlTip + "  " + footTip );

			ni_blackLevel1 = new MuiNumInput(
				this, F, "Right Black Level",
				null, new RefIntVar( state.blackLevel[1] ), new MoiConstraintLong( 0, 4095 ), new MoiStrLong( 10 ), new MoiIncDecLong( 10 ), MuiStyle.intWidth,
				-1069481984 );
			ni_blackLevel1.setTip( F, ctrlTip + "  " + footTip );

			ni_gainBalance = new MuiNumInput(
				this, F, "Gain Balance",
				null, new RefIntVar( state.gainBalance ), new MoiConstraintLong( -2047, 2047 ), new MoiStrLong( 10 ), new MoiIncDecLong( 10 ), MuiStyle.intWidth,
				-1069481984 );
			ni_gainBalance.setTip( F, ctrlTip + "  " + footTip );

			btn_saveEeprom[0] = new CamSaveEepromButton( 0, this, F, "Save Power-up Settings", 0, 64 );
			btn_loadEeprom[0] = new CamLoadEepromButton( 0, this, F, "Load Power-up Settings", 0, 64 );
			btn_loadEeprom[0].setTip( F, ctrlTip + "  " + footTip );
			btn_saveEeprom[0].setTip( F, ctrlTip + "  " + footTip );
			on_saveEepromEnable = new MuiOnInput( this, new RefIntVar( 0 ), -1, 1, F, "Unlock Saves", true, true, 48 );
			on_saveEepromEnable.setTip( F, "A write-protect for the Save Power-up Settings button, preventing unintentional modification of previously saved settings." );
		}	// if: scoping
		
		//|------------------------------------------------------------------------------------------
		//|	Layout the UI
		//|------------------------------------------------------------------------------------------
		
		getMuiInput( state, null );

		// Create the cards
		//
		MuiPanel
			pan_port	= new MuiPanel( new GridBagLayout() ),
			pan_expo	= new MuiPanel( new GridBagLayout() ),
			pan_aoi		= new MuiPanel( new GridBagLayout() ),
			pan_gain	= new MuiPanel( new GridBagLayout() ),
			pan_bits	= new MuiPanel( new GridBagLayout() ),
			pan_eeprom	= new MuiPanel( new GridBagLayout() ),
			pan_stat	= new MuiPanel( new GridBagLayout() );

		// Port/etc
		//
		AwtX.gridBagAdd( pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm );
		AwtX.gridBagAdd( pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode );
		AwtX.gridBagAdd( pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout );
		AwtX.gridBagAdd( pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries );
		AwtX.gridBagAdd( pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets( 50 ) );
		AwtX.gridBagAdd( pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets( 25 ) );

		// Settings for exposure: will appear in external panel
		MuiPanel pan_expi = new MuiPanel( new GridBagLayout() );
		AwtX.gridBagAdd( pan_expi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_framePeriod );
		AwtX.gridBagAdd( pan_expi, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_framePeriod.getScrollPot(), new Insets( 0, 0, 0, 0 ) );
		AwtX.gridBagAdd( pan_expi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_integratePeriod );
		AwtX.gridBagAdd( pan_expi, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_integratePeriod.getScrollPot(), new Insets( 0, 0, 0, 0 ) );

		// Timing & mode
		//
		AwtX.gridBagAdd( pan_expo, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode );
		AwtX.gridBagAdd( pan_expo, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputMode );
		AwtX.gridBagAdd( pan_expo, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerPolarity );
		AwtX.gridBagAdd( pan_expo, 0, -1, 1, 1, GridBagConstraints.EAST, lst_horzScan );
		AwtX.gridBagAdd( pan_expo, 0, -1, 1, 1, GridBagConstraints.EAST, lst_readout );
		AwtX.gridBagAdd( pan_expo, 0, -1, 1, 1, GridBagConstraints.EAST, lst_dpc );
		
		// Gain & offset
		//
		AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testImage );
		if( isMono )
			AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_digitalGain );
		else
			AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalFineGain );
		if( isMono ) {
			AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackLevel0 );
			AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackLevel1 );
		}
		AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gainBalance );
		if( isColor )
			AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_outputOffset );

		// White balance
		//
		AwtX.gridBagAdd( pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_redGain );
		AwtX.gridBagAdd( pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_grnGain );
		AwtX.gridBagAdd( pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_bluGain );
		
		// AOI & output
		//
		AwtX.gridBagAdd( pan_bits, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits );
		if( isMono )
			AwtX.gridBagAdd( pan_bits, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning );
		
		// EEPROM
		//
		AwtX.gridBagAdd( pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[0] );
		AwtX.gridBagAdd( pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[0] );
		AwtX.gridBagAdd( pan_eeprom, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable );
		AwtX.gridBagAdd( pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets() );

		// Status
		//
		AwtX.gridBagAdd( pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, txt_version );
		AwtX.gridBagAdd( pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, txt_build );
		AwtX.gridBagAdd( pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_temp );
		AwtX.gridBagAdd( pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_correctedPixels );
		AwtX.gridBagAdd( pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets() );
		if( btn_save != null )
			AwtX.gridBagAdd( pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save );
		if( btn_load != null )
			AwtX.gridBagAdd( pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load );

		// Card-ize it
		//
		card = new MuiCard( this, 589824 );
		card.addCard( F, "Port", "CamPort", pan_port, "Communication" );
		card.addCard( F, "Gain", "CamGain", pan_aoi, "Gain & Offset" );
		if( isColor )
			card.addCard( F, "White", "CamWhite", pan_gain, "White Balance" );
		card.addCard( F, "Mode", "CamMode", pan_expo, "Timing & Mode" );
		card.addCard( F, "AOI", "CamAOI", pan_bits, "Area of Interest & Output" );
		card.addCard( F, "EEPROM", "CamEEPROM", pan_eeprom, "EEPROM" );
		card.addCard( F, "Stat", "CamStat", pan_stat, "Status" );

		flp_panexp = new MuiFlip();
		flp_panexp.addFlip( false, new MuiPanel() );
		flp_panexp.addFlip( true, new MuiBox1( F, "Exposure & Rate", pan_expi, 3407872, 0.5 ) );

		swingSetLayout( new BorderLayout() );
		swingAdd( BorderLayout.NORTH, card );
		swingAdd( BorderLayout.CENTER, flp_panexp );
		swingAdd( BorderLayout.SOUTH, new MuiBox1( pan_status, 3407872 ) );

		if( ( flags & NOSHOWANDTELL ) == 0 )
			showAndTell();
	}	// public constructor

	public void showAndTell()
	{
		setMuiDisable( state );
		rs232open( true );
		try {
			if( isChannelOpenOrOffline() && card.getCurrentCardName().equals( "Port" ) )
			{
				card.setCard( "Gain" );
				flp_panexp.setFlip( true );
			}
		} catch( IllegalArgumentException x )
		{}
	}
	
	//|--------------------------------------------------------------------------------------------
	//|	Parent class overrides
	//|--------------------------------------------------------------------------------------------
	
	@Override
	protected void harvestCameraSettings( RefString rs, Object[] params )
	{
		Component[] skiplist = new Component[] { on_saveEepromEnable };

		snapSettings( rs, params, flp_panexp, skiplist );
		try {
			for( int ii = 1 ; true ; ii++ )
				snapSettings( rs, params, card.getCardComponent( ii ), skiplist );
		} catch( IllegalArgumentException x )
		{}

	}	// protected function harvestCameraSettings()

	@Override
	protected void setStateConstraints( Object origin, CameraState state )
	{
		Adimec1000MState mstate = (Adimec1000MState)state;

		// Mutual satisfaction
		//
		if( origin == null || origin.equals( ni_framePeriod ) )
			mstate.integratePeriod = Math.min( mstate.integratePeriod, mstate.framePeriod );
		if( origin == null || origin.equals( ni_integratePeriod ) )
			mstate.framePeriod = Math.max( mstate.integratePeriod, mstate.framePeriod );
		mstate.framePeriod = Math.max( mstate.framePeriod, infoMinFramePeriod( mstate ) / 1000 );
		mstate.integratePeriod = Math.min( mstate.integratePeriod, mstate.framePeriod );

		//
		super.setStateConstraints( origin, mstate );
	}	// protected void setStateConstraints()

	@Override
	protected void setMuiConstraints( Object origin, CameraState state )
	{
		Adimec1000MState mstate = (Adimec1000MState)state;

		//
		super.setMuiConstraints( origin, mstate );
	}	// protected void setMuiConstraints()

	@Override
	protected void setMuiDisable( CameraState state )
	{
		Adimec1000MState mstate = (Adimec1000MState)state;

		boolean chanx = isChannelOpenOrOffline();
		isChannelOpen();

		// Enable controls according to channel state and model
		//
		txt_version								.setActive( false, ( chanx ? 3 : 0 ) );
		txt_build								.setActive( false, ( chanx ? 3 : 0 ) );
		ni_temp									.setActive( false, ( chanx ? 3 : 0 ) );
		ni_correctedPixels						.setActive( false, ( chanx ? 3 : 0 ) );
		lst_horzScan							.setActive( chanx, 0 );
		lst_dpc									.setActive( chanx, 0 );
		lst_readout								.setActive( chanx, 0 );
		lst_digitalGain							.setActive( chanx && isMono, 0 );
		ni_digitalFineGain						.setActive( chanx && isColor, 0 );
		ni_outputOffset							.setActive( chanx && isColor, 0 );
		ni_redGain								.setActive( chanx && isColor && mstate.enableColorGain != 0, ( chanx && isColor ) ? 4 : 0 );
		ni_grnGain								.setActive( chanx && isColor && mstate.enableColorGain != 0, ( chanx && isColor ) ? 4 : 0 );
		ni_bluGain								.setActive( chanx && isColor && mstate.enableColorGain != 0, ( chanx && isColor ) ? 4 : 0 );
		lst_testImage							.setActive( chanx, 0 );
		lst_bits								.setActive( chanx, 0 );
		lst_triggerPolarity						.setActive( chanx, 0 );
		lst_videoMode							.setActive( chanx, 0 );
		lst_outputMode							.setActive( chanx, 0 );
		lst_binning								.setActive( chanx && isMono, 0 );
		ni_blackLevel0							.setActive( chanx && isMono, 0 );
		ni_blackLevel1							.setActive( chanx && isMono && isDualTap, 0 );
		ni_gainBalance							.setActive( chanx && isDualTap, 0 );
		ni_framePeriod							.setActive( chanx && ( mstate.videoMode == IntX.CC( 'c', 'm' ) ), 0 );
		ni_integratePeriod						.setActive( chanx && ( mstate.videoMode == IntX.CC( 'c', 'm' ) ), 0 );

		try {
			flp_panexp.setFlip( !card.getCurrentCardName().equals( "Port" ) );
		} catch( IllegalArgumentException e ) { }

		//
		super.setMuiDisable( mstate );

	}	// protected void setMuiDisable()

	@Override
	protected void getMuiInput( CameraState state, Object source )
	{
		Adimec1000MState mstate = (Adimec1000MState)state;

		// Obtain values from list controls
		//
		mstate.vertBinning							= lst_binning					.getTheVar().get();
		mstate.digitalGain							= lst_digitalGain				.getTheVar().get();
		mstate.testImage								= lst_testImage				.getTheVar().get();
		mstate.bits									= lst_bits						.getTheVar().get();
		mstate.videoMode								= lst_videoMode				.getTheVar().get();
		mstate.triggerPolarity						= lst_triggerPolarity			.getTheVar().get();
		mstate.readout								= lst_readout					.getTheVar().get();
		mstate.horzScan								= lst_horzScan					.getTheVar().get();
		mstate.dpc									= lst_dpc						.getTheVar().get();
		mstate.outputMode							= lst_outputMode				.getTheVar().get();

		// Obtain values from numeric controls
		//	
		mstate.blackLevel[0]							= ((RefInt)ni_blackLevel0				.getTheVar()).get();
		mstate.blackLevel[1]							= ((RefInt)ni_blackLevel1				.getTheVar()).get();
		mstate.gainBalance							= ((RefInt)ni_gainBalance				.getTheVar()).get();
		mstate.framePeriod							= ((RefDbl)ni_framePeriod				.getTheVar()).get();
		mstate.integratePeriod						= ((RefDbl)ni_integratePeriod			.getTheVar()).get();
		mstate.digitalFineGain						= ((RefDbl)ni_digitalFineGain			.getTheVar()).get();
		mstate.rgbGain[0]							= ((RefDbl)ni_redGain					.getTheVar()).get();
		mstate.rgbGain[2]							= ((RefDbl)ni_bluGain					.getTheVar()).get();
		mstate.rgbGain[1]							= ((RefDbl)ni_grnGain					.getTheVar()).get();
		mstate.outputOffset						= ((RefInt)ni_outputOffset				.getTheVar()).get();

		// Do the superclass bit
		//
		super.getMuiInput( state, source );

	}	// protected void getMuiInput()

	@Override
	protected void setMuiInput( CameraState state )
	{
		Adimec1000MState mstate = (Adimec1000MState)state;

		// Put values into the controls
		//
		txt_version								.updateVar( mstate.version );
		txt_build								.updateVar( mstate.build );
		ni_temp									.updateVar( mstate.temp );
		ni_correctedPixels						.updateVar( mstate.correctedCount );
		lst_horzScan							.updateVar( mstate.horzScan );
		lst_dpc									.updateVar( mstate.dpc );
		lst_readout								.updateVar( mstate.readout );
		lst_digitalGain							.updateVar( mstate.digitalGain );
		lst_testImage							.updateVar( mstate.testImage );
		lst_bits								.updateVar( mstate.bits );
		lst_triggerPolarity						.updateVar( mstate.triggerPolarity );
		lst_videoMode							.updateVar( mstate.videoMode );
		lst_binning								.updateVar( mstate.vertBinning );
		lst_outputMode							.updateVar( mstate.outputMode );
		ni_blackLevel0							.updateVar( mstate.blackLevel[0] );
		ni_blackLevel1							.updateVar( mstate.blackLevel[1] );
		ni_gainBalance							.updateVar( mstate.gainBalance );
		ni_framePeriod							.updateVar( mstate.framePeriod );
		ni_integratePeriod						.updateVar( mstate.integratePeriod );
		ni_digitalFineGain						.updateVar( mstate.digitalFineGain );
		ni_outputOffset							.updateVar( mstate.outputOffset );
		ni_redGain								.updateVar( mstate.rgbGain[0] );
		ni_grnGain								.updateVar( mstate.rgbGain[1] );
		ni_bluGain								.updateVar( mstate.rgbGain[2] );

		// Do the superclass bit
		//
		super.setMuiInput( state );

	}	// protected function setMuiInput()
	
	//|--------------------------------------------------------------------------------------------
	//|	Protocol support
	//|--------------------------------------------------------------------------------------------
	
	@Override
	protected void camPreset( OutputStream xmt, CameraState state, int presetCode ) throws SerialControlException
	{
		Adimec1000MState mstate = (Adimec1000MState)state;

		send( xmt, "FD" );		// load factory defaults

		//
		super.camPreset(
			xmt, mstate,
			presetCode );

	}	// protected void camPreset()

	@Override
	protected int camEeprom( OutputStream xmt, CameraState state, int mode, int page ) throws SerialControlException
	{
		Adimec1000MState mstate = (Adimec1000MState)state;

		if( mode == 'l' )
			send( xmt, "LC" );
		if( mode == 's' )
			send( xmt, "SC" );

		//
		super.camEeprom( xmt, mstate, mode, page );
		
		//
		return 0;
	}	// private void camEeprom()

	@Override
	protected int camUploadState( OutputStream xmt, CameraState curState, CameraState oldState ) throws SerialControlException
	{
		Adimec1000MState cur = (Adimec1000MState)curState;
		Adimec1000MState old = (Adimec1000MState)oldState;

		// Flip readout
		//
		if( oldState == null || cur.readout != old.readout )
			send( xmt, ( cur.readout == 'l' ? "MI0" : "MI1" ) );
	
		// Overscan
		//
		if( oldState == null || cur.horzScan != old.horzScan )
			send( xmt, ( cur.horzScan == 'n' ? "OS0" : "OS1" ) );
	
		// Defect Pixel
		//
		if( oldState == null || cur.dpc != old.dpc )
			send( xmt, ( cur.dpc == 1 ? "DPE1" : "DPE0" ) );
	
		// Black level
		//
		if( oldState == null || cur.blackLevel[0] != old.blackLevel[0] || cur.blackLevel[1] != old.blackLevel[1] )
			send( xmt, "BL" + Integer.toString( cur.blackLevel[0] ) + ";" + Integer.toString( cur.blackLevel[1] ) );

		// Gain balance
		//
		if( isDualTap && ( oldState == null || cur.gainBalance != old.gainBalance ) )
			send( xmt, "AG" + Integer.toString( cur.gainBalance ) );
	
		// Digital gain
		//
		if( oldState == null || cur.digitalGain != old.digitalGain || cur.digitalFineGain != old.digitalFineGain )
		{
			if( isMono )
				send( xmt, "GA" + Integer.toString( cur.digitalGain ) );
			else
				send( xmt, "GA" + Integer.toString( IntX.round( cur.digitalFineGain * 100 ) ) );
		}
	
		// Test image
		//
		if( oldState == null || cur.testImage != old.testImage )
			send( xmt, "OP4;" + Integer.toString( cur.testImage ) );
	
		// Output resolution
		//
		if( oldState == null || cur.bits != old.bits )
			send( xmt, "OR" + Integer.toString( cur.bits ) );
	
		// Trigger polarity
		//
		if( oldState == null || cur.triggerPolarity != old.triggerPolarity )
			send( xmt, "EP" + Integer.toString( cur.triggerPolarity ) );
	
		// Output mode
		//
		if( oldState == null || cur.outputMode != old.outputMode || cur.videoMode != old.videoMode ) {
			int mode = 0;
			if( cur.videoMode == IntX.CC( 'c', 'm' ) ) {
				mode = 0;
			} else if( cur.videoMode == IntX.CC( 'e', 'm' ) ) {
				mode = 1;
			}
			send( xmt, "MO" + Integer.toString( mode + ( cur.outputMode == 1 ? 0 : 4 ) ) );
		}
	
		// Period/Integration
		//
		if( oldState == null || cur.framePeriod != old.framePeriod )
			send( xmt, "FP" + Integer.toString( IntX.round( cur.framePeriod / ( isSingleTap ? 0.02 : 0.01 ) ) ) );
		if( oldState == null || cur.integratePeriod != old.integratePeriod )
			send( xmt, "IT" + Integer.toString( IntX.round( cur.integratePeriod / ( isSingleTap ? 0.02 : 0.01 ) ) ) );

		// Binning
		//
		if( oldState == null || cur.vertBinning != old.vertBinning )
			send( xmt, "FM" + Integer.toString( 0 ) + ";" + Integer.toString( 1080 ) + ";" + Integer.toString( cur.vertBinning - 1 ) );

		// White balance and output offset, color models only
		//
		if( ( oldState == null || cur.rgbGain[0] != old.rgbGain[0] || cur.rgbGain[1] != old.rgbGain[1] || cur.rgbGain[2] != old.rgbGain[2] )
			&& isColor )
			send( xmt, "WB" + Integer.toString( IntX.round( cur.rgbGain[0] * 100 ) ) + ";" + Integer.toString( IntX.round( cur.rgbGain[1] * 100 ) ) + ";" + Integer.toString( IntX.round( cur.rgbGain[2] * 100 ) ) );
		if( ( oldState == null || cur.outputOffset != old.outputOffset )
			&& isColor )
			send( xmt, "OFS" + Integer.toString( cur.outputOffset ) );

		// Do the parent class bit
		//
		return super.camUploadState( xmt, cur, old );
	
	}	// protected void camUploadState()

	//|--------------------------------------------------------------------------------------------
	//|	Serial protocol
	//|--------------------------------------------------------------------------------------------
	
	private void send( OutputStream xmt, String text ) throws SerialControlException
	{
		for( int retries = state.retries ; true ; retries-- )
		{
			try {
				send1( xmt, text );
				break;
			} catch( SerialControlException x )
			{
				// Try again
				//
				if( xmt == null && retries > 0 )
					continue;

				// Log lesser errors, rethrow serious ones
				//
				if( x.code > -15 )
				{
					MuiSystem.theErrorLog.post( this, x );
					break;
				}	// if: reported error
				throw x;
			}	// catch:
		}	// for: retries
	
	}	// private void send()

	private void send1( OutputStream xmt, String text ) throws SerialControlException
	{
		if( xmt != null )
		{
			try {
				xmt.write( StringX.getLowBytes( STX + text + ETX ) );
			} catch( IOException x )
			{
				throw new SerialControlException( -22, errorMessage( SerialControlException.mesgIO, x.getMessage() ) );
			}
			return;
		}	// if: stream I/F

		// Transmit
		//
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt( StringX.getLowBytes( STX + text + ETX ) );
		logXmt( STX + text + ETX );

		// Await response
		//
		long nowtime = System.currentTimeMillis();
		for( ; nowtime + state.timeout > System.currentTimeMillis() ; )
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if( rs232.rcvHasByte( ACKbyte )
			||  rs232.rcvHasByte( NAKbyte ) )
				break;

			// Wait as appropriate
			//
			rs232.sleep( ( System.currentTimeMillis() - nowtime < 100 ) ? 5 : 25 );
			
			// Look alive
			//
			if( pan_status != null )
				pan_status.tickle();
		
		}	// for: waiting

		// Get the response
		//
		rs232.rcvMergeElements();
		if( rs232.rcvQueueSize() == 0 )
			throw new SerialControlException( -20, errorMessage( SerialControlException.mesgNoResponse, text ) );

		byte[] rcv = rs232.rcvQueueElementAt( 0 );
		logRcv( rcv );
		rs232.rcvQueueRemoveElementAt( 0 );
		if( rcv.length != 1 || ( rcv[0] != ACKbyte && rcv[0] != NAKbyte ) )
			throw new SerialControlException( -15, errorMessage( SerialControlException.mesgBadResponse, text, new String( rcv ) ) );

		// Check for NAK
		//
		if( rcv[0] == NAKbyte )
			throw new SerialControlException( -8, errorMessage( SerialControlException.mesgNackBadUse, text ) );
	
	}	// private void send1()

	//	<STX> "ID?" <ETX>
	//	<ACK> <STX>VERSION<ETX>
	//
	@Override
	protected void camDownloadID( CameraState curState ) throws SerialControlException
	{
		Adimec1000MState cur = (Adimec1000MState)curState;

		// Prepare properties
		//
		cur.version		= "";
		cur.build		= "";
		cur.temp		= 0;
		cur.correctedCount	= 0;

		// Identification
		//
		try {
			cur.version = query( "ID?" );
		} catch( SerialControlException x )
		{
			// Try it again
			//
			cur.version = query( "ID?" );
		}
		cur.build = query( "BS?" );

		// Temperature
		//
		try {
			cur.temp = parse( query( "TM?" ), 1 )[0];
		} catch( NumberFormatException x )
		{
		}

		// Corrected
		//
		try {
			cur.correctedCount = parse( query( "DP?0" ), 1 )[0];
		} catch( NumberFormatException x )
		{
		}

		// Do the parent class thing
		//
		super.camDownloadID( cur );
	
	}	// protected void camDownloadID()

	//	"12345"				1 parameter
	//	"123;456;789"		3 parameters
	//
	private int[] parse( String raw, int count ) throws NumberFormatException
	{
		// Parse the string
		//
		int[] vals = new int[count];
		for( int ii = 0 ; ii < vals.length ; ii++ )
		{
			// End of string, but still parms to parse
			//
			if( raw.length() == 0 )
				throw new NumberFormatException();

			// Get the next parm string
			//
			String parm = raw;
			int offset = raw.indexOf( ';' );
			if( offset >= 0 ) {
				parm = raw.substring( 0, offset );
				raw = raw.substring( offset + 1 );
			} else
				raw = "";

			// Parse the meat
			//
			parm = parm.trim();

			// Strip the '+'
			//
			if( parm.length() > 0 && parm.charAt( 0) == '+' )
				parm = parm.substring( 1 );
			vals[ii] = Integer.parseInt( parm );

		}	// for: parsing

		//
		return vals;

	}	// private int[] parse()

	//	Query Status
	//
	@Override
	protected void camDownloadState( CameraState curState ) throws SerialControlException 
	{
		Adimec1000MState cur = (Adimec1000MState)curState;
		
		//|------------------------------------------------------------------------------------------
		//|	Ask the device about itself
		//|------------------------------------------------------------------------------------------

		String say = "", suz = "";
		try {

			// Readout
			//
			say = "MI?";
			suz = query( "MI?" );
			cur.readout = ( parse( suz, 1 )[0] == 1 ) ? 'r' : 'l';
	
			say = "OS?";
			suz = query( "OS?" );
			cur.horzScan = ( parse( suz, 1 )[0] == 1 ) ? 'o' : 'n';
	
			say = "DPE?";
			suz = query( "DPE?" );
			cur.dpc = ( parse( suz, 1 )[0] == 1 ? 1 : 0 );
	
			say = "BL?";
			suz = query( "BL?" );
			int[] bl = parse( suz, 2 );
			cur.blackLevel[0] = bl[0];
			cur.blackLevel[1] = bl[1];

			// Gain balance
			//
			if( isDualTap ) {
				say = "AG?";
				suz = query( "AG?" );
				cur.gainBalance = parse( suz, 1 )[0];
			}
			
			// Gain
			//
			say = "GA?";
			suz = query( "GA?" );
			int[] drg = parse( suz, 1 );
			if( isMono )
				cur.digitalGain = drg[0];
			else
				cur.digitalFineGain = (double)drg[0] / 100;

			// & Bits
			//
			say = "OR?";
			suz = query( "OR?" );
			cur.bits = parse( suz, 1 )[0];

			// Trigger polarity
			//
			say = "EP?";
			suz		= query( "EP?" );
			cur.triggerPolarity	= parse( suz, 1 )[0];

			// Output mode
			//
			say = "MO?";
			suz = query( "MO?" );
			int[] mode = parse( suz, 1 );
			cur.outputMode = ( mode[0] >= 4) ? 2 : 1;
			switch( mode[0] & 1 ) {
			case 0: cur.videoMode = IntX.CC( 'c', 'm' ); break;
			case 1: cur.videoMode = IntX.CC( 'e', 'm' ); break;
			}

			// Period/Integration
			//
			say = "FP?";
			suz = query( "FP?" );
			cur.framePeriod = parse( suz, 1 )[0] * ( isSingleTap ? 0.02 : 0.01 );
			say = "IT?";
			suz = query( "IT?" );
			cur.integratePeriod = parse( suz, 1 )[0] * ( isSingleTap ? 0.02 : 0.01 );
	
			// Binning
			//
			say = "FM?";
			suz = query( "FM?" );
			cur.vertBinning = parse( suz, 3 )[2] + 1;

			// White Balance
			//
			if( isColor ) {
				say = "WB?";
				suz = query( "WB?" );
				int[] wbal = parse( suz, 3 );
				cur.rgbGain[0] = (double)wbal[0] / 100;
				cur.rgbGain[1] = (double)wbal[1] / 100;
				cur.rgbGain[2] = (double)wbal[2] / 100;

			}	// if: color

			// Test Image
			//
			say = "OP?4";
			suz = query( "OP?4" );
			cur.testImage = parse( suz, 1 )[0];

			// Output Offset
			//
			say = "OFS?";
			suz = query( "OFS?" );
			cur.outputOffset = parse( suz, 1 )[0];
	
		} catch( NumberFormatException x )
		{
			throw new SerialControlException( -15, errorMessage( SerialControlException.mesgBadResponse, say, suz ) );
		}	// catch: setting state

		// Do the parent class thing
		//
		super.camDownloadState( cur );

	}	// protected void camDownloadState()

	private String query( String text ) throws SerialControlException
	{
		for( int retries = state.retries ; true ; retries-- )
		{
			try {
				return query1( text );
			} catch( SerialControlException x )
			{
				// Try again
				//
				if( retries > 0 )
					continue;

				// Out of retries
				//
				throw x;
				
			}	// catch:
		}	// for: retries
	
	}	// private String query()

	private String query1( String text ) throws SerialControlException
	{
		// Transmit
		//
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt( StringX.getLowBytes( STX + text + ETX ) );
		logXmt( STX + text + ETX );

		// Await response
		//
		long nowtime = System.currentTimeMillis();
		for( ; nowtime + state.timeout > System.currentTimeMillis() ; )
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if( rs232.rcvHasByte( NAKbyte )
			||  ( rs232.rcvHasByte( ACKbyte ) && rs232.rcvHasByte( ETXbyte ) ) )
				break;

			// Wait as appropriate
			//
			rs232.sleep( ( System.currentTimeMillis() - nowtime < 100 ) ? 5 : 25 );
			
			// Look alive
			//
			if( pan_status != null )
				pan_status.tickle();
		
		}	// for: waiting

		// Get the response
		//
		rs232.rcvMergeElements();
		if( rs232.rcvQueueSize() == 0 )
			throw new SerialControlException( -20, errorMessage( SerialControlException.mesgNoResponse, text ) );

		byte[] rcv = rs232.rcvQueueElementAt( 0 );
		logRcv( rcv );
		rs232.rcvQueueRemoveElementAt( 0 );
		if( rcv.length < 3 || rcv[0] != ACKbyte || rcv[1] != STXbyte || rcv[rcv.length-1] != ETXbyte )
			throw new SerialControlException( -15, errorMessage( SerialControlException.mesgBadResponse, text, rcv ) );

		// Done
		//
		return new String( rcv, 2, rcv.length - 3 );

	}	// private String query1()

	//|--------------------------------------------------------------------------------------------
	//|	Downloading engine: do the sequential send, and await matching response
	//|--------------------------------------------------------------------------------------------

	@Override
	protected boolean camUploadDataStream( byte[] dwld ) throws SerialControlException
	{
		// Transmit commands one at a time
		//
		String text = new String( dwld );
		for( ; text.length() > 0 ; )
		{
			int offset = text.indexOf( ETX );
			if( offset < 0 )
			{
				send( null, text );
				break;
			}	// if: not found
			send( null, text.substring( 0, offset ) );
			text = text.substring( offset + 1, text.length() );
		}	// for: transmission pump
		return true;
		
	}	// protected void camUploadDataStream()

	//|--------------------------------------------------------------------------------------------
	//|	Interface
	//|--------------------------------------------------------------------------------------------
	
	@Override
	public void muiAction( Object source, Object action, Object context )
	{
		if( source == card )
		{
			setMuiDisable( state );
			return;
		}	// if: card

		// State change: do the superclass thing
		//
		if( source instanceof MuiInput )
			getMuiInput( source );

		super.muiAction1( source, action );
	
	}	// public muiAction()

	public void setState( Adimec1000MState newState )
	{
		if( state.equals( newState ) )
			return;

		// Adopt the new state
		//
		newState.copy( newState, state );

		// Let the camera absorb properties
		//
		super.setCameraState( state );

	}	// public void setState()
	
	public Adimec1000MState getState()
	{
		return (Adimec1000MState)state.clone();
	}	// public Adimec1000MState getState()

	//|--------------------------------------------------------------------------------------------
	//|	Constraints
	//|--------------------------------------------------------------------------------------------
	
	static double infoMinFramePeriod( Adimec1000MState mstate )
	{
		return 0;
	}	// static function infoMinFramePeriod()

	public Adimec1000MState getMinState( Adimec1000MState state )
	{
		Adimec1000MState mstate = new Adimec1000MState();

		// Defined here
		//
		mstate.rgbGain[0]				= 1;
		mstate.rgbGain[1]				= 1;
		mstate.rgbGain[2]				= 1;
		mstate.outputOffset				= 0;

		return mstate;
	
	}	// public Adimec1000MState getMinState()

	public Adimec1000MState getMaxState( Adimec1000MState state )
	{
		Adimec1000MState mstate = new Adimec1000MState();

		// Defined here
		//
		mstate.rgbGain[0]				= 3.99;
		mstate.rgbGain[1]				= 3.99;
		mstate.rgbGain[2]				= 3.99;
		mstate.outputOffset				= 4095;

		return mstate;
	
	}	// public Adimec1000MState getMaxState()

	public Adimec1000MState getAtomState( Adimec1000MState state )
	{
		Adimec1000MState mstate = new Adimec1000MState();

		// Defined here
		//
		mstate.rgbGain[0]				= 0.01;
		mstate.rgbGain[1]				= 0.01;
		mstate.rgbGain[2]				= 0.01;
		mstate.outputOffset				= 1;

		return mstate;
	
	}	// public Adimec1000MState getAtomState()
		
}	// class AdimecA2000Control
