/*
 * Builds a setup dialog that edits a working copy of the video parameters, taken from
 * ROSFIDSVideoParms.getKeeperCopy(), through input widgets that are each bound by field name to
 * one field of that copy. The widgets sit on five card pages: integration, travel direction,
 * triggering, priorities and TTL image save. Whenever an input widget reports a commit, muiAction
 * stores the copy back as the keeper, works out again which widgets are active from the mode
 * fields, and passes the copy to the optional notifee. The standard buttons can also store the
 * copy, and then hide or dispose the dialog depending on the close mode.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Scrollbar;

/**
 * The dialog is its own MuiInputee, so every widget built with "this" reports its commits to
 * muiAction below.
 */
class ROSFIDSVideoParmsDialog extends MuiDialog implements MuiInputee {

	// MuiInputee to notify, may be null.
	MuiInputee notifee;

	// Integration
	MuiDoxInput dox_intmode;
	MuiDoxInput dox_intimages;
	MuiNumInput ni_intdiv;
	MuiNumInput ni_intperc;
	MuiNumInput ni_intpercscale;

	// Travel Directions
	MuiNumInput ni_magx;
	MuiNumInput ni_sign0x;
	MuiNumInput ni_sign1x;
	MuiNumInput ni_offs0x;
	MuiNumInput ni_offs1x;
	MuiNumInput ni_magy;
	MuiNumInput ni_sign0y;
	MuiNumInput ni_sign1y;
	MuiNumInput ni_offs0y;
	MuiNumInput ni_offs1y;
	MuiNumInput ni_ttltrig;
	MuiNumInput ni_ttltravel;
	MuiNumInput ni_prioproc;
	MuiNumInput ni_priocapt;
	MuiNumInput ni_ttlinsave, ni_ttloutsave;
	MuiNumInput ni_trigdelay;
	MuiDoxInput dox_trigedge;
	MuiOnInput  on_trigmode, on_ttlsavemode;

	/**
	 * Button row whose action values 1, 2 and 8 are handled in muiAction.
	 */
	MuiStdBtn btn_std;

	// 100 shows the dialog on construction, 104 hides instead of disposing on close.
	int closemode;

	// Parms for dialog.
	ROSFIDSVideoParms parms;

