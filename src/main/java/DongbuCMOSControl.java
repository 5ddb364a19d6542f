/*
 * Builds a tabbed control panel for a CMOS camera sensor whose registers are reached over a serial
 * link. The panel's widgets are defined by a parms file or by built-in defaults. The constructor
 * loads the parms, seeds the state from them, builds one widget per described control and places
 * each widget on a page by its guiPage, in guiOrder. getMuiInput packs widget values into the
 * state's per-register byte image, regvalue, and setMuiInput unpacks them back into the widgets.
 * camUploadState writes the used registers through send, and camDownloadState reads them back
 * through query. muiAction also offers direct reads and writes of single registers.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Extends the RS232 camera control with register-mapped controls. Every per-control array below is
 * indexed by the control's index from the parms, not by its position in the parms list.
 */
class DongbuCMOSControl extends CameraControlRS232 {

    MuiCard			card;

    MuiNumInput 		ni_pixelClkFreq, ni_rawadrs, ni_rawdata;
    MuiOnInput			on_autoReadReg, on_autoRiteReg;
    MuiButton			btn_rawread, btn_rawwrite;

    /**
     * Each control index must be below 1024. An index is null in the widget arrays when its
     * control has no widget of that kind.
     */
    MuiNumInput 		ni_controls[]  	= new MuiNumInput[ 1024 ];
    MuiOnInput			on_controls[]  	= new MuiOnInput [ 1024 ];
    MuiDoxInput			dox_controls[]  = new MuiDoxInput [ 1024 ];
    /**
     * Holds whichever widget was built for each index, so the loops over all controls only have to
     * test this one array.
     */
    MuiInput			inp_controls[]  = new MuiInput    [ 1024 ];
    /**
     * Register address, bit mask, byte count (1 or 2) and byte order for each control. An endian
     * value of 108 selects little-endian; any other value selects big-endian.
     */
    int                         ctrl_regadrs[] 	= new int            [ 1024 ];
    int                         ctrl_bitmask[] 	= new int            [ 1024 ];
    int                         ctrl_size[] 	= new int            [ 1024 ];
    int                         ctrl_endian[] 	= new int            [ 1024 ];

    String                      cameraModel;
    SerialControl		rs232;
    DongbuCMOSParms		parms;

    MuiTextInput		txt_configFileTitle,
	   			txt_configFileRevisionDate,
	   			txt_configSensorManufacturer,
	   			txt_configSensorPartnumber;
    MuiNumInput			ni_sensorI2cAddress;
    MuiFileInput		fi_iniFile;

