/*
 * Builds a tabbed capture-adjust panel for one board unit and converts its settings to and from
 * the board's video state. The constructor with a String argument creates composite-video
 * controls, component-video gain and offset controls, and resolution lists, and places them in
 * boxes. The shorter constructor then arranges the cards and shows the window. Settings travel
 * through adjstate in a fixed order: getMuiInput copies widget values into it,
 * widgetsToCameraAndFormat turns it into register and format fields, formatToCameraAndWidgets
 * reads those fields back, and setMuiInput pushes it into the widgets. A clone of adjstate is kept
 * per unit in PIXCISV8Parms.keeper, so the next panel for that unit can start from it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

/**
 * Adjust panel for one unit; widget callbacks come back through muiAction and getMuiInput, and
 * every conversion goes through the shared adjstate.
 */
class PIXCISV8Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
	MuiListInput lst_captmode; /* 2:1 interlaced vs. full frame */
	MuiListInput lst_bitpack;
	MuiListInput lst_bits;
	MuiListInput lst_mux;

	MuiBoxN box_sv;
	MuiBoxN box_adj1a;
	MuiBoxN box_adj1c;
	MuiBoxN box_adj2;
	PIXCISV8Bracket pan_sv8;

	/**
	 * Working copy of all adjustable settings in user units (IRE, degrees, dB, multipliers, list
	 * codes); also assigned to the base class's captadjparms so both refer to the same object.
	 */
	PIXCISV8State adjstate = null;
	int model;
	int submodel;

	/**
	 * Factor for amplitude decibels: dB = 20 * log10(gain), so +6 dB is a gain of about 1.995.
	 */
	private static final double GAINTODBGAIN = 20;

	    /**
	     * Tab container holding the Capture, adjust, Resolution and Preset cards; it is created in
	     * the shorter constructor.
	     */
	    MuiCard card;

	  double[] coarseGainList = new double[16];

	MuiNumInput ni_SDPBrightness;
	MuiNumInput ni_SDPContrast;
	MuiNumInput ni_SDPHue;
	MuiNumInput ni_SDPChromaGain;
	MuiNumInput ni_SDPLumaGain;
	MuiDoxInput dox_SDPChromaAgc; // CAGC/MCG mode
	MuiDoxInput dox_SDPLumaAgc; // LAGC/MLG mode

	MuiNumInput ni_CPGainA;
	MuiNumInput ni_CPGainB;
	MuiNumInput ni_CPGainC;
	MuiNumInput ni_CPAgcTarget;
	MuiDoxInput dox_CPGainAgc;
	MuiNumInput ni_CPOffsetA;
	MuiNumInput ni_CPOffsetB;
	MuiNumInput ni_CPOffsetC;
	MuiDoxInput dox_CPOffsetMode;

	MuiNumInput ni_SDPeakingGain;


	/**
	 * Saturation in dB for each of the 256 register values; it is filled once in the
	 * widget-building constructor.
	 */
	double[] sDSaturationList= new double[256];

	/**
	 ** Initialize state, reset the serial control parameters and
	 ** build the tabbed contents panel.
	 **/
	public PIXCISV8Adjust(MuiFrame parent, Kpxlib skpx, VideoImageObj imageobj,
			ImageVorkerVideo vworker, int layoutflags,
			int _model, int _submodel) {
		// Delegates to the widget-building constructor, so every widget, box and pan_sv8 already
		// exists before the card layout below uses them.
		this(parent, skpx, imageobj, vworker, layoutflags, _model, _submodel, "");
		model = _model;
		submodel = _submodel;

		// bit 0 of layoutflags: ignore the previously kept adjust state
		if ((layoutflags & 1) == 0 &&
				PIXCISV8Parms.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate =
				(PIXCISV8State)PIXCISV8Parms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCISV8State();

		if ((layoutflags & 4) == 0 &&
				PIXCISV8Parms.keeper.rs232parm[getUnitID()] != null)
		{
		}
		// Whatever the check above finds, the unit's serial control parameters are replaced with a
		// fresh object each time a panel is built.
		PIXCISV8Parms.keeper.rs232parm[getUnitID()] = new KxclibI2CSerialControlParms (false);

		MoiFrases frases = new MoiFrases( this.getClass() );

		card = new MuiCard ( 65536 );

		// The control panel is emptied and refilled so that the video input list comes first,
		// ahead of the buffer, timing, clear and live controls.
		pan_ctrl.removeAll();
		AwtX.gridBagAdd (pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_mux);
		AwtX.gridBagAdd (pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_buffer);
		AwtX.gridBagAdd (pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_buffers);
		AwtX.gridBagAdd (pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_vbtime);
		AwtX.gridBagAdd (pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_clearbufs, MuiStyle.getScaledVerticalInsets (50));
		AwtX.gridBagAdd( pan_ctrl, 0, -1, 3, 2, 1.0,1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box_live, MuiStyle.getScaledVerticalInsets (75));


		
		// Card order sets the tab order: capture, composite adjust, component gain/offset,
		// resolution, presets.
		card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture", pan_ctrl));

		card.addCard (frases, "Adj C&B&H", box_adj1a);
		card.addCard (frases, "Adj G&O", box_adj1c);
				
		card.addCard (frases, "Res", box_adj2);
		card.addCard (frases, "Preset", pan_saved);

		// The cards go on the West side and the bracket panel fills the Center; pan_sv8 is always
		// created by the delegated constructor, so the null test only guards against a failed
		// build.
		swingSetLayout (new BorderLayout ());
		swingAdd ("West", new MuiBox1("", card));

		if (pan_sv8 != null)
			swingAdd ("Center", new MuiBox1("", pan_sv8));

		// Sizing, placement and display happen only after all children are added, and the
		// base-class hooks are installed last, once the window is complete.
		pack();
		setDefaultLocation();
		setVisible (true);
		super.setHooks();

	}
	
	
	/**
	 ** Initialize state and construct the widgets and boxes
	 ** of the adjust tabs.
	 **/
	public PIXCISV8Adjust(MuiFrame parent, Kpxlib skpx, VideoImageObj imageobj,
			ImageVorkerVideo vworker, int layoutflags,
			int _model, int _submodel, String str) {
		
		// The base class is built first, because getUnitID, imageobj and the inherited widgets
		// used below come from it.
		super (parent, skpx, imageobj, vworker, true, layoutflags);
	
		
	    model = _model;
	    submodel = _submodel;			
		
		// The same rule as in the other constructor: unless bit 0 of layoutflags is set, start
		// from a clone of the kept state for this unit, otherwise from defaults.
		if ((layoutflags & 1) == 0 &&
				PIXCISV8Parms.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate =
				(PIXCISV8State)PIXCISV8Parms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCISV8State();
	

		MoiFrases frases = new MoiFrases( this.getClass() );

	    // kxcdevinfo may be null; the bit-packing check below treats a null value as a board able
	    // to pack.
	    Kxcdevinfo kxcdevinfo = ((Kxclib) skpx).getKxcdevinfo(getUnitID());

	    // Tip suffixes appended to the composite-only and component-only controls, so each tip
	    // says which video type the control applies to.
	    String rgbOnly =
	    		"this control is available with composite video - RS-170, CCIR, NTSC, PAL, S-Video, etc.";
	    String yccOnly =
	    		"this control is available with component.";

	    // saturation table in dB, indexed by register value
	    int loop;
	    // Register values 1 and 255 map to linear gains of 10^(-42/20), about 0.0079, and
	    // 10^(6/20), about 1.995, which convert back to -42 dB and +6 dB. Interpolation happens on
	    // linear gain, so the dB steps between entries are uneven and shrink as the value rises.
	    for (loop = 0; loop < sDSaturationList.length; loop++)
	    {
	      sDSaturationList[loop] =
	    	  gainToDBGain
	            (
	            	MathX.interpolateXtoY
	                (
	                  loop, 1.0, 255.0,
	                  dBGainToGain(-42.0),
	                  dBGainToGain(6.0)
	                )
	            );
	    }

	    // composite video items

	    ni_SDPContrast = new MuiNumInput
	      (
	        this, frases, "Contrast", null,
	        new RefDblVar (adjstate.SDPContrast),
	        new MoiConstraintDbl (0.0, 2.0),
	        new MoiStrDbl (102, 2, MuiStyle.intWidth),
	        new MoiIncDecDbl (0.1),
	        (MuiStyle.intWidth *5 / 8),
	        0xC0410020);
		ni_SDPContrast.setTip(frases, "Adjust the video gain (contrast); " + rgbOnly);

	    // Brightness of -100..100 IRE maps onto a signed register of -127..127; for example, 100
	    // IRE is written as 127.
	    ni_SDPBrightness = new MuiNumInput
	      (
	        this, frases, "Brightness", null, new RefDblVar(adjstate.SDPBrightness),
	        new MoiConstraintDbl (-100, 100),
	        new MoiStrDbl (102, 2, MuiStyle.intWidth),
	        new MoiIncDecDbl (1),
	        (MuiStyle.intWidth *5 / 8),
	        0xC0410020);
		// IRE units
		ni_SDPBrightness.setUnits
		(frases, "IRE");
		ni_SDPBrightness.setTip(frases, "Adjust the video brightness; " + rgbOnly);

	    // Hue runs opposite to its register: +90 degrees is written as -127 and -90 degrees as
	    // +127.
	    ni_SDPHue = new MuiNumInput
	        (
	            this, frases, "Hue", null, new RefDblVar(adjstate.SDPHue),
	            new MoiConstraintDbl (-90, 90),
	            new MoiStrDbl (102, 2, MuiStyle.intWidth),
	            new MoiIncDecDbl (1),
	            (MuiStyle.intWidth *5 / 8),
	            0xC0410020);
	    // degrees units
	    ni_SDPHue.setUnits
	    (frases, "degrees");
		ni_SDPHue.setTip(frases, "Adjust the video hue of captured images; " + rgbOnly);

	    // The register value is this value times 650, so the upper limit of 6.29 gives about 4088
	    // and stays within 12 bits.
	    ni_SDPChromaGain = new MuiNumInput
	      (
	        this, frases, "Chroma Gain", null, new RefDblVar (adjstate.SDPChromaGain),
	        new MoiConstraintDbl (0, 6.29),
	        new MoiStrDbl (102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1),
	        (MuiStyle.intWidth *5 / 8),
	        0xC0410020);
	      // dB units
		ni_SDPChromaGain.setUnits
	      (frases, "dB");
		ni_SDPChromaGain.setTip(frases, "Adjust the video saturation when Chroma AGC is disabled; " + rgbOnly);

	    // The register value is this value times 1128; 0.9 gives 1015 and 3.63 gives 4095.
	    ni_SDPLumaGain = new MuiNumInput
	      (
	        this, frases, "Luma Gain", null, new RefDblVar (adjstate.SDPLumaGain),
	        new MoiConstraintDbl (.9, 3.63),
	        new MoiStrDbl (102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
	        (MuiStyle.intWidth *5 / 8),
	        0xC0410020);
	      // dB units
	      ni_SDPLumaGain.setUnits
	        (frases, "dB");
			ni_SDPLumaGain.setTip(frases, "Adjust the video intensity when Luma AGC is disabled; " + rgbOnly);

	    // Mode values are single bits (1 Auto, 2 Freeze, 4 Manual, 8 tie to luma); setMuiDisable
	    // enables the chroma gain input only when the mode is exactly 4.
	    dox_SDPChromaAgc = new MuiDoxInput
	      (this, new RefIntVar(adjstate.SDPChromaAgc), -1, true, 147456);
	    dox_SDPChromaAgc.addHead
	      (frases, "Chroma AGC:", "", "", 0, true);
	    dox_SDPChromaAgc.addItem
	      (frases, "Auto", "Chroma AGC Enabled", 1, true);
	    dox_SDPChromaAgc.addItem
	      (frases, "Freeze", "Chroma AGC Frozen", 2, true);
	    dox_SDPChromaAgc.addItem
	      (frases, "Manual", "Chroma Gain Manual", 4, true);
	    dox_SDPChromaAgc.addItem
	      (frases, "= Luma", "Chroma = Luma Gain", 8, true);

		dox_SDPChromaAgc.setTip(
			frases, "Enable auto control of chroma gain.",
			1);
		dox_SDPChromaAgc.setTip(
			frases, "Freeze current setting of auto chroma gain.",
			2);
		dox_SDPChromaAgc.setTip(
			frases, "Allow manual setting of chroma gain.",
			4);
		dox_SDPChromaAgc.setTip(
			frases, "Tie chroma gain to luma gain.",
			8);

	    // Luma AGC offers Auto, Freeze and Manual (1, 2, 4); the luma gain input is enabled only
	    // for 4.
	    dox_SDPLumaAgc = new MuiDoxInput
	      (this, new RefIntVar(adjstate.SDPLumaAgc), -1, true, 147456);
	    dox_SDPLumaAgc.addHead
	      (frases, "Luma AGC:", "", "", 0, true);
	    dox_SDPLumaAgc.addItem
	      (frases, "Auto", "Luma AGC Enabled", 1, true);
	    dox_SDPLumaAgc.addItem
	      (frases, "Freeze", "Luma AGC Frozen", 2, true);
	    dox_SDPLumaAgc.addItem
	      (frases, "Manual", "Luma Gain Manual", 4, true);
		dox_SDPLumaAgc.setTip(
			frases, "Auto",
			"Enable auto control of luminance gain.",
			1);
		dox_SDPLumaAgc.setTip(
			frases, "Freeze",
			"Freeze current setting of auto luminance gain.",
			2);
		dox_SDPLumaAgc.setTip(
			frases, "Manual",
			"Allow manual setting of luminance gain.",
			4);						

	    // component video items

	    ni_CPGainA	=  new MuiNumInput
	      (
	        this, frases, "Gain A", null, new RefDblVar (adjstate.CPGainA),
	        new MoiConstraintDbl (0,1.998046875),
	        new MoiStrDbl (102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
	        (MuiStyle.intWidth *5 / 8),
	        0xC0410020);
	      // x  units
	      ni_CPGainA.setUnits
	        (frases, "x");
		ni_CPGainA.setTip(frases, "Adjust the video gain of the A channel (component); " + yccOnly);

	    ni_CPGainB	=  new MuiNumInput
	      (
	        this, frases, "Gain B", null, new RefDblVar (adjstate.CPGainB),
	        new MoiConstraintDbl (0,1.998046875),
	        new MoiStrDbl (102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
	        (MuiStyle.intWidth *5 / 8),
	        0xC0410020);
	      // x  units
	      ni_CPGainB.setUnits
	        (frases, "x");
		ni_CPGainB.setTip(frases, "Adjust the video gain of the B channel (component); " + yccOnly);

	    ni_CPGainC	=  new MuiNumInput
	      (
	        this, frases, "Gain C", null, new RefDblVar (adjstate.CPGainC),
	        new MoiConstraintDbl (0,1.998046875),
	        new MoiStrDbl (102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
	        (MuiStyle.intWidth *5 / 8),
	        0xC0410020);
	      // x  units
	      ni_CPGainC.setUnits
	        (frases, "x");
		ni_CPGainC.setTip(frases, "Adjust the video gain of the C channel (component); " + yccOnly);

	    // Integer target for gain AGC, 0..1023; it is enabled only when the gain mode is 0x10 ("w.
	    // Target").
	    ni_CPAgcTarget	 = new MuiNumInput
	        (
	            this, frases, "AGC Target", null, new RefIntVar(adjstate.CPAgcTarget),
	            new MoiConstraintLong (0,1023),
	            new MoiStrLong (10),
	            new MoiIncDecLong(1),
	            (MuiStyle.intWidth *5 / 8),
	            0xC0410020);

	    // The item values are 1, 0x10, 2 and 4; setMuiDisable compares the board's mode with 4 for
	    // the manual gains and with 16 for the target.
	    dox_CPGainAgc   = new MuiDoxInput
	      (
	          this, new RefIntVar (adjstate.CPGainAgc), -1, true,
	          147456
	      );
	    dox_CPGainAgc.addHead
	      (frases, "Gain AGC:", "", "", 0, true);
	    dox_CPGainAgc.addItem
	      (frases, "Auto", "Gain AGC Enabled", 1, true);
	    dox_CPGainAgc.addItem
	      (frases, "w. Target", "Gain AGC w. Target", 0x10, true);
	    dox_CPGainAgc.addItem
	      (frases, "Freeze", "Gain AGC Frozen", 2, true);
	    dox_CPGainAgc.addItem
	      (frases, "Manual", "Gain Manual", 4, true);
		dox_CPGainAgc.setTip(
			frases, "Enable auto control of gain with auto selected target value.",
			1);
		dox_CPGainAgc.setTip(
			frases, "Enable auto control of gain with specified target value.",
			0x10);
		dox_CPGainAgc.setTip(
			frases, "Freeze current setting of auto gain.",
			2);
		dox_CPGainAgc.setTip(
			frases, "Allow manual setting of gain.",
			4);

	    // Offsets are integers of 0..1023 that are written to the board unscaled.
	    ni_CPOffsetA	= new MuiNumInput
		      (
		          this, frases, "Offset A", null, new RefIntVar(0),
		          new MoiConstraintLong (0,1023),
		          new MoiStrLong (10), new MoiIncDecLong(1),
		          (MuiStyle.intWidth *5 / 8),
		          0xC0410020);
			ni_CPOffsetA.setTip(frases, "Adjust the video offset (black level) of the A channel (component); " + yccOnly);

	    ni_CPOffsetB	= new MuiNumInput
		      (
		          this, frases, "Offset B", null, new RefIntVar(0),
		          new MoiConstraintLong (0,1023),
		          new MoiStrLong (10), new MoiIncDecLong(1),
		          (MuiStyle.intWidth *5 / 8),
		          0xC0410020);
			ni_CPOffsetB.setTip(frases, "Adjust the video offset (black level) of the B channel (component); " + yccOnly);

	    ni_CPOffsetC	= new MuiNumInput
		      (
		          this, frases, "Offset C", null,  new RefIntVar(0),
		          new MoiConstraintLong (0,1023),
		          new MoiStrLong (10), new MoiIncDecLong(1),
		          (MuiStyle.intWidth *5 / 8),
		          0xC0410020);
			ni_CPOffsetC.setTip(frases, "Adjust the video offset (black level) of the C channel (component); " + yccOnly);

	    // Offset mode is Auto (1) or Manual (4); the three offset inputs are enabled only for 4.
	    dox_CPOffsetMode  = new MuiDoxInput
	      (this, new RefIntVar(0), -1, true, 147456);
	    dox_CPOffsetMode.addHead
	      (frases, "Offset AGC:", "", "", 0, true);
	    dox_CPOffsetMode.addItem
	      (frases, "Auto", "Offset AGC Auto", 1, true);
	    dox_CPOffsetMode.addItem
	      (frases, "Manual", "Offset Manual", 4, true);
		dox_CPOffsetMode.setTip(
			frases, "Enable auto control of offset (black level).",
			1);
		dox_CPOffsetMode.setTip(
			frases, "Allow manual setting of offset (black level).",
			4);

	    // The register value is 64 + value * 1.91. The lower limit, -64 * 100/191, gives 0 and 100
	    // % gives 255, so the whole range fills one unsigned byte.
	    ni_SDPeakingGain  = new MuiNumInput
	      (
	        this, frases, "Sharpen", null, new RefDblVar(adjstate.SDPeakingGain),
	        new MoiConstraintDbl (-33.50785340314136, 100.0),
	        new MoiStrDbl (102, 1, MuiStyle.intWidth), new MoiIncDecDbl(2.5),
	        (MuiStyle.intWidth *5 / 8),
	        0xC0410020);
	      // % units
	      ni_SDPeakingGain.setUnits
	        (frases, "%");											

  //      L I S T   B O X E S			
		
	    lst_mux = new MuiListInput
			      (
			          this, new RefIntVar(adjstate.mux),
			          frases,
			          "Video Input (Multiplexer)",
			          MuiStyle.intWidth,
			          true,
			          32
			      );
			lst_mux.addItem
		        (frases, "S-Video", 0);
			lst_mux.addItem
		        (frases, "BNC 0", 1);
			lst_mux.addItem
		        (frases, "BNC 1", 2);
			lst_mux.addItem
		        (frases, "BNC 2", 3);
			lst_mux.addItem
				(frases, "BNC 3", 4);
			lst_mux.fixVar();											
			
		
	    // The low nibble of each code is the datfields value and bit 0x100 requests fieldmod[0] =
	    // 1; for example, 0x102 gives datfields 2 with fieldmod 1.
	    lst_captmode  = new MuiListInput
	      (
	        this, new RefIntVar(adjstate.captmode), frases,
	        "Field/Frame Mode", MuiStyle.intWidth, true, 32
	      );
	    lst_captmode.addItem
	     (frases, "Frame at Frame", 2);
	    lst_captmode.addItem
	      (frases, "Field at Frame", 1);
	    lst_captmode.addItem
	      (frases, "Field at Field", 0x101);
	    lst_captmode.addItem
	     (frases, "Frame at Field", 0x102);
		lst_captmode.setTip(
			frases,
			"Select a frame or field mode of capture and display."
			+ "For 'Frame at Frame', each frame buffer contains one interlaced frame;"
			+ " capture and display of a moving object may show the jitter typical"
			+ " of captured interlaced imagery.  For 'Field at Field' or 'Field at"
			+ " Frame', each 'frame' buffer contains one field; capture and display"
			+ " of a moving object won't show interlace jitter, but vertical"
			+ " resolution is reduced by half.  The 'Frame at Field' selects"
			+ " capturing an interlaced frame that starts with an odd or an even"
			+ " field, whichever is next, rather than consistently starting with a"
			+ " specific field.");		

	    // Code 0 keeps the native orientation; any other code switches the resize mode to 111,
	    // with the code passed as its argument.
	    lst_orient  = new MuiListInput
	      (
	        this, new RefIntVar(adjstate.orient), frases,
	        "Image Orientation", MuiStyle.intWidth, true, 32
	      );
	      lst_orient.addItem
	      (frases, "Top L-R", 0);
	      lst_orient.addItem
	      (frases, "Top R-L", 4);
	      lst_orient.addItem
	      (frases, "Bottom L-R", 2);
	      lst_orient.addItem
	      (frases, "Bottom R-L", 6);
	      lst_orient.addItem
	      (frases, "Left T-B", 1);
	      lst_orient.addItem
	      (frases, "Left B-T", 3);
	      lst_orient.addItem
	      (frases, "Right T-B", 5);
	      lst_orient.addItem
	      (frases, "Right B-T", 7);					
		lst_orient.fixVar ();
			lst_orient.setTip(
				frases,
				"Select display orientation. The Top L-R is the camera's native" +
				" orientation and provides the fastest display rates.");
			
	    // The bit depth sets pixbits, the pixel memory size and the color-space scale in
	    // widgetsToCameraAndFormat.
	    lst_bits = new MuiListInput
	      (
	        this, new RefIntVar (adjstate.bits), frases,
	        "Bit Depth", MuiStyle.intWidth, true, 32
	      );
	    lst_bits.addItem
	      (frases, "8 Bits", 8);
	    lst_bits.addItem
	      (frases, "10 Bits", 10);
	    lst_bits.fixVar ();
			lst_bits.setTip(
				frases,
				"Capture 10 bits per pixel value for higher dynamic range, 8 bits"
				+ " for smaller saved image sizes and reduced PCI bus overhead.");
		
		// "On" is offered only on the CL2E1 series with an FPGA level of at least 2, or when the
		// level is unknown; the list is always built, so later code can use it even when it is not
		// shown.
		lst_bitpack = new MuiListInput
				(
					this, new RefIntVar (adjstate.bitpack), frases,
					"Bit Packing", MuiStyle.intWidth, true,
					32
					);
			lst_bitpack.addItem(frases, "Off", 0);
			if (fpgaCL2E1Series(model)
					&& (kxcdevinfo == null
					|| kxcdevinfo.fpgalevel >= 2))
				lst_bitpack.addItem(frases, "On", 1);
			lst_bitpack.fixVar ();


			lst_bitpack.setTip(
					frases,
					"With a Bit Depth of 10: Select unpacked, Off, for faster display"
					+ " rates and processing; select On for a smaller frame buffer, more"
					+ " frame buffers in a given amount of memory, and smaller and more"
					+ " efficient video to disk files.");

	    // The current video state is read for this image object's define state; a failure is
	    // logged and construction carries on.
	    Kpxvidstate vidstate = new Kpxvidstate();
	    try
	    {
	      if (this.imageobj != null)
	        skpx.getState (0, 31232 + this.imageobj.getDefineState(), vidstate);
	    }
	    catch (JpxerrnoException ex) {ErrLog.post (this, ex);}

	    
		// The bracket panel starts from the same mux value and reports user choices back through
		// muiAction.
		pan_sv8 = new PIXCISV8Bracket 
	            (this, new RefIntVar(adjstate.mux), true);

	    // Adjust 1A tab - composite controls
	    MuiPanel panelA = new MuiPanel (new GridBagLayout());

	    // Composite controls stack in one column; the AGC mode boxes sit in a third column, with
	    // an empty Label in column 1 acting as a spacer.
	    AwtX.gridBagAdd (panelA, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_SDPContrast);
	    AwtX.gridBagAdd (panelA, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_SDPBrightness);
	    AwtX.gridBagAdd (panelA, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_SDPHue);

	    AwtX.gridBagAdd (panelA, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_SDPLumaGain);
	    AwtX.gridBagAdd (panelA, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_SDPChromaGain);
	    AwtX.gridBagAdd (panelA, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_SDPeakingGain);

	    box_adj1a = new MuiBoxN (frases, "Contrast&Brightness&Hue", new GridBagLayout());
	    AwtX.gridBagAdd (box_adj1a, 0, -1, 1, 5, 1.0, 0.0, GridBagConstraints.EAST, panelA);
	    AwtX.gridBagAdd (box_adj1a, 1, -1, 1, 5, 1.0, 0.0, GridBagConstraints.EAST, new Label(""));
	    AwtX.gridBagAdd (box_adj1a, 2, -1, 1, 4, 1.0, 0.0, GridBagConstraints.EAST, dox_SDPLumaAgc);
	    AwtX.gridBagAdd (box_adj1a, 2, -1, 1, 5, 1.0, 0.0, GridBagConstraints.EAST, dox_SDPChromaAgc, MuiStyle.getScaledVerticalInsets (75));

	    // Adjust 1C tab - component gain and offset
	    MuiPanel panelC = new MuiPanel (new GridBagLayout());
	    MuiPanel panelD = new MuiPanel (new GridBagLayout());

	    // Gains and offsets are kept in separate sub-panels so they stack as two groups in column
	    // 0 of the Gain&Offset box.
	    AwtX.gridBagAdd (panelC, 0, -1, 1, 2, 1.0, 0.0, GridBagConstraints.EAST, ni_CPGainA);
	    AwtX.gridBagAdd (panelC, 0, -1, 1, 2, 1.0, 0.0, GridBagConstraints.EAST, ni_CPGainB);
	    AwtX.gridBagAdd (panelC, 0, -1, 1, 2, 1.0, 0.0, GridBagConstraints.EAST, ni_CPGainC);

	    AwtX.gridBagAdd (panelD, 0, -1, 1, 2, 1.0, 0.0, GridBagConstraints.EAST, ni_CPOffsetA);
	    AwtX.gridBagAdd (panelD, 0, -1, 1, 2, 1.0, 0.0, GridBagConstraints.EAST, ni_CPOffsetB);
	    AwtX.gridBagAdd (panelD, 0, -1, 1, 2, 1.0, 0.0, GridBagConstraints.EAST, ni_CPOffsetC);

	    box_adj1c = new MuiBoxN (frases, "Gain&Offset", new GridBagLayout());
	    AwtX.gridBagAdd (box_adj1c, 0, -1, 1, 6, 1.0, 0.0, GridBagConstraints.EAST, panelC);
	    AwtX.gridBagAdd (box_adj1c, 0, -1, 1, 6, 1.0, 0.0, GridBagConstraints.EAST, panelD);

	    AwtX.gridBagAdd (box_adj1c, 1, -1, 1, 12, 1.0, 0.0, GridBagConstraints.EAST, new Label(""));

	    // The AGC target sits directly under the gain mode box that enables it.
	    AwtX.gridBagAdd (box_adj1c, 2, -1, 1, 5, 1.0, 0.0, GridBagConstraints.EAST, dox_CPGainAgc);
	    AwtX.gridBagAdd (box_adj1c, 2, -1, 1, 2, 1.0, 0.0, GridBagConstraints.EAST, ni_CPAgcTarget);
	    AwtX.gridBagAdd (box_adj1c, 2, -1, 1, 3, 1.0, 0.0, GridBagConstraints.EAST, dox_CPOffsetMode, MuiStyle.getScaledVerticalInsets (75));

		// Resolution tab
	    box_adj2 = new MuiBoxN (frases, "Resolution", new GridBagLayout());

	    AwtX.gridBagAdd (box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_captmode);
	    AwtX.gridBagAdd (box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
	    AwtX.gridBagAdd (box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
	    // The bit-packing list is placed on the Resolution tab only for the CL2E1 series, matching
	    // the condition that gives it an "On" item.
	    if (fpgaCL2E1Series(model))
	    	AwtX.gridBagAdd (box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
	    AwtX.gridBagAdd (box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd(box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
	    AwtX.gridBagAdd (box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_clearbufs, MuiStyle.getScaledVerticalInsets ());
	}
	
	
	/**
	 ** Keep a copy of the adjust state for the next panel, then dispose.
	 **/
	@Override
	public void dispose() {
		// A clone is kept instead of the live object, so changes made after disposal do not reach
		// the state the next panel for this unit starts from.
		PIXCISV8Parms.keeper.adjstate[getUnitID()] = (PIXCISV8State) adjstate.clone();
		super.dispose();
	}
			
	
	/**
	 * Reports the panel type to code that picks adjust panels without creating one.
	 */
	public static int getAdjustPanelType() {return TYPEBOARDCUSTOM;}
	
	@Override
	void setMuiConstraints (CameraState camerastate, Kpxvidstate fmtstate) {
		super.setMuiConstraints(camerastate, fmtstate);
	}
	
	
	@Override
	void setStateConstraints(Object state) {
		super.setStateConstraints(state);
	}

	/**
	 ** Enable the composite or the component controls according to
	 ** the primary mode, and the manual values according to their AGC modes.
	 **/
	@Override
	void setMuiDisable(CameraState camstate, Kpxvidstate fmtstate) {
		// Bit packing is only meaningful above 8 bits, so it is disabled whenever the current bit
		// depth is 8.
		lst_bitpack.setActive(adjstate.bits != 8, 0);
		lst_bits.setActive(true, 0);
		// PrimaryMode 0 means composite input and any other value means component input; each
		// group of controls is enabled only for its own mode.
		boolean composite = fmtstate.xcsv8format.PrimaryMode == 0;
		boolean component = fmtstate.xcsv8format.PrimaryMode != 0;
		ni_SDPContrast.setActive(composite, 0);
		ni_SDPBrightness.setActive(composite, 0);
		ni_SDPHue.setActive(composite, 0);
		dox_SDPLumaAgc.setActive(composite, 0);
		dox_SDPChromaAgc.setActive(composite, 0);
		lst_mux.setActive(composite, 0);
		ni_SDPeakingGain.setActive(composite, 0);
		// The manual gain and offset inputs follow the board's AGC modes in fmtstate, not the
		// widget selections, so they change state only after the settings have been applied.
		ni_SDPChromaGain.setActive(composite && fmtstate.xcsv8mode.SDPChromaAgc == 4, 0);
		ni_SDPLumaGain.setActive(composite && fmtstate.xcsv8mode.SDPLumaAgc == 4, 0);
		ni_CPAgcTarget.setActive(component && fmtstate.xcsv8mode.CPGainAgc == 16, 0);
		ni_CPGainA.setActive(component && fmtstate.xcsv8mode.CPGainAgc == 4, 0);
		ni_CPGainB.setActive(component && fmtstate.xcsv8mode.CPGainAgc == 4, 0);
		ni_CPGainC.setActive(component && fmtstate.xcsv8mode.CPGainAgc == 4, 0);
		ni_CPOffsetA.setActive(component && fmtstate.xcsv8mode.CPOffsetMode == 4, 0);
		ni_CPOffsetB.setActive(component && fmtstate.xcsv8mode.CPOffsetMode == 4, 0);
		ni_CPOffsetC.setActive(component && fmtstate.xcsv8mode.CPOffsetMode == 4, 0);
		dox_CPGainAgc.setActive(component, 0);
		dox_CPOffsetMode.setActive(component, 0);
		super.setMuiDisable(camstate, fmtstate);
	}

	
	/**
	 * Converts a list position (0..4) to the analog input number written to AdcMux; any other
	 * value gives -1.
	 */
	private int muxToAin (int mux)
	{
		int ain = -1;

		switch (mux)
		{
			case 0:
				ain = 12;
				break;
			case 1:
				ain = 7;
				break;
			case 2:
				ain = 1;
				break;
			case 3:
				ain = 2;
				break;
			case 4:
				ain = 3;
				break;
		}
		return ain;
	}

	/**
	 * Inverse of muxToAin; an input number not in the table gives -1, which
	 * formatToCameraAndWidgets uses to leave the mux setting unchanged.
	 */
	private int ainToMux (int ain)
	{
		int mux = -1;

		switch (ain)
		{
			case 12:
				mux = 0;
				break;
			case 7:
				mux = 1;
				break;
			case 1:
				mux = 2;
				break;
			case 2:
				mux = 3;
				break;
			case 3:
				mux = 4;
				break;
		}

		return mux;
	}

	/**
	 ** Fill in the video mode, resolution and format parameters
	 ** from the adjust state.
	 **/
	@Override
	void widgetsToCameraAndFormat(CameraState camerastate,
			Kpxvidstate imagestate, Object otherparm) {
		// Each user value goes back through the inverse of the mapping used in
		// formatToCameraAndWidgets and is then narrowed to the register width, so a full round
		// trip reproduces the register value.
		imagestate.xcsv8mode.SDPBrightness = (byte) IntX.round (
			MathX.interpolateYtoX (adjstate.SDPBrightness,
							-127.0, 127.0, -100.0, 100.0));
		imagestate.xcsv8mode.SDPContrast = (byte) IntX.round (
			MathX.interpolateYtoX (adjstate.SDPContrast,
					1.0,255.0, 0.0, 2.0));
		imagestate.xcsv8mode.SDPHue = (byte) IntX.round (
			MathX.interpolateYtoX (adjstate.SDPHue,
								-127.0, 127.0, 90.0, -90.0));

		// Scale factors must match the divisors in formatToCameraAndWidgets: 650 for chroma gain,
		// 1128 for luma gain and 512 for the component gains.
		imagestate.xcsv8mode.SDPChromaGain = (short) IntX.round (adjstate.SDPChromaGain * 650.0);
		imagestate.xcsv8mode.SDPLumaGain = (short) IntX.round (adjstate.SDPLumaGain * 1128.0);

		imagestate.xcsv8mode.SDPChromaAgc = (byte) adjstate.SDPChromaAgc;
		imagestate.xcsv8mode.SDPLumaAgc = (byte) adjstate.SDPLumaAgc;
		// Dividing by 100/191 is multiplying by 1.91; for example, 50 % gives 64 + 95.5, which
		// rounds to about 160.
		imagestate.xcsv8mode.SDPeakingGain = (byte) IntX.round (64.0 + adjstate.SDPeakingGain / (100.0 / 191.0));
		
		imagestate.xcsv8mode.CPGainA = (short) IntX.round (adjstate.CPGainA * 512.0);
		imagestate.xcsv8mode.CPGainB = (short) IntX.round (adjstate.CPGainB * 512.0);
		imagestate.xcsv8mode.CPGainC = (short) IntX.round (adjstate.CPGainC * 512.0);

		imagestate.xcsv8mode.CPAgcTarget = (short) adjstate.CPAgcTarget;
		imagestate.xcsv8mode.CPGainAgc = (byte) adjstate.CPGainAgc;

		imagestate.xcsv8mode.CPOffsetMode = (byte) adjstate.CPOffsetMode;
		imagestate.xcsv8mode.CPOffsetA = (short) adjstate.CPOffsetA;
		imagestate.xcsv8mode.CPOffsetB = (short) adjstate.CPOffsetB;
		imagestate.xcsv8mode.CPOffsetC = (short) adjstate.CPOffsetC;

		// For captmode 2, datfields is 2 and setmaxdatfields is 1; for 1 or 0x101, datfields is 1
		// and setmaxdatfields is 0.
		imagestate.vidres.datfields = adjstate.captmode & 0x0F;
		imagestate.vidres.setmaxdatfields = (adjstate.captmode & 0x0F) == 2 ? 1 : 0;
		// Codes with bit 0x100 force fieldmod 1; other codes undo a previous forced 1 by setting
		// 4, and any other fieldmod value is left alone.
		if ((adjstate.captmode & 0xF00) != 0)
			imagestate.vidmode.fieldmod[0] = 1;
		else if (imagestate.vidmode.fieldmod[0] == 1)
			imagestate.vidmode.fieldmod[0] = 4;

		// For native orientation the resize mode is cleared only when no resize width is set, so a
		// resize already in use is kept.
		if (adjstate.orient == 0)
		{
			imagestate.vidimage.rz.arg[0] = adjstate.orient;
			if (imagestate.vidimage.rz.xdim == 0)
				imagestate.vidimage.rz.mode = 0;
		}
		else
		{
			imagestate.vidimage.rz.mode = 111;
			imagestate.vidimage.rz.arg[0] = adjstate.orient;
		}

		imagestate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
		imagestate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		// Above 8 bits each pixel takes 2 bytes, or the packed code 4101 (which includes bit
		// 0x1000, tested when reading back) with dimension 4 on the CL2E1 series when packing is
		// chosen; at 8 bits each pixel takes 1 byte.
		if (adjstate.bits > 8)
		{
			imagestate.vidformat.dat.pixmems[0] = 2;
			imagestate.vidformat.xviddim[3] = 2;
			imagestate.vidformat.xdatdim[3] = 2;
			if (fpgaCL2E1Series(this.model) && adjstate.bitpack == 1)
			{
				imagestate.vidformat.dat.pixmems[0] = 4101;
				imagestate.vidformat.xviddim[3] = 4;
				imagestate.vidformat.xdatdim[3] = 4;
			}
		}
		else
		{
			imagestate.vidformat.dat.pixmems[0] = 1;
			imagestate.vidformat.xviddim[3] = 4;
			imagestate.vidformat.xdatdim[3] = 4;
		}

		// The color-space matrices are rebuilt only when the change came from the bit-depth list,
		// since their scale and offsets depend on the bit depth.
		if (otherparm == lst_bits)
		{
			final float[][] m2rgb =
				{{1, 1.4f, 0.0f, -179.2f},
						{1, -0.716f, -0.342f, 135.424f},
						{1, 0.0f, 1.774f, -227.072f}};
			final float[][] rgb2m =
				{{0.300f,  0.586f,  0.113f, 0.000f},
						{0.500f, -0.419f, -0.081f, 128.0f},
						{-0.169f, -0.331f, 0.500f, 128.0f}};

			// Fixed-point scale: 256 at 8 bits and 4096 at 10 bits; each coefficient is multiplied
			// by it and truncated, so 0.586 at 8 bits becomes 150.
			if (adjstate.bits <= 8)
				imagestate.vidimage.cs.scale = 256;
			else
				imagestate.vidimage.cs.scale = 4096;

			for (int j=0; j<3; j++)
			{
				for (int i=0; i<3; i++)
				{
					imagestate.vidimage.cs.intorgb[j][i] =
						(int)(m2rgb[j][i] * imagestate.vidimage.cs.scale);
					imagestate.vidimage.cs.fromrgb[j][i] =
						(int)(rgb2m[j][i] * imagestate.vidimage.cs.scale);
				}
				// The offset is computed from the bit depth rather than from column 3 of the
				// table: at 8 bits, row 0 gives -(1.4 + 0) * 128 * 256, truncated to -45875.
				imagestate.vidimage.cs.intorgb[j][3] =
					(int)(-(m2rgb[j][1]+m2rgb[j][2]) * ((1<<adjstate.bits)/2)
							* imagestate.vidimage.cs.scale);
				// Chroma rows 1 and 2 get an offset of half the code range times the scale (128 *
				// 256 = 32768 at 8 bits, 512 * 4096 at 10 bits); row 0's offset is left as it was.
				if (j >= 1)
					imagestate.vidimage.cs.fromrgb[j][3] =
						(1<<adjstate.bits)/2 * imagestate.vidimage.cs.scale;
			}
		}



		// Input routing changes only for composite mode, and only when the selected input differs
		// from AdcMux[0], so repeated calls leave the format registers alone.
		if ((imagestate.xcsv8format.PrimaryMode == 0))
		{
			if (imagestate.xcsv8mode.AdcMux[0] != muxToAin (adjstate.mux))
			{

				// single pixie: only the mux changes
				if (imagestate.vidres.dat.pixies == 1)
				{
					imagestate.xcsv8mode.AdcMux[0] = (byte)muxToAin (adjstate.mux);
				}
				// S-Video input
				else if (muxToAin (adjstate.mux) == 12)
				{
					imagestate.xcsv8format.InputControl =
							(byte)((imagestate.xcsv8format.InputControl & 0xF0) | 6);				
					imagestate.xcsv8format.ShapingFilterControl = 1;
					imagestate.xcsv8format.ADCControl = 19;
					imagestate.xcsv8format.AFEControl1 = 3;
					imagestate.xcsv8format.VSModeControl = 3;

					imagestate.xcsv8mode.AdcMux[0] = 12;
					imagestate.xcsv8mode.AdcMux[1] = 11;
				}
				// BNC inputs
				else
				{
					imagestate.xcsv8format.InputControl = (byte)((imagestate.xcsv8format.InputControl & 0xF0) | 0x0B);				
					imagestate.xcsv8format.ShapingFilterControl = 65;
					imagestate.xcsv8format.ADCControl = 23;
					imagestate.xcsv8format.AFEControl1 = 1;
					imagestate.xcsv8format.VSModeControl = 3;

					imagestate.xcsv8mode.AdcMux[0] = (byte)muxToAin (adjstate.mux);
					imagestate.xcsv8mode.AdcMux[1] = 0;
				}
			}
		}

	}

	@Override
	void cameraToFormatAndWidgets(CameraState camerastate,
			Kpxvidstate imagestate) {}

	@Override
	void formatToCameraAndWidgets(CameraState camerastate,
			Kpxvidstate imagestate) {
		// Brightness and hue are signed bytes and are sign-extended before scaling, while contrast
		// is masked with 0xff because a register value of 255 is stored in the byte as -1.
		adjstate.SDPBrightness = MathX.interpolateXtoY (
				IntX.signExtend (imagestate.xcsv8mode.SDPBrightness, 8),
				-127.0, 127.0, -100.0, 100.0);
		adjstate.SDPContrast = MathX.interpolateXtoY (
				imagestate.xcsv8mode.SDPContrast & 0xff,
				1.0,255.0, 0.0, 2.0);
		adjstate.SDPHue = MathX.interpolateXtoY (
				IntX.signExtend (imagestate.xcsv8mode.SDPHue, 8),
				-127.0, 127.0, 90.0, -90.0);

		adjstate.SDPChromaGain = imagestate.xcsv8mode.SDPChromaGain / 650.0;
		adjstate.SDPLumaGain = imagestate.xcsv8mode.SDPLumaGain / 1128.0;

		adjstate.SDPChromaAgc = imagestate.xcsv8mode.SDPChromaAgc;
		adjstate.SDPLumaAgc = imagestate.xcsv8mode.SDPLumaAgc;

		// The byte is masked to 0..255 before 64 is subtracted; for example, register 255 reads
		// back as 191 * 100/191 = 100 %.
		adjstate.SDPeakingGain = ((imagestate.xcsv8mode.SDPeakingGain & 0xFF) - 64) * 100.0 / 191.0;

		adjstate.CPGainA = imagestate.xcsv8mode.CPGainA / 512.0;
		adjstate.CPGainB = imagestate.xcsv8mode.CPGainB / 512.0;
		adjstate.CPGainC = imagestate.xcsv8mode.CPGainC / 512.0;

		adjstate.CPAgcTarget = imagestate.xcsv8mode.CPAgcTarget;
		adjstate.CPGainAgc = imagestate.xcsv8mode.CPGainAgc;

		adjstate.CPOffsetMode = imagestate.xcsv8mode.CPOffsetMode;
		adjstate.CPOffsetA = imagestate.xcsv8mode.CPOffsetA;
		adjstate.CPOffsetB = imagestate.xcsv8mode.CPOffsetB;
		adjstate.CPOffsetC = imagestate.xcsv8mode.CPOffsetC;

		// Rebuilds the list code from datfields plus 0x100 when fieldmod is 1; for example,
		// datfields 2 with fieldmod 1 gives 0x102, "Frame at Field".
		adjstate.captmode =
				imagestate.vidres.datfields
				| (imagestate.vidmode.fieldmod[0] == 1 ? 0x100 : 0);

		// Any resize mode other than 111 is shown as native orientation, even if another resize is
		// active.
		if (imagestate.vidimage.rz.mode != 111)
			adjstate.orient = 0;
		else
			adjstate.orient = imagestate.vidimage.rz.arg[0];
		adjstate.bits =imagestate.vidformat.dat.pixbits[0][0][0];
		// The packing choice is read only above 8 bits; at 8 bits the previous bitpack value is
		// kept, because the 8-bit format has no packed form.
		if ((adjstate.bits > 8))
			adjstate.bitpack = (imagestate.vidformat.dat.pixmems[0] & 0x1000) != 0 ? 1 : 0;
		// ainToMux is checked first, so an input number with no list entry leaves adjstate.mux as
		// it was.
		if ((imagestate.xcsv8format.PrimaryMode == 0) && ainToMux (imagestate.xcsv8mode.AdcMux[0]) >= 0)
			adjstate.mux = ainToMux (imagestate.xcsv8mode.AdcMux[0]);
	}

	/**
	 ** Take the mux selection from the bracket panel, then pass
	 ** the action on.
	 **/
	@Override
	public void muiAction (Object source, Object event, Object x) {

	    // source must not be null, since equals is called on it; a mux chosen in the bracket panel
	    // replaces adjstate.mux before the base class handles the action.
	    if (source.equals (pan_sv8))
	    {
	      adjstate.mux = pan_sv8.getMuxInput().get();
	    }
		// The third argument is always passed to the base class as null.
		super.muiAction (source, event, null);
	}
	
	/**
	 ** Copy the widget values into the adjust state.
	 **/
	@Override
	void getMuiInput (Object source) {
      	// Widget values are copied into adjstate before the base class runs, so base-class
      	// processing that follows sees the new values.
      	adjstate.mux = lst_mux.getTheVar().get();

		adjstate.bits = lst_bits.getTheVar().get();

		adjstate.bitpack = lst_bitpack.getTheVar().get();

		adjstate.captmode = lst_captmode.getTheVar().get();
		
		// Numeric inputs hold either double or int variables depending on how they were built, so
		// each cast must match the Ref type used in the constructor.
		adjstate.SDPBrightness   = ((RefDbl)ni_SDPBrightness.getTheVar()).get();
		adjstate.SDPContrast     = ((RefDbl)ni_SDPContrast  .getTheVar()).get();
		adjstate.SDPHue      = ((RefDbl)ni_SDPHue   .getTheVar()).get();
		adjstate.SDPChromaGain   = ((RefDbl)ni_SDPChromaGain    .getTheVar()).get();
		adjstate.SDPLumaGain   = ((RefDbl)ni_SDPLumaGain    .getTheVar()).get();
		adjstate.SDPeakingGain   = ((RefDbl)ni_SDPeakingGain    .getTheVar()).get();

		adjstate.CPGainA          = ((RefDbl)ni_CPGainA           .getTheVar()).get();
		adjstate.CPGainB          = ((RefDbl)ni_CPGainB           .getTheVar()).get();
		adjstate.CPGainC          = ((RefDbl)ni_CPGainC           .getTheVar()).get();
		adjstate.CPAgcTarget           = ((RefInt)ni_CPAgcTarget        .getTheVar()).get();
		adjstate.CPOffsetA          = ((RefInt)ni_CPOffsetA        .getTheVar()).get();
		adjstate.CPOffsetB          = ((RefInt)ni_CPOffsetB        .getTheVar()).get();
		adjstate.CPOffsetC          = ((RefInt)ni_CPOffsetC        .getTheVar()).get();

		adjstate.CPGainAgc         = dox_CPGainAgc.getTheVar().get();
		adjstate.CPOffsetMode        = dox_CPOffsetMode  .getTheVar().get();
		adjstate.SDPChromaAgc        = dox_SDPChromaAgc.getTheVar().get();
		adjstate.SDPLumaAgc       = dox_SDPLumaAgc.getTheVar().get();

		super.getMuiInput (source);
	}

	/**
	 ** Push the adjust state into the widgets.
	 **/
	@Override
	void setMuiInput () {
      // The bracket panel is given a new variable holding the current mux, so it shows the same
      // input as the list.
      pan_sv8.setMuxInput(new RefIntVar(adjstate.mux));
      lst_mux.updateVar(adjstate.mux);

		lst_bits.updateVar(adjstate.bits);
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_captmode.updateVar(adjstate.captmode);
			
			
		ni_SDPBrightness.updateVar(adjstate.SDPBrightness);
		ni_SDPContrast.updateVar(adjstate.SDPContrast);
		ni_SDPHue.updateVar(adjstate.SDPHue);
		ni_SDPChromaGain.updateVar(adjstate.SDPChromaGain);
		ni_SDPLumaGain.updateVar(adjstate.SDPLumaGain);
		ni_SDPeakingGain.updateVar(adjstate.SDPeakingGain);

		ni_CPGainA.updateVar(adjstate.CPGainA);
		ni_CPGainB.updateVar(adjstate.CPGainB);
		ni_CPGainC.updateVar(adjstate.CPGainC);
		ni_CPAgcTarget.updateVar(adjstate.CPAgcTarget);
		ni_CPOffsetA.updateVar(adjstate.CPOffsetA);
		ni_CPOffsetB.updateVar(adjstate.CPOffsetB);
		ni_CPOffsetC.updateVar(adjstate.CPOffsetC);

		dox_CPGainAgc.updateVar(adjstate.CPGainAgc);
		dox_CPOffsetMode.updateVar(adjstate.CPOffsetMode);
		dox_SDPChromaAgc.updateVar(adjstate.SDPChromaAgc);
		dox_SDPLumaAgc.updateVar(adjstate.SDPLumaAgc);

		super.setMuiInput ();
	}
	

	/**
	 ** Convert from decibel units to unit gain multiplier.
	 ** @param dB the gain input in dB
	 ** @return the unit gain multiplier
	 **/
	 
	private double dBGainToGain (double dB)
	{
	  // Example: -42 dB gives 10^(-2.1), about 0.0079, and +6 dB gives about 1.995.
	  return MathX.pow10 (dB / GAINTODBGAIN);
	}

	/**
	 ** Convert from unit gain multiplier to decibel units.
	 ** @param gain the unit gain multiplier
	 ** @return the gain in dB
	 **/
	private double gainToDBGain (double gain)
	{
	  // Inverse of dBGainToGain; for example, a gain of 2.0 gives about 6.02 dB.
	  return GAINTODBGAIN * MathX.log10 (gain);
	}

	/**
	 ** Snap this submodules parameters.
	 **/
	@Override
	protected void snapADParameters (RefString values,
			Object[] valuesparts) {
		// Only the two adjust boxes are snapped, so the capture and resolution settings are not
		// part of the snapped values.
		snapParameters (values, valuesparts, box_adj1a);
		snapParameters (values, valuesparts, box_adj1c);
	}
}
