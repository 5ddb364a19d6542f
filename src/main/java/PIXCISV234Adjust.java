/*
 * Provides a capture-adjustment window for several frame grabber models, keeping user settings in
 * a PIXCISV234State and converting them to and from the driver's Kpxvidstate. The 8-argument
 * constructor creates the state and widgets, and the 7-argument constructor then arranges them in
 * cards and shows the window. getMuiInput and setMuiInput copy values between widgets and
 * adjstate. widgetsToCameraAndFormat and formatToCameraAndWidgets scale adjstate to register
 * values and back. adjstate is shared by all these methods and is saved per unit in
 * PIXCISV234Parms.keeper on dispose, so the next window reuses it unless Options bit 0 is set.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCISV234Adjust extends XCAPCaptureAdjustPanel
implements MuiInputee
{

	/**
	 * Brightness, gain and hue hold integer percent or degree values; chromaU, chromaV and
	 * saturation hold raw 0..511 gains.
	 */
	MuiNumInput	ni_brightness, ni_gain, ni_hue, ni_chromaU, ni_chromaV, ni_saturation;
	MuiNumInput	ni_mux;
	MuiListInput	lst_captmode, lst_datpixhint;
	MuiBoxN box_sv, box_adj2;
	PIXCISV234Bracket pan_sv2sv3;

	/**
	 * Working copy of the settings; it is always set by the 8-argument constructor and read by
	 * every conversion method.
	 */
	PIXCISV234State	adjstate = null;

	int model, submodel;

	MuiCard card;

		final boolean useSaturation=true;

	public PIXCISV234Adjust (	MuiFrame muiframe, Kpxlib kpxlib,
			VideoImageObj vidimage, ImageVorkerVideo imageworker,
			int Options, int model, int submodel)
	{
		// Delegation must come first: the widgets placed in the cards below are created there.
		this(muiframe, kpxlib, vidimage, imageworker, Options, model, submodel, "");

		MoiFrases frases = new MoiFrases (this.getClass ());

		card=new MuiCard(65536);

		// Outside the PuttFit style, the inherited control panel is rebuilt as a single column and
		// shown as an extra capture card. The preset card is added only in that style as well.
		if (!XXAP.isPuttFitStyle()) {
		pan_ctrl.removeAll();

	AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_buffer );
	AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_buffers );
	AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_vbtime );
	AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE,
			btn_clearbufs, MuiStyle.getScaledVerticalInsets (50));
	AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 2, 1.0, 1.0,GridBagConstraints.EAST, GridBagConstraints.NONE,
			box_live, MuiStyle.getScaledVerticalInsets (75));

		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture", pan_ctrl));
		}
		card.addCard(frases, "Adj", box_sv);
		card.addCard(frases, "Res", box_adj2);
		if (!XXAP.isPuttFitStyle())
		card.addCard(frases, "Preset", pan_saved);

		this.swingSetLayout(new BorderLayout());
		this.swingAdd(BorderLayout.WEST, new MuiBox1("", card));
		this.swingAdd(BorderLayout.CENTER, new MuiBox1("", pan_sv2sv3));

		this.pack();
		this.setDefaultLocation();
		this.setVisible(true);
		// Hooks are installed only after the window has been packed and made visible.
		super.setHooks();
	}

	public PIXCISV234Adjust (	MuiFrame muiframe, Kpxlib kpxlib,
		VideoImageObj vidimage, ImageVorkerVideo imageworker,
		int Options, int model, int submodel, String Flags)
	{
		// The settings come from the unit's saved state when Options bit 0 is clear and a saved
		// state exists; otherwise a fresh state is made. Cloning keeps edits local until dispose
		// stores them back.
		super (muiframe, kpxlib, vidimage, imageworker, true /*canbuffers*/, Options);

		this.model = model;
		this.submodel = submodel;

		if (	(Options & 1) == 0
			&& PIXCISV234Parms.keeper.adjstate[getUnitID ()] != null)
		{
			captadjparms = adjstate = (PIXCISV234State)
				PIXCISV234Parms.keeper.adjstate[getUnitID ()].clone ();
		}
		else adjstate = (PIXCISV234State)
			(captadjparms = new PIXCISV234State ());

		MoiFrases frases = new MoiFrases (this.getClass ());



		int mux_min = 0, mux_max = 1;

		// Sets the selectable multiplexer range per model. For example, model 10 with submodel 66
		// pins the input to 1, and models not listed keep 0..1.
		switch (model) {
		case 1:
			mux_max = 1;
			break;
		case 2:
			mux_max = 2;
			break;
		case 4:
			mux_max = 2;
			break;
		case 10:
			mux_max = 2;
			if (submodel == 66) {
				mux_min = 1;
				mux_max = 1;
			}
			break;
		case 19:
			mux_max = 2;
			break;
		default:
			break;
		}

		// Clamps a saved mux into the model's range; with model 1 a saved 2 becomes min(1, max(0,
		// 2)) = 1.
		adjstate.mux = Math.min (mux_max, Math.max (mux_min, adjstate.mux));

		ni_mux = new MuiNumInput (this, frases,
			"Video Input (Multiplexer)", null, new RefIntVar (adjstate.mux),
				new MoiConstraintLong (mux_min, mux_max), new MoiStrLong (10),
				new MoiIncDecLong (1),
			MuiStyle.intWidth, 4259872);
		ni_mux.setTip (frases, "Select the connector that is connected to the video source." +
			" The input connector can also be selected by clicking on" +
			" the sketch of the frame grabber's bracket.");

		// The bracket sketch gets its own reference to mux; clicks on it come back through
		// muiAction.
		pan_sv2sv3 = new PIXCISV234Bracket (this, new RefIntVar(adjstate.mux), true, model, submodel);

		ni_brightness = new MuiNumInput (this, frases,
			"Brightness Mod.", null, new RefIntVar (adjstate.brightness),
				new MoiConstraintLong (-50, 50), new MoiStrLong (10),
				new MoiIncDecLong (1),
			MuiStyle.intWidth, 4259872);
		ni_brightness.setUnits (frases, "%");
		ni_brightness.setTip (frases, "Adjust the video brightness.");


		ni_hue = new MuiNumInput (this, frases,
			"Hue Mod.", null, new RefIntVar (adjstate.hue),
				new MoiConstraintLong (-90, 90), new MoiStrLong (10),
				new MoiIncDecLong (1),
			MuiStyle.intWidth, 4259872);
		ni_hue.setUnits (frases, "degrees");
		ni_hue.setTip (frases, "Adjust the video hue.");

		ni_gain = new MuiNumInput (this, frases,
			"Luma Gain/Contrast Mod.", null, new RefIntVar (adjstate.gain),
				new MoiConstraintLong (0, 237), new MoiStrLong (10),
				new MoiIncDecLong (1),
			MuiStyle.intWidth, 4259872);
		ni_gain.setUnits (frases, "%");
		ni_gain.setTip (frases, "Adjust the video gain (contrast).");

		// The stored value is the raw 0..511 gain; the scale object only changes how it is
		// displayed.
		ni_chromaU = new MuiNumInput (this, frases,
			"Chroma U Gain Mod.", null, new RefDblVar (adjstate._uvgain [0]),
				new MoiConstraintDbl (0, 511), new MoiStrDblScale (0.3936986301369863, 102, 0, MuiStyle.intWidth),
				new MoiIncDecDbl (1),
			MuiStyle.intWidth, 4259872);
		ni_chromaU.setUnits (frases, "%");
		ni_chromaU.setTip (frases, "Adjust the gain (contrast) of the U (blue) chroma component.");

		ni_chromaV = new MuiNumInput (this, frases,
			"Chroma V Gain Mod.", null, new RefDblVar (adjstate._uvgain [1]),
				new MoiConstraintDbl (0, 511), new MoiStrDblScale (0.5555577299412916, 102, 0, MuiStyle.intWidth),
				new MoiIncDecDbl (1),
			MuiStyle.intWidth, 4259872);
		ni_chromaV.setUnits (frases, "%");
		ni_chromaV.setTip (frases, "Adjust the gain (contrast) of the V (red) chroma component.");

		// Saturation edits a ganged value that stands for both chroma gains; getMuiInput and
		// formatToCameraAndWidgets keep it in step with them.
		ni_saturation = new MuiNumInput (this, frases,
			"Saturation Mod.", null, new RefDblVar (adjstate._uvgaingang),
				new MoiConstraintDbl (0, 511), new MoiStrDblScale (0.5555577299412916, 102, 0, MuiStyle.intWidth),
				new MoiIncDecDbl (1),
			MuiStyle.intWidth, 4259872);
		ni_saturation.setUnits (frases, "%");
		ni_saturation.setTip (frases, "Adjust the video saturation.");




		// The low nibble of each item value is the field count written to datfields, and bit 0x100
		// marks field-mode display; for example 258 gives datfields 2 plus field mode.
		lst_captmode = new MuiListInput (this, new RefIntVar(adjstate.captmode),
			frases, "Field/Frame Mode",
			MuiStyle.intWidth, true /*editable*/, 32);
		lst_captmode.addItem(frases, "Frame at Frame", 2);
		lst_captmode.addItem(frases, "Field at Frame", 1);
		lst_captmode.addItem(frases, "Field at Field", 257);
		lst_captmode.addItem(frases, "Frame at Field", 258);
		lst_captmode.setTip(frases, "Select a frame or field mode of capture and display."
			+ "For 'Frame at Frame', each frame buffer contains one interlaced frame;"
			+ " capture and display of a moving object may show"
			+ " the jitter typical of captured interlaced imagery."
			+ "  For 'Field at Field' or 'Field at Frame', each 'frame' buffer contains one field;"
			+ " capture and display of a moving object won't show interlace jitter,"
			+ " but vertical resolution is reduced by half."
			+ "  The 'Frame at Field' selects capturing an interlaced frame that starts"
			+ " with an odd or an even field, whichever is next, rather than consistently"
			+ " starting with a specific field.");


		// Orientation 0 turns resizing off in widgetsToCameraAndFormat; any other value is passed
		// on as the resize argument.
		lst_orient = new MuiListInput (this, new RefIntVar(adjstate.orient),
			frases, "Image Orientation",
			MuiStyle.intWidth, true /*editable*/, 32);
		lst_orient.addItem(frases, "Top L-R", 0);
		lst_orient.addItem(frases, "Top R-L", 4);
		lst_orient.addItem(frases, "Bottom L-R", 2);
		lst_orient.addItem(frases, "Bottom R-L", 6);
		lst_orient.addItem(frases, "Left T-B", 1);
		lst_orient.addItem(frases, "Left B-T", 3);
		lst_orient.addItem(frases, "Right T-B", 5);
		lst_orient.addItem(frases, "Right B-T", 7);
		lst_orient.fixVar();
		lst_orient.setTip(frases, "Select display orientation."
			+ " The Top L-R is the camera's native orientation"
			+ " and provides the fastest display rates.");


		// If imageobj is null or getState fails, vidstate keeps its defaults. The error is only
		// logged, and the pixel-format list is built from whatever vidstate holds.
		Kpxvidstate vidstate = new Kpxvidstate ();

		try {
			if (imageobj != null)
			kpxlib.getState (0, 0x7a00+imageobj.getDefineState(),
				vidstate);
		}
		catch (JpxerrnoException ex) {
			ErrLog.post (this, ex);
		}

		adjstate.pixhint = vidstate.vidres.dat.pixhint;

		lst_datpixhint = new MuiListInput (this, new RefIntVar(adjstate.pixhint),
			frases, "Color Pixel Format",
			MuiStyle.intWidth, true /*editable*/, 32);

		// Must run after lst_datpixhint exists, because it fills that list and may change
		// adjstate.pixhint.
		buildDatPixHint(frases, vidstate);


		box_sv = new MuiBoxN (frases, "Adjust", new GridBagLayout());
		AwtX.gridBagAdd (box_sv,  0, -1, 1, 1, GridBagConstraints.EAST, ni_mux);
		AwtX.gridBagAdd (box_sv,  0, -1, 1, 1, GridBagConstraints.EAST, ni_brightness);
		AwtX.gridBagAdd (box_sv,  0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd (box_sv,  0, -1, 1, 1, GridBagConstraints.EAST, ni_hue);
		AwtX.gridBagAdd (box_sv,  0, -1, 1, 1, GridBagConstraints.EAST, ni_saturation);

		box_adj2	= new MuiBoxN (frases, "Resolution", new GridBagLayout());
		AwtX.gridBagAdd (box_adj2,  0, -1, 1, 1, GridBagConstraints.EAST, lst_captmode );
		AwtX.gridBagAdd (box_adj2,  0, -1, 1, 1, GridBagConstraints.EAST, lst_orient );
		AwtX.gridBagAdd (box_adj2,  0, -1, 1, 1, GridBagConstraints.EAST, lst_datpixhint );
		AwtX.gridBagAdd (box_adj2,  0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
			MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd (box_adj2,  0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		AwtX.gridBagAdd (box_adj2,  0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_clearbufs, MuiStyle.getScaledVerticalInsets ());

	}

	@Override
	public void dispose ()
	{
		// Stores a copy of the settings for this unit so the next window starts from them.
		PIXCISV234Parms.keeper.adjstate[getUnitID ()] = (PIXCISV234State) adjstate.clone ();
		super.dispose ();
	}

	public static int getAdjustPanelType ()
	{	return TYPEBOARDCUSTOM;	}

	/**
	 * Scans the eight format slots and skips zero entries. Each non-zero slot other than 1 becomes
	 * a list item. While pixhint is still 1, it takes the value of the first non-zero slot. Two
	 * specific slot values also extend the tooltip text.
	 */
	private void buildDatPixHint(MoiFrases frases, Kpxvidstate vidstate) {
		String pixhintmsg = "The UYVY and YUYV formats transfer and store 2 bytes per pixel.  ";
		for (int pixhint1 = 0; pixhint1 < 8; pixhint1++) {
			if (vidstate.vidformat.dat.pixhints [pixhint1] != 0) {
				if (vidstate.vidformat.dat.pixhints [pixhint1] != 1) {
					lst_datpixhint.addItem(frases, Kpxvidformat.hintToString
							(vidstate.vidformat.dat.pixhints [pixhint1]),
					vidstate.vidformat.dat.pixhints [pixhint1]);
				}
				if (adjstate.pixhint == 1) {
					adjstate.pixhint = vidstate.vidformat.dat.pixhints [pixhint1];
				}

				if (vidstate.vidformat.dat.pixhints [pixhint1] == 3) {
					pixhintmsg = pixhintmsg
							+ "The BGR format transfer and stores 3 bytes per pixel;  image quality is identical to UYVY/YUYV, but requires less computer processing for display.  ";
				}

				if (vidstate.vidformat.dat.pixhints [pixhint1] == 45346) {
					pixhintmsg = pixhintmsg
							+ "The BtYUV format transfer and stores 1.5 bytes per pixel;  image quality is lower than UYVY/YUYV, but requires more computer processing for display.  ";
				}
			}
		}
		lst_datpixhint.setTip(frases,
			pixhintmsg
			);
	}

	@Override
	void setMuiConstraints (CameraState camstate, Kpxvidstate vidstate)
	{
		super.setMuiConstraints (camstate, vidstate);
	}

	@Override
	void setMuiDisable (CameraState camstate, Kpxvidstate vidstate)
	{
			// The pixel-format choice is enabled only when pixies exceeds 1, which matches when
			// widgetsToCameraAndFormat writes pixhint.
			lst_datpixhint.setActive( (vidstate.vidres.dat.pixies > 1), 0);

		super.setMuiDisable (camstate, vidstate);
	}

	@Override
	void widgetsToCameraAndFormat (CameraState unusedcamstate,
				Kpxvidstate vidstate, Object reserved)
	{
		// Maps percent to a signed byte: 50 gives 50*128/50 = 128, clamped to 127, and -50 gives
		// -128.
		vidstate.xcsv2mode.brightness = (byte) Math.max (-128,
			Math.min (127, IntX.round (adjstate.brightness*128/50.)));
		vidstate.xcsv2mode.hue = (byte) Math.max (-128,
			Math.min (127, IntX.round (adjstate.hue*128/90.)));

		// Gain 100 gives 51100/236.57 = 216.0, so 216; formatToCameraAndWidgets turns 216 back
		// into 100.
		vidstate.xcsv2mode.lumagain = (short) IntX.round (adjstate.gain*511/236.57);
		vidstate.xcsv2mode.chromaUgain = (short) IntX.round (adjstate._uvgain[0]);
		vidstate.xcsv2mode.chromaVgain = (short) IntX.round (adjstate._uvgain[1]);

		// Bit 0x40 of Bt8x9control is touched only when the input actually changes. It is set for
		// mux 0 and cleared otherwise, provided bit 2 of the model's ADC field is clear. Submodels
		// 65 and 66 of models 4, 10 and 19 leave it alone.
		if (vidstate.vidmode.inputmux [0] != adjstate.mux+1) {
		switch (model) {
		case 1:
		case 2:
			if ((vidstate.xcsv2format.Bt819adc & 2) == 0) {
			if (adjstate.mux == 0)
				vidstate.xcsv2format.Bt8x9control |= 0x40;
			else vidstate.xcsv2format.Bt8x9control &= ~0x40;
			}
			break;
		case 4:
		case 10:
		case 19:
			if (submodel == 65 ||
				submodel == 66)
				break;
			if (submodel == 76) {
			}
			if ((vidstate.xcsv2format.Bt848adc & 2) == 0) {
			if (adjstate.mux == 0)
				vidstate.xcsv2format.Bt8x9control |= 0x40;
			else vidstate.xcsv2format.Bt8x9control &= ~0x40;
			}
			break;
		default:
			break;
		}
		}
		// adjstate.mux is 0-based, while inputmux is 1-based.
		vidstate.vidmode.inputmux [0] = adjstate.mux+1;

		// Only datfields 2 sets setmaxdatfields; field mode forces fieldmod 1, and leaving field
		// mode turns a fieldmod of 1 into 4.
		vidstate.vidres.datfields = adjstate.captmode & 0x0f;
		vidstate.vidres.setmaxdatfields = ((adjstate.captmode & 0x0f) == 2) ?
			1 : 0;
		if ((adjstate.captmode & 0xf00) != 0)
						vidstate.vidmode.fieldmod [0] = 1;
		else if (vidstate.vidmode.fieldmod [0] == 1)
			vidstate.vidmode.fieldmod [0] = 4;

		if (adjstate.orient == 0) {
		vidstate.vidimage.rz.mode = 0;
		}
		else {
		vidstate.vidimage.rz.mode = 111;
		vidstate.vidimage.rz.arg[0] = adjstate.orient;
		}


		if (vidstate.vidres.dat.pixies > 1)
			vidstate.vidres.dat.pixhint = adjstate.pixhint;
	}

	@Override
	void cameraToFormatAndWidgets (CameraState camstate, Kpxvidstate vidstate)
	{}

	@Override
	void formatToCameraAndWidgets (CameraState camstate, Kpxvidstate vidstate)
	{
		// With no image object, the constructor built no list entries, so the list is filled here
		// from the first real format state.
		if (imageobj == null && lst_datpixhint != null && lst_datpixhint.getItemCount() == 0) {
			adjstate.pixhint = vidstate.vidres.dat.pixhint;
			buildDatPixHint(new MoiFrases(getClass()), vidstate);
		}

		// Inverse of the scaling in widgetsToCameraAndFormat; for example, a register value of 127
		// gives 127*50/128 = 49.6, which rounds to 50.
		adjstate.brightness = IntX.round (vidstate.xcsv2mode.brightness*50/128.);
		adjstate.hue = IntX.round (vidstate.xcsv2mode.hue*90/128.);
		adjstate.gain = IntX.round (vidstate.xcsv2mode.lumagain*236.57/511);
		adjstate._uvgain [0] = vidstate.xcsv2mode.chromaUgain;
		adjstate._uvgain [1] = vidstate.xcsv2mode.chromaVgain;

		// The ganged saturation value is recomputed from the two chroma gains read just above.
		adjstate._uvgaingang = DoubleX.setGangValuesAsMin (adjstate._uvgaingang, adjstate._uvgain,
				0., 0., false);


			adjstate.mux = vidstate.vidmode.inputmux [0]-1;
	// Rebuilds the list value: datfields 2 with fieldmod 1 gives 2 | 0x100 = 258.
	adjstate.captmode = vidstate.vidres.datfields |
		((vidstate.vidmode.fieldmod [0] == 1) ?
			0x100 : 0);
		if (vidstate.vidimage.rz.mode != 111)
		adjstate.orient = 0; else
		adjstate.orient = vidstate.vidimage.rz.arg[0];

		if (vidstate.vidres.dat.pixies > 1)
			adjstate.pixhint = vidstate.vidres.dat.pixhint;
	}

	@Override
	public void muiAction (Object mui, Object action, Object value)
	{

		// A click on the bracket sketch selects the input directly. The value is then passed to
		// the superclass as null.
		if (mui.equals (pan_sv2sv3))
			adjstate.mux = pan_sv2sv3.getMuxInput().get();

		super.muiAction (mui, action, null);
	}

	@Override
	void getMuiInput (Object unused)
	{
		adjstate.captmode = lst_captmode.getTheVar ().get();
		adjstate.brightness = ((RefInt) ni_brightness.getTheVar ()).get();
		adjstate.gain = ((RefInt) ni_gain.getTheVar ()).get();
		adjstate.hue = ((RefInt) ni_hue.getTheVar ()).get();
		adjstate.mux = ((RefInt) ni_mux.getTheVar ()).get();
		adjstate.pixhint = lst_datpixhint.getTheVar ().get();

		adjstate._uvgaingang = ((RefDbl) ni_saturation.getTheVar ()).get();
		adjstate._uvgain [0] = ((RefDbl) ni_chromaU.getTheVar ()).get();
		adjstate._uvgain [1] = ((RefDbl) ni_chromaV.getTheVar ()).get();

		// The argument identifies the widget that changed. A chroma edit updates the gang from the
		// two gains, and a saturation edit calls the same helper with the last flag set to true.
		if (unused == ni_chromaU || unused == ni_chromaV)
			adjstate._uvgaingang = DoubleX.setGangValuesAsMin (adjstate._uvgaingang, adjstate._uvgain,
				0., 511., false);

		if (unused == ni_saturation)
			adjstate._uvgaingang = DoubleX.setGangValuesAsMin (adjstate._uvgaingang, adjstate._uvgain,
				0., 511., true);

		super.getMuiInput (unused);
	}

	@Override
	void setMuiInput ()
	{

		// Reverses getMuiInput by pushing adjstate into every widget, including the bracket
		// sketch.
		pan_sv2sv3.setMuxInput (new RefIntVar(adjstate.mux));

		ni_brightness.updateVar (adjstate.brightness);
		ni_gain.updateVar (adjstate.gain);
		ni_hue.updateVar (adjstate.hue);
		ni_mux.updateVar (adjstate.mux);
		lst_captmode.updateVar (adjstate.captmode);
		lst_datpixhint.updateVar(adjstate.pixhint);
		ni_saturation.updateVar (adjstate._uvgaingang);
		ni_chromaU.updateVar (adjstate._uvgain [0]);
		ni_chromaV.updateVar (adjstate._uvgain [1]);

		super.setMuiInput ();
	}

	@Override
	protected void snapADParameters (RefString xFname, Object[] unused)
	{
		// Only the widgets in the Adjust box are included in the snapshot.
		snapParameters (xFname, unused, box_sv);
	}

}