    public
    DongbuCMOSControl(MuiInputee inputee, DongbuCMOSState state,
	SerialControlParms parms, String name, String cameraModel,
	SerialControl rs232, String parmsFile, int styl)
	throws  FileNotFoundException, IOException, NumberFormatException
    {
	super( inputee, state, name, parms, 62, "NoHexLog", rs232 );

	this.cameraModel 	= cameraModel;
	this.rs232		= rs232;

	// A null or empty file name gives default parms. Otherwise the parms are read from the file,
	// which may throw any of the declared exceptions.
	if (parmsFile == null || parmsFile.length() == 0) this.parms = new DongbuCMOSParms();
	else                                              this.parms = new DongbuCMOSParms( parmsFile );

	// The state is seeded before the widgets are built, so the pixel clock input starts from the
	// parms value rather than from zero.
	state.pixelClkFreq         	   = this.parms.sensorPixelclockFrequency; 
	state.resolutionX              	   = this.parms.sensorResolutionX; 
	state.resolutionY                  = this.parms.sensorResolutionY; 
	state.resolutionBits 	   	   = this.parms.sensorResolutionBits; 
	state.videooffsetHorizontal 	   = this.parms.sensorVideooffsetHorizontal; 
	state.videooffsetVertical 	   = this.parms.sensorVideooffsetVertical; 
	state.i2cAddress	 	   = this.parms.sensorI2cAddress;

	MoiFrases fstrs = new MoiFrases( getClass() );

	// Accepts pixel clock values from 1.0 to 100.0.
	ni_pixelClkFreq = new MuiNumInput( this, fstrs, "Pixel Clock", null,
		new RefDblVar( state.pixelClkFreq ),
		new MoiConstraintDblFreq( 1.0, 100.0 ),
		new MoiStrDblFreq(
			102, 
			     3, 
			     MuiStyle.intWidth,
			     1572864, 
			     1048576, 
			     1048576
		),
		new MoiIncDecDbl( 1.0 ), MuiStyle.intWidth, -1069481984
	);

	// Raw register address and data are shown in base 16 and limited to 0..255, one byte each.
	ni_rawadrs = new MuiNumInput( this, fstrs, "Register Adrs", null,
		new RefIntVar( 0 ), new MoiConstraintLong( 0L, 255L ), 
		new MoiStrLong( 16 ),
		new MoiIncDecLong( 1L ),
		MuiStyle.intWidth, -1069481984
	);

	ni_rawdata = new MuiNumInput( this, fstrs, "Register Data", null,
		new RefIntVar( 0 ), new MoiConstraintLong( 0L, 255L ), 
		new MoiStrLong( 16 ),
		new MoiIncDecLong( 1L ),
		MuiStyle.intWidth, -1069481984
	);

	on_autoReadReg = new MuiOnInput( this, new RefIntVar(
	  state.autoReadReg ), -1, 1, fstrs,
		"Auto Read upon Adrs Entry", true, true, 48
	);

	on_autoRiteReg = new MuiOnInput( this, new RefIntVar(
	  state.autoRiteReg ), -1, 1, fstrs,
		"Auto Write upon Data Entry", true, true, 48
	);

	btn_rawread = new MuiButton( this, fstrs, "Read Register", MuiStyle.intWidth, 32768 );
	btn_rawwrite = new MuiButton( this, fstrs, "Write Register", MuiStyle.intWidth, 32768 );

	// These read-only fields show the parms strings. setMuiDisable always passes false here, so
	// they can never be edited.
	txt_configFileTitle = new MuiTextInput( this, fstrs, "File Title",
		new RefStringVar( this.parms.configFileTitle ), MuiStyle.intWidth, false, 0x03
	);

	txt_configFileRevisionDate = new MuiTextInput( this, fstrs, "File Revision Date",
		new RefStringVar( this.parms.configFileRevisionDate ), MuiStyle.intWidth, false, 0x03
	);

	txt_configSensorManufacturer = new MuiTextInput( this, fstrs, "Sensor Manufacturer",
		new RefStringVar( this.parms.configSensorManufacturer ), MuiStyle.intWidth, false, 0x03
	);

	txt_configSensorPartnumber = new MuiTextInput( this, fstrs, "Sensor Part Number",
		new RefStringVar( this.parms.configSensorPartnumber ), MuiStyle.intWidth, false, 0x03
	);

	ni_sensorI2cAddress = new MuiNumInput( this, fstrs, "I2C Address",
		new RefIntVar( this.parms.sensorI2cAddress ),
		new MoiStrLong( 16 ), MuiStyle.intWidth, 0x03
	);

	// Clears the used-register flags so that only registers named by a control are marked below.
	// Upload and download touch only the marked registers.
	for (int i = 0; i < state.regused.length; i++ ) { 
	    state.regused[ i ] = 0; 
	}
	// First pass over the controls. It records each control's address and mask, marks its register
	// as used, and builds a widget according to the control's type. A control of neither type gets
	// no widget and is never read or written.
	for (int i = 0; i < this.parms.controls.size(); i++) {
	    DongbuCMOSParms.Control c = (DongbuCMOSParms.Control)
		this.parms.controls.elementAt( i );

	    ctrl_regadrs[ c.index ] 	= c.regAddress;
	    ctrl_bitmask[ c.index ] 	= c.bitmask;
	    state.regused[ c.regAddress ] 	= 1;

	    if (c instanceof DongbuCMOSParms.NumericControl) {
		DongbuCMOSParms.NumericControl cc = (DongbuCMOSParms.NumericControl) c;

		// The constraint covers minValue..maxValue with maxValue-minValue+1 steps. For example,
		// 0..255 gives 256 steps. A nonzero slider flag adds extra style bits.
		ni_controls[ c.index ] = new MuiNumInput( this, fstrs, cc.label, null,
			new RefIntVar( 0 ),
			new MoiConstraintLong( cc.minValue, cc.maxValue, 'i', cc.maxValue-cc.minValue+1 ),
			new MoiStrLong( cc.displayBase ),
			new MoiIncDecLong( 1L ),
			MuiStyle.intWidth,
			 0xc0410000 | (
			  (cc.slider == 0)?
			   0 :
			   336592896
			 )
		);

		ctrl_size[ c.index ] = cc.size;
		ctrl_endian[ c.index ] = cc.endian;
		inp_controls[ c.index ] = ni_controls[ c.index ];

		// A two-byte control also uses the next register. For example, address 0x10 marks both
		// 0x10 and 0x11.
		if (cc.size == 2) state.regused[ c.regAddress+1 ] = 1;
	    }

	    if (c instanceof DongbuCMOSParms.BitControl) {
		DongbuCMOSParms.BitControl cc = (DongbuCMOSParms.BitControl) c;

		// Bit controls always live in a single register.
		ctrl_size[ c.index ] = 1;

		// A single label gives an on/off toggle over the mask bits. Label and value arrays give a
		// dropdown, built only up to the shorter array. Without either there is no widget.
		if (cc.label != null) {
		    on_controls[ c.index ] = new MuiOnInput( this, new RefIntVar(
		      0 ), cc.bitmask, cc.bitmask, fstrs,
			cc.label, true, true, 48
		    );
		    inp_controls[ c.index ] = on_controls[ c.index ];
		}
		else if (cc.labels != null && cc.values != null) {
		    dox_controls[ c.index ] = new MuiDoxInput( this, new RefIntVar(
		      0 ), cc.bitmask, true, 48
		    );
		    for (int j = 0; j < cc.labels.length && j < cc.values.length; j++) {
			dox_controls[ c.index ].addItem( fstrs, cc.labels[ j ], cc.values[ j ], true );
		    }
		    inp_controls[ c.index ] = dox_controls[ c.index ];
		}
	    }

	}

	// Shows the name of the ini file the parms came from.
	fi_iniFile = new MuiFileInput(
	    this, null,
	    new RefStringVar( this.parms.iniFile ),
	    fstrs, ".ini File", null,
	    fstrs, ".ini File",
	    true,
	    MuiStyle.intWidth,
	    0x00000, 0,
	    327680, ".ini",
	    MuiSystem.theDefaultDirectory
	);

	// btn_reset belongs to the base class, which handles its action.
	btn_reset = new MuiButton( this, fstrs, "Reset Camera", MuiStyle.intWidth, 32832 );

	// ----------------------------------------------------------------------

	getMuiInput( state, null );
	// The call just above has already rebuilt the state's register image from the new widgets.
	// Only after that are the constraints applied to the state.
	setStateConstraints( null, state );

	// ======================================================================

	MuiPanel pan_rs232     	    = new MuiPanel( new GridBagLayout() );
	// The communication page holds base-class widgets only.
	AwtX.gridBagAdd(pan_rs232,     0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(pan_rs232,     0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(pan_rs232,     0, -1, 1, 1, GridBagConstraints.EAST, lst_logging);

	MuiPanel pan_stat	= new MuiPanel( new GridBagLayout() );
	AwtX.gridBagAdd( pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pixelClkFreq );
	AwtX.gridBagAdd( pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets() );

	MuiPanel pan_rawi2c	= new MuiPanel( new GridBagLayout() );
	AwtX.gridBagAdd( pan_rawi2c, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rawadrs );
	AwtX.gridBagAdd( pan_rawi2c, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rawdata );
	AwtX.gridBagAdd( pan_rawi2c, 0, -1, 1, 1, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets() );
	AwtX.gridBagAdd( pan_rawi2c, 0, -1, 1, 1, GridBagConstraints.EAST, btn_rawwrite );
	AwtX.gridBagAdd( pan_rawi2c, 0, -1, 1, 1, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets() );
	AwtX.gridBagAdd( pan_rawi2c, 0, -1, 1, 1, GridBagConstraints.EAST, on_autoRiteReg );

	MuiPanel pan_info	= new MuiPanel( new GridBagLayout() );
	AwtX.gridBagAdd( pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, fi_iniFile );
	AwtX.gridBagAdd( pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_configFileTitle );
	AwtX.gridBagAdd( pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_configFileRevisionDate );
	AwtX.gridBagAdd( pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_configSensorManufacturer );
	AwtX.gridBagAdd( pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_configSensorPartnumber );
	AwtX.gridBagAdd( pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sensorI2cAddress );


	// At most 20 pages are supported, indexed directly by guiPage, so each guiPage must be below
	// 20.
	MuiPanel pan_controls  []	= new MuiPanel [ 20 ];
	String   pan_labels    []	= new String   [ 20 ];
	int      pan_noscrolls []	= new int      [ 20 ];
	Vector   vec_ctrl      []	= new Vector   [ 20 ];

	for (int i = 0; i < this.parms.controls.size(); i++) {
	    DongbuCMOSParms.Control c = (DongbuCMOSParms.Control)
		this.parms.controls.elementAt( i );

	    // The first control seen on a page creates that page's panel. It also takes the label and
	    // scroll flag from the last GuiPage entry with the same number. If no entry matches, the
	    // label falls back to a default; for example, page 3 becomes "Page 3".
	    if (pan_controls[ c.guiPage ] == null) {
		pan_controls[ c.guiPage ] = new MuiPanel( new GridBagLayout() );

		for (int j = 0; j < this.parms.guiPages.size(); j++) {
		    DongbuCMOSParms.GuiPage g = (DongbuCMOSParms.GuiPage)
			this.parms.guiPages.elementAt( j );
		    if (g.pageN == c.guiPage) {
			pan_labels   [ c.guiPage ] = g.label;
			pan_noscrolls[ c.guiPage ] = g.scroll;
		    }
		}

		if (pan_labels[ c.guiPage ] == null) {
		    pan_labels[ c.guiPage ] =  "Page "+c.guiPage;
		}

	    }

	    if (vec_ctrl[ c.guiPage ] == null) {
		vec_ctrl[ c.guiPage ] = new Vector();
	    }

	    // Controls are collected in parms order and sorted in the next step.
	    vec_ctrl[ c.guiPage ].addElement( c );
	}

	// bubble sort each page's controls by guiOrder
	for (int i = 0; i < vec_ctrl.length; i++) {
	    if (vec_ctrl[ i ] == null) continue;
	    Vector v = vec_ctrl[ i ];

	    // Each pass bubbles the largest remaining guiOrder to the end, and the loop stops after a
	    // pass with no swap. For example, orders 3,1,2 become 1,3,2 and then 1,2,3 in the first
	    // pass, and the second pass makes no swap and stops.
	    for (int j = 0; j < v.size(); j++) {
		int moved = 0;
		for (int k = 0; k < v.size()-1; k++) {
		    DongbuCMOSParms.Control ck0 = (DongbuCMOSParms.Control) v.elementAt( k+0 );
		    DongbuCMOSParms.Control ck1 = (DongbuCMOSParms.Control) v.elementAt( k+1 );
		    // Only strictly greater values are swapped, so controls with equal guiOrder keep their
		    // parms order.
		    if (ck0.guiOrder > ck1.guiOrder) {
			v.setElementAt( ck0, k+1 );
			v.setElementAt( ck1, k+0 );
			moved = 1;
		    }
		} 
		if (moved == 0) break;
	    }

	}

	for (int i = 0; i < vec_ctrl.length; i++) {
	    if (vec_ctrl[ i ] == null) continue;
	    Vector v = vec_ctrl[ i ];

	    // prev is the widget placed just before on this page. It is used to add a vertical gap
	    // wherever the widget kind changes.
	    MuiComponent prev = null;

	    for (int j = 0; j < v.size(); j++) {
		DongbuCMOSParms.Control c = (DongbuCMOSParms.Control)
		    v.elementAt( j );

		if (ni_controls[ c.index ] != null) {

		    // A numeric input gets a gap only when it follows a non-numeric widget, so runs of
		    // numeric inputs stay packed together.
		    AwtX.gridBagAdd( pan_controls[ i ], 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_controls[ c.index ], (
	  		(prev != null && !(prev instanceof MuiNumInput))?
			 MuiStyle.getScaledVerticalInsets( 50 ) :
			 MuiStyle.getScaledVerticalInsets( 0 )
		    ) );

		    // A slider, if present, takes its own row under its numeric input and stretches across
		    // the full width.
		    if (ni_controls[ c.index ].getScrollPot() != null) {
			AwtX.gridBagAdd( pan_controls[ i ], 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_controls[ c.index ].getScrollPot(), new Insets(0,0,0,0) );
		    }

		    prev = ni_controls[ c.index ]; 
		}

		if (on_controls[ c.index ] != null) {
		    AwtX.gridBagAdd( pan_controls[ i ], 0, -1, 1, 1, GridBagConstraints.EAST, on_controls[ c.index ], (
	  		(prev != null && !(prev instanceof MuiOnInput))?
			 MuiStyle.getScaledVerticalInsets( 50 ) :
			 MuiStyle.getScaledVerticalInsets( 0 )
		    ) );
		    prev = on_controls[ c.index ]; 
		}

		if (dox_controls[ c.index ] != null) {
		    // Any dropdown after the first widget on a page gets a gap, even when it follows
		    // another dropdown.
		    AwtX.gridBagAdd( pan_controls[ i ], 0, -1, 1, 1, GridBagConstraints.EAST, dox_controls[ c.index ], (
	  		(prev != null)?
			 MuiStyle.getScaledVerticalInsets( 50 ) :
			 MuiStyle.getScaledVerticalInsets( 0 )
		    ) );
		    prev = dox_controls[ c.index ]; 
		}

	    }
	}

	// ======================================================================

	card = new MuiCard( this, 524288 );

	// * channel card
	card.addCard( fstrs, "Chan.", "CamChan", pan_rs232, "Communication" );

	// * page cards defined in the parms file
	for (int i = 0; i < pan_controls.length; i++) {
	    if (pan_controls[ i ] == null) continue;
	    // A zero scroll value adds the page panel directly. Any other value wraps the page in a
	    // scroll panel.
	    if (pan_noscrolls[ i ] == 0) {
		card.addCard( fstrs, pan_labels[ i ], "Cam"+pan_labels[ i ], pan_controls[ i ], pan_labels[ i ] );
	    }
	    else {
		MuiScrollPanel p = new MuiScrollPanel( pan_controls[ i ], 0, 3 );
		card.addCard( fstrs, pan_labels[ i ], "Cam"+pan_labels[ i ], p, pan_labels[ i ] );
	    }
	}

	// * control card
	card.addCard( fstrs, "Ctrl", "CamCtrl", pan_stat, "Control" );

	// * raw i2c register access card
	card.addCard( fstrs, "Regs", "CamRegs", pan_rawi2c, "Chip Registers" );

	// * information panel, with ini file, title, revision date, sensor
	card.addCard( fstrs, "Info", "CamInfo", pan_info, "Information" );

	// ----------------------------------------------------------------------

	swingSetLayout( new BorderLayout() );
	swingAdd( "North", card );
	swingAdd( "South", new MuiBox1( pan_status, 3407872 ) );

	// The panel shows itself and opens the channel unless the NOSHOWANDTELL style bit is set.
	if ((styl & NOSHOWANDTELL) == 0) showAndTell();
    }

    public void
    showAndTell()
    {
	// Applies the constraints, then sets which widgets are enabled, and only then opens the
	// channel.
	setStateConstraints( null, state );
	setMuiDisable( state );
	openChannel();
    }

    @Override
    protected void
    harvestCameraSettings(
	RefString rs, Object[] params
    )
    {
	// snap every card after the channel card until getCardComponent runs out
	try {
	    // Card 0 is the communication card and is skipped. The loop ends only when
	    // getCardComponent throws IllegalArgumentException for an index past the last card.
	    for (int i = 1; true; i++) {
		snapSettings( rs, params, card.getCardComponent( i ) );
	    }
	}
	catch (IllegalArgumentException e) {
	}
    }

    @Override
    protected void
    setMuiDisable( CameraState state )
    {
	boolean off = true;

	DongbuCMOSState cs = (DongbuCMOSState) state;

	// Widgets are off only when the channel is neither open nor offline.
	off = !isChannelOpenOrOffline();
	isChannelOpen();

	ni_pixelClkFreq.setActive(     !off, 0 );
	btn_rawread.setActive(         !off, 0 );
	btn_rawwrite.setActive(        !off, 0 );
	on_autoReadReg.setActive(      !off, 0 );
	on_autoRiteReg.setActive(      !off, 0 );
	ni_rawdata.setActive(          !off, 0 );
	ni_rawadrs.setActive(          !off, 0 );

	fi_iniFile.setActive(	    false   , (!off)? 3 : 0 );
	txt_configFileTitle.setActive( false   , (!off)? 3 : 0 );
	txt_configFileRevisionDate.setActive( false   , (!off)? 3 : 0 );
	txt_configSensorManufacturer.setActive( false   , (!off)? 3 : 0 );
	txt_configSensorPartnumber.setActive( false   , (!off)? 3 : 0 );
	ni_sensorI2cAddress.setActive( false   , (!off)? 3 : 0 );

	// All per-control widgets follow the channel state, the same as the raw register widgets.
	for (int i = 0; i < inp_controls.length; i++) {
	    if (inp_controls[ i ]      != null) {
		inp_controls[ i ].setActive( !off, 0 );
	    }
	}

	super.setMuiDisable( cs );
    }

    @Override
    protected void
    getMuiInput( CameraState state, Object source )
    {
	DongbuCMOSState cs = (DongbuCMOSState) state;

	// Copies the widget values into the state, then packs every control into the register image.
	cs.autoReadReg   = on_autoReadReg.getTheVar().get();
	cs.autoRiteReg   = on_autoRiteReg.getTheVar().get();
	cs.pixelClkFreq  = ((RefDbl) ni_pixelClkFreq.getTheVar()).get();

	for (int i = 0; i < inp_controls.length; i++) {
	    if (inp_controls[ i ] == null) continue;

	    if (inp_controls[ i ] instanceof MuiNumInput) {
		    // For one-byte controls, the mask bits are cleared and the widget value is ORed in
		    // under the mask, unshifted. The value must therefore already sit at the mask's bit
		    // positions. For example, register 0xFF with mask 0x30 and value 0x10 becomes 0xCF |
		    // 0x10 = 0xDF.
		    if (ctrl_size[ i ] == 1) {
			// ======================================================================
			// Single byte controls are easy
			// ======================================================================

			cs.regvalue[ ctrl_regadrs[ i ] ] &= ~ctrl_bitmask[ i ];
			cs.regvalue[ ctrl_regadrs[ i ] ] |= ( 
			    (
			     ((RefInt) ((MuiNumInput) inp_controls[ i ]).getTheVar() ).get()
			    ) & ctrl_bitmask[ i ] 
			);
		    }

		    else {
			// ======================================================================
			// Two byte controls span two registers; the byte
			// order follows the control's endian setting.
			// ======================================================================

			int data		= ((RefInt) ((MuiNumInput) inp_controls[ i ]).getTheVar() ).get();
			// The low mask byte guards the low data byte and the high mask byte guards the high
			// data byte, whatever the byte order.
			int mask		= ctrl_bitmask[i];

			// For example, with data 0x1234, mask 0xFFFF and address 0x20, little-endian order
			// stores 0x34 at 0x20 and 0x12 at 0x21. Big-endian order stores 0x12 at 0x20 and 0x34
			// at 0x21.
			if (ctrl_endian[ i ] == 108) {
			    // ======================================================================
			    // Little endian: low byte at the lower register address
			    // ======================================================================

			    cs.regvalue[ ctrl_regadrs[ i ] + 0 ] &= ~(mask >> 0) & 0xff;
			    cs.regvalue[ ctrl_regadrs[ i ] + 1 ] &= ~(mask >> 8) & 0xff;

			    cs.regvalue[ ctrl_regadrs[ i ] + 0 ] |= ( (data >> 0) & 0xff & ((mask >> 0) & 0xff) );
			    cs.regvalue[ ctrl_regadrs[ i ] + 1 ] |= ( (data >> 8) & 0xff & ((mask >> 8) & 0xff) );
			}
			else {
			    // ======================================================================
			    // Big endian: high byte at the lower register address
			    // ======================================================================

			    cs.regvalue[ ctrl_regadrs[ i ] + 1 ] &= ~(mask >> 0) & 0xff;
			    cs.regvalue[ ctrl_regadrs[ i ] + 0 ] &= ~(mask >> 8) & 0xff;

			    cs.regvalue[ ctrl_regadrs[ i ] + 1 ] |= ( (data >> 0) & 0xff & ((mask >> 0) & 0xff) );
			    cs.regvalue[ ctrl_regadrs[ i ] + 0 ] |= ( (data >> 8) & 0xff & ((mask >> 8) & 0xff) );
			}
		    }
	    }

	    else if (inp_controls[ i ] instanceof MuiDoxInput) {
		// Dropdowns and toggles are packed the same way as one-byte numeric controls: the mask
		// bits are cleared, then the masked value is ORed in.
		cs.regvalue[ ctrl_regadrs[ i ] ] &= ~ctrl_bitmask[ i ];
		cs.regvalue[ ctrl_regadrs[ i ] ] |= ( 
		    ((MuiDoxInput) inp_controls[ i ]).getTheVar().get() & ctrl_bitmask[ i ] 
		);
	    }

	    else if (inp_controls[ i ] instanceof MuiOnInput) {
		cs.regvalue[ ctrl_regadrs[ i ] ] &= ~ctrl_bitmask[ i ];
		cs.regvalue[ ctrl_regadrs[ i ] ] |= (
		    ((MuiOnInput) inp_controls[ i ]).getTheVar().get() & ctrl_bitmask[ i ]
		);
	    }
	}

	// The base class then fills in the fields it owns from the same widgets.
	super.getMuiInput( cs, source ); 
    }

    @Override
    protected void
    setMuiInput( CameraState state )
    {
	// Reverses getMuiInput by rebuilding each widget's value from the register image.
	DongbuCMOSState cs = (DongbuCMOSState) state;

	ni_pixelClkFreq.updateVar( cs.pixelClkFreq );

	on_autoReadReg.updateVar( cs.autoReadReg );
	on_autoRiteReg.updateVar( cs.autoRiteReg );

	txt_configFileTitle.updateVar( parms.configFileTitle );
	txt_configFileRevisionDate.updateVar( parms.configFileRevisionDate );
	txt_configSensorManufacturer.updateVar( parms.configSensorManufacturer );
	txt_configSensorPartnumber.updateVar( parms.configSensorPartnumber );

	ni_sensorI2cAddress.updateVar( parms.sensorI2cAddress );

	for (int i = 0; i < inp_controls.length; i++) {
	    if (inp_controls[ i ] == null) continue;

	    if (inp_controls[ i ] instanceof MuiNumInput) {
		    // Both addresses are computed for every numeric control, but the second is read only
		    // for two-byte controls.
		    int regAdrs0 = ctrl_regadrs[ i ] + 0;
		    int regAdrs1 = ctrl_regadrs[ i ] + 1;

		    if (ctrl_size[ i ] == 1) {
			// ======================================================================
			// Single byte controls are easy
			// ======================================================================

			inp_controls[ i ].updateVar(
			    new RefIntVar(
				cs.regvalue[ ctrl_regadrs[ i ] ] & ctrl_bitmask[ i ]
			    )
			);
		    }

		    else {
			// ======================================================================
			// Two byte controls span two registers; the byte
			// order follows the control's endian setting.
			// ======================================================================
			int byte0 = (cs.regvalue[ regAdrs0 ] & 0xff);
			// Masking with 0xff keeps each stored byte in 0..255 before it is shifted into the
			// value.
			int byte1 = (cs.regvalue[ regAdrs1 ] & 0xff);

			if (ctrl_endian[ i ] == 108) {
			    // ======================================================================
			    // Little endian: low byte at the lower register address
			    // ======================================================================

			    int cms = ((byte0 & ((ctrl_bitmask[ i ] >> 0) & 0xff)) << 0) |
				      ((byte1 & ((ctrl_bitmask[ i ] >> 8) & 0xff)) << 8);

			    inp_controls[ i ].updateVar( new RefIntVar( cms ) );
			}
			else {
			    // ======================================================================
			    // Big endian: high byte at the lower register address
			    // ======================================================================

			    int cms = ((byte1 & ((ctrl_bitmask[ i ] >> 0) & 0xff)) << 0) |
				      ((byte0 & ((ctrl_bitmask[ i ] >> 8) & 0xff)) << 8);

			    inp_controls[ i ].updateVar( new RefIntVar( cms ) );
			}
		    }
	    }

	    else {
		// Toggles and dropdowns show the register's masked bits, so their item values must match
		// the bit positions of the mask.
		inp_controls[ i ].updateVar(
		    new RefIntVar(
			cs.regvalue[ ctrl_regadrs[ i ] ] & ctrl_bitmask[ i ]
		    )
		);
	    }

	}

	super.setMuiInput( cs ); 
    }

    // **********************************************************************
    // protected
    // **********************************************************************

    @Override
    protected void
    camInit( OutputStream out, boolean power )
	throws SerialControlException
    {
	DongbuCMOSState cs = (DongbuCMOSState) state;

	// init data is a list of (register address, value) byte pairs
	for (int i = 0; i < parms.sensorI2cInitData8.length-1; i+=2) {
	    int regAddress = parms.sensorI2cInitData8[i+0] & 0xff;
	    send( out, regAddress, parms.sensorI2cInitData8[i+1] );
	    cs.regvalue[ regAddress ] = parms.sensorI2cInitData8[i+1];
	}

	super.camInit( out, power );
    }

    @Override
    protected void
    camReset( boolean hard )
	throws SerialControlException
    {
	// The listener is told about the reset before the base class carries it out.
	if (notifee != null) notifee. muiAction( this, "Camera Reset", null );

	super.camReset( hard );
    }

    /**
     * give camera state 's' to the camera by writing every used register
     * whose value differs from the state 'f' (all used registers if 'f'
     * is null).
     *
     * @param out serial control port, or null to write through ioctl
     * @param s setting of this state of the camera
     * @param f previous camera state, may be null
     *
     * @exception SerialControlException if the link failed
     *
     * @see SerialControlRS232
     * @see SerialControl
     */

    @Override
    protected int
    camUploadState( OutputStream out, CameraState s, CameraState f )
    throws	SerialControlException
    {
	DongbuCMOSState cs = (DongbuCMOSState) s;
	DongbuCMOSState cf = (DongbuCMOSState) f;

	// Only registers flagged as used are considered. Every used register is sent when there is no
	// previous state; otherwise only those whose value changed are sent.
	for (int i = 0; i < cs.regvalue.length; i++)
	if (cs.regused[ i ] != 0) {
	    if (f == null || cs.regvalue[ i ] != cf.regvalue[ i ]) 
		send( out, i, cs.regvalue[ i ] );
	}

	// Registers go out first, then the base class uploads its own part of the state.
	return( super.camUploadState( out, cs, f ) );
    }

    @Override
    protected void
    camDownloadState( CameraState s )
    throws	SerialControlException
    {
	DongbuCMOSState cs = (DongbuCMOSState) s;

	// Reads each used register back from the sensor through query and stores it in the register
	// image.
	for (int i = 0; i < cs.regvalue.length; i++)
	if (cs.regused[ i ] != 0) {
	    cs.regvalue[ i ] = (byte) query( i );
	}

	super.camDownloadState( cs );
    }

    private void
    send( OutputStream out, int regAddress, byte regValue )
    throws
	SerialControlException
    {
	// With a stream, the address byte and then the value byte are written. Only the low 8 bits of
	// the address survive the cast.
	if (out != null) {
	    try {
		out.write( (byte) regAddress );
		out.write( regValue );
	    }
	    catch( IOException e ) {
		// Stream failures are rethrown as SerialControlException with code -22.
		throw new SerialControlException( -22, errorMessage(
		    SerialControlException.mesgIO, e.getMessage(), ""	
		) );
	    }
	}
	else {
	    DongbuCMOSState cs = (DongbuCMOSState) state;

	    try {
		byte array[] = new byte [] { regValue };
		logIoctlWrite( (byte) regAddress, array );
		// Without a stream, the write goes through ioctl. The sensor's I2C address sits in bits 16
		// and up and the register in the low bits; for example, I2C address 0x48 and register 0x0A
		// give 0x48000A.
		rs232.ioctlwrite( (cs.i2cAddress << 16) | regAddress, array );
	    }
	    catch( SerialControlException e ) {
		throw new SerialControlException( e.code, errorMessage(
		    e.getMessage(), ""	
		) );
	    }
	}
    }

    private int
    query( int regAddress )
    throws
	SerialControlException
    {
	DongbuCMOSState cs = (DongbuCMOSState) state;

	try {
	    byte array[] = new byte [] { 0 };
	    // Reads one byte into a single-byte buffer, using the same address encoding as send. The
	    // result is returned in 0..255.
	    rs232.ioctlread( (cs.i2cAddress << 16) | regAddress, array );
	    logIoctlRead( (byte) regAddress, array );
	    return( array[ 0 ] & 0xff );
	}
	catch( SerialControlException e ) {
	    throw new SerialControlException( e.code, errorMessage(
		e.getMessage(), ""	
	    ) );
	}
    }

    // **********************************************************************
    // MuiInputee
    // **********************************************************************

    @Override
    public void
    muiAction( Object comp, Object mesg, Object extra )
    {
	DongbuCMOSState cs = (DongbuCMOSState) state;

	// A read happens on the read button, or on an address entry when auto read is on. The value
	// read is shown in the data field.
	if (comp == btn_rawread || (comp == ni_rawadrs && cs.autoReadReg != 0)) {
	    try {
		ni_rawdata.setVar( new RefIntVar( query( ((RefInt) ni_rawadrs.getTheVar()).get() ) ) );
	    }
	    catch( SerialControlException e ) {
		// a failed raw register read is ignored
	    }
	    return;
	}

	// A write happens on the write button, or on a data entry when auto write is on. It passes a
	// null stream, so it always goes through ioctl.
	if (comp == btn_rawwrite || (comp == ni_rawdata && cs.autoRiteReg != 0)) {
	    try {
		send( null, ((RefInt) ni_rawadrs.getTheVar()).get(), (byte) ((RefInt) ni_rawdata.getTheVar()).get() );
	    }
	    catch( SerialControlException e ) {
		// a failed raw register write is ignored
	    }
	    return;
	}

	// Raw register fields that triggered no read or write stop here, so they never reach the state
	// or the base class.
	if (comp == ni_rawdata || comp == ni_rawadrs) {
	    return;
	}

	// Any other input is first copied into the state; then the base class handles the action.
	if (comp instanceof MuiInput) getMuiInput( comp );
	super.muiAction1( comp, mesg );
    }

    public void
    setState( DongbuCMOSState cs )
    {
	// An equal state is ignored. Otherwise the held state is updated through copy and then passed
	// on to setCameraState.
	if (state.equals( cs )) return;
	cs.copy( cs, state );
	super.setCameraState( state );
    }

    public DongbuCMOSState
    getState( )
    {
	// Returns a clone rather than the held state object itself.
	return( (DongbuCMOSState) ((DongbuCMOSState) state).clone() );
    }

}
