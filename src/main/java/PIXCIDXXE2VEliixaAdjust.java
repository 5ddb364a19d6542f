/*
 * Builds and shows the capture-adjustment window for an Eliixa+ line-scan camera, pairing an
 * E2VEliixaControl camera panel with frame grabber widgets for sync mode, line rate, exposure,
 * trigger input, vertical drive, snap line mode, bit packing and lines per image. Settings persist
 * per unit in the shared keeper: the constructor starts from clones of the stored camera state,
 * adjustment state and serial parameters, and dispose stores the results back.
 * formatToCameraAndWidgets decodes the grabber's PRINC, exsync, prin and MWETS registers into
 * adjstate. cameraToFormatAndWidgets and widgetsToCameraAndFormat run the other way, through
 * ratecalc and framemode, encoding camera state and widget values into the video format and those
 * registers. Submodel 13827 has its own output mode table and gets an extra white balance panel.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

//
// User-settable options/GUI for e2v Eliixa+ cameras.
//

class PIXCIDXXE2VEliixaAdjust extends
XCAPCaptureAdjustPanel
   implements MuiInputee
{
	/**
	 * Shared holder whose camstate, adjstate, camlinkparm and wbparm arrays are indexed by
	 * getUnitID(); values outlive this window and are reread by the next instance.
	 */
	final PIXCIDXXE2VEliixaParms keeper =
		PIXCIDXXE2VEliixaParms.keeper;

	/**
	 * Bound to the syncMode of this window's camstate clone; muiAction forwards each change to the
	 * camera panel's own sync list.
	 */
	MuiListInput lst_syncMode;
	
	/**
	 * Lines per second: ratecalc turns it into a line period of 1/linerate seconds.
	 */
	MuiNumInput ni_linerate;
	/**
	 * Microseconds: ratecalc divides it by 1e6 to get seconds.
	 */
	MuiNumInput ni_exposure;
	MuiNumInput ni_ydim;
	/**
	 * Holds 110, 43 or 45, which widgetsToCameraAndFormat maps onto PRINC bits 0 and 4.
	 */
	MuiListInput lst_triginput;
	/**
	 * Holds 109 (Mastered, PRINC bit 15 set) or 115 (Slaved, bit 15 clear).
	 */
	MuiListInput lst_vertinput;

	/**
	 * Holds 0x63 (99) or 0x73 (115); 115 in Mastered mode makes widgetsToCameraAndFormat set MWETS
	 * to 512.
	 */
	MuiDoxInput dox_linemode;

	/**
	 * 0 or 1; 1 switches 10 and 12 bit formats to the packed pixmems codes in bitdepthToFormat on
	 * CL2E1 boards.
	 */
	MuiListInput lst_bitpack;
	
    //
    // Camera link "model" and camera "submodel":
    //
    
	int submodel;
	
	/**
	 * Board model, passed to fpgaCL2E1Series and fgCLMode to decide which widgets, output modes
	 * and packing options the board gets.
	 */
	int model;

	/**
	 * Same object as the superclass's captadjparms, so edits here are what the superclass saves
	 * and restores.
	 */
	PIXCIDXXE2VEliixaState adjstate = null;

	/**
	 * Same object as the superclass's camctrl, kept with its concrete type for calls such as
	 * showAndTell and lst_syncMode.
	 */
	E2VEliixaControl pan_camctrl;

	/**
	 * Outer card stack (Capt, Preset, optionally Color); null until late in the constructor.
	 */
	MuiCard card;
	/**
	 * Inner card stack inside the Capt card (Buf, Trig, Res).
	 */
	MuiCard card0;

	/**
	 * Kept as a field because snapExsyncParameters passes it to snapParameters.
	 */
	MuiBoxN box_trig;

        /**
         * White balance panel for the color submodel: adds 0x1000 to the caller's options,
         * supplies a custom intro note and help text, offers two correction modes and fills in
         * per-mode color parameters.
         */
        class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
        {
            public WhiteBalance2Panel(
                CameraControlPanel cntl,
                Kpxlib kpxlib,
                VideoImageObj _win,
                ImageVorkerVideo ivv,
                PIXCIDXXWhiteBalanceParms _keeper,
		int _options)
	    {
		super(cntl, kpxlib, _win, ivv,
                    _keeper, _options | 0x1000);
	    }

            @Override
            protected Panel
            buildIntroNotePanel()
            {
	        // Wraps the note to 7/4 of MuiStyle.intWidth in the hint font and stacks one
	        // left-aligned label per wrapped line in column 0.
	        MuiPanel pan = new MuiPanel(new GridBagLayout());
		MoiFrases uiStrings = new MoiFrases(getClass());
		Dimension pixiesDim = MuiStyle.getFieldSize(
		    7*MuiStyle.intWidth/4, MuiStyle.hintFont());
		Frase lines[] = Frase.roff(
		    MuiStyle.hintFont(), pixiesDim.width,
		    Frase.format(uiStrings.fhint("Note: The underlying " +
			"color controls are in addition to, and separate " +
			"from, the camera's color controls.  Generally: " +
			"first set white balance via the camera's " +
			"'White' tab; use these controls for fine tuning " +
			"and additional enhancements.")));
		for (int i = 0; i < lines.length; i++) {
		    AwtX.gridBagAdd(pan,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.WEST,
			new MuiLabel(lines[i], MuiStyle.hintFont()));
		}
		return pan;
	    }

	    @Override
	    protected void
	    colorBalanceHelp(
		MuiFrame frame,
		Frase title,
		String iconfile)
	    {
		MoiFrases uiStrings = new MoiFrases(getClass());
		// Help text is wrapped to half the usable screen width.
		int helpWidth = MuiAWT.getScreenWorkWidth()/2;
		Frase lines[] = Frase.roff(
		    MuiStyle.largeLabelFont(), helpWidth,
		    uiStrings.ftext("For most common illumination " +
			"conditions:\n" +
			"a) Choose one of the predefined color qualities, " +
			"trading quality for speed,\n" +
			"b) Cover lens and do 'Adjust Black Balance',\n" +
			"c) Point camera at white target, but preferably " +
			"a target not using fluorescent brighteners, " +
			"and do 'Adjust White Balance'.\n" +
			"d) Optionally, point the camera at a Macbeth " +
			"chart and do 'Advanced Color Space Calibration'."));
		new MuiMesgDialog(frame, title, iconfile, lines,
			MuiStyle.largeLabelFont());
	    }

	    @Override
	    protected String[]
	    _ctmodes()
	    {
		// Must stay in step with _nctmodes, which reports the same count of 2.
		String cts[] = {
		    "Uncorrected",
		    "Corrected"
		};
		return cts;
	    }

	    @Override
	    protected int
	    _nctmodes()
	    {
		return 2;
	    }

	    @Override
	    protected String
	    nameOfStdFilter()
	    {
		return null;
	    }

	    @Override
	    protected boolean
	    enumModeParms(int i, PIXCIDXXWhiteBalanceParms.WBC wbc)
	    {
		// An index with no triplet ends the enumeration by returning false before wbc is touched.
		if (indexToTriplet(i) == -1) {
		    return false;
		}

		// The triplet packs three 8-bit indices: color quality in bits 16-23, correction mode in
		// bits 8-15, filter in bits 0-7; for example 0x010203 gives cq 1, ct 2, cf 3.
		int cq_index = (indexToTriplet(i) >> 16) & 0xff;
		int ct_index = (indexToTriplet(i) >> 8) & 0xff;
		int cf_index = (indexToTriplet(i) >> 0) & 0xff;	

		wbc.vidimage = new Kpxvidimage();
		
		// Only when option bit 0x200 is clear does the filter index pick bp.arg[0]; an index
		// outside 0 to 4 leaves the fresh Kpxvidimage value unchanged.
		if ((options & 0x200) == 0) {
		    switch (cf_index) {
		    case 0:
			wbc.vidimage.bp.arg[0] = 27;
			break;
		    case 1:
			wbc.vidimage.bp.arg[0] = 51;
			break;
		    case 2:
			wbc.vidimage.bp.arg[0] = 15;
			break;
		    case 3:
			wbc.vidimage.bp.arg[0] = 18;
			break;
		    case 4:
			wbc.vidimage.bp.arg[0] = 0;
			break;
		    }
		}
 
		wbc.vidimage.cs.mode = 0;
		
		// Select color space and white balance settings by
		// color quality and correction mode:
		
		switch (cq_index * _ncqmodes() + ct_index) {
		// Key 3 differs from key 2 only in setting cs.mode to 1 before falling through; with
		// _ncqmodes() of 2, quality 1 with correction 0 gives 2 and with correction 1 gives 3.
		case 3:
		    wbc.vidimage.cs.mode = 1;
		    // Fall through...
		case 2:
		    // Keys 2 and 3 use white balance mode 3 with references and targets all 1000, zero
		    // dark reference, gamma 1000 and an identity-like ccintorgb whose [3][4] entry is
		    // 0.0015.
		    wbc.vidimage.cs.order = 1;
	            wbc.vidimage.wb.mode = 3;
		    wbc.vidimage.wb.brightreference[0][0] = 1000;
		    wbc.vidimage.wb.brightreference[0][1] = 1000;
		    wbc.vidimage.wb.brightreference[0][2] = 1000;
		    wbc.vidimage.wb.brighttarget[0][0] = 1000;
		    wbc.vidimage.wb.brighttarget[0][1] = 1000;
		    wbc.vidimage.wb.brighttarget[0][2] = 1000;
		    wbc.vidimage.wb.darkreference[0][0] = 0;
		    wbc.vidimage.wb.gamma[0][0] = 1000;
		    wbc.ccintorgb[1][1] = 1.0;
		    wbc.ccintorgb[1][2] = 0.0;
		    wbc.ccintorgb[1][3] = 0.0;
		    wbc.ccintorgb[1][4] = 0.0;
		    wbc.ccintorgb[2][1] = 0.0;
		    wbc.ccintorgb[2][2] = 1.0;
		    wbc.ccintorgb[2][3] = 0.0;
		    wbc.ccintorgb[2][4] = 0.0;
		    wbc.ccintorgb[3][1] = 0.0;
		    wbc.ccintorgb[3][2] = 0.0;
		    wbc.ccintorgb[3][3] = 1.0;
		    wbc.ccintorgb[3][4] = 0.0015;
		    wbc.saturation = 100;
		    break;

		// Every other key turns white balance off (mode 0) and uses the identity color matrix.
		default:
		    wbc.vidimage.cs.mode = 0;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 0;
		    wbc.vidimage.wb.gamma[0][0] = 1000;
		    wbc.saturation = 100;
		    setIdentity(wbc.ccintorgb);
		    break;
		}
		
		// Copy the first channel's white balance settings to
		// both channels:

		if (wbc.vidimage.wb.mode != 0)
		{
		    // Only the keys that enable white balance also copy ccintorgb into csintorgb.
		    LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
		}
		
		// Spreads row 0's gamma and dark reference from column 0 into all three columns of both
		// rows, and copies row 0's bright target and bright reference into row 1; for row 0 the
		// bright entries copy onto themselves.
		for (int i2 = 0; i2 < 2; i2++) {
		    wbc.vidimage.wb.gamma[i2][2] =
		    wbc.vidimage.wb.gamma[i2][1] =
		    wbc.vidimage.wb.gamma[i2][0] =
		    wbc.vidimage.wb.gamma[0][0];
		    
		    wbc.vidimage.wb.darkreference[i2][2] =
		    wbc.vidimage.wb.darkreference[i2][1] =
		    wbc.vidimage.wb.darkreference[i2][0] =
		    wbc.vidimage.wb.darkreference[0][0];
		    
		    wbc.vidimage.wb.brighttarget[i2][0] =
			wbc.vidimage.wb.brighttarget[0][0];
		    wbc.vidimage.wb.brighttarget[i2][1] =
			wbc.vidimage.wb.brighttarget[0][1];
		    wbc.vidimage.wb.brighttarget[i2][2] =
			wbc.vidimage.wb.brighttarget[0][2];
		    
		    wbc.vidimage.wb.brightreference[i2][0] =
			wbc.vidimage.wb.brightreference[0][0];
		    wbc.vidimage.wb.brightreference[i2][1] =
			wbc.vidimage.wb.brightreference[0][1];
		    wbc.vidimage.wb.brightreference[i2][2] =
			wbc.vidimage.wb.brightreference[0][2];
		}
	
		return true;
	    }
	}
	
	/**
	 * Builds state before widgets: persisted state is loaded, output mode constrained, the camera
	 * panel created, then widgets, layout and display follow, with hooks set last unless option
	 * 0x40 defers them.
	 */
	public PIXCIDXXE2VEliixaAdjust(MuiFrame owner, Kpxlib kpxlib,
		VideoImageObj _win,
		ImageVorkerVideo ivv,
		int _options,
		int _model,
		int _submodel,
		String camtitle) 
    {
		super(owner, kpxlib, _win, ivv, true, _options);
		submodel = _submodel;
		this.model = _model;
		
		//
		// Get user settings:
		//
		
		if (((_options & 1) != 0) ||
		    (keeper.camstate[getUnitID()] == null))
		{
		    // Option bit 1 forces a fresh camera state; otherwise a stored one is kept and reused.
		    keeper.camstate[getUnitID()] =
			new E2VEliixaState();
		}
		if (((_options & 1) == 0) &&
		    (keeper.adjstate[getUnitID()] != null))
		{
		    // Works on a clone of the stored adjustment state, unless option bit 1 is set or
		    // nothing is stored, so the keeper only changes when dispose writes back.
		    captadjparms = adjstate =
			(PIXCIDXXE2VEliixaState)keeper.adjstate[getUnitID()].clone();
		} else {
		    captadjparms = adjstate =
			new PIXCIDXXE2VEliixaState();
		}
		if (((_options & 4) != 0) ||
		    (keeper.camlinkparm[getUnitID()] == null))
		{
		    // Option bit 4 or a missing entry creates new serial parameters, constructed with
		    // whether a video window was given.
		    keeper.camlinkparm[getUnitID()] =
			new KxclibCamLinkSerialControlParms(_win != null);
		}
		// The camera panel and the conversion methods operate on this clone, not the keeper's
		// object.
		camstate = (E2VEliixaState)
		    keeper.camstate[getUnitID()].clone();

		// Reduces outputMode to what the board's Camera Link mode supports before the camera panel
		// first sees the state.
		setCameraConstraints(camstate);
		// Without a video window, null serial parameters and a null serial control are used;
		// option 0x40 passes NOSHOWANDTELL, deferring showAndTell until setHooks.
		camctrl = pan_camctrl = new E2VEliixaControl(this,
	 	    (E2VEliixaState)camstate,
                    _win == null?
			nullPxlibCameraLinkSerialControlParms():
			keeper.camlinkparm[getUnitID()],
		    camtitle,
		    cameraName(_submodel),
		    _win == null?
			    nullPxlibCameraLinkSerialControl():
			    new KxclibCamLinkSerialControl(kpxlib,
				_win==null? 0:_win.getUnitID()),
		    "",
		    (_options & 0x40) != 0?
			CameraControlPanel.NOSHOWANDTELL: 0);
		
		//
		// Create GUI widgets:
		//
		
		MoiFrases uiStrings =
		    new MoiFrases(getClass());

		//
		// Setup channel-independent frame grabber settings:
		//

		Kxcdevinfo kxdevinfo = 
		    ((Kxclib)kpxlib).getKxcdevinfo(getUnitID());

		// Camera Sync Mode

		lst_syncMode =
			new MuiListInput(this, new RefIntVar(
					((E2VEliixaState) camstate).syncMode),
				uiStrings, "Camera Sync Mode",
				MuiStyle.intWidth,
				true, 32);

		// Each item value is one of the five sync mode codes that setMuiDisable, ratecalc and the
		// format converters compare ekcs.syncMode against.
		lst_syncMode.addItem(uiStrings,"Int. Trig, Int. Exp.",
		    IntX.CC(105, 105));

		lst_syncMode.addItem(uiStrings,"Ext. Trig, Int. Exp.",
		    IntX.CC(120, 105));

		lst_syncMode.addItem(uiStrings,"Ext. Trig, Max Exp.",
		    IntX.CC(120, 109));

		lst_syncMode.addItem(uiStrings,"Ext. Trig, Ext. Exp.",
		    IntX.CC(120, 120));

		lst_syncMode.addItem(uiStrings,"Int. Trig, Max Exp.",
		    IntX.CC(105, 109));

		lst_syncMode.fixVar();
		
		lst_syncMode.setTip(uiStrings,
			"Camera's operating mode; a duplicate of the " +
			"Exposure Mode control for convenience. " +
			"See the E2V camera's manual for more information." );
		
		// Codes 110, 43 and 45 are what ratecalc and the PRINC encoding and decoding compare
		// against.
		lst_triginput = new MuiListInput(this,
			new RefIntVar(adjstate.triginput),
			uiStrings, "H Trigger Input",
			MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(uiStrings, "None",
			110);
		lst_triginput.addItem(uiStrings, "Rising Edge",
			43);
		lst_triginput.addItem(uiStrings, "Falling Edge",
			45);
		lst_triginput.fixVar();
		lst_triginput.setTip(uiStrings,
			"In camera modes where initiation of each line " +
			"exposure is controlled externally (to the camera), " +
			"how each single exposure is to be initiated: " +
			"periodically by the frame grabber, by the rising edge " +
			"of an H Valid signal, or the falling edge of an " +
			"H Valid signal." );

		// 109 and 115 map to PRINC bit 15 set and clear.
		lst_vertinput = new MuiListInput(this,
			new RefIntVar(adjstate.vertinput),
			uiStrings, "V Drive",
			MuiStyle.intWidth, true, 32);
		lst_vertinput.addItem(uiStrings, "Mastered",
			109);
		lst_vertinput.addItem(uiStrings, "Slaved",
			115);
		lst_vertinput.fixVar();
		lst_vertinput.setTip(uiStrings,
			"Whether each group of lines is captured as an " +
			"image: periodically, or only when the Frame " +
			"Valid signal is asserted.");
			
		// Initial line rate range of 0.003 to 58e3; setMuiConstraints later replaces it with a
		// camera-dependent range.
		ni_linerate = new MuiNumInput(
			this, uiStrings, "Controlled Line Rate", null,
			new RefDblVar(adjstate.linerate),
			new MoiConstraintDblFreq(0.003, 58e3),
			new MoiStrDblFreq(
			102, 3, MuiStyle.intWidth,
			786438,
			262144,
			262144),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth,		// Num digits wide
			-1069481952);			// Widget options
		ni_linerate.setTip(uiStrings,
			"In camera modes where the initiation of each " +
			"exposure is controlled externally (to the camera) " +
			"and where the frame grabber is generating " +
			"periodic exposure pulses, the period, or rate, " +
			"of the exposure pulses.");

		// These bounds equal what setMuiConstraints computes when outputFreq is 30: a minimum of
		// 4/30, about 0.133, and a maximum of 4 x 2^7 x 2^16 / 30, about 1118481.
		ni_exposure = new MuiNumInput(
			this, uiStrings, "Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				4.0/30.0,
				4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)/30.0),
			new MoiStrDblTime(
			102, 3, MuiStyle.intWidth,
			15,
			1,
			1),
			new MoiIncDecDbl(10.0),
			MuiStyle.intWidth,		// Num digits wide
			-1069481952);			// Widget options
		ni_exposure.setTip(uiStrings,
			"In camera modes where the duration of each exposure " +
			"is controlled externally (to the camera) and by " +
			"the frame grabber, the duration of the exposure " +
			"pulses.");

			// Any positive int is accepted as the image height.
			ni_ydim = new MuiNumInput(
			this, uiStrings, "Lines per Image", null,
			new RefIntVar(adjstate.ydim),
			new MoiConstraintLong(1, 0x7fffffff),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,		// Num digits wide
			4259872);			// Widget options
		ni_ydim.setTip(uiStrings,
			"The number of consecutive camera lines that " +
			"are collected and thus the height of the image.");

		dox_linemode = new MuiDoxInput(
		    this, new RefIntVar(adjstate.linemode),
		    -1, true,
		    131072);
		// Item values 0x63 and 0x73 are 99 and 115, the same linemode codes that
		// formatToCameraAndWidgets writes back.
		dox_linemode.addItem(uiStrings, "Snap Sync @ Counter", 0x63, true);
		dox_linemode.addItem(uiStrings, "Snap Async @ Counter", 0x73, true);
		dox_linemode.fixVar();
		// On boards other than the CL2E1 series the tip adds a caveat about the Async choice.
		if (fpgaCL2E1Series(model)) {
		    dox_linemode.setTip(uiStrings,
 			"In Mastered mode, upon clicking Snap: wait for the " +
			"current counter of 'Lines per Image' to expire " +
			"before starting to capture, or start capturing " +
			"immediately.");
		} else {
		    dox_linemode.setTip(uiStrings,
 			"In Mastered mode, upon clicking Snap: wait for the " +
			"current counter of 'Lines per Image' to expire " +
			"before starting to capture, or start capturing " +
			"immediately. " +
			"The 'Async' feature may not be available on older " +
			"frame grabbers, with no indication via software " +
			"as to whether the feature is actually available.");
		}

		lst_bitpack = new MuiListInput(this,
			new RefIntVar(adjstate.bitpack),
			uiStrings, "Bit Packing",
			MuiStyle.intWidth, true, 32);

		// Off is always offered; On is added only under the board and FPGA check below, so on
		// other boards the list has a single item.
		lst_bitpack.addItem(uiStrings, "Off", 0);

		// Bit packing is offered only on CL2E1 series boards whose
		// FPGA level is at least 2, or unknown.

	    if (fpgaCL2E1Series(model) &&
		(kxdevinfo == null || kxdevinfo.fpgalevel >= 1+1)) 
	    {
		lst_bitpack.addItem(uiStrings, "On", 1);
	    }

		lst_bitpack.fixVar();
		lst_bitpack.setTip(uiStrings,
			"With a bit depth of 10 or 12: Select unpacked, Off, " +
			"for faster display rates and processing; " +
			"select On for a smaller frame buffer, " +
			"more frame buffers in a given amount of memory, and " +
			"smaller and more efficient video to disk files." );

		//
		// Orientation widget:
		//

		addOrientWidget(uiStrings,
		    false);

		//
		// White balance panel:
		//

                if (_submodel == 13827)
                {
                    // Only the color submodel gets the extra white balance panel, seeded from this
                    // unit's stored white balance parameters with options 513.
                    pan_whitebalance2 =
                        new WhiteBalance2Panel(
                            pan_camctrl, kpxlib, _win, ivv, 
                            keeper.wbparm[getUnitID()],
                            513);
                }
		
		//
		// Enable/disable sensitive widgets and resolve conflicts:
		//
		
		getMuiInput(null);
		setMuiDisable(camstate);
		
		//
		// Composite local panels:
		//

		box_trig = new MuiBoxN(
		  uiStrings, "Timing & Trigger",
		  new GridBagLayout(), 3407872);
		// Each control goes into column 0 on its own row, right-aligned; rows follow the order of
		// these calls.
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			lst_syncMode);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			ni_linerate);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			lst_triginput);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			lst_vertinput);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			dox_linemode);
		
		MuiBoxN box_format = new MuiBoxN(
		  uiStrings, "Resolution",
		  new GridBagLayout(), 3407872);
		  
		// The bit packing control is only placed on CL2E1 series boards.
		if (fpgaCL2E1Series(model)) {
		    AwtX.gridBagAdd(box_format,
			    0, GridBagConstraints.RELATIVE, 1, 1,
			    GridBagConstraints.EAST,
			    lst_bitpack);
                }
		
		AwtX.gridBagAdd(box_format,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			ni_ydim);

		// Add orientation buttons to resolution card.
		if (lst_orient != null) {
		    AwtX.gridBagAdd(box_format,
				    0, GridBagConstraints.RELATIVE, 1, 1,
				    GridBagConstraints.EAST,
				    lst_orient);
		}

		// Add note.

		MuiBoxN dummybox = new MuiBoxN(
		  uiStrings, "Note",
		  new GridBagLayout(), 3407872);
		// The superclass helper fills the Note box with its warning content.
		addPreliminaryWarning(dummybox);
		
		//
		// Stack cards:
		//
		
		card0 = new MuiCard(393216);
		// box_bufs comes from the superclass; the Trig and Res tab names are the ones
		// setMuiDisable selects.
		card0.addCard(uiStrings, "Buf", "Capt Buf", box_bufs);
		card0.addCard(uiStrings, "Trig", "Capt Trig", box_trig);
		card0.addCard(uiStrings, "Res", "Capt Res", box_format);
		
		// The Capt card combines card0 with the superclass's live controls; Capt is the name
		// setMuiDisable brings forward.
		card = new MuiCard(1310720);
		card.addCard(uiStrings, "Capt",
			new MuiBox1(uiStrings, "Capture",
		    new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(uiStrings, "Preset", pan_saved);

		// The Color tab exists only when a white balance panel was created.
		if (pan_whitebalance2 != null) {
		    card.addCard(uiStrings, "Color",
			new MuiBox1(uiStrings, "Color & White Balance", pan_whitebalance2));
                }
		    
		//
		// Initialize frame:
		//
		
		swingSetLayout(new BorderLayout());
		// Camera panel in the center; the grabber cards on the west are titled with the board
		// name, or with the configured model name of the window's unit.
		swingAdd("Center", new MuiBox1(camtitle, pan_camctrl));
		swingAdd("West", new MuiBox1(
			_win == null? kpxlib.getBoardName():
		    			kpxlib.modelName(kpxlib.getConfModel(_win.getUnitID()), true),
		    card));

		// Layout is packed and placed before the window is shown.
		pack();
		setDefaultLocation();
		
		setVisible(true);

		//
		// Late setup:
		//
		
		if ((_options & 0x40) == 0) {
			// Calls the superclass directly, skipping this class's override, whose only extra
			// step, showAndTell, applies only with option 0x40.
			super.setHooks();
			}
		
	}

    /**********************************************************************
     * Set up various hooks and callbacks.
     **********************************************************************/

    @Override protected void
    setHooks()
    {
		//
		// With deferred setup, let the camera panel show its
		// state now.
		//

		if ((_options & 0x40) != 0 &&
		    pan_camctrl instanceof E2VEliixaControl)
		{
		    // Under option 0x40 the camera panel was built with NOSHOWANDTELL, so it is told to
		    // show its state here once hooks are set.
		    pan_camctrl.showAndTell();
		}
		super.setHooks();
    }

    /**********************************************************************
     * Close camera and clean up.
     **********************************************************************/

    @Override public void
    dispose()
    {
		// Camera state, serial parameters and the adjustment state are saved to the keeper before
		// the camera panel is disposed.
		if (pan_camctrl != null)
		{

			// If the camera panel returns another state type the cast fails and the previously
			// stored camera state is kept.
			try {
				keeper.camstate[getUnitID()] =
					(E2VEliixaState)pan_camctrl.
					getCameraState();
			} catch (ClassCastException cce) {
			    }

			// Serial parameters are stored back only when they have the same class as the stored
			// entry, so a different kind of parameter object never replaces it.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.camlinkparm[getUnitID()].getClass().getName()))
			{
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms)
					pan_camctrl.getRS232Parms();
			}

			// A clone is stored, so later edits to adjstate do not reach the keeper.
			keeper.adjstate[getUnitID()] =
				(PIXCIDXXE2VEliixaState)adjstate.clone();
		}
		if (pan_camctrl != null)
		{
		        pan_camctrl.dispose();
		}
                if (pan_whitebalance2 != null)
                {
		    // Saves a copy of the white balance parameters for the next window on this unit.
		    keeper.wbparm[getUnitID()] =
			pan_whitebalance2.getParmsCopy();
                }

		super.dispose();
    }

    /**********************************************************************
     * Identify the type of this adjust panel.
     **********************************************************************/

    public static int
    getAdjustPanelType()
    {
		// Reports that this panel is a camera-specific custom adjust panel.
		return TYPECAMERACUSTOM;
    }

    /**********************************************************************
     * Update Sync parameters as requested by snap.
     **********************************************************************/

    @Override protected void
    snapExsyncParameters(RefString ret, Object args[])
    {

		// Delegates to the shared snap helper with this window's timing box and sync list.
		snapParameters(ret, args, box_trig, lst_syncMode);
    }

    /**********************************************************************
     * Update model from GUI entries
     **********************************************************************/

    @Override void
    getMuiInput(Object ui)
    {
		// Copies every grabber widget value into adjstate, then lets the superclass copy its own
		// widgets; sync mode is not copied here because it lives in the camera state.
		adjstate.bitpack =
			lst_bitpack.getTheVar().get();
		adjstate.triginput =
			lst_triginput.getTheVar().get();
		adjstate.vertinput =
			lst_vertinput.getTheVar().get();
		adjstate.linemode =
			dox_linemode.getTheVar().get();
		adjstate.linerate = 
		    	((RefDbl)ni_linerate.getTheVar()).get();
		adjstate.exposure = 
		    	((RefDbl)ni_exposure.getTheVar()).get();
		adjstate.ydim = 
		    	((RefInt)ni_ydim.getTheVar()).get();

		super.getMuiInput(ui);
    }

    /**********************************************************************
     * Update GUI with model entries
     **********************************************************************/

    @Override void
    setMuiInput()
    {
		// Reverse of getMuiInput: sync mode comes from the camera state, everything else from
		// adjstate.
		lst_syncMode.updateVar(((E2VEliixaState) camstate).syncMode);
		ni_ydim.updateVar(adjstate.ydim);
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		dox_linemode.updateVar(adjstate.linemode);
		lst_bitpack.updateVar(adjstate.bitpack);

		super.setMuiInput();
    }

    /**********************************************************************
     * Update enable/disable parameters of GUI as necessary
     **********************************************************************/

    @Override void
    setMuiDisable(CameraState kcs, Kpxvidstate kvs)
    {
	// Camera state drives enablement; adjstate supplies the trigger and vertical input choices.
	E2VEliixaState ekcs = (E2VEliixaState) kcs;
	
	//
	// Update state
	//
		
	lst_syncMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
				
	// Bit packing is inactive when the low byte of outputMode is 0x08: 2056 (0x808) disables it,
	// 1034 (0x40A) leaves it enabled.
	lst_bitpack.setActive(
		(ekcs.outputMode & 0xff) != 0x08, 0);

	//
	// Simplistic algorithm to refresh cards iff the formerly disabled
	// widgets on them are now enabled.
	//

	boolean olde_linerate = ni_linerate.getActive();
	// The prior active flags let the code below detect widgets that have just become enabled.
	boolean olde_exposure = ni_exposure.getActive();
	boolean olde_triginput = lst_triginput.getActive();
	boolean olde_linemode = dox_linemode.getActive();
	boolean olde_vertinput = lst_vertinput.getActive();

	boolean open = pan_camctrl.isChannelOpenOrOffline();

	// Line rate is editable only with no external trigger (110) and neither of the two sync modes
	// that ratecalc never runs in.
	ni_linerate.setActive(open &&
		adjstate.triginput == 110 &&
		ekcs.syncMode != IntX.CC(105, 105) &&
		ekcs.syncMode != IntX.CC(105, 109), 0);

	// Exposure is editable only in the one sync mode where the grabber controls exposure length.
	ni_exposure.setActive(open &&
		ekcs.syncMode == IntX.CC(120, 120), 0);

	lst_triginput.setActive(open &&
		ekcs.syncMode != IntX.CC(105, 105) &&
		ekcs.syncMode != IntX.CC(105, 109), 0);

	// Line mode only matters for Mastered vertical input (109).
	dox_linemode.setActive(open &&
		adjstate.vertinput == 109, 0);

	lst_vertinput.setActive(open, 0);

	// When any timing widget has just become enabled, the Capt and Trig cards are brought forward;
	// during the constructor's early call the cards are still null and nothing switches; an
	// IllegalArgumentException from setCard is ignored.
	if (olde_linerate == false && ni_linerate.getActive() == true ||
	    olde_exposure == false && ni_exposure.getActive() == true ||
	    olde_triginput == false && lst_triginput.getActive() == true ||
	    olde_linemode == false && dox_linemode.getActive() == true ||
	    olde_vertinput == false && lst_vertinput.getActive() == true)
	{
		try {
			if (card != null && card0 != null)
			{
			card.setCard("Capt");
			card0.setCard("Trig");
			}
		} catch (IllegalArgumentException iae) {}
	}

	
	// Superclass enablement runs after this class's widgets have been updated.
	super.setMuiDisable(kcs, kvs);
    }

    /**********************************************************************
     * Perform requested actions on request.
     * Overrides super class to forward to Camera panel where appropriate
     **********************************************************************/

    @Override public void
    muiAction(Object ui, Object action, Object arg)
    {
		//
		// Transfer user settings to our private shadows:
		//
		
		if (ui instanceof MuiInput) {
			// Widget values reach adjstate before the callback is handled, so the handlers below
			// see the new setting.
			getMuiInput(ui);
			}
	
		//
		// Handle callbacks:
		//
		
		if (ui == lst_syncMode) {
			//
			// Transfer sync settings to camera panel:
			//
			pan_camctrl.lst_syncMode.updateVar(
				lst_syncMode.getTheVar().get());
			// The new sync mode is pushed into the camera panel's own list and its action is run,
			// so the camera panel applies the change.
			pan_camctrl.muiAction(pan_camctrl.lst_syncMode,
				null, null);
			}
		else {
			// Other events go to the superclass's muiAction1 without the arg parameter.
			super.muiAction1(ui, action);
			}
    }
    
    /**********************************************************************
     * Given camera state, reduce the output mode to one supported by
     * the frame grabber's Camera Link mode.
     **********************************************************************/
    
    protected void
    setCameraConstraints(CameraState kcs)
    {
	// Steps outputMode down by board capability, one check after another so a mode can fall
	// through several steps.
	E2VEliixaState ekcs = (E2VEliixaState) kcs;

	// Color table: 2568 becomes 2056 without fgCLMode bit 8, 2056 becomes 520 without bit 4, 520
	// becomes 264 without bit 2; with fgCLMode 0, 2568 ends at 264.
	if (submodel == 13827) {
	    //
	    // For color camera:
	    //

	    if ((fgCLMode(model) & 8)
		    == 0x0 &&
		ekcs.outputMode ==
			2568)
	    {
		ekcs.outputMode =
			2056;
	    }

	    if ((fgCLMode(model) & 4)
		    == 0x0 &&
		ekcs.outputMode ==
			2056)
	    {
		ekcs.outputMode =
			520;
	    }

	    if ((fgCLMode(model) & 2)
		    == 0x0 &&
		ekcs.outputMode ==
			520)
	    {
		ekcs.outputMode =
			264;
	    }

	} else {
	    //
	    // For other cameras:
	    //

	    if ((fgCLMode(model) & 8)
		    == 0x0 &&
		ekcs.outputMode ==
			2568)
	    {
		// Other cameras: 2568 (0xA08) becomes 2056 (0x808) without bit 8, and 2056 becomes 1032
		// (0x408) without bit 4.
		ekcs.outputMode =
			2056;
	    }

	    if ((fgCLMode(model) & 4)
		    == 0x0 &&
		ekcs.outputMode ==
			2056)
	    {
		ekcs.outputMode =
			1032;
	    }

	    if ((fgCLMode(model) & 2)
		    == 0x0 &&
		(ekcs.outputMode >> 8) >= 4)
	    {
		// Without bit 2, any mode with 4 or more pixels per clock keeps its bit depth nibble but
		// drops to 2 per clock; 1032 (0x408) becomes 520 (0x208).
		ekcs.outputMode = 
			0x200 |
			(ekcs.outputMode & 0xf);
	    }

	}

	return;
    }


    /**********************************************************************
     * Given bit depth, calculate frame grabber modes/sizes.
     **********************************************************************/

    private void
    bitdepthToFormat(E2VEliixaState ekcs, Kpxvidstate kvs)
    {
	// Only non-color cameras are handled; outputMode's low nibble is the bit depth and bits 8-11
	// the pixels per clock.
	if (submodel != 13827) {

	    kvs.vidformat.dat.pixbits[0][0][0] =
		    ekcs.outputMode & 0xf;
	    kvs.vidformat.dat.pixbits[0][0][1] =
		    ekcs.outputMode & 0xf;

	    // Depths other than 8, 10 and 12 only get their pixbits set here.
	    switch (ekcs.outputMode & 0xf) {
	      default:
		    break;
	      case 8:
		    kvs.vidformat.dat.pixmems[0] = 1;

		    kvs.vidformat.xviddim[0] = 4;
		    kvs.vidformat.xdatdim[0] = 4;
		    kvs.vidformat.xviddim[3] = 4;
		    kvs.vidformat.xdatdim[3] = 4;

		    // With 8 bits, 8 or 10 pixels per clock widen the x dimensions from 4 to match; other
		    // counts keep 4.
		    if (((ekcs.outputMode & 0xf00) >> 8) == 8) {
			kvs.vidformat.xviddim[0] = 8;
			kvs.vidformat.xdatdim[0] = 8;
			kvs.vidformat.xviddim[3] = 8;
			kvs.vidformat.xdatdim[3] = 8;
		    }

		    if (((ekcs.outputMode & 0xf00) >> 8) == 10) {
			kvs.vidformat.xviddim[0] = 10;
			kvs.vidformat.xdatdim[0] = 10;
			kvs.vidformat.xviddim[3] = 10;
			kvs.vidformat.xdatdim[3] = 10;
		    }

		    break;
	      case 10:
	      case 12:
		    // Unpacked 10 and 12 bit data use pixmems 2050 with xviddim/xdatdim[3] of 2.
		    kvs.vidformat.dat.pixmems[0] = 2050;

		    kvs.vidformat.xviddim[0] = 4;
		    kvs.vidformat.xdatdim[0] = 4;
		    kvs.vidformat.xviddim[3] = 2;
		    kvs.vidformat.xdatdim[3] = 2;

		    // Packing applies only on CL2E1 boards with bitpack 1: 10 bit becomes 4101 with [3] of
		    // 4, 12 bit becomes 4099 with [3] of 2.
		    if (fpgaCL2E1Series(model) &&
			adjstate.bitpack == 1 &&
			(ekcs.outputMode & 0xf) == 10)
		    {
			kvs.vidformat.dat.pixmems[0] = 4101;
			kvs.vidformat.xviddim[3] = 4;
			kvs.vidformat.xdatdim[3] = 4;
		    } else if (fpgaCL2E1Series(model) &&
			adjstate.bitpack == 1 &&
			(ekcs.outputMode & 0xf) == 12)
		    {
			kvs.vidformat.dat.pixmems[0] = 4099;
			kvs.vidformat.xviddim[3] = 2;
			kvs.vidformat.xdatdim[3] = 2;
		    }

		    break;
	    }
	    
	}

    }

    /**********************************************************************
     * Inform GUI of the constraints of the current camera and format.
     *
     * Extends Super Class to add camera-specific parameters.
     **********************************************************************/
    
    @Override void
    setMuiConstraints(
	CameraState kcs,
	Kpxvidstate kvs)
    {
	E2VEliixaState ekcs = (E2VEliixaState) kcs;
	
	// Line rate range is 1/1000 to 66e3, lowered to 50e3 below for 8192-wide sensors.
	ni_linerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(1.0/1000.0, 66e3));

	// Exposure runs from one register count, 4 camera clocks, up to 2^16 counts times the largest
	// 2^7 prescale; with outputFreq 85 that is about 0.047 to 394757.
	ni_exposure.setConstraintsAndFix(
	    new MoiConstraintDblTime(
		4/ekcs.outputFreq,
		Math.pow(2.0, 16) *
			Math.pow(2.0, 7) * 4.0 / ekcs.outputFreq));
		
	// An 8192-wide sensor resets line rate to a 50e3 maximum; the exposure range is set to the
	// same values as above.
	if (ekcs.sensorWidth == 8192) {
	    ni_linerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(1.0/1000.0, 50e3));

	    ni_exposure.setConstraintsAndFix(
		new MoiConstraintDblTime(
		    4/ekcs.outputFreq,
		    Math.pow(2.0, 16) *
			    Math.pow(2.0, 7) * 4.0 / ekcs.outputFreq));
	}

	super.setMuiConstraints(kcs, kvs);
    }

    /**********************************************************************
     * Given frame grabber format, update camera state and widgets
     * to match.
     *
     * Extends Super Class to add camera-specific parameters.
     **********************************************************************/

    @Override void
    formatToCameraAndWidgets(
	CameraState kcs,
	Kpxvidstate kvs)
    {
	E2VEliixaState ekcs = (E2VEliixaState) kcs;
	
	// Image height comes back from the grabber's vertical sample count.
	adjstate.ydim =		
			kvs.vidres.y.datsamples;

	// Color camera: 3, 8 or 10 pixies per clock select 264, 2056 or 2568; any other count leaves
	// outputMode unchanged.
	if (submodel == 13827) {
	    if (kvs.vidformat.is.pixiesperclock == 3) {
		ekcs.outputMode =
		    264;
	    }		
	    if (kvs.vidformat.is.pixiesperclock == 8) {
		ekcs.outputMode =
		    2056;
	    } 
	    if (kvs.vidformat.is.pixiesperclock == 10) {
		ekcs.outputMode =
		    2568;
	    } 
	} else {
	// Packs pixels per clock above the bit depth, e.g. 4 per clock at 8 bits gives 0x408, 1032.
	ekcs.outputMode = 
		((kvs.vidformat.is.pixelsperclock << 8) |
		 (kvs.vidformat.dat.pixbits[0][0][0]));
	}

	// Convert registers to desired rate.

        double clock = 4.0/ // Period of 4 camera clocks
	    	(adjstate.camclock);

        // The 0xffff masks undo ratecalc's short casts, so a stored 65535 reads back as 65535;
        // PRINC bits 7-9 hold ratecalc's halving count.
        int pcount = (int)kvs.xcdxxformat.exsync & 0xffff;
        int vcount = (int)kvs.xcdxxformat.prin & 0xffff;
       	int pscale = (kvs.xcdxxformat.PRINC & 0x0380) >> 7;

	// Registers hold counts of 4 camera clocks scaled by 2^pscale: with camclock 80e6 (50 ns),
	// pcount 1000 and pscale 1 give 100 microseconds of exposure.
	double exposure = (pcount*clock)*Math.pow(2.0, pscale);
	double vperiod = (vcount*clock)*Math.pow(2.0, pscale);

	//
	// Pixel and vertical exposure, which may be controlled by camera:
	//

	adjstate.exposure = ((exposure)*1.0e6);
	// Line period is exposure plus vertical period; with vcount 100 (10 microseconds) in the
	// example above, linerate is 1/110 microseconds, about 9091.
	adjstate.linerate = (1/(exposure + vperiod));

	// In this sync mode exposure is shown as the whole line period, 1e6/linerate microseconds.
	if (ekcs.syncMode == IntX.CC(120, 109))
				{
					adjstate.exposure = 1.0e6/adjstate.linerate;
				}

	// Here exposure comes from the camera state, whose value times 1e3 gives microseconds.
	if (ekcs.syncMode == IntX.CC(120, 105))
				{
					adjstate.exposure = ((ekcs.exposure)*1.0e3);
				}

	if ((ekcs.syncMode == IntX.CC(105, 109)) ||
		(ekcs.syncMode == IntX.CC(105, 105)))
			{
            		//
            		// Internal trigger: take exposure and line
            		// period from the camera state.
            		//

			adjstate.exposure = ((ekcs.exposure)*1.0e3);
			// A zero line period leaves the register-derived rate in place instead of dividing by
			// zero.
			if (ekcs.lineperiod != 0.0)
				{
				adjstate.linerate = 1/((ekcs.lineperiod)*1.0e-3);
				}

            adjstate.triginput = 110;

			}

	// PRINC bit 0 means triggered and bit 4 chooses the falling edge: 0x01 rising, 0x11 falling;
	// 0x10 alone falls to default and reads as None.
	switch (kvs.xcdxxformat.PRINC & 0x0011) {
	      case 0x00:
	      default:
		    adjstate.triginput =
			110;
		    break;
	      case 0x01:
		    adjstate.triginput =
			43;
		    break;
	      case 0x11:
		    adjstate.triginput =
			45;
		    break;
	}
	    
	// framemode runs once the trigger bits have been read.
	framemode(kvs);  

	// PRINC bit 15 set reads as Mastered, clear as Slaved.
	switch (kvs.xcdxxformat.PRINC & 0x8000) {
	      case 0x0000:
		    adjstate.vertinput =
			    115;
		    break;
	      case 0x8000:
		    adjstate.vertinput =
			    109;
		    break;
	}

	// Line mode defaults to Sync (99); Async (115) is read back only when Mastered and MWETS bit
	// 0x200 is set, the value widgetsToCameraAndFormat writes.
	adjstate.linemode = 99;

	if (adjstate.vertinput ==
			109 &&
		(kvs.xcdxxformat.MWETS & 0x0200) != 0)
	{
	    adjstate.linemode = 115;
	}

	super.formatToCameraAndWidgets(
	    kcs,
	    kvs);	
	
    }

    /**********************************************************************
     * Given camera state, algorithmically modify the format to match.
     *
     * Extends Super Class to add camera-specific parameters.
     **********************************************************************/

    @Override void
    cameraToFormatAndWidgets(
	CameraState kcs,
	Kpxvidstate kvs)
    {
	E2VEliixaState ekcs = (E2VEliixaState) kcs;

	// Constraints run first so the switches below only see output modes the board supports.
	setCameraConstraints(ekcs);

	if (submodel == 13827) {
	    // A board with the Full mode takes the color camera's 520 as 2056; a board without it keeps
	    // the 520 that setCameraConstraints left.
	    if (ekcs.outputMode == 520 && (fgCLMode(model) & 4) != 0) {
		ekcs.outputMode = 2056;
	    }

	    // sensorMode bits 8-11 equal to 1 select half sensor width; the defaults set next apply
	    // unless the output mode overrides them.
	    if ((ekcs.sensorMode & 0xf00) == 0x100) {
		//
		// Half of the sensor width:
		//

		kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] =
			ekcs.sensorWidth / 2;
		// Baseline format for every color output mode; CLCCSEhi bit 0x10 is cleared here and set
		// again only by the 10-pixie modes.
		kvs.vidformat.dat.pixbits[0][0][0] = 8;
		kvs.vidformat.dat.pixbits[0][0][1] = 8;
		kvs.vidformat.dat.pixhints[0] = 67;
		kvs.vidformat.dat.pixmems[0] = 1;
		kvs.xcdxxformat.CLCCSEhi &= ~0x10;

		switch (ekcs.outputMode) {
		  case 264:
			kvs.vidimage.mt.mode = 0;
			kvs.vidimage.mt.arg[0] = 0;
			kvs.vidformat.is.pixelsperclock = 1;
			kvs.vidformat.is.pixiesperclock = 3;
			kvs.vidformat.xviddim[0] = 4;
			kvs.vidformat.xdatdim[0] = 4;
			kvs.vidformat.xviddim[3] = 4;
			kvs.vidformat.xdatdim[3] = 4;
			kvs.vidformat.dat.pixmems[0] = 4108;
			break;
		  case 2056:
		    {
			kvs.vidformat.is.pixelsperclock = 0;
			kvs.vidformat.is.pixiesperclock = 8;
			// Width is rounded down to a multiple of 8: sensorWidth 8192 gives 4096, 8200 gives
			// 4096.
			int xdim = 8 * (ekcs.sensorWidth / 2 / 8);
			kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] =
			kvs.vidformat.xviddim[0] = kvs.vidformat.xdatdim[0] =
			kvs.vidformat.xviddim[3] = kvs.vidformat.xdatdim[3] =
				xdim;
			kvs.vidimage.mt.mode = 0;
			break;
		    }
		  case 2568:
		    {
			// Only the 10-pixie modes set CLCCSEhi bit 0x10.
			kvs.xcdxxformat.CLCCSEhi |= 0x10;
			kvs.vidformat.is.pixelsperclock = 0;
			kvs.vidformat.is.pixiesperclock = 10;
			// Width is rounded down to a multiple of 10: sensorWidth 8192 gives a half width of
			// 4096 and xdim 4090.
			int xdim = 10 * (ekcs.sensorWidth / 2 / 10);
			kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] =
			kvs.vidformat.xviddim[0] = kvs.vidformat.xdatdim[0] =
			kvs.vidformat.xviddim[3] = kvs.vidformat.xdatdim[3] =
				xdim;
			kvs.vidimage.mt.mode = 0;
			break;
		    }
		  // The half-width branch has no 520 case, so 520 keeps the baseline format.
		  default:
			break;
		}
	    } else {
		//
		// Full sensor width:
		//

		kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] =
			ekcs.sensorWidth;
		kvs.vidformat.dat.pixbits[0][0][0] = 8;
		kvs.vidformat.dat.pixbits[0][0][1] = 8;
		kvs.vidformat.dat.pixhints[0] = 67;
		kvs.vidformat.dat.pixmems[0] = 1;
		kvs.xcdxxformat.CLCCSEhi &= ~0x10;

		switch (ekcs.outputMode) {
		  case 264:
			kvs.vidimage.mt.mode = 0;
			kvs.vidimage.mt.arg[0] = 0;
			kvs.vidformat.is.pixelsperclock = 1;
			kvs.vidformat.is.pixiesperclock = 3;
			kvs.vidformat.xviddim[0] = 4;
			kvs.vidformat.xdatdim[0] = 4;
			kvs.vidformat.xviddim[3] = 4;
			kvs.vidformat.xdatdim[3] = 4;
			kvs.vidformat.dat.pixmems[0] = 4108;
			break;
		  // Full width at 520 keeps the baseline format apart from the clock settings.
		  case 520:
			kvs.vidimage.mt.mode = 0;
			kvs.vidformat.is.pixelsperclock = 0;
			kvs.vidformat.is.pixiesperclock = 6;
			break;
		  case 2056:
		    {
			kvs.vidimage.mt.mode = 1;
			kvs.vidimage.mt.arg[0] = 7;
			kvs.vidformat.is.pixelsperclock = 0;
			kvs.vidformat.is.pixiesperclock = 8;
			// Full width rounded down to a multiple of 8; 8192 stays 8192.
			int xdim = 8 * (ekcs.sensorWidth / 8);
			kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] =
			kvs.vidformat.xviddim[0] = kvs.vidformat.xdatdim[0] =
			kvs.vidformat.xviddim[3] = kvs.vidformat.xdatdim[3] =
				xdim;
			kvs.vidformat.dat.pixhints[0] = 82;
			break;
		    }
		  case 2568:
		    {
			kvs.vidimage.mt.mode = 1;
			kvs.vidimage.mt.arg[0] = 65;
			kvs.vidformat.is.pixelsperclock = 0;
			kvs.vidformat.is.pixiesperclock = 10;
			// Full width rounded down to a multiple of 10; 8192 gives 8190.
			int xdim = 10 * (ekcs.sensorWidth / 10);
			kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] =
			kvs.vidformat.xviddim[0] = kvs.vidformat.xdatdim[0] =
			kvs.vidformat.xviddim[3] = kvs.vidformat.xdatdim[3] =
				xdim;
			kvs.vidformat.dat.pixhints[0] = 82;
			kvs.xcdxxformat.CLCCSEhi |= 0x10;
			break;
		    }
		  default:
			break;
		}
	    }
	} else {
	    // Non-color width is sensorWidth divided by sensorMode's bits 8 and up: 0x100 keeps full
	    // width, 0x200 halves it.
	    kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] =
		    ekcs.sensorWidth / (ekcs.sensorMode >> 8);
	    // Bit depth and x dimensions come from outputMode before the pixels-per-clock settings
	    // below.
	    bitdepthToFormat(ekcs, kvs);
	    kvs.xcdxxformat.CLCCSEhi &= ~0x10;
	    kvs.vidimage.mt.mode = 0;
	    kvs.vidimage.mt.arg[0] = 0;

	    // Pixels per clock of 2, 4, 8 or 10 each select an mt mode 1 argument; any other count
	    // keeps mt mode 0; 10 also sets CLCCSEhi bit 0x10.
	    if (((ekcs.outputMode & 0xf00) >> 8) == 2) {
		kvs.vidimage.mt.mode = 1;
		kvs.vidimage.mt.arg[0] = 4;
	    }
	    if (((ekcs.outputMode & 0xf00) >> 8) == 4) {
		kvs.vidimage.mt.mode = 1;
		kvs.vidimage.mt.arg[0] = 7;
	    }
	    if (((ekcs.outputMode & 0xf00) >> 8) == 8) {
		kvs.vidimage.mt.mode = 1;
		kvs.vidimage.mt.arg[0] = 50;
	    }
	    if (((ekcs.outputMode & 0xf00) >> 8) == 10) {
		kvs.vidimage.mt.mode = 1;
		kvs.vidimage.mt.arg[0] = 57;
		kvs.xcdxxformat.CLCCSEhi |= 0x10;
	    }

	    kvs.vidformat.is.pixelsperclock = (ekcs.outputMode & 0xf00) >> 8;
	}

	// Scaled by 1e6 so that ratecalc's 4/camclock equals the 4/outputFreq exposure minimum set in
	// setMuiConstraints once microseconds become seconds: the minimum exposure is exactly one
	// count.
	adjstate.camclock = ekcs.outputFreq * 1.0e6;

	// Exposure follows the camera in every sync mode except the one where the grabber sets it.
	if (ekcs.syncMode != IntX.CC(120, 120)) {
	    adjstate.exposure = ekcs.exposure * 1.0e3;
	}

	// Registers are computed only for modes that ratecalc serves; the two remaining modes get no
	// trigger input, PRINC bits 0 and 1 cleared and both counts at 1.
	if (ekcs.syncMode != IntX.CC(105, 105) &&
	    ekcs.syncMode != IntX.CC(105, 109))
	{
	    ratecalc(kcs, kvs);
	    framemode(kvs);
	} else {
	    adjstate.triginput = 110;
	    kvs.xcdxxformat.PRINC &= ~1;
	    kvs.xcdxxformat.PRINC &= ~2;
	    kvs.xcdxxformat.exsync = 1;
	    kvs.xcdxxformat.prin = 1;
	}

	super.cameraToFormatAndWidgets(
	    kcs,
	    kvs);
    }
    
    /**********************************************************************
     * Given state of the GUI, modify the supplied Frame Grabber State
     * structure to match.
     *
     * Extends Super Class to add camera-specific parameters.
     **********************************************************************/

    @Override void
    widgetsToCameraAndFormat(
	CameraState kcs,
	Kpxvidstate kvs,
	Object ui)
    {
	// Encodes widget state into kvs; ui is the widget that changed, or null.
	E2VEliixaState ekcs = (E2VEliixaState) kcs;

    //
    // Set formats for the bit depth
    //
	
	if (submodel != 13827) {
	    // Color formats are left unchanged here; only other cameras get their bit depth format
	    // rebuilt.
	    bitdepthToFormat(ekcs, kvs);
	}

    //
    // Reset and set the default trigger and sync register bits
    //

	kvs.xcdxxformat.PRINC = 0;
	// EXSYNC is a separate field from the lowercase exsync count that ratecalc writes.
	kvs.xcdxxformat.EXSYNC = 0;

	//

	kvs.xcdxxformat.PRINC |=
		2;

	// PRINC is rebuilt from zero with bits 1, 2, 3, 6, 12 and 15 set; the trigger and vertical
	// input choices below then adjust bits 0, 4 and 15.
	kvs.xcdxxformat.PRINC |=
		4;

	kvs.xcdxxformat.PRINC |=
		8;

	kvs.xcdxxformat.PRINC |=
        	0x40;

    	kvs.xcdxxformat.PRINC |=
        	0x1000;

	kvs.xcdxxformat.PRINC |=
		0x8000;

	// Convert rates to camera registers in camera's base frequency.

	if ((ekcs.syncMode == IntX.CC(120, 109)))
		{
          // In this sync mode exposure and line period stay equal: setting exposure to 100
          // microseconds sets linerate to 10000, and the reverse.
          if (ui == ni_exposure)
            adjstate.linerate = 1.0e6/adjstate.exposure;
          if (ui == ni_linerate)
            adjstate.exposure = 1.0e6/adjstate.linerate;
			}

	if ((ekcs.syncMode == IntX.CC(105, 105)) ||
	    (ekcs.syncMode == IntX.CC(105, 109)))

	{

	    //
	    // Internal trigger: no frame grabber trigger input.
	    //

	    adjstate.triginput = 110;
	}
	else
	{

	   // In the other external modes, editing exposure pushes linerate to the widget's current
	   // maximum, the shortest period allowed.
	   if (ui == ni_exposure)
	   {
            adjstate.linerate = ((MoiConstraintDbl)ni_linerate.getConstraints()).
				getMaxValue();
	   }

	// Registers and prescale bits are computed before the trigger bits are written below.
	ratecalc(kcs, kvs);
  	framemode(kvs);
	}

	// Inverse of the decoding in formatToCameraAndWidgets: 110 clears bit 0, 43 sets bit 0 and
	// clears bit 4, 45 sets both; other values leave the bits unchanged.
	switch (adjstate.triginput) {

	      case 110:
		    kvs.xcdxxformat.PRINC &= ~1;
		    break;

	      case 43:
		    kvs.xcdxxformat.PRINC |= 1;
		    kvs.xcdxxformat.PRINC &= 
			    ~0x10;
		    break;


	      case 45:
		    kvs.xcdxxformat.PRINC |= 1;
		    kvs.xcdxxformat.PRINC |= 
			    0x10;
			break;
	}
    
	//
	// Response to Vertical mode
	//

	kvs.xcdxxformat.MWETS = 0;
	// MWETS is 512 only with PRINC bit 15 set and linemode 115; on CL2E1 boards voffset is zeroed
	// too.
	if ((kvs.xcdxxformat.PRINC & 0x8000) != 0
		&& adjstate.linemode ==
			115)
	{
		kvs.xcdxxformat.MWETS = 512;

	    	if (fpgaCL2E1Series(model)) {
			kvs.vidformat.is.voffset = 0;	
		    }
	}

	// Height goes to both data and video sample counts.
	kvs.vidres.y.datsamples = adjstate.ydim;	
	kvs.vidres.y.vidsamples = adjstate.ydim;	

	switch (adjstate.vertinput) {
	      case 109:
		    kvs.xcdxxformat.PRINC |= 0x8000;
                    break;

	      case 115:
		    kvs.xcdxxformat.PRINC &= ~0x8000;
		    break;
	}

	super.widgetsToCameraAndFormat(
	    kcs,
	    kvs,
	    ui);	
    
    }


    /**********************************************************************
     * Convert exposure and line rate to frame grabber register settings
     **********************************************************************/

    private void
    ratecalc(CameraState kcs, Kpxvidstate kvs)
    {
	// Writes the exsync and prin counts and the prescale bits 7-9 of PRINC from adjstate's
	// exposure, line rate and camera clock.
	E2VEliixaState ekcs = (E2VEliixaState) kcs;

	// Counts start from zero so no earlier value survives.
	kvs.xcdxxformat.prin = 0;
	kvs.xcdxxformat.exsync = 0;

        double clock = 4.0/ // Period of 4 camera clocks
	    	(adjstate.camclock);

	//
	// Pixel and vertical exposure, which may be controlled by camera:
	//

        double exposure = (adjstate.exposure/1.0e6);
	// Vertical period is what remains of the line period after exposure, never below 5.1
	// microseconds.
	double vperiod = Math.max(5.1e-6,
		(1.0/adjstate.linerate - exposure));

	// Exposure fills the line period less 5.1 microseconds: linerate 10000 gives a 100 microsecond
	// period, 94.9 of exposure and 5.1 of vertical period.
	if ((ekcs.syncMode == IntX.CC(120, 109)))
		{

            	vperiod = (1/adjstate.linerate);
            	exposure = vperiod - 5.1e-6;
            	vperiod = 5.1e-6;

		}

    	// Exposure is kept at least as long as requested: period 100 with exposure 98 gives
    	// vertical 5.1 and exposure 98; exposure 30 gives vertical 70 and exposure 30.
    	if (ekcs.syncMode == IntX.CC(120, 105))
			{
          		double orig_td = 1/adjstate.linerate;
			double orig_ex = adjstate.exposure/1.0e6;

           		vperiod = Math.max(5.1e-6, orig_td - exposure);
			exposure = Math.max(orig_ex, orig_td - vperiod);
			}

	// Both durations become counts of 4-clock periods.
	double charclock = (exposure/clock);
        double vchclock = (vperiod/clock);

	//
	// Halve both counts, and count the halvings, until they fit
	// in 16 bits:
	//

        int rcount = 0;
        // Example: camclock 80e6 (50 ns counts) and 10 ms exposure give 200000 counts, halved
        // twice to 50000 with rcount 2; decoding gives 50000 x 50 ns x 4 = 10 ms.
        while (rcount < 7 &&
		((int)charclock > 65535 || (int)vchclock > 65535))
        {
            charclock = charclock/2.0;
            vchclock = vchclock/2.0;
            rcount = rcount + 1;
        }

	// Counts still over 16 bits after seven halvings are clamped, so the written period is shorter
	// than requested.
	vchclock = Math.min(vchclock, 65535.0);

	charclock = Math.min(charclock, 65535.0);

        if (adjstate.triginput == 43 ||
			adjstate.triginput == 45)
        {
				// With an edge trigger input the vertical count is set to 1.
				vchclock = 1.0;		// Dummy Out with Min horizontal Period
				}

        // Both counts are at least 1, so a zero or negative remainder never reaches the registers.
        vchclock = Math.max(1.0, vchclock); //// Must be >= 1
        charclock = Math.max(1.0, charclock); //// Must be >= 1

        // The prescale field is cleared before the new halving count is ORed into bits 7-9.
        kvs.xcdxxformat.PRINC &= ~0x380;
        kvs.xcdxxformat.PRINC |=
		rcount << 7;
        // Rounded and cast to short; values above 32767 wrap negative, which
        // formatToCameraAndWidgets' 0xffff mask undoes.
        kvs.xcdxxformat.exsync =
		(short)IntX.round(charclock);
        kvs.xcdxxformat.prin =
		(short)IntX.round(vchclock);
    }

    /**********************************************************************
     * Calculate frame grabber frame mode
     **********************************************************************/

    private void
    framemode(Kpxvidstate kvs)
    {

	// Sets the field periodicity to 1.
	kvs.vidformat.is.fieldperiodicity = 1;

	// Same periodicity whether or not the trigger is forced.

	if ((kvs.xcdxxformat.PRINC & 1) != 0)
		kvs.vidformat.is.fieldperiodicity = 1;
	return;
    }

    /**********************************************************************
     * Return Camera name based on submodel
     **********************************************************************/

    private String cameraName(int submodel)
	{
		// Submodels 13825 and 13826 share a name; an unknown submodel gives an empty string.
		switch (submodel)
		{
			case 13825:
				return "ELIIXA+ 8K";
				
			case 13826:
				return "ELIIXA+ 8K";

			case 13827:
				return "ELIIXA+ 8K Color";
				
			default:
				return "";
		}
	}
	
    //***********************************************************************
    //* Upload data to controlling camera parameters.
    //***********************************************************************

    @Override protected void
    exportCameraToFormat(CameraState kcs, Kpxvidstate kvs)
    {
		// Without a camera panel there is no upload data and kvs is left unchanged.
		if (pan_camctrl == null) return;

		try {
			//
			// Append data stream to one that may already be in there
		    //

			int alen = kvs.camcntl.cntlcntreset +
			    kvs.camcntl.cntlcntxmteot +
			    kvs.camcntl.cntlcntrcveot +
			    kvs.camcntl.cntlcntinit;
			// The camera stream is appended after the existing reset, transmit EOT, receive EOT
			// and init bytes; counts 2, 1, 1 and 4 give alen 8, and a 20-byte stream makes 28
			// bytes with cntlcntadj 20.
			byte bstream[] = pan_camctrl.getUploadDataStream();
			byte astream[] = new byte[
			    alen + bstream.length];

			// Only the first alen bytes of the existing data are kept, so any earlier appended
			// stream is replaced.
			System.arraycopy(kvs.camcntl.cntldata8, 0, astream, 0, alen);

			System.arraycopy(bstream, 0, astream, alen, bstream.length);
			kvs.camcntl.cntldata8 = astream;
			// cntlcntadj records the appended length so downloadFormatToCamera can cut the same
			// slice out again.
			kvs.camcntl.cntlcntadj = bstream.length;

			//
    		// Copy any modified parameters
		    //
    
			kvs.camcntl.cntlrcvtout = Math.max(
				kvs.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());

			// Timeout and retries are raised to the camera panel's needs but never lowered.
			kvs.camcntl.cntlretries = Math.max(
				kvs.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1);

			SerialControlParms scp = pan_camctrl.getRS232Parms();
			if (scp != null) {
				// The serial baud rate is stored times 10.
				kvs.camcntl.cntlparms[0] = scp.baud * 10;
			}
		} catch (SerialControlException ce) {
			// A serial control error is logged; kvs fields already updated in the block stay
			// updated.
			ErrLog.post(this, ce);
		}
    }

    //***********************************************************************
    //* Download data to setup camera definition parameters.
    //* Called when state is to be updated/set via RS-232 or
    //* other method.
    //***********************************************************************

    @Override void
    downloadFormatToCamera(CameraState kcs, Kpxcamcntl kcc)
    {
		// Only control mode 4 carries a stream for the camera panel.
		if (kcc.cntlmode != 4) return;
	
		// A zero cntlcntadj means no stream was appended, so the camera panel's stream is left
		// unchanged.
		if (kcc.cntlcntadj != 0) {
			try {
				byte astream[] = new byte[kcc.cntlcntadj];
				// Reads from the same offset, the sum of the four leading counts, where
				// exportCameraToFormat placed the stream.
				System.arraycopy(kcc.cntldata8,

					kcc.cntlcntreset +
					kcc.cntlcntxmteot +
					kcc.cntlcntrcveot +
					kcc.cntlcntinit,
					astream,
					0, astream.length);
				pan_camctrl.setUploadDataStream(astream);
			} catch (SerialControlException ce) {
				// Errors from handing the stream to the camera panel are logged and otherwise
				// ignored.
				ErrLog.post(this, ce);
			}
		}
    }
    
    }