	// Constructor.
	public ROSFIDSVideoParmsDialog( MuiInputee notifee, MuiFrame frame,
				int closemode ){

		// The close mode goes to MuiDialog and is also kept in the field, because muiAction and
		// the end of this constructor test it themselves.
		super( frame, "ROS FIDS: Video Setup", true, closemode );
		this.notifee = notifee;
		// Widgets edit this copy, not the keeper, and the keeper changes only through setKeeper,
		// so every widget must be bound to this same object.
		this.parms = ROSFIDSVideoParms.getKeeperCopy();
		this.closemode = closemode;

		// Each Ref*Field names a field of ROSFIDSVideoParms as a string, so the names must match
		// exactly. A mismatch throws NoSuchFieldException, which ends this block at that widget
		// and is posted to ErrLog.
		try {
			// Integration
			dox_intmode = new MuiDoxInput(
				this, new RefIntField(parms,"IntegrateMode"),
				-1, true, 0 );
			// The number after each label is the value written to IntegrateMode. 1 selects the
			// explicit divisor and 0 auto, and setDisable tests for 1.
			dox_intmode.addItem( null, "Integrate: Explicit Divisor", 1, true );
			dox_intmode.addItem( null, "Integrate: Auto & Adaptive", 0, true );
			dox_intimages = new MuiDoxInput(
				this, new RefIntField(parms,"IntegrateImages"),
				-1, true, 0 );
			// IntegrateImages holds the image count itself: 4, 2 or 1.
			dox_intimages.addItem( null, "Integrate: 4 Images", 4, true );
			dox_intimages.addItem( null, "Integrate: 2 Images", 2, true );
			dox_intimages.addItem( null, "Integrate: 1 Image", 1, true );
			// The magnitude is bounded to 0..15, shown in base 10 and stepped by 1. The Y block
			// from ni_magy on repeats every X bound.
			ni_magx = new MuiNumInput( this,
				null, "Travel Magnitude, X Direction", null,
				new RefIntField(parms,"TravelMagX"),
				new MoiConstraintLong(0L,15L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4784128 );
			// Signs for each bit state of the travel input are bounded to -1..1, and the offsets
			// below to -15..15.
			ni_sign0x = new MuiNumInput( this,
				null, "Travel Sign, Bit=0, X Direction", null,
				new RefIntField(parms,"TravelSign0X"),
				new MoiConstraintLong(-1L,1L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			ni_sign1x = new MuiNumInput( this,
				null, "Travel Sign, Bit=1, X Direction", null,
				new RefIntField(parms,"TravelSign1X"),
				new MoiConstraintLong(-1L,1L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			ni_offs0x = new MuiNumInput( this,
				null, "Travel Offset, Bit=0, X Direction", null,
				new RefIntField(parms,"TravelOffs0X"),
				new MoiConstraintLong(-15L,15L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			ni_offs1x = new MuiNumInput( this,
				null, "Travel Offset, Bit=1, X Direction", null,
				new RefIntField(parms,"TravelOffs1X"),
				new MoiConstraintLong(-15L,15L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			ni_magy = new MuiNumInput( this,
				null, "Travel Magnitude, Y Direction", null,
				new RefIntField(parms,"TravelMagY"),
				new MoiConstraintLong(0L,15L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4784128 );
			ni_sign0y = new MuiNumInput( this,
				null, "Travel Sign, Bit=0, Y Direction", null,
				new RefIntField(parms,"TravelSign0Y"),
				new MoiConstraintLong(-1L,1L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			ni_sign1y = new MuiNumInput( this,
				null, "Travel Sign, Bit=1, Y Direction", null,
				new RefIntField(parms,"TravelSign1Y"),
				new MoiConstraintLong(-1L,1L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			ni_offs0y = new MuiNumInput( this,
				null, "Travel Offset, Bit=0, Y Direction", null,
				new RefIntField(parms,"TravelOffs0Y"),
				new MoiConstraintLong(-15L,15L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			ni_offs1y = new MuiNumInput( this,
				null, "Travel Offset, Bit=1, Y Direction", null,
				new RefIntField(parms,"TravelOffs1Y"),
				new MoiConstraintLong(-15L,15L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			// The divisor's lower bound is 1, so zero cannot be entered through this widget.
			ni_intdiv = new MuiNumInput( this,
				null, "Integration Divisor", null,
				new RefIntField(parms,"IntegrateDivisor"),
				new MoiConstraintLong(1L,Integer.MAX_VALUE),
				new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			// The percentile is bounded to 0..100.
			ni_intperc = new MuiNumInput( this,
				null, "Using Pixel Value at Percentile", null,
				new RefIntField(parms,"IntegratePercentile"),
				new MoiConstraintLong(0L,100L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			// The scale is a double bound through RefDblField. It is bounded to
			// 0..Integer.MAX_VALUE and stepped by 0.1, using the Dbl variants of constraint,
			// formatter and step.
			ni_intpercscale = new MuiNumInput( this,
				null, "Scaled by .. as White", null,
				new RefDblField(parms,"IntegratePercScale"),
				new MoiConstraintDbl(0.0,Integer.MAX_VALUE),
				new MoiStrDbl(102,2,MuiStyle.intWidth),
				new MoiIncDecDbl(0.1),
				MuiStyle.intWidth, 4259840 );
			// A nonnegative delay count, labelled in fields by the setUnits call below.
			ni_trigdelay = new MuiNumInput( this,
				null, "Delay after Trigger before Capturing", null,
				new RefIntField(parms,"TrigDelay"),
				new MoiConstraintLong(0L,Integer.MAX_VALUE),
				new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			ni_trigdelay.setUnits( null, "fields" );
			// The TTL bit inputs use the Bit variants of constraint, formatter and step, with
			// bounds 1 and 8. The travel, save input and save output bits repeat the same setup.
			ni_ttltrig = new MuiNumInput( this,
				null, "External TTL Input Bit for Trigger", null,
				new RefIntField(parms,"ExtinTrigger"),
				new MoiConstraintLongBit(1L,8L),
				new MoiStrLongBit(2,15L,true),
				new MoiIncDecLongBit(1L), MuiStyle.intWidth,
					4259840 );
			ni_ttltravel = new MuiNumInput( this,
				null, "External TTL Input Bit for Travel Direction", null,
				new RefIntField(parms,"ExtinTravel"),
				new MoiConstraintLongBit(1L,8L),
				new MoiStrLongBit(2,15L,true),
				new MoiIncDecLongBit(1L), MuiStyle.intWidth,
					4259840 );
			// setDisable treats TrigMode 1 as triggering on, which activates the edge choice, the
			// trigger bit and the delay.
			on_trigmode = new MuiOnInput( this,
				new RefIntField(parms,"TrigMode"),
				-1, 1, null,
				"Use Capture Triggering", true, true,
					0 );
			on_ttlsavemode = new MuiOnInput( this,
				new RefIntField(parms,"ExtSaveMode"),
				-1, 1, null,
				"External TTL Image Save Mode", true, true,
					48 );
			// Item value 1 means a 0 to 1 transition and 0 the reverse. The choice is active only
			// while TrigMode is 1.
			dox_trigedge = new MuiDoxInput(
				this, new RefIntField(parms,"ExtinTrigEdge"),
				-1, true, 0 );
			dox_trigedge.addItem( null, "Trigger on 0 => 1", 1, true );
			dox_trigedge.addItem( null, "Trigger on 1 => 0", 0, true );
			// The process priority is bounded to 1..9 and the capture priority to 1..10, which is
			// the span of Java Thread priorities.
			ni_prioproc = new MuiNumInput( this,
				null, "Process Thread Priority", null,
				new RefIntField(parms,"PrioProcess"),
				new MoiConstraintLong(1L,9L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			ni_priocapt = new MuiNumInput( this,
				null, "Capture Thread Priority", null,
				new RefIntField(parms,"PrioCapture"),
				new MoiConstraintLong(1L,10L), new MoiStrLong(10),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
					4259840 );
			ni_ttlinsave = new MuiNumInput( this,
				null, "External TTL Input Bit for Image Save", null,
				new RefIntField(parms,"ExtinSave"),
				new MoiConstraintLongBit(1L,8L),
				new MoiStrLongBit(2,15L,true),
				new MoiIncDecLongBit(1L), MuiStyle.intWidth,
					4259840 );
			ni_ttloutsave = new MuiNumInput( this,
				null, "External TTL Output Bit for Image Save", null,
				new RefIntField(parms,"ExtoutSave"),
				new MoiConstraintLongBit(1L,8L),
				new MoiStrLongBit(2,15L,true),
				new MoiIncDecLongBit(1L), MuiStyle.intWidth,
					4259840 );
		}
		catch ( NoSuchFieldException e ){ ErrLog.post(this,e); }

		// Built after the try block, so the button row exists even if a field lookup failed.
		btn_std = new MuiStdBtn( this, 8 );

		// Settings for widgets.
		setDisable();

		// Tabbed pages.
		MuiBoxN page;
		// Rows stack in a GridBagLayout. The span values 3 and 2 passed for the choice groups
		// equal the number of items in each group, which GridLayout(0,1) lays out one item per
		// row.
		page = new MuiBoxN( "Integration", new GridBagLayout() );
		{
			dox_intmode.setLayout( new GridLayout(0,1) );
			dox_intimages.setLayout( new GridLayout(0,1) );
			AwtX.gridBagAdd(
				page, 0,-1, 1,3, GridBagConstraints.EAST, dox_intimages );
			AwtX.gridBagAdd(
				page, 0,-1, 1,2, GridBagConstraints.EAST, dox_intmode );
			// Empty labels act as blank spacer rows between groups.
			AwtX.gridBagAdd(
				page, 0,-1, 1,1, GridBagConstraints.EAST, new Label("") );
			AwtX.gridBagAdd(
				page, 0,-1, 1,1, GridBagConstraints.EAST, ni_intdiv );
			AwtX.gridBagAdd(
				page, 0,-1, 1,1, GridBagConstraints.EAST, ni_intperc );
			AwtX.gridBagAdd(
				page, 0,-1, 1,1, GridBagConstraints.EAST, ni_intpercscale );
		}
		MuiBoxN page_travel;
		// X settings come first, then Y, then the TTL bit that supplies the travel direction.
		page_travel = new MuiBoxN( "Travel", new GridBagLayout() );
		{
			AwtX.gridBagAdd( page_travel,
				0,-1, 1,1, GridBagConstraints.EAST, ni_magx );
			AwtX.gridBagAdd( page_travel,
				0,-1, 1,1, GridBagConstraints.EAST, ni_sign0x );
			AwtX.gridBagAdd( page_travel,
				0,-1, 1,1, GridBagConstraints.EAST, ni_sign1x );
			AwtX.gridBagAdd( page_travel,
				0,-1, 1,1, GridBagConstraints.EAST, ni_offs0x );
			AwtX.gridBagAdd( page_travel,
				0,-1, 1,1, GridBagConstraints.EAST, ni_offs1x );
			AwtX.gridBagAdd( page_travel,
				0,-1, 1,1, GridBagConstraints.EAST, ni_magy );
			AwtX.gridBagAdd( page_travel,
				0,-1, 1,1, GridBagConstraints.EAST, ni_sign0y );
			AwtX.gridBagAdd( page_travel,
				0,-1, 1,1, GridBagConstraints.EAST, ni_sign1y );
			AwtX.gridBagAdd( page_travel,
				0,-1, 1,1, GridBagConstraints.EAST, ni_offs0y );
			AwtX.gridBagAdd( page_travel,
				0,-1, 1,1, GridBagConstraints.EAST, ni_offs1y );
			AwtX.gridBagAdd( page_travel,
				0,-1, 1,1, GridBagConstraints.EAST, ni_ttltravel );
		}
		MuiBoxN page_trigger;
		page_trigger = new MuiBoxN( "Triggering", new GridBagLayout() );
		{
			// The two edge items stack vertically, matching the span of 2 given below.
			dox_trigedge.setLayout( new GridLayout(0,1) );
			AwtX.gridBagAdd(
				page_trigger, 0,-1, 1,1, GridBagConstraints.EAST, on_trigmode );
			AwtX.gridBagAdd(
				page_trigger, 0,-1, 1,2, GridBagConstraints.EAST, dox_trigedge );
			AwtX.gridBagAdd(
				page_trigger, 0,-1, 1,1, GridBagConstraints.EAST, new Label("") );
			AwtX.gridBagAdd(
				page_trigger, 0,-1, 1,1, GridBagConstraints.EAST, ni_ttltrig );
			AwtX.gridBagAdd(
				page_trigger, 0,-1, 1,1, GridBagConstraints.EAST, ni_trigdelay );
		}
		MuiBoxN page_misc;
		page_misc = new MuiBoxN( "Priorities", new GridBagLayout() );
		{
			AwtX.gridBagAdd(
				page_misc,0,-1, 1,1, GridBagConstraints.EAST, ni_priocapt );
			AwtX.gridBagAdd(
				page_misc,0,-1, 1,1, GridBagConstraints.EAST, ni_prioproc );
		}
		MuiBoxN page_save;
		page_save = new MuiBoxN( "Image Save", new GridBagLayout() );
		{
			AwtX.gridBagAdd(
				page_save, 0,-1, 1,1, GridBagConstraints.EAST, on_ttlsavemode );
			AwtX.gridBagAdd(
				page_save, 0,-1, 1,1, GridBagConstraints.EAST, ni_ttlinsave );
			AwtX.gridBagAdd(
				page_save, 0,-1, 1,1, GridBagConstraints.EAST, ni_ttloutsave );
			// The note lines are anchored WEST so their text reads left aligned, while the inputs
			// above stay EAST.
			AwtX.gridBagAdd(
				page_save, 0,-1, 1,1, GridBagConstraints.WEST, new Label("") );
			AwtX.gridBagAdd(
				page_save, 0,-1, 1,1, GridBagConstraints.WEST, new Label(
				"Note: Once per cycle, the TTL Input Bit is polled,") );
			AwtX.gridBagAdd(
				page_save, 0,-1, 1,1, GridBagConstraints.WEST, new Label(
				"and if low, the current image is saved and the TTL") );
			AwtX.gridBagAdd(
				page_save, 0,-1, 1,1, GridBagConstraints.WEST, new Label(
				"Output Bit is pulsed high and low as acknowledgement.") );
		}
		// Pages appear as cards in the order added, under the same titles as their boxes.
		MuiCard card = new MuiCard();
		card.addCard( null, "Integration", page );
		card.addCard( null, "Travel", page_travel );
		card.addCard( null, "Triggering", page_trigger );
		card.addCard( null, "Priorities", page_misc );
		card.addCard( null, "Image Save", page_save );

		// The cards fill the center and the button row sits at the bottom.
		swingSetLayout( new BorderLayout() );
		swingAdd( BorderLayout.CENTER, card );
		swingAdd( BorderLayout.SOUTH, btn_std );

		// pack sizes the dialog to its content before it is placed and shown. With any close mode
		// other than 100, the caller must show it.
		pack();
		if ( closemode == 100 )
			{ setDefaultLocation(); setVisible(true); }
	}

	// Enable or disable inputs according to the current modes.
	protected void setDisable(){
		// Example: IntegrateMode 0 makes the divisor inactive and the percentile and scale active,
		// and IntegrateMode 1 does the reverse. ExtSaveMode 1 activates both save bits.
		dox_trigedge.setActive( parms.TrigMode == 1, 0 );
		ni_intdiv.setActive( parms.IntegrateMode == 1, 0 );
		ni_intperc.setActive( parms.IntegrateMode != 1, 0 );
		ni_intpercscale.setActive( parms.IntegrateMode != 1, 0 );
		ni_ttltrig.setActive( parms.TrigMode == 1, 0 );
		ni_trigdelay.setActive( parms.TrigMode == 1, 0 );
		ni_ttloutsave.setActive( parms.ExtSaveMode == 1, 0 );
		ni_ttlinsave.setActive( parms.ExtSaveMode == 1, 0 );
	}

	// Store the edited parms as the keeper.
	protected void getMuiInput( ){
		// Passes the dialog's own copy. It runs on every widget commit, so the keeper follows each
		// edit without waiting for a button.
		ROSFIDSVideoParms.setKeeper( parms );
	}

	// Catch commit events from widgets and the standard buttons.
	@Override
	public void muiAction( Object source, Object value, Object extra ){
		// Any widget commit takes this path. The notifee gets this dialog as source and the edited
		// copy as value, after the active states are refreshed.
		if ( source instanceof MuiInput ){
			getMuiInput();
			setDisable();
			if ( notifee != null ) notifee.muiAction( this, parms, null );
		}

		// Value 1 stores the copy and leaves the dialog open, 2 closes it without another store,
		// and 8 stores and then closes. Because widget commits have already stored each edit,
		// value 2 leaves those edits in the keeper.
		if ( source.equals(btn_std) && value instanceof Integer ){
			switch ( ((Integer)value).intValue() ){
				case 1:
					ROSFIDSVideoParms.setKeeper( parms );
					break;
				case 2:
					// Close mode 104 hides the dialog so the same instance can be shown again. Any
					// other mode disposes it.
					if ( closemode == 104 )
						setVisible( false );
					else dispose();
					break;
				case 8:
					ROSFIDSVideoParms.setKeeper( parms );
					if ( closemode == 104 )
						setVisible( false );
					else dispose();
					break;
			}
		}
	}

	// Get scrollbar.
	public Scrollbar getScrollbarX( ){ return ni_magx.getScrollbar(); }
	/**
	 * Both scrollbars come from the magnitude inputs: X from ni_magx and Y from ni_magy.
	 */
	public Scrollbar getScrollbarY( ){ return ni_magy.getScrollbar(); }
}
