/*
 * Builds the control panel for a family of Cohu serial cameras and keeps it in step with a
 * Cohu7800State and with the camera itself. The model string picks one of two command dialects:
 * 7810/7820 set is7800, and 7830/7840/7860/7870 set is7830. That choice shapes which list entries,
 * value ranges and serial commands are used. The constructor builds the controls from the initial
 * state. getMuiInput copies the controls back into a state, and setStateConstraints clamps the
 * readout area and links the capture and exposure modes. camUploadState sends only the command
 * groups whose fields differ from the previous state, and camDownloadState queries the camera and
 * parses its comma-separated replies into the state. muiAction sends card changes to
 * setMuiDisable; any other control event is read into the state and passed to the base class.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

/* --------------------------------- CLASS --------------------------------- */

class Cohu7800Control extends CohuClass1Control
{
	// MUIs:
	MuiCard card;
	/**
	 * Flip keyed by a boolean: false shows an empty panel and true shows the boxed Exposure panel.
	 * setMuiDisable shows the Exposure panel whenever the current card is not "Port".
	 */
	MuiFlip flp_panexp;
	/**
	 * For is7800 the gain control holds an integer in init.gaini. For the other models it holds a
	 * double from gainlist in init.gaind.
	 */
	MuiNumInput ni_gain, ni_offset, ni_balance;
	/**
	 * The list values are the codes the rest of the class tests: capture 99/18, exposure 108/102
	 * (is7800) or 105/101 (is7830), and trigger 101/115, which are uploaded as T0/T1.
	 */
	MuiListInput lst_captureMode, lst_exposureMode, lst_trigger;
	/**
	 * lst_shutter holds the parameter sent with "E2,"; lst_shutterframe holds the 0 to 3 value
	 * sent with "E0," in low-speed mode.
	 */
	MuiListInput lst_shutter, lst_shutterframe;
	/**
	 * The two period inputs are never transmitted themselves. camUploadState only compares them to
	 * decide whether to resend the exposure command.
	 */
	MuiNumInput ni_expLinePeriod, ni_expFramePeriod; 
	/**
	 * Readout area in pixels. Every limit, step and rounding applied to these fields keeps them
	 * even.
	 */
	MuiNumInput ni_aoiTop, ni_aoiHeight, ni_aoiLeft, ni_aoiWidth;
	/**
	 * A nonzero value enables the four AOI inputs in setMuiDisable and keeps the stored area. Zero
	 * resets the area to the full frame in setStateConstraints.
	 */
	MuiOnInput on_aoi;
	/**
	 * Keyed by exposure-mode code; setMuiConstraints switches it only for is7800.
	 */
	MuiFlip flp_exp;

	//Camera model:
	boolean is7800 = false;
	/**
	 * Both flags are set separately from the model string, and each model-dependent branch tests
	 * them separately. A model name matching neither list leaves both false.
	 */
	boolean is7830 = false;
	
	// Gain steps used by the models other than 7810/7820; the camera takes an index into this list
	double[] gainlist = {1.00,1.37,1.62,1.96,2.33,2.76,3.50,4.25,5.20,6.25,7.89};

	/*	-------- CONSTRUCTOR --------
	 */
	public Cohu7800Control( MuiInputee inputee, Cohu7800State init,
	 		SerialControlParms sparms, String name, String model,
	  		SerialControl sc, int options )
	{
		// The base constructor runs first because the layout below uses controls inherited from
		// it, such as pck_rs232parm, lst_ctrlmode, btn_camPresets and pan_status.
		super( inputee, init, sparms, name, model, sc );
		
		// indexOf is a substring test, so any model string that contains "7810" or "7820" selects
		// the is7800 dialect.
		if( model.indexOf( "7810" )>=0 || model.indexOf( "7820" )>=0 ){
			is7800 = true;
		}
		// The 7830-family shutter list below stops at value 7, so an incoming shutter of, for
		// example, 3 is raised to 7 to match a list entry.
		if( model.indexOf( "7830" )>=0 || model.indexOf( "7840" )>=0 || model.indexOf( "7860" )>=0 || model.indexOf( "7870" )>=0 ){
			is7830 = true;
			// If shutter value too fast for 7830 model
			if( init.shutter < 7 ) init.shutter = 7;
		}
		
		// Camera specific controls:
		String tip_info = "Identification, as reported by the camera." ;
		String tip_status = "Status, as reported by the camera." ;
		String vendor_manual = "See the Cohu camera's manual for more information." ;
		String tip_mode = "Adjustment of the camera's operating mode." ;

	    // One phrase source, tied to this class, is passed to every control, card and box built
	    // below.
	    MoiFrases frs = new MoiFrases( this.getClass() );
		//----- GAIN, OFFSET & SCROLLS
		// Gain control differs between the model families
		if( is7800 ){
			// is7800 gain is an integer from 0 to 8, kept in init.gaini.
			ni_gain = new MuiNumInput( this, frs, "Gain" , null, new RefIntVar(init.gaini),
				new MoiConstraintLong( 0, 8, 'i', 9 ), new MoiStrLong( 10 ), new MoiIncDecLong(5), MuiStyle.intWidth, -732889088 );
		} else {
			// The double gain is bounded by the first and last list entries (1.00 to 7.89), and
			// its increment/decrement walks through gainlist. camUploadState later turns it into
			// the nearest list index.
			ni_gain = new MuiNumInput( this, frs, "Gain" , null, new RefDblVar(init.gaind), new MoiConstraintDbl(gainlist[0],gainlist[gainlist.length-1]), new MoiStrDbl( 102, 2, MuiStyle.intWidth ), new MoiIncDecDblList(gainlist), MuiStyle.intWidth, -732889088 );		
		}
		ni_gain.setTip(frs, tip_mode+"  "+vendor_manual);
	
		// Offset is 0 to 46 for is7800 and 60 to 106 otherwise. The 7830 upload subtracts 60, so
		// both families send 0 to 46.
		ni_offset = new MuiNumInput( this, frs, "Offset" , null, new RefIntVar(init.offset),
				( is7800 ? new MoiConstraintLong( 0, 46 ) : new MoiConstraintLong( 60, 106 ) ), new MoiStrLong( 10 ), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088 );		
		ni_offset.setTip(frs, tip_mode+"  "+vendor_manual);
		
		// Balance runs from -64 to 63. The 7830 upload adds 64, so the camera receives 0 to 127,
		// and the download subtracts 64 again.
		ni_balance = new MuiNumInput( this, frs, "Balance" , null, new RefIntVar(init.balance),
			 						  new MoiConstraintLong( -64, 63 ), new MoiStrLong( 10 ), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088 );		
		ni_balance.setTip(frs, tip_mode+"  "+vendor_manual);
	
		//----- LIST INPUT BOXES & FLIP PANEL
		lst_captureMode = new MuiListInput( this, new RefIntVar(init.captureMode), frs,
				"Capture Mode", MuiStyle.intWidth, true, 0 );
		// Continuous (99) is always present; value 18 is labelled differently for the two families
		// but uploaded the same way, as "C1".
		lst_captureMode.addItem(frs, "Continuous", 99);
		if( is7800 )
			lst_captureMode.addItem(frs, "Snap Async.", 18);
		if( is7830 )
			lst_captureMode.addItem(frs, "Snap Shot", 18);
		lst_captureMode.fixVar();	// ...make static.
		lst_captureMode.setTip(frs, tip_mode+"  "+vendor_manual);

		//----- EXPOSURE MODE & FLIP PANEL
		lst_exposureMode = new MuiListInput( this, new RefIntVar(init.exposureMode),
				frs, "Exposure Mode", MuiStyle.intWidth, true, 0 );
		// is7800 offers high speed (108, line shutter) and low speed (102, frame shutter). is7830
		// offers implicit (105) and external (101).
		if( is7800 ) {
			lst_exposureMode.addItem(frs, "High Speed", 108);
			lst_exposureMode.addItem(frs, "Low Speed", 102);
		}	
		if( is7830 ) {
			lst_exposureMode.addItem(frs, "Implicit", 105);
			lst_exposureMode.addItem(frs, "External", 101);	
		}
		lst_exposureMode.fixVar();
		lst_exposureMode.setTip(frs, tip_mode+"  "+vendor_manual);

		// Each entry's value is the shutter parameter sent to the camera as "E2,<value>". A lower
		// value is a shorter exposure.
		lst_shutter = new MuiListInput( this, new RefIntVar(init.shutter),
			frs, "Shutter", "Line Shutter", MuiStyle.intWidth, true, 0 );
		if( is7800 ) {
			lst_shutter.addItem(frs, "1/30 sec", 15);
			lst_shutter.addItem(frs, "1/60", 14);
			lst_shutter.addItem(frs, "1/125", 13);
			lst_shutter.addItem(frs, "1/250", 12);
			lst_shutter.addItem(frs, "1/500", 11);
			lst_shutter.addItem(frs, "1/1000", 10);
			lst_shutter.addItem(frs, "1/2000", 9);
			lst_shutter.addItem(frs, "1/5000", 8);
			lst_shutter.addItem(frs, "1/10000", 7);
			lst_shutter.addItem(frs, "1/20000", 6);
			lst_shutter.addItem(frs, "1/50000", 5);
			lst_shutter.addItem(frs, "1/100000", 4);
			lst_shutter.addItem(frs, "1/200000", 3);
			lst_shutter.addItem(frs, "1/500000", 2);
			lst_shutter.addItem(frs, "1/1400000", 1);
			lst_shutter.addItem(frs, "1/4000000", 0);	// ...max
		}
		if( is7830 ) {
			// The 7830 list has no entries below 7, which is why the constructor clamps
			// init.shutter.
			lst_shutter.addItem(frs, "1/38 sec", 15);
			lst_shutter.addItem(frs, "1/60", 14);
			lst_shutter.addItem(frs, "1/125", 13);
			lst_shutter.addItem(frs, "1/250", 12);
			lst_shutter.addItem(frs, "1/500", 11);
			lst_shutter.addItem(frs, "1/1000", 10);
			lst_shutter.addItem(frs, "1/2000", 9);
			lst_shutter.addItem(frs, "1/5000", 8);
			lst_shutter.addItem(frs, "1/10000", 7);	// ...max
		}
		lst_shutter.fixVar();	// ...make static.
		lst_shutter.setTip(frs, tip_mode+"  "+vendor_manual);

		lst_shutterframe = new MuiListInput( this, new RefIntVar(init.shutterframe),
			frs, "Shutter", "Frame Shutter", MuiStyle.intWidth, true, 0 );
		// These values are sent as "E0,<value>" in is7800 low-speed mode.
		lst_shutterframe.addItem(frs, "1 frame", 0);
		lst_shutterframe.addItem(frs, "2 frames", 1);
		lst_shutterframe.addItem(frs, "4 frames", 2);
		lst_shutterframe.addItem(frs, "8 frames", 3);
		lst_shutterframe.fixVar();	// ...make static.
		lst_shutterframe.setTip(frs, tip_mode+"  "+vendor_manual);

		// -- Line and Frame Exposure
		ni_expFramePeriod = new MuiNumInput( this, frs, "Shutter", "Frame Exposure" , new RefDblVar(init.expFramePeriod),
				new MoiConstraintDblTime( 1000.0/infoFrameRate(init), 65000.0*1000/infoFrameRate(init),'i',5000 ), new MoiStrDblTime( 102, 3, MuiStyle.intWidth,7, 4, 2 ), new MoiIncDecDbl(1000.0/infoFrameRate(init)), MuiStyle.intWidth, -732889088 );		
		ni_expFramePeriod.setTip(frs, tip_mode+"  "+vendor_manual);
		// Line exposure ranges from one line period (infoLinePeriod, in ms) up to 65000 line
		// periods, stepping by one line period. Like the frame bounds, it comes from the initial
		// AOI width.
		ni_expLinePeriod = new MuiNumInput( this, frs, "Shutter", "Line Exposure" , new RefDblVar(init.expLinePeriod),
				new MoiConstraintDblTime( infoLinePeriod(init),65000.0*infoLinePeriod(init),'i',5000 ), new MoiStrDblTime( 102, 3, MuiStyle.intWidth,7, 2, 2 ), new MoiIncDecDbl(infoLinePeriod(init)), MuiStyle.intWidth, -732889088 );		
		ni_expLinePeriod.setTip(frs, tip_mode+"  "+vendor_manual);
	
		lst_trigger = new MuiListInput( this, new RefIntVar(init.trigger),
			frs, "Trigger", MuiStyle.intWidth, true, 0 );
		// External maps to "T0" and software to "T1" in camUploadState; download maps them back.
		lst_trigger.addItem(frs, "External", 101);
		lst_trigger.addItem(frs, "Software", 115);
		lst_trigger.fixVar();	// ...make static.
		lst_trigger.setTip(frs, tip_mode+"  "+vendor_manual);
		
		//----- AOI
		ni_aoiTop = new MuiNumInput( this, frs, "Readout Top", null,
			new RefIntVar(init.aoiTop),
			new MoiConstraintLongMod(0, init.MAXHEIGHT - 2 ,2), new MoiStrLong( 10 ), new MoiIncDecLong(2), MuiStyle.intWidth, -1069481984 );
		// Height runs from 2 to MAXHEIGHT in steps of 2; setStateConstraints enforces the same
		// minimum and evenness.
		ni_aoiHeight = new MuiNumInput( this, frs, "Readout Height", null,
			new RefIntVar(init.aoiHeight),
			new MoiConstraintLongMod(2, init.MAXHEIGHT ,2), new MoiStrLong( 10 ), new MoiIncDecLong(2), MuiStyle.intWidth, -1069481984 );
		// Left and width mirror top and height along the horizontal axis, using MAXWIDTH.
		ni_aoiLeft = new MuiNumInput( this, frs, "Readout Left", null,
			new RefIntVar(init.aoiLeft),
			new MoiConstraintLongMod(0, init.MAXWIDTH - 2, 2), new MoiStrLong( 10 ), new MoiIncDecLong(2), MuiStyle.intWidth, -1069481984 );
		ni_aoiWidth = new MuiNumInput( this, frs, "Readout Width", null,
			new RefIntVar(init.aoiWidth),
			new MoiConstraintLongMod(2, init.MAXWIDTH ,2), new MoiStrLong( 10 ), new MoiIncDecLong(2), MuiStyle.intWidth, -1069481984 );

		ni_aoiTop.setTip(frs, tip_mode+"  "+vendor_manual);
		ni_aoiLeft.setTip(frs, tip_mode+"  "+vendor_manual);
		ni_aoiWidth.setTip(frs, tip_mode+"  "+vendor_manual);
		ni_aoiHeight.setTip(frs, tip_mode+"  "+vendor_manual);
		// Bound to init.aoion, which gates the four AOI inputs and the reset to full frame.
		on_aoi = new MuiOnInput( this, new RefIntVar(init.aoion), 
			-1, 1, frs, "Readout AOI", true, true, 48 );
		on_aoi.setTip(frs, tip_mode+"  "+vendor_manual);

		//----- CARD PANEL GROUP OF COMBOS
		getMuiInput( init, null );
		
		// Port card: serial controls inherited from the base class, one per row.
		MuiPanel pan_cserial = new MuiPanel( new GridBagLayout() );
		// RELATIVE as the row places each added component in the next row of its panel.
		int gy = GridBagConstraints.RELATIVE;
		int gw = 1;
		AwtX.gridBagAdd( pan_cserial, 0, gy, 1, gw, GridBagConstraints.EAST,pck_rs232parm);
		AwtX.gridBagAdd( pan_cserial, 0, gy, 1, gw, GridBagConstraints.EAST,lst_ctrlmode );
		AwtX.gridBagAdd( pan_cserial, 0, gy, 1, gw, GridBagConstraints.EAST,ni_retries );
		AwtX.gridBagAdd( pan_cserial, 0, gy, 1, gw, GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets( 50 ));
		AwtX.gridBagAdd( pan_cserial, 0, gy, 1, gw, GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets( 25 ));

		// Group exposure components: These will be nested in the flip panel later
		// Shutter Frame Panel
		MuiPanel panShutterFrame = new MuiPanel( new GridBagLayout() );
		// Each shutter list gets its own panel so that flp_exp can show exactly one of them.
		AwtX.gridBagAdd( panShutterFrame, 0, gy, 1, gw, GridBagConstraints.EAST,GridBagConstraints.NONE,lst_shutterframe, new Insets( 0,0,0,0) );
		// Shutter Panel
		MuiPanel panShutter = new MuiPanel( new GridBagLayout() );
		AwtX.gridBagAdd( panShutter, 0, gy, 1, gw, GridBagConstraints.EAST,GridBagConstraints.NONE,lst_shutter, new Insets( 0,0,0,0) );
		// Exposure Flip Panel: Here we place the panels defined above
		flp_exp = new MuiFlip();
		// The flip keys are the exposure-mode codes, so setMuiConstraints can pass
		// state.exposureMode straight to setFlip. Key 120 is not a list code and gives an empty
		// page.
		flp_exp.addFlip(108,panShutter);			// High Speed exposure mode
		flp_exp.addFlip(102,panShutterFrame);		// Low Speed exposure mode
		flp_exp.addFlip(120,new MuiPanel());		// empty panel

		// Gain, offset, and balance scrollbars + manual inputs
		MuiPanel pan_cgain = new MuiPanel( new GridBagLayout() );
		// Each numeric input is followed by its scroll pot, which is filled horizontally.
		AwtX.gridBagAdd( pan_cgain, 0, gy, 1, gw, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gain );
		AwtX.gridBagAdd( pan_cgain, 0, gy, 1, gw, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets( 0,0,0,0) );
		AwtX.gridBagAdd( pan_cgain, 0, gy, 1, gw, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_offset,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd( pan_cgain, 0, gy, 1, gw, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets( 0,0,0,0));
		// Balance is laid out only for the 7830 family, matching the only upload that sends it
		// (G2).
		if( is7830 ) {
			AwtX.gridBagAdd( pan_cgain, 0, gy, 1, gw, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_balance,MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd( pan_cgain, 0, gy, 1, gw, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_balance.getScrollPot(), new Insets( 0,0,0,0));
		}
		
		// Capture Mode, Exposure Mode, and Trigger & Camera presets
		MuiPanel pan_cmode = new MuiPanel( new GridBagLayout() );
		AwtX.gridBagAdd( pan_cmode, 0, gy, 1, gw, GridBagConstraints.EAST,lst_captureMode );
		AwtX.gridBagAdd( pan_cmode, 0, gy, 1, gw, GridBagConstraints.EAST,lst_exposureMode );
		AwtX.gridBagAdd( pan_cmode, 0, gy, 1, gw, GridBagConstraints.EAST,lst_trigger );
		// Preset button inherited from the base class, spaced below the mode lists.
		AwtX.gridBagAdd( pan_cmode, 0, gy, 1, gw, GridBagConstraints.EAST,btn_camPresets[0],MuiStyle.getScaledVerticalInsets( 25 ));

		// Area of Interest
		MuiPanel pan_caoi = new MuiPanel( new GridBagLayout() );
		AwtX.gridBagAdd( pan_caoi, 0, gy, 1, gw, GridBagConstraints.EAST,on_aoi );
		AwtX.gridBagAdd( pan_caoi, 0, gy, 1, gw, GridBagConstraints.EAST,ni_aoiLeft );
		AwtX.gridBagAdd( pan_caoi, 0, gy, 1, gw, GridBagConstraints.EAST,ni_aoiTop );
		AwtX.gridBagAdd( pan_caoi, 0, gy, 1, gw, GridBagConstraints.EAST,ni_aoiWidth );
		AwtX.gridBagAdd( pan_caoi, 0, gy, 1, gw, GridBagConstraints.EAST,ni_aoiHeight );
		
		// Status: firmware
		MuiPanel pan_cfirmware = new MuiPanel( new GridBagLayout() );
		AwtX.gridBagAdd( pan_cfirmware, 0, gy, 1, gw, GridBagConstraints.EAST,txt_firmwareDate );
      	AwtX.gridBagAdd( pan_cfirmware, 0, gy, 1, gw, GridBagConstraints.EAST,txt_firmwareRev );
      	// Save and load buttons are optional in the base class and are added only when present.
      	if( btn_save != null )
      		AwtX.gridBagAdd ( pan_cfirmware, 0, gy, 1, gw, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save );
      	if( btn_load != null )
      		AwtX.gridBagAdd ( pan_cfirmware, 0, gy, 1, gw, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load );
		
	    //----- "DECK OF CARDS": Camera Control Pages
		card = new MuiCard( this, 589824 );
		card.addCard( frs, "Port", "CamPort", pan_cserial, "Communication");
		card.addCard( frs, "Gain", "CamGain", pan_cgain, "Gain & Offset");
		card.addCard( frs, "Mode", "CamMode", pan_cmode, "Timing & Mode");
		card.addCard( frs, "AOI", "CamAOI", pan_caoi, "Area of Interest");
		card.addCard( frs, "Stat", "CamStat", pan_cfirmware, "Status");
	    
		// Index false is a blank panel and true is the Exposure box wrapping flp_exp.
		flp_panexp = new MuiFlip();		// Group flip
		flp_panexp.addFlip( false, new MuiPanel());
		flp_panexp.addFlip( true, new MuiBox1( frs, "Exposure", flp_exp, 3407872, 0.5 ));

		//----- FINAL ASSEMBLY
		swingSetLayout( new BorderLayout() );
        swingAdd("North", card );
        swingAdd("Center", flp_panexp );
       	swingAdd("South", new MuiBox1( pan_status, 3407872 ));
       
		// A null source makes setMuiConstraints apply every constraint, so the exposure flip
		// matches the initial state before the panel is shown.
		setMuiConstraints(null, init );
		// Setting the NOSHOWANDTELL bit in options suppresses the initial port open and card jump.
		if( (options & NOSHOWANDTELL) == 0 )
			showAndTell();
	}

	/* -------- CONTROL METHODS --------
	 */

	/*	-------- showAndTell --------
		Initialize the 'card index' for show'n'tell.
	 */
	public void showAndTell() {
		// Enables and disables controls for the current state before opening the port. If the
		// channel is then usable and the panel is still on "Port", it moves to the Gain card and
		// shows the Exposure box.
		setMuiDisable( state );
		rs232open(true);
		try {
			if( isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port") ) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException xx) {
		}
	}

	/*	-------- harvestCameraSettings --------
		Snaps the exposure panel and every card after the first; stops at the first missing card.
	 */
	protected void harvestCameraSettings( RefString rs, Object[] params ){
		// The exposure box is snapped first, then each card from index 1 on.
		snapSettings( rs, params, flp_panexp );
		int i = 1;
		try {
			// The loop has no bound: it ends only when getCardComponent throws for an index past
			// the last card. With the five cards built here, indices 1 to 4 are snapped.
			for( ; ; i++ ){
				snapSettings( rs, params, card.getCardComponent(i) );
			}
		} catch( IllegalArgumentException xx ){}
	}

	/*	-------- setMuiDisable --------
	 */
	protected void setMuiDisable( CameraState newstate ) {
		Cohu7800State init = (Cohu7800State)newstate;
 
		// Controls are active when the channel is open or the panel is offline.
		boolean state =  isChannelOpenOrOffline() ;
		boolean isred = isChannelOpen() ;
		ni_gain.setActive( state, 0 );
		ni_offset.setActive( state, 0 );
		ni_balance.setActive( state, 0 );
		lst_captureMode.setActive( state, 0 );
		if( is7800 ) lst_exposureMode.setActive( state, 0 );
		// In the 7830 family, exposure mode is editable only in snap mode (18). This is because
		// setStateConstraints forces implicit exposure whenever capture is continuous.
		if( is7830 ) lst_exposureMode.setActive( (state) && (init.captureMode == 18), 0 );
		ni_expLinePeriod.setActive( state, 0 );
		ni_expFramePeriod.setActive( state, 0 );
		on_aoi.setActive( (state), 0 );
		// AOI fields can be edited only while the AOI is on. When it is off they are held at the
		// full frame.
		ni_aoiHeight.setActive( (state) && (init.aoion != 0), 0 );
		ni_aoiTop.setActive( (state) && (init.aoion != 0), 0 );
		ni_aoiWidth.setActive( (state) && (init.aoion != 0), 0 );
		ni_aoiLeft.setActive( (state) && (init.aoion != 0), 0 );
		// The trigger applies only to snap capture (18).
		lst_trigger.setActive( state && (init.captureMode==18), 0 );
		if( is7800 ) lst_shutter.setActive( state, 0 );
		// The 7830 shutter is used only by implicit exposure (105), the only mode that sends
		// "E2,<shutter>".
		if( is7830 ) lst_shutter.setActive( (state) && (init.exposureMode == 105), 0 );
		lst_shutterframe.setActive( state, 0 );

		// The Exposure box is hidden on the Port card and shown on every other card. An exception
		// from the card lookup is ignored.
		try {
			if( flp_panexp != null )
				flp_panexp.setFlip( 
					!card.getCurrentCardName().equals("Port") );
				}
		catch (IllegalArgumentException xx) {
			}
		// The base class runs last, so it sees this class's activation choices already applied.
		super.setMuiDisable( init );
		}

	/*	-------- getMuiInput --------
	 */
	protected void getMuiInput( CameraState state_, Object caller ) {
		Cohu7800State out = (Cohu7800State)state_;
		// While lst_trigger is still null the controls are not built, so only the base class
		// fields are copied.
		if( lst_trigger != null ){	// we've been inited...
			out.captureMode = lst_captureMode.getTheVar().get();
			out.exposureMode = lst_exposureMode.getTheVar().get();
			out.shutter = lst_shutter.getTheVar().get();
			out.shutterframe = lst_shutterframe.getTheVar().get();
			out.trigger = lst_trigger.getTheVar().get();
			out.aoion = on_aoi.getTheVar().get();
			// The numeric inputs hold typed references, so each is cast to RefDbl or RefInt to
			// read its value.
			out.expFramePeriod = ((RefDbl)ni_expFramePeriod.getTheVar()).get();
			out.expLinePeriod = ((RefDbl)ni_expLinePeriod.getTheVar()).get();
			out.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
			out.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
			out.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
			out.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
			out.offset = ((RefInt)ni_offset.getTheVar()).get();
			out.balance = ((RefInt)ni_balance.getTheVar()).get();
			// Only the gain field of the active family is written; the other keeps whatever the
			// state already held.
			if( is7800 ) out.gaini = ((RefInt)ni_gain.getTheVar()).get();
			else out.gaind = ((RefDbl)ni_gain.getTheVar()).get();
		}
		super.getMuiInput(state_, caller );
	}

	/*	-------- setMuiInput --------
	 */
	protected void setMuiInput( CameraState newstate ) {
		Cohu7800State in = (Cohu7800State)newstate;
		// Pushes each state field into its control, mirroring getMuiInput. Gain picks the integer
		// or double field in the same way.
		if( is7800 ) ni_gain.updateVar( in.gaini );
		else ni_gain.updateVar( in.gaind );
		ni_offset.updateVar( in.offset );
		ni_balance.updateVar( in.balance );
		lst_captureMode.updateVar( in.captureMode );
		lst_exposureMode.updateVar( in.exposureMode );
		ni_expLinePeriod.updateVar( in.expLinePeriod );
		ni_expFramePeriod.updateVar( in.expFramePeriod );
		ni_aoiHeight.updateVar( in.aoiHeight );
		ni_aoiTop.updateVar( in.aoiTop );
		ni_aoiWidth.updateVar( in.aoiWidth );
		ni_aoiLeft.updateVar( in.aoiLeft );
		lst_trigger.updateVar( in.trigger );
		on_aoi.updateVar( in.aoion );
		lst_shutter.updateVar( in.shutter );
		lst_shutterframe.updateVar( in.shutterframe );
		super.setMuiInput( in );
	}

	/*	-------- setMuiConstraints --------
		Switch the exposure flip panel.
	 */
	protected void setMuiConstraints( Object source, CameraState state_ ) 
									    {
		Cohu7800State state = (Cohu7800State)state_;

		//----- FLIP panels
		if( is7800 ) {	
			// A null source (the initial call) or an exposure-mode change flips the panel to that
			// mode's shutter list. For is7830 flp_exp is not switched here.
			if( source == null || source.equals( lst_exposureMode ) )
			flp_exp.setFlip( state.exposureMode );
		}
			  					
		super.setMuiConstraints( source, state );
	}

	/*	-------- setStateConstraints --------
	 */
	protected void setStateConstraints( Object who, CameraState state_ ) 
									    {
		Cohu7800State state = (Cohu7800State)state_;
		
		// With the AOI off, the area is forced to the full frame, which camUploadState then sends
		// as "window cancelled".
		if( state.aoion == 0 ) {
			// ...if AOI = OFF, set AOI to full image field. 
			state.aoiLeft = 0;
			state.aoiTop = 0;
			state.aoiHeight = state.MAXHEIGHT;
			state.aoiWidth = state.MAXWIDTH;
									    }
		else {
			// The 7830 family limits the AOI to 2 pixels less than the full frame in each axis.
			int aoimaxHeight = ( is7830 ? state.MAXHEIGHT - 2 : state.MAXHEIGHT );
			int aoimaxWidth = ( is7830 ? state.MAXWIDTH - 2 : state.MAXWIDTH );

			// Pass j=0 fixes only the field the user changed; pass j=1 reapplies every clamp after
			// the even rounding. For example, with a limit of 480, top 400 and a new height of
			// 200, the height rule moves top to max(0, 480-200) = 280.
			for( int j=0; j<2; j++ ){
			    if( who == ni_aoiTop  || j>0 ){
                	if( state.aoiTop+state.aoiHeight > aoimaxHeight )
                		state.aoiHeight = aoimaxHeight - state.aoiTop;
            	}                                  
            	if( who == ni_aoiHeight || j>0 ){
                	if( state.aoiTop+state.aoiHeight > aoimaxHeight )
                		state.aoiTop = Math.max( 0, aoimaxHeight - state.aoiHeight );
            	}
			    if( who == ni_aoiLeft  || j>0 ){
                	if( state.aoiLeft+state.aoiWidth > aoimaxWidth )
                		state.aoiWidth = aoimaxWidth - state.aoiLeft;
            	}                                  
            	if( who == ni_aoiWidth || j>0 ){
                	if( state.aoiLeft+state.aoiWidth > aoimaxWidth )
                		state.aoiLeft = Math.max( 0, aoimaxWidth - state.aoiWidth );
            	}
			    // The minimum of 2 is applied before rounding, so the height never rounds down to
			    // 0.
			    state.aoiHeight = Math.max( 2, state.aoiHeight );
			    // Integer division rounds down to an even value, for example 7 becomes 6 and 281
			    // becomes 280.
			    state.aoiTop = 2*(state.aoiTop/2);
			    state.aoiHeight = 2*(state.aoiHeight/2);  
			    state.aoiWidth = Math.max( 2, state.aoiWidth );
			    state.aoiLeft = 2*(state.aoiLeft/2);
			    state.aoiWidth = 2*(state.aoiWidth/2);  
            }
		} // aoion ON

		if( is7830 ){
			// 7830 coupling: continuous capture forces implicit exposure, and external exposure
			// forces snap capture. A null who applies both rules.
			if( ( who == null || who == lst_captureMode ) && state.captureMode == 99 ) {
				state.exposureMode = 105; //IMPLICIT
			}
			if( ( who == null || who == lst_exposureMode ) && ( state.exposureMode == 101 ) ) {
				state.captureMode = 18; //SNAP-SHOT
			}
		}

		// The base class applies its own constraints after the model-specific ones.
		super.setStateConstraints( who, state );
	}

	/*	-------- camReset --------
	 */
	protected void camReset( boolean hard )
			throws SerialControlException{
		super.camReset( hard );
	}

	/*	-------- camInit --------
	 */
	protected void camInit( OutputStream sio, boolean power )
			throws SerialControlException {
		try {
			// "P3,1" is sent before the base initialisation. A serial failure here is ignored, so
			// the base init still runs.
			xmt( sio, "P3,1" );
		} catch( SerialControlException oops ) {
		}
		super.camInit( sio, power );}

	/*	-------- camUploadState --------
	 */
	protected int camUploadState( OutputStream sio, 
				CameraState state_, CameraState prev_ )
				throws SerialControlException
						    {
		Cohu7800State cur = (Cohu7800State)state_;
		Cohu7800State prev = (Cohu7800State)prev_;

		// Each group below is sent only when prev is null or one of its fields changed. A null
		// prev therefore uploads everything.
		if( prev==null || cur.captureMode != prev.captureMode )
			switch( cur.captureMode ){
			default: break;
			case 99: 
				// For is7800, continuous capture sends "D" before "C0" and clears prev, which
				// forces every later group in this call to be resent.
				if( is7800 ) { 
					xmt( sio, "D" );
					prev=null;
					xmt( sio, "C0" );
				}
				if( is7830 ) {
					xmt( sio, "C0" );
				}				
				break;
			case 18: xmt( sio, "C1" ); break; 
			}
		
		// The trigger is also resent when the capture mode changes, not only when the trigger
		// itself changes.
		if( prev==null || cur.captureMode != prev.captureMode
			|| cur.trigger != prev.trigger )
			switch( cur.trigger ){
			case 101: xmt( sio, "T0" ); break;
			case 115: xmt( sio, "T1" ); break;
			}

		// Any change to mode, periods or either shutter resends the single exposure command for
		// the current mode.
		if( prev==null || cur.exposureMode != prev.exposureMode
			|| cur.expLinePeriod != prev.expLinePeriod
			|| cur.expFramePeriod != prev.expFramePeriod
			|| cur.shutter != prev.shutter
			|| cur.shutterframe != prev.shutterframe ) {
			if( is7800 ) {
				switch( cur.exposureMode ){
				default: break;
				case 102: xmt( sio, "E0,"+cur.shutterframe ); break;
				case 108:
					// Entering high speed from low speed, or on a full upload, first sends "E0,0"
					// and then the line shutter.
					if( prev==null || prev.exposureMode == 102 )
						xmt( sio, "E0,"+"0" );
					xmt( sio, "E2,"+cur.shutter );
					break;
				}
			}
			if( is7830 ) {
				switch( cur.exposureMode ){
				default: break;
				// External exposure carries no parameter; the 7830 shutter is sent only in
				// implicit mode.
				case 101: xmt( sio, "E1" ); // EXTERNAL
					break;
				case 105: xmt( sio, "E2,"+cur.shutter ); // IMPLICIT 
					break;
				}
			}
		}
		
		if( prev==null || cur.aoion != prev.aoion
			|| cur.aoiTop != prev.aoiTop
			|| cur.aoiHeight != prev.aoiHeight
			|| cur.aoiLeft != prev.aoiLeft
			|| cur.aoiWidth != prev.aoiWidth )
			{
			// A full-size area is sent only as a window cancel ("F4,0" or "W4,0"), regardless of
			// left and top.
			if( cur.aoiHeight == cur.MAXHEIGHT && cur.aoiWidth == cur.MAXWIDTH ){
				if( is7800 )
					xmt( sio, "F4,0" ); 		// ...if default AOI, cancel it.
				if( is7830 )
					xmt( sio, "W4,0" );
			}
			else {
				// is7800 takes edge coordinates: the window is cancelled, the four edges are set,
				// and then it is switched on. For example, left 100 and width 200 send "F0,100"
				// and "F1,300".
				if( is7800 ) {
					xmt( sio, "F4,0" ); 		// ...cancel it
					xmt( sio, "F0,"+cur.aoiLeft );
					xmt( sio, "F1,"+(cur.aoiLeft+cur.aoiWidth) );        
					xmt( sio, "F2,"+cur.aoiTop );                 
					xmt( sio, "F3,"+(cur.aoiTop+cur.aoiHeight) );  
					xmt( sio, "F4,1" );               // ...ON
				} 
				// The 7830 family takes start and size instead of edges, in the order left, width,
				// top, height, followed by "W4,1".
				if( is7830 ) {
					xmt( sio, "W4,0" ); 		// ...cancel it
					xmt( sio, "W0,"+cur.aoiLeft );
					xmt( sio, "W2,"+cur.aoiWidth );        
					xmt( sio, "W1,"+cur.aoiTop );                 
					xmt( sio, "W3,"+cur.aoiHeight );  
					xmt( sio, "W4,1" );               // ...ON
				} 
			}
		}	

		// Any change to gain, offset or balance resends the whole group for the family.
		if( prev==null || cur.gaini != prev.gaini
			|| cur.gaind != prev.gaind
			|| cur.offset != prev.offset 
			|| cur.balance != prev.balance )				{
			if( is7800 ) {
				xmt( sio, "B0,"+cur.offset );
				xmt( sio, "B1,"+cur.gaini );
			}
			if( is7830 ) {
				// Round gain value to closest index
				int gain_index = -1;
				double gain_diff = 9999.0;
				for( int dx=0; dx<gainlist.length; dx++ ) {
					if( Math.abs(gainlist[dx]-cur.gaind) < gain_diff) {
						gain_diff = Math.abs(gainlist[dx]-cur.gaind);
						gain_index =dx;
					}
				}
				// Offset 60 to 106 becomes 0 to 46, and balance -64 to 63 becomes 0 to 127.
				xmt( sio, "G0,"+(cur.offset-60) ); // (offset-60)
				xmt( sio, "G1,"+gain_index ); // gain index
				xmt( sio, "G2,"+(cur.balance+64) ); // balance
			}
		}
		
		// The base upload runs with the prev this method may have cleared, and its return value is
		// passed on.
		return super.camUploadState( sio, cur, prev );}

	/*	-------- camDownloadState --------
	 */
	protected void camDownloadState( CameraState state_ )
		throws SerialControlException {
	    Cohu7800State state = (Cohu7800State)state_;

	    try
		{
		if( is7800 ) {
			// The "b" reply is "offset,gain"; each token is read only if present, so a short reply
			// leaves the remaining fields unchanged.
			byte[] chars = query( "b" );
			StringTokenizer st = new StringTokenizer( new String(chars), "," ); 
			if( st.hasMoreTokens() ) {
				if( is7800 ) state.offset = Integer.parseInt(st.nextToken()); //offset
				if( is7830 ) state.offset = Integer.parseInt(st.nextToken())+60; //offset for 7830 model, with +60 shift
			}
			if( st.hasMoreTokens() ) 
				state.gaini = Integer.parseInt(st.nextToken());
		}
		if( is7830 ) { //get data from the 'g' command
			// The "g" reply is "offset,gainIndex,balance". The +60 and -64 undo the shifts applied
			// on upload.
			byte[] chars = query( "g" );
			StringTokenizer st = new StringTokenizer( new String(chars), "," ); 
			if( st.hasMoreTokens() ) state.offset = Integer.parseInt(st.nextToken())+60; // offset (+60 shift)
			if( st.hasMoreTokens() ) {				
				int gaink = Integer.parseInt(st.nextToken()); // gain index
				// The index is clamped to the list before lookup, so 15 gives 7.89 and -1 gives
				// 1.00.
				state.gaind = gainlist[Math.max(0,Math.min(gainlist.length-1,gaink))]; // gain
			}
			if( st.hasMoreTokens() ) state.balance = Integer.parseInt(st.nextToken())-64; // balance (-64 shift to center)
		}
		// The "c" reply carries capture mode, an unused field, trigger, and the AOI on/off flag,
		// in that order.
		byte[] chars = query( "c" );

		StringTokenizer st = new StringTokenizer( new String(chars), "," ); 
		if( st.hasMoreTokens() )
			switch (Integer.parseInt(st.nextToken()) ) {
			    case 0: 
			    	state.captureMode = 99; // Continuous
			    	break;
			    case 1: 
			    	state.captureMode = 18; // non-sync
			    	break;
			    default:
			    	break;
			}

		if( st.hasMoreTokens() ) 
			Integer.parseInt(st.nextToken()); // second field is not used
		if( st.hasMoreTokens() )
			switch (Integer.parseInt(st.nextToken()) ) {
			    case 0: 
			    	state.trigger = 101; // external
			    	break;
			    case 1: 
			    	state.trigger = 115; // software
			    	break;
			    default:
			    	break;
			}

		if( st.hasMoreTokens() ){
			// A zero flag resets the area to the full frame, matching what setStateConstraints
			// does when the AOI is off.
			int aoion = Integer.parseInt(st.nextToken());	// AOI on/off
			if( aoion == 0 )
				{
				state.aoiLeft = 0;
				state.aoiTop = 0;
				state.aoiHeight = state.MAXHEIGHT;
				state.aoiWidth = state.MAXWIDTH;
				state.aoion = 0;
				}
			else {
				if( is7800 ) {									// AOI active
					// The "f" reply gives left, right, top and bottom edges, converted back into
					// sizes. For example, right 300 with left 100 gives width 200.
					chars = query( "f" );				// Fl,Fr,Ft,Fb
					st = new StringTokenizer( new String(chars), "," ); 
					if( st.hasMoreTokens() ) 
						state.aoiLeft = Integer.parseInt(st.nextToken()); 
					if( st.hasMoreTokens() ) 
						state.aoiWidth = Integer.parseInt( st.nextToken())-state.aoiLeft;
					if( st.hasMoreTokens() ) 
						state.aoiTop = Integer.parseInt(st.nextToken());
					if( st.hasMoreTokens() ) 
						state.aoiHeight = Integer.parseInt(st.nextToken())-state.aoiTop;
					// A window covering the full frame is recorded as AOI off, even though the
					// camera reported it on.
					state.aoion = ( ( state.aoiWidth == state.MAXWIDTH && state.aoiHeight == state.MAXHEIGHT ) ? 0 : 1 );
				}
				if( is7830 ) {
					chars = query( "w" );
					st = new StringTokenizer( new String(chars), "," ); 
					if( st.hasMoreTokens() ) // x_start
						state.aoiLeft = Integer.parseInt(st.nextToken()); 
					if( st.hasMoreTokens() ) // y_start
						state.aoiTop = Integer.parseInt(st.nextToken());
					if( st.hasMoreTokens() ) // width
						state.aoiWidth = Integer.parseInt(st.nextToken());
					if( st.hasMoreTokens() ) // height
						state.aoiHeight = Integer.parseInt(st.nextToken());
					state.aoion = ( ( state.aoiWidth == state.MAXWIDTH && state.aoiHeight == state.MAXHEIGHT ) ? 0 : 1 );
				}
			}
		}
									// -------- Exposure --------
		chars = query( "e" );			// -> mode,param
		// The exposure reply must hold both mode and parameter; with only one token the exposure
		// fields stay unchanged.
		st = new StringTokenizer( new String(chars), "," ); 
		if( st.hasMoreTokens() ){
			int exposureMode = Integer.parseInt(st.nextToken());
			if( st.hasMoreTokens() ){
				int shutter = Integer.parseInt(st.nextToken());
				if( is7800 ) {
					// is7800: mode 0 is low speed with a frame-shutter parameter, and mode 2 is
					// high speed with a line-shutter parameter.
					if( exposureMode == 0 ){
						state.exposureMode = 102; // Low Speed
						state.shutterframe = shutter;
					}
					if( exposureMode == 2 ){
						state.exposureMode = 108; // High Speed
						state.shutter = shutter;
					}
				}
				if( is7830 ) {
					// 7830 family: mode 1 is external (no shutter stored), and mode 2 is implicit
					// with its shutter.
					if( exposureMode == 1 ) {
						state.exposureMode = 101; //external
					}
					if( exposureMode == 2 ) {
						state.exposureMode = 105; //implicit
						state.shutter = shutter;
					}
				} // 7830 ends here
			}
		}
						} catch (NumberFormatException xx) {
		// Any non-numeric token becomes a bad-response error with code -15. Fields parsed before
		// the failure stay changed in state.
		throw new SerialControlException( -15,
			errorMessage( SerialControlException.mesgBadResponse,"","") );
							} catch (SerialControlException oops) {
							    // Serial errors from query pass through unchanged.
							    throw oops;
							}
		// The base download runs only after every model-specific query succeeded.
		super.camDownloadState( state );
									}

	//----- muiAction ----------------------------------------------------------

	/*	-------- muiAction --------
	 */
	public void muiAction( Object source, Object action, Object info ){
		// Switching cards only re-evaluates activation, which shows or hides the Exposure box.
		if( source == card ) {
			setMuiDisable( state );
		} else {
			// A changed input is read into the state before the base class handles the action, so
			// the action sees the new value.
			if ( source instanceof MuiInput )
				getMuiInput(source);
			super.muiAction1( source, action );
		}
	}

	/* -------- SUPPORTING DATA AND METHODS --------
	 */

	/*	-------- infoLinePeriod --------
		Line period = (AOI width + 85) x 25 ns clock period.
	 */
	static double infoLinePeriod( Cohu7800State s )	{
			// Returns milliseconds. For example, width 1000 gives 2.5e-8 × 1085 s = 2.7125e-5 s,
			// which is 0.027125 ms per line.
			return 2.5e-8 * (85+s.aoiWidth) * 1000.0; //unit: millisecond
		}	

	/*	-------- infoFrameRate --------
		Frames per second for the current AOI.
	 */
	static double infoFrameRate( Cohu7800State s )	{
		// One line period times the number of rows, plus 9.6 µs. For example, a 1000 × 1000 AOI
		// gives 0.027125 s + 0.0000096 s, about 36.85 frames per second, so the minimum frame
		// exposure is about 27.1 ms.
		return 1.0 / (2.5e-8 * (85+s.aoiWidth) * s.aoiHeight + 9.6e-6);
	}
	            
	}
